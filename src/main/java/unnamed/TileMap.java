/*
 * Holds one tile map in static state and answers drawing and collision queries on it. loadMap
 * fills two row-major grids from a resource: tileIds picks the sheet tile that drawTiles draws,
 * and cellData packs collision flags in its low byte and a tile kind in its high byte, which
 * lowByte and highByte split. sweepCollide and probeFlags read cellData and report through their
 * return value plus the static hitKind, contactA, contactB and blockRect. The constructor must run
 * before sweepCollide, since it allocates those rectangles, and unload drops them along with the
 * grids.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import main.GameEngine;

public final class TileMap
{
    /**
     * Side bits of a cell's low byte; sweepCollide ORs the ones it hits into its result.
     */
    public static int FLAG_NONE = 0;
    public static int FLAG_TOP = 1;
    public static int FLAG_RIGHT = 2;
    public static int FLAG_BOTTOM = 4;
    public static int FLAG_LEFT = 8;
    /**
     * A low byte that is not below this value is never treated as collision flags.
     */
    private static int SOLID_LIMIT = 16;
    /**
     * Tile size in pixels, used to turn pixel positions into grid indices and back.
     */
    public static int TILE_WIDTH = 16;
    public static int TILE_HEIGHT = 16;
    /**
     * Map size in pixels; every collision lookup checks against it before reading cellData.
     */
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Grid of sheet tiles, rows first; 0 draws nothing and n draws sheet tile n - 1.
     */
    private static short[][] tileIds;
    static short[][] cellData;
    /**
     * Grid size of the loaded map; drawTiles clips to it.
     */
    private int columns;
    private int rows;
    /**
     * Kind taken from the high byte of the tile that sweepCollide matched, or 0 if none matched.
     */
    public static byte hitKind;
    /**
     * Pixel origin of the tile where a horizontal scan found a side flag; sweepCollide zeroes it
     * first.
     */
    public static Bounds contactA;
    /**
     * Pixel origin of the tile where a vertical scan found a side flag. It is not cleared between
     * calls, so it keeps its old value when neither vertical flag is hit.
     */
    public static Bounds contactB;
    /**
     * One-tile rectangle of the tile that set hitKind.
     */
    static Bounds blockRect;
    
    /**
     * engine is not used; the rectangles are static and shared by all instances.
     */
    public TileMap(final GameEngine engine) {
        TileMap.contactA = new Bounds();
        TileMap.contactB = new Bounds();
        TileMap.blockRect = new Bounds();
    }
    
    /**
     * Format: columns and rows as shorts, an int that is skipped, then rows times columns shorts
     * of tile ids followed by as many of cell data, each filled left to right and wrapping to the
     * next row. A 20 by 15 map is 320 by 240 pixels.
     */
    public final void loadMap(final String name) {
        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(name));
        this.columns = DataReader.readShort(dataInputStream);
        this.rows = DataReader.readShort(dataInputStream);
        DataReader.readInt(dataInputStream);
        TileMap.mapWidth = this.columns * TileMap.TILE_WIDTH;
        TileMap.mapHeight = this.rows * TileMap.TILE_HEIGHT;
        TileMap.tileIds = new short[this.rows][this.columns];
        TileMap.cellData = new short[this.rows][this.columns];
        final int cellCount = this.rows * this.columns;
        int tileRow = 0;
        int tileCol = 0;
        for (int i = 0; i < cellCount; ++i) {
            TileMap.tileIds[tileRow][tileCol] = DataReader.readShort(dataInputStream);
            if (++tileCol >= this.columns) {
                ++tileRow;
                tileCol = 0;
            }
        }
        int dataRow = 0;
        int dataCol = 0;
        for (int j = 0; j < cellCount; ++j) {
            TileMap.cellData[dataRow][dataCol] = DataReader.readShort(dataInputStream);
            if (++dataCol >= this.columns) {
                ++dataRow;
                dataCol = 0;
            }
        }
        try { dataInputStream.close(); } catch (Exception ex) { }
    }
    
    public static void unload() {
        TileMap.tileIds = null;
        TileMap.cellData = null;
        TileMap.contactA = null;
        TileMap.contactB = null;
        TileMap.blockRect = null;
    }
    
    public final void drawTiles(final Graphics graphics) {
        // A negative view coordinate is treated as 0 with no shift, which pins the map to the
        // screen edge.
        int viewX = GameEngine.viewX;
        int viewY = GameEngine.viewY;
        int offsetX;
        if (viewX < 0) {
            offsetX = 0;
            viewX = 0;
        }
        else {
            offsetX = -viewX;
        }
        int offsetY;
        if (viewY < 0) {
            offsetY = 0;
            viewY = 0;
        }
        else {
            offsetY = -viewY;
        }
        // The range is the visible area plus one tile on each side: viewX 100 and screen width 240
        // give columns 5 to 22, clipped to the map.
        int startCol = Math.abs(viewX) / TileMap.TILE_WIDTH - 1;
        int startRow = Math.abs(viewY) / TileMap.TILE_HEIGHT - 1;
        final int endCol = (Math.abs(viewX) + GameEngine.screenWidth) / TileMap.TILE_WIDTH + 1;
        final int endRow = (Math.abs(viewY) + GameEngine.screenHeight) / TileMap.TILE_HEIGHT + 1;
        if (startCol < 0) {
            startCol = 0;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        // Tile n - 1 sits at column (n - 1) % tilesPerRow and row (n - 1) / tilesPerRow of the
        // sheet; with a 128 pixel wide sheet, id 11 is read from (32, 16).
        final int tilesPerRow = GameScreen3.tileSheet.width / TileMap.TILE_WIDTH;
        for (int i = startCol; i <= endCol && i < this.columns; ++i) {
            for (int j = startRow; j <= endRow && j < this.rows; ++j) {
                final int tile = TileMap.tileIds[j][i] - 1;
                if (tile >= 0) {
                    Viewport.drawImageRegion(graphics, GameScreen3.tileSheet, i * TileMap.TILE_WIDTH + offsetX, j * TileMap.TILE_HEIGHT + offsetY, tile % tilesPerRow * TileMap.TILE_WIDTH, tile / tilesPerRow * TileMap.TILE_WIDTH, TileMap.TILE_WIDTH, TileMap.TILE_HEIGHT, 0);
                }
            }
        }
    }
    
    /** Scans the tiles swept by the move on each side and returns the collision flags hit. */
    public static byte sweepCollide(final Bounds box, final Bounds move, final int mode) {
        byte result = 0;
        short cell = 0;
        // Only contactA and hitKind are reset here; contactB and blockRect keep their earlier
        // values until a hit overwrites them.
        TileMap.contactA.offsetX = 0;
        TileMap.contactA.offsetY = 0;
        TileMap.hitKind = 0;
        // box is the current rectangle; move gives the shift in offsetX and offsetY and the size
        // in width and height. The left scan runs from the box's left column down to the column
        // reached by the moved edge: box x 40 and width 16 with move x -10 and width 16 scan
        // columns 2 and 1, while the right scan gets 3 to 2 and covers nothing.
        final int leftFirstCol = (short)(box.offsetX / TileMap.TILE_WIDTH);
        final int leftLastCol = (short)((box.offsetX + box.width + move.offsetX - move.width) / TileMap.TILE_WIDTH);
        final int leftTopRow = (short)((box.offsetY + move.offsetY) / TileMap.TILE_HEIGHT);
        final int leftBottomRow = (short)((box.offsetY + move.offsetY + move.height - 1) / TileMap.TILE_HEIGHT);
        int leftHit = 0;
        int leftKindHit = 0;
        for (int i = leftFirstCol; i >= leftLastCol; --i) {
            for (int j = leftTopRow; j <= leftBottomRow; ++j) {
                cell = 0;
                // Tiles outside the map read as 0: no flags and no kind.
                if (i < TileMap.mapWidth / TileMap.TILE_WIDTH && j < TileMap.mapHeight / TileMap.TILE_HEIGHT && i >= 0 && j >= 0) {
                    cell = TileMap.cellData[j][i];
                }
                final byte leftFlags = lowByte(cell);
                // Only the first flagged tile in scan order sets the contact; later ones leave the
                // flag set and change nothing.
                if (leftFlags < TileMap.SOLID_LIMIT && leftHit == 0 && (leftFlags & TileMap.FLAG_LEFT) == TileMap.FLAG_LEFT) {
                    result |= (byte)TileMap.FLAG_LEFT;
                    TileMap.contactA.offsetX = i * TileMap.TILE_WIDTH;
                    TileMap.contactA.offsetY = j * TileMap.TILE_HEIGHT;
                    leftHit = 1;
                }
                // Mode 2 accepts kind 1 and mode 3 accepts kinds 2 or 3; other modes never set
                // hitKind. Once a scan sets it, every later scan skips this test, so the first
                // match across the four scans wins.
                if (leftKindHit == 0 && TileMap.hitKind == 0 && highByte(cell) > 0) {
                    final byte leftKind = highByte(cell);
                    if ((mode == 2 && leftKind == 1) || (mode == 3 && (leftKind == 2 || leftKind == 3))) {
                        TileMap.hitKind = leftKind;
                    }
                    if (TileMap.hitKind > 0) {
                        TileMap.blockRect.offsetX = i * TileMap.TILE_WIDTH;
                        TileMap.blockRect.offsetY = j * TileMap.TILE_HEIGHT;
                        TileMap.blockRect.width = TileMap.TILE_WIDTH;
                        TileMap.blockRect.height = TileMap.TILE_HEIGHT;
                        leftKindHit = 1;
                    }
                }
                // The break ends only the current column's rows; the outer loop keeps going but
                // records nothing more.
                if (leftHit != 0 && leftKindHit != 0) {
                    break;
                }
            }
        }
        // Matches the left scan in reverse, from the box's right column up to the column reached
        // by the moved right edge.
        final int rightFirstCol = (short)((box.offsetX + box.width) / TileMap.TILE_WIDTH);
        final int rightLastCol = (short)((box.offsetX + move.offsetX + move.width) / TileMap.TILE_WIDTH);
        final int rightTopRow = (short)((box.offsetY + move.offsetY) / TileMap.TILE_HEIGHT);
        final int rightBottomRow = (short)((box.offsetY + move.offsetY + move.height - 1) / TileMap.TILE_HEIGHT);
        int rightHit = 0;
        int rightKindHit = 0;
        for (int k = rightFirstCol; k <= rightLastCol; ++k) {
            for (int l = rightTopRow; l <= rightBottomRow; ++l) {
                cell = 0;
                if (k < TileMap.mapWidth / TileMap.TILE_WIDTH && l < TileMap.mapHeight / TileMap.TILE_HEIGHT && k >= 0 && l >= 0) {
                    cell = TileMap.cellData[l][k];
                }
                final byte rightFlags = lowByte(cell);
                if (rightFlags < TileMap.SOLID_LIMIT && rightHit == 0 && (rightFlags & TileMap.FLAG_RIGHT) == TileMap.FLAG_RIGHT) {
                    result |= (byte)TileMap.FLAG_RIGHT;
                    TileMap.contactA.offsetX = k * TileMap.TILE_WIDTH;
                    TileMap.contactA.offsetY = l * TileMap.TILE_HEIGHT;
                    rightHit = 1;
                }
                if (rightKindHit == 0 && TileMap.hitKind == 0 && highByte(cell) > 0) {
                    final byte rightKind = highByte(cell);
                    if ((mode == 2 && rightKind == 1) || (mode == 3 && (rightKind == 2 || rightKind == 3))) {
                        TileMap.hitKind = rightKind;
                    }
                    if (TileMap.hitKind > 0) {
                        TileMap.blockRect.offsetX = k * TileMap.TILE_WIDTH;
                        TileMap.blockRect.offsetY = l * TileMap.TILE_HEIGHT;
                        TileMap.blockRect.width = TileMap.TILE_WIDTH;
                        TileMap.blockRect.height = TileMap.TILE_HEIGHT;
                        rightKindHit = 1;
                    }
                }
                if (rightHit != 0 && rightKindHit != 0) {
                    break;
                }
            }
        }
        // Tests FLAG_BOTTOM on rows from the box's top row down in index to the row reached by
        // offsetY: box y 80 with offsetY -20 gives rows 5, 4 and 3, and a downward shift gives
        // none.
        final int bottomFirstCol = (short)(box.offsetX / TileMap.TILE_WIDTH);
        final int bottomLastCol = (short)((box.offsetX + move.offsetX + move.width) / TileMap.TILE_WIDTH);
        final short bottomStartRow = (short)(box.offsetY / TileMap.TILE_HEIGHT);
        final short bottomEndRow = (short)((box.offsetY + move.offsetY) / TileMap.TILE_HEIGHT);
        int bottomHit = 0;
        int bottomKindHit = 0;
        for (int row = bottomStartRow; row >= bottomEndRow; --row) {
            for (int col = bottomFirstCol; col <= bottomLastCol; ++col) {
                cell = 0;
                if (col < TileMap.mapWidth / TileMap.TILE_WIDTH && row < TileMap.mapHeight / TileMap.TILE_HEIGHT && col >= 0 && row >= 0) {
                    cell = TileMap.cellData[row][col];
                }
                final byte bottomFlags = lowByte(cell);
                if (bottomFlags < TileMap.SOLID_LIMIT && bottomHit == 0 && (bottomFlags & TileMap.FLAG_BOTTOM) == TileMap.FLAG_BOTTOM) {
                    result |= (byte)TileMap.FLAG_BOTTOM;
                    TileMap.contactB.offsetX = col * TileMap.TILE_WIDTH;
                    TileMap.contactB.offsetY = row * TileMap.TILE_HEIGHT;
                    bottomHit = 1;
                }
                if (bottomKindHit == 0 && TileMap.hitKind == 0 && highByte(cell) > 0) {
                    final byte bottomKind = highByte(cell);
                    if ((mode == 2 && bottomKind == 1) || (mode == 3 && (bottomKind == 2 || bottomKind == 3))) {
                        TileMap.hitKind = bottomKind;
                    }
                    if (TileMap.hitKind > 0) {
                        TileMap.blockRect.offsetX = col * TileMap.TILE_WIDTH;
                        TileMap.blockRect.offsetY = row * TileMap.TILE_HEIGHT;
                        TileMap.blockRect.width = TileMap.TILE_WIDTH;
                        TileMap.blockRect.height = TileMap.TILE_HEIGHT;
                        bottomKindHit = 1;
                    }
                }
                if (bottomHit != 0 && bottomKindHit != 0) {
                    break;
                }
            }
        }
        // Tests FLAG_TOP on rows from the one holding the pixel below the box up to the row of the
        // moved bottom edge: box y 80 and height 16 with move offsetY 10 and height 16 give row 6
        // only.
        final int topFirstCol = (short)(box.offsetX / TileMap.TILE_WIDTH);
        final int topLastCol = (short)((box.offsetX + move.offsetX + move.width) / TileMap.TILE_WIDTH);
        final int topStartRow = (short)((box.offsetY + box.height + 1) / TileMap.TILE_HEIGHT);
        final int topEndRow = (short)((box.offsetY + move.offsetY + move.height) / TileMap.TILE_HEIGHT);
        int topHit = 0;
        int topKindHit = 0;
        for (int row = topStartRow; row <= topEndRow; ++row) {
            for (int col = topFirstCol; col <= topLastCol; ++col) {
                cell = 0;
                if (col < TileMap.mapWidth / TileMap.TILE_WIDTH && row < TileMap.mapHeight / TileMap.TILE_HEIGHT && col >= 0 && row >= 0) {
                    cell = TileMap.cellData[row][col];
                }
                final byte topFlags = lowByte(cell);
                if (topFlags < TileMap.SOLID_LIMIT && topHit == 0 && (topFlags & TileMap.FLAG_TOP) == TileMap.FLAG_TOP) {
                    result |= (byte)TileMap.FLAG_TOP;
                    TileMap.contactB.offsetX = col * TileMap.TILE_WIDTH;
                    TileMap.contactB.offsetY = row * TileMap.TILE_HEIGHT;
                    topHit = 1;
                }
                if (topKindHit == 0 && TileMap.hitKind == 0 && highByte(cell) > 0) {
                    final byte topKind = highByte(cell);
                    if ((mode == 2 && topKind == 1) || (mode == 3 && (topKind == 2 || topKind == 3))) {
                        TileMap.hitKind = topKind;
                    }
                    if (TileMap.hitKind > 0) {
                        TileMap.blockRect.offsetX = col * TileMap.TILE_WIDTH;
                        TileMap.blockRect.offsetY = row * TileMap.TILE_HEIGHT;
                        TileMap.blockRect.width = TileMap.TILE_WIDTH;
                        TileMap.blockRect.height = TileMap.TILE_HEIGHT;
                        topKindHit = 1;
                    }
                }
                if (topHit != 0 && topKindHit != 0) {
                    break;
                }
            }
        }
        // The result ORs together the side bits found; their positions are in contactA, contactB
        // and blockRect.
        return result;
    }
    
    /**
     * Looks at one tile, the one holding the box corner shifted by offset and one pixel down, and
     * returns only its top and bottom bits; outside the map it returns 0. Division truncates
     * toward zero, so x from -15 to -1 maps to column 0.
     */
    public static byte probeFlags(final Bounds box, final Point offset) {
        byte result = 0;
        short cell = 0;
        final int col = (short)((box.offsetX + offset.posX) / TileMap.TILE_WIDTH);
        final int row = (short)((box.offsetY + offset.posY + 1) / TileMap.TILE_HEIGHT);
        if (col < TileMap.mapWidth / TileMap.TILE_WIDTH && row < TileMap.mapHeight / TileMap.TILE_HEIGHT && col >= 0 && row >= 0) {
            cell = TileMap.cellData[row][col];
        }
        final short lowFlags = (short)lowByte(cell);
        if (lowFlags < TileMap.SOLID_LIMIT) {
            final byte topBit = (byte)TileMap.FLAG_TOP;
            if ((lowFlags & topBit) == topBit) {
                result |= (byte)TileMap.FLAG_TOP;
            }
            final byte bottomBit = (byte)TileMap.FLAG_BOTTOM;
            if ((lowFlags & bottomBit) == bottomBit) {
                result |= (byte)TileMap.FLAG_BOTTOM;
            }
        }
        return result;
    }
    
    /** Upper byte of a cell: the tile's kind. */
    public static byte highByte(final short cell) {
        // Arithmetic shift, so 0x0304 gives 3.
        return (byte)(cell >> 8);
    }
    
    /** Lower byte of a cell: the tile's collision flags. */
    public static byte lowByte(final short cell) {
        // Shifting left and then right keeps the low byte, sign-extended: 0x0304 gives 4.
        return (byte)(cell << 8 >> 8);
    }
}
