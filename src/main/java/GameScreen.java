/*
 * Runs a vertical scrolling shooter on a 120x128 playfield drawn into a 128x128 back buffer that
 * paint copies to the display. One thread, started by startGame, loops in run, and on each pass it
 * holds the object's lock and dispatches on screenState. The states cover image loading, the
 * intro, the menu screens, play, pause, game over, stage results and the end credits. During play
 * the stage script adds scenery layers and enemies on set frame numbers. updateStage then moves
 * everything, fires, resolves hits and draws in a fixed order. keyPressed and keyReleased change
 * screenState, menuIndex and the pilot's movement fields, and the loop acts on them at its next
 * pass. Layers, bullets, enemies and effects live in fixed slot arrays, and parallel static tables
 * indexed by type give their sizes, speeds and hit boxes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

class GameScreen extends Canvas 
    implements Runnable
{

	/**
	 * One MIDI player per song 0-4, filled by createMusicPlayers. playMusic starts one by song
	 * number, and stopMusic stops all of them; currentSong records which one was started last.
	 */
	private Player musicPlayers[] = new Player[5];
    int stageOrder[] = {
        1, 10, 11, 10, 10, 7, 6, 8, 9, 4, 3, 1, 2
    };
    boolean hidden = false;
    /**
     * Title drawn on the pilot select screen. Once the language menu has been passed, run replaces
     * it with the chosen language's string 2, so the initial text is only seen before that.
     */
    private static String menuTitle = "choose a pilot";

    /**
     * Pixels moved per frame, by pilot (row) and pilot.speedStep (column 0-4). Holding a direction
     * walks the counter 0, 1, 2 and stays at 2; releasing walks 3, 4 and stops. For pilot 1 that
     * is 2, 4, 6, 6, ... then 3, 1.
     */
    private static final int pilotSpeeds[][] = {
        {
            2, 3, 4, 2, 1
        }, {
            2, 4, 6, 3, 1
        }
    };
    /**
     * Ship hit box offset from the ship's top-left, indexed by pilot.bankFrame, the banking frame
     * 0-4 where 2 is level. All four ship tables need five entries.
     */
    private static final byte shipOffsetX[] = {
        4, 4, 4, 5, 7
    };
    private static final byte shipOffsetY[] = {
        7, 7, 7, 7, 7
    };
    /**
     * Paired with shipOffsetX and shipOffsetY, these form the box that checkPlayerCollisions
     * tests. For the level frame 2 that is an 11x11 box whose corner is 4 right of and 7 below the
     * ship's top-left corner.
     */
    private static final byte shipHitW[] = {
        8, 10, 11, 10, 8
    };
    private static final byte shipHitH[] = {
        11, 11, 11, 11, 11
    };
    /**
     * Movement per frame for each bullet type 0-48 (Bullet.type); negative y is up. Types
     * 0-10 come from the player and 11-48 from enemies. Types 16-24 fan from (5,0) through (0,5)
     * to (-5,0); types 30-45 point in 16 directions, starting at (3,0) and turning clockwise.
     * Every bullet table has 49 entries and they must stay aligned.
     */
    private static final byte bulletDeltaX[] = {
        0, -2, 0, 2, -1, 1, -3, 3, 0, 0, 
        0, -4, -3, 0, 3, 4, 5, 4, 3, 2, 
        0, -2, -3, -4, -5, -4, -2, 0, 2, 4, 
        3, 3, 2, 1, 0, -1, -2, -3, -3, -3, 
        -2, -1, 0, 1, 2, 3, 0, 0, 0
    };
    /**
     * Example: a type 9 shot moves 0 across and 13 up each frame. Types 25-29, fired by boss
     * pieces, move (-4,4), (-2,5), (0,6), (2,5) and (4,4), a five-way spread downward. Types 11-15
     * form a similar downward fan.
     */
    private static final byte bulletDeltaY[] = {
        -8, -6, -8, -6, -7, -7, -6, -6, -16, -13, 
        -10, 4, 6, 6, 5, 4, 0, 2, 3, 4, 
        5, 4, 3, 2, 0, 4, 5, 6, 5, 4, 
        0, 1, 2, 3, 3, 3, 2, 1, 0, -1, 
        -2, -3, -3, -3, -2, -1, 2, 4, 6
    };
    /**
     * moveBullets drops a bullet once its x is below minus this margin or above 120. The long shot
     * types 8-10 use 5, the width of their frames in drawBullets, so they go only after they have
     * wholly left the left edge.
     */
    private static final byte bulletMarginX[] = {
        2, 6, 3, 6, 3, 3, 6, 6, 5, 5, 
        5, 7, 7, 5, 7, 7, 7, 7, 7, 7, 
        7, 7, 7, 7, 7, 9, 8, 7, 8, 9, 
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 
        5, 5, 5, 5, 5, 5, 6, 6, 6
    };
    /**
     * Same rule for y: a bullet goes once y is below minus this value or above 128. Type 8 uses
     * 48, the height of its frame, so that long shot is removed only after all of it has passed
     * the top edge.
     */
    private static final byte bulletMarginY[] = {
        12, 14, 14, 14, 14, 14, 14, 14, 48, 37, 
        23, 8, 8, 8, 8, 8, 7, 7, 7, 7, 
        7, 7, 7, 7, 7, 9, 10, 10, 10, 9, 
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 
        5, 5, 5, 5, 5, 5, 9, 16, 21
    };
    /**
     * bulletHitOffsetX/Y and bulletHitW/H give the box, relative to the bullet's x and y, that
     * checkPlayerCollisions and checkBulletHits test. The box can be much smaller than the sprite:
     * type 8's is 3 wide and 20 high, starting 1 right and 4 down.
     */
    private static final byte bulletHitOffsetX[] = {
        0, 1, 0, 1, 0, 0, 1, 1, 1, 1, 
        0, 1, 1, 1, 3, 3, 1, 1, 1, 1, 
        1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
        1, 1, 1, 1, 1, 1, 1, 2, 1
    };
    private static final byte bulletHitOffsetY[] = {
        4, 5, 5, 5, 5, 5, 5, 5, 4, 3, 
        3, 3, 4, 4, 4, 3, 1, 1, 1, 1, 
        1, 1, 1, 1, 1, 3, 4, 4, 4, 4, 
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
        1, 1, 1, 1, 1, 1, 1, 9, 13
    };
    private static final byte bulletHitW[] = {
        2, 4, 3, 4, 3, 3, 4, 4, 3, 4, 
        5, 3, 3, 3, 3, 3, 5, 5, 5, 5, 
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 
        3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 
        3, 3, 3, 3, 3, 3, 4, 3, 4
    };
    /**
     * The growing beam types 46, 47 and 48 have boxes 7, 5 and 7 high starting 1, 9 and 13 pixels
     * down, so the box moves lower as moveBullets switches the type.
     */
    private static final byte bulletHitH[] = {
        6, 6, 6, 6, 6, 6, 6, 6, 20, 12, 
        11, 3, 3, 3, 3, 3, 5, 5, 5, 5, 
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 
        3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 
        3, 3, 3, 3, 3, 3, 7, 5, 7
    };
    /**
     * Sprite frame size for each enemy type 0-42 (Enemy.type), also used as the rectangle the
     * aiming code measures from. Each sheet is a horizontal strip of frames this wide. Every enemy
     * table has 43 entries.
     */
    private static final byte enemyW[] = {
        20, 20, 19, 19, 34, 34, 86, 44, 44, 27, 
        27, 27, 27, 19, 19, 34, 34, 27, 27, 28, 
        28, 28, 28, 18, 17, 17, 17, 17, 19, 44, 
        44, 27, 27, 27, 27, 37, 37, 79, 40, 40, 
        31, 31, 31
    };
    /**
     * Heights in the same order as enemyW. directionTo and directionToDetailed also use this full
     * frame rectangle, not the hit box, when aiming from an enemy.
     */
    private static final byte enemyH[] = {
        21, 21, 19, 19, 47, 47, 41, 48, 48, 20, 
        20, 20, 20, 19, 19, 47, 47, 78, 78, 28, 
        28, 28, 28, 19, 22, 22, 22, 22, 19, 48, 
        48, 20, 20, 20, 20, 47, 47, 66, 60, 60, 
        36, 36, 36
    };
    /**
     * Which enemyImages slot a type draws from. Slots are refilled per stage, mid-stage and for
     * the boss, so one slot number means different sheets at different times. A type may only be
     * on screen while its slot holds its sheet; the stage scripts time their swaps around that.
     */
    private static final byte enemyImageIndex[] = {
        1, 1, 0, 0, 2, 2, 0, 1, 1, 2, 
        3, 2, 3, 0, 0, 2, 2, 3, 3, 3, 
        3, 3, 3, 4, 0, 0, 0, 0, 1, 1, 
        1, 2, 3, 2, 3, 4, 4, 0, 1, 1, 
        2, 2, 2
    };
    /**
     * The row of the enemyHit tables used by each type. Several types share a row: 2, 3, 13 and 14
     * all use row 2, a 13x10 box starting 3 right and 4 down in every frame.
     */
    private static final byte enemySpriteIndex[] = {
        1, 1, 2, 2, 3, 3, 0, 0, 4, 5, 
        5, 0, 0, 2, 2, 3, 3, 6, 0, 7, 
        7, 7, 7, 0, 8, 8, 8, 8, 0, 0, 
        4, 5, 5, 0, 0, 9, 9, 0, 10, 0, 
        11, 11, 0
    };
    /**
     * Starting health, copied into Enemy.health on spawn. Types 6 and 37 start at 9999. They use
     * row 0, whose zero sizes give no hit box, so no shot, contact or bomb can lower their health.
     * They end when the boss is destroyed and every enemy is marked dying.
     */
    private static final int enemyHealth[] = {
        4, 4, 6, 6, 23, 23, 9999, 70, 70, 80, 
        80, 80, 80, 6, 6, 23, 23, 20, 20, 14, 
        14, 14, 14, 10, 4, 4, 4, 4, 10, 85, 
        85, 95, 95, 95, 95, 23, 23, 9999, 90, 90, 
        90, 90, 90
    };
    /**
     * Hit boxes by row (from enemySpriteIndex) and sprite frame (Enemy.interval). A row needs an
     * entry for every frame its types can show. Type 23 turns through frames 0-7, and dying types
     * 17 and 19-22 switch to frame 4, so rows 0, 2, 6 and 7 are the long ones.
     */
    private static final byte enemyHitOffsetX[][] = {
        {
            0, 0, 0, 0, 0, 0, 0, 0
        }, {
            2, 3, 5, 2, 2, 4
        }, {
            3, 3, 3, 3, 3, 3, 3, 3
        }, {
            4
        }, {
            0
        }, {
            0
        }, {
            0, 0, 9, 5, 0
        }, {
            5, 2, 2, 2, 0
        }, {
            0
        }, {
            3
        }, {
            0
        }, {
            0
        }
    };
    private static final byte enemyHitOffsetY[][] = {
        {
            0, 0, 0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0
        }, {
            4, 4, 4, 4, 4, 4, 4, 4
        }, {
            15
        }, {
            37
        }, {
            3
        }, {
            0, 0, 29, 25, 0
        }, {
            2, 5, 6, 4, 0
        }, {
            10
        }, {
            23
        }, {
            15
        }, {
            0
        }
    };
    /**
     * A zero width or height means no hit box, because rectsOverlap rejects empty rectangles. Row
     * 0 therefore makes types 6, 7, 11, 12, 18, 23, 28, 29, 33, 34, 37, 39 and 42 impossible to
     * hit or touch. Row 6 gives type 17 a box only in frames 2 and 3, and row 7 gives none in
     * frame 4, the frame dying types 19-22 switch to.
     */
    private static final byte enemyHitW[][] = {
        {
            0, 0, 0, 0, 0, 0, 0, 0
        }, {
            16, 13, 13, 16, 13, 13
        }, {
            13, 13, 13, 13, 13, 13, 13, 13
        }, {
            25
        }, {
            44
        }, {
            27
        }, {
            0, 0, 12, 18, 0
        }, {
            17, 24, 24, 23, 0
        }, {
            17
        }, {
            31
        }, {
            40
        }, {
            31
        }
    };
    private static final byte enemyHitH[][] = {
        {
            0, 0, 0, 0, 0, 0, 0, 0
        }, {
            17, 18, 18, 17, 17, 17
        }, {
            10, 10, 10, 10, 10, 10, 10, 10
        }, {
            26
        }, {
            10
        }, {
            10
        }, {
            0, 0, 16, 22, 0
        }, {
            24, 18, 18, 19, 0
        }, {
            10
        }, {
            10
        }, {
            17
        }, {
            27
        }
    };
    /**
     * Background layers, indexed by Layer.image.
     */
    private Image backgroundImages[] = new Image[4];
    /**
     * Five sheet slots shared by all enemy types through enemyImageIndex. loadStageImages and
     * loadBossImages fill them, and the stage scripts free and refill single slots at set frames.
     */
    private Image enemyImages[] = new Image[5];
    private Image afterburnerImage;
    private Image playerImage;
    private Image playerFireImage;
    private Image playerAltImage;
    /**
     * Slots 0-4 hold enemy bullet sheets. Slot 5 holds the plain type 0 shot, slot 6 pilot 0's
     * side shots and slot 7 pilot 1's long shot, matching the cases in drawBullets.
     */
    private Image bulletImages[] = new Image[8];
    private Image hitMarkImage;
    private Image explosionImages[] = new Image[3];
    private Image itemImage;
    /**
     * 0 is the large proportional font used by drawLargeText, 1 the small letters and digits in
     * 7-pixel cells, and 2 the small punctuation and menu arrow pieces.
     */
    private Image fontImages[] = new Image[3];
    private Image hudIconImage;
    private Image energyIconImage;
    private Image xIconImage;
    private Image licensorImage;
    private Image logoImage;
    private Image openImage;
    /**
     * Every screen draws here through backGraphics, and paint only copies the image to the
     * display. startGame shifts backGraphics 4 pixels right, so playfield x 0-119 lands on buffer
     * columns 4-123 and flushFrame fills the columns on either side.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    Random random = new Random();
    int randomValue = random.nextInt();
    /**
     * Eight rows kept in descending order by recordHighScore. highScoreStages and highScoreNames
     * hold the other fields of the same rows, so any shift must move all three arrays together,
     * and saveRecordStore writes them interleaved row by row.
     */
    private short highScores[] = {
        2500, 1500, 1500, 1000, 800, 600, 400, 200
    };
    private byte highScoreStages[] = {
        3, 3, 3, 2, 2, 2, 2, 2
    };
    /**
     * Three character codes per row, drawn by casting each byte to char. Name entry in keyPressed
     * only produces codes in 'A'-'Z' and '0'-'9'.
     */
    private byte highScoreNames[][] = {
        {
            84, 79, 80
        }, {
            71, 85, 78
        }, {
            77, 65, 86
        }, {
            73, 67, 69
        }, {
            86, 73, 80
        }, {
            66, 82, 68
        }, {
            71, 85, 90
        }, {
            67, 72, 82
        }
    };
    /**
     * The row being edited on the name entry screen. recordHighScore sets it to 100 while
     * searching, which means no row qualified, before setting it to the new row.
     */
    private byte rankIndex = 1;
    /**
     * Starts at 7, the state that loads the intro images. States used: 1 stage setup, 3 play, 4
     * game over, 6 stage result, 8 intro, 9 main menu, 10 help, 11 pilot select, 12 pause,
     * 13/17/21 reload images and then go to 9/16/19, 14 options, 15 credits, 16 end credits, 18
     * new game, 19 name entry, 20 high scores, 22 exit.
     */
    byte screenState = 7;
    private byte stage = 1;
    /**
     * Frames since the stage began, reset in state 1. The stage scripts and every enemy's schedule
     * (Enemy.phase) are measured in it.
     */
    private int frame = 0;
    private int phaseTimer = 0;
    /**
     * Counts boss pieces destroyed in the current stage. killEnemy adds the next piece when it
     * reaches 2 and ends the boss fight when it reaches 3, then moves it to 4. Boss guns check for
     * values below 3 and stop firing once it gets there.
     */
    private int killCount = 0;
    /**
     * 0 during normal play. The final boss kill sets it to 1, and updateStage then adds 1 every
     * frame. Input and firing stop at 20, movePlayer flies the ship off the top, enemy sheets are
     * freed at 10, and the result screen opens at 37.
     */
    private int endTimer = 0;
    /**
     * Each option has a live copy edited on the options screen and a saved copy, set by the OK
     * item and by loadRecordStore. savedAutofireEnabled switches on autofire in updateStage.
     */
    private boolean savedAutofireEnabled = true;
    private boolean autofireEnabled = savedAutofireEnabled;
    private boolean savedMusicEnabled = true;
    private boolean musicEnabled = savedMusicEnabled;
    /**
     * The volley clock. firePilotWeapons tests it modulo 3, 5, 7, 9, 14, 15 and 17, so the pilot's
     * fire pattern depends only on its value. It advances only while firing.
     */
    private int patternTimer = 0;
    /**
     * Progress through a manual burst. 0 means no burst is running and keyPressed may start one;
     * updateStage counts it up and resets it to 0 when the burst ends.
     */
    private byte fireCount = 0;
    private boolean firing = false;
    /**
     * Cursor shared by every menu and the name entry screen. Screens reset it when entered. The
     * pilot select screen leaves it at 0 or 1, and state 18 reads that value as the chosen pilot.
     */
    int menuIndex = 0;
    /**
     * Counts passes of run in every state. Menus use it to blink prompts (tick % 8) and to jitter
     * the cursor (tick % 3).
     */
    private int tick = 0;
    /**
     * Step counter for the intro, the credits pages and the end credits scroll. Run and the menu
     * code set it to 0 when those screens begin.
     */
    private int subState = 0;
    /**
     * These four fields describe the one item that can be on screen. specialType 1-6 picks its
     * sprite; each kind alternates between an odd frame and the next even one. specialPhase 0
     * means no item, 1-3 rising, 4 falling and 5 collected. A new drop overwrites any item still
     * showing.
     */
    private int specialType = 0;
    private int specialPhase = 0;
    private int specialX = 0;
    private int specialY = 0;
    /**
     * Carried across stages and reset only when a new game starts in state 18.
     */
    private int score;
    private int bonus;
    /**
     * Kills in the current stage, including boss pieces. It feeds the stage bonus in updateStage
     * and the percentage on the result screen.
     */
    private int enemiesKilled;
    /**
     * When true, checkPlayerCollisions holds energy at 0 instead of ending play.
     */
    private boolean invincible = false;
    /**
     * Fixed pools; a null slot is free.
     */
    private Layer layers[] = new Layer[45];
    private Bullet bullets[] = new Bullet[40];
    private Enemy enemies[] = new Enemy[18];
    private Effect effects[] = new Effect[20];
    /**
     * Created in state 18 from the pilot select choice. Almost every play method reads it, so it
     * must exist before state 1 runs.
     */
    private Pilot pilot;
    /**
     * 0 when no hit is showing. A hit sets it to 1, and drawPlayer counts it up to 5 and back to
     * 0, so the flash lasts four drawn frames.
     */
    private int hitFlash = 0;
    private TopGun2 gameMidlet;
    /**
     * Tells state 3 to restart the stage song on its next pass. It is set when a stage starts and
     * when play resumes from the pause menu.
     */
    private boolean startRequested;
    /**
     * Ensures the language menu is created and shown only the first time the intro reaches it.
     */
    boolean introShown = false;
    LanguageMenu languageMenu;
	int defaultMenuSize = 5;
	int titleMenuSize = 6;
	/**
	 * -1 while nothing is playing; stopMusic returns at once in that case and sets it back to -1
	 * after stopping.
	 */
	int currentSong = -1;
    
    /**
     * Only creates the 128x128 back buffer and its Graphics. The translate, the record store load
     * and the loop thread wait for startGame.
     */
    GameScreen(TopGun2 midlet)
    {
        try
        {
            gameMidlet = midlet;
            backBuffer = Image.createImage(128, 128);
            backGraphics = backBuffer.getGraphics();
        }
        catch(Exception exception) { }
    }

    /**
     * Returns null and prints the path when the resource cannot be read. Callers' own catch blocks
     * therefore never see a missing file; the slot they assign is simply left null.
     */
    private Image loadImageAt(String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch(Exception e)
        {
            System.out.println("image load error: " + path);
            return null;
        }
        return image;
    }
    
    private Image loadNamedImage(String name)
    {
        // Images are read as PNG resources named /image/<name>.png.
        return loadImageAt("/image/" + name + ".png");
    }

    /**
     * Paces the loop: 100 ms per pass on menus and the intro, 60 ms in play and 150 ms in the end
     * credits. An interruption is ignored.
     */
    public void sleep(int milli)
    {
        try
        {
            Thread.sleep(milli);
        }
        catch(Exception exception) { }
    }

    private int absolute(int value)
    {
        if(value < 0)
            value *= -1;
        return value;
    }

    /**
     * Given the 4-pixel translate from startGame, the fills at x -4 and 120 paint black bars over
     * buffer columns 0-3 and 124-127, framing the 120-wide playfield. The clip then goes back to
     * the playfield before repaint.
     */
    public void flushFrame()
    {
        backGraphics.setClip(-4, 0, 128, 128);
        backGraphics.setColor(0);
        backGraphics.fillRect(-4, 0, 4, 128);
        backGraphics.fillRect(120, 0, 4, 128);
        backGraphics.setClip(0, 0, 120, 128);
        repaint();
    }

    /**
     * Acts only during play. The game drops into the pause menu (12) with music stopped, and
     * hidden keeps playMusic silent until play resumes or the game returns to the menus.
     */
    public void hideNotify()
    {
        if(screenState == 3)
        {
            screenState = 12;
            menuIndex = 0;
            stopMusic();
            hidden = true;
        }
    }

    /**
     * Draws frame sourceIndex of a horizontal strip of equal frames. The clip keeps one width x
     * height cell, and the sheet is shifted left by width * sourceIndex. Example: a 19-wide frame
     * 2 at x 91 draws the sheet at x 53. Anchor 20 is TOP|LEFT, and the clip is reset to the
     * playfield afterwards.
     */
    private void drawClippedImage(Image image, int destX, int destY, int width, int height, int sourceIndex)
    {
        backGraphics.setClip(destX, destY, width, height);
        backGraphics.drawImage(image, destX - width * sourceIndex, destY, 20);
        backGraphics.setClip(0, 0, 120, 128);
    }

    /**
     * Crops sheets whose pieces have uneven sizes: offsetX and offsetY give the top-left of the
     * piece inside the sheet, and the clip trims it to width x height at the destination.
     */
    private void drawImageAtOffset(Image image, int destX, int destY, int width, int height, int offsetX, int offsetY)
    {
        backGraphics.setClip(destX, destY, width, height);
        backGraphics.drawImage(image, destX - offsetX, destY - offsetY, 20);
        backGraphics.setClip(0, 0, 120, 128);
    }

    /**
     * Returns a number from 0 to limit-1: the magnitude of nextInt taken modulo limit, so -23 with
     * limit 10 gives 3. A limit of 0 returns 0 without drawing a number. The result is also kept
     * in randomValue.
     */
    private int randomBelow(int limit)
    {
        if(limit == 0)
        {
            randomValue = 0;
        }
        else
        {
            randomValue = random.nextInt();
            if(randomValue < 0)
                randomValue = randomValue * -1 % limit;
            else
                randomValue %= limit;
        }
        return randomValue;
    }

    private void drawLargeTextAt(String text, int x, int y, int anchor)
    {
        drawLargeText(text, x, y, anchor);
    }

    /**
     * Glyphs in fontImages[0] are a-z, with case folded, at indexes 0-25 and digits at 26-35. Each
     * has its own width and x offset in the sheet, and all are 14 pixels high. With anchor 17
     * (TOP|HCENTER) the widths are summed first and x moves left by half; any other anchor starts
     * drawing at x.
     */
    private void drawLargeText(String text, int x, int y, int anchor)
    {
        int glyphIndex = 0;
        int totalWidth = 0;
        int glyphWidths[] = {
            8, 7, 7, 7, 6, 6, 7, 7, 4, 7, 
            8, 6, 9, 8, 7, 7, 7, 7, 7, 8, 
            7, 8, 9, 8, 8, 7, 7, 5, 7, 7, 
            9, 7, 7, 7, 7, 7
        };
        int glyphOffsets[] = {
            0, 8, 15, 22, 29, 35, 41, 48, 55, 59, 
            66, 74, 80, 89, 180, 97, 104, 111, 118, 125, 
            133, 140, 148, 157, 165, 173, 180, 187, 192, 199, 
            206, 215, 222, 229, 236, 243
        };
        // Example: "ok" is 7 + 8 = 15 pixels wide, so centred on 60 it starts at 60 - 7 = 53.
        if(anchor == 17)
        {
            for(int idx = 0; idx < text.length(); idx++)
            {
                if(text.charAt(idx) >= 'a' && text.charAt(idx) <= 'z')
                    glyphIndex = text.charAt(idx) - 97;
                else
                if(text.charAt(idx) >= 'A' && text.charAt(idx) <= 'Z')
                    glyphIndex = text.charAt(idx) - 65;
                else
                if(text.charAt(idx) >= '0' && text.charAt(idx) <= '9')
                    glyphIndex = (text.charAt(idx) - 48) + 26;
                totalWidth += glyphWidths[glyphIndex];
            }

            x -= totalWidth / 2;
        }
        int offset = 0;
        // A character that is not a letter or digit draws nothing, but it still advances by the
        // width of the last glyph index seen, or 8 (the 'a' width) if none came before. That is
        // how spaces turn into gaps.
        for(int idx = 0; idx < text.length(); idx++)
        {
            if(text.charAt(idx) >= 'a' && text.charAt(idx) <= 'z')
                glyphIndex = text.charAt(idx) - 97;
            else
            if(text.charAt(idx) >= 'A' && text.charAt(idx) <= 'Z')
                glyphIndex = text.charAt(idx) - 65;
            else
            if(text.charAt(idx) >= '0' && text.charAt(idx) <= '9')
                glyphIndex = (text.charAt(idx) - 48) + 26;
            if(text.charAt(idx) >= 'a' && text.charAt(idx) <= 'z' || text.charAt(idx) >= 'A' && text.charAt(idx) <= 'Z' || text.charAt(idx) >= '0' && text.charAt(idx) <= '9')
                drawImageAtOffset(fontImages[0], x + offset, y, glyphWidths[glyphIndex], 14, glyphOffsets[glyphIndex], 0);
            offset += glyphWidths[glyphIndex];
        }

    }

    /**
     * Uses a fixed 6-pixel advance per character. Letters and digits come from fontImages[1] in
     * 7-wide cells, so neighbours overlap by one column. Nine punctuation marks come from
     * fontImages[2] through the width and offset tables. Anything else, such as a space, draws
     * nothing but keeps its 6-pixel slot.
     */
    private void drawSmallText(String text, int x, int y, int anchor)
    {
        int glyphIndex = 0;
        int glyphWidths[] = {
            5, 5, 3, 3, 7, 3, 9, 7, 6, 7
        };
        int glyphOffsets[] = {
            6, 11, 16, 19, 22, 29, 32, 41, 48, 54
        };
        // Anchor 17 centres on the fixed advance: "x3" centred on 60 starts at 60 - 2 * 6 / 2 =
        // 54.
        if(anchor == 17)
            x -= text.length() * 6 / 2;
        for(int idx = 0; idx < text.length(); idx++)
            if(text.charAt(idx) >= 'a' && text.charAt(idx) <= 'z' || text.charAt(idx) >= 'A' && text.charAt(idx) <= 'Z' || text.charAt(idx) >= '0' && text.charAt(idx) <= '9')
            {
                if(text.charAt(idx) >= 'a' && text.charAt(idx) <= 'z')
                    glyphIndex = text.charAt(idx) - 97;
                else
                if(text.charAt(idx) >= 'A' && text.charAt(idx) <= 'Z')
                    glyphIndex = text.charAt(idx) - 65;
                else
                if(text.charAt(idx) >= '0' && text.charAt(idx) <= '9')
                    glyphIndex = (text.charAt(idx) - 48) + 26;
                // A missing sheet just skips the glyph, so text can be requested while
                // fontImages[1] or [2] is unloaded.
                if(fontImages[1] != null)
                    drawClippedImage(fontImages[1], x + idx * 6, y, 7, 7, glyphIndex);
            } else
            if(text.charAt(idx) == '?' || text.charAt(idx) == '-' || text.charAt(idx) == '.' || text.charAt(idx) == ',' || text.charAt(idx) == '%' || text.charAt(idx) == '!' || text.charAt(idx) == '*' || text.charAt(idx) == '#' || text.charAt(idx) == '/')
            {
                switch(text.charAt(idx))
                {
                case '!':
                    glyphIndex = 5;
                    break;

                case '#':
                    glyphIndex = 7;
                    break;

                case '%':
                    glyphIndex = 4;
                    break;

                case '*':
                    glyphIndex = 6;
                    break;

                case ',':
                    glyphIndex = 3;
                    break;

                case '-':
                    glyphIndex = 1;
                    break;

                case '.':
                    glyphIndex = 2;
                    break;

                case '/':
                    glyphIndex = 9;
                    break;

                case '?':
                    glyphIndex = 0;
                    break;

                default:
                    break;
                }
                if(fontImages[2] != null)
                    drawImageAtOffset(fontImages[2], x + idx * 6, y, glyphWidths[glyphIndex], 7, glyphOffsets[glyphIndex], 0);
            }

    }

    /**
     * Draws the 6x9 piece at the left edge of fontImages[2], which menus use as their cursor.
     */
    private void drawMenuArrowOff(int x, int y)
    {
        drawImageAtOffset(fontImages[2], x, y, 6, 9, 0, 0);
    }

    /**
     * Draws the 6x9 piece that starts 48 pixels into fontImages[2].
     */
    private void drawMenuArrowOn(int x, int y)
    {
        drawImageAtOffset(fontImages[2], x, y, 6, 9, 48, 0);
    }

    /**
     * Clears the whole buffer, shifts drawing 4 pixels right and clips to 120x128, loads the saved
     * options and scores, then starts the loop thread. Translate is cumulative, so it must run
     * once, before the first frame.
     */
    public void startGame()
    {
        backGraphics.setColor(0);
        backGraphics.setClip(0, 0, 128, 128);
        backGraphics.fillRect(0, 0, 128, 128);
        backGraphics.translate(4, 0);
        backGraphics.setClip(0, 0, 120, 128);
        loadRecordStore();
        (new Thread(this)).start();
    }

    /**
     * Loads the two intro pictures; the intro releases them once the language menu is reached.
     */
    private void loadIntroImages()
    {
        try
        {
            licensorImage = loadNamedImage("paramount");
            logoImage = loadNamedImage("mforma1");
        }
        catch(Exception ex) { }
    }
 
	/**
	 * Reloads only the logo, which the intro drops. Every path into state 22 calls it first, so
	 * the exit screen has something to draw.
	 */
	private void loadLogoImage() {
		try {
			logoImage = loadNamedImage("mforma1");
		} catch (Exception exception1) {
		}
	}

    /**
     * Loads what the menus need, including both ship sheets and the two shot sprites shown on the
     * pilot select screen. States 7, 13, 17 and 21 call it, the last three right after
     * releaseAllImages.
     */
    private void loadFontsAndIcons()
    {
        try
        {
            fontImages[0] = loadNamedImage("font1");
            fontImages[1] = loadNamedImage("font2");
            fontImages[2] = loadNamedImage("fontex");
            openImage = loadNamedImage("open");
            bulletImages[5] = loadNamedImage("fw1");
            bulletImages[7] = loadNamedImage("fw3");
            hudIconImage = loadNamedImage("ib2");
            playerImage = loadNamedImage("f14");
            playerAltImage = loadNamedImage("f14-2");
        }
        catch(Exception exception) { }
    }

    /**
     * Loads the backgrounds and enemy sheets for the current stage, then the sheets all stages
     * share. Which enemy slot holds which sheet differs by stage, and it matches enemyImageIndex
     * for the types that stage's script spawns before its first swap.
     */
    private void loadStageImages()
    {
        try
        {
            if(stage == 1)
            {
                backgroundImages[0] = loadNamedImage("bgsky");
                backgroundImages[1] = loadNamedImage("bgcloud");
                enemyImages[0] = loadNamedImage("e1-rot");
                enemyImages[1] = loadNamedImage("e1-scr");
            } else
            if(stage == 2)
            {
                backgroundImages[0] = loadNamedImage("bgsand");
                backgroundImages[2] = loadNamedImage("bgrock");
                backgroundImages[3] = loadNamedImage("bgrock2");
                enemyImages[0] = loadNamedImage("e1-hel");
                enemyImages[1] = loadNamedImage("e1-pro");
                enemyImages[2] = loadNamedImage("e3-multi");
                enemyImages[3] = loadNamedImage("e4-tank");
                enemyImages[4] = loadNamedImage("e2-small");
                bulletImages[3] = loadNamedImage("ew4");
                explosionImages[2] = loadNamedImage("exp3");
            } else
            if(stage == 3)
            {
                backgroundImages[0] = loadNamedImage("bgsea");
                backgroundImages[1] = loadNamedImage("bgsnow");
                backgroundImages[2] = loadNamedImage("bgglacier");
                backgroundImages[3] = loadNamedImage("bgglacier2");
                enemyImages[0] = loadNamedImage("e1-rot");
                enemyImages[2] = loadNamedImage("e3-multi");
                explosionImages[2] = loadNamedImage("exp3");
            }
            afterburnerImage = loadNamedImage("bs");
            playerFireImage = loadNamedImage("op-f14");
            bulletImages[0] = loadNamedImage("ew1");
            bulletImages[1] = loadNamedImage("ew2");
            bulletImages[2] = loadNamedImage("ew3");
            bulletImages[4] = loadNamedImage("ew5");
            bulletImages[5] = loadNamedImage("fw1");
            // Only the chosen pilot's shot sheet is loaded: slot 6 holds pilot 0's side shots
            // (bullet types 1-7), and slot 7 holds pilot 1's long shot (types 8-10).
            if(pilot.index == 0)
                bulletImages[6] = loadNamedImage("fw2");
            if(pilot.index == 1)
                bulletImages[7] = loadNamedImage("fw3");
            hitMarkImage = loadNamedImage("hitmark");
            explosionImages[0] = loadNamedImage("exp");
            itemImage = loadNamedImage("item");
            fontImages[1] = loadNamedImage("font2");
            hudIconImage = loadNamedImage("ib2");
            energyIconImage = loadNamedImage("ie");
            xIconImage = loadNamedImage("x");
        }
        catch(Exception exception) { }
    }

    /**
     * Clears all five enemy slots and asks for a collection, so the boss sheets can load into the
     * freed memory.
     */
    private void releaseEnemyImages()
    {
        for(int idx = 0; idx <= 4; idx++)
            enemyImages[idx] = null;

        System.gc();
    }

    /**
     * Frees one slot; the scripts call it only after every enemy drawing from that slot has left
     * the screen.
     */
    private void releaseEnemyImage(int index)
    {
        enemyImages[index] = null;

        System.gc();
    }

    /**
     * Slots above 4 are ignored, which keeps the write inside the five-slot array.
     */
    private void loadEnemyImage(int slot, String name)
    {
        try
        {
            if(slot <= 4)
                enemyImages[slot] = loadNamedImage(name);
        }
        catch(Exception exception1) { }
    }

    /**
     * Fills the enemy slots with the current stage's boss sheets. The scripts call it after
     * releaseEnemyImages and a few frames before the boss pieces are added.
     */
    private void loadBossImages()
    {
        try
        {
            if(stage == 1)
            {
                enemyImages[0] = loadNamedImage("es3-b");
                enemyImages[1] = loadNamedImage("es3-h");
                enemyImages[2] = loadNamedImage("es3-f1");
                enemyImages[3] = loadNamedImage("es3-f2");
            } else
            if(stage == 2)
            {
                enemyImages[0] = loadNamedImage("es2-b");
                enemyImages[1] = loadNamedImage("es2-h");
                enemyImages[2] = loadNamedImage("es2-f");
            } else
            if(stage == 3)
            {
                enemyImages[0] = loadNamedImage("es3-b");
                enemyImages[1] = loadNamedImage("es3-h");
                enemyImages[2] = loadNamedImage("es3-f1");
                enemyImages[3] = loadNamedImage("es3-f2");
                enemyImages[4] = loadNamedImage("e3-dog");
            }
        }
        catch(Exception exception) { }
    }

    // Main loop: one pass per frame, dispatched on screenState.
    public void run()
    {
        while(true) 
        {
            synchronized(this)
            {
    	        tick++;
    	        // State 7 runs once at startup: it loads the intro and menu images, then hands
    	        // over to the intro in state 8 at subState 0.
    	        if(screenState == 7)
    	        {
    	            loadIntroImages();
    	            loadFontsAndIcons();
    	            subState = 0;
    	            screenState = 8;
    	        } else
    	        if(screenState == 22)
    	        {
    	            // Exit: the forced repaint makes paint draw the exit screen into the buffer,
    	            // which stays up for two seconds before the MIDlet is destroyed.
    	            System.out.println("Exit game paint in run");
    	            repaint();
    	            serviceRepaints();
    	            try
    	            {
    	                Thread.sleep(2000L);
    	            }
    	            catch(Exception exception) { }
    	            gameMidlet.destroyApp(true);
    	        } else
    	        if(screenState == 17 || screenState == 13 || screenState == 21)
    	        {
    	            // States 17, 13 and 21 share this reload step. It resets the menu cursor,
    	            // subState and hidden, drops every play image and reloads the menu ones. Then
    	            // it moves on to the end credits with song 2, the main menu, or name entry.
    	            menuIndex = 0;
    	            subState = 0;
    	            hidden = false;
    	            releaseAllImages();
    	            loadFontsAndIcons();
    	            if(screenState == 17)
    	            {
    	                playMusic(2);
    	                screenState = 16;
    	            }
    	            if(screenState == 13)
    	                screenState = 9;
    	            if(screenState == 21)
    	                screenState = 19;
    	        } else
    	        if(screenState == 1)
    	        {
    	            // Stage setup: the previous stage's images are released before loadStageImages
    	            // runs, and slots the new stage does not load stay null. clearGameObjects
    	            // empties every pool, so the script starts from nothing at frame 0.
    	            releaseAllImages();
    	            System.gc();
    	            loadStageImages();
    	            clearGameObjects();
    	            // The ship starts at x 50, y 100 with full energy, the level frame (bankFrame 2)
    	            // and no key held.
    	            pilot.x = 50;
    	            pilot.y = 100;
    	            pilot.energy = 100;
    	            pilot.direction = 0;
    	            pilot.speedStep = 0;
    	            pilot.bankFrame = 2;
    	            specialType = 0;
    	            specialPhase = 0;
    	            enemiesKilled = 0;
    	            bonus = 0;
    	            phaseTimer = 0;
    	            killCount = 0;
    	            endTimer = 0;
    	            firing = false;
    	            fireCount = 0;
    	            // The volley clock's starting value differs by pilot; firePilotWeapons tests
    	            // it modulo 3 for pilot 0 and 9 for pilot 1.
    	            if(pilot.index == 0)
    	                patternTimer = 3;
    	            else
    	                patternTimer = 8;
    	            frame = 0;
    	            startRequested = true;
    	            screenState = 3;
    	        } else
    	        if(screenState == 18)
    	        {
    	            // New game: the pilot comes from menuIndex as left by the pilot select screen.
    	            // For pilot 1 the alternate ship sheet becomes playerImage. releaseAllImages
    	            // never clears playerImage, so this choice lasts through all stages until the
    	            // menus reload the sheets.
    	            pilot = null;
    	            newPilot(menuIndex);
    	            openImage = null;
    	            if(pilot.index == 1)
    	                playerImage = playerAltImage;
    	            playerAltImage = null;
    	            System.gc();
    	            score = 0;
    	            bonus = 0;
    	            stage = 1;
    	            screenState = 1;
    	        } else
    	        if(screenState == 8)
    	        {
    	            // Intro: passes 1-24 each draw one step of drawIntroScene. The next pass shows
    	            // the language menu and waits for a choice. Later passes draw the blinking
    	            // title screen until a key opens the main menu.
    	            if(subState <= 23)
    	            {
    	                subState++;
    	                drawIntroScene();
    	                flushFrame();
    	                sleep(100);
    	            } else
    	            if(subState <= 24)
    	            {
    	                if(!introShown) 
    	                {
    	                    licensorImage = null;
    	                    logoImage = null;
    	                    introShown = true;
    	                    languageMenu = new LanguageMenu();
    	                    Display.getDisplay(gameMidlet).setCurrent(languageMenu);
    	                }
    	                
    	                int result = 0;
                        createMusicPlayers();
                        // pollInput is called in a tight loop until it returns non-zero. A result
                        // of 2 leads to the exit screen, and any other value continues to the
                        // title with song 0.
                        do 
                        {
                            result = languageMenu.pollInput();
                        } while(result == 0);
    	                if(result == 2)
    	                {
    	                    Display.getDisplay(gameMidlet).setCurrent(this);
    	                    loadLogoImage();
    	                    screenState = 22;
    	                } else
    	                {
    	                    Display.getDisplay(gameMidlet).setCurrent(this);
    	                    subState++;
    	                    playMusic(0);
    	                    menuTitle = LanguageMenu.strings[2];
    	                }
    	                sleep(100);
    	            } else
    	            {
    	                subState++;
    	                drawIntroScene();
    	                flushFrame();
    	                sleep(100);
    	            }
    	        } else
    	        if(screenState == 9 || screenState == 11 || screenState == 20 || screenState == 14 || screenState == 10 || screenState == 15 || screenState == 6 || screenState == 19)
    	        {
    	            // Menu screens redraw completely on every 100 ms pass; keyPressed changes
    	            // menuIndex and screenState between passes.
    	            if(screenState == 9)
    	                drawMainMenu();
    	            if(screenState == 11)
    	                drawPilotSelect();
    	            if(screenState == 10)
    	                drawHelpScreen();
    	            if(screenState == 14)
    	                drawOptionsScreen();
    	            if(screenState == 15)
    	                drawCredits();
    	            if(screenState == 20)
    	                drawHighScores();
    	            if(screenState == 6)
    	                drawStageResult();
    	            if(screenState == 19)
    	                drawNameEntry();
    	            flushFrame();
    	            sleep(100);
    	        } else
    	        if(screenState == 12)
    	        {
    	            // Pause redraws the play scene with the menu on top, but no update method
    	            // runs. drawPlayer and drawEffects still advance hitFlash and the effects that
    	            // add other effects.
    	            drawBackground();
    	            drawEnemies();
    	            drawBullets();
    	            drawEffects();
    	            drawPlayer();
    	            drawItem();
    	            drawHud();
    	            drawPauseMenu();
    	            flushFrame();
    	            sleep(100);
    	        } else
    	        if(screenState == 3)
    	        {
    	            // Play (re)starts: the stage's song comes back, also after the game was hidden.
    	            if(startRequested)
    	            {
    	                startRequested = false;
    	                hidden = false;
    	                playMusic(1);
    	            }
    	            // The stage script runs before updateStage, so anything it adds on frame n
    	            // gets phase n and is updated on that same pass.
    	            if(stage == 1)
    	                spawnStage1Events();
    	            if(stage == 2)
    	                spawnStage2Events();
    	            if(stage == 3)
    	                spawnStage3Events();
    	            updateStage();
    	            flushFrame();
    	            sleep(60);
    	        } else
    	        if(screenState == 4)
    	        {
    	            // Game over: enemies, bullets, effects and the item keep moving, and the
    	            // script keeps running. The ship is not moved, drawn or hit. A key press leads
    	            // to recordHighScore.
    	            if(stage == 1)
    	                spawnStage1Events();
    	            if(stage == 2)
    	                spawnStage2Events();
    	            if(stage == 3)
    	                spawnStage3Events();
    	            if(frame > 0)
    	            {
    	                updateLayers();
    	                updateEnemies();
    	                moveBullets();
    	                updateEffects();
    	                updateItem();
    	                drawBackground();
    	                drawEnemies();
    	                drawBullets();
    	                drawEffects();
    	                drawItem();
    	                drawHud();
    	                drawSmallText(LanguageMenu.strings[3], 60, 50, 17);
    	                // tick % 8 between 0 and 3 shows the prompt on four of every eight passes,
    	                // making it blink.
    	                if(tick % 8 >= 0 && tick % 8 <= 3)
    	                    drawSmallText(LanguageMenu.strings[4], 60, 70, 17);
    	            }
    	            frame++;
    	            flushFrame();
    	            sleep(100);
    	        } else
    	        if(screenState == 16)
    	        {
    	            // The end credits scroll up 5 pixels per 150 ms pass. Past 300 the score is
    	            // checked against the table, and recordHighScore leaves this state.
    	            if(subState <= 300)
    	            {
    	                drawEndCredits();
    	                subState += 5;
    	            } else
    	            {
    	                recordHighScore();
    	            }
    	            flushFrame();
    	            sleep(150);
    	        }
            }
        }
    }

    private void spawnStage1Events()
    {
        // Three sky layers 122 pixels apart moving 3 per frame. updateLayers wraps stage 1 layer 0
        // by 250.
        if(frame == 0)
        {
            addShot(0, 0, 0, 3, true);
            addShot(0, 0, 122, 3, true);
            addShot(0, 0, -122, 3, true);
        }
        // Cloud layers (image 1) do not wrap; each drifts down once and is removed. Conditions on
        // frame % 250 repeat every 250 frames. Those on frame - 14 fire once each, at frames 14,
        // 64, 94 and so on.
        if(frame == 0)
            addShot(1, -70, -80, 3, false);
        if(frame == 10)
            addShot(1, -20, -70, 2, false);
        if(frame == 20)
            addShot(1, 40, -80, 3, false);
        if(frame == 20)
            addShot(1, 10, -80, 3, false);
        if(frame == 30)
            addShot(1, 60, -70, 2, false);
        if(frame == 40)
            addShot(1, 120, -80, 3, false);
        if(frame % 250 == 0)
            addShot(1, -10, -61, 4, false);
        if(frame % 250 == 30)
            addShot(1, 40, -61, 4, false);
        if(frame % 250 == 70)
            addShot(1, 20, -61, 4, false);
        if(frame % 250 == 90)
            addShot(1, 70, -61, 4, false);
        if(frame % 250 == 160)
            addShot(1, 0, -61, 4, false);
        if(frame % 250 == 180)
            addShot(1, 90, -61, 4, false);
        if(frame % 250 == 210)
            addShot(1, 80, -61, 4, false);
        if(frame - 14 == 0)
            addShot(1, 85, -61, 3, false);
        if(frame - 14 == 50)
            addShot(1, 65, -61, 3, false);
        if(frame - 14 == 80)
            addShot(1, 15, -61, 3, false);
        if(frame - 14 == 140)
            addShot(1, 35, -61, 3, false);
        if(frame - 14 == 210)
            addShot(1, 25, -61, 3, false);
        if(frame - 14 == 250)
            addShot(1, -15, -61, 3, false);
        if(frame - 14 == 270)
            addShot(1, 45, -61, 3, false);
        // Every addEnemy stamps phase with the current frame, so the enemy's path in updateEnemy
        // is timed from this spawn frame.
        if(frame == 65)
            addEnemy(1, 10, -20);
        if(frame == 85)
            addEnemy(1, 40, -20);
        if(frame == 105)
            addEnemy(1, 70, -20);
        if(frame == 135)
            addEnemy(2, 10, -25);
        if(frame == 150)
            addEnemy(3, 60, -25);
        if(frame == 165)
            addEnemy(2, 30, -25);
        if(frame == 180)
            addEnemy(3, 80, -25);
        if(frame == 195)
            addEnemy(2, 50, -25);
        if(frame == 210)
            addEnemy(3, 100, -25);
        if(frame == 211)
            addEnemy(0, 90, -20);
        if(frame == 231)
            addEnemy(0, 60, -20);
        if(frame == 251)
            addEnemy(0, 30, -20);
        if(frame == 266)
            addEnemy(1, 10, -20);
        if(frame == 275)
            addEnemy(1, 70, -20);
        if(frame == 276)
            addEnemy(1, 40, -20);
        if(frame == 336)
            addEnemy(1, 10, -20);
        if(frame == 356)
            addEnemy(1, 40, -20);
        if(frame == 376)
            addEnemy(1, 70, -20);
        // Types 2 and 3 draw from slot 0 and remove themselves 60 frames after they spawn. The
        // last ones before this point start at frame 210, so slot 0 is empty of users here. Its
        // memory goes to the type 4 sheet in slot 2, used at frame 401.
        if(frame == 380)
        {
            releaseEnemyImage(0);
            loadEnemyImage(2, "e3-multi");
        }
        if(frame == 401)
            addEnemy(4, 75, -47);
        if(frame == 451)
            addEnemy(0, 90, -20);
        if(frame == 471)
            addEnemy(0, 60, -20);
        if(frame == 491)
            addEnemy(0, 30, -20);
        if(frame == 506)
            addEnemy(1, 10, -20);
        if(frame == 521)
            addEnemy(1, 40, -20);
        if(frame == 536)
            addEnemy(1, 70, -20);
        // Type 4 removes itself 128 frames after it starts, so the one from frame 401 is gone by
        // 529. Slot 2 can then be exchanged for the type 2/3 sheet used from frame 576.
        if(frame == 550)
        {
            releaseEnemyImage(2);
            loadEnemyImage(0, "e1-rot");
        }
        if(frame == 576)
            addEnemy(2, 10, -25);
        if(frame == 591)
            addEnemy(3, 60, -25);
        if(frame == 606)
            addEnemy(2, 30, -25);
        if(frame == 621)
            addEnemy(3, 80, -25);
        if(frame == 636)
            addEnemy(2, 50, -25);
        if(frame == 651)
            addEnemy(3, 100, -25);
        if(frame == 661)
            addEnemy(0, 90, -20);
        if(frame == 676)
            addEnemy(0, 60, -20);
        if(frame == 691)
            addEnemy(0, 30, -20);
        if(frame == 706)
            addEnemy(1, 10, -20);
        if(frame == 721)
            addEnemy(1, 40, -20);
        if(frame == 721)
        {
            releaseEnemyImage(0);
            loadEnemyImage(2, "e3-multi");
        }
        // Type 5 carriers drop items here and at 895 and 1026. killEnemy maps item 1 to the weapon
        // upgrade, 3 to a bomb and 2 to energy.
        if(frame == 726)
            addEnemyWithSpecial(5, 15, -47, 1);
        if(frame == 776)
            addEnemy(1, 70, -20);
        if(frame == 826)
            addEnemy(1, 10, -20);
        if(frame == 836)
            addEnemy(1, 40, -20);
        if(frame == 846)
            addEnemy(1, 70, -20);
        // Types 0 and 1 draw from slot 1. The last one spawns at frame 846 and lives 39 frames, so
        // the sheet can be released here.
        if(frame == 890)
            releaseEnemyImage(1);
        if(frame == 895)
            addEnemyWithSpecial(5, 15, -47, 3);
        if(frame == 950)
            loadEnemyImage(0, "e1-rot");
        if(frame == 975)
            addEnemy(2, 10, -25);
        if(frame == 990)
            addEnemy(3, 60, -25);
        if(frame == 1005)
            addEnemy(2, 30, -25);
        if(frame == 1020)
            addEnemy(3, 80, -25);
        if(frame == 1035)
            addEnemy(2, 50, -25);
        if(frame == 1050)
            addEnemy(3, 100, -25);
        if(frame == 1026)
            addEnemyWithSpecial(5, 75, -47, 2);
        if(frame == 1135)
            addEnemy(4, 68, -47);
        // All enemy sheets go before the boss loads; the last type 4, from frame 1135, leaves at
        // 1263.
        if(frame == 1280)
            releaseEnemyImages();
        // Drops the cloud layer image. Clouds added from frame 1000 on are removed on their first
        // update (see updateLayers), and older ones have fallen off, so none is left to draw from
        // the emptied slot.
        if(frame == 1300)
        {
            backgroundImages[1] = null;
            System.gc();
            loadBossImages();
        }
        // Boss: body type 6, type 7 and the side turrets 9 and 10. Types 6 and 7 have no hit box,
        // so the fight is decided by the turrets and the piece their deaths unlock in killEnemy.
        if(frame == 1315)
        {
            addEnemy(6, 17, -50);
            addEnemy(7, 38, -98);
            addEnemy(9, 33, -47);
            addEnemy(10, 60, -47);
        }
    }

    private void spawnStage2Events()
    {
        // A 3x6 grid of tiles 40 apart across and 30 down covers the screen from y -30 to 120.
        // updateLayers wraps each tile by 178 once it passes 128.
        if(frame == 0)
        {
            addShot(0, 0, -30, 1, true);
            addShot(0, 40, -30, 1, true);
            addShot(0, 80, -30, 1, true);
            addShot(0, 0, 0, 1, true);
            addShot(0, 40, 0, 1, true);
            addShot(0, 80, 0, 1, true);
            addShot(0, 0, 30, 1, true);
            addShot(0, 40, 30, 1, true);
            addShot(0, 80, 30, 1, true);
            addShot(0, 0, 60, 1, true);
            addShot(0, 40, 60, 1, true);
            addShot(0, 80, 60, 1, true);
            addShot(0, 0, 90, 1, true);
            addShot(0, 40, 90, 1, true);
            addShot(0, 80, 90, 1, true);
            addShot(0, 0, 120, 1, true);
            addShot(0, 40, 120, 1, true);
            addShot(0, 80, 120, 1, true);
            // Image 2 and 3 layers are scenery pieces scrolling at the ground speed of 1 pixel per
            // frame, removed once past 128. Large negative y values put them that many pixels
            // above the screen, so they arrive that many frames later.
            addShot(2, 25, -11, 1, false);
            addShot(2, 55, -11, 1, false);
            addShot(2, 87, -34, 1, false);
            addShot(3, 34, -15, 1, false);
            addShot(3, 102, -15, 1, false);
            addShot(3, 0, -25, 1, false);
            addShot(2, 45, 29, 1, false);
            addShot(3, 17, -20, 1, false);
            addShot(3, 85, -15, 1, false);
        }
        if(frame == 70)
        {
            addShot(2, -4, -169, 1, false);
            addShot(2, 0, -135, 1, false);
            addShot(2, -15, -101, 1, false);
            addShot(2, -25, -61, 1, false);
            addShot(2, 75, -131, 1, false);
            addShot(2, 85, -91, 1, false);
        }
        if(frame == 145)
            addShot(3, 103, -92, 1, false);
        if(frame == 149)
            addShot(3, -2, -92, 1, false);
        if(frame == 172)
        {
            addShot(2, 95, -99, 1, false);
            addShot(2, 81, -63, 1, false);
        }
        if(frame == 296)
        {
            addShot(2, -32, -243, 1, false);
            addShot(2, -22, -211, 1, false);
            addShot(2, -16, -181, 1, false);
            addShot(3, 34, -135, 1, false);
            addShot(3, 17, -140, 1, false);
            addShot(3, 0, -143, 1, false);
            addShot(2, -8, -63, 1, false);
        }
        if(frame == 336)
            addShot(2, 34, -58, 1, false);
        if(frame == 376)
            addShot(2, 27, -58, 1, false);
        if(frame == 466)
        {
            addShot(2, 63, -143, 1, false);
            addShot(2, 58, -105, 1, false);
            addShot(2, 88, -241, 1, false);
            addShot(2, 78, -218, 1, false);
            addShot(2, 88, -183, 1, false);
            addShot(3, 103, -143, 1, false);
            addShot(3, 86, -141, 1, false);
            addShot(2, 94, -61, 1, false);
        }
        if(frame == 586)
        {
            addShot(2, -2, -99, 1, false);
            addShot(2, -22, -61, 1, false);
        }
        if(frame == 731)
        {
            addShot(2, -2, -124, 1, false);
            addShot(3, 0, -95, 1, false);
            addShot(3, 17, -97, 1, false);
            addShot(3, 34, -99, 1, false);
            addShot(3, 51, -99, 1, false);
            addShot(2, 45, -64, 1, false);
        }
        if(frame == 761)
            addShot(2, 41, -72, 1, false);
        if(frame == 827)
            addShot(2, -16, -48, 1, false);
        if(frame == 870)
        {
            addShot(2, 32, -145, 1, false);
            addShot(2, 23, -105, 1, false);
            addShot(3, 86, -137, 1, false);
            addShot(3, 103, -133, 1, false);
            addShot(3, 69, -139, 1, false);
            addShot(3, 52, -141, 1, false);
            addShot(2, 78, -81, 1, false);
            addShot(2, 95, -59, 1, false);
        }
        if(frame == 1076)
        {
            addShot(3, 0, -223, 1, false);
            addShot(3, 17, -223, 1, false);
            addShot(3, 34, -223, 1, false);
            addShot(3, 51, -223, 1, false);
            addShot(3, 68, -223, 1, false);
            addShot(3, 85, -223, 1, false);
            addShot(3, 102, -223, 1, false);
            addShot(3, 0, -156, 1, false);
            addShot(3, 17, -156, 1, false);
            addShot(3, 34, -156, 1, false);
            addShot(3, 51, -156, 1, false);
            addShot(3, 68, -156, 1, false);
            addShot(3, 85, -156, 1, false);
            addShot(3, 102, -156, 1, false);
            addShot(2, -4, -99, 1, false);
            addShot(2, 36, -89, 1, false);
            addShot(2, 76, -93, 1, false);
            addShot(2, 86, -59, 1, false);
            addShot(2, -24, -69, 1, false);
        }
        // Types 19-22 each add a type 23 turret on their first update, and types 24-27 a type 28
        // piece. Each of these spawns therefore needs two free enemy slots out of 18.
        if(frame == 34 || frame == 250 || frame == 774)
            addEnemy(20, -27, -27);
        if(frame == 64)
            addEnemy(19, 116, -26);
        if(frame == 690)
            addEnemy(20, -27, -30);
        if(frame == 797)
            addEnemy(20, -27, -28);
        if(frame == 837 || frame == 953 || frame == 975)
            addEnemy(19, 116, -26);
        if(frame == 1015)
        {
            addEnemy(19, 126, -23);
            addEnemy(20, -37, -46);
        }
        if(frame == 296)
            addEnemy(21, 58, -30);
        if(frame == 494)
            addEnemy(22, 46, -28);
        if(frame == 704)
            addEnemy(21, 63, -30);
        if(frame == 877)
            addEnemyWithSpecial(22, 34, -28, 3);
        // Types 24 and 25 come in from the sides, and 26 and 27 from the top. Types 25 and 27
        // mirror the sideways motion of 24 and 26.
        if(frame == 70)
            addEnemy(24, -20, 35);
        if(frame == 80)
            addEnemy(24, -20, 5);
        if(frame == 100)
            addEnemy(25, 121, 35);
        if(frame == 110)
            addEnemy(25, 121, 5);
        if(frame == 130)
            addEnemy(26, 5, -20);
        if(frame == 142)
            addEnemy(26, 30, -20);
        if(frame == 154)
            addEnemy(26, 55, -20);
        if(frame == 184)
            addEnemy(27, 100, -20);
        if(frame == 196)
            addEnemy(27, 75, -20);
        if(frame == 208)
            addEnemy(27, 50, -20);
        if(frame == 290)
            addEnemy(24, -20, 35);
        if(frame == 300)
            addEnemy(24, -20, 5);
        if(frame == 320)
            addEnemy(25, 121, 35);
        if(frame == 330)
            addEnemy(25, 121, 5);
        if(frame == 390)
            addEnemy(26, 5, -20);
        if(frame == 402)
            addEnemy(26, 30, -20);
        if(frame == 414)
            addEnemy(26, 55, -20);
        if(frame == 444)
            addEnemy(27, 100, -20);
        if(frame == 456)
            addEnemy(27, 75, -20);
        if(frame == 468)
            addEnemy(27, 50, -20);
        if(frame == 590)
            addEnemy(26, 5, -20);
        if(frame == 602)
            addEnemy(26, 30, -20);
        if(frame == 614)
            addEnemy(26, 55, -20);
        if(frame == 644)
            addEnemy(27, 100, -20);
        if(frame == 656)
            addEnemy(27, 75, -20);
        if(frame == 668)
            addEnemy(27, 50, -20);
        if(frame == 730)
            addEnemy(24, -20, 35);
        if(frame == 740)
            addEnemy(24, -20, 5);
        if(frame == 760)
            addEnemy(25, 121, 35);
        if(frame == 770)
            addEnemy(25, 121, 5);
        if(frame == 820)
            addEnemy(26, 5, -20);
        if(frame == 832)
            addEnemy(26, 30, -20);
        if(frame == 844)
            addEnemy(26, 55, -20);
        if(frame == 874)
            addEnemy(27, 100, -20);
        if(frame == 886)
            addEnemy(27, 75, -20);
        if(frame == 898)
            addEnemy(27, 50, -20);
        if(frame == 620)
            addEnemyWithSpecial(4, 52, -47, 1);
        if(frame == 981)
            addEnemyWithSpecial(15, 32, -47, 2);
        if(frame == 1260)
            releaseEnemyImages();
        if(frame == 1302)
            loadBossImages();
        // Boss: types 37, 39, 40 and 41. Killing 40 or 41 leaves a type 42 wreck in its place.
        // When both are gone, killEnemy puts type 38 at type 39's position, and destroying 38 ends
        // the stage.
        if(frame == 1320)
        {
            addEnemy(37, 23, -68);
            addEnemy(39, 42, -78);
            addEnemy(40, 7, -72);
            addEnemy(41, 86, -72);
        }
    }

    /**
     * Stage 3 script. Types 17 and 18 are drawn between background layers by
     * drawBackground, not by drawEnemies.
     */
    private void spawnStage3Events()
    {
        // One column of six wrapping tiles placed at y -30 to 120 in 30-pixel steps. Like the
        // stage 2 ground, each tile jumps up 178 once past 128.
        if(frame == 0)
        {
            addShot(0, 0, -30, 1, true);
            addShot(0, 0, 0, 1, true);
            addShot(0, 0, 30, 1, true);
            addShot(0, 0, 60, 1, true);
            addShot(0, 0, 90, 1, true);
            addShot(0, 0, 120, 1, true);
        }
        if(frame == 80)
            addShot(2, 0, -34, 1, false);
        // Grids of image 1 tiles in 30-pixel steps, plus image 2 and 3 pieces, scroll down with
        // the ground and are removed past 128. drawBackground draws the image 2 pieces over types
        // 17 and 18.
        if(frame == 110)
        {
            addShot(1, 0, -34, 1, false);
            addShot(1, 30, -34, 1, false);
            addShot(1, 60, -34, 1, false);
            addShot(1, 90, -34, 1, false);
            addShot(1, 0, -64, 1, false);
            addShot(1, 30, -64, 1, false);
            addShot(1, 60, -64, 1, false);
            addShot(1, 90, -64, 1, false);
            addShot(1, 0, -94, 1, false);
            addShot(1, 30, -94, 1, false);
            addShot(1, 60, -94, 1, false);
            addShot(1, 90, -94, 1, false);
            addShot(1, 0, -124, 1, false);
            addShot(1, 30, -124, 1, false);
            addShot(1, 60, -124, 1, false);
            addShot(1, 90, -124, 1, false);
        }
        if(frame == 228)
            addShot(3, 0, -17, 1, false);
        if(frame == 404)
            addShot(2, 0, -42, 1, false);
        if(frame == 434)
        {
            addShot(1, 0, -42, 1, false);
            addShot(1, 30, -42, 1, false);
            addShot(1, 60, -42, 1, false);
            addShot(1, 90, -42, 1, false);
            addShot(1, 0, -72, 1, false);
            addShot(1, 30, -72, 1, false);
            addShot(1, 60, -72, 1, false);
            addShot(1, 90, -72, 1, false);
            addShot(1, 0, -102, 1, false);
            addShot(1, 30, -102, 1, false);
            addShot(1, 60, -102, 1, false);
            addShot(1, 90, -102, 1, false);
        }
        if(frame == 528)
            addShot(3, 0, -17, 1, false);
        if(frame == 624)
        {
            addShot(1, 0, -59, 1, false);
            addShot(1, 30, -59, 1, false);
            addShot(1, 60, -59, 1, false);
            addShot(1, 90, -59, 1, false);
            addShot(1, 0, -89, 1, false);
            addShot(1, 30, -89, 1, false);
            addShot(1, 60, -89, 1, false);
            addShot(1, 90, -89, 1, false);
            addShot(1, 0, -119, 1, false);
            addShot(1, 30, -119, 1, false);
            addShot(1, 60, -119, 1, false);
            addShot(1, 90, -119, 1, false);
            addShot(2, 0, -29, 1, false);
            addShot(3, 0, -131, 1, false);
        }
        if(frame == 906)
            addShot(2, 0, -53, 1, false);
        if(frame == 936)
        {
            addShot(1, 0, -53, 1, false);
            addShot(1, 30, -53, 1, false);
            addShot(1, 60, -53, 1, false);
            addShot(1, 90, -53, 1, false);
            addShot(1, 0, -83, 1, false);
            addShot(1, 30, -83, 1, false);
            addShot(1, 60, -83, 1, false);
            addShot(1, 90, -83, 1, false);
            addShot(1, 0, -113, 1, false);
            addShot(1, 30, -113, 1, false);
            addShot(1, 60, -113, 1, false);
            addShot(1, 90, -113, 1, false);
        }
        if(frame == 1038)
            addShot(3, 0, -17, 1, false);
        // Type 13 enters from the left and type 14 from the right, in columns of three spaced 15
        // frames apart.
        if(frame == 24 || frame == 70 || frame == 450 || frame == 490)
            addEnemy(13, -12, -35);
        if(frame == 39 || frame == 85 || frame == 465 || frame == 505)
            addEnemy(13, -12, -10);
        if(frame == 54 || frame == 100 || frame == 480 || frame == 520)
            addEnemy(13, -12, 15);
        if(frame == 69 || frame == 115 || frame == 495)
            addEnemy(14, 120, -35);
        if(frame == 84 || frame == 130 || frame == 510)
            addEnemy(14, 120, -10);
        if(frame == 99 || frame == 145 || frame == 525)
            addEnemy(14, 120, 15);
        // Types 2, 3, 13 and 14 draw from slot 0, and types 0 and 1 from slot 1. Slot 0 goes here
        // after the last type 14 from frame 145 has run its 52 frames. It comes back at 420, once
        // the last type 1 from 350 has left at 389.
        if(frame == 220)
        {
            releaseEnemyImage(0);
            loadEnemyImage(1, "e1-scr");
        }
        if(frame == 420)
        {
            releaseEnemyImage(1);
            loadEnemyImage(0, "e1-rot");
        }
        if(frame == 250)
            addEnemy(1, 10, -20);
        if(frame == 260)
            addEnemy(1, 40, -20);
        if(frame == 270)
            addEnemy(1, 70, -20);
        if(frame == 290)
            addEnemy(0, 90, -20);
        if(frame == 300)
            addEnemy(0, 60, -20);
        if(frame == 310)
            addEnemy(0, 30, -20);
        if(frame == 330)
            addEnemy(1, 10, -20);
        if(frame == 340)
            addEnemy(1, 40, -20);
        if(frame == 350)
            addEnemy(1, 70, -20);
        if(frame == 150)
        {
            addEnemy(15, -20, -46);
            addEnemy(16, 110, -46);
        }
        if(frame == 450)
            releaseEnemyImage(3);
        if(frame == 480)
            loadEnemyImage(2, "e3-multi");
        if(frame == 500)
            addEnemyWithSpecial(16, 110, -46, 1);
        if(frame == 634)
            addEnemy(15, -20, -46);
        if(frame == 700)
            addEnemy(16, 110, -46);
        if(frame == 764)
            addEnemyWithSpecial(15, -20, -46, 3);
        if(frame == 925)
            addEnemy(15, 30, -46);
        if(frame == 975)
            addEnemyWithSpecial(16, 90, -47, 2);
        // Slot 2 (types 15 and 16) goes once the pair from frame 150 has left at 278. Slot 3 is
        // then loaded for types 17 and 18. The type 18 pair from 390 rises for 55 frames and is
        // gone by 445, before slot 3 is released at 450.
        if(frame == 300)
            releaseEnemyImage(2);
        if(frame == 360)
            loadEnemyImage(3, "e4-sub");
        if(frame == 390)
        {
            addEnemy(18, 30, 120);
            addEnemy(18, 80, 120);
        }
        // Slot 0 goes once the last type 14 from 525 has left at 577, and slot 3 comes back for
        // the type 17 and 18 waves that follow.
        if(frame == 590)
        {
            releaseEnemyImage(0);
            loadEnemyImage(3, "e4-sub");
        }
        if(frame == 600)
            addEnemy(17, 30, -33);
        if(frame == 611)
            addEnemy(17, 60, -33);
        if(frame == 900)
        {
            addEnemy(18, 0, 130);
            addEnemy(18, 20, 120);
            addEnemy(18, 70, 120);
            addEnemy(18, 90, 130);
        }
        if(frame == 1127)
            addEnemy(17, 20, -20);
        if(frame == 1146)
            addEnemy(17, 70, -17);
        if(frame == 1201)
            addEnemy(17, 7, -20);
        if(frame == 1207)
        {
            addEnemy(18, 0, 130);
            addEnemy(18, 20, 120);
            addEnemy(18, 70, 120);
            addEnemy(18, 90, 130);
        }
        if(frame == 1216)
            addEnemy(17, 47, -10);
        if(frame == 1232)
            addEnemy(17, 88, -16);
        if(frame == 1261)
            addEnemy(17, 26, -27);
        if(frame == 1277)
            addEnemy(17, 66, -27);
        if(frame == 1312)
            addEnemy(17, 93, -27);
        if(frame == 1329)
            addEnemy(17, 38, -37);
        if(frame == 1500)
            releaseEnemyImages();
        if(frame == 1542)
            loadBossImages();
        // Same layout as the stage 1 boss, with 29, 31 and 32 in place of 7, 9 and 10. killEnemy
        // turns 31 and 32 into wrecks 33 and 34 and adds type 30 as the last piece. In this stage
        // the body also calls in types 35 and 36.
        if(frame == 1560)
        {
            addEnemy(6, 17, -50);
            addEnemy(29, 38, -98);
            addEnemy(31, 33, -47);
            addEnemy(32, 60, -47);
        }
    }

    private void updateStage()
    {
        // Frame 0 is skipped, so the script's frame-0 setup runs before anything moves. From then
        // on each pass updates, resolves collisions and draws in that order, so the picture shows
        // the state after this frame's hits.
        if(frame > 0)
        {
            // Autofire: firing is forced on every frame and patternTimer
            // alone decides when volleys leave.
            if(savedAutofireEnabled)
                firing = true;
            updateLayers();
            updateEnemies();
            moveBullets();
            updateEffects();
            movePlayer();
            updateItem();
            if(firing && endTimer < 20)
            {
                firePilotWeapons();
                // Manual burst: each FIRE press gives one firePilotWeapons call per frame until
                // fireCount reaches 3 (pilot 0) or 9 (pilot 1). patternTimer advances on every
                // call but the last, and keyPressed advanced it once, so a burst covers 3 or 9
                // consecutive values. Exactly one main volley therefore leaves per press; for
                // pilot 0, values 4, 5 and 6 fire on 6.
                if(!savedAutofireEnabled)
                {
                    if(pilot.index == 0 && fireCount == 3 || pilot.index == 1 && fireCount == 9)
                    {
                        firing = false;
                        fireCount = 0;
                    } else
                    {
                        fireCount++;
                        patternTimer++;
                    }
                } else
                {
                    patternTimer++;
                }
            }
            checkPlayerCollisions();
            checkBulletHits();
            drawBackground();
            drawEnemies();
            drawBullets();
            drawEffects();
            drawPlayer();
            drawItem();
            drawHud();
            // The stage label shows on frames 10 to 20.
            if(frame >= 10 && frame <= 20)
                drawSmallText((new StringBuffer()).append(LanguageMenu.strings[5]).append(" ").append(String.valueOf(stage)).toString(), 60, 64, 17);
            // Once the final boss kill has set endTimer to 1, it counts up every frame.
            if(endTimer >= 1)
                endTimer++;
            // At 10 the enemy sheets are freed and the large font and punctuation sheets reloaded
            // for the result screen.
            if(endTimer == 10)
            {
                releaseEnemyImages();
                try
                {
                    fontImages[0] = loadNamedImage("font1");
                    fontImages[2] = loadNamedImage("fontex");
                }
                catch(Exception exception) { }
            }
            if(endTimer == 37)
            {
                int maxScoreUnit = 0;
                if(stage == 1)
                    maxScoreUnit = 100;
                if(stage == 2)
                    maxScoreUnit = 100;
                if(stage == 3)
                    maxScoreUnit = 100;
                // The bonus is 10 per energy point, 200 per bomb, and, with the divisor 100, 10
                // per kill. Energy 60, 2 bombs and 40 kills give 600 + 400 + 400 = 1400, which is
                // added to score before the result screen.
                bonus = pilot.energy * 10 + pilot.bombs * 200 + (enemiesKilled * 1000) / maxScoreUnit;
                score += bonus;
                screenState = 6;
            }
        }
        // frame advances on every call, including frame 0.
        frame++;
    }

    // Fires a bullet from the enemy towards the player's current direction.
    private void fireAimedShot(int enemyIndex, int atFrame)
    {
        // Fires once, on frame phase + atFrame. Sectors 1-9 from directionTo map to fan types 16-24,
        // and 10 and 11 reuse 24 and 16. An enemy up and to the left of the ship at equal
        // distances gives sector 3 and type 18, which moves (3,3) towards it.
        if(frame == enemies[enemyIndex].phase + atFrame)
            switch(directionTo(pilot.x, pilot.y, pilot.width, pilot.height, enemies[enemyIndex].elapsed, enemies[enemyIndex].delay, enemyW[enemies[enemyIndex].type], enemyH[enemies[enemyIndex].type]))
            {
            case 1:
                addBullet(16, enemies[enemyIndex].elapsed + 6, enemies[enemyIndex].delay + 2, 10, false);
                break;

            case 2:
                addBullet(17, enemies[enemyIndex].elapsed + 6, enemies[enemyIndex].delay + 2, 10, false);
                break;

            case 3:
                addBullet(18, enemies[enemyIndex].elapsed + 6, enemies[enemyIndex].delay + 2, 10, false);
                break;

            case 4:
                addBullet(19, enemies[enemyIndex].elapsed + 6, enemies[enemyIndex].delay + 2, 10, false);
                break;

            case 5:
                addBullet(20, enemies[enemyIndex].elapsed + 6, enemies[enemyIndex].delay + 2, 10, false);
                break;

            case 6:
                addBullet(21, enemies[enemyIndex].elapsed + 6, enemies[enemyIndex].delay + 2, 10, false);
                break;

            case 7:
                addBullet(22, enemies[enemyIndex].elapsed + 6, enemies[enemyIndex].delay + 2, 10, false);
                break;

            case 8:
                addBullet(23, enemies[enemyIndex].elapsed + 6, enemies[enemyIndex].delay + 2, 10, false);
                break;

            case 9:
                addBullet(24, enemies[enemyIndex].elapsed + 6, enemies[enemyIndex].delay + 2, 10, false);
                break;

            case 10:
                addBullet(24, enemies[enemyIndex].elapsed + 6, enemies[enemyIndex].delay + 2, 10, false);
                break;

            case 11:
                addBullet(16, enemies[enemyIndex].elapsed + 6, enemies[enemyIndex].delay + 2, 10, false);
                break;

            default:
                break;
            }
    }

    // Sweeps a fan of bullets (types 44, 45, 30..39) from the enemy, one every two frames.
    private void fireSweep(int distance, int totalLength, int enemyIndex, int totalDeltaHalf)
    {
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf)
            addBullet(44, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 2)
            addBullet(45, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 4)
            addBullet(30, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 6)
            addBullet(31, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 8)
            addBullet(32, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 10)
            addBullet(33, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 12)
            addBullet(34, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 14)
            addBullet(35, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 16)
            addBullet(36, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 18)
            addBullet(37, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 20)
            addBullet(38, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 22)
            addBullet(39, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
    }

    // Same fan as fireSweep, swept in the opposite direction.
    private void fireReverseSweep(int distance, int totalLength, int enemyIndex, int totalDeltaHalf)
    {
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf)
            addBullet(39, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 2)
            addBullet(38, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 4)
            addBullet(37, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 6)
            addBullet(36, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 8)
            addBullet(35, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 10)
            addBullet(34, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 12)
            addBullet(33, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 14)
            addBullet(32, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 16)
            addBullet(31, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 18)
            addBullet(30, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 20)
            addBullet(45, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
        else
        if(frame == enemies[enemyIndex].phase + totalDeltaHalf + 22)
            addBullet(44, enemies[enemyIndex].elapsed + distance, enemies[enemyIndex].delay + totalLength, 8, false);
    }

    // Returns the sector (1-11) in which the second rectangle lies relative to the first.
    private int directionTo(int x1, int y1, int width1, int height1, int x2, int y2, 
            int width2, int height2)
    {
        // The default 5 means the horizontal spans overlap: the second rectangle is straight
        // above, straight below or overlapping. Left of the first gives 1 when the rows overlap,
        // 2, 3 or 4 above-left from mostly sideways to mostly vertical, or 11 below-left. The
        // right side mirrors this with 9, then 8, 7 and 6, and 10.
        int bias = 5;
        if(x2 + width2 < x1)
        {
            bias = 1;
            if(y2 + height2 < y1)
            {
                if(absolute(x1 - (x2 + width2)) > absolute(y1 - (y2 + height2)))
                    bias = 2;
                if(absolute(x1 - (x2 + width2)) < absolute(y1 - (y2 + height2)))
                    bias = 4;
                // Gaps within 4 pixels of each other count as diagonal and override the two tests
                // above. A horizontal gap of 10 and a vertical gap of 12 differ by 2 and give 3.
                if(absolute(x1 - (x2 + width2)) - absolute(y1 - (y2 + height2)) >= -4 && absolute(x1 - (x2 + width2)) - absolute(y1 - (y2 + height2)) <= 4)
                    bias = 3;
            } else
            if(y2 > y1 + height1)
                bias = 11;
        } else
        if(x2 > x1 + width1)
        {
            bias = 9;
            if(y2 + height2 < y1)
            {
                if(absolute(x1 + width1 - x2) > absolute(y1 - (y2 + height2)))
                    bias = 8;
                if(absolute(x1 + width1 - x2) < absolute(y1 - (y2 + height2)))
                    bias = 6;
                if(absolute(x1 + width1 - x2) - absolute(y1 - (y2 + height2)) >= -4 && absolute(x1 + width1 - x2) - absolute(y1 - (y2 + height2)) <= 4)
                    bias = 7;
            } else
            if(y2 > y1 + height1)
                bias = 10;
        }
        return bias;
    }

    // Like directionTo, but also tells apart the sectors below the first rectangle (1-16).
    private int directionToDetailed(int x1, int y1, int width1, int height1, int x2, int y2, 
            int width2, int height2)
    {
        // Sectors run clockwise from 1 (left) through 5 (above), 9 (right) and 13 (below), with
        // three per diagonal. Callers add 29 to get the bullet type 30-45 that heads from the
        // second rectangle toward the first. Sector 1 gives type 30, moving (3,0); sector 5 gives
        // type 34, moving (0,3); sector 13 gives type 42, moving (0,-3).
        int bias = 5;
        if(x2 + width2 < x1)
        {
            bias = 1;
            if(y2 + height2 < y1)
            {
                if(absolute(x1 - (x2 + width2)) > absolute(y1 - (y2 + height2)))
                    bias = 2;
                if(absolute(x1 - (x2 + width2)) < absolute(y1 - (y2 + height2)))
                    bias = 4;
                if(absolute(x1 - (x2 + width2)) - absolute(y1 - (y2 + height2)) >= -4 && absolute(x1 - (x2 + width2)) - absolute(y1 - (y2 + height2)) <= 4)
                    bias = 3;
            } else
            if(y2 > y1 + height1)
            {
                if(absolute(x1 - (x2 + width2)) < absolute(y1 + height1 - y2))
                    bias = 14;
                if(absolute(x1 - (x2 + width2)) > absolute(y1 + height1 - y2))
                    bias = 16;
                if(absolute(x1 - (x2 + width2)) - absolute(y1 + height1 - y2) >= -4 && absolute(x1 - (x2 + width2)) - absolute(y1 + height1 - y2) <= 4)
                    bias = 15;
            }
        } else
        if(x2 > x1 + width1)
        {
            bias = 9;
            if(y2 + height2 < y1)
            {
                if(absolute(x1 + width1 - x2) < absolute(y1 - (y2 + height2)))
                    bias = 6;
                if(absolute(x1 + width1 - x2) > absolute(y1 - (y2 + height2)))
                    bias = 8;
                if(absolute(x1 + width1 - x2) - absolute(y1 - (y2 + height2)) >= -4 && absolute(x1 + width1 - x2) - absolute(y1 - (y2 + height2)) <= 4)
                    bias = 7;
            } else
            if(y2 > y1 + height1)
            {
                if(absolute(x1 + width1 - x2) > absolute(y1 + height1 - y2))
                    bias = 10;
                if(absolute(x1 + width1 - x2) < absolute(y1 + height1 - y2))
                    bias = 12;
                if(absolute(x1 + width1 - x2) - absolute(y1 + height1 - y2) >= -4 && absolute(x1 + width1 - x2) - absolute(y1 + height1 - y2) <= 4)
                    bias = 11;
            }
        } else
        if(y2 + height2 < y1)
            bias = 5;
        else
        if(y2 > y1 + height1)
            bias = 13;
        return bias;
    }

    /**
     * Volleys keyed on patternTimer. Pilot 0 (from frame 3) fires twin type 0 shots every 3 ticks,
     * plus side shots by weapon level. Pilot 1 (from frame 9) fires the long type 10 shot every 9
     * ticks, plus type 0 pairs by level. The fourth argument is the damage each bullet deals.
     */
    private void firePilotWeapons()
    {
        if(pilot.index == 0 && frame >= 3)
        {
            if(patternTimer % 3 == 0)
            {
                addBullet(0, pilot.x + 1, pilot.y - 5, 1, true);
                addBullet(0, pilot.x + 15, pilot.y - 5, 1, true);
            }
            // Example at level 2 with autofire: twin shots every 3 frames and a four-way spread
            // every 15. The side shots deal 2 each.
            if(pilot.level == 1 && patternTimer % 14 == 0) 
            {
                addBullet(1, pilot.x - 4, pilot.y - 5, 2, true);
                addBullet(3, pilot.x + 18, pilot.y - 5, 2, true);
            }
            if(pilot.level == 2 && patternTimer % 15 == 0)
            {
                addBullet(6, pilot.x - 4, pilot.y - 5, 2, true);
                addBullet(1, pilot.x + 1, pilot.y - 5, 2, true);
                addBullet(3, pilot.x + 15, pilot.y - 5, 2, true);
                addBullet(7, pilot.x + 18, pilot.y - 5, 2, true);
            }
            if(pilot.level == 3 && patternTimer % 17 == 0)
            {
                addBullet(6, pilot.x - 6, pilot.y - 5, 2, true);
                addBullet(1, pilot.x + 1, pilot.y - 5, 2, true);
                addBullet(4, pilot.x + 1, pilot.y - 7, 2, true);
                addBullet(5, pilot.x + 15, pilot.y - 7, 2, true);
                addBullet(3, pilot.x + 15, pilot.y - 5, 2, true);
                addBullet(7, pilot.x + 20, pilot.y - 5, 2, true);
            }
        } else
        if(pilot.index == 1 && frame >= 9)
        {
            if(patternTimer % 9 == 0)
                addBullet(10, pilot.x + 7, pilot.y - 20, 2, true);
            // Level 1 staggers the two side shots: the left one fires when the timer is 4 mod 7
            // and the right one when it is 0 mod 7.
            if(pilot.level == 1)
            {
                if((patternTimer + 3) % 7 == 0)
                    addBullet(0, pilot.x - 1, pilot.y - 5, 1, true);
                if(patternTimer % 7 == 0)
                    addBullet(0, pilot.x + 17, pilot.y - 5, 1, true);
            }
            if(pilot.level == 2 && patternTimer % 5 == 0)
            {
                addBullet(0, pilot.x - 1, pilot.y - 5, 1, true);
                addBullet(0, pilot.x + 17, pilot.y - 5, 1, true);
            }
            if(pilot.level == 3 && patternTimer % 7 == 0)
            {
                addBullet(0, pilot.x - 5, pilot.y - 3, 1, true);
                addBullet(0, pilot.x - 1, pilot.y - 7, 1, true);
                addBullet(0, pilot.x + 17, pilot.y - 7, 1, true);
                addBullet(0, pilot.x + 21, pilot.y - 3, 1, true);
            }
        }
    }

    /**
     * Draws the pilot portrait (13 or 14 wide), the bomb count and a 50-pixel energy bar. The bar
     * is shown by covering: a rectangle (100 - energy) / 2 pixels tall from its top is filled
     * black, or red when energy is 30 or less, on two of every four frames. Energy 40 covers 30
     * pixels.
     */
    private void drawHud()
    {
	    if(pilot.index == 1) {
	        drawImageAtOffset(hudIconImage, 1, 1, 13, 15, 0, 0);
	    } else if(pilot.index == 0) {
	        drawImageAtOffset(hudIconImage, 1, 1, 14, 15, 13, 0);
	    }
        // With no bombs left, the X icon is drawn over the portrait.
        if(pilot.bombs == 0)
            backGraphics.drawImage(xIconImage, 2, 3, 20);
        drawSmallText((new StringBuffer()).append("x").append(String.valueOf(pilot.bombs)).toString(), 1, 16, 20);
        backGraphics.drawImage(energyIconImage, 1, 25, 20);
        if(pilot.energy <= 30 && (frame % 4 == 0 || frame % 4 == 1))
            backGraphics.setColor(224, 0, 0);
        else
            backGraphics.setColor(0);
        backGraphics.fillRect(3, 27, 3, (100 - pilot.energy) / 2);
        // drawPlayer has already advanced hitFlash when this runs, so the bar flashes white on the
        // first and third frames after a hit.
        if(hitFlash == 2 || hitFlash == 4)
        {
            backGraphics.setColor(0xffffff);
            backGraphics.fillRect(3, 27, 3, 50);
        }
    }

	/**
	 * Exit screen: a black background, the logo centred, and three lines in the device's small
	 * system font. paint calls it only in state 22.
	 */
	private void drawCopyrightScreen() 
	{
		backGraphics.setColor(0);
		backGraphics.fillRect(0, 0, 120, 128);
		System.out.println("Tag Logo 1");
		backGraphics.drawImage(logoImage, 60, 64, 3);
		System.out.println("Tag Logo 2");
		backGraphics.setColor(0xffffff);
		Font font = Font.getFont(0, 0, 8);
		backGraphics.setFont(font);
		backGraphics.drawString("Copyright 2004", 60, 14, 17);
		backGraphics.drawString("Example Games, Inc", 60, 26, 17);
		backGraphics.drawString("games.example/topgun2", 60, 112, 33);
	}

    /**
     * Draws intro step subState. Step 1 plays a whole logo animation by itself, drawing, flushing
     * and sleeping inside its own loop. Step 8 shows the licensor image, and steps 5 and 20 clear
     * to black. Other early steps draw nothing, leaving the buffer as it was. From 25 on, the
     * title screen is redrawn with a blinking prompt.
     */
    private void drawIntroScene()
    {
        if(subState == 1)
        {
            int direction = 24;
            int padding = 10;
            int speed = 5;
            int imageHeight = 22;
            int dumpWidth = 120;
            int dumpHeight = 128;
            int midWidth = dumpWidth >> 1;
            int midHeight = dumpHeight >> 1;
            int resHeight = 29 - imageHeight;
            int offsetY = midHeight - (imageHeight >> 1);
            int offsetOR = midWidth - 60;
            int offsetIR = offsetOR + 120 - padding;
            // xCenter walks from 120 down to -60 in steps of 5: 37 frames at 100 ms. While it is 0
            // or more, a 24-wide band at xCenter shows the logo, and the part from xCenter + 22 to
            // 110 shows it centred. Below 0, two white 1-pixel lines under the logo move 5 pixels
            // further apart each step, and the last step draws the logo alone.
            for(int xCenter = dumpWidth; xCenter >= -midWidth; xCenter -= speed)
            {
                backGraphics.setColor(0);
                backGraphics.fillRect(0, 0, dumpWidth, dumpHeight);
                backGraphics.setClip(0, offsetY, dumpWidth, imageHeight);
                if(xCenter >= offsetOR)
                {
                    backGraphics.clipRect(xCenter + (direction - 2), offsetY, offsetIR - (xCenter + (direction - 2)), imageHeight);
                    backGraphics.drawImage(logoImage, midWidth, offsetY, 17);
                    backGraphics.setClip(0, offsetY, dumpWidth, imageHeight);
                    backGraphics.clipRect(xCenter, offsetY, direction, imageHeight);
                    backGraphics.drawImage(logoImage, xCenter, offsetY, 20);
                } else
                if(xCenter == 0x80000000)
                {
                    backGraphics.drawImage(logoImage, midWidth, offsetY, 17);
                } else
                if(offsetOR - xCenter < midWidth)
                {
                    backGraphics.drawImage(logoImage, midWidth, offsetY, 17);
                    backGraphics.setColor(0xffffff);
                    backGraphics.setClip(midWidth - (offsetOR - xCenter), offsetY + imageHeight, 1 + ((offsetOR - xCenter) << 1), resHeight);
                    backGraphics.fillRect(midWidth - (offsetOR - xCenter), offsetY + imageHeight, 1, resHeight);
                    backGraphics.fillRect(midWidth + (offsetOR - xCenter), offsetY + imageHeight, 1, resHeight);
                    backGraphics.drawImage(logoImage, midWidth, offsetY, 17);
                } else
                {
                    backGraphics.setClip(0, offsetY, dumpWidth, imageHeight + resHeight);
                    backGraphics.drawImage(logoImage, midWidth, offsetY, 17);
                }
                backGraphics.setClip(0, 0, 120, 128);
                flushFrame();
                sleep(100);
            }

        } else
        if(subState != 5 && subState != 20)
        {
            if(subState == 8)
            {
                System.out.println("Drawing Example Films Graphic");
                backGraphics.drawImage(licensorImage, 33, 41, 20);
            } else
            if(subState >= 25)
            {
                if(subState == 25)
                {
                    drawPanel(0, 0, 120, 128);
                    backGraphics.drawImage(openImage, 0, 25, 20);
                }
                // subState % 8 == 0 draws the prompt and % 8 == 4 redraws without it, so the
                // prompt blinks with a period of 8 passes.
                if(subState % 8 == 0)
                {
                    drawPanel(0, 0, 120, 128);
                    backGraphics.drawImage(openImage, 0, 25, 20);
                    drawSmallText(LanguageMenu.strings[4], 60, 114, 17);
                }
                if(subState % 8 == 4)
                {
                    drawPanel(0, 0, 120, 128);
                    backGraphics.drawImage(openImage, 0, 25, 20);
                }
            }
        } else
        {
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, 120, 128);
        }
    }

    /**
     * Shows the pilot picked by menuIndex (0 or 1): a name bar in the pilot's colour, and three
     * yellow bars, 20/15/10 or 10/20/15 long, beside the three labelled rows. It also shows frame
     * 2 of the ship and a preview of its shots.
     */
    private void drawPilotSelect()
    {
        drawPanel(0, 0, 120, 128);
        backGraphics.setColor(56, 106, 187);
        backGraphics.fillRect(4, 4, 112, 17);
        drawLargeTextAt(menuTitle, 60, 6, 17);
        backGraphics.setColor(0);
        backGraphics.fillRect(4, 33, 112, 83);
        drawSmallText(LanguageMenu.strings[6], 11, 59, 20);
        drawSmallText(LanguageMenu.strings[7], 11, 69, 20);
        drawSmallText(LanguageMenu.strings[8], 11, 79, 20);
        if(menuIndex == 0)
        {
            backGraphics.setColor(163, 31, 0);
            backGraphics.fillRect(5, 34, 110, 17);
            drawLargeTextAt("maverick", 60, 36, 17);
            backGraphics.setColor(255, 192, 0);
            backGraphics.fillRect(65, 60, 20, 5);
            backGraphics.fillRect(65, 70, 15, 5);
            backGraphics.fillRect(65, 80, 10, 5);
            drawClippedImage(playerImage, 91, 90, 19, 20, 2);
            drawImageAtOffset(hudIconImage, 35, 90, 14, 15, 13, 0);
            backGraphics.drawImage(bulletImages[5], 95, 58, 20);
            backGraphics.drawImage(bulletImages[5], 95, 77, 20);
            backGraphics.drawImage(bulletImages[5], 104, 58, 20);
            backGraphics.drawImage(bulletImages[5], 104, 77, 20);
        } else
        if(menuIndex == 1)
        {
            backGraphics.setColor(0, 27, 163);
            backGraphics.fillRect(5, 34, 110, 17);
            drawLargeTextAt("iceman", 60, 36, 17);
            backGraphics.setColor(255, 192, 0);
            backGraphics.fillRect(65, 60, 10, 5);
            backGraphics.fillRect(65, 70, 20, 5);
            backGraphics.fillRect(65, 80, 15, 5);
            drawImageAtOffset(bulletImages[7], 99, 55, 5, 48, 0, 0);
            drawClippedImage(playerAltImage, 91, 90, 19, 20, 2);
            drawImageAtOffset(hudIconImage, 35, 90, 13, 15, 0, 0);
        }
        drawMenuArrowOff(107, 38);
        drawMenuArrowOn(8, 38);
    }

    /**
     * The highlight is three nested rectangles that move 14 pixels per row. That matches the three
     * items at y 48, 62 and 76 and the three menuIndex values keyPressed allows in state 12.
     */
    private void drawPauseMenu()
    {
        backGraphics.setColor(0xffffff);
        backGraphics.fillRect(18, 44 + menuIndex * 14, 87, 15);
        backGraphics.setColor(150, 157, 192);
        backGraphics.fillRect(19, 45 + menuIndex * 14, 85, 13);
        backGraphics.setColor(78, 85, 137);
        backGraphics.fillRect(20, 46 + menuIndex * 14, 83, 11);
        drawSmallText(LanguageMenu.strings[9], 60, 28, 17);
        drawSmallText(LanguageMenu.strings[10], 23, 48, 20);
        drawSmallText(LanguageMenu.strings[11], 23, 62, 20);
        drawSmallText(LanguageMenu.strings[12], 23, 76, 20);
    }

    /**
     * Six items 16 pixels apart from y 18, matching the 0-5 wrap in keyPressed. The cursor shifts
     * right by 0, 3 or 6 pixels with tick % 3, so it jitters from pass to pass.
     */
    private void drawMainMenu()
    {
        String items[] = {
            LanguageMenu.strings[13], LanguageMenu.strings[14], LanguageMenu.strings[15], LanguageMenu.strings[16], LanguageMenu.strings[17], LanguageMenu.strings[18]
        };
        drawPanel(0, 0, 120, 128);
        backGraphics.drawImage(openImage, 0, 25, 20);
        drawPanel(10, 8, 100, 112);
        for(int idx = 0; idx <= 5; idx++)
            drawLargeTextAt(items[idx], 34, 18 + idx * 16, 20);

        drawMenuArrowOff(18 + tick % 3 * 3, 19 + menuIndex * 16);
    }

    /**
     * Rows: the autofire and music toggles, then OK and cancel at y 85 and 95. keyPressed
     * cycles menuIndex over 0-3 in the same order. The values shown are the live copies, not the
     * saved ones.
     */
    private void drawOptionsScreen()
    {
        drawPanel(0, 0, 120, 128);
        backGraphics.setColor(56, 106, 187);
        backGraphics.fillRect(4, 4, 112, 17);
        drawLargeText(LanguageMenu.strings[15], 60, 6, 17);
        drawSmallText(LanguageMenu.strings[19], 28, 36, 20);
        if(autofireEnabled)
            drawSmallText((new StringBuffer()).append(" - ").append(LanguageMenu.strings[20]).toString(), 28, 46, 20);
        else
            drawSmallText((new StringBuffer()).append(" - ").append(LanguageMenu.strings[21]).toString(), 28, 46, 20);
        drawSmallText(LanguageMenu.strings[46], 28, 56, 20);
        if(musicEnabled)
            drawSmallText((new StringBuffer()).append(" - ").append(LanguageMenu.strings[20]).toString(), 28, 66, 20);
        else
            drawSmallText((new StringBuffer()).append(" - ").append(LanguageMenu.strings[21]).toString(), 28, 66, 20);
        drawSmallText(LanguageMenu.strings[22], 28, 86, 20);
        drawSmallText(LanguageMenu.strings[23], 28, 96, 20);
        switch(menuIndex)
        {
        case 0:
            drawMenuArrowOff(8 + tick % 3 * 3, 35);
            break;

        case 1:
            drawMenuArrowOff(8 + tick % 3 * 3, 55);
            break;

        case 2:
            drawMenuArrowOff(8 + tick % 3 * 3, 85);
            break;

        case 3:
            drawMenuArrowOff(8 + tick % 3 * 3, 95);
            break;

        default:
            break;
        }
    }

    private void drawHighScores()
    {
        drawPanel(0, 0, 120, 128);
        backGraphics.setColor(56, 106, 187);
        backGraphics.fillRect(4, 4, 112, 17);
        drawLargeText(LanguageMenu.strings[24], 60, 6, 17);
        for(int idx = 0; idx <= 7; idx++)
            drawSmallText(String.valueOf(idx + 1), 8, 31 + idx * 10, 20);

        for(int idx = 0; idx <= 7; idx++)
            drawSmallText((new StringBuffer()).append(String.valueOf((char)highScoreNames[idx][0])).append(String.valueOf((char)highScoreNames[idx][1])).append(String.valueOf((char)highScoreNames[idx][2])).toString(), 20, 31 + idx * 10, 20);

        for(int idx = 0; idx <= 7; idx++)
            drawSmallText((new StringBuffer()).append(LanguageMenu.strings[25]).append(String.valueOf(highScoreStages[idx])).toString(), 44, 31 + idx * 10, 20);

        // Scores are right-aligned by padding to five 6-pixel cells. 800 has 3 digits and starts
        // at 79 + 12 = 91, 2500 starts at 85, and both end in the same column.
        for(int idx = 0; idx <= 7; idx++)
            drawSmallText(String.valueOf(highScores[idx]), 79 + 6 * (5 - String.valueOf(highScores[idx]).length()), 31 + idx * 10, 20);

        if(tick % 8 >= 0 && tick % 8 <= 3)
            drawSmallText(LanguageMenu.strings[4], 60, 114, 17);
    }

    /**
     * rankIndex is 0-7 here, and ranks 4 and below share one label. The white box marks the letter
     * being edited (menuIndex 0-2) or the arrow after the letters (3); each cell is 11 pixels wide
     * from x 39.
     */
    private void drawNameEntry()
    {
        String rankName = "";
        drawPanel(0, 0, 120, 128);
        if(rankIndex == 0)
            rankName = (new StringBuffer()).append(LanguageMenu.strings[26]).append(" ").toString();
        if(rankIndex == 1)
            rankName = (new StringBuffer()).append(LanguageMenu.strings[27]).append(" ").toString();
        if(rankIndex == 2)
            rankName = (new StringBuffer()).append(LanguageMenu.strings[28]).append(" ").toString();
        if(rankIndex >= 3)
            rankName = (new StringBuffer()).append(LanguageMenu.strings[29]).append(" ").toString();
        
        drawSmallText((new StringBuffer()).append(String.valueOf(rankIndex + 1)).append(rankName).append(String.valueOf(highScores[rankIndex])).append(" ").append(LanguageMenu.strings[32]).toString(), 60, 31, 17);
        drawSmallText(LanguageMenu.strings[30], 60, 41, 17);
        drawSmallText(LanguageMenu.strings[31], 60, 51, 17);
        backGraphics.setColor(0xaaaaaa);
        backGraphics.drawRect(28, 68, 63, 17);
        backGraphics.setColor(0xffffff);
        if(menuIndex == 0)
            backGraphics.drawRect(39, 69, 11, 15);
        
        if(menuIndex == 1)
            backGraphics.drawRect(50, 69, 11, 15);
        
        if(menuIndex == 2)
            backGraphics.drawRect(61, 69, 11, 15);
        
        if(menuIndex == 3)
            backGraphics.drawRect(72, 69, 11, 15);
        
        drawSmallText(String.valueOf((char)highScoreNames[rankIndex][0]), 41, 72, 20);
        drawSmallText(String.valueOf((char)highScoreNames[rankIndex][1]), 52, 72, 20);
        drawSmallText(String.valueOf((char)highScoreNames[rankIndex][2]), 63, 72, 20);
        drawMenuArrowOff(74, 71);
    }

    /**
     * Static help text: six lines of localized strings and the blinking prompt. Any key returns to
     * the main menu.
     */
    private void drawHelpScreen()
    {
        drawPanel(0, 0, 120, 128);
        backGraphics.setColor(56, 106, 187);
        backGraphics.fillRect(4, 4, 112, 17);
        drawLargeText(LanguageMenu.strings[33], 60, 6, 17);
        drawSmallText(LanguageMenu.strings[34], 8, 36, 20);
        drawSmallText(LanguageMenu.strings[35], 8, 46, 20);
        drawSmallText(LanguageMenu.strings[36], 8, 56, 20);
        drawSmallText(LanguageMenu.strings[37], 8, 70, 20);
        drawSmallText(LanguageMenu.strings[38], 8, 80, 20);
        drawSmallText(LanguageMenu.strings[39], 8, 90, 20);
        if(tick % 8 >= 0 && tick % 8 <= 3)
            drawSmallText(LanguageMenu.strings[4], 60, 114, 17);
    }

    /**
     * Shows credits page 0, 1 or 2 by subState, which keyPressed advances; the third press returns
     * to the menu.
     */
    private void drawCredits()
    {
        drawPanel(0, 0, 120, 128);
        backGraphics.setColor(56, 106, 187);
        backGraphics.fillRect(4, 4, 112, 17);
        drawLargeText(LanguageMenu.strings[17], 60, 6, 17);
        if(subState == 0)
        {
            drawSmallText("COPYRIGHT 2004", 6, 26, 20);
            drawSmallText("EXAMPLE FILMS", 6, 36, 20);
            drawSmallText("ALL RIGHTS", 6, 46, 20);
            drawSmallText("RESERVED.", 6, 56, 20);
            drawSmallText("PUBLISHED BY", 6, 66, 20);
            drawSmallText("EXAMPLE GAMES,INC", 6, 76, 20);
            drawSmallText("DEVELOPED BY", 6, 86, 20);
            drawSmallText("EXAMPLE GAMES DEV", 6, 96, 20);
        } else
        if(subState == 1)
        {
            drawSmallText("PRODUCER", 6, 26, 20);
            drawSmallText(" HAN,MIN-SEOK", 6, 36, 20);
            drawSmallText("GAME DESIGNER", 6, 46, 20);
            drawSmallText(" YOON,SO-RA", 6, 56, 20);
            drawSmallText("GRAPHIC ARTIST", 6, 66, 20);
            drawSmallText(" YOON,SO-RA", 6, 76, 20);
            drawSmallText("PROGRAMMER", 6, 86, 20);
            drawSmallText(" BAEK,DO-YUN", 6, 96, 20);
        } else
        if(subState == 2)
        {
            drawSmallText(TopGun2.appVersion, 6, 26, 20);
            drawSmallText("games.example/topgun2", 6, 46, 20);
        }
        if(tick % 8 >= 0 && tick % 8 <= 3)
            drawSmallText(LanguageMenu.strings[4], 60, 114, 17);
    }

    /**
     * Every line sits at a fixed y minus subState, so the whole block scrolls up as run adds 5 per
     * pass. The last line starts at y 290 and reaches the top of the screen at about subState 290,
     * just before run stops scrolling at 300.
     */
    private void drawEndCredits()
    {
        drawPanel(0, 0, 120, 128);
        drawLargeText((new StringBuffer()).append(LanguageMenu.strings[40]).append(" ").toString(), 60, 50 - subState, 17);
        drawLargeText(LanguageMenu.strings[41], 60, 70 - subState, 17);
        drawSmallText("PRODUCER", 3, 130 - subState, 20);
        drawSmallText("    HAN,MIN-SEOK", 3, 140 - subState, 20);
        drawSmallText("GAME DESIGNER", 3, 155 - subState, 20);
        drawSmallText("GRAPHIC ARTIST", 3, 165 - subState, 20);
        drawSmallText("    YOON,SO-RA", 3, 175 - subState, 20);
        drawSmallText("PROGRAMMER", 3, 190 - subState, 20);
        drawSmallText("    BAEK,DO-YUN", 3, 200 - subState, 20);
        drawSmallText("ENGINE PROGRAMMER", 3, 215 - subState, 20);
        drawSmallText("    SEO,TAE-GYU", 3, 225 - subState, 20);
        drawSmallText("SCRIPT DESIGNER", 3, 240 - subState, 20);
        drawSmallText("    OH,YE-RIN", 3, 250 - subState, 20);
        drawSmallText("www.games.example", 60, 290 - subState, 17);
    }

    /**
     * The kill percentage divides by a fixed total per stage (54, 71 or 63), so 27 kills in stage
     * 1 show 50%. The item sheet pieces at offsets 46 and 86 are the energy and bomb frames that
     * drawItem uses for types 3 and 5.
     */
    private void drawStageResult()
    {
        drawPanel(0, 0, 120, 128);
        backGraphics.setColor(56, 106, 187);
        backGraphics.fillRect(4, 4, 112, 17);
        int maxKills = 0;
        if(stage == 1)
            maxKills = 54;
        if(stage == 2)
            maxKills = 71;
        if(stage == 3)
            maxKills = 63;
        drawLargeText((new StringBuffer()).append(LanguageMenu.strings[5]).append(" ").append(String.valueOf(stage)).append(" ").append(LanguageMenu.strings[45]).toString(), 60, 6, 17);
        drawImageAtOffset(itemImage, 38, 30, 20, 21, 46, 0);
        drawImageAtOffset(itemImage, 37, 54, 19, 21, 86, 0);
        drawSmallText((new StringBuffer()).append(String.valueOf(pilot.energy)).append("%").toString(), 66, 38, 20);
        drawSmallText((new StringBuffer()).append("x ").append(String.valueOf(pilot.bombs)).toString(), 66, 62, 20);
        drawSmallText((new StringBuffer()).append(LanguageMenu.strings[42]).append(String.valueOf((enemiesKilled * 100) / maxKills)).append("%").toString(), 22, 81, 20);
        drawSmallText((new StringBuffer()).append(LanguageMenu.strings[43]).append(String.valueOf(bonus)).toString(), 22, 91, 20);
        drawSmallText((new StringBuffer()).append(LanguageMenu.strings[44]).append(String.valueOf(score)).toString(), 22, 101, 20);
        if(tick % 8 >= 0 && tick % 8 <= 3)
            drawSmallText(LanguageMenu.strings[4], 60, 114, 17);
    }

    /**
     * Fills the box, draws outer white, dark blue and inset white outlines, then draws 2-pixel
     * stripes every 3 pixels inside a 4-pixel margin.
     */
    private void drawPanel(int left, int top, int width, int height)
    {
        backGraphics.setColor(56, 106, 187);
        backGraphics.fillRect(left, top, width, height);
        backGraphics.setColor(0xffffff);
        backGraphics.drawRect(left + 3, top + 3, width - 6, height - 6);
        backGraphics.drawRect(left, top, width, height);
        backGraphics.setColor(0, 13, 100);
        backGraphics.drawRect(left + 1, top + 1, width - 2, height - 2);
        for(int idx = top + 4; idx < (top + height) - 4; idx += 3)
            backGraphics.fillRect(left + 4, idx, width - 8, 2);

    }

    /**
     * Draws the item while specialPhase is above 0. Types 1-6 select pieces 23, 23, 20, 20, 19 and
     * 19 wide at offsets 0, 23, 46, 66, 86 and 105 of one 21-high sheet. The pairs 1-2, 3-4 and
     * 5-6 are two frames of one item, swapped by updateItem.
     */
    private void drawItem()
    {
        if(specialPhase > 0)
            switch(specialType)
            {
            case 1:
                drawImageAtOffset(itemImage, specialX, specialY, 23, 21, 0, 0);
                break;

            case 2:
                drawImageAtOffset(itemImage, specialX, specialY, 23, 21, 23, 0);
                break;

            case 3:
                drawImageAtOffset(itemImage, specialX, specialY, 20, 21, 46, 0);
                break;

            case 4:
                drawImageAtOffset(itemImage, specialX, specialY, 20, 21, 66, 0);
                break;

            case 5:
                drawImageAtOffset(itemImage, specialX, specialY, 19, 21, 86, 0);
                break;

            case 6:
                drawImageAtOffset(itemImage, specialX, specialY, 19, 21, 105, 0);
                break;

            default:
                break;
            }
    }

    /**
     * Draws the muzzle flash, frame pilot.index of the afterburner strip, on frames where the
     * timer test matches, then the ship in its banking frame. Vertical movement forces the level
     * frame. After a hit, one frame uses the fire sheet and the next three the normal sheet while
     * hitFlash counts up.
     */
    private void drawPlayer()
    {
    	if(firing && endTimer < 20 && (pilot.index == 0 && frame >= 3 && patternTimer % 3 == 0 || pilot.index == 1 && frame >= 9 && patternTimer % 9 == 1)) {
    	    drawClippedImage(afterburnerImage, pilot.x + 1, pilot.y - 1, 17, 12, pilot.index);
    	}
    	if(pilot.direction == 3 || pilot.direction == 4) {
    	    pilot.bankFrame = 2;
    	}
    	if(hitFlash >= 1) {
    	    if(hitFlash == 1) {
    	        drawClippedImage(playerFireImage, pilot.x, pilot.y, pilot.width, pilot.height, pilot.bankFrame);
    	    } else {
    	        drawClippedImage(playerImage, pilot.x, pilot.y, pilot.width, pilot.height, pilot.bankFrame);
    	    }
    	    hitFlash++;
    	    if(hitFlash == 5) {
    	        hitFlash = 0;
    	    }
    	} else {
    	    drawClippedImage(playerImage, pilot.x, pilot.y, pilot.width, pilot.height, pilot.bankFrame);
    	}
    }

    /**
     * Draw order sets the layering. Stage 3 leaves types 17 and 18 to drawBackground.
     * Stage 2 draws units 19-22 first, their type 23 pieces over them, then all other types, and
     * type 28 last so it sits over the types 24-27 that carry it.
     */
    private void drawEnemies()
    {
    	int idx = 0;
        if(stage == 3)
        {
            for(; idx < 18; idx++)
            {
                if(enemies[idx] == null || enemies[idx].type == 17 || enemies[idx].type == 18)
                    continue;
                
                // Each enemy is drawn as frame interval of the sheet in its type's slot, cut to
                // the type's enemyW x enemyH.
                drawClippedImage(enemyImages[enemyImageIndex[enemies[idx].type]], enemies[idx].elapsed, enemies[idx].delay, enemyW[enemies[idx].type], enemyH[enemies[idx].type], enemies[idx].interval);
            }
        } else
        if(stage == 2)
        {
            for(; idx < 18; idx++)
            {
                if(enemies[idx] == null || enemies[idx].type < 19 || enemies[idx].type >= 23)
                    continue;
                
                drawClippedImage(enemyImages[enemyImageIndex[enemies[idx].type]], enemies[idx].elapsed, enemies[idx].delay, enemyW[enemies[idx].type], enemyH[enemies[idx].type], enemies[idx].interval);
            }

            for(idx = 0; idx < 18; idx++)
            {
                if(enemies[idx] == null || enemies[idx].type != 23)
                    continue;
                
                drawClippedImage(enemyImages[enemyImageIndex[enemies[idx].type]], enemies[idx].elapsed, enemies[idx].delay, enemyW[enemies[idx].type], enemyH[enemies[idx].type], enemies[idx].interval);
            }

            for(idx = 0; idx < 18; idx++)
            {
                if(enemies[idx] == null || enemies[idx].type >= 19 && enemies[idx].type <= 23 || enemies[idx].type == 28)
                    continue;
                drawClippedImage(enemyImages[enemyImageIndex[enemies[idx].type]], enemies[idx].elapsed, enemies[idx].delay, enemyW[enemies[idx].type], enemyH[enemies[idx].type], enemies[idx].interval);
            }

            for(idx = 0; idx < 18; idx++)
            {
                if(enemies[idx] == null || enemies[idx].type != 28)
                    continue;
                drawClippedImage(enemyImages[enemyImageIndex[enemies[idx].type]], enemies[idx].elapsed, enemies[idx].delay, enemyW[enemies[idx].type], enemyH[enemies[idx].type], enemies[idx].interval);
            }

        } else
        {
            for(; idx < 18; idx++)
            {
                if(enemies[idx] == null)
                    continue;
                
                drawClippedImage(enemyImages[enemyImageIndex[enemies[idx].type]], enemies[idx].elapsed, enemies[idx].delay, enemyW[enemies[idx].type], enemyH[enemies[idx].type], enemies[idx].interval);
            }

        }
    }

    /**
     * Effect types: 0 hit spark (13x13), 1 explosion (30x39), 2 bomb, 3 small explosion from exp3,
     * 4 boss blast, 5 debris. Types 4 and 5 add new effects from here
     * on particular frames, so drawing them has side effects.
     */
    private void drawEffects()
    {
    	int idx = 0;
        for(; idx < 20; idx++)
        {
            if(effects[idx] == null)
                continue;
            
            if(effects[idx].type == 0)
                drawClippedImage(hitMarkImage, effects[idx].x, effects[idx].y, 13, 13, effects[idx].frame);
            if(effects[idx].type == 1)
                drawClippedImage(explosionImages[0], effects[idx].x, effects[idx].y, 30, 39, effects[idx].frame);
            // The bomb depends only on its frame: a white flash at frame 1, then four 30-pixel
            // columns of explosions spanning the 120-pixel width, climbing the screen over frames
            // 2 to 7. updateEffects removes it at 9.
            if(effects[idx].type == 2)
                switch(effects[idx].frame)
                {
                case 1:
                    backGraphics.setColor(0xffffff);
                    backGraphics.fillRect(0, 0, 120, 128);
                    break;

                case 2:
                    for(int explosionIdx = 0; explosionIdx <= 3; explosionIdx++)
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 70, 30, 39, 0);

                    break;

                case 3:
                    for(int explosionIdx = 0; explosionIdx <= 3; explosionIdx++)
                    {
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 65, 30, 39, 1);
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 40, 30, 39, 0);
                    }

                    break;

                case 4:
                    for(int explosionIdx = 0; explosionIdx <= 3; explosionIdx++)
                    {
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 75, 30, 39, 2);
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 40, 30, 39, 1);
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 15, 30, 39, 0);
                    }

                    break;

                case 5:
                    for(int explosionIdx = 0; explosionIdx <= 3; explosionIdx++)
                    {
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 70, 30, 39, 3);
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 40, 30, 39, 2);
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 5, 30, 39, 1);
                    }

                    break;

                case 6:
                    for(int explosionIdx = 0; explosionIdx <= 3; explosionIdx++)
                    {
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 35, 30, 39, 3);
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 5, 30, 39, 2);
                    }

                    break;

                case 7:
                    for(int explosionIdx = 0; explosionIdx <= 3; explosionIdx++)
                        drawClippedImage(explosionImages[0], explosionIdx * 30, 5, 30, 39, 3);

                    break;

                default:
                    break;
                }
            if(effects[idx].type == 3)
                drawClippedImage(explosionImages[2], effects[idx].x, effects[idx].y, 29, 23, effects[idx].frame);
            // The boss blast flashes white on frames 1, 3 and 5 and scatters explosion effects
            // over the boss area. They go into free effect slots, so when the pool of 20 is full
            // the extra ones are dropped.
            if(effects[idx].type == 4)
                switch(effects[idx].frame)
                {
                case 1:
                    backGraphics.setColor(0xffffff);
                    backGraphics.fillRect(0, 0, 120, 128);
                    addEffect(1, 45, 33);
                    break;

                case 2:
                    addEffect(1, 33, 14);
                    addEffect(1, 60, 14);
                    addEffect(1, 24, 43);
                    addEffect(1, 68, 43);
                    break;

                case 3:
                    backGraphics.setColor(0xffffff);
                    backGraphics.fillRect(0, 0, 120, 128);
                    break;

                case 4:
                    addEffect(1, 34, 17);
                    addEffect(1, 60, 19);
                    addEffect(1, 26, 36);
                    addEffect(1, 74, 40);
                    addEffect(1, 21, 56);
                    addEffect(1, 42, 61);
                    addEffect(1, 70, 57);
                    break;

                case 5:
                    backGraphics.setColor(0xffffff);
                    backGraphics.fillRect(0, 0, 120, 128);
                    addEffect(1, 22, 4);
                    addEffect(1, 74, 9);
                    addEffect(1, 14, 29);
                    addEffect(1, 87, 28);
                    addEffect(1, 10, 63);
                    addEffect(1, 42, 76);
                    addEffect(1, 81, 68);
                    break;

                default:
                    break;
                }
            // Debris throws four explosions around the kill point on each of its first two frames:
            // type 1 in stage 1 and type 3 in the other stages.
            if(effects[idx].type == 5)
            {
                int sprite = 3;
                if(stage == 1)
                    sprite = 1;
                switch(effects[idx].frame)
                {
                case 1:
                    addEffect(sprite, effects[idx].x - 5, effects[idx].y);
                    addEffect(sprite, effects[idx].x + 11, effects[idx].y + 17);
                    addEffect(sprite, effects[idx].x, effects[idx].y + 14);
                    addEffect(sprite, effects[idx].x + 6, effects[idx].y + 3);
                    break;

                case 2:
                    addEffect(sprite, effects[idx].x - 14, effects[idx].y - 8);
                    addEffect(sprite, effects[idx].x + 17, effects[idx].y - 6);
                    addEffect(sprite, effects[idx].x - 14, effects[idx].y + 25);
                    addEffect(sprite, effects[idx].x + 20, effects[idx].y + 26);
                    break;

                default:
                    break;
                }
            }
        }

    }

    /**
     * Maps bullet types to sheet pieces: 0 is the plain shot in slot 5, and 1-7 are pieces of slot
     * 6. Types 8-10 are the long shot in slot 7, at heights 48, 37 and 23. Types 11-15 use slot 4,
     * 16-24 and 30-45 one round sprite each (slots 2 and 0), 25-29 slot 1, and the growing beam
     * 46-48 slot 3.
     */
    private void drawBullets()
    {
    	int idx = 0;
        for(; idx < 40; idx++)
        {
            if(bullets[idx] == null)
                continue;
            
            switch(bullets[idx].type)
            {
            case 0:
                backGraphics.drawImage(bulletImages[5], bullets[idx].x, bullets[idx].y, 20);
                break;

            case 1:
            case 6:
                drawImageAtOffset(bulletImages[6], bullets[idx].x, bullets[idx].y, 6, 14, 0, 0);
                break;

            case 2:
            case 4:
            case 5:
                drawImageAtOffset(bulletImages[6], bullets[idx].x, bullets[idx].y, 3, 14, 6, 0);
                break;

            case 3:
            case 7:
                drawImageAtOffset(bulletImages[6], bullets[idx].x, bullets[idx].y, 6, 14, 9, 0);
                break;

            case 8:
                drawImageAtOffset(bulletImages[7], bullets[idx].x, bullets[idx].y, 5, 48, 0, 0);
                break;

            case 9:
                drawImageAtOffset(bulletImages[7], bullets[idx].x, bullets[idx].y, 5, 37, 0, 48);
                break;

            case 10:
                drawImageAtOffset(bulletImages[7], bullets[idx].x, bullets[idx].y, 5, 23, 0, 85);
                break;

            case 11:
                drawImageAtOffset(bulletImages[4], bullets[idx].x, bullets[idx].y, 7, 8, 0, 0);
                break;

            case 12:
                drawImageAtOffset(bulletImages[4], bullets[idx].x, bullets[idx].y, 7, 8, 7, 0);
                break;

            case 13:
                drawImageAtOffset(bulletImages[4], bullets[idx].x, bullets[idx].y, 5, 8, 14, 0);
                break;

            case 14:
                drawImageAtOffset(bulletImages[4], bullets[idx].x, bullets[idx].y, 7, 8, 19, 0);
                break;

            case 15:
                drawImageAtOffset(bulletImages[4], bullets[idx].x, bullets[idx].y, 7, 8, 26, 0);
                break;

            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                backGraphics.drawImage(bulletImages[2], bullets[idx].x, bullets[idx].y, 20);
                break;

            case 25:
                drawImageAtOffset(bulletImages[1], bullets[idx].x, bullets[idx].y, 9, 9, 0, 0);
                break;

            case 26:
                drawImageAtOffset(bulletImages[1], bullets[idx].x, bullets[idx].y, 8, 10, 9, 0);
                break;

            case 27:
                drawImageAtOffset(bulletImages[1], bullets[idx].x, bullets[idx].y, 7, 10, 17, 0);
                break;

            case 28:
                drawImageAtOffset(bulletImages[1], bullets[idx].x, bullets[idx].y, 8, 10, 24, 0);
                break;

            case 29:
                drawImageAtOffset(bulletImages[1], bullets[idx].x, bullets[idx].y, 9, 9, 32, 0);
                break;

            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                backGraphics.drawImage(bulletImages[0], bullets[idx].x, bullets[idx].y, 20);
                break;

            case 46:
                drawImageAtOffset(bulletImages[3], bullets[idx].x, bullets[idx].y, 6, 9, 0, 0);
                break;

            case 47:
                drawImageAtOffset(bulletImages[3], bullets[idx].x, bullets[idx].y, 6, 16, 0, 9);
                break;

            case 48:
                drawImageAtOffset(bulletImages[3], bullets[idx].x, bullets[idx].y, 6, 21, 0, 25);
                break;

            default:
                break;
            }
        }

    }

    /**
     * Draws layers in slot order, skipping any still wholly above the screen, where y is below
     * minus the image height. Stage 3 draws in bands: all layers except image 2, then types 17 and
     * 18 (those in frame 0 first), then image 2 layers over them.
     */
    private void drawBackground()
    {
    	int idx = 0;
        if(stage == 3)
        {
            for(; idx < 45; idx++)
            {
                if(layers[idx] != null && backgroundImages[layers[idx].image].getHeight() * -1 <= layers[idx].y && layers[idx].image != 2)
                    backGraphics.drawImage(backgroundImages[layers[idx].image], layers[idx].x, layers[idx].y, 20);
            }

            for(idx = 0; idx < 18; idx++)
            {
                if(enemies[idx] != null && (enemies[idx].type == 17 || enemies[idx].type == 18) && enemies[idx].interval == 0)
                    drawClippedImage(enemyImages[enemyImageIndex[enemies[idx].type]], enemies[idx].elapsed, enemies[idx].delay, enemyW[enemies[idx].type], enemyH[enemies[idx].type], enemies[idx].interval);
            }

            for(idx = 0; idx < 18; idx++)
            {
                if(enemies[idx] != null && (enemies[idx].type == 17 || enemies[idx].type == 18) && enemies[idx].interval != 0)
                    drawClippedImage(enemyImages[enemyImageIndex[enemies[idx].type]], enemies[idx].elapsed, enemies[idx].delay, enemyW[enemies[idx].type], enemyH[enemies[idx].type], enemies[idx].interval);
            }

            for(idx = 0; idx < 45; idx++)
            {
                if(layers[idx] != null && backgroundImages[layers[idx].image].getHeight() * -1 <= layers[idx].y && layers[idx].image == 2)
                    backGraphics.drawImage(backgroundImages[layers[idx].image], layers[idx].x, layers[idx].y, 20);
            }

        } else
        {
            for(; idx < 45; idx++)
            {
                if(layers[idx] != null)
                {
                    int top = layers[idx].y;
                    if(backgroundImages[layers[idx].image].getHeight() * -1 <= top)
                        backGraphics.drawImage(backgroundImages[layers[idx].image], layers[idx].x, top, 20);
                }
            }

        }
    }

    /**
     * The ship hit box is its position plus the offset for its banking frame. Enemy bullets
     * (fromPlayer false) cost their damage in energy and vanish. Touching an enemy costs 10 energy
     * per frame and takes 20 health from the enemy; types 17-23 never touch the ship.
     */
    private void checkPlayerCollisions()
    {
        int playerCurrentX = shipOffsetX[pilot.bankFrame] + pilot.x;
        int playerCurrentY = shipOffsetY[pilot.bankFrame] + pilot.y;
        for(int idx = 0; idx < 40; idx++)
            if(bullets[idx] != null && !bullets[idx].fromPlayer && rectsOverlap(playerCurrentX, playerCurrentY, shipHitW[pilot.bankFrame], shipHitH[pilot.bankFrame], bullets[idx].x + bulletHitOffsetX[bullets[idx].type], bullets[idx].y + bulletHitOffsetY[bullets[idx].type], bulletHitW[bullets[idx].type], bulletHitH[bullets[idx].type]))
            {
                hitFlash = 1;
                pilot.energy -= bullets[idx].damage;
                removeBullet(idx);
            }

        for(int idx = 0; idx < 18; idx++)
            if(enemies[idx] != null && enemies[idx].type != 17 && enemies[idx].type != 18 && enemies[idx].type != 19 && enemies[idx].type != 20 && enemies[idx].type != 21 && enemies[idx].type != 22 && enemies[idx].type != 23 && rectsOverlap(playerCurrentX, playerCurrentY, shipHitW[pilot.bankFrame], shipHitH[pilot.bankFrame], enemies[idx].elapsed + enemyHitOffsetX[enemySpriteIndex[enemies[idx].type]][enemies[idx].interval], enemies[idx].delay + enemyHitOffsetY[enemySpriteIndex[enemies[idx].type]][enemies[idx].interval], enemyHitW[enemySpriteIndex[enemies[idx].type]][enemies[idx].interval], enemyHitH[enemySpriteIndex[enemies[idx].type]][enemies[idx].interval]))
            {
                hitFlash = 1;
                pilot.energy -= 10;
                enemies[idx].health -= 20;
                // deathTimer == 0 keeps a dying enemy from being killed and scored twice.
                if(enemies[idx].health <= 0 && enemies[idx].deathTimer == 0)
                    killEnemy(idx);
            }

        // Items can be collected only after their 3-frame rise (phase above 3) and only once,
        // since collection moves specialPhase to 5. The item's box is always 19 high, and its
        // width follows the sprite.
        if(specialPhase > 3)
        {
            int objectWidth = 0;
            if(specialType == 1 || specialType == 2)
                objectWidth = 23;
            else
            if(specialType == 3 || specialType == 4)
                objectWidth = 20;
            else
            if(specialType == 5 || specialType == 6)
                objectWidth = 19;
            if(rectsOverlap(playerCurrentX, playerCurrentY, shipHitW[pilot.bankFrame], shipHitH[pilot.bankFrame], specialX, specialY, objectWidth, 19) && specialPhase < 5)
            {
                specialPhase = 5;
                switch(specialType)
                {
                case 1:
                case 2:
                    if(pilot.level < 3)
                        pilot.level++;
                    break;

                case 3:
                case 4:
                    pilot.energy += 30;
                    if(pilot.energy > 100)
                        pilot.energy = 100;
                    break;

                case 5:
                case 6:
                    pilot.bombs++;
                    break;

                default:
                    break;
                }
            }
        }
        // Play ends only when energy drops below 0; at exactly 0 the ship keeps flying.
        if(pilot.energy < 0)
            if(invincible)
            {
                pilot.energy = 0;
            } else
            {
                pilot.energy = 0;
                // Game over: an explosion at the ship, state 4 and song 4. The player is no longer
                // moved or drawn from the next pass on.
                addEffect(1, pilot.x - 5, pilot.y - 5);
                screenState = 4;
                playMusic(4);
            }
    }

    /**
     * Called once per enemy, since callers check deathTimer == 0. Adds an explosion, runs the stage's
     * boss logic, drops the enemy's item if it has one, marks it dying and adds its score.
     */
    private void killEnemy(int enemyIndex)
    {
        addEffect(1, enemies[enemyIndex].elapsed - 5, enemies[enemyIndex].delay - 5);
        switch(stage)
        {
        case 1:
        case 3:
            // Stages 1 and 3 share this boss rule. A destroyed side turret (9, 10, 31 or 32) is
            // replaced in place by its wreck, the type 2 higher, started in frame 1. The wreck
            // keeps the same phase, so it follows the boss's movement schedule in step. The second
            // turret kill adds the last piece (8 or 30) 51 pixels higher.
            if(enemies[enemyIndex].type == 9 || enemies[enemyIndex].type == 10 || enemies[enemyIndex].type == 31 || enemies[enemyIndex].type == 32)
            {
                addEnemyWithFrame(enemies[enemyIndex].type + 2, enemies[enemyIndex].elapsed, enemies[enemyIndex].delay, 1, enemies[enemyIndex].phase);
                killCount++;
                if(killCount == 2)
                {
                    if(enemies[enemyIndex].type == 9)
                        addEnemyWithFrame(8, enemies[enemyIndex].elapsed + 5, enemies[enemyIndex].delay - 51, 0, enemies[enemyIndex].phase);
                    if(enemies[enemyIndex].type == 10)
                        addEnemyWithFrame(8, enemies[enemyIndex].elapsed - 22, enemies[enemyIndex].delay - 51, 0, enemies[enemyIndex].phase);
                    if(enemies[enemyIndex].type == 31)
                        addEnemyWithFrame(30, enemies[enemyIndex].elapsed + 5, enemies[enemyIndex].delay - 51, 0, enemies[enemyIndex].phase);
                    if(enemies[enemyIndex].type == 32)
                        addEnemyWithFrame(30, enemies[enemyIndex].elapsed - 22, enemies[enemyIndex].delay - 51, 0, enemies[enemyIndex].phase);
                    // If a bomb is running, moving its effect past frame 1 stops the rest of this
                    // bomb pass in checkBulletHits from also hitting the piece just added.
                    if((enemies[enemyIndex].type == 9 || enemies[enemyIndex].type == 10 || enemies[enemyIndex].type == 31 || enemies[enemyIndex].type == 32) && pilot.bombActive)
                        effects[pilot.bombSlot].frame++;
                }
            }
            if(enemies[enemyIndex].type != 8 && enemies[enemyIndex].type != 30)
                break;
            // Only the last piece gets past here. Its death makes killCount 3, which adds the boss
            // blast, marks every enemy dying, clears enemy bullets and starts endTimer. killCount
            // then moves to 4, so the blast happens once.
            killCount++;
            if(killCount != 3)
                break;
            addEffect(4, 0, 0);
            for(int idx = 0; idx < 18; idx++)
                if(enemies[idx] != null)
                    enemies[idx].deathTimer = 1;

            for(int idx = 0; idx < 40; idx++)
                if(bullets[idx] != null && !bullets[idx].fromPlayer)
                    removeBullet(idx);

            killCount++;
            endTimer++;
            break;

        case 2:
            // Stage 2 version: a destroyed 40 or 41 leaves a type 42 wreck with phase 0. The
            // second such kill adds type 38 at the first type 39 found.
            if(enemies[enemyIndex].type == 40 || enemies[enemyIndex].type == 41)
            {
                addEnemyWithFrame(42, enemies[enemyIndex].elapsed, enemies[enemyIndex].delay, 1, 0);
                killCount++;
                if(killCount == 2)
                {
                    for(int idx = 0; idx < 18; idx++)
                    {
                        if(enemies[idx] == null || enemies[idx].type != 39)
                            continue;
                        addEnemy(38, enemies[idx].elapsed, enemies[idx].delay);
                        if(pilot.bombActive)
                            effects[pilot.bombSlot].frame++;
                        break;
                    }

                }
            }
            if(enemies[enemyIndex].type != 38)
                break;
            killCount++;
            if(killCount != 3)
                break;
            addEffect(4, 0, 0);
            for(int idx = 0; idx < 18; idx++)
                if(enemies[idx] != null)
                    enemies[idx].deathTimer = 1;

            for(int idx = 0; idx < 40; idx++)
                if(bullets[idx] != null && !bullets[idx].fromPlayer)
                    removeBullet(idx);

            killCount++;
            endTimer++;
            break;

        default:
            break;
        }
        // item 1, 2 and 3 drop items 1, 3 and 5, the first frame of each pair: weapon, energy,
        // bomb.
        if(enemies[enemyIndex].item > 0)
        {
            specialType = enemies[enemyIndex].item * 2 - 1;
            specialPhase = 1;
            specialX = enemies[enemyIndex].elapsed;
            specialY = enemies[enemyIndex].delay;
        }
        // deathTimer 1 starts the death count in updateEnemies.
        enemies[enemyIndex].deathTimer = 1;
        enemiesKilled++;
        // Score tiers: boss pieces 120, 170 or 700 by stage, heavy types 100, 140 or 200 (plus a
        // debris effect), small craft 50, 70 or 100. Types in no list score nothing here, though
        // every kill still counts in enemiesKilled.
        if(enemies[enemyIndex].type == 31 || enemies[enemyIndex].type == 32 || enemies[enemyIndex].type == 30 || enemies[enemyIndex].type == 40 || enemies[enemyIndex].type == 41 || enemies[enemyIndex].type == 38 || enemies[enemyIndex].type == 9 || enemies[enemyIndex].type == 10 || enemies[enemyIndex].type == 8)
        {
            if(stage == 1)
                score += 120;
            if(stage == 2)
                score += 170;
            if(stage == 3)
                score += 700;
        }
        if(enemies[enemyIndex].type == 4 || enemies[enemyIndex].type == 5 || enemies[enemyIndex].type == 15 || enemies[enemyIndex].type == 16 || enemies[enemyIndex].type == 17 || enemies[enemyIndex].type == 35 || enemies[enemyIndex].type == 36)
        {
            if(stage == 1)
                score += 100;
            if(stage == 2)
                score += 140;
            if(stage == 3)
                score += 200;
            addEffect(5, enemies[enemyIndex].elapsed - 5, enemies[enemyIndex].delay - 5);
        }
        if(enemies[enemyIndex].type == 0 || enemies[enemyIndex].type == 1 || enemies[enemyIndex].type == 2 || enemies[enemyIndex].type == 3 || enemies[enemyIndex].type == 13 || enemies[enemyIndex].type == 14 || enemies[enemyIndex].type == 19 || enemies[enemyIndex].type == 20 || enemies[enemyIndex].type == 21 || enemies[enemyIndex].type == 22 || enemies[enemyIndex].type == 24 || enemies[enemyIndex].type == 25 || enemies[enemyIndex].type == 26 || enemies[enemyIndex].type == 27)
        {
            if(stage == 1)
                score += 50;
            if(stage == 2)
                score += 70;
            if(stage == 3)
                score += 100;
        }
    }

    /**
     * While a bomb runs (pilot.bombActive) it takes 20 health from every enemy whose hit box is
     * on screen, only on the frame its effect counter is 1, and it clears enemy bullets on every
     * frame of the blast. After that, each player bullet hits at most the first living enemy it
     * overlaps.
     */
    private void checkBulletHits()
    {
        if(pilot.bombActive)
        {
            for(int idx = 0; idx < 18; idx++)
            {
                // The bomb tests each enemy's hit box against the whole 120x128 screen, so any
                // enemy with part of its box on screen takes the 20 damage.
                if(enemies[idx] == null || effects[pilot.bombSlot] == null || effects[pilot.bombSlot].frame != 1 || enemies[idx].health <= 0)
                    continue;
                
                if(rectsOverlap(enemies[idx].elapsed + enemyHitOffsetX[enemySpriteIndex[enemies[idx].type]][enemies[idx].interval], enemies[idx].delay + enemyHitOffsetY[enemySpriteIndex[enemies[idx].type]][enemies[idx].interval], enemyHitW[enemySpriteIndex[enemies[idx].type]][enemies[idx].interval], enemyHitH[enemySpriteIndex[enemies[idx].type]][enemies[idx].interval], 0, 0, 120, 128))
                    enemies[idx].health -= 20;
                if(enemies[idx].health <= 0 && enemies[idx].deathTimer == 0)
                    killEnemy(idx);
            }

            for(int idx = 0; idx < 40; idx++)
                if(bullets[idx] != null && !bullets[idx].fromPlayer)
                    removeBullet(idx);

        }
        for(int idx = 0; idx < 40; idx++)
        {
            if(bullets[idx] == null || !bullets[idx].fromPlayer)
                continue;
            
            for(int enemyIdx = 0; enemyIdx < 18; enemyIdx++)
            {
                if(enemies[enemyIdx] == null || enemies[enemyIdx].health <= 0)
                    continue;
                if(!rectsOverlap(enemies[enemyIdx].elapsed + enemyHitOffsetX[enemySpriteIndex[enemies[enemyIdx].type]][enemies[enemyIdx].interval], enemies[enemyIdx].delay + enemyHitOffsetY[enemySpriteIndex[enemies[enemyIdx].type]][enemies[enemyIdx].interval], enemyHitW[enemySpriteIndex[enemies[enemyIdx].type]][enemies[enemyIdx].interval], enemyHitH[enemySpriteIndex[enemies[enemyIdx].type]][enemies[enemyIdx].interval], bullets[idx].x + bulletHitOffsetX[bullets[idx].type], bullets[idx].y + bulletHitOffsetY[bullets[idx].type], bulletHitW[bullets[idx].type], bulletHitH[bullets[idx].type]))
                    continue;
                enemies[enemyIdx].health -= bullets[idx].damage;
                if(enemies[enemyIdx].health <= 0 && enemies[enemyIdx].deathTimer == 0)
                    killEnemy(enemyIdx);
                else
                    addEffect(0, bullets[idx].x + randomBelow(10) - 6, bullets[idx].y + randomBelow(10) - 6);
                // Pilot 1's long shots (types 8-10) pass through and can hit other enemies on
                // later frames, while every other shot is removed. Either way the loop ends, so
                // one bullet hits one enemy per frame.
                if(bullets[idx].type != 8 && bullets[idx].type != 9 && bullets[idx].type != 10)
                    removeBullet(idx);
                break;
            }

        }

    }

    /**
     * Edges are inclusive: boxes that only touch count as overlapping, so (0,0,10,10) and
     * (10,5,4,4) overlap. A zero or negative size never overlaps, which is how table entries of 0
     * switch a hit box off.
     */
    private boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
    {
        if(aw <= 0 || ah <= 0 || bw <= 0 || bh <= 0)
            return false;
        if(by + bh < ay || by > ay + ah || bx + bw < ax || bx > ax + aw)
            return false;
        return true;
    }

    /**
     * direction is the held one (1 left, 2 right, 3 up, 4 down) and speedStep the index into
     * pilotSpeeds. After moving, the ship is clamped to the 120x128 playfield. From endTimer 20
     * input is ignored: the ship dips down, then climbs off the top.
     */
    private void movePlayer()
    {
        if(endTimer < 20)
        {
            // These edge tests only stop steps that start outside the field. A step may overshoot,
            // and the clamps below pull the ship back inside the 120x128 area.
            if(pilot.direction == 3 && pilot.y > 0)
                pilot.y -= pilotSpeeds[pilot.index][pilot.speedStep];
            if(pilot.direction == 4 && pilot.y + pilot.height < 128)
                pilot.y += pilotSpeeds[pilot.index][pilot.speedStep];
            if(pilot.direction == 1 && pilot.x > 0)
                pilot.x -= pilotSpeeds[pilot.index][pilot.speedStep];
            if(pilot.direction == 2 && pilot.x + pilot.width < 120)
                pilot.x += pilotSpeeds[pilot.index][pilot.speedStep];
            if(pilot.y < 0)
                pilot.y = 0;
            if(pilot.y + pilot.height > 128)
                pilot.y = 128 - pilot.height;
            if(pilot.x < 0)
                pilot.x = 0;
            if(pilot.x + pilot.width > 120)
                pilot.x = 120 - pilot.width;
            if(pilot.direction != 0)
            {
                // Bank the sprite according to how long the direction key has been held.
                if(pilot.speedStep == 0 || pilot.speedStep == 3)
                {
                    if(pilot.direction == 1)
                        pilot.bankFrame = 1;
                    else
                    if(pilot.direction == 2)
                        pilot.bankFrame = 3;
                } else
                if(pilot.speedStep == 1 || pilot.speedStep == 2)
                {
                    if(pilot.direction == 1)
                        pilot.bankFrame = 0;
                    else
                    if(pilot.direction == 2)
                        pilot.bankFrame = 4;
                } else
                if(pilot.speedStep == 4)
                    pilot.bankFrame = 2;
                // Steps 0 and 1 accelerate and 2 holds top speed while the key is down.
                // keyReleased moves it to 3 or 4, and 4 ends the move and clears direction.
                if(pilot.speedStep == 0 || pilot.speedStep == 1)
                {
                    pilot.speedStep++;
                } else
                if(pilot.speedStep == 3 || pilot.speedStep == 4)
                    if(pilot.speedStep == 3)
                    {
                        pilot.speedStep++;
                    } else
                    if(pilot.speedStep == 4)
                    {
                        pilot.speedStep = 0;
                        pilot.direction = 0;
                    }
            }
        } else
        {
            if(endTimer == 20)
            {
                pilot.direction = 0;
                pilot.y += 3;
            }
            if(endTimer == 21)
                pilot.y += 2;
            if(endTimer == 22)
                pilot.y++;
            if(endTimer == 24)
                pilot.y -= 5;
            if(endTimer == 25)
                pilot.y -= 8;
            if(endTimer == 26)
                pilot.y -= 10;
            if(endTimer >= 27)
                pilot.y -= 12;
        }
    }

    /**
     * Moves each bullet by its type's delta, then advances the animated types. The beam goes from
     * 46 to 47 on a frame divisible by 3, and from 47 to 48 on an even frame. The long shot starts
     * as 10 and steps to 9 and then 8 on frames not divisible by 9, growing from 23 to 48 pixels
     * as drawn. A bullet is removed past the margins or beyond x 120 or y 128.
     */
    private void moveBullets()
    {
        for(int idx = 0; idx < 40; idx++)
        {
            if(bullets[idx] == null)
                continue;
            
            bullets[idx].x += bulletDeltaX[bullets[idx].type];
            bullets[idx].y += bulletDeltaY[bullets[idx].type];
            if(bullets[idx].type == 46 && frame % 3 == 0)
                bullets[idx].type = 47;
            else
            if(bullets[idx].type == 47 && frame % 2 == 0)
                bullets[idx].type = 48;
            if(bullets[idx].type == 10 && frame % 9 != 0)
                bullets[idx].type = 9;
            else
            if(bullets[idx].type == 9 && frame % 9 != 0)
                bullets[idx].type = 8;
            if(bullets[idx].x < bulletMarginX[bullets[idx].type] * -1 || bullets[idx].x > 120 || bullets[idx].y < bulletMarginY[bullets[idx].type] * -1 || bullets[idx].y > 128)
                removeBullet(idx);
        }

    }

    /**
     * Living enemies (deathTimer 0) run their script; dying ones count it up. Most are removed at
     * deathTimer 4 (three frames of dying), boss pieces at 7. Types 17 and 19-22 instead switch to
     * frame 4 and drift down 1 pixel per frame until past 128.
     */
    private void updateEnemies()
    {
        for(int idx = 0; idx < 18; idx++)
        {
            if(enemies[idx] == null)
                continue;
            if(enemies[idx].deathTimer >= 1)
            {
                enemies[idx].deathTimer++;
                if(enemies[idx].type != 19 && enemies[idx].type != 20 && enemies[idx].type != 21 && enemies[idx].type != 22 && enemies[idx].type != 17)
                {
                    if(enemies[idx].type != 6 && enemies[idx].type != 7 && enemies[idx].type != 8 && enemies[idx].type != 9 && enemies[idx].type != 10 && enemies[idx].type != 11 && enemies[idx].type != 12 && enemies[idx].type != 29 && enemies[idx].type != 30 && enemies[idx].type != 31 && enemies[idx].type != 32 && enemies[idx].type != 33 && enemies[idx].type != 34 && enemies[idx].type != 37 && enemies[idx].type != 38 && enemies[idx].type != 39 && enemies[idx].type != 40 && enemies[idx].type != 41 && enemies[idx].type != 42)
                    {
                        if(enemies[idx].deathTimer == 4)
                            removeEnemy(idx);
                    } else
                    if(enemies[idx].deathTimer == 7)
                        removeEnemy(idx);
                } else
                {
                    enemies[idx].interval = 4;
                    enemies[idx].delay++;
                    if(enemies[idx].delay > 128)
                        removeEnemy(idx);
                }
            } else
            {
                updateEnemy(idx);
            }
        }

    }

    /**
     * Example: an item dropped at y 60 rises to 57, 54 and 51, then falls 1 pixel a frame until it
     * is past 128. Once collected it moves 9 left and 5 up per frame until x is below -23. On
     * every even frame its sprite flips between the two frames of its kind.
     */
    private void updateItem()
    {
        if(specialPhase > 0)
        {
            switch(specialPhase)
            {
            case 1:
            case 2:
            case 3:
                specialY -= 3;
                specialPhase++;
                break;

            case 4:
                specialY++;
                if(specialY > 128)
                    specialPhase = 0;
                break;

            case 5:
                specialY -= 5;
                specialX -= 9;
                if(specialX < -23)
                    specialPhase = 0;
                break;

            default:
                break;
            }
            if(frame % 2 == 0)
                switch(specialType)
                {
                case 1:
                    specialType = 2;
                    break;

                case 2:
                    specialType = 1;
                    break;

                case 3:
                    specialType = 4;
                    break;

                case 4:
                    specialType = 3;
                    break;

                case 5:
                    specialType = 6;
                    break;

                case 6:
                    specialType = 5;
                    break;

                default:
                    break;
                }
        }
    }

    /**
     * Lifetimes: spark 2, explosions 4, boss blast 6, debris
     * 3, bomb 9 frames.
     */
    private void updateEffects()
    {
        for(int idx = 0; idx < 20; idx++)
        {
            if(effects[idx] != null)
            {
                effects[idx].frame++;
                if(effects[idx].type == 0 && effects[idx].frame == 2 || effects[idx].type == 2 && effects[idx].frame == 9 || (effects[idx].type == 1 || effects[idx].type == 3) && effects[idx].frame == 4 || effects[idx].type == 4 && effects[idx].frame == 6 || effects[idx].type == 5 && effects[idx].frame == 3)
                {
                    // A finished bomb clears pilot.bombActive, so keyPressed accepts another.
                    if(effects[idx].type == 2)
                        pilot.bombActive = false;
                    removeEffect(idx);
                }
            }
        }

    }

    /**
     * Runs one frame of an enemy's script. Times below are ages, frame - phase, so each script is
     * a table of age windows. elapsed and delay hold the enemy's x and y, and interval its sprite
     * frame. Every path removes its enemy at a fixed age; start positions in the examples come
     * from the stage scripts.
     */
    private void updateEnemy(int index)
    {
        switch(enemies[index].type)
        {
        // Types 0 and 1 drop 5 a frame for 8 frames. For the next 21 frames they move 4 down and 1
        // sideways (left for 0, right for 1), banking through frames 5-1 or 1-5, three frames
        // each. They then drop 5 a frame for 10 more frames and are removed at age 39. A type 1
        // from (10,-20) is at (10,20) after 8 frames and (31,104) after 29.
        case 0:
        case 1:
            byte shiftStep[][] = {
                {
                    5, 4, 3, 2, 1
                }, {
                    1, 2, 3, 4, 5
                }
            };
            if(frame >= enemies[index].phase + 8 && frame < enemies[index].phase + 29)
            {
                if(enemies[index].type == 0)
                    enemies[index].elapsed--;
                else
                    enemies[index].elapsed++;
                enemies[index].delay += 4;
            }
            if(frame < enemies[index].phase + 8)
            {
                enemies[index].delay += 5;
                enemies[index].interval = 0;
            } else
            if(frame < enemies[index].phase + 11)
            {
                enemies[index].interval = 0;
            } else
            if(frame < enemies[index].phase + 14)
            {
                enemies[index].interval = shiftStep[enemies[index].type][0];
            } else
            if(frame < enemies[index].phase + 17)
            {
                enemies[index].interval = shiftStep[enemies[index].type][1];
            } else
            if(frame < enemies[index].phase + 20)
            {
                enemies[index].interval = shiftStep[enemies[index].type][2];
            } else
            if(frame < enemies[index].phase + 23)
            {
                enemies[index].interval = shiftStep[enemies[index].type][3];
            } else
            if(frame < enemies[index].phase + 26)
            {
                enemies[index].interval = shiftStep[enemies[index].type][4];
            } else
            if(frame < enemies[index].phase + 29)
            {
                enemies[index].interval = 0;
            } else
            if(frame < enemies[index].phase + 39)
            {
                enemies[index].delay += 5;
                enemies[index].interval = 0;
            } else
            {
                removeEnemy(index);
            }
            break;

        case 2:
        case 3:
            int directionRatio = 1;
            byte rateCorrection[][] = {
                {
                    7, 1, 2, 3, 4, 5
                }, {
                    1, 7, 6, 5, 4, 3
                }
            };
            // Types 2 and 3 dive and climb back. Their y grows by 81 over the first 29 frames and
            // shrinks by 81 afterwards, so at age 60 they leave at their starting height, 44
            // pixels right (type 2) or left (type 3). The aimed shot at age 31 leaves from the
            // bottom of the dive.
            if(enemies[index].type == 3)
                directionRatio = -1;
            fireAimedShot(index, 31);
            if(frame == enemies[index].phase || frame == enemies[index].phase + 25)
                enemies[index].interval = 0;
            if(frame == enemies[index].phase + 14)
                enemies[index].interval = rateCorrection[enemies[index].type - 2][0];
            if(frame == enemies[index].phase + 27)
                enemies[index].interval = rateCorrection[enemies[index].type - 2][1];
            if(frame == enemies[index].phase + 29)
                enemies[index].interval = rateCorrection[enemies[index].type - 2][2];
            if(frame == enemies[index].phase + 31)
                enemies[index].interval = rateCorrection[enemies[index].type - 2][3];
            if(frame == enemies[index].phase + 33 || frame == enemies[index].phase + 46)
                enemies[index].interval = rateCorrection[enemies[index].type - 2][4];
            if(frame == enemies[index].phase + 35)
                enemies[index].interval = rateCorrection[enemies[index].type - 2][5];
            if(frame < enemies[index].phase + 12)
            {
                enemies[index].delay += 4;
            } else
            if(frame < enemies[index].phase + 14)
            {
                enemies[index].delay += 2;
            } else
            if(frame < enemies[index].phase + 16)
            {
                enemies[index].elapsed += 2 * directionRatio;
                enemies[index].delay += 2;
            } else
            if(frame < enemies[index].phase + 21)
            {
                enemies[index].elapsed += 3 * directionRatio;
                enemies[index].delay += 3;
            } else
            if(frame < enemies[index].phase + 23)
            {
                enemies[index].elapsed += 2 * directionRatio;
                enemies[index].delay += 2;
            } else
            if(frame < enemies[index].phase + 25)
            {
                enemies[index].elapsed += 1 * directionRatio;
                enemies[index].delay++;
            } else
            if(frame < enemies[index].phase + 27)
            {
                enemies[index].delay++;
            } else
            if(frame < enemies[index].phase + 29)
            {
                enemies[index].elapsed -= 1 * directionRatio;
                enemies[index].delay++;
            } else
            if(frame < enemies[index].phase + 31)
            {
                enemies[index].elapsed -= 1 * directionRatio;
            } else
            if(frame < enemies[index].phase + 33)
            {
                enemies[index].elapsed -= 1 * directionRatio;
                enemies[index].delay--;
            } else
            if(frame < enemies[index].phase + 35)
            {
                enemies[index].delay--;
            } else
            if(frame < enemies[index].phase + 37)
            {
                enemies[index].elapsed += 1 * directionRatio;
                enemies[index].delay--;
            } else
            if(frame < enemies[index].phase + 39)
            {
                enemies[index].elapsed += 2 * directionRatio;
                enemies[index].delay -= 2;
            } else
            if(frame < enemies[index].phase + 44)
            {
                enemies[index].elapsed += 3 * directionRatio;
                enemies[index].delay -= 3;
            } else
            if(frame < enemies[index].phase + 46)
            {
                enemies[index].elapsed += 2 * directionRatio;
                enemies[index].delay -= 2;
            } else
            if(frame < enemies[index].phase + 48)
            {
                enemies[index].delay -= 2;
            } else
            if(frame < enemies[index].phase + 60)
            {
                enemies[index].delay -= 4;
            } else
            {
                removeEnemy(index);
            }
            break;

        case 4:
        case 15:
        case 16:
        case 35:
        case 36:
            // These enter 49 pixels sideways and 72 down in 20 frames, slowing as they go: left
            // for 4, 16 and 36, right for 15 and 35. They hover from age 20 to 34, then rise 1
            // pixel a frame and are removed at age 128. Type 4 from (75,-47) stops at (26,25).
            directionRatio = 1;
            if(enemies[index].type == 15 || enemies[index].type == 35)
                directionRatio = -1;
            // Type 4 fires the five-way types 15 to 11 one at a time, 3 frames apart, from age 20,
            // then all five together at 45 and 48. The other types fire the downward fan 29 to 25
            // twice, starting at 20 and 55, plus a reverse sweep from 20.
            if(enemies[index].type == 4)
            {
                if(frame == enemies[index].phase + 20)
                    addBullet(15, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                if(frame == enemies[index].phase + 23)
                    addBullet(14, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                if(frame == enemies[index].phase + 26)
                    addBullet(13, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                if(frame == enemies[index].phase + 29)
                    addBullet(12, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                if(frame == enemies[index].phase + 32)
                    addBullet(11, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                if(frame == enemies[index].phase + 45 || frame == enemies[index].phase + 48)
                {
                    addBullet(15, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                    addBullet(14, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                    addBullet(13, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                    addBullet(12, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                    addBullet(11, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                }
            } else
            {
                if(frame == enemies[index].phase + 20 || frame == enemies[index].phase + 55)
                    addBullet(29, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                if(frame == enemies[index].phase + 23 || frame == enemies[index].phase + 58)
                    addBullet(28, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                if(frame == enemies[index].phase + 26 || frame == enemies[index].phase + 61)
                    addBullet(27, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                if(frame == enemies[index].phase + 29 || frame == enemies[index].phase + 64)
                    addBullet(26, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                if(frame == enemies[index].phase + 32 || frame == enemies[index].phase + 67)
                    addBullet(25, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                fireReverseSweep(11, -5, index, 20);
            }
            if(frame < enemies[index].phase + 4)
            {
                enemies[index].elapsed -= 4 * directionRatio;
                enemies[index].delay += 9;
            } else
            if(frame < enemies[index].phase + 6)
            {
                enemies[index].elapsed -= 3 * directionRatio;
                enemies[index].delay += 7;
            } else
            if(frame < enemies[index].phase + 7)
            {
                enemies[index].elapsed -= 3 * directionRatio;
                enemies[index].delay += 6;
            } else
            if(frame < enemies[index].phase + 8)
            {
                enemies[index].elapsed -= 3 * directionRatio;
                enemies[index].delay += 5;
            } else
            if(frame < enemies[index].phase + 9)
            {
                enemies[index].elapsed -= 3 * directionRatio;
                enemies[index].delay += 4;
            } else
            if(frame < enemies[index].phase + 10)
            {
                enemies[index].elapsed -= 2 * directionRatio;
                enemies[index].delay += 3;
            } else
            if(frame < enemies[index].phase + 11)
            {
                enemies[index].elapsed -= 2 * directionRatio;
                enemies[index].delay += 2;
            } else
            if(frame < enemies[index].phase + 13)
            {
                enemies[index].elapsed -= 2 * directionRatio;
                enemies[index].delay++;
            } else
            if(frame < enemies[index].phase + 16)
            {
                enemies[index].elapsed -= 2 * directionRatio;
            } else
            if(frame < enemies[index].phase + 20)
            {
                enemies[index].elapsed -= 1 * directionRatio;
            } else
            if(frame < enemies[index].phase + 35)
            {
            } else
            if(frame < enemies[index].phase + 128)
            {
                enemies[index].delay--;
            } else
            {
                removeEnemy(index);
            }
            break;

        // Type 5 sinks 1 pixel a frame for 175 frames. It fires the five-way fan at ages 50 and
        // 53, and a pair moving straight left and right (types 24 and 16) every 16 frames from 93
        // to 173.
        case 5:
            if(frame == enemies[index].phase + 50 || frame == enemies[index].phase + 53)
            {
                addBullet(15, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                addBullet(14, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                addBullet(13, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                addBullet(12, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
                addBullet(11, enemies[index].elapsed + 11, enemies[index].delay + 20, 12, false);
            }
            if(frame == enemies[index].phase + 93 || frame == enemies[index].phase + 109 || frame == enemies[index].phase + 125 || frame == enemies[index].phase + 141 || frame == enemies[index].phase + 157 || frame == enemies[index].phase + 173)
            {
                addBullet(24, enemies[index].elapsed + 13, enemies[index].delay + 20, 10, false);
                addBullet(16, enemies[index].elapsed + 13, enemies[index].delay + 20, 10, false);
            }
            if(frame < enemies[index].phase + 175)
                enemies[index].delay++;
            else
                removeEnemy(index);
            break;

        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
            // Boss pieces enter 94 pixels down over 19 frames, slowing from 12 a frame. They then
            // drift 15 left over ages 19-33 and rest until age 39.
            if(frame < enemies[index].phase + 4)
                enemies[index].delay += 12;
            else
            if(frame < enemies[index].phase + 5)
                enemies[index].delay += 10;
            else
            if(frame < enemies[index].phase + 6)
                enemies[index].delay += 8;
            else
            if(frame < enemies[index].phase + 7)
                enemies[index].delay += 6;
            else
            if(frame < enemies[index].phase + 8)
                enemies[index].delay += 4;
            else
            if(frame < enemies[index].phase + 10)
                enemies[index].delay += 3;
            else
            if(frame < enemies[index].phase + 13)
                enemies[index].delay += 2;
            else
            if(frame < enemies[index].phase + 19)
                enemies[index].delay++;
            else
            if(frame < enemies[index].phase + 34)
            {
                enemies[index].elapsed--;
            } else
            if(frame >= enemies[index].phase + 39)
            {
                // Start of the current 66-frame side-to-side cycle.
                int cycleFrame = ((frame - (enemies[index].phase + 105)) + 66) / 66 * 66;
                // Each 66-frame cycle gives 30 frames right, 3 still, 30 left and 3 still, so the
                // net shift is zero. For ages 39-104 cycleFrame is 0, and for 105-170 it is 66. A
                // type 9 from (33,-47) settles at (18,47) and sways between x 18 and 48.
                if(frame < (enemies[index].phase + 69) + cycleFrame)
                    enemies[index].elapsed++;
                else
                if(frame < (enemies[index].phase + 72) + cycleFrame)
                    ;
                else
                if(frame < (enemies[index].phase + 102) + cycleFrame)
                    enemies[index].elapsed--;
                else
                if(frame < (enemies[index].phase + 105) + cycleFrame)
                    ;
                // In stage 3 the body, type 6, calls in a type 36 from the right or a type 35 from
                // the left, alternating by cycle, each time a rightward run ends.
                if(enemies[index].type == 6 && stage == 3)
                    switch(cycleFrame / 66 % 2)
                    {
                    case 0:
                        if(frame == (enemies[index].phase + 69) + cycleFrame)
                            addEnemy(36, 110, -46);
                        break;

                    case 1:
                        if(frame == (enemies[index].phase + 69) + cycleFrame)
                            addEnemy(35, -20, -46);
                        break;

                    default:
                        break;
                    }
            }
            // The turret pattern repeats every 70 frames from age 30: pairs of type 25, 26 and 27
            // shots at offsets 0-1, 7-8 and 14-15, and a four-way burst at 29. It also runs a
            // sweep, whose start the last argument rounds to ages 65, 135, 205 and so on. Types 10
            // and 32 mirror it with 29, 28 and 27 and a reverse sweep.
            if((enemies[index].type == 9 || enemies[index].type == 31) && frame >= enemies[index].phase + 30)
            {
                if((frame - enemies[index].phase - 30) % 70 == 0)
                    addBullet(25, enemies[index].elapsed + 12, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 1)
                    addBullet(25, enemies[index].elapsed + 12, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 7)
                    addBullet(26, enemies[index].elapsed + 12, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 8)
                    addBullet(26, enemies[index].elapsed + 12, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 14)
                    addBullet(27, enemies[index].elapsed + 12, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 15)
                    addBullet(27, enemies[index].elapsed + 12, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 29)
                {
                    addBullet(17, enemies[index].elapsed, enemies[index].delay, 10, false);
                    addBullet(19, enemies[index].elapsed, enemies[index].delay, 10, false);
                    addBullet(21, enemies[index].elapsed, enemies[index].delay, 10, false);
                    addBullet(23, enemies[index].elapsed, enemies[index].delay, 10, false);
                }
                fireSweep(11, -5, index, (frame - enemies[index].phase - 65) / 70 * 70 + 65);
            }
            if((enemies[index].type == 10 || enemies[index].type == 32) && frame >= enemies[index].phase + 30)
            {
                if((frame - enemies[index].phase - 30) % 70 == 0)
                    addBullet(29, enemies[index].elapsed + 15, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 1)
                    addBullet(29, enemies[index].elapsed + 15, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 7)
                    addBullet(28, enemies[index].elapsed + 15, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 8)
                    addBullet(28, enemies[index].elapsed + 15, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 14)
                    addBullet(27, enemies[index].elapsed + 15, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 15)
                    addBullet(27, enemies[index].elapsed + 15, enemies[index].delay + 1, 15, false);
                else
                if((frame - enemies[index].phase - 30) % 70 == 29)
                {
                    addBullet(17, enemies[index].elapsed + 20, enemies[index].delay, 10, false);
                    addBullet(19, enemies[index].elapsed + 20, enemies[index].delay, 10, false);
                    addBullet(21, enemies[index].elapsed + 20, enemies[index].delay, 10, false);
                    addBullet(23, enemies[index].elapsed + 20, enemies[index].delay, 10, false);
                }
                fireReverseSweep(11, -5, index, (frame - enemies[index].phase - 65) / 70 * 70 + 65);
            }
            // Wrecks 11, 12, 33 and 34 fire a four-way fan over four frames every 28. Like the
            // last pieces 8 and 30, they stop once killCount reaches 3.
            if((enemies[index].type == 11 || enemies[index].type == 12 || enemies[index].type == 33 || enemies[index].type == 34) && killCount < 3)
            {
                if((frame - enemies[index].phase) % 28 == 25)
                    addBullet(15, enemies[index].elapsed + 15, enemies[index].delay + 5, 12, false);
                else
                if((frame - enemies[index].phase) % 28 == 26)
                    addBullet(14, enemies[index].elapsed + 15, enemies[index].delay + 5, 12, false);
                else
                if((frame - enemies[index].phase) % 28 == 27)
                    addBullet(12, enemies[index].elapsed + 15, enemies[index].delay + 5, 12, false);
                else
                if((frame - enemies[index].phase) % 28 == 0)
                    addBullet(11, enemies[index].elapsed + 15, enemies[index].delay + 5, 12, false);
            }
            // The last piece fires a three-way spread at ages 6 and 18 and a two-way spread at 12
            // and 24 of every 54 frames.
            if((enemies[index].type == 8 || enemies[index].type == 30) && killCount < 3)
            {
                if((frame - enemies[index].phase) % 54 == 6 || (frame - enemies[index].phase) % 54 == 18)
                {
                    addBullet(25, enemies[index].elapsed + 10, enemies[index].delay + 4, 15, false);
                    addBullet(27, enemies[index].elapsed + 10, enemies[index].delay + 4, 15, false);
                    addBullet(29, enemies[index].elapsed + 10, enemies[index].delay + 4, 15, false);
                } else
                if((frame - enemies[index].phase) % 54 == 12 || (frame - enemies[index].phase) % 54 == 24)
                {
                    addBullet(26, enemies[index].elapsed + 10, enemies[index].delay + 4, 15, false);
                    addBullet(28, enemies[index].elapsed + 10, enemies[index].delay + 4, 15, false);
                }
            }
            break;

        // Types 13 (from the left) and 14 (from the right) curve in and back out. They move 3
        // diagonally per frame, slow to a level sideways pass at ages 21-23, then climb away
        // faster and are removed at age 52. The aimed shot leaves at age 18.
        case 13:
        case 14:
            directionRatio = 1;
            byte advanceCorrection[][] = {
                {
                    7, 6, 5, 4, 3
                }, {
                    1, 2, 3, 4, 5
                }
            };
            if(enemies[index].type == 14)
                directionRatio = -1;
            if(frame == enemies[index].phase)
                enemies[index].interval = advanceCorrection[enemies[index].type - 13][0];
            if(frame == enemies[index].phase + 21)
                enemies[index].interval = advanceCorrection[enemies[index].type - 13][1];
            if(frame == enemies[index].phase + 24)
                enemies[index].interval = advanceCorrection[enemies[index].type - 13][2];
            if(frame == enemies[index].phase + 27)
                enemies[index].interval = advanceCorrection[enemies[index].type - 13][3];
            if(frame == enemies[index].phase + 30)
                enemies[index].interval = advanceCorrection[enemies[index].type - 13][4];
            fireAimedShot(index, 18);
            if(frame < enemies[index].phase + 15)
            {
                enemies[index].elapsed += 3 * directionRatio;
                enemies[index].delay += 3;
            } else
            if(frame < enemies[index].phase + 18)
            {
                enemies[index].elapsed += 2 * directionRatio;
                enemies[index].delay += 2;
            } else
            if(frame < enemies[index].phase + 21)
            {
                enemies[index].elapsed += 1 * directionRatio;
                enemies[index].delay++;
            } else
            if(frame < enemies[index].phase + 24)
            {
                enemies[index].elapsed += 1 * directionRatio;
            } else
            if(frame < enemies[index].phase + 27)
            {
                enemies[index].elapsed += 1 * directionRatio;
                enemies[index].delay--;
            } else
            if(frame < enemies[index].phase + 30)
            {
                enemies[index].delay--;
            } else
            if(frame < enemies[index].phase + 33)
            {
                enemies[index].elapsed -= 1 * directionRatio;
                enemies[index].delay--;
            } else
            if(frame < enemies[index].phase + 36)
            {
                enemies[index].elapsed -= 2 * directionRatio;
                enemies[index].delay -= 2;
            } else
            if(frame < enemies[index].phase + 52)
            {
                enemies[index].elapsed -= 3 * directionRatio;
                enemies[index].delay -= 3;
            } else
            {
                removeEnemy(index);
            }
            break;

        // Type 17 sinks 1 pixel a frame and opens through frames 1-3 at ages 2, 4 and 6; frames 2
        // and 3 are the ones with a hit box. It fires fans at 6, 16 and 26 and sideways pairs
        // every 20 frames from 46 to 126, and it is removed at age 166.
        case 17:
            enemies[index].delay++;
            if(frame == enemies[index].phase + 2)
                enemies[index].interval = 1;
            else
            if(frame == enemies[index].phase + 4)
                enemies[index].interval = 2;
            else
            if(frame == enemies[index].phase + 6)
            {
                enemies[index].interval = 3;
                addBullet(15, enemies[index].elapsed + 10, enemies[index].delay + 20, 12, false);
                addBullet(13, enemies[index].elapsed + 10, enemies[index].delay + 20, 12, false);
                addBullet(11, enemies[index].elapsed + 10, enemies[index].delay + 20, 12, false);
            } else
            if(frame == enemies[index].phase + 16)
            {
                addBullet(14, enemies[index].elapsed + 10, enemies[index].delay + 10, 12, false);
                addBullet(12, enemies[index].elapsed + 10, enemies[index].delay + 10, 12, false);
            } else
            if(frame == enemies[index].phase + 26)
            {
                addBullet(15, enemies[index].elapsed + 10, enemies[index].delay + 10, 12, false);
                addBullet(13, enemies[index].elapsed + 10, enemies[index].delay + 10, 12, false);
                addBullet(11, enemies[index].elapsed + 10, enemies[index].delay + 10, 12, false);
            } else
            if(frame == enemies[index].phase + 46 || frame == enemies[index].phase + 66 || frame == enemies[index].phase + 86 || frame == enemies[index].phase + 106 || frame == enemies[index].phase + 126)
            {
                addBullet(16, enemies[index].elapsed + 10, enemies[index].delay + 25, 10, false);
                addBullet(24, enemies[index].elapsed + 10, enemies[index].delay + 25, 10, false);
            } else
            if(frame == enemies[index].phase + 166)
                removeEnemy(index);
            break;

        // Type 18 rises 3 a frame for 55 frames, 165 pixels in all, so from y 120 it ends at -45.
        // Row 0 gives it no hit box.
        case 18:
            enemies[index].delay -= 3;
            if(frame == enemies[index].phase + 55)
                removeEnemy(index);
            break;

        // Types 19 and 20 add their type 23 turret on their first frame, with their own slot as
        // its owner. Both sink 1 pixel every frame. They move 1 sideways per frame for 65 frames
        // (20 right, 19 left), turn through four frames between ages 68 and 77, come back from 80
        // to 144, and are removed at 145.
        case 19:
        case 20:
            directionRatio = 1;
            if(enemies[index].type == 19)
                directionRatio = -1;
            if(frame == enemies[index].phase)
            {
                enemies[index].interval = 2;
                addEnemyWithOwner(23, enemies[index].elapsed + 5, enemies[index].delay + 4, index);
            }
            if(frame == enemies[index].phase + 68)
            {
                enemies[index].interval = 1;
                if(enemies[index].type == 19)
                    enemies[index].interval = 3;
            }
            if(frame == enemies[index].phase + 71)
                enemies[index].interval = 0;
            if(frame == enemies[index].phase + 74)
            {
                enemies[index].interval = 3;
                if(enemies[index].type == 19)
                    enemies[index].interval = 1;
            }
            if(frame == enemies[index].phase + 77)
                enemies[index].interval = 2;
            enemies[index].delay++;
            if(frame < enemies[index].phase + 65)
            {
                enemies[index].elapsed += 1 * directionRatio;
            } else
            if(frame >= enemies[index].phase + 80 && frame < enemies[index].phase + 145)
            {
                enemies[index].elapsed -= 1 * directionRatio;
            } else
            if(frame == enemies[index].phase + 145)
                removeEnemy(index);
            break;

        // Types 21 and 22 also carry a turret. They sink 1 pixel a frame except at ages 51-120,
        // when the extra -1 holds them still. They move sideways (21 right, 22 left) for the first
        // 30 frames and again from 130 to 169, and are removed at 170.
        case 21:
        case 22:
            directionRatio = 1;
            if(enemies[index].type == 22)
                directionRatio = -1;
            if(frame == enemies[index].phase)
                addEnemyWithOwner(23, enemies[index].elapsed + 5, enemies[index].delay + 4, index);
            if(frame == enemies[index].phase || frame == enemies[index].phase + 42 || frame == enemies[index].phase + 127)
                enemies[index].interval = 2;
            if(frame == enemies[index].phase + 33 || frame == enemies[index].phase + 39)
            {
                enemies[index].interval = 3;
                if(enemies[index].type == 22)
                    enemies[index].interval = 1;
            }
            if(frame == enemies[index].phase + 36 || frame == enemies[index].phase + 48)
                enemies[index].interval = 0;
            if(frame == enemies[index].phase + 45 || frame == enemies[index].phase + 124)
            {
                enemies[index].interval = 1;
                if(enemies[index].type == 22)
                    enemies[index].interval = 3;
            }
            enemies[index].delay++;
            if(frame >= enemies[index].phase + 30 && (frame < enemies[index].phase + 130 || frame >= enemies[index].phase + 170))
            {
                if(frame >= enemies[index].phase + 51 && frame < enemies[index].phase + 121)
                    enemies[index].delay--;
                else
                if(frame == enemies[index].phase + 170)
                    removeEnemy(index);
            } else
            {
                enemies[index].elapsed += 1 * directionRatio;
            }
            break;

        // The turret turns toward the ship. From the directionToDetailed sector, 1 (turret left of
        // the ship) gives frame 4, 5 (above) frame 2, 9 (right) frame 0 and 13 (below) frame 6. At
        // ages 25, 50 and 75 it fires type 30 + sector - 1 from 11 pixels in.
        case 23:
            if(frame == enemies[index].phase + 25 || frame == enemies[index].phase + 50 || frame == enemies[index].phase + 75)
                addBullet(30 + (directionToDetailed(pilot.x, pilot.y, pilot.width, pilot.height, enemies[index].elapsed, enemies[index].delay, enemyW[enemies[index].type], enemyH[enemies[index].type]) - 1), enemies[index].elapsed + 11, enemies[index].delay + 11, 8, false);
            switch(directionToDetailed(pilot.x, pilot.y, pilot.width, pilot.height, enemies[index].elapsed, enemies[index].delay, enemyW[enemies[index].type], enemyH[enemies[index].type]))
            {
            case 1:
                enemies[index].interval = 4;
                break;

            case 2:
            case 3:
            case 4:
                enemies[index].interval = 3;
                break;

            case 5:
                enemies[index].interval = 2;
                break;

            case 6:
            case 7:
            case 8:
                enemies[index].interval = 1;
                break;

            case 9:
                enemies[index].interval = 0;
                break;

            case 10:
            case 11:
            case 12:
                enemies[index].interval = 7;
                break;

            case 13:
                enemies[index].interval = 6;
                break;

            case 14:
            case 15:
            case 16:
                enemies[index].interval = 5;
                break;

            default:
                break;
            }
            // It follows its owner's slot at (+5,+4). When that slot is empty it disappears. When
            // the owner's health is 5 or less it shows a small explosion and goes.
            if(enemies[enemies[index].owner] == null)
                removeEnemy(index);
            else
            if(enemies[enemies[index].owner].health <= 5)
            {
                addEffect(3, enemies[index].elapsed, enemies[index].delay);
                removeEnemy(index);
            } else
            {
                enemies[index].elapsed = enemies[enemies[index].owner].elapsed + 5;
                enemies[index].delay = enemies[enemies[index].owner].delay + 4;
            }
            break;

        // Types 24 and 25 add a type 28 piece on their first frame. They slide 56 pixels in over
        // 17 frames (24 rightward, 25 leftward), wait until age 27, slide the same 56 back and are
        // removed at 44; a type 24 from x -20 reaches 36. From age 17 they fire an aimed round
        // every 35 frames.
        case 24:
        case 25:
            if(frame >= enemies[index].phase + 17 && (frame - (enemies[index].phase + 17)) % 35 == 0)
                addBullet(30 + (directionToDetailed(pilot.x, pilot.y, pilot.width, pilot.height, enemies[index].elapsed, enemies[index].delay, enemyW[enemies[index].type], enemyH[enemies[index].type]) - 1), enemies[index].elapsed + 11, enemies[index].delay + 11, 8, false);
            if(frame == enemies[index].phase)
                addEnemyWithOwner(28, enemies[index].elapsed - 1, enemies[index].delay - 2, index);
            directionRatio = 1;
            if(enemies[index].type == 25)
                directionRatio = -1;
            if(frame < enemies[index].phase + 8)
            {
                enemies[index].elapsed += 5 * directionRatio;
            } else
            if(frame < enemies[index].phase + 10)
            {
                enemies[index].elapsed += 3 * directionRatio;
            } else
            if(frame < enemies[index].phase + 13)
            {
                enemies[index].elapsed += 2 * directionRatio;
            } else
            if(frame < enemies[index].phase + 17)
            {
                enemies[index].elapsed += 1 * directionRatio;
            } else
            if(frame >= enemies[index].phase + 27 && frame < enemies[index].phase + 31)
            {
                enemies[index].elapsed -= 1 * directionRatio;
            } else
            if(frame >= enemies[index].phase + 27 && frame < enemies[index].phase + 34)
            {
                enemies[index].elapsed -= 2 * directionRatio;
            } else
            if(frame >= enemies[index].phase + 27 && frame < enemies[index].phase + 36)
            {
                enemies[index].elapsed -= 3 * directionRatio;
            } else
            if(frame >= enemies[index].phase + 27 && frame < enemies[index].phase + 44)
            {
                enemies[index].elapsed -= 5 * directionRatio;
            } else
            if(frame == enemies[index].phase + 44)
                removeEnemy(index);
            break;

        // Types 26 and 27 come down 55 pixels while moving 23 sideways in 16 frames and wait until
        // age 24. They then drop 90 more while moving 37 back and are removed at 47. A type 26
        // from (5,-20) pauses at (28,35) and leaves at (-9,125).
        case 26:
        case 27:
            if(frame >= enemies[index].phase + 16 && (frame - (enemies[index].phase + 16)) % 35 == 0)
                addBullet(30 + (directionToDetailed(pilot.x, pilot.y, pilot.width, pilot.height, enemies[index].elapsed, enemies[index].delay, enemyW[enemies[index].type], enemyH[enemies[index].type]) - 1), enemies[index].elapsed + 11, enemies[index].delay + 11, 8, false);
            if(frame == enemies[index].phase)
                addEnemyWithOwner(28, enemies[index].elapsed - 1, enemies[index].delay - 2, index);
            directionRatio = 1;
            if(enemies[index].type == 27)
                directionRatio = -1;
            if(frame < enemies[index].phase + 8)
            {
                enemies[index].elapsed += 2 * directionRatio;
                enemies[index].delay += 5;
            } else
            if(frame < enemies[index].phase + 10)
            {
                enemies[index].elapsed += 2 * directionRatio;
                enemies[index].delay += 3;
            } else
            if(frame < enemies[index].phase + 13)
            {
                enemies[index].elapsed += 1 * directionRatio;
                enemies[index].delay += 2;
            } else
            if(frame < enemies[index].phase + 16)
            {
                enemies[index].delay++;
            } else
            if(frame >= enemies[index].phase + 24 && frame < enemies[index].phase + 27)
            {
                enemies[index].delay++;
            } else
            if(frame >= enemies[index].phase + 24 && frame < enemies[index].phase + 30)
            {
                enemies[index].elapsed -= 1 * directionRatio;
                enemies[index].delay += 2;
            } else
            if(frame >= enemies[index].phase + 24 && frame < enemies[index].phase + 32)
            {
                enemies[index].elapsed -= 2 * directionRatio;
                enemies[index].delay += 3;
            } else
            if(frame >= enemies[index].phase + 24 && frame < enemies[index].phase + 47)
            {
                enemies[index].elapsed -= 2 * directionRatio;
                enemies[index].delay += 5;
            } else
            if(frame == enemies[index].phase + 47)
                removeEnemy(index);
            break;

        // Type 28 rides its owner 1 left and 2 up, cycling frames 0-3. drawEnemies draws it last,
        // so it stays over the carrier.
        case 28:
            enemies[index].interval = (frame - enemies[index].phase) % 4;
            if(enemies[enemies[index].owner] == null)
                removeEnemy(index);
            else
            {
                enemies[index].elapsed = enemies[enemies[index].owner].elapsed - 1;
                enemies[index].delay = enemies[enemies[index].owner].delay - 2;
            }
            break;

        // Stage 2 boss. Types 37, 39, 40 and 41 sink 85 pixels over 85 frames, then rise 5 at ages
        // 90-94. From age 90, type 40 sways 13 pixels right and back in a 37-frame cycle, and type
        // 41 sways 12 pixels left and back every 38 frames.
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
            if(enemies[index].type == 40 || enemies[index].type == 39 || enemies[index].type == 41 || enemies[index].type == 37)
            {
                if(frame < enemies[index].phase + 85)
                    enemies[index].delay++;
                else
                if(frame >= enemies[index].phase + 90 && frame < enemies[index].phase + 95)
                    enemies[index].delay--;
            }
            if(enemies[index].type == 40)
            {
                if(frame >= enemies[index].phase + 90)
                {
                    if((frame - enemies[index].phase - 90) % 37 >= 0 && (frame - enemies[index].phase - 90) % 37 < 13)
                        enemies[index].elapsed++;
                    else
                    if((frame - enemies[index].phase - 90) % 37 >= 17 && (frame - enemies[index].phase - 90) % 37 < 30)
                        enemies[index].elapsed--;
                }
            } else
            if(enemies[index].type == 41 && frame >= enemies[index].phase + 90)
            {
                if((frame - enemies[index].phase - 90) % 38 >= 0 && (frame - enemies[index].phase - 90) % 38 < 12)
                    enemies[index].elapsed--;
                else
                if((frame - enemies[index].phase - 90) % 38 >= 20 && (frame - enemies[index].phase - 90) % 38 < 32)
                    enemies[index].elapsed++;
            }
            // Types 40 and 41 fire the growing beam five times, 5 frames apart, every 67 frames.
            // They also fire fans every 48 frames and an aimed round every 35, with each of type
            // 41's patterns starting 8 frames later than type 40's.
            if(enemies[index].type == 40 || enemies[index].type == 41)
            {
                int laserStartFrame = 102;
                if(enemies[index].type == 41)
                    laserStartFrame = 110;
                if(frame >= enemies[index].phase + laserStartFrame && ((frame - enemies[index].phase - laserStartFrame) % 67 == 0 || (frame - enemies[index].phase - laserStartFrame) % 67 == 5 || (frame - enemies[index].phase - laserStartFrame) % 67 == 10 || (frame - enemies[index].phase - laserStartFrame) % 67 == 15 || (frame - enemies[index].phase - laserStartFrame) % 67 == 20))
                    addBullet(46, enemies[index].elapsed + 15, enemies[index].delay + 20, 10, false);
            }
            if(enemies[index].type == 40 || enemies[index].type == 41)
            {
                int multiStartFrame = 92;
                if(enemies[index].type == 41)
                    multiStartFrame = 100;
                if(frame >= enemies[index].phase + multiStartFrame)
                {
                    if((frame - enemies[index].phase - multiStartFrame) % 48 == 0 || (frame - enemies[index].phase - multiStartFrame) % 48 == 2 || (frame - enemies[index].phase - multiStartFrame) % 48 == 4)
                    {
                        addBullet(15, enemies[index].elapsed + 15, enemies[index].delay, 12, false);
                        addBullet(14, enemies[index].elapsed + 15, enemies[index].delay, 12, false);
                        addBullet(12, enemies[index].elapsed + 15, enemies[index].delay, 12, false);
                        addBullet(11, enemies[index].elapsed + 15, enemies[index].delay, 12, false);
                    }
                    if((frame - enemies[index].phase - multiStartFrame) % 48 == 28)
                    {
                        addBullet(16, enemies[index].elapsed + 10, enemies[index].delay + 5, 10, false);
                        addBullet(18, enemies[index].elapsed + 10, enemies[index].delay + 5, 10, false);
                        addBullet(20, enemies[index].elapsed + 10, enemies[index].delay + 5, 10, false);
                        addBullet(22, enemies[index].elapsed + 10, enemies[index].delay + 5, 10, false);
                        addBullet(24, enemies[index].elapsed + 10, enemies[index].delay + 5, 10, false);
                    }
                    if((frame - enemies[index].phase - multiStartFrame) % 48 == 33)
                    {
                        addBullet(17, enemies[index].elapsed + 10, enemies[index].delay + 5, 10, false);
                        addBullet(19, enemies[index].elapsed + 10, enemies[index].delay + 5, 10, false);
                        addBullet(21, enemies[index].elapsed + 10, enemies[index].delay + 5, 10, false);
                        addBullet(23, enemies[index].elapsed + 10, enemies[index].delay + 5, 10, false);
                    }
                }
            }
            if(enemies[index].type == 40 || enemies[index].type == 41)
            {
                int aimedStartFrame = 82;
                if(enemies[index].type == 41)
                    aimedStartFrame = 90;
                if(frame >= enemies[index].phase + aimedStartFrame && (frame - enemies[index].phase - aimedStartFrame) % 35 == 0)
                    addBullet(30 + (directionToDetailed(pilot.x, pilot.y, pilot.width, pilot.height, enemies[index].elapsed, enemies[index].delay, enemyW[enemies[index].type], enemyH[enemies[index].type]) - 1), enemies[index].elapsed + 11, enemies[index].delay + 11, 8, false);
            }
            // Type 42 is added with phase 0, so it fires its five-way spread on every stage frame
            // divisible by 25, not on a count from its own appearance.
            if(enemies[index].type == 42 && killCount < 3 && frame >= enemies[index].phase + 25 && (frame - enemies[index].phase) % 25 == 0)
            {
                addBullet(25, enemies[index].elapsed + 10, enemies[index].delay + 4, 12, false);
                addBullet(27, enemies[index].elapsed + 10, enemies[index].delay + 4, 12, false);
                addBullet(29, enemies[index].elapsed + 10, enemies[index].delay + 4, 12, false);
                addBullet(26, enemies[index].elapsed + 10, enemies[index].delay + 4, 12, false);
                addBullet(28, enemies[index].elapsed + 10, enemies[index].delay + 4, 12, false);
            }
            // Type 38, the last piece, repeats every 106 frames from age 25: a sweep at the start
            // of the cycle and a five-way fan at offsets 42, 44 and 46.
            if(enemies[index].type == 38 && killCount < 3 && frame >= enemies[index].phase + 25)
            {
                fireSweep(20, 5, index, (frame - enemies[index].phase - 25) / 106 * 106 + 25);
                if((frame - enemies[index].phase - 25) % 106 == 42 || (frame - enemies[index].phase - 25) % 106 == 44 || (frame - enemies[index].phase - 25) % 106 == 46)
                {
                    addBullet(15, enemies[index].elapsed + 15, enemies[index].delay, 12, false);
                    addBullet(14, enemies[index].elapsed + 15, enemies[index].delay, 12, false);
                    addBullet(13, enemies[index].elapsed + 15, enemies[index].delay, 12, false);
                    addBullet(12, enemies[index].elapsed + 15, enemies[index].delay, 12, false);
                    addBullet(11, enemies[index].elapsed + 15, enemies[index].delay, 12, false);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Moves each layer down by its speed. Past 128 a wrapping layer jumps back up by its stage's
     * wrap distance, so a stage 2 tile at y 129 goes to -49.
     */
    private void updateLayers()
    {
        for(int idx = 0; idx < 45; idx++)
            if(layers[idx] != null)
            {
                layers[idx].y += layers[idx].speed;
                if(layers[idx].y > 128)
                {
                    if(!layers[idx].wraps)
                        removeLayer(idx);
                    else
                    if(stage == 1 && layers[idx].image == 1 && frame >= 1000)
                        removeLayer(idx);
                    else
                    if(stage == 1 && layers[idx].image == 0)
                        layers[idx].y -= 250;
                    else
                        layers[idx].y -= 178;
                } else
                if(layers[idx].y < -50 && stage == 1 && layers[idx].image == 1 && frame >= 1000)
                    removeLayer(idx);
            }

    }

    /**
     * Empties every pool at stage start, so nothing from the previous stage or a lost game carries
     * over.
     */
    private void clearGameObjects()
    {
        for(int idx = 0; idx < 45; idx++)
            layers[idx] = null;

        for(int idx = 0; idx < 40; idx++)
            bullets[idx] = null;

        for(int idx = 0; idx < 18; idx++)
            enemies[idx] = null;

        for(int idx = 0; idx < 20; idx++)
            effects[idx] = null;

    }

    /**
     * Drops every play image but keeps the fonts, both ship sheets, the logo and the title
     * picture; callers reload what they need next.
     */
    private void releaseAllImages()
    {
        for(int idx = 0; idx <= 3; idx++)
            backgroundImages[idx] = null;

        for(int idx = 0; idx <= 4; idx++)
            enemyImages[idx] = null;

        for(int idx = 0; idx <= 7; idx++)
            bulletImages[idx] = null;

        for(int idx = 0; idx <= 2; idx++)
            explosionImages[idx] = null;

        afterburnerImage = null;
        playerFireImage = null;
        hitMarkImage = null;
        itemImage = null;
        hudIconImage = null;
        energyIconImage = null;
        xIconImage = null;
    }

    /**
     * Fills the first free layer slot. When all 45 are taken, the layer is dropped without notice.
     * addBullet, addEnemy and the other add methods follow the same first-free rule for their own
     * pools.
     */
    private void addShot(int image, int x, int y, int speed, boolean wraps)
    {
        for(int idx = 0; idx < 45; idx++)
        {
            if(layers[idx] != null)
                continue;
            layers[idx] = new Layer();
            layers[idx].image = image;
            layers[idx].x = x;
            layers[idx].y = y;
            layers[idx].speed = speed;
            layers[idx].wraps = wraps;
            break;
        }

    }

    private void addBullet(int type, int x, int y, int damage, boolean fromPlayer)
    {
        for(int idx = 0; idx < 40; idx++)
        {
            if(bullets[idx] != null)
                continue;
            bullets[idx] = new Bullet();
            bullets[idx].type = type;
            bullets[idx].x = x;
            bullets[idx].y = y;
            bullets[idx].damage = damage;
            bullets[idx].fromPlayer = fromPlayer;
            break;
        }

    }

    /**
     * phase is stamped with the current frame, which starts the enemy's script at age 0. Health
     * comes from enemyHealth. owner, item and interval are not set here.
     */
    private void addEnemy(int type, int x, int y)
    {
        for(int idx = 0; idx < 18; idx++)
        {
            if(enemies[idx] != null)
                continue;
            enemies[idx] = new Enemy();
            enemies[idx].type = type;
            enemies[idx].elapsed = x;
            enemies[idx].delay = y;
            enemies[idx].health = enemyHealth[type];
            enemies[idx].phase = frame;
            break;
        }

    }

    /**
     * Takes phase from the caller instead of the clock, so a replacement can continue an existing
     * schedule, and power becomes the starting sprite frame.
     */
    private void addEnemyWithFrame(int type, int x, int y, int power, int phase)
    {
        for(int idx = 0; idx < 18; idx++)
        {
            if(enemies[idx] != null)
                continue;
            enemies[idx] = new Enemy();
            enemies[idx].type = type;
            enemies[idx].elapsed = x;
            enemies[idx].delay = y;
            enemies[idx].health = enemyHealth[type];
            enemies[idx].phase = phase;
            enemies[idx].interval = power;
            break;
        }

    }

    /**
     * owner is the slot index of the enemy this one follows; types 23 and 28 read it every frame
     * to place themselves.
     */
    private void addEnemyWithOwner(int type, int x, int y, int owner)
    {
        for(int idx = 0; idx < 18; idx++)
        {
            if(enemies[idx] != null)
                continue;
            enemies[idx] = new Enemy();
            enemies[idx].type = type;
            enemies[idx].elapsed = x;
            enemies[idx].delay = y;
            enemies[idx].health = enemyHealth[type];
            enemies[idx].phase = frame;
            enemies[idx].owner = owner;
            break;
        }

    }

    /**
     * item 1-3 makes the enemy drop an item when it is killed.
     */
    private void addEnemyWithSpecial(int type, int x, int y, int item)
    {
        for(int idx = 0; idx < 18; idx++)
        {
            if(enemies[idx] != null)
                continue;
            enemies[idx] = new Enemy();
            enemies[idx].type = type;
            enemies[idx].elapsed = x;
            enemies[idx].delay = y;
            enemies[idx].health = enemyHealth[type];
            enemies[idx].phase = frame;
            enemies[idx].item = item;
            break;
        }

    }

    /**
     * Records the slot of a bomb effect (type 2) in pilot.bombSlot, where checkBulletHits and
     * killEnemy read its frame.
     */
    private void addEffect(int type, int x, int y)
    {
        for(int idx = 0; idx < 20; idx++)
        {
            if(effects[idx] != null)
                continue;
            effects[idx] = new Effect();
            effects[idx].type = type;
            effects[idx].x = x;
            effects[idx].y = y;
            if(type == 2 || type == 6)
                pilot.bombSlot = idx;
            break;
        }

    }

    /**
     * Only index is set here; state 1 sets position, energy and movement fields before play.
     */
    private void newPilot(int index)
    {
        pilot = new Pilot();
        pilot.index = index;
    }

    /**
     * Each removal calls System.gc, so a busy frame may request several collections.
     */
    private void removeLayer(int index)
    {
        layers[index] = null;
        System.gc();
    }

    private void removeBullet(int index)
    {
        bullets[index] = null;
        System.gc();
    }

    private void removeEnemy(int index)
    {
        enemies[index] = null;
        System.gc();
    }

    private void removeEffect(int index)
    {
        effects[index] = null;
        System.gc();
    }

    /**
     * Record 1 holds the autofire and music flags, then 8 rows of 3 name bytes, a stage byte and a
     * 2-byte score: 50 bytes in all. An empty store keeps the defaults. A read error stops
     * partway, leaving fields already read in place and the rest at their defaults.
     */
    private void loadRecordStore()
    {
        try
        {
            RecordStore recStore = RecordStore.openRecordStore("tgstore", true);
            if(recStore == null || recStore.getNumRecords() == 0)
            {
                recStore.closeRecordStore();
                return;
            }
            byte dataPack[] = recStore.getRecord(1);
            ByteArrayInputStream reader = new ByteArrayInputStream(dataPack);
            DataInputStream dataReader = new DataInputStream(reader);
            autofireEnabled = dataReader.readBoolean();
            musicEnabled = dataReader.readBoolean();
            savedAutofireEnabled = autofireEnabled;
            savedMusicEnabled = musicEnabled;
            // The field order must match saveRecordStore: per row, 3 name bytes, the stage byte,
            // then the score as a 2-byte short.
            for(int idx = 0; idx <= 7; idx++)
            {
                highScoreNames[idx][0] = dataReader.readByte();
                highScoreNames[idx][1] = dataReader.readByte();
                highScoreNames[idx][2] = dataReader.readByte();
                highScoreStages[idx] = dataReader.readByte();
                highScores[idx] = dataReader.readShort();
            }

            dataReader.close();
            reader.close();
            recStore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Deletes and recreates the store so it holds a single record, which loadRecordStore reads
     * back as record 1. The option flags written are the live copies.
     */
    private void saveRecordStore()
    {
        try
        {
            RecordStore.deleteRecordStore("tgstore");
            RecordStore recStore = RecordStore.openRecordStore("tgstore", true);
            if(recStore == null)
            {
                recStore.closeRecordStore();
                return;
            }
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            DataOutputStream dataWriter = new DataOutputStream(writer);
            dataWriter.writeBoolean(autofireEnabled);
            dataWriter.writeBoolean(musicEnabled);
            for(int idx = 0; idx <= 7; idx++)
            {
                dataWriter.writeByte(highScoreNames[idx][0]);
                dataWriter.writeByte(highScoreNames[idx][1]);
                dataWriter.writeByte(highScoreNames[idx][2]);
                dataWriter.writeByte(highScoreStages[idx]);
                dataWriter.writeShort(highScores[idx]);
            }

            byte dataPack[] = writer.toByteArray();
            recStore.addRecord(dataPack, 0, dataPack.length);
            dataWriter.close();
            writer.close();
            recStore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    // Inserts the score into the table if it qualifies, then moves on to name entry or the menu.
    private void recordHighScore()
    {
        rankIndex = 100;
        // The first row whose score is not above the new one takes it, so ties rank above older
        // entries. A score of 1200 against 2500, 1500, 1500, 1000 and so on lands in row 3.
        for(byte idx = 0; idx <= 7; idx++)
        {
            if(score < highScores[idx])
                continue;
            rankIndex = idx;
            break;
        }

        if(rankIndex == 100)
        {
            if(screenState == 4)
                screenState = 13;
            else
                screenState = 9;
        } else
        {
            // Walks up from the bottom, copying each row down one place, so row 7's old contents
            // are lost. The new row starts with the name 'AAA', which the name entry screen then
            // edits.
            for(byte idx = 7; idx >= rankIndex; idx--)
            {
                if(idx < 7)
                {
                    highScores[idx + 1] = highScores[idx];
                    highScoreStages[idx + 1] = highScoreStages[idx];
                    highScoreNames[idx + 1][0] = highScoreNames[idx][0];
                    highScoreNames[idx + 1][1] = highScoreNames[idx][1];
                    highScoreNames[idx + 1][2] = highScoreNames[idx][2];
                }
                if(idx == rankIndex)
                {
                    highScores[idx] = (short)score;
                    highScoreStages[idx] = stage;
                    highScoreNames[idx][0] = 65;
                    highScoreNames[idx][1] = 65;
                    highScoreNames[idx][2] = 65;
                }
            }

            // After a game over, the menu images must be reloaded first (state 21). From the end
            // credits the name entry screen (19) opens directly.
            if(screenState == 4)
                screenState = 21;
            else
            if(screenState == 16)
            {
                menuIndex = 0;
                screenState = 19;
            }
        }
    }

    /**
     * getGameAction codes used: UP, LEFT, RIGHT, DOWN and FIRE. The number keys below are
     * mapped onto the same codes.
     */
    public void keyPressed(int keyCode)
    {
        int key = getGameAction(keyCode);
        // Number keys 2/8/4/6 steer and 5 (or the soft key) fires.
       	if (keyCode == KEY_NUM2) {
            key = UP;
        }

        if (keyCode == KEY_NUM8) {
            key = DOWN;
        }

        if (keyCode == KEY_NUM4) {
            key = LEFT;
        }

        if (keyCode == KEY_NUM6) {
            key = RIGHT;
        }

        if (keyCode == KEY_NUM5 || keyCode == -6) {
            key = FIRE;
        }
        // Keys are ignored while a loading state runs.
        if(screenState == 1 || screenState == 13 || screenState == 17 || screenState == 21)
            return;
        if(screenState == 8)
        {
            // Any key on the title screen opens the main menu.
            if(subState >= 25)
                screenState = 9;
        } else
        if(screenState == 16)
        {
            // The end credits can be skipped once they have scrolled for a couple of passes.
            if(subState >= 8)
                recordHighScore();
        } else
        if(screenState == 10 || screenState == 20)
        {
        	screenState = 9;
        } else
        if(screenState == 4)
	    {
	     	recordHighScore();
	    } else
	    if(screenState == 19)
	    {
	      switch(key)
	      {
	        case UP:
	          // UP steps a character back through Z..A and then 9..0, wrapping from 0 to Z. DOWN
	          // walks the same cycle forward. Codes between '9' and 'A' are never produced.
	          if(menuIndex <= 2) {
	            if(highScoreNames[rankIndex][menuIndex] == 65 ) {
	              highScoreNames[rankIndex][menuIndex] = 57;
	            } else if(highScoreNames[rankIndex][menuIndex] == 48) {
	              highScoreNames[rankIndex][menuIndex] = 90;
	            } else {
	              highScoreNames[rankIndex][menuIndex]--;
	            }
	          }
	        break;
	        
	        case LEFT:
	          if(menuIndex > 0)
	          menuIndex--;
	        break;
	        
	        case RIGHT:
	          if(menuIndex < 3)
	          menuIndex++;
	        break;
	        
	        case DOWN:
	          if(menuIndex <= 2) {
	            if(highScoreNames[rankIndex][menuIndex] == 57) {
	              highScoreNames[rankIndex][menuIndex] = 65;
	            } else if(highScoreNames[rankIndex][menuIndex] == 90) {
	              highScoreNames[rankIndex][menuIndex] = 48;
	            } else {
	              highScoreNames[rankIndex][menuIndex]++;
	            }
	          }
	        break;
	        
	        // FIRE moves to the next cell; stepping past the arrow cell saves the table and shows
	        // the high scores.
	        case FIRE:
	          menuIndex++;
	          if(menuIndex == 4) {
	            saveRecordStore();
	            menuIndex = 0;
	            screenState = 20;
	          }
	        break;

	        default:
	        break;
	     }
	    } else
	    if(screenState == 15)
	    {
        	// Each key shows the next credits page; after the third, the main menu returns.
        	subState++;
	        if(subState == 3)
        	screenState = 9;
        } else
        if(screenState == 11)
        {
        	switch(key)
            {
        		case UP:
        		case LEFT:
        		case RIGHT: 
        		case DOWN: 
        			// With two pilots, any direction key toggles menuIndex between 0 and 1.
        			menuIndex = 1 - menuIndex;
        			break;
        		case FIRE:
        			screenState = 18;
        			break;
        		default:
        			break;
        	}
        } else
        if(screenState == 14)
	    {
	     switch(key)
	     {
	       case UP:
	       	 menuIndex--;
	         if(menuIndex < 0) {
	            menuIndex = 3;
	         }
	       break;
	       
	       case DOWN:
		     menuIndex++;
	         if(menuIndex > 3) {
	           menuIndex = 0;
	         }
	       break;
	       
	       case FIRE:
	         switch(menuIndex)
	         {
	           case 0:
	           	autofireEnabled = !autofireEnabled;
	           break;
	           
	           case 1:
	             // Music responds at once, playing the title song or stopping all players.
	             musicEnabled = !musicEnabled;
	             if(musicEnabled)
	              playMusic(0);
	             else
	              stopMusic();
	           break;
	           
	           case 2:
	             savedAutofireEnabled = autofireEnabled;
	             if(musicEnabled)
	               savedMusicEnabled = musicEnabled;
	             else
	               savedMusicEnabled = musicEnabled;
	             screenState = 9;
	           break;
	           
	           case 3:
	           	 // Cancel puts the saved copies back into the live options.
	           	 autofireEnabled = savedAutofireEnabled;
	             musicEnabled = savedMusicEnabled;
	             screenState = 9;
	           break;

	           default:
	           break;
	         }
	       break;

	       default:
	       break;
	     }
	    } else
	    if(screenState == 9)
	    {
        	switch(key)
            {
        		case UP:
        			menuIndex--;
        			if(menuIndex < 0) {
      					menuIndex = 5;
      				}
        			break;
        		case DOWN:
        			menuIndex++;
        			if(menuIndex > 5) {
      					menuIndex = 0;
	      			}
        			break;
        		case FIRE:
        			// Items in order open pilot select, high scores, options, help, credits and
        			// the exit screen. Options first copies the saved settings into the live ones,
        			// so edits start from what was last confirmed.
        			switch(menuIndex)
                    {
		        		case 0:
		        			menuIndex = 0;
		        			screenState = 11;
		        			break;
		        		case 1:
		        			screenState = 20;
		        			break;
		        		case 2:
		        			menuIndex = 0;
		        			autofireEnabled = savedAutofireEnabled;
		        			musicEnabled = savedMusicEnabled;
		        			screenState = 14;
		        			break;
		        		case 3:
		        			screenState = 10;
		        			break;
		        		case 4:
					        subState = 0;
					        screenState = 15;
		        			break;
		        		case 5:
		        			loadLogoImage();
		        			screenState = 22;
		        			break;
		        		default:
		        			break;
        			}
        			break;
        		default:
        			break;
        	}
	    } else
	    if(screenState == 12)
	    {
        	switch(key)
            {
        		case UP:
        			menuIndex--;
        			if(menuIndex < 0) {
      					menuIndex = 2;
      				}
        			break;
        		case DOWN:
        			menuIndex++;
        			if(menuIndex > 2) {
      					menuIndex = 0;
	      			}
        			break;
        		case FIRE:
        			// 0 resumes play and restarts the stage song through startRequested. 1 quits
        			// to the main menu through the reload state 13. 2 exits.
        			switch(menuIndex)
                    {
		        		case 0:
		        			startRequested = true;
		        			screenState = 3;
		        			break;
		        		case 1:
		        			screenState = 13;
		        			break;
		        		case 2:
		        			loadLogoImage();
		        			screenState = 22;
		        			break;
		        		default:
		        			break;
        			}
        			break;
        		default:
        			break;
        	}
	      		
	      // Number keys 1, 2 and 3, and #, are shortcuts for the same actions. They are checked
	      // after the switch, so they decide the outcome on the same press.
	      if (keyCode == KEY_NUM1) {
	          startRequested = true;
	          screenState = 3;
	      } else if (keyCode == KEY_NUM2) {
	          screenState = 13;
	      } else if (keyCode == KEY_NUM3) {
	          loadLogoImage();
	          screenState = 22;
	      } else if (keyCode == KEY_POUND) {
	          startRequested = true;
	          screenState = 3;
	      }
	    } else
	    if(screenState == 3)
	    {
        	// A new direction key during a move restarts acceleration from step 0 in the level
        	// frame.
        	if(pilot.direction == 1 || pilot.direction == 2 || pilot.direction == 3 || pilot.direction == 4)
	      {
	        pilot.bankFrame = 2;
	        pilot.speedStep = 0;
	      }
	      switch(key)
	      {
	        case UP:
	          pilot.direction = 3;
	        break;
	        
	        case LEFT:
	          pilot.direction = 1;
	        break;
	        
	        case RIGHT:
	          pilot.direction = 2;
	        break;
	        
	        case DOWN:
	          pilot.direction = 4;
	        break;
	                  
	        case FIRE:
	          // Manual fire only when savedAutofireEnabled is off and no burst is running.
	          if(!savedAutofireEnabled && fireCount == 0)
	          {
	            firing = true;
	            patternTimer++;
	            fireCount = 1;
	          }
	        break;

	        default:
	        break;
	      }
	      // # pauses play with the cursor on the first item.
	      if(keyCode == KEY_POUND)
	      {
	        screenState = 12;
	        menuIndex = 0;
	      }
	      // Keys 7 and * drop a bomb.
	      if(!pilot.bombActive && (keyCode == KEY_NUM7 || keyCode == KEY_STAR) && pilot.bombs >= 1)
	      {
	        pilot.bombs--;
	        pilot.bombActive = true;
	        addEffect(2, 0, 0);
	      }
	    } else
	    if(screenState == 6)
	    {
	        // Any key on the result screen starts the next stage, or after stage 3 the end credits
	        // through the reload state 17.
	        if(stage < 3)
	        {
	          stage++;
	          screenState = 1;
	        } else
	        if(stage == 3)
	          screenState = 17;
	    }
	}


    /**
     * Only acts during play. Releasing at full speed (step 2) gives two slowing frames, steps 3
     * and 4. Releasing during acceleration skips to step 4, one frame at speed 1. Pilot 1 released
     * at full speed moves 3, then 1, then stops.
     */
    public void keyReleased(int keyCode)
    {
        getGameAction(keyCode);
        if(screenState == 1)
            return;
        if(screenState == 3 && (pilot.direction == 1 || pilot.direction == 2 || pilot.direction == 3 || pilot.direction == 4))
            if(pilot.speedStep == 2)
                pilot.speedStep = 3;
            else
            if(pilot.speedStep == 1 || pilot.speedStep == 0)
                pilot.speedStep = 4;
    }

    /**
     * Copies the back buffer to the screen. In state 22 it first draws the exit screen into the
     * buffer; run triggers that pass with repaint and serviceRepaints.
     */
    public void paint(Graphics g) 
    {
	    if(22 == screenState) {
			drawCopyrightScreen();
	    }
        g.drawImage(backBuffer, 0, 0, 20);
    }

	/**
	 * Stops all five players, not just the current one, and marks nothing as playing. Failures on
	 * individual players, including slots not yet created, are caught one by one so the rest are
	 * still stopped.
	 */
	private boolean stopMusic()  {
	    if(currentSong < 0)
	        return true;
	    try
	    {
	        System.out.println("2.1");
	        System.out.println("2.2");
	        currentSong = -1;
	        for(int i = 0; i < 5; i++)
	        {
	            try
	            {
	                musicPlayers[i].stop();
	            }
	            catch(Exception exception)
	            {
	            }
	        }
	        
	        return true;
	    }
	    catch(Exception exception1)
	    {
	        return false;
	    }
	}

	/**
	 * Does nothing when music is off, while hidden is set (from hideNotify until play resumes or
	 * the game returns to the menus), or for song numbers above 4. Otherwise it stops whatever is
	 * playing and starts this song's player, which resumes from where that player last stopped.
	 */
	private void playMusic(int song)  {
		if (!musicEnabled) {
			return;
		}
		if (hidden) {
			return;
		}
		System.out.println("1");
		if (song >= 5) {
			return;
		}
		System.out.println("2");
		stopMusic();
		System.out.println("3");
		currentSong = song;
		try {
			System.out.println("4");
			musicPlayers[song].start();
		} catch (Exception exception) {
			System.out.println(exception.toString());
		}
		System.out.println("5");
	}

	/**
	 * Creates one MIDI player per song from /snd/bgm1.mid to bgm5.mid. A failure stops the
	 * remaining creations and leaves later slots null; playMusic and stopMusic catch the resulting
	 * exceptions.
	 */
	private void createMusicPlayers() {
		try {
			InputStream inputstream = getClass().getResourceAsStream("/snd/bgm1.mid");
            musicPlayers[0] = Manager.createPlayer(inputstream, "audio/midi");
            InputStream inputstream1 = getClass().getResourceAsStream("/snd/bgm2.mid");
            musicPlayers[1] = Manager.createPlayer(inputstream1, "audio/midi");
            InputStream inputstream2 = getClass().getResourceAsStream("/snd/bgm3.mid");
            musicPlayers[2] = Manager.createPlayer(inputstream2, "audio/midi");
            InputStream inputstream3 = getClass().getResourceAsStream("/snd/bgm4.mid");
            musicPlayers[3] = Manager.createPlayer(inputstream3, "audio/midi");
            InputStream inputstream4 = getClass().getResourceAsStream("/snd/bgm5.mid");
            musicPlayers[4] = Manager.createPlayer(inputstream4, "audio/midi");
		} catch (Exception exception) {
		}
	}
}
