/*
 * Mutable integer x and y pair that starts at the origin and returns there on reset.
 */
package unnamed;

public final class Point {
    public int posX;
    public int posY;

    public Point() {
        reset();
    }

    public final void reset() {
        posY = 0;
        posX = 0;
    }
}
