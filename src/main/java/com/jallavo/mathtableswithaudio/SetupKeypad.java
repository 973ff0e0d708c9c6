package com.jallavo.mathtableswithaudio;

import android.widget.Button;
import android.widget.TextView;

public class SetupKeypad {
	/**
	 * Returns the view's text with the button label appended, without changing the view.
	 */
	public static String setupKeypad(TextView textView, Button btn) {
		String txtAnswer  = textView.getText().toString();
		txtAnswer         = txtAnswer + btn.getText().toString();
		return txtAnswer;
	}
}
