package unnamed;

import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable 
{
	volatile boolean running;
	volatile int busy;
	private static byte[] resourceData;
	private static int[] intBuffer;
	private static short[] shortTable;
	private static int[] intTable;
	private static short[] shortValues;
	private static int[] sharedCounts;
	private static int baseCount;
	private static int[] colorLookup;
	private static int sharedValue;
	private static int difficulty2;
	public static int[] sharedTable;
	public static GameScreen instance;
	public static boolean paused = false;
	public static int[] slotMap;
	protected char[][][] textFrames;
	protected int[] bounds;
	protected int[] bounds2;
	protected short[] cursor;
	protected boolean needsRedraw;
	protected AnimSprite mainSprite;
	protected int[][] frameCoords;
	protected int carAngle;
	protected boolean crashed;
	protected int[][] carPos;
	private int[] slotValues;
	private AnimSprite activeSource;
	private Thread gameThread;
	private int pendingAction;
	private short[] costTable;
	private short[] extraCosts;
	private AnimSprite player;
	private int accumY;
	private boolean inputEnabled;
	private int animFrame;
	private StringBuffer textBuffer2;
	private int[] extraValues;
	private Vector commandQueue;
	private int mode3;
	private int cursorX;
	private int unlockedLevel;
	private int scrollPos;
	private int footerY;
	private int timer;
	private int speedLimit;
	private int bestScore;
	private int driftX;
	private int lateralTarget;
	private boolean isDirty;
	private int frameCounter;
	private int driftVelocity;
	private int spriteCount;
	private int[] holdStarts;
	private int lastLane;
	private int hitCount;
	private int lastCost;
	private short[] charWidths;
	private int dragTime;
	private short[] frameOffsets;
	private int[] curvatures;
	private short[] bonusCounts;
	private AnimSprite[] sprites;
	private int raceTime;
	private int[] backTarget;
	private int[] carDistances;
	private int[] carAccel;
	private AnimSprite[] carSprites;
	private int lastTotal;
	private short[] altValueTable;
	private int[] tickList;
	private int lastLevel;
	private char[] captionBack;
	private char[] captionTitle;
	private char[] captionText;
	private char[] labelBack;
	private int backTimer;
	private char[] labelNext;
	private char[] labelExit;
	private int driftSpeed;
	private int baseSpeed2;
	private int maxKeys;
	private int keyIndex;
	public int[] charOffsets;
	public boolean active;
	public int bonusLevel2;
	public int[] angles;
	public int hitPoints;
	public int careerMode;
	public int bestStreak;
	public int[] holdTimes;
	public int[] dayScores;
	public int[] loseCounts;
	public int baseValue;
	public int currentValue;
	public short[] frameCache;
	public int imageWidth;
	public int imageHeight;
	public Image buffer;
	public int bonusLevel;
	public int bonusWins;
	public boolean debugMode;
	public int bonusOffset;
	public int bestLapTime;
	long startTime;
	char[] scoreText;
	boolean dataLoaded2;
	AnimSprite cursorSprite;
	char[] langCodes;
	int[] counts;
	int currentState;
	boolean autoMode;
	int actionCount;
	int score;
	int count;
	int chosenSlot;
	int activeIndex;
	int languageIndex;
	int bufferCount;
	int[] currentValues;
	int mode2;
	int[] costOverrides;
	int[] baseCosts;
	int tickCount;

	private void queueAction(int importedStringLoaded, int mode2)
	{
		this.cursorX = importedStringLoaded;
		this.mode3 = mode2;

		// mode3 is the state entered when event 37 arrives with labelExit, as handled in onEvent.
		setState2(37);
	}

	private void queueTransition(int autoplayDummy, int autoplayPortSpeed)
	{
		this.cursorX = autoplayDummy;
		this.mode3 = autoplayPortSpeed;

		setState2(37);
	}

	public final void setPauseState(int pState)
	{
		// Zero enables input. Any other value disables it and is kept in accumY.
		inputEnabled = pState == 0;
		if (!inputEnabled)
			accumY = pState;
	}

	public final void setScrollDirection(int dir)
	{
		lateralTarget = dir;
		isDirty = dir != 0;
		if (isDirty)
		{
			// The previous driftX is saved before it jumps to +16384 or -16384 by the sign of dir.
			// A dir of 0 leaves driftX unchanged.
			driftVelocity = driftX;
			driftX = dir <= 0 ? -16384 : 16384;
		}
	}

	public final void loadTextPage(int page)
	{
		// 'page' indexes the page/layer being loaded and determines which text bank is used.
		char[][] layerData;
		if (langCodes != null)
			layerData = readStrings((new StringBuffer()).append("/text_").append(new String(langCodes, (languageIndex!=-1?languageIndex:0) << 1, 2)).append(".utf8").toString(), page);
		else
			layerData = readStrings((new StringBuffer()).append("/text_").append(".utf8").toString(), page);
		if (textFrames == null)
			textFrames = new char[charOffsets != null ? charOffsets.length - 1 : 0][][];
		textFrames[page] = layerData;
	}

	public final void keyPressed(int keyCode)
	{
		if (!paused)
		{
			if (keyCode == '#')
			{
				textBuffer2 = new StringBuffer();
			}
			if (textBuffer2 != null)
			{
				// '*' and '#' are appended even when the buffer already holds maxKeys characters,
				// because && binds tighter than ||. Any other key drops the buffer.
				if (textBuffer2.length() < maxKeys && keyCode >= '0' && keyCode <= '9'|| keyCode == '*' || keyCode == '#')
				{
					textBuffer2.append((char)keyCode);
					// When the typed sequence matches an entry of commandQueue, that entry's index
					// goes to keyIndex and typing starts over.
					int key = commandQueue.indexOf(textBuffer2.toString());
					if (key != -1)
					{
						textBuffer2 = null;
						keyIndex = key;
					}
				}
				else
				{
					textBuffer2 = null;
				}
			}
			System.currentTimeMillis();
			setKeyState(keyCode, 1);
		}
	}

	public final void handleStateInput()
	{
		int i = peekValue();
		if (i != 6)
		{
			if (i == 5)
			{
				returnToMenu();
				return;
			}
			if ((i == 3 || i == 1)
				&& (bonusLevel2 == 3 || bonusLevel2 == 1 || bonusLevel2 == 0) && textFrames != null)
			{
				lastLevel = bonusLevel2;
				pushHistory(9);
			}
		}
	}

	protected final void returnToMenu()
	{
		int check = currentState;
		// Every state from 0 to 12 leads back to the menu. Any other state does nothing.
		if (check == 9 ||
		    check == 0 ||
		    check == 12 ||
		    check == 1 ||
		    check == 10 ||
		    check == 11 ||
		    check == 2 ||
		    check == 8 ||
		    check == 7 ||
		    check == 4 ||
		    check == 3 ||
		    check == 6 ||
		    check == 5)
		{
			loadMenuParts(false);
			instance.pushHistory(4);
		}
	}

	private synchronized void resumeGame()
	{
		// A busy value of 1 becomes 3. Values 1 and 3 are left without waking anyone. Any other
		// value becomes 0 and wakes threads waiting on this object.
		if(busy != 1 && busy != 3)
		{
			busy = 0;
			notifyAll();
		}
		else if(busy == 1)
		{
			busy = 3;
		}
	}

	public final synchronized void beginPlay()
	{
		// A value of -1 marks the start time as unset, so it is recorded only on the first call.
		if(startTime == -1L)
		{
			startTime = System.currentTimeMillis();
		}
		stopMusic();

		// busy is never changed from 2 here.
		if(running && busy != 2)
		{
			busy = 1;
		}
	}

	public final synchronized void startThread()
	{
		// Only one thread is ever created. Later calls, or calls while not running, go through
		// resumeGame.
		if(gameThread == null && running)
		{
			busy = 0;
			gameThread = new Thread(this);
			gameThread.start();
		} else
		{
			resumeGame();
		}
	}

	protected final void initSlot(int playerNumber, int i1)
	{
		backTarget[i1] = playerNumber;
		int f18 = bufferCount - 1;
		switch(playerNumber)
		{
		case 0:
		{
			int[] positions = intBuffer;
			int clampInt = 95 + difficulty2;
			int slot = findKeyIndex(i1);
			cursor[i1] = (short)slot;
			carPos[i1][0] = positions[slot << 1];
			carPos[i1][1] = positions[(slot << 1) + 1];
			counts[i1] = 0;
			angles[i1] = 0;
			if(cursor[i1] >= 6)
			{
				if(cursor[i1] >= 9)
				{
					if(cursor[i1] >= 13)
					{
						// Acceleration drops with starting position: slots 0-5 use the full
						// baseSpeed2, 6-8 use 90%, 9-12 use 80%, and 13 and up use 75%. With
						// baseSpeed2 = 200 that is 200, 180, 160 and 150.
						carAccel[i1] = 75 * baseSpeed2 / 100;
					}
					else
					{
						carAccel[i1] = 80 * baseSpeed2 / 100;
					}
				} else
				{
					carAccel[i1] = 90 * baseSpeed2 / 100;
				}
			} else
			{
				carAccel[i1] = baseSpeed2;
			}
			carDistances[i1] = (clampInt * speedLimit) / 100;
			// Spread the start offsets by slot, with a random jitter inside each band.
			int h2 = baseCount / f18;
			int wadsOffset = h2 * (f18 - slot + 1) + randomRange(0, h2);
			colorLookup[i1] = wadsOffset;
			carSprites[i1].setAnimation(0, 1, 0, true);
			return;
		}

		case 1:
			counts[i1] = 0;
			carSprites[i1].setAnimation(2, 1, 0, true);
			return;

		case 3:
			counts[i1] = 0;
			break;

		default:
			break;
		}
	}

	protected final void handleTouch(int touch, int i1, int i2)
	{
		boolean flag;
		// A zero i2 selects the first branch of each case below.
		if(i2 == 0)
		{
			flag = true;
		} else
		{
			flag = false;
		}
		switch(touch)
		{
		case 0:
			if(flag)
			{
				changeState(10);
				return;
			}
			break;

		case 6:
			if(currentState == 9)
			{
				if(flag)
				{
					lastLane = i1;
					if(!debugMode)
					{
						if(mode2 == 1 && cursor[0] == 0)
						{
							holdStarts[lastLane] = 0;
							holdTimes[lastLane] = tickCount - bonusOffset;
							break;
						}
						driftSpeed = 5000;
						triggerShake(2);
						triggerShake(8);
						if(mode2 != 2)
						{
							if(mode2 == 1)
							{
								if(holdStarts[lastLane] != 0)
								{
									dragTime = tickCount - holdStarts[lastLane];
									holdStarts[lastLane] = 0;
									hitCount = tickCount - (lastLane == 0 ? 0 : bonusOffset) + dragTime;
								} else
								{
									driftSpeed = -1;
									holdStarts[lastLane] = 0;
								}
								holdTimes[lastLane] = tickCount - bonusOffset;
								return;
							}
							break;
						}
						dragTime = tickCount - holdStarts[lastLane];
						hitCount = holdStarts[lastLane];
						lastCost = currentValues[0];
						return;
					}
					lastLane = i1;
					driftSpeed = 5000;
					triggerShake(2);
					triggerShake(8);
					dragTime = tickCount - bonusOffset;
					holdStarts[lastLane] = tickCount - bonusOffset;
					return;
				}
				if(mode2 == 1)
				{
					holdStarts[i1] = tickCount;
					lastCost = slotMap[i2];
					return;
				}
			}
			break;

		case 7:
			if(!flag)
			{
				// Only the first tick is recorded, and later calls keep it.
				if(tickList[i1] == 0)
				{
					tickList[i1] = tickCount;
				}
				backTimer = 5000;
				return;
			}
			break;

		default:
			break;
		}
	}

	public final void onEvent(AnimSprite animation, int event, Object object)
	{
		int i = peekValue();
		if(i == 3)
		{
			onMenuAction(animation, event, object);
			return;
		}
		if(i == 4)
		{
			switch(event)
			{
			case 25:
				if(object == captionTitle)
				{
					instance.evaluateStack();
					return;
				}
				return;

			case 26:
				if(object == labelBack)
				{
					endRace();
					resetLap();
					instance.evaluateStack();
					instance.replaceHistory(2);
					if(mode2 == 2)
					{
						saveScore();
						finishTurn();
						insertSlot();
						awardBonus(2);
						checkPending(1);
					}
					mode2 = 1;
					return;
				}
				break;

			case 27:
				if(object != labelBack)
				{
					if(event != 27)
					{
						endRace();
						resetLap();
						instance.evaluateStack();
						instance.replaceHistory(2);
						setState2(20);
						return;
					}
					break;
				}
				changeState(2);
				instance.evaluateStack();
				return;

			default:
				return;
			}
			setState2(25);
			return;
		}
		if(i == 10)
		{
			switch(event)
			{
			case 30:
				if(object == captionBack)
				{
					advanceSelection();
					return;
				}
				break;

			case 33:
				if(object != labelNext)
				{
					if(object == labelBack)
					{
						setState2(30);
						return;
					}
					break;
				}
				chosenSlot = randomRange(0, 18);
				advanceSelection();
				return;

			case 34:
				clearPending();
				if(object == captionBack)
				{
					if(hasHint() && !dataLoaded2)
					{
						queueTransition(56, 57);
						startRequest(score, null, "", true);
						return;
					}
					if(!needsRedraw)
					{
						openMainMenu();
						return;
					}
					setState2(35);
					break;
				}
				if(object == labelNext)
				{
					instance.replaceHistory(2);
					return;
				}
				break;

			case 36:
				break;

			default:
				if(hasHint())
				{
					switch(event)
					{
					case 37:
						if(object == labelExit)
						{
							restartRenderer();
							setState2(mode3);
							return;
						}
						break;

					case 54:
						if(object != labelBack)
						{
							if(autoMode)
							{
								instance.replaceHistory(3);
								setState2(18);
								return;
							}
							advanceSelection();
							return;
						}
						queueTransition(54, 55);
						startRequest(score, null, "", true);
						return;

					default:
						break;
					}
				}
				break;
			}
		}
	}

	protected final void finishTurn()
	{
		stopMusic();
		unlockedLevel = 0;
		// Thresholds are read before the counters change, so the checks at the end can tell which
		// ones were crossed this turn.
		int i1 = findThreshold(2, bonusWins);
		int k1 = findThreshold(1, currentValue);
		int l1 = findThreshold(0, baseValue);
		if(autoMode && mode2 == 1)
		{
			getSelectionList(true);
			for(int i = 0; i < 18; i++)
			{
				int l3 = findIndex(i, false);
				if(l3 == -1)
					l3 = findKeyIndex(i);
				int l2;
				if(i != cursor[0])
					l2 = slotMap[l3];
				else
					l2 = chosenSlot;
				costTable[l2] = (short)(costTable[l2] + bonusCounts[i]);
			}

			needsRedraw = true;
			// needsRedraw is set only once actionCount has reached 17. Each earlier call just
			// increments the count.
			if(actionCount < 17)
			{
				needsRedraw = false;
				actionCount++;
			}
			if(needsRedraw)
			{
				altValueTable = new short[18];
				awardBonus(3);
				if(findSelectedIndex() == 0)
					bonusWins++;
				// altValueTable keeps a copy of costTable taken right after the bonus is awarded.
				System.arraycopy(costTable, 0, altValueTable, 0, 18);
			}
		}

		if(mode2 == 1 && cursor[0] == 0)
		{
			dayScores[activeIndex]++;
			baseValue++;
		}
		if(mode2 == 2 && scoreLevel() == 0)
		{
			loseCounts[activeIndex]++;
			currentValue++;
		}
		if(mode2 == 2)
		{
			bonusLevel = activeIndex;
		}
		// A stored time of 0 means none yet. Otherwise only a lower bestLapTime replaces it.
		if(mode2 == 1 && (baseCosts[activeIndex] > bestLapTime || baseCosts[activeIndex] == 0))
		{
			baseCosts[activeIndex] = bestLapTime;
		}
		if(mode2 == 2 && (costOverrides[activeIndex] > bestLapTime || costOverrides[activeIndex] == 0))
		{
			costOverrides[activeIndex] = bestLapTime;
		}
		if(mode2 == 1)
		{
			// Points depend on the finishing position and on the band the current score is in.
			short k = cursor[0];
			int tmp = score;
			int podium_offset;
			int m;
			int n;
			// Score bands: below 1000, 1000-1999, 2000-2999 and 3000 or more. For score 1500 and
			// position 1: 20 + 500 * -5 / 1000 = 18, and with factor 60 that gives 10 points, so
			// score becomes 1510.
			if(tmp >= 1000)
			{
				if(tmp >= 2000)
				{
					if(tmp < 3000)
					{
						podium_offset = 2000;
						m = 15;
						n = 10;
					} else
					{
						podium_offset = 3000;
						m = 0;
						n = 0;
					}
				} else
				{
					m = 20;
					n = 5;
					podium_offset = 1000;
				}
			} else
			{
				n = 0;
				podium_offset = 0;
				m = 0;
			}
			int i2;
			if(k <= 2)
			{
				if(podium_offset != 0)
				{
					if(podium_offset != 3000)
						i2 = m + (tmp - podium_offset) * -5 / 1000;
					else
						i2 = 10;
				} else
				{
					i2 = 20;
				}
			} else if(podium_offset != 0)
			{
				if(podium_offset != 3000)
					i2 = -(n + (tmp - podium_offset) * 5 / 1000);
				else
					i2 = 15;
			} else
			{
				i2 = 5;
			}
			if(crashed)
			{
				i2 = Math.max(10, i2);
			}

			if(k == 0)
			{
				hitPoints++;
				if(bestStreak < hitPoints)
				{
					bestStreak = hitPoints;
				}
				// Three or more wins in a row double the points. This happens before the +10 bonus
				// and the x10 multiplier, so the order changes the total.
				if(hitPoints >= 3)
				{
					i2 <<= 1;
				}
			} else
			{
				hitPoints = 0;
			}
			if(k <= 2)
			{
				// careerMode counts finishes outside the top three in a row. Returning to the top
				// three after three or more such finishes adds 10.
				if(careerMode >= 3)
				{
					i2 += 10;
				}
				careerMode = 0;
			} else
			{
				careerMode++;
			}
			if(needsRedraw)
			{
				// Adds nine times the points, making ten times the original.
				i2 += 18 * i2 / 2;
			}
			int factor;
			if(k == 0)
			{
				factor = 100;
			} else
			if(k == 1)
			{
				factor = 60;
			} else
			if(k == 2)
			{
				factor = 30;
			} else
			if(k == 3)
			{
				factor = 20;
			} else
			if(k == 4)
			{
				factor = 40;
			} else
			if(k == 5)
			{
				factor = 60;
			} else
			if(k == 6)
			{
				factor = 80;
			} else
			{
				factor = 100;
			}

			lastTotal = i2 * factor / 100;
			i2 = tmp + lastTotal;
			if(count < i2)
			{
				count = i2;
			}
			score = i2;
		}

		// If several thresholds were crossed, unlockedLevel ends with the largest new one. It
		// stays 0 if none were.
		int j2 = findThreshold(0, baseValue);
		if(l1 != j2)
		{
			unlockedLevel = j2;
		}
		int k2 = findThreshold(2, bonusWins);
		if(i1 != k2 && unlockedLevel < k2)
		{
			unlockedLevel = k2;
		}
		int l2 = findThreshold(1, currentValue);
		if(k1 != l2 && unlockedLevel < l2)
		{
			unlockedLevel = l2;
		}
		checkPending(1);
		if(mode2 == 1)
		{
			instance.replaceHistory(11);
		} else
		if(mode2 == 2)
		{
			instance.replaceHistory(2);
			return;
		}
	}

	public final void loadResource(int i)
	{
		String s = null;
		try
		{
			switch(i)
			{
			case 0:
				s = "?20?";
				break;
			case 1:
				s = "?21?";
				break;
			case 2:
				s = "?22?";
				break;
			case 3:
				s = "?23?";
				break;
			case 4:
				s = "?24?";
				break;
			case 5:
				s = "?25?";
				break;
			case 6:
				s = "?26?";
				break;
			case 7:
				s = "?27?";
				break;
			case 8:
				s = "?28?";
				break;
			case 9:
				s = "?29?";
				break;
			case 10:
				s = "?210?";
				break;
			case 11:
				s = "?211?";
				break;
			case 12:
				s = "?212?";
				break;
			case 13:
				s = "?213?";
				break;
			case 14:
				s = "?214?";
				break;
			case 15:
				s = "?215?";
				break;
			case 16:
				s = "?216?";
				break;
			case 17:
				s = "?217?";
				break;
			default:
				s = null;
				break;
			}
		}
		catch(Exception _ex) {
			return;
		}
		DataInputStream datainputstream = null;
		try
		{
			try
			{
				datainputstream = openResource2(s);
				imageWidth = datainputstream.readShort();
				imageHeight = datainputstream.readShort();
				frameOffsets = new short[4];
				frameOffsets[0] = datainputstream.readShort();
				frameOffsets[1] = datainputstream.readShort();
				frameOffsets[2] = datainputstream.readShort();
				frameOffsets[3] = datainputstream.readShort();
				// One more triple than the stored count is allocated. The loop below fills the
				// stored count, and the extra triple is then filled from the first.
				frameCache = new short[3 * (datainputstream.readShort() + 1)];
				int byte1 = datainputstream.readByte();
				charWidths = new short[byte1 + 1];
				curvatures = new int[byte1 + 1];
				int i1;
				for(i1 = 0; i1 < frameCache.length / 3 - 1; i1++)
				{
					frameCache[i1 * 3] = (short)datainputstream.readByte();
					frameCache[i1 * 3 + 1] = (short)datainputstream.readByte();
					frameCache[i1 * 3 + 2] = datainputstream.readShort();
				}

				// The last entry repeats the first one.
				frameCache[i1 * 3] = frameCache[0];
				frameCache[i1 * 3 + 1] = frameCache[1];
				frameCache[i1 * 3 + 2] = frameCache[2];
				charWidths[0] = 0;
				for(int j1 = 1; j1 < charWidths.length; j1++)
				{
					// charWidths holds running totals of the per-group byte counts. With counts 3
					// and 2 it becomes {0, 3, 5}, so group 0 covers entries 0 to 2 and group 1
					// covers entries 3 and 4.
					charWidths[j1] = (short)(datainputstream.readByte() + charWidths[j1 - 1]);
					for(int k1 = charWidths[j1 - 1]; k1 < charWidths[j1]; k1++)
					{
						// curvatures[g] sums the third field of every entry in group g.
						curvatures[j1 - 1] += frameCache[k1 * 3 + 2];
					}
				}
			}
			finally
			{
				datainputstream.close();
			}
			// The image is 6 pixels wider and taller than the stored size.
			Image tmp = Image.createImage(imageWidth + 6, imageHeight + 6);
			buffer = tmp;
		}
		catch(Exception _ex)
		{
			// missing or unreadable resource: the previous data stays in place
		}
	}

	/**
	 * Writes an eight-character time into v and returns that same array, so v needs at least 8
	 * slots. The lowest digit of time is dropped and the next two become the fraction. For
	 * example, 83450 gives "+1:23.45" with flag set and " 1:23.45" without it. Only the units
	 * digit of the minutes is kept, so 10 minutes or more wrap around.
	 */
	public static char[] formatTime(int time, char[] v, boolean flag)
	{
		int i, k, j, l = 43;

		if (time>= 0)
		{
			// Positive values get a '+' only when flag is set. Negative values always get '-', and
			// l carries that sign into the short form below.
			if (flag) i = l;
				 else i = 32;
		}
		else
		{
			time = -time;
			i = 45;
			l = i;
		}
		time/=  10;
		v[7] = (char) (48 + time % 10);
		time /= 10;
		v[6] = (char) (48 + time % 10);
		time /= 10;
		j = time % 60;
		v[5] = '.';
		time /= 60;
		v[3] = (char) (48 + j / 10);
		v[4] = (char) (48 + j % 10);
		// Under one minute with flag set, the sign moves next to the seconds and a leading zero is
		// blanked: 5450 gives " +  5.45".
		if (flag && time == 0)
		{
			if (v[3] == '0') v[3] = ' ';
			v[2] = ' ';
			v[1] = (char) l;
			v[0] = ' ';
			return v;
		}
		v[2] = ':';
		k = time % 10;
		v[1] = (char) (48 + k);
		v[0] = (char) i;
		return v;
	}

	// =========================================================================
	// Fixed-point sqrt using integer Newton iterations.
	// Returns sqrt(n * 4096) as an integer, i.e. a fixed-point sqrt.
	// =========================================================================
	public static int sqrtFixed(long n, int guess)
	{
		// Choose iteration count based on magnitude
		int iters;
		if      (n < 409600L) iters = 8;
		else if (n < 4096000L) iters = 12;
		else if (n < 40960000L) iters = 16;
		else if (n < 409600000L) iters = 20;
		else if (n < 4096000000L) iters = 24;
		else if (n < 40960000000L) iters = 28;
		else if (n < 4096000000000L) iters = 32;
		else iters = 40;

		// A guess of zero or less is replaced by (n + 4096) / 2. For n = 4096 that guess is
		// already exact: x1 = 4096 and the result is 4096. n must not be negative, or this start
		// value can reach zero and the division below fails.
		long x = (guess > 0) ? guess : (n + 4096) >> 1;

		for (int i = 0; i < iters; i++)
		{
			long x1 = (n << 12) / x;
			x = (x + x1) >> 1;
			// Early exit when converged
			if (x <= x1 && (x1 - x) <= 3) { x = (x + x1) >> 1; break; }
			if (x > x1  && (x - x1) <= 3) { x = (x + x1) >> 1; break; }
		}
		return (int) x;
	}
}
