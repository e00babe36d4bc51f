package unnamed;

/**
 * One map cell of a LevelLayer: tile id (non-positive for an animated cell), kind, world x and y,
 * animation frame and enabled flag; all fields stay at Java defaults, zero or false, until assigned.
 */
public final class Header{
    short id;
    byte kind;
    int x;
    int y;
    int frame;
    boolean enabled;
}
