/*
 * Returns a text view's text with a button's label appended, changing neither view.
 */
package com.jallavo.mathtableswithaudio;

import android.widget.Button;
import android.widget.TextView;

public class SetupKeypad {
	public static String setupKeypad(TextView textView, Button btn) {
		return textView.getText().toString() + btn.getText().toString();
	}
}
