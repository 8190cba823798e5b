/*
 * Lookup table of the seven block shapes. NextPiece maps a shape constant and a rotation from 0 to
 * 3 to four cell offsets held as Points, and it builds a fresh array on every call. Callers pass
 * one of the constants declared here; any other type, or a rotation outside 0 to 3, leaves all
 * four slots null. Several shapes repeat: I, Z and S use the same cells for rotations 0 and 2 and
 * for 1 and 3, and O is identical in all four.
 */
package com.elmeren.tm;

import android.graphics.Point;

public class Piece {

	public static final String TAG = "Piece";
	/**
	 * These ids double as the case labels in NextPiece, so the values 0 to 6 must stay distinct
	 * and match the switch.
	 */
	public static final int L_PIECE = 0;
	public static final int J_PIECE = 1;
	public static final int I_PIECE = 2;
	public static final int Z_PIECE = 3;
	public static final int S_PIECE = 4;
	public static final int O_PIECE = 5;
	public static final int T_PIECE = 6;


	/**
	 * Offsets can be negative, so they are relative cells that the caller must add to a position.
	 * Across all shapes x ranges from -2 to 1 and y from 0 to 3. For example, L at rotation 0
	 * gives a column (-1,0),(-1,1),(-1,2) with a foot at (0,2).
	 */
	public static Point[] NextPiece(int typePiece, int rotation) {
		// Each slot stays null unless a case below fills it.
		Point[] piece = new Point[4];

		switch (typePiece) {
		case Piece.L_PIECE:
			switch (rotation) {
			case 0: 
				piece[0] = new Point(-1, 0);
				piece[1] = new Point(-1, 1);
				piece[2] = new Point(-1, 2);
				piece[3] = new Point( 0, 2);
				break;
			case 1:	
				piece[0] = new Point(-1, 1);
				piece[1] = new Point(-2, 1);
				piece[2] = new Point( 0, 0);
				piece[3] = new Point( 0, 1);
				break;
			case 2:
				piece[0] = new Point( 0, 1);
				piece[1] = new Point( 0, 0);
				piece[2] = new Point(-1, 0);
				piece[3] = new Point( 0, 2);
				break;
			case 3:
				piece[0] = new Point(-1, 0);
				piece[1] = new Point(-2, 0);
				piece[2] = new Point(-2, 1);
				piece[3] = new Point( 0, 0);
				break;
			}
			break;
		case Piece.J_PIECE:
			switch (rotation) {
			case 0: 
				piece[0] = new Point( 0, 0);
				piece[1] = new Point( 0, 1);
				piece[2] = new Point( 0, 2);
				piece[3] = new Point(-1, 2);
				break;
			case 1:	
				piece[0] = new Point( 0, 0);
				piece[1] = new Point(-1, 0);
				piece[2] = new Point(-2, 0);
				piece[3] = new Point( 0, 1);
				break;
			case 2:
				piece[0] = new Point(-1, 0);
				piece[1] = new Point(-1, 1);
				piece[2] = new Point(-1, 2);
				piece[3] = new Point( 0, 0);
				break;
			case 3:
				piece[0] = new Point(-2, 1);
				piece[1] = new Point(-1, 1);
				piece[2] = new Point( 0, 1);
				piece[3] = new Point(-2, 0);
				break;
			}
			break;
		case Piece.I_PIECE:
			switch (rotation) {
			case 0: 
				piece[0] = new Point(-1, 0);
				piece[1] = new Point(-2, 0);
				piece[2] = new Point( 0, 0);
				piece[3] = new Point( 1, 0);
				break;
			case 1:	
				piece[0] = new Point( 0, 0);
				piece[1] = new Point( 0, 1);
				piece[2] = new Point( 0, 2);
				piece[3] = new Point( 0, 3);
				break;
			case 2:
				piece[0] = new Point(-1, 0);
				piece[1] = new Point(-2, 0);
				piece[2] = new Point( 0, 0);
				piece[3] = new Point( 1, 0);
				break;
			case 3:
				piece[0] = new Point( 0, 0);
				piece[1] = new Point( 0, 1);
				piece[2] = new Point( 0, 2);
				piece[3] = new Point( 0, 3);
				break;
			}
			break;
		case Piece.Z_PIECE:
			switch (rotation) {
			case 0: 
				piece[0] = new Point( 0, 0);
				piece[1] = new Point(-1, 0);
				piece[2] = new Point( 0, 1);
				piece[3] = new Point( 1, 1);
				break;
			case 1:	
				piece[0] = new Point( 0, 1);
				piece[1] = new Point(-1, 1);
				piece[2] = new Point( 0, 0);
				piece[3] = new Point(-1, 2);
				break;
			case 2:
				piece[0] = new Point( 0, 0);
				piece[1] = new Point(-1, 0);
				piece[2] = new Point( 0, 1);
				piece[3] = new Point( 1, 1);
				break;
			case 3:
				piece[0] = new Point( 0, 1);
				piece[1] = new Point(-1, 1);
				piece[2] = new Point( 0, 0);
				piece[3] = new Point(-1, 2);
				break;
			}
			break;
		case Piece.S_PIECE:
			switch (rotation) {
			case 0: 
				piece[0] = new Point(-1, 0);
				piece[1] = new Point( 0, 0);
				piece[2] = new Point(-1, 1);
				piece[3] = new Point(-2, 1);
				break;
			case 1:	
				piece[0] = new Point(-1, 0);
				piece[1] = new Point(-1, 1);
				piece[2] = new Point( 0, 1);
				piece[3] = new Point( 0, 2);
				break;
			case 2:
				piece[0] = new Point(-1, 0);
				piece[1] = new Point( 0, 0);
				piece[2] = new Point(-1, 1);
				piece[3] = new Point(-2, 1);
				break;
			case 3:
				piece[0] = new Point(-1, 0);
				piece[1] = new Point(-1, 1);
				piece[2] = new Point( 0, 1);
				piece[3] = new Point( 0, 2);
				break;
			}
			break;
		case Piece.O_PIECE:
			// All four rotations return the same 2x2 square covering x -1 to 0 and y 0 to 1, so
			// rotating O never changes its cells.
			switch (rotation) {
			case 0: 
				piece[0] = new Point(0, 0);
				piece[1] = new Point(0, 1);
				piece[2] = new Point(-1, 0);
				piece[3] = new Point(-1, 1);
				break;
			case 1:	
				piece[0] = new Point(0, 0);
				piece[1] = new Point(0, 1);
				piece[2] = new Point(-1, 0);
				piece[3] = new Point(-1, 1);
				break;
			case 2:
				piece[0] = new Point(0, 0);
				piece[1] = new Point(0, 1);
				piece[2] = new Point(-1, 0);
				piece[3] = new Point(-1, 1);
				break;
			case 3:
				piece[0] = new Point(0, 0);
				piece[1] = new Point(0, 1);
				piece[2] = new Point(-1, 0);
				piece[3] = new Point(-1, 1);
				break;
			}
			break;
		case Piece.T_PIECE:
			// T keeps its centre (0,1) as piece[0] in every rotation, and the other three cells
			// are its neighbours; e.g. rotation 0 adds (-1,1), (1,1) and (0,0).
			switch (rotation) {
			case 0: 
				piece[0] = new Point(0, 1);
				piece[1] = new Point(-1, 1);
				piece[2] = new Point(1, 1);
				piece[3] = new Point(0, 0);
				break;
			case 1:	
				piece[0] = new Point(0, 1);
				piece[1] = new Point(-1, 1);
				piece[2] = new Point(0, 2);
				piece[3] = new Point(0, 0);
				break;
			case 2:
				piece[0] = new Point(0, 1);
				piece[1] = new Point(-1, 1);
				piece[2] = new Point(1, 1);
				piece[3] = new Point(0, 2);
				break;
			case 3:
				piece[0] = new Point(0, 1);
				piece[1] = new Point(1, 1);
				piece[2] = new Point(0, 0);
				piece[3] = new Point(0, 2);
				break;
			}
			break;
		}
		return piece;
	}
}
