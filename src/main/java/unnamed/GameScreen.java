package unnamed;

import com.nokia.mid.sound.Sound;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// Player car physics, state changes and particle spawning of the game canvas.
/**
 * The game canvas, reached through the static instance field. Handles state changes and menu
 * input.
 *
 * Game canvas that draws every screen from one paint method, choosing by getState() and, in race
 * state 5, by raceState. Layout constants assume a 208 × 208 screen.
 *
 * Main race canvas. Many race-state fields are static, so every instance shares them, including
 * paceSpeed, paceLine, the dodgeRight/dodgeLeft dodge flags and the per-car target offsets in
 * targetGaps.
 *
 * Game canvas running a fixed-rate loop of about 143 ms per frame. Each frame applies a pending
 * command, snapshots key state, runs a slice of queued loading steps, updates the current screen
 * or race, repaints, handles pause, and sleeps out the rest of the frame.
 *
 * Because it implements Runnable, this canvas supplies the run() method that a Thread executes
 * when this object is passed to it.
 */
public final class GameScreen extends GameCanvas implements Runnable {
	/**
	 * Marked volatile so a write from one thread, such as clearing this flag, is seen by another
	 * thread without synchronization.
	 */
	volatile boolean running;
	/**
	 * Volatile only guarantees that writes are visible across threads. A compound update such as
	 * setting or clearing one bit is a separate read and write, so it is not atomic.
	 */
	volatile int pressedKeys;
	private Object lock;
	/**
	 * Static fields belong to the class, not to an object. Their values persist across every
	 * GameScreen created while the class stays loaded, so a new screen starts with whatever the
	 * last one left.
	 */
	protected static short[] thresholds;
	protected static boolean charging;
	protected static int energy;
	private static byte[] pakData;
	private static int[] intBuffer;
	private static short[] riderTable;
	private static int[] bandTable;
	private static short[][] levelTable;
	private static int[] indexTable;
	private static boolean drifting;
	private static short[][] pitStopTable;
	private static short[][] rowTable;
	private static int driftPenalty;
	private static int[] resultTable;
	private static int trackSegment;
	private static boolean satisfied;
	private static boolean[] enabledFlags;
	private static int zoom;
	private static boolean achieved;
	private static int hudTrim;
	private static int hudCount;
	private static int vignette;
	private static int hudScroll;
	private static int globalState;
	private static int minimapHeight;
	private static int minimapY;
	/**
	 * Starts at -1 instead of the default 0. Until it is first assigned, it cannot equal any valid
	 * array index.
	 */
	private static int lastEffect = -1;
	public static Random random;
	public static long[] timestamps;
	public static short[] curveTable;
	public static int[][] gridTable;
	public static int[] keyMap;
	/**
	 * Static, so every reader of GameScreen.instance sees the same single reference. A new screen
	 * replaces it only when something assigns it.
	 */
	public static GameScreen instance;
	/**
	 * The explicit false matches the default a static boolean would get anyway.
	 */
	public static boolean paused = false;
	public static int[] bestTimes;
	public static AnimSprite[] sprites;
	public static int[] scoreTable;
	public static int bestDistance;
	public static int lastSlot;
	public static int cache;
	public static int savedScore;
	public static int defaultIndex;
	/**
	 * The only static int here with a non-zero starting value. Code that resets statics by hand
	 * has to restore this exact figure rather than zero.
	 */
	public static int playerDepth = 20480;
	public static int chosenLaps;
	public static int cameraY;
	static int battle;
	static int baseY;
	protected char[][][] textPages;
	protected int[] positionsX;
	protected int[] positionsY;
	protected short[] cursor;
	protected boolean seasonOver;
	protected AnimSprite cursorSprite;
	protected int[][] frameCoords;
	protected int cameraX;
	protected boolean introDone;
	protected int[][] carPos;
	protected boolean imageReady;
	protected char[] labelText;
	protected int carRank;
	protected int segmentCount;
	protected int trackDepth;
	private int[] scratch;
	private AnimSprite hudSheet;
	private Thread gameThread;
	private char[][] textLines;
	private short[] speedValues;
	private short[] accelCurve;
	private char[][] menuLines;
	private AnimSprite font;
	private boolean crashed;
	private int viewWidth;
	private int viewHeight;
	private int hudLap;
	private char[][] helpLines;
	private int[] offsets;
	private int option;
	private Vector queue;
	private int lineCount;
	private int timer;
	private int heat;
	private int points;
	private long currentTime;
	private boolean driftActive;
	private int pageItem;
	private int node;
	private long lastFrameTime;
	private Vector entries;
	private int savedKey;
	private int keys;
	private int textY;
	private int removedCount;
	private int goToId;
	private int pageSpeed;
	private int pageOther;
	private int overtakeCount;
	private int eventLevel;
	private int lastTotal;
	private int health;
	private int maxHealth;
	private int[] carOrder;
	private boolean bufferReady;
	private int[] laneRacePos;
	private int roads;
	private byte[] extraBytes;
	private byte[] rocketAmmo;
	private AnimSprite bodyFont;
	private int mapExtra;
	private int time;
	private short[] carIds;
	private int breakTimer;
	private int maxPosDiff;
	private int[] cornerData;
	private int countdownEnd;
	private int countdownCounter;
	private int countdownSpeed;
	private int lastPlace;
	private boolean brightness;
	private int maxTime;
	private int collectedCup;
	private int leaderSpeed;
	private int vibrateStartTimer;
	private int timeAttackTime;
	private int timeLimit;
	private int checkpointPlace;
	private int speedOffset;
	private int maxSteeringValue;
	private int baseKeys;
	private int clearedLevels;
	private int distanceLastCollected;
	private int[] unchangedStreak;
	private byte[] byteRows;
	private int pageCount;
	private boolean animated;
	private int[] sharpnessTable;
	private int savedCount;
	private int pagePreferenceCount;
	private short[] gapTable;
	private short[] progressTable;
	private int[] racePointsData;
	private short[] brakeTable;
	private int currentDepth;
	private long blinkTime;
	private AnimSprite bigFont;
	private int cursorY;
	private int cursorYGoal;
	private int markY;
	private AnimSprite[] menuSprites;
	private short[] pitSpeedTable;
	private int markYGoal;
	private byte[] byteTable;
	private int previewEndTimer;
	private short[] positionCache;
	private int[] prevPositions;
	private byte[] flagBytes;
	private int[] bestPositions;
	private int collectedIndex;
	private byte[] levelBytes;
	private int[] distToBar;
	private AnimSprite[] iconSprites;
	private AnimSprite[] carSprites;
	private int overtakePenalty;
	private int[] standingsData;
	private String[] messages;
	private int additionalLaps;
	private byte[] saveData;
	private String statusText;
	private int lastHealth;
	private int limitTime;
	private byte[] recordData;
	private int dodgeTarget;
	private int[] extraInts;
	private short[] aiRankTable;
	private short[] oldPositions;
	private short[] leaderboard;
	private int scoreLimit;
	private int curveLeft;
	private int extraTime;
	private int[] residueCache;
	private short[] dropoffSpeedTable;
	private short[][] frameRows;
	private int heatLimit;
	private byte[] soundData;
	private int rocketsLeft;
	private int[] curbMidTable;
	private char[] bottomText;
	private int middleLineWidth;
	private char[] titleText;
	private int middleLineHeight;
	private int maxTimeLeft;
	private int[] carStates;
	private int carSprint;
	private int crashInvulnerability;
	private int resetFrames;
	private int ownRank;
	private long resumeTime;
	private boolean retired;
	private int permanentTimeBonus;
	private AnimSprite accentFont;
	private int flagLimit;
	private int[] carCooldowns;
	private int currentWeather;
	private int dayTime;
	private char[][] creditLines;
	private int endRank;
	private int maxCollision;
	private int[] carResults;
	private int driftDelay;
	private int roadHardness;
	private AnimSprite smallFont;
	private int trackMaxSpeed;
	private AnimSprite boldFont;
	private int trackLength;
	private AnimSprite hudElements;
	private int[] carPlaces;
	private AnimSprite bigSheet;
	private int baseTimeLeft;
	private AnimSprite activeSource;
	private int roadColor;
	private boolean soundOff;
	private int crashCooldown;
	private int[] carLastPlaces;
	private AnimSprite infoMenu;
	private int markDepth;
	private int[] carLaps;
	private int middleLineY;
	private char[] scoreText;
	private int laneWidth;
	private char[] timeText;
	private int bubbleCount;
	private char[] lapText;
	private int bubbleX;
	private char[] speedText;
	private int bubbleSpeed;
	private char[] rankText;
	private char[] infoText;
	private Image galleryImage;
	private Image eventImage;
	private char[] menuText;
	private Image logoImage;
	private char[] footerText;
	private int bubbleChance;
	private int bonusChance;
	private int bubbleY;
	private int bubbleLimit;
	private int vignetteStart;
	private int vignetteColor;
	private int bubbleOffset;
	private int vibrateTimer;
	private int punchPower;
	private int heatRate;
	private int frameDelay;
	private int vignetteTimer;
	private int endTimer;
	private int endDelay;
	private int curveBase;
	private int curbDepth;
	private int ownLastPos;
	private int maxLaps;
	private int heatPenalty;
	private int lastOtherPos;
	private int timeLeft;
	private int hudCleanTime;
	private int maxHeat;
	private int bestSpeed;
	public char[] entryText;
	public char[] captionText;
	public int[] soundIds;
	public Sound[] sounds;
	public byte[] tuneData;
	public int volume;
	public int menuIndex;
	public char[] statusChars;
	public int selection;
	public AnimSprite mainSprite;
	public boolean shown;
	public int frame;
	public char[] bufferText;
	public int canvasWidth;
	public int canvasHeight;
	public int topMargin;
	public int[] itemX;
	public int[] itemY;
	public int itemCount;
	public int selectedItem;
	public int level;
	public boolean confirmed;
	public int maxNameLength;
	public int language;
	public AnimSprite headerSprite;
	public short[] cursorPositions;
	public int keyCode;
	public int lastKey;
	public Image screenImage;
	public int scrollY;
	public int scrollMax;
	public boolean menuOpen;
	public boolean suspended;
	public AnimSprite badge;
	public int bonus;
	public boolean done;
	public boolean pass;
	public int cursorColumn;
	public int addY;
	public int boostAccel;
	public int speedAdd;
	char[] nameBuffer;
	char[] promptText;
	String roadName;
	String recordTitle;
	boolean saved;
	AnimSprite arrowSprite;
	AnimSprite roadSprite;
	int hudTimeOffset;
	String recordText;
	char[][] tableLines;
	char[] valueText;
	char[] labelChars;
	int[] levelTimes;
	short[] finalPoints;
	int maxCollisionLimit;
	boolean blinkingBackground;
	int roadHardnessLimit;
	int overheatIndicatorY;
	int speedLimit;
	int maxHeatLevel;
	int menuTop;
	int menuBottom;
	String myLevel;
	int progress;
	int lineHeight;
	int[][] gridPositions;
	AnimSprite helpMenu;
	Image offscreenImage;
	int goalValue;
	boolean goToExit;
	char[][] optionLines;
	int optionCount;
	int startX;
	int startY;
	int spacing;
	AnimSprite[] digitSprites;
	int repeatDelay;
	boolean anim;
	int[] rewardTable;
	int currentTrack;
	int[] trackOrder;
	int[] unlockOrder;
	int[][] recordTable;
	int recordIndex;
	int recordCount;
	Object pendingObject;
	int imageOffset;
	AnimSprite eventSprite;
	AnimSprite pointerSprite;
	AnimSprite backgroundSprite;
	int waitFrames;
	int dragX;
	int dragY;
	int fadeLevel;
	int fadeStep;
	int extraDelay;
	int carColor;
	AnimSprite ridersMenu;
	AnimSprite riderFont;
	int splitIndex;
	int medal;
    /**
     * volatile so that a value written by one thread is seen at once by any other thread reading
     * it.
     */
    volatile int frameTick;
    private static byte[] packedBytes;
    private static int[] packedInts;
    private static short[] packedShorts;
    private static int[] lookupTable;
    private static short[] lookupOffsets;
    private static int[] lookupValues;
    private static int[] palette;
    private static int paletteSize;
    public static int[] sharedValues;
    public static boolean started = false;
    static boolean staticReady;
    protected AnimSprite trackSprite;
    protected int steerSpeed;
    protected int steerAngle;
    private int[] riderStats;
    private AnimSprite riderSprite;
    private short[] segmentHeights;
    private int[] segmentColors;
    private int[] segmentLengths;
    private int heatIndex;
    private int pendingScreen;
    private int replyScreen;
    private int lineOffset;
    private int distance;
    private int[] trackCurves;
    private int[] columnOffsets;
    private byte[] frameSequence;
    private boolean autoScroll;
    private int menuTimer;
    private byte[] sceneryTypes;
    private int[] trackHeights;
    private short[] sceneryOffsets;
    private AnimSprite[] animations;
    private short[] sceneryX;
    private byte[] sceneryFlags;
    private short[] carSpeeds;
    private int[] barColors;
    private int[] bannerColors;
    private AnimSprite[] bikeSprites;
    private short[] frameOffsets;
    private short[] bonusNodes;
    private byte[] roadColumns;
    private int pausedScreen;
    private boolean bannerShown;
    private int[] columnCounts;
    private char[] labelOk;
    private char[] labelBack;
    private char[] labelSelect;
    private char[] labelYes;
    private char[] labelNo;
    private char[] labelEdit;
    private char[] labelContinue;
    public char[] passwordText;
    public boolean newAccount;
    public char[] softKeyLeft;
    public char[] softKeyRight;
    public AnimSprite activeMenu;
    public boolean optionEnabled;
    public int screenId;
    public char[] currentText;
    public int[] charOffsets;
    public short[] itemIds;
    public boolean nameEntered;
    char[] playerName;
    long startTime;
    String serverType;
    boolean communityReady;
    int menuCount;
    int[] finishOrder;
    boolean inCareer;
    int savedLevelIndex;
    int savedTrackIndex;
    int levelIndex;
    int trackIndex;
    int profileSlot;
    int carCount;
    Image backgroundImage;
    AnimSprite[] menuItems2;
    int selectedMode;
    AnimSprite titleSprite;
    AnimSprite logoSprite;
    AnimSprite splashSprite;

	public static int[] bufferCache;

	static boolean autoThrottle;

	protected boolean newLapRecord;

	protected char[] charBuf;

	private AnimSprite player;

	private short[] seasonPoints;

	private short[] bonusList;

	private char[][] upperKeys;

	private int pendingAction;

	private char[][] lowerKeys;

	private StringBuffer cheatInput;


	private long delayElapsed;

	private int cameraX2;

	private int scrollPos;

	private int idleTicks;

	private int animFrame2;

	private int drawnEntries;

	private int focusIndex;

	private short[] placePoints;

	private int tapIndex;

	private int maxPasswordLength;

	private int viewBaseX;

	private char[] captionBack;

	private char[] captionTitle;

	private char[] titleChars;

	private char[] captionHint;

	private int tapKey;

	public boolean upperCase;

	public char[] replyText;

	public int messageTimer;

	public short[] scrollRecords;

	public int bestLapTime;

	public int scrollLevel;

	long savedTime;

	char[] pendingText;

	RequestQueue requestQueue;

	String pendingName;

	char[] alphabet;

	int careerRider;

	int seasonRace;

	int score;

	int playerRider;

	int raceIndex;

	boolean hasDescription;

	int currentLevel;

	int savedLevel;
    protected static short[] rankThresholds;
    private static int[] intTable;
    private static short[] shortTable;
    public static boolean globalFlag = false;
    protected boolean active;
    protected int presetValue;
    protected boolean rankUpPending;
    protected char[] currencySymbol;
    private int phase;
    private int offset;
    private int step;
    private boolean ready;
    private AnimSprite[] panels;
    private AnimSprite headerStyle;
    private AnimSprite textStyle;
    private AnimSprite rowStyle;
    private AnimSprite itemStyle;
    private char[] softkeyOk;
    private char[] softkeyBack;
    private char[] softkeySelect;
    private char[] softkeyNext;
    private char[] softkeySkip;
    private char[] softkeyExit;
    private char[] softkeyEdit;
    public char[] extraText;
    public char[] serverMessage;
    public int serverStatus;
    public int statThird;
    public boolean vibrationEnabled;
    char[] savedGame;
    String communityName;
    boolean communityDisabled;
    ServerProtocol highScores;
    int statSecond;
    int statFirst;
    int rank;
    Image splashImage;
    boolean showHint;
    char[][] wrappedLines;
    int[] upgradePrices;
    int[] prices;
    public boolean soundOn;
    public int[] checkpointLanes;
    public short[] frameCache;
    public boolean debugMode;
    private long startTime2, timerElapsed;
    int arrowMode, cursorOffset;
    private static byte[] dataBytes;
    private static int[] dataInts;
    private static short[] dataShorts;
    private static int[] lookupInts;
    private static int tipIndex;
    public static long[] timers;
    public static short[] trackTypes;
    public static int[] packedData;
    public static AnimSprite[] sceneryObjects;
    static int horizonShift;
    protected char[][][] textTable;
    /**
     * Shared scratch rectangle that getFrameRect fills in place. Each use must read the values
     * before the next getFrameRect call replaces them.
     */
    protected int[] rect;
    protected int[] panelRect;
    protected short[] positions;
    protected int speed;
    protected boolean scrollInitialized;
    protected char[] userNickname;
    protected boolean showLoadingHint;
    protected int effectTimer;
    private int[] layout;
    private Thread thread;
    private int stateCounter;
    private char[][] debugLines;
    private short[] scoreValues;
    private char[][] cachedLines;
    private int availHeight;
    private StringBuffer stringBuffer;
    private int counter;
    private int keyState;
    private Vector events;
    private int elapsedMs;
    private int skyHeight;
    private int hudY;
    private byte[] edgeMarks;
    private byte[] segmentGroups;
    private AnimSprite backdrop;
    private int drawDepth;
    private int farScroll;
    private int nearScroll;
    private int[] skyColors;
    private int particleCount;
    private int leaderTime;
    private int leaderCar;
    private int playerTime;
    private AnimSprite overlaySprite;
    private AnimSprite[] roadTextures;
    private short[] lineSegments;
    private byte[] lineMarkIndex;
    private short[] lineOffsets;
    private int[] markers;
    private byte[] lineTexRows;
    private byte[] lineTexIndex;
    private AnimSprite[] extraResources;
    private int groundLevel;
    private AnimSprite[] carResources;
    private byte[] lineMarkColors;
    private byte[] objectTypes;
    private int[] objectX;
    private int stateValue;
    private int progressValue;
    private short[][] groupObjects;
    private char[] arrowUp;
    private char[] arrowDown;
    private boolean tipChosen;
    private AnimSprite hud;
    private char[][] messageLines;
    private AnimSprite digitFont;
    private int slideTime;
    private AnimSprite tinyFont;
    private AnimSprite timerFont;
    private int slideFrame;
    private AnimSprite mainFont;
    private int slideCount;
    private AnimSprite highlightFont;
    private boolean slideVisible;
    private int weather;
    private int[] particleColors;
    private AnimSprite titleFont;
    private int lightState;
    private int[] particles;
    private int lightSlide;
    private char[] scratchChars;
    private int farLayer;
    private Image progressImage;
    private Image bonusImage;
    private int objectSplit;
    private int rivalTimer;
    private int slideDuration;
    private int slideSegment;
    private int weatherFade;
    private int nearLayer;
    public boolean visible;
    public char[] leftSoftKey;
    public char[] rightSoftKey;
    public int[] speeds;
    public int markerX;
    public int markerY;
    public int[] leftValues;
    public int[] rightValues;
    public int scrollTarget;
    public int screenBottom;
    public boolean warningShown;
    public AnimSprite debugFont;
    public short[] trackOutline;
    public int mapWidth;
    public int mapHeight;
    public Image mapImage;
    public boolean rivalAhead;
    public AnimSprite tableSheet;
    public int timeOffset;
    public int marqueeOffset;
    public int bonusCount;
    public int currentLap;
    int raceState;
    boolean championship;
    int defaultTime;
    int playerCar;
    int selectedRow;
    int highlightRow;
    int currentSegment;
    AnimSprite[] objectSprites;
    int targetWeather;
    int gameMode;
    int hintY;
    AnimSprite levelSheet;
    int raceTime;
    private static boolean[] hiddenKinds;
    public static long[] fixedTable;
    public static short[] raceTracks;
    protected char[][][] textFrames;
    protected int[] bounds;
    protected int[] bounds2;
    protected AnimSprite effectSprite;
    private Vector cheatCodes;
    private Vector eventList;
    private int[] entryData;
    private int carBehind;
    private int hudBestTime;
    private Image placeImage;
    private Image lapImage;
    private Image bestTimeImage;
    private int hudPlace;
    private int carAhead;
    public int playerLap;
    int[] baseCosts;
    AnimSprite headerFont;
    private String label;
    private int angle;
    private int eventCount;
    public int blinkCounter;
	private static int[] valueTable;
	public static long[] longTable;
	private String message;
	private int status;
	private int gap;
	private int[] curvature;
	private int tileCurveAngle;
	private int tileIndex;
	private short[] charWidths;
	private int[] curvatures;
	private long lastRedrawTime;
	private int labelWidth;
	private int labelHeight;
	private int otherLabelWidth;
	private int otherLabelHeight;
	private char[] captionNone;
	private char[] alternateColor;
	public boolean enabled;
	public int headX;
	public int headY;
	public int imageWidth;
	public int imageHeight;
	public Image buffer;
	char[] textChars;
	public static final short[] GRID_LEADERS;
	private static int cachedPak = -1;
	public static int[][] gridCells;
	static int viewCenterY;
	protected int activeSlot;
	private int viewBounce;
	private int viewLean;
	private int driftX;
	private int driftVelocity;
	private int boostTime;
	private AnimSprite[] menuItems;
	private int prevCarAhead;
	private int[] loadQueue;
	private int loadHead;
	private int loadCount;
	private int loadTotal;
	private int[] history;
	private int historyIndex;
	private int viewBaseY;
	public int bonusLevel;
	int activeRow;
	int baseTime;
	int[] gridOrder;
	int driftBias;
    private int prevCarBehind;

    private int maxCheatLength;
    private int pendingCheat;
    private String[] stringTable;
    private int raceTune;

    public int hudHeight;
    public boolean metricUnits;

    private int bonusBuffer[];
    private boolean blinkOn;
    private char[][] dialogText;

    private int dialogCursor;

    public byte[] soundLoops;
    private int lastLeanBase;
    byte[] keyStates;

    private int softKey;
    int languageIndex;

    private long lastTickMillis;
    private int boostActive;
    private boolean brakingPhase;
    private int crashThreshold;
    private short defaultPlaces[];
    private int airTime;

    private int curveAngle;
    private boolean throttleEngaged;
    private int fuelLevel;

    private int maxSpeed;

    int elapsedFrames;

    private int softKeyX;

    private char labels[][];
    char langCodes[];
    public byte[] frameKeys;
    public int currentSound;
    static int centerX;
    static int centerY;
    static int frameSize;


    int currentState;

    private static int bufferCount;
    public static final short[] trackTable;
    private static byte[] sharedBytes;
    private static int[] sharedInts;
    private static int skillLevel;
    public static int[][] intGrid;
    static boolean staticFlag;
    protected char[][][] textTables;
    protected int[] intValues;
    private int[] counts;
    private long animTime;
    private int pendingValue;
    private StringBuffer keyBuffer;
    private int accumulator;
    private long lastTick;
    private int frameHeight;
    private byte[] flagTable;
    private int availWidth;
    private int paddingRight;
    private int cableId;
    private int[] tokenXY;
    private short[] extraShorts2;
    private char[] inputChars;
    public int soundPriority;
    public int laneTolerance;
    public boolean splashLoaded;
    char[] nameChars;
    String demoMode;
    int connectionId;
    String labelString;
    int[] angles;
    short[] recentPlaces;
    int count;
    String gateway;
    int[] costOverrides;
	volatile int busy;
	private static byte[] resourceData;
	private static short[] shortValues;
	private static int[] sharedCounts;
	private static int baseCount;
	private static int sharedValue;
	public static int[] sharedTable;
	public static int[] slotMap;
	protected int carAngle;
	private short[] extraCosts;
	private boolean leanEases;
	private int animFrame;
	private int[] extraValues;
	private int cancelScreen;
	private int unlockedLevel;
	private int footerY;
	private int driftTarget;
	private int frameCounter;
	private int spriteCount;
	private int[] holdStarts;
	private int lastLane;
	private int hitCount;
	private int lastCost;
	private int dragTime;
	private int[] behaviours;
	private int[] carAccel;
	private int[] tickList;
	private int backTimer;
	private char[] labelNext;
	private char[] labelExit;
	private int driftSpeed;
	private int baseAccel;
	public int winStreak;
	public int missedPodiums;
	public int bestStreak;
	public int[] holdTimes;
	public int[] dayScores;
	public int[] trackTrialWins;
	public int raceWins;
	public int trialWins;
	public int titlesWon;
	public int bonusOffset;
	int[] currentValues;
	int tickCount;
    private static int[] auxTable;
    private static boolean dodgeLeft;
    private static boolean dodgeRight;
    private static int shakeTimer;
    private static boolean hideHints;
    private static int hintFlags;
    private static int previousEffect;
    private static int currentEffect;
    public static int cachedValue;
    private AnimSprite dialog;
    private int scrollIndent;
    private int lineJustify;
    private int entryCount;
    private int appendedCount;
    private int depth;
    private int laneSlot;
    private int[] bonusValues;
    private char[] measureChars;
    private int[] gradientColors;
    private int[] lineData;
    private char[] cancelLabel;
    public int[] pageIndex;
    char softKeyLabel[];
    AnimSprite menuSprite;
    char[][] langTexts;
    int requestId;
   private static short[][] bonusTable;
   private static short[] driftBySpeed;
   private static int paceSpeed;
   private static int paceLine;
   static int skillRating;
   static int cruiseSpeed;
   protected int[][] carWidths;
   protected boolean menuActive;
   private int hudState;
   private Vector pendingEvents;
   private int lapCount;
   private int bonusValue;
   private int scrollOffset;
   private int nextCheck;
   private int spawnTimer;
   private int playerTopSpeed;
   private int checkpointLap;
   private int aiSkill;
   private int aiDelay;
   private int animTimer;
   private int bonusMask;
   private int[] laneScores;
   private int travelDistance;
   private int brakeAccel;
   private String[] bikeImages;
   private String sheetName;
   private int bumpCount;
   private int bonusScore;
   private int itemGroups;
   private int baseCount2;
   private int boostTimer;
   private int lastPosition;
   private int bonusId;
   private int pitDelay;
   private int glowTimer;
   private int shakeTimer2;
   private int focusLane;
   private int checkpointState;
   private int speedMax;
   public int loopCount;
   public AnimSprite hudSprite;
   public boolean gameOver;
   public int dropOffset;
   public int collisionRange;
   int pendingBonus;
   int[][] bonusTable3;
   AnimSprite largeFont;
    private static byte[] trackData;
    /**
     * Per-car target distance ahead of the pace line paceLine, indexed by car. It is
     * re-randomised whenever aiDelay runs out.
     */
    private static int[] targetGaps;
    private static int actionState;
    protected int boostElapsed;
    private int heatLevel;
    private int pitTimer;
    private int pitSpeedPercent;
    private int riderPhase;
    private int pitCountdown;
    private int pitDuration;
    private int aiState;
    /**
     * Per-car behaviour state read by updateOpponents. The values handled there are 1 to 4.
     */
    private int[] carBehaviour;
    /**
     * Per-car speed cap. updateOpponents clamps trackSpeeds[i] to it after every acceleration step.
     */
    private int[] speedCaps;
    private int dodgeDelay;
    private int overtakeTimer;
    private int stuckCount;
    /**
     * Per-car speed along the track. updateOpponents adds trackSpeeds[i] * 143 / 1000 to carPos[i][1]
     * each step. Index 0 is the reference car the others are compared with.
     */
    public int[] trackSpeeds;
    String title;
    /**
     * Positions from the previous step, copied before any car moves.
     */
    int[][] carPrevPositions;
    int driftMode;
    private static int[] startPositions;
    private static int lastPull;
    public static int particleDepth = 20480;
    protected int[] firstTable;
    protected int[] secondTable;
    protected int nitroTimer;
    protected int effectKind;
    private int[] tempValues;
    private int expiredCount;
    private int scrollValue;
    private int segmentLength;
    private int zoneValue;
    private int animBase;
    private int lastTile;
    private int particlesLive;
    private int backMax;
    private int[] particleData;
    private int idleAnim;
    private int riderFrame;
    private int gSpeed;
    private int tileEnterTime;
    public int[] heights;
    public byte[] bytes;
    AnimSprite overlay;
    short[] shortData;
	/**
	 * Held while a frame's state update runs.
	 */
	private Object frameLock;
	protected static int raceProgress;
	private static byte[] rawData;
	private static int[] offsetTable;
	private static short[][] levelRewards;
	private static short[] lapRecords;
	private static int[] limitTable;
	private static int baseScore;
	public static long[] sqrtTable;
	public static int bestScore;
	public static int playerDriver;
	public static int totalLaps;
	/**
	 * Distance ahead of the player where the hazard search window starts, in the same units as
	 * baseTime.
	 */
	public static int lookAhead = 20480;
	static int unlockFlags;
	static int viewSize;
	protected short[] racePositions;
	protected boolean boosted;
	protected int playerDelta;
	protected boolean overlayVisible;
	protected int blinkTimer;
	private int scrollTimer;
	private int currentSlot;
	private StringBuffer textBuilder;
	private int gearIndex;
	private Vector messageQueue;
	private int menuMode;
	private int trackTheme;
	private int queuedKey;
	private int repeatTimer;
	private int holdTimer;
	private int hudTop;
	private int laps;
	private int backdropHeight;
	private int pauseDelay;
	private int statsVersion;
	private int finishZone;
	private int previewIndex;
	private int autoSaveTimer;
	private int[] checkpointTimes;
	private byte[] itemTypes;
	private short[] rowWidths;
	private byte[] rowTypes;
	private short[] rowOffsets;
	private byte[] rowFlags;
	private byte[] rowColors;
	private String[] menuLabels;
	private byte[] rowMarks;
	private short[] gapShorts;
	private int stateDepth;
	private int transitionStep;
	private int[] raceResults;
	private short[][] itemLists;
	private byte[] itemSegments;
	private int checkpointCount;
	private int[] itemOffsets;
	private int[] logoFlags;
	private int idleCounter;
	private int messageTime;
	private int startZone;
	private int splitTime;
	private AnimSprite digitFont2;
	private int gapToLeader;
	private int splitShown;
	private int splitDisplayTime;
	private boolean splitBlink;
	private int pendingEvent;
	private Image backgroundImage2;
	private int stateTimer;
	private char[] currentView;
	private int countdownTimer;
	private char[] footerColor;
	private int backdropLayers;
	private int lapTimer;
	private char[] captionOk;
	private int warningBlink;
	private int warningDistance;
	private int overtakeFlag;
	private int penaltyTimer;
	private int splitClamped;
	private int splitSegment;
	private int lastEntry;
	private int backdropFrame;
	public int elapsedTime;
	public int[] carSpeed;
	public int[] trackRaceWins;
	public int rowCount;
	public int hudOffset;
	public boolean timeUp;
	public int carWidth;
	public AnimSprite defaultFont;
	public boolean cheatOverlay;
	public int carLength;
	boolean communityEnabled;
	AnimSprite extraSprite;
	char[][] languageNames;
	char[] languageCodes;
	int[] carSideSpeed;
    volatile int threadState;
    private static short[] sharedShorts;
    private int auxCounter;
    private int auxIndex;
    private int auxOffset;
    private int auxLength;
    private char[] charBuffer;
    public boolean gameSaveEnabled;
    public boolean settingsSaveEnabled;
    boolean stateFlag;
    int scoreValue;
    int timeValue;
    private static int[] speedThresholds;

    /**
     * Size changes are ignored, and no layout is recomputed here.
     */
    public final void sizeChanged(int i1, int i2) {}

    // Frees and prepares resources when the game moves from one state to another.
    private void updateState(int from, int to)
    {
        // to selects the state being entered, and from is the state being left. Each
        // case either prepares resources, frees data, or forwards to another state through
        // setScreen.
        switch (to)
        {
            case 1:
                queueLoadStep(29);
                queueLoadStep(33);
                queueLoadStep(1);
                queueLoadStep(2);
                queueLoadStep(34);
                queueLoadStep(31);
                queueLoadStep(0);
                queueLoadStep(31);
                queueLoadStep(30);
                queueLoadStep(32);
                queueLoadStep(3);
                queueLoadStep(4);
                queueLoadStep(35);
                return;
            case 2:
            case 11:
                if (from == 4 || from == 5 || from == 6)
                {
                    // Coming from state 4, 5 or 6, every per-level array and sprite is dropped so
                    // that memory can be reclaimed. The arrays themselves are nulled, but
                    // frameCoords, carPos and bikeSprites are only emptied slot by slot.
                    frameSequence = null;
                    segmentLengths = null;
                    columnOffsets = null;
                    trackCurves = null;
                    trackHeights = null;
                    segmentHeights = null;
                    bonusNodes = null;
                    dayScores = null;
                    animations = null;
                    segmentColors = null;
                    flagBytes = null;
                    angles = null;
                    frameOffsets = null;
                    frameCache = null;
                    roadColumns = null;
                    carBehaviour = null;
                    sceneryTypes = null;
                    menuItems2 = null;
                    carSpeeds = null;
                    carLaps = null;
                    itemIds = null;
                    sceneryOffsets = null;
                    byteTable = null;
                    sceneryFlags = null;
                    sceneryX = null;
                    backgroundSprite = null;
                    levelTimes = null;
                    // Only the first carCount car entries are cleared, so carSprites, carPos and
                    // carPrevPositions must each hold at least carCount slots.
                    for (int index = 0; index < carCount; index++)
                    {
                        carSprites[index] = null;
                        carPos[index] = null;
                        carPrevPositions[index] = null;
                    }
                    // bikeSprites must have at least 10 slots, and frameCoords at least 135 slots
                    // for the loop below.
                    for (int index = 0; index < 10; index++)
                    {
                        bikeSprites[index] = null;
                    }
                    barColors = null;
                    finishOrder = null;
                    trackSpeeds = null;
                    bannerColors = null;
                    palette = null;
                    trackSprite = null;
                    riderSprite = null;
                    for (int index = 0; index < 135; index++)
                    {
                        frameCoords[index] = null;
                    }
                    hudSprite = null;
                    resetMenu();
                }
                softKeyLeft = null;
                softKeyRight = null;
                queueLoadStep(4);
                // State 11 shares the cleanup with state 2 but also prepares resource 36, and
                // returns before the shared break.
                if (to == 11)
                {
                    queueLoadStep(36);
                    return;
                }
                break;
            case 3:
                // From state 2 or 10, go to state 4 with focus on the first menu entry. From state
                // 1, go to state 0 when no profile slot is set (-1), otherwise to state 1. From 7,
                // go to 5, from 8 to 1, and from 9 back to pausedScreen. Any other source falls out
                // with no change.
                if (from != 2 && from != 10)
                {
                    if (from != 1)
                    {
                        if (from != 7)
                        {
                            if (from == 8)
                            {
                                setScreen(1);
                                return;
                            }
                            if (from == 9)
                            {
                                setScreen(pausedScreen);
                                return;
                            }
                            break;
                        }
                        setScreen(5);
                        return;
                    }
                    if (languageIndex == -1)
                    {
                        setScreen(0);
                        return;
                    }
                    setScreen(1);
                    return;
                }
                setScreen(4);
                playSound(0, 1);
                return;
            case 4:
                // Only sources 5 and 6 lead on to state 25. State 5 stops the music before the
                // switch.
                if (from != 5 && from != 6)
                {
                    break;
                }
                if (from == 5)
                {
                    stopMusic();
                }
                setScreen(25);
                return;
            // Entering state 6 also clears the background image and banner flag, then continues
            // into the shared block. There the to == 6 check selects its branch.
            case 6:
                backgroundImage = null;
                bannerShown = false;
                // falls through
            case 5:
            case 10:
                if (to == 5)
                {
                    // From state 6 the race restarts at state 2, and from state 4 sound 0 stops.
                    // Every source then resumes gameplay.
                    if (from != 6)
                    {
                        if (from == 4)
                        {
                            stopSound(0);
                        }
                    }
                    else
                    {
                        changeState(2);
                    }
                    resumeGame();
                    return;
                }
                if (to == 6)
                {
                    // Coming from state 4 keeps everything already loaded and only resets the
                    // stage. Any other source clears the menu and empties the AnimSprite cache and
                    // pool before the resource list is prepared.
                    if (from != 4)
                    {
                        resetMenu();
                        popScroll();
                        // Leaving from state 3 also drops the title, logo and splash sprites.
                        if (from == 3)
                        {
                            resetMenu();
                            titleSprite = null;
                            logoSprite = null;
                            splashSprite = null;
                        }
                        AnimSprite.freeSprites();
                        AnimSprite.freeFonts();
                        queueLoadStep(26);
                        queueLoadStep(19);
                        queueLoadStep(21);
                        queueLoadStep(20);
                        queueLoadStep(22);
                        queueLoadStep(6);
                        queueLoadStep(7);
                        queueLoadStep(8);
                        queueLoadStep(9);
                        queueLoadStep(10);
                        queueLoadStep(11);
                        queueLoadStep(12);
                        queueLoadStep(13);
                        queueLoadStep(14);
                        queueLoadStep(15);
                        queueLoadStep(16);
                        queueLoadStep(17);
                        queueLoadStep(18);
                        queueLoadStep(23);
                        queueLoadStep(25);
                        queueLoadStep(24);
                        queueLoadStep(5);
                    }
                    stopSound(0);
                    softKeyLeft = null;
                    softKeyRight = null;
                    return;
                }
                if (to == 10)
                {
                    // In a career, a finished season after state 3 leads to screen 35, and
                    // otherwise to screen 31. Outside inCareer the next state comes from
                    // saveForStandings().
                    if (inCareer)
                    {
                        if (from == 3 && seasonOver)
                        {
                            setScreen(35);
                            return;
                        }
                        setScreen(31);
                        return;
                    }
                    setScreen(saveForStandings());
                }
                break;
            case 7:
            case 8:
                queueLoadStep(0);
                queueLoadStep(4);
                return;
            case 9:
                setScreen(2);
                return;
            default:
                break;
        }
    }

    // Runs the action of the selected item of the active menu.
    private void selectMenuItem()
    {
        // Nothing runs while key 5 is held and the cursor's state[1] is 3 or 4. In every other
        // case the selected item is acted on.
        if (!hasFlag(5) || this.activeMenu.getState()[1] != 3 && this.activeMenu.getState()[1] != 4)
        {
            // The action table is the int array in properties[3], indexed by the cursor's item in
            // getCursorState()[2]. A value of -1 means the screen handles the item below, -4 means
            // the item does nothing, and any other value is the state to switch to.
            int nextState = ((int[]) this.activeMenu.parts[3])[this.activeMenu.getState()[2]];
            if (nextState == -1)
            {
                AnimSprite menu = this.activeMenu;
                int screen = this.screenId;
                // currentAction selects the handler set: 3 runs the item's action, 4 handles the
                // in-race menu, 9 closes the game, and 10 steps through the results screens.
                int inputState = currentAction();
                if (inputState == 3)
                {
                    int selected = menu.getSelection();
                    menuSwitch:
                    switch (screen)
                    {
                        case 0:
                            {
                                setLanguage(selected);
                                saveSettings(-1);
                                instance.pushAction(8);
                                return;
                            }
                        case 1:
                            onMenuAction(menu, screen, labelYes);
                            return;
                        case 3:
                            // In demo mode, play starts in selectedMode 1 at step 1. Otherwise the menu tune
                            // plays and the main menu is shown.
                            if (isMessageEmpty())
                            {
                                selectedMode = 1;
                                inCareer = false;
                                chosenLaps = 1;
                                instance.pushAction(6);
                                return;
                            }
                            playSound(0, 1);
                            setScreen(4);
                            return;
                        case 4:
                            raceIndex = 0;
                            // Item 0 continues from the saved level and track, item 1 starts a
                            // single race, and item 2 starts a new career.
                            if (selected != 0)
                            {
                                if (selected == 2)
                                {
                                    resetBuffers();
                                    inCareer = true;
                                    if (hasHint() && !communityReady)
                                    {
                                        // A community user's name is used only when one is
                                        // available and the community option is not active.
                                        // Otherwise the default name RIDER is used.
                                        playerName = getNickname(false);
                                    }
                                    else
                                    {
                                        playerName = "RIDER".toCharArray();
                                    }
                                    saveProgress(1);
                                    setScreen(17);
                                    return;
                                }
                                if (selected == 1)
                                {
                                    inCareer = false;
                                    if (nameEntered)
                                    {
                                        setScreen(17);
                                        return;
                                    }
                                    setScreen(19);
                                    return;
                                }
                                break;
                            }
                            inCareer = true;
                            playerRider = careerRider;
                            raceIndex = seasonRace;
                            // A finished season sends the player to screen 35 instead of the track
                            // list.
                            if (seasonOver)
                            {
                                instance.pushAction(10);
                                setScreen(35);
                                break;
                            }
                            setScreen(18);
                            return;
                        case 5:
                            if (selected == 0)
                            {
                                setScreen(13);
                                return;
                            }
                            break;
                        case 9:
                        case 10:
                        case 11:
                            // The record is advanced only while atBottom is false. Once it
                            // becomes true, the left soft key is cleared so the screen can no
                            // longer be advanced.
                            if (!atBottom())
                            {
                                scrollPage();
                                if (atBottom())
                                {
                                    softKeyLeft = null;
                                    return;
                                }
                            }
                            break;
                        case 13:
                            {
                                setLanguage(selected);
                                instance.pushAction(7);
                                saveSettings(-1);
                                return;
                            }
                        case 16:
                            if (hasHint())
                            {
                                // With a stored user name, go straight to screen 38. Otherwise the
                                // profile is fetched first, with screens 38 and 43 queued as the
                                // follow-up.
                                if (getNickname(false) != null && getNickname(false).length != 0)
                                {
                                    setScreen(38);
                                    return;
                                }
                                queueAction(38, 43);
                                requestQueue.queueNickname(this);
                                return;
                            }
                            playSound(0, 1);
                            setScreen(3);
                            return;
                        case 17:
                            if (inCareer)
                            {
                                setScreen(18);
                                return;
                            }
                            raceIndex = 0;
                            setScreen(19);
                            return;
                        case 18:
                            raceIndex = seasonRace;
                            setScreen(20);
                            return;
                        case 19:
                            {
                                selectedMode = 1;
                                // Math.min(4, 3) is 3 and next is 4. Item 3 sets chosenLaps to 1,
                                // item 4 sets it to 2, and any other item leaves it unchanged.
                                // Every item then picks a random level and posts event 6.
                                int min = Math.min(4, 3);
                                int next = min + 1;
                                if (min != menu.getSelection())
                                {
                                    if (menu.getSelection() == next)
                                    {
                                        chosenLaps = 2;
                                    }
                                }
                                else
                                {
                                    chosenLaps = 1;
                                }
                                playerRider = randomRange(0, 18);
                                instance.pushAction(6);
                                return;
                            }
                        case 20:
                            {
                                // Math.min(6, 3) is 3 and next is 4. Item 3 gives selectedMode 1 with
                                // chosenLaps 2, and item 4 gives selectedMode 2 with chosenLaps -1. Any
                                // other item keeps both values, and outside inCareer nothing
                                // happens at all.
                                int min = Math.min(6, 3);
                                int next = min + 1;
                                if (inCareer)
                                {
                                    if (menu.getSelection() != min)
                                    {
                                        if (menu.getSelection() == next)
                                        {
                                            selectedMode = 2;
                                            chosenLaps = -1;
                                        }
                                    }
                                    else
                                    {
                                        selectedMode = 1;
                                        chosenLaps = 2;
                                    }
                                    instance.pushAction(6);
                                    return;
                                }
                                break;
                            }
                        default:
                            if (hasHint())
                            {
                                switch (screen)
                                {
                                    case 38:
                                        communityReady = false;
                                        setScreen(3);
                                        return;
                                    case 39:
                                        if (selected == 0)
                                        {
                                            newAccount = true;
                                            setScreen(40);
                                            return;
                                        }
                                        setScreen(3);
                                        communityReady = true;
                                        return;
                                    case 40:
                                        if (currentText.length > 0)
                                        {
                                            // CNG, SPR and NXT servers need a second field, so
                                            // they go to screen 41 first. Other server types sign
                                            // in with the name alone and pass null as the second
                                            // value.
                                            if (!serverType.equals("CNG") && !serverType.equals("SPR") && !serverType.equals("NXT"))
                                            {
                                                queueAction(40, 40);
                                                requestQueue.queueQuery(new String(currentText), null, this);
                                                return;
                                            }
                                            setScreen(41);
                                            return;
                                        }
                                        break menuSwitch;
                                    case 41:
                                        // Sign-in is only sent when the second field is non-empty.
                                        // Otherwise the menu switch is left with nothing changed.
                                        if (passwordText.length > 0)
                                        {
                                            queueAction(41, 41);
                                            requestQueue.queueQuery(new String(currentText), new String(passwordText), this);
                                            return;
                                        }
                                        break menuSwitch;
                                    case 42:
                                    case 43:
                                        setScreen(3);
                                        return;
                                    case 44:
                                        if (atBottom())
                                        {
                                            setScreen(3);
                                            return;
                                        }
                                        break;
                                    case 45:
                                        heatIndex = selected;
                                        queueAction(45, 47);
                                        // The rating is the reverse of the item position. For
                                        // example, item 0 submits 10 and item 3 submits 7.
                                        // heatIndex keeps the raw item index.
                                        requestQueue.queueFetchId(10 - selected, null, this);
                                        return;
                                    case 46:
                                    case 47:
                                    case 48:
                                    case 51:
                                    case 52:
                                    case 53:
                                        setScreen(50);
                                        return;
                                    case 49:
                                        if (atBottom())
                                        {
                                            setScreen(50);
                                            return;
                                        }
                                        break;
                                    case 50:
                                        if (selected != 2)
                                        {
                                            if (selected != 0)
                                            {
                                                // Status is requested only when the server type is
                                                // SPR, CNG or NXT and item 4 is chosen. Item 3 on
                                                // SPR or NXT opens the lobby link, and any other
                                                // item does nothing.
                                                if (!serverType.equals("SPR") && !serverType.equals("CNG") && !serverType.equals("NXT") || selected != 4)
                                                {
                                                    if (!serverType.equals("SPR") && !serverType.equals("NXT") || selected != 3)
                                                    {
                                                        break menuSwitch;
                                                    }
                                                    // The link is the PCS-Game-Lobby-URI application
                                                    // property followed directly by PCS-Game-Main, with
                                                    // no separator added.
                                                    StringBuffer url = new StringBuffer();
                                                    url.append(((MIDlet) AppMidlet.instance).getAppProperty("PCS-Game-Lobby-URI"));
                                                    url.append(((MIDlet) AppMidlet.instance).getAppProperty("PCS-Game-Main"));
                                                    openUrl(url.toString());
                                                    return;
                                                }
                                                queueAction(4, 50);
                                                requestQueue.queueRecommend(this);
                                                return;
                                            }
                                            queueAction(49, 48);
                                            requestQueue.queueLoad("", 0, 5, this);
                                            return;
                                        }
                                        setScreen(45);
                                        return;
                                    case 55:
                                    case 56:
                                        if (atBottom())
                                        {
                                            instance.pushAction(3);
                                            return;
                                        }
                                        break;
                                    default:
                                        break menuSwitch;
                                }
                                // Inner cases that end in a plain "break" leave only the inner
                                // switch and reach this scrollPage call, as do 44, 49, 55 and
                                // 56 while atBottom is false. Cases that end in "break
                                // menuSwitch" skip it.
                                scrollPage();
                                return;
                            }
                            break;
                    }
                }
                else if (inputState != 4)
                {
                    if (inputState == 9)
                    {
                        instance.popAction();
                        return;
                    }
                    if (inputState == 10)
                    {
                        // Results screens chain 31 → 32 → 34 and 33 → 30. Screen 34 stores the
                        // results before deciding where to go next.
                        switch (screen)
                        {
                            case 30:
                                // A score is submitted online only when hints are enabled, the
                                // community option is off and the service is reachable. SPR and
                                // NXT submit directly, and other servers go to screen 54 first.
                                if (hasHint() && !communityReady && canAdvance())
                                {
                                    if (serverType != null && (serverType.equals("SPR") || serverType.equals("NXT")))
                                    {
                                        queueTransition(56, 55);
                                        startRequest(score, null, "", true);
                                        return;
                                    }
                                    setScreen(54);
                                    return;
                                }
                                advanceSelection();
                                return;
                            case 31:
                                setScreen(32);
                                return;
                            case 32:
                                setScreen(34);
                                return;
                            case 33:
                                setScreen(30);
                                return;
                            case 34:
                                clearPending();
                                if (hasHint() && !communityReady && canAdvance())
                                {
                                    if (!serverType.equals("SPR") && !serverType.equals("NXT"))
                                    {
                                        setScreen(54);
                                        return;
                                    }
                                    queueTransition(56, 31);
                                    startRequest(score, null, "", true);
                                    return;
                                }
                                if (seasonOver)
                                {
                                    setScreen(35);
                                    return;
                                }
                                instance.pushAction(3);
                                setScreen(18);
                                return;
                            case 35:
                                pushAction(3);
                                setScreen(4);
                                return;
                            case 36:
                                break;
                            default:
                                if (hasHint())
                                {
                                    switch (screen)
                                    {
                                        case 55:
                                        case 56:
                                            // Records are stepped through until atBottom turns
                                            // true. The player then returns to the career, the
                                            // redraw screen or the results exit, depending on
                                            // inCareer.
                                            if (!atBottom())
                                            {
                                                scrollPage();
                                                return;
                                            }
                                            if (inCareer)
                                            {
                                                if (seasonOver)
                                                {
                                                    setScreen(35);
                                                    return;
                                                }
                                                switchScreen();
                                                return;
                                            }
                                            advanceSelection();
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                }
                else
                {
                    int selected = menu.getSelection();
                    switch (screen)
                    {
                        case 9:
                        case 10:
                        case 11:
                            if (!atBottom())
                            {
                                scrollPage();
                                if (atBottom())
                                {
                                    softKeyLeft = null;
                                    return;
                                }
                            }
                            break;
                        case 25:
                            {
                                // Item 4 leaves the menu and resumes the race, and item 5 opens
                                // screen 27. Item 11 leaves the menu and restarts the race from the
                                // grid.
                                if (selected != 4)
                                {
                                    if (selected == 5)
                                    {
                                        setScreen(27);
                                        return;
                                    }
                                    if (selected == 11)
                                    {
                                        instance.popAction();
                                        resetGame();
                                        resetCamera();
                                        changeState(2);
                                        saveProgress(1);
                                        return;
                                    }
                                    break;
                                }
                                instance.popAction();
                                restartRaceTune();
                                return;
                            }
                        default:
                            break;
                    }
                }
            }
            else if (nextState != -4)
            {
                setScreen(nextState);
                return;
            }
        }
    }

    // Handles a soft key command given on a menu screen.
    public final void onMenuAction(AnimSprite menu, int screen, Object command)
    {
        switch (screen)
        {
            case 0:
            case 10:
                // Soft key commands are matched by reference against the label arrays. A command
                // must be the same char[] instance as the label, not just an array holding the
                // same characters.
                if (command == labelBack)
                {
                    setScreen(8);
                    return;
                }
                break;
            case 1:
                // Yes turns sound on and No turns it off. Any other command leaves the setting
                // unchanged but still saves.
                if (command != labelYes)
                {
                    if (command == labelNo)
                    {
                        setSoundOn(false);
                    }
                }
                else
                {
                    setSoundOn(true);
                }
                // If saving the settings fails, screen 16 is shown instead of continuing.
                if (saveSettings(-1))
                {
                    if (hasHint())
                    {
                        if (getNickname(false) != null && getNickname(false).length != 0)
                        {
                            setScreen(38);
                            return;
                        }
                        queueAction(38, 43);
                        requestQueue.queueNickname(this);
                        return;
                    }
                    setScreen(3);
                    return;
                }
                setScreen(16);
                return;
            case 6:
                break;
            case 7:
                if (command == labelYes)
                {
                    saveSettings(-1);
                    saveProgress(-1);
                    openUrl(((MIDlet) AppMidlet.instance).getAppProperty("UNITYGAMECATALOGURL"));
                    setScreen(4);
                    return;
                }
                break;
            case 12:
                if (command == labelYes)
                {
                    saveSettings(-1);
                    // Progress is saved before the exit only when the community option is off.
                    if (!communityReady)
                    {
                        saveProgress(-1);
                    }
                    resetState(false);
                    return;
                }
                break;
            case 14:
                if (command == labelYes)
                {
                    resetBuffers();
                    if (hasHint() && !communityReady)
                    {
                        playerName = getNickname(false);
                        setScreen(17);
                    }
                    else
                    {
                        playerName = "RIDER".toCharArray();
                    }
                    saveProgress(1);
                    inCareer = true;
                    setScreen(17);
                    return;
                }
                if (command == labelNo)
                {
                    setScreen(4);
                    return;
                }
                break;
            case 15:
                if (command != labelOk)
                {
                    if (command != labelEdit)
                    {
                        if (command == softkeyBack)
                        {
                            // Back leaves playerName as an empty array rather than null.
                            playerName = new char[0];
                            setScreen(4);
                            return;
                        }
                        break;
                    }
                    backspaceText();
                    return;
                }
                // OK with empty text stays on the name screen.
                if (currentText.length > 0)
                {
                    playerName = currentText;
                    setScreen(17);
                }
                break;
            case 17:
                if (command != labelSelect && command == softkeyBack)
                {
                    instance.playerName = new char[0];
                    instance.saveProgress(1);
                    setScreen(4);
                    return;
                }
                break;
            case 19:
                if (command == softkeyBack)
                {
                    setScreen(4);
                    return;
                }
                // OK here only rolls a new random level and stays on the same screen.
                if (command == labelOk)
                {
                    playerRider = randomRange(0, 18);
                    return;
                }
                break;
            case 20:
                if (command == softkeyBack)
                {
                    setScreen(18);
                    return;
                }
                break;
            default:
                if (hasHint())
                {
                    switch (screen)
                    {
                        case 37:
                            if (command == labelContinue)
                            {
                                // The queue is restarted before returning to the screen it was
                                // opened from.
                                restartQueue();
                                setScreen(cancelScreen);
                                return;
                            }
                            break;
                        case 38:
                            communityReady = false;
                            setScreen(3);
                            return;
                        case 39:
                            if (command == labelSelect)
                            {
                                if (menu.getSelection() == 0)
                                {
                                    setScreen(40);
                                    return;
                                }
                                communityReady = true;
                                setScreen(3);
                                return;
                            }
                            break;
                        case 40:
                            if (command == labelSelect)
                            {
                                if (!serverType.equals("CNG") && !serverType.equals("SPR") && !serverType.equals("NXT"))
                                {
                                    queueAction(40, 40);
                                    requestQueue.queueQuery(new String(currentText), null, this);
                                    return;
                                }
                                setScreen(41);
                                return;
                            }
                            if (command == labelEdit)
                            {
                                backspaceText();
                                return;
                            }
                            if (command == softkeyBack)
                            {
                                setScreen(39);
                                return;
                            }
                            break;
                        case 41:
                            {
                                if (command == labelSelect)
                                {
                                    queueAction(41, 41);
                                    requestQueue.queueQuery(new String(currentText), new String(passwordText), this);
                                    return;
                                }
                                if (command != labelEdit)
                                {
                                    if (command == softkeyBack)
                                    {
                                        setScreen(40);
                                        return;
                                    }
                                    break;
                                }
                                backspacePassword();
                                return;
                            }
                        case 45:
                            if (command == labelSelect)
                            {
                                // Same reversal as the menu path: item 0 gives 10 and item 4 gives
                                // 6.
                                int rating = 10 - menu.getSelection();
                                queueAction(45, 47);
                                requestQueue.queueFetchId(rating, null, this);
                                return;
                            }
                            // Any command other than Select leaves the rating screen for screen
                            // 50.
                            setScreen(50);
                            return;
                        default:
                            break;
                    }
                }
                break;
        }
    }

	public final void tick(int delta) {

		if (activeMenu.getState()[1] != 1 && scrollLevel != -1) {
			// Each row owns eight shorts in scrollRecords: slot 0 is the selection, 1 the jump step, 2
			// the upper bound, 4 the jump limit, 5 the previous selection, 6 picks the key masks
			// and 7 enables jumping. Row 2 uses slots 16 to 23.
			int base = scrollLevel << 3;
			boolean cur = scrollRecords[base + 6] == 1;
			short selected = scrollRecords[base];
			short maxIndex = scrollRecords[base + 2];
			short selectedAlt = scrollRecords[base + 5];
			short arrow = scrollRecords[base + 4];
			short step = scrollRecords[base + 1];
			int orientation = (scrollRecords[base + 7] == 1 ? 1 : 0);
			short nextIndex;
			if (!touchesMask((cur ? 0x40040 : 0x10100))) {
				if (!touchesMask((cur ? 0x20010 : 0x8004))) {
					if (orientation != 0) {
						if (touchesMask(0x4020)) {
							// jump forward by a whole step
							if (selected < arrow - step) {
								// With selection 3, step 5 and limit 10 this gives min(8, 9) = 8.
								// A selection of 5 or more stays put.
								nextIndex = (short) Math.min((selected + step), arrow - 1);
							} else {
								nextIndex = selected;
							}
						} else {
							// With no move key, the stored previous selection is written back
							// unchanged, so slot 5 changes only on a move attempt.
							nextIndex = selected;
							selected = selectedAlt;
						}
					} else {
						nextIndex = selected;
						selected = selectedAlt;
					}
				} else {
					nextIndex = (short) Math.max(selected - 1, 0);
				}
			} else if (selected < maxIndex) {
				// The selection stays within maxIndex. At the bound, the selection and its
				// previous copy become equal.
				nextIndex = (short) Math.min((selected + 1), maxIndex);
			} else {
				nextIndex = selected;
			}

			// the previous selection is kept beside the new one
			scrollRecords[base + 5] = selected;
			scrollRecords[base] = nextIndex;
		}

		// States 3 and 4 are text entry and replace menu navigation for this tick.
		if (((activeMenu.getState()[1] == 3) || (activeMenu.getState()[1] == 4))) {
			if (((activeMenu.getState()[1] == 3))) {
				if (!hasFlag(0x11)) {
					int key = 3;
					while ((key < upperKeys.length)) {
						// Key group k is driven by flag k - 1, so group 3 answers flag 2.
						if (hasFlag(key - 1)) {
							// Pressing the same key again cycles through that group's glyphs and
							// overwrites the last character instead of appending. With four
							// glyphs, index 3 wraps to 0.
							if (((tapKey == key))) {
								tapIndex = (((tapIndex + 1)) % (upperKeys[tapKey].length));
								// The last character exists because this group only became active
								// at the press that appended it.
								currentText[currentText.length - 1] = (upperCase ? upperKeys[tapKey][tapIndex] : lowerKeys[tapKey][tapIndex]);
								redrawCurrent();
							} else if ((currentText.length < maxNameLength)) {
								tapKey = key;
								tapIndex = 0;
								bufferReady = true;
								appendChar(upperCase ? upperKeys[tapKey][tapIndex] : lowerKeys[tapKey][tapIndex]);
								redrawCurrent();
							}
							idleTicks = 0;
						}
						key++;
					}
					if ((currentText.length < maxNameLength)) {
						if (hasFlag(0)) {
							tapKey = 1;
						} else if (hasFlag(1)) {
							tapKey = 2;
						} else if (hasFlag(0xB)) {
							tapKey = 0;
						}
						// Flags 0, 1 and 0xB insert the first glyph of groups 1, 2 and 0 at once.
						// The group is then cleared so the next press appends rather than cycles.
						// These always read upperKeys, whatever upperCase holds.
						if ((tapKey < 3 && tapKey != -1)) {
							bufferReady = true;
							idleTicks = 0;
							tapIndex = 0;
							appendChar(upperKeys[tapKey][0]);
							redrawCurrent();
							tapKey = -1;
						}
					}
					// upperCase chooses between upperKeys and lowerKeys for multi-tap input.
					if (hasFlag(0xA)) {
						upperCase = (upperCase ? false : true);
					}
					idleTicks += delta;
					// After more than 1000 units of delta with no key, the open group closes, so a
					// repeat press starts a new character. Each key press sets the count back to
					// 0.
					if ((idleTicks > 1000)) {
						idleTicks = 0;
						tapKey = -1;
						tapIndex = 0;
						bufferReady = false;
						redrawCurrent();
					}
				} else {
					// With flag 0x11 set, state 3 deletes the last character instead of reading keys.
					backspaceText();
				}
			} else if (((activeMenu.getState()[1] == 4))) {
				if (!hasFlag(0x11)) {
					int key = 0;
					while ((key < alphabet.length)) {
						if (hasFlag((key + 0))) {
							char letter = alphabet[key];
							// Each letter grows passwordText by one through a fresh copy. At
							// maxPasswordLength the letter is dropped, but the screen still redraws.
							if ((passwordText.length < maxPasswordLength)) {
								char[] grown = new char[(passwordText.length + 1)];
								System.arraycopy(passwordText, 0, grown, 0, passwordText.length);
								grown[passwordText.length] = letter;
								passwordText = grown;
							}
							redrawCurrent();
						}
						key++;
					}
				} else {
					backspacePassword();
				}
			}
		} else if (!touchesMask(0x10100)) {
			if (touchesMask(0x8004)) {
				if (!(activeMenu.getState()[1] == 3 || activeMenu.getState()[1] == 4)) {
					AnimSprite widget = activeMenu;
					char[][][] items = widget.getTexts();
					int[] state = (int[]) widget.parts[0];
					int savedCursor = state[2];
					int savedCursor2 = state[10];
					// Mode 10 only toggles the cursor between 1 and 4, and leaves other values
					// alone.
					if (state[1] != 10) {
						// Mode 2 only scrolls the view offset in slot 7, never below state[10],
						// and leaves the cursor in place.
						if (state[1] != 2) {
							int count;
							// The item count comes from slot 11 when positive, otherwise from the
							// item array. Moving back from the first index in state[10] lands on
							// count - 1.
							if (state[11] > 0) {
								count = state[11];
							} else {
								count = items.length;
							}
							// wrap around to the last item
							state[2] = (savedCursor - 1) >= savedCursor2
								? (savedCursor - 1) : count - 1;
							state[7] = widget.itemOffset(state[2]);
						} else state[7] = Math.max(savedCursor2, savedCursor - 1);
					} else if (state[2] == 4) {
						state[2] = 1;
					} else if (state[2] == 1) {state[2] = 4;}
				}
				AnimSprite widget = activeMenu;
				int currentScreen = screenId;
				// On screen 41 the back mask returns to 40 for these mode tags, and on screen 40
				// the forward mask moves to 41.
				if (currentScreen == 41) {
					if (serverType.equals("CNG") || serverType.equals( "SPR") || serverType.equals("NXT")) {
						setScreen(40);
					}
				}
				if (widget.getState()[1] == 9 || currentScreen == 11 ) {
					if (!atBottom()) {
						// Back movement restores the back label unless atBottom holds. Forward
						// movement clears it when it does.
						softKeyLeft = captionBack;
					}
				}
				if (((currentScreen == 0x14) || (currentScreen == 0x13)) && inCareer) {
					if (widget.getSelection() == 0 && raceIndex > seasonRace) {
						softKeyLeft = null;
					}
				} else if (((currentScreen == 0x14) || (currentScreen == 0x13))) {
					if (widget.getSelection() == 0 && raceIndex > 18) {
						softKeyLeft = null;
					}
				} else if (currentScreen == 5) {
					if (widget.getSelection() != 1 && widget.getSelection() != 4) {
						softKeyLeft = (titleChars);
					} else softKeyLeft = null;
				} else if (currentScreen == 25) {
					if (widget.getSelection() != 6 && widget.getSelection() != 7) {
						softKeyLeft = titleChars;
					} else softKeyLeft = null;
				}
			}
		} else {
			if (!(activeMenu.getState()[1] == 3 || activeMenu.getState()[1] == 4)) {
				AnimSprite widget = activeMenu;
				char[][][] items = widget.getTexts();
				int[] state = widget.getState();
				int savedCursor = state[2];
				if (state[1] != 10) {
					if (state[1] != 2) {
						int first = state[10];
						int count;
						// Moving forward past count - 1 lands on state[10]. With count 5, cursor 4
						// goes to state[10].
						if (state[11] > 0) {
							count = state[11];
						} else {
							count = items.length;
						}
						// wrap around to the first item
						if (savedCursor + 1 <= count - 1) {
							first = savedCursor + 1;
						}
						state[2] = first;
						state[7] = widget.itemOffset(state[2]);
					} else {
						int count = widget.getItemCount();
						if (state[11] > 0) {
							count = state[11];
						}
						// Mode 2 scrolling forward stops at the last item.
						state[7] = Math.min(count - 1, savedCursor + 1);
					}
				} else if (state[2] == 1) {
					state[2] = 4;
				} else if (state[2] == 4) {state[2] = 1;}
			}
			AnimSprite widget = activeMenu;
			int currentScreen = screenId;
			if (currentScreen == 40) {
				if (serverType.equals("CNG") || serverType.equals("SPR") || serverType.equals("NXT")) {
					setScreen(41);
				}
			}
			if (widget.getState()[1] == 9 || currentScreen == 11) {
				if (atBottom()) {
					softKeyLeft = null;
				}
			}
			if (((currentScreen == 0x14) || (currentScreen == 0x13)) && inCareer) {
				if (widget.getSelection() == 0 && raceIndex > seasonRace) {
					softKeyLeft = null;
				}
			} else if (((currentScreen == 0x14) || (currentScreen == 0x13))) {
				if (widget.getSelection() == 0 && raceIndex > 18) {
					softKeyLeft = null;
				}
			} else if (currentScreen == 5) {
				if (widget.getSelection() != 1 && widget.getSelection() != 4) {
					softKeyLeft = (titleChars);
				} else softKeyLeft = null;
			} else if (currentScreen == 25) {
				if (widget.getSelection() != 6 && widget.getSelection() != 7) {
					softKeyLeft = titleChars;
				} else softKeyLeft = null;
			}
		}
		// Confirm takes precedence over both soft keys and runs after the selection above has
		// already moved this tick.
		if (touchesMask(0x4020)) {
			selectMenuItem();
		} else {
			if (touchesMask(0x200000)) {
				char[] label = softKeyLeft;
				if (label != null) {
					// -2 runs the state machine, -1 hands the label to onEvent, and anything else
					// is the state to enter.
					int action = activeMenu.actionFor(label);
					switch (action) {
					case -2: selectMenuItem(); break;
					case -1: onEvent(activeMenu, screenId, label); break;
					default: setScreen(action);
					}
				}
			} else if (touchesMask(0x400000)) {
				char[] label = softKeyRight;
				if (label != null) {
					int action = activeMenu.actionFor(label);
					switch (action) {
						case -2: selectMenuItem(); break;
						case -1: onEvent(activeMenu, screenId, label); break;
						default: setScreen(action);
					}
				}
			}
		}
		messageTimer -= delta;
		// The message timer is never left negative.
		if ((messageTimer <= 0)) {
			messageTimer = 0;
		}
		timerElapsed += delta;
		delayElapsed += delta;
		// Slot 5 of the menu data is the period of this timer, and -1 turns it off. The count
		// resets after each period even when nothing matches.
		int timer1 = ((int[]) activeMenu.parts[0])[5];
		if ((timer1 != -1 && timerElapsed >= timer1)) {
			int current = screenId;
			int status = currentAction();
			if ((status == 0x3)) {
				switch (current) {
					case 3:
						// An empty message leaves through the history with chosenLaps set to 1,
						// and the restart is skipped.
						if (isMessageEmpty()) {
							selectedMode = 1;
							inCareer = false;
							chosenLaps = 1;
							instance.replaceAction(0x6);
							break;
						}
						restartRaceTune();
						setScreen(4);
						break;
					default: {
						if ((hasHint())) {
							switch (current) {
								case 0x25:
									restartQueue();
									// replyScreen picks the follow-up state after the queue
									// restarts. Unlisted values leave the state unchanged.
									switch (replyScreen) {
										case 0x0:
										case 0x31:
											setScreen(0x30);
											break;
										case 0x4:
											setScreen(0x35);
											break;
										case 0x26:
											onNicknameError(-1);
											break;
										case 0x28:
										case 0x29:
											setScreen(0x2B);
											communityReady = true;
											break;
										case 0x2D:
											setScreen(0x2F);
											break;
									}
									break;
							}
						}
					} break;
				}
			} else if ((status == 0xA)) {
				if ((hasHint())) {
					switch (current) {
						case 0x25: {
							restartQueue();
							switch (replyScreen) {
								case 0x36:
								case 0x38: {
									setScreen(0x37);
								} break;
							}
						} break;
					}
				}
			}
			timerElapsed = 0;
		}
		// Slot 6 is the period of the second timer, and -1 turns it off as well.
		int timer2 = ((int[]) activeMenu.parts[0])[6];
		if ((timer2 != -1 && delayElapsed >= timer2)) {
			delayElapsed = 0;
			int current = screenId;
			if ((currentAction() == 0x3)) {
				if ((current == 3)) {
					// Each period flips hasDescription and rebuilds, so screen 3 alternates
					// between its two views.
					hasDescription = (hasDescription ? false : true);
					buildMenu(current);
					return;
				}
				if ((current == 1)) {
					// Screen 1 counts cursorY down once per period and moves on only at 0. It then
					// checks in order: a failed save, no hint, empty truncated text, and otherwise
					// state 0x26.
					cursorY--;
					if ((cursorY > 0)) {
						buildMenu(current);
						return;
					}
					if (!saveSettings(-1)) {
						setScreen(0x10);
						return;
					}
					if (!hasHint()) {
						setScreen(0x3);
						return;
					}
					if ((getNickname(false) == null || getNickname(false).length == 0)) {
						queueAction(0x26, 0x2B);
						requestQueue.queueNickname(this);
						return;
					}
					setScreen(0x26);
				}
			}
		}
	}
	/**
	 * Builds the menu for a screen id and copies its soft key labels into softKeyLeft and
	 * softKeyRight for every id except 9.
	 */
	protected final AnimSprite buildScreen(int screen) {
		AnimSprite menu = null;
		switch (screen) {
			case 0x1E:
			case 0x22: {
				beginMenu(screen, 14, text(0x9C), -2, -1, (labelBack), null, (smallFont));
				// Positions 0 to 2 add nothing. From 3 up, the 1-based position is joined with
				// text 0x8B.
				switch (cursor[0]) {
					case 0:
					case 1:
					case 2: {
					} break;
					default:
						concat((new StringBuffer().append("").append(
								cursor[0] + 1).toString().toCharArray()),
								(text(0x8B)));
						break;
				}
				// Lap-time rows 0 to 2 appear only when newLapRecord is set. The score rows from 3 on
				// are always drawn.
				if (newLapRecord) {
					char[] lapTime = formatTime(bestLapTime, (charBuf),
							false);
					addItem(screen, 0, text(0x97), null, -1,
							(bodyFont));
					addItem(screen, 1, lapTime, null, -1,
							(bodyFont));
					addItem(screen, 2, (" ".toCharArray()), null,
							-1, (bodyFont));
				}
				addItem(screen, 3, text(0x98), null, -1,
						(bodyFont));
				char[][] values = (new char[][] { null, null });
				// Only positive totals get an explicit plus sign: 25 shows as "+25", -4 as "-4"
				// and 0 as "0".
				values[0] = new StringBuffer().append(lastTotal <= 0 ? ""
						: "+").append(Integer.toString(lastTotal))
						.toString().toCharArray();
				values[1] = (Integer.toString(score).toCharArray());
				addItem(screen, 4, text(0x99), values, -1,
						(bodyFont));
				int savedIndex = levelIndexOf(savedLevel);
				int currentIndex = levelIndexOf(currentLevel);
				// When both levels are past thresholds[9], a fixed line is shown. Otherwise a
				// higher level index names the new level, with text ids counting down from 0x95,
				// so index 2 uses 0x93.
				if ((currentLevel > (thresholds[9]) && savedLevel >= (thresholds[9]))) {
					addItem(screen, 5, (" ".toCharArray()), null,
							-1, (bodyFont));
					addItem(screen, 6, text(0xE0), null, -1,
							(bodyFont));
				} else if ((currentIndex > savedIndex)) {
					addItem(screen, 5, (" ".toCharArray()), null,
							-1, (bodyFont));
					char[] levelName = text(0x95 - currentIndex);
					addItem(screen, 6, text(0x9A), null, -1,
							(bodyFont));
					addItem(screen, 7, levelName, null, -1,
							(bodyFont));
				} else {
					addItem(screen, 5, (" ".toCharArray()), null,
							-1, (bodyFont));
					addItem(screen, 6, text(0x9B), null, -1,
							(bodyFont));
				}
				if ((unlockedLevel > 0)) {
					addItem(screen, 8, (" ".toCharArray()), null,
							-1, (bodyFont));
					addItem(screen, 9, text(0x96), null, -1,
							(bodyFont));
					// The bonus text id counts up from 0xC3, so bonus level 2 uses 0xC5.
					addItem(screen, 10, text(0xC3 + (unlockedLevel)),
							null, -1, (bodyFont));
				}
				menu = finishMenu();
			} break;

			case 0x1F: {
				beginMenu(screen, 13, text(0x10152), -2, -1,
						(captionBack), null, (smallFont));
				int row = 0;
				// Exactly 18 rows are drawn, so placePoints must hold at least 18 entries. The row
				// at cursor[0] shows playerRider instead of its stored entry.
				while (row < 18) {
					int slot = findIndex(row, false);
					if ((slot == -1)) {
						slot = findKeyIndex(row);
					}
					int entry;
					if ((row == cursor[0])) {
						entry = playerRider;
					} else {
						entry = keyMap[slot];
					}
					addItem(screen, row, formatStandingsRow((row + 1),
							(riderShortName(entry)),
							(riderValue(entry, 3)),
							(riderCountry(entry)),
							(placePoints[row])),
							null, -1, (bodyFont));
					row++;
				}
				// cursorOffset is 1-based, one past cursor[0].
				cursorOffset = cursor[0] + 1;
				menu = finishMenu();
			} break;

			case 0x20: {
				beginMenu(screen, 13, text(0x9F), -2, -1,
						(captionBack), null, (smallFont));
				int[] selection = getSelectionList(true);
				int row = 0;
				while (row < 18) {
					int entry = selection[row];
					addItem(screen, row, formatStandingsRow((row + 1),
							(riderShortName(entry)),
							(riderValue(entry, 3)),
							(riderCountry(entry)),
							(seasonPoints[entry])),
							null, -1, (bodyFont));
					row++;
				}
				// This is one past the selected index, matching the 1-based row numbers.
				cursorOffset = findSelectedIndex() + 1;
				menu = finishMenu();
			} break;

			case 0x21: {
				beginMenu(screen, 13, text(0x2015F), -2, -1,
						(captionBack), null, (smallFont));
				int row = 0;
				while (row < 18) {
					int slot = findIndex(row, false);
					int entry;
					if ((row == cursor[0])) {
						entry = playerRider;
					} else {
						entry = keyMap[slot];
					}
					addItem(screen, row, formatStandingsRow((row + 1),
							(riderShortName(entry)),
							(riderValue(entry, 3)),
							(riderCountry(entry)),
							(placePoints[row])),
							null, -1, (bodyFont));
					row++;
				}
				cursorOffset = cursor[0] + 1;
				menu = finishMenu();
			} break;

			case 0x23: {
				char[][] values;
				values = (new char[][] { null, null });
				beginMenu(screen, 17, text(0x10119), 4, -2, null,
						(captionTitle), (smallFont));
				addItem(screen, 0, riderName(careerRider), (null), -1, (bodyFont));
				values[0] = (Integer.toString(18).toCharArray());
				values[1] = (Integer.toString(18).toCharArray());
				addItem(screen, 1, text(0x1014E), values, -1,
						(bodyFont));
				addItem(screen, 2, text(0x10150), values, -1,
						(bodyFont));
				values[0] = (Integer.toString(findSelectedIndex() + 1).toCharArray());
				addItem(screen, 3, text(0x10151), values, -1, (bodyFont));
				menu = finishMenu();
				menu.setSelection(0);
				menu.setRange(0, 1);
			}
			break;
			case 0x24:
				break;

			default:
			// Any other screen gets a menu only when hasHint() holds; otherwise null is kept.
			if (hasHint()) {
				menu = null;
				switch (screen) {
					case 0x25:
						menu = createConfirmDialog();
						break;
					case 0x36: {
						beginMenu(screen, 0x10, (null), -1, -1, (labelBack), (captionHint), (smallFont));
						if (serverType.equals("CNG")) {
							addItem(screen, 0, text(0x10141), (null), -1,
									(bodyFont));
						} else {
							addItem(screen, 0, text(0x10142), (null), -1,
									(bodyFont));
						}
						menu = finishMenu();
					} break;
					case 0x37: {
						beginMenu(screen, 0xF, (null), -2, -3,
								(captionBack), (null), (smallFont));
						addItem(screen, 0, text(0x100E6), (null), -1,
								(bodyFont));
						menu = finishMenu();
					} break;
					case 0x38: {
						beginMenu(screen, 0xF, (null), -2, -3,
								(captionBack), (null), (smallFont));
						if ((replyText == null)) {
							addItem(screen, 0, text(0x100E7), (null), -1,
									(bodyFont));
						} else {
							addItem(screen, 0, replyText, (null), -1,
									(bodyFont));
						}
						menu = finishMenu();
					} break;
					// This id has no layout of its own. It builds and enters 0x36 or 0x21 instead,
					// or starts a request and hands on the wait screen that queueTransition entered.
					case 0x39: {
						if ((inCareer)) {
							if ((!serverType.equals("SPR") && !serverType.equals("NXT"))) {
								menu = buildScreen(0x36);
								setScreen(0x36);
							} else {
								queueTransition(0x38, 0x1F);
								startRequest(score, null, "", true);
								menu = activeMenu;
							}
						} else {
							saveForStandings();
							menu = buildScreen(0x21);
							setScreen(0x21);
						}
					} break;
				}
			}
			break;
		}
		if (screen != 9) {
			softKeyLeft = menu.getLeftCommand();
			softKeyRight = menu.getRightCommand();
		}

		return menu;
	}

    /**
     * Builds the panel for the given screen id, or returns null when the
     * screen has no panel.
     */
    protected final AnimSprite buildMenu(int id) {
        AnimSprite panel;
        switch (id) {
            case 0:
                beginMenu(0, 1, null, -2, -3, this.softkeySelect, this.softkeyBack, headerStyle);
                addItem(0, 0, text(36), null, -1, headerStyle);
                addItem(0, 1, text(37), null, -1, headerStyle);
                addItem(0, 2, text(38), null, -1, headerStyle);
                addItem(0, 3, text(39), null, -1, headerStyle);
                addItem(0, 4, text(40), null, -1, headerStyle);
                return finishMenu();
            case 1:
                {
                    beginMenu(1, 16, null, -2, -1, softkeyNext, softkeySkip, headerStyle);
                    char[][] args = new char[1][];
                    args[0] = Integer.toString(cursorY).toCharArray();
                    int textId;
                    if (!soundOn) {
                        if (cursorY > 1) {
                            textId = 14;
                        } else {
                            textId = 65761;
                        }
                    } else if (cursorY <= 1) {
                        textId = 65762;
                    } else {
                        textId = 15;
                    }
                    addItem(1, 0, text(textId), args, -1, textStyle);
                    AnimSprite result = finishMenu();
                    result.setDelay(1000);
                    return result;
                }
            case 3:
                {
                    beginMenu(3, 5, null, -3, -3, this.softkeyOk, this.softkeyBack, headerStyle);
                    if (hasDescription) {
                        addItem(3, 0, text(13), null, -1, headerStyle);
                    } else {
                        addItem(3, 0, new char[0], null, -1, headerStyle);
                    }
                    AnimSprite result = finishMenu();
                    result.setDelay(600);
                    result.setTimer(10000);
                    return result;
                }
            case 4:
                {
                    backgroundImage = null;
                    beginMenu(4, 1, text(18), -2, 12, this.softkeySelect, softkeyExit, itemStyle);
                    if (playerName.length != 0) {
                        addItem(4, 0, text(67), null, -1, itemStyle);
                    }
                    addItem(4, 1, text(65811), null, -1, itemStyle);
                    if (playerName.length != 0) {
                        addItem(4, 2, text(65810), null, 14, itemStyle);
                    } else {
                        addItem(4, 2, text(65810), null, -1, itemStyle);
                    }
                    if (hasHint() && !communityDisabled) {
                        if (!communityName.equals("") && !communityName.equals("")) {
                            if (!communityName.equals("")) {
                                addItem(4, 50, text(65793), null, 50, itemStyle);
                            } else {
                                addItem(4, 50, text(65788), null, 50, itemStyle);
                            }
                        } else {
                            addItem(4, 50, text(65774), null, 50, itemStyle);
                        }
                    }
                    addItem(4, 6, text(211), null, 21, itemStyle);
                    addItem(4, 4, text(34), null, 5, itemStyle);
                    int hasCatalog;
                    if (((MIDlet) AppMidlet.instance).getAppProperty("UNITYGAMECATALOGURL") != null) {
                        hasCatalog = 1;
                    } else {
                        hasCatalog = 0;
                    }
                    if (hasCatalog != 0) {
                        addItem(4, 5, text(35), null, 7, itemStyle);
                    }
                    addItem(4, 8, text(31), null, 8, itemStyle);
                    addItem(4, 10, text(32), null, 12, itemStyle);
                    AnimSprite result = finishMenu();
                    this.playerRider = careerRider;
                    return result;
                }
            case 5:
                {
                    beginMenu(5, 1, text(34), -2, 4, this.softkeySelect, this.softkeyBack, headerStyle);
                    addItem(5, 0, text(21), null, -1, headerStyle);
                    char[] soundLabel = text(51);
                    char[][] soundArgs = new char[1][];
                    char[] soundState;
                    if (soundOn) {
                        soundState = text(49);
                    } else {
                        soundState = text(50);
                    }
                    soundArgs[0] = soundState;
                    addItem(5, 1, soundLabel, soundArgs, -1, headerStyle);
                    char[][] vibrationArgs = new char[1][];
                    char[] vibrationState;
                    if (!metricUnits) {
                        vibrationState = text(65878);
                    } else {
                        vibrationState = text(65877);
                    }
                    vibrationArgs[0] = vibrationState;
                    addItem(5, 4, text(65876), vibrationArgs, -1, headerStyle);
                    return finishMenu();
                }
            case 6:
                return null;
            case 7:
                beginMenu(7, 16, null, -1, 4, softkeyNext, softkeySkip, headerStyle);
                addItem(7, 0, text(16), null, -1, textStyle);
                return finishMenu();
            case 8:
                return buildSubMenu(id, 4);
            case 9:
            case 10:
                return buildSubMenu(id, 8);
            case 11:
                {
                    char[][] args = new char[3][];
                    String appName = ((MIDlet) AppMidlet.instance).getAppProperty("MIDlet-Name");
                    if (appName == null) {
                        appName = "??";
                    }
                    args[0] = appName.toCharArray();
                    String appVersion = ((MIDlet) AppMidlet.instance).getAppProperty("MIDlet-Version");
                    if (appVersion == null) {
                        appVersion = "?.?.?";
                    }
                    args[1] = appVersion.toCharArray();
                    String appVendor = ((MIDlet) AppMidlet.instance).getAppProperty("MIDlet-Vendor");
                    if (appVendor == null) {
                        appVendor = "??";
                    }
                    args[2] = appVendor.toCharArray();
                    return buildTextMenu(11, 9, 8, 65770, args, text(33));
                }
            case 12:
                beginMenu(12, 16, null, -1, 4, softkeyNext, softkeySkip, headerStyle);
                addItem(12, 0, text(20), null, -1, textStyle);
                return finishMenu();
            case 13:
                beginMenu(13, 1, text(21), -2, 5, this.softkeySelect, this.softkeyBack, headerStyle);
                addItem(13, 0, text(36), null, -1, headerStyle);
                addItem(13, 1, text(37), null, -1, headerStyle);
                addItem(13, 2, text(38), null, -1, headerStyle);
                addItem(13, 3, text(39), null, -1, headerStyle);
                addItem(13, 4, text(40), null, -1, headerStyle);
                return finishMenu();
            case 14:
                {
                    hasHint();
                    beginMenu(14, 16, null, -1, 4, softkeyNext, softkeySkip, headerStyle);
                    addItem(14, 0, text(65812), null, -1, headerStyle);
                    return finishMenu();
                }
            case 15:
                {
                    char[] name = this.currentText;
                    if (!isBufferFull()) {
                        name = concat(name, new char[]{});
                    }
                    int leftAction;
                    if (this.currentText.length == 0) {
                        leftAction = -3;
                    } else {
                        leftAction = -1;
                    }
                    char[] leftLabel;
                    if (this.currentText.length != 0) {
                        leftLabel = this.softkeyOk;
                    } else {
                        leftLabel = null;
                    }
                    char[] rightLabel;
                    if (this.currentText.length == 0) {
                        rightLabel = this.softkeyBack;
                    } else {
                        rightLabel = this.softkeyEdit;
                    }
                    beginMenu(15, 3, null, leftAction, -1, leftLabel, rightLabel, headerStyle);
                    addItem(15, 0, text(17), null, -1, headerStyle);
                    addItem(15, 1, name, null, -1, headerStyle);
                    return finishMenu();
                }
            case 16:
                beginMenu(16, 2, null, -2, -3, this.softkeyOk, this.softkeyBack, headerStyle);
                addItem(16, 0, text(19), null, -1, textStyle);
                return finishMenu();
            case 17:
                {
                    beginMenu(17, 11, text(65814), -2, -1, this.softkeySelect, this.softkeyBack, headerStyle);
                    addItem(17, 0, text(97 + this.playerRider), null, -1, headerStyle);
                    char[][] args = new char[1][];
                    int level = this.playerRider;
                    args[0] = text(65818 + trackValue(level, 1));
                    addLine(17, 1, text(65859), args, -1, rowStyle, false);
                    args[0] = text(65828 + trackValue(level, 2));
                    addLine(17, 2, text(65860), args, -1, rowStyle, false);
                    args[0] = Integer.toString(trackValue(level, 3)).toCharArray();
                    addLine(17, 3, text(65861), args, -1, rowStyle, false);
                    AnimSprite result = finishMenu();
                    result.setSelection(0);
                    result.setRange(0, 1);
                    return result;
                }
            case 18:
                {
                    char[][] args = new char[2][];
                    beginMenu(18, 17, text(65817), -2, 4, this.softkeyOk, this.softkeyBack, headerStyle);
                    addItem(18, 0, riderName(careerRider), null, -1, textStyle);
                    args[0] = Integer.toString(seasonRace).toCharArray();
                    args[1] = Integer.toString(18).toCharArray();
                    addItem(18, 1, text(65870), args, -1, textStyle);
                    args[0] = text(68 + raceTracks[seasonRace]);
                    addItem(18, 2, text(65871), args, -1, textStyle);
                    args[0] = Integer.toString(findSelectedIndex() + 1).toCharArray();
                    addItem(18, 3, text(65873), args, -1, textStyle);
                    AnimSprite result = finishMenu();
                    result.setSelection(0);
                    result.setRange(0, 1);
                    return result;
                }
            case 19:
            case 20:
                {
                    if (id == 20) {
                        raceIndex = seasonRace;
                    }
                    char[] title;
                    if (!inCareer) {
                        title = text(65815);
                    } else {
                        title = text(65816);
                    }
                    beginMenu(id, 11, title, -2, -1, this.softkeySelect, this.softkeyBack, headerStyle);
                    short itemType = raceTracks[raceIndex];
                    addItem(id, 0, text(68 + itemType), null, -1, headerStyle);
                    int firstRow = 0;
                    char[][] args = new char[2][];
                    if (inCareer) {
                        insertPlayer();
                        args[0] = Integer.toString(defaultIndex + 1).toCharArray();
                        args[1] = Integer.toString(18).toCharArray();
                        addLine(id, 1, text(65869), args, -1, textStyle, false);
                        firstRow = 0 + 1;
                    }
                    int rows = firstRow + 1;
                    args[0] = formatTime(baseCosts[raceIndex], charBuf, false);
                    addLine(id, firstRow + 1, text(65867), args, -1, textStyle, false);
                    if (inCareer && rows < 2) {
                        int upgradePrice;
                        if (costOverrides[raceIndex] == 0) {
                            upgradePrice = baseCosts[raceIndex] * 115 / 100;
                        } else {
                            upgradePrice = costOverrides[raceIndex];
                        }
                        rows++;
                        args[0] = formatTime(upgradePrice, charBuf, false);
                        addLine(id, 2, text(65868), args, -1, textStyle, false);
                    }
                    if (rows < 2) {
                        args[0] = Integer.toString(riderValue(itemType, 0)).toCharArray();
                        addLine(id, 2, text(65865), args, -1, textStyle, false);
                    }
                    if (id == 19) {
                        addItem(id, 3, text(95), null, -1, itemStyle);
                        addItem(id, 4, text(94), null, -1, itemStyle);
                    } else {
                        addItem(id, 3, text(94), null, -1, itemStyle);
                        addItem(id, 4, text(96), null, -1, itemStyle);
                    }
                    AnimSprite result = finishMenu();
                    result.setSelection(3);
                    result.setRange(3, 5);
                    return result;
                }
            case 21:
                beginMenu(id, 1, text(211), -2, 4, this.softkeySelect, this.softkeyBack, headerStyle);
                addItem(id, 0, text(207), null, 22, textStyle);
                addItem(id, 1, text(208), null, 23, textStyle);
                addItem(id, 2, text(65879), null, 24, itemStyle);
                this.carColor = 0;
                return finishMenu();
            case 22:
                {
                    beginMenu(id, 11, text(207), -1, 21, null, this.softkeyBack, headerStyle);
                    int option = this.carColor;
                    int value;
                    if (option != 0) {
                        if (option == 1) {
                            value = this.trialWins;
                        } else {
                            value = titlesWon;
                        }
                    } else {
                        value = raceWins;
                    }
                    if (presetValue >= 0) {
                        value = presetValue;
                    }
                    char[][] args = {Integer.toString(value).toCharArray()};
                    int unitTextId = 195 + findThreshold(option, value);
                    addItem(id, 0, text(201 + option), null, -1, headerStyle);
                    addItem(id, 1, args[0], null, -1, headerStyle);
                    addItem(id, 2, text(unitTextId), null, -1, headerStyle);
                    addItem(id, 3, text(204 + option), args, -1, textStyle);
                    panel = finishMenu();
                    if (presetValue >= 0) {
                        panel.setRange(0, 100);
                        panel.setSelection(presetValue);
                        return panel;
                    }
                    break;
                }
            case 23:
                {
                    rankUpPending = false;
                    beginMenu(23, 11, text(208), -2, 21, null, this.softkeyBack, headerStyle);
                    int rankTextId = 149 - (10 - (rankThresholds.length - rank));
                    int belowRank;
                    if (levelIndexOf(score) < rank) {
                        belowRank = 1;
                    } else {
                        belowRank = 0;
                    }
                    addItem(id, 0, text(rankTextId), null, -1, headerStyle);
                    char[][] args = new char[1][];
                    args[0] = text(rankTextId);
                    if (belowRank != 0) {
                        addItem(id, 1, text(210), args, -1, headerStyle);
                    } else {
                        addItem(id, 1, text(209), args, -1, headerStyle);
                    }
                    return finishMenu();
                }
            case 24:
                {
                    beginMenu(24, 14, text(65879), -1, 21, null, this.softkeyBack, headerStyle);
                    char[][] args = new char[1][];
                    addItem(id, 0, text(65880), null, -1, textStyle);
                    args[0] = Integer.toString(statFirst).toCharArray();
                    addItem(id, 1, "$0".toCharArray(), args, -1, textStyle);
                    addItem(id, 2, "".toCharArray(), null, -1, textStyle);
                    addItem(id, 3, text(65881), null, -1, textStyle);
                    args[0] = Integer.toString(statSecond).toCharArray();
                    addItem(id, 4, "$0".toCharArray(), args, -1, textStyle);
                    addItem(id, 5, "".toCharArray(), null, -1, textStyle);
                    addItem(id, 6, text(65882), null, -1, textStyle);
                    args[0] = Integer.toString(statThird).toCharArray();
                    addItem(id, 7, "$0".toCharArray(), args, -1, textStyle);
                    return finishMenu();
                }
            default:
                // Community screens exist only when the community feature is on.
                if (hasHint()) {
                    switch (id) {
                        case 37:
                            return createConfirmDialog();
                        case 38:
                            beginMenu(38, 1, text(65806), -1, -3, this.softkeySelect, this.softkeyBack, headerStyle);
                            addItem(38, 0, getNickname(true), null, -1, headerStyle);
                            return finishMenu();
                        case 39:
                            beginMenu(39, 1, text(65805), -1, -3, this.softkeySelect, this.softkeyBack, headerStyle);
                            if (!communityName.equals("") && !communityName.equals("")) {
                                if (!communityName.equals("")) {
                                    addItem(39, 0, text(65794), null, -1, headerStyle);
                                } else {
                                    addItem(39, 0, text(65792), null, -1, headerStyle);
                                }
                            } else {
                                addItem(39, 0, text(65776), null, -1, headerStyle);
                            }
                            addItem(39, 1, text(65807), null, -1, headerStyle);
                            return finishMenu();
                        case 40:
                            {
                                if (!communityName.equals("") && !communityName.equals("") && !communityName.equals("")) {
                                    char[] name = this.currentText;
                                    if (!isBufferFull()) {
                                        name = concat(name, new char[]{});
                                    }
                                    char[] title = text(65799);
                                    char[] leftLabel;
                                    if (this.currentText.length == 0) {
                                        leftLabel = null;
                                    } else {
                                        leftLabel = this.softkeyOk;
                                    }
                                    char[] rightLabel;
                                    if (this.currentText.length == 0) {
                                        rightLabel = this.softkeyBack;
                                    } else {
                                        rightLabel = this.softkeyEdit;
                                    }
                                    beginMenu(40, 3, title, -1, -1, leftLabel, rightLabel, headerStyle);
                                    addItem(40, 1, text(65800), null, -1, headerStyle);
                                    addItem(40, 2, name, null, -1, headerStyle);
                                    AnimSprite result = finishMenu();
                                    result.setSelection(0);
                                    return result;
                                }
                                char[] name = this.currentText;
                                if (!isBufferFull()) {
                                    name = concat(name, new char[]{});
                                }
                                char[] password = passwordText;
                                char[] title = text(65799);
                                char[] leftLabel;
                                if (this.currentText.length != 0) {
                                    leftLabel = this.softkeySelect;
                                } else {
                                    leftLabel = null;
                                }
                                char[] rightLabel;
                                if (this.currentText.length != 0) {
                                    rightLabel = this.softkeyEdit;
                                } else {
                                    rightLabel = this.softkeyBack;
                                }
                                beginMenu(40, 3, title, -1, -1, leftLabel, rightLabel, headerStyle);
                                addItem(40, 1, text(65800), null, -1, headerStyle);
                                if (name.length == 0) {
                                    addItem(40, 2, new char[0], null, -1, headerStyle);
                                } else {
                                    addItem(40, 2, name, null, -1, headerStyle);
                                }
                                addItem(40, 3, text(65801), null, -1, headerStyle);
                                if (password.length == 0) {
                                    addItem(40, 4, new char[0], null, -1, headerStyle);
                                } else {
                                    addItem(40, 4, password, null, -1, headerStyle);
                                }
                                return finishMenu();
                            }
                        case 41:
                            {
                                if (!communityName.equals("") && !communityName.equals("") && !communityName.equals("")) {
                                    return null;
                                }
                                char[] password = concat(passwordText, new char[]{});
                                char[] name = this.currentText;
                                char[] title = text(65799);
                                char[] leftLabel;
                                if (passwordText.length == 0) {
                                    leftLabel = null;
                                } else {
                                    leftLabel = this.softkeySelect;
                                }
                                char[] rightLabel;
                                if (passwordText.length == 0) {
                                    rightLabel = this.softkeyBack;
                                } else {
                                    rightLabel = this.softkeyEdit;
                                }
                                beginMenu(41, 4, title, -1, -1, leftLabel, rightLabel, headerStyle);
                                addItem(41, 1, text(65800), null, -1, headerStyle);
                                if (name.length == 0) {
                                    addItem(41, 2, new char[0], null, -1, headerStyle);
                                } else {
                                    addItem(41, 2, name, null, -1, headerStyle);
                                }
                                addItem(41, 3, text(65801), null, -1, headerStyle);
                                if (password.length == 0) {
                                    addItem(41, 4, new char[0], null, -1, headerStyle);
                                } else {
                                    addItem(41, 4, password, null, -1, headerStyle);
                                }
                                AnimSprite result = finishMenu();
                                result.setSelection(3);
                                return result;
                            }
                        case 42:
                            {
                                int action = 40;
                                char[] message = serverMessage;
                                if (serverStatus <= 0 && serverStatus > -40) {
                                    action = -1;
                                    if (!communityName.equals("") && !communityName.equals("")) {
                                        if (!communityName.equals("")) {
                                            message = text(65795);
                                        } else {
                                            message = text(65791);
                                        }
                                    } else {
                                        message = text(65772);
                                    }
                                }
                                beginMenu(42, 15, null, -2, -3, this.softkeyOk, null, headerStyle);
                                addItem(42, 0, message, null, action, textStyle);
                                return finishMenu();
                            }
                        case 43:
                            beginMenu(43, 15, null, -2, -3, this.softkeyOk, null, headerStyle);
                            if (!communityName.equals("") && !communityName.equals("")) {
                                if (!communityName.equals("")) {
                                    if (!communityName.equals("")) {
                                        throw new IllegalArgumentException("Invalid name community");
                                    }
                                    addItem(43, 0, text(65796), null, -1, textStyle);
                                } else {
                                    addItem(43, 0, text(65789), null, -1, textStyle);
                                }
                            } else {
                                addItem(43, 0, text(65771), null, -1, textStyle);
                            }
                            return finishMenu();
                        case 44:
                            beginMenu(44, 15, null, -2, -3, this.softkeyOk, this.softkeyBack, headerStyle);
                            addItem(44, 0, serverMessage, null, -1, textStyle);
                            return finishMenu();
                        case 45:
                            if (!communityName.equals("")) {
                                if (!communityName.equals("") && !communityName.equals("")) {
                                    beginMenu(45, 1, text(65797), -2, 50, this.softkeySelect, this.softkeyBack, headerStyle);
                                    addItem(45, 0, text(65837), null, -1, headerStyle);
                                    addItem(45, 1, text(65838), null, -1, headerStyle);
                                    addItem(45, 2, text(65839), null, -1, headerStyle);
                                    addItem(45, 3, text(65840), null, -1, headerStyle);
                                    addItem(45, 4, text(65841), null, -1, headerStyle);
                                    addItem(45, 5, text(65842), null, -1, headerStyle);
                                    addItem(45, 6, text(65843), null, -1, headerStyle);
                                    addItem(45, 7, text(65844), null, -1, headerStyle);
                                    addItem(45, 8, text(65845), null, -1, headerStyle);
                                    addItem(45, 9, text(65846), null, -1, headerStyle);
                                } else {
                                    beginMenu(45, 1, text(65797), -2, 50, this.softkeySelect, this.softkeyBack, headerStyle);
                                    addItem(45, 0, text(65778), null, -1, headerStyle);
                                    addItem(45, 1, text(65779), null, -1, headerStyle);
                                    addItem(45, 2, text(65780), null, -1, headerStyle);
                                    addItem(45, 3, text(65781), null, -1, headerStyle);
                                    addItem(45, 4, text(65782), null, -1, headerStyle);
                                    addItem(45, 5, text(65783), null, -1, headerStyle);
                                    addItem(45, 6, text(65784), null, -1, headerStyle);
                                    addItem(45, 7, text(65785), null, -1, headerStyle);
                                    addItem(45, 8, text(65786), null, -1, headerStyle);
                                    addItem(45, 9, text(65787), null, -1, headerStyle);
                                }
                            } else {
                                beginMenu(45, 1, text(65797), -2, 50, this.softkeySelect, this.softkeyBack, headerStyle);
                                addItem(45, 5, text(65848), null, -1, headerStyle);
                                addItem(45, 6, text(65849), null, -1, headerStyle);
                                addItem(45, 7, text(65850), null, -1, headerStyle);
                                addItem(45, 8, text(65851), null, -1, headerStyle);
                                addItem(45, 9, text(65852), null, -1, headerStyle);
                            }
                            panel = finishMenu();
                            if (communityName.equals("")) {
                                panel.setSelection(5);
                            }
                            return panel;
                        case 46:
                            {
                                int choice = this.heatIndex;
                                if (!communityName.equals("") && !communityName.equals("")) {
                                    if (communityName.equals("")) {
                                        char[][] args = new char[1][];
                                        switch (choice) {
                                            case 5:
                                                args[0] = text(65848);
                                                break;
                                            case 6:
                                                args[0] = text(65849);
                                                break;
                                            case 7:
                                                args[0] = text(65850);
                                                break;
                                            case 8:
                                                args[0] = text(65851);
                                                break;
                                            case 9:
                                                args[0] = text(65852);
                                                break;
                                            default:
                                                break;
                                        }
                                        beginMenu(46, 15, null, -2, 45, this.softkeyOk, null, headerStyle);
                                        addItem(46, 0, text(65847), args, -1, textStyle);
                                        return finishMenu();
                                    }
                                    beginMenu(46, 15, null, -2, -3, this.softkeyOk, null, headerStyle);
                                    addItem(46, 0, text(65790), null, -1, textStyle);
                                    return finishMenu();
                                }
                                char[][] args = new char[1][];
                                switch (choice) {
                                    case 0:
                                        args[0] = text(65778);
                                        break;
                                    case 1:
                                        args[0] = text(65779);
                                        break;
                                    case 2:
                                        args[0] = text(65780);
                                        break;
                                    case 3:
                                        args[0] = text(65781);
                                        break;
                                    case 4:
                                        args[0] = text(65782);
                                        break;
                                    case 5:
                                        args[0] = text(65783);
                                        break;
                                    case 6:
                                        args[0] = text(65784);
                                        break;
                                    case 7:
                                        args[0] = text(65785);
                                        break;
                                    case 8:
                                        args[0] = text(65786);
                                        break;
                                    case 9:
                                        args[0] = text(65787);
                                        break;
                                    default:
                                        break;
                                }
                                beginMenu(46, 15, null, -2, 45, this.softkeyOk, null, headerStyle);
                                addItem(46, 0, text(65777), args, -1, textStyle);
                                return finishMenu();
                            }
                        case 47:
                            beginMenu(47, 15, null, -2, -3, this.softkeyOk, null, headerStyle);
                            addItem(47, 0, text(65804), null, -1, textStyle);
                            return finishMenu();
                        case 48:
                            beginMenu(48, 15, null, -2, -3, this.softkeyOk, this.softkeyBack, headerStyle);
                            addItem(48, 0, text(65803), null, -1, textStyle);
                            return finishMenu();
                        case 49:
                            {
                                communityName.equals("");
                                beginMenu(49, 8, text(65813), -2, 50, this.softkeyOk, null, headerStyle);
                                if (highScores.entryCount != 0) {
                                    int entryCount = highScores.entryCount;
                                    for (int index = 0; index < entryCount; index++) {
                                        int row = index + 1;
                                        char[] entryName = highScores.entryNames[index].toCharArray();
                                        int entryScore = highScores.entryScores[index];
                                        StringBuffer buffer = new StringBuffer();
                                        buffer.append(index + 1);
                                        buffer.append(text(65769));
                                        buffer.append(" ");
                                        if (entryName.length > 8) {
                                            StringBuffer shortened = new StringBuffer();
                                            shortened.append(entryName, 0, 8);
                                            shortened.append(text(48));
                                            entryName = shortened.toString().toCharArray();
                                        }
                                        buffer.append(entryName);
                                        buffer.append(" ");
                                        buffer.append(text(65768));
                                        buffer.append(" ");
                                        if (0 != 0) {
                                            buffer.append(formatTime(entryScore, charBuf, false));
                                        } else {
                                            buffer.append(entryScore);
                                        }
                                        addItem(49, row, buffer.toString().toCharArray(), null, -1, textStyle);
                                    }
                                } else {
                                    addItem(49, 0, text(65836), null, -1, textStyle);
                                }
                                if (highScores.playerRank != 0) {
                                    char[][] args = {new StringBuffer().append("").append(highScores.playerRank).toString().toCharArray()};
                                    wrappedLines = wrapText(textStyle, text(65808), 208, args);
                                } else {
                                    wrappedLines = wrapText(textStyle, text(65809), 208, null);
                                }
                                return finishMenu();
                            }
                        case 50:
                            if (!communityName.equals("") && !communityName.equals("")) {
                                if (!communityName.equals("")) {
                                    beginMenu(50, 1, text(65793), -2, 4, this.softkeySelect, this.softkeyBack, headerStyle);
                                } else {
                                    beginMenu(50, 1, text(65788), -2, 4, this.softkeySelect, this.softkeyBack, headerStyle);
                                }
                            } else {
                                beginMenu(50, 1, text(65774), -2, 4, this.softkeySelect, this.softkeyBack, headerStyle);
                            }
                            if (!communityName.equals("") && (communityName.equals("") || communityName.equals(""))) {
                                addItem(50, 0, text(65802), null, -1, headerStyle);
                                addItem(50, 2, text(65797), null, -1, headerStyle);
                            } else {
                                addItem(50, 0, text(65802), null, -1, headerStyle);
                                addItem(50, 2, text(65797), null, -1, headerStyle);
                            }
                            if (!communityName.equals("") && !communityName.equals("")) {
                                if (communityName.equals("")) {
                                    addItem(50, 4, text(65834), null, -1, headerStyle);
                                }
                            } else {
                                addItem(50, 4, text(65763), null, -1, headerStyle);
                                if (communityName.equals("")) {
                                    addItem(50, 3, text(65775), null, -1, headerStyle);
                                }
                            }
                            return finishMenu();
                        case 51:
                            if (!communityName.equals("") && !communityName.equals("") && !communityName.equals("")) {
                                return null;
                            }
                            beginMenu(51, 15, null, -2, -3, this.softkeyOk, this.softkeyBack, headerStyle);
                            addItem(51, 0, text(65764), null, -1, textStyle);
                            return finishMenu();
                        case 52:
                            if (!communityName.equals("") && !communityName.equals("") && !communityName.equals("")) {
                                return null;
                            }
                            beginMenu(52, 15, null, -3, 50, this.softkeyOk, this.softkeyBack, headerStyle);
                            addItem(52, 0, text(65835), null, -1, textStyle);
                            return finishMenu();
                        case 53:
                            if (!communityName.equals("") && !communityName.equals("") && !communityName.equals("")) {
                                return null;
                            }
                            beginMenu(53, 15, null, -3, 50, this.softkeyOk, this.softkeyBack, headerStyle);
                            addItem(53, 0, text(65765), null, -1, textStyle);
                            return finishMenu();
                        default:
                            return null;
                    }
                }
                return null;
        }
        return panel;
    }

    /**
     * Switches to the given screen, builds its menu and sets the visible row count and scroll
     * start for that menu's type. Synchronized so the switch happens as one step.
     */
    public final synchronized void setScreen(int screen) {
        int prevScreen = screenId;
        screenId = screen;
        timerElapsed = 0L;
        delayElapsed = 0L;
        arrowMode = -21555;
        // Screens 19 and 20 drop the cached frames
        if (screen == 19 || screen == 20) frameCache = null;

        AnimSprite newMenu;
        // Read before activeMenu is replaced at the end. It decides below whether
        // popScroll runs for the outgoing menu type.
        int prevType = (activeMenu != null) ? activeMenu.getState()[1] : 0;
        int menuType = currentAction();

        if (menuType == 1 ||
                menuType == 2 ||
                menuType == 3 ||
                menuType == 11) {
            newMenu = buildMenu(screen);

        } else if (menuType == 4 ||
                menuType == 6) {
            // For these types, screens not listed below keep the current menu.
            newMenu = activeMenu;
            switch (screen) {
                case 9:
                case 10:
                    newMenu = buildSubMenu(screen, 28);
                    break;
                case 25:
                    beginMenu(25, 1, text(0x2c), -2, -1,
                            titleChars, null, smallFont);
                    addItem(25, 4, text(0x2015B), null, -1, smallFont);
                    // Exactly one of rows 5 and 11 is added, depending on whether selectedMode is
                    // 2.
                    if (selectedMode != 2) {
                        addItem(25, 5, text(0x2015E), null,
                                27, smallFont);
                    }
                    if (selectedMode == 2)
                        addItem(25, 11, text(0x9d), null, -1, smallFont);
                    if (debugMode)
                        addItem(25, 12, "DEBUG TIMES".toCharArray(), null,
                                29, smallFont);
                    addItem(25, 6, text(0x33),
                            new char[][]{(!soundOn) ? text(0x32)
                                    : text(0x31)}, -1, smallFont);
                    addItem(25, 8, text(0x1f), null, 28, smallFont);
                    addItem(25, 9, text(0x12), null, 26, smallFont);
                    newMenu = finishMenu();
                    break;
                case 26:
                    beginMenu(26, 16, null, -1, 25,
                            labelBack, captionHint, smallFont);
                    addItem(26, 0, text(0x2b), null, -1, bodyFont);
                    newMenu = finishMenu();
                    break;
                case 27:
                    // Screen 27 fills menu 26 with the same layout as screen 26 but with different
                    // body text.
                    beginMenu(26, 16, null, -1, 25,
                            labelBack, captionHint, smallFont);
                    addItem(26, 0, text(0x2015D), null, -1, bodyFont);
                    newMenu = finishMenu();
                    break;
                case 28:
                    newMenu = buildSubMenu(screen, 25);
                    break;
                case 29:
                    beginMenu(29, 14, "TRACK TIMES".toCharArray(), 25, 25,
                            labelBack, captionHint, smallFont);
                    // One-element argument array, refilled before each timed line.
                    char[][] timeBuf = new char[1][];
                    timeBuf[0] = formatTime(bestLapTime, charBuf, false);
                    addItem(29, 0, "BEST LAP: $0".toCharArray(),
                            timeBuf, -1, bodyFont);
                    // Uses checkpointLanes[1] to [3] on rows 1 to 3. Row 4 is skipped and the
                    // first lap goes on row 5.
                    for (int i = 1; i < 4; i++) {
                        timeBuf[0] = formatTime(checkpointLanes[i], charBuf, false);
                        addItem(29, i,
                                new StringBuffer().append("Checkpoint ").append(i)
                                        .append(" :$0").toString().toCharArray(),
                                timeBuf, -1, bodyFont);
                    }
                    timeBuf[0] = formatTime(bestDistance, charBuf, false);
                    addItem(29, 5, "FIRST LAP: $0".toCharArray(),
                            timeBuf, -1, bodyFont);
                    newMenu = finishMenu();
                    break;
                default:
                    break;
            }

        } else if (menuType == 9) {
            beginMenu(2, 2, text(0x2c), -3, -3, null, null, smallFont);
            addItem(2, 0, text(0x0d), null, -1, bodyFont);
            newMenu = finishMenu();

        } else if (menuType == 5 ||
                menuType == 10) {
            newMenu = buildScreen(screen);

        } else {
            newMenu = null;
        }

        switch (newMenu.getState()[1]) {
            default:
                break;
            case 2:
            case 9:
            case 15:
            case 16:
                drawPanel(null, null, bounds2, false, false);
                availHeight = bounds2[3];
                if (isNotBasicType(prevType)) popScroll();
                // Rows that don't fit give up two small-font line heights of the area. For
                // example, body height 12 gives rows of 15, so 10 rows need 150; with 140
                // available the area becomes 140 - 2 * small height.
                if (newMenu.getTexts()[0].length * (bodyFont.getHeight() + 3) > availHeight) {
                    pushScroll(availHeight - 2 * smallFont.getHeight(), newMenu.getItemCount(),
                            bodyFont.getHeight() + 3, 0, false);
                } else {
                    pushScroll(availHeight, newMenu.getItemCount(), bodyFont.getHeight() + 3, 0, false);
                }
                break;
            case 13:
                int rightWidth = scaleX(5);
                headerSprite.getFrameRect(34, bounds);
                // Space above the frame-34 height, the scaleX(5) offset and two small-font
                // lines, counted from 208.
                int drawY = 208 - (rightWidth + bounds[3]) - 2 * smallFont.getHeight();
                int crumbCount = newMenu.getTexts().length;
                headerSprite.getFrameRect(39, bounds);
                int drawHeight = bounds[3] + 1;
                availHeight = drawY;
                pushScroll(availHeight, crumbCount, drawHeight, 0, false);
                // cursorOffset counts from 1.
                int crumbIndex = cursorOffset - 1;
                int start = 0;
                // Keep the current entry near the middle of the visible rows
                if (crumbIndex > pageRows() / 2)
                    start = crumbIndex - pageRows() / 2;
                // For example, with 6 visible rows and crumbIndex 5, start is 5 - 3 = 2.
                setFirstVisibleLine(start);
                messageTimer = 1000;
                break;
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 12:
            case 14:
                int titleHeight = (newMenu.getTitleLines() != null)
                        ? smallFont.getHeight() * newMenu.getTitleLines().length : 0;
                int lineHeight = smallFont.getHeight();
                int extraHeight = 0;
                if (newMenu.getState()[1] == 8) extraHeight = bodyFont.getHeight() + 3;
                // For example, a small font of 10, two title lines and type 8 with a body font of
                // 12 give 208 - 20 - 10 - 15 = 163.
                int height = 208 - titleHeight - lineHeight - extraHeight;
                // Type 14 takes its height from the panel bounds instead.
                if (newMenu.getState()[1] == 14) {
                    drawPanel(null, null, bounds, false, false);
                    height = bounds[3];
                }
                availHeight = height;
                if (isNotBasicType(prevType)) popScroll();
                if (isNotBasicType(newMenu.getState()[1])) {
                    int rowH = smallFont.getHeight() + 3;
                    // Integer division gives the number of whole rows that fit.
                    if (availHeight / rowH < newMenu.getItemCount()) {
                        pushScroll(availHeight - 2 * smallFont.getHeight(),
                                newMenu.getItemCount(), smallFont.getHeight() + 3,
                                0, false);
                    } else {
                        pushScroll(availHeight, newMenu.getItemCount(),
                                smallFont.getHeight() + 3, 0, false);
                    }
                }
                break;
        }

        // Assigned only after the layout above, so prevType still refers to the old menu
        // throughout.
        activeMenu = newMenu;
        softKeyLeft = activeMenu.getLeftCommand();
        softKeyRight = activeMenu.getRightCommand();
    }

    public final void paint(Graphics graphics) {
        if (!paused) {
            // The whole frame is drawn while holding frameLock, so nothing else that synchronizes
            // on it can change the drawn state partway through a frame.
            synchronized (frameLock) {
                int state = currentAction();
                switch (state) {
                    case 1:
                    case 2:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                        {
                            if (state == 1) {
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, 208, 208);
                                // Anchor 3 is Graphics.HCENTER | VCENTER, centring the splash on
                                // the 208 × 208 screen that these coordinates assume.
                                graphics.drawImage(backgroundImage2, 104, 104, 3);
                            } else {
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, 208, 208);
                            }
                            hintY = 180;
                            int progress = loadProgress();
                            if (progress != -4096) {
                                if (state == 1) {
                                    graphics.setColor(16735488);
                                } else {
                                    graphics.setColor(16777215);
                                }
                                graphics.drawRect(31, 178, 144, 7);
                                if (state != 1) {
                                    graphics.setColor(7763574);
                                } else {
                                    graphics.setColor(16735488);
                                }
                                // progress is 12-bit fixed point, where 4096 is full, and -4096
                                // means no bar. For example, 2048 fills 141 * 2048 >> 12 = 70
                                // pixels.
                                graphics.fillRect(33, 180, 141 * progress >> 12, 4);
                                if (state != 1) {
                                    int textId;
                                    if (state == 6) {
                                        textId = 41;
                                    } else {
                                        textId = 42;
                                    }
                                    char[] label = text(textId);
                                    graphics.setColor(0);
                                    this.smallFont.drawText(graphics, label, 104, 177, 33);
                                }
                            } else if (blinkOn) {
                                // The hint is placed so all its wrapped lines fit above the
                                // bottom. For example, 3 lines of height 10 give 208 - 3 * 13 =
                                // 169, and hintY takes the smaller of that and 180.
                                char[][] lines = wrapText(text(13), null, 0, 0, this.smallFont, false);
                                int top = 208 - lines.length * (3 + this.smallFont.getHeight());
                                hintY = Math.min(hintY, top);
                                drawLines(graphics, this.smallFont, lines, 0, hintY, 208, 0, pageRows(), true,
                                        true);
                            }
                            if (state == 6) {
                                if (championship && gameMode == 2) {
                                    char[][] lines = wrapText(text(160), null, 0, 0, this.mainFont, false);
                                    int top = 69 - (lines.length + 3) * this.mainFont.getHeight() / 2;
                                    drawLines(graphics, this.mainFont, lines, 0, top, 208, 0, lines.length, true,
                                            false);
                                    char[] emptyText = "".toCharArray();
                                    int middleTop = 174 - (lines.length + 3) * this.mainFont.getHeight() / 2;
                                    char[][] emptyLines = wrapText(emptyText, null, 0, 0, this.mainFont, false);
                                    drawCentered(graphics, this.mainFont, emptyLines, middleTop);
                                    // The tip advances once per visit, not every frame. tipIndex
                                    // is static, so the next visit shows the next of texts 162 to
                                    // 171.
                                    if (!tipChosen) {
                                        tipIndex = (tipIndex + 1) % 10;
                                        tipChosen = true;
                                    }
                                    char[][] tipLines = wrapText(text(162 + tipIndex), null, 0, 0, this.mainFont,
                                            false);
                                    int tipTop = 178 - (tipLines.length * highlightFont.getHeight()
                                            + this.smallFont.getHeight() + 3 + 3);
                                    drawCentered(graphics, highlightFont, tipLines, tipTop);
                                    break;
                                }
                                char[][] lines = wrapText("".toCharArray(), null, 0, 0, this.mainFont, false);
                                int top = 69 - (lines.length + 3) * this.mainFont.getHeight() / 2;
                                drawCentered(graphics, this.mainFont, lines, top);
                            }
                            break;
                        }
                    case 3:
                    case 4:
                    case 9:
                    case 10:
                        {
                            AnimSprite menu = this.activeMenu;
                            int screen = this.screenId;
                            int menuType = menu.getState()[1];
                            int screenNow = this.screenId;
                            drawBackground(graphics);
                            switch (menuType) {
                                case 1:
                                    if (screenNow != 4) {
                                        if (screenNow != 4) {
                                            AnimSprite sheet = this.bigSheet;
                                            panelRect = drawPanel(graphics, menu, panelRect, false, true);
                                            int topHeight = sheet.getFrameRect(15, this.rect)[3];
                                            int bottomHeight = sheet.getFrameRect(16, this.rect)[3];
                                            int[] textBox = new int[6];
                                            textBox[0] = topHeight;
                                            textBox[1] = bottomHeight;
                                            textBox[5] = scaleX(30);
                                            drawScrollingText(graphics, panelRect[0], panelRect[1], panelRect[2],
                                                    panelRect[3], menu, 0, -1, textBox, this.smallFont, titleFont,
                                                    false);
                                            int minWidth = scaleX(30);
                                            int boxWidth = panelRect[2] - scaleX(20);
                                            // The box is never narrower than the minimum plus
                                            // textBox[4] + 1. drawScrollingText fills textBox
                                            // entries 2 to 4.
                                            if (boxWidth < minWidth + textBox[4] + 1) {
                                                boxWidth = minWidth + textBox[4] + 1;
                                            }
                                            drawFrame(graphics, panelRect[0], textBox[2], boxWidth,
                                                    textBox[3] - textBox[2], sheet, 9);
                                            break;
                                        }
                                        drawSummary(graphics, menu);
                                        break;
                                    }
                                    drawSummary(graphics, menu);
                                    break;
                                case 2:
                                case 9:
                                case 15:
                                case 16:
                                    {
                                        int rowHeight = this.mainFont.getHeight() + 3;
                                        drawBackground(graphics);
                                        int[] box = drawPanel(graphics, menu, panelRect, false, true);
                                        int textHeight = menu.getTexts()[0].length * rowHeight;
                                        int arrowW = arrowWidth(this.smallFont);
                                        int lineHeight = this.smallFont.getHeight();
                                        if (textHeight > this.availHeight) {
                                            int top = box[1];
                                            int bottom = box[1] + box[3] - lineHeight;
                                            // The first call, made without Graphics, gives the
                                            // height used by the visible lines. The second call
                                            // uses that height to centre them vertically in the
                                            // box.
                                            int usedHeight = drawLines(null, this.mainFont, menu.getTexts()[0], box[0],
                                                    0, box[2], firstVisibleLine(), pageRows(), true, false);
                                            int textTop = top + (box[3] - usedHeight) / 2;
                                            drawLines(graphics, this.mainFont, menu.getTexts()[0], box[0], textTop,
                                                    box[2], firstVisibleLine(), pageRows(), true, false);
                                            int arrowX = centerX(box) - arrowW / 2;
                                            if (!atTop()) {
                                                this.smallFont.drawText(graphics, arrowUp, arrowX, top, 20);
                                            }
                                            // Once the text is scrolled to the end, menu type 9
                                            // loses its left soft key. Clearing softKeyLeft before
                                            // drawSoftKeys is what hides it.
                                            if (!atBottom() && textHeight > this.availHeight) {
                                                this.smallFont.drawText(graphics, arrowDown, arrowX, bottom, 20);
                                            } else if (menu.getState()[1] == 9) {
                                                softKeyLeft = null;
                                            }
                                        } else {
                                            int textTop = box[1] + box[3] / 2 - textHeight / 2;
                                            drawLines(graphics, this.mainFont, menu.getTexts()[0], box[0], textTop,
                                                    box[2], 0, menu.getTexts()[0].length, true, false);
                                            // When the text fits without scrolling, types 2 and 9
                                            // show no left soft key.
                                            if (menu.getState()[1] == 9 || menu.getState()[1] == 2) {
                                                softKeyLeft = null;
                                            }
                                        }
                                        drawSoftKeys(graphics);
                                        break;
                                    }
                                case 3:
                                case 4:
                                case 7:
                                case 8:
                                case 10:
                                case 12:
                                case 14:
                                    {
                                        panelRect = drawPanel(graphics, menu, panelRect, false, true);
                                        int left = panelRect[0];
                                        if (menu.getTexts() != null) {
                                            int top = panelRect[1] + 3;
                                            if (menu.getState()[1] != 7 && menu.getState()[1] != 8
                                                    && menu.getState()[1] != 14) {
                                                drawScrollingText(graphics, left, top, 208 - left, this.availHeight,
                                                        menu, 0, -1, null, this.smallFont, this.mainFont, false);
                                            } else {
                                                // Any exception in this list block, such as an entry
                                                // lacking a separator, ends the block early and is
                                                // dropped. The clip is reset, so the footer and soft
                                                // keys below still draw.
                                                try {
                                                    int showDown = 0;
                                                    int areaHeight = this.availHeight;
                                                    AnimSprite font = this.smallFont;
                                                    AnimSprite boldFont = this.mainFont;
                                                    int lineHeight = font.getHeight();
                                                    int rowHeight = lineHeight + 3;
                                                    int innerHeight = areaHeight - 2 * this.smallFont.getHeight();
                                                    int rowsFit = areaHeight / rowHeight;
                                                    int itemCount = menu.getItemCount();
                                                    int showUp = 0;
                                                    int right = 208 - left;
                                                    int rowY;
                                                    int clipBottom;
                                                    if (itemCount > rowsFit) {
                                                        // The clip is rounded down to whole rows and drops
                                                        // the trailing gap. For example, an inner height of
                                                        // 100 with 13-pixel rows gives 7 * 13 - 3 = 88.
                                                        int clipHeight = innerHeight / rowHeight * rowHeight - 3;
                                                        int clipTop = top + this.smallFont.getHeight()
                                                                + (innerHeight - clipHeight) / 2;
                                                        clipBottom = clipTop - 1 + clipHeight;
                                                        int listTop = clipTop;
                                                        graphics.clipRect(0, listTop - 1, 208, clipHeight);
                                                        // Each cursor row owns eight consecutive scrollRecords
                                                        // entries. The list top is shifted up by entry 0
                                                        // times entry 3.
                                                        int slot = scrollLevel << 3;
                                                        rowY = listTop - scrollRecords[slot] * scrollRecords[slot + 3];
                                                        if (!atTop()) {
                                                            showUp = 1;
                                                        }
                                                        if (!atBottom()) {
                                                            showDown = 1;
                                                        }
                                                    } else {
                                                        int clipHeight = itemCount * rowHeight - 3;
                                                        if (menu.getState()[1] == 14) {
                                                            graphics.clipRect(0, top - 1, 208, clipHeight);
                                                        }
                                                        rowY = top;
                                                        clipBottom = top - 1 + clipHeight;
                                                    }
                                                    char[][][] texts = menu.getTexts();
                                                    int extraRows = 0;
                                                    // Results of types 7 and 8 with more than five
                                                    // entries get two extra rows: a "..." spacer and a
                                                    // final row with the entry count, the time text and
                                                    // the best time.
                                                    if ((menu.getState()[1] == 7 || menu.getState()[1] == 8)
                                                            && highScores.entryCount > 5) {
                                                        extraRows = 2;
                                                    }
                                                    String[] cells = new String[(texts.length + extraRows) * 3];
                                                    rows: for (int item = 0; item < texts.length; item++) {
                                                        graphics.setColor(16777215);
                                                        int x;
                                                        if (menu.getState()[1] == 14) {
                                                            x = left + scaleX(6);
                                                        } else {
                                                            x = left;
                                                        }
                                                        for (int line = 0; line < menu.getTexts()[item].length; line++) {
                                                            if (menu.getState()[1] == 14) {
                                                                if ((menu.getState()[0] != 34 && menu.getState()[0] != 30
                                                                        || menu.getItemType(item) != 1
                                                                        && menu.getItemType(item) != 4
                                                                        && menu.getItemType(item) != 7
                                                                        && menu.getItemType(item) != 10)
                                                                        && (menu.getState()[0] != 24
                                                                        || menu.getItemType(item) != 1
                                                                        && menu.getItemType(item) != 4
                                                                        && menu.getItemType(item) != 7)) {
                                                                    boldFont.drawText(graphics,
                                                                            menu.getTexts()[item][line],
                                                                            x + boldFont.getHeight() / 2,
                                                                            rowY + 1, 20);
                                                                } else {
                                                                    highlightFont.drawText(graphics,
                                                                            menu.getTexts()[item][line],
                                                                            (208 - font.stringWidth(
                                                                                    menu.getTexts()[item][line])) / 2,
                                                                            rowY + 1, 20);
                                                                }
                                                            } else {
                                                                // an entry holds three columns split by two separator characters
                                                                int secondPos = -1;
                                                                int firstPos = -1;
                                                                char[] entry = menu.getTexts()[item][line];
                                                                char secondSeparator = text(65768)[0];
                                                                char firstSeparator = text(65769)[0];
                                                                // firstPos and secondPos end at the last occurrence
                                                                // of each separator. The three cells are the text
                                                                // before the first separator, between the two, and
                                                                // after the second.
                                                                for (int ch = 0; ch < entry.length; ch++) {
                                                                    if (entry[ch] == secondSeparator) {
                                                                        secondPos = ch;
                                                                    }
                                                                    if (entry[ch] == firstSeparator) {
                                                                        firstPos = ch;
                                                                    }
                                                                }
                                                                cells[item * 3] = new String(entry, 0, firstPos);
                                                                cells[item * 3 + 1] = new String(entry, firstPos + 1,
                                                                        secondPos - firstPos - 1);
                                                                cells[item * 3 + 2] = new String(entry, secondPos + 1,
                                                                        entry.length - secondPos - 1);
                                                            }
                                                            rowY += lineHeight;
                                                            // Drawing stops as soon as the next line would cross
                                                            // clipBottom, which also stops filling cells for
                                                            // later rows.
                                                            if (rowY + lineHeight > clipBottom) {
                                                                break rows;
                                                            }
                                                        }
                                                        rowY += 3;
                                                    }
                                                    if (menu.getState()[1] != 14) {
                                                        // The highlighted table row is the last entry, or
                                                        // the final added row when the extra rows are
                                                        // present. lastRow is the first cell index of that
                                                        // final row.
                                                        int highlight = highScores.entryCount - 1;
                                                        if (extraRows == 2) {
                                                            highlight = cells.length / 3 - 1;
                                                        }
                                                        int tableX = left + scaleX(5);
                                                        int tableY = top + scaleY(10);
                                                        AnimSprite[] fonts = new AnimSprite[3];
                                                        fonts[0] = this.mainFont;
                                                        fonts[1] = highlightFont;
                                                        fonts[2] = this.mainFont;
                                                        int[] aligns = new int[3];
                                                        aligns[0] = 8;
                                                        aligns[1] = 4;
                                                        aligns[2] = 8;
                                                        short[] columns = new short[4];
                                                        columns[0] = 0;
                                                        columns[1] = 10;
                                                        columns[2] = 60;
                                                        columns[3] = 100;
                                                        int lastRow = cells.length - 3;
                                                        int tableWidth = right - tableX;
                                                        if (extraRows == 2) {
                                                            cells[lastRow - 3] = new String("");
                                                            cells[lastRow - 3 + 1] = new String("...");
                                                            cells[lastRow - 3 + 2] = new String("");
                                                            cells[lastRow] = new String(new StringBuffer().append("")
                                                                    .append(highScores.entryCount).toString());
                                                            int timeCell = lastRow + 2;
                                                            cells[lastRow + 1] = new String(getNickname(true));
                                                            StringBuffer buffer = new StringBuffer().append("");
                                                            int bestTime;
                                                            // A best time of zero or less is replaced by
                                                            // defaultTime.
                                                            if (highScores.bestTime > 0) {
                                                                bestTime = highScores.bestTime;
                                                            } else {
                                                                bestTime = defaultTime;
                                                            }
                                                            cells[timeCell] = new String(buffer.append(bestTime)
                                                                    .toString());
                                                        }
                                                        drawTable(graphics, cells, 3, 0, highlight, tableX, tableY,
                                                                tableWidth, fonts, aligns, columns);
                                                    }
                                                    graphics.setClip(0, 0, 208, 208);
                                                    graphics.setColor(0);
                                                    // A black square is painted behind each scroll arrow
                                                    // so the arrow stays readable over list text.
                                                    if (showUp != 0) {
                                                        graphics.fillRect((208 - lineHeight) / 2, top, lineHeight - 1,
                                                                lineHeight - 1);
                                                        font.drawText(graphics, arrowUp, (left + right) / 2, top, 17);
                                                    }
                                                    if (showDown != 0) {
                                                        int arrowLeft = (208 - lineHeight) / 2;
                                                        int arrowTop = top + areaHeight - lineHeight;
                                                        graphics.fillRect(arrowLeft, arrowTop, lineHeight - 1,
                                                                lineHeight - 1);
                                                        font.drawText(graphics, arrowDown, (left + right) / 2,
                                                                arrowTop, 17);
                                                    }
                                                } catch (Exception e) {
                                                    graphics.setClip(0, 0, 208, 208);
                                                }
                                            }
                                        }
                                        int boldHeight = this.mainFont.getHeight();
                                        int smallHeight = this.smallFont.getHeight();
                                        if (menu.getState()[1] == 8) {
                                            int titleHeight;
                                            if (menu.getTitleLines() != null) {
                                                titleHeight = smallHeight * menu.getTitleLines().length;
                                            } else {
                                                titleHeight = smallHeight;
                                            }
                                            // The footer is placed upward from the bottom: one
                                            // small line, the titles (or one line when there are
                                            // none), a 3-pixel gap, then the footer block itself.
                                            // Only its first line is drawn.
                                            int footerY = 208 - smallHeight - titleHeight - 3
                                                    - (lowerKeys.length * (boldHeight + 3) - 3);
                                            this.mainFont.drawText(graphics, lowerKeys[0], left + boldHeight / 2,
                                                    footerY, 20);
                                        }
                                        // A type 7 list offers the left soft key only until it is
                                        // scrolled to the bottom.
                                        if (menu.getState()[1] == 7 && atBottom()) {
                                            softKeyLeft = null;
                                        }
                                        drawSoftKeys(graphics);
                                        break;
                                    }
                                case 5:
                                    if (backgroundImage != null) {
                                        graphics.setColor(-13421773);
                                        graphics.fillRect(0, 0, 208, 208);
                                        graphics.drawImage(backgroundImage, 104, 104, 3);
                                    } else {
                                        drawBackground(graphics);
                                    }
                                    if (hasDescription) {
                                        // The description is anchored to the bottom edge: top =
                                        // 208 minus one small line per text line.
                                        int top = 208 - this.smallFont.getHeight() * menu.getTexts()[0].length;
                                        drawLines(graphics, this.smallFont, menu.getTexts()[0], 0, top, 208, 0,
                                                menu.getTexts()[0].length, true, true);
                                    }
                                    break;
                                case 11:
                                    {
                                        if (screenNow != 17) {
                                            if (screenNow != 19 && screenNow != 20) {
                                                if (screenNow != 22) {
                                                    if (screenNow == 23) {
                                                        AnimSprite sheet = this.riderSprite;
                                                        sheet.getFrameRect(17, this.rect);
                                                        int barWidth = this.rect[2];
                                                        int barHeight = this.rect[3];
                                                        sheet.getFrameRect(6, this.rect);
                                                        int edgeHeight = this.rect[3];
                                                        sheet.getFrameRect(-1, this.rect);
                                                        int bottomSpace = scaleY(0) + this.smallFont.getHeight()
                                                                + 4;
                                                        int topSpace = this.smallFont.getHeight()
                                                                + sheet.getFrameRect(13, this.rect)[3]
                                                                + sheet.getFrameRect(14, this.rect)[3]
                                                                + 2 * scaleY(10);
                                                        int contentHeight = barHeight + edgeHeight;
                                                        int contentTop;
                                                        // The first layoutDialog call, without Graphics,
                                                        // tests whether the dialog fits with the top and
                                                        // bottom spacing. If its result is negative, the
                                                        // dialog is drawn with both spacings set to 0.
                                                        if (layoutDialog(null, menu, contentHeight, 0, 0, 0, 0,
                                                                topSpace, bottomSpace, menu.getTexts()[0], false,
                                                                layout, false) >= 0) {
                                                            contentTop = layoutDialog(graphics, menu, contentHeight, 0,
                                                                    0, 0, 0, topSpace, bottomSpace, menu.getTexts()[0],
                                                                    false, layout, false);
                                                        } else {
                                                            contentTop = layoutDialog(graphics, menu, contentHeight, 0,
                                                                    0, 0, 0, 0, 0, menu.getTexts()[0], false, layout,
                                                                    false);
                                                        }
                                                        int barX = layout[0] + layout[2] / 2 - barWidth / 2;
                                                        sheet.drawFrame(graphics, 17, -1, barX, contentTop);
                                                        int reachedLevel = levelIndexOf(currentLevel);
                                                        int selectedY = -1;
                                                        int selectedWidth = -1;
                                                        int selectedX = -1;
                                                        for (int level = 0; level < 10; level++) {
                                                            sheet.getFrameRect(18 + level, this.rect);
                                                            int slotX = this.rect[0] + barX;
                                                            int slotY = this.rect[1] + contentTop;
                                                            sheet.drawFrame(graphics, 10, -1, slotX, slotY);
                                                            int frame;
                                                            // Slots up to and including the reached level use
                                                            // frame 12, the rest frame 11. Ten slots are laid
                                                            // out from frames 18 to 27.
                                                            if (level <= reachedLevel) {
                                                                frame = 12;
                                                            } else {
                                                                frame = 11;
                                                            }
                                                            sheet.drawFrame(graphics, frame, -1, slotX, slotY);
                                                            if (level == rank) {
                                                                selectedY = slotY;
                                                                selectedX = slotX;
                                                                selectedWidth = this.rect[2];
                                                            }
                                                        }
                                                        if (selectedX != -1) {
                                                            // connector from the dialog title to the selected slot
                                                            int lineX = layout[4] + layout[6] / 2;
                                                            int lineY = layout[5] + layout[7];
                                                            graphics.setColor(7226880);
                                                            graphics.drawLine(lineX, lineY, lineX, contentTop);
                                                            graphics.drawLine(lineX, contentTop,
                                                                    selectedX + selectedWidth / 2, contentTop);
                                                            graphics.drawLine(selectedX + selectedWidth / 2,
                                                                    contentTop, selectedX + selectedWidth / 2,
                                                                    selectedY);
                                                            graphics.setColor(16777080);
                                                            graphics.fillRect(lineX, lineY, 1, 1);
                                                            graphics.fillRect(lineX, contentTop, 1, 1);
                                                            graphics.fillRect(selectedX + selectedWidth / 2,
                                                                    contentTop, 1, 1);
                                                            graphics.fillRect(selectedX + selectedWidth / 2,
                                                                    selectedY, 1, 1);
                                                        }
                                                        int tileWidth = sheet.getFrameRect(6, this.rect)[2];
                                                        int edgeY = contentTop + barHeight;
                                                        sheet.drawFrame(graphics, 4, -1, barX, edgeY);
                                                        sheet.drawFrame(graphics, 5, -1, barX + barWidth, edgeY);
                                                        // The edge strip is tiled across the bar width. The
                                                        // clip cuts the last tile at the bar's right edge.
                                                        graphics.setClip(barX, 0, barWidth, 208);
                                                        for (int offset = 0; offset < barWidth; offset += tileWidth) {
                                                            sheet.drawFrame(graphics, 6, -1, barX + offset, edgeY);
                                                        }
                                                        graphics.setClip(0, 0, 208, 208);
                                                        char[] description = menu.getTexts()[1][0];
                                                        int textWidth = layout[2] - 2 * scaleX(5);
                                                        char[][] lines = wrapText(this.smallFont, description,
                                                                textWidth - 2 * scaleX(4), null);
                                                        int rowHeight = this.smallFont.getHeight() + 3;
                                                        int textTop = edgeY + edgeHeight;
                                                        int textAreaHeight = layout[1] + layout[3] - textTop;
                                                        int[] textBox = new int[4];
                                                        textBox[0] = 0;
                                                        textBox[1] = textTop;
                                                        textBox[2] = 208;
                                                        textBox[3] = textAreaHeight;
                                                        int halfArrow = arrowWidth(this.smallFont) / 2;
                                                        int lineHeight = this.smallFont.getHeight();
                                                        int arrowX = centerX(textBox) - halfArrow;
                                                        int arrowTop = textBox[1];
                                                        int arrowBottom = textBox[1] + textBox[3] - lineHeight;
                                                        int linesHeight = lines.length * rowHeight;
                                                        // Scrolling is set up once per visit for the
                                                        // description. Two small-font lines of the area are
                                                        // kept for the arrows.
                                                        if (!scrollInitialized) {
                                                            pushScroll(textAreaHeight
                                                                    - 2 * this.smallFont.getHeight(),
                                                                    lines.length, rowHeight, 0, false);
                                                            scrollInitialized = true;
                                                        }
                                                        if (linesHeight > textAreaHeight) {
                                                            int visibleRows = (textAreaHeight
                                                                    - 2 * this.smallFont.getHeight()) / rowHeight;
                                                            int usedHeight = drawLines(null, this.mainFont, lines,
                                                                    textBox[0], 0, textBox[2], firstVisibleLine(),
                                                                    visibleRows, true, false);
                                                            int linesTop = textBox[1] + (textBox[3] - usedHeight) / 2;
                                                            drawLines(graphics, this.mainFont, lines, textBox[0],
                                                                    linesTop, textBox[2], firstVisibleLine(),
                                                                    visibleRows, true, false);
                                                            if (!atTop()) {
                                                                this.smallFont.drawText(graphics, arrowUp, arrowX,
                                                                        arrowTop, 20);
                                                            }
                                                            if (!atBottom() && linesHeight > textAreaHeight) {
                                                                this.smallFont.drawText(graphics, arrowDown, arrowX,
                                                                        arrowBottom, 20);
                                                            }
                                                        } else {
                                                            drawLines(graphics, this.mainFont, lines, 0, textTop, 208,
                                                                    0, lines.length, true, false);
                                                        }
                                                    }
                                                    break;
                                                }
                                                int[] box = new int[4];
                                                drawPanel(graphics, menu, box, false, false);
                                                int padY = scaleX(10);
                                                int padX = scaleY(10);
                                                int gap = scaleY(4);
                                                char[] caption = menu.getTexts()[1][0];
                                                int[] captionSize = drawCaption(null, caption, 0, 0);
                                                int captionHeight = padY + gap + captionSize[3] + gap + padY;
                                                int spacing = scaleY(10);
                                                int headerHeight = captionHeight + spacing + titleFont.getHeight()
                                                        + spacing + 1 + 1;
                                                int noteWidth = box[2] - 2 * scaleX(5);
                                                int[] noteIds = new int[3];
                                                noteIds[0] = 204;
                                                noteIds[1] = 205;
                                                noteIds[2] = 206;
                                                int noteLines = 0;
                                                // The note box is sized for the longest of texts 204
                                                // to 206, so its height does not change with which
                                                // note is shown.
                                                for (int n = 0; n < noteIds.length; n++) {
                                                    char[] candidate = text(noteIds[n]);
                                                    noteLines = Math.max(noteLines, wrapText(this.smallFont,
                                                            candidate, noteWidth - 2 * scaleX(4), null).length);
                                                }
                                                int captionTop = layoutDialog(graphics, menu, 0, 0, 0, 0, 0,
                                                        headerHeight,
                                                        noteLines * this.mainFont.getHeight() + (scaleX(4) << 1),
                                                        menu.getTexts()[0], false, layout, false) + gap;
                                                int frameWidth = captionSize[2] + (padX << 1);
                                                int frameHeight = captionSize[3] + (padY << 1);
                                                int frameX = (208 - frameWidth) / 2;
                                                graphics.setColor(4539717);
                                                graphics.drawRoundRect(frameX, captionTop, frameWidth, frameHeight,
                                                        scaleX(10), scaleX(10));
                                                drawCaption(graphics, caption, frameX + padX, captionTop + padY);
                                                int smallGap = scaleY(2);
                                                int upperLineY = captionTop + frameHeight + spacing;
                                                int nameY = upperLineY + 1 + smallGap;
                                                int lowerLineY = nameY + titleFont.getHeight() + smallGap;
                                                this.bigSheet.getFrameRect(47, this.rect);
                                                int lineWidth = this.rect[2];
                                                this.bigSheet.drawFrame(graphics, 47, -1, (208 - lineWidth) / 2,
                                                        upperLineY);
                                                this.bigSheet.drawFrame(graphics, 47, -1, (208 - lineWidth) / 2,
                                                        lowerLineY);
                                                titleFont.drawText(graphics, menu.getTexts()[2][0], 104, nameY, 17);
                                                int noteBottom = box[1] + box[3] - scaleY(5);
                                                char[] note = menu.getTexts()[3][0];
                                                int[] noteBox = new int[4];
                                                int notePad = scaleX(4);
                                                int noteTextHeight = noteLines * this.mainFont.getHeight();
                                                int noteHeight = noteTextHeight + (notePad << 1);
                                                int noteTop = noteBottom - noteHeight;
                                                char[][] noteText = wrapText(this.smallFont, note,
                                                        noteWidth - 2 * scaleX(4), null);
                                                int noteX = (208 - noteWidth) / 2;
                                                this.bigSheet.drawFrame(graphics, 48, -1, noteX, noteTop);
                                                this.bigSheet.drawFrame(graphics, 50, -1, noteX, noteTop + noteHeight);
                                                this.bigSheet.drawFrame(graphics, 49, -1, noteX + noteWidth, noteTop);
                                                this.bigSheet.drawFrame(graphics, 51, -1, noteX + noteWidth,
                                                        noteTop + noteHeight);
                                                drawLines(graphics, this.mainFont, noteText, noteX + notePad,
                                                        noteBottom - notePad - noteTextHeight,
                                                        noteWidth - (notePad << 1), 0, noteLines, true, false);
                                                noteBox[0] = noteX;
                                                noteBox[1] = noteTop;
                                                noteBox[2] = noteWidth;
                                                noteBox[3] = noteHeight;
                                                break;
                                            }
                                            if (frameCache == null) {
                                                // The track outline is loaded on first use for this
                                                // track type. The index is taken modulo 18.
                                                loadTrackOutline(trackTypes[raceIndex % 18]);
                                            }
                                            int rowsWanted;
                                            if (!championship) {
                                                rowsWanted = 3;
                                            } else {
                                                rowsWanted = 5;
                                            }
                                            // Both bounds reduce to 2 rows and 3 columns here,
                                            // whether or not this is a championship.
                                            int maxRows = Math.min(rowsWanted, 2);
                                            int colsWanted;
                                            if (championship) {
                                                colsWanted = 6;
                                            } else {
                                                colsWanted = 4;
                                            }
                                            int maxCols = Math.min(colsWanted, 3);
                                            int margin = toScreenHeight(4);
                                            int arc = toScreenHeight(10);
                                            int labelGap = scaleY(3);
                                            AnimSprite font = this.mainFont;
                                            AnimSprite sheet = this.bigSheet;
                                            sheet.getFrameRect(44, this.rect);
                                            int rightIconWidth = this.rect[2];
                                            int rightIconHeight = this.rect[3] + labelGap + font.getHeight();
                                            sheet.getFrameRect(43, this.rect);
                                            int rows = maxRows;
                                            int previewWidth = 74 + (margin << 1) + 1;
                                            int leftIconWidth = this.rect[2];
                                            int leftIconHeight = this.rect[3] + labelGap + font.getHeight();
                                            int previewHeight = 31 + (margin << 1) + 1;
                                            int extra = Math.max(Math.max(previewHeight, leftIconHeight),
                                                    rightIconHeight);
                                            // fewer rows until the dialog fits, then once more without the preview strip
                                            for (; rows >= 1; rows--) {
                                                if (rows == 1 && extra > 0) {
                                                    rows = maxRows;
                                                    extra = 0;
                                                }
                                                if (layoutDialog(null, menu, extra, 1, rows, maxCols, 2, 0, 0,
                                                        menu.getTexts()[0], true, layout, false) >= 0) {
                                                    break;
                                                }
                                            }
                                            int contentTop = layoutDialog(graphics, menu, extra, 1, rows, maxCols, 2,
                                                    0, 0, menu.getTexts()[0], true, layout, false);
                                            if (extra > 0) {
                                                // Three items share the width with four equal gaps.
                                                // For example, a width of 180 with items of 30, 30
                                                // and 84 leaves (180 - 144) / 4 = 9. A negative gap
                                                // skips the icons and their values.
                                                int space = (layout[2] - (leftIconWidth + rightIconWidth
                                                        + previewWidth)) / 4;
                                                if (space >= 0) {
                                                    sheet.drawFrame(graphics, 43, -1, layout[0] + space,
                                                            contentTop + (extra - leftIconHeight) / 2);
                                                    sheet.drawFrame(graphics, 44, -1,
                                                            layout[0] + layout[2] - rightIconWidth - space,
                                                            contentTop + (extra - rightIconHeight) / 2);
                                                    font.drawString(graphics, new StringBuffer().append("")
                                                            .append(trackRaceWins[raceIndex]).toString(),
                                                            layout[0] + space + leftIconWidth / 2,
                                                            contentTop + (extra + leftIconHeight) / 2, 33);
                                                    font.drawString(graphics, new StringBuffer().append("")
                                                            .append(trackTrialWins[raceIndex]).toString(),
                                                            layout[0] + layout[2] - rightIconWidth / 2 - space,
                                                            contentTop + (extra + rightIconHeight) / 2, 33);
                                                }
                                                int previewX = layout[0] + space + leftIconWidth + space;
                                                graphics.setColor(4539717);
                                                graphics.drawRoundRect(previewX, contentTop, previewWidth,
                                                        previewHeight, arc, arc);
                                                int outlineX = previewX + (previewWidth - imageWidth) / 2;
                                                int outlineY = contentTop + (margin + (extra - previewHeight) / 2);
                                                // The outline is drawn twice: one pixel down and
                                                // right in a darker colour, then white on top,
                                                // giving a shadow.
                                                drawTrack(graphics, outlineX + 1, outlineY + 1, 4539717);
                                                drawTrack(graphics, outlineX, outlineY, 16777215);
                                            }
                                            break;
                                        }
                                        int count = Math.min(menu.getTexts().length, 6);
                                        drawMenu(graphics, menu, 0, layout, 1, count, false, 1);
                                        break;
                                    }
                                case 13:
                                    {
                                        int areaHeight = this.availHeight;
                                        AnimSprite font = this.smallFont;
                                        int margin = scaleY(5);
                                        this.tableSheet.getFrameRect(34, this.rect);
                                        int tableX = (208 - this.rect[2]) / 2;
                                        int tableY = margin + this.rect[3];
                                        this.tableSheet.getFrameRect(37, this.rect);
                                        this.tableSheet.getFrameRect(38, panelRect);
                                        graphics.setColor(16777215);
                                        graphics.fillRect(tableX + this.rect[0], tableY + this.rect[1], this.rect[2],
                                                this.rect[3]);
                                        graphics.fillRect(tableX + panelRect[0], tableY + panelRect[1], panelRect[2],
                                                panelRect[3]);
                                        this.tableSheet.drawFrame(graphics, 34, -1, tableX, tableY);
                                        this.tableSheet.getFrameRect(35, this.rect);
                                        int titleCenterX = tableX + this.rect[0] + this.rect[2] / 2;
                                        int titleCenterY = tableY + this.rect[1] + this.rect[3] / 2;
                                        int titleWidth = this.rect[2];
                                        AnimSprite titleTextFont = this.smallFont;
                                        // A title at least as wide as its frame falls back to
                                        // tinyFont.
                                        if (titleTextFont.stringWidth(menu.getTitleLines()[0]) >= titleWidth) {
                                            titleTextFont = tinyFont;
                                        }
                                        int textWidth = titleTextFont.stringWidth(menu.getTitleLines()[0]);
                                        // marqueeOffset is in thousandths of the title width. For
                                        // example, a 120-pixel title at 250 shifts left by 30
                                        // pixels. The clip confines it to the title frame.
                                        int textX = titleCenterX - textWidth / 2 - textWidth * marqueeOffset / 1000;
                                        graphics.setClip(tableX + this.rect[0], tableY + this.rect[1], titleWidth,
                                                this.rect[3]);
                                        titleTextFont.drawText(graphics, menu.getTitleLines()[0], textX, titleCenterY, 6);
                                        graphics.setClip(0, 0, 208, 208);
                                        char[] trackName = text(68 + trackTypes[raceIndex]);
                                        this.tableSheet.getFrameRect(36, this.rect);
                                        int nameX = tableX + this.rect[0] + this.rect[2] / 2;
                                        int nameY = tableY + this.rect[1] + this.rect[3] / 2;
                                        this.smallFont.drawText(graphics, trackName, nameX, nameY, 3);
                                        this.tableSheet.getFrameRect(39, this.rect);
                                        int rowHeight = this.rect[3] + 1;
                                        int listHeight = 208 - tableY
                                                - Math.max(fontHeight(), this.smallFont.getHeight());
                                        int total = menu.getTexts().length;
                                        int rowsFit = listHeight / rowHeight;
                                        int rowY = tableY + (listHeight - rowsFit * rowHeight) / 2;
                                        int first = firstVisibleLine();
                                        int end = first + rowsFit;
                                        int count = menu.getTexts().length;
                                        if (end >= count) {
                                            end = count;
                                        }
                                        // The visible window is first..first + rowsFit. When it
                                        // reaches the end, it is pulled back so the last page is
                                        // full. If there are fewer rows than fit, it starts at row
                                        // 0.
                                        int row;
                                        if (end >= total) {
                                            first = total - rowsFit;
                                            if (first >= 0) {
                                                row = first;
                                                end = total;
                                            } else {
                                                first = 0;
                                                end = total;
                                                row = 0;
                                            }
                                        } else {
                                            row = first;
                                        }
                                        while (true) {
                                            int current = row;
                                            if (current >= end) {
                                                break;
                                            }
                                            int highlighted;
                                            // highlightRow is 1-based; 0 highlights nothing.
                                            if (current != highlightRow - 1) {
                                                highlighted = 0;
                                            } else {
                                                highlighted = 1;
                                            }
                                            char[][] cells = menu.getTexts()[current];
                                            AnimSprite sheet = this.tableSheet;
                                            int frame;
                                            if (highlighted == 0) {
                                                frame = 39;
                                            } else {
                                                frame = 33;
                                            }
                                            sheet.drawFrame(graphics, frame, -1, tableX, rowY);
                                            AnimSprite cellFont = this.smallFont;
                                            this.tableSheet.getFrameRect(40, this.rect);
                                            cellFont.drawText(graphics, cells[0], tableX + centerX(this.rect),
                                                    rowY + centerY(this.rect), 3);
                                            this.tableSheet.getFrameRect(42, this.rect);
                                            cellFont.drawText(graphics, cells[1], tableX + centerX(this.rect),
                                                    rowY + centerY(this.rect), 3);
                                            this.tableSheet.getFrameRect(43, this.rect);
                                            cellFont.drawText(graphics, cells[2], tableX + centerX(this.rect),
                                                    rowY + centerY(this.rect), 3);
                                            this.tableSheet.getFrameRect(41, this.rect);
                                            cellFont.drawText(graphics, cells[3], tableX + centerX(this.rect),
                                                    rowY + centerY(this.rect), 3);
                                            row = current + 1;
                                            this.tableSheet.getFrameRect(44, this.rect);
                                            cellFont.drawText(graphics, cells[4], tableX + centerX(this.rect),
                                                    rowY + centerY(this.rect), 3);
                                            rowY += rowHeight;
                                        }
                                        int arrowY = rowY + 2;
                                        if (end != total) {
                                            this.smallFont.drawText(graphics, arrowDown, 104, arrowY, 20);
                                        } else {
                                            // When the last row is visible, the scroll start is
                                            // set to the pulled-back first row so that later
                                            // scrolling starts from what is on screen.
                                            setFirstVisibleLine(first);
                                        }
                                        if (!atTop()) {
                                            this.smallFont.drawText(graphics, arrowUp, 104, arrowY, 24);
                                        }
                                        drawSoftKeys(graphics);
                                        break;
                                    }
                                case 17:
                                    {
                                        int[] aligns = new int[6];
                                        aligns[0] = 8;
                                        aligns[1] = 4;
                                        aligns[2] = 8;
                                        aligns[3] = 4;
                                        aligns[4] = 4;
                                        aligns[5] = 8;
                                        AnimSprite[] fonts = new AnimSprite[6];
                                        fonts[0] = this.mainFont;
                                        fonts[1] = highlightFont;
                                        fonts[2] = this.mainFont;
                                        fonts[3] = this.mainFont;
                                        fonts[4] = highlightFont;
                                        fonts[5] = this.mainFont;
                                        short[] columns = new short[7];
                                        int tableHeight = 0;
                                        columns[0] = 0;
                                        columns[1] = 8;
                                        columns[2] = 40;
                                        columns[3] = 50;
                                        columns[4] = 52;
                                        columns[5] = 80;
                                        columns[6] = 100;
                                        drawMenu(null, menu, 0, layout, 1, 3, true, 1);
                                        AnimSprite sheet = this.bigSheet;
                                        int topHeight = sheet.getFrameRect(15, this.rect)[3];
                                        int bottomHeight = sheet.getFrameRect(16, this.rect)[3];
                                        int headerY = topHeight + scaleY(4);
                                        int tableOffset = bottomHeight + scaleY(4)
                                                + (titleFont.getHeight() + headerY);
                                        int highlight = 0;
                                        int[] ranking = getSelectionList(true);
                                        int playerRank = findSelectedIndex();
                                        String[] cells = null;
                                        int rows;
                                        // shrink the table until it fits; the player keeps the last row when ranked lower
                                        for (rows = 10; rows >= 4; rows--) {
                                            cells = new String[rows * 6];
                                            for (int row = 0; row < rows; row++) {
                                                int base = row * 6;
                                                if (row == rows - 2 && playerRank > rows - 1) {
                                                    cells[base] = "";
                                                    cells[base + 1] = "";
                                                    cells[base + 2] = "";
                                                    cells[base + 3] = "";
                                                    cells[base + 4] = "";
                                                    cells[base + 5] = "";
                                                } else {
                                                    int rank;
                                                    if (row == rows - 1 && playerRank > rows - 1) {
                                                        rank = playerRank;
                                                    } else {
                                                        rank = row;
                                                    }
                                                    if (rank == playerRank) {
                                                        // The player is always in the table, either at their
                                                        // own rank or in the last row, so highlight is set
                                                        // on every pass.
                                                        highlight = row;
                                                    }
                                                    cells[base] = new StringBuffer().append("").append(rank + 1)
                                                            .append(".").toString();
                                                    cells[base + 1] = new String(riderName(ranking[rank]));
                                                    cells[base + 2] = new StringBuffer().append("")
                                                            .append(riderValue(ranking[rank], 3)).toString();
                                                    cells[base + 3] = "";
                                                    cells[base + 4] = new String(riderCountry(ranking[rank]));
                                                    cells[base + 5] = new StringBuffer().append("")
                                                            .append(seasonPoints[ranking[rank]]).toString();
                                                }
                                            }
                                            tableHeight = drawTable(null, cells, 6, 0, highlight, layout[0], 0,
                                                    layout[2], fonts, aligns, columns);
                                            if (drawMenu(null, menu, tableHeight + tableOffset, layout, 1, 3, true,
                                                    1) >= 0) {
                                                break;
                                            }
                                        }
                                        if (rows >= 4) {
                                            drawMenu(graphics, menu, tableHeight + tableOffset, layout, 1, 3, true, 1);
                                            char[] header;
                                            // Menu id 35 selects a different header text from all
                                            // other menus.
                                            if (menu.getState()[0] == 35) {
                                                header = text(65875);
                                            } else {
                                                header = text(65874);
                                            }
                                            int pad = scaleX(5);
                                            int headerWidth = this.smallFont.stringWidth(header) + (pad << 1);
                                            drawFrame(graphics, layout[0], layout[9] + headerY, headerWidth,
                                                    this.smallFont.getHeight(), sheet, 35);
                                            this.smallFont.drawText(graphics, header, layout[0] + pad,
                                                    layout[9] + headerY, 20);
                                            drawTable(graphics, cells, 6, 0, highlight, layout[0],
                                                    layout[9] + tableOffset, layout[2], fonts, aligns, columns);
                                            break;
                                        }
                                        // If even 4 rows do not fit, the loop ends with rows at 3
                                        // and the menu is drawn without the standings.
                                        drawMenu(graphics, menu, 0, layout, 1, 4, true, 1);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        }
                    case 5:
                        switch (raceState) {
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                                {
                                    backdrop.getFrameRect(0, this.rect);
                                    int groundTop = skyHeight - this.rect[3];
                                    // With no far layer, four flat sky bands are painted from the
                                    // top. skyColors[0] fills down to upperBand - 15, then
                                    // skyColors[1] and skyColors[2] get 15 rows each, and
                                    // skyColors[3] runs from bandY downward.
                                    if (farLayer < 0) {
                                        graphics.setColor(skyColors[3]);
                                        int bandY = groundTop - 15;
                                        graphics.fillRect(0, bandY, 208, skyHeight);
                                        int upperBand = bandY - 15;
                                        graphics.setColor(skyColors[2]);
                                        graphics.fillRect(0, upperBand, 208, 15);
                                        graphics.setColor(skyColors[1]);
                                        graphics.fillRect(0, upperBand - 15, 208, 15);
                                        graphics.setColor(skyColors[0]);
                                        graphics.fillRect(0, 0, 208, upperBand - 15);
                                    } else if (farLayer >= 0) {
                                        backdrop.getFrameRect(farLayer, this.rect);
                                        // Layer scroll positions are in 12-bit fixed point; >> 12
                                        // gives whole pixels.
                                        drawLayer(graphics, farLayer, farScroll >> 12, skyHeight, this.rect[2]);
                                    }
                                    backdrop.getFrameRect(0, this.rect);
                                    drawLayer(graphics, 0, farScroll >> 12, skyHeight, this.rect[2]);
                                    if (nearLayer >= 0) {
                                        backdrop.getFrameRect(nearLayer, this.rect);
                                        drawLayer(graphics, nearLayer, nearScroll >> 12, skyHeight, this.rect[2]);
                                    }
                                    int fillLimit = Math.min(skyHeight + drawDepth,
                                            viewY() + horizonShift - this.lineCount);
                                    int groundColor = roadColor(true, this.lineCount - 1, 0);
                                    // Rows between the last road line and the lower fill limit,
                                    // and up to groundLevel, are painted in the colour of the last
                                    // road line. This leaves no gap between the road and the
                                    // ground.
                                    for (int line = this.lineCount; line <= screenBottom - fillLimit; line++) {
                                        graphics.setColor(groundColor);
                                        graphics.fillRect(0, screenBottom - line, 208, 1);
                                    }
                                    for (int line = this.lineCount; line <= groundLevel; line++) {
                                        graphics.setColor(groundColor);
                                        graphics.fillRect(0, screenBottom - line, 208, 1);
                                    }
                                    int objectIndex = 0;
                                    byte group = segmentGroups[currentSegment];
                                    // Scenery for the current segment comes from its group; each
                                    // object is drawn at its fixed-point x >> 12 on the ground
                                    // line.
                                    while (objectIndex < groupObjects[group].length) {
                                        short object = groupObjects[group][objectIndex];
                                        objectIndex++;
                                        int objX = objectX[object] >> 12;
                                        int objY = screenBottom - groundLevel;
                                        byte type = objectTypes[object];
                                        sceneryObjects[type].drawLayered(graphics, objX, objY, 16384, objectSprites, 0,
                                                -21555, 0, 0, 0);
                                    }
                                    // Objects from objectSplit upward are drawn before the verges
                                    // and road, and those below objectSplit after them (the
                                    // drawObjects call after the road loop). This order lets the
                                    // second set overlap the road surface.
                                    drawObjects(graphics, objectSplit, Integer.MAX_VALUE);
                                    // verge colours, one band per run of lines sharing a colour key
                                    int colorKey = lineSegments[0] >> 2;
                                    int stripe = colorKey;
                                    int lastEdge = 0;
                                    int next;
                                    for (int start = 0; start < this.lineCount; start = next) {
                                        for (next = start + 1; next < this.lineCount; next++) {
                                            if (colorKey != lineSegments[next] >> 2) {
                                                colorKey = lineSegments[next] >> 2;
                                                break;
                                            }
                                        }
                                        int last = 0;
                                        // The last band is clamped to lineCount - 1 and stops the
                                        // loop. Without the clamp, lineOffsets[next] would be read
                                        // one past the drawn lines.
                                        if (next > this.lineCount - 1) {
                                            last = 1;
                                            next = this.lineCount - 1;
                                        }
                                        int startX = viewX() + lineOffsets[start];
                                        int endX = viewX() + lineOffsets[next];
                                        // When the band end equals -21555, the band collapses to
                                        // the screen edge nearer the last valid edge: 0 when
                                        // lastEdge is in the left half, 208 otherwise. lastEdge
                                        // only tracks valid ends.
                                        if (lineOffsets[next] == -21555) {
                                            if (208 - lastEdge >= lastEdge) {
                                                startX = 0;
                                                endX = 0;
                                            } else {
                                                endX = 208;
                                                startX = 208;
                                            }
                                        } else {
                                            lastEdge = endX;
                                        }
                                        stripe++;
                                        int leftColor = roadColor(true, next, stripe);
                                        int maxX = Math.max(startX, endX);
                                        graphics.setColor(leftColor);
                                        // The left colour fills from 0 to the wider of the two
                                        // ends. The right colour then fills from the narrower end
                                        // to 208, so any overlap between them ends up in the right
                                        // colour.
                                        graphics.fillRect(0, screenBottom - next, maxX, next - start);
                                        int rightColor = roadColor(false, next, stripe);
                                        int minX = Math.min(startX, endX);
                                        graphics.setColor(rightColor);
                                        graphics.fillRect(minX, screenBottom - next, 208 - minX, next - start);
                                        if (last != 0) {
                                            break;
                                        }
                                    }
                                    int baseY = viewY() + horizonShift - 1;
                                    for (int line = 0; line < this.lineCount; line++) {
                                        if (lineOffsets[line] != -21555) {
                                            int y = baseY - line;
                                            int centerX = viewX() + lineOffsets[line];
                                            byte textureRow = lineTexRows[line];
                                            int textureIndex = lineTexIndex[line];
                                            // The texture index is clamped to the last road
                                            // texture, so a larger index from lineTexIndex reuses
                                            // the final texture instead of overrunning the array.
                                            if (textureIndex > roadTextures.length - 1) {
                                                textureIndex = roadTextures.length - 1;
                                            }
                                            AnimSprite texture = roadTextures[textureIndex];
                                            int width = texture.image.getWidth();
                                            // the nearest line is repeated down to the bottom of the screen
                                            do {
                                                texture.drawSlice(graphics, 0, textureRow, width, 1, 0,
                                                        centerX - (width >> 1), y);
                                                // Edge marks are a fifteenth of the texture width;
                                                // for example, a 90-pixel row gets 6-pixel marks.
                                                // Bit 1 of the mark byte draws the left mark and bit
                                                // 2 the right.
                                                int markWidth = width / 15;
                                                byte marks = edgeMarks[lineMarkIndex[line]];
                                                graphics.setColor(palette[lineMarkColors[line]]);
                                                if ((marks & 1) != 0) {
                                                    graphics.fillRect(centerX - (width >> 1), y, markWidth, 1);
                                                }
                                                if ((marks & 2) != 0) {
                                                    graphics.fillRect(centerX + (width >> 1) - markWidth, y,
                                                            markWidth, 1);
                                                }
                                                if (line != 0) {
                                                    break;
                                                }
                                                y++;
                                            } while (y < screenBottom);
                                        }
                                    }
                                    drawObjects(graphics, 0, objectSplit);
                                    // Weather transitions: going from none to some, or from some
                                    // to none, starts a 5000-unit fade. Switching straight from
                                    // one weather type to another takes effect at once.
                                    if (this.weather != targetWeather) {
                                        if (targetWeather != 0) {
                                            if (this.weather == 0) {
                                                if (weatherFade < 0) {
                                                    weatherFade = 5000;
                                                }
                                            } else {
                                                this.weather = targetWeather;
                                            }
                                        } else if (weatherFade < 0) {
                                            weatherFade = 5000;
                                        }
                                    }
                                    int shownWeather;
                                    if (this.weather != 0) {
                                        shownWeather = this.weather;
                                    } else {
                                        shownWeather = targetWeather;
                                    }
                                    if (shownWeather != 0) {
                                        int particlesShown;
                                        // While fading, the particle count scales with the
                                        // remaining fade. For example, 2500 of 5000 gives 2500 *
                                        // 120 / 5000 = 60. When fading in from no weather, the
                                        // count is inverted so it grows from 0 towards 120.
                                        if (weatherFade >= 0) {
                                            weatherFade -= 143;
                                            if (weatherFade < 0) {
                                                this.weather = targetWeather;
                                            }
                                            particlesShown = weatherFade * 120 / 5000;
                                            if (shownWeather == targetWeather) {
                                                particlesShown = 120 - particlesShown;
                                            }
                                        } else {
                                            particlesShown = 120;
                                        }
                                        // fixed seed: the same particles each frame, moved by time
                                        Random random = new Random(1L);
                                        int depthRange;
                                        if (shownWeather != 4) {
                                            depthRange = 6;
                                        } else {
                                            depthRange = 3;
                                        }
                                        int depthSpan = depthRange << 12;
                                        int spreadX = depthSpan << 1;
                                        int spawnLeft = cameraX - spreadX / 2;
                                        int spawnTop = cameraY - 16384;
                                        int period;
                                        if (shownWeather != 1) {
                                            period = 3;
                                        } else {
                                            period = 1;
                                        }
                                        int fallRange = 32768 / period;
                                        // fallOffset repeats once per period. Rain has a 1 s
                                        // period and a range of 32768. Other weather has a 3 s
                                        // period and a range of 10922. For example, 1500 ms into a
                                        // 3 s cycle gives 10922 * 1500 / 1000 = 16383.
                                        int fallOffset = fallRange * (elapsedMs % (period * 1000)) / 1000;
                                        int fallStep = 143 * fallRange;
                                        int baseX = cameraX + 49152;
                                        int depthOffset = carPosition()[1] / 4;
                                        int streak = fallStep / 2000;
                                        int speedDepth = speed / 20;
                                        // Particle projections are relative to the view origin, so
                                        // the whole weather pass is shifted down by viewY(). It
                                        // must stay paired with the reverse translate after the
                                        // switch, or every later HUD draw is offset.
                                        graphics.translate(0, viewY());
                                        switch (shownWeather) {
                                            case 1:
                                                {
                                                    int drop = 0;
                                                    graphics.setColor(10995407);
                                                    while (drop < particlesShown) {
                                                        drop++;
                                                        // Masking with 0x7fffffff clears the sign bit, so
                                                        // the modulo never gives a negative result. Without
                                                        // it, about half the drops would fall outside the
                                                        // spawn box.
                                                        int randX = (random.nextInt() & 0x7fffffff) % spreadX + baseX;
                                                        int randY = (random.nextInt() & 0x7fffffff) % 32768
                                                                + fallOffset;
                                                        // Depth lands in [4096, 4096 + depthSpan - 1], that
                                                        // is 1.0 up to just under 1.0 + depthRange in 12-bit
                                                        // fixed point. Adding depthOffset before the modulo
                                                        // makes depths wrap as the camera moves. For
                                                        // example, with depthRange 6 the span is 24576, so
                                                        // depths run from 4096 to 28671.
                                                        int depth = 4096 + depthSpan - 1
                                                                - ((random.nextInt() & 0x7fffffff) % depthSpan
                                                                + depthOffset) % depthSpan;
                                                        int worldX = spawnLeft + spreadX - 1 - randX % spreadX;
                                                        int screenX = projectX(worldX, depth);
                                                        int worldY = spawnTop + 32768 - 1 - randY % 32768;
                                                        int tailDepth = depth + speedDepth;
                                                        int screenY = projectY(worldY, depth);
                                                        graphics.drawLine(projectX(worldX, tailDepth),
                                                                projectY(worldY + streak, tailDepth), screenX,
                                                                screenY);
                                                    }
                                                    break;
                                                }
                                            case 4:
                                                {
                                                    int flake = 0;
                                                    int[] colors = new int[5];
                                                    colors[0] = 16711680;
                                                    colors[1] = 16742655;
                                                    colors[2] = 14221311;
                                                    colors[3] = 16743936;
                                                    colors[4] = 10635287;
                                                    int[] fadeColors = new int[5];
                                                    fadeColors[0] = 6881280;
                                                    fadeColors[1] = 14197;
                                                    fadeColors[2] = 7571202;
                                                    fadeColors[3] = 10635287;
                                                    fadeColors[4] = 10635287;
                                                    for (; flake < particlesShown; flake++) {
                                                        int randX = (random.nextInt() & 0x7fffffff) % spreadX + baseX;
                                                        int randY = (random.nextInt() & 0x7fffffff) % 32768
                                                                + fallOffset;
                                                        int depth = 4096 + depthSpan - 1
                                                                - ((random.nextInt() & 0x7fffffff) % depthSpan
                                                                + depthOffset) % depthSpan;
                                                        int worldY = spawnTop + 32768 - 1 - randY % 32768;
                                                        int screenX = projectX(spawnLeft + spreadX - 1
                                                                - randX % spreadX, depth);
                                                        int screenY = projectY(worldY, depth);
                                                        int pick = (random.nextInt() & 0x7fffffff) % colors.length;
                                                        int color = colors[pick];
                                                        int fadeColor = fadeColors[pick];
                                                        // Only flakes projected at or above this level are
                                                        // drawn. Those below it are skipped but still
                                                        // consumed their random values, which keeps the rest
                                                        // of the sequence aligned.
                                                        if (screenY <= projectY(16384 - cameraY, depth * 3)) {
                                                            // The colour ping-pongs between the two palette
                                                            // entries every 4096 units of world height, using
                                                            // one blend for each half of an 8192 cycle.
                                                            int phase = worldY % 8192;
                                                            int mixed;
                                                            if (phase < 4096) {
                                                                mixed = blendColor(color, fadeColor, 0, phase, 4096);
                                                            } else {
                                                                mixed = blendColor(color, fadeColor, 8192, phase,
                                                                        4096);
                                                            }
                                                            graphics.setColor(blendColor(mixed, palette[16], 0, 0,
                                                                    4096));
                                                            // Flakes shrink with depth. For example, with
                                                            // depthRange 3 at depth 4096 + 6144: (6144 / 3 * 6)
                                                            // >> 12 = 3, so the width falls from 6 to 3 and the
                                                            // height from 5 to about 2.
                                                            int flakeWidth = 6 - ((depth - 4096) / depthRange * 6
                                                                    >> 12);
                                                            int flakeHeight = 5 - ((depth - 4096) / depthRange * 5
                                                                    >> 12);
                                                            // Offsetting by the flake index puts flakes at
                                                            // different points of the 8-frame size pulse. The
                                                            // height grows over frames 0 to 3 and shrinks over
                                                            // frames 4 to 7.
                                                            int frame = (flake
                                                                    + AppMidlet.screen.blinkCounter) % 8;
                                                            int height;
                                                            if (frame < 4) {
                                                                height = interpolate(1, flakeHeight, 0, frame, 3);
                                                            } else {
                                                                height = interpolate(1, flakeHeight, 7, frame, 4);
                                                            }
                                                            graphics.fillRect(screenX, screenY - height / 2,
                                                                    flakeWidth, height);
                                                        }
                                                    }
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        graphics.translate(0, -viewY());
                                        // The fade is also reduced here, after drawing, so it
                                        // drops by 143 in both places on a frame where it is still
                                        // positive. Reaching zero here commits the target weather
                                        // too.
                                        if (weatherFade > 0 && (weatherFade -= 143) <= 0) {
                                            this.weather = targetWeather;
                                        }
                                    }
                                    int dimColor;
                                    if (effectTimer <= 0) {
                                        dimColor = 204800;
                                    } else {
                                        dimColor = 0;
                                    }
                                    // The particle array uses five ints per particle: x, y, depth,
                                    // tail length and colour index. Only particles at depth 512 or
                                    // more are drawn. A tail that would go below zero depth is
                                    // drawn from depth 512 instead.
                                    int currentSpeed = speeds[0];
                                    int offsetX = viewX();
                                    int offsetY = viewY();
                                    for (int particle = 0; particle < particleCount; particle++) {
                                        int base = particle * 5;
                                        int depth = particles[base + 2];
                                        int tailDepth = depth - particles[base + 3];
                                        if (particles[base + 2] >= 512) {
                                            if (tailDepth < 0) {
                                                tailDepth = 512;
                                            }
                                            int tailX = projectX(particles[base], tailDepth) + offsetX;
                                            int tailY = projectY(particles[base + 1], tailDepth) + offsetY;
                                            int headX = projectX(particles[base], depth) + offsetX;
                                            int headY = projectY(particles[base + 1], depth) + offsetY;
                                            int color = particleColors[particles[base + 4]];
                                            int alphaBase;
                                            if (effectTimer <= 0) {
                                                alphaBase = 0;
                                            } else {
                                                alphaBase = 48;
                                            }
                                            // The nested interpolation shades by tail depth and by
                                            // speed, and the result is shifted into the top byte
                                            // above the RGB colour. alphaBase and dimColor both
                                            // depend on whether effectTimer has run out.
                                            graphics.setColor(interpolate(0, interpolate(0 + alphaBase,
                                                    128 + alphaBase, 32768, tailDepth, 512), dimColor, currentSpeed,
                                                    273066) << 24 | color);
                                            graphics.drawLine(tailX, tailY, headX, headY);
                                        }
                                    }
                                    hud.getFrameRect(36, this.rect);
                                    int boxX = (208 - this.rect[2]) / 2;
                                    int playerBoxY = scaleY(5) + this.rect[3] + scaleY(2);
                                    int leaderBoxY = scaleY(5);
                                    hud.getFrameRect(40, this.rect);
                                    int statusY = playerBoxY + centerY(this.rect) + this.rect[3] + scaleY(10);
                                    hud.getFrameRect(44, this.rect);
                                    int statusX = scaleX(0);
                                    hud.getFrameRect(45, this.rect);
                                    // This call overwrites rect; only the frame-50 values are used
                                    // after it. Every getFrameRect into this.rect replaces the
                                    // previous frame's values, so each read must come before the
                                    // next call.
                                    hud.getFrameRect(50, this.rect);
                                    int timerX = statusX + (this.rect[0] + this.rect[2]);
                                    int timerY = statusY + centerY(this.rect);
                                    hud.getFrameRect(8, this.rect);
                                    int hundredsX = this.rect[0] + this.rect[2];
                                    int hundredsY = this.rect[1] + hudY;
                                    hud.getFrameRect(9, this.rect);
                                    int tensX = this.rect[0] + this.rect[2];
                                    int tensY = this.rect[1] + hudY;
                                    hud.getFrameRect(10, this.rect);
                                    int onesX = this.rect[0] + this.rect[2];
                                    int onesY = this.rect[1] + hudY;
                                    // In mode 2, leading the race clears rivalTimer, so the leader
                                    // box is not shown while the player is first.
                                    if (gameMode == 2 && scoreLevel() == 0) {
                                        rivalTimer = 0;
                                    }
                                    String position;
                                    // Mode 1 takes the place from positions[0], other modes from
                                    // scoreLevel(). Both are 0-based, hence + 1.
                                    if (gameMode != 1) {
                                        position = new StringBuffer().append("").append(scoreLevel() + 1)
                                                .toString();
                                    } else {
                                        position = new StringBuffer().append("").append(positions[0] + 1).toString();
                                    }
                                    char[] carName;
                                    int time;
                                    if (rivalTimer > 0) {
                                        // hintFlags bit 2 makes the leader box blink and bit 1
                                        // makes the bonus icon blink; each is shown while hideHints
                                        // is set. Bit 8 works the other way: the map marker shows
                                        // only while hideHints is clear.
                                        if ((hintFlags & 2) == 0 || hideHints) {
                                            drawTimeBox(graphics, boxX, leaderBoxY, "1",
                                                    text(riderValue(leaderCar, 6)), leaderTime, false, true);
                                        }
                                        if (!rivalAhead) {
                                            drawTimeBox(graphics, boxX, playerBoxY, position,
                                                    text(riderValue(playerCar, 6)), this.playerTime, true,
                                                    false);
                                        } else {
                                            carName = text(riderValue(playerCar, 6));
                                            time = this.playerTime;
                                            drawTimeBox(graphics, boxX, playerBoxY, position, carName, time, false,
                                                    false);
                                        }
                                    } else {
                                        carName = text(riderValue(playerCar, 6));
                                        if (gameMode == 1) {
                                            // In mode 1 the shown time is measured from bonusOffset
                                            // instead of from the start of the race.
                                            time = tickCount - bonusOffset;
                                        } else {
                                            time = tickCount;
                                        }
                                        drawTimeBox(graphics, boxX, playerBoxY, position, carName, time, false, false);
                                    }
                                    if ((hintFlags & 1) == 0 || hideHints) {
                                        hud.getFrameRect(39, this.rect);
                                        int iconX = this.rect[0];
                                        int iconY = this.rect[1];
                                        if (gameMode != 2) {
                                            if (placePoints[raceIndex] > 0 || bonusCount > 0) {
                                                hud.drawFrame(graphics, 39, -1, boxX, playerBoxY);
                                                graphics.drawImage(bonusImage, boxX + iconX, playerBoxY + iconY, 20);
                                            }
                                        } else {
                                            hud.drawFrame(graphics, 39, -1, boxX, playerBoxY);
                                            graphics.drawImage(bonusImage, boxX + iconX, playerBoxY + iconY, 20);
                                        }
                                    }
                                    if (raceState >= 9 && this.lightState == -1) {
                                        int finalLap = 0;
                                        if (gameMode == 1) {
                                            int lap = Math.min(currentLap, totalLaps);
                                            if (lap < 0) {
                                                lap = 0;
                                            }
                                            graphics.drawImage(progressImage, statusX, statusY, 20);
                                            hud.drawFrame(graphics, 46, -1, statusX, statusY);
                                            // finalLap is set when the clamped lap is the last
                                            // one; for example, lap 2 of totalLaps 3. The lap is
                                            // clamped to 0..totalLaps before this test.
                                            if (lap + 1 != totalLaps) {
                                                finalLap = 0;
                                            } else {
                                                finalLap = 1;
                                            }
                                        }
                                        if (gameMode == 1 && finalLap != 0) {
                                            hud.drawFrame(graphics, 47, -1, statusX, statusY);
                                        }
                                        if (gameMode == 2) {
                                            hud.drawFrame(graphics, 48, -1, statusX, statusY);
                                            // From one minute up, the remaining time is shown as
                                            // whole minutes rounded up: 60000 ms gives 1, 60001
                                            // gives 2, and 119999 gives 2. Below a minute the full
                                            // time is drawn.
                                            if (timeLeft >= 60000) {
                                                char[] minutes = new StringBuffer()
                                                        .append(Integer.toString((timeLeft - 1) / 60000 + 1))
                                                        .append(" ").append(new String(text(217))).toString()
                                                        .toCharArray();
                                                timerFont.drawText(graphics, minutes, timerX, timerY, 10);
                                            } else {
                                                drawCell(graphics, timeLeft, timerX, timerY, 10, timerFont);
                                            }
                                            if (warningShown) {
                                                hud.drawFrame(graphics, 51, -1, statusX, statusY);
                                            }
                                        }
                                    }
                                    hud.drawFrame(graphics, 0, -1, 0, hudY);
                                    if (trackTypes[raceIndex] == 0) {
                                        hud.drawFrame(graphics, 13, -1, 0, hudY);
                                    }
                                    if (!metricUnits) {
                                        hud.drawFrame(graphics, 2, -1, 0, hudY);
                                    } else {
                                        hud.drawFrame(graphics, 1, -1, 0, hudY);
                                    }
                                    // speeds[0] / 910 gives the shown value; negative speeds show
                                    // as 0. In imperial mode it is scaled by 1000 / 1609; for
                                    // example, 100 becomes 62.
                                    int shownSpeed = Math.max(speeds[0] / 910, 0);
                                    if (!metricUnits) {
                                        shownSpeed = shownSpeed * 1000 / 1609;
                                    }
                                    // Digits are drawn one per slot, so the tens and hundreds
                                    // slots stay empty instead of showing leading zeros.
                                    digitFont.drawString(graphics, new StringBuffer().append("")
                                            .append(shownSpeed % 10).toString(), onesX, onesY, 8);
                                    if (shownSpeed >= 10) {
                                        digitFont.drawString(graphics, new StringBuffer().append("")
                                                .append(shownSpeed / 10 % 10).toString(), tensX, tensY, 8);
                                    }
                                    if (shownSpeed >= 100) {
                                        digitFont.drawString(graphics, new StringBuffer().append("")
                                                .append(shownSpeed / 100 % 10).toString(), hundredsX, hundredsY, 8);
                                    }
                                    hud.getFrameRect(7, this.rect);
                                    int mapX = 0 + centerX(this.rect) - (mapWidth + 1) / 2;
                                    int mapY = hudY + centerY(this.rect) - (mapHeight + 1) / 2;
                                    graphics.drawImage(mapImage, mapX, mapY, 20);
                                    if ((hintFlags & 8) != 0 && !hideHints) {
                                        drawMarker(graphics, mapX + markerX, mapY + markerY, true, true);
                                    }
                                    int gear = riderValue(playerCar, 2);
                                    // The gear reads its position from frame gear + 14 but draws
                                    // frame 19 + gear at that spot.
                                    hud.getFrameRect(gear + 14, this.rect);
                                    hud.drawFrame(graphics, 19 + gear, -1, this.rect[0], this.rect[1] + hudY);
                                    hud.getFrameRect(11, this.rect);
                                    // The gauge fills in 16 steps. For example, with a frame width
                                    // of 63 and 50 %: (64 / 16) * ((50 << 4) / 100 + 1) = 4 * 9 =
                                    // 36 pixels. Zero percent is forced to zero width because the
                                    // formula would otherwise still show one step.
                                    int gaugeWidth = (this.rect[2] + 1) / 16 * ((energy << 4) / 100 + 1);
                                    if (energy == 0) {
                                        gaugeWidth = 0;
                                    }
                                    // The gauge frame is always drawn at full size. The clip
                                    // rectangle is what reveals only gaugeWidth pixels of it, so
                                    // the clip must be reset right after.
                                    graphics.setClip(this.rect[0], this.rect[1] + hudY, gaugeWidth, this.rect[3]);
                                    hud.drawFrame(graphics, 12, -1, this.rect[0], this.rect[1] + hudY);
                                    graphics.setClip(0, 0, 208, 208);
                                    if (this.dialogText != null) {
                                        char[][] message = this.dialogText;
                                        int textWidth = this.mainFont.stringWidth(message[0]);
                                        int textHeight = message.length * this.smallFont.getHeight();
                                        int boxWidth = textWidth + 10;
                                        graphics.setColor(0);
                                        // The message box is centred horizontally and sits 45
                                        // pixels above the vertical middle, with 5 pixels of
                                        // padding. Its width comes from the first line measured in
                                        // mainFont.
                                        int textTop = (208 - textHeight) / 2 - 45;
                                        int boxTop = textTop - 5;
                                        int boxHeight = textHeight + 10;
                                        int textLeft = (208 - textWidth) / 2;
                                        int boxLeft = textLeft - 5;
                                        graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
                                        if (0 != 0) {
                                            boxLeft -= 2;
                                            boxWidth += 4;
                                            boxTop -= 2;
                                            graphics.setColor(0);
                                            graphics.fillRect(boxLeft, boxTop, boxWidth, 2);
                                            boxHeight += 4;
                                            graphics.fillRect(boxLeft, boxTop, 2, boxHeight);
                                            graphics.fillRect(boxLeft, boxTop + boxHeight - 2, boxWidth, 2);
                                            graphics.fillRect(boxLeft + boxWidth - 2, boxTop, 2, boxHeight);
                                            graphics.setColor(0);
                                        } else {
                                            graphics.setColor(16777215);
                                        }
                                        graphics.drawRect(boxLeft - 1, boxTop - 1, boxWidth + 1, boxHeight + 1);
                                        // Two or more lines put the first in mainFont and the
                                        // second in smallFont. A single line uses smallFont. A
                                        // third line is added in mainFont at the bottom.
                                        if (message.length >= 2) {
                                            this.mainFont.drawText(graphics, message[0], textLeft + textWidth / 2,
                                                    textTop + textHeight / message.length, 33);
                                            this.smallFont.drawText(graphics, message[1], textLeft + textWidth / 2,
                                                    textTop + (textHeight << 1) / message.length, 33);
                                        } else {
                                            this.smallFont.drawText(graphics, message[0], textLeft + textWidth / 2,
                                                    textTop + textHeight / message.length, 33);
                                        }
                                        if (message.length == 3) {
                                            this.mainFont.drawText(graphics, message[2], textLeft + textWidth / 2,
                                                    textTop + textHeight, 33);
                                        }
                                    }
                                    this.overlaySprite.getFrameRect(0, this.rect);
                                    int slideWidth = this.rect[2];
                                    this.overlaySprite.getFrameRect(9, this.rect);
                                    int lightHeight = this.rect[3];
                                    int slideX = (208 - slideWidth) / 2;
                                    if (raceState == 9 && slideCount > 0) {
                                        int offscreenX = -slideX;
                                        int x;
                                        // The slide moves from the centre towards the right edge
                                        // on odd frames and off the left on even ones, in
                                        // proportion to slideTime / slideDuration. riderValue
                                        // returns a 12-bit fixed-point ratio, hence the >> 12. For
                                        // example, halfway towards 208 from a centre of 50 gives
                                        // 50 + 79 = 129.
                                        if (slideSegment == currentSegment && slideTime < slideDuration) {
                                            int targetX;
                                            if (slideFrame % 2 != 0) {
                                                targetX = 208;
                                            } else {
                                                targetX = -slideWidth;
                                            }
                                            x = slideX + (riderValue((targetX - slideX) * slideTime, slideDuration)
                                                    >> 12);
                                        } else if (slideTime >= 0) {
                                            if (slideSegment == currentSegment) {
                                                x = offscreenX;
                                            } else {
                                                x = slideX;
                                            }
                                        } else {
                                            x = slideX;
                                        }
                                        if (slideVisible) {
                                            this.overlaySprite.drawFrame(graphics, slideFrame, -1, x, 52);
                                        }
                                        // Frame 8 is drawn at the centre in every case, whether or
                                        // not the sliding frame is visible.
                                        this.overlaySprite.drawFrame(graphics, 8, -1, slideX, 52);
                                    }
                                    if (this.lightState != -1 || lightSlide >= 0) {
                                        int lightY = (208 - lightHeight) / 2;
                                        // lightSlide runs from 0 to 1000. Outside race state 9 it
                                        // moves the lights from x = 5 off to the left as it grows.
                                        // In state 9 it brings them in from off-screen to x = 5.
                                        // Frame 9 + lightState shows the lit lamp, using 0 while
                                        // lightState is negative.
                                        if (raceState != 9) {
                                            int lightX = 5 - (5 - -this.overlaySprite.getFrameRect(9, this.rect)[2])
                                                    * lightSlide / 1000;
                                            this.overlaySprite.drawFrame(graphics, 9, -1, lightX, lightY);
                                            AnimSprite sprite = this.overlaySprite;
                                            int shownLight;
                                            if (this.lightState >= 0) {
                                                shownLight = this.lightState;
                                            } else {
                                                shownLight = 0;
                                            }
                                            sprite.drawFrame(graphics, 9 + shownLight, -1, lightX, lightY);
                                        } else {
                                            int hiddenX = -this.overlaySprite.getFrameRect(9, this.rect)[2];
                                            int lightX = hiddenX - (hiddenX - 5) * lightSlide / 1000;
                                            this.overlaySprite.drawFrame(graphics, 9, -1, lightX, lightY);
                                        }
                                    }
                                    instance.drawCaptions(graphics, softKeyLeft, softKeyRight);
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if ((debugLines[0] != null || debugLines[2] != null) && debugFont != null) {
                    graphics.setClip(0, 0, 208, 208);
                    int lineY = 0;
                    int index = 0;
                    int lineHeight = debugFont.getHeight() + 1;
                    while (index < 3) {
                        char[] line = debugLines[index];
                        if (line != null) {
                            int width = debugFont.charsWidth(line, 0, line.length);
                            graphics.setColor(16711935);
                            graphics.fillRect(0, lineY, width, lineHeight);
                            graphics.setColor(0);
                            debugFont.drawChars(graphics, line, 0, line.length, 0, lineY, 20);
                        }
                        index++;
                        lineY += lineHeight;
                    }
                }
            }
            return;
        }
        // This is drawn only when paused: a prompt in each language in the small system font
        // (Font.SIZE_SMALL is 8). The font in use is restored at the end.
        Font font = Font.getFont(0, 0, 8);
        Font previousFont = graphics.getFont();
        graphics.setFont(font);
        String[] lines = new String[5];
        lines[0] = "Press 5 to Continue";
        lines[1] = "Appuie sur 5 pour continuer";
        lines[2] = "Premi 5 per continuare";
        lines[3] = "Dr\u00fccke 5 zum Fortfahren";
        lines[4] = "Pulsa 5 para continuar";
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(16777215);
        int y = getHeight() / (graphics.getFont().getHeight() * lines.length)
                + (graphics.getFont().getHeight() << 1);
        int index = 0;
        while (index < lines.length) {
            // Every line starts at the same x, taken from the width of lines[1], so the block
            // lines up on the left.
            graphics.drawString(lines[index],
                    (getWidth() >> 1) - (graphics.getFont().stringWidth(lines[1]) >> 1), y, 20);
            index++;
            y += 5 + Font.getDefaultFont().getHeight();
        }
        graphics.setFont(previousFont);
    }

    /**
     * Redraws the three cached HUD images only when the value each one shows has changed.
     */
    private void updateLabels() {
        int value;
        boolean valid = false;
        if (this.selectedMode == 1) {
            value = this.cursor[0] + 1;
        } else {
            value = this.scoreLevel() + 1;
        }
        if (this.hudPlace != value) {
            valid = true;
            this.hudPlace = value;
        }
        if (valid) {
            Graphics g = this.placeImage.getGraphics();
            this.hudSheet.getFrameRect(53, this.bounds);
            int offX = this.bounds[0];
            int offY = this.bounds[1];
            // Moves the origin so frames placed relative to frame 53 land at the image's top left;
            // the translate at the end undoes it.
            g.translate(- offX, - offY);
            this.hudSheet.getFrameRect(31, this.bounds);
            int centerX = centerX(this.bounds);
            int centerY = GameScreen.centerY(this.bounds);
            this.hudSheet.drawFrame(g, 24, -1, 0, 0);
            this.hudSheet.getFrameRect(27, this.bounds);
            int rightX = centerX(this.bounds);
            int rightCenterY = GameScreen.centerY(this.bounds);
            this.font.drawString(g, Integer.toString(this.hudPlace), rightX, rightCenterY, 3);
            this.hudSheet.drawFrame(g, 29, -1, 0, 0);
            this.font.drawText(g, this.text(GameScreen.riderValue(this.playerRider, 6)), centerX, centerY, 3);
            this.hudSheet.drawFrame(g, 32, -1, 0, 0);
            g.translate(offX, offY);
        }
        valid = false;

        if (this.selectedMode == 1) {
            // Keeps the lap within 0 to chosenLaps: with chosenLaps 5 and playerLap 7 it
            // becomes 5.
            value = Math.min(this.playerLap, chosenLaps);
            if (value < 0) {
                value = 0;
            }
            // Outside selectedMode 1 nothing is set here, so the lap image is left as it is.
            if (value != this.hudLap) {
                valid = true;
                this.hudLap = value;
            }
        }
        if (valid) {
            Graphics g = this.lapImage.getGraphics();
            this.hudSheet.getFrameRect(46, this.bounds);
            int x = this.bounds[0];
            int y = this.bounds[1];
            this.hudSheet.getFrameRect(45, this.bounds);
            int centerX = x + centerX(this.bounds);
            int centerY = y + GameScreen.centerY(this.bounds);
            g.translate(- x, - y);
            this.hudSheet.drawFrame(g, 44, -1, 0, 0);
            // Shows the lap one-based but never above chosenLaps: lap 2 of 5 shows 3/5, and
            // lap 5 of 5 shows 5/5.
            this.bigFont.drawString(g, "" + (this.hudLap + 1 <= chosenLaps ? this.hudLap + 1 : this.hudLap) + "/" + chosenLaps, centerX, centerY, 3);
            g.translate(x, y);
        }
        valid = false;
        // when neither time is set, the value from above is kept
        if (this.selectedMode != 2) {
            if (this.baseCosts[this.raceIndex] > 0 || this.bestLapTime > 0) {
                // Takes the smaller of the two times unless that is zero: 0 and 4200 give 4200,
                // while 3900 and 4200 give 3900.
                value = Math.min(this.baseCosts[this.raceIndex], this.bestLapTime);
                if (value == 0) {
                    value = Math.max(this.baseCosts[this.raceIndex], this.bestLapTime);
                }
            }
        } else {
            value = bestTimes[0];
            // In selectedMode 2 bestTimes[0] is shown unless a positive bestLapTime beats it.
            if (this.bestLapTime > 0 && this.bestLapTime < value) {
                value = this.bestLapTime;
            }
        }
        if (value != this.hudBestTime) {
            valid = true;
            this.hudBestTime = value;
        }
        if (valid) {
            Graphics g = this.bestTimeImage.getGraphics();
            this.hudSheet.getFrameRect(39, this.bounds);
            this.hudSheet.getFrameRect(37, this.bounds2);
            // The best-time image starts at frame 37, so frame positions are taken relative to it.
            int x = this.bounds[0] - this.bounds2[0];
            int y = this.bounds[1] - this.bounds2[1];
            g.translate(- x, - y);
            this.hudSheet.getFrameRect(40, this.bounds);
            int centerX = centerX(this.bounds) - this.bounds2[0];
            int centerY = GameScreen.centerY(this.bounds) - this.bounds2[1];
            this.hudSheet.drawFrame(g, 38, -1, 0, 0);
            drawClock(g, this.hudBestTime, centerX, centerY, 3, false, this.font);
            g.translate(x, y);
        }
    }

    /**
     * Multi-line rows draw their frames directly; other rows copy the cached placeImage built by
     * updateLabels. The value is drawn at the right edge of frame 34.
     */
    private void drawTimeBox(Graphics g, int x, int y, String text, char[] textPart, int value, boolean clockFormat, boolean isMultiLine) {
        this.hudSheet.getFrameRect(31, this.bounds);
        int centerX1 = centerX(this.bounds);
        int centerY1 = GameScreen.centerY(this.bounds);
        this.hudSheet.getFrameRect(34, this.bounds);
        int valueOffset = this.bounds[0] + this.bounds[2];
        int valueCenterY = GameScreen.centerY(this.bounds);
        this.hudSheet.getFrameRect(27, this.bounds);
        int centerX2 = centerX(this.bounds);
        int centerY2 = GameScreen.centerY(this.bounds);
        if (isMultiLine) {
            if (isMultiLine) {
                this.hudSheet.drawFrame(g, 28, -1, x, y);
            } else {
                this.hudSheet.drawFrame(g, 24, -1, x, y);
            }
            this.hudSheet.drawFrame(g, 29, -1, x, y);
            this.font.drawText(g, textPart, x + centerX1, y + centerY1, 3);
            this.font.drawString(g, text, x + centerX2, y + centerY2, 3);
            this.hudSheet.drawFrame(g, 32, -1, x, y);
        } else {
            this.hudSheet.getFrameRect(53, this.bounds);
            int imageX = x + this.bounds[0];
            int imageY = y + this.bounds[1];
            this.hudSheet.drawFrame(g, 53, -1, x, y);
            // Anchor 20 is TOP | LEFT, placing the image where frame 53 would be drawn.
            g.drawImage(this.placeImage, imageX, imageY, 20);
        }
        if (clockFormat) {
            drawClock(g, value, x + valueOffset, y + valueCenterY, 10, true, this.bigFont);
            return;
        }
        drawCell(g, value, x + valueOffset, y + valueCenterY, 10, this.bigFont);
    }

    /**
     * Draws entries whose layer lies in minLayer inclusive to maxLayer exclusive. Entries are
     * walked from last to first, so the first entry is drawn last and ends up on top.
     */
    private final void drawObjects(Graphics g, int minLayer, int maxLayer) {
        int offX = this.viewX();
        int offY = this.viewY();
        // entries take ten ints each: x, y, layer, id and drawing arguments
        for (int i = 10 * (this.drawnEntries - 1); i >= 0; i -= 10) {
            int id = this.entryData[i + 3];
            // Negative ids are skipped; any other id also indexes hiddenKinds, and a set flag hides
            // the entry.
            if (id >= 0 && !hiddenKinds[id]) {
                int layer = this.entryData[i + 2];
                if (layer >= minLayer && layer < maxLayer) {
                    int x = this.entryData[i] + offX;
                    int y = this.entryData[i + 1] + offY;
                    switch (id) {
                        case 1:
                            this.player.drawSprite(g, x, y, 0);
                            if (this.effectKind != 0) {
                                this.effectSprite.drawSprite(g, x, y, 0);
                            }
                            if (this.carBehaviour[0] != 5 && this.player.getState()[9] != -1) {
                                if (this.player.getOverlay() == null) {
                                    this.player.getFallback().drawFrame(g, this.riderFrame, -1, x, y);
                                    break;
                                }
                                this.player.getOverlay().drawAtFlags(g, this.riderFrame, -1, x, y, 0);
                            }
                            break;
                        case 2: {
                            // This is the entry's x without the offset; past either edge of the
                            // 208 pixel view the label is pinned to that edge with a triangle
                            // pointing outward, otherwise a triangle points down to the entry.
                            int screenX = x - this.viewX();
                            int arrowWidth = GameScreen.scaleY(8);
                            int arrowHeight = GameScreen.scaleY(8);
                            int gap = GameScreen.scaleY(4);
                            g.setColor(16777215);
                            int labelValue = keyMap[this.carBehind];
                            if (screenX >= 0) {
                                if (screenX > 208) {
                                    char[] label = this.text(GameScreen.riderValue(labelValue, 6));
                                    int labelX = 208 - this.font.stringWidth(label);
                                    this.font.drawText(g, label, labelX, y - arrowHeight - gap, 6);
                                    fillTriangle(g, labelX, y - arrowHeight, labelX, y + arrowHeight, labelX + arrowWidth, y);
                                    break;
                                }
                                this.font.drawText(g, this.text(GameScreen.riderValue(labelValue, 6)), screenX - arrowWidth, y - arrowHeight, 6);
                                fillTriangle(g, screenX - arrowWidth, y, screenX + arrowWidth, y, screenX, y + arrowHeight);
                                break;
                            }
                            this.font.drawText(g, this.text(GameScreen.riderValue(labelValue, 6)), 0, y - arrowHeight - gap, 6);
                            fillTriangle(g, 0 + arrowWidth, y - arrowHeight, 0 + arrowWidth, y + arrowHeight, 0, y);
                            break;
                        }
                        case 3: 
                        case 4: 
                        case 5: 
                        case 6: 
                        case 7: 
                        case 8: 
                        case 9: 
                        case 10: 
                        case 11: 
                        case 12: 
                        case 13: 
                        case 14: 
                        case 15: 
                        case 16: 
                        case 17: 
                        case 18: 
                        case 19: 
                        case 20: {
                            // Ids 3 to 20 map to carSprites and carPos rows 0 to 17.
                            int cIdx = id - 3;
                            this.carSprites[cIdx].drawSprite(g, x, y, layer);
                            if (cIdx == this.carAhead && this.carPos[cIdx][1] - this.carPos[0][1] < 163840) {
                                // bounds is replaced by the array transform returns; the label is
                                // centred over that width and placed 2 pixels above.
                                this.bounds = this.carSprites[cIdx].getFrameBounds(this.carSprites[cIdx].getState()[2], this.bounds, layer);
                                int labelX = x - this.bounds[2] / 2;
                                int labelY = y - 2 - this.bounds[3];
                                this.font.drawText(g, this.text(GameScreen.riderValue(keyMap[this.carAhead], 6)), labelX, labelY, 6);
                            }
                            break;
                        }
                        default:
                            if (id >= 21 && id < 100 && sprites[id] != null) {
                                if (AnimSprite.categoryOf(id) >= 0) {
                                    // For ids that have a category, an entry whose sixth int is
                                    // -21555 is not drawn; ids without a category always pass
                                    // -21555 in that place.
                                    if (this.entryData[i + 5] != -21555) {
                                        sprites[id].drawLayered(g, x, y, layer, this.animations, this.entryData[i + 4], this.entryData[i + 5], this.entryData[i + 6], this.entryData[i + 7], 0);
                                    }
                                    break;
                                }
                                sprites[id].drawLayered(g, x, y, layer, this.animations, this.entryData[i + 4], -21555, 0, 0, 0);
                                if (id == Integer.MAX_VALUE) {
                                    sprites[id].drawLayered(g, x, y, layer, this.animations, this.entryData[i + 4], -21555, 0, 0, 0);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * A negative endLine means every frame of cFont. When not all lines fit, one smallFont line at
     * the top and one at the bottom are kept for titleText and bottomText, and the visible lines
     * scroll.
     */
    private void drawScrollingText(Graphics g, int x, int y, int width, int height, AnimSprite cFont, int startLine, int endLine, int[] out, AnimSprite uFont, AnimSprite jFont, boolean bottom) {
        if (endLine < 0) {
            endLine = cFont.getTexts().length;
        }
        boolean showTop = false;
        int viewCount = endLine - startLine;
        int lcHeight = uFont.getHeight();
        int[] fit = this.layoutLines(null, x, y, width, height, startLine, endLine, cFont, out, uFont, jFont, 0);
        int space = fit[0] - y;
        int viewVisibleCount = fit[1] - startLine;
        int viewableSpace = height - 2 * this.smallFont.getHeight();
        boolean showBottom = false;
        int topY;
        if (viewCount > viewVisibleCount) {
            int listY = y + this.smallFont.getHeight();
            int firstLine = startLine;
            int lastLine = endLine;
            // scroll until the highlighted line sits in the upper half of the view or the last line shows
            for (; startLine < endLine; ++startLine) {
                // Only measures; the drawing pass happens once the first and last lines are
                // chosen.
                fit = this.layoutLines(null, x, listY, width, viewableSpace, startLine, endLine, cFont, out, uFont, jFont, 0);
                // This is the title's midpoint, measured from the top of the list.
                int spaceLeft = (fit[2] + fit[3]) / 2 - listY;
                if (fit[5] != 0) {
                    lastLine = fit[1];
                    if (spaceLeft < viewableSpace / 2) {
                        firstLine = startLine;
                        break;
                    }
                    if (fit[4] != 0) {
                        firstLine = startLine;
                        break;
                    }
                    firstLine = startLine;
                }
            }
            endLine = lastLine;
            showBottom = true;
            startLine = firstLine;
            showTop = true;
            // Centres the chosen block inside the space left between the two indicator rows.
            topY = listY + (viewableSpace - (fit[0] - listY)) / 2;
        } else if (cFont.getState()[1] != 3 && cFont.getState()[1] != 4) {
            topY = y + (height - space) / 2;
        } else {
            topY = y;
        }
        this.layoutLines(g, x, topY, width, height, startLine, endLine, cFont, out, uFont, jFont, 0);
        // The clip is reset to the whole 208 by 208 area so the indicators below are not cut off.
        g.setClip(0, 0, 208, 208);
        g.setColor(0);
        if (showTop) {
            g.fillRect((208 - lcHeight) / 2, y, lcHeight, lcHeight);
            uFont.drawText(g, this.titleText, (x + width) / 2, y, 17);
        }
        if (showBottom) {
            int delta = (208 - lcHeight) / 2;
            int textHeight = y + height - lcHeight;
            g.fillRect(delta, textHeight, lcHeight, lcHeight);
            uFont.drawText(g, this.bottomText, (x + width) / 2, textHeight, 17);
        }
    }

    /**
     * Frames 0, 18 and the tallest of 26 to 36 set the header band height. Returns the top from
     * layoutDialog; a negative value means the row did not fit.
     */
    private final int drawMenu(Graphics g, AnimSprite source, int clipY, int[] box, int minRows, int labelRow, boolean cut, int header2flag) {
        int midHeight = 0;
        this.headerFont.getFrameRect(0, this.bounds);
        int leftHeight = this.bounds[3];
        int leftWidth = this.bounds[2];
        this.headerFont.getFrameRect(18, this.bounds);
        int rightHeight = this.bounds[3];
        int midWidth = 0;
        int rightWidth = this.bounds[2];
        for (int i = 26; i < 37; ++i) {
            this.headerFont.getFrameRect(i, this.bounds);
            midHeight = Math.max(midHeight, this.bounds[3]);
            midWidth = Math.max(midWidth, this.bounds[2]);
        }
        int lcHeight = Math.max(Math.max(rightHeight, leftHeight), midHeight);
        int row = labelRow - 1;
        if (g != null) {
            // on reaching row 1 with the header, starts over once without room for it
            for (; row >= 1; --row) {
                if (row == 1 && lcHeight > 0) {
                    row = labelRow - 1;
                    lcHeight = 0;
                }
                // A null Graphics makes layoutDialog only measure, so each row can be tried
                // without drawing anything.
                if (this.layoutDialog(null, source, lcHeight, 1, row, 0, 0, 0, clipY, source.getTexts()[0], true, box, cut) >= 0) {
                    break;
                }
            }
        }
        int top = this.layoutDialog(g, source, lcHeight, 1, row, 0, 0, 0, clipY, source.getTexts()[0], true, box, cut);
        if (top >= 0 && g != null && lcHeight > 0) {
            // The width left over is split into four equal gaps: a box 200 wide with frames 40, 60
            // and 40 wide gives dx = 15.
            int dx = (box[2] - (leftWidth + midWidth + rightWidth)) / 4;
            // All three frames are centred vertically in the band of height lcHeight.
            this.headerFont.drawFrame(g, 0 + this.playerRider, -1, box[0] + dx, top + lcHeight / 2 - leftHeight / 2);
            this.headerFont.getFrameRect(26 + this.playerRider, this.bounds);
            this.headerFont.drawFrame(g, 26 + this.playerRider, -1, box[0] + box[2] / 2 - this.bounds[2] / 2, top + lcHeight / 2 - midHeight / 2);
            this.headerFont.drawFrame(g, 18 + GameScreen.riderValue(this.playerRider, 5), -1, box[0] + box[2] - rightWidth - dx, top + lcHeight / 2 - rightHeight / 2);
        }
        return top;
    }

    /**
     * Places one glyph per char with a 2 pixel gap between glyphs; non-digit chars use frame 0.
     * Returns x, y, width and height.
     */
    private int[] drawCaption(Graphics g, char[] text, int x, int y) {
        int totalX = 0;
        int nLen = text.length;
        int[] frameRect = new int[4];
        AnimSprite digits = this.riderFont;
        for (int i = 0; i < nLen; ++i) {
            char c = text[i];
            int frameIndex = 0;
            if (c >= '0' && c <= '9') {
                frameIndex = 0 + (c - 48);
            }
            if (g != null) {
                digits.drawFrame(g, frameIndex, -1, x + totalX, y);
            }
            digits.getFrameRect(frameIndex, this.bounds);
            totalX += this.bounds[2] + 2;
        }
        frameRect[3] = this.bounds[3];
        // The trailing gap is dropped: glyph widths 6 and 7 give 6 + 2 + 7 = 15. With empty text
        // the width is -2 and the height is whatever bounds last held.
        frameRect[2] = totalX - 2;
        frameRect[0] = x;
        frameRect[1] = y;
        return frameRect;
    }

    /**
     * Frames frameIndex to frameIndex+3 are the corners, +4 and +5 the left and right sides, and
     * +6 and +7 the top and bottom edges. Edge tiles are clipped to the span so the last tile
     * cannot overrun it.
     */
    private void drawFrame(Graphics g, int x, int y, int width, int height, AnimSprite cFont, int frameIndex) {
        int xx;
        int yy;
        cFont.getFrameRect(frameIndex + 6, this.bounds);
        int border1Width = this.bounds[2];
        cFont.getFrameRect(frameIndex + 4, this.bounds);
        int border1Height = this.bounds[3];
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x, 0, width, 208);
        xx = x;
        // Each edge tile advances by the width of frame frameIndex+6, and each side tile below by
        // the height of frame frameIndex+4, so both frames need a positive size or the loop never
        // ends.
        while (xx < x + width) {
            cFont.drawFrame(g, frameIndex + 6, -1, xx, y);
            cFont.drawFrame(g, frameIndex + 7, -1, xx, y + height);
            xx += border1Width;
        }
        yy = y;
        g.setClip(0, y, 208, height);
        while (yy < y + height) {
            cFont.drawFrame(g, frameIndex + 4, -1, x, yy);
            cFont.drawFrame(g, frameIndex + 5, -1, x + width, yy);
            yy += border1Height;
        }
        // The caller's clip is restored before the corners, so they are drawn unclipped and over
        // the ends of the edge tiles.
        g.setClip(clipX, clipY, clipW, clipH);
        cFont.drawFrame(g, frameIndex, -1, x, y);
        cFont.drawFrame(g, frameIndex + 1, -1, x + width, y);
        cFont.drawFrame(g, frameIndex + 2, -1, x, y + height);
        cFont.drawFrame(g, frameIndex + 3, -1, x + width, y + height);
    }

    /**
     * Returns six ints: [0] the y below the last line that fitted, [1] the index after that line,
     * [2] and [3] the top and bottom of the title line, [4] 1 when the text ran to its last frame,
     * [5] 1 when the title fitted. A null Graphics only measures. A negative height removes the
     * fit limit.
     */
    private int[] layoutLines(Graphics g, int x, int y, int width, int height, int lineIndex, int lastLineIndex, AnimSprite font, int[] fontOffset, AnimSprite titleFont, AnimSprite bodyFont, int skip) {
        int[] outVal = new int[6];
        outVal[0] = y;
        char[][][] text = font.getTexts();
        int textY = y;
        for (; lineIndex < lastLineIndex; ++lineIndex) {
            char[][] lines = text[lineIndex];
            // lines whose bit is set in skip are left out
            if ((skip & 1 << lineIndex) == 0) {
                int anchor;
                if (fontOffset == null) {
                    anchor = 17;
                } else {
                    anchor = 20;
                }
                boolean isTitle;
                if (font.getState()[1] != 3) {
                    if (font.getState()[1] != 4) {
                        isTitle = font.getState()[2] == lineIndex;
                    } else {
                        isTitle = lineIndex == 3;
                    }
                } else {
                    isTitle = lineIndex == 1;
                }
                int lineY = textY + 1;
                if (isTitle) {
                    if (fontOffset != null) {
                        lineY += fontOffset[0];
                    }
                    // The title's top and bottom are recorded before the fit check, so they can be
                    // set even when the title line is cut off.
                    outVal[2] = lineY;
                }
                for (int j = 0; j < lines.length; ++j) {
                    int textX = fontOffset != null ? fontOffset[5] : GameScreen.toScreenHeight(30);
                    int lineX;
                    if (fontOffset == null) {
                        lineX = (x + width) / 2;
                    } else if (isTitle) {
                        lineX = x + textX;
                    } else {
                        lineX = x;
                    }
                    if (isTitle) {
                        if (g != null) {
                            titleFont.drawText(g, lines[j], lineX, lineY, anchor);
                        }
                        // fontOffset collects the widest title line in [4] and the title's extent
                        // in [2] and [3]; [0] shifts the title down and [1] adds space below it.
                        if (fontOffset != null) {
                            int w = titleFont.stringWidth(lines[j]);
                            fontOffset[4] = Math.max(fontOffset[4], w);
                        }
                        lineY += titleFont.getHeight();
                    } else {
                        if (g != null) {
                            bodyFont.drawText(g, lines[j], lineX, lineY, anchor);
                        }
                        lineY += bodyFont.getHeight();
                    }
                }
                if (isTitle) {
                    outVal[3] = lineY;
                    if (fontOffset != null) {
                        fontOffset[2] = textY + fontOffset[0];
                        fontOffset[3] = lineY;
                        lineY += fontOffset[1];
                    }
                }
                if (height >= 0 && lineY > y + height) {
                    break;
                }
                outVal[0] = lineY;
                outVal[1] = lineIndex + 1;
                // Lines are 2 pixels apart, with no gap after the last one.
                if (lineIndex + 1 == lastLineIndex) {
                    textY = lineY;
                } else {
                    textY = lineY + 2;
                }
                if (isTitle) {
                    outVal[5] = 1;
                }
            }
        }
        // The end flag is set only when the loop ran through every frame without stopping for
        // height.
        if (lineIndex == text.length) {
            outVal[4] = 1;
        }
        return outVal;
    }

    // =========================================================================
    // Drawing
    // =========================================================================

    /**
     * Lays out (and draws, when g is not null) a panel with a header line, a block of
     * text sections and a scrolling list below it.
     *
     * @return y of the middle area, or -1 if the content does not fit
     */
    private int layoutDialog(Graphics g, AnimSprite gameFont, int middleHeight, int sectionStart, int sectionCount,
            int listStart, int listCount, int fixedSectionHeight, int fixedListHeight, char[][] headerLines,
            boolean showPointer, int[] layout, boolean separators) {
        AnimSprite img = bigSheet;

        // The returned panel is the same array as layout. Entries 0..3 are the panel rectangle, so
        // the layout slots written below must start at 4, and layout needs at least 10 entries.
        int[] panel = drawPanel(g, gameFont, layout, false, showPointer);
        int topArrowH = img.getFrameRect(15, bounds)[3];
        int bottomArrowH = img.getFrameRect(16, bounds)[3];
        int headerH = 2 + bodyFont.getHeight();
        int listTopH = img.getFrameRect(15, bounds)[3];
        int listBottomH = img.getFrameRect(16, bounds)[3];

        int measuredSectionH;
        if (sectionCount > 0) {
            measuredSectionH = drawTextLines(null, 0, 0, panel[2], gameFont.getTexts(), sectionStart,
                    sectionStart + sectionCount, accentFont, bodyFont, separators);
        } else {
            measuredSectionH = 0;
        }
        int sectionH;
        if (fixedSectionHeight > 0) {
            sectionH = fixedSectionHeight;
        } else {
            sectionH = measuredSectionH;
        }

        int measuredListH;
        if (listCount != 0) {
            measuredListH = smallFont.getHeight() + (listCount - 1) * accentFont.getHeight() + listTopH + listBottomH
                    + listCount * 3;
        } else {
            measuredListH = 0;
        }
        int listH;
        if (fixedListHeight <= 0) {
            listH = measuredListH;
        } else {
            listH = fixedListHeight;
        }

        int sectionWeight;
        if (listCount == 0) {
            sectionWeight = 10;
        } else {
            sectionWeight = 20;
        }

        // Free vertical space is shared among the gaps in proportion to these weights
        int totalWeight = scaleX(10) + scaleX(10) + scaleX(10) + scaleX(10);
        // Free space is split among gaps in proportion to weights. The gap below the sections gets
        // twice the weight when a list follows.
        totalWeight += sectionH == 0 ? 0 : scaleX(sectionWeight);
        totalWeight += listH != 0 ? scaleX(10) : 0;

        int fixedH = headerH + topArrowH + bottomArrowH + middleHeight + 2 + listTopH + listBottomH;
        int dividerH = (listCount == 0 && sectionCount == 0) ? 0 : 1;
        // Take spare as 50, with scaleX(10) as 10 and scaleX(20) as 20, and both sections
        // and a list present. The total weight is 70, each plain gap is 50 * 10 / 70 = 7 and the
        // section gap is 14. The list's share and rounding leftovers stay below the list.
        int spare = panel[3] - (fixedH + dividerH + sectionH + listH);
        if (spare < 0) {
            // When the content does not fit, layout[8] and layout[9] are not updated.
            return -1;
        }

        int headerY = panel[1] + spare * scaleX(10) / totalWeight + topArrowH;
        int middleY = headerY + headerH + bottomArrowH + spare * scaleX(10) / totalWeight + 1;
        int dividerY = middleY + middleHeight + 1 + spare * scaleX(10) / totalWeight;
        int sectionY = dividerY + 1 + spare * scaleX(10) / totalWeight;
        int sectionEnd = sectionY + sectionH;
        // layout[8] is the y of the section block and layout[9] is the y of the list.
        layout[8] = sectionY;
        int sectionGap;
        if (sectionH != 0) {
            sectionGap = spare * scaleX(sectionWeight) / totalWeight;
        } else {
            sectionGap = 0;
        }
        int listY = sectionEnd + sectionGap;
        layout[9] = listY;

        int headerTextX = panel[0] + scaleY(4);
        int headerW = panel[2] - scaleY(20) + 11;
        int headerTextW = headerW - 2 * scaleY(4);

        layout[4] = panel[0];
        layout[5] = headerY;
        layout[6] = panel[2] - scaleY(20);
        layout[7] = headerH;

        if (g != null) {
            drawFrame(g, panel[0], headerY, headerW, headerH, img, 35);
            drawLines(g, bodyFont, headerLines, headerTextX, headerY + 1, headerTextW, 0,
                    headerLines.length, true, false);
            // A fixed section height only reserves space, and the sections themselves are not
            // drawn.
            if (fixedSectionHeight <= 0 && sectionCount > 0) {
                drawTextLines(g, panel[0], sectionY, panel[2], gameFont.getTexts(), sectionStart,
                        sectionStart + sectionCount, accentFont, bodyFont, separators);
            }

            if (listCount != 0 || sectionCount != 0) {
                g.setColor(4539717);
                g.fillRect(panel[0], dividerY, panel[2], 1);
            }

            if (fixedListHeight <= 0 && listCount > 0) {
                int[] listLayout = new int[6];
                listLayout[0] = listTopH;
                listLayout[1] = listBottomH;
                listLayout[5] = scaleY(30);
                drawScrollingText(g, panel[0], listY, panel[2], listH, gameFont, listStart, listStart + listCount,
                        listLayout, smallFont, boldFont, false);

                int minW = scaleY(30);
                int frameW = panel[2] - scaleY(20);
                if (frameW < minW + listLayout[4]) {
                    frameW = minW + listLayout[4];
                }
                drawFrame(g, panel[0], listLayout[2], frameW, listLayout[3] - listLayout[2], img, 9);
            }
        }

        // Side arrows of the header, shifted by one pixel on alternate ticks
        if (g != null && arrowMode != -21555) {
            // The arrows alternate by one pixel on each blinkCounter step.
            int shift = blinkCounter % 2 < 1 ? 1 : 0;
            int leftFrame = arrowMode > 0 ? 8 : 6;

            img.drawFrame(g, leftFrame, -1, panel[0] + shift, headerY + headerH / 2);

            int rightFrame = eventCount <= 0 ? 5 : 7;
            img.drawFrame(g, rightFrame, -1, panel[0] + headerW - shift, headerY + headerH / 2);
        }

        return middleY;
    }

    // =========================================================================
    // Panel Management
    // =========================================================================

    /**
     * Draw panel and store its content rectangle in rect.
     */
    private int[] drawPanel(Graphics g, AnimSprite f, int[] rect, boolean drawTitle, boolean arrows) {
        // Draw simple panel if sprites not loaded
        if (bigSheet == null) {
            // Without the sprite sheet, a padded rectangle on the 208-pixel screen is used.
            int pad = scaleY(8);
            setRect(rect, pad, 0, 208 - (pad << 1), 208 - fontHeight());
            if (g != null) {
                instance.drawCaptions(g, softKeyLeft, softKeyRight);
            }
            return rect;
        }

        AnimSprite s = bigSheet;
        int titleBottom;
        int titleW;

        if (drawTitle) {
            s.getFrameRect(34, bounds);
            titleBottom = bounds[1] + bounds[3];
            titleW = bounds[2];
        } else {
            titleBottom = 0;
            titleW = 0;
        }

        s.getFrameRect(23, bounds);
        int topH = bounds[3];
        s.getFrameRect(29, bounds);
        s.getFrameRect(31, bounds);
        int edgeH = bounds[3];
        s.getFrameRect(0, bounds);
        int firstH = bounds[3];
        s.getFrameRect(0, bounds);
        int bottomH = Math.max(firstH, bounds[3]);

        int margin = scaleX(8);
        int captionY = titleBottom + margin + topH;

        int nLines;
        if (f != null) {
            if (f.getTitleLines() != null) {
                nLines = f.getTitleLines().length;
            } else {
                nLines = 1;
            }
        } else {
            nLines = 1;
        }
        int captionW = 0;
        // For example, two title lines at height 12 give 2 + 24 + 3 = 29.
        int captionH = 2 + boldFont.getHeight() * nLines + 3 * (nLines - 1);
        if (f != null && f.getTitleLines() != null) {
            int widest = 0;
            char[][] lines = f.getTitleLines();
            for (int ii = 0; ii < lines.length; ii++) {
                widest = Math.max(widest, boldFont.stringWidth(lines[ii]));
            }
            captionW = widest + 2 * scaleY(3);
        }

        int panelW = scaleY(210);
        int panelX = (208 - panelW) / 2;
        int panelY = captionY + captionH + edgeH;
        int panelH = 208 - panelY - (margin + edgeH + bottomH);

        int captionX = panelX + scaleY(15);
        // A caption that would pass the panel's right edge is centered on screen instead.
        if (captionX + captionW > panelX + panelW) {
            captionX = (208 - captionW) / 2;
        }

        if (g != null) {
            if (arrows && animated) {
                s.drawFrame(g, -1, -1, 208, 208);
                s.getFrameRect(-1, bounds);
                int pointerLen = bounds[3];
                int cx = 208 + centerX(bounds);
                int cy = 208 + (bounds[1] + bounds[3]);

                // Rotating pointer
                angle += 61;
                // angle advances 61 on every draw, so the pointer's speed follows the draw rate.
                int baseHalf = toScreenHeight(3);
                int tipHalf = toScreenHeight(2);

                // If the scaled half-width is under one pixel, a line replaces the quad.
                if (baseHalf >= 1) {
                    int[] side1A = newVector2(0, baseHalf, 0);
                    int[] side1B = newVector2(0, -baseHalf, 0);
                    int[] side2A = newVector2(pointerLen, tipHalf, 0);
                    int[] side2B = newVector2(pointerLen, -tipHalf, 0);

                    rotateXY(side1A, angle, side1A);
                    rotateXY(side1B, angle, side1B);
                    rotateXY(side2A, angle, side2A);
                    rotateXY(side2B, angle, side2B);

                    g.setColor(4128768);
                    // Two triangles sharing the side1B to side2A diagonal fill the tapered
                    // pointer.
                    fillTriangle(g, cx + side1A[0], cy + side1A[1], cx + side1B[0], cy + side1B[1], cx + side2A[0], cy + side2A[1]);
                    fillTriangle(g, cx + side2B[0], cy + side2B[1], cx + side1B[0], cy + side1B[1], cx + side2A[0], cy + side2A[1]);
                } else {
                    // The sine and cosine are scaled so that 4096 is 1.0, which is why the result
                    // is shifted back by 12.
                    int x2 = cx + (pointerLen * cosApprox(angle) >> 12);
                    int y2 = cy + (pointerLen * sinApprox(angle) >> 12);
                    g.setColor(4128768);
                    g.drawLine(cx, cy, x2, y2);
                }
            }

            if (drawTitle) {
                s.drawFrame(g, 34, -1, 104 - titleW / 2, 0);
            }

            s.drawFrame(g, 3, -1, panelX + panelW, panelY);
            s.drawFrame(g, 4, -1, panelX, panelY + panelH);
            drawFrame(g, panelX, panelY, panelW, panelH, s, 25);

            if (f != null && f.getTitleLines() != null) {
                drawFrame(g, captionX, captionY, captionW, captionH, s, 17);
                drawLines(g, boldFont, f.getTitleLines(), captionX, captionY + 1, captionW, 0,
                        f.getTitleLines().length, true, false);
            }
            instance.drawCaptions(g, softKeyLeft, softKeyRight);
        }

        // The rectangle is stored even when g is null, so layout can be measured without drawing.
        setRect(rect, panelX, panelY, panelW, panelH);
        return rect;
    }

    /**
     * Draw table.
     */
    private static int drawTable(Graphics g, String[] data, int numCols, int numRows, int selectedRow,
            int tx, int ty, int tw, AnimSprite[] columnFonts, int[] columnAlign, short[] colWidthPct) {
        // Row height is that of the tallest column font.
        int lineH = 0;
        for (int i = 0; i < columnFonts.length; i++) {
            lineH = Math.max(columnFonts[i].getHeight(), lineH);
        }

        if (g != null) {
            // The line above row 0 is light when row 0 is selected.
            if (0 == selectedRow) {
                g.setColor(12500904);
            } else {
                g.setColor(3092271);
            }
            g.drawLine(tx, ty, tx + tw, ty);
        }

        int curY = ty + 1;

        // data is row-major with numCols cells per row.
        for (int r = 0; r * numCols < data.length; r++) {
            int firstColIdx = r * numCols;
            if (g != null) {
                if (r == selectedRow) {
                    g.setColor(3092271);
                    g.fillRect(tx, curY, tw, lineH);
                }

                for (int c = 0; c < numCols; c++) {
                    // colWidthPct holds numCols + 1 cumulative percentages. For example, {0, 40,
                    // 100} at tw 200 gives columns 0..80 and 80..200.
                    int x1 = colWidthPct[c] * tw / 100;
                    int x2 = colWidthPct[c + 1] * tw / 100;
                    int drawX;

                    if ((columnAlign[c] & 8) != 0) { // RIGHT
                        drawX = x2;
                    } else if ((columnAlign[c] & 1) != 0) { // HCENTER
                        drawX = (x1 + x2) / 2;
                    } else {
                        drawX = x1;
                    }

                    columnFonts[c].drawString(g, data[firstColIdx + c], drawX + tx, curY, columnAlign[c]);
                }
            }

            curY += lineH;

            if (g != null) {
                // Both lines bordering the selected row are drawn light.
                if (r == selectedRow || r + 1 == selectedRow) {
                    g.setColor(12500904);
                } else {
                    g.setColor(3092271);
                }
                g.drawLine(tx, curY, tx + tw, curY);
            }

            curY++;
        }

        // Each row costs lineH + 1 pixels, so this also serves as a measure when g is null.
        return curY;
    }

    // -------------------------------------------------------------------------
    // Text Layout
    // -------------------------------------------------------------------------

    /**
     * Draws (or, with g == null, only measures) text sections from..to-1.
     * In each section the first line containing ':' is split into a key on the
     * left and a right-aligned value; the lines after it are right-aligned.
     *
     * @return y below the last section
     */
    private static int drawTextLines(Graphics g, int x, int y, int width, char[][][] sections, int from, int to,
            AnimSprite keyFont, AnimSprite valueFont, boolean separators) {
        // With separators, there is a one-pixel line before the first section and after every
        // section.
        if (separators) {
            if (g != null) {
                g.setColor(3092271);
                g.fillRect(x, y, width, 1);
            }
            y++;
        }

        for (; from < to; from++) {
            char[][] lines = sections[from];
            int colonPos = -1;
            int colonLine = -1;
            // Only the first line containing ':' is split. Lines before it stay left-aligned in
            // keyFont.
            for (int i = 0; i < lines.length; i++) {
                colonPos = new String(lines[i]).indexOf(":");
                if (colonPos >= 0) {
                    colonLine = i;
                    break;
                }
            }

            int lineY = y + 1;
            for (int i = 0; i < lines.length; i++) {
                if (colonPos >= 0 && i == colonLine) {
                    if (g != null) {
                        keyFont.drawChars(g, lines[i], 0, colonPos, x, lineY, 20);
                        // The value starts after the colon, and the colon itself is never drawn.
                        valueFont.drawChars(g, lines[i], colonPos + ":".length(),
                                lines[i].length - (colonPos + ":".length()), x + width, lineY, 24);
                    }
                    lineY += Math.max(keyFont.getHeight(), valueFont.getHeight());
                } else if (colonPos >= 0 && i > colonLine) {
                    if (g != null) {
                        valueFont.drawText(g, lines[i], x + width, lineY, 24);
                    }
                    // Right-aligned value lines still advance by the key font height.
                    lineY += keyFont.getHeight();
                } else {
                    if (g != null) {
                        keyFont.drawText(g, lines[i], x, lineY, 20);
                    }
                    lineY += keyFont.getHeight();
                }
            }

            // Each section gets 1 pixel of padding above and 2 below.
            y = lineY + 2;
            if (separators) {
                if (g != null) {
                    g.setColor(3092271);
                    g.fillRect(x, y, width, 1);
                }
                y++;
            }
        }
        return y;
    }

    // =========================================================================
    // Clock Display
    // =========================================================================
    private void drawClock(Graphics g, int time, int x, int y, int anchor, boolean showColon, AnimSprite clockFont) {
        // Calculate max digit width
        int maxDigitWidth = 0;
        // The widest digit is used for every digit cell, so the text does not shift as digits
        // change.
        for (char digit = '0'; digit <= '9'; digit++) {
            charBuf[0] = digit;
            int digitWidth = clockFont.charsWidth(charBuf, 0, 1);
            if (digitWidth > maxDigitWidth) {
                maxDigitWidth = digitWidth;
            }
        }
        // Without the colon, the first character of the formatted time is dropped.
        int skip = showColon ? 0 : 1;
        charBuf[0] = ':';
        int colonWidth = clockFont.charsWidth(charBuf, 0, 1);
        charBuf[0] = '.';
        int dotWidth = clockFont.charsWidth(charBuf, 0, 1);
        // The measuring above overwrites charBuf[0], so it must finish before charBuf is passed
        // here.
        char[] chars = formatTime(time, charBuf, showColon);
        // There are 6 digit cells, one ':' and one '.', plus a 1-pixel gap between characters. For
        // example, digits at 6 and separators at 2 give 6 * 6 + 2 + 2 + 7 = 47.
        int width = (6 - skip) * maxDigitWidth + colonWidth + dotWidth + (7 - skip);
        if ((anchor & 1) != 0) {
            x -= width / 2;
        } else if ((anchor & 8) != 0) {
            x -= width;
        }
        // Index 2 is the ':' cell and index 5 is the '.' cell.
        for (int j = skip; j < 8; j++) {
            clockFont.drawChars(g, chars, j, 1, x, y, 6);
            if (j == 2) {
                x += colonWidth + 1;
            } else if (j == 5) {
                x += dotWidth + 1;
            } else {
                x += maxDigitWidth + 1;
            }
        }
    }

    /**
     * Appends intermediate entries (7 ints each) between an entry and the next
     * matching entry of its linked type.
     *
     * @return the new entry count
     */
    private final int addLinkedRuns(int[] seq, int count, boolean countOnly) {
        int totalSize = count;

        // Only the original entries are scanned, because the appended ones lie past count.
        for (int entry = 0; entry < count - 1; entry++) {
            int base = entry * 7;
            int type = seq[base];
            int baseIndex = AnimSprite.linkedIndex(type);
            int linkedType = -1;

            // An entry of the linked type itself starts no run.
            if (baseIndex > 0 && baseIndex + 21 != type) {
                linkedType = baseIndex + 21;
            }

            if (linkedType < 0)
                continue;

            int step = sprites[linkedType].getStep(false);
            int segment = seq[base + 3];
            int startPos = seq[base + 2];
            int direction = seq[base + 1];
            int endPos = 0;
            int endSegment = -1;

            for (int next = entry + 1; next < count; next++) {
                int nextBase = next * 7;

                // The end entry must have the linked type and a direction of the same sign. A
                // direction of 0 never matches.
                if (seq[nextBase] == linkedType && seq[nextBase + 1] * direction > 0) {
                    endSegment = seq[nextBase + 3];
                    // Positions are kept with 13 fraction bits while stepping, and pos / 8192
                    // converts back.
                    endPos = seq[nextBase + 2] << 13;
                    break;
                }
            }

            if (endSegment < 0)
                continue;

            int previous = -1;
            int segmentLength = segmentLengths[segment];

            for (int pos = startPos << 13; segment != endSegment || pos < endPos; pos += step) {
                // segmentLengths are in the same scaled units as pos.
                if (pos > segmentLength) {
                    pos -= segmentLength;
                    segment++;
                    segmentLength = segmentLengths[segment];
                }

                int offset = columnOffsets[segment];
                // For example, with direction 1 the threshold is 32768 / 30 = 1092. An offset of
                // 500 then fails both sign tests and is skipped.
                int threshold = (direction << 15) / 30;

                if (offset == 0 || offset < 0 && offset - threshold < 0 || offset > 0 && offset - threshold > 0) {
                    totalSize++;

                    // With countOnly nothing is written, so the count can size seq before a second
                    // pass.
                    if (!countOnly) {
                        int newBase = (totalSize - 1) * 7;
                        seq[newBase + 2] = pos / 8192;
                        seq[newBase + 1] = direction;
                        seq[newBase + 3] = segment;
                        seq[newBase] = linkedType;
                        // Slot 4 chains each new entry to the one added before it in the same run,
                        // and it is -1 for the first.
                        seq[newBase + 4] = previous;
                        previous = totalSize - 1;
                    }
                }
            }
        }

        return totalSize;
    }

    //
    // Sprite scaling
    //

    /**
     * Scale a PNG image by the given Q12 factors (nearest neighbour) and return the
     * resulting PNG bytes. Expects IDAT to hold a stored (uncompressed) zlib block
     * with one byte per pixel. Returns null if the scaled size is empty.
     */
    public static byte[] scaleImage(byte[] pngData, int scaleX, int scaleY) {
        // Find IHDR chunk and parse header fields
        int ihdrOffset = findChunk(pngData, 8, 0x49484452); // "IHDR"
        // The IHDR chunk's first 4 bytes hold its length and the next 4 its type, so width and
        // height start 8 bytes past the chunk offset. Sizes are scaled in Q12, where 4096 is 1.0.
        // For example, a width of 40 with scaleX 6144 gives 40 * 6144 >> 12 = 60.
        int headerStart = ihdrOffset + 4 + 4;
        int srcWidth = readInt(pngData, headerStart);
        int width = srcWidth * scaleX >> 12;
        int height = readInt(pngData, headerStart + 4) * scaleY >> 12;

        if (width > 0 && height > 0) {
            // Every PNG row is preceded by one filter byte, so a row holds width + 1 bytes.
            int rowLen = width + 1;

            // Patch IHDR width/height and recompute CRC
            writeInt(width, pngData, headerStart);
            // This patches the caller's array in place. It has to happen before any rebuild below,
            // because the rebuild copies everything up to the IDAT data, including this IHDR.
            writeInt(height, pngData, headerStart + 4);
            int ihdrLen = readInt(pngData, ihdrOffset);
            // The CRC covers the chunk type and data but not the length, and it is stored right
            // after the data.
            writeInt(computeCrc32(pngData, ihdrOffset + 4, headerStart + ihdrLen), pngData, headerStart + ihdrLen);

            int idatOffset = findChunk(pngData, 8, 0x49444154); // "IDAT"

            // zlib header + stored-block header, rows, Adler-32
            byte[] rawScaled = new byte[rowLen * height + 7 + 4];
            // These two bytes are the zlib header.
            rawScaled[0] = 120;
            rawScaled[1] = -38;
            // A single final stored deflate block (BFINAL set, BTYPE 00) holds all rows
            // uncompressed. Only one block is written, so rowLen * height must stay at most 65535.
            rawScaled[2] = 1;
            // LEN is little-endian, unlike the big-endian PNG fields.
            rawScaled[3] = (byte) (rowLen * height);
            rawScaled[4] = (byte) (rowLen * height >> 8);
            // NLEN must be the one's complement of LEN, or decoders reject the block.
            int inverted = ~(rowLen * height);
            rawScaled[5] = (byte) inverted;
            rawScaled[6] = (byte) (inverted >> 8);

            // This is how far the source advances per output pixel, in Q12, as used by col * stepX
            // >> 12.
            int stepX = fixedDiv(4096, scaleX);
            int stepY = fixedDiv(4096, scaleY);
            // This skips the IDAT length, the IDAT type and the source's own 7 zlib and
            // stored-block header bytes. The source is read with this same layout.
            int srcBase = idatOffset + 4 + 4 + 7;

            // First pixel byte follows the 7 header bytes and the row's filter byte
            int out = 8;
            // Filter bytes are never written, so they stay 0, which means no filtering. This holds
            // because the new array starts zeroed.
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    // The source stride is srcWidth + 1, and the + 1 skips the source row's filter
                    // byte.
                    rawScaled[out] = pngData[srcBase + ((row * stepY >> 12) * (srcWidth + 1) + (col * stepX >> 12) + 1)];
                    out++;
                }
                out++; // filter byte of the next row
            }

            // Adler-32 over the stored data
            int s1 = 1;
            int s2 = 0;
            // Adler-32 covers only the uncompressed rows, including their filter bytes, and not
            // the headers.
            int limit = 7 + height * rowLen;
            for (int i = 7; i < limit; i++) {
                s1 = (s1 + (rawScaled[i] & 0xff)) % 65521;
                s2 = (s2 + s1) % 65521;
            }
            // Adler-32 is stored as s2 in the high half and s1 in the low half, after the data.
            writeInt((s2 << 16) + s1, rawScaled, rawScaled.length - 4);

            int oldIdatLen = readInt(pngData, idatOffset);
            int idatDataOffset = idatOffset + 4 + 4;

            if (oldIdatLen != rawScaled.length) {
                // Rebuild whole array to accommodate different IDAT size
                byte[] newPngData = new byte[pngData.length + rawScaled.length - oldIdatLen];
                // The head up to the IDAT data is copied unchanged. The tail, starting with the
                // old IDAT CRC, is shifted by the size difference.
                System.arraycopy(pngData, 0, newPngData, 0, idatDataOffset);
                System.arraycopy(pngData, idatDataOffset + oldIdatLen, newPngData, idatDataOffset + rawScaled.length,
                        newPngData.length - idatDataOffset - rawScaled.length);
                // The IDAT length field lies before the data and is rewritten in the new array.
                writeInt(rawScaled.length, newPngData, idatOffset);
                pngData = newPngData;
            }

            // The caller must use the returned array, because it may be a new one.
            System.arraycopy(rawScaled, 0, pngData, idatDataOffset, rawScaled.length);
            writeInt(computeCrc32(pngData, idatOffset + 4, idatDataOffset + rawScaled.length), pngData,
                    idatDataOffset + rawScaled.length);

            return pngData;
        }
        // For a zero scaled size the array is left untouched.
        return null;
    }

	/**
	 * プレビュー画像を再描画（1500ms間隔）。
	 * トラックと各車の位置を描く。
	 */
	public final void renderPreview() {
	   if (this.currentTime - this.lastRedrawTime < 1500) {
	      return;
	   }

	   // Set before the null check, so a missing buffer still waits out the full interval.
	   this.lastRedrawTime = this.currentTime;
	   if (this.buffer == null) {
	      return;
	   }
	   Graphics graphics = this.buffer.getGraphics();
	   this.hudSheet.getFrameRect(7, this.bounds);
	   // (w + 1) / 2 rounds up, so a 41-pixel image shifts left by 21.
	   int drawX = centerX(this.bounds) - (this.imageWidth + 1) / 2;
	   int drawY = centerY(this.bounds) - (this.imageHeight + 1) / 2;
	   this.hudSheet.drawFrame(graphics, 0, -1, -drawX, -drawY);
	   if (GameScreen.raceTracks[this.raceIndex] == 0) {
	      this.hudSheet.drawFrame(graphics, 13, -1, -drawX, -drawY);
	   }
	   graphics.translate(2, 1);
	   // The black pass at +1,+1 goes first so the colored pass lies over it.
	   this.drawTrack(graphics, 1, 1, 0);
	   this.drawTrack(graphics, 0, 0, 9481446);
	   int v0x = this.frameOffsets[0];
	   int v0y = this.frameOffsets[1];
	   int v1x = this.frameOffsets[2];
	   int v1y = this.frameOffsets[3];
	   graphics.setColor(255);
	   if (Math.abs(v1x - v0x) >= Math.abs(v1y - v0y)) {
	      graphics.drawLine(v0x, v0y, v1x, v1y);
	      graphics.drawLine(v0x, v0y + 1, v1x, v1y + 1);
	   } else {
	      graphics.drawLine(v0x, v0y, v1x, v1y);
	      graphics.drawLine(v0x + 1, v0y, v1x + 1, v1y);
	   }
	   int car = 1;

	   // Cars 1 to carCount-1 use their own entries and the last pass uses carPos[0]. That cursor
	   // is drawn on top and is the one stored in headX and headY.
	   while (car <= this.carCount) {
	      int segmentEnd = 0;
	      int position;
	      if (car != this.carCount) {
	         position = this.carPos[car][1];
	      } else {
	         position = this.carPos[0][1];
	      }

	      // gap must be non-zero. A negative position gives a negative remainder, which lands in
	      // the first segment with a negative ratio.
	      int wrapped = position % this.gap;
	      int seq = 0;

	      // Runs once per car. A wrapped position past the summed segment lengths leaves that car
	      // undrawn.
	      while (true) {
	         int segmentStart = segmentEnd;
	         if (seq < this.frameSequence.length) {
	            segmentEnd = segmentStart + this.segmentLengths[this.frameSequence[seq]];
	            if (wrapped >= segmentEnd) {
	               seq++;
	               continue;
	            }

	            int from = this.charWidths[this.frameSequence[seq]] * 3;
	            short nextStart;
	            if (seq < this.frameSequence.length - 1) {
	               // The end point comes from the entry after this segment's id in charWidths, not
	               // from the next sequence entry. Only the last sequence entry wraps to the first
	               // entry's start.
	               nextStart = this.charWidths[this.frameSequence[seq] + 1];
	            } else {
	               nextStart = this.charWidths[this.frameSequence[0]];
	            }

	            int to = nextStart * 3;
	            // Ratio is in 4096ths, so 30 units into a 120-unit segment gives 1024. The divisor
	            // is always positive because zero-length segments fail the check above and are
	            // skipped.
	            int ratio = mulDiv(wrapped - segmentStart, 4096, segmentEnd - segmentStart);
	            // 区間内の点列から該当する1区間を探し、その中での比率に直す
	            if (from + 3 != to && from != to) {
	               int pointStart = 0;
	               // Converts the ratio to a distance in the same <<5 units as the point lengths.
	               // Ratio 2048 with curvature 100 gives 2048*3200>>12 = 1600.
	               int target = ratio * (this.curvatures[this.frameSequence[seq]] << 5) >> 12;
	               int point = from;
	               // If the point lengths sum to less than target, from, to and ratio stay as set
	               // and the cursor interpolates across the whole span.
	               while (point < to) {
	                  int pointEnd = pointStart + (this.frameCache[point + 2] << 5);
	                  if (target < pointEnd) {
	                     to = point + 3;
	                     ratio = mulDiv(target - pointStart, 4096, pointEnd - pointStart);
	                     from = point;
	                     break;
	                  }

	                  point += 3;
	                  pointStart = pointEnd;
	               }
	            }

	            // Linear interpolation: from x 10 to x 30 with ratio 1024 gives 10 + (20*1024>>12)
	            // = 15.
	            int x = ((this.frameCache[to] - this.frameCache[from]) * ratio >> 12) + this.frameCache[from];
	            int y = ((this.frameCache[to + 1] - this.frameCache[from + 1]) * ratio >> 12) + this.frameCache[from + 1];
	            boolean isLast;
	            if (car != this.carCount) {
	               isLast = false;
	            } else {
	               isLast = true;
	            }

	            this.drawMarker(graphics, x, y, isLast, false);
	            if (car == this.carCount) {
	               this.headX = x;
	               this.headY = y;
	            }
	         }

	         car++;
	         break;
	      }
	   }

	}

	/**
	 * トラック線を描画（3座標×n を2点折れ線で描画）
	 * ライン幅2太線。
	 */
	public final void drawTrack(Graphics graphics, int drawX, int drawY, int pixelColor) {
	   int index = 0;
	   graphics.setColor(pixelColor);

	   // frameCache holds x, y, length triples. Stopping at length-3 keeps index+3 in range, and
	   // the last point is never joined back to the first.
	   for (; index < this.frameCache.length - 3; index += 3) {
	      int startX = this.frameCache[index] + drawX;
	      int startY = this.frameCache[index + 1] + drawY;
	      int endX = this.frameCache[index + 3] + drawX;
	      int endY = this.frameCache[index + 1 + 3] + drawY;
	      // Thickens along the minor axis: a mostly horizontal line gets a second line one pixel
	      // lower, and a steep one gets a second line one pixel right.
	      if (Math.abs(endX - startX) >= Math.abs(endY - startY)) {
	         graphics.drawLine(startX, startY, endX, endY);
	         graphics.drawLine(startX, startY + 1, endX, endY + 1);
	      } else {
	         graphics.drawLine(startX, startY, endX, endY);
	         graphics.drawLine(startX + 1, startY, endX + 1, endY);
	      }
	   }

	}

	/**
	 * 複数行を幅limitX内で中央揃えに描画（最大maxLines行）。
	 * drawWideなら行の背景を塗りつぶす。
	 */
	protected static int drawLines(Graphics graphics, AnimSprite drawFont, char[][] strArray, int drawX, int drawY, int limitX, int startIdx, int maxLines, boolean extraFlag, boolean drawWide) {
	   int counter = 0;
	   int lineCount = strArray.length;

	   while (startIdx < strArray.length) {
	      int lineX = drawX + (limitX - drawFont.stringWidth(strArray[startIdx]) >> 1);
	      // With null graphics nothing is drawn but the returned y still advances, so the call can
	      // measure height.
	      if (graphics != null) {
	         graphics.setColor(0);
	         if (strArray[startIdx].length > 0 && drawWide) {
	            int areaHeight = 1;
	            if (startIdx < lineCount - 1 && counter < maxLines - 1) {
	               areaHeight = 2;
	            }

	            // The fill spans the full 208 width whatever drawX and limitX are. It is two lines
	            // tall when another line follows, so the gap between lines is covered.
	            graphics.fillRect(0, drawY, 208, drawFont.getHeight() * areaHeight);
	         }

	         drawFont.drawText(graphics, strArray[startIdx], lineX, drawY, 20);
	      }

	      ++startIdx;
	      drawY += drawFont.getHeight();
	      ++counter;
	      // The limit is checked after drawing, so a maxLines of 0 or less still draws one line.
	      if (startIdx >= lineCount || counter >= maxLines) {
	         break;
	      }
	   }

	   return drawY;
	}

	/**
	 * 中央揃え行描画。画面幅208で各行をセンタリング。
	 */
	protected static int drawCentered(Graphics graphics, AnimSprite drawFont, char[][] strArray, int drawY) {
	   int index = 0;
	   int lineCount = strArray.length;
	   int counter = 0;

	   // The do-while draws at least one line, so an empty array throws
	   // ArrayIndexOutOfBoundsException.
	   do {
	      // Parsed as (208 - width) >> 1, so a width of 100 gives x 54.
	      int lineX = 208 - drawFont.charsWidth(strArray[index], 0, strArray[index].length) >> 1;
	      graphics.setColor(0);
	      drawFont.drawText(graphics, strArray[index], lineX, drawY, 20);
	      ++index;
	      ++counter;
	      drawY += drawFont.getHeight();
	   } while (index < lineCount && counter < strArray.length);

	   return drawY;
	}

	/**
	 * キャプション描画。leftLabelは左端、rightLabelは右端に配置。
	 */
	public final void drawCaptions(Graphics graphics, char[] leftLabel, char[] rightLabel) {
	   int fontHeight = this.smallFont.getHeight();
	   int keyLabelY = 208 - fontHeight;
	   graphics.setColor(0);
	   if (leftLabel != null) {
	      // Clears using the size stored by the previous call, before this label's size replaces
	      // it. captionNone skips the clear.
	      if (leftLabel != this.captionNone) {
	         graphics.fillRect(0, 208 - this.labelHeight, this.labelWidth, this.labelHeight);
	      }

	      int clearIconFrame = -1;
	      // Labels are matched by reference, not by content. A later match overrides an earlier
	      // one.
	      if (leftLabel == this.captionBack || leftLabel == this.labelBack || leftLabel == this.titleChars) {
	         clearIconFrame = 0;
	      }

	      if (leftLabel == this.captionTitle) {
	         clearIconFrame = 2;
	      }

	      if (leftLabel == this.captionHint) {
	         clearIconFrame = 1;
	      }

	      if (leftLabel == this.alternateColor) {
	         clearIconFrame = 45;
	      }

	      // Without bigSheet, icon captions fall back to drawing their text.
	      if (clearIconFrame >= 0 && this.bigSheet != null) {
	         this.bigSheet.getFrameRect(clearIconFrame, this.bounds);
	         this.labelWidth = this.bounds[2];
	         this.labelHeight = this.bounds[3];
	         this.bigSheet.drawFrame(graphics, clearIconFrame, -1, 0, 208);
	      } else {
	         this.labelWidth = this.smallFont.stringWidth(leftLabel);
	         this.labelHeight = fontHeight;
	         // Anchor 20 is LEFT|TOP.
	         this.smallFont.drawText(graphics, leftLabel, 0, keyLabelY, 20);
	      }
	   }

	   if (rightLabel != null) {
	      if (rightLabel != this.captionNone) {
	         graphics.fillRect(208 - this.otherLabelWidth, 208 - this.otherLabelHeight, this.otherLabelWidth, this.otherLabelHeight);
	      }

	      int clearIconFrame = -1;
	      if (rightLabel == this.captionBack || rightLabel == this.labelBack || rightLabel == this.titleChars) {
	         clearIconFrame = 0;
	      }

	      if (rightLabel == this.captionTitle) {
	         clearIconFrame = 2;
	      }

	      if (rightLabel == this.captionHint) {
	         clearIconFrame = 1;
	      }

	      if (rightLabel == this.alternateColor) {
	         clearIconFrame = 45;
	      }

	      if (clearIconFrame >= 0 && this.bigSheet != null) {
	         this.bigSheet.getFrameRect(clearIconFrame, this.bounds);
	         this.otherLabelWidth = this.bounds[2];
	         this.otherLabelHeight = this.bounds[3];
	         this.bigSheet.drawFrame(graphics, clearIconFrame, -1, 208, 208);
	         return;
	      }

	      this.otherLabelWidth = this.smallFont.stringWidth(rightLabel);
	      this.otherLabelHeight = fontHeight;
	      this.smallFont.drawText(graphics, rightLabel, 208, keyLabelY, 24);
	   }

	}

	private final void drawSummary(Graphics graphics, AnimSprite font) {
	   AnimSprite sourceFont = this.bigSheet;
	   this.panelRect = drawPanel(graphics, font, this.panelRect, true, true);
	   // Both calls fill the shared bounds array, so each height is read at once.
	   int topHeight = sourceFont.getFrameRect(15, this.bounds)[3];
	   int bottomHeight = sourceFont.getFrameRect(16, this.bounds)[3];
	   // Slots 0, 1 and 5 are set here. Slots 2 to 4 are read after the call as frame top, frame
	   // bottom and content width.
	   int[] scrollState = new int[6];
	   int margin = toScreenHeight(30);
	   scrollState[0] = topHeight;
	   scrollState[1] = bottomHeight;
	   scrollState[5] = margin;
	   drawScrollingText(graphics, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3], font, 0, -1, scrollState, this.smallFont, this.boldFont, false);
	   int frameWidth = this.panelRect[2] - toScreenHeight(20);
	   if (frameWidth < margin + scrollState[4] + 1) {
	      frameWidth = margin + scrollState[4] + 1;
	   }

	   drawFrame(graphics, this.panelRect[0], scrollState[2], frameWidth, scrollState[3] - scrollState[2], sourceFont, 9);
	}

	private int applyCurvature(int index, int[] vecA, int[] vecB, int[] axis, int distance) {
	   int offset = 0;

	   // A zero entry skips the rotation. A negative column flips the offset's sign, while for
	   // curvature a positive bend flips the angle's sign.
	   if (this.columnOffsets[index] != 0) {
	      int column = this.columnOffsets[index];
	      offset = mulDiv(distance, 25735, fixedMul(Math.abs(column), 25735));
	      if (column < 0) {
	         offset = -offset;
	      }

	      // tileCurveAngle is recorded only for the current tile.
	      if (index == this.currentTileIndex()) {
	         this.tileCurveAngle = offset;
	      }

	      int[] rotated = cloneVec3(axis);
	      rotateZX(rotated, offset, axis);
	      copyVec3(vecA, rotated);
	      rotateZX(rotated, offset, vecA);
	      releaseVector(rotated);
	   }

	   if (this.curvature[index] != 0) {
	      int bend = this.curvature[index];
	      int angle = mulDiv(distance, 25735, fixedMul(Math.abs(bend), 25735));
	      if (bend > 0) {
	         angle = -angle;
	      }

	      int[] rotated = cloneVec3(axis);
	      rotateYZ(rotated, angle, axis);
	      copyVec3(vecB, rotated);
	      rotateYZ(rotated, angle, vecB);
	      releaseVector(rotated);
	   }

	   // Returns only the column offset, which is 0 when the column entry is zero. The bend angle
	   // is not returned.
	   return offset;
	}

	private void projectSlot(int[] screenPos, int[] worldPos, int slot, int distance, int offset, int[] origin, int[] sideDir, int[] upDir, int[] forwardDir) {
		if(slot == this.frameSequence[this.activeRow]) {
			// On the active tile the distance is measured from baseTime onward.
			distance -= this.baseTime;
		}

		// Curvature squared, kept in 12-bit fixed point. Example: 8192 (2.0) gives 16384 (4.0).
		long curveSquared = (long)this.curvature[slot] * this.curvature[slot] >> 12;
		// A nonzero column offset is the signed radius of a curved segment, and zero means a
		// straight segment. The sign sets the side of the centre.
		if(this.columnOffsets[slot] != 0) {
			int radius = this.columnOffsets[slot];
			int angle = fixedDiv(distance, Math.abs(radius));
			int reach = Math.abs(radius * sinApprox(angle) >> 12);
			int innerRadius = radius - offset;
			int forward = Math.abs(innerRadius * sinApprox(angle) >> 12);
			int side = radius - fixedMul(innerRadius, cosApprox(angle));
			// 6433 is a quarter turn in 12-bit fixed point; past it the curve continues straight
			if(angle > 6433) {
				reach = Math.abs(radius * sinApprox(6433) >> 12);
				forward = Math.abs(fixedMul(innerRadius, sinApprox(6433)));
				side = radius - fixedMul(innerRadius, cosApprox(6433)) + (innerRadius * (angle - 6433) >> 12);
			}

			int[] point = acquireVector();
			scaleVec3(forwardDir, forward, point);
			int[] sideOffset = acquireVector();
			scaleVec3(sideDir, side, sideOffset);
			int height = this.accumulateDelta(slot, reach, curveSquared);
			int[] upOffset = acquireVector();
			scaleVec3(upDir, height, upOffset);
			addVec3(point, upOffset, point);
			releaseVector(upOffset);
			addVec3(point, sideOffset, point);
			addVec3(point, origin, point);
			if(worldPos != null) {
				worldPos[0] = point[0];
				// The same vertical shift is applied to screenPos, so both outputs agree. worldPos
				// may be null.
				worldPos[1] = point[1] + 16384 - viewCenterY;
				worldPos[2] = point[2];
			}

			screenPos[2] = point[2];
			screenPos[0] = projectX(point[0], point[2]);
			screenPos[1] = projectY(point[1] + 16384 - viewCenterY, point[2]);
			releaseVector(sideOffset);
			releaseVector(point);
			return;
		}

		int[] point = acquireVector();
		scaleVec3(forwardDir, distance, point);
		int height = this.accumulateDelta(slot, distance, curveSquared);
		int[] upOffset = acquireVector();
		scaleVec3(upDir, height, upOffset);
		addVec3(point, upOffset, point);
		releaseVector(upOffset);
		addVec3(point, origin, point);
		int shift = forwardDir[2] * offset >> 12;
		point[2] = (-forwardDir[0] * offset >> 12) + point[2];
		if(worldPos != null) {
			worldPos[0] = point[0] + shift;
			worldPos[1] = point[1] + 16384 - viewCenterY;
			worldPos[2] = point[2];
		}

		screenPos[0] = projectX(point[0] + shift, point[2]);
		screenPos[1] = projectY(point[1] + 16384 - viewCenterY, point[2]);
		screenPos[2] = point[2];
		releaseVector(point);
	}

	private void computeSlotPoints(int slot, int[] base, int[] sideDir, int[] upDir, int[] forwardDir, int[] target, int time, int speed, int lane, int limit, long curveSquared, int[] result) {
		int travel = this.applyPhysics(slot, time, speed, limit, false);
		int[] forwardOffset = newVector3(0, 0, 0);
		scaleVec3(forwardDir, travel, forwardOffset);
		int sideStep = this.computeDeltaStep(slot, travel, lane);
		int[] sideOffset = newVector3(0, 0, 0);
		scaleVec3(sideDir, sideStep, sideOffset);
		int height = this.accumulateDelta(slot, travel, curveSquared);
		int[] upOffset = newVector3(0, 0, 0);
		scaleVec3(upDir, height, upOffset);
		addVec3(forwardOffset, sideOffset, target);
		addVec3(target, upOffset, target);
		addVec3(base, target, target);
		releaseVector(forwardOffset);
		releaseVector(sideOffset);
		releaseVector(upOffset);
		if(this.columnOffsets[slot] != 0) {
			int centerZ = base[2] + fixedMul(sideDir[2], this.columnOffsets[slot]);
			int centerXPos = base[0] + fixedMul(sideDir[0], this.columnOffsets[slot]);
			int radius = Math.abs(this.columnOffsets[slot]);
			this.scrollPos = fixedAsin(fixedDiv(base[2] - centerZ, radius), false);
			// When the step from base to target crosses the curve's centre, the result is pinned
			// at the curve's end and only its height is interpolated.
			if((base[0] >= centerXPos && centerXPos >= target[0] || base[0] <= centerXPos && centerXPos <= target[0]) && (base[2] >= centerZ || centerZ <= target[2])) {
				int remaining = Math.abs(6433 - this.scrollPos);
				int span = fixedDiv(this.segmentLengths[slot], radius);
				result[2] = centerZ + Math.abs(this.columnOffsets[slot]);
				result[0] = centerXPos;
				result[1] = interpolateLong(base[1], target[1], 0, remaining, span);
				return;
			}
		}

		copyVec3(target, result);
	}

	public final AnimSprite finishMenu() {
		if(this.eventList != null) {
			AnimSprite source = this.activeSource;
			// eventList holds two elements per entry, so its size must be even. Links default to
			// -1 when a pair gives none.
			int count = this.eventList.size() / 2;
			char[][][] lines = new char[count][0][0];
			source.parts[1] = lines;
			int[] values = new int[count];
			source.parts[2] = values;
			int[] links = new int[count];
			for(int i = 0; i < count; ++i) {
				links[i] = -1;
			}

			source.parts[3] = links;

			// the list holds pairs of (text lines, {value, link})
			for(int i = 0; i < this.eventList.size(); i += 2) {
				int[] pair = (int[])this.eventList.elementAt(i + 1);
				AnimSprite target = this.activeSource;
				char[][] text = (char[][])this.eventList.elementAt(i);
				int value = pair[0];
				char[][][] allLines = (char[][][])target.parts[1];
				int index = i / 2;
				allLines[index] = text;
				((int[])target.parts[2])[index] = value;
				int link = pair[1];
				((int[])this.activeSource.parts[3])[i / 2] = link;
			}

			this.eventList = null;
		}

		// Hands the built sprite over and clears activeSource, so each build is taken once. If no
		// events were queued, the source is returned as it stands.
		this.activeMenu = this.activeSource;
		this.activeSource = null;
		return this.activeMenu;
	}

	public final void setupGrid(int index, int[] order) {
		// The order is rebuilt for index -1, for an explicit order, or when bonusLevel is -1.
		// Otherwise the previous gridOrder and savedScore are kept, and only bestTimes is
		// refreshed.
		if(index == -1 || order == null && bonusLevel == -1 || order != null) {
			gridOrder = new int[18];

			for(int i = 0; i < 18; ++i) {
				gridOrder[i] = -1;
			}

			if(order == null) {
				int base = raceTracks[index] * 3;
				gridOrder[0] = GRID_LEADERS[base];
				gridOrder[1] = GRID_LEADERS[base + 1];
				gridOrder[2] = GRID_LEADERS[base + 2];
				int[] remaining = new int[18];

				for(int i = 0; i < 18; ++i) {
					remaining[i] = i;
				}

				// The three fixed picks must be distinct values in 0..17. With a duplicate there
				// would be 16 leftovers for 15 free places, and the search below would never end.
				remaining[gridOrder[0]] = -1;
				remaining[gridOrder[1]] = -1;
				remaining[gridOrder[2]] = -1;

				// the rest go to random free places after the first two
				for(int i = 0; i < 18; ++i) {
					if(remaining[i] != -1) {
						int place;
						do {
							// Places 0..2 are already taken, so the leftovers land in 3..17. The
							// fifteen leftovers exactly fill those fifteen places, so each search
							// ends.
							place = randomRange(2, 18);
						} while(gridOrder[place] != -1);

						gridOrder[place] = i;
						remaining[i] = -1;
					}
				}
			} else {
				for(int i = 0; i < 18; ++i) {
					gridOrder[i] = order[i];
				}
			}

			savedScore = 0;
		}

		bestTimes = new int[18];
		if(index >= 0) {
			// Example: a base cost of 10000 gives 11500 for place 0, then 13500, 15500 and so on,
			// 2000 apart.
			bestTimes[0] = baseCosts[index] * 115 / 100;

			for(int i = 1; i < 18; ++i) {
				bestTimes[i] = bestTimes[i - 1] + 2000;
			}
		}

	}

	int[] getSelectionList(boolean unused) {
		int[] order = new int[18];
		int[] scores = new int[18];

		for(int i = 0; i < 18; ++i) {
			if(!this.inCareer) {
				scores[i] = this.placePoints[this.cursor[i]];
			} else {
				scores[i] = this.seasonPoints[i];
			}
		}

		for(int i = 0; i < 18; ++i) {
			order[i] = i;
		}

		// bubble sort, highest score first
		for(int pass = 0; pass < scores.length; ++pass) {
			for(int j = 0; j < scores.length - 1; ++j) {
				// Swaps only on strictly lower scores, so equal scores keep their slot order.
				if(scores[j] < scores[j + 1]) {
					int score = scores[j + 1];
					scores[j + 1] = scores[j];
					scores[j] = score;
					int slot = order[j + 1];
					order[j + 1] = order[j];
					order[j] = slot;
				}
			}
		}

		return order;
	}

	protected final void awardBonus(int kind) {
		switch(kind) {
		  case 1:
			if(this.cursor[0] != 0) {
				if(this.cursor[0] != 1) {
					if(this.cursor[0] == 2) {
						this.currentLevel += 50;
					}
				} else {
					this.currentLevel += 55;
				}
			} else {
				this.currentLevel += 65;
			}
			break;
		  case 2:
			if(defaultIndex != 0) {
				if(defaultIndex != 1) {
					if(defaultIndex == 2) {
						this.currentLevel += 50;
					}
				} else {
					this.currentLevel += 60;
				}
			} else {
				this.currentLevel += 70;
			}
			break;
		  case 3:
			// Counts the other entries costing more than entry 0. Zero of them gives 300, one
			// gives 250, two give 200, and more give nothing.
			int better = 0;
			short[] costs = this.seasonPoints;
			short first = costs[0];

			for(int i = 1; i < costs.length; ++i) {
				if(first < costs[i]) {
					++better;
				}
			}

			if(better != 0) {
				if(better != 1) {
					if(better == 2) {
						this.currentLevel += 200;
					}
				} else {
					this.currentLevel += 250;
				}
			} else {
				this.currentLevel += 300;
			}
		}

	}

	protected final void insertPlayer() {
		// setupGrid zeroes savedScore whenever it rebuilds the order, which sends the chosen slot to
		// place 17 below.
		this.setupGrid(this.raceIndex, (int[])null);

		int i;
		// If playerRider is not among the first 17, i stops at 17: nothing shifts and the last
		// entry is what gets overwritten.
		for(i = 0; i < 17 && gridOrder[i] != this.playerRider; ++i) {
		}

		for(; i < 17; ++i) {
			gridOrder[i] = gridOrder[i + 1];
		}

		int place;
		if(savedScore != 0) {
			// The new place is the first index whose best time exceeds savedScore, capped at 17. A
			// zero score means none was recorded, and it goes last.
			for(place = 0; place < 17 && bestTimes[place] <= savedScore; ++place) {
			}
		} else {
			place = 17;
		}

		if(place >= 18) {
			place = 17;
		}

		if(!this.inCareer) {
			place = randomRange(0, 18);
		}

		for(int j = 17; j > place; --j) {
			gridOrder[j] = gridOrder[j - 1];
		}

		gridOrder[place] = this.playerRider;
		defaultIndex = place;
	}

	public final void queueLoadStep(int value) {
		if(this.loadCount == 0) {
			this.loadQueue = new int[10];
			this.loadHead = 0;
			this.loadTotal = 0;
		}

		int length = this.loadQueue.length;
		// ring buffer is full: grow it and unroll from the start
		if(this.loadCount == length) {
			// Unrolls the wrapped contents. Example: length 10, start 7 copies entries 7..9 to
			// 0..2 and then 0..6 to 3..9.
			int[] grown = new int[length + 10];
			int head = length - this.loadHead;
			System.arraycopy(this.loadQueue, this.loadHead, grown, 0, head);
			System.arraycopy(this.loadQueue, 0, grown, head, this.loadHead);
			this.loadQueue = grown;
			this.loadHead = 0;
			length += 10;
		}

		// loadTotal counts every push ever made and loadCount the entries held. The count is
		// never lowered here.
		int position = (this.loadHead + this.loadCount) % length;
		this.loadQueue[position] = value;
		++this.loadCount;
		++this.loadTotal;
	}

	protected final AnimSprite buildSubMenu(int menuId, int backAction) {
		switch(menuId) {
		  case 8:
		  case 28:
			this.beginMenu(menuId, 1, this.text(31), -2, backAction, this.titleChars, this.captionTitle, this.smallFont);
			this.addItem(menuId, 0, this.text(46), (char[][])null, 9, this.bodyFont);
			this.addItem(menuId, 1, this.text(45), (char[][])null, 10, this.bodyFont);
			// Menu 28 is menu 8 without its third line.
			if(menuId != 28) {
				this.addItem(menuId, 9, this.text(33), (char[][])null, 11, this.bodyFont);
			}

			return this.finishMenu();
		  case 9:
			return this.buildTextMenu(menuId, 9, backAction, 47, (char[][])null, this.text(46));
		  case 10:
			return this.buildTextMenu(menuId, 9, backAction, 64, new char[][]{this.text(65), this.captionNone}, this.text(45));
		  default:
			return null;
		}
	}

	private AnimSprite buildTextMenu(int menuId, int style, int backAction, int textId, char[][] args, char[] heading) {
		char[] caption = null;
		if(menuId == 9 || menuId == 10 || menuId == 11) {
			caption = this.captionTitle;
		}

		this.beginMenu(menuId, 9, heading, -2, backAction, this.captionBack, caption, this.smallFont);
		this.addItem(menuId, 0, this.text(textId), args, -1, this.bodyFont);
		return this.finishMenu();
	}

	public static char[][] wrapText(AnimSprite font, char[] text, int maxWidth, char[][] args) {
		// "$n" is replaced by args[n]
		if(args != null && args.length > 0) {
			int start = 0;
			int length = text.length;
			StringBuffer buffer = new StringBuffer();
			boolean escape = false;

			for(int i = 0; i < length; ++i) {
				char c = text[i];
				if(c != '$') {
					// Only one digit is read as the index, and only when it is below args.length.
					// Other digits are left as written.
					if(escape && c >= '0' && c <= '9' && c - 48 < args.length) {
						int count = i - 1 - start;
						if(text.length != 0) {
							buffer.append(text, start, count);
						}

						char[] arg = args[c - 48];
						if(arg.length != 0) {
							buffer.append(arg, 0, arg.length);
						}

						start = i + 1;
					}
					escape = false;
				} else {
					escape = true;
				}
			}

			int rest = length - start;
			if(text.length != 0) {
				buffer.append(text, start, rest);
			}

			text = new char[buffer.length()];
			if(buffer.length() != 0) {
				buffer.getChars(0, buffer.length(), text, 0);
			}
		}

		int length = text.length;
		Vector lines = new Vector(10);
		if(text.length != 0) {
			int breakPos = 0;
			int lineStart = 0;
			int lastSpace = 0;
			StringBuffer buffer = new StringBuffer();

			for(int i = 0; i < length; ++i) {
				boolean endLine = false;
				char c = text[i];
				// '\u0082', zero-width space and soft hyphen only mark possible breaks
				if(c != '\n' && c != '\u0082' && c != '\u200b' && c != '\u00ad') {
					buffer.append(c);
				}

				// A candidate line is measured at each space, at a newline and at the last
				// character. The trailing space is not counted in its width.
				if(c == ' ' || i == length - 1 || c == '\n') {
					int lineLength = buffer.length();
					if(c == ' ') {
						--lineLength;
					}

					char[] line = new char[lineLength];
					if(lineLength != 0) {
						buffer.getChars(0, lineLength, line, 0);
					}

					if(font.charsWidth(line, 0, lineLength) > maxWidth) {
						if(lastSpace == 0) {
							boolean split = false;
							int tail = 0;

							// a word alone is too wide: look back for a break mark that fits
							for(int back = 0; back < i - lineStart - lastSpace; ++back) {
								char prev = text[i - back];
								if(prev != '\u0082' && prev != '\u200b' && prev != '\u00ad') {
									++tail;
								} else if(prev == '\u00ad') {
									char[] hyphen = new char[]{'-'};
									if(maxWidth - font.charsWidth(hyphen, 0, hyphen.length) >= font.charsWidth(line, 0, buffer.length() - tail)) {
										buffer.delete(buffer.length() - tail, buffer.length());
										buffer.append('-');
										i -= back;
										split = true;
										break;
									}
								} else if(font.charsWidth(line, 0, buffer.length() - tail) <= maxWidth) {
									i -= back;
									buffer.delete(buffer.length() - tail, buffer.length());
									split = true;
									break;
								}
							}

							if(!split) {
								for(int k = lastSpace; k < buffer.length() - breakPos - 1; ++k) {
									if(font.charsWidth(line, 0, k) > maxWidth) {
										buffer.delete(k - 1, i - lineStart + 1);
										i = lineStart + (k - 1) - 1;
									}
								}
							}
						} else {
							// Too wide with an earlier space on the line: the line ends at that
							// space, and the loop resumes at the character after it.
							i = lastSpace;
							buffer.delete(breakPos, buffer.length());
						}

						endLine = true;
					} else if(i != length - 1 && c != '\n') {
						// Fits so far: remember this space as the fallback break.
						breakPos = buffer.length() - 1;
						lastSpace = i;
					} else {
						endLine = true;
					}
				}

				if(endLine) {
					int lineLength = buffer.length();
					char[] line = new char[lineLength];
					if(lineLength != 0) {
						buffer.getChars(0, lineLength, line, 0);
					}

					buffer = new StringBuffer();
					lines.addElement(line);
					lineStart = i + 1;
					lastSpace = 0;
					breakPos = 0;
				}
			}
		} else {
			// Empty text still yields one empty line.
			lines.addElement(text);
		}

		char[][] result = new char[lines.size()][];

		for(int i = 0; i < lines.size(); ++i) {
			result[i] = (char[])lines.elementAt(i);
		}

		return result;
	}

	// the high 16 bits pick the entry, the low 16 bits the pak file
	private static byte[] loadPakEntry(int id) {
		int entry = id >>> 16;
		int pak = id & 0xffff;
		byte[] data = null;
		// Only the last pak file read is kept. cachedPak starts at -1, so the first call always
		// reads a file.
		if(pak != cachedPak) {
			pakData = null;
			pakData = readBytes(new StringBuffer().append("/").append(pak).append(".pak").toString());
			cachedPak = pak;
		}

		try {
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(pakData));
			int remaining = 0;
			int index = -1;

			// each entry is an int length followed by its bytes
			try {
				while(true) {
					if(remaining <= 0) {
						remaining = stream.readInt();
						if(entry == ++index) {
							data = new byte[remaining];
							stream.readFully(data);
							break;
						}
					} else {
						// skip may move fewer bytes than asked, so the loop keeps skipping until
						// the entry is passed.
						remaining = (int)(remaining - stream.skip(remaining));
					}
				}
			} finally {
				stream.close();
			}

			// If the entry index is past the end, readInt hits end of stream and null is returned.
			return data;
		} catch(Exception e) {
			return data;
		}
	}

	private static boolean saveRecordStore(byte[] data, String name) {
		RecordStore store;
		try {
			try {
				// The store is deleted first so that it reopens empty and holds only record 1. A
				// missing store on delete is ignored.
				RecordStore.deleteRecordStore(name);
			} catch(Exception e) {
			}

			store = RecordStore.openRecordStore(name, true);
		} catch(Exception e) {
			return false;
		}

		try {
			try {
				if(store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				// Closed even when writing fails, and the failure then becomes false.
				store.closeRecordStore();
			}

			return true;
		} catch(Exception e) {
			return false;
		}
	}

	public static int[] newVector3(int x, int y, int z) {
		int[] vector = acquireVector();
		vector[0] = x;
		vector[1] = y;
		vector[2] = z;
		return vector;
	}

	public static int[] newVector2(int x, int y, int z) {
		return new int[]{x, y, 0};
	}

	// takes a cleared vector from the pool
	public static int[] acquireVector() {
		// The pool is a stack of spare arrays in gridCells and lastSlot indexes the top free one.
		// Every acquire must be matched by exactly one releaseVector, or the stack drifts;
		// acquiring past the bottom fails with an index of -1.
		int[] vector = gridCells[lastSlot];
		vector[0] = 0;
		vector[1] = 0;
		vector[2] = 0;
		--lastSlot;
		return vector;
	}

	public static final int[] newZeroVector4(int a, int b, int c, int d) {
		return new int[]{0, 0, 0, 0};
	}

	public static final DataInputStream openResource(String name) {
		// Names should be absolute, starting with '/',
		// to reach the jar root.
		InputStream resourceAsStream = GameScreen.class.getResourceAsStream(name);
		return new DataInputStream(resourceAsStream);
	}

	// gives a vector back to the pool
	public static void releaseVector(int[] vector) {
		// Increments before storing, the mirror of acquireVector, so any returned array refills
		// the slot just vacated. Which array comes back does not matter, only the count.
		++lastSlot;
		gridCells[lastSlot] = vector;
	}

	public static final int centerX(int[] rect) {
		// rect is {x, y, width, height}, and the half width is rounded down.
		return rect[0] + (rect[2] >> 1);
	}

	public static final int centerY(int[] rect) {
		return rect[1] + (rect[3] >> 1);
	}

	public final int viewX() {
		// The drift and accumulator terms are 12-bit fixed point and shifted down to whole pixels.
		return this.viewBaseX - (this.viewLean + this.driftX + this.driftVelocity >> 12) + (this.driftBias >> 12);
	}

	public final int viewY() {
		return this.viewBaseY + (this.viewBounce >> 12);
	}

	public final int firstVisibleLine() {
		// scrollRecords holds 8 entries per level. Example: level 2 starts at 16.
		int index = this.scrollLevel << 3;
		return this.scrollRecords[index];
	}

	protected final int currentTileIndex() {
		return this.frameSequence[this.activeRow];
	}

	private int currentAction() {
		return this.history[this.historyIndex];
	}

	public final int popAction() {
		if(this.currentAction() != 5 && this.currentAction() != 4) {
			this.softKeyLeft = null;
		} else {
			this.softKeyLeft = this.captionNone;
		}

		this.softKeyRight = null;
		// Pops one level. historyIndex must be above 0. The old top and the new top are both
		// handed to updateState.
		this.updateState(this.history[this.historyIndex], this.history[--this.historyIndex]);
		this.stopMusic();
		return this.history[this.historyIndex];
	}

	private int loadProgress() {
		if(this.loadTotal != 0) {
			// The share of pushes no longer held, in 12-bit fixed point. Example: total 8 and
			// count 2 give (6 << 12) / 8 = 3072, which is 0.75. With no pushes at all it returns
			// -4096.
			return (this.loadTotal - this.loadCount << 12) / this.loadTotal;
		}

		return -4096;
	}

	private static boolean isNotBasicType(int type) {
		if(type != 0 && type != 1 && type != 12 && type != 3 && type != 4) {
			return true;
		}

		return false;
	}

	private static boolean segmentsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		long side1 = (long)(y4 - y3) * (x1 - x3) - (long)(x4 - x3) * (y1 - y3);
		long side2 = (long)(y4 - y2) * (x3 - x2) - (long)(x4 - x2) * (y3 - y2);
		if(((long)(y4 - y1) * (x2 - x1) - (long)(x4 - x1) * (y2 - y1) ^ side2) > 0L && (side2 ^ side1) > 0L) {
			return true;
		}

		return false;
	}

	public GameScreen(boolean pad0, boolean pad1, boolean pad2) {
		this(false, false);
		this.activeSlot = -1;
	}

	public static final boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Strict comparisons, so rectangles that only share an edge do not overlap.
		if(x2 < x1 + w1 && x2 + w2 > x1 && y2 < y1 + h1 && y2 + h2 > y1) {
			return true;
		}

		return false;
	}

    public final boolean loadSound(final byte[] data, final int n) {
        if (data != null) {
            this.sounds[n] = new com.nokia.mid.sound.Sound(data, 1);
            this.soundLoops[n] = 1;
        }
        if (this.sounds[n] != null) {
            return true;
        }
        return false;
    }

    // Walks the chunks from offset until one with the given id; returns -1 when none is found.
    public static int findChunk(byte[] byteArray, int offset, final int targetId) {
        while (readInt(byteArray, offset + 4) != targetId) {
            offset = offset + 4 + 4 + readInt(byteArray, offset) + 4;
            if (offset >= byteArray.length) {
                offset = -1;
            }
            if (offset == -1) {
                break;
            }
        }
        return offset;
    }

    public static final DataInputStream openPakResource(String path) {
        int idx = parsePakName(path);
        if (idx == -1) return openResource(path);
        byte[] data = loadPakEntry(idx);
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        return new DataInputStream(bis);
    }

    public static byte[] readResource(String path) {
        int idx = parsePakName(path);
        if (idx == -1) return readBytes(path);
        return loadPakEntry(idx);
    }

    public final void setLanguage(int n) {
        this.languageIndex = n;
        if (n == -1 || this.langCodes == null) {
            AnimSprite.resetLanguage(AppMidlet.instance);
        } else {
            int k = n << 1;
            String s = new String(this.langCodes, k, 2);
            AnimSprite.selectLanguage(AppMidlet.instance, s);
        }
    }

    public final void openUrl(String string) {
        try {
            ((MIDlet) AppMidlet.instance).platformRequest(string);
            resetState(false);
        } catch (final Exception ex) {
        }
    }

    public static byte[] readRecord(final String s) {
        byte[] record = null;
        try {
            final RecordStore open = RecordStore.openRecordStore(s, false);
            try {
                record = open.getRecord(1);
            } finally {
                open.closeRecordStore();
            }
        } catch (final Exception ex) {
        }
        return record;
    }

    /**
     * Loads an image from the packed resources, or else from the named resource file.
     *
     * @param src The name of the image to load.
     * @return the requested image, or null if the resource file could not be read.
     */
    public static Image loadImage(String src) {
        int idx = parsePakName(src);
        if (idx != -1) {
            byte[] data = loadPakEntry(idx);
            return Image.createImage(data, 0, data.length);
        } else {
            try {
                return Image.createImage(src);
            } catch (Exception e) {
                return null;
            }
        }
    }

    protected final void restartQueue() {
        final RequestQueue requestQueue;
        (requestQueue = this.requestQueue).stopped = true;
        synchronized (requestQueue) {
            requestQueue.notify();
        }
        this.requestQueue = new RequestQueue();
    }

    public final char[] text(final int n) {
        if (n >= 0) {
            final char[][] array = this.textFrames[n >>> 16];
            final int n2 = (n & 0x0000FFFF) - this.charOffsets[n >>> 16];
            if (n2 >= 0 && n2 < array.length) {
                return array[n2];
            }
        }
        return null;
    }

    public final void setSoundOn(final boolean soundOn) {
        this.soundOn = soundOn;
        if (!soundOn) {
            this.stopMusic();
        }
    }

    public final void stopSound(final int n) {
        if (this.sounds[n] != null) {
            this.sounds[n].stop();
        }
    }

    public final void stopMusic() {
        if (this.sounds != null && this.currentSound != -1) {
            this.stopSound(this.currentSound);
        }
    }

    @Override
    public final void showNotify() {
        if (!paused) {
            this.resumeGame();
        }
    }

    public final void resumeSounds() {
        lastTickMillis = System.currentTimeMillis();
        if (currentAction() == 3 && soundOn) {
            playSound(0, 1);
        }
    }

    public final void restartRaceTune() {
        if (currentState == 9 && soundOn && raceTune != -1) {
            stopMusic();
            soundLoops[raceTune] = 0;
            playSound(raceTune, 1);
        }
    }

    public final void popScroll() {
        scrollLevel = Math.max(scrollLevel - 1, 0);
    }

    protected final void resetCamera() {
        GameScreen.centerX = 0;
        GameScreen.centerY = 16384;
        GameScreen.cameraY = -GameScreen.playerDepth;
        this.elapsedFrames = 0;
        this.viewBaseX = 208 - GameScreen.frameSize >> 1;
        this.viewBaseY = this.hudHeight - GameScreen.frameSize;
        this.viewLean = 0;
        this.driftX = 0;
        this.crashThreshold = this.maxSpeed / 3;
    }

    private void resetGame() {
        cameraX = 0;
        steerSpeed = 0;
        angles[0] = 0;
        trackSpeeds[0] = 0;
        gSpeed = 0;
        riderFrame = 38;
        lastLeanBase = 38;
        airTime = 0;

        throttleEngaged = true;
        crashed = false;
        riderPhase = 0;
        charging = false;

        setViewBounce(0);
        brakingPhase = false;
    }

    private void clearPending() {
        this.gridOrder = null;
        this.bonusLevel = -1;
        this.bestLapTime = 0;
    }

    public GameScreen() {
        this(false);
        history = new int[10];
        historyIndex = 0;
        raceTune = -1;
        instance = this;
    }

    public final void initBuffers() {
        keyStates = new byte[23];
        frameKeys = new byte[23];
        lock = new Object();
    }

    public GameScreen(
            boolean pad0,
            boolean pad1,
            boolean pad2,
            boolean pad3,
            boolean pad4,
            boolean pad5,
            boolean pad6,
            boolean pad7,
            boolean pad8,
            boolean pad9,
            boolean pad10,
            boolean pad11,
            boolean pad12,
            boolean pad13,
            boolean pad14,
            boolean pad15,
            boolean pad16,
            boolean pad17,
            boolean pad18,
            boolean pad19,
            boolean pad20,
            boolean pad21,
            boolean pad22,
            boolean pad23,
            boolean pad24,
            boolean pad25) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false);
        this.maxCheatLength = 0;
        this.pendingCheat = -1;
        this.cheatCodes = new Vector();
        this.frameLock = new Object();
        this.labels = new char[3][];
        this.debugLines = this.labels;
        initBuffers();
        this.addCheat("");
        this.addCheat("");
        this.running = true;
    }

    public GameScreen(
            boolean pad0,
            boolean pad1,
            boolean pad2,
            boolean pad3,
            boolean pad4,
            boolean pad5,
            boolean pad6,
            boolean pad7,
            boolean pad8,
            boolean pad9,
            boolean pad10,
            boolean pad11,
            boolean pad12,
            boolean pad13,
            boolean pad14,
            boolean pad15) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.seasonPoints = new short[18];
        this.checkpointLanes = new int[4];
        this.placePoints = readShortArray(310, TABLES);
        this.metricUnits = true;
        this.charBuf = new char[8];
        this.fuelLevel = 600000;
        this.holdTimer = 0;
        this.nameEntered = false;
        this.blinkOn = false;
        this.hudPlace = -1;
        this.hudLap = -1;
        this.hudBestTime = -1;
    }

    public GameScreen(
            boolean pad0,
            boolean pad1,
            boolean pad2,
            boolean pad3,
            boolean pad4,
            boolean pad5,
            boolean pad6,
            boolean pad7,
            boolean pad8,
            boolean pad9,
            boolean pad10,
            boolean pad11,
            boolean pad12,
            boolean pad13) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.accelCurve = readShortArray(331, TABLES);

        this.curveAngle = 0;
        this.boostActive = 0;
        this.brakingPhase = false;
        this.dodgeTarget = 0;
        this.carAhead = 0;
        this.prevCarAhead = 0;
        this.carBehind = -1;
        this.prevCarBehind = -1;
        this.defaultPlaces = readShortArray(337, TABLES);
    }

    public GameScreen(
            boolean pad0,
            boolean pad1,
            boolean pad2,
            boolean pad3,
            boolean pad4,
            boolean pad5,
            boolean pad6,
            boolean pad7,
            boolean pad8,
            boolean pad9,
            boolean pad10,
            boolean pad11,
            boolean pad12,
            boolean pad13,
            boolean pad14,
            boolean pad15,
            boolean pad16,
            boolean pad17,
            boolean pad18,
            boolean pad19,
            boolean pad20,
            boolean pad21,
            boolean pad22,
            boolean pad23,
            boolean pad24) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(
            boolean pad0,
            boolean pad1,
            boolean pad2,
            boolean pad3,
            boolean pad4,
            boolean pad5,
            boolean pad6,
            boolean pad7,
            boolean pad8,
            boolean pad9,
            boolean pad10,
            boolean pad11,
            boolean pad12,
            boolean pad13,
            boolean pad14,
            boolean pad15,
            boolean pad16,
            boolean pad17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.bonusBuffer = new int[3];
        this.bonusLevel = -1;
    }

    public GameScreen(
            boolean pad0,
            boolean pad1,
            boolean pad2,
            boolean pad3,
            boolean pad4,
            boolean pad5,
            boolean pad6,
            boolean pad7,
            boolean pad8,
            boolean pad9,
            boolean pad10,
            boolean pad11,
            boolean pad12,
            boolean pad13,
            boolean pad14) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
        this.bounds = new int[4];
        this.bounds2 = new int[4];
        this.rect = new int[4];
        this.panelRect = new int[4];
        this.layout = new int[10];
    }

    public GameScreen(boolean pad0, boolean pad1) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean pad0) {
        this(false, false, false);
    }

    public GameScreen(
            boolean pad0,
            boolean pad1,
            boolean pad2,
            boolean pad3,
            boolean pad4,
            boolean pad5,
            boolean pad6,
            boolean pad7,
            boolean pad8,
            boolean pad9) {
        this(false, false, false, false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3) {
        this(false, false, false, false, false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5) {
        this(false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5, boolean pad6, boolean pad7) {
        this(false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5, boolean pad6, boolean pad7, boolean pad8) {
        this(false, false, false, false, false, false, false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4) {
        this(false, false, false, false, false, false);
        this.focusIndex = -1;
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5, boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11) {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5, boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
    }

    // Wraps the text to a width of 190 and shows it for i milliseconds.
    private void setDialogText(char[] arr, int i, char[][] array, int j) {
        this.dialogText = wrapText(this.smallFont, arr, 190, array);
        this.messageTime = i;
    }

    public final void resetState(boolean win) {
        this.running = false;
        this.resumeGame();
        this.saveGameState(-1);
        this.saveSettings(-1);
    }

    public final void onSignIn(String val) {
        // userNickname shares currentText's array. appendChar and backspaceText always build new
        // arrays, so later edits leave this one intact.
        this.userNickname = this.currentText;
        this.saveSettings(-1);
        this.saveProgress(-1);
        this.serverMessage = val.toCharArray();
        this.setScreen(44);
        this.communityReady = false;
    }

    public final void onNickname(String val) {
        this.userNickname = val.toCharArray();
        this.saveSettings(-1);
        this.saveProgress(-1);
        this.setScreen(38);
    }

    public final void setNickname(String val) {
        if (val == null || !new String(this.getNickname(false)).equals(val)) {
            this.userNickname = val == null ? null : val.toCharArray();
            this.saveProgress(-1);
        }
    }

    /**
     * y is first rewound to 0 or below by whole steps so that the tiles stay aligned, and rows
     * entirely above 0 are skipped. A non-positive maxWidth draws nothing.
     */
    private final void drawLayer(Graphics g, int x, int y, int type, int maxWidth) {
        if (maxWidth > 0) {
            if (maxWidth <= 0) {
                return;
            }
            while (y > 0) {
                y -= maxWidth;
            }
            while (y < 208) {
                if (y + maxWidth > 0) {
                    this.infoMenu.drawFrame(g, x, -1, y, type);
                }
                y += maxWidth;
            }
        }
    }

    public static void drawMarker(Graphics g, int x, int y, boolean large, boolean highlighted) {
        if (large) {
            g.setColor(16777215);
            g.fillRect(x - 1, y - 1, 6, 6);
            int color;
            if (highlighted) {
                color = 16777215;
            } else {
                color = 12913152;
            }
            g.setColor(color);
            g.fillRect(x, y, 4, 4);
            return;
        }
        // small cross-shaped marker
        g.setColor(16777215);
        g.fillRect(x - 1, y, 4, 2);
        g.fillRect(x, y - 1, 2, 4);
        g.setColor(22725);
        g.fillRect(x, y, 2, 2);
    }

    protected final void loadMenuPack(boolean withSplash) {
        if (this.bigSheet == null || withSplash) {
            this.splashLoaded = withSplash;
            String images;
            if (withSplash) {
                images = "/menuparts.png,/menusplash.png,/motogplogo.png";
            } else {
                images = "/menuparts.png";
            }
            this.bigSheet = AnimSprite.load("/menu.uspac", images);
        }
    }

    /**
     * While paused, key releases are not forwarded; only KEY_NUM5 resumes.
     */
    public final void keyReleased(int keyCode) {
        if (!paused) {
            this.setKeyState(keyCode, 2);
        } else if (keyCode == KEY_NUM5) {
            paused = false;
            this.showNotify();
        }
    }

    /**
     * A nonzero delta replaces viewBounce only while it lies within ±1024. Once outside, it stays
     * there until a zero delta resets it.
     */
    public final void setViewBounce(int delta) {
        if (delta == 0) {
            this.viewBounce = 0;
        } else if (-1024 < this.viewBounce && this.viewBounce < 1024) {
            this.viewBounce = delta;
        }
    }

    public final boolean saveProgress(int groupId) {
        // When a hint is shown and community is ready, saveGameState is not called.
        return this.hasHint() && this.communityReady ? true : this.saveGameState(groupId);
    }

    public final void onNicknameError(int value) {
        if (value == -40) {
            this.setScreen(39);
        } else {
            this.setScreen(43);
            this.communityReady = true;
        }
    }

    private void advanceSelection() {
        instance.replaceAction(3);
        int newIndex = this.raceIndex + 1;
        // Wraps the selection over the 18 slots that resetBuffers clears.
        if (newIndex == 18) {
            newIndex = 0;
        }
        this.raceIndex = newIndex;
        this.setScreen(19);
    }

    public final void markDirty() {
        int i = 0;
        // Only nonzero keyStates get bit 2, so entries that are 0 stay 0. keyStates needs at least 23
        // entries.
        while (i < 23) {
            if (this.keyStates[i] != 0) {
                byte[] bArr = this.keyStates;
                bArr[i] = (byte) (bArr[i] | 2);
            }
            i++;
        }
    }

    protected final void resetBuffers() {
        this.seasonOver = false;
        this.playerRider = 0;
        this.careerRider = 0;
        this.playerName = new char[0];
        for (int i = 0; i < 18; i++) {
            this.seasonPoints[i] = 0;
        }
        this.seasonRace = 0;
        // Allocated once and kept across resets.
        if (this.costOverrides == null) {
            this.costOverrides = new int[18];
            this.baseCosts = new int[18];
            bestTimes = new int[18];
        }
    }

    protected final void initRecentPlaces() {
        // Copies the defaults only the first time; later calls keep the existing recentPlaces.
        if (this.recentPlaces == null) {
            this.recentPlaces = new short[this.defaultPlaces.length];
            for (int i = 0; i < this.defaultPlaces.length; i++) {
                this.recentPlaces[i] = this.defaultPlaces[i];
            }
        }
    }

    private void steerTowards(int targetX) {
        int sign = targetX <= 0 ? -1 : 1;
        // The target is ±8.0, just past the ±7.0 that clampState allows. A targetX of 0 steers to
        // the negative side.
        targetX = (sign << 15) - this.carPos[0][0];
        this.setViewDrift(mulDiv(toScreenHeight(262144), targetX, 65536));
    }

    /**
     * Each record is 8 shorts starting at scrollLevel * 8: [0] value, [1] step, [2] total - step,
     * [3] rowHeight, [4] total as limit, [5] previous value. scrollLevel is capped at 4, so
     * scrollRecords needs at least 40 entries. Because the cursor is incremented first, a cursor of -1
     * fills slot 0.
     */
    public final void pushScroll(int height, int total, int rowHeight, int rank, boolean success) {
        this.scrollLevel++;
        this.scrollLevel = Math.min(this.scrollLevel, 4);
        int base = this.scrollLevel << 3;
        if (rowHeight != 0) {
            // Example: height 100 with rowHeight 8 gives a step of 12. A quotient of 0 is
            // raised to 1 so that scrollPage always moves.
            int step = (short) (height / rowHeight);
            if (step <= 0) {
                step = 1;
            }
            this.scrollRecords[base + 1] = (short) step;
            this.scrollRecords[base + 2] = (short) (total - step);
        } else {
            this.scrollRecords[base + 2] = 0;
            this.scrollRecords[base + 1] = 0;
        }
        this.scrollRecords[base + 3] = (short) rowHeight;
        this.scrollRecords[base + 4] = (short) total;
        this.scrollRecords[base] = 0;
        this.scrollRecords[base + 5] = 0;
        this.scrollRecords[base + 7] = 0;
        this.scrollRecords[base + 6] = 0;
    }

    /**
     * The value climbs by step but stops at limit - step. Example: limit 50, step 12 gives 0, 12,
     * 24, 36, 38, then stays at 38. atBottom turns true at that point.
     */
    public final void scrollPage() {
        int base = this.scrollLevel << 3;
        short value = this.scrollRecords[base];
        short limit = this.scrollRecords[base + 4];
        short step = this.scrollRecords[base + 1];
        if (value < limit - step) {
            value = (short) Math.min(value + step, limit - step);
        }
        this.scrollRecords[base + 5] = this.scrollRecords[base];
        this.scrollRecords[base] = value;
    }

    protected final int curvePull(int scale) {
        int t = this.getCurrentValue() - this.baseTime;
        int idx = this.activeRow;

        // While less than playerDepth (5.0) has passed since baseTime, the next frame entry is used
        // instead, wrapping to 0.
        if (t < playerDepth) {
            idx++;
            if (idx == this.frameSequence.length) {
                idx = 0;
            }
        }

        int byteIndex = this.frameSequence[idx];
        int val = 0;

        // A zero offset yields 0 rather than dividing.
        if (this.columnOffsets[byteIndex] != 0) {
            val = fixedDiv(scale, this.columnOffsets[byteIndex]);
        }

        return val * 7;
    }

    private final int stepAngle(int index, int stepScale, boolean useCos, int deltaLimit) {
        int sign = useCos ? -1 : 1;

        // newAngle is taken from the position before this step's movement is added.
        int newAngle = clampValue(this.carPos[index][0] + sign * deltaLimit);

        // sign * 351351 is formed first, so each call moves the angle by exactly ±351.
        this.angles[index] = this.angles[index] + sign * 351351 / 1000;

        int movement = fixedMul(stepScale, sinApprox(this.angles[index]));

        // An overshoot is replaced by half the tolerance in that direction, not by the tolerance
        // itself.
        if (movement < -this.laneTolerance) {
            movement = -(this.laneTolerance / 2);
        } else if (movement > this.laneTolerance) {
            movement = this.laneTolerance / 2;
        }

        this.carPos[index][0] = this.carPos[index][0] + movement;
        return newAngle;
    }

    private final void clampState(int index, int maxHeight, boolean limitAngles) {
        if (limitAngles) {

            if (this.angles[index] > 428) {
                this.angles[index] = 428;
            }
            if (this.angles[index] < -428) {
                this.angles[index] = -428;
            }
        }

        // The position is always held within ±7.0. The angle limit of ±428 applies only when
        // limitAngles is set.
        if (this.carPos[index][0] > 28672)
            this.carPos[index][0] = 28672;
        if (this.carPos[index][0] < -28672)
            this.carPos[index][0] = -28672;

    }

    protected final int getCurrentValue() {
        return segmentLengths[this.currentTileIndex()];
    }

    /**
     * carCount is rounded down to a multiple of the row count and split evenly. Example: 4 rows,
     * carCount 10 gives threshold 8 and segment size 2, so cursor 5 reads row 2 and cursor 9 reads
     * the last row. With carCount below the row count, the last row is always used.
     */
    private final int computeLevel() {
        int numLevels = levelTable.length;
        short difficultyCap = levelTable[numLevels - 1][skillLevel];

        int threshold = carCount - carCount % numLevels;

        if (this.cursor[0] < threshold) {
            int segmentSize = threshold / numLevels;
            int segmentIndex = this.cursor[0] / segmentSize;
            return levelTable[segmentIndex][skillLevel];
        } else {
            return difficultyCap;
        }
    }

    /**
     * The char at pos holds the count, and each following char becomes one short. Chars above
     * 32767 wrap negative.
     */
    public static short[] readShortArray(int pos, String source) {
        int length = source.charAt(pos++);
        short[] array = new short[length];
        for (int i = 0; i < length; i++) {
            array[i] = (short) source.charAt(pos++);
        }
        return array;
    }

    /**
     * Only one sound is tracked: currentSound holds its index (-1 means none) and soundPriority holds its
     * priority. State 0 is Sound.SOUND_PLAYING. A playing sound is cut only by a request of equal or
     * higher priority; otherwise the new request is dropped. The per-sound byte is passed as the
     * loop count.
     */
    public final void playSound(int index, int priority) {
        if (soundOn) {
            if (sounds[index] != null) {
                boolean shouldPlay = true;
                if (currentSound != -1) {
                    Sound current = sounds[currentSound];
                    if (current.getState() != Sound.SOUND_PLAYING || priority >= soundPriority) {
                        current.stop();
                    } else {
                        shouldPlay = false;
                    }
                }
                if (shouldPlay) {
                    sounds[index].play(soundLoops[index]);
                    this.currentSound = index;
                    this.soundPriority = priority;
                }
            }
        }
    }

    /**
     * Modes 0 and 1 read unsigned values, but the cast to short turns unsigned shorts above 32767
     * negative. An unknown mode returns 0 without reading. Read failures are thrown through
     * rethrow, never returned.
     */
    public static final short readValue(DataInputStream in, int mode) {
        try {
            switch (mode) {
                case 0:
                    return (short) in.readUnsignedByte();
                case 1:
                    return (short) in.readUnsignedShort();
                case 2:
                    return (short) in.readByte();
                case 3:
                    return in.readShort();
                default:
                    return 0;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The product is formed in a long so that a*b cannot overflow before the divide. Example:
     * mulDiv(100000, 100000, 1000) is 10000000. c == 0 throws ArithmeticException.
     */
    public static final int mulDiv(int a, int b, int c) {
        return (int) (((long) a * (long) b) / (long) c);
    }

    /**
     * Values are 20.12 fixed point, where 4096 means 1.0. Example: fixedMul(8192, 6144) is 12288,
     * i.e. 2.0 * 1.5 = 3.0.
     */
    public static final int fixedMul(int a, int b) {
        return (int) (((long) a * (long) b) >> 12);
    }

    /**
     * Example: fixedDiv(4096, 8192) is 2048 (0.5). b == 0 throws ArithmeticException; use
     * safeFixedDiv where b can be 0.
     */
    public static final int fixedDiv(int a, int b) {
        return (int) (((long) a << 12) / (long) b);
    }

    public static int trackValue(int n, int value) {
        return 1 * trackTable[6 * n + value];
    }

    private final void drawSoftKeys(Graphics graphics) {
        instance.drawCaptions(graphics, softKeyLeft, softKeyRight);
    }

    public final void onRankings(ServerProtocol source) {
        int view = this.replyScreen;
        this.highScores = source;
        this.setScreen(view);
    }

    protected final void setLabels(int actionId, String positiveLabel, String negativeLabel) {
        this.connectionId = actionId;
        this.labelString = positiveLabel;
        this.gateway = negativeLabel;
    }

    protected final char[] formatStandingsRow(int place, char[] name, int number, char[] country, int total) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("").append(place).append(',').append(new String(name)).append(',').append(number).append(',').append(new String(country)).append(',').append(total);
        return buffer.toString().toCharArray();
    }

    /**
     * Each 8-bit channel is interpolated separately; the top byte of both inputs is dropped.
     */
    public static int blendColor(int c1, int c2, int start, int now, int end) {
        int sr = (c1 >> 16) & 255;
        int er = (c2 >> 16) & 255;
        int r = interpolate(sr, er, start, end, now);
        int sg = (c1 >> 8) & 255;
        int eg = (c2 >> 8) & 255;
        int g = interpolate(sg, eg, start, end, now);
        int sb = c1 & 255;
        int eb = c2 & 255;
        int b = interpolate(sb, eb, start, end, now);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * If maxLimit exceeds 1072 the bounds cross, and the second check leaves the angle at -1072 +
     * maxLimit.
     */
    protected final void clampAngle(int index, int maxLimit) {

        if (this.angles[index] > 1072 - maxLimit) {
            this.angles[index] = 1072 - maxLimit;
        }

        if (this.angles[index] < -1072 + maxLimit) {
            this.angles[index] = -1072 + maxLimit;
        }
    }

    private void appendChar(char ch) {
        // maxNameLength acts as the maximum length; further characters are ignored.
        if (this.currentText.length < this.maxNameLength) {
            char[] newText = new char[this.currentText.length + 1];
            System.arraycopy(this.currentText, 0, newText, 0, this.currentText.length);
            newText[this.currentText.length] = ch;
            this.currentText = newText;
        }
    }

    /**
     * Unlike backspacePassword, this also clears tapIndex and tapKey. Empty text returns
     * false without a redraw.
     */
    public final boolean backspaceText() {
        if (this.currentText.length != 0) {
            char[] subStr = new char[(this.currentText.length - 1)];
            System.arraycopy(this.currentText, 0, subStr, 0, this.currentText.length - 1);
            this.currentText = subStr;
            this.redrawCurrent();
            this.tapIndex = 0;
            this.tapKey = -1;
            return true;
        }
        return false;
    }

    public final boolean backspacePassword() {
        if (this.passwordText.length != 0) {
            char[] subStr = new char[(this.passwordText.length - 1)];
            System.arraycopy(this.passwordText, 0, subStr, 0, this.passwordText.length - 1);
            this.passwordText = subStr;
            this.redrawCurrent();
            return true;
        }
        return false;
    }

    /**
     * Returns 0 instead of throwing when the divisor is 0.
     */
    public static final int safeFixedDiv(int a, int b) {
        return b != 0 ? fixedDiv(a, b) : 0;
    }

    protected final boolean isFinished() {
        if (this.computeDirection() == 2) {
            return true;
        }
        return false;
    }

    public final boolean hasHint() {
        return this.serverType != null && !this.isMessageEmpty();
    }

    public final boolean isMessageEmpty() {
        return this.demoMode != null;
    }

    private boolean canAdvance() {
        // Blocks only when count exceeds score and no connectionId has been set.
        if (this.count > this.score && this.connectionId == -1) {
            return false;
        }
        return true;
    }

    public final boolean isBufferFull() {
        // bufferReady counts as full whatever the length.
        if (this.bufferReady || this.currentText.length >= this.maxNameLength) {
            return true;
        }
        return false;
    }

    public final boolean atBottom() {
        if (!(this.scrollLevel == -1 || this.scrollRecords[this.scrollLevel << 3] >= this.scrollRecords[(this.scrollLevel << 3) + 4] - this.scrollRecords[(this.scrollLevel << 3) + 1])) {
            return false;
        }
        return true;
    }

    public final boolean atTop() {
        return this.scrollLevel == -1 || this.scrollRecords[this.scrollLevel << 3] == 0;
    }

    public final int pageRows() {
        return this.scrollRecords[(this.scrollLevel << 3) + 1];
    }

    public final void setFirstVisibleLine(int value) {
        this.scrollRecords[this.scrollLevel << 3] = (short) value;
    }

    public final char[] riderCountry(int index) {
        return this.text(86 + riderValue(index, 5));
    }

    public final char[] riderName(int index) {
        return this.text(riderValue(index, 0));
    }

    public final char[] riderShortName(int index) {
        return this.text(riderValue(index, 6));
    }

    /**
     * riderTable holds 7 shorts per row; riderName reads column 0, riderCountry column 5 and
     * riderShortName column 6.
     */
    public static int riderValue(int n, int value) {
        return riderTable[n * 7 + value];
    }

    // Reduces x modulo the fixed-point full turn 25735 (2*pi in 20.12).
    private static int modAngle(int x, int period) {
        // The quotient is floored to whole turns before subtracting, so negative input still lands
        // in [0, 25735). Example: modAngle(-100) is -100 + 25735 = 25635.
        return x - fixedMul(fixedDiv(x, 25735) >> 12 << 12, 25735);
    }

    /**
     * Evaluates the even polynomial 1 - 0.497x² + 0.035x⁴ after folding the angle into the first
     * quarter turn, so cosApprox(0) is 4096 (1.0) and the curve is cosine-shaped. 19300 is about
     * three quarters of the 25735 turn.
     */
    public static int cosApprox(int x) {
        int divisor = 25735;
        int xMod = modAngle(x, divisor);
        int factor = 1;

        if (xMod > divisor / 4 && xMod <= divisor / 2) {

            factor = -1;
            xMod = divisor / 2 - xMod;
        } else if (xMod > divisor / 4 && xMod <= 19300) {

            factor = -1;
            xMod = xMod - divisor / 2;
        } else if (xMod > 19300) {

            xMod = divisor - xMod - 1;
        }

        int xMod2 = (xMod * xMod) >> 12;

        return ((xMod2 * (((xMod2 * 145) >> 12) - 2034) >> 12) + 4096) * factor;
    }

    /**
     * gameX from 0 to baseY maps to centerX - offset through centerX + offset. Example: baseY 208,
     * gameX 208, offset 70 gives 7.0 * 10 = 70 past centerX. offset is divided by 7 first, so
     * remainders are dropped.
     */
    public static final int toScreenX(int gameX, int offset) {
        int xOffset = offset / 7;

        int normX = ((14 * gameX) << 12) / baseY;

        int adjustX = normX - (7 << 12);

        int rotX = fixedMul(adjustX, xOffset);

        return rotX + centerX;
    }

    /**
     * Same mapping as scaleX, but flipped so that gameY 0 lands at centerY + offset.
     */
    public static final int toScreenY(int gameY, int offset) {
        int sy = offset / 7;

        int yFromBase = baseY - gameY;

        int scaledY = (yFromBase * 14) << 12;

        scaledY /= baseY;

        int dy = scaledY - (7 << 12);

        int rotY = fixedMul(dy, sy);

        return rotY + centerY;
    }

    protected static final int screenToDepth(int screenY, int scale) {
        // The shift binds after the subtraction, so this computes (baseY - screenY) << 12. dy is 0
        // at screenY = baseY / 2, which returns -1 instead of dividing.
        int dy = (baseY - screenY << 12) * 14 / baseY - 28672;
        if (dy != 0) {
            return fixedDiv(7 * (0 - centerY), dy);
        }
        return -1;
    }

    public static final int projectY(int worldY, int depth) {
        if (depth != 0) {
            // A depth of 0 returns 0 here, while projectX returns the centre baseY / 2.
            return (baseY >> 1) - (baseY * (worldY - centerY) / depth >> 1);
        }
        return 0;
    }

    public static final int projectX(int worldX, int depth) {
        if (depth != 0) {
            return (baseY * (worldX - centerX) / depth >> 1) + (baseY >> 1);
        }
        return baseY / 2;
    }

    /**
     * Evaluates the odd polynomial x(1 - 0.166x² + 0.0076x⁴), so sinApprox(0) is 0 and
     * sinApprox(6433), a quarter turn, is 4092, about 1.0. Every caller relies on this sine-shaped
     * curve.
     */
    public static int sinApprox(int angle) {
        int sign = 1;

        int period = 25735;
        angle = modAngle(angle, period);

        if (angle > period / 4 && angle <= period / 2) {

            angle = period / 2 - angle;
        } else if (angle > period / 2 && angle <= 19300) {

            angle = angle - period / 2;
            sign = -1;
        } else if (angle > 19300) {

            angle = period - angle - 1;
            sign = -1;
        }

        int a2 = (angle * angle) >> 12;
        int polyPart = (a2 * (((a2 * 31) >> 12) - 680)) >> 12;
        int fpResult = polyPart + 4096;
        int result = (fpResult * angle) >> 12;

        return sign * result;
    }

    /**
     * Values strictly between -107 and 107 give 2. Positive values give 8 to 12 and negative
     * values give 3 to 7, in steps of 214, capped at 965. Example: 500 gives 9 and -500 gives 4.
     */
    private static int frameFromAngle(int value) {
        int sign = 2;
        if (value < 107) {
            if (value <= -107) {
                sign = 3;
                value = -value;
            }
        } else {
            sign = 8;
        }
        if (value >= 965) {
            value = 965;
        }
        if (value >= 107) {
            return sign + Math.min((value - 107) / 214, 4);
        }
        return sign;
    }

    // Parses "?<digit><number>?<number>" into digit | (sum << 16).
    private static int parsePakName(String name) {
        // Example: "?312?5" gives pak 3 and entry 12 + 5 = 17, returning (17 << 16) | 3. A
        // second '?' after index 1 is required; with only the leading one, substring(2, 0) throws.
        if (name.charAt(0) == 63) {
            int pak = name.charAt(1) - 48;
            int i = name.lastIndexOf(63);
            int entry = Integer.parseInt(name.substring(2, i));
            if (i + 1 < name.length()) {
                entry += Integer.parseInt(name.substring(i + 1));
            }
            return (entry << 16) | pak;
        }
        return -1;
    }

    /**
     * y is clamped to the last row. For the right side bit 128 overrides bit 32, and for the left
     * side bit 64 overrides bit 16. The result selects a group of 4 entries starting at 4, 8 or
     * 12.
     */
    private final int roadColor(boolean left, int y, int index) {
        int rawValue = Math.min(y, baseY - 1);
        int bandIdx = byteTable[rawValue];
        int flags = flagTable[bandIdx];
        int offset = 4;
        if (!left) {
            if ((flags & 32) != 0) offset = 8;
            if ((flags & 128) != 0) offset = 12;
        } else {
            if ((flags & 16) != 0) offset = 8;
            if ((flags & 64) != 0) offset = 12;
        }
        return limitTable[offset + index % 4];
    }

    protected final int findThreshold(int index, int value) {
        short[][] table = new short[][]{{1, 5, 10, 25, 50}, {1, 5, 10, 25, 50}, {1, 2, 3, 4, 5}};
        for (int i = 4; i >= 0; i--) {
            if (value >= table[index][i]) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Standard CRC-32 using the reflected polynomial 0xEDB88320 over data[start, end). The
     * 256-entry table is built on first use and kept in bufferCache. An empty range returns 0. The
     * & 0xff drops the sign-extension bits of negative bytes.
     */
    private static int computeCrc32(byte[] data, int start, int end) {
        if (bufferCache == null) {
            int[] table = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) == 0) {
                        c >>>= 1;
                    } else {
                        c = (c >>> 1) ^ 0xedb88320;
                    }
                }
                table[n] = c;
            }
            bufferCache = table;
        }
        int crc = 0xffffffff;
        for (int i = start; i < end; i++) {
            crc = bufferCache[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
        }
        return ~crc;
    }

    /**
     * elapsed and maxTime must be nonzero. Angles below 60 leave the value unchanged. 6433 is a
     * quarter of the 25735 turn.
     */
    private int applyPhysics(int index, int simElapsed, int elapsed, int maxTime, boolean useCos) {
        int value = simElapsed;
        if (this.columnOffsets[index] != 0) {

            int frequency = Math.abs(this.columnOffsets[index]);

            int angle = mulDiv(simElapsed, 25735, elapsed);

            if (angle <= 6433) {
                if (angle >= 60) {
                    value = fixedMul(frequency, sinApprox(angle));
                }
            } else {
                value = useCos ? fixedMul(frequency, (4096 + sinApprox(angle - 6433))) : frequency;
            }
        }

        if (this.curvature[index] != 0) {
            int frequency = Math.abs(this.curvature[index]);

            int angle = mulDiv(value, 25735, maxTime);

            if (angle >= 60) {
                int fsin = sinApprox(angle);
                return fixedMul(frequency, fsin);
            }
        }
        return value;
    }

    private int accumulateDelta(int index, int value, long r) {
        if (this.curvature[index] != 0) {
            int phase = Math.abs(this.curvature[index]);

            int a = sqrtFixed(r - fixedMul(value, value), this.accumulator);

            int dph = phase - a;

            this.accumulator = a;

            return this.curvature[index] >= 0 ? dph : -dph;
        }
        return 0;
    }

    private int computeDeltaStep(int index, int base, int value) {
        if (this.columnOffsets[index] != 0) {
            int scale = Math.abs(this.columnOffsets[index]);

            int s = value - fixedMul(base, base);

            if (s >= 0) {
                int t = fixedRoot(s, this.frameHeight);

                int delta = scale - t;

                this.frameHeight = t;

                return this.columnOffsets[index] >= 0 ? delta : -delta;
            }
            // A negative radicand returns this fixed value and leaves frameHeight unchanged.
            return -1412584499;
        }
        return 0;
    }

    private int getCategory(int i) {
        if (this.columnOffsets[i] != 0) {
            int radius = columnOffsets[i];
            if (radius > 0) {
                if (radius < 192512 || radius < 221184) {
                    return 3;
                }
                if (radius >= 409600) {
                    return 4;
                }
            } else {
                if (radius >= 0) {
                    return 6;
                }
                if (radius > -192512 || radius > -221184) {
                    return 3;
                }
            }

            return 4;
        }

        return 6;
    }

    /**
     * Offsets at or above 192512 and below 221184 give 4, and 221184 or more gives 0; negative
     * offsets mirror this with 5 and 1. Smaller magnitudes give 6 or 7, and zero gives -1.
     */
    private int getCategoryIndex(int i) {
        if (this.columnOffsets[i] != 0) {
            int radius = columnOffsets[i];
            int bend = curvature[i];
            if (radius > 0) {
                if (radius >= 192512) {
                    if (radius >= 221184) {
                        if (radius >= 409600) {
                            return 0;
                        }

                        return 0;
                    }

                    return 4;
                }

                return 6;
            }
            if (radius < 0) {
                if (radius <= -192512) {
                    if (radius <= -221184) {
                        if (radius <= -409600) {
                            return 1;
                        }

                        return 1;
                    }

                    return 5;
                }

                return 7;
            }
            if (bend <= 2048 && bend >= -2048) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * A null buffer is replaced by an empty one as a side effect. Without truncation the stored
     * array itself is returned. Example: 15 chars truncate to the first 9 plus "...".
     */
    public final char[] getNickname(boolean truncate) {
        if (this.userNickname == null) {
            this.userNickname = new char[0];
        }
        char[] ret = this.userNickname;
        if (truncate && this.userNickname.length > 12) {
            ret = new char[12];
            System.arraycopy(this.userNickname, 0, ret, 0, 12);
            System.arraycopy("...".toCharArray(), 0, ret, 12 - "...".length(), "...".length());
        }
        return ret;
    }

	private void queueAction(int replyScreen, int cancelScreen)
	{
		this.replyScreen = replyScreen;
		this.cancelScreen = cancelScreen;

		// cancelScreen is the state entered when event 37 arrives with labelExit, as handled in onEvent.
		setScreen(37);
	}

	private void queueTransition(int replyScreen, int cancelScreen)
	{
		this.replyScreen = replyScreen;
		this.cancelScreen = cancelScreen;

		setScreen(37);
	}

	public final void setViewLean(int lean)
	{
		// Zero lets the lean ease off. Any other value holds it and is kept in viewLean.
		leanEases = lean == 0;
		if (!leanEases)
			viewLean = lean;
	}

	public final void setViewDrift(int dir)
	{
		driftTarget = dir;
		driftActive = dir != 0;
		if (driftActive)
		{
			// The previous driftX is saved before it jumps to +16384 or -16384 by the sign of dir.
			// A dir of 0 leaves driftX unchanged.
			driftVelocity = driftX;
			driftX = dir <= 0 ? -16384 : 16384;
		}
	}

	public final void loadTextPage(int page)
	{
		// 'page' indexes the page/layer being loaded and determines which text bank is used.
		char[][] layerData;
		if (langCodes != null)
			layerData = readStrings((new StringBuffer()).append("/text_").append(new String(langCodes, (languageIndex!=-1?languageIndex:0) << 1, 2)).append(".utf8").toString(), page);
		else
			layerData = readStrings((new StringBuffer()).append("/text_").append(".utf8").toString(), page);
		if (textFrames == null)
			textFrames = new char[charOffsets != null ? charOffsets.length - 1 : 0][][];
		textFrames[page] = layerData;
	}

	public final void keyPressed(int keyCode)
	{
		if (!paused)
		{
			if (keyCode == '#')
			{
				cheatInput = new StringBuffer();
			}
			if (cheatInput != null)
			{
				// '*' and '#' are appended even when the buffer already holds maxCheatLength characters,
				// because && binds tighter than ||. Any other key drops the buffer.
				if (cheatInput.length() < maxCheatLength && keyCode >= '0' && keyCode <= '9'|| keyCode == '*' || keyCode == '#')
				{
					cheatInput.append((char)keyCode);
					// When the typed sequence matches an entry of cheatCodes, that entry's index
					// goes to pendingCheat and typing starts over.
					int key = cheatCodes.indexOf(cheatInput.toString());
					if (key != -1)
					{
						cheatInput = null;
						pendingCheat = key;
					}
				}
				else
				{
					cheatInput = null;
				}
			}
			setKeyState(keyCode, 1);
		}
	}

	public final void pauseGame()
	{
		int i = currentAction();
		if (i != 6)
		{
			if (i == 5)
			{
				returnToMenu();
				return;
			}
			if ((i == 3 || i == 1)
				&& (screenId == 3 || screenId == 1 || screenId == 0) && textFrames != null)
			{
				pausedScreen = screenId;
				pushAction(9);
			}
		}
	}

	protected final void returnToMenu()
	{
		int check = currentState;
		// Every state from 0 to 12 leads back to the menu. Any other state does nothing.
		if (check == 9 ||
		    check == 0 ||
		    check == 12 ||
		    check == 1 ||
		    check == 10 ||
		    check == 11 ||
		    check == 2 ||
		    check == 8 ||
		    check == 7 ||
		    check == 4 ||
		    check == 3 ||
		    check == 6 ||
		    check == 5)
		{
			loadMenuPack(false);
			instance.pushAction(4);
		}
	}

	private synchronized void resumeGame()
	{
		// A busy value of 1 becomes 3. Values 1 and 3 are left without waking anyone. Any other
		// value becomes 0 and wakes threads waiting on this object.
		if(busy != 1 && busy != 3)
		{
			busy = 0;
			notifyAll();
		}
		else if(busy == 1)
		{
			busy = 3;
		}
	}

	public final synchronized void pauseThread()
	{
		// A value of -1 marks the start time as unset, so it is recorded only on the first call.
		if(startTime == -1L)
		{
			startTime = System.currentTimeMillis();
		}
		stopMusic();

		// busy is never changed from 2 here.
		if(running && busy != 2)
		{
			busy = 1;
		}
	}

	public final synchronized void startThread()
	{
		// Only one thread is ever created. Later calls, or calls while not running, go through
		// resumeGame.
		if(gameThread == null && running)
		{
			busy = 0;
			gameThread = new Thread(this);
			gameThread.start();
		} else
		{
			resumeGame();
		}
	}

	protected final void initSlot(int state, int car)
	{
		behaviours[car] = state;
		int aiCount = bufferCount - 1;
		switch(state)
		{
		case 0:
		{
			int[] positions = intBuffer;
			int speedPercent = 95 + skillLevel;
			int slot = findKeyIndex(car);
			cursor[car] = (short)slot;
			carPos[car][0] = positions[slot << 1];
			carPos[car][1] = positions[(slot << 1) + 1];
			counts[car] = 0;
			trackSpeeds[car] = 0;
			if(cursor[car] >= 6)
			{
				if(cursor[car] >= 9)
				{
					if(cursor[car] >= 13)
					{
						// Acceleration drops with starting position: slots 0-5 use the full
						// baseAccel, 6-8 use 90%, 9-12 use 80%, and 13 and up use 75%. With
						// baseAccel = 200 that is 200, 180, 160 and 150.
						carAccel[car] = 75 * baseAccel / 100;
					}
					else
					{
						carAccel[car] = 80 * baseAccel / 100;
					}
				} else
				{
					carAccel[car] = 90 * baseAccel / 100;
				}
			} else
			{
				carAccel[car] = baseAccel;
			}
			speedCaps[car] = (speedPercent * speedLimit) / 100;
			// Spread the start offsets by slot, with a random jitter inside each band.
			int band = baseCount / aiCount;
			int startOffset = band * (aiCount - slot + 1) + randomRange(0, band);
			targetGaps[car] = startOffset;
			carSprites[car].setAnimation(0, 1, 0, true);
			return;
		}

		case 1:
			counts[car] = 0;
			carSprites[car].setAnimation(2, 1, 0, true);
			return;

		case 3:
			counts[car] = 0;
			break;

		default:
			break;
		}
	}

	protected final void onTrackItem(int type, int item, int car)
	{
		boolean byPlayer;
		// A zero car selects the first branch of each case below.
		if(car == 0)
		{
			byPlayer = true;
		} else
		{
			byPlayer = false;
		}
		switch(type)
		{
		case 0:
			if(byPlayer)
			{
				changeState(10);
				return;
			}
			break;

		case 6:
			if(currentState == 9)
			{
				if(byPlayer)
				{
					lastLane = item;
					if(!debugMode)
					{
						if(selectedMode == 1 && cursor[0] == 0)
						{
							holdStarts[lastLane] = 0;
							holdTimes[lastLane] = tickCount - bonusOffset;
							break;
						}
						driftSpeed = 5000;
						triggerShake(2);
						triggerShake(8);
						if(selectedMode != 2)
						{
							if(selectedMode == 1)
							{
								if(holdStarts[lastLane] != 0)
								{
									dragTime = tickCount - holdStarts[lastLane];
									holdStarts[lastLane] = 0;
									hitCount = tickCount - (lastLane == 0 ? 0 : bonusOffset) + dragTime;
								} else
								{
									driftSpeed = -1;
									holdStarts[lastLane] = 0;
								}
								holdTimes[lastLane] = tickCount - bonusOffset;
								return;
							}
							break;
						}
						dragTime = tickCount - holdStarts[lastLane];
						hitCount = holdStarts[lastLane];
						lastCost = currentValues[0];
						return;
					}
					lastLane = item;
					driftSpeed = 5000;
					triggerShake(2);
					triggerShake(8);
					dragTime = tickCount - bonusOffset;
					holdStarts[lastLane] = tickCount - bonusOffset;
					return;
				}
				if(selectedMode == 1)
				{
					holdStarts[item] = tickCount;
					lastCost = slotMap[car];
					return;
				}
			}
			break;

		case 7:
			if(!byPlayer)
			{
				// Only the first tick is recorded, and later calls keep it.
				if(tickList[item] == 0)
				{
					tickList[item] = tickCount;
				}
				lapTimer = 5000;
				return;
			}
			break;

		default:
			break;
		}
	}

	public final void onEvent(AnimSprite animation, int event, Object object)
	{
		int i = currentAction();
		if(i == 3)
		{
			onMenuAction(animation, event, object);
			return;
		}
		if(i == 4)
		{
			switch(event)
			{
			case 25:
				if(object == captionTitle)
				{
					instance.popAction();
					return;
				}
				return;

			case 26:
				if(object == labelBack)
				{
					resetMenu();
					popScroll();
					instance.popAction();
					instance.replaceAction(2);
					if(selectedMode == 2)
					{
						saveScore();
						finishRace();
						insertPlayer();
						awardBonus(2);
						saveProgress(1);
					}
					selectedMode = 1;
					return;
				}
				break;

			case 27:
				if(object != labelBack)
				{
					if(event != 27)
					{
						resetMenu();
						popScroll();
						instance.popAction();
						instance.replaceAction(2);
						setScreen(20);
						return;
					}
					break;
				}
				changeState(2);
				instance.popAction();
				return;

			default:
				return;
			}
			setScreen(25);
			return;
		}
		if(i == 10)
		{
			switch(event)
			{
			case 30:
				if(object == captionBack)
				{
					advanceSelection();
					return;
				}
				break;

			case 33:
				if(object != labelNext)
				{
					if(object == labelBack)
					{
						setScreen(30);
						return;
					}
					break;
				}
				playerRider = randomRange(0, 18);
				advanceSelection();
				return;

			case 34:
				clearPending();
				if(object == captionBack)
				{
					if(hasHint() && !communityReady)
					{
						queueTransition(56, 57);
						startRequest(score, null, "", true);
						return;
					}
					if(!seasonOver)
					{
						switchScreen();
						return;
					}
					setScreen(35);
					break;
				}
				if(object == labelNext)
				{
					instance.replaceAction(2);
					return;
				}
				break;

			case 36:
				break;

			default:
				if(hasHint())
				{
					switch(event)
					{
					case 37:
						if(object == labelExit)
						{
							restartQueue();
							setScreen(cancelScreen);
							return;
						}
						break;

					case 54:
						if(object != labelBack)
						{
							if(inCareer)
							{
								instance.replaceAction(3);
								setScreen(18);
								return;
							}
							advanceSelection();
							return;
						}
						queueTransition(54, 55);
						startRequest(score, null, "", true);
						return;

					default:
						break;
					}
				}
				break;
			}
		}
	}

	protected final void finishRace()
	{
		stopMusic();
		unlockedLevel = 0;
		// Thresholds are read before the counters change, so the checks at the end can tell which
		// ones were crossed this turn.
		int prevTitleLevel = findThreshold(2, titlesWon);
		int prevTrialLevel = findThreshold(1, trialWins);
		int prevRaceLevel = findThreshold(0, raceWins);
		if(inCareer && selectedMode == 1)
		{
			getSelectionList(true);
			for(int i = 0; i < 18; i++)
			{
				int slot = findIndex(i, false);
				if(slot == -1)
					slot = findKeyIndex(i);
				int rider;
				if(i != cursor[0])
					rider = slotMap[slot];
				else
					rider = playerRider;
				seasonPoints[rider] = (short)(seasonPoints[rider] + placePoints[i]);
			}

			seasonOver = true;
			// seasonOver is set only once seasonRace has reached 17. Each earlier call just
			// increments the count.
			if(seasonRace < 17)
			{
				seasonOver = false;
				seasonRace++;
			}
			if(seasonOver)
			{
				finalPoints = new short[18];
				awardBonus(3);
				if(findSelectedIndex() == 0)
					titlesWon++;
				// finalPoints keeps a copy of seasonPoints taken right after the bonus is awarded.
				System.arraycopy(seasonPoints, 0, finalPoints, 0, 18);
			}
		}

		if(selectedMode == 1 && cursor[0] == 0)
		{
			trackRaceWins[raceIndex]++;
			raceWins++;
		}
		if(selectedMode == 2 && scoreLevel() == 0)
		{
			trackTrialWins[raceIndex]++;
			trialWins++;
		}
		if(selectedMode == 2)
		{
			bonusLevel = raceIndex;
		}
		// A stored time of 0 means none yet. Otherwise only a lower bestLapTime replaces it.
		if(selectedMode == 1 && (baseCosts[raceIndex] > bestLapTime || baseCosts[raceIndex] == 0))
		{
			baseCosts[raceIndex] = bestLapTime;
		}
		if(selectedMode == 2 && (costOverrides[raceIndex] > bestLapTime || costOverrides[raceIndex] == 0))
		{
			costOverrides[raceIndex] = bestLapTime;
		}
		if(selectedMode == 1)
		{
			// Points depend on the finishing position and on the band the current score is in.
			short place = cursor[0];
			int oldScore = score;
			int bandStart;
			int podiumBase;
			int lowerBase;
			// Score bands: below 1000, 1000-1999, 2000-2999 and 3000 or more. For score 1500 and
			// position 1: 20 + 500 * -5 / 1000 = 18, and with factor 60 that gives 10 points, so
			// score becomes 1510.
			if(oldScore >= 1000)
			{
				if(oldScore >= 2000)
				{
					if(oldScore < 3000)
					{
						bandStart = 2000;
						podiumBase = 15;
						lowerBase = 10;
					} else
					{
						bandStart = 3000;
						podiumBase = 0;
						lowerBase = 0;
					}
				} else
				{
					podiumBase = 20;
					lowerBase = 5;
					bandStart = 1000;
				}
			} else
			{
				lowerBase = 0;
				bandStart = 0;
				podiumBase = 0;
			}
			int gained;
			if(place <= 2)
			{
				if(bandStart != 0)
				{
					if(bandStart != 3000)
						gained = podiumBase + (oldScore - bandStart) * -5 / 1000;
					else
						gained = 10;
				} else
				{
					gained = 20;
				}
			} else if(bandStart != 0)
			{
				if(bandStart != 3000)
					gained = -(lowerBase + (oldScore - bandStart) * 5 / 1000);
				else
					gained = -15;
			} else
			{
				gained = 5;
			}
			if(crashed)
			{
				gained = Math.max(10, gained);
			}

			if(place == 0)
			{
				winStreak++;
				if(bestStreak < winStreak)
				{
					bestStreak = winStreak;
				}
				// Three or more wins in a row double the points. This happens before the +10 bonus
				// and the x10 multiplier, so the order changes the total.
				if(winStreak >= 3)
				{
					gained <<= 1;
				}
			} else
			{
				winStreak = 0;
			}
			if(place <= 2)
			{
				// missedPodiums counts finishes outside the top three in a row. Returning to the top
				// three after three or more such finishes adds 10.
				if(missedPodiums >= 3)
				{
					gained += 10;
				}
				missedPodiums = 0;
			} else
			{
				missedPodiums++;
			}
			if(seasonOver)
			{
				// Adds nine times the points, making ten times the original.
				gained += 18 * gained / 2;
			}
			int factor;
			if(place == 0)
			{
				factor = 100;
			} else
			if(place == 1)
			{
				factor = 60;
			} else
			if(place == 2)
			{
				factor = 30;
			} else
			if(place == 3)
			{
				factor = 20;
			} else
			if(place == 4)
			{
				factor = 40;
			} else
			if(place == 5)
			{
				factor = 60;
			} else
			if(place == 6)
			{
				factor = 80;
			} else
			{
				factor = 100;
			}

			lastTotal = gained * factor / 100;
			gained = oldScore + lastTotal;
			if(count < gained)
			{
				count = gained;
			}
			score = gained;
		}

		// If several thresholds were crossed, unlockedLevel ends with the largest new one. It
		// stays 0 if none were.
		int raceLevel = findThreshold(0, raceWins);
		if(prevRaceLevel != raceLevel)
		{
			unlockedLevel = raceLevel;
		}
		int titleLevel = findThreshold(2, titlesWon);
		if(prevTitleLevel != titleLevel && unlockedLevel < titleLevel)
		{
			unlockedLevel = titleLevel;
		}
		int trialLevel = findThreshold(1, trialWins);
		if(prevTrialLevel != trialLevel && unlockedLevel < trialLevel)
		{
			unlockedLevel = trialLevel;
		}
		saveProgress(1);
		if(selectedMode == 1)
		{
			instance.replaceAction(11);
		} else
		if(selectedMode == 2)
		{
			instance.replaceAction(2);
			return;
		}
	}

	public final void loadTrackOutline(int track)
	{
		String name = null;
		try
		{
			switch(track)
			{
			case 0:
				name = "?20?";
				break;
			case 1:
				name = "?21?";
				break;
			case 2:
				name = "?22?";
				break;
			case 3:
				name = "?23?";
				break;
			case 4:
				name = "?24?";
				break;
			case 5:
				name = "?25?";
				break;
			case 6:
				name = "?26?";
				break;
			case 7:
				name = "?27?";
				break;
			case 8:
				name = "?28?";
				break;
			case 9:
				name = "?29?";
				break;
			case 10:
				name = "?210?";
				break;
			case 11:
				name = "?211?";
				break;
			case 12:
				name = "?212?";
				break;
			case 13:
				name = "?213?";
				break;
			case 14:
				name = "?214?";
				break;
			case 15:
				name = "?215?";
				break;
			case 16:
				name = "?216?";
				break;
			case 17:
				name = "?217?";
				break;
			default:
				name = null;
				break;
			}
		}
		catch(Exception _ex) {
			return;
		}
		DataInputStream in = null;
		try
		{
			try
			{
				in = openPakResource(name);
				imageWidth = in.readShort();
				imageHeight = in.readShort();
				frameOffsets = new short[4];
				frameOffsets[0] = in.readShort();
				frameOffsets[1] = in.readShort();
				frameOffsets[2] = in.readShort();
				frameOffsets[3] = in.readShort();
				// One more triple than the stored count is allocated. The loop below fills the
				// stored count, and the extra triple is then filled from the first.
				frameCache = new short[3 * (in.readShort() + 1)];
				int groupCount = in.readByte();
				charWidths = new short[groupCount + 1];
				curvatures = new int[groupCount + 1];
				int i1;
				for(i1 = 0; i1 < frameCache.length / 3 - 1; i1++)
				{
					frameCache[i1 * 3] = (short)in.readByte();
					frameCache[i1 * 3 + 1] = (short)in.readByte();
					frameCache[i1 * 3 + 2] = in.readShort();
				}

				// The last entry repeats the first one.
				frameCache[i1 * 3] = frameCache[0];
				frameCache[i1 * 3 + 1] = frameCache[1];
				frameCache[i1 * 3 + 2] = frameCache[2];
				charWidths[0] = 0;
				for(int group = 1; group < charWidths.length; group++)
				{
					// charWidths holds running totals of the per-group byte counts. With counts 3
					// and 2 it becomes {0, 3, 5}, so group 0 covers entries 0 to 2 and group 1
					// covers entries 3 and 4.
					charWidths[group] = (short)(in.readByte() + charWidths[group - 1]);
					for(int entry = charWidths[group - 1]; entry < charWidths[group]; entry++)
					{
						// curvatures[g] sums the third field of every entry in group g.
						curvatures[group - 1] += frameCache[entry * 3 + 2];
					}
				}
			}
			finally
			{
				in.close();
			}
			// The image is 6 pixels wider and taller than the stored size.
			buffer = Image.createImage(imageWidth + 6, imageHeight + 6);
		}
		catch(Exception _ex)
		{
			// missing or unreadable resource: the previous data stays in place
		}
	}

	/**
	 * Writes an eight-character time into v and returns that same array, so v needs at least 8
	 * slots. The lowest digit of time is dropped and the next two become the fraction. For
	 * example, 83450 gives "+1:23.45" with flag set and " 1:23.45" without it. Only the units
	 * digit of the minutes is kept, so 10 minutes or more wrap around.
	 */
	public static char[] formatTime(int time, char[] v, boolean flag)
	{
		int i, k, j, l = 43;

		if (time>= 0)
		{
			// Positive values get a '+' only when flag is set. Negative values always get '-', and
			// l carries that sign into the short form below.
			if (flag) i = l;
				 else i = 32;
		}
		else
		{
			time = -time;
			i = 45;
			l = i;
		}
		time/=  10;
		v[7] = (char) (48 + time % 10);
		time /= 10;
		v[6] = (char) (48 + time % 10);
		time /= 10;
		j = time % 60;
		v[5] = '.';
		time /= 60;
		v[3] = (char) (48 + j / 10);
		v[4] = (char) (48 + j % 10);
		// Under one minute with flag set, the sign moves next to the seconds and a leading zero is
		// blanked: 5450 gives " +  5.45".
		if (flag && time == 0)
		{
			if (v[3] == '0') v[3] = ' ';
			v[2] = ' ';
			v[1] = (char) l;
			v[0] = ' ';
			return v;
		}
		v[2] = ':';
		k = time % 10;
		v[1] = (char) (48 + k);
		v[0] = (char) i;
		return v;
	}

	// =========================================================================
	// Fixed-point sqrt using integer Newton iterations.
	// Returns sqrt(n * 4096) as an integer, i.e. a fixed-point sqrt.
	// =========================================================================
	public static int sqrtFixed(long n, int guess)
	{
		// Choose iteration count based on magnitude
		int iters;
		if      (n < 409600L) iters = 8;
		else if (n < 4096000L) iters = 12;
		else if (n < 40960000L) iters = 16;
		else if (n < 409600000L) iters = 20;
		else if (n < 4096000000L) iters = 24;
		else if (n < 40960000000L) iters = 28;
		else if (n < 4096000000000L) iters = 32;
		else iters = 40;

		// A guess of zero or less is replaced by (n + 4096) / 2. For n = 4096 that guess is
		// already exact: x1 = 4096 and the result is 4096. n must not be negative, or this start
		// value can reach zero and the division below fails.
		long x = (guess > 0) ? guess : (n + 4096) >> 1;

		for (int i = 0; i < iters; i++)
		{
			long x1 = (n << 12) / x;
			x = (x + x1) >> 1;
			// Early exit when converged
			if (x <= x1 && (x1 - x) <= 3) { x = (x + x1) >> 1; break; }
			if (x > x1  && (x - x1) <= 3) { x = (x + x1) >> 1; break; }
		}
		return (int) x;
	}

    // Maps a key code to its slot in the key state table and records the new state.
    private void setKeyState(int keyCode, int state) {
        // Digit keys map to slots 0 to 9 by their character code, '*' to 10 and '#' to 11; the
        // negative codes fill slots 14 to 22, and any other key is ignored.
        int slot;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            slot = keyCode - KEY_NUM0;
        } else {
            switch (keyCode) {
                case -11:
                    slot = 20;
                    break;
                case -8:
                    slot = 19;
                    break;
                case -7:
                    slot = 22;
                    break;
                case -6:
                    slot = 21;
                    break;
                case -5:
                    slot = 14;
                    break;
                case -4:
                    slot = 18;
                    break;
                case -3:
                    slot = 17;
                    break;
                case -2:
                    slot = 16;
                    break;
                case -1:
                    slot = 15;
                    break;
                case KEY_POUND:
                    slot = 11;
                    break;
                case KEY_STAR:
                    slot = 10;
                    break;
                default:
                    slot = -1;
                    break;
            }
        }
        synchronized (lock) {
            if (slot != -1) {
                // A state of 1 overwrites the slot; any other state is only ORed into a slot that
                // is already non-zero, so it is dropped when no press was recorded first.
                if (state != 1) {
                    if (keyStates[slot] != 0) {
                        keyStates[slot] = (byte) (keyStates[slot] | state);
                    }
                } else {
                    keyStates[slot] = (byte) state;
                }
            }
        }
    }

    /**
     * With cancelScreen 0 the right command is hidden; otherwise it shows cancelLabel with mode -1.
     * The left command is always hidden.
     */
    protected final AnimSprite createConfirmDialog() {
        int rightMode;
        if (cancelScreen != 0) {
            rightMode = -1;
        } else {
            rightMode = -3;
        }
        char[] rightLabel;
        if (cancelScreen == 0) {
            rightLabel = null;
        } else {
            rightLabel = cancelLabel;
        }
        beginMenu(37, 15, null, -3, rightMode, null, rightLabel, titleFont);
        addItem(37, 0, text(65798), null, -1, bodyFont);
        AnimSprite result = finishMenu();
        result.setTimer(60000);
        return result;
    }

    public final void onPostReply(String s) {
        // A requestId of -1 means nothing was deferred, so this reply is the final answer and is
        // kept as replyText; a null reply leaves replyText null.
        if (requestId == -1) {
            setLabels(-1, "", "");
            replyText = null;
            if (s != null) {
                replyText = s.toCharArray();
            } else {
                replyText = null;
            }
            setScreen(56);
            return;
        }
        // A request deferred by startRequest is sent now, and requestId is reset so the next reply
        // takes the branch above.
        setLabels(requestId, "", label);
        requestId = -1;
        requestQueue.queuePost(connectionId, labelString, gateway, this);
    }

    public final void startRequest(int id, String s, String text, boolean z) {
        // While a connection id is set, the request is only stored and the connection message goes
        // out first; onPostReply sends the stored request later.
        if (connectionId != -1) {
            this.requestId = id;
            this.label = text;
            requestQueue.queuePost(connectionId, labelString, gateway, this);
            return;
        }
        setLabels(id, "", text);
        requestQueue.queuePost(id, text, null, this);
    }

    /**
     * Requires beginMenu to have run, since the wrap width comes from the dialog layout.
     */
    public final void addLine(int menuId, int row, char[] text, char[][] args, int action, AnimSprite font, boolean indented) {
        char[][] wrapped = wrapText(text, args, dialog.getState()[1], menuId, font, indented);
        if (eventList == null) {
            eventList = new Vector(2);
        }
        // Entries are stored as two elements each, the wrapped lines followed by {row, action}, so
        // readers must step through eventList in pairs.
        eventList.addElement(wrapped);
        eventList.addElement(new int[]{row, action});
    }

    public final void beginMenu(int menuId, int type, char[] heading, int leftMode, int rightMode, char[] leftLabel,
            char[] rightLabel, AnimSprite font) {
        dialog = new AnimSprite(false, false, false);
        activeSource = dialog;
        dialog.getState()[0] = menuId;
        dialog.getState()[1] = type;
        char[][] lines;
        if (heading != null) {
            lines = wrapText(font, heading, 188, null);
        } else {
            lines = null;
        }
        dialog.parts[6] = lines;
        // A mode of -3 hides the command: it is installed with a null label and mode -2.
        if (leftMode != -3) {
            dialog.setLeftCommand(leftLabel, leftMode);
        } else {
            dialog.setLeftCommand((char[]) null, -2);
        }
        if (rightMode != -3) {
            dialog.setRightCommand(rightLabel, rightMode);
        } else {
            dialog.setRightCommand(null, -2);
        }
        dialog.setTimer(-1);
        dialog.setDelay(-1);
        dialog.refresh();
        dialog.parts[7] = null;
    }

    // Stores a 10-int record; appended records stay at the end, others are inserted before them.
    private int addRecord(int owner, int x, int y, int z, int life, int kind, int param, boolean append,
            int v0, int v1, int v2) {
        // Each record takes 10 ints, so entryData must hold 450 for the 45-record limit. A kind of
        // -1 or a full table returns -1.
        if (entryCount < 45 && kind != -1) {
            int offset;
            if (!append) {
                // Non-appended records go in front of the appended block, which moves up one
                // record. With entryCount 5 and appendedCount 2, ints 30 to 49 move to 40 to 59
                // and the new record takes offset 30. Indexes already returned for appended
                // records then point one slot too low.
                offset = 10 * (entryCount - appendedCount);
                if (appendedCount > 0) {
                    System.arraycopy(entryData, offset, entryData, offset + 10, appendedCount * 10);
                }
            } else {
                offset = 10 * entryCount;
                appendedCount++;
            }
            entryData[offset] = x;
            entryData[offset + 1] = y;
            entryData[offset + 2] = z;
            entryData[offset + 8] = life;
            entryData[offset + 3] = kind;
            entryData[offset + 4] = param;
            entryData[offset + 9] = owner;
            entryData[offset + 5] = 0;
            // A v0 of 0 means no extra values, and only slot 5 is reset. When z is not positive,
            // slots 5 to 7 get the marker -21555 instead of the given values.
            if (v0 != 0) {
                if (entryData[offset + 2] <= 0) {
                    entryData[offset + 5] = -21555;
                    entryData[offset + 6] = -21555;
                    entryData[offset + 7] = -21555;
                } else {
                    entryData[offset + 5] = v0;
                    entryData[offset + 6] = v1;
                    entryData[offset + 7] = v2;
                }
            }
            entryCount++;
            return offset / 10;
        }
        return -1;
    }

    private int leanFrameFor(int angle) {
        int base = 38;
        // Angles inside (-107, 107) keep base 38. Negative angles use base 62 and are mirrored
        // before the bonus is added.
        if (angle >= 107) {
            base = 42;
        } else if (angle <= -107) {
            base = 62;
            angle = -angle;
        }
        if (angle >= 107) {
            // Each further 214 adds 4, capped at 20. Angle 1177 gives 42 + 20 = 62; angle -500
            // gives 62 + 4 = 66.
            int bonus = (angle - 107) / 214;
            if (bonus > 5) {
                bonus = 5;
            }
            base += bonus << 2;
        }
        int extra = riderFrame - lastLeanBase;
        if (pageIndex[0] > 0) {
            extra++;
        }
        // A gap of 4 or more is replaced by 0, 1 or 2 depending on gSpeed (below 2, 2 to 3, 4
        // and up).
        if (extra >= 4) {
            if (gSpeed >= 2) {
                if (gSpeed < 4) {
                    extra = 1;
                } else {
                    extra = 2;
                }
            } else {
                extra = 0;
            }
        }
        // lastLeanBase records the base alone, without the added gap.
        lastLeanBase = base;
        return extra + base;
    }

    private static int tableSqrt(int x) {
        int p = 0;
        if (x <= 0) {
            return 0;
        }
        int x0 = 0;
        // Inside [4096, 1044480] the integer part indexes fixedTable directly. This reaches index
        // 256, so the table needs at least 257 entries.
        if (x <= 1044480 && x >= 4096) {
            x0 = x >> 12;
        } else {
            int d = 1073741824;
            int shift;
            // Other values are shifted by an even amount so the index lands in table range; the
            // result is shifted back by half that amount (p).
            for (shift = 30; shift >= 0 && (x & d) < 1; shift -= 2) {
                d = d >> 1 | d >> 2;
            }
            p = shift - 18 >> 1;
            if (shift < 8) {
                x0 = x << 6 - shift;
            } else {
                x0 = x >> -6 + shift;
            }
        }
        int m = x & 0xfff;
        // The low 12 bits are reduced to a 0 to 127 weight (m >> 5) for blending two neighbouring
        // table entries.
        long mlerp = (long) (m << 4) >> 9;
        long v = (fixedTable[x0] * (128 - mlerp) + fixedTable[x0 + 1] * mlerp) / 128L;
        if (p <= 0) {
            if (p < 0) {
                // 1 + ~p equals -p, so this undoes a negative p.
                v >>= 1 + ~p;
            }
        } else {
            v <<= p;
        }
        // Table entries carry 4 extra fraction bits, which are dropped here.
        return (int) (v >> 4);
    }

    public static int fixedRoot(int l, int l1) {
        if (l > 4096 && l < 1044480) {
            return tableSqrt(l);
        }
        // Newton steps x = (x + (l << 12) / x) / 2 settle at the 20.12 square root of l. For
        // example, 1638400 (400.0) gives 81920 (20.0). The shift is done in long because l << 12
        // overflows int. Larger inputs get more steps, and a positive l1 is used as the starting
        // guess.
        long v = l;
        int max = 8;
        if (v > 409600L) {
            max = 12;
        }
        if (v > 4096000L) {
            max = 16;
        }
        int x;
        if (l1 <= 0) {
            x = l + 4096 >> 1;
        } else {
            x = l1;
        }
        for (int j = 0; j < max; j++) {
            int xs = (int) ((v << 12) / x);
            x = x + xs >> 1;
            if (x <= xs) {
                if (xs - x <= 3) {
                    x = x + xs >> 1;
                    break;
                }
            } else if (x - xs <= 3) {
                x = x + xs >> 1;
                break;
            }
        }
        return x;
    }

    public static int fixedAsin(int x, boolean cached) {
        int oneMinusX = 4096 - x;
        int v = -1;
        if (cached) {
            v = cachedValue;
        }
        int k;
        // Above 524287 the int expression oneMinusX << 12 below would overflow, so fixedRoot's long
        // arithmetic takes over.
        if (oneMinusX + 4096 <= 524287) {
            if (oneMinusX > 4096 && oneMinusX < 1044480) {
                v = tableSqrt(oneMinusX);
            } else {
                int max = 8;
                if (oneMinusX > 409600) {
                    max = 12;
                }
                if (oneMinusX > 4096000) {
                    max = 16;
                }
                // With cached set, the previous result serves as the Newton seed, and the new root
                // is stored back for the next call.
                if (v <= 0) {
                    v = oneMinusX + 4096 >> 1;
                }
                for (int j = 0; j < max; j++) {
                    k = (oneMinusX << 12) / v;
                    v = v + k >> 1;
                    if (v <= k) {
                        if (k - v <= 3) {
                            v = v + k >> 1;
                            break;
                        }
                    } else if (v - k <= 3) {
                        v = v + k >> 1;
                        break;
                    }
                }
            }
        } else {
            v = fixedRoot(oneMinusX, v);
        }
        if (cached) {
            cachedValue = v;
        }
        // The polynomial coefficients divided by 4096 are 1.5706, -0.2119, 0.0742 and -0.0186, the
        // well-known acos approximation sqrt(1 - x) times a cubic. With v as that root, the result
        // is 6433 (π/2) minus that acos value.
        return 6433 - (v * ((((((-76 * x >> 12) + 304) * x >> 12) - 868) * x >> 12) + 6433) >> 12);
    }

    public static final int[] makeVector(int f, int f1) {
        return new int[]{
            f, f1
        };
    }

    public static final void copyVec2(int src[], int dst[]) {
        dst[0] = src[0];
        dst[1] = src[1];
    }

    public static final void copyVec3(int src[], int dst[]) {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
    }

    public static final void setLine(int dst[], int x, int y, int w, int h) {
        dst[0] = x;
        dst[1] = y;
        dst[2] = x + w;
        dst[3] = y;
    }

    public static final void setRect(int dst[], int x, int y, int w, int h) {
        dst[0] = x;
        dst[1] = y;
        dst[2] = w;
        dst[3] = h;
    }

    private static void drawBackground(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 208, 208);
    }

    private void initParticles() {
        particlesLive = 0;
        lineData = new int[40];
        gradientColors = new int[]{0xe6e6e6, 0xc9c8c8, 0xb5b5b5};
        particleData = particles = lineData;
        particleColors = gradientColors;
    }

    public final void resetMenu() {
        eventList = null;
        screenId = 0;
        activeMenu.getState()[1] = 0;
        activeMenu.parts[6] = null;
        activeMenu.setLeftCommand((char[]) null, -3);
        activeMenu.setRightCommand(null, -3);
        activeMenu.setTimer(-1);
        activeMenu.setDelay(-1);
        activeMenu.refresh();
    }

    public final void redrawCurrent() {
        setScreen(screenId);
    }

    private void switchScreen() {
        instance.replaceAction(3);
        setScreen(18);
    }

    public static int scaleX(int logicX) {
        // Scales a 320-wide coordinate to 208 pixels, rounded; 160 becomes 104.
        return (logicX * 208 + 160) / 320;
    }

    public static int scaleY(int scaledY) {
        // Scales 240 units to 208, rounded; 240 becomes 208.
        return (scaledY * 208 + 120) / 240;
    }

    public static int toScreenHeight(int h) {
        return (h * 208 + 120) / 240;
    }

    private static int clampValue(int v) {
        // 28672 is 7.0 with 12 fraction bits.
        if (v > 28672) {
            return 28672;
        }
        if (v < -28672) {
            return -28672;
        }
        return v;
    }

    /**
     * thresholds must hold at least 10 entries. Returns i for thresholds[i] <= value <
     * thresholds[i + 1], 9 at or above thresholds[9], and -1 otherwise.
     */
    public static int levelIndexOf(int value) {
        for (int i = 0; i < 9; i++) {
            if (value >= thresholds[i] && value < thresholds[i + 1]) {
                return i;
            }
        }
        if (value < thresholds[9]) {
            return -1;
        }
        return 9;
    }

    /**
     * Returns 1 to 6. Values at or above speedThresholds[5] share band 6 with the last range.
     */
    private static int speedBand(int value) {
        for (int i = 0; i < 6; i++) {
            if (value < speedThresholds[i]) {
                return i + 1;
            }
        }
        return 6;
    }

    public static int randomRange(int min, int max) {
        // The lazily created generator uses a fixed seed of 0, so the sequence repeats each run.
        if (random == null) {
            random = new Random(0L);
        }
        // The 24-bit mask keeps the dividend non-negative. max must exceed min (equal values
        // divide by zero), and the result lies in [min, max).
        return (random.nextInt() & 0xffffff) % (max - min) + min;
    }

    public static final int interpolate(int start, int end, int startX, int endX, int x) {
        // Equal x bounds return start to avoid dividing by zero. x outside the bounds
        // extrapolates, and the int product can overflow, which interpolateLong avoids.
        if (endX != startX) {
            return start + (end - start) * (x - startX) / (endX - startX);
        }
        return start;
    }

    public static final int interpolateLong(int start, int end, int startX, int endX, int x) {
        if (endX != startX) {
            return start + (int) ((long) (end - start) * (x - startX) / (endX - startX));
        }
        return start;
    }

    private static void updateEffects(int delta) {
        if (shakeTimer > 0) {
            // While the timer runs, hideHints flips on every update; after it runs out the hints
            // stay hidden and the flags clear.
            shakeTimer -= delta;
            hideHints = !hideHints;
        } else {
            hintFlags = 0;
            hideHints = true;
        }
    }

    public static void triggerShake(int eventFlags) {
        hintFlags |= eventFlags;
        shakeTimer = 1000;
    }

    private static void setEffect(int effect) {
        previousEffect = currentEffect;
        currentEffect = effect;
    }

    public final void pushAction(int state) {
        // No bound check is made: history needs room for historyIndex + 1.
        int previous = history[historyIndex];
        historyIndex++;
        history[historyIndex] = state;
        updateState(previous, state);
    }

    public final void replaceAction(int state) {
        int i = history[historyIndex];
        history[historyIndex] = state;
        updateState(i, state);
    }

    protected final char[] concat(char[] first, char[] second) {
        char[] result = new char[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static int[] addVector(int[] a, int[] b, int[] out) {
        out[0] = a[0] + b[0];
        out[1] = a[1] + b[1];
        return out;
    }

    public static int[] subtractVector(int[] a, int[] b, int[] out) {
        out[0] = a[0] - b[0];
        out[1] = a[1] - b[1];
        return out;
    }

    public static int[] sub3(int[] a, int[] b, int[] out) {
        out[0] = a[0] - b[0];
        // Each output component reads only the same index of its inputs, so out may be the same
        // array as a or b.
        out[2] = a[2] - b[2];
        out[1] = a[1] - b[1];
        return out;
    }

    public static int[] addVec3(int[] a, int[] b, int[] out) {
        out[0] = a[0] + b[0];
        out[2] = a[2] + b[2];
        out[1] = a[1] + b[1];
        return out;
    }

    public static int[] scaleVec3(int[] v, int factor, int[] out) {
        out[0] = fixedMul(v[0], factor);
        out[2] = fixedMul(v[2], factor);
        out[1] = fixedMul(v[1], factor);
        return out;
    }

    public static int[] scaleVector(int[] v, int factor, int[] out) {
        out[0] = fixedMul(v[0], factor);
        out[1] = fixedMul(v[1], factor);
        return out;
    }

    // Rotates the (x, y) components by the given angle.
    public static int[] rotateXY(int[] v, int angle, int[] out) {
        int s = sinApprox(angle);
        int c = cosApprox(angle);
        // The result is held in a temporary so that out may be the same array as v.
        int x = fixedMul(v[0], c) - fixedMul(v[1], s);
        out[1] = fixedMul(v[0], s) + fixedMul(v[1], c);
        out[0] = x;
        return out;
    }

    // Rotates the (y, z) components by the given angle.
    public static int[] rotateYZ(int[] v, int angle, int[] out) {
        int s = sinApprox(angle);
        int c = cosApprox(angle);
        int y = fixedMul(v[1], c) - fixedMul(v[2], s);
        out[2] = fixedMul(v[1], s) + fixedMul(v[2], c);
        out[1] = y;
        return out;
    }

    // Rotates the (z, x) components by the given angle.
    public static int[] rotateZX(int[] v, int angle, int[] out) {
        int s = sinApprox(angle);
        int c = cosApprox(angle);
        int z = fixedMul(v[2], c) - fixedMul(v[0], s);
        out[0] = fixedMul(v[2], s) + fixedMul(v[0], c);
        out[2] = z;
        return out;
    }

    public static int[] cloneVec3(int[] v) {
        int[] copy = acquireVector();
        copy[0] = v[0];
        copy[1] = v[1];
        copy[2] = v[2];
        return copy;
    }

    protected final int[] carPosition() {
        // Returns the stored array itself, so callers that write to it move the car.
        return carPos[0];
    }

    protected final int[] carPosition(int index) {
        return carPos[index];
    }

    private int arrowWidth(AnimSprite font) {
        return font.stringWidth(measureChars);
    }

    private int saveForStandings() {
        saveProgress(1);
        return 33;
    }

    public static int readInt(byte src[], int offset) {
        // Big-endian; offset + 3 must lie inside src.
        return (src[offset++] & 0xff) << 24 | (src[offset++] & 0xff) << 16 | (src[offset++] & 0xff) << 8 | src[offset++] & 0xff;
    }

    public static void clearCache() {
        pakData = null;
        cachedPak = -1;
    }

    private static void clearDodge() {
        dodgeLeft = false;
        dodgeRight = false;
    }

    public final void hideNotify() {
        paused = true;
        pauseThread();
    }

    public final void resetState() {
        updateState(0, 1);
    }

    private static void resetShake() {
        hintFlags = 0;
        hideHints = true;
        shakeTimer = 0;
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4,
            boolean pad5, boolean pad6, boolean pad7, boolean pad8, boolean pad9,
            boolean pad10, boolean pad11, boolean pad12) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    // Picks the steering state from the car's side position and the current lane's flags.
    private int computeDirection() {
        // limit is laneWidth * 8 and the margin is 2/15 of it. With laneWidth 100, the limit is
        // 800, the margin 106, and the inner edge 694.
        int limit = laneWidth * 32768 >> 12;
        int margin = (limit << 1) / 15;
        byte laneBits = flagTable[currentTileIndex()];
        int state = 0;
        if (carPosition()[0] >= -(limit - margin)) {
            if (carPosition()[0] > limit - margin && (laneBits & 2) != 0) {
                state = 4;
            }
        } else if ((laneBits & 1) != 0) {
            state = 4;
        }
        // Past either limit, the side's flags decide: 8 or 4 give 1, 0x80 or 0x40 give 2, and a
        // missing 0x20 or 0x10 gives 1; otherwise the result is 3.
        if (carPosition()[0] >= -limit) {
            if (carPosition()[0] <= limit) {
                return state;
            }
            if ((laneBits & 8) != 0) {
                return 1;
            }
            if ((laneBits & 0x80) != 0) {
                return 2;
            }
            if ((laneBits & 0x20) == 0) {
                return 1;
            }
        } else {
            if ((laneBits & 4) != 0) {
                return 1;
            }
            if ((laneBits & 0x40) != 0) {
                return 2;
            }
            if ((laneBits & 0x10) == 0) {
                return 1;
            }
        }
        return 3;
    }

    public final boolean hasFlag(int bit) {
        // Bit 0x8000000 selects the keyStates table instead of frameKeys. A set entry at the same
        // index in frameKeys wins first, and a hit in keyStates is marked with bit 1.
        boolean dynamic = (0x8000000 & bit) != 0;
        bit &= 0xf7ffffff;
        byte keys[] = dynamic ? (keyStates) : (frameKeys);
        if (dynamic && hasFlag(bit)) {
            return true;
        }
        boolean set = (keys[bit] & 1) != 0 && (keys[bit] & 4) == 0;
        if (dynamic && set) {
            keys[bit] = (byte) (keys[bit] | 2);
        }
        return set;
    }

    public final boolean hitsMask(int mask) {
        for (int j = 0; mask != 0; j++) {
            if ((mask & 1L) == 1L) {
                // An entry of 7 never counts; otherwise bit 2 or bit 0 counts as a hit.
                boolean hasHit = frameKeys[j] != 7 && ((frameKeys[j] & 4) != 0 || (frameKeys[j] & 1) != 0);
                if (hasHit) {
                    return true;
                }
            }
            // The unsigned shift ends the loop after at most 32 bits, even for a negative mask.
            mask >>>= 1;
        }
        return false;
    }

    public final boolean touchesMask(int mask) {
        for (int j = 0; mask != 0; j++) {
            if ((mask & 1) == 1 && hasFlag(j)) {
                return true;
            }
            mask >>>= 1;
        }
        return false;
    }

    public final int findIndex(int j, boolean reverse) {
        // A value equal to cursor[0] is moved one step in the chosen direction before the search.
        // Index 0 is never returned.
        if (j == cursor[0]) {
            if (reverse) {
                --j;
            } else {
                ++j;
            }
        }
        for (int k = 1; k < carCount; k++) {
            if (cursor[k] == j) {
                return k;
            }
        }

        return -1;
    }

    public final int findKeyIndex(int i) {
        if (i != 0) {
            int j;
            int k;
            for (j = 0; j < 18; j++) {
                k = keyMap[i];
                if (k == gridOrder[j]) {
                    break;
                }
            }

            // Returns 18 when nothing matches.
            return j;
        } else {
            return defaultIndex;
        }
    }

    public final int findSelectedIndex() {
        int i[] = getSelectionList(true);
        for (int j = 0; j < i.length; j++) {
            if (i[j] == careerRider) {
                return j;
            }
        }

        // Returns 0 when careerRider is missing, the same as a match at position 0.
        return 0;
    }

    private int scoreLevel() {
        int rank;
        search: {
            if (bestLapTime != 0) {
                for (rank = 0; rank < bestTimes.length; rank++) {
                    // Ties rank after the stored time. A zero time or no better time gives 17.
                    if (bestLapTime < bestTimes[rank]) {
                        break search;
                    }
                }
                rank = 17;
            } else {
                rank = 17;
            }
        }
        if (rank < 18) {
            return rank;
        }
        return 17;
    }

    public final int saveScore() {
        if (selectedMode == 2) {
            savedScore = bestLapTime;
            // bonusValues must hold 18 entries, with the current score in the last.
            for (int j = 0; j < 17; j++) {
                bonusValues[j] = bestTimes[j];
            }
            bonusValues[17] = savedScore;
        } else if (selectedMode == 1) {
            bonusValues[17] = tickCount;
            savedScore = 0;
            return 0;
        }
        return 0;
    }

   // Tallest of the first three glyphs of the large font, or the regular font's height.
   public final int fontHeight() {
      if(this.largeFont != null) {
         AnimSprite largeFont = this.largeFont;
         return Math.max(Math.max(largeFont.getFrameRect(0, this.bounds)[3], largeFont.getFrameRect(1, this.bounds)[3]), largeFont.getFrameRect(2, this.bounds)[3]);
      }

      return this.font.getHeight();
   }

   /**
    * seasonOver chooses finalPoints over seasonPoints; both are indexed by careerRider.
    */
   public final int playerPoints() {
      return this.seasonOver?this.finalPoints[this.careerRider]:this.seasonPoints[this.careerRider];
   }

   public final char[][] wrapText(char[] text, char[][] args, int type, int menuId, AnimSprite textFont, boolean indented) {
      int indent;
      if(!indented) {
         indent = 0;
      } else {
         indent = toScreenHeight(30);
      }

      // Panel layouts take their width from bounds2, which drawPanel fills. The indent is
      // subtracted only when indented is true.
      if(menuId == 4 || menuId == 17 || menuId == 20 || menuId == 19) {
         drawPanel((Graphics)null, (AnimSprite)null, this.bounds2, menuId == 4, false);
         return wrapText(textFont, text, this.bounds2[2] - indent - 1, args);
      } else if(menuId == 22 || menuId == 23) {
         // The largest int width means text is never wrapped for width, only at explicit breaks.
         return wrapText(textFont, text, Integer.MAX_VALUE, args);
      } else {
         switch(type) {
         case 1:
            drawPanel((Graphics)null, (AnimSprite)null, this.bounds2, false, false);
            return wrapText(textFont, text, this.bounds2[2] - indent - 1, args);
         case 2:
         case 9:
         case 15:
         case 17:
            drawPanel((Graphics)null, (AnimSprite)null, this.bounds2, false, false);
            return wrapText(textFont, text, this.bounds2[2], args);
         case 13:
            // Five comma-separated fields
            int start = 0;
            char[][] fields = new char[5][];
            String source = new String(text);

            for(int i = 0; i < 5; ++i) {
               int comma = source.indexOf(',', start);
               if(comma >= 0) {
                  fields[i] = source.substring(start, comma).toCharArray();
               } else {
                  fields[i] = source.substring(start).toCharArray();
               }

               start = comma + 1;
            }

            return fields;
         case 14:
            drawPanel((Graphics)null, (AnimSprite)null, this.bounds2, false, false);
            return wrapText(textFont, text, this.bounds2[2] - 2 * toScreenHeight(6), args);
         default:
            // Without a panel, the width is 208 less twice the textFont height; a height of 10 gives
            // 188.
            return wrapText(textFont, text, 208 - (textFont.getHeight() << 1), args);
         }
      }
   }

   public final char[][] readStrings(String filename, int index) {
      char[][] lines = null;
      DataInputStream in;
      try {
         in = openResource(filename);
      } catch (Exception e) {
         return (char[][])null;
      }

      try {
         try {
            int count = in.readUnsignedByte();
            this.charOffsets = new int[count + 1];
            int total = 0;

            for(int offset = 0; offset < count; ++offset) {
               total += in.readShort();
               this.charOffsets[offset + 1] = total;
            }

            // An index at or beyond the group count throws here before lines is allocated, so the
            // method returns null.
            int startIndex = this.charOffsets[index];
            int endIndex = this.charOffsets[index + 1];
            lines = new char[endIndex - startIndex][];
            int lineIndex = 0;

            // DataInputStream cannot seek, so every string before startIndex is read and dropped.
            // Hitting end of file throws, and the array is returned with null tail entries.
            for(int current = 0; current < endIndex; ++current) {
               String line = in.readUTF();
               if(line == null) {
                  break;
               }

               if(current >= startIndex) {
                  lines[lineIndex++] = line.toCharArray();
               }
            }
         } finally {
            in.close();
         }
      } catch (Exception e) {
         // whatever was read so far is returned
      }

      return lines;
   }

   public static byte[] readBytes(String filename) {
      byte[] result = null;
      InputStream in;
      try {
         in = openResource(filename);
      } catch (Exception e) {
         return (byte[])null;
      }

      try {
         try {
            // Read in 1 KB blocks, then join them
            Vector v = new Vector();
            byte[] b = new byte[1024];
            int read = 0;
            int filled = 0;

            // A block is stored only once it is exactly full. The loop stops when read returns -1
            // or 0. A 2500-byte stream ends as two stored blocks plus 452 bytes in b, giving a
            // 2500-byte result.
            do {
               filled += read;
               if(filled == 1024) {
                  v.addElement(b);
                  filled = 0;
                  b = new byte[1024];
               }

               read = in.read(b, filled, 1024 - filled);
            } while(read > 0);

            int size = v.size();
            byte[] data = new byte[(size << 10) + filled];

            for(int j = 0; j < size; ++j) {
               System.arraycopy((byte[])v.elementAt(j), 0, data, j << 10, 1024);
            }

            if(filled > 0) {
               System.arraycopy(b, 0, data, size << 10, filled);
            }

            result = data;
         } finally {
            in.close();
         }
      } catch (Exception e) {
         ;
      }

      return result;
   }

   protected final void loadStage(int kind) {
      int playerBike = riderValue(this.playerCar, 1);
      if(kind != 6) {
         if(kind >= 7 && kind <= 17) {
            int index = 0;
            int mask = 0;

            for(int car = 0; car < this.carCount; ++car) {
               index = car != 0?riderValue(keyMap[car], 1):riderValue(this.playerCar, 1);
               mask |= 1 << index;
            }

            int slot = kind - 7;
            // Slots run 0..9, so kind 17 (slot 10) loads nothing. Sprites are built only for car
            // types that some car in this race uses.
            if(slot < 10 && (mask & 1 << slot) != 0) {
               String parts = "";
               String extras = "";
               if(slot < 9) {
                  if(slot < 8) {
                     if(slot < 7) {
                        if(slot < 6) {
                           if(slot < 5) {
                              if(slot < 4) {
                                 if(slot < 3) {
                                    if(slot < 2) {
                                       if(slot < 1) {
                                          if(slot >= 0) {
                                             parts = new StringBuffer().append("?915?").append(",").append("?98?").toString();
                                             extras = "?925?";
                                          }
                                       } else {
                                          parts = new StringBuffer().append("?917?").append(",").append("?910?").toString();
                                          extras = "?928?";
                                       }
                                    } else {
                                       parts = new StringBuffer().append("?93?").append(",").append("?94?").toString();
                                       extras = "?927?";
                                    }
                                 } else {
                                    parts = new StringBuffer().append("?914?").append(",").append("?97?").toString();
                                    extras = "?924?";
                                 }
                              } else {
                                 parts = new StringBuffer().append("?920?").append(",").append("?913?").toString();
                                 extras = "?931?";
                              }
                           } else {
                              parts = new StringBuffer().append("?916?").append(",").append("?99?").toString();
                              extras = "?926?";
                           }
                        } else {
                           parts = new StringBuffer().append("?919?").append(",").append("?912?").toString();
                           extras = "?930?";
                        }
                     } else {
                        parts = new StringBuffer().append("?918?").append(",").append("?911?").toString();
                        extras = "?929?";
                     }
                  } else {
                     parts = new StringBuffer().append("?921?").append(",").append("?97?").toString();
                     extras = "?932?";
                  }
               } else {
                  parts = new StringBuffer().append("?922?").append(",").append("?97?").toString();
                  extras = "?933?";
               }

               String sheet = new StringBuffer().append(parts).append(",").append("?95?,?96?").toString();
               extras = new StringBuffer().append(extras).append(",").append("?924?,?925?,?926?,?927?,?928?,?929?,?930?,?931?,?932?,?933?").toString();
               // Only the player's car type records the full sheet labels for the player sprite
               // built in stage 18.
               if(slot == riderValue(this.playerCar, 1)) {
                  this.sheetName = sheet;
               }

               if(null == this.bikeSprites[slot]) {
                  if(slot == playerBike) {
                     extras = sheet;
                  }

                  this.bikeImages[slot] = extras;

                  // Reuse a sprite already loaded with the same labels
                  for(int other = 0; other < slot; ++other) {
                     if(null != this.bikeImages[other] && 0 == this.bikeImages[other].compareTo(this.bikeImages[slot])) {
                        this.bikeSprites[slot] = this.bikeSprites[other];
                        break;
                     }
                  }

                  if(null == this.bikeSprites[slot]) {
                     String name = playerBike != slot?"?923?":"?92?";
                     this.bikeSprites[slot] = new AnimSprite(name, this.bikeImages[slot], 8192, 4096, 4096, 4);
                  }
               }
            }
         }
      } else {
         // Kind 6 allocates the per-race arrays and must run before kinds 7..18. Kind 18 clears
         // bikeImages again.
         this.carSprites = new AnimSprite[this.carCount];
         this.bikeSprites = new AnimSprite[10];
         this.bikeImages = new String[10];
         this.sheetName = "";
      }

      if(kind == 18) {
         // The shared first image comes from slot 1 when the player's type is slot 0, otherwise
         // from slot 0. It is copied to every other loaded slot except the player's.
         int base = playerBike != 0?0:1;

         int car;
         for(car = base + 1; car < this.bikeSprites.length; ++car) {
            if(null != this.bikeSprites[car] && null != this.bikeSprites[base] && car != playerBike) {
               this.bikeSprites[car].images[0] = this.bikeSprites[base].images[0];
            }
         }

         for(car = 0; car < this.carCount; ++car) {
            int index = car != 0?riderValue(keyMap[car], 1):riderValue(this.playerCar, 1);
            // Each car's type slot was set in mask by stages 7..16, so its bikeSprites entry is
            // loaded before this point.
            this.carSprites[car] = new AnimSprite(null, this.bikeSprites[index], 0, true);
         }

         AnimSprite effects = AnimSprite.load("/effects.uspac", "/effects.png");
         this.effectSprite = new AnimSprite(effects, null, 0, true);
         AnimSprite sheet = AnimSprite.load("?92?", this.sheetName);
         this.player = new AnimSprite(sheet, null, 0, true);
         this.maxSpeed = 40960;
         this.brakeAccel = -61440;
         this.speedMax = 245760;
         int[] bonusSum = new int[3];
         this.bonusMask = 0;
         // The level is capped at thresholds[9]. Each threshold reached sets one bit, and only
         // bits 0..9 feed the bonus sums below.
         if(this.currentLevel > thresholds[9]) {
            this.currentLevel = thresholds[9];
         }

         for(car = 0; car < thresholds.length; ++car) {
            if(this.currentLevel >= thresholds[car]) {
               this.bonusMask |= 1 << car;
            }
         }

         bonusTable = levelRewards;
         int idx;
         for(car = 0; car < 3; ++car) {
            for(idx = 0; idx < 10; ++idx) {
               if((this.bonusMask & 1 << idx) != 0) {
                  bonusSum[car] += bonusTable[idx][car];
               }
            }
         }

         // Bonus sums are percentages of a fixed span. bonusSum[2] = 50 adds 30720, making speedMax
         // 276480. The base values are multiples of 4096, like the << 12 velocities.
         this.speedMax += bonusSum[2] * 61440 / 100;
         this.maxSpeed += bonusSum[0] * 20480 / 100;
         this.brakeAccel += bonusSum[1] * -61440 / 100;
         idx = 0;

         for(car = 1; car < driftBySpeed.length; ++car) {
            driftBySpeed[car] = (short)(driftBySpeed[car] - idx * 143 / 100);
         }

         this.playerTopSpeed = this.speedMax;
         this.carWidths = new int[135][];
         AnimSprite.buildProfile(this.player.getFrameData(), this.carWidths, 135, 119);
         frameCoords = this.carWidths;
         // acceleration, top speed and the AI's top speed as stepPhysics and initSlot read them
         baseAccel = this.maxSpeed;
         this.maxSpeed = this.speedMax;
         speedLimit = this.playerTopSpeed;
         this.bikeImages = null;
         this.sheetName = null;
      }

   }

   protected final void changeState(int newState) {
      int oldState = this.currentState;
      this.currentState = newState;
      raceState = newState;
      int state = this.currentState;
      switch(state) {
      case 2:
         if(this.selectedMode == 1) {
            this.cursor[0] = (short)defaultIndex;
         } else {
            this.cursor[0] = 0;
         }

         // Debug runs race the player alone from place 0 and clear the distance records below.
         if(this.debugMode) {
            this.cursor[0] = 0;
            this.carCount = 1;
            chosenLaps = -1;
         }

         this.player.getFrameBounds(0, this.bounds, 0);
         int width = this.bounds[2];
         int scale = playerDepth;
         int half = viewSize >> 1;
         int left = toScreenX(half, scale);
         // dropOffset is 90% of the player frame's projected width at half of viewSize. A
         // projected span of 60 gives 54.
         this.dropOffset = 9 * (toScreenX(half + width, scale) - left) / 10;
         this.collisionRange = this.dropOffset;
         // the collision box
         this.carWidth = this.carLength = this.dropOffset;
         this.renderPreview();
         this.initRecentPlaces();
         // Indexed by skillLevel, which must stay within 0..4.
         short[] skillBonus = new short[]{0, 2, 4, 5, 6};
         this.aiDelay = 20000;
         baseCount = 3686400;
         this.pitSpeedPercent = 90 + skillBonus[skillLevel];

         int dst;
         for(dst = 1; dst < this.carCount; ++dst) {
            this.initSlot(0, dst);
         }

         // With only the player there is no AI car to divide by. With 4 cars, paceSpeed is 307200
         // / 3 = 102400.
         if(this.carCount > 1) {
            paceLine = this.carPos[this.carCount - 2][1];
            paceSpeed = 307200 / (this.carCount - 1);
         }

         this.setState(0);
         this.lastLane = 0;
         this.hitCount = 0;
         this.focusLane = -1;
         if(this.selectedMode == 1) {
            // Mode 1 starts all lane scores at zero. Mode 2 seeds lane 0 from bestTimes[0] and the
            // rest from row raceIndex of bonusTable3.
            for(dst = 0; dst < this.itemGroups; ++dst) {
               this.laneScores[dst] = 0;
            }
         } else if(this.selectedMode == 2) {
            this.laneScores[0] = bestTimes[0];

            for(dst = 1; dst < this.itemGroups; ++dst) {
               this.laneScores[dst] = this.bonusTable3[this.raceIndex][dst];
            }
         }

         if(this.debugMode) {
            for(dst = 0; dst < 4; ++dst) {
               this.checkpointLanes[dst] = 0;
            }

            for(dst = 0; dst < this.itemGroups; ++dst) {
               this.laneScores[dst] = 0;
            }

            bestDistance = 0;
            this.travelDistance = 0;
         }

         // Rebuilt at every race start, so changes from a previous race do not carry over.
         pitStopTable = new short[][]{{0, 0, 0, 0, 0, 0}, {2000, 3500, 0, 0, 0, 0}, {3000, 4000, 2500, 2000, 0, 0}, {4000, 4500, 3000, 2500, 2000, 1500}, {5000, 5000, 3500, 3000, 2500, 2000}, {6000, 5500, 4000, 3500, 3000, 2500}};
         this.lapCount = 0;
         // pendingBonus and lastPosition get bonusValue only when the roll falls below
         // bonusChance.
         if(randomRange(0, 100) >= this.bonusChance) {
            this.pendingBonus = 0;
            this.lastPosition = 0;
         } else {
            this.lastPosition = this.pendingBonus = this.bonusValue;
         }

         // randomRange is called only for a positive span; otherwise nextCheck is exactly
         // baseCount2.
         int range = this.checkpointLap - this.baseCount2;
         int base = this.baseCount2;
         int extra;
         if(range > 0) {
            extra = randomRange(0, range);
         } else {
            extra = 0;
         }

         this.nextCheck = base + extra;
         this.activeRow = 0;
         // The camera starts playerDepth units behind the player's position.
         this.baseTime = -playerDepth + this.carPos[0][1];
         cameraY = this.baseTime;
         this.farScroll = 0 << 12;
         this.nearScroll = 0 << 12;
         this.bumpCount = 0;
         this.selectedRow = -1;
         this.initParticles();
         if(this.selectedMode != 2) {
            this.resetMenu();
            int worse = 0;
            int total = this.recentPlaces.length;
            int second = 0;
            int third = 0;
            int first = 0;

            for(int i = 0; i < this.recentPlaces.length; ++i) {
               if(this.recentPlaces[i] == 0) {
                  ++first;
               } else if(this.recentPlaces[i] == 1) {
                  ++second;
               } else if(this.recentPlaces[i] == 2) {
                  ++third;
               } else {
                  ++worse;
               }
            }

            // Rate the recent finishing places and adjust the skill rating
            int avg = (first * 400 + second * 200 + third * 100 + worse * -200) / total;
            int delta;
            if(avg >= 205) {
               delta = 70;
            } else if(avg >= 155) {
               delta = 30;
            } else if(avg >= 115) {
               delta = 25;
            } else if(avg >= 80) {
               delta = -40;
            } else {
               delta = -70;
            }

            // Keeping skillRating within 0..499 keeps skillLevel within 0..4, the index range of
            // skillBonus above.
            if((skillRating += delta) < 0) {
               skillRating = 0;
            }

            if(skillRating >= 500) {
               skillRating = 499;
            }

            skillLevel = skillRating / 100;
            if(this.inCareer) {
               int diff;
               // Compares playerPoints with the cost of entry 0 of the selection list, or entry 1
               // when findSelectedIndex returns 0.
               if(0 != this.findSelectedIndex()) {
                  diff = this.playerPoints() - this.seasonPoints[this.getSelectionList(true)[0]];
               } else {
                  diff = this.playerPoints() - this.seasonPoints[this.getSelectionList(true)[1]];
               }

               int adjust;
               if(diff < -40) {
                  adjust = -3;
               } else if(diff < -30) {
                  adjust = -2;
               } else if(diff < -20) {
                  adjust = -1;
               } else if(diff < 10) {
                  adjust = 0;
               } else if(diff < 15) {
                  adjust = 1;
               } else if(diff < 20) {
                  adjust = 2;
               } else {
                  adjust = 3;
               }

               // The inCareer adjustment can push skillLevel outside 0..4, so it is clamped
               // again. A diff of -35 gives -2.
               if((skillLevel += adjust) >= 0) {
                  if(skillLevel > 4) {
                     skillLevel = 4;
                  }
               } else {
                  skillLevel = 0;
               }
            }
         }

         this.playerLap = -1;
         this.currentLap = -1;
         resetShake();
         // The command cycles 5, 6, 7 across races. -1 means none has been set yet, so it starts
         // at 6; any other value is kept.
         if(this.raceTune != -1) {
            if(this.raceTune == 5) {
               this.raceTune = 6;
            } else if(this.raceTune == 6) {
               this.raceTune = 7;
            } else if(this.raceTune == 7) {
               this.raceTune = 5;
            }
         } else {
            this.raceTune = 6;
         }

         zoom = 40960;
         this.updateCars(143);
         this.messageTime = 0;
         this.dialogText = null;
         this.shakeTimer2 = 0;
         this.glowTimer = 0;
         this.checkpointState = -2;
         this.boostTimer = 0;
         this.tickCount = 0;
         this.bonusOffset = 0;
         this.timeLeft = 600000;
         this.gameOver = false;
         this.lapTimer = Integer.MIN_VALUE;
         if(this.selectedMode == 2) {
            this.bestLapTime = savedScore;
         } else {
            this.bestLapTime = 0;
         }

         this.softKeyLeft = this.captionNone;
         this.softKeyRight = null;
         this.lightState = -1;
         this.stateTimer = 900;
         this.countdownTimer = 1000;
         break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         // lightState is state - 5, so state 5 gives 0 and plays no sound; states 3 and 4 give
         // negative ids. Each of these states adds 900 to stateTimer.
         if((this.lightState = state - 5) != 0) {
            this.playSound(4, state);
         }

         this.stateTimer += 900;
         return;
      case 9:
         // State 9 acts only when entered from state 8; from any other state nothing changes.
         if(oldState == 8) {
            this.lightState = 0;
            this.stateTimer += 1400;
            this.playSound(3, state);
            this.menuActive = false;
            this.savedLevel = this.currentLevel;
            this.setState(2);

            for(int car = 1; car < this.carCount; ++car) {
               // AI cars up to 221184 ahead get mode 2. Cars more than 20480 but less than 81920
               // behind get mode 3. All others get mode 1.
               if(this.carPos[car][1] - this.carPos[0][1] < 221184 && this.carPos[car][1] > this.carPos[0][1]) {
                  this.initSlot(2, car);
               } else if(this.carPos[0][1] - this.carPos[car][1] < 81920 && this.carPos[car][1] < this.carPos[0][1] - 20480) {
                  this.initSlot(3, car);
               } else {
                  this.initSlot(1, car);
               }
            }

            this.countdownTimer = 1000;
            return;
         }
         break;
      case 10:
         if(this.selectedMode == 2) {
            this.bestLapTime = bestTimes[0] - 1000;
         }

         this.saveScore();

         // Shifts the place history one step older; the oldest entry is dropped, and the newest
         // place goes to index 0, capped at 3.
         for(int i = this.recentPlaces.length - 1; i >= 1; --i) {
            this.recentPlaces[i] = this.recentPlaces[i - 1];
         }

         if(this.cursor[0] <= 3) {
            this.recentPlaces[0] = this.cursor[0];
         } else {
            this.recentPlaces[0] = 3;
         }

         // A command of -1 means no sound was started for this race.
         if(this.raceTune != -1 && this.soundOn) {
            this.stopSound(this.raceTune);
         }

         // Places are 0-based, so 3 and above mean fourth or worse. The default case below prints
         // place + 1.
         if(this.cursor[0] >= 3) {
            this.playSound(1, 1);
         } else {
            this.playSound(2, 1);
         }

         this.holdTimer = this.touchesMask(16416)?1:0;
         this.dialogText = new char[2][];
         if(this.cursor[0] <= 2) {
            this.dialogText[0] = this.text(134);
         } else {
            this.dialogText[0] = this.text(135);
         }

         short place = this.cursor[0];
         switch(place) {
         case 0:
            this.dialogText[1] = this.text(136);
            break;
         case 1:
            this.dialogText[1] = this.text(137);
            break;
         case 2:
            this.dialogText[1] = this.text(138);
            break;
         default:
            this.dialogText[1] = concat((new StringBuffer()).append("").append(place + 1).toString().toCharArray(), this.text(139));
         }

         this.messageTime = 7000;
         return;
      case 12:
         this.saveScore();
         // Shows scoreLevel() + 1 out of 18, then the time difference from bestTimes[0].
         this.setDialogText(new StringBuffer().append(new String(this.text(158))).append("\n").append(this.scoreLevel() + 1).append("/").append(18).append("\n").append(new String(formatTime(savedScore - bestTimes[0], this.charBuf, true))).toString().toCharArray(), 7000, (char[][])null, 0);
         this.awardBonus(2);
         return;
      default:
         break;
      }

   }

    // Moves the other cars (indices 1 .. carCount - 1) by one frame step.
    protected final void updateOpponents() {
        // With only car 0 there is nothing to move. driftMode 0 freezes the others, 1 runs the
        // full behaviour states, and any other value runs the simple catch-up loop at the end.
        if (carCount > 1) {
            if (driftMode == 0) return;
            int i;
            if (driftMode == 1) {
                int gapValue;
                for (int i2 = 1; i2 < carCount; i2++) {
                    // Snapshot taken before the loop below changes carPos, so the previous
                    // positions stay consistent for the whole step.
                    copyVec2(carPos[i2], carPrevPositions[i2]);
                }
                final int firstCar = findIndex(0, false);
                final int lastCar = findIndex(carCount - 1, true);
                int paceNow;
                if (firstCar >= 0 && lastCar >= 0) {
                    // The pace comes from maxSpeed only when the two cars found by findIndex are
                    // at least 3686400 apart (900 × 4096). Otherwise a fixed 122880 is used.
                    if (carPos[firstCar][1] - carPos[lastCar][1] >= 3686400) {
                        paceNow = this.maxSpeed;
                        int skillFactor = 4 + skillLevel / 2;
                        if (cursor[0] != 0) {
                            // carCount rounded down to a multiple of the table length. For 10 cars
                            // and 4 rows, rankedCars = 8, so each row covers 2 ranks and ranks 8 and 9
                            // take the last row.
                            final int rankedCars = carCount - carCount % levelTable.length;
                            int index = levelTable[levelTable.length - 1][3];
                            if (cursor[0] < rankedCars) {
                                index = levelTable[cursor[0] / (rankedCars / levelTable.length)][3];
                            }
                            // The factor is (4 + skillLevel / 2 + row value) / 10. For
                            // skillLevel = 2 and a row value of 3 this gives 8 / 10, i.e. 80% of
                            // maxSpeed.
                            paceNow = paceNow * (skillFactor + index) / 10;
                        }
                    } else {
                        paceNow = 122880;
                    }
                } else {
                    paceNow = 122880;
                }
                paceSpeed = paceNow;
                // The pace line moves by paceSpeed × 0.143 each step. At 122880 that is 17571 per
                // step.
                paceLine += paceSpeed * 143 / 1000;
                final int aiCount = carCount - 1;
                // Targets are re-rolled every 20000 / 143, about 140 steps.
                if (aiDelay <= 0) {
                    aiDelay = 20000;
                    gapValue = 3686400 + randomRange(0, 409600);
                    final int gapUnit = gapValue / aiCount;
                    baseCount = gapValue;
                    for (int i3 = 1; i3 < 4; i3++) {
                        // The random extra is drawn in whole units of 4096 up to 2 × gapUnit. Cars 1 to
                        // 3 are spread by index, so car 1 gets the largest base offset.
                        gapValue = (aiCount - i3) * gapUnit + (randomRange(0, gapUnit << 1 >> 12) << 12);
                        targetGaps[i3] = gapValue;
                    }
                    for (int i4 = 4; i4 < carCount; i4++) {
                        gapValue = randomRange(0, gapUnit << 1 >> 12) << 12;
                        // From car 4 on, the spacing follows each car's cursor rank instead of its
                        // index. A lower rank puts the target further ahead.
                        targetGaps[i4] = (aiCount - cursor[i4]) * gapUnit + gapValue;
                    }
                } else {
                    aiDelay -= 143;
                }
                if (cursor[0] > 0) {
                    prevCarAhead = carAhead;
                    carAhead = findIndex(cursor[0] - 1, true);
                }
                if (cursor[0] < carCount - 1) {
                    prevCarBehind = carBehind;
                    carBehind = findIndex(cursor[0] + 1, true);
                } else {
                    carBehind = -1;
                }
                // A different car now follows carAhead, so the dodge flags are cleared before
                // that car uses them.
                if (prevCarAhead != carAhead) {
                    clearDodge();
                }
                if (prevCarBehind != carBehind) {
                    // A new carBehind restarts the pit logic in state 4, which picks a fresh
                    // countdown from pitStopTable.
                    aiState = 4;
                }
                i = 1;
                // Reset every step. State 2 counts its cars with stuckCount.
                stuckCount = 0;
                while (i < carCount) {
                    int moveStep = 0;
                    boolean steered = false;
                    switch (carBehaviour[i]) {
                        case 1: {
                            if (i != carAhead) {
                                final int carY = carPos[i][1];
                                final int targetY = paceLine + targetGaps[i];
                                boolean inWindow;
                                // Inside a ±40960 window around its target the car simply holds
                                // the pace speed.
                                if (targetY - 40960 <= carY && carY <= targetY + 40960) {
                                    inWindow = true;
                                } else {
                                    inWindow = false;
                                }
                                if (inWindow) {
                                    trackSpeeds[i] = paceSpeed;
                                } else if (carPos[i][1] >= paceLine + targetGaps[i]) {
                                    if (carPos[i][1] > paceLine + targetGaps[i]) {
                                        // Ahead of the window the car drops to 80% of the pace.
                                        // Behind it, the car accelerates.
                                        trackSpeeds[i] = 80 * paceSpeed / 100;
                                    }
                                } else {
                                    // The acceleration factor starts at 4096 and loses 585 per
                                    // speedBand step. At band 7 it falls to 1.
                                    moveStep = fixedMul(carAccel[i], 4096 - 585 * speedBand(trackSpeeds[i]));
                                }
                            } else {
                                // The focused car ignores its target and runs at pitSpeedPercent
                                // of car 0's speed.
                                trackSpeeds[i] = pitSpeedPercent * trackSpeeds[0] / 100;
                            }
                            trackSpeeds[i] += moveStep * 143 / 1000;
                            // The cap is applied after the acceleration is added, so no step can
                            // leave the car above speedCaps[i].
                            if (trackSpeeds[i] > speedCaps[i]) {
                                trackSpeeds[i] = speedCaps[i];
                            }
                            carPos[i][1] += trackSpeeds[i] * 143 / 1000;
                            if (carPos[i][1] - carPos[0][1] < 221184 && carPos[i][1] > carPos[0][1]) {
                                initSlot(2, i);
                            }
                            // Only cars that fell between 20480 and 81920 behind car 0 are passed
                            // to initSlot(3, i).
                            if (carPos[0][1] - carPos[i][1] < 81920 && carPos[i][1] < carPos[0][1] - 20480) {
                                initSlot(3, i);
                            }
                            break;
                        }
                        case 2: {
                            final int carY = carPos[i][1];
                            final int[] array = new int[5];
                            final int playerSegLength = getCurrentValue();
                            final int aheadOfPlayer = carY - carPosition()[1];
                            final int playerSegLeft = playerSegLength - baseTime;
                            int activeRow = this.activeRow;
                            // Walks frameSequence forward from activeRow, wrapping at the end and
                            // subtracting each segment length, to find the row the car is on.
                            // array[0] ends as the distance left to that row's end. Only the local
                            // copy of activeRow moves.
                            if (aheadOfPlayer >= playerSegLeft) {
                                int overshoot = aheadOfPlayer - playerSegLeft;
                                while (overshoot > 0) {
                                    if (++activeRow == frameSequence.length) {
                                        activeRow = 0;
                                    }
                                    overshoot -= segmentLengths[frameSequence[activeRow]];
                                }
                                array[0] = -overshoot;
                            } else {
                                array[0] = playerSegLeft - aheadOfPlayer;
                            }
                            byte segType = frameSequence[activeRow];
                            final int curveIndex = getCategoryIndex(segType);
                            final int category = getCategory(segType);
                            if (++activeRow == frameSequence.length) {
                                activeRow = 0;
                            }
                            segType = frameSequence[activeRow];
                            final int nextCurveIndex = getCategoryIndex(segType);
                            final int nextCategory = getCategory(segType);
                            final int n = array[0];
                            steered = false;
                            stuckCount++;
                            int accelNow;
                            // Only the first four state-2 cars in index order accelerate in a
                            // step. The fifth and later ones decelerate at -8192.
                            if (stuckCount < 5) {
                                accelNow = fixedMul(carAccel[i], 4096 - 585 * speedBand(trackSpeeds[i]));
                            } else {
                                accelNow = -8192;
                            }
                            moveStep = accelNow * 143 / 1000;
                            trackSpeeds[i] += moveStep;
                            if (trackSpeeds[i] > speedCaps[i]) {
                                trackSpeeds[i] = speedCaps[i];
                            }
                            // Speed floor for state 2, so these cars never stall.
                            if (trackSpeeds[i] < 20480) {
                                trackSpeeds[i] = 20480;
                            }
                            // Holds only when both the current row and the next row have a
                            // category, and the next row is at most 221184 away.
                            if (curveIndex != -1 && curveIndex != -1 && nextCurveIndex != -1 && nextCurveIndex != -1 && (nextCurveIndex == -1 || nextCurveIndex == -1 || n <= 221184)) {
                                final int capSixth = speedCaps[i] / 6;
                                // Caps speed at category sixths of speedCaps[i]. With a cap of
                                // 245760, capSixth = 40960, category 3 gives 122880, and skillLevel >
                                // 2 adds 16384.
                                int curveCap = capSixth * category;
                                if (skillLevel > 2) {
                                    curveCap += (capSixth << 1) / 5;
                                }
                                if (trackSpeeds[i] > curveCap) {
                                    // Subtracting twice this step's gain turns the acceleration
                                    // into an equal braking step.
                                    trackSpeeds[i] -= moveStep << 1;
                                }
                                carPos[i][1] += trackSpeeds[i] * 143 / 1000;
                            } else {
                                moveStep = trackSpeeds[i] * 143 / 1000;
                                carPos[i][1] += moveStep;
                                if (carAhead == i) {
                                    // actionState is stored even when the rest of the condition
                                    // fails, and the switch below reads it.
                                    if ((actionState = computeLevel()) != 0 && computeDirection() == 0 && trackSpeeds[0] > 139264) {
                                        if (carAhead == prevCarAhead) {
                                            if (boostElapsed <= 0) {
                                                overtakeTimer += 143;
                                            } else {
                                                overtakeTimer = 0;
                                            }
                                        } else {
                                            overtakeTimer = 0;
                                        }
                                        // overtakeTimer grows by 143 per step, so passing 810
                                        // takes six steps in a row (858).
                                        if (overtakeTimer > 810 && trackSpeeds[0] > 122880) {
                                            trackSpeeds[i] = pitSpeedPercent * trackSpeeds[0] / 100;
                                        }
                                    }
                                    // A car within collisionRange of car 0 along the track clears
                                    // the dodge and sets actionState to -1, which the switch
                                    // ignores.
                                    if (carPos[i][1] < carPos[0][1] + collisionRange && carPos[i][1] > carPos[0][1] - collisionRange) {
                                        clearDodge();
                                        actionState = -1;
                                    }
                                    switch (actionState) {
                                        case 4:
                                        case 5: {
                                            // dodgeDelay = 560 holds the car for four steps (560
                                            // → 417 → 274 → 131 → -12) before it steers.
                                            if (brakingPhase && dodgeDelay > 0) {
                                                dodgeDelay -= 143;
                                                break;
                                            }
                                            if (carPos[i][0] >= carPos[0][0] - laneTolerance) {
                                                if (carPos[i][0] > carPos[0][0] + laneTolerance) {
                                                    if (brakingPhase) {
                                                        angles[i] -= 351;
                                                        carPos[i][0] += fixedMul(moveStep, sinApprox(angles[i]));
                                                        steered = true;
                                                        break;
                                                    }
                                                    brakingPhase = true;
                                                    dodgeDelay = 560;
                                                    break;
                                                } else {
                                                    brakingPhase = false;
                                                    break;
                                                }
                                            } else {
                                                if (brakingPhase) {
                                                    angles[i] += 351;
                                                    carPos[i][0] += fixedMul(moveStep, sinApprox(angles[i]));
                                                    steered = true;
                                                    break;
                                                }
                                                brakingPhase = true;
                                                dodgeDelay = 560;
                                                break;
                                            }
                                        }
                                        case 1:
                                            if (dodgeRight) {
                                                if (carPos[i][0] < dodgeTarget) {
                                                    angles[i] += 351;
                                                    carPos[i][0] += fixedMul(moveStep, sinApprox(angles[i]));
                                                    steered = true;
                                                }
                                            }
                                            else if (!dodgeLeft) {
                                                if (carPos[i][0] >= carPos[0][0] - laneTolerance) {
                                                    if (carPos[i][0] > carPos[0][0] + laneTolerance) {
                                                        // stepAngle's result becomes the lateral target
                                                        // dodgeTarget. Later steps steer toward it until
                                                        // carPos[i][0] reaches it.
                                                        dodgeTarget = stepAngle(i, moveStep, true, 21845);
                                                        steered = true;
                                                        dodgeLeft = true;
                                                    }
                                                } else {
                                                    steered = true;
                                                    dodgeTarget = stepAngle(i, moveStep, false, 21845);
                                                    dodgeRight = true;
                                                }
                                            } else {
                                                if (carPos[i][0] > dodgeTarget) {
                                                    angles[i] -= 351;
                                                    carPos[i][0] += fixedMul(moveStep, sinApprox(angles[i]));
                                                    steered = true;
                                                }
                                            }
                                            break;
                                        case 2:
                                        case 3: {
                                            int turnCount;
                                            if (actionState == 2) {
                                                turnCount = 1;
                                            } else {
                                                turnCount = 2;
                                            }
                                            int shiftRight;
                                            // dodgeRight steers toward larger lateral values and
                                            // dodgeLeft toward smaller ones. Each branch also limits
                                            // how far it may go relative to car 0.
                                            if (dodgeRight && clampValue(Math.min(dodgeTarget - laneTolerance, carPos[0][0])) > carPos[i][0]) {
                                                angles[i] += 351;
                                                shiftRight = fixedMul(moveStep, sinApprox(angles[i]));
                                                // A step larger than laneTolerance is replaced by
                                                // half of it.
                                                if (shiftRight > laneTolerance) {
                                                    shiftRight = laneTolerance / 2;
                                                }
                                                carPos[i][0] += shiftRight;
                                                steered = true;
                                            }
                                            int shiftLeft;
                                            if (dodgeLeft && clampValue(Math.max(dodgeTarget + laneTolerance, carPos[0][0])) < carPos[i][0]) {
                                                angles[i] -= 351;
                                                shiftLeft = fixedMul(moveStep, sinApprox(angles[i]));
                                                if (shiftLeft < -laneTolerance) {
                                                    shiftLeft = -laneTolerance / 2;
                                                }
                                                steered = true;
                                                carPos[i][0] += shiftLeft;
                                            }
                                            // Starting a dodge to one side clears the other side's
                                            // flag, so only one direction is active.
                                            if (carPos[i][0] < carPos[0][0] - laneTolerance && !dodgeRight) {
                                                dodgeTarget = stepAngle(i, moveStep, false, turnCount * 21845);
                                                dodgeRight = true;
                                                dodgeLeft = false;
                                                steered = true;
                                                break;
                                            }
                                            if (carPos[i][0] > carPos[0][0] + laneTolerance && !dodgeLeft) {
                                                dodgeTarget = stepAngle(i, moveStep, true, turnCount * 21845);
                                                dodgeLeft = true;
                                                steered = true;
                                                dodgeRight = false;
                                            }
                                            break;
                                        }
                                    }
                                }
                                // Beyond ±32768 laterally the steering is dropped, so the angle
                                // relaxes back toward 0 below.
                                if (carPos[i][0] >= 32768 || carPos[i][0] <= -32768) {
                                    steered = false;
                                }
                                clampState(i, 214, true);
                            }
                            if (curveIndex != -1 && curveIndex != -1) {
                                // 351351 / 1000 = 351 per step. An even category index turns
                                // positive and an odd one turns negative.
                                angles[i] += (curveIndex % 2 * -2 + 1) * 351351 / 1000;
                                clampAngle(i, 107);
                            }
                            else if (!steered) {
                                // With no steering this step, the angle eases toward 0 by 351 and
                                // is clamped so it never crosses zero.
                                if (angles[i] > 0) {
                                    angles[i] -= 351;
                                    if (angles[i] < 0) {
                                        angles[i] = 0;
                                    }
                                }
                                else if (angles[i] < 0) {
                                    angles[i] += 351;
                                    if (angles[i] > 0) {
                                        angles[i] = 0;
                                    }
                                }
                            }
                            // The distance limits that hand a car to initSlot match those used in
                            // state 1: 221184 ahead and 20480 behind.
                            if (carPos[i][1] - carPos[0][1] >= 221184) {
                                initSlot(1, i);
                            }
                            if (carPos[i][1] < carPos[0][1] - 20480) {
                                if (i == prevCarBehind) {
                                    aiState = 5;
                                }
                                initSlot(3, i);
                            }
                            carSprites[i].setAnimation(frameFromAngle(angles[i]), 1, 0, true);
                            break;
                        }
                        case 3: {
                            if (i == carBehind && aiState == 0) {
                                trackSpeeds[i] = trackSpeeds[0];
                            }
                            moveStep = trackSpeeds[i] * 143 / 1000;
                            carPos[i][1] += moveStep;
                            if (carBehind == i && carPos[i][1] < carPos[0][1] - 20480) {
                                switch (aiState) {
                                    case 0: {
                                        if (pitCountdown <= 0) {
                                            aiState = 1;
                                            break;
                                        }
                                        pitCountdown -= 143;
                                        break;
                                    }
                                    case 1: {
                                        // State 1 pins the car 20480 behind car 0 at 24576 above
                                        // car 0's speed, until curvePull is nonzero.
                                        if (curvePull(steerSpeed) != 0) {
                                            // The wait lasts twice the chosen pit duration and
                                            // counts down 143 per step in state 3.
                                            pitTimer = 2 * pitDuration;
                                            aiState = 3;
                                        }
                                        carPos[i][1] = carPos[0][1] - 20480;
                                        trackSpeeds[i] = trackSpeeds[0] + 24576;
                                        if (trackSpeeds[i] > speedCaps[i]) {
                                            trackSpeeds[i] = speedCaps[i];
                                            break;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        pitTimer = 2 * pitDuration;
                                        aiState = 3;
                                        break;
                                    }
                                    case 3: {
                                        if (pitTimer > 0) {
                                            pitTimer -= 143;
                                            break;
                                        }
                                        aiState = 0;
                                        break;
                                    }
                                    case 4: {
                                        final int levelRow = computeLevel();
                                        int speedRow;
                                        // paceNow is the pace computed above, equal to
                                        // paceSpeed. Bands: under 40%, 40–50,
                                        // 50–60, 60–75, 75–85, and 85% or more of it.
                                        if (trackSpeeds[0] >= 40 * paceNow / 100) {
                                            if (trackSpeeds[0] >= 50 * paceNow / 100) {
                                                if (trackSpeeds[0] >= 60 * paceNow / 100) {
                                                    if (trackSpeeds[0] >= 75 * paceNow / 100) {
                                                        if (trackSpeeds[0] >= 85 * paceNow / 100) {
                                                            speedRow = 5;
                                                        }
                                                        else {
                                                            speedRow = 4;
                                                        }
                                                    }
                                                    else {
                                                        speedRow = 3;
                                                    }
                                                }
                                                else {
                                                    speedRow = 2;
                                                }
                                            }
                                            else {
                                                speedRow = 1;
                                            }
                                        }
                                        else {
                                            speedRow = 0;
                                        }
                                        pitCountdown = pitStopTable[speedRow][levelRow];
                                        // A zero entry keeps aiState at 4, so the lookup repeats
                                        // next step.
                                        if (pitCountdown != 0) {
                                            pitDuration = pitCountdown;
                                            aiState = 0;
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                            if (carPos[i][1] >= carPos[0][1] - 20480) {
                                if (i == carBehind) {
                                    if (aiState != 1) {
                                        int aimX;
                                        if (trackSpeeds[0] > 0) {
                                            // The positive-speed check keeps the division by zero
                                            // out. Slower speeds look further ahead: paceNow
                                            // 122880 and speed 61440 give stepsAhead = 2.
                                            final int stepsAhead = 1 + paceNow / (trackSpeeds[0] << 1);
                                            aimX = carPos[0][0] + fixedMul(stepsAhead * steerSpeed, sinApprox(angles[0]));
                                        } else {
                                            aimX = carPos[0][0];
                                        }
                                        // The car is placed 32768 to the opposite side of the
                                        // projected point.
                                        if (aimX <= 0) {
                                            carPos[i][0] = aimX + 32768;
                                        }
                                        else {
                                            carPos[i][0] = aimX - 32768;
                                        }
                                        clampState(i, 214, true);
                                    }
                                    aiState = 4;
                                }
                                initSlot(2, i);
                            }
                            if (carPos[0][1] - carPos[i][1] > 81920) {
                                if (i == carBehind) {
                                    aiState = 4;
                                }
                                initSlot(1, i);
                                break;
                            }
                            break;
                        }
                        case 4: {
                            // 17571 is 122880 × 143 / 1000. State 4 slows by that each step down
                            // to 65536 while drifting sideways along its angle.
                            trackSpeeds[i] -= 17571;
                            if (trackSpeeds[i] < 65536) {
                                trackSpeeds[i] = 65536;
                            }
                            moveStep = trackSpeeds[i] * 143 / 1000;
                            carPos[i][0] += fixedMul(sinApprox(angles[i]), moveStep);
                            clampState(i, 214, false);
                            carPos[i][1] += moveStep;
                            if (carPos[i][1] < carPos[0][1] - 20480) {
                                initSlot(3, i);
                            }
                            carSprites[i].setAnimation(frameFromAngle(angles[i]), 1, 0, true);
                            break;
                        }
                    }
                    i++;
                }
                // Frames advance only after every setAnimation call in this step, so a new
                // animation shows at once.
                for (int j = 1; j < carCount; ++j) {
                    carSprites[j].update();
                }
            } else {
                for (int k = 1; k < carCount; ++k) {
                    int catchUpAccel;
                    if (carPos[k][1] > carPos[0][1]) {
                        catchUpAccel = 40960;
                    } else {
                        catchUpAccel = -102400;
                    }
                    // Cars ahead of car 0 gain 5857 per step and cars behind lose 14643. Both are
                    // then kept between 65536 and speedCaps[k].
                    trackSpeeds[k] += catchUpAccel * 143 / 1000;
                    if (trackSpeeds[k] < 65536) {
                        trackSpeeds[k] = 65536;
                    }
                    if (trackSpeeds[k] > speedCaps[k]) {
                        trackSpeeds[k] = speedCaps[k];
                    }
                    clampAngle(k, 107);
                    carPos[k][1] += trackSpeeds[k] * 143 / 1000;
                    if (carPos[k][1] >= carPos[0][1]) {
                        // The sign of the current column offset picks the frame: positive 8, zero
                        // 2, negative 3.
                        final int curveRadius = columnOffsets[currentTileIndex()];
                        int frameId;
                        if (curveRadius >= 0) {
                            if (curveRadius > 0) {
                                frameId = 8;
                            } else {
                                frameId = 2;
                            }
                        } else {
                            frameId = 3;
                        }
                        carSprites[k].setAnimation(frameId, 1, 0, true);
                        carSprites[k].update();
                    }
                }
            }
        }
    }

    // Advances speed, steering, nitro and animation of the player's car by one tick.
    private void stepPhysics() {

        int speedCap = this.maxSpeed;

        switch (computeDirection()) {
            case 0:
                speedCap = this.maxSpeed;
                break;
            case 1:
                speedCap = 94208;
                break;
            case 2:
                speedCap = 65536;
                break;
            case 3:
                speedCap = 139264;
                break;
            case 4:
                speedCap = 245760;
                break;
            default:
                break;
        }

        int acceleration = 0;
        int leanAnim = 2;
        int steer = 0;
        int action = 0;
        if (crashed || hitsMask(65792)) {
            if (angles[0] >= -107 && angles[0] <= 107 && driftMode == 1)
                action = 2;

            if (driftMode == 1)
                acceleration = this.brakeAccel;
            else if (trackSpeeds[0] <= 65536) {
                trackSpeeds[0] = 65536;
                acceleration = 0;
            } else
                acceleration = -40960;
        } else {
            if (hitsMask(32772) || (autoThrottle && throttleEngaged)) {
                throttleEngaged = true;
                int factor = 4096 - 585 * gSpeed;
                acceleration = fixedMul(baseAccel, factor);
            }
        }
        backTimer += 143;

        if (boostActive == 1) {
            boostElapsed += 143;
            if (boostElapsed > 4000) {
                boostElapsed = 4000;
                boostActive = 0;
            }
        }
        // Energy regains 4 (6 while boostActive is 1) once more than 1000 ms have gathered, i.e.
        // every 7 ticks (7*143 = 1001). The check comes before the add, so energy can end above
        // 100.
        if (backTimer > 1000 && energy < 100) {
            energy += boostActive == 1 ? 6 : 4;
            backTimer = 0;
        }
        if (hitsMask(16416) && energy > 0 && player.getState()[9] != -1 && angles[0] >= -107 && angles[0] <= 107) {
            // True only on the first tick of a nitro burst, because nitroTimer is zeroed whenever
            // nitro is not held.
            charging = nitroTimer == 0;
            nitroTimer += 143;
            if (energy > 0) energy -= 5;

            int power;
            // Nitro power ramps in over the first 1000 ms, e.g. 49152*143/1000 = 7028 on the first
            // tick, and reaches the full 49152 on the seventh.
            if (nitroTimer <= 1000) power = 49152 * nitroTimer / 1000;
            else power = 49152;
            // This overrides an action of 2 set above, so nitro takes precedence over that
            // sequence.
            action = 1;
            throttleEngaged = true;
            acceleration += power;

        } else {
            charging = false;
            nitroTimer = 0;
        }
        if (trackSpeeds[0] > 122880) {
            int absAngle = angles[0] > 0 ? angles[0] : -angles[0];
            if (absAngle > 107) {
                // Above 122880, large angles brake. The band is (|angle|-107)/214, and only bands
                // from 1 up apply, e.g. |angle| 535 gives accelCurve[2].
                int brakeBand = (absAngle - 107) / 214;
                if (brakeBand > 0) acceleration -= accelCurve[brakeBand];
            }
        }
        // Converts a per-second rate into one 143 ms tick, e.g. an acceleration of 40960 gives
        // 40960*143/1000 = 5857.
        int delta = acceleration * 143 / 1000;
        // If this tick would reach or pass the speed cap, a deceleration is used instead. With a
        // negative deceleration, delta is limited to the gap to the cap. Example: cap 94208, speed
        // 100000, deceleration -40960 gives delta -5857, but the gap is -5792, so the speed lands
        // exactly on the cap.
        if (trackSpeeds[0] + delta >= speedCap) {
            int remaining = speedCap - trackSpeeds[0];
            int deceleration = this.brakeAccel;
            if (!isFinished()) {
                if (computeDirection() == 1)
                    deceleration = -40960;
                else if (computeDirection() == 3)
                    deceleration = -20480;
            } else
                deceleration = -122880;
            delta = deceleration * 143 / 1000;
            if (remaining >= delta)
                delta = remaining;
        }
        trackSpeeds[0] += delta;
        if (trackSpeeds[0] < 0) trackSpeeds[0] = 0;
        steerSpeed = trackSpeeds[0] * 143 / 1000;

        if (trackSpeeds[0] > 0) {
            int absAngle = angles[0] >= 0 ? angles[0] : -angles[0];
            int slot = (absAngle - 107) / 214;
            steer = (!hitsMask(131088) ? 0 : -1) + (hitsMask(262208) ? 1 : 0);
            if (steer != 0) {
                // Turning further out is allowed only when speed reaches indexTable's threshold
                // for the current angle band. Turning back towards zero is always allowed.
                if (slot >= 0 && trackSpeeds[0] >= indexTable[slot] || angles[0] * steer < 0) {
                    // backMax counts the time since the last outward turn. After more than 310 ms
                    // with no steer input (three ticks), the angle returns by 351 per tick and
                    // stops at zero.
                    if (steer * angles[0] > 0) backMax = 0;
                    if (steer < 0) angles[0] -= 351;
                    else angles[0] += 351;
                    clampAngle(0, 107);
                    // Steering cancels the action 2 sequence.
                    if (action == 2) {
                        riderPhase = 0;
                        action = 0;
                    }
                }
            } else if (backMax > 310) {
                if (angles[0] > 0) {
                    angles[0] -= 351;
                    if (angles[0] < 0) angles[0] = 0;
                } else if (angles[0] < 0) {
                    angles[0] += 351;
                    if (angles[0] > 0) angles[0] = 0;
                }
                setViewLean(0);
            } else backMax += 143;
            // The enclosing check keeps the speed above zero, so this never divides by zero. The
            // multiplier grows as speed falls; it uses the field maxSpeed, not the local cap.
            int stepsAhead = 1 + this.maxSpeed / (trackSpeeds[0] << 1);
            carPos[0][0] += fixedMul(stepsAhead * steerSpeed, sinApprox(angles[0]));
        }
        // Switches aiState to 2 once the player is within 4096 sideways of carBehind.
        if (aiState == 0 && carPos[0][0] > carPos[carBehind][0] - 4096 && carPos[0][0] < carPos[carBehind][0] + 4096) {
            aiState = 2;
        }
        switch (action) {
            case 0:
                // riderPhase is the animation phase: 0 idle, 1 and 2 the nitro sequence, 4 and 5 the
                // action 2 sequence. Leaving a phase plays its closing animation and goes back to
                // 0.
                switch (riderPhase) {
                    case 0:
                        if (player.getState()[9] != 21 && player.getState()[9] != -1 && player.getState()[9] != 1) {
                            leanAnim = frameFromAngle(angles[0]);
                            // Animations 17 and 18 are kept unless the new lane animation is off
                            // centre.
                            if ((player.getState()[9] == 17 || player.getState()[9] == 18) && leanAnim != 2
                                    || player.getState()[9] != 18 && player.getState()[9] != 17)
                                player.setAnimation(leanAnim, 1, 0, true);

                            if (carBehaviour[0] != 4 && leanAnim == 2 && player.getState()[9] != 18 && player.getState()[9] != 17) {
                                // Picks 18 or 17 by which side the player is on, when the player
                                // is up to 4096 ahead of a slower car.
                                for (int car = 1; car < carCount; car++)
                                    if (carPos[0][1] >= carPos[car][1] && carPos[0][1] - 4096 <= carPos[car][1] && trackSpeeds[0] > trackSpeeds[car]) {
                                        if (carPos[0][0] < carPos[car][0]) {
                                            player.setAnimation(18, 0, 0, true);
                                        } else
                                            player.setAnimation(17, 0, 0, true);
                                    }
                            }
                        }
                        break;
                    case 1:
                    case 2:
                        player.setAnimation(21, 0, 0, true);
                        setViewBounce(0);
                        riderPhase = 0;
                        break;
                    case 4:
                    case 5:
                        player.setAnimation(16, 0, 0, true);
                        riderPhase = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                angles[0] = 0;
                switch (riderPhase) {
                    case 0:
                        player.setAnimation(19, 0, 0, true);
                        riderPhase = 1;
                        break;
                    case 1:
                        player.setAnimation(20, 1, 0, false);
                        riderPhase = 2;
                        break;
                    case 2:
                        if (trackSpeeds[0] > 94208)
                            setViewBounce(3686);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                angles[0] = 0;
                switch (riderPhase) {
                    case 0:
                        player.setAnimation(14, 0, 0, true);
                        riderPhase = 4;
                        break;
                    case 4:
                        player.setAnimation(15, 1, 0, false);
                        riderPhase = 5;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        player.update();
        if (player.getState()[9] == 21 | player.getState()[9] == 1 | player.getState()[9] == 16
                | (player.getState()[9] == 18 || player.getState()[9] == 17)) {
            if (player.getState()[9] != 18 && player.getState()[9] != 17)
                angles[0] = 0;

            riderFrame = leanFrameFor(0);
            if (player.getFlags()[2]) player.setAnimation(leanAnim, 1, 0, true);

        } else riderFrame = leanFrameFor(angles[0]);
        if (carBehaviour[0] == 3 && steer != 0) {
            // Example: angle 351 gives 16384*(1+1) = 32768, and -351 gives -32768.
            setViewLean(16384 * (angles[0] / 214 + (angles[0] > 0 ? 1 : -1)));
        }
        player.update();
    }

    /**
     * Runs one tick of the player's state machine, then the camera, bounds and segment-line
     * checks. The previous position is saved first, before anything moves the car.
     */
    protected final void updateCarPhysics(int t) {
        if (driftMode != 0) {
            carPrevPositions[0][0] = carPos[0][0];
            carPrevPositions[0][1] = carPos[0][1];
            int previousState = carBehaviour[0];
            switch (previousState) {
                case 1: {
                    int acceleration = 0;
                    if (hitsMask(65792))
                        acceleration = brakeAccel;
                    else if (hitsMask(32772) || (autoThrottle && throttleEngaged)) {
                        throttleEngaged = true;
                        acceleration = baseAccel - fixedMul(baseAccel, 585 * gSpeed);
                    } else if (hitsMask(16416)) {
                        throttleEngaged = true;
                        acceleration = baseAccel;
                    }
                    int delta = acceleration * 143 / 1000;
                    trackSpeeds[0] += delta;
                    if (trackSpeeds[0] < 0) trackSpeeds[0] = 0;
                    steerSpeed = trackSpeeds[0] * 143 / 1000;
                    if (trackSpeeds[0] > 0) setState(2);
                    riderFrame = leanFrameFor(angles[0]);
                    this.player.update();
                    break;
                }
                case 3:
                    stepPhysics();
                    if (driftMode == 1) {
                        int pull = curvePull(steerSpeed);
                        carPos[0][0] -= pull;
                        if (pull != 0) {
                            steerTowards(pull);
                            setState(4);
                        } else {
                            if (trackSpeeds[0] == 0) setState(1);
                        }
                    }
                    break;
                case 4: {
                    stepPhysics();
                    int pull = curvePull(steerSpeed);
                    int tile = currentTileIndex();
                    if (tile != lastTile) {
                        lastTile = tile;
                        tileEnterTime = AppMidlet.screen.elapsedTime;
                    }
                    curveAngle = tileCurveAngle;
                    int segmentSize = 307200 / driftBySpeed.length;
                    int cappedSpeed = 307200;
                    int halfSegment = segmentSize / 2;
                    if (trackSpeeds[0] < 307200) cappedSpeed = trackSpeeds[0];
                    // Picks the nearest driftBySpeed entry for the speed. Because speed is capped at
                    // 307200, the index never exceeds length-1. Example with 4 ratios: size 76800,
                    // speed 150000 gives (150000-38400)/76800 = 1.
                    int segment = cappedSpeed >= segmentSize ? (cappedSpeed - halfSegment) / segmentSize : 0;
                    short ratio = driftBySpeed[segment];
                    int sign = curveAngle < 0 ? -1 : 1;
                    int curveDrift = (ratio + (sign * ratio * sinApprox(curveAngle) >> 12)) * sign;
                    // The pull ramps in linearly over 1430 ms (ten ticks) after the tile changes,
                    // because tileEnterTime is reset only at a tile change.
                    int elapsedTime = AppMidlet.screen.elapsedTime - tileEnterTime;
                    if (elapsedTime > 1430) elapsedTime = 1430;
                    int speedEffect = curveDrift * elapsedTime / 1430;
                    if (trackSpeeds[0] > 0)
                        carPos[0][0] += 0 - pull - speedEffect;
                    // steerTowards runs only when the pull changes sign, not on every change in
                    // size.
                    if (lastPull != pull) {
                        if (lastPull * pull < 0) {
                            steerTowards(pull);
                        }
                        lastPull = pull;
                    }
                    if (pull != 0) {
                        if (trackSpeeds[0] == 0) setState(1);
                    } else {
                        setViewDrift(0);
                        curveAngle = 0;
                        setState(3);
                    }
                    break;
                }
                case 5:
                    if ((this.player.getState()[9] == idleAnim || this.player.getState()[9] == animBase) && this.player.getFlags()[2]) {
                        carPos[0][0] = 0;
                        resetGame();
                        setState(1);
                    }
                    steerSpeed = fixedMul(steerSpeed, 3276);
                    this.player.update();
                    break;
                case 6: {
                    // Slows by the same 5857 per tick as a deceleration of 40960 per second, down
                    // to 65536.
                    trackSpeeds[0] -= 5857;
                    if (trackSpeeds[0] < 65536) trackSpeeds[0] = 65536;
                    steerSpeed = trackSpeeds[0] * 143 / 1000;
                    AnimSprite e = this.player;
                    int[] state = e.getState();
                    short[] data = e.getFrameData();
                    // the current animation has reached its last frame
                    if (data[AnimSprite.frameOffset(data) + (state[9] << 1) + 1] - 1 == state[11]) {
                        crashed = true;
                        this.player.setAnimation(2, 1, 0, false);
                        if (curvePull(steerSpeed) != 0) {
                            if (trackSpeeds[0] != 0) setState(4);
                            else setState(1);
                        } else {
                            setViewDrift(0);
                            curveAngle = 0;
                            setState(3);
                        }
                    }
                    this.player.update();
                    break;
                }
                default:
                    break;
            }
            if (carBehaviour[0] != 5 && driftMode == 1) {
                int angle = 0;
                switch (computeDirection()) {
                    case 1:
                        angle = 204;
                        if (effectKind != 2) {
                            effectKind = 2;
                            effectSprite.setAnimation(1, 1, 0, true);
                        }
                        break;
                    case 2:
                        angle = 204;
                        if (effectKind != 1) {
                            effectKind = 1;
                            effectSprite.setAnimation(0, 1, 0, true);
                        }
                        break;
                    case 3:
                        angle = 204;
                        effectKind = 0;
                        break;
                    case 4:
                        angle = 204;
                        effectKind = 0;
                        break;
                    default:
                        effectKind = 0;
                        break;
                }
                if (trackSpeeds[0] == 0)
                    angle = 0;
                if (angle != 0) {
                    if (cameraX > -136 && cameraX < 136)
                        cameraX = angle;
                    else
                        cameraX = fixedMul(cameraX, -3276);
                } else
                    cameraX = 0;

                if (trackSpeeds[0] == 0 && effectKind != 0)
                    effectKind = 0;

                if (effectKind != 0)
                    effectSprite.update();

                if (isFinished()) {

                    // After more than 800 ms (six ticks) while finished at speed above 153600, the
                    // exit state 5 starts.
                    airTime += 143;
                    if (airTime > 800 && trackSpeeds[0] > 153600) {
                        setState(5);
                        this.player.update();
                    }
                } else airTime = 0;

            }
            // Keeps the car within 49152 on either side.
            if (carPos[0][0] > 49152)
                carPos[0][0] = 49152;
            else if (carPos[0][0] < -49152)
                carPos[0][0] = -49152;
            if (previousState != 0)
                gSpeed = speedBand(trackSpeeds[0]);

            int prevY = carPos[0][1];
            carPos[0][1] += steerSpeed;
            // the car has just crossed the next segment line
            if (prevY <= (playerLap + 2) * segmentLength && carPos[0][1] > (playerLap + 2) * segmentLength) {
                if (playerLap >= 0) {
                    // Keeps the old best so an improvement can be detected after the update. The
                    // first time recorded also counts as an improvement.
                    final int prevBest = this.bestLapTime;

                    if (this.bestLapTime != 0) {
                        // In selectedMode 1, the time is the split since the previous crossing; otherwise
                        // it is the total t.
                        if (selectedMode == 1) {
                            this.bestLapTime = Math.min(this.bestLapTime, t - bonusOffset);
                        } else {
                            this.bestLapTime = Math.min(this.bestLapTime, t);
                        }
                    } else {
                        bestDistance = t;
                        this.bestLapTime = t;
                    }
                    bonusOffset = t;
                    if (prevBest > this.bestLapTime || (prevBest == 0 && this.bestLapTime != 0)) {
                        if (selectedMode != 2) {
                            triggerShake(1);
                            // The checkpoint lanes are copied into bonusTable3 before they are
                            // replaced by laneScores; swapping these loops would save the new
                            // values twice.
                            for (int i = 0; i < 4; i++)
                                bonusTable3[raceIndex][i] = checkpointLanes[i];
                            for (int i = 0; i < 4; i++)
                                checkpointLanes[i] = laneScores[i];
                        } else {
                            if (this.bestLapTime < bestTimes[0])
                                triggerShake(1);
                        }
                        currentLevel += 75;
                        if (this.bestLapTime < baseCosts[raceIndex])
                            newLapRecord = true;

                    }
                }
                playerLap++;
                currentLap = playerLap;
                // Adds 175 while below thresholds[9]. The check comes before the add, so the level
                // can pass it by up to 174.
                if (currentLevel < thresholds[9])
                    currentLevel += 175;
                // On the first counted crossing, every other car gets baseAccel as its
                // acceleration.
                if (playerLap == 1)
                    for (int i = 1; i < carCount; i++)
                        carAccel[i] = baseAccel;
                if (playerLap > 0)
                    onTrackItem(6, 0, 0);
                if (selectedMode != 1) {
                    if (playerLap > 0) {
                        triggerShake(16);
                        setDialogText(text(131424), 4000, new char[][]{Integer.toString(scoreLevel() + 1).toCharArray(), Integer.toString(18).toCharArray()}, 0);
                    }
                    tickCount = 0;
                    if (gameOver) {
                        changeState(12);
                        driftMode = 3;
                    }
                }
            }
        }
    }

    /**
     * Enters a player state. States 2 and 6 may fall through to other states at once.
     */
    protected final void setState(int state) {
        // The state is stored before the switch, so the recursive calls from state 2 overwrite it;
        // carBehaviour[0] never stays at 2.
        carBehaviour[0] = state;
        switch (state) {
            case 0: {
                int[] positions = startPositions;
                carPos[0][0] = positions[cursor[0] << 1];
                carPos[0][1] = positions[(cursor[0] << 1) + 1];
                resetGame();
                driftMode = 0;
                effectKind = 0;
                aiState = 4;
                player.setAnimation(0, 1, 0, true);
                carBehind = -1;
                prevCarBehind = -1;
                carAhead = -1;
                prevCarAhead = -1;
                energy = 100;
                backTimer = 0;
                boostElapsed = 0;
                nitroTimer = 0;
                boostActive = 0;
                idleAnim = 36;
                animBase = 38;
                break;
            }
            case 1:
                angles[0] = 0;
                riderFrame = leanFrameFor(0);
                player.setAnimation(0, 1, 0, true);
                break;
            case 2:
                driftMode = 1;
                player.setAnimation(1, 0, 0, true);
                // State 2 never persists: it moves straight on to 4 or 3, depending on the current
                // column offset.
                if (columnOffsets[frameSequence[activeRow]] != 0)
                    setState(4);
                else {
                    setViewDrift(0);
                    setState(3);
                }
                break;
            case 5:
                // alternate between the two exit animations of each side
                if (carPos[0][0] > 0) {
                    // Toggles animBase between 38 and 39 (idleAnim between 36 and 37), which state
                    // 5 in updateCarPhysics waits on.
                    animBase = (animBase - 38 + 1) % 2;
                    animBase += 38;
                    player.setAnimation(animBase, 0, 0, true);
                } else {
                    idleAnim = (idleAnim - 36 + 1) % 2;
                    idleAnim += 36;
                    player.setAnimation(idleAnim, 0, 0, true);
                }
                effectKind = 0;
                break;
            case 6:
                setViewBounce(0);
                angles[0] = 0;
                riderFrame = leanFrameFor(0);
                if (driftMode == 2) {
                    player.setAnimation(26, 0, 0, true);
                    player.update();
                } else player.setAnimation(2, 0, 0, true);
                awardBonus(1);
                break;
            default:
                break;
        }
    }

    // Ages the particles, drops the expired ones and spawns new ones behind the car.
    protected final void spawnParticles(int dt) {
        final int spread = nitroTimer > 0 ? 0 : 204800;
        int shift = 0;
        boolean alive = false;
        int riderSpeed = trackSpeeds[0];
        expiredCount = 0;
        while (shift < particlesLive) {
            int ofs = shift * 5;
            // Each particle takes 5 ints: x, y, remaining life, size and colour index. Life below
            // 512 counts as expired.
            particleData[ofs + 2] -= dt;
            if (particleData[ofs + 2] < 512) {
                if (!alive)
                    expiredCount = shift + 1;
            } else alive = true;
            shift++;
        }
        // Only the leading run of expired particles is dropped. Particles are appended in spawn
        // order with the same starting life, so expired ones collect at the front; an expired one
        // behind a live one stays until the front clears.
        particlesLive -= expiredCount;
        if (particlesLive > 0)
            System.arraycopy(particleData, expiredCount * 5, particleData, 0, particlesLive * 5);
        int riderFrameIndex = player.getState()[2];
        int originX = -toScreenX(0, particleDepth) + carPosition()[0];
        int originY = -toScreenY(0, particleDepth);
        if (trackSpeeds[0] > 204800 || nitroTimer > 0) {
            for (int i = 0; i < 2; i++) {
                int ofs = particlesLive * 5;
                // Spawning stops as soon as the buffer is full.
                if (ofs >= particleData.length) return;
                if (frameCoords[riderFrameIndex].length > 0) {
                    // frameCoords holds x,y pairs, so the frame count is half its length.
                    int frame = randomRange(0, frameCoords[riderFrameIndex].length / 2);
                    int x = frameCoords[riderFrameIndex][frame << 1];
                    int y = frameCoords[riderFrameIndex][(frame << 1) + 1];
                    particleData[ofs] = toScreenX(x, particleDepth) + originX;
                    particleData[ofs + 1] = toScreenY(y, particleDepth) + originY;
                    particleData[ofs + 2] = particleDepth;
                    particleData[ofs + 4] = randomRange(0, gradientColors.length);
                    int size = interpolateLong(8192, 16384, spread, riderSpeed, 273066);
                    // The size is chosen between three quarters of the interpolated size and the
                    // full size.
                    int minSize = size * 3 / 4;
                    particleData[ofs + 3] = randomRange(minSize, size);
                    particlesLive++;
                }
            }
        }
    }

	/**
	 * Fires the track items a car passed this frame, from its previous to its current position
	 * along the lap. car is the index of the car, with -1 meaning car 0; unused is not read.
	 * Positions are taken modulo the lap length gap, and items are matched by the segment type
	 * they sit on, not by sequence index.
	 */
	public final void triggerItems(int unused, int car) {
		if (car == -1) {
			car = 0;
		}
		int numItems = itemTypes.length;
		int segCount = frameSequence.length;
		int pos = carPosition(car)[1] % gap;
		int prevPos = carPrevPositions[car][1] % gap;
		// A current lap position below the previous one means the car crossed the lap line this
		// frame, and adding gap keeps the range increasing. Example: gap 1000, previous 990 and
		// current 10 give a range from 990 to 1010.
		if (pos < prevPos) {
			pos += gap;
		}
		// The raw distance moved this frame. It is used only to test whether the car runs past the
		// end of the last segment.
		int moved = carPosition(car)[1] - carPrevPositions[car][1];
		int segStart = 0;
		int seg = 0;
		// Finds the segment that holds the previous position, with segStart as that segment's start.
		// If none is found, seg stays 0 and segStart holds the whole sequence length.
		for (int jx = 0; jx < segCount; jx++) {
			byte type = frameSequence[jx];
			segStart += segmentLengths[type];
			if (segStart > prevPos) {
				segStart -= segmentLengths[frameSequence[jx]];
				seg = jx;
				break;
			}
		}
		byte segType = frameSequence[seg];
		int segLength = segmentLengths[segType];
		int segmentOffset = prevPos - segStart;
		// racePositions holds each car's place, with 0 being first. An opponent in first place
		// that runs past the end of the last segment this frame raises event 6.
		if (car != 0 && racePositions[car] == 0 && seg == segCount - 1
				&& segmentOffset + moved >= segLength) {
			onTrackItem(6, 0, car);
		}
		// While the player is in last place, any opponent running past the end of the last segment
		// raises event 7.
		if (car != 0 && racePositions[0] == carCount - 1
				&& seg == segCount - 1 && segmentOffset + moved >= segLength) {
			onTrackItem(7, car, car);
		}
		// skip whole segments the car has already passed
		while (segmentOffset >= segLength) {
			segmentOffset -= segLength;
			seg = (seg + 1) % segCount;
			segType = frameSequence[seg];
			segLength = segmentLengths[segType];
		}
		// Distance from the start of the current segment to the current position. Each pass covers
		// one segment and subtracts that segment's length.
		int remaining = pos - segStart;
		while (seg < segCount && remaining > 0) {
			int reach = Math.min(segLength, remaining);
			for (int item = 0; item < numItems; item++) {
				if (itemSegments[item] == segType) {
					int itemPos = itemOffsets[item];
					// The range test includes both ends, and every later segment starts at offset
					// 0. So an item at a segment's very start fires when a car enters that
					// segment.
					if (itemPos >= segmentOffset && itemPos <= reach) {
						onTrackItem(itemTypes[item], item + 1, car);
					}
				}
			}
			seg++;
			segmentOffset = 0;
			remaining -= segLength;
			// The scan never wraps back to the first segment; any range past the end of the
			// sequence is dropped.
			if (seg == segCount) {
				break;
			}
			segType = frameSequence[seg];
			segLength = segmentLengths[segType];
		}
	}

	/**
	 * Runs until running is cleared, then asks the MIDlet to close. initBuffers runs before the
	 * first timestamp, so its cost does not count toward the first frame.
	 */
	public final void run() {
		initBuffers();
		lastFrameTime = System.currentTimeMillis();
		long lastSecond = System.currentTimeMillis();
		int frameCount = 0;

		while (this.running) {
			// pendingCheat is a one-shot command slot where -1 means none. It is cleared after handling,
			// so each command runs once.
			if (this.pendingCheat != -1) {
				switch (pendingCheat) {
				// Toggles the frame-rate display: while labels[0] is non-null, the loop below
				// writes the frames-per-second count into it.
				case 0: {
					char[] text;
					if (this.labels[0] == null) {
						text = "N/A".toCharArray();
					} else {
						text = null;
					}
					this.labels[0] = text;
					break;
				}
				case 1: {
					char[] text;
					// Toggles the memory display. labels[2] decides the new state, and both
					// entries are set together so they show or hide as a pair.
					if (this.labels[2] == null) {
						text = "N/A".toCharArray();
					} else {
						text = null;
					}
					this.labels[1] = text;
					this.labels[2] = text;
					break;
				}
				default: {
					// codes registered through addCheat
					String arg = (String) this.cheatCodes.elementAt(pendingCheat);
					// pendingCheat is used as an index into cheatCodes. A code has an effect only if
					// it is both registered in event 1 and matched here. #8740 to #8749 pick
					// thresholds[0] to thresholds[9] in order.
					if (arg.equals("#3000")) {
						userNickname = null;
						saveProgress(-1);
					} else if (arg.equals("#1983")) {
						if (this.currentState == 9) {
							onTrackItem(0, 0, 0);
						}
					} else if (arg.equals("#1989")) {
						if (this.currentState == 9) {
							tickCount = 359000;
							onTrackItem(0, 0, 0);
						}
					} else if (arg.equals("#7469")) {
						debugMode = !debugMode;
					} else if (arg.equals("#6736")) {
						seasonRace = 17;
					} else if (arg.equals("#8463")) {
						tickCount = 359000;
					} else if (arg.equals("#2345")) {
						autoThrottle = !autoThrottle;
					} else if (arg.equals("#9668")) {
						nameEntered = !nameEntered;
					} else if (arg.equals("#8740")) {
						currentLevel = thresholds[0];
					} else if (arg.equals("#8741")) {
						currentLevel = thresholds[1];
					} else if (arg.equals("#8742")) {
						currentLevel = thresholds[2];
					} else if (arg.equals("#8743")) {
						currentLevel = thresholds[3];
					} else if (arg.equals("#8744")) {
						currentLevel = thresholds[4];
					} else if (arg.equals("#8745")) {
						currentLevel = thresholds[5];
					} else if (arg.equals("#8746")) {
						currentLevel = thresholds[6];
					} else if (arg.equals("#8747")) {
						currentLevel = thresholds[7];
					} else if (arg.equals("#8748")) {
						currentLevel = thresholds[8];
					} else if (arg.equals("#8749")) {
						currentLevel = thresholds[9];
					} else if (arg.equals("#8786")) {
						cheatOverlay = !cheatOverlay;
					} else if (arg.equals("#3242")) {
						activeSlot = (activeSlot < 0) ? 0 : -1;
					}
					break;
				}
				}
				this.pendingCheat = -1;
			}

			// The snapshot and the state update happen together under inputLock. A key change from
			// another thread therefore lands wholly before or wholly after this frame's snapshot.
			// The frame reads frameKeys, not keyStates.
			synchronized (lock) {
				System.arraycopy(this.keyStates, 0, this.frameKeys, 0, 23);

				// States 3 and 7 last for one snapshot and are then cleared. Any other non-zero
				// state gets the 4 bit added, so later snapshots can tell it apart from the state
				// first seen.
				for (int i = 0; i < 23; ++i) {
					if (this.keyStates[i] == 7 || this.keyStates[i] == 3) {
						this.keyStates[i] = 0;
					} else if (this.keyStates[i] != 0) {
						this.keyStates[i] |= 4;
					}
				}
			}

			synchronized (this.frameLock) {
				// frameDelta is the gap between the two previous frame starts, because currentTime
				// is refreshed only after it is used. The first frame has no earlier timestamp and
				// uses the nominal 143 ms.
				long delta = this.currentTime - this.lastTickMillis;
				if (this.lastTickMillis == 0L || this.currentTime == 0L) {
					delta = 143;
				}
				int frameDelta = (int) delta;
				this.elapsedTime += frameDelta;
				this.lastTickMillis = this.currentTime;
				this.currentTime = System.currentTimeMillis();

				try {
					// Queued loading steps run for up to 100 ms per frame, so long loads spread
					// over several frames while the screen keeps repainting. At least one step
					// runs on each frame while any steps are queued.
					if (this.loadCount > 0) {
						long startTime = System.currentTimeMillis();

						do {
							int event = this.loadQueue[this.loadHead];
							switch (event) {
							case 0:
								try {
									// The language file holds a short count, then count/2 pairs of
									// UTF strings: a name, and a code whose first two characters
									// go to positions 2i and 2i+1. Example: a count of 8 gives 4
									// names and an 8-char code array. A read error leaves the
									// tables as far as they got, and page 0 loads either way.
									DataInputStream in = openPakResource("/langs.utf8");
									try {
										short count = in.readShort();
										languageNames = new char[count / 2][];
										languageCodes = new char[count];
										langCodes = languageCodes;
										for (int i = 0; i < languageNames.length; i++) {
											languageNames[i] = in.readUTF().toCharArray();
											System.arraycopy(in.readUTF().toCharArray(), 0, languageCodes, i << 1, 2);
										}
									} finally {
										in.close();
									}
								} catch (Exception e) {
								}
								this.loadTextPage(0);
								break;
							case 1: {
								this.demoMode = ((MIDlet) AppMidlet.instance).getAppProperty("UNITYDEMOMODE");
								// square roots of 0..256 in 16.16 fixed point
								sqrtTable = new long[] { 0L, 65536L, 92682L, 113512L, 131072L, 146543L, 160530L,
										173392L, 185364L, 196608L, 207243L, 217358L, 227023L, 236293L,
										245213L, 253820L, 262144L, 270212L, 278046L, 285665L, 293086L,
										300324L, 307391L, 314300L, 321060L, 327680L, 334169L, 340535L,
										346784L, 352922L, 358955L, 364889L, 370728L, 376476L, 382137L,
										387716L, 393216L, 398640L, 403991L, 409272L, 414486L, 419635L,
										424722L, 429748L, 434717L, 439629L, 444487L, 449292L, 454047L,
										458752L, 463410L, 468021L, 472587L, 477109L, 481589L, 486028L,
										490427L, 494786L, 499107L, 503392L, 507640L, 511853L, 516031L,
										520176L, 524288L, 528368L, 532417L, 536435L, 540424L, 544383L,
										548314L, 552216L, 556091L, 559940L, 563762L, 567558L, 571330L,
										575076L, 578798L, 582497L, 586172L, 589824L, 593454L, 597061L,
										600647L, 604212L, 607756L, 611279L, 614782L, 618265L, 621729L,
										625174L, 628599L, 632006L, 635395L, 638766L, 642119L, 645455L,
										648773L, 652075L, 655360L, 658629L, 661881L, 665118L, 668339L,
										671544L, 674734L, 677910L, 681070L, 684216L, 687347L, 690465L,
										693568L, 696657L, 699733L, 702795L, 705844L, 708880L, 711903L,
										714913L, 717911L, 720896L, 723869L, 726829L, 729778L, 732715L,
										735640L, 738553L, 741455L, 744346L, 747225L, 750094L, 752951L,
										755798L, 758634L, 761460L, 764275L, 767079L, 769874L, 772658L,
										775432L, 778197L, 780952L, 783697L, 786432L, 789158L, 791875L,
										794582L, 797280L, 799969L, 802649L, 805320L, 807982L, 810636L,
										813280L, 815917L, 818544L, 821164L, 823775L, 826378L, 828972L,
										831559L, 834137L, 836708L, 839270L, 841825L, 844372L, 846912L,
										849444L, 851968L, 854485L, 856994L, 859497L, 861991L, 864479L,
										866960L, 869433L, 871900L, 874359L, 876812L, 879258L, 881697L,
										884129L, 886555L, 888974L, 891386L, 893792L, 896191L, 898584L,
										900971L, 903351L, 905726L, 908093L, 910455L, 912811L, 915160L,
										917504L, 919842L, 922173L, 924499L, 926819L, 929133L, 931442L,
										933744L, 936041L, 938333L, 940619L, 942899L, 945174L, 947443L,
										949707L, 951965L, 954219L, 956466L, 958709L, 960946L, 963179L,
										965406L, 967627L, 969844L, 972056L, 974263L, 976464L, 978661L,
										980853L, 983040L, 985222L, 987399L, 989572L, 991740L, 993903L,
										996061L, 998215L, 1000364L, 1002508L, 1004648L, 1006783L,
										1008914L, 1011040L, 1013162L, 1015279L, 1017392L, 1019501L,
										1021605L, 1023705L, 1025801L, 1027892L, 1029979L, 1032062L,
										1034141L, 1036215L, 1038286L, 1040352L, 1042414L, 1044472L,
										1046526L, 1048576L };

								fixedTable = sqrtTable;
								long seed = System.currentTimeMillis();
								if (random == null) {
									random = new Random(0L);
								}
								// The generator is reseeded from the clock each time this step
								// runs, so its construction seed of 0 never takes effect.
								random.setSeed(seed);

								this.activeMenu = new AnimSprite(false, false, false);
								this.counts = new int[10];
								this.scrollLevel = -1;
								this.scrollRecords = new short[40];
								this.playerName = new char[0];

								setSoundOn(false);

								this.addCheat("#3000");
								this.addCheat("#8463");
								this.addCheat("#1983");
								this.addCheat("#1989");
								this.addCheat("#7469");
								this.addCheat("#6736");
								this.addCheat("#2264");
								this.addCheat("#2345");
								this.addCheat("#8740");
								this.addCheat("#8741");
								this.addCheat("#8742");
								this.addCheat("#8743");
								this.addCheat("#8744");
								this.addCheat("#8745");
								this.addCheat("#8746");
								this.addCheat("#8747");
								this.addCheat("#8748");
								this.addCheat("#8749");
								this.addCheat("#9668");
								this.addCheat("#8786");
								this.addCheat("#3242");

								this.setLabels(-1, "", "");
								this.requestId = -1;
								this.tapKey = -1;
								this.setLanguage(-1);
								this.alphabet = "0123456789".toCharArray();

								// Multi-tap layout: entry k+1 lists the characters digit key k
								// cycles through, ending with the digit, and entry 0 is the
								// underscore. The lower-case map below mirrors it.
								this.upperKeys = new char[][] { "_".toCharArray(),
										"0".toCharArray(), "1".toCharArray(),
										"ABC2".toCharArray(),
										"DEF3".toCharArray(),
										"GHI4".toCharArray(),
										"JKL5".toCharArray(),
										"MNO6".toCharArray(),
										"PQRS7".toCharArray(),
										"TUV8".toCharArray(),
										"WXYZ9".toCharArray() };

								this.lowerKeys = new char[][] { "_".toCharArray(),
										"0".toCharArray(), "1".toCharArray(),
										"abc2".toCharArray(),
										"def3".toCharArray(),
										"ghi4".toCharArray(),
										"jkl5".toCharArray(),
										"mno6".toCharArray(),
										"pqrs7".toCharArray(),
										"tuv8".toCharArray(),
										"wxyz9".toCharArray() };

								this.upperCase = true;
								this.currentText = new char[0];
								this.passwordText = new char[0];
								this.maxPasswordLength = 10;
								this.maxNameLength = 15;
								this.rowCount = 8;

								this.font = new AnimSprite(72, false);
								this.smallFont = new AnimSprite(73, false);
								this.digitFont2 = new AnimSprite(41, false);
								this.accentFont = new AnimSprite(40, false);
								this.boldFont = new AnimSprite(9, false);
								this.bodyFont = new AnimSprite(10, false);
								this.bigFont = new AnimSprite(42, false);
								this.mainFont = this.bodyFont;
								this.titleFont = this.smallFont;
								this.highlightFont = this.accentFont;
								this.digitFont = this.tinyFont = this.timerFont = this.digitFont2;
								this.debugFont = this.font;
								this.headerStyle = this.itemStyle = this.smallFont;
								this.textStyle = this.rowStyle = this.bodyFont;

								initRecentPlaces();
								break;
							}
							case 2:
								backgroundImage = loadImage("/splash.png");
								cursorY = 10;
								break;
							case 4:
								this.loadTextPage(1);
								AnimSprite.freeSprites();
								AnimSprite.freeFonts();
								loadMenuPack(true);
								// Each sprite is loaded only while still null, so running this
								// step again costs nothing.
								if (ridersMenu == null) {
									ridersMenu = AnimSprite.load("/ridersmenu.uspac", "/fontrider.png");
								}
								if (riderSprite == null) {
									riderSprite = AnimSprite.load("?91?", "?90?");
								}
								if (riderFont == null) {
									riderFont = AnimSprite.load("/riderfont.uspac", "/fontrider.png");
								}
								this.headerFont = ridersMenu;
								break;
							case 3: {
								String[] soundFiles = new String[] { "?80?", "audio/midi", "?81?",
										"audio/midi", "?82?", "audio/midi", "?83?",
										"audio/midi", "?84?", "audio/midi", "?85?",
										"audio/midi", "/tune2.ott", "audio/midi",
										"/tune3.ott", "audio/midi", "/beep_high.mid",
										"audio/midi" };

								// soundFiles holds pairs of resource name and MIME type, giving
								// one sound slot per pair. A sound already loaded is kept;
								// otherwise readResource is tried first, and readBytes only if
								// that load fails.
								this.sounds = new Sound[soundFiles.length / 2];
								this.soundLoops = new byte[soundFiles.length / 2];
								this.currentSound = -1;
								this.soundPriority = 0;

								for (int i = 0; i < soundFiles.length; i += 2) {
									if (soundFiles[i] != "") {
										boolean loaded = this.sounds[i / 2] != null;
										if (!loaded && !this.loadSound(this.readResource(soundFiles[i]), i / 2)) {
											this.loadSound(this.readBytes(soundFiles[i]), i / 2);
										}
									}
								}
								break;
							}
							case 5:
								// The glyph table is released and a collection requested before
								// page 2 loads, so the two are not held in memory together.
								upperKeys = null;
								System.gc();
								this.loadTextPage(2);
								break;
							case 6:
								// Mode 1 races a full field of 18 cars, and every other mode has
								// the player alone.
								gameMode = selectedMode;
								totalLaps = chosenLaps;
								playerDriver = defaultIndex;
								playerCar = playerRider;
								carCount = gameMode != 1 ? 1 : 18;
								this.carBehaviour = behaviours = new int[carCount];
								bufferCount = carCount;
								this.carPos = new int[carCount][2];
								this.carPrevPositions = new int[carCount][2];
								this.carSideSpeed = angles = counts = new int[carCount];
								this.carSpeed = trackSpeeds = speeds = new int[carCount];
								this.carAccel = new int[carCount];
								this.speedCaps = new int[carCount];
								this.racePositions = cursor = positions = new short[carCount];
								targetGaps = new int[carCount];
								pageIndex = new int[carCount];
								keyMap = new int[18];
								slotMap = keyMap;

								// Puts the player's driver in slot 0 and shifts the drivers before
								// it up by one, while those after it keep their index. Example
								// with playerDriver 5: slot 0 gets driverIds[5], slots 1 to 5 get
								// driverIds[0] to driverIds[4], and slots 6 to 17 keep theirs.
								for (int i = 0; i < 18; ++i) {
									if (i != playerDriver) {
										if (i < playerDriver) {
											keyMap[i + 1] = gridOrder[i];
										} else {
											keyMap[i] = gridOrder[i];
										}
									} else {
										keyMap[0] = gridOrder[playerDriver];
									}
								}

								this.loadStage(event);
								break;
							case 7:
							case 8:
							case 9:
							case 10:
							case 11:
							case 12:
							case 13:
							case 14:
							case 15:
							case 16:
							case 17:
							case 18:
								this.loadStage(event);
								break;
							case 19:
								// Resets the sprite count that event 24 sizes spriteTable from,
								// and the lap length that event 20 sums into, so this step must
								// run before both.
								AnimSprite.spriteCount = 0;
								AnimSprite.spriteTable = null;
								resetCamera();
								this.gap = 0;
								this.entryData = new int[450];
								this.lastEntry = -1;
								gridCells = new int[15][];

								for (int i = 0; i < gridCells.length; ++i) {
									gridCells[i] = new int[3];
								}

								lastSlot = gridCells.length - 1;
								clearDodge();
								break;
							case 20: {
								short trackId = raceTracks[this.raceIndex];
								try {
									String trackFile;
									switch (trackId) {
									case 0:
										trackFile = "?30?";
										break;
									case 1:
										trackFile = "?31?";
										break;
									case 2:
										trackFile = "?32?";
										break;
									case 3:
										trackFile = "?33?";
										break;
									case 4:
										trackFile = "?34?";
										break;
									case 5:
										trackFile = "?35?";
										break;
									case 6:
										trackFile = "?36?";
										break;
									case 7:
										trackFile = "?37?";
										break;
									case 8:
										trackFile = "?38?";
										break;
									case 9:
										trackFile = "?39?";
										break;
									case 10:
										trackFile = "?310?";
										break;
									case 11:
										trackFile = "?311?";
										break;
									case 12:
										trackFile = "?312?";
										break;
									case 13:
										trackFile = "?313?";
										break;
									case 14:
										trackFile = "?314?";
										break;
									case 15:
										trackFile = "?315?";
										break;
									case 16:
										trackFile = "?316?";
										break;
									case 17:
										trackFile = "?317?";
										break;
									default:
										trackFile = null;
										break;
									}

									// trackside objects: each kind 21 to 99 shows the one package
									sprites = new AnimSprite[100];
									for (int kind = 21; kind < 100; kind++) {
										sprites[kind] = kind == 21 ? AnimSprite.load("/objects.uspac", "/objects.png") : sprites[21];
									}
									DataInputStream in = this.openPakResource(trackFile);
									try {
										int segmentCount = in.readUnsignedByte();
										this.frameSequence = new byte[segmentCount];
										for (int i = 0; i < segmentCount; i++) {
											this.frameSequence[i] = in.readByte();
										}

										this.bonusList = new short[segmentCount + 1];
										this.bonusNodes = new short[segmentCount + 1];
										for (int i = 0; i < segmentCount + 1; i++) {
											this.bonusList[i] = -1;
											this.bonusNodes[i] = -1;
										}

										int bandCount = in.readUnsignedByte();
										for (int i = 0; i < bandCount; i++) {
											in.readByte();
										}

										int typeCount = in.readUnsignedByte();
										this.segmentLengths = new int[typeCount];
										this.columnOffsets = new int[typeCount];
										this.curvature = new int[typeCount];
										this.flagTable = new byte[typeCount];
										for (int i = 0; i < typeCount; i++) {
											in.readUnsignedByte();
											this.flagTable[i] = (byte) in.readUnsignedByte();
											short slope = in.readShort();
											short turn = in.readShort();
											// Lengths and turns are stored shifted left by 13, and
											// the slope term is halved. A sloped segment's length
											// is capped at fixedMul(|offset|, 19301).
											int length = in.readShort() << 13;
											this.segmentLengths[i] = length;
											this.columnOffsets[i] = (slope << 13) * 50 / 100;
											if (slope != 0) {
												int limit = fixedMul(Math.abs(this.columnOffsets[i]), 19301);
												if (this.segmentLengths[i] > limit) {
													this.segmentLengths[i] = limit;
												}
											}
											this.curvature[i] = turn << 13;
										}

										// 7 ints per object: template, lane, distance, segment, link, original index
										short objectCount = in.readShort();
										int[] objects = new int[objectCount * 7];
										for (int i = 0; i < objectCount * 7; i += 7) {
											int template = in.readUnsignedByte();
											byte lane = in.readByte();
											int segment = in.readUnsignedByte();
											short distance = in.readShort();
											// A record pointing past the segment table is clamped
											// to the last segment type at distance 0 instead of
											// being rejected. Items below are clamped the same
											// way.
											if (segment >= typeCount) {
												segment = typeCount - 1;
												distance = 0;
											}
											objects[i] = template;
											objects[i + 1] = lane;
											objects[i + 2] = distance;
											objects[i + 3] = segment;
										}

										int baseCount = addLinkedRuns(objects, objectCount, true);
										// Twenty extra records follow the track's own: 18 grid
										// slots, then one template-98 record and one template-90
										// record.
										int objectTotal = baseCount + 20;
										int[] allObjects = new int[objectTotal * 7];
										System.arraycopy(objects, 0, allObjects, 0, objectCount * 7);
										System.gc();

										for (int i = 0; i < objectTotal; i++) {
											// Field 4 starts at -1 for no link. Field 5 keeps each
											// record's pre-sort index, which the link remapping
											// after the sort depends on.
											allObjects[i * 7 + 4] = -1;
											allObjects[i * 7 + 5] = i;
										}

										this.columnCounts = new int[objectTotal];
										this.extraBytes = new byte[objectTotal];
										this.extraInts = new int[objectTotal];
										this.extraShorts2 = new short[objectTotal];
										this.gapShorts = new short[objectTotal];

										addLinkedRuns(allObjects, objectCount, false);

										byte gridSpacing = in.readByte();
										byte gridSide = in.readByte();
										startPositions = intBuffer = new int[36];
										int lastIndex = this.frameSequence.length - 1;
										int lastLength = this.segmentLengths[lastIndex];
										int halfLength = lastLength / 2;
										// Grid rows count back from gridStart, which lies about
										// halfway along the last segment. Slot 0 gets the row
										// furthest along and slot 17 the nearest, with rows
										// gridSpacing apart.
										int gridStart = (halfLength >> 12) - 18 * gridSpacing + gridSpacing;

										// starting grid: three cars per row
										for (int slot = 0; slot < 18; ++slot) {
											boolean mirrored = gridSide == 1;
											int row = -1 + (17 - slot) * gridSpacing;
											int lane = mirrored ? -25 : 25;
											// Slots 0, 3, 6 and so on take lane 25 (-25 when
											// gridSide is 1). Slots 1, 4 and so on take lane 0,
											// and slots 2, 5 and so on take the opposite side.
											if (slot % 3 != 0) {
												if (slot % 3 == 1) {
													lane = 0;
												} else {
													lane = -lane;
												}
											}

											int base = (baseCount + slot) * 7;
											allObjects[base] = 89;
											allObjects[base + 1] = lane;
											allObjects[base + 3] = lastIndex;
											allObjects[base + 2] = row + gridStart;
											// intBuffer keeps an x, y pair per slot, 36 ints for
											// 18 slots. x maps lane 30 to 32768, so lane 25 gives
											// 27306.
											intBuffer[slot << 1] = 32768 * lane / 30;

											int offset = 0;
											// Sums lengths up to the first segment whose type
											// equals lastIndex. The sequence must contain such a
											// segment, or k runs past the array.
											for (int k = 0; this.frameSequence[k] != lastIndex; ++k) {
												offset += this.segmentLengths[this.frameSequence[k]];
											}

											int position = offset + this.mulDiv(allObjects[base + 2] + 1 << 12, lastLength, halfLength);
											intBuffer[(slot << 1) + 1] = position;
										}

										int finishBase = (baseCount + 18) * 7;
										allObjects[finishBase] = 98;
										allObjects[finishBase + 1] = 0;
										// Both closing records go on the segment after lastIndex,
										// wrapping to 0 when lastIndex is the final one.
										allObjects[finishBase + 3] = (lastIndex + 1) != this.frameSequence.length ? (lastIndex + 1) : 0;
										allObjects[finishBase + 2] = 0;

										int gateBase = finishBase + 7;
										allObjects[gateBase] = 90;
										allObjects[gateBase + 1] = 0;
										allObjects[gateBase + 3] = (lastIndex + 1) == this.frameSequence.length ? 0 : (lastIndex + 1);
										allObjects[gateBase + 2] = 0;

										// sort by segment, then distance, then template
										int[] tmp = new int[7];
										// Quadratic swap sort on (segment, distance, template),
										// run once per track load. The sorted order lets bonusList
										// and bonusNodes below record each segment's first and
										// last record.
										for (int a = 0; a < objectTotal; a++) {
											for (int b = a + 1; b < objectTotal; b++) {
												int first = a * 7;
												int second = b * 7;
												if (allObjects[first + 3] > allObjects[second + 3]
														|| allObjects[first + 3] == allObjects[second + 3]
																&& allObjects[first + 2] > allObjects[second + 2]
														|| allObjects[first + 3] == allObjects[second + 3]
																&& allObjects[first + 2] == allObjects[second + 2]
																&& allObjects[first] > allObjects[second]) {
													System.arraycopy(allObjects, first, tmp, 0, 7);
													System.arraycopy(allObjects, second, allObjects, first, 7);
													System.arraycopy(tmp, 0, allObjects, second, 7);
												}
											}
										}

										// remap links from original indices to sorted indices
										for (int i = 0; i < objectTotal; ++i) {
											int link = allObjects[i * 7 + 4];
											// Links are matched through field 5 by linear search,
											// so this must run after the sort.
											if (link >= 0) {
												for (int k = 0; k < objectTotal; ++k) {
													if (allObjects[k * 7 + 5] == link) {
														allObjects[i * 7 + 4] = k;
														break;
													}
												}
											}
										}

										for (int i = 0; i < objectTotal; ++i) {
											int base = i * 7;
											int template = allObjects[base];
											int lane = allObjects[base + 1];
											int segment = allObjects[base + 3];
											int distance = allObjects[base + 2] << 12;
											int link = allObjects[base + 4];
											int length = this.segmentLengths[segment];
											// The scaled position is clamped to the segment
											// length, so no object sits past the end of its
											// segment.
											int position = this.mulDiv(distance, length, length / 2);
											if (position <= length) {
												length = position;
											}

											// Each lane unit is 1/30 of 32768, so lane 15 gives
											// 16384.
											int laneOffset = (lane << 15) / 30;
											if (this.bonusList[segment] == -1) {
												this.bonusList[segment] = (short) i;
											}

											this.bonusNodes[segment] = (short) i;
											this.columnCounts[i] = length;
											this.extraBytes[i] = (byte) template;
											this.extraInts[i] = laneOffset;
											this.extraShorts2[i] = (short) link;
											this.gapShorts[i] = -1;
										}

										// Two passes, count then fill, build one exactly sized
										// array of collidable records per segment type, in sorted
										// order.
										int[] perSegment = new int[typeCount];
										for (int i = 0; i < objectTotal; i++) {
											if (AnimSprite.isCollidable(allObjects[i * 7])) {
												perSegment[allObjects[i * 7 + 3]]++;
											}
										}
										this.itemLists = new short[typeCount][];
										for (int i = 0; i < typeCount; i++) {
											this.itemLists[i] = new short[perSegment[i]];
										}
										int[] filled = new int[typeCount];
										for (int i = 0; i < objectTotal; i++) {
											if (AnimSprite.isCollidable(allObjects[i * 7])) {
												int segment = allObjects[i * 7 + 3];
												short[] list = this.itemLists[segment];
												int next = filled[segment];
												filled[segment] = next + 1;
												list[next] = (short) i;
											}
										}

										short itemCount = in.readShort();
										this.itemSegments = new byte[itemCount];
										this.itemOffsets = new int[itemCount];
										this.itemTypes = new byte[itemCount];
										int checkpoints = 0;
										for (int i = 0; i < itemCount; i++) {
											int type = in.readUnsignedByte();
											int segment = in.readUnsignedByte();
											int distance = in.readUnsignedByte();
											if (segment >= typeCount) {
												segment = typeCount - 1;
												distance = 0;
											}
											if (type == 6) {
												checkpoints++;
											}
											int length = this.segmentLengths[segment];
											int offset = this.mulDiv(distance << 12, length, length / 2);
											this.itemSegments[i] = (byte) segment;
											this.itemOffsets[i] = offset;
											this.itemTypes[i] = (byte) type;
										}
										// There is one more time slot than there are type-6 items.
										this.checkpointCount = checkpoints + 1;
										this.checkpointTimes = new int[this.checkpointCount];
										holdStarts = laneScores = this.checkpointTimes;
										itemGroups = this.checkpointCount;
										holdTimes = this.checkpointLanes;

										// gap adds onto the 0 set by event 19 and ends up as the
										// full lap length.
										for (int i = 0; i < segmentCount; i++) {
											this.gap += this.segmentLengths[this.frameSequence[i]];
										}

										this.bandTable = new int[in.readUnsignedByte()];
										for (int i = 0; i < this.bandTable.length; i++) {
											this.bandTable[i] = in.readInt();
										}

										limitTable = new int[17];
										for (int i = 0; i < limitTable.length; i++) {
											limitTable[i] = in.readInt();
										}
										segmentLength = this.gap;
										skyColors = this.bandTable;
										palette = limitTable;
										edgeMarks = this.flagTable;
										// every segment has the empty scenery group 0
										segmentGroups = new byte[typeCount];
										groupObjects = new short[1][0];

										in.readUnsignedByte();
										in.readBoolean();
										int skipped = in.readUnsignedByte();
										for (int i = 0; i < skipped; i++) {
											in.readInt();
										}

										this.dayScores = new int[in.readUnsignedByte()];
										for (int i = 0; i < this.dayScores.length; i++) {
											this.dayScores[i] = in.readInt();
										}

										this.laps = in.readUnsignedByte();
										int startPercent = in.readUnsignedByte();
										int finishPercent = in.readUnsignedByte();
										// Divides by 100 before multiplying, so the fixed-point
										// lap length cannot overflow int. Example: gap 4,096,000
										// at 25% gives 40,960 * 25 = 1,024,000.
										this.startZone = this.gap / 100 * startPercent;
										this.finishZone = this.gap / 100 * finishPercent;
										this.trackTheme = in.readUnsignedByte();
									} finally {
										in.close();
									}
								} catch (Exception e) {
								}

								// A read failure above is swallowed. The fields keep whatever was
								// read so far, and setupGrid and insertPlayer still run.
								this.setupGrid(this.raceIndex, (int[]) null);
								this.insertPlayer();
								currentValues = gridOrder;
								break;
							}
							case 21:
								this.logoFlags = AnimSprite.queryLogos(this);
								break;
							case 22: {
								int[] flagsOn = this.logoFlags;
								this.animations = new AnimSprite[4];

								for (int frame = 0; frame < 4; ++frame) {
									if (flagsOn[frame] != 0) {
										String tile;
										String tileData;
										if (frame == 0) {
											tile = "/iplaylogo.png";
											tileData = "/iplaylogo.uspac";
										} else if (frame == 3) {
											tileData = "/tribunefarad.uspac";
											tile = "/tribunefarad.png";
										} else {
											tileData = null;
											tile = null;
										}

										if (tileData != null) {
											this.animations[frame] = new AnimSprite(tileData, tile, 4096, flagsOn[frame], flagsOn[frame], 7);
										}
									}
								}

								// logoFlags is consumed here, so event 21 must run before 22. Only
								// frames 0 and 3 have art, so entries 1 and 2 stay null.
								this.logoFlags = null;
								break;
							}
							case 23:
								this.loadTrackOutline(raceTracks[this.raceIndex]);
								// the HUD map is the outline image renderPreview draws
								mapImage = this.buffer;
								mapWidth = this.imageWidth;
								mapHeight = this.imageHeight;
								break;
							case 24: {
								String frames = null;
								String sheet;
								switch (raceTracks[this.raceIndex]) {
								case 0:
									sheet = "?10?";
									backdropFrame = -1;
									backdropLayers = 1;
									frames = "?40?,?41?";
									break;
								case 1:
									sheet = "?11?";
									backdropFrame = 2;
									backdropLayers = 1;
									frames = "?70?,?42?,?43?";
									break;
								case 2:
									frames = "?70?,?44?,?45?";
									backdropFrame = 2;
									sheet = "?12?";
									backdropLayers = 1;
									break;
								case 3:
									frames = "?79?,?46?";
									backdropFrame = -1;
									backdropLayers = 1;
									sheet = "?13?";
									break;
								case 4:
									backdropFrame = 2;
									frames = "?79?,?50?,?51?";
									backdropLayers = 1;
									sheet = "?14?";
									break;
								case 5:
									sheet = "?15?";
									frames = "?73?,?52?,?53?";
									backdropFrame = 2;
									backdropLayers = 1;
									break;
								case 6:
									frames = "?70?,?54?,?55?";
									backdropFrame = 2;
									backdropLayers = 1;
									sheet = "?16?";
									break;
								case 7:
									frames = "?79?,?56?";
									sheet = "?17?";
									backdropFrame = -1;
									backdropLayers = 1;
									break;
								case 8:
									frames = "?79?,?60?";
									backdropFrame = -1;
									backdropLayers = 1;
									sheet = "?18?";
									break;
								case 9:
									backdropFrame = 2;
									backdropLayers = 1;
									sheet = "?19?";
									frames = "?70?,?61?,?62?";
									break;
								case 10:
									frames = "?73?,?63?";
									backdropFrame = -1;
									backdropLayers = 1;
									sheet = "?110?";
									break;
								case 11:
									frames = "?79?,?64?,?65?";
									backdropFrame = 2;
									backdropLayers = 1;
									sheet = "?111?";
									break;
								case 12:
									sheet = "?112?";
									backdropFrame = 2;
									backdropLayers = 1;
									frames = "?70?,?71?,?72?";
									break;
								case 13:
									sheet = "?113?";
									frames = "?73?,?74?";
									backdropFrame = -1;
									backdropLayers = 1;
									break;
								case 14:
									sheet = "?114?";
									backdropFrame = 2;
									backdropLayers = 1;
									frames = "?70?,?75?,?76?";
									break;
								case 15:
									frames = "?70?,?77?,?78?";
									sheet = "?115?";
									backdropFrame = 2;
									backdropLayers = 1;
									break;
								case 16:
									sheet = "?116?";
									frames = "?79?,?710?,?711?";
									backdropFrame = 2;
									backdropLayers = 1;
									break;
								case 17:
									sheet = "?117?";
									backdropFrame = 2;
									backdropLayers = 1;
									frames = "?79?,?712?,?713?";
									break;
								default:
									sheet = null;
									break;
								}

								backdrop = AnimSprite.load(sheet, frames);
								infoMenu = backdrop;
								farLayer = backdropFrame;
								nearLayer = backdropLayers;
								// A backdropFrame of -1 means the height comes from frame 0. The
								// height is the frame's top plus its height.
								if (backdropFrame >= 0) {
									backdrop.getFrameRect(backdropFrame, rect);
									backdropHeight = rect[1] + rect[3];
								} else {
									backdrop.getFrameRect(0, rect);
									backdropHeight = rect[1] + rect[3];
								}

								// spriteCount has grown from the 0 set in event 19, so the table
								// covers the sprites created since then.
								AnimSprite.spriteTable = new int[AnimSprite.spriteCount];
								break;
							}
							case 25: {
								String texture = null;
								short trackId = raceTracks[this.raceIndex];
								// One scaled texture copy per row, using viewSize, which event 26
								// sets. The width of row 0 sets cameraX2.
								int rows = viewSize - projectY(0, 221184) + 1;
								this.menuItems = new AnimSprite[rows];
								switch (trackId) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
								case 8:
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
								case 16:
								case 17:
									texture = "/track00asphalt.png";
									break;
								default:
									break;
								}

								byte[] textureData = readResource(texture);
								for (int row = 0; row < rows; row++) {
									byte[] copy = new byte[textureData.length];
									System.arraycopy(textureData, 0, copy, 0, textureData.length);
									int scale = 32768 * safeFixedDiv(16384, screenToDepth(viewSize - row, 0)) / 16384;
									this.menuItems[row] = new AnimSprite(copy, scale, 4096);
									if (row == 0) {
										this.cameraX2 = this.menuItems[0].image.getWidth() << 12;
										this.cameraX2 = fixedDiv(this.cameraX2, scale);
										this.cameraX2 = fixedDiv(this.cameraX2, viewSize << 12);
									}
								}

								this.rowOffsets = new short[viewSize];
								this.rowFlags = new byte[viewSize];
								this.rowColors = new byte[viewSize];
								this.rowTypes = new byte[viewSize];
								this.rowWidths = new short[viewSize];
								this.rowMarks = new byte[viewSize];
								lineOffsets = rowOffsets;
								lineTexRows = rowFlags;
								lineTexIndex = rowColors;
								byteTable = lineMarkIndex = rowTypes;
								lineSegments = rowWidths;
								lineMarkColors = rowMarks;
								roadTextures = menuItems;
								laneWidth = this.cameraX2;
								break;
							}
							case 26:
								// The HUD is placed from the bottom of this 208-row view, so
								// hudOffset is 208 minus the height of HUD frame 0.
								viewSize = Math.min(208, 208);
								this.headerSprite = null;
								this.hudElements = AnimSprite.load("/HudElements.uspac", "/hudelements.png");
								this.hudSheet = AnimSprite.load("/hud.uspac", "/hud.png,/hudtop.png");
								this.hudOffset = 208 - this.hudSheet.getFrameRect(0, rect)[3];
								this.hudTop = this.hudOffset;
								baseY = frameSize = horizonShift = viewSize;
								hudHeight = screenBottom = hudY = hudOffset;
								hud = this.hudSheet;
								overlaySprite = this.hudElements;

								this.hudSheet.getFrameRect(53, rect);
								this.placeImage = Image.createImage(rect[2], rect[3]);

								if (gameMode != 1) {
									this.hudSheet.getFrameRect(48, rect);
									this.lapImage = Image.createImage(rect[2], rect[3]);
								} else {
									this.hudSheet.getFrameRect(46, rect);
									this.lapImage = Image.createImage(rect[2], rect[3]);
								}

								this.hudSheet.getFrameRect(39, rect);
								this.bestTimeImage = Image.createImage(rect[2], rect[3]);
								this.hudLap = -1;
								this.hudPlace = -1;
								this.hudBestTime = -1;
								bonusImage = this.bestTimeImage;
								progressImage = this.lapImage;
								break;
							case 34:
								resetBuffers();
								// Ten ascending thresholds, with levelRewards also holding ten
								// rows of three values.
								thresholds = new short[] { 300, 800, 1600, 2400, 3300, 4200, 5400, 6600, 8200, 10000 };
								rankThresholds = thresholds;
								levelRewards = new short[][] { { 0, 20, 10 }, { 15, 0, 10 }, { 20, 0, 10 }, { 0, 15, 20 },
										{ 0, 20, 0 }, { 15, 0, 15 }, { 20, 0, 5 }, { 0, 30, 0 }, { 20, 15, 5 },
										{ 10, 0, 25 } };
								score = 1000;
								count = 1000;
								this.raceResults = bonusValues = tickList = new int[18];
								this.trackRaceWins = new int[18];
								this.trackTrialWins = new int[18];
								break;
							case 29:
								this.requestQueue = new RequestQueue();
								this.serverType = ((MIDlet) AppMidlet.instance).getAppProperty("OPERATORCOMMUNITY");
								this.communityName = ""; // the only name the community menus compare it with is ""
								this.communityEnabled = true;
								break;
							case 30: {
								// Record "a" is read field by field in a fixed order, so changing
								// the order or count of fields makes existing records read
								// wrongly. A failure part-way keeps the fields read so far, and
								// the defaults below still fill any zero base costs.
								byte[] data = this.readRecord("a");
								if (data != null) {
									DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
									try {
										try {
											this.playerName = dis.readUTF().toCharArray();
											this.userNickname = dis.readUTF().toCharArray();
											this.setLabels(dis.readInt(), dis.readUTF(), dis.readUTF());
											this.careerRider = dis.readInt();
											this.seasonRace = dis.readInt();
											short[] costs = new short[18];
											for (int i = 0; i < 18; ++i) {
												costs[i] = dis.readShort();
											}
											this.seasonPoints = costs;
											score = dis.readInt();
											count = dis.readInt();
											this.missedPodiums = dis.readInt();
											this.savedScore = dis.readInt();
											this.bestStreak = dis.readInt();
											currentLevel = dis.readInt();
											this.raceWins = dis.readInt();
											this.trialWins = dis.readInt();
											this.titlesWon = dis.readInt();
											dis.readInt();
											baseScore = dis.readInt();

											int[] times = new int[18];
											int[] costValues = new int[18];
											for (int i = 0; i < 18; ++i) {
												times[i] = dis.readInt();
												if (times[i] == 0) {
													// A missing time defaults to 115% of ten times the
													// table value, so a value of 100 gives 1150.
													times[i] = trackValue(raceTracks[i], 2) * 10 * 115 / 100;
												}
												costValues[i] = dis.readInt();
											}
											bestTimes = times;
											baseCosts = costValues;
											this.initRecentPlaces();

											unlockFlags = dis.readInt();
											// Reads one short per existing entry, so recentPlaces
											// must already be allocated with the length the record
											// holds.
											for (int i = 0; i < this.recentPlaces.length; ++i) {
												short value = dis.readShort();
												this.recentPlaces[i] = value;
											}

											this.bonusLevel = dis.readInt();
											int[] poses = new int[18];
											for (int i = 0; i < 18; ++i) {
												poses[i] = dis.readInt();
											}
											this.setupGrid(this.bonusLevel, poses);

											this.trackRaceWins = new int[18];
											this.trackTrialWins = new int[18];
											for (int i = 0; i < 18; ++i) {
												this.trackRaceWins[i] = dis.readShort();
												this.trackTrialWins[i] = dis.readShort();
											}

											this.boosted = dis.readBoolean();
											bonusTable3 = new int[18][];
											for (int i = 0; i < 18; ++i) {
												bonusTable3[i] = new int[4];
												for (int k = 0; k < 4; ++k) {
													bonusTable3[i][k] = dis.readInt();
												}
											}

											bestScore = dis.readInt();
										} finally {
											dis.close();
										}
									} catch (Exception e) {
									}
								}

								this.gameSaveEnabled = true;

								for (int i = 0; i < 18; ++i) {
									if (baseCosts[i] == 0) {
										baseCosts[i] = 10 * trackValue(raceTracks[i], 2);
									}
								}

								// Without a saved table, each car gets a base of ten times its
								// table value. It also gets three prices at 115% of ten times
								// entries 3 to 5 of its six-entry trackTable block. Example:
								// raceTracks[i] of 2 reads trackTable[15] to trackTable[17].
								if (bonusTable3 == null) {
									bonusTable3 = new int[18][];
									for (int i = 0; i < 18; ++i) {
										bonusTable3[i] = new int[4];
										bonusTable3[i][0] = 10 * trackValue(raceTracks[i], 2);
										for (int k = 1; k < 4; ++k) {
											int index = raceTracks[i] * 6 + 3 + k - 1;
											bonusTable3[i][k] = 10 * trackTable[index] * 115 / 100;
										}
									}
								}
								break;
							}
							case 31: {
								byte[] data = this.readRecord("b");
								if (data != null) {
									DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
									try {
										try {
											this.setSoundOn(dis.readBoolean());
											this.setLanguage(dis.readInt());
											this.metricUnits = dis.readBoolean();
										} finally {
											dis.close();
										}
									} catch (Exception e) {
									}
								}

								// Set whether or not the record exists, so a first run also
								// completes this step.
								this.settingsSaveEnabled = true;
								break;
							}
							case 32:
								this.currentView = this.text(52);
								this.footerColor = this.text(56);
								this.titleChars = this.text(52);
								this.labelBack = this.text(52);
								this.captionHint = this.text(53);
								this.captionOk = this.text(53);
								this.captionNone = this.text(57);
								this.alternateColor = this.text(54);
								this.labelNext = this.text(61);
								this.labelExit = this.text(53);
								this.captionBack = this.text(59);
								this.captionTitle = this.text(60);
								this.arrowUp = this.measureChars = this.titleText = this.text(59);
								this.arrowDown = this.bottomText = this.text(60);
								this.labelOk = this.labelSelect = this.labelYes = this.softkeyOk = this.softkeySelect = this.softkeyNext = this.text(52);
								this.labelNo = this.labelContinue = this.cancelLabel = this.softkeyBack = this.softkeySkip = this.text(53);
								this.labelEdit = this.softkeyEdit = this.text(56);
								this.softkeyExit = this.text(54);
								break;
							case 33:
								// These font ids match the ids that the fonts in event 1 were
								// created with: 72, 73, 40, 42, 41, 9 and 10.
								AnimSprite.loadFont(new int[] { 72 }, "/fontsmallwhite_enfritdees.font",
										"/fontsmallwhite_enfritdees.png");
								AnimSprite.loadFont(new int[] { 73 }, "/fontbigwhite_enfritdees.font",
										"/fontbigwhite_enfritdees.png");
								AnimSprite.loadFont(new int[] { 40 }, "/fontinterface_enfritdees.font",
										"/fontinterface_enfritdees.png");
								AnimSprite.loadFont(new int[] { 42 }, "/fontinterface1_enfritdees.font",
										"/fontinterface1_enfritdees.png");
								AnimSprite.loadFont(new int[] { 41 }, "?00?", "?01?");
								AnimSprite.loadFont(new int[] { 9 }, "/fontbigblue_enfritdees.font",
										"/fontbigblue_enfritdees.png");
								AnimSprite.loadFont(new int[] { 10 }, "/fontsmallblue_enfritdees.font",
										"/fontsmallblue_enfritdees.png");
								this.defaultFont = new AnimSprite(72, false);
								break;
							case 35:
								break;
							case 36:
								this.headerSprite = AnimSprite.load("/standings.uspac", "/standings.png");
								tableSheet = this.headerSprite;
								break;
							default:
								break;
							}

							// loadQueue is used as a ring. Once the count reaches zero, the count
							// is pinned at 0 and the array is released.
							this.loadHead = (this.loadHead + 1) % this.loadQueue.length;
							if (--this.loadCount <= 0) {
								this.loadCount = 0;
								this.loadQueue = null;
								break;
							}
						} while (System.currentTimeMillis() - startTime < 100L);
					} else {
						this.loadTotal = 0;
					}

					// The transition phases move on only once loadProgress returns -4096.
					int phase = currentAction();
					switch (phase) {
					case 0:
						this.backgroundImage2 = this.loadImage("?02?");
						this.replaceAction(1);
						break;
					case 1:
					case 2:
					case 7:
						if (loadProgress() == -4096) {
							this.backgroundImage2 = null;
							clearCache();
							this.replaceAction(3);
							if (gameMode == 2 && phase != 7) {
								this.setScreen(20);
							}
						}
						break;
					case 3:
					case 9: {
						tick(frameDelta);
						int screen = this.screenId;
						switch (screen) {
						case 5: {
							int selected = this.activeMenu.getSelection();
							if (selected == 1) {
								if (touchesMask(131088) || touchesMask(262208)) {
									setSoundOn(!this.soundOn);
									this.saveSettings(-1);
									if (this.soundOn) {
										restartRaceTune();
									}
									int item = this.activeMenu.getState()[2];
									setScreen(5);
									this.activeMenu.setSelection(item);
								}
								this.softKeyLeft = null;
								break;
							}
							if (selected == 4) {
								if (touchesMask(131088) || touchesMask(262208)) {
									this.metricUnits = !this.metricUnits;
									this.saveSettings(-1);
									int item = this.activeMenu.getState()[2];
									setScreen(5);
									this.activeMenu.setSelection(item);
								}
								this.softKeyLeft = null;
							}
							break;
						}
						case 17:
						case 19:
						case 22:
						case 23: {
							// arrowMode counts down every frame and is wrapped back to 0 at
							// -21555.
							if (arrowMode == -21555) {
								arrowMode = 0;
							}
							arrowMode--;
							this.eventCount--;

							if (screen == 17) {
								int slot = this.playerRider;
								// 131088 steps back and 262208 steps forward. Each selection wraps
								// around: 18 slots, 18 tracks, 3 options, 10 levels. Stepping back
								// sets arrowMode and eventCount to 3 and 0, stepping forward to 0
								// and 3.
								if (touchesMask(131088)) {
									if (--slot < 0) {
										slot = 17;
									}
									this.playerRider = slot;
									if (inCareer) {
										careerRider = slot;
									}
									this.setScreen(17);
									arrowMode = 3;
									this.eventCount = 0;
								} else if (touchesMask(262208)) {
									if (++slot == 18) {
										slot = 0;
									}
									this.playerRider = slot;
									if (inCareer) {
										careerRider = slot;
									}
									this.setScreen(17);
									arrowMode = 0;
									this.eventCount = 3;
								}
							} else if (screen == 19 || screen == 20) {
								int index = this.raceIndex;
								if (touchesMask(131088)) {
									if (--index < 0) {
										index = 17;
									}
									this.raceIndex = index;
									this.setScreen(screen);
									this.loadTrackOutline(raceTracks[index]);
									arrowMode = 3;
									this.eventCount = 0;
								} else if (touchesMask(262208)) {
									if (++index >= 18) {
										index = 0;
									}
									this.raceIndex = index;
									this.setScreen(screen);
									this.loadTrackOutline(raceTracks[index]);
									arrowMode = 0;
									this.eventCount = 3;
								}
							} else if (screen == 22) {
								int color = this.carColor;
								if (touchesMask(131088)) {
									if (--color < 0) {
										color = 2;
									}
									this.carColor = color;
									this.setScreen(screen);
									arrowMode = 3;
									this.eventCount = 0;
								} else if (touchesMask(262208)) {
									if (++color > 2) {
										color = 0;
									}
									this.carColor = color;
									this.setScreen(screen);
									arrowMode = 0;
									this.eventCount = 3;
								}

								if (activeSlot >= 0 && activeSlot != this.activeMenu.getState()[2]) {
									activeSlot = this.activeMenu.getState()[2];
									this.setScreen(screen);
								}
							} else if (screen == 23) {
								int level = this.rank;
								if (touchesMask(131088)) {
									if (--level < 0) {
										level = 9;
									}
									this.rank = level;
									this.setScreen(23);
									arrowMode = 3;
									this.eventCount = 0;
								} else if (touchesMask(262208)) {
									if (++level == 10) {
										level = 0;
									}
									this.rank = level;
									this.setScreen(23);
									arrowMode = 0;
									this.eventCount = 3;
								}
								this.scrollTimer--;
								this.currentSlot--;
							}
							break;
						}
						default:
							break;
						}
						break;
					}
					case 4:
						tick(frameDelta);
						switch (this.screenId) {
						case 25:
							if (this.activeMenu.getSelection() == 6 && (touchesMask(131088) || touchesMask(262208))) {
								setSoundOn(!this.soundOn);
								this.saveSettings(-1);
								if (this.soundOn) {
									restartRaceTune();
								}
								int item = this.activeMenu.getState()[2];
								setScreen(25);
								this.activeMenu.setSelection(item);
								this.softKeyLeft = null;
							}
							break;
						default:
							break;
						}
						break;
					case 5: {
						int state = this.currentState;
						switch (state) {
						case 2:
							if (hasFlag(21)) {
								pauseGame();
							}
							// Zoom drops by 5271 per frame down to a floor of 16384. The race
							// moves on only once the countdown has expired and the floor is
							// reached; until then the timer is held at 0. From 32768 the floor is
							// reached in four frames: 32768 - 4 * 5271 = 11684, which is then
							// clamped.
							zoom -= 5271;
							this.countdownTimer -= frameDelta;
							if (zoom <= 16384) {
								zoom = 16384;
							}
							centerY = zoom;
							if (this.countdownTimer <= 0) {
								if (zoom <= 16384) {
									changeState(5);
									this.countdownTimer = -1;
								} else {
									this.countdownTimer = 0;
								}
							}
							updateCarPhysics(tickCount);
							updateCars(frameDelta);
							break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
							if (hasFlag(21)) {
								pauseGame();
							}
							this.stateTimer -= frameDelta;
							if (this.stateTimer <= 0) {
								// States 3 to 8 each last until stateTimer runs out, then step to
								// the next, so state 8 steps into 9.
								changeState(state + 1);
							}
							updateCarPhysics(tickCount);
							updateOpponents();
							updateCars(frameDelta);
							break;
						case 9: {
							if (hasFlag(21)) {
								pauseGame();
							}
							if (this.activeRow == 0 && this.splitSegment > 0) {
								this.splitSegment = -2;
								this.splitDisplayTime = 0;
							}
							tickCount += frameDelta;
							this.timeLeft -= frameDelta;
							this.penaltyTimer -= frameDelta;
							if (gameMode == 2 && this.timeLeft <= 0) {
								this.timeLeft = 0;
								this.gameOver = true;
							}
							this.stateTimer -= frameDelta;
							if (this.lightState != -1 && this.stateTimer <= 0) {
								this.lightState = -1;
								restartRaceTune();
							}
							updateCarPhysics(tickCount);
							updateOpponents();
							AnimSprite.updateAll(this);

							int width = this.carWidth;
							int length = this.carLength;
							int[][] positions = this.carPos;
							int[][] previous = this.carPrevPositions;
							int[] speeds = this.carSpeed;
							int[] sideSpeeds = this.carSideSpeed;
							int[] size = makeVector(width, length);

							// swept collision of every opponent against the player
							for (int car = 1; car < carCount; car++) {
								int[] playerNow = positions[0];
								int[] playerBefore = previous[0];
								int[] otherNow = positions[car];
								int[] otherBefore = previous[car];
								int[] playerMove = new int[2];
								subtractVector(playerNow, playerBefore, playerMove);
								int[] otherMove = new int[2];
								subtractVector(otherNow, otherBefore, otherMove);
								int[] relative = new int[2];
								subtractVector(otherMove, playerMove, relative);
								// Times are 12-bit fixed-point fractions of the frame. An entry of
								// 0 and an exit of 4096 span the whole frame, and
								// Integer.MAX_VALUE marks an axis the boxes never enter.
								int[] entry = makeVector(0, 0);
								int[] exit = makeVector(4096, 4096);
								int hitTime;
								// Cars that already overlap at the start of the frame get hitTime
								// -1 and are not separated here.
								if (!overlaps(playerBefore[0], playerBefore[1], size[0], size[1],
										otherBefore[0], otherBefore[1], size[0], size[1])) {
									for (int axis = 0; axis < 2; axis++) {
										int playerMin = playerBefore[axis];
										int playerMax = playerMin + size[axis];
										int otherMin = otherBefore[axis];
										int otherMax = otherMin + size[axis];
										int velocity = relative[axis];
										if (velocity != 0) {
											if (otherMin < playerMax) {
												if (otherMax <= playerMin) {
													if (velocity > 0) {
														entry[axis] = fixedDiv(playerMin - otherMax, velocity);
													} else {
														entry[axis] = Integer.MAX_VALUE;
													}
												}
											} else if (velocity < 0) {
												entry[axis] = fixedDiv(playerMax - otherMin, velocity);
											} else {
												entry[axis] = Integer.MAX_VALUE;
											}
											if (otherMax > playerMin && velocity < 0) {
												exit[axis] = fixedDiv(playerMin - otherMax, velocity);
											} else if (otherMin < playerMax && velocity > 0) {
												exit[axis] = fixedDiv(playerMax - otherMin, velocity);
											}
										} else if (!(otherMin < playerMax && otherMax > playerMin)) {
											entry[axis] = Integer.MAX_VALUE;
										}
									}
									// Contact happens at the later of the two axis entries, but
									// only if that is before the earlier exit and inside the
									// frame.
									hitTime = Math.max(entry[0], entry[1]);
									if (hitTime > Math.min(exit[0], exit[1]) || hitTime > 4096) {
										hitTime = -1;
									}
								} else {
									hitTime = -1;
								}

								// A hitTime of 0 is excluded too, so a contact at the very start
								// of the frame is not resolved.
								if (hitTime > 0 && hitTime <= 4096) {
									int[] playerStep = new int[2];
									subtractVector(positions[0], previous[0], playerStep);
									int[] otherStep = new int[2];
									subtractVector(positions[car], previous[car], otherStep);
									int[] playerAt = new int[2];
									int[] otherAt = new int[2];
									// Steps back one unit (1/4096 of the frame) at a time until
									// the boxes no longer overlap, which can take up to 4096
									// iterations per car. Both cars are then placed at that time.
									while (true) {
										scaleVector(playerStep, hitTime, playerAt);
										addVector(previous[0], playerAt, playerAt);
										scaleVector(otherStep, hitTime, otherAt);
										addVector(previous[car], otherAt, otherAt);
										if (!overlaps(playerAt[0], playerAt[1], width, length, otherAt[0], otherAt[1], width, length)
												|| hitTime <= 0) {
											break;
										}
										hitTime--;
									}
									copyVec2(playerAt, positions[0]);
									copyVec2(otherAt, positions[car]);
									playerDelta = positions[0][1] - previous[0][1];
									int dx = positions[0][0] - positions[car][0];
									int direction = signOf(playerDelta);
									// A lateral offset within one car width means one car is
									// behind the other. The faster car is set to 16384 below the
									// slower car's speed, and the slower car gains 16384.
									if (-width < dx && dx < width) {
										if (speeds[car] >= speeds[0]) {
											speeds[car] = speeds[0] - 16384;
											speeds[0] += 16384;
										} else {
											speeds[0] = speeds[car] - 16384;
											speeds[car] += 16384;
										}
										// When the player has no forward movement, the opponent is
										// pushed away from the player's side. Otherwise it is
										// pushed against the sign of its own side speed, and zero
										// counts as pushed to the right.
										if (direction == 0) {
											if (positions[0][0] < positions[car][0]) {
												sideSpeeds[car] += 428;
												positions[car][0] += 3276;
											} else {
												sideSpeeds[car] -= 428;
												positions[car][0] -= 3276;
											}
										} else if (sideSpeeds[car] <= 0) {
											sideSpeeds[car] += 428;
											positions[car][0] += 3276;
										} else {
											sideSpeeds[car] -= 428;
											positions[car][0] -= 3276;
										}
										if (20480 >> 12 != 0) {
											// The shake is restarted only when the current one has
											// nearly died down, so a strong shake is not cut
											// short.
											if (-1024 < viewBounce && viewBounce < 1024) {
												viewBounce = 20480;
											}
											continue;
										}
										viewBounce = 0;
									} else {
										// Side-by-side contact. Both side speeds become magnitudes
										// with floors: the opponent gets at least 2459, and the
										// player is clamped to 1054..1756. Then whichever car is
										// further left has its side speed negated, so the two cars
										// separate.
										sideSpeeds[car] = Math.abs(sideSpeeds[car]);
										sideSpeeds[0] = Math.abs(sideSpeeds[0]);
										if (sideSpeeds[car] < 2459) {
											sideSpeeds[car] = 2459;
										}
										if (sideSpeeds[0] < 1054) {
											sideSpeeds[0] = 1054;
										}
										if (sideSpeeds[0] > 1756) {
											sideSpeeds[0] = 1756;
										}
										if (positions[0][0] >= positions[car][0]) {
											sideSpeeds[car] = -sideSpeeds[car];
										} else {
											sideSpeeds[0] = -sideSpeeds[0];
										}
										clampAngle(0, 0);
										clampAngle(car, 0);
										// push is the part of the 143 ms frame left after contact,
										// scaled by 4096. For example, at hitTime 2048 it is 143 *
										// 2048 = 292,864.
										int push = 143 * (4096 - hitTime);
										int playerPush = mulDiv(speeds[0], push, 4096000);
										playerDelta = playerPush + playerDelta;
										positions[0][1] += playerPush;
										int otherPush = mulDiv(speeds[car], push, 4096000);
										positions[car][1] += otherPush;
										int otherDelta = positions[car][1] - previous[car][1];
										positions[0][0] += fixedMul(otherDelta, sinApprox(sideSpeeds[0]));
										if (direction == 0) {
											speeds[car] -= 8785;
											if (speeds[car] < 0) {
												speeds[car] = 0;
											}
											continue;
										}
										initSlot(4, car);
									}
								}
							}

							short leader = this.racePositions[0];
							// Swaps places whenever two cars' places disagree with their track
							// order, leaving 0 for the car furthest along. leader holds
							// racePositions[0], the player's place, so the sounds play when the
							// player gains or loses a place.
							for (int i = 0; i < carCount; i++) {
								for (int k = i + 1; k < carCount; k++) {
									if (this.carPos[i][1] < this.carPos[k][1] && this.racePositions[i] < this.racePositions[k]
											|| this.carPos[i][1] > this.carPos[k][1] && this.racePositions[i] > this.racePositions[k]) {
										short swap = this.racePositions[i];
										this.racePositions[i] = this.racePositions[k];
										this.racePositions[k] = swap;
									}
								}
							}
							if (leader != this.racePositions[0]) {
								triggerShake(4);
								triggerShake(8);
								if (raceProgress < 100) {
									this.overtakeTimer = 0;
									this.overtakeFlag = 1;
								}
							}
							updateCars(frameDelta);
							// On the final lap, while the player is last, items are checked for
							// the car carAtPosition returns for the place ahead.
							if (this.racePositions[0] == carCount - 1 && this.currentLap == totalLaps - 1) {
								triggerItems(0, findIndex(this.racePositions[0] - 1, false));
							}
							// A non-negative lapTimer counts down. Once it goes below zero, the
							// next frame ends the race by jumping to the last lap.
							// Integer.MIN_VALUE is never acted on.
							if (this.lapTimer < 0) {
								if (this.lapTimer > Integer.MIN_VALUE) {
									this.currentLap = totalLaps;
									this.lapTimer = 0;
								}
							} else {
								this.lapTimer -= frameDelta;
							}
							// Finishing first gives medal 4 and result type 2, and any other place
							// gives result type 3.
							if (totalLaps > 0 && this.currentLap == totalLaps) {
								if (this.racePositions[0] != 0) {
									driftMode = 3;
								} else {
									medal = 4;
									driftMode = 2;
								}
								changeState(10);
								setState(6);
							}
							this.messageTime -= frameDelta;
							if (this.messageTime <= 0) {
								this.dialogText = null;
							}
							this.gapToLeader = carPosition()[1] - this.baseTime;
							if (this.activeRow > this.splitSegment + 1 && splitIndex >= 0) {
								this.splitShown = splitIndex;
								this.splitTime = this.gapToLeader;
								this.splitClamped = 409600 < this.splitTime ? 409600 : this.splitTime;
								this.splitSegment = this.activeRow;
								this.splitDisplayTime = 1000;
								this.splitBlink = true;
							}
							if ((this.splitSegment != this.activeRow || this.gapToLeader < 0) && this.splitDisplayTime > 0) {
								this.splitDisplayTime -= frameDelta;
								this.splitBlink = !this.splitBlink;
							}
							triggerItems(playerDelta, -1);
							updateEffects(frameDelta);

							// look ahead for the nearest hazard of a warned type
							int[] warnTypes = new int[] { 2, 4, 5 };
							int segment = this.activeRow;
							// Converts the look-ahead point into an offset within the segment that
							// contains it.
							int ahead = this.baseTime + lookAhead;
							int segmentTotal = this.frameSequence.length;
							byte segmentType = this.frameSequence[segment];
							int segmentLength = this.segmentLengths[segmentType];
							while (ahead > segmentLength) {
								ahead -= segmentLength;
								if (++segment < segmentTotal) {
									segmentType = this.frameSequence[segment];
									segmentLength = this.segmentLengths[segmentType];
								}
							}
							int start = -ahead;
							int range = ahead + 221184;
							int itemTotal = this.itemTypes.length;
							int[] warning;
							search: while (true) {
								// The search stops at the end of the sequence or once start
								// reaches 221184. The first item of type 2, 4 or 5 inside the
								// window wins.
								if (segment >= segmentTotal || start >= 221184) {
									warning = null;
									break;
								}
								for (int item = 0; item < itemTotal; item++) {
									if (this.itemSegments[item] == segmentType) {
										byte itemType = this.itemTypes[item];
										int match = -1;
										for (int k = 0; k < warnTypes.length; k++) {
											if (warnTypes[k] == itemType) {
												match = k;
												break;
											}
										}
										if (match != -1) {
											int at = start + this.itemOffsets[item];
											if (at > 0 && at < range) {
												warning = new int[2];
												warning[0] = at;
												warning[1] = warnTypes[match];
												break search;
											}
										}
									}
								}
								segment++;
								start += segmentLength;
								if (segment < segmentTotal) {
									segmentType = this.frameSequence[segment];
									segmentLength = this.segmentLengths[segmentType];
								}
							}
							// A new warning is taken only when it is farther away than the current
							// one, and outside inCareer only for type 5.
							if (warning != null && warning[0] > this.warningDistance && (inCareer || warning[1] == 5)) {
								this.warningDistance = warning[0];
								this.warningBlink = 200;
							}
							if (warning == null) {
								// With no hazard found, the gap to leaderPosition is used once it
								// is within 442368.
								int startGap = -this.carPrevPositions[0][1];
								int leaderGap = -carPosition()[1];
								if (leaderGap <= 442368) {
									if (startGap >= 0 && leaderGap < 0) {
										this.warningDistance = 0;
									} else if (startGap > 442368) {
										this.warningDistance = leaderGap;
									}
									warning = new int[1];
									warning[0] = leaderGap;
								}
							}
							if (this.warningDistance > 0) {
								if (warning != null) {
									this.warningBlink -= frameDelta;
									if (this.warningBlink < 0) {
										// The blink interval runs from 200 ms at the original
										// distance down to 25 ms at zero. The division is covered
										// by the warningDistance > 0 check. Example:
										// warningDistance 100000 with 50000 left gives 25 + 87 =
										// 112.
										this.warningBlink = 25 + warning[0] * 175 / this.warningDistance;
									}
								} else {
									this.warningDistance = 0;
								}
							}
							if (this.countdownTimer >= 0) {
								this.countdownTimer -= frameDelta;
							}
							break;
						}
						case 10:
							if (hasFlag(21)) {
								pauseGame();
							}
							updateCarPhysics(tickCount);
							updateOpponents();
							updateCars(frameDelta);
							triggerItems(playerDelta, -1);
							updateEffects(frameDelta);
							if (!touchesMask(16416)) {
								this.holdTimer = 0;
							}
							this.messageTime -= frameDelta;
							// The result screen stays until messageTime runs out. The 16416 key
							// can cut it short only once messageTime is under 4000 and holdTimer
							// is 0, and holdTimer is cleared whenever that key is up.
							if (this.messageTime > 0 && (this.holdTimer != 0 || !touchesMask(16416) || this.messageTime >= 4000)) {
								break;
							}
							finishRace();
							this.dialogText = null;
							this.holdTimer = 0;
							break;
						case 12:
							if (hasFlag(21)) {
								pauseGame();
							}
							updateCarPhysics(tickCount);
							updateOpponents();
							updateCars(frameDelta);
							this.messageTime -= frameDelta;
							if (this.messageTime <= 0) {
								saveScore();
								finishRace();
							}
							break;
						default:
							break;
						}
						spawnParticles(frameDelta);
						updateLabels();
						break;
					}
					case 6:
						if (loadProgress() == -4096) {
							// Adds a fixed 143 per frame instead of the measured delta, so the
							// prompt toggles every fifth frame; 5 * 143 = 715 is the first sum at
							// or above 600.
							this.blinkTimer += 143;
							if (this.blinkTimer >= 600) {
								this.blinkTimer = 0;
								this.blinkOn = !this.blinkOn;
							}
							if (hitsMask(16416)) {
								clearCache();
								this.blinkTimer = 0;
								this.replaceAction(5);
							}
						}
						break;
					case 8:
						if (loadProgress() == -4096) {
							clearCache();
							this.replaceAction(3);
						}
						break;
					case 10:
						tick(frameDelta);
						break;
					case 11:
						if (loadProgress() == -4096) {
							clearCache();
							this.replaceAction(10);
						}
						break;
					default:
						break;
					}
				} catch (Throwable t) {
				}
			}
			// Any exception in the frame update above is swallowed, so one failing frame still
			// paints and the loop carries on. Painting happens after frameLock is released.
			repaint();
			serviceRepaints();
			++this.blinkCounter;

			boolean firstPass;
			synchronized (this) {
				frameCount++;
				// In state 1, sounds stop, the game pauses, and this thread blocks in wait() with
				// busy at 2 until another thread calls notify on this object. In state 3,
				// the game pauses without blocking and busy goes back to 0.
				if (this.busy == 1) {
					stopMusic();
					this.busy = 2;
					pauseGame();
					try {
						wait();
					} catch (Exception e) {
					}
					resumeSounds();
					this.startTime = -1;
				} else if (this.busy == 3) {
					stopMusic();
					pauseGame();
					resumeSounds();
					this.startTime = -1;
					this.busy = 0;
				}
				firstPass = true;
			}

			while (true) {
				long now = System.currentTimeMillis();
				int delay = (int) (143 - (now - this.lastFrameTime));
				// The first pass forces a sleep of at least 1 ms, so the thread yields every frame
				// even when running late. lastFrameTime is taken only when the wait ends, making
				// it the start of the next frame.
				if (firstPass) {
					delay = Math.max(1, delay);
					firstPass = false;
				}
				if (delay <= 0) {
					this.lastFrameTime = now;
					char[][] stats = this.labels;
					// The frame count is published once per second, while the memory figures are
					// refreshed every frame.
					if (now - lastSecond > 1000) {
						if (stats[0] != null) {
							stats[0] = Integer.toString(frameCount).toCharArray();
						}
						lastSecond = now;
						frameCount = 0;
					}
					if (stats[2] != null) {
						stats[2] = Integer.toString((int) Runtime.getRuntime().totalMemory()).toCharArray();
						stats[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
					}
					break;
				}
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
			}
		}

		// Reached only after running is cleared.
		if (AppMidlet.instance != null) {
			((MIDlet) AppMidlet.instance).notifyDestroyed();
		}
	}

	private static int signOf(int value) {
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}

	// Keeps the camera playerDepth behind the player, steps activeRow over the tiles it passes, lets
	// the view shake and drift die down and projects the road rows, the track objects and the
	// riders ahead.
	private void updateCars(int dt) {
		int move = this.carPos[0][1] - playerDepth - cameraY;
		this.baseTime += move;
		cameraY += move;
		while (this.baseTime >= this.getCurrentValue()) {
			this.baseTime -= this.getCurrentValue();
			if (++this.activeRow == this.frameSequence.length) {
				this.activeRow = 0;
			}
		}
		if (-1024 < this.viewBounce && this.viewBounce < 1024) {
			this.viewBounce = 0;
		} else {
			this.viewBounce = fixedMul(this.viewBounce, -4096);
		}
		// the sideways drift of the view dies down
		this.driftBias = -1024 < this.driftBias && this.driftBias < 1024 ? 0 : fixedMul(this.driftBias, -2867);
		if (this.leanEases) {
			this.viewLean = this.viewLean >> 12 != 0 ? fixedMul(this.viewLean, 3686) : 0;
		}
		if (this.driftActive) {
			if (this.driftX <= this.driftTarget && this.driftX > 0 || this.driftX >= this.driftTarget && this.driftX < 0) {
				this.driftX = fixedMul(this.driftX, 5120);
			}
		} else {
			this.driftX = this.driftX >> 12 != 0 ? fixedMul(this.driftX, 3686) : 0;
		}
		this.driftVelocity = this.driftVelocity >> 12 != 0 ? fixedMul(this.driftVelocity, 3686) : 0;
		centerX = this.carPos[0][0];
		if (this.columnOffsets[currentTileIndex()] != 0) {
			farScroll = nearScroll -= 70 * fixedDiv(move, this.columnOffsets[currentTileIndex()]);
		}
		this.entryCount = this.appendedCount = 0;
		// the player rides at the foot of the view
		addRecord(0, viewSize >> 1, projectY(0, playerDepth), playerDepth - 16384, 0, 1, 0, false, 0, 0, 0);
		int[] right = newVector3(4096, 0, 0);
		int[] up = newVector3(0, 4096, 0);
		int[] forward = newVector3(0, 0, 4096);
		int[] position = newVector3(0, 0, 16384);
		int[] end = acquireVector();
		int segIdx = this.activeRow, start = this.baseTime, distance = 0, row = 0, depth = 16384, last = 0, lastDepth = 16384;
		// the track objects ahead, in the loader's order: obj on segment objIdx, placed from objBase
		int objIdx = segIdx, objSeg = this.frameSequence[objIdx], obj = this.bonusList[objSeg], objBase = -this.baseTime;
		for (int done = 0; done < 5 && depth >= 0 && depth < 221184 && row < viewSize; done++) {
			byte seg = this.frameSequence[segIdx];
			int length = this.segmentLengths[seg] - start;
			int radius = Math.abs(this.columnOffsets[seg]);
			int arc = fixedMul(25735, radius), hill = fixedMul(25735, Math.abs(this.curvature[seg]));
			computeSlotPoints(seg, position, right, up, forward, end, length, arc, fixedMul(radius, radius), hill,
					(long) this.curvature[seg] * this.curvature[seg] >> 12, end);
			int span = end[2] - position[2];
			// one screen row at a time, from the foot of the view up to the horizon
			while (row < viewSize && (depth = screenToDepth(viewSize - row, 0)) >= 0 && depth < 221184 && depth < end[2]) {
				depth = Math.max(depth, position[2]);
				int offset = span != 0 ? fixedMul(fixedDiv(depth - position[2], span), length) : 0;
				int travel = start + offset;
				int x = projectX(position[0] + fixedMul(forward[0], offset), depth);
				if (radius != 0) {
					int along = applyPhysics(seg, offset, arc, hill, true);
					int side = computeDeltaStep(seg, along, fixedMul(radius, radius));
					x = side == -1412584499 ? -21555 : projectX(position[0] + fixedMul(forward[0], along)
							+ fixedMul(right[0], side), position[2] + fixedMul(forward[2], along) + fixedMul(right[2], side));
				}
				this.lineOffsets[row] = (short) x;
				this.lineSegments[row] = (short) (distance + travel >> 12);
				this.byteTable[row] = seg;
				this.lineTexRows[row] = (byte) (((travel % 40960 + 40960) % 40960 << 1) / 40960);
				this.lineMarkColors[row] = (byte) (((travel % 20480 + 20480) % 20480 << 1) / 20480);
				this.lineTexIndex[row] = (byte) Math.max(viewSize - projectY(centerY - 16384, depth), 0);
				int ahead = distance + travel - this.baseTime;
				for (int at = obj != -1 ? objBase + this.columnCounts[obj] : -1; at <= ahead; at = obj != -1 ? objBase + this.columnCounts[obj] : -1) {
					if (at > last && x != -21555) {
						int objDepth = ahead != last ? lastDepth + (int) ((long) (depth - lastDepth) * (at - last) / (ahead - last)) : lastDepth;
						int kind = this.extraBytes[obj], objX = x - (viewSize >> 1) + projectX(centerX + this.extraInts[obj], objDepth);
						if (radius != 0) {
							int passed = seg > objSeg ? 0 : seg < objSeg ? this.segmentLengths[seg]
									: objSeg != currentTileIndex() ? this.columnCounts[obj] : this.columnCounts[obj] - this.baseTime;
							int bend = this.columnOffsets[seg], along = applyPhysics(seg, offset, arc, hill, true);
							int side = bend - ((bend - this.extraInts[obj]) * sinApprox(fixedDiv(passed, Math.abs(bend))) >> 12);
							objX = projectX(position[0] + fixedMul(forward[0], along) + fixedMul(right[0], side), objDepth);
						}
						addRecord(obj, objX, projectY(16384 - centerY, objDepth), objDepth, 0, kind, this.extraInts[obj], kind == 89, 0, 0, 0);
					}
					if (++obj > this.bonusNodes[objSeg]) {
						objBase += this.segmentLengths[objSeg];
						objIdx = objIdx + 1 == this.frameSequence.length ? 0 : objIdx + 1;
						objSeg = this.frameSequence[objIdx];
						obj = this.bonusList[objSeg];
					}
				}
				// the other riders whose place falls inside this row
				for (int car = 1; car < carCount && x != -21555; car++) {
					int carDepth = this.carPos[car][1] - cameraY - 16384;
					if (carDepth >= last && carDepth < ahead) {
						int carZ = centerY > 16384 ? this.carPos[car][1] - cameraY : depth;
						int carX = x - (viewSize >> 1) + projectX(this.carPos[car][0] + centerX, depth);
						int carY = centerY > 16384 ? projectY(0, carZ) : viewSize - row;
						addRecord(car, carX, carY, carZ, 0, 3 + car, 0, false, 0, 0, 0);
						if (car == this.carBehind) {
							// the rival's label rides on the rival
							addRecord(car, carX, carY, carZ, 0, 2, 0, false, 0, 0, 0);
						}
					}
				}
				last = ahead;
				lastDepth = depth;
				row++;
			}
			applyCurvature(seg, right, up, forward, length);
			copyVec3(end, position);
			distance += this.segmentLengths[seg];
			start = 0;
			if (++segIdx == this.frameSequence.length) {
				segIdx = 0;
			}
		}
		releaseVector(end);
		releaseVector(position);
		releaseVector(forward);
		releaseVector(up);
		releaseVector(right);
		this.lineCount = row;
		this.drawnEntries = this.entryCount;
		this.particleCount = this.particlesLive;
		renderPreview();
		markerX = this.headX + 2;
		markerY = this.headY + 1;
		this.objectSplit = depth < 0 ? 221184 : depth;
		this.skyHeight = viewY() + projectY(0, 221184);
	}

    /**
     * Fields are written in a fixed order with no tags or version, so whatever reads record "a"
     * back must read the same types in exactly this order. Any exception, including a null label
     * or a short array, leaves ok false and the method returns false.
     */
    public final boolean saveGameState(int runOnce) {
        boolean ok = false;
        // Calls with runOnce above 4 write nothing and report false.
        if (runOnce > 4) return false;
        if (!this.gameSaveEnabled) return false;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // writeUTF throws if the encoded string is longer than 65535 bytes. The catch turns
            // that into a false result.
            dos.writeUTF(new String(this.playerName));

            String nicknameToSave = new String(getNickname(false));
            dos.writeUTF(nicknameToSave);

            dos.writeInt(this.connectionId);
            dos.writeUTF(this.labelString);
            dos.writeUTF(this.gateway);
            dos.writeInt(this.careerRider);
            dos.writeInt(this.seasonRace);

            short[] ks = this.seasonPoints;
            for (int i = 0; i < 18; i++) dos.writeShort(ks[i]);

            dos.writeInt(this.score);
            dos.writeInt(this.count);
            dos.writeInt(this.missedPodiums);
            dos.writeInt(this.savedScore);
            dos.writeInt(this.bestStreak);
            dos.writeInt(this.currentLevel);
            dos.writeInt(this.raceWins);
            dos.writeInt(this.trialWins);
            dos.writeInt(this.titlesWon);

            // number of slots that follow
            dos.writeInt(18);
            dos.writeInt(baseScore);
            for (int i = 0; i < 18; i++) {
                dos.writeInt(this.bestTimes[i]);
                dos.writeInt(this.baseCosts[i]);
            }
            dos.writeInt(unlockFlags);

            // The length of recentPlaces is not stored, so a reader must already know how many
            // shorts follow.
            for (int i = 0; i < this.recentPlaces.length; i++)
                dos.writeShort(this.recentPlaces[i]);
            dos.writeInt(this.bonusLevel);

            for (int i = 0; i < 18; i++) {
                // A null gridOrder still writes 18 zeros, so the record layout does not change.
                int bLevel = (this.gridOrder != null) ? this.gridOrder[i] : 0;
                dos.writeInt(bLevel);
            }

            for (int i = 0; i < 18; i++) {
                // writeShort keeps only the low 16 bits, so coordinates outside the short range
                // will not read back the same.
                dos.writeShort(this.trackRaceWins[i]);
                dos.writeShort(this.trackTrialWins[i]);
            }
            dos.writeBoolean(this.boosted);

            // bonusTable3 must be at least 18 by 4. Its entries are written row by row: slot 0's
            // four values, then slot 1's, and so on.
            for (int i = 0; i < 18; i++)
                for (int j = 0; j < 4; j++)
                    dos.writeInt(this.bonusTable3[i][j]);
            dos.writeInt(bestScore);

            // The bytes are taken only after every field is written, so a failure partway saves
            // nothing.
            dos.flush();
            byte[] data = baos.toByteArray();
            ok = saveRecordStore(data, "a");
        } catch (Exception ex) {
            // the save failed; report false
        } finally {
            // The stream only wraps an in-memory buffer. Any error from close is ignored so it
            // cannot change the result.
            try { dos.close(); } catch (Exception ignored) {}
        }
        return ok;
    }

    /**
     * Saves the option flags and value to the second record store "b".
     */
    public final boolean saveSettings(int runOnce) {
        boolean ok = false;
        if (this.settingsSaveEnabled) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                // This writes 6 bytes: 1 for each boolean and 4 for the int. The reader must use
                // the same order.
                dos.writeBoolean(this.soundOn);
                dos.writeInt(this.languageIndex);
                dos.writeBoolean(this.metricUnits);
                dos.flush();
                byte[] data = baos.toByteArray();
                ok = saveRecordStore(data, "b");
            } catch (Exception ex) {
                // the save failed; report false
            } finally {
                try { dos.close(); } catch (Exception ignored) {}
            }
        }
        return ok;
    }

    // The constructors below only differ by their number of unused padding parameters and chain
    // to one another; the 28-parameter one sets up the canvas.
    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5, boolean pad6,
            boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12, boolean pad13,
            boolean pad14, boolean pad15, boolean pad16) {
        this(false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5, boolean pad6,
            boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12, boolean pad13,
            boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5, boolean pad6,
            boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12, boolean pad13,
            boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18, boolean pad19, boolean pad20,
            boolean pad21, boolean pad22) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5, boolean pad6,
            boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12, boolean pad13,
            boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18, boolean pad19) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5, boolean pad6,
            boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12, boolean pad13,
            boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18, boolean pad19, boolean pad20,
            boolean pad21) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false);
    }

    protected GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12,
            boolean pad13, boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18, boolean pad19,
            boolean pad20, boolean pad21, boolean pad22, boolean pad23, boolean pad24, boolean pad25, boolean pad26) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false);
    }

    protected GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12,
            boolean pad13, boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18, boolean pad19,
            boolean pad20, boolean pad21, boolean pad22, boolean pad23, boolean pad24, boolean pad25, boolean pad26,
            boolean pad27, boolean pad28) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false);
        // These run after the whole delegation chain has returned, so they apply only when entry
        // is through this constructor or one that chains into it.
        this.startTime = -1;
        this.threadState = 0;
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5, boolean pad6,
            boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12, boolean pad13,
            boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18, boolean pad19, boolean pad20) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5, boolean pad6,
            boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12, boolean pad13,
            boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18, boolean pad19, boolean pad20,
            boolean pad21, boolean pad22, boolean pad23) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public final void addCheat(String code) {
        this.cheatCodes.addElement(code);
        // Measured in chars and never reduced, so it is the longest code added so far. For
        // example, after "ab", "abcd" and "x" it is 4.
        this.maxCheatLength = java.lang.Math.max(code.length(), this.maxCheatLength);
    }

    protected GameScreen(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12,
            boolean pad13, boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18, boolean pad19,
            boolean pad20, boolean pad21, boolean pad22, boolean pad23, boolean pad24, boolean pad25, boolean pad26,
            boolean pad27) {
        // false keeps key events delivered to the key callbacks. Every other constructor's chain
        // ends here, so this is the only place the canvas is set up.
        super(false);
        this.setFullScreenMode(true);
    }

    public final void addItem(int menuId, int row, char[] text, char[][] args, int action, AnimSprite font) {
        addLine(menuId, row, text, args, action, font, true);
    }

    private void drawCell(Graphics g, int x, int y, int w, int h, AnimSprite font) {
        drawClock(g, x, y, w, 10, false, font);
    }

    public static final void fillTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Stores value big-endian in arr[offset] to arr[offset + 3], the same byte order
     * DataOutputStream.writeInt uses. For example, 0x01020304 becomes 01 02 03 04, and -1 becomes
     * FF FF FF FF. arr needs at least offset + 4 entries.
     */
    public static void writeInt(int value, byte[] arr, int offset) {
        arr[offset] = (byte) (value >> 24);
        arr[++offset] = (byte) (value >> 16);
        arr[++offset] = (byte) (value >> 8);
        arr[++offset] = (byte) (value);
    }

    /**
     * The unchecked cast to T is erased, so this throws t, even a checked exception, without the
     * caller declaring it. It never returns; the return type lets callers write "throw
     * sneakyThrow(t)" so the compiler accepts the path as ending.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    // Packed tables for readShortArray, placeholder values: at each offset a char holds the length,
    // then the values.
    // 0: riders, 7 each: name text, -, HUD gear, number, -, team text - 86, short name text
    private static final String TABLES = "\176\163\0\0\1\0\0\163\164\0\0\2\0\0\164\165\0\0\3\0\0\165\166\0\0\4\0\0\166\167\0\0"
            + "\5\0\0\167\170\0\0\6\0\0\170\171\0\0\7\0\0\171\172\0\0\10\0\0\172\173\0\0\11\0\0\173"
            + "\174\0\0\12\0\0\174\175\0\0\13\0\0\175\176\0\0\14\0\0\176\177\0\0\15\0\0\177\200\0\0"
            + "\16\0\0\200\201\0\0\17\0\0\201\202\0\0\20\0\0\202\203\0\0\21\0\0\203\204\0\0\22\0\0"
            + "\204"
            // 127: 18 rows of 6: -, text 282 + v, text 292 + v and base time, then three split times
            // (times in 10 ms; screen 17 reads columns 1 to 3)
            + "\154\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3"
            + "\0\0\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3"
            + "\0\0\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3\0\0\0\0\0\3\0\0"
            // 236: the three leading riders of each track
            + "\66\0\1\2\0\1\2\0\1\2\0\1\2\0\1\2\0\1\2\0\1\2\0\1\2\0\1\2\0\1\2\0\1\2\0\1\2\0\1\2\0"
            + "\1\2\0\1\2\0\1\2\0\1\2\0\1\2"
            // 291: track of each slot
            + "\22\0\1\2\3\4\5\6\7\10\11\12\13\14\15\16\17\20\21"
            // 310: points by place
            + "\24\23\22\21\20\17\16\15\14\13\12\11\10\7\6\5\4\3\2\1\0"
            // 331: braking by lean band
            + "\5\0\u1000\u2000\u3000\u4000"
            // 337: recent places
            + "\5\3\3\3\3\3"
            // 343, 349, 355: levels by maxNameLength
            + "\5\1\2\3\4\5\5\1\2\3\4\5\5\1\2\3\4\5"
            // 361: curve pull by speed
            + "\24\0\144\310\u012c\u0190\u01f4\u0258\u02bc\u0320\u0384\u03e8\u044c\u04b0\u0514"
            + "\u0578\u05dc\u0640\u06a4\u0708\u076c"
            // 382, 388: levels by maxNameLength
            + "\5\1\2\3\4\5\5\1\2\3\4\5";
    // Tables are decoded from packed data by readShortArray, declared with the rest of the class
    static {
        bufferCount = 0;
        currentEffect = 0;
        previousEffect = 0;
        riderTable = readShortArray(0, TABLES);
        GRID_LEADERS = readShortArray(236, TABLES);
        trackTable = readShortArray(127, TABLES);
        raceTracks = readShortArray(291, TABLES);
        trackTypes = raceTracks;
        autoThrottle = true;
        speedThresholds = new int[]{40960, 81920, 122880, 163840, 204800, 245760};
        indexTable = new int[]{12288, 32768, 45056, 102400, 139264};
        driftBySpeed = readShortArray(361, TABLES);
        energy = 100;
        dodgeLeft = false;
        dodgeRight = false;
        actionState = 0;
        skillLevel = 0;
        skillRating = 0;
        levelTable = new short[5][];
        levelTable[0] = readShortArray(343, TABLES);
        levelTable[1] = readShortArray(349, TABLES);
        levelTable[2] = readShortArray(355, TABLES);
        levelTable[3] = readShortArray(382, TABLES);
        levelTable[4] = readShortArray(388, TABLES);
        hiddenKinds = new boolean[100];
        defaultIndex = 17;
        baseScore = -1;
    }
}
