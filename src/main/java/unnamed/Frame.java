package unnamed;

/**
 * Plain holder of a short position, flags and a Sprite array. items is null until assigned.
 */
public final class Frame {
    public short x;
    public short y;
    public short flags;
    public Sprite[] items;
}
