package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {

	private Object lock;
	public static int[] amounts;
	static int deltaForCam;
	static int budget;
	protected int[][] positions;
	protected short[] counts;
	protected int[] bounds;
	protected char[] textBuffer;
	private short[] levelData;
	private TextFont fontSet;
	private int[] data;
	private int[] lengths;
	private byte[] attributes;
	private int healthPoints;
	private int anchorZ;
	private int anchorX;
	private int gemCount;
	private byte[] indexTable;
	private int cursor;
	private int colorB;
	private int retries;
	private int ampBase;
	private byte[] cellTypes;
	private byte[] ceilingData;
	private int[] lightLevels;
	private byte[] actions;
	private int[] entries;
	private int entryCount;
	private char[] creditsText;
	private char[] cancelLabel;
	private Image background;
	private int blinkDelay;
	public int controlState;
	public int menuSelection;
	public byte[] baseFlags;
	int carCount;
	int[][] bounds2;
	int[] angles;
	byte[] frameBytes;

	private void drawPanel(final Graphics g, final int x, final int y, final int width, final int height, final TextFont textFont, int firstLine, final int textYPos, final int[] metrics, final TextFont selectedFont, final TextFont normalFont, final boolean hideOverflow) {
		int end = textFont.getPages().length;
		final int arrowSize = selectedFont.getHeight();
		boolean showDown = false;
		int[] layout = layoutLines(null, x, y, width, height, firstLine, end, textFont, metrics, selectedFont, normalFont, 0);
		final int contentHeight = layout[0] - y;
		final int shown = layout[1] - firstLine;
		final int innerHeight = height - 2 * this.fontSet.getHeight();
		final int remaining = end - firstLine;
		int hiddenMask = 0;
		boolean showUp = false;
		int drawY;
		// Scrolling or hiding applies only when not every entry from firstLine fits.
		if (remaining > shown) {
			if (!hideOverflow) {
				// step the first entry forward until the selected entry sits in the upper half
				final int innerTop = y + this.fontSet.getHeight();
				int start = firstLine;
				int lastEnd = end;
				for (; firstLine < end; ++firstLine) {
					layout = layoutLines(null, x, innerTop, width, innerHeight, firstLine, remaining, textFont, metrics, selectedFont, normalFont, 0);
					final int center = (layout[2] + layout[3]) / 2 - innerTop;
					if (layout[5] != 0) {
						lastEnd = layout[1];
						if (center < innerHeight / 2) {
							start = firstLine;
							break;
						}
						if (layout[4] != 0) {
							start = firstLine;
							break;
						}
						start = firstLine;
					}
				}
				// Center the visible block vertically between the two arrow rows.
				drawY = innerTop + (innerHeight - (layout[0] - innerTop)) / 2;
				showDown = true;
				firstLine = start;
				showUp = true;
				end = lastEnd;
			}
			else {
				// hide entries from the last one backwards until the rest fits
				drawY = y;
				for (int i = ((int[]) textFont.sections[0])[10] - 1; i >= firstLine; --i) {
					hiddenMask |= 1 << i;
					if (this.layoutLines(null, x, y, width, height, firstLine, end, textFont, metrics, selectedFont, normalFont, hiddenMask)[0] < y + height) {
						break;
					}
				}
			}
		}
		else if (textFont.getLayout()[1] != 3 && textFont.getLayout()[1] != 4) {
			drawY = y + (height - contentHeight) / 2;
		}
		else {
			drawY = y;
		}
		this.layoutLines(g, x, drawY, width, height, firstLine, end, textFont, metrics, selectedFont, normalFont, hiddenMask);
		// Reset the clip to the full 128x128 screen before drawing the arrows.
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		if (showUp) {
			g.fillRect((128 - arrowSize) / 2, y, arrowSize, arrowSize);
			selectedFont.drawText(g, this.creditsText, (x + width) / 2, y, 17);
		}
		if (showDown) {
			final int arrowX = (128 - arrowSize) / 2;
			final int arrowY = y + height - arrowSize;
			g.fillRect(arrowX, arrowY, arrowSize, arrowSize);
			selectedFont.drawText(g, this.cancelLabel, (x + width) / 2, arrowY, 17);
		}
	}

	// result: [0] bottom edge, [1] index after the last placed entry, [2]/[3] text span of the
	// selected entry, [4] set when the last entry was reached, [5] set when the selected entry was placed
	private int[] layoutLines(final Graphics graphics, final int x, final int drawY, final int width, final int maxHeight, int index, final int end, final TextFont textFont, final int[] metrics, final TextFont selectedFont, final TextFont normalFont, final int skipMask) {
		final int[] result = new int[6];
		final char[][][] pages = textFont.getPages();
		result[0] = drawY;
		int entryY = drawY;
		for (; index < end; ++index) {
			final char[][] lines = pages[index];
			// The mask only reaches entries below index 32.
			if ((skipMask & 1 << index) != 0x0) {
				continue;
			}
			boolean selected = false;
			switch (textFont.getLayout()[1]) {
				default: {
					selected = (textFont.getLayout()[2] == index);
					break;
				}
				case 4: {
					selected = (index == 3);
					break;
				}
				case 3: {
					selected = (index == 1);
					break;
				}
			}
			int lineY = entryY + 1;
			if (selected) {
				lineY += metrics[0];
				result[2] = lineY;
			}
			for (int j = 0; j < lines.length; ++j) {
				final int indent = metrics[5];
				int lineX;
				if (selected) {
					lineX = x + indent;
				}
				else {
					lineX = x;
				}
				if (selected) {
					if (graphics != null) {
						selectedFont.drawText(graphics, lines[j], lineX, lineY, 20);
					}
					// metrics[4] only grows here, keeping the widest selected line across calls.
					final int max = Math.max(metrics[4], selectedFont.stringWidth(lines[j]));
					metrics[4] = max;
					lineY += selectedFont.getHeight();
				}
				else {
					if (graphics != null) {
						normalFont.drawText(graphics, lines[j], lineX, lineY, 20);
					}
					lineY += normalFont.getHeight();
				}
			}
			if (selected) {
				result[3] = lineY;
				metrics[2] = entryY + metrics[0];
				metrics[3] = lineY;
				lineY += metrics[1];
			}
			// A negative maxHeight turns off the height limit. An entry that overflows leaves
			// result[0] and result[1] at the previous entry.
			if (maxHeight >= 0 && lineY > drawY + maxHeight) {
				break;
			}
			result[0] = lineY;
			result[1] = index + 1;
			// Entries are one pixel apart, with no gap after the last one.
			if (index + 1 != end) {
				++lineY;
			}
			if (selected) {
				result[5] = 1;
			}
			entryY = lineY;
		}
		// This compares against the total page count, not end.
		if (index == pages.length) {
			result[4] = 1;
		}
		return result;
	}

	public char[][] formatText(final char[] text, final char[][] args, final int type, final int style, final TextFont font, final boolean narrow) {
		int rotation;
		if (!narrow) {
			rotation = 0;
		}
		else {
			rotation = setRotation(30);
		}
		// These styles always use the bar width minus rotation minus 1, whatever the type.
		if (style != 4 && style != 17 && style != 20 && style != 19) {
			switch (type) {
				default: {
					return wrapLines(font, text, 128 - (font.getHeight() << 1), args);
				}
				case 1: {
					this.layoutBars(null, this.bounds);
					return wrapLines(font, text, this.bounds[2] - rotation - 1, args);
				}
				case 2: {
					this.layoutBars(null, this.bounds);
					return wrapLines(font, text, this.bounds[2], args);
				}
				case 17:
				case 9: {
					this.layoutBars(null, this.bounds);
					return wrapLines(font, text, this.bounds[2], args);
				}
				case 15: {
					this.layoutBars(null, this.bounds);
					return wrapLines(font, text, this.bounds[2], args);
				}
				case 14: {
					this.layoutBars(null, this.bounds);
					return wrapLines(font, text, this.bounds[2] - 2 * setRotation(6), args);
				}
				case 13: {
					// five comma separated fields
					final char[][] fields = new char[5][];
					final String str = new String(text);
					int i = 0;
					int index = 0;
					// text should contain at least four commas. Once no comma is found, index
					// resets to 0 and later fields read from the start again.
					while (i < 5) {
						final int comma = str.indexOf(44, index);
						if (comma < 0) {
							fields[i] = str.substring(index).toCharArray();
						}
						else {
							fields[i] = str.substring(index, comma).toCharArray();
						}
						index = comma + 1;
						++i;
					}
					return fields;
				}
			}
		}
		this.layoutBars(null, this.bounds);
		return wrapLines(font, text, this.bounds[2] - rotation - 1, args);
	}

	public static char[][] wrapLines(final TextFont font, char[] chars, final int maxWidth, final char[][] args) {
		// replace "$n" with the n-th argument
		if (args != null && args.length > 0) {
			final int length = chars.length;
			final StringBuffer sb = new StringBuffer();
			int copied = 0;
			boolean afterDollar = false;
			for (int i = 0; i < length; ++i) {
				final char c = chars[i];
				if (c == '$') {
					afterDollar = true;
				}
				else if (afterDollar && c >= '0' && c <= '9' && c - 48 < args.length) {
					final int count = i - 1 - copied;
					if (chars.length != 0) {
						sb.append(chars, copied, count);
					}
					final char[] arg = args[c - 48];
					if (arg.length != 0) {
						sb.append(arg, 0, arg.length);
					}
					afterDollar = false;
					copied = i + 1;
				}
			}
			final int rest = length - copied;
			if (chars.length != 0) {
				sb.append(chars, copied, rest);
			}
			chars = new char[sb.length()];
			if (sb.length() != 0) {
				sb.getChars(0, sb.length(), chars, 0);
			}
		}
		final int total = chars.length;
		final Vector vector = new Vector(10);
		if (chars.length != 0) {
			int lineStart = 0;
			int breakPos = 0;
			StringBuffer line = new StringBuffer();
			int breakLength = 0;
			for (int j = 0; j < total; ++j) {
				boolean flush = false;
				final char c = chars[j];
				// line feeds, soft hyphens and break hints are not copied into the line
				if (c != '\n' && c != '\u0082' && c != '\u200b' && c != '\u00ad') {
					line.append(c);
				}
				if (c == ' ' || j == total - 1 || c == '\n') {
					int count = line.length();
					// The trailing space is not measured or kept in the word.
					if (c == ' ') {
						count--;
					}
					final char[] word = new char[count];
					if (count != 0) {
						line.getChars(0, count, word, 0);
					}
					if (font.charsWidth(word, 0, count) > maxWidth) {
						if (breakPos == 0) {
							// no earlier space: break at a hyphen or break hint, else cut the word
							final char[] hyphen = { '-' };
							boolean broken = false;
							int tail = 0;
							for (int k = 0; k < j - lineStart - breakPos; ++k) {
								final char back = chars[j - k];
								if (back != '\u0082' && back != '\u200b' && back != '\u00ad') {
									++tail;
								}
								else if (back == '\u00ad') {
									// Break at a soft hyphen only if the text before it plus '-'
									// still fits.
									if (maxWidth - font.charsWidth(hyphen, 0, hyphen.length) >= font.charsWidth(word, 0, line.length() - tail)) {
										broken = true;
										line.delete(line.length() - tail, line.length());
										line.append('-');
										j -= k;
										break;
									}
								}
								else if (font.charsWidth(word, 0, line.length() - tail) <= maxWidth) {
									line.delete(line.length() - tail, line.length());
									broken = true;
									j -= k;
									break;
								}
							}
							if (!broken) {
								for (int l = breakPos; l < line.length() - breakLength - 1; ++l) {
									if (font.charsWidth(word, 0, l) > maxWidth) {
										line.delete(l - 1, j - lineStart + 1);
										j = lineStart + (l - 1) - 1;
									}
								}
							}
						}
						else {
							// Rewind to the remembered space so the next line starts after it.
							j = breakPos;
							line.delete(breakLength, line.length());
						}
						flush = true;
					}
					else if (j != total - 1 && c != '\n') {
						// Remember the last space and the line length before it as the fallback
						// break.
						breakPos = j;
						breakLength = line.length() - 1;
					}
					else {
						flush = true;
					}
				}
				if (flush) {
					final char[] done = new char[line.length()];
					if (done.length != 0) {
						line.getChars(0, done.length, done, 0);
					}
					breakLength = 0;
					line = new StringBuffer();
					breakPos = 0;
					lineStart = j + 1;
					vector.addElement(done);
				}
			}
		}
		else {
			// Empty text still yields one empty line, so the result is never empty.
			vector.addElement(chars);
		}
		final char[][] result = new char[vector.size()][];
		for (int i = 0; i < vector.size(); ++i) {
			result[i] = (char[]) vector.elementAt(i);
		}
		return result;
	}

	private void drawClock(final Graphics graphics, final int time, int x, final int y, final int height, final TextFont font) {
		// Every digit advances by the widest digit width, so the clock does not jitter as digits
		// change. The widths are measured before formatTime overwrites textBuffer.
		int max = 0;
		for (char c = '0'; c <= '9'; ++c) {
			this.textBuffer[0] = c;
			max = Math.max(max, font.charsWidth(this.textBuffer, 0, 1));
		}
		this.textBuffer[0] = ':';
		final int colonWidth = font.charsWidth(this.textBuffer, 0, 1);
		this.textBuffer[0] = '.';
		final int dotWidth = font.charsWidth(this.textBuffer, 0, 1);
		// With anchor 6 neither branch applies, so x is the left edge.
		if (((6 & 0x1) != 0x0 ? true : false) == true) {
			x -= (5 * max + colonWidth + dotWidth + 6) / 2;
		}
		else if (((6 & 0x8) != 0x0 ? true : false) == true) {
			x -= 5 * max + colonWidth + dotWidth + 6;
		}
		final char[] digits = formatTime(time, this.textBuffer, false);
		int drawX = x;
		// Index 0 (the sign) is skipped. After index 2 the pen moves by the colon width, and after
		// index 5 by the dot width.
		for (int i = 1; i < 8; ++i) {
			font.drawChars(graphics, digits, i, 1, drawX, y, 6);
			if (i != 2) {
				if (i != 5) {
					drawX += max + 1;
				}
				else {
					drawX += dotWidth + 1;
				}
			}
			else {
				drawX += colonWidth + 1;
			}
		}
	}

	public final void updateScroll(final int elapsed, final int carIndex) {
		int car;
		if (carIndex == -1) {
			car = 0;
		}
		else {
			car = carIndex;
		}
		final int actionCount = this.actions.length;
		final int segmentCount = this.indexTable.length;
		final int newPos = this.getRow(car)[1] % this.gemCount;
		final int oldPos = this.bounds2[car][1] % this.gemCount;
		int endPos;
		// If the car wrapped past position zero, endPos is lifted by one lap so the range stays
		// increasing. For example, gemCount 1000, old 950, new 30 gives endPos 1030.
		if ((endPos = newPos) < oldPos) {
			endPos = newPos + this.gemCount;
		}
		int passed = 0;
		final int moved = this.getRow(car)[1] - this.bounds2[car][1];
		int segment = 0;
		// This leaves passed at the start offset of the segment holding oldPos.
		for (int i = 0; i < segmentCount; ++i) {
			passed += this.lengths[this.indexTable[i]];
			if (passed > oldPos) {
				segment = i;
				passed -= this.lengths[this.indexTable[i]];
				break;
			}
		}
		int offset = oldPos - passed;
		byte segmentType = this.indexTable[segment];
		int segmentLength = this.lengths[segmentType];
		// Both end checks need a car other than 0 on the last segment whose move reaches past that
		// segment's length.
		if (car != 0 && this.counts[car] == 0 && segment == segmentCount - 1 && oldPos + moved >= segmentLength) {
			this.onEvent(6, 0, car);
		}
		if (car != 0 && this.counts[0] == this.carCount - 1 && segment == segmentCount - 1 && oldPos + moved >= segmentLength) {
			this.onEvent(7, car, car);
		}
		// advance to the segment that holds the old position
		while (offset >= segmentLength) {
			segment = (segment + 1) % segmentCount;
			segmentType = this.indexTable[segment];
			offset -= segmentLength;
			segmentLength = this.lengths[segmentType];
		}
		int remaining = endPos - passed;
		// This does not wrap past the last segment. Actions fire when their segment type matches
		// and their in-segment position lies between offset and limit, both ends included.
		while (segment < segmentCount && remaining > 0) {
			final int limit = Math.min(segmentLength, remaining);
			for (int j = 0; j < actionCount; ++j) {
				if (this.ceilingData[j] == segmentType && this.lightLevels[j] >= offset && this.lightLevels[j] <= limit) {
					this.onEvent(this.actions[j], j + 1, car);
				}
			}
			offset = 0;
			++segment;
			remaining -= segmentLength;
			if (segment == segmentCount) {
				break;
			}
			segmentType = this.indexTable[segment];
			segmentLength = this.lengths[segmentType];
		}
	}

	protected static int drawTextLines(final Graphics graphics, final TextFont font, final char[][] lines, final int x, int y, final int width, int index, final int maxLines, final boolean highlight, final boolean fillBackground) {
		int drawn = 0;
		final int length = lines.length;
		while (index < lines.length) {
			final int lineX = x + ((width - font.stringWidth(lines[index])) >> 1);
			if (graphics != null) {
				graphics.setColor(0);
				if (lines[index].length > 0 && fillBackground) {
					int rows;
					// When another line follows, the fill covers two rows so the 2-pixel gap is
					// painted too.
					if (index < length - 1 && drawn < maxLines - 1) {
						rows = 2;
					}
					else {
						rows = 1;
					}
					graphics.fillRect(0, y, 128, font.getHeight() * rows);
				}
				font.drawText(graphics, lines[index], lineX, y, 20);
			}
			index = index + 1;
			y += font.getHeight();
			++drawn;
			// At least one line is drawn even when maxLines is 0. The return is the y just below
			// the last line.
			if (index >= length || drawn >= maxLines) {
				break;
			}
			y += 2;
		}
		return y;
	}

	private int addEntry(final int type, final int x, final int y, final int extra, final int value, final int arg, final boolean append) {
		int slot;
		// Returns -1 when the table is full or value is -1.
		if (this.entryCount < 20 && value != -1) {
			int offset;
			if (!append) {
				// insert in front of the entries that were appended
				offset = 10 * (this.entryCount - this.ampBase);
				if (this.ampBase > 0) {
					System.arraycopy(this.entries, offset, this.entries, offset + 10, this.ampBase * 10);
				}
			}
			else {
				offset = 10 * this.entryCount;
				++this.ampBase;
			}
			// Fields 5 to 7 and 9 are not written and keep whatever the slot held.
			this.entries[offset] = type;
			this.entries[offset + 1] = x;
			this.entries[offset + 2] = y;
			this.entries[offset + 8] = extra;
			this.entries[offset + 3] = value;
			this.entries[offset + 4] = arg;
			++this.entryCount;
			slot = offset / 10;
		}
		else {
			slot = -1;
		}
		return slot;
	}

	private int computeDirection() {
		// limit is healthPoints * 8 and margin is 2/15 of it. For example, 100 gives limit 800,
		// margin 106 and an inner threshold of 694. healthPoints of 65536 or more overflows the
		// multiply.
		final int limit = this.healthPoints * 32768 >> 12;
		final int margin = (limit << 1) / 15;
		final byte carState = this.attributes[this.getCurrentIndex()];
		int direction;
		if (this.getRow0()[0] < -(limit - margin)) {
			if ((carState & 0x1) != 0x0) {
				direction = 4;
			}
			else {
				direction = 0;
			}
		}
		else if (this.getRow0()[0] > limit - margin && (carState & 0x2) != 0x0) {
			direction = 4;
		}
		else {
			direction = 0;
		}
		// The outer thresholds override the inner result, so the return is 0 to 4.
		if (this.getRow0()[0] < -limit) {
			if ((carState & 0x4) != 0x0) {
				direction = 1;
			}
			else if ((carState & 0x40) != 0x0) {
				direction = 2;
			}
			else if ((carState & 0x10) != 0x0) {
				direction = 3;
			}
			else {
				direction = 1;
			}
		}
		else if (this.getRow0()[0] > limit) {
			if ((carState & 0x8) != 0x0) {
				direction = 1;
			}
			else if ((carState & 0x80) != 0x0) {
				direction = 2;
			}
			else if ((carState & 0x20) != 0x0) {
				direction = 3;
			}
			else {
				direction = 1;
			}
		}
		return direction;
	}

	public final boolean testFlag(final int flag) {
		boolean frame;
		// bit 27 selects the frameBytes table and is masked out of the index
		if ((flag & 0x8000000L) != 0x0L) {
			frame = true;
		}
		else {
			frame = false;
		}
		final int index = (int) (flag & 0xF7FFFFFFL);
		byte[] flags;
		if (frame) {
			flags = this.frameBytes;
		}
		else {
			flags = this.baseFlags;
		}
		// The recursive call gets the index with bit 27 already cleared, so it reads baseFlags at
		// the same index and recurses only once. A set base flag returns true without marking
		// frameBytes.
		if (frame && this.testFlag(index)) {
			return true;
		}
		boolean set;
		// A flag counts as set only when bit 0 is on and bit 2 is off. For the frameBytes table a
		// hit also sets bit 1 there.
		if ((flags[index] & 0x1) != 0x0 && (flags[index] & 0x4) == 0x0) {
			set = true;
		}
		else {
			set = false;
		}
		if (frame && set) {
			this.frameBytes[index] |= 2;
		}
		return set;
	}

	public final boolean anyActive(int mask) {
		int i = 0;
		while (mask != 0) {
			if ((0x1L & mask) == 0x1L) {
				boolean active = false;
				// A value of exactly 7 is never active, even though it has bits 0 and 2. Any other
				// value with bit 0 or bit 2 counts.
				if (this.baseFlags[i] != 7 && ((this.baseFlags[i] & 0x4) != 0x0 || (this.baseFlags[i] & 0x1) != 0x0)) {
					active = true;
				}
				if (active) {
					return true;
				}
			}
			// The unsigned shift lets a negative mask end the loop, so mask bit 31 checks index
			// 31.
			mask >>>= 1;
			++i;
		}
		return false;
	}

	public final boolean anyFlagSet(int mask) {
		int i = 0;
		while (mask != 0) {
			// The index here stays below 32 and never carries bit 27, so only baseFlags is
			// consulted.
			if ((0x1 & mask) == 0x1 && this.testFlag(i)) {
				return true;
			}
			mask >>>= 1;
			++i;
		}
		return false;
	}

	protected final void clampAngle(final int car, final int margin) {
		if (this.angles[car] > 1072 - margin) {
			this.angles[car] = 1072 - margin;
		}
		// If margin exceeds 1072 the bounds cross, and this lower bound wins.
		if (this.angles[car] < -1072 + margin) {
			this.angles[car] = -1072 + margin;
		}
	}

	private final void clampSpeed(final int car, final int level, final boolean limitAngle) {
		if (limitAngle) {
			if (this.angles[car] > 428) {
				this.angles[car] = 428;
			}
			if (this.angles[car] < -428) {
				this.angles[car] = -428;
			}
		}
		// positions[car][0] is kept within ±28672. angles are kept within ±428 only when
		// limitAngle is set.
		if (this.positions[car][0] > 28672) {
			this.positions[car][0] = 28672;
		}
		if (this.positions[car][0] < -28672) {
			this.positions[car][0] = -28672;
		}
	}

	private final int pickTableValue(final boolean left, final int index, final int frame) {
		int base = 4;
		// index is capped at budget - 1.
		final int min = Math.min(index, GameCanvas.budget - 1);
		final byte cell = this.attributes[this.cellTypes[min]];
		if (!left) {
			if ((cell & 0x20) != 0x0) {
				base = 8;
			}
			// Bits 0x80 and 0x40 are checked after 0x20 and 0x10, so they win. The result comes
			// from amounts[4..15].
			if ((cell & 0x80) != 0x0) {
				base = 12;
			}
		}
		else {
			if ((cell & 0x10) != 0x0) {
				base = 8;
			}
			if ((cell & 0x40) != 0x0) {
				base = 12;
			}
		}
		return GameCanvas.amounts[base + frame % 4];
	}

	/**
	 * Time is in milliseconds and out needs at least 8 chars. For example, 83450 gives " 1:23.45".
	 * Only one minute digit is kept, so 10 minutes or more wraps.
	 */
	public static char[] formatTime(int time, final char[] out, final boolean compact) {
		int sign = 43;
		int first;
		if (time >= 0) {
			if (!compact) {
				first = 32;
			}
			else {
				first = 43;
			}
		}
		else {
			sign = 45;
			time = -time;
			first = 45;
		}
		out[0] = (char) first;
		final int hundredths = time / 10;
		out[7] = (char) (48 + hundredths % 10);
		final int tenths = hundredths / 10;
		out[6] = (char) (48 + tenths % 10);
		final int totalSeconds = tenths / 10;
		final int seconds = totalSeconds % 60;
		out[5] = '.';
		out[3] = (char) (48 + seconds / 10);
		out[4] = (char) (48 + seconds % 10);
		if (!compact || totalSeconds / 60 != 0) {
			out[2] = ':';
			out[1] = (char) (48 + totalSeconds / 60 % 10);
			return out;
		}
		// compact form without minutes: the sign moves next to the seconds
		if (out[3] == '0') {
			out[3] = ' ';
		}
		out[2] = ' ';
		out[1] = (char) sign;
		out[0] = ' ';
		return out;
	}

	private static boolean saveRecord(final byte[] bytes, final String name) {
		boolean saved = false;
		try {
			try {
				// Deleting first leaves a fresh store, so the record normally goes in as record 1
				// through addRecord.
				RecordStore.deleteRecordStore(name);
			}
			catch (Exception ex) {
				// the store may not exist yet
			}
			final RecordStore store = RecordStore.openRecordStore(name, true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(bytes, 0, bytes.length);
				}
				else {
					store.setRecord(1, bytes, 0, bytes.length);
				}
			}
			finally {
				// The store is closed even when writing fails.
				store.closeRecordStore();
			}
			saved = true;
		}
		catch (Exception ex2) {
			// any record store failure is reported as not saved
		}
		return saved;
	}
}
