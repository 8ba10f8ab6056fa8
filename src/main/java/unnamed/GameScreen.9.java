package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

	private static byte[] byteTable;
	private static int[] intTable;
	private static short[] shortTable;
	private static int[] indexTable;
	private static int[] valueTable;
	public static long[] longTable;
	public static short[] dataTable;
	protected int[] bounds;
	protected int[] panelRect;
	protected int[][] carPos;
	private String message;
	private int[] segmentLengths;
	private int status;
	private int gap;
	private int mode;
	private int[] curvature;
	private int[] columnOffsets;
	private byte[] frameSequence;
	private int lastOffset;
	private int tileIndex;
	private short[] charWidths;
	private short[] frameOffsets;
	private int[] curvatures;
	private long lastRedrawTime;
	private int labelWidth;
	private int labelHeight;
	private int otherLabelWidth;
	private int otherLabelHeight;
	private long currentTime;
	private GameFont hudFont;
	private GameFont smallFont;
	private GameFont boldFont;
	private char[] captionBack;
	private char[] captionTitle;
	private char[] titleChars;
	private char[] labelBack;
	private char[] captionHint;
	private char[] captionNone;
	private char[] alternateColor;
	public boolean enabled;
	public int headX;
	public int headY;
	public short[] frameCache;
	public int imageWidth;
	public int imageHeight;
	public Image buffer;
	char[] textChars;
	int activeIndex;
	int carCount;
	GameFont bigSheet;

	/**
	 * プレビュー画像を再描画（1500ms間隔）。
	 * トラックと各車の位置を描く。
	 */
	public final void renderPreview() {
	   if (this.currentTime - this.lastRedrawTime < 1500) {
	      return;
	   }

	   // Set before the null check, so a missing buffer still waits out the full interval.
	   this.lastRedrawTime = this.currentTime;
	   if (this.buffer == null) {
	      return;
	   }
	   Graphics graphics = this.buffer.getGraphics();
	   this.hudFont.getFrameBounds(7, this.bounds);
	   // (w + 1) / 2 rounds up, so a 41-pixel image shifts left by 21.
	   int drawX = centerX(this.bounds) - (this.imageWidth + 1) / 2;
	   int drawY = centerY(this.bounds) - (this.imageHeight + 1) / 2;
	   this.hudFont.paintFrame(graphics, 0, -1, -drawX, -drawY);
	   if (GameScreen.dataTable[this.activeIndex] == 0) {
	      this.hudFont.paintFrame(graphics, 13, -1, -drawX, -drawY);
	   }
	   graphics.translate(2, 1);
	   // The black pass at +1,+1 goes first so the colored pass lies over it.
	   this.drawTrack(graphics, 1, 1, 0);
	   this.drawTrack(graphics, 0, 0, 9481446);
	   int v0x = this.frameOffsets[0];
	   int v0y = this.frameOffsets[1];
	   int v1x = this.frameOffsets[2];
	   int v1y = this.frameOffsets[3];
	   graphics.setColor(255);
	   if (Math.abs(v1x - v0x) >= Math.abs(v1y - v0y)) {
	      graphics.drawLine(v0x, v0y, v1x, v1y);
	      graphics.drawLine(v0x, v0y + 1, v1x, v1y + 1);
	   } else {
	      graphics.drawLine(v0x, v0y, v1x, v1y);
	      graphics.drawLine(v0x + 1, v0y, v1x + 1, v1y);
	   }
	   int car = 1;

	   // Cars 1 to carCount-1 use their own entries and the last pass uses carPos[0]. That cursor
	   // is drawn on top and is the one stored in headX and headY.
	   while (car <= this.carCount) {
	      int segmentEnd = 0;
	      int position;
	      if (car != this.carCount) {
	         position = this.carPos[car][1];
	      } else {
	         position = this.carPos[0][1];
	      }

	      // gap must be non-zero. A negative position gives a negative remainder, which lands in
	      // the first segment with a negative ratio.
	      int wrapped = position % this.gap;
	      int seq = 0;

	      // Runs once per car. A wrapped position past the summed segment lengths leaves that car
	      // undrawn.
	      while (true) {
	         int segmentStart = segmentEnd;
	         if (seq < this.frameSequence.length) {
	            segmentEnd = segmentStart + this.segmentLengths[this.frameSequence[seq]];
	            if (wrapped >= segmentEnd) {
	               seq++;
	               continue;
	            }

	            int from = this.charWidths[this.frameSequence[seq]] * 3;
	            short nextStart;
	            if (seq < this.frameSequence.length - 1) {
	               // The end point comes from the entry after this segment's id in charWidths, not
	               // from the next sequence entry. Only the last sequence entry wraps to the first
	               // entry's start.
	               nextStart = this.charWidths[this.frameSequence[seq] + 1];
	            } else {
	               nextStart = this.charWidths[this.frameSequence[0]];
	            }

	            int to = nextStart * 3;
	            // Ratio is in 4096ths, so 30 units into a 120-unit segment gives 1024. The divisor
	            // is always positive because zero-length segments fail the check above and are
	            // skipped.
	            int ratio = mulDiv(wrapped - segmentStart, 4096, segmentEnd - segmentStart);
	            // 区間内の点列から該当する1区間を探し、その中での比率に直す
	            if (from + 3 != to && from != to) {
	               int pointStart = 0;
	               // Converts the ratio to a distance in the same <<5 units as the point lengths.
	               // Ratio 2048 with curvature 100 gives 2048*3200>>12 = 1600.
	               int target = ratio * (this.curvatures[this.frameSequence[seq]] << 5) >> 12;
	               int point = from;
	               // If the point lengths sum to less than target, from, to and ratio stay as set
	               // and the cursor interpolates across the whole span.
	               while (point < to) {
	                  int pointEnd = pointStart + (this.frameCache[point + 2] << 5);
	                  if (target < pointEnd) {
	                     to = point + 3;
	                     ratio = mulDiv(target - pointStart, 4096, pointEnd - pointStart);
	                     from = point;
	                     break;
	                  }

	                  point += 3;
	                  pointStart = pointEnd;
	               }
	            }

	            // Linear interpolation: from x 10 to x 30 with ratio 1024 gives 10 + (20*1024>>12)
	            // = 15.
	            int x = ((this.frameCache[to] - this.frameCache[from]) * ratio >> 12) + this.frameCache[from];
	            int y = ((this.frameCache[to + 1] - this.frameCache[from + 1]) * ratio >> 12) + this.frameCache[from + 1];
	            boolean isLast;
	            if (car != this.carCount) {
	               isLast = false;
	            } else {
	               isLast = true;
	            }

	            this.drawCursor(graphics, x, y, isLast, false);
	            if (car == this.carCount) {
	               this.headX = x;
	               this.headY = y;
	            }
	         }

	         car++;
	         break;
	      }
	   }

	}

	/**
	 * トラック線を描画（3座標×n を2点折れ線で描画）
	 * ライン幅2太線。
	 */
	public final void drawTrack(Graphics graphics, int drawX, int drawY, int pixelColor) {
	   int index = 0;
	   graphics.setColor(pixelColor);

	   // frameCache holds x, y, length triples. Stopping at length-3 keeps index+3 in range, and
	   // the last point is never joined back to the first.
	   for (; index < this.frameCache.length - 3; index += 3) {
	      int startX = this.frameCache[index] + drawX;
	      int startY = this.frameCache[index + 1] + drawY;
	      int endX = this.frameCache[index + 3] + drawX;
	      int endY = this.frameCache[index + 1 + 3] + drawY;
	      // Thickens along the minor axis: a mostly horizontal line gets a second line one pixel
	      // lower, and a steep one gets a second line one pixel right.
	      if (Math.abs(endX - startX) >= Math.abs(endY - startY)) {
	         graphics.drawLine(startX, startY, endX, endY);
	         graphics.drawLine(startX, startY + 1, endX, endY + 1);
	      } else {
	         graphics.drawLine(startX, startY, endX, endY);
	         graphics.drawLine(startX + 1, startY, endX + 1, endY);
	      }
	   }

	}

	/**
	 * 複数行を幅limitX内で中央揃えに描画（最大maxLines行）。
	 * drawWideなら行の背景を塗りつぶす。
	 */
	protected static int drawWrappedLines(Graphics graphics, GameFont drawFont, char[][] strArray, int drawX, int drawY, int limitX, int startIdx, int maxLines, boolean extraFlag, boolean drawWide) {
	   int counter = 0;
	   int lineCount = strArray.length;

	   while (startIdx < strArray.length) {
	      int lineX = drawX + (limitX - drawFont.charsWidth(strArray[startIdx]) >> 1);
	      // With null graphics nothing is drawn but the returned y still advances, so the call can
	      // measure height.
	      if (graphics != null) {
	         graphics.setColor(0);
	         if (strArray[startIdx].length > 0 && drawWide) {
	            int areaHeight = 1;
	            if (startIdx < lineCount - 1 && counter < maxLines - 1) {
	               areaHeight = 2;
	            }

	            // The fill spans the full 208 width whatever drawX and limitX are. It is two lines
	            // tall when another line follows, so the gap between lines is covered.
	            graphics.fillRect(0, drawY, 208, drawFont.getHeight() * areaHeight);
	         }

	         drawFont.drawChars(graphics, strArray[startIdx], lineX, drawY, 20);
	      }

	      ++startIdx;
	      drawY += drawFont.getHeight();
	      ++counter;
	      // The limit is checked after drawing, so a maxLines of 0 or less still draws one line.
	      if (startIdx >= lineCount || counter >= maxLines) {
	         break;
	      }
	   }

	   return drawY;
	}

	/**
	 * 中央揃え行描画。画面幅208で各行をセンタリング。
	 */
	protected static int drawCenteredLines(Graphics graphics, GameFont drawFont, char[][] strArray, int drawY) {
	   int index = 0;
	   int lineCount = strArray.length;
	   int counter = 0;

	   // The do-while draws at least one line, so an empty array throws
	   // ArrayIndexOutOfBoundsException.
	   do {
	      // Parsed as (208 - width) >> 1, so a width of 100 gives x 54.
	      int lineX = 208 - drawFont.substringWidth(strArray[index], 0, strArray[index].length) >> 1;
	      graphics.setColor(0);
	      drawFont.drawChars(graphics, strArray[index], lineX, drawY, 20);
	      ++index;
	      ++counter;
	      drawY += drawFont.getHeight();
	   } while (index < lineCount && counter < strArray.length);

	   return drawY;
	}

	/**
	 * キャプション描画。leftLabelは左端、rightLabelは右端に配置。
	 */
	public final void drawCaptions(Graphics graphics, char[] leftLabel, char[] rightLabel) {
	   int fontHeight = this.smallFont.getHeight();
	   int qy = 208 - fontHeight;
	   graphics.setColor(0);
	   if (leftLabel != null) {
	      // Clears using the size stored by the previous call, before this label's size replaces
	      // it. captionNone skips the clear.
	      if (leftLabel != this.captionNone) {
	         graphics.fillRect(0, 208 - this.labelHeight, this.labelWidth, this.labelHeight);
	      }

	      int clearIconFrame = -1;
	      // Labels are matched by reference, not by content. A later match overrides an earlier
	      // one.
	      if (leftLabel == this.captionBack || leftLabel == this.labelBack || leftLabel == this.titleChars) {
	         clearIconFrame = 0;
	      }

	      if (leftLabel == this.captionTitle) {
	         clearIconFrame = 2;
	      }

	      if (leftLabel == this.captionHint) {
	         clearIconFrame = 1;
	      }

	      if (leftLabel == this.alternateColor) {
	         clearIconFrame = 45;
	      }

	      // Without bigSheet, icon captions fall back to drawing their text.
	      if (clearIconFrame >= 0 && this.bigSheet != null) {
	         this.bigSheet.getFrameBounds(clearIconFrame, this.bounds);
	         this.labelWidth = this.bounds[2];
	         this.labelHeight = this.bounds[3];
	         this.bigSheet.paintFrame(graphics, clearIconFrame, -1, 0, 208);
	      } else {
	         this.labelWidth = this.smallFont.charsWidth(leftLabel);
	         this.labelHeight = fontHeight;
	         // Anchor 17 is HCENTER|TOP.
	         this.smallFont.drawChars(graphics, leftLabel, fontHeight / 2, qy, 17);
	      }
	   }

	   if (rightLabel != null) {
	      if (rightLabel != this.captionNone) {
	         graphics.fillRect(208 - this.otherLabelWidth, 208 - this.otherLabelHeight, this.otherLabelWidth, this.otherLabelHeight);
	      }

	      int clearIconFrame = -1;
	      if (rightLabel == this.captionBack || rightLabel == this.labelBack || rightLabel == this.titleChars) {
	         clearIconFrame = 0;
	      }

	      if (rightLabel == this.captionTitle) {
	         clearIconFrame = 2;
	      }

	      if (rightLabel == this.captionHint) {
	         clearIconFrame = 1;
	      }

	      if (rightLabel == this.alternateColor) {
	         clearIconFrame = 45;
	      }

	      if (clearIconFrame >= 0 && this.bigSheet != null) {
	         this.bigSheet.getFrameBounds(clearIconFrame, this.bounds);
	         this.otherLabelWidth = this.bounds[2];
	         this.otherLabelHeight = this.bounds[3];
	         this.bigSheet.paintFrame(graphics, clearIconFrame, -1, 208, 208);
	         return;
	      }

	      this.otherLabelWidth = this.smallFont.charsWidth(rightLabel);
	      this.otherLabelHeight = fontHeight;
	      this.smallFont.drawChars(graphics, rightLabel, 208 - fontHeight / 2, qy, 17);
	   }

	}

	private final void drawSummary(Graphics graphics, GameFont font) {
	   GameFont sourceFont = this.bigSheet;
	   this.panelRect = drawPanel(graphics, font, this.panelRect, true, true);
	   // Both calls fill the shared bounds array, so each height is read at once.
	   int topHeight = sourceFont.getFrameBounds(15, this.bounds)[3];
	   int bottomHeight = sourceFont.getFrameBounds(16, this.bounds)[3];
	   // Slots 0, 1 and 5 are set here. Slots 2 to 4 are read after the call as frame top, frame
	   // bottom and content width.
	   int[] scrollState = new int[6];
	   int margin = toScreenHeight(30);
	   scrollState[0] = topHeight;
	   scrollState[1] = bottomHeight;
	   scrollState[5] = margin;
	   drawScrollingText(graphics, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3], font, 0, -1, scrollState, this.smallFont, this.boldFont, false);
	   int frameWidth = this.panelRect[2] - toScreenHeight(20);
	   if (frameWidth < margin + scrollState[4] + 1) {
	      frameWidth = margin + scrollState[4] + 1;
	   }

	   drawFrame(graphics, this.panelRect[0], scrollState[2], frameWidth, scrollState[3] - scrollState[2], sourceFont, 9);
	}

	private int applyCurvature(int index, int[] vecA, int[] vecB, int[] axis, int distance) {
	   int offset = 0;

	   // A zero entry skips the rotation. A negative column flips the offset's sign, while for
	   // curvature a positive bend flips the angle's sign.
	   if (this.columnOffsets[index] != 0) {
	      int column = this.columnOffsets[index];
	      offset = mulDiv(distance, 25735, fixedMul(Math.abs(column), 25735));
	      if (column < 0) {
	         offset = -offset;
	      }

	      // lastOffset is recorded only for the current tile.
	      if (index == this.currentTileIndex()) {
	         this.lastOffset = offset;
	      }

	      int shared = GameFont.sharedValue;
	      int[] rotated = cloneVec3(axis);
	      rotateZX(rotated, offset, axis);
	      copyVec3(vecA, rotated);
	      rotateZX(rotated, offset, vecA);
	      releaseVector(rotated);
	   }

	   if (this.curvature[index] != 0) {
	      int bend = this.curvature[index];
	      int angle = mulDiv(distance, 25735, fixedMul(Math.abs(bend), 25735));
	      if (bend > 0) {
	         angle = -angle;
	      }

	      int shared = GameFont.sharedValue;
	      int[] rotated = cloneVec3(axis);
	      rotateYZ(rotated, angle, axis);
	      copyVec3(vecB, rotated);
	      rotateYZ(rotated, angle, vecB);
	      releaseVector(rotated);
	   }

	   // Returns only the column offset, which is 0 when the column entry is zero. The bend angle
	   // is not returned.
	   return offset;
	}
}
