/*
 * Measures and draws byte-encoded text with bitmap fonts from the shared SlotManager, reading
 * inline control codes: 1 sets a colour from three RGB bytes, 2 is a skipped sequence, 7 changes
 * horizontal alignment by a letter, 9 is a tab, 10 a newline, 11 a line break with an explicit
 * pixel gap, 12 switches font slot, and 13 is ignored. Codes 1 and 2 take five bytes and 7, 11 and
 * 12 take three, each ending in '='. paint finds the length with scanLength and calls paintText,
 * which places lines through alignPosition, and alignPosition measures with measureTextHeight and
 * measureLineWidth. The ObjectState in style supplies spacing, colours, the current font slot and
 * the clip bounds to all of them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    /**
     * Shared manager from SlotManager.getInstance; fonts are looked up by slot on each call.
     */
    SlotManager fonts;
    /**
     * Rectangle given to the constructor; setStyle(null) copies it into style.bounds as the
     * default layout and clip area.
     */
    private Bounds bounds = new Bounds();
    ObjectState style = new ObjectState(this);
    /**
     * Set true by every setStyle; the constructor clears it after its own setStyle call.
     */
    boolean styleDirty;
    /**
     * Extra pixels added to every space's advance, only in paintText.
     */
    int spacing;
    /**
     * Extra pixels added to the first space of each line, only in paintText.
     */
    int indent;

    public TextRenderer(Bounds rect) {
        // bounds is filled before setStyle(null), so the default style bounds equal rect.
        this.bounds.copyFrom(rect);
        this.setStyle(null);
        this.fonts = SlotManager.getInstance();
        this.styleDirty = false;
    }

    public final void copyStyleTo(ObjectState out) {
        out.copyFrom(this.style);
    }

    public final void setStyle(ObjectState s) {
        // Non-null s is copied in through copyFrom; null restores the defaults below. Either way
        // styleDirty becomes true.
        if (s != null) {
            this.style.copyFrom(s);
        } else {
            // Defaults: charSpacing is the gap after each glyph, tabSpaces the tab width in spaces,
            // lineSpacing the extra gap between lines, highlightPadding the padding on a line's
            // first highlighted glyph, color the colour, fontSlot the font slot.
            this.style.charSpacing = 1;
            this.style.tabSpaces = 4;
            this.style.lineSpacing = 1;
            this.style.highlightPadding = 2;
            this.style.backColor = 0;
            this.style.color = -1;
            this.style.fontSlot = 0;
            this.style.bounds.copyFrom(this.bounds);
        }
        this.styleDirty = true;
    }

    public final int lineHeight(byte fontSlot) {
        return this.fonts.getLineHeight(fontSlot);
    }

    // Length of the text up to its terminating zero; stops early at a control sequence without its '=' terminator.
    public static int scanLength(byte[] text) {
        int length = 0;
        while (length < text.length && text[length] != 0) {
            switch (text[length] & 255) {
                case 1:
                case 2:
                    // Codes 1 and 2 occupy five bytes, with '=' (61) as the fifth; for example 1,
                    // 255, 0, 0, '=' moves length on by 5.
                    if ((text[length + 4] & 255) == 61) {
                        length += 5;
                        continue;
                    }
                    return length;
                case 7:
                case 11:
                case 12:
                    // Codes 7, 11 and 12 occupy three bytes, with '=' as the third.
                    if ((text[length + 2] & 255) == 61) {
                        length += 3;
                        continue;
                    }
                    return length;
                case 8:
                case 9:
                case 10:
                default:
                    // Codes 8, 9 and 10 and plain characters count one byte each.
                    ++length;
            }
        }

        return length;
    }

    /**
     * Pixel width of the text from offset up to the first code 10, 11 or 7, in the style's font; 0
     * when the slot has no font or length is 0. Tabs count tabSpaces spaces, code 12 changes the
     * font for the bytes after it, and codes 1, 2 and 13 add nothing.
     */
    private int measureLineWidth(byte[] text, int offset, int length) {
        BitmapFont font = this.fonts.getSlot(this.style.fontSlot);
        if (font != null && length > 0) {
            int width = 0;
            int end = length + offset;
            int glyphCount = 0;

            for (int i = offset; i < end; ++i) {
                // A line break or alignment change ends the line being measured.
                if ((text[i] & 255) == 10 || (text[i] & 255) == 11 || (text[i] & 255) == 7) {
                    break;
                }

                switch (text[i] & 255) {
                    case 1:
                    case 2:
                        // Together with the loop's ++i, this skips all five bytes of the sequence.
                        i += 4;
                        break;
                    case 7:
                    case 8:
                    case 10:
                    case 11:
                    default:
                        width += font.getCharAdvance(text[i]);
                        ++glyphCount;
                        break;
                    case 9:
                        width += this.style.tabSpaces * font.getCharAdvance((byte) 32);
                        break;
                    case 12:
                        // The slot byte is read unsigned, and i skips the slot and its terminator.
                        font = this.fonts.getSlot(text[i + 1] & 255);
                        i += 2;
                        break;
                    case 13:
                        break;
                    case 32:
                        width += font.getCharAdvance((byte) 32);
                }
            }

            // Glyph gaps fall only between counted glyphs. For example, 3 glyphs of advance 6 with
            // charSpacing 1 give 18 + 2 = 20. Spaces and tabs add no gap.
            width += glyphCount > 0 ? (glyphCount - 1) * this.style.charSpacing : 0;
            return width;
        } else {
            return 0;
        }
    }

    /**
     * Total height of the whole text. Each newline adds lineSpacing plus that line's tallest font;
     * code 11 adds its byte as pixels; the last line adds its own height.
     */
    private int measureTextHeight(byte[] text, int offset, int length) {
        BitmapFont font = this.fonts.getSlot(this.style.fontSlot);
        if (font != null && length > 0) {
            int linesHeight = 0;
            int gapsHeight = 0;
            // height tracks the tallest font on the current line, starting with the style's font.
            int height = font.getLineHeight();
            int end = length + offset;

            for (int i = offset; i < end; ++i) {
                switch (text[i] & 255) {
                    case 1:
                    case 2:
                        i += 4;
                        break;
                    case 7:
                        // Skips code 7's letter and terminator; alignment does not change height.
                        i += 2;
                    case 8:
                    case 9:
                    default:
                        break;
                    case 10:
                        // Example: font height 10, lineSpacing 1 and one newline give 11 here plus
                        // 10 for the last line, 21 in all.
                        linesHeight += this.style.lineSpacing + height;
                        height = font.getLineHeight();
                        break;
                    case 11:
                        // Code 11 adds only its own byte, not the line's height or lineSpacing,
                        // matching how paintText moves down for it.
                        gapsHeight += text[i + 1] & 255;
                        height = font.getLineHeight();
                        i += 2;
                        break;
                    case 12:
                        font = this.fonts.getSlot(text[i + 1] & 255);
                        // A font switch can only raise the current line's height.
                        height = height > font.getLineHeight() ? height : font.getLineHeight();
                        i += 2;
                }
            }

            return gapsHeight + linesHeight + height;
        } else {
            return 0;
        }
    }

    /**
     * Sets p to the text's offset inside style.bounds for mode. Bit 2 centres and bit 4
     * bottom-aligns vertically using the height of all the remaining text; bit 8 keeps x at 0,
     * otherwise bit 32 centres and bit 16 right-aligns using the width of the first line only. For
     * example, bounds width 100 and a 40-pixel centred line give posX 30.
     */
    private void alignPosition(Point p, byte[] text, int offset, int length, int mode) {
        p.posX = 0;
        p.posY = 0;
        // Mode 0 leaves p at 0, 0, the top-left corner.
        if (mode > 0) {
            if ((mode & 2) > 0) {
                p.posY = this.style.bounds.height - this.measureTextHeight(text, offset, length) >> 1;
            } else if ((mode & 4) > 0) {
                p.posY = this.style.bounds.height - this.measureTextHeight(text, offset, length);
            }

            if ((mode & 8) == 0) {
                if ((mode & 32) != 0) {
                    p.posX = this.style.bounds.width - this.measureLineWidth(text, offset, length) >> 1;
                } else if ((mode & 16) != 0) {
                    p.posX = this.style.bounds.width - this.measureLineWidth(text, offset, length);
                }
            }

        }
    }

    /**
     * Draws length bytes from offset at x, y inside style.bounds in a single pass. Line breaks
     * re-run alignPosition on the rest of the text for x while keeping y, and bit 64 of mode draws
     * a filled box behind each glyph, tab and space. Colour codes and font switches apply to the
     * bytes after them.
     */
    final void paintText(Graphics g, int x, int y, byte[] text, int offset, int length, int mode) {
        BitmapFont font = this.fonts.getSlot(this.style.fontSlot);
        if (font != null) {
            Point p = new Point();
            int highlightedCount = 0;
            int spaceCount = 0;
            Bounds highlightRect = new Bounds();
            int color = this.style.color;
            boolean highlight = (mode & 64) != 0;
            // x and y are relative to the corner of the style bounds.
            x += this.style.bounds.offsetX;
            y += this.style.bounds.offsetY;
            font.setColorMode(color);
            int rowHeight = font.getLineHeight();
            this.alignPosition(p, text, offset, length, mode);
            // Clears the low three bits after the first alignment, so vertical alignment happens
            // once and later realignments on line breaks change only x.
            mode &= -8;
            p.posX += x;
            p.posY += y;

            for (int i = offset; i < length + offset; ++i) {
                // The clip is reset to the style bounds before every byte.
                g.setClip(this.style.bounds.offsetX, this.style.bounds.offsetY, this.style.bounds.width, this.style.bounds.height);
                switch (text[i] & 255) {
                    case 1:
                        // The three bytes after code 1 form the colour as 0xRRGGBB; it is kept so
                        // later font switches use it too.
                        color = (text[i + 1] & 255) << 16 | (text[i + 2] & 255) << 8 | text[i + 3] & 255;
                        font.setColorMode(color);
                        i += 4;
                        break;
                    case 2:
                        i += 4;
                        break;
                    case 7:
                        int horizontalAlign = 0;
                        switch (text[i + 1] & 255) {
                            case 67:
                            case 99:
                                horizontalAlign = 32;
                                break;
                            case 76:
                            case 108:
                                horizontalAlign = 8;
                                break;
                            case 82:
                            case 114:
                                horizontalAlign = 16;
                        }

                        i += 2;
                        if (horizontalAlign != 0) {
                            // Clears horizontal bits 8, 16 and 32 and sets the chosen one, so the
                            // new alignment holds for this and later lines; an unknown letter
                            // leaves mode unchanged.
                            mode = mode & -57 | horizontalAlign;
                            int savedY = p.posY;
                            // The text after the three-byte code is realigned; only x is taken,
                            // and y is restored.
                            this.alignPosition(p, text, i + 1, offset + length - i - 1, mode);
                            p.posY = savedY;
                            p.posX += x;
                            highlightedCount = 0;
                            spaceCount = 0;
                        }
                        break;
                    case 9:
                        int advance = this.style.tabSpaces * font.getCharAdvance((byte) 32);
                        if (highlight) {
                            // The first highlighted glyph on a line is padded by highlightPadding
                            // on both sides; later ones overlap the previous glyph by charSpacing.
                            highlightRect.offsetX = p.posX - (highlightedCount > 0 ? this.style.charSpacing : this.style.highlightPadding);
                            highlightRect.offsetY = p.posY - 1;
                            highlightRect.width = advance + (highlightedCount > 0 ? this.style.highlightPadding + this.style.charSpacing : this.style.highlightPadding << 1);
                            highlightRect.height = rowHeight + 2;
                            g.fillRect(highlightRect.offsetX, highlightRect.offsetY, highlightRect.width, highlightRect.height);
                        }

                        p.posX += advance;
                        break;
                    case 10:
                        int savedY = p.posY;
                        this.alignPosition(p, text, i + 1, offset + length - i - 1, mode);
                        p.posY = savedY;
                        p.posX += x;
                        // The next line starts lineSpacing plus the tallest font used on this line
                        // lower, and rowHeight then resets to the current font.
                        p.posY += this.style.lineSpacing + rowHeight;
                        highlightedCount = 0;
                        spaceCount = 0;
                        rowHeight = font.getLineHeight();
                        break;
                    case 11:
                        savedY = p.posY;
                        // The text after code 11's three bytes is realigned, and y moves down by
                        // exactly its gap byte.
                        this.alignPosition(p, text, i + 3, offset + length - i - 3, mode);
                        p.posY = savedY;
                        p.posX += x;
                        p.posY += text[i + 1] & 255;
                        highlightedCount = 0;
                        spaceCount = 0;
                        rowHeight = font.getLineHeight();
                        i += 2;
                        break;
                    case 12:
                        // This changes style.fontSlot itself; paint() restores it afterwards.
                        this.style.fontSlot = text[i + 1];
                        font = this.fonts.getSlot(this.style.fontSlot);
                        font.setColorMode(color);
                        rowHeight = rowHeight > font.getLineHeight() ? rowHeight : font.getLineHeight();
                        i += 2;
                        break;
                    case 13:
                        break;
                    case 32:
                        // indent is added only to a line's first space (spaceCount 0).
                        advance = font.getCharAdvance((byte) 32) + this.spacing + (spaceCount > 0 ? 0 : this.indent);
                        if (highlight) {
                            highlightRect.offsetX = p.posX - (highlightedCount > 0 ? this.style.charSpacing : this.style.highlightPadding);
                            highlightRect.offsetY = p.posY - 1;
                            highlightRect.width = advance + (highlightedCount > 0 ? this.style.highlightPadding + this.style.charSpacing : this.style.highlightPadding << 1);
                            highlightRect.height = rowHeight + 2;
                            g.fillRect(highlightRect.offsetX, highlightRect.offsetY, highlightRect.width, highlightRect.height);
                        }

                        p.posX += advance;
                        ++spaceCount;
                        break;
                    default:
                        if (highlight) {
                            // With highlightPadding 2, charSpacing 1 and a 6-pixel glyph, the
                            // first box starts at x - 2 with width 10 and later ones at x - 1 with
                            // width 9.
                            highlightRect.offsetX = p.posX - (highlightedCount > 0 ? this.style.charSpacing : this.style.highlightPadding);
                            highlightRect.offsetY = p.posY - 1;
                            highlightRect.width = font.getCharAdvance(text[i]) + (highlightedCount > 0 ? this.style.highlightPadding + this.style.charSpacing : this.style.highlightPadding << 1);
                            highlightRect.height = rowHeight + 2;
                            g.fillRect(highlightRect.offsetX, highlightRect.offsetY, highlightRect.width, highlightRect.height);
                            // Only glyphs raise highlightedCount, so tabs and spaces before a
                            // line's first glyph each get full padding.
                            ++highlightedCount;
                        }

                        font.drawChar(g, text[i], p.posX, p.posY, this.style);
                        // Each glyph advances by its own width plus charSpacing.
                        p.posX += font.getCharAdvance(text[i]) + this.style.charSpacing;
                }
            }

        }
    }

    public final void paint(Graphics g, int x, int y, byte[] text, int unused, int mode) {
        // paintText can leave style.fontSlot on another font slot, so it is saved and restored
        // around the call.
        int savedSlot = this.style.fontSlot;
        // Draws from the start of the text up to the length scanLength finds.
        this.paintText(g, x, y, text, 0, scanLength(text), mode);
        this.style.fontSlot = savedSlot;
    }

    /**
     * Width of the first line, starting in the given font slot. It scans the whole array, not
     * stopping at a zero byte.
     */
    public final int measureText(byte[] text, int fontSlot) {
        // The starting font comes from fontSlot instead of the style, while tabSpaces and
        // charSpacing still come from the style.
        BitmapFont font = this.fonts.getSlot(fontSlot);
        int length = text.length;
        if (font != null && length > 0) {
            int width = 0;
            int glyphCount = 0;

            for (int i = 0; i < length; ++i) {
                if ((text[i] & 255) == 10 || (text[i] & 255) == 11 || (text[i] & 255) == 7) {
                    break;
                }

                switch (text[i] & 255) {
                    case 1:
                    case 2:
                        i += 4;
                        break;
                    case 7:
                    case 8:
                    case 10:
                    case 11:
                    default:
                        width += font.getCharAdvance(text[i]);
                        ++glyphCount;
                        break;
                    case 9:
                        width += this.style.tabSpaces * font.getCharAdvance((byte) 32);
                        break;
                    case 12:
                        font = this.fonts.getSlot(text[i + 1] & 255);
                        i += 2;
                        break;
                    case 13:
                        break;
                    case 32:
                        width += font.getCharAdvance((byte) 32);
                }
            }

            // Example: three glyphs of advance 5 with charSpacing 2 give 15 + 4 = 19.
            width += glyphCount > 0 ? (glyphCount - 1) * this.style.charSpacing : 0;
            return width;
        } else {
            return 0;
        }
    }
}
