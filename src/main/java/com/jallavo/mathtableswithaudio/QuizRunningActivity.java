/*
 * Activity that only inflates the quiz-running layout and holds no state or listeners.
 */
package com.jallavo.mathtableswithaudio;

import android.app.Activity;
import android.os.Bundle;

public class QuizRunningActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_running);
	}

}
