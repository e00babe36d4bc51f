package unnamed;

/**
 * MapLoader stores the item count in first, matching items.length.
 */
public final class Group{
    int first;
    int second;
    int third;
    FontHeader[] items;
}
