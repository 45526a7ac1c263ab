/*
 * Runs a 240×320 game canvas as a state machine keyed on currentState. On each paint the current
 * screen is drawn, keyPressed reacts to keys for that same state, and setState switches screens.
 * Most drawing is queued into SpriteQueue with a layer number and drawn in one pass by
 * flushDrawQueue after sorting by layer. The dialogue box, portraits and the continue prompt are
 * drawn straight onto the Graphics. The shared static counter, reset by setState, acts as each
 * screen's frame timer, page number or cursor, while previousState lets help, about and settings
 * return to the screen that opened them. Battle screens hand their update and drawing to the
 * GameScreen2 instance and its static player, whose progress saveGame and loadGame keep in record
 * 1 of a record store in a fixed byte layout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The canvas runs in full-screen mode and lays everything out for a fixed 240×320 area. Drawing
 * code uses the literals 240 and 320 and the centre point (120, 160) directly.
 */
public final class GameScreen extends Canvas
{
    /**
     * Medium plain system font. It is set on the Graphics before most text, and drawMessageLine
     * uses it to estimate the width of the scrolling hint line.
     */
    protected static final Font smallFont;
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    /**
     * Negative codes are the device's arrow, fire and soft keys as compared in keyPressed.
     */
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_FIRE = -5;
    /**
     * Number keys arrive as their character codes, so KEY_5 equals 53. keyPressed treats KEY_2,
     * KEY_4, KEY_6 and KEY_8 like the matching arrows.
     */
    public static final byte KEY_0 = '0';
    public static final byte KEY_1 = '1';
    public static final byte KEY_2 = '2';
    public static final byte KEY_3 = '3';
    public static final byte KEY_4 = '4';
    public static final byte KEY_5 = '5';
    public static final byte KEY_6 = '6';
    public static final byte KEY_7 = '7';
    public static final byte KEY_8 = '8';
    public static final byte KEY_9 = '9';
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    /**
     * Negative states form the start-up chain. Any key, or 20 frames, moves -5 to -3, -3 to -4 and
     * -4 to the music prompt -2. Its answer leads to loading -1, then to state 18 and the title.
     */
    protected static final byte STATE_INTRO_A = -5;
    protected static final byte STATE_INTRO_B = -4;
    protected static final byte STATE_INTRO_C = -3;
    protected static final byte STATE_MUSIC_PROMPT = -2;
    protected static final byte STATE_LOADING = -1;
    /**
     * Non-negative states are the menus and game screens dispatched by paint and keyPressed. A
     * state with no case there queues nothing and ignores keys.
     */
    protected static final byte STATE_TITLE = 0;
    protected static final byte STATE_INTRO_SCROLL = 18;
    protected static final byte STATE_MAIN_MENU = 1;
    protected static final byte STATE_HELP = 2;
    protected static final byte STATE_ABOUT = 3;
    protected static final byte STATE_SETTINGS = 4;
    protected static final byte STATE_EXIT = 5;
    protected static final byte STATE_STAGE_LOADING = 6;
    protected static final byte STATE_STORY = 7;
    protected static final byte STATE_STAGE_SELECT = 8;
    protected static final byte STATE_STAGE_OPENING = 9;
    protected static final byte STATE_DIALOGUE = 10;
    protected static final byte STATE_BATTLE = 11;
    protected static final byte STATE_FOG = 12;
    protected static final byte STATE_CONTINUE_PROMPT = 13;
    protected static final byte STATE_DEFEAT = 14;
    protected static final byte STATE_ATTRIBUTES = 15;
    protected static final byte STATE_RESULT = 16;
    protected static final byte STATE_SKILLS = 17;
    protected static final byte STATE_GAME_MENU = 19;
    protected static final byte STATE_ENDING = 20;
    protected static final byte STATE_PAUSE = 21;
    /**
     * currentState selects the branch in paint and keyPressed. setState overwrites previousState
     * with the state being left, and the menu screens also pin it to 0 or 19 so that help, about
     * and settings can return there.
     */
    static byte currentState;
    static byte previousState;
    /**
     * Per-state scratch value that setState resets to 0. It is a frame count on timed screens, the
     * page number in help, the chosen row in the continue prompt and the scroll offset in
     * dialogue. Pause and resume change currentState without setState, so the value survives a
     * pause.
     */
    static int counter;
    /**
     * Cursor shared by several screens: title and in-game menu rows 0-5, character attribute rows
     * 0-4 and skill-grid cells 0-14. setState leaves it alone, so screens that need a fresh cursor
     * set it to 0 when entered.
     */
    static int selectedIndex;
    /**
     * Incremented once per paint. Blinking elements test frameTick / 2 % 2, so they alternate
     * every two frames; the continue-prompt cursor alternates every frame.
     */
    public static int frameTick;
    /**
     * Chosen at the music prompt and toggled in settings. Every track start in this class checks
     * it first.
     */
    boolean musicOn;
    /**
     * Single sound player created in the static initializer. stopAll runs before leaving the title
     * and in-game menus, and whenever the canvas is shown or hidden.
     */
    static SoundManager sound;
    static GameScreen instance;
    /**
     * Game world for stages and battles. paint hands it update and drawing in states 9, 10, 11 and
     * 14, and save and load copy its stage progress.
     */
    GameScreen2 gameData;
    /**
     * Order matters. drawLabeledRow and drawLabeledRowWithValues use the index of the matching
     * name as the row of image 10, 11 px per row. A label must equal one of these strings exactly,
     * or nothing is drawn.
     */
    String[] attrNames = { "\u529b\u91cf", "\u4f53\u8d28", "\u654f\u6377", "\u611f\u77e5", "\u5e78\u8fd0", "\u7b49\u7ea7", "\u7ecf\u9a8c", "\u751f\u547d", "\u9b54\u6cd5", "\u653b\u51fb", "\u95ea\u907f", "\u5fc5\u6740", "\u9632\u5fa1" };
    /**
     * Has two meanings, by screen. On the character screen it is a one-frame flag set when a stat
     * point is spent. On the skill screen it is true while the cursor is inside the grid and false
     * while it rests on the tab row.
     */
    boolean cursorActive;
    /**
     * Five hint lines scrolled along the bottom of the character screen. They are indexed by
     * selectedIndex, which keyPressed keeps in 0-4 on that screen.
     */
    String[] skillDescriptions = { "1\u70b9\u4f53\u8d28\u7b49\u4e8e10\u70b9\u751f\u547d\u503c", "\u529b\u91cf\u51b3\u5b9a\u653b\u51fb\u7684\u9ad8\u5e95,\u540c\u65f6\u5f71\u54cd\u9632\u5fa1\u529b", "1\u70b9\u611f\u77e5\u7b49\u4e8e5\u70b9\u9b54\u6cd5\u503c", "\u654f\u6377\u540c\u65f6\u5f71\u54cd\u653b\u51fb\u4e0e\u95ea\u907f\u7387", "\u5e78\u8fd0\u5f71\u54cd\u66b4\u51fb\u7387\u7684\u6210\u957f" };
    /**
     * World position of the scrolling hint text. resetTextPosition restarts it just off the right
     * edge, and drawMessageLine moves it left.
     */
    static int textX;
    static int textY;
    /**
     * Width of the skill grid. itemIds holds 15 cells, so with 3 columns the grid has 5 rows, and
     * findNextCell uses this value as the up/down step.
     */
    int columns;
    /**
     * Indexed by skill id (the values in itemIds), not by grid cell. Empty strings belong to ids
     * without a description. It has 20 entries, like skillLevels.
     */
    String[] itemDescriptions;
    /**
     * Skill grid in row-major order. -1 marks an empty cell that is neither drawn nor selectable.
     * Every other value is a skill id that indexes skillLevels and itemDescriptions and picks the
     * icon.
     */
    byte[] itemIds;
    /**
     * Level of each skill id, from 0 to 5; the skill screen refuses to raise a skill already at 5.
     * Saved and loaded as 20 raw bytes.
     */
    static byte[] skillLevels;
    /**
     * Lines listed by drawAboutScreen, one every 20 px.
     */
    private static final String[] aboutLines;
    /**
     * Help text split into short lines, shown 13 per page by drawListScreen. With 28 lines the
     * pages hold 13, 13 and 2.
     */
    static final String[] helpLines;
    /**
     * drawListScreen computes it on each paint, and keyPressed uses it to stop paging past the
     * last page.
     */
    private int pageCount;
    int menuIndex;
    /**
     * Only its length (6) is used, to wrap the in-game menu cursor. The visible labels come from
     * image 35.
     */
    String[] menuItems;
    boolean flagOn;
    /**
     * State to resume when the pause screen gets a key.
     */
    byte savedState;
    /**
     * Set while paused, so a second hide event does not overwrite savedState with the pause state
     * itself.
     */
    boolean wasPaused;
    /**
     * Set after the last stage's fog-out. The story screen then shows its closing text, and its
     * key leads to the ending scroll. drawMenu clears it.
     */
    boolean completed;
    /**
     * True while a dialogue line scrolls up after a fire press. Further presses are ignored until
     * it clears.
     */
    boolean textActive;
    /**
     * Index of the first wrapped line shown in the dialogue box; two lines are visible at rest.
     */
    static int textLine;
    /**
     * Row of dialogueTable and dialogueText for the current conversation; dialogueIndex is the
     * entry within that row.
     */
    static byte chapter;
    static byte dialogueIndex;
    static final int classOffset = 2;
    static final int MAX_LEVEL = 10;
    static final byte DEFAULT_STEP = 1;
    /**
     * One portrait number per entry for each conversation, passed to drawPortrait. Each row must
     * be as long as the matching dialogueText row.
     */
    byte[][] dialogueTable;
    /**
     * Text of each conversation entry. loadDialogueData can replace this table and dialogueTable
     * from a resource.
     */
    String[][] dialogueText;
    static boolean ending;
    byte gridValue;
    byte fogCols;
    /**
     * Level gap between neighbouring fog rows. A row starts growing once the row above exceeds
     * this value, so row k lags row 0 by k·fogStep levels.
     */
    byte fogStep;
    byte shadeStep;
    int cellPixels;
    int fogRows;
    /**
     * Current square-size level of each fog row. drawFogGrid raises row 0 every frame and row i+1
     * whenever row i is above fogStep, so the squares fill the screen in a wave from top to
     * bottom.
     */
    int[] fogLevels;
    int fogThreshold;
    final String[] stageNames;
    /**
     * 1 marks a stage that stage select lets the player enter. Saved and loaded as 9 raw bytes.
     */
    byte[] stageUnlocked;
    /**
     * Maps a stage-select position to the stage number stored in GameScreen2.stage. Here each
     * position maps to its own index.
     */
    final byte[] stageIds;
    /**
     * Map coordinates of each stage marker, also the point the camera follows on stage select. Its
     * length (9) bounds selectedStage and matches stageNames and stageUnlocked.
     */
    static final short[][] stagePositions;
    static int selectedStage;
    /**
     * openRecordStore opens it at the start of each save or load, and both methods try to close it
     * when done.
     */
    RecordStore recordStore;
    // Guard values that every method compares against IntegrityCheck.checks before doing any work
    public static int guardValue14 = 6277;
    public static int guardValue15 = 52651;
    public static int guardValue16 = 50122;
    public static int guardValue17 = 61670;
    
    /**
     * Builds the per-instance tables and the fog geometry, switches to full-screen, publishes the
     * instance and creates the game world last.
     */
    public GameScreen() {
        this.columns = 3;
        this.itemDescriptions = new String[] { "", "\u624b\u91cc\u5251\uff1a\u5251\u5934\u67d3\u6709\u6bd2\u6c41\uff0c\u8fdc\u8ddd\u79bb\u653b\u51fb\u6697\u5668\uff0c\u6bcf\u7b49\u7ea7\u63d0\u534720%\u4f24\u5bb3\u3002", "\u8c6a\u706b\u7403\u4e4b\u672f\uff1a\u4ee5\u5353\u7f57\u63d0\u70bc\uff0c\u4ece\u53e3\u4e2d\u53d1\u4e2d\u4e00\u53d1\u5927\u706b\u7403,\u653b\u5b88\u517c\u5907,\u6bcf\u7b49\u7ea7\u63d0\u534720%\u4f24\u5bb3\u3002", "", "\u5343\u9e1f\uff1a\u5c06\u7cbe\u795e\u529b\u96c6\u4e2d\u4e8e\u624b\u638c\uff0c\u4ee5\u8fbe\u4e00\u51fb\u6740\u654c\u7684\u96f7\u7cfb\u653b\u51fb\uff0c\u6bcf\u7b49\u7ea7\u63d0\u534720%\u4f24\u5bb3\u3002", "\u5f3a\u5316\u4f53\u8d28\uff1a\u589e\u52a0\u4f60\u7684\u57fa\u7840\u4f53\u8d28\uff0c\u6bcf\u7b49\u7ea7\u589e\u52a02\u70b9\u3002", "\u5f3a\u5316\u529b\u91cf\uff1a\u589e\u52a0\u4f60\u7684\u57fa\u7840\u529b\u91cf\uff0c\u6bcf\u7b49\u7ea7\u589e\u52a02\u70b9\u3002", "\u5f3a\u5316\u611f\u77e5\uff1a\u589e\u52a0\u4f60\u7684\u57fa\u7840\u611f\u77e5\uff0c\u6bcf\u7b49\u7ea7\u589e\u52a02\u70b9\u3002", "\u5f3a\u5316\u654f\u6377 \uff1a\u589e\u52a0\u4f60\u7684\u57fa\u7840\u654f\u6377\uff0c\u6bcf\u7b49\u7ea7\u589e\u52a02\u70b9\u3002", "\u5f3a\u5316\u5e78\u8fd0\uff1a\u589e\u52a0\u4f60\u7684\u57fa\u7840\u5e78\u8fd0\uff0c\u6bcf\u7b49\u7ea7\u589e\u52a02\u70b9\u3002", "", "", "", "", "", "", "\u8272\u8bf1\u672f\uff1a\u57fa\u672c\u7684\u5fcd\u672f\uff0c\u8bf1\u60d1\u654c\u4eba\u4e24\u79d2\uff0c\u6bcf\u7b49\u7ea7\u63d0\u53470.5\u79d2\u6548\u679c\u3002", "", "", "" };
        // With 3 columns the rows are {1,-1,16}, {4,-1,2}, {5,-1,6}, {7,-1,8} and {-1,9,-1}. The
        // middle column is empty except in the last row.
        this.itemIds = new byte[] { 1, -1, 16, 4, -1, 2, 5, -1, 6, 7, -1, 8, -1, 9, -1 };
        this.menuIndex = 0;
        this.menuItems = new String[] { "\u8fd4\u56de\u6e38\u620f", "\u8fd4\u56de\u83dc\u5355", "\u5e2e\u52a9", "\u5173\u4e8e", "\u8bbe\u7f6e", "\u9000\u51fa" };
        // Default conversations. Rows 0 and 1 hold one entry each, and rows 2-4 hold four, four
        // and three. Each entry has a portrait number from 0 to 4.
        this.dialogueTable = new byte[][] { { 4 }, { 4 }, { 0, 1, 0, 1 }, { 1, 3, 1, 3 }, { 2, 1, 2 } };
        this.dialogueText = new String[][] { { "\u4f9d\u9c81\u5361:\u505a\u4e3a\u4e00\u540d\u5fcd\u8005,\u9996\u5148\u8981\u719f\u6089\u653b\u51fb\u6280\u80fd.5\u952e:\u666e\u901a\u653b\u51fb.7\u952e:\u6280\u80fd\u5207\u6362.9\u952e:\u6280\u80fd\u91ca\u653e.0\u952e:\u987a\u5149.\u6548\u679c\u600e\u4e48\u6837\u7528\u7528\u5c31\u77e5\u9053\u4e86,\u524d\u9762\u6709\u654c\u4eba,\u4e0a\u5427!" }, { "\u4f9d\u9c81\u5361:\u6ce8\u610f\u5230\u4e86\u5417?\u8fde\u7eed\u4e24\u6b21\u6309\u4e0b\u5de6\u6216\u53f3\u65b9\u5411\u952e\u53ef\u4ee5\u5feb\u901f\u5954\u8dd1,\u8fd9\u5835\u9ad8\u5899\u53ef\u4ee5\u5954\u8dd1\u51b2\u523a\u4e0a\u53bb!" }, { "\u624b\u97a0:\u4f60\u662f\u6728\u53f6\u7684\u5fcd\u8005\u5417?\u54b1\u4eec\u73a9\u4e00\u73a9!", "\u9e23\u4eba:\u51c6\u5907\u6f5c\u5165\u6211\u4eec\u6751\u5b50\u4e48?\u4f60\u60f3\u600e\u4e48\u6837?", "\u624b\u97a0:\u5435\u6b7b\u4e86!\u5230\u5e95\u662f\u6211\u95ee\u4f60\u8fd8\u662f\u4f60\u95ee\u6211?\u7ed9\u6211\u5b89\u9759\u70b9,\u81ed\u5c0f\u5b50!", "\u9e23\u4eba:\u770b\u6765\u662f\u6c9f\u901a\u4e0d\u4e86\u4e86.\u90a3\u4e48,\u8981\u4e0a\u4e86!!!" }, { "\u9e23\u4eba:\u732a\u554a......", "\u4e01\u6b21:\u6211\u4e0d\u662f\u732a!\u4eba\u5bb6\u53ea\u662f\u80d6\u7684\u53ef\u7231\u70b9,\u7adf\u7136\u8fd9\u4e48\u4fae\u8fb1\u6211,\u4e0d\u53ef\u539f\u8c05!", "\u9e23\u4eba:- -||| \u7b49\u7b49,\u7b49\u7b49..(games.example\u514d\u8d39\u5206\u4eab)", "\u4e01\u6b21:\u8bf4\u4ec0\u4e48\u4e5f\u6ca1\u7528\u4e86,\u4ee5\u540e\u8bf4\u8bdd\u5c0f\u5fc3\u70b9!\u8fd8\u6709,\u6211\u4e0d\u662f\u732a!!!" }, { "\u7259:\u5582,\u5582!\u5728\u6b64\u505c\u4e0b,\u9e23\u4eba,\u6253\u8d25\u6211\u4f60\u624d\u80fd\u7b97\u7684\u4e0a\u4e00\u540d\u5408\u683c\u7684\u5fcd\u8005,\u77e5\u9053\u5417?", "\u9e23\u4eba:\u6b63\u5408\u6211\u610f,\u6211\u65e9\u665a\u4e5f\u5c06\u662f\u6210\u4e3a\u706b\u5f71\u7684\u7537\u4eba,\u6765\u5427!", "\u7259:\u5207!\u53e3\u6c14\u8fd9\u4e48\u72c2,\u770b\u6211\u600e\u4e48\u6536\u62fe\u4f60!" } };
        this.fogCols = 8;
        this.fogStep =1;
        this.shadeStep = 3;
        // The fog grid has fogCols columns: 8 columns of cellPixels each span
        // the 240-px width.
        this.cellPixels = 240 / this.fogCols;
        this.fogRows = 320 / this.cellPixels + 1;
        this.fogLevels = new int[this.fogRows];
        // With the values above: cellPixels = 240 / 8 = 30, fogRows = 320 / 30 + 1 = 11 rows (330
        // px, covering the 320-px height), and fogThreshold = 11·1 + 30/2 + 2 = 28 frames.
        this.fogThreshold = this.fogRows * this.fogStep + this.cellPixels / 2 + 2;
        this.stageNames = new String[] { "\u6d77\u8fb9\u7684\u6865", "\u5c71\u8def", "\u5c71\u6d1e", "\u5e73\u539f1", "\u5e73\u539f2", "\u5e73\u539f3", "\u6728\u53f6\u6751\u53e3", "\u6728\u53f6\u6751\u5927\u8857", "\u706b\u5f71\u529e\u516c\u5ba4" };
        // Only the first stage starts unlocked; resetNewGame restores the same pattern.
        this.stageUnlocked = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0 };
        this.stageIds = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
        // Full-screen mode gives the fixed 240×320 layout the whole canvas, including the bottom
        // corners where soft-key labels are drawn.
        setFullScreenMode(true);
        // Publishes this canvas through the static instance field before GameScreen2 is built.
        instance = this;
        this.gameData = new GameScreen2();
    }
    
    /**
     * Shows one start-up image centred on a white screen for 20 frames, then advances the chain
     * with a fake key press. States -5, -4 and -3 map to images 37, 13 and 55.
     */
    private void drawIntroSlide(final Graphics graphics, final int state) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        Image image = null;
        switch (state) {
            case -5: {
                image = SpriteQueue.getImage(37);
                break;
            }
            case -4: {
                image = SpriteQueue.getImage(13);
                break;
            }
            case -3: {
                image = SpriteQueue.getImage(55);
                break;
            }
        }
        // setState zeroed counter on entry, so each slide is drawn on frames 1 to 20. On the 21st
        // paint the image is skipped and the state advances.
        if (++GameScreen.counter <= 20) {
            this.fillBackground(graphics, 16777215);
            graphics.drawImage(image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
        else {
            // Code 100 matches no key constant. The start-up states advance on any key, so this
            // takes the same path as a real press.
            this.keyPressed(100);
        }
    }
    
    /**
     * Queues a two-line horizontal divider, a dark line above a light one, width px long from (x,
     * y).
     */
    public void drawPanelBar(final int x, final int y, final int width, final int layer) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        SpriteQueue.addShape((byte)3, x, y, x + width, y, 20, 6836513, layer);
        SpriteQueue.addShape((byte)3, x, y + 1, x + width, y + 1, 20, 15062963, layer);
    }
    
    public void drawHeader() {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        // Background image for the character and skill screens. It is queued on layer 0 at the
        // camera origin, so everything else draws over it.
        SpriteQueue.addImageSprite(32, Camera.camX, Camera.camY, 20, (byte)0, 0);
    }
    
    /**
     * Queues a number as glyphs cut from a horizontal strip in image imageId. Digit d comes from
     * source x d·digitWidth, and spacing sets the distance between glyphs on screen.
     */
    public static void drawStatValue(final byte imageId, final int value, final int x, final int y, final int digitWidth, final int height, final int spacing, final int anchor, final int layer) {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        // Values -1, -2 and -3 are not numbers. They select the extra glyphs after the ten digits,
        // at strip columns 10, 11 and 12; each draws one glyph and returns.
        if (value == -1) {
            SpriteQueue.addImageRegion(imageId, x, y, 10 * digitWidth, 0, digitWidth, height, anchor, (byte)0, layer);
            return;
        }
        if (value == -2) {
            SpriteQueue.addImageRegion(imageId, x, y, 11 * digitWidth, 0, digitWidth, height, anchor, (byte)0, layer);
            return;
        }
        if (value == -3) {
            SpriteQueue.addImageRegion(imageId, x, y, 12 * digitWidth, 0, digitWidth, height, anchor, (byte)0, layer);
            return;
        }
        // Digits are collected least significant first and drawn most significant first. Example:
        // 305 gives digits {5,0,3}, drawn as 3, 0, 5 at x, x+7 and x+14 with spacing 7. The
        // do-while yields one digit for 0, and 10 slots fit any int. The digit path expects a
        // non-negative value.
        int digitCount = 0;
        final int[] digits = new int[10];
        int rest = value;
        do {
            digits[digitCount] = rest % 10;
            rest /= 10;
            ++digitCount;
        } while (rest > 0);
        // digits[digitCount - 1 - i] reverses the collected order, so i = 0 draws the leading
        // digit at x.
        for (int i = 0; i < digitCount; ++i) {
            SpriteQueue.addImageRegion(imageId, x + i * spacing, y, digits[digitCount - 1 - i] * digitWidth, 0, digitWidth, height, anchor, (byte)0, layer);
        }
    }
    
    /**
     * Queues the five base attributes in rows 30 px apart. Each row gets a marker beside it while
     * stat points remain, and the row at selectedIndex gets a blinking cursor.
     */
    public void drawAttributes(final int x, final int y) {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        final String[] labels = { "\u4f53\u8d28", "\u529b\u91cf", "\u611f\u77e5", "\u654f\u6377", "\u5e78\u8fd0" };
        // The row order must match keyPressed, where index 0 raises constitution, 1 strength, 2
        // perception, 3 agility and 4 luck.
        final int[] values = new int[5];
        values[0] = GameScreen2.player.constitution;
        values[1] = GameScreen2.player.strength;
        values[2] = GameScreen2.player.perception;
        values[3] = GameScreen2.player.agility;
        values[4] = GameScreen2.player.luck;
        for (int i = 0; i < labels.length; ++i) {
            this.drawLabeledRow(x, y + 30 * i, labels[i], values[i], 100);
            // While points remain, each row shows the normal marker from image 0 at source y 0.
            // After a spend, the pressed marker at source y 14 is drawn over it for one frame.
            if (GameScreen2.player.statPoints != 0) {
                SpriteQueue.addImageRegion(0, x + 55, y + 30 * i + 1, 0, 0, 12, 14, 36, (byte)0, 100);
            }
            // The arrow sits 17 px left of the row and shifts by 1 px every two frames.
            if (i == GameScreen.selectedIndex) {
                SpriteQueue.addImageSprite(20, x - 17 + ((GameScreen.frameTick / 2 % 2 == 0) ? 0 : 1), y + 30 * i, 36, (byte)0, 100);
                // cursorActive is set when a point is spent. The pressed marker then shows for one
                // frame, while points are left, and the flag is cleared.
                if (this.cursorActive) {
                    if (GameScreen2.player.statPoints != 0) {
                        SpriteQueue.addImageRegion(0, x + 55, y + 30 * GameScreen.selectedIndex + 1, 0, 14, 12, 14, 36, (byte)0, 100);
                    }
                    this.cursorActive = false;
                }
            }
        }
    }
    
    /**
     * Queues the six derived combat values in a two-column grid of three rows, 30 px apart.
     */
    public void drawCombatStats(final int x, final int y) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        final String[] labels = { "\u751f\u547d", "\u95ea\u907f", "\u9b54\u6cd5", "\u5fc5\u6740", "\u653b\u51fb", "\u9632\u5fa1" };
        final int[] values = new int[6];
        values[0] = GameScreen2.player.hp;
        values[1] = GameScreen2.player.dodge;
        values[2] = GameScreen2.player.magic;
        values[3] = GameScreen2.player.critical;
        values[4] = GameScreen2.player.attack;
        values[5] = GameScreen2.player.defense;
        for (int i = 0; i < labels.length; ++i) {
            // i % 2 * 240 / 2 evaluates left to right to 0 or 120, and i / 2 picks the row.
            // Example: i = 3 lands at (x + 120, y + 30).
            this.drawLabeledRow(x + i % 2 * 240 / 2, y + i / 2 * 30, labels[i], values[i], 100);
        }
    }
    
    /**
     * Queues a label glyph, a separator glyph and the value. The label's index in attrNames picks
     * its 11-px row in image 10, so an unknown label draws nothing. The label goes on layer and
     * the digits on layer 100.
     */
    public void drawLabeledRow(final int x, final int y, final String label, final int value, final int layer) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        for (int i = 0; i < this.attrNames.length; ++i) {
            if (label.equals(this.attrNames[i])) {
                SpriteQueue.addImageRegion(10, x, y, 0, i * 11, 23, 11, 36, (byte)0, layer);
                // -1 draws the first extra glyph of image 41 at x+26, and the value starts 4 px
                // later at x+30.
                drawStatValue((byte)41, -1, x + 26, y, 7, 11, 7, 36, 100);
                drawStatValue((byte)41, value, x + 30, y, 7, 11, 7, 36, 100);
                return;
            }
        }
    }
    
    /**
     * Works like drawLabeledRow but adds a divider glyph (-3) and a second value. The divider is
     * placed by measuring the first value with countDigits at 7 px per digit.
     */
    public void drawLabeledRowWithValues(final int x, final int y, final String label, final int value, final int maxValue, final int layer) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        for (int i = 0; i < this.attrNames.length; ++i) {
            if (label.equals(this.attrNames[i])) {
                SpriteQueue.addImageRegion(10, x, y, 0, i * 11, 23, 11, 36, (byte)0, layer);
                drawStatValue((byte)41, -1, x + 26, y, 7, 11, 7, 36, 100);
                drawStatValue((byte)41, value, x + 26 + 5, y, 7, 11, 7, 36, 100);
                // Example: value 45 and maxValue 120 put the value at x+31, the divider at
                // x+26+2·7+5 = x+45 and 120 at x+52.
                drawStatValue((byte)41, -3, x + 26 + this.countDigits(value) * 7 + 5, y, 7, 11, 7, 36, 100);
                drawStatValue((byte)41, maxValue, x + 26 + this.countDigits(value) * 7 + 7 + 5, y, 7, 11, 7, 36, 100);
                return;
            }
        }
    }
    
    /**
     * Queues the tab header: a 57-px centre piece and a 9-px arrow piece 35 px to each side, the
     * right one mirrored by transform 1. The title is cut from image 9, which stores one title per
     * 13 px.
     */
    public void drawEquipTabs(final int x, final int y, final int layer, final String title) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        final String[] tabs = { "\u88c5\u5907\u5347\u7ea7", "\u6280\u80fd\u9009\u62e9", "\u5929\u8d4b", "\u5929\u8d4b\u4e8c", "\u4eba\u7269\u5c5e\u6027" };
        int tab = 0;
        for (int i = 0; i < tabs.length; ++i) {
            // A title not in the list leaves tab at 0, so the first title strip is shown.
            if (tabs[i].equals(title)) {
                tab = i;
                break;
            }
        }
        SpriteQueue.addImageRegion(8, x, y, 0, 0, 57, 20, 17, (byte)0, layer);
        SpriteQueue.addImageRegion(8, x - 35, y, 57, 0, 9, 20, 17, (byte)0, layer);
        SpriteQueue.addImageRegion(8, x + 35, y, 57, 0, 9, 20, 17, (byte)1, layer);
        // Title 2 uses a narrower 25×12 region starting 7 px into its strip, placed at x instead
        // of x+1.
        if (tab == 2) {
            SpriteQueue.addImageRegion(9, x, y + 4, 7, tab * 13, 25, 12, 17, (byte)0, layer);
        }
        else {
            SpriteQueue.addImageRegion(9, x + 1, y + 4, 0, tab * 13, 51, 13, 17, (byte)0, layer);
        }
    }
    
    /**
     * Builds the attribute screen from queued pieces: header and tab, portrait, the five spendable
     * attributes on the right, level and experience, the combat values, and the remaining stat
     * points above the bottom bar.
     */
    public void drawCharacterScreen(final int x, final int y) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        this.drawHeader();
        this.drawEquipTabs(x + 120, y + 3, 100, "\u4eba\u7269\u5c5e\u6027");
        this.drawPanelBar(x + 12, y + 25, 210, 120);
        SpriteQueue.addImageSprite(49, x + 8 + 20, y + 26, 20, (byte)0, 0);
        this.drawAttributes(x + 95 + 55, y + 40);
        this.drawLabeledRow(x + 8 + 20, y + 110 + 20, "\u7b49\u7ea7", GameScreen2.player.level, 100);
        this.drawLabeledRowWithValues(x + 8 + 20, y + 125 + 35, "\u7ecf\u9a8c", GameScreen2.player.exp, GameScreen2.player.expMax, 100);
        this.drawPanelBar(x + 12, y + 126 + 40, 210, 120);
        this.drawCombatStats(x + 8 + 20, y + 140 + 45);
        this.drawPanelBar(x + 12, y + 175 + 80, 210, 120);
        SpriteQueue.addImageSprite(11, x + 120, y + 320 - 28, 33, (byte)0, 100);
        drawStatValue((byte)41, GameScreen2.player.statPoints, x + 120 + 34, y + 320 - 28, 7, 11, 7, 36, 100);
        SpriteQueue.addImageSprite(26, x, y + 320 - 2, 36, (byte)0, 110);
        // The hint for the selected attribute scrolls along the bottom. selectedIndex must be 0-4
        // here, since only five hints exist.
        drawMessageLine(this.skillDescriptions[GameScreen.selectedIndex]);
    }
    
    /**
     * Image 54 is a grid of 20×20 icons, five per row. Example: icon 16 comes from (20, 60), and
     * icon 20, the selection frame, from (0, 80).
     */
    public void drawSkillIcon(final int x, final int y, final int icon, final int layer) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        SpriteQueue.addImageRegion(54, x, y, icon % 5 * 20, icon / 5 * 20, 20, 20, 20, (byte)0, layer);
    }
    
    /**
     * Puts the hint text just past the right edge near the bottom, so the next drawMessageLine
     * calls scroll it in from the right.
     */
    public static void resetTextPosition() {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        GameScreen.textX = Camera.camX + 240;
        GameScreen.textY = Camera.camY + 320 - 4;
    }
    
    // Scrolls the message line leftwards and restarts it once it has left the screen
    public static void drawMessageLine(final String text) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        // Width is estimated as one wide glyph per character plus three spare glyphs, which leaves
        // a gap before the text restarts. Example: a 12-px glyph and 20 characters give 276 px.
        // Starting at camX+240 and moving 4 px per frame, the line restarts on its 130th frame.
        final int width = GameScreen.smallFont.charWidth('\u5b57') * (text.length() + 3);
        SpriteQueue.addTextItem((byte)4, text, GameScreen.textX, GameScreen.textY + 2, 36, 16777215, 1002);
        GameScreen.textX -= 4;
        if (GameScreen.textX < Camera.camX - width) {
            resetTextPosition();
        }
    }
    
    /**
     * Queues the skill screen: header and tab, remaining skill points, and each non-empty grid
     * cell with its icon and level. While the cursor is in the grid, it also queues the highlight
     * and the selected skill's description.
     */
    public void drawSkillScreen(final int x, final int y) {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        this.drawHeader();
        this.drawEquipTabs(x + 120, y + 3, 100, "\u5929\u8d4b");
        SpriteQueue.addImageSprite(11, x + 120, y + 320 - 28, 33, (byte)0, 110);
        drawStatValue((byte)41, GameScreen2.player.skillPoints, x + 120 + 34, y + 320 - 28, 7, 11, 7, 36, 100);
        SpriteQueue.addImageSprite(26, x, y + 320 - 2, 36, (byte)0, 110);
        for (int i = 0; i < this.itemIds.length; ++i) {
            if (this.itemIds[i] != -1) {
                // Cell i sits at column i % 3 and row i / 3, with cells 80 px apart across and 50
                // px down. The first cell's icon is at (x+35, y+33).
                this.drawSkillIcon(x + 35 + i % this.columns * 80, y + 33 + i / this.columns * 50, this.itemIds[i], 120);
                // The level is one 6×7 glyph from image 42 at source x level·6, drawn over the
                // icon's lower right part on a higher layer.
                SpriteQueue.addImageRegion(42, x + 35 + i % this.columns * 80 + 14, y + 33 + i / this.columns * 50 + 13, GameScreen.skillLevels[this.itemIds[i]] * 6, 0, 6, 7, 20, (byte)0, 130);
            }
        }
        // The description is looked up by the selected cell's skill id. findNextCell only moves
        // the cursor onto non-empty cells.
        if (this.cursorActive) {
            this.drawSkillIcon(x + 35 + GameScreen.selectedIndex % this.columns * 80, y + 33 + GameScreen.selectedIndex / this.columns * 50, 20, 121);
            drawMessageLine(this.itemDescriptions[this.itemIds[GameScreen.selectedIndex]]);
        }
    }
    
    // Steps through the grid (0 up, 1 down, 2 left, 3 right) skipping empty (-1) cells;
    // returns the start cell when the edge is reached
    public static int findNextCell(final int start, final int direction, final int rowLength, final byte[] cells) {
        if (GameScreen.guardValue16 != IntegrityCheck.checks[16]) {
            return 0;
        }
        // Walks in one direction until it meets a non-empty cell. Left and right step through the
        // array in row-major order, so they cross into the neighbouring row. Example with itemIds:
        // right from 3 skips empty cell 4 and returns 5. Right from 5 returns 6, the first cell of
        // the next row. Down from 13 would reach 16, past the end, so 13 is returned.
        int position = start;
        int step = 0;
        while (true) {
            switch (direction) {
                case 0: {
                    step = -rowLength;
                    break;
                }
                case 1: {
                    step = rowLength;
                    break;
                }
                case 2: {
                    step = -1;
                    break;
                }
                case 3: {
                    step = 1;
                    break;
                }
            }
            // Moving back is allowed only while position ≥ |step|, which keeps the new index at 0
            // or above. With 3 columns, up from cell 1 or 2 therefore returns start.
            if (step < 0) {
                if (position > Math.abs(step) - 1) {
                    position += step;
                    if (cells[position] != -1) {
                        return position;
                    }
                    continue;
                }
                return start;
            }
            // Moving forward stops when position + step would reach cells.length.
            if (position >= cells.length - step) {
                return start;
            }
            position += step;
            if (cells[position] != -1) {
                return position;
            }
        }
    }
    
    /**
     * Exit screen: queues two lines and, 30 frames after the state change, calls
     * GameMIDlet.exitGame.
     */
    private void drawCredits(final Graphics graphics) {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        Camera.setPosition(0, 0);
        final String[] lines = { "\u611f\u8c22\u4f7f\u7528\u661f\u6cb3\u4ea7\u54c1", "\u5f00\u53d1:\u4e91\u5e06\u6e38\u620f" };
        graphics.setFont(GameScreen.smallFont);
        for (int i = 0; i < lines.length; ++i) {
            SpriteQueue.addTextItem((byte)4, lines[i], 120, 40 + i * 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        }
        if (++GameScreen.counter > 30) {
            GameMIDlet.exitGame();
        }
    }
    
    /**
     * Ending credits: five lines rise 5 px per frame from the bottom edge. After 100 frames the
     * state moves to the intro scroll, which leads back to the title.
     */
    private void updateEndingScroll() {
        if (GameScreen.guardValue16 != IntegrityCheck.checks[16]) {
            return;
        }
        ++GameScreen.counter;
        // top reaches -20 at frame 68 and stays there, so the text holds still with its first line
        // above the screen until frame 100.
        int top = 320 - GameScreen.counter * 5;
        if (top < -20) {
            top = -20;
        }
        if (GameScreen.counter <= 100) {
            final String[] lines = { "\u606d\u559c\u901a\u5173", "", "", "\u5f00\u53d1\u516c\u53f8:", "\u4e91\u5e06\u6e38\u620f" };
            for (int i = 0; i < lines.length; ++i) {
                SpriteQueue.addTextItem((byte)4, lines[i], 120, top + i * 20, 33, 16777215, 0);
            }
        }
        else {
            this.setState((byte)18);
        }
    }
    
    /**
     * About screen: a framed panel, a title at the top, aboutLines centred 20 px apart from y+25,
     * and a back label in the bottom-right corner.
     */
    private void drawAboutScreen(final Graphics graphics, final int x, final int y) {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        this.fillBackground(graphics, 0);
        graphics.setFont(GameScreen.smallFont);
        drawFrame(Camera.camX, Camera.camY, 240, 320, 1, 10057590);
        SpriteQueue.addTextItem((byte)4, "\u5173      \u4e8e", x + 120, y + 4, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        graphics.setFont(GameScreen.smallFont);
        for (int i = 0; i < GameScreen.aboutLines.length; ++i) {
            SpriteQueue.addTextItem((byte)4, GameScreen.aboutLines[i], x + 120, y + 25 + i * 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        }
        // Anchor 40 is RIGHT | BOTTOM, which pins the label's corner to (239, 319) relative to the
        // camera.
        SpriteQueue.addTextItem((byte)4, "\u8fd4\u56de", 239 + Camera.camX, 319 + Camera.camY, 40, 15790335, 111);
    }
    
    /**
     * Help screen: shows page counter of helpLines, 13 lines per page. Arrows mark pages before
     * and after, and a back label sits in the corner.
     */
    private void drawListScreen(final Graphics graphics) {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        this.fillBackground(graphics, 0);
        drawFrame(Camera.camX, Camera.camY, 240, 320, 1, 10057590);
        // (28 - 1) / 13 + 1 = 3 pages for the current 28 lines.
        this.pageCount = (GameScreen.helpLines.length - 1) / 13 + 1;
        // Wraps a page just out of range back into range. With 3 pages, -1 becomes 2 and 3 becomes
        // 0, while keyPressed already stops at both ends.
        if (GameScreen.counter >= this.pageCount || GameScreen.counter < 0) {
            GameScreen.counter = (GameScreen.counter + this.pageCount) % this.pageCount;
        }
        final int first = GameScreen.counter * 13;
        graphics.setFont(GameScreen.smallFont);
        for (int i = 0; i < 13 && first + i < GameScreen.helpLines.length; ++i) {
            SpriteQueue.addTextItem((byte)4, GameScreen.helpLines[first + i], Camera.camX + 120, 20 + i * 20 + Camera.camY, Graphics.TOP | Graphics.HCENTER, 15790335, 111);
        }
        if (GameScreen.counter != 0) {
            SpriteQueue.addTextItem((byte)4, "<<", 119 + Camera.camX, 315 + Camera.camY, 40, 15790335, 111);
        }
        if (GameScreen.counter != this.pageCount - 1) {
            SpriteQueue.addTextItem((byte)4, ">>", 121 + Camera.camX, 315 + Camera.camY, 36, 15790335, 111);
        }
        SpriteQueue.addTextItem((byte)4, "\u8fd4\u56de", 239 + Camera.camX, 319 + Camera.camY, 40, 15790335, 111);
    }
    
    /**
     * Settings screen: a title, the sound label and the on/off word read from musicOn on every
     * frame, plus the back label.
     */
    private void drawSettingsScreen(final Graphics graphics) {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        this.fillBackground(graphics, 0);
        SpriteQueue.addTextItem((byte)4, "\u6e38\u620f\u8bbe\u7f6e", 121 + Camera.camX, 30 + Camera.camY, Graphics.TOP | Graphics.HCENTER, 15790335, 1);
        SpriteQueue.addTextItem((byte)4, "\u58f0\u97f3", 121 + Camera.camX - 20, 110 + Camera.camY, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        SpriteQueue.addTextItem((byte)4, this.musicOn ? "\u5f00" : "\u5173", 121 + Camera.camX + 30, 110 + Camera.camY, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        SpriteQueue.addTextItem((byte)4, "\u8fd4\u56de", 239 + Camera.camX, 319 + Camera.camY, 40, 15790335, 111);
    }
    
    /**
     * Each paint advances frameTick, queues the current state's screen and then flushes the queue.
     * Screens laid out around the camera translate first, so positions built from camX/camY land
     * on screen.
     */
    protected void paint(final Graphics graphics) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        ++GameScreen.frameTick;
        graphics.setFont(GameScreen.smallFont);
        switch (GameScreen.currentState) {
            case -5:
            case -4:
            case -3: {
                this.drawIntroSlide(graphics, GameScreen.currentState);
                break;
            }
            case -2: {
                this.drawMusicPrompt(graphics);
                break;
            }
            case -1: {
                this.drawLoadingScreen(graphics);
                break;
            }
            case 0: {
                // Title: backdrop and menu. drawMenu also resets the stage and camera in this
                // state.
                graphics.translate(-Camera.camX, -Camera.camY);
                this.drawBackdrop();
                this.drawMenu(graphics, Camera.camX, Camera.camY);
                break;
            }
            case 2: {
                graphics.translate(-Camera.camX, -Camera.camY);
                this.fillBackground(graphics, 0);
                this.drawListScreen(graphics);
                break;
            }
            case 3: {
                graphics.translate(-Camera.camX, -Camera.camY);
                this.fillBackground(graphics, 0);
                this.drawAboutScreen(graphics, Camera.camX, Camera.camY);
                break;
            }
            case 4: {
                graphics.translate(-Camera.camX, -Camera.camY);
                this.fillBackground(graphics, 0);
                this.drawSettingsScreen(graphics);
                break;
            }
            case 5: {
                this.fillBackground(graphics, 0);
                this.drawCredits(graphics);
                break;
            }
            case 6: {
                graphics.translate(-Camera.camX, -Camera.camY);
                this.drawLoadingProgress(graphics);
                break;
            }
            case 7: {
                this.drawStoryText(graphics);
                break;
            }
            case 8: {
                graphics.translate(-Camera.camX, -Camera.camY);
                this.fillBackground(graphics, 0);
                this.drawStageSelect(Camera.camX, Camera.camY + 40);
                // Keeps the camera following the selected stage's marker on every frame of stage
                // select.
                GameScreen2.camera.follow(GameScreen.stagePositions[GameScreen.selectedStage][0], GameScreen.stagePositions[GameScreen.selectedStage][1]);
                break;
            }
            // Stage opening: the world is painted without calling update, with drawTransition's
            // black arcs over it. After 10 frames the state becomes battle.
            case 9: {
                GameScreen2.player.updateFrame();
                this.gameData.paint(graphics, false);
                this.drawTransition(graphics);
                break;
            }
            case 11: {
                // Battle: GameScreen2 updates and then paints the world, and previousState is
                // pinned to 11 while fighting.
                GameScreen.previousState = 11;
                this.gameData.update();
                this.gameData.paint(graphics, true);
                break;
            }
            case 19: {
                GameScreen.previousState = 19;
                graphics.translate(-Camera.camX, -Camera.camY);
                GameScreen2.camera.drawView(graphics);
                this.drawMenu(graphics, Camera.camX, Camera.camY);
                break;
            }
            // Defeat: the world keeps updating while tickDefeat holds the player in action 1 and
            // counts 20 frames to the fog-out.
            case 14: {
                this.gameData.update();
                this.gameData.paint(graphics, true);
                this.tickDefeat();
                break;
            }
            // Dialogue: the world is drawn with only the player's animation advancing. The text
            // box itself is drawn after the queue flush below.
            case 10: {
                graphics.translate(-Camera.camX, -Camera.camY);
                GameScreen2.camera.drawView(graphics);
                GameScreen2.player.updateAnim();
                this.gameData.drawEnemies(graphics);
                break;
            }
            case 15: {
                graphics.translate(-Camera.camX, -Camera.camY);
                this.fillBackground(graphics, 0);
                this.drawCharacterScreen(Camera.camX, Camera.camY);
                break;
            }
            case 17: {
                graphics.translate(-Camera.camX, -Camera.camY);
                this.fillBackground(graphics, 0);
                this.drawSkillScreen(Camera.camX, Camera.camY);
                break;
            }
            // Fog-out: black squares spread over the screen before the stage's outcome is acted
            // on.
            case 12: {
                graphics.translate(-Camera.camX, -Camera.camY);
                this.drawFogGrid(graphics);
                break;
            }
            case 13: {
                graphics.translate(-Camera.camX, -Camera.camY);
                this.fillBackground(graphics, 0);
                this.drawYesNoPrompt(graphics);
                break;
            }
            case 20: {
                Camera.setPosition(0, 0);
                graphics.translate(-Camera.camX, -Camera.camY);
                this.fillBackground(graphics, 0);
                this.updateEndingScroll();
                break;
            }
            case 18: {
                graphics.translate(-Camera.camX, -Camera.camY);
                this.drawIntroScroll(graphics);
                break;
            }
            // Pause screen, entered from hideNotify; any key resumes the saved state.
            case 21: {
                graphics.translate(-Camera.camX, -Camera.camY);
                this.fillBackground(graphics, 0);
                SpriteQueue.addTextItem((byte)4, "\u6682   \u505c", Camera.camX + 120, Camera.camY + 160 - 10, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
                SpriteQueue.addTextItem((byte)4, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", Camera.camX + 120, Camera.camY + 160 + 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
                break;
            }
        }
        // Every item queued this frame is drawn here in layer order.
        this.flushDrawQueue(graphics);
        // The dialogue box is drawn directly after the flush, so it lies above every queued layer.
        if (GameScreen.currentState == 10) {
            this.drawDialogue(graphics, Camera.camX, Camera.camY);
        }
    }
    
    /**
     * Sorts the pending slots by layer, draws each through SpriteQueue.drawQueued and empties the
     * queue, so the next frame starts with nothing pending.
     */
    private void flushDrawQueue(final Graphics graphics) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        this.sortDrawQueue();
        for (int i = 0; i < SpriteQueue.pendingCount; ++i) {
            SpriteQueue.drawQueued(graphics, SpriteQueue.pendingSlots[i]);
        }
        SpriteQueue.pendingCount = 0;
    }
    
    // Insertion sort of the queued slots by their layer
    private void sortDrawQueue() {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        for (int i = 1; i < SpriteQueue.pendingCount; ++i) {
            // Only strictly smaller layers are moved, so items on the same layer keep their queue
            // order and later ones draw on top. Example: layers 5, 1, 5, 0 become 0, 1, 5, 5, with
            // the two 5s in their original order.
            if (SpriteQueue.layer[SpriteQueue.pendingSlots[i]] < SpriteQueue.layer[SpriteQueue.pendingSlots[i - 1]]) {
                final int slot = SpriteQueue.pendingSlots[i];
                int j = i - 1;
                do {
                    SpriteQueue.pendingSlots[j + 1] = SpriteQueue.pendingSlots[j];
                } while (--j >= 0 && SpriteQueue.layer[slot] < SpriteQueue.layer[SpriteQueue.pendingSlots[j]]);
                SpriteQueue.pendingSlots[j + 1] = slot;
            }
        }
    }
    
    private void drawSelectedMenuItem(final Graphics graphics, final int x, final int y) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        this.drawMenuItem(x + 120, y + 160 - 15, (new byte[] { 7, 6, 2, 3, 4, 5 })[GameScreen.selectedIndex], 1000);
    }
    
    /**
     * Reacts to one key for the current state only. States without a case here (loading, stage
     * loading, opening, fog, defeat, ending, intro scroll) ignore keys.
     */
    public void keyPressed(final int keyCode) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        switch (GameScreen.currentState) {
            // Start-up slides: any key, including drawIntroSlide's fake press, moves on in the
            // order -5, -3, -4, then the music prompt.
            case -5: {
                this.setState((byte)(-3));
                break;
            }
            case -4: {
                this.setState((byte)(-2));
                break;
            }
            case -3: {
                this.setState((byte)(-4));
                break;
            }
            case -2: {
                // Fire, KEY_SOFT_LEFT or '5' turns music on, KEY_SOFT_RIGHT turns it off, and both
                // go to the loading screen. Other keys are ignored.
                switch (keyCode) {
                    default:
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        this.musicOn = true;
                        this.setState((byte)(-1));
                        break;
                    }
                    case KEY_SOFT_RIGHT: {
                        this.musicOn = false;
                        this.setState((byte)(-1));
                        break;
                    }
                }
                break;
            }
            // Title menu: up/down wrap over rows 0-5 in the order drawMenu lists them. Each
            // confirm choice stops sound before leaving.
            case 0: {
                switch (keyCode) {
                    default:
                        break;
                    case KEY_DOWN:
                    case KEY_8: {
                        if (GameScreen.selectedIndex < 5) {
                            ++GameScreen.selectedIndex;
                            break;
                        }
                        GameScreen.selectedIndex = 0;
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (GameScreen.selectedIndex > 0) {
                            --GameScreen.selectedIndex;
                            break;
                        }
                        GameScreen.selectedIndex = 5;
                        break;
                    }
                    case KEY_FIRE:
                    case KEY_SOFT_LEFT:
                    case KEY_5: {
                        switch (GameScreen.selectedIndex) {
                            // New game: setState(7) runs first, so previousState becomes the
                            // title; then the player and progress are reset for the story screen.
                            case 0: {
                                GameScreen.sound.stopAll();
                                this.setState((byte)7);
                                this.resetNewGame();
                                break;
                            }
                            case 1: {
                                GameScreen.sound.stopAll();
                                // loadGame itself moves to stage select on success, or back to the
                                // title when no save exists.
                                this.loadGame();
                                break;
                            }
                            case 2: {
                                GameScreen.sound.stopAll();
                                this.setState((byte)2);
                                break;
                            }
                            case 3: {
                                GameScreen.sound.stopAll();
                                this.setState((byte)3);
                                break;
                            }
                            case 4: {
                                GameScreen.sound.stopAll();
                                this.setState((byte)4);
                                break;
                            }
                            case 5: {
                                GameScreen.sound.stopAll();
                                this.setState((byte)5);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Help: left/right page without wrapping, and back returns to previousState.
            case 2: {
                switch (keyCode) {
                    default:
                        break;
                    case KEY_LEFT:
                    case KEY_4: {
                        if (GameScreen.counter > 0) {
                            --GameScreen.counter;
                            break;
                        }
                        break;
                    }
                    case KEY_RIGHT:
                    case KEY_6: {
                        if (GameScreen.counter < this.pageCount - 1) {
                            ++GameScreen.counter;
                            break;
                        }
                        break;
                    }
                    case KEY_SOFT_RIGHT: {
                        // Music was stopped on entry, so leaving restarts it: the title track when
                        // returning to the title, or the stage's track for the in-game menu.
                        // Returning to any other state starts nothing.
                        if (this.musicOn) {
                            switch (GameScreen.previousState) {
                                default: {
                                    break;
                                }
                                case 0: {
                                    GameScreen.sound.playTrack(0);
                                    break;
                                }
                                case 19: {
                                    this.playStateMusic();
                                    break;
                                }
                            }
                        }
                        GameScreen.counter = 0;
                        this.setState(GameScreen.previousState);
                        break;
                    }
                }
                break;
            }
            case 3: {
                if (keyCode == KEY_SOFT_RIGHT) {
                    if (this.musicOn) {
                        switch (GameScreen.previousState) {
                            default: {
                                break;
                            }
                            case 0: {
                                GameScreen.sound.playTrack(0);
                                break;
                            }
                            case 19: {
                                this.playStateMusic();
                                break;
                            }
                        }
                    }
                    this.setState(GameScreen.previousState);
                    break;
                }
                break;
            }
            // Settings: confirm flips musicOn. The new value is used when back restarts the music
            // on leaving.
            case 4: {
                switch (keyCode) {
                    default:
                        break;
                    case KEY_FIRE:
                    case KEY_SOFT_LEFT:
                    case KEY_5: {
                        this.musicOn = !this.musicOn;
                        break;
                    }
                    case KEY_SOFT_RIGHT: {
                        if (this.musicOn) {
                            switch (GameScreen.previousState) {
                                default: {
                                    break;
                                }
                                case 0: {
                                    GameScreen.sound.playTrack(0);
                                    break;
                                }
                                case 19: {
                                    this.playStateMusic();
                                    break;
                                }
                            }
                        }
                        this.setState(GameScreen.previousState);
                        break;
                    }
                }
                break;
            }
            // Story: confirm skips the scroll. drawStoryText sends KEY_SOFT_LEFT itself once the
            // text has scrolled out, so both paths end here.
            case 7: {
                switch (keyCode) {
                    default:
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        if (this.completed) {
                            this.setState((byte)20);
                            break;
                        }
                        this.setState((byte)8);
                        break;
                    }
                }
                break;
            }
            // Stage select: left/right move within 0-8 without wrapping, and confirm enters only
            // an unlocked stage.
            case 8: {
                switch (keyCode) {
                    default:
                        break;
                    case KEY_RIGHT:
                    case KEY_6: {
                        if (GameScreen.selectedStage < GameScreen.stagePositions.length - 1) {
                            ++GameScreen.selectedStage;
                            break;
                        }
                        break;
                    }
                    case KEY_LEFT:
                    case KEY_4: {
                        if (GameScreen.selectedStage > 0) {
                            --GameScreen.selectedStage;
                            break;
                        }
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        // Sets the stage number and scriptIndex -1 for GameScreen2, then moves to
                        // the loading state, where drawLoadingProgress runs the load steps.
                        if (this.stageUnlocked[GameScreen.selectedStage] == 1) {
                            this.flagOn = true;
                            GameScreen2.stage = this.stageIds[GameScreen.selectedStage];
                            this.gameData.scriptIndex = -1;
                            this.setState((byte)6);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // Dialogue: fire or 5 starts scrolling to the next line, with counter reset to serve
            // as the scroll offset. Presses during a scroll are ignored.
            case 10: {
                switch (keyCode) {
                    default:
                        break;
                    case KEY_FIRE:
                    case KEY_5: {
                        if (!this.textActive) {
                            this.textActive = true;
                            GameScreen.counter = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // Battle: every key goes to the player first, so the soft keys also reach handleKey
            // before they open a screen.
            case 11: {
                GameScreen2.player.handleKey(keyCode);
                switch (keyCode) {
                    default:
                        break;
                    case KEY_SOFT_LEFT: {
                        // Pending effects are dropped when leaving battle for the in-game menu or
                        // the character screen.
                        GameScreen2.pendingEffects.removeAllElements();
                        this.setState((byte)19);
                        GameScreen.selectedIndex = 0;
                        break;
                    }
                    case KEY_SOFT_RIGHT: {
                        GameScreen2.pendingEffects.removeAllElements();
                        this.setState((byte)15);
                        GameScreen.selectedIndex = 0;
                        resetTextPosition();
                        break;
                    }
                }
                break;
            }
            // Continue prompt: counter is the chosen row, 0 to continue and 1 to quit, and it
            // wraps both ways.
            case 13: {
                switch (keyCode) {
                    default:
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        SpriteQueue.clearAllImages();
                        switch (GameScreen.counter) {
                            // Continue returns to stage select with the camera on the selected
                            // marker. Quit goes to the intro scroll and the title track. counter
                            // is zeroed after either choice.
                            case 0: {
                                GameScreen.sound.stopAll();
                                GameScreen2.camera.follow(GameScreen.stagePositions[GameScreen.selectedStage][0], GameScreen.stagePositions[GameScreen.selectedStage][1]);
                                this.setState((byte)8);
                                break;
                            }
                            case 1: {
                                GameScreen.sound.stopAll();
                                this.setState((byte)18);
                                if (this.musicOn) {
                                    GameScreen.sound.playTrack(0);
                                    break;
                                }
                                break;
                            }
                        }
                        GameScreen.counter = 0;
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        if (GameScreen.counter < 1) {
                            ++GameScreen.counter;
                            break;
                        }
                        GameScreen.counter = 0;
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (GameScreen.counter > 0) {
                            --GameScreen.counter;
                            break;
                        }
                        GameScreen.counter = 1;
                        break;
                    }
                }
                break;
            }
            // Character screen: soft-right returns to battle, left/right switch to the skill
            // screen with selectedIndex 0, and up/down wrap over the five rows.
            case 15: {
                switch (keyCode) {
                    default: {
                        break;
                    }
                    case KEY_SOFT_RIGHT: {
                        this.setState((byte)11);
                        break;
                    }
                    case KEY_RIGHT:
                    case KEY_LEFT:
                    case KEY_4:
                    case KEY_6: {
                        this.setState((byte)17);
                        resetTextPosition();
                        GameScreen.selectedIndex = 0;
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        // Confirm spends one stat point on the selected attribute, and applyStats
                        // recomputes the derived values. With no points left, nothing changes.
                        if (GameScreen2.player.statPoints <= 0) {
                            break;
                        }
                        --GameScreen2.player.statPoints;
                        switch (GameScreen.selectedIndex) {
                            case 0: {
                                ++GameScreen2.player.constitution;
                                GameScreen2.player.applyStats();
                                break;
                            }
                            case 1: {
                                ++GameScreen2.player.strength;
                                GameScreen2.player.applyStats();
                                break;
                            }
                            case 2: {
                                ++GameScreen2.player.perception;
                                GameScreen2.player.applyStats();
                                break;
                            }
                            case 3: {
                                ++GameScreen2.player.agility;
                                GameScreen2.player.applyStats();
                                break;
                            }
                            case 4: {
                                ++GameScreen2.player.luck;
                                GameScreen2.player.applyStats();
                                break;
                            }
                        }
                        // Raised for drawAttributes, which shows the pressed marker for one frame
                        // and then clears it.
                        this.cursorActive = true;
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        GameScreen.selectedIndex = ((GameScreen.selectedIndex + 1 > 4) ? 0 : (GameScreen.selectedIndex + 1));
                        resetTextPosition();
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        GameScreen.selectedIndex = ((GameScreen.selectedIndex - 1 < 0) ? 4 : (GameScreen.selectedIndex - 1));
                        resetTextPosition();
                        break;
                    }
                }
                break;
            }
            // Skill screen: while cursorActive is false the cursor is on the tab row. Down enters
            // the grid at cell 0, up from the top row (cells 0-2) leaves it, and left/right on the
            // tab row return to the character screen.
            case 17: {
                switch (keyCode) {
                    default: {
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (GameScreen.selectedIndex < 3) {
                            this.cursorActive = false;
                        }
                        else {
                            GameScreen.selectedIndex = findNextCell(GameScreen.selectedIndex, 0, this.columns, this.itemIds);
                        }
                        resetTextPosition();
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        if (!this.cursorActive) {
                            this.cursorActive = true;
                            GameScreen.selectedIndex = 0;
                        }
                        else {
                            GameScreen.selectedIndex = findNextCell(GameScreen.selectedIndex, 1, this.columns, this.itemIds);
                        }
                        resetTextPosition();
                        break;
                    }
                    case KEY_LEFT:
                    case KEY_4: {
                        if (!this.cursorActive) {
                            this.setState((byte)15);
                        }
                        else {
                            GameScreen.selectedIndex = findNextCell(GameScreen.selectedIndex, 2, this.columns, this.itemIds);
                        }
                        resetTextPosition();
                        break;
                    }
                    case KEY_RIGHT:
                    case KEY_6: {
                        if (!this.cursorActive) {
                            this.setState((byte)15);
                        }
                        else {
                            GameScreen.selectedIndex = findNextCell(GameScreen.selectedIndex, 3, this.columns, this.itemIds);
                        }
                        resetTextPosition();
                        break;
                    }
                    case KEY_FIRE:
                    case KEY_5: {
                        if (!this.cursorActive || GameScreen2.player.skillPoints <= 0) {
                            break;
                        }
                        // A press spends a point only on a selected cell, while one is left and the
                        // skill is below level 5. The checks come before the decrement, so a refused
                        // press costs nothing.
                        if (GameScreen.skillLevels[this.itemIds[GameScreen.selectedIndex]] >= 5) {
                            break;
                        }
                        --GameScreen2.player.skillPoints;
                        ++GameScreen.skillLevels[this.itemIds[GameScreen.selectedIndex]];
                        // Some cells give a bonus keyed by grid position. Cell 2 (skill 16) adds 5
                        // to maxMp, and cells 6, 8, 9, 11 and 13 add 2 to constitution, strength,
                        // perception, agility and luck. Other cells only raise the level.
                        switch (GameScreen.selectedIndex) {
                            case 2: {
                                GameScreen2.player.maxMp += 5;
                                break;
                            }
                            case 6: {
                                GameScreen2.player.constitution += 2;
                                GameScreen2.player.applyStats();
                                break;
                            }
                            case 8: {
                                GameScreen2.player.strength += 2;
                                GameScreen2.player.applyStats();
                                break;
                            }
                            case 9: {
                                GameScreen2.player.perception += 2;
                                GameScreen2.player.applyStats();
                                break;
                            }
                            case 11: {
                                GameScreen2.player.agility += 2;
                                GameScreen2.player.applyStats();
                                break;
                            }
                            case 13: {
                                GameScreen2.player.luck += 2;
                                GameScreen2.player.applyStats();
                                break;
                            }
                        }
                        break;
                    }
                    case KEY_SOFT_RIGHT: {
                        this.setState((byte)11);
                        break;
                    }
                }
                break;
            }
            // In-game menu: rows follow drawMenu's {7,6,2,3,4,5}. Row 0 resumes battle, row 1
            // returns to the title through the intro scroll, and rows 2-5 open help, about,
            // settings or exit.
            case 19: {
                switch (keyCode) {
                    default:
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        switch (GameScreen.selectedIndex) {
                            case 0: {
                                this.setState((byte)11);
                                break;
                            }
                            case 1: {
                                GameScreen.sound.stopAll();
                                this.setState((byte)18);
                                if (this.musicOn) {
                                    GameScreen.sound.playTrack(0);
                                }
                                break;
                            }
                            case 2: {
                                GameScreen.sound.stopAll();
                                this.setState((byte)2);
                                break;
                            }
                            case 3: {
                                GameScreen.sound.stopAll();
                                this.setState((byte)3);
                                break;
                            }
                            case 4: {
                                GameScreen.sound.stopAll();
                                this.setState((byte)4);
                                break;
                            }
                            case 5: {
                                GameScreen.sound.stopAll();
                                this.setState((byte)5);
                                break;
                            }
                        }
                        // Reset after any choice, so the next menu opened starts on its first row.
                        GameScreen.selectedIndex = 0;
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        if (GameScreen.selectedIndex < this.menuItems.length - 1) {
                            ++GameScreen.selectedIndex;
                            break;
                        }
                        GameScreen.selectedIndex = 0;
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (GameScreen.selectedIndex > 0) {
                            --GameScreen.selectedIndex;
                            break;
                        }
                        GameScreen.selectedIndex = this.menuItems.length - 1;
                        break;
                    }
                }
                break;
            }
            // Pause: any key restarts the music that belongs to the saved state, then resumes that
            // state.
            case 21: {
                switch (this.savedState) {
                    default: {
                        break;
                    }
                    case 0: {
                        if (this.musicOn) {
                            GameScreen.sound.playTrack(0);
                            break;
                        }
                        break;
                    }
                    case 11:
                    case 15:
                    case 17:
                    case 19: {
                        this.playStateMusic();
                        break;
                    }
                }
                // Assigned directly rather than through setState, so counter and previousState
                // stay as they were when the canvas was hidden.
                GameScreen.currentState = this.savedState;
                this.wasPaused = false;
                break;
            }
        }
    }
    
    /**
     * Only battle uses key releases; they go to the player.
     */
    public void keyReleased(final int keyCode) {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        if (GameScreen.currentState == 11) {
            GameScreen2.player.handleKeyReleased(keyCode);
        }
    }
    
    /**
     * Sound stops when the canvas is shown again; the pause screen restarts it on the next key.
     */
    public void showNotify() {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        GameScreen.sound.stopAll();
    }
    
    /**
     * When the canvas is hidden, sound stops and the game switches to the pause state, remembering
     * which screen to return to.
     */
    public void hideNotify() {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        GameScreen.sound.stopAll();
        // Only the first hide is remembered. A second one while paused would otherwise save 21 and
        // lose the real screen.
        if (!this.wasPaused) {
            this.savedState = GameScreen.currentState;
        }
        this.wasPaused = true;
        GameScreen.currentState = 21;
    }
    
    public static void drawPlaceholder(final int x, final int y, final int width, final int height) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
    }
    
    /**
     * Fills the 240×320 view at the camera position, which matches the visible screen in the
     * states that translate by the camera.
     */
    public void fillBackground(final Graphics graphics, final int color) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        graphics.setColor(color);
        graphics.fillRect(Camera.camX, Camera.camY, 240, 320);
    }
    
    /**
     * Every screen change goes through here except pause and resume. counter restarts at 0, the
     * state being left becomes previousState, and selectedIndex is left as it is.
     */
    public static void setState(final byte currentState) {
        if (GameScreen.guardValue16 != IntegrityCheck.checks[16]) {
            return;
        }
        GameScreen.counter = 0;
        GameScreen.previousState = GameScreen.currentState;
        GameScreen.currentState = currentState;
    }
    
    /**
     * Music prompt: the question sits in the centre and the two answers near the bottom corners,
     * above the soft keys that keyPressed reads.
     */
    public void drawMusicPrompt(final Graphics graphics) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        this.fillBackground(graphics, 0);
        SpriteQueue.addTextItem((byte)4, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", 120, 160, 33, 16777215, 50);
        SpriteQueue.addTextItem((byte)4, "\u662f", 10, 315, 33, 16777215, 50);
        SpriteQueue.addTextItem((byte)4, "\u5426", 230, 315, 33, 16777215, 50);
    }
    
    /**
     * Start-up loading bar: it grows 24 px per frame, and at count 10 the state moves to the intro
     * scroll and the title track starts if music is on.
     */
    public void drawLoadingScreen(final Graphics graphics) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        this.fillBackground(graphics, 0);
        SpriteQueue.addTextItem((byte)4, "\u52a0\u8f7d\u4e2d", 120, 150, Graphics.TOP | Graphics.HCENTER, 16777215, 10);
        // The width counter·240/10 is taken before the increment, so the frames show 0, 24, … 216
        // px.
        SpriteQueue.addFlaggedShape((byte)1, 0, 170, GameScreen.counter * 240 / 10, 2, true, 20, 16711680, 10);
        ++GameScreen.counter;
        switch (GameScreen.counter) {
            case 10: {
                this.setState((byte)18);
                if (this.musicOn) {
                    GameScreen.sound.playTrack(0);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Stage loading: each frame runs one load step through gameData.handleEvent with the current
     * count (0 to 10) and shows the count and bar. After step 10 it places the camera and opens
     * the stage.
     */
    private void drawLoadingProgress(final Graphics graphics) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        this.fillBackground(graphics, 0);
        SpriteQueue.addTextItem((byte)4, new StringBuffer().append("\u52a0\u8f7d\u4e2d").append(GameScreen.counter).toString(), 120 + Camera.camX, 160 + Camera.camY - 10, Graphics.TOP | Graphics.HCENTER, 16777215, 10);
        SpriteQueue.addFlaggedShape((byte)1, Camera.camX, 160 + Camera.camY + 10, GameScreen.counter * 240 / 10, 2, true, 20, 16711680, 10);
        this.gameData.handleEvent(GameScreen.counter);
        ++GameScreen.counter;
        if (GameScreen.counter >= 11) {
            // The camera starts 200 px above the player, clamped first to 0 and then to the map
            // height in pixels minus 320 (mapSize[1]·tileSize − 320). The upper bound is applied last,
            // so on a map under 320 px tall it yields a negative value. Example: posY 900 on 30
            // rows of 32 px gives 700, cut to 640.
            Camera.camY = (short)(GameScreen2.player.posY - 200);
            Camera.camY = (short)Math.max(Camera.camY, 0);
            Camera.camY = (short)Math.min(Camera.camY, Camera.mapSize[1] * Camera.tileSize - 320);
            // The opening transition runs next, and the stage's music starts at the same moment.
            this.setState((byte)9);
            this.playStateMusic();
        }
    }
    
    /**
     * Intro scroll: the backdrop and image 27, placed from the camera anchor, are queued for 19
     * frames, then the title state begins.
     */
    public void drawIntroScroll(final Graphics graphics) {
        if (GameScreen.guardValue16 != IntegrityCheck.checks[16]) {
            return;
        }
        if (++GameScreen.counter >= 20) {
            this.setState((byte)0);
        }
        else {
            this.drawBackdrop();
            SpriteQueue.addImageSprite(27, Camera.anchorX - 160, Camera.anchorY - 20, 36, (byte)0, 10);
        }
    }
    
    // Draws the title or in-game menu, unrolling the scroll before showing the entries
    public void drawMenu(final Graphics graphics, final int x, final int y) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        // Every menu draw clears completed, so the closing story text only follows the final
        // stage.
        this.completed = false;
        byte[] entries = null;
        switch (GameScreen.currentState) {
            case 0: {
                // On the title the stage is reset to 0, the camera is moved, and previousState is
                // pinned so screens opened from here return to it.
                GameScreen2.stage = 0;
                Camera.setPosition(0, 0);
                GameScreen.previousState = 0;
                entries = new byte[] { 0, 1, 2, 3, 4, 5 };
                break;
            }
            case 19: {
                GameScreen.previousState = 19;
                entries = new byte[] { 7, 6, 2, 3, 4, 5 };
                break;
            }
        }
        final int step = 15;
        // 126 / 15 = 8, so from the 9th frame the full scroll, its entries and the cursor are
        // drawn.
        if (GameScreen.counter >= 126 / step) {
            SpriteQueue.addImageSprite(31, x + 120, y + 75, 17, (byte)0, 100);
            SpriteQueue.addImageSprite(33, x + 120, y + 75 + 132, 17, (byte)0, 100);
            for (int i = 0; i < entries.length; ++i) {
                this.drawMenuItem(x + 120, y + 100 + i * 17, entries[i], 102);
            }
            // The cursor image sits 2 px below entry selectedIndex; entry rows are 17 px apart
            // starting at y+100.
            SpriteQueue.addImageSprite(34, x + 120, y + 102 + GameScreen.selectedIndex * 17, 17, (byte)0, 101);
        }
        else {
            // While unrolling, the top 17 + 15·counter px of image 31 show, then its 15-px bottom
            // edge (source y 137), with the lower roller image 33 at the same place. Example: at
            // counter 3 the top part is 62 px tall and the edge starts at y+137.
            SpriteQueue.addImageRegion(31, x + 120, y + 75, 0, 0, 73, 17 + step * GameScreen.counter, 17, (byte)0, 100);
            SpriteQueue.addImageRegion(31, x + 120, y + 75 + 17 + step * GameScreen.counter, 0, 137, 73, step, 17, (byte)0, 100);
            SpriteQueue.addImageSprite(33, x + 120, y + 75 + 17 + step * GameScreen.counter, 17, (byte)0, 100);
        }
        // The counter keeps rising after the scroll is open, so the full menu stays drawn.
        ++GameScreen.counter;
    }
    
    private void drawBackdrop() {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        SpriteQueue.addImageSprite(28, Camera.camX, Camera.camY, 20, (byte)0, 0);
    }
    
    /**
     * Menu labels are 43×13 rows of image 35 picked by item number; item 7 comes from source y 91.
     */
    public void drawMenuItem(final int x, final int y, final int item, final int layer) {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        SpriteQueue.addImageRegion(35, x, y, 0, item * 13, 43, 13, 17, (byte)0, layer);
    }
    
    /**
     * Opening transition: four black 400-px arcs centred on the screen, starting at 0, 90, 180 and
     * 270 degrees, each 360·(10 − counter)/40 degrees wide. At counter 0 they join into a full
     * disc. Each frame takes 9 degrees off every arc, and at counter 10 the state becomes battle.
     */
    private void drawTransition(final Graphics graphics) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        if (GameScreen.counter < 10) {
            for (int i = 0; i < 4; ++i) {
                // i * 25 * 360 / 100 evaluates to i·90. Example: at counter 4 each arc spans 54
                // degrees, 216 in all.
                SpriteQueue.addFilledShape((byte)2, Camera.camX - 400 / 2 + 120, Camera.camY - 400 / 2 + 160, 400, 400, i * 25 * 360 / 100, 360 * (10 - GameScreen.counter) / 40, true, 20, 0, 3000);
            }
        }
        else {
            this.setState((byte)11);
        }
        ++GameScreen.counter;
    }
    
    /**
     * Story screen: one of two texts, wrapped at 9 characters per line, scrolls up 2 px per frame
     * from y 310. Once the last line has gone, it acts as a KEY_SOFT_LEFT press.
     */
    public void drawStoryText(final Graphics graphics) {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        this.fillBackground(graphics, 0);
        graphics.setColor(16777215);
        String s = null;
        if (this.completed) {
            s = "\u4f60\u5df2\u7ecf\u6210\u4e3a\u4e00\u540d\u5408\u683c\u7684\u5fcd\u8005,\u7ee7\u7eed\u52aa\u529b\u5427!!!";
        }
        else {
            s = "\u66f4\u591a\u514d\u8d39\u6e38\u620f\u8bf7\u767b\u9646wap.games.example\u8fd9\u91cc\u662f\u6700\u70ed\u8840\u7684\u5c11\u5e74\u6f2b\u753b\u3001\u6700\u70ed\u8840\u7684\u6253\u6597\u3001\u6700\u70ed\u8840\u7684\u8272\u8bf1\u672f\u3002\u8fd9\u662f\u4e00\u4e2a\u5fcd\u8005\u7684\u4e16\u754c\u3002\u5fcd\u8005\u8fd9\u4e2a\u804c\u4e1a\uff0c\u5c31\u50cfHunterXHunter\u91cc\u7684\u730e\u4eba\u3001One Piece\u91cc\u7684\u6d77\u76d7\u4e00\u6837,\u662f\u5c11\u5e74\u4eec\u7684\u68a6\u60f3\uff01\u4e0d\u8fc7\u8fd9\u56de\u7684\u4e3b\u89d2\u662f\u4e00\u540d\u5fcd\u8005\u5b66\u6821\u4e2d\u672a\u6bd5\u4e1a\uff0c\u88ab\u79f0\u4e3a\u4e07\u5e74\u540a\u8f66\u5c3e\u7684\u201c\u5dee\u751f\u201d\u3002\u9996\u5148\u5e2e\u52a9\u4e3b\u89d2\u6bd5\u4e1a\uff0c\u7136\u540e\u5411\u7740\u4f60\u5c11\u5e74\u7684\u68a6\u60f3\u53bb\u524d\u8fdb\u5427\uff01\uff01\uff01";
        }
        final Vector wrapText = this.wrapText(s, 9);
        // 300 − counter + lines·20 stays positive until the last line has passed the top. Example:
        // 30 lines end once counter reaches 900, after 450 frames.
        if (300 - GameScreen.counter + wrapText.size() * 20 > 0) {
            for (int i = 0; i < wrapText.size(); ++i) {
                graphics.drawString((String)wrapText.elementAt(i), 120, 310 - GameScreen.counter + i * 20, Graphics.HCENTER | Graphics.TOP);
            }
            GameScreen.counter += 2;
        }
        else {
            this.keyPressed(KEY_SOFT_LEFT);
        }
        // Black bands over the top and bottom 30 px are drawn after the text, so lines appear and
        // disappear behind them.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 30);
        graphics.fillRect(0, 290, 240, 30);
    }
    
    /**
     * Queues a non-negative number from a digit strip whose glyphs are 19 px tall. Unlike
     * drawStatValue, the spacing equals digitWidth and there are no extra glyphs.
     */
    public static void drawDigits(final byte imageId, final int value, final int x, final int y, final int digitWidth, final int anchor, final int layer) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        final int height = 19;
        int digitCount = 0;
        final int[] digits = new int[10];
        int rest = value;
        do {
            digits[digitCount] = rest % 10;
            rest /= 10;
            ++digitCount;
        } while (rest > 0);
        for (int i = 0; i < digitCount; ++i) {
            SpriteQueue.addImageRegion(imageId, x + i * digitWidth, y, digits[digitCount - 1 - i] * digitWidth, 0, digitWidth, height, anchor, (byte)0, layer);
        }
    }
    
    /**
     * Draws one of five portraits straight onto the Graphics, anchored bottom-left, each cut from
     * its own region of image 39. Any other number draws nothing.
     */
    public void drawPortrait(final Graphics graphics, final int x, final int y, final int portrait) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        switch (portrait) {
            case 0: {
                SpriteQueue.drawImageRegion(graphics, 39, x, y, 246, 0, 50, 70, 36, 0);
                break;
            }
            case 1: {
                SpriteQueue.drawImageRegion(graphics, 39, x, y, 0, 0, 65, 69, 36, 0);
                break;
            }
            case 2: {
                SpriteQueue.drawImageRegion(graphics, 39, x, y, 175, 10, 71, 59, 36, 0);
                break;
            }
            case 3: {
                SpriteQueue.drawImageRegion(graphics, 39, x, y, 374, 2, 67, 67, 36, 0);
                break;
            }
            case 4: {
                SpriteQueue.drawImageRegion(graphics, 39, x, y, 66, 0, 59, 70, 36, 0);
                break;
            }
        }
    }
    
    /**
     * Dialogue box, drawn directly after the queue flush: box image, portrait for the current
     * entry, blinking prompt arrow and the entry text wrapped at 10 characters.
     */
    public void drawDialogue(final Graphics graphics, final int x, final int y) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        graphics.drawImage(SpriteQueue.getImage(6), x, y + 320, 36);
        this.drawPortrait(graphics, x + 2, y + 320 - 47, this.dialogueTable[GameScreen.chapter][GameScreen.dialogueIndex]);
        // The arrow alternates between two 14×12 frames every two paints.
        SpriteQueue.drawImageRegion(graphics, 7, x + 240 - 10, y + 320 - 5, (GameScreen.frameTick / 2 % 2 == 0) ? 14 : 0, 0, 14, 12, 40, 0);
        graphics.setColor(0);
        graphics.setFont(GameScreen.smallFont);
        final Vector wrapText = this.wrapText(this.dialogueText[GameScreen.chapter][GameScreen.dialogueIndex], 10);
        final int size = wrapText.size();
        // While scrolling, up to three lines are drawn inside a 40-px clip and raised 5 px per
        // frame. After 4 frames (20 px, one line) textLine advances and the scroll stops.
        if (this.textActive) {
            // Scroll the text box up by one line
            graphics.setClip(x, y + 320 - 40, 240, 40);
            for (int line = GameScreen.textLine; line < GameScreen.textLine + 2 + 1 && line <= size - 1; ++line) {
                graphics.drawString((String)wrapText.elementAt(line), x + 13, y + 320 - 43 + (line - GameScreen.textLine) * 20 - GameScreen.counter * 5, 20);
            }
            // These checks run before the scroll starts. If the top line is already the entry's
            // last, a press moves to the next entry, or ends the dialogue on the final entry.
            // Example: a 3-line entry takes two presses to scroll and a third to move on.
            if (GameScreen.dialogueIndex >= this.dialogueText[GameScreen.chapter].length - 1) {
                if (GameScreen.textLine + 1 > size - 1) {
                    this.endDialogue();
                    this.textActive = false;
                    return;
                }
            }
            else if (GameScreen.textLine + 1 >= size) {
                ++GameScreen.dialogueIndex;
                GameScreen.textLine = 0;
                GameScreen.counter = 0;
                this.textActive = false;
                return;
            }
            ++GameScreen.counter;
            if (GameScreen.counter >= 4) {
                this.textActive = false;
                if (GameScreen.dialogueIndex >= this.dialogueText[GameScreen.chapter].length - 1) {
                    if (GameScreen.textLine + 1 > size - 1) {
                        this.endDialogue();
                        this.textActive = false;
                        GameScreen.counter = 0;
                        return;
                    }
                }
                else if (GameScreen.textLine + 1 >= size) {
                    ++GameScreen.dialogueIndex;
                    GameScreen.textLine = 0;
                    GameScreen.counter = 0;
                    this.textActive = false;
                    return;
                }
                ++GameScreen.textLine;
                this.textActive = false;
            }
            return;
        }
        // At rest, the two lines starting at textLine are shown 20 px apart.
        for (int i = GameScreen.textLine; i < GameScreen.textLine + 2; ++i) {
            if (i <= size - 1) {
                graphics.drawString((String)wrapText.elementAt(i), x + 13, y + 320 - 43 + (i - GameScreen.textLine) * 20, 20);
            }
        }
    }
    
    // Grows a grid of black squares over the screen, then continues according to the battle outcome
    private void drawFogGrid(final Graphics graphics) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        // The grid is drawn while row 0's level is below fogThreshold (28). Row k trails row 0 by
        // k levels, so on the last drawn frame row 0 is at 27 and row 10 at 17, past the 15 needed
        // for a full square.
        if (this.fogLevels[0] < this.fogThreshold) {
            for (int row = 0; row < this.fogRows; ++row) {
                for (int col = 0; col < this.fogCols; ++col) {
                    // Each square is centred on its cell and grows 2 px per level, capped at the
                    // cell size. With 30-px cells, any level of 15 or more draws a full 30×30
                    // square. The outer loop runs over fogRows rows and the inner one over
                    // fogCols columns.
                    SpriteQueue.addFlaggedShape((byte)1, Camera.camX + this.cellPixels / 2 + col * this.cellPixels - ((this.fogLevels[row] > this.cellPixels / 2) ? (this.cellPixels / 2) : this.fogLevels[row]), Camera.camY + this.cellPixels / 2 + row * this.cellPixels - ((this.fogLevels[row] > this.cellPixels / 2) ? (this.cellPixels / 2) : this.fogLevels[row]), (this.fogLevels[row] * 2 <= this.cellPixels) ? (this.fogLevels[row] * 2) : this.cellPixels, (this.fogLevels[row] * 2 <= this.cellPixels) ? (this.fogLevels[row] * 2) : this.cellPixels, true, 20, 0, 500);
                }
            }
        }
        else {
            // All rows are reset, so the next fog-out starts from nothing.
            for (int row = 0; row < this.fogRows; ++row) {
                this.fogLevels[row] = 0;
            }
            Camera.setPosition(0, 0);
            // A dead player gets the continue prompt, and the last stage (9) leads to the closing
            // story. Otherwise progress is saved and stage select opens.
            if (GameScreen2.player.hp <= 0) {
                SpriteQueue.clearAllImages();
                this.setState((byte)13);
            }
            else {
                if (GameScreen2.stage == 9) {
                    this.setState((byte)7);
                    this.completed = true;
                }
                else {
                    // stage takes nextStage before saveGame runs, so the saved record already holds
                    // the new stage.
                    GameScreen2.stage = this.gameData.nextStage;
                    this.saveGame();
                    SpriteQueue.clearAllImages();
                    this.setState((byte)8);
                    GameScreen2.camera.follow(GameScreen.stagePositions[GameScreen.selectedStage][0], GameScreen.stagePositions[GameScreen.selectedStage][1]);
                }
            }
        }
        // Row 0 grows every frame. Row i+1 grows in the same pass whenever row i, already raised,
        // exceeds fogStep, so a newly started row pulls the next one along.
        ++GameScreen.counter;
        ++this.fogLevels[0];
        for (int i = 0; i < this.fogLevels.length - 1; ++i) {
            if (this.fogLevels[i] > this.fogStep) {
                ++this.fogLevels[i + 1];
            }
        }
    }
    
    /**
     * Continue prompt drawn straight onto the Graphics: the question, two options at y 80 and 110,
     * and a cursor that moves 30 px per row.
     */
    public void drawYesNoPrompt(final Graphics graphics) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        SpriteQueue.drawText(graphics, "\u662f\u5426\u7ee7\u7eed\u6e38\u620f", 120 + Camera.camX, 50 + Camera.camY, Graphics.TOP | Graphics.HCENTER, 16777215);
        SpriteQueue.drawText(graphics, "\u662f", 120 + Camera.camX, 80 + Camera.camY, Graphics.TOP | Graphics.HCENTER, 16777215);
        SpriteQueue.drawText(graphics, "\u5426", 120 + Camera.camX, 110 + Camera.camY, Graphics.TOP | Graphics.HCENTER, 16777215);
        final byte[][] cursorCells = { { 0, 0, 10, 12 }, { 10, 0, 10, 12 } };
        final int cursorY = 80 + 30 * GameScreen.counter;
        // The cursor swaps between two 10×12 cells of image 53 every frame.
        SpriteQueue.addImageFromBytes(53, 50 + Camera.camX, cursorY + Camera.camY, cursorCells[GameScreen.frameTick % 2], 20, (byte)1, 10);
    }
    
    /**
     * Defeat countdown: while the player's mode is 0 or 1, it is held unready in action 1. After
     * 20 frames the fog-out starts.
     */
    public void tickDefeat() {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        if (GameScreen2.player.mode == 1 || GameScreen2.player.mode == 0) {
            GameScreen2.player.ready = false;
            GameScreen2.player.setAction((byte)1);
        }
        ++GameScreen.counter;
        if (GameScreen.counter == 20) {
            this.setState((byte)12);
        }
    }
    
    /**
     * Closes a conversation: returns to battle, clears the stage trigger and marks every enemy
     * paused.
     */
    public void endDialogue() {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        this.setState((byte)11);
        this.gameData.stageTriggered = false;
        if (this.gameData.enemies != null) {
            for (int i = 0; i < this.gameData.enemies.length; ++i) {
                this.gameData.enemies[i].paused = true;
            }
        }
    }
    
    /**
     * Stage select: map image 30, a text box, the stage name with a suffix when locked, the marker
     * at the selected stage, and an enter label.
     */
    public void drawStageSelect(final int x, final int y) {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        GameScreen2.player.hudHidden = false;
        SpriteQueue.addImageSprite(30, 0, y, 20, (byte)0, 5);
        SpriteQueue.addImageSprite(6, x, y + 140, 20, (byte)0, 10);
        String s = this.stageNames[GameScreen.selectedStage];
        if (this.stageUnlocked[GameScreen.selectedStage] == 0) {
            s = new StringBuffer().append(this.stageNames[GameScreen.selectedStage]).append("(\u672a\u5f00\u901a)").toString();
        }
        SpriteQueue.addTextItem((byte)4, s, x + 120, y + 152, Graphics.TOP | Graphics.HCENTER, 0, 1000);
        // The marker uses its map position in world terms, 40 px lower, and the camera follow in
        // paint keeps it in view.
        SpriteQueue.addImageSprite(2, GameScreen.stagePositions[GameScreen.selectedStage][0], GameScreen.stagePositions[GameScreen.selectedStage][1] + 40, 36, (byte)0, 10);
        SpriteQueue.addTextItem((byte)4, "\u8fdb\u5165", x + 2, y + 320 - 40, 36, 16777215, 1000);
    }
    
    /**
     * Cuts text into n-character pieces without regard to words or punctuation. Example: 23
     * characters with n = 10 give pieces of 10, 10 and 3, and an empty string gives an empty
     * Vector.
     */
    public Vector wrapText(String substring, final int n) {
        if (GameScreen.guardValue16 != IntegrityCheck.checks[16]) {
            return null;
        }
        final Vector vector = new Vector();
        while (!substring.equals("")) {
            if (substring.length() <= n) {
                vector.addElement(substring);
                substring = "";
            }
            else {
                vector.addElement(substring.substring(0, n));
                substring = substring.substring(n);
            }
        }
        return vector;
    }
    
    /**
     * Starts the stage's track when music is on. Stages 0-1 use track 1, stage 2 track 4, stages
     * 3-5 track 3 and stages 6-8 track 2; other stage numbers start nothing.
     */
    public void playStateMusic() {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        if (!this.musicOn) {
            return;
        }
        switch (GameScreen2.stage) {
            case 0:
            case 1: {
                GameScreen.sound.playTrack(1);
                break;
            }
            case 2: {
                GameScreen.sound.playTrack(4);
                break;
            }
            case 6:
            case 7:
            case 8: {
                GameScreen.sound.playTrack(2);
                break;
            }
            case 3:
            case 4:
            case 5: {
                GameScreen.sound.playTrack(3);
                break;
            }
        }
    }
    
    /**
     * Starting values for a new game: level 1, 5 stat points, fixed base attributes and no skill
     * points. applyStats then derives the rest.
     */
    public void resetNewGame() {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        GameScreen2.stage = 0;
        this.gameData.nextStage = 0;
        GameScreen2.player.level = 1;
        GameScreen2.player.statPoints = 5;
        GameScreen2.player.strength = 6;
        GameScreen2.player.constitution = 4;
        GameScreen2.player.agility = 3;
        GameScreen2.player.perception = 5;
        GameScreen2.player.luck = 2;
        GameScreen2.player.skillPoints = 0;
        GameScreen2.player.ready = false;
        this.gameData.scriptIndex = 0;
        // The fresh arrays have sizes 5, 20 and 9. loadGame fills the existing arrays by their
        // length, so these sizes define the saved layout.
        this.gameData.stageDone = new byte[] { 0, 0, 0, 0, 0 };
        GameScreen.skillLevels = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        this.stageUnlocked = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0 };
        GameScreen.selectedStage = 0;
        GameScreen.selectedIndex = 0;
        GameScreen2.player.applyStats();
    }
    
    /**
     * Replaces both dialogue tables from the resource /dat/dialog.dat. The file holds a short
     * conversation count; per conversation, an unsigned entry count; per entry, a portrait byte, a
     * short byte length and that many UTF-8 bytes.
     */
    public void loadDialogueData() {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/dat/dialog.dat"));
        // Both tables are dropped first. A read error is printed and leaves them null or partly
        // filled.
        this.dialogueTable = null;
        this.dialogueText = null;
        try {
            final short chapterCount = dataInputStream.readShort();
            this.dialogueTable = new byte[chapterCount][];
            this.dialogueText = new String[chapterCount][];
            for (int i = 0; i < chapterCount; ++i) {
                final int lineCount = SpriteQueue.toUnsigned(dataInputStream.readByte());
                this.dialogueTable[i] = new byte[lineCount];
                this.dialogueText[i] = new String[lineCount];
                for (int j = 0; j < lineCount; ++j) {
                    this.dialogueTable[i][j] = dataInputStream.readByte();
                    final byte[] bytes = new byte[dataInputStream.readShort()];
                    dataInputStream.readFully(bytes);
                    this.dialogueText[i][j] = new String(bytes, "UTF-8");
                }
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes all progress as one record in the layout below. It replaces record 1, or adds the
     * record when updating fails.
     */
    public void saveGame() {
        if (GameScreen.guardValue17 != IntegrityCheck.checks[17]) {
            return;
        }
        this.openRecordStore();
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Record layout, mirrored field by field in loadGame: byte stage and byte nextStage;
            // eleven ints (level, exp, expMax, statPoints, strength, constitution, agility,
            // perception, luck, skillPoints, scriptIndex); then stageDone, skillLevels and
            // stageUnlocked as raw bytes. With the sizes from resetNewGame that is 2 + 44 + 5 + 20
            // + 9 = 80 bytes.
            dataOutputStream.writeByte(GameScreen2.stage);
            dataOutputStream.writeByte(this.gameData.nextStage);
            dataOutputStream.writeInt(GameScreen2.player.level);
            dataOutputStream.writeInt(GameScreen2.player.exp);
            dataOutputStream.writeInt(GameScreen2.player.expMax);
            dataOutputStream.writeInt(GameScreen2.player.statPoints);
            dataOutputStream.writeInt(GameScreen2.player.strength);
            dataOutputStream.writeInt(GameScreen2.player.constitution);
            dataOutputStream.writeInt(GameScreen2.player.agility);
            dataOutputStream.writeInt(GameScreen2.player.perception);
            dataOutputStream.writeInt(GameScreen2.player.luck);
            dataOutputStream.writeInt(GameScreen2.player.skillPoints);
            dataOutputStream.writeInt(this.gameData.scriptIndex);
            dataOutputStream.write(this.gameData.stageDone);
            dataOutputStream.write(GameScreen.skillLevels);
            dataOutputStream.write(this.stageUnlocked);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
            // setRecord fails while the store is empty. The first addRecord in a new store gets id
            // 1, the id loadGame reads.
            try {
                this.recordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            catch (Exception ex) {
                this.recordStore.addRecord(byteArray, 0, byteArray.length);
            }
            // An error while writing or storing is printed after a best-effort close.
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex2) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception ex3) {}
            ex2.printStackTrace();
        }
    }
    
    /**
     * Reads record 1 field by field in saveGame's order, recomputes derived stats and opens stage
     * select. With no record, it returns to the title.
     */
    public void loadGame() {
        if (GameScreen.guardValue14 != IntegrityCheck.checks[14]) {
            return;
        }
        this.openRecordStore();
        try {
            if (this.recordStore.getNumRecords() < 1) {
                try {
                    this.recordStore.closeRecordStore();
                }
                catch (Exception ex) {}
                this.setState((byte)0);
                return;
            }
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.recordStore.getRecord(1));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            GameScreen2.stage = dataInputStream.readByte();
            this.gameData.nextStage = dataInputStream.readByte();
            GameScreen2.player.level = dataInputStream.readInt();
            GameScreen2.player.exp = dataInputStream.readInt();
            GameScreen2.player.expMax = dataInputStream.readInt();
            GameScreen2.player.statPoints = dataInputStream.readInt();
            GameScreen2.player.strength = dataInputStream.readInt();
            GameScreen2.player.constitution = dataInputStream.readInt();
            GameScreen2.player.agility = dataInputStream.readInt();
            GameScreen2.player.perception = dataInputStream.readInt();
            GameScreen2.player.luck = dataInputStream.readInt();
            GameScreen2.player.skillPoints = dataInputStream.readInt();
            this.gameData.scriptIndex = dataInputStream.readInt();
            // read fills the existing arrays up to their length, so their sizes (5, 20 and 9) must
            // match the saved layout.
            dataInputStream.read(this.gameData.stageDone);
            dataInputStream.read(GameScreen.skillLevels);
            dataInputStream.read(this.stageUnlocked);
            byteArrayInputStream.close();
            dataInputStream.close();
            this.recordStore.closeRecordStore();
            // applyStats runs only after every base value has been read.
            GameScreen2.player.applyStats();
            this.setState((byte)8);
        }
        catch (Exception ex2) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception ex3) {}
            ex2.printStackTrace();
        }
    }
    
    /**
     * Opens the store named kbz, creating it if absent. A failure is ignored, and recordStore
     * keeps its previous value.
     */
    private void openRecordStore() {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        try {
            this.recordStore = RecordStore.openRecordStore("kbz", true);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Counts decimal digits with a do-while, so 0 counts as 1 and 120 gives 3.
     */
    public int countDigits(int n) {
        if (GameScreen.guardValue16 != IntegrityCheck.checks[16]) {
            return 0;
        }
        int digits = 0;
        do {
            n /= 10;
            ++digits;
        } while (n > 0);
        return digits;
    }
    
    /**
     * Queues a decorative frame: a filled inner rectangle one layer below, image 45 at each corner
     * in four orientations, and four-line borders along each edge between the corners.
     */
    public static void drawFrame(final int x, final int y, final int width, final int height, final int layer, final int fillColor) {
        if (GameScreen.guardValue15 != IntegrityCheck.checks[15]) {
            return;
        }
        // The fill is inset by 4 px, so it lies inside the 4-px borders.
        SpriteQueue.addFlaggedShape((byte)1, x + 4, y + 4, width - 8, height - 8, true, 20, fillColor, layer - 1);
        SpriteQueue.addImageSprite(45, x, y, 20, (byte)0, layer);
        SpriteQueue.addImageSprite(45, x + width, y, 24, (byte)1, layer);
        SpriteQueue.addImageSprite(45, x, y + height, 36, (byte)2, layer);
        SpriteQueue.addImageSprite(45, x + width, y + height, 40, (byte)3, layer);
        // Each border leaves 13 px at both ends for the corner images. It is 4 lines thick, dark
        // on the outer and inner line with two coloured lines between them.
        SpriteQueue.addShape((byte)3, x + 13, y, x + width - 13, y, 20, 0, layer);
        SpriteQueue.addShape((byte)3, x + 13, y + 1, x + width - 13, y + 1, 20, 16768256, layer);
        SpriteQueue.addShape((byte)3, x + 13, y + 2, x + width - 13, y + 2, 20, 12807680, layer);
        SpriteQueue.addShape((byte)3, x + 13, y + 3, x + width - 13, y + 3, 20, 0, layer);
        SpriteQueue.addShape((byte)3, x + width - 4, y + 13, x + width - 4, y + height - 13, 20, 0, layer);
        SpriteQueue.addShape((byte)3, x + 1 + width - 4, y + 13, x + 1 + width - 4, y + height - 13, 20, 16768256, layer);
        SpriteQueue.addShape((byte)3, x + 2 + width - 4, y + 13, x + 2 + width - 4, y + height - 13, 20, 12807680, layer);
        SpriteQueue.addShape((byte)3, x + 3 + width - 4, y + 13, x + 3 + width - 4, y + height - 13, 20, 0, layer);
        SpriteQueue.addShape((byte)3, x, y + 13, x, y + height - 13, 20, 0, layer);
        SpriteQueue.addShape((byte)3, x + 1, y + 13, x + 1, y + height - 13, 20, 16768256, layer);
        SpriteQueue.addShape((byte)3, x + 2, y + 13, x + 2, y + height - 13, 20, 12807680, layer);
        SpriteQueue.addShape((byte)3, x + 3, y + 13, x + 3, y + height - 13, 20, 0, layer);
        SpriteQueue.addShape((byte)3, x + 13, y + height - 4, x + width - 13, y + height - 4, 20, 0, layer);
        SpriteQueue.addShape((byte)3, x + 13, y + height - 3, x + width - 13, y + height - 3, 20, 12807680, layer);
        SpriteQueue.addShape((byte)3, x + 13, y + height - 2, x + width - 13, y + height - 2, 20, 16768256, layer);
        SpriteQueue.addShape((byte)3, x + 13, y + height - 1, x + width - 13, y + height - 1, 20, 0, layer);
    }
    
    static {
        // Static state starts at the first start-up slide with zeroed counters and cursors, one
        // sound player, every skill at level 0 and the first stage selected.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        GameScreen.currentState = -5;
        GameScreen.previousState = -5;
        GameScreen.counter = 0;
        GameScreen.selectedIndex = 0;
        GameScreen.frameTick = 0;
        GameScreen.sound = new SoundManager();
        GameScreen.skillLevels = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        aboutLines = new String[] { "\u661f\u6cb3\u79fb\u52a8\u4ee3\u7406\u53d1\u884c", "\u5ba2\u670d\u7535\u8bdd\u53ca\u90ae\u7bb1\uff1a", "000-00000000", "support@publisher.example", "\u5f00\u53d1:\u4e91\u5e06\u6e38\u620f" };
        helpLines = new String[] { "\u6e38\u620f\u80cc\u666f", "\u8fd9\u91cc\u662f\u6700\u70ed\u8840\u7684\u5c11", "\u5e74\u6f2b\u753b\u3001\u6700\u70ed\u8840\u7684", "\u6253\u6597\u3001\u6700\u70ed\u8840\u7684\u8272", "\u8bf1\u672f\uff0c\u8fd9\u662f\u4e00\u4e2a\u5fcd", "\u8005\u7684\u4e16\u754c\u3002\u5fcd\u8005\u8fd9", "\u4e2a\u804c\u4e1a\uff0c\u5c31\u50cfHunter", "XHunter\u91cc\u7684\u730e\u4eba", "\u3001OnePiece\u91cc\u7684", "\u6d77\u76d7\u4e00\u6837\uff0c\u662f\u5c11\u5e74", "\u4eec\u7684\u68a6\u60f3\u4e0d\u8fc7\uff0c\u8fd9", "\u56de\u7684\u4e3b\u89d2\u662f\u4e00\u540d\u5fcd", "\u8005\u5b66\u6821\u4e2d\u672a\u6bd5\u4e1a\uff0c", "\u88ab\u79f0\u4e3a\u4e07\u5e74\u540a\u8f66\u5c3e", "\u7684\u201c\u5dee\u751f\u201d\u3002\u9996\u5148", "\u5e2e\u52a9\u4e3b\u89d2\u6bd5\u4e1a\uff0c\u7136", "\u540e\u5411\u7740\u4f60\u5c11\u5e74\u7684\u68a6", "\u60f3\u53bb\u524d\u8fdb\u5427\uff01\uff01\uff01", "\u6309\u952e\u8bf4\u660e", "\u65b9\u5411\u952e\u5de6\u53f3:\u79fb\u52a8", "\u65b9\u5411\u952e\u4e0a:\u8df3", "\u65b9\u5411\u952e\u4e0b:\u9884\u89c8\u89c6\u89d2", "\u6570\u5b57\u952e5:\u653b\u51fb", "\u6570\u5b57\u952e7:\u5207\u6362\u5fc5\u6740", "\u6570\u5b57\u952e9:\u5fc5\u6740", "\u6570\u5b57\u952e0:\u987a\u5149", "\u5de6\u8f6f\u952e:\u4e2d\u9014\u83dc\u5355", "\u53f3\u8f6f\u952e:\u5c5e\u6027\u6280\u80fd\u83dc\u5355" };
        // Nine marker positions, one for each entry of stageNames.
        stagePositions = new short[][] { { 20, 70 }, { 85, 55 }, { 115, 75 }, { 145, 85 }, { 180, 65 }, { 220, 90 }, { 260, 75 }, { 313, 85 }, { 313, 50 } };
        GameScreen.selectedStage = 0;
    }
}
