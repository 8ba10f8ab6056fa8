package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    volatile boolean running;
    /**
     * Holds 0 to 3 and is changed only under the object lock, by startThread, resumeThread and
     * signalStop.
     */
    volatile int frameCounter;
    public static final short[] curveTable;
    public static final short[] dropSpeeds;
    private static short[] entryTable;
    private static int[] colorTable;
    private static int levelIndex;
    private static int[] counters;
    private static int roundLimit;
    public static int[] laneSlots;
    public static short[] kernTable;
    public static int[] baseOffsets;
    public static int currentRank;
    public static int angleScale = 20480;
    public static int cameraTop;
    public static int bossHp;
    static int activeTime;
    static int centerY;
    static int budget;
    protected int[][] positions;
    protected short[] counts;
    protected boolean dirty;
    protected char[][][] glyphRows;
    protected int cameraX2;
    protected int animPhase;
    protected int colIndex;
    protected int[] cameraBounds;
    protected int[] palette;
    protected int[] metrics;
    private short[] levelData;
    private int[] ids;
    private TextFont fontSet;
    private int selectedSlot;
    private Thread gameThread;
    private int[] baseSpeeds;
    private int scoreValue;
    private boolean paused;
    private int[] lengths;
    private int retries;
    private int[] bulletX;
    private int reserveCount;
    private int anchorX;
    private int bufPos;
    private byte[] indexTable;
    private int columnCount;
    private int colorB;
    private int phaseStep;
    private int frameDelay;
    private boolean boostActive;
    private int baseAccel;
    private int viewTop;
    private StringBuffer logBuffer;
    private Vector lines;
    private int maxLineLength;
    private Vector commands;
    private int extraLives;
    private int scrollY;
    private int viewLimit;
    private int damping;
    private int tapCount;
    private short[] offsets2;
    private int pageIndex;
    private int[] keyHistory;
    private TextFont[] bodySprites;
    private int startLap;
    private short[] bossData;
    private byte[] cellTypes;
    private short[] barOffsets;
    private byte[] barDirections;
    private byte[] barFlags;
    private int[] carStates;
    private int[] bandWidths;
    private TextFont[] enemies;
    private byte[] bandKinds;
    private int[] bandSpeeds;
    private short[] lastIndex;
    private short[] firstIndex;
    private byte[] ceilingData;
    private int[] lightLevels;
    private byte[] actions;
    private int[] entries;
    private char[] boardCaption;
    private char[] introText;
    private int mode2;
    private long bestTime;
    private int boardA;
    private int arrowCount;
    private int[] actionStack;
    private int menuIndex;
    private int cursorPos;
    private TextFont helpScreen;
    private char[] bonusText;
    private int highScore;
    public Sound[] sounds;
    public byte[] soundData;
    public int jumpLen;
    public int boostLen;
    public int bestLevel;
    public int startLevel;
    public int[] carSpeeds;
    public TextFont[] carSprites;
    public boolean soundEnabled;
    public int[] offsets;
    public int currentSound;
    public TextFont board;
    public int currentState;
    public boolean persistEnabled;
    public boolean loaded;
    public short[] clipData;
    public int clipIndex;
    public char[] displayText;
    public char[] bodyChars;
    public byte[] baseFlags;
    public TextFont activeCursor;
    public int[] cursorX;
    public int[] cursorY;
    public boolean cursorVisible;
    public int gameSpeed2;
    public int bestCar;
    public int bossMaxHealth;
    public int bossSpeed;
    public int bossAttackCount;
    int lapRecord;
    int entryCount;
    int[][] subPositions;
    int[] angles;
    int mode;
    boolean editMode;
    int[] animTimes;
    String demoMode;
    int langIndex;
    int raceState;
    long lastSeenTime;
    Image bannerImage;
    Object outputLock;
    byte[] frameBytes;
    TextFont activeScreen;
    TextFont[] screenList;
    int[] bestLaps;
    int maxGold;
    int[][] lapHistory;
    int centerOffset;
    int[] cacheArr;
    int currentLevel;
    int coinBonus;
    int baseCount;
    int baseIndex;

    protected final void setSlotState(int value, int slot) {
        carStates[slot] = value;
        int max = entryCount - 1;
        switch (value) {
            case 0:
                int[] grid = colorTable;
                int rank = findBoardSlot(slot);
                counts[slot] = (short) rank;
                // colorTable stores x and y pairs, so rank r reads entries 2r and 2r+1.
                positions[slot][0] = grid[rank << 1];
                positions[slot][1] = grid[(rank << 1) + 1];
                angles[slot] = 0;
                carSpeeds[slot] = 0;
                // Start speed falls with grid place. With baseAccel 1000, ranks 0-5 get 1000, 6-8
                // get 900, 9-12 get 800 and 13 or more get 750.
                if (counts[slot] < 6) {
                    baseSpeeds[slot] = baseAccel;
                } else if (counts[slot] < 9) {
                    baseSpeeds[slot] = (90 * baseAccel) / 100;
                } else if (counts[slot] < 13) {
                    baseSpeeds[slot] = (80 * baseAccel) / 100;
                } else {
                    baseSpeeds[slot] = (75 * baseAccel) / 100;
                }
                ids[slot] = (95 * colorB) / 100;
                // lower ranks get a later start, plus a random spread
                int spacing = levelIndex / max;
                // Example: levelIndex 600, entryCount 7 gives max 6 and spacing 100. Rank 0 waits
                // 700 plus the random part, and rank 6 waits 100 plus the random part.
                int delay = spacing * (max - rank + 1) + TextFont.randomInt(0, spacing);
                counters[slot] = delay;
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

    protected final void setPhase(int phase) {
        carStates[0] = phase;
        switch (phase) {
            case 0:
                int[] grid = colorTable;
                positions[0][0] = grid[counts[0] << 1];
                positions[0][1] = grid[(counts[0] << 1) + 1];
                reset();
                raceState = 0;
                cameraX2 = 0;
                phaseStep = 4;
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
                if (bulletX[indexTable[anchorX]] == 0) {
                    setSpeed(0);
                    setPhase(3);
                } else {
                    setPhase(4);
                }
                break;
            case 5:
                bufPos = 0;
                carSprites[0].setAnimation(1, 0, 0, true);
                cameraX2 = 0;
                break;
            case 6:
                setRotation(0);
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
        if (loaded) {
            // Record "b" holds a boolean, an int and a boolean, in that order. Nothing is written
            // unless loaded is set.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream mydata = new DataOutputStream(out);
            try {
                mydata.writeBoolean(soundEnabled);
                mydata.writeInt(langIndex);
                mydata.writeBoolean(cursorVisible);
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
        if (slot <= 4 && persistEnabled) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream mydata = new DataOutputStream(out);
            // Field order here is the record format. Any reader of record "a" has to read the same
            // types in the same order.
            try {
                mydata.writeUTF(new String(introText));
                mydata.writeInt(baseIndex);
                mydata.writeInt(baseCount);

                short[] levelData2 = levelData;
                for (int i = 0; i < 18; i++) {
                    mydata.writeShort(levelData2[i]);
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
                    mydata.writeInt(bestLaps[i]);
                    mydata.writeInt(animTimes[i]);
                }

                mydata.writeInt(bestCar);
                for (int i = 0; i < 18; i++) {
                    // Without a layout, 18 zeros are written so the record length stays fixed.
                    mydata.writeInt(cacheArr != null ? cacheArr[i] : 0);
                }

                for (int i = 0; i < 4; i++) {
                    // writeShort keeps only the low 16 bits of each coordinate.
                    mydata.writeShort(cursorX[i]);
                    mydata.writeShort(cursorY[i]);
                }

                mydata.writeBoolean(dirty);
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 4; j++) {
                        mydata.writeInt(lapHistory[i][j]);
                    }
                }

                mydata.writeInt(bossHp);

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

    public void setSlotLayout(int slot, int[] layout) {
        // The layout is rebuilt when slot is -1, when a layout is passed, or when none is passed
        // and bestCar is -1. Otherwise cacheArr and bossHp keep their values.
        if (slot == -1 || (layout == null && bestCar == -1) || layout != null) {
            cacheArr = new int[18];
            for (int i = 0; i < 18; i++) {
                cacheArr[i] = -1;
            }
            if (layout == null) {
                // Each kernTable entry picks a triple in curveTable, and the triple fills places 0
                // to 2 of the layout.
                int src = kernTable[slot] * 3;
                cacheArr[0] = curveTable[src];
                cacheArr[1] = curveTable[src + 1];
                cacheArr[2] = curveTable[src + 2];
                int[] mask = new int[18];
                for (int i = 0; i < 18; i++) {
                    mask[i] = i;
                }
                mask[cacheArr[0]] = -1;
                mask[cacheArr[1]] = -1;
                mask[cacheArr[2]] = -1;
                // scatter the remaining entries over the free places from index 2 on
                for (int i = 0; i < 18; i++) {
                    if (mask[i] != -1) {
                        int emptySlot;
                        do {
                            emptySlot = TextFont.randomInt(2, 18);
                        } while (cacheArr[emptySlot] != -1);
                        cacheArr[emptySlot] = i;
                        mask[i] = -1;
                    }
                }
            } else {
                for (int i = 0; i < 18; i++) {
                    cacheArr[i] = layout[i];
                }
            }
            bossHp = 0;
        }
        baseOffsets = new int[18];
        if (slot >= 0) {
            // Example: animTimes[slot] 10000 gives 11500, 13500 and so on, up to 45500 at index
            // 17. With a negative slot every offset stays 0.
            baseOffsets[0] = (animTimes[slot] * 115) / 100;
            for (int i = 1; i < 18; i++) {
                baseOffsets[i] = baseOffsets[i - 1] + 2000;
            }
        }
    }

    public int indexOfCurrentChoice() {
        int[] order = buildSortedIndex(true);
        for (int i = 0; i < order.length; i++) {
            if (order[i] == baseIndex) {
                return i;
            }
        }
        return 0;
    }

    public int findBoardSlot(int slot) {
        int slotCount;
        if (slot != 0) {
            slotCount = 0;
            // Returns 18 when laneSlots[slot] is not in cacheArr. Callers that index colorTable
            // with this value need it below 18.
            while (slotCount < 18 && laneSlots[slot] != cacheArr[slotCount]) {
                slotCount++;
            }
        } else {
            slotCount = currentRank;
        }
        return slotCount;
    }

    GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11,
            boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17,
            boolean flag18, boolean flag19, boolean flag20) {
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
                    indexTable = null;
                    lengths = null;
                    bulletX = null;
                    entries = null;
                    lastIndex = null;
                    firstIndex = null;
                    keyHistory = null;
                    bodySprites = null;
                    bandWidths = null;
                    bandKinds = null;
                    bandSpeeds = null;
                    ceilingData = null;
                    lightLevels = null;
                    actions = null;
                    screenList = null;
                    barOffsets = null;
                    barDirections = null;
                    barFlags = null;
                    cellTypes = null;
                    bossData = null;
                    activeScreen = null;
                    palette = null;
                    for (int i = 0; i < entryCount; i++) {
                        carSprites[i] = null;
                        positions[i] = null;
                        subPositions[i] = null;
                    }
                    for (int i = 0; i < 10; i++) {
                        enemies[i] = null;
                    }
                    carSpeeds = null;
                    carStates = null;
                    angles = null;
                    baseSpeeds = null;
                    ids = null;
                    counters = null;
                    clearDisplay();
                }
                displayText = null;
                bodyChars = null;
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
                    setScreen(mode2);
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
                bannerImage = null;
                // fall through
            case 5:
            case 10:
                if (newAction == 6) {
                    // The enqueue list is skipped when coming from 4. Sound 0 is stopped and the
                    // texts are cleared in either case.
                    if (old != 4) {
                        clearDisplay();
                        decrementCursor();
                        if (old == 3) {
                            clearDisplay();
                        }
                        TextFont.resetFonts();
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
                    displayText = null;
                    bodyChars = null;
                } else if (newAction == 10) {
                    if (!editMode) {
                        saveProgress(1);
                        setScreen(33);
                    } else if (old == 3 && dirty) {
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

    protected void resetState() {
        dirty = false;
        currentLevel = 0;
        baseIndex = 0;
        introText = new char[0];
        for (int i = 0; i < 18; i++) {
            levelData[i] = 0;
        }
        baseCount = 0;
        // The lap arrays are allocated only once, so best laps and times survive later resets.
        if (bestLaps == null) {
            bestLaps = new int[4];
            animTimes = new int[4];
        }
    }

    public final void clearBuffer() {
        // Clears all 23 bytes allocated by initBuffers.
        for (int i = 0; i < 23; i++) {
            frameBytes[i] = 0;
        }
    }

    public final synchronized void resumeThread() {
        if (lastSeenTime == -1) {
            lastSeenTime = System.currentTimeMillis();
        }
        stopMusic();
        // State 2 is left alone; every other state becomes 1 while running.
        if (running && frameCounter != 2) {
            frameCounter = 1;
        }
    }

    /**
     * frameCounter moves 1 to 3; 3 stays as it is; 0 and 2 become 0 and wake any thread waiting on
     * this object.
     */
    private synchronized void signalStop() {
        if (frameCounter != 1) {
            if (frameCounter != 3) {
                frameCounter = 0;
                notifyAll();
            }
            return;
        }
        frameCounter = 3;
    }

    public final synchronized void startThread() {
        // Only one game thread is ever created. Later calls, or calls while not running, go to
        // signalStop instead.
        if (gameThread == null && running) {
            frameCounter = 0;
            gameThread = new Thread(this);
            gameThread.start();
            return;
        }
        signalStop();
    }

    public void stopPendingSound() {
        if (mode == 9 && boardA != -1) {
            stopMusic();
            // The byte for this sound is zeroed before it is played again.
            soundData[boardA] = (byte) 0;
            playSound(boardA, 1);
        }
    }

    public void resumeSound() {
        bestTime = System.currentTimeMillis();
        // Only restarts sound 0 when the current action is 3 and sound is on. bestTime is updated
        // either way.
        if (getCurrentMode() == 3 && soundEnabled) {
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

    private void drawBoard(Graphics g, TextFont panel, int[] bounds) {
        int width = bounds[0];
        int height = bounds[1];
        int x = bounds[2];
        int y = bounds[3];
        int[] sizes = new int[6];
        // The caption is drawn one line height in from the left and is skipped when the panel mode
        // is 1.
        sizes[5] = 2 * fontSet.getLineHeight();
        drawPanel(g, width, height, x, y, panel, 0, -1, sizes, fontSet,
                helpScreen, false);
        if (panel.getMode() != 1) {
            fontSet.drawText(g, boardCaption, sizes[5] / 2, sizes[2], 1);
        }
    }

    // the high 16 bits pick the text bank, the low 16 bits the entry in it
    public final char[] getCharString(int packed) {
        // The bank is looked up before the sign check, and the entry index is shifted down by
        // offsets[bank]. For example, packed 0x00020005 with offsets[2] = 3 gives bank 2, entry 2.
        // Null is returned when the entry is outside the bank.
        char[][] bank = glyphRows[packed >>> 16];
        if (packed >= 0) {
            int index = (packed & 0xFFFF) - offsets[packed >>> 16];
            if (index >= 0 && index < bank.length) {
                return bank[index];
            }
        }
        return null;
    }

    public final boolean isReady() {
        // Each clip takes 8 shorts. True when no clip is selected, or when field 0 has reached
        // field 4 minus field 1.
        return clipIndex != -1
                && clipData[(clipIndex << 3)] < (clipData[(clipIndex << 3) + 4] - clipData[(clipIndex << 3) + 1])
                ? false
                : true;
    }

    public final boolean isIdle() {
        // True when no clip is selected or its field 0 is zero.
        return clipIndex != -1
                && clipData[(clipIndex << 3)] != 0
                ? false
                : true;
    }

    public final boolean hasName() {
        return demoMode != null ? true : false;
    }

    private int computeRatio() {
        // Result is in 1/4096 units. For example, menuIndex 4 and arrowCount 1 give 3072, that is
        // 0.75. With menuIndex 0 it is -4096, to avoid the division.
        return menuIndex != 0 ? ((menuIndex - arrowCount) << 12) / menuIndex
                : -4096;
    }

    protected static final int computeAngle(int x, int y) {
        // x from 0 to budget maps to +7.0 to -7.0 in 1/4096 units (0x7000 is 7 << 12). With budget
        // 100 and x 25 this gives 14336, or 3.5. At the midpoint the value is 0, and -1 is
        // returned without calling atan2Fixed.
        int mapped = ((budget - x) << 12) * 14 / budget - 0x7000;
        return mapped != 0 ? TextFont.atan2Fixed(7 * (0 - centerY), mapped) : -1;
    }

    public static final int computeInverseAngle(int y, int angle) {
        // Maps y from 0 to budget onto -7.0 to +7.0 in the same 1/4096 units.
        return TextFont.cosFixed(((y * 14) << 12) / budget - 0x7000, angle / 7) + activeTime;
    }

    public static int getEntry(int row, int col) {
        // entryTable is read as rows of 7 columns. The label getters use columns 0, 5 and 6.
        return entryTable[row * 7 + col];
    }

    public final char[] getLabelForSlot(int id) {
        return getCharString(getEntry(id, 6));
    }

    public final char[] getLabelAt(int idx) {
        return getCharString(getEntry(idx, 0));
    }

    public final char[] getAltLabel(int idx) {
        // The 86 is added to the packed value, so it moves the entry within the low 16 bits.
        return getCharString(getEntry(idx, 5) + 86);
    }

    public final void setCurrentLimit(int limit) {
        // The value is narrowed to a short, so limits outside the short range wrap.
        clipData[(clipIndex << 3)] = (short) limit;
    }

    private void reset() {
        animPhase = 0;
        colIndex = 0;
        angles[0] = 0;
        carSpeeds[0] = 0;
        reserveCount = 0;
        startLap = 0;
        boostActive = true;
        paused = false;
        retries = 0;
        setRotation(0);
    }

    public final void clearDisplay() {
        commands = null;
        currentState = 0;
        board.getRows()[1] = 0;
        board.fonts[6] = null;
        board.setTitle((char[]) null, -3);
        board.setSubtitle(null, -3);
        board.setAlign(-1);
        board.setStyle(-1);
        board.refresh();
    }

    protected final void initView() {
        activeTime = 0;
        centerY = 0x4000;
        cameraTop = (-angleScale);
        // Centres a band of budget pixels in 128. For example, budget 100 gives 14.
        viewLimit = (128 - budget) >> 1;
        viewTop = gameSpeed2 - budget;
        damping = 0;
        extraLives = 0;
    }

    public final void decrementCursor() {
        // Never goes below 0.
        clipIndex = Math.max(clipIndex - 1, 0);
    }

    public final int getCurrentMax() {
        return clipData[(clipIndex << 3) + 1];
    }

    public final int getScrollX() {
        // The three terms and centerOffset are shifted down by 12 to whole pixels. For example, a
        // sum of 8192 moves the result 2 pixels left.
        return (viewLimit - ((damping + extraLives + tapCount) >> 12)) + (centerOffset >> 12);
    }

    public final int getScrollY() {
        return (viewTop + (scrollY >> 12));
    }

    public void playDefaultSound() {
        playSound(0, 1);
    }

    public final void initBuffers() {
        frameBytes = new byte[23];
        baseFlags = new byte[23];
        outputLock = new Object();
    }

    protected char[] formatRecord(int id, char[] name, int record,
            char[] rank, int time) {
        // Produces "id,name,record,rank,time", for example "3,ABC,120,1,4500". name and rank must
        // not be null.
        return (
                new StringBuffer().append("").append(id).append(',')
                        .append(new String(name)).append(',').append(record)
                        .append(',').append(new String(rank)).append(',')
                        .append(time)).toString().toCharArray();
    }

    protected final int[] getRow(int idx) {
        return positions[idx];
    }

    protected final int[] getRow0() {
        return positions[0];
    }

    protected final int getCurrentOffset() {
        int index = getCurrentIndex();
        return lengths[index];
    }

    private int getCurrentMode() {
        return actionStack[cursorPos];
    }

    protected final int getCurrentIndex() {
        return indexTable[anchorX];
    }

    public int getCursorPos() {
        return fontSet.getLineHeight();
    }

    public int popAction() {
        // Leaving action 4 or 5 keeps bonusText visible. Any other action clears it.
        if (getCurrentMode() == 5 || getCurrentMode() == 4) {
            displayText = bonusText;
        } else {
            displayText = null;
        }
        bodyChars = null;
        // Java evaluates arguments left to right, so the first argument reads the action being
        // left before --cursorPos moves down to the one being returned to.
        handleTransition(actionStack[cursorPos], actionStack[--cursorPos]);
        stopMusic();
        return actionStack[cursorPos];
    }

    public final void keyReleased(int keyCode) {
        setKeyState(keyCode, 2);
    }

    public final void addLine(String name) {
        lines.addElement(name);
        // maxLineLength only ever grows. A null name fails at length().
        maxLineLength = Math.max(name.length(), maxLineLength);
    }

    protected GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
            boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10,
            boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false);
    }

    protected GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
            boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10,
            boolean flag11, boolean flag12, boolean flag13) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
        // -1 means no time has been seen yet. resumeThread replaces it with the current time only
        // while it is still -1.
        lastSeenTime = -1;
        frameCounter = 0;
        new Object();
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
            boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10,
            boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16,
            boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22,
            boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27, boolean flag28) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
    }

    public void pushAction(int targetIndex) {
        // The stack is updated before handleTransition runs, so getCurrentMode inside the handler
        // already sees targetIndex.
        int cur = actionStack[cursorPos];
        cursorPos++;
        actionStack[cursorPos] = targetIndex;
        handleTransition(cur, targetIndex);
    }
}
