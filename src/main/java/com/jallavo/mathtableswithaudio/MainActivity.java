/*
 * Sets up the home screen. onCreate stores the activity in the static ma, starts loading the
 * shared interstitial through AdManager, and wires the learn button to LearnActivity with a fade
 * and the quiz button to QuizPreferences.
 */
package com.jallavo.mathtableswithaudio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Home screen. It leads to the learn screen and to the quiz dialog.
 */
public class MainActivity extends Activity {

	/**
	 * Points at the home activity from the latest onCreate. Every new instance overwrites it, and
	 * nothing here clears it.
	 */
	public static Activity ma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ma = MainActivity.this;

		// The quiz dialog reads the shared interstitial, so it is loaded before the dialog opens.
		AdManager.loadAd(this);

		Button btnLearn = (Button) findViewById(R.id.btnLearn);
		btnLearn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, LearnActivity.class));
				// This must follow startActivity, so the fade applies to that transition and not
				// the default one.
				overridePendingTransition(R.animator.fadein, R.animator.fadeout);
			}
		});

		Button btnQuiz = (Button) findViewById(R.id.btnQuiz);
		btnQuiz.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, QuizPreferences.class));
			}
		});
	}

}
