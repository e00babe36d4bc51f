package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text box that wraps its text into lines that fit its renderer's width and shows one window
 * of them at a time. The text is loaded with loadFromBytes and released with close. Attributes
 * hold the paint mode in paintMode and the scroll step in pixels in scrollStep. Lines are laid
 * out again whenever the renderer's width or font slot has changed since the last layout.
 */
public class TextPanel extends ResourceReader {
    public TextRenderer renderer;
    public Graphics graphics;
    private Attributes style = new Attributes(this);
    private byte[] text;
    // Start and end offset of each line, in pairs.
    private int[] lines = new int[0];
    private int lineCount;
    private int layoutWidth = -1;
    private int layoutFont = -1;
    private int scrollY;

    public TextPanel(Bounds rect) {
        this.renderer = new TextRenderer(rect);
    }

    /**
     * Back to the default, all-zero style and to the top of the text.
     */
    public final void reset() {
        this.style = new Attributes(this);
        this.scrollY = 0;
    }

    public final void copyStyleTo(Attributes out) {
        out.copyFrom(this.style);
    }

    public final void setStyle(Attributes in) {
        this.style.copyFrom(in);
    }

    /**
     * Reads the whole text and starts at its top.
     */
    protected boolean parse() {
        this.text = new byte[getLength()];
        int count = read(this.text, this.text.length);
        this.layoutWidth = -1;
        this.scrollY = 0;
        return count == this.text.length;
    }

    private int lineHeight() {
        return this.renderer.lineHeight((byte) this.renderer.style.fontSlot) + this.renderer.style.lineSpacing;
    }

    private int textHeight() {
        layout();
        return this.lineCount * lineHeight() - this.renderer.style.lineSpacing;
    }

    private void addLine(int start, int end) {
        if (this.lineCount * 2 == this.lines.length) {
            int[] grown = new int[this.lines.length + 32];
            System.arraycopy(this.lines, 0, grown, 0, this.lines.length);
            this.lines = grown;
        }
        this.lines[this.lineCount * 2] = start;
        this.lines[this.lineCount * 2 + 1] = end;
        ++this.lineCount;
    }

    private int measure(int start, int end) {
        byte[] part = new byte[end - start];
        System.arraycopy(this.text, start, part, 0, part.length);
        return this.renderer.measureText(part, this.renderer.style.fontSlot);
    }

    /**
     * Breaks the text at newlines, and at the last space before a line grows wider than the
     * renderer's bounds. A word wider than the bounds keeps a line of its own. Control codes are
     * stepped over whole, so their argument bytes never break a line.
     */
    private void layout() {
        int width = this.renderer.style.bounds.width;
        if (this.text == null || (width == this.layoutWidth && this.renderer.style.fontSlot == this.layoutFont)) {
            return;
        }
        this.layoutWidth = width;
        this.layoutFont = this.renderer.style.fontSlot;
        this.lineCount = 0;
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i <= this.text.length; ++i) {
            int c = i < this.text.length ? this.text[i] & 255 : 10;
            if (c == 1 || c == 2) {
                i += 4;
            } else if (c == 7 || c == 11 || c == 12) {
                i += 2;
            } else if (c == 32 || c == 10) {
                if (lastSpace > start && measure(start, i) > width) {
                    addLine(start, lastSpace);
                    start = lastSpace + 1;
                }
                lastSpace = i;
                if (c == 10) {
                    addLine(start, i);
                    start = i + 1;
                }
            }
        }
    }

    /**
     * Direction 2 asks whether text remains below the window, any other whether text lies above
     * it.
     */
    public final boolean canScrollVertical(int dir) {
        if (dir == 2) {
            return this.scrollY + this.renderer.style.bounds.height < textHeight();
        }
        return this.scrollY > 0;
    }

    /**
     * 2 moves one step down, 1 one step up and 0 back to the top.
     */
    public final void scrollStep(int dir) {
        // The step is rounded down to whole lines, at least one, so lines always start at the top.
        int step = Math.max(1, this.style.scrollStep / lineHeight()) * lineHeight();
        if (dir == 0) {
            this.scrollY = 0;
        } else if (dir == 1) {
            this.scrollY = Math.max(0, this.scrollY - step);
        } else if (dir == 2 && canScrollVertical(2)) {
            this.scrollY += step;
        }
    }

    /**
     * Draws the lines that lie wholly inside the window. Mode bit 2 centres text that fits vertically; the other
     * bits go to the renderer for each line.
     */
    public final void paint(Graphics g) {
        if (this.text == null) {
            return;
        }
        int height = lineHeight();
        int window = this.renderer.style.bounds.height;
        int top = -this.scrollY;
        if ((this.style.paintMode & 2) != 0 && textHeight() <= window) {
            top = window - textHeight() >> 1;
        }
        int savedSlot = this.renderer.style.fontSlot;
        layout();
        for (int i = 0; i < this.lineCount; ++i) {
            int y = top + i * height;
            if (y >= 0 && y + height - this.renderer.style.lineSpacing <= window) {
                int start = this.lines[i * 2];
                this.renderer.paintText(g, 0, y, this.text, start, this.lines[i * 2 + 1] - start, this.style.paintMode & ~6);
            }
        }
        this.renderer.style.fontSlot = savedSlot;
    }
}
