package unnamed;

import com.nokia.mid.sound.Sound;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    volatile boolean running;
    public static final short[] sFixedSin;
    public static final short[] coeffTable;
    private Object lock;
    private static byte[] sharedBytes;
    private static int[] sharedInts;
    private static short[] shortBuffer;
    private static int[] sharedValues;
    private static int[] bandTable;
    private static short[][] levelTable;
    private static int difficulty2;
    public static int[][] intGrid;
    public static int[] bufferCache;
    public static GameScreen instance;
    public static boolean paused = false;
    public static int gravity = 20480;
    static boolean staticFlag;
    static int centerX;
    static int centerY;
    static int baseY;
    protected char[][][] textTables;
    protected int[] intValues;
    protected short[] cursor;
    protected boolean needsRedraw;
    protected int cameraX;
    protected int cameraX2;
    protected int[][] carPos;
    protected char[] charBuf;
    private int[] counts;
    private long animTime;
    private short[] costTable;
    private char[][] textLines;
    private GameFont overlaySprite;
    private int accumX;
    private int pendingValue;
    private StringBuffer keyBuffer;
    private int[] segmentLengths;
    private int cursorX;
    private int cursorY;
    private int accumulator;
    private boolean bufferReady;
    private int scrollPos;
    private long lastTick;
    private Vector eventList;
    private int frameHeight;
    private int pageIndex;
    private int count2;
    private int gap;
    private int[] curvature;
    private int[] columnOffsets;
    private byte[] flagTable;
    private byte[] frameSequence;
    private GameFont infoMenu;
    private int availWidth;
    private int paddingRight;
    private int cableId;
    private short[] defaultValues;
    private int baseIndex;
    private byte[] byteTable;
    private int[] weights;
    private int[] tokenXY;
    private GameFont[] cardSprites;
    private short[] extraShorts2;
    private int baseX;
    private char[] inputChars;
    private int activeKeyGroup;
    public char[] hintText;
    public boolean isFocused;
    public char[] softKeyLeft;
    public char[] softKeyRight;
    public Sound[] sounds;
    public byte[] imageBytes;
    public boolean soundEnabled;
    public int countdown;
    public int maxSize;
    public char[] hintText2;
    public boolean finished;
    public char[] currentText;
    public int difficulty;
    public int laneTolerance;
    public short[] menuState;
    public boolean splashLoaded;
    public int cursorRow;
    char[] nameChars;
    long startTime;
    char[] textBuffer;
    String responseText;
    String demoMode;
    boolean communityReady;
    GameFont currentView;
    int connectionId;
    String labelString;
    int[] angles;
    short[] extraShorts;
    int autoIndex;
    int actionCount;
    int score;
    int count;
    int chosenSlot;
    int activeIndex;
    String gateway;
    int carCount;
    int activeRow;
    int baseTime;
    int[] costOverrides;
    int[] baseCosts;
    byte[] flags;
    GameFont bigSheet;

    public final void resetState(boolean win) {
        this.running = false;
        this.resumeGame();
        this.saveGameState(-1);
        this.saveSettings(-1);
    }


    public final void setInput(String val) {
        // textBuffer shares currentText's array. appendChar and backspaceText always build new
        // arrays, so later edits leave this one intact.
        this.textBuffer = this.currentText;
        this.saveSettings(-1);
        this.checkPending(-1);
        this.hintText2 = val.toCharArray();
        this.setState2(44);
        this.communityReady = false;
    }

    public final void setInputText(String val) {
        this.textBuffer = val.toCharArray();
        this.saveSettings(-1);
        this.checkPending(-1);
        this.setState2(38);
    }

    public final void setTextIfChanged(String val) {
        if (val == null || !new String(this.getTruncatedText(false)).equals(val)) {
            this.textBuffer = val.toCharArray();
            this.checkPending(-1);
        }
    }

    /**
     * y is first rewound to 0 or below by whole steps so that the tiles stay aligned, and rows
     * entirely above 0 are skipped. A non-positive maxWidth draws nothing.
     */
    private final void drawTiled(Graphics g, int x, int y, int type, int maxWidth) {
        if (maxWidth > 0) {
            if (maxWidth <= 0) {
                return;
            }
            while (y > 0) {
                y -= maxWidth;
            }
            while (y < 208) {
                if (y + maxWidth > 0) {
                    this.infoMenu.drawRow(g, x, -1, y, type);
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
            this.bigSheet = GameFont.load("/menu.uspac", images);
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
     * A nonzero delta replaces accumX only while it lies within ±1024. Once outside, it stays
     * there until a zero delta resets it.
     */
    public final void setSwipeOffset(int delta) {
        if (delta == 0) {
            this.accumX = 0;
        } else if (-1024 < this.accumX && this.accumX < 1024) {
            this.accumX = delta;
        }
    }

    public final boolean checkPending(int groupId) {
        // When a hint is shown and community is ready, saveGameState is not called.
        return this.hasHint() && this.communityReady ? true : this.saveGameState(groupId);
    }



    public final void onKeyAction(int value) {
        if (value == -40) {
            this.setState2(39);
        } else {
            this.setState2(43);
            this.communityReady = true;
        }
    }


    private void advanceSelection() {
        instance.replaceHistory(3);
        int newIndex = this.activeIndex + 1;
        // Wraps the selection over the 18 slots that resetBuffers clears.
        if (newIndex == 18) {
            newIndex = 0;
        }
        this.activeIndex = newIndex;
        this.setState2(19);
    }


    public final void markDirty() {
        int i = 0;
        // Only nonzero flags get bit 2, so entries that are 0 stay 0. flags needs at least 23
        // entries.
        while (i < 23) {
            if (this.flags[i] != 0) {
                byte[] bArr = this.flags;
                bArr[i] = (byte) (bArr[i] | 2);
            }
            i++;
        }
    }

    protected final void resetBuffers() {
        this.needsRedraw = false;
        this.chosenSlot = 0;
        this.autoIndex = 0;
        this.nameChars = new char[0];
        for (int i = 0; i < 18; i++) {
            this.costTable[i] = (short) 0;
        }
        this.actionCount = 0;
        // Allocated once and kept across resets.
        if (this.costOverrides == null) {
            this.costOverrides = new int[18];
            this.baseCosts = new int[18];
        }
    }


    protected final void saveDefaults() {
        // Copies the defaults only the first time; later calls keep the existing extraShorts.
        if (this.extraShorts == null) {
            this.extraShorts = new short[this.defaultValues.length];
            for (int i = 0; i < this.defaultValues.length; i++) {
                this.extraShorts[i] = this.defaultValues[i];
            }
        }
    }

    private void steerTowards(int targetX) {
        int sign = targetX <= 0 ? -1 : 1;
        // The target is ±8.0, just past the ±7.0 that clampState allows. A targetX of 0 steers to
        // the negative side.
        targetX = (sign << 15) - this.carPos[0][0];
        this.setScrollDirection(mulDiv(toScreenHeight(262144), targetX, 65536));
    }


    /**
     * Each record is 8 shorts starting at cursorRow * 8: [0] value, [1] step, [2] health - step,
     * [3] threshold, [4] health as limit, [5] previous value. cursorRow is capped at 4, so
     * menuState needs at least 40 entries. Because the cursor is incremented first, a cursor of -1
     * fills slot 0.
     */
    public final void pushRecord(int maxHealth, int health, int threshold, int rank, boolean success) {
        this.cursorRow++;
        this.cursorRow = Math.min(this.cursorRow, 4);
        int base = this.cursorRow << 3;
        if (threshold != 0) {
            // Example: maxHealth 100 with threshold 8 gives a step of 12. A quotient of 0 is
            // raised to 1 so that advanceRecord always moves.
            int step = (short) (maxHealth / threshold);
            if (step <= 0) {
                step = (short) 1;
            }
            this.menuState[base + 1] = (short) step;
            this.menuState[base + 2] = (short) (health - step);
        } else {
            this.menuState[base + 2] = (short) 0;
            this.menuState[base + 1] = (short) 0;
        }
        this.menuState[base + 3] = (short) threshold;
        this.menuState[base + 4] = (short) health;
        this.menuState[base] = (short) 0;
        this.menuState[base + 5] = (short) 0;
        this.menuState[base + 7] = (short) 0;
        this.menuState[base + 6] = (short) 0;
    }

    /**
     * The value climbs by step but stops at limit - step. Example: limit 50, step 12 gives 0, 12,
     * 24, 36, 38, then stays at 38. isRangeBelow turns true at that point.
     */
    public final void advanceRecord() {
        int base = this.cursorRow << 3;
        short value = this.menuState[base];
        short limit = this.menuState[base + 4];
        short step = this.menuState[base + 1];
        if (value < limit - step) {
            value = (short) Math.min(value + step, limit - step);
        }
        this.menuState[base + 5] = this.menuState[base];
        this.menuState[base] = (short) value;
    }


    protected final int readHistoryValue(int scale) {
        int t = this.getCurrentValue() - this.baseTime;
        int idx = this.activeRow;

        // While less than gravity (5.0) has passed since baseTime, the next frame entry is used
        // instead, wrapping to 0.
        if (t < gravity) {
            idx++;
            if (idx == this.frameSequence.length) {
                idx = 0;
            }
        }

        int byteIndex = this.frameSequence[idx];
        int val = 0;

        // A zero offset yields 0 rather than dividing.
        if (this.columnOffsets[byteIndex] != 0) {
            val = fixedDiv2(scale, this.columnOffsets[byteIndex]);
        }

        return val * 7;
    }

    private final int stepAngle(int index, int stepScale, boolean useCos, int deltaLimit) {
        int sign = useCos ? -1 : 1;


        // newAngle is taken from the position before this step's movement is added.
        int newAngle = clampValue(this.carPos[index][0] + sign * deltaLimit);

        // sign * 351351 is formed first, so each call moves the angle by exactly ±351.
        this.angles[index] = this.angles[index] + sign * 351351 / 1000;


        int movement = fixedMul(stepScale, cosApprox(this.angles[index]));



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
        short difficultyCap = levelTable[numLevels - 1][difficulty2];

        int threshold = carCount - carCount % numLevels;

        if (this.cursor[0] < threshold) {
            int segmentSize = threshold / numLevels;
            int segmentIndex = this.cursor[0] / segmentSize;
            return levelTable[segmentIndex][difficulty2];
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
     * Only one sound is tracked: countdown holds its index (-1 means none) and maxSize holds its
     * volume. State 0 is Sound.SOUND_PLAYING. A playing sound is cut only by a request of equal or
     * higher volume; otherwise the new request is dropped. The per-sound byte is passed as the
     * loop count.
     */
    public final void playSound(int index, int volume) {
        if (soundEnabled) {
            if (sounds[index] != null) {
                boolean shouldPlay = true;
                if (countdown != -1) {
                    Sound current = sounds[countdown];
                    if (current.getState() != 0 || volume >= maxSize) {
                        current.stop();
                    } else {
                        shouldPlay = false;
                    }
                }
                if (shouldPlay) {
                    sounds[index].play(imageBytes[index]);
                    this.countdown = index;
                    this.maxSize = volume;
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
                    return (short) in.readShort();
                default:
                    return (short) 0;
            }
        } catch (Throwable t) {
            throw rethrow(t);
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
     * Example: fixedDiv2(4096, 8192) is 2048 (0.5). b == 0 throws ArithmeticException; use
     * safeFixedDiv where b can be 0.
     */
    public static final int fixedDiv2(int a, int b) {
        return (int) (((long) a << 12) / (long) b);
    }

    public static int getTableValue(int n, int value) {
        return 1 * coeffTable[6 * n + value];
    }

    private final void drawFrame(Graphics graphics) {
        instance.drawCaptions(graphics, softKeyLeft, softKeyRight);
    }

    public final void setDataSource(GameFont source) {
        int view = this.cursorX;
        this.currentView = source;
        this.setState2(view);
    }

    protected final void setLabels(int actionId, String positiveLabel, String negativeLabel) {
        this.connectionId = actionId;
        this.labelString = positiveLabel;
        this.gateway = negativeLabel;
    }


    protected final char[] formatKey(int actionId, char[] extras, int count, char[] type, int difficulty) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("").append(actionId).append(',').append(new String(extras)).append(',').append(count).append(',').append(new String(type)).append(',').append(difficulty);
        return buffer.toString().toCharArray();
    }

    /**
     * Each 8-bit channel is interpolated separately; the top byte of both inputs is dropped.
     */
    public static int blendColor(int c1, int c2, int start, int end, int now) {
        int sr = (c1 >> 16) & 255;
        int er = (c2 >> 16) & 255;
        int r = interpolate(sr, er, start, end, 4096);
        int sg = (c1 >> 8) & 255;
        int eg = (c2 >> 8) & 255;
        int g = interpolate(sg, eg, start, end, 4096);
        int sb = c1 & 255;
        int eb = c2 & 255;
        int b = interpolate(sb, eb, start, end, 4096);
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
        // difficulty acts as the maximum length; further characters are ignored.
        if (this.currentText.length < this.difficulty) {
            char[] newText = new char[this.currentText.length + 1];
            System.arraycopy(this.currentText, 0, newText, 0, this.currentText.length);
            newText[this.currentText.length] = ch;
            this.currentText = newText;
        }
    }


    /**
     * Unlike backspaceInput, this also clears baseIndex and activeKeyGroup. Empty text returns
     * false without a redraw.
     */
    public final boolean backspaceText() {
        if (this.currentText.length != 0) {
            char[] subStr = new char[(this.currentText.length - 1)];
            System.arraycopy(this.currentText, 0, subStr, 0, this.currentText.length - 1);
            this.currentText = subStr;
            this.redrawCurrent();
            this.baseIndex = 0;
            this.activeKeyGroup = -1;
            return true;
        }
        return false;
    }

    public final boolean backspaceInput() {
        if (this.hintText.length != 0) {
            char[] subStr = new char[(this.hintText.length - 1)];
            System.arraycopy(this.hintText, 0, subStr, 0, this.hintText.length - 1);
            this.hintText = subStr;
            this.redrawCurrent();
            return true;
        }
        return false;
    }

    /**
     * Returns 0 instead of throwing when the divisor is 0.
     */
    public static final int safeFixedDiv(int a, int b) {
        return b != 0 ? fixedDiv2(a, b) : 0;
    }

    protected final boolean isFinished() {
        if (this.currentMode() == 2) {
            return true;
        }
        return false;
    }


    public final boolean hasHint() {
        return this.responseText != null && !this.isMessageEmpty();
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
        if (this.bufferReady || this.currentText.length >= this.difficulty) {
            return true;
        }
        return false;
    }

    public final boolean isRangeBelow() {
        if (!(this.cursorRow == -1 || this.menuState[this.cursorRow << 3] >= this.menuState[(this.cursorRow << 3) + 4] - this.menuState[(this.cursorRow << 3) + 1])) {
            return false;
        }
        return true;
    }

    public final boolean isZeroLevel() {
        return this.cursorRow == -1 || this.menuState[this.cursorRow << 3] == 0;
    }

    public final int getRecordSize() {
        return this.menuState[(this.cursorRow << 3) + 1];
    }

    public final void setRecordValue(int value) {
        this.menuState[this.cursorRow << 3] = (short) value;
    }

    public final char[] getLocalizedText(int index) {
        return this.getText2(86 + fixedDiv(index, 5));
    }

    public final char[] getText(int index) {
        return this.getText2(fixedDiv(index, 0));
    }

    public final char[] getAltText(int index) {
        return this.getText2(fixedDiv(index, 6));
    }


    /**
     * shortBuffer holds 7 shorts per row; getText reads column 0, getLocalizedText column 5 and
     * getAltText column 6.
     */
    public static int fixedDiv(int n, int value) {
        return shortBuffer[n * 7 + value];
    }

    // Reduces x modulo the fixed-point full turn 25735 (2*pi in 20.12).
    private static int modAngle(int x, int period) {
        // The quotient is floored to whole turns before subtracting, so negative input still lands
        // in [0, 25735). Example: modAngle(-100) is -100 + 25735 = 25635.
        return x - fixedMul(fixedDiv2(x, 25735) >> 12 << 12, 25735);
    }

    /**
     * Despite its name this evaluates the even polynomial 1 - 0.497x² + 0.035x⁴ after folding the
     * angle into the first quarter turn, so sinApprox(0) is 4096 (1.0) and the curve is
     * cosine-shaped. 19300 is about three quarters of the 25735 turn.
     */
    public static int sinApprox(int x) {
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
     * Same mapping as toScreenX, but flipped so that gameY 0 lands at centerY + offset.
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
            return fixedDiv2(7 * (0 - centerY), dy);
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
     * Despite its name this evaluates the odd polynomial x(1 - 0.166x² + 0.0076x⁴), so
     * cosApprox(0) is 0 and cosApprox(6433), a quarter turn, is 4092, about 1.0. Every caller
     * relies on this sine-shaped curve.
     */
    public static int cosApprox(int angle) {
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
    private static int bandIndex(int value) {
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
    private static int parseStyleCode(String host) {
        // Example: "?312?5" gives start 3 and score1 12 + 5 = 17, returning (17 << 16) | 3. A
        // second '?' after index 1 is required; with only the leading one, substring(2, 0) throws.
        if (host.charAt(0) == 63) {
            int start = host.charAt(1) - 48;
            int i = host.lastIndexOf(63);
            int score1 = Integer.parseInt(host.substring(2, i));
            if (i + 1 < host.length()) {
                score1 += Integer.parseInt(host.substring(i + 1));
            }
            return (score1 << 16) | start;
        }
        return -1;
    }

    /**
     * y is clamped to the last row. For the right side bit 128 overrides bit 32, and for the left
     * side bit 64 overrides bit 16. The result selects a group of 4 entries starting at 4, 8 or
     * 12.
     */
    private final int getBandIndex(boolean left, int y, int index) {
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
        return bandTable[offset + index % 4];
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
                    value = fixedMul(frequency, cosApprox(angle));
                }
            } else {
                value = useCos ? fixedMul(frequency, (4096 + cosApprox(angle - 6433))) : frequency;
            }
        }

        if (this.curvature[index] != 0) {
            int frequency = Math.abs(this.curvature[index]);

            int angle = mulDiv(value, 25735, maxTime);

            if (angle >= 60) {
                int fsin = cosApprox(angle);
                return fixedMul(frequency, fsin);
            }
        }
        return value;
    }


    private int accumulateDelta(int index, int value, long r) {
        if (this.curvature[index] != 0) {
            int phase = Math.abs(this.curvature[index]);

            int a = fixedSqrt(r - fixedMul(value, value), this.accumulator);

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
            int onsetTime = columnOffsets[i];
            if (onsetTime > 0) {
                if (onsetTime < 192512 || onsetTime < 221184) {
                    return 3;
                }
                if (onsetTime >= 409600) {
                    return 4;
                }
            } else {
                if (onsetTime >= 0) {
                    return 6;
                }
                if (onsetTime > -192512 || onsetTime > -221184) {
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
            int onsetTime = columnOffsets[i];
            int slopePerWeek = curvature[i];
            if (onsetTime > 0) {
                if (onsetTime >= 192512) {
                    if (onsetTime >= 221184) {
                        if (onsetTime >= 409600) {
                            return 0;
                        }

                        return 0;
                    }

                    return 4;
                }

                return 6;
            }
            if (onsetTime < 0) {
                if (onsetTime <= -192512) {
                    if (onsetTime <= -221184) {
                        if (onsetTime <= -409600) {
                            return 1;
                        }

                        return 1;
                    }

                    return 5;
                }

                return 7;
            }
            if (slopePerWeek <= 2048 && slopePerWeek >= -2048) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * A null buffer is replaced by an empty one as a side effect. Without truncation the stored
     * array itself is returned. Example: 15 chars truncate to the first 9 plus "...".
     */
    public final char[] getTruncatedText(boolean truncate) {
        if (this.textBuffer == null) {
            this.textBuffer = new char[0];
        }
        char[] ret = this.textBuffer;
        if (truncate && this.textBuffer.length > 12) {
            ret = new char[12];
            System.arraycopy(this.textBuffer, 0, ret, 0, 12);
            System.arraycopy("...".toCharArray(), 0, ret, 12 - "...".length(), "...".length());
        }
        return ret;
    }

}
