/*
 * Stand-in for the Scoreloop SDK's profile screen (a game score server with sign-in, not to be
 * had here): a plain screen.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ProfileScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Profile");
		setContentView(text);
	}
}
