/*
 * Loads a bitmap font from a stream that starts with "JFNT" and draws single characters from it.
 * parse reads the header and glyph table into glyphEntries and a byte-to-glyph map, then cuts each
 * glyph out of the atlas images into its own image. The glyph image sets are static and shared by
 * every instance. A parse while set 2 is null fills sets 0 and 1 from the two big atlases; a later
 * parse fills set 2 from the small atlas. setColorMode and drawChar pick which set is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameEngine;

public final class BitmapFont extends ResourceReader {
    /**
     * Set true in the constructor, which makes drawChar draw from the cropped per-glyph images
     * instead of clipping an atlas.
     */
    private boolean initialized = false;
    private short lineHeight;
    private short glyphCount;
    private GlyphEntry[] glyphEntries;
    /**
     * Indexed by the unsigned value of a character byte (0 to 255); each entry is an index into
     * glyphEntries.
     */
    private short[] charToGlyph = new short[256];
    private static Image scratchImage;
    private static Image[] atlasImages;
    /**
     * Static, so the sets built by one parse are shared by every font instance.
     */
    private static Image[][] glyphImages;
    /**
     * Index of the image set drawChar uses: 0 and 1 for the two big atlases, 2 for the small one.
     */
    private int colorMode = 0;

    public BitmapFont() {
        clearGlyphs();
        initialized = true;
        // The outer array is created only once, so later instances keep the sets that were already
        // filled.
        if (initialized && glyphImages == null) {
            glyphImages = new Image[3][];
        }
    }

    /**
     * Copies the pixel rectangle into a new image with alpha kept. getRGB throws if the rectangle
     * leaves the source. Callers pass the full atlas height, so the crop stays inside only for
     * glyphs at atlasY 0.
     */
    private static Image cropImage(Image source, int x, int y, int w, int h) {
        Image canvas = Image.createImage(w, h);
        int[] pixels = new int[w * h];
        source.getRGB(pixels, 0, w, x, y, w, h);
        return Image.createRGBImage(pixels, w, h, true);
    }

    /**
     * Resets this font's header values and glyph table and drops the shared scratch image;
     * charToGlyph and the shared glyph images are left as they are.
     */
    public final void clearGlyphs() {
        lineHeight = 0;
        glyphCount = 0;

        if (glyphEntries != null) {
            for (int i = 0; i < glyphEntries.length; i++) {
                glyphEntries[i] = null;
            }
        }
        glyphEntries = null;
        scratchImage = null;
    }

    /**
     * The source is closed after parsing, whatever the result.
     */
    protected final boolean parse() {
        boolean success = parseFont();
        super.close();
        return success;
    }

    private boolean parseFont() {
        clearGlyphs();

        byte[] header = new byte[4];
        read(header, 4);

        // On a wrong magic value the font stays cleared and parse reports false.
        if (!new String(header).equals("JFNT")) {
            return false;
        }

        lineHeight = readShort();
        glyphCount = readShort();

        // Initialize charToGlyph mapping - every character defaults to the last glyph
        short defaultIndex = glyphCount;
        // With glyphCount 0 this default is -1, and any later lookup through the map goes out of
        // range.
        defaultIndex--;
        for (int i = 0; i < charToGlyph.length; i++) {
            charToGlyph[i] = defaultIndex;
        }

        glyphEntries = new GlyphEntry[glyphCount];

        // Read glyph entries
        for (short i = 0; i < glyphCount; i++) {
            glyphEntries[i] = new GlyphEntry(this);
            glyphEntries[i].charCode = readByte();
            GlyphEntry.setAtlasX(glyphEntries[i], readShort());
            GlyphEntry.setAtlasY(glyphEntries[i], readShort());
            GlyphEntry.setAtlasWidth(glyphEntries[i], readShort());

            // If two entries share a character code, the later one wins.
            charToGlyph[glyphEntries[i].charCode & 255] = i;
        }

        // Atlases are loaded only when absent. A load failure is swallowed and leaves null slots,
        // which makes the crops below throw.
        if (atlasImages == null) {
            try {
                atlasImages = new Image[3];
                atlasImages[0] = Image.createImage(GameResources.PNG_FONT_BIG_WHITE);
                atlasImages[1] = Image.createImage(GameResources.PNG_FONT_BIG_RED);
                atlasImages[2] = Image.createImage(GameResources.PNG_FONT_SMALL_WHITE);
            } catch (Exception e) {
            }
        }

        if (initialized) {
            // A null set 2 marks the first font: it fills sets 0 and 1. Otherwise only set 2 is
            // rebuilt.
            if (glyphImages[2] == null) {
                glyphImages[0] = new Image[glyphCount];
                glyphImages[1] = new Image[glyphCount];
            } else {
                glyphImages[2] = new Image[glyphCount];
            }

            for (short i = 0; i < glyphCount; i++) {
                if (glyphImages[2] == null) {
                    glyphImages[0][i] = cropImage(atlasImages[0],
                            GlyphEntry.getAtlasX(glyphEntries[i]),
                            GlyphEntry.getAtlasY(glyphEntries[i]),
                            GlyphEntry.getAtlasWidth(glyphEntries[i]),
                            atlasImages[0].getHeight());

                    glyphImages[1][i] = cropImage(atlasImages[1],
                            GlyphEntry.getAtlasX(glyphEntries[i]),
                            GlyphEntry.getAtlasY(glyphEntries[i]),
                            GlyphEntry.getAtlasWidth(glyphEntries[i]),
                            atlasImages[1].getHeight());
                } else {
                    glyphImages[2][i] = cropImage(atlasImages[2],
                            GlyphEntry.getAtlasX(glyphEntries[i]),
                            GlyphEntry.getAtlasY(glyphEntries[i]),
                            GlyphEntry.getAtlasWidth(glyphEntries[i]),
                            atlasImages[2].getHeight());
                }
            }

            // After the first font, set 2 gets an empty array so the next parse takes the
            // small-atlas branch.
            if (glyphImages[2] == null) {
                glyphImages[2] = new Image[glyphCount];
            }

            // The atlases are released once cropped; the next parse loads them again.
            atlasImages = null;
            scratchImage = null;
        }
        return true;
    }

    /**
     * Returns the glyph's atlas width. A byte with no entry of its own uses the last glyph's
     * width.
     */
    public final short getCharAdvance(byte character) {
        short glyphIndex = charToGlyph[character & 255];
        return GlyphEntry.getAtlasWidth(glyphEntries[glyphIndex]);
    }

    public final short getLineHeight() {
        return lineHeight;
    }

    /**
     * Only -16777216 and -1 select set 0, and any other color selects set 1. Font slot 1 forces set 2.
     */
    public final void setColorMode(int colorValue) {
        if (GameEngine.textStyle.fontSlot == 0 || GameEngine.textStyle.fontSlot == 1) {
            if (colorValue != -16777216 && colorValue != -1) {
                colorMode = 1;
            } else {
                colorMode = 0;
            }
        }
        if (initialized && GameEngine.textStyle.fontSlot == 1) {
            colorMode = 2;
        }
    }

    /**
     * Looks up the glyph the same way getCharAdvance does. Anchor 20 is Graphics.TOP |
     * Graphics.LEFT. In the clipping branch the atlas is shifted so the glyph lands at x,y, the
     * clip keeps only that glyph, and the clip is then reset to the full screen.
     */
    public final void drawChar(Graphics g, byte character, int x, int y, ObjectState style) {
        GlyphEntry glyph = glyphEntries[charToGlyph[character & 255]];

        if (!initialized) {
            if (style.fontSlot == 0) {
                g.clipRect(x, y, GlyphEntry.getAtlasWidth(glyph), lineHeight);
                g.drawImage(atlasImages[colorMode],
                        x - GlyphEntry.getAtlasX(glyph),
                        y - GlyphEntry.getAtlasY(glyph),
                        20);
                g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            } else {
                g.clipRect(x, y, GlyphEntry.getAtlasWidth(glyph), lineHeight);
                g.drawImage(null,
                        x - GlyphEntry.getAtlasX(glyph),
                        y - GlyphEntry.getAtlasY(glyph),
                        20);
                g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            }
        } else {
            // Font slot 1 switches to set 2, and colorMode stays there for later calls.
            if (style.fontSlot == 1) {
                colorMode = 2;
            }
            g.drawImage(glyphImages[colorMode][charToGlyph[character & 255]], x, y, 20);
        }
    }
}
