package com.elmeren.tm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The game screen: TmGame, with Submit and New game shown at game over.
 */
public class Tm extends Activity {

	static final String TAG = "Tm";

	private static Button submitButton;
	private static Button newGameButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tm);
		submitButton = (Button) findViewById(R.id.bt_submit);
		newGameButton = (Button) findViewById(R.id.bt_new_game);

		TmGame game = (TmGame) findViewById(R.id.tm_game);
		Compat.disableHWAcceleration(game);
		game.requestFocus();

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScoreloopManagerSingleton.get().onGamePlayEnded((double) TmGame.score, null);
				startActivity(new Intent(Tm.this, LeaderboardsScreenActivity.class));
			}
		});
		newGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TmGame.newGame();
				CustomView.resume();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A game left in progress is saved for TmGame.newGame() to restore; an ended one is not.
		if (!TmGame.isGameOver && TmGame.grille != null) {
			saveGame();
		}
	}

	/**
	 * Writes the state in the format TmGame.newGame() reads: 200 cells row by row with x fastest,
	 * then level, score, current type, next type, x, y and rotation, comma-separated.
	 */
	private void saveGame() {
		StringBuilder state = new StringBuilder();
		for (int i = 0; i < TmGame.nombreCasesHauteur; i++)
			for (int j = 0; j < TmGame.nombreCasesLargeur; j++)
				state.append(TmGame.grille[j][i]).append(',');
		state.append(TmGame.level).append(',').append(TmGame.score).append(',')
			.append(TmGame.typePiece).append(',').append(TmGame.prochaintypePiece).append(',')
			.append(TmGame.getPositionXEnCours()).append(',').append(TmGame.getPositionYEnCours()).append(',')
			.append(TmGame.getRotationEnCours());
		try {
			FileOutputStream fos = new FileOutputStream(getCacheDir() + "GridState");
			fos.write(state.toString().getBytes());
			fos.close();
			Prefs.saveIsRunning(this, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Button returnSubmitButton() {
		return submitButton;
	}

	public static Button returnNewGameButton() {
		return newGameButton;
	}
}
