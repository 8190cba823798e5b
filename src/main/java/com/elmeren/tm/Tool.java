package com.elmeren.tm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import java.util.Arrays;

public class Tool {

	private static final int[] BLOCK_COLORS = { 0xFFFF8C00, 0xFF1E50FF, 0xFF00C8E6, 0xFFE62828, 0xFF28C83C, 0xFFF0DC00, 0xFFB428DC };

	public static int getScreenWidth(Context c) {
		return c.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context c) {
		return c.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Each piece type 0 to 6 has its own colour; any other value is grey.
	 */
	public static int getBlockColor(int type) {
		return type >= 0 && type < BLOCK_COLORS.length ? BLOCK_COLORS[type] : Color.GRAY;
	}

	/**
	 * A new w x h grid, indexed [x][y], every cell empty (-1).
	 */
	public static int[][] resetGrille(int w, int h) {
		int[][] grille = new int[w][h];
		for (int[] colonne : grille) Arrays.fill(colonne, -1);
		return grille;
	}

	/**
	 * Outlines the w x h playfield at (left, top) and fills each non-empty cell with its type's
	 * colour, the block bitmap over it.
	 */
	public static void drawGrille(Context context, Canvas canvas, int[][] grille, Bitmap block, int w, int h, int left, int cell, int top) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawRect(left, top, left + w * cell, top + h * cell, paint);
		paint.setStyle(Paint.Style.FILL);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				if (grille[x][y] == -1) continue;
				paint.setColor(getBlockColor(grille[x][y]));
				canvas.drawRect(left + x * cell, top + y * cell, left + (x + 1) * cell, top + (y + 1) * cell, paint);
				if (block != null) canvas.drawBitmap(block, left + x * cell, top + y * cell, null);
			}
		}
	}

	/**
	 * The background chosen in Options, 0 to 5; 0 when nothing was chosen.
	 */
	public static int returnBackground(Context c) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(c).getString("background", "0"));
	}
}
