package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

/**
 * Full-screen game canvas. Moves the opponent cars and the player's car,
 * counts laps and records the results of a finished race.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    private static short[] savedLaps;
    private static short[][] frameTable;
    private static int[] limitTable;
    private static short[] nameTable;
    private static int lastSteer;
    private static int levelIndex;
    private static int[] counters;
    private static int keyRepeat;
    private static int frameCounter3;
    public static int[] laneSlots;
    public static int[] baseOffsets;
    public static int swipeDirection = 20480;
    static boolean soundEnabled;
    static int frameCounter2;
    protected int[][] positions;
    protected short[] counts;
    protected boolean dirty;
    protected char[][][] textLines;
    protected int cameraX2;
    protected int cameraY;
    protected int cameraZ;
    private short[] levelData;
    private int[] ids;
    private int fontHeight;
    private int[] baseSpeeds;
    private int accelInput;
    private boolean paused;
    private int animState;
    private int[] bulletX;
    private int speedIndex;
    private int gameOverTimer;
    private int gemCount;
    private int bufPos;
    private short[] animFrames;
    private int scrollTarget;
    private int cursor;
    private int colorB;
    private int animPhase;
    private int frameCount;
    private boolean boostActive;
    private int boostTimer;
    private int baseAccel;
    private Vector events;
    private short[] blockData;
    private int keyCode;
    private int attackCooldown;
    private int pickupCount;
    private int bossPhase;
    private int doorCount;
    private int scrollPos;
    private int baseTick;
    private int[] carStates;
    private int levelIndex2;
    private int[] bombY;
    private int firstPlaceCount;
    private int cleanLaps;
    private short[] keyData;
    private int errorWidth;
    public int coins;
    public int bestLap;
    public int colIndex;
    public int dragY;
    public int dragX;
    public int[] carSpeeds;
    public FixedMath[] carSprites;
    public int controlState;
    public boolean ended;
    public int[] cursorX;
    public int[] cursorY;
    public int bestCar;
    public int bossTimer;
    int gameSpeed;
    int carCount;
    int[][] bounds2;
    int[] angles;
    boolean editMode;
    int[] animTimes;
    int raceState;
    int[] bestLaps;
    int[][] lapHistory;
    int gameMode;
    int playerSlotIndex;
    int baseCount;
    int baseScore;
    int clockTicks;

    /**
     * Moves the opponent cars for one frame. While racing, each car follows
     * its own pace target and switches between cruising, overtaking, falling
     * behind and swerving; otherwise the cars catch up with the player.
     */
    protected final void updateRace() {
        // There is nothing to move with a single car or with raceState 0.
        if ((this.carCount <= 1) || (this.raceState == 0)) {
            return;
        }
        int i;
        int j;
        if (this.raceState == 1) {
            for (i = 1; i < this.carCount; i++) {
                FixedMath.copy(this.positions[i], this.bounds2[i]);
            }
            i = findSlot(0, false);
            j = findSlot(this.carCount - 1, true);
            // The pace is 122880 unless the gap between the two cars found by findSlot reaches
            // 2048000; then it follows frameCount.
            int k = 122880;
            if ((i >= 0) && (j >= 0)) {
                if ((this.positions[i][1] - this.positions[j][1]) >= 2048000) {

                    k = frameCount;
                    if (this.counts[0] != 0) {
                        short s = frameTable[(frameTable.length - 1)][3];
                        // l is carCount rounded down to a multiple of the table length. Each row
                        // then covers l/length values of counts[0], and values from l on use the
                        // last row. With 10 cars and 4 rows, l is 8 and each row covers two. When
                        // carCount is below the table length, l is 0, the test fails and the
                        // division is never reached.
                        int l = this.carCount - (this.carCount % frameTable.length);
                        if (this.counts[0] < l) {
                            s = frameTable[(this.counts[0] / (l / frameTable.length))][3];
                        }
                        // Column 3 of the row scales the pace as k*(4+s)/10, so s = 6 keeps k
                        // unchanged and s = 1 halves it.
                        k = k * (4 + s) / 10;
                    }
                }
            }
            keyRepeat = k;

            // frameCounter3 is the shared pace line and moves by keyRepeat each frame. Each
            // opponent aims at it plus its own offset in counters.
            frameCounter3 += keyRepeat * 150 / 1000;
            int l = this.carCount - 1;
            // New target offsets are drawn when levelIndex2 runs out. It loses 150 per frame from
            // 20000, so this happens about every 135 frames.
            if (this.levelIndex2 <= 0) {
                this.levelIndex2 = 20000;
                levelIndex = (2048000 + FixedMath.randomRange(0, 409600));
                // The spread levelIndex is split into l = carCount-1 equal gaps. Cars 1 to 3 get
                // fixed gap counts and later cars use their counts entry, each plus jitter in
                // whole 4096 steps of up to about two gaps. For example, 6 cars and a spread of
                // 2048000 give a gap of 409600, so car 1 targets 1638400 plus up to 200 steps.
                int i1 = levelIndex / l;
                for (int i2 = 1; i2 < 4; i2++) {
                    int i3 = (l - i2) * i1 + (FixedMath.randomRange(0, i1 << 1 >> 12) << 12);
                    this.counters[i2] = i3;
                }

                for (int i2 = 4; i2 < this.carCount; i2++) {
                    int i3 = FixedMath.randomRange(0, i1 << 1 >> 12) << 12;
                    this.counters[i2] = ((l - this.counts[i2]) * i1 + i3);
                }
            } else {
                this.levelIndex2 -= 150;
            }
            if (this.counts[0] > 0) {
                i = this.fontHeight;
                this.fontHeight = findSlot(this.counts[0] - 1, true);
            }
            // cursor tracks the car found for counts[0]+1 and fontHeight the one for counts[0]-1.
            // When counts[0] is carCount-1 there is no car behind and cursor is -1. If cursor
            // differs from the previous value kept in keyCode, animPhase is set to 4.
            if (this.counts[0] < this.carCount - 1) {
                this.keyCode = this.cursor;
                this.cursor = findSlot(this.counts[0] + 1, true);
            } else {
                this.cursor = -1;
            }
            if (this.keyCode != this.cursor) {
                this.animPhase = 4;
            }
            this.pickupCount = 0;
            for (int i1 = 1; i1 < this.carCount; i1++) {
                switch (this.carStates[i1]) {
                case 1: {
                    int i2 = 0;
                    // The car at fontHeight takes attackCooldown percent of the player's speed.
                    // Other cars cruise at the pace within 40960 of their target, drop to 80% of
                    // it when ahead, and accelerate when behind.
                    if (i1 != this.fontHeight) {
                        boolean bool = (frameCounter3
                                + this.counters[i1] - 40960
                                <= this.positions[i1][1])
                                && (this.positions[i1][1] <= frameCounter3
                                + this.counters[i1]
                                + 40960);
                        if (!bool) {
                            if (this.positions[i1][1] >= frameCounter3
                                    + this.counters[i1]) {
                                if (this.positions[i1][1] > frameCounter3
                                        + this.counters[i1]) {
                                    this.carSpeeds[i1] = 80 * keyRepeat / 100;
                                }
                            } else {
                                // Each speed level removes 585/4096, about 14%, of the
                                // acceleration; level 2 leaves 2926 of 4096.
                                int i3 = 4096 - 585 * levelFromTable(this.carSpeeds[i1]);
                                i2 = FixedMath.fixedMul(this.baseSpeeds[i1], i3);
                            }
                        } else {
                            this.carSpeeds[i1] = keyRepeat;
                        }
                    } else {
                        this.carSpeeds[i1] = (this.attackCooldown
                                * this.carSpeeds[0] / 100);
                    }
                    this.carSpeeds[i1] += i2 * 150 / 1000;
                    // No opponent speed ever exceeds its cap in ids.
                    if (this.carSpeeds[i1] > this.ids[i1]) {
                        this.carSpeeds[i1] = this.ids[i1];
                    }
                    this.positions[i1][1] += this.carSpeeds[i1] * 150 / 1000;
                    // A car less than 221184 ahead of the player switches to state 2. A car
                    // between 20480 and 81920 behind switches to state 3.
                    if ((this.positions[i1][1] - this.positions[0][1] < 221184)
                            && (this.positions[i1][1] > this.positions[0][1])) {
                        setSlotState(2, i1);
                    }
                    if ((this.positions[0][1]
                            - this.positions[i1][1] < 81920)
                            && (this.positions[i1][1] < this.positions[0][1]
                            - 20480)) {

                        setSlotState(3, i1);
                    }
                    break;
                }
                case 2: {
                    // pickupCount counts the state-2 cars handled so far this frame. Only the
                    // first four keep accelerating, and the rest lose 8192 before scaling.
                    this.pickupCount += 1;
                    int i2;
                    if (this.pickupCount < 5) {
                        i2 = 4096 - 585 * levelFromTable(this.carSpeeds[i1]);
                        i2 = FixedMath.fixedMul(this.baseSpeeds[i1], i2);
                    } else {
                        i2 = -8192;
                    }
                    this.carSpeeds[i1] += i2 * 150 / 1000;
                    if (this.carSpeeds[i1] > this.ids[i1]) {
                        this.carSpeeds[i1] = this.ids[i1];
                    }
                    // The floor of 20480 keeps a state-2 car from stopping.
                    if (this.carSpeeds[i1] < 20480) {
                        this.carSpeeds[i1] = 20480;
                    }
                    int step = this.carSpeeds[i1] * 150 / 1000;
                    this.positions[i1][1] += step;
                    clampSpeed(i1, 214, true);
                    // Angles ease back to zero by 368 per frame without overshooting.
                    if (this.angles[i1] > 0) {
                        this.angles[i1] -= 368;
                        if (this.angles[i1] < 0) {
                            this.angles[i1] = 0;
                        }
                    } else if (this.angles[i1] < 0) {
                        this.angles[i1] += 368;
                        if (this.angles[i1] > 0) {
                            this.angles[i1] = 0;
                        }
                    }
                    if (this.positions[i1][1]
                            - this.positions[0][1] >= 221184) {
                        setSlotState(1, i1);
                    }
                    if (this.positions[i1][1] < this.positions[0][1]
                            - 20480) {

                        if (i1 == this.keyCode) {
                            this.animPhase = 5;
                        }
                        setSlotState(3, i1);
                    }
                    this.carSprites[i1].setAnimation(scaleBucket(this.angles[i1]),
                            1, 0, true);
                    break;
                }
                case 3: {
                    int step = this.carSpeeds[i1] * 150 / 1000;
                    this.positions[i1][1] += step;
                    if (this.positions[i1][1] >= this.positions[0][1]
                            - 20480) {
                        int i3;
                        // This predicts the player's lateral position the same way updatePlayer
                        // moves it. The speed guard avoids dividing by zero.
                        if (this.carSpeeds[0] > 0) {
                            i3 = 1 + this.frameCount / (this.carSpeeds[0] << 1);
                            i3 = this.positions[0][0] + FixedMath.fixedMul(
                                    i3 * this.cameraZ,
                                    FixedMath.sin(this.angles[0]));
                        } else {
                            i3 = this.positions[0][0];
                        }
                        // The returning car is placed 32768 from that point, toward the other side
                        // of zero.
                        if (i3 > 0) {
                            this.positions[i1][0] = (i3 - 32768);
                        } else {
                            this.positions[i1][0] = (i3 + 32768);
                        }
                        setSlotState(2, i1);
                    }
                    if (this.positions[0][1]
                            - this.positions[i1][1] > 81920) {
                        setSlotState(1, i1);
                    }
                    break;
                }
                case 4: {
                    // State 4 loses 18432 per frame down to 65536 while drifting sideways along
                    // its angle.
                    this.carSpeeds[i1] += -18432;
                    if (this.carSpeeds[i1] < 65536) {
                        this.carSpeeds[i1] = 65536;
                    }
                    int step = this.carSpeeds[i1] * 150 / 1000;
                    this.positions[i1][0] += FixedMath.fixedMul(
                            FixedMath.sin(this.angles[i1]), step);

                    clampSpeed(i1, 214, false);
                    this.positions[i1][1] += step;
                    if (this.positions[i1][1]
                            < this.positions[0][1] - 20480) {

                        setSlotState(3, i1);
                    }
                    this.carSprites[i1].setAnimation(scaleBucket(this.angles[i1]),
                            1, 0, true);
                    break;
                }
                default:
                    break;
                }
            }
            for (int i1 = 1; i1 < this.carCount; i1++) {
                this.carSprites[i1].tick();
            }
        } else {
            for (i = 1; i < this.carCount; i++) {
                // Outside racing, cars ahead of the player gain 6144 per frame (40960*150/1000)
                // and cars behind lose 15360. Speeds stay between 65536 and the ids cap.
                j = this.positions[i][1] > this.positions[0][1] ? 40960 : -102400;
                j = j * 150 / 1000;
                this.carSpeeds[i] += j;
                if (this.carSpeeds[i] < 65536) {
                    this.carSpeeds[i] = 65536;
                }
                if (this.carSpeeds[i] > this.ids[i]) {
                    this.carSpeeds[i] = this.ids[i];
                }
                clampAngle(i, 107);
                j = this.carSpeeds[i] * 150 / 1000;
                this.positions[i][1] += j;
                if (this.positions[i][1] >= this.positions[0][1]) {
                    // Only cars level with or ahead of the player get a new sprite. bulletX at the
                    // current index picks 3 when negative, 6 when positive, else 1.
                    int k = this.bulletX[getCurrentIndex()];
                    int l = 1;
                    if (k < 0) {
                        l = 3;
                    } else if (k > 0) {
                        l = 6;
                    }
                    this.carSprites[i].setAnimation(l, 1, 0, true);
                    this.carSprites[i].tick();
                }
            }
        }
    }

    /**
     * Advances the player's car one frame: speed limit for the current
     * surface, acceleration or braking, steering input and the matching
     * sprite animation.
     */
    private void updatePlayer() {
        // i is the speed limit for the current direction; direction 0 uses frameCount.
        int i = this.frameCount;
        switch (computeDirection()) {
        case 0:
            i = this.frameCount;
            break;
        case 1:
            i = 94208;
            break;
        case 2:
            i = 65536;
            break;
        case 3:
            i = 139264;
            break;
        case 4:
            i = 245760;
            break;
        default:
            break;
        }
        int j = 0;
        int k = 0;
        int steer = 0;
        if (!this.paused && !anyActive(65792)) {
            // Once boostActive is set and soundEnabled is true, acceleration continues with no key
            // held.
            if ((anyActive(32772))
                    || ((soundEnabled) && (this.boostActive))) {

                this.boostActive = true;
                int l = 4096 - 585 * this.speedIndex;
                k = FixedMath.fixedMul(this.baseAccel, l);
            }
        } else {
            // In this branch, a nearly straight car (angle within ±107) during the race sets j =
            // 2, which drives the animState 4 and 5 sequence below.
            if ((this.angles[0] >= -107)
                    && (this.angles[0] <= 107)
                    && (this.raceState == 1)) {

                j = 2;
            }
            if (this.raceState == 1) {
                k = this.accelInput;
            } else if (this.carSpeeds[0] > 65536) {
                // Outside the race the car slows by 40960 before scaling until it reaches 65536,
                // then is held at 65536.
                k = -40960;
            } else {
                this.carSpeeds[0] = 65536;
            }
        }
        int n;
        int i1;
        // sharp turns at speed cost acceleration
        if ((this.carSpeeds[0] > 122880)
                && (((n = this.angles[0] > 0 ? this.angles[0] : -this.angles[0]) > 107)
                && ((i1 = (n - 107) / 214) > 0))) {

            // n and i1 are assigned inside the condition, so they hold values only above speed
            // 122880. i1 is at least 1 here, so animFrames[0] is never used. An angle of 535 gives
            // (535-107)/214 = 2.
            int i2;
            k -= (i2 = animFrames[i1]);
        }
        // Rates are scaled by 150/1000 to a per-frame change, matching the 150 added to timers
        // each frame; 65536 becomes 9830.
        k = k * 150 / 1000;
        // When this frame's change would reach the limit i, the step is replaced. A speed below
        // the limit lands exactly on it, and a speed above it drops by at most brake*150/1000 per
        // frame. For example, limit 65536, speed 100000 and brake -40960 give room -34464 and a
        // step of -6144, so the speed falls gradually.
        if (this.carSpeeds[0] + k >= i) {
            int room = i - this.carSpeeds[0];
            int brake = this.accelInput;
            if (isFinished()) {
                brake = -122880;
            } else {
                boolean bool = false;
                if (computeDirection() == 1) {
                    bool = true;
                }
                if (bool) {
                    brake = -40960;
                } else if (computeDirection() == 3) {
                    brake = -20480;
                }
            }
            k = brake * 150 / 1000;
            if (room >= k) {
                k = room;
            }
        }
        this.carSpeeds[0] += k;
        if (this.carSpeeds[0] < 0) {
            this.carSpeeds[0] = 0;
        }
        // cameraZ is the forward distance per frame, added to positions[0][1] in updateCarPhysics.
        this.cameraZ = (this.carSpeeds[0] * 150 / 1000);
        if (this.carSpeeds[0] > 0) {
            int i2 = this.angles[0] >= 0 ? this.angles[0] : -this.angles[0];
            int i3 = (i2 - 107) / 214;
            boolean bool = false;
            if (anyActive(131088)) {
                bool = true;
            }
            boolean bool2 = false;
            if (anyActive(262208)) {
                bool2 = true;
            }
            steer = (bool ? -1 : 0) + (bool2 ? 1 : 0);
            if (steer != 0) {
                // Steering further outward needs a speed of at least limitTable[i3], while
                // steering back toward zero is always allowed. Java division truncates toward
                // zero, so any absolute angle below 321 gives i3 = 0, and i3 is never negative
                // here.
                if (((i3 >= 0) && (this.carSpeeds[0] >= limitTable[i3])) || (this.angles[0] * steer < 0)) {

                    if (steer * this.angles[0] > 0) {
                        this.boostTimer = 0;
                    }
                    if (steer < 0) {
                        this.angles[0] -= 368;
                    } else {
                        this.angles[0] += 368;
                    }
                    clampAngle(0, 107);
                    if (j == 2) {
                        this.animState = 0;
                        j = 0;
                    }
                }
            } else if (this.boostTimer > 310) {
                // no steering input: straighten the car out
                if (this.angles[0] > 0) {
                    this.angles[0] -= 368;
                    if (this.angles[0] < 0) {
                        this.angles[0] = 0;
                    }
                } else if (this.angles[0] < 0) {
                    this.angles[0] += 368;
                    if (this.angles[0] > 0) {
                        this.angles[0] = 0;
                    }
                }
                setDirection(0);
            } else {
                // Without steering input the car keeps its angle until boostTimer passes 310.
                // After a reset to 0 that takes three frames (150, 300, 450), so straightening
                // starts on the fourth.
                this.boostTimer += 150;
            }
            // Lateral movement grows at low speed by the factor 1 + frameCount/(2*speed). Speed is
            // positive here, so there is no division by zero.
            i2 = 1 + this.frameCount / (this.carSpeeds[0] << 1);
            this.positions[0][0] += FixedMath.fixedMul(i2 * this.cameraZ,
                    FixedMath.sin(this.angles[0]));

        }
        // animPhase 0 becomes 2 once the player's x is within 4096 of the cursor car's x.
        if ((this.animPhase == 0)
                && (this.positions[0][0] > this.positions[this.cursor][0]
                - 4096) && (this.positions[0][0]
                < this.positions[this.cursor][0] + 4096)) {
            this.animPhase = 2;
        }
        switch (j) {
        case 0:
            switch (this.animState) {
            case 0:
                if ((this.carSprites[0].getState()[9] != -1) && (this.carSprites[0].getState()[9] != -1) && (this.carSprites[0].getState()[9] != -1)) {
                    int i2 = scaleBucket(this.angles[0]);
                    this.carSprites[0].setAnimation(i2, 1, 0, true);
                }
                break;
            case 1:
            case 2:
                this.carSprites[0].setAnimation(-1, 0, 0, true);
                setRotation(0);
                this.animState = 0;
                break;
            case 4:
            case 5:
                this.animState = 0;
                break;
            default:
                break;
            }
            break;
        case 1:
            this.angles[0] = 0;
            switch (this.animState) {
            case 0:
                this.carSprites[0].setAnimation(-1, 0, 0, true);
                this.animState = 1;
                break;
            case 1:
                this.carSprites[0].setAnimation(-1, 1, 0, false);
                this.animState = 2;
                break;
            case 2:
                if (this.carSpeeds[0] > 94208) {
                    setRotation(3686);
                }
                break;
            default:
                break;
            }
            break;
        case 2:
            this.angles[0] = 0;
            switch (this.animState) {
            case 0:
                this.animState = 4;
                break;
            case 4:
                this.carSprites[0].setAnimation(9, 1, 0, false);
                this.animState = 5;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        if ((this.carStates[0] == 3) && (steer != 0)) {
            i1 = this.angles[0] > 0 ? 1 : -1;
            // The direction is the angle's sign plus angle/357, in steps of 16384: angle 368 gives
            // 32768 and angle -200 gives -16384.
            setDirection((i1 + this.angles[0] / 357) * 16384);
        }
        this.carSprites[0].tick();
    }

    /**
     * Runs the player's car state for one frame, updates the camera sway
     * and checks whether a lap line was crossed; dt is the current race time.
     */
    protected final void updateCarPhysics(int dt) {
        if (this.raceState == 0) {
            return;
        }

        int i;
        int j;
        // This is the player's position before this frame's move, saved as updateRace saves the
        // opponents'.
        this.bounds2[0][0] = this.positions[0][0];
        this.bounds2[0][1] = this.positions[0][1];
        int state = this.carStates[0];
        switch (state) {
        case 1:
            j = 0;
            if ((anyActive(65792))) {
                j = this.accelInput;
            } else if ((anyActive(32772))
                    || ((soundEnabled) && (this.boostActive))) {

                this.boostActive = true;
                j = this.baseAccel;
                i = 585 * this.speedIndex;
                j -= FixedMath.fixedMul(this.baseAccel, i);
            } else if ((anyActive(16416))) {
                this.boostActive = true;
                j = this.baseAccel;
            }
            this.carSpeeds[0] += j * 150 / 1000;
            if (this.carSpeeds[0] < 0) {
                this.carSpeeds[0] = 0;
            }
            this.cameraZ = (this.carSpeeds[0] * 150 / 1000);
            if (this.carSpeeds[0] > 0) {
                setPhase(2);
            }
            this.carSprites[0].tick();
            break;
        case 6:
            this.carSpeeds[0] -= 6144;
            if (this.carSpeeds[0] < 65536) {
                this.carSpeeds[0] = 65536;
            }
            this.cameraZ = (this.carSpeeds[0] * 150 / 1000);
            FixedMath carSprite = carSprites[0];
            int[] ai = carSprite.getState();
            // i is one less than the frame-data entry for sequence ai[9]. The branch runs once
            // ai[11] equals it.
            i = carSprite.getFrameData()[(FixedMath.frameOffset(carSprite.getFrameData()))
                    + (ai[9] << 1) + 1] - 1;
            boolean bool = ai[11] == i;
            if (bool) {
                int i2 = 1;
                // paused keeps updatePlayer from taking the acceleration branch.
                this.paused = true;
                this.carSprites[0].setAnimation(1, i2, 0, false);
                i = this.estimateCost(this.cameraZ);
                if (i != 0) {
                    if (this.carSpeeds[0] == 0) {
                        setPhase(1);
                    } else {
                        setPhase(4);
                    }
                } else {
                    setSpeed(0);
                    this.scrollPos = 0;
                    setPhase(3);
                }
            }
            this.carSprites[0].tick();
            break;
        case 5:
            // bufPos gains 150 per frame, so the reset comes after 21 frames (3150).
            this.bufPos += 150;
            if (this.bufPos > 3000) {
                this.positions[0][0] = 0;
                reset();
                setPhase(1);
            }
            if (carSprites[0].getFlags()[2]) {
                this.carSprites[0].setAnimation(1, 0, 0, true);
            }
            // cameraZ shrinks to 3276/4096, about 80%, each frame.
            this.cameraZ = FixedMath.fixedMul(this.cameraZ, 3276);
            this.carSprites[0].tick();
            break;
        case 3:
            updatePlayer();
            if (this.raceState == 1) {
                i = estimateCost(this.cameraZ);
                this.positions[0][0] -= i;
                if (i == 0) {
                    if (this.carSpeeds[0] == 0) {
                        setPhase(1);
                    }
                } else {
                    adjustOffset(i);
                    setPhase(4);
                }
            }
            break;
        case 4:
            updatePlayer();
            i = estimateCost(this.cameraZ);
            int i2 = getCurrentIndex();
            if (i2 != this.doorCount) {
                this.doorCount = i2;
                this.baseTick = ((GameCanvas) MidletRef.canvas).bossTimer;
            }
            int k = 307200;
            this.scrollPos = this.scrollTarget;
            // Speed, capped at 307200, picks a nameTable entry in buckets of width m, offset by
            // half a bucket. With 10 entries m is 30720: speed 100000 gives (100000-15360)/30720 =
            // 2, and the cap gives 9, the last entry.
            int m = k / nameTable.length, m2 = m / 2;
            if (this.carSpeeds[0] < k) {
                k = this.carSpeeds[0];
            }
            int i1;
            if (k >= m) {
                i1 = (k - m2) / m;
            } else {
                i1 = 0;
            }
            int s = nameTable[i1];
            i1 = this.scrollPos < 0 ? -1 : 1;
            // sin(scrollPos) scales the drift s by up to ±1 in 4096 units, and the sign of
            // scrollPos sets its direction.
            s = (s + (i1 * s * FixedMath.sin(this.scrollPos) >> 12)) * i1;
            i2 = ((GameCanvas) MidletRef.canvas).bossTimer - this.baseTick;
            if (i2 > 1500) {
                i2 = 1500;
            }
            // The drift ramps in over 1500 units of bossTimer after the current index changes, so
            // 750 gives half.
            i1 = s * i2 / 1500;
            if (this.carSpeeds[0] > 0) {
                this.positions[0][0] += -i - i1;
            }
            if (this.lastSteer != i) {
                // adjustOffset runs only when the value changes sign, not on every change.
                if (this.lastSteer * i < 0) {
                    adjustOffset(i);
                }
                this.lastSteer = i;
            }
            if (i != 0) {
                if (this.carSpeeds[0] == 0) {
                    setPhase(1);
                }
            } else {
                setSpeed(0);
                this.scrollPos = 0;
                setPhase(3);
            }
            break;
        default:
            break;
        }
        if ((this.carStates[0] != 5)
                && (this.raceState == 1)) {
            i = 0;
            switch (computeDirection()) {
            case 1:
                if (this.cameraX2 != 2) {
                    this.cameraX2 = 2;
                }
                i = 204;
                break;
            case 2:
                if (this.cameraX2 != 1) {
                    this.cameraX2 = 1;
                }
                i = 204;
                break;
            case 3:
                this.cameraX2 = 0;
                i = 204;
                break;
            case 4:
                this.cameraX2 = 0;
                i = 204;
                break;
            default:
                this.cameraX2 = 0;
            }
            if (this.carSpeeds[0] == 0) {
                i = 0;
            }
            // The camera sway alternates. Below 136 in size it is set to 204; at 136 or beyond it
            // flips sign at 3276/4096, giving roughly 204, -163, 130, then 204 again.
            if (i != 0) {
                if ((this.cameraY <= -136) || (this.cameraY >= 136)) {
                    this.cameraY = FixedMath.fixedMul(this.cameraY, -3276);
                } else {
                    this.cameraY = i;
                }
            } else {
                this.cameraY = 0;
            }
            if ((this.carSpeeds[0] == 0) && (this.cameraX2 != 0)) {
                this.cameraX2 = 0;
            }
            if (isFinished()) {
                // bossPhase gains 150 per frame while isFinished holds and restarts at 0
                // otherwise. After 6 frames (900), a car faster than 153600 enters phase 5.
                this.bossPhase += 150;
                if (this.bossPhase > 800) {
                    if (this.carSpeeds[0] > 153600) {
                        setPhase(5);
                        this.carSprites[0].tick();
                    }
                }
            } else {
                this.bossPhase = 0;
            }
        }
        // The lateral position stays within ±49152.
        if (this.positions[0][0] > 49152) {
            this.positions[0][0] = 49152;
        } else if (this.positions[0][0] < -49152) {
            this.positions[0][0] = -49152;
        }
        if (state != 0) {
            this.speedIndex = levelFromTable(this.carSpeeds[0]);
        }
        i = this.positions[0][1];
        this.positions[0][1] += this.cameraZ;
        // crossed the next lap line
        if ((i <= (this.coins + 2) * this.gemCount) && (this.positions[0][1] > (this.coins + 2) * this.gemCount)) {

            // A crossing with coins negative only advances the count. gameMode 1 keeps the best
            // split since the previous crossing (dragY), and other modes keep the best total time.
            // A bestLap of 0 means none yet.
            if (this.coins >= 0) {
                j = this.bestLap;
                this.colIndex = this.bestLap;
                if (this.bestLap != 0) {
                    if (this.gameMode != 1) {
                        this.bestLap = Math.min(this.bestLap, dt);
                    } else {
                        this.bestLap = Math.min(this.bestLap, dt - this.dragY);
                    }
                } else {
                    this.bestLap = dt;
                }
                this.dragY = dt;


                // A better or first time adds 75 to gameSpeed. In gameMode 2 only a time under
                // baseOffsets[0] sets redraw flag 1; other modes set it and copy bombY into
                // lapHistory.
                if ((j > this.bestLap)
                        || ((j == 0)
                        && (this.bestLap != 0))) {

                    if (this.gameMode != 2) {
                        flagRedraw(1);
                        for (int i2 = 0; i2 < 4; i2++) {
                            this.lapHistory[this.clockTicks][i2] = this.bombY[i2];
                        }
                    } else {
                        if (this.bestLap < baseOffsets[0]) {
                            flagRedraw(1);
                        }
                    }
                    this.gameSpeed += 75;
                }
            }
            this.coins += 1;
            if (this.coins == 1) {
                // After the first crossing every opponent takes baseAccel as its acceleration.
                for (int i2 = 1; i2 < this.carCount; i2++) {
                    this.baseSpeeds[i2] = this.baseAccel;
                }
            }
            if (this.coins > 0) {
                onEvent(6, 0, 0);
            }
            if (this.gameMode != 1) {
                if (this.coins > 0) {
                    flagRedraw(16);
                    setLabel(getCharString(131282), 4000, new char[][]{ Integer.toString(currentLevel() + 1).toCharArray(), Integer.toString(10).toCharArray() }, 0);
                }
                this.baseScore = 0;
                // Outside gameMode 1, an ended race moves to state 12 and raceState 3.
                if (this.ended) {
                    advanceState(12);
                    this.raceState = 3;
                }
            }
        }
    }

    /**
     * Records the results of a finished race: points per car, win counts and
     * best lap times, then saves and moves on to the next screen.
     */
    protected void recordLapStats() {
        stopMusic();
        if ((this.editMode) && (this.gameMode == 1)) {
            buildSortedIndex(true);
            // For each i from 0 to 9, keyData[i] is added to a car's levelData entry. The player's
            // entry is playerSlotIndex, and the others are found through laneSlots.
            for (int i = 0; i < 10; i++) {
                int j = findSlot(i, false);
                if (j == -1) {
                    j = findBoardSlot(i);
                }
                int k = i != this.counts[0] ? laneSlots[j] : this.playerSlotIndex;
                this.levelData[k] = ((short) (this.levelData[k] + this.keyData[i]));
            }
            this.dirty = true;
            // The first three results are not copied to blockData; from the fourth on, the first
            // 18 levelData entries are.
            if (this.baseCount < 3) {
                this.dirty = false;
                this.baseCount += 1;
            }
            if (this.dirty) {
                this.blockData = new short[18];
                if (indexOfCurrentChoice() == 0) {
                    this.cleanLaps += 1;
                }
                java.lang.System.arraycopy(this.levelData, 0, this.blockData, 0, 18);
            }
        }
        if ((this.gameMode == 1) && (this.counts[0] == 0)) {
            this.cursorX[this.clockTicks] += 1;
            this.errorWidth += 1;
        }
        if ((this.gameMode == 2) && (currentLevel() == 0)) {
            this.cursorY[this.clockTicks] += 1;
            this.firstPlaceCount += 1;
        }
        if (this.gameMode == 2) {
            this.bestCar = this.clockTicks;
        }
        // 0 marks an unset best time, so any time replaces it; otherwise only a lower time does.
        if ((this.gameMode == 1) && ((this.animTimes[this.clockTicks] > this.bestLap) || (this.animTimes[this.clockTicks] == 0))) {
            this.animTimes[this.clockTicks] = this.bestLap;
        }
        if ((this.gameMode == 2) && ((this.bestLaps[this.clockTicks] > this.bestLap) || (this.bestLaps[this.clockTicks] == 0))) {
            this.bestLaps[this.clockTicks] = this.bestLap;
        }
        // Progress is saved before the next screen: gameMode 1 goes to 11 and gameMode 2 to 2.
        saveProgress(1);
        if (this.gameMode == 1) {
            pushHistory(11);
            return;
        }
        if (this.gameMode == 2) {
            pushHistory(2);
        }
    }
}
