package unnamed;

/**
 * Font metrics plus a glyph array; all fields start zero and the array null.
 */
public final class FontHeader {
    short ascent;
    short descent;
    short leading;
    short maxWidth;
    short maxHeight;
    GlyphInfo[] glyphs;

    public FontHeader() {
    }
}
