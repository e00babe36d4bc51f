/*
 * Draws into a fixed-size screen area given at construction. The fill and box methods set the
 * colour and reset the clip to the full viewport before drawing. The static region method copies
 * part of a SpriteImage to the screen without touching the clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Viewport {
    private int width;
    private int height;

    public Viewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void fillViewport(Graphics graphics, int color) {
        graphics.setColor(color);
        // Setting the clip here replaces any clip the caller had set, so this method, and drawBox
        // as well, can always draw anywhere inside the viewport.
        graphics.setClip(0, 0, this.width, this.height);
        graphics.fillRect(0, 0, this.width, this.height);
    }

    public final void drawBox(Graphics graphics, int x, int y, int boxWidth, int boxHeight, int color, boolean filled) {
        graphics.setColor(color);
        graphics.setClip(0, 0, this.width, this.height);
        if (filled) {
            graphics.fillRect(x, y, boxWidth, boxHeight);
        } else {
            graphics.drawRect(x, y, boxWidth, boxHeight);
        }

    }

    public static void drawImageRegion(Graphics graphics, SpriteImage sprite, int screenX, int screenY, int imgX, int imgY, int regionWidth, int regionHeight, int transform) {
        try {
            // The anchor 20 is Graphics.TOP (16) plus Graphics.LEFT (4), so screenX and screenY
            // give the top-left corner of the drawn region. Any exception, such as a region that
            // falls outside the image, is caught here and printed, and nothing is drawn.
            graphics.drawRegion(sprite.image, imgX, imgY, regionWidth, regionHeight, transform, screenX, screenY, 20);
        } catch (Exception e) {
            System.out.println("imgX : " + imgX + " imgY: " + imgY + "  screenX  : " + screenX + "  screenY: " + screenY);
        }

    }
}
