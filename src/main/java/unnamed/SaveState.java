package unnamed;

/**
 * Plain mutable record; the three Bounds fields always start as fresh instances, never null, while
 * flags stays null until assigned.
 */
public final class SaveState{
    public boolean dirty;
    public byte slot;
    public boolean muted;
    public boolean paused;
    public long[] flags;
    public byte stage;
    public byte level;
    public byte lives;
    public byte health;
    public byte score;
    public Bounds pos = new Bounds();
    public Bounds cursor = new Bounds();
    public Bounds rect = new Bounds();
    
    SaveState(){}
}
