/*
 * Holds a mutable rectangle as four public int fields, all zero on creation; copyFrom overwrites
 * it field by field from another instance, and setBounds and clear change it in place.
 */
package unnamed;

public final class Bounds {
    public int offsetX = 0;
    public int offsetY = 0;
    public int width = 0;
    public int height = 0;


    public Bounds() {}
    
    public final void copyFrom(Bounds other) {
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.width = other.width;
        this.height = other.height;
    }

    public final void setBounds(int offsetX, int offsetY, int width, int height) {
        // the offsets passed in are ignored; offsets are always reset to zero
    	this.offsetX = 0;
        this.offsetY = 0;
        
        this.width = width;
        this.height = height;
    }

    /**
     * clear goes through setBounds, so it zeroes width and height, and the offsets end at zero as
     * they would for any call.
     */
    public final void clear() {
        this.setBounds(0, 0, 0, 0);
    }
}
