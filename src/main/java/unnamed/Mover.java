package unnamed;

public final class Mover {
    Bounds source;
    Bounds target;
    
    short startX;
    short startY;
    short endX;
    short endY;
    
    byte orientation;
    byte mode;
    byte speed;
    boolean dirty;

    public Mover() {
        source = new Bounds();
        target = new Bounds();
    }

    public final void update() {
        source.offsetX = startX;
        source.offsetY = startY;
        target.offsetX = source.offsetX;
        // Target starts one tile below source; configure also makes it one tile shorter, so it
        // covers source minus its top tile row.
        target.offsetY = source.offsetY + TileMap.TILE_HEIGHT;
        dirty = false;
    }

    public final void configure(int x1, int y1, int x2, int y2, int width, int height, byte orient, byte moveMode, byte factor) {
        startX = (short) x1;
        startY = (short) y1;
        endX = (short) x2;
        endY = (short) y2;
        orientation = orient;
        mode = moveMode;
        
        source.offsetX = startX;
        source.offsetY = startY;
        source.width = width;
        source.height = height;
        
        target.offsetX = source.offsetX;
        target.offsetY = source.offsetY + TileMap.TILE_HEIGHT;
        target.width = source.width;
        target.height = source.height - TileMap.TILE_HEIGHT;
        
        if (orientation == 1 || orientation == 0) {
            // Orientations 0 and 1 divide the horizontal distance, others the vertical one. For
            // example, x 40 to 136 with factor 8 gives speed 12. A factor of 0 throws
            // ArithmeticException.
            speed = (byte) (Math.abs(startX - endX) / factor);
            System.out.println("diff " + (Math.abs(startX - endX) / factor));
        } else {
            speed = (byte) (Math.abs(startY - endY) / factor);
            System.out.println("diff vertical " + Math.abs(startY - endY));
        }
        
        // The byte cast wraps quotients above 127, so zero and negative results are raised to 1
        // here.
        if (speed <= 1) speed = 1;
        System.out.println("platformSpeed  :  " + speed);
        dirty = false;
    }
}
