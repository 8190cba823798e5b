/*
 * Static helpers that read and write the game's persisted state in the app's default
 * SharedPreferences: the score under "score" (default 0), the level under "level" (default 1) and
 * the running-game flag under "isRunning" (default false). Each save opens an editor and commits
 * synchronously, so the value is written when the call returns. Home reads isRunning and clears
 * it.
 */
package com.elmeren.tm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs implements TmConstants {

	static final String TAG = "Prefs";
	
	public static long returnScore(Context c)	{
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		return mPrefs.getLong("score", 0);
	}

	public static void saveScore(Context c, long score) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor  preference_editor = preference.edit(); 
		preference_editor.putLong("score", score);
		preference_editor.commit();
	}
	
	/**
	 * With nothing saved yet this returns level 1, not 0.
	 */
	public static int returnLevel(Context c)	{
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		return mPrefs.getInt("level", 1);
	}

	public static void saveLevel(Context c, int level) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor  preference_editor = preference.edit(); 
		preference_editor.putInt("level", level);
		preference_editor.commit();
	}
	
	public static boolean returnIsRunning(Context c)	{
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		return mPrefs.getBoolean("isRunning", false);
	}

	public static void saveIsRunning(Context c, boolean IsRunning) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor  preference_editor = preference.edit(); 
		preference_editor.putBoolean("isRunning", IsRunning);
		preference_editor.commit();
	}

}
