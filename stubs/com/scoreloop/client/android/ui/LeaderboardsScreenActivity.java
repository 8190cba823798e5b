/*
 * Stand-in for the Scoreloop SDK's leaderboard (a game score server with sign-in, not to be had
 * here): lists the scores submitted in this process, highest first.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LeaderboardsScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder list = new StringBuilder("Leaderboard\n");
		for (Double score : ScoreloopManagerSingleton.get().scores()) {
			list.append(score.longValue()).append('\n');
		}
		TextView text = new TextView(this);
		text.setText(list);
		setContentView(text);
	}
}
