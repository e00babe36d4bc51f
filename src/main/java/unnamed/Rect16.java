/*
 * Holds a rectangle's left, top, width and height as shorts.
 */
package unnamed;

public final class Rect16 {
    short left;
    short top;
    short width;
    short height;
}
