/*
 * Application subclass that starts the Scoreloop manager when the process is created, destroys it
 * in onTerminate, and holds an in-memory first-time flag.
 */
package com.elmeren.tm;

import android.app.Application;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class Global extends Application {
	/**
	 * Not persisted, so it returns to false whenever the process restarts.
	 */
	private boolean isFirstTime = false;

	@Override
	public void onCreate() {
		super.onCreate();
		ScoreloopManagerSingleton.init(this, "YOUR_SCORELOOP_GAME_SECRET");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ScoreloopManagerSingleton.destroy();
	}
	public void setFirstTime(boolean isFirst) {
		isFirstTime = isFirst;
	}
	public boolean getFirstTime(){
		return isFirstTime;
	}
}
