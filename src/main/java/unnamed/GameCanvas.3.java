package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable
{
	volatile int threadState;
	private Object lock;
	private static boolean[] enabledFlags;
	public static int[] laneSlots;
	public static TextFont[] effectSprites;
	public int dragY;
	public int coins;
	public int bestLap;
	public int[] carSpeeds;
	public int colIndex;
	public TextFont[] carSprites;
	public TextFont board;
	public int currentState;
	public int status;
	protected int[][] positions;
	int controlState;
	protected short[] counts;
	protected int cameraX2;
	protected int[] bounds;
	protected int[] palette;
	public short[] clipData;
	public int clipIndex;
	protected boolean blink;
	private short[] levelData;
	protected int[] metrics;
	protected int depthCounter;
	private TextFont fontSet;
	private int fontHeight;
	private int[] baseSpeeds;
	private int accelInput;
	private boolean paused;
	private int nextTick;
	private int fracPos;
	private int colorB;
	private int animPhase;
	private char[][] hints;
	private Vector commands;
	private TextFont[] bodySprites;
	private short[] bossData;
	private int chestCount;
	private short[] barOffsets;
	private byte[] barDirections;
	private byte[] barFlags;
	private int barCount;
	private int[] entries;
	private int entryCount;
	public char[] displayText;
	public char[] bodyChars;
	private char[] helpText;
	private char[] dialogChars;
	private int buttonX;
	private char[] creditsText;
	private int buttonY;
	private char[] cancelLabel;
	private int barWidth;
	private int hintWidth;
	private int bestRank;
	private int counterWidth;
	private int boxX;
	private int boxY;
	private int boxW;
	private int barX;
	private int barW;
	private int endX;
	private int endY;
	private int labelW;
	private int gapA;
	private int goldAmount;
	private int hudX;
	private int bronzeAmount;
	private int availableHeight;
	public static int comboCount;
	private TextFont hero;
	private TextFont digitFont;
	private TextFont iconFont;
	private TextFont baseScreen;
	private int flashLeft;
	private TextFont mainScreen;
	private char[][] hintLines;
	private TextFont helpScreen;
	private Image background;
	private int counterX;
	private int digit3X;
	private int digit3Y;
	private int digit2X;
	private int digit2Y;
	private int digit1X;
	private int gridTop;
	private int baseX;
	private int focusIndex;
	private int hintsUsed;
	private boolean finished;
	private int animSpeed;
	private int blinkDelay;
	private int glowTimer;
	private int lastTimer;
	private int dustTimer;
	public int blinkCounter;
	public TextFont activeCursor;
	public boolean cursorVisible;
	public int gameSpeed2;
	int carCount;
	int[] layoutValues;

	static int activeTime;
	static int budget;
	Image bannerImage;
	boolean hasMessage;
	TextFont activeScreen;
	int screenTimer;
	TextFont[] screenList;
	public static short[] kernTable;
	int centerOffset;

	int menuY;

	int gameMode;
	int currentLevel;
	int selectedValue;
	int playerCount;
	int baseScore;
	int clockTicks;

	public static int[] baseOffsets;

	public final void paint(Graphics graphics)
	{
		// Everything drawn is read while holding lock, so code that updates state under the same
		// lock cannot change it mid-frame.
		synchronized (lock)
		{
			int stateId = getCurrentMode();

			switch (stateId)
			{

			case 1:
			case 2:
			case 6:
			case 7:
			case 8:
			case 11:
			{
				if (stateId == 1)
				{
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, 128, 128);
					// Anchor 3 is HCENTER|VCENTER, so the image is centred on the 128x128 screen.
					graphics.drawImage(background, 64, 64, 3);
				}
				else
				{
					graphics.setColor(0);
					graphics.fillRect(0, 0, 128, 128);
				}
				menuY = 110;
				int progress = computeRatio();
				// A value of -4096 from computeRatio means no bar is drawn, and the blinking
				// prompt below is shown instead. Any other value fills (85 * progress) >> 12
				// pixels, for example 2048 gives 42 of the 85.
				if (progress != -4096)
				{
					if (stateId == 1)
					{
						graphics.setColor(16735488);
					}
					else
					{
						graphics.setColor(16777215);
					}
					graphics.drawRect(19, 108, 88, 5);
					if (stateId == 1)
					{
						graphics.setColor(16735488);
					}
					else
					{
						graphics.setColor(7763574);
					}
					// progress is a 12-bit fixed point fraction
					graphics.fillRect(21, 110, 85 * progress >> 12, 2);
					if (stateId != 1)
					{
						int textId;
						if (stateId != 6)
						{
							textId = 42;
						}
						else
						{
							textId = 41;
						}
						char[] label = getCharString(textId);
						graphics.setColor(0);
						this.fontSet.drawText(graphics, label, 64, 107, 33);
					}
					break;
				}
				if (blink)
				{
					char[][] lines = wrapText(getCharString(13), null, 0, 0,
							this.fontSet, false);
					// The prompt sits just above the bottom edge, but menuY never goes below 110.
					// It moves up only when the wrapped lines would not fit under 110.
					int top = 128 - lines.length * (2 + this.fontSet.lineHeight());
					menuY = Math.min(menuY, top);
					drawTextLines(graphics, this.fontSet, lines, 0, menuY, 128, 0,
							getCurrentMax(), true, true);
				}
				break;
			}

			case 3:
			case 4:
			case 9:
			case 10:
			{
				TextFont font = this.board;
				int sty = font.getInfo()[1];
				int statu = this.currentState;

				clearScreen(graphics);

				// The layout is chosen by info[1] of the board, not by the outer mode.
				switch (sty)
				{
				case 1:
				{
					if (statu == 4)
					{
						layoutBars(graphics, this.bounds);
						drawBoard(graphics, font, this.bounds);
						break;
					}
					layoutBars(graphics, this.bounds);
					drawBoard(graphics, font, this.bounds);
					break;
				}

				case 2:
				case 9:
				case 15:
				case 16:
				{
					int lh = mainScreen.lineHeight() + 2;
					clearScreen(graphics);
					int[] area = layoutBars(graphics, this.bounds);
					int bh = font.getLines()[0].length * lh;
					int arrowW = this.fontSet.textWidth(creditsText);
					int fontH = this.fontSet.lineHeight();

					if (bh > this.availableHeight)
					{
						int topY = area[1];
						int bottomY = area[1] + area[3] - fontH;
						// measure only, nothing is drawn without graphics
						int usedH = drawTextLines(null, mainScreen, font.getLines()[0],
								area[0], 0, area[2], currentFrameValue(),
								getCurrentMax(), true, false);
						// Centres the measured height in the area, for example area[3] = 80 and
						// usedH = 60 start 10 pixels below the top.
						int y = topY + (area[3] - usedH) / 2;
						drawTextLines(graphics, mainScreen, font.getLines()[0],
								area[0], y, area[2], currentFrameValue(),
								getCurrentMax(), true, false);
						int arrowX = area[0] + (area[2] >> 1) - arrowW / 2;
						if (!isIdle())
						{
							this.fontSet.drawText(graphics, creditsText, arrowX, topY, 20);
						}
						if (!isReady() && bh > this.availableHeight)
						{
							this.fontSet.drawText(graphics, cancelLabel, arrowX,
									bottomY, 20);
						}
						else if (font.getInfo()[1] == 9)
						{
							displayText = null;
						}
					}
					else
					{
						int y = area[1] + area[3] / 2 - bh / 2;
						drawTextLines(graphics, mainScreen, font.getLines()[0],
								area[0], y, area[2], 0, font.getLines()[0].length,
								true, false);
						if (font.getInfo()[1] == 9 || font.getInfo()[1] == 2)
						{
							displayText = null;
						}
					}

					drawLabels(graphics);
					break;
				}

				case 3:
				case 4:
				case 7:
				case 8:
				case 10:
				case 12:
				case 14:
				{
					this.bounds = layoutBars(graphics, this.bounds);
					int x = this.bounds[0];
					if (font.getLines() != null)
					{
						int y = this.bounds[1] + 2;
						if (font.getInfo()[1] == 7 || font.getInfo()[1] == 8
								|| font.getInfo()[1] == 14)
						{
							int sh = this.availableHeight;
							TextFont fnt = this.fontSet;
							int rh = fnt.lineHeight();
							int trh = rh + 2;
							boolean flagbtm = false;
							boolean flagtop = false;
							int bw = 128 - x;
							int ah = sh - 2 * this.fontSet.lineHeight();
							int maxvisible = sh / trh;
							int nlines = font.getLineCount();
							int ve;
							int vy;

							if (nlines > maxvisible)
							{
								// Rounds the space down to whole rows of trh, minus the last gap.
								// For example ah = 50 and trh = 12 give 48 - 2 = 46.
								int clipH = ah / trh * trh - 2;
								int clipY = y + this.fontSet.lineHeight() + (ah - clipH) / 2;
								ve = clipY - 1 + clipH;
								graphics.clipRect(0, clipY - 1, 128, clipH);
								// clipData holds 8 shorts per entry. Entry clipIndex gives the
								// scroll as the product of its first and fourth values.
								int scroll = clipIndex << 3;
								vy = clipY - clipData[scroll] * clipData[scroll + 3];
								if (!isIdle())
								{
									flagtop = true;
								}
								if (!isReady())
								{
									flagbtm = true;
								}
							}
							else
							{
								int clipH = nlines * trh - 2;
								if (font.getInfo()[1] == 14)
								{
									graphics.clipRect(0, y - 1, 128, clipH);
								}
								ve = y - 1 + clipH;
								vy = y;
							}

							int page = 0;
							char[][][] flines = font.getLines();
							rows:
							while (page < flines.length)
							{
								int line = 0;
								graphics.setColor(16777215);
								for (; line < font.getLines()[page].length; line++)
								{
									vy += rh;
									if (vy + rh > ve)
									{
										break rows;
									}
								}
								page++;
								vy += 2;
							}
							// The clip is reset first, because the arrows lie outside the clipped
							// text area.
							graphics.setClip(0, 0, 128, 128);
							graphics.setColor(0);
							if (flagtop)
							{
								graphics.fillRect((128 - rh) / 2, y, rh - 1, rh - 1);
								fnt.drawText(graphics, creditsText, (x + bw) / 2, y, 17);
							}
							if (flagbtm)
							{
								int arrowX = (128 - rh) / 2;
								int arrowY = y + sh - rh;
								graphics.fillRect(arrowX, arrowY, rh - 1, rh - 1);
								fnt.drawText(graphics, cancelLabel, (x + bw) / 2, arrowY, 17);
							}
						}
						else
						{
							layoutBars(null, this.bounds);
							drawBoard(graphics, font, this.bounds);
						}
					}
					drawLabels(graphics);
					break;
				}

				case 5:
					if (bannerImage != null)
					{
						graphics.setColor(-13421773);
						graphics.fillRect(0, 0, 128, 128);
						graphics.drawImage(bannerImage, 64, 64, 3);
					}
					else
					{
						clearScreen(graphics);
					}
					if (hasMessage)
					{
						int y = 128 - this.fontSet.lineHeight() * font.getLines()[0].length;
						drawTextLines(graphics, this.fontSet, font.getLines()[0], 0, y,
								128, 0, font.getLines()[0].length, true, true);
					}
					break;

				case 11:
				{
					// In every state except 22 and 23, panel[5] reserves two text lines.
					boolean flag2 = statu != 22 && statu != 23;

					layoutBars(graphics, this.bounds);
					int[] panel = new int[6];
					int[] area = this.bounds;
					int doubleH = 2 * this.fontSet.lineHeight();
					if (flag2)
					{
						panel[5] = doubleH;
					}

					int yt = topMargin(8);
					char[] title = font.getLines()[0][0];

					this.fontSet.drawText(graphics, title, 64, yt, 1);
					// -21555 is a marker for no value, and the side markers are hidden then.
					// Otherwise they jitter one pixel as blinkCounter alternates.
					if (selectedValue != -21555)
					{
						int w = this.fontSet.textWidth(font.getLines()[0][0]);
						int shift;
						if (blinkCounter % 2 < 1)
						{
							shift = 1;
						}
						else
						{
							shift = 0;
						}
						this.fontSet.drawText(graphics, helpText, 64 - w / 2 - 5 - shift,
								yt, 1);
						this.fontSet.drawText(graphics, dialogChars, 64 + w / 2 + 5 + shift,
								yt, 1);
					}

					int panelY = (yt << 1) + this.fontSet.lineHeight() + area[1];
					drawPanel(graphics, area[0], panelY, area[2], area[1] + area[3]
							- panelY, font, 1, -1, panel, this.fontSet, helpScreen, true);

					if (font.getPageCount() > 1)
					{
						this.fontSet.drawText(graphics, dialogChars, panel[5] / 2,
								panel[2], 1);
					}
					break;
				}

				case 13:
				{
					int tempStrHeight = this.availableHeight;
					TextFont tempHead = this.fontSet;
					int y7 = topMargin(5);

					this.fontSet.drawText(graphics, font.getTitles()[0], 64, y7, 17);
					int rowY = y7 + this.fontSet.lineHeight();
					// The subtitle string id is 68 plus the kernTable entry for clockTicks.
					char[] columns = getCharString(68 + kernTable[clockTicks]);
					this.fontSet.drawText(graphics, columns, 64, rowY, 17);
					int listTop = rowY + this.fontSet.lineHeight();

					int tsh = this.fontSet.lineHeight();

					int[] cwidth = new int[5];
					int[] cbounds = new int[10];
					int cmx = 0;

					for (int col = 0; col < 5; col++)
					{
						for (int row = 0; row < font.getLines().length; row++)
						{
							char[][][] cells = font.getLines();
							// Each column is as wide as its widest cell plus 4 pixels of padding.
							int w = this.fontSet.textWidth(cells[row][col]) + 4;
							cwidth[col] = Math.max(cwidth[col], w);
						}
						cmx += cwidth[col];
					}
					// The spare width is split into 6 equal gaps, one before, between and after
					// the 5 columns, and the remainder is halved onto the left. For example cmx =
					// 100 gives gap 4 and a first column at 6.
					int gap = (128 - cmx) / 6;
					int maxx = (128 - cmx - gap * 6) / 2 + gap;

					for (int col = 0; col < 5; col++)
					{
						// cbounds holds a pair per column, left edge + 2 and right edge - 2.
						cbounds[col << 1] = maxx + 2;
						cbounds[(col << 1) + 1] = maxx - 2 + cwidth[col];
						maxx += cwidth[col] + gap;
					}
					int mh = 128 - listTop
							- Math.max(getCursorPos(), this.fontSet.lineHeight());
					int total = font.getLines().length;
					int rowH = tsh + 1;
					int visible = mh / rowH;
					int listY = listTop + (mh - visible * rowH) / 2;
					int j = currentFrameValue();
					int ee = font.getLines().length;
					int last = j + visible;
					if (last < ee)
					{
						ee = last;
					}
					// Keeps the last page full. For example total 10, visible 4 and j = 8 move j
					// back to 6 and show rows 6 to 9. With fewer rows than visible, j becomes 0.
					if (ee >= total)
					{
						j = total - visible;
						if (j < 0)
						{
							j = 0;
							ee = total;
						}
						else
						{
							ee = total;
						}
					}
					int y = listY + 1;
					graphics.setColor(9737364);
					graphics.drawLine(0, listY, 128, listY);

					int i = j;
					while (i < ee)
					{
						// playerCount is 1-based, so row playerCount - 1 is highlighted.
						boolean highlight = i == playerCount - 1;
						char[][] k2 = font.getLines()[i];
						if (highlight)
						{
							graphics.setColor(11143938);
							graphics.fillRect(0, y, 128, this.fontSet.lineHeight());
						}

						for (int k = 0; k < 5; k++)
						{
							// Even columns are drawn from their right bound and odd columns from
							// their left bound.
							if (k % 2 == 0)
							{
								this.fontSet.drawText(graphics, k2[k], 0
										+ cbounds[(k << 1) + 1], y, 24);
							}
							else
							{
								this.fontSet.drawText(graphics, k2[k], 0
										+ cbounds[k << 1], y, 20);
							}
						}
						graphics.setColor(9737364);
						graphics.fillRect(0, y + this.fontSet.lineHeight(), 128, 1);
						i++;
						y += rowH;
					}

					int arrowY = y + 2;
					if (ee == total)
					{
						// Stores the clamped start so the offset cannot run past the end.
						// Otherwise the down marker is shown.
						setCurrentLimit(j);
					}
					else
					{
						this.fontSet.drawText(graphics, cancelLabel, 64, arrowY, 20);
					}
					if (!isIdle())
					{
						this.fontSet.drawText(graphics, creditsText, 64, arrowY, 24);
					}

					drawLabels(graphics);
					break;
				}

				case 17:
				{
					layoutBars(graphics, this.bounds);
					drawBoard(graphics, font, this.bounds);
					break;
				}

				default:
					break;
				}
				break;
			}

			case 5:
				switch (controlState)
				{
				case 0x02:
				case 0x03:
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x07:
				case 0x08:
				case 0x09:
				case 0x0a:
				case 0x0c:
				{
					// Everything in the race view is clipped to the band from depthCounter down to
					// gameSpeed2.
					graphics.setClip(0, depthCounter, 128, gameSpeed2
							- depthCounter);
					this.activeScreen.getFrameBounds(0, this.metrics);
					int y = nextTick - this.metrics[3] - depthCounter;

					// With no background frame, four flat 15-pixel palette bands are drawn instead
					// of tiles.
					if (screenTimer < 0)
					{
						graphics.setColor(palette[3]);
						int tmpY = y - 15;
						graphics.fillRect(0, tmpY, 128, nextTick);
						tmpY -= 15;

						graphics.setColor(palette[2]);
						graphics.fillRect(0, tmpY, 128, 15);

						graphics.setColor(palette[1]);
						graphics.fillRect(0, tmpY - 15, 128, 15);

						graphics.setColor(palette[0]);
						graphics.fillRect(0, 0, 128, tmpY - 15);
					}
					else if (screenTimer >= 0)
					{
						this.activeScreen.getFrameBounds(screenTimer, this.metrics);
						// fracPos is 12-bit fixed point, and only its integer part picks the tile
						// offset.
						drawTiles(graphics, screenTimer, fracPos >> 12, nextTick,
								this.metrics[2]);
					}

					this.activeScreen.getFrameBounds(0, this.metrics);
					drawTiles(graphics, 0, fracPos >> 12, nextTick, this.metrics[2]);

					int groundY = Math.min(nextTick, getScrollY() + budget - this.barCount);
					int lastBar = this.barCount - 1;
					// Bar data comes in pairs and only even indices are read, so index 7 rounds
					// down to 6.
					int groundColor = pickTableValue(true, lastBar - (lastBar & 1), 0);

					for (int row = this.barCount; row <= gameSpeed2 - groundY; row++)
					{
						graphics.setColor(groundColor);
						graphics.fillRect(0, gameSpeed2 - row, 128, 1);
					}

					// This runs only when barCount is zero or negative.
					for (int row = this.barCount; row <= 0; row++)
					{
						graphics.setColor(groundColor);
						graphics.fillRect(0, gameSpeed2 - row, 128, 1);
					}

					// fill the road in segments of equal group
					int maxx = 0;
					int end = 0;
					int k2 = bossData[0] >> 2;
					int nb = k2;
					boolean done;
					do
					{
						int start = end;
						if (start >= this.barCount)
						{
							break;
						}
						for (end = start + 1; end < this.barCount; end++)
						{
							if (k2 != bossData[end - (end & 1)] >> 2)
							{
								k2 = bossData[end - (end & 1)] >> 2;
								break;
							}
						}
						done = false;
						if (end > this.barCount - 1)
						{
							done = true;
							end = this.barCount - 1;
						}

						int x1 = getScrollX() + barOffsets[start - (start & 1)];
						int x2 = getScrollX() + barOffsets[end - (end & 1)];
						// A marker edge snaps to the screen side nearer the last real edge: left
						// when maxx is at most 64, right otherwise.
						if (x2 == -21555)
						{
							if (128 - maxx >= maxx)
							{
								x1 = 0;
								x2 = 0;
							}
							else
							{
								x2 = 128;
								x1 = 128;
							}
						}
						else
						{
							maxx = x2;
						}

						nb++;
						// The table chosen with true colours the part left of the edge, and the
						// one chosen with false colours the rest.
						int ac = pickTableValue(true, end - (end & 1), nb);
						int right = Math.max(x1, x2);
						graphics.setColor(ac);
						graphics.fillRect(0, gameSpeed2 - end, right, end - start);

						ac = pickTableValue(false, end - (end & 1), nb);
						int left = Math.min(x1, x2);
						graphics.setColor(ac);
						graphics.fillRect(left, gameSpeed2 - end, 128 - left, end
								- start);
					} while (!done);

					int baseY = getScrollY() + budget - 2;
					// Only every second bar carries a sprite. The body index is clamped to the
					// last available sprite.
					for (int ib = 0; ib < this.barCount; ib += 2)
					{
						if (barOffsets[ib] != -21555)
						{
							int ax = getScrollX() + barOffsets[ib];
							byte dir = barDirections[ib];
							int ci = barFlags[ib] >> 1;
							int barY = baseY - ib;

							if (ci > bodySprites.length - 1)
							{
								ci = bodySprites.length - 1;
							}
							TextFont bodyFont = bodySprites[ci];
							int bodyWidth = bodyFont.getFrameWidth();
							do
							{
								bodyFont.drawSlice(graphics, 0, dir, bodyWidth, 1, 0, ax
										- (bodyWidth >> 1), barY);
								bodyFont.drawSlice(graphics, 0, dir, bodyWidth, 1, 0, ax
										- (bodyWidth >> 1), barY + 1);
								// Only the first bar is repeated in 2-pixel steps down to
								// gameSpeed2. The others draw two rows.
								if (ib != 0)
								{
									break;
								}
								barY += 2;
							} while (barY < gameSpeed2);
						}
					}

					int px = getScrollX();
					int py = getScrollY();

					// each entry takes 10 ints: x, y, frame, type, extra, ...
					for (int t = 10 * (entryCount - 1); t >= 0; t -= 10)
					{
						int type = entries[t + 3];
						if (type >= 0 && !enabledFlags[type])
						{
							int fr = entries[t + 2];
							if (fr >= 0 && fr < Integer.MAX_VALUE)
							{
								int ex = entries[t] + px;
								int ey = entries[t + 1] + py;

								switch (type)
								{
								case 1:
									carSprites[0].drawFrame(graphics, ex, ey, 0);
									break;

								case 2:
									break;

								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
								case 8:
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
								case 16:
								case 17:
								case 18:
								case 19:
								case 20:
								{
									int car = type - 3;
									carSprites[car].drawFrame(graphics, ex, ey, fr);

									// Only the car at index fontHeight gets a label above it, and
									// only while within 163840 of car 0.
									if (car == this.fontHeight
											&& positions[car][1] - positions[0][1] < 163840)
									{
										this.metrics = carSprites[car].getAnimBounds(
												carSprites[car].getAnimIds()[2],
												this.metrics, fr);
										int labelX = ex - this.metrics[2] / 2;
										int labelY = ey - 2 - this.metrics[3];
										this.iconFont.drawText(graphics, getCharString(getEntry(
												laneSlots[this.fontHeight], 6)), labelX,
												labelY, 6);
									}
									break;
								}

								default:
									if (type >= 21 && type < 35
											&& effectSprites[type] != null)
									{
										effectSprites[type].drawComposite(graphics, ex, ey,
												fr, screenList, entries[t + 4], 0);

										if (type == Integer.MAX_VALUE)
										{
											effectSprites[type].drawComposite(graphics, ex,
													ey, fr, screenList, entries[t + 4], 0);
										}
									}
									break;
								}
							}
						}
					}

					graphics.setClip(0, 0, 128, 128);

					if (this.hintLines != null)
					{
						char[][] ltext = this.hintLines;
						int stw = mainScreen.textWidth(ltext[0]);
						int sth = ltext.length * this.fontSet.lineHeight();

						int stx = (128 - stw) / 2;
						int sty = ((128 - sth) / 2) - 29;
						int boxLeft = stx - 5;

						graphics.setColor(0);
						int boxWidth = stw + 10;
						int boxTop = sty - 5;
						int boxHeight = sth + 10;
						graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);

						if (false)
						{
							boxLeft -= 2;
							boxTop -= 2;
							boxHeight += 4;
							boxWidth += 4;

							graphics.setColor(0);
							graphics.fillRect(boxLeft, boxTop, boxWidth, 2);
							graphics.fillRect(boxLeft, boxTop, 2, boxHeight);
							graphics.fillRect(boxLeft, boxTop + boxHeight - 2, boxWidth, 2);
							graphics.fillRect(boxLeft + boxWidth - 2, boxTop, 2, boxHeight);
							graphics.setColor(0);
						}
						else
						{
							graphics.setColor(16777215);
						}

						graphics.drawRect(boxLeft - 1, boxTop - 1, boxWidth + 1,
								boxHeight + 1);

						// Two or three lines use mainScreen for the first and third lines; a
						// single line uses fontSet.
						if (ltext.length >= 2)
						{
							mainScreen.drawText(graphics, ltext[0], stx + stw / 2, sty + sth
									/ ltext.length, 33);
							this.fontSet.drawText(graphics, ltext[1], stx + stw / 2, sty
									+ (sth << 1) / ltext.length, 33);
						}
						else
						{
							this.fontSet.drawText(graphics, ltext[0], stx + stw / 2, sty + sth
									/ ltext.length, 33);
						}
						if (ltext.length == 3)
						{
							mainScreen.drawText(graphics, ltext[2], stx + stw / 2, sty + sth,
									33);
						}
					}

					// A change in bestLap forces a full HUD redraw on this frame.
					if (colIndex != bestLap)
					{
						colIndex = bestLap;
						finished = true;
					}

					// the HUD is only redrawn every other frame unless it changed
					if (!finished && glowTimer < 1)
					{
						glowTimer++;
						break;
					}

					glowTimer = 0;

					if (finished)
					{
						graphics.setColor(4938103);
						graphics.fillRect(0, baseX, 128, 128 - baseX - 1);

						graphics.setColor(0);
						for (int border = 0; border < 2; border++)
						{
							int inset = border << 1;
							graphics.drawRect(0 + border, baseX + border, 128 - inset - 1,
									128 - baseX - inset - 1);
						}

						graphics.setColor(palette[0]);
						graphics.fillRect(0, 0, 128, depthCounter);
						this.baseScreen.drawText(graphics, getCharString(getEntry(currentLevel,
								6)), buttonX, buttonY, 6);

						if (gameMode == 2)
						{
							graphics.setColor(palette[0]);
							graphics.fillRect(endX, 0, barW, depthCounter);
							int laps = baseOffsets[0];
							// A positive bestLap below the lap total is shown in place of the
							// total.
							if (bestLap > 0 && bestLap < laps)
							{
								laps = bestLap;
							}
							drawNumber(graphics, laps, endX, endY, 6,
									this.baseScreen);
						}
						drawTexts(graphics, displayText, this.bodyChars);
					}

					graphics.setColor(palette[0]);
					graphics.fillRect(hintsUsed, 0, barWidth, depthCounter);
					int score;
					if (gameMode != 2)
					{
						score = baseScore - dragY;
					}
					else
					{
						score = baseScore;
					}
					drawNumber(graphics, score, hintsUsed, gridTop, 6,
							this.baseScreen);

					if (controlState >= 9 && gameMode == 1 && (counts[0] != dustTimer
							|| finished))
					{
						dustTimer = counts[0];

						// counts[0] is 0-based, so it is shown as n/carCount starting at 1. It is
						// redrawn only when it changes or on a full redraw.
						String str = new StringBuffer().append(dustTimer + 1)
								.append("/").append(carCount).toString();
						graphics.setColor(palette[0]);
						graphics.fillRect(chestCount, 0, hintWidth, depthCounter);
						this.baseScreen.drawString(graphics, str, chestCount, bestRank, 6);
					}

					if (controlState >= 9 && this.blinkDelay == -1)
					{
						if (gameMode == 1 && (coins != focusIndex
								|| finished))
						{
							char[] owString = getCharString(144);

							graphics.setColor(4938103);
							graphics.fillRect(gapA, goldAmount, labelW,
									this.baseScreen.lineHeight());
							this.baseScreen.drawText(graphics, owString, gapA, goldAmount, 20);

							focusIndex = coins;
							if (focusIndex < 0)
							{
								focusIndex = 0;
							}
							StringBuffer buffer = new StringBuffer().append(" ");
							int shown;
							// The shown value never exceeds comboCount.
							if (focusIndex + 1 <= comboCount)
							{
								shown = focusIndex + 1;
							}
							else
							{
								shown = focusIndex;
							}
							String str = buffer.append(shown).append("/")
									.append(comboCount).toString();

							graphics.setColor(4938103);
							graphics.fillRect(counterX, boxX, counterWidth + 1,
									this.baseScreen.lineHeight());
							this.baseScreen.drawString(graphics, str, counterX, boxX, 20);
						}
						if (gameMode == 2 && (flashLeft != lastTimer
								|| finished))
						{
							lastTimer = flashLeft;

							// Values of 60000 and up are shown in whole units of 60000, rounded
							// up. For example 90000 shows 2 and 120000 shows 2.
							if (flashLeft >= 60000)
							{
								char[] ihString = new StringBuffer().append(
										Integer.toString((flashLeft - 1) / 60000 + 1))
										.append(" ")
										.append(new String(getCharString(143)))
										.toString().toCharArray();
								graphics.setColor(4938103);
								graphics.fillRect(boxW, barX, boxY + 1,
										this.baseScreen.lineHeight());
								this.baseScreen.drawText(graphics, ihString, boxW, barX, 20);
							}
							else
							{
								int half = this.baseScreen.lineHeight() / 2;
								graphics.setColor(4938103);
								graphics.fillRect(boxW, barX, barWidth + 1,
										this.baseScreen.lineHeight());
								drawNumber(graphics, flashLeft, boxW, barX + half, 6,
										this.baseScreen);
							}
						}
					}

					// Negative speeds are shown as 0.
					int speed = Math.max(this.carSpeeds[0] / 910, 0);

					this.hero.getFrameBounds(3, this.metrics);
					graphics.setColor(4938103);
					graphics.fillRect(hudX, bronzeAmount, this.metrics[2],
							this.metrics[3]);
					if (!this.cursorVisible)
					{
						// convert to miles
						speed = speed * 1000 / 1609;
					}
					this.digitFont.drawString(graphics,
							new StringBuffer().append("").append(speed % 10)
									.toString(), digit1X, animSpeed, 8);
					// Digits are drawn one by one, so leading zeros are never shown.
					if (speed >= 10)
					{
						this.digitFont.drawString(graphics, new StringBuffer().append(
								"").append(speed / 10 % 10).toString(), digit2X,
								digit2Y, 8);
					}
					if (speed >= 100)
					{
						this.digitFont.drawString(graphics, new StringBuffer().append(
								"").append(speed / 100 % 10).toString(), digit3X,
								digit3Y, 8);
					}

					// The full-redraw request lasts exactly one drawn frame.
					finished = false;

					break;
				}

				default:
					break;
				}
				break;

			default:
				break;
			}

			// && binds tighter than ||, so activeCursor is checked only together with hints[2].
			if (hints[0] != null || hints[2] != null
					&& this.activeCursor != null)
			{
				graphics.setClip(0, 0, 128, 128);
				int fh = this.activeCursor.lineHeight() + 1;
				int y = 0;

				int i = 0;
				while (i < 3)
				{
					char[] l = hints[i];

					if (l != null)
					{
						int width = this.activeCursor.rangeWidth(l, 0, l.length);
						graphics.setColor(16711935);
						// Each hint line gets a magenta backing just as wide as its text, and the
						// lines are stacked one font height apart.
						graphics.fillRect(0, y, width, fh);
						graphics.setColor(0);
						this.activeCursor.drawTextRange(graphics, l, 0, l.length, 0, y, 20);
					}
					i++;
					y += fh;
				}
			}
			return;
		}
	}
}
