package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Game canvas running a fixed-rate loop of about 143 ms per frame. Each frame applies a pending
 * command, snapshots key state, runs a slice of queued loading steps, updates the current screen
 * or race, repaints, handles pause, and sleeps out the rest of the frame.
 */
public final class GameScreen extends GameCanvas implements Runnable {
	volatile boolean running;
	volatile int pauseState;
	public static final short[] carSpecs;
	public static final short[] carPrices;
	/**
	 * Held while a frame's state update runs.
	 */
	private Object frameLock;
	protected static short[] thresholds;
	protected static int raceProgress;
	private static byte[] rawData;
	private static int[] intBuffer;
	private static short[] speedTable;
	private static int[] offsetTable;
	private static short[][] levelRewards;
	private static short[] lapRecords;
	private static int[] limitTable;
	private static int[] cursor;
	private static int baseScore;
	public static Random random;
	public static long[] sqrtTable;
	public static short[] dataTable;
	public static int[][] gridCells;
	public static int[] fontGlyphs;
	public static boolean debugMode = false;
	public static int[] driverOrder;
	public static int bestScore;
	public static int playerDriver;
	public static int totalLaps;
	/**
	 * Distance ahead of the player where the hazard search window starts, in the same units as
	 * playerDistance.
	 */
	public static int lookAhead = 20480;
	public static int lastSlot;
	static int unlockFlags;
	static boolean soundEnabled;
	static int zoom;
	static int viewSize;
	protected int[] rect;
	protected short[] racePositions;
	protected boolean boosted;
	protected int playerDelta;
	protected boolean overlayVisible;
	protected int[][] carPos;
	protected int activeSlot;
	protected boolean blinkOn;
	protected int blinkTimer;
	private int[] counts;
	private long lastFrameTime;
	private AnimSprite mainSprite;
	private Thread thread;
	private int scrollTimer;
	private char[][] labels;
	private short[] costTable;
	private short[] bonusList;
	private String statusText;
	private char[][] upperKeyMap;
	private int[] columnCounts;
	private int currentSlot;
	private char[][] lowerKeyMap;
	private StringBuffer textBuilder;
	private int[] segmentLengths;
	private Vector commandQueue;
	private int gearIndex;
	private int cursorY;
	private int keyCode;
	private Vector messageQueue;
	private int menuMode;
	private int trackTheme;
	private int cameraX2;
	private int queuedKey;
	private int repeatTimer;
	private int scrollOffset;
	private int holdTimer;
	private int gap;
	private int hudTop;
	private int laps;
	private int[] curvature;
	private int[] columnOffsets;
	private byte[] flagTable;
	private byte[] frameSequence;
	private AnimSprite backdrop;
	private int backdropHeight;
	private int pauseDelay;
	private int statsVersion;
	private int[] bandTable;
	private int finishZone;
	private int previewIndex;
	private int autoSaveTimer;
	private int overtakeTimer;
	private int[] checkpointTimes;
	private byte[] itemTypes;
	private int[] entryData;
	private AnimSprite sceneFont;
	private AnimSprite[] menuItems;
	private short[] rowWidths;
	private byte[] rowTypes;
	private short[] rowOffsets;
	private int[] weights;
	private byte[] rowFlags;
	private int[] carDistances;
	private byte[] rowColors;
	private int[] carAccel;
	private String[] menuLabels;
	private int maxTextLength;
	private byte[] rowMarks;
	private byte[] extraBytes;
	private int[] extraInts;
	private short[] extraShorts2;
	private short[] gapShorts;
	private int stateDepth;
	private int transitionStep;
	private int[] raceResults;
	private short[] bonusNodes;
	private short[][] itemLists;
	private byte[] itemSegments;
	private int checkpointCount;
	private int[] itemOffsets;
	private char[] captionBack;
	private int currentPage;
	private char[] captionTitle;
	private int countValue;
	private int[] logoFlags;
	private long lastTickMillis;
	private long currentTime;
	private AnimSprite hudFont;
	private int[] eventQueue;
	private int eventCount;
	private int historyStart;
	private int historyCount;
	private char[][] messageLines;
	private int idleCounter;
	private int messageTime;
	private int startZone;
	private AnimSprite smallFont;
	private int splitTime;
	private AnimSprite digitFont2;
	private int gapToLeader;
	private AnimSprite accentFont;
	private int[] dayScores;
	private AnimSprite bigFont;
	private int splitShown;
	private AnimSprite font;
	private int splitDisplayTime;
	private AnimSprite bodyFont;
	private boolean splitBlink;
	private AnimSprite boldFont;
	private int pendingEvent;
	private Image backgroundImage2;
	private int stateTimer;
	private char[] currentView;
	private int countdownTimer;
	private char[] footerColor;
	private char[] titleChars;
	private int backdropLayers;
	private char[] labelBack;
	private int lapTimer;
	private char[] captionHint;
	private char[] captionOk;
	private char[] captionNone;
	private Image pageImage;
	private char[] alternateColor;
	private Image coinImage;
	private char[] labelNext;
	private Image badgeImage;
	private char[] labelExit;
	private int focusIndex2;
	private int warningBlink;
	private int warningDistance;
	private int overtakeFlag;
	private int penaltyTimer;
	private int splitClamped;
	private int splitSegment;
	private int timeLeft;
	private int lastEntry;
	private int backdropFrame;
	private int doNext;
	public int elapsedTime;
	public char[] inputText;
	public boolean capsLock;
	public char[] tooltip;
	public char[] promptText;
	public Sound[] sounds;
	public byte[] imageBytes;
	public boolean musicEnabled;
	public int countdown;
	public int maxSize;
	public AnimSprite activeMenu;
	public boolean dataLoaded;
	public boolean finished;
	public int screenId;
	public char[] currentText;
	public int[] carSpeed;
	public int savedScore;
	public int careerMode;
	public int bestStreak;
	public int[] winCounts;
	public int[] loseCounts;
	public int baseValue;
	public int currentValue;
	public int rowCount;
	public int hudOffset;
	public boolean timeUp;
	public int carWidth;
	public int blinkCounter;
	public AnimSprite defaultFont;
	public int bonusLevel;
	public int alternateValue;
	public boolean cheatOverlay;
	public boolean flagB;
	public AnimSprite headerSprite;
	public boolean fullscreen;
	public short[] menuState;
	public byte[] bufferBytes;
	public int currentLap;
	public int selectedOption;
	public int carLength;
	char[] nameChars;
	long pauseTime;
	char[] textBuffer;
	String operatorCommunity;
	String demoMode;
	boolean communityEnabled;
	AnimSprite communityFont;
	AnimSprite extraSprite;
	char[][] languageNames;
	char[] languageCodes;
	char[] digitChars;
	int[] carSideSpeed;
	short[] extraShorts;
	int currentState;
	boolean autoMode;
	int autoIndex;
	int actionCount;
	int carCount;
	int[][] carPrevPositions;

	/**
	 * Fires the track items a car passed this frame, from its previous to its current position
	 * along the lap. startPos is the car index, with -1 meaning car 0; carIdx is not read.
	 * Positions are taken modulo the lap length gap, and items are matched by the segment type
	 * they sit on, not by sequence index.
	 */
	public final void triggerItems(int carIdx, int startPos) {
		if (startPos == -1) {
			startPos = 0;
		}
		int numItems = itemTypes.length;
		int numBands = frameSequence.length;
		int xPos = carPosition(startPos)[1] % gap;
		int lastGear = carPrevPositions[startPos][1] % gap;
		// A current lap position below the previous one means the car crossed the lap line this
		// frame, and adding gap keeps the range increasing. Example: gap 1000, previous 990 and
		// current 10 give a range from 990 to 1010.
		if (xPos < lastGear) {
			xPos += gap;
		}
		// The raw distance moved this frame. It is used only to test whether the car runs past the
		// end of the last segment.
		int dRel = carPosition(startPos)[1] - carPrevPositions[startPos][1];
		int yPos = 0;
		int curItem = 0;
		// Finds the segment that holds the previous position, with yPos as that segment's start.
		// If none is found, curItem stays 0 and yPos holds the whole sequence length.
		for (int jx = 0; jx < numBands; jx++) {
			byte frontBand = frameSequence[jx];
			yPos += segmentLengths[frontBand];
			if (yPos > lastGear) {
				yPos -= segmentLengths[frameSequence[jx]];
				curItem = jx;
				break;
			}
		}
		byte curGear = frameSequence[curItem];
		int nextGear = segmentLengths[curGear];
		int segmentOffset = lastGear - yPos;
		// racePositions holds each car's place, with 0 being first. An opponent in first place
		// that runs past the end of the last segment this frame raises event 6.
		if (startPos != 0 && racePositions[startPos] == 0 && curItem == numBands - 1
				&& lastGear + dRel >= nextGear) {
			handleTouch(6, 0, startPos);
		}
		// While the player is in last place, any opponent running past the end of the last segment
		// raises event 7.
		if (startPos != 0 && racePositions[0] == carCount - 1
				&& curItem == numBands - 1 && lastGear + dRel >= nextGear) {
			handleTouch(7, startPos, startPos);
		}
		// skip whole segments the car has already passed
		while (segmentOffset >= nextGear) {
			segmentOffset -= nextGear;
			curItem = (curItem + 1) % numBands;
			curGear = frameSequence[curItem];
			nextGear = segmentLengths[curGear];
		}
		// Distance from the start of the current segment to the current position. Each pass covers
		// one segment and subtracts that segment's length.
		int remaining = xPos - yPos;
		while (curItem < numBands && remaining > 0) {
			int reach = Math.min(nextGear, remaining);
			for (int gn = 0; gn < numItems; gn++) {
				if (itemSegments[gn] == curGear) {
					int itemPos = itemOffsets[gn];
					// The range test includes both ends, and every later segment starts at offset
					// 0. So an item at a segment's very start fires when a car enters that
					// segment.
					if (itemPos >= segmentOffset && itemPos <= reach) {
						handleTouch(itemTypes[gn], gn + 1, startPos);
					}
				}
			}
			curItem++;
			segmentOffset = 0;
			remaining -= nextGear;
			// The scan never wraps back to the first segment; any range past the end of the
			// sequence is dropped.
			if (curItem == numBands) {
				break;
			}
			curGear = frameSequence[curItem];
			nextGear = segmentLengths[curGear];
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
			// doNext is a one-shot command slot where -1 means none. It is cleared after handling,
			// so each command runs once.
			if (this.doNext != -1) {
				switch (doNext) {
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
					// codes registered through addLine
					String arg = (String) this.commandQueue.elementAt(doNext);
					// doNext is used as an index into commandQueue. A code has an effect only if
					// it is both registered in event 1 and matched here. #8740 to #8749 pick
					// thresholds[0] to thresholds[9] in order.
					if (arg.equals("#3000")) {
						textBuffer = null;
						checkPending(-1);
					} else if (arg.equals("#1983")) {
						if (this.currentState == 9) {
							handleTouch(0, 0, 0);
						}
					} else if (arg.equals("#1989")) {
						if (this.currentState == 9) {
							tick2 = 359000;
							handleTouch(0, 0, 0);
						}
					} else if (arg.equals("#7469")) {
						menuFocused = !menuFocused;
					} else if (arg.equals("#6736")) {
						actionCount = 17;
					} else if (arg.equals("#8463")) {
						tick2 = 359000;
					} else if (arg.equals("#2345")) {
						soundEnabled = !soundEnabled;
					} else if (arg.equals("#9668")) {
						fullscreen = !fullscreen;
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
				this.doNext = -1;
			}

			// The snapshot and the state update happen together under inputLock. A key change from
			// another thread therefore lands wholly before or wholly after this frame's snapshot.
			// The frame reads bufferBytes, not flags.
			synchronized (inputLock) {
				System.arraycopy(this.flags, 0, this.bufferBytes, 0, 23);

				// States 3 and 7 last for one snapshot and are then cleared. Any other non-zero
				// state gets the 4 bit added, so later snapshots can tell it apart from the state
				// first seen.
				for (int i = 0; i < 23; ++i) {
					if (this.flags[i] == 7 || this.flags[i] == 3) {
						this.flags[i] = 0;
					} else if (this.flags[i] != 0) {
						this.flags[i] |= 4;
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
					if (this.historyCount > 0) {
						long startTime = System.currentTimeMillis();

						do {
							int event = this.eventQueue[this.historyStart];
							switch (event) {
							case 0:
								try {
									// The language file holds a short count, then count/2 pairs of
									// UTF strings: a name, and a code whose first two characters
									// go to positions 2i and 2i+1. Example: a count of 8 gives 4
									// names and an 8-char code array. A read error leaves the
									// tables as far as they got, and page 0 loads either way.
									DataInputStream in = openStream("/langs.utf8");
									try {
										short count = in.readShort();
										languageNames = new char[count / 2][];
										languageCodes = new char[count];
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
								this.demoMode = ((MIDlet) AppHolder.instance).getAppProperty("UNITYDEMOMODE");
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

								long seed = System.currentTimeMillis();
								if (random == null) {
									random = new Random(0L);
								}
								// The generator is reseeded from the clock each time this step
								// runs, so its construction seed of 0 never takes effect.
								random.setSeed(seed);

								this.activeMenu = new AnimSprite(false, false, false);
								this.counts = new int[10];
								this.selectedOption = -1;
								this.menuState = new short[40];
								this.nameChars = new char[0];

								setFocused(false);

								this.addLine("#3000");
								this.addLine("#8463");
								this.addLine("#1983");
								this.addLine("#1989");
								this.addLine("#7469");
								this.addLine("#6736");
								this.addLine("#2264");
								this.addLine("#2345");
								this.addLine("#8740");
								this.addLine("#8741");
								this.addLine("#8742");
								this.addLine("#8743");
								this.addLine("#8744");
								this.addLine("#8745");
								this.addLine("#8746");
								this.addLine("#8747");
								this.addLine("#8748");
								this.addLine("#8749");
								this.addLine("#9668");
								this.addLine("#8786");
								this.addLine("#3242");

								this.setLabels(-1, "", "");
								this.menuSelection = -1;
								this.setLanguage(-1);
								this.digitChars = "0123456789".toCharArray();

								// Multi-tap layout: entry k+1 lists the characters digit key k
								// cycles through, ending with the digit, and entry 0 is the
								// underscore. The lower-case map below mirrors it.
								this.upperKeyMap = new char[][] { "_".toCharArray(),
										"0".toCharArray(), "1".toCharArray(),
										"ABC2".toCharArray(),
										"DEF3".toCharArray(),
										"GHI4".toCharArray(),
										"JKL5".toCharArray(),
										"MNO6".toCharArray(),
										"PQRS7".toCharArray(),
										"TUV8".toCharArray(),
										"WXYZ9".toCharArray() };

								this.lowerKeyMap = new char[][] { "_".toCharArray(),
										"0".toCharArray(), "1".toCharArray(),
										"abc2".toCharArray(),
										"def3".toCharArray(),
										"ghi4".toCharArray(),
										"jkl5".toCharArray(),
										"mno6".toCharArray(),
										"pqrs7".toCharArray(),
										"tuv8".toCharArray(),
										"wxyz9".toCharArray() };

								this.capsLock = true;
								this.currentText = new char[0];
								this.inputText = new char[0];
								this.maxTextLength = 10;
								this.rowCount = 15;
								this.rowCount = 8;

								this.font = new AnimSprite(72, false);
								this.smallFont = new AnimSprite(73, false);
								this.digitFont2 = new AnimSprite(41, false);
								this.accentFont = new AnimSprite(40, false);
								this.boldFont = new AnimSprite(9, false);
								this.bodyFont = new AnimSprite(10, false);
								this.bigFont = new AnimSprite(42, false);

								saveDefaults();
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
								setPreloaded(true);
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
								this.imageBytes = new byte[soundFiles.length / 2];
								this.countdown = -1;
								this.maxSize = 0;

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
								fontGlyphs = null;
								System.gc();
								this.loadTextPage(2);
								break;
							case 6:
								// Mode 1 races a full field of 18 cars, and every other mode has
								// the player alone.
								carCount = gameMode != 1 ? 1 : 18;
								this.weights = new int[carCount];
								this.carPos = new int[carCount][2];
								this.carPrevPositions = new int[carCount][2];
								this.carSideSpeed = new int[carCount];
								this.carSpeed = new int[carCount];
								this.carAccel = new int[carCount];
								this.carDistances = new int[carCount];
								this.racePositions = new short[carCount];
								cursor = new int[carCount];
								driverOrder = new int[18];

								// Puts the player's driver in slot 0 and shifts the drivers before
								// it up by one, while those after it keep their index. Example
								// with playerDriver 5: slot 0 gets driverIds[5], slots 1 to 5 get
								// driverIds[0] to driverIds[4], and slots 6 to 17 keep theirs.
								for (int i = 0; i < 18; ++i) {
									if (i != playerDriver) {
										if (i < playerDriver) {
											driverOrder[i + 1] = driverIds[i];
										} else {
											driverOrder[i] = driverIds[i];
										}
									} else {
										driverOrder[0] = driverIds[playerDriver];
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
								VPush();
								this.gap = 0;
								this.entryData = new int[450];
								this.lastEntry = -1;
								gridCells = new int[15][];

								for (int i = 0; i < gridCells.length; ++i) {
									gridCells[i] = new int[3];
								}

								lastSlot = gridCells.length - 1;
								this.resetGrid();
								break;
							case 20: {
								short trackId = dataTable[this.activeIndex];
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

									DataInputStream in = this.openStream(trackFile);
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

										int baseCount = countObjects(objects, objectCount, true);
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

										countObjects(allObjects, objectCount, false);

										byte gridSpacing = in.readByte();
										byte gridSide = in.readByte();
										intBuffer = new int[36];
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
								// read so far, and setPose and insertSlot still run.
								this.setPose(this.activeIndex, (int[]) null);
								this.insertSlot();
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
								this.loadResource(dataTable[this.activeIndex]);
								break;
							case 24: {
								String frames = null;
								String sheet;
								switch (dataTable[this.activeIndex]) {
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
								short trackId = dataTable[this.activeIndex];
								// One scaled texture copy per row, using viewSize, which event 26
								// sets. The width of row 0 sets cameraX2.
								int rows = viewSize - distanceRows(0, 221184) + 1;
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
									int scale = 32768 * divide(16384, rowDepth(viewSize - row, 0)) / 16384;
									this.menuItems[row] = new AnimSprite(copy, scale, 4096);
									if (row == 0) {
										this.cameraX2 = this.menuItems[0].image.getWidth() << 12;
										this.cameraX2 = fixedDiv2(this.cameraX2, scale);
										this.cameraX2 = fixedDiv2(this.cameraX2, viewSize << 12);
									}
								}

								this.rowOffsets = new short[viewSize];
								this.rowFlags = new byte[viewSize];
								this.rowColors = new byte[viewSize];
								this.rowTypes = new byte[viewSize];
								this.rowWidths = new short[viewSize];
								this.rowMarks = new byte[viewSize];
								break;
							}
							case 26:
								// The HUD is placed from the bottom of this 208-row view, so
								// hudOffset is 208 minus the height of HUD frame 0.
								viewSize = Math.min(208, 208);
								this.headerSprite = null;
								this.sceneFont = AnimSprite.load("/HudElements.uspac", "/hudelements.png");
								this.hudFont = AnimSprite.load("/hud.uspac", "/hud.png,/hudtop.png");
								this.hudOffset = 208 - this.hudFont.getFrameRect(0, rect)[3];
								this.hudTop = this.hudOffset;

								this.hudFont.getFrameRect(53, rect);
								this.pageImage = Image.createImage(rect[2], rect[3]);

								if (gameMode != 1) {
									this.hudFont.getFrameRect(48, rect);
									this.coinImage = Image.createImage(rect[2], rect[3]);
								} else {
									this.hudFont.getFrameRect(46, rect);
									this.coinImage = Image.createImage(rect[2], rect[3]);
								}

								this.hudFont.getFrameRect(39, rect);
								this.badgeImage = Image.createImage(rect[2], rect[3]);
								this.currentPage = -1;
								this.focusIndex2 = -1;
								this.countValue = -1;
								break;
							case 34:
								resetStats();
								// Ten ascending thresholds, with levelRewards also holding ten
								// rows of three values.
								thresholds = new short[] { 300, 800, 1600, 2400, 3300, 4200, 5400, 6600, 8200, 10000 };
								levelRewards = new short[][] { { 0, 20, 10 }, { 15, 0, 10 }, { 20, 0, 10 }, { 0, 15, 20 },
										{ 0, 20, 0 }, { 15, 0, 15 }, { 20, 0, 5 }, { 0, 30, 0 }, { 20, 15, 5 },
										{ 10, 0, 25 } };
								credits = 1000;
								bonusCredits = 1000;
								this.raceResults = new int[18];
								this.winCounts = new int[18];
								this.loseCounts = new int[18];
								break;
							case 29:
								this.communityFont = new AnimSprite(false);
								this.operatorCommunity = ((MIDlet) AppHolder.instance).getAppProperty("OPERATORCOMMUNITY");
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
											this.nameChars = dis.readUTF().toCharArray();
											this.textBuffer = dis.readUTF().toCharArray();
											this.setLabels(dis.readInt(), dis.readUTF(), dis.readUTF());
											this.autoIndex = dis.readInt();
											this.actionCount = dis.readInt();
											short[] costs = new short[18];
											for (int i = 0; i < 18; ++i) {
												costs[i] = dis.readShort();
											}
											this.costTable = costs;
											credits = dis.readInt();
											bonusCredits = dis.readInt();
											this.careerMode = dis.readInt();
											this.savedScore = dis.readInt();
											this.bestStreak = dis.readInt();
											currentLevel = dis.readInt();
											this.baseValue = dis.readInt();
											this.currentValue = dis.readInt();
											this.alternateValue = dis.readInt();
											dis.readInt();
											baseScore = dis.readInt();

											int[] times = new int[18];
											int[] costValues = new int[18];
											for (int i = 0; i < 18; ++i) {
												times[i] = dis.readInt();
												if (times[i] == 0) {
													// A missing time defaults to 115% of ten times the
													// table value, so a value of 100 gives 1150.
													times[i] = getTableValue(dataTable[i], 2) * 10 * 115 / 100;
												}
												costValues[i] = dis.readInt();
											}
											bestTimes = times;
											baseCosts = costValues;
											this.saveDefaults();

											unlockFlags = dis.readInt();
											// Reads one short per existing entry, so extraShorts
											// must already be allocated with the length the record
											// holds.
											for (int i = 0; i < this.extraShorts.length; ++i) {
												short value = dis.readShort();
												this.extraShorts[i] = value;
											}

											this.bonusLevel = dis.readInt();
											int[] poses = new int[18];
											for (int i = 0; i < 18; ++i) {
												poses[i] = dis.readInt();
											}
											this.setPose(this.bonusLevel, poses);

											this.winCounts = new int[18];
											this.loseCounts = new int[18];
											for (int i = 0; i < 18; ++i) {
												this.winCounts[i] = dis.readShort();
												this.loseCounts[i] = dis.readShort();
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

								this.dataLoaded = true;

								for (int i = 0; i < 18; ++i) {
									if (baseCosts[i] == 0) {
										baseCosts[i] = 10 * getTableValue(dataTable[i], 2);
									}
								}

								// Without a saved table, each car gets a base of ten times its
								// table value. It also gets three prices at 115% of ten times
								// entries 3 to 5 of its six-entry carPrices block. Example:
								// dataTable[i] of 2 reads carPrices[15] to carPrices[17].
								if (bonusTable3 == null) {
									bonusTable3 = new int[18][];
									for (int i = 0; i < 18; ++i) {
										bonusTable3[i] = new int[4];
										bonusTable3[i][0] = 10 * getTableValue(dataTable[i], 2);
										for (int k = 1; k < 4; ++k) {
											int index = dataTable[i] * 6 + 3 + k - 1;
											bonusTable3[i][k] = 10 * carPrices[index] * 115 / 100;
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
											this.setFocused(dis.readBoolean());
											this.setLanguage(dis.readInt());
											this.flagB = dis.readBoolean();
										} finally {
											dis.close();
										}
									} catch (Exception e) {
									}
								}

								// Set whether or not the record exists, so a first run also
								// completes this step.
								this.finished = true;
								break;
							}
							case 32:
								this.currentView = this.getText2(52);
								this.footerColor = this.getText2(56);
								this.titleChars = this.getText2(52);
								this.labelBack = this.getText2(52);
								this.captionHint = this.getText2(53);
								this.captionOk = this.getText2(53);
								this.captionNone = this.getText2(57);
								this.alternateColor = this.getText2(54);
								this.labelNext = this.getText2(61);
								this.labelExit = this.getText2(53);
								this.captionBack = this.getText2(59);
								this.captionTitle = this.getText2(60);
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
								break;
							default:
								break;
							}

							// eventQueue is used as a ring. Once the count reaches zero, the count
							// is pinned at 0 and the array is released.
							this.historyStart = (this.historyStart + 1) % this.eventQueue.length;
							if (--this.historyCount <= 0) {
								this.historyCount = 0;
								this.eventQueue = null;
								break;
							}
						} while (System.currentTimeMillis() - startTime < 100L);
					} else {
						this.idleCounter = 0;
					}

					// The transition phases move on only once computeHistoryAverage returns -4096.
					int phase = peekValue();
					switch (phase) {
					case 0:
						this.backgroundImage2 = this.loadImage("?02?");
						this.replaceHistory(1);
						break;
					case 1:
					case 2:
					case 7:
						if (computeHistoryAverage() == -4096) {
							this.backgroundImage2 = null;
							clearCache();
							this.replaceHistory(3);
							if (gameMode == 2 && phase != 7) {
								this.setState2(20);
							}
						}
						break;
					case 3:
					case 9: {
						tick(frameDelta);
						int screen = this.screenId;
						switch (screen) {
						case 5: {
							int selected = this.activeMenu.getSelected();
							if (selected == 1) {
								if (hasFlag(131088) || hasFlag(262208)) {
									setFocused(!this.musicEnabled);
									this.saveSettings(-1);
									if (this.musicEnabled) {
										restartGame();
									}
									int item = this.activeMenu.getState()[2];
									setState2(5);
									this.activeMenu.select(item);
								}
								this.tooltip = null;
								break;
							}
							if (selected == 4) {
								if (hasFlag(131088) || hasFlag(262208)) {
									this.flagB = !this.flagB;
									this.saveSettings(-1);
									int item = this.activeMenu.getState()[2];
									setState2(5);
									this.activeMenu.select(item);
								}
								this.tooltip = null;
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
								int slot = this.chosenSlot;
								// 131088 steps back and 262208 steps forward. Each selection wraps
								// around: 18 slots, 18 tracks, 3 colours, 10 levels. Stepping back
								// sets arrowMode and eventCount to 3 and 0, stepping forward to 0
								// and 3.
								if (hasFlag(131088)) {
									if (--slot < 0) {
										slot = 17;
									}
									this.chosenSlot = slot;
									if (autoMode) {
										autoIndex = slot;
									}
									this.setState2(17);
									arrowMode = 3;
									this.eventCount = 0;
								} else if (hasFlag(262208)) {
									if (++slot == 18) {
										slot = 0;
									}
									this.chosenSlot = slot;
									if (autoMode) {
										autoIndex = slot;
									}
									this.setState2(17);
									arrowMode = 0;
									this.eventCount = 3;
								}
							} else if (screen == 19 || screen == 20) {
								int index = this.activeIndex;
								if (hasFlag(131088)) {
									if (--index < 0) {
										index = 17;
									}
									this.activeIndex = index;
									this.setState2(screen);
									this.loadResource(dataTable[index]);
									arrowMode = 3;
									this.eventCount = 0;
								} else if (hasFlag(262208)) {
									if (++index >= 18) {
										index = 0;
									}
									this.activeIndex = index;
									this.setState2(screen);
									this.loadResource(dataTable[index]);
									arrowMode = 0;
									this.eventCount = 3;
								}
							} else if (screen == 22) {
								int color = this.carColor;
								if (hasFlag(131088)) {
									if (--color < 0) {
										color = 2;
									}
									this.carColor = color;
									this.setState2(screen);
									arrowMode = 3;
									this.eventCount = 0;
								} else if (hasFlag(262208)) {
									if (++color > 2) {
										color = 0;
									}
									this.carColor = color;
									this.setState2(screen);
									arrowMode = 0;
									this.eventCount = 3;
								}

								if (activeSlot >= 0 && activeSlot != this.activeMenu.getState()[2]) {
									activeSlot = this.activeMenu.getState()[2];
									this.setState2(screen);
								}
							} else if (screen == 23) {
								int level = this.difficulty;
								if (hasFlag(131088)) {
									if (--level < 0) {
										level = 9;
									}
									this.difficulty = level;
									this.setState2(23);
									arrowMode = 3;
									this.eventCount = 0;
								} else if (hasFlag(262208)) {
									if (++level == 10) {
										level = 0;
									}
									this.difficulty = level;
									this.setState2(23);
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
							if (this.activeMenu.getSelected() == 6 && (hasFlag(131088) || hasFlag(262208))) {
								setFocused(!this.musicEnabled);
								this.saveSettings(-1);
								if (this.musicEnabled) {
									restartGame();
								}
								int item = this.activeMenu.getState()[2];
								setState2(25);
								this.activeMenu.select(item);
								this.tooltip = null;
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
							if (keyDown(21)) {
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
							if (this.countdownTimer <= 0) {
								if (zoom <= 16384) {
									setRaceState(5);
									this.countdownTimer = -1;
								} else {
									this.countdownTimer = 0;
								}
							}
							updateTimer(tick2);
							updateCars(frameDelta);
							break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
							if (keyDown(21)) {
								pauseGame();
							}
							this.stateTimer -= frameDelta;
							if (this.stateTimer <= 0) {
								// States 3 to 8 each last until stateTimer runs out, then step to
								// the next, so state 8 steps into 9.
								setRaceState(state + 1);
							}
							updateTimer(tick2);
							updateCamera();
							updateCars(frameDelta);
							break;
						case 9: {
							if (keyDown(21)) {
								pauseGame();
							}
							if (this.playerSegment == 0 && this.splitSegment > 0) {
								this.splitSegment = -2;
								this.splitDisplayTime = 0;
							}
							tick2 += frameDelta;
							this.timeLeft -= frameDelta;
							this.penaltyTimer -= frameDelta;
							if (gameMode == 2 && this.timeLeft <= 0) {
								this.timeLeft = 0;
								this.timeUp = true;
							}
							this.stateTimer -= frameDelta;
							if (this.pendingEvent != -1 && this.stateTimer <= 0) {
								this.pendingEvent = -1;
								fireEvent();
							}
							updateTimer(tick2);
							updateCamera();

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
														entry[axis] = fixedDiv2(playerMin - otherMax, velocity);
													} else {
														entry[axis] = Integer.MAX_VALUE;
													}
												}
											} else if (velocity < 0) {
												entry[axis] = fixedDiv2(playerMax - otherMin, velocity);
											} else {
												entry[axis] = Integer.MAX_VALUE;
											}
											if (otherMax > playerMin && velocity < 0) {
												exit[axis] = fixedDiv2(playerMin - otherMax, velocity);
											} else if (otherMin < playerMax && velocity > 0) {
												exit[axis] = fixedDiv2(playerMax - otherMin, velocity);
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
									copyVector(playerAt, positions[0]);
									copyVector(otherAt, positions[car]);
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
											if (-1024 < shakeAmount && shakeAmount < 1024) {
												shakeAmount = 20480;
											}
											continue;
										}
										shakeAmount = 0;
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
										bumpCar(0, 0);
										bumpCar(car, 0);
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
										positions[0][0] += fixedMul(otherDelta, steerFactor(sideSpeeds[0]));
										if (direction == 0) {
											speeds[car] -= 8785;
											if (speeds[car] < 0) {
												speeds[car] = 0;
											}
											continue;
										}
										playEffect(4, car);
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
								playSound(4);
								playSound(8);
								if (raceProgress < 100) {
									this.overtakeTimer = 0;
									this.overtakeFlag = 1;
								}
							}
							updateCars(frameDelta);
							// On the final lap, while the player is last, items are checked for
							// the car carAtPosition returns for the place ahead.
							if (this.racePositions[0] == carCount - 1 && this.currentLap == totalLaps - 1) {
								triggerItems(0, carAtPosition(this.racePositions[0] - 1, false));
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
									resultType = 3;
								} else {
									medal = 4;
									resultType = 2;
								}
								setRaceState(10);
								playMusic(6);
							}
							this.messageTime -= frameDelta;
							if (this.messageTime <= 0) {
								this.messageLines = null;
							}
							this.gapToLeader = raceDistance() - playerDistance;
							if (this.playerSegment > this.splitSegment + 1 && splitIndex >= 0) {
								this.splitShown = splitIndex;
								this.splitTime = this.gapToLeader;
								this.splitClamped = 409600 < this.splitTime ? 409600 : this.splitTime;
								this.splitSegment = this.playerSegment;
								this.splitDisplayTime = 1000;
								this.splitBlink = true;
							}
							if ((this.splitSegment != this.playerSegment || this.gapToLeader < 0) && this.splitDisplayTime > 0) {
								this.splitDisplayTime -= frameDelta;
								this.splitBlink = !this.splitBlink;
							}
							updateScroll(playerDelta);
							updateEffects(frameDelta);

							// look ahead for the nearest hazard of a warned type
							int[] warnTypes = new int[] { 2, 4, 5 };
							int segment = this.playerSegment;
							// Converts the look-ahead point into an offset within the segment that
							// contains it.
							int ahead = playerDistance + lookAhead;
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
							// one, and outside autoMode only for type 5.
							if (warning != null && warning[0] > this.warningDistance && (autoMode || warning[1] == 5)) {
								this.warningDistance = warning[0];
								this.warningBlink = 200;
							}
							if (warning == null) {
								// With no hazard found, the gap to leaderPosition is used once it
								// is within 442368.
								int startGap = -this.carPrevPositions[0][1];
								int leaderGap = -leaderPosition()[1];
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
							if (keyDown(21)) {
								pauseGame();
							}
							updateTimer(tick2);
							updateCamera();
							updateCars(frameDelta);
							updateScroll(playerDelta);
							updateEffects(frameDelta);
							if (!hasFlag(16416)) {
								this.holdTimer = 0;
							}
							this.messageTime -= frameDelta;
							// The result screen stays until messageTime runs out. The 16416 key
							// can cut it short only once messageTime is under 4000 and holdTimer
							// is 0, and holdTimer is cleared whenever that key is up.
							if (this.messageTime > 0 && (this.holdTimer != 0 || !hasFlag(16416) || this.messageTime >= 4000)) {
								break;
							}
							endRace();
							showResults();
							this.holdTimer = 0;
							break;
						case 12:
							if (keyDown(21)) {
								pauseGame();
							}
							updateTimer(tick2);
							updateCamera();
							updateCars(frameDelta);
							this.messageTime -= frameDelta;
							if (this.messageTime <= 0) {
								showStandings();
								endRace();
							}
							break;
						default:
							break;
						}
						updateParticles();
						updateHud();
						break;
					}
					case 6:
						if (computeHistoryAverage() == -4096) {
							// Adds a fixed 143 per frame instead of the measured delta, so the
							// prompt toggles every fifth frame; 5 * 143 = 715 is the first sum at
							// or above 600.
							this.blinkTimer += 143;
							if (this.blinkTimer >= 600) {
								this.blinkTimer = 0;
								this.blinkOn = !this.blinkOn;
							}
							if (wasPressed(16416)) {
								clearCache();
								this.blinkTimer = 0;
								this.replaceHistory(5);
							}
						}
						break;
					case 8:
						if (computeHistoryAverage() == -4096) {
							clearCache();
							this.replaceHistory(3);
						}
						break;
					case 10:
						tick(frameDelta);
						break;
					case 11:
						if (computeHistoryAverage() == -4096) {
							clearCache();
							this.replaceHistory(10);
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
				// In state 1, sounds stop, state is saved, and this thread blocks in wait() with
				// pauseState at 2 until another thread calls notify on this object. In state 3,
				// state is saved without blocking and pauseState goes back to 0.
				if (this.pauseState == 1) {
					stopSounds();
					this.pauseState = 2;
					saveState();
					try {
						wait();
					} catch (Exception e) {
					}
					resumeSounds();
					this.pauseTime = -1;
				} else if (this.pauseState == 3) {
					stopSounds();
					saveState();
					resumeSounds();
					this.pauseTime = -1;
					this.pauseState = 0;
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
		if (AppHolder.instance != null) {
			((MIDlet) AppHolder.instance).notifyDestroyed();
		}
	}
}
