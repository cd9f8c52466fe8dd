/*
 * Drives the whole game from one full-screen MIDP canvas whose worker thread, started in the
 * constructor, loops every 80 ms: it reads the key bits that keyPressed and keyReleased leave in
 * static masks, acts on them for the current state, advances that state and then paints
 * synchronously. Control is a nest of state codes: gameState picks logo, menus, play, pause or
 * loading; pageState picks the menu page; sceneState and subMode pick what happens during play.
 * Entering play goes through setGameState(4), which starts a TaskRunner and shows the loading
 * screen until run() sees the task finish and calls enterState. During play, rows of
 * AlertDisplay.infoData become enemies through the spawnSlots table, entities live in fixed pools
 * whose free entries have baseX of -1, and drawGame paints them sorted by y. Almost all state is
 * static and shared with the other classes through package-visible fields and static methods.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Implements Runnable for its own game loop and CommandListener for the name-entry form that
 * setSceneState(8) puts on screen.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Top-level state read by run() and paint(): 0 shows the logo, 1 an animation built from
     * soundImages, 2 an intro text, 3 the menu pages chosen by pageState, 4 play as chosen by
     * sceneState, 6 the pause notice and 7 the loading screen. Other classes can read and set it
     * because it is package visible.
     */
    static byte gameState;
    private boolean spareFlag = false;
    /**
     * Private and never assigned after this, so confirming a level never stops at the
     * menuCanvas.select(1) check that combines it with GameCanvas2.isFlagSet(1).
     */
    private static boolean trialUnlocked = true;
    /**
     * A separate GameCanvas2 instance that play hands control to through select with codes 1, 2
     * and 3; hideNotify repaints it when it is the current screen.
     */
    private static GameCanvas2 menuCanvas = new GameCanvas2();
    /**
     * Menu page shown while gameState is 3: 0 main menu, 3 an overlay page, 4 help, 5 about text,
     * 8 high scores, 11 chapter choice, 12 level choice. setPageState runs the setup for a page
     * before storing the new value.
     */
    private static int pageState;
    /**
     * Play sub-state while gameState is 4: 0 normal play, 2 paused with subMode, 3 scrolling
     * ending text, 4 game over, 5 hidden while the canvas is off screen, 6 a shrinking circle
     * before returning to level choice, 7 dialog, 8 the name form.
     */
    static int sceneState;
    /**
     * Pause sub-page while sceneState is 2: 0 the three-item list, 1 a table of player values, 4
     * mission progress, 5 a five-icon strip, 7 the sound page, 8 help and 9 a two-choice question.
     */
    private static int subMode;
    /**
     * Indexes sceneIndexTable, levelUnlocked, stageCleared and messengerNames; the exit widgets
     * and setSceneState(6) advance it.
     */
    public static int stage = 0;
    public static int subStage = 0;
    /**
     * Maps [stage][subStage] to a scene number, which then indexes sceneScrollBounds; with three
     * sub-stages per stage the number is stage * 3 + subStage, so stage 2, subStage 1 is scene 7.
     */
    private static short[][] sceneIndexTable = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {9, 10, 11}, {12, 13, 14}};
    /**
     * Scene number of subStage 0 for each stage; setGameState(4) compares against it to decide
     * whether a loading tip is read.
     */
    private static short[] stageFirstScene = {0, 3, 6, 9, 12};
    public static int[] killExperience = {0, 0, 0, 100, 10, 20, 150, 100, 100, 200, 30, 30, 30, 30, 30};
    private static boolean continued = false;
    static boolean sceneEventFlag = false;
    static boolean spareSceneFlag = false;
    /**
     * Lives left; loseLife counts down to -1 at most, and updateScene treats a dead player with
     * lives below zero as game over.
     */
    public static int lives = 0;
    /**
     * False until initScene first sets the player's base stats; the continue path sets it true so
     * loaded stats are not overwritten, and resetGame clears it for a new game.
     */
    private static boolean playerInitialized;
    static GraphicsUtil imageLoader = new GraphicsUtil();
    static BattleActor player = new BattleActor();
    static MissionTracker missionTracker = new MissionTracker();
    /**
     * Fixed pools reused every scene; initScene refills each with new objects, and findFreeSlot
     * treats an entry whose baseX is -1 as free.
     */
    static AlertDisplay[] enemies = new AlertDisplay[20];
    static NpcSprite[] npcs = new NpcSprite[6];
    static AnimatedSprite[] animations = new AnimatedSprite[15];
    static GoodsItem[] goods = new GoodsItem[20];
    static Cleanup[] cleanups = new Cleanup[6];
    static Widget[] widgets = new Widget[1];
    static EffectPlayer[] effects = new EffectPlayer[50];
    /**
     * Entry 0 is the digit strip for the combo number and entry 1 the image drawn beside it.
     */
    private static Image[] comboImages = new Image[2];
    static HudRenderer hudRenderer = new HudRenderer();
    private SaveData saveData = new SaveData(this);
    static SpriteTable spriteTable = new SpriteTable();
    private static Effects effectsRenderer = new Effects();
    /**
     * Last key pressed, as the bits from mapKey; isKeyPressed consumes it and any key release
     * clears it.
     */
    private static int keyPressedMask;
    /**
     * OR of the bits of all keys currently down; keyReleased clears a key's bits again.
     */
    private static int keyHeldMask;
    /**
     * Bits of every key pressed since the last clear; only the intro state clears it.
     */
    private static int keyAccumMask;
    private static int menuIndex;
    /**
     * Left edge of the view in world x. The code assumes a 240 by 320 screen, so the view spans
     * cameraX to cameraX + 240.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Horizontal camera step of the last updateCamera call, 0 whenever the camera was clamped;
     * spawn triggers add its absolute value to look ahead.
     */
    public static int cameraSpeed;
    private static boolean running;
    /**
     * Font.getFont(64, 0, 8) asks for the proportional face, plain style, small size; all text
     * drawing and all line wrapping use this one font, so wrap widths match what is drawn.
     */
    private static Font font = Font.getFont(64, 0, 8);
    /**
     * Time of the last state change; the logo is shown for 2000 ms from it and the ending waits at
     * least 10000 ms from it.
     */
    private static long stateStartTime;
    private static int frameCounter;
    static boolean flashActive;
    /**
     * Frames between white fills while a flash runs; startFlash sets it to 1, so every painted
     * frame of a flash is white.
     */
    private static int flashPeriod;
    private static int flashTick;
    private static boolean shakeActive;
    /**
     * Offset added to cameraY each shake frame; its sign flips every frame so the view moves by +2
     * and -2 in turn.
     */
    private static int shakeAmp;
    private static int shakeCount;
    private static int shakeTick;
    /**
     * Loading progress out of 200; drawLoading shows 100 * loadProgress / 200 percent, so 150
     * shows 75%.
     */
    private static int loadProgress;
    /**
     * Added to loadProgress each loading frame; it grows by 2 per frame once TaskRunner is idle,
     * so the bar speeds up toward the end.
     */
    private static int loadStep = 2;
    private static String tipText;
    /**
     * Byte offsets into the TIP_INFO resource, one per stage, read from its skip table.
     */
    private static int[] tipOffsets;
    private static int tipIndex;
    /**
     * Paints since the last tip change; on the 21st drawLoading picks a random tip.
     */
    private static int tipTimer;
    private static String[] loadingTips = {"b\u1ea5m ph\u00edm 4 \u0111\u1ec3 ch\u1ea1y sang tr\u00e1i",
            "B\u1ea5m ph\u00edm 6 2 l\u1ea7n \u0111\u1ec3 ch\u1ea1y sang ph\u1ea3i",
            "B\u1ea5m ph\u00edm 5 trong khi ch\u1ea1y \u0111\u1ec3 t\u1ea5n c\u00f4ng"};
    private static String helpText = "Li Jingyi Niu qu\u1ef7 ph\u1ee5 n\u1eef l\u1ea1m d\u1ee5ng t\u00ecnh d\u1ee5c, b\u1ecb b\u1eaft v\u00e0 b\u1ecb tra t\u1ea5n b\u1edfi Li Jing, c\u00f4ng ch\u00faa s\u1eaft Fan qua kh\u1ed1i n\u1eb7ng \u0111\u1ec3 c\u1ee9u ch\u1ed3ng b\u00e0 b\u1eaft \u0111\u1ea7u c\u00e2u chuy\u1ec7n nh\u01b0 v\u1eady. \n 1: Quang c\u1ea3nh trong game, s\u1eed d\u1ee5ng c\u00e1c ph\u00edm m\u0169i t\u00ean ho\u1eb7c 2,4,6,8, ph\u00edm \u0111i\u1ec1u khi\u1ec3n nh\u00e2n v\u1eadt di chuy\u1ec3n h\u1ed9p tho\u1ea1i b\u00e0n ph\u00edm n\u00fat OK ho\u1eb7c 5, 7 v\u00e0 9 kh\u00f3a k\u1ef9 n\u0103ng ch\u00ednh. 1 ch\u00eca kh\u00f3a cho c\u00e1c b\u01b0\u1edbc nh\u1ea3y tr\u00e1i, nh\u1ea3y 3 ch\u00ednh l\u00e0 tr\u00ean b\u00ean ph\u1ea3i. K\u00fd t\u1ef1 c\u00f2n l\u1ea1i ph\u00edm m\u1ec1m m\u1edf ra menu tr\u1ea1ng, c\u00e1c ph\u00edm m\u1ec1m b\u00ean ph\u1ea3i \u0111\u1ec3 tr\u1edf v\u1ec1 tr\u00ecnh \u0111\u01a1n tr\u01b0\u1edbc \u0111\u00e2y ho\u1eb7c h\u1ee7y b\u1ecf c\u00e1c ho\u1ea1t \u0111\u1ed9ng. \n";
    private static String aboutText = "   Vh by viethoa99, \u0111i\u1ec7n tho\u1ea1i: 0900000000 \n";
    /**
     * Byte offsets into the otherStrData resource, filled by openOtherStrings from otherStrSkip.
     */
    private static int[] otherStrOffsets = new int[3];
    /**
     * With scrollMaxX, the world x range the camera is locked to; updateCamera sets both and
     * canScroll tests moves against them.
     */
    public static int scrollMinX = 0;
    private static int scrollMaxX = 0;
    private static int floorTop = 0;
    private static int floorBottom = 0;
    /**
     * True when the camera is free, that is no living enemy and no active spawn slot; drawGame
     * then shows the blinking forward image.
     */
    private static boolean showForward;
    private static Image forwardImage = null;
    /**
     * Entry 0 is the progress bar, 1 the image above it and 2 a strip of three runner frames cut
     * in thirds.
     */
    private static Image[] loadImages = new Image[3];
    /**
     * Entries 0 and 1 are five-row strips of level names for plain and selected rows; entry 2
     * marks the selected row.
     */
    private static Image[] sceneNameImages = new Image[3];
    /**
     * Per scene, ascending world x boundaries of camera sections; while enemies remain,
     * updateCamera locks the camera between the pair that contains cameraX. Scene 2 is {0, 300,
     * 813}, so a camera at 350 is kept between 300 and 813 - 240 = 573.
     */
    private static final int[][] sceneScrollBounds = {{0, 800}, {0, 800}, {0, 300, 813}, {0, 400, 800}, {0, 300, 600},
            {0, 300, 660}, {0, 400, 800}, {0, 300, 600}, {0, 300, 660}, {0, 400, 816}, {0, 300, 816}, {0, 300, 816},
            {0, 300, 786}, {0, 300, 768}, {0, 500}, {0, 300, 810}, {0, 300, 810}, {0, 300, 810}, {0, 300, 813},
            {0, 300, 912}, {0, 300, 862}, {0, 300, 928}, {0, 200, 546}};
    /**
     * One row per spawn trigger in use: [0] is -1 for free or 0 for active, [1] mode 1 for a
     * limited run or 2 for endless, [2] enemies still to send, [3] the infoData row it came from,
     * [4] the enemy pool index of its current enemy or -1. initScene sets every value to -1.
     */
    private static int[][] spawnSlots = new int[20][5];
    /**
     * One flag per infoData row, set to 1 when the row claims a slot so each row fires once per
     * scene; initScene allocates it afresh.
     */
    private static int[] enemySpawned;
    /**
     * Living enemies counted at the end of each play update; 0 frees the camera and lets the exit
     * and boss-clear checks run.
     */
    private static int activeEnemyCount = 0;
    /**
     * Compared with enemyTotal, the number of infoData rows; exits appear only once every row has
     * sent at least one enemy through spawnEnemy.
     */
    private static int spawnedCount = 0;
    private static int enemyTotal;
    /**
     * Parallel arrays filled by setDrawEntry with the id, type code and y depth of each thing
     * drawn this frame; sorting counts drawCount down, so drawTotal keeps the entry count. They
     * hold one entry for the player and each pooled enemy, shot, item, NPC, animation and effect.
     */
    private static int[] drawIds = new int[118];
    private static int[] drawTypes = new int[118];
    private static int[] drawDepths = new int[118];
    private static int drawCount;
    private static int drawTotal;
    /**
     * Entry 0 is drawn at the top-left, 1 is the digit strip, 2 sits at the bottom centre, 3 holds
     * the hp, energy and experience bar rows, 4 sits at the bottom-left, 5 is a two-frame marker,
     * 6 a twelve-column key icon strip, 7 the icon beside it and 8 the two-frame prompt under
     * dialogs.
     */
    private static Image[] hudImages = new Image[9];
    /**
     * Pixels the ending text must scroll; setSceneState(3) sets it to two line heights for each
     * line plus three spare lines.
     */
    private static int creditsHeight;
    private static int creditsStartY;
    private static int creditsY;
    /**
     * Pixels the ending text moves up each frame.
     */
    private static int creditsSpeed = 4;
    private static String endingText = "N\u1ebfu do c\u00f4ng ch\u00faa sau khi g\u1eb7p r\u1eafc r\u1ed1i nh\u01b0 v\u1eady, xung k\u00edch tr\u00ean tr\u1eddi, Ng\u1ecdc Ho\u00e0ng \u0111\u1ec3 tr\u1eebng ph\u1ea1t c\u00f4ng ch\u00faa s\u1eaft Fan, B\u1ed3 T\u00e1t ra gi\u1ea3m nh\u1eb9. C\u00f4ng ch\u00faa s\u1eaft \u0111\u00e3 \u0111\u01b0\u1ee3c ng\u0103n ch\u1eb7n th\u1ea3m h\u1ecda Fan. \u0110\u1ec3 tr\u1eebng ph\u1ea1t c\u00f4, c\u00f4 \u0111ang s\u1ed1ng l\u01b0u vong \u0111\u1ec3 c\u00e1c n\u00fai Burning, t\u00e1m tr\u0103m trong l\u01b0u k\u00fd c\u1ee7a Flaming Mountain.";
    /**
     * Ending text wrapped to 220 pixels; set back to null when the ending is left so it can be
     * collected.
     */
    private static String[] endingLines;
    private static Image logoImage = null;
    private static Image[] menuOverlayImages = new Image[1];
    /**
     * Main menu images, loaded lazily; entry 7 is also the bottom tile drawn under dialogs during
     * play, which is why releaseMainMenuImages keeps it.
     */
    private static Image[] mainMenuImages = new Image[12];
    private static Image[] soundImages = new Image[7];
    private static Image[] buttonImages = new Image[2];
    private static Image[] gameMenuImages = new Image[3];
    private static Image menuFrameImage;
    private static Image menuTextImage;
    private static String[] helpLines = null;
    private int helpPage = 0;
    /**
     * The wrapped help line count divided by linesPerPage, rounded up.
     */
    private static int helpPageCount;
    private static String[] aboutLines = null;
    /**
     * Row the level cursor is on; it can rest on a locked level while selectedLevel stays on the
     * last unlocked one it passed.
     */
    private static int levelCursor = 0;
    /**
     * drawGame paints entities only while this is true; sceneState 0 sets it and sceneState 2
     * clears it, so the pause pages sit over the bare map.
     */
    private static boolean drawWorld = false;
    private static Command okCommand;
    private static Command backCommand;
    private static TextField nameField;
    private static Form nameForm;
    private static String playerName;
    /**
     * Scratch list used to rebuild highScoreNames; emptied after each use.
     */
    private static Vector nameBuffer = new Vector();
    /**
     * Names in the order they were entered; highScores refers to them by index.
     */
    static String[] highScoreNames;
    /**
     * Five (score, name index) pairs kept sorted by score, highest first; the starting indices 0
     * to 4 give each pair its own name slot.
     */
    static int[] highScores = {0, 0, 0, 1, 0, 2, 0, 3, 0, 4};
    /**
     * Rows of [value, maximum or -1] built by setMode(1), one row per status label.
     */
    private int[][] statusValues;
    /**
     * Rows of [image index, x offset, y offset, glyph column] played by paint in state 1, three
     * frames per row.
     */
    private int[][] soundAnim;
    /**
     * 0 makes the loading screen type out dialogText, 1 shows the runner and bar; drawTypewriter
     * itself switches to 1 once the text stops growing.
     */
    private static int loadingMode = 0;
    /**
     * Text shown by the previous drawTypewriter call, compared to notice that no new character
     * appeared.
     */
    private static String lastDialogText = "";
    private static int loadingAnimX = 0;
    /**
     * Frame order for the three-frame runner, forward and back: 0, 0, 1, 2, 2, 1.
     */
    private static int[] loadingFrames = {0, 0, 1, 2, 2, 1};
    /**
     * Counts of held items; handleSceneInput spends entries 0 to 5 with '#' and 6 to 11 with '*'.
     */
    static int[] itemCounts = new int[36];
    /**
     * Alpha, out of 255, of the tint drawMenuOverlay lays over the menu.
     */
    private static int overlayAlpha = 100;
    /**
     * Amount each item adds through player.addStat, at the same index as itemCounts: entries 0 to
     * 5 go to stat 0 and 6 to 11 to stat 1.
     */
    private static int[] itemValues = {50, 100, 160, 230, 310, 400, 50, 80, 120, 170, 230, 300, 1, 2, 3, 4, 5, 6, 1, 2,
            3, 4, 5, 6};
    static String[][] itemInfo = {{"b\u1ed9t m\u00ec", "+ 50 m\u00e1u", "Thu\u1ed1c"},
            {"Soul Booster", "T\u1ee9c gi\u1eadn 50 \u0111i\u1ec3m", "Thu\u1ed1c"}, new String[0]};
    /**
     * Advanced by callers once per frame and wrapped at 6 by blinkOn.
     */
    private static int blinkTick;
    /**
     * Scores recorded when the ending starts, at slot scoreCount (4 at most); scoreCount is the fill
     * count for highScores.
     */
    static int[] scoreHistory = new int[5];
    static int scoreCount;
    private boolean saveLoaded;
    private int cloudOffset;
    /**
     * Menu particles as [active, x, y, dx, dy], read through the particle...Idx constants.
     */
    private static int[][] particles = new int[20][5];
    private static int particleMargin = 15;
    private static int particleTypeIdx = 0;
    private static int particleXIdx = 1;
    private static int particleYIdx = 2;
    private static int particleDxIdx = 3;
    private static int particleDyIdx = 4;
    private static int particleSpare = 0;
    /**
     * How many particles drawMainMenu moves and draws; it starts at 10 and grows by one every 20
     * frames up to all 20.
     */
    private static int particleCount = 10;
    private static int particleTimer = 0;
    private static int sparkleTick;
    private int soundBob;
    private int soundFrame;
    private static boolean vibrationEnabled = true;
    private int soundSpare;
    private static int linesPerPage;
    private int chapterCursor;
    private int chapterAnimStep;
    private int chapterAnimTick;
    private boolean chapterAnimating;
    /**
     * One flag per chapter; page 11 only confirms chapters whose flag is not 0.
     */
    private static int[] chaptersUnlocked = {0, 0, 0};
    static int selectedChapter = 0;
    private boolean chapterLockedNotice;
    private String[] levelNames;
    private static int selectedLevel = 0;
    /**
     * Only its length is read here, to decide how many level rows drawLevelSelect draws.
     */
    private int[][] levelMapPositions;
    /**
     * A 20 by 320 strip built on the first glow and kept afterward.
     */
    private static Image edgeGlowImage = null;
    static boolean edgeGlowActive = false;
    /**
     * Frames left of the edge glow, counting down from edgeGlowSize; it is also the offset that
     * slides the four strips.
     */
    private static int edgeGlowStep = 20;
    private static int edgeGlowSize = 20;
    private int energyBlink;
    /**
     * With bossHpMax, sets the boss bar fill; either damage value reaching bossHpMax shows the bar
     * full.
     */
    static int bossDamage = 0;
    static int bossDamage2 = 0;
    static int bossHpMax = 0;
    static boolean bossBarVisible = false;
    static boolean allyHit;
    static boolean enemyHit;
    static boolean fireFlag;
    static int targetIndex;
    private int bossBarWidth;
    private String[] messengerNames;
    /**
     * Grows by 30 per frame up to 340; the game over circle is 80 + gameOverRadius pixels wide.
     */
    private int gameOverRadius;
    /**
     * Frames spent with the cutout at its final radius of 70; after 11 the scene returns to level
     * choice.
     */
    private int trialTimer;
    /**
     * With menuY, the top-left corner of the pause frame; pause contents are placed relative to
     * it.
     */
    private byte menuX;
    private byte menuY;
    private String[] statusLabels;
    static Vector itemQueue = new Vector();
    static int[] stageFlags = {1, 1, 1, 1, 1, 1};
    private static int hudOffset = 170;
    private int pauseCursor;
    private String[] pauseItems;
    private int confirmCursor;
    /**
     * The gameState hideNotify replaced with the pause notice; any key in state 6 restores it.
     */
    private static byte stateBeforePause;
    private boolean inputIdle;
    /**
     * Extra milliseconds added to each frame's sleep when the frame finished early.
     */
    static int frameDelay = 0;
    static int skillMode;
    /**
     * One flag per level; clearing a stage below 4 unlocks the next, and the level page lets
     * selectedLevel land only on unlocked levels.
     */
    static int[] levelUnlocked = {1, 0, 0, 0, 0};
    /**
     * Set to -1 for a stage once AlertDisplay.stageFlag reports it cleared; -1 stops new spawns
     * and lets the boss scene finish.
     */
    private static int[] stageCleared = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Next row of the widget spawn table to place.
     */
    private static int widgetIndex;
    /**
     * Frames since the boss scene was cleared; the scene ends once it reaches 50.
     */
    private static int clearTimer = 0;
    /**
     * Next row of NpcSprite.frameBoxes to place; rows are taken in order as the player passes
     * their trigger x.
     */
    private static byte npcIndex;
    private static int dialogId;
    /**
     * Dialog text still to be shown; takeDialogSegment cuts segments from its front at each form
     * feed.
     */
    private static String dialogSource = "";
    private static String dialogText;
    /**
     * Typewriter state: dialogLines holds up to 20 wrapped lines and dialogLineCount how many,
     * dialogPage is the page shown, dialogLine and dialogChar say how far the text is revealed,
     * and dialogPageDone says the whole page is visible.
     */
    private static int dialogLinesPerPage;
    private static int dialogPage;
    private static int dialogLine = 0;
    private static int dialogChar = 0;
    private static boolean dialogPageDone;
    private static int dialogLineCount;
    private static String[] dialogLines = new String[20];
    private static boolean dialogOpen;
    static boolean hintActive;
    static boolean dialogActive = true;
    static boolean dialogVisible = true;
    static boolean hintDismissed;
    /**
     * Only its parity is used, to alternate the two frames of the prompt under the dialog.
     */
    private int pressKeyFrame;
    private static boolean fadeFlag;
    private static boolean fadeInActive;
    /**
     * Alpha of the black layer paint lays over everything during a fade-in; it falls by 25 per
     * frame from 255.
     */
    private static int fadeAlpha = 255;
    /**
     * With cutoutX and cutoutY, the radius and top-left corner of the circle in sceneState 6;
     * resetCutout puts them at 120, 0 and 40, a circle centred on (120, 160).
     */
    private int cutoutRadius;
    private int cutoutX;
    private int cutoutY;
    private int forwardBlink;
    /**
     * Screen x of the combo number; drawGame pushes it right and clamps it at 185, and resetCombo
     * puts it back at 125.
     */
    private static int comboX = 125;
    private static int comboY = 90;
    private static int[] comboTable = {3, 22, 20, 4, 17, 14, 5, 0, 0};
    private static int comboIndex = 0;
    private static int critFrame = 0;
    /**
     * With fadeInDone, starts true, so updateFade draws nothing until one of them is cleared;
     * fade-out then fade-in each step alpha by 10.
     */
    private boolean fadeOutDone;
    private boolean fadeInDone;
    private int fadeInAlpha;
    private int fadeOutAlpha;
    private int markerTick;
    private int markerFrame;
    /**
     * Icon column drawn over the player, or -1 for none; handleSceneInput sets it to 0 while a
     * hint is active.
     */
    static int hintKeyIcon = -1;
    /**
     * Icon the demo is waiting for, or -1; handleSceneInput maps 5, 7 and 9 to the keys 5, 7 and 9
     * that step the demo on.
     */
    static int demoKeyIcon = -1;
    private static IdleTimer idleTimer = new IdleTimer();
    /**
     * showNotify and the pause return in run() turn IdleTimer back on only while this is true;
     * pausing clears it.
     */
    static boolean idleEnabled = false;

    static {
        // Tables built at class load time and never read.
        String[] monsterNames = {"B\u00f2 th\u00e0nh tinh", "Fairy", "Phoenix", "Goblin", "Qu\u00e1i \u0111\u1ea7u to",
                "Four-armed monster king", "Fengshen", "Raytheon", "Viethoa99", "Strange Ring of Fire", "Cung th\u1ee7",
                "Great sword"};
        int[][] monsterIconRects = {{0, 40, 25, 13}, {0, 92, 25, 13}, {0, 14, 37, 13}, {0, 118, 25, 13},
                {0, 131, 25, 13}, {0, 105, 24, 13}, {0, 0, 25, 13}, {0, 53, 25, 13}, {0, 79, 25, 13}, {0, 66, 25, 13},
                {0, 144, 25, 13}, {0, 27, 25, 13}};
        int[] itemPrices = {100, 200, 300, 400, 500, 600, 150, 250, 350, 450, 550, 650, 1000, 1800, 2600, 3400, 4200,
                5000, 1000, 1800, 2600, 3400, 4200, 5000, 1000, 1800, 2600, 3400, 4200, 5000, 4000, 4000, 4000, 4000,
                4000, 15000};
        int[][][] skillTree = {{{0, 1, 2, 3, 9}, new int[0], new int[0]}, {{3, 4}, {3, 4}, {3, 5}},
                {{3, 6}, {3, 6}, {3, 7}}, {{2, 3}, {2, 3}, {3, 8}}, {{3, 6}, {3, 6}, {3}}};
        int[] comboSteps = {1, 2, 1, 1};
        int[] hudLayout = {0, 0, 0, 100, 0, 172, 0};
    }

    /**
     * Builds per-instance tables, switches to full screen, links this canvas and the image loader
     * into GameState, enters the logo state and loads the loading images, then starts the game
     * thread that runs everything else.
     */
    public GameCanvas() {
        // Tables built on construction and never read.
        int[] soundNoteMap = {-1, -1, -1, 0, 1, 2, -2, -2, 3, 4, 5, 6, -1, -1, 7, -1, -1, 8, -1, -1, -7, -1, -1, -8,
                -1, -1, -7, -1, -1, -8, -1, -1, -7, -1, -1, -8, -1, -1};
        soundAnim = new int[][]{{3, 0, -12, 0}, {4, 0, -16, 1}, {5, 0, -24, 2}, {6, 0, -18, 3}, {3, 1, -12, 4},
                {6, 0, -17, 5}, {3, 1, -12, 4}, {6, 0, -18, 3}, {5, 0, -24, 2}, {4, 0, -16, 1}};
        // Replaced by the result of SaveData.loadGame when the player chooses to continue.
        saveLoaded = true;
        int[] menuOrder = {0, 1, 2, 4, 5, 6};
        cloudOffset = 0;
        soundBob = 0;
        soundFrame = 0;
        soundSpare = 0;
        chapterCursor = 0;
        chapterAnimStep = 0;
        chapterAnimTick = 0;
        chapterAnimating = false;
        chapterLockedNotice = false;
        levelNames = new String[]{"Niutoushan", "Gi\u00f3 v\u00e0 s\u00e9t  Xiandao", "Four-armed mountain animal",
                "Phoenix Ridge", "Tota ng\u00e0y Palace"};
        levelMapPositions = new int[][]{{52, 233, 38}, {59, 74, 38}, {118, 124, 43}, {181, 237, 50}, {181, 72, 50}};
        String[] skillDescriptions = {"", "Groaning, gi\u00f3 & l\u1eeda", "T\u1eaft nh\u1eefng th\u1ee9 xung quanh", ""};
        energyBlink = 0;
        messengerNames = new String[]{"Fengshen Messenger", "Phoenix Messenger", "Raytheon Messenger",
                "Four-armed messenger", "Viethoa99"};
        gameOverRadius = 0;
        trialTimer = 0;
        short[][] frameRects = {{0, 3, 45, 52}, {45, 2, 43, 53}, {88, 0, 44, 55}, {132, 4, 46, 51}};
        short[][] frameOffsets = {{1, 0, -25, -52}, {1, 1, -24, -53}, {1, 2, -24, -55}, {1, 3, -27, -51}};
        short[] frameOrder = {0, 1, 2, 3};
        menuX = 34;
        menuY = 60;
        statusLabels = new String[]{"C\u1ea5p", "Kinh nghi\u1ec7m", "Ti\u1ec1n", "M\u00e1u", "Ph\u00e9p thu\u1eadt",
                "T\u1ea5n c\u00f4ng", "Ph\u00f2ng th\u1ee7", "Crit"};
        int[] statusLayout = {75, 15, 6, 23};
        pauseCursor = 0;
        pauseItems = new String[]{"Tr\u1edf l\u1ea1i", "Tr\u1ee3 gi\u00fap", "Tho\u00e1t game"};
        confirmCursor = 0;
        pressKeyFrame = 0;
        cutoutRadius = 120;
        cutoutX = 0;
        cutoutY = 40;
        forwardBlink = 0;
        fadeOutDone = true;
        fadeInDone = true;
        fadeInAlpha = 255;
        fadeOutAlpha = 0;
        markerTick = 0;
        markerFrame = 0;
        setFullScreenMode(true);
        SaveData.loadNames();
        // GameState.canvas and GameState.utils are set before any state code runs, for the classes
        // that reach this canvas and loader through them.
        GameState.canvas = this;
        GameState.utils = imageLoader;
        // State 0 timestamps the logo and loads it with the menu images; paint shows it for two
        // seconds.
        setGameState((byte) 0);
        GameCanvas2.loadFlags();
        // A failure here is only printed, so construction carries on and the loading screen may
        // lack images.
        try {
            loadLoadImages();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("<start thread>");
        // running must be true before the thread starts, or run() would leave its loop at once and
        // exit the MIDlet.
        running = true;
        new Thread(this).start();
        missionTracker.loadTaskData();
    }

    /**
     * Reads the offset table otherStrSkip, a count followed by that many ints, into
     * otherStrOffsets, then opens otherStrData and skips to the entry at index. An IOException is
     * only printed; an index beyond the table throws ArrayIndexOutOfBoundsException, which these
     * handlers do not catch.
     */
    private static void openOtherStrings(int index) {
        try {
            DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass()
                    .getResourceAsStream("/res/data/otherStrSkip"));
            // The table is replaced on every call, so its length always matches the count stored
            // in the resource.
            otherStrOffsets = new int[stream.readInt()];
            for (int i = 0; i < otherStrOffsets.length; i++) {
                otherStrOffsets[i] = stream.readInt();
                System.out.println("otherSkip[i] = " + otherStrOffsets[i]);
            }
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass()
                    .getResourceAsStream("/res/data/otherStrData"));
            stream.skip(otherStrOffsets[index]);
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Entry point for state changes. A request for play (4) goes through loading: it starts a
     * TaskRunner task for state 4, shows state 7 and lets run() call enterState(4) once the task
     * is done; any other state is entered at once through enterState.
     */
    public static void setGameState(byte state) {
        try {
            switch (state) {
                case 4:
                    // While an earlier task is still busy the request is dropped: control reaches
                    // the return below and gameState stays as it was.
                    if (!TaskRunner.busy) {
                        new TaskRunner().startTask(state);
                        loadingAnimX = 0;
                        gameState = 7;
                        // The first scene of a stage shows a tip while loading
                        if (sceneIndexTable[stage][subStage] == stageFirstScene[stage]) {
                            // Stage 1, subStage 0 gives scene 3, equal to stageFirstScene[1], so
                            // the tip is read; stage 1, subStage 1 gives scene 4 and skips it.
                            try {
                                DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass()
                                        .getResourceAsStream("/res/data/TIP_INFO_SKIP"));
                                // The skip file holds a count followed by one offset per stage;
                                // tipOffsets[stage] then locates the tip in TIP_INFO.
                                tipOffsets = new int[stream.readInt()];
                                for (int i = 0; i < tipOffsets.length; i++) {
                                    tipOffsets[i] = stream.readInt();
                                }
                                stream.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            try {
                                DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass()
                                        .getResourceAsStream("/res/data/TIP_INFO"));
                                stream.skip(tipOffsets[stage]);
                                // readUTF expects a two-byte length followed by modified UTF-8, as
                                // written by DataOutputStream.writeUTF.
                                tipText = stream.readUTF();
                                stream.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            // Both branches end with loadingMode 1, so the loading screen starts
                            // with the runner and bar; the tip is kept in dialogText.
                            loadingMode = 1;
                            lastDialogText = "";
                            dialogText = tipText;
                        } else {
                            loadingMode = 1;
                        }
                        // Only null entries are loaded, so repeating this on every load costs
                        // nothing once the images exist.
                        loadLoadImages();
                        break;
                    }
                    return;
                default:
                    enterState(state);
                    return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the start time and gameState first, then loads what the new state draws. States 0, 1
     * and 3 load menu art, 3 also resets particles and the scene, and 4 rebuilds the play scene
     * through initScene; run() calls this with the task state once loading ends.
     */
    private static void enterState(byte state) {
        stateStartTime = System.currentTimeMillis();
        gameState = state;
        switch (state) {
            case 0:
                try {
                    GraphicsUtil.loadImage("/logo.png");
                    logoImage = GraphicsUtil.loadImage("/logo1.png");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                loadMenuOverlay();
                loadMainMenuImages();
                loadButtonImages();
                return;
            case 1:
                for (int i = 0; i < soundImages.length; i++) {
                    soundImages[i] = GraphicsUtil.loadImage("/sound/soundImg" + i + ".png");
                }
                loadMenuOverlay();
                loadMainMenuImages();
                loadButtonImages();
                return;
            case 2:
                return;
            case 3:
                for (int i = 0; i < soundImages.length; i++) {
                    soundImages[i] = GraphicsUtil.loadImage("/sound/soundImg" + i + ".png");
                }
                loadMenuOverlay();
                loadMainMenuImages();
                loadButtonImages();
                // Frees memory from the previous state before the menu images are loaded again.
                System.gc();
                initParticles();
                resetScene();
                loadMainMenuImages();
                menuIndex = 0;
                return;
            case 4:
                menuIndex = 0;
                initScene();
                return;
            case 7:
                // The runner starts at x 240 here; drawLoading moves it by 2 pixels per paint.
                loadingAnimX = 240;
                break;
            default:
                break;
        }
    }

    /**
     * Prepares a menu page before storing it in pageState, so setup code still sees the page being
     * left.
     */
    static void setPageState(int value) {
        switch (value) {
            case 4:
                openOtherStrings(1);
                linesPerPage = 9;
                // Example: 20 wrapped lines at 9 per page leave a remainder of 2, so helpPageCount
                // is 20 / 9 + 1 = 3; 18 lines give exactly 2.
                if ((helpLines = wrapText(helpText, font, 175)).length % linesPerPage == 0) {
                    helpPageCount = helpLines.length / linesPerPage;
                    break;
                }
                helpPageCount = helpLines.length / linesPerPage + 1;
                break;
            case 5:
                aboutLines = wrapText(aboutText, font, 185);
                break;
            case 11:
                Actor.releaseImages();
                chaptersUnlocked[0] = 1;
                break;
            case 12:
                // The loop keeps the last unlocked level, so with levelUnlocked {1, 1, 1, 0, 0}
                // the page opens on level 2.
                for (int i = 0; i < levelUnlocked.length; i++) {
                    if (levelUnlocked[i] == 1) {
                        selectedLevel = i;
                    }
                }
                levelCursor = selectedLevel;
                // Energy is refilled and the boss bar cleared so the chosen level starts fresh.
                player.setEnergy(player.getMaxEnergy());
                bossDamage = 0;
                bossDamage2 = 0;
                bossBarVisible = false;
                for (int i = 0; i < stageCleared.length; i++) {
                    stageCleared[i] = 0;
                }
                // Name images are loaded once and kept for later visits.
                for (int i = 0; i < sceneNameImages.length; i++) {
                    if (sceneNameImages[i] == null) {
                        sceneNameImages[i] = GraphicsUtil.loadImage("/scene/name" + i + ".png");
                    }
                }
                break;
            default:
                break;
        }
        pageState = value;
    }

    /**
     * Runs the entry work of a play sub-state, then stores it in sceneState.
     */
    public static void setSceneState(int state) {
        switch (state) {
            case 0:
                drawWorld = true;
                break;
            case 2:
                // Pausing turns IdleTimer off and clears idleEnabled, so neither showNotify nor
                // the pause return in run() turns it back on.
                idleEnabled = false;
                IdleTimer.disable();
                drawWorld = false;
                break;
            case 3: {
                stage = 6;
                selectedLevel = 6;
                openOtherStrings(2);
                openOtherStrings(0);
                stateStartTime = System.currentTimeMillis();
                endingLines = wrapText(endingText, font, 220);
                creditsStartY = 300;
                creditsY = 300;
                // Example: a 14-pixel font and 10 lines give (14 << 1) * 13 = 364 pixels to
                // scroll.
                creditsHeight = (font.getHeight() << 1) * (endingLines.length + 3);
                // Reaching the ending opens all three chapters.
                chaptersUnlocked[0] = 1;
                chaptersUnlocked[1] = 1;
                chaptersUnlocked[2] = 1;
                // Scores fill slots 0 to 3 while scoreCount is below 4; after that each new score
                // overwrites slot 4.
                if (scoreCount < 4) {
                    scoreHistory[scoreCount] = player.score2;
                } else {
                    scoreHistory[4] = player.score2;
                }
                // sortScores reads the array as (value, index) pairs, so with five entries only
                // the first two pairs take part.
                sortScores(scoreHistory);
                break;
            }
            case 4:
                // NPC slot 5 is placed 120 pixels right of and 180 below the camera corner;
                // paintScene paints it over the game over circle.
                npcs[5].setup(5, 5, 0, cameraX + 120, cameraY + 180, 0);
                stateStartTime = System.currentTimeMillis();
                missionTracker.ensureCurrentMission();
                break;
            case 6:
                // Entering the closing circle already advances stage and selectedLevel and resets
                // subStage and the player's max combo.
                player.maxCombo = 0;
                subStage = 0;
                stage++;
                selectedLevel++;
                break;
            case 7:
                // dialogId picks the text from missionTracker.taskNames; startDialog splits it
                // and shows the first part.
                startDialog(0, missionTracker.taskNames[dialogId]);
                break;
            case 8:
                subStage = 0;
                for (int i = 0; i < stageCleared.length; i++) {
                    stageCleared[i] = 0;
                }
                // TextField max size 3 with constraint 0 accepts any three characters; Command
                // types 4 and 2 are OK and BACK.
                nameField = new TextField("", "", 3, 0);
                nameForm = new Form("Di\u1ec1n t\u00ean b\u1ea1n");
                okCommand = new Command("OK", 4, 0);
                backCommand = new Command("Tr\u1edf l\u1ea1i", 2, 1);
                nameForm.addCommand(okCommand);
                nameForm.addCommand(backCommand);
                // The listener is MyMIDlet.canvas, so commandAction on that canvas handles both
                // commands.
                nameForm.setCommandListener(MyMIDlet.canvas);
                nameForm.append(nameField);
                // Making the form current takes this canvas off screen, so hideNotify switches to
                // the pause notice, and the game waits for a key after the canvas returns.
                Display.getDisplay(MyMIDlet.midlet).setCurrent(nameForm);
                break;
            case 12:
                for (int i = 0; i < levelUnlocked.length; i++) {
                    if (levelUnlocked[i] == 1) {
                        selectedLevel = i;
                    }
                }
                player.setEnergy(player.getMaxEnergy());
                levelCursor = selectedLevel;
                bossDamage = 0;
                bossDamage2 = 0;
                bossBarVisible = false;
                break;
            default:
                break;
        }
        sceneState = state;
    }

    /**
     * Handles the name form: OK stores the name with player.score2 in the high score tables and
     * saves them; both commands then move to the ending and bring this canvas back.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable.equals(nameForm)) {
            if (command == okCommand) {
                char[] chars = new char[nameField.size()];
                nameField.getChars(chars);
                // The name is trimmed of surrounding spaces before it is stored.
                playerName = new String(chars).trim();
                // While fewer than five scores are stored, the name is appended and its score goes
                // into the next free pair.
                if (scoreCount <= 4) {
                    if (highScoreNames != null) {
                        for (int i = 0; i < highScoreNames.length; i++) {
                            // equals(null) is false for any non-null String, so every existing
                            // name is copied into the new array.
                            if (!highScoreNames[i].equals(null)) {
                                nameBuffer.addElement(highScoreNames[i]);
                            }
                        }
                    }
                    nameBuffer.addElement(playerName);
                    highScoreNames = new String[nameBuffer.size()];
                    nameBuffer.copyInto(highScoreNames);
                    nameBuffer.removeAllElements();
                    // Pair n starts at index n << 1, so the third score goes to highScores[4].
                    highScores[scoreCount << 1] = player.score2;
                    scoreCount++;
                } else if (highScores[8] < player.score2) {
                    highScoreNames[highScores[9]] = playerName;
                    highScores[8] = player.score2;
                }
                sortScores(highScores);
                // Names are saved after sorting, so the saved pairs and names match what the score
                // page shows.
                SaveData.saveNames();
                setSceneState(3);
                Display.getDisplay(MyMIDlet.midlet).setCurrent(MyMIDlet.canvas);
            }
            // Back skips recording and goes straight to the ending.
            if (command == backCommand) {
                setSceneState(3);
                Display.getDisplay(MyMIDlet.midlet).setCurrent(MyMIDlet.canvas);
            }
        }
    }

    /**
     * Prepares a pause sub-page and then stores it in subMode.
     */
    private void setMode(int mode) {
        switch (mode) {
            case 0:
                pauseCursor = 0;
                break;
            case 1:
                statusValues = new int[statusLabels.length][2];
                statusValues[0][0] = player.playerLevel + 1;
                statusValues[0][1] = -1;
                // Experience as a percentage: 50 experience with maxExperience 200 gives
                // 50 * 100 / 200 = 25; maxExperience must not be 0.
                statusValues[1][0] = player.experience * 100 / player.maxExperience;
                statusValues[1][1] = -1;
                statusValues[2][0] = player.getScore();
                statusValues[2][1] = -1;
                statusValues[3][0] = player.getHp();
                statusValues[3][1] = player.getMaxHp();
                statusValues[4][0] = player.getEnergy();
                statusValues[4][1] = player.getMaxEnergy();
                statusValues[5][0] = player.getAttack();
                statusValues[5][1] = -1;
                statusValues[6][0] = player.getDefense();
                statusValues[6][1] = -1;
                statusValues[7][0] = player.getSkillRate();
                statusValues[7][1] = -1;
                break;
            case 7:
                // The sound page images are loaded again only if releaseMainMenuImages dropped
                // them.
                if (mainMenuImages[4] == null) {
                    mainMenuImages[4] = GraphicsUtil.loadImage("/mainmenu/4.png");
                }
                if (mainMenuImages[5] == null) {
                    mainMenuImages[5] = GraphicsUtil.loadImage("/mainmenu/5.png");
                }
                break;
            case 8:
                linesPerPage = 9;
                openOtherStrings(1);
                // Same paging as the menu help, but wrapped to 150 pixels for the narrower pause
                // frame.
                if ((helpLines = wrapText(helpText, font, 150)).length % linesPerPage == 0) {
                    helpPageCount = helpLines.length / linesPerPage;
                    break;
                }
                helpPageCount = helpLines.length / linesPerPage + 1;
                break;
            default:
                break;
        }
        subMode = mode;
    }

    /**
     * Paints the loading screen: mode 0 types out dialogText, mode 1 shows the runner, the bar and
     * a rotating tip. Any exception, such as an image not yet loaded, is printed and the frame is
     * left partly drawn.
     */
    private static void drawLoading(Graphics g) {
        try {
            g.setColor(14606542);
            g.fillRect(0, 0, 240, 320);
            g.setFont(font);
            g.setColor(0);
            if (loadingMode == 0) {
                g.fillRect(0, 0, 240, 320);
                drawTypewriter(g, dialogText, 18, 20, 10, 215, 10, 0, 16773120);
                return;
            }
            if (loadingMode == 1) {
                loadingAnimX += 2;
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // The runner's source x is one third of the strip times
                // loadingFrames[(loadingAnimX / 2) % 6]; since loadingAnimX grows by 2 per paint,
                // the frame index steps once per paint and repeats every six.
                GraphicsUtil.drawRegionMode(g, 0 + loadingFrames[loadingAnimX / 2 % 6] * loadImages[2].getWidth() / 3,
                        0, loadImages[2].getWidth() / 3, loadImages[2].getHeight(), loadingAnimX, 50, 0, loadImages[2]);
                // Scales the bar image to progress out of 200: a 200-pixel image at loadProgress
                // 100 gives 200 * 1000 / 200 * 100 / 1000 = 100 pixels; multiplying by 1000 first
                // keeps integer precision.
                int barWidth = GraphicsUtil.imageWidth(loadImages[0]) * 1000 / 200 * loadProgress / 1000;
                int barX = (240 - loadImages[0].getWidth()) / 2;
                GraphicsUtil.drawRegionMode(g, 0, 0, barWidth, loadImages[0].getHeight(), barX, 280, 0, loadImages[0]);
                g.setColor(16777215);
                g.setClip(0, 0, 240, 320);
                // Anchor 17 is TOP | HCENTER, so the percentage is centred on x 120.
                g.drawString(100 * loadProgress / 200 + "%", 120, 255, 17);
                g.drawImage(loadImages[1], 120, 20, 17);
                if (++tipTimer > 20) {
                    tipTimer = 0;
                    // randomIndex is given the tip count and its result indexes loadingTips.
                    tipIndex = GraphicsUtil.randomIndex(loadingTips.length);
                }
                g.drawString(loadingTips[tipIndex], 120, 100, 17);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads key presses for the current play sub-state and turns them into player commands, menu
     * moves and state changes. It runs on the game thread before updateScene, and every
     * isKeyPressed that matches consumes the pending press, so at most one press check per frame
     * can succeed.
     */
    private void handleSceneInput() {
        switch (sceneState) {
            case 0: {
                // '*' spends one item from the first of slots 6 to 11 with a count left and adds
                // its value to stat 1, outside the demo and only with hp above 0. Example:
                // itemCounts[6] 0 and [7] 2 spend slot 7 and add 80.
                if (isKeyPressed(1024) && !DemoPlayer.isRunning() && player.hp > 0) {
                    for (int i = 6; i < 12; i++) {
                        if (itemCounts[i] > 0) {
                            itemCounts[i]--;
                            player.addStat(1, itemValues[i]);
                            break;
                        }
                    }
                }
                // '#' does the same for slots 0 to 5 and stat 0; with itemCounts[0] at 1 it adds
                // 50.
                if (isKeyPressed(2048) && !DemoPlayer.isRunning() && player.hp > 0) {
                    for (int i = 0; i < 6; i++) {
                        if (itemCounts[i] > 0) {
                            itemCounts[i]--;
                            player.addStat(0, itemValues[i]);
                            break;
                        }
                    }
                }
                if (DemoPlayer.isRunning()) {
                    // Any value other than 5, 7 or 9 leaves key at 0, and isKeyPressed(0) is true
                    // whenever no press is pending, so the demo step then advances without input.
                    if (demoKeyIcon >= 0) {
                        int key = 0;
                        if (demoKeyIcon == 5) {
                            key = 16;
                        } else if (demoKeyIcon == 7) {
                            key = 256;
                        } else if (demoKeyIcon == 9) {
                            key = 512;
                        }
                        if (isKeyPressed(key)) {
                            DemoPlayer.stepIndex++;
                            demoKeyIcon = -1;
                        }
                    }
                } else {
                    if (hintActive) {
                        // Icon 0 stays over the player until the key 0, mask 32, dismisses the
                        // hint.
                        hintKeyIcon = 0;
                        if (isKeyPressed(32)) {
                            hintKeyIcon = -1;
                            hintDismissed = true;
                            hintActive = false;
                        }
                    } else {
                        hintKeyIcon = -1;
                    }
                    // hitFlag is the walk-in set by initScene: the player is pushed right at speed
                    // 4, ignoring keys, until 30 pixels past scrollMinX.
                    if (player.hitFlag) {
                        player.setDirection(1, true);
                        player.setVelocity(4, 0, 0);
                        player.setPower(1);
                        if (player.cursorX > scrollMinX + 30) {
                            player.hitFlag = false;
                        }
                    } else if (player.deadFlag) {
                        // Walk the player to the centre of the screen, then play the ending action
                        int action = 1;
                        int direction = 1;
                        int dx = 0;
                        int dz = 0;
                        // Example: if getFloorTop returns 200 and getFloorHeight 60, the
                        // target y is 230; the player steps 2 pixels per frame on each axis until
                        // both x and y are within 10, then idleCounter 1 plays action 23 facing
                        // right.
                        int targetY = HudRenderer.getFloorTop() + (HudRenderer.getFloorHeight() >> 1);
                        if (player.idleCounter == 0) {
                            if (Math.abs(player.speed - targetY) <= 10 && Math.abs(player.cursorX - cameraX - 120) <= 10) {
                                player.idleCounter++;
                            } else {
                                direction = player.cursorX - cameraX - 120 > 0 ? 0 : 1;
                                dx = 2;
                                action = 1;
                                dz = player.speed - targetY > 0 ? -2 : 2;
                            }
                        } else if (player.idleCounter == 1) {
                            direction = 1;
                            action = 23;
                        }
                        player.setDirection(direction, true);
                        player.setVelocity(dx, 0, dz);
                        player.setPower(action);
                    } else {
                        // Keys 7 and 9 hand control to menuCanvas.select(3) unless GameCanvas2
                        // flag 3 is set.
                        if (!GameCanvas2.isFlagSet(3) && (isKeyPressed(256) || isKeyPressed(512))) {
                            menuCanvas.select((byte) 3);
                        }
                        // player.state decides which keys count: state 1 moves while a direction
                        // is held, and fire chains states 6, 7 and 8 into powers 7, 8 and 9, each
                        // step resetting stateTimer.
                        switch (player.state) {
                            case 0:
                                player.handleInput();
                                break;
                            case 1:
                                // Vertical moves use 5 pixels and horizontal ones 6; with no
                                // direction held the player returns to state 0.
                                if (isKeyHeld(1)) {
                                    player.setVelocity(0, 0, -5);
                                } else if (isKeyHeld(2)) {
                                    player.setVelocity(0, 0, 5);
                                } else if (isKeyHeld(4)) {
                                    player.setVelocity(-6, 0, 0);
                                    player.setDirection(0, true);
                                } else if (isKeyHeld(8)) {
                                    player.setVelocity(6, 0, 0);
                                    player.setDirection(1, true);
                                } else {
                                    player.setState(0);
                                }
                                if (isKeyPressed(16)) {
                                    player.setState(6);
                                }
                                break;
                            case 6:
                                if (isKeyPressed(16)) {
                                    player.stateTimer = 0;
                                    player.setVelocity(6, 0, 0);
                                    player.setPower(7);
                                }
                                break;
                            case 7:
                                if (isKeyPressed(16)) {
                                    player.stateTimer = 0;
                                    player.setPower(8);
                                }
                                break;
                            case 8:
                                if (isKeyPressed(16)) {
                                    player.stateTimer = 0;
                                    player.setPower(9);
                                }
                                break;
                            case 10:
                                player.handleIdleInput();
                                break;
                            case 12:
                                if (isKeyPressed(16)) {
                                    player.setState(13);
                                    break;
                                }
                                // consumes the key press without acting on it
                                isKeyPressed(32);
                                break;
                            case 14:
                                if (isKeyHeld(1)) {
                                    player.setVelocity(0, 0, -5);
                                    break;
                                }
                                if (isKeyHeld(2)) {
                                    player.setVelocity(0, 0, 5);
                                    break;
                                }
                                if (isKeyHeld(4)) {
                                    player.setVelocity(-6, 0, 0);
                                    player.setDirection(0, true);
                                    break;
                                }
                                if (isKeyHeld(8)) {
                                    player.setVelocity(6, 0, 0);
                                    player.setDirection(1, true);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Outside the demo the left soft key pauses and opens the pause list with its
                // first item selected.
                if (!DemoPlayer.isRunning() && isKeyPressed(4096)) {
                    setSceneState(2);
                    setMode(0);
                }
                return;
            }
            case 1:
                return;
            case 2:
                switch (subMode) {
                    case 0:
                        // Up or left move the cursor back and down or right forward, wrapping:
                        // back from 0 goes to 2.
                        if (isKeyPressed(1) || isKeyPressed(4)) {
                            pauseCursor = pauseCursor > 0 ? pauseCursor - 1 : 2;
                        } else if (isKeyPressed(2) || isKeyPressed(8)) {
                            pauseCursor = pauseCursor < 2 ? pauseCursor + 1 : 0;
                        } else if (isKeyPressed(16) || isKeyPressed(4096)) {
                            switch (pauseCursor) {
                                case 0:
                                    setSceneState(0);
                                    break;
                                case 1:
                                    setMode(8);
                                    break;
                                // Quitting saves, clears the scene and returns to the main menu;
                                // setGameState(3) loads the menu images again.
                                case 2:
                                    SaveData.saveGame();
                                    resetScene();
                                    missionTracker.ensureCurrentMission();
                                    setPageState(0);
                                    setGameState((byte) 3);
                                    return;
                                default:
                                    return;
                            }
                        } else if (isKeyPressed(8192)) {
                            setSceneState(0);
                        }
                        return;
                    case 8:
                        if (isKeyPressed(1)) {
                            // Help paging stops at the first and last page instead of wrapping.
                            helpPage = helpPage != 0 ? helpPage - 1 : 0;
                            return;
                        }
                        if (isKeyPressed(2)) {
                            helpPage = helpPage != helpPageCount - 1 ? helpPage + 1 : helpPageCount - 1;
                            return;
                        }
                        if (isKeyPressed(8192)) {
                            setMode(0);
                        }
                        return;
                    case 9:
                        if (isKeyPressed(1)) {
                            // stepCursor keeps the two-choice cursor at 0 or 1.
                            confirmCursor = stepCursor(confirmCursor, 0, 1, 1);
                            return;
                        }
                        if (isKeyPressed(2)) {
                            confirmCursor = stepCursor(confirmCursor, 0, 1, 2);
                            return;
                        }
                        if (!isKeyPressed(16) && !isKeyPressed(4096)) {
                            if (isKeyPressed(8192)) {
                                setMode(0);
                            }
                            return;
                        }
                        // Choice 0 leaves for the main menu without saving; choice 1 opens the
                        // five-icon page.
                        if (confirmCursor == 0) {
                            resetScene();
                            setPageState(0);
                            setGameState((byte) 3);
                            return;
                        }
                        setMode(5);
                        return;
                    default:
                        return;
                }
            case 3:
                // The right soft key leaves the ending early and frees the wrapped text.
                if (isKeyPressed(8192)) {
                    setPageState(0);
                    setGameState((byte) 3);
                    endingLines = null;
                    System.gc();
                }
                return;
            case 4:
                // The right soft key saves, resets the whole game and returns to the main menu;
                // the left soft key goes back to level choice with 100 hp and progress kept.
                if (isKeyPressed(8192)) {
                    SaveData.saveGame();
                    resetGame();
                    resetScene();
                    missionTracker.ensureCurrentMission();
                    setGameState((byte) 3);
                    setPageState(0);
                    lives = 0;
                    gameOverRadius = 0;
                    return;
                }
                if (isKeyPressed(4096)) {
                    MissionTracker.progressValue = 0;
                    subStage = 0;
                    setGameState((byte) 3);
                    setPageState(12);
                    lives = 0;
                    gameOverRadius = 0;
                    player.setHp(100);
                }
                return;
            case 6:
                // updateScene advances trialTimer once the circle has stopped shrinking; after 11
                // such frames the game returns to level choice.
                if (trialTimer > 10) {
                    bossBarVisible = false;
                    setPageState(12);
                    setGameState((byte) 3);
                }
                return;
            case 7:
                // Fire either reveals the rest of the page or moves on to the next page or
                // segment.
                if (isKeyPressed(16)) {
                    advanceDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Advances one frame of the current play sub-state: in normal play it spawns enemies and NPCs,
     * ticks every pool, moves the camera, places exits once the area is clear and moves on to the
     * next scene, stage, ending or game over.
     */
    private void updateScene() {
        switch (sceneState) {
            case 0: {
                // Demo frames skip spawning and most ticking; DemoPlayer.runScript drives them and
                // waits while a key icon is shown.
                if (DemoPlayer.isRunning()) {
                    CollisionChecker.checkCollisions(this);
                    HudRenderer.advanceTick();
                    Actor.initViewport();
                    if (demoKeyIcon < 0) {
                        DemoPlayer.runScript();
                    }
                    updateFlash();
                    updateShake();
                    updateCamera(player.level);
                    for (int i = 0; i < effects.length; i++) {
                        effects[i].update();
                    }
                    for (int i = 0; i < cleanups.length; i++) {
                        if (cleanups[i].isActive()) {
                            cleanups[i].update();
                        }
                    }
                    for (int i = 0; i < goods.length; i++) {
                        if (goods[i].isActive()) {
                            goods[i].update();
                        }
                    }
                } else {
                    try {
                        // A stage-cleared report unlocks the next level; stage 4 is the last, so
                        // it has nothing above it to unlock.
                        if (AlertDisplay.stageFlag) {
                            stageCleared[stage] = -1;
                            if (stage < 4) {
                                levelUnlocked[stage + 1] = 1;
                            }
                            AlertDisplay.stageFlag = false;
                        }
                        // A cleared stage sends no more enemies.
                        if (stageCleared[stage] != -1) {
                            spawnCheck:
                            for (int i = 0; i < AlertDisplay.infoData.length / AlertDisplay.infoCount; i++) {
                                // Row i fires once the view's right edge, plus this frame's camera
                                // step, reaches its trigger x in column 9. Example: cameraX 560
                                // and speed 6 give 806, which fires a row whose trigger is 800.
                                // Rows wait during a fade-in and fire only once.
                                if (cameraX + 240 + Math.abs(cameraSpeed) >= AlertDisplay.infoData[i * AlertDisplay.infoCount + 9]
                                        && !fadeInActive && enemySpawned[i] == 0) {
                                    // A row already recorded in column 3 of some slot is skipped
                                    // through the labelled continue.
                                    for (int k = 0; k < spawnSlots.length; k++) {
                                        if (spawnSlots[k][3] == i) {
                                            continue spawnCheck;
                                        }
                                    }
                                    for (int k = 0; k < spawnSlots.length; k++) {
                                        if (spawnSlots[k][0] == -1) {
                                            enemySpawned[i] = 1;
                                            spawnSlots[k][3] = i;
                                            // With an active mission the row's own mode in column
                                            // 2 is used; otherwise every row is a limited run.
                                            if (missionTracker.hasActiveMission()) {
                                                spawnSlots[k][1] = AlertDisplay.infoData[i * AlertDisplay.infoCount + 2];
                                            } else {
                                                spawnSlots[k][1] = 1;
                                            }
                                            // Column 3 is how many enemies to send; setting column
                                            // 0 to 0 last marks the slot active.
                                            spawnSlots[k][2] = AlertDisplay.infoData[i * AlertDisplay.infoCount + 3];
                                            spawnSlots[k][0] = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < spawnSlots.length; i++) {
                            if (stageCleared[stage] != -1 && spawnSlots[i][0] == 0) {
                                switch (spawnSlots[i][1]) {
                                    case 1:
                                        // Spawns a limited number of enemies one after another
                                        if (spawnSlots[i][2] > 0) {
                                            // One enemy at a time: the first goes out as soon as
                                            // an enemy pool entry is free, each later one only
                                            // after the previous one dies. Example: a count of 3
                                            // sends three enemies in turn, then the slot is freed
                                            // by setting [0] and [4] back to -1.
                                            if (spawnSlots[i][4] < 0) {
                                                int freeSlot = findFreeSlot(enemies);
                                                if (freeSlot >= 0) {
                                                    spawnSlots[i][4] = freeSlot;
                                                    spawnEnemy(freeSlot, spawnSlots[i][3]);
                                                    spawnSlots[i][2]--;
                                                }
                                            } else {
                                                int freeSlot;
                                                // isAlive on the recorded enemy is tested first, so
                                                // findFreeSlot in the same condition runs only after
                                                // that enemy has died.
                                                if (!enemies[spawnSlots[i][4]].isAlive()
                                                        && (freeSlot = findFreeSlot(enemies)) >= 0) {
                                                    spawnSlots[i][4] = freeSlot;
                                                    spawnEnemy(freeSlot, spawnSlots[i][3]);
                                                    spawnSlots[i][2]--;
                                                }
                                            }
                                            break;
                                        }
                                        spawnSlots[i][0] = -1;
                                        spawnSlots[i][4] = -1;
                                        break;
                                    case 2:
                                        // Respawns endlessly
                                        if (spawnSlots[i][4] < 0) {
                                            // Mode 2 sends a new enemy whenever the last one dies
                                            // and never frees its slot, so hasActiveSpawn stays
                                            // true and the camera stays locked until
                                            // resetSpawnSlots clears it. Only the first spawn
                                            // lowers the count.
                                            int freeSlot = findFreeSlot(enemies);
                                            if (freeSlot >= 0) {
                                                spawnSlots[i][4] = freeSlot;
                                                spawnEnemy(freeSlot, spawnSlots[i][3]);
                                                spawnSlots[i][2]--;
                                            }
                                        } else {
                                            int freeSlot;
                                            if (!enemies[spawnSlots[i][4]].isAlive()
                                                    && (freeSlot = findFreeSlot(enemies)) >= 0) {
                                                spawnSlots[i][4] = freeSlot;
                                                spawnEnemy(freeSlot, spawnSlots[i][3]);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Collisions are checked before the player and the pools move, so they see the
                    // positions left by the previous frame.
                    CollisionChecker.checkCollisions(this);
                    HudRenderer.advanceTick();
                    player.updateActor();
                    if (NpcSprite.frameBoxes[stage][subStage] != null) {
                        // Each NPC row is five values: trigger x, type, x, y and one more value
                        // for setup. Rows are taken in order while the player's x has passed their
                        // trigger; when no NPC slot is free the row is still passed over and not
                        // retried.
                        int entryCount = NpcSprite.frameBoxes[stage][subStage].length / 5;
                        if (npcIndex < entryCount) {
                            do {
                                if (player.cursorX < NpcSprite.frameBoxes[stage][subStage][npcIndex * 5]) {
                                    break;
                                }
                                int freeSlot;
                                if ((freeSlot = findFreeSlot(npcs)) != -1) {
                                    int type = NpcSprite.frameBoxes[stage][subStage][npcIndex * 5 + 1];
                                    int x = NpcSprite.frameBoxes[stage][subStage][npcIndex * 5 + 2];
                                    int y = NpcSprite.frameBoxes[stage][subStage][npcIndex * 5 + 3];
                                    int extra = NpcSprite.frameBoxes[stage][subStage][npcIndex * 5 + 4];
                                    npcs[freeSlot].setup(freeSlot, type, 0, x, y, extra);
                                }
                            } while (++npcIndex < entryCount);
                        }
                    }
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i].isAlive()) {
                            enemies[i].updateEffect();
                        }
                    }
                    for (int i = 0; i < npcs.length; i++) {
                        if (npcs[i].isAlive()) {
                            npcs[i].updateState();
                        }
                    }
                    for (int i = 0; i < cleanups.length; i++) {
                        if (cleanups[i].isActive()) {
                            cleanups[i].update();
                        }
                    }
                    for (int i = 0; i < goods.length; i++) {
                        if (goods[i].isActive()) {
                            goods[i].update();
                        }
                    }
                    for (int i = 0; i < effects.length; i++) {
                        if (effects[i].isActive()) {
                            effects[i].update();
                        }
                    }
                    // Counted after the ticks, so enemies that died this frame free the camera in
                    // the updateCamera call below.
                    int aliveCount = 0;
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i].isAlive()) {
                            aliveCount++;
                        }
                    }
                    activeEnemyCount = aliveCount;
                    Actor.initViewport();
                    updateCamera(player.level);
                    // Exits are placed once the area is clear: no living enemy, no active slot and
                    // every spawn row sent. The table is picked by stage and Widget.slotIndices for
                    // HudRenderer.stageIndex and holds five values per widget.
                    if (activeEnemyCount <= 0 && !hasActiveSpawn() && spawnedCount >= enemyTotal) {
                        int entryCount = Widget.layouts[stage][Widget.slotIndices[stage][HudRenderer.stageIndex]].length / 5;
                        if (widgetIndex < entryCount) {
                            do {
                                int freeSlot;
                                if ((freeSlot = findFreeSlot(widgets)) != -1) {
                                    int[] table = Widget.layouts[stage][Widget.slotIndices[stage][HudRenderer.stageIndex]];
                                    int x = table[widgetIndex * 5];
                                    int y = table[widgetIndex * 5 + 1];
                                    int width = table[widgetIndex * 5 + 2];
                                    int height = table[widgetIndex * 5 + 3];
                                    int mode = table[widgetIndex * 5 + 4];
                                    widgets[freeSlot].reset(x, y, width, height, mode);
                                }
                            } while (++widgetIndex < entryCount);
                            // widgetIndex goes back to 0, so the rows are scanned again each
                            // frame; a row only takes effect while findFreeSlot finds a widget
                            // whose baseX is -1.
                            widgetIndex = 0;
                        }
                    }
                    // Each stage's boss scene is its last sub-stage, scene stage * 3 + 2.
                    int[] bossScenes = {2, 5, 8, 11, 14};
                    if (sceneIndexTable[stage][subStage] == bossScenes[stage] && activeEnemyCount <= 0
                            && stageCleared[stage] == -1) {
                        // After 50 cleared frames the final stage goes to the name form; the others
                        // make the player walk to mid-screen through deadFlag, once cursorY is at
                        // least 0, and start the closing circle of sceneState 6 once counterReady
                        // is set.
                        if (clearTimer >= 50) {
                            if (sceneIndexTable[stage][subStage] != bossScenes[4]) {
                                if (player.cursorY >= 0) {
                                    player.deadFlag = true;
                                }
                                if (player.counterReady) {
                                    setSceneState(6);
                                }
                            } else {
                                setSceneState(8);
                            }
                        }
                        clearTimer++;
                    }
                    // A hidden widget means the player used an exit: its mode is the next
                    // subStage, and -1 moves to subStage 0 of the next stage. The scene is then
                    // reloaded through setGameState(4) and the game is saved.
                    for (int i = 0; i < widgets.length; i++) {
                        if (widgets[i].isHidden()) {
                            if ((subStage = widgets[i].mode) == -1) {
                                subStage = 0;
                                stage++;
                            }
                            resetCutout();
                            player.idleCounter = 0;
                            trialTimer = 0;
                            player.counterReady = false;
                            AlertDisplay.stageFlag = false;
                            setSceneState(0);
                            setGameState((byte) 4);
                            SaveData.saveGame();
                            widgets[i].clearState();
                        }
                    }
                    updateFlash();
                    updateShake();
                    // Game over goes through menuCanvas.select(2) once the player is dead with
                    // lives below 0; loseLife never goes below -1.
                    if (!player.isAlive() && lives < 0) {
                        menuCanvas.select((byte) 2);
                    }
                    // markFlags[0] follows a full energy bar; markFlags[1] latches on a pending
                    // level up and stays on for 41 frames while markTimer counts up past 40 and
                    // resets.
                    if (player.getEnergy() == player.getMaxEnergy()) {
                        spriteTable.markFlags[0] = true;
                    } else {
                        spriteTable.markFlags[0] = false;
                    }
                    if (player.levelUpPending) {
                        spriteTable.markFlags[1] = true;
                    }
                    if (spriteTable.markFlags[1]) {
                        spriteTable.markTimer++;
                        if (spriteTable.markTimer > 40) {
                            spriteTable.markTimer = 0;
                            spriteTable.markFlags[1] = false;
                        }
                    }
                }
                return;
            }
            case 1:
                return;
            case 2:
                return;
            case 3:
                // Example: creditsHeight 364 at 4 pixels per frame takes 91 frames, about 7.3 s at
                // 80 ms, so the 10 s minimum decides when the ending closes.
                creditsY -= creditsSpeed;
                if (creditsStartY - creditsY >= creditsHeight && System.currentTimeMillis() - stateStartTime > 10000L) {
                    setGameState((byte) 3);
                    setPageState(0);
                    endingLines = null;
                    System.gc();
                }
                return;
            case 4:
                // At 30 per frame the circle reaches its 340 cap in 12 frames.
                gameOverRadius += 30;
                if (gameOverRadius >= 340) {
                    gameOverRadius = 340;
                }
                return;
            case 6:
                // trialTimer counts frames only while the radius stays at 70 and goes back to 0
                // otherwise.
                shrinkCutout();
                if (cutoutRadius == 70) {
                    trialTimer++;
                    return;
                }
                trialTimer = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Paints the current play sub-state; most sub-states draw the game first and lay their own
     * page over it.
     */
    private void paintScene(Graphics g) {
        switch (sceneState) {
            case 0:
                drawGame(g);
                return;
            case 1:
                return;
            case 2:
                drawGame(g);
                switch (subMode) {
                    case 0:
                        drawPauseMenu(g);
                        break;
                    case 4:
                        drawMenuFrame(g);
                        g.setFont(font);
                        g.setColor(16776192);
                        g.drawString("Hi\u1ec7n nhi\u1ec7m v\u1ee5:", 120, menuY + 10, 17);
                        g.drawString(MissionTracker.missionTitle, 120, menuY + 30, 17);
                        // Progress is drawn in one colour once its target is reached and in
                        // another before; missions 4 and 6 compare the player's level,
                        // player.playerLevel + 1, with lastValue + 1.
                        if (missionTracker.missionStates[0] == 1) {
                            if (MissionTracker.progressValue >= MissionTracker.lastValue) {
                                g.setColor(65535);
                            } else {
                                g.setColor(16384000);
                            }
                            g.drawString("S\u1ed1 l\u01b0\u1ee3ng k\u1ebb th\u00f9 gi\u1ebft ch\u1ebft:"
                                    + MissionTracker.progressValue + "/" + MissionTracker.lastValue, 120, menuY + 50, 17);
                        } else if (missionTracker.missionStates[2] == 1) {
                            if (MissionTracker.progressValue >= MissionTracker.lastValue) {
                                g.setColor(65535);
                            } else {
                                g.setColor(16384000);
                            }
                            g.drawString("Bodhi Tree Seed:" + MissionTracker.progressValue + "/"
                                    + MissionTracker.lastValue, 120, menuY + 50, 17);
                        } else if (missionTracker.missionStates[4] == 1) {
                            if (player.playerLevel >= MissionTracker.lastValue) {
                                g.setColor(65535);
                            } else {
                                g.setColor(16384000);
                            }
                            g.drawString("6 t\u0103ng hai c\u1ea5p \u0111\u1ed9:" + (player.playerLevel + 1) + "/"
                                    + (MissionTracker.lastValue + 1), 120, menuY + 50, 17);
                        } else if (missionTracker.missionStates[6] == 1) {
                            if (player.playerLevel >= MissionTracker.lastValue) {
                                g.setColor(65535);
                            } else {
                                g.setColor(16384000);
                            }
                            g.drawString("6 t\u0103ng hai c\u1ea5p \u0111\u1ed9:" + (player.playerLevel + 1) + "/"
                                    + (MissionTracker.lastValue + 1), 120, menuY + 50, 17);
                        }
                        drawSoftKeys(g, 2);
                        break;
                    case 5: {
                        g.setClip(0, 0, 240, 320);
                        // The y that centres the icon frame vertically: (320 - height) >> 1.
                        int top = 320 - gameMenuImages[0].getHeight() >> 1;
                        gameMenuImages[0].getWidth();
                        // Five icons sit 40 pixels apart from x 21; the selected one gets the left
                        // half of gameMenuImages[1] as background, the others the right half, and
                        // icon i is the i-th fifth of gameMenuImages[2].
                        for (int i = 0; i < 5; i++) {
                            if (i == menuIndex) {
                                GraphicsUtil.drawRegionMode(g, 0, 0, gameMenuImages[1].getWidth() / 2,
                                        gameMenuImages[1].getHeight(), 21 + menuIndex * 40, top, 0, gameMenuImages[1]);
                            } else {
                                GraphicsUtil.drawRegionMode(g, gameMenuImages[1].getWidth() / 2, 0,
                                        gameMenuImages[1].getWidth() / 2, gameMenuImages[1].getHeight(), 21 + i * 40,
                                        top, 0, gameMenuImages[1]);
                            }
                            GraphicsUtil.drawRegionMode(g, i * gameMenuImages[2].getWidth() / 5, 0,
                                    gameMenuImages[2].getWidth() / 5, gameMenuImages[1].getHeight(), 25 + i * 40,
                                    top + 40 + 3, 0, gameMenuImages[2]);
                        }
                        g.drawImage(gameMenuImages[0], 21, top, 20);
                        drawSoftKeys(g, 0);
                        break;
                    }
                    case 7:
                        drawSoundMenu(g);
                        break;
                    case 8:
                        drawHelpPage(g);
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                drawEnding(g);
                return;
            case 4:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                // The circle is centred on (120, 160) with diameter 80 + gameOverRadius, so at the
                // 340 cap it is 420 wide, and its radius of 210 reaches past the screen corners
                // 200 pixels away.
                g.fillArc(120 - (80 + gameOverRadius) / 2, 160 - (80 + gameOverRadius) / 2, 80 + gameOverRadius,
                        80 + gameOverRadius, 0, 360);
                if (gameOverRadius > 50) {
                    g.setColor(16711680);
                    g.setFont(font);
                    g.drawString("Tr\u00f2 ch\u01a1i k\u1ebft th\u00fac", 120, 110, 17);
                    if (gameOverRadius > 300) {
                        drawSoftKeyLabels(g, "M\u1ed9t l\u1ea7n n\u1eefa", "Tr\u1edf l\u1ea1i", 16777215);
                    }
                }
                npcs[5].draw(g);
                return;
            case 6:
                // The mask covers a square of side 2r at the cutout corner; the four black
                // rectangles below fill the rest of the screen around that square.
                g.drawRGB(createCircleMask(cutoutRadius), 0, cutoutRadius << 1, cutoutX, cutoutY, cutoutRadius << 1,
                        cutoutRadius << 1, true);
                g.setColor(0);
                g.fillRect(0, 0, 240, cutoutY);
                g.fillRect(0, 0, cutoutX, 320);
                g.fillRect(0, cutoutY + (cutoutRadius << 1), 240, 320);
                g.fillRect(cutoutX + (cutoutRadius << 1), 0, 240, 320);
                if (trialTimer > 30) {
                    g.setColor(268434432);
                    g.drawString("H\u1ebft b\u1ea3n d\u00f9ng th\u1eed", 120, 40, 17);
                    drawSoftKeys(g, 2);
                }
                return;
            case 7: {
                drawGame(g);
                g.setFont(font);
                drawTileRow(g, 320 - mainMenuImages[7].getHeight());
                // The dialog text starts two font heights above the bottom, over the tile row
                // drawn just before.
                int textY = 320 - (font.getHeight() << 1) + 1;
                drawTypewriter(g, dialogText, 4, textY - 5, 2, 230, 0, 0, 16749277);
                g.setClip(0, 0, 240, 320);
                GraphicsUtil.drawRegionMode(g, 0 + pressKeyFrame % 2 * hudImages[8].getWidth() / 2, 0,
                        hudImages[8].getWidth() / 2, hudImages[8].getHeight(), (240 - hudImages[8].getWidth()) / 2, 260,
                        0, hudImages[8]);
                pressKeyFrame++;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Moves a two-choice cursor: directions 1 and 4 lower it to at least 0, 2 and 8 raise it to 1.
     * Example: 0 with direction 2 becomes 1, and 1 with direction 2 stays 1.
     */
    private static int stepCursor(int value, int min, int max, int direction) {
        switch (direction) {
            case 1:
            case 4:
                value = value > 0 ? value - 1 : 0;
                break;
            case 2:
            case 8:
                value = value <= 0 ? value + 1 : 1;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Returns true for three ticks of blinkTick and false for the next three.
     */
    private static boolean blinkOn(int unused) {
        if (blinkTick >= 6) {
            blinkTick = 0;
        }
        if (blinkTick / 3 % 2 == 0) {
            return true;
        }
        return false;
    }

    // Sorts (score, index) pairs by score, highest first
    private static void sortScores(int[] pairs) {
        int pairCount = pairs.length / 2;
        for (int i = 0; i < pairCount - 1; i++) {
            int best = i;
            for (int j = i + 1; j < pairCount; j++) {
                if (pairs[j << 1] > pairs[best << 1]) {
                    best = j;
                }
            }
            if (best > i) {
                int score = pairs[i << 1];
                int index = pairs[(i << 1) + 1];
                pairs[i << 1] = pairs[best << 1];
                pairs[(i << 1) + 1] = pairs[(best << 1) + 1];
                pairs[best << 1] = score;
                pairs[(best << 1) + 1] = index;
            }
        }
    }

    /**
     * Draws the main menu, tints the whole screen and draws the overlay image with a mirrored copy
     * to its right.
     */
    private void drawMenuOverlay(Graphics g) {
        drawMainMenu(g);
        // 240 * 320 = 76800 pixels of one ARGB value, allocated on every call; overlayAlpha in the
        // top byte sets the tint strength, and drawRGB is told to blend with alpha.
        int[] overlay = new int[76800];
        for (int i = 0; i < overlay.length; i++) {
            overlay[i] = overlayAlpha << 24 | 0x348393;
        }
        g.drawRGB(overlay, 0, 240, 0, 0, 240, 320, true);
        g.drawImage(menuOverlayImages[0], 25, 70, 20);
        GraphicsUtil.drawRegionMode(g, 0, 0, menuOverlayImages[0].getWidth(), menuOverlayImages[0].getHeight(),
                25 + menuOverlayImages[0].getWidth(), 70, 1, menuOverlayImages[0]);
    }

    /**
     * Draws the menu background with moving particles and, on page 0, the bottom tiles, two clouds
     * and the selected menu entry.
     */
    private void drawMainMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(mainMenuImages[1], 0, 0, 20);
        // particleCount grows by one every 20 frames until it equals particles.length.
        if (particleCount < particles.length) {
            if (++particleTimer % 20 == 0) {
                particleCount++;
            }
        } else {
            particleCount = particles.length;
            particleTimer = 0;
        }
        int count = particleCount;
        for (int i = 0; i < count; i++) {
            if (particles[i][0] == 1) {
                particles[i][particleXIdx] += particles[i][particleDxIdx];
                particles[i][particleYIdx] += particles[i][particleDyIdx];
                // A particle more than 20 pixels outside the screen reverses on that axis, so it
                // bounces back into view.
                if (particles[i][particleXIdx] < -20 || particles[i][particleXIdx] > 260) {
                    particles[i][particleDxIdx] = -particles[i][particleDxIdx];
                }
                if (particles[i][particleYIdx] < -20 || particles[i][particleYIdx] > 340) {
                    particles[i][particleDyIdx] = -particles[i][particleDyIdx];
                }
                int x = particles[i][particleXIdx];
                int y = particles[i][particleYIdx];
                // sparkleTick advances once per drawn particle rather than once per frame, so
                // neighbouring particles show different sparkle images; it runs 0 to 20 and picks
                // images 8, 9, 10 and 9 with growing offsets for the larger ones.
                if (++sparkleTick > 20) {
                    sparkleTick = 0;
                }
                if (sparkleTick <= 5) {
                    g.drawImage(mainMenuImages[8], x, y, 20);
                } else if (sparkleTick <= 10) {
                    g.drawImage(mainMenuImages[9], x - 3, y - 3, 20);
                } else if (sparkleTick <= 15) {
                    g.drawImage(mainMenuImages[10], x - 5, y - 5, 20);
                } else if (sparkleTick <= 20) {
                    g.drawImage(mainMenuImages[9], x - 3, y - 3, 20);
                }
            }
        }
        if (pageState == 0) {
            drawTileRow(g, 320 - mainMenuImages[7].getHeight());
            // cloudOffset / 3 * 3 is 0 for 0 to 2 and 3 for 3 to 5, so the two clouds step 3
            // pixels toward each other and back every three frames.
            g.drawImage(mainMenuImages[2], 22 + cloudOffset / 3 * 3, 280, 20);
            GraphicsUtil.drawRegionMode(g, 0, 0, mainMenuImages[2].getWidth(), mainMenuImages[2].getHeight(),
                    175 - cloudOffset / 3 * 3, 280, 1, mainMenuImages[2]);
            g.setClip(0, 0, 240, 320);
            // mainMenuImages[0] is a five-row strip; row menuIndex is cut out and centred at y
            // 280.
            GraphicsUtil.drawRegionMode(g, 0, menuIndex * (mainMenuImages[0].getHeight() / 5),
                    mainMenuImages[0].getWidth(), mainMenuImages[0].getHeight() / 5,
                    240 - mainMenuImages[0].getWidth() >> 1, 280, 0, mainMenuImages[0]);
            if (cloudOffset < 5) {
                cloudOffset++;
                return;
            }
            cloudOffset = 0;
        }
    }

    /**
     * Draws six tiles across the bottom, every second one through drawRegionMode mode 1, and
     * resets the clip afterward.
     */
    private static void drawTileRow(Graphics g, int y) {
        for (int i = 0; i < 6; i++) {
            if (i % 2 == 0) {
                g.drawImage(mainMenuImages[7], i * mainMenuImages[7].getWidth(), y, 20);
            } else {
                GraphicsUtil.drawRegionMode(g, 0, 0, mainMenuImages[7].getWidth(), mainMenuImages[7].getHeight(),
                        i * mainMenuImages[7].getWidth(), y, 1, mainMenuImages[7]);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Starts every particle just outside a random screen edge with a speed of 1 to 3 pixels inward
     * on the axis that crosses that edge.
     */
    private static void initParticles() {
        for (int i = 0; i < particles.length; i++) {
            // Masking off the sign bit makes the remainder non-negative, so side is 0 to 3.
            int side = particles[i][0] = (GraphicsUtil.random.nextInt() & 0x7fffffff) % 4;
            particles[i][0] = 1;
            switch (side) {
                case 0:
                    particles[i][particleXIdx] = -particleMargin;
                    particles[i][particleYIdx] = (GraphicsUtil.random.nextInt() & 0x7fffffff) % 320;
                    particles[i][particleDxIdx] = (GraphicsUtil.random.nextInt() & 0x7fffffff) % 3 + 1;
                    // Without the mask the remainder keeps the sign of nextInt, so the sideways
                    // drift is -2 to 2.
                    particles[i][particleDyIdx] = GraphicsUtil.random.nextInt() % 3;
                    break;
                case 1:
                    particles[i][particleXIdx] = particleMargin + 240;
                    particles[i][particleYIdx] = (GraphicsUtil.random.nextInt() & 0x7fffffff) % 320;
                    particles[i][particleDxIdx] = -((GraphicsUtil.random.nextInt() & 0x7fffffff) % 3 + 1);
                    particles[i][particleDyIdx] = GraphicsUtil.random.nextInt() % 3;
                    break;
                case 2:
                    particles[i][particleXIdx] = (GraphicsUtil.random.nextInt() & 0x7fffffff) % 240;
                    particles[i][particleYIdx] = -particleMargin;
                    particles[i][particleDxIdx] = GraphicsUtil.random.nextInt() % 3;
                    particles[i][particleDyIdx] = (GraphicsUtil.random.nextInt() & 0x7fffffff) % 3 + 1;
                    break;
                case 3:
                    particles[i][particleXIdx] = (GraphicsUtil.random.nextInt() & 0x7fffffff) % 240;
                    particles[i][particleYIdx] = particleMargin + 320;
                    particles[i][particleDxIdx] = GraphicsUtil.random.nextInt() % 3;
                    particles[i][particleDyIdx] = -((GraphicsUtil.random.nextInt() & 0x7fffffff) % 3 + 1);
                    break;
                default:
                    break;
            }
            if (particles[i][particleDxIdx] == 0) {
                if (side != 1 && side != 3) {
                    particles[i][particleDxIdx] = 3;
                } else {
                    particles[i][particleDxIdx] = -3;
                }
            }
            if (particles[i][particleDyIdx] == 0) {
                if (side != 0 && side != 2) {
                    particles[i][particleDyIdx] = 3;
                } else {
                    particles[i][particleDyIdx] = -3;
                }
            }
        }
    }

    /**
     * Lists the five levels as rows of the name strips 30 pixels apart from y 100, the selected
     * one from the highlighted strip, with the marker image beside it.
     */
    private void drawLevelSelect(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        for (int i = 0; i < levelMapPositions.length; i++) {
            if (i == selectedLevel) {
                GraphicsUtil.drawRegionMode(g, 0, i * sceneNameImages[1].getHeight() / 5,
                        sceneNameImages[1].getWidth(), sceneNameImages[1].getHeight() / 5,
                        240 - sceneNameImages[1].getWidth() >> 1, 100 + i * 30, 0, sceneNameImages[1]);
            } else {
                GraphicsUtil.drawRegionMode(g, 0, i * sceneNameImages[0].getHeight() / 5,
                        sceneNameImages[0].getWidth(), sceneNameImages[0].getHeight() / 5,
                        240 - sceneNameImages[0].getWidth() >> 1, 100 + i * 30, 0, sceneNameImages[0]);
            }
        }
        g.drawImage(sceneNameImages[2], 35, 85 + selectedLevel * 30, 17);
        drawSoftKeys(g, 0);
    }

    /**
     * Draws the map and, while drawWorld is set, every living entity in y order, effects, widgets,
     * snow on stage 4, the combo number, the HUD, hints and mission text. Exceptions are caught in
     * layers, so one failing part leaves the rest of the frame drawn.
     */
    private void drawGame(Graphics g) {
        try {
            HudRenderer.drawMap(g);
            if (drawWorld) {
                // flashPeriod is 1 from startFlash, so every frame of a flash fills the screen
                // white before entities are drawn over it.
                if (flashActive && flashTick % flashPeriod == 0) {
                    g.setClip(0, 0, 240, 320);
                    g.setColor(16777215);
                    g.fillRect(0, 0, 240, 320);
                }
                // Collect everything on screen, then draw it sorted by depth
                drawCount = 0;
                // The player always takes entry 0, so the list is never empty.
                setDrawEntry(0, player.deltaX, 0, player.speed);
                drawCount++;
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i].isAlive()) {
                        setDrawEntry(drawCount, enemies[i].deltaX, 1, enemies[i].speed);
                        drawCount++;
                    }
                }
                for (int i = 0; i < cleanups.length; i++) {
                    if (cleanups[i].isActive()) {
                        setDrawEntry(drawCount, cleanups[i].deltaX, 2, cleanups[i].speed);
                        drawCount++;
                    }
                }
                for (int i = 0; i < goods.length; i++) {
                    if (goods[i].isActive()) {
                        setDrawEntry(drawCount, goods[i].deltaX, 4, goods[i].speed);
                        drawCount++;
                    }
                }
                for (int i = 0; i < npcs.length; i++) {
                    if (npcs[i].isAlive()) {
                        setDrawEntry(drawCount, npcs[i].deltaX, 6, npcs[i].speed);
                        drawCount++;
                    }
                }
                for (int i = 0; i < animations.length; i++) {
                    if (animations[i].isActive()) {
                        setDrawEntry(drawCount, animations[i].deltaX, 7, animations[i].speed);
                        drawCount++;
                    }
                }
                for (int i = 0; i < effects.length; i++) {
                    if (effects[i].isActive()) {
                        // Effects record their pool index rather than a drawId.
                        setDrawEntry(drawCount, i, 8, effects[i].speed);
                        drawCount++;
                    }
                }
                drawTotal = drawCount;
                // Bubble sort by y, ascending, so things lower on screen are drawn later and
                // appear in front. With only the player, --drawCount gives 0 and the loop ends at
                // once; swapping equal depths leaves the pair in valid order.
                while (--drawCount != 0) {
                    for (int i = 0; i < drawCount; i++) {
                        if (drawDepths[i] >= drawDepths[i + 1]) {
                            int type = drawTypes[i];
                            drawTypes[i] = drawTypes[i + 1];
                            drawTypes[i + 1] = type;
                            int id = drawIds[i];
                            drawIds[i] = drawIds[i + 1];
                            drawIds[i + 1] = id;
                            int depth = drawDepths[i];
                            drawDepths[i] = drawDepths[i + 1];
                            drawDepths[i + 1] = depth;
                        }
                    }
                }
                try {
                    for (int i = 0; i < drawTotal; i++) {
                        // Type codes: 0 player, 1 enemy, 2 cleanup, 4 goods, 6 NPC, 7 animation, 8
                        // effect. While missionTracker.conditionMet is set, enemies, cleanups,
                        // goods and effects are skipped; animations are skipped during a flash.
                        switch (drawTypes[i]) {
                            case 0:
                                player.drawActor(g);
                                break;
                            case 1:
                                if (!missionTracker.conditionMet) {
                                    enemies[drawIds[i]].draw(g);
                                }
                                break;
                            case 2:
                                if (!missionTracker.conditionMet) {
                                    cleanups[drawIds[i]].draw(g);
                                }
                                break;
                            case 4:
                                if (!missionTracker.conditionMet) {
                                    goods[drawIds[i]].draw(g);
                                }
                                break;
                            case 6:
                                npcs[drawIds[i]].draw(g);
                                break;
                            case 7:
                                if (!flashActive) {
                                    animations[drawIds[i]].render(g);
                                }
                                break;
                            case 8:
                                if (!missionTracker.conditionMet) {
                                    effects[drawIds[i]].paint(g);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                effectsRenderer.paint(g);
            }
            if (!drawWorld) {
                return;
            }
            for (int i = 0; i < widgets.length; i++) {
                if (widgets[i].isActive()) {
                    widgets[i].render(g);
                }
            }
            if (stage == 4) {
                SnowEffect.drawSnow(g, 16777215);
            }
            try {
                // The combo shows from 2 hits. Example: with one digit, comboX moves from 125 to
                // 155, and 30 + 155 + 35 = 220 is past 185, so the number settles at 185 after one
                // frame.
                if (player.comboCount > 1) {
                    String comboText = "" + player.comboCount;
                    GraphicsUtil.drawLargeDigits(g, comboText, 35, 32, comboX, comboY, 0, comboImages[0], 2);
                    if (0 < comboTable.length / 3 - 1) {
                        g.setClip(0, 0, 240, 320);
                    }
                    g.drawImage(comboImages[1], 187, 75, 20);
                    comboX += 30;
                    if (30 + comboX + comboText.length() * 35 > 185) {
                        comboX = 185;
                    }
                }
            } catch (Exception ex) {
                // a failed combo counter is simply not shown
            }
            if (!DemoPlayer.isRunning()) {
                int debugStep = 0;
                try {
                    g.setClip(0, 0, 240, 320);
                    // Anchor 36 is BOTTOM | LEFT, so this image sits in the bottom-left corner.
                    g.drawImage(hudImages[4], 0, 320, 36);
                    g.drawImage(hudImages[0], 0, 0, 20);
                    // Bars scale to the image: hp fills up to 63 pixels, energy up to 53 and
                    // experience up to 32. Example: 50 of 100 hp gives 31 pixels; 100 experience
                    // of 200 gives (100 << 5) / 200 = 16.
                    GraphicsUtil.drawRegionMode(g, 0, 0, player.getHp() * 63 / player.getMaxHp(), 6, 91, 17, 0,
                            hudImages[3]);
                    debugStep = 3;
                    GraphicsUtil.drawRegionMode(g, 0, 6, player.getEnergy() * 53 / player.getMaxEnergy(), 6, 91, 33, 0,
                            hudImages[3]);
                    if (player.getEnergy() == player.getMaxEnergy()) {
                        // With full energy the bar is covered in white on one frame in four:
                        // energyBlink runs 1, 2, 3, 4 and is reset at 4.
                        energyBlink++;
                        g.setColor(16777215);
                        if (energyBlink < 2) {
                            g.fillRect(91, 33, 53, 6);
                        }
                        if (energyBlink >= 4) {
                            energyBlink = 0;
                        }
                    }
                    debugStep = 1;
                    GraphicsUtil.drawRegionMode(g, 0, 12, (player.getExperience() << 5) / player.getMaxExperience(), 9, 91,
                            49, 0, hudImages[3]);
                    g.setClip(0, 0, 240, 320);
                    g.setFont(font);
                    g.setColor(16711680);
                    GraphicsUtil.drawDigits(g, "" + player.getScore(), 6, 7, 111, 3, hudImages[1], false);
                    GraphicsUtil.drawDigits(g, "" + (player.getPlayerLevel() + 1), 6, 7, 106, 50, hudImages[1], true);
                    g.drawImage(hudImages[2], 120, 320 - hudImages[2].getHeight(), 17);
                    if (bossBarVisible) {
                        // Example: 50 damage of 200 gives a fill of 56; the second fillRect covers
                        // the first 227 - 56 = 171 pixels in the other colour, so that part
                        // shrinks as damage grows. A bossHpMax of 0 throws, which the handler
                        // below logs.
                        bossBarWidth = 227 * bossDamage / bossHpMax;
                        if (bossDamage >= bossHpMax || bossDamage2 >= bossHpMax) {
                            bossBarWidth = 227;
                        }
                        g.setColor(16776192);
                        g.drawString(messengerNames[stage], 5, 260, 20);
                        g.setColor(16768392);
                        g.drawRect(5, 280, 230, 7);
                        g.setColor(327680);
                        g.drawRect(6, 281, 228, 5);
                        g.setColor(11602688);
                        g.fillRect(7, 282, 227, 4);
                        g.setColor(14519347);
                        g.fillRect(7, 282, 227 - bossBarWidth, 4);
                    }
                } catch (Exception ex) {
                    // debugStep tells how far the HUD got before the exception.
                    System.out.println("starerror =" + ex + "debug=" + debugStep);
                }
            }
            if (showForward && !DemoPlayer.isRunning()) {
                drawForward(g);
            }
            drawEdgeGlow(g);
            if (!DemoPlayer.isRunning()) {
                updateCrit();
            }
            // The hint icon follows the player's screen x; the demo icon stays at x 80.
            if (hintKeyIcon >= 0) {
                drawKeyHint(g, player.cursorX - cameraX, 160, hintKeyIcon);
            }
            if (demoKeyIcon >= 0) {
                drawKeyHint(g, 80, 160, demoKeyIcon);
            }
            if (missionTracker.missionStates[0] == 1 && !DemoPlayer.isRunning()) {
                g.setColor(65535);
                g.drawString("S\u1ed1 l\u01b0\u1ee3ng k\u1ebb th\u00f9 gi\u1ebft ch\u1ebft:" + MissionTracker.progressValue
                        + "/" + MissionTracker.lastValue, 5, 80, 20);
            } else if (missionTracker.missionStates[2] == 1 && !DemoPlayer.isRunning()) {
                g.setColor(65535);
                g.drawString("Bodhi Tree Seed:" + MissionTracker.progressValue + "/" + MissionTracker.lastValue, 5, 80,
                        20);
            } else if (missionTracker.missionStates[4] == 1 && !DemoPlayer.isRunning()) {
                g.setColor(65535);
                g.drawString("6 t\u0103ng hai c\u1ea5p \u0111\u1ed9:" + (player.playerLevel + 1) + "/"
                        + (MissionTracker.lastValue + 1), 5, 80, 20);
            } else if (missionTracker.missionStates[6] == 1 && !DemoPlayer.isRunning()) {
                g.setColor(65535);
                g.drawString("6 t\u0103ng hai c\u1ea5p \u0111\u1ed9:" + (player.playerLevel + 1) + "/"
                        + (MissionTracker.lastValue + 1), 5, 80, 20);
            }
        } catch (Exception ex) {
            System.out.println("gameDefaultDraw error =" + ex);
        }
    }

    /**
     * Slides four copies of a gradient strip off the screen edges over edgeGlowSize frames once
     * edgeGlowActive is set, then clears the flag and puts the step back to edgeGlowSize for the
     * next glow.
     */
    private static void drawEdgeGlow(Graphics g) {
        if (edgeGlowActive) {
            if (edgeGlowStep > 0) {
                if (edgeGlowImage == null) {
                    // A vertical strip that fades from opaque orange to transparent
                    int[] data = new int[6400];
                    // Only row 0 is computed, with alpha falling from 255 at column 0 to 13 at
                    // column 19; the other 319 rows are copies of it.
                    for (int row = 0; row < 320; row++) {
                        if (row == 0) {
                            for (int col = 0; col < edgeGlowSize; col++) {
                                data[col + row * 20] = ((255 - col * 255 / edgeGlowSize) & 0xff) << 24
                                        | ((197 - col * 0 / edgeGlowSize) & 0xff) << 16
                                        | ((0 - col * 0 / edgeGlowSize) & 0xff) << 8
                                        | ((0 - col * 0 / edgeGlowSize) & 0xff);
                            }
                        } else {
                            System.arraycopy(data, 0, data, row * edgeGlowSize, 20);
                        }
                    }
                    edgeGlowImage = Image.createRGBImage(data, edgeGlowSize, 320, true);
                }
                g.setClip(0, 0, 240, 320);
                // Graphics.drawRegion transforms 0, 2, 5 and 7 are none, mirror, quarter turn and
                // mirrored quarter turn, giving the left, right, top and bottom strips. Example:
                // at step 10 the left strip starts at x -10 and the right one at x 230, so 10
                // pixels of each remain on screen.
                g.drawRegion(edgeGlowImage, 0, 0, edgeGlowSize, 320, 0, edgeGlowStep - edgeGlowSize, 0, 0);
                g.drawRegion(edgeGlowImage, 0, 0, edgeGlowSize, 320, 2, 240 - edgeGlowStep, 0, 0);
                g.drawRegion(edgeGlowImage, 0, 0, edgeGlowSize, 320, 5, 0, edgeGlowStep - edgeGlowSize, 0);
                g.drawRegion(edgeGlowImage, 0, 0, edgeGlowSize, 320, 7, 0, 320 - edgeGlowStep, 0);
                edgeGlowStep--;
                return;
            }
            edgeGlowActive = false;
            edgeGlowStep = edgeGlowSize;
        }
    }

    /**
     * Draws soft key labels with a black shadow one pixel down and right; anchors 36 and 40 are
     * BOTTOM | LEFT and BOTTOM | RIGHT, so the labels sit in the bottom corners. A null label is
     * skipped.
     */
    private static void drawSoftKeyLabels(Graphics g, String left, String right, int color) {
        g.setFont(font);
        g.setClip(0, 0, 240, 320);
        if (left != null) {
            g.setColor(0);
            g.drawString(left, 6, 316, 36);
            g.setColor(16777215);
            g.drawString(left, 5, 315, 36);
        }
        if (right != null) {
            g.setColor(0);
            g.drawString(right, 236, 316, 40);
            g.setColor(16777215);
            g.drawString(right, 235, 315, 40);
        }
    }

    /**
     * kind 0 draws both button images, 1 only the left and 2 only the right; case 0 falls through
     * into case 2 for the right one.
     */
    private static void drawSoftKeys(Graphics g, int kind) {
        g.setClip(0, 0, 240, 320);
        switch (kind) {
            case 0:
                g.drawImage(buttonImages[0], 0, 320 - buttonImages[0].getHeight(), 20);
                // fall through
            case 2:
                g.drawImage(buttonImages[1], 240 - buttonImages[1].getWidth(), 320 - buttonImages[0].getHeight(), 20);
                break;
            case 1:
                g.drawImage(buttonImages[0], 0, 320 - buttonImages[0].getHeight(), 20);
                return;
            default:
                break;
        }
    }

    /**
     * Writes one entry of the parallel draw arrays; slot must stay below their length of 118.
     */
    private static void setDrawEntry(int slot, int drawId, int type, int depth) {
        drawIds[slot] = drawId;
        drawTypes[slot] = type;
        drawDepths[slot] = depth;
    }

    /**
     * Draws the fixed title and the ending lines, two font heights apart, from creditsY; the clip
     * from y 30 to 310 hides lines as they rise under the title.
     */
    private void drawEnding(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(font);
        g.setColor(16777215);
        g.drawString("B\u1ea1n \u0111\u00e3 ph\u00e1 \u0111\u1ea3o game", 120, 3, 17);
        g.setClip(0, 30, 240, 280);
        g.setColor(16777215);
        for (int i = 0; i < endingLines.length; i++) {
            g.drawString(endingLines[i], 10, creditsY + i * (font.getHeight() << 1), 20);
        }
        drawSoftKeyLabels(g, null, "Tr\u1edf l\u1ea1i", 16777215);
    }

    /**
     * Builds the pause frame from one image drawn four times in a 2 by 2 grid, the other three
     * copies through drawRegionMode modes 1, 2 and 3.
     */
    private void drawMenuFrame(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(menuFrameImage, menuX, menuY, 20);
        GraphicsUtil.drawRegionMode(g, 0, 0, menuFrameImage.getWidth(), menuFrameImage.getHeight(),
                menuX + menuFrameImage.getWidth(), menuY, 1, menuFrameImage);
        GraphicsUtil.drawRegionMode(g, 0, 0, menuFrameImage.getWidth(), menuFrameImage.getHeight(), menuX,
                menuY + menuFrameImage.getHeight(), 2, menuFrameImage);
        GraphicsUtil.drawRegionMode(g, 0, 0, menuFrameImage.getWidth(), menuFrameImage.getHeight(),
                menuX + menuFrameImage.getWidth(), menuY + menuFrameImage.getHeight(), 3, menuFrameImage);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws three items 28 pixels apart from menuY + 47; each background is an image plus its
     * mirrored copy, the text is row i of the three-row menuTextImage, and gameMenuImages[2] marks
     * the cursor row.
     */
    private void drawPauseMenu(Graphics g) {
        drawMenuFrame(g);
        int startX = 120 - gameMenuImages[0].getWidth();
        int startY = menuY + 47;
        for (int i = 0; i < pauseItems.length; i++) {
            if (i == pauseCursor) {
                g.drawImage(gameMenuImages[1], startX, startY + i * 28, 20);
                GraphicsUtil.drawRegionMode(g, 0, 0, gameMenuImages[1].getWidth(), gameMenuImages[1].getHeight(),
                        startX + gameMenuImages[1].getWidth(), startY + i * 28, 1, gameMenuImages[1]);
                GraphicsUtil.drawRegionMode(g, 0, i * (menuTextImage.getHeight() / 3), menuTextImage.getWidth(),
                        menuTextImage.getHeight() / 3, startX + 18, startY + i * 28 + 5, 0, menuTextImage);
            } else {
                g.drawImage(gameMenuImages[0], startX, startY + i * 28, 20);
                GraphicsUtil.drawRegionMode(g, 0, 0, gameMenuImages[0].getWidth(), gameMenuImages[0].getHeight(),
                        startX + gameMenuImages[0].getWidth(), startY + i * 28, 1, gameMenuImages[0]);
                g.setClip(0, 0, 240, 320);
                GraphicsUtil.drawRegionMode(g, 0, i * (menuTextImage.getHeight() / 3), menuTextImage.getWidth(),
                        menuTextImage.getHeight() / 3, startX + 18, startY + i * 28 + 5, 0, menuTextImage);
            }
        }
        g.drawImage(gameMenuImages[2], startX + 72, startY + pauseCursor * 28 + 12, 20);
        drawSoftKeys(g, 0);
    }

    private void drawHelpPage(Graphics g) {
        drawMenuFrame(g);
        g.setFont(font);
        g.setColor(16776192);
        for (int i = 0; i < linesPerPage; i++) {
            if (i + helpPage * linesPerPage <= helpLines.length - 1) {
                g.drawString(helpLines[i + helpPage * linesPerPage], menuX + 10, menuY + 10 + i * 20, 20);
            }
        }
    }

    /**
     * Draws the sound page: both halves of mainMenuImages[4] as two rows 52 pixels apart, with the
     * first half of mainMenuImages[5] over the first row.
     */
    private void drawSoundMenu(Graphics g) {
        drawMenuFrame(g);
        g.setFont(font);
        g.setColor(16776192);
        g.drawString("C\u00e0i \u0111\u1eb7t \u00e2m", 120, menuY + 10, 17);
        for (int i = 0; i < 2; i++) {
            GraphicsUtil.drawRegionMode(g, 0, i * mainMenuImages[4].getHeight() / 2, mainMenuImages[4].getWidth(),
                    mainMenuImages[4].getHeight() / 2, 240 - mainMenuImages[4].getWidth() >> 1, 125 + i * 52, 0,
                    mainMenuImages[4]);
        }
        GraphicsUtil.drawRegionMode(g, 0, 0 * mainMenuImages[5].getHeight() / 2, mainMenuImages[5].getWidth(),
                mainMenuImages[5].getHeight() / 2, 240 - mainMenuImages[4].getWidth() >> 1, 125, 0, mainMenuImages[5]);
    }

    /**
     * Called by MIDP when the canvas leaves the screen. A running scene goes to sceneState 5 and
     * the idle timer stops; the old gameState is kept in stateBeforePause and state 6 shows the
     * pause notice. Any switch away, the name form included, pauses this way.
     */
    protected final void hideNotify() {
        if (gameState != 6) {
            if (gameState == 4 && sceneState == 0) {
                setSceneState(5);
                IdleTimer.disable();
            }
            stateBeforePause = gameState;
            setGameState((byte) 6);
            if (Display.getDisplay(MyMIDlet.midlet).getCurrent().equals(menuCanvas)) {
                menuCanvas.repaint();
            }
        }
    }

    /**
     * Resumes a hidden scene only while gameState is 4; after hideNotify it is 6, so resuming
     * normally happens through a key press in run().
     */
    protected final void showNotify() {
        if (gameState == 4 && sceneState == 5) {
            setSceneState(0);
            if (idleEnabled) {
                IdleTimer.enable();
            }
        }
    }

    /**
     * True only when the pending press equals mask exactly, and then consumes it, so each press is
     * acted on once. Because keyPressedMask holds one key's bits, combined masks never match;
     * isKeyPressed(0) is true whenever nothing is pending.
     */
    public static boolean isKeyPressed(int mask) {
        if (keyPressedMask == mask) {
            keyPressedMask = 0;
            return true;
        }
        return false;
    }

    /**
     * Tests bits, so several held keys can match at once; nothing is consumed.
     */
    public static boolean isKeyHeld(int mask) {
        if ((keyHeldMask & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks for a pending press without consuming it.
     */
    public static boolean hasKeyPressed() {
        if (keyPressedMask != 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the UI thread: the new key becomes the pending press, replacing any unread one, and
     * is added to the held and accumulated masks.
     */
    protected final void keyPressed(int keyCode) {
        try {
            int mask;
            keyPressedMask = mask = mapKey(keyCode);
            keyAccumMask |= mask;
            keyHeldMask |= mask;
            inputIdle = false;
        } catch (Exception ex) {
            System.out.println("keypressed ex  = " + ex);
        }
    }

    /**
     * Clears the key's held bits and drops any pending press, so a press must be read by the loop
     * before its key comes up.
     */
    protected final void keyReleased(int keyCode) {
        try {
            int mask = mapKey(keyCode);
            keyHeldMask &= ~mask;
            keyPressedMask = 0;
        } catch (Exception ex) {
            // ignored: a failed release leaves the key state unchanged
        }
    }

    /**
     * Digit keys are matched by their MIDP KEY_NUM codes 48 to 57, '*' is 42 and '#' is 35; -6 and
     * -7 are device soft-key codes. Anything else falls through to getGameAction, so UP, LEFT,
     * RIGHT, DOWN and FIRE share the bits of 2, 4, 6, 8 and 5, and unknown keys give 0.
     */
    private int mapKey(int keyCode) {
        if (keyCode == 53) {
            return 16;
        }
        if (keyCode == 48) {
            return 32;
        }
        if (keyCode == -6) {
            return 4096;
        }
        if (keyCode == -7) {
            return 8192;
        }
        if (keyCode == 50) {
            return 1;
        }
        if (keyCode == 56) {
            return 2;
        }
        if (keyCode == 52) {
            return 4;
        }
        if (keyCode == 54) {
            return 8;
        }
        if (keyCode == 49) {
            return 64;
        }
        if (keyCode == 51) {
            return 128;
        }
        if (keyCode == 55) {
            return 256;
        }
        if (keyCode == 57) {
            return 512;
        }
        if (keyCode == 42) {
            return 1024;
        }
        if (keyCode == 35) {
            return 2048;
        }
        switch (getGameAction(keyCode)) {
            case 1:
                return 1;
            case 2:
                return 4;
            case 5:
                return 8;
            case 6:
                return 2;
            case 8:
                return 16;
            default:
                return 0;
        }
    }

    /**
     * Draws the frame for gameState, then the SaveData layer, any fade-in and updateFade on top.
     * It also changes state: after 2000 ms the logo screen starts the menu loading task.
     */
    protected final void paint(Graphics g) {
        switch (gameState) {
            case 0:
                g.setColor(16777215);
                g.fillRect(0, 0, 240, 320);
                if (System.currentTimeMillis() - stateStartTime < 2000L) {
                    g.drawImage(logoImage, 120, 160, 3);
                    break;
                }
                // TaskRunner task 3 loads the menu; when loading ends run() calls enterState(3).
                new TaskRunner().startTask((byte) 3);
                gameState = 7;
                loadingMode = 1;
                break;
            case 1: {
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                soundFrame++;
                // soundFrame runs 0 to 29 over the ten rows of soundAnim, three frames per row;
                // soundBob toggles every three frames.
                if (soundFrame >= 3 * soundAnim.length) {
                    soundFrame = 0;
                }
                if (soundFrame % 3 == 0) {
                    if (soundBob <= 0) {
                        soundBob++;
                    } else {
                        soundBob = 0;
                    }
                }
                // Neighbouring glyphs get opposite offsets from bob, -3 and 3, and soundBob swaps
                // them, so the row of glyphs waves. Glyphs are 14 pixels wide cut from
                // soundImages[0], the sixth one 21.
                int[] bob = {-3, 3};
                for (int i = 0; i < 6; i++) {
                    if (i == 5) {
                        GraphicsUtil.drawRegionMode(g, i * 14, 0, 21, 14,
                                i * 15 + (240 - soundImages[0].getWidth() >> 1), bob[(i + soundBob) % 2] + 106 + 10, 0,
                                soundImages[0]);
                    } else {
                        GraphicsUtil.drawRegionMode(g, i * 14, 0, 14, 14,
                                i * 15 + (240 - soundImages[0].getWidth() >> 1), bob[(i + soundBob) % 2] + 106 + 10, 0,
                                soundImages[0]);
                    }
                }
                // Row soundFrame / 3 gives an image, x and y offsets and the glyph column it sits
                // over, and the image bobs with that glyph.
                if (soundFrame < 3 * soundAnim.length) {
                    g.drawImage(soundImages[soundAnim[soundFrame / 3][0]],
                            soundAnim[soundFrame / 3][1] + soundAnim[soundFrame / 3][3] * 15
                                    + (240 - soundImages[0].getWidth() >> 1),
                            bob[(soundAnim[soundFrame / 3][3] + soundBob) % 2] + 106 + 10 + soundAnim[soundFrame / 3][2],
                            20);
                }
                g.setClip(0, 0, 240, 320);
                g.drawImage(soundImages[1], 2, 320 - soundImages[1].getHeight() - 2, 20);
                g.drawImage(soundImages[2], 240 - soundImages[2].getWidth() - 2, 320 - soundImages[1].getHeight() - 2,
                        20);
                break;
            }
            case 2:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16776192);
                g.drawString("INTRO!", 120, 40, 17);
                break;
            case 3:
                switch (pageState) {
                    case 0:
                        drawMainMenu(g);
                        break;
                    case 3:
                        drawMenuOverlay(g);
                        GraphicsUtil.drawRegionMode(g, 0, 2 * mainMenuImages[0].getHeight() / 6,
                                mainMenuImages[0].getWidth(), mainMenuImages[0].getHeight() / 6,
                                (240 - mainMenuImages[0].getWidth()) / 2, 35, 0, mainMenuImages[0]);
                        for (int i = 0; i < 2; i++) {
                            GraphicsUtil.drawRegionMode(g, 0, i * mainMenuImages[4].getHeight() / 2,
                                    mainMenuImages[4].getWidth(), mainMenuImages[4].getHeight() / 2,
                                    240 - mainMenuImages[4].getWidth() >> 1, 138 + i * 26, 0, mainMenuImages[4]);
                        }
                        GraphicsUtil.drawRegionMode(g, 0, 0 * mainMenuImages[5].getHeight() / 2,
                                mainMenuImages[5].getWidth(), mainMenuImages[5].getHeight() / 2,
                                240 - mainMenuImages[5].getWidth() >> 1, 138, 0, mainMenuImages[5]);
                        g.drawImage(mainMenuImages[11], 140, 138, 20);
                        drawSoftKeys(g, 2);
                        break;
                    case 4:
                        drawMenuOverlay(g);
                        GraphicsUtil.drawRegionMode(g, 0, 3 * mainMenuImages[0].getHeight() / 5,
                                mainMenuImages[0].getWidth(), mainMenuImages[0].getHeight() / 5,
                                (240 - mainMenuImages[0].getWidth()) / 2, 20, 0, mainMenuImages[0]);
                        g.setFont(font);
                        // Each help line is drawn white and then black one pixel down and right;
                        // the arrows show only when an earlier or later page exists and blink
                        // through blinkOn.
                        for (int i = 0; i < linesPerPage; i++) {
                            if (i + helpPage * linesPerPage <= helpLines.length - 1) {
                                g.setColor(16777215);
                                g.drawString(helpLines[i + helpPage * linesPerPage], 35, 80 + i * 20, 20);
                                g.setColor(0);
                                g.drawString(helpLines[i + helpPage * linesPerPage], 36, 81 + i * 20, 20);
                            }
                        }
                        if (blinkOn(3)) {
                            if (helpPage > 0) {
                                drawArrow(g, 120, 60, 0, 13943916);
                            }
                            if (helpPage != helpPageCount - 1) {
                                drawArrow(g, 120, 280, 1, 13943916);
                            }
                        }
                        blinkTick++;
                        drawSoftKeys(g, 2);
                        break;
                    case 5:
                        drawMenuOverlay(g);
                        GraphicsUtil.drawRegionMode(g, 0, 4 * mainMenuImages[0].getHeight() / 5,
                                mainMenuImages[0].getWidth(), mainMenuImages[0].getHeight() / 5,
                                (240 - mainMenuImages[0].getWidth()) / 2, 20, 0, mainMenuImages[0]);
                        g.setFont(font);
                        g.setColor(0);
                        for (int i = 0; i < aboutLines.length; i++) {
                            g.drawString(aboutLines[i], 120, 85 + i * font.getHeight(), 17);
                        }
                        drawSoftKeys(g, 2);
                        break;
                    case 8:
                        g.drawImage(mainMenuImages[6], 120, 20, 17);
                        g.setFont(font);
                        g.setColor(16283648);
                        for (int i = 0; i < 5; i++) {
                            g.drawImage(mainMenuImages[5], 120, 95 + i * 40, 17);
                        }
                        if (highScoreNames != null) {
                            for (int i = 0; i < highScoreNames.length; i++) {
                                // Row i shows the name whose index is stored in pair i, so names
                                // stay with their scores after sorting.
                                g.drawString("S" + (i + 1) + "T\u00ean:" + highScoreNames[highScores[(i << 1) + 1]]
                                        + "\u0110i\u1ec3m:" + highScores[i << 1], 30, 100 + i * 40 + 4, 20);
                            }
                        }
                        drawSoftKeys(g, 2);
                        break;
                    case 11:
                        drawMenuOverlay(g);
                        // A chapter move animates for three steps of three frames, nine frames in
                        // all, while run() ignores input on this page.
                        if (chapterAnimating) {
                            chapterAnimTick++;
                            if (chapterAnimTick % 3 == 0) {
                                chapterAnimStep++;
                                if (chapterAnimStep == 3) {
                                    chapterAnimStep = 0;
                                    chapterAnimTick = 0;
                                    chapterAnimating = false;
                                }
                            }
                        }
                        drawSoftKeys(g, 0);
                        break;
                    case 12:
                        drawLevelSelect(g);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                paintScene(g);
                break;
            case 6:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16776192);
                g.drawString("T\u1ea1m d\u1eebng, b\u1ea5m ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c",
                        120, 160, 17);
                break;
            case 7:
                // The menu load, task 3, shows a plain bar 1200 * loadProgress / 1000 pixels wide,
                // 240 at the full 200.
                if (TaskRunner.task == 3) {
                    try {
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.setFont(font);
                        g.setColor(16777215);
                        g.fillRect(0, 280, 1200 * loadProgress / 1000, 5);
                        g.setClip(0, 0, 240, 320);
                        g.drawString(100 * loadProgress / 200 + "%", 120, 255, 17);
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
                drawLoading(g);
                break;
            default:
                break;
        }
        // frameCounter wraps to 0 after passing 1000.
        if (++frameCounter > 1000) {
            frameCounter = 0;
        }
        saveData.paint(g);
        if (fadeInActive) {
            // fadeAlpha falls by 25 per paint, 255, 230 and so on to 5, and the fade ends on the
            // 11th frame when it drops below 0; each frame lays a black layer of that alpha over
            // the screen.
            if ((fadeAlpha -= 25) <= 0) {
                fadeFlag = false;
                fadeInActive = false;
                fadeAlpha = 0;
            }
            g.setClip(0, 0, 240, 320);
            g.drawRGB(createFadeBuffer(), 0, 240, 0, 0, 240, 320, true);
        }
        updateFade(g, (byte) 0);
        g.setClip(0, 0, 240, 320);
    }

    public static int getFrameCounter() {
        return frameCounter;
    }

    /**
     * Picks the section the camera may use, moves the camera after the player, then clamps it
     * first to the section and then to 0 through getMapLimit() - 240.
     */
    private static void updateCamera(int speed) {
        int newX = cameraX;
        cameraSpeed = 0;
        // With the area clear the camera may use the whole map and the forward image is shown.
        if (activeEnemyCount <= 0 && !hasActiveSpawn()) {
            scrollMinX = 0;
            scrollMaxX = HudRenderer.getMapLimit();
            showForward = true;
        } else {
            // Lock the camera to the section of the scene it is currently in
            for (int i = 0; i < sceneScrollBounds[sceneIndexTable[stage][subStage]].length; i++) {
                if (i + 1 < sceneScrollBounds[sceneIndexTable[stage][subStage]].length
                        && cameraX >= sceneScrollBounds[sceneIndexTable[stage][subStage]][i]
                        && cameraX < sceneScrollBounds[sceneIndexTable[stage][subStage]][i + 1]) {
                    scrollMinX = sceneScrollBounds[sceneIndexTable[stage][subStage]][i];
                    scrollMaxX = sceneScrollBounds[sceneIndexTable[stage][subStage]][i + 1];
                }
            }
            showForward = false;
        }
        // While the player moves, the camera moves by speed when the player is within 120 pixels
        // of the screen edge on the side chosen by facing; while still, it drifts 4 pixels per
        // frame when the player is within 150 pixels of the side chosen by direction.
        if (!player.isStill()) {
            if (player.facing == 0) {
                if (player.cursorX - cameraX < 120) {
                    cameraSpeed = speed;
                    newX += speed;
                }
            } else if (cameraX + 240 - player.cursorX < 120) {
                cameraSpeed = speed;
                newX += speed;
            }
        } else if (player.direction == 0) {
            if (player.cursorX - cameraX < 150) {
                cameraSpeed = -4;
                newX -= 4;
            }
        } else if (cameraX + 240 - player.cursorX < 150) {
            cameraSpeed = 4;
            newX += 4;
        }
        // Example: in section {300, 813} a newX of 600 becomes 813 - 240 = 573 and cameraSpeed
        // drops to 0.
        if (newX <= scrollMinX) {
            newX = scrollMinX;
            cameraSpeed = 0;
        } else if (newX >= scrollMaxX - 240) {
            newX = scrollMaxX - 240;
            cameraSpeed = 0;
        }
        cameraX = newX;
        if (cameraX < 0) {
            cameraX = 0;
            cameraSpeed = 0;
            return;
        }
        if (cameraX + 240 > HudRenderer.getMapLimit()) {
            cameraX = HudRenderer.getMapLimit() - 240;
            cameraSpeed = 0;
        }
    }

    /**
     * Tells whether moving from x by offset stays inside the current camera section; the upper
     * test uses scrollMaxX itself. Example: x 800 with offset 20 and scrollMaxX 813 is refused,
     * and an offset of 0 is always allowed.
     */
    public static boolean canScroll(int x, int offset) {
        if (offset > 0) {
            if (x + offset > scrollMaxX) {
                return false;
            }
        } else if (offset < 0 && x + offset < scrollMinX) {
            return false;
        }
        return true;
    }

    /**
     * True when y lies within getFloorTop() to getFloorTop() + getFloorHeight(), both
     * ends included; the bounds are kept in floorTop and floorBottom.
     */
    public static boolean isOnFloor(int y) {
        floorBottom = (floorTop = HudRenderer.getFloorTop()) + HudRenderer.getFloorHeight();
        if (y >= floorTop && y <= floorBottom) {
            return true;
        }
        return false;
    }

    /**
     * The game loop: input for gameState first, then the play or loading update, then repaint with
     * serviceRepaints so the frame is drawn before timing, and the rest of 80 ms plus frameDelay
     * is slept. An exception ends only that pass; once running is false the loop ends and the
     * MIDlet exits.
     */
    public final void run() {
        while (running) {
            try {
                long frameStart = System.currentTimeMillis();
                switch (gameState) {
                    case 2:
                        // Any key leaves the intro; all masks are cleared so that key does nothing
                        // on the menu.
                        if (hasKeyPressed()) {
                            keyPressedMask = 0;
                            keyHeldMask = 0;
                            keyAccumMask = 0;
                            setGameState((byte) 3);
                            setPageState(0);
                        }
                        break;
                    case 3:
                        switch (pageState) {
                            case 0:
                                // Left and right cycle the five entries with wrapping; the left
                                // soft key or fire confirms.
                                if (isKeyPressed(4)) {
                                    menuIndex = menuIndex != 0 ? menuIndex - 1 : 4;
                                    break;
                                }
                                if (isKeyPressed(8)) {
                                    menuIndex = menuIndex != 4 ? menuIndex + 1 : 0;
                                    break;
                                }
                                if (!isKeyPressed(4096) && !isKeyPressed(16)) {
                                    break;
                                }
                                switch (menuIndex) {
                                    case 0:
                                        // New game. setPageState(12) reads levelUnlocked once the
                                        // loop below has reset it, so level 0 starts selected.
                                        resetGame();
                                        itemQueue.removeAllElements();
                                        for (int i = 0; i < levelUnlocked.length; i++) {
                                            levelUnlocked[i] = 0;
                                        }
                                        levelUnlocked[0] = 1;
                                        setPageState(12);
                                        for (int i = 0; i < missionTracker.missionStates.length; i++) {
                                            missionTracker.missionStates[i] = 0;
                                        }
                                        break;
                                    case 1:
                                        // Continue loads the save, treasures and tasks and resets
                                        // the scene; play starts only when loadGame reported
                                        // success, otherwise the menu stays.
                                        saveLoaded = SaveData.loadGame();
                                        SaveData.loadTreasures();
                                        SaveData.loadTasks();
                                        resetCutout();
                                        resetScene();
                                        playerInitialized = true;
                                        continued = false;
                                        subStage = 0;
                                        player.setEnergy(player.getMaxEnergy());
                                        bossDamage = 0;
                                        bossDamage2 = 0;
                                        bossBarVisible = false;
                                        missionTracker.ensureCurrentMission();
                                        if (saveLoaded) {
                                            // Saved lives of 1 or less start at 0.
                                            if (lives <= 1) {
                                                lives = 0;
                                            }
                                            setSceneState(0);
                                            setGameState((byte) 4);
                                        }
                                        break;
                                    case 2:
                                        setPageState(4);
                                        break;
                                    case 3:
                                        setPageState(5);
                                        break;
                                    case 4:
                                        // Clearing running ends the loop after this pass and exits
                                        // the MIDlet.
                                        running = false;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 4:
                                if (isKeyPressed(1)) {
                                    helpPage = helpPage != 0 ? helpPage - 1 : 0;
                                    break;
                                }
                                if (isKeyPressed(2)) {
                                    helpPage = helpPage != helpPageCount - 1 ? helpPage + 1 : helpPageCount - 1;
                                    break;
                                }
                                if (isKeyPressed(8192)) {
                                    setPageState(0);
                                }
                                break;
                            case 5:
                                if (isKeyPressed(8192)) {
                                    setPageState(0);
                                }
                                break;
                            case 8:
                                if (isKeyPressed(8192)) {
                                    setPageState(0);
                                }
                                break;
                            case 11:
                                // Input is ignored while the chapter animation plays; confirming a
                                // locked chapter toggles chapterLockedNotice each time.
                                if (!chapterAnimating) {
                                    if (isKeyPressed(4)) {
                                        chapterCursor = chapterCursor != 0 ? chapterCursor - 1 : 2;
                                        chapterAnimating = true;
                                    } else if (isKeyPressed(8)) {
                                        chapterCursor = chapterCursor != 2 ? chapterCursor + 1 : 0;
                                        chapterAnimating = true;
                                    }
                                    if (isKeyPressed(8192)) {
                                        setPageState(0);
                                    }
                                    if (isKeyPressed(4096) || isKeyPressed(16)) {
                                        if (chaptersUnlocked[chapterCursor] != 0) {
                                            selectedChapter = chapterCursor;
                                            setPageState(12);
                                        } else if (!chapterLockedNotice) {
                                            chapterLockedNotice = true;
                                        } else {
                                            chapterLockedNotice = false;
                                        }
                                    }
                                }
                                break;
                            case 12:
                                if (isKeyPressed(1)) {
                                    // Up and down wrap over all five names; selectedLevel follows
                                    // the cursor only onto unlocked levels.
                                    levelCursor = levelCursor != 0 ? levelCursor - 1 : levelNames.length - 1;
                                    if (levelUnlocked[levelCursor] == 1) {
                                        selectedLevel = levelCursor;
                                    }
                                    break;
                                }
                                if (isKeyPressed(2)) {
                                    levelCursor = levelCursor != levelNames.length - 1 ? levelCursor + 1 : 0;
                                    if (levelUnlocked[levelCursor] == 1) {
                                        selectedLevel = levelCursor;
                                    }
                                    break;
                                }
                                if (!isKeyPressed(4096) && !isKeyPressed(16)) {
                                    if (isKeyPressed(8192)) {
                                        setPageState(0);
                                    }
                                    break;
                                }
                                // Starting goes to menuCanvas.select(1) instead unless GameCanvas2
                                // flag 1 is set or trialUnlocked is true.
                                if (!GameCanvas2.isFlagSet(1) && !trialUnlocked) {
                                    menuCanvas.select((byte) 1);
                                    break;
                                }
                                // stage becomes the selected level; level 0 resets the demo, and
                                // levels 1 to 4 activate missionTracker entries 0, 2, 4 and 6 with
                                // the second values 4, 3, 4 and 3.
                                if ((stage = selectedLevel) == 0) {
                                    DemoPlayer.resetDemo(0);
                                }
                                if (stage == 1) {
                                    // Without GameCanvas2 flag 1, menuCanvas.select(1) is called
                                    // and the lines below still start the level.
                                    if (GameCanvas2.isFlagSet(1)) {
                                        missionTracker.activateMission(0, 4);
                                    } else {
                                        menuCanvas.select((byte) 1);
                                    }
                                }
                                if (stage == 2) {
                                    missionTracker.activateMission(2, 3);
                                }
                                if (stage == 3) {
                                    missionTracker.activateMission(4, 4);
                                }
                                if (stage == 4) {
                                    missionTracker.activateMission(6, 3);
                                }
                                setSceneState(0);
                                setGameState((byte) 4);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        handleSceneInput();
                        break;
                    case 6:
                        // The saved gameState is restored inside the condition as soon as any key
                        // is pending, and a hidden scene then goes back to play. The press is not
                        // consumed, so the restored state can act on it in the next frame.
                        if (hasKeyPressed() && (gameState = stateBeforePause) == 4 && sceneState == 5) {
                            setSceneState(0);
                            if (idleEnabled) {
                                IdleTimer.enable();
                            }
                        }
                        break;
                    default:
                        break;
                }
                switch (gameState) {
                    case 4:
                        updateScene();
                        break;
                    case 7:
                        if (loadingMode == 1) {
                            try {
                                System.gc();
                                // While TaskRunner is busy, progress rises by 2 per frame and is
                                // pulled back on reaching 200, so the bar hovers near full; once
                                // idle, loadStep grows by 2 each frame. Example: idle from 100,
                                // progress goes 102, 106, 112 and reaches 200 in ten frames.
                                loadProgress += loadStep;
                                if (!TaskRunner.busy) {
                                    loadStep += 2;
                                }
                                if (loadProgress >= 200) {
                                    loadProgress = 200;
                                    if (!TaskRunner.busy) {
                                        // The full bar is painted and held for 500 ms before the
                                        // new state is entered.
                                        repaint();
                                        serviceRepaints();
                                        try {
                                            Thread.sleep(500L);
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                        try {
                                            enterState(TaskRunner.task);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // Every load except the menu load fades in from black.
                                        if (TaskRunner.task != 3) {
                                            fadeInActive = true;
                                            fadeAlpha = 255;
                                        }
                                        // The typewriter state is reset so the next dialog or tip
                                        // is wrapped afresh.
                                        resetDialog();
                                        dialogText = null;
                                        loadProgress = 0;
                                        loadStep = 2;
                                    } else {
                                        loadProgress -= loadStep;
                                    }
                                }
                                System.gc();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
                repaint();
                serviceRepaints();
                long elapsed = System.currentTimeMillis() - frameStart;
                Thread.yield();
                // Example: a frame that took 30 ms sleeps 50 ms plus frameDelay; a frame over 80
                // ms sleeps only 1 ms, so slow frames stretch the game rather than skip updates.
                if (elapsed < 80L) {
                    Thread.sleep(80L - elapsed + frameDelay);
                } else {
                    Thread.sleep(1L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Set after every pass; keyPressed clears it again.
            inputIdle = true;
        }
        ((MyMIDlet) MyMIDlet.midlet).exit();
    }

    /**
     * Clears the dialog and hint flags, the combo count and sceneState, and stops the idle timer.
     */
    private static void resetScene() {
        dialogOpen = false;
        hintActive = false;
        hintDismissed = false;
        player.comboCount = 0;
        hintKeyIcon = -1;
        sceneState = 0;
        if (idleTimer != null) {
            IdleTimer.disable();
        }
    }

    /**
     * Returns to a new game: stage, lives, mission progress, cleared stages, stage flags and items
     * are reset, playerInitialized is cleared so initScene sets the base stats again, and the idle
     * timer is restarted.
     */
    private static void resetGame() {
        playerInitialized = false;
        stage = 0;
        subStage = 0;
        selectedLevel = 0;
        lives = 0;
        MissionTracker.progressValue = 0;
        for (int i = 0; i < stageCleared.length; i++) {
            stageCleared[i] = 0;
        }
        for (int i = 0; i < stageFlags.length; i++) {
            stageFlags[i] = 1;
        }
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
        }
        resetScene();
        if (idleTimer != null) {
            IdleTimer.resetIdle();
            IdleTimer.enable();
        }
    }

    /**
     * Starts a white flash; updateFlash ends it on the third update, when flashTick passes
     * flashPeriod << 1 = 2.
     */
    public static void startFlash(int unused) {
        flashActive = true;
        flashPeriod = 1;
        flashTick = 0;
    }

    private static void updateFlash() {
        if (flashActive && ++flashTick > flashPeriod << 1) {
            flashTick = 0;
            flashActive = false;
        }
    }

    /**
     * The project has no sound code, so a music request does nothing.
     */
    static void playMusic(byte id) {
    }

    /**
     * Shakes for duration frames; updateShake vibrates for 50 ms each frame while vibrationEnabled
     * is true.
     */
    public static final void startShake(int unused, int duration) {
        shakeAmp = 2;
        shakeCount = duration;
        shakeActive = true;
        shakeTick = 0;
    }

    private static void updateShake() {
        if (shakeActive) {
            if (vibrationEnabled) {
                Display.getDisplay(MyMIDlet.midlet).vibrate(50);
            }
            if (shakeCount > 0) {
                shakeCount--;
                // cameraY goes 2, 0, 2, 0 as the sign flips, and is set to 0 when the count runs
                // out.
                cameraY += shakeAmp;
                shakeAmp = -shakeAmp;
                return;
            }
            shakeActive = false;
            cameraY = 0;
        }
    }

    /**
     * Frees every active spawn slot; the other columns of each row keep their values.
     */
    static void resetSpawnSlots() {
        for (int i = 0; i < spawnSlots.length; i++) {
            if (spawnSlots[i][0] >= 0) {
                spawnSlots[i][0] = -1;
            }
        }
    }

    /**
     * Puts every living enemy into state 4, frozen, with hit boxes built from the player's
     * position and direction; kill also sets its hp to 0. revivePlayer calls it without kill.
     */
    static void resetEnemies(boolean kill) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].isAlive()) {
                if (kill) {
                    enemies[i].setHp(0);
                }
                int[] state = {player.cursorX, player.cursorY, player.speed, player.direction, 1, 1, 0, 0, 0};
                enemies[i].setHitBoxes(state);
                enemies[i].setFrozen(true);
                enemies[i].setAction(4);
            }
        }
    }

    /**
     * True while any slot is active; updateCamera and the exit check both wait for it to turn
     * false.
     */
    private static boolean hasActiveSpawn() {
        for (int i = 0; i < spawnSlots.length; i++) {
            if (spawnSlots[i][0] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first entry whose baseX is -1, or -1 when the pool is full; every element of the
     * pool must be non-null.
     */
    static int findFreeSlot(GameState[] slots) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].baseX == -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends infoData row dataIndex into enemies[index]. Column 0 gives the kind and column 1 the
     * entry style: 0 and 1 start spawnOffset pixels left or right of the view, 2 to 5 use the
     * fixed x in column 4. Styles 2 and 5 replace column 5 with -200 and -250, style 4 with 0, and
     * style 3 keeps it with counter 0.
     */
    private static void spawnEnemy(int index, int dataIndex) {
        int stride = AlertDisplay.infoCount;
        int x = 0;
        short height = 0;
        short depth = 0;
        int direction = 0;
        switch (AlertDisplay.infoData[dataIndex * stride + 1]) {
            case 0:
                enemies[index].subState = 4;
                x = cameraX - enemies[index].spawnOffset;
                height = AlertDisplay.infoData[dataIndex * stride + 5];
                depth = AlertDisplay.infoData[dataIndex * stride + 6];
                break;
            case 1:
                enemies[index].subState = 4;
                x = cameraX + 240 + enemies[index].spawnOffset;
                height = AlertDisplay.infoData[dataIndex * stride + 5];
                depth = AlertDisplay.infoData[dataIndex * stride + 6];
                break;
            case 2:
                enemies[index].subState = 4;
                direction = 0;
                x = AlertDisplay.infoData[dataIndex * stride + 4];
                height = -200;
                depth = AlertDisplay.infoData[dataIndex * stride + 6];
                break;
            case 3:
                enemies[index].subState = 0;
                x = AlertDisplay.infoData[dataIndex * stride + 4];
                height = AlertDisplay.infoData[dataIndex * stride + 5];
                depth = AlertDisplay.infoData[dataIndex * stride + 6];
                break;
            case 4:
                enemies[index].subState = 4;
                x = AlertDisplay.infoData[dataIndex * stride + 4];
                height = 0;
                depth = AlertDisplay.infoData[dataIndex * stride + 6];
                break;
            case 5:
                enemies[index].subState = 2;
                x = AlertDisplay.infoData[dataIndex * stride + 4];
                height = -250;
                depth = AlertDisplay.infoData[dataIndex * stride + 6];
                break;
            default:
                break;
        }
        // The enemy faces direction 1 when it starts left of the player and 0 otherwise.
        if (x < player.cursorX) {
            direction = 1;
        }
        enemies[index].spawn(index, AlertDisplay.infoData[dataIndex * stride], 20, x, height, depth, direction,
                AlertDisplay.infoData[dataIndex * stride + 7], AlertDisplay.infoData[dataIndex * stride + 8]);
        // Feeds the exit check in updateScene, which waits for it to reach enemyTotal.
        spawnedCount++;
    }

    /**
     * lives stops at -1, the value updateScene reads as no lives left.
     */
    public static void loseLife() {
        if (lives >= 0) {
            lives--;
        }
    }

    /**
     * Restores full hp, respawns the player at x facing direction and freezes living enemies in
     * state 4 around the player.
     */
    public static void revivePlayer(int x, int y, int direction) {
        player.setHp(player.getMaxHp());
        player.spawn(0, 0, 20, x, 0, direction, 1);
        resetEnemies(false);
        System.out.println("relive role,remain life=" + lives);
    }

    /**
     * Prepares a scene after loading: resets counters, camera, spawn tables and dialog flags, sets
     * base player stats only the first time, places the player at x -28 with hitFlag so it walks
     * in, and fills every pool with new objects. AlertDisplay.infoData must already hold the
     * scene's rows, since enemyTotal comes from its length.
     */
    private static void initScene() {
        System.out.println("initscene  ===================");
        npcIndex = 0;
        widgetIndex = 0;
        dialogOpen = false;
        hintActive = false;
        dialogActive = false;
        dialogVisible = false;
        hintDismissed = false;
        sceneEventFlag = false;
        cameraX = 0;
        cameraY = 0;
        // Example: 60 values with an infoCount of 10 give six rows, so enemyTotal is 6.
        enemyTotal = (enemySpawned = new int[AlertDisplay.infoData.length / AlertDisplay.infoCount]).length;
        spawnedCount = 0;
        System.out.println("enemyTotal = " + enemyTotal);
        for (int i = 0; i < spawnSlots.length; i++) {
            for (int j = 0; j < spawnSlots[i].length; j++) {
                spawnSlots[i][j] = -1;
            }
        }
        if (!playerInitialized) {
            playerInitialized = true;
            player.setMaxHp(100);
            player.setHp(player.getMaxHp());
            player.setMaxEnergy(200);
            player.maxExperience = 200;
            player.setEnergy(0);
            player.setMaxAttack(100);
            System.out.println("get max attack = " + player.getMaxAttack());
            player.setAttack(10);
            System.out.println("getattack = " + player.getAttack());
            player.setDefense(1);
            player.setScore(0);
            player.experience = 0;
            player.maxCombo = 0;
            player.killCount = 0;
            player.playerLevel = 0;
        }
        player.recoverTimer = 350;
        player.spawn(0, 0, 0, -28, 0, 245, 1);
        player.hitFlag = true;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new AlertDisplay();
        }
        for (int i = 0; i < cleanups.length; i++) {
            cleanups[i] = new Cleanup();
        }
        for (int i = 0; i < npcs.length; i++) {
            npcs[i] = new NpcSprite();
        }
        for (int i = 0; i < animations.length; i++) {
            animations[i] = new AnimatedSprite();
        }
        for (int i = 0; i < goods.length; i++) {
            goods[i] = new GoodsItem();
        }
        for (int i = 0; i < npcs.length; i++) {
            npcs[i] = new NpcSprite();
        }
        for (int i = 0; i < widgets.length; i++) {
            widgets[i] = new Widget();
        }
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new EffectPlayer();
        }
        // Stage 4 starts 60 snow flakes, which drawGame draws on that stage.
        if (stage == 4) {
            SnowEffect.resetFlakes(60);
        }
        clearTimer = 0;
        System.gc();
    }

    /**
     * Loads only entries still null, so repeated calls are cheap.
     */
    private static void loadMenuOverlay() {
        for (int i = 0; i < menuOverlayImages.length; i++) {
            if (menuOverlayImages[i] == null) {
                menuOverlayImages[i] = GraphicsUtil.loadImage("/mainmenu/3.png");
            }
        }
    }

    private static void loadButtonImages() {
        for (int i = 0; i < buttonImages.length; i++) {
            if (buttonImages[i] == null) {
                buttonImages[i] = GraphicsUtil.loadImage("/button/" + i + ".png");
            }
        }
    }

    private static void loadMainMenuImages() {
        for (int i = 0; i < mainMenuImages.length; i++) {
            if (mainMenuImages[i] == null) {
                mainMenuImages[i] = GraphicsUtil.loadImage("/mainmenu/" + i + ".png");
            }
        }
    }

    /**
     * Drops main menu images to save memory but keeps entry 7, which drawTileRow still draws under
     * dialogs during play.
     */
    public static void releaseMainMenuImages() {
        for (int i = 0; i < mainMenuImages.length; i++) {
            if (i != 7) {
                mainMenuImages[i] = null;
            }
        }
    }

    static void loadComboImages() {
        for (int i = 0; i < comboImages.length; i++) {
            if (comboImages[i] == null) {
                comboImages[i] = GraphicsUtil.loadImage("/lianji/L" + i + ".png");
            }
        }
    }

    private static void loadLoadImages() {
        for (int i = 0; i < loadImages.length; i++) {
            if (loadImages[i] == null) {
                loadImages[i] = GraphicsUtil.loadImage("/load/L" + i + ".png");
            }
        }
    }

    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Loads the HUD images and the forward image once each.
     */
    public static void loadHudImages() {
        for (int i = 0; i < hudImages.length; i++) {
            if (hudImages[i] == null) {
                hudImages[i] = GraphicsUtil.loadImage("/statebar/S" + i + ".png");
            }
        }
        if (forwardImage == null) {
            forwardImage = GraphicsUtil.loadImage("/forward.png");
        }
    }

    /**
     * The first two game menu images are loaded once; slot 2, the frame and the text strip are
     * loaded again on every call.
     */
    public static void loadGameMenuImages() {
        for (int i = 0; i < gameMenuImages.length - 1; i++) {
            if (gameMenuImages[i] == null) {
                gameMenuImages[i] = GraphicsUtil.loadImage("/gamemenu/G" + i + ".png");
            }
        }
        gameMenuImages[2] = GraphicsUtil.loadImage("/mainmenu/11.png");
        menuFrameImage = GraphicsUtil.loadImage("/gamemenu/B0.png");
        menuTextImage = GraphicsUtil.loadImage("/gamemenu/str0.png");
    }

    /**
     * Opens a dialog with the first form-feed segment of text. The segment must start with two
     * digits, since parseInt of anything else throws. Example: "99Hello\fBye" shows "Hello" and
     * keeps "Bye" for later, while "01Hi" is shown as it stands.
     */
    public static void startDialog(int id, String text) {
        dialogActive = true;
        dialogVisible = true;
        dialogId = id;
        dialogSource = text;
        // A leading "99" marks a segment whose two-digit prefix is dropped
        if (Integer.parseInt((dialogText = takeDialogSegment()).substring(0, 2)) == 99) {
            dialogText = dialogText.substring(2);
        }
    }

    /**
     * Shows a mission hint as a dialog in sceneState 7, as DemoPlayer does for its dialogs.
     */
    static void showHint(int id, String text) {
        sceneState = 7;
        startDialog(id, text);
    }

    /**
     * The first press reveals the rest of the page; a press on a finished page moves to the next
     * page, and on the last line takes the next segment with its first two characters cut, or
     * closes the dialog and returns to play when no source is left.
     */
    private static void advanceDialog() {
        int debugStep = 0;
        try {
            if (!dialogActive && !dialogVisible) {
                return;
            }
            if (dialogPageDone) {
                // Example: 5 lines at 2 per page allow pages 0, 1 and 2, since 5 / 2 is 2.
                if (dialogLineCount != -1 && dialogPage < dialogLineCount / dialogLinesPerPage) {
                    dialogPage++;
                    dialogPageDone = false;
                }
                if (dialogLine == dialogLineCount - 1) {
                    if (dialogSource.equals("")) {
                        dialogText = null;
                        dialogActive = false;
                        dialogVisible = false;
                        AlertDisplay.shotFired = false;
                        setSceneState(0);
                    } else {
                        dialogText = takeDialogSegment().substring(2);
                    }
                    debugStep = 3;
                    resetDialog();
                }
                return;
            }
            // Show the whole current page at once
            if (dialogLineCount <= dialogLinesPerPage * (dialogPage + 1)) {
                dialogLine = dialogLineCount - 1;
            } else {
                dialogLine = (dialogPage + 1) * dialogLinesPerPage - 1;
            }
            debugStep = 1;
            dialogChar = dialogLines[dialogLine].length();
        } catch (Exception ex) {
            System.out.println("dialog  error = " + ex + debugStep);
        }
    }

    // Takes the text up to the next form feed from the pending dialog source
    private static String takeDialogSegment() {
        // Example: "A\fB" returns "A" and leaves "B"; the next call returns "B" and leaves an
        // empty source. With no source left the loop does not run and the source itself is
        // returned.
        for (int i = 0; i < dialogSource.length(); i++) {
            if (dialogSource.charAt(i) == '\f') {
                String segment = dialogSource.substring(0, i);
                dialogSource = dialogSource.substring(i + 1);
                return segment;
            }
            if (i == dialogSource.length() - 1) {
                String segment = dialogSource.substring(0);
                dialogSource = "";
                return segment;
            }
        }
        return dialogSource;
    }

    /**
     * Wraps text into dialogLines on the first call after a reset, when dialogLineCount is 0; each
     * later call reveals one more character, moves to the next line when one is full and marks the
     * page done at its last line. Earlier lines of the page are drawn whole, every line with a
     * black shadow one pixel up and left.
     */
    private static void drawTypewriter(Graphics g, String text, int x, int y, int linesPerPageCount, int maxWidth,
                                       int lineGap, int unused, int color) {
        dialogLinesPerPage = linesPerPageCount;
        // Same wrapping as wrapText, but into dialogLines, which holds at most 20 lines.
        if (dialogLineCount == 0) {
            Font lineFont = font;
            String rest = text;
            int lastEnd = 1;
            try {
                while (!rest.equals("")) {
                    int end;
                    if ((end = rest.indexOf("\n")) > 0 && lineFont.stringWidth(rest.substring(0, end - 1)) >= maxWidth) {
                        end = -1;
                    }
                    if (end == -1) {
                        if (lastEnd > rest.length()) {
                            end = rest.length();
                        } else {
                            end = lastEnd;
                            int step = lineFont.stringWidth(rest.substring(0, end)) > maxWidth ? -1 : 1;
                            if (end < rest.length()) {
                                // Move the break until the line just fits
                                while ((lineFont.stringWidth(rest.substring(0, end)) > maxWidth
                                        || lineFont.stringWidth(rest.substring(0, end + 1)) <= maxWidth)
                                        && (end += step) != rest.length()) {
                                }
                            }
                        }
                    }
                    lastEnd = end;
                    dialogLineCount++;
                    dialogLines[dialogLineCount - 1] = rest.substring(0, end);
                    if (end == rest.length()) {
                        rest = "";
                        continue;
                    }
                    if ((rest = rest.substring(end)).substring(0, 1).equals("\n")) {
                        rest = rest.substring(1);
                    }
                }
            } catch (Exception ex) {
                System.out.println("getSubsection:" + ex);
            }
        }
        if (dialogChar >= dialogLines[dialogLine].length()) {
            if (dialogLine < dialogLinesPerPage - 1 + dialogPage * dialogLinesPerPage) {
                dialogLine++;
                dialogChar = 0;
            } else {
                dialogPageDone = true;
            }
            // Past the last line the text is shown complete and the page marked done.
            if (dialogLine >= dialogLineCount) {
                dialogLine = dialogLineCount - 1;
                dialogChar = dialogLines[dialogLine].length();
                dialogPageDone = true;
            }
        } else {
            dialogChar++;
        }
        String shown = dialogLines[dialogLine].substring(0, dialogChar);
        // When no new character appeared since the last call, loadingMode switches to 1, so the
        // loading screen replaces the typed tip with the runner and bar.
        if (lastDialogText.length() == shown.length()) {
            loadingMode = 1;
        }
        // currentLine is the revealing line's row within its page; the rows above it are drawn in
        // full.
        int currentLine = dialogLine % dialogLinesPerPage;
        for (int i = 0; i < currentLine; i++) {
            g.setColor(0);
            g.drawString(dialogLines[i + dialogPage * dialogLinesPerPage], x - 1,
                    y + i * (font.getHeight() + lineGap) - 1, 20);
            g.setColor(color);
            g.drawString(dialogLines[i + dialogPage * dialogLinesPerPage], x, y + i * (font.getHeight() + lineGap), 20);
        }
        g.setColor(0);
        g.drawString(shown, x - 1, y + currentLine * (font.getHeight() + lineGap) - 1, 20);
        g.setColor(color);
        g.drawString(shown, x, y + currentLine * (font.getHeight() + lineGap), 20);
        lastDialogText = shown;
    }

    /**
     * Splits text into lines no wider than maxWidth in lineFont. A newline ends a line when the
     * text before it fits; otherwise the break starts at the previous line's length and moves one
     * character at a time until the line fits and one more character would not. Breaks can fall
     * inside words, and a newline at a break is dropped.
     */
    private static String[] wrapText(String text, Font lineFont, int maxWidth) {
        Vector lines = new Vector();
        String rest = text;
        int lastEnd = 1;
        try {
            while (!rest.equals("")) {
                int end;
                // The width test uses end - 1, so it leaves out the character just before the
                // newline.
                if ((end = rest.indexOf("\n")) > 0 && lineFont.stringWidth(rest.substring(0, end - 1)) >= maxWidth) {
                    end = -1;
                }
                if (end == -1) {
                    // When the rest is shorter than the previous line, it becomes the final line
                    // as it is.
                    if (lastEnd > rest.length()) {
                        end = rest.length();
                    } else {
                        end = lastEnd;
                        // step is -1 when the previous length is already too wide and +1
                        // otherwise; the search also stops at the end of the text.
                        int step = lineFont.stringWidth(rest.substring(0, end)) > maxWidth ? -1 : 1;
                        if (end < rest.length()) {
                            // Move the break until the line just fits
                            while ((lineFont.stringWidth(rest.substring(0, end)) > maxWidth
                                    || lineFont.stringWidth(rest.substring(0, end + 1)) <= maxWidth)
                                    && (end += step) != rest.length()) {
                            }
                        }
                    }
                }
                lastEnd = end;
                lines.addElement(rest.substring(0, end));
                if (end == rest.length()) {
                    rest = "";
                    continue;
                }
                if ((rest = rest.substring(end)).substring(0, 1).equals("\n")) {
                    rest = rest.substring(1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Clears all typewriter state and gives a fresh 20-line array, so the next drawTypewriter call
     * wraps its text again.
     */
    static void resetDialog() {
        dialogLinesPerPage = 0;
        dialogPage = 0;
        dialogLine = 0;
        dialogChar = 0;
        dialogPageDone = false;
        dialogLineCount = 0;
        dialogLines = null;
        dialogLines = new String[20];
        System.gc();
    }

    /**
     * A full screen, 240 by 320 ints, of black at alpha fadeAlpha, rebuilt for every painted fade
     * frame.
     */
    private static int[] createFadeBuffer() {
        int[] data = new int[76800];
        for (int i = 0; i < 76800; i++) {
            data[i] = fadeAlpha << 24;
        }
        return data;
    }

    // Square mask that is opaque black outside a circle and mostly clear inside
    private static int[] createCircleMask(int radius) {
        // The mask is 2r by 2r: radius 70 gives 140 * 140 = 19600 pixels. A pixel is outside when
        // its squared distance from (r, r) exceeds r squared, so no square root is needed.
        int[] mask = new int[radius * 4 * radius];
        for (int i = 0; i < radius * 4 * radius; i++) {
            int row = i / (radius * 2);
            int col = i % (radius * 2);
            if ((radius - row) * (radius - row) + (radius - col) * (radius - col) > radius * radius) {
                mask[i] = -16777216;
            } else {
                mask[i] = 335544320;
            }
        }
        return mask;
    }

    private void resetCutout() {
        cutoutRadius = 120;
        cutoutX = 0;
        cutoutY = 40;
    }

    /**
     * Shrinks the radius by 2 per frame down to 70 and moves the corner by 2, keeping the centre
     * at (120, 160): corner 0 plus radius 120 at the start and, 25 frames later, corner 50 plus
     * radius 70.
     */
    private void shrinkCutout() {
        int previousRadius = cutoutRadius;
        cutoutRadius -= 2;
        if (cutoutRadius <= 70) {
            cutoutRadius = 70;
        }
        if (previousRadius > cutoutRadius) {
            cutoutX += 2;
            cutoutY += 2;
        }
        if (previousRadius < cutoutRadius) {
            cutoutX -= 2;
            cutoutY -= 2;
        }
    }

    /**
     * Shows forwardImage at the right edge on 11 of every 12 frames, hiding it when forwardBlink
     * is 0.
     */
    private void drawForward(Graphics g) {
        forwardBlink++;
        if (forwardBlink > 11) {
            forwardBlink = 0;
        }
        if (forwardBlink % 12 != 0) {
            g.drawImage(forwardImage, 240 - GraphicsUtil.imageWidth(forwardImage), 100, 20);
        }
    }

    /**
     * Draws a three-line triangle at y while blinkOn allows: direction 0 widens downward and
     * points up, 1 widens upward and points down, 2 and 3 point sideways.
     */
    private static void drawArrow(Graphics g, int x, int y, int direction, int color) {
        g.setClip(0, 0, 240, 320);
        g.setColor(13943916);
        if (blinkOn(3)) {
            switch (direction) {
                case 0:
                    for (int i = 0; i < 3; i++) {
                        g.drawLine(120 - i, y + i, i + 120, y + i);
                    }
                    break;
                case 1:
                    for (int i = 0; i < 3; i++) {
                        g.drawLine(120 - i, y - i, i + 120, y - i);
                    }
                    break;
                case 2:
                    for (int i = 0; i < 3; i++) {
                        g.drawLine(i + 120, y - i, i + 120, y + i);
                    }
                    break;
                case 3:
                    for (int i = 0; i < 3; i++) {
                        g.drawLine(120 - i, y - i, 120 - i, y + i);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts the combo number back at x 125 while a combo count is running; comboTable.length / 3 is
     * 3, so the second test is false.
     */
    public static void resetCombo() {
        if (player.comboCount > 0 || 0 >= comboTable.length / 3) {
            comboIndex = 0;
            comboX = 125;
        }
    }

    private static void updateCrit() {
        try {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].attacked && (GraphicsUtil.randomIndex(100) > 95 || critFrame > 0)) {
                    if (++critFrame > 2) {
                        critFrame = 0;
                    } else {
                        critFrame++;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("drawBaoJi " + ex + " lianjiFrame " + critFrame);
        }
    }

    /**
     * Fade-out raises alpha by 10 per frame and at 255 switches to nextPage and starts the
     * fade-in, which lowers alpha by 10 from 255 back to 0. Each step allocates a full-screen
     * buffer.
     */
    private void updateFade(Graphics g, byte nextPage) {
        g.setClip(0, 0, 240, 320);
        if (!fadeOutDone) {
            int[] data = new int[76800];
            for (int i = 0; i < data.length; i++) {
                data[i] = fadeOutAlpha << 24;
            }
            g.drawRGB(data, 0, 240, 0, 0, 240, 320, true);
            // Alpha goes 0, 10 and so on to 250, then 260 ends the fade-out after 26 frames.
            if ((fadeOutAlpha += 10) >= 255) {
                fadeOutAlpha = 0;
                fadeOutDone = true;
                fadeInDone = false;
                setPageState(nextPage);
            }
        }
        if (!fadeInDone) {
            int[] data = new int[76800];
            for (int i = 0; i < data.length; i++) {
                data[i] = fadeInAlpha << 24;
            }
            g.drawRGB(data, 0, 240, 0, 0, 240, 320, true);
            if ((fadeInAlpha -= 10) <= 0) {
                fadeInAlpha = 255;
                fadeInDone = true;
            }
        }
    }

    /**
     * markerTick runs 1 and 2 with frame 0, then 3 switches to frame 1 and jumps to -2, and -1 and
     * 0 keep frame 1, so frame 0 lasts two frames and frame 1 three. The key icon is column
     * keyFrame of a 12-column strip and sits 7 pixels lower in frame 1.
     */
    private void drawKeyHint(Graphics g, int x, int y, int keyFrame) {
        markerTick++;
        if (markerTick > 0 && markerTick < 3) {
            markerFrame = 0;
        } else if (markerTick > 0) {
            markerFrame = 1;
            markerTick = -2;
        }
        GraphicsUtil.drawRegionMode(g, 0 + hudImages[5].getWidth() / 2 * markerFrame, 0, hudImages[5].getWidth() / 2,
                hudImages[5].getHeight(), x, 160, 0, hudImages[5]);
        GraphicsUtil.drawRegionMode(g, 0 + hudImages[6].getWidth() / 12 * keyFrame, 0, hudImages[6].getWidth() / 12,
                hudImages[6].getHeight(), x + 11, 160 + markerFrame * 7 + 3, 0, hudImages[6]);
        g.setClip(0, 0, 240, 320);
        g.drawImage(hudImages[7], x + 34, 170, 20);
    }
}
