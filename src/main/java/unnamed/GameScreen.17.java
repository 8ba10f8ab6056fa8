package unnamed;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;

// Player car physics, state changes and particle spawning of the game canvas.
public final class GameScreen extends GameCanvas implements Runnable {
    volatile int busy;
    public static final short[] SPEED_TABLE;
    protected static short[] thresholds;
    protected static boolean charging;
    protected static int energy;
    private static byte[] resourceData;
    private static int[] startPositions;
    private static int[] indexTable;
    private static short[] gearRatios;
    private static int lastPull;
    public static Random random;
    public static int[] sharedValues;
    public static GameScreen instance;
    public static boolean active = false;
    public static int[] bestTimes;
    public static int bestDistance;
    public static int textTop = 20480;
    static boolean soundEnabled;
    protected int[] firstTable;
    protected int[] secondTable;
    protected short[] cursor;
    protected TileSheet currentMenu;
    protected int[][] frameCoords;
    protected int cameraX;
    protected int steerSpeed;
    protected boolean crashed2;
    protected int[][] carPos;
    protected int nitroTimer;
    protected int currentMode;
    private long startTime;
    private TileSheet player;
    private int counter;
    private char[][] lines;
    private char[][] wrappedLines;
    private boolean idle;
    private StringBuffer textBuffer;
    private int[] tempValues;
    private int selection;
    private Vector commandQueue;
    private int frameCount;
    private int keyState;
    private Vector pendingEvents;
    private int numDead;
    private int pendingValue;
    private int scrollValue;
    private int segmentLength;
    private int zoneValue;
    private boolean crashed;
    private int[] columnOffsets;
    private int maxDelay;
    private byte[] frameSequence;
    private int animBase;
    private short[] accelCurve;
    private int lastTrack;
    private int objCount;
    private int lastOffset;
    private int backMax;
    private int airTime;
    private int boostTimer2;
    private int[] laneScores;
    private int bestSprite;
    private int aiState;
    private int backTimer;
    private int[] weights;
    private int dropOffset;
    private int[] carAccel;
    private int labelIndex;
    private int boardY;
    private int[] gradientColors;
    private int[] partData;
    private int idleAnim;
    private int focusIndex3;
    private int levelUp;
    private int gSpeed;
    private int boostActive;
    private int bossPhase;
    private int baseSpeed2;
    private int maxSpeed;
    private int trackOffset;
    public int game;
    public int[] heights;
    public byte[] bytes;
    public int levelIndex;
    public boolean ready;
    public int[] laneOffsets;
    public int[] checkpointLanes;
    public boolean gameOver;
    public int bonusOffset;
    public int bestLapTime;
    public int chosenLane;
    String title;
    TileSheet overlay;
    int[] angles;
    short[] shortData;
    int activeIndex;
    int carCount;
    int[][] carPrevPositions;
    int activeRow;
    int mode2;
    int[] baseCosts;
    int[][] bonusTable3;
    int driftMode;
    int currentLevel;
    int tickCount;

    // Advances speed, steering, nitro and animation of the player's car by one tick.
    private void stepPhysics() {

        int maxSpeed = this.maxSpeed;

        switch (computeDirection()) {
            case 0:
                maxSpeed = this.maxSpeed;
                break;
            case 1:
                maxSpeed = 94208;
                break;
            case 2:
                maxSpeed = 65536;
                break;
            case 3:
                maxSpeed = 139264;
                break;
            case 4:
                maxSpeed = 245760;
                break;
            default:
                break;
        }

        int acceleration = 0;
        int laneAnimation = 2;
        int steer = 0;
        int action = 0;
        if (crashed || hitsMask(65792)) {
            if (angles[0] >= -107 && angles[0] <= 107 && driftMode == 1)
                action = 2;

            if (driftMode == 1)
                acceleration = this.dropOffset;
            else if (laneOffsets[0] <= 65536) {
                laneOffsets[0] = 65536;
                acceleration = 0;
            } else
                acceleration = -40960;
        } else {
            if (hitsMask(32772) || (soundEnabled && idle)) {
                idle = true;
                int factor = 4096 - 585 * gSpeed;
                acceleration = fixedMul(baseSpeed2, factor);
            }
        }
        backTimer += 143;

        if (boostActive == 1) {
            boostTimer2 += 143;
            if (boostTimer2 > 4000) {
                boostTimer2 = 4000;
                boostActive = 0;
            }
        }
        // Energy regains 4 (6 while boostActive is 1) once more than 1000 ms have gathered, i.e.
        // every 7 ticks (7*143 = 1001). The check comes before the add, so energy can end above
        // 100.
        if (backTimer > 1000 && energy < 100) {
            energy += boostActive == 1 ? 6 : 4;
            backTimer = 0;
        }
        if (hitsMask(16416) && energy > 0 && player.getState()[9] != -1 && angles[0] >= -107 && angles[0] <= 107) {
            // True only on the first tick of a nitro burst, because nitroTimer is zeroed whenever
            // nitro is not held.
            charging = nitroTimer == 0;
            nitroTimer += 143;
            if (energy > 0) energy -= 5;

            int power;
            // Nitro power ramps in over the first 1000 ms, e.g. 49152*143/1000 = 7028 on the first
            // tick, and reaches the full 49152 on the seventh.
            if (nitroTimer <= 1000) power = 49152 * nitroTimer / 1000;
            else power = 49152;
            // This overrides an action of 2 set above, so nitro takes precedence over that
            // sequence.
            action = 1;
            idle = true;
            acceleration += power;

        } else {
            charging = false;
            nitroTimer = 0;
        }
        if (laneOffsets[0] > 122880) {
            int absAngle = angles[0] > 0 ? angles[0] : -angles[0];
            if (absAngle > 107) {
                // Above 122880, large angles brake. The band is (|angle|-107)/214, and only bands
                // from 1 up apply, e.g. |angle| 535 gives accelCurve[2].
                int breakRatio = (absAngle - 107) / 214;
                if (breakRatio > 0) acceleration -= accelCurve[breakRatio];
            }
        }
        // Converts a per-second rate into one 143 ms tick, e.g. an acceleration of 40960 gives
        // 40960*143/1000 = 5857.
        int delta = acceleration * 143 / 1000;
        // If this tick would reach or pass the speed cap, a deceleration is used instead. With a
        // negative deceleration, delta is limited to the gap to the cap. Example: cap 94208, speed
        // 100000, deceleration -40960 gives delta -5857, but the gap is -5792, so the speed lands
        // exactly on the cap.
        if (laneOffsets[0] + delta >= maxSpeed) {
            int remaining = maxSpeed - laneOffsets[0];
            int deceleration = this.dropOffset;
            if (!isFinished()) {
                if (computeDirection() == 1)
                    deceleration = -40960;
                else if (computeDirection() == 3)
                    deceleration = -20480;
            } else
                deceleration = -122880;
            delta = deceleration * 143 / 1000;
            if (remaining >= delta)
                delta = remaining;
        }
        laneOffsets[0] += delta;
        if (laneOffsets[0] < 0) laneOffsets[0] = 0;
        steerSpeed = laneOffsets[0] * 143 / 1000;

        if (laneOffsets[0] > 0) {
            int absAngle = angles[0] >= 0 ? angles[0] : -angles[0];
            int slot = (absAngle - 107) / 214;
            steer = (!hitsMask(131088) ? 0 : -1) + (hitsMask(262208) ? 1 : 0);
            if (steer != 0) {
                // Turning further out is allowed only when speed reaches indexTable's threshold
                // for the current angle band. Turning back towards zero is always allowed.
                if (slot >= 0 && laneOffsets[0] >= indexTable[slot] || angles[0] * steer < 0) {
                    // backMax counts the time since the last outward turn. After more than 310 ms
                    // with no steer input (three ticks), the angle returns by 351 per tick and
                    // stops at zero.
                    if (steer * angles[0] > 0) backMax = 0;
                    if (steer < 0) angles[0] -= 351;
                    else angles[0] += 351;
                    clampAngle(0, 107);
                    // Steering cancels the action 2 sequence.
                    if (action == 2) {
                        maxDelay = 0;
                        action = 0;
                    }
                }
            } else if (backMax > 310) {
                if (angles[0] > 0) {
                    angles[0] -= 351;
                    if (angles[0] < 0) angles[0] = 0;
                } else if (angles[0] < 0) {
                    angles[0] += 351;
                    if (angles[0] > 0) angles[0] = 0;
                }
                setPauseState(0);
            } else backMax += 143;
            // The enclosing check keeps the speed above zero, so this never divides by zero. The
            // multiplier grows as speed falls; it uses the field maxSpeed, not the local cap.
            int sampleCount = 1 + this.maxSpeed / (laneOffsets[0] << 1);
            carPos[0][0] += fixedMul(sampleCount * steerSpeed, cosApprox(angles[0]));
        }
        // Switches aiState to 2 once the player is within 4096 sideways of car bestSprite.
        if (aiState == 0 && carPos[0][0] > carPos[bestSprite][0] - 4096 && carPos[0][0] < carPos[bestSprite][0] + 4096) {
            aiState = 2;
        }
        switch (action) {
            case 0:
                // maxDelay is the animation phase: 0 idle, 1 and 2 the nitro sequence, 4 and 5 the
                // action 2 sequence. Leaving a phase plays its closing animation and goes back to
                // 0.
                switch (maxDelay) {
                    case 0:
                        if (player.getState()[9] != 21 && player.getState()[9] != -1 && player.getState()[9] != 1) {
                            laneAnimation = laneFromAngle(angles[0]);
                            // Animations 17 and 18 are kept unless the new lane animation is off
                            // centre.
                            if ((player.getState()[9] == 17 || player.getState()[9] == 18) && laneAnimation != 2
                                    || player.getState()[9] != 18 && player.getState()[9] != 17)
                                player.setAnimation(laneAnimation, 1, 0, true);

                            if (weights[0] != 4 && laneAnimation == 2 && player.getState()[9] != 18 && player.getState()[9] != 17) {
                                // Picks 18 or 17 by which side the player is on, when the player
                                // is up to 4096 ahead of a slower car.
                                for (int car = 1; car < carCount; car++)
                                    if (carPos[0][1] >= carPos[car][1] && carPos[0][1] - 4096 <= carPos[car][1] && laneOffsets[0] > laneOffsets[car]) {
                                        if (carPos[0][0] < carPos[car][0]) {
                                            player.setAnimation(18, 0, 0, true);
                                        } else
                                            player.setAnimation(17, 0, 0, true);
                                    }
                            }
                        }
                        break;
                    case 1:
                    case 2:
                        player.setAnimation(21, 0, 0, true);
                        setSwipeOffset(0);
                        maxDelay = 0;
                        break;
                    case 4:
                    case 5:
                        player.setAnimation(16, 0, 0, true);
                        maxDelay = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                angles[0] = 0;
                switch (maxDelay) {
                    case 0:
                        player.setAnimation(19, 0, 0, true);
                        maxDelay = 1;
                        break;
                    case 1:
                        player.setAnimation(20, 1, 0, false);
                        maxDelay = 2;
                        break;
                    case 2:
                        if (laneOffsets[0] > 94208)
                            setSwipeOffset(3686);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                angles[0] = 0;
                switch (maxDelay) {
                    case 0:
                        player.setAnimation(14, 0, 0, true);
                        maxDelay = 4;
                        break;
                    case 4:
                        player.setAnimation(15, 1, 0, false);
                        maxDelay = 5;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        player.update();
        if (player.getState()[9] == 21 | player.getState()[9] == 1 | player.getState()[9] == 16
                | (player.getState()[9] == 18 || player.getState()[9] == 17)) {
            if (player.getState()[9] != 18 && player.getState()[9] != 17)
                angles[0] = 0;

            levelUp = computeDelay(0);
            if (player.getFlags()[2]) player.setAnimation(laneAnimation, 1, 0, true);

        } else levelUp = computeDelay(angles[0]);
        if (weights[0] == 3 && steer != 0) {
            // Example: angle 351 gives 16384*(1+1) = 32768, and -351 gives -32768.
            setPauseState(16384 * (angles[0] / 214 + (angles[0] > 0 ? 1 : -1)));
        }
        player.update();
    }

    /**
     * Runs one tick of the player's state machine, then the camera, bounds and segment-line
     * checks. The previous position is saved first, before anything moves the car.
     */
    protected final void updateGame(int t) {
        if (driftMode != 0) {
            carPrevPositions[0][0] = carPos[0][0];
            carPrevPositions[0][1] = carPos[0][1];
            int previousState = weights[0];
            switch (previousState) {
                case 1: {
                    int acceleration = 0;
                    if (hitsMask(65792))
                        acceleration = dropOffset;
                    else if (hitsMask(32772) || (soundEnabled && idle)) {
                        idle = true;
                        acceleration = baseSpeed2 - fixedMul(baseSpeed2, 585 * gSpeed);
                    } else if (hitsMask(16416)) {
                        idle = true;
                        acceleration = baseSpeed2;
                    }
                    int delta = acceleration * 143 / 1000;
                    laneOffsets[0] += delta;
                    if (laneOffsets[0] < 0) laneOffsets[0] = 0;
                    steerSpeed = laneOffsets[0] * 143 / 1000;
                    if (laneOffsets[0] > 0) setState(2);
                    levelUp = computeDelay(angles[0]);
                    this.player.update();
                    break;
                }
                case 3:
                    stepPhysics();
                    if (driftMode == 1) {
                        int delayAngle = readHistoryValue(steerSpeed);
                        carPos[0][0] -= delayAngle;
                        if (delayAngle != 0) {
                            steerTowards(delayAngle);
                            setState(4);
                        } else {
                            if (laneOffsets[0] == 0) setState(1);
                        }
                    }
                    break;
                case 4: {
                    stepPhysics();
                    int delayAngle = readHistoryValue(steerSpeed);
                    int offsetOnMap = currentTileIndex();
                    if (offsetOnMap != lastTrack) {
                        lastTrack = offsetOnMap;
                        trackOffset = ((GameScreen) AppHolder.canvas).game;
                    }
                    bossPhase = lastOffset;
                    int segmentSize = 307200 / gearRatios.length;
                    int cappedSpeed = 307200;
                    int halfSegment = segmentSize / 2;
                    if (laneOffsets[0] < 307200) cappedSpeed = laneOffsets[0];
                    // Picks the nearest gearRatios entry for the speed. Because speed is capped at
                    // 307200, the index never exceeds length-1. Example with 4 ratios: size 76800,
                    // speed 150000 gives (150000-38400)/76800 = 1.
                    int segment = cappedSpeed >= segmentSize ? (cappedSpeed - halfSegment) / segmentSize : 0;
                    short ratio = gearRatios[segment];
                    int sign = bossPhase < 0 ? -1 : 1;
                    int bSpeed = (ratio + (sign * ratio * cosApprox(bossPhase) >> 12)) * sign;
                    // The pull ramps in linearly over 1430 ms (ten ticks) after the tile changes,
                    // because trackOffset is reset only at a tile change.
                    int elapsedTime = ((GameScreen) AppHolder.canvas).game - trackOffset;
                    if (elapsedTime > 1430) elapsedTime = 1430;
                    int speedEffect = bSpeed * elapsedTime / 1430;
                    if (laneOffsets[0] > 0)
                        carPos[0][0] += 0 - delayAngle - speedEffect;
                    // steerTowards runs only when the pull changes sign, not on every change in
                    // size.
                    if (lastPull != delayAngle) {
                        if (lastPull * delayAngle < 0) {
                            steerTowards(delayAngle);
                        }
                        lastPull = delayAngle;
                    }
                    if (delayAngle != 0) {
                        if (laneOffsets[0] == 0) setState(1);
                    } else {
                        setScrollDirection(0);
                        bossPhase = 0;
                        setState(3);
                    }
                    break;
                }
                case 5:
                    if ((this.player.getState()[9] == idleAnim || this.player.getState()[9] == animBase) && this.player.getFlags()[2]) {
                        carPos[0][0] = 0;
                        resetGame();
                        setState(1);
                    }
                    steerSpeed = fixedMul(steerSpeed, 3276);
                    this.player.update();
                    break;
                case 6: {
                    // Slows by the same 5857 per tick as a deceleration of 40960 per second, down
                    // to 65536.
                    laneOffsets[0] -= 5857;
                    if (laneOffsets[0] < 65536) laneOffsets[0] = 65536;
                    steerSpeed = laneOffsets[0] * 143 / 1000;
                    TileSheet e = this.player;
                    int[] state = e.getState();
                    short[] data = e.getData();
                    // the current animation has reached its last frame
                    if (data[TileSheet.dataOffset(data) + (state[9] << 1) + 1] - 1 == state[11]) {
                        crashed = true;
                        this.player.setAnimation(2, 1, 0, false);
                        if (readHistoryValue(steerSpeed) != 0) {
                            if (laneOffsets[0] != 0) setState(4);
                            else setState(1);
                        } else {
                            setScrollDirection(0);
                            bossPhase = 0;
                            setState(3);
                        }
                    }
                    this.player.update();
                    break;
                }
                default:
                    break;
            }
            if (weights[0] != 5 && driftMode == 1) {
                int angle = 0;
                switch (computeDirection()) {
                    case 1:
                        angle = 204;
                        if (currentMode != 2) {
                            currentMode = 2;
                            currentMenu.setAnimation(1, 1, 0, true);
                        }
                        break;
                    case 2:
                        angle = 204;
                        if (currentMode != 1) {
                            currentMode = 1;
                            currentMenu.setAnimation(0, 1, 0, true);
                        }
                        break;
                    case 3:
                        angle = 204;
                        currentMode = 0;
                        break;
                    case 4:
                        angle = 204;
                        currentMode = 0;
                        break;
                    default:
                        currentMode = 0;
                        break;
                }
                if (laneOffsets[0] == 0)
                    angle = 0;
                if (angle != 0) {
                    if (cameraX > -136 && cameraX < 136)
                        cameraX = angle;
                    else
                        cameraX = fixedMul(cameraX, -3276);
                } else
                    cameraX = 0;

                if (laneOffsets[0] == 0 && currentMode != 0)
                    currentMode = 0;

                if (currentMode != 0)
                    currentMenu.update();

                if (isFinished()) {

                    // After more than 800 ms (six ticks) while finished at speed above 153600, the
                    // exit state 5 starts.
                    airTime += 143;
                    if (airTime > 800 && laneOffsets[0] > 153600) {
                        setState(5);
                        this.player.update();
                    }
                } else airTime = 0;

            }
            // Keeps the car within 49152 on either side.
            if (carPos[0][0] > 49152)
                carPos[0][0] = 49152;
            else if (carPos[0][0] < -49152)
                carPos[0][0] = -49152;
            if (previousState != 0)
                gSpeed = speedBand(laneOffsets[0]);

            int prevY = carPos[0][1];
            carPos[0][1] += steerSpeed;
            // the car has just crossed the next segment line
            if (prevY <= (chosenLane + 2) * segmentLength && carPos[0][1] > (chosenLane + 2) * segmentLength) {
                if (chosenLane >= 0) {
                    // Keeps the old best so an improvement can be detected after the update. The
                    // first time recorded also counts as an improvement.
                    final int prevBest = this.bestLapTime;

                    if (this.bestLapTime != 0) {
                        // In mode2 1, the time is the split since the previous crossing; otherwise
                        // it is the total t.
                        if (mode2 == 1) {
                            this.bestLapTime = Math.min(this.bestLapTime, t - bonusOffset);
                        } else {
                            this.bestLapTime = Math.min(this.bestLapTime, t);
                        }
                    } else {
                        bestDistance = t;
                        this.bestLapTime = t;
                    }
                    bonusOffset = t;
                    if (prevBest > this.bestLapTime || (prevBest == 0 && this.bestLapTime != 0)) {
                        if (mode2 != 2) {
                            triggerShake(1);
                            // The checkpoint lanes are copied into bonusTable3 before they are
                            // replaced by laneScores; swapping these loops would save the new
                            // values twice.
                            for (int i = 0; i < 4; i++)
                                bonusTable3[activeIndex][i] = checkpointLanes[i];
                            for (int i = 0; i < 4; i++)
                                checkpointLanes[i] = laneScores[i];
                        } else {
                            if (this.bestLapTime < bestTimes[0])
                                triggerShake(1);
                        }
                        currentLevel += 75;
                        if (this.bestLapTime < baseCosts[activeIndex])
                            crashed2 = true;

                    }
                }
                chosenLane++;
                // Adds 175 while below thresholds[9]. The check comes before the add, so the level
                // can pass it by up to 174.
                if (currentLevel < thresholds[9])
                    currentLevel += 175;
                // On the first counted crossing, every other car gets baseSpeed2 as its
                // acceleration.
                if (chosenLane == 1)
                    for (int i = 1; i < carCount; i++)
                        carAccel[i] = baseSpeed2;
                if (chosenLane > 0)
                    handleTouch(6, 0, 0);
                if (mode2 != 1) {
                    if (chosenLane > 0) {
                        triggerShake(16);
                        setDialogText(getText2(131424), 4000, new char[][]{Integer.toString(scoreLevel() + 1).toCharArray(), Integer.toString(18).toCharArray()}, 0);
                    }
                    tickCount = 0;
                    if (gameOver) {
                        changeState(12);
                        driftMode = 3;
                    }
                }
            }
        }
    }

    /**
     * Enters a player state. States 2 and 6 may fall through to other states at once.
     */
    protected final void setState(int state) {
        // The state is stored before the switch, so the recursive calls from state 2 overwrite it;
        // weights[0] never stays at 2.
        weights[0] = state;
        switch (state) {
            case 0: {
                int[] positions = startPositions;
                carPos[0][0] = positions[cursor[0] << 1];
                carPos[0][1] = positions[(cursor[0] << 1) + 1];
                resetGame();
                driftMode = 0;
                currentMode = 0;
                aiState = 4;
                player.setAnimation(0, 1, 0, true);
                bestSprite = -1;
                labelIndex = -1;
                focusIndex3 = -1;
                boardY = -1;
                energy = 100;
                backTimer = 0;
                boostTimer2 = 0;
                nitroTimer = 0;
                boostActive = 0;
                idleAnim = 36;
                animBase = 38;
                break;
            }
            case 1:
                angles[0] = 0;
                levelUp = computeDelay(0);
                player.setAnimation(0, 1, 0, true);
                break;
            case 2:
                driftMode = 1;
                player.setAnimation(1, 0, 0, true);
                // State 2 never persists: it moves straight on to 4 or 3, depending on the current
                // column offset.
                if (columnOffsets[frameSequence[activeRow]] != 0)
                    setState(4);
                else {
                    setScrollDirection(0);
                    setState(3);
                }
                break;
            case 5:
                // alternate between the two exit animations of each side
                if (carPos[0][0] > 0) {
                    // Toggles animBase between 38 and 39 (idleAnim between 36 and 37), which state
                    // 5 in updateGame waits on.
                    animBase = (animBase - 38 + 1) % 2;
                    animBase += 38;
                    player.setAnimation(animBase, 0, 0, true);
                } else {
                    idleAnim = (idleAnim - 36 + 1) % 2;
                    idleAnim += 36;
                    player.setAnimation(idleAnim, 0, 0, true);
                }
                currentMode = 0;
                break;
            case 6:
                setSwipeOffset(0);
                angles[0] = 0;
                levelUp = computeDelay(0);
                if (driftMode == 2) {
                    player.setAnimation(26, 0, 0, true);
                    player.update();
                } else player.setAnimation(2, 0, 0, true);
                awardBonus(1);
                break;
            default:
                break;
        }
    }

    // Ages the particles, drops the expired ones and spawns new ones behind the car.
    protected final void spawnObstacles(int dt) {
        final int spread = nitroTimer > 0 ? 0 : 204800;
        int shift = 0;
        boolean alive = false;
        int z = laneOffsets[0];
        numDead = 0;
        while (shift < objCount) {
            int ofs = shift * 5;
            // Each particle takes 5 ints: x, y, remaining life, size and colour index. Life below
            // 512 counts as expired.
            partData[ofs + 2] -= dt;
            if (partData[ofs + 2] < 512) {
                if (!alive)
                    numDead = shift + 1;
            } else alive = true;
            shift++;
        }
        // Only the leading run of expired particles is dropped. Particles are appended in spawn
        // order with the same starting life, so expired ones collect at the front; an expired one
        // behind a live one stays until the front clears.
        objCount -= numDead;
        if (objCount > 0)
            System.arraycopy(partData, numDead * 5, partData, 0, objCount * 5);
        int playerTile = player.getState()[2];
        int xx = -toScreenX(0, textTop) + cameraPos()[0];
        int yy = -toScreenY(0, textTop);
        if (laneOffsets[0] > 204800 || nitroTimer > 0) {
            for (int i = 0; i < 2; i++) {
                int ofs = objCount * 5;
                // Spawning stops as soon as the buffer is full.
                if (ofs >= partData.length) return;
                if (frameCoords[playerTile].length > 0) {
                    // frameCoords holds x,y pairs, so the frame count is half its length.
                    int frame = randomRange(0, frameCoords[playerTile].length / 2);
                    int x = frameCoords[playerTile][frame << 1];
                    int y = frameCoords[playerTile][(frame << 1) + 1];
                    partData[ofs] = toScreenX(x, textTop) + xx;
                    partData[ofs + 1] = toScreenY(y, textTop) + yy;
                    partData[ofs + 2] = textTop;
                    partData[ofs + 4] = randomRange(0, gradientColors.length);
                    int size = interpolateLong(8192, 16384, spread, z, 273066);
                    // The size is chosen between three quarters of the interpolated size and the
                    // full size.
                    int minSize = size * 3 / 4;
                    partData[ofs + 3] = randomRange(minSize, size);
                    objCount++;
                }
            }
        }
    }
}
