package unnamed;

/**
 * Plain mutable holder of two Bounds and layout fields, with no behaviour.
 */
public final class ScreenState {
    public Bounds rect = new Bounds();
    public Bounds velocity = new Bounds();
    public byte align;
    public byte style;
    public byte kind;
    public int offsetX;
    public int height;
    public boolean visible;
}
