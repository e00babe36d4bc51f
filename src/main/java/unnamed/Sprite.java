package unnamed;

/**
 * One frame of an animation: its hit box, part count, size, per-frame step and parts. Nothing here
 * keeps partCount equal to parts.length.
 */
public final class Sprite {
    Bounds hitBox;
    short partCount;
    public short width;
    public short height;
    short stepX;
    short stepY;
    public GlyphInfo[] parts;
}
