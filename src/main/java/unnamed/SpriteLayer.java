package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameEngine;

/**
 * Draws a frame's item by stacking cells from per-layer sheets; it either cuts those sheets into
 * one image per cell ("packed") or draws straight from the sheets.
 */
public final class SpriteLayer implements Drawable
{
    private static int indexOffset = 3;
    private byte layerCount;
    private int frameCount;
    /**
     * Holds one sheet per layer until buildImages runs, and afterwards one image per cell across
     * all layers.
     */
    public SpriteImage[] sprites;
    public Rect16[][] cells;
    public Frame[] frames;
    private Bounds frameRect = new Bounds();
    /**
     * Running cell totals per layer. For example, layers of 3 and 5 cells give {3, 8}, so layer
     * 1's cells start at packed index 3.
     */
    private int[] layerEnds;
    public boolean packed;
    
    /**
     * Starts packed, so the cells get cut as soon as both the sheets and the cell table are
     * present.
     */
    public SpriteLayer(GameEngine engine) {
        new Bounds();
        this.packed = true;
    }
    
    /** Cuts every cell out of its layer's sheet into a separate image; the first cell of each layer stays empty. */
    public final void buildImages(final Rect16[][] cellTable) {
        // Runs only once both the sheets and the cell table exist. If one is missing, the sheets
        // are kept whole.
        if (cellTable == null || this.sprites == null) {
            return;
        }
        if (!this.packed) {
            return;
        }
        int index = 0;
        // The sheets are kept in a local so the field can be replaced by the per-cell array.
        final SpriteImage[] sheets = this.sprites;
        this.sprites = null;
        int cellTotal = 0;
        this.layerEnds = new int[this.layerCount];
        for (int i = 0; i < this.layerCount; ++i) {
            cellTotal += this.cells[i].length;
        }
        if (this.sprites == null) {
            this.sprites = new SpriteImage[cellTotal];
        }
        int layerEnd = 0;
        for (int j = 0; j < this.layerCount; ++j) {
            layerEnd += this.cells[j].length;
            this.layerEnds[j] = layerEnd;
            for (int k = 0; k < this.cells[j].length; ++k) {
                // Layer j reads from sheet j, so at least layerCount sheets must be loaded.
                final SpriteImage sheet = sheets[j];
                final int cellIndex = index++;
                final short srcX = this.cells[j][k].left;
                final short srcY = this.cells[j][k].top;
                final short width = this.cells[j][k].width;
                final short height = this.cells[j][k].height;
                boolean emptyCell = false;
                // The first cell of each layer keeps an empty image, and nothing is cut for it.
                if (k == 0) {
                    emptyCell = true;
                }
                this.sprites[cellIndex] = new SpriteImage();
                if (!emptyCell) {
                    int[] pixels = null;
                    final SpriteImage cellImage = this.sprites[cellIndex];
                    // A sheet that has no image leaves its cells empty.
                    if (sheet.image != null) {
                        if (cellImage != null) {
                            Image.createImage(width, height);
                            pixels = new int[width * height];
                            sheet.image.getRGB(pixels, 0, width, srcX, srcY, width, height);
                            // The alpha flag keeps the sheet's transparent pixels in each cut
                            // image.
                            cellImage.image = Image.createRGBImage(pixels, width, height, true);
                            if (cellImage.image != null) {
                                cellImage.width = (short)width;
                                cellImage.height = (short)height;
                            }
                        }
                    }
                }
            }
        }
        // Every sheet must be non-null here; loadImages and loadSingleImage fill all of them.
        for (int l = 0; l < sheets.length; ++l) {
            sheets[l].reset();
            sheets[l] = null;
        }
    }
    
    /**
     * Loads one sheet per path, in layer order, then cuts them if the cell table is already
     * loaded.
     */
    public final void loadImages(final String[] paths) {
        this.sprites = new SpriteImage[paths.length];
        for (int i = 0; i < paths.length; ++i) {
            (this.sprites[i] = new SpriteImage()).load(paths[i]);
        }
        this.buildImages(this.cells);
    }
    
    /**
     * Releases only the images and layer offsets; the cell and frame tables stay until reset.
     */
    public final void clear() {
        for (byte i = 0; this.sprites != null && i < this.sprites.length; ++i) {
            if (this.sprites[i] != null) {
                this.sprites[i].reset();
                this.sprites[i] = null;
            }
        }
        if (this.sprites != null) {
            this.sprites = null;
        }
        this.layerEnds = null;
    }
    
    /**
     * Drops the frame and cell tables but leaves the images alone; clear releases those.
     */
    public final void reset() {
        final int frameCount = this.frameCount;
        if (this.frames != null) {
            for (int i = 0; i < frameCount; ++i) {
                for (short itemCount = this.frames[i].itemCount, item = 0; item < itemCount; ++item) {
                    if (this.frames[i].items[item].parts != null) {
                        this.frames[i].items[item].parts = null;
                    }
                }
                this.frames[i].itemCount = 0;
                if (this.frames[i].items != null) {
                    this.frames[i].items = null;
                }
            }
            this.frames = null;
        }
        if (this.cells != null) {
            for (int j = 0; j < this.cells.length; ++j) {
                if (this.cells[j] != null) {
                    this.cells[j] = null;
                }
            }
            this.cells = null;
        }
        this.frameCount = 0;
        if (this.layerEnds != null) {
            this.layerEnds = null;
        }
    }
    
    /**
     * Ignores index and returns animation 0's height, or 0 when no frames are loaded.
     */
    public final int getFrameHeight(final int index) {
        short height = 0;
        if (this.frameCount > 0) {
            height = this.frames[0].height;
        }
        return height;
    }
    
    /**
     * Ignores index and returns animation 0's width, or 0 when no frames are loaded.
     */
    public final int getFrameWidth(final int index) {
        short width = 0;
        if (this.frameCount > 0) {
            width = this.frames[0].width;
        }
        return width;
    }
    
    /**
     * Takes the sheet from imagePath and the data from dataPath; mode 1 also builds each item's collision
     * rectangle.
     */
    public final void loadSingleImage(final String dataPath, final String imagePath, final int mode) {
        final SpriteLayer spriteLayer = this;
        this.sprites = new SpriteImage[1];
        for (int i = 0; i < spriteLayer.sprites.length; ++i) {
            spriteLayer.sprites[i] = new SpriteImage();
        }
        spriteLayer.sprites[0].load(imagePath);
        spriteLayer.buildImages(spriteLayer.cells);
        this.loadResource(dataPath, mode);
    }
    
    /**
     * Reads the whole layout from the resource in a fixed order, so every field must be read in
     * turn to stay aligned.
     */
    public final void loadResource(final String name, final int n) {
        final InputStream stream = this.getClass().getResourceAsStream(name);
        final DataInputStream dataInputStream = new DataInputStream(stream);
        this.layerCount = DataReader.readByte(dataInputStream);
        this.cells = new Rect16[this.layerCount][];
        for (int i = 0; i < this.layerCount; ++i) {
            // The stored value is a byte length at 8 bytes per cell (four shorts), so 40 gives 5
            // cells.
            final int n2 = DataReader.readShort(dataInputStream) >> 3;
            this.cells[i] = new Rect16[n2];
            final short[] array = new short[4];
            for (int j = 0; j < n2; ++j) {
                for (int k = 0; k < 4; ++k) {
                    final short short1 = DataReader.readShort(dataInputStream);
                    array[k] = short1;
                }
                this.cells[i][j] = new Rect16(); this.cells[i][j].left = array[0]; this.cells[i][j].top = array[1]; this.cells[i][j].width = array[2]; this.cells[i][j].height = array[3];
            }
        }
        final short short2 = DataReader.readShort(dataInputStream);
        this.frameCount = short2;
        this.frames = new Frame[short2];
        for (int l = 0; l < short2; ++l) {
            // Frame header: item count, then the width and height.
            final short short3 = DataReader.readShort(dataInputStream);
            final short short4 = DataReader.readShort(dataInputStream);
            final short short5 = DataReader.readShort(dataInputStream);
            this.frames[l] = new Frame();
            this.frames[l].itemCount = short3;
            this.frames[l].width = short4;
            this.frames[l].height = short5;
            final Sprite[] items = new Sprite[short3];
            this.frames[l].items = items;
            for (int n3 = 0; n3 < short3; ++n3) {
                // Item header: part count, width, height, stepX, stepY.
                final short short6 = DataReader.readShort(dataInputStream);
                final short short7 = DataReader.readShort(dataInputStream);
                final short short8 = DataReader.readShort(dataInputStream);
                final short short9 = DataReader.readShort(dataInputStream);
                final short short10 = DataReader.readShort(dataInputStream);
                this.frames[l].items[n3] = new Sprite();
                this.frames[l].items[n3].hitBox = new Bounds();
                this.frames[l].items[n3].partCount = short6;
                this.frames[l].items[n3].width = short7;
                this.frames[l].items[n3].height = short8;
                this.frames[l].items[n3].stepX = short9;
                this.frames[l].items[n3].stepY = short10;
                final GlyphInfo[] frames = new GlyphInfo[short6];
                this.frames[l].items[n3].parts = frames;
                for (int n4 = 0; n4 < short6; ++n4) {
                    final Sprite sprite = this.frames[l].items[n3];
                    final GlyphInfo charMetrics = new GlyphInfo();
                    // Part record: x and y offset within the item, cell index, flipped flag, layer.
                    charMetrics.x = DataReader.readShort(dataInputStream);
                    charMetrics.y = DataReader.readShort(dataInputStream);
                    charMetrics.cell = DataReader.readShort(dataInputStream);
                    charMetrics.flipped = DataReader.readBoolean(dataInputStream);
                    charMetrics.layer = DataReader.readByte(dataInputStream);
                    sprite.parts[n4] = charMetrics;
                }
                // Mode 1 needs at least two parts per item. Parts at (4,6) and (20,30) give a
                // rectangle at (4,6) sized 16x24.
                if (n == 1) {
                    // The last two entries span the collision rectangle
                    final Sprite sprite2 = this.frames[l].items[n3];
                    sprite2.hitBox.offsetX = sprite2.parts[short6 - 2].x;
                    sprite2.hitBox.offsetY = sprite2.parts[short6 - 2].y;
                    sprite2.hitBox.width = sprite2.parts[short6 - 1].x - this.frames[l].items[n3].hitBox.offsetX;
                    sprite2.hitBox.height = sprite2.parts[short6 - 1].y - this.frames[l].items[n3].hitBox.offsetY;
                }
            }
        }
        try { dataInputStream.close(); } catch (Exception ex) { }
        // Cuts the sheets now if they were loaded before this data.
        this.buildImages(this.cells);
    }
    
    /**
     * b mirrors the item; n is the frame, n2 the item, and n3, n4 the drawing position.
     */
    public final void paint(final Graphics graphics, final boolean b, final int n, final int n2, final int n3, int n4, final int n5) {
        if (this.frames == null) {
            return;
        }
        if (n < 0 || n2 >= this.frames[n].itemCount) {
            return;
        }
        for (short frameCount = this.frames[n].items[n2].partCount, n6 = 0; n6 < frameCount; ++n6) {
            final Sprite sprite = this.frames[n].items[n2];
            final int frameX = sprite.parts[n6].x;
            final int frameY = sprite.parts[n6].y;
            final int spacing = sprite.parts[n6].cell;
            final int kind = sprite.parts[n6].layer;
            final short width = sprite.width;
            final int cellWidth = this.cells[kind][spacing].width;
            final int cellHeight = this.cells[kind][spacing].height;
            int srcY = this.cells[kind][spacing].top;
            final int y = frameY + n4;
            boolean b3 = b;
            int x;
            int srcX;
            if (b) {
                // When mirrored, the offset is measured from the item's right edge. Width 40,
                // offset 5 and cell width 10 place the cell at 25.
                x = n3 + (width - frameX - cellWidth);
                srcX = this.cells[kind][spacing].left;
            }
            else {
                x = frameX + n3;
                srcX = this.cells[kind][spacing].left;
            }
            // A part's own flag flips it against the item's mirroring.
            if (sprite.parts[n6].flipped) {
                b3 = !b;
            }
            int n10 = 0;
            // In packed mode, when kind is above 0, layerEnds from buildImages must exist.
            if (this.packed && kind > 0) {
                n10 = this.layerEnds[kind - 1];
            }
            int n11 = kind;
            // In packed mode each cell is its own image, so the source is (0,0). With ends {3, 8},
            // layer 1's cell 2 is image 5.
            if (this.packed) {
                srcX = 0;
                srcY = 0;
                n11 = spacing + n10;
            }
            if (!b3) {
                Viewport.drawImageRegion(graphics, this.sprites[n11], x, y, srcX, srcY, cellWidth, cellHeight, 0);
            }
            else {
                Viewport.drawImageRegion(graphics, this.sprites[n11], x, y, srcX, srcY, cellWidth, cellHeight, 2);
            }
        }
    }
    
    /**
     * Returns one shared rectangle that each call overwrites. Out-of-range indices return it with
     * its previous values.
     */
    public final Bounds getFrameBounds(final int n, final int n2) {
        if (n < 0 || n >= this.frameCount) {
            return this.frameRect;
        }
        if (n2 >= this.frames[n].itemCount) {
            return this.frameRect;
        }
        if (n < 0 || n2 < 0) {
            return this.frameRect;
        }
        this.frameRect.offsetX = this.frames[n].items[n2].stepX;
        this.frameRect.offsetY = this.frames[n].items[n2].stepY;
        this.frameRect.width = this.frames[n].items[n2].width;
        this.frameRect.height = this.frames[n].items[n2].height;
        return this.frameRect;
    }
    
    /**
     * Compares the third-from-last part of item n2 in frame n with that of item 0 in frame n3.
     * Anchors at x 10 and 6 give 4. Each item needs at least three parts.
     */
    public final Point getDelta(final int n, final int n2, final int n3, final int n4, final boolean b) {
        final Point point = new Point();
        Sprite sprite = this.frames[n].items[n2];
        final int n5 = sprite.partCount - SpriteLayer.indexOffset;
        int n6 = sprite.parts[n5].x;
        final short height = sprite.parts[n5].y;
        final int spacing = sprite.parts[n5].cell;
        final int kind = sprite.parts[n5].layer;
        final int cellWidth = this.cells[kind][spacing].width;
        final short width = sprite.width;
        sprite = this.frames[n3].items[0];
        final int n7 = sprite.partCount - SpriteLayer.indexOffset;
        int n8 = sprite.parts[n7].x;
        final short height2 = sprite.parts[n7].y;
        final int spacing2 = sprite.parts[n7].cell;
        final int kind2 = sprite.parts[n7].layer;
        final int cellWidth2 = this.cells[kind2][spacing2].width;
        final short width2 = sprite.width;
        // Mirroring measures both anchors from their items' right edges.
        if (b) {
            n6 = width - n6 - cellWidth;
            n8 = width2 - n8 - cellWidth2;
        }
        point.posX = n6 - n8;
        point.posY = height - height2;
        return point;
    }
    
    /**
     * Offset of the third-from-last part, so the item needs at least three parts.
     */
    public final Point getPosition(final int n, final int n2) {
        final Point point = new Point();
        final Sprite sprite = this.frames[n].items[n2];
        final int n3 = sprite.partCount - SpriteLayer.indexOffset;
        point.posX = sprite.parts[n3].x;
        point.posY = sprite.parts[n3].y;
        return point;
    }
}
