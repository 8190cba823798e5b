/*
 * Stand-in for the Scoreloop SDK (a game score server with sign-in, not to be had here): asks
 * for the terms of service with a plain dialog and keeps the submitted scores in memory.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.scoreloop.client.android.core.model.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScoreloopManagerSingleton {

	private static ScoreloopManagerSingleton instance;
	private final List<Double> scores = new ArrayList<Double>();

	public static void init(Context context, String secret) {
		instance = new ScoreloopManagerSingleton();
	}

	public static void destroy() {
		instance = null;
	}

	public static ScoreloopManagerSingleton get() {
		return instance;
	}

	public void askUserToAcceptTermsOfService(Activity activity, final Continuation<Boolean> continuation) {
		new AlertDialog.Builder(activity)
			.setTitle("Terms of service")
			.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					continuation.withValue(true, null);
				}
			})
			.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					continuation.withValue(false, null);
				}
			})
			.show();
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		scores.add(score);
	}

	/** The submitted scores, highest first. */
	List<Double> scores() {
		List<Double> sorted = new ArrayList<Double>(scores);
		Collections.sort(sorted, Collections.reverseOrder());
		return sorted;
	}
}
