/*
 * Reads the number extra as a string and shows its ten rows, n x 1 to n x 10, in one TextView. The
 * quick quiz button passes the same unparsed string on to QuickQuizPreferences.
 */
package com.jallavo.mathtableswithaudio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the table of the "number" extra, n x 1 to n x 10, and offers the quick quiz of that table.
 */
public class TableActivity extends Activity {

	public static Activity ta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		ta = TableActivity.this;

		// Kept final so the click listener can pass on exactly the string it received.
		final String number = getIntent().getStringExtra("number");
		// A missing or non-numeric extra throws NumberFormatException here, before any view is
		// filled. With "7" the rows run from "7 x 1 = 7" to "7 x 10 = 70".
		int n = Integer.parseInt(number);
		StringBuilder table = new StringBuilder();
		for (int i = 1; i <= 10; i++)
			table.append(n + " x " + i + " = " + (n * i) + "\n");
		TextView txtTable = (TextView) findViewById(R.id.table);
		// trim drops the newline after the last row, so the text ends at the n x 10 line.
		txtTable.setText(table.toString().trim());

		Button btnQuickQuiz = (Button) findViewById(R.id.btnQuickQuiz);
		btnQuickQuiz.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent startQuickQuiz = new Intent(TableActivity.this, QuickQuizPreferences.class);
				startQuickQuiz.putExtra("number", number);
				startActivity(startQuickQuiz);
			}
		});
	}

}
