/*
 * Stand-in for the AppLovin SDK (an ad service, not to be had here): only logs.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
	public static void initializeSdk(Context context) {
		Log.i("AppLovinSdk", "initializeSdk");
	}
}
