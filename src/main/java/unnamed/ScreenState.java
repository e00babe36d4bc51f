package unnamed;

/**
 * Plain mutable holder of two Bounds and layout fields, with no behaviour.
 */
public final class ScreenState {
    public Bounds rect = new Bounds();
    public Bounds velocity = new Bounds();
    public byte animId;
    public byte frame;
    public byte facing;
    public int health;
    public int mana;
    public boolean mirrored;
}
