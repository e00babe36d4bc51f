package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import main.GameEngine;

public final class TileMap
{
    /**
     * One bit per side, combined in a cell's low byte and in the returned flags.
     */
    public static int FLAG_NONE = 0;
    public static int FLAG_TOP = 1;
    public static int FLAG_RIGHT = 2;
    public static int FLAG_BOTTOM = 4;
    public static int FLAG_LEFT = 8;
    /**
     * Only low bytes below this are tested for side flags. Because lowByte is signed, bytes 128 to
     * 255 read as negative and are tested too.
     */
    private static int SOLID_LIMIT = 16;
    public static int TILE_WIDTH = 16;
    public static int TILE_HEIGHT = 16;
    /**
     * Map state is static, so only one map is loaded at a time.
     */
    public static int mapWidth;
    public static int mapHeight;
    private static short[][] tileIds;
    static short[][] cellData;
    private int columns;
    private int rows;
    public static byte hitKind;
    /**
     * contactA takes the left or right hit tile, and contactB the bottom or top one.
     */
    public static Bounds contactA;
    public static Bounds contactB;
    static Bounds blockRect;
    
    /**
     * Allocates the shared contact rectangles. After unload, a new TileMap must be built before
     * collision queries.
     */
    public TileMap(final GameEngine engine) {
        TileMap.contactA = new Bounds();
        TileMap.contactB = new Bounds();
        TileMap.blockRect = new Bounds();
    }
    
    /**
     * Layout: columns, rows, one skipped int, then rows*columns tile ids and the same count of
     * cell words, both row by row.
     */
    public final void loadMap(final String name) {
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(name);
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        this.columns = DataReader.readShort(dataInputStream);
        this.rows = DataReader.readShort(dataInputStream);
        DataReader.readInt(dataInputStream);
        TileMap.mapWidth = this.columns * TileMap.TILE_WIDTH;
        TileMap.mapHeight = this.rows * TileMap.TILE_HEIGHT;
        TileMap.tileIds = new short[this.rows][this.columns];
        TileMap.cellData = new short[this.rows][this.columns];
        final int n = this.rows * this.columns;
        int n2 = 0;
        int n3 = 0;
        for (int i = 0; i < n; ++i) {
            TileMap.tileIds[n2][n3] = DataReader.readShort(dataInputStream);
            if (++n3 >= this.columns) {
                ++n2;
                n3 = 0;
            }
        }
        int n4 = 0;
        int n5 = 0;
        for (int j = 0; j < n; ++j) {
            TileMap.cellData[n4][n5] = DataReader.readShort(dataInputStream);
            if (++n5 >= this.columns) {
                ++n4;
                n5 = 0;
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
        int viewX = GameEngine.viewX;
        int viewY = GameEngine.viewY;
        int offsetX;
        // A negative view is pinned to 0, so the map never draws right of or below the screen
        // origin.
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
        // The range grows by one tile on each side. With viewX 37 and screen width 240, columns 1
        // through 18 are drawn.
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
        // Tiles per tileset row. With 8 per row, tile 10 comes from column 2, row 1.
        final int n9 = GameScreen3.iconImage.width / TileMap.TILE_WIDTH;
        for (int i = startCol; i <= endCol && i < this.columns; ++i) {
            for (int j = startRow; j <= endRow && j < this.rows; ++j) {
                // Id 0 is an empty cell; the ids from 1 up index the tileset.
                final int tile = TileMap.tileIds[j][i] - 1;
                if (tile >= 0) {
                    Viewport.drawImageRegion(graphics, GameScreen3.iconImage, i * TileMap.TILE_WIDTH + offsetX, j * TileMap.TILE_HEIGHT + offsetY, tile % n9 * TileMap.TILE_WIDTH, tile / n9 * TileMap.TILE_WIDTH, TileMap.TILE_WIDTH, TileMap.TILE_HEIGHT, 0);
                }
            }
        }
    }
    
    /** Scans the tiles swept by the move on each side and returns the collision flags hit. */
    public static byte sweepCollide(final Bounds bounds, final Bounds bounds2, final int n) {
        byte b = 0;
        short n2 = 0;
        TileMap.contactA.offsetX = 0;
        TileMap.contactA.offsetY = 0;
        TileMap.hitKind = 0;
        // Integer division rounds toward zero, so coordinates from -15 to -1 fall in tile 0.
        final int n3 = (short)(bounds.offsetX / TileMap.TILE_WIDTH);
        final int n4 = (short)((bounds.offsetX + bounds.width + bounds2.offsetX - bounds2.width) / TileMap.TILE_WIDTH);
        final int n5 = (short)((bounds.offsetY + bounds2.offsetY) / TileMap.TILE_HEIGHT);
        final int n6 = (short)((bounds.offsetY + bounds2.offsetY + bounds2.height - 1) / TileMap.TILE_HEIGHT);
        int n7 = 0;
        int n8 = 0;
        // The left pass scans columns from right to left, and each pass keeps its first flagged
        // tile and its first matching kind.
        for (int i = n3; i >= n4; --i) {
            for (int j = n5; j <= n6; ++j) {
                n2 = 0;
                if (i < TileMap.mapWidth / TileMap.TILE_WIDTH && j < TileMap.mapHeight / TileMap.TILE_HEIGHT && i >= 0 && j >= 0) {
                    n2 = TileMap.cellData[j][i];
                }
                final byte b2 = lowByte(n2);
                if (b2 < TileMap.SOLID_LIMIT && n7 == 0 && (b2 & TileMap.FLAG_LEFT) == TileMap.FLAG_LEFT) {
                    b |= (byte)TileMap.FLAG_LEFT;
                    TileMap.contactA.offsetX = i * TileMap.TILE_WIDTH;
                    TileMap.contactA.offsetY = j * TileMap.TILE_HEIGHT;
                    n7 = 1;
                }
                // Once one pass sets hitKind, the later passes keep it and blockRect unchanged.
                if (n8 == 0 && TileMap.hitKind == 0 && highByte(n2) > 0) {
                    final byte highByte = highByte(n2);
                    // Mode 2 accepts kind 1, and mode 3 accepts kinds 2 and 3; other modes never
                    // set hitKind.
                    if ((n == 2 && highByte == 1) || (n == 3 && (highByte == 2 || highByte == 3))) {
                        TileMap.hitKind = highByte;
                    }
                    if (TileMap.hitKind > 0) {
                        TileMap.blockRect.offsetX = i * TileMap.TILE_WIDTH;
                        TileMap.blockRect.offsetY = j * TileMap.TILE_HEIGHT;
                        TileMap.blockRect.width = TileMap.TILE_WIDTH;
                        TileMap.blockRect.height = TileMap.TILE_HEIGHT;
                        n8 = 1;
                    }
                }
                // Exits only this column; later columns then change nothing because both markers
                // are set.
                if (n7 != 0 && n8 != 0) {
                    break;
                }
            }
        }
        final int n10 = (short)((bounds.offsetX + bounds.width) / TileMap.TILE_WIDTH);
        final int n11 = (short)((bounds.offsetX + bounds2.offsetX + bounds2.width) / TileMap.TILE_WIDTH);
        final int n12 = (short)((bounds.offsetY + bounds2.offsetY) / TileMap.TILE_HEIGHT);
        final int n13 = (short)((bounds.offsetY + bounds2.offsetY + bounds2.height - 1) / TileMap.TILE_HEIGHT);
        int n14 = 0;
        int n15 = 0;
        for (int k = n10; k <= n11; ++k) {
            for (int l = n12; l <= n13; ++l) {
                n2 = 0;
                if (k < TileMap.mapWidth / TileMap.TILE_WIDTH && l < TileMap.mapHeight / TileMap.TILE_HEIGHT && k >= 0 && l >= 0) {
                    n2 = TileMap.cellData[l][k];
                }
                final byte b3 = lowByte(n2);
                if (b3 < TileMap.SOLID_LIMIT && n14 == 0 && (b3 & TileMap.FLAG_RIGHT) == TileMap.FLAG_RIGHT) {
                    b |= (byte)TileMap.FLAG_RIGHT;
                    // A right hit overwrites a left hit recorded in contactA.
                    TileMap.contactA.offsetX = k * TileMap.TILE_WIDTH;
                    TileMap.contactA.offsetY = l * TileMap.TILE_HEIGHT;
                    n14 = 1;
                }
                if (n15 == 0 && TileMap.hitKind == 0 && highByte(n2) > 0) {
                    final byte highByte2 = highByte(n2);
                    if ((n == 2 && highByte2 == 1) || (n == 3 && (highByte2 == 2 || highByte2 == 3))) {
                        TileMap.hitKind = highByte2;
                    }
                    if (TileMap.hitKind > 0) {
                        TileMap.blockRect.offsetX = k * TileMap.TILE_WIDTH;
                        TileMap.blockRect.offsetY = l * TileMap.TILE_HEIGHT;
                        TileMap.blockRect.width = TileMap.TILE_WIDTH;
                        TileMap.blockRect.height = TileMap.TILE_HEIGHT;
                        n15 = 1;
                    }
                }
                if (n14 != 0 && n15 != 0) {
                    break;
                }
            }
        }
        final int n17 = (short)(bounds.offsetX / TileMap.TILE_WIDTH);
        final int n18 = (short)((bounds.offsetX + bounds2.offsetX + bounds2.width) / TileMap.TILE_WIDTH);
        final short n19 = (short)(bounds.offsetY / TileMap.TILE_HEIGHT);
        final short n20 = (short)((bounds.offsetY + bounds2.offsetY) / TileMap.TILE_HEIGHT);
        int n21 = 0;
        int n22 = 0;
        // The bottom pass scans rows upward from the current row.
        for (int n23 = n19; n23 >= n20; --n23) {
            for (int n24 = n17; n24 <= n18; ++n24) {
                n2 = 0;
                if (n24 < TileMap.mapWidth / TileMap.TILE_WIDTH && n23 < TileMap.mapHeight / TileMap.TILE_HEIGHT && n24 >= 0 && n23 >= 0) {
                    n2 = TileMap.cellData[n23][n24];
                }
                final byte b4 = lowByte(n2);
                if (b4 < TileMap.SOLID_LIMIT && n21 == 0 && (b4 & TileMap.FLAG_BOTTOM) == TileMap.FLAG_BOTTOM) {
                    b |= (byte)TileMap.FLAG_BOTTOM;
                    TileMap.contactB.offsetX = n24 * TileMap.TILE_WIDTH;
                    TileMap.contactB.offsetY = n23 * TileMap.TILE_HEIGHT;
                    n21 = 1;
                }
                if (n22 == 0 && TileMap.hitKind == 0 && highByte(n2) > 0) {
                    final byte highByte3 = highByte(n2);
                    if ((n == 2 && highByte3 == 1) || (n == 3 && (highByte3 == 2 || highByte3 == 3))) {
                        TileMap.hitKind = highByte3;
                    }
                    if (TileMap.hitKind > 0) {
                        TileMap.blockRect.offsetX = n24 * TileMap.TILE_WIDTH;
                        TileMap.blockRect.offsetY = n23 * TileMap.TILE_HEIGHT;
                        TileMap.blockRect.width = TileMap.TILE_WIDTH;
                        TileMap.blockRect.height = TileMap.TILE_HEIGHT;
                        n22 = 1;
                    }
                }
                if (n21 != 0 && n22 != 0) {
                    break;
                }
            }
        }
        final int n26 = (short)(bounds.offsetX / TileMap.TILE_WIDTH);
        final int n27 = (short)((bounds.offsetX + bounds2.offsetX + bounds2.width) / TileMap.TILE_WIDTH);
        final int n28 = (short)((bounds.offsetY + bounds.height + 1) / TileMap.TILE_HEIGHT);
        final int n29 = (short)((bounds.offsetY + bounds2.offsetY + bounds2.height) / TileMap.TILE_HEIGHT);
        int n30 = 0;
        int n31 = 0;
        for (int n32 = n28; n32 <= n29; ++n32) {
            for (int n33 = n26; n33 <= n27; ++n33) {
                n2 = 0;
                if (n33 < TileMap.mapWidth / TileMap.TILE_WIDTH && n32 < TileMap.mapHeight / TileMap.TILE_HEIGHT && n33 >= 0 && n32 >= 0) {
                    n2 = TileMap.cellData[n32][n33];
                }
                final byte b5 = lowByte(n2);
                if (b5 < TileMap.SOLID_LIMIT && n30 == 0 && (b5 & TileMap.FLAG_TOP) == TileMap.FLAG_TOP) {
                    b |= (byte)TileMap.FLAG_TOP;
                    TileMap.contactB.offsetX = n33 * TileMap.TILE_WIDTH;
                    TileMap.contactB.offsetY = n32 * TileMap.TILE_HEIGHT;
                    n30 = 1;
                }
                if (n31 == 0 && TileMap.hitKind == 0 && highByte(n2) > 0) {
                    final byte highByte4 = highByte(n2);
                    if ((n == 2 && highByte4 == 1) || (n == 3 && (highByte4 == 2 || highByte4 == 3))) {
                        TileMap.hitKind = highByte4;
                    }
                    if (TileMap.hitKind > 0) {
                        TileMap.blockRect.offsetX = n33 * TileMap.TILE_WIDTH;
                        TileMap.blockRect.offsetY = n32 * TileMap.TILE_HEIGHT;
                        TileMap.blockRect.width = TileMap.TILE_WIDTH;
                        TileMap.blockRect.height = TileMap.TILE_HEIGHT;
                        n31 = 1;
                    }
                }
                if (n30 != 0 && n31 != 0) {
                    break;
                }
            }
        }
        return b;
    }
    
    /**
     * Tests the tile one pixel below the probe point. Only the top and bottom bits are reported,
     * and a point outside the map gives 0.
     */
    public static byte probeFlags(final Bounds bounds, final Point point) {
        byte b = 0;
        short n = 0;
        final int n2 = (short)((bounds.offsetX + point.posX) / TileMap.TILE_WIDTH);
        final int n3 = (short)((bounds.offsetY + point.posY + 1) / TileMap.TILE_HEIGHT);
        if (n2 < TileMap.mapWidth / TileMap.TILE_WIDTH && n3 < TileMap.mapHeight / TileMap.TILE_HEIGHT && n2 >= 0 && n3 >= 0) {
            n = TileMap.cellData[n3][n2];
        }
        final short b2 = (short)lowByte(n);
        if (b2 < TileMap.SOLID_LIMIT) {
            final byte flag_TOP = (byte)TileMap.FLAG_TOP;
            if ((b2 & flag_TOP) == flag_TOP) {
                b |= (byte)TileMap.FLAG_TOP;
            }
            final byte flag_BOTTOM = (byte)TileMap.FLAG_BOTTOM;
            if ((b2 & flag_BOTTOM) == flag_BOTTOM) {
                b |= (byte)TileMap.FLAG_BOTTOM;
            }
        }
        return b;
    }
    
    /** Upper byte of a cell: the tile's kind. */
    public static byte highByte(final short n) {
        // For 0x0305 this gives 3.
        return (byte)(n >> 8);
    }
    
    /** Lower byte of a cell: the tile's collision flags. */
    public static byte lowByte(final short n) {
        // Sign-extends: 0x0305 gives 5, and 0x00F0 gives -16.
        return (byte)(n << 8 >> 8);
    }
}
