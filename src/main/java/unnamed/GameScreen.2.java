package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas, reached through the static instance field. Handles state changes and menu
 * input.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
    /**
     * volatile so that a value written by one thread is seen at once by any other thread reading
     * it.
     */
    volatile int frameTick;
    private static byte[] packedBytes;
    private static int[] packedInts;
    private static short[] packedShorts;
    private static int[] lookupTable;
    private static short[] lookupOffsets;
    private static int[] lookupValues;
    private static int[] palette;
    private static int paletteSize;
    public static int[] sharedValues;
    public static GameScreen instance;
    public static boolean started = false;
    public static int stepCounter;
    static boolean staticReady;
    protected boolean needsRedraw;
    protected GameFont trackSprite;
    protected int[][] frameCoords;
    protected int steerSpeed;
    protected int steerAngle;
    protected int[][] carPos;
    private int[] riderStats;
    private GameFont riderSprite;
    private short[] segmentHeights;
    private int[] segmentColors;
    private int selectedOption;
    private StringBuffer textBuffer;
    private int[] segmentLengths;
    private int heatIndex;
    private int returnScreen;
    private int pendingScreen;
    private int cursorX;
    private int cursorY;
    private int lineCount;
    private int lineOffset;
    private int timer;
    private int distance;
    private int[] trackCurves;
    private int[] columnOffsets;
    private byte[] frameSequence;
    private GameFont backgroundSprite;
    private int selectedLevel;
    private int[] levelTimes;
    private boolean autoScroll;
    private int menuTimer;
    private byte[] sceneryTypes;
    private int[] trackHeights;
    private short[] sceneryOffsets;
    private GameFont hudSprite;
    private GameFont[] animations;
    private short[] sceneryX;
    private byte[] sceneryFlags;
    private int bonusCount;
    private short[] carSpeeds;
    private int[] barColors;
    private byte[] carLaps;
    private int[] bannerColors;
    private byte[] byteTable;
    private int[] laneOffsets;
    private GameFont[] cardSprites;
    private GameFont[] carSprites;
    private byte[] flagBytes;
    private int[] angles;
    private short[] frameOffsets;
    private short[] frameCache;
    private int pageIndex;
    private short[] bonusNodes;
    private byte[] roadColumns;
    private int[] weights;
    private int lastLevel;
    private boolean bannerShown;
    private int[] columnCounts;
    private char[] labelOk;
    private char[] labelBack;
    private char[] labelSelect;
    private char[] labelYes;
    private char[] labelNo;
    private char[] labelEdit;
    private char[] labelContinue;
    public char[] hintText;
    public boolean newAccount;
    public char[] softKeyLeft;
    public char[] softKeyRight;
    public int[] highScores;
    public GameFont activeMenu;
    public boolean optionEnabled;
    public int screenId;
    public char[] currentText;
    public int[] charOffsets;
    public short[] itemIds;
    public boolean nameEntered;
    char[] playerName;
    long startTime;
    String serverType;
    boolean communityReady;
    GameFont manager2;
    int menuCount;
    String statusText;
    int[] finishOrder;
    boolean autoMode;
    int savedLevelIndex;
    int savedTrackIndex;
    int lastScore;
    int levelIndex;
    int trackIndex;
    int profileSlot;
    int carCount;
    int[][] carPrevPositions;
    Image backgroundImage;
    GameFont[] menuItems2;
    int mode2;
    GameFont titleSprite;
    GameFont logoSprite;
    GameFont splashSprite;

    /**
     * Size changes are ignored, and no layout is recomputed here.
     */
    public final void sizeChanged(int i1, int i2) {}

    // Frees and prepares resources when the game moves from one state to another.
    private void updateState(int tickDist, int remainder)
    {
        // remainder selects the state being entered, and tickDist is the state being left. Each
        // case either prepares resources, frees data, or forwards to another state through
        // setState2.
        switch (remainder)
        {
            case 1:
                prepareResource(29);
                prepareResource(33);
                prepareResource(1);
                prepareResource(2);
                prepareResource(34);
                prepareResource(31);
                prepareResource(0);
                prepareResource(31);
                prepareResource(30);
                prepareResource(32);
                prepareResource(3);
                prepareResource(4);
                prepareResource(35);
                return;
            case 2:
            case 11:
                if (tickDist == 4 || tickDist == 5 || tickDist == 6)
                {
                    // Coming from state 4, 5 or 6, every per-level array and sprite is dropped so
                    // that memory can be reclaimed. The arrays themselves are nulled, but
                    // frameCoords, carPos and cardSprites are only emptied slot by slot.
                    frameSequence = null;
                    segmentLengths = null;
                    columnOffsets = null;
                    trackCurves = null;
                    trackHeights = null;
                    segmentHeights = null;
                    bonusNodes = null;
                    columnCounts = null;
                    animations = null;
                    segmentColors = null;
                    flagBytes = null;
                    angles = null;
                    frameOffsets = null;
                    frameCache = null;
                    roadColumns = null;
                    weights = null;
                    sceneryTypes = null;
                    menuItems2 = null;
                    carSpeeds = null;
                    carLaps = null;
                    itemIds = null;
                    sceneryOffsets = null;
                    byteTable = null;
                    sceneryFlags = null;
                    sceneryX = null;
                    backgroundSprite = null;
                    levelTimes = null;
                    // Only the first carCount car entries are cleared, so carSprites, carPos and
                    // carPrevPositions must each hold at least carCount slots.
                    for (int index = 0; index < carCount; index++)
                    {
                        carSprites[index] = null;
                        carPos[index] = null;
                        carPrevPositions[index] = null;
                    }
                    // cardSprites must have at least 10 slots, and frameCoords at least 135 slots
                    // for the loop below.
                    for (int index = 0; index < 10; index++)
                    {
                        cardSprites[index] = null;
                    }
                    charOffsets = null;
                    barColors = null;
                    finishOrder = null;
                    laneOffsets = null;
                    bannerColors = null;
                    palette = null;
                    trackSprite = null;
                    riderSprite = null;
                    for (int index = 0; index < 135; index++)
                    {
                        frameCoords[index] = null;
                    }
                    hudSprite = null;
                    resetMenu();
                }
                softKeyLeft = null;
                softKeyRight = null;
                prepareResource(4);
                // State 11 shares the cleanup with state 2 but also prepares resource 36, and
                // returns before the shared break.
                if (remainder == 11)
                {
                    prepareResource(36);
                    return;
                }
                break;
            case 3:
                // From state 2 or 10, go to state 4 with focus on the first menu entry. From state
                // 1, go to state 0 when no profile slot is set (-1), otherwise to state 1. From 7,
                // go to 5, from 8 to 1, and from 9 back to lastLevel. Any other source falls out
                // with no change.
                if (tickDist != 2 && tickDist != 10)
                {
                    if (tickDist != 1)
                    {
                        if (tickDist != 7)
                        {
                            if (tickDist == 8)
                            {
                                setState2(1);
                                return;
                            }
                            if (tickDist == 9)
                            {
                                setState2(lastLevel);
                                return;
                            }
                            break;
                        }
                        setState2(5);
                        return;
                    }
                    if (profileSlot == -1)
                    {
                        setState2(0);
                        return;
                    }
                    setState2(1);
                    return;
                }
                setState2(4);
                setMenuFocus(0, 1);
                return;
            case 4:
                // Only sources 5 and 6 lead on to state 25. State 5 stops the game before the
                // switch.
                if (tickDist != 5 && tickDist != 6)
                {
                    break;
                }
                if (tickDist == 5)
                {
                    stopGame();
                }
                setState2(25);
                return;
            // Entering state 6 also clears the background image and banner flag, then continues
            // into the shared block. There the remainder == 6 check selects its branch.
            case 6:
                backgroundImage = null;
                bannerShown = false;
                // falls through
            case 5:
            case 10:
                if (remainder == 5)
                {
                    // From state 6 the saved state is restored, and from state 4 the stage is
                    // reset to 0. Every source then resumes gameplay.
                    if (tickDist != 6)
                    {
                        if (tickDist == 4)
                        {
                            initStage(0);
                        }
                    }
                    else
                    {
                        restoreState(2);
                    }
                    resumeGameplay();
                    return;
                }
                if (remainder == 6)
                {
                    // Coming from state 4 keeps everything already loaded and only resets the
                    // stage. Any other source unloads the level and empties the GameFont cache and
                    // pool before the resource list is prepared.
                    if (tickDist != 4)
                    {
                        resetMenu();
                        unloadLevel();
                        // Leaving from state 3 also drops the title, logo and splash sprites.
                        if (tickDist == 3)
                        {
                            resetMenu();
                            titleSprite = null;
                            logoSprite = null;
                            splashSprite = null;
                        }
                        GameFont.clearCache();
                        GameFont.clearPool();
                        prepareResource(26);
                        prepareResource(19);
                        prepareResource(21);
                        prepareResource(20);
                        prepareResource(22);
                        prepareResource(6);
                        prepareResource(7);
                        prepareResource(8);
                        prepareResource(9);
                        prepareResource(10);
                        prepareResource(11);
                        prepareResource(12);
                        prepareResource(13);
                        prepareResource(14);
                        prepareResource(15);
                        prepareResource(16);
                        prepareResource(17);
                        prepareResource(18);
                        prepareResource(23);
                        prepareResource(25);
                        prepareResource(24);
                        prepareResource(5);
                    }
                    initStage(0);
                    softKeyLeft = null;
                    softKeyRight = null;
                    return;
                }
                if (remainder == 10)
                {
                    // In autoMode, a pending redraw after state 3 leads to screen 35, and
                    // otherwise to screen 31. Outside autoMode the next state comes from
                    // toKeyCode().
                    if (autoMode)
                    {
                        if (tickDist == 3 && needsRedraw)
                        {
                            setState2(35);
                            return;
                        }
                        setState2(31);
                        return;
                    }
                    setState2(toKeyCode());
                }
                break;
            case 7:
            case 8:
                prepareResource(0);
                prepareResource(4);
                return;
            case 9:
                setState2(2);
                return;
            default:
                break;
        }
    }

    // Runs the action of the selected item of the active menu.
    private void processStateEvents()
    {
        // Nothing runs while key 5 is held and the cursor's state[1] is 3 or 4. In every other
        // case the selected item is acted on.
        if (!isKeyHeld(5) || this.activeMenu.getCursorState()[1] != 3 && this.activeMenu.getCursorState()[1] != 4)
        {
            // The action table is the int array in properties[3], indexed by the cursor's item in
            // getCursorState()[2]. A value of -1 means the screen handles the item below, -4 means
            // the item does nothing, and any other value is the state to switch to.
            int nextState = ((int[]) this.activeMenu.properties[3])[this.activeMenu.getCursorState()[2]];
            if (nextState == -1)
            {
                GameFont menu = this.activeMenu;
                int screen = this.screenId;
                // peekValue selects the handler set: 3 runs the item's action, 4 handles the
                // in-race menu, 9 closes the game, and 10 steps through the results screens.
                int inputState = peekValue();
                if (inputState == 3)
                {
                    int selected = menu.getSelectedIndex();
                    menuSwitch:
                    switch (screen)
                    {
                        case 0:
                            {
                                selectProfile(selected);
                                saveSettings(-1);
                                instance.postEvent(8);
                                return;
                            }
                        case 1:
                            onMenuAction(menu, screen, labelYes);
                            return;
                        case 3:
                            // With a saved game, play resumes in mode2 1 at step 1. Without one,
                            // progress is reset and the main menu is shown.
                            if (hasSavedGame())
                            {
                                mode2 = 1;
                                autoMode = false;
                                stepCounter = 1;
                                instance.postEvent(6);
                                return;
                            }
                            resetProgress();
                            setState2(4);
                            return;
                        case 4:
                            trackIndex = 0;
                            // Item 0 continues from the saved level and track, item 1 starts a
                            // single race, and item 2 starts a new career.
                            if (selected != 0)
                            {
                                if (selected == 2)
                                {
                                    resetCareer();
                                    autoMode = true;
                                    if (hasHint() && !communityReady)
                                    {
                                        // A community user's name is used only when one is
                                        // available and the community option is not active.
                                        // Otherwise the default name RIDER is used.
                                        playerName = getUserName(false);
                                    }
                                    else
                                    {
                                        playerName = "RIDER".toCharArray();
                                    }
                                    setRaceMode(1);
                                    setState2(17);
                                    return;
                                }
                                if (selected == 1)
                                {
                                    autoMode = false;
                                    if (nameEntered)
                                    {
                                        setState2(17);
                                        return;
                                    }
                                    setState2(19);
                                    return;
                                }
                                break;
                            }
                            autoMode = true;
                            levelIndex = savedLevelIndex;
                            trackIndex = savedTrackIndex;
                            // A pending redraw sends the player to screen 35 instead of the track
                            // list.
                            if (needsRedraw)
                            {
                                instance.postEvent(10);
                                setState2(35);
                                break;
                            }
                            setState2(18);
                            return;
                        case 5:
                            if (selected == 0)
                            {
                                setState2(13);
                                return;
                            }
                            break;
                        case 9:
                        case 10:
                        case 11:
                            // The record is advanced only while isRangeBelow is false. Once it
                            // becomes true, the left soft key is cleared so the screen can no
                            // longer be advanced.
                            if (!isRangeBelow())
                            {
                                advanceRecord();
                                if (isRangeBelow())
                                {
                                    softKeyLeft = null;
                                    return;
                                }
                            }
                            break;
                        case 13:
                            {
                                selectProfile(selected);
                                instance.postEvent(7);
                                saveSettings(-1);
                                return;
                            }
                        case 16:
                            if (hasHint())
                            {
                                // With a stored user name, go straight to screen 38. Otherwise the
                                // profile is fetched first, with screens 38 and 43 queued as the
                                // follow-up.
                                if (getUserName(false) != null && getUserName(false).length != 0)
                                {
                                    setState2(38);
                                    return;
                                }
                                queueAction(38, 43);
                                manager2.fetchProfile(this);
                                return;
                            }
                            resetProgress();
                            setState2(3);
                            return;
                        case 17:
                            if (autoMode)
                            {
                                setState2(18);
                                return;
                            }
                            trackIndex = 0;
                            setState2(19);
                            return;
                        case 18:
                            trackIndex = savedTrackIndex;
                            setState2(20);
                            return;
                        case 19:
                            {
                                mode2 = 1;
                                // Math.min(4, 3) is 3 and next is 4. Item 3 sets stepCounter to 1,
                                // item 4 sets it to 2, and any other item leaves it unchanged.
                                // Every item then picks a random level and posts event 6.
                                int min = Math.min(4, 3);
                                int next = min + 1;
                                if (min != menu.getSelectedIndex())
                                {
                                    if (menu.getSelectedIndex() == next)
                                    {
                                        stepCounter = 2;
                                    }
                                }
                                else
                                {
                                    stepCounter = 1;
                                }
                                levelIndex = randomBetween(0, 18);
                                instance.postEvent(6);
                                return;
                            }
                        case 20:
                            {
                                // Math.min(6, 3) is 3 and next is 4. Item 3 gives mode2 1 with
                                // stepCounter 2, and item 4 gives mode2 2 with stepCounter -1. Any
                                // other item keeps both values, and outside autoMode nothing
                                // happens at all.
                                int min = Math.min(6, 3);
                                int next = min + 1;
                                if (autoMode)
                                {
                                    if (menu.getSelectedIndex() != min)
                                    {
                                        if (menu.getSelectedIndex() == next)
                                        {
                                            mode2 = 2;
                                            stepCounter = -1;
                                        }
                                    }
                                    else
                                    {
                                        mode2 = 1;
                                        stepCounter = 2;
                                    }
                                    instance.postEvent(6);
                                    return;
                                }
                                break;
                            }
                        default:
                            if (hasHint())
                            {
                                switch (screen)
                                {
                                    case 38:
                                        communityReady = false;
                                        setState2(3);
                                        return;
                                    case 39:
                                        if (selected == 0)
                                        {
                                            newAccount = true;
                                            setState2(40);
                                            return;
                                        }
                                        setState2(3);
                                        communityReady = true;
                                        return;
                                    case 40:
                                        if (currentText.length > 0)
                                        {
                                            // CNG, SPR and NXT servers need a second field, so
                                            // they go to screen 41 first. Other server types sign
                                            // in with the name alone and pass null as the second
                                            // value.
                                            if (!serverType.equals("CNG") && !serverType.equals("SPR") && !serverType.equals("NXT"))
                                            {
                                                queueAction(40, 40);
                                                manager2.signIn(new String(currentText), null, this);
                                                return;
                                            }
                                            setState2(41);
                                            return;
                                        }
                                        break menuSwitch;
                                    case 41:
                                        // Sign-in is only sent when the second field is non-empty.
                                        // Otherwise the menu switch is left with nothing changed.
                                        if (hintText.length > 0)
                                        {
                                            queueAction(41, 41);
                                            manager2.signIn(new String(currentText), new String(hintText), this);
                                            return;
                                        }
                                        break menuSwitch;
                                    case 42:
                                    case 43:
                                        setState2(3);
                                        return;
                                    case 44:
                                        if (isRangeBelow())
                                        {
                                            setState2(3);
                                            return;
                                        }
                                        break;
                                    case 45:
                                        heatIndex = selected;
                                        queueAction(45, 47);
                                        // The rating is the reverse of the item position. For
                                        // example, item 0 submits 10 and item 3 submits 7.
                                        // heatIndex keeps the raw item index.
                                        manager2.submitRating(10 - selected, null, this);
                                        return;
                                    case 46:
                                    case 47:
                                    case 48:
                                    case 51:
                                    case 52:
                                    case 53:
                                        setState2(50);
                                        return;
                                    case 49:
                                        if (isRangeBelow())
                                        {
                                            setState2(50);
                                            return;
                                        }
                                        break;
                                    case 50:
                                        if (selected != 2)
                                        {
                                            if (selected != 0)
                                            {
                                                // Status is requested only when the server type is
                                                // SPR, CNG or NXT and item 4 is chosen. Item 3 on
                                                // SPR or NXT opens the lobby link, and any other
                                                // item does nothing.
                                                if (!serverType.equals("SPR") && !serverType.equals("CNG") && !serverType.equals("NXT") || selected != 4)
                                                {
                                                    if (!serverType.equals("SPR") && !serverType.equals("NXT") || selected != 3)
                                                    {
                                                        break menuSwitch;
                                                    }
                                                    // The link is the PCS-Game-Lobby-URI application
                                                    // property followed directly by PCS-Game-Main, with
                                                    // no separator added.
                                                    StringBuffer url = new StringBuffer();
                                                    url.append(((MIDlet) GameMidlet.instance).getAppProperty("PCS-Game-Lobby-URI"));
                                                    url.append(((MIDlet) GameMidlet.instance).getAppProperty("PCS-Game-Main"));
                                                    openUrl(url.toString());
                                                    return;
                                                }
                                                queueAction(4, 50);
                                                manager2.requestStatus(this);
                                                return;
                                            }
                                            queueAction(49, 48);
                                            manager2.fetchRanking("", 0, 5, this);
                                            return;
                                        }
                                        setState2(45);
                                        return;
                                    case 55:
                                    case 56:
                                        if (isRangeBelow())
                                        {
                                            instance.postEvent(3);
                                            return;
                                        }
                                        break;
                                    default:
                                        break menuSwitch;
                                }
                                // Inner cases that end in a plain "break" leave only the inner
                                // switch and reach this advanceRecord call, as do 44, 49, 55 and
                                // 56 while isRangeBelow is false. Cases that end in "break
                                // menuSwitch" skip it.
                                advanceRecord();
                                return;
                            }
                            break;
                    }
                }
                else if (inputState != 4)
                {
                    if (inputState == 9)
                    {
                        instance.closeGame();
                        return;
                    }
                    if (inputState == 10)
                    {
                        // Results screens chain 31 → 32 → 34 and 33 → 30. Screen 34 stores the
                        // results before deciding where to go next.
                        switch (screen)
                        {
                            case 30:
                                // A score is submitted online only when hints are enabled, the
                                // community option is off and the service is reachable. SPR and
                                // NXT submit directly, and other servers go to screen 54 first.
                                if (hasHint() && !communityReady && isOnlineAvailable())
                                {
                                    if (serverType != null && (serverType.equals("SPR") || serverType.equals("NXT")))
                                    {
                                        scheduleAction(56, 55);
                                        submitScore(lastScore, null, "", true);
                                        return;
                                    }
                                    setState2(54);
                                    return;
                                }
                                leaveResults();
                                return;
                            case 31:
                                setState2(32);
                                return;
                            case 32:
                                setState2(34);
                                return;
                            case 33:
                                setState2(30);
                                return;
                            case 34:
                                storeResults();
                                if (hasHint() && !communityReady && isOnlineAvailable())
                                {
                                    if (!serverType.equals("SPR") && !serverType.equals("NXT"))
                                    {
                                        setState2(54);
                                        return;
                                    }
                                    scheduleAction(56, 31);
                                    submitScore(lastScore, null, "", true);
                                    return;
                                }
                                if (needsRedraw)
                                {
                                    setState2(35);
                                    return;
                                }
                                instance.postEvent(3);
                                setState2(18);
                                return;
                            case 35:
                                postEvent(3);
                                setState2(4);
                                return;
                            case 36:
                                break;
                            default:
                                if (hasHint())
                                {
                                    switch (screen)
                                    {
                                        case 55:
                                        case 56:
                                            // Records are stepped through until isRangeBelow turns
                                            // true. The player then returns to the career, the
                                            // redraw screen or the results exit, depending on
                                            // autoMode.
                                            if (!isRangeBelow())
                                            {
                                                advanceRecord();
                                                return;
                                            }
                                            if (autoMode)
                                            {
                                                if (needsRedraw)
                                                {
                                                    setState2(35);
                                                    return;
                                                }
                                                continueCareer();
                                                return;
                                            }
                                            leaveResults();
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                }
                else
                {
                    int selected = menu.getSelectedIndex();
                    switch (screen)
                    {
                        case 9:
                        case 10:
                        case 11:
                            if (!isRangeBelow())
                            {
                                advanceRecord();
                                if (isRangeBelow())
                                {
                                    softKeyLeft = null;
                                    return;
                                }
                            }
                            break;
                        case 25:
                            {
                                // Item 4 closes the game and returns to the menu, and item 5 opens
                                // screen 27. Item 11 resets timer, riders and track, then restarts
                                // the race.
                                if (selected != 4)
                                {
                                    if (selected == 5)
                                    {
                                        setState2(27);
                                        return;
                                    }
                                    if (selected == 11)
                                    {
                                        resetTimer();
                                        resetRiders();
                                        resetTrack();
                                        setGameState(2);
                                        setRaceMode(1);
                                        return;
                                    }
                                    break;
                                }
                                instance.closeGame();
                                quitToMenu();
                                return;
                            }
                        default:
                            break;
                    }
                }
            }
            else if (nextState != -4)
            {
                setState2(nextState);
                return;
            }
        }
    }

    // Handles a soft key command given on a menu screen.
    public final void onMenuAction(GameFont menu, int screen, Object command)
    {
        switch (screen)
        {
            case 0:
            case 10:
                // Soft key commands are matched by reference against the label arrays. A command
                // must be the same char[] instance as the label, not just an array holding the
                // same characters.
                if (command == labelBack)
                {
                    setState2(8);
                    return;
                }
                break;
            case 1:
                // Yes turns sound on and No turns it off. Any other command leaves the setting
                // unchanged but still saves.
                if (command != labelYes)
                {
                    if (command == labelNo)
                    {
                        setSound(false);
                    }
                }
                else
                {
                    setSound(true);
                }
                // If saving the settings fails, screen 16 is shown instead of continuing.
                if (saveSettings(-1))
                {
                    if (hasHint())
                    {
                        if (getUserName(false) != null && getUserName(false).length != 0)
                        {
                            setState2(38);
                            return;
                        }
                        queueAction(38, 43);
                        manager2.fetchProfile(this);
                        return;
                    }
                    setState2(3);
                    return;
                }
                setState2(16);
                return;
            case 6:
                break;
            case 7:
                if (command == labelYes)
                {
                    saveSettings(-1);
                    setRaceMode(-1);
                    openUrl(((MIDlet) GameMidlet.instance).getAppProperty("UNITYGAMECATALOGURL"));
                    setState2(4);
                    return;
                }
                break;
            case 12:
                if (command == labelYes)
                {
                    saveSettings(-1);
                    // The profile is cleared before loading only when the community option is off.
                    if (!communityReady)
                    {
                        clearProfile(-1);
                    }
                    loadProfile(false);
                    return;
                }
                break;
            case 14:
                if (command == labelYes)
                {
                    resetCareer();
                    if (hasHint() && !communityReady)
                    {
                        playerName = getUserName(false);
                        setState2(17);
                    }
                    else
                    {
                        playerName = "RIDER".toCharArray();
                    }
                    setRaceMode(1);
                    autoMode = true;
                    setState2(17);
                    return;
                }
                if (command == labelNo)
                {
                    setState2(4);
                    return;
                }
                break;
            case 15:
                if (command != labelOk)
                {
                    if (command != labelEdit)
                    {
                        if (command == labelBack)
                        {
                            // Back leaves playerName as an empty array rather than null.
                            playerName = new char[0];
                            setState2(4);
                            return;
                        }
                        break;
                    }
                    editName();
                    return;
                }
                // OK with empty text stays on the name screen.
                if (currentText.length > 0)
                {
                    playerName = currentText;
                    setState2(17);
                }
                break;
            case 17:
                if (command != labelSelect && command == labelBack)
                {
                    instance.playerName = new char[0];
                    instance.setRaceMode(1);
                    setState2(4);
                    return;
                }
                break;
            case 19:
                if (command == labelBack)
                {
                    setState2(4);
                    return;
                }
                // OK here only rolls a new random level and stays on the same screen.
                if (command == labelOk)
                {
                    levelIndex = randomBetween(0, 18);
                    return;
                }
                break;
            case 20:
                if (command == labelBack)
                {
                    setState2(18);
                    return;
                }
                break;
            default:
                if (hasHint())
                {
                    switch (screen)
                    {
                        case 37:
                            if (command == labelContinue)
                            {
                                // The dialog is closed before returning to the screen it was
                                // opened from.
                                closeDialog();
                                setState2(returnScreen);
                                return;
                            }
                            break;
                        case 38:
                            communityReady = false;
                            setState2(3);
                            return;
                        case 39:
                            if (command == labelSelect)
                            {
                                if (menu.getSelectedIndex() == 0)
                                {
                                    setState2(40);
                                    return;
                                }
                                communityReady = true;
                                setState2(3);
                                return;
                            }
                            break;
                        case 40:
                            if (command == labelSelect)
                            {
                                if (!serverType.equals("CNG") && !serverType.equals("SPR") && !serverType.equals("NXT"))
                                {
                                    queueAction(40, 40);
                                    manager2.signIn(new String(currentText), null, this);
                                    return;
                                }
                                setState2(41);
                                return;
                            }
                            if (command == labelEdit)
                            {
                                editName();
                                return;
                            }
                            if (command == labelBack)
                            {
                                setState2(39);
                                return;
                            }
                            break;
                        case 41:
                            {
                                if (command == labelSelect)
                                {
                                    queueAction(41, 41);
                                    manager2.signIn(new String(currentText), new String(hintText), this);
                                    return;
                                }
                                if (command != labelEdit)
                                {
                                    if (command == labelBack)
                                    {
                                        setState2(40);
                                        return;
                                    }
                                    break;
                                }
                                editPassword();
                                return;
                            }
                        case 45:
                            if (command == labelSelect)
                            {
                                // Same reversal as the menu path: item 0 gives 10 and item 4 gives
                                // 6.
                                int rating = 10 - menu.getSelectedIndex();
                                queueAction(45, 47);
                                manager2.submitRating(rating, null, this);
                                return;
                            }
                            // Any command other than Select leaves the rating screen for screen
                            // 50.
                            setState2(50);
                            return;
                        default:
                            break;
                    }
                }
                break;
        }
    }
}
