package unnamed;

/**
 * Field holder with package access; all fields start at zero, false or null.
 */
public final class GlyphInfo {
    short sourceX;
    short sourceY;
    short advance;
    boolean flipped;
    byte frameIndex;

    public GlyphInfo() {
    }
}
