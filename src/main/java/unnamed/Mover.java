package unnamed;

public final class Mover {
    Bounds bounds;
    Bounds standBox;
    
    short startX;
    short startY;
    short endX;
    short endY;
    
    byte orientation;
    byte mode;
    byte speed;
    boolean touched;

    public Mover() {
        bounds = new Bounds();
        standBox = new Bounds();
    }

    public final void reset() {
        bounds.offsetX = startX;
        bounds.offsetY = startY;
        standBox.offsetX = bounds.offsetX;
        // standBox starts one tile below bounds; configure also makes it one tile shorter, so it
        // covers bounds minus its top tile row.
        standBox.offsetY = bounds.offsetY + TileMap.TILE_HEIGHT;
        touched = false;
    }

    public final void configure(int fromX, int fromY, int toX, int toY, int width, int height, byte orient, byte moveMode, byte steps) {
        startX = (short) fromX;
        startY = (short) fromY;
        endX = (short) toX;
        endY = (short) toY;
        orientation = orient;
        mode = moveMode;
        
        bounds.offsetX = startX;
        bounds.offsetY = startY;
        bounds.width = width;
        bounds.height = height;
        
        standBox.offsetX = bounds.offsetX;
        standBox.offsetY = bounds.offsetY + TileMap.TILE_HEIGHT;
        standBox.width = bounds.width;
        standBox.height = bounds.height - TileMap.TILE_HEIGHT;
        
        if (orientation == 1 || orientation == 0) {
            // Orientations 0 and 1 divide the horizontal distance, others the vertical one. For
            // example, x 40 to 136 with steps 8 gives speed 12. A steps value of 0 throws
            // ArithmeticException.
            speed = (byte) (Math.abs(startX - endX) / steps);
            System.out.println("diff " + (Math.abs(startX - endX) / steps));
        } else {
            speed = (byte) (Math.abs(startY - endY) / steps);
            System.out.println("diff vertical " + Math.abs(startY - endY));
        }
        
        // The byte cast wraps quotients above 127, so zero and negative results are raised to 1
        // here.
        if (speed <= 1) speed = 1;
        System.out.println("platformSpeed  :  " + speed);
        touched = false;
    }
}
