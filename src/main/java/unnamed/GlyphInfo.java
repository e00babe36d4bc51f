package unnamed;

/**
 * One part of a frame: its x and y offset in the frame, the cell it draws, whether it is flipped,
 * and the layer of that cell. Package access; all fields start at zero or false.
 */
public final class GlyphInfo {
    short x;
    short y;
    short cell;
    boolean flipped;
    byte layer;

    public GlyphInfo() {
    }
}
