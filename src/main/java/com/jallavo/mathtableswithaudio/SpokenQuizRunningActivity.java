/*
 * Runs a spoken multiplication quiz: text-to-speech reads each question aloud, SpeechRecognizer
 * hears the spoken answer, and the verdict is spoken back before the next question. Utterance ids
 * drive the flow. "Quiz Started" uses 0, question i uses i, and its feedback uses numQuestions+i,
 * so UtteranceListener.onDone can tell which step just ended. It then dismisses the start dialog,
 * starts listening, asks the next question or opens ScoresActivity. newQuestion, the recognition
 * callbacks and checkAnswer share counter, num1, num2, product, flagResult and answerMode. Speech
 * begins only after the TTS data check returns to onActivityResult and the engine's onInit
 * succeeds.
 */
package com.jallavo.mathtableswithaudio;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class SpokenQuizRunningActivity extends Activity{

    Context context = this;

    TextView questionNumber, question, correctAnswer;
    ImageView feedback;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 101;

    ProgressDialog pd;

    /**
     * counter is the 1-based number of the current question, raised at the start of newQuestion;
     * numQuestions also bounds the utterance id ranges checked in onDone.
     */
    int num1, num2, counter=0,numQuestions;
    private int score=0;
    private static final String TAG = "QuizActivity";
    String speakQuestion;

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static SpokenQuizRunningActivity sqra;

    private SpeechRecognizer sr;

    /**
     * Set by Listener.onError to "timeout" or "mismatch" and cleared for each question;
     * checkAnswer consults it only when flagResult is 0.
     */
    String answerMode="";
    /**
     * product is the expected answer num1*num2; flagResult becomes 1 when any recognizer
     * hypothesis parses to it.
     */
    int product=0,flagResult=0;
    Intent intent;

    TextToSpeech tts;
    String mode,number;
    /**
     * flagFinish is 1 while the activity is paused; flagBig and flagOne steer the first factor in
     * "all" mode; halfN is the table number halved, rounded down.
     */
    int flagFinish=0,flagBig=0,halfN=0,flagOne=0;
    /**
     * Shuffled 1..10, giving the second factor in single mode without repeats.
     */
    ArrayList<Integer> nums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spoken_quiz_running);

        sqra = this;

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        handlePermission();

        // The dialog stays up until the "Quiz Started" utterance finishes; cancelling it with back
        // closes the quiz.
        pd = new ProgressDialog(context,R.style.StyledDialog);
        pd.setTitle("Starting Quiz");
        pd.setMessage("To answer a question, speak the answer when red speak image appears.");
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);

        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        pd.setIndeterminate(true);
        pd.show();


        // The result comes back to onActivityResult with request code 0, which is where the TTS
        // engine gets created.
        try {
            //Check for TTS
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkTTSIntent, 0);
        } catch (ActivityNotFoundException ex) {
            try {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } catch (Exception e) {
                Toast.makeText(context, "Unfortunately, Text-to-Speech is not supported by your phone.", Toast.LENGTH_LONG).show();
            }
        }

        number = getIntent().getStringExtra("number");
        // Integer division, so "7" gives 3; a non-numeric extra throws here.
        halfN = Integer.parseInt(number)/2;
        // mode must be read before decideNumQuestions, which tests this field.
        mode = getIntent().getStringExtra("mode");

        numQuestions = decideNumQuestions(number);

        questionNumber = (TextView)findViewById(R.id.questionNumber);
        question = (TextView)findViewById(R.id.question);
        feedback = (ImageView)findViewById(R.id.feedback);
        correctAnswer = (TextView)findViewById(R.id.correctAnswer);

        // Ten entries match the ten questions single mode gets, so nums.get(counter-1) stays in
        // range.
        nums = new ArrayList<>();
        for(int i=1;i<=10;i++)
            nums.add(i);

        Collections.shuffle(nums);
        // Only builds the recognizer intent; listening starts per question in onDone.
        setupSpeech();
    }


    private void handlePermission(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(SpokenQuizRunningActivity.this, Manifest.permission.RECORD_AUDIO))
                {
                    Toast.makeText(context, "Please allow the app to access your microphone for spoken quiz", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(SpokenQuizRunningActivity.this,new String[]{ Manifest.permission.RECORD_AUDIO},MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
                }
                else
                {
                    ActivityCompat.requestPermissions(SpokenQuizRunningActivity.this,new String[]{ Manifest.permission.RECORD_AUDIO},MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch(requestCode)
        {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO:
                // A grant needs nothing more; a denial or an empty result shows a toast and closes
                // the quiz.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                }
                else
                {
                    Toast.makeText(context, "Spoken Quiz needs access to microphone", Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }

    /**
     * Single mode always gets 10 questions; otherwise the count grows with the table, e.g. 9 gives
     * 15, 13 gives 20, 30 gives 30.
     */
    private int decideNumQuestions(String number){

        if(mode.equals("single"))
            return 10;
        else
        {
            int num = Integer.parseInt(number);
            if(num<=4)
                return 10;

            if(num<=12)
                return 15;
            else if(num<=20)
                return 20;
            else if(num<=25)
                return 25;
            else
                return 30;
        }
    }

    public void setupSpeech(){
        // One intent is built here and reused for every question's startListening.
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,"free_form");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "voice.recognition.test");
        // Waits 5000 ms of silence before treating speech as complete, and asks for at most five
        // hypotheses.
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 5000);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
    }

    TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {

        @Override
        public void onInit(int status) {
            // If init fails nothing is spoken and the start dialog remains.
            if (status != TextToSpeech.ERROR) {
                // Prefers US English, then UK English, else keeps the engine default.
                if (tts.isLanguageAvailable(Locale.US) == TextToSpeech.LANG_AVAILABLE) {
                    tts.setLanguage(Locale.US);

                } else if (tts.isLanguageAvailable(Locale.UK) == TextToSpeech.LANG_AVAILABLE) {
                    tts.setLanguage(Locale.UK);
                }
                tts.setSpeechRate(1.0f);

                // Id 0 dismisses the dialog when done. The 500 ms silence carries id 100, which
                // onDone ignores because it exceeds numQuestions*2 (at most 60). QUEUE_ADD makes
                // the first question play after both.
                speak("Quiz Started", 0);
                pause();

                newQuestion();
            }

        }
    };

    /**
     * A new instance serves each question; both end callbacks destroy the recognizer and hand off
     * to checkAnswer on the UI thread.
     */
    class Listener implements RecognitionListener {

        @Override
        public void onError(int error) {

            // Other error codes leave answerMode empty, so checkAnswer reports them as incorrect.
            switch(error)
            {
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    answerMode = "timeout";
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    answerMode = "mismatch";
                    break;
            }
            // The recognizer is released here so the next question creates a fresh one.
            sr.destroy();
            sr=null;

            runOnUiThread(new Runnable(){
                @Override
                public void run() {

                    checkAnswer();
                }
            });


        }

        @Override
        public void onPartialResults(Bundle arg0) {

        }

        @Override
        public void onResults(Bundle bundle) {

            // Any of up to five hypotheses matching product counts: with product 4, ["for", "4"]
            // is correct. Non-numeric text throws NumberFormatException, which is ignored.
            ArrayList<String> results  = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if(results.size()!=0){
                for (int i = 0; i < results.size(); i++) {
                    try {
                        if(Integer.parseInt(results.get(i))==product)
                            flagResult=1;
                    }
                    catch(Exception e){
                    }
                }
            }
            sr.destroy();
            sr=null;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkAnswer();
                }
            });
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            // The speak image tells the learner the microphone is now open.
            feedback.setImageDrawable(getResources().getDrawable(R.drawable.speak));
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

    }

    /**
     * Feedback is spoken with id numQuestions+counter so its completion moves the quiz on; e.g.
     * numQuestions 10 and counter 10 give 20, which equals numQuestions*2 and opens the scores.
     */
    private void checkAnswer(){

        if(flagResult==1)
        {
            speak("Correct", numQuestions+counter);
            feedback.setImageDrawable(getResources().getDrawable(R.drawable.correct));
            score++;
        }
        else if(answerMode.equals("timeout")) {
            speak("Timeout. " + num1 + " times " + num2 + " is " + (num1 * num2), numQuestions + counter);
            feedback.setImageDrawable(getResources().getDrawable(R.drawable.timeout));
            correctAnswer.setText("Correct answer is " + (num1 * num2));
        }
        else {
            speak("Incorrect. " + num1 + " times " + num2 + " is " + (num1 * num2), numQuestions + counter);
            feedback.setImageDrawable(getResources().getDrawable(R.drawable.incorrect));
            correctAnswer.setText("Correct answer is " + (num1 * num2));
        }

    }

    /**
     * Called from onDone on a TTS callback thread, so view updates are posted with runOnUiThread.
     */
    private void newQuestion(){
        counter++;
        // Per-question state is reset before a new answer can arrive.
        answerMode="";

        flagResult=0;

        Random r = new Random();

        // Single mode fixes the first factor to the chosen table and walks the shuffled list for
        // the second.
        if(mode.equals("single")) {
            num1 = Integer.parseInt(number);
            num2 = nums.get(counter-1);
        }
        else if(mode.equals("all")) {
            int n = Integer.parseInt(number);
            Random r2 = new Random();
            num1 = r2.nextInt(n)+1;
            num2 = r.nextInt(10)+1;
            // A first factor of 1 sets flagOne, and the next test then redraws it once; the redraw
            // can still be 1.
            if(num1==1 && flagOne==0)
                flagOne=1;
            if(num1==1 && flagOne==1)            //redraw when the first factor is one
                num1 = r2.nextInt(n)+1;

            if(n>3) {
                //keep 1 and 10 out of the second factor
                while (num2 == 1 || num2 == 10) {
                    num2 = r.nextInt(10)+1;
                }
                // Every second first factor below halfN is mirrored to n-num1: with n=12 and
                // halfN=6, a draw of 3 stays 3 and sets flagBig, and a later draw of 4 becomes 8
                // and clears it.
                if (num1 < halfN && flagBig == 1) {
                    flagBig = 0;
                    num1 = n - num1;
                } else if (num1 < halfN) {
                    flagBig = 1;
                }
            }
        }
        product = (num1*num2);

        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    questionNumber.setText("Question " + counter + " of " + numQuestions);
                    correctAnswer.setText("");

                    feedback.setImageDrawable(null);
                    question.setText("");

                }
        });

        // Spoken with id counter, in 1..numQuestions, so its completion starts listening for the
        // answer.
        speakQuestion="What is " + num1 + " times " + num2 + "?";
        speak(speakQuestion, counter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the TTS data check started in onCreate.
        if (requestCode == 0) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // success, create the TTS instance
                tts = new TextToSpeech(context, initListener);
                tts.setOnUtteranceProgressListener(new UtteranceListener());
            } else {
                // No engine is created on this path, so the quiz stays at the start dialog.
                Toast.makeText(context, "Installing voice data. Please wait..", Toast.LENGTH_LONG).show();
                // missing data, install it
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Its callbacks arrive off the UI thread; ids are numeric strings set by speak and pause.
     */
    class UtteranceListener extends UtteranceProgressListener{
        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
            final int id = Integer.parseInt(utteranceId);

            if(id==0)                           //Quiz Started spoken
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(pd!=null) {
                            pd.dismiss();
                            pd = null;
                        }
                    }
                });
            }
            else if(id>numQuestions && id<numQuestions*2)            //feedback for a question spoken
            {
                // Runs on the callback thread; newQuestion posts its own view changes.
                newQuestion();
            }
            else if(id==numQuestions*2)    //feedback for the last question spoken
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // flagFinish is set in onPause and cleared in onResume, so the scores
                        // screen does not open while the quiz is out of the foreground.
                        if(flagFinish==0) {
                            // Carries the score and quiz settings to the scores screen.
                            Intent i = new Intent(context, ScoresActivity.class);
                            i.putExtra("score", score);
                            i.putExtra("number", number);
                            i.putExtra("inputMode", "spoken");
                            i.putExtra("mode", mode);
                            i.putExtra("numQuestions", numQuestions);
                            startActivity(i);
                            finish();
                            overridePendingTransition(R.animator.fadein, R.animator.fadeout);
                        }
                    }
                });
            }
            else if(id>0 && id<=numQuestions)                                    //question spoken
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The question text appears only after it has been read aloud; the
                        // recognizer is created and started on the main thread.
                        question.setText(num1 + " x " + num2);
                        sr = SpeechRecognizer.createSpeechRecognizer(context);
                        sr.setRecognitionListener(new Listener());
                        sr.startListening(intent);
                    }
                });
            }
        }

        @Override
        public void onError(String utteranceId) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops a pending scores launch in onDone while the quiz is in the background.
        flagFinish=1;

        // pd is null once the quiz has started. Pausing mid-quiz ends the activity and stops
        // speech and recognition. A pause while the start dialog shows, such as the permission
        // prompt, keeps the activity.
        if(pd==null) {
            finish();
            if (tts != null)
                tts.stop();
            if (sr != null) {
                sr.stopListening();
                sr.cancel();
                sr.destroy();
            }
            sr = null;
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Leaving the screen at any stage closes the dialog, silences speech, releases the
        // recognizer and ends the quiz.
        if(pd!=null) {
            pd.dismiss();
            pd = null;
        }
        if(tts!=null)
            tts.stop();
        if(sr!=null)
            sr.destroy();
        sr=null;
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        flagFinish=0;

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // shutdown releases the engine, which stop alone does not.
        if(tts!=null) {
            tts.stop();
            tts.shutdown();
        }
        if(sr!=null)
            sr.destroy();
        sr=null;
        sqra=null;
    }

    /**
     * QUEUE_ADD keeps utterances in order; the id is what onDone uses to route the next step.
     */
    public void speak(String text, int utteranceId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HashMap<String, String> params = new HashMap<>();
            // Older APIs take the stream and the utterance id in a string map, newer ones in a
            // Bundle plus a separate id argument.
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(utteranceId));
            tts.speak(text, TextToSpeech.QUEUE_ADD, params);
        } else {
            Bundle params = new Bundle();
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
            tts.speak(text, TextToSpeech.QUEUE_ADD, params, String.valueOf(utteranceId));
        }
    }

    /**
     * Empty text with QUEUE_FLUSH drops any queued utterances.
     */
    public void flush() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
        } else {
            tts.speak("", TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    /**
     * Queues 500 ms of silence; on newer APIs it carries id 100, which no onDone branch matches.
     */
    public void pause() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(100));
            tts.playSilence(500, TextToSpeech.QUEUE_ADD, null);
        } else {
            tts.playSilentUtterance(500, TextToSpeech.QUEUE_ADD, String.valueOf(100));
        }
    }

}
