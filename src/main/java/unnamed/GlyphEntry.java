/*
 * Holds one glyph's character byte, its atlas x and y and its width, which BitmapFont fills and
 * reads through the static accessors.
 */
package unnamed;

public final class GlyphEntry {
    byte charCode;
    private short atlasX;
    private short atlasY;
    private short atlasWidth;

    public GlyphEntry(BitmapFont font) {
    }

    /**
     * Each setter stores the value in the given entry and returns that same value.
     */
    static short setAtlasX(GlyphEntry entry, short value) {
        entry.atlasX = value;
        return value;
    }

    static short setAtlasY(GlyphEntry entry, short value) {
        entry.atlasY = value;
        return value;
    }

    static short setAtlasWidth(GlyphEntry entry, short value) {
        entry.atlasWidth = value;
        return value;
    }

    static short getAtlasX(GlyphEntry entry) {
        return entry.atlasX;
    }

    static short getAtlasY(GlyphEntry entry) {
        return entry.atlasY;
    }

    static short getAtlasWidth(GlyphEntry entry) {
        return entry.atlasWidth;
    }
}
