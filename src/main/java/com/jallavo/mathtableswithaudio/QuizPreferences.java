/*
 * Dialog-style screen where the user types a number and starts a quiz in mode "all", typed when
 * the type radio is checked and spoken otherwise. A text watcher clamps the entry to 1..30. The
 * start handler validates by parsing and marks the field red on failure. If the shared
 * interstitial from AdManager has loaded, it is shown and the quiz starts when it closes;
 * otherwise the quiz starts at once. No ad is requested in onCreate, so it uses whatever AdManager
 * last stored.
 */
package com.jallavo.mathtableswithaudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class QuizPreferences extends Activity {
	
	Context context = QuizPreferences.this;

	private InterstitialAd mInterstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_quiz);
		
		final RadioButton typeRadio    = (RadioButton) findViewById(R.id.type);
		final Button start = (Button) findViewById(R.id.start);
		final EditText number = (EditText) findViewById(R.id.number);
		
		// Clears the red mark, turns 0 into an empty field and caps values above 30 at 30. setText
		// re-enters this watcher, and the second pass sees a value that needs no change.
		number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				number.setBackgroundColor(Color.TRANSPARENT);
				if (s.toString().trim().equals("")) return;
				int enteredNumber = Integer.parseInt(number.getText().toString());
				if (enteredNumber == 0) {
					number.setText("");
				} else if (enteredNumber > 30) {
					number.setText(String.valueOf(30));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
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
				try
				{
					// Parsing only validates and the result is discarded; empty or non-numeric
					// text throws, and any exception in this block goes to the catch below.
					Integer.parseInt(number.getText().toString());
					mInterstitialAd = AdManager.getAd();
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.setAdListener(new AdListener() {
							public void onAdClosed() {
								requestNewInterstitial();
								if (number.getText().equals("")) {
									number.setBackgroundColor(Color.RED);
									number.requestFocus();
									return;
								} else {
									if (typeRadio.isChecked()) {
										Intent startTypedQuiz = new Intent(context, TypedQuizRunningActivity.class);
										startTypedQuiz.putExtra("number", number.getText().toString());
										// Mode "all", where QuickQuizPreferences sends "single";
										// the quiz screens receive it as an extra.
										startTypedQuiz.putExtra("mode", "all");
										startActivity(startTypedQuiz);
										finish();
									} else {
										Intent startSpokenQuiz = new Intent(context, SpokenQuizRunningActivity.class);
										startSpokenQuiz.putExtra("number", number.getText().toString());
										startSpokenQuiz.putExtra("mode", "all");
										startActivity(startSpokenQuiz);
										finish();
									}
								}
							}
						});
						// Show the ad if it's ready
						mInterstitialAd.show();
					} else {
						if (typeRadio.isChecked()) {
							Intent startTypedQuiz = new Intent(context, TypedQuizRunningActivity.class);
							startTypedQuiz.putExtra("number", number.getText().toString());
							startTypedQuiz.putExtra("mode", "all");
							startActivity(startTypedQuiz);
							finish();
						} else {
							Intent startSpokenQuiz = new Intent(context, SpokenQuizRunningActivity.class);
							startSpokenQuiz.putExtra("number", number.getText().toString());
							startSpokenQuiz.putExtra("mode", "all");
							startActivity(startSpokenQuiz);
							finish();
						}
					}
					// Requests a new shared ad on every valid start. The local field still refers
					// to the ad being shown, so its listener is unaffected when AdManager swaps in
					// a new object.
					requestNewInterstitial();
				}
				catch(Exception e)
				{
					// Marks the field red and refocuses it so the user can correct the entry
					// without leaving.
					number.setBackgroundColor(Color.RED);
					number.requestFocus();
					return;
				}
			}
		});
	}

	private void requestNewInterstitial() {
		AdManager.loadAd(this);
	}

}
