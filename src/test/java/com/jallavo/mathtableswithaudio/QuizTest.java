/*
 * Robolectric tests for the quiz flow: the quiz dialogs (QuizPreferences gives mode "all",
 * QuickQuizPreferences gives "single"), the typed quiz, how many questions it asks, and the scores
 * screen with its buttons. The screens pass state only through intent extras: number and mode all
 * along, then score, inputMode and numQuestions into ScoresActivity. Timed steps such as the
 * answer limit and the pause between questions are driven by advancing the main looper's clock.
 * Ads go through AdManager and the InterstitialAd stub, whose show() unloads at once and fires
 * onAdClosed.
 */
package com.jallavo.mathtableswithaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Builds the intent both running quizzes read: the highest table as a string and mode "all" or
     * "single".
     */
    private static Intent quiz(String number, String mode) {
        return new Intent().putExtra("number", number).putExtra("mode", mode);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int feedback(Activity activity) {
        // Gives the resource id the feedback image was created from, so tests can compare it with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.feedback)).getDrawable()).getCreatedFromResId();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due,
        // which is how the posted quiz delays expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertOpened(Class<?> screen, Intent intent, String number, String mode) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(number, intent.getStringExtra("number"));
        assertEquals(mode, intent.getStringExtra("mode"));
    }

    @Test
    public void quizDialogFromHomeStartsTheTypedQuizOfAllTablesUpToTheNumber() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnQuiz).performClick();
        // The dialog is built from the intent home actually started, so it gets exactly what home
        // sent.
        Activity dialog = Robolectric.buildActivity(QuizPreferences.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) dialog.findViewById(R.id.number)).setText("12");
        dialog.findViewById(R.id.start).performClick();
        Intent started = shadowOf(dialog).getNextStartedActivity();
        assertOpened(TypedQuizRunningActivity.class, started, "12", "all");
        // After starting the quiz, the dialog finishes itself.
        assertTrue(dialog.isFinishing());

        Activity typed = Robolectric.buildActivity(TypedQuizRunningActivity.class, started).setup().get();
        EditText answer = typed.findViewById(R.id.answer);
        // A highest table of 12 in mode "all" gives 15 questions.
        for (int i = 1; i <= 15; i++) {
            assertEquals("Question " + i + " of 15", text(typed, R.id.questionNumber));
            String[] factors = text(typed, R.id.question).split(" x ");
            // In mode "all", the first factor never exceeds the typed number.
            assertTrue(Integer.parseInt(factors[0]) <= 12);
            // Answers correctly by working out the product from the question text.
            answer.setText(String.valueOf(Integer.parseInt(factors[0]) * Integer.parseInt(factors[1])));
            answer.onEditorAction(EditorInfo.IME_ACTION_GO);
            // Waits 2000 ms so the pause after an answer ends and the next question, or after the
            // 15th the scores, is shown.
            idleFor(2000);
        }
        assertOpened(ScoresActivity.class, shadowOf(typed).getNextStartedActivity(), "12", "all");
    }

    @Test
    public void quizDialogRefusesAnEmptyNumberClearsZeroCapsAt30AndCancels() {
        // This activity is only built, not set up, and is used just as a context to load the
        // shared interstitial.
        AdManager.loadAd(Robolectric.buildActivity(MainActivity.class).get());
        Activity dialog = Robolectric.buildActivity(QuizPreferences.class).setup().get();
        EditText number = dialog.findViewById(R.id.number);
        dialog.findViewById(R.id.start).performClick();
        // With an empty field, start marks it red and opens nothing.
        assertEquals(Color.RED, ((ColorDrawable) number.getBackground()).getColor());
        assertNull(shadowOf(dialog).getNextStartedActivity());

        number.setText("0");
        assertEquals("", number.getText().toString());
        number.setText("45");
        // Text is checked as it changes: "0" is cleared and 45 is capped to 30.
        assertEquals("30", number.getText().toString());
        dialog.findViewById(R.id.speak).performClick();
        // Replaces the shared ad with one that was never loaded, so start has no ad to show and
        // opens the spoken quiz at once.
        AdManager.mInterstitialAd = new InterstitialAd(dialog);
        dialog.findViewById(R.id.start).performClick();
        // speak chose the spoken quiz, while QuizPreferences always sends mode "all".
        assertOpened(SpokenQuizRunningActivity.class, shadowOf(dialog).getNextStartedActivity(), "30", "all");

        Activity other = Robolectric.buildActivity(QuizPreferences.class).setup().get();
        other.findViewById(R.id.cancel).performClick();
        assertTrue(other.isFinishing());
        // Cancel finishes the dialog without starting anything.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void quickQuizStartsTheSingleTableQuizAfterTheAdOrAtOnceWithoutOne() {
        Intent seven = new Intent().putExtra("number", "7");
        Activity dialog = Robolectric.buildActivity(QuickQuizPreferences.class, seven).setup().get();
        InterstitialAd ad = AdManager.getAd();
        // A loaded ad is expected here, so start takes the path that shows it.
        assertTrue(ad.isLoaded());
        dialog.findViewById(R.id.start).performClick();
        // The stub's show() unloads this ad and calls onAdClosed at once.
        assertFalse(ad.isLoaded());
        // The old ad is unloaded but getAd() returns a loaded one, so a different, freshly loaded
        // instance has replaced it.
        assertTrue(AdManager.getAd().isLoaded());
        // The quiz opened only after the ad closed, with mode "single" and the table's number.
        assertOpened(TypedQuizRunningActivity.class, shadowOf(dialog).getNextStartedActivity(), "7", "single");
        assertTrue(dialog.isFinishing());

        dialog = Robolectric.buildActivity(QuickQuizPreferences.class, seven).setup().get();
        // With an unloaded ad the quiz starts at once, without waiting for an ad.
        AdManager.mInterstitialAd = new InterstitialAd(dialog);
        dialog.findViewById(R.id.speak).performClick();
        dialog.findViewById(R.id.start).performClick();
        assertOpened(SpokenQuizRunningActivity.class, shadowOf(dialog).getNextStartedActivity(), "7", "single");

        dialog = Robolectric.buildActivity(QuickQuizPreferences.class, seven).setup().get();
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }

    @Test
    public void typedQuizGradesRightWrongAndTimedOutAnswersThenOpensScores() {
        // Table 7 in mode "single": ten questions whose first factor is always 7.
        Activity typed = Robolectric.buildActivity(TypedQuizRunningActivity.class, quiz("7", "single")).setup().get();
        EditText answer = typed.findViewById(R.id.answer);
        ProgressBar progress = typed.findViewById(R.id.progressBar);
        Set<Integer> seconds = new HashSet<>();
        for (int i = 1; i <= 10; i++) {
            assertEquals("Question " + i + " of 10", text(typed, R.id.questionNumber));
            String[] factors = text(typed, R.id.question).split(" x ");
            assertEquals("7", factors[0]);
            int product = 7 * Integer.parseInt(factors[1]);
            // The product is 7 times the second factor, so dividing by 7 gives that factor back
            // exactly.
            seconds.add(product / 7);
            if (i == 1) {
                // Go with an empty answer only marks the field red; it is not graded, and the
                // timer keeps running.
                answer.onEditorAction(EditorInfo.IME_ACTION_GO);
                assertEquals(Color.RED, ((ColorDrawable) answer.getBackground()).getColor());
                idleFor(2500);
                // After 2.5 s the bar has moved but not filled, so the time limit is longer than
                // that.
                assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);
                idleFor(2600);
                // By 5.1 s in total the limit has passed: a timeout is graded and the right
                // product is shown.
                assertEquals(R.drawable.timeout, feedback(typed));
                assertEquals("Correct answer is " + product, text(typed, R.id.correctAnswer));
            } else {
                // Question 2 gets the product plus one, which is wrong; every later question gets
                // the right product.
                answer.setText(String.valueOf(i == 2 ? product + 1 : product));
                answer.onEditorAction(EditorInfo.IME_ACTION_GO);
                assertEquals(i == 2 ? R.drawable.incorrect : R.drawable.correct, feedback(typed));
                // The correct answer line is empty after a right answer and shows the product
                // after a wrong one.
                assertEquals(i == 2 ? "Correct answer is " + product : "", text(typed, R.id.correctAnswer));
            }
            // No scores until the pause after the last question has ended.
            assertNull(shadowOf(typed).getNextStartedActivity());
            idleFor(2000);
        }
        // Ten different second factors in ten questions means each of 1 to 10 came exactly once.
        assertEquals(10, seconds.size());
        Intent scores = shadowOf(typed).getNextStartedActivity();
        assertOpened(ScoresActivity.class, scores, "7", "single");
        // 10 questions minus the timeout and the wrong answer gives 8.
        assertEquals(8, scores.getIntExtra("score", -1));
        assertEquals("typed", scores.getStringExtra("inputMode"));
        assertEquals(10, scores.getIntExtra("numQuestions", -1));
    }

    @Test
    public void numberOfQuestionsGrowsWithTheHighestTableOnlyInModeAll() {
        // Pairs of highest table and expected count. In mode "all": 4 gives 10; 5 and 12 give 15;
        // 13 and 20 give 20; 25 gives 25; 26 gives 30. Mode "single" always gives 10, even for 30.
        String[][] cases = {{"4", "all", "10"}, {"5", "all", "15"}, {"12", "all", "15"}, {"13", "all", "20"},
                {"20", "all", "20"}, {"25", "all", "25"}, {"26", "all", "30"}, {"30", "single", "10"}};
        for (String[] c : cases) {
            Activity typed = Robolectric.buildActivity(TypedQuizRunningActivity.class, quiz(c[0], c[1])).setup().get();
            assertEquals("Question 1 of " + c[2], text(typed, R.id.questionNumber));
        }
    }

    @Test
    public void scoresAreColouredByShareAndTheirButtonsRetryLearnAndGoHome() {
        // Scores out of 10 and the text colour expected for each: one colour for 4, a second for 5
        // and 6, a third for 7.
        int[][] cases = {{4, 0xFFC62828}, {5, 0xFFF9A825}, {6, 0xFFF9A825}, {7, 0xFF2E7D32}};
        for (int[] c : cases) {
            Intent result = quiz("7", "single").putExtra("score", c[0]).putExtra("numQuestions", 10)
                    .putExtra("inputMode", "typed");
            Activity scores = Robolectric.buildActivity(ScoresActivity.class, result).setup().get();
            assertEquals(String.valueOf(c[0]), text(scores, R.id.scores));
            assertEquals("10", text(scores, R.id.numQuestions));
            assertEquals(c[1], ((TextView) scores.findViewById(R.id.scores)).getCurrentTextColor());
        }

        // inputMode alone decides which quiz the retry button restarts. Number and mode are passed
        // on unchanged.
        String[][] retries = {{"typed", TypedQuizRunningActivity.class.getName()},
                {"spoken", SpokenQuizRunningActivity.class.getName()}};
        for (String[] r : retries) {
            Intent result = quiz("9", "all").putExtra("inputMode", r[0]);
            ScoresActivity scores = Robolectric.buildActivity(ScoresActivity.class, result).setup().get();
            scores.findViewById(R.id.btnStart).performClick();
            Intent retry = shadowOf(scores).getNextStartedActivity();
            assertEquals(r[1], retry.getComponent().getClassName());
            assertEquals("9", retry.getStringExtra("number"));
            assertEquals("all", retry.getStringExtra("mode"));
        }

        ScoresActivity scores = Robolectric.buildActivity(ScoresActivity.class, quiz("9", "all")).setup().get();
        scores.findViewById(R.id.btnLearn).performClick();
        assertEquals(LearnActivity.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());

        // Home is built first, so it is the activity in MainActivity.ma that the home button is
        // expected to finish.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        scores = Robolectric.buildActivity(ScoresActivity.class, quiz("9", "all")).setup().get();
        // ScoresActivity loads its own interstitial while it is being created.
        assertTrue(scores.mInterstitialAd.isLoaded());
        scores.findViewById(R.id.btnHome).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(scores.isFinishing());
    }

    @Test
    public void scoresShowTheirInterstitialWhenTheyPause() {
        ActivityController<ScoresActivity> controller =
                Robolectric.buildActivity(ScoresActivity.class, quiz("9", "all")).setup();
        controller.pause();
        // The stub unloads an ad only in show(), so an unloaded ad after pause means the ad was
        // shown.
        assertFalse(controller.get().mInterstitialAd.isLoaded());
    }

    @Test
    public void quizRunningActivityShowsItsLayout() {
        Activity running = Robolectric.buildActivity(QuizRunningActivity.class).setup().get();
        ViewGroup content = running.findViewById(android.R.id.content);
        // The layout's first element under the content root is a BackgroundView.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof BackgroundView);
    }
}
