/*
 * Stand-in for the Chartboost SDK (an ad service, not to be had here): "caching" asks and tells
 * the delegate, and More apps is a plain dialog.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class Chartboost {

	static final String TAG = "Chartboost";
	private static Chartboost shared;
	private Activity activity;
	private ChartboostDelegate delegate;
	private AlertDialog moreApps;

	public static Chartboost sharedChartboost() {
		if (shared == null) shared = new Chartboost();
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.activity = activity;
		this.delegate = delegate;
	}

	public void startSession() {
		Log.i(TAG, "session started");
	}

	public void cacheMoreApps() {
		if (delegate.shouldRequestMoreApps()) delegate.didCacheMoreApps();
	}

	public void cacheInterstitial(String location) {
		if (delegate.shouldRequestInterstitial(location)) delegate.didCacheInterstitial(location);
	}

	public void showMoreApps() {
		if (!delegate.shouldDisplayMoreApps()) return;
		moreApps = new AlertDialog.Builder(activity).setTitle("More apps").create();
		moreApps.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				moreApps = null;
				delegate.didDismissMoreApps();
			}
		});
		moreApps.show();
		delegate.didShowMoreApps();
	}

	/** Closes a shown More apps dialog and returns true; false when none is shown. */
	public boolean onBackPressed() {
		if (moreApps == null) return false;
		moreApps.dismiss();
		return true;
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
