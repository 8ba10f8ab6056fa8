package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that draws every screen from one paint method, choosing by getState() and, in race
 * state 5, by raceState. Layout constants assume a 208 × 208 screen.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    /**
     * volatile so a write made on one thread is seen by the others.
     */
    volatile boolean running;
    private Object paintLock;
    protected static int gaugePercent;
    private static byte[] dataBytes;
    private static int[] dataInts;
    private static short[] dataShorts;
    private static int[] lookupInts;
    private static int[] palette;
    private static int tipIndex;
    private static boolean blinkOn;
    private static int blinkFlags;
    public static long[] timers;
    public static short[] trackTypes;
    public static int[] packedData;
    public static GameScreen instance;
    /**
     * When set, paint shows only the resume prompt.
     */
    public static boolean paused = false;
    public static Resource[] sceneryObjects;
    public static int lapCount;
    static int cameraX;
    static int cameraY;
    static int horizonShift;
    protected char[][][] textTable;
    /**
     * Shared scratch rectangle that getFrameRect fills in place. Each use must read the values
     * before the next getFrameRect call replaces them.
     */
    protected int[] rect;
    protected int[] panelRect;
    protected short[] positions;
    protected boolean active;
    protected int speed;
    protected boolean scrollInitialized;
    protected char[] textBuffer;
    protected boolean showLoadingHint;
    protected int effectTimer;
    private int[] layout;
    private long lastTime;
    private Thread thread;
    private int stateCounter;
    private char[][] debugLines;
    private short[] scoreValues;
    private short[] extraShorts;
    private int[] intBuffer;
    private char[][] cachedLines;
    private int availHeight;
    private StringBuffer stringBuffer;
    private Vector queue;
    private int counter;
    private int keyState;
    private Vector events;
    private int elapsedMs;
    private int skyHeight;
    private int selection;
    private int hudY;
    private byte[] edgeMarks;
    private byte[] segmentGroups;
    private Resource backdrop;
    private int drawDepth;
    private int farScroll;
    private int nearScroll;
    private int[] skyColors;
    private int particleCount;
    private int leaderTime;
    private int leaderCar;
    private int playerTime;
    private Resource overlaySprite;
    private Resource[] roadTextures;
    private short[] lineSegments;
    private byte[] lineMarkIndex;
    private short[] lineOffsets;
    private int[] markers;
    private byte[] lineTexRows;
    private byte[] lineTexIndex;
    private Resource[] extraResources;
    private int groundLevel;
    private Resource[] carResources;
    private byte[] lineMarkColors;
    private byte[] objectTypes;
    private int[] objectX;
    private int stateValue;
    private int progressValue;
    private short[][] groupObjects;
    private int lineCount;
    private char[] arrowUp;
    private char[] arrowDown;
    private boolean tipChosen;
    private Resource hud;
    private char[][] messageLines;
    private Resource smallFont;
    private Resource digitFont;
    private int slideTime;
    private Resource tinyFont;
    private Resource timerFont;
    private int slideFrame;
    private Resource mainFont;
    private int slideCount;
    private Resource highlightFont;
    private boolean slideVisible;
    private int weather;
    private int[] particleColors;
    private Resource titleFont;
    private int lightState;
    private int[] particles;
    private Image splashImage;
    private int lightSlide;
    private char[] scratchChars;
    private int farLayer;
    private Image progressImage;
    private Image bonusImage;
    private int objectSplit;
    private int rivalTimer;
    private int slideDuration;
    private int slideSegment;
    private int timeLeft;
    private int weatherFade;
    private int nearLayer;
    public boolean visible;
    public char[] leftSoftKey;
    public char[] rightSoftKey;
    public Resource activeMenu;
    public int screenId;
    public int[] speeds;
    public int markerX;
    public int markerY;
    public int[] leftValues;
    public int[] rightValues;
    public int scrollTarget;
    public int screenBottom;
    public boolean warningShown;
    public int frameCount;
    public Resource debugFont;
    public short[] trackOutline;
    public int mapWidth;
    public int mapHeight;
    public Image mapImage;
    public boolean rivalAhead;
    public boolean metricUnits;
    public Resource tableSheet;
    public int timeOffset;
    public int marqueeOffset;
    /**
     * Eight shorts per cursor row, indexed by cursorRow << 3.
     */
    public short[] scrollState;
    public int bonusCount;
    public int currentLap;
    public int cursorRow;
    char[] labelChars;
    String nameText;
    Resource results;
    int raceState;
    boolean championship;
    int defaultTime;
    int playerCar;
    int trackIndex;
    int selectedRow;
    Image backgroundImage;
    int highlightRow;
    boolean hasDescription;
    char[][] footerLines;
    int currentSegment;
    Resource[] objectSprites;
    int targetWeather;
    int gameMode;
    int[] bonusCounts;
    int hintY;
    Resource bigSheet;
    Resource levelSheet;
    int currentLevel;
    int raceTime;

    public final void paint(Graphics graphics) {
        if (!paused) {
            // The whole frame is drawn while holding paintLock, so nothing else that synchronizes
            // on it can change the drawn state partway through a frame.
            synchronized (paintLock) {
                int state = getState();
                switch (state) {
                    case 1:
                    case 2:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                        {
                            if (state == 1) {
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, 208, 208);
                                // Anchor 3 is Graphics.HCENTER | VCENTER, centring the splash on
                                // the 208 × 208 screen that these coordinates assume.
                                graphics.drawImage(splashImage, 104, 104, 3);
                            } else {
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, 208, 208);
                            }
                            hintY = 180;
                            int progress = getLoadProgress();
                            if (progress != -4096) {
                                if (state == 1) {
                                    graphics.setColor(16735488);
                                } else {
                                    graphics.setColor(16777215);
                                }
                                graphics.drawRect(31, 178, 144, 7);
                                if (state != 1) {
                                    graphics.setColor(7763574);
                                } else {
                                    graphics.setColor(16735488);
                                }
                                // progress is 12-bit fixed point, where 4096 is full, and -4096
                                // means no bar. For example, 2048 fills 141 * 2048 >> 12 = 70
                                // pixels.
                                graphics.fillRect(33, 180, 141 * progress >> 12, 4);
                                if (state != 1) {
                                    int textId;
                                    if (state == 6) {
                                        textId = 41;
                                    } else {
                                        textId = 42;
                                    }
                                    char[] label = getText(textId);
                                    graphics.setColor(0);
                                    this.smallFont.drawText(graphics, label, 104, 177, 33);
                                }
                            } else if (showLoadingHint) {
                                // The hint is placed so all its wrapped lines fit above the
                                // bottom. For example, 3 lines of height 10 give 208 - 3 * 13 =
                                // 169, and hintY takes the smaller of that and 180.
                                char[][] lines = wrapText(getText(13), null, 0, 0, this.smallFont, false);
                                int top = 208 - lines.length * (3 + this.smallFont.getLineHeight());
                                hintY = Math.min(hintY, top);
                                drawLines(graphics, this.smallFont, lines, 0, hintY, 208, 0, visibleLineCount(), true,
                                        true);
                            }
                            if (state == 6) {
                                if (championship && gameMode == 2) {
                                    char[][] lines = wrapText(getText(160), null, 0, 0, this.mainFont, false);
                                    int top = 69 - (lines.length + 3) * this.mainFont.getLineHeight() / 2;
                                    drawLines(graphics, this.mainFont, lines, 0, top, 208, 0, lines.length, true,
                                            false);
                                    char[] emptyText = "".toCharArray();
                                    int middleTop = 174 - (lines.length + 3) * this.mainFont.getLineHeight() / 2;
                                    char[][] emptyLines = wrapText(emptyText, null, 0, 0, this.mainFont, false);
                                    drawCentered(graphics, this.mainFont, emptyLines, middleTop);
                                    // The tip advances once per visit, not every frame. tipIndex
                                    // is static, so the next visit shows the next of texts 162 to
                                    // 171.
                                    if (!tipChosen) {
                                        tipIndex = (tipIndex + 1) % 10;
                                        tipChosen = true;
                                    }
                                    char[][] tipLines = wrapText(getText(162 + tipIndex), null, 0, 0, this.mainFont,
                                            false);
                                    int tipTop = 178 - (tipLines.length * highlightFont.getLineHeight()
                                            + this.smallFont.getLineHeight() + 3 + 3);
                                    drawCentered(graphics, highlightFont, tipLines, tipTop);
                                    break;
                                }
                                char[][] lines = wrapText("".toCharArray(), null, 0, 0, this.mainFont, false);
                                int top = 69 - (lines.length + 3) * this.mainFont.getLineHeight() / 2;
                                drawCentered(graphics, this.mainFont, lines, top);
                            }
                            break;
                        }
                    case 3:
                    case 4:
                    case 9:
                    case 10:
                        {
                            Resource menu = this.activeMenu;
                            int screen = this.screenId;
                            int menuType = menu.getInfo()[1];
                            int screenNow = this.screenId;
                            drawBackground(graphics);
                            switch (menuType) {
                                case 1:
                                    if (screenNow != 4) {
                                        if (screenNow != 4) {
                                            Resource sheet = this.bigSheet;
                                            panelRect = drawPanel(graphics, menu, panelRect, false, true);
                                            int topHeight = sheet.getFrameRect(15, this.rect)[3];
                                            int bottomHeight = sheet.getFrameRect(16, this.rect)[3];
                                            int[] textBox = new int[6];
                                            textBox[0] = topHeight;
                                            textBox[1] = bottomHeight;
                                            textBox[5] = scaleX(30);
                                            drawScrollingText(graphics, panelRect[0], panelRect[1], panelRect[2],
                                                    panelRect[3], menu, 0, -1, textBox, this.smallFont, titleFont,
                                                    false);
                                            int minWidth = scaleX(30);
                                            int boxWidth = panelRect[2] - scaleX(20);
                                            // The box is never narrower than the minimum plus
                                            // textBox[4] + 1. drawScrollingText fills textBox
                                            // entries 2 to 4.
                                            if (boxWidth < minWidth + textBox[4] + 1) {
                                                boxWidth = minWidth + textBox[4] + 1;
                                            }
                                            drawFrameBox(graphics, panelRect[0], textBox[2], boxWidth,
                                                    textBox[3] - textBox[2], sheet, 9);
                                            break;
                                        }
                                        drawSummary(graphics, menu);
                                        break;
                                    }
                                    drawSummary(graphics, menu);
                                    break;
                                case 2:
                                case 9:
                                case 15:
                                case 16:
                                    {
                                        int rowHeight = this.mainFont.getLineHeight() + 3;
                                        drawBackground(graphics);
                                        int[] box = drawPanel(graphics, menu, panelRect, false, true);
                                        int textHeight = menu.getTexts()[0].length * rowHeight;
                                        int arrowW = arrowWidth(this.smallFont);
                                        int lineHeight = this.smallFont.getLineHeight();
                                        if (textHeight > this.availHeight) {
                                            int top = box[1];
                                            int bottom = box[1] + box[3] - lineHeight;
                                            // The first call, made without Graphics, gives the
                                            // height used by the visible lines. The second call
                                            // uses that height to centre them vertically in the
                                            // box.
                                            int usedHeight = drawLines(null, this.mainFont, menu.getTexts()[0], box[0],
                                                    0, box[2], firstVisibleLine(), visibleLineCount(), true, false);
                                            int textTop = top + (box[3] - usedHeight) / 2;
                                            drawLines(graphics, this.mainFont, menu.getTexts()[0], box[0], textTop,
                                                    box[2], firstVisibleLine(), visibleLineCount(), true, false);
                                            int arrowX = centerX(box) - arrowW / 2;
                                            if (!atTop()) {
                                                this.smallFont.drawText(graphics, arrowUp, arrowX, top, 20);
                                            }
                                            // Once the text is scrolled to the end, menu type 9
                                            // loses its left soft key. Clearing leftSoftKey before
                                            // drawSoftKeys is what hides it.
                                            if (!atBottom() && textHeight > this.availHeight) {
                                                this.smallFont.drawText(graphics, arrowDown, arrowX, bottom, 20);
                                            } else if (menu.getInfo()[1] == 9) {
                                                leftSoftKey = null;
                                            }
                                        } else {
                                            int textTop = box[1] + box[3] / 2 - textHeight / 2;
                                            drawLines(graphics, this.mainFont, menu.getTexts()[0], box[0], textTop,
                                                    box[2], 0, menu.getTexts()[0].length, true, false);
                                            // When the text fits without scrolling, types 2 and 9
                                            // show no left soft key.
                                            if (menu.getInfo()[1] == 9 || menu.getInfo()[1] == 2) {
                                                leftSoftKey = null;
                                            }
                                        }
                                        drawSoftKeys(graphics);
                                        break;
                                    }
                                case 3:
                                case 4:
                                case 7:
                                case 8:
                                case 10:
                                case 12:
                                case 14:
                                    {
                                        panelRect = drawPanel(graphics, menu, panelRect, false, true);
                                        int left = panelRect[0];
                                        if (menu.getTexts() != null) {
                                            int top = panelRect[1] + 3;
                                            if (menu.getInfo()[1] != 7 && menu.getInfo()[1] != 8
                                                    && menu.getInfo()[1] != 14) {
                                                drawScrollingText(graphics, left, top, 208 - left, this.availHeight,
                                                        menu, 0, -1, null, this.smallFont, this.mainFont, false);
                                            } else {
                                                // Any exception in this list block, such as an entry
                                                // lacking a separator, ends the block early and is
                                                // dropped. The footer and soft keys below still
                                                // draw.
                                                try {
                                                    int showDown = 0;
                                                    int areaHeight = this.availHeight;
                                                    Resource font = this.smallFont;
                                                    Resource boldFont = this.mainFont;
                                                    int lineHeight = font.getLineHeight();
                                                    int rowHeight = lineHeight + 3;
                                                    int innerHeight = areaHeight - 2 * this.smallFont.getLineHeight();
                                                    int rowsFit = areaHeight / rowHeight;
                                                    int itemCount = menu.getItemCount();
                                                    int showUp = 0;
                                                    int right = 208 - left;
                                                    int rowY;
                                                    int clipBottom;
                                                    if (itemCount > rowsFit) {
                                                        // The clip is rounded down to whole rows and drops
                                                        // the trailing gap. For example, an inner height of
                                                        // 100 with 13-pixel rows gives 7 * 13 - 3 = 88.
                                                        int clipHeight = innerHeight / rowHeight * rowHeight - 3;
                                                        int clipTop = top + this.smallFont.getLineHeight()
                                                                + (innerHeight - clipHeight) / 2;
                                                        clipBottom = clipTop - 1 + clipHeight;
                                                        int listTop = clipTop;
                                                        graphics.clipRect(0, listTop - 1, 208, clipHeight);
                                                        // Each cursor row owns eight consecutive scrollState
                                                        // entries. The list top is shifted up by entry 0
                                                        // times entry 3.
                                                        int slot = cursorRow << 3;
                                                        rowY = listTop - scrollState[slot] * scrollState[slot + 3];
                                                        if (!atTop()) {
                                                            showUp = 1;
                                                        }
                                                        if (!atBottom()) {
                                                            showDown = 1;
                                                        }
                                                    } else {
                                                        int clipHeight = itemCount * rowHeight - 3;
                                                        if (menu.getInfo()[1] == 14) {
                                                            graphics.clipRect(0, top - 1, 208, clipHeight);
                                                        }
                                                        rowY = top;
                                                        clipBottom = top - 1 + clipHeight;
                                                    }
                                                    char[][][] texts = menu.getTexts();
                                                    int extraRows = 0;
                                                    // Results of types 7 and 8 with more than five
                                                    // entries get two extra rows: a "..." spacer and a
                                                    // final row with the entry count, the time text and
                                                    // the best time.
                                                    if ((menu.getInfo()[1] == 7 || menu.getInfo()[1] == 8)
                                                            && results.entryCount > 5) {
                                                        extraRows = 2;
                                                    }
                                                    String[] cells = new String[(texts.length + extraRows) * 3];
                                                    rows: for (int item = 0; item < texts.length; item++) {
                                                        graphics.setColor(16777215);
                                                        int x;
                                                        if (menu.getInfo()[1] == 14) {
                                                            x = left + scaleX(6);
                                                        } else {
                                                            x = left;
                                                        }
                                                        for (int line = 0; line < menu.getTexts()[item].length; line++) {
                                                            if (menu.getInfo()[1] == 14) {
                                                                if ((menu.getInfo()[0] != 34 && menu.getInfo()[0] != 30
                                                                        || menu.getItemType(item) != 1
                                                                        && menu.getItemType(item) != 4
                                                                        && menu.getItemType(item) != 7
                                                                        && menu.getItemType(item) != 10)
                                                                        && (menu.getInfo()[0] != 24
                                                                        || menu.getItemType(item) != 1
                                                                        && menu.getItemType(item) != 4
                                                                        && menu.getItemType(item) != 7)) {
                                                                    boldFont.drawText(graphics,
                                                                            menu.getTexts()[item][line],
                                                                            x + boldFont.getLineHeight() / 2,
                                                                            rowY + 1, 20);
                                                                } else {
                                                                    highlightFont.drawText(graphics,
                                                                            menu.getTexts()[item][line],
                                                                            (208 - font.measure(
                                                                                    menu.getTexts()[item][line])) / 2,
                                                                            rowY + 1, 20);
                                                                }
                                                            } else {
                                                                // an entry holds three columns split by two separator characters
                                                                int secondPos = -1;
                                                                int firstPos = -1;
                                                                char[] entry = menu.getTexts()[item][line];
                                                                char secondSeparator = getText(65768)[0];
                                                                char firstSeparator = getText(65769)[0];
                                                                // firstPos and secondPos end at the last occurrence
                                                                // of each separator. The three cells are the text
                                                                // before the first separator, between the two, and
                                                                // after the second.
                                                                for (int ch = 0; ch < entry.length; ch++) {
                                                                    if (entry[ch] == secondSeparator) {
                                                                        secondPos = ch;
                                                                    }
                                                                    if (entry[ch] == firstSeparator) {
                                                                        firstPos = ch;
                                                                    }
                                                                }
                                                                cells[item * 3] = new String(entry, 0, firstPos);
                                                                cells[item * 3 + 1] = new String(entry, firstPos + 1,
                                                                        secondPos - firstPos - 1);
                                                                cells[item * 3 + 2] = new String(entry, secondPos + 1,
                                                                        entry.length - secondPos - 1);
                                                            }
                                                            rowY += lineHeight;
                                                            // Drawing stops as soon as the next line would cross
                                                            // clipBottom, which also stops filling cells for
                                                            // later rows.
                                                            if (rowY + lineHeight > clipBottom) {
                                                                break rows;
                                                            }
                                                        }
                                                        rowY += 3;
                                                    }
                                                    if (menu.getInfo()[1] != 14) {
                                                        // The highlighted table row is the last entry, or
                                                        // the final added row when the extra rows are
                                                        // present. lastRow is the first cell index of that
                                                        // final row.
                                                        int highlight = results.entryCount - 1;
                                                        if (extraRows == 2) {
                                                            highlight = cells.length / 3 - 1;
                                                        }
                                                        int tableX = left + scaleX(5);
                                                        int tableY = top + scaleY(10);
                                                        Resource[] fonts = new Resource[3];
                                                        fonts[0] = this.mainFont;
                                                        fonts[1] = highlightFont;
                                                        fonts[2] = this.mainFont;
                                                        int[] aligns = new int[3];
                                                        aligns[0] = 8;
                                                        aligns[1] = 4;
                                                        aligns[2] = 8;
                                                        short[] columns = new short[4];
                                                        columns[0] = 0;
                                                        columns[1] = 10;
                                                        columns[2] = 60;
                                                        columns[3] = 100;
                                                        int lastRow = cells.length - 3;
                                                        int tableWidth = right - tableX;
                                                        if (extraRows == 2) {
                                                            cells[lastRow - 3] = new String("");
                                                            cells[lastRow - 3 + 1] = new String("...");
                                                            cells[lastRow - 3 + 2] = new String("");
                                                            cells[lastRow] = new String(new StringBuffer().append("")
                                                                    .append(results.entryCount).toString());
                                                            int timeCell = lastRow + 2;
                                                            cells[lastRow + 1] = new String(getTimeText(true));
                                                            StringBuffer buffer = new StringBuffer().append("");
                                                            int bestTime;
                                                            // A best time of zero or less is replaced by
                                                            // defaultTime.
                                                            if (results.bestTime > 0) {
                                                                bestTime = results.bestTime;
                                                            } else {
                                                                bestTime = defaultTime;
                                                            }
                                                            cells[timeCell] = new String(buffer.append(bestTime)
                                                                    .toString());
                                                        }
                                                        drawTable(graphics, cells, 3, 0, highlight, tableX, tableY,
                                                                tableWidth, fonts, aligns, columns);
                                                    }
                                                    graphics.setClip(0, 0, 208, 208);
                                                    graphics.setColor(0);
                                                    // A black square is painted behind each scroll arrow
                                                    // so the arrow stays readable over list text.
                                                    if (showUp != 0) {
                                                        graphics.fillRect((208 - lineHeight) / 2, top, lineHeight - 1,
                                                                lineHeight - 1);
                                                        font.drawText(graphics, arrowUp, (left + right) / 2, top, 17);
                                                    }
                                                    if (showDown != 0) {
                                                        int arrowLeft = (208 - lineHeight) / 2;
                                                        int arrowTop = top + areaHeight - lineHeight;
                                                        graphics.fillRect(arrowLeft, arrowTop, lineHeight - 1,
                                                                lineHeight - 1);
                                                        font.drawText(graphics, arrowDown, (left + right) / 2,
                                                                arrowTop, 17);
                                                    }
                                                } catch (Exception e) {}
                                            }
                                        }
                                        int boldHeight = this.mainFont.getLineHeight();
                                        int smallHeight = this.smallFont.getLineHeight();
                                        if (menu.getInfo()[1] == 8) {
                                            int titleHeight;
                                            if (menu.getTitles() != null) {
                                                titleHeight = smallHeight * menu.getTitles().length;
                                            } else {
                                                titleHeight = smallHeight;
                                            }
                                            // The footer is placed upward from the bottom: one
                                            // small line, the titles (or one line when there are
                                            // none), a 3-pixel gap, then the footer block itself.
                                            // Only its first line is drawn.
                                            int footerY = 208 - smallHeight - titleHeight - 3
                                                    - (footerLines.length * (boldHeight + 3) - 3);
                                            this.mainFont.drawText(graphics, footerLines[0], left + boldHeight / 2,
                                                    footerY, 20);
                                        }
                                        // A type 7 list offers the left soft key only until it is
                                        // scrolled to the bottom.
                                        if (menu.getInfo()[1] == 7 && atBottom()) {
                                            leftSoftKey = null;
                                        }
                                        drawSoftKeys(graphics);
                                        break;
                                    }
                                case 5:
                                    if (backgroundImage != null) {
                                        graphics.setColor(-13421773);
                                        graphics.fillRect(0, 0, 208, 208);
                                        graphics.drawImage(backgroundImage, 104, 104, 3);
                                    } else {
                                        drawBackground(graphics);
                                    }
                                    if (hasDescription) {
                                        // The description is anchored to the bottom edge: top =
                                        // 208 minus one small line per text line.
                                        int top = 208 - this.smallFont.getLineHeight() * menu.getTexts()[0].length;
                                        drawLines(graphics, this.smallFont, menu.getTexts()[0], 0, top, 208, 0,
                                                menu.getTexts()[0].length, true, true);
                                    }
                                    break;
                                case 11:
                                    {
                                        if (screenNow != 17) {
                                            if (screenNow != 19 && screenNow != 20) {
                                                if (screenNow != 22) {
                                                    if (screenNow == 23) {
                                                        Resource sheet = this.levelSheet;
                                                        sheet.getFrameRect(17, this.rect);
                                                        int barWidth = this.rect[2];
                                                        int barHeight = this.rect[3];
                                                        sheet.getFrameRect(6, this.rect);
                                                        int edgeHeight = this.rect[3];
                                                        sheet.getFrameRect(-1, this.rect);
                                                        int bottomSpace = scaleY(0) + this.smallFont.getLineHeight()
                                                                + 4;
                                                        int topSpace = this.smallFont.getLineHeight()
                                                                + sheet.getFrameRect(13, this.rect)[3]
                                                                + sheet.getFrameRect(14, this.rect)[3]
                                                                + 2 * scaleY(10);
                                                        int contentHeight = barHeight + edgeHeight;
                                                        int contentTop;
                                                        // The first layoutDialog call, without Graphics,
                                                        // tests whether the dialog fits with the top and
                                                        // bottom spacing. If its result is negative, the
                                                        // dialog is drawn with both spacings set to 0.
                                                        if (layoutDialog(null, menu, contentHeight, 0, 0, 0, 0,
                                                                topSpace, bottomSpace, menu.getTexts()[0], false,
                                                                layout, false) >= 0) {
                                                            contentTop = layoutDialog(graphics, menu, contentHeight, 0,
                                                                    0, 0, 0, topSpace, bottomSpace, menu.getTexts()[0],
                                                                    false, layout, false);
                                                        } else {
                                                            contentTop = layoutDialog(graphics, menu, contentHeight, 0,
                                                                    0, 0, 0, 0, 0, menu.getTexts()[0], false, layout,
                                                                    false);
                                                        }
                                                        int barX = layout[0] + layout[2] / 2 - barWidth / 2;
                                                        sheet.drawFrame(graphics, 17, -1, barX, contentTop);
                                                        int reachedLevel = levelIndexOf(currentLevel);
                                                        int selectedY = -1;
                                                        int selectedWidth = -1;
                                                        int selectedX = -1;
                                                        for (int level = 0; level < 10; level++) {
                                                            sheet.getFrameRect(18 + level, this.rect);
                                                            int slotX = this.rect[0] + barX;
                                                            int slotY = this.rect[1] + contentTop;
                                                            sheet.drawFrame(graphics, 10, -1, slotX, slotY);
                                                            int frame;
                                                            // Slots up to and including the reached level use
                                                            // frame 12, the rest frame 11. Ten slots are laid
                                                            // out from frames 18 to 27.
                                                            if (level <= reachedLevel) {
                                                                frame = 12;
                                                            } else {
                                                                frame = 11;
                                                            }
                                                            sheet.drawFrame(graphics, frame, -1, slotX, slotY);
                                                            if (level == selectedRow) {
                                                                selectedY = slotY;
                                                                selectedX = slotX;
                                                                selectedWidth = this.rect[2];
                                                            }
                                                        }
                                                        if (selectedX != -1) {
                                                            // connector from the dialog title to the selected slot
                                                            int lineX = layout[4] + layout[6] / 2;
                                                            int lineY = layout[5] + layout[7];
                                                            graphics.setColor(7226880);
                                                            graphics.drawLine(lineX, lineY, lineX, contentTop);
                                                            graphics.drawLine(lineX, contentTop,
                                                                    selectedX + selectedWidth / 2, contentTop);
                                                            graphics.drawLine(selectedX + selectedWidth / 2,
                                                                    contentTop, selectedX + selectedWidth / 2,
                                                                    selectedY);
                                                            graphics.setColor(16777080);
                                                            graphics.fillRect(lineX, lineY, 1, 1);
                                                            graphics.fillRect(lineX, contentTop, 1, 1);
                                                            graphics.fillRect(selectedX + selectedWidth / 2,
                                                                    contentTop, 1, 1);
                                                            graphics.fillRect(selectedX + selectedWidth / 2,
                                                                    selectedY, 1, 1);
                                                        }
                                                        int tileWidth = sheet.getFrameRect(6, this.rect)[2];
                                                        int edgeY = contentTop + barHeight;
                                                        sheet.drawFrame(graphics, 4, -1, barX, edgeY);
                                                        sheet.drawFrame(graphics, 5, -1, barX + barWidth, edgeY);
                                                        // The edge strip is tiled across the bar width. The
                                                        // clip cuts the last tile at the bar's right edge.
                                                        graphics.setClip(barX, 0, barWidth, 208);
                                                        for (int offset = 0; offset < barWidth; offset += tileWidth) {
                                                            sheet.drawFrame(graphics, 6, -1, barX + offset, edgeY);
                                                        }
                                                        graphics.setClip(0, 0, 208, 208);
                                                        char[] description = menu.getTexts()[1][0];
                                                        int textWidth = layout[2] - 2 * scaleX(5);
                                                        char[][] lines = wrapToWidth(this.smallFont, description,
                                                                textWidth - 2 * scaleX(4), null);
                                                        int rowHeight = this.smallFont.getLineHeight() + 3;
                                                        int textTop = edgeY + edgeHeight;
                                                        int textAreaHeight = layout[1] + layout[3] - textTop;
                                                        int[] textBox = new int[4];
                                                        textBox[0] = 0;
                                                        textBox[1] = textTop;
                                                        textBox[2] = 208;
                                                        textBox[3] = textAreaHeight;
                                                        int halfArrow = arrowWidth(this.smallFont) / 2;
                                                        int lineHeight = this.smallFont.getLineHeight();
                                                        int arrowX = centerX(textBox) - halfArrow;
                                                        int arrowTop = textBox[1];
                                                        int arrowBottom = textBox[1] + textBox[3] - lineHeight;
                                                        int linesHeight = lines.length * rowHeight;
                                                        // Scrolling is set up once per visit for the
                                                        // description. Two small-font lines of the area are
                                                        // kept for the arrows.
                                                        if (!scrollInitialized) {
                                                            initScroll(textAreaHeight
                                                                    - 2 * this.smallFont.getLineHeight(),
                                                                    lines.length, rowHeight, 0, false);
                                                            scrollInitialized = true;
                                                        }
                                                        if (linesHeight > textAreaHeight) {
                                                            int visibleRows = (textAreaHeight
                                                                    - 2 * this.smallFont.getLineHeight()) / rowHeight;
                                                            int usedHeight = drawLines(null, this.mainFont, lines,
                                                                    textBox[0], 0, textBox[2], firstVisibleLine(),
                                                                    visibleRows, true, false);
                                                            int linesTop = textBox[1] + (textBox[3] - usedHeight) / 2;
                                                            drawLines(graphics, this.mainFont, lines, textBox[0],
                                                                    linesTop, textBox[2], firstVisibleLine(),
                                                                    visibleRows, true, false);
                                                            if (!atTop()) {
                                                                this.smallFont.drawText(graphics, arrowUp, arrowX,
                                                                        arrowTop, 20);
                                                            }
                                                            if (!atBottom() && linesHeight > textAreaHeight) {
                                                                this.smallFont.drawText(graphics, arrowDown, arrowX,
                                                                        arrowBottom, 20);
                                                            }
                                                        } else {
                                                            drawLines(graphics, this.mainFont, lines, 0, textTop, 208,
                                                                    0, lines.length, true, false);
                                                        }
                                                    }
                                                    break;
                                                }
                                                int[] box = new int[4];
                                                drawPanel(graphics, menu, box, false, false);
                                                int padY = scaleX(10);
                                                int padX = scaleY(10);
                                                int gap = scaleY(4);
                                                char[] caption = menu.getTexts()[1][0];
                                                int[] captionSize = drawCaption(null, caption, 0, 0);
                                                int captionHeight = padY + gap + captionSize[3] + gap + padY;
                                                int spacing = scaleY(10);
                                                int headerHeight = captionHeight + spacing + titleFont.getLineHeight()
                                                        + spacing + 1 + 1;
                                                int noteWidth = box[2] - 2 * scaleX(5);
                                                int[] noteIds = new int[3];
                                                noteIds[0] = 204;
                                                noteIds[1] = 205;
                                                noteIds[2] = 206;
                                                int noteLines = 0;
                                                // The note box is sized for the longest of texts 204
                                                // to 206, so its height does not change with which
                                                // note is shown.
                                                for (int n = 0; n < noteIds.length; n++) {
                                                    char[] candidate = getText(noteIds[n]);
                                                    noteLines = Math.max(noteLines, wrapToWidth(this.smallFont,
                                                            candidate, noteWidth - 2 * scaleX(4), null).length);
                                                }
                                                int captionTop = layoutDialog(graphics, menu, 0, 0, 0, 0, 0,
                                                        headerHeight,
                                                        noteLines * this.smallFont.getLineHeight() + (scaleX(4) << 1),
                                                        menu.getTexts()[0], false, layout, false) + gap;
                                                int frameWidth = captionSize[2] + (padX << 1);
                                                int frameHeight = captionSize[3] + (padY << 1);
                                                int frameX = (208 - frameWidth) / 2;
                                                graphics.setColor(4539717);
                                                graphics.drawRoundRect(frameX, captionTop, frameWidth, frameHeight,
                                                        scaleX(10), scaleX(10));
                                                drawCaption(graphics, caption, frameX + padX, captionTop + padY);
                                                int smallGap = scaleY(2);
                                                int upperLineY = captionTop + frameHeight + spacing;
                                                int nameY = upperLineY + 1 + smallGap;
                                                int lowerLineY = nameY + titleFont.getLineHeight() + smallGap;
                                                this.bigSheet.getFrameRect(47, this.rect);
                                                int lineWidth = this.rect[2];
                                                this.bigSheet.drawFrame(graphics, 47, -1, (208 - lineWidth) / 2,
                                                        upperLineY);
                                                this.bigSheet.drawFrame(graphics, 47, -1, (208 - lineWidth) / 2,
                                                        lowerLineY);
                                                titleFont.drawText(graphics, menu.getTexts()[2][0], 104, nameY, 17);
                                                int noteBottom = box[1] + box[3] - scaleY(5);
                                                char[] note = menu.getTexts()[3][0];
                                                int[] noteBox = new int[4];
                                                int notePad = scaleX(4);
                                                int noteTextHeight = noteLines * this.mainFont.getLineHeight();
                                                int noteHeight = noteTextHeight + (notePad << 1);
                                                int noteTop = noteBottom - noteHeight;
                                                char[][] noteText = wrapToWidth(this.smallFont, note,
                                                        noteWidth - 2 * scaleX(4), null);
                                                int noteX = (208 - noteWidth) / 2;
                                                this.bigSheet.drawFrame(graphics, 48, -1, noteX, noteTop);
                                                this.bigSheet.drawFrame(graphics, 50, -1, noteX, noteTop + noteHeight);
                                                this.bigSheet.drawFrame(graphics, 49, -1, noteX + noteWidth, noteTop);
                                                this.bigSheet.drawFrame(graphics, 51, -1, noteX + noteWidth,
                                                        noteTop + noteHeight);
                                                drawLines(graphics, this.mainFont, noteText, noteX + notePad,
                                                        noteBottom - notePad - noteTextHeight,
                                                        noteWidth - (notePad << 1), 0, noteLines, true, false);
                                                noteBox[0] = noteX;
                                                noteBox[1] = noteTop;
                                                noteBox[2] = noteWidth;
                                                noteBox[3] = noteHeight;
                                                break;
                                            }
                                            if (trackOutline == null) {
                                                // The track outline is loaded on first use for this
                                                // track type. The index is taken modulo 18.
                                                loadTrackOutline(trackTypes[trackIndex % 18]);
                                            }
                                            int rowsWanted;
                                            if (!championship) {
                                                rowsWanted = 3;
                                            } else {
                                                rowsWanted = 5;
                                            }
                                            // Both bounds reduce to 2 rows and 3 columns here,
                                            // whether or not this is a championship.
                                            int maxRows = Math.min(rowsWanted, 2);
                                            int colsWanted;
                                            if (championship) {
                                                colsWanted = 6;
                                            } else {
                                                colsWanted = 4;
                                            }
                                            int maxCols = Math.min(colsWanted, 3);
                                            int margin = scaleUnit(4);
                                            int arc = scaleUnit(10);
                                            int labelGap = scaleY(3);
                                            Resource font = this.mainFont;
                                            Resource sheet = this.bigSheet;
                                            sheet.getFrameRect(44, this.rect);
                                            int rightIconWidth = this.rect[2];
                                            int rightIconHeight = this.rect[3] + labelGap + font.getLineHeight();
                                            sheet.getFrameRect(43, this.rect);
                                            int rows = maxRows;
                                            int previewWidth = 74 + (margin << 1) + 1;
                                            int leftIconWidth = this.rect[2];
                                            int leftIconHeight = this.rect[3] + labelGap + font.getLineHeight();
                                            int previewHeight = 31 + (margin << 1) + 1;
                                            int extra = Math.max(Math.max(previewHeight, leftIconHeight),
                                                    rightIconHeight);
                                            // fewer rows until the dialog fits, then once more without the preview strip
                                            for (; rows >= 1; rows--) {
                                                if (rows == 1 && extra > 0) {
                                                    rows = maxRows;
                                                    extra = 0;
                                                }
                                                if (layoutDialog(null, menu, extra, 1, rows, maxCols, 2, 0, 0,
                                                        menu.getTexts()[0], true, layout, false) >= 0) {
                                                    break;
                                                }
                                            }
                                            int contentTop = layoutDialog(graphics, menu, extra, 1, rows, maxCols, 2,
                                                    0, 0, menu.getTexts()[0], true, layout, false);
                                            if (extra > 0) {
                                                // Three items share the width with four equal gaps.
                                                // For example, a width of 180 with items of 30, 30
                                                // and 84 leaves (180 - 144) / 4 = 9. A negative gap
                                                // skips the icons and their values.
                                                int space = (layout[2] - (leftIconWidth + rightIconWidth
                                                        + previewWidth)) / 4;
                                                if (space >= 0) {
                                                    sheet.drawFrame(graphics, 43, -1, layout[0] + space,
                                                            contentTop + (extra - leftIconHeight) / 2);
                                                    sheet.drawFrame(graphics, 44, -1,
                                                            layout[0] + layout[2] - rightIconWidth - space,
                                                            contentTop + (extra - rightIconHeight) / 2);
                                                    font.drawString(graphics, new StringBuffer().append("")
                                                            .append(leftValues[trackIndex]).toString(),
                                                            layout[0] + space + leftIconWidth / 2,
                                                            contentTop + (extra + leftIconHeight) / 2, 33);
                                                    font.drawString(graphics, new StringBuffer().append("")
                                                            .append(rightValues[trackIndex]).toString(),
                                                            layout[0] + layout[2] - rightIconWidth / 2 - space,
                                                            contentTop + (extra + rightIconHeight) / 2, 33);
                                                }
                                                int previewX = layout[0] + space + leftIconWidth + space;
                                                graphics.setColor(4539717);
                                                graphics.drawRoundRect(previewX, contentTop, previewWidth,
                                                        previewHeight, arc, arc);
                                                int outlineX = previewX + (previewWidth - mapWidth) / 2;
                                                int outlineY = contentTop + (margin + (extra - previewHeight) / 2);
                                                // The outline is drawn twice: one pixel down and
                                                // right in a darker colour, then white on top,
                                                // giving a shadow.
                                                drawTrackOutline(graphics, outlineX + 1, outlineY + 1, 4539717);
                                                drawTrackOutline(graphics, outlineX, outlineY, 16777215);
                                            }
                                            break;
                                        }
                                        int count = Math.min(menu.getTexts().length, 6);
                                        drawMenu(graphics, menu, 0, layout, 1, count, false, 1);
                                        break;
                                    }
                                case 13:
                                    {
                                        int areaHeight = this.availHeight;
                                        Resource font = this.smallFont;
                                        int margin = scaleY(5);
                                        this.tableSheet.getFrameRect(34, this.rect);
                                        int tableX = (208 - this.rect[2]) / 2;
                                        int tableY = margin + this.rect[3];
                                        this.tableSheet.getFrameRect(37, this.rect);
                                        this.tableSheet.getFrameRect(38, panelRect);
                                        graphics.setColor(16777215);
                                        graphics.fillRect(tableX + this.rect[0], tableY + this.rect[1], this.rect[2],
                                                this.rect[3]);
                                        graphics.fillRect(tableX + panelRect[0], tableY + panelRect[1], panelRect[2],
                                                panelRect[3]);
                                        this.tableSheet.drawFrame(graphics, 34, -1, tableX, tableY);
                                        this.tableSheet.getFrameRect(35, this.rect);
                                        int titleCenterX = tableX + this.rect[0] + this.rect[2] / 2;
                                        int titleCenterY = tableY + this.rect[1] + this.rect[3] / 2;
                                        int titleWidth = this.rect[2];
                                        Resource titleTextFont = this.smallFont;
                                        // A title at least as wide as its frame falls back to
                                        // tinyFont.
                                        if (titleTextFont.measure(menu.getTitles()[0]) >= titleWidth) {
                                            titleTextFont = tinyFont;
                                        }
                                        int textWidth = titleTextFont.measure(menu.getTitles()[0]);
                                        // marqueeOffset is in thousandths of the title width. For
                                        // example, a 120-pixel title at 250 shifts left by 30
                                        // pixels. The clip confines it to the title frame.
                                        int textX = titleCenterX - textWidth / 2 - textWidth * marqueeOffset / 1000;
                                        graphics.setClip(tableX + this.rect[0], tableY + this.rect[1], titleWidth,
                                                this.rect[3]);
                                        titleTextFont.drawText(graphics, menu.getTitles()[0], textX, titleCenterY, 6);
                                        graphics.setClip(0, 0, 208, 208);
                                        char[] trackName = getText(68 + trackTypes[trackIndex]);
                                        this.tableSheet.getFrameRect(36, this.rect);
                                        int nameX = tableX + this.rect[0] + this.rect[2] / 2;
                                        int nameY = tableY + this.rect[1] + this.rect[3] / 2;
                                        this.smallFont.drawText(graphics, trackName, nameX, nameY, 3);
                                        this.tableSheet.getFrameRect(39, this.rect);
                                        int rowHeight = this.rect[3] + 1;
                                        int listHeight = 208 - tableY
                                                - Math.max(softKeyHeight(), this.smallFont.getLineHeight());
                                        int total = menu.getTexts().length;
                                        int rowsFit = listHeight / rowHeight;
                                        int rowY = tableY + (listHeight - rowsFit * rowHeight) / 2;
                                        int first = firstVisibleLine();
                                        int end = first + rowsFit;
                                        int count = menu.getTexts().length;
                                        if (end >= count) {
                                            end = count;
                                        }
                                        // The visible window is first..first + rowsFit. When it
                                        // reaches the end, it is pulled back so the last page is
                                        // full. If there are fewer rows than fit, it starts at row
                                        // 0.
                                        int row;
                                        if (end >= total) {
                                            first = total - rowsFit;
                                            if (first >= 0) {
                                                row = first;
                                                end = total;
                                            } else {
                                                first = 0;
                                                end = total;
                                                row = 0;
                                            }
                                        } else {
                                            row = first;
                                        }
                                        while (true) {
                                            int current = row;
                                            if (current >= end) {
                                                break;
                                            }
                                            int highlighted;
                                            // highlightRow is 1-based; 0 highlights nothing.
                                            if (current != highlightRow - 1) {
                                                highlighted = 0;
                                            } else {
                                                highlighted = 1;
                                            }
                                            char[][] cells = menu.getTexts()[current];
                                            Resource sheet = this.tableSheet;
                                            int frame;
                                            if (highlighted == 0) {
                                                frame = 39;
                                            } else {
                                                frame = 33;
                                            }
                                            sheet.drawFrame(graphics, frame, -1, tableX, rowY);
                                            Resource cellFont = this.smallFont;
                                            this.tableSheet.getFrameRect(40, this.rect);
                                            cellFont.drawText(graphics, cells[0], tableX + centerX(this.rect),
                                                    rowY + centerY(this.rect), 3);
                                            this.tableSheet.getFrameRect(42, this.rect);
                                            cellFont.drawText(graphics, cells[1], tableX + centerX(this.rect),
                                                    rowY + centerY(this.rect), 3);
                                            this.tableSheet.getFrameRect(43, this.rect);
                                            cellFont.drawText(graphics, cells[2], tableX + centerX(this.rect),
                                                    rowY + centerY(this.rect), 3);
                                            this.tableSheet.getFrameRect(41, this.rect);
                                            cellFont.drawText(graphics, cells[3], tableX + centerX(this.rect),
                                                    rowY + centerY(this.rect), 3);
                                            row = current + 1;
                                            this.tableSheet.getFrameRect(44, this.rect);
                                            cellFont.drawText(graphics, cells[4], tableX + centerX(this.rect),
                                                    rowY + centerY(this.rect), 3);
                                            rowY += rowHeight;
                                        }
                                        int arrowY = rowY + 2;
                                        if (end != total) {
                                            this.smallFont.drawText(graphics, arrowDown, 104, arrowY, 20);
                                        } else {
                                            // When the last row is visible, the scroll start is
                                            // set to the pulled-back first row so that later
                                            // scrolling starts from what is on screen.
                                            setScrollStart(first);
                                        }
                                        if (!atTop()) {
                                            this.smallFont.drawText(graphics, arrowUp, 104, arrowY, 24);
                                        }
                                        drawSoftKeys(graphics);
                                        break;
                                    }
                                case 17:
                                    {
                                        int[] aligns = new int[6];
                                        aligns[0] = 8;
                                        aligns[1] = 4;
                                        aligns[2] = 8;
                                        aligns[3] = 4;
                                        aligns[4] = 4;
                                        aligns[5] = 8;
                                        Resource[] fonts = new Resource[6];
                                        fonts[0] = this.mainFont;
                                        fonts[1] = highlightFont;
                                        fonts[2] = this.mainFont;
                                        fonts[3] = this.mainFont;
                                        fonts[4] = highlightFont;
                                        fonts[5] = this.mainFont;
                                        short[] columns = new short[7];
                                        int tableHeight = 0;
                                        columns[0] = 0;
                                        columns[1] = 8;
                                        columns[2] = 40;
                                        columns[3] = 50;
                                        columns[4] = 52;
                                        columns[5] = 80;
                                        columns[6] = 100;
                                        drawMenu(null, menu, 0, layout, 1, 3, true, 1);
                                        Resource sheet = this.bigSheet;
                                        int topHeight = sheet.getFrameRect(15, this.rect)[3];
                                        int bottomHeight = sheet.getFrameRect(16, this.rect)[3];
                                        int headerY = topHeight + scaleY(4);
                                        int tableOffset = bottomHeight + scaleY(4)
                                                + (titleFont.getLineHeight() + headerY);
                                        int highlight = 0;
                                        int[] ranking = getRanking(true);
                                        int playerRank = getPlayerRank();
                                        String[] cells = null;
                                        int rows;
                                        // shrink the table until it fits; the player keeps the last row when ranked lower
                                        for (rows = 10; rows >= 4; rows--) {
                                            cells = new String[rows * 6];
                                            for (int row = 0; row < rows; row++) {
                                                int base = row * 6;
                                                if (row == rows - 2 && playerRank > rows - 1) {
                                                    cells[base] = "";
                                                    cells[base + 1] = "";
                                                    cells[base + 2] = "";
                                                    cells[base + 3] = "";
                                                    cells[base + 4] = "";
                                                    cells[base + 5] = "";
                                                } else {
                                                    int rank;
                                                    if (row == rows - 1 && playerRank > rows - 1) {
                                                        rank = playerRank;
                                                    } else {
                                                        rank = row;
                                                    }
                                                    if (rank == playerRank) {
                                                        // The player is always in the table, either at their
                                                        // own rank or in the last row, so highlight is set
                                                        // on every pass.
                                                        highlight = row;
                                                    }
                                                    cells[base] = new StringBuffer().append("").append(rank + 1)
                                                            .append(".").toString();
                                                    cells[base + 1] = new String(getEntryName(ranking[rank]));
                                                    cells[base + 2] = new StringBuffer().append("")
                                                            .append(getEntryValue(ranking[rank], 3)).toString();
                                                    cells[base + 3] = "";
                                                    cells[base + 4] = new String(getEntryLabel(ranking[rank]));
                                                    cells[base + 5] = new StringBuffer().append("")
                                                            .append(scoreValues[ranking[rank]]).toString();
                                                }
                                            }
                                            tableHeight = drawTable(null, cells, 6, 0, highlight, layout[0], 0,
                                                    layout[2], fonts, aligns, columns);
                                            if (drawMenu(null, menu, tableHeight + tableOffset, layout, 1, 3, true,
                                                    1) >= 0) {
                                                break;
                                            }
                                        }
                                        if (rows >= 4) {
                                            drawMenu(graphics, menu, tableHeight + tableOffset, layout, 1, 3, true, 1);
                                            char[] header;
                                            // Menu id 35 selects a different header text from all
                                            // other menus.
                                            if (menu.getInfo()[0] == 35) {
                                                header = getText(65875);
                                            } else {
                                                header = getText(65874);
                                            }
                                            int pad = scaleX(5);
                                            int headerWidth = this.smallFont.measure(header) + (pad << 1);
                                            drawFrameBox(graphics, layout[0], layout[9] + headerY, headerWidth,
                                                    this.smallFont.getLineHeight(), sheet, 35);
                                            this.smallFont.drawText(graphics, header, layout[0] + pad,
                                                    layout[9] + headerY, 20);
                                            drawTable(graphics, cells, 6, 0, highlight, layout[0],
                                                    layout[9] + tableOffset, layout[2], fonts, aligns, columns);
                                            break;
                                        }
                                        // If even 4 rows do not fit, the loop ends with rows at 3
                                        // and the menu is drawn without the standings.
                                        drawMenu(graphics, menu, 0, layout, 1, 4, true, 1);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        }
                    case 5:
                        switch (raceState) {
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                                {
                                    backdrop.getFrameRect(0, this.rect);
                                    int groundTop = skyHeight - this.rect[3];
                                    // With no far layer, four flat sky bands are painted from the
                                    // top. skyColors[0] fills down to upperBand - 15, then
                                    // skyColors[1] and skyColors[2] get 15 rows each, and
                                    // skyColors[3] runs from bandY downward.
                                    if (farLayer < 0) {
                                        graphics.setColor(skyColors[3]);
                                        int bandY = groundTop - 15;
                                        graphics.fillRect(0, bandY, 208, skyHeight);
                                        int upperBand = bandY - 15;
                                        graphics.setColor(skyColors[2]);
                                        graphics.fillRect(0, upperBand, 208, 15);
                                        graphics.setColor(skyColors[1]);
                                        graphics.fillRect(0, upperBand - 15, 208, 15);
                                        graphics.setColor(skyColors[0]);
                                        graphics.fillRect(0, 0, 208, upperBand - 15);
                                    } else if (farLayer >= 0) {
                                        backdrop.getFrameRect(farLayer, this.rect);
                                        // Layer scroll positions are in 12-bit fixed point; >> 12
                                        // gives whole pixels.
                                        drawLayer(graphics, farLayer, farScroll >> 12, skyHeight, this.rect[2]);
                                    }
                                    backdrop.getFrameRect(0, this.rect);
                                    drawLayer(graphics, 0, farScroll >> 12, skyHeight, this.rect[2]);
                                    if (nearLayer >= 0) {
                                        backdrop.getFrameRect(nearLayer, this.rect);
                                        drawLayer(graphics, nearLayer, nearScroll >> 12, skyHeight, this.rect[2]);
                                    }
                                    int fillLimit = Math.min(skyHeight + drawDepth,
                                            viewY() + horizonShift - this.lineCount);
                                    int groundColor = roadColor(true, this.lineCount - 1, 0);
                                    // Rows between the last road line and the lower fill limit,
                                    // and up to groundLevel, are painted in the colour of the last
                                    // road line. This leaves no gap between the road and the
                                    // ground.
                                    for (int line = this.lineCount; line <= screenBottom - fillLimit; line++) {
                                        graphics.setColor(groundColor);
                                        graphics.fillRect(0, screenBottom - line, 208, 1);
                                    }
                                    for (int line = this.lineCount; line <= groundLevel; line++) {
                                        graphics.setColor(groundColor);
                                        graphics.fillRect(0, screenBottom - line, 208, 1);
                                    }
                                    int objectIndex = 0;
                                    byte group = segmentGroups[currentSegment];
                                    // Scenery for the current segment comes from its group; each
                                    // object is drawn at its fixed-point x >> 12 on the ground
                                    // line.
                                    while (objectIndex < groupObjects[group].length) {
                                        short object = groupObjects[group][objectIndex];
                                        objectIndex++;
                                        int objX = objectX[object] >> 12;
                                        int objY = screenBottom - groundLevel;
                                        byte type = objectTypes[object];
                                        sceneryObjects[type].drawObject(graphics, objX, objY, 16384, objectSprites, 0,
                                                -21555, 0, 0, 0);
                                    }
                                    // Objects from objectSplit upward are drawn before the verges
                                    // and road, and those below objectSplit after them (the
                                    // drawObjects call after the road loop). This order lets the
                                    // second set overlap the road surface.
                                    drawObjects(graphics, objectSplit, Integer.MAX_VALUE);
                                    // verge colours, one band per run of lines sharing a colour key
                                    int colorKey = lineSegments[0] >> 2;
                                    int stripe = colorKey;
                                    int lastEdge = 0;
                                    int next;
                                    for (int start = 0; start < this.lineCount; start = next) {
                                        for (next = start + 1; next < this.lineCount; next++) {
                                            if (colorKey != lineSegments[next] >> 2) {
                                                colorKey = lineSegments[next] >> 2;
                                                break;
                                            }
                                        }
                                        int last = 0;
                                        // The last band is clamped to lineCount - 1 and stops the
                                        // loop. Without the clamp, lineOffsets[next] would be read
                                        // one past the drawn lines.
                                        if (next > this.lineCount - 1) {
                                            last = 1;
                                            next = this.lineCount - 1;
                                        }
                                        int startX = viewX() + lineOffsets[start];
                                        int endX = viewX() + lineOffsets[next];
                                        // When the band end equals -21555, the band collapses to
                                        // the screen edge nearer the last valid edge: 0 when
                                        // lastEdge is in the left half, 208 otherwise. lastEdge
                                        // only tracks valid ends.
                                        if (endX == -21555) {
                                            if (208 - lastEdge >= lastEdge) {
                                                startX = 0;
                                                endX = 0;
                                            } else {
                                                endX = 208;
                                                startX = 208;
                                            }
                                        } else {
                                            lastEdge = endX;
                                        }
                                        stripe++;
                                        int leftColor = roadColor(true, next, stripe);
                                        int maxX = Math.max(startX, endX);
                                        graphics.setColor(leftColor);
                                        // The left colour fills from 0 to the wider of the two
                                        // ends. The right colour then fills from the narrower end
                                        // to 208, so any overlap between them ends up in the right
                                        // colour.
                                        graphics.fillRect(0, screenBottom - next, maxX, next - start);
                                        int rightColor = roadColor(false, next, stripe);
                                        int minX = Math.min(startX, endX);
                                        graphics.setColor(rightColor);
                                        graphics.fillRect(minX, screenBottom - next, 208 - minX, next - start);
                                        if (last != 0) {
                                            break;
                                        }
                                    }
                                    int baseY = viewY() + horizonShift - 1;
                                    for (int line = 0; line < this.lineCount; line++) {
                                        if (lineOffsets[line] != -21555) {
                                            int y = baseY - line;
                                            int centerX = viewX() + lineOffsets[line];
                                            byte textureRow = lineTexRows[line];
                                            int textureIndex = lineTexIndex[line];
                                            // The texture index is clamped to the last road
                                            // texture, so a larger index from lineTexIndex reuses
                                            // the final texture instead of overrunning the array.
                                            if (textureIndex > roadTextures.length - 1) {
                                                textureIndex = roadTextures.length - 1;
                                            }
                                            Resource texture = roadTextures[textureIndex];
                                            int width = texture.image.getWidth();
                                            // the nearest line is repeated down to the bottom of the screen
                                            do {
                                                texture.drawRegion(graphics, 0, textureRow, width, 1, 0,
                                                        centerX - (width >> 1), y);
                                                // Edge marks are a fifteenth of the texture width;
                                                // for example, a 90-pixel row gets 6-pixel marks.
                                                // Bit 1 of the mark byte draws the left mark and bit
                                                // 2 the right.
                                                int markWidth = width / 15;
                                                byte marks = edgeMarks[lineMarkIndex[line]];
                                                graphics.setColor(palette[lineMarkColors[line]]);
                                                if ((marks & 1) != 0) {
                                                    graphics.fillRect(centerX - (width >> 1), y, markWidth, 1);
                                                }
                                                if ((marks & 2) != 0) {
                                                    graphics.fillRect(centerX + (width >> 1) - markWidth, y,
                                                            markWidth, 1);
                                                }
                                                if (line != 0) {
                                                    break;
                                                }
                                                y++;
                                            } while (y < screenBottom);
                                        }
                                    }
                                    drawObjects(graphics, 0, objectSplit);
                                    // Weather transitions: going from none to some, or from some
                                    // to none, starts a 5000-unit fade. Switching straight from
                                    // one weather type to another takes effect at once.
                                    if (this.weather != targetWeather) {
                                        if (targetWeather != 0) {
                                            if (this.weather == 0) {
                                                if (weatherFade < 0) {
                                                    weatherFade = 5000;
                                                }
                                            } else {
                                                this.weather = targetWeather;
                                            }
                                        } else if (weatherFade < 0) {
                                            weatherFade = 5000;
                                        }
                                    }
                                    int shownWeather;
                                    if (this.weather != 0) {
                                        shownWeather = this.weather;
                                    } else {
                                        shownWeather = targetWeather;
                                    }
                                    if (shownWeather != 0) {
                                        int particlesShown;
                                        // While fading, the particle count scales with the
                                        // remaining fade. For example, 2500 of 5000 gives 2500 *
                                        // 120 / 5000 = 60. When fading in from no weather, the
                                        // count is inverted so it grows from 0 towards 120.
                                        if (weatherFade >= 0) {
                                            weatherFade -= 143;
                                            if (weatherFade < 0) {
                                                this.weather = targetWeather;
                                            }
                                            particlesShown = weatherFade * 120 / 5000;
                                            if (this.weather == 0) {
                                                particlesShown = 120 - particlesShown;
                                            }
                                        } else {
                                            particlesShown = 120;
                                        }
                                        // fixed seed: the same particles each frame, moved by time
                                        Random random = new Random(1L);
                                        int depthRange;
                                        if (shownWeather != 4) {
                                            depthRange = 6;
                                        } else {
                                            depthRange = 3;
                                        }
                                        int depthSpan = depthRange << 12;
                                        int spreadX = depthSpan << 1;
                                        int spawnLeft = cameraX - spreadX / 2;
                                        int spawnTop = cameraY - 16384;
                                        int period;
                                        if (shownWeather != 1) {
                                            period = 3;
                                        } else {
                                            period = 1;
                                        }
                                        int fallRange = 32768 / period;
                                        // fallOffset repeats once per period. Rain has a 1 s
                                        // period and a range of 32768. Other weather has a 3 s
                                        // period and a range of 10922. For example, 1500 ms into a
                                        // 3 s cycle gives 10922 * 1500 / 1000 = 16383.
                                        int fallOffset = fallRange * (elapsedMs % (period * 1000)) / 1000;
                                        int fallStep = 143 * fallRange;
                                        int baseX = cameraX + 49152;
                                        int depthOffset = getCamera()[1] / 4;
                                        int streak = fallStep / 2000;
                                        int speedDepth = speed / 20;
                                        // Particle projections are relative to the view origin, so
                                        // the whole weather pass is shifted down by viewY(). It
                                        // must stay paired with the reverse translate after the
                                        // switch, or every later HUD draw is offset.
                                        graphics.translate(0, viewY());
                                        switch (shownWeather) {
                                            case 1:
                                                {
                                                    int drop = 0;
                                                    graphics.setColor(10995407);
                                                    while (drop < particlesShown) {
                                                        drop++;
                                                        // Masking with 0x7fffffff clears the sign bit, so
                                                        // the modulo never gives a negative result. Without
                                                        // it, about half the drops would fall outside the
                                                        // spawn box.
                                                        int randX = (random.nextInt() & 0x7fffffff) % spreadX + baseX;
                                                        int randY = (random.nextInt() & 0x7fffffff) % 32768
                                                                + fallOffset;
                                                        // Depth lands in [4096, 4096 + depthSpan - 1], that
                                                        // is 1.0 up to just under 1.0 + depthRange in 12-bit
                                                        // fixed point. Adding depthOffset before the modulo
                                                        // makes depths wrap as the camera moves. For
                                                        // example, with depthRange 6 the span is 24576, so
                                                        // depths run from 4096 to 28671.
                                                        int depth = 4096 + depthSpan - 1
                                                                - ((random.nextInt() & 0x7fffffff) % depthSpan
                                                                + depthOffset) % depthSpan;
                                                        int worldX = spawnLeft + spreadX - 1 - randX % spreadX;
                                                        int screenX = projectX(worldX, depth);
                                                        int worldY = spawnTop + 32768 - 1 - randY % 32768;
                                                        int tailDepth = depth + speedDepth;
                                                        int screenY = projectY(worldY, depth);
                                                        graphics.drawLine(projectX(worldX, tailDepth),
                                                                projectY(worldY + streak, tailDepth), screenX,
                                                                screenY);
                                                    }
                                                    break;
                                                }
                                            case 4:
                                                {
                                                    int flake = 0;
                                                    int[] colors = new int[5];
                                                    colors[0] = 16711680;
                                                    colors[1] = 16742655;
                                                    colors[2] = 14221311;
                                                    colors[3] = 16743936;
                                                    colors[4] = 10635287;
                                                    int[] fadeColors = new int[5];
                                                    fadeColors[0] = 6881280;
                                                    fadeColors[1] = 14197;
                                                    fadeColors[2] = 7571202;
                                                    fadeColors[3] = 10635287;
                                                    fadeColors[4] = 10635287;
                                                    for (; flake < particlesShown; flake++) {
                                                        int randX = (random.nextInt() & 0x7fffffff) % spreadX + baseX;
                                                        int randY = (random.nextInt() & 0x7fffffff) % 32768
                                                                + fallOffset;
                                                        int depth = 4096 + depthSpan - 1
                                                                - ((random.nextInt() & 0x7fffffff) % depthSpan
                                                                + depthOffset) % depthSpan;
                                                        int worldY = spawnTop + 32768 - 1 - randY % 32768;
                                                        int screenX = projectX(spawnLeft + spreadX - 1
                                                                - randX % spreadX, depth);
                                                        int screenY = projectY(worldY, depth);
                                                        int pick = (random.nextInt() & 0x7fffffff) % colors.length;
                                                        int color = colors[pick];
                                                        int fadeColor = fadeColors[pick];
                                                        // Only flakes projected at or above this level are
                                                        // drawn. Those below it are skipped but still
                                                        // consumed their random values, which keeps the rest
                                                        // of the sequence aligned.
                                                        if (screenY <= projectY(16384 - cameraY, depth * 3)) {
                                                            // The colour ping-pongs between the two palette
                                                            // entries every 4096 units of world height, using
                                                            // one blend for each half of an 8192 cycle.
                                                            int phase = worldY % 8192;
                                                            int mixed;
                                                            if (phase < 4096) {
                                                                mixed = blendColor(color, fadeColor, 0, phase, 4096);
                                                            } else {
                                                                mixed = blendColor(color, fadeColor, 8192, phase,
                                                                        4096);
                                                            }
                                                            graphics.setColor(blendColor(mixed, palette[16], 0, 0,
                                                                    4096));
                                                            // Flakes shrink with depth. For example, with
                                                            // depthRange 3 at depth 4096 + 6144: (6144 / 3 * 6)
                                                            // >> 12 = 3, so the width falls from 6 to 3 and the
                                                            // height from 5 to about 2.
                                                            int flakeWidth = 6 - ((depth - 4096) / depthRange * 6
                                                                    >> 12);
                                                            int flakeHeight = 5 - ((depth - 4096) / depthRange * 5
                                                                    >> 12);
                                                            // Offsetting by the flake index puts flakes at
                                                            // different points of the 8-frame size pulse. The
                                                            // height grows over frames 0 to 3 and shrinks over
                                                            // frames 4 to 7.
                                                            int frame = (flake
                                                                    + ((GameScreen) GameMidlet.canvas).frameCount) % 8;
                                                            int height;
                                                            if (frame < 4) {
                                                                height = interpolate(1, flakeHeight, 0, frame, 3);
                                                            } else {
                                                                height = interpolate(1, flakeHeight, 7, frame, 4);
                                                            }
                                                            graphics.fillRect(screenX, screenY - height / 2,
                                                                    flakeWidth, height);
                                                        }
                                                    }
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        graphics.translate(0, -viewY());
                                        // The fade is also reduced here, after drawing, so it
                                        // drops by 143 in both places on a frame where it is still
                                        // positive. Reaching zero here commits the target weather
                                        // too.
                                        if (weatherFade > 0 && (weatherFade -= 143) <= 0) {
                                            this.weather = targetWeather;
                                        }
                                    }
                                    int dimColor;
                                    if (effectTimer <= 0) {
                                        dimColor = 204800;
                                    } else {
                                        dimColor = 0;
                                    }
                                    // The particle array uses five ints per particle: x, y, depth,
                                    // tail length and colour index. Only particles at depth 512 or
                                    // more are drawn. A tail that would go below zero depth is
                                    // drawn from depth 512 instead.
                                    int currentSpeed = speeds[0];
                                    int offsetX = viewX();
                                    int offsetY = viewY();
                                    for (int particle = 0; particle < particleCount; particle++) {
                                        int base = particle * 5;
                                        int depth = particles[base + 2];
                                        int tailDepth = depth - particles[base + 3];
                                        if (particles[base + 2] >= 512) {
                                            if (tailDepth < 0) {
                                                tailDepth = 512;
                                            }
                                            int tailX = projectX(particles[base], tailDepth) + offsetX;
                                            int tailY = projectY(particles[base + 1], tailDepth) + offsetY;
                                            int headX = projectX(particles[base], depth) + offsetX;
                                            int headY = projectY(particles[base + 1], depth) + offsetY;
                                            int color = particleColors[particles[base + 4]];
                                            int alphaBase;
                                            if (effectTimer <= 0) {
                                                alphaBase = 0;
                                            } else {
                                                alphaBase = 48;
                                            }
                                            // The nested interpolation shades by tail depth and by
                                            // speed, and the result is shifted into the top byte
                                            // above the RGB colour. alphaBase and dimColor both
                                            // depend on whether effectTimer has run out.
                                            graphics.setColor(interpolate(0, interpolate(0 + alphaBase,
                                                    128 + alphaBase, 32768, tailDepth, 512), dimColor, currentSpeed,
                                                    273066) << 24 | color);
                                            graphics.drawLine(tailX, tailY, headX, headY);
                                        }
                                    }
                                    hud.getFrameRect(36, this.rect);
                                    int boxX = (208 - this.rect[2]) / 2;
                                    int playerBoxY = scaleY(5) + this.rect[3] + scaleY(2);
                                    int leaderBoxY = scaleY(5);
                                    hud.getFrameRect(40, this.rect);
                                    int statusY = playerBoxY + centerY(this.rect) + this.rect[3] + scaleY(10);
                                    hud.getFrameRect(44, this.rect);
                                    int statusX = scaleX(0);
                                    hud.getFrameRect(45, this.rect);
                                    // This call overwrites rect; only the frame-50 values are used
                                    // after it. Every getFrameRect into this.rect replaces the
                                    // previous frame's values, so each read must come before the
                                    // next call.
                                    hud.getFrameRect(50, this.rect);
                                    int timerX = statusX + (this.rect[0] + this.rect[2]);
                                    int timerY = statusY + centerY(this.rect);
                                    hud.getFrameRect(8, this.rect);
                                    int hundredsX = this.rect[0] + this.rect[2];
                                    int hundredsY = this.rect[1] + hudY;
                                    hud.getFrameRect(9, this.rect);
                                    int tensX = this.rect[0] + this.rect[2];
                                    int tensY = this.rect[1] + hudY;
                                    hud.getFrameRect(10, this.rect);
                                    int onesX = this.rect[0] + this.rect[2];
                                    int onesY = this.rect[1] + hudY;
                                    // In mode 2, leading the race clears rivalTimer, so the leader
                                    // box is not shown while the player is first.
                                    if (gameMode == 2 && racePosition() == 0) {
                                        rivalTimer = 0;
                                    }
                                    String position;
                                    // Mode 1 takes the place from positions[0], other modes from
                                    // racePosition(). Both are 0-based, hence + 1.
                                    if (gameMode != 1) {
                                        position = new StringBuffer().append("").append(racePosition() + 1)
                                                .toString();
                                    } else {
                                        position = new StringBuffer().append("").append(positions[0] + 1).toString();
                                    }
                                    char[] carName;
                                    int time;
                                    if (rivalTimer > 0) {
                                        // blinkFlags bit 2 makes the leader box blink and bit 1
                                        // makes the bonus icon blink; each is shown while blinkOn
                                        // is set. Bit 8 works the other way: the map marker shows
                                        // only while blinkOn is clear.
                                        if ((blinkFlags & 2) == 0 || blinkOn) {
                                            drawTimeBox(graphics, boxX, leaderBoxY, "1",
                                                    getText(getEntryValue(leaderCar, 6)), leaderTime, false, true);
                                        }
                                        if (!rivalAhead) {
                                            drawTimeBox(graphics, boxX, playerBoxY, position,
                                                    getText(getEntryValue(playerCar, 6)), this.playerTime, true,
                                                    false);
                                        } else {
                                            carName = getText(getEntryValue(playerCar, 6));
                                            time = this.playerTime;
                                            drawTimeBox(graphics, boxX, playerBoxY, position, carName, time, false,
                                                    false);
                                        }
                                    } else {
                                        carName = getText(getEntryValue(playerCar, 6));
                                        if (gameMode == 1) {
                                            // In mode 1 the shown time is measured from timeOffset
                                            // instead of from the start of the race.
                                            time = raceTime - timeOffset;
                                        } else {
                                            time = raceTime;
                                        }
                                        drawTimeBox(graphics, boxX, playerBoxY, position, carName, time, false, false);
                                    }
                                    if ((blinkFlags & 1) == 0 || blinkOn) {
                                        hud.getFrameRect(39, this.rect);
                                        int iconX = this.rect[0];
                                        int iconY = this.rect[1];
                                        if (gameMode != 2) {
                                            if (bonusCounts[trackIndex] > 0 || bonusCount > 0) {
                                                hud.drawFrame(graphics, 39, -1, boxX, playerBoxY);
                                                graphics.drawImage(bonusImage, boxX + iconX, playerBoxY + iconY, 20);
                                            }
                                        } else {
                                            hud.drawFrame(graphics, 39, -1, boxX, playerBoxY);
                                            graphics.drawImage(bonusImage, boxX + iconX, playerBoxY + iconY, 20);
                                        }
                                    }
                                    if (raceState >= 9 && this.lightState == -1) {
                                        int finalLap = 0;
                                        if (gameMode == 1) {
                                            Math.max(currentLap, 0);
                                            int lap = Math.min(currentLap, lapCount);
                                            if (lap < 0) {
                                                lap = 0;
                                            }
                                            graphics.drawImage(progressImage, statusX, statusY, 20);
                                            hud.drawFrame(graphics, 46, -1, statusX, statusY);
                                            // finalLap is set when the clamped lap is the last
                                            // one; for example, lap 2 of lapCount 3. The lap is
                                            // clamped to 0..lapCount before this test.
                                            if (lap + 1 != lapCount) {
                                                finalLap = 0;
                                            } else {
                                                finalLap = 1;
                                            }
                                        }
                                        if (gameMode == 1 && finalLap != 0) {
                                            hud.drawFrame(graphics, 47, -1, statusX, statusY);
                                        }
                                        if (gameMode == 2) {
                                            hud.drawFrame(graphics, 48, -1, statusX, statusY);
                                            // From one minute up, the remaining time is shown as
                                            // whole minutes rounded up: 60000 ms gives 1, 60001
                                            // gives 2, and 119999 gives 2. Below a minute the full
                                            // time is drawn.
                                            if (timeLeft >= 60000) {
                                                char[] minutes = new StringBuffer()
                                                        .append(Integer.toString((timeLeft - 1) / 60000 + 1))
                                                        .append(" ").append(new String(getText(217))).toString()
                                                        .toCharArray();
                                                timerFont.drawText(graphics, minutes, timerX, timerY, 10);
                                            } else {
                                                drawTime(graphics, timeLeft, timerX, timerY, 10, timerFont);
                                            }
                                            if (warningShown) {
                                                hud.drawFrame(graphics, 51, -1, statusX, statusY);
                                            }
                                        }
                                    }
                                    hud.drawFrame(graphics, 0, -1, 0, hudY);
                                    if (trackTypes[trackIndex] == 0) {
                                        hud.drawFrame(graphics, 13, -1, 0, hudY);
                                    }
                                    if (!metricUnits) {
                                        hud.drawFrame(graphics, 2, -1, 0, hudY);
                                    } else {
                                        hud.drawFrame(graphics, 1, -1, 0, hudY);
                                    }
                                    // speeds[0] / 910 gives the shown value; negative speeds show
                                    // as 0. In imperial mode it is scaled by 1000 / 1609; for
                                    // example, 100 becomes 62.
                                    int shownSpeed = Math.max(speeds[0] / 910, 0);
                                    if (!metricUnits) {
                                        shownSpeed = shownSpeed * 1000 / 1609;
                                    }
                                    // Digits are drawn one per slot, so the tens and hundreds
                                    // slots stay empty instead of showing leading zeros.
                                    digitFont.drawString(graphics, new StringBuffer().append("")
                                            .append(shownSpeed % 10).toString(), onesX, onesY, 8);
                                    if (shownSpeed >= 10) {
                                        digitFont.drawString(graphics, new StringBuffer().append("")
                                                .append(shownSpeed / 10 % 10).toString(), tensX, tensY, 8);
                                    }
                                    if (shownSpeed >= 100) {
                                        digitFont.drawString(graphics, new StringBuffer().append("")
                                                .append(shownSpeed / 100 % 10).toString(), hundredsX, hundredsY, 8);
                                    }
                                    hud.getFrameRect(7, this.rect);
                                    int mapX = 0 + centerX(this.rect) - (mapWidth + 1) / 2;
                                    int mapY = hudY + centerY(this.rect) - (mapHeight + 1) / 2;
                                    graphics.drawImage(mapImage, mapX, mapY, 20);
                                    if ((blinkFlags & 8) != 0 && !blinkOn) {
                                        drawMarker(graphics, mapX + markerX, mapY + markerY, true, true);
                                    }
                                    int gear = getEntryValue(playerCar, 2);
                                    // The gear reads its position from frame gear + 14 but draws
                                    // frame 19 + gear at that spot.
                                    hud.getFrameRect(gear + 14, this.rect);
                                    hud.drawFrame(graphics, 19 + gear, -1, this.rect[0], this.rect[1] + hudY);
                                    hud.getFrameRect(11, this.rect);
                                    // The gauge fills in 16 steps. For example, with a frame width
                                    // of 63 and 50 %: (64 / 16) * ((50 << 4) / 100 + 1) = 4 * 9 =
                                    // 36 pixels. Zero percent is forced to zero width because the
                                    // formula would otherwise still show one step.
                                    int gaugeWidth = (this.rect[2] + 1) / 16 * ((gaugePercent << 4) / 100 + 1);
                                    if (gaugePercent == 0) {
                                        gaugeWidth = 0;
                                    }
                                    // The gauge frame is always drawn at full size. The clip
                                    // rectangle is what reveals only gaugeWidth pixels of it, so
                                    // the clip must be reset right after.
                                    graphics.setClip(this.rect[0], this.rect[1] + hudY, gaugeWidth, this.rect[3]);
                                    hud.drawFrame(graphics, 12, -1, this.rect[0], this.rect[1] + hudY);
                                    graphics.setClip(0, 0, 208, 208);
                                    if (this.messageLines != null) {
                                        char[][] message = this.messageLines;
                                        int textWidth = this.mainFont.measure(message[0]);
                                        int textHeight = message.length * this.smallFont.getLineHeight();
                                        int boxWidth = textWidth + 10;
                                        graphics.setColor(0);
                                        // The message box is centred horizontally and sits 45
                                        // pixels above the vertical middle, with 5 pixels of
                                        // padding. Its width comes from the first line measured in
                                        // mainFont.
                                        int textTop = (208 - textHeight) / 2 - 45;
                                        int boxTop = textTop - 5;
                                        int boxHeight = textHeight + 10;
                                        int textLeft = (208 - textWidth) / 2;
                                        int boxLeft = textLeft - 5;
                                        graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
                                        if (0 != 0) {
                                            boxLeft -= 2;
                                            boxWidth += 4;
                                            boxTop -= 2;
                                            graphics.setColor(0);
                                            graphics.fillRect(boxLeft, boxTop, boxWidth, 2);
                                            boxHeight += 4;
                                            graphics.fillRect(boxLeft, boxTop, 2, boxHeight);
                                            graphics.fillRect(boxLeft, boxTop + boxHeight - 2, boxWidth, 2);
                                            graphics.fillRect(boxLeft + boxWidth - 2, boxTop, 2, boxHeight);
                                            graphics.setColor(0);
                                        } else {
                                            graphics.setColor(16777215);
                                        }
                                        graphics.drawRect(boxLeft - 1, boxTop - 1, boxWidth + 1, boxHeight + 1);
                                        // Two or more lines put the first in mainFont and the
                                        // second in smallFont. A single line uses smallFont. A
                                        // third line is added in mainFont at the bottom.
                                        if (message.length >= 2) {
                                            this.mainFont.drawText(graphics, message[0], textLeft + textWidth / 2,
                                                    textTop + textHeight / message.length, 33);
                                            this.smallFont.drawText(graphics, message[1], textLeft + textWidth / 2,
                                                    textTop + (textHeight << 1) / message.length, 33);
                                        } else {
                                            this.smallFont.drawText(graphics, message[0], textLeft + textWidth / 2,
                                                    textTop + textHeight / message.length, 33);
                                        }
                                        if (message.length == 3) {
                                            this.mainFont.drawText(graphics, message[2], textLeft + textWidth / 2,
                                                    textTop + textHeight, 33);
                                        }
                                    }
                                    this.overlaySprite.getFrameRect(0, this.rect);
                                    int slideWidth = this.rect[2];
                                    this.overlaySprite.getFrameRect(9, this.rect);
                                    int lightHeight = this.rect[3];
                                    int slideX = (208 - slideWidth) / 2;
                                    if (raceState == 9 && slideCount > 0) {
                                        int offscreenX = -slideX;
                                        int x;
                                        // The slide moves from the centre towards the right edge
                                        // on odd frames and off the left on even ones, in
                                        // proportion to slideTime / slideDuration. fixedDiv
                                        // returns a 12-bit fixed-point ratio, hence the >> 12. For
                                        // example, halfway towards 208 from a centre of 50 gives
                                        // 50 + 79 = 129.
                                        if (slideSegment == currentSegment && slideTime < slideDuration) {
                                            int targetX;
                                            if (slideFrame % 2 != 0) {
                                                targetX = 208;
                                            } else {
                                                targetX = -slideWidth;
                                            }
                                            x = slideX + (fixedDiv((targetX - slideX) * slideTime, slideDuration)
                                                    >> 12);
                                        } else if (slideTime >= 0) {
                                            if (slideSegment == currentSegment) {
                                                x = offscreenX;
                                            } else {
                                                x = slideX;
                                            }
                                        } else {
                                            x = slideX;
                                        }
                                        if (slideVisible) {
                                            this.overlaySprite.drawFrame(graphics, slideFrame, -1, x, 52);
                                        }
                                        // Frame 8 is drawn at the centre in every case, whether or
                                        // not the sliding frame is visible.
                                        this.overlaySprite.drawFrame(graphics, 8, -1, slideX, 52);
                                    }
                                    if (this.lightState != -1 || lightSlide >= 0) {
                                        int lightY = (208 - lightHeight) / 2;
                                        // lightSlide runs from 0 to 1000. Outside race state 9 it
                                        // moves the lights from x = 5 off to the left as it grows.
                                        // In state 9 it brings them in from off-screen to x = 5.
                                        // Frame 9 + lightState shows the lit lamp, using 0 while
                                        // lightState is negative.
                                        if (raceState != 9) {
                                            int lightX = 5 - (5 - -this.overlaySprite.getFrameRect(9, this.rect)[2])
                                                    * lightSlide / 1000;
                                            this.overlaySprite.drawFrame(graphics, 9, -1, lightX, lightY);
                                            Resource sprite = this.overlaySprite;
                                            int shownLight;
                                            if (this.lightState >= 0) {
                                                shownLight = this.lightState;
                                            } else {
                                                shownLight = 0;
                                            }
                                            sprite.drawFrame(graphics, 9 + shownLight, -1, lightX, lightY);
                                        } else {
                                            int hiddenX = -this.overlaySprite.getFrameRect(9, this.rect)[2];
                                            int lightX = hiddenX - (hiddenX - 5) * lightSlide / 1000;
                                            this.overlaySprite.drawFrame(graphics, 9, -1, lightX, lightY);
                                        }
                                    }
                                    instance.drawSoftKeyLabels(graphics, leftSoftKey, rightSoftKey);
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (debugLines[0] != null || debugLines[2] != null && debugFont != null) {
                    graphics.setClip(0, 0, 208, 208);
                    int lineY = 0;
                    int index = 0;
                    int lineHeight = debugFont.getLineHeight() + 1;
                    while (index < 3) {
                        char[] line = debugLines[index];
                        if (line != null) {
                            int width = debugFont.measureRange(line, 0, line.length);
                            graphics.setColor(16711935);
                            graphics.fillRect(0, lineY, width, lineHeight);
                            graphics.setColor(0);
                            debugFont.drawTextRange(graphics, line, 0, line.length, 0, lineY, 20);
                        }
                        index++;
                        lineY += lineHeight;
                    }
                }
            }
            return;
        }
        // This is drawn only when paused: a prompt in each language in the small system font
        // (Font.SIZE_SMALL is 8). The font in use is restored at the end.
        Font font = Font.getFont(0, 0, 8);
        Font previousFont = graphics.getFont();
        graphics.setFont(font);
        String[] lines = new String[5];
        lines[0] = "Press 5 to Continue";
        lines[1] = "Appuie sur 5 pour continuer";
        lines[2] = "Premi 5 per continuare";
        lines[3] = "Dr\u00fccke 5 zum Fortfahren";
        lines[4] = "Pulsa 5 para continuar";
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(16777215);
        int y = getHeight() / (graphics.getFont().getHeight() * lines.length)
                + (graphics.getFont().getHeight() << 1);
        int index = 0;
        while (index < lines.length) {
            // Every line starts at the same x, taken from the width of lines[1], so the block
            // lines up on the left.
            graphics.drawString(lines[index],
                    (getWidth() >> 1) - (graphics.getFont().stringWidth(lines[1]) >> 1), y, 20);
            index++;
            y += 5 + Font.getDefaultFont().getHeight();
        }
        graphics.setFont(previousFont);
    }
}
