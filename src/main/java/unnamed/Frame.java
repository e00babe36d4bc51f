package unnamed;

/**
 * One animation of a SpriteLayer: its frame count, a width and height, and the frames. items is
 * null until assigned.
 */
public final class Frame {
    public short itemCount;
    public short width;
    public short height;
    public Sprite[] items;
}
