/*
 * Runs a falling-block puzzle on a custom Android view. Keys and touch gestures go through
 * keyDown, which moves or rotates the current piece. updatePhysics is the periodic tick, and
 * changeRefresh sets its period through CustomView.setUpdatePeriod; each tick drops the piece one
 * row, or locks it into the grid, clears full rows and spawns the next piece. Game state lives in
 * static fields: grille holds a piece type per cell, or -1 for empty, indexed [column][row], and
 * pointDepart is the grid offset added to the four cell offsets of piece. testCollision both
 * checks and commits a move, so every move goes through it. initialize sizes the cells, buttons
 * and bitmaps and then calls newGame, so it must run before the board is drawn or played.
 */
package com.elmeren.tm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;

public class TmGame extends CustomView implements TmConstants {
    /**
     * Return codes from testCollision for a shape that leaves the grid on the right or the left; 1
     * means a vertical exit or an occupied cell, and 0 means the move was done. rotationPiece uses
     * the two side codes to decide which way to push a rotated piece back inside.
     */
    private static final int COLLISION_SORT_DROITE = 50;
    private static final int COLLISION_SORT_GAUCHE = 51;
    
    public static final String TAG = "TmGame";
    public static final String NAME = "Tetris mania";
    /**
     * Initial tick period in milliseconds; changeRefresh replaces it once a game starts.
     */
    private static long UPDATE_DELAY = 1000;
    private static int hauteurCanvas = 0;
    private static int largeurCanvas = 0;
    /**
     * True until the first piece is spawned; while it is set, updatePhysics spawns instead of
     * dropping, and a restored game clears it.
     */
    private static boolean start = true;
    private static boolean isInitialised = false;
    private static boolean isPause = false;

    /**
     * While false, keyDown ignores moves and paint shows the intro or game-over screen instead of
     * the board; testSiLigneComplete also clears it while rows are removed.
     */
    static boolean ingame = false;
    static boolean isGameOver = false;
    /**
     * Lets showIntroScreen reveal the submit and new-game buttons once per game over instead of on
     * every redraw.
     */
    static boolean drawFirstGameOver = true;
    /**
     * Board size in cells; every loop over grille, the restore format and the row clearing use
     * these bounds.
     */
    static int nombreCasesLargeur = 10;
    static int nombreCasesHauteur = 20;
    /**
     * Side of one cell in pixels, computed in initialize; it is also the drag distance that counts
     * as one step in onTouchEvent.
     */
    static int tailleCases;
    static int basRestant;
    static int largeurRestant = 0;
    static Point[] piece;
    static Point[] pieceTemp;
    static Point[] prochainePiece;
    public static int grille[][];
    public static int typePiece;
    /**
     * 99 is a sentinel meaning no preview piece exists yet; afficheNewPiece then draws both the
     * current and the next type at random.
     */
    public static int prochaintypePiece = 99;
    public static long score = 0;
    public static int rotation;
    public static int level;
    /**
     * Grid position of the piece origin; it spawns at (5, -1) so that the first drop test moves it
     * to row 0, and every committed move replaces it with a new Point.
     */
    public static Point pointDepart;
    
    private static Context mContext;
    Bitmap BouttonGauche;
    Bitmap BouttonDroite;
    Bitmap BouttonBas;
    Bitmap BouttonRotDroite;
    static Bitmap bitmapBlock;
    static Bitmap bitmapFond;
    static Bitmap bitmapPlay;
    static Bitmap bitmapPause;
    static int positionDesTextes;

    /**
     * Height in pixels of the strip above the grid; the board's pixel coordinates start below it,
     * and a press above it starts no drag.
     */
    int hauteurPub = inDip(55);
    static int xBouttonGauche, yBouttonGauche;
    static int xBouttonDroite, yBouttonDroite;
    static int xBouttonBas, yBouttonBas;
    static int xBouttonRotDroite, yBouttonRotDroite;
    /**
     * Value of pointDepart.y at which the piece would come to rest, computed in drawPieceHolo and
     * reused by the fast drop in onTouchEvent.
     */
    int ligneMax;

    static float gauche;
    static float haut;
    static float droite;
    static float bas;
    static int StatusBarHeight;

    Paint paintGrille;
    Paint paintCaseHolo;
    Paint paintCase;
    Paint paintText;
    Paint paintTextGameOver;
    private Paint mTextPaint = new Paint();
    private Paint mBitmapPaint = new Paint();
    private Canvas mCanvas;    
    
    /**
     * Drag anchor: the touch position of the last step taken, so each further step needs another
     * full cell of travel.
     */
    int xD = 0;
    int yD = 0;
    /**
     * Count of quick vertical steps; once it exceeds 1 within the speed limit the drag turns into
     * a fast drop.
     */
    int nombreCasesDown = 0;
    boolean hasMoved = false;
    /**
     * moveX and moveY lock a drag to the first axis that moved one cell, so one drag cannot move
     * the piece both sideways and down.
     */
    boolean moveX = false;
    boolean moveY = false;
    /**
     * Set once a fast drop fires; further vertical drag is then ignored until a new press starts
     * in the board area.
     */
    boolean isSuperDown = false;

    private GestureDetector gestureScanner;
    long velocityStart = 0, velocityElapsed = 0;
    
    
    /**
     * Both constructors store the context in a static field that newGame and the preference calls
     * rely on, and set the tick period before any level is known.
     */
    public TmGame(Context context) {
        super(context);
        mContext = context;
        CustomView.setUpdatePeriod(UPDATE_DELAY);    
    }
    
    public TmGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        CustomView.setUpdatePeriod(UPDATE_DELAY);    

    }
    
    /* Gestion du clavier réel (ou outil computer)*/
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes every key release so none reaches the default handling.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys keep their default behaviour; every other key is consumed and fed to
        // keyDown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        } else {
            keyDown(keyCode);
            return true;
        }
    }

    /**
     * Maps both D-pad codes and letter keys to moves; the touch handler reuses it with D-pad
     * codes, so all input shares one set of rules. It returns true in every case.
     */
    public boolean keyDown(int key) {
        
        // Nothing moves while paused or before the first piece is spawned.
        if(ingame && !isPause && piece != null) {
            int ancienneRotation = rotation;
            
            // A sideways move only redraws when testCollision accepted it, since that call has
            // already shifted pointDepart.
            if((key == KeyEvent.KEYCODE_DPAD_LEFT)  || ( key == KeyEvent.KEYCODE_Q ) )
                if ( testCollision(-1, 0, piece) == 0 ) { drawPiece(); invalidateMe(); }
    
            if((key == KeyEvent.KEYCODE_DPAD_RIGHT) || ( key == KeyEvent.KEYCODE_W ) )
                if ( testCollision(1, 0, piece) == 0) { drawPiece(); invalidateMe(); }
            
            if((key == KeyEvent.KEYCODE_DPAD_UP)    || ( key == KeyEvent.KEYCODE_O ) ) {
                // Cycles rotation through 0, 1, 2, 3 and back to 0; for example rotation 3 becomes
                // 0.
                switch (rotation) {
                    case 0: rotation++; break;
                    case 1: rotation++; break;
                    case 2: rotation++; break;
                    case 3: rotation = 0; break; }
            }

            // Runs for every key, not only for rotation: with an unchanged rotation the same shape
            // is retested in place, and a new rotation value is kept only if rotationPiece placed
            // that shape.
            rotationPiece(rotation);
            // A rotation that did not fit keeps the former one.
            if (piece != pieceTemp) rotation = ancienneRotation;
        
            // A blocked soft drop does nothing here; locking is left to updatePhysics on the next
            // tick.
            if((key == KeyEvent.KEYCODE_DPAD_DOWN)  || ( key == KeyEvent.KEYCODE_L ) )
                if ( testCollision(0, 1, piece) == 0) { drawPiece(); invalidateMe(); }

        } else if (key == KeyEvent.KEYCODE_S) {
            // S only starts play when the moving branch was skipped, that is while out of game,
            // paused or without a piece.
            ingame = true;
        }
        
        // E leaves play from any state, which switches paint to the intro screen.
        if(key == KeyEvent.KEYCODE_E) { ingame = false; }

        // Back is handled in every state: the tick is stopped before the Home activity starts.
        if(key == KeyEvent.KEYCODE_BACK) {
            halt(); // Tout stopper !!
            Intent i = new Intent(mContext, Home.class);
            mContext.startActivity(i);
        }
        
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the child views first, then the game frame on top of them.
        super.dispatchDraw(canvas);
        paint(canvas);
    }

    /* Gestion du l'écran tactile */
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Positions are truncated to whole pixels before the hit tests below.
        int x = (int) event.getX();
        int y = (int) event.getY();
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // On a press, the four control buttons and then the play/pause button are hit-tested
            // in that order; a hit sets hasMoved so that the release is not also taken as a tap.
            if( !isGameOver ) {
                if ( x >= xBouttonGauche 
                  && x <= xBouttonGauche+BouttonGauche.getWidth() 
                  && y >= yBouttonGauche
                  && y <= yBouttonGauche+BouttonGauche.getHeight() ) {
                    hasMoved = true;
                    keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
    
                } else if ( x >= xBouttonDroite 
                       && x <= xBouttonDroite+BouttonDroite.getWidth() 
                       && y >= yBouttonDroite
                       && y <= yBouttonDroite+BouttonDroite.getHeight() ) {
                    hasMoved = true;
                    keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
    
                } else if ( x >= xBouttonBas 
                       &&   x <= xBouttonBas+BouttonBas.getWidth()
                       &&   y >= yBouttonBas
                       &&   y <= yBouttonBas+BouttonBas.getHeight() ) {
                    hasMoved = true;
                    keyDown(KeyEvent.KEYCODE_DPAD_DOWN);
                    
                } else if ( x >= xBouttonRotDroite 
                        && x <= xBouttonRotDroite+BouttonRotDroite.getWidth() 
                        && y >= yBouttonRotDroite
                        && y <= yBouttonRotDroite+BouttonRotDroite.getHeight() ) {
                    hasMoved = true;
                    keyDown(KeyEvent.KEYCODE_DPAD_UP);   
                    
                } else if ( x >= positionDesTextes 
                            && x <= positionDesTextes+bitmapPlay.getWidth() 
                            && y >= hauteurCanvas/2+inDip(120) 
                            && y <= hauteurCanvas/2+inDip(120)+bitmapPlay.getHeight() ) {
                    // Toggles pause: resuming restarts the tick, while pausing stops it and forces
                    // one redraw so the play icon shows.
                    if ( isPause ) {
                        isPause = false;
                        resume();
                    } else {
                        isPause = true;
                        halt();
                        invalidateMe();
                    }
                    hasMoved = true;
                    
                } else if ( y > hauteurPub && y < yBouttonGauche ) {
                    hasMoved = false;
                    moveX = false;
                    moveY = false;
                    isSuperDown = false;
                    velocityStart = System.currentTimeMillis();
                    nombreCasesDown = 0;
                }
            }
            // The anchor is updated on every press, even during game over.
            xD = x;
            yD = y;          
            break;
        
        case MotionEvent.ACTION_UP:
            // A release within one cell of the press on both axes, with no move made, counts as a
            // tap and rotates the piece.
            if (Math.abs ( xD - x ) < tailleCases && Math.abs ( yD - y ) < tailleCases && hasMoved == false)
                keyDown(KeyEvent.KEYCODE_DPAD_UP);
            hasMoved = false;
            moveX = false;
            moveY = false; 
            break;
            
        case MotionEvent.ACTION_MOVE:
            int deplaceX = x - xD;
            int deplaceY = y - yD;
            
            // Horizontal steps are taken only while the drag is not locked vertical, and the
            // anchor moves to the current x so the next step needs another cell. Example with
            // 71-pixel cells: a drag from x=100 to x=180 moves the piece one column right and
            // resets the anchor to 180.
            if( Math.abs( deplaceX ) > tailleCases && moveY != true ) {
                if ( deplaceX < 0 ) {
                    xD = x;
                    hasMoved = true;
                    moveX = true;
                    keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
                } else {
                    xD = x;
                    hasMoved = true;
                    moveX = true;
                    keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
                }
            } else if ( Math.abs( deplaceY ) > tailleCases && moveX != true) {
                nombreCasesDown++;
                hasMoved = true;
                moveY = true;
                
                // Time since the previous vertical step, or since the press for the first step.
                velocityElapsed = System.currentTimeMillis() - velocityStart;
                velocityStart = System.currentTimeMillis();

                // The step counter was raised once above; a step under 40 ms after the previous
                // one raises it again, otherwise it drops to 0. Example: a step 100 ms after the
                // press gives 1, then 0, and moves one row; a step 30 ms later gives 1, then 2,
                // which exceeds 1 and triggers the fast drop.
                if ( !isSuperDown) {
                    if ( velocityElapsed < 40) {
                        nombreCasesDown++;
                    } else {
                        nombreCasesDown = 0;
                    }
                    
                    // Fast drop: the piece jumps to the rest row computed by drawPieceHolo.
                    // Calling updatePhysics at once finds the next row blocked, so the piece is
                    // locked and the next one spawned without waiting for the tick.
                    if ( nombreCasesDown > 1) {
                        isSuperDown = true;
                        pointDepart.y = ligneMax;
                        drawPiece();
                        updatePhysics();
                        break;
                    }
                    // yD only moves on a normal step, so a slow drag needs another full cell of
                    // travel for each row.
                    yD = y;
                    keyDown(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                } 
            }
            break;
        }
        
        return true;
    }

    @Override
    public void initialize() {
        
        // Cell size comes from the full screen width: two thirds of it divided by the column
        // count. Example: 1080 pixels give 720 / 10 = 72 pixels.
        largeurCanvas = Tool.getScreenWidth(mContext);
        hauteurCanvas = Tool.getScreenHeight(mContext);
        
        // The top of the visible frame gives the status bar height, which all vertical layout
        // subtracts.
        Rect rectgle= new Rect();
        Window window= ((Activity) mContext).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        StatusBarHeight = rectgle.top;
        
        
        //On calcule la taille des cases que l'on allouera au terrain de jeu
        tailleCases = (largeurCanvas-(largeurCanvas/3)) / nombreCasesLargeur;

        basRestant = (hauteurCanvas-hauteurPub-(nombreCasesHauteur*tailleCases))-StatusBarHeight;
        // Shrinks the cell by at least one pixel, then keeps shrinking until at least 40 dp remain
        // below the grid for the buttons. Example at density 3, on a 1920-pixel screen with a
        // 72-pixel status bar and a 165-pixel top strip: 71-pixel cells leave 1920-165-1420-72 =
        // 263 pixels, which is above 120, so the loop stops at 71.
        do {
            tailleCases--;
            basRestant = (hauteurCanvas-hauteurPub-(nombreCasesHauteur*tailleCases))-StatusBarHeight;
        } while (basRestant < inDip(40));

        // Width left to the right of the grid after its 10 dp left margin; drawProchainePiece
        // centres the preview using half of it.
        largeurRestant = (largeurCanvas-(tailleCases*nombreCasesLargeur)-inDip(10));
        // Left edge of the side column for the labels, the preview and play/pause, 10 dp past the
        // grid's right edge.
        positionDesTextes = tailleCases*nombreCasesLargeur+inDip(10)+inDip(10);

        mTextPaint.setARGB(255, 255, 255, 255);       
        paintGrille = new Paint();
        paintGrille.setStrokeWidth(1);
        paintGrille.setStyle(Paint.Style.STROKE);
        paintGrille.setColor(Color.WHITE);

        paintCase = new Paint();
        paintCase.setStrokeWidth(1);
        paintCase.setStyle(Paint.Style.FILL);
        paintCase.setColor(Color.BLUE);              
        
        paintCaseHolo = new Paint();
        paintCaseHolo.setStyle(Paint.Style.FILL);
        paintCaseHolo.setColor(Color.BLUE);
        paintCaseHolo.setAlpha(80);

        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/actionj.ttf");
        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setTextSize(inDip(20));
        paintText.setTypeface(tf);
        paintText.setColor(Color.WHITE);  

        paintTextGameOver = new Paint();
        paintTextGameOver.setAntiAlias(true);
        paintTextGameOver.setTextSize(inDip(40));
        paintTextGameOver.setTypeface(tf);
        paintTextGameOver.setColor(Color.WHITE);       

        // on va calculer la taille des bouttons  
        int margeAutourBouttons = (inDip(10));
        // Buttons start as high as the space under the grid less the margin. They then shrink,
        // again by at least one pixel, until four of them plus 40 dp fit across the screen.
        // Example: 263 - 30 = 233, and 1080 - 120 - 4*232 = 32, so the size is 232 with 32 pixels
        // left over.
        int tailleBoutons = basRestant - margeAutourBouttons;
        // The top of the strip below the grid plus half the margin, shared by all four buttons.
        int yBoutons = (hauteurCanvas-(basRestant)) - StatusBarHeight + (margeAutourBouttons/2);
        
        // On réduit les boutons jusqu'à ce que les quatre tiennent en largeur
        int largeurBoutonsRestant = largeurCanvas-inDip(40)-((tailleBoutons)*4);
        do {
            tailleBoutons--;
            largeurBoutonsRestant = largeurCanvas-inDip(40)-((tailleBoutons)*4);
        } while ( largeurBoutonsRestant < 0 );

        // The left and down buttons are laid out from the left edge, and the right and rotate
        // buttons from the right edge; each inner button is pushed a quarter of the leftover width
        // toward the middle.
        BouttonGauche = Bitmap.createScaledBitmap( (BitmapFactory.decodeResource(getResources(), R.drawable.gauche)), tailleBoutons, tailleBoutons, true);
        xBouttonGauche = inDip(10);
        yBouttonGauche = yBoutons;
        
        BouttonBas = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.bas)), tailleBoutons, tailleBoutons, true);
        xBouttonBas = xBouttonGauche + BouttonGauche.getWidth() + inDip(10) + (largeurBoutonsRestant/4);
        yBouttonBas = yBoutons;
        
        BouttonDroite = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.droite)), tailleBoutons, tailleBoutons, true);
        xBouttonDroite = largeurCanvas - BouttonDroite.getWidth() - (inDip(10));
        yBouttonDroite = yBoutons;
        
        BouttonRotDroite = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.rotdroite)), tailleBoutons, tailleBoutons, true);
        xBouttonRotDroite = xBouttonDroite - BouttonDroite.getWidth() - inDip(10) - (largeurBoutonsRestant/4);
        yBouttonRotDroite = yBoutons;

        // The block texture matches one cell, while play and pause use the button size.
        bitmapBlock = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.block1)), tailleCases, tailleCases, true);
        bitmapPause = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.pause)), tailleBoutons, tailleBoutons, true);
        bitmapPlay = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.play)), tailleBoutons, tailleBoutons, true);

        // Picks one of six background images from the stored choice; any other value leaves
        // bitmapFond unchanged.
        switch(Tool.returnBackground(mContext)) {
            case 0:
                bitmapFond = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.fond)), largeurCanvas, hauteurCanvas, true);
                paintText.setColor(Color.WHITE);
                break;
            case 1:
                bitmapFond = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.fond1)), largeurCanvas, hauteurCanvas, true);
                paintText.setColor(Color.WHITE);
                break;
            case 2:
                bitmapFond = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.fond2)), largeurCanvas, hauteurCanvas, true);
                paintText.setColor(Color.WHITE);
                break;
            case 3:
                bitmapFond = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.fond3)), largeurCanvas, hauteurCanvas, true);
                paintText.setColor(Color.WHITE);
                break;
            case 4:
                bitmapFond = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.fond4)), largeurCanvas, hauteurCanvas, true);
                paintText.setColor(Color.WHITE);
                break;
            case 5:
                bitmapFond = Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.fond5)), largeurCanvas, hauteurCanvas, true);
                paintText.setColor(Color.WHITE);
                break;
            
        }       
        
        // On va créer une nouvelle partie
        newGame();
        // Set last, so the first spawn in updatePhysics and the board screen wait until layout,
        // paints and bitmaps exist.
        isInitialised = true;
    }
    
    /**
     * Hides the end-of-game buttons and clears the grid, then either restores a saved game or
     * resets score and level, and finally sets the speed and marks play as running. It reads the
     * static context stored by the constructor.
     */
    public static void newGame() {
        
        Tm.returnSubmitButton().setVisibility(View.GONE);
        Tm.returnNewGameButton().setVisibility(View.GONE);
        
        pointDepart = new Point(5, -1);
        grille = Tool.resetGrille(nombreCasesLargeur, nombreCasesHauteur);
        // The saved state is a single comma-separated text. It holds all cells row by row, top row
        // first and columns left to right within a row, followed by level, score, current type,
        // next type, origin x, origin y and rotation. Lines are joined without a separator before
        // splitting.
        if ( Prefs.returnIsRunning(mContext) ) {
            FileInputStream fis;
            try {
                fis = new FileInputStream( mContext.getCacheDir() + "GridState" );
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String strLine = "", tmp;
                int m = 0;
                
                while ( (tmp = br.readLine()) != null  )   {
                    strLine+=tmp;
                }
                
                String tabString[] = strLine.split(",");
                for(int i = 0; i < nombreCasesHauteur; i++) {
                    for(int j = 0; j < nombreCasesLargeur; j++){
                        grille[j][i] = Integer.parseInt(tabString[m]);
                        m++;
                    }
                }
                // Example: on a 10 by 20 board the grid takes 200 fields, so level is field 200
                // and rotation is field 206.
                level = Integer.parseInt(tabString[m]);m++;
                score = Long.parseLong(tabString[m]);m++;
                typePiece = Integer.parseInt(tabString[m]);m++;
                prochaintypePiece = Integer.parseInt(tabString[m]);m++;
                pointDepart.x = Integer.parseInt(tabString[m]);m++;
                pointDepart.y = Integer.parseInt(tabString[m]);m++;
                rotation = Integer.parseInt(tabString[m]);m++;
                
                // Both shapes are rebuilt from the saved types; the preview always uses rotation
                // 0.
                piece = Piece.NextPiece(typePiece, rotation);
                prochainePiece = Piece.NextPiece(prochaintypePiece, 0);

                // A restored game skips the first spawn and starts paused with the tick stopped,
                // so the player resumes it with the play button.
                start = false;
                isPause = true;
                
                halt();
                fis.close();
            } catch (IOException e) {
                // A missing or unreadable file leaves the freshly reset grid in place; only
                // IOException is caught here.
                e.printStackTrace();
            }                
        } else {
            // A fresh game stores score 0 and level 1, so the saved values match the new game.
            Prefs.saveScore(mContext, 0L);
            score = 0;
            Prefs.saveLevel(mContext, 1);
            level = 1;
            start = true;            
        }
        // Runs on both paths, so a restored level also sets its speed.
        changeRefresh();
        isGameOver = false;
        ingame = true;
        drawFirstGameOver = true;
    }
    
    // Permet de calculer le délai de rafraichissement de l'écran suivant le niveau atteint.
    public static void changeRefresh() {
        // The period shrinks by 10 ms per level from 980 ms at level 1; for example level 10 gives
        // 1000 * 89 / 100 = 890 ms. The subtraction is done in int before the float division.
        long refresh = (long)( 1000L * ( (99 - level) / 100f ) );
        CustomView.setUpdatePeriod( refresh );
    }

    public void paint(Canvas g) {
        // The canvas is kept in a field because the drawing helpers below use mCanvas rather than
        // a parameter, so they only work during a paint call.
        mCanvas = g;
        // The board is drawn only when play is on and initialize has finished.
        if (!ingame || !isInitialised) {
            showIntroScreen(g);
        } else {
            playGame(g);
        }
    }

    /* Boucle du jeu */
    public void playGame(Canvas canvas) {
        
        canvas.drawBitmap(bitmapFond, 0, 0, null); // Fond en bitmap
        canvas.drawBitmap(BouttonGauche
                          , xBouttonGauche, yBouttonGauche, null);
        canvas.drawBitmap(BouttonDroite
                          , xBouttonDroite, yBouttonDroite, null); 
        canvas.drawBitmap(BouttonBas
                          , xBouttonBas, yBouttonBas, null);
        canvas.drawBitmap(BouttonRotDroite
                          , xBouttonRotDroite, yBouttonRotDroite, null); 

        
        // While paused, only the play icon, the buttons and the texts are drawn, so the board and
        // pieces stay hidden.
        if( isPause)
            canvas.drawBitmap( bitmapPlay , positionDesTextes, hauteurCanvas/2+inDip(120), null);
        else {
            canvas.drawBitmap ( bitmapPause, positionDesTextes, hauteurCanvas/2+inDip(120), null);
            redrawGrille(); // On redessine la grille
            // Before the first spawn, piece and prochainePiece are null; the exception is
            // swallowed so that frame simply shows no pieces.
            try {
                drawPiece();
                drawPieceHolo();
                drawProchainePiece(); // On t'affiche la prochaine pièce
            } catch(NullPointerException npe) {
            }
        }
        canvas.drawText("Next", positionDesTextes , hauteurPub+StatusBarHeight, paintText);        
        canvas.drawText("Score", positionDesTextes , hauteurCanvas/2, paintText);
        canvas.drawText(""+score, positionDesTextes , hauteurCanvas/2+inDip(30), paintText);
        canvas.drawText("Level", positionDesTextes , hauteurCanvas/2+inDip(60), paintText);
        canvas.drawText(""+level, positionDesTextes , hauteurCanvas/2+inDip(90), paintText);

    } 
    
    /**
     * Draws every locked cell through Tool, with the same 10 dp left offset and top strip as the
     * pieces.
     */
    public void redrawGrille() {
        // On effectue ici le tracé de la grille 
        Tool.drawGrille(mContext, mCanvas, grille, bitmapBlock, nombreCasesLargeur, nombreCasesHauteur,
                (inDip(10)), tailleCases, hauteurPub);
    }
    
    /* Remplace ou affiche la pièce suivant les coordonnees disponibles */
    public void drawPiece() {
        // Each cell's screen rectangle is its grid position times the cell size, plus the 10 dp
        // left margin and the top strip. Example with 71-pixel cells, a 30-pixel margin and a
        // 165-pixel strip: a cell at column 6, row 2 spans 456 to 527 across and 307 to 378 down.
        paintCase.setColor(Tool.getBlockColor(typePiece));
        for (int i = 0; i < 4; i++) {  
            try {
                gauche = ((piece[i].x+pointDepart.x)*tailleCases) + (inDip(10));
                haut   = ((piece[i].y+pointDepart.y)*tailleCases)+hauteurPub;
                droite = ((piece[i].x+pointDepart.x)*tailleCases)+tailleCases + (inDip(10));
                bas    = ((piece[i].y+pointDepart.y)*tailleCases)+tailleCases+hauteurPub;
                mCanvas.drawRect( gauche, haut, droite, bas, paintCase);
                if( bitmapBlock != null )
                    mCanvas.drawBitmap(bitmapBlock, gauche, haut, null);                
            } catch(NullPointerException npe) {
                // Stops at the first missing cell, for example while piece is still null.
                break; // On arrête tout sans attendre la suite
            }
        }
    }
    
    /**
     * Draws a translucent copy of the piece where it would land; the scan below finds that row and
     * leaves it in ligneMax.
     */
    public void drawPieceHolo() {
        
        paintCaseHolo.setColor(Tool.getBlockColor(typePiece));
        paintCaseHolo.setAlpha(80);
        
        // ligneMax ends as the pointDepart.y at which the piece would rest. The scan starts from
        // the piece's current row, or row 0 while it is above the grid.
        ligneMax = nombreCasesHauteur-1;
        MAIN:
        for(int y = Math.max(pointDepart.y, 0); y<nombreCasesHauteur; y++) { // Pour chaque ligne
            boolean trouve = false;
            for(int x = 0; x<4; x++) { // Pour chaque case d'une peice
                try {
                    int xT = piece[x].x+pointDepart.x;
                    int yT = piece[x].y+y;
                    
                    // Every cell is checked at each trial row. An occupied grid cell makes the row
                    // above the rest row. A cell below the bottom makes the rest row the one that
                    // puts that cell on the last row. Example: with a cell offset of 2 at trial
                    // row 18, yT is 20, so maxEcart = 18 - (20 - 19) = 17, which puts that cell on
                    // row 19.
                    if (yT < nombreCasesHauteur) {
                        if ( grille[xT][yT] != -1) {
                            trouve = true;
                            ligneMax = y-1;
                            break;
                        }
                    } else {
                        trouve = true;
                        int maxEcart = (y - (yT-(nombreCasesHauteur-1))); 
                        if ( maxEcart < ligneMax) {
                            ligneMax = maxEcart;
                        }
                    }
                } catch( NullPointerException npe) {
                    // Returns without drawing when piece is null.
                    return;
                }
            }        
            if ( trouve == true) {
                // Setting y to the grid height ends the row scan after the first hit.
                y = nombreCasesHauteur;
            }
        }
        // Same rectangle formula as drawPiece, with ligneMax in place of the origin row.
        for (int i = 0; i < 4; i++) {  
            try {
                gauche = ((piece[i].x+pointDepart.x)*tailleCases) + (inDip(10));
                haut   = ((piece[i].y+ligneMax)*tailleCases)+hauteurPub;
                droite = ((piece[i].x+pointDepart.x)*tailleCases)+tailleCases + (inDip(10));
                bas    = ((piece[i].y+ligneMax)*tailleCases)+tailleCases+hauteurPub;
                mCanvas.drawRect( gauche, haut, droite, bas, paintCaseHolo);
                if( bitmapBlock != null )
                    mCanvas.drawBitmap(bitmapBlock, gauche, haut, null);     
            } catch(NullPointerException npe) {
                return; // On arrête tout sans attendre la suite
            }
        }
    }
    
    /* Affichage de la prochaine piece dans la zone en haut à droite */
    public void drawProchainePiece() {
        // The preview is drawn as if on a grid that continues past the last column, shifted by
        // half the spare width and two rows down. A null prochainePiece throws here and is caught
        // in playGame.
        paintCase.setColor(Tool.getBlockColor(prochaintypePiece));
        for (int i = 0; i < 4; i++) {  
            gauche = ((prochainePiece[i].x+nombreCasesLargeur)*tailleCases) + (inDip(10)) + largeurRestant/2;
            haut   = ((prochainePiece[i].y+2)*tailleCases)+hauteurPub;
            droite = ((prochainePiece[i].x+nombreCasesLargeur)*tailleCases)+tailleCases + (inDip(10))+ largeurRestant/2;
            bas    = ((prochainePiece[i].y+2)*tailleCases)+tailleCases+hauteurPub;
            mCanvas.drawRect( gauche, haut, droite, bas, paintCase);
            mCanvas.drawBitmap(bitmapBlock, gauche, haut, null);
        }
    }
    
    /* Teste s'il y a une collision ou non en bougeant admettons de X ou Y */
    public int testCollision ( int xN, int yN, Point[] piece) {
        // Checks each cell at the target origin for the left edge, then the right edge, then the
        // top or bottom, then occupancy; the first failure returns its code. pointDepart is
        // replaced only when all four cells fit, so a 0 return means the move has already
        // happened. With (0, 0) it tests a shape in place.
        Point pointApres = new Point(pointDepart.x+xN, pointDepart.y+yN);
        for ( int i = 0; i < 4; i++) {
            if ((piece[i].x+pointApres.x) < 0) {
                return COLLISION_SORT_GAUCHE;
            }
            if ((piece[i].x+pointApres.x) >= nombreCasesLargeur) {
                return COLLISION_SORT_DROITE;
            }
            if ((piece[i].y+pointApres.y) >= nombreCasesHauteur || (piece[i].y+pointApres.y) < 0) return 1;
            if( grille[piece[i].x+pointApres.x][piece[i].y+pointApres.y] != -1) return 1;
        }
        pointDepart = new Point(pointDepart.x+xN, pointDepart.y+yN);
        return 0;        
    }
    
    
    /* Affiche une nouvelle pièce dans la grille */
    public void afficheNewPiece() {
        // For the first piece both types are random in 0 to 6; after that the preview type becomes
        // current and a new preview is drawn.
        if ( prochaintypePiece == 99 ) {
            typePiece = (int)(Math.random()*7);
            prochaintypePiece = (int)(Math.random()*7);
        } else {
            typePiece = prochaintypePiece;
            prochaintypePiece = (int)(Math.random()*7);
        }
        rotation = 0; // On réinitialise
        // The new piece starts one row above its spawn row; the drop test below moves it to row 0
        // if it fits.
        pointDepart = new Point(5, -1);
        piece = Piece.NextPiece(typePiece, rotation);
        prochainePiece = Piece.NextPiece(prochaintypePiece, 0);
        // If even that first row is blocked, the game ends. The piece's visible cells are written
        // into the grid, the running flag is saved as false so the next newGame starts fresh, and
        // the tick stops.
        if ( testCollision(0, 1, piece) != 0) {
           //  GAME OVER !!!!
            Log.e(TAG, "afficheNewPiece() GAME OVER");
            isGameOver = true;
            savePieceDansGrille();
            ingame = false;
            Prefs.saveIsRunning(mContext, false);
            halt();
        }
    }
    
    /* Permet la rotation de la piece courante */
    public void rotationPiece( int rotation) {
        // Tries the shape for the requested rotation at the current origin; piece is replaced only
        // if that shape fits there or after one kick. A collision with blocks (code 1) leaves
        // piece unchanged, which keyDown detects.
        pieceTemp = Piece.NextPiece(typePiece, rotation);
        int sorties = testCollision(0, 0, pieceTemp);
        switch(sorties) {
            case 0:
                piece = pieceTemp;
                invalidateMe();
                break;
            // When the shape leaves on the right, one column to the left is tried.
            case COLLISION_SORT_DROITE:
                // On déplace la piece vers la gauche, et on voit si ça rentre
                if(testCollision(-1, 0, pieceTemp) == 0) {
                    piece = pieceTemp;
                    invalidateMe();
                }
                break;
            case COLLISION_SORT_GAUCHE:
                // Si c'est la piece longue, qui va vertical, qui est vers la gauche
                if ( typePiece == Piece.I_PIECE ) {
                    // On va calculer le déplacement
                    int moveX = 2 - pointDepart.x;
                    if(testCollision(moveX, 0, pieceTemp) == 0) {
                        piece = pieceTemp;
                        invalidateMe();
                    }
                } else {
                    //On déplace la piece vers la droite, et on voit si ça rentre
                    if(testCollision(1, 0, pieceTemp) == 0) {
                        piece = pieceTemp;
                        invalidateMe();
                    }                    
                }
                break;
        }
    }
    
    // On va mettre la piece dans la grille
    public void savePieceDansGrille() {
        // Writes only cells at row 0 or below, since cells above the grid have no slot; 20 points
        // are added once if any cell was written.
        boolean save = false;
        for(int i = 0; i < 4; i++) {
            if( (piece[i].y+pointDepart.y)>=0  ) {
                grille[piece[i].x+pointDepart.x][piece[i].y+pointDepart.y] = typePiece;
                save = true;
            }
        }
        if(save) {
            score += 20; // On ajoute 20pts 
            Prefs.saveScore(mContext, score);
        }
    }

    /**
     * Draws the background and the locked cells; on game over it also draws the frozen labels and
     * buttons.
     */
    public void showIntroScreen( Canvas canvas ) {

        if( bitmapFond != null )
            canvas.drawBitmap(bitmapFond, 0, 0, null); // Fond en bitmap

        redrawGrille();
        
        if ( isGameOver ) {
            float largeur = paintTextGameOver.measureText("Game Over");
            canvas.drawText("Game Over", (largeurCanvas/2) - (largeur/2), (hauteurCanvas/2) - inDip(60), paintTextGameOver);
            canvas.drawBitmap(BouttonGauche
                    , xBouttonGauche, yBouttonGauche, null);
            canvas.drawBitmap(BouttonDroite
                                      , xBouttonDroite, yBouttonDroite, null); 
            canvas.drawBitmap(BouttonBas
                              , xBouttonBas, yBouttonBas, null);
            canvas.drawBitmap(BouttonRotDroite
                              , xBouttonRotDroite, yBouttonRotDroite, null); 
            canvas.drawText("Next", positionDesTextes , hauteurPub+StatusBarHeight, paintText);        
            canvas.drawText("Score", positionDesTextes , hauteurCanvas/2, paintText);
            canvas.drawText(""+score, positionDesTextes , hauteurCanvas/2+inDip(30), paintText);
            canvas.drawText("Level", positionDesTextes , hauteurCanvas/2+inDip(60), paintText);
            canvas.drawText(""+level, positionDesTextes , hauteurCanvas/2+inDip(90), paintText);            
            if ( drawFirstGameOver ) {
                Tm.returnSubmitButton().setVisibility(View.VISIBLE);
                Tm.returnNewGameButton().setVisibility(View.VISIBLE);
                // Build.VERSION.SDK is parsed here from its string form.
                if( Integer.parseInt(Build.VERSION.SDK) < 4 ) { // Si inferieur à l'android 1.6 , on ne peut pas poster
                    Tm.returnSubmitButton().setEnabled(false);
                    Tm.returnSubmitButton().setTextColor(Color.GRAY);
                }
                drawFirstGameOver = false;
            }
        }
    }

    /**
     * Each tick either spawns the first piece, once initialize has finished, or drops the piece
     * one row. A blocked drop locks the piece, clears rows, spawns the next piece and redraws.
     */
    @Override
    protected void updatePhysics() {

        if (start) {// Si c'est le premier appel on créé la premiere pièce
            if ( isInitialised ) {
                afficheNewPiece();
                start = false;
            }
        } else {
            // Sinon on fait descendre la pièce de 1 et on regarde s'il y a une collision
            if ( testCollision(0, 1, piece) != 0) {
                // Alors s'il y a collision, on enregistre la pièce dans la grille.
                savePieceDansGrille();
                // On regarde si une ligne n'a pas été remplie
                testSiLigneComplete();
                // On créé une nouvelle pièce.
                afficheNewPiece();
                // Et on redessine la grille
                invalidateMe();
            }
        }
    }
    
    /*  Test si une ligne n'a pas été remplie
     *  Si une ligne est remplie, il compte le nombre total à effacer
     *  Et les supprime un à un
     */
    public void testSiLigneComplete() {
        // Rows are scanned from top to bottom, and a full row is cleared at once, which moves the
        // rows above it down by one. Those rows were already scanned and found incomplete, so the
        // scan simply continues below. ingame stays false meanwhile, so keyDown ignores moves.
        int ligneComplete  = 0;
        int caseAligne = 0;
        for( int i = 0; i < nombreCasesHauteur; i++ ) {
            caseAligne = 0;
            for ( int j = 0; j < nombreCasesLargeur; j++) {
                if(  grille[j][i] != -1 ) caseAligne++;
            }
            if ( caseAligne == nombreCasesLargeur ) {
                ingame = false;
                ligneComplete++;
                effaceLigne(i);
            }
        }
        int pointsGagne = 0;
        // Points depend on the number of lines cleared and on the level; at level 1 any clear
        // gives 100. Example at level 3: one line gives 120, and four lines give 2 * 150 + 100 =
        // 400. With no full row nothing is added.
        switch (ligneComplete) {
            case 1:
                pointsGagne = ( (level-1)*10) + 100;
                break;
            case 2:
                pointsGagne = ( (level-1)*25) + 100;
                break;
            case 3:
                pointsGagne = ( (level-1)*60) + 100;
                break;
            case 4:
                pointsGagne = ( (level-1)*150) + 100;
                break;
        }
        score += pointsGagne;
        Prefs.saveScore(mContext, score);
        // The level is recomputed after every lock, even when nothing was cleared.
        calculLevel();
        ingame = true;
    }

    /**
     * The level becomes one more than the largest o whose o*o*1000 the score reaches, testing from
     * o=1 upward until the first failure. Example: a score of 5000 passes 1000 and 4000 but not
     * 9000, giving level 3. A score under 1000 leaves the level as it was. The speed changes only
     * when the level changed. Always returns false.
     */
    public boolean calculLevel() {
        int ancienLevel = level;
        for( int o = 1; o < 99; o++) {
            int nextLevel = (int) ( ( o*o ) * 1000f );
            if ( score >= nextLevel ) {
                level = o+1;
                Prefs.saveLevel(mContext, level);
            } else {
                if ( ancienLevel != level) {
                    changeRefresh(); // Si on monte d'un niveau, on met la vitesse +1
                }
                // Moving o past the bound ends the loop at the first threshold not reached.
                o = 100; // on sort de la boucle
            }
        }
        return false;
    }
    
    /**
     * Blanks the row and copies the grid, then moves every row from 0 to ligne down by one using
     * the copy, leaving row 0 empty. Example: clearing row 19 moves rows 0 to 18 into rows 1 to
     * 19. Rows below ligne are untouched.
     */
    public void effaceLigne(int ligne) {
        // Ce type de déclaration me paraissant étrange... ( int[width][height] )
        int[] dimensions = { nombreCasesLargeur, nombreCasesHauteur };
        // With dimensions {width, height}, Array.newInstance gives int[width][height], the same
        // [column][row] shape as grille.
        int[][] temp = (int[][])Array.newInstance( int.class, dimensions );

        for(int t = 0; t < nombreCasesLargeur; t++) grille[t][ligne] = -1; // on supprime la ligne concernée

        for(int i = 0; i < nombreCasesHauteur; i++)
            for(int t = 0; t < nombreCasesLargeur; t++)
                temp[t][i] = grille[t][i]; // on va garder la grille d'origine.

        // On redescend toutes les pieces" au dessus
        for(int i2 = 0; i2 < (ligne+1); i2++) 
            for(int t2 = 0; t2 < nombreCasesLargeur; t2++)
                if (i2 > 0)
                    grille[t2][i2] = temp[t2][i2-1];
                else
                    grille[t2][i2] = -1;
    }

    /**
     * Converts density-independent units to pixels and truncates the result; for example, at
     * density 3 a value of 10 gives 30.
     */
    public int inDip(int value) {      
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    } 
    
    /**
     * Static getters read the current origin and rotation; pointDepart is null until newGame or a
     * spawn sets it.
     */
    public static int getPositionXEnCours() {
        return pointDepart.x;
    }
    
    public static int getPositionYEnCours() {
        return pointDepart.y;
    }
    
    public static int getRotationEnCours() {
        return rotation;
    }

}
