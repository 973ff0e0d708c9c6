/*
 * Robolectric tests for SpokenQuizRunningActivity, using the TextToSpeech and SpeechRecognizer
 * shadows. start() runs the startup steps in order: microphone permission, the voice data check
 * result, then engine init. Each test then reads the question on screen, feeds recognizer results
 * or errors, and checks what was spoken, the feedback drawable and the scores intent. The tests
 * read the activity's fields tts, pd and feedback directly.
 */
package com.jallavo.mathtableswithaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpokenQuizTest {

    private SpokenQuizRunningActivity quiz;

    private void start(String number, String mode) {
        // Granting the permission first means start() sees no permission request; the last test
        // denies it to cover that path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent().putExtra("number", number).putExtra("mode", mode);
        // The voice data check and the permission dialog pause the quiz before it begins.
        quiz = Robolectric.buildActivity(SpokenQuizRunningActivity.class, intent).setup().pause().resume().get();
        // The first intent the quiz starts is the engine's voice data check.
        Intent check = shadowOf(quiz).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // Sends back a passing result as the check's reply to the activity.
        shadowOf(quiz).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        // Calls the engine's init listener with SUCCESS, as a real engine would.
        shadowOf(quiz.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Quiz Started", shadowOf(quiz.tts).getSpokenTextList().get(0));
        idle();
        assertNull(quiz.pd);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    /** Checks the question on screen against the spoken one, and returns its two factors. */
    private int[] question() {
        String[] factors = shown(R.id.question).split(" x ");
        // Each question is shown as "a x b" and spoken as "What is a times b?".
        assertEquals("What is " + factors[0] + " times " + factors[1] + "?", shadowOf(quiz.tts).getLastSpokenText());
        return new int[] {Integer.parseInt(factors[0]), Integer.parseInt(factors[1])};
    }

    private static void hear(String... candidates) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(candidates)));
        // Results go to the recognizer created most recently, so each call reaches the one
        // listening for the current question.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    private int feedback() {
        return shadowOf(quiz.feedback.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void spokenQuizAsksHearsAndGradesEachQuestionThenOpensScores() {
        start("7", "single");
        List<Integer> seconds = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            assertEquals("Question " + i + " of 10", shown(R.id.questionNumber));
            int[] factors = question();
            assertEquals(7, factors[0]);
            seconds.add(factors[1]);
            int product = factors[0] * factors[1];
            // Once the recognizer is ready, the feedback image switches to the speak drawable.
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnReadyForSpeech(new Bundle());
            assertEquals(R.drawable.speak, feedback());
            if (i == 1) {
                // Only the first question is answered wrongly, with the product plus one.
                hear(String.valueOf(product + 1));
                assertEquals("Incorrect. 7 times " + factors[1] + " is " + product, shadowOf(quiz.tts).getLastSpokenText());
                assertEquals(R.drawable.incorrect, feedback());
                assertEquals("Correct answer is " + product, shown(R.id.correctAnswer));
            } else {
                // The right product comes only as the third candidate, after a word and a wrong
                // number, and is still graded correct.
                hear("seven", String.valueOf(product - 1), String.valueOf(product));
                assertEquals("Correct", shadowOf(quiz.tts).getLastSpokenText());
                assertEquals(R.drawable.correct, feedback());
            }
            assertNull(shadowOf(quiz).getNextStartedActivity());
            idle();
        }
        // Sorted second factors come out as 1 to 10, so each table row is asked exactly once.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), seconds.stream().sorted().toList());
        Intent scores = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ScoresActivity.class.getName(), scores.getComponent().getClassName());
        // 10 questions minus the one wrong answer gives 9.
        assertEquals(9, scores.getIntExtra("score", -1));
        assertEquals("7", scores.getStringExtra("number"));
        assertEquals("spoken", scores.getStringExtra("inputMode"));
        assertEquals("single", scores.getStringExtra("mode"));
        assertEquals(10, scores.getIntExtra("numQuestions", -1));
    }

    @Test
    public void recognizerTimeoutAndNoMatchAreGradedAsTimeoutAndIncorrect() {
        start("7", "single");
        int[] factors = question();
        // A speech timeout error is graded as a timeout, with the right product spoken and shown.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        assertEquals("Timeout. 7 times " + factors[1] + " is " + 7 * factors[1], shadowOf(quiz.tts).getLastSpokenText());
        assertEquals(R.drawable.timeout, feedback());
        assertEquals("Correct answer is " + 7 * factors[1], shown(R.id.correctAnswer));
        idle();

        factors = question();
        // A no-match error is graded as an incorrect answer.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("Incorrect. 7 times " + factors[1] + " is " + 7 * factors[1], shadowOf(quiz.tts).getLastSpokenText());
        assertEquals(R.drawable.incorrect, feedback());
        idle();
        // Both errors counted as answered, so after idling the quiz is on question 3.
        assertEquals("Question 3 of 10", shown(R.id.questionNumber));
    }

    @Test
    public void modeAllNeverAsksTwoSmallFirstFactorsInARow() {
        start("30", "all");
        boolean lastSmall = false;
        for (int i = 1; i <= 30; i++) {
            assertEquals("Question " + i + " of 30", shown(R.id.questionNumber));
            int[] factors = question();
            // In mode "all" with 30, the first factor covers 1 to 30 but the second only 2 to 9,
            // unlike mode "single", which uses 1 to 10.
            assertTrue(factors[0] >= 1 && factors[0] <= 30 && factors[1] >= 2 && factors[1] <= 9);
            // A first factor under 15 counts as small; two small ones in a row must never be
            // asked.
            boolean small = factors[0] < 15;
            assertFalse("two small first factors in a row at question " + i, small && lastSmall);
            lastSmall = small;
            hear(String.valueOf(factors[0] * factors[1]));
            idle();
        }
        // All 30 answered correctly gives a score of 30.
        assertEquals(30, shadowOf(quiz).getNextStartedActivity().getIntExtra("score", -1));
    }

    @Test
    public void cancellingTheStartDialogOrRefusingTheMicrophoneClosesTheQuizWithoutScores() {
        Intent intent = new Intent().putExtra("number", "7").putExtra("mode", "single");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        quiz = Robolectric.buildActivity(SpokenQuizRunningActivity.class, intent).setup().get();
        // Takes away the voice data check intent, so the later null check sees only what
        // cancelling started.
        shadowOf(quiz).getNextStartedActivity();
        quiz.pd.cancel();
        // Cancelling, then idling, finishes the quiz without opening scores.
        idle();
        assertTrue(quiz.isFinishing());
        assertNull(shadowOf(quiz).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission denied, the quiz asks for it during setup instead of starting.
        quiz = Robolectric.buildActivity(SpokenQuizRunningActivity.class, intent).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(quiz).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered by hand with the activity's own request code. Any other code
        // would not reach the denial path.
        quiz.onRequestPermissionsResult(SpokenQuizRunningActivity.MY_PERMISSIONS_REQUEST_RECORD_AUDIO,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Spoken Quiz needs access to microphone", ShadowToast.getTextOfLatestToast());
        assertTrue(quiz.isFinishing());
    }
}
