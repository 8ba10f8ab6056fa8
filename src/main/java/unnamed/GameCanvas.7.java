package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A full-screen canvas that builds each menu as a TextFont layout keyed by screen id and routes
 * soft-key commands between those screens. The mode from getCurrentMode decides which ids are
 * built and how commands are handled.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    public static final short[] dropSpeeds;
    private Object lockObject;
    private static int[] emptyInts;
    private static int keyRepeat;
    private static int frameCounter3;
    public static int[] laneSlots;
    public static short[] kernTable;
    public static int currentRank;
    public static int angleScale = 20480;
    static int sharedValue;
    protected int[][] positions;
    protected short[] counts;
    protected char[][][] glyphRows;
    protected int cameraX2;
    protected int[] bounds;
    protected char[] textBuffer;
    protected int[] metrics;
    private short[] levelData;
    private TextFont fontSet;
    private int fontHeight;
    private int[] metrics2;
    private int animState;
    private boolean paused;
    private int eventState;
    private int timeState;
    private int columnIndex;
    private long elapsedA;
    private long elapsedB;
    private StringBuffer logBuffer;
    private Vector commands;
    private int levelIndex2;
    private Vector events;
    private int cursor;
    private char[] titleText;
    private char[] introText;
    private int availableHeight;
    private int delayTicks;
    private short[] keyData;
    private TextFont mainScreen;
    private TextFont creditsMenu;
    private TextFont helpScreen;
    private char[] bannerText;
    private char[] errorChars;
    private char[] infoChars;
    private char[] keyLabelA;
    private char[] coinText;
    private char[] captionChars;
    private char[] bonusText;
    private int frameCount;
    public int cameraX;
    public boolean altLabels;
    public TextFont board;
    public int currentState;
    public int hudY;
    public int controlState;
    public char[] displayText;
    public char[] bodyChars;
    public boolean cursorVisible;
    int[][] bounds2;
    boolean editMode;
    int[] animTimes;
    long lastSeenTime;
    Image bannerImage;
    boolean hasMessage;
    int[] bestLaps;
    int gameMode;
    int currentLevel;
    int coinTotal;
    int baseCount;
    int maxRow;
    int clockTicks;
    int baseIndex;


    /**
     * Screens 9, 10 and 11 get errorChars as their right soft-key label. Other ids get none.
     */
    private TextFont createLayout(int id, int event, int alignment, int mode, char[][] referenceArray, char[] headerChars) {
        char[] rightLabel = null;
        if (id == 9 || id == 10 || id == 11) {
            rightLabel = this.errorChars;
        }

        // Every layout here uses the same button labels and header font, so these screens look
        // alike.
        initWindow(id, 9, headerChars, -2, alignment, this.bannerText, rightLabel, this.fontSet);
        renderRange(id, 0, getCharString(mode), referenceArray, -1, this.mainScreen);
        return takeResult();
    }

    protected TextFont buildScreen(int id) {
        int event;
        char[][] args;

        switch (id) {
            case 1: {
                initWindow(1, 16, null, -2, -1, keyLabelA, coinText, fontSet);
                args = new char[1][];
                char[] text = Integer.toString(delayTicks).toCharArray();
                args[0] = text;
                if (altLabels) {
                    // A count above one selects a different string id from a count of exactly one.
                    // The alternate label set shifts both choices by one.
                    event = delayTicks > 1 ? 15 : 65688;
                } else {
                    event = delayTicks > 1 ? 14 : 65687;
                }
                renderRange(id, 0, getCharString(event), args, -1, mainScreen);
                TextFont screen = takeResult();
                // The board is shown with a 1000 delay, and this is set after takeResult has
                // returned it.
                screen.setDelay(1000);
                return screen;
            }
            case 3: {
                initWindow(3, 5, null, -3, -3, bannerText, errorChars, fontSet);
                if (hasMessage)
                    renderRange(3, 0, getCharString(13), null, -1, fontSet);
                else
                    renderRange(3, 0, new char[0], null, -1, fontSet);
                TextFont screen = takeResult();
                screen.setDelay(600);
                // Besides its delay, this screen carries a 10000 timeout.
                screen.setTimeout(10000);
                return screen;
            }
            case 4: {
                bannerImage = null;
                initWindow(4, 1, getCharString(18), -2, 12, infoChars, captionChars, helpScreen);

                // Rows 0 and 2 depend on whether intro text is present. When it is empty, row 0 is
                // missing and row 2 gets no target event.
                if (introText.length != 0) {
                    renderRange(4, 0, getCharString(67), null, -1, helpScreen);
                }
                renderRange(4, 1, getCharString(65694), null, -1, helpScreen);

                if (introText.length != 0) {
                    renderRange(4, 2, getCharString(65693), null, 14, helpScreen);
                } else {
                    renderRange(4, 2, getCharString(65693), null, -1, helpScreen);
                }

                renderRange(4, 4, getCharString(34), null, 5, helpScreen);
                renderRange(4, 8, getCharString(31), null, 8, helpScreen);
                renderRange(4, 10, getCharString(32), null, 12, helpScreen);

                TextFont menu = takeResult();
                // The current level is reset to the base index each time this menu is built.
                currentLevel = baseIndex;

                return menu;
            }
            case 5: {
                initWindow(5, 1, getCharString(34), -2, 4, infoChars, errorChars, fontSet);
                renderRange(id, 1, getCharString(51), new char[][]{!altLabels ? getCharString(50) : getCharString(49)}, -1, fontSet);
                renderRange(id, 4, getCharString(65734), new char[][]{cursorVisible ? getCharString(65735) : getCharString(65736)}, -1, fontSet);
                return takeResult();
            }
            case 8:
                return buildOptionsLayout(id, 4);
            case 9:
            case 10:
                return buildOptionsLayout(id, 8);
            case 11: {
                // Name, version and vendor from the application descriptor
                char[][] propertyArray = new char[3][];
                String propertyStr = ((MIDlet) MidletRef.midlet).getAppProperty("MIDlet-Name");
                // getAppProperty returns null for a descriptor key that is absent. Placeholders
                // keep the formatted text from failing in that case.
                if (propertyStr == null) propertyStr = "??";
                propertyArray[0] = propertyStr.toCharArray();
                propertyStr = ((MIDlet) MidletRef.midlet).getAppProperty("MIDlet-Version");
                if (propertyStr == null) propertyStr = "?.?.?";
                propertyArray[1] = propertyStr.toCharArray();
                propertyStr = ((MIDlet) MidletRef.midlet).getAppProperty("MIDlet-Vendor");
                if (propertyStr == null) propertyStr = "??";
                propertyArray[2] = propertyStr.toCharArray();
                return createLayout(11, 9, 8, 65691, propertyArray, getCharString(33));
            }
            case 12:
                initWindow(12, 16, null, -1, 4, keyLabelA, coinText, fontSet);
                renderRange(12, 0, getCharString(20), null, -1, mainScreen);
                return takeResult();
            case 14:
                initWindow(14, 16, null, -1, 4, keyLabelA, coinText, fontSet);
                renderRange(14, 0, getCharString(65695), null, -1, fontSet);
                return takeResult();
            case 16:
                initWindow(16, 2, null, -2, -3, bannerText, errorChars, fontSet);
                renderRange(16, 0, getCharString(19), null, -1, mainScreen);
                return takeResult();
            case 17: {
                initWindow(17, 11, getCharString(65697), -2, -1, infoChars, errorChars, fontSet);
                renderRange(17, 0, getCharString(97 + currentLevel), null, -1, fontSet);
                // One argument array is reused for these rows. Element 0 is replaced before each
                // addText call.
                args = new char[1][];
                int level = currentLevel;
                args[0] = getCharString(65701 + getEntry(level, 1));
                addText(17, 1, getCharString(65717), args, -1, creditsMenu, false);
                args[0] = getCharString(65711 + getEntry(level, 2));
                addText(17, 2, getCharString(65718), args, -1, creditsMenu, false);
                args[0] = Integer.toString(getEntry(level, 3)).toCharArray();
                addText(17, 3, getCharString(65719), args, -1, creditsMenu, false);
                args[0] = Integer.toString(getEntry(level, 4)).toCharArray();
                addText(17, 4, getCharString(65720), args, -1, creditsMenu, false);
                args[0] = getAltLabel(level);
                addText(17, 5, getCharString(65721), args, -1, creditsMenu, false);
                TextFont screen = takeResult();
                // Only rows 0 and 1 can be selected, and selection starts on row 0.
                screen.setSelected(0);
                screen.setSelectableRange(0, 1);
                return screen;
            }

            case 18: {
                char[][] values = new char[2][];
                initWindow(18, 17, getCharString(65700), -2, 4, bannerText, errorChars, fontSet);
                renderRange(18, 0, getLabelAt(baseIndex), null, -1, mainScreen);
                values[0] = Integer.toString(baseCount).toCharArray();
                // The second argument is always the constant 4.
                values[1] = Integer.toString(4).toCharArray();
                renderRange(18, 1, getCharString(65728), values, -1, mainScreen);
                values[0] = getCharString(68 + kernTable[baseCount]);
                renderRange(18, 2, getCharString(65729), values, -1, mainScreen);
                // indexOfCurrentChoice is zero-based, and the display is one-based.
                values[0] = Integer.toString(indexOfCurrentChoice() + 1).toCharArray();
                renderRange(18, 3, getCharString(65731), values, -1, mainScreen);
                TextFont screen = takeResult();

                screen.setSelected(0);
                screen.setSelectableRange(0, 1);
                return screen;
            }
            case 19:
            case 20: {
                if (id == 20) {
                    // Screen 20 shows the entry for baseCount. Screen 19 uses whatever clockTicks
                    // already holds, which case 17 resets to 0.
                    clockTicks = baseCount;
                }

                char[] title;
                if (editMode) {
                    title = getCharString(65699);
                } else {
                    title = getCharString(65698);
                }

                initWindow(id, 11, title, -2, -1, infoChars, errorChars, fontSet);

                short entry = kernTable[clockTicks];
                renderRange(id, 0, getCharString(68 + entry), null, -1, fontSet);
                args = new char[2][];

                // The row counter shifts every later row when edit mode adds lines. In edit mode
                // the buttons land on rows 6 and 7, with a selectable range of 6..8. Otherwise
                // they land on rows 4 and 5, with a range of 4..6.
                int row = 0;
                if (editMode) {
                    // This runs before currentRank is formatted into the rank row.
                    updateHistory();
                    args[0] = Integer.toString(currentRank + 1).toCharArray();
                    args[1] = Integer.toString(10).toCharArray();
                    addText(id, 1, getCharString(65727), args, -1, mainScreen, false);
                    ++row;
                }

                args[0] = formatTime(animTimes[clockTicks], textBuffer, false);
                addText(id, row + 1, getCharString(65725), args, -1, mainScreen, false);
                ++row;
                int value;
                if (editMode) {
                    // Without a stored best lap, show 115% of the reference time
                    if (bestLaps[clockTicks] == 0) {
                        value = animTimes[clockTicks] * 115 / 100;
                    } else {
                        value = bestLaps[clockTicks];
                    }

                    args[0] = formatTime(value, textBuffer, false);
                    addText(id, row + 1, getCharString(65726), args, -1, mainScreen, false);
                    ++row;
                }

                args[0] = Integer.toString(getTableValue(entry, 0)).toCharArray();
                addText(id, row + 1, getCharString(65723), args, -1, mainScreen, false);
                args[0] = Integer.toString(getTableValue(entry, 1)).toCharArray();
                addText(id, row + 2, getCharString(65724), args, -1, mainScreen, false);
                value = row + 2;
                if (id != 19) {
                    renderRange(id, value + 1, getCharString(94), null, -1, helpScreen);
                    renderRange(id, value + 2, getCharString(96), null, -1, helpScreen);
                } else {
                    renderRange(id, value + 1, getCharString(95), null, -1, helpScreen);
                    renderRange(id, value + 2, getCharString(94), null, -1, helpScreen);
                }

                TextFont screen = takeResult();
                screen.setSelected(value + 1);
                screen.setSelectableRange(value + 1, value + 3);
                return screen;
            }
        }

        return null;
    }

    protected TextFont buildOptionsLayout(int id, int event) {
        switch (id) {
            case 8:
            case 28:
                initWindow(id, 1, getCharString(31), -2, event, infoChars, errorChars, fontSet);
                renderRange(id, 0, getCharString(46), null, 9, mainScreen);
                renderRange(id, 1, getCharString(45), null, 10, mainScreen);
                // Screen 28 is the same list as screen 8 but without row 9.
                if (id != 28) {
                    renderRange(id, 9, getCharString(33), null, 11, mainScreen);
                }
                return takeResult();
            case 9:
                return createLayout(id, 9, event, 47, null, getCharString(46));
            case 10:
                return createLayout(id, 9, event, 64, new char[][]{new char[0], bonusText}, getCharString(45));
        }

        return null;
    }

    public final synchronized void setScreen(int id) {
        // The type of the outgoing board is read before it is replaced at the end of this method.
        // The cursor pop further down depends on the old type, not the new one.
        int previousState = this.currentState;
        this.currentState = id;
        this.elapsedA = this.elapsedB = 0L;
        // The timers and coinTotal are reset on every screen change, whatever the mode.
        this.coinTotal = -21555;
        int mode = getCurrentMode();

        TextFont board2 = null;
        int previousType = 0;
        if (this.board != null) {
            previousType = this.board.getInfo()[1];
        }

        // Build the layout of the requested screen for the current mode
        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 11:
                board2 = buildScreen(id);
                break;
            case 4:
            case 6:
                board2 = this.board;
                switch (id) {
                    case 9:
                    case 10:
                        board2 = buildOptionsLayout(id, 28);
                        break;
                    case 25:
                        initWindow(25, 1, getCharString(44), -2, -1, infoChars, null, fontSet);
                        renderRange(25, 4, getCharString(131277), null, -1, fontSet);
                        // Row 5 and row 11 exclude each other, depending on whether gameMode is 2.
                        if (gameMode != 2) {
                            renderRange(25, 5, getCharString(131280), null, 27, fontSet);
                        }

                        if (gameMode == 2) {
                            renderRange(25, 11, getCharString(140), null, -1, fontSet);
                        }

                        renderRange(25, 6, getCharString(51), new char[][]{!altLabels ? getCharString(50) : getCharString(49)}, -1, fontSet);
                        renderRange(25, 8, getCharString(31), null, 28, fontSet);
                        renderRange(25, 9, getCharString(18), null, 26, fontSet);
                        board2 = takeResult();
                        break;
                    case 26:
                        initWindow(26, 16, null, -1, 25, keyLabelA, coinText, fontSet);
                        renderRange(26, 0, getCharString(43), null, -1, mainScreen);
                        board2 = takeResult();
                        break;
                    case 27:
                        // Screen 27 is built under id 26, so it shares that id's rows and events
                        // and differs only in the text.
                        initWindow(26, 16, null, -1, 25, keyLabelA, coinText, fontSet);
                        renderRange(26, 0, getCharString(131279), null, -1, mainScreen);
                        board2 = takeResult();
                        break;
                    case 28:
                        board2 = buildOptionsLayout(id, 25);
                }
                break;
            case 9:
                initWindow(2, 2, getCharString(44), -3, -3, null, null, fontSet);
                renderRange(2, 0, getCharString(13), null, -1, mainScreen);
                board2 = takeResult();
                break;
            case 5:
            case 10:
                board2 = null;
                switch (id) {
                    case 31:
                        initWindow(id, 13, getCharString(65732), -2, -1, keyLabelA, null, fontSet);
                        // Ten rows are always drawn. Row counts[0] shows currentLevel, and the
                        // other rows show the slot found for that position.
                        for (int row = 0; row < 10; ++row) {
                            int slot = findSlot(row, false);
                            if (slot == -1) {
                                slot = findBoardSlot(row);
                            }

                            int entry = row != counts[0] ? laneSlots[slot] : currentLevel;
                            renderRange(id, row, formatRow(row + 1, getLabelForSlot(entry), getEntry(entry, 3), getAltLabel(entry), keyData[row]), null, -1, mainScreen);
                        }
                        // maxRow is one-based. The case 13 layout below uses it to centre the
                        // list.
                        maxRow = counts[0] + 1;
                        board2 = takeResult();
                        break;
                    case 32:
                        initWindow(id, 13, getCharString(142), -2, -1, keyLabelA, null, fontSet);
                        int[] sorted = buildSortedIndex(true);
                        // Eighteen rows are taken from the sorted index, so that index must hold
                        // at least eighteen entries.
                        for (int row = 0; row < 18; ++row) {
                            int entry = sorted[row];
                            renderRange(id, row, formatRow(row + 1, getLabelForSlot(entry), getEntry(entry, 3), getAltLabel(entry), levelData[entry]), null, -1, mainScreen);
                        }
                        maxRow = indexOfCurrentChoice() + 1;
                        board2 = takeResult();
                        break;
                    case 33:
                        initWindow(id, 13, getCharString(131281), -1, -1, keyLabelA, null, fontSet);
                        for (int row = 0; row < 10; ++row) {
                            int slot = findSlot(row, false);
                            int entry = row != counts[0] ? laneSlots[slot] : currentLevel;
                            renderRange(id, row, formatRow(row + 1, getLabelForSlot(entry), getEntry(entry, 3), getAltLabel(entry), keyData[row]), null, -1, mainScreen);

                        }
                        maxRow = counts[0] + 1;
                        board2 = takeResult();
                        break;
                    case 35:
                        char[][] values = new char[2][];
                        initWindow(35, 17, getCharString(65700), 4, -2, null, errorChars, fontSet);
                        renderRange(35, 0, getLabelAt(baseIndex), null, -1, mainScreen);
                        values[0] = Integer.toString(4).toCharArray();
                        values[1] = Integer.toString(4).toCharArray();
                        renderRange(35, 1, getCharString(65728), values, -1, mainScreen);
                        renderRange(35, 2, getCharString(65730), values, -1, mainScreen);
                        values[0] = Integer.toString(indexOfCurrentChoice() + 1).toCharArray();
                        renderRange(35, 3, getCharString(65731), values, -1, mainScreen);
                        board2 = takeResult();

                        board2.setSelected(0);
                        board2.setSelectableRange(0, 1);
                        break;
                    default:
                        break;
                }
                if (id != 9) {
                    this.displayText = board2.getLeftCommand();
                    this.bodyChars = board2.getRightCommand();
                }
                break;
        }

        // Fit the visible rows of the new screen into the available height
        switch (board2.getInfo()[1]) {
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 12:
            case 14: {
                int headerHeight;
                if (board2.getHeaderLines() != null) {
                    headerHeight = this.fontSet.getHeight() * board2.getHeaderLines().length;
                } else {
                    headerHeight = 0;
                }

                // The screen is 128 pixels tall, minus header lines and one footer line. With a
                // 12-pixel font and two header lines this is 128 - 24 - 12 = 92.
                int height = 128 - headerHeight - this.fontSet.getHeight();
                if (board2.getInfo()[1] == 14) {
                    // Type 14 takes its height from the bar layout instead of the fixed 128-pixel
                    // formula.
                    layoutBars(null, this.metrics);
                    height = this.metrics[3];
                }
                this.availableHeight = height;

                // Leaving a list-type board drops one cursor level before the new board sets its
                // own.
                if (isNotNavKey(previousType)) {
                    decrementCursor();
                }

                if (isNotNavKey(board2.getInfo()[1])) {
                    // Rows per page is the integer quotient of height by row pitch. For example,
                    // 92 / (12 + 2) gives 6. If there are more items than that, two font heights
                    // are kept back, so 92 becomes 68.
                    if (this.availableHeight / (this.fontSet.getHeight() + 2) < board2.getItemCount()) {
                        addSample(this.availableHeight - 2 * this.fontSet.getHeight(), board2.getItemCount(), this.fontSet.getHeight() + 2, 0, false);
                    } else {
                        addSample(this.availableHeight, board2.getItemCount(), this.fontSet.getHeight() + 2, 0, false);
                    }
                }
                break;
            }
            case 2:
            case 9:
            case 15:
            case 16:
                layoutBars(null, this.bounds);
                this.availableHeight = bounds[3];
                if (isNotNavKey(previousType)) {
                    decrementCursor();
                }

                // The check uses the row width of the first row times the main font pitch, not the
                // item count.
                if (board2.getRows()[0].length * (mainScreen.getHeight() + 2) > this.availableHeight) {
                    addSample(this.availableHeight - 2 * this.fontSet.getHeight(), board2.getItemCount(), mainScreen.getHeight() + 2, 0, false);
                } else {
                    addSample(this.availableHeight, board2.getItemCount(), mainScreen.getHeight() + 2, 0, false);
                }
                break;
            case 13: {
                // Three font lines plus a scaled margin are reserved above the list, and two more
                // font lines are reserved below it.
                int height = 128 - (roundDiv320(5) + 3 * fontSet.getHeight()) - 2 * fontSet.getHeight();
                int rowCount = board2.getRows().length;
                int lineHeight = fontSet.getHeight();
                this.availableHeight = height;
                addSample(this.availableHeight, rowCount, lineHeight, 0, false);
                // Scroll so that the marked row sits in the middle of the list
                int first = maxRow - 1;
                if (first > getCurrentMax() / 2) first -= getCurrentMax() / 2;
                else first = 0;
                setCurrentLimit(first);
                // hudY is set to 1000 whenever a type 13 board is laid out.
                hudY = 1000;
                break;
            }
            default:
                break;
        }

        this.board = board2;
        // The soft-key labels always come from the board just installed. Any label copied inside
        // the mode switch is overwritten here.
        this.displayText = this.board.getLeftCommand();
        this.bodyChars = this.board.getRightCommand();
    }

    public void handleEvent(TextFont source, int id, Object payload) {
        int mode = getCurrentMode();
        if (mode != 3) {
            if (mode == 4) {
                switch (id) {
                    case 25:
                        // Screen 25 only acts on errorChars. Any other payload is ignored without
                        // rebuilding.
                        if (payload == this.errorChars) this.popAction();
                        return;
                    case 26:
                        if (payload == this.keyLabelA) {
                            this.clearDisplay();
                            this.decrementCursor();
                            this.popAction();
                            this.pushHistory(2);
                            // Stats are synced, recorded and saved only when leaving mode 2. The
                            // mode is then forced to 1 in both cases.
                            if (this.gameMode == 2) {
                                this.syncState();
                                this.recordLapStats();
                                this.updateHistory();
                                this.saveProgress(1);
                            }
                            this.gameMode = 1;
                            return;
                        }
                        break;
                    case 27:
                        if (payload != this.keyLabelA) {
                            if (id != 27) {
                                this.clearDisplay();
                                this.decrementCursor();
                                this.popAction();
                                this.pushHistory(2);
                                this.setScreen(20);
                                return;
                            }
                            break;
                        }
                        // The keyLabelA payload advances the state and pops one action. It does
                        // not rebuild this screen.
                        this.advanceState(2);
                        this.popAction();
                        return;
                    default:
                        return;
                }
                // Cases that break out of the switch rebuild screen 25. Cases that return leave
                // the current board in place.
                this.setScreen(25);
            } else {
                if (mode == 10) {
                    switch (id) {
                        case 33:
                            if (payload == this.titleText) {
                                // Choosing titleText picks a random level before moving to the
                                // next cycle. keyLabelA keeps the current level.
                                this.currentLevel = TextFont.randomInRange(0, 18);
                                this.nextCycle();
                                return;
                            }

                            if (payload == this.keyLabelA) {
                                this.nextCycle();
                                return;
                            }
                            break;
                        case 34:
                            this.resetState2();
                            return;
                        default:
                            break;
                    }

                }
            }
        } else {
            // In mode 3, commands go to handleCommand regardless of which board sent them.
            handleCommand(id, payload);
        }
    }

    public void handleCommand(int id, Object payload) {
        switch (id) {
            case 0:
            case 10:
                // Payloads are compared by reference, so only the exact label arrays handed to
                // initWindow match. An equal copy of the text does not.
                if (payload == this.errorChars) {
                    this.setScreen(8);
                }
                break;
            case 1:
                if (payload == this.keyLabelA) {
                    this.setSoundEnabled(true);
                } else if (payload == this.coinText) {
                    this.setSoundEnabled(false);
                }
                // The result of saveFlags decides whether screen 3 or screen 16 follows the sound
                // choice.
                if (this.saveFlags(-1)) {
                    this.setScreen(3);
                } else {
                    this.setScreen(16);
                }
                break;
            case 12:
                if (payload == this.keyLabelA) {
                    // Flags are saved before progress, and both are saved before the state is
                    // reset.
                    this.saveFlags(-1);
                    this.saveProgress(-1);
                    resetState(false);
                }
                break;
            case 14:
                if (payload == this.keyLabelA) {
                    resetProgress();
                    // Progress is cleared before the intro text is set and saved. This way the
                    // save holds the fresh state plus the new text.
                    introText = new char[]{'R', 'I', 'D', 'E', 'R'};
                    saveProgress(1);
                    // A new game enters edit mode, so screen 17 continues to screen 18 and not
                    // screen 19.
                    editMode = true;
                    setScreen(17);
                } else if (payload == this.coinText) {
                    setScreen(4);
                }
                break;
            case 17:
                if (payload == this.infoChars) {
                    if (editMode) {
                        setScreen(18);
                    } else {
                        clockTicks = 0;
                        setScreen(19);
                    }
                } else if (payload == this.errorChars) {
                    // An empty intro text makes screen 4 leave out its row 0 and send row 2 to
                    // event -1 instead of 14.
                    introText = new char[0];
                    saveProgress(1);
                    setScreen(4);
                }
                break;
            case 19:
                if (payload == this.errorChars) {
                    setScreen(4);
                } else if (payload == this.bannerText) {
                    // bannerText only rerolls the level. It stays on the current board and does
                    // not rebuild it.
                    currentLevel = TextFont.randomInRange(0, 18);
                }
                break;
            case 20:
                if (payload == this.errorChars) {
                    setScreen(18);
                }
                break;
            default:
                break;
        }
    }
}
