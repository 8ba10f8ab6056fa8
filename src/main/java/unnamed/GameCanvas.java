package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen Nokia canvas, so the whole display is drawable and no area is kept for commands. As
 * a Runnable it can also serve as the body of a thread.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Volatile, so a write from one thread is seen by another without locking.
     */
    volatile boolean running;
    /**
     * Holds 0 to 3 and is changed only under the object lock, by startThread, pauseThread and
     * wakeThread.
     */
    volatile int pauseState;
    /**
     * Final fixes only the array reference, which must be assigned exactly once in a static
     * initializer. Any class can still overwrite the elements.
     */
    public static final short[] frontRowRiders;
    public static final short[] trackStats;
    private Object lock;
    /**
     * Static fields are shared by every GameCanvas instance and keep their values after an
     * instance is dropped. Array fields hold null until they are assigned.
     */
    private static int[] speedThresholds;
    private static short[] riderTable;
    private static int[] gridPositions;
    private static boolean[] hiddenKinds;
    private static short[][] paceTable;
    private static int[] steerSpeeds;
    private static short[] driftTable;
    private static int lastSteer;
    private static int paceSpread;
    private static int[] paceOffsets;
    private static int paceSpeed;
    private static int paceLine;
    private static int redrawFlags;
    private static int fadeStep;
    private static boolean blinkOn;
    public static int[] carRiders;
    public static short[] trackTypes;
    public static int[] roadColors;
    public static AnimSprite[] objectSprites;
    public static int[] targetTimes;
    public static int playerSlot;
    /**
     * Public, static and not final, so any class can change this scale at run time, and every
     * reader then sees the new value.
     */
    public static int angleScale = 20480;
    public static int cameraTop;
    public static int trialTime;
    public static int totalLaps;
   static boolean globalCheat = true;
    static int activeTime;
    static int centerY;
    static int budget;
    /**
     * Instance fields start at zero, false or null until set, so each array here must be allocated
     * before it is indexed.
     */
    protected int[][] positions;
    protected short[] places;
    protected boolean seasonOver;
    protected char[][][] textBanks;
    protected int cameraX2;
    protected int cameraY;
    protected int cameraZ;
    protected int[] bounds;
    protected int[] palette;
    protected int blinkTime;
    protected char[] textBuffer;
    protected boolean blink;
    protected int[] metrics;
    protected int topBarHeight;
    private short[] riderPoints;
    private int[] speedCaps;
    private AnimSprite fontSet;
    private int carAhead;
    private Thread gameThread;
    private int[] baseSpeeds;
    private int brakeAccel;
    private boolean paused;
    private int[] lengths;
    private int animState;
    private int[] curves;
    private int speedIndex;
    private byte[] attributes;
    private int horizonY;
    private int spriteScale;
    private int sectionIndex;
    private int sectionOffset;
    private int trackLength;
    private int fallTime;
    private byte[] trackSections;
    private short[] turnDrag;
    private int currentAngle;
    private int backdropScroll;
    private int carBehind;
    private int opponentTopSpeed;
    private int animPhase;
    private int topSpeed;
    private AnimSprite pendingPage;
    private long lastTickTime;
    private boolean boostActive;
    private int boostTimer;
    private int baseAccel;
    private char[][] hints;
    private long elapsedA;
    private int viewTop;
    private long elapsedB;
    private StringBuffer codeBuffer;
    private int enteredCode;
    private Vector codeList;
    private int maxCodeLength;
    private int curveShiftTarget;
    private Vector events;
    private int curveShift;
    private int shakeY;
    private int viewLeft;
    private int steerShift;
    private boolean steerShiftFading;
    private int oldCurveShift;
    private boolean curveShifting;
    private short[] blockData;
    private int appendedEntries;
    private int lastRoot;
    private int[] jumpTable;
    private int lastCarBehind;
    private int[] extraParams;
    private int followPercent;
    private int[] checkpointTimes;
    private int closeCars;
    private AnimSprite[] roadSprites;
    private int crashTimer;
    private short[] rowDistances;
    private int placeX;
    private byte[] rowCategories;
    private int driftSection;
    private short[] rowCenterX;
    private int driftAngle;
    private byte[] barDirections;
    private int driftStart;
    private byte[] barFlags;
    private int[] carStates;
    private int barCount;
    private int[] hitBuf;
    private int[] bandWidths;
    private int lineHeight;
    private AnimSprite[] bikeSprites;
    private byte[] bandKinds;
    private int hudHeight;
    private String[] bikeFiles;
    private int lastCheckpoint;
    private int[] bandSpeeds;
    private short[] sectionFirstBand;
    private short[] sectionLastBand;
    private byte[] eventSections;
    private int[] eventPositions;
    private int spreadTimer;
    private byte[] eventTypes;
    private int[] entries;
    private int entryCount;
    private char[] titleText;
    private int[] tempTable;
    private char[] leftArrow;
    private int posLabelWidth;
    private char[] rightArrow;
    private int labelX;
    private char[] upArrow;
    private int labelY;
    private char[] downArrow;
    private int lapLabelWidth;
    private int leftLabelWidth;
    private int leftLabelHeight;
    private int rightLabelWidth;
    private int rightLabelHeight;
    private char[] playerName;
    private int timeLabelWidth;
    private int pausedScreen;
    private long prevFrameTime;
    private int placeY;
    private long frameTime;
    private int speedLabelWidth;
    private int raceTune;
    private int lapCountY;
    private int rankLabelWidth;
    private int timeLeftX;
    private int timeLeftY;
    private int carLabelWidth;
    private int targetX;
    private int targetY;
    private int gearLabelWidth;
    private int lapLabelX;
    private int lapLabelY;
    private int iconX;
    private int iconY;
    private int availableHeight;
    private int[] loadSteps;
    private int[] splitTimes;
    private int loadRemaining;
    private int firstPlaceCount;
    private int[] actionStack;
    private int cleanLaps;
    private int delayTicks;
    private short[] placePoints;
    private AnimSprite hudSprite;
    private int loadTotal;
    private AnimSprite digitFont;
    private AnimSprite carLabelFont;
    private AnimSprite hudFont;
    private int timeLeft;
    private int rightArrowTimer;
    private AnimSprite menuFont;
    private char[][] hintLines;
    private AnimSprite detailFont;
    private int messageTimer;
    private int cursorPos;
    private AnimSprite itemFont;
    private Image logoImage;
    private int keyHeld;
    private char[] continueLabel;
    private int lapCountX;
    private char[] backLabel;
    private int errorWidth;
    private char[] selectLabel;
    private int countdownTimer;
    private char[] yesLabel;
    private char[] noLabel;
    private int loadStepIndex;
    private char[] exitLabel;
    private char[] pauseLabel;
    private int digit3X;
    private int digit3Y;
    private int digit2X;
    private int digit2Y;
    private int digit1X;
    private int timeY;
    private int hudY;
    private int shownLap;
    private int timeX;
    private boolean hudRedraw;
    private int cooldownTicks;
    private int digit1Y;
    private int stepTimer;
    private int cursorTimer;
    private int blinkDelay;
    private int glowTimer;
    private int finishDelay;
    private int checkpointCount;
    private int shownTimeLeft;
    private int fadeTimer;
    private int shownPlace;
    public Sound[] sounds;
    public byte[] soundData;
    public int lapsDone;
    public int bestLap;
    public int shownBestLap;
    public int lapStartTime;
    public int speedLimit;
    public int speedLimitBase;
    public int[] carSpeeds;
    public AnimSprite[] carSprites;
    public boolean soundEnabled;
    public int[] bankStarts;
    public int currentSound;
    public AnimSprite board;
    public int screenId;
  public int cameraX;
    public boolean profileLoaded;
    public boolean settingsLoaded;
    public int controlState;
    public boolean ended;
    public short[] scrollSlots;
    public int scrollSlot;
    public char[] leftSoftLabel;
    public char[] rightSoftLabel;
    public byte[] keyStates;
    public int blinkCounter;
    public AnimSprite debugFont;
    public int[] raceWins;
    public int[] trialWins;
    public boolean metricUnits;
    public boolean riderChoiceOn;
    public int viewBottom;
    public int bestCar;
    public int bossMaxHealth;
    public int bossSpeed;
    public int totalTime;
    public int bossAttackCount;
    int lapRecord;
	int carCount;
	int[][] prevPositions;
	int[] angles;
    int mode;
    boolean championship;
    int[] raceBestLaps;
    String demoMode;
    int langIndex;
    char[][] languageNames;
    char[] langCode;
    int raceState;
    long lastSeenTime;
    Image splashImage;
    boolean hasMessage;
    Object keyLock;
    byte[] keyEvents;
    AnimSprite backdrop;
    int backdropFrame;
    AnimSprite[] screenList;
    boolean cheatOn;
    int[] trialBestLaps;
    int maxGold;
    int[][] lapHistory;
    int centerOffset;
    int menuY;
    int[] carOrder;
    int gameMode;
    int riderIndex;
    int animFrame;
    int coinBonus;
    int leftArrowTimer;
    int seasonRound;
    int markedRow;
    int raceTime;
    int trackIndex;
    int seasonRider;

    // Placeholder tables, not the game's own values: at each offset parseShortString reads the
    // count, then the values.
    private static final String TABLES = ""
            + "\u0036\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002\u0000\u0001\u0002" // 0: frontRowRiders: per track type, the first three grid places
            + "\u006c\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194\u0fa0\u0008\u1194\u05dc\u0bb8\u1194" // 55: trackStats: 18 track types x 6 stats (two shown, lap time and three splits in 1/100 s)
            + "\u0012\u0001\u0005\u0007\n\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" // 164: trackTypes: the track type of each of the four tracks
            + "\u007e\u0061\u0000\u0000\u0001\u0001\u0000\u0073\u0062\u0001\u0001\u0002\u0002\u0001\u0074\u0063\u0002\u0002\u0003\u0003\u0002\u0075\u0064\u0003\u0003\u0004\u0004\u0003\u0076\u0065\u0004\u0004\u0005\u0005\u0004\u0077\u0066\u0005\u0005\u0006\u0006\u0005\u0078\u0067\u0006\u0000\u0007\u0007\u0006\u0079\u0068\u0007\u0001\u0008\u0008\u0007\u007a\u0069\u0008\u0002\u0009\u0009\u0000\u007b\u006a\u0009\u0003\n\n\u0001\u007c\u006b\u0000\u0004\u000b\u000b\u0002\u007d\u006c\u0001\u0005\u000c\u000c\u0003\u007e\u006d\u0002\u0000\r\r\u0004\u007f\u006e\u0003\u0001\u000e\u000e\u0005\u0080\u006f\u0004\u0002\u000f\u000f\u0006\u0081\u0070\u0005\u0003\u0010\u0010\u0007\u0082\u0071\u0006\u0004\u0011\u0011\u0000\u0083\u0072\u0007\u0005\u0012\u0012\u0001\u0084" // 183: riderTable: 18 riders x 7 (name, bike, team, two numbers, country, short name)
            + "\u0014\u0014\u0013\u0012\u0011\u0010\u000f\u000e\r\u000c\u000b\n\u0009\u0008\u0007\u0006\u0005\u0004\u0003\u0002\u0001" // 310: placePoints: points per place
            + "\u0005\u0006\u0006\u0006\u0006\u0006" // 331: paceTable[1]
            + "\u0005\u0006\u0006\u0006\u0006\u0006" // 337: paceTable[3]
            + "\u0014\u0000\u0020\u0040\u0060\u0080\u00a0\u00c0\u00e0\u0100\u0120\u0140\u0160\u0180\u01a0\u01c0\u01e0\u0200\u0220\u0240\u0260" // 343: driftTable: curve drift per speed step
            + "\u0005\u0006\u0006\u0006\u0006\u0006" // 364: paceTable[0]
            + "\u0005\u0006\u0006\u0006\u0006\u0006" // 370: paceTable[4]
            + "\u0005\u0006\u0006\u0006\u0006\u0006" // 376: paceTable[2]
            + "\u0005\u0000\u0000\u0000\u0000\u0000" // 382: unused
            + "\u0005\u0000\u1800\u3000\u4800\u6000"; // 388: turnDrag: acceleration lost in sharp turns

   static {
      riderTable = parseShortString(183,
               TABLES);

      frontRowRiders = parseShortString(0, TABLES);
      trackStats = parseShortString(55,
               TABLES);

      trackTypes = parseShortString(164,
               TABLES);

      speedThresholds = new int[]{40960, 81920, 122880, 163840, 204800, 245760};
      steerSpeeds = new int[]{12288, 32768, 45056, 102400, 139264,};
      driftTable = parseShortString(343,
               TABLES);

      paceTable = new short[][]{parseShortString(364,
                  TABLES),
            parseShortString(331,
                  TABLES),
            parseShortString(376,
                  TABLES),
            parseShortString(337,
                  TABLES),
            parseShortString(370,
                  TABLES)};
      hiddenKinds = new boolean[35];
      playerSlot = 17;

   }

   public final void hideNotify() {
      this.pauseThread();
   }

   public final void showNotify() {
      this.wakeThread();
   }

	public final void paint(Graphics graphics)
	{
		// Everything drawn is read while holding lock, so code that updates state under the same
		// lock cannot change it mid-frame.
		synchronized (lock)
		{
			int stateId = currentAction();

			switch (stateId)
			{

			case 1:
			case 2:
			case 6:
			case 7:
			case 8:
			case 11:
			{
				if (stateId == 1)
				{
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, 128, 128);
					// Anchor 3 is HCENTER|VCENTER, so the image is centred on the 128x128 screen.
					graphics.drawImage(logoImage, 64, 64, 3);
				}
				else
				{
					graphics.setColor(0);
					graphics.fillRect(0, 0, 128, 128);
				}
				menuY = 110;
				int progress = loadRatio();
				// A value of -4096 from loadRatio means no bar is drawn, and the blinking
				// prompt below is shown instead. Any other value fills (85 * progress) >> 12
				// pixels, for example 2048 gives 42 of the 85.
				if (progress != -4096)
				{
					if (stateId == 1)
					{
						graphics.setColor(16735488);
					}
					else
					{
						graphics.setColor(16777215);
					}
					graphics.drawRect(19, 108, 88, 5);
					if (stateId == 1)
					{
						graphics.setColor(16735488);
					}
					else
					{
						graphics.setColor(7763574);
					}
					// progress is a 12-bit fixed point fraction
					graphics.fillRect(21, 110, 85 * progress >> 12, 2);
					if (stateId != 1)
					{
						int textId;
						if (stateId != 6)
						{
							textId = 42;
						}
						else
						{
							textId = 41;
						}
						char[] label = getCharString(textId);
						graphics.setColor(0);
						this.fontSet.drawText(graphics, label, 64, 107, 33);
					}
					break;
				}
				if (blink)
				{
					char[][] lines = formatText(getCharString(13), null, 0, 0,
							this.fontSet, false);
					// The prompt sits just above the bottom edge, but menuY never goes below 110.
					// It moves up only when the wrapped lines would not fit under 110.
					int top = 128 - lines.length * (2 + this.fontSet.getHeight());
					menuY = Math.min(menuY, top);
					drawTextLines(graphics, this.fontSet, lines, 0, menuY, 128, 0,
							getPageRows(), true, true);
				}
				break;
			}

			case 3:
			case 4:
			case 9:
			case 10:
			{
				AnimSprite font = this.board;
				int boardType = font.getState()[1];
				int shownScreen = this.screenId;

				clearScreen(graphics);

				// The layout is chosen by info[1] of the board, not by the outer mode.
				switch (boardType)
				{
				case 1:
				{
					if (shownScreen == 4)
					{
						layoutBars(graphics, this.bounds);
						drawBoard(graphics, font, this.bounds);
						break;
					}
					layoutBars(graphics, this.bounds);
					drawBoard(graphics, font, this.bounds);
					break;
				}

				case 2:
				case 9:
				case 15:
				case 16:
				{
					int lh = menuFont.getHeight() + 2;
					clearScreen(graphics);
					int[] area = layoutBars(graphics, this.bounds);
					int bh = font.getTexts()[0].length * lh;
					int arrowW = this.fontSet.stringWidth(upArrow);
					int fontH = this.fontSet.getHeight();

					if (bh > this.availableHeight)
					{
						int topY = area[1];
						int bottomY = area[1] + area[3] - fontH;
						// measure only, nothing is drawn without graphics
						int usedH = drawTextLines(null, menuFont, font.getTexts()[0],
								area[0], 0, area[2], getScrollPos(),
								getPageRows(), true, false);
						// Centres the measured height in the area, for example area[3] = 80 and
						// usedH = 60 start 10 pixels below the top.
						int y = topY + (area[3] - usedH) / 2;
						drawTextLines(graphics, menuFont, font.getTexts()[0],
								area[0], y, area[2], getScrollPos(),
								getPageRows(), true, false);
						int arrowX = area[0] + (area[2] >> 1) - arrowW / 2;
						if (!atScrollTop())
						{
							this.fontSet.drawText(graphics, upArrow, arrowX, topY, 20);
						}
						if (!atScrollEnd() && bh > this.availableHeight)
						{
							this.fontSet.drawText(graphics, downArrow, arrowX,
									bottomY, 20);
						}
						else if (font.getState()[1] == 9)
						{
							leftSoftLabel = null;
						}
					}
					else
					{
						int y = area[1] + area[3] / 2 - bh / 2;
						drawTextLines(graphics, menuFont, font.getTexts()[0],
								area[0], y, area[2], 0, font.getTexts()[0].length,
								true, false);
						if (font.getState()[1] == 9 || font.getState()[1] == 2)
						{
							leftSoftLabel = null;
						}
					}

					drawLabels(graphics);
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
					this.bounds = layoutBars(graphics, this.bounds);
					int x = this.bounds[0];
					if (font.getTexts() != null)
					{
						int y = this.bounds[1] + 2;
						if (font.getState()[1] == 7 || font.getState()[1] == 8
								|| font.getState()[1] == 14)
						{
							int sh = this.availableHeight;
							AnimSprite fnt = this.fontSet;
							int rh = fnt.getHeight();
							int trh = rh + 2;
							boolean flagbtm = false;
							boolean flagtop = false;
							int bw = 128 - x;
							int ah = sh - 2 * this.fontSet.getHeight();
							int maxvisible = sh / trh;
							int nlines = font.getItemCount();
							int ve;
							int vy;

							if (nlines > maxvisible)
							{
								// Rounds the space down to whole rows of trh, minus the last gap.
								// For example ah = 50 and trh = 12 give 48 - 2 = 46.
								int clipH = ah / trh * trh - 2;
								int clipY = y + this.fontSet.getHeight() + (ah - clipH) / 2;
								ve = clipY - 1 + clipH;
								graphics.clipRect(0, clipY - 1, 128, clipH);
								// scrollSlots holds 8 shorts per entry. Entry scrollSlot gives the
								// scroll as the product of its first and fourth values.
								int scroll = scrollSlot << 3;
								vy = clipY - scrollSlots[scroll] * scrollSlots[scroll + 3];
								if (!atScrollTop())
								{
									flagtop = true;
								}
								if (!atScrollEnd())
								{
									flagbtm = true;
								}
							}
							else
							{
								int clipH = nlines * trh - 2;
								if (font.getState()[1] == 14)
								{
									graphics.clipRect(0, y - 1, 128, clipH);
								}
								ve = y - 1 + clipH;
								vy = y;
							}

							int page = 0;
							char[][][] flines = font.getTexts();
							rows:
							while (page < flines.length)
							{
								int line = 0;
								graphics.setColor(16777215);
								for (; line < font.getTexts()[page].length; line++)
								{
									fnt.drawText(graphics, flines[page][line], x, vy + 1, 20);
									vy += rh;
									if (vy + rh > ve)
									{
										break rows;
									}
								}
								page++;
								vy += 2;
							}
							// The clip is reset first, because the arrows lie outside the clipped
							// text area.
							graphics.setClip(0, 0, 128, 128);
							graphics.setColor(0);
							if (flagtop)
							{
								graphics.fillRect((128 - rh) / 2, y, rh - 1, rh - 1);
								fnt.drawText(graphics, upArrow, (x + bw) / 2, y, 17);
							}
							if (flagbtm)
							{
								int arrowX = (128 - rh) / 2;
								int arrowY = y + sh - rh;
								graphics.fillRect(arrowX, arrowY, rh - 1, rh - 1);
								fnt.drawText(graphics, downArrow, (x + bw) / 2, arrowY, 17);
							}
						}
						else
						{
							layoutBars(null, this.bounds);
							drawBoard(graphics, font, this.bounds);
						}
					}
					drawLabels(graphics);
					break;
				}

				case 5:
					if (splashImage != null)
					{
						graphics.setColor(-13421773);
						graphics.fillRect(0, 0, 128, 128);
						graphics.drawImage(splashImage, 64, 64, 3);
					}
					else
					{
						clearScreen(graphics);
					}
					if (hasMessage)
					{
						int y = 128 - this.fontSet.getHeight() * font.getTexts()[0].length;
						drawTextLines(graphics, this.fontSet, font.getTexts()[0], 0, y,
								128, 0, font.getTexts()[0].length, true, true);
					}
					break;

				case 11:
				{
					// In every state except 22 and 23, panel[5] reserves two text lines.
					boolean reserveLines = shownScreen != 22 && shownScreen != 23;

					layoutBars(graphics, this.bounds);
					int[] panel = new int[6];
					int[] area = this.bounds;
					int doubleH = 2 * this.fontSet.getHeight();
					if (reserveLines)
					{
						panel[5] = doubleH;
					}

					int yt = roundDiv320(8);
					char[] title = font.getTexts()[0][0];

					this.fontSet.drawText(graphics, title, 64, yt, 1);
					// -21555 is a marker for no value, and the side markers are hidden then.
					// Otherwise they jitter one pixel as blinkCounter alternates.
					if (leftArrowTimer != -21555)
					{
						int w = this.fontSet.stringWidth(font.getTexts()[0][0]);
						int shift;
						if (blinkCounter % 2 < 1)
						{
							shift = 1;
						}
						else
						{
							shift = 0;
						}
						this.fontSet.drawText(graphics, leftArrow, 64 - w / 2 - 5 - shift,
								yt, 1);
						this.fontSet.drawText(graphics, rightArrow, 64 + w / 2 + 5 + shift,
								yt, 1);
					}

					int panelY = (yt << 1) + this.fontSet.getHeight() + area[1];
					drawPanel(graphics, area[0], panelY, area[2], area[1] + area[3]
							- panelY, font, 1, -1, panel, this.fontSet, itemFont, true);

					if (font.getItemCount() > 1)
					{
						this.fontSet.drawText(graphics, rightArrow, panel[5] / 2,
								panel[2], 1);
					}
					break;
				}

				case 13:
				{
					int tempStrHeight = this.availableHeight;
					AnimSprite tempHead = this.fontSet;
					int titleY = roundDiv320(5);

					this.fontSet.drawText(graphics, font.getTitleLines()[0], 64, titleY, 17);
					int rowY = titleY + this.fontSet.getHeight();
					// The subtitle string id is 68 plus the trackTypes entry for trackIndex.
					char[] columns = getCharString(68 + trackTypes[trackIndex]);
					this.fontSet.drawText(graphics, columns, 64, rowY, 17);
					int listTop = rowY + this.fontSet.getHeight();

					int tsh = this.fontSet.getHeight();

					int[] cwidth = new int[5];
					int[] cbounds = new int[10];
					int cmx = 0;

					for (int col = 0; col < 5; col++)
					{
						for (int row = 0; row < font.getTexts().length; row++)
						{
							char[][][] cells = font.getTexts();
							// Each column is as wide as its widest cell plus 4 pixels of padding.
							int w = this.fontSet.stringWidth(cells[row][col]) + 4;
							cwidth[col] = Math.max(cwidth[col], w);
						}
						cmx += cwidth[col];
					}
					// The spare width is split into 6 equal gaps, one before, between and after
					// the 5 columns, and the remainder is halved onto the left. For example cmx =
					// 100 gives gap 4 and a first column at 6.
					int gap = (128 - cmx) / 6;
					int maxx = (128 - cmx - gap * 6) / 2 + gap;

					for (int col = 0; col < 5; col++)
					{
						// cbounds holds a pair per column, left edge + 2 and right edge - 2.
						cbounds[col << 1] = maxx + 2;
						cbounds[(col << 1) + 1] = maxx - 2 + cwidth[col];
						maxx += cwidth[col] + gap;
					}
					int mh = 128 - listTop
							- Math.max(softKeyHeight(), this.fontSet.getHeight());
					int total = font.getTexts().length;
					int rowH = tsh + 1;
					int visible = mh / rowH;
					int listY = listTop + (mh - visible * rowH) / 2;
					int j = getScrollPos();
					int ee = font.getTexts().length;
					int last = j + visible;
					if (last < ee)
					{
						ee = last;
					}
					// Keeps the last page full. For example total 10, visible 4 and j = 8 move j
					// back to 6 and show rows 6 to 9. With fewer rows than visible, j becomes 0.
					if (ee >= total)
					{
						j = total - visible;
						if (j < 0)
						{
							j = 0;
							ee = total;
						}
						else
						{
							ee = total;
						}
					}
					int y = listY + 1;
					graphics.setColor(9737364);
					graphics.drawLine(0, listY, 128, listY);

					int i = j;
					while (i < ee)
					{
						// markedRow is 1-based, so row markedRow - 1 is highlighted.
						boolean highlight = i == markedRow - 1;
						char[][] rowCells = font.getTexts()[i];
						if (highlight)
						{
							graphics.setColor(11143938);
							graphics.fillRect(0, y, 128, this.fontSet.getHeight());
						}

						for (int k = 0; k < 5; k++)
						{
							// Even columns are drawn from their right bound and odd columns from
							// their left bound.
							if (k % 2 == 0)
							{
								this.fontSet.drawText(graphics, rowCells[k], 0
										+ cbounds[(k << 1) + 1], y, 24);
							}
							else
							{
								this.fontSet.drawText(graphics, rowCells[k], 0
										+ cbounds[k << 1], y, 20);
							}
						}
						graphics.setColor(9737364);
						graphics.fillRect(0, y + this.fontSet.getHeight(), 128, 1);
						i++;
						y += rowH;
					}

					int arrowY = y + 2;
					if (ee == total)
					{
						// Stores the clamped start so the offset cannot run past the end.
						// Otherwise the down marker is shown.
						setScrollPos(j);
					}
					else
					{
						this.fontSet.drawText(graphics, downArrow, 64, arrowY, 20);
					}
					if (!atScrollTop())
					{
						this.fontSet.drawText(graphics, upArrow, 64, arrowY, 24);
					}

					drawLabels(graphics);
					break;
				}

				case 17:
				{
					layoutBars(graphics, this.bounds);
					drawBoard(graphics, font, this.bounds);
					break;
				}

				default:
					break;
				}
				break;
			}

			case 5:
				switch (mode)
				{
				case 0x02:
				case 0x03:
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x07:
				case 0x08:
				case 0x09:
				case 0x0a:
				case 0x0c:
				{
					// Everything in the race view is clipped to the band from topBarHeight down to
					// viewBottom.
					graphics.setClip(0, topBarHeight, 128, viewBottom
							- topBarHeight);
					this.backdrop.getFrameRect(0, this.metrics);
					int y = horizonY - this.metrics[3] - topBarHeight;

					// With no background frame, four flat 15-pixel palette bands are drawn instead
					// of tiles.
					if (backdropFrame < 0)
					{
						graphics.setColor(palette[3]);
						int tmpY = y - 15;
						graphics.fillRect(0, tmpY, 128, horizonY);
						tmpY -= 15;

						graphics.setColor(palette[2]);
						graphics.fillRect(0, tmpY, 128, 15);

						graphics.setColor(palette[1]);
						graphics.fillRect(0, tmpY - 15, 128, 15);

						graphics.setColor(palette[0]);
						graphics.fillRect(0, 0, 128, tmpY - 15);
					}
					else if (backdropFrame >= 0)
					{
						this.backdrop.getFrameRect(backdropFrame, this.metrics);
						// backdropScroll is 12-bit fixed point, and only its integer part picks the tile
						// offset.
						drawTiles(graphics, backdropFrame, backdropScroll >> 12, horizonY,
								this.metrics[2]);
					}

					this.backdrop.getFrameRect(0, this.metrics);
					drawTiles(graphics, 0, backdropScroll >> 12, horizonY, this.metrics[2]);

					int groundY = Math.min(horizonY, getScrollY() + budget - this.barCount);
					int lastBar = this.barCount - 1;
					// Bar data comes in pairs and only even indices are read, so index 7 rounds
					// down to 6.
					int groundColor = roadColor(true, lastBar - (lastBar & 1), 0);

					for (int row = this.barCount; row <= viewBottom - groundY; row++)
					{
						graphics.setColor(groundColor);
						graphics.fillRect(0, viewBottom - row, 128, 1);
					}

					// This runs only when barCount is zero or negative.
					for (int row = this.barCount; row <= 0; row++)
					{
						graphics.setColor(groundColor);
						graphics.fillRect(0, viewBottom - row, 128, 1);
					}

					// fill the road in segments of equal group
					int maxx = 0;
					int end = 0;
					int stripeGroup = rowDistances[0] >> 2;
					int nb = stripeGroup;
					boolean done;
					do
					{
						int start = end;
						if (start >= this.barCount)
						{
							break;
						}
						for (end = start + 1; end < this.barCount; end++)
						{
							if (stripeGroup != rowDistances[end - (end & 1)] >> 2)
							{
								stripeGroup = rowDistances[end - (end & 1)] >> 2;
								break;
							}
						}
						done = false;
						if (end > this.barCount - 1)
						{
							done = true;
							end = this.barCount - 1;
						}

						int x1 = getScrollX() + rowCenterX[start - (start & 1)];
						int x2 = getScrollX() + rowCenterX[end - (end & 1)];
						// A marker edge snaps to the screen side nearer the last real edge: left
						// when maxx is at most 64, right otherwise.
						if (rowCenterX[end - (end & 1)] == -21555)
						{
							if (128 - maxx >= maxx)
							{
								x1 = 0;
								x2 = 0;
							}
							else
							{
								x2 = 128;
								x1 = 128;
							}
						}
						else
						{
							maxx = x2;
						}

						nb++;
						// The table chosen with true colours the part left of the edge, and the
						// one chosen with false colours the rest.
						int ac = roadColor(true, end - (end & 1), nb);
						int right = Math.max(x1, x2);
						graphics.setColor(ac);
						graphics.fillRect(0, viewBottom - end, right, end - start);

						ac = roadColor(false, end - (end & 1), nb);
						int left = Math.min(x1, x2);
						graphics.setColor(ac);
						graphics.fillRect(left, viewBottom - end, 128 - left, end
								- start);
					} while (!done);

					int baseY = getScrollY() + budget - 2;
					// Only every second bar carries a sprite. The body index is clamped to the
					// last available sprite.
					for (int ib = 0; ib < this.barCount; ib += 2)
					{
						if (rowCenterX[ib] != -21555)
						{
							int ax = getScrollX() + rowCenterX[ib];
							byte dir = barDirections[ib];
							int ci = barFlags[ib] >> 1;
							int barY = baseY - ib;

							if (ci > roadSprites.length - 1)
							{
								ci = roadSprites.length - 1;
							}
							AnimSprite bodyFont = roadSprites[ci];
							int bodyWidth = bodyFont.getWidth();
							do
							{
								bodyFont.drawSlice(graphics, 0, dir, bodyWidth, 1, 0, ax
										- (bodyWidth >> 1), barY);
								bodyFont.drawSlice(graphics, 0, dir, bodyWidth, 1, 0, ax
										- (bodyWidth >> 1), barY + 1);
								// Only the first bar is repeated in 2-pixel steps down to
								// viewBottom. The others draw two rows.
								if (ib != 0)
								{
									break;
								}
								barY += 2;
							} while (barY < viewBottom);
						}
					}

					int px = getScrollX();
					int py = getScrollY();

					// each entry takes 10 ints: x, y, frame, type, extra, ...
					for (int t = 10 * (entryCount - 1); t >= 0; t -= 10)
					{
						int type = entries[t + 3];
						if (type >= 0 && !hiddenKinds[type])
						{
							int fr = entries[t + 2];
							if (fr >= 0 && fr < Integer.MAX_VALUE)
							{
								int ex = entries[t] + px;
								int ey = entries[t + 1] + py;

								switch (type)
								{
								case 1:
									carSprites[0].drawSprite(graphics, ex, ey, 0);
									break;

								case 2:
									break;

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
								case 20:
								{
									int car = type - 3;
									carSprites[car].drawSprite(graphics, ex, ey, fr);

									// Only the car at index carAhead gets a label above it, and
									// only while within 163840 of car 0.
									if (car == this.carAhead
											&& positions[car][1] - positions[0][1] < 163840)
									{
										this.metrics = carSprites[car].getFrameBounds(
												carSprites[car].getState()[2],
												this.metrics, fr);
										int labelX = ex - this.metrics[2] / 2;
										int labelY = ey - 2 - this.metrics[3];
										this.carLabelFont.drawText(graphics, getCharString(getRiderEntry(
												carRiders[this.carAhead], 6)), labelX,
												labelY, 6);
									}
									break;
								}

								default:
									if (type >= 21 && type < 35
											&& objectSprites[type] != null)
									{
										objectSprites[type].drawLayered(graphics, ex, ey,
												fr, screenList, entries[t + 4], -21555, 0, 0, 0);

										if (type == Integer.MAX_VALUE)
										{
											objectSprites[type].drawLayered(graphics, ex,
													ey, fr, screenList, entries[t + 4], -21555, 0, 0, 0);
										}
									}
									break;
								}
							}
						}
					}

					graphics.setClip(0, 0, 128, 128);

					if (this.hintLines != null)
					{
						char[][] ltext = this.hintLines;
						int stw = menuFont.stringWidth(ltext[0]);
						int sth = ltext.length * this.fontSet.getHeight();

						int stx = (128 - stw) / 2;
						int textY = ((128 - sth) / 2) - 29;
						int boxLeft = stx - 5;

						graphics.setColor(0);
						int boxWidth = stw + 10;
						int boxTop = textY - 5;
						int boxHeight = sth + 10;
						graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);

						if (false)
						{
							boxLeft -= 2;
							boxTop -= 2;
							boxHeight += 4;
							boxWidth += 4;

							graphics.setColor(0);
							graphics.fillRect(boxLeft, boxTop, boxWidth, 2);
							graphics.fillRect(boxLeft, boxTop, 2, boxHeight);
							graphics.fillRect(boxLeft, boxTop + boxHeight - 2, boxWidth, 2);
							graphics.fillRect(boxLeft + boxWidth - 2, boxTop, 2, boxHeight);
							graphics.setColor(0);
						}
						else
						{
							graphics.setColor(16777215);
						}

						graphics.drawRect(boxLeft - 1, boxTop - 1, boxWidth + 1,
								boxHeight + 1);

						// Two or three lines use menuFont for the first and third lines; a
						// single line uses fontSet.
						if (ltext.length >= 2)
						{
							menuFont.drawText(graphics, ltext[0], stx + stw / 2, textY + sth
									/ ltext.length, 33);
							this.fontSet.drawText(graphics, ltext[1], stx + stw / 2, textY
									+ (sth << 1) / ltext.length, 33);
						}
						else
						{
							this.fontSet.drawText(graphics, ltext[0], stx + stw / 2, textY + sth
									/ ltext.length, 33);
						}
						if (ltext.length == 3)
						{
							menuFont.drawText(graphics, ltext[2], stx + stw / 2, textY + sth,
									33);
						}
					}

					// A change in bestLap forces a full HUD redraw on this frame.
					if (shownBestLap != bestLap)
					{
						shownBestLap = bestLap;
						hudRedraw = true;
					}

					// the HUD is only redrawn every other frame unless it changed
					if (!hudRedraw && glowTimer < 1)
					{
						glowTimer++;
						break;
					}

					glowTimer = 0;

					if (hudRedraw)
					{
						graphics.setColor(4938103);
						graphics.fillRect(0, hudY, 128, 128 - hudY - 1);

						graphics.setColor(0);
						for (int border = 0; border < 2; border++)
						{
							int inset = border << 1;
							graphics.drawRect(0 + border, hudY + border, 128 - inset - 1,
									128 - hudY - inset - 1);
						}

						graphics.setColor(palette[0]);
						graphics.fillRect(0, 0, 128, topBarHeight);
						this.hudFont.drawText(graphics, getCharString(getRiderEntry(riderIndex,
								6)), this.labelX, this.labelY, 6);

						if (gameMode == 2)
						{
							graphics.setColor(palette[0]);
							graphics.fillRect(targetX, 0, carLabelWidth, topBarHeight);
							int laps = targetTimes[0];
							// A positive bestLap below the lap total is shown in place of the
							// total.
							if (bestLap > 0 && bestLap < laps)
							{
								laps = bestLap;
							}
							drawNumber(graphics, laps, targetX, targetY, 6,
									this.hudFont);
						}
						drawSoftLabels(graphics, leftSoftLabel, this.rightSoftLabel);
					}

					graphics.setColor(palette[0]);
					graphics.fillRect(timeX, 0, lapLabelWidth, topBarHeight);
					int score;
					if (gameMode != 2)
					{
						score = raceTime - lapStartTime;
					}
					else
					{
						score = raceTime;
					}
					drawNumber(graphics, score, timeX, timeY, 6,
							this.hudFont);

					if (mode >= 9 && gameMode == 1 && (places[0] != shownPlace
							|| hudRedraw))
					{
						shownPlace = places[0];

						// places[0] is 0-based, so it is shown as n/carCount starting at 1. It is
						// redrawn only when it changes or on a full redraw.
						String str = new StringBuffer().append(shownPlace + 1)
								.append("/").append(carCount).toString();
						graphics.setColor(palette[0]);
						graphics.fillRect(placeX, 0, timeLabelWidth, topBarHeight);
						this.hudFont.drawString(graphics, str, placeX, placeY, 6);
					}

					if (mode >= 9 && this.blinkDelay == -1)
					{
						if (gameMode == 1 && (lapsDone != shownLap
								|| hudRedraw))
						{
							char[] lapLabel = getCharString(144);

							graphics.setColor(4938103);
							graphics.fillRect(lapLabelX, lapLabelY, gearLabelWidth,
									this.hudFont.getHeight());
							this.hudFont.drawText(graphics, lapLabel, lapLabelX, lapLabelY, 20);

							shownLap = lapsDone;
							if (shownLap < 0)
							{
								shownLap = 0;
							}
							StringBuffer buffer = new StringBuffer().append(" ");
							int shown;
							// The shown value never exceeds totalLaps.
							if (shownLap + 1 <= totalLaps)
							{
								shown = shownLap + 1;
							}
							else
							{
								shown = shownLap;
							}
							String str = buffer.append(shown).append("/")
									.append(totalLaps).toString();

							graphics.setColor(4938103);
							graphics.fillRect(lapCountX, lapCountY, speedLabelWidth + 1,
									this.hudFont.getHeight());
							this.hudFont.drawString(graphics, str, lapCountX, lapCountY, 20);
						}
						if (gameMode == 2 && (timeLeft != shownTimeLeft
								|| hudRedraw))
						{
							shownTimeLeft = timeLeft;

							// Values of 60000 and up are shown in whole units of 60000, rounded
							// up. For example 90000 shows 2 and 120000 shows 2.
							if (timeLeft >= 60000)
							{
								char[] minutesText = new StringBuffer().append(
										Integer.toString((timeLeft - 1) / 60000 + 1))
										.append(" ")
										.append(new String(getCharString(143)))
										.toString().toCharArray();
								graphics.setColor(4938103);
								graphics.fillRect(timeLeftX, timeLeftY, rankLabelWidth + 1,
										this.hudFont.getHeight());
								this.hudFont.drawText(graphics, minutesText, timeLeftX, timeLeftY, 20);
							}
							else
							{
								int half = this.hudFont.getHeight() / 2;
								graphics.setColor(4938103);
								graphics.fillRect(timeLeftX, timeLeftY, lapLabelWidth + 1,
										this.hudFont.getHeight());
								drawNumber(graphics, timeLeft, timeLeftX, timeLeftY + half, 6,
										this.hudFont);
							}
						}
					}

					// Negative speeds are shown as 0.
					int speed = Math.max(this.carSpeeds[0] / 910, 0);

					this.hudSprite.getFrameRect(3, this.metrics);
					graphics.setColor(4938103);
					graphics.fillRect(iconX, iconY, this.metrics[2],
							this.metrics[3]);
					if (!this.metricUnits)
					{
						// convert to miles
						speed = speed * 1000 / 1609;
					}
					this.digitFont.drawString(graphics,
							new StringBuffer().append("").append(speed % 10)
									.toString(), digit1X, digit1Y, 8);
					// Digits are drawn one by one, so leading zeros are never shown.
					if (speed >= 10)
					{
						this.digitFont.drawString(graphics, new StringBuffer().append(
								"").append(speed / 10 % 10).toString(), digit2X,
								digit2Y, 8);
					}
					if (speed >= 100)
					{
						this.digitFont.drawString(graphics, new StringBuffer().append(
								"").append(speed / 100 % 10).toString(), digit3X,
								digit3Y, 8);
					}

					// The full-redraw request lasts exactly one drawn frame.
					hudRedraw = false;

					break;
				}

				default:
					break;
				}
				break;

			default:
				break;
			}

			if ((hints[0] != null || hints[2] != null)
					&& this.debugFont != null)
			{
				graphics.setClip(0, 0, 128, 128);
				int fh = this.debugFont.getHeight() + 1;
				int y = 0;

				int i = 0;
				while (i < 3)
				{
					char[] l = hints[i];

					if (l != null)
					{
						int width = this.debugFont.charsWidth(l, 0, l.length);
						graphics.setColor(16711935);
						// Each hint line gets a magenta backing just as wide as its text, and the
						// lines are stacked one font height apart.
						graphics.fillRect(0, y, width, fh);
						graphics.setColor(0);
						this.debugFont.drawChars(graphics, l, 0, l.length, 0, y, 20);
					}
					i++;
					y += fh;
				}
			}
			return;
		}
	}

	private void drawPanel(final Graphics g, final int x, final int y, final int width, final int height, final AnimSprite textFont, int firstLine, final int textYPos, final int[] metrics, final AnimSprite selectedFont, final AnimSprite normalFont, final boolean hideOverflow) {
		int end = textFont.getTexts().length;
		final int arrowSize = selectedFont.getHeight();
		boolean showDown = false;
		int[] layout = layoutLines(null, x, y, width, height, firstLine, end, textFont, metrics, selectedFont, normalFont, 0);
		final int contentHeight = layout[0] - y;
		final int shown = layout[1] - firstLine;
		final int innerHeight = height - 2 * this.fontSet.getHeight();
		final int remaining = end - firstLine;
		int hiddenMask = 0;
		boolean showUp = false;
		int drawY;
		// Scrolling or hiding applies only when not every entry from firstLine fits.
		if (remaining > shown) {
			if (!hideOverflow) {
				// step the first entry forward until the selected entry sits in the upper half
				final int innerTop = y + this.fontSet.getHeight();
				int start = firstLine;
				int lastEnd = end;
				for (; firstLine < end; ++firstLine) {
					layout = layoutLines(null, x, innerTop, width, innerHeight, firstLine, end, textFont, metrics, selectedFont, normalFont, 0);
					final int center = (layout[2] + layout[3]) / 2 - innerTop;
					if (layout[5] != 0) {
						lastEnd = layout[1];
						if (center < innerHeight / 2) {
							start = firstLine;
							break;
						}
						if (layout[4] != 0) {
							start = firstLine;
							break;
						}
						start = firstLine;
					}
				}
				// Center the visible block vertically between the two arrow rows.
				drawY = innerTop + (innerHeight - (layout[0] - innerTop)) / 2;
				showDown = true;
				firstLine = start;
				showUp = true;
				end = lastEnd;
			}
			else {
				// hide entries from the last one backwards until the rest fits
				drawY = y;
				for (int i = ((int[]) textFont.parts[0])[10] - 1; i >= firstLine; --i) {
					hiddenMask |= 1 << i;
					if (this.layoutLines(null, x, y, width, height, firstLine, end, textFont, metrics, selectedFont, normalFont, hiddenMask)[0] < y + height) {
						break;
					}
				}
			}
		}
		else if (textFont.getState()[1] != 3 && textFont.getState()[1] != 4) {
			drawY = y + (height - contentHeight) / 2;
		}
		else {
			drawY = y;
		}
		this.layoutLines(g, x, drawY, width, height, firstLine, end, textFont, metrics, selectedFont, normalFont, hiddenMask);
		// Reset the clip to the full 128x128 screen before drawing the arrows.
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		if (showUp) {
			g.fillRect((128 - arrowSize) / 2, y, arrowSize, arrowSize);
			selectedFont.drawText(g, this.upArrow, (x + width) / 2, y, 17);
		}
		if (showDown) {
			final int arrowX = (128 - arrowSize) / 2;
			final int arrowY = y + height - arrowSize;
			g.fillRect(arrowX, arrowY, arrowSize, arrowSize);
			selectedFont.drawText(g, this.downArrow, (x + width) / 2, arrowY, 17);
		}
	}

	// result: [0] bottom edge, [1] index after the last placed entry, [2]/[3] text span of the
	// selected entry, [4] set when the last entry was reached, [5] set when the selected entry was placed
	private int[] layoutLines(final Graphics graphics, final int x, final int drawY, final int width, final int maxHeight, int index, final int end, final AnimSprite textFont, final int[] metrics, final AnimSprite selectedFont, final AnimSprite normalFont, final int skipMask) {
		final int[] result = new int[6];
		final char[][][] pages = textFont.getTexts();
		result[0] = drawY;
		int entryY = drawY;
		for (; index < end; ++index) {
			final char[][] lines = pages[index];
			// The mask only reaches entries below index 32.
			if ((skipMask & 1 << index) != 0x0) {
				continue;
			}
			boolean selected = false;
			switch (textFont.getState()[1]) {
				default: {
					selected = (textFont.getState()[2] == index);
					break;
				}
				case 4: {
					selected = (index == 3);
					break;
				}
				case 3: {
					selected = (index == 1);
					break;
				}
			}
			int lineY = entryY + 1;
			if (selected) {
				lineY += metrics[0];
				result[2] = lineY;
			}
			for (int j = 0; j < lines.length; ++j) {
				final int indent = metrics[5];
				int lineX;
				if (selected) {
					lineX = x + indent;
				}
				else {
					lineX = x;
				}
				if (selected) {
					if (graphics != null) {
						selectedFont.drawText(graphics, lines[j], lineX, lineY, 20);
					}
					// metrics[4] only grows here, keeping the widest selected line across calls.
					final int max = Math.max(metrics[4], selectedFont.stringWidth(lines[j]));
					metrics[4] = max;
					lineY += selectedFont.getHeight();
				}
				else {
					if (graphics != null) {
						normalFont.drawText(graphics, lines[j], lineX, lineY, 20);
					}
					lineY += normalFont.getHeight();
				}
			}
			if (selected) {
				result[3] = lineY;
				metrics[2] = entryY + metrics[0];
				metrics[3] = lineY;
				lineY += metrics[1];
			}
			// A negative maxHeight turns off the height limit. An entry that overflows leaves
			// result[0] and result[1] at the previous entry.
			if (maxHeight >= 0 && lineY > drawY + maxHeight) {
				break;
			}
			result[0] = lineY;
			result[1] = index + 1;
			// Entries are one pixel apart, with no gap after the last one.
			if (index + 1 != end) {
				++lineY;
			}
			if (selected) {
				result[5] = 1;
			}
			entryY = lineY;
		}
		// This compares against the total page count, not end.
		if (index == pages.length) {
			result[4] = 1;
		}
		return result;
	}

	public char[][] formatText(final char[] text, final char[][] args, final int type, final int style, final AnimSprite font, final boolean narrow) {
		int rotation;
		if (!narrow) {
			rotation = 0;
		}
		else {
			rotation = roundDiv240(30);
		}
		// These styles always use the bar width minus rotation minus 1, whatever the type.
		if (style != 4 && style != 17 && style != 20 && style != 19) {
			switch (type) {
				default: {
					return wrapLines(font, text, 128 - (font.getHeight() << 1), args);
				}
				case 1: {
					this.layoutBars(null, this.bounds);
					return wrapLines(font, text, this.bounds[2] - rotation - 1, args);
				}
				case 2: {
					this.layoutBars(null, this.bounds);
					return wrapLines(font, text, this.bounds[2], args);
				}
				case 17:
				case 9: {
					this.layoutBars(null, this.bounds);
					return wrapLines(font, text, this.bounds[2], args);
				}
				case 15: {
					this.layoutBars(null, this.bounds);
					return wrapLines(font, text, this.bounds[2], args);
				}
				case 14: {
					this.layoutBars(null, this.bounds);
					return wrapLines(font, text, this.bounds[2] - 2 * roundDiv240(6), args);
				}
				case 13: {
					// five comma separated fields
					final char[][] fields = new char[5][];
					final String str = new String(text);
					int i = 0;
					int index = 0;
					// text should contain at least four commas. Once no comma is found, index
					// resets to 0 and later fields read from the start again.
					while (i < 5) {
						final int comma = str.indexOf(44, index);
						if (comma < 0) {
							fields[i] = str.substring(index).toCharArray();
						}
						else {
							fields[i] = str.substring(index, comma).toCharArray();
						}
						index = comma + 1;
						++i;
					}
					return fields;
				}
			}
		}
		this.layoutBars(null, this.bounds);
		return wrapLines(font, text, this.bounds[2] - rotation - 1, args);
	}

	public static char[][] wrapLines(final AnimSprite font, char[] chars, final int maxWidth, final char[][] args) {
		// replace "$n" with the n-th argument
		if (args != null && args.length > 0) {
			final int length = chars.length;
			final StringBuffer sb = new StringBuffer();
			int copied = 0;
			boolean afterDollar = false;
			for (int i = 0; i < length; ++i) {
				final char c = chars[i];
				if (c == '$') {
					afterDollar = true;
				}
				else if (afterDollar && c >= '0' && c <= '9' && c - 48 < args.length) {
					final int count = i - 1 - copied;
					if (chars.length != 0) {
						sb.append(chars, copied, count);
					}
					final char[] arg = args[c - 48];
					if (arg.length != 0) {
						sb.append(arg, 0, arg.length);
					}
					afterDollar = false;
					copied = i + 1;
				}
				else {
					afterDollar = false;
				}
			}
			final int rest = length - copied;
			if (chars.length != 0) {
				sb.append(chars, copied, rest);
			}
			chars = new char[sb.length()];
			if (sb.length() != 0) {
				sb.getChars(0, sb.length(), chars, 0);
			}
		}
		final int total = chars.length;
		final Vector vector = new Vector(10);
		if (chars.length != 0) {
			int lineStart = 0;
			int breakPos = 0;
			StringBuffer line = new StringBuffer();
			int breakLength = 0;
			for (int j = 0; j < total; ++j) {
				boolean flush = false;
				final char c = chars[j];
				// line feeds, soft hyphens and break hints are not copied into the line
				if (c != '\n' && c != '\u0082' && c != '\u200b' && c != '\u00ad') {
					line.append(c);
				}
				if (c == ' ' || j == total - 1 || c == '\n') {
					int count = line.length();
					// The trailing space is not measured or kept in the word.
					if (c == ' ') {
						count--;
					}
					final char[] word = new char[count];
					if (count != 0) {
						line.getChars(0, count, word, 0);
					}
					if (font.charsWidth(word, 0, count) > maxWidth) {
						if (breakPos == 0) {
							// no earlier space: break at a hyphen or break hint, else cut the word
							final char[] hyphen = { '-' };
							boolean broken = false;
							int tail = 0;
							for (int k = 0; k < j - lineStart - breakPos; ++k) {
								final char back = chars[j - k];
								if (back != '\u0082' && back != '\u200b' && back != '\u00ad') {
									++tail;
								}
								else if (back == '\u00ad') {
									// Break at a soft hyphen only if the text before it plus '-'
									// still fits.
									if (maxWidth - font.charsWidth(hyphen, 0, hyphen.length) >= font.charsWidth(word, 0, line.length() - tail)) {
										broken = true;
										line.delete(line.length() - tail, line.length());
										line.append('-');
										j -= k;
										break;
									}
								}
								else if (font.charsWidth(word, 0, line.length() - tail) <= maxWidth) {
									line.delete(line.length() - tail, line.length());
									broken = true;
									j -= k;
									break;
								}
							}
							if (!broken) {
								for (int l = breakPos; l < line.length() - breakLength - 1; ++l) {
									if (font.charsWidth(word, 0, l) > maxWidth) {
										line.delete(l - 1, j - lineStart + 1);
										j = lineStart + (l - 1) - 1;
									}
								}
							}
						}
						else {
							// Rewind to the remembered space so the next line starts after it.
							j = breakPos;
							line.delete(breakLength, line.length());
						}
						flush = true;
					}
					else if (j != total - 1 && c != '\n') {
						// Remember the last space and the line length before it as the fallback
						// break.
						breakPos = j;
						breakLength = line.length() - 1;
					}
					else {
						flush = true;
					}
				}
				if (flush) {
					final char[] done = new char[line.length()];
					if (done.length != 0) {
						line.getChars(0, done.length, done, 0);
					}
					breakLength = 0;
					line = new StringBuffer();
					breakPos = 0;
					lineStart = j + 1;
					vector.addElement(done);
				}
			}
		}
		else {
			// Empty text still yields one empty line, so the result is never empty.
			vector.addElement(chars);
		}
		final char[][] result = new char[vector.size()][];
		for (int i = 0; i < vector.size(); ++i) {
			result[i] = (char[]) vector.elementAt(i);
		}
		return result;
	}

	private void drawNumber(final Graphics graphics, final int time, int x, final int y, final int height, final AnimSprite font) {
		// Every digit advances by the widest digit width, so the clock does not jitter as digits
		// change. The widths are measured before formatTime overwrites textBuffer.
		int max = 0;
		for (char c = '0'; c <= '9'; ++c) {
			this.textBuffer[0] = c;
			max = Math.max(max, font.charsWidth(this.textBuffer, 0, 1));
		}
		this.textBuffer[0] = ':';
		final int colonWidth = font.charsWidth(this.textBuffer, 0, 1);
		this.textBuffer[0] = '.';
		final int dotWidth = font.charsWidth(this.textBuffer, 0, 1);
		// With anchor 6 neither branch applies, so x is the left edge.
		if (((6 & 0x1) != 0x0 ? true : false) == true) {
			x -= (5 * max + colonWidth + dotWidth + 6) / 2;
		}
		else if (((6 & 0x8) != 0x0 ? true : false) == true) {
			x -= 5 * max + colonWidth + dotWidth + 6;
		}
		final char[] digits = formatTime(time, this.textBuffer, false);
		int drawX = x;
		// Index 0 (the sign) is skipped. After index 2 the pen moves by the colon width, and after
		// index 5 by the dot width.
		for (int i = 1; i < 8; ++i) {
			font.drawChars(graphics, digits, i, 1, drawX, y, 6);
			if (i != 2) {
				if (i != 5) {
					drawX += max + 1;
				}
				else {
					drawX += dotWidth + 1;
				}
			}
			else {
				drawX += colonWidth + 1;
			}
		}
	}

	public final void fireTrackEvents(final int elapsed, final int carIndex) {
		int car;
		if (carIndex == -1) {
			car = 0;
		}
		else {
			car = carIndex;
		}
		final int actionCount = this.eventTypes.length;
		final int segmentCount = this.trackSections.length;
		final int newPos = this.getCarPosition(car)[1] % this.trackLength;
		final int oldPos = this.prevPositions[car][1] % this.trackLength;
		int endPos;
		// If the car wrapped past position zero, endPos is lifted by one lap so the range stays
		// increasing. For example, trackLength 1000, old 950, new 30 gives endPos 1030.
		if ((endPos = newPos) < oldPos) {
			endPos = newPos + this.trackLength;
		}
		int passed = 0;
		final int moved = this.getCarPosition(car)[1] - this.prevPositions[car][1];
		int segment = 0;
		// This leaves passed at the start offset of the segment holding oldPos.
		for (int i = 0; i < segmentCount; ++i) {
			passed += this.lengths[this.trackSections[i]];
			if (passed > oldPos) {
				segment = i;
				passed -= this.lengths[this.trackSections[i]];
				break;
			}
		}
		int offset = oldPos - passed;
		byte segmentType = this.trackSections[segment];
		int segmentLength = this.lengths[segmentType];
		// Both end checks need a car other than 0 on the last segment whose move reaches past that
		// segment's length.
		if (car != 0 && this.places[car] == 0 && segment == segmentCount - 1 && offset + moved >= segmentLength) {
			this.onEvent(6, 0, car);
		}
		if (car != 0 && this.places[0] == this.carCount - 1 && segment == segmentCount - 1 && offset + moved >= segmentLength) {
			this.onEvent(7, car, car);
		}
		// advance to the segment that holds the old position
		while (offset >= segmentLength) {
			segment = (segment + 1) % segmentCount;
			segmentType = this.trackSections[segment];
			offset -= segmentLength;
			segmentLength = this.lengths[segmentType];
		}
		int remaining = endPos - passed;
		// This does not wrap past the last segment. Actions fire when their segment type matches
		// and their in-segment position lies between offset and limit, both ends included.
		while (segment < segmentCount && remaining > 0) {
			final int limit = Math.min(segmentLength, remaining);
			for (int j = 0; j < actionCount; ++j) {
				if (this.eventSections[j] == segmentType && this.eventPositions[j] >= offset && this.eventPositions[j] <= limit) {
					this.onEvent(this.eventTypes[j], j + 1, car);
				}
			}
			offset = 0;
			++segment;
			remaining -= segmentLength;
			if (segment == segmentCount) {
				break;
			}
			segmentType = this.trackSections[segment];
			segmentLength = this.lengths[segmentType];
		}
	}

	protected static int drawTextLines(final Graphics graphics, final AnimSprite font, final char[][] lines, final int x, int y, final int width, int index, final int maxLines, final boolean highlight, final boolean fillBackground) {
		int drawn = 0;
		final int length = lines.length;
		while (index < lines.length) {
			final int lineX = x + ((width - font.stringWidth(lines[index])) >> 1);
			if (graphics != null) {
				graphics.setColor(0);
				if (lines[index].length > 0 && fillBackground) {
					int rows;
					// When another line follows, the fill covers two rows so the 2-pixel gap is
					// painted too.
					if (index < length - 1 && drawn < maxLines - 1) {
						rows = 2;
					}
					else {
						rows = 1;
					}
					graphics.fillRect(0, y, 128, font.getHeight() * rows);
				}
				font.drawText(graphics, lines[index], lineX, y, 20);
			}
			index = index + 1;
			y += font.getHeight();
			++drawn;
			// At least one line is drawn even when maxLines is 0. The return is the y just below
			// the last line.
			if (index >= length || drawn >= maxLines) {
				break;
			}
			y += 2;
		}
		return y;
	}

	private int addEntry(final int type, final int x, final int y, final int extra, final int value, final int arg, final boolean append) {
		int slot;
		// Returns -1 when the table is full or value is -1.
		if (this.entryCount < 20 && value != -1) {
			int offset;
			if (!append) {
				// insert in front of the entries that were appended
				offset = 10 * (this.entryCount - this.appendedEntries);
				if (this.appendedEntries > 0) {
					System.arraycopy(this.entries, offset, this.entries, offset + 10, this.appendedEntries * 10);
				}
			}
			else {
				offset = 10 * this.entryCount;
				++this.appendedEntries;
			}
			// Fields 5 to 7 and 9 are not written and keep whatever the slot held.
			this.entries[offset] = type;
			this.entries[offset + 1] = x;
			this.entries[offset + 2] = y;
			this.entries[offset + 8] = extra;
			this.entries[offset + 3] = value;
			this.entries[offset + 4] = arg;
			++this.entryCount;
			slot = offset / 10;
		}
		else {
			slot = -1;
		}
		return slot;
	}

	private int surfaceType() {
		// limit is spriteScale * 8 and margin is 2/15 of it. For example, 100 gives limit 800,
		// margin 106 and an inner threshold of 694. spriteScale of 65536 or more overflows the
		// multiply.
		final int limit = this.spriteScale * 32768 >> 12;
		final int margin = (limit << 1) / 15;
		final byte carState = this.attributes[this.currentCategory()];
		int direction;
		if (this.getPlayerPosition()[0] < -(limit - margin)) {
			if ((carState & 0x1) != 0x0) {
				direction = 4;
			}
			else {
				direction = 0;
			}
		}
		else if (this.getPlayerPosition()[0] > limit - margin && (carState & 0x2) != 0x0) {
			direction = 4;
		}
		else {
			direction = 0;
		}
		// The outer thresholds override the inner result, so the return is 0 to 4.
		if (this.getPlayerPosition()[0] < -limit) {
			if ((carState & 0x4) != 0x0) {
				direction = 1;
			}
			else if ((carState & 0x40) != 0x0) {
				direction = 2;
			}
			else if ((carState & 0x10) != 0x0) {
				direction = 3;
			}
			else {
				direction = 1;
			}
		}
		else if (this.getPlayerPosition()[0] > limit) {
			if ((carState & 0x8) != 0x0) {
				direction = 1;
			}
			else if ((carState & 0x80) != 0x0) {
				direction = 2;
			}
			else if ((carState & 0x20) != 0x0) {
				direction = 3;
			}
			else {
				direction = 1;
			}
		}
		return direction;
	}

	public final boolean wasPressed(final int flag) {
		boolean frame;
		// bit 27 selects the keyEvents table and is masked out of the index
		if ((flag & 0x8000000L) != 0x0L) {
			frame = true;
		}
		else {
			frame = false;
		}
		final int index = (int) (flag & 0xF7FFFFFFL);
		byte[] flags;
		if (frame) {
			flags = this.keyEvents;
		}
		else {
			flags = this.keyStates;
		}
		// The recursive call gets the index with bit 27 already cleared, so it reads keyStates at
		// the same index and recurses only once. A set base flag returns true without marking
		// keyEvents.
		if (frame && this.wasPressed(index)) {
			return true;
		}
		boolean set;
		// A flag counts as set only when bit 0 is on and bit 2 is off. For the keyEvents table a
		// hit also sets bit 1 there.
		if ((flags[index] & 0x1) != 0x0 && (flags[index] & 0x4) == 0x0) {
			set = true;
		}
		else {
			set = false;
		}
		if (frame && set) {
			this.keyEvents[index] |= 2;
		}
		return set;
	}

	public final boolean anyHeld(int mask) {
		int i = 0;
		while (mask != 0) {
			if ((0x1L & mask) == 0x1L) {
				boolean active = false;
				// A value of exactly 7 is never active, even though it has bits 0 and 2. Any other
				// value with bit 0 or bit 2 counts.
				if (this.keyStates[i] != 7 && ((this.keyStates[i] & 0x4) != 0x0 || (this.keyStates[i] & 0x1) != 0x0)) {
					active = true;
				}
				if (active) {
					return true;
				}
			}
			// The unsigned shift lets a negative mask end the loop, so mask bit 31 checks index
			// 31.
			mask >>>= 1;
			++i;
		}
		return false;
	}

	public final boolean anyPressed(int mask) {
		int i = 0;
		while (mask != 0) {
			// The index here stays below 32 and never carries bit 27, so only keyStates is
			// consulted.
			if ((0x1 & mask) == 0x1 && this.wasPressed(i)) {
				return true;
			}
			mask >>>= 1;
			++i;
		}
		return false;
	}

	protected final void clampAngle(final int car, final int margin) {
		if (this.angles[car] > 1072 - margin) {
			this.angles[car] = 1072 - margin;
		}
		// If margin exceeds 1072 the bounds cross, and this lower bound wins.
		if (this.angles[car] < -1072 + margin) {
			this.angles[car] = -1072 + margin;
		}
	}

	private final void clampLateral(final int car, final int level, final boolean limitAngle) {
		if (limitAngle) {
			if (this.angles[car] > 428) {
				this.angles[car] = 428;
			}
			if (this.angles[car] < -428) {
				this.angles[car] = -428;
			}
		}
		// positions[car][0] is kept within ±28672. angles are kept within ±428 only when
		// limitAngle is set.
		if (this.positions[car][0] > 28672) {
			this.positions[car][0] = 28672;
		}
		if (this.positions[car][0] < -28672) {
			this.positions[car][0] = -28672;
		}
	}

	private final int roadColor(final boolean left, final int index, final int frame) {
		int base = 4;
		// index is capped at budget - 1.
		final int min = Math.min(index, GameCanvas.budget - 1);
		final byte cell = this.attributes[this.rowCategories[min]];
		if (!left) {
			if ((cell & 0x20) != 0x0) {
				base = 8;
			}
			// Bits 0x80 and 0x40 are checked after 0x20 and 0x10, so they win. The result comes
			// from amounts[4..15].
			if ((cell & 0x80) != 0x0) {
				base = 12;
			}
		}
		else {
			if ((cell & 0x10) != 0x0) {
				base = 8;
			}
			if ((cell & 0x40) != 0x0) {
				base = 12;
			}
		}
		return GameCanvas.roadColors[base + frame % 4];
	}

	/**
	 * Time is in milliseconds and out needs at least 8 chars. For example, 83450 gives " 1:23.45".
	 * Only one minute digit is kept, so 10 minutes or more wraps.
	 */
	public static char[] formatTime(int time, final char[] out, final boolean compact) {
		int sign = 43;
		int first;
		if (time >= 0) {
			if (!compact) {
				first = 32;
			}
			else {
				first = 43;
			}
		}
		else {
			sign = 45;
			time = -time;
			first = 45;
		}
		out[0] = (char) first;
		final int hundredths = time / 10;
		out[7] = (char) (48 + hundredths % 10);
		final int tenths = hundredths / 10;
		out[6] = (char) (48 + tenths % 10);
		final int totalSeconds = tenths / 10;
		final int seconds = totalSeconds % 60;
		out[5] = '.';
		out[3] = (char) (48 + seconds / 10);
		out[4] = (char) (48 + seconds % 10);
		if (!compact || totalSeconds / 60 != 0) {
			out[2] = ':';
			out[1] = (char) (48 + totalSeconds / 60 % 10);
			return out;
		}
		// compact form without minutes: the sign moves next to the seconds
		if (out[3] == '0') {
			out[3] = ' ';
		}
		out[2] = ' ';
		out[1] = (char) sign;
		out[0] = ' ';
		return out;
	}

	private static boolean saveRecord(final byte[] bytes, final String name) {
		boolean saved = false;
		try {
			try {
				// Deleting first leaves a fresh store, so the record normally goes in as record 1
				// through addRecord.
				RecordStore.deleteRecordStore(name);
			}
			catch (Exception ex) {
				// the store may not exist yet
			}
			final RecordStore store = RecordStore.openRecordStore(name, true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(bytes, 0, bytes.length);
				}
				else {
					store.setRecord(1, bytes, 0, bytes.length);
				}
			}
			finally {
				// The store is closed even when writing fails.
				store.closeRecordStore();
			}
			saved = true;
		}
		catch (Exception ex2) {
			// any record store failure is reported as not saved
		}
		return saved;
	}

     public static byte[] readRecord(String recordName) {
          RecordStore recordStore;
          try {
               // A missing store is not created. The method returns null instead.
               recordStore = RecordStore.openRecordStore(recordName, false);
          } catch (Exception exception) {
               return null;
          }
          byte[] record;
          try {
               // Only record 1 is read. The store is closed on every path once it is open.
               record = recordStore.getRecord(1);
          } catch (Exception exception) {
               try {
                    recordStore.closeRecordStore();
               } catch (Exception closeException) {
                    /* empty */
               }
               return null;
          }
          try {
               recordStore.closeRecordStore();
               return record;
          } catch (Exception exception) {
               return null;
          }
     }

     private static void updateEffects(int dt) {
          // While fadeStep is positive, blinkOn flips every tick. When it runs out, redraw flags
          // are cleared and blinkOn stays true.
          if (fadeStep > 0) {
               fadeStep -= dt;
               blinkOn = (!blinkOn);
          } else {
               redrawFlags = 0;
               blinkOn = true;
          }
     }

     private static boolean isListType(int code) {
          return (code != 0
                  && code != 1
                  && code != 12
                  && code != 3
                  && code != 4);
     }

     protected final boolean onCrashSurface() {
          return this.surfaceType() == 2;
     }

     public static final int scaleValue(int a, int b) {
          if (b != 0) {
               return AnimSprite.div(a, b);
          }
          return 0;
     }

     public static final int projectY(int dx, int diff) {
          if (diff != 0) {
               // Maps dx around centerY onto half of budget, measured from the middle. With
               // budget 128, centerY 0, dx 32 and diff 64 this gives 64 - 32 = 32. A zero diff
               // returns 0.
               return (budget >> 1) - ((budget * (dx - centerY)) / diff >> 1);
          }
          return 0;
     }

     public static final int projectX(int x, int dw) {
          if (dw != 0) {
               // Mirror of projectY on the other side of the middle. With budget 128, activeTime
               // 0, x 32 and dw 64 this gives 32 + 64 = 96. A zero dw returns the midpoint, not 0.
               return ((budget * (x - activeTime)) / dw >> 1) + (budget >> 1);
          }
          return budget / 2;
     }

     private static int speedLevel(int value) {
          // Returns the 1-based position of the first threshold above value, or 6 if there is
          // none. speedThresholds needs at least 6 entries, so with {10, 20, ...} a value of 15 gives 2.
          for (int i = 0; i < 6; i++) {
               if (value < speedThresholds[i]) {
                    return i + 1;
               }
          }
          return 6;
     }

     /**
      * Rank is the number of targetTimes entries at or below bestLap, capped at 9. With {100, 200,
      * 300, ...} and bestLap 250 it is 2. A zero bestLap, or one past every entry, also ends at 9.
      */
     private int rankForBestLap() {
          int rank;
          if (bestLap == 0) {
               rank = 17;
          } else {
               rank = 0;
               while (rank < targetTimes.length
                          && bestLap >= targetTimes[rank]) {
                    rank++;
               }
               if (rank == targetTimes.length) {
                    rank = 17;
               }
          }
          return rank < 10 ? rank : 9;
     }

     public int syncState() {
          if (this.gameMode == 2) {
               trialTime = bestLap;
               // Needs targetTimes with at least 17 entries and jumpTable with at least 18, since
               // slot 17 holds trialTime.
               for (int i = 0; i < 17; i++) {
                    this.jumpTable[i] = targetTimes[i];
               }
               this.jumpTable[17] = trialTime;
          } else if (this.gameMode == 1) {
               this.jumpTable[17] = this.raceTime;
               return trialTime = 0;
          }
          return 0;
     }

     public void pauseGame() {
          int state = this.currentAction();
          if (state == 6) {
          } else if (state == 5) {
               this.openPauseMenu();
          } else if ((state == 3 || state == 1)
                     && (this.screenId == 3 || this.screenId == 1
                         || this.screenId == 0) && this.textBanks != null) {
               // The current state is kept in pausedScreen before action 9 is pushed. Nothing happens
               // until textBanks has been loaded.
               this.pausedScreen = this.screenId;
               this.pushAction(9);
          }
     }

     protected void openPauseMenu() {
          this.hudRedraw = true;
          int mode = this.mode;
          // Both mode groups push the same action. Any other mode only sets hudRedraw.
          if (mode == 9 || mode == 0 || mode == 12 || mode == 1 || mode == 10 || mode == 11
              || mode == 2 || mode == 8 || mode == 7) {
               this.pushAction(4);
          } else if (mode == 4 || mode == 3 || mode == 6 || mode == 5) {
               this.pushAction(4);
          }
     }

     private void nextTrack() {
          this.pushHistory(3);
          this.trackIndex = this.trackIndex + 1;
          // trackIndex cycles through 0..3.
          if (this.trackIndex == 4) {
               this.trackIndex = 0;
          }
          this.setScreen(19);
     }

     // the loop is about to park: open the pause menu, as soft key 21 does
     protected void onPause() {
          this.pauseGame();
     }

     // back from the pause menu: the race music starts again
     private void resumeGame() {
          this.startRaceTune();
     }

     private void tallyScore() {
          this.syncState();
     }

     private void resetRound() {
          this.advanceState(2);
     }

     private void restartLevel() {
          this.popAction();
     }

     // closes the result message, as mode 9 does when its timer runs out
     private void closeMessage() {
          this.hintLines = null;
     }

     // before a track loads: package indices and animation clocks start afresh, the view is reset
     private void resetRace() {
          AnimSprite.spriteCount = 0;
          AnimSprite.spriteTable = null;
          this.initView();
     }

     public final void setShakeY(int value) {
          if (value == 0) {
               this.shakeY = 0;
          } else if (-1024 < this.shakeY && this.shakeY < 1024) {
               this.shakeY = value;
          }
     }

     /**
      * Each clip slot is 8 shorts starting at scrollSlot*8: [0] current value, [1] step, [2] limit
      * minus step, [3] steps, [4] limit, [5] previous value. The value moves up by one step per
      * call but stops at limit minus step. With limit 100 and step 30 it goes 0, 30, 60, 70, 70.
      */
     public final void stepScroll() {
          int i = this.scrollSlot << 3;
          short minValue = 0;
          short x = this.scrollSlots[i];
          short limit = this.scrollSlots[i + 4];
          short speed = this.scrollSlots[i + 1];
          if (x < limit - speed) {
               minValue = (short) Math.min(x + speed,
                    limit - speed);
          } else {
               minValue = x;
          }
          this.scrollSlots[i + 5] = x;
          this.scrollSlots[i] = minValue;
     }

     public final void addScroll(int clip, int limit, int steps, int extra, boolean force) {
          // scrollSlot stops at 4, so later samples keep overwriting slot 4 and scrollSlots needs at
          // least 40 entries. The step is the integer quotient, for example clip 100 over 3 steps
          // gives 33. Zero steps gives a zero step instead of dividing.
          int i = (this.scrollSlot = Math.min(this.scrollSlot + 1, 4)) << 3;
          if (steps != 0) {
               short x = (short) (clip / steps);
               this.scrollSlots[i + 1] = x;
               this.scrollSlots[i + 2] = (short) (limit - x);
          } else {
               this.scrollSlots[i + 2] = 0;
               this.scrollSlots[i + 1] = 0;
          }
          this.scrollSlots[i + 3] = (short) steps;
          this.scrollSlots[i + 4] = (short) limit;
          this.scrollSlots[i] = 0;
          this.scrollSlots[i + 5] = 0;
          this.scrollSlots[i + 7] = 0;
          this.scrollSlots[i + 6] = 0;
     }

     private final void drawTiles(Graphics g, int offset, int start, int end, int step) {
          if (step <= 0) {
               return;
          }
          // Rewinds start to at most 0 by whole steps so the tiling covers the left edge. Start 70
          // with step 32 draws at -26, 6, 38, 70 and 102. A step of 0 or less returns early, since
          // these loops would never end.
          while (start > 0) {
               start -= step;
          }
          while (start < 128) {
               if (start + step > 0) {
                    this.backdrop.drawFrame(g, offset, -1, start, end);
               }
               start += step;
          }
     }

     public final AnimSprite takeResult() {
          // Turns the (lines, {offset, highlight}) pairs from addText into parallel arrays in
          // parts 1..3. Clearing events keeps a second call from rebuilding them.
          if (this.events != null) {
               AnimSprite page = this.pendingPage;
               int count = this.events.size() / 2;
               page.parts[1] = new char[count][0][0];
               page.parts[2] = new int[count];
               int[] highlights = new int[count];
               for (int i = 0; i < count; i++) {
                    highlights[i] = -1;
               }
               page.parts[3] = highlights;
               // Events are stored as (text lines, {offset, highlight}) pairs
               for (int i = 0; i < this.events.size(); i += 2) {
                    int[] data = (int[]) this.events
                                                .elementAt(i + 1);
                    ((char[][][]) this.pendingPage.parts[1])[i / 2]
                         = ((char[][]) this.events
                                                    .elementAt(i));
                    ((int[]) this.pendingPage.parts[2])[i / 2]
                         = data[0];
                    ((int[]) this.pendingPage.parts[3])[i / 2]
                         = data[1];
               }
               this.events = null;
          }
          // The page moves to board and pendingPage is cleared, so a second call without
          // initWindow sets board to null.
          this.board = this.pendingPage;
          this.pendingPage = null;
          return this.board;
     }

     private int[] sortStandings(boolean exit) {
          int window = 18;
          int[] indices = new int[window];
          int[] values = new int[window];
          for (int i = 0; i < window; i++) {
               // Without go, each value is read from placePoints through places. With go it comes
               // straight from riderPoints. Both need 18 entries.
               if (!this.championship) {
                    values[i] = this.placePoints[this.places[i]];
               } else {
                    values[i] = this.riderPoints[i];
               }
          }
          for (int i = 0; i < window; i++) {
               indices[i] = i;
          }
          // Bubble sort, descending by value, carrying the indices along
          for (int i = 0; i < values.length; i++) {
               for (int j = 0; j < values.length - 1; j++) {
                    if (values[j] < values[j + 1]) {
                         int temp = values[j + 1];
                         values[j + 1] = values[j];
                         values[j] = temp;
                         temp = indices[j + 1];
                         indices[j + 1] = indices[j];
                         indices[j] = temp;
                    }
               }
          }
          return indices;
     }

     protected final void loadBikes(int mode) {
          int value = getRiderEntry(this.riderIndex, 1);
          // Mode 6 must run before modes 7..17, which index the arrays allocated here. Mode 18
          // drops bikeFiles, so another 7..17 pass needs mode 6 again.
          if (mode == 6) {
               this.carSprites = new AnimSprite[this.carCount];
               this.bikeSprites = new AnimSprite[10];
               this.bikeFiles = new String[10];
          } else if (mode >= 7 && mode <= 17) {
               // Bit n is set when any car's level is n, so getRiderEntry must give 0..9. Only levels
               // that some car uses get a sprite loaded.
               int levelFlags = 0;
               for (int i = 0; i < this.carCount; i++) {
                    int level = i != 0 ? getRiderEntry(carRiders[i], 1)
                                     : getRiderEntry(this.riderIndex, 1);
                    levelFlags |= 1 << level;
               }
               mode -= 7;
               if (mode < 10) {
                    String label = "";
                    String backup = "";
                    if ((levelFlags & 1 << mode) != 0) {
                         if (mode < 9) {
                              if (mode < 8) {
                                   if (mode < 7) {
                                        if (mode < 6) {
                                             if (mode < 5) {
                                                  if (mode < 4) {
                                                       if (mode < 3) {
                                                            if (mode < 2) {
                                                                 if (mode < 1) {
                                                                      if (mode >= 0) {
                                                                           label = "?11?";
                                                                           backup = "?11?";
                                                                      }
                                                                 } else {
                                                                      label = "?14?";
                                                                      backup = "?14?";
                                                                 }
                                                            } else {
                                                                 label = "?13?";
                                                                 backup = "?13?";
                                                            }
                                                       } else {
                                                            label = "?11?";
                                                            backup = "?11?";
                                                       }
                                                  } else {
                                                       label = "?11?";
                                                       backup = "?11?";
                                                  }
                                             } else {
                                                  label = "?13?";
                                                  backup = "?13?";
                                             }
                                        } else {
                                             label = "?14?";
                                             backup = "?14?";
                                        }
                                   } else {
                                        label = "?14?";
                                        backup = "?14?";
                                   }
                              } else {
                                   label = "?13?";
                                   backup = "?13?";
                              }
                         } else {
                              label = "?14?";
                              backup = "?14?";
                         }
                         // Every slot except the player's own level gets the "?12?" label.
                         if (mode != value) {
                              label = "?12?";
                         }
                         if (this.bikeSprites[mode] == null) {
                              this.bikeFiles[mode] = mode != value
                                               ? label
                                               : backup;
                              // Share an already loaded sprite with the same label
                              for (int i = 0; i < mode; i++) {
                                   if (this.bikeFiles[i] != null
                                       && this.bikeFiles[i].compareTo(this.bikeFiles[mode]) == 0) {
                                        this.bikeSprites[mode] = this.bikeSprites[i];
                                        break;
                                   }
                              }
                              if (this.bikeSprites[mode] != null) {
                                   return;
                              }
                              this.bikeSprites[mode]
                                   = new AnimSprite("?10?", this.bikeFiles[mode], 8192, 4096, 4096, 4);
                              return;
                         }
                         return;
                    }
               }
          } else if (mode == 18) {
               // The shared frame data comes from slot 0, or from slot 1 when the player's level
               // is 0. The player's own slot is never overwritten.
               int base = value != 0 ? 0 : 1;
               for (int i = base + 1; i < this.bikeSprites.length; i++) {
                    if (this.bikeSprites[i] != null && this.bikeSprites[base] != null && i != value) {
                         AnimSprite bikeSprite = this.bikeSprites[i];
                         AnimSprite baseSprite = this.bikeSprites[base];
                         bikeSprite.images[0] = baseSprite.images[0];
                    }
               }
               for (int i = 0; i < this.carCount; i++) {
                    int level = i != 0 ? getRiderEntry(carRiders[i], 1)
                                     : getRiderEntry(this.riderIndex, 1);
                    this.carSprites[i]
                         = new AnimSprite(null,
                              this.bikeSprites[level], 0, true);
               }
               this.baseAccel = 40960;
               this.brakeAccel = -61440;
               this.topSpeed = 245760;
               // opponentTopSpeed starts at the same value as topSpeed.
               this.opponentTopSpeed = this.topSpeed;
               this.bikeFiles = null;
          }
     }

     public void drawSoftLabels(Graphics g, char[] left, char[] right) {
          int height = this.fontSet.getHeight();
          int y = 128 - height;
          g.setColor(0);
          if (left != null) {
               // Erases the area of the previous text before drawing, except when pauseLabel is
               // drawn. The new width and height are kept for the next erase.
               if (left != this.pauseLabel) {
                    g.fillRect(0, 128 - this.leftLabelHeight,
                         this.leftLabelWidth, this.leftLabelHeight);
               }
               this.leftLabelWidth = this.fontSet.stringWidth(left);
               this.leftLabelHeight = height;
               this.fontSet.drawText(g, left, 0,
                    y, 20);
          }
          if (right != null) {
               if (right != this.pauseLabel) {
                    g.fillRect(128 - this.rightLabelWidth,
                         128 - this.rightLabelHeight,
                         this.rightLabelWidth, this.rightLabelHeight);
               }
               this.rightLabelWidth = this.fontSet.stringWidth(right);
               this.rightLabelHeight = height;
               this.fontSet.drawText(g, right, 128,
                    y, 24);
          }
     }

     protected void onEvent(int event, int data, int pressed) {
          boolean shouldHandle = pressed == 0;
          switch (event) {
          case 0:
               if (shouldHandle) {
                    this.advanceState(10);
               }
               break;
          case 6:
               if (this.mode != 9) {
                    break;
               }
               if (shouldHandle) {
                    this.lastCheckpoint = data;
                    // Event 6 is handled only in mode 9. The split time is stored relative to
                    // lapStartTime.
                    if (this.gameMode == 1 && this.places[0] == 0) {
                         this.checkpointTimes[this.lastCheckpoint] = 0;
                         this.splitTimes[this.lastCheckpoint]
                              = this.raceTime
                                                - this.lapStartTime;
                    } else {
                         this.cooldownTicks = 5000;
                         flagRedraw(2);
                         flagRedraw(8);
                         if (this.gameMode == 1) {
                              if (this.checkpointTimes[this.lastCheckpoint]
                                  != 0) {
                                   this.checkpointTimes[this.lastCheckpoint] = 0;
                              } else {
                                   // Passing a checkpoint whose time is already 0 sets cooldownTicks
                                   // to -1 instead of 5000.
                                   this.cooldownTicks = -1;
                                   this.checkpointTimes[this.lastCheckpoint] = 0;
                              }
                              this.splitTimes[this.lastCheckpoint]
                                   = this.raceTime
                                                     - this.lapStartTime;
                         }
                    }
               } else if (this.gameMode == 1) {
                    this.checkpointTimes[data] = this.raceTime;
               }
               break;
          case 7:
               if (!shouldHandle) {
                    // Only the first score is recorded for each entry.
                    if (this.jumpTable[data] == 0) {
                         this.jumpTable[data] = this.raceTime;
                    }
                    this.finishDelay = 5000;
               }
               break;
          default:
          }
     }

     public final void playSound(int index, int loop) {
          if (!this.soundEnabled) {
               return;
          }
          boolean play = true;
          // A request is ignored while the current sound reports state 0 and controlState is at
          // least 1. Otherwise a different current sound is stopped first.
          if (-1 != this.currentSound) {
               Sound prev = sounds[this.currentSound];
               if (prev.getState() == 0 && 1 <= this.controlState) {
                    play = false;
               } else if (this.currentSound != index) {
                    prev.stop();
               }
          }
          if (play && sounds[index] != null) {
               // soundData holds the loop argument passed for each sound index.
               sounds[index].play(soundData[index]);
               this.currentSound = index;
               this.controlState = 1;
          }
     }

     /**
      * Digits map to slots 0..9, '*' to 10, '#' to 11, and the negative key codes to 14..22.
      * Unlisted codes are ignored.
      */
     private void setKeyState(int code, int flag) {
          synchronized (keyLock) {
          int index;
          if (code >= KEY_NUM0 && code <= KEY_NUM9) {
               index = code - KEY_NUM0;
          } else {
               switch (code) {
               case -1:
                    index = 15;
                    break;
               case -2:
                    index = 16;
                    break;
               case -3:
                    index = 17;
                    break;
               case -4:
                    index = 18;
                    break;
               case -6:
                    index = 21;
                    break;
               case -7:
                    index = 22;
                    break;
               case -8:
                    index = 19;
                    break;
               case -11:
                    index = 20;
                    break;
               case KEY_STAR:
                    index = 10;
                    break;
               case KEY_POUND:
                    index = 11;
                    break;
               case -5:
                    index = 14;
                    break;
               default:
                    index = -1;
                    break;
               }
          }
          if (index != -1) {
               // Flag 1 overwrites the slot. Any other flag is ORed into the bits already there.
               if (flag == 1) {
                    keyEvents[index] = (byte) flag;
               } else {
                    byte[] data = keyEvents;
                    data[index] = (byte) (data[index] | flag);
               }
          }
     }
     }

     public final void setCurveShift(int speed) {
          this.curveShiftTarget = speed;
          this.curveShifting = this.curveShiftTarget != 0;
          if (this.curveShifting) {
               // The old curveShift is kept in oldCurveShift, then curveShift takes the sign of speed.
               // A zero speed leaves curveShift alone.
               this.oldCurveShift = this.curveShift;
               this.curveShift = speed > 0 ? 16384
                                          : -16384;
          }
     }

     public final void setSteerShift(int direction) {
          this.steerShiftFading = direction == 0;
          // Zero enables steerShiftFading and keeps the previous steerShift value.
          if (!this.steerShiftFading) {
               this.steerShift = direction;
          }
     }

     public void enqueue(int step) {
          // An empty loadSteps is replaced by a fresh 10-slot buffer, so loadStepIndex and loadTotal
          // restart at zero.
          if (this.loadRemaining == 0) {
               this.loadSteps = new int[10];
               this.loadStepIndex = 0;
               this.loadTotal = 0;
          }
          int len = this.loadSteps.length;
          // When the ring is full it grows by 10 and is unrolled so the head sits at 0. With
          // length 10 and loadStepIndex 7, old slots 7..9 move to 0..2 and slots 0..6 move to 3..9.
          if (this.loadRemaining == len) {
               // Grow the ring buffer, unrolling it to start at index 0
               int[] newQueue = new int[len + 10];
               System.arraycopy(this.loadSteps, this.loadStepIndex,
                    newQueue, 0, len - this.loadStepIndex);
               System.arraycopy(this.loadSteps, 0, newQueue,
                    len - this.loadStepIndex, this.loadStepIndex);
               len += 10;
               this.loadSteps = newQueue;
               this.loadStepIndex = 0;
          }
          this.loadSteps[(this.loadStepIndex + this.loadRemaining)
                     % len] = step;
          this.loadRemaining++;
          this.loadTotal++;
     }

     public final void addText(int spacing, int offset, char[] text, char[][] svgCharsW, int highlight,
               AnimSprite font, boolean useSvg) {
          // Text is wrapped to the pending page's bounds()[1], so initWindow must run first.
          char[][] data = this.formatText(text, svgCharsW,
               this.pendingPage.getState()[1], spacing, font, useSvg);
          if (this.events == null) {
               this.events = new Vector(2);
          }
          this.events.addElement(data);
          this.events.addElement(new int[]{offset,
                    highlight});
     }

     public final void initWindow(int width, int height, char[] leftText, int leftSize,
               int rightSize, char[] leftTitle, char[] rightTitle,
               AnimSprite font) {
          this.pendingPage = new AnimSprite(false);
          this.pendingPage.getState()[0] = width;
          this.pendingPage.getState()[1] = height;
          this.pendingPage.parts[6] = leftText == null?
                         null: wrapLines(font, leftText, 116,
                                        null);
          // A size of -3 means no label, and the setter receives -2 instead.
          if (leftSize != -3) {
               this.pendingPage.setLeftCommand(leftTitle, leftSize);
          } else {
               this.pendingPage.setLeftCommand(null, -2);
          }
          if (rightSize != -3) {
               this.pendingPage.setRightCommand(rightTitle, rightSize);
          } else {
               this.pendingPage.setRightCommand(null, -2);
          }
          this.pendingPage.setTimer(-1);
          this.pendingPage.setDelay(-1);
          this.pendingPage.refresh();
          // parts[7] is cleared only after layout has run.
          this.pendingPage.parts[7] = null;
     }

     public final void loadTextBank(int index) {
          char[][] data = null;
          if (this.langCode != null) {
               // A langIndex of -1 falls back to the first code. Each code is two chars, so
               // langCode "enfr" with index 1 reads "/text_fr.utf8".
               int langIdx = this.langIndex == -1 ? 0
                                                  : this.langIndex;
               data = this.readTextFile(("/text_")
                                   .concat(String.valueOf(new String(this.langCode, langIdx << 1, 2)))
                                   .concat(".utf8"), index);
          } else {
               data = this.readTextFile("/text_.utf8", index);
          }
          if (this.textBanks == null) {
               // Sized once, from bankStarts, to one fewer than its length. index must stay below
               // that.
               this.textBanks = new char[this.bankStarts != null
                                                    ? this.bankStarts.length - 1 : 0][][];
          }
          this.textBanks[index] = data;
     }

     public final void keyPressed(int keyCode) {
          // '#' always starts a fresh capture, so every captured string begins with '#'. Digits
          // are accepted only while shorter than maxCodeLength. '*' and '#' are always appended. Any
          // other key abandons the capture.
          if (keyCode == KEY_POUND) {
               this.codeBuffer = new StringBuffer();
          }
          if (this.codeBuffer != null) {
               if (this.codeBuffer.length() < this.maxCodeLength && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR
                   || keyCode == KEY_POUND) {
                    this.codeBuffer.append((char) keyCode);
                    int idx = this.codeList.indexOf(this.codeBuffer
                              .toString());
                    // A capture that equals a command string ends the capture and selects that
                    // command.
                    if (idx != -1) {
                         this.codeBuffer = null;
                         this.enteredCode = idx;
                    }
               } else {
                    this.codeBuffer = null;
               }
          }
          this.setKeyState(keyCode, 1);
     }

     protected void placePlayerOnGrid() {
          this.setupGrid(this.trackIndex, null);
          int i = 0;
          for (; i < 17; i++) {
               if (this.carOrder[i] == this.riderIndex) {
                    break;
               }
          }
          // Removes riderIndex by shifting later entries left. If it is absent, i stays 17 and
          // nothing moves, so the insert below pushes out the entry at 17. carOrder needs at least
          // 18 entries.
          while (i < 17) {
               this.carOrder[i] = this.carOrder[i + 1];
               i++;
          }
          int j;
          // j counts targetTimes entries at or below trialTime. A zero trialTime starts at 17, and
          // either way the rank is clamped to 9 unless the random path replaces it.
          for (j = trialTime != 0 ? 0
                               : 17; j < 17
                                          && targetTimes[j] <= trialTime; j++) {
          }
          if (j >= 10) {
               j = 9;
          }
          if (!this.championship) {
               j = AnimSprite.randomRange(0, 10);
          }
          i = 17;
          while (i > j) {
               this.carOrder[i] = this.carOrder[i - 1];
               i--;
          }
          this.carOrder[j] = this.riderIndex;
          playerSlot = j;
     }

    protected final void setCarState(int value, int slot) {
        carStates[slot] = value;
        int max = carCount - 1;
        switch (value) {
            case 0:
                int[] grid = gridPositions;
                int rank = gridPlace(slot);
                places[slot] = (short) rank;
                // gridPositions stores x and y pairs, so rank r reads entries 2r and 2r+1.
                positions[slot][0] = grid[rank << 1];
                positions[slot][1] = grid[(rank << 1) + 1];
                angles[slot] = 0;
                carSpeeds[slot] = 0;
                // Start speed falls with grid place. With baseAccel 1000, ranks 0-5 get 1000, 6-8
                // get 900, 9-12 get 800 and 13 or more get 750.
                if (places[slot] < 6) {
                    baseSpeeds[slot] = baseAccel;
                } else if (places[slot] < 9) {
                    baseSpeeds[slot] = (90 * baseAccel) / 100;
                } else if (places[slot] < 13) {
                    baseSpeeds[slot] = (80 * baseAccel) / 100;
                } else {
                    baseSpeeds[slot] = (75 * baseAccel) / 100;
                }
                speedCaps[slot] = (95 * opponentTopSpeed) / 100;
                // lower ranks get a later start, plus a random spread
                int spacing = paceSpread / max;
                // Example: paceSpread 600, entryCount 7 gives max 6 and spacing 100. Rank 0 waits
                // 700 plus the random part, and rank 6 waits 100 plus the random part.
                int delay = spacing * (max - rank + 1) + AnimSprite.randomRange(0, spacing);
                paceOffsets[slot] = delay;
                carSprites[slot].setAnimation(0, 1, 0, true);
                return;
            case 1:
                angles[slot] = 0;
                carSprites[slot].setAnimation(1, 1, 0, true);
                return;
            case 3:
                angles[slot] = 0;
                break;
        }
    }

    protected final void setPlayerState(int phase) {
        carStates[0] = phase;
        switch (phase) {
            case 0:
                int[] grid = gridPositions;
                positions[0][0] = grid[places[0] << 1];
                positions[0][1] = grid[(places[0] << 1) + 1];
                reset();
                raceState = 0;
                cameraX2 = 0;
                animPhase = 4;
                carSprites[0].setAnimation(0, 1, 0, true);
                break;
            case 1:
                angles[0] = 0;
                carSprites[0].setAnimation(0, 1, 0, true);
                break;
            case 2:
                raceState = 1;
                carSprites[0].setAnimation(1, 1, 0, true);
                // Phase 2 is never left in carStates[0]. It is replaced at once by 3 or 4, and
                // those phases only record the number, since the switch has no case for them.
                if (curves[trackSections[sectionIndex]] == 0) {
                    setCurveShift(0);
                    setPlayerState(3);
                } else {
                    setPlayerState(4);
                }
                break;
            case 5:
                fallTime = 0;
                carSprites[0].setAnimation(1, 0, 0, true);
                cameraX2 = 0;
                break;
            case 6:
                setShakeY(0);
                angles[0] = 0;
                if (raceState == 2) {
                    carSprites[0].setAnimation(1, 0, 0, true);
                    carSprites[0].restart();
                } else {
                    carSprites[0].setAnimation(1, 0, 0, true);
                }
                break;
        }
    }

    public final boolean saveFlags(int slot) {
        boolean success = false;
        if (settingsLoaded) {
            // Record "b" holds a boolean, an int and a boolean, in that order. Nothing is written
            // unless settingsLoaded is set.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream mydata = new DataOutputStream(out);
            try {
                mydata.writeBoolean(soundEnabled);
                mydata.writeInt(langIndex);
                mydata.writeBoolean(metricUnits);
                mydata.flush();
                success = saveRecord(out.toByteArray(), "b");
            } catch (Exception e) {
                // a failed write leaves success false
            } finally {
                try {
                    mydata.close();
                } catch (Exception e) {
                }
            }
        }
        return success;
    }

    public final boolean saveProgress(int slot) {
        boolean success = false;
        if (slot <= 4 && profileLoaded) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream mydata = new DataOutputStream(out);
            // Field order here is the record format. Any reader of record "a" has to read the same
            // types in the same order.
            try {
                mydata.writeUTF(new String(playerName));
                mydata.writeInt(seasonRider);
                mydata.writeInt(seasonRound);

                short[] points = riderPoints;
                for (int i = 0; i < 18; i++) {
                    mydata.writeShort(points[i]);
                }

                mydata.writeInt(maxGold);
                mydata.writeInt(coinBonus);
                mydata.writeInt(bossMaxHealth);
                mydata.writeInt(bossAttackCount);
                mydata.writeInt(bossSpeed);

                mydata.writeInt(lapRecord);

                // Count prefix for the four pairs written next.
                mydata.writeInt(4);
                for (int i = 0; i < 4; i++) {
                    mydata.writeInt(trialBestLaps[i]);
                    mydata.writeInt(raceBestLaps[i]);
                }

                mydata.writeInt(bestCar);
                for (int i = 0; i < 18; i++) {
                    // Without a layout, 18 zeros are written so the record length stays fixed.
                    mydata.writeInt(carOrder != null ? carOrder[i] : 0);
                }

                for (int i = 0; i < 4; i++) {
                    // writeShort keeps only the low 16 bits of each count.
                    mydata.writeShort(raceWins[i]);
                    mydata.writeShort(trialWins[i]);
                }

                mydata.writeBoolean(seasonOver);
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 4; j++) {
                        mydata.writeInt(lapHistory[i][j]);
                    }
                }

                mydata.writeInt(trialTime);

                mydata.flush();
                success = saveRecord(out.toByteArray(), "a");
            } catch (Exception e) {
                // a failed write leaves success false
            } finally {
                try {
                    mydata.close();
                } catch (Exception e) {
                }
            }
        }
        return success;
    }

    public void setupGrid(int slot, int[] layout) {
        // The layout is rebuilt when slot is -1, when a layout is passed, or when none is passed
        // and bestCar is -1. Otherwise carOrder and trialTime keep their values.
        if (slot == -1 || (layout == null && bestCar == -1) || layout != null) {
            carOrder = new int[18];
            for (int i = 0; i < 18; i++) {
                carOrder[i] = -1;
            }
            if (layout == null) {
                // Each trackTypes entry picks a triple in frontRowRiders, and the triple fills places 0
                // to 2 of the layout.
                int src = trackTypes[slot] * 3;
                carOrder[0] = frontRowRiders[src];
                carOrder[1] = frontRowRiders[src + 1];
                carOrder[2] = frontRowRiders[src + 2];
                int[] mask = new int[18];
                for (int i = 0; i < 18; i++) {
                    mask[i] = i;
                }
                mask[carOrder[0]] = -1;
                mask[carOrder[1]] = -1;
                mask[carOrder[2]] = -1;
                // scatter the remaining entries over the free places from index 2 on
                for (int i = 0; i < 18; i++) {
                    if (mask[i] != -1) {
                        int emptySlot;
                        do {
                            emptySlot = AnimSprite.randomRange(2, 18);
                        } while (carOrder[emptySlot] != -1);
                        carOrder[emptySlot] = i;
                        mask[i] = -1;
                    }
                }
            } else {
                for (int i = 0; i < 18; i++) {
                    carOrder[i] = layout[i];
                }
            }
            trialTime = 0;
        }
        targetTimes = new int[18];
        if (slot >= 0) {
            // Example: raceBestLaps[slot] 10000 gives 11500, 13500 and so on, up to 45500 at index
            // 17. With a negative slot every offset stays 0.
            targetTimes[0] = (raceBestLaps[slot] * 115) / 100;
            for (int i = 1; i < 18; i++) {
                targetTimes[i] = targetTimes[i - 1] + 2000;
            }
        }
    }

    public int playerStanding() {
        int[] order = sortStandings(true);
        for (int i = 0; i < order.length; i++) {
            if (order[i] == seasonRider) {
                return i;
            }
        }
        return 0;
    }

    public int gridPlace(int slot) {
        int slotCount;
        if (slot != 0) {
            slotCount = 0;
            // Returns 18 when carRiders[slot] is not in carOrder. Callers that index gridPositions
            // with this value need it below 18.
            while (slotCount < 18 && carRiders[slot] != carOrder[slotCount]) {
                slotCount++;
            }
        } else {
            slotCount = playerSlot;
        }
        return slotCount;
    }

    GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11,
            boolean pad12, boolean pad13, boolean pad14, boolean pad15, boolean pad16, boolean pad17,
            boolean pad18, boolean pad19, boolean pad20) {
    }

    private void handleTransition(int old, int newAction) {
        switch (newAction) {
            case 1:
                enqueue(33);
                enqueue(1);
                enqueue(2);
                enqueue(34);
                enqueue(31);
                enqueue(0);
                enqueue(31);
                enqueue(30);
                enqueue(32);
                enqueue(3);
                enqueue(4);
                enqueue(35);
                break;
            case 2:
            case 11:
                // Per-race arrays and sprites are released only when leaving action 4, 5 or 6.
                if (old == 4 || old == 5 || old == 6) {
                    trackSections = null;
                    lengths = null;
                    curves = null;
                    entries = null;
                    sectionFirstBand = null;
                    sectionLastBand = null;
                    extraParams = null;
                    roadSprites = null;
                    bandWidths = null;
                    bandKinds = null;
                    bandSpeeds = null;
                    eventSections = null;
                    eventPositions = null;
                    eventTypes = null;
                    screenList = null;
                    rowCenterX = null;
                    barDirections = null;
                    barFlags = null;
                    rowCategories = null;
                    rowDistances = null;
                    backdrop = null;
                    palette = null;
                    for (int i = 0; i < carCount; i++) {
                        carSprites[i] = null;
                        positions[i] = null;
                        prevPositions[i] = null;
                    }
                    for (int i = 0; i < 10; i++) {
                        bikeSprites[i] = null;
                    }
                    carSpeeds = null;
                    carStates = null;
                    angles = null;
                    baseSpeeds = null;
                    speedCaps = null;
                    paceOffsets = null;
                    clearDisplay();
                }
                leftSoftLabel = null;
                rightSoftLabel = null;
                enqueue(4);
                if (newAction == 11) {
                    enqueue(36);
                }
                break;
            case 3:
                if (old == 2 || old == 10) {
                    setScreen(4);
                    playSound(0, 1);
                } else if (old == 1) {
                    setScreen(1);
                } else if (old == 7) {
                    setScreen(5);
                } else if (old == 8) {
                    setScreen(1);
                } else if (old == 9) {
                    setScreen(pausedScreen);
                }
                break;
            case 4:
                if (old == 5 || old == 6) {
                    if (old == 5) {
                        stopMusic();
                    }
                    setScreen(25);
                }
                break;
            case 6:
                splashImage = null;
                // fall through
            case 5:
            case 10:
                if (newAction == 6) {
                    // The enqueue list is skipped when coming from 4. Sound 0 is stopped and the
                    // texts are cleared in either case.
                    if (old != 4) {
                        clearDisplay();
                        popScroll();
                        if (old == 3) {
                            clearDisplay();
                        }
                        AnimSprite.initialize();
                        enqueue(26);
                        enqueue(19);
                        enqueue(21);
                        enqueue(20);
                        enqueue(22);
                        enqueue(6);
                        enqueue(7);
                        enqueue(8);
                        enqueue(9);
                        enqueue(10);
                        enqueue(11);
                        enqueue(12);
                        enqueue(13);
                        enqueue(14);
                        enqueue(15);
                        enqueue(16);
                        enqueue(17);
                        enqueue(18);
                        enqueue(23);
                        enqueue(25);
                        enqueue(24);
                        enqueue(5);
                    }
                    stopSound(0);
                    leftSoftLabel = null;
                    rightSoftLabel = null;
                } else if (newAction == 10) {
                    if (!championship) {
                        saveProgress(1);
                        setScreen(33);
                    } else if (old == 3 && seasonOver) {
                        setScreen(35);
                    } else {
                        setScreen(31);
                    }
                } else if (newAction == 5) {
                    if (old == 6) {
                        advanceState(2);
                    } else if (old == 4) {
                        stopSound(0);
                    }
                }
                break;
            case 7:
            case 8:
                enqueue(0);
                enqueue(4);
                break;
            case 9:
                setScreen(2);
                break;
        }
    }

    protected void resetProgress() {
        seasonOver = false;
        riderIndex = 0;
        seasonRider = 0;
        playerName = new char[0];
        for (int i = 0; i < 18; i++) {
            riderPoints[i] = 0;
        }
        seasonRound = 0;
        // The lap arrays are allocated only once, so best laps and times survive later resets.
        if (trialBestLaps == null) {
            trialBestLaps = new int[4];
            raceBestLaps = new int[4];
        }
    }

    public final void clearKeyEvents() {
        // Clears all 23 bytes allocated by initBuffers.
        for (int i = 0; i < 23; i++) {
            keyEvents[i] = 0;
        }
    }

    public final synchronized void pauseThread() {
        if (lastSeenTime == -1) {
            lastSeenTime = System.currentTimeMillis();
        }
        stopMusic();
        // State 2 is left alone; every other state becomes 1 while running.
        if (running && pauseState != 2) {
            pauseState = 1;
        }
    }

    /**
     * pauseState moves 1 to 3; 3 stays as it is; 0 and 2 become 0 and wake any thread waiting on
     * this object.
     */
    private synchronized void wakeThread() {
        if (pauseState != 1) {
            if (pauseState != 3) {
                pauseState = 0;
                notifyAll();
            }
            return;
        }
        pauseState = 3;
    }

    public final synchronized void startThread() {
        // Only one game thread is ever created. Later calls, or calls while not running, go to
        // wakeThread instead.
        if (gameThread == null && running) {
            pauseState = 0;
            gameThread = new Thread(this);
            gameThread.start();
            return;
        }
        wakeThread();
    }

    public void startRaceTune() {
        if (mode == 9 && raceTune != -1) {
            stopMusic();
            // The byte for this sound is zeroed before it is played again.
            soundData[raceTune] = 0;
            playSound(raceTune, 1);
        }
    }

    public void onResume() {
        prevFrameTime = System.currentTimeMillis();
        // Only restarts sound 0 when the current action is 3 and sound is on. prevFrameTime is set
        // either way.
        if (currentAction() == 3 && soundEnabled) {
            playSound(0, 1);
        }
    }

    public final void stopMusic() {
        if (sounds != null && currentSound != -1) {
            stopSound(currentSound);
        }
    }

    public final void stopSound(int index) {
        // The sounds array itself must not be null here. Only stopMusic checks for that.
        if (sounds[index] != null) {
            sounds[index].stop();
        }
    }

    public final void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
        if (!enabled) {
            stopMusic();
        }
    }

    private void drawBoard(Graphics g, AnimSprite panel, int[] bounds) {
        int width = bounds[0];
        int height = bounds[1];
        int x = bounds[2];
        int y = bounds[3];
        int[] sizes = new int[6];
        // The caption is drawn one line height in from the left and is skipped when the panel mode
        // is 1.
        sizes[5] = 2 * fontSet.getHeight();
        drawPanel(g, width, height, x, y, panel, 0, -1, sizes, fontSet,
                itemFont, false);
        if (panel.getMode() != 1) {
            fontSet.drawText(g, rightArrow, sizes[5] / 2, sizes[2], 1);
        }
    }

    // the high 16 bits pick the text bank, the low 16 bits the entry in it
    public final char[] getCharString(int packed) {
        // The entry index is shifted down by bankStarts[bank]. For example, packed 0x00020005 with
        // bankStarts[2] = 3 gives bank 2, entry 2. Null is returned for a negative id or when the
        // entry is outside the bank.
        if (packed >= 0) {
            char[][] bank = textBanks[packed >>> 16];
            int index = (packed & 0xFFFF) - bankStarts[packed >>> 16];
            if (index >= 0 && index < bank.length) {
                return bank[index];
            }
        }
        return null;
    }

    public final boolean atScrollEnd() {
        // Each clip takes 8 shorts. True when no clip is selected, or when field 0 has reached
        // field 4 minus field 1.
        return scrollSlot != -1
                && scrollSlots[(scrollSlot << 3)] < (scrollSlots[(scrollSlot << 3) + 4] - scrollSlots[(scrollSlot << 3) + 1])
                ? false
                : true;
    }

    public final boolean atScrollTop() {
        // True when no clip is selected or its field 0 is zero.
        return scrollSlot != -1
                && scrollSlots[(scrollSlot << 3)] != 0
                ? false
                : true;
    }

    public final boolean hasName() {
        return demoMode != null ? true : false;
    }

    private int loadRatio() {
        // Result is in 1/4096 units. For example, loadTotal 4 and loadRemaining 1 give 3072, that is
        // 0.75. With loadTotal 0 it is -4096, to avoid the division.
        return loadTotal != 0 ? ((loadTotal - loadRemaining) << 12) / loadTotal
                : -4096;
    }

    protected static final int depthAt(int x, int y) {
        // x from 0 to budget maps to +7.0 to -7.0 in 1/4096 units (0x7000 is 7 << 12). With budget
        // 100 and x 25 this gives 14336, or 3.5. At the midpoint the value is 0, and -1 is
        // returned without calling div.
        int mapped = ((budget - x) << 12) * 14 / budget - 0x7000;
        return mapped != 0 ? AnimSprite.div(7 * (0 - centerY), mapped) : -1;
    }

    public static final int worldXAt(int y, int angle) {
        // Maps y from 0 to budget onto -7.0 to +7.0 in the same 1/4096 units.
        return AnimSprite.mul(((y * 14) << 12) / budget - 0x7000, angle / 7) + activeTime;
    }

    public static int getRiderEntry(int row, int col) {
        // riderTable is read as rows of 7 columns. The label getters use columns 0, 5 and 6.
        return riderTable[row * 7 + col];
    }

    public final char[] getRiderShortName(int id) {
        return getCharString(getRiderEntry(id, 6));
    }

    public final char[] getRiderName(int idx) {
        return getCharString(getRiderEntry(idx, 0));
    }

    public final char[] getRiderCountry(int idx) {
        // The 86 is added to the packed value, so it moves the entry within the low 16 bits.
        return getCharString(getRiderEntry(idx, 5) + 86);
    }

    public final void setScrollPos(int limit) {
        // The value is narrowed to a short, so limits outside the short range wrap.
        scrollSlots[(scrollSlot << 3)] = (short) limit;
    }

    private void reset() {
        cameraY = 0;
        cameraZ = 0;
        angles[0] = 0;
        carSpeeds[0] = 0;
        speedIndex = 0;
        crashTimer = 0;
        boostActive = true;
        paused = false;
        animState = 0;
        setShakeY(0);
    }

    public final void clearDisplay() {
        events = null;
        screenId = 0;
        board.getState()[1] = 0;
        board.parts[6] = null;
        board.setLeftCommand(null, -3);
        board.setRightCommand(null, -3);
        board.setTimer(-1);
        board.setDelay(-1);
        board.refresh();
    }

    protected final void initView() {
        activeTime = 0;
        centerY = 0x4000;
        cameraTop = (-angleScale);
        // Centres a band of budget pixels in 128. For example, budget 100 gives 14.
        viewLeft = (128 - budget) >> 1;
        viewTop = viewBottom - budget;
        steerShift = 0;
        curveShift = 0;
    }

    public final void popScroll() {
        // Never goes below 0.
        scrollSlot = Math.max(scrollSlot - 1, 0);
    }

    public final int getPageRows() {
        return scrollSlots[(scrollSlot << 3) + 1];
    }

    public final int getScrollX() {
        // The three terms and centerOffset are shifted down by 12 to whole pixels. For example, a
        // sum of 8192 moves the result 2 pixels left.
        return (viewLeft - ((steerShift + curveShift + oldCurveShift) >> 12)) + (centerOffset >> 12);
    }

    public final int getScrollY() {
        return (viewTop + (shakeY >> 12));
    }

    public void playDefault() {
        playSound(0, 1);
    }

    public final void initBuffers() {
        keyEvents = new byte[23];
        keyStates = new byte[23];
        keyLock = new Object();
    }

    protected char[] formatRow(int id, char[] name, int record,
            char[] rank, int time) {
        // Produces "id,name,record,rank,time", for example "3,ABC,120,1,4500". name and rank must
        // not be null.
        return (
                new StringBuffer().append("").append(id).append(',')
                        .append(new String(name)).append(',').append(record)
                        .append(',').append(new String(rank)).append(',')
                        .append(time)).toString().toCharArray();
    }

    protected final int[] getCarPosition(int idx) {
        return positions[idx];
    }

    protected final int[] getPlayerPosition() {
        return positions[0];
    }

    protected final int currentSectionLength() {
        int index = currentCategory();
        return lengths[index];
    }

    private int currentAction() {
        return actionStack[cursorPos];
    }

    protected final int currentCategory() {
        return trackSections[sectionIndex];
    }

    public int softKeyHeight() {
        return fontSet.getHeight();
    }

    public int popAction() {
        // Leaving action 4 or 5 keeps pauseLabel visible. Any other action clears it.
        if (currentAction() == 5 || currentAction() == 4) {
            leftSoftLabel = pauseLabel;
        } else {
            leftSoftLabel = null;
        }
        rightSoftLabel = null;
        // Java evaluates arguments left to right, so the first argument reads the action being
        // left before --cursorPos moves down to the one being returned to.
        handleTransition(actionStack[cursorPos], actionStack[--cursorPos]);
        stopMusic();
        return actionStack[cursorPos];
    }

    public final void keyReleased(int keyCode) {
        setKeyState(keyCode, 2);
    }

    public final void addCode(String name) {
        codeList.addElement(name);
        // maxCodeLength only ever grows. A null name fails at length().
        maxCodeLength = Math.max(name.length(), maxCodeLength);
    }

    protected GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4,
            boolean pad5, boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10,
            boolean pad11, boolean pad12, boolean pad13, boolean pad14, boolean pad15, boolean pad16) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false);
    }

    protected GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4,
            boolean pad5, boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10,
            boolean pad11, boolean pad12, boolean pad13) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
        // -1 means no time has been seen yet. pauseThread replaces it with the current time only
        // while it is still -1.
        lastSeenTime = -1;
        pauseState = 0;
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4,
            boolean pad5, boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10,
            boolean pad11, boolean pad12, boolean pad13, boolean pad14, boolean pad15, boolean pad16,
            boolean pad17, boolean pad18, boolean pad19, boolean pad20, boolean pad21, boolean pad22,
            boolean pad23, boolean pad24, boolean pad25, boolean pad26, boolean pad27, boolean pad28) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
    }

    public void pushAction(int targetIndex) {
        // The stack is updated before handleTransition runs, so currentAction inside the handler
        // already sees targetIndex.
        int cur = actionStack[cursorPos];
        cursorPos++;
        actionStack[cursorPos] = targetIndex;
        handleTransition(cur, targetIndex);
    }

    /**
     * Screens 9, 10 and 11 get backLabel as their right soft-key label. Other ids get none.
     */
    private AnimSprite createLayout(int id, int event, int alignment, int mode, char[][] referenceArray, char[] headerChars) {
        char[] rightLabel = null;
        if (id == 9 || id == 10 || id == 11) {
            rightLabel = this.backLabel;
        }

        // Every layout here uses the same button labels and header font, so these screens look
        // alike.
        initWindow(id, 9, headerChars, -2, alignment, this.continueLabel, rightLabel, this.fontSet);
        renderRange(id, 0, getCharString(mode), referenceArray, -1, this.menuFont);
        return takeResult();
    }

    protected AnimSprite buildScreen(int id) {
        int event;
        char[][] args;

        switch (id) {
            case 1: {
                initWindow(1, 16, null, -2, -1, yesLabel, noLabel, fontSet);
                args = new char[1][];
                char[] text = Integer.toString(delayTicks).toCharArray();
                args[0] = text;
                if (soundEnabled) {
                    // A count above one selects a different string id from a count of exactly one.
                    // The alternate label set shifts both choices by one.
                    event = delayTicks > 1 ? 15 : 65688;
                } else {
                    event = delayTicks > 1 ? 14 : 65687;
                }
                renderRange(id, 0, getCharString(event), args, -1, menuFont);
                AnimSprite screen = takeResult();
                // The board is shown with a 1000 delay, and this is set after takeResult has
                // returned it.
                screen.setDelay(1000);
                return screen;
            }
            case 3: {
                initWindow(3, 5, null, -3, -3, continueLabel, backLabel, fontSet);
                if (hasMessage)
                    renderRange(3, 0, getCharString(13), null, -1, fontSet);
                else
                    renderRange(3, 0, new char[0], null, -1, fontSet);
                AnimSprite screen = takeResult();
                screen.setDelay(600);
                // Besides its delay, this screen carries a 10000 timeout.
                screen.setTimer(10000);
                return screen;
            }
            case 4: {
                splashImage = null;
                initWindow(4, 1, getCharString(18), -2, 12, selectLabel, exitLabel, itemFont);

                // Rows 0 and 2 depend on whether intro text is present. When it is empty, row 0 is
                // missing and row 2 gets no target event.
                if (playerName.length != 0) {
                    renderRange(4, 0, getCharString(67), null, -1, itemFont);
                }
                renderRange(4, 1, getCharString(65694), null, -1, itemFont);

                if (playerName.length != 0) {
                    renderRange(4, 2, getCharString(65693), null, 14, itemFont);
                } else {
                    renderRange(4, 2, getCharString(65693), null, -1, itemFont);
                }

                renderRange(4, 4, getCharString(34), null, 5, itemFont);
                renderRange(4, 8, getCharString(31), null, 8, itemFont);
                renderRange(4, 10, getCharString(32), null, 12, itemFont);

                AnimSprite menu = takeResult();
                // The current level is reset to the base index each time this menu is built.
                riderIndex = seasonRider;

                return menu;
            }
            case 5: {
                initWindow(5, 1, getCharString(34), -2, 4, selectLabel, backLabel, fontSet);
                renderRange(id, 1, getCharString(51), new char[][]{!soundEnabled ? getCharString(50) : getCharString(49)}, -1, fontSet);
                renderRange(id, 4, getCharString(65734), new char[][]{metricUnits ? getCharString(65735) : getCharString(65736)}, -1, fontSet);
                return takeResult();
            }
            case 8:
                return buildOptionsLayout(id, 4);
            case 9:
            case 10:
                return buildOptionsLayout(id, 8);
            case 11: {
                // Name, version and vendor from the application descriptor
                char[][] propertyArray = new char[3][];
                String propertyStr = GameMidlet.getInstance().getAppProperty("MIDlet-Name");
                // getAppProperty returns null for a descriptor key that is absent. Placeholders
                // keep the formatted text from failing in that case.
                if (propertyStr == null) propertyStr = "??";
                propertyArray[0] = propertyStr.toCharArray();
                propertyStr = GameMidlet.getInstance().getAppProperty("MIDlet-Version");
                if (propertyStr == null) propertyStr = "?.?.?";
                propertyArray[1] = propertyStr.toCharArray();
                propertyStr = GameMidlet.getInstance().getAppProperty("MIDlet-Vendor");
                if (propertyStr == null) propertyStr = "??";
                propertyArray[2] = propertyStr.toCharArray();
                return createLayout(11, 9, 8, 65691, propertyArray, getCharString(33));
            }
            case 12:
                initWindow(12, 16, null, -1, 4, yesLabel, noLabel, fontSet);
                renderRange(12, 0, getCharString(20), null, -1, menuFont);
                return takeResult();
            case 14:
                initWindow(14, 16, null, -1, 4, yesLabel, noLabel, fontSet);
                renderRange(14, 0, getCharString(65695), null, -1, fontSet);
                return takeResult();
            case 16:
                initWindow(16, 2, null, -2, -3, continueLabel, backLabel, fontSet);
                renderRange(16, 0, getCharString(19), null, -1, menuFont);
                return takeResult();
            case 17: {
                initWindow(17, 11, getCharString(65697), -2, -1, selectLabel, backLabel, fontSet);
                renderRange(17, 0, getCharString(97 + riderIndex), null, -1, fontSet);
                // One argument array is reused for these rows. Element 0 is replaced before each
                // addText call.
                args = new char[1][];
                int level = riderIndex;
                args[0] = getCharString(65701 + getRiderEntry(level, 1));
                addText(17, 1, getCharString(65717), args, -1, detailFont, false);
                args[0] = getCharString(65711 + getRiderEntry(level, 2));
                addText(17, 2, getCharString(65718), args, -1, detailFont, false);
                args[0] = Integer.toString(getRiderEntry(level, 3)).toCharArray();
                addText(17, 3, getCharString(65719), args, -1, detailFont, false);
                args[0] = Integer.toString(getRiderEntry(level, 4)).toCharArray();
                addText(17, 4, getCharString(65720), args, -1, detailFont, false);
                args[0] = getRiderCountry(level);
                addText(17, 5, getCharString(65721), args, -1, detailFont, false);
                AnimSprite screen = takeResult();
                // Only rows 0 and 1 can be selected, and selection starts on row 0.
                screen.setSelection(0);
                screen.setRange(0, 1);
                return screen;
            }

            case 18: {
                char[][] values = new char[2][];
                initWindow(18, 17, getCharString(65700), -2, 4, continueLabel, backLabel, fontSet);
                renderRange(18, 0, getRiderName(seasonRider), null, -1, menuFont);
                values[0] = Integer.toString(seasonRound).toCharArray();
                // The second argument is always the constant 4.
                values[1] = Integer.toString(4).toCharArray();
                renderRange(18, 1, getCharString(65728), values, -1, menuFont);
                values[0] = getCharString(68 + trackTypes[seasonRound]);
                renderRange(18, 2, getCharString(65729), values, -1, menuFont);
                // playerStanding is zero-based, and the display is one-based.
                values[0] = Integer.toString(playerStanding() + 1).toCharArray();
                renderRange(18, 3, getCharString(65731), values, -1, menuFont);
                AnimSprite screen = takeResult();

                screen.setSelection(0);
                screen.setRange(0, 1);
                return screen;
            }
            case 19:
            case 20: {
                if (id == 20) {
                    // Screen 20 shows the entry for seasonRound. Screen 19 uses whatever trackIndex
                    // already holds, which case 17 resets to 0.
                    trackIndex = seasonRound;
                }

                char[] title;
                if (championship) {
                    title = getCharString(65699);
                } else {
                    title = getCharString(65698);
                }

                initWindow(id, 11, title, -2, -1, selectLabel, backLabel, fontSet);

                short entry = trackTypes[trackIndex];
                renderRange(id, 0, getCharString(68 + entry), null, -1, fontSet);
                args = new char[2][];

                // The row counter shifts every later row when edit mode adds lines. In edit mode
                // the buttons land on rows 6 and 7, with a selectable range of 6..8. Otherwise
                // they land on rows 4 and 5, with a range of 4..6.
                int row = 0;
                if (championship) {
                    // This runs before playerSlot is formatted into the rank row.
                    placePlayerOnGrid();
                    args[0] = Integer.toString(playerSlot + 1).toCharArray();
                    args[1] = Integer.toString(10).toCharArray();
                    addText(id, 1, getCharString(65727), args, -1, menuFont, false);
                    ++row;
                }

                args[0] = formatTime(raceBestLaps[trackIndex], textBuffer, false);
                addText(id, row + 1, getCharString(65725), args, -1, menuFont, false);
                ++row;
                int value;
                if (championship) {
                    // Without a stored best lap, show 115% of the reference time
                    if (trialBestLaps[trackIndex] == 0) {
                        value = raceBestLaps[trackIndex] * 115 / 100;
                    } else {
                        value = trialBestLaps[trackIndex];
                    }

                    args[0] = formatTime(value, textBuffer, false);
                    addText(id, row + 1, getCharString(65726), args, -1, menuFont, false);
                    ++row;
                }

                args[0] = Integer.toString(getTrackStat(entry, 0)).toCharArray();
                addText(id, row + 1, getCharString(65723), args, -1, menuFont, false);
                args[0] = Integer.toString(getTrackStat(entry, 1)).toCharArray();
                addText(id, row + 2, getCharString(65724), args, -1, menuFont, false);
                value = row + 2;
                if (id != 19) {
                    renderRange(id, value + 1, getCharString(94), null, -1, itemFont);
                    renderRange(id, value + 2, getCharString(96), null, -1, itemFont);
                } else {
                    renderRange(id, value + 1, getCharString(95), null, -1, itemFont);
                    renderRange(id, value + 2, getCharString(94), null, -1, itemFont);
                }

                AnimSprite screen = takeResult();
                screen.setSelection(value + 1);
                screen.setRange(value + 1, value + 3);
                return screen;
            }
        }

        return null;
    }

    protected AnimSprite buildOptionsLayout(int id, int event) {
        switch (id) {
            case 8:
            case 28:
                initWindow(id, 1, getCharString(31), -2, event, selectLabel, backLabel, fontSet);
                renderRange(id, 0, getCharString(46), null, 9, menuFont);
                renderRange(id, 1, getCharString(45), null, 10, menuFont);
                // Screen 28 is the same list as screen 8 but without row 9.
                if (id != 28) {
                    renderRange(id, 9, getCharString(33), null, 11, menuFont);
                }
                return takeResult();
            case 9:
                return createLayout(id, 9, event, 47, null, getCharString(46));
            case 10:
                return createLayout(id, 9, event, 64, new char[][]{new char[0], pauseLabel}, getCharString(45));
        }

        return null;
    }

    public final synchronized void setScreen(int id) {
        // The type of the outgoing board is read before it is replaced at the end of this method.
        // The cursor pop further down depends on the old type, not the new one.
        int previousState = this.screenId;
        this.screenId = id;
        this.elapsedA = this.elapsedB = 0L;
        // The timers and leftArrowTimer are reset on every screen change, whatever the mode.
        this.leftArrowTimer = -21555;
        int mode = currentAction();

        AnimSprite newBoard = null;
        int previousType = 0;
        if (this.board != null) {
            previousType = this.board.getState()[1];
        }

        // Build the layout of the requested screen for the current mode
        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 11:
                newBoard = buildScreen(id);
                break;
            case 4:
            case 6:
                newBoard = this.board;
                switch (id) {
                    case 9:
                    case 10:
                        newBoard = buildOptionsLayout(id, 28);
                        break;
                    case 25:
                        initWindow(25, 1, getCharString(44), -2, -1, selectLabel, null, fontSet);
                        renderRange(25, 4, getCharString(131277), null, -1, fontSet);
                        // Row 5 and row 11 exclude each other, depending on whether gameMode is 2.
                        if (gameMode != 2) {
                            renderRange(25, 5, getCharString(131280), null, 27, fontSet);
                        }

                        if (gameMode == 2) {
                            renderRange(25, 11, getCharString(140), null, -1, fontSet);
                        }

                        renderRange(25, 6, getCharString(51), new char[][]{!soundEnabled ? getCharString(50) : getCharString(49)}, -1, fontSet);
                        renderRange(25, 8, getCharString(31), null, 28, fontSet);
                        renderRange(25, 9, getCharString(18), null, 26, fontSet);
                        newBoard = takeResult();
                        break;
                    case 26:
                        initWindow(26, 16, null, -1, 25, yesLabel, noLabel, fontSet);
                        renderRange(26, 0, getCharString(43), null, -1, menuFont);
                        newBoard = takeResult();
                        break;
                    case 27:
                        // Screen 27 is built under id 26, so it shares that id's rows and events
                        // and differs only in the text.
                        initWindow(26, 16, null, -1, 25, yesLabel, noLabel, fontSet);
                        renderRange(26, 0, getCharString(131279), null, -1, menuFont);
                        newBoard = takeResult();
                        break;
                    case 28:
                        newBoard = buildOptionsLayout(id, 25);
                }
                break;
            case 9:
                initWindow(2, 2, getCharString(44), -3, -3, null, null, fontSet);
                renderRange(2, 0, getCharString(13), null, -1, menuFont);
                newBoard = takeResult();
                break;
            case 5:
            case 10:
                newBoard = null;
                switch (id) {
                    case 31:
                        initWindow(id, 13, getCharString(65732), -2, -1, yesLabel, null, fontSet);
                        // Ten rows are always drawn. Row places[0] shows riderIndex, and the
                        // other rows show the slot found for that position.
                        for (int row = 0; row < 10; ++row) {
                            int slot = carAtPlace(row, false);
                            if (slot == -1) {
                                slot = gridPlace(row);
                            }

                            int entry = row != places[0] ? carRiders[slot] : riderIndex;
                            renderRange(id, row, formatRow(row + 1, getRiderShortName(entry), getRiderEntry(entry, 3), getRiderCountry(entry), placePoints[row]), null, -1, menuFont);
                        }
                        // markedRow is one-based. The case 13 layout below uses it to centre the
                        // list.
                        markedRow = places[0] + 1;
                        newBoard = takeResult();
                        break;
                    case 32:
                        initWindow(id, 13, getCharString(142), -2, -1, yesLabel, null, fontSet);
                        int[] sorted = sortStandings(true);
                        // Eighteen rows are taken from the sorted index, so that index must hold
                        // at least eighteen entries.
                        for (int row = 0; row < 18; ++row) {
                            int entry = sorted[row];
                            renderRange(id, row, formatRow(row + 1, getRiderShortName(entry), getRiderEntry(entry, 3), getRiderCountry(entry), riderPoints[entry]), null, -1, menuFont);
                        }
                        markedRow = playerStanding() + 1;
                        newBoard = takeResult();
                        break;
                    case 33:
                        initWindow(id, 13, getCharString(131281), -1, -1, yesLabel, null, fontSet);
                        for (int row = 0; row < 10; ++row) {
                            int slot = carAtPlace(row, false);
                            int entry = row != places[0] ? carRiders[slot] : riderIndex;
                            renderRange(id, row, formatRow(row + 1, getRiderShortName(entry), getRiderEntry(entry, 3), getRiderCountry(entry), placePoints[row]), null, -1, menuFont);

                        }
                        markedRow = places[0] + 1;
                        newBoard = takeResult();
                        break;
                    case 35:
                        char[][] values = new char[2][];
                        initWindow(35, 17, getCharString(65700), 4, -2, null, backLabel, fontSet);
                        renderRange(35, 0, getRiderName(seasonRider), null, -1, menuFont);
                        values[0] = Integer.toString(4).toCharArray();
                        values[1] = Integer.toString(4).toCharArray();
                        renderRange(35, 1, getCharString(65728), values, -1, menuFont);
                        renderRange(35, 2, getCharString(65730), values, -1, menuFont);
                        values[0] = Integer.toString(playerStanding() + 1).toCharArray();
                        renderRange(35, 3, getCharString(65731), values, -1, menuFont);
                        newBoard = takeResult();

                        newBoard.setSelection(0);
                        newBoard.setRange(0, 1);
                        break;
                    default:
                        break;
                }
                if (id != 9) {
                    this.leftSoftLabel = newBoard.getLeftCommand();
                    this.rightSoftLabel = newBoard.getRightCommand();
                }
                break;
        }

        // Fit the visible rows of the new screen into the available height
        switch (newBoard.getState()[1]) {
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 12:
            case 14: {
                int headerHeight;
                if (newBoard.getTitleLines() != null) {
                    headerHeight = this.fontSet.getHeight() * newBoard.getTitleLines().length;
                } else {
                    headerHeight = 0;
                }

                // The screen is 128 pixels tall, minus header lines and one footer line. With a
                // 12-pixel font and two header lines this is 128 - 24 - 12 = 92.
                int height = 128 - headerHeight - this.fontSet.getHeight();
                if (newBoard.getState()[1] == 14) {
                    // Type 14 takes its height from the bar layout instead of the fixed 128-pixel
                    // formula.
                    layoutBars(null, this.metrics);
                    height = this.metrics[3];
                }
                this.availableHeight = height;

                // Leaving a list-type board drops one cursor level before the new board sets its
                // own.
                if (isListType(previousType)) {
                    popScroll();
                }

                if (isListType(newBoard.getState()[1])) {
                    // Rows per page is the integer quotient of height by row pitch. For example,
                    // 92 / (12 + 2) gives 6. If there are more items than that, two font heights
                    // are kept back, so 92 becomes 68.
                    if (this.availableHeight / (this.fontSet.getHeight() + 2) < newBoard.getItemCount()) {
                        addScroll(this.availableHeight - 2 * this.fontSet.getHeight(), newBoard.getItemCount(), this.fontSet.getHeight() + 2, 0, false);
                    } else {
                        addScroll(this.availableHeight, newBoard.getItemCount(), this.fontSet.getHeight() + 2, 0, false);
                    }
                }
                break;
            }
            case 2:
            case 9:
            case 15:
            case 16:
                layoutBars(null, this.bounds);
                this.availableHeight = bounds[3];
                if (isListType(previousType)) {
                    popScroll();
                }

                // The check uses the row width of the first row times the main font pitch, not the
                // item count.
                if (newBoard.getTexts()[0].length * (menuFont.getHeight() + 2) > this.availableHeight) {
                    addScroll(this.availableHeight - 2 * this.fontSet.getHeight(), newBoard.getItemCount(), menuFont.getHeight() + 2, 0, false);
                } else {
                    addScroll(this.availableHeight, newBoard.getItemCount(), menuFont.getHeight() + 2, 0, false);
                }
                break;
            case 13: {
                // Three font lines plus a scaled margin are reserved above the list, and two more
                // font lines are reserved below it.
                int height = 128 - (roundDiv320(5) + 3 * fontSet.getHeight()) - 2 * fontSet.getHeight();
                int rowCount = newBoard.getTexts().length;
                int lineHeight = fontSet.getHeight();
                this.availableHeight = height;
                addScroll(this.availableHeight, rowCount, lineHeight, 0, false);
                // Scroll so that the marked row sits in the middle of the list
                int first = markedRow - 1;
                if (first > getPageRows() / 2) first -= getPageRows() / 2;
                else first = 0;
                setScrollPos(first);
                // cameraX is set to 1000 whenever a type 13 board is laid out.
                cameraX = 1000;
                break;
            }
            default:
                break;
        }

        this.board = newBoard;
        // The soft-key labels always come from the board just installed. Any label copied inside
        // the mode switch is overwritten here.
        this.leftSoftLabel = this.board.getLeftCommand();
        this.rightSoftLabel = this.board.getRightCommand();
    }

    public void handleEvent(AnimSprite source, int id, Object payload) {
        int mode = currentAction();
        if (mode != 3) {
            if (mode == 4) {
                switch (id) {
                    case 25:
                        // Screen 25 only acts on backLabel. Any other payload is ignored without
                        // rebuilding.
                        if (payload == this.backLabel) this.popAction();
                        return;
                    case 26:
                        if (payload == this.yesLabel) {
                            this.clearDisplay();
                            this.popScroll();
                            this.popAction();
                            this.pushHistory(2);
                            // Stats are synced, recorded and saved only when leaving mode 2. The
                            // mode is then forced to 1 in both cases.
                            if (this.gameMode == 2) {
                                this.syncState();
                                this.recordResults();
                                this.placePlayerOnGrid();
                                this.saveProgress(1);
                            }
                            this.gameMode = 1;
                            return;
                        }
                        break;
                    case 27:
                        if (payload != this.yesLabel) {
                            if (id != 27) {
                                this.clearDisplay();
                                this.popScroll();
                                this.popAction();
                                this.pushHistory(2);
                                this.setScreen(20);
                                return;
                            }
                            break;
                        }
                        // The yesLabel payload advances the state and pops one action. It does
                        // not rebuild this screen.
                        this.advanceState(2);
                        this.popAction();
                        return;
                    default:
                        return;
                }
                // Cases that break out of the switch rebuild screen 25. Cases that return leave
                // the current board in place.
                this.setScreen(25);
            } else {
                if (mode == 10) {
                    switch (id) {
                        case 33:
                            if (payload == this.titleText) {
                                // Choosing titleText picks a random level before moving to the
                                // next cycle. yesLabel keeps the current level.
                                this.riderIndex = AnimSprite.randomRange(0, 18);
                                this.nextTrack();
                                return;
                            }

                            if (payload == this.yesLabel) {
                                this.nextTrack();
                                return;
                            }
                            break;
                        case 34:
                            this.resetGrid();
                            return;
                        default:
                            break;
                    }

                }
            }
        } else {
            // In mode 3, commands go to handleCommand regardless of which board sent them.
            handleCommand(id, payload);
        }
    }

    public void handleCommand(int id, Object payload) {
        switch (id) {
            case 0:
            case 10:
                // Payloads are compared by reference, so only the exact label arrays handed to
                // initWindow match. An equal copy of the text does not.
                if (payload == this.backLabel) {
                    this.setScreen(8);
                }
                break;
            case 1:
                if (payload == this.yesLabel) {
                    this.setSoundEnabled(true);
                } else if (payload == this.noLabel) {
                    this.setSoundEnabled(false);
                }
                // The result of saveFlags decides whether screen 3 or screen 16 follows the sound
                // choice.
                if (this.saveFlags(-1)) {
                    this.setScreen(3);
                } else {
                    this.setScreen(16);
                }
                break;
            case 12:
                if (payload == this.yesLabel) {
                    // Flags are saved before progress, and both are saved before the state is
                    // reset.
                    this.saveFlags(-1);
                    this.saveProgress(-1);
                    resetState(false);
                }
                break;
            case 14:
                if (payload == this.yesLabel) {
                    resetProgress();
                    // Progress is cleared before the intro text is set and saved. This way the
                    // save holds the fresh state plus the new text.
                    playerName = new char[]{'R', 'I', 'D', 'E', 'R'};
                    saveProgress(1);
                    // A new game enters edit mode, so screen 17 continues to screen 18 and not
                    // screen 19.
                    championship = true;
                    setScreen(17);
                } else if (payload == this.noLabel) {
                    setScreen(4);
                }
                break;
            case 17:
                if (payload == this.selectLabel) {
                    if (championship) {
                        setScreen(18);
                    } else {
                        trackIndex = 0;
                        setScreen(19);
                    }
                } else if (payload == this.backLabel) {
                    // An empty intro text makes screen 4 leave out its row 0 and send row 2 to
                    // event -1 instead of 14.
                    playerName = new char[0];
                    saveProgress(1);
                    setScreen(4);
                }
                break;
            case 19:
                if (payload == this.backLabel) {
                    setScreen(4);
                } else if (payload == this.continueLabel) {
                    // continueLabel only rerolls the level. It stays on the current board and does
                    // not rebuild it.
                    riderIndex = AnimSprite.randomRange(0, 18);
                }
                break;
            case 20:
                if (payload == this.backLabel) {
                    setScreen(18);
                }
                break;
            default:
                break;
        }
    }

  private void processState() {
    // Nothing is handled while flag 5 is set and the board's params[1] is 3 or 4.
    if (!wasPressed(5) || board.getState()[1] != 3 && board.getState()[1] != 4) {
      // parts[3] holds one target per line, indexed by the current line params[2]. -1 means the
      // current mode and state decide the action, -4 means do nothing, and any other value is a
      // screen to switch to.
      int target = ((int[]) board.parts[3])[board.getState()[2]];
      if (target == -1) {
        AnimSprite fnt = board;
        int stateID = screenId;
        int mode = currentAction();
        if (mode == 3) {
          int eventID = fnt.getSelection();
          switch (stateID) {
            case 1:
              handleCommand(stateID, yesLabel);
              return;

            case 3:
              if (hasName()) {
                gameMode = 1;
                championship = false;
                totalLaps = 1;
                pushHistory(6);
                return;
              }
              playDefault();
              setScreen(4);
              return;

            case 4:
              trackIndex = 0;
              // Selection 0 enters edit mode from seasonRider and seasonRound. A seasonOver board goes to
              // screen 35 after pushing 10; otherwise it goes to screen 18.
              if (eventID != 0) {
                if (eventID == 2) {
                  resetProgress();
                  championship = true;
                  playerName = "RIDER".toCharArray();
                  saveProgress(1);
                  setScreen(17);
                  return;
                }
                if (eventID == 1) {
                  championship = false;
                  if (riderChoiceOn) {
                    setScreen(17);
                  } else {
                    setScreen(19);
                  }
                  return;
                }
                break;
              }
              championship = true;
              riderIndex = seasonRider;
              trackIndex = seasonRound;
              if (!seasonOver) {
                setScreen(18);
              } else {
                pushHistory(10);
                setScreen(35);
              }
              return;

            case 9:
            case 10:
            case 11:
              // stepScroll runs only while not ready. leftSoftLabel is cleared only if this call
              // made it ready; otherwise the case falls to break and does nothing more.
              if (!atScrollEnd()) {
                stepScroll();
                if (atScrollEnd()) {
                  leftSoftLabel = null;
                  return;
                }
              }
              break;

            case 16:
              playDefault();
              setScreen(3);
              return;

            case 17:
              if (!championship) {
                trackIndex = 0;
                setScreen(19);
                return;
              }
              setScreen(18);
              return;

            case 18:
              trackIndex = seasonRound;
              setScreen(20);
              return;

            case 19:
              {
                gameMode = 1;
                // min is 4 and next is 5. Selection 4 sets totalLaps 1 and 5 sets 2; any other
                // selection keeps the previous totalLaps, but history 6 is still pushed.
                int min = Math.min(4, 256);
                int next = min + 1;
                if (min != fnt.getSelection()) {
                  if (fnt.getSelection() == next) {
                    totalLaps = 2;
                  }
                } else {
                  totalLaps = 1;
                }
                riderIndex = AnimSprite.randomRange(0, 18);
                pushHistory(6);
                return;
              }

            case 20:
              {
                // min is 6 and next is 7. Selection 6 gives gameMode 1 and totalLaps 2, and 7
                // gives gameMode 2 and totalLaps -1. Other selections change neither, yet still
                // push 6. Outside edit mode nothing happens.
                int min = Math.min(6, 256);
                int next = min + 1;
                if (championship) {
                  if (fnt.getSelection() != min) {
                    if (fnt.getSelection() == next) {
                      gameMode = 2;
                      totalLaps = -1;
                    }
                  } else {
                    gameMode = 1;
                    totalLaps = 2;
                  }
                  pushHistory(6);
                  return;
                }
                break;
              }

            default:
              break;
          }
        } else if (mode == 4) {
          int eventID = fnt.getSelection();
          switch (stateID) {
            case 9:
            case 10:
            case 11:
              if (!atScrollEnd()) {
                stepScroll();
                if (atScrollEnd()) {
                  leftSoftLabel = null;
                  return;
                }
              }
              break;

            case 25:
              if (eventID == 4) {
                popAction();
                resumeGame();
                return;
              }
              if (eventID == 5) {
                setScreen(27);
                return;
              }
              if (eventID == 11) {
                tallyScore();
                resetRound();
                restartLevel();
                saveProgress(1);
                return;
              }
              break;

            default:
              break;
          }
        } else if (mode == 9) {
          popAction();
          return;
        } else if (mode == 10) {
          switch (stateID) {
            case 31:
              setScreen(32);
              return;

            case 32:
              if (!seasonOver) {
                resetGrid();
                pushHistory(3);
                setScreen(18);
                return;
              }
              setScreen(35);
              return;

            case 33:
              nextTrack();
              return;

            case 35:
              pushHistory(3);
              setScreen(4);
              return;

            default:
              break;
          }
        }
      } else if (target != -4) {
        setScreen(target);
      }
    }
  }

  /**
   * t is subtracted from cameraX and added to both screen timers, so it must use the same units as
   * the limits in parts[0][5] and [6].
   */
  public final void updateMenu(int t) {
    // Clip scrolling
    if (board.getState()[1] != 1 && scrollSlot != -1) {
      // Each clip takes 8 shorts: current, step, upper limit, unused, auto limit, previous,
      // vertical flag and auto flag. scrollSlot 2 gives base 16.
      int base = scrollSlot << 3;
      boolean vScroll = (scrollSlots[base + 6] == 1);
      short cur = scrollSlots[base];
      short lim1 = scrollSlots[base + 2];
      short prev = scrollSlots[base + 5];
      short lim2 = scrollSlots[base + 4];
      short v = scrollSlots[base + 1];
      boolean autoScroll = (scrollSlots[base + 7] == 1);
      int maskUp = (!vScroll ? 65792 : 262208);
      // The up keys win over the down keys. Auto scrolling runs only when neither is set.
      if (!anyPressed(maskUp)) {
        int maskDown = (!vScroll ? 32772 : 131088);
        if (!anyPressed(maskDown)) {
          if (autoScroll && anyPressed(16416)) {
            // Auto scrolling moves by the step only while a whole step still fits below lim2. With
            // cur 8, v 3 and lim2 12, cur becomes 11, and after that it stays put.
            if (cur < lim2 - v) {
              prev = cur;
              cur = (short) Math.min(cur + v, lim2 - 1);
            } else {
              prev = cur;
            }
          }
        } else {
          prev = cur;
          cur = (short) Math.max(cur - 1, 0);
        }
      } else if (cur < lim1) {
        prev = cur;
        cur = (short) Math.min(cur + 1, lim1);
      } else {
        prev = cur;
      }
      // prev and cur are written back even when unchanged, so the previous position matches the
      // current one after a still frame.
      scrollSlots[base + 5] = prev;
      scrollSlots[base] = cur;
    }

    // Line scrolling and the text shown for the selection
    if (board.getState()[1] != 3 && board.getState()[1] != 4) {
      if (!anyPressed(65792)) {
        if (anyPressed(32772)) {
          if (board.getState()[1] != 3 && board.getState()[1] != 4) {
            AnimSprite menu = board;
            char[][][] lines = menu.getTexts();
            int[] params = (int[]) menu.parts[0];
            int prev = params[2];
            int minScroll = params[10];
            // In mode 2 only the scroll offset params[7] moves. Otherwise the selected line
            // params[2] moves and the offset follows it.
            if (params[1] != 2) {
              int maxScroll = (params[11] <= 0) ? lines.length : params[11];
              // Wrap around to the last line
              params[2] = (prev - 1 >= minScroll) ? prev - 1 : maxScroll - 1;
              params[7] = menu.itemOffset(params[2]);
            } else {
              params[7] = Math.max(minScroll, prev - 1);
            }
          }
          AnimSprite fnt = board;
          int state = screenId;
          if ((fnt.getState()[1] == 9 || state == 11) && !atScrollEnd()) {
            leftSoftLabel = continueLabel;
          }
          if (state != 20 && state != 19 || !championship) {
            if (state != 20 && state != 19 || championship) {
              if (state == 5) {
                if (fnt.getSelection() != 1 && fnt.getSelection() != 4) {
                  leftSoftLabel = selectLabel;
                } else {
                  leftSoftLabel = null;
                }
              } else if (state == 25) {
                if (fnt.getSelection() != 6 && fnt.getSelection() != 7) {
                  leftSoftLabel = selectLabel;
                } else {
                  leftSoftLabel = null;
                }
              }
            } else if (fnt.getSelection() == 0 && trackIndex > 4) {
              leftSoftLabel = null;
            }
          } else if (fnt.getSelection() == 0 && trackIndex > seasonRound) {
            leftSoftLabel = null;
          }
        }
      } else {
        if (board.getState()[1] != 3 && board.getState()[1] != 4) {
          AnimSprite menu = board;
          char[][][] lines = menu.getTexts();
          int[] params = menu.getState();
          int prev = params[2];
          if (params[1] != 2) {
            int next = params[10];
            int maxScroll = (params[11] <= 0) ? lines.length : params[11];
            // Wrap around to the first line
            if (prev + 1 <= maxScroll - 1) {
              next = prev + 1;
            }
            params[2] = next;
            params[7] = menu.itemOffset(params[2]);
          } else {
            int count = menu.getItemCount();
            if (params[11] > 0) {
              count = params[11];
            }
            params[7] = Math.min(count - 1, prev + 1);
          }
        }
        AnimSprite fnt = board;
        int state = screenId;
        if ((fnt.getState()[1] == 9 || state == 11) && atScrollEnd()) {
          leftSoftLabel = null;
        }
        if (state != 20 && state != 19 || !championship) {
          if (state != 20 && state != 19 || championship) {
            if (state != 5) {
              if (state == 25) {
                if (fnt.getSelection() != 6 && fnt.getSelection() != 7) {
                  leftSoftLabel = selectLabel;
                } else {
                  leftSoftLabel = null;
                }
              }
            } else if (fnt.getSelection() != 1 && fnt.getSelection() != 4) {
              leftSoftLabel = selectLabel;
            } else {
              leftSoftLabel = null;
            }
          } else if (fnt.getSelection() == 0 && trackIndex > 4) {
            leftSoftLabel = null;
          }
        } else if (fnt.getSelection() == 0 && trackIndex > seasonRound) {
          leftSoftLabel = null;
        }
      }
    }

    // Selection and soft keys
    if (!anyPressed(16416)) {
      if (!anyPressed(2097152)) {
        if (anyPressed(4194304)) {
          char[] body = rightSoftLabel;
          if (body != null) {
            // actionFor -2 falls back to processState, -1 goes to handleEvent, and any other
            // value is a screen index.
            int idx = board.actionFor(body);
            if (idx != -2) {
              if (idx == -1) {
                handleEvent(board, screenId, body);
              } else {
                setScreen(idx);
              }
            } else {
              processState();
            }
          }
        }
      } else {
        char[] text = leftSoftLabel;
        if (text != null) {
          int idx = board.actionFor(text);
          if (idx != -2) {
            if (idx != -1) {
              setScreen(idx);
            } else {
              handleEvent(board, screenId, text);
            }
          } else {
            processState();
          }
        }
      }
    } else {
      processState();
    }

    cameraX -= t;
    // cameraX never goes below 0.
    if (cameraX <= 0) {
      cameraX = 0;
    }

    elapsedA += t;
    elapsedB += t;

    // First timer of the screen
    int timer = ((int[]) board.parts[0])[5];
    // A limit of -1 disables the timer. elapsedA resets only after the timer fires, so it keeps
    // counting up to the limit.
    if (timer != -1 && elapsedA >= timer) {
      int state = screenId;
      if (currentAction() == 3) {
        switch (state) {
          case 3:
            if (!hasName()) {
              playDefault();
              setScreen(4);
              break;
            }
            gameMode = 1;
            championship = false;
            totalLaps = 1;
            pushHistory(6);
            break;
          default:
            break;
        }
      }
      elapsedA = 0L;
    }

    // Second timer of the screen
    int timer2 = ((int[]) board.parts[0])[6];
    if (timer2 != -1 && elapsedB >= timer2) {
      // The reset happens before handling, so the early returns below still restart the timer.
      elapsedB = 0L;
      int state = screenId;
      if (currentAction() == 3) {
        if (state == 3) {
          hasMessage = !hasMessage;
          buildScreen(state);
          return;
        }
        if (state == 1) {
          // One retry is used per firing. When none remain, screen 3 follows only if saveFlags(-1)
          // succeeds; otherwise screen 16 follows.
          delayTicks--;
          if (delayTicks > 0) {
            buildScreen(state);
            return;
          }
          if (!saveFlags(-1)) {
            setScreen(16);
            return;
          }
          setScreen(3);
        }
      }
    }
  }

    protected final void updateView() {
        fireTrackEvents(cameraZ, -1);
        if (gameMode == 1) {
            int slot = carAtPlace(0, false);
            if (slot != -1 && slot != places[0]) {
                fireTrackEvents(0, slot);
            }
        }

        // advance base table (symbol sequence)
        sectionOffset += cameraZ;
        for (int offset = currentSectionLength(); sectionOffset >= offset; offset = currentSectionLength()) {
            sectionOffset -= offset;
            for (int step = 0; step < 1; step++) {
                sectionIndex++;
                if (sectionIndex == trackSections.length) {
                    sectionIndex = 0;
                }
            }
        }

        cameraTop += cameraZ;
        activeTime = getPlayerPosition()[0];
        if (-1024 < shakeY && shakeY < 1024) {
            shakeY = 0;
        } else {
            shakeY = AnimSprite.mul(shakeY, -4096);
        }
        if (-1024 < centerOffset && centerOffset < 1024) {
            centerOffset = 0;
        } else {
            centerOffset = AnimSprite.mul(centerOffset, -2867);
        }
        if (steerShiftFading) {
            if (steerShift >> 12 != 0) {
                steerShift = AnimSprite.mul(steerShift, 3686);
            } else {
                steerShift = 0;
            }
        }
        if (curveShifting) {
            if (curveShift <= curveShiftTarget && curveShift > 0 || curveShift >= curveShiftTarget && curveShift < 0) {
                curveShift = AnimSprite.mul(curveShift, 5120);
            }
        } else if (curveShift >> 12 != 0) {
            curveShift = AnimSprite.mul(curveShift, 3686);
        } else {
            curveShift = 0;
        }
        if (oldCurveShift >> 12 != 0) {
            oldCurveShift = AnimSprite.mul(oldCurveShift, 3686);
        } else {
            oldCurveShift = 0;
        }
        entryCount = 0;
        appendedEntries = 0;

        // emit road rows and entries for this tick, walking the segments ahead
        int[] right = AnimSprite.newVector(4096, 0, 0);
        int[] up = AnimSprite.newVector(0, 4096, 0);
        int[] forward = AnimSprite.newVector(0, 0, 4096);
        int[] position = AnimSprite.allocVector();
        int distance = 0;
        position[0] = 0;
        position[1] = 0;
        position[2] = 16384;
        int segIdx = sectionIndex;
        int rowsLeft = budget;
        int segStart = sectionOffset;
        byte segment = trackSections[segIdx];
        byte firstSegment = trackSections[segIdx];
        int segLength = lengths[firstSegment] - sectionOffset;
        int bandBase = -sectionOffset;
        int bandSegIdx = sectionIndex;
        int markerPlaced = 0;
        int done = 0;
        int band = sectionFirstBand[segment];
        byte bandSegment = segment;
        int segmentsDone = 0;
        int prevTravel = 0;
        int depth = 16384;
        int clamped = 0;
        while (true) {
            int prevDepth = depth;
            if (done != 0 || prevDepth >= 221184 || segmentsDone >= 5 || rowsLeft <= 0) {
                break;
            }
            int curvature = Math.abs(curves[segment]);
            int arc = AnimSprite.mul(25735, curvature);
            int curvatureSq = AnimSprite.mul(curvature, curvature);
            int[] segEnd = AnimSprite.newVector(0, 0, 0);
            int along = scaleWidth(segment, segLength, arc, false);
            int[] alongVec = AnimSprite.newVector(0, 0, 0);
            AnimSprite.scale(forward, along, alongVec);
            int side = deltaValue(segment, along, curvatureSq);
            int[] sideVec = AnimSprite.newVector(0, 0, 0);
            AnimSprite.scale(right, side, sideVec);
            int[] upVec = AnimSprite.newVector(0, 0, 0);
            AnimSprite.scale(up, 0, upVec);
            AnimSprite.add(alongVec, sideVec, segEnd);
            AnimSprite.add(segEnd, upVec, segEnd);
            AnimSprite.add(position, segEnd, segEnd);
            AnimSprite.release(alongVec);
            AnimSprite.release(sideVec);
            AnimSprite.release(upVec);
            int rowDepth = depthOfRow(rowsLeft);
            if (rowDepth < position[2]) {
                rowDepth = position[2];
            }
            int travel;
            int travelSoFar;
            int rows;
            if (rowDepth < 0) {
                done = 1;
                travel = segStart;
                travelSoFar = prevTravel;
                rows = rowsLeft;
            } else {
                travelSoFar = prevTravel;
                rows = rowsLeft;
                travel = segStart;
            }
            while (true) {
                rowsLeft = rows;
                depth = rowDepth;
                int lastTravel = travel;
                prevTravel = travelSoFar;
                if (done != 0 || depth >= 221184 || depth < position[2] || depth >= segEnd[2] || rowsLeft <= 0) {
                    break;
                }
                int row = budget - rowsLeft;
                int depthIn = depth - position[2];
                int depthSpan = segEnd[2] - position[2];
                int offset = 0;
                if (depthSpan != 0) {
                    offset = AnimSprite.mul(AnimSprite.div(depthIn, depthSpan), segLength);
                }
                travel = segStart + offset;
                rowDistances[row] = (short) (distance + travel >> 12);
                rowCategories[row] = segment;
                travelSoFar = prevTravel + (travel - lastTravel);
                // -21555 marks a row whose center could not be computed
                int centerX;
                if (curves[segment] != 0) {
                    int rowAlong = scaleWidth(segment, offset, arc, true);
                    int rowSide = deltaValue(segment, rowAlong, curvatureSq);
                    if (rowSide != -1412584499) {
                        int[] point = AnimSprite.allocVector();
                        AnimSprite.scale(forward, rowAlong, point);
                        int[] sidePoint = AnimSprite.allocVector();
                        AnimSprite.scale(right, rowSide, sidePoint);
                        AnimSprite.add(point, sidePoint, point);
                        AnimSprite.add(point, position, point);
                        centerX = projectX(point[0], point[2]);
                        AnimSprite.release(point);
                        AnimSprite.release(sidePoint);
                    } else {
                        centerX = -21555;
                    }
                } else {
                    int[] point = AnimSprite.allocVector();
                    AnimSprite.scale(forward, offset, point);
                    AnimSprite.add(point, position, point);
                    centerX = projectX(point[0], depth);
                    AnimSprite.release(point);
                }
                rowCenterX[row] = (short) centerX;
                barDirections[row] = (byte) (((travel % 40960 + 40960) % 40960 << 1) / 40960);
                int scaleValue = budget - projectY(centerY - 16384, depth);
                if (scaleValue < 0) {
                    scaleValue = 0;
                }
                int bandStart = -1;
                barFlags[row] = (byte) scaleValue;
                if (band != -1) {
                    bandStart = bandBase + bandWidths[band];
                }
                // emit every band entry that falls inside this row
                while (bandStart <= travelSoFar) {
                    if (bandStart > prevTravel && rowCenterX[row] != -21555) {
                        int bandDepth;
                        if (travelSoFar != prevTravel) {
                            bandDepth = prevDepth + (int) ((long) (depth - prevDepth) * (bandStart - prevTravel) / (travelSoFar - prevTravel));
                        } else {
                            bandDepth = prevDepth;
                        }
                        byte kind = bandKinds[band];
                        int bandOffset = bandSpeeds[band];
                        if (kind >= 0) {
                            int entryX;
                            if (curves[segment] != 0) {
                                int bandTravel;
                                if (bandSegment != trackSections[sectionIndex]) {
                                    bandTravel = bandWidths[band];
                                } else {
                                    bandTravel = bandWidths[band] - sectionOffset;
                                }
                                if (segment <= bandSegment) {
                                    if (segment < bandSegment) {
                                        bandTravel = lengths[segment];
                                    }
                                } else {
                                    bandTravel = 0;
                                }
                                int bend = curves[segment];
                                int fraction = AnimSprite.div(bandTravel, Math.abs(bend));
                                int bandAlong = scaleWidth(segment, offset, arc, true);
                                int bandSide = bend - ((bend - bandOffset) * AnimSprite.cos(fraction) >> 12);
                                int[] point = AnimSprite.allocVector();
                                AnimSprite.scale(forward, bandAlong, point);
                                int[] sidePoint = AnimSprite.allocVector();
                                AnimSprite.scale(right, bandSide, sidePoint);
                                AnimSprite.add(point, sidePoint, point);
                                AnimSprite.add(point, position, point);
                                entryX = projectX(point[0], bandDepth);
                                AnimSprite.release(point);
                                AnimSprite.release(sidePoint);
                            } else {
                                entryX = rowCenterX[row] - (budget >> 1) + projectX(activeTime + bandOffset, bandDepth);
                            }
                            int entryY = projectY(16384 - centerY, bandDepth);
                            hitBuf[0] = -21555;
                            boolean isSign;
                            if (kind != 30) {
                                isSign = false;
                            } else {
                                isSign = true;
                            }
                            addEntry(entryX, entryY, bandDepth, 0, kind, bandOffset, isSign);
                        }
                    }
                    band++;
                    if (band > sectionLastBand[bandSegment]) {
                        bandSegIdx++;
                        bandBase += lengths[bandSegment];
                        if (bandSegIdx == trackSections.length) {
                            bandSegIdx = 0;
                        }
                        bandSegment = trackSections[bandSegIdx];
                        band = sectionFirstBand[bandSegment];
                    }
                    if (band != -1) {
                        bandStart = bandBase + bandWidths[band];
                        continue;
                    }
                    bandStart = -1;
                }
                if (markerPlaced == 0 && rowCenterX[row] != -21555) {
                    int markerDepth = angleScale - 16384;
                    markerPlaced = 0;
                    if (markerDepth >= prevTravel && markerDepth < travelSoFar) {
                        markerPlaced = 1;
                        addEntry(budget >> 1, projectY(cameraY, angleScale), markerDepth, markerDepth, 1, 0, false);
                    }
                }
                // other cars that fall inside this row
                if (rowCenterX[row] != -21555) {
                    short center = rowCenterX[row];
                    for (int car = 1; car < carCount; car++) {
                        int carDepth = getCarPosition(car)[1] - cameraTop - 16384;
                        if (carDepth >= prevTravel && carDepth < travelSoFar) {
                            int carX = center - (budget >> 1) + projectX(getCarPosition(car)[0] + activeTime, depth);
                            int carZ;
                            int carY;
                            if (centerY > 16384) {
                                carZ = getCarPosition(car)[1] - cameraTop;
                                carY = projectY(0, carZ);
                            } else {
                                carY = rowsLeft;
                                carZ = depth;
                            }
                            addEntry(carX, carY, carZ, 0, 3 + car, 0, false);
                        }
                    }
                }
                rows = rowsLeft - 2;
                rowDepth = depthOfRow(rows);
                if (rowDepth < 0) {
                    done = 1;
                }
                if (rowDepth >= 221184 && clamped == 0) {
                    prevDepth = depth;
                    clamped = 1;
                    rows = rowsLeft;
                    rowDepth = 221183;
                    continue;
                }
                prevDepth = depth;
            }
            // turn the direction vectors by the segment's bend
            if (curves[segment] != 0) {
                int bend = curves[segment];
                int turn = AnimSprite.mulDiv(segLength, 25735, AnimSprite.mul(Math.abs(bend), 25735));
                if (bend < 0) {
                    turn = -turn;
                }
                if (segment == currentCategory()) {
                    currentAngle = turn;
                }
                int[] saved = AnimSprite.allocVector();
                saved[0] = forward[0];
                saved[1] = forward[1];
                saved[2] = forward[2];
                AnimSprite.rotate(saved, turn, forward);
                AnimSprite.copy(right, saved);
                AnimSprite.rotate(saved, turn, right);
                AnimSprite.release(saved);
            }
            AnimSprite.copy(segEnd, position);
            segIdx++;
            distance += lengths[segment];
            if (segIdx == trackSections.length) {
                segIdx = 0;
            }
            segmentsDone++;
            segment = trackSections[segIdx];
            segLength = lengths[segment];
            segStart = 0;
            AnimSprite.release(segEnd);
        }
        barCount = budget - rowsLeft;
        AnimSprite.release(position);
        AnimSprite.release(right);
        AnimSprite.release(up);
        AnimSprite.release(forward);

        int zero = AnimSprite.mul(0, 0);
        int horizon = 54 * AnimSprite.mul(AnimSprite.mul(AnimSprite.mul(832, zero) + 1300, zero) + 4096, 0);
        horizonY = getScrollY() + projectY(horizon, 221184);
        if (curves[currentCategory()] != 0) {
            int push = curvePush(cameraZ) * -20;
            if (push != 0) {
                backdropScroll += push / 2;
            }
        }
    }

    public final int carAtPlace(int value, boolean dir) {
        // the value held by slot 0 is skipped in the chosen direction
        if (value == places[0]) {
            if (dir) value--;
            else value++;
        }
        for (int i = 1; i < carCount; i++) {
            if (places[i] == value) return i;
        }
        return -1;
    }

    public void pushHistory(int value) {
        int prev = actionStack[cursorPos];
        actionStack[cursorPos] = value;
        handleTransition(prev, value);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12,
            boolean pad13, boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18,
            boolean pad19, boolean pad20, boolean pad21, boolean pad22, boolean pad23, boolean pad24,
            boolean pad25, boolean pad26, boolean pad27) {
        this(false);
        riderPoints = new short[18];
        splitTimes = new int[4];
        placePoints = parseShortString(310,
                TABLES);
        metricUnits = true;
        textBuffer = new char[8];
        timeLeft = 600000;
        keyHeld = 0;
        riderChoiceOn = false;
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11,
            boolean pad12) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
        enteredCode = -1;
        maxCodeLength = 0;
        codeList = new Vector<>();
        lock = new Object();
        hints = new char[3][];
        initBuffers();
        addCode("");
        addCode("");
        running = true;
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12,
            boolean pad13, boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18,
            boolean pad19, boolean pad20, boolean pad21, boolean pad22) {
        this(false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1) {
        this(false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9) {
        this(false, false, false, false, false, false, false, false, false);
        metrics = new int[4];
        bounds = new int[4];
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12,
            boolean pad13, boolean pad14, boolean pad15, boolean pad16, boolean pad17, boolean pad18) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12,
            boolean pad13, boolean pad14) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2) {
        this(false, false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3) {
        this(false, false, false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4) {
        this(false, false, false, false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5) {
        this(false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6) {
        this(false, false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10, boolean pad11, boolean pad12,
            boolean pad13, boolean pad14, boolean pad15, boolean pad16, boolean pad17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2, boolean pad3, boolean pad4, boolean pad5,
            boolean pad6, boolean pad7, boolean pad8, boolean pad9, boolean pad10) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    private static void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
    }

    public GameCanvas() {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false);
        hitBuf = new int[3];
        bestCar = -1;
    }

    private void resetGrid() {
        carOrder = null;
        bestCar = -1;
        bestLap = 0;
        shownBestLap = 0;
    }

    public final int getScrollPos() {
        int index = scrollSlot << 3;
        return scrollSlots[index];
    }

    public static int getTrackStat(int row, int column) {
        return 1 * trackStats[row * 6 + column];
    }

    private void drawLabels(Graphics g) {
        drawSoftLabels(g, leftSoftLabel, rightSoftLabel);
    }

    private int[] layoutBars(Graphics g, int[] dims) {
        int margin = roundDiv240(8);
        int freeSpaceBelow = 128 - softKeyHeight();
        dims[0] = margin;
        dims[1] = 0;
        dims[2] = 128 - (margin << 1);
        dims[3] = freeSpaceBelow;
        if (g != null)
            drawSoftLabels(g, leftSoftLabel, rightSoftLabel);
        return dims;
    }

    // the character at offset holds the count, the following characters the values
    public static short[] parseShortString(int offset, String str) {
        int len = str.charAt(offset);
        short[] arr = new short[len];
        for (int i = 0; i < len; i++) arr[i] = (short) str.charAt(offset + 1 + i);
        return arr;
    }

    /** Maps a signed speed to a bucket: 1 near zero, 3..5 when negative, 6..8 when positive. */
    private static int scaleBucket(int v) {
        int speedNorm;

        speedNorm = 1;

        if (v < 107) {
            if (v <= -107) {
                v = -v;
                speedNorm = 3;
            }
        } else {
            speedNorm = 6;
        }
        if (v >= 965) {
            v = 965;
        }
        if (v >= 107) {
            int i = v - 107;

            i /= 214;
            if (i > 2) {
                i = 2;
            }
            return speedNorm + i;
        }
        return speedNorm;
    }

    /** Scales the value by the entry picked from the index table and returns seven times the result. */
    protected final int curvePush(int travel) {
        int remaining = currentSectionLength() - sectionOffset;
        int section = sectionIndex;

        if (remaining < angleScale) {
            section++;
            if (section == trackSections.length) {
                section = 0;
            }
        }
        byte category = trackSections[section];

        if (curves[category] != 0) {
            return AnimSprite.div(travel, curves[category]) * 7;
        }
        return 0;
    }

    /** Scales the entry's magnitude by the sine of the angle weight/clock; small angles and empty entries return weight. */
    private int scaleWidth(int opponent, int weight, int clock, boolean suppress) {
        int tCapacity;
        int entries = 25735;


        if (curves[opponent] != 0) {
            tCapacity = Math.abs(curves[opponent]);
            int weightAlt = AnimSprite.mulDiv(weight, entries, clock);

            if (weightAlt > 6433) {
                if (suppress) {
                    int time = AnimSprite.sin(weightAlt - 6433);

                    time += 4096;
                    weight = AnimSprite.mul(tCapacity, time);
                } else {
                    weight = tCapacity;
                }
            } else if (weightAlt >= 60) {
                int time = AnimSprite.sin(weightAlt);

                weight = AnimSprite.mul(tCapacity, time);
            }
        }
        return weight;


    }

    /* Entry magnitude minus a root of (clock - weight squared), signed like the entry; the root is kept in lastRoot. */
    private int deltaValue(int opponent, int weight, int clock) {
        int tCapacity;

        if (curves[opponent] != 0) {
            tCapacity = Math.abs(curves[opponent]);
            int weightAlt = clock - AnimSprite.mul(weight, weight);

            if (weightAlt < 0) {
                return -1412584499;
            }
            int root = AnimSprite.sqrtSeeded(weightAlt, lastRoot);

            weight = tCapacity - root;
            lastRoot = root;
            if (curves[opponent] < 0) {
                weight = -weight;
            }
            return weight;
        }
        return 0;
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2,
                      boolean pad3, boolean pad4, boolean pad5,
                      boolean pad6, boolean pad7, boolean pad8,
                      boolean pad9, boolean pad10, boolean pad11) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false);
    }

    public GameCanvas(boolean pad0) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false);

        fallTime = 0;
        turnDrag = parseShortString(388, TABLES);
        driftAngle = 0;
        carAhead = 0;
        carBehind = -1;
        lastCarBehind = -1;
        parseShortString(382, TABLES);
    }

    private static void resetFlagState() {
        redrawFlags = 0x00;
        blinkOn = true;
        fadeStep = 0;
    }

    private void adjustOffset(int delta) {
        int limit;

        if (delta > 0) {
            limit = 1;
        } else {
            limit = -1;
        }

        int offset = (limit << 15) - positions[0][0];
        int scaled = roundDiv240(262144);

        setCurveShift(AnimSprite.mulDiv(scaled, offset, 65536));
    }

    private static int depthOfRow(int scale) {
        return depthAt(scale, 0);
    }

    /** Multiplies by 128/320, rounded to the nearest integer. */
    public static int roundDiv320(int angle) {
        return ((angle << 7) + 320 / 2) / 320;
    }

    /** Multiplies by 128/240, rounded to the nearest integer. */
    public static int roundDiv240(int angle) {
        return ((angle << 7) + 240 / 2) / 240;
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2,
                      boolean pad3, boolean pad4, boolean pad5,
                      boolean pad6, boolean pad7, boolean pad8,
                      boolean pad9, boolean pad10, boolean pad11,
                      boolean pad12, boolean pad13, boolean pad14,
                      boolean pad15) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2,
                      boolean pad3, boolean pad4, boolean pad5,
                      boolean pad6, boolean pad7, boolean pad8,
                      boolean pad9, boolean pad10, boolean pad11,
                      boolean pad12, boolean pad13, boolean pad14,
                      boolean pad15, boolean pad16, boolean pad17,
                      boolean pad18, boolean pad19) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2,
                      boolean pad3, boolean pad4, boolean pad5,
                      boolean pad6, boolean pad7, boolean pad8,
                      boolean pad9, boolean pad10, boolean pad11,
                      boolean pad12, boolean pad13, boolean pad14,
                      boolean pad15, boolean pad16, boolean pad17,
                      boolean pad18, boolean pad19, boolean pad20,
                      boolean pad21, boolean pad22, boolean pad23,
                      boolean pad24, boolean pad25) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2,
                      boolean pad3, boolean pad4, boolean pad5,
                      boolean pad6, boolean pad7, boolean pad8,
                      boolean pad9, boolean pad10, boolean pad11,
                      boolean pad12, boolean pad13, boolean pad14,
                      boolean pad15, boolean pad16, boolean pad17,
                      boolean pad18, boolean pad19, boolean pad20,
                      boolean pad21, boolean pad22, boolean pad23) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false);

        actionStack = new int[10];
        cursorPos = 0;
        raceTune = -1;
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2,
                      boolean pad3, boolean pad4, boolean pad5,
                      boolean pad6, boolean pad7, boolean pad8,
                      boolean pad9, boolean pad10, boolean pad11,
                      boolean pad12, boolean pad13, boolean pad14,
                      boolean pad15, boolean pad16, boolean pad17,
                      boolean pad18, boolean pad19, boolean pad20,
                      boolean pad21, boolean pad22, boolean pad23,
                      boolean pad24, boolean pad25, boolean pad26) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2,
                      boolean pad3, boolean pad4, boolean pad5,
                      boolean pad6, boolean pad7, boolean pad8,
                      boolean pad9, boolean pad10, boolean pad11,
                      boolean pad12, boolean pad13, boolean pad14,
                      boolean pad15, boolean pad16, boolean pad17,
                      boolean pad18, boolean pad19, boolean pad20,
                      boolean pad21, boolean pad22, boolean pad23,
                      boolean pad24) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false);
    }

    public GameCanvas(boolean pad0, boolean pad1, boolean pad2,
                      boolean pad3, boolean pad4, boolean pad5,
                      boolean pad6, boolean pad7, boolean pad8,
                      boolean pad9, boolean pad10, boolean pad11,
                      boolean pad12, boolean pad13, boolean pad14,
                      boolean pad15, boolean pad16, boolean pad17,
                      boolean pad18, boolean pad19, boolean pad20,
                      boolean pad21) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false);
    }

    /** Calls the seven-argument overload with its flag set to true. */
    public final void renderRange(int slot, int cost, char[] label, char[][] tip,
                              int group, AnimSprite font) {
        addText(slot, cost, label, tip, group, font, true);
    }

    public static void flagRedraw(int changed) {
        redrawFlags |= changed;
        fadeStep = 1000;
    }

    private void showMessage(char[] text, int duration, char[][] args, int reserved) {
        hintLines = wrapLines(fontSet, text, 110, args);
        messageTimer = duration;
    }

    public static void setCheckpointCount(GameCanvas gameCanvas, int length) {
        GameCanvas game = gameCanvas;

        game.checkpointCount = length + 1;
        game.checkpointTimes = new int[game.checkpointCount];
    }

    public final void resetState(boolean keepTeam) {
        running = false;
        wakeThread();
        saveProgress(-1);
        saveFlags(-1);
    }

    protected void advanceState(int state) {
        int prev = mode;

        mode = state;
        switch (mode) {
            case 2:
                if (gameMode == 1) {
                    places[0] = (short) playerSlot;
                } else {
                    places[0] = 0;
                }
                carSprites[0].getFrameBounds(0, metrics, 0);
                int width = metrics[2];
                int halfBudget = budget >> 1;
                int scale = angleScale;
                int leftEdge = worldXAt(halfBudget, scale);
                int rightEdge = worldXAt(halfBudget + width, scale);

                speedLimit = 9 * (rightEdge - leftEdge) / 10;
                speedLimitBase = speedLimit;
                initView();
                short[] tmpLaneSlots = {0, 2, 4, 5, 6};
                int j = 1;

                spreadTimer = 20000;
                paceSpread = 2048000;
                followPercent = 90 + tmpLaneSlots[0];
                for (; j < carCount; j++) {
                    setCarState(0, j);
                }
                if (carCount > 1) {
                    paceLine = positions[carCount - 2][1];
                    paceSpeed = 307200 / (carCount - 1);
                }
                setPlayerState(0);
                lastCheckpoint = 0;
                cooldownTicks = -1;
                if (gameMode == 1) {
                    for (j = 0; j < checkpointCount; j++) {
                        checkpointTimes[j] = 0;
                    }
                } else if (gameMode == 2) {
                    checkpointTimes[0] = targetTimes[0];
                    for (j = 1; j < checkpointCount; j++) {
                        checkpointTimes[j] = lapHistory[trackIndex][j];
                    }
                }
                sectionIndex = 0;
                sectionOffset = -angleScale + positions[0][1];
                cameraTop = sectionOffset;
                backdropScroll = 0 << 12;
                lapsDone = -1;
                resetFlagState();
                switch (raceTune) {
                    case -1:
                    case 5:
                        raceTune = 6;
                        break;
                    case 6:
                        break;
                    case 7:
                        raceTune = 6;
                        break;
                    default:
                        break;
                }
                centerY = 40960;
                updateView();
                messageTimer = 0;
                hintLines = null;
                raceTime = 0;
                lapStartTime = 0;
                timeLeft = (750 * 8) * 100;
                ended = false;
                finishDelay = Integer.MIN_VALUE;
                if (gameMode == 2) {
                    bestLap = trialTime;
                    shownBestLap = bestLap;
                } else {
                    bestLap = 0;
                    shownBestLap = 0;
                }
                leftSoftLabel = pauseLabel;
                rightSoftLabel = null;
                blinkDelay = -1;
                stepTimer = 2 * 250;
                countdownTimer = 125 * 8;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                blinkDelay = mode - 5;
                stepTimer += 2 * 250;
                break;
            case 9:
                if (prev == 8) {
                    blinkDelay = 0;
                    stepTimer += 1000;
                    setPlayerState(2);
                    for (int i = 1; i < carCount; i++) {
                        if (positions[i][1] - positions[0][1] < 221184 &&
                                positions[i][1] > positions[0][1]) {
                            setCarState(2, i);
                        } else if (positions[0][1] - positions[i][1] < 81920 &&
                                positions[i][1] < positions[0][1] - 20480) {
                            setCarState(3, i);
                        } else {
                            setCarState(1, i);
                        }
                    }
                    countdownTimer = 125 * 8;
                }
                break;
            case 10:
                if (gameMode == 2) {
                    shownBestLap = bestLap;
                    bestLap = targetTimes[0] - 1000;
                }
                syncState();
                if (raceTune != -1) {
                    stopSound(raceTune);
                }
                if (places[0] < 3) {
                    playSound(2, 1);
                }
                keyHeld = (anyPressed(16416)) ? 1 : 0;
                hintLines = new char[2][];
                if (places[0] <= 2) {
                    hintLines[0] = getCharString(134);
                } else {
                    hintLines[0] = getCharString(135);
                }
                char[] rankLabel;
                switch (places[0]) {
                    case 0:
                        rankLabel = getCharString(136);
                        break;
                    case 1:
                        rankLabel = getCharString(137);
                        break;
                    case 2:
                        rankLabel = getCharString(138);
                        break;
                    default:
                        char[] rankNum = (places[0] + 1 + "").toCharArray();
                        char[] rankSuffix = getCharString(139);
                        int totalLen = rankNum.length + rankSuffix.length;
                        rankLabel = new char[totalLen];
                        System.arraycopy(rankNum, 0, rankLabel, 0, rankNum.length);
                        System.arraycopy(rankSuffix, 0, rankLabel, rankNum.length, rankSuffix.length);
                        break;
                }
                hintLines[1] = rankLabel;
                messageTimer = 7 * 1000;
                break;
            case 12:
                syncState();
                int secondsLeft = trialTime - targetTimes[0];

                showMessage((new StringBuffer().append(new String(getCharString(141))).append("\n").append(rankForBestLap() + 1).append("").append(10).append("\n").
                        append(new String(formatTime(secondsLeft, textBuffer, true))).toString()).toCharArray(), 7 * 1000, null, 0);
                break;

            default:
                ;

        }


    }

    /**
     * Moves the opponent cars for one frame. While racing, each car follows
     * its own pace target and switches between cruising, overtaking, falling
     * behind and swerving; otherwise the cars catch up with the player.
     */
    protected final void updateOpponents() {
        // There is nothing to move with a single car or with raceState 0.
        if ((this.carCount <= 1) || (this.raceState == 0)) {
            return;
        }
        int i;
        int j;
        if (this.raceState == 1) {
            for (i = 1; i < this.carCount; i++) {
                AnimSprite.copy(this.positions[i], this.prevPositions[i]);
            }
            i = carAtPlace(0, false);
            j = carAtPlace(this.carCount - 1, true);
            // The pace is 122880 unless the gap between the two cars found by carAtPlace reaches
            // 2048000; then it follows topSpeed.
            int k = 122880;
            if ((i >= 0) && (j >= 0)) {
                if ((this.positions[i][1] - this.positions[j][1]) >= 2048000) {

                    k = topSpeed;
                    if (this.places[0] != 0) {
                        short s = paceTable[(paceTable.length - 1)][3];
                        // l is carCount rounded down to a multiple of the table length. Each row
                        // then covers l/length values of places[0], and values from l on use the
                        // last row. With 10 cars and 4 rows, l is 8 and each row covers two. When
                        // carCount is below the table length, l is 0, the test fails and the
                        // division is never reached.
                        int l = this.carCount - (this.carCount % paceTable.length);
                        if (this.places[0] < l) {
                            s = paceTable[(this.places[0] / (l / paceTable.length))][3];
                        }
                        // Column 3 of the row scales the pace as k*(4+s)/10, so s = 6 keeps k
                        // unchanged and s = 1 halves it.
                        k = k * (4 + s) / 10;
                    }
                }
            }
            paceSpeed = k;

            // paceLine is the shared pace line and moves by paceSpeed each frame. Each
            // opponent aims at it plus its own offset in paceOffsets.
            paceLine += paceSpeed * 150 / 1000;
            int l = this.carCount - 1;
            // New target offsets are drawn when spreadTimer runs out. It loses 150 per frame from
            // 20000, so this happens about every 135 frames.
            if (this.spreadTimer <= 0) {
                this.spreadTimer = 20000;
                paceSpread = (2048000 + AnimSprite.randomRange(0, 409600));
                // The spread paceSpread is split into l = carCount-1 equal gaps. Cars 1 to 3 get
                // fixed gap counts and later cars use their places entry, each plus jitter in
                // whole 4096 steps of up to about two gaps. For example, 6 cars and a spread of
                // 2048000 give a gap of 409600, so car 1 targets 1638400 plus up to 200 steps.
                int i1 = paceSpread / l;
                for (int i2 = 1; i2 < 4; i2++) {
                    int i3 = (l - i2) * i1 + (AnimSprite.randomRange(0, i1 << 1 >> 12) << 12);
                    this.paceOffsets[i2] = i3;
                }

                for (int i2 = 4; i2 < this.carCount; i2++) {
                    int i3 = AnimSprite.randomRange(0, i1 << 1 >> 12) << 12;
                    this.paceOffsets[i2] = ((l - this.places[i2]) * i1 + i3);
                }
            } else {
                this.spreadTimer -= 150;
            }
            if (this.places[0] > 0) {
                i = this.carAhead;
                this.carAhead = carAtPlace(this.places[0] - 1, true);
            }
            // carBehind tracks the car found for places[0]+1 and carAhead the one for places[0]-1.
            // When places[0] is carCount-1 there is no car behind and carBehind is -1. If carBehind
            // differs from the previous value kept in lastCarBehind, animPhase is set to 4.
            if (this.places[0] < this.carCount - 1) {
                this.lastCarBehind = this.carBehind;
                this.carBehind = carAtPlace(this.places[0] + 1, true);
            } else {
                this.carBehind = -1;
            }
            if (this.lastCarBehind != this.carBehind) {
                this.animPhase = 4;
            }
            this.closeCars = 0;
            for (int i1 = 1; i1 < this.carCount; i1++) {
                switch (this.carStates[i1]) {
                case 1: {
                    int i2 = 0;
                    // The car at carAhead takes followPercent percent of the player's speed.
                    // Other cars cruise at the pace within 40960 of their target, drop to 80% of
                    // it when ahead, and accelerate when behind.
                    if (i1 != this.carAhead) {
                        boolean bool = (paceLine
                                + this.paceOffsets[i1] - 40960
                                <= this.positions[i1][1])
                                && (this.positions[i1][1] <= paceLine
                                + this.paceOffsets[i1]
                                + 40960);
                        if (!bool) {
                            if (this.positions[i1][1] >= paceLine
                                    + this.paceOffsets[i1]) {
                                if (this.positions[i1][1] > paceLine
                                        + this.paceOffsets[i1]) {
                                    this.carSpeeds[i1] = 80 * paceSpeed / 100;
                                }
                            } else {
                                // Each speed level removes 585/4096, about 14%, of the
                                // acceleration; level 2 leaves 2926 of 4096.
                                int i3 = 4096 - 585 * speedLevel(this.carSpeeds[i1]);
                                i2 = AnimSprite.mul(this.baseSpeeds[i1], i3);
                            }
                        } else {
                            this.carSpeeds[i1] = paceSpeed;
                        }
                    } else {
                        this.carSpeeds[i1] = (this.followPercent
                                * this.carSpeeds[0] / 100);
                    }
                    this.carSpeeds[i1] += i2 * 150 / 1000;
                    // No opponent speed ever exceeds its cap in speedCaps.
                    if (this.carSpeeds[i1] > this.speedCaps[i1]) {
                        this.carSpeeds[i1] = this.speedCaps[i1];
                    }
                    this.positions[i1][1] += this.carSpeeds[i1] * 150 / 1000;
                    // A car less than 221184 ahead of the player switches to state 2. A car
                    // between 20480 and 81920 behind switches to state 3.
                    if ((this.positions[i1][1] - this.positions[0][1] < 221184)
                            && (this.positions[i1][1] > this.positions[0][1])) {
                        setCarState(2, i1);
                    }
                    if ((this.positions[0][1]
                            - this.positions[i1][1] < 81920)
                            && (this.positions[i1][1] < this.positions[0][1]
                            - 20480)) {

                        setCarState(3, i1);
                    }
                    break;
                }
                case 2: {
                    // closeCars counts the state-2 cars handled so far this frame. Only the
                    // first four keep accelerating, and the rest lose 8192 before scaling.
                    this.closeCars += 1;
                    int i2;
                    if (this.closeCars < 5) {
                        i2 = 4096 - 585 * speedLevel(this.carSpeeds[i1]);
                        i2 = AnimSprite.mul(this.baseSpeeds[i1], i2);
                    } else {
                        i2 = -8192;
                    }
                    this.carSpeeds[i1] += i2 * 150 / 1000;
                    if (this.carSpeeds[i1] > this.speedCaps[i1]) {
                        this.carSpeeds[i1] = this.speedCaps[i1];
                    }
                    // The floor of 20480 keeps a state-2 car from stopping.
                    if (this.carSpeeds[i1] < 20480) {
                        this.carSpeeds[i1] = 20480;
                    }
                    int step = this.carSpeeds[i1] * 150 / 1000;
                    this.positions[i1][1] += step;
                    clampLateral(i1, 214, true);
                    // Angles ease back to zero by 368 per frame without overshooting.
                    if (this.angles[i1] > 0) {
                        this.angles[i1] -= 368;
                        if (this.angles[i1] < 0) {
                            this.angles[i1] = 0;
                        }
                    } else if (this.angles[i1] < 0) {
                        this.angles[i1] += 368;
                        if (this.angles[i1] > 0) {
                            this.angles[i1] = 0;
                        }
                    }
                    if (this.positions[i1][1]
                            - this.positions[0][1] >= 221184) {
                        setCarState(1, i1);
                    }
                    if (this.positions[i1][1] < this.positions[0][1]
                            - 20480) {

                        if (i1 == this.lastCarBehind) {
                            this.animPhase = 5;
                        }
                        setCarState(3, i1);
                    }
                    this.carSprites[i1].setAnimation(scaleBucket(this.angles[i1]),
                            1, 0, true);
                    break;
                }
                case 3: {
                    int step = this.carSpeeds[i1] * 150 / 1000;
                    this.positions[i1][1] += step;
                    if (this.positions[i1][1] >= this.positions[0][1]
                            - 20480) {
                        int i3;
                        // This predicts the player's lateral position the same way updatePlayer
                        // moves it. The speed guard avoids dividing by zero.
                        if (this.carSpeeds[0] > 0) {
                            i3 = 1 + this.topSpeed / (this.carSpeeds[0] << 1);
                            i3 = this.positions[0][0] + AnimSprite.mul(
                                    i3 * this.cameraZ,
                                    AnimSprite.sin(this.angles[0]));
                        } else {
                            i3 = this.positions[0][0];
                        }
                        // The returning car is placed 32768 from that point, toward the other side
                        // of zero.
                        if (i3 > 0) {
                            this.positions[i1][0] = (i3 - 32768);
                        } else {
                            this.positions[i1][0] = (i3 + 32768);
                        }
                        setCarState(2, i1);
                    }
                    if (this.positions[0][1]
                            - this.positions[i1][1] > 81920) {
                        setCarState(1, i1);
                    }
                    break;
                }
                case 4: {
                    // State 4 loses 18432 per frame down to 65536 while drifting sideways along
                    // its angle.
                    this.carSpeeds[i1] += -18432;
                    if (this.carSpeeds[i1] < 65536) {
                        this.carSpeeds[i1] = 65536;
                    }
                    int step = this.carSpeeds[i1] * 150 / 1000;
                    this.positions[i1][0] += AnimSprite.mul(
                            AnimSprite.sin(this.angles[i1]), step);

                    clampLateral(i1, 214, false);
                    this.positions[i1][1] += step;
                    if (this.positions[i1][1]
                            < this.positions[0][1] - 20480) {

                        setCarState(3, i1);
                    }
                    this.carSprites[i1].setAnimation(scaleBucket(this.angles[i1]),
                            1, 0, true);
                    break;
                }
                default:
                    break;
                }
            }
            for (int i1 = 1; i1 < this.carCount; i1++) {
                this.carSprites[i1].update();
            }
        } else {
            for (i = 1; i < this.carCount; i++) {
                // Outside racing, cars ahead of the player gain 6144 per frame (40960*150/1000)
                // and cars behind lose 15360. Speeds stay between 65536 and the speedCaps cap.
                j = this.positions[i][1] > this.positions[0][1] ? 40960 : -102400;
                j = j * 150 / 1000;
                this.carSpeeds[i] += j;
                if (this.carSpeeds[i] < 65536) {
                    this.carSpeeds[i] = 65536;
                }
                if (this.carSpeeds[i] > this.speedCaps[i]) {
                    this.carSpeeds[i] = this.speedCaps[i];
                }
                clampAngle(i, 107);
                j = this.carSpeeds[i] * 150 / 1000;
                this.positions[i][1] += j;
                if (this.positions[i][1] >= this.positions[0][1]) {
                    // Only cars level with or ahead of the player get a new sprite. curves at the
                    // current index picks 3 when negative, 6 when positive, else 1.
                    int k = this.curves[currentCategory()];
                    int l = 1;
                    if (k < 0) {
                        l = 3;
                    } else if (k > 0) {
                        l = 6;
                    }
                    this.carSprites[i].setAnimation(l, 1, 0, true);
                    this.carSprites[i].update();
                }
            }
        }
    }

    /**
     * Advances the player's car one frame: speed limit for the current
     * surface, acceleration or braking, steering input and the matching
     * sprite animation.
     */
    private void updatePlayer() {
        // i is the speed limit for the current direction; direction 0 uses topSpeed.
        int i = this.topSpeed;
        switch (surfaceType()) {
        case 0:
            i = this.topSpeed;
            break;
        case 1:
            i = 94208;
            break;
        case 2:
            i = 65536;
            break;
        case 3:
            i = 139264;
            break;
        case 4:
            i = 245760;
            break;
        default:
            break;
        }
        int j = 0;
        int k = 0;
        int steer = 0;
        if (!this.paused && !anyHeld(65792)) {
            // Once boostActive is set and soundEnabled is true, acceleration continues with no key
            // held.
            if ((anyHeld(32772))
                    || ((globalCheat) && (this.boostActive))) {

                this.boostActive = true;
                int l = 4096 - 585 * this.speedIndex;
                k = AnimSprite.mul(this.baseAccel, l);
            }
        } else {
            // In this branch, a nearly straight car (angle within ±107) during the race sets j =
            // 2, which drives the animState 4 and 5 sequence below.
            if ((this.angles[0] >= -107)
                    && (this.angles[0] <= 107)
                    && (this.raceState == 1)) {

                j = 2;
            }
            if (this.raceState == 1) {
                k = this.brakeAccel;
            } else if (this.carSpeeds[0] > 65536) {
                // Outside the race the car slows by 40960 before scaling until it reaches 65536,
                // then is held at 65536.
                k = -40960;
            } else {
                this.carSpeeds[0] = 65536;
            }
        }
        int n;
        int i1;
        // sharp turns at speed cost acceleration
        if ((this.carSpeeds[0] > 122880)
                && (((n = this.angles[0] > 0 ? this.angles[0] : -this.angles[0]) > 107)
                && ((i1 = (n - 107) / 214) > 0))) {

            // n and i1 are assigned inside the condition, so they hold values only above speed
            // 122880. i1 is at least 1 here, so turnDrag[0] is never used. An angle of 535 gives
            // (535-107)/214 = 2.
            k -= turnDrag[i1];
        }
        // Rates are scaled by 150/1000 to a per-frame change, matching the 150 added to timers
        // each frame; 65536 becomes 9830.
        k = k * 150 / 1000;
        // When this frame's change would reach the limit i, the step is replaced. A speed below
        // the limit lands exactly on it, and a speed above it drops by at most brake*150/1000 per
        // frame. For example, limit 65536, speed 100000 and brake -40960 give room -34464 and a
        // step of -6144, so the speed falls gradually.
        if (this.carSpeeds[0] + k >= i) {
            int room = i - this.carSpeeds[0];
            int brake = this.brakeAccel;
            if (onCrashSurface()) {
                brake = -122880;
            } else {
                boolean bool = false;
                if (surfaceType() == 1) {
                    bool = true;
                }
                if (bool) {
                    brake = -40960;
                } else if (surfaceType() == 3) {
                    brake = -20480;
                }
            }
            k = brake * 150 / 1000;
            if (room >= k) {
                k = room;
            }
        }
        this.carSpeeds[0] += k;
        if (this.carSpeeds[0] < 0) {
            this.carSpeeds[0] = 0;
        }
        // cameraZ is the forward distance per frame, added to positions[0][1] in updateCarPhysics.
        this.cameraZ = (this.carSpeeds[0] * 150 / 1000);
        if (this.carSpeeds[0] > 0) {
            int i2 = this.angles[0] >= 0 ? this.angles[0] : -this.angles[0];
            int i3 = (i2 - 107) / 214;
            boolean bool = false;
            if (anyHeld(131088)) {
                bool = true;
            }
            boolean bool2 = false;
            if (anyHeld(262208)) {
                bool2 = true;
            }
            steer = (bool ? -1 : 0) + (bool2 ? 1 : 0);
            if (steer != 0) {
                // Steering further outward needs a speed of at least steerSpeeds[i3], while
                // steering back toward zero is always allowed. Java division truncates toward
                // zero, so any absolute angle below 321 gives i3 = 0, and i3 is never negative
                // here.
                if (((i3 >= 0) && (this.carSpeeds[0] >= steerSpeeds[i3])) || (this.angles[0] * steer < 0)) {

                    if (steer * this.angles[0] > 0) {
                        this.boostTimer = 0;
                    }
                    if (steer < 0) {
                        this.angles[0] -= 368;
                    } else {
                        this.angles[0] += 368;
                    }
                    clampAngle(0, 107);
                    if (j == 2) {
                        this.animState = 0;
                        j = 0;
                    }
                }
            } else if (this.boostTimer > 310) {
                // no steering input: straighten the car out
                if (this.angles[0] > 0) {
                    this.angles[0] -= 368;
                    if (this.angles[0] < 0) {
                        this.angles[0] = 0;
                    }
                } else if (this.angles[0] < 0) {
                    this.angles[0] += 368;
                    if (this.angles[0] > 0) {
                        this.angles[0] = 0;
                    }
                }
                setSteerShift(0);
            } else {
                // Without steering input the car keeps its angle until boostTimer passes 310.
                // After a reset to 0 that takes three frames (150, 300, 450), so straightening
                // starts on the fourth.
                this.boostTimer += 150;
            }
            // Lateral movement grows at low speed by the factor 1 + topSpeed/(2*speed). Speed is
            // positive here, so there is no division by zero.
            i2 = 1 + this.topSpeed / (this.carSpeeds[0] << 1);
            this.positions[0][0] += AnimSprite.mul(i2 * this.cameraZ,
                    AnimSprite.sin(this.angles[0]));

        }
        // animPhase 0 becomes 2 once the player's x is within 4096 of the carBehind car's x.
        if ((this.animPhase == 0)
                && (this.positions[0][0] > this.positions[this.carBehind][0]
                - 4096) && (this.positions[0][0]
                < this.positions[this.carBehind][0] + 4096)) {
            this.animPhase = 2;
        }
        switch (j) {
        case 0:
            switch (this.animState) {
            case 0:
                if ((this.carSprites[0].getState()[9] != -1) && (this.carSprites[0].getState()[9] != -1) && (this.carSprites[0].getState()[9] != -1)) {
                    int i2 = scaleBucket(this.angles[0]);
                    this.carSprites[0].setAnimation(i2, 1, 0, true);
                }
                break;
            case 1:
            case 2:
                this.carSprites[0].setAnimation(-1, 0, 0, true);
                setShakeY(0);
                this.animState = 0;
                break;
            case 4:
            case 5:
                this.animState = 0;
                break;
            default:
                break;
            }
            break;
        case 1:
            this.angles[0] = 0;
            switch (this.animState) {
            case 0:
                this.carSprites[0].setAnimation(-1, 0, 0, true);
                this.animState = 1;
                break;
            case 1:
                this.carSprites[0].setAnimation(-1, 1, 0, false);
                this.animState = 2;
                break;
            case 2:
                if (this.carSpeeds[0] > 94208) {
                    setShakeY(3686);
                }
                break;
            default:
                break;
            }
            break;
        case 2:
            this.angles[0] = 0;
            switch (this.animState) {
            case 0:
                this.animState = 4;
                break;
            case 4:
                this.carSprites[0].setAnimation(9, 1, 0, false);
                this.animState = 5;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        if ((this.carStates[0] == 3) && (steer != 0)) {
            i1 = this.angles[0] > 0 ? 1 : -1;
            // The direction is the angle's sign plus angle/357, in steps of 16384: angle 368 gives
            // 32768 and angle -200 gives -16384.
            setSteerShift((i1 + this.angles[0] / 357) * 16384);
        }
        this.carSprites[0].update();
    }

    /**
     * Runs the player's car state for one frame, updates the camera sway
     * and checks whether a lap line was crossed; dt is the current race time.
     */
    protected final void updateCarPhysics(int dt) {
        if (this.raceState == 0) {
            return;
        }

        int i;
        int j;
        // This is the player's position before this frame's move, saved as updateOpponents saves the
        // opponents'.
        this.prevPositions[0][0] = this.positions[0][0];
        this.prevPositions[0][1] = this.positions[0][1];
        int state = this.carStates[0];
        switch (state) {
        case 1:
            j = 0;
            if ((anyHeld(65792))) {
                j = this.brakeAccel;
            } else if ((anyHeld(32772))
                    || ((globalCheat) && (this.boostActive))) {

                this.boostActive = true;
                j = this.baseAccel;
                i = 585 * this.speedIndex;
                j -= AnimSprite.mul(this.baseAccel, i);
            } else if ((anyHeld(16416))) {
                this.boostActive = true;
                j = this.baseAccel;
            }
            this.carSpeeds[0] += j * 150 / 1000;
            if (this.carSpeeds[0] < 0) {
                this.carSpeeds[0] = 0;
            }
            this.cameraZ = (this.carSpeeds[0] * 150 / 1000);
            if (this.carSpeeds[0] > 0) {
                setPlayerState(2);
            }
            this.carSprites[0].update();
            break;
        case 6:
            this.carSpeeds[0] -= 6144;
            if (this.carSpeeds[0] < 65536) {
                this.carSpeeds[0] = 65536;
            }
            this.cameraZ = (this.carSpeeds[0] * 150 / 1000);
            AnimSprite carSprite = carSprites[0];
            int[] ai = carSprite.getState();
            // i is one less than the frame-data entry for sequence ai[9]. The branch runs once
            // ai[11] equals it.
            i = carSprite.getFrameData()[(AnimSprite.frameOffset(carSprite.getFrameData()))
                    + (ai[9] << 1) + 1] - 1;
            if (ai[11] == i) {
                // paused keeps updatePlayer from taking the acceleration branch.
                this.paused = true;
                this.carSprites[0].setAnimation(1, 1, 0, false);
                i = this.curvePush(this.cameraZ);
                if (i != 0) {
                    if (this.carSpeeds[0] == 0) {
                        setPlayerState(1);
                    } else {
                        setPlayerState(4);
                    }
                } else {
                    setCurveShift(0);
                    this.driftAngle = 0;
                    setPlayerState(3);
                }
            }
            this.carSprites[0].update();
            break;
        case 5:
            // fallTime gains 150 per frame, so the reset comes after 21 frames (3150).
            this.fallTime += 150;
            if (this.fallTime > 3000) {
                this.positions[0][0] = 0;
                reset();
                setPlayerState(1);
            }
            if (carSprites[0].getFlags()[2]) {
                this.carSprites[0].setAnimation(1, 0, 0, true);
            }
            // cameraZ shrinks to 3276/4096, about 80%, each frame.
            this.cameraZ = AnimSprite.mul(this.cameraZ, 3276);
            this.carSprites[0].update();
            break;
        case 3:
            updatePlayer();
            if (this.raceState == 1) {
                i = curvePush(this.cameraZ);
                this.positions[0][0] -= i;
                if (i == 0) {
                    if (this.carSpeeds[0] == 0) {
                        setPlayerState(1);
                    }
                } else {
                    adjustOffset(i);
                    setPlayerState(4);
                }
            }
            break;
        case 4:
            updatePlayer();
            i = curvePush(this.cameraZ);
            int i2 = currentCategory();
            if (i2 != this.driftSection) {
                this.driftSection = i2;
                this.driftStart = GameMidlet.getCanvas().totalTime;
            }
            int k = 307200;
            this.driftAngle = this.currentAngle;
            // Speed, capped at 307200, picks a driftTable entry in buckets of width m, offset by
            // half a bucket. With 10 entries m is 30720: speed 100000 gives (100000-15360)/30720 =
            // 2, and the cap gives 9, the last entry.
            int m = k / driftTable.length, m2 = m / 2;
            if (this.carSpeeds[0] < k) {
                k = this.carSpeeds[0];
            }
            int i1;
            if (k >= m) {
                i1 = (k - m2) / m;
            } else {
                i1 = 0;
            }
            int s = driftTable[i1];
            i1 = this.driftAngle < 0 ? -1 : 1;
            // sin(driftAngle) scales the drift s by up to ±1 in 4096 units, and the sign of
            // driftAngle sets its direction.
            s = (s + (i1 * s * AnimSprite.sin(this.driftAngle) >> 12)) * i1;
            i2 = GameMidlet.getCanvas().totalTime - this.driftStart;
            if (i2 > 1500) {
                i2 = 1500;
            }
            // The drift ramps in over 1500 units of totalTime after the current index changes, so
            // 750 gives half.
            i1 = s * i2 / 1500;
            if (this.carSpeeds[0] > 0) {
                this.positions[0][0] += -i - i1;
            }
            if (this.lastSteer != i) {
                // adjustOffset runs only when the value changes sign, not on every change.
                if (this.lastSteer * i < 0) {
                    adjustOffset(i);
                }
                this.lastSteer = i;
            }
            if (i != 0) {
                if (this.carSpeeds[0] == 0) {
                    setPlayerState(1);
                }
            } else {
                setCurveShift(0);
                this.driftAngle = 0;
                setPlayerState(3);
            }
            break;
        default:
            break;
        }
        if ((this.carStates[0] != 5)
                && (this.raceState == 1)) {
            i = 0;
            switch (surfaceType()) {
            case 1:
                if (this.cameraX2 != 2) {
                    this.cameraX2 = 2;
                }
                i = 204;
                break;
            case 2:
                if (this.cameraX2 != 1) {
                    this.cameraX2 = 1;
                }
                i = 204;
                break;
            case 3:
                this.cameraX2 = 0;
                i = 204;
                break;
            case 4:
                this.cameraX2 = 0;
                i = 204;
                break;
            default:
                this.cameraX2 = 0;
            }
            if (this.carSpeeds[0] == 0) {
                i = 0;
            }
            // The camera sway alternates. Below 136 in size it is set to 204; at 136 or beyond it
            // flips sign at 3276/4096, giving roughly 204, -163, 130, then 204 again.
            if (i != 0) {
                if ((this.cameraY <= -136) || (this.cameraY >= 136)) {
                    this.cameraY = AnimSprite.mul(this.cameraY, -3276);
                } else {
                    this.cameraY = i;
                }
            } else {
                this.cameraY = 0;
            }
            if ((this.carSpeeds[0] == 0) && (this.cameraX2 != 0)) {
                this.cameraX2 = 0;
            }
            if (onCrashSurface()) {
                // crashTimer gains 150 per frame while onCrashSurface holds and restarts at 0
                // otherwise. After 6 frames (900), a car faster than 153600 enters phase 5.
                this.crashTimer += 150;
                if (this.crashTimer > 800) {
                    if (this.carSpeeds[0] > 153600) {
                        setPlayerState(5);
                        this.carSprites[0].update();
                    }
                }
            } else {
                this.crashTimer = 0;
            }
        }
        // The lateral position stays within ±49152.
        if (this.positions[0][0] > 49152) {
            this.positions[0][0] = 49152;
        } else if (this.positions[0][0] < -49152) {
            this.positions[0][0] = -49152;
        }
        if (state != 0) {
            this.speedIndex = speedLevel(this.carSpeeds[0]);
        }
        i = this.positions[0][1];
        this.positions[0][1] += this.cameraZ;
        // crossed the next lap line
        if ((i <= (this.lapsDone + 2) * this.trackLength) && (this.positions[0][1] > (this.lapsDone + 2) * this.trackLength)) {

            // A crossing with lapsDone negative only advances the count. gameMode 1 keeps the best
            // split since the previous crossing (lapStartTime), and other modes keep the best total time.
            // A bestLap of 0 means none yet.
            if (this.lapsDone >= 0) {
                j = this.bestLap;
                this.shownBestLap = this.bestLap;
                if (this.bestLap != 0) {
                    if (this.gameMode != 1) {
                        this.bestLap = Math.min(this.bestLap, dt);
                    } else {
                        this.bestLap = Math.min(this.bestLap, dt - this.lapStartTime);
                    }
                } else {
                    this.bestLap = dt;
                }
                this.lapStartTime = dt;


                // A better or first time adds 75 to lapRecord. In gameMode 2 only a time under
                // targetTimes[0] sets redraw flag 1; other modes set it and copy splitTimes into
                // lapHistory.
                if ((j > this.bestLap)
                        || ((j == 0)
                        && (this.bestLap != 0))) {

                    if (this.gameMode != 2) {
                        flagRedraw(1);
                        for (int i2 = 0; i2 < 4; i2++) {
                            this.lapHistory[this.trackIndex][i2] = this.splitTimes[i2];
                        }
                    } else {
                        if (this.bestLap < targetTimes[0]) {
                            flagRedraw(1);
                        }
                    }
                    this.lapRecord += 75;
                }
            }
            this.lapsDone += 1;
            if (this.lapsDone == 1) {
                // After the first crossing every opponent takes baseAccel as its acceleration.
                for (int i2 = 1; i2 < this.carCount; i2++) {
                    this.baseSpeeds[i2] = this.baseAccel;
                }
            }
            if (this.lapsDone > 0) {
                onEvent(6, 0, 0);
            }
            if (this.gameMode != 1) {
                if (this.lapsDone > 0) {
                    flagRedraw(16);
                    showMessage(getCharString(131282), 4000, new char[][]{ Integer.toString(rankForBestLap() + 1).toCharArray(), Integer.toString(10).toCharArray() }, 0);
                }
                this.raceTime = 0;
                // Outside gameMode 1, an ended race moves to state 12 and raceState 3.
                if (this.ended) {
                    advanceState(12);
                    this.raceState = 3;
                }
            }
        }
    }

    /**
     * Records the results of a finished race: points per car, win counts and
     * best lap times, then saves and moves on to the next screen.
     */
    protected void recordResults() {
        stopMusic();
        if ((this.championship) && (this.gameMode == 1)) {
            sortStandings(true);
            // For each i from 0 to 9, placePoints[i] is added to a car's riderPoints entry. The player's
            // entry is playerSlot, and the others are found through carRiders.
            for (int i = 0; i < 10; i++) {
                int j = carAtPlace(i, false);
                if (j == -1) {
                    j = gridPlace(i);
                }
                int k = i != this.places[0] ? carRiders[j] : this.riderIndex;
                this.riderPoints[k] = ((short) (this.riderPoints[k] + this.placePoints[i]));
            }
            this.seasonOver = true;
            // The first three results are not copied to blockData; from the fourth on, the first
            // 18 riderPoints entries are.
            if (this.seasonRound < 3) {
                this.seasonOver = false;
                this.seasonRound += 1;
            }
            if (this.seasonOver) {
                this.blockData = new short[18];
                if (playerStanding() == 0) {
                    this.cleanLaps += 1;
                }
                java.lang.System.arraycopy(this.riderPoints, 0, this.blockData, 0, 18);
            }
        }
        if ((this.gameMode == 1) && (this.places[0] == 0)) {
            this.raceWins[this.trackIndex] += 1;
            this.errorWidth += 1;
        }
        if ((this.gameMode == 2) && (rankForBestLap() == 0)) {
            this.trialWins[this.trackIndex] += 1;
            this.firstPlaceCount += 1;
        }
        if (this.gameMode == 2) {
            this.bestCar = this.trackIndex;
        }
        // 0 marks an unset best time, so any time replaces it; otherwise only a lower time does.
        if ((this.gameMode == 1) && ((this.raceBestLaps[this.trackIndex] > this.bestLap) || (this.raceBestLaps[this.trackIndex] == 0))) {
            this.raceBestLaps[this.trackIndex] = this.bestLap;
        }
        if ((this.gameMode == 2) && ((this.trialBestLaps[this.trackIndex] > this.bestLap) || (this.trialBestLaps[this.trackIndex] == 0))) {
            this.trialBestLaps[this.trackIndex] = this.bestLap;
        }
        // Progress is saved before the next screen: gameMode 1 goes to 11 and gameMode 2 to 2.
        saveProgress(1);
        if (this.gameMode == 1) {
            pushHistory(11);
            return;
        }
        if (this.gameMode == 2) {
            pushHistory(2);
        }
    }

    /** Main loop */
    public final void run()
    {
        // 帧数计算所需参数
        int frameCount = 0;

        // 初始化
        initBuffers();

        // 开始计时
        this.lastTickTime = System.currentTimeMillis();
        // Start of the current one-second window for the frame count.
        long fpsTime = System.currentTimeMillis();

        // 主 Loop
        while(this.running)
        {
            // 处理命令
            if(this.enteredCode != -1)
            {
                if(this.enteredCode == 0)
                {
                    // 切换帧数显示
                    this.hints[0] = (this.hints[0] == null) ? "N/A".toCharArray() : null;
                }
                else if(this.enteredCode == 1)
                {
                    // 切换内存显示
                    char[] memText = (this.hints[2] == null) ? "N/A".toCharArray() : null;
                    // Both memory lines share one toggled value. The refresh below tests only
                    // hints[2] and then writes both.
                    this.hints[1] = memText;
                    this.hints[2] = memText;
                }
                else
                {
                    // Any other value is looked up in codeList by position, so reordering the
                    // addCode calls in step 1 changes which code a number triggers. enteredCode
                    // must be below codeList.size().
                    String code = (String) this.codeList.elementAt(this.enteredCode);

                    // "#3000", and registered codes with no branch here such as "#2264" and
                    // "#8740" to "#8749", do nothing.
                    if(code.equals("#3000"))
                    {
                        // 无作用
                    }
                    else if(code.equals("#1983"))
                    {
                        // These two codes act only while mode is 9.
                        if(this.mode == 9)
                            onEvent(0, 0, 0);
                    }
                    else if(code.equals("#1989"))
                    {
                        if(this.mode == 9)
                        {
                            // raceTime is set before the event and afterwards keeps growing by
                            // the frame length in mode 9.
                            this.raceTime = 359000;
                            onEvent(0, 0, 0);
                        }
                    }
                    else if(code.equals("#7469"))
                    {
                        this.cheatOn = !this.cheatOn;
                    }
                    else if(code.equals("#6736"))
                    {
                        this.seasonRound = 3;
                    }
                    else if(code.equals("#8463"))
                    {
                        this.raceTime = 359000;
                    }
                    else if(code.equals("#2345"))
                    {
                        globalCheat = !globalCheat;
                    }
                    else if(code.equals("#9668"))
                    {
                        this.riderChoiceOn = !this.riderChoiceOn;
                    }
                }

                // 将当前指令设为 "无效"
                this.enteredCode = -1;
            }

            // 刷新按键缓冲
            synchronized(this.keyLock)
            {
                // The snapshot of all 23 key states is taken under keyLock so the frame logic
                // reads a stable copy while keyEvents keeps changing. Both arrays need at least
                // 23 entries.
                System.arraycopy(this.keyEvents, 0, this.keyStates, 0, 23);

                for(int key = 0; key < 23; key++)
                {
                    // A copied state of 3 or 7 is cleared, so it reaches the logic for exactly one
                    // frame. Any other nonzero state gains bit 4, so on the next copy it shows as
                    // carried over from an earlier frame. For example, 1 becomes 5 and 2 becomes
                    // 6.
                    if(this.keyEvents[key] == 7 || this.keyEvents[key] == 3)
                    {
                        this.keyEvents[key] = 0;
                    }
                    else if(this.keyEvents[key] != 0)
                    {
                        this.keyEvents[key] |= 4;
                    }
                }
            }

            // 同步逻辑
            synchronized(this.lock)
            {
                // delta is the length of the previous frame. On the first frame one of the stamps
                // is still 0, so the frame period of 150 ms is assumed instead.
                long delta = this.frameTime - this.prevFrameTime;

                // 若开局
                if(this.prevFrameTime == 0L || this.frameTime == 0L)
                    delta = 150;

                // Frame gaps are short enough to fit in an int.
                int frameDelta = (int) delta;
                this.totalTime += frameDelta;
                this.prevFrameTime = this.frameTime;
                this.frameTime = System.currentTimeMillis();

                try
                {
                    // 若存在加载步骤 (每帧最多执行 100ms)
                    if(this.loadRemaining > 0)
                    {
                        // Steps run back to back until 100 ms have passed since this point. The
                        // do-while always runs at least one step, so a slow step can overrun the
                        // budget.
                        long loadStart = System.currentTimeMillis();

                        do
                        {
                            // The switch is keyed by step id, not by position, so the source order
                            // of the cases does not matter.
                            int step = this.loadSteps[this.loadStepIndex];

                            switch(step)
                            {
                                case 0:
                                {
                                    try
                                    {
                                        // Layout of the language file: a short count, then count /
                                        // 2 pairs of UTF strings (name, code). The first two
                                        // characters of each code go to langCode at lang * 2.
                                        // A count of 8 gives 4 names and 8 code characters. A code
                                        // shorter than two characters throws and leaves the
                                        // remaining names null.
                                        DataInputStream stream = AnimSprite.openResource("/langs.utf8");

                                        try
                                        {
                                            short count = stream.readShort();
                                            this.languageNames = new char[count / 2][];
                                            this.langCode = new char[count];

                                            for(int lang = 0; lang < this.languageNames.length; lang++)
                                            {
                                                this.languageNames[lang] = stream.readUTF().toCharArray();
                                                System.arraycopy(stream.readUTF().toCharArray(), 0, this.langCode, lang << 1, 2);
                                            }
                                        }
                                        finally
                                        {
                                            stream.close();
                                        }
                                    }
                                    catch(Exception _ex)
                                    {
                                    }

                                    // This runs even when the language file could not be read.
                                    loadTextBank(0);
                                } break;

                                case 1:
                                {
                                    // This is null when the application property is not defined.
                                    this.demoMode = ((MIDlet) GameMidlet.getInstance()).getAppProperty("UNITYDEMOMODE");
                                    long seed = System.currentTimeMillis();

                                    // The Random object is created once and then reseeded with the
                                    // current time on each pass through this step.
                                    if(AnimSprite.random == null)
                                        AnimSprite.random = new Random(0L);

                                    AnimSprite.random.setSeed(seed);
                                    this.board = new AnimSprite(false);
                                    this.scrollSlot = -1;
                                    this.scrollSlots = new short[40];
                                    this.playerName = new char[0];
                                    setSoundEnabled(false);
                                    // Registration order fixes each code's index in codeList.
                                    addCode("#3000");
                                    addCode("#8463");
                                    addCode("#1983");
                                    addCode("#1989");
                                    addCode("#7469");
                                    addCode("#6736");
                                    addCode("#2264");
                                    addCode("#2345");
                                    addCode("#8740");
                                    addCode("#8741");
                                    addCode("#8742");
                                    addCode("#8743");
                                    addCode("#8744");
                                    addCode("#8745");
                                    addCode("#8746");
                                    addCode("#8747");
                                    addCode("#8748");
                                    addCode("#8749");
                                    addCode("#9668");
                                    this.langIndex = -1;
                                    // One font object of id 72 serves the menu, title, text, HUD
                                    // and label roles. These ids match the ones registered in step
                                    // 33.
                                    this.menuFont = new AnimSprite(72, false);
                                    this.fontSet = this.menuFont;
                                    this.digitFont = new AnimSprite(41, false);
                                    this.carLabelFont = this.menuFont;
                                    this.itemFont = this.menuFont;
                                    this.detailFont = this.itemFont;
                                    this.hudFont = this.menuFont;
                                    // topBarHeight is the label line height plus 2, and step 26
                                    // puts labelY at half of it. A height of 10 gives 12 and
                                    // labelY 6.
                                    this.topBarHeight = this.hudFont.getHeight() + 2;
                                } break;

                                case 2:
                                {
                                    this.splashImage = AnimSprite.loadImage("/splash.png");
                                    this.delayTicks = 10;
                                } break;

                                case 4:
                                {
                                    loadTextBank(1);
                                    AnimSprite.initialize();
                                } break;

                                case 3:
                                {
                                    // 每两项为一组: 文件, 类型
                                    String[] soundFiles = {"/menu.ott", "application/vnd.nokia.ringing-tone", "", "",
                                            "/win.ott", "application/vnd.nokia.ringing-tone", "", "", "", "", "", "",
                                            "/tune2.ott", "audio/midi", "", "", "", ""};
                                    // The pairs give nine slots. Only slots 0, 2 and 6 name a
                                    // file, so the rest stay null with soundData 0.
                                    int soundCount = soundFiles.length / 2;
                                    this.sounds = new Sound[soundCount];
                                    this.soundData = new byte[soundCount];
                                    this.currentSound = -1;
                                    this.controlState = 0;

                                    for(int file = 0; file < soundFiles.length; file += 2)
                                    {
                                        if(soundFiles[file] != "" && this.sounds[file / 2] == null)
                                        {
                                            int slot = file / 2;
                                            byte[] data = AnimSprite.loadBytes(soundFiles[file]);

                                            if(data != null)
                                            {
                                                // A file that fails to load leaves its slot null and
                                                // soundData 0.
                                                this.sounds[slot] = new Sound(data, 1);
                                                this.soundData[slot] = 1;
                                            }
                                        }
                                    }
                                } break;

                                case 5:
                                {
                                    // Memory is collected before the larger stage 2 load.
                                    System.gc();
                                    loadTextBank(2);
                                } break;

                                case 6:
                                {
                                    // Only gameMode 1 fills the field with 10 cars. Every other
                                    // mode has just the player.
                                    this.carCount = (this.gameMode != 1) ? 1 : 10;
                                    this.carStates = new int[this.carCount];
                                    this.positions = new int[this.carCount][2];
                                    this.prevPositions = new int[this.carCount][2];
                                    this.angles = new int[this.carCount];
                                    this.carSpeeds = new int[this.carCount];
                                    this.baseSpeeds = new int[this.carCount];
                                    this.speedCaps = new int[this.carCount];
                                    this.places = new short[this.carCount];
                                    paceOffsets = new int[this.carCount];
                                    // Lane slots are always 18, whatever carCount is.
                                    carRiders = new int[18];

                                    // 玩家位于第 0 位, 其余顺延
                                    for(int slot = 0; slot < 18; slot++)
                                    {
                                        // The player's car moves to lane slot 0, entries before
                                        // playerSlot shift up by one, and entries after it keep
                                        // their index. With playerSlot 3, carOrder[3] goes to slot
                                        // 0, carOrder[0..2] go to slots 1..3, and carOrder[4..17]
                                        // stay put. carOrder needs 18 entries and playerSlot must
                                        // be 0..17.
                                        if(slot == playerSlot)
                                            carRiders[0] = this.carOrder[playerSlot];
                                        else if(slot < playerSlot)
                                            carRiders[slot + 1] = this.carOrder[slot];
                                        else
                                            carRiders[slot] = this.carOrder[slot];
                                    }

                                    loadBikes(step);
                                } break;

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
                                {
                                    loadBikes(step);
                                } break;

                                case 19:
                                {
                                    resetRace();
                                    // trackLength is summed again in step 20, so this reset has to
                                    // run before each track load.
                                    this.trackLength = 0;
                                    this.entries = new int[200];
                                    AnimSprite.slots = new int[15][];

                                    for(int slot = 0; slot < AnimSprite.slots.length; slot++)
                                        AnimSprite.slots[slot] = new int[3];

                                    // Fifteen slots of three ints each, with slotIndex starting at
                                    // the last slot.
                                    AnimSprite.slotIndex = AnimSprite.slots.length - 1;
                                } break;

                                case 20:
                                {
                                    // trackIndex is 0 to 3 from the selector screen and picks one
                                    // of the first four track types.
                                    short trackType = trackTypes[this.trackIndex];

                                    try
                                    {
                                        String trackFile;

                                        // Only track types 1, 5, 7 and 10 name a track file. Any
                                        // other type gives a null name, and any resulting
                                        // exception is swallowed by the catch below.
                                        if(trackType == 1)
                                            trackFile = "?04?";
                                        else if(trackType == 5)
                                            trackFile = "?05?";
                                        else if(trackType == 7)
                                            trackFile = "?06?";
                                        else if(trackType == 10)
                                            trackFile = "?07?";
                                        else
                                            trackFile = null;

                                        DataInputStream stream = AnimSprite.openResource(trackFile);

                                        try
                                        {
                                            // Track file layout, in order: section count and
                                            // section bytes; a counted block of bytes that is
                                            // skipped; categories of five fields each; furniture
                                            // records; grid spacing and side; events; palette ints;
                                            // exactly 17 ints; one byte, one boolean and a counted
                                            // int block that are skipped; and counted extra
                                            // parameters. The reader must keep this order.
                                            int sectionCount = stream.readUnsignedByte();
                                            this.trackSections = new byte[sectionCount];

                                            for(int m = 0; m < sectionCount; m++)
                                                this.trackSections[m] = stream.readByte();

                                            this.sectionFirstBand = new short[sectionCount + 1];
                                            this.sectionLastBand = new short[sectionCount + 1];

                                            for(int m = 0; m < sectionCount + 1; m++)
                                            {
                                                this.sectionFirstBand[m] = -1;
                                                this.sectionLastBand[m] = -1;
                                            }

                                            int extraCount = stream.readUnsignedByte();
                                            // These bytes are read only to move past them.
                                            byte[] extraBytes = new byte[extraCount];

                                            for(int m = 0; m < extraCount; m++)
                                                extraBytes[m] = stream.readByte();

                                            int categories = stream.readUnsignedByte();
                                            this.lengths = new int[categories];
                                            this.curves = new int[categories];
                                            this.attributes = new byte[categories];

                                            for(int m = 0; m < categories; m++)
                                            {
                                                // Per category: one skipped byte, the attribute, the
                                                // curve, one skipped short, and the length.
                                                stream.readUnsignedByte();
                                                this.attributes[m] = (byte) stream.readUnsignedByte();
                                                short curve = stream.readShort();
                                                stream.readShort();
                                                // Lengths are kept shifted left by 13. A stored
                                                // length of 100 becomes 819200.
                                                int length = stream.readShort() << 13;
                                                this.lengths[m] = length;
                                                // This is half of the curve value shifted by 13. A
                                                // curve of 40 gives 327680 * 50 / 100 = 163840. The
                                                // product is formed before dividing, so the curve
                                                // must stay within about ±5242 to fit in an int.
                                                this.curves[m] = (curve << 13) * 50 / 100;

                                                if(curve != 0)
                                                {
                                                    // Only curved categories are capped. A straight
                                                    // category keeps its full length.
                                                    int limit = AnimSprite.mul(Math.abs(this.curves[m]), 19301);

                                                    if(this.lengths[m] > limit)
                                                        this.lengths[m] = limit;
                                                }
                                            }

                                            // Each furniture record is five fields stored in a
                                            // seven-int slot. Slot fields are 0 kind, 1 side, 2
                                            // position, 3 category, 4 linked band, 5 original
                                            // index.
                                            short furnitures = stream.readShort();
                                            int[] objects = new int[furnitures * 7];

                                            for(int m = 0; m < furnitures * 7; m += 7)
                                            {
                                                int kind = stream.readUnsignedByte();
                                                byte side = stream.readByte();
                                                int category = stream.readUnsignedByte();
                                                short position = stream.readShort();

                                                // A record naming a category that does not exist is
                                                // clamped to the last category at position 0, so the
                                                // load goes on.
                                                if(category >= categories)
                                                {
                                                    category = categories - 1;
                                                    position = 0;
                                                }

                                                objects[m] = kind;
                                                objects[m + 1] = side;
                                                objects[m + 2] = position;
                                                objects[m + 3] = category;
                                            }

                                            // 额外预留 12 项: 10 个起跑位 + 终点 + 起点
                                            int bandCount = furnitures + 12;
                                            int[] bands = new int[bandCount * 7];
                                            // The records are copied into a larger array that
                                            // leaves room for the 12 grid, finish and start
                                            // entries.
                                            System.arraycopy(objects, 0, bands, 0, furnitures * 7);
                                            System.gc();

                                            for(int m = 0; m < bandCount; m++)
                                            {
                                                // Field 4 set to -1 means no link. Field 5 keeps the
                                                // index each record had before sorting, so links can
                                                // be turned into sorted indices afterwards.
                                                bands[m * 7 + 4] = -1;
                                                bands[m * 7 + 5] = m;
                                            }

                                            this.bandWidths = new int[bandCount];
                                            this.bandKinds = new byte[bandCount];
                                            this.bandSpeeds = new int[bandCount];

                                            // Taken together, the two tests enable entry m exactly
                                            // when linkedIndex(m) is positive, whether it points
                                            // at another entry or at m itself. This holds as long
                                            // as linkedIndex returns the same value on both calls.
                                            // hiddenKinds needs at least 35 entries for m up to
                                            // 34.
                                            for(int m = 21; m < 35; m++)
                                            {
                                                int link = AnimSprite.linkedIndex(m);
                                                int target = (link > 0 && link + 21 != m) ? link + 21 : -1;

                                                if(target < 0)
                                                {
                                                    int selfLink = AnimSprite.linkedIndex(m);
                                                    int self = (selfLink > 0 && selfLink + 21 == m) ? m : -1;

                                                    if(self < 0)
                                                        continue;
                                                }

                                                hiddenKinds[m] = true;
                                            }

                                            byte gridSpacing = stream.readByte();
                                            byte gridSide = stream.readByte();
                                            gridPositions = new int[20];
                                            // The grid uses the category numbered sectionCount -
                                            // 1.
                                            int lastSection = this.trackSections.length - 1;
                                            int lastLength = this.lengths[lastSection];
                                            int halfLength = lastLength / 2;
                                            // With a stored length of 100 and spacing 8, the half
                                            // length shifted right by 12 is 100, so gridStart =
                                            // 100 - 80 + 8 = 28.
                                            int gridStart = (halfLength >> 12) - 10 * gridSpacing + gridSpacing;

                                            // 起跑位
                                            for(int m = 0; m < 10; m++)
                                            {
                                                int[] slot = new int[2];
                                                boolean leftSide = gridSide == 1;
                                                // Slot 0 sits furthest along at 9 * spacing - 1, and
                                                // slot 9 sits at -1.
                                                int along = -1 + (9 - m) * gridSpacing;
                                                int across = leftSide ? -25 : 25;

                                                // Across the grid the pattern repeats every three
                                                // slots: the chosen side, the centre, then the
                                                // opposite side. With gridSide 1 that is -25, 0, 25.
                                                if(m % 3 != 0)
                                                {
                                                    if(m % 3 != 1)
                                                        across = -across;
                                                    else
                                                        across = 0;
                                                }

                                                int section = 0;
                                                int distance = 0;
                                                int base = (furnitures + m) * 7;
                                                slot[0] = along;
                                                slot[1] = across;
                                                // Grid slots are kind 30. Below, the finish is kind
                                                // 33 and the start is kind 31. Both use the category
                                                // after lastSection, wrapping to 0.
                                                bands[base] = 30;
                                                bands[base + 1] = slot[1];
                                                bands[base + 3] = lastSection;
                                                bands[base + 2] = slot[0] + gridStart;
                                                // Each grid slot fills two gridPositions entries: the
                                                // lateral offset scaled by 32768 / 30, then the
                                                // distance along the track. Across 25 gives 27306.
                                                gridPositions[m << 1] = 32768 * slot[1] / 30;

                                                // This sums the lengths of all sections before the
                                                // first one whose value equals lastSection.
                                                // trackSections must contain the value sectionCount
                                                // - 1, otherwise the scan runs past the end and the
                                                // rest of the load is dropped by the catch below.
                                                for(; this.trackSections[section] != lastSection; section++)
                                                    distance += this.lengths[this.trackSections[section]];

                                                // The shift applies to the sum, so the position plus
                                                // one is shifted by 12.
                                                int gridDistance = distance + AnimSprite.mulDiv(bands[base + 2] + 1 << 12, lastLength, halfLength);
                                                gridPositions[(m << 1) + 1] = gridDistance;
                                            }

                                            int finishBase = (furnitures + 10) * 7;
                                            bands[finishBase] = 33;
                                            bands[finishBase + 1] = 0;
                                            bands[finishBase + 3] = (lastSection + 1 == this.trackSections.length) ? 0 : lastSection + 1;
                                            int startBase = finishBase + 7;
                                            bands[finishBase + 2] = 0;
                                            bands[startBase] = 31;
                                            bands[startBase + 1] = 0;
                                            bands[startBase + 3] = (lastSection + 1 != this.trackSections.length) ? lastSection + 1 : 0;
                                            bands[startBase + 2] = 0;

                                            // 按 类别 / 位置 / 种类 排序
                                            int[] swap = new int[7];

                                            // Records are ordered by category, then position, then
                                            // kind. The swaps move whole seven-int slots, so
                                            // fields 4 and 5 travel with their record.
                                            for(int first = 0; first < bandCount; first++)
                                            {
                                                for(int second = first + 1; second < bandCount; second++)
                                                {
                                                    int p1 = first * 7;
                                                    int p2 = second * 7;

                                                    if(bands[p1 + 3] > bands[p2 + 3] || bands[p1 + 3] == bands[p2 + 3] && bands[p1 + 2] > bands[p2 + 2] || bands[p1 + 3] == bands[p2 + 3] && bands[p1 + 2] == bands[p2 + 2] && bands[p1] > bands[p2])
                                                    {
                                                        System.arraycopy(bands, p1, swap, 0, 7);
                                                        System.arraycopy(bands, p2, bands, p1, 7);
                                                        System.arraycopy(swap, 0, bands, p2, 7);
                                                    }
                                                }
                                            }

                                            // 将链接从原序号改为排序后的序号
                                            for(int m = 0; m < bandCount; m++)
                                            {
                                                int linked = bands[m * 7 + 4];

                                                if(linked >= 0)
                                                {
                                                    for(int n = 0; n < bandCount; n++)
                                                    {
                                                        // Field 5 finds where the linked record ended up
                                                        // after the sort.
                                                        if(bands[n * 7 + 5] == linked)
                                                        {
                                                            bands[m * 7 + 4] = n;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            for(int m = 0; m < bandCount; m++)
                                            {
                                                int base = m * 7;
                                                int kind = bands[base];
                                                int side = bands[base + 1];
                                                int category = bands[base + 3];
                                                int position = bands[base + 2] << 12;
                                                int length = this.lengths[category];
                                                // A band's width never exceeds its category's
                                                // length.
                                                int width = AnimSprite.mulDiv(position, length, length / 2);

                                                if(width > length)
                                                    width = length;

                                                // The side is scaled the same way as the grid
                                                // offsets. Side 25 gives 819200 / 30 = 27306.
                                                int speed = (side << 15) / 30;

                                                // Because records are sorted by category, the bands
                                                // of one category form the contiguous range from
                                                // sectionFirstBand to sectionLastBand. -1 marks a
                                                // category with no band.
                                                if(this.sectionFirstBand[category] == -1)
                                                    this.sectionFirstBand[category] = (short) m;

                                                this.sectionLastBand[category] = (short) m;
                                                this.bandWidths[m] = width;
                                                this.bandKinds[m] = (byte) kind;
                                                this.bandSpeeds[m] = speed;
                                            }

                                            // Each event is three unsigned bytes, so its position
                                            // is 0 to 255 before scaling.
                                            short eventCount = stream.readShort();
                                            this.eventSections = new byte[eventCount];
                                            this.eventPositions = new int[eventCount];
                                            int checkpoints = 0;
                                            this.eventTypes = new byte[eventCount];

                                            for(int m = 0; m < eventCount; m++)
                                            {
                                                int type = stream.readUnsignedByte();
                                                int category = stream.readUnsignedByte();
                                                int position = stream.readUnsignedByte();

                                                if(category >= categories)
                                                {
                                                    position = 0;
                                                    category = categories - 1;
                                                }

                                                // Type 6 events are counted. checkpointCount is one
                                                // more than that count, and checkpointTimes is sized to
                                                // it.
                                                if(type == 6)
                                                    checkpoints++;

                                                int length = this.lengths[category];
                                                int eventOffset = AnimSprite.mulDiv(position << 12, length, length / 2);
                                                this.eventSections[m] = (byte) category;
                                                this.eventPositions[m] = eventOffset;
                                                this.eventTypes[m] = (byte) type;
                                            }

                                            // One more than the number of type 6 events.
                                            this.checkpointCount = checkpoints + 1;
                                            this.checkpointTimes = new int[this.checkpointCount];

                                            // 累计赛道总长度
                                            for(int m = 0; m < sectionCount; m++)
                                                this.trackLength += this.lengths[this.trackSections[m]];

                                            this.palette = new int[stream.readUnsignedByte()];

                                            for(int m = 0; m < this.palette.length; m++)
                                                this.palette[m] = stream.readInt();

                                            // The count of 17 is fixed here and is not read from
                                            // the file.
                                            roadColors = new int[17];

                                            for(int m = 0; m < roadColors.length; m++)
                                                roadColors[m] = stream.readInt();

                                            stream.readUnsignedByte();
                                            stream.readBoolean();
                                            // Read only to move past this block.
                                            int[] skipped = new int[stream.readUnsignedByte()];

                                            for(int m = 0; m < skipped.length; m++)
                                                skipped[m] = stream.readInt();

                                            this.extraParams = new int[stream.readUnsignedByte()];

                                            for(int m = 0; m < this.extraParams.length; m++)
                                                this.extraParams[m] = stream.readInt();
                                        }
                                        finally
                                        {
                                            stream.close();
                                        }
                                    }
                                    catch(Exception _ex)
                                    {
                                    }

                                    // These run even when the track file failed to load.
                                    setupGrid(this.trackIndex, null);
                                    placePlayerOnGrid();
                                } break;

                                case 21:
                                {
                                    this.tempTable = AnimSprite.queryLogos(this);
                                } break;

                                case 22:
                                {
                                    this.screenList = new AnimSprite[4];
                                    this.tempTable = null;
                                } break;

                                case 23:
                                {
                                    // Trackside objects: each kind 21 to 34 shows the one package.
                                    AnimSprite objects = AnimSprite.load("/objects.uspac", "/objects.png");
                                    objectSprites = new AnimSprite[35];
                                    for(int kind = 21; kind < 35; kind++)
                                        objectSprites[kind] = objects;
                                    AnimSprite.spriteTable = new int[AnimSprite.spriteCount];
                                } break;

                                case 24:
                                {
                                    // Only these track types set backdropFrame to -1 and name sprite
                                    // and data files.
                                    short trackType = trackTypes[this.trackIndex];
                                    String dataFile = null;
                                    String spriteFile;

                                    if(trackType == 1)
                                    {
                                        spriteFile = "?23?";
                                        dataFile = "?20?";
                                        this.backdropFrame = -1;
                                    }
                                    else if(trackType == 5)
                                    {
                                        this.backdropFrame = -1;
                                        dataFile = "?21?";
                                        spriteFile = "?24?";
                                    }
                                    else if(trackType == 7)
                                    {
                                        dataFile = "?20?";
                                        this.backdropFrame = -1;
                                        spriteFile = "?23?";
                                    }
                                    else if(trackType == 10)
                                    {
                                        spriteFile = "?24?";
                                        dataFile = "?21?";
                                        this.backdropFrame = -1;
                                    }
                                    else
                                    {
                                        spriteFile = null;
                                    }

                                    this.backdrop = AnimSprite.load(spriteFile, dataFile);
                                } break;

                                case 25:
                                {
                                    short trackType = trackTypes[this.trackIndex];
                                    String roadFile = null;
                                    // One road sprite serves two rows, so the row count is rounded
                                    // down to even. For example, 69 rows give 68, which gives 34
                                    // sprites.
                                    int rows = budget - projectY(0, 221184) + 1;
                                    int evenRows = rows - (rows & 1);
                                    this.roadSprites = new AnimSprite[evenRows >> 1];

                                    switch(trackType)
                                    {
                                        case 1:
                                        case 5:
                                        case 7:
                                        case 10:
                                        case 16:
                                        case 17:
                                            roadFile = "?22?";
                                            break;
                                    }

                                    byte[] data = AnimSprite.loadBytes(roadFile);

                                    for(int row = 0; row < evenRows; row++)
                                    {
                                        int spriteIndex = row >> 1;
                                        // Each sprite is built from its own copy of the bytes.
                                        byte[] copy = new byte[data.length];
                                        System.arraycopy(data, 0, copy, 0, data.length);
                                        // The scale is twice the ratio returned by scaleValue.
                                        int scale = 32768 * scaleValue(16384, depthAt(budget - row, 0)) / 16384;

                                        if(this.roadSprites[spriteIndex] == null)
                                            this.roadSprites[spriteIndex] = new AnimSprite(copy, scale, 4096, false);

                                        // spriteScale is the first sprite's width, shifted by 12,
                                        // divided by the first row's scale and then by budget.
                                        if(row == 0)
                                        {
                                            this.spriteScale = this.roadSprites[0].getWidth() << 12;
                                            this.spriteScale = AnimSprite.div(this.spriteScale, scale);
                                            this.spriteScale = AnimSprite.div(this.spriteScale, budget << 12);
                                        }
                                    }

                                    this.rowCenterX = new short[budget];
                                    this.barDirections = new byte[budget];
                                    this.barFlags = new byte[budget];
                                    this.rowCategories = new byte[budget];
                                    this.rowDistances = new short[budget];
                                } break;

                                case 26:
                                {
                                    // HUD 布局
                                    budget = Math.min(128, 128);
                                    this.hudSprite = AnimSprite.load("?15?", "?16?");
                                    this.viewBottom = 128 - roundDiv240(61);
                                    this.hudY = this.viewBottom;
                                    this.hudRedraw = true;
                                    this.shownLap = -1;
                                    this.shownPlace = -1;
                                    this.shownTimeLeft = -1;
                                    // getFrameRect fills metrics with x, y, width and height in
                                    // entries 0 to 3, so metrics needs at least four entries.
                                    this.hudSprite.getFrameRect(3, this.metrics);
                                    this.hudHeight = 128 - this.viewBottom;
                                    this.lineHeight = this.hudFont.getHeight();
                                    this.posLabelWidth = this.hudFont.stringWidth(getCharString(145));
                                    this.lapLabelWidth = this.hudFont.stringWidth(getCharString(146));
                                    this.timeLabelWidth = this.hudFont.stringWidth(getCharString(147));
                                    this.speedLabelWidth = this.hudFont.stringWidth(getCharString(148));
                                    this.gearLabelWidth = this.hudFont.stringWidth(getCharString(144));
                                    this.rankLabelWidth = this.hudFont.stringWidth(getCharString(149));
                                    this.carLabelWidth = this.hudFont.stringWidth(getCharString(146));
                                    int spaceWidth = this.hudFont.stringWidth(" ".toCharArray());
                                    int gap;

                                    // Three labels share the row with four equal gaps. Widths of
                                    // 30, 20 and 30 give (128 - 80) / 4 = 12.
                                    if(this.gameMode != 1)
                                        gap = (128 - (this.posLabelWidth + this.carLabelWidth + this.lapLabelWidth)) / 4;
                                    else
                                        gap = (128 - (this.posLabelWidth + this.lapLabelWidth + this.timeLabelWidth)) / 4;

                                    // The second and third rows split their spare width into three
                                    // gaps.
                                    int rowGap = (128 - (this.speedLabelWidth + this.gearLabelWidth + spaceWidth + this.metrics[2])) / 3;
                                    int row3Gap = (128 - (this.rankLabelWidth + this.metrics[2])) / 3;
                                    int centerOffset = (this.hudHeight - this.lineHeight) / 2;
                                    this.labelX = gap;
                                    this.labelY = this.topBarHeight / 2;
                                    this.placeX = this.labelX + this.posLabelWidth + gap;
                                    this.placeY = this.labelY;

                                    if(this.gameMode == 2)
                                    {
                                        this.targetX = this.labelX + this.posLabelWidth + gap;
                                        this.targetY = this.labelY;
                                    }

                                    if(this.gameMode != 1)
                                        this.timeX = this.targetX + this.carLabelWidth + gap;
                                    else
                                        this.timeX = this.placeX + this.timeLabelWidth + gap;

                                    this.timeY = this.labelY;
                                    this.lapLabelX = rowGap;
                                    this.lapLabelY = this.hudY + centerOffset;
                                    this.lapCountX = this.lapLabelX + this.gearLabelWidth + spaceWidth;
                                    this.lapCountY = this.lapLabelY;
                                    this.timeLeftX = row3Gap;
                                    this.timeLeftY = this.hudY + (this.hudHeight - this.lineHeight) / 2;
                                    this.iconX = this.lapCountX + this.speedLabelWidth + rowGap;
                                    this.iconY = this.hudY + (this.hudHeight - this.metrics[3]) / 2;
                                    this.hudSprite.getFrameRect(0, this.metrics);
                                    // Each icon is placed at its frame's x offset plus its width,
                                    // measured from iconX.
                                    this.digit3X = this.metrics[0] + this.metrics[2] + this.iconX;
                                    this.digit3Y = this.metrics[1] + this.iconY;
                                    this.hudSprite.getFrameRect(1, this.metrics);
                                    this.digit2X = this.metrics[0] + this.metrics[2] + this.iconX;
                                    this.digit2Y = this.metrics[1] + this.iconY;
                                    this.hudSprite.getFrameRect(2, this.metrics);
                                    this.digit1X = this.metrics[0] + this.metrics[2] + this.iconX;
                                    this.digit1Y = this.metrics[1] + this.iconY;
                                } break;

                                case 34:
                                {
                                    // Defaults set here are overwritten by step 30 when a saved
                                    // profile exists.
                                    resetProgress();
                                    this.maxGold = 1000;
                                    this.coinBonus = 1000;
                                    this.jumpTable = new int[18];
                                    this.raceWins = new int[4];
                                    this.trialWins = new int[4];
                                } break;

                                case 30:
                                {
                                    // Layout of record "a": UTF name; ints seasonRider and
                                    // seasonRound; 18 shorts; ints maxGold, coinBonus,
                                    // bossMaxHealth, bossAttackCount, bossSpeed and lapRecord; one
                                    // skipped int; four pairs of ints (trialBestLaps, raceBestLaps);
                                    // bestCar; 18 layout ints; four pairs of shorts (raceWins, trialWins);
                                    // boolean seasonOver; 4 x 4 lapHistory ints; and trialTime. The
                                    // writer must use the same order.
                                    byte[] recordData = readRecord("a");

                                    if(recordData != null)
                                    {
                                        ByteArrayInputStream byteArrayInputstream = new ByteArrayInputStream(recordData);
                                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputstream);

                                        try
                                        {
                                            try
                                            {
                                                this.playerName = dataInputStream.readUTF().toCharArray();
                                                this.seasonRider = dataInputStream.readInt();
                                                this.seasonRound = dataInputStream.readInt();
                                                // A read that fails partway keeps every field
                                                // already read. The rest keep their defaults from
                                                // step 34.
                                                short[] scores = new short[18];

                                                for(int s = 0; s < 18; s++)
                                                    scores[s] = dataInputStream.readShort();

                                                this.riderPoints = scores;
                                                this.maxGold = dataInputStream.readInt();
                                                this.coinBonus = dataInputStream.readInt();
                                                this.bossMaxHealth = dataInputStream.readInt();
                                                this.bossAttackCount = dataInputStream.readInt();
                                                this.bossSpeed = dataInputStream.readInt();
                                                this.lapRecord = dataInputStream.readInt();
                                                dataInputStream.readInt();

                                                int[] levels = new int[4];
                                                int[] prices = new int[4];

                                                for(int s = 0; s < 4; s++)
                                                {
                                                    levels[s] = dataInputStream.readInt();

                                                    // A stored level of 0 is replaced by stat 2 times
                                                    // 10, plus 15 percent. A stat of 50 gives 575.
                                                    if(levels[s] == 0)
                                                        levels[s] = getTrackStat(trackTypes[s], 2) * 10 * 115 / 100;

                                                    prices[s] = dataInputStream.readInt();
                                                }

                                                this.trialBestLaps = levels;
                                                this.raceBestLaps = prices;
                                                this.bestCar = dataInputStream.readInt();
                                                int[] layout = new int[18];

                                                for(int s = 0; s < 18; s++)
                                                    layout[s] = dataInputStream.readInt();

                                                setupGrid(this.bestCar, layout);
                                                this.raceWins = new int[4];
                                                this.trialWins = new int[4];

                                                for(int s = 0; s < 4; s++)
                                                {
                                                    this.raceWins[s] = dataInputStream.readShort();
                                                    this.trialWins[s] = dataInputStream.readShort();
                                                }

                                                this.seasonOver = dataInputStream.readBoolean();
                                                this.lapHistory = new int[4][];

                                                for(int s = 0; s < 4; s++)
                                                {
                                                    this.lapHistory[s] = new int[4];

                                                    for(int s2 = 0; s2 < 4; s2++)
                                                        this.lapHistory[s][s2] = dataInputStream.readInt();
                                                }

                                                trialTime = dataInputStream.readInt();
                                            }
                                            finally
                                            {
                                                dataInputStream.close();
                                            }
                                        }
                                        catch(Exception _ex)
                                        {
                                        }
                                    }

                                    // profileLoaded is set even when there was no record or it
                                    // could not be read.
                                    this.profileLoaded = true;

                                    // A price of 0 becomes ten times stat 2. A stat of 50 gives
                                    // 500.
                                    for(int s = 0; s < 4; s++)
                                        if(this.raceBestLaps[s] == 0)
                                            this.raceBestLaps[s] = 10 * getTrackStat(trackTypes[s], 2);

                                    // Default lap history: column 0 is ten times stat 2. Columns 1
                                    // to 3 are ten times stats 3 to 5, plus 15 percent. A stat of
                                    // 40 gives 460.
                                    if(this.lapHistory == null)
                                    {
                                        this.lapHistory = new int[4][];

                                        for(int s = 0; s < 4; s++)
                                        {
                                            this.lapHistory[s] = new int[4];
                                            this.lapHistory[s][0] = 10 * getTrackStat(trackTypes[s], 2);

                                            for(int s2 = 1; s2 < 4; s2++)
                                            {
                                                int[] row = this.lapHistory[s];
                                                // Stats 3 to 5 of the track type feed columns 1 to 3.
                                                int statIndex = trackTypes[s] * 6 + 3 + s2 - 1;
                                                row[s2] = 10 * trackStats[statIndex] * 115 / 100;
                                            }
                                        }
                                    }
                                } break;

                                case 31:
                                {
                                    // Layout of record "b": a boolean sound flag, an int
                                    // langIndex, then a boolean metricUnits.
                                    byte[] recordData = readRecord("b");

                                    if(recordData != null)
                                    {
                                        ByteArrayInputStream byteArrayInputstream = new ByteArrayInputStream(recordData);
                                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputstream);

                                        try
                                        {
                                            try
                                            {
                                                setSoundEnabled(dataInputStream.readBoolean());
                                                this.langIndex = dataInputStream.readInt();
                                                this.metricUnits = dataInputStream.readBoolean();
                                            }
                                            finally
                                            {
                                                dataInputStream.close();
                                            }
                                        }
                                        catch(Exception _ex)
                                        {
                                        }
                                    }

                                    // settingsLoaded is set even when there was no record or it
                                    // could not be read.
                                    this.settingsLoaded = true;
                                } break;

                                case 32:
                                {
                                    this.continueLabel = getCharString(52);
                                    this.backLabel = getCharString(56);
                                    this.selectLabel = getCharString(52);
                                    this.yesLabel = getCharString(52);
                                    this.noLabel = getCharString(53);
                                    this.exitLabel = getCharString(53);
                                    this.pauseLabel = getCharString(57);
                                    this.titleText = getCharString(61);
                                    this.upArrow = getCharString(59);
                                    this.downArrow = getCharString(60);
                                    this.leftArrow = getCharString(54);
                                    this.rightArrow = getCharString(55);
                                } break;

                                case 33:
                                {
                                    // Font ids 72 and 41 are the ones used by the font objects
                                    // built in step 1.
                                    AnimSprite.loadFont(new int[]{72}, "/font_enfritdees.font", "/font_enfritdees.png");
                                    AnimSprite.loadFont(new int[]{41}, "?00?", "?01?");
                                    this.debugFont = new AnimSprite(72, false);
                                } break;

                                default:
                                    break;
                            }

                            // The step index wraps with modulo. After the last remaining step,
                            // loadSteps is dropped, and later frames take the branch that zeroes
                            // loadTotal.
                            this.loadStepIndex = (this.loadStepIndex + 1) % this.loadSteps.length;

                            // Running out of steps leaves the loop even if time remains in this
                            // frame's budget.
                            if(--this.loadRemaining <= 0)
                            {
                                this.loadRemaining = 0;
                                this.loadSteps = null;
                                break;
                            }

                        } while(System.currentTimeMillis() - loadStart < 100);
                    }
                    else
                    {
                        // loadTotal is reset whenever nothing is left to load.
                        this.loadTotal = 0;
                    }

                    switch(currentAction())
                    {
                        case 0:
                        {
                            this.logoImage = AnimSprite.loadImage("?02?");
                            pushHistory(1);
                        }
                        break;

                        case 1:
                        case 2:
                        case 7:
                        {
                            // These screens wait for loadRatio() to return -4096 before moving
                            // on.
                            if(loadRatio() == -4096)
                            {
                                // 清空 Logo
                                this.logoImage = null;
                                pushHistory(3);

                                // In gameMode 2 the menu is skipped and screen 20 opens directly.
                                if(this.gameMode == 2)
                                    setScreen(20);
                            }
                        }
                        break;

                        case 3:
                        case 9:
                        {
                            updateMenu(frameDelta);
                            int state = this.screenId;
                            AnimSprite currentBoard = this.board;

                            switch(state)
                            {
                                case 5:
                                {
                                    // Throughout these screens 131088 steps backwards and 262208
                                    // steps forwards. Here they toggle the setting under item 1 or
                                    // item 4.
                                    int item = this.board.getSelection();

                                    if(item == 1)
                                    {
                                        if(anyPressed(131088) || anyPressed(262208))
                                        {
                                            setSoundEnabled(!this.soundEnabled);
                                            saveFlags(-1);

                                            if(this.soundEnabled)
                                                playDefault();

                                            // setScreen rebuilds the menu, so the cursor row is
                                            // saved and restored around it.
                                            int selection = this.board.getState()[2];
                                            setScreen(5);
                                            this.board.setSelection(selection);
                                        }

                                        this.leftSoftLabel = null;
                                        break;
                                    }

                                    if(item == 4)
                                    {
                                        if(anyPressed(131088) || anyPressed(262208))
                                        {
                                            this.metricUnits = !this.metricUnits;
                                            saveFlags(-1);
                                            int selection = this.board.getState()[2];
                                            setScreen(5);
                                            this.board.setSelection(selection);
                                        }

                                        this.leftSoftLabel = null;
                                    }
                                }
                                break;

                                case 17:
                                case 19:
                                case 22:
                                case 23:
                                {
                                    if(this.leftArrowTimer == -21555)
                                        this.leftArrowTimer = 0;

                                    // A press sets the arrow on that side to 3 and the other to 0.
                                    // Both then count down by one every frame.
                                    this.leftArrowTimer--;
                                    this.rightArrowTimer--;

                                    if(state == 17)
                                    {
                                        // 选择关卡
                                        int levelIdx = this.riderIndex;

                                        if(anyPressed(131088))
                                        {
                                            // Levels wrap in both directions over 0 to 17.
                                            if(--levelIdx < 0)
                                                levelIdx = 17;

                                            this.riderIndex = levelIdx;

                                            // In championship the choice is also stored as
                                            // seasonRider.
                                            if(this.championship)
                                                this.seasonRider = levelIdx;

                                            setScreen(17);
                                            this.leftArrowTimer = 3;
                                            this.rightArrowTimer = 0;
                                        }
                                        else if(anyPressed(262208))
                                        {
                                            if(++levelIdx == 18)
                                                levelIdx = 0;

                                            this.riderIndex = levelIdx;

                                            if(this.championship)
                                                this.seasonRider = levelIdx;

                                            setScreen(17);
                                            this.leftArrowTimer = 0;
                                            this.rightArrowTimer = 3;
                                        }
                                    }
                                    else if(state == 19 || state == 20)
                                    {
                                        int clockIdx = this.trackIndex;

                                        if(anyPressed(131088))
                                        {
                                            // trackIndex wraps over 0 to 3.
                                            if(--clockIdx < 0)
                                                clockIdx = 3;

                                            this.trackIndex = clockIdx;
                                            setScreen(state);
                                            this.leftArrowTimer = 3;
                                            this.rightArrowTimer = 0;
                                        }
                                        else if(anyPressed(262208))
                                        {
                                            if(++clockIdx >= 4)
                                                clockIdx = 0;

                                            this.trackIndex = clockIdx;
                                            setScreen(state);
                                            this.leftArrowTimer = 0;
                                            this.rightArrowTimer = 3;
                                        }
                                    }
                                    else if(state == 23)
                                    {
                                        int frameIdx = this.animFrame;

                                        if(anyPressed(131088))
                                        {
                                            // animFrame wraps over 0 to 9.
                                            if(--frameIdx < 0)
                                                frameIdx = 9;

                                            this.animFrame = frameIdx;
                                            setScreen(23);
                                            this.leftArrowTimer = 3;
                                            this.rightArrowTimer = 0;
                                        }
                                        else if(anyPressed(262208))
                                        {
                                            if(++frameIdx == 10)
                                                frameIdx = 0;

                                            this.animFrame = frameIdx;
                                            setScreen(23);
                                            this.leftArrowTimer = 0;
                                            this.rightArrowTimer = 3;
                                        }

                                        this.cursorTimer--;
                                        this.fadeTimer--;
                                    }
                                }
                                break;

                                default:
                                    break;
                            }
                        }
                        break;

                        case 4:
                        {
                            updateMenu(frameDelta);

                            switch(this.screenId)
                            {
                                case 25:
                                {
                                    if(this.board.getSelection() == 6 && (anyPressed(131088) || anyPressed(262208)))
                                    {
                                        setSoundEnabled(!this.soundEnabled);
                                        saveFlags(-1);

                                        if(this.soundEnabled)
                                            playDefault();

                                        int selection = this.board.getState()[2];
                                        setScreen(25);
                                        this.board.setSelection(selection);
                                        this.leftSoftLabel = null;
                                    }
                                }
                                break;

                                default:
                                    break;
                            }
                        }
                        break;

                        case 5:
                        {
                            int raceMode = this.mode;

                            switch(raceMode)
                            {
                                case 2:
                                {
                                    if(wasPressed(21))
                                        pauseGame();

                                    // The countdown moves centerY down by 5529 per frame until it
                                    // reaches the floor of 16384.
                                    centerY -= 5529;
                                    this.countdownTimer -= frameDelta;

                                    if(centerY <= 16384)
                                        centerY = 16384;

                                    // Mode 5 starts only once the countdown has expired and
                                    // centerY is at its floor. Until then the timer is held at 0
                                    // so the test repeats each frame.
                                    if(this.countdownTimer <= 0)
                                    {
                                        if(centerY <= 16384)
                                        {
                                            advanceState(5);
                                            this.countdownTimer = -1;
                                        }
                                        else
                                        {
                                            this.countdownTimer = 0;
                                        }
                                    }

                                    updateCarPhysics(this.raceTime);
                                    updateView();
                                }
                                break;

                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                {
                                    if(wasPressed(21))
                                        pauseGame();

                                    this.stepTimer -= frameDelta;

                                    // Modes 3 to 8 each wait for stepTimer to run out and then
                                    // step to the next mode, so mode 8 leads into the race in mode
                                    // 9.
                                    if(this.stepTimer <= 0)
                                        advanceState(raceMode + 1);

                                    updateCarPhysics(this.raceTime);
                                    updateOpponents();
                                    updateView();
                                }
                                break;

                                case 9:
                                {
                                    if(wasPressed(21))
                                        pauseGame();

                                    this.raceTime += frameDelta;
                                    this.timeLeft -= frameDelta;
                                    this.cooldownTicks -= frameDelta;

                                    // Only gameMode 2 uses the time limit. It is clamped at zero
                                    // and raises ended.
                                    if(this.gameMode == 2 && this.timeLeft <= 0)
                                    {
                                        this.timeLeft = 0;
                                        this.ended = true;
                                    }

                                    this.stepTimer -= frameDelta;

                                    // blinkDelay acts as a latch, so startRaceTune runs only
                                    // once per expiry.
                                    if(this.blinkDelay != -1 && this.stepTimer <= 0)
                                    {
                                        this.blinkDelay = -1;
                                        startRaceTune();
                                    }

                                    updateCarPhysics(this.raceTime);
                                    updateOpponents();
                                    AnimSprite.updateAll(this);
                                    // The player's place is captured before re-sorting so that a
                                    // change can trigger the redraws below.
                                    short leader = this.places[0];

                                    // 按赛道位置重新排列名次
                                    for(int v = 0; v < this.carCount; v++)
                                        for(int s2 = v + 1; s2 < this.carCount; s2++)
                                            if(this.positions[v][1] < this.positions[s2][1] && this.places[v] < this.places[s2] || this.positions[v][1] > this.positions[s2][1] && this.places[v] > this.places[s2])
                                            {
                                                short s3 = this.places[v];
                                                this.places[v] = this.places[s2];
                                                this.places[s2] = s3;
                                            }

                                    // A change in the player's place flags redraws 4 and 8.
                                    if(leader != this.places[0])
                                    {
                                        flagRedraw(4);
                                        flagRedraw(8);
                                    }

                                    updateView();

                                    // This runs when the player is in last place on the final lap.
                                    if(this.places[0] == this.carCount - 1 && this.lapsDone == totalLaps - 1)
                                        fireTrackEvents(0, carAtPlace(this.places[0] - 1, false));

                                    // A negative finishDelay other than Integer.MIN_VALUE ends the
                                    // race at once by setting lapsDone to totalLaps.
                                    // Integer.MIN_VALUE is left alone, so it neither ends the race
                                    // nor counts down. A non-negative delay counts down by the
                                    // frame length and takes effect on the frame after it goes
                                    // below zero.
                                    if(this.finishDelay < 0)
                                    {
                                        if(this.finishDelay > Integer.MIN_VALUE)
                                        {
                                            this.lapsDone = totalLaps;
                                            this.finishDelay = 0;
                                        }
                                    }
                                    else
                                    {
                                        this.finishDelay -= frameDelta;
                                    }

                                    // The totalLaps > 0 test stops the race from ending on its
                                    // first frame when no lap count is set, because lapsDone would
                                    // then equal 0 == totalLaps.
                                    if(totalLaps > 0 && this.lapsDone == totalLaps)
                                    {
                                        // A player in first place gives raceState 2, and any other
                                        // place gives 3.
                                        if(this.places[0] == 0)
                                            this.raceState = 2;
                                        else
                                            this.raceState = 3;

                                        advanceState(10);
                                        setPlayerState(6);
                                    }

                                    this.messageTimer -= frameDelta;

                                    if(this.messageTimer <= 0)
                                        this.hintLines = null;

                                    updateEffects(frameDelta);

                                    // A countdownTimer of -1, left by mode 2, stays put. Only
                                    // non-negative values keep counting down.
                                    if(this.countdownTimer >= 0)
                                        this.countdownTimer -= frameDelta;
                                }
                                break;

                                case 10:
                                {
                                    if(wasPressed(21))
                                        pauseGame();

                                    updateCarPhysics(this.raceTime);
                                    updateOpponents();
                                    updateView();
                                    updateEffects(frameDelta);

                                    // keyHeld is cleared whenever 16416 is not active.
                                    if(!anyPressed(16416))
                                        this.keyHeld = 0;

                                    this.messageTimer -= frameDelta;

                                    // The message can be skipped with 16416 only once less than
                                    // 4000 ms of it remain. Otherwise it closes when the timer
                                    // runs out.
                                    if(this.messageTimer <= 0 || (this.keyHeld == 0 && anyPressed(16416) && this.messageTimer < 4000))
                                    {
                                        recordResults();
                                        closeMessage();
                                        this.keyHeld = 0;
                                    }
                                }
                                break;

                                case 12:
                                {
                                    if(wasPressed(21))
                                        pauseGame();

                                    updateCarPhysics(this.raceTime);
                                    updateOpponents();
                                    updateView();
                                    this.messageTimer -= frameDelta;

                                    if(this.messageTimer <= 0)
                                    {
                                        syncState();
                                        recordResults();
                                    }
                                }
                                break;

                                default:
                                    break;
                            }
                        }
                        break;

                        case 6:
                        {
                            if(loadRatio() == -4096)
                            {
                                // The blink counts frames at an assumed 150 ms each, so it toggles
                                // every four frames.
                                this.blinkTime += 150;

                                if(this.blinkTime >= 600)
                                {
                                    this.blinkTime = 0;
                                    this.blink = !this.blink;
                                }

                                if(anyHeld(16416))
                                {
                                    this.blinkTime = 0;
                                    pushHistory(5);
                                }
                            }
                        }
                        break;

                        case 8:
                        {
                            if(loadRatio() == -4096)
                                pushHistory(3);
                        }
                        break;

                        case 10:
                        {
                            updateMenu(frameDelta);
                        }
                        break;

                        case 11:
                        {
                            if(loadRatio() == -4096)
                                pushHistory(10);
                        }
                        break;

                        default:
                            break;
                    }
                }
                catch(Throwable _ex)
                {
                }
            }

            // 帧数 + 1
            frameCount++;

            // 重绘
            repaint();
            serviceRepaints();

            this.blinkCounter++;

            // 当前是否为第一次等待
            boolean first;
            synchronized(this)
            {
                // State 1 parks this thread in wait() with the monitor released, after setting the
                // state to 2. It runs again only when another thread calls notify on this object.
                if(this.pauseState == 1)
                {
                    clearKeyEvents();
                    this.pauseState = 2;
                    onPause();

                    try
                    {
                        // An interrupt or other exception is ignored and the game resumes.
                        wait();
                    }
                    catch(Exception _ex)
                    {
                    }

                    onResume();
                    this.lastSeenTime = -1;
                }
                else if(this.pauseState == 3)
                {
                    // State 3 runs the pause and resume hooks once without blocking and returns to
                    // 0.
                    clearKeyEvents();
                    onPause();
                    onResume();
                    this.lastSeenTime = -1;
                    this.pauseState = 0;
                }

                first = true;
            }

            // 等待至 150ms 一帧
            while(true)
            {
                long now = System.currentTimeMillis();
                // delay is what is left of the 150 ms period. A frame that took 40 ms sleeps 110
                // ms.
                int delay = (int) (150 - (now - this.lastTickTime));

                // 第一次等待, 间隔最小为 1ms
                if(first)
                {
                    // The first pass sleeps at least 1 ms, so the thread yields once per frame
                    // even after an overrun.
                    delay = Math.max(1, delay);
                    first = false;
                }

                if(delay <= 0)
                {
                    // The period restarts from the moment the wait ends, so time lost to an
                    // overrun is not made up.
                    this.lastTickTime = now;
                    char[][] stats = this.hints;

                    // The frame count covers a window of just over one second, so it is about 6 or
                    // 7 at 150 ms per frame.
                    if(now - fpsTime > 1000)
                    {
                        // 刷新帧数
                        if(stats[0] != null)
                            stats[0] = Integer.toString(frameCount).toCharArray();

                        frameCount = 0;
                        fpsTime = now;
                    }

                    // 刷新内存
                    if(stats[2] != null)
                    {
                        // Memory figures are cast to int before being shown.
                        stats[2] = Integer.toString((int) Runtime.getRuntime().totalMemory()).toCharArray();
                        stats[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
                    }

                    break;
                }

                try
                {
                    Thread.sleep(delay);
                }
                catch(Exception _ex)
                {
                }
            }
        }

        // Leaving the loop ends the application.
        if(GameMidlet.getInstance() != null)
            GameMidlet.getInstance().notifyDestroyed();
    }

    /**
     * 加载指定的 字符数组
     *
     * @param text_path 描述文件的位置
     * @param text_index 描述文件中的哪一个文本被选中
     */
    public final char[][] readTextFile(String text_path, int text_index)
    {
        // null is returned when the file cannot be opened or its header cannot be read.
        char lines[][] = null;
        DataInputStream datainputstream;

        try
        {
            datainputstream = AnimSprite.openResource(text_path);
        }
        catch(Exception _ex)
        {
            return lines;
        }

        try
        {
            try
            {
                int total = 0;

                // 描述文件中存在多少个文本
                int count = datainputstream.readUnsignedByte();
                this.bankStarts = new int[count + 1];

                for(int i = 0; i < count; i++)
                {
                    total += datainputstream.readShort();
                    this.bankStarts[i + 1] = total;
                }

                // text_index must be 0..count-1. Otherwise the lookup throws before lines is set,
                // and null is returned.
                int start = this.bankStarts[text_index];
                int end = this.bankStarts[text_index + 1];
                char[][] result = new char[end - start][];
                // Lines from earlier texts must still be read, because the stream can only move
                // forward. Only lines from start to end - 1 are kept.
                int cursor = 0;

                for(int line = 0; line < end; line++)
                {
                    // lines is assigned inside the loop so that a read failure partway still
                    // returns the array, with trailing entries left null.
                    lines = result;
                    String text = datainputstream.readUTF();

                    if(text == null)
                        break;

                    if(line >= start)
                        result[cursor++] = text.toCharArray();
                }

                lines = result;
            }
            finally
            {
                datainputstream.close();
            }
        }
        catch(Exception _ex)
        {
        }

        return lines;
    }
}
