package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
     public static final short[] curveTable;
     public static final short[] dropSpeeds;
     private Object lock;
     private static int[] emptyInts;
     private static short[] cellColors;
     private static int[] counters;
     private static int frameCounter3;
     private static int redrawFlags;
     private static int fadeStep;
     private static boolean blinkOn;
     public static int[] laneSlots;
     public static int[] baseOffsets;
     public static int currentRank;
     public static int bossHp;
     static boolean soundEnabled;
     static int activeTime;
     static int lckConfig;
     static int budget;
     protected short[] counts;
     protected char[][][] glyphRows;
     protected int playerScore;
     private short[] levelData;
     private TextFont fontSet;
     private int fontHeight;
     private int[] baseSpeeds;
     private int accelInput;
     private int resizeCounter;
     private int cursor;
     private int colorB;
     private int animPhase;
     private int frameCount;
     private TextFont pendingPage;
     private int baseAccel;
     private StringBuffer logBuffer;
     private int selectedIndex;
     private Vector commands;
     private int columnIndex;
     private int columnCount;
     private Vector events;
     private int pageIndex;
     private int retries;
     private int damping;
     private boolean dampingEnabled;
     private int extraLives;
     private boolean cheatEnabled;
     private int[] jumpTable;
     private int[] enemyHealth;
     private int doorCount;
     private TextFont[] enemies;
     private String[] hudLabels;
     private int frameCounter2;
     private int textWidthA;
     private int textHeightA;
     private int buttonWidth;
     private int buttonHeight;
     private int mode2;
     private int[] queue;
     private int[] bombY;
     private int arrowCount;
     private short[] keyData;
     private int menuIndex;
     private int queuePos;
     private char[] bonusText;
     private boolean finished;
     private int cooldownTicks;
     private int spareTicks;
     private int bonusTimer;
     public Sound[] sounds;
     public byte[] soundData;
     public int bestLap;
     public int timeOffset;
     public TextFont[] carSprites;
     public boolean soundOn;
     public int[] offsets;
     public int currentSound;
     public TextFont board;
     public int currentState;
     public int controlState;
     public short[] clipData;
     public int clipIndex;
     int carCount;
     int[][] bounds1;
     int[] angles;
     int mode;
     boolean go;
     int langIndex;
     char[] langCode;
     Object outputLock;
     byte[] frameBytes;
     TextFont pauseScreen;
     int[] cacheArr;
     int gameMode;
     int currentLevel;
     int playerScore2;
     int clockTicks;

     public static byte[] readRecord(String recordName) {
          RecordStore recordStore;
          try {
               // A missing store is not created. The method returns null instead.
               recordStore = RecordStore.openRecordStore(recordName, false);
          } catch (Exception exception) {
               return null;
          }
          byte[] record;
          try {
               // Only record 1 is read. The store is closed on every path once it is open.
               record = recordStore.getRecord(1);
          } catch (Exception exception) {
               try {
                    recordStore.closeRecordStore();
               } catch (Exception closeException) {
                    /* empty */
               }
               return null;
          }
          try {
               recordStore.closeRecordStore();
               return record;
          } catch (Exception exception) {
               return null;
          }
     }

     private static void tickTimer(int dt) {
          // While fadeStep is positive, blinkOn flips every tick. When it runs out, redraw flags
          // are cleared and blinkOn stays true.
          if (fadeStep > 0) {
               fadeStep -= dt;
               blinkOn = (!blinkOn);
          } else {
               redrawFlags = 0;
               blinkOn = true;
          }
     }

     private static boolean isNotNavKey(int code) {
          return (code != 0
                  && code != 1
                  && code != 12
                  && code != 3
                  && code != 4);
     }

     protected final boolean isFinished() {
          return this.computeDirection() == 2;
     }

     public static final int scaleValue(int a, int b) {
          if (b != 0) {
               return TextFont.divide(a, b);
          }
          return 0;
     }

     public static final int centerLeft(int dx, int diff) {
          if (diff != 0) {
               // Maps dx around lckConfig onto half of budget, measured from the middle. With
               // budget 128, lckConfig 0, dx 32 and diff 64 this gives 64 - 32 = 32. A zero diff
               // returns 0.
               return (budget >> 1) - ((budget * (dx - lckConfig)) / diff >> 1);
          }
          return 0;
     }

     public static final int centerRight(int x, int dw) {
          if (dw != 0) {
               // Mirror of centerLeft on the other side of the middle. With budget 128, activeTime
               // 0, x 32 and dw 64 this gives 32 + 64 = 96. A zero dw returns the midpoint, not 0.
               return ((budget * (x - activeTime)) / dw >> 1) + (budget >> 1);
          }
          return budget / 2;
     }

     private static int levelFromTable(int value) {
          // Returns the 1-based position of the first threshold above value, or 6 if there is
          // none. emptyInts needs at least 6 entries, so with {10, 20, ...} a value of 15 gives 2.
          for (int i = 0; i < 6; i++) {
               if (value < emptyInts[i]) {
                    return i + 1;
               }
          }
          return 6;
     }

     /**
      * Rank is the number of baseOffsets entries at or below bestLap, capped at 9. With {100, 200,
      * 300, ...} and bestLap 250 it is 2. A zero bestLap, or one past every entry, also ends at 9.
      */
     private int rankForBestLap() {
          int rank;
          if (bestLap == 0) {
               rank = 17;
          } else {
               rank = 0;
               while (rank < baseOffsets.length
                          && bestLap >= baseOffsets[rank]) {
                    rank++;
               }
               if (rank == baseOffsets.length) {
                    rank = 17;
               }
          }
          return rank < 10 ? rank : 9;
     }

     public int syncState() {
          if (this.gameMode == 2) {
               bossHp = bestLap;
               // Needs baseOffsets with at least 17 entries and jumpTable with at least 18, since
               // slot 17 holds the boss value.
               for (int i = 0; i < 17; i++) {
                    this.jumpTable[i] = baseOffsets[i];
               }
               this.jumpTable[17] = bossHp;
          } else if (this.gameMode == 1) {
               this.jumpTable[17] = this.playerScore2;
               return bossHp = 0;
          }
          return 0;
     }

     public void handleAction() {
          int state = this.getCurrentMode();
          if (state == 6) {
          } else if (state == 5) {
               this.onEnd();
          } else if ((state == 3 || state == 1)
                     && (this.currentState == 3 || this.currentState == 1
                         || this.currentState == 0) && this.glyphRows != null) {
               // The current state is kept in mode2 before action 9 is pushed. Nothing happens
               // until glyphRows has been loaded.
               this.mode2 = this.currentState;
               this.pushAction(9);
          }
     }

     protected void onEnd() {
          this.finished = true;
          int mode = this.mode;
          // Both mode groups push the same action. Any other mode only sets finished.
          if (mode == 9 || mode == 0 || mode == 12 || mode == 1 || mode == 10 || mode == 11
              || mode == 2 || mode == 8 || mode == 7) {
               this.pushAction(4);
          } else if (mode == 4 || mode == 3 || mode == 6 || mode == 5) {
               this.pushAction(4);
          }
     }

     private void nextCycle() {
          this.pushHistory(3);
          this.clockTicks = this.clockTicks + 1;
          // clockTicks cycles through 0..3.
          if (this.clockTicks == 4) {
               this.clockTicks = 0;
          }
          this.setScreen(19);
     }

     public final void setRotation(int value) {
          if (value == 0) {
               this.retries = 0;
          } else if (-1024 < this.retries && this.retries < 1024) {
               this.retries = value;
          }
     }

     /**
      * Each clip slot is 8 shorts starting at clipIndex*8: [0] current value, [1] step, [2] limit
      * minus step, [3] steps, [4] limit, [5] previous value. The value moves up by one step per
      * call but stops at limit minus step. With limit 100 and step 30 it goes 0, 30, 60, 70, 70.
      */
     public final void updateTimers() {
          int i = this.clipIndex << 3;
          short minValue = 0;
          short x = this.clipData[i];
          short limit = this.clipData[i + 4];
          short speed = this.clipData[i + 1];
          if (x < limit - speed) {
               minValue = (short) Math.min(x + speed,
                    limit - speed);
          } else {
               minValue = x;
          }
          this.clipData[i + 5] = x;
          this.clipData[i] = minValue;
     }

     public final void addSample(int clip, int limit, int steps, int extra, boolean force) {
          // clipIndex stops at 4, so later samples keep overwriting slot 4 and clipData needs at
          // least 40 entries. The step is the integer quotient, for example clip 100 over 3 steps
          // gives 33. Zero steps gives a zero step instead of dividing.
          int i = (this.clipIndex = Math.min(this.clipIndex + 1, 4)) << 3;
          if (steps != 0) {
               short x = (short) (clip / steps);
               this.clipData[i + 1] = x;
               this.clipData[i + 2] = (short) (limit - x);
          } else {
               this.clipData[i + 2] = 0;
               this.clipData[i + 1] = 0;
          }
          this.clipData[i + 3] = (short) steps;
          this.clipData[i + 4] = (short) limit;
          this.clipData[i] = 0;
          this.clipData[i + 5] = 0;
          this.clipData[i + 7] = 0;
          this.clipData[i + 6] = 0;
     }

     private final void drawTiles(Graphics g, int offset, int start, int end, int step) {
          if (step <= 0) {
               return;
          }
          // Rewinds start to at most 0 by whole steps so the tiling covers the left edge. Start 70
          // with step 32 draws at -26, 6, 38, 70 and 102. A step of 0 or less returns early, since
          // these loops would never end.
          while (start > 0) {
               start -= step;
          }
          while (start < 128) {
               if (start + step > 0) {
                    this.pauseScreen.drawFrame(g, offset, -1, start, end);
               }
               start += step;
          }
     }

     public final TextFont takeResult() {
          // Turns the (lines, {offset, highlight}) pairs from addText into parallel arrays in
          // parts 1..3. Clearing events keeps a second call from rebuilding them.
          if (this.events != null) {
               TextFont page = this.pendingPage;
               int count = this.events.size() / 2;
               page.parts[1] = new char[count][0][0];
               page.parts[2] = new int[count];
               int[] highlights = new int[count];
               for (int i = 0; i < count; i++) {
                    highlights[i] = -1;
               }
               page.parts[3] = highlights;
               // Events are stored as (text lines, {offset, highlight}) pairs
               for (int i = 0; i < this.events.size(); i += 2) {
                    int[] data = (int[]) this.events
                                                .elementAt(i + 1);
                    ((char[][][]) this.pendingPage.parts[1])[i / 2]
                         = ((char[][]) this.events
                                                    .elementAt(i));
                    ((int[]) this.pendingPage.parts[2])[i / 2]
                         = data[0];
                    ((int[]) this.pendingPage.parts[3])[i / 2]
                         = data[1];
               }
               this.events = null;
          }
          // The page moves to board and pendingPage is cleared, so a second call without
          // initWindow sets board to null.
          this.board = this.pendingPage;
          this.pendingPage = null;
          return this.board;
     }

     private int[] buildSortedIndex(boolean exit) {
          int window = 18;
          int[] indices = new int[window];
          int[] values = new int[window];
          for (int i = 0; i < window; i++) {
               // Without go, each value is read from keyData through counts. With go it comes
               // straight from levelData. Both need 18 entries.
               if (!this.go) {
                    values[i] = this.keyData[this.counts[i]];
               } else {
                    values[i] = this.levelData[i];
               }
          }
          for (int i = 0; i < window; i++) {
               indices[i] = i;
          }
          // Bubble sort, descending by value, carrying the indices along
          for (int i = 0; i < values.length; i++) {
               for (int j = 0; j < values.length - 1; j++) {
                    if (values[j] < values[j + 1]) {
                         int temp = values[j + 1];
                         values[j + 1] = values[j];
                         values[j] = temp;
                         temp = indices[j + 1];
                         indices[j + 1] = indices[j];
                         indices[j] = temp;
                    }
               }
          }
          return indices;
     }

     protected final void setMode(int mode) {
          int value = getEntry(this.currentLevel, 1);
          // Mode 6 must run before modes 7..17, which index the arrays allocated here. Mode 18
          // drops hudLabels, so another 7..17 pass needs mode 6 again.
          if (mode == 6) {
               this.carSprites = new TextFont[this.carCount];
               this.enemies = new TextFont[10];
               this.hudLabels = new String[10];
          } else if (mode >= 7 && mode <= 17) {
               // Bit n is set when any car's level is n, so getEntry must give 0..9. Only levels
               // that some car uses get a sprite loaded.
               int levelFlags = 0;
               for (int i = 0; i < this.carCount; i++) {
                    int level = i != 0 ? getEntry(laneSlots[i], 1)
                                     : getEntry(this.currentLevel, 1);
                    levelFlags |= 1 << level;
               }
               mode -= 7;
               if (mode < 10) {
                    String label = "";
                    String backup = "";
                    if ((levelFlags & 1 << mode) != 0) {
                         if (mode < 9) {
                              if (mode < 8) {
                                   if (mode < 7) {
                                        if (mode < 6) {
                                             if (mode < 5) {
                                                  if (mode < 4) {
                                                       if (mode < 3) {
                                                            if (mode < 2) {
                                                                 if (mode < 1) {
                                                                      if (mode >= 0) {
                                                                           label = "?11?";
                                                                           backup = "?11?";
                                                                      }
                                                                 } else {
                                                                      label = "?14?";
                                                                      backup = "?14?";
                                                                 }
                                                            } else {
                                                                 label = "?13?";
                                                                 backup = "?13?";
                                                            }
                                                       } else {
                                                            label = "?11?";
                                                            backup = "?11?";
                                                       }
                                                  } else {
                                                       label = "?11?";
                                                       backup = "?11?";
                                                  }
                                             } else {
                                                  label = "?13?";
                                                  backup = "?13?";
                                             }
                                        } else {
                                             label = "?14?";
                                             backup = "?14?";
                                        }
                                   } else {
                                        label = "?14?";
                                        backup = "?14?";
                                   }
                              } else {
                                   label = "?13?";
                                   backup = "?13?";
                              }
                         } else {
                              label = "?14?";
                              backup = "?14?";
                         }
                         // Every slot except the player's own level gets the "?12?" label.
                         if (mode != value) {
                              label = "?12?";
                         }
                         if (this.enemies[mode] == null) {
                              this.hudLabels[mode] = mode != value
                                               ? label
                                               : backup;
                              // Share an already loaded sprite with the same label
                              for (int i = 0; i < mode; i++) {
                                   if (this.hudLabels[i] != null
                                       && this.hudLabels[i].compareTo(this.hudLabels[mode]) == 0) {
                                        this.enemies[mode] = this.enemies[i];
                                        break;
                                   }
                              }
                              if (this.enemies[mode] != null) {
                                   return;
                              }
                              this.enemies[mode]
                                   = new TextFont("?10?", this.hudLabels[mode], 8192, 4096, 4096, 4);
                              return;
                         }
                         return;
                    }
               }
          } else if (mode == 18) {
               // The shared frame data comes from slot 0, or from slot 1 when the player's level
               // is 0. The player's own slot is never overwritten.
               int base = value != 0 ? 0 : 1;
               for (int i = base + 1; i < this.enemies.length; i++) {
                    if (this.enemies[i] != null && this.enemies[base] != null && i != value) {
                         TextFont currentEnemy = this.enemies[i];
                         TextFont mainEnemy = this.enemies[base];
                         for (int j = 0; j < currentEnemy.parts.length; j++) {
                              ((TextFont) currentEnemy.parts[j]).parts[0]
                                   = ((TextFont) mainEnemy.parts[j]).frameData();
                         }
                    }
               }
               for (int i = 0; i < this.carCount; i++) {
                    int level = i != 0 ? getEntry(laneSlots[i], 1)
                                     : getEntry(this.currentLevel, 1);
                    this.carSprites[i]
                         = new TextFont(null,
                              this.enemies[level], 0, true);
               }
               this.baseAccel = 40960;
               this.accelInput = -61440;
               this.frameCount = 245760;
               // colorB starts at the same value as frameCount.
               this.colorB = this.frameCount;
               this.hudLabels = null;
          }
     }

     public void drawTexts(Graphics g, char[] left, char[] right) {
          int height = this.fontSet.lineHeight();
          int y = 128 - height;
          g.setColor(0);
          if (left != null) {
               // Erases the area of the previous text before drawing, except when bonusText is
               // drawn. The new width and height are kept for the next erase.
               if (left != this.bonusText) {
                    g.fillRect(0, 128 - this.textHeightA,
                         this.textWidthA, this.textHeightA);
               }
               this.textWidthA = this.fontSet.charsWidth(left);
               this.textHeightA = height;
               this.fontSet.drawChars(g, left, height / 2,
                    y, 17);
          }
          if (right != null) {
               if (right != this.bonusText) {
                    g.fillRect(128 - this.buttonWidth,
                         128 - this.buttonHeight,
                         this.buttonWidth, this.buttonHeight);
               }
               this.buttonWidth = this.fontSet.charsWidth(right);
               this.buttonHeight = height;
               this.fontSet.drawChars(g, right, 128 - height / 2,
                    y, 17);
          }
     }

     protected void onEvent(int event, int data, int pressed) {
          boolean shouldHandle = pressed == 0;
          switch (event) {
          case 0:
               if (shouldHandle) {
                    this.advanceState(10);
               }
               break;
          case 6:
               if (this.mode != 9) {
                    break;
               }
               if (shouldHandle) {
                    this.frameCounter2 = data;
                    // Event 6 is handled only in mode 9. The bomb position is stored relative to
                    // timeOffset.
                    if (this.gameMode == 1 && this.counts[0] == 0) {
                         this.enemyHealth[this.frameCounter2] = 0;
                         this.bombY[this.frameCounter2]
                              = this.playerScore2
                                                - this.timeOffset;
                    } else {
                         this.cooldownTicks = 5000;
                         flagRedraw(2);
                         flagRedraw(8);
                         if (this.gameMode == 1) {
                              if (this.enemyHealth[this.frameCounter2]
                                  != 0) {
                                   this.enemyHealth[this.frameCounter2] = 0;
                              } else {
                                   // Hitting an entry whose health is already 0 sets cooldownTicks
                                   // to -1 instead of 5000.
                                   this.cooldownTicks = -1;
                                   this.enemyHealth[this.frameCounter2] = 0;
                              }
                              this.bombY[this.frameCounter2]
                                   = this.playerScore2
                                                     - this.timeOffset;
                         }
                    }
               } else if (this.gameMode == 1) {
                    this.enemyHealth[data] = this.playerScore2;
               }
               break;
          case 7:
               if (!shouldHandle) {
                    // Only the first score is recorded for each entry.
                    if (this.jumpTable[data] == 0) {
                         this.jumpTable[data] = this.playerScore2;
                    }
                    this.bonusTimer = 5000;
               }
               break;
          default:
          }
     }

     public final void playSound(int index, int loop) {
          if (!this.soundOn) {
               return;
          }
          boolean play = true;
          // A request is ignored while the current sound reports state 0 and controlState is at
          // least 1. Otherwise a different current sound is stopped first.
          if (-1 != this.currentSound) {
               Sound prev = sounds[this.currentSound];
               if (prev.getState() == 0 && 1 <= this.controlState) {
                    play = false;
               } else if (this.currentSound != index) {
                    prev.stop();
               }
          }
          if (play && sounds[index] != null) {
               // soundData holds the loop argument passed for each sound index.
               sounds[index].play(soundData[index]);
               this.currentSound = index;
               this.controlState = 1;
          }
     }

     /**
      * Digits map to slots 0..9, '*' to 10, '#' to 11, and the negative key codes to 15..22.
      * Unlisted codes are ignored.
      */
     private void setKeyState(int code, int flag) {
          synchronized (outputLock) {
          int index;
          if (code >= 48 && code <= 57) {
               index = code - 48;
          } else {
               switch (code) {
               case -1:
                    index = 15;
                    break;
               case -2:
                    index = 16;
                    break;
               case -3:
                    index = 17;
                    break;
               case -4:
                    index = 18;
                    break;
               case -6:
                    index = 21;
                    break;
               case -7:
                    index = 22;
                    break;
               case -8:
                    index = 19;
                    break;
               case -11:
                    index = 20;
                    break;
               case 42:
                    index = 10;
                    break;
               case 35:
                    index = 11;
                    break;
               case 53:
                    index = 14;
                    break;
               default:
                    index = -1;
                    break;
               }
          }
          if (index != -1) {
               // Flag 1 overwrites the slot. Any other flag is ORed into the bits already there.
               if (flag == 1) {
                    frameBytes[index] = (byte) flag;
               } else {
                    byte[] data = frameBytes;
                    data[index] = (byte) (data[index] | flag);
               }
          }
     }
     }

     public final void setSpeed(int speed) {
          this.columnCount = speed;
          this.cheatEnabled = this.columnCount != 0;
          if (this.cheatEnabled) {
               // The old pageIndex is kept in extraLives, then pageIndex takes the sign of speed.
               // A zero speed leaves pageIndex alone.
               this.extraLives = this.pageIndex;
               this.pageIndex = speed > 0 ? 16384
                                          : -16384;
          }
     }

     public final void setDirection(int direction) {
          this.dampingEnabled = direction == 0;
          // Zero enables damping and keeps the previous damping value.
          if (!this.dampingEnabled) {
               this.damping = direction;
          }
     }

     public void enqueue(int domReady) {
          // An empty queue is replaced by a fresh 10-slot buffer, so queuePos and menuIndex
          // restart at zero.
          if (this.arrowCount == 0) {
               this.queue = new int[10];
               this.queuePos = 0;
               this.menuIndex = 0;
          }
          int len = this.queue.length;
          // When the ring is full it grows by 10 and is unrolled so the head sits at 0. With
          // length 10 and queuePos 7, old slots 7..9 move to 0..2 and slots 0..6 move to 3..9.
          if (this.arrowCount == len) {
               // Grow the ring buffer, unrolling it to start at index 0
               int[] newQueue = new int[len + 10];
               System.arraycopy(this.queue, this.queuePos,
                    newQueue, 0, len - this.queuePos);
               System.arraycopy(this.queue, 0, newQueue,
                    len - this.queuePos, this.queuePos);
               len += 10;
               this.queue = newQueue;
               this.queuePos = 0;
          }
          this.queue[(this.queuePos + this.arrowCount)
                     % len] = domReady;
          this.arrowCount++;
          this.menuIndex++;
     }

     public final void addText(int spacing, int offset, char[] text, char[][] svgCharsW, int highlight,
               TextFont font, boolean useSvg) {
          // Text is wrapped to the pending page's bounds()[1], so initWindow must run first.
          char[][] data = this.formatText(text, svgCharsW,
               this.pendingPage.bounds()[1], spacing, font, useSvg);
          if (this.events == null) {
               this.events = new Vector(2);
          }
          this.events.addElement(data);
          this.events.addElement(new int[]{offset,
                    highlight});
     }

     public final void initWindow(int width, int height, char[] leftText, int leftSize,
               int rightSize, char[] leftTitle, char[] rightTitle,
               TextFont font) {
          this.pendingPage = new TextFont(false);
          this.pendingPage.bounds()[0] = width;
          this.pendingPage.bounds()[1] = height;
          this.pendingPage.parts[6] = leftText == null?
                         null: wrapLines(font, leftText, 116,
                                        null);
          // A size of -3 means no label, and the setter receives -2 instead.
          if (leftSize != -3) {
               this.pendingPage.setLeftLabel(leftTitle, leftSize);
          } else {
               this.pendingPage.setLeftLabel((char[]) null, -2);
          }
          if (rightSize != -3) {
               this.pendingPage.setRightLabel(rightTitle, rightSize);
          } else {
               this.pendingPage.setRightLabel(null, -2);
          }
          this.pendingPage.setLeftIndex(-1);
          this.pendingPage.setRightIndex(-1);
          this.pendingPage.layout();
          // parts[7] is cleared only after layout has run.
          this.pendingPage.parts[7] = null;
     }

     public final void loadText(int index) {
          char[][] data = null;
          if (this.langCode != null) {
               // A langIndex of -1 falls back to the first code. Each code is two chars, so
               // langCode "enfr" with index 1 reads "/text_fr.utf8".
               int langIdx = this.langIndex == -1 ? 0
                                                  : this.langIndex;
               data = this.readTextFile(("/text_")
                                   .concat(String.valueOf(new String(this.langCode, langIdx << 1, 2)))
                                   .concat(".utf8"), index);
          } else {
               data = this.readTextFile("/text_.utf8", index);
          }
          if (this.glyphRows == null) {
               // Sized once, from offsets, to one fewer than its length. index must stay below
               // that.
               this.glyphRows = new char[this.offsets != null
                                                    ? this.offsets.length - 1 : 0][][];
          }
          this.glyphRows[index] = data;
     }

     public final void keyPressed(int keyCode) {
          // '#' always starts a fresh capture, so every captured string begins with '#'. Digits
          // are accepted only while shorter than columnIndex. '*' and '#' are always appended. Any
          // other key abandons the capture.
          if (keyCode == 35) {
               this.logBuffer = new StringBuffer();
          }
          if (this.logBuffer != null) {
               if (this.logBuffer.length() < this.columnIndex && keyCode >= 48 && keyCode <= 57 || keyCode == 42
                   || keyCode == 35) {
                    this.logBuffer.append((char) keyCode);
                    int idx = this.commands.indexOf(this.logBuffer
                              .toString());
                    // A capture that equals a command string ends the capture and selects that
                    // command.
                    if (idx != -1) {
                         this.logBuffer = null;
                         this.selectedIndex = idx;
                    }
               } else {
                    this.logBuffer = null;
               }
          }
          System.currentTimeMillis();
          this.setKeyState(keyCode, 1);
     }

     protected void updateHistory() {
          this.setSlotLayout(this.clockTicks, (int[]) null);
          int i = 0;
          for (; i < 17; i++) {
               if (this.cacheArr[i] == this.currentLevel) {
                    break;
               }
          }
          // Removes currentLevel by shifting later entries left. If it is absent, i stays 17 and
          // nothing moves, so the insert below pushes out the entry at 17. cacheArr needs at least
          // 18 entries.
          while (i < 17) {
               this.cacheArr[i] = this.cacheArr[i + 1];
               i++;
          }
          int j;
          // j counts baseOffsets entries at or below bossHp. A zero bossHp starts at 17, and
          // either way the rank is clamped to 9 unless the random path replaces it.
          for (j = bossHp != 0 ? 0
                               : 17; j < 17
                                          && baseOffsets[j] <= bossHp; j++) {
          }
          if (j >= 10) {
               j = 9;
          }
          if (!this.go) {
               j = TextFont.randomInt(0, 10);
          }
          i = 17;
          while (i > j) {
               this.cacheArr[i] = this.cacheArr[i - 1];
               i--;
          }
          this.cacheArr[j] = this.currentLevel;
          currentRank = j;
     }
}
