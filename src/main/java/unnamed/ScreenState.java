package unnamed;

/**
 * The player's state: position box, per-frame velocity, animation and frame, facing and
 * mirroring, health and mana. No behaviour.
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
