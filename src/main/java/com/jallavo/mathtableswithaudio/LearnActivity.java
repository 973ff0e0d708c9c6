/*
 * Screen where the user picks a table number and opens TableActivity for it, passing the text as
 * the extra "number". The Go button and the keyboard's GO action share one check: empty input
 * turns the field red instead of navigating. A text watcher clears the red mark and clamps typed
 * values to 1..30, and appendText does the same for on-screen digit buttons. On creation it
 * finishes any quiz screens held in static fields and stores itself so ScoresActivity can finish
 * it later.
 */
package com.jallavo.mathtableswithaudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LearnActivity extends Activity {
	
	public static Activity la;
	public static Activity la2;
	
	EditText numTable;
	Button btnGo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn);

		// Finishes quiz screens still referenced statically, so coming back here does not leave a
		// quiz behind it on the stack.
		if (SpokenQuizRunningActivity.sqra != null) {SpokenQuizRunningActivity.sqra.finish();}
		if (TypedQuizRunningActivity.tqra  != null) {TypedQuizRunningActivity.tqra.finish();}

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		
		if (la != null) {la2 = this;} //currently set to maintain only two la's
		// ScoresActivity finishes whatever la points to before it opens a new learn screen.
		la = LearnActivity.this;

		numTable = (EditText) findViewById(R.id.numTable);
		btnGo = (Button) findViewById(R.id.btnGo);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the keyboard on entry; onPause hides it again.
		imm.showSoftInput(numTable, InputMethodManager.SHOW_FORCED);

        numTable.setImeActionLabel("GO", EditorInfo.IME_ACTION_GO);
	    numTable.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			 public boolean onEditorAction(TextView v, int actionId,KeyEvent event)
			 {
			  if(actionId == EditorInfo.IME_ACTION_GO)
			  {
				  // An empty field is marked red, and false is returned so the editor's default
				  // handling still runs.
				  if (numTable.getText().toString().equals("")) {
					  numTable.setBackgroundColor(Color.RED);
					  return false;
				  }
				  Intent startTable = new Intent(LearnActivity.this, TableActivity.class);
				  startTable.putExtra("number", numTable.getText().toString());
				  startActivity(startTable);
				  overridePendingTransition(R.animator.fadein, R.animator.fadeout);
			  }
			  return false;
			 }
		  });

		btnGo.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if  (numTable.getText().toString().equals("")) {
					numTable.setBackgroundColor(Color.RED);
					return; }
				Intent startTable = new Intent(LearnActivity.this, TableActivity.class);
				startTable.putExtra("number", numTable.getText().toString());
				startActivity(startTable);
				overridePendingTransition(R.animator.fadein, R.animator.fadeout);
			}
		});

		// Runs on every edit and clears the red error mark. A value of 0 empties the field and
		// anything above 30 becomes 30, so typing 45 leaves 30. setText runs this watcher again,
		// and that second pass sees an empty or in-range value and changes nothing.
		numTable.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				numTable.setBackgroundColor(Color.TRANSPARENT);
				if (s.toString().trim().equals("")) return;
				// Non-blank text that is not an int, or is too large for one, makes parseInt throw
				// NumberFormatException.
				int enteredNumber = Integer.parseInt(numTable.getText().toString());
				if (enteredNumber == 0) {
					numTable.setText("");
				} else if (enteredNumber > 30) {
					numTable.setText(String.valueOf(30));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		numTable.requestFocus();
		
	}
	
	/**
	 * Takes the clicked view, which must be a Button. It appends the button's label, skipping a
	 * leading 0, then caps the result at 30, so pressing 3 then 5 gives 35, which becomes 30.
	 */
	public void appendText(View v) {
		Button b = (Button) v;
		String btnTxt = b.getText().toString();
		if (btnTxt.equals("0") && numTable.getText().toString().equals("")) {} 
		else { numTable.setText(numTable.getText().toString()+btnTxt); }
		if (!numTable.getText().toString().equals("")
				&& Integer.parseInt(numTable.getText().toString()) > 30) numTable.setText("30");
	}
	
	/**
	 * Asks for the keyboard again each time the screen comes back to the front.
	 */
	protected void onResume() {
		super.onResume();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(numTable, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly.
	 */
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(numTable.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		super.onPause();
	}

}
