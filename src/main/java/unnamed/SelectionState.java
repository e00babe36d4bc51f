package unnamed;

public final class SelectionState {
    Bounds bounds;
    Bounds lastBounds;
    Bounds targetBounds;
    int selectedIndex;
    int animFrame;
    boolean animating;
    boolean moved;
    boolean confirmed;
    boolean visible;
    boolean enabled;
    boolean locked;

    public SelectionState() {
        bounds = new Bounds();
        lastBounds = new Bounds();
        targetBounds = new Bounds();

        // Enabled by default
        enabled = true;
    }

    public final void reset() {
        bounds.clear();
        lastBounds.clear();
        targetBounds.clear();

        moved = false;
        confirmed = false;
        enabled = true;
        animating = false;
        locked = false;

        animFrame = 0;
    }

    /**
     * targetBounds is bounds inset 6 from the top, so (10,20,100,40) gives (10,26,100,34).
     * lastBounds takes only the size. The call also re-enables the selection and clears moved.
     */
    public final void setBounds(int x, int y, int width, int height, boolean reset, int choice) {
        bounds.offsetX = x;
        bounds.offsetY = y;
        bounds.width = width;
        bounds.height = height;

        lastBounds.width = width;
        lastBounds.height = height;

        selectedIndex = choice;
        targetBounds.offsetX = bounds.offsetX;
        targetBounds.offsetY = bounds.offsetY + 6;
        targetBounds.width = bounds.width;
        targetBounds.height = bounds.height - 6;

        enabled = true;
        moved = false;
    }
}
