package unnamed;

/**
 * Data holder. Nothing here keeps frameCount equal to frames.length.
 */
public final class Sprite {
    Bounds rect;
    short frameCount;
    public short width;
    public short height;
    short originX;
    short originY;
    public GlyphInfo[] frames;
}
