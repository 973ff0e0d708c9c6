/*
 * Dialog-style screen that starts a single-table quiz for the number it received. The quiz is
 * typed when the type radio is checked and spoken otherwise. Pressing start shows the shared
 * interstitial first if it has loaded and launches the quiz when the ad closes; with no ad ready
 * it launches at once. Either way the quiz gets the extras number and mode "single", and this
 * screen finishes. A fresh shared ad is requested on creation and after each shown ad closes.
 */
package com.jallavo.mathtableswithaudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class QuickQuizPreferences extends Activity {

	/**
	 * A field initializer runs once the Activity object exists, so this simply refers to the
	 * activity for use inside the listeners.
	 */
	Context context = QuickQuizPreferences.this;

	private InterstitialAd mInterstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_quickquiz);
		
		final RadioButton typeRadio    = (RadioButton) findViewById(R.id.type);
		final Button start = (Button) findViewById(R.id.start);
		// Passed on unchanged; a missing extra reaches the quiz as null.
		final String num = getIntent().getStringExtra("number");
		
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		start.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInterstitialAd = AdManager.getAd();
				// getAd is non-null here because requestNewInterstitial at the end of onCreate has
				// already stored an ad in AdManager.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.setAdListener(new AdListener() {
						public void onAdClosed() {
							// Requests a new shared ad before leaving, so the next screen that
							// uses AdManager gets a fresh one.
							requestNewInterstitial();
							if (typeRadio.isChecked()) {
								Intent startTypedQuiz = new Intent(context, TypedQuizRunningActivity.class);
								startTypedQuiz.putExtra("number", num);
								startTypedQuiz.putExtra("mode", "single");
								startActivity(startTypedQuiz);
								finish();
							} else {
								Intent startSpokenQuiz = new Intent(context, SpokenQuizRunningActivity.class);
								startSpokenQuiz.putExtra("number", num);
								startSpokenQuiz.putExtra("mode", "single");
								startActivity(startSpokenQuiz);
								finish();
							}
						}
					});
					// Show the ad if it's ready
					mInterstitialAd.show();
				} else {
					if (typeRadio.isChecked()) {
						Intent startTypedQuiz = new Intent(context, TypedQuizRunningActivity.class);
						startTypedQuiz.putExtra("number", num);
						startTypedQuiz.putExtra("mode", "single");
						startActivity(startTypedQuiz);
						finish();
					} else {
						Intent startSpokenQuiz = new Intent(context, SpokenQuizRunningActivity.class);
						startSpokenQuiz.putExtra("number", num);
						startSpokenQuiz.putExtra("mode", "single");
						startActivity(startSpokenQuiz);
						finish();
					}
				}
			}
		});
		
		// Ensures AdManager holds an ad object before start can be pressed, which the isLoaded
		// check relies on.
		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdManager.loadAd(this);
	}
	
}
