/*
 * Drives the game screen the way a player would: Home's new game entry starts Tm, and the tests
 * then press keys, tap and drag on TmGame and read its static fields back. Time is Robolectric's
 * main looper clock, so idle() moves it forward and runs the ticks CustomView posts, each one a
 * step of the falling piece. newGame() must run first in every test, since draw(), key() and
 * touch() use the home, controller and game it sets. place() writes a piece straight into TmGame's
 * static fields, so a test can start from a layout it chooses.
 */
package com.elmeren.tm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game screen, reached from Home's "new game" as the player does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	/**
	 * Set by newGame(); null until it runs.
	 */
	Home home;
	ActivityController<Tm> controller;
	TmGame game;

	/** Home, then its "new game" entry, answering the resume question when it is asked. */
	Tm newGame(int answer) {
		home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.bt_home_new_game).performClick();
		// Zero means no dialog is expected; BUTTON_POSITIVE and BUTTON_NEGATIVE are both nonzero,
		// so they take this branch and answer the resume question.
		if (answer != 0) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(home.getString(R.string.home_resume), shadowOf(dialog).getTitle());
			dialog.getButton(answer).performClick();
			idle(0);
		}
		// Home starts Tm by intent, and that same intent is handed to Tm here.
		Intent intent = shadowOf(home).getNextStartedActivity();
		controller = Robolectric.buildActivity(Tm.class, intent).setup();
		// Runs what setup() left queued, such as the first layout, where onSizeChanged starts the
		// ticks, so later times count from about here.
		idle(0);
		game = (TmGame) controller.get().findViewById(R.id.tm_game);
		return controller.get();
	}

	/** The first tick comes a second after the view starts, the next ones every 980 ms at level 1. */
	static void firstTick() {
		idle(1000);
	}

	static void idle(long millis) {
		// idleFor moves the looper's clock forward and runs each delayed task as it falls due, so
		// a tick posted with postDelayed fires at its exact time and can repeat within one call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** What the screen does: draw the view. */
	void draw() {
		// The bitmap matches the view's size, which must be nonzero by now; draw() runs the game's
		// drawing into it.
		game.draw(new Canvas(Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	void key(int code) {
		// Sent through the activity, so the focused game view gets the key and Back reaches the
		// activity.
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Robolectric's clock stands still between idle() calls, so the events of one gesture
		// carry the same time, which is what makes a drag quick.
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void place(int type, int rotation, int x, int y) {
		// The four fields are set together so that the shape, type, rotation and place the game
		// reads agree.
		TmGame.typePiece = type;
		TmGame.rotation = rotation;
		TmGame.piece = Piece.NextPiece(type, rotation);
		TmGame.pointDepart = new Point(x, y);
	}

	@Test
	public void piecesFallAndObeyButtonsKeysAndGestures() {
		TmGame.piece = null; // as in a fresh process
		Tm tm = newGame(0);
		assertTrue(game.hasFocus());
		key(KeyEvent.KEYCODE_Q); // before the first piece: nothing to move
		// The spawn point is one row above the grid until the first tick brings it to row 0.
		assertEquals(new Point(5, -1), TmGame.pointDepart);
		assertEquals(0xFF10204A, TmGame.bitmapFond.getPixel(5, 5)); // fond, as nothing was chosen
		firstTick();
		assertEquals(new Point(5, 0), TmGame.pointDepart);
		idle(980);
		assertEquals(new Point(5, 1), TmGame.pointDepart);

		place(Piece.T_PIECE, 0, 5, 1);
		// Each tap lands one pixel inside the top-left corner of a button, whose place TmGame
		// keeps.
		tap(TmGame.xBouttonGauche + 1, TmGame.yBouttonGauche + 1);
		assertEquals(new Point(4, 1), TmGame.pointDepart);
		tap(TmGame.xBouttonDroite + 1, TmGame.yBouttonDroite + 1);
		assertEquals(new Point(5, 1), TmGame.pointDepart);
		tap(TmGame.xBouttonBas + 1, TmGame.yBouttonBas + 1);
		assertEquals(new Point(5, 2), TmGame.pointDepart);
		tap(TmGame.xBouttonRotDroite + 1, TmGame.yBouttonRotDroite + 1);
		assertEquals(1, TmGame.rotation);
		// Together Q and L take the piece from (5, 2) to (4, 3), one column left and one row down.
		key(KeyEvent.KEYCODE_Q);
		key(KeyEvent.KEYCODE_L);
		assertEquals(new Point(4, 3), TmGame.pointDepart);
		// Together W and O leave the rotation at 2, one step past the 1 the button set.
		key(KeyEvent.KEYCODE_W);
		key(KeyEvent.KEYCODE_O);
		assertEquals(2, TmGame.rotation);
		assertArrayEquals(Piece.NextPiece(Piece.T_PIECE, 2), TmGame.piece);

		int cell = TmGame.tailleCases;
		tap(100, 150); // a tap in the play area rotates
		assertEquals(3, TmGame.rotation);
		// The +1 and +2 put each MOVE just past one and two cell widths from the down point, so
		// neither step falls short of a whole cell.
		touch(MotionEvent.ACTION_DOWN, 100, 150); // a drag right of two cells moves two columns
		touch(MotionEvent.ACTION_MOVE, 100 + cell + 1, 150);
		touch(MotionEvent.ACTION_MOVE, 100 + 2 * cell + 2, 150);
		touch(MotionEvent.ACTION_UP, 100 + 2 * cell + 2, 150);
		assertEquals(new Point(7, 3), TmGame.pointDepart);

		draw(); // the ghost row is found while drawing
		touch(MotionEvent.ACTION_DOWN, 100, 150); // a quick drag down drops the piece
		touch(MotionEvent.ACTION_MOVE, 100, 150 + cell + 1);
		// The T piece lands on the floor, so row 19 of its column holds its type.
		assertEquals(Piece.T_PIECE, TmGame.grille[7][19]);
		// A landing is worth 20 points, the same 20 counted in the row-clearing test below.
		assertEquals(20, TmGame.score);

		key(KeyEvent.KEYCODE_BACK);
		// Back on the game screen starts Home.
		assertEquals(Home.class.getName(), shadowOf(tm).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rotationKicksOffTheWalls() {
		newGame(0);
		place(Piece.I_PIECE, 1, 0, 5); // the long piece at the left wall goes to column 2
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(new Point(2, 5), TmGame.pointDepart);
		place(Piece.I_PIECE, 1, 9, 5); // at the right wall, one column left
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(new Point(8, 5), TmGame.pointDepart);
		place(Piece.L_PIECE, 0, 1, 5); // any other piece at the left wall, one column right
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(new Point(2, 5), TmGame.pointDepart);
		assertArrayEquals(Piece.NextPiece(Piece.L_PIECE, 1), TmGame.piece);

		place(Piece.I_PIECE, 0, 5, 10); // a blocked rotation keeps the piece and its rotation
		// This block two rows below the piece's row stands in the way of the turned long piece.
		TmGame.grille[5][12] = 1;
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, TmGame.rotation);
		assertArrayEquals(Piece.NextPiece(Piece.I_PIECE, 0), TmGame.piece);
	}

	@Test
	public void aQuickDropUnderAnOverhangLandsBelowIt() {
		newGame(0);
		firstTick();
		// Row 10 holds blocks in columns 0 to 2, an overhang above the O piece placed at row 12.
		for (int x = 0; x < 3; x++) TmGame.grille[x][10] = 1;
		place(Piece.O_PIECE, 0, 2, 12);
		// The drop below uses the row found while drawing, so draw() has to come first.
		draw();
		touch(MotionEvent.ACTION_DOWN, 100, 150);
		touch(MotionEvent.ACTION_MOVE, 100, 150 + TmGame.tailleCases + 1);
		assertEquals(Piece.O_PIECE, TmGame.grille[1][19]);
		// Row 9, just above the overhang, stays empty: the landing row is found below the piece,
		// not from the top of the column.
		assertEquals(-1, TmGame.grille[1][9]);
	}

	@Test
	public void fullRowsClearScoreAndQuickenTheLevel() {
		newGame(0);
		firstTick();
		// Rows 18 and 19 are full but for columns 4 and 5, the gap the O piece at (5, 18) fills.
		for (int x = 0; x < 10; x++) {
			if (x == 4 || x == 5) continue;
			TmGame.grille[x][18] = 1;
			TmGame.grille[x][19] = 1;
		}
		// A lone block at (0, 17) shows how what lies above moves once the two rows are cleared.
		TmGame.grille[0][17] = 3;
		// From 950, the landing's 20 and the 100 for two rows give 1070, and at that score the
		// level is 2.
		TmGame.score = 950;
		place(Piece.O_PIECE, 0, 5, 18);
		idle(980); // the O piece lands, filling two rows: 20 + 100
		assertEquals(1070, TmGame.score);
		assertEquals(2, TmGame.level);
		// The block from row 17 fell two rows, to 19.
		assertEquals(3, TmGame.grille[0][19]);
		assertEquals(-1, TmGame.grille[0][18]);
		assertEquals(-1, TmGame.grille[4][19]);
		Point spawned = TmGame.pointDepart;
		// The tick reads the period only when it reposts itself after updatePhysics, so a period
		// set during this landing already times the next tick.
		idle(969); // level 2 ticks every 970 ms
		assertEquals(spawned, TmGame.pointDepart);
		idle(1);
		assertEquals(spawned.y + 1, TmGame.pointDepart.y);
	}

	@Test
	public void pauseHaltsAndPlayResumes() {
		newGame(0);
		firstTick();
		// The same point pauses and plays; its place comes from TmGame's text column and the
		// screen height.
		int x = TmGame.positionDesTextes + 1, y = Tool.getScreenHeight(home) / 2 + 121;
		tap(x, y);
		idle(5000);
		assertEquals(0, TmGame.pointDepart.y);
		tap(x, y);
		// resume() posts the next tick a full period away, so one 980 ms wait gives exactly one
		// step.
		idle(980);
		assertEquals(1, TmGame.pointDepart.y);
	}

	@Test
	public void gameOverOffersSubmitAndNewGame() {
		Tm tm = newGame(0);
		// A lower score of 10 goes on the leaderboard first, for this game's score to rank above
		// it.
		ScoreloopManagerSingleton.get().onGamePlayEnded(10.0, null);
		// At 980 ms a tick, 400 seconds is about 408 ticks, enough for the pile to reach the top.
		idle(400_000); // pieces pile up in the middle until one cannot enter
		assertTrue(TmGame.isGameOver);
		assertFalse(Prefs.returnIsRunning(tm));
		draw();
		assertEquals(View.VISIBLE, Tm.returnSubmitButton().getVisibility());
		assertEquals(View.VISIBLE, Tm.returnNewGameButton().getVisibility());
		// Kept before Submit, to find it on the leaderboard.
		long score = TmGame.score;

		Tm.returnSubmitButton().performClick();
		Intent leaderboard = shadowOf(tm).getNextStartedActivity();
		// Building the activity from the intent Submit started gives the leaderboard text, one
		// entry per line.
		ViewGroup content = Robolectric.buildActivity(LeaderboardsScreenActivity.class, leaderboard).setup().get().findViewById(android.R.id.content);
		String[] lines = ((TextView) content.getChildAt(0)).getText().toString().split("\n");
		assertEquals(String.valueOf(score), lines[1]); // this game's score above the lower one
		assertEquals("10", lines[2]);

		// New game hides Submit and zeroes the score at once; resume() in the listener puts the
		// first tick a full period away, within firstTick's 1000 ms.
		Tm.returnNewGameButton().performClick();
		assertEquals(View.GONE, Tm.returnSubmitButton().getVisibility());
		assertEquals(0, TmGame.score);
		firstTick();
		assertFalse(TmGame.isGameOver);
		assertEquals(new Point(5, 0), TmGame.pointDepart);
		assertEquals(-1, TmGame.grille[5][19]);
	}

	@Test
	public void aGameLeftInProgressResumesOnYes() throws Exception {
		Tm tm = newGame(0);
		// About 30 ticks at 980 ms, more than the 20 rows a piece falls to reach the floor.
		idle(30_000); // at least one piece has landed
		key(KeyEvent.KEYCODE_Q);
		int[][] grid = new int[10][];
		// Each column is cloned, since the game goes on changing grille's arrays after this point.
		for (int x = 0; x < 10; x++) grid[x] = TmGame.grille[x].clone();
		long score = TmGame.score;
		int type = TmGame.typePiece, next = TmGame.prochaintypePiece, rotation = TmGame.rotation;
		Point position = TmGame.pointDepart;
		key(KeyEvent.KEYCODE_BACK);
		// pause() runs Tm.onPause, which saves a game still in progress and marks it running.
		controller.pause().stop();
		assertTrue(Prefs.returnIsRunning(tm));
		String[] fields = new String(Files.readAllBytes(new File(tm.getCacheDir() + "GridState").toPath())).split(",");
		// 200 cells, then seven values: level, score, current and next type, x, y and rotation.
		assertEquals(207, fields.length);
		// Cells are written row by row with x fastest, so x 9, y 19 is field 19 * 10 + 9 = 199,
		// the last cell.
		assertEquals(String.valueOf(grid[9][19]), fields[199]);

		// Home now asks whether to resume, and yes restores the saved state.
		newGame(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(grid, TmGame.grille);
		assertEquals(score, TmGame.score);
		assertEquals(type, TmGame.typePiece);
		assertEquals(next, TmGame.prochaintypePiece);
		assertEquals(rotation, TmGame.rotation);
		assertEquals(position, TmGame.pointDepart);
		idle(5000); // paused, until Play
		assertEquals(position, TmGame.pointDepart);
		tap(TmGame.positionDesTextes + 1, Tool.getScreenHeight(home) / 2 + 121);
		idle(1000);
		// One tick after Play the piece is a row below where it was saved.
		assertEquals(position.y + 1, TmGame.pointDepart.y);
	}

	@Test
	public void noStartsAFreshGame() {
		newGame(0);
		idle(30_000);
		key(KeyEvent.KEYCODE_BACK);
		controller.pause().stop();
		// No discards the saved game, leaving score 0, level 1 and an empty bottom row.
		newGame(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, TmGame.score);
		assertEquals(1, TmGame.level);
		assertEquals(-1, TmGame.grille[5][19]);
		firstTick();
		assertEquals(new Point(5, 0), TmGame.pointDepart);
	}
}
