package unnamed;

/**
 * Plain mutable record; the three Bounds fields always start as fresh instances, never null, while
 * timers stays null until assigned.
 */
public final class SaveState{
    public boolean active;
    public byte nextAnimId;
    public boolean dead;
    public boolean facingLeft;
    public long[] timers;
    public byte animId;
    public byte layer;
    public byte behaviour;
    public byte health;
    public byte frame;
    public Bounds step = new Bounds();
    public Bounds size = new Bounds();
    public Bounds rect = new Bounds();
    
    SaveState(){}
}
