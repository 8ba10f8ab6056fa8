package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// 游戏画布: 主循环 (分步加载 / 界面状态 / 帧率控制) 以及文本加载
public class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * Volatile so the loop sees a change made on another thread. Clearing it ends the loop and
     * destroys the MIDlet.
     */
    volatile boolean running;
    /**
     * 1 asks the loop to block until notified, and the loop sets 2 while it waits. 3 asks for one
     * pause and resume without blocking, after which the state is 0.
     */
    volatile int pause_stat;
    /**
     * Six shorts per car type, indexed as carType * 6 + field.
     */
    public static final short[] carStats;
    private Object lock;
    private static short[] sharedShorts;
    /**
     * Twenty entries, two per grid slot: the lateral offset, then the distance along the track.
     */
    private static int[] colorTable;
    private static boolean[] enabledFlags;
    private static int[] carFlags;
    private static int staticCounter;
    private static int staticIndex;
    /**
     * Eighteen entries, with slot 0 always holding the player's car.
     */
    public static int[] laneSlots;
    public static short[] carTypes;
    public static int[] INITIAL_AMMO_COUNT;
    public static int playerSlot;
    public static int savedRank;
    public static int totalLaps;
    static boolean globalCheat;
    static int globalState;
    static int centerY;
    /**
     * Step 25 sizes its row arrays from budget, so budget must already hold the value that step 26
     * sets.
     */
    static int budget;
    protected int[][] positions;
    /**
     * Place of each car, 0 being first, indexed by car with car 0 the player.
     */
    protected short[] counts;
    protected boolean dirty;
    protected char[][][] glyphRows;
    protected int cameraX2;
    protected int cameraY;
    protected int cameraZ;
    protected int[] bounds;
    protected int[] enemy_data;
    protected int blinkTime;
    protected boolean blink;
    protected int[] metrics;
    protected int depthCounter;
    private short[] trackScores;
    private int[] ids;
    private TextFont menuFont;
    private int[] carTargets;
    private int[] lengths;
    private int viewOffset;
    private int[] bulletX;
    private byte[] attributes;
    private int subState;
    private int spriteScale;
    private int updateCount;
    private int trackLength;
    private byte[] trackSections;
    private int counter;
    private int elapsed;
    private int flags;
    private long lastTickTime;
    private char[][] hints;
    private int command;
    private Vector commands;
    private int nextState;
    private int offset;
    private int rowCount;
    private int animStep;
    private int[] jumpTable;
    private int[] extraParams;
    private int[] enemyHealth;
    private TextFont[] roadSprites;
    private short[] rowHeights;
    private int col2X;
    private byte[] rowSprites;
    private short[] rowOffsets;
    private byte[] rowTypes;
    private byte[] rowFlags;
    private int[] carProgress;
    private int[] bandWidths;
    private int lineHeight;
    private byte[] bandKinds;
    private int hudHeight;
    private int[] bandSpeeds;
    private short[] sectionFirstBand;
    private short[] sectionLastBand;
    private byte[] eventSections;
    private int[] eventPositions;
    private int pendingCount;
    private byte[] eventTypes;
    private int[] pointBuffer;
    private char[] speedText;
    private int[] tempTable;
    private char[] scoreText;
    private int posLabelWidth;
    private char[] bonusText;
    private int labelX;
    private char[] gearText;
    private int labelY;
    private char[] boostText;
    private int lapLabelWidth;
    private char[] playerName;
    private int timeLabelWidth;
    private long prevFrameTime;
    private int col2Y;
    private long frameTime;
    private int speedLabelWidth;
    private int row2ValueY;
    private int rankLabelWidth;
    private int row3X;
    private int row3Y;
    private int carLabelWidth;
    private int col3X;
    private int col3Y;
    private int gearLabelWidth;
    private int row2X;
    private int row2Y;
    private int iconX;
    private int iconY;
    /**
     * Step ids run in order. loadStepIndex wraps over this array while loadRemaining counts down
     * the steps left.
     */
    private int[] loadSteps;
    private int loadRemaining;
    private int splashTimer;
    private TextFont iconSprite;
    private int loadProgress;
    private TextFont smallFont;
    private TextFont titleFont;
    private TextFont labelFont;
    private int timeLimit;
    private int rightArrowTimer;
    private TextFont mainFont;
    private char[][] messageLines;
    private TextFont hudFont;
    private int messageTimer;
    private TextFont textFont;
    private Image logoImage;
    private int keyHeld;
    private char[] rankText;
    private int row2ValueX;
    private char[] timeText;
    private char[] rankTextShort;
    private int countdownTimer;
    private char[] rankTextAlt;
    private char[] lapText;
    private int loadStepIndex;
    private char[] lapTextAlt;
    private char[] bestText;
    private int icon1X;
    private int icon1Y;
    private int icon2X;
    private int icon2Y;
    private int icon3X;
    private int col4Y;
    private int hudY;
    private int hudSelection;
    private int col4X;
    private boolean hudVisible;
    private int penaltyTimer;
    private int icon3Y;
    private int coinTotal;
    private int cursorTimer;
    private int controlState;
    private int finishDelay;
    private int checkpointCount;
    private int hudPressed;
    private int fadeTimer;
    private int hudHighlight;
    public Sound[] sounds;
    public byte[] soundBytes;
    public int lapsDone;
    public int totalScore;
    public int stageIndex;
    public int[] carSpeeds;
    public boolean soundEnabled;
    public int[] offsets;
    public int currentSound;
    public TextFont board;
    public int currentState;
    public boolean profileLoaded;
    public boolean settingsLoaded;
    public int soundState;
    public boolean timeUp;
    public short[] shortBuffer;
    public int selectedItem;
    public char[] menuText;
    public byte[] frameBytesCopy;
    public int frameCounter;
    public TextFont bigFont;
    public int[] cursorX;
    public int[] cursorY;
    public boolean menuOptionOn;
    public boolean extraCheat;
    public int hudTop;
    public int savedCarIndex;
    public int savedProgress;
    public int savedScore;
    public int totalTime;
    public int savedRaces;
    int savedLevel;
    int carCount;
    int[][] bounds2;
    int[] angles;
    int mode;
    boolean editMode;
    int[] bestLaps;
    String demoMode;
    int langIndex;
    char[][] languageNames;
    char[] languageCodes;
    int raceState;
    long lastPaintTime;
    Image splashImage;
    Object inputLock;
    byte[] frameBytes;
    TextFont activeScreen;
    int screenTimer;
    TextFont[] screenList;
    boolean cheatOn;
    int[] bestTimes;
    int maxGold;
    int[][] lapHistory;
    int[] carOrder;
    int gameMode;
    int currentLevel;
    int animFrame;
    int coinBonus;
    int leftArrowTimer;
    int baseCount;
    int comboCount;
    int clockTicks;
    int selectedTrack;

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
            if(this.command != -1)
            {
                if(this.command == 0)
                {
                    // 切换帧数显示
                    this.hints[0] = (this.hints[0] == null) ? "N/A".toCharArray() : null;
                }
                else if(this.command == 1)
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
                    // Any other value is looked up in commands by position, so reordering the
                    // addCommand calls in step 1 changes which code a number triggers. command
                    // must be below commands.size().
                    String code = (String) this.commands.elementAt(this.command);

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
                            // comboCount is set before the event and afterwards keeps growing by
                            // the frame length in mode 9.
                            this.comboCount = 359000;
                            onEvent(0, 0, 0);
                        }
                    }
                    else if(code.equals("#7469"))
                    {
                        this.cheatOn = !this.cheatOn;
                    }
                    else if(code.equals("#6736"))
                    {
                        this.baseCount = 3;
                    }
                    else if(code.equals("#8463"))
                    {
                        this.comboCount = 359000;
                    }
                    else if(code.equals("#2345"))
                    {
                        globalCheat = !globalCheat;
                    }
                    else if(code.equals("#9668"))
                    {
                        this.extraCheat = !this.extraCheat;
                    }
                }

                // 将当前指令设为 "无效"
                this.command = -1;
            }

            // 刷新按键缓冲
            synchronized(this.inputLock)
            {
                // The snapshot of all 23 key states is taken under inputLock so the frame logic
                // reads a stable copy while frameBytes keeps changing. Both arrays need at least
                // 23 entries.
                System.arraycopy(this.frameBytes, 0, this.frameBytesCopy, 0, 23);

                for(int key = 0; key < 23; key++)
                {
                    // A copied state of 3 or 7 is cleared, so it reaches the logic for exactly one
                    // frame. Any other nonzero state gains bit 4, so on the next copy it shows as
                    // carried over from an earlier frame. For example, 1 becomes 5 and 2 becomes
                    // 6.
                    if(this.frameBytes[key] == 7 || this.frameBytes[key] == 3)
                    {
                        this.frameBytes[key] = 0;
                    }
                    else if(this.frameBytes[key] != 0)
                    {
                        this.frameBytes[key] |= 4;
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
                                        // characters of each code go to languageCodes at lang * 2.
                                        // A count of 8 gives 4 names and 8 code characters. A code
                                        // shorter than two characters throws and leaves the
                                        // remaining names null.
                                        DataInputStream stream = TextFont.openResource("/langs.utf8");

                                        try
                                        {
                                            short count = stream.readShort();
                                            this.languageNames = new char[count / 2][];
                                            this.languageCodes = new char[count];

                                            for(int lang = 0; lang < this.languageNames.length; lang++)
                                            {
                                                this.languageNames[lang] = stream.readUTF().toCharArray();
                                                System.arraycopy(stream.readUTF().toCharArray(), 0, this.languageCodes, lang << 1, 2);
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
                                    loadStage(0);
                                } break;

                                case 1:
                                {
                                    // This is null when the application property is not defined.
                                    this.demoMode = ((MIDlet) Main.midlet).getAppProperty("UNITYDEMOMODE");
                                    long seed = System.currentTimeMillis();

                                    // The Random object is created once and then reseeded with the
                                    // current time on each pass through this step.
                                    if(TextFont.random == null)
                                        TextFont.random = new Random(0L);

                                    TextFont.random.setSeed(seed);
                                    this.board = new TextFont(false);
                                    this.selectedItem = -1;
                                    this.shortBuffer = new short[40];
                                    this.playerName = new char[0];
                                    setSoundEnabled(false);
                                    // Registration order fixes each code's index in commands.
                                    addCommand("#3000");
                                    addCommand("#8463");
                                    addCommand("#1983");
                                    addCommand("#1989");
                                    addCommand("#7469");
                                    addCommand("#6736");
                                    addCommand("#2264");
                                    addCommand("#2345");
                                    addCommand("#8740");
                                    addCommand("#8741");
                                    addCommand("#8742");
                                    addCommand("#8743");
                                    addCommand("#8744");
                                    addCommand("#8745");
                                    addCommand("#8746");
                                    addCommand("#8747");
                                    addCommand("#8748");
                                    addCommand("#8749");
                                    addCommand("#9668");
                                    this.langIndex = -1;
                                    // One font object of id 72 serves the menu, title, text, HUD
                                    // and label roles. These ids match the ones registered in step
                                    // 33.
                                    this.mainFont = new TextFont(72, false);
                                    this.menuFont = this.mainFont;
                                    this.smallFont = new TextFont(41, false);
                                    this.titleFont = this.mainFont;
                                    this.textFont = this.mainFont;
                                    this.hudFont = this.textFont;
                                    this.labelFont = this.mainFont;
                                    // depthCounter is the label line height plus 2, and step 26
                                    // puts labelY at half of it. A height of 10 gives 12 and
                                    // labelY 6.
                                    this.depthCounter = this.labelFont.getHeight() + 2;
                                } break;

                                case 2:
                                {
                                    this.splashImage = TextFont.loadImage("/splash.png");
                                    this.splashTimer = 10;
                                } break;

                                case 4:
                                {
                                    loadStage(1);
                                    TextFont.initialize();
                                } break;

                                case 3:
                                {
                                    // 每两项为一组: 文件, 类型
                                    String[] soundFiles = {"/menu.ott", "application/vnd.nokia.ringing-tone", "", "",
                                            "/win.ott", "application/vnd.nokia.ringing-tone", "", "", "", "", "", "",
                                            "/tune2.ott", "audio/midi", "", "", "", ""};
                                    // The pairs give nine slots. Only slots 0, 2 and 6 name a
                                    // file, so the rest stay null with soundBytes 0.
                                    int soundCount = soundFiles.length / 2;
                                    this.sounds = new Sound[soundCount];
                                    this.soundBytes = new byte[soundCount];
                                    this.currentSound = -1;
                                    this.soundState = 0;

                                    for(int file = 0; file < soundFiles.length; file += 2)
                                    {
                                        if(soundFiles[file] != "" && this.sounds[file / 2] == null)
                                        {
                                            int slot = file / 2;
                                            byte[] data = TextFont.loadBytes(soundFiles[file]);

                                            if(data != null)
                                            {
                                                // A file that fails to load leaves its slot null and
                                                // soundBytes 0.
                                                this.sounds[slot] = new Sound(data, 1);
                                                this.soundBytes[slot] = 1;
                                            }
                                        }
                                    }
                                } break;

                                case 5:
                                {
                                    // Memory is collected before the larger stage 2 load.
                                    System.gc();
                                    loadStage(2);
                                } break;

                                case 6:
                                {
                                    // Only gameMode 1 fills the field with 10 cars. Every other
                                    // mode has just the player.
                                    this.carCount = (this.gameMode != 1) ? 1 : 10;
                                    this.carProgress = new int[this.carCount];
                                    this.positions = new int[this.carCount][2];
                                    this.bounds2 = new int[this.carCount][2];
                                    this.angles = new int[this.carCount];
                                    this.carSpeeds = new int[this.carCount];
                                    this.carTargets = new int[this.carCount];
                                    this.ids = new int[this.carCount];
                                    this.counts = new short[this.carCount];
                                    carFlags = new int[this.carCount];
                                    // Lane slots are always 18, whatever carCount is.
                                    laneSlots = new int[18];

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
                                            laneSlots[0] = this.carOrder[playerSlot];
                                        else if(slot < playerSlot)
                                            laneSlots[slot + 1] = this.carOrder[slot];
                                        else
                                            laneSlots[slot] = this.carOrder[slot];
                                    }

                                    setMode(step);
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
                                    setMode(step);
                                } break;

                                case 19:
                                {
                                    resetRace();
                                    // trackLength is summed again in step 20, so this reset has to
                                    // run before each track load.
                                    this.trackLength = 0;
                                    this.pointBuffer = new int[200];
                                    TextFont.slots = new int[15][];

                                    for(int slot = 0; slot < TextFont.slots.length; slot++)
                                        TextFont.slots[slot] = new int[3];

                                    // Fifteen slots of three ints each, with slotIndex starting at
                                    // the last slot.
                                    TextFont.slotIndex = TextFont.slots.length - 1;
                                } break;

                                case 20:
                                {
                                    // clockTicks is 0 to 3 from the selector screen and picks one
                                    // of the first four car types.
                                    short carType = carTypes[this.clockTicks];

                                    try
                                    {
                                        String trackFile;

                                        // Only car types 1, 5, 7 and 10 name a track file. Any
                                        // other type gives a null name, and any resulting
                                        // exception is swallowed by the catch below.
                                        if(carType == 1)
                                            trackFile = "?04?";
                                        else if(carType == 5)
                                            trackFile = "?05?";
                                        else if(carType == 7)
                                            trackFile = "?06?";
                                        else if(carType == 10)
                                            trackFile = "?07?";
                                        else
                                            trackFile = null;

                                        DataInputStream stream = TextFont.openResource(trackFile);

                                        try
                                        {
                                            // Track file layout, in order: section count and
                                            // section bytes; a counted block of bytes that is
                                            // skipped; categories of five fields each; furniture
                                            // records; grid spacing and side; events; enemy ints;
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
                                            this.bulletX = new int[categories];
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
                                                this.bulletX[m] = (curve << 13) * 50 / 100;

                                                if(curve != 0)
                                                {
                                                    // Only curved categories are capped. A straight
                                                    // category keeps its full length.
                                                    int limit = TextFont.fixedScale(Math.abs(this.bulletX[m]), 19301);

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
                                            // enabledFlags needs at least 35 entries for m up to
                                            // 34.
                                            for(int m = 21; m < 35; m++)
                                            {
                                                int link = TextFont.linkedIndex(m);
                                                int target = (link > 0 && link + 21 != m) ? link + 21 : -1;

                                                if(target < 0)
                                                {
                                                    int selfLink = TextFont.linkedIndex(m);
                                                    int self = (selfLink > 0 && selfLink + 21 == m) ? m : -1;

                                                    if(self < 0)
                                                        continue;
                                                }

                                                enabledFlags[m] = true;
                                            }

                                            byte gridSpacing = stream.readByte();
                                            byte gridSide = stream.readByte();
                                            colorTable = new int[20];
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
                                                // Each grid slot fills two colorTable entries: the
                                                // lateral offset scaled by 32768 / 30, then the
                                                // distance along the track. Across 25 gives 27306.
                                                colorTable[m << 1] = 32768 * slot[1] / 30;

                                                // This sums the lengths of all sections before the
                                                // first one whose value equals lastSection.
                                                // trackSections must contain the value sectionCount
                                                // - 1, otherwise the scan runs past the end and the
                                                // rest of the load is dropped by the catch below.
                                                for(; this.trackSections[section] != lastSection; section++)
                                                    distance += this.lengths[this.trackSections[section]];

                                                // The shift applies to the sum, so the position plus
                                                // one is shifted by 12.
                                                int gridDistance = distance + TextFont.fixedRange(bands[base + 2] + 1 << 12, lastLength, halfLength);
                                                colorTable[(m << 1) + 1] = gridDistance;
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
                                                int width = TextFont.fixedRange(position, length, length / 2);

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
                                                // more than that count, and enemyHealth is sized to
                                                // it.
                                                if(type == 6)
                                                    checkpoints++;

                                                int length = this.lengths[category];
                                                int eventOffset = TextFont.fixedRange(position << 12, length, length / 2);
                                                this.eventSections[m] = (byte) category;
                                                this.eventPositions[m] = eventOffset;
                                                this.eventTypes[m] = (byte) type;
                                            }

                                            // One more than the number of type 6 events.
                                            this.checkpointCount = checkpoints + 1;
                                            this.enemyHealth = new int[this.checkpointCount];

                                            // 累计赛道总长度
                                            for(int m = 0; m < sectionCount; m++)
                                                this.trackLength += this.lengths[this.trackSections[m]];

                                            this.enemy_data = new int[stream.readUnsignedByte()];

                                            for(int m = 0; m < this.enemy_data.length; m++)
                                                this.enemy_data[m] = stream.readInt();

                                            // The count of 17 is fixed here and is not read from
                                            // the file.
                                            INITIAL_AMMO_COUNT = new int[17];

                                            for(int m = 0; m < INITIAL_AMMO_COUNT.length; m++)
                                                INITIAL_AMMO_COUNT[m] = stream.readInt();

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
                                    setSlotLayout(this.clockTicks, null);
                                    initHelp();
                                } break;

                                case 21:
                                {
                                    this.tempTable = TextFont.buildTable(this);
                                } break;

                                case 22:
                                {
                                    int[] table = this.tempTable;
                                    this.screenList = new TextFont[4];
                                    this.tempTable = null;
                                } break;

                                case 24:
                                {
                                    // Only these car types set screenTimer to -1 and name sprite
                                    // and data files.
                                    short carType = carTypes[this.clockTicks];
                                    String dataFile = null;
                                    String spriteFile;

                                    if(carType == 1)
                                    {
                                        spriteFile = "?23?";
                                        dataFile = "?20?";
                                        this.screenTimer = -1;
                                    }
                                    else if(carType == 5)
                                    {
                                        this.screenTimer = -1;
                                        dataFile = "?21?";
                                        spriteFile = "?24?";
                                    }
                                    else if(carType == 7)
                                    {
                                        dataFile = "?20?";
                                        this.screenTimer = -1;
                                        spriteFile = "?23?";
                                    }
                                    else if(carType == 10)
                                    {
                                        spriteFile = "?24?";
                                        dataFile = "?21?";
                                        this.screenTimer = -1;
                                    }
                                    else
                                    {
                                        spriteFile = null;
                                    }

                                    this.activeScreen = TextFont.loadSprite(spriteFile, dataFile);
                                } break;

                                case 25:
                                {
                                    short carType = carTypes[this.clockTicks];
                                    String roadFile = null;
                                    // One road sprite serves two rows, so the row count is rounded
                                    // down to even. For example, 69 rows give 68, which gives 34
                                    // sprites.
                                    int rows = budget - rowForDistance(0, 221184) + 1;
                                    int evenRows = rows - (rows & 1);
                                    this.roadSprites = new TextFont[evenRows >> 1];

                                    switch(carType)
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

                                    byte[] data = TextFont.loadBytes(roadFile);

                                    for(int row = 0; row < evenRows; row++)
                                    {
                                        int spriteIndex = row >> 1;
                                        // Each sprite is built from its own copy of the bytes.
                                        byte[] copy = new byte[data.length];
                                        System.arraycopy(data, 0, copy, 0, data.length);
                                        // The scale is twice the ratio returned by scaleRatio.
                                        int scale = 32768 * scaleRatio(16384, depthAt(budget - row, 0)) / 16384;

                                        if(this.roadSprites[spriteIndex] == null)
                                            this.roadSprites[spriteIndex] = new TextFont(copy, scale, 4096, false);

                                        // spriteScale is the first sprite's width, shifted by 12,
                                        // multiplied by the first row's scale and then by budget.
                                        if(row == 0)
                                        {
                                            this.spriteScale = this.roadSprites[0].getWidth() << 12;
                                            this.spriteScale = TextFont.fixedMultiply(this.spriteScale, scale);
                                            this.spriteScale = TextFont.fixedMultiply(this.spriteScale, budget << 12);
                                        }
                                    }

                                    this.rowOffsets = new short[budget];
                                    this.rowTypes = new byte[budget];
                                    this.rowFlags = new byte[budget];
                                    this.rowSprites = new byte[budget];
                                    this.rowHeights = new short[budget];
                                } break;

                                case 26:
                                {
                                    // HUD 布局
                                    budget = Math.min(128, 128);
                                    this.iconSprite = TextFont.loadSprite("?15?", "?16?");
                                    this.hudTop = 128 - resourceHeight(61);
                                    this.hudY = this.hudTop;
                                    this.hudVisible = true;
                                    this.hudSelection = -1;
                                    this.hudHighlight = -1;
                                    this.hudPressed = -1;
                                    // getFrame fills metrics with x, y, width and height in
                                    // entries 0 to 3, so metrics needs at least four entries.
                                    this.iconSprite.getFrame(3, this.metrics);
                                    this.hudHeight = 128 - this.hudTop;
                                    this.lineHeight = this.labelFont.getHeight();
                                    this.posLabelWidth = this.labelFont.stringWidth(getText(145));
                                    this.lapLabelWidth = this.labelFont.stringWidth(getText(146));
                                    this.timeLabelWidth = this.labelFont.stringWidth(getText(147));
                                    this.speedLabelWidth = this.labelFont.stringWidth(getText(148));
                                    this.gearLabelWidth = this.labelFont.stringWidth(getText(144));
                                    this.rankLabelWidth = this.labelFont.stringWidth(getText(149));
                                    this.carLabelWidth = this.labelFont.stringWidth(getText(146));
                                    int spaceWidth = this.labelFont.stringWidth(" ".toCharArray());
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
                                    this.labelY = this.depthCounter / 2;
                                    this.col2X = this.labelX + this.posLabelWidth + gap;
                                    this.col2Y = this.labelY;

                                    if(this.gameMode == 2)
                                    {
                                        this.col3X = this.labelX + this.posLabelWidth + gap;
                                        this.col3Y = this.labelY;
                                    }

                                    if(this.gameMode != 1)
                                        this.col4X = this.col3X + this.carLabelWidth + gap;
                                    else
                                        this.col4X = this.col2X + this.timeLabelWidth + gap;

                                    this.col4Y = this.labelY;
                                    this.row2X = rowGap;
                                    this.row2Y = this.hudY + centerOffset;
                                    this.row2ValueX = this.row2X + this.gearLabelWidth + spaceWidth;
                                    this.row2ValueY = this.row2Y;
                                    this.row3X = row3Gap;
                                    this.row3Y = this.hudY + (this.hudHeight - this.lineHeight) / 2;
                                    this.iconX = this.row2ValueX + this.speedLabelWidth + rowGap;
                                    this.iconY = this.hudY + (this.hudHeight - this.metrics[3]) / 2;
                                    this.iconSprite.getFrame(0, this.metrics);
                                    // Each icon is placed at its frame's x offset plus its width,
                                    // measured from iconX.
                                    this.icon1X = this.metrics[0] + this.metrics[2] + this.iconX;
                                    this.icon1Y = this.metrics[1] + this.iconY;
                                    this.iconSprite.getFrame(1, this.metrics);
                                    this.icon2X = this.metrics[0] + this.metrics[2] + this.iconX;
                                    this.icon2Y = this.metrics[1] + this.iconY;
                                    this.iconSprite.getFrame(2, this.metrics);
                                    this.icon3X = this.metrics[0] + this.metrics[2] + this.iconX;
                                    this.icon3Y = this.metrics[1] + this.iconY;
                                } break;

                                case 34:
                                {
                                    // Defaults set here are overwritten by step 30 when a saved
                                    // profile exists.
                                    resetState();
                                    this.maxGold = 1000;
                                    this.coinBonus = 1000;
                                    this.jumpTable = new int[18];
                                    this.cursorX = new int[4];
                                    this.cursorY = new int[4];
                                } break;

                                case 30:
                                {
                                    // Layout of record "a": UTF name; ints selectedTrack and
                                    // baseCount; 18 shorts; ints maxGold, coinBonus,
                                    // savedProgress, savedRaces, savedScore and savedLevel; one
                                    // skipped int; four pairs of ints (level, price);
                                    // savedCarIndex; 18 layout ints; four pairs of shorts (x, y);
                                    // boolean dirty; 4 x 4 lapHistory ints; and savedRank. The
                                    // writer must use the same order.
                                    byte[] d_page = readRecord("a");

                                    if(d_page != null)
                                    {
                                        ByteArrayInputStream byteArrayInputstream = new ByteArrayInputStream(d_page);
                                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputstream);

                                        try
                                        {
                                            try
                                            {
                                                this.playerName = dataInputStream.readUTF().toCharArray();
                                                this.selectedTrack = dataInputStream.readInt();
                                                this.baseCount = dataInputStream.readInt();
                                                // A read that fails partway keeps every field
                                                // already read. The rest keep their defaults from
                                                // step 34.
                                                short[] scores = new short[18];

                                                for(int s = 0; s < 18; s++)
                                                    scores[s] = dataInputStream.readShort();

                                                this.trackScores = scores;
                                                this.maxGold = dataInputStream.readInt();
                                                this.coinBonus = dataInputStream.readInt();
                                                this.savedProgress = dataInputStream.readInt();
                                                this.savedRaces = dataInputStream.readInt();
                                                this.savedScore = dataInputStream.readInt();
                                                this.savedLevel = dataInputStream.readInt();
                                                dataInputStream.readInt();

                                                int[] levels = new int[4];
                                                int[] prices = new int[4];

                                                for(int s = 0; s < 4; s++)
                                                {
                                                    levels[s] = dataInputStream.readInt();

                                                    // A stored level of 0 is replaced by stat 2 times
                                                    // 10, plus 15 percent. A stat of 50 gives 575.
                                                    if(levels[s] == 0)
                                                        levels[s] = getStat(carTypes[s], 2) * 10 * 115 / 100;

                                                    prices[s] = dataInputStream.readInt();
                                                }

                                                this.bestTimes = levels;
                                                this.bestLaps = prices;
                                                this.savedCarIndex = dataInputStream.readInt();
                                                int[] layout = new int[18];

                                                for(int s = 0; s < 18; s++)
                                                    layout[s] = dataInputStream.readInt();

                                                setSlotLayout(this.savedCarIndex, layout);
                                                this.cursorX = new int[4];
                                                this.cursorY = new int[4];

                                                for(int s = 0; s < 4; s++)
                                                {
                                                    this.cursorX[s] = dataInputStream.readShort();
                                                    this.cursorY[s] = dataInputStream.readShort();
                                                }

                                                this.dirty = dataInputStream.readBoolean();
                                                this.lapHistory = new int[4][];

                                                for(int s = 0; s < 4; s++)
                                                {
                                                    this.lapHistory[s] = new int[4];

                                                    for(int s2 = 0; s2 < 4; s2++)
                                                        this.lapHistory[s][s2] = dataInputStream.readInt();
                                                }

                                                savedRank = dataInputStream.readInt();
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
                                        if(this.bestLaps[s] == 0)
                                            this.bestLaps[s] = 10 * getStat(carTypes[s], 2);

                                    // Default lap history: column 0 is ten times stat 2. Columns 1
                                    // to 3 are ten times stats 3 to 5, plus 15 percent. A stat of
                                    // 40 gives 460.
                                    if(this.lapHistory == null)
                                    {
                                        this.lapHistory = new int[4][];

                                        for(int s = 0; s < 4; s++)
                                        {
                                            this.lapHistory[s] = new int[4];
                                            this.lapHistory[s][0] = 10 * getStat(carTypes[s], 2);

                                            for(int s2 = 1; s2 < 4; s2++)
                                            {
                                                int[] row = this.lapHistory[s];
                                                // Stats 3 to 5 of the car type feed columns 1 to 3.
                                                int statIndex = carTypes[s] * 6 + 3 + s2 - 1;
                                                row[s2] = 10 * carStats[statIndex] * 115 / 100;
                                            }
                                        }
                                    }
                                } break;

                                case 31:
                                {
                                    // Layout of record "b": a boolean sound flag, an int
                                    // langIndex, then a boolean menuOptionOn.
                                    byte[] d_page = readRecord("b");

                                    if(d_page != null)
                                    {
                                        ByteArrayInputStream byteArrayInputstream = new ByteArrayInputStream(d_page);
                                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputstream);

                                        try
                                        {
                                            try
                                            {
                                                setSoundEnabled(dataInputStream.readBoolean());
                                                this.langIndex = dataInputStream.readInt();
                                                this.menuOptionOn = dataInputStream.readBoolean();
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
                                    this.rankText = getText(52);
                                    this.timeText = getText(56);
                                    this.rankTextShort = getText(52);
                                    this.rankTextAlt = getText(52);
                                    this.lapText = getText(53);
                                    this.lapTextAlt = getText(53);
                                    this.bestText = getText(57);
                                    this.speedText = getText(61);
                                    this.gearText = getText(59);
                                    this.boostText = getText(60);
                                    this.scoreText = getText(54);
                                    this.bonusText = getText(55);
                                } break;

                                case 33:
                                {
                                    // Font ids 72 and 41 are the ones used by the font objects
                                    // built in step 1.
                                    TextFont.registerFonts(new int[]{72}, "/font_enfritdees.font", "/font_enfritdees.png");
                                    TextFont.registerFonts(new int[]{41}, "?00?", "?01?");
                                    this.bigFont = new TextFont(72, false);
                                } break;

                                default:
                                    break;
                            }

                            // The step index wraps with modulo. After the last remaining step,
                            // loadSteps is dropped, and later frames take the branch that zeroes
                            // loadProgress.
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
                        // loadProgress is reset whenever nothing is left to load.
                        this.loadProgress = 0;
                    }

                    switch(getScreenState())
                    {
                        case 0:
                        {
                            this.logoImage = TextFont.loadImage("?02?");
                            setScreenState(1);
                        }
                        break;

                        case 1:
                        case 2:
                        case 7:
                        {
                            // These screens wait for computeRatio() to return -4096 before moving
                            // on.
                            if(computeRatio() == -4096)
                            {
                                // 清空 Logo
                                this.logoImage = null;
                                setScreenState(3);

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
                            int state = this.currentState;
                            TextFont currentBoard = this.board;

                            switch(state)
                            {
                                case 5:
                                {
                                    // Throughout these screens 131088 steps backwards and 262208
                                    // steps forwards. Here they toggle the setting under item 1 or
                                    // item 4.
                                    int item = this.board.getSelectedIndex();

                                    if(item == 1)
                                    {
                                        if(updateWithListener(131088) || updateWithListener(262208))
                                        {
                                            setSoundEnabled(!this.soundEnabled);
                                            triggerEffect(-1);

                                            if(this.soundEnabled)
                                                restartAudio();

                                            // setScreen rebuilds the menu, so the cursor row is
                                            // saved and restored around it.
                                            int selection = this.board.getCursor()[2];
                                            setScreen(5);
                                            this.board.setCursor(selection);
                                        }

                                        this.menuText = null;
                                        break;
                                    }

                                    if(item == 4)
                                    {
                                        if(updateWithListener(131088) || updateWithListener(262208))
                                        {
                                            this.menuOptionOn = !this.menuOptionOn;
                                            triggerEffect(-1);
                                            int selection = this.board.getCursor()[2];
                                            setScreen(5);
                                            this.board.setCursor(selection);
                                        }

                                        this.menuText = null;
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
                                        int levelIdx = this.currentLevel;

                                        if(updateWithListener(131088))
                                        {
                                            // Levels wrap in both directions over 0 to 17.
                                            if(--levelIdx < 0)
                                                levelIdx = 17;

                                            this.currentLevel = levelIdx;

                                            // In editMode the choice is also stored as
                                            // selectedTrack.
                                            if(this.editMode)
                                                this.selectedTrack = levelIdx;

                                            setScreen(17);
                                            this.leftArrowTimer = 3;
                                            this.rightArrowTimer = 0;
                                        }
                                        else if(updateWithListener(262208))
                                        {
                                            if(++levelIdx == 18)
                                                levelIdx = 0;

                                            this.currentLevel = levelIdx;

                                            if(this.editMode)
                                                this.selectedTrack = levelIdx;

                                            setScreen(17);
                                            this.leftArrowTimer = 0;
                                            this.rightArrowTimer = 3;
                                        }
                                    }
                                    else if(state == 19 || state == 20)
                                    {
                                        int clockIdx = this.clockTicks;

                                        if(updateWithListener(131088))
                                        {
                                            // clockTicks wraps over 0 to 3.
                                            if(--clockIdx < 0)
                                                clockIdx = 3;

                                            this.clockTicks = clockIdx;
                                            setScreen(state);
                                            this.leftArrowTimer = 3;
                                            this.rightArrowTimer = 0;
                                        }
                                        else if(updateWithListener(262208))
                                        {
                                            if(++clockIdx >= 4)
                                                clockIdx = 0;

                                            this.clockTicks = clockIdx;
                                            setScreen(state);
                                            this.leftArrowTimer = 0;
                                            this.rightArrowTimer = 3;
                                        }
                                    }
                                    else if(state == 23)
                                    {
                                        int frameIdx = this.animFrame;

                                        if(updateWithListener(131088))
                                        {
                                            // animFrame wraps over 0 to 9.
                                            if(--frameIdx < 0)
                                                frameIdx = 9;

                                            this.animFrame = frameIdx;
                                            setScreen(23);
                                            this.leftArrowTimer = 3;
                                            this.rightArrowTimer = 0;
                                        }
                                        else if(updateWithListener(262208))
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

                            switch(this.currentState)
                            {
                                case 25:
                                {
                                    if(this.board.getSelectedIndex() == 6 && (updateWithListener(131088) || updateWithListener(262208)))
                                    {
                                        setSoundEnabled(!this.soundEnabled);
                                        triggerEffect(-1);

                                        if(this.soundEnabled)
                                            restartAudio();

                                        int selection = this.board.getCursor()[2];
                                        setScreen(25);
                                        this.board.setCursor(selection);
                                        this.menuText = null;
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
                                    if(testFlag(21))
                                        advanceTick();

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
                                            switchMode(5);
                                            this.countdownTimer = -1;
                                        }
                                        else
                                        {
                                            this.countdownTimer = 0;
                                        }
                                    }

                                    updateCarPhysics(this.comboCount);
                                    handleAction();
                                }
                                break;

                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                {
                                    if(testFlag(21))
                                        advanceTick();

                                    this.coinTotal -= frameDelta;

                                    // Modes 3 to 8 each wait for coinTotal to run out and then
                                    // step to the next mode, so mode 8 leads into the race in mode
                                    // 9.
                                    if(this.coinTotal <= 0)
                                        switchMode(raceMode + 1);

                                    updateCarPhysics(this.comboCount);
                                    updateRace();
                                    handleAction();
                                }
                                break;

                                case 9:
                                {
                                    if(testFlag(21))
                                        advanceTick();

                                    this.comboCount += frameDelta;
                                    this.timeLimit -= frameDelta;
                                    this.penaltyTimer -= frameDelta;

                                    // Only gameMode 2 uses the time limit. It is clamped at zero
                                    // and raises timeUp.
                                    if(this.gameMode == 2 && this.timeLimit <= 0)
                                    {
                                        this.timeLimit = 0;
                                        this.timeUp = true;
                                    }

                                    this.coinTotal -= frameDelta;

                                    // controlState acts as a latch, so stopPendingSound runs only
                                    // once per expiry.
                                    if(this.controlState != -1 && this.coinTotal <= 0)
                                    {
                                        this.controlState = -1;
                                        stopPendingSound();
                                    }

                                    updateCarPhysics(this.comboCount);
                                    updateRace();
                                    TextFont.updateAll(this);
                                    // The player's place is captured before re-sorting so that a
                                    // change can trigger the redraws below.
                                    short leader = this.counts[0];

                                    // 按赛道位置重新排列名次
                                    for(int v = 0; v < this.carCount; v++)
                                        for(int s2 = v + 1; s2 < this.carCount; s2++)
                                            if(this.positions[v][1] < this.positions[s2][1] && this.counts[v] < this.counts[s2] || this.positions[v][1] > this.positions[s2][1] && this.counts[v] > this.counts[s2])
                                            {
                                                short s3 = this.counts[v];
                                                this.counts[v] = this.counts[s2];
                                                this.counts[s2] = s3;
                                            }

                                    // A change in the player's place flags redraws 4 and 8.
                                    if(leader != this.counts[0])
                                    {
                                        flagRedraw(4);
                                        flagRedraw(8);
                                    }

                                    handleAction();

                                    // This runs when the player is in last place on the final lap.
                                    if(this.counts[0] == this.carCount - 1 && this.lapsDone == totalLaps - 1)
                                        updateScroll(0, findSlot(this.counts[0] - 1, false));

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
                                        if(this.counts[0] == 0)
                                            this.raceState = 2;
                                        else
                                            this.raceState = 3;

                                        switchMode(10);
                                        setPhase(6);
                                    }

                                    this.messageTimer -= frameDelta;

                                    if(this.messageTimer <= 0)
                                        this.messageLines = null;

                                    updateEffects(frameDelta);

                                    // A countdownTimer of -1, left by mode 2, stays put. Only
                                    // non-negative values keep counting down.
                                    if(this.countdownTimer >= 0)
                                        this.countdownTimer -= frameDelta;
                                }
                                break;

                                case 10:
                                {
                                    if(testFlag(21))
                                        advanceTick();

                                    updateCarPhysics(this.comboCount);
                                    updateRace();
                                    handleAction();
                                    updateEffects(frameDelta);

                                    // keyHeld is cleared whenever 16416 is not active.
                                    if(!updateWithListener(16416))
                                        this.keyHeld = 0;

                                    this.messageTimer -= frameDelta;

                                    // The message can be skipped with 16416 only once less than
                                    // 4000 ms of it remain. Otherwise it closes when the timer
                                    // runs out.
                                    if(this.messageTimer <= 0 || (this.keyHeld == 0 && updateWithListener(16416) && this.messageTimer < 4000))
                                    {
                                        recordLapStats();
                                        advanceLap();
                                        this.keyHeld = 0;
                                    }
                                }
                                break;

                                case 12:
                                {
                                    if(testFlag(21))
                                        advanceTick();

                                    updateCarPhysics(this.comboCount);
                                    updateRace();
                                    handleAction();
                                    this.messageTimer -= frameDelta;

                                    if(this.messageTimer <= 0)
                                    {
                                        syncState();
                                        recordLapStats();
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
                            if(computeRatio() == -4096)
                            {
                                // The blink counts frames at an assumed 150 ms each, so it toggles
                                // every four frames.
                                this.blinkTime += 150;

                                if(this.blinkTime >= 600)
                                {
                                    this.blinkTime = 0;
                                    this.blink = !this.blink;
                                }

                                if(anyActive(16416))
                                {
                                    this.blinkTime = 0;
                                    setScreenState(5);
                                }
                            }
                        }
                        break;

                        case 8:
                        {
                            if(computeRatio() == -4096)
                                setScreenState(3);
                        }
                        break;

                        case 10:
                        {
                            updateMenu(frameDelta);
                        }
                        break;

                        case 11:
                        {
                            if(computeRatio() == -4096)
                                setScreenState(10);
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

            this.frameCounter++;

            // 当前是否为第一次等待
            boolean first;
            synchronized(this)
            {
                // State 1 parks this thread in wait() with the monitor released, after setting the
                // state to 2. It runs again only when another thread calls notify on this object.
                if(this.pause_stat == 1)
                {
                    clearBuffer();
                    this.pause_stat = 2;
                    onPause();

                    try
                    {
                        // An interrupt or other exception is ignored and the game resumes.
                        wait();
                    }
                    catch(Exception _ex)
                    {
                    }

                    System.currentTimeMillis();
                    onResume();
                    this.lastPaintTime = -1;
                }
                else if(this.pause_stat == 3)
                {
                    // State 3 runs the pause and resume hooks once without blocking and returns to
                    // 0.
                    clearBuffer();
                    onPause();
                    System.currentTimeMillis();
                    onResume();
                    this.lastPaintTime = -1;
                    this.pause_stat = 0;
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
        if(Main.midlet != null)
            ((MIDlet) Main.midlet).notifyDestroyed();
    }

    /**
     * 加载指定的 字符数组
     *
     * @param text_path 描述文件的位置
     * @param text_index 描述文件中的哪一个文本被选中
     */
    public final char[][] loadText(String text_path, int text_index)
    {
        // null is returned when the file cannot be opened or its header cannot be read.
        char lines[][] = null;
        DataInputStream datainputstream;

        try
        {
            datainputstream = TextFont.openText(text_path);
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
                this.offsets = new int[count + 1];

                for(int i = 0; i < count; i++)
                {
                    total += datainputstream.readShort();
                    this.offsets[i + 1] = total;
                }

                // text_index must be 0..count-1. Otherwise the lookup throws before lines is set,
                // and null is returned.
                int start = this.offsets[text_index];
                int end = this.offsets[text_index + 1];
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
