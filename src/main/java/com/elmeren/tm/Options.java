package com.elmeren.tm;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The player's choice of background, kept in the default SharedPreferences under "background".
 */
public class Options extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.options);
	}
}
