package unnamed;

import com.nokia.mid.sound.Sound;
import javax.microedition.lcdui.game.GameCanvas;

// This file holds one section of the GameScreen class: its per-tick update, screen construction
// and key handling. Members it uses that are declared in other sections:
//   runStateMachine, touchesMask, hasFlag, saveSettings, setState2, buildMenu, buildGlyphs,
//   createMenu, queueAction, queueTransition, restartGame, restartRenderer, redrawCurrent,
//   hasHint, isMessageEmpty, isRangeBelow, backspaceInput, pollConnection, peekValue, toKeyCode,
//   findSelectedIndex, findKeyIndex, levelIndexOf, getText2, getText, getLocalizedText,
//   getAltText, getSelectionList, fixedDiv, replaceHistory, onKeyAction, appendChar, onEvent,
//   getTruncatedText, setupMenu, concatChars, formatTime, drawLines, findIndex, formatKey,
//   startRequest
public final class GameScreen extends GameCanvas implements Runnable {
	
	volatile boolean running;
	
	private Object lock2;
	
	protected static short[] thresholds;
	
	private static byte[] byteBuffer;
	
	private static int[] intBuffer;
	
	private static short[] shortBuffer;
	
	private static int[] indexTable;
	
	public static int[] bufferCache;
	
	public static GameScreen instance;
	
	public static boolean paused = false;
	
	public static int[] keyMap;
	
	public static int defaultIndex;
	
	public static int stepCounter;
	
	static boolean soundEnabled;
	
	protected short[] cursor;
	
	protected boolean needsRedraw;
	
	protected int cameraX;
	
	protected int steerSpeed;
	
	protected boolean crashed2;
	
	protected char[] charBuf;
	
	private AnimSprite player;
	
	private short[] costTable;
	
	private short[] bonusList;
	
	private char[][] fontGlyphs;
	
	private int pendingAction;
	
	private char[][] footerLines;
	
	private StringBuffer textBuffer2;
	
	private int cursorX;
	
	private int cursorY;
	
	private long elapsedTime2;
	
	private boolean bufferReady;
	
	private int bonusLevel2;
	
	private long lastTime;
	
	private int cameraX2;
	
	private int scrollPos;
	
	private int idleTicks;
	
	private int animFrame2;
	
	private int count2;
	
	private boolean isDirty;
	
	private int focusIndex;
	
	private short[] bonusCounts;
	
	private int baseIndex;
	
	private int[] weights;
	
	private int lastTotal;
	
	private int maxTextLength;
	
	private int baseX;
	
	private AnimSprite smallFont;
	
	private AnimSprite bodyFont;
	
	private char[] captionBack;
	
	private char[] captionTitle;
	
	private char[] titleChars;
	
	private char[] labelBack;
	
	private char[] captionHint;
	
	private int activeKeyGroup;
	
	public char[] hintText;
	
	public boolean isFocused;
	
	public char[] softKeyLeft;
	
	public char[] softKeyRight;
	
	public Sound[] sounds;
	
	public char[] hintText2;
	
	public AnimSprite activeMenu;
	
	public boolean dataLoaded;
	
	public int screenId;
	
	public char[] currentText;
	
	public int difficulty;
	
	public int messageTimer;
	
	public short[] menuState;
	
	public int bestLapTime;
	
	public int cursorRow;
	
	long savedTime;
	
	char[] pendingText;
	
	String modeTag;
	
	boolean communityReady;
	
	AnimSprite communityFont;
	
	int pendingValue;
	
	String pendingName;
	
	char[] alphabet;
	
	boolean autoMode;
	
	int autoIndex;
	
	int actionCount;
	
	int score;
	
	int chosenSlot;
	
	int activeIndex;
	
	int cursorOffset;
	
	boolean hasDescription;
	
	int mode2;
	
	int currentLevel;
	
	int savedLevel;
	
	public final void tick(int delta) {

		if (activeMenu.getState()[1] != 1 && cursorRow != -1) {
			// Each row owns eight shorts in menuState: slot 0 is the selection, 1 the jump step, 2
			// the upper bound, 4 the jump limit, 5 the previous selection, 6 picks the key masks
			// and 7 enables jumping. Row 2 uses slots 16 to 23.
			int base = cursorRow << 3;
			boolean cur = menuState[base + 6] == 1;
			short selected = menuState[base];
			short maxIndex = menuState[base + 2];
			short selectedAlt = menuState[base + 5];
			short arrow = menuState[base + 4];
			short step = menuState[base + 1];
			int orientation = (menuState[base + 7] == 1 ? 1 : 0);
			short nextIndex;
			if (!touchesMask((cur ? 0x40040 : 0x10100))) {
				if (!touchesMask((cur ? 0x20010 : 0x8004))) {
					if (orientation != 0) {
						if (touchesMask(0x4020)) {
							// jump forward by a whole step
							if (selected < arrow - step) {
								// With selection 3, step 5 and limit 10 this gives min(8, 9) = 8.
								// A selection of 5 or more stays put.
								nextIndex = (short) Math.min((selected + step), arrow - 1);
							} else {
								nextIndex = selected;
							}
						} else {
							// With no move key, the stored previous selection is written back
							// unchanged, so slot 5 changes only on a move attempt.
							nextIndex = selected;
							selected = selectedAlt;
						}
					} else {
						nextIndex = selected;
						selected = selectedAlt;
					}
				} else {
					nextIndex = (short) Math.max(selected - 1, 0);
				}
			} else if (selected < maxIndex) {
				// The selection stays within maxIndex. At the bound, the selection and its
				// previous copy become equal.
				nextIndex = (short) Math.min((selected + 1), maxIndex);
			} else {
				nextIndex = selected;
			}

			// the previous selection is kept beside the new one
			menuState[base + 5] = selected;
			menuState[base] = nextIndex;
		}

		// States 3 and 4 are text entry and replace menu navigation for this tick.
		if (((activeMenu.getState()[1] == 3) || (activeMenu.getState()[1] == 4))) {
			if (((activeMenu.getState()[1] == 3))) {
				if (!hasFlag(0x11)) {
					int key = 3;
					while ((key < fontGlyphs.length)) {
						// Adding 0xFFFFFFFF subtracts one, so key group k is driven by flag k - 1,
						// and group 3 answers flag 2.
						if (hasFlag((key + (0xFFFFFFFF)))) {
							// Pressing the same key again cycles through that group's glyphs and
							// overwrites the last character instead of appending. With four
							// glyphs, index 3 wraps to 0.
							if (((activeKeyGroup == key))) {
								baseIndex = (((baseIndex + 1)) % (fontGlyphs[activeKeyGroup].length));
								// The last character exists because this group only became active
								// at the press that appended it.
								currentText[(currentText.length + (0xFFFFFFFF))] = (char) ((isFocused ? fontGlyphs[activeKeyGroup][baseIndex] : footerLines[activeKeyGroup][baseIndex]));
								redrawCurrent();
							} else if ((currentText.length < difficulty)) {
								activeKeyGroup = key;
								baseIndex = 0;
								bufferReady = true;
								appendChar((char) ((isFocused ? fontGlyphs[activeKeyGroup][baseIndex] : footerLines[activeKeyGroup][baseIndex])));
								redrawCurrent();
							}
							idleTicks = 0;
						}
						key++;
					}
					if ((currentText.length < difficulty)) {
						if (hasFlag(0)) {
							activeKeyGroup = 1;
						} else if (hasFlag(1)) {
							activeKeyGroup = 2;
						} else if (hasFlag(0xB)) {
							activeKeyGroup = 0;
						}
						// Flags 0, 1 and 0xB insert the first glyph of groups 1, 2 and 0 at once.
						// The group is then cleared so the next press appends rather than cycles.
						// These always read fontGlyphs, whatever isFocused holds.
						if ((activeKeyGroup < 3 && activeKeyGroup != -1)) {
							bufferReady = true;
							idleTicks = 0;
							baseIndex = 0;
							appendChar((char) fontGlyphs[activeKeyGroup][0]);
							redrawCurrent();
							activeKeyGroup = -1;
						}
					}
					// isFocused chooses between fontGlyphs and footerLines for multi-tap input.
					if (hasFlag(0xA)) {
						isFocused = (isFocused ? false : true);
					}
					idleTicks += delta;
					// After more than 1000 units of delta with no key, the open group closes, so a
					// repeat press starts a new character. Each key press sets the count back to
					// 0.
					if ((idleTicks > 1000)) {
						idleTicks = 0;
						activeKeyGroup = -1;
						baseIndex = 0;
						bufferReady = false;
						redrawCurrent();
					}
				} else {
					// With flag 0x11 set, state 3 polls the connection instead of reading keys.
					pollConnection();
				}
			} else if (((activeMenu.getState()[1] == 4))) {
				if (!hasFlag(0x11)) {
					int key = 0;
					while ((key < alphabet.length)) {
						if (hasFlag((key + 0))) {
							char letter = alphabet[key];
							// Each letter grows hintText by one through a fresh copy. At
							// maxTextLength the letter is dropped, but the screen still redraws.
							if ((hintText.length < maxTextLength)) {
								char[] grown = new char[(hintText.length + 1)];
								System.arraycopy(hintText, 0, grown, 0, hintText.length);
								grown[hintText.length] = letter;
								hintText = grown;
							}
							redrawCurrent();
						}
						key++;
					}
				} else {
					backspaceInput();
				}
			}
		} else if (!touchesMask(0x10100)) {
			if (touchesMask(0x8004)) {
				if (!(activeMenu.getState()[1] == 3 || activeMenu.getState()[1] == 4)) {
					AnimSprite widget = activeMenu;
					char[][][] items = widget.getItems();
					int[] state = (int[]) widget.data[0];
					int savedCursor = state[2];
					int savedCursor2 = state[10];
					// Mode 10 only toggles the cursor between 1 and 4, and leaves other values
					// alone.
					if (state[1] != 10) {
						// Mode 2 only scrolls the view offset in slot 7, never below state[10],
						// and leaves the cursor in place.
						if (state[1] != 2) {
							int count;
							// The item count comes from slot 11 when positive, otherwise from the
							// item array. Moving back from the first index in state[10] lands on
							// count - 1.
							if (state[11] > 0) {
								count = state[11];
							} else {
								count = items.length;
							}
							// wrap around to the last item
							state[2] = (savedCursor - 1) >= savedCursor2
								? (savedCursor - 1) : count - 1;
							state[7] = widget.itemOffset(state[2]);
						} else state[7] = Math.max(savedCursor2, savedCursor - 1);
					} else if (state[2] == 4) {
						state[2] = 1;
					} else if (state[2] == 1) {state[2] = 4;}
				}
				AnimSprite widget = activeMenu;
				int currentScreen = screenId;
				// On screen 41 the back mask returns to 40 for these mode tags, and on screen 40
				// the forward mask moves to 41.
				if (currentScreen == 41) {
					if (modeTag.equals("CNG") || modeTag.equals( "SPR") || modeTag.equals("NXT")) {
						setState2(40);
					}
				}
				if (widget.getState()[1] == 9 || currentScreen == 11 ) {
					if (!isRangeBelow()) {
						// Back movement restores the back label unless isRangeBelow holds. Forward
						// movement clears it when it does.
						softKeyLeft = captionBack;
					}
				}
				if (((currentScreen == 0x14) || (currentScreen == 0x13)) && autoMode) {
					if (widget.getSelected() == 0 && activeIndex > actionCount) {
						softKeyLeft = null;
					}
				} else if (((currentScreen == 0x14) || (currentScreen == 0x13))) {
					if (widget.getSelected() == 0 && activeIndex > 18) {
						softKeyLeft = null;
					}
				} else if (currentScreen == 5) {
					if (widget.getSelected() != 1 && widget.getSelected() != 4) {
						softKeyLeft = (titleChars);
					} else softKeyLeft = null;
				} else if (currentScreen == 25) {
					if (widget.getSelected() != 6 ) {
						softKeyLeft = titleChars;
					} else softKeyLeft = null;
				}
			}
		} else {
			if (!(activeMenu.getState()[1] == 3 || activeMenu.getState()[1] == 4)) {
				AnimSprite widget = activeMenu;
				char[][][] items = widget.getItems();
				int[] state = widget.getState();
				int savedCursor = state[2];
				if (state[1] != 10) {
					if (state[1] != 2) {
						int first = state[10];
						int count;
						// Moving forward past count - 1 lands on state[10]. With count 5, cursor 4
						// goes to state[10].
						if (state[11] > 0) {
							count = state[11];
						} else {
							count = items.length;
						}
						// wrap around to the first item
						if (savedCursor + 1 <= count - 1) {
							first = savedCursor + 1;
						}
						state[2] = first;
						state[7] = widget.itemOffset(state[2]);
					} else {
						int count = widget.getItemCount();
						if (state[11] > 0) {
							count = state[11];
						}
						// Mode 2 scrolling forward stops at the last item.
						state[7] = Math.min(count - 1, savedCursor + 1);
					}
				} else if (state[2] == 1) {
					state[2] = 4;
				} else if (state[2] == 4) {state[2] = 1;}
			}
			AnimSprite widget = activeMenu;
			int currentScreen = screenId;
			if (currentScreen == 40) {
				if (modeTag.equals("CNG") || modeTag.equals("SPR") || modeTag.equals("NXT")) {
					setState2(41);
				}
			}
			if (widget.getState()[1] == 9 || currentScreen == 11) {
				if (isRangeBelow()) {
					softKeyLeft = null;
				}
			}
			if (((currentScreen == 0x14) || (currentScreen == 0x13)) && autoMode) {
				if (widget.getSelected() == 0 && activeIndex > actionCount) {
					softKeyLeft = null;
				}
			} else if (((currentScreen == 0x14) || (currentScreen == 0x13))) {
				if (widget.getSelected() == 0 && activeIndex > 18) {
					softKeyLeft = null;
				}
			} else if (currentScreen == 5) {
				if (widget.getSelected() != 1 && widget.getSelected() != 4) {
					softKeyLeft = (titleChars);
				} else softKeyLeft = null;
			} else if (currentScreen == 25) {
				if (widget.getSelected() != 6 && widget.getSelected() != 7) {
					softKeyLeft = titleChars;
				} else softKeyLeft = null;
			}
		}
		// Confirm takes precedence over both soft keys and runs after the selection above has
		// already moved this tick.
		if (touchesMask(0x4020)) {
			runStateMachine();
		} else {
			if (touchesMask(0x200000)) {
				char[] label = softKeyLeft;
				if (label != null) {
					// -2 runs the state machine, -1 hands the label to onEvent, and anything else
					// is the state to enter.
					int action = activeMenu.actionFor((Object) label);
					switch (action) {
					case -2: runStateMachine(); break;
					case -1: onEvent(activeMenu, screenId, label); break;
					default: setState2(action);
					}
				}
			} else if (touchesMask(0x400000)) {
				char[] label = softKeyRight;
				if (label != null) {
					int action = activeMenu.actionFor((Object) label);
					switch (action) {
						case -2: runStateMachine(); break;
						case -1: onEvent(activeMenu, screenId, label); break;
						default: setState2(action);
					}
				}
			}
		}
		messageTimer -= delta;
		// The message timer is never left negative.
		if ((messageTimer <= 0)) {
			messageTimer = 0;
		}
		elapsedTime2 += delta;
		lastTime += delta;
		// Slot 5 of the menu data is the period of this timer, and -1 turns it off. The count
		// resets after each period even when nothing matches.
		int timer1 = ((int[]) activeMenu.data[0])[5];
		if ((timer1 != -1 && elapsedTime2 >= timer1)) {
			int current = screenId;
			int status = peekValue();
			if ((status == 0x3)) {
				switch (current) {
					case 3:
						// An empty message leaves through the history with stepCounter set to 1,
						// and the restart is skipped.
						if (isMessageEmpty()) {
							mode2 = 1;
							autoMode = false;
							stepCounter = 1;
							instance.replaceHistory(0x6);
							break;
						}
						restartGame();
						setState2(4);
						break;
					default: {
						if ((hasHint())) {
							switch (current) {
								case 0x25:
									restartRenderer();
									// cursorX picks the follow-up state after the renderer
									// restarts. Unlisted values leave the state unchanged.
									switch (cursorX) {
										case 0x0:
										case 0x31:
											setState2(0x30);
											break;
										case 0x4:
											setState2(0x35);
											break;
										case 0x26:
											onKeyAction(-1);
											break;
										case 0x28:
										case 0x29:
											setState2(0x2B);
											communityReady = true;
											break;
										case 0x2D:
											setState2(0x2F);
											break;
									}
									break;
							}
						}
					} break;
				}
			} else if ((status == 0xA)) {
				if ((hasHint())) {
					switch (current) {
						case 0x25: {
							restartRenderer();
							switch (cursorX) {
								case 0x36:
								case 0x38: {
									setState2(0x37);
								} break;
							}
						} break;
					}
				}
			}
			elapsedTime2 = 0;
		}
		// Slot 6 is the period of the second timer, and -1 turns it off as well.
		int timer2 = ((int[]) activeMenu.data[0])[6];
		if ((timer2 != -1 && lastTime >= timer2)) {
			lastTime = 0;
			int current = screenId;
			if ((peekValue() == 0x3)) {
				if ((current == 3)) {
					// Each period flips hasDescription and rebuilds, so screen 3 alternates
					// between its two views.
					hasDescription = (hasDescription ? false : true);
					buildMenu(current);
					return;
				}
				if ((current == 1)) {
					// Screen 1 counts cursorY down once per period and moves on only at 0. It then
					// checks in order: a failed save, no hint, empty truncated text, and otherwise
					// state 0x26.
					cursorY--;
					if ((cursorY > 0)) {
						buildMenu(current);
						return;
					}
					if (!saveSettings(-1)) {
						setState2(0x10);
						return;
					}
					if (!hasHint()) {
						setState2(0x3);
						return;
					}
					if ((getTruncatedText(false) == null || getTruncatedText(false).length == 0)) {
						queueAction(0x26, 0x2B);
						communityFont.attach(this);
						return;
					}
					setState2(0x26);
				}
			}
		}
	}
	/**
	 * Builds the menu for a screen id and copies its soft key labels into softKeyLeft and
	 * softKeyRight for every id except 9.
	 */
	protected final AnimSprite buildScreen(int screen) {
		AnimSprite menu = null;
		switch (screen) {
			case 0x1E:
			case 0x22: {
				setupMenu(screen, 14, getText2(0x9C), -2, -1, (labelBack), null, (smallFont));
				// Positions 0 to 2 add nothing. From 3 up, the 1-based position is joined with
				// text 0x8B.
				switch (cursor[0]) {
					case 0:
					case 1:
					case 2: {
					} break;
					default:
						concatChars((new StringBuffer().append("").append(
								cursor[0] + 1).toString().toCharArray()),
								(getText2(0x8B)));
						break;
				}
				// Lap-time rows 0 to 2 appear only when crashed2 is set. The score rows from 3 on
				// are always drawn.
				if (crashed2) {
					char[] lapTime = formatTime(bestLapTime, (charBuf),
							false);
					drawLines(screen, 0, getText2(0x97), null, -1,
							(bodyFont));
					drawLines(screen, 1, lapTime, null, -1,
							(bodyFont));
					drawLines(screen, 2, (" ".toCharArray()), null,
							-1, (bodyFont));
				}
				drawLines(screen, 3, getText2(0x98), null, -1,
						(bodyFont));
				char[][] values = (new char[][] { null, null });
				// Only positive totals get an explicit plus sign: 25 shows as "+25", -4 as "-4"
				// and 0 as "0".
				values[0] = new StringBuffer().append(lastTotal <= 0 ? ""
						: "+").append(Integer.toString(lastTotal))
						.toString().toCharArray();
				values[1] = (Integer.toString(score).toCharArray());
				drawLines(screen, 4, getText2(0x99), values, -1,
						(bodyFont));
				int savedIndex = levelIndexOf(savedLevel);
				int currentIndex = levelIndexOf(currentLevel);
				// When both levels are past thresholds[9], a fixed line is shown. Otherwise a
				// higher level index names the new level, with text ids counting down from 0x95,
				// so index 2 uses 0x93.
				if ((currentLevel > (thresholds[9]) && savedLevel >= (thresholds[9]))) {
					drawLines(screen, 5, (" ".toCharArray()), null,
							-1, (bodyFont));
					drawLines(screen, 6, getText2(0xE0), null, -1,
							(bodyFont));
				} else if ((currentIndex > savedIndex)) {
					drawLines(screen, 5, (" ".toCharArray()), null,
							-1, (bodyFont));
					char[] levelName = getText2(0x95 - currentIndex);
					drawLines(screen, 6, getText2(0x9A), null, -1,
							(bodyFont));
					drawLines(screen, 7, levelName, null, -1,
							(bodyFont));
				} else {
					drawLines(screen, 5, (" ".toCharArray()), null,
							-1, (bodyFont));
					drawLines(screen, 6, getText2(0x9B), null, -1,
							(bodyFont));
				}
				if ((bonusLevel2 > 0)) {
					drawLines(screen, 8, (" ".toCharArray()), null,
							-1, (bodyFont));
					drawLines(screen, 9, getText2(0x96), null, -1,
							(bodyFont));
					// The bonus text id counts up from 0xC3, so bonus level 2 uses 0xC5.
					drawLines(screen, 10, getText2(0xC3 + (bonusLevel2)),
							null, -1, (bodyFont));
				}
				menu = buildGlyphs();
			} break;

			case 0x1F: {
				setupMenu(screen, 13, getText2(0x10152), -2, -1,
						(captionBack), null, (smallFont));
				int row = 0;
				// Exactly 18 rows are drawn, so bonusCounts must hold at least 18 entries. The row
				// at cursor[0] shows chosenSlot instead of its stored entry.
				while (row < 18) {
					int slot = findIndex(row, false);
					if ((slot == -1)) {
						slot = findKeyIndex(row);
					}
					int entry;
					if ((row == cursor[0])) {
						entry = chosenSlot;
					} else {
						entry = keyMap[slot];
					}
					drawLines(screen, row, formatKey((row + 1),
							(getAltText(entry)),
							(fixedDiv(entry, 3)),
							(getLocalizedText(entry)),
							(bonusCounts[row])),
							null, -1, (bodyFont));
					row++;
				}
				// cursorOffset is 1-based, one past cursor[0].
				cursorOffset = cursor[0] + 1;
				menu = buildGlyphs();
			} break;

			case 0x20: {
				setupMenu(screen, 13, getText2(0x9F), -2, -1,
						(captionBack), null, (smallFont));
				int[] selection = getSelectionList(true);
				int row = 0;
				while (row < 18) {
					int entry = selection[row];
					drawLines(screen, row, formatKey((row + 1),
							(getAltText(entry)),
							(fixedDiv(entry, 3)),
							(getLocalizedText(entry)),
							(costTable[entry])),
							null, -1, (bodyFont));
					row++;
				}
				// This is one past the selected index, matching the 1-based row numbers.
				cursorOffset = findSelectedIndex() + 1;
				menu = buildGlyphs();
			} break;

			case 0x21: {
				setupMenu(screen, 13, getText2(0x2015F), -2, -1,
						(captionBack), null, (smallFont));
				int row = 0;
				while (row < 18) {
					int slot = findIndex(row, false);
					int entry;
					if ((row == cursor[0])) {
						entry = chosenSlot;
					} else {
						entry = keyMap[slot];
					}
					drawLines(screen, row, formatKey((row + 1),
							(getAltText(entry)),
							(fixedDiv(entry, 3)),
							(getLocalizedText(entry)),
							(bonusCounts[row])),
							null, -1, (bodyFont));
					row++;
				}
				cursorOffset = cursor[0] + 1;
				menu = buildGlyphs();
			} break;

			case 0x23: {
				char[][] values;
				values = (new char[][] { null, null });
				setupMenu(screen, 17, getText2(0x10119), 4, -2, null,
						(captionTitle), (smallFont));
				drawLines(screen, 0, getText(autoIndex), (null), -1, (bodyFont));
				values[0] = (Integer.toString(18).toCharArray());
				values[1] = (Integer.toString(18).toCharArray());
				drawLines(screen, 1, getText2(0x1014E), values, -1,
						(bodyFont));
				drawLines(screen, 2, getText2(0x10150), values, -1,
						(bodyFont));
				values[0] = (Integer.toString(findSelectedIndex() + 1).toCharArray());
				drawLines(screen, 3, getText2(0x10151), values, -1, (bodyFont));
				menu = buildGlyphs();
				menu.select(0);
				menu.setValue(0, 1);
			}
			break;
			case 0x24:
				break;

			default:
			// Any other screen gets a menu only when hasHint() holds; otherwise null is kept.
			if (hasHint()) {
				menu = null;
				switch (screen) {
					case 0x25:
						menu = createMenu();
						break;
					case 0x36: {
						setupMenu(screen, 0x10, (null), -1, -1, (labelBack), (captionHint), (smallFont));
						if (modeTag.equals("CNG")) {
							drawLines(screen, 0, getText2(0x10141), (null), -1,
									(bodyFont));
						} else {
							drawLines(screen, 0, getText2(0x10142), (null), -1,
									(bodyFont));
						}
						menu = buildGlyphs();
					} break;
					case 0x37: {
						setupMenu(screen, 0xF, (null), -2, -3,
								(captionBack), (null), (smallFont));
						drawLines(screen, 0, getText2(0x100E6), (null), -1,
								(bodyFont));
						menu = buildGlyphs();
					} break;
					case 0x38: {
						setupMenu(screen, 0xF, (null), -2, -3,
								(captionBack), (null), (smallFont));
						if ((hintText2 == null)) {
							drawLines(screen, 0, getText2(0x100E7), (null), -1,
									(bodyFont));
						} else {
							drawLines(screen, 0, hintText2, (null), -1,
									(bodyFont));
						}
						menu = buildGlyphs();
					} break;
					// This id has no layout of its own. It builds and enters 0x36 or 0x21 instead,
					// or starts a request and queues 0x38 without building anything.
					case 0x39: {
						if ((autoMode)) {
							if ((!modeTag.equals("SPR") && !modeTag.equals("NXT"))) {
								menu = buildScreen(0x36);
								setState2(0x36);
							} else {
								queueTransition(0x38, 0x1F);
								startRequest(score, null, "", true);
							}
						} else {
							toKeyCode();
							menu = buildScreen(0x21);
							setState2(0x21);
						}
					} break;
				}
			}
			break;
		}
		if (screen != 9) {
			softKeyLeft = menu.getLeftSoftKey();
			softKeyRight = menu.getRightSoftKey();
		}

		return menu;
	}
}
