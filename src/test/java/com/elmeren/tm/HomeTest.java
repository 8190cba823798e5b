/*
 * Checks Home's entries other than new game, each by clicking it and reading the activity or
 * dialog that follows. click() and answerTerms() run the main looper after each click, so a
 * started activity or a shown dialog can be read right away.
 */
package com.elmeren.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ProfileScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Home's other entries: options, the score services and more apps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	/**
	 * JUnit makes a new test object for each test, so each test gets its own Home.
	 */
	Home home = Robolectric.buildActivity(Home.class).setup().get();

	static void idle() {
		// Runs everything queued on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent click(int entry) {
		home.findViewById(entry).performClick();
		idle();
		// Null when the entry showed a dialog instead of starting an activity; each call takes the
		// started intent, so a later call sees only a newer one.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Clicks an entry that asks for the terms and answers; returns what was started. */
	Intent answerTerms(int entry, int button) {
		// Nothing may start before the terms are answered.
		assertNull(click(entry));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeShowsItsFiveEntries() {
		int[] entries = { R.id.bt_home_new_game, R.id.bt_home_profile, R.id.bt_home_option, R.id.bt_home_tournament_score, R.id.bt_moreapps };
		String[] words = { "New game", "Profile", "Options", "Tournament score", "More apps" };
		for (int i = 0; i < entries.length; i++) {
			TextView entry = home.findViewById(entries[i]);
			assertTrue(entry.isShown());
			assertEquals(words[i], entry.getText().toString());
		}
	}

	@Test
	public void theChosenBackgroundIsTheGames() {
		Intent options = click(R.id.bt_home_option);
		Options screen = Robolectric.buildActivity(Options.class, options).setup().get();
		ListView list = screen.getListView();
		// The first preference row is the background; clicking it opens its list of values.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Picking the third value stores 2, which returnBackground parses back.
		choices.performItemClick(choices.getChildAt(2), 2, 2);
		idle();
		assertEquals(2, Tool.returnBackground(home));

		// Tm is built without an intent and picks its background from the same preference.
		Robolectric.buildActivity(Tm.class).setup();
		idle();
		assertEquals(0xFF4A1010, TmGame.bitmapFond.getPixel(5, 5)); // fond2
	}

	@Test
	public void profileAndLeaderboardOpenOnlyWhenTheTermsAreAccepted() {
		// Each entry is asked twice: refusing starts nothing, accepting starts its screen.
		assertNull(answerTerms(R.id.bt_home_profile, DialogInterface.BUTTON_NEGATIVE));
		assertEquals(ProfileScreenActivity.class.getName(),
				answerTerms(R.id.bt_home_profile, DialogInterface.BUTTON_POSITIVE).getComponent().getClassName());
		assertNull(answerTerms(R.id.bt_home_tournament_score, DialogInterface.BUTTON_NEGATIVE));
		assertEquals(LeaderboardsScreenActivity.class.getName(),
				answerTerms(R.id.bt_home_tournament_score, DialogInterface.BUTTON_POSITIVE).getComponent().getClassName());
	}

	@Test
	public void backClosesMoreAppsAndStaysHome() {
		click(R.id.bt_moreapps);
		Dialog moreApps = ShadowDialog.getLatestDialog();
		assertTrue(moreApps.isShowing());
		// The first Back only closes the dialog and leaves Home open; the second one finishes
		// Home.
		home.onBackPressed();
		idle();
		assertFalse(moreApps.isShowing());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
