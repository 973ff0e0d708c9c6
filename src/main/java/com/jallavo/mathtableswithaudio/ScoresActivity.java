/*
 * Shows the result of a finished quiz and offers three ways on: repeat the same quiz, open the
 * learn screen or go home. Score, question count, table number, input mode and quiz mode arrive as
 * intent extras. The score is coloured by its share of the question count. The screen keeps its
 * own interstitial, separate from AdManager's shared one; it is requested in onCreate and shown in
 * onPause if loaded. Navigating away finishes older screens held in static fields so they don't
 * stay on the back stack.
 */
package com.jallavo.mathtableswithaudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ScoresActivity extends Activity {

	TextView txtScore, txtNumQuestions;
	Button btnStart, btnLearn, btnHome;
	Context context = ScoresActivity.this;

	InterstitialAd mInterstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scores);

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		// Create the interstitial
	    mInterstitialAd = new InterstitialAd(this);
	    // Uses the third unit id resource, so this ad loads and shows on its own, apart from
	    // AdManager's.
	    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id3));
	    requestNewInterstitial();
	    
		txtScore = (TextView) findViewById(R.id.scores);
		txtNumQuestions = (TextView) findViewById(R.id.numQuestions);
		
		btnStart = (Button) findViewById(R.id.btnStart);
		btnLearn = (Button) findViewById(R.id.btnLearn);
		btnHome  = (Button) findViewById(R.id.btnHome);
		
		final String number        = getIntent().getStringExtra("number");
		final String inputMode     = getIntent().getStringExtra("inputMode");
		final String mode          = getIntent().getStringExtra("mode");
		// Defaults to 10 questions and a score of 0 when these extras are missing.
		int numQuestions = getIntent().getIntExtra("numQuestions", 10);
		int score        = getIntent().getIntExtra("score", 0);

		btnStart.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// inputMode must be present, because equals on a null extra throws; any value
				// other than "typed" repeats the spoken quiz.
				if (inputMode.equals("typed")) {
					Intent startTypedQuiz = new Intent(ScoresActivity.this, TypedQuizRunningActivity.class);
					// String.valueOf turns a null number into the text "null" instead of passing
					// null on.
					startTypedQuiz.putExtra("number", String.valueOf(number));
					// Passes the same mode back, so a repeated quiz keeps "single" or "all".
					startTypedQuiz.putExtra("mode", mode);
					startActivity(startTypedQuiz);
					finish();
					overridePendingTransition(R.animator.fadein, R.animator.fadeout);
				} else {
					Intent startSpokenQuiz = new Intent(ScoresActivity.this, SpokenQuizRunningActivity.class);
					startSpokenQuiz.putExtra("number", String.valueOf(number));
					startSpokenQuiz.putExtra("mode", mode);
					startActivity(startSpokenQuiz);
					finish();
					overridePendingTransition(R.animator.fadein, R.animator.fadeout);
				}
			}
		});
		
		btnLearn.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes the existing learn screen first, so only the new one remains.
				if (LearnActivity.la != null) {
					LearnActivity.la.finish();
				}
				Intent startLearnActivity = new Intent(ScoresActivity.this, LearnActivity.class);
				startActivity(startLearnActivity);
				finish();
				overridePendingTransition(R.animator.fadein, R.animator.fadeout);
			}
		});

		btnHome.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes the learn, table and main screens held in static fields, then starts a
				// fresh main screen with nothing left behind it.
				if (LearnActivity.la  != null) {LearnActivity.la.finish();}
				if (TableActivity.ta  != null) {TableActivity.ta.finish();}
				if (MainActivity.ma   != null) {MainActivity.ma.finish();}
				Intent createMainActivity = new Intent(ScoresActivity.this, MainActivity.class);
				startActivity(createMainActivity);
				finish();
				overridePendingTransition(R.animator.fadein, R.animator.fadeout);
			}
		});
		
		// Integer division sets the bands: with 10 questions, 0 to 4 is red, 5 to 6 is yellow
		// since (10*3)/4 = 7, and 7 to 10 is green. A score above numQuestions keeps the layout's
		// default style.
		if (score < numQuestions/2) {
			txtScore.setTextAppearance(context, R.style.textview_text_red);
		} else if (score < (numQuestions*3)/4) {
			txtScore.setTextAppearance(context, R.style.textview_text_yellow);
		} else if (score <= numQuestions) {
			txtScore.setTextAppearance(context, R.style.textview_text_green);
		}
		txtScore.setText(String.valueOf(score));
		txtNumQuestions.setText(String.valueOf(numQuestions));
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onPause() {
		super.onPause();
		// Shows the interstitial whenever the screen pauses with the ad loaded, including when one
		// of the buttons here navigates away.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}
	
	/**
	 * Loads the ad object created in onCreate again rather than making a new one.
	 */
	private void requestNewInterstitial() {
	    mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}
	
}
