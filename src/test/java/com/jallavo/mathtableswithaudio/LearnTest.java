/*
 * Robolectric tests for the learn screen: typing or using the keypad in numTable, refusing an
 * empty or out-of-range number, and opening TableActivity with that number as a string. They also
 * check the table screen's rows, its quick quiz button and SetupKeypad.setupKeypad.
 */
package com.jallavo.mathtableswithaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own fully set-up
     * activity and field.
     */
    private final LearnActivity learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
    private final EditText numTable = learn.findViewById(R.id.numTable);

    private void pressDigit(String digit) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views whose text matches the digit and presses the first
        // one found. get(0) throws if there is none.
        learn.getWindow().getDecorView().findViewsWithText(found, digit, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static int background(View view) {
        // Assumes the background is a ColorDrawable; any other drawable makes the cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private Intent opened() {
        // Each call removes the intent it returns and gives null when nothing was started, so
        // calls must follow the clicks in order.
        return shadowOf(learn).getNextStartedActivity();
    }

    @Test
    public void goActionAndGoButtonOpenTheTableOfTheTypedNumber() {
        numTable.setText("7");
        // Fires the field's editor action as the keyboard's Go key would.
        numTable.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent table = opened();
        assertEquals(TableActivity.class.getName(), table.getComponent().getClassName());
        assertEquals("7", table.getStringExtra("number"));

        learn.findViewById(R.id.btnGo).performClick();
        // The first intent was already taken, so this one can only come from btnGo.
        assertEquals("7", opened().getStringExtra("number"));
    }

    @Test
    public void emptyFieldTurnsRedAndOpensNothingUntilTypedAgain() {
        numTable.onEditorAction(EditorInfo.IME_ACTION_GO);
        learn.findViewById(R.id.btnGo).performClick();
        // Both the Go key and btnGo were tried on an empty field, and neither opened a screen.
        assertEquals(Color.RED, background(numTable));
        assertNull(opened());

        numTable.setText("4");
        // Any new text resets the background, so the red mark lasts only until the next edit.
        assertEquals(Color.TRANSPARENT, background(numTable));
    }

    @Test
    public void digitButtonsIgnoreALeadingZeroAndCapAt30() {
        pressDigit("0");
        // A leading 0 is dropped. Then 3 followed by 5 would give 35, which is over 30 and is
        // capped to "30".
        assertEquals("", numTable.getText().toString());
        pressDigit("3");
        pressDigit("5");
        assertEquals("30", numTable.getText().toString());

        // setText goes around the keypad, yet 0 is still cleared and 99 becomes 30, so the rule
        // holds on every change to the field's text.
        numTable.setText("0");
        assertEquals("", numTable.getText().toString());
        numTable.setText("99");
        assertEquals("30", numTable.getText().toString());
    }

    @Test
    public void tableShowsItsRowsAndOpensTheQuickQuizOfThatNumber() {
        Activity table = Robolectric.buildActivity(TableActivity.class,
                new Intent().putExtra("number", "7")).setup().get();
        String rows = ((TextView) table.findViewById(R.id.table)).getText().toString();
        assertEquals(10, rows.split("\n").length);
        assertEquals("7 x 1 = 7", rows.split("\n")[0]);
        assertEquals("7 x 10 = 70", rows.split("\n")[9]);

        table.findViewById(R.id.btnQuickQuiz).performClick();
        Intent quick = shadowOf(table).getNextStartedActivity();
        assertEquals(QuickQuizPreferences.class.getName(), quick.getComponent().getClassName());
        assertEquals("7", quick.getStringExtra("number"));
    }

    @Test
    public void setupKeypadAppendsTheButtonLabelAndLeavesTheViewAsItWas() {
        Button nine = new Button(learn);
        nine.setText("9");
        numTable.setText("1");
        // The button's label is appended to the current text and returned: "1" plus "9" gives
        // "19". The field itself stays "1", so the caller must set the result.
        assertEquals("19", SetupKeypad.setupKeypad(numTable, nine));
        assertEquals("1", numTable.getText().toString());
    }
}
