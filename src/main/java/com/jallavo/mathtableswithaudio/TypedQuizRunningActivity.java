/*
 * Runs a timed multiplication quiz where the player types each product. Each question runs
 * newQuestion, then either the GO key or a five-second countdown calls checkAnswer, which posts a
 * two-second delayed step that starts the next question. After numQuestions questions it opens
 * ScoresActivity with the score, number, mode and question count. The shared fields counter,
 * score, num1 and num2 carry the quiz state between these steps, and onPause sets flagFinish so
 * that a pending delayed step does nothing once the screen is left.
 */
package com.jallavo.mathtableswithaudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class TypedQuizRunningActivity extends Activity {

    Context context = this;
    /**
     * Incremented at the start of newQuestion, so it holds the 1-based number of the current
     * question; the delayed step in checkAnswer compares it with numQuestions.
     */
    int counter = 0;
    private int score = 0;
    TextView  txtQuestion, questionNumber, correctAnswer;
    EditText txtAnswer;
    ImageView feedback;
    int num1;
    int num2;
    int numQuestions;
    String answerMode = "";
    ProgressBar progressBar;
    ArrayList<Integer> nums;
    CountDownTimer timer;
    int flagFinish = 0; //1 if finish;
    int flagBig = 0;   //alternates small first numbers with large ones
    int flagOne = 0;   //to limit how often one appears
    /**
     * Half the table number by integer division, e.g. "7" gives 3; "all" mode treats first factors
     * below this as small.
     */
    int halfN = 0;
    String mode;
    String number;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    public static TypedQuizRunningActivity tqra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typed_quiz_running);
        tqra=TypedQuizRunningActivity.this;
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        number = getIntent().getStringExtra("number");
        // The "number" extra must be a numeric string, because Integer.parseInt throws on a
        // missing or non-numeric value.
        halfN = Integer.parseInt(number)/2;
        mode = getIntent().getStringExtra("mode");

        // The mode field must already be assigned here, because decideNumQuestions reads it and
        // would throw NullPointerException on null.
        numQuestions = decideNumQuestions(number);

        txtAnswer = (EditText) findViewById(R.id.answer);
        txtQuestion = (TextView) findViewById(R.id.question);
        questionNumber = (TextView) findViewById(R.id.questionNumber);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        feedback = (ImageView) findViewById(R.id.feedback);
        correctAnswer = (TextView) findViewById(R.id.correctAnswer);

        // The numbers 1..10 are shuffled once; "single" mode takes question k's second factor from
        // index k-1, so each of them appears exactly once across its 10 questions.
        nums = new ArrayList<>();
        for (int i = 1; i<=10 ; i++)
            nums.add(i);
        Collections.shuffle(nums);

        txtAnswer.setImeActionLabel("GO", EditorInfo.IME_ACTION_GO);
        txtAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing GO on an empty field only turns it red and the countdown keeps running.
                // Otherwise the timer is cancelled before checkAnswer so that onFinish does not
                // grade the same question a second time.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                   if(txtAnswer.getText().toString().equals(""))
                       txtAnswer.setBackgroundColor(Color.RED);
                    else {
                       timer.cancel();
                        txtAnswer.setEnabled(false);
                        checkAnswer();
                   }
                }
                // Returning false leaves the editor action unconsumed, so default handling still
                // runs.
                return false;
            }
        });
        txtAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the red highlight set by an empty GO.
                txtAnswer.setBackgroundColor(Color.TRANSPARENT);
                if (!s.toString().trim().equals("")) {
                    String answer = txtAnswer.getText().toString();
                    // A value of 0 (e.g. "00") empties the field, and a value above 9999 drops its
                    // last digit, so "12345" becomes "1234"; each setText fires this listener
                    // again.
                    int intVal = Integer.parseInt(answer);
                    if (intVal == 0)
                        txtAnswer.setText("");
                    else if (intVal>9999)
                        txtAnswer.setText(answer.substring(0, answer.length() - 1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newQuestion();
        txtAnswer.setEnabled(true);
        txtAnswer.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(txtAnswer, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * "single" mode always asks 10 questions; otherwise the count grows with the range, e.g. 3
     * gives 10, 8 gives 15, 20 gives 20, 25 gives 25 and 30 gives 30.
     */
    private int decideNumQuestions(String number){
        if(mode.equals("single"))
            return 10;

        int num = Integer.parseInt(number);
        if(num<=4)
            return  10;
        if(num<=12)
            return 15;
        if(num<=20)
            return 20;
        if(num<=25)
            return 25;

        return 30;
    }

    private void checkAnswer(){

        // An empty field is only reachable here from the timer's onFinish, so it is scored as a
        // timeout.
        txtAnswer.clearFocus();
        if (!txtAnswer.getText().toString().equals("")) {
            if (Integer.parseInt(txtAnswer.getText().toString()) == num1 * num2) {
                feedback.setImageDrawable(getResources().getDrawable(R.drawable.correct));
                score++;
            } else {
                feedback.setImageDrawable(getResources().getDrawable(R.drawable.incorrect));
                correctAnswer.setText("Correct answer is " + (num1 * num2));
            }
        } else {
            feedback.setImageDrawable(getResources().getDrawable(R.drawable.timeout));
            correctAnswer.setText("Correct answer is " + (num1 * num2));
        }



        // Leaves the feedback visible for 2000 ms, then either continues the quiz or, after the
        // last question, opens the scores screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (counter != numQuestions && flagFinish == 0)
                    newQuestion();
                else if (flagFinish == 0) { //to prevent starting the scores activity after the activity is paused
                    Intent intent = new Intent(context, ScoresActivity.class);
                    intent.putExtra("score", score);
                    intent.putExtra("number", number);
                    intent.putExtra("inputMode", "typed");
                    intent.putExtra("mode", mode);
                    intent.putExtra("numQuestions", numQuestions);
                    startActivity(intent);
                    finish();
                    // Called after finish so the fade animations replace the default transition.
                    overridePendingTransition(R.animator.fadein, R.animator.fadeout);
                }
            }
        }, 2000);
    }

    private void newQuestion() {

        counter++;
        Random rnd = new Random();
        // "single" mode drills one table: the first factor is the table number and the second
        // comes from the shuffled list.
        if (mode.equals("single")) {
            num1 = Integer.parseInt(number);
            num2 = nums.get(counter-1);
        }
        else if(mode.equals("all")){
            int n = Integer.parseInt(number);
            Random rndNum = new Random();
            // "all" mode draws the first factor from 1..n and the second from 1..10.
            num1 = rndNum.nextInt(n) + 1;       //To get random number from a given range;
            num2 = rnd.nextInt(10) + 1;
            // flagOne becomes 1 on the first draw of 1, so the next test also matches. Every first
            // factor of 1 therefore gets one redraw, which can itself be 1.
            if(num1==1 && flagOne==0){
                flagOne=1;
            }
            if(num1==1 && flagOne==1){
                num1 = rndNum.nextInt(n) + 1;
            }

            // For tables above 3, the second factor is redrawn until it lies in 2..9. Small first
            // factors alternate: one is kept and sets flagBig, and the next is mirrored to n -
            // num1. For example, with n=12, halfN=6, num1=2 and flagBig=1, num1 becomes 10.
            if(n>3) {
                while (num2 == 1 || num2 == 10)
                    num2 = rnd.nextInt(10) + 1;

                if (num1 < halfN && flagBig == 1) {
                    flagBig = 0;
                    num1 = n - num1;
                } else if (num1 < halfN) {
                    flagBig = 1;
                }
            }

        }
        // Resets the feedback, clears and re-enables the field, and starts a fresh 5000 ms
        // countdown ticking every 10 ms; the bar starts at 100 to match onTick's scale.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                feedback.setImageDrawable(null);
                correctAnswer.setText("");
                txtQuestion.setText(num1 + " x " + num2);
                questionNumber.setText("Question " + counter + " of " + numQuestions);

                txtAnswer.setText("");
                txtAnswer.setEnabled(true);
                txtAnswer.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(txtAnswer, InputMethodManager.SHOW_IMPLICIT);
                //start the timer
                timer = new Timer(5000, 10);
                progressBar.setProgress(100);
                timer.start();
            }
        });

    }

    @Override
    protected void onPause() {

        // Leaving the screen ends the quiz. The timer stops, flagFinish blocks the pending delayed
        // step from starting a question or the scores screen, and the activity finishes.
        timer.cancel();
        flagFinish = 1;
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(txtAnswer.getWindowToken(), 0);
        finish();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tqra = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the field and shows the keyboard when the activity returns to the foreground.
        txtAnswer.setEnabled(true);
        txtAnswer.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(txtAnswer, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Drives the per-question countdown and the draining progress bar, and grades the answer when
     * time runs out.
     */
    class Timer extends CountDownTimer {
        public Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Dividing by 50 maps 5000 ms to 100 and 2500 ms to 50, so the bar drains from full to
            // empty over the question.
            int progress = (int) (millisUntilFinished / 50);
            progressBar.setProgress(progress);
        }

        @Override
        public void onFinish() {
            progressBar.setProgress(0);
            answerMode = "timeout";
            txtAnswer.setEnabled(false);
            txtAnswer.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(txtAnswer.getWindowToken(), 0);
            // Any text already in the field is still graded, so an answer typed but not submitted
            // counts as correct or incorrect rather than as a timeout.
            checkAnswer();
            cancel();

        }
    }
}
