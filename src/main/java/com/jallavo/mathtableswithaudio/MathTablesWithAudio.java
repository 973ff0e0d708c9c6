/*
 * Application class whose constructor and onCreate add nothing to the default startup.
 */
package com.jallavo.mathtableswithaudio;

import android.app.Application;

public class MathTablesWithAudio extends Application {
	
    public MathTablesWithAudio() {}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}
