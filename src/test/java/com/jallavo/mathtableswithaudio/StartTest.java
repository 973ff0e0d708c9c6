/*
 * Checks the launch path: the application object is a MathTablesWithAudio, the launcher intent
 * resolves to MainActivity, creating home stores it in MainActivity.ma, and home's two buttons
 * start LearnActivity and QuizPreferences.
 */
package com.jallavo.mathtableswithaudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWhoseButtonsOpenLearnAndTheQuizDialog() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(MathTablesWithAudio.class, app.getClass());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // ma is assigned during onCreate, which setup() has just run.
        assertEquals(home, MainActivity.ma);
        home.findViewById(R.id.btnLearn).performClick();
        // Each getNextStartedActivity call removes one intent, so the two clicks are checked in
        // the order they were made.
        assertEquals(LearnActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnQuiz).performClick();
        assertEquals(QuizPreferences.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
