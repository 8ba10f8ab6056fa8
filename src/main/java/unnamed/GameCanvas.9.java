package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
    volatile boolean ready;
    public static final short[] sharedShorts;
    public static final short[] tableValues;
    private Object lock;
    public static int markerDistance = 20480;
    public static int cameraTop;
    static int activeTime;
    static int viewHeight;
    static int budget;
    protected short[] counts;
    protected int baseY;
    protected int cameraZ;
    protected int[] bounds;
    protected char[] textBuffer;
    protected int[] lanePositions;
    private short[] slotValues;
    private int[] workValues;
    private int[] lengths;
    private int[] bulletX;
    private int nextTick;
    private int anchorX;
    private int armorValue;
    private int cursorColumn;
    private byte[] indexTable;
    private int currentAngle;
    private int drift;
    private int tempValue;
    private int tempCount;
    private int tempIndex;
    private int tempLimit;
    private char[][] textLines;
    private int selectedLine;
    private Vector queue;
    private int lineCount;
    private int columnCount;
    private int pageIndex;
    private int retries;
    private int damping;
    private boolean dampingEnabled;
    private int extraLives;
    private boolean cheatEnabled;
    private int ampBase;
    private int frameCounter;
    private short[] rowDistance;
    private byte[] rowSegment;
    private short[] rowCenterX;
    private byte[] rowStripe;
    private byte[] rowScale;
    private int rowCount;
    private int[] hitBuf;
    private int[] bandWidths;
    private byte[] bandKinds;
    private int[] bandSpeeds;
    private short[] levelData;
    private short[] lastIndex;
    private int entryCount;
    private int[] extraBounds;
    private int[] actionStack;
    private short[] keyData;
    private int flashLeft;
    private int cursorPos;
    private int backgroundAlpha;
    public int selectionStart;
    public int selectionEnd;
    public boolean highlighted;
    public int status;
    public short[] collisionData;
    public int collisionIndex;
    public char[] firstTexts;
    public char[] firstChars;
    public byte[] payload;
    public boolean cursorVisible;
    public boolean gameOver;
    public int selectedItem;
    int carCount;
    byte[] levelBytes;
    int centerOffset;
    int[] selectedPath;
    int gameMode;

    protected final void advanceTick() {
        updateScroll(cameraZ, -1);
        if (gameMode == 1) {
            int slot = findSlot(0, false);
            if (slot != -1 && slot != counts[0]) {
                updateScroll(0, slot);
            }
        }

        // advance base table (symbol sequence)
        armorValue += cameraZ;
        for (int offset = getCurrentOffset(); armorValue >= offset; offset = getCurrentOffset()) {
            armorValue -= offset;
            for (int step = 0; step < 1; step++) {
                anchorX++;
                if (anchorX == indexTable.length) {
                    anchorX = 0;
                }
            }
        }

        cameraTop += cameraZ;
        activeTime = getRow0()[0];
        if (-1024 < retries && retries < 1024) {
            retries = 0;
        } else {
            retries = FixedMath.mul(retries, -4096);
        }
        if (-1024 < centerOffset && centerOffset < 1024) {
            centerOffset = 0;
        } else {
            centerOffset = FixedMath.mul(centerOffset, -2867);
        }
        if (dampingEnabled) {
            if (damping >> 12 != 0) {
                damping = FixedMath.mul(damping, 3686);
            } else {
                damping = 0;
            }
        }
        if (cheatEnabled) {
            if (pageIndex <= columnCount && pageIndex > 0 || pageIndex >= columnCount && pageIndex < 0) {
                pageIndex = FixedMath.mul(pageIndex, 5120);
            }
        } else if (pageIndex >> 12 != 0) {
            pageIndex = FixedMath.mul(pageIndex, 3686);
        } else {
            pageIndex = 0;
        }
        if (extraLives >> 12 != 0) {
            extraLives = FixedMath.mul(extraLives, 3686);
        } else {
            extraLives = 0;
        }
        entryCount = 0;
        ampBase = 0;

        // emit road rows and entries for this tick, walking the segments ahead
        int[] right = FixedMath.newVector(4096, 0, 0);
        int[] up = FixedMath.newVector(0, 4096, 0);
        int[] forward = FixedMath.newVector(0, 0, 4096);
        int[] position = FixedMath.allocVector();
        int distance = 0;
        position[0] = 0;
        position[1] = 0;
        position[2] = 16384;
        int segIdx = anchorX;
        int rowsLeft = budget;
        int segStart = armorValue;
        byte segment = indexTable[segIdx];
        byte firstSegment = indexTable[segIdx];
        int segLength = lengths[firstSegment] - armorValue;
        int bandBase = -armorValue;
        int bandSegIdx = anchorX;
        int markerPlaced = 0;
        int done = 0;
        int band = levelData[segment];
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
            int curvature = Math.abs(bulletX[segment]);
            int arc = FixedMath.mul(25735, curvature);
            int curvatureSq = FixedMath.mul(curvature, curvature);
            int[] segEnd = FixedMath.newVector(0, 0, 0);
            int along = scaleWidth(segment, segLength, arc, false);
            int[] alongVec = FixedMath.newVector(0, 0, 0);
            FixedMath.scale(forward, along, alongVec);
            int side = deltaValue(segment, along, curvatureSq);
            int[] sideVec = FixedMath.newVector(0, 0, 0);
            FixedMath.scale(right, side, sideVec);
            int[] upVec = FixedMath.newVector(0, 0, 0);
            FixedMath.scale(up, 0, upVec);
            FixedMath.add(alongVec, sideVec, segEnd);
            FixedMath.add(segEnd, upVec, segEnd);
            FixedMath.add(position, segEnd, segEnd);
            FixedMath.release(alongVec);
            FixedMath.release(sideVec);
            FixedMath.release(upVec);
            int rowDepth = scaleToBase(rowsLeft);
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
                    offset = FixedMath.mul(FixedMath.div(depthIn, depthSpan), segLength);
                }
                travel = segStart + offset;
                rowDistance[row] = (short) (distance + travel >> 12);
                rowSegment[row] = segment;
                travelSoFar = prevTravel + (travel - lastTravel);
                // -21555 marks a row whose center could not be computed
                int centerX;
                if (bulletX[segment] != 0) {
                    int rowAlong = scaleWidth(segment, offset, arc, true);
                    int rowSide = deltaValue(segment, rowAlong, curvatureSq);
                    if (rowSide != -1412584499) {
                        int[] point = FixedMath.allocVector();
                        FixedMath.scale(forward, rowAlong, point);
                        int[] sidePoint = FixedMath.allocVector();
                        FixedMath.scale(right, rowSide, sidePoint);
                        FixedMath.add(point, sidePoint, point);
                        FixedMath.add(point, position, point);
                        centerX = projectX(point[0], point[2]);
                        FixedMath.release(point);
                        FixedMath.release(sidePoint);
                    } else {
                        centerX = -21555;
                    }
                } else {
                    int[] point = FixedMath.allocVector();
                    FixedMath.scale(forward, offset, point);
                    FixedMath.add(point, position, point);
                    centerX = projectX(point[0], depth);
                    FixedMath.release(point);
                }
                rowCenterX[row] = (short) centerX;
                rowStripe[row] = (byte) (((travel % 40960 + 40960) % 40960 << 1) / 40960);
                int scaleValue = budget - projectY(viewHeight - 16384, depth);
                if (scaleValue < 0) {
                    scaleValue = 0;
                }
                int bandStart = -1;
                rowScale[row] = (byte) scaleValue;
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
                            if (bulletX[segment] != 0) {
                                int bandTravel;
                                if (bandSegment != indexTable[anchorX]) {
                                    bandTravel = bandWidths[band];
                                } else {
                                    bandTravel = bandWidths[band] - armorValue;
                                }
                                if (segment <= bandSegment) {
                                    if (segment < bandSegment) {
                                        bandTravel = lengths[segment];
                                    }
                                } else {
                                    bandTravel = 0;
                                }
                                int bend = bulletX[segment];
                                int fraction = FixedMath.div(bandTravel, Math.abs(bend));
                                int bandAlong = scaleWidth(segment, offset, arc, true);
                                int bandSide = bend - ((bend - bandOffset) * FixedMath.ease(fraction) >> 12);
                                int[] point = FixedMath.allocVector();
                                FixedMath.scale(forward, bandAlong, point);
                                int[] sidePoint = FixedMath.allocVector();
                                FixedMath.scale(right, bandSide, sidePoint);
                                FixedMath.add(point, sidePoint, point);
                                FixedMath.add(point, position, point);
                                entryX = projectX(point[0], bandDepth);
                                FixedMath.release(point);
                                FixedMath.release(sidePoint);
                            } else {
                                entryX = rowCenterX[row] - (budget >> 1) + projectX(activeTime + bandOffset, bandDepth);
                            }
                            int entryY = projectY(16384 - viewHeight, bandDepth);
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
                    if (band > lastIndex[bandSegment]) {
                        bandSegIdx++;
                        bandBase += lengths[bandSegment];
                        if (bandSegIdx == indexTable.length) {
                            bandSegIdx = 0;
                        }
                        bandSegment = indexTable[bandSegIdx];
                        band = levelData[bandSegment];
                    }
                    if (band != -1) {
                        bandStart = bandBase + bandWidths[band];
                        continue;
                    }
                    bandStart = -1;
                }
                if (markerPlaced == 0 && rowCenterX[row] != -21555) {
                    int markerDepth = markerDistance - 16384;
                    markerPlaced = 0;
                    if (markerDepth >= prevTravel && markerDepth < travelSoFar) {
                        markerPlaced = 1;
                        addEntry(budget >> 1, projectY(baseY, markerDistance), markerDepth, markerDepth, 1, 0, false);
                    }
                }
                // other cars that fall inside this row
                if (rowCenterX[row] != -21555) {
                    short center = rowCenterX[row];
                    for (int car = 1; car < carCount; car++) {
                        int carDepth = getRow(car)[1] - cameraTop - 16384;
                        if (carDepth >= prevTravel && carDepth < travelSoFar) {
                            int carX = center - (budget >> 1) + projectX(getRow(car)[0] + activeTime, depth);
                            int carZ;
                            int carY;
                            if (viewHeight > 16384) {
                                carZ = getRow(car)[1] - cameraTop;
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
                rowDepth = scaleToBase(rows);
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
            if (bulletX[segment] != 0) {
                int bend = bulletX[segment];
                int turn = FixedMath.mulDiv(segLength, 25735, FixedMath.mul(Math.abs(bend), 25735));
                if (bend < 0) {
                    turn = -turn;
                }
                if (segment == getCurrentIndex()) {
                    currentAngle = turn;
                }
                int[] saved = FixedMath.allocVector();
                saved[0] = forward[0];
                saved[1] = forward[1];
                saved[2] = forward[2];
                FixedMath.rotate(saved, turn, forward);
                FixedMath.copy(right, saved);
                FixedMath.rotate(saved, turn, right);
                FixedMath.release(saved);
            }
            FixedMath.copy(segEnd, position);
            segIdx++;
            distance += lengths[segment];
            if (segIdx == indexTable.length) {
                segIdx = 0;
            }
            segmentsDone++;
            segment = indexTable[segIdx];
            segLength = lengths[segment];
            segStart = 0;
            FixedMath.release(segEnd);
        }
        rowCount = budget - rowsLeft;
        FixedMath.release(position);
        FixedMath.release(right);
        FixedMath.release(up);
        FixedMath.release(forward);

        int zero = FixedMath.mul(0, 0);
        int horizon = 54 * FixedMath.mul(FixedMath.mul(FixedMath.mul(832, zero) + 1300, zero) + 4096, 0);
        nextTick = getScrollY() + projectY(horizon, 221184);
        if (bulletX[getCurrentIndex()] != 0) {
            int push = estimateCost(cameraZ) * -20;
            if (push != 0) {
                drift += push / 2;
            }
        }
    }

    public final int findSlot(int value, boolean dir) {
        // the value held by slot 0 is skipped in the chosen direction
        if (value == counts[0]) {
            if (dir) value--;
            else value++;
        }
        for (int i = 1; i < carCount; i++) {
            if (counts[i] == value) return i;
        }
        return -1;
    }

    public void pushHistory(int value) {
        int prev = actionStack[cursorPos];
        actionStack[cursorPos] = value;
        handleTransition(prev, value);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18,
            boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24,
            boolean flag25, boolean flag26, boolean flag27) {
        this();
        slotValues = new short[18];
        extraBounds = new int[4];
        keyData = parseShortString(310,
                "");
        cursorVisible = true;
        textBuffer = new char[8];
        flashLeft = 600000;
        backgroundAlpha = 0;
        gameOver = false;
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11,
            boolean flag12) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
        selectedLine = -1;
        lineCount = 0;
        queue = new Vector<>();
        lock = new Object();
        textLines = new char[3][];
        initBuffers();
        addLine("");
        addLine("");
        ready = true;
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18,
            boolean flag19, boolean flag20, boolean flag21, boolean flag22) {
        this(false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1) {
        this(false, false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9) {
        this(false, false, false, false, false, false, false, false, false);
        lanePositions = new int[4];
        bounds = new int[4];
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2) {
        this(false, false, false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3) {
        this(false, false, false, false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        this(false, false, false, false, false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
        this(false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6) {
        this(false, false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameCanvas(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    private static void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
    }

    public GameCanvas() {
        this(false);
        hitBuf = new int[3];
        selectedItem = -1;
    }

    private void resetState2() {
        selectedPath = null;
        selectedItem = -1;
        selectionStart = 0;
        selectionEnd = 0;
    }

    public final int currentFrameValue() {
        int index = collisionIndex << 3;
        return collisionData[index];
    }

    public static int getTableValue(int row, int column) {
        return 1 * tableValues[row * 6 + column];
    }

    private void drawLabels(Graphics g) {
        drawTexts(g, firstTexts, firstChars);
    }

    private int[] layoutBars(Graphics g, int[] dims) {
        int horizontalMargin255 = roundDiv240(8);
        int freeSpaceBelow = 128 - getCursorPos();
        dims[0] = horizontalMargin255;
        dims[1] = 0;
        dims[2] = 128 - (horizontalMargin255 << 1);
        dims[3] = freeSpaceBelow;
        if (g != null)
            drawTexts(g, firstTexts, firstChars);
        return dims;
    }

    // the character at offset holds the count, the following characters the values
    public static short[] parseShortString(int offset, String str) {
        int len = str.charAt(offset);
        short[] arr = new short[len];
        for (int i = 0; i < len; i++) arr[i] = (short) str.charAt(offset + 1 + i);
        return arr;
    }

}
