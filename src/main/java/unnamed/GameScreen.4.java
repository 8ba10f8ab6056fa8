package unnamed;

import com.nokia.mid.sound.Sound;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable {
    private Object lock;
    protected static short[] rankThresholds;
    private static byte[] byteTable;
    private static int[] intTable;
    private static short[] shortTable;
    public static short[] itemTypes;
    public static boolean globalFlag = false;
    public static int currentLevel;
    protected boolean active;
    protected int counter;
    protected int presetValue;
    protected boolean rankUpPending;
    protected char[] currencySymbol;
    private int phase;
    private int communityChoice;
    private int offset;
    private int pendingCount;
    private int mode;
    private int step;
    private boolean ready;
    private Panel[] panels;
    private Panel headerStyle;
    private Panel textStyle;
    private Panel rowStyle;
    private Panel itemStyle;
    private char[] softkeyOk;
    private char[] softkeyBack;
    private char[] softkeySelect;
    private char[] softkeyNext;
    private char[] softkeySkip;
    private char[] softkeyExit;
    private char[] softkeyEdit;
    public char[] passwordText;
    public char[] extraText;
    public Sound[] sounds;
    public boolean soundEnabled;
    public char[] serverMessage;
    public int serverStatus;
    public char[] nameText;
    public int statThird;
    public int firstOptionValue;
    public int secondOptionValue;
    public int thirdOptionValue;
    public boolean vibrationEnabled;
    char[] savedGame;
    String communityName;
    boolean communityDisabled;
    Panel highScores;
    boolean purchaseMode;
    int selectedLevel;
    int selectedSlot;
    int statSecond;
    int statFirst;
    int shownLevel;
    int shownSlot;
    int rank;
    Image splashImage;
    boolean showHint;
    char[][] wrappedLines;
    int optionIndex;
    int[] upgradePrices;
    int[] prices;
    int score;

    /**
     * Builds the panel for the given screen id, or returns null when the
     * screen has no panel.
     */
    protected final Panel createMenu(int id) {
        Panel panel;
        switch (id) {
            case 0:
                beginMenu(0, 1, null, -2, -3, this.softkeySelect, this.softkeyBack, headerStyle);
                addItem(0, 0, text(36), null, -1, headerStyle);
                addItem(0, 1, text(37), null, -1, headerStyle);
                addItem(0, 2, text(38), null, -1, headerStyle);
                addItem(0, 3, text(39), null, -1, headerStyle);
                addItem(0, 4, text(40), null, -1, headerStyle);
                return finishMenu();
            case 1:
                {
                    beginMenu(1, 16, null, -2, -1, softkeyNext, softkeySkip, headerStyle);
                    char[][] args = new char[1][];
                    args[0] = Integer.toString(pendingCount).toCharArray();
                    int textId;
                    if (!soundEnabled) {
                        if (pendingCount > 1) {
                            textId = 14;
                        } else {
                            textId = 65761;
                        }
                    } else if (pendingCount <= 1) {
                        textId = 65762;
                    } else {
                        textId = 15;
                    }
                    addItem(1, 0, text(textId), args, -1, textStyle);
                    Panel result = finishMenu();
                    result.setMinDuration(1000);
                    return result;
                }
            case 3:
                {
                    beginMenu(3, 5, null, -3, -3, this.softkeyOk, this.softkeyBack, headerStyle);
                    if (showHint) {
                        addItem(3, 0, text(13), null, -1, headerStyle);
                    } else {
                        addItem(3, 0, new char[0], null, -1, headerStyle);
                    }
                    Panel result = finishMenu();
                    result.setMinDuration(600);
                    result.setTimeout(10000);
                    return result;
                }
            case 4:
                {
                    splashImage = null;
                    beginMenu(4, 1, text(18), -2, 12, this.softkeySelect, softkeyExit, itemStyle);
                    if (savedGame.length != 0) {
                        addItem(4, 0, text(67), null, -1, itemStyle);
                    }
                    addItem(4, 1, text(65811), null, -1, itemStyle);
                    if (savedGame.length != 0) {
                        addItem(4, 2, text(65810), null, 14, itemStyle);
                    } else {
                        addItem(4, 2, text(65810), null, -1, itemStyle);
                    }
                    if (isCommunityEnabled() && !communityDisabled) {
                        if (!communityName.equals("") && !communityName.equals("")) {
                            if (!communityName.equals("")) {
                                addItem(4, 50, text(65793), null, 50, itemStyle);
                            } else {
                                addItem(4, 50, text(65788), null, 50, itemStyle);
                            }
                        } else {
                            addItem(4, 50, text(65774), null, 50, itemStyle);
                        }
                    }
                    addItem(4, 6, text(211), null, 21, itemStyle);
                    addItem(4, 4, text(34), null, 5, itemStyle);
                    int hasCatalog;
                    if (((MIDlet) Launcher.midlet).getAppProperty("UNITYGAMECATALOGURL") != null) {
                        hasCatalog = 1;
                    } else {
                        hasCatalog = 0;
                    }
                    if (hasCatalog != 0) {
                        addItem(4, 5, text(35), null, 7, itemStyle);
                    }
                    addItem(4, 8, text(31), null, 8, itemStyle);
                    addItem(4, 10, text(32), null, 12, itemStyle);
                    Panel result = finishMenu();
                    this.shownLevel = selectedLevel;
                    return result;
                }
            case 5:
                {
                    beginMenu(5, 1, text(34), -2, 4, this.softkeySelect, this.softkeyBack, headerStyle);
                    addItem(5, 0, text(21), null, -1, headerStyle);
                    char[] soundLabel = text(51);
                    char[][] soundArgs = new char[1][];
                    char[] soundState;
                    if (soundEnabled) {
                        soundState = text(49);
                    } else {
                        soundState = text(50);
                    }
                    soundArgs[0] = soundState;
                    addItem(5, 1, soundLabel, soundArgs, -1, headerStyle);
                    char[][] vibrationArgs = new char[1][];
                    char[] vibrationState;
                    if (!vibrationEnabled) {
                        vibrationState = text(65878);
                    } else {
                        vibrationState = text(65877);
                    }
                    vibrationArgs[0] = vibrationState;
                    addItem(5, 4, text(65876), vibrationArgs, -1, headerStyle);
                    return finishMenu();
                }
            case 6:
                return null;
            case 7:
                beginMenu(7, 16, null, -1, 4, softkeyNext, softkeySkip, headerStyle);
                addItem(7, 0, text(16), null, -1, textStyle);
                return finishMenu();
            case 8:
                return createListMenu(id, 4);
            case 9:
            case 10:
                return createListMenu(id, 8);
            case 11:
                {
                    char[][] args = new char[3][];
                    String appName = ((MIDlet) Launcher.midlet).getAppProperty("MIDlet-Name");
                    if (appName == null) {
                        appName = "??";
                    }
                    args[0] = appName.toCharArray();
                    String appVersion = ((MIDlet) Launcher.midlet).getAppProperty("MIDlet-Version");
                    if (appVersion == null) {
                        appVersion = "?.?.?";
                    }
                    args[1] = appVersion.toCharArray();
                    String appVendor = ((MIDlet) Launcher.midlet).getAppProperty("MIDlet-Vendor");
                    if (appVendor == null) {
                        appVendor = "??";
                    }
                    args[2] = appVendor.toCharArray();
                    return createInfoMenu(11, 9, 8, 65770, args, text(33));
                }
            case 12:
                beginMenu(12, 16, null, -1, 4, softkeyNext, softkeySkip, headerStyle);
                addItem(12, 0, text(20), null, -1, textStyle);
                return finishMenu();
            case 13:
                beginMenu(13, 1, text(21), -2, 5, this.softkeySelect, this.softkeyBack, headerStyle);
                addItem(13, 0, text(36), null, -1, headerStyle);
                addItem(13, 1, text(37), null, -1, headerStyle);
                addItem(13, 2, text(38), null, -1, headerStyle);
                addItem(13, 3, text(39), null, -1, headerStyle);
                addItem(13, 4, text(40), null, -1, headerStyle);
                return finishMenu();
            case 14:
                {
                    isCommunityEnabled();
                    beginMenu(14, 16, null, -1, 4, softkeyNext, softkeySkip, headerStyle);
                    addItem(14, 0, text(65812), null, -1, headerStyle);
                    return finishMenu();
                }
            case 15:
                {
                    char[] name = this.nameText;
                    if (!isNameConfirmed()) {
                        name = maskText(name, new char[]{});
                    }
                    int leftAction;
                    if (this.nameText.length == 0) {
                        leftAction = -3;
                    } else {
                        leftAction = -1;
                    }
                    char[] leftLabel;
                    if (this.nameText.length != 0) {
                        leftLabel = this.softkeyOk;
                    } else {
                        leftLabel = null;
                    }
                    char[] rightLabel;
                    if (this.nameText.length == 0) {
                        rightLabel = this.softkeyBack;
                    } else {
                        rightLabel = this.softkeyEdit;
                    }
                    beginMenu(15, 3, null, leftAction, -1, leftLabel, rightLabel, headerStyle);
                    addItem(15, 0, text(17), null, -1, headerStyle);
                    addItem(15, 1, name, null, -1, headerStyle);
                    return finishMenu();
                }
            case 16:
                beginMenu(16, 2, null, -2, -3, this.softkeyOk, this.softkeyBack, headerStyle);
                addItem(16, 0, text(19), null, -1, textStyle);
                return finishMenu();
            case 17:
                {
                    beginMenu(17, 11, text(65814), -2, -1, this.softkeySelect, this.softkeyBack, headerStyle);
                    addItem(17, 0, text(97 + this.shownLevel), null, -1, headerStyle);
                    char[][] args = new char[1][];
                    int level = this.shownLevel;
                    args[0] = text(65818 + levelInfo(level, 1));
                    addLine(17, 1, text(65859), args, -1, rowStyle, false);
                    args[0] = text(65828 + levelInfo(level, 2));
                    addLine(17, 2, text(65860), args, -1, rowStyle, false);
                    args[0] = Integer.toString(levelInfo(level, 3)).toCharArray();
                    addLine(17, 3, text(65861), args, -1, rowStyle, false);
                    Panel result = finishMenu();
                    result.setSelection(0);
                    result.setRange(0, 1);
                    return result;
                }
            case 18:
                {
                    char[][] args = new char[2][];
                    beginMenu(18, 17, text(65817), -2, 4, this.softkeyOk, this.softkeyBack, headerStyle);
                    addItem(18, 0, levelName(selectedLevel), null, -1, textStyle);
                    args[0] = Integer.toString(selectedSlot).toCharArray();
                    args[1] = Integer.toString(18).toCharArray();
                    addItem(18, 1, text(65870), args, -1, textStyle);
                    args[0] = text(68 + itemTypes[selectedSlot]);
                    addItem(18, 2, text(65871), args, -1, textStyle);
                    args[0] = Integer.toString(getPlayerPosition() + 1).toCharArray();
                    addItem(18, 3, text(65873), args, -1, textStyle);
                    Panel result = finishMenu();
                    result.setSelection(0);
                    result.setRange(0, 1);
                    return result;
                }
            case 19:
            case 20:
                {
                    if (id == 20) {
                        shownSlot = selectedSlot;
                    }
                    char[] title;
                    if (!purchaseMode) {
                        title = text(65815);
                    } else {
                        title = text(65816);
                    }
                    beginMenu(id, 11, title, -2, -1, this.softkeySelect, this.softkeyBack, headerStyle);
                    short itemType = itemTypes[shownSlot];
                    addItem(id, 0, text(68 + itemType), null, -1, headerStyle);
                    int firstRow = 0;
                    char[][] args = new char[2][];
                    if (purchaseMode) {
                        updateCurrentLevel();
                        args[0] = Integer.toString(currentLevel + 1).toCharArray();
                        args[1] = Integer.toString(18).toCharArray();
                        addLine(id, 1, text(65869), args, -1, textStyle, false);
                        firstRow = 0 + 1;
                    }
                    int rows = firstRow + 1;
                    args[0] = formatMoney(prices[shownSlot], currencySymbol, false);
                    addLine(id, firstRow + 1, text(65867), args, -1, textStyle, false);
                    if (purchaseMode && rows < 2) {
                        int upgradePrice;
                        if (upgradePrices[shownSlot] == 0) {
                            upgradePrice = prices[shownSlot] * 115 / 100;
                        } else {
                            upgradePrice = upgradePrices[shownSlot];
                        }
                        rows++;
                        args[0] = formatMoney(upgradePrice, currencySymbol, false);
                        addLine(id, 2, text(65868), args, -1, textStyle, false);
                    }
                    if (rows < 2) {
                        args[0] = Integer.toString(itemStat(itemType, 0)).toCharArray();
                        addLine(id, 2, text(65865), args, -1, textStyle, false);
                    }
                    if (id == 19) {
                        addItem(id, 3, text(95), null, -1, itemStyle);
                        addItem(id, 4, text(94), null, -1, itemStyle);
                    } else {
                        addItem(id, 3, text(94), null, -1, itemStyle);
                        addItem(id, 4, text(96), null, -1, itemStyle);
                    }
                    Panel result = finishMenu();
                    result.setSelection(3);
                    result.setRange(3, 5);
                    return result;
                }
            case 21:
                beginMenu(id, 1, text(211), -2, 4, this.softkeySelect, this.softkeyBack, headerStyle);
                addItem(id, 0, text(207), null, 22, textStyle);
                addItem(id, 1, text(208), null, 23, textStyle);
                addItem(id, 2, text(65879), null, 24, itemStyle);
                this.optionIndex = 0;
                return finishMenu();
            case 22:
                {
                    beginMenu(id, 11, text(207), -1, 21, null, this.softkeyBack, headerStyle);
                    int option = this.optionIndex;
                    int value;
                    if (option != 0) {
                        if (option == 1) {
                            value = this.secondOptionValue;
                        } else {
                            value = thirdOptionValue;
                        }
                    } else {
                        value = firstOptionValue;
                    }
                    if (presetValue >= 0) {
                        value = presetValue;
                    }
                    char[][] args = {Integer.toString(value).toCharArray()};
                    int unitTextId = 195 + pluralOffset(option, value);
                    addItem(id, 0, text(201 + option), null, -1, headerStyle);
                    addItem(id, 1, args[0], null, -1, headerStyle);
                    addItem(id, 2, text(unitTextId), null, -1, headerStyle);
                    addItem(id, 3, text(204 + option), args, -1, textStyle);
                    panel = finishMenu();
                    if (presetValue >= 0) {
                        panel.setRange(0, 100);
                        panel.setSelection(presetValue);
                        return panel;
                    }
                    break;
                }
            case 23:
                {
                    rankUpPending = false;
                    beginMenu(23, 11, text(208), -2, 21, null, this.softkeyBack, headerStyle);
                    int rankTextId = 149 - (10 - (rankThresholds.length - rank));
                    int belowRank;
                    if (rankOf(score) < rank) {
                        belowRank = 1;
                    } else {
                        belowRank = 0;
                    }
                    addItem(id, 0, text(rankTextId), null, -1, headerStyle);
                    char[][] args = new char[1][];
                    args[0] = text(rankTextId);
                    if (belowRank != 0) {
                        addItem(id, 1, text(210), args, -1, headerStyle);
                    } else {
                        addItem(id, 1, text(209), args, -1, headerStyle);
                    }
                    return finishMenu();
                }
            case 24:
                {
                    beginMenu(24, 14, text(65879), -1, 21, null, this.softkeyBack, headerStyle);
                    char[][] args = new char[1][];
                    addItem(id, 0, text(65880), null, -1, textStyle);
                    args[0] = Integer.toString(statFirst).toCharArray();
                    addItem(id, 1, "$0".toCharArray(), args, -1, textStyle);
                    addItem(id, 2, "".toCharArray(), null, -1, textStyle);
                    addItem(id, 3, text(65881), null, -1, textStyle);
                    args[0] = Integer.toString(statSecond).toCharArray();
                    addItem(id, 4, "$0".toCharArray(), args, -1, textStyle);
                    addItem(id, 5, "".toCharArray(), null, -1, textStyle);
                    addItem(id, 6, text(65882), null, -1, textStyle);
                    args[0] = Integer.toString(statThird).toCharArray();
                    addItem(id, 7, "$0".toCharArray(), args, -1, textStyle);
                    return finishMenu();
                }
            default:
                // Community screens exist only when the community feature is on.
                if (isCommunityEnabled()) {
                    switch (id) {
                        case 37:
                            return createCommunityMenu();
                        case 38:
                            beginMenu(38, 1, text(65806), -1, -3, this.softkeySelect, this.softkeyBack, headerStyle);
                            addItem(38, 0, communityStatusText(true), null, -1, headerStyle);
                            return finishMenu();
                        case 39:
                            beginMenu(39, 1, text(65805), -1, -3, this.softkeySelect, this.softkeyBack, headerStyle);
                            if (!communityName.equals("") && !communityName.equals("")) {
                                if (!communityName.equals("")) {
                                    addItem(39, 0, text(65794), null, -1, headerStyle);
                                } else {
                                    addItem(39, 0, text(65792), null, -1, headerStyle);
                                }
                            } else {
                                addItem(39, 0, text(65776), null, -1, headerStyle);
                            }
                            addItem(39, 1, text(65807), null, -1, headerStyle);
                            return finishMenu();
                        case 40:
                            {
                                if (!communityName.equals("") && !communityName.equals("") && !communityName.equals("")) {
                                    char[] name = this.nameText;
                                    if (!isNameConfirmed()) {
                                        name = maskText(name, new char[]{});
                                    }
                                    char[] title = text(65799);
                                    char[] leftLabel;
                                    if (this.nameText.length == 0) {
                                        leftLabel = null;
                                    } else {
                                        leftLabel = this.softkeyOk;
                                    }
                                    char[] rightLabel;
                                    if (this.nameText.length == 0) {
                                        rightLabel = this.softkeyBack;
                                    } else {
                                        rightLabel = this.softkeyEdit;
                                    }
                                    beginMenu(40, 3, title, -1, -1, leftLabel, rightLabel, headerStyle);
                                    addItem(40, 1, text(65800), null, -1, headerStyle);
                                    addItem(40, 2, name, null, -1, headerStyle);
                                    Panel result = finishMenu();
                                    result.setSelection(0);
                                    return result;
                                }
                                char[] name = this.nameText;
                                if (!isNameConfirmed()) {
                                    name = maskText(name, new char[]{});
                                }
                                char[] password = passwordText;
                                char[] title = text(65799);
                                char[] leftLabel;
                                if (this.nameText.length != 0) {
                                    leftLabel = this.softkeySelect;
                                } else {
                                    leftLabel = null;
                                }
                                char[] rightLabel;
                                if (this.nameText.length != 0) {
                                    rightLabel = this.softkeyEdit;
                                } else {
                                    rightLabel = this.softkeyBack;
                                }
                                beginMenu(40, 3, title, -1, -1, leftLabel, rightLabel, headerStyle);
                                addItem(40, 1, text(65800), null, -1, headerStyle);
                                if (name.length == 0) {
                                    addItem(40, 2, new char[0], null, -1, headerStyle);
                                } else {
                                    addItem(40, 2, name, null, -1, headerStyle);
                                }
                                addItem(40, 3, text(65801), null, -1, headerStyle);
                                if (password.length == 0) {
                                    addItem(40, 4, new char[0], null, -1, headerStyle);
                                } else {
                                    addItem(40, 4, password, null, -1, headerStyle);
                                }
                                return finishMenu();
                            }
                        case 41:
                            {
                                if (!communityName.equals("") && !communityName.equals("") && !communityName.equals("")) {
                                    return null;
                                }
                                char[] password = maskText(passwordText, new char[]{});
                                char[] name = this.nameText;
                                char[] title = text(65799);
                                char[] leftLabel;
                                if (passwordText.length == 0) {
                                    leftLabel = null;
                                } else {
                                    leftLabel = this.softkeySelect;
                                }
                                char[] rightLabel;
                                if (passwordText.length == 0) {
                                    rightLabel = this.softkeyBack;
                                } else {
                                    rightLabel = this.softkeyEdit;
                                }
                                beginMenu(41, 4, title, -1, -1, leftLabel, rightLabel, headerStyle);
                                addItem(41, 1, text(65800), null, -1, headerStyle);
                                if (name.length == 0) {
                                    addItem(41, 2, new char[0], null, -1, headerStyle);
                                } else {
                                    addItem(41, 2, name, null, -1, headerStyle);
                                }
                                addItem(41, 3, text(65801), null, -1, headerStyle);
                                if (password.length == 0) {
                                    addItem(41, 4, new char[0], null, -1, headerStyle);
                                } else {
                                    addItem(41, 4, password, null, -1, headerStyle);
                                }
                                Panel result = finishMenu();
                                result.setSelection(3);
                                return result;
                            }
                        case 42:
                            {
                                int action = 40;
                                char[] message = serverMessage;
                                if (serverStatus <= 0 && serverStatus > -40) {
                                    action = -1;
                                    if (!communityName.equals("") && !communityName.equals("")) {
                                        if (!communityName.equals("")) {
                                            message = text(65795);
                                        } else {
                                            message = text(65791);
                                        }
                                    } else {
                                        message = text(65772);
                                    }
                                }
                                beginMenu(42, 15, null, -2, -3, this.softkeyOk, null, headerStyle);
                                addItem(42, 0, message, null, action, textStyle);
                                return finishMenu();
                            }
                        case 43:
                            beginMenu(43, 15, null, -2, -3, this.softkeyOk, null, headerStyle);
                            if (!communityName.equals("") && !communityName.equals("")) {
                                if (!communityName.equals("")) {
                                    if (!communityName.equals("")) {
                                        throw new IllegalArgumentException("Invalid name community");
                                    }
                                    addItem(43, 0, text(65796), null, -1, textStyle);
                                } else {
                                    addItem(43, 0, text(65789), null, -1, textStyle);
                                }
                            } else {
                                addItem(43, 0, text(65771), null, -1, textStyle);
                            }
                            return finishMenu();
                        case 44:
                            beginMenu(44, 15, null, -2, -3, this.softkeyOk, this.softkeyBack, headerStyle);
                            addItem(44, 0, serverMessage, null, -1, textStyle);
                            return finishMenu();
                        case 45:
                            if (!communityName.equals("")) {
                                if (!communityName.equals("") && !communityName.equals("")) {
                                    beginMenu(45, 1, text(65797), -2, 50, this.softkeySelect, this.softkeyBack, headerStyle);
                                    addItem(45, 0, text(65837), null, -1, headerStyle);
                                    addItem(45, 1, text(65838), null, -1, headerStyle);
                                    addItem(45, 2, text(65839), null, -1, headerStyle);
                                    addItem(45, 3, text(65840), null, -1, headerStyle);
                                    addItem(45, 4, text(65841), null, -1, headerStyle);
                                    addItem(45, 5, text(65842), null, -1, headerStyle);
                                    addItem(45, 6, text(65843), null, -1, headerStyle);
                                    addItem(45, 7, text(65844), null, -1, headerStyle);
                                    addItem(45, 8, text(65845), null, -1, headerStyle);
                                    addItem(45, 9, text(65846), null, -1, headerStyle);
                                } else {
                                    beginMenu(45, 1, text(65797), -2, 50, this.softkeySelect, this.softkeyBack, headerStyle);
                                    addItem(45, 0, text(65778), null, -1, headerStyle);
                                    addItem(45, 1, text(65779), null, -1, headerStyle);
                                    addItem(45, 2, text(65780), null, -1, headerStyle);
                                    addItem(45, 3, text(65781), null, -1, headerStyle);
                                    addItem(45, 4, text(65782), null, -1, headerStyle);
                                    addItem(45, 5, text(65783), null, -1, headerStyle);
                                    addItem(45, 6, text(65784), null, -1, headerStyle);
                                    addItem(45, 7, text(65785), null, -1, headerStyle);
                                    addItem(45, 8, text(65786), null, -1, headerStyle);
                                    addItem(45, 9, text(65787), null, -1, headerStyle);
                                }
                            } else {
                                beginMenu(45, 1, text(65797), -2, 50, this.softkeySelect, this.softkeyBack, headerStyle);
                                addItem(45, 5, text(65848), null, -1, headerStyle);
                                addItem(45, 6, text(65849), null, -1, headerStyle);
                                addItem(45, 7, text(65850), null, -1, headerStyle);
                                addItem(45, 8, text(65851), null, -1, headerStyle);
                                addItem(45, 9, text(65852), null, -1, headerStyle);
                            }
                            panel = finishMenu();
                            if (communityName.equals("")) {
                                panel.setSelection(5);
                            }
                            return panel;
                        case 46:
                            {
                                int choice = this.communityChoice;
                                if (!communityName.equals("") && !communityName.equals("")) {
                                    if (communityName.equals("")) {
                                        char[][] args = new char[1][];
                                        switch (choice) {
                                            case 5:
                                                args[0] = text(65848);
                                                break;
                                            case 6:
                                                args[0] = text(65849);
                                                break;
                                            case 7:
                                                args[0] = text(65850);
                                                break;
                                            case 8:
                                                args[0] = text(65851);
                                                break;
                                            case 9:
                                                args[0] = text(65852);
                                                break;
                                            default:
                                                break;
                                        }
                                        beginMenu(46, 15, null, -2, 45, this.softkeyOk, null, headerStyle);
                                        addItem(46, 0, text(65847), args, -1, textStyle);
                                        return finishMenu();
                                    }
                                    beginMenu(46, 15, null, -2, -3, this.softkeyOk, null, headerStyle);
                                    addItem(46, 0, text(65790), null, -1, textStyle);
                                    return finishMenu();
                                }
                                char[][] args = new char[1][];
                                switch (choice) {
                                    case 0:
                                        args[0] = text(65778);
                                        break;
                                    case 1:
                                        args[0] = text(65779);
                                        break;
                                    case 2:
                                        args[0] = text(65780);
                                        break;
                                    case 3:
                                        args[0] = text(65781);
                                        break;
                                    case 4:
                                        args[0] = text(65782);
                                        break;
                                    case 5:
                                        args[0] = text(65783);
                                        break;
                                    case 6:
                                        args[0] = text(65784);
                                        break;
                                    case 7:
                                        args[0] = text(65785);
                                        break;
                                    case 8:
                                        args[0] = text(65786);
                                        break;
                                    case 9:
                                        args[0] = text(65787);
                                        break;
                                    default:
                                        break;
                                }
                                beginMenu(46, 15, null, -2, 45, this.softkeyOk, null, headerStyle);
                                addItem(46, 0, text(65777), args, -1, textStyle);
                                return finishMenu();
                            }
                        case 47:
                            beginMenu(47, 15, null, -2, -3, this.softkeyOk, null, headerStyle);
                            addItem(47, 0, text(65804), null, -1, textStyle);
                            return finishMenu();
                        case 48:
                            beginMenu(48, 15, null, -2, -3, this.softkeyOk, this.softkeyBack, headerStyle);
                            addItem(48, 0, text(65803), null, -1, textStyle);
                            return finishMenu();
                        case 49:
                            {
                                communityName.equals("");
                                beginMenu(49, 8, text(65813), -2, 50, this.softkeyOk, null, headerStyle);
                                if (highScores.entryCount != 0) {
                                    int entryCount = highScores.entryCount;
                                    for (int index = 0; index < entryCount; index++) {
                                        int row = index + 1;
                                        char[] entryName = highScores.entryNames[index].toCharArray();
                                        int entryScore = highScores.entryScores[index];
                                        StringBuffer buffer = new StringBuffer();
                                        buffer.append(index + 1);
                                        buffer.append(text(65769));
                                        buffer.append(" ");
                                        if (entryName.length > 8) {
                                            StringBuffer shortened = new StringBuffer();
                                            shortened.append(entryName, 0, 8);
                                            shortened.append(text(48));
                                            entryName = shortened.toString().toCharArray();
                                        }
                                        buffer.append(entryName);
                                        buffer.append(" ");
                                        buffer.append(text(65768));
                                        buffer.append(" ");
                                        if (0 != 0) {
                                            buffer.append(formatMoney(entryScore, currencySymbol, false));
                                        } else {
                                            buffer.append(entryScore);
                                        }
                                        addItem(49, row, buffer.toString().toCharArray(), null, -1, textStyle);
                                    }
                                } else {
                                    addItem(49, 0, text(65836), null, -1, textStyle);
                                }
                                if (highScores.playerRank != 0) {
                                    char[][] args = {new StringBuffer().append("").append(highScores.playerRank).toString().toCharArray()};
                                    wrappedLines = wrapText(textStyle, text(65808), 208, args);
                                } else {
                                    wrappedLines = wrapText(textStyle, text(65809), 208, null);
                                }
                                return finishMenu();
                            }
                        case 50:
                            if (!communityName.equals("") && !communityName.equals("")) {
                                if (!communityName.equals("")) {
                                    beginMenu(50, 1, text(65793), -2, 4, this.softkeySelect, this.softkeyBack, headerStyle);
                                } else {
                                    beginMenu(50, 1, text(65788), -2, 4, this.softkeySelect, this.softkeyBack, headerStyle);
                                }
                            } else {
                                beginMenu(50, 1, text(65774), -2, 4, this.softkeySelect, this.softkeyBack, headerStyle);
                            }
                            if (!communityName.equals("") && (communityName.equals("") || communityName.equals(""))) {
                                addItem(50, 0, text(65802), null, -1, headerStyle);
                                addItem(50, 2, text(65797), null, -1, headerStyle);
                            } else {
                                addItem(50, 0, text(65802), null, -1, headerStyle);
                                addItem(50, 2, text(65797), null, -1, headerStyle);
                            }
                            if (!communityName.equals("") && !communityName.equals("")) {
                                if (communityName.equals("")) {
                                    addItem(50, 4, text(65834), null, -1, headerStyle);
                                }
                            } else {
                                addItem(50, 4, text(65763), null, -1, headerStyle);
                                if (communityName.equals("")) {
                                    addItem(50, 3, text(65775), null, -1, headerStyle);
                                }
                            }
                            return finishMenu();
                        case 51:
                            if (!communityName.equals("") && !communityName.equals("") && !communityName.equals("")) {
                                return null;
                            }
                            beginMenu(51, 15, null, -2, -3, this.softkeyOk, this.softkeyBack, headerStyle);
                            addItem(51, 0, text(65764), null, -1, textStyle);
                            return finishMenu();
                        case 52:
                            if (!communityName.equals("") && !communityName.equals("") && !communityName.equals("")) {
                                return null;
                            }
                            beginMenu(52, 15, null, -3, 50, this.softkeyOk, this.softkeyBack, headerStyle);
                            addItem(52, 0, text(65835), null, -1, textStyle);
                            return finishMenu();
                        case 53:
                            if (!communityName.equals("") && !communityName.equals("") && !communityName.equals("")) {
                                return null;
                            }
                            beginMenu(53, 15, null, -3, 50, this.softkeyOk, this.softkeyBack, headerStyle);
                            addItem(53, 0, text(65765), null, -1, textStyle);
                            return finishMenu();
                        default:
                            return null;
                    }
                }
                return null;
        }
        return panel;
    }
}
