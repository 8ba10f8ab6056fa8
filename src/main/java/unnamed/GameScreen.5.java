package unnamed;

import com.nokia.mid.sound.Sound;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private static byte[] byteBuffer;
    private static int[] intBuffer;
    private static int[] indexTable;

    // ── Active Menu ──
    public char[] softKeyLeft, softKeyRight;
    public int screenId,
            bonusLevel;
    public char[] hintText2;
    public Resource activeMenu;
    public boolean soundOn;
    public Sound[] sounds;
    public int[] checkpointLanes;
    public short[] frameCache;
    public Resource headerSprite;
    public int bestLapTime;
    public static int bestDistance;
    public boolean debugMode;
    public int messageTimer;
    private long startTime2, elapsedTime2, lastTime;
    private boolean isDirty;
    private int availHeight, scrollPos;
    private int mode2, backTarget;
    int bonusLevel2, arrowMode, cursorOffset;
    private int cursorX;
    // ── Font Instances ──
    private Resource smallFont, bodyFont;
    private Resource[] cardSprites;
    // ── Screen Layout Rects ──
    protected int[] bounds, bounds2;
    private char[] titleChars,
            labelBack, captionHint;
    protected char[] charBuf;
    public static boolean paused = false;

    /**
     * Switches to the given screen, builds its menu and sets the visible row count and scroll
     * start for that menu's type. Synchronized so the switch happens as one step.
     */
    public final synchronized void setState2(int screen) {
        int prevScreen = screenId;
        screenId = screen;
        elapsedTime2 = 0L;
        lastTime = 0L;
        arrowMode = -21555;
        // Screens 19 and 20 drop the cached frames
        if (screen == 19 || screen == 20) frameCache = null;

        Resource newMenu;
        // Read before activeMenu is replaced at the end. It decides below whether
        // decayInvulnerable runs for the outgoing menu type.
        int prevType = (activeMenu != null) ? activeMenu.getInfo()[1] : 0;
        int menuType = peekValue();

        if (menuType == 1 ||
                menuType == 2 ||
                menuType == 3 ||
                menuType == 11) {
            newMenu = buildMenu(screen);

        } else if (menuType == 4 ||
                menuType == 6) {
            // For these types, screens not listed below keep the current menu.
            newMenu = activeMenu;
            switch (screen) {
                case 9:
                case 10:
                    newMenu = buildMenuFont(screen, 28);
                    break;
                case 25:
                    setupMenu(25, 1, getText2(0x2c), -2, -1,
                            titleChars, null, smallFont);
                    drawLines(25, 4, getText2(0x2015B), null, -1, smallFont);
                    // Exactly one of rows 5 and 11 is added, depending on whether bonusLevel2 is
                    // 2.
                    if (bonusLevel2 != 2) {
                        drawLines(25, 5, getText2(0x2015E), null,
                                27, smallFont);
                    }
                    if (bonusLevel2 == 2)
                        drawLines(25, 11, getText2(0x9d), null, -1, smallFont);
                    if (debugMode)
                        drawLines(25, 12, "DEBUG TIMES".toCharArray(), null,
                                29, smallFont);
                    drawLines(25, 6, getText2(0x33),
                            new char[][]{(!soundOn) ? getText2(0x32)
                                    : getText2(0x31)}, -1, smallFont);
                    drawLines(25, 8, getText2(0x1f), null, 28, smallFont);
                    drawLines(25, 9, getText2(0x12), null, 26, smallFont);
                    newMenu = buildGlyphs();
                    break;
                case 26:
                    setupMenu(26, 16, null, -1, 25,
                            labelBack, captionHint, smallFont);
                    drawLines(26, 0, getText2(0x2b), null, -1, bodyFont);
                    newMenu = buildGlyphs();
                    break;
                case 27:
                    // Screen 27 fills menu 26 with the same layout as screen 26 but with different
                    // body text.
                    setupMenu(26, 16, null, -1, 25,
                            labelBack, captionHint, smallFont);
                    drawLines(26, 0, getText2(0x2015D), null, -1, bodyFont);
                    newMenu = buildGlyphs();
                    break;
                case 28:
                    newMenu = buildMenuFont(screen, 25);
                    break;
                case 29:
                    setupMenu(29, 14, "TRACK TIMES".toCharArray(), 25, 25,
                            labelBack, captionHint, smallFont);
                    // One-element argument array, refilled before each timed line.
                    char[][] timeBuf = new char[1][];
                    timeBuf[0] = formatTime(bestLapTime, charBuf, false);
                    drawLines(29, 0, "BEST LAP: $0".toCharArray(),
                            timeBuf, -1, bodyFont);
                    // Uses checkpointLanes[1] to [3] on rows 1 to 3. Row 4 is skipped and the
                    // first lap goes on row 5.
                    for (int i = 1; i < 4; i++) {
                        timeBuf[0] = formatTime(checkpointLanes[i], charBuf, false);
                        drawLines(29, i,
                                new StringBuffer().append("Checkpoint ").append(i)
                                        .append(" :$0").toString().toCharArray(),
                                timeBuf, -1, bodyFont);
                    }
                    timeBuf[0] = formatTime(bestDistance, charBuf, false);
                    drawLines(29, 5, "FIRST LAP: $0".toCharArray(),
                            timeBuf, -1, bodyFont);
                    newMenu = buildGlyphs();
                    break;
                default:
                    break;
            }

        } else if (menuType == 9) {
            setupMenu(2, 2, getText2(0x2c), -3, -3, null, null, smallFont);
            drawLines(2, 0, getText2(0x0d), null, -1, bodyFont);
            newMenu = buildGlyphs();

        } else if (menuType == 5 ||
                menuType == 10) {
            newMenu = buildScreen(screen);

        } else {
            newMenu = null;
        }

        switch (newMenu.getInfo()[1]) {
            default:
                break;
            case 2:
            case 9:
            case 15:
            case 16:
                drawPanel(null, null, bounds2, false, false);
                availHeight = bounds2[3];
                if (isNotBasicType(prevType)) decayInvulnerable();
                // Rows that don't fit give up two small-font line heights of the area. For
                // example, body height 12 gives rows of 15, so 10 rows need 150; with 140
                // available the area becomes 140 - 2 * small height.
                if (newMenu.getRows()[0].length * (bodyFont.getHeight() + 3) > availHeight) {
                    pushRecord(availHeight - 2 * smallFont.getHeight(), newMenu.getItemCount(),
                            bodyFont.getHeight() + 3, 0, false);
                } else {
                    pushRecord(availHeight, newMenu.getItemCount(), bodyFont.getHeight() + 3, 0, false);
                }
                break;
            case 13:
                int rightWidth = toScreenX(5);
                headerSprite.getFrameBounds(34, bounds);
                // Space above the frame-34 height, the toScreenX(5) offset and two small-font
                // lines, counted from 208.
                int drawY = 208 - (rightWidth + bounds[3]) - 2 * smallFont.getHeight();
                int crumbCount = newMenu.getRows().length;
                headerSprite.getFrameBounds(39, bounds);
                int drawHeight = bounds[3] + 1;
                availHeight = drawY;
                pushRecord(availHeight, crumbCount, drawHeight, 0, false);
                // cursorOffset counts from 1.
                int crumbIndex = cursorOffset - 1;
                int start = 0;
                // Keep the current entry near the middle of the visible rows
                if (crumbIndex > getRecordSize() / 2)
                    start = crumbIndex - getRecordSize() / 2;
                // For example, with 6 visible rows and crumbIndex 5, start is 5 - 3 = 2.
                setRecordValue(start);
                messageTimer = 1000;
                break;
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 12:
            case 14:
                int titleHeight = (newMenu.getTitleLines() != null)
                        ? smallFont.getHeight() * newMenu.getTitleLines().length : 0;
                int lineHeight = smallFont.getHeight();
                int extraHeight = 0;
                if (newMenu.getInfo()[1] == 8) extraHeight = bodyFont.getHeight() + 3;
                // For example, a small font of 10, two title lines and type 8 with a body font of
                // 12 give 208 - 20 - 10 - 15 = 163.
                int height = 208 - titleHeight - lineHeight - extraHeight;
                // Type 14 takes its height from the panel bounds instead.
                if (newMenu.getInfo()[1] == 14) {
                    drawPanel(null, null, bounds, false, false);
                    height = bounds[3];
                }
                availHeight = height;
                if (isNotBasicType(prevType)) decayInvulnerable();
                if (isNotBasicType(newMenu.getInfo()[1])) {
                    int rowH = smallFont.getHeight() + 3;
                    // Integer division gives the number of whole rows that fit.
                    if (availHeight / rowH < newMenu.getItemCount()) {
                        pushRecord(availHeight - 2 * smallFont.getHeight(),
                                newMenu.getItemCount(), smallFont.getHeight() + 3,
                                0, false);
                    } else {
                        pushRecord(availHeight, newMenu.getItemCount(),
                                smallFont.getHeight() + 3, 0, false);
                    }
                }
                break;
        }

        // Assigned only after the layout above, so prevType still refers to the old menu
        // throughout.
        activeMenu = newMenu;
        softKeyLeft = activeMenu.getLeftLabel();
        softKeyRight = activeMenu.getRightLabel();
    }

}
