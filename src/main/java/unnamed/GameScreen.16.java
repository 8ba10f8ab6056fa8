package unnamed;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main race canvas. Many race-state fields are static, so every instance shares them, including
 * baseSpeed, scrollLimit, the loading/dirty dodge flags and the per-car target offsets in
 * colorLookup.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    public static final short[] SPEED_TABLE;
    private static byte[] trackData;
    private static int[] intBuffer;
    private static short[] shortBuffer;
    private static boolean loading;
    private static short[][] levelTable;
    private static short[][] pitStopTable;
    private static int baseCount;
    /**
     * Per-car target distance ahead of the scrollLimit pace line, indexed by car. It is
     * re-randomised whenever maxDelay runs out.
     */
    private static int[] colorLookup;
    private static int baseSpeed;
    private static boolean dirty;
    private static int scrollLimit;
    private static int actionState;
    private static int difficulty2;
    static int centerY;
    protected short[] cursor;
    protected int steerSpeed;
    protected int[][] carPos; // [car][0 = lateral position, 1 = distance along the track]
    protected int boostTimer2;
    private int availHeight;
    private StringBuffer textBuffer2;
    private int[] segmentLengths;
    private int heatLevel;
    private int cursorX;
    private int bonusLevel2;
    private int timer;
    private int scrollPos;
    private int[] columnOffsets;
    private byte[] frameSequence;
    private int pitTimer;
    private int pitSpeedPercent;
    private int maxDelay;
    private int bestTime;
    private int boostTime;
    private boolean brakingPhase;
    private int bestSprite;
    private int pitCountdown;
    private int pitDuration;
    private int aiState;
    /**
     * Per-car behaviour state read by updateRace. The values handled there are 1 to 4.
     */
    private int[] weights;
    /**
     * Per-car speed cap. updateRace clamps laneOffsets[i] to it after every acceleration step.
     */
    private int[] carDistances;
    private int[] carAccel;
    private AnimSprite[] carSprites;
    private int labelIndex;
    private int brakeTimer2;
    private short[] extraShorts2;
    private int overtakeTimer;
    private int boardY;
    private int focusIndex3;
    private int stuckCount;
    private int maxSpeed;
    public boolean finished;
    public int screenId;
    /**
     * Per-car speed along the track. updateRace adds laneOffsets[i] * 143 / 1000 to carPos[i][1]
     * each step. Index 0 is the reference car the others are compared with.
     */
    public int[] laneOffsets;
    public int laneTolerance;
    public int collisionRange;
    String title;
    int[] angles;
    int carCount;
    /**
     * Positions from the previous step, copied before any car moves.
     */
    int[][] carPrevPositions;
    int activeRow;
    int baseTime;
    int driftMode;

    // Moves the other cars (indices 1 .. carCount - 1) by one frame step.
    protected final void updateRace() {
        // With only car 0 there is nothing to move. driftMode 0 freezes the others, 1 runs the
        // full behaviour states, and any other value runs the simple catch-up loop at the end.
        if (carCount > 1) {
            if (driftMode == 0) return;
            int i;
            if (driftMode == 1) {
                int e;
                for (int i2 = 1; i2 < carCount; i2++) {
                    int sharedState = AnimSprite.sharedState;
                    // Snapshot taken before the loop below changes carPos, so the previous
                    // positions stay consistent for the whole step.
                    copyVec2(carPos[i2], carPrevPositions[i2]);
                }
                final int findIndex = findIndex(0, false);
                final int findIndex2 = findIndex(carCount - 1, true);
                int maxSpeed;
                if (findIndex >= 0 && findIndex2 >= 0) {
                    // The pace comes from maxSpeed only when the two cars found by findIndex are
                    // at least 3686400 apart (900 × 4096). Otherwise a fixed 122880 is used.
                    if (carPos[findIndex][1] - carPos[findIndex2][1] >= 3686400) {
                        maxSpeed = this.maxSpeed;
                        int n3 = 4 + difficulty2 / 2;
                        if (cursor[0] != 0) {
                            // carCount rounded down to a multiple of the table length. For 10 cars
                            // and 4 rows, n4 = 8, so each row covers 2 ranks and ranks 8 and 9
                            // take the last row.
                            final int n4 = carCount - carCount % levelTable.length;
                            int index = levelTable[levelTable.length - 1][3];
                            if (cursor[0] < n4) {
                                index = levelTable[cursor[0] / (n4 / levelTable.length)][3];
                            }
                            // The factor is (4 + difficulty2 / 2 + row value) / 10. For
                            // difficulty2 = 2 and a row value of 3 this gives 8 / 10, i.e. 80% of
                            // maxSpeed.
                            maxSpeed = maxSpeed * (n3 + index) / 10;
                        }
                    } else {
                        maxSpeed = 122880;
                    }
                } else {
                    maxSpeed = 122880;
                }
                baseSpeed = maxSpeed;
                // The pace line moves by baseSpeed × 0.143 each step. At 122880 that is 17571 per
                // step.
                scrollLimit += baseSpeed * 143 / 1000;
                final int n5 = carCount - 1;
                // Targets are re-rolled every 20000 / 143, about 140 steps.
                if (maxDelay <= 0) {
                    maxDelay = 20000;
                    e = 3686400 + randomRange(0, 409600);
                    final int n6 = e / n5;
                    baseCount = e;
                    for (int i3 = 1; i3 < 4; i3++) {
                        // The random extra is drawn in whole units of 4096 up to 2 × n6. Cars 1 to
                        // 3 are spread by index, so car 1 gets the largest base offset.
                        e = (n5 - i3) * n6 + (randomRange(0, n6 << 1 >> 12) << 12);
                        colorLookup[i3] = e;
                    }
                    for (int i4 = 4; i4 < carCount; i4++) {
                        e = randomRange(0, n6 << 1 >> 12) << 12;
                        // From car 4 on, the spacing follows each car's cursor rank instead of its
                        // index. A lower rank puts the target further ahead.
                        colorLookup[i4] = (n5 - cursor[i4]) * n6 + e;
                    }
                } else {
                    maxDelay -= 143;
                }
                if (cursor[0] > 0) {
                    boardY = focusIndex3;
                    focusIndex3 = findIndex(cursor[0] - 1, true);
                }
                if (cursor[0] < carCount - 1) {
                    labelIndex = bestSprite;
                    bestSprite = findIndex(cursor[0] + 1, true);
                } else {
                    bestSprite = -1;
                }
                // A different car now follows focusIndex3, so the dodge flags are cleared before
                // that car uses them.
                if (boardY != focusIndex3) {
                    resetFlags();
                }
                if (labelIndex != bestSprite) {
                    // A new bestSprite restarts the pit logic in state 4, which picks a fresh
                    // countdown from pitStopTable.
                    aiState = 4;
                }
                i = 1;
                // Reset every step. State 2 counts its cars with stuckCount.
                stuckCount = 0;
                while (i < carCount) {
                    int d2 = 0;
                    boolean b2 = false;
                    switch (weights[i]) {
                        case 1: {
                            if (i != focusIndex3) {
                                final int n8 = carPos[i][1];
                                final int n9 = scrollLimit + colorLookup[i];
                                boolean b3;
                                // Inside a ±40960 window around its target the car simply holds
                                // the pace speed.
                                if (n9 - 40960 <= n8 && n8 <= n9 + 40960) {
                                    b3 = true;
                                } else {
                                    b3 = false;
                                }
                                if (b3) {
                                    laneOffsets[i] = baseSpeed;
                                } else if (carPos[i][1] >= scrollLimit + colorLookup[i]) {
                                    if (carPos[i][1] > scrollLimit + colorLookup[i]) {
                                        // Ahead of the window the car drops to 80% of the pace.
                                        // Behind it, the car accelerates.
                                        laneOffsets[i] = 80 * baseSpeed / 100;
                                    }
                                } else {
                                    // The acceleration factor starts at 4096 and loses 585 per
                                    // speedBand step. At band 7 it falls to 1.
                                    d2 = fixedMul(carAccel[i], 4096 - 585 * speedBand(laneOffsets[i]));
                                }
                            } else {
                                // The focused car ignores its target and runs at pitSpeedPercent
                                // of car 0's speed.
                                laneOffsets[i] = pitSpeedPercent * laneOffsets[0] / 100;
                            }
                            laneOffsets[i] += d2 * 143 / 1000;
                            // The cap is applied after the acceleration is added, so no step can
                            // leave the car above carDistances[i].
                            if (laneOffsets[i] > carDistances[i]) {
                                laneOffsets[i] = carDistances[i];
                            }
                            carPos[i][1] += laneOffsets[i] * 143 / 1000;
                            if (carPos[i][1] - carPos[0][1] < 221184 && carPos[i][1] > carPos[0][1]) {
                                initSlot(2, i);
                            }
                            // Only cars that fell between 20480 and 81920 behind car 0 are passed
                            // to initSlot(3, i).
                            if (carPos[0][1] - carPos[i][1] < 81920 && carPos[i][1] < carPos[0][1] - 20480) {
                                initSlot(3, i);
                            }
                            break;
                        }
                        case 2: {
                            final int n10 = carPos[i][1];
                            final int[] array = new int[5];
                            final int currentValue = getCurrentValue();
                            final int n11 = n10 - getPosition()[1];
                            final int n12 = currentValue - baseTime;
                            int activeRow = this.activeRow;
                            // Walks frameSequence forward from activeRow, wrapping at the end and
                            // subtracting each segment length, to find the row the car is on.
                            // array[0] ends as the distance left to that row's end. Only the local
                            // copy of activeRow moves.
                            if (n11 >= n12) {
                                int i3 = n11 - n12;
                                while (i3 > 0) {
                                    if (++activeRow == frameSequence.length) {
                                        activeRow = 0;
                                    }
                                    i3 -= segmentLengths[frameSequence[activeRow]];
                                }
                                array[0] = -i3;
                            } else {
                                array[0] = n12 - n11;
                            }
                            byte b4 = frameSequence[activeRow];
                            final int categoryIndex2 = getCategoryIndex(b4);
                            final int category = getCategory(b4);
                            if (++activeRow == frameSequence.length) {
                                activeRow = 0;
                            }
                            b4 = frameSequence[activeRow];
                            final int categoryIndex3 = getCategoryIndex(b4);
                            final int nextCategory = getCategory(b4);
                            final int n = array[0];
                            b2 = false;
                            stuckCount++;
                            int n13;
                            // Only the first four state-2 cars in index order accelerate in a
                            // step. The fifth and later ones decelerate at -8192.
                            if (stuckCount < 5) {
                                n13 = fixedMul(carAccel[i], 4096 - 585 * speedBand(laneOffsets[i]));
                            } else {
                                n13 = -8192;
                            }
                            d2 = n13 * 143 / 1000;
                            laneOffsets[i] += d2;
                            if (laneOffsets[i] > carDistances[i]) {
                                laneOffsets[i] = carDistances[i];
                            }
                            // Speed floor for state 2, so these cars never stall.
                            if (laneOffsets[i] < 20480) {
                                laneOffsets[i] = 20480;
                            }
                            // Holds only when both the current row and the next row have a
                            // category, and the next row is at most 221184 away.
                            if (categoryIndex2 != -1 && categoryIndex2 != -1 && categoryIndex3 != -1 && categoryIndex3 != -1 && (categoryIndex3 == -1 || categoryIndex3 == -1 || n <= 221184)) {
                                final int n14 = carDistances[i] / 6;
                                // Caps speed at category sixths of carDistances[i]. With a cap of
                                // 245760, n14 = 40960, category 3 gives 122880, and difficulty2 >
                                // 2 adds 16384.
                                int n15 = n14 * category;
                                if (difficulty2 > 2) {
                                    n15 += (n14 << 1) / 5;
                                }
                                if (laneOffsets[i] > n15) {
                                    // Subtracting twice this step's gain turns the acceleration
                                    // into an equal braking step.
                                    laneOffsets[i] -= d2 << 1;
                                }
                                carPos[i][1] += laneOffsets[i] * 143 / 1000;
                            } else {
                                d2 = laneOffsets[i] * 143 / 1000;
                                carPos[i][1] += d2;
                                if (focusIndex3 == i) {
                                    // actionState is stored even when the rest of the condition
                                    // fails, and the switch below reads it.
                                    if ((actionState = computeLevel()) != 0 && computeDirection() == 0 && laneOffsets[0] > 139264) {
                                        if (focusIndex3 == boardY) {
                                            if (boostTimer2 <= 0) {
                                                overtakeTimer += 143;
                                            } else {
                                                overtakeTimer = 0;
                                            }
                                        } else {
                                            overtakeTimer = 0;
                                        }
                                        // overtakeTimer grows by 143 per step, so passing 810
                                        // takes six steps in a row (858).
                                        if (overtakeTimer > 810 && laneOffsets[0] > 122880) {
                                            laneOffsets[i] = pitSpeedPercent * laneOffsets[0] / 100;
                                        }
                                    }
                                    // A car within collisionRange of car 0 along the track clears
                                    // the dodge and sets actionState to -1, which the switch
                                    // ignores.
                                    if (carPos[i][1] < carPos[0][1] + collisionRange && carPos[i][1] > carPos[0][1] - collisionRange) {
                                        resetFlags();
                                        actionState = -1;
                                    }
                                    switch (actionState) {
                                        case 4:
                                        case 5: {
                                            // brakeTimer2 = 560 holds the car for four steps (560
                                            // → 417 → 274 → 131 → -12) before it steers.
                                            if (brakingPhase && brakeTimer2 > 0) {
                                                brakeTimer2 -= 143;
                                                break;
                                            }
                                            if (carPos[i][0] >= carPos[0][0] - laneTolerance) {
                                                if (carPos[i][0] > carPos[0][0] + laneTolerance) {
                                                    if (brakingPhase) {
                                                        angles[i] -= 351;
                                                        carPos[i][0] += fixedMul(d2, cosApprox(angles[i]));
                                                        b2 = true;
                                                        break;
                                                    }
                                                    brakingPhase = true;
                                                    brakeTimer2 = 560;
                                                    break;
                                                } else {
                                                    brakingPhase = false;
                                                    break;
                                                }
                                            } else {
                                                if (brakingPhase) {
                                                    angles[i] += 351;
                                                    carPos[i][0] += fixedMul(d2, cosApprox(angles[i]));
                                                    b2 = true;
                                                    break;
                                                }
                                                brakingPhase = true;
                                                brakeTimer2 = 560;
                                                break;
                                            }
                                        }
                                        case 1:
                                            if (loading) {
                                                if (carPos[i][0] < bestTime) {
                                                    angles[i] += 351;
                                                    carPos[i][0] += fixedMul(d2, cosApprox(angles[i]));
                                                    b2 = true;
                                                }
                                            }
                                            else if (!dirty) {
                                                if (carPos[i][0] >= carPos[0][0] - laneTolerance) {
                                                    if (carPos[i][0] > carPos[0][0] + laneTolerance) {
                                                        // stepAngle's result becomes the lateral target
                                                        // bestTime. Later steps steer toward it until
                                                        // carPos[i][0] reaches it.
                                                        bestTime = stepAngle(i, d2, true, 21845);
                                                        b2 = true;
                                                        dirty = true;
                                                    }
                                                } else {
                                                    b2 = true;
                                                    bestTime = stepAngle(i, d2, false, 21845);
                                                    loading = true;
                                                }
                                            } else {
                                                if (carPos[i][0] > bestTime) {
                                                    angles[i] -= 351;
                                                    carPos[i][0] += fixedMul(d2, cosApprox(angles[i]));
                                                    b2 = true;
                                                }
                                            }
                                            break;
                                        case 2:
                                        case 3: {
                                            int n16;
                                            if (actionState == 2) {
                                                n16 = 1;
                                            } else {
                                                n16 = 2;
                                            }
                                            int n17;
                                            // loading steers toward larger lateral values and
                                            // dirty toward smaller ones. Each branch also limits
                                            // how far it may go relative to car 0.
                                            if (loading && clampValue(Math.min(bestTime - laneTolerance, carPos[0][0])) > carPos[i][0]) {
                                                angles[i] += 351;
                                                n17 = fixedMul(d2, cosApprox(angles[i]));
                                                // A step larger than laneTolerance is replaced by
                                                // half of it.
                                                if (n17 > laneTolerance) {
                                                    n17 = laneTolerance / 2;
                                                }
                                                carPos[i][0] += n17;
                                                b2 = true;
                                            }
                                            int n18;
                                            if (dirty && clampValue(Math.max(bestTime + laneTolerance, carPos[0][0])) < carPos[i][0]) {
                                                angles[i] -= 351;
                                                n18 = fixedMul(d2, cosApprox(angles[i]));
                                                if (n18 < -laneTolerance) {
                                                    n18 = -laneTolerance / 2;
                                                }
                                                b2 = true;
                                                carPos[i][0] += n18;
                                            }
                                            // Starting a dodge to one side clears the other side's
                                            // flag, so only one direction is active.
                                            if (carPos[i][0] < carPos[0][0] - laneTolerance && !loading) {
                                                bestTime = stepAngle(i, d2, false, n16 * 21845);
                                                loading = true;
                                                dirty = false;
                                                b2 = true;
                                                break;
                                            }
                                            if (carPos[i][0] > carPos[0][0] + laneTolerance && !dirty) {
                                                bestTime = stepAngle(i, d2, true, n16 * 21845);
                                                dirty = true;
                                                b2 = true;
                                                loading = false;
                                            }
                                            break;
                                        }
                                    }
                                }
                                // Beyond ±32768 laterally the steering is dropped, so the angle
                                // relaxes back toward 0 below.
                                if (carPos[i][0] >= 32768 || carPos[i][0] <= -32768) {
                                    b2 = false;
                                }
                                clampState(i, 214, true);
                            }
                            if (categoryIndex2 != -1 && categoryIndex2 != -1) {
                                // 351351 / 1000 = 351 per step. An even category index turns
                                // positive and an odd one turns negative.
                                angles[i] += (categoryIndex2 % 2 * -2 + 1) * 351351 / 1000;
                                clampAngle(i, 107);
                            }
                            else if (!b2) {
                                // With no steering this step, the angle eases toward 0 by 351 and
                                // is clamped so it never crosses zero.
                                if (angles[i] > 0) {
                                    angles[i] -= 351;
                                    if (angles[i] < 0) {
                                        angles[i] = 0;
                                    }
                                }
                                else if (angles[i] < 0) {
                                    angles[i] += 351;
                                    if (angles[i] > 0) {
                                        angles[i] = 0;
                                    }
                                }
                            }
                            // The distance limits that hand a car to initSlot match those used in
                            // state 1: 221184 ahead and 20480 behind.
                            if (carPos[i][1] - carPos[0][1] >= 221184) {
                                initSlot(1, i);
                            }
                            if (carPos[i][1] < carPos[0][1] - 20480) {
                                if (i == labelIndex) {
                                    aiState = 5;
                                }
                                initSlot(3, i);
                            }
                            carSprites[i].setAnimation(frameFromAngle(angles[i]), 1, 0, true);
                            break;
                        }
                        case 3: {
                            if (i == bestSprite && aiState == 0) {
                                laneOffsets[i] = laneOffsets[0];
                            }
                            d2 = laneOffsets[i] * 143 / 1000;
                            carPos[i][1] += d2;
                            if (bestSprite == i && carPos[i][1] < carPos[0][1] - 20480) {
                                switch (aiState) {
                                    case 0: {
                                        if (pitCountdown <= 0) {
                                            aiState = 1;
                                            break;
                                        }
                                        pitCountdown -= 143;
                                        break;
                                    }
                                    case 1: {
                                        // State 1 pins the car 20480 behind car 0 at 24576 above
                                        // car 0's speed, until readHistoryValue is nonzero.
                                        if (readHistoryValue(steerSpeed) != 0) {
                                            // The wait lasts twice the chosen pit duration and
                                            // counts down 143 per step in state 3.
                                            pitTimer = 2 * pitDuration;
                                            aiState = 3;
                                        }
                                        carPos[i][1] = carPos[0][1] - 20480;
                                        laneOffsets[i] = laneOffsets[0] + 24576;
                                        if (laneOffsets[i] > carDistances[i]) {
                                            laneOffsets[i] = carDistances[i];
                                            break;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        pitTimer = 2 * pitDuration;
                                        aiState = 3;
                                        break;
                                    }
                                    case 3: {
                                        if (pitTimer > 0) {
                                            pitTimer -= 143;
                                            break;
                                        }
                                        aiState = 0;
                                        break;
                                    }
                                    case 4: {
                                        final int n19 = computeLevel();
                                        int n20;
                                        // maxSpeed here is the local computed above, equal to
                                        // baseSpeed, not the field. Bands: under 40%, 40–50,
                                        // 50–60, 60–75, 75–85, and 85% or more of it.
                                        if (laneOffsets[0] >= 40 * maxSpeed / 100) {
                                            if (laneOffsets[0] >= 50 * maxSpeed / 100) {
                                                if (laneOffsets[0] >= 60 * maxSpeed / 100) {
                                                    if (laneOffsets[0] >= 75 * maxSpeed / 100) {
                                                        if (laneOffsets[0] >= 85 * maxSpeed / 100) {
                                                            n20 = 5;
                                                        }
                                                        else {
                                                            n20 = 4;
                                                        }
                                                    }
                                                    else {
                                                        n20 = 3;
                                                    }
                                                }
                                                else {
                                                    n20 = 2;
                                                }
                                            }
                                            else {
                                                n20 = 1;
                                            }
                                        }
                                        else {
                                            n20 = 0;
                                        }
                                        pitCountdown = pitStopTable[n20][n19];
                                        // A zero entry keeps aiState at 4, so the lookup repeats
                                        // next step.
                                        if (pitCountdown != 0) {
                                            pitDuration = pitCountdown;
                                            aiState = 0;
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                            if (carPos[i][1] >= carPos[0][1] - 20480) {
                                if (i == bestSprite) {
                                    if (aiState != 1) {
                                        int n21;
                                        if (laneOffsets[0] > 0) {
                                            // The positive-speed check keeps the division by zero
                                            // out. Slower speeds look further ahead: maxSpeed
                                            // 122880 and speed 61440 give n22 = 2.
                                            final int n22 = 1 + maxSpeed / (laneOffsets[0] << 1);
                                            n21 = carPos[0][0] + fixedMul(n22 * steerSpeed, cosApprox(angles[0]));
                                        } else {
                                            n21 = carPos[0][0];
                                        }
                                        // The car is placed 32768 to the opposite side of the
                                        // projected point.
                                        if (n21 <= 0) {
                                            carPos[i][0] = n21 + 32768;
                                        }
                                        else {
                                            carPos[i][0] = n21 - 32768;
                                        }
                                        clampState(i, 214, true);
                                    }
                                    aiState = 4;
                                }
                                initSlot(2, i);
                            }
                            if (carPos[0][1] - carPos[i][1] > 81920) {
                                if (i == bestSprite) {
                                    aiState = 4;
                                }
                                initSlot(1, i);
                                break;
                            }
                            break;
                        }
                        case 4: {
                            // 17571 is 122880 × 143 / 1000. State 4 slows by that each step down
                            // to 65536 while drifting sideways along its angle.
                            laneOffsets[i] -= 17571;
                            if (laneOffsets[i] < 65536) {
                                laneOffsets[i] = 65536;
                            }
                            d2 = laneOffsets[i] * 143 / 1000;
                            carPos[i][0] += fixedMul(cosApprox(angles[i]), d2);
                            clampState(i, 214, false);
                            carPos[i][1] += d2;
                            if (carPos[i][1] < carPos[0][1] - 20480) {
                                initSlot(3, i);
                            }
                            carSprites[i].setAnimation(frameFromAngle(angles[i]), 1, 0, true);
                            break;
                        }
                    }
                    i++;
                }
                // Frames advance only after every setAnimation call in this step, so a new
                // animation shows at once.
                for (int j = 1; j < carCount; ++j) {
                    carSprites[j].nextFrame();
                }
            } else {
                for (int k = 1; k < carCount; ++k) {
                    int n23;
                    if (carPos[k][1] > carPos[0][1]) {
                        n23 = 40960;
                    } else {
                        n23 = -102400;
                    }
                    // Cars ahead of car 0 gain 5857 per step and cars behind lose 14643. Both are
                    // then kept between 65536 and carDistances[k].
                    laneOffsets[k] += n23 * 143 / 1000;
                    if (laneOffsets[k] < 65536) {
                        laneOffsets[k] = 65536;
                    }
                    if (laneOffsets[k] > carDistances[k]) {
                        laneOffsets[k] = carDistances[k];
                    }
                    clampAngle(k, 107);
                    carPos[k][1] += laneOffsets[k] * 143 / 1000;
                    if (carPos[k][1] >= carPos[0][1]) {
                        // The sign of the current column offset picks the frame: positive 8, zero
                        // 2, negative 3.
                        final int n24 = columnOffsets[currentTileIndex()];
                        int n25;
                        if (n24 >= 0) {
                            if (n24 > 0) {
                                n25 = 8;
                            } else {
                                n25 = 2;
                            }
                        } else {
                            n25 = 3;
                        }
                        carSprites[k].setAnimation(n25, 1, 0, true);
                        carSprites[k].nextFrame();
                    }
                }
            }
        }
    }

}
