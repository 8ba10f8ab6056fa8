package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    volatile int threadState;
    private static byte[] sharedBytes;
    private static int[] sharedInts;
    private static short[] sharedShorts;
    private static int globalSlotValue;
    public static int globalScore;
    static int globalCounter;
    protected boolean unlockedFlag;
    private short[] slotShorts;
    private StringBuffer textBuffer;
    private Vector lines;
    private int auxCounter;
    private int auxIndex;
    private int auxOffset;
    private int auxLength;
    private char[] charBuffer;
    private int maxLineLength;
    public boolean optionFlag;
    public boolean gameSaveEnabled;
    public boolean settingsSaveEnabled;
    public int bonusValue;
    public int livesValue;
    public int coinValue;
    public int[] slotXs;
    public int[] slotYs;
    public int totalValue;
    public int currentValue;
    public int bonusCount;
    public int maxValue;
    public boolean optionSecondFlag;
    char[] profileName;
    long startTime;
    boolean stateFlag;
    int profileIndex;
    String firstLabel;
    short[] extraShorts;
    int stageIndex;
    int levelIndex;
    int scoreValue;
    int timeValue;
    String secondLabel;
    int optionValue;
    int[] slotLevels;
    int[] slotValues;
    int[] slotLimits;
    int[][] slotStats;
    int bestValue;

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
            dos.writeUTF(new String(this.profileName));

            String levelNameToSave = new String(getTruncatedText(false));
            dos.writeUTF(levelNameToSave);

            dos.writeInt(this.profileIndex);
            dos.writeUTF(this.firstLabel);
            dos.writeUTF(this.secondLabel);
            dos.writeInt(this.stageIndex);
            dos.writeInt(this.levelIndex);

            short[] ks = this.slotShorts;
            for (int i = 0; i < 18; i++) dos.writeShort(ks[i]);

            dos.writeInt(this.scoreValue);
            dos.writeInt(this.timeValue);
            dos.writeInt(this.livesValue);
            dos.writeInt(this.bonusValue);
            dos.writeInt(this.coinValue);
            dos.writeInt(this.bestValue);
            dos.writeInt(this.totalValue);
            dos.writeInt(this.currentValue);
            dos.writeInt(this.maxValue);

            // number of slots that follow
            dos.writeInt(18);
            dos.writeInt(globalSlotValue);
            for (int i = 0; i < 18; i++) {
                dos.writeInt(this.slotValues[i]);
                dos.writeInt(this.slotLimits[i]);
            }
            dos.writeInt(globalCounter);

            // The length of extraShorts is not stored, so a reader must already know how many
            // shorts follow.
            for (int i = 0; i < this.extraShorts.length; i++)
                dos.writeShort(this.extraShorts[i]);
            dos.writeInt(this.bonusCount);

            for (int i = 0; i < 18; i++) {
                // A null slotLevels still writes 18 zeros, so the record layout does not change.
                int bLevel = (this.slotLevels != null) ? this.slotLevels[i] : 0;
                dos.writeInt(bLevel);
            }

            for (int i = 0; i < 18; i++) {
                // writeShort keeps only the low 16 bits, so coordinates outside the short range
                // will not read back the same.
                dos.writeShort(this.slotXs[i]);
                dos.writeShort(this.slotYs[i]);
            }
            dos.writeBoolean(this.unlockedFlag);

            // slotStats must be at least 18 by 4. Its entries are written row by row: slot 0's
            // four values, then slot 1's, and so on.
            for (int i = 0; i < 18; i++)
                for (int j = 0; j < 4; j++)
                    dos.writeInt(this.slotStats[i][j]);

            // globalScore is static, so the value saved here is shared by all instances rather
            // than belonging to this screen.
            dos.writeInt(globalScore);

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
                dos.writeBoolean(this.optionFlag);
                dos.writeInt(this.optionValue);
                dos.writeBoolean(this.optionSecondFlag);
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
        new Object();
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

    public final void addLine(String line) {
        this.lines.addElement(line);
        // Measured in chars and never reduced, so it is the longest line added so far. For
        // example, after "ab", "abcd" and "x" it is 4.
        this.maxLineLength = java.lang.Math.max(line.length(), this.maxLineLength);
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

    public final void drawLines(int x, int y, char[] title, char[][] data, int len, GameFont font) {
        addMenuItem(x, y, title, data, len, font, true);
    }

    private void drawCell(Graphics g, int x, int y, int w, int h, GameFont font) {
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
}
