package unnamed;
import com.nokia.mid.ui.FullCanvas;

public class GameCanvas extends FullCanvas implements Runnable {

   static int activeTime;
   private short[] levelData;
   public static final short[] curveTable;
   public static final short[] dropSpeeds;
   private static int[] emptyInts;
   private static short[] cellColors;
   private static boolean[] enabledFlags;
   private static short[][] frameTable;
   private static int[] limitTable;
   private static short[] nameTable;
   public static short[] kernTable;
   public static int currentRank;
   static boolean soundEnabled = true;

   static {
      cellColors = parseShortString(183,
               "");

      curveTable = parseShortString(0, "");
      dropSpeeds = parseShortString(55,
               "");

      kernTable = parseShortString(164,
               "");

      emptyInts = new int[]{};
      limitTable = new int[]{12288, 32768, 45056, 102400, 139264,};
      nameTable = parseShortString(343,
               "");

      frameTable = new short[][]{parseShortString(364,
                  ""),
            parseShortString(331,
                  ""),
            parseShortString(376,
                  ""),
            parseShortString(337,
                  ""),
            parseShortString(370,
                  "")};
      enabledFlags = new boolean[35];
      currentRank = 17;

   }

   private int frameCount;
   volatile boolean running;

   public final void hideNotify() {
      this.resumeThread();
   }

   public final void showNotify() {
      this.signalStop();
   }
}
