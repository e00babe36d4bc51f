/*
 * Wraps an LCDUI Image and caches its width and height as shorts. load replaces whatever image was
 * held before and returns whether a new image was read from the given resource path.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteImage {
    public Image image;
    public short width;
    public short height;

    public SpriteImage() {
        reset();
    }

    public final void reset() {
        this.image = null;
        this.width = 0;
        this.height = 0;
    }

    public final boolean load(String path) {
        // Resetting first means a failed load leaves image null and both sizes at zero, instead of
        // keeping the previous image.
        this.reset();

        try {
            this.image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println("i'm here " + path);
        }

        // image stays null whenever createImage threw, so this null test alone decides whether
        // load returns true or false.
        if (this.image != null) {
            this.width = (short)this.image.getWidth();
            this.height = (short)this.image.getHeight();
            return true;
        } else {
            return false;
        }
    }
}
