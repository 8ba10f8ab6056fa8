package unnamed;

import com.nokia.mid.sound.Sound;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
        extends GameCanvas
        implements Runnable {

    protected static short[] thresholds;
    private static byte[] byteBuffer;
    private static int[] intBuffer;
    private static short[] shortBuffer;
    private static int[] auxTable;
    private static int[] bandTable;
    private static int[] indexTable;
    private static boolean dirty;
    private static boolean loading;
    private static int shakeTimer;
    private static boolean hideHints;
    private static int hintFlags;
    private static int previousEffect;
    private static int currentEffect;
    private static int bufferIndex = -1;
    public static Random random;
    public static long[] fixedTable;
    public static int[] bufferCache;
    public static GameScreen instance;
    public static boolean paused = false;
    public static int[] keyMap;
    public static int[] bestTimes;
    public static int savedScore;
    public static int defaultIndex;
    public static int cachedValue;
    static boolean started;
    protected char textFrames[][][];
    protected short cursor[];
    protected boolean needsRedraw;
    protected int frameCoords[][];
    protected int[][] carPos;
    private int[] counts;
    private char labels[][];
    private short costTable[];
    private String label;
    private AnimSprite dialog;
    private int[] offsets;
    private int step;
    private StringBuffer textBuffer;
    private int segmentLengths[];
    private int boostTime;
    private Vector commandQueue;
    private int confirmMode;
    private int scrollIndent;
    private int lineJustify;
    private long lastTick;
    private Vector eventList;
    private int laneWidth;
    private int cursorY;
    private int cursorX;
    private int scrollPos;
    private byte[] laneFlags;
    private int entryCount;
    private int appendedCount;
    private int depth;
    private int laneSlot;
    private int[] entryData;
    private int baseX;
    private int[] bonusValues;
    private char[] measureChars;
    private int[] history;
    private int historyIndex;
    private AnimSprite titleFont;
    private AnimSprite bodyFont;
    private int[] gradientColors;
    private int[] lineData;
    private int lastType;
    private char titleChars[];
    private char[] cancelLabel;
    private int currentType;
    private int heatBase;
    public char nameChars[];
    public int laneOffsets[];
    public Sound sounds[];
    public int maxSize;
    public char hintText[];
    public AnimSprite activeMenu;
    public boolean soundOn;
    public int screenId;
    public int[] pageIndex;
    public byte bufferBytes[];
    public int bestLapTime;
    char labelExit[];
    char softKeyLabel[];
    String statusText;
    AnimSprite netHandler;
    AnimSprite menuSprite;
    int connectionId;
    String gateway;
    char[][] langTexts;
    int autoIndex;
    String labelString;
    int carCount;
    int[] bonusTable2;
    int mode2;
    Object lock;
    byte flags[];
    int requestId;
    int tickCount;

    // Maps a key code to its slot in the key state table and records the new state.
    private void updateKey(int keyCode, int state) {
        // Digit keys map to slots 0 to 9 by their character code, '*' to 10 and '#' to 11; the
        // negative codes fill slots 14 to 22, and any other key is ignored.
        int slot;
        if (keyCode >= 48 && keyCode <= 57) {
            slot = keyCode - 48;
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
                case 35:
                    slot = 11;
                    break;
                case 42:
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
                    if (flags[slot] != 0) {
                        flags[slot] = (byte) (flags[slot] | state);
                    }
                } else {
                    flags[slot] = (byte) state;
                }
            }
        }
    }

    /**
     * With confirmMode 0 the right command is hidden; otherwise it shows cancelLabel with mode -1.
     * The left command is always hidden.
     */
    protected final AnimSprite createConfirmDialog() {
        int rightMode;
        if (confirmMode != 0) {
            rightMode = -1;
        } else {
            rightMode = -3;
        }
        char[] rightLabel;
        if (confirmMode == 0) {
            rightLabel = null;
        } else {
            rightLabel = cancelLabel;
        }
        setupDialog(37, 15, null, -3, rightMode, null, rightLabel, titleFont);
        addLine(37, 0, getText(65798), null, -1, bodyFont);
        AnimSprite result = buildDialog();
        result.setTimer(60000);
        return result;
    }

    public final void handleReply(String s) {
        // A requestId of -1 means nothing was deferred, so this reply is the final answer and is
        // kept as hintText; a null reply leaves hintText null.
        if (requestId == -1) {
            setStatus(-1, "", "");
            hintText = null;
            if (s != null) {
                hintText = s.toCharArray();
            } else {
                hintText = null;
            }
            showScreen(56);
            return;
        }
        // A request deferred by startRequest is sent now, and requestId is reset so the next reply
        // takes the branch above.
        setStatus(requestId, null, label);
        requestId = -1;
        netHandler.send(connectionId, labelString, gateway, this);
    }

    public final void startRequest(int id, String s, String text, boolean z) {
        // While a connection id is set, the request is only stored and the connection message goes
        // out first; handleReply sends the stored request later.
        if (connectionId != -1) {
            this.requestId = id;
            this.label = text;
            netHandler.send(connectionId, labelString, gateway, this);
            return;
        }
        setStatus(id, null, text);
        netHandler.send(id, text, null, this);
    }

    /**
     * Requires setupDialog to have run, since the wrap width comes from the dialog layout.
     */
    public final void addEntry(int x, int y, char[] text, char[][] lines, int id, AnimSprite font, boolean z) {
        char[][] wrapped = wrapLines(text, lines, dialog.getLayout()[1], x, font, z);
        if (eventList == null) {
            eventList = new Vector(2);
        }
        // Entries are stored as two elements each, the wrapped lines followed by {y, id}, so
        // readers must step through eventList in pairs.
        eventList.addElement(wrapped);
        eventList.addElement(new int[]{y, id});
    }

    public final void setupDialog(int x, int y, char[] text, int leftMode, int rightMode, char[] leftLabel,
            char[] rightLabel, AnimSprite font) {
        dialog = new AnimSprite(false, false, false);
        dialog.getLayout()[0] = x;
        dialog.getLayout()[1] = y;
        char[][] lines;
        if (text != null) {
            lines = splitText(font, text, 188, null);
        } else {
            lines = null;
        }
        dialog.slots[6] = lines;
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
        dialog.setFocus(-1);
        dialog.refresh();
        dialog.slots[7] = null;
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

    private int computeDelay(int angle) {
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
        int timeDiff = currentType - lastType;
        if (pageIndex[0] > 0) {
            timeDiff++;
        }
        // A gap of 4 or more is replaced by 0, 1 or 2 depending on heatBase (below 2, 2 to 3, 4
        // and up).
        if (timeDiff >= 4) {
            if (heatBase >= 2) {
                if (heatBase < 4) {
                    timeDiff = 1;
                } else {
                    timeDiff = 2;
                }
            } else {
                timeDiff = 0;
            }
        }
        // lastType records the base alone, without the added gap.
        lastType = base;
        return timeDiff + base;
    }

    private static int fixedLog(int x) {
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
            int i1;
            // Other values are shifted by an even amount so the index lands in table range; the
            // result is shifted back by half that amount (p).
            for (i1 = 30; i1 >= 0 && (x & d) < 1; i1 -= 2) {
                d = d >> 1 | d >> 2;
            }
            p = i1 - 18 >> 1;
            if (i1 < 8) {
                x0 = x << 6 - i1;
            } else {
                x0 = x >> -6 + i1;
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
            return fixedLog(l);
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

    public static int fixedCos(int x, boolean flag) {
        int i1 = 4096 - x;
        int v = -1;
        if (flag) {
            v = cachedValue;
        }
        int k;
        // Above 524287 the int expression i1 << 12 below would overflow, so fixedRoot's long
        // arithmetic takes over.
        if (i1 + 4096 <= 524287) {
            if (i1 > 4096 && i1 < 1044480) {
                v = fixedLog(i1);
            } else {
                int max = 8;
                if (i1 > 409600) {
                    max = 12;
                }
                if (i1 > 4096000) {
                    max = 16;
                }
                // With flag set, the previous result serves as the Newton seed, and the new root
                // is stored back for the next call.
                if (v <= 0) {
                    v = i1 + 4096 >> 1;
                }
                for (int j = 0; j < max; j++) {
                    k = (i1 << 12) / v;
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
            v = fixedRoot(i1, v);
        }
        if (flag) {
            cachedValue = v;
        }
        // The polynomial coefficients divided by 4096 are 1.5706, -0.2119, 0.0742 and -0.0186, the
        // well-known acos approximation sqrt(1 - x) times a cubic. With v as that root, the result
        // is 6433 (π/2) minus that acos value.
        return 6433 - (v * ((((((-76 * x >> 12) + 304) * x >> 12) - 868) * x >> 12) + 6433) >> 12);
    }

    public static final int[] makePair(int f, int f1) {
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

    private static void clearScreen(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 208, 208);
    }

    private void initColors() {
        depth = 0;
        lineData = new int[40];
        gradientColors = new int[]{0xe6e6e6, 0xc9c8c8, 0xb5b5b5};
    }

    public final void resetMenu() {
        eventList = null;
        screenId = 0;
        activeMenu.getLayout()[1] = 0;
        activeMenu.slots[6] = null;
        activeMenu.setLeftCommand((char[]) null, -3);
        activeMenu.setRightCommand(null, -3);
        activeMenu.setTimer(-1);
        activeMenu.setFocus(-1);
        activeMenu.refresh();
    }

    public final void showCurrentScreen() {
        showScreen(screenId);
    }

    private void switchScreen() {
        instance.replaceHistory(3);
        showScreen(18);
    }

    public static int toScreenX(int logicX) {
        // Scales a 320-wide coordinate to 208 pixels, rounded; 160 becomes 104.
        return (logicX * 208 + 160) / 320;
    }

    public static int toScreenY(int scaledY) {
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
    public static int findThresholdIndex(int value) {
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
     * Returns 1 to 6. Values at or above bandTable[5] share band 6 with the last range.
     */
    private static int bandOf(int value) {
        for (int i = 0; i < 6; i++) {
            if (value < bandTable[i]) {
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

    private static void updateShake(int delta) {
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

    public final void pushHistory(int state) {
        // No bound check is made: history needs room for historyIndex + 1.
        int previous = history[historyIndex];
        historyIndex++;
        history[historyIndex] = state;
        updateState(previous, state);
    }

    public final void replaceHistory(int state) {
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

    public static int[] add2(int[] a, int[] b, int[] out) {
        out[0] = a[0] + b[0];
        out[1] = a[1] + b[1];
        return out;
    }

    public static int[] sub2(int[] a, int[] b, int[] out) {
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

    public static int[] add3(int[] a, int[] b, int[] out) {
        out[0] = a[0] + b[0];
        out[2] = a[2] + b[2];
        out[1] = a[1] + b[1];
        return out;
    }

    public static int[] scale3(int[] v, int factor, int[] out) {
        out[0] = fixedMul(v[0], factor);
        out[2] = fixedMul(v[2], factor);
        out[1] = fixedMul(v[1], factor);
        return out;
    }

    public static int[] scale2(int[] v, int factor, int[] out) {
        out[0] = fixedMul(v[0], factor);
        out[1] = fixedMul(v[1], factor);
        return out;
    }

    // Rotates the (x, y) components by the given angle.
    public static int[] rotateZ(int[] v, int angle, int[] out) {
        int s = sin(angle);
        int c = cos(angle);
        // The result is held in a temporary so that out may be the same array as v.
        int x = fixedMul(v[0], c) - fixedMul(v[1], s);
        out[1] = fixedMul(v[0], s) + fixedMul(v[1], c);
        out[0] = x;
        return out;
    }

    // Rotates the (y, z) components by the given angle.
    public static int[] rotateX(int[] v, int angle, int[] out) {
        int s = sin(angle);
        int c = cos(angle);
        int y = fixedMul(v[1], c) - fixedMul(v[2], s);
        out[2] = fixedMul(v[1], s) + fixedMul(v[2], c);
        out[1] = y;
        return out;
    }

    // Rotates the (z, x) components by the given angle.
    public static int[] rotateY(int[] v, int angle, int[] out) {
        int s = sin(angle);
        int c = cos(angle);
        int z = fixedMul(v[2], c) - fixedMul(v[0], s);
        out[0] = fixedMul(v[2], s) + fixedMul(v[0], c);
        out[2] = z;
        return out;
    }

    public static int[] cloneVec3(int[] v) {
        int[] copy = allocVector();
        copy[0] = v[0];
        copy[1] = v[1];
        copy[2] = v[2];
        return copy;
    }

    protected final int[] carPosition() {
        // Returns the stored array itself, so callers that write to it move the car.
        return carPos[0];
    }

    protected final int[] carPositionAt(int index) {
        return carPos[index];
    }

    private int measureLabel(AnimSprite font) {
        return font.measure(measureChars);
    }

    private int signalReady() {
        requestAction(1);
        return 33;
    }

    public static int readInt(byte src[], int offset) {
        // Big-endian; offset + 3 must lie inside src.
        return (src[offset++] & 0xff) << 24 | (src[offset++] & 0xff) << 16 | (src[offset++] & 0xff) << 8 | src[offset++] & 0xff;
    }

    public static void clearBuffer() {
        byteBuffer = null;
        bufferIndex = -1;
    }

    private static void clearFlags() {
        dirty = false;
        loading = false;
    }

    public final void hideNotify() {
        paused = true;
        pauseGame();
    }

    public final void resetState() {
        changeState(0, 1);
    }

    private static void resetShake() {
        hintFlags = 0;
        hideHints = true;
        shakeTimer = 0;
    }

    public GameScreen(boolean layoutA, boolean layoutB, boolean mirrorX, boolean mirrorY, boolean auxLayout,
            boolean layoutC, boolean layoutD, boolean mirrorVertical, boolean layoutE, boolean layoutF,
            boolean layoutG, boolean rotateCW, boolean layoutH) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    // Picks the steering state from the car's side position and the current lane's flags.
    private int steeringState() {
        // limit is laneWidth * 8 and the margin is 2/15 of it. With laneWidth 100, the limit is
        // 800, the margin 106, and the inner edge 694.
        int limit = laneWidth * 32768 >> 12;
        int margin = (limit << 1) / 15;
        byte laneBits = laneFlags[laneIndex()];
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
        // Bit 0x8000000 selects the flags table instead of bufferBytes. A set entry at the same
        // index in bufferBytes wins first, and a hit in flags is marked with bit 1.
        boolean dynamic = (0x8000000 & bit) != 0;
        bit &= 0xf7ffffff;
        byte segArray[] = dynamic ? (flags) : (bufferBytes);
        if (dynamic && hasFlag(bit)) {
            return true;
        }
        boolean set = (segArray[bit] & 1) != 0 && (segArray[bit] & 4) == 0;
        if (dynamic && set) {
            segArray[bit] = (byte) (segArray[bit] | 2);
        }
        return set;
    }

    public final boolean hitsMask(int mask) {
        for (int j = 0; mask != 0; j++) {
            if ((mask & 1L) == 1L) {
                // An entry of 7 never counts; otherwise bit 2 or bit 0 counts as a hit.
                boolean hasHit = bufferBytes[j] != 7 && ((bufferBytes[j] & 4) != 0 || (bufferBytes[j] & 1) != 0);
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
                if (k == bonusTable2[j]) {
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
            if (i[j] == autoIndex) {
                return j;
            }
        }

        // Returns 0 when autoIndex is missing, the same as a match at position 0.
        return 0;
    }

    private int findRank() {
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
        if (mode2 == 2) {
            savedScore = bestLapTime;
            // bonusValues must hold 18 entries, with the current score in the last.
            for (int j = 0; j < 17; j++) {
                bonusValues[j] = bestTimes[j];
            }
            bonusValues[17] = savedScore;
        } else if (mode2 == 1) {
            bonusValues[17] = tickCount;
            savedScore = 0;
            return 0;
        }
        return 0;
    }
}
