package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// Main game canvas: panels, tables, text blocks, clock display and runtime image scaling.
public final class GameScreen extends GameCanvas implements Runnable {
    private static byte[] byteBuffer;
    private static short[] shortBuffer;
    private static int[] intBuffer;

    public static long[] fixedTable;

    public static GameScreen instance;
    public static GameFont[] sprites;

    private long startTime2;
    private String label;
    private char[][] footerLines;
    private int[] segmentLengths;

    private int cursorX;
    private int bonusLevel2;
    private Vector eventList;
    private int[] columnOffsets;
    private int baseX;
    private int angle;
    private int eventCount;
    private GameFont smallFont;

    private GameFont bodyFont;
    private GameFont accentFont;
    private GameFont boldFont;
    protected char[][][] textFrames;
    public int blinkCounter;
    public boolean animated;
    protected int[] bounds;
    int arrowMode;
    GameFont bigSheet;
    private char[] titleChars;
    public char[] softKeyLeft;
    public char[] softKeyRight;
    protected char[] charBuf;

    // =========================================================================
    // Drawing
    // =========================================================================

    /**
     * Lays out (and draws, when g is not null) a panel with a header line, a block of
     * text sections and a scrolling list below it.
     *
     * @return y of the middle area, or -1 if the content does not fit
     */
    private int drawListItem(Graphics g, GameFont gameFont, int middleHeight, int sectionStart, int sectionCount,
            int listStart, int listCount, int fixedSectionHeight, int fixedListHeight, char[][] headerLines,
            boolean showPointer, int[] layout, boolean separators) {
        GameFont img = bigSheet;

        // The returned panel is the same array as layout. Entries 0..3 are the panel rectangle, so
        // the layout slots written below must start at 4, and layout needs at least 10 entries.
        int[] panel = drawPanel(g, gameFont, layout, false, showPointer);
        int topArrowH = img.getFrameBounds(15, bounds)[3];
        int bottomArrowH = img.getFrameBounds(16, bounds)[3];
        int headerH = 2 + bodyFont.getHeight();
        int listTopH = img.getFrameBounds(15, bounds)[3];
        int listBottomH = img.getFrameBounds(16, bounds)[3];

        int measuredSectionH;
        if (sectionCount > 0) {
            measuredSectionH = drawTextLines(null, 0, 0, panel[2], gameFont.getSections(), sectionStart,
                    sectionStart + sectionCount, accentFont, bodyFont, separators);
        } else {
            measuredSectionH = 0;
        }
        int sectionH;
        if (fixedSectionHeight > 0) {
            sectionH = fixedSectionHeight;
        } else {
            sectionH = measuredSectionH;
        }

        int measuredListH;
        if (listCount != 0) {
            measuredListH = smallFont.getHeight() + (listCount - 1) * accentFont.getHeight() + listTopH + listBottomH
                    + listCount * 3;
        } else {
            measuredListH = 0;
        }
        int listH;
        if (fixedListHeight <= 0) {
            listH = measuredListH;
        } else {
            listH = fixedListHeight;
        }

        int sectionWeight;
        if (listCount == 0) {
            sectionWeight = 10;
        } else {
            sectionWeight = 20;
        }

        // Free vertical space is shared among the gaps in proportion to these weights
        int totalWeight = toScreenX(10) + toScreenX(10) + toScreenX(10) + toScreenX(10);
        // Free space is split among gaps in proportion to weights. The gap below the sections gets
        // twice the weight when a list follows.
        totalWeight += sectionH == 0 ? 0 : toScreenX(sectionWeight);
        totalWeight += listH != 0 ? toScreenX(10) : 0;

        int fixedH = headerH + topArrowH + bottomArrowH + middleHeight + 2 + listTopH + listBottomH;
        int dividerH = (listCount == 0 && sectionCount == 0) ? 0 : 1;
        // Take spare as 50, with toScreenX(10) as 10 and toScreenX(20) as 20, and both sections
        // and a list present. The total weight is 70, each plain gap is 50 * 10 / 70 = 7 and the
        // section gap is 14. The list's share and rounding leftovers stay below the list.
        int spare = panel[3] - (fixedH + dividerH + sectionH + listH);
        if (spare < 0) {
            // When the content does not fit, layout[8] and layout[9] are not updated.
            return -1;
        }

        int headerY = panel[1] + spare * toScreenX(10) / totalWeight + topArrowH;
        int middleY = headerY + headerH + bottomArrowH + spare * toScreenX(10) / totalWeight + 1;
        int dividerY = middleY + middleHeight + 1 + spare * toScreenX(10) / totalWeight;
        int sectionY = dividerY + 1 + spare * toScreenX(10) / totalWeight;
        int sectionEnd = sectionY + sectionH;
        // layout[8] is the y of the section block and layout[9] is the y of the list.
        layout[8] = sectionY;
        int sectionGap;
        if (sectionH != 0) {
            sectionGap = spare * toScreenX(sectionWeight) / totalWeight;
        } else {
            sectionGap = 0;
        }
        int listY = sectionEnd + sectionGap;
        layout[9] = listY;

        int headerTextX = panel[0] + toScreenY(4);
        int headerW = panel[2] - toScreenY(20) + 11;
        int headerTextW = headerW - 2 * toScreenY(4);

        layout[4] = panel[0];
        layout[5] = headerY;
        layout[6] = panel[2] - toScreenY(20);
        layout[7] = headerH;

        if (g != null) {
            drawFrame(g, panel[0], headerY, headerW, headerH, img, 35);
            drawWrappedLines(g, bodyFont, headerLines, headerTextX, headerY + 1, headerTextW, 0,
                    gameFont.getTitleLines().length, true, false);
            // A fixed section height only reserves space, and the sections themselves are not
            // drawn.
            if (fixedSectionHeight <= 0 && sectionCount > 0) {
                drawTextLines(g, panel[0], sectionY, panel[2], gameFont.getSections(), sectionStart,
                        sectionStart + sectionCount, accentFont, bodyFont, separators);
            }

            if (listCount != 0 || sectionCount != 0) {
                g.setColor(4539717);
                g.fillRect(panel[0], dividerY, panel[2], 1);
            }

            if (fixedListHeight <= 0 && listCount > 0) {
                int[] listLayout = new int[6];
                listLayout[0] = listTopH;
                listLayout[1] = listBottomH;
                listLayout[5] = toScreenY(30);
                drawScrollingText(g, panel[0], listY, panel[2], listH, gameFont, listStart, listStart + listCount,
                        listLayout, smallFont, boldFont, false);

                int minW = toScreenY(30);
                int frameW = panel[2] - toScreenY(20);
                if (frameW < minW + listLayout[4]) {
                    frameW = minW + listLayout[4];
                }
                drawFrame(g, panel[0], listLayout[2], frameW, listLayout[3] - listLayout[2], img, 9);
            }
        }

        // Side arrows of the header, shifted by one pixel on alternate ticks
        if (g != null && arrowMode != -21555) {
            // The arrows alternate by one pixel on each blinkCounter step.
            int shift = blinkCounter % 2 < 1 ? 1 : 0;
            int leftFrame = arrowMode > 0 ? 8 : 6;

            img.drawSprite(g, leftFrame, -1, panel[0] + shift, headerY + headerH / 2);

            int rightFrame = eventCount <= 0 ? 5 : 7;
            img.drawSprite(g, rightFrame, -1, panel[0] + headerW - shift, headerY + headerH / 2);
        }

        return middleY;
    }

    // =========================================================================
    // Panel Management
    // =========================================================================

    /**
     * Draw panel and store its content rectangle in rect.
     */
    private int[] drawPanel(Graphics g, GameFont f, int[] rect, boolean drawTitle, boolean arrows) {
        // Draw simple panel if sprites not loaded
        if (bigSheet == null) {
            // Without the sprite sheet, a padded rectangle on the 208-pixel screen is used.
            int pad = toScreenY(8);
            setRect(rect, pad, 0, 208 - (pad << 1), 208 - maxHeight());
            if (g != null) {
                instance.drawCaptions(g, softKeyLeft, softKeyRight);
            }
            return rect;
        }

        GameFont s = bigSheet;
        int titleBottom;
        int titleW;

        if (drawTitle) {
            s.getFrameBounds(34, bounds);
            titleBottom = bounds[1] + bounds[3];
            titleW = bounds[2];
        } else {
            titleBottom = 0;
            titleW = 0;
        }

        s.getFrameBounds(23, bounds);
        int topH = bounds[3];
        s.getFrameBounds(29, bounds);
        s.getFrameBounds(31, bounds);
        int edgeH = bounds[3];
        s.getFrameBounds(0, bounds);
        int firstH = bounds[3];
        s.getFrameBounds(0, bounds);
        int bottomH = Math.max(firstH, bounds[3]);

        int margin = toScreenX(8);
        int captionY = titleBottom + margin + topH;

        int nLines;
        if (f != null) {
            if (f.getTitleLines() != null) {
                nLines = f.getTitleLines().length;
            } else {
                nLines = 1;
            }
        } else {
            nLines = 1;
        }
        int captionW = 0;
        // For example, two title lines at height 12 give 2 + 24 + 3 = 29.
        int captionH = 2 + boldFont.getHeight() * nLines + 3 * (nLines - 1);
        if (f != null && f.getTitleLines() != null) {
            int widest = 0;
            char[][] lines = f.getTitleLines();
            for (int ii = 0; ii < lines.length; ii++) {
                widest = Math.max(widest, boldFont.stringWidth(lines[ii]));
            }
            captionW = widest + 2 * toScreenY(3);
        }

        int panelW = toScreenY(210);
        int panelX = (208 - panelW) / 2;
        int panelY = captionY + captionH + edgeH;
        int panelH = 208 - panelY - (margin + edgeH + bottomH);

        int captionX = panelX + toScreenY(15);
        // A caption that would pass the panel's right edge is centered on screen instead.
        if (captionX + captionW > panelX + panelW) {
            captionX = (208 - captionW) / 2;
        }

        if (g != null) {
            if (arrows && animated) {
                s.drawSprite(g, -1, -1, 208, 208);
                s.getFrameBounds(-1, bounds);
                int pointerLen = bounds[3];
                int cx = 208 + toScreenHeight(bounds);
                int cy = 208 + (bounds[1] + bounds[3]);

                // Rotating pointer
                angle += 61;
                // angle advances 61 on every draw, so the pointer's speed follows the draw rate.
                int baseHalf = scaleToScreen(3);
                int tipHalf = scaleToScreen(2);

                // If the scaled half-width is under one pixel, a line replaces the quad.
                if (baseHalf >= 1) {
                    int sharedValue = GameFont.sharedValue;
                    int[] side1A = newVector2(0, baseHalf, 0);
                    int[] side1B = newVector2(0, -baseHalf, 0);
                    int[] side2A = newVector2(pointerLen, tipHalf, 0);
                    int[] side2B = newVector2(pointerLen, -tipHalf, 0);

                    rotateXY(side1A, angle, side1A);
                    rotateXY(side1B, angle, side1B);
                    rotateXY(side2A, angle, side2A);
                    rotateXY(side2B, angle, side2B);

                    g.setColor(4128768);
                    // Two triangles sharing the side1B to side2A diagonal fill the tapered
                    // pointer.
                    fillTriangle(g, cx + side1A[0], cy + side1A[1], cx + side1B[0], cy + side1B[1], cx + side2A[0], cy + side2A[1]);
                    fillTriangle(g, cx + side2B[0], cy + side2B[1], cx + side1B[0], cy + side1B[1], cx + side2A[0], cy + side2A[1]);
                } else {
                    // The sine and cosine are scaled so that 4096 is 1.0, which is why the result
                    // is shifted back by 12.
                    int x2 = cx + (pointerLen * sinApprox(angle) >> 12);
                    int y2 = cy + (pointerLen * cosApprox(angle) >> 12);
                    g.setColor(4128768);
                    g.drawLine(cx, cy, x2, y2);
                }
            }

            if (drawTitle) {
                s.drawSprite(g, 34, -1, 104 - titleW / 2, 0);
            }

            s.drawSprite(g, 3, -1, panelX + panelW, panelY);
            s.drawSprite(g, 4, -1, panelX, panelY + panelH);
            drawFrame(g, panelX, panelY, panelW, panelH, s, 25);

            if (f != null && f.getTitleLines() != null) {
                drawFrame(g, captionX, captionY, captionW, captionH, s, 17);
                drawWrappedLines(g, boldFont, f.getTitleLines(), captionX, captionY + 1, captionW, 0,
                        f.getTitleLines().length, true, false);
            }
            instance.drawCaptions(g, softKeyLeft, softKeyRight);
        }

        // The rectangle is stored even when g is null, so layout can be measured without drawing.
        setRect(rect, panelX, panelY, panelW, panelH);
        return rect;
    }

    /**
     * Draw table.
     */
    private static int drawTable(Graphics g, String[] data, int numCols, int numRows, int selectedRow,
            int tx, int ty, int tw, GameFont[] columnFonts, int[] columnAlign, short[] colWidthPct) {
        // Row height is that of the tallest column font.
        int lineH = 0;
        for (int i = 0; i < columnFonts.length; i++) {
            lineH = Math.max(columnFonts[i].getHeight(), lineH);
        }

        if (g != null) {
            // The line above row 0 is light when row 0 is selected.
            if (0 == selectedRow) {
                g.setColor(12500904);
            } else {
                g.setColor(3092271);
            }
            g.drawLine(tx, ty, tx + tw, ty);
        }

        int curY = ty + 1;

        // data is row-major with numCols cells per row.
        for (int r = 0; r * numCols < data.length; r++) {
            int firstColIdx = r * numCols;
            if (g != null) {
                if (r == selectedRow) {
                    g.setColor(3092271);
                    g.fillRect(tx, curY, tw, lineH);
                }

                for (int c = 0; c < numCols; c++) {
                    // colWidthPct holds numCols + 1 cumulative percentages. For example, {0, 40,
                    // 100} at tw 200 gives columns 0..80 and 80..200.
                    int x1 = colWidthPct[c] * tw / 100;
                    int x2 = colWidthPct[c + 1] * tw / 100;
                    int drawX;

                    if ((columnAlign[c] & 8) != 0) { // RIGHT
                        drawX = x2;
                    } else if ((columnAlign[c] & 1) != 0) { // HCENTER
                        drawX = (x1 + x2) / 2;
                    } else {
                        drawX = x1;
                    }

                    columnFonts[c].drawString(g, data[firstColIdx + c], drawX + tx, curY, columnAlign[c]);
                }
            }

            curY += lineH;

            if (g != null) {
                // Both lines bordering the selected row are drawn light.
                if (r == selectedRow || r + 1 == selectedRow) {
                    g.setColor(12500904);
                } else {
                    g.setColor(3092271);
                }
                g.drawLine(tx, curY, tx + tw, curY);
            }

            curY++;
        }

        // Each row costs lineH + 1 pixels, so this also serves as a measure when g is null.
        return curY;
    }

    // -------------------------------------------------------------------------
    // Text Layout
    // -------------------------------------------------------------------------

    /**
     * Draws (or, with g == null, only measures) text sections from..to-1.
     * In each section the first line containing ':' is split into a key on the
     * left and a right-aligned value; the lines after it are right-aligned.
     *
     * @return y below the last section
     */
    private static int drawTextLines(Graphics g, int x, int y, int width, char[][][] sections, int from, int to,
            GameFont keyFont, GameFont valueFont, boolean separators) {
        // With separators, there is a one-pixel line before the first section and after every
        // section.
        if (separators) {
            if (g != null) {
                g.setColor(3092271);
                g.fillRect(x, y, width, 1);
            }
            y++;
        }

        for (; from < to; from++) {
            char[][] lines = sections[from];
            int colonPos = -1;
            int colonLine = -1;
            // Only the first line containing ':' is split. Lines before it stay left-aligned in
            // keyFont.
            for (int i = 0; i < lines.length; i++) {
                colonPos = new String(lines[i]).indexOf(":");
                if (colonPos >= 0) {
                    colonLine = i;
                    break;
                }
            }

            int lineY = y + 1;
            for (int i = 0; i < lines.length; i++) {
                if (colonPos >= 0 && i == colonLine) {
                    if (g != null) {
                        keyFont.drawChars(g, lines[i], 0, colonPos, x, lineY, 20);
                        // The value starts after the colon, and the colon itself is never drawn.
                        valueFont.drawChars(g, lines[i], colonPos + ":".length(),
                                lines[i].length - (colonPos + ":".length()), x + width, lineY, 24);
                    }
                    lineY += Math.max(keyFont.getHeight(), valueFont.getHeight());
                } else if (colonPos >= 0 && i > colonLine) {
                    if (g != null) {
                        valueFont.drawText(g, lines[i], x + width, lineY, 24);
                    }
                    // Right-aligned value lines still advance by the key font height.
                    lineY += keyFont.getHeight();
                } else {
                    if (g != null) {
                        keyFont.drawText(g, lines[i], x, lineY, 20);
                    }
                    lineY += keyFont.getHeight();
                }
            }

            // Each section gets 1 pixel of padding above and 2 below.
            y = lineY + 2;
            if (separators) {
                if (g != null) {
                    g.setColor(3092271);
                    g.fillRect(x, y, width, 1);
                }
                y++;
            }
        }
        return y;
    }

    // =========================================================================
    // Clock Display
    // =========================================================================
    private void drawClock(Graphics g, int time, int x, int y, int anchor, boolean showColon, GameFont f) {
        // Calculate max digit width
        int maxChard = 0;
        // The widest digit is used for every digit cell, so the text does not shift as digits
        // change.
        for (char c4 = '0'; c4 <= '9'; c4++) {
            charBuf[0] = c4;
            int i2 = f.charsWidth(charBuf, 0, 1);
            if (i2 > maxChard) {
                maxChard = i2;
            }
        }
        // Without the colon, the first character of the formatted time is dropped.
        int skip = showColon ? 0 : 1;
        charBuf[0] = ':';
        int w4 = f.charsWidth(charBuf, 0, 1);
        charBuf[0] = '.';
        int d2 = f.charsWidth(charBuf, 0, 1);
        // The measuring above overwrites charBuf[0], so it must finish before charBuf is passed
        // here.
        char[] ca = formatTime(time, charBuf, showColon);
        // There are 6 digit cells, one ':' and one '.', plus a 1-pixel gap between characters. For
        // example, digits at 6 and separators at 2 give 6 * 6 + 2 + 2 + 7 = 47.
        int width = (6 - skip) * maxChard + w4 + d2 + (7 - skip);
        if ((anchor & 1) != 0) {
            x -= width / 2;
        } else if ((anchor & 8) != 0) {
            x -= width;
        }
        // Index 2 is the ':' cell and index 5 is the '.' cell.
        for (int j = skip; j < 8; j++) {
            f.drawChars(g, ca, j, 1, x, y, 6);
            if (j == 2) {
                x += w4 + 1;
            } else if (j == 5) {
                x += d2 + 1;
            } else {
                x += maxChard + 1;
            }
        }
    }

    /**
     * Appends intermediate entries (7 ints each) between an entry and the next
     * matching entry of its linked type.
     *
     * @return the new entry count
     */
    private final int extendSequence(int[] seq, int count, boolean countOnly) {
        int totalSize = count;

        // Only the original entries are scanned, because the appended ones lie past count.
        for (int i1 = 0; i1 < count - 1; i1++) {
            int base = i1 * 7;
            int type = seq[base];
            int baseIndex = GameFont.getBaseIndex(type);
            int linkedType = -1;

            // An entry of the linked type itself starts no run.
            if (baseIndex > 0 && baseIndex + 21 != type) {
                linkedType = baseIndex + 21;
            }

            if (linkedType < 0)
                continue;

            int step = sprites[linkedType].getStep(false);
            int segment = seq[base + 3];
            int startPos = seq[base + 2];
            int direction = seq[base + 1];
            int endPos = 0;
            int endSegment = -1;

            for (int next = i1 + 1; next < count; next++) {
                int nextBase = next * 7;

                // The end entry must have the linked type and a direction of the same sign. A
                // direction of 0 never matches.
                if (seq[nextBase] == linkedType && seq[nextBase + 1] * direction > 0) {
                    endSegment = seq[nextBase + 3];
                    // Positions are kept with 13 fraction bits while stepping, and pos / 8192
                    // converts back.
                    endPos = seq[nextBase + 2] << 13;
                    break;
                }
            }

            if (endSegment < 0)
                continue;

            int previous = -1;
            int segmentLength = segmentLengths[segment];

            for (int pos = startPos << 13; segment != endSegment || pos < endPos; pos += step) {
                // segmentLengths are in the same scaled units as pos.
                if (pos > segmentLength) {
                    pos -= segmentLength;
                    segment++;
                    segmentLength = segmentLengths[segment];
                }

                int offset = columnOffsets[segment];
                // For example, with direction 1 the threshold is 32768 / 30 = 1092. An offset of
                // 500 then fails both sign tests and is skipped.
                int threshold = (direction << 15) / 30;

                if (offset == 0 || offset < 0 && offset - threshold < 0 || offset > 0 && offset - threshold > 0) {
                    totalSize++;

                    // With countOnly nothing is written, so the count can size seq before a second
                    // pass.
                    if (!countOnly) {
                        int k2 = totalSize * 7;
                        seq[k2 + 2] = pos / 8192;
                        seq[k2 + 1] = direction;
                        seq[k2 + 3] = segment;
                        seq[k2] = linkedType;
                        // Slot 4 chains each new entry to the one added before it in the same run,
                        // and it is -1 for the first.
                        seq[k2 + 4] = previous;
                        previous = totalSize;
                    }
                }
            }
        }

        return totalSize;
    }

    //
    // Sprite scaling
    //

    /**
     * Scale a PNG image by the given Q12 factors (nearest neighbour) and return the
     * resulting PNG bytes. Expects IDAT to hold a stored (uncompressed) zlib block
     * with one byte per pixel. Returns null if the scaled size is empty.
     */
    public static byte[] scaleImage(byte[] pngData, int scaleX, int scaleY) {
        // Find IHDR chunk and parse header fields
        int ihdrOffset = findChunk(pngData, 8, 0x49484452); // "IHDR"
        // The IHDR chunk's first 4 bytes hold its length and the next 4 its type, so width and
        // height start 8 bytes past the chunk offset. Sizes are scaled in Q12, where 4096 is 1.0.
        // For example, a width of 40 with scaleX 6144 gives 40 * 6144 >> 12 = 60.
        int headerStart = ihdrOffset + 4 + 4;
        int srcWidth = readInt(pngData, headerStart);
        int width = srcWidth * scaleX >> 12;
        int height = readInt(pngData, headerStart + 4) * scaleY >> 12;

        if (width > 0 && height > 0) {
            // Every PNG row is preceded by one filter byte, so a row holds width + 1 bytes.
            int rowLen = width + 1;

            // Patch IHDR width/height and recompute CRC
            writeInt(width, pngData, headerStart);
            // This patches the caller's array in place. It has to happen before any rebuild below,
            // because the rebuild copies everything up to the IDAT data, including this IHDR.
            writeInt(height, pngData, headerStart + 4);
            int ihdrLen = readInt(pngData, ihdrOffset);
            // The CRC covers the chunk type and data but not the length, and it is stored right
            // after the data.
            writeInt(computeCrc32(pngData, ihdrOffset + 4, headerStart + ihdrLen), pngData, headerStart + ihdrLen);

            int idatOffset = findChunk(pngData, 8, 0x49444154); // "IDAT"

            // zlib header + stored-block header, rows, Adler-32
            byte[] rawScaled = new byte[rowLen * height + 7 + 4];
            // These two bytes are the zlib header.
            rawScaled[0] = 120;
            rawScaled[1] = -38;
            // A single final stored deflate block (BFINAL set, BTYPE 00) holds all rows
            // uncompressed. Only one block is written, so rowLen * height must stay at most 65535.
            rawScaled[2] = 1;
            // LEN is little-endian, unlike the big-endian PNG fields.
            rawScaled[3] = (byte) (rowLen * height);
            rawScaled[4] = (byte) (rowLen * height >> 8);
            // NLEN must be the one's complement of LEN, or decoders reject the block.
            int inverted = ~(rowLen * height);
            rawScaled[5] = (byte) inverted;
            rawScaled[6] = (byte) (inverted >> 8);

            // This is how far the source advances per output pixel, in Q12, as used by col * stepX
            // >> 12.
            int stepX = fixedDiv2(4096, scaleX);
            int stepY = fixedDiv2(4096, scaleY);
            // This skips the IDAT length, the IDAT type and the source's own 7 zlib and
            // stored-block header bytes. The source is read with this same layout.
            int srcBase = idatOffset + 4 + 4 + 7;

            // First pixel byte follows the 7 header bytes and the row's filter byte
            int out = 8;
            // Filter bytes are never written, so they stay 0, which means no filtering. This holds
            // because the new array starts zeroed.
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    // The source stride is srcWidth + 1, and the + 1 skips the source row's filter
                    // byte.
                    rawScaled[out] = pngData[srcBase + ((row * stepY >> 12) * (srcWidth + 1) + (col * stepX >> 12) + 1)];
                    out++;
                }
                out++; // filter byte of the next row
            }

            // Adler-32 over the stored data
            int s1 = 1;
            int s2 = 0;
            // Adler-32 covers only the uncompressed rows, including their filter bytes, and not
            // the headers.
            int limit = 7 + height * rowLen;
            for (int i = 7; i < limit; i++) {
                s1 = (s1 + (rawScaled[i] & 0xff)) % 65521;
                s2 = (s2 + s1) % 65521;
            }
            // Adler-32 is stored as s2 in the high half and s1 in the low half, after the data.
            writeInt((s2 << 16) + s1, rawScaled, rawScaled.length - 4);

            int oldIdatLen = readInt(pngData, idatOffset);
            int idatDataOffset = idatOffset + 4 + 4;

            if (oldIdatLen != rawScaled.length) {
                // Rebuild whole array to accommodate different IDAT size
                byte[] newPngData = new byte[pngData.length + rawScaled.length - oldIdatLen];
                // The head up to the IDAT data is copied unchanged. The tail, starting with the
                // old IDAT CRC, is shifted by the size difference.
                System.arraycopy(pngData, 0, newPngData, 0, idatDataOffset);
                System.arraycopy(pngData, idatDataOffset + oldIdatLen, newPngData, idatDataOffset + rawScaled.length,
                        newPngData.length - idatDataOffset - rawScaled.length);
                // The IDAT length field lies before the data and is rewritten in the new array.
                writeInt(rawScaled.length, newPngData, idatOffset);
                pngData = newPngData;
            }

            // The caller must use the returned array, because it may be a new one.
            System.arraycopy(rawScaled, 0, pngData, idatDataOffset, rawScaled.length);
            writeInt(computeCrc32(pngData, idatOffset + 4, idatDataOffset + rawScaled.length), pngData,
                    idatDataOffset + rawScaled.length);

            return pngData;
        }
        // For a zero scaled size the array is left untouched.
        return null;
    }
}
