package unnamed;

/**
 * One animation frame of a map group: part count, box size, the cell's shift per frame and the
 * parts; all fields start zero and the array null.
 */
public final class FontHeader {
    short partCount;
    short width;
    short height;
    short stepX;
    short stepY;
    GlyphInfo[] parts;

    public FontHeader() {
    }
}
