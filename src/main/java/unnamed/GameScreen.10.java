package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {
	public static final short[] SPEED_TABLE;
	private static byte[] byteBuffer;
	private static int[] intBuffer;
	private static short[] shortBuffer;
	private static int[] indexTable;
	private static int currentIndex = -1;
	public static long[] fixedTable;
	public static short[] dataTable;
	public static int[][] gridCells;
	public static int[] bestTimes;
	public static int savedScore;
	public static int defaultIndex;
	public static int lastSlot;
	static int viewCenterY;
	protected short[] cursor;
	protected int activeSlot;
	private short[] costTable;
	private short[] bonusList;
	private String label;
	private AnimSprite activeSource;
	private int accumX;
	private int accumY;
	private StringBuffer textBuffer2;
	private int[] segmentLengths;
	private int cursorX;
	private Vector eventList;
	private int scrollPos;
	private int[] curvature;
	private int[] columnOffsets;
	private byte[] frameSequence;
	private int driftX;
	private boolean isDirty;
	private int driftVelocity;
	private int boostTime;
	private short[] bonusCounts;
	private AnimSprite[] menuItems;
	private AnimSprite[] carSprites;
	private int baseX;
	private int boardY;
	private int[] eventQueue;
	private int historyStart;
	private int historyCount;
	private int historyTotal;
	private int[] history;
	private int historyIndex;
	private AnimSprite smallFont;
	private AnimSprite bodyFont;
	private char[] captionBack;
	private char[] captionTitle;
	private char[] titleChars;
	private char[] captionNone;
	private int baseY2;
	public char[] softKeyLeft;
	public char[] softKeyRight;
	public int[] charOffsets;
	public Sound[] sounds;
	public AnimSprite activeMenu;
	public boolean finished;
	public int bonusLevel;
	public short[] menuState;
	public int cursorRow;
	char[] textBuffer;
	boolean autoMode;
	int chosenSlot;
	int activeIndex;
	int activeRow;
	int baseTime;
	int[] bonusTable2;
	int[] baseCosts;
	int currentLevel;
	int driftBias;

	private void projectSlot(int[] screenPos, int[] worldPos, int slot, int distance, int offset, int[] origin, int[] sideDir, int[] upDir, int[] forwardDir) {
		if(slot == this.frameSequence[this.activeRow]) {
			// On the active tile the distance is measured from baseTime onward.
			distance -= this.baseTime;
		}

		// Curvature squared, kept in 12-bit fixed point. Example: 8192 (2.0) gives 16384 (4.0).
		long curveSquared = (long)this.curvature[slot] * this.curvature[slot] >> 12;
		// A nonzero column offset is the signed radius of a curved segment, and zero means a
		// straight segment. The sign sets the side of the centre.
		if(this.columnOffsets[slot] != 0) {
			int radius = this.columnOffsets[slot];
			int angle = fixedDiv2(distance, Math.abs(radius));
			int reach = Math.abs(radius * cosApprox(angle) >> 12);
			int innerRadius = radius - offset;
			int forward = Math.abs(innerRadius * cosApprox(angle) >> 12);
			int side = radius - fixedMul(innerRadius, sinApprox(angle));
			// 6433 is a quarter turn in 12-bit fixed point; past it the curve continues straight
			if(angle > 6433) {
				reach = Math.abs(radius * cosApprox(6433) >> 12);
				forward = Math.abs(fixedMul(innerRadius, cosApprox(6433)));
				side = radius - fixedMul(innerRadius, sinApprox(6433)) + (innerRadius * (angle - 6433) >> 12);
			}

			int sharedValue = AnimSprite.sharedValue;
			int[] point = acquireVector();
			scaleVec3(forwardDir, forward, point);
			int[] sideOffset = acquireVector();
			scaleVec3(sideDir, side, sideOffset);
			int height = this.accumulateDelta(slot, reach, curveSquared);
			int[] upOffset = acquireVector();
			scaleVec3(upDir, height, upOffset);
			addVec3(point, upOffset, point);
			releaseVector(upOffset);
			addVec3(point, sideOffset, point);
			addVec3(point, origin, point);
			if(worldPos != null) {
				worldPos[0] = point[0];
				// The same vertical shift is applied to screenPos, so both outputs agree. worldPos
				// may be null.
				worldPos[1] = point[1] + 16384 - viewCenterY;
				worldPos[2] = point[2];
			}

			screenPos[2] = point[2];
			screenPos[0] = toLocalY(point[0], point[2]);
			screenPos[1] = toLocalX(point[1] + 16384 - viewCenterY, point[2]);
			releaseVector(sideOffset);
			releaseVector(point);
			return;
		}

		int sharedValue = AnimSprite.sharedValue;
		int[] point = acquireVector();
		scaleVec3(forwardDir, distance, point);
		int height = this.accumulateDelta(slot, distance, curveSquared);
		int[] upOffset = acquireVector();
		scaleVec3(upDir, height, upOffset);
		addVec3(point, upOffset, point);
		releaseVector(upOffset);
		addVec3(point, origin, point);
		int shift = forwardDir[2] * offset >> 12;
		point[2] = (-forwardDir[0] * offset >> 12) + point[2];
		if(worldPos != null) {
			worldPos[0] = point[0] + shift;
			worldPos[1] = point[1] + 16384 - viewCenterY;
			worldPos[2] = point[2];
		}

		screenPos[0] = toLocalY(point[0] + shift, point[2]);
		screenPos[1] = toLocalX(point[1] + 16384 - viewCenterY, point[2]);
		screenPos[2] = point[2];
		releaseVector(point);
	}

	private void computeSlotPoints(int slot, int[] base, int[] sideDir, int[] upDir, int[] forwardDir, int[] target, int time, int speed, int lane, int limit, long curveSquared, int[] result) {
		int travel = this.applyPhysics(slot, time, speed, limit, false);
		int sharedValue = AnimSprite.sharedValue;
		int[] forwardOffset = newVector3(0, 0, 0);
		scaleVec3(forwardDir, travel, forwardOffset);
		int sideStep = this.computeDeltaStep(slot, travel, lane);
		int[] sideOffset = newVector3(0, 0, 0);
		scaleVec3(sideDir, sideStep, sideOffset);
		int height = this.accumulateDelta(slot, travel, curveSquared);
		int[] upOffset = newVector3(0, 0, 0);
		scaleVec3(upDir, height, upOffset);
		addVec3(forwardOffset, sideOffset, target);
		addVec3(target, upOffset, target);
		addVec3(base, target, target);
		releaseVector(forwardOffset);
		releaseVector(sideOffset);
		releaseVector(upOffset);
		if(this.columnOffsets[slot] != 0) {
			int centerZ = base[2] + fixedMul(sideDir[2], this.columnOffsets[slot]);
			int centerXPos = base[0] + fixedMul(sideDir[0], this.columnOffsets[slot]);
			int radius = Math.abs(this.columnOffsets[slot]);
			this.scrollPos = fixedCos(fixedDiv2(base[2] - centerZ, radius), false);
			// When the step from base to target crosses the curve's centre, the result is pinned
			// at the curve's end and only its height is interpolated.
			if((base[0] >= centerXPos && centerXPos >= target[0] || base[0] <= centerXPos && centerXPos <= target[0]) && (base[2] >= centerZ || centerZ <= target[2])) {
				int remaining = Math.abs(6433 - this.scrollPos);
				int span = fixedDiv2(this.segmentLengths[slot], radius);
				result[2] = centerZ + Math.abs(this.columnOffsets[slot]);
				result[0] = centerXPos;
				result[1] = interpolateLong(base[1], target[1], 0, remaining, span);
				return;
			}
		}

		copyVec3(target, result);
	}

	public final AnimSprite takeSprite() {
		if(this.eventList != null) {
			AnimSprite source = this.activeSource;
			// eventList holds two elements per entry, so its size must be even. Links default to
			// -1 when a pair gives none.
			int count = this.eventList.size() / 2;
			char[][][] lines = new char[count][0][0];
			source.slots[1] = lines;
			int[] values = new int[count];
			source.slots[2] = values;
			int[] links = new int[count];
			for(int i = 0; i < count; ++i) {
				links[i] = -1;
			}

			source.slots[3] = links;

			// the list holds pairs of (text lines, {value, link})
			for(int i = 0; i < this.eventList.size(); i += 2) {
				int[] pair = (int[])this.eventList.elementAt(i + 1);
				AnimSprite target = this.activeSource;
				char[][] text = (char[][])this.eventList.elementAt(i);
				int value = pair[0];
				char[][][] allLines = (char[][][])target.slots[1];
				int index = i / 2;
				allLines[index] = text;
				((int[])target.slots[2])[index] = value;
				int link = pair[1];
				((int[])this.activeSource.slots[3])[i / 2] = link;
			}

			this.eventList = null;
		}

		// Hands the built sprite over and clears activeSource, so each build is taken once. If no
		// events were queued, the source is returned as it stands.
		this.activeMenu = this.activeSource;
		this.activeSource = null;
		return this.activeMenu;
	}

	public final void setPose(int index, int[] order) {
		// The order is rebuilt for index -1, for an explicit order, or when bonusLevel is -1.
		// Otherwise the previous bonusTable2 and savedScore are kept, and only bestTimes is
		// refreshed.
		if(index == -1 || order == null && bonusLevel == -1 || order != null) {
			bonusTable2 = new int[18];

			for(int i = 0; i < 18; ++i) {
				bonusTable2[i] = -1;
			}

			if(order == null) {
				int base = dataTable[index] * 3;
				bonusTable2[0] = SPEED_TABLE[base];
				bonusTable2[1] = SPEED_TABLE[base + 1];
				bonusTable2[2] = SPEED_TABLE[base + 2];
				int[] remaining = new int[18];

				for(int i = 0; i < 18; ++i) {
					remaining[i] = i;
				}

				// The three fixed picks must be distinct values in 0..17. With a duplicate there
				// would be 16 leftovers for 15 free places, and the search below would never end.
				remaining[bonusTable2[0]] = -1;
				remaining[bonusTable2[1]] = -1;
				remaining[bonusTable2[2]] = -1;

				// the rest go to random free places after the first two
				for(int i = 0; i < 18; ++i) {
					if(remaining[i] != -1) {
						int place;
						do {
							// Places 0..2 are already taken, so the leftovers land in 3..17. The
							// fifteen leftovers exactly fill those fifteen places, so each search
							// ends.
							place = randomRange(2, 18);
						} while(bonusTable2[place] != -1);

						bonusTable2[place] = i;
						remaining[i] = -1;
					}
				}
			} else {
				for(int i = 0; i < 18; ++i) {
					bonusTable2[i] = order[i];
				}
			}

			savedScore = 0;
		}

		bestTimes = new int[18];
		if(index >= 0) {
			// Example: a base cost of 10000 gives 11500 for place 0, then 13500, 15500 and so on,
			// 2000 apart.
			bestTimes[0] = baseCosts[index] * 115 / 100;

			for(int i = 1; i < 18; ++i) {
				bestTimes[i] = bestTimes[i - 1] + 2000;
			}
		}

	}

	int[] getSelectionList(boolean unused) {
		int[] order = new int[18];
		int[] scores = new int[18];

		for(int i = 0; i < 18; ++i) {
			if(!this.autoMode) {
				scores[i] = this.bonusCounts[this.cursor[i]];
			} else {
				scores[i] = this.costTable[i];
			}
		}

		for(int i = 0; i < 18; ++i) {
			order[i] = i;
		}

		// bubble sort, highest score first
		for(int pass = 0; pass < scores.length; ++pass) {
			for(int j = 0; j < scores.length - 1; ++j) {
				// Swaps only on strictly lower scores, so equal scores keep their slot order.
				if(scores[j] < scores[j + 1]) {
					int score = scores[j + 1];
					scores[j + 1] = scores[j];
					scores[j] = score;
					int slot = order[j + 1];
					order[j + 1] = order[j];
					order[j] = slot;
				}
			}
		}

		return order;
	}

	protected final void awardBonus(int kind) {
		switch(kind) {
		  case 1:
			if(this.cursor[0] != 0) {
				if(this.cursor[0] != 1) {
					if(this.cursor[0] == 2) {
						this.currentLevel += 50;
					}
				} else {
					this.currentLevel += 55;
				}
			} else {
				this.currentLevel += 65;
			}
			break;
		  case 2:
			if(defaultIndex != 0) {
				if(defaultIndex != 1) {
					if(defaultIndex == 2) {
						this.currentLevel += 50;
					}
				} else {
					this.currentLevel += 60;
				}
			} else {
				this.currentLevel += 70;
			}
			break;
		  case 3:
			// Counts the other entries costing more than entry 0. Zero of them gives 300, one
			// gives 250, two give 200, and more give nothing.
			int better = 0;
			short[] costs = this.costTable;
			short first = costs[0];

			for(int i = 1; i < costs.length; ++i) {
				if(first < costs[i]) {
					++better;
				}
			}

			if(better != 0) {
				if(better != 1) {
					if(better == 2) {
						this.currentLevel += 200;
					}
				} else {
					this.currentLevel += 250;
				}
			} else {
				this.currentLevel += 300;
			}
		}

	}

	protected final void insertSlot() {
		// setPose zeroes savedScore whenever it rebuilds the order, which sends the chosen slot to
		// place 17 below.
		this.setPose(this.activeIndex, (int[])null);

		int i;
		// If chosenSlot is not among the first 17, i stops at 17: nothing shifts and the last
		// entry is what gets overwritten.
		for(i = 0; i < 17 && bonusTable2[i] != this.chosenSlot; ++i) {
		}

		for(; i < 17; ++i) {
			bonusTable2[i] = bonusTable2[i + 1];
		}

		int place;
		if(savedScore != 0) {
			// The new place is the first index whose best time exceeds savedScore, capped at 17. A
			// zero score means none was recorded, and it goes last.
			for(place = 0; place < 17 && bestTimes[place] <= savedScore; ++place) {
			}
		} else {
			place = 17;
		}

		if(place >= 18) {
			place = 17;
		}

		if(!this.autoMode) {
			place = randomRange(0, 18);
		}

		for(int j = 17; j > place; --j) {
			bonusTable2[j] = bonusTable2[j - 1];
		}

		bonusTable2[place] = this.chosenSlot;
		defaultIndex = place;
	}

	public final void pushHistory2(int value) {
		if(this.historyCount == 0) {
			this.eventQueue = new int[10];
			this.historyStart = 0;
			this.historyTotal = 0;
		}

		int length = this.eventQueue.length;
		// ring buffer is full: grow it and unroll from the start
		if(this.historyCount == length) {
			// Unrolls the wrapped contents. Example: length 10, start 7 copies entries 7..9 to
			// 0..2 and then 0..6 to 3..9.
			int[] grown = new int[length + 10];
			int head = length - this.historyStart;
			System.arraycopy(this.eventQueue, this.historyStart, grown, 0, head);
			System.arraycopy(this.eventQueue, 0, grown, head, this.historyStart);
			this.eventQueue = grown;
			this.historyStart = 0;
			length += 10;
		}

		// historyTotal counts every push ever made and historyCount the entries held. The count is
		// never lowered here.
		int position = (this.historyStart + this.historyCount) % length;
		this.eventQueue[position] = value;
		++this.historyCount;
		++this.historyTotal;
	}

	protected final AnimSprite buildMenuFont(int menuId, int selection) {
		switch(menuId) {
		  case 8:
		  case 28:
			this.setupMenu(menuId, 1, this.getText(31), -2, selection, this.titleChars, this.captionTitle, this.smallFont);
			this.drawLines(menuId, 0, this.getText(46), (char[][])null, 9, this.bodyFont);
			this.drawLines(menuId, 1, this.getText(45), (char[][])null, 10, this.bodyFont);
			// Menu 28 is menu 8 without its third line.
			if(menuId != 28) {
				this.drawLines(menuId, 9, this.getText(33), (char[][])null, 11, this.bodyFont);
			}

			return this.takeSprite();
		  case 9:
			return this.buildTextFont(menuId, 9, selection, 47, (char[][])null, this.getText(46));
		  case 10:
			return this.buildTextFont(menuId, 9, selection, 64, new char[][]{this.getText(65), this.captionNone}, this.getText(45));
		  default:
			return null;
		}
	}

	private AnimSprite buildTextFont(int menuId, int style, int selection, int textId, char[][] args, char[] title) {
		char[] caption = null;
		if(menuId == 9 || menuId == 10 || menuId == 11) {
			caption = this.captionTitle;
		}

		this.setupMenu(menuId, 9, title, -2, selection, this.captionBack, caption, this.smallFont);
		this.drawLines(menuId, 0, this.getText(textId), args, -1, this.bodyFont);
		return this.takeSprite();
	}

	public static char[][] wrapText(AnimSprite font, char[] text, int maxWidth, char[][] args) {
		// "$n" is replaced by args[n]
		if(args != null && args.length > 0) {
			int start = 0;
			int length = text.length;
			StringBuffer buffer = new StringBuffer();
			boolean escape = false;

			for(int i = 0; i < length; ++i) {
				char c = text[i];
				if(c != '$') {
					// Only one digit is read as the index, and only when it is below args.length.
					// Other digits are left as written.
					if(escape && c >= '0' && c <= '9' && c - 48 < args.length) {
						int count = i - 1 - start;
						if(text.length != 0) {
							buffer.append(text, start, count);
						}

						char[] arg = args[c - 48];
						if(arg.length != 0) {
							buffer.append(arg, 0, arg.length);
						}

						start = i + 1;
						escape = false;
					}
				} else {
					escape = true;
				}
			}

			int rest = length - start;
			if(text.length != 0) {
				buffer.append(text, start, rest);
			}

			text = new char[buffer.length()];
			if(buffer.length() != 0) {
				buffer.getChars(0, buffer.length(), text, 0);
			}
		}

		int length = text.length;
		Vector lines = new Vector(10);
		if(text.length != 0) {
			int breakPos = 0;
			int lineStart = 0;
			int lastSpace = 0;
			StringBuffer buffer = new StringBuffer();

			for(int i = 0; i < length; ++i) {
				boolean endLine = false;
				char c = text[i];
				// '\u0082', zero-width space and soft hyphen only mark possible breaks
				if(c != '\n' && c != '\u0082' && c != '\u200b' && c != '\u00ad') {
					buffer.append(c);
				}

				// A candidate line is measured at each space, at a newline and at the last
				// character. The trailing space is not counted in its width.
				if(c == ' ' || i == length - 1 || c == '\n') {
					int lineLength = buffer.length();
					if(c == ' ') {
						--lineLength;
					}

					char[] line = new char[lineLength];
					if(lineLength != 0) {
						buffer.getChars(0, lineLength, line, 0);
					}

					if(font.charsWidth(line, 0, lineLength) > maxWidth) {
						if(lastSpace == 0) {
							boolean split = false;
							int tail = 0;

							// a word alone is too wide: look back for a break mark that fits
							for(int back = 0; back < i - lineStart - lastSpace; ++back) {
								char prev = text[i - back];
								if(prev != '\u0082' && prev != '\u200b' && prev != '\u00ad') {
									++tail;
								} else if(prev == '\u00ad') {
									char[] hyphen = new char[]{'-'};
									if(maxWidth - font.charsWidth(hyphen, 0, hyphen.length) >= font.charsWidth(line, 0, buffer.length() - tail)) {
										buffer.delete(buffer.length() - tail, buffer.length());
										buffer.append('-');
										i -= back;
										split = true;
										break;
									}
								} else if(font.charsWidth(line, 0, buffer.length() - tail) <= maxWidth) {
									i -= back;
									buffer.delete(buffer.length() - tail, buffer.length());
									split = true;
									break;
								}
							}

							if(!split) {
								for(int k = lastSpace; k < buffer.length() - breakPos - 1; ++k) {
									if(font.charsWidth(line, 0, k) > maxWidth) {
										buffer.delete(k - 1, i - lineStart + 1);
										i = lineStart + (k - 1) - 1;
									}
								}
							}
						} else {
							// Too wide with an earlier space on the line: the line ends at that
							// space, and the loop resumes at the character after it.
							i = lastSpace;
							buffer.delete(breakPos, buffer.length());
						}

						endLine = true;
					} else if(i != length - 1 && c != '\n') {
						// Fits so far: remember this space as the fallback break.
						breakPos = buffer.length() - 1;
						lastSpace = i;
					} else {
						endLine = true;
					}
				}

				if(endLine) {
					int lineLength = buffer.length();
					char[] line = new char[lineLength];
					if(lineLength != 0) {
						buffer.getChars(0, lineLength, line, 0);
					}

					buffer = new StringBuffer();
					lines.addElement(line);
					lineStart = i + 1;
					lastSpace = 0;
					breakPos = 0;
				}
			}
		} else {
			// Empty text still yields one empty line.
			lines.addElement(text);
		}

		char[][] result = new char[lines.size()][];

		for(int i = 0; i < lines.size(); ++i) {
			result[i] = (char[])lines.elementAt(i);
		}

		return result;
	}

	// the high 16 bits pick the entry, the low 16 bits the pak file
	private static byte[] loadPakEntry(int id) {
		int entry = id >>> 16;
		int pak = id & 0xffff;
		byte[] data = null;
		// Only the last pak file read is kept. currentIndex starts at -1, so the first call always
		// reads a file.
		if(pak != currentIndex) {
			byteBuffer = null;
			byteBuffer = readBytes(new StringBuffer().append("/").append(pak).append(".pak").toString());
			currentIndex = pak;
		}

		try {
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(byteBuffer));
			int remaining = 0;
			int index = -1;

			// each entry is an int length followed by its bytes
			try {
				while(true) {
					if(remaining <= 0) {
						remaining = stream.readInt();
						if(entry == ++index) {
							data = new byte[remaining];
							stream.readFully(data);
							break;
						}
					} else {
						// skip may move fewer bytes than asked, so the loop keeps skipping until
						// the entry is passed.
						remaining = (int)(remaining - stream.skip(remaining));
					}
				}
			} finally {
				stream.close();
			}

			// If the entry index is past the end, readInt hits end of stream and null is returned.
			return data;
		} catch(Exception e) {
			return data;
		}
	}

	private static boolean saveRecordStore(byte[] data, String name) {
		RecordStore store;
		try {
			try {
				// The store is deleted first so that it reopens empty and holds only record 1. A
				// missing store on delete is ignored.
				RecordStore.deleteRecordStore(name);
			} catch(Exception e) {
			}

			store = RecordStore.openRecordStore(name, true);
		} catch(Exception e) {
			return false;
		}

		try {
			try {
				if(store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				// Closed even when writing fails, and the failure then becomes false.
				store.closeRecordStore();
			}

			return true;
		} catch(Exception e) {
			return false;
		}
	}

	public static int[] newVector3(int x, int y, int z) {
		int[] vector = acquireVector();
		vector[0] = x;
		vector[1] = y;
		vector[2] = z;
		return vector;
	}

	public static int[] newVector2(int x, int y, int z) {
		return new int[]{x, y, 0};
	}

	// takes a cleared vector from the pool
	public static int[] acquireVector() {
		// The pool is a stack of spare arrays in gridCells and lastSlot indexes the top free one.
		// Every acquire must be matched by exactly one releaseVector, or the stack drifts;
		// acquiring past the bottom fails with an index of -1.
		int[] vector = gridCells[lastSlot];
		vector[0] = 0;
		vector[1] = 0;
		vector[2] = 0;
		--lastSlot;
		return vector;
	}

	public static final int[] newZeroVector4(int a, int b, int c, int d) {
		return new int[]{0, 0, 0, 0};
	}

	public static final DataInputStream openResource(String name) {
		// This resolves against the String class, so names should be absolute, starting with '/',
		// to reach the jar root.
		InputStream resourceAsStream = name.getClass().getResourceAsStream(name);
		return new DataInputStream(resourceAsStream);
	}

	// gives a vector back to the pool
	public static void releaseVector(int[] vector) {
		// Increments before storing, the mirror of acquireVector, so any returned array refills
		// the slot just vacated. Which array comes back does not matter, only the count.
		++lastSlot;
		gridCells[lastSlot] = vector;
	}

	public static final int centerX(int[] rect) {
		// rect is {x, y, width, height}, and the half width is rounded down.
		return rect[0] + (rect[2] >> 1);
	}

	public static final int centerY(int[] rect) {
		return rect[1] + (rect[3] >> 1);
	}

	public final int getOffsetX() {
		// The drift and accumulator terms are 12-bit fixed point and shifted down to whole pixels.
		return this.baseX - (this.accumY + this.driftX + this.driftVelocity >> 12) + (this.driftBias >> 12);
	}

	public final int getOffsetY() {
		return this.baseY2 + (this.accumX >> 12);
	}

	public final int getStepValue() {
		// menuState holds 8 entries per row. Example: row 2 starts at 16.
		int index = this.cursorRow << 3;
		return this.menuState[index];
	}

	protected final int currentTileIndex() {
		return this.frameSequence[this.activeRow];
	}

	private int peekValue() {
		return this.history[this.historyIndex];
	}

	public final int evaluateStack() {
		if(this.peekValue() != 5 && this.peekValue() != 4) {
			this.softKeyLeft = null;
		} else {
			this.softKeyLeft = this.captionNone;
		}

		this.softKeyRight = null;
		// Pops one level. historyIndex must be above 0. The old top and the new top are both
		// handed to updateState.
		this.updateState(this.history[this.historyIndex], this.history[--this.historyIndex]);
		this.stopMusic();
		return this.history[this.historyIndex];
	}

	private int computeHistoryAverage() {
		if(this.historyTotal != 0) {
			// The share of pushes no longer held, in 12-bit fixed point. Example: total 8 and
			// count 2 give (6 << 12) / 8 = 3072, which is 0.75. With no pushes at all it returns
			// -4096.
			return (this.historyTotal - this.historyCount << 12) / this.historyTotal;
		}

		return -4096;
	}

	private static boolean isNotBasicType(int type) {
		if(type != 0 && type != 1 && type != 12 && type != 3 && type != 4) {
			return true;
		}

		return false;
	}

	private static boolean segmentsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		long side1 = (long)(y4 - y3) * (x1 - x3) - (long)(x4 - x3) * (0 - y3);
		long side2 = (long)(y4 - y2) * (x3 - x2) - (long)(x4 - x2) * (y3 - y2);
		if(((long)y4 * (x2 - x1) - (long)(x4 - x1) * y2 ^ side2) > 0L && (side2 ^ side1) > 0L) {
			return true;
		}

		return false;
	}

	public GameScreen(boolean z, boolean z1, boolean z2) {
		this(false, false);
		this.activeSlot = -1;
	}

	public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Strict comparisons, so rectangles that only share an edge do not overlap.
		if(x2 < x1 + w1 && x2 + w2 > x1 && y2 < y1 + h1 && y2 + h2 > y1) {
			return true;
		}

		return false;
	}
}
