package unnamed;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {

    public static final short[] SPEED_TABLE;

    public static final short[] coeffTable;
    protected static int energy;

    private static byte[] byteBuffer;
    private static int[] intBuffer;
    private static short[] shortBuffer;
    private static int[] indexTable;
    private static int[] emptyIntList;
    private static short[] gearRatios;
    private static boolean loading;
    private static short[][] levelTable;
    private static int bufferCount;
    private static boolean dirty;
    private static int baseScore;
    private static boolean[] flagTable2;
    private static int previousEffect;
    private static int actionState;
    private static int difficulty2;
    private static int currentEffect;
    public static short[] dataTable;
    public static int defaultIndex;
    static int mode;
    static boolean soundEnabled;

    // Tables are decoded from packed data by readShortArray, declared with the rest of the class
    static {
        bufferCount = 0;
        currentEffect = 0;
        previousEffect = 0;
        shortBuffer = readShortArray(0, "");
        SPEED_TABLE = readShortArray(236, "");
        coeffTable = readShortArray(127, "");
        dataTable = readShortArray(291, "");
        soundEnabled = true;
        emptyIntList = new int[]{};
        indexTable = new int[]{12288, 32768, 45056, 102400, 139264};
        gearRatios = readShortArray(361, "");
        energy = 100;
        dirty = false;
        loading = false;
        actionState = 0;
        difficulty2 = 0;
        mode = 0;
        levelTable = new short[5][];
        levelTable[0] = readShortArray(343, "");
        levelTable[1] = readShortArray(349, "");
        levelTable[2] = readShortArray(355, "");
        levelTable[3] = readShortArray(382, "");
        levelTable[4] = readShortArray(388, "");
        flagTable2 = new boolean[100];
        defaultIndex = 17;
        baseScore = -1;
    }
}
