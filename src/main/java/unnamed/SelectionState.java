/*
 * Per-entity state: a bounds rectangle, a second rectangle that follows its size, a hit box, a
 * kind code, an animation frame and flags. setBounds places the entity and derives the hit box
 * from the bounds.
 */
package unnamed;

public final class SelectionState {
    Bounds bounds;
    Bounds velocity;
    Bounds hitBox;
    int kind;
    int animFrame;
    boolean animationDone;
    boolean pushed;
    boolean supportsPlayer;
    boolean touched;
    boolean enabled;
    boolean locked;

    public SelectionState() {
        bounds = new Bounds();
        velocity = new Bounds();
        hitBox = new Bounds();

        // Enabled by default
        enabled = true;
    }

    /**
     * Clears all three rectangles and the frame and re-enables the entity; kind and touched keep
     * their values.
     */
    public final void reset() {
        bounds.clear();
        velocity.clear();
        hitBox.clear();

        pushed = false;
        supportsPlayer = false;
        enabled = true;
        animationDone = false;
        locked = false;

        animFrame = 0;
    }

    /**
     * hitBox is bounds inset 6 from the top, so (10,20,100,40) gives (10,26,100,34).
     * velocity takes only the size. The call also re-enables the entity and clears pushed.
     */
    public final void setBounds(int x, int y, int width, int height, boolean reset, int entityKind) {
        bounds.offsetX = x;
        bounds.offsetY = y;
        bounds.width = width;
        bounds.height = height;

        velocity.width = width;
        velocity.height = height;

        kind = entityKind;
        hitBox.offsetX = bounds.offsetX;
        hitBox.offsetY = bounds.offsetY + 6;
        hitBox.width = bounds.width;
        // A height below 6 gives the hit box a negative height.
        hitBox.height = bounds.height - 6;

        enabled = true;
        pushed = false;
    }
}
