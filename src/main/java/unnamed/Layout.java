package unnamed;

/**
 * Holds layout values.
 * Not intended to be instantiated outside this package.
 */
final class Layout {
    /**
     * All fields start at zero. Both constructors ignore their arguments.
     */
    int left;
    int top;
    int right;
    int bottom;
    int width;
    int height;
    int padding;
    int spacing;
    int index;

    /**
     * @param panel  Unused.
     * @param flag   Unused.
     */
    private Layout(TextPanel panel, byte flag) {
    }

    /**
     * @param panel  Unused.
     */
    Layout(TextPanel panel) {
        this(panel, (byte) 0); // Call private constructor with dummy flag
    }
}
