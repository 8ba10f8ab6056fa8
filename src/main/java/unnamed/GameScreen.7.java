package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
extends GameCanvas
implements Runnable {
    private static byte[] byteBuffer;
    private static int[] intBuffer;
    private static short[] shortBuffer;
    private static boolean[] flagTable2;
    public static long[] fixedTable;
    public static short[] dataTable;
    public static boolean paused = false;
    public static int[] keyMap;
    public static GameFont[] sprites;
    public static int[] bestTimes;
    public static int stepCounter;
    protected char[][][] textFrames;
    protected int[] bounds;
    protected int[] bounds2;
    protected short[] cursor;
    protected GameFont currentMenu;
    protected int[][] carPos;
    protected int overlayOn;
    private GameFont player;
    private Vector commandQueue;
    private Vector eventList;
    private int scrollPos;
    private int count2;
    private int[] entryData;
    private int bestSprite;
    private int[] weights;
    private GameFont[] carSprites;
    private char[] titleText;
    private int currentPage;
    private char[] bottomText;
    private int countValue;
    private GameFont hudFont;
    private GameFont smallFont;
    private GameFont font;
    private GameFont bigFont;
    private char[] titleChars;
    private Image pageImage;
    private Image coinImage;
    private Image badgeImage;
    private int focusIndex2;
    private int focusIndex3;
    private int currentType;
    public int bestLapTime;
    public int chosenLane;
    char[] textBuffer;
    int chosenSlot;
    int activeIndex;
    GameFont digitFont;
    GameFont[] animations;
    int mode2;
    int[] baseCosts;
    GameFont headerFont;

    /**
     * Redraws the three cached HUD images only when the value each one shows has changed.
     */
    private void updateLabels() {
        int value;
        boolean valid = false;
        if (this.mode2 == 1) {
            value = this.cursor[0] + 1;
        } else {
            value = this.scoreLevel() + 1;
        }
        if (this.focusIndex2 != value) {
            valid = true;
            this.focusIndex2 = value;
        }
        if (valid) {
            Graphics g = this.pageImage.getGraphics();
            this.hudFont.getBounds(53, this.bounds);
            int offX = this.bounds[0];
            int offY = this.bounds[1];
            // Moves the origin so frames placed relative to frame 53 land at the image's top left;
            // the translate at the end undoes it.
            g.translate(- offX, - offY);
            this.hudFont.getBounds(31, this.bounds);
            int centerX = centerX(this.bounds);
            int centerY = GameScreen.centerY(this.bounds);
            this.hudFont.drawAt(g, 24, -1, 0, 0);
            this.hudFont.getBounds(27, this.bounds);
            int rightX = centerX(this.bounds);
            int rightCenterY = GameScreen.centerY(this.bounds);
            this.font.drawString(g, Integer.toString(this.focusIndex2), rightX, rightCenterY, 3);
            this.hudFont.drawAt(g, 29, -1, 0, 0);
            this.font.drawText(g, this.getText2(GameScreen.fixedDiv(this.chosenSlot, 6)), centerX, centerY, 3);
            this.hudFont.drawAt(g, 32, -1, 0, 0);
            g.translate(offX, offY);
        }
        valid = false;

        if (this.mode2 == 1) {
            Math.max(this.chosenLane, 0);
            // Keeps the page within 0 to stepCounter: with stepCounter 5 and chosenLane 7 it
            // becomes 5.
            value = Math.min(this.chosenLane, stepCounter);
            if (value < 0) {
                value = 0;
            }
            // Outside mode2 1 nothing is set here, so the page image is left as it is.
            if (value != this.currentPage) {
                valid = true;
                this.currentPage = value;
            }
        }
        if (valid) {
            Graphics g = this.coinImage.getGraphics();
            this.hudFont.getBounds(46, this.bounds);
            int x = this.bounds[0];
            int y = this.bounds[1];
            this.hudFont.getBounds(45, this.bounds);
            int centerX = x + centerX(this.bounds);
            int centerY = y + GameScreen.centerY(this.bounds);
            g.translate(- x, - y);
            this.hudFont.drawAt(g, 44, -1, 0, 0);
            // Shows the page one-based but never above stepCounter: page 2 of 5 shows 3/5, and
            // page 5 of 5 shows 5/5.
            this.bigFont.drawString(g, "" + (this.currentPage + 1 <= stepCounter ? this.currentPage + 1 : this.currentPage) + "/" + stepCounter, centerX, centerY, 3);
            g.translate(x, y);
        }
        valid = false;
        // when neither time is set, the value from above is kept
        if (this.mode2 != 2) {
            if (this.baseCosts[this.activeIndex] > 0 || this.bestLapTime > 0) {
                // Takes the smaller of the two times unless that is zero: 0 and 4200 give 4200,
                // while 3900 and 4200 give 3900.
                value = Math.min(this.baseCosts[this.activeIndex], this.bestLapTime);
                if (value == 0) {
                    value = Math.max(this.baseCosts[this.activeIndex], this.bestLapTime);
                }
            }
        } else {
            value = bestTimes[0];
            // In mode2 2 bestTimes[0] is shown unless a positive bestLapTime beats it.
            if (this.bestLapTime > 0 && this.bestLapTime < value) {
                value = this.bestLapTime;
            }
        }
        if (value != this.countValue) {
            valid = true;
            this.countValue = value;
        }
        if (valid) {
            Graphics g = this.badgeImage.getGraphics();
            this.hudFont.getBounds(39, this.bounds);
            this.hudFont.getBounds(37, this.bounds2);
            // The badge image starts at frame 37, so frame positions are taken relative to it.
            int x = this.bounds[0] - this.bounds2[0];
            int y = this.bounds[1] - this.bounds2[1];
            g.translate(- x, - y);
            this.hudFont.getBounds(40, this.bounds);
            int centerX = centerX(this.bounds) - this.bounds2[0];
            int centerY = GameScreen.centerY(this.bounds) - this.bounds2[1];
            this.hudFont.drawAt(g, 38, -1, 0, 0);
            drawClock(g, this.countValue, centerX, centerY, 3, false, this.font);
            g.translate(x, y);
        }
    }

    /**
     * Multi-line rows draw their frames directly; other rows copy the cached pageImage built by
     * updateLabels. The value is drawn at the right edge of frame 34.
     */
    private void drawItem(Graphics g, int x, int y, String text, char[] textPart, int value, boolean clockFormat, boolean isMultiLine) {
        this.hudFont.getBounds(31, this.bounds);
        int centerX1 = centerX(this.bounds);
        int centerY1 = GameScreen.centerY(this.bounds);
        this.hudFont.getBounds(34, this.bounds);
        int valueOffset = this.bounds[0] + this.bounds[2];
        int valueCenterY = GameScreen.centerY(this.bounds);
        this.hudFont.getBounds(27, this.bounds);
        int centerX2 = centerX(this.bounds);
        int centerY2 = GameScreen.centerY(this.bounds);
        if (isMultiLine) {
            if (isMultiLine) {
                this.hudFont.drawAt(g, 28, -1, x, y);
            } else {
                this.hudFont.drawAt(g, 24, -1, x, y);
            }
            this.hudFont.drawAt(g, 29, -1, x, y);
            this.font.drawText(g, textPart, x + centerX1, y + centerY1, 3);
            this.font.drawString(g, text, x + centerX2, y + centerY2, 3);
            this.hudFont.drawAt(g, 32, -1, x, y);
        } else {
            this.hudFont.getBounds(53, this.bounds);
            int imageX = x + this.bounds[0];
            int imageY = y + this.bounds[1];
            this.hudFont.drawAt(g, 53, -1, x, y);
            // Anchor 20 is TOP | LEFT, placing the image where frame 53 would be drawn.
            g.drawImage(this.pageImage, imageX, imageY, 20);
        }
        if (clockFormat) {
            drawClock(g, value, x + valueOffset, y + valueCenterY, 10, true, this.bigFont);
            return;
        }
        drawCell(g, value, x + valueOffset, y + valueCenterY, 10, this.bigFont);
    }

    /**
     * Draws entries whose layer lies in minLayer inclusive to maxLayer exclusive. Entries are
     * walked from last to first, so the first entry is drawn last and ends up on top.
     */
    private final void drawSprites(Graphics g, int minLayer, int maxLayer) {
        int offX = this.getOffsetX();
        int offY = this.getOffsetY();
        // entries take ten ints each: x, y, layer, id and drawing arguments
        for (int i = 10 * (this.count2 - 1); i >= 0; i -= 10) {
            int id = this.entryData[i + 3];
            // Negative ids are skipped; any other id also indexes flagTable2, and a set flag hides
            // the entry.
            if (id >= 0 && !flagTable2[id]) {
                int layer = this.entryData[i + 2];
                if (layer >= minLayer && layer < maxLayer) {
                    int x = this.entryData[i] + offX;
                    int y = this.entryData[i + 1] + offY;
                    switch (id) {
                        case 1:
                            this.player.drawSprite(g, x, y, 0);
                            if (this.overlayOn != 0) {
                                this.currentMenu.drawSprite(g, x, y, 0);
                            }
                            if (this.weights[0] != 5 && this.player.getAttributes()[9] != -1) {
                                if (this.player.getOverlay() == null) {
                                    this.player.getFallback().drawAt(g, this.currentType, -1, x, y);
                                    break;
                                }
                                this.player.getOverlay().drawAtFlags(g, this.currentType, -1, x, y, 0);
                            }
                            break;
                        case 2: {
                            // This is the entry's x without the offset; past either edge of the
                            // 208 pixel view the label is pinned to that edge with a triangle
                            // pointing outward, otherwise a triangle points down to the entry.
                            int screenX = x - this.getOffsetX();
                            int arrowWidth = GameScreen.toScreenY(8);
                            int arrowHeight = GameScreen.toScreenY(8);
                            int gap = GameScreen.toScreenY(4);
                            g.setColor(16777215);
                            int labelValue = keyMap[this.bestSprite];
                            if (screenX >= 0) {
                                if (screenX > 208) {
                                    char[] label = this.getText2(GameScreen.fixedDiv(labelValue, 6));
                                    int labelX = 208 - this.font.measureText(label);
                                    this.font.drawText(g, label, labelX, y - arrowHeight - gap, 6);
                                    fillTriangle(g, labelX, y - arrowHeight, labelX, y + arrowHeight, labelX + arrowWidth, y);
                                    break;
                                }
                                this.font.drawText(g, this.getText2(GameScreen.fixedDiv(labelValue, 6)), screenX - arrowWidth, y - arrowHeight, 6);
                                fillTriangle(g, screenX - arrowWidth, y, screenX + arrowWidth, y, screenX, y + arrowHeight);
                                break;
                            }
                            this.font.drawText(g, this.getText2(GameScreen.fixedDiv(labelValue, 6)), 0, y - arrowHeight - gap, 6);
                            fillTriangle(g, 0 + arrowWidth, y - arrowHeight, 0 + arrowWidth, y + arrowHeight, 0, y);
                            break;
                        }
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
                        case 20: {
                            // Ids 3 to 20 map to carSprites and carPos rows 0 to 17.
                            int cIdx = id - 3;
                            this.carSprites[cIdx].drawSprite(g, x, y, layer);
                            if (cIdx == this.focusIndex3 && this.carPos[cIdx][1] - this.carPos[0][1] < 163840) {
                                // bounds is replaced by the array transform returns; the label is
                                // centred over that width and placed 2 pixels above.
                                this.bounds = this.carSprites[cIdx].transform(this.carSprites[cIdx].getAttributes()[2], this.bounds, layer);
                                int labelX = x - this.bounds[2] / 2;
                                int labelY = y - 2 - this.bounds[3];
                                this.font.drawText(g, this.getText2(GameScreen.fixedDiv(keyMap[this.focusIndex3], 6)), labelX, labelY, 6);
                            }
                            break;
                        }
                        default:
                            if (id >= 21 && id < 100 && sprites[id] != null) {
                                if (GameFont.categoryOf(id) >= 0) {
                                    // For ids that have a category, an entry whose sixth int is
                                    // -21555 is not drawn; ids without a category always pass
                                    // -21555 in that place.
                                    if (this.entryData[i + 5] != -21555) {
                                        sprites[id].drawLayered(g, x, y, layer, this.animations, this.entryData[i + 4], this.entryData[i + 5], this.entryData[i + 6], this.entryData[i + 7], 0);
                                    }
                                    break;
                                }
                                sprites[id].drawLayered(g, x, y, layer, this.animations, this.entryData[i + 4], -21555, 0, 0, 0);
                                if (id == Integer.MAX_VALUE) {
                                    sprites[id].drawLayered(g, x, y, layer, this.animations, this.entryData[i + 4], -21555, 0, 0, 0);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * A negative endLine means every frame of cFont. When not all lines fit, one smallFont line at
     * the top and one at the bottom are kept for titleText and bottomText, and the visible lines
     * scroll.
     */
    private void drawScrollingText(Graphics g, int x, int y, int width, int height, GameFont cFont, int startLine, int endLine, int[] out, GameFont uFont, GameFont jFont, boolean bottom) {
        if (endLine < 0) {
            endLine = cFont.getFrames().length;
        }
        boolean showTop = false;
        int viewCount = endLine - startLine;
        int lcHeight = uFont.lineHeight();
        int[] xxt = this.layoutLines(null, x, y, width, height, startLine, endLine, cFont, out, uFont, jFont, 0);
        int space = xxt[0] - y;
        int viewVisibleCount = xxt[1] - startLine;
        int viewableSpace = height - 2 * this.smallFont.lineHeight();
        boolean showBottom = false;
        int topY;
        if (viewCount > viewVisibleCount) {
            int listY = y + this.smallFont.lineHeight();
            int firstLine = startLine;
            int lastLine = endLine;
            // scroll until the highlighted line sits in the upper half of the view or the last line shows
            for (; startLine < endLine; ++startLine) {
                // Only measures; the drawing pass happens once the first and last lines are
                // chosen.
                xxt = this.layoutLines(null, x, listY, width, viewableSpace, startLine, viewCount, cFont, out, uFont, jFont, 0);
                // This is the title's midpoint, measured from the top of the list.
                int spaceLeft = (xxt[2] + xxt[3]) / 2 - listY;
                if (xxt[5] != 0) {
                    lastLine = xxt[1];
                    if (spaceLeft < viewableSpace / 2) {
                        firstLine = startLine;
                        break;
                    }
                    if (xxt[4] != 0) {
                        firstLine = startLine;
                        break;
                    }
                    firstLine = startLine;
                }
            }
            endLine = lastLine;
            showBottom = true;
            startLine = firstLine;
            showTop = true;
            // Centres the chosen block inside the space left between the two indicator rows.
            topY = listY + (viewableSpace - (xxt[0] - listY)) / 2;
        } else if (cFont.getLayout()[1] != 3 && cFont.getLayout()[1] != 4) {
            topY = y + (height - space) / 2;
        } else {
            topY = y;
        }
        this.layoutLines(g, x, topY, width, height, startLine, endLine, cFont, out, uFont, jFont, 0);
        // The clip is reset to the whole 208 by 208 area so the indicators below are not cut off.
        g.setClip(0, 0, 208, 208);
        g.setColor(0);
        if (showTop) {
            g.fillRect((208 - lcHeight) / 2, y, lcHeight, lcHeight);
            uFont.drawText(g, this.titleText, (x + width) / 2, y, 17);
        }
        if (showBottom) {
            int delta = (208 - lcHeight) / 2;
            int textHeight = y + height - lcHeight;
            g.fillRect(delta, textHeight, lcHeight, lcHeight);
            uFont.drawText(g, this.bottomText, (x + width) / 2, textHeight, 17);
        }
    }

    /**
     * Frames 0, 18 and the tallest of 26 to 36 set the header band height. Returns the top from
     * drawListItem; a negative value means the row did not fit.
     */
    private final int drawHeader(Graphics g, GameFont source, int clipY, int[] box, int minRows, int labelRow, boolean cut, int header2flag) {
        int midHeight = 0;
        this.headerFont.getBounds(0, this.bounds);
        int leftHeight = this.bounds[3];
        int leftWidth = this.bounds[2];
        this.headerFont.getBounds(18, this.bounds);
        int rightHeight = this.bounds[3];
        int midWidth = 0;
        int rightWidth = this.bounds[2];
        for (int i = 26; i < 37; ++i) {
            this.headerFont.getBounds(i, this.bounds);
            midHeight = Math.max(midHeight, this.bounds[3]);
            midWidth = Math.max(midWidth, this.bounds[2]);
        }
        int lcHeight = Math.max(Math.max(rightHeight, leftHeight), midHeight);
        int row = labelRow - 1;
        if (g != null) {
            // on reaching row 1, starts over without room for the header
            for (; row >= 1; --row) {
                if (row == 1) {
                    row = labelRow - 1;
                    lcHeight = 0;
                }
                // A null Graphics makes drawListItem only measure, so each row can be tried
                // without drawing anything.
                if (this.drawListItem(null, source, lcHeight, 1, row, 0, 0, 0, clipY, source.getFrames()[0], true, box, cut) >= 0) {
                    break;
                }
            }
        }
        int top = this.drawListItem(g, source, lcHeight, 1, row, 0, 0, 0, clipY, source.getFrames()[0], true, box, cut);
        if (top >= 0 && g != null && lcHeight > 0) {
            // The width left over is split into four equal gaps: a box 200 wide with frames 40, 60
            // and 40 wide gives dx = 15.
            int dx = (box[2] - (leftWidth + midWidth + rightWidth)) / 4;
            // All three frames are centred vertically in the band of height lcHeight.
            this.headerFont.drawAt(g, 0 + this.chosenSlot, -1, box[0] + dx, top + lcHeight / 2 - leftHeight / 2);
            this.headerFont.getBounds(26 + this.chosenSlot, this.bounds);
            this.headerFont.drawAt(g, 26 + this.chosenSlot, -1, box[0] + box[2] / 2 - this.bounds[2] / 2, top + lcHeight / 2 - midHeight / 2);
            this.headerFont.drawAt(g, 18 + GameScreen.fixedDiv(this.chosenSlot, 5), -1, box[0] + box[2] - rightWidth - dx, top + lcHeight / 2 - rightHeight / 2);
        }
        return top;
    }

    /**
     * Places one glyph per char with a 2 pixel gap between glyphs; non-digit chars use frame 0.
     * Returns x, y, width and height.
     */
    private int[] layoutDigits(Graphics g, char[] text, int x, int y) {
        int totalX = 0;
        int nLen = text.length;
        int[] intoVar = new int[4];
        GameFont digits = this.digitFont;
        for (int i = 0; i < nLen; ++i) {
            char c = text[i];
            int frameIndex = 0;
            if (c >= '0' && c <= '9') {
                frameIndex = 0 + (c - 48);
            }
            if (g != null) {
                digits.drawAt(g, frameIndex, -1, x + totalX, y);
            }
            digits.getBounds(frameIndex, this.bounds);
            totalX += this.bounds[2] + 2;
        }
        intoVar[3] = this.bounds[3];
        // The trailing gap is dropped: glyph widths 6 and 7 give 6 + 2 + 7 = 15. With empty text
        // the width is -2 and the height is whatever bounds last held.
        intoVar[2] = totalX - 2;
        intoVar[0] = x;
        intoVar[1] = y;
        return intoVar;
    }

    /**
     * Frames frameIndex to frameIndex+3 are the corners, +4 and +5 the left and right sides, and
     * +6 and +7 the top and bottom edges. Edge tiles are clipped to the span so the last tile
     * cannot overrun it.
     */
    private void drawFrame(Graphics g, int x, int y, int width, int height, GameFont cFont, int frameIndex) {
        int xx;
        int yy;
        cFont.getBounds(frameIndex + 6, this.bounds);
        int border1Width = this.bounds[2];
        cFont.getBounds(frameIndex + 4, this.bounds);
        int border1Height = this.bounds[3];
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x, 0, width, 208);
        xx = x;
        // Each edge tile advances by the width of frame frameIndex+6, and each side tile below by
        // the height of frame frameIndex+4, so both frames need a positive size or the loop never
        // ends.
        while (xx < x + width) {
            cFont.drawAt(g, frameIndex + 6, -1, xx, y);
            cFont.drawAt(g, frameIndex + 7, -1, xx, y + height);
            xx += border1Width;
        }
        yy = y;
        g.setClip(0, y, 208, height);
        while (yy < y + height) {
            cFont.drawAt(g, frameIndex + 4, -1, x, yy);
            cFont.drawAt(g, frameIndex + 5, -1, x + width, yy);
            yy += border1Height;
        }
        // The caller's clip is restored before the corners, so they are drawn unclipped and over
        // the ends of the edge tiles.
        g.setClip(clipX, clipY, clipW, clipH);
        cFont.drawAt(g, frameIndex, -1, x, y);
        cFont.drawAt(g, frameIndex + 1, -1, x + width, y);
        cFont.drawAt(g, frameIndex + 2, -1, x, y + height);
        cFont.drawAt(g, frameIndex + 3, -1, x + width, y + height);
    }

    /**
     * Returns six ints: [0] the y below the last line that fitted, [1] the index after that line,
     * [2] and [3] the top and bottom of the title line, [4] 1 when the text ran to its last frame,
     * [5] 1 when the title fitted. A null Graphics only measures. A negative height removes the
     * fit limit.
     */
    private int[] layoutLines(Graphics g, int x, int y, int width, int height, int lineIndex, int lastLineIndex, GameFont font, int[] fontOffset, GameFont titleFont, GameFont bodyFont, int skip) {
        int[] outVal = new int[6];
        outVal[0] = y;
        char[][][] text = font.getFrames();
        int textY = y;
        for (; lineIndex < lastLineIndex; ++lineIndex) {
            char[][] lines = text[lineIndex];
            // lines whose bit is set in skip are left out
            if ((skip & 1 << lineIndex) == 0) {
                int anchor;
                if (fontOffset == null) {
                    anchor = 17;
                } else {
                    anchor = 20;
                }
                boolean isTitle;
                if (font.getLayout()[1] != 3) {
                    if (font.getLayout()[1] != 4) {
                        isTitle = font.getLayout()[2] == lineIndex;
                    } else {
                        isTitle = lineIndex == 3;
                    }
                } else {
                    isTitle = lineIndex == 1;
                }
                int lineY = textY + 1;
                if (isTitle) {
                    if (fontOffset != null) {
                        lineY += fontOffset[0];
                    }
                    // The title's top and bottom are recorded before the fit check, so they can be
                    // set even when the title line is cut off.
                    outVal[2] = lineY;
                }
                for (int j = 0; j < lines.length; ++j) {
                    int textX = fontOffset != null ? fontOffset[5] : GameScreen.toScreenHeight(30);
                    int lineX;
                    if (fontOffset == null) {
                        lineX = (x + width) / 2;
                    } else if (isTitle) {
                        lineX = x + textX;
                    } else {
                        lineX = x;
                    }
                    if (isTitle) {
                        if (g != null) {
                            titleFont.drawText(g, lines[j], lineX, lineY, anchor);
                        }
                        // fontOffset collects the widest title line in [4] and the title's extent
                        // in [2] and [3]; [0] shifts the title down and [1] adds space below it.
                        if (fontOffset != null) {
                            int w = titleFont.measureText(lines[j]);
                            fontOffset[4] = Math.max(fontOffset[4], w);
                        }
                        lineY += titleFont.lineHeight();
                    } else {
                        if (g != null) {
                            bodyFont.drawText(g, lines[j], lineX, lineY, anchor);
                        }
                        lineY += bodyFont.lineHeight();
                    }
                }
                if (isTitle) {
                    outVal[3] = lineY;
                    if (fontOffset != null) {
                        fontOffset[2] = textY + fontOffset[0];
                        fontOffset[3] = lineY;
                        lineY += fontOffset[1];
                    }
                }
                if (height >= 0 && lineY > y + height) {
                    break;
                }
                outVal[0] = lineY;
                outVal[1] = lineIndex + 1;
                // Lines are 2 pixels apart, with no gap after the last one.
                if (lineIndex + 1 == lastLineIndex) {
                    textY = lineY;
                } else {
                    textY = lineY + 2;
                }
                if (isTitle) {
                    outVal[5] = 1;
                }
            }
        }
        // The end flag is set only when the loop ran through every frame without stopping for
        // height.
        if (lineIndex == text.length) {
            outVal[4] = 1;
        }
        return outVal;
    }
}
