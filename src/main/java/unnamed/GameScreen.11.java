package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameScreen
        extends GameCanvas
        implements Runnable {
    public static final short[] SPEED_TABLE;

    public final boolean loadSound(final byte[] data, final int n) {
        if (data != null) {
            this.sounds[n] = new com.nokia.mid.sound.Sound(data, 1);
            this.imageBytes[n] = 1;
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

    public static final DataInputStream openResource2(String path) {
        int idx = parseStyleCode(path);
        if (idx == -1) return openResource(path);
        byte[] data = loadPakEntry(idx);
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        return new DataInputStream(bis);
    }

    public static byte[] readResource(String path) {
        int idx = parseStyleCode(path);
        if (idx == -1) return readBytes(path);
        return loadPakEntry(idx);
    }

    public final void setLanguage(int n) {
        this.languageIndex = n;
        if (n == -1 || this.langCodes == null) {
            GameFont.resetLanguage(GameMidlet.instance);
        } else {
            int k = n << 1;
            String s = new String(this.langCodes, k, 2);
            GameFont.selectLanguage(GameMidlet.instance, s);
        }
    }

    public final void openUrl(String string) {
        try {
            ((MIDlet) GameMidlet.instance).platformRequest(string);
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
        int idx = parseStyleCode(src);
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

    protected final void restartRenderer() {
        final GameFont communityFont;
        (communityFont = this.communityFont).finished = true;
        synchronized (communityFont) {
            communityFont.notify();
        }
        this.communityFont = new GameFont(false);
    }

    public final char[] getText2(final int n) {
        final char[][] array = this.textFrames[n >>> 16];
        if (n >= 0) {
            final int n2 = (n & 0x0000FFFF) - this.charOffsets[n >>> 16];
            if (n2 >= 0 && n2 < array.length) {
                return array[n2];
            }
        }
        return null;
    }

    public final void setFocused(final boolean soundOn) {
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
        if (this.sounds != null && this.countdown != -1) {
            this.stopSound(this.countdown);
        }
    }

    @Override
    public final void showNotify() {
        if (!paused) {
            this.resumeGame();
        }
    }

    public final void tick() {
        lastTickMillis = System.currentTimeMillis();
        if (peekValue() == 3 && soundOn) {
            playSound(0, 1);
        }
    }

    public final void replayCurrent() {
        if (currentState == 9 && soundOn && pendingCommand != -1) {
            stopMusic();
            final int imageByte = pendingCommand;
            imageBytes[imageByte] = 0;
            playSound(pendingCommand, 1);
        }
    }

    public final void decayInvulnerable() {
        cursorRow = Math.max(cursorRow - 1, 0);
    }

    protected final void resetCamera() {
        GameScreen.centerX = 0;
        GameScreen.centerY = 16384;
        GameScreen.cameraY = -GameScreen.gravity;
        this.elapsedFrames = 0;
        this.baseX = 208 - GameScreen.frameSize >> 1;
        this.baseY = this.hudHeight - GameScreen.frameSize;
        this.accumY = 0;
        this.driftX = 0;
        this.crashThreshold = this.maxSpeed / 3;
    }

    private void resetGame() {
        cameraX = 0;
        steerSpeed = 0;
        angles[0] = 0;
        laneOffsets[0] = 0;
        heatBase = 0;
        currentType = 38;
        lastType = 38;
        airTime = 0;

        idle = true;
        crashed = false;
        soundIndex = 0;
        charging = false;

        setSwipeOffset(0);
        brakingPhase = false;
    }

    private void clearPending() {
        this.bonusTable2 = null;
        this.bonusLevel = -1;
        this.bestLapTime = 0;
    }

    public GameScreen() {
        this(false);
        history = new int[10];
        historyIndex = 0;
        pendingCommand = -1;
        instance = this;
    }

    public final void initBuffers() {
        flags = new byte[23];
        bufferBytes = new byte[23];
        lock = new Object();
    }

    public GameScreen(
            boolean playVs,
            boolean showTutorial,
            boolean vsComputer,
            boolean singlePlayer,
            boolean devMode,
            boolean showCornerGuide,
            boolean highContrast,
            boolean showTrackView,
            boolean showBestTime,
            boolean showFps,
            boolean dailyScreen,
            boolean unused12,
            boolean usePixelPolling,
            boolean infoScroll,
            boolean unused14,
            boolean showFogStats,
            boolean showPop,
            boolean unused17,
            boolean showFogOverlay,
            boolean skipLoading,
            boolean unusedFlag1,
            boolean touchEnabled0,
            boolean noTouch,
            boolean fpsShowMs,
            boolean unusedFlag2,
            boolean firstGame) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false);
        this.maxKeys = 0;
        this.keyIndex = -1;
        this.commandQueue = new Vector();
        this.lock2 = new Object();
        this.labels = new char[3][];
        initBuffers();
        this.addLine("");
        this.addLine("");
        this.running = true;
    }

    public GameScreen(
            boolean noSortedGroups,
            boolean unlimitedPhysics,
            boolean perfectColors,
            boolean editMode,
            boolean noRespawn,
            boolean noSpeedLimit,
            boolean unlimitedItems,
            boolean noTerrain,
            boolean noGarbage,
            boolean skipPalettes,
            boolean noTerrainCache,
            boolean reverseControls,
            boolean showTouchControls,
            boolean forcedTouch,
            boolean singleThreaded,
            boolean forceFullRedraw) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.costTable = new short[18];
        this.checkpointLanes = new int[4];
        this.bonusCounts = readShortArray(310, "");
        this.flagB = true;
        this.charBuf = new char[8];
        this.fuelLevel = 600000;
        this.helpFlag = 0;
        this.fullscreen = false;
        this.blinkOn = false;
        this.focusIndex2 = -1;
        this.currentPage = -1;
        this.countValue = -1;
    }

    public GameScreen(
            boolean preventPause,
            boolean practiceMode,
            boolean forceLandscape,
            boolean showOnly2,
            boolean useTileWorld,
            boolean showProfile,
            boolean showDialCursor,
            boolean dialMidiKeys,
            boolean rangeSlider,
            boolean showParalyze,
            boolean useSmallFont,
            boolean ghostlyForm,
            boolean showActionPanel,
            boolean debugCellGrid) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.accelCurve = readShortArray(331, "");

        this.bossPhase = 0;
        this.boostActive = 0;
        this.brakingPhase = false;
        this.bestTime = 0;
        this.focusIndex3 = 0;
        this.boardY = 0;
        this.bestSprite = -1;
        this.labelIndex = -1;
        this.defaultValues = readShortArray(337, "");
    }

    public GameScreen(
            boolean showCrosshair,
            boolean infiniteLives,
            boolean pauseDisabled,
            boolean noCollision,
            boolean holdToRepeat,
            boolean touchStarted,
            boolean fuelInfinite,
            boolean forceTrust,
            boolean dppSkipTestMidi,
            boolean dppSkipCheckLocked,
            boolean decisionMode,
            boolean titleBlink,
            boolean signVerified,
            boolean signFailed,
            boolean hasPaid,
            boolean disableTrial,
            boolean platOnSoftKey,
            boolean platHintTwoCall,
            boolean touchHoldMode,
            boolean showHitboxes,
            boolean godMode,
            boolean showOptions,
            boolean proceedPending,
            boolean showHint,
            boolean logoFrames) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(
            boolean noAmmo,
            boolean sideHoming,
            boolean keyAutoRepeat,
            boolean keyDpadUnique,
            boolean demoMode,
            boolean slowMoHalveDt,
            boolean showAttractTitle,
            boolean showDialHands,
            boolean noUpsideDown,
            boolean fixedTimestep,
            boolean noCollideOnSpawn,
            boolean keyLongPress,
            boolean singleDispatch,
            boolean skipEndLevel,
            boolean mapEditor,
            boolean showOverlay,
            boolean proInvertY,
            boolean showFruitSplash) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.bonusBuffer = new int[3];
        this.bonusLevel = -1;
    }

    public GameScreen(
            boolean confirmRestart,
            boolean unusedFlag0,
            boolean unusedFlag1,
            boolean unusedFlag2,
            boolean unusedFlag3,
            boolean unusedFlag4,
            boolean unusedFlag5,
            boolean resetText3,
            boolean forceInner,
            boolean unusedFlag6,
            boolean unusedFlag7,
            boolean unusedFlag8,
            boolean dechifrarOnce,
            boolean unusedFlag9,
            boolean unusedFlag10) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
        this.bounds = new int[4];
        this.bounds2 = new int[4];
    }

    public GameScreen(boolean skipMainMenu, boolean redBarEnabled) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean includeDeath) {
        this(false, false, false);
    }

    public GameScreen(
            boolean debugGrid,
            boolean allCells,
            boolean gridGap,
            boolean gridSize16,
            boolean supported,
            boolean hidden,
            boolean bgRainMode,
            boolean grassPercent,
            boolean sunTiles,
            boolean menuStatusBar) {
        this(false, false, false, false);
    }

    public GameScreen(boolean includeDeath, boolean gravityVert, boolean disableAutoRotate, boolean disableDecor) {
        this(false, false, false, false, false);
    }

    public GameScreen(boolean includeDeath, boolean flipHorizontal, boolean noButtons, boolean disableSky, boolean disableTrail, boolean disableSnow) {
        this(false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean skipTick, boolean growPlayer, boolean forceCamera, boolean forceHitbox, boolean useGyro, boolean useConfig, boolean forceStatic, boolean shouldHop) {
        this(false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean includeKeyguard, boolean includeFruit, boolean onlyPerfect, boolean onlyZero, boolean keepMask, boolean keepMask2, boolean keepMask3, boolean keepNoAttract, boolean consumeOnNotify) {
        this(false, false, false, false, false, false, false);
    }

    public GameScreen(boolean MIGHTY, boolean includeEffect, boolean showRank, boolean hideRank, boolean showChars) {
        this(false, false, false, false, false, false);
        this.focusIndex = -1;
    }

    public GameScreen(boolean onlyWidth72, boolean onlyAlign20, boolean disableSmile, boolean small, boolean medium, boolean large, boolean anyRed, boolean useIndices, boolean noLapText, boolean noMaxText, boolean allowZero, boolean keyed) {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean numbers, boolean redMode, boolean orange, boolean verde, boolean allowTransparent, boolean selProfile, boolean heavy, boolean slowDecay, boolean noReverse, boolean forceColor, boolean reuseSame) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
    }

    // Wraps the text to a width of 190 and remembers the dialog cursor.
    private void setDialogText(char[] arr, int i, char[][] array, int j) {
        this.dialogText = wrapText(activeMenu, arr, 190, array);
        this.dialogCursor = i;
    }



    volatile boolean running;
    long startTime;

    private Object lock2;
    private Vector commandQueue;
    private int labelIndex;
    public int bestLapTime;
    public int bonusLevel;


    private int maxKeys;
    private int keyIndex;

    private String label;
    private String[] stringTable;
    private int pendingCommand;

    private int focusIndex;
    private int focusIndex3;

    public int hudHeight;
    public int[] laneOffsets;
    public boolean flagB;

    private int bonusBuffer[];
    private short[] bonusCounts;


    public int cursorRow;
    private int bestSprite;
    private int bestTime;
    private boolean blinkOn;

    private GameFont activeMenu;
    private char[][] dialogText;

    private int dialogCursor;

    public int[] checkpointLanes;
    private int countValue;
    private char titleChars[];

    public byte[] imageBytes;
    public Sound[] sounds;
    private short costTable[];
    private int focusIndex2;
    private int currentPage;



    private int currentType;
    private int lastType;
    byte[] flags;



    private int[] history;
    private int historyIndex;

    private int softKey;
    private int cursorX, cursorY;



    private int gap;
    int angles[];
    int languageIndex;


    private int baseY;
    private int accumY;

    private long lastTickMillis;
    private int boostActive;
    private boolean brakingPhase;
    private int crashThreshold;
    private short defaultValues[];
    private int driftX;
    private int airTime;
    private boolean crashed;



    private int bossPhase;
    private boolean idle;
    private int heatBase;
    protected int cameraX;
    protected int steerSpeed;
    private int fuelLevel;

    private int maxSpeed;

    int elapsedFrames;

    private int softKeyX;


    private char labels[][];
    private short accelCurve[];
    private int soundIndex;
    private boolean isDirty;
    private int boardY;
    Object lock;
    char langCodes[];

    public static boolean paused = false;
    public static GameScreen instance;
    public byte[] bufferBytes;
    public boolean fullscreen;
    private int scrollPos;

    private int backTarget;

    public char[] hintText;
    public int[] charOffsets;
    protected char[][][] textFrames;
    protected int[] bounds;
    protected int[] bounds2;
    protected char[] charBuf;

    public boolean soundOn;
    public int countdown;


    int[] bonusTable2;

    GameFont communityFont;

    public static int cameraY;

    public static int gravity = 20480;
    static int centerX;
    static int centerY;
    static int frameSize;
    public static Random random;
    public static int gridCells[][];
    public GameFont smallFont;
    private int baseX;

    private int helpFlag;

    int currentState;


    private static int bufferCount;
    private static byte[] byteBuffer;
    private static int[] intBuffer;
    private static short[] shortBuffer;

    protected static boolean charging;


}
