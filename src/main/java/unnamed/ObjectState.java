/*
 * Groups text-drawing settings, namely spacing, padding, colours, a font slot and a Bounds
 * rectangle, into one mutable record that copyFrom can overwrite from another instance.
 */
package unnamed;

public final class ObjectState {
    public int charSpacing;
    public int tabSpaces;
    public int lineSpacing;
    public int highlightPadding;
    public int color;
    public int backColor;
    public int fontSlot;
    public Bounds bounds = new Bounds();
    
    public ObjectState(TextRenderer tr) {}

    final void copyFrom(ObjectState other) {
        this.charSpacing = other.charSpacing;
        this.tabSpaces = other.tabSpaces;
        this.lineSpacing = other.lineSpacing;
        this.highlightPadding = other.highlightPadding;
        this.color = other.color;
        this.backColor = other.backColor;
        this.fontSlot = other.fontSlot;
        // Bounds is copied field by field into this instance's own rectangle, so after the copy
        // the two states do not share one Bounds object.
        this.bounds.copyFrom(other.bounds);
    }
}
