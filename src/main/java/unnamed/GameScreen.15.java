package unnamed;

import com.nokia.mid.sound.Sound;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
   volatile int busy;
   public static final short[] DATA_TABLE;
   protected static short[] thresholds;
   private static byte[] byteBuffer;
   private static int[] intBuffer;
   private static short[] shortBuffer;
   private static int[] indexTable;
   private static short[][] bonusTable;
   private static short[] gearRatios;
   private static int[] bandTable;
   private static short[][] pitStopTable;
   private static int baseCount;
   private static int[] colorLookup;
   private static int baseSpeed;
   private static int scrollLimit;
   private static int difficulty2;
   public static boolean paused = false;
   public static int[] keyMap;
   public static int[] bestTimes;
   public static int savedScore;
   public static int defaultIndex;
   public static int stepCounter;
   public static int bestDistance;
   public static int cameraY;
   public static int gravity = 20480;
   static int mode;
   static int cruiseSpeed;
   static int dragTime;
   protected int[] bounds;
   protected int[] bounds2;
   protected short[] cursor;
   protected boolean needsRedraw;
   protected AnimSprite currentMenu;
   protected int[][] carWidths;
   protected boolean activeMenu;
   protected int[][] carPos;
   protected char[] charBuf;
   private AnimSprite player;
   private short[] costTable;
   private char[][] textLines;
   private StringBuffer textBuffer;
   private Vector eventQueue;
   private int hudState;
   private Vector pendingEvents;
   private int lapCount;
   private int bonusValue;
   private int scrollOffset;
   private int nextCheck;
   private int spawnTimer;
   private int helpFlag;
   private int carMaxHeight;
   private int bonusChance;
   private int velocityX;
   private int velocityY;
   private int checkpointLap;
   private int aiSkill;
   private int aiDelay;
   private int animTimer;
   private int bonusMask;
   private int[] laneScores;
   private int lastLane;
   private int travelDistance;
   private int hitCount;
   private int playerX;
   private AnimSprite[] cardSprites;
   private AnimSprite[] carSprites;
   private String[] labels2;
   private String sheetName;
   private int bumpCount;
   private short[] speedTable;
   private int bonusScore;
   private int itemGroups;
   private int pendingCommand;
   private char[][] dialogText;
   private int dialogCursor;
   private int baseCount2;
   private AnimSprite font;
   private int boostTimer;
   private int lastPosition;
   private int bonusId;
   private int pitDelay;
   private int fadeStep;
   private char[] textChars;
   private int backTimer;
   private char[] captionNone;
   private int glowTimer;
   private int shakeTimer2;
   private int focusLane;
   private int checkpointState;
   private int fuelLevel;
   private int maxSpeed;
   private int speedMax;
   public char[] softKeyLeft;
   public char[] softKeyRight;
   public int[] charOffsets;
   public Sound[] sounds;
   public boolean soundOn;
   public int loopCount;
   public AnimSprite hudSprite;
   public int selection;
   public int[] checkpointLanes;
   public boolean gameOver;
   public int dropOffset;
   public boolean debugMode;
   public int bonusOffset;
   public byte[] saveData;
   public int bestLapTime;
   public int chosenLane;
   public int collisionRange;
   short[] extraShorts;
   int currentState;
   boolean autoMode;
   int autoIndex;
   int playerCar;
   int activeIndex;
   int carCount;
   int activeRow;
   int baseTime;
   int selectedRow;
   int pendingBonus;
   int mode2;
   int[][] bonusTable3;
   AnimSprite largeFont;
   int currentLevel;
   int savedLevel;
   int tickCount;

   // Tallest of the first three glyphs of the large font, or the regular font's height.
   public final int fontHeight() {
      if(this.largeFont != null) {
         AnimSprite largeFont = this.largeFont;
         return Math.max(Math.max(largeFont.getFrameRect(0, this.bounds)[3], largeFont.getFrameRect(1, this.bounds)[3]), largeFont.getFrameRect(2, this.bounds)[3]);
      }

      return this.font.getHeight();
   }

   /**
    * needsRedraw chooses speedTable over costTable; both are indexed by autoIndex.
    */
   public final int currentValue() {
      return this.needsRedraw?this.speedTable[this.autoIndex]:this.costTable[this.autoIndex];
   }

   public final char[][] layoutText(char[] text, char[][] lines, int kind, int optinos, AnimSprite batch, boolean indented) {
      int indent;
      if(!indented) {
         indent = 0;
      } else {
         indent = toScreenHeight(30);
      }

      // Panel layouts take their width from bounds2, which drawPanel fills. The indent is
      // subtracted only when indented is true.
      if(optinos == 4 || optinos == 17 || optinos == 20 || optinos == 19) {
         drawPanel((AnimSprite)null, (AnimSprite)null, this.bounds2, optinos == 4, false);
         return wrapText(batch, text, this.bounds2[2] - indent - 1, lines);
      } else if(optinos == 22 || optinos == 23) {
         // The largest int width means text is never wrapped for width, only at explicit breaks.
         return wrapText(batch, text, 2147483647, lines);
      } else {
         switch(kind) {
         case 1:
            drawPanel((AnimSprite)null, (AnimSprite)null, this.bounds2, false, false);
            return wrapText(batch, text, this.bounds2[2] - indent - 1, lines);
         case 2:
         case 9:
         case 15:
         case 17:
            drawPanel((AnimSprite)null, (AnimSprite)null, this.bounds2, false, false);
            return wrapText(batch, text, this.bounds2[2], lines);
         case 13:
            // Five comma-separated fields
            int start = 0;
            char[][] fields = new char[5][];
            String source = new String(text);

            for(int i = 0; i < 5; ++i) {
               int comma = source.indexOf(',', start);
               if(comma >= 0) {
                  fields[i] = source.substring(start, comma).toCharArray();
               } else {
                  fields[i] = source.substring(start).toCharArray();
               }

               start = comma + 1;
            }

            return fields;
         case 14:
            drawPanel((AnimSprite)null, (AnimSprite)null, this.bounds2, false, false);
            return wrapText(batch, text, this.bounds2[2] - 2 * toScreenHeight(6), lines);
         default:
            // Without a panel, the width is 208 less twice the font height; a height of 10 gives
            // 188.
            return wrapText(batch, text, 208 - (batch.getHeight() << 1), lines);
         }
      }
   }

   public final char[][] readStrings(String filename, int index) {
      char[][] lines = null;
      DataInputStream in;
      try {
         in = openResource(filename);
      } catch (Exception e) {
         return (char[][])null;
      }

      try {
         try {
            int count = in.readUnsignedByte();
            this.charOffsets = new int[count + 1];
            int total = 0;

            for(int offset = 0; offset < count; ++offset) {
               total += in.readShort();
               this.charOffsets[offset + 1] = total;
            }

            // An index at or beyond the group count throws here before lines is allocated, so the
            // method returns null.
            int startIndex = this.charOffsets[index];
            int endIndex = this.charOffsets[index + 1];
            lines = new char[endIndex - startIndex][];
            int lineIndex = 0;

            // DataInputStream cannot seek, so every string before startIndex is read and dropped.
            // Hitting end of file throws, and the array is returned with null tail entries.
            for(int current = 0; current < endIndex; ++current) {
               String line = in.readUTF();
               if(line == null) {
                  break;
               }

               if(current >= startIndex) {
                  lines[lineIndex++] = line.toCharArray();
               }
            }
         } finally {
            in.close();
         }
      } catch (Exception e) {
         // whatever was read so far is returned
      }

      return lines;
   }

   public static byte[] readBytes(String filename) {
      byte[] result = null;
      InputStream in;
      try {
         in = openResource(filename);
      } catch (Exception e) {
         return (byte[])null;
      }

      try {
         try {
            // Read in 1 KB blocks, then join them
            Vector v = new Vector();
            byte[] b = new byte[1024];
            int read = 0;
            int filled = 0;

            // A block is stored only once it is exactly full. The loop stops when read returns -1
            // or 0. A 2500-byte stream ends as two stored blocks plus 452 bytes in b, giving a
            // 2500-byte result.
            do {
               filled += read;
               if(filled == 1024) {
                  v.addElement(b);
                  filled = 0;
                  b = new byte[1024];
               }

               read = in.read(b, filled, 1024 - filled);
            } while(read > 0);

            int size = v.size();
            byte[] data = new byte[(size << 10) + filled];

            for(int j = 0; j < size; ++j) {
               System.arraycopy((byte[])((byte[])v.elementAt(j)), 0, data, j << 10, 1024);
            }

            if(filled > 0) {
               System.arraycopy(b, 0, data, size << 10, filled);
            }

            result = data;
         } finally {
            in.close();
         }
      } catch (Exception e) {
         ;
      }

      return result;
   }

   protected final void loadStage(int kind) {
      int dif = fixedDiv(this.playerCar, 1);
      if(kind != 6) {
         if(kind >= 7 && kind <= 17) {
            int index = 0;
            int mask = 0;

            for(int car = 0; car < this.carCount; ++car) {
               index = car != 0?fixedDiv(keyMap[car], 1):fixedDiv(this.playerCar, 1);
               mask |= 1 << index;
            }

            int slot = kind - 7;
            // Slots run 0..9, so kind 17 (slot 10) loads nothing. Sprites are built only for car
            // types that some car in this race uses.
            if(slot < 10 && (mask & 1 << slot) != 0) {
               String parts = "";
               String extras = "";
               if(slot < 9) {
                  if(slot < 8) {
                     if(slot < 7) {
                        if(slot < 6) {
                           if(slot < 5) {
                              if(slot < 4) {
                                 if(slot < 3) {
                                    if(slot < 2) {
                                       if(slot < 1) {
                                          if(slot >= 0) {
                                             parts = new StringBuffer().append("?915?").append(",").append("?98?").toString();
                                             extras = "?925?";
                                          }
                                       } else {
                                          parts = new StringBuffer().append("?917?").append(",").append("?910?").toString();
                                          extras = "?928?";
                                       }
                                    } else {
                                       parts = new StringBuffer().append("?93?").append(",").append("?94?").toString();
                                       extras = "?927?";
                                    }
                                 } else {
                                    parts = new StringBuffer().append("?914?").append(",").append("?97?").toString();
                                    extras = "?924?";
                                 }
                              } else {
                                 parts = new StringBuffer().append("?920?").append(",").append("?913?").toString();
                                 extras = "?931?";
                              }
                           } else {
                              parts = new StringBuffer().append("?916?").append(",").append("?99?").toString();
                              extras = "?926?";
                           }
                        } else {
                           parts = new StringBuffer().append("?919?").append(",").append("?912?").toString();
                           extras = "?930?";
                        }
                     } else {
                        parts = new StringBuffer().append("?918?").append(",").append("?911?").toString();
                        extras = "?929?";
                     }
                  } else {
                     parts = new StringBuffer().append("?921?").append(",").append("?97?").toString();
                     extras = "?932?";
                  }
               } else {
                  parts = new StringBuffer().append("?922?").append(",").append("?97?").toString();
                  extras = "?933?";
               }

               String sheet = new StringBuffer().append(parts).append(",").append("?95?,?96?").toString();
               extras = new StringBuffer().append(extras).append(",").append("?924?,?925?,?926?,?927?,?928?,?929?,?930?,?931?,?932?,?933?").toString();
               // Only the player's car type records the full sheet labels for the player sprite
               // built in stage 18.
               if(slot == fixedDiv(this.playerCar, 1)) {
                  this.sheetName = sheet;
               }

               if(null == this.cardSprites[slot]) {
                  if(slot == dif) {
                     extras = sheet;
                  }

                  this.labels2[slot] = extras;

                  // Reuse a sprite already loaded with the same labels
                  for(int other = 0; other < slot; ++other) {
                     if(null != this.labels2[other] && 0 == this.labels2[other].compareTo(this.labels2[slot])) {
                        this.cardSprites[slot] = this.cardSprites[other];
                        break;
                     }
                  }

                  if(null == this.cardSprites[slot]) {
                     AnimSprite[] batches = this.cardSprites;
                     String name = dif != slot?"?923?":"?92?";
                     batches[slot] = new AnimSprite(name, this.labels2[slot], 8192, 4096, 4096, 4);
                  }
               }
            }
         }
      } else {
         // Kind 6 allocates the per-race arrays and must run before kinds 7..18. Kind 18 clears
         // labels2 again.
         this.carSprites = new AnimSprite[this.carCount];
         this.cardSprites = new AnimSprite[10];
         this.labels2 = new String[10];
         this.sheetName = "";
      }

      if(kind == 18) {
         // The shared first image comes from slot 1 when the player's type is slot 0, otherwise
         // from slot 0. It is copied to every other loaded slot except the player's.
         int base = dif != 0?0:1;

         int car;
         for(car = base + 1; car < this.cardSprites.length; ++car) {
            if(null != this.cardSprites[car] && null != this.cardSprites[base] && car != dif) {
               this.cardSprites[car].images[0] = this.cardSprites[base].images[0];
            }
         }

         for(car = 0; car < this.carCount; ++car) {
            int index = car != 0?fixedDiv(keyMap[car], 1):fixedDiv(this.playerCar, 1);
            // Each car's type slot was set in mask by stages 7..16, so its cardSprites entry is
            // loaded before this point.
            this.carSprites[car] = new AnimSprite(null, this.cardSprites[index], 0, true);
         }

         AnimSprite effects = AnimSprite.load("/effects.uspac", "/effects.png");
         this.currentMenu = new AnimSprite(effects, null, 0, true);
         AnimSprite sheet = AnimSprite.load("?92?", this.sheetName);
         this.player = new AnimSprite(sheet, null, 0, true);
         this.maxSpeed = 40960;
         this.playerX = -61440;
         this.speedMax = 245760;
         int[] param = new int[3];
         this.bonusMask = 0;
         // The level is capped at thresholds[9]. Each threshold reached sets one bit, and only
         // bits 0..9 feed the bonus sums below.
         if(this.currentLevel > thresholds[9]) {
            this.currentLevel = thresholds[9];
         }

         for(car = 0; car < thresholds.length; ++car) {
            if(this.currentLevel >= thresholds[car]) {
               this.bonusMask |= 1 << car;
            }
         }

         int idx;
         for(car = 0; car < 3; ++car) {
            for(idx = 0; idx < 10; ++idx) {
               if((this.bonusMask & 1 << idx) != 0) {
                  param[car] += bonusTable[idx][car];
               }
            }
         }

         // Bonus sums are percentages of a fixed span. param[2] = 50 adds 30720, making speedMax
         // 276480. The base values are multiples of 4096, like the << 12 velocities.
         this.speedMax += param[2] * 61440 / 100;
         this.maxSpeed += param[0] * 20480 / 100;
         this.playerX += param[1] * -61440 / 100;
         idx = 0;

         for(car = 1; car < gearRatios.length; ++car) {
            gearRatios[car] = (short)(gearRatios[car] - idx * 143 / 100);
         }

         this.carMaxHeight = this.speedMax;
         this.carWidths = new int[135][];
         AnimSprite.buildProfile(this.player.getFrameData(), this.carWidths, 135, 119);
         this.labels2 = null;
         this.sheetName = null;
      }

   }

   protected final void changeState(int newState) {
      int oldState = this.currentState;
      this.currentState = newState;
      int state = this.currentState;
      switch(state) {
      case 2:
         if(this.mode2 == 1) {
            this.cursor[0] = (short)defaultIndex;
         } else {
            this.cursor[0] = 0;
         }

         // Debug runs race the player alone from place 0 and clear the distance records below.
         if(this.debugMode) {
            this.cursor[0] = 0;
            this.carCount = 1;
            stepCounter = -1;
         }

         this.player.getFrameBounds(0, this.bounds, 0);
         int width = this.bounds[2];
         int scale = gravity;
         int half = dragTime >> 1;
         int left = toScreenX(half, scale);
         // dropOffset is 90% of the player frame's projected width at half of dragTime. A
         // projected span of 60 gives 54.
         this.dropOffset = 9 * (toScreenX(half + width, scale) - left) / 10;
         this.collisionRange = this.dropOffset;
         this.renderPreview();
         this.saveDefaults();
         // Indexed by difficulty2, which must stay within 0..4.
         short[] skillBonus = new short[]{(short)0, (short)2, (short)4, (short)5, (short)6};
         this.aiDelay = 20000;
         baseCount = 3686400;
         this.aiSkill = 90 + skillBonus[difficulty2];

         int dst;
         for(dst = 1; dst < this.carCount; ++dst) {
            this.initSlot(0, dst);
         }

         // With only the player there is no AI car to divide by. With 4 cars, baseSpeed is 307200
         // / 3 = 102400.
         if(this.carCount > 1) {
            scrollLimit = this.carPos[this.carCount - 2][1];
            baseSpeed = 307200 / (this.carCount - 1);
         }

         this.setState(0);
         this.lastLane = 0;
         this.hitCount = 0;
         this.focusLane = -1;
         if(this.mode2 == 1) {
            // Mode 1 starts all lane scores at zero. Mode 2 seeds lane 0 from bestTimes[0] and the
            // rest from row activeIndex of bonusTable3.
            for(dst = 0; dst < this.itemGroups; ++dst) {
               this.laneScores[dst] = 0;
            }
         } else if(this.mode2 == 2) {
            this.laneScores[0] = bestTimes[0];

            for(dst = 1; dst < this.itemGroups; ++dst) {
               this.laneScores[dst] = this.bonusTable3[this.activeIndex][dst];
            }
         }

         if(this.debugMode) {
            for(dst = 0; dst < 4; ++dst) {
               this.checkpointLanes[dst] = 0;
            }

            for(dst = 0; dst < this.itemGroups; ++dst) {
               this.laneScores[dst] = 0;
            }

            bestDistance = 0;
            this.travelDistance = 0;
         }

         // Rebuilt at every race start, so changes from a previous race do not carry over.
         pitStopTable = new short[][]{{(short)0, (short)0, (short)0, (short)0, (short)0, (short)0}, {(short)2000, (short)3500, (short)0, (short)0, (short)0, (short)0}, {(short)3000, (short)4000, (short)2500, (short)2000, (short)0, (short)0}, {(short)4000, (short)4500, (short)3000, (short)2500, (short)2000, (short)1500}, {(short)5000, (short)5000, (short)3500, (short)3000, (short)2500, (short)2000}, {(short)6000, (short)5500, (short)4000, (short)3500, (short)3000, (short)2500}};
         this.lapCount = 0;
         // pendingBonus and lastPosition get bonusValue only when the roll falls below
         // bonusChance.
         if(randomRange(0, 100) >= this.bonusChance) {
            this.pendingBonus = 0;
            this.lastPosition = 0;
         } else {
            this.lastPosition = this.pendingBonus = this.bonusValue;
         }

         // randomRange is called only for a positive span; otherwise nextCheck is exactly
         // baseCount2.
         int range = this.checkpointLap - this.baseCount2;
         int base = this.baseCount2;
         int extra;
         if(range > 0) {
            extra = randomRange(0, range);
         } else {
            extra = 0;
         }

         this.nextCheck = base + extra;
         this.activeRow = 0;
         // The camera starts gravity units behind the player's position.
         this.baseTime = -gravity + this.carPos[0][1];
         cameraY = this.baseTime;
         this.velocityX = 0 << 12;
         this.velocityY = 0 << 12;
         this.bumpCount = 0;
         this.selectedRow = -1;
         this.initColors();
         if(this.mode2 != 2) {
            this.resetMenu();
            int worse = 0;
            int total = this.extraShorts.length;
            int second = 0;
            int third = 0;
            int first = 0;

            for(int i = 0; i < this.extraShorts.length; ++i) {
               if(this.extraShorts[i] == 0) {
                  ++first;
               } else if(this.extraShorts[i] == 1) {
                  ++second;
               } else if(this.extraShorts[i] == 2) {
                  ++third;
               } else {
                  ++worse;
               }
            }

            // Rate the recent finishing places and adjust the skill rating
            int avg = (first * 400 + second * 200 + third * 100 + worse * -200) / total;
            int delta;
            if(avg >= 205) {
               delta = 70;
            } else if(avg >= 155) {
               delta = 30;
            } else if(avg >= 115) {
               delta = 25;
            } else if(avg >= 80) {
               delta = -40;
            } else {
               delta = -70;
            }

            // Keeping mode within 0..499 keeps difficulty2 within 0..4, the index range of
            // skillBonus above.
            if((mode += delta) < 0) {
               mode = 0;
            }

            if(mode >= 500) {
               mode = 499;
            }

            difficulty2 = mode / 100;
            if(this.autoMode) {
               int diff;
               // Compares currentValue with the cost of entry 0 of the selection list, or entry 1
               // when findSelectedIndex returns 0.
               if(0 != this.findSelectedIndex()) {
                  diff = this.currentValue() - this.costTable[this.getSelectionList(true)[0]];
               } else {
                  diff = this.currentValue() - this.costTable[this.getSelectionList(true)[1]];
               }

               int adjust;
               if(diff < -40) {
                  adjust = -3;
               } else if(diff < -30) {
                  adjust = -2;
               } else if(diff < -20) {
                  adjust = -1;
               } else if(diff < 10) {
                  adjust = 0;
               } else if(diff < 15) {
                  adjust = 1;
               } else if(diff < 20) {
                  adjust = 2;
               } else {
                  adjust = 3;
               }

               // The autoMode adjustment can push difficulty2 outside 0..4, so it is clamped
               // again. A diff of -35 gives -2.
               if((difficulty2 += adjust) >= 0) {
                  if(difficulty2 > 4) {
                     difficulty2 = 4;
                  }
               } else {
                  difficulty2 = 0;
               }
            }
         }

         this.chosenLane = -1;
         resetShake();
         // The command cycles 5, 6, 7 across races. -1 means none has been set yet, so it starts
         // at 6; any other value is kept.
         if(this.pendingCommand != -1) {
            if(this.pendingCommand == 5) {
               this.pendingCommand = 6;
            } else if(this.pendingCommand == 6) {
               this.pendingCommand = 7;
            } else if(this.pendingCommand == 7) {
               this.pendingCommand = 5;
            }
         } else {
            this.pendingCommand = 6;
         }

         cruiseSpeed = 40960;
         this.updatePhysics(143);
         this.dialogCursor = 0;
         this.dialogText = null;
         this.shakeTimer2 = 0;
         this.glowTimer = 0;
         this.checkpointState = -2;
         this.boostTimer = 0;
         this.tickCount = 0;
         this.bonusOffset = 0;
         this.fuelLevel = 600000;
         this.gameOver = false;
         this.backTimer = Integer.MIN_VALUE;
         if(this.mode2 == 2) {
            this.bestLapTime = savedScore;
         } else {
            this.bestLapTime = 0;
         }

         this.softKeyLeft = this.captionNone;
         this.softKeyRight = null;
         this.bonusId = -1;
         this.pitDelay = 900;
         this.fadeStep = 1000;
         break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         // bonusId is state - 5, so state 5 gives 0 and plays no sound; states 3 and 4 give
         // negative ids. Each of these states adds 900 to pitDelay.
         if((this.bonusId = state - 5) != 0) {
            this.playSound(4, state);
         }

         this.pitDelay += 900;
         return;
      case 9:
         // State 9 acts only when entered from state 8; from any other state nothing changes.
         if(oldState == 8) {
            this.bonusId = 0;
            this.pitDelay += 1400;
            this.playSound(3, state);
            this.activeMenu = false;
            this.savedLevel = this.currentLevel;
            this.setState(2);

            for(int car = 1; car < this.carCount; ++car) {
               // AI cars up to 221184 ahead get mode 2. Cars more than 20480 but less than 81920
               // behind get mode 3. All others get mode 1.
               if(this.carPos[car][1] - this.carPos[0][1] < 221184 && this.carPos[car][1] > this.carPos[0][1]) {
                  this.initSlot(2, car);
               } else if(this.carPos[0][1] - this.carPos[car][1] < 81920 && this.carPos[car][1] < this.carPos[0][1] - 20480) {
                  this.initSlot(3, car);
               } else {
                  this.initSlot(1, car);
               }
            }

            this.fadeStep = 1000;
            return;
         }
         break;
      case 10:
         if(this.mode2 == 2) {
            this.bestLapTime = bestTimes[0] - 1000;
         }

         this.saveScore();

         // Shifts the place history one step older; the oldest entry is dropped, and the newest
         // place goes to index 0, capped at 3.
         for(int i = this.extraShorts.length - 1; i >= 1; --i) {
            this.extraShorts[i] = this.extraShorts[i - 1];
         }

         if(this.cursor[0] <= 3) {
            this.extraShorts[0] = this.cursor[0];
         } else {
            this.extraShorts[0] = 3;
         }

         // A command of -1 means no sound was started for this race.
         if(this.pendingCommand != -1 && this.soundOn) {
            this.stopSound(this.pendingCommand);
         }

         // Places are 0-based, so 3 and above mean fourth or worse. The default case below prints
         // place + 1.
         if(this.cursor[0] >= 3) {
            this.playSound(1, 1);
         } else {
            this.playSound(2, 1);
         }

         this.helpFlag = this.touchesMask(16416)?1:0;
         this.dialogText = new char[2][];
         if(this.cursor[0] <= 2) {
            this.dialogText[0] = this.getText2(134);
         } else {
            this.dialogText[0] = this.getText2(135);
         }

         short place = this.cursor[0];
         switch(place) {
         case 0:
            this.dialogText[1] = this.getText2(136);
            break;
         case 1:
            this.dialogText[1] = this.getText2(137);
            break;
         case 2:
            this.dialogText[1] = this.getText2(138);
            break;
         default:
            this.dialogText[1] = concatChars((new StringBuffer()).append("").append(place + 1).toString().toCharArray(), this.getText2(139));
         }

         this.dialogCursor = 7000;
         return;
      case 12:
         this.saveScore();
         // Shows scoreLevel() + 1 out of 18, then the time difference from bestTimes[0].
         this.setDialogText(new StringBuffer().append(new String(this.getText2(158))).append("\n").append(this.scoreLevel() + 1).append("/").append(18).append("\n").append(new String(formatTime(savedScore - bestTimes[0], this.charBuf, true))).toString().toCharArray(), 7000, (AnimSprite)null, 0);
         this.awardBonus(2);
         return;
      default:
         break;
      }

   }

}
