/*
 * Home screen activity that sets up the ad and analytics SDKs and lays out five menu buttons in
 * one font. It routes their clicks to the game, the options, the Scoreloop profile and leaderboard
 * screens, or the Chartboost more-apps view. The Chartboost instance cb is created in onCreate and
 * then used by every later lifecycle callback and by the delegate, so onCreate must run before
 * onStart, onStop, onDestroy or a back press touches it. onStart also opens a Flurry session and,
 * when online, starts the update check on its own thread; onStop closes the Flurry event and
 * session.
 */
package com.elmeren.tm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.flurry.android.FlurryAgent;
import com.elmeren.lib.Network;
import com.elmeren.tm.functions.Update;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ProfileScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class Home extends Activity implements TmConstants, View.OnClickListener {

	static final String TAG = "Home";

	private Chartboost cb;
	/**
	 * Chartboost calls this to ask whether to request or show ads. Every should* method returns
	 * true, so requests and displays are always allowed, and the two dismiss callbacks re-cache so
	 * the next show has content ready.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate () {
		@Override
		public boolean shouldDisplayInterstitial(final String location) {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(final String location) {
			return true;
		}

		@Override
		public void didCacheInterstitial(final String location) {
		}

		@Override
		public void didFailToLoadInterstitial(final String location) {
		}

		@Override
		public void didDismissInterstitial(final String location) {
			cb.cacheInterstitial(location);
		}

		@Override
		public void didCloseInterstitial(final String location) {
		}

		@Override
		public void didClickInterstitial(final String location) {
		}

		@Override
		public void didShowInterstitial(final String location) {
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			return true;
		}

		@Override
		public void didFailToLoadMoreApps() {
			Log.i(TAG, "MORE APPS REQUEST FAILED");
		}

		@Override
		public void didCacheMoreApps() {
			Log.i(TAG, "MORE APPS CACHED");
		}

		@Override
		public void didDismissMoreApps() {
			Log.i(TAG, "MORE APPS DISMISSED and recached");
			cb.cacheMoreApps();
		}

		@Override
		public void didCloseMoreApps() {
		}

		@Override
		public void didClickMoreApps() {
		}

		@Override
		public void didShowMoreApps() {
		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public void didFailToLoadUrl(String arg0) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);
		AppLovinSdk.initializeSdk(this);
		
		// The shared instance gets the app credentials and the delegate before startSession. More
		// apps are cached up front so the bt_moreapps click has content to show.
		cb = Chartboost.sharedChartboost();
		final String appId = "YOUR_CHARTBOOST_APP_ID";
		final String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";     

		cb.onCreate(this, appId, appSignature, chartBoostDelegate);             
		cb.startSession();
		cb.cacheMoreApps();

		int h = Tool.getScreenHeight(this);

		LinearLayout ll = (LinearLayout)findViewById(R.id.layout_bt_menu);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is a third of the screen height in pixels, which pushes the menu down;
		// e.g. a 1920 px tall screen gives a 640 px top margin, while the 20 dp side margins go
		// through inDip.
		layoutParams.setMargins(inDip(20), h/3, inDip(20), inDip(5));
		layoutParams.weight = 1;
		ll.setLayoutParams(layoutParams);

		Typeface tf;
		// One typeface is shared by every menu button.
		tf = Typeface.createFromAsset(this.getAssets(), "fonts/elec.ttf");	

		TextView bt_home_new_game = (TextView) findViewById(R.id.bt_home_new_game);
		bt_home_new_game.setTypeface(tf);
		bt_home_new_game.setOnClickListener(this);

		TextView bt_home_profile = (TextView) findViewById(R.id.bt_home_profile);
		bt_home_profile.setTypeface(tf);
		bt_home_profile.setOnClickListener(this);

		TextView bt_home_option = (TextView) findViewById(R.id.bt_home_option);
		bt_home_option.setTypeface(tf);  
		bt_home_option.setOnClickListener(this);

		TextView bt_home_tournament_score = (TextView) findViewById(R.id.bt_home_tournament_score);
		bt_home_tournament_score.setTypeface(tf);
		bt_home_tournament_score.setOnClickListener(this);
		
		TextView bt_moreapps= (TextView) findViewById(R.id.bt_moreapps);
		bt_moreapps.setTypeface(tf);
		bt_moreapps.setOnClickListener(this);

		

		// Build.VERSION.SDK is the API level as a string. Below level 4 the profile and
		// leaderboard buttons are greyed out and disabled, so their Scoreloop click paths cannot
		// be reached.
		if (Integer.parseInt(Build.VERSION.SDK) < 4) {
			bt_home_profile.setEnabled(false);
			bt_home_profile.setTextColor(Color.GRAY);
			bt_home_tournament_score.setEnabled(false);
			bt_home_tournament_score.setTextColor(Color.GRAY);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("Home", true);
		cb.onStart(this);
		// The update check runs off the main thread, and only when the device is online. The
		// thread prepares a Looper before calling Update.startCheck and then loops, so messages
		// posted to that thread's queue are handled, and the thread keeps running until its Looper
		// is quit.
		Network n = new Network();
		if (n.isOnline(getApplicationContext())) {
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare(); 
					Update.startCheck(Home.this);
					Looper.loop();
				}
			}).start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("Home");
		FlurryAgent.onEndSession(this);
		cb.onStop(this);
	}

	@Override
	protected void onDestroy() 	{
		super.onDestroy();
		cb.onDestroy(this);
	}

	@Override
	public void onBackPressed() {
		// If an interstitial is on screen, close it. Otherwise continue as normal.
		if (cb.onBackPressed())
			return;
		else
			super.onBackPressed();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.bt_home_new_game:
			// A stored running flag means a game can be resumed. Yes starts Tm with the flag
			// untouched, No clears it first, and with no flag Tm starts directly.
			if (Prefs.returnIsRunning(this)) {
			   AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setCancelable(true);
			    builder.setTitle(getString(R.string.home_resume));
			    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
						startActivity(new Intent(Home.this, Tm.class));
			        }
			    });
			    builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			            Prefs.saveIsRunning(Home.this, false);
			            startActivity(new Intent(Home.this, Tm.class));
			        }
			    }); 
			    AlertDialog alert = builder.create();
			    alert.show();
	        } else {
	        	startActivity(new Intent(this, Tm.class));
			}
			break;

		case R.id.bt_home_profile:
			// Scoreloop screens open only after the terms-of-service prompt. The continuation may
			// receive a null value, so only an explicit true launches the profile.
			ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(Home.this, 
					new Continuation<Boolean>() {	
						public void withValue(Boolean value, Exception e) {
							if (value != null && value == true)	{
								startActivity(new Intent(Home.this, ProfileScreenActivity.class));
							}
						}
					});
			break;

		case R.id.bt_home_option:
			startActivity(new Intent(this, Options.class));
			break;

		case R.id.bt_home_tournament_score:
			// Same terms gate as the profile button, leading to the leaderboards instead.
			ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(Home.this, 
			new Continuation<Boolean>() {	
				public void withValue(Boolean value, Exception e) {
					if (value != null && value == true)	{
						final Intent intent = new Intent(Home.this, LeaderboardsScreenActivity.class);
						startActivity(intent);
					}
				}
			}
			);
			break;
        case R.id.bt_moreapps:
                     Log.d(TAG,"click more apps");
                cb.showMoreApps();

                     break;
		default:
			break;
		}
	}

	/**
	 * Converts dp to pixels with the display density and truncates the result; e.g. inDip(20)
	 * gives 40 at density 2.0 and 30 at density 1.5.
	 */
	public int inDip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, this.getResources().getDisplayMetrics());
	}

}
