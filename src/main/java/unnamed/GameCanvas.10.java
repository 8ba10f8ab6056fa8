package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

public class GameCanvas extends FullCanvas implements Runnable {

    volatile boolean running;
    private Object lock;
    private static short[] tileShorts;
    private static int levelIndex;
    private static int keyRepeat;
    private static int frameCounter3;
    private static int redrawFlags;
    private static int fadeStep;
    private static boolean blinkOn;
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
    protected char[][][] glyphRows;
    protected int cameraX2;
    protected char[] textBuffer;
    protected int[] metrics;
    private short[] levelData;
    private TextFont fontSet;
    private int fontHeight;
    private int[] baseSpeeds;
    private int[] bulletX;
    private int anchorX;
    private int armorValue;
    private int bufPos;
    private byte[] indexTable;
    private short[] animFrames;
    private int fracPos;
    private int cursor;
    private int colorB;
    private int animPhase;
    private int frameCount;
    private StringBuffer logBuffer;
    private Vector commands;
    private Vector events;
    private int retries;
    private int frameIndex;
    private int keyCode;
    private int attackCooldown;
    private int[] enemyHealth;
    private int scrollPos;
    private int frameCounter2;
    private int levelIndex2;
    private int highScore;
    private int[] actionStack;
    private int flashLeft;
    private char[][] hintLines;
    private int creditsOffset;
    private int cursorPos;
    private int backgroundAlpha;
    private int infoWidth;
    private char[] bonusText;
    private int cooldownTicks;
    private int cooldown;
    private int blinkDelay;
    private int bonusTimer;
    private int lineLimit;

    public int selection;
    public int scoreTarget;
    public int scoreShown;
    public int pauseTime;
    public int speedLimit;
    public int speedLimitBase;
    public TextFont[] carSprites;
    public boolean dirty2;
    public int controlState;
    public boolean ended;
    public char[] displayText;
    public char[] bodyChars;
    public byte[] baseFlags;
    int carCount;
    int[] angles;
    int mode;
    byte[] frameBytes;
    int[][] lapHistory;
    int gameMode;
    int baseScore;
    int clockTicks;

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
    protected final int estimateCost(int inertia) {
        int focus = currentPosition() - armorValue;
        int stackTop = anchorX;

        if (focus < angleScale) {
            stackTop++;
            if (stackTop == indexTable.length) {
                stackTop = 0;
            }
        }
        byte focusIndex = indexTable[stackTop];

        if (bulletX[focusIndex] != 0) {
            int pl = TextFont.divFixed(inertia, bulletX[focusIndex]);
            int pf = 7;
            int delay = pl;
            return delay * pf;
        }
        return 0;
    }

    /** Scales the entry's magnitude by the sine of the angle weight/clock; small angles and empty entries return weight. */
    private int scaleWidth(int opponent, int weight, int clock, boolean suppress) {
        int tCapacity;
        int entries = 25735;


        if (bulletX[opponent] != 0) {
            tCapacity = Math.abs(bulletX[opponent]);
            int weightAlt = TextFont.mulDiv(weight, entries, clock);

            if (weightAlt > 6433) {
                if (suppress) {
                    int time = TextFont.sinFixed(weightAlt - 6433);

                    time += 4096;
                    weight = TextFont.mulFixed(tCapacity, time);
                } else {
                    weight = tCapacity;
                }
            } else if (weightAlt >= 60) {
                int time = TextFont.sinFixed(weightAlt);

                weight = TextFont.mulFixed(tCapacity, time);
            }
        }
        return weight;


    }

    /* Entry magnitude minus a root of (clock - weight squared), signed like the entry; the root is kept in frameIndex. */
    private int deltaValue(int opponent, int weight, int clock) {
        int tCapacity;

        if (bulletX[opponent] != 0) {
            tCapacity = Math.abs(bulletX[opponent]);
            int weightAlt = clock - TextFont.mulFixed(weight, weight);

            if (weightAlt < 0) {
                return -1412584499;
            }
            int clock2 = TextFont.sqrtSeeded(weightAlt, frameIndex);

            weight = tCapacity - clock2;
            frameIndex = clock2;
            if (bulletX[opponent] < 0) {
                weight = -weight;
            }
            return weight;
        }
        return 0;
    }

    public GameCanvas(boolean hasW, boolean hasS, boolean hasE,
                      boolean hasN, boolean hasNE, boolean hasSE,
                      boolean hasSW, boolean hasSlow, boolean hasT,
                      boolean reserved, boolean reserved2, boolean reserved3) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false);
    }


    public GameCanvas(boolean hasReverse) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false);

        bufPos = 0;
        animFrames = parseShortString(388, "");
        scrollPos = 0;
        fontHeight = 0;
        cursor = -1;
        keyCode = -1;
        parseShortString(382, "");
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

        setSpeed(TextFont.mulDiv(scaled, offset, 65536));
    }

    private static int scaleToBase(int scale) {
        return computeAngle(scale, 0);
    }

    /** Multiplies by 128/320, rounded to the nearest integer. */
    public static int roundDiv320(int angle) {
        return ((angle << 7) + 320 / 2) / 320;
    }

    /** Multiplies by 128/240, rounded to the nearest integer. */
    public static int roundDiv240(int angle) {
        return ((angle << 7) + 240 / 2) / 240;
    }

    public GameCanvas(boolean hasW, boolean hasS, boolean hasE,
                      boolean hasN, boolean hasNE, boolean hasSE,
                      boolean hasSW, boolean hasSlow, boolean hasT,
                      boolean reserved, boolean reserved2, boolean reserved3,
                      boolean reserved4, boolean reserved5, boolean reserved6,
                      boolean reserved7) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false);
    }

    public GameCanvas(boolean hasW, boolean hasS, boolean hasE,
                      boolean hasN, boolean hasNE, boolean hasSE,
                      boolean hasSW, boolean hasSlow, boolean hasT,
                      boolean reserved, boolean reserved2, boolean reserved3,
                      boolean reserved4, boolean reserved5, boolean reserved6,
                      boolean reserved7, boolean reserved8, boolean reserved9,
                      boolean reserved10, boolean reserved11) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                false, false, false);
    }

    public GameCanvas(boolean hasW, boolean hasS, boolean hasE,
                      boolean hasN, boolean hasNE, boolean hasSE,
                      boolean hasSW, boolean hasSlow, boolean hasT,
                      boolean reserved, boolean reserved2, boolean reserved3,
                      boolean reserved4, boolean reserved5, boolean reserved6,
                      boolean reserved7, boolean reserved8, boolean reserved9,
                      boolean reserved10, boolean reserved11, boolean reserved12,
                      boolean reserved13, boolean reserved14, boolean reserved15,
                      boolean reserved16, boolean reserved17) {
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

    public GameCanvas(boolean hasW, boolean hasS, boolean hasE,
                      boolean hasN, boolean hasNE, boolean hasSE,
                      boolean hasSW, boolean hasSlow, boolean hasT,
                      boolean reserved, boolean reserved2, boolean reserved3,
                      boolean reserved4, boolean reserved5, boolean reserved6,
                      boolean reserved7, boolean reserved8, boolean reserved9,
                      boolean reserved10, boolean reserved11, boolean reserved12,
                      boolean reserved13, boolean reserved14, boolean reserved15) {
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
        highScore = -1;
    }

    public GameCanvas(boolean hasW, boolean hasS, boolean hasE,
                      boolean hasN, boolean hasNE, boolean hasSE,
                      boolean hasSW, boolean hasSlow, boolean hasT,
                      boolean reserved, boolean reserved2, boolean reserved3,
                      boolean reserved4, boolean reserved5, boolean reserved6,
                      boolean reserved7, boolean reserved8, boolean reserved9,
                      boolean reserved10, boolean reserved11, boolean reserved12,
                      boolean reserved13, boolean reserved14, boolean reserved15,
                      boolean reserved16, boolean reserved17, boolean reserved18) {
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

    public GameCanvas(boolean hasW, boolean hasS, boolean hasE,
                      boolean hasN, boolean hasNE, boolean hasSE,
                      boolean hasSW, boolean hasSlow, boolean hasT,
                      boolean reserved, boolean reserved2, boolean reserved3,
                      boolean reserved4, boolean reserved5, boolean reserved6,
                      boolean reserved7, boolean reserved8, boolean reserved9,
                      boolean reserved10, boolean reserved11, boolean reserved12,
                      boolean reserved13, boolean reserved14, boolean reserved15,
                      boolean reserved16) {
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

    public GameCanvas(boolean hasW, boolean hasS, boolean hasE,
                      boolean hasN, boolean hasNE, boolean hasSE,
                      boolean hasSW, boolean hasSlow, boolean hasT,
                      boolean reserved, boolean reserved2, boolean reserved3,
                      boolean reserved4, boolean reserved5, boolean reserved6,
                      boolean reserved7, boolean reserved8, boolean reserved9,
                      boolean reserved10, boolean reserved11, boolean reserved12,
                      boolean reserved13) {
        this(false, false, false,
                false, false, false,
                false, false, false,
                false);
    }

    /** Calls the seven-argument overload with its flag set to true. */
    public final void addText(int slot, int cost, char[] label, char[][] tip,
                              int group, TextFont font) {
        addText(slot, cost, label, tip, group, font, true);
    }

    public static void setFlagBits(int changed) {
        redrawFlags |= changed;
        fadeStep = 1000;
    }

    private void setLabel(char[] creatureName, int category, char[][] sequence, int reserved) {
        hintLines = wrapLines(fontSet, creatureName, 110, sequence);
        creditsOffset = category;
    }

    public static void resizeLineTable(GameCanvas gameCanvas, int length) {
        GameCanvas game = (GameCanvas) gameCanvas;

        game.lineLimit = length + 1;
        game.enemyHealth = new int[game.lineLimit];
    }

    public final void resetState(boolean keepTeam) {
        running = false;
        signalStop();
        saveProgress(-1);
        saveFlags(-1);
    }

    protected void advanceState(int state) {
        int prev = mode;

        mode = state;
        switch (mode) {
            case 2:
                if (gameMode == 1) {
                    counts[0] = (short) currentRank;
                } else {
                    counts[0] = 0;
                }
                carSprites[0].getMetrics(0, metrics, 0);
                int width = metrics[2];
                int halfBudget = budget >> 1;
                int scale = angleScale;
                int leftEdge = computeInverseAngle(halfBudget, scale);
                int rightEdge = computeInverseAngle(halfBudget + width, scale);

                speedLimit = 9 * (rightEdge - leftEdge) / 10;
                speedLimitBase = speedLimit;
                initView();
                short[] tmpLaneSlots = {0, 2, 4, 5, 6};
                int j = 1;

                levelIndex2 = 20000;
                levelIndex = 2048000;
                attackCooldown = 90 + tmpLaneSlots[0];
                for (; j < carCount; j++) {
                    setSlotState(0, j);
                }
                if (carCount > 1) {
                    frameCounter3 = positions[carCount - 2][1];
                    keyRepeat = 307200 / (carCount - 1);
                }
                setPhase(0);
                frameCounter2 = 0;
                cooldownTicks = -1;
                if (gameMode == 1) {
                    for (j = 0; j < lineLimit; j++) {
                        enemyHealth[j] = 0;
                    }
                } else if (gameMode == 2) {
                    enemyHealth[0] = baseOffsets[0];
                    for (j = 1; j < lineLimit; j++) {
                        enemyHealth[j] = lapHistory[clockTicks][j];
                    }
                }
                anchorX = 0;
                armorValue = -angleScale + positions[0][1];
                cameraTop = armorValue;
                fracPos = 0 << 12;
                selection = -1;
                resetFlagState();
                switch (highScore) {
                    case -1:
                    case 5:
                        highScore = 6;
                        break;
                    case 6:
                        break;
                    case 7:
                        highScore = 6;
                        break;
                    default:
                        break;
                }
                centerY = 40960;
                advanceTick();
                creditsOffset = 0;
                hintLines = null;
                baseScore = 0;
                pauseTime = 0;
                flashLeft = (750 * 8) * 100;
                ended = false;
                bonusTimer = Integer.MIN_VALUE;
                if (gameMode == 2) {
                    scoreTarget = bossHp;
                    scoreShown = scoreTarget;
                } else {
                    scoreTarget = 0;
                    scoreShown = 0;
                }
                displayText = bonusText;
                bodyChars = null;
                blinkDelay = -1;
                cooldown = 2 * 250;
                infoWidth = 125 * 8;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                blinkDelay = mode - 5;
                cooldown += 2 * 250;
                break;
            case 9:
                if (prev == 8) {
                    blinkDelay = 0;
                    cooldown += 1000;
                    setPhase(2);
                    for (int i = 1; i < carCount; i++) {
                        if (positions[i][1] - positions[0][1] < 221184 &&
                                positions[i][1] > positions[0][1]) {
                            setSlotState(2, i);
                        } else if (positions[0][1] - positions[i][1] < 81920 &&
                                positions[i][1] < positions[0][1] - 20480) {
                            setSlotState(3, i);
                        } else {
                            setSlotState(1, i);
                        }
                    }
                    infoWidth = 125 * 8;
                }
                break;
            case 10:
                if (gameMode == 2) {
                    scoreShown = scoreTarget;
                    scoreTarget = baseOffsets[0] - 1000;
                }
                syncState();
                if (highScore != -1) {
                    stopSound(highScore);
                }
                if (counts[0] < 3) {
                    playSound(2, 1);
                }
                backgroundAlpha = (anyFlagSet(16416)) ? 1 : 0;
                hintLines = new char[2][];
                if (counts[0] <= 2) {
                    hintLines[0] = getCharString(134);
                } else {
                    hintLines[0] = getCharString(135);
                }
                char[] rankLabel;
                switch (counts[0]) {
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
                        char[] rankNum = (counts[0] + 1 + "").toCharArray();
                        char[] rankSuffix = getCharString(139);
                        int totalLen = rankNum.length + rankSuffix.length;
                        rankLabel = new char[totalLen];
                        System.arraycopy(rankNum, 0, rankLabel, 0, rankNum.length);
                        System.arraycopy(rankSuffix, 0, rankLabel, rankNum.length, rankSuffix.length);
                        break;
                }
                hintLines[1] = rankLabel;
                creditsOffset = 7 * 1000;
                break;
            case 12:
                syncState();
                int secondsLeft = bossHp - baseOffsets[0];

                setLabel((new StringBuffer().append(new String(getCharString(141))).append("\n").append(currentLevel() + 1).append("").append(10).append("\n").
                        append(new String(formatTime(secondsLeft, textBuffer, true))).toString()).toCharArray(), 7 * 1000, null, 0);
                break;

            default:
                ;

        }


    }

}
