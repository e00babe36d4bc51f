package unnamed;

/**
 * One animation of a map object: frame count, width, height and the frames. MapLoader stores the
 * frame count in itemCount, matching items.length.
 */
public final class Group{
    int itemCount;
    int width;
    int height;
    FontHeader[] items;
}
