/*
 * Loads sprite animation data from a resource and draws it from image sheets. loadResource reads
 * per-layer cell rectangles and a tree of animations, items and parts into cells and frames.
 * loadImages or loadSingleImage put one sheet per layer into sprites. With packed set, which the
 * constructor does, buildImages replaces those sheets with one image per cell and records
 * layerEnds, and paint then picks images by cell instead of by layer. getFrameBounds, getDelta and
 * getPosition read item sizes and anchor parts for placement; clear releases images and reset
 * releases the parsed data, so a full unload needs both.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameEngine;

public final class SpriteLayer implements Drawable
{
    /**
     * Index of the anchor part, counted back from the end of an item's parts, used by getDelta and
     * getPosition; with 5 parts the anchor is part 2.
     */
    private static int anchorFromEnd = 3;
    /**
     * Number of layers read from the resource; it sizes cells and layerEnds and sets how many
     * sheets buildImages reads.
     */
    private byte layerCount;
    /**
     * Animation count from the resource; reset sets it to 0, which makes the size getters and
     * getFrameBounds treat the layer as empty.
     */
    private int frameCount;
    /**
     * Sheets as loaded, one per layer; after buildImages runs, one image per cell across all
     * layers, in layer order.
     */
    public SpriteImage[] sprites;
    /**
     * Source rectangles, indexed by layer, then by cell.
     */
    public Rect16[][] cells;
    /**
     * Animations; each holds items, and each item holds parts that point into cells.
     */
    public Frame[] frames;
    /**
     * Shared result of getFrameBounds, overwritten by each valid call.
     */
    private Bounds frameRect = new Bounds();
    /**
     * Running cell totals per layer: entry j counts the cells in layers 0 to j, so the first image
     * of layer j sits at layerEnds[j-1].
     */
    private int[] layerEnds;
    /**
     * When true, buildImages cuts the sheets and paint draws whole per-cell images; when false,
     * paint draws regions of the layer's sheet.
     */
    public boolean packed;
    
    /**
     * engine is not used.
     */
    public SpriteLayer(GameEngine engine) {
        this.packed = true;
    }
    
    /** Cuts every cell out of its layer's sheet into a separate image; the first cell of each layer stays empty. */
    public final void buildImages(final Rect16[][] cellTable) {
        // cellTable is only checked for null; the cutting itself reads this.cells. Without cells
        // or loaded sheets nothing happens, so the loaders can call this before the data is in
        // place.
        if (cellTable == null || this.sprites == null) {
            return;
        }
        if (!this.packed) {
            return;
        }
        // index walks every cell of every layer in order and gives its slot in the new sprites
        // array.
        int index = 0;
        // The sheets are kept locally while sprites is replaced; sheets[j] must exist for each
        // layer j.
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
        // Example: layers of 3 and 5 cells give a sprites array of 8 and layerEnds {3, 8}, so cell
        // 2 of layer 1 lands in slot 5.
        int layerEnd = 0;
        for (int j = 0; j < this.layerCount; ++j) {
            layerEnd += this.cells[j].length;
            this.layerEnds[j] = layerEnd;
            for (int k = 0; k < this.cells[j].length; ++k) {
                final SpriteImage sheet = sheets[j];
                final int cellIndex = index++;
                final short srcX = this.cells[j][k].left;
                final short srcY = this.cells[j][k].top;
                final short width = this.cells[j][k].width;
                final short height = this.cells[j][k].height;
                boolean emptyCell = false;
                // Cell 0 of each layer gets an image object, but no pixels are copied into it.
                if (k == 0) {
                    emptyCell = true;
                }
                this.sprites[cellIndex] = new SpriteImage();
                if (!emptyCell) {
                    int[] pixels = null;
                    final SpriteImage cellImage = this.sprites[cellIndex];
                    if (sheet.image != null) {
                        if (cellImage != null) {
                            Image.createImage(width, height);
                            // The cell's pixels are read from the sheet with a scanline of width
                            // and turned into an image that keeps alpha; width and height are set
                            // only when an image came back.
                            pixels = new int[width * height];
                            sheet.image.getRGB(pixels, 0, width, srcX, srcY, width, height);
                            cellImage.image = Image.createRGBImage(pixels, width, height, true);
                            if (cellImage.image != null) {
                                cellImage.width = width;
                                cellImage.height = height;
                            }
                        }
                    }
                }
            }
        }
        // Once every cell is copied, the sheets are reset and dropped; each entry of sheets must
        // be non-null here.
        for (int l = 0; l < sheets.length; ++l) {
            sheets[l].reset();
            sheets[l] = null;
        }
    }
    
    /**
     * Sheet i serves layer i in buildImages and paint. The cut into per-cell images happens here
     * only if cells are already loaded; otherwise it happens in the closing buildImages call of
     * loadResource.
     */
    public final void loadImages(final String[] paths) {
        this.sprites = new SpriteImage[paths.length];
        for (int i = 0; i < paths.length; ++i) {
            (this.sprites[i] = new SpriteImage()).load(paths[i]);
        }
        this.buildImages(this.cells);
    }
    
    /**
     * Releases images and layerEnds but keeps cells and frames, so the parsed data survives and
     * images can be loaded again.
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
     * Drops frames, items, parts, cells and layerEnds and zeroes frameCount; sprites are left for
     * clear.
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
        this.sprites = new SpriteImage[1];
        for (int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i] = new SpriteImage();
        }
        this.sprites[0].load(imagePath);
        // If cells is still null this returns at once, and the cut happens at the end of
        // loadResource.
        this.buildImages(this.cells);
        this.loadResource(dataPath, mode);
    }
    
    /**
     * Reads the whole layout from the named resource: a layer count byte, then one cell block per
     * layer, then the animations.
     */
    public final void loadResource(final String name, final int mode) {
        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(name));
        this.layerCount = DataReader.readByte(dataInputStream);
        this.cells = new Rect16[this.layerCount][];
        for (int i = 0; i < this.layerCount; ++i) {
            // The short is the block's byte length at 8 bytes per cell (four shorts each), so 40
            // gives 5 cells.
            final int cellCount = DataReader.readShort(dataInputStream) >> 3;
            this.cells[i] = new Rect16[cellCount];
            final short[] values = new short[4];
            for (int j = 0; j < cellCount; ++j) {
                for (int k = 0; k < 4; ++k) {
                    values[k] = DataReader.readShort(dataInputStream);
                }
                this.cells[i][j] = new Rect16(); this.cells[i][j].left = values[0]; this.cells[i][j].top = values[1]; this.cells[i][j].width = values[2]; this.cells[i][j].height = values[3];
            }
        }
        // Animations follow all the layers; their count also becomes frameCount.
        final short animationCount = DataReader.readShort(dataInputStream);
        this.frameCount = animationCount;
        this.frames = new Frame[animationCount];
        for (int l = 0; l < animationCount; ++l) {
            // Frame header: item count, then the width and height.
            final short itemCount = DataReader.readShort(dataInputStream);
            final short animWidth = DataReader.readShort(dataInputStream);
            final short animHeight = DataReader.readShort(dataInputStream);
            this.frames[l] = new Frame();
            this.frames[l].itemCount = itemCount;
            this.frames[l].width = animWidth;
            this.frames[l].height = animHeight;
            this.frames[l].items = new Sprite[itemCount];
            for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                // Item header: part count, width, height, stepX, stepY.
                final short partCount = DataReader.readShort(dataInputStream);
                final short itemWidth = DataReader.readShort(dataInputStream);
                final short itemHeight = DataReader.readShort(dataInputStream);
                final short stepX = DataReader.readShort(dataInputStream);
                final short stepY = DataReader.readShort(dataInputStream);
                this.frames[l].items[itemIndex] = new Sprite();
                this.frames[l].items[itemIndex].hitBox = new Bounds();
                this.frames[l].items[itemIndex].partCount = partCount;
                this.frames[l].items[itemIndex].width = itemWidth;
                this.frames[l].items[itemIndex].height = itemHeight;
                this.frames[l].items[itemIndex].stepX = stepX;
                this.frames[l].items[itemIndex].stepY = stepY;
                this.frames[l].items[itemIndex].parts = new GlyphInfo[partCount];
                for (int partIndex = 0; partIndex < partCount; ++partIndex) {
                    final Sprite sprite = this.frames[l].items[itemIndex];
                    final GlyphInfo part = new GlyphInfo();
                    // Part record: x and y offset within the item, cell index, flipped flag, layer.
                    part.x = DataReader.readShort(dataInputStream);
                    part.y = DataReader.readShort(dataInputStream);
                    part.cell = DataReader.readShort(dataInputStream);
                    part.flipped = DataReader.readBoolean(dataInputStream);
                    part.layer = DataReader.readByte(dataInputStream);
                    sprite.parts[partIndex] = part;
                }
                // In mode 1 each item needs at least two parts. Example: last two parts at (4, 2)
                // and (20, 30) give a hit box at (4, 2) of 16 by 28.
                if (mode == 1) {
                    // The last two entries span the collision rectangle
                    final Sprite sprite = this.frames[l].items[itemIndex];
                    sprite.hitBox.offsetX = sprite.parts[partCount - 2].x;
                    sprite.hitBox.offsetY = sprite.parts[partCount - 2].y;
                    sprite.hitBox.width = sprite.parts[partCount - 1].x - this.frames[l].items[itemIndex].hitBox.offsetX;
                    sprite.hitBox.height = sprite.parts[partCount - 1].y - this.frames[l].items[itemIndex].hitBox.offsetY;
                }
            }
        }
        // Errors while closing are ignored.
        try { dataInputStream.close(); } catch (Exception ex) { }
        // Cuts the sheets into per-cell images now that cells exist, if the sheets were loaded
        // first.
        this.buildImages(this.cells);
    }
    
    /**
     * mirrored flips the item; animation and itemIndex pick it, and drawX, drawY is the drawing
     * position. ignored is not used.
     */
    public final void paint(final Graphics graphics, final boolean mirrored, final int animation, final int itemIndex, final int drawX, int drawY, final int ignored) {
        if (this.frames == null) {
            return;
        }
        // Only a negative animation or an itemIndex past the item count is rejected here;
        // animation must stay below frameCount and itemIndex must not be negative.
        if (animation < 0 || itemIndex >= this.frames[animation].itemCount) {
            return;
        }
        for (short partCount = this.frames[animation].items[itemIndex].partCount, part = 0; part < partCount; ++part) {
            final Sprite sprite = this.frames[animation].items[itemIndex];
            final int partX = sprite.parts[part].x;
            final int partY = sprite.parts[part].y;
            final int cell = sprite.parts[part].cell;
            final int layer = sprite.parts[part].layer;
            final short width = sprite.width;
            final int cellWidth = this.cells[layer][cell].width;
            final int cellHeight = this.cells[layer][cell].height;
            int srcY = this.cells[layer][cell].top;
            final int y = partY + drawY;
            boolean flip = mirrored;
            int x;
            int srcX;
            // Mirroring reflects the part inside the item width: item width 40, part x 5 and cell
            // width 10 put it at drawX + 25.
            if (mirrored) {
                x = drawX + (width - partX - cellWidth);
                srcX = this.cells[layer][cell].left;
            }
            else {
                x = partX + drawX;
                srcX = this.cells[layer][cell].left;
            }
            // A flipped part inverts the item's mirroring, so inside a mirrored item it is drawn
            // unflipped.
            if (sprite.parts[part].flipped) {
                flip = !mirrored;
            }
            int layerStart = 0;
            // In packed mode, when layer is above 0, layerEnds from buildImages must exist.
            if (this.packed && layer > 0) {
                layerStart = this.layerEnds[layer - 1];
            }
            int imageIndex = layer;
            // A packed image holds one cell, so the source is its origin and the index is the
            // cell's slot after all earlier layers; otherwise the layer's sheet is drawn with the
            // cell's own rectangle.
            if (this.packed) {
                srcX = 0;
                srcY = 0;
                imageIndex = cell + layerStart;
            }
            // Transform 2 is passed for flipped drawing, 0 otherwise.
            if (!flip) {
                Viewport.drawImageRegion(graphics, this.sprites[imageIndex], x, y, srcX, srcY, cellWidth, cellHeight, 0);
            }
            else {
                Viewport.drawImageRegion(graphics, this.sprites[imageIndex], x, y, srcX, srcY, cellWidth, cellHeight, 2);
            }
        }
    }
    
    /**
     * Returns the shared frameRect holding the item's step as offset and its size. On bad indices
     * it comes back unchanged from the last valid call, so callers should copy it before calling
     * again.
     */
    public final Bounds getFrameBounds(final int animation, final int itemIndex) {
        if (animation < 0 || animation >= this.frameCount) {
            return this.frameRect;
        }
        if (itemIndex >= this.frames[animation].itemCount) {
            return this.frameRect;
        }
        if (animation < 0 || itemIndex < 0) {
            return this.frameRect;
        }
        this.frameRect.offsetX = this.frames[animation].items[itemIndex].stepX;
        this.frameRect.offsetY = this.frames[animation].items[itemIndex].stepY;
        this.frameRect.width = this.frames[animation].items[itemIndex].width;
        this.frameRect.height = this.frames[animation].items[itemIndex].height;
        return this.frameRect;
    }
    
    /**
     * Compares the third-from-last part of item itemIndex in animation with that of item 0 in
     * targetAnimation. ignored is not used.
     * Anchors at x 10 and 6 give 4. Each item needs at least three parts.
     */
    public final Point getDelta(final int animation, final int itemIndex, final int targetAnimation, final int ignored, final boolean mirrored) {
        // Mirroring reflects each anchor inside its own item width before subtracting: with width
        // 40 and cell width 8, x 10 and 6 become 22 and 26, giving -4. y is never mirrored.
        final Point point = new Point();
        Sprite sprite = this.frames[animation].items[itemIndex];
        final int anchor = sprite.partCount - SpriteLayer.anchorFromEnd;
        int anchorX = sprite.parts[anchor].x;
        final short anchorY = sprite.parts[anchor].y;
        final int cell = sprite.parts[anchor].cell;
        final int layer = sprite.parts[anchor].layer;
        final int cellWidth = this.cells[layer][cell].width;
        final short itemWidth = sprite.width;
        sprite = this.frames[targetAnimation].items[0];
        final int targetAnchor = sprite.partCount - SpriteLayer.anchorFromEnd;
        int targetX = sprite.parts[targetAnchor].x;
        final short targetY = sprite.parts[targetAnchor].y;
        final int targetCell = sprite.parts[targetAnchor].cell;
        final int targetLayer = sprite.parts[targetAnchor].layer;
        final int targetCellWidth = this.cells[targetLayer][targetCell].width;
        final short targetWidth = sprite.width;
        if (mirrored) {
            anchorX = itemWidth - anchorX - cellWidth;
            targetX = targetWidth - targetX - targetCellWidth;
        }
        point.posX = anchorX - targetX;
        point.posY = anchorY - targetY;
        return point;
    }
    
    /**
     * Returns the anchor part's offset, unmirrored, in a new Point; the item needs at least three
     * parts.
     */
    public final Point getPosition(final int animation, final int itemIndex) {
        final Point point = new Point();
        final Sprite sprite = this.frames[animation].items[itemIndex];
        final int anchor = sprite.partCount - SpriteLayer.anchorFromEnd;
        point.posX = sprite.parts[anchor].x;
        point.posY = sprite.parts[anchor].y;
        return point;
    }
}
