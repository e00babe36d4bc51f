/*
 * Reads a level's placed cells from a binary resource into per-layer arrays, draws them against
 * the scrolling view each frame, and reacts when the player's bounds overlap them. loadLevel must
 * run before paint, updateCells, updateTriggers or restoreHiddenCells, because all of them index
 * cells; loadImageSets must also run before paint, which takes one sprite sheet per layer. paint
 * advances each animated cell one frame per call, and ends, holds or loops it when its frames run
 * out. updateCells turns overlaps into health and mana pickups, one-time switches and doors that
 * start animating, while clearDoorTiles and fillDoorTiles edit TileMap.cellData under those doors.
 * The static triggered, showFlags and triggerTimers arrays are reset only when level 0 loads, and
 * drive updateTriggers and restoreHiddenCells, which hide or re-show cells 3 to 11 of layer 0.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import main.GameEngine;

/**
 * Game layer that paints a level's tile grid, animated objects, and handles item pickups.
 */
public final class LevelLayer implements Drawable {

    /**
     * Static, so every instance shares it and the latest constructor call replaces it; paint and
     * updateCells read tile rectangles from tiles[layer][id] and frame tables from groups[kind].
     */
    static MapLoader levelData;
    /**
     * Outer loop bound for paint and updateCells, set by loadLevel to the length of cells, so the
     * two must stay in step.
     */
    private byte layerCount;
    /**
     * Indexed as [layer][cell]. A positive id draws tile id from levelData.tiles[layer]. A
     * non-positive id makes the cell animated: kind selects levelData.groups[kind] and frame is
     * its current frame. x and y hold the cell's world position in pixels.
     */
    Header[][] cells;
    /**
     * One sheet per layer, in the order of the paths given to loadImageSets; static tiles use
     * imageSets[layer], and animated parts use the sheet named by each part's layer. It is null
     * until loadImageSets runs and after releaseImageSets.
     */
    private SpriteImage[] imageSets;
    /**
     * Holds only the count of the layer that loadLevel read last; the size of any layer is
     * cells[layer].length.
     */
    private short cellCount;
    /**
     * Gives access to the player controller, enemy group, level items, wipe rectangle,
     * displacement and level entities used by updateCells and updateTriggers.
     */
    private GameEngine game;
    /**
     * Allocated once in the constructor and overwritten for each cell, so no reference to it
     * outlives one pass.
     */
    private Bounds cellBounds;
    /**
     * When set, the next pickup of id 1 (health) or 2 (mana) opens a popup, and the flag is
     * cleared so that popup shows only once.
     */
    public static boolean healthPopupArmed;
    /**
     * Mana counterpart of healthPopupArmed, cleared by the first id 2 pickup while it is set; this
     * class only ever clears it, so it is armed from outside.
     */
    public static boolean manaPopupArmed;
    /**
     * Index into GameEngine.textLines of the last popup opened here: 52 and 53 for pickups, and
     * 110, 112, 114 or 116 when a switch closes a door and activates an enemy.
     */
    public static int textIndex;
    /**
     * Per trigger slot, whether restoreHiddenCells may re-enable that slot's layer 0 cells while
     * the slot has not fired. A level 0 load sets slots 0 to 2 true and 3 to 7 false, and finished
     * countdowns in updateTriggers turn more slots on or off.
     */
    private static boolean[] showFlags = new boolean[]{false, false, false, false, false, false, false, false};
    /**
     * Per slot, set once when its condition is met and cleared only by a level 0 load; a set slot
     * starts its countdown and stops restoreHiddenCells from showing its cells again.
     */
    public static boolean[] triggered = new boolean[]{false, false, false, false, false, false, false, false};
    /**
     * Countdowns in updateTriggers calls. They start at zero, so no slot counts down until a level
     * 0 load sets all eight to 5; a slot then hides its cells on the fifth call counting the one
     * in which it fires.
     */
    private static byte[] triggerTimers = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Only stores references; cells and sprite sheets stay empty until loadLevel and loadImageSets
     * run.
     */
    public LevelLayer(GameEngine game, MapLoader levelData) {
        this.game = game;
        LevelLayer.levelData = levelData;
        this.cellBounds = new Bounds();
    }

    /**
     * Does nothing while sheets are already loaded, so a second call keeps the old sheets until
     * releaseImageSets sets the array to null.
     */
    public final void loadImageSets(String[] paths) {
        if (this.imageSets == null) {
            this.imageSets = new SpriteImage[paths.length];

            // Path i becomes the sheet for layer i, so the paths must be listed in layer order.
            for (int i = 0; i < paths.length; ++i) {
                this.imageSets[i] = new SpriteImage();
                this.imageSets[i].load(paths[i]);
            }

        }
    }

    /**
     * Level file layout: short, short, byte layerCount. Then, for each layer, a short cell count
     * followed by that many 11-byte records (short id, byte kind, int x, int y). One layer of 12
     * cells is 2+2+1+2+12*11 = 139 bytes. Every cell starts enabled, and frame is not read from
     * the file.
     */
    public final void loadLevel(String path) {
        // Loaded through this class, so a path without a leading slash is resolved relative to the
        // unnamed package.
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
        // two leading header shorts are skipped
        DataReader.readShort(stream);
        DataReader.readShort(stream);
        // Sizes the outer array; with a count of zero, paint and updateCells loop over nothing.
        this.layerCount = DataReader.readByte(stream);
        this.cells = new Header[this.layerCount][];

        for (int i = 0; i < this.layerCount; ++i) {
            // Reread for each layer, so every layer has its own length, kept in cells[i].length.
            this.cellCount = DataReader.readShort(stream);
            this.cells[i] = new Header[this.cellCount];

            for (int j = 0; j < this.cellCount; ++j) {
                this.cells[i][j] = new Header();
                // The reads must follow the record order of id, kind, x and y; any change in order
                // shifts every later field and record.
                this.cells[i][j].id = DataReader.readShort(stream);
                this.cells[i][j].kind = DataReader.readByte(stream);
                this.cells[i][j].x = DataReader.readInt(stream);
                this.cells[i][j].y = DataReader.readInt(stream);
                this.cells[i][j].enabled = true;
            }
        }
        // Errors on close are ignored because every record has already been read.
        try { stream.close(); } catch (Exception ex) { }

        // On level 0, cells 3 to 11 of layer 0 start hidden, so the level needs at least 12 cells
        // in that layer; restoreHiddenCells re-enables them by slot and updateTriggers hides them
        // again.
        if (GameEngine.levelIndex == 0) {
            this.cells[0][3].enabled = false;
            this.cells[0][4].enabled = false;
            this.cells[0][5].enabled = false;
            this.cells[0][6].enabled = false;
            this.cells[0][7].enabled = false;
            this.cells[0][9].enabled = false;
            this.cells[0][8].enabled = false;
            this.cells[0][10].enabled = false;
            this.cells[0][11].enabled = false;

            // Resets all eight slots: none fired, every countdown at 5, and only slots 0 to 2
            // visible, so restoreHiddenCells can at first bring back only cells 3 to 6.
            for (int i = triggered.length - 1; i >= 0; --i) {
                triggered[i] = false;
                triggerTimers[i] = 5;
                if (i > 2) {
                    showFlags[i] = false;
                } else {
                    showFlags[i] = true;
                }
            }
        }

        // On level 6, cell 6 becomes kind 11, which paint plays once and then disables when the
        // cell's id is not positive, and the tiles under it are cleared as a horizontal door.
        if (GameEngine.levelIndex == 6) {
            this.cells[0][6].kind = 11;
            // A pixel position becomes a tile position by integer division; with a tile width of
            // 16, x 100 gives column 6.
            clearDoorTiles(this.cells[0][6].x / TileMap.TILE_WIDTH, this.cells[0][6].y / TileMap.TILE_HEIGHT, 1);
        }

        // On level 9, cells 1 and 4 become kind 9 with their vertical tile strips cleared (mode
        // 0), and cell 9 becomes kind 11 with a horizontal strip cleared (mode 1).
        if (GameEngine.levelIndex == 9) {
            this.cells[0][1].kind = 9;
            clearDoorTiles(this.cells[0][1].x / TileMap.TILE_WIDTH, this.cells[0][1].y / TileMap.TILE_HEIGHT, 0);
            this.cells[0][9].kind = 11;
            clearDoorTiles(this.cells[0][9].x / TileMap.TILE_WIDTH, this.cells[0][9].y / TileMap.TILE_HEIGHT, 1);
            this.cells[0][4].kind = 9;
            clearDoorTiles(this.cells[0][4].x / TileMap.TILE_WIDTH, this.cells[0][4].y / TileMap.TILE_HEIGHT, 0);
        }

    }

    /**
     * Drops every layer and then the outer array; loadLevel must run again before any method that
     * indexes cells is used.
     */
    public final void releaseCells() {
        int length = this.cells.length;
        if (this.cells != null) {
            for (int i = 0; i < length; ++i) {
                if (this.cells[i] != null) {
                    this.cells[i] = null;
                }
            }
            this.cells = null;
        }

    }

    /**
     * Calls reset on each sheet before dropping it, and leaves imageSets null so a later
     * loadImageSets call loads new sheets.
     */
    public final void releaseImageSets() {
        for (byte i = 0; i < this.imageSets.length; ++i) {
            if (this.imageSets[i] != null) {
                this.imageSets[i].reset();
                this.imageSets[i] = null;
            }
        }
        if (this.imageSets != null) {
            this.imageSets = null;
        }
    }

    /**
     * Draws each layer in order, so later layers cover earlier ones, and within a layer walks
     * cells from the last index down, so a lower index is drawn on top. Static cells are only
     * culled and drawn; animated cells also have their frame advanced and position stepped here,
     * so paint drives animation as well as drawing.
     */
    public final void paint(Graphics g) {
        for (int layer = 0; layer < this.layerCount; layer++) {
            // Reverse walk: cell 0 of a layer is drawn last and covers the cells before it.
            for (int idx = this.cells[layer].length - 1; idx >= 0; idx--) {
                if (this.cells[layer][idx].enabled) {
                    short tileId = this.cells[layer][idx].id;
                    byte kind = this.cells[layer][idx].kind;
                    int posX = this.cells[layer][idx].x;
                    int posY = this.cells[layer][idx].y;

                    // A positive id is a static tile: tiles[layer][id] gives its source rectangle
                    // in imageSets[layer].
                    if (tileId > 0) {
                        short srcX = levelData.tiles[layer][tileId].left;
                        short srcY = levelData.tiles[layer][tileId].top;
                        short cellW = levelData.tiles[layer][tileId].width;
                        short cellH = levelData.tiles[layer][tileId].height;

                        // Draws only when the tile box overlaps the view with strict edges. With
                        // viewX 100 and a screen width of 240, a tile at x 80 with width 16 ends
                        // at 96 and is skipped, while width 24 ends at 104 and is drawn at screen
                        // x -20.
                        if ((posX + cellW > GameEngine.viewX) && (posX < (GameEngine.viewX + GameEngine.screenWidth))
                                && (posY + cellH > GameEngine.viewY) && (posY < (GameEngine.viewY + GameEngine.screenHeight))) {
                            // World position minus the view origin gives the screen position;
                            // transform 0 draws the region unchanged.
                            Viewport.drawImageRegion(g, this.imageSets[layer], posX - GameEngine.viewX, posY - GameEngine.viewY, srcX, srcY, cellW, cellH, 0);
                        }
                    } else {
                        // Animated cell: the cell's frame is the frame to draw.
                        int curFrame = this.cells[layer][idx].frame;
                        // Number of frames in this cell's animation; a frame index equal to it or
                        // above means the animation has run out.
                        int totalFrames = levelData.groups[kind].itemCount;

                        // For example, with 4 frames a cell reaching frame 4 is reset to 0 and
                        // frame 0 is drawn in this same call, unless its kind is a one-shot or
                        // hold kind.
                        if (curFrame >= totalFrames) {
                            switch (kind) {
                                // One-shot kinds: the cell is disabled, so nothing is drawn this
                                // call and the last visible frame was the one drawn in the
                                // previous call.
                                case 5:
                                case 6:
                                case 9:
                                case 11:
                                case 13:
                                case 14:
                                    this.cells[layer][idx].enabled = false;
                                    break;
                                // Kind 17 holds on its last frame, so frame stays at itemCount
                                // minus one on every later call.
                                case 17:
                                    curFrame = levelData.groups[17].itemCount - 1;
                                    this.cells[layer][idx].frame = curFrame;
                                    break;
                                // Any other kind loops back to frame 0.
                                default:
                                    curFrame = 0;
                                    this.cells[layer][idx].frame = 0;
                                    break;
                            }
                        } else if (!GameScreen3.menuOpen) {
                            // curFrame and posX, posY were read before this step, so this call
                            // draws the old frame at the old position. With 3 frames and frame 2,
                            // frame 2 is drawn, frame becomes 3 with no step, and the next call
                            // takes the run-out branch.
                            this.cells[layer][idx].frame++;
                            // The step is applied only while the new frame exists, so frame
                            // itemCount never reads past the frame table.
                            if (this.cells[layer][idx].frame < levelData.groups[kind].itemCount) {
                                this.cells[layer][idx].x += levelData.groups[kind].items[this.cells[layer][idx].frame].stepX;
                                this.cells[layer][idx].y += levelData.groups[kind].items[this.cells[layer][idx].frame].stepY;
                            }
                        }

                        // Checked again because the run-out branch may have just disabled the
                        // cell.
                        if (this.cells[layer][idx].enabled) {
                            MapLoader map = levelData;
                            SpriteImage[] sheets = this.imageSets;

                            // A frame's partCount is its number of parts, and width by height is the
                            // whole frame's box. That box culls the frame before any part is
                            // checked.
                            if (map.groups != null && kind >= 0 && curFrame <= map.groups[kind].itemCount) {
                                // Number of parts that make up this frame.
                                short partCount = map.groups[kind].items[curFrame].partCount;

                                for (int part = 0; part < partCount; part++) {
                                    short areaW = map.groups[kind].items[curFrame].width;
                                    short areaH = map.groups[kind].items[curFrame].height;

                                    // The frame box starts at the cell's position, so when that
                                    // box is off view no part is drawn, even a part whose offset
                                    // places it inside the view.
                                    if ((posX + areaW > GameEngine.viewX) && (posX < (GameEngine.viewX + GameEngine.screenWidth))
                                            && (posY + areaH > GameEngine.viewY) && (posY < (GameEngine.viewY + GameEngine.screenHeight))) {

                                        FontHeader frameData = map.groups[kind].items[curFrame];
                                        // Each part is drawn at its x and y offset
                                        // from the cell's position. cell picks the tile, and
                                        // layer picks both the tile layer and the sprite
                                        // sheet.
                                        short relX = frameData.parts[part].x;
                                        short relY = frameData.parts[part].y;
                                        short tileIndex = frameData.parts[part].cell;
                                        byte partLayer = frameData.parts[part].layer;
                                        short partW = map.tiles[partLayer][tileIndex].width;
                                        short partH = map.tiles[partLayer][tileIndex].height;
                                        short srcY = map.tiles[partLayer][tileIndex].top;
                                        short srcX = map.tiles[partLayer][tileIndex].left;
                                        // Part position in world pixels: the cell's position plus
                                        // the part's own offset.
                                        int partY = relY + posY;
                                        int mirror = 0;
                                        int partX = relX + posX;
                                        // A flipped part is drawn with transform 2 instead of 0.
                                        if (map.groups[kind].items[curFrame].parts[part].flipped) {
                                            mirror = 1;
                                        }

                                        // Each part is culled again by its own tile size, so parts
                                        // of a partly visible frame that lie fully off view are
                                        // skipped.
                                        if (partX + partW > GameEngine.viewX && partX < (GameEngine.viewX + GameEngine.screenWidth)
                                                && partY + partH > GameEngine.viewY && partY < (GameEngine.viewY + GameEngine.screenHeight)) {
                                            if (mirror == 0) {
                                                Viewport.drawImageRegion(g, sheets[partLayer], partX - GameEngine.viewX, partY - GameEngine.viewY, srcX, srcY, partW, partH, 0);
                                            } else {
                                                Viewport.drawImageRegion(g, sheets[partLayer], partX - GameEngine.viewX, partY - GameEngine.viewY, srcX, srcY, partW, partH, 2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Edits TileMap.cellData at a door's tile position, ANDing cells with 65280, which clears
     * their low eight bits. Mode 0 clears a column of five cells from row down; modes 1 and 2
     * clear a row at row + 1 from col, five cells or six, and then OR FLAG_LEFT into the cell at
     * col - 1 and FLAG_RIGHT into the cell at col + 5. Rows row to row + 4 and columns col - 1 to
     * col + 5 must lie inside cellData.
     */
    public static void clearDoorTiles(int col, int row, int mode) {
        int i;
        switch (mode) {
            // For col 10 and row 3, rows 3 to 7 of column 10 are cleared.
            case 0:
                for (i = 0; i < 5; ++i) {
                    TileMap.cellData[row + i][col] &= 65280;
                }

                return;
            // For col 10 and row 3, columns 10 to 14 of row 4 are cleared, column 9 gets FLAG_LEFT
            // and column 15 gets FLAG_RIGHT.
            case 1:
                for (i = 0; i < 5; ++i) {
                    TileMap.cellData[row + 1][col + i] &= 65280;
                }

                TileMap.cellData[row + 1][col - 1] = (short) (TileMap.cellData[row + 1][col - 1] | TileMap.FLAG_LEFT);
                TileMap.cellData[row + 1][col + 5] = (short) (TileMap.cellData[row + 1][col + 5] | TileMap.FLAG_RIGHT);
                return;
            // Also clears column col + 5 before setting its FLAG_RIGHT, so that cell keeps only
            // its high byte plus that flag.
            case 2:
                for (i = 0; i <= 5; ++i) {
                    TileMap.cellData[row + 1][col + i] &= 65280;
                }

                TileMap.cellData[row + 1][col - 1] = (short) (TileMap.cellData[row + 1][col - 1] | TileMap.FLAG_LEFT);
                TileMap.cellData[row + 1][col + 5] = (short) (TileMap.cellData[row + 1][col + 5] | TileMap.FLAG_RIGHT);
                break;
            default:
                break;
        }

    }

    /**
     * Counterpart of clearDoorTiles for doors that close: mode 0 ORs 10 into a column of five
     * cells from row, and modes 1 and 2 OR 5 into five cells of row + 1 from col. The end cells at
     * col - 1 and col + 5 have their flags XORed, so flags set earlier by clearDoorTiles are
     * removed and missing flags are added.
     */
    private static void fillDoorTiles(int col, int row, int mode) {
        int i;
        switch (mode) {
            case 0:
                for (i = 0; i < 5; ++i) {
                    TileMap.cellData[row + i][col] |= 10;
                }

                return;
            // For col 10 and row 3, columns 10 to 14 of row 4 gain 5, and columns 9 and 15 have
            // FLAG_LEFT and FLAG_RIGHT toggled.
            case 1:
                for (i = 0; i < 5; ++i) {
                    TileMap.cellData[row + 1][col + i] |= 5;
                }

                // XOR rather than OR, so calling this twice on the same spot restores the end
                // flags it toggled.
                TileMap.cellData[row + 1][col - 1] = (short) (TileMap.cellData[row + 1][col - 1] ^ TileMap.FLAG_LEFT);
                TileMap.cellData[row + 1][col + 5] = (short) (TileMap.cellData[row + 1][col + 5] ^ TileMap.FLAG_RIGHT);
                return;
            case 2:
                for (i = 0; i < 5; ++i) {
                    TileMap.cellData[row + 1][col + i] |= 5;
                }

                TileMap.cellData[row + 1][col - 1] = (short) (TileMap.cellData[row + 1][col - 1] ^ TileMap.FLAG_LEFT);
                TileMap.cellData[row + 1][col + 5] = (short) (TileMap.cellData[row + 1][col + 5] ^ TileMap.FLAG_RIGHT);
                break;
            default:
                break;
        }

    }

    /**
     * Tests every enabled cell against the given bounds and applies pickup, switch and door
     * effects. The single cellBounds object is reused for every cell, so its values are valid only
     * inside one loop pass. Static tiles use their tile size. Animated cells use the current
     * frame's width by height box.
     */
    public final void updateCells(Bounds bounds) {
        // Same order as paint, layers upward and cells from the last index down, so effects on
        // earlier cells run before later ones in one pass.
        for (int layer = 0; layer < this.layerCount; layer++) {
            // A cell changed earlier in this pass, such as a door enabled at a lower index, is
            // still visited later in the same pass because the walk goes downward.
            for (int idx = this.cells[layer].length - 1; idx >= 0; idx--) {
                if (this.cells[layer][idx].enabled) {
                    short tileId = this.cells[layer][idx].id;
                    byte kind = this.cells[layer][idx].kind;
                    // The overlap box starts at the cell's current position, which paint moves for
                    // animated cells.
                    this.cellBounds.offsetX = this.cells[layer][idx].x;
                    this.cellBounds.offsetY = this.cells[layer][idx].y;

                    // Static cells use their tile size from the cell's own layer.
                    if (tileId > 0) {
                        this.cellBounds.width = levelData.tiles[layer][tileId].width;
                        this.cellBounds.height = levelData.tiles[layer][tileId].height;
                    } else {
                        // paint can leave frame equal to itemCount. Such a frame index is read
                        // as frame 0 here, so the frame table is not indexed past its end.
                        int curFrame = this.cells[layer][idx].frame >= levelData.groups[kind].itemCount ? 0 : this.cells[layer][idx].frame;
                        this.cellBounds.width = levelData.groups[kind].items[curFrame].width;
                        this.cellBounds.height = levelData.groups[kind].items[curFrame].height;
                    }

                    boolean hit = false;
                    // Overlap counts as a hit unless the player is in animation 8 and hasCollisionAt
                    // returns true; a successful push skips every pickup and switch effect for this
                    // cell in this pass. The probe point sits at the box's vertical middle:
                    // offsetY 40 with height 30 gives 55. Facing right, the nudge x is the box's
                    // left edge plus displacement.posX. Facing left, it is the right edge minus displacement.posX.
                    if (GameEngine.intersects(bounds, this.cellBounds)) {
                        hit = true;
                        // Animation and frame are read once, before any effect in this pass
                        // changes player state.
                        byte playerAnim = this.game.playerController.state.animId;
                        byte playerFrame = this.game.playerController.state.frame;
                        if (playerAnim == 8) {
                            // Overwrites the shared game.displacement with the offset of the
                            // player's current animation frame; its posX sets how far ahead the
                            // collision probe sits.
                            this.game.displacement = this.game.playerController.animations.getPosition(playerAnim, playerFrame);
                            int nudge;
                            if (!this.game.playerController.state.mirrored) {
                                nudge = this.game.displacement.posX + bounds.offsetX;
                                if (this.game.playerController.hasCollisionAt(TileMap.FLAG_RIGHT, nudge, bounds.offsetY + (bounds.height >> 1), this.cellBounds.offsetX, playerAnim)) {
                                    hit = false;
                                }
                            } else if (this.game.playerController.state.mirrored) {
                                nudge = bounds.offsetX + bounds.width - this.game.displacement.posX;
                                if (this.game.playerController.hasCollisionAt(TileMap.FLAG_LEFT, nudge, bounds.offsetY + (bounds.height >> 1), this.cellBounds.offsetX, playerAnim)) {
                                    hit = false;
                                }
                            }
                        }
                    }

                    // Ids 1 and 2 are pickups, and ids 3, 5, 7 and 9 are switches that each become
                    // the next id up (4, 6, 8, 10), which has no case, so a switch acts once.
                    // Inside a switch, the level and the switch's cell index pick which other
                    // cells of the same layer turn into door animations.
                    if (hit) {
                        switch (tileId) {
                            // Pickups: the id becomes -1 and the kind becomes 5 or 6, so paint
                            // plays that animation once and then disables the cell. An id of -1
                            // matches no case here, so the health or mana is added only once, even
                            // while the player stays on the cell. The armed flag shows its popup a
                            // single time and is then cleared.
                            case 1:
                                // Setting the id first makes this cell animated from paint's next
                                // call on.
                                this.cells[layer][idx].id = -1;
                                this.cells[layer][idx].kind = 5;
                                // Adds 20 health; a mana pickup adds 10.
                                this.game.playerController.adjustHealth(20);
                                // The popup sets gameState 9 and shows text 52 in popup mode 5
                                // with a width of 160.
                                if (healthPopupArmed) {
                                    GameEngine.gameState = 9;
                                    healthPopupArmed = false;
                                    GameScreen3.setPopupMode((byte) 5);
                                    textIndex = 52;
                                    GameEngine.setTextFont(GameScreen3.popupPanel.renderer, 1);
                                    GameScreen3.setPopupText(GameEngine.textLines[textIndex].getBytes(), false, 160);
                                }
                                break;
                            // Same as health, with kind 6, popup mode 4 and text 53.
                            case 2:
                                this.cells[layer][idx].id = -1;
                                this.cells[layer][idx].kind = 6;
                                this.game.playerController.adjustMana(10);
                                if (manaPopupArmed) {
                                    GameEngine.gameState = 9;
                                    manaPopupArmed = false;
                                    GameScreen3.setPopupMode((byte) 4);
                                    textIndex = 53;
                                    GameEngine.setTextFont(GameScreen3.popupPanel.renderer, 1);
                                    GameScreen3.setPopupText(GameEngine.textLines[textIndex].getBytes(), false, 160);
                                }
                                break;
                            // Id 3 acts only on level 3 from cell 6, and on any level becomes id 4
                            // so it never acts again.
                            case 3:
                                switch (GameEngine.levelIndex) {
                                    case 3:
                                        switch (idx) {
                                            // Opening a door follows one pattern: kind 9 or 13,
                                            // frame 0, id -1 and enabled, so paint plays it once
                                            // and disables it even if it was hidden, and
                                            // clearDoorTiles mode 0 clears the column under it.
                                            case 6:
                                                this.cells[layer][1].kind = 13;
                                                this.cells[layer][1].frame = 0;
                                                this.cells[layer][1].id = -1;
                                                this.cells[layer][1].enabled = true;
                                                clearDoorTiles(this.cells[layer][1].x / TileMap.TILE_WIDTH, this.cells[layer][1].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Set after the level switch, so the switch's effects run first
                                // and the cell's id change prevents a second run.
                                this.cells[layer][idx].id = 4;
                                break;
                            // Id 5 acts on levels 1 and 5 to 9, then becomes id 6.
                            case 5:
                                switch (GameEngine.levelIndex) {
                                    // Level 1, cell 7 opens both cells 3 and 4.
                                    case 1:
                                        switch (idx) {
                                            case 7:
                                                this.cells[layer][3].kind = 9;
                                                this.cells[layer][3].id = -1;
                                                this.cells[layer][3].frame = 0;
                                                this.cells[layer][3].enabled = true;
                                                clearDoorTiles(this.cells[layer][3].x / TileMap.TILE_WIDTH, this.cells[layer][3].y / TileMap.TILE_HEIGHT, 0);
                                                this.cells[layer][4].kind = 9;
                                                this.cells[layer][4].id = -1;
                                                this.cells[layer][4].frame = 0;
                                                this.cells[layer][4].enabled = true;
                                                clearDoorTiles(this.cells[layer][4].x / TileMap.TILE_WIDTH, this.cells[layer][4].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 5, cell 13 closes a door instead: cell 8 becomes kind
                                    // 10, which is not a one-shot kind, so paint loops it, and
                                    // fillDoorTiles mode 1 fills a row. The first enemy is
                                    // activated and gameState 9 shows text 112 in popup mode 2.
                                    case 5:
                                        switch (idx) {
                                            case 13:
                                                this.cells[layer][8].kind = 10;
                                                this.cells[layer][8].id = -1;
                                                this.cells[layer][8].frame = 0;
                                                this.cells[layer][8].enabled = true;
                                                fillDoorTiles(this.cells[layer][8].x / TileMap.TILE_WIDTH, this.cells[layer][8].y / TileMap.TILE_HEIGHT, 1);
                                                this.game.enemyGroup.actors[0].active = true;
                                                GameEngine.gameState = 9;
                                                GameScreen3.setPopupMode((byte) 2);
                                                textIndex = 112;
                                                GameEngine.setTextFont(GameScreen3.popupPanel.renderer, 1);
                                                GameScreen3.setPopupText(GameEngine.textLines[textIndex].getBytes(), false, 160);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 6, cell 12 opens cell 1.
                                    case 6:
                                        switch (idx) {
                                            case 12:
                                                this.cells[layer][1].kind = 9;
                                                this.cells[layer][1].id = -1;
                                                this.cells[layer][1].frame = 0;
                                                this.cells[layer][1].enabled = true;
                                                clearDoorTiles(this.cells[layer][1].x / TileMap.TILE_WIDTH, this.cells[layer][1].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 7, cell 8 opens cell 1.
                                    case 7:
                                        switch (idx) {
                                            case 8:
                                                this.cells[layer][1].kind = 9;
                                                this.cells[layer][1].id = -1;
                                                this.cells[layer][1].frame = 0;
                                                this.cells[layer][1].enabled = true;
                                                clearDoorTiles(this.cells[layer][1].x / TileMap.TILE_WIDTH, this.cells[layer][1].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 8, cell 4 opens cell 2.
                                    case 8:
                                        switch (idx) {
                                            case 4:
                                                this.cells[layer][2].kind = 9;
                                                this.cells[layer][2].frame = 0;
                                                this.cells[layer][2].id = -1;
                                                this.cells[layer][2].enabled = true;
                                                clearDoorTiles(this.cells[layer][2].x / TileMap.TILE_WIDTH, this.cells[layer][2].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 9 has three switches: cell 13 closes cell 1 as a
                                    // looping kind 8 column and shows text 116, cell 16 opens
                                    // cells 6 and 8, and cell 17 opens cell 7.
                                    case 9:
                                        switch (idx) {
                                            case 13:
                                                this.cells[layer][1].kind = 8;
                                                this.cells[layer][1].frame = 0;
                                                this.cells[layer][1].id = -1;
                                                this.cells[layer][1].enabled = true;
                                                fillDoorTiles(this.cells[layer][1].x / TileMap.TILE_WIDTH, this.cells[layer][1].y / TileMap.TILE_HEIGHT, 0);
                                                this.game.enemyGroup.actors[0].active = true;
                                                GameEngine.gameState = 9;
                                                GameScreen3.setPopupMode((byte) 2);
                                                textIndex = 116;
                                                GameEngine.setTextFont(GameScreen3.popupPanel.renderer, 1);
                                                GameScreen3.setPopupText(GameEngine.textLines[textIndex].getBytes(), false, 160);
                                                break;
                                            case 16:
                                                this.cells[layer][6].kind = 9;
                                                this.cells[layer][6].frame = 0;
                                                this.cells[layer][6].id = -1;
                                                this.cells[layer][6].enabled = true;
                                                clearDoorTiles(this.cells[layer][6].x / TileMap.TILE_WIDTH, this.cells[layer][6].y / TileMap.TILE_HEIGHT, 0);
                                                this.cells[layer][8].kind = 9;
                                                this.cells[layer][8].frame = 0;
                                                this.cells[layer][8].id = -1;
                                                this.cells[layer][8].enabled = true;
                                                clearDoorTiles(this.cells[layer][8].x / TileMap.TILE_WIDTH, this.cells[layer][8].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            case 17:
                                                this.cells[layer][7].kind = 9;
                                                this.cells[layer][7].frame = 0;
                                                this.cells[layer][7].id = -1;
                                                this.cells[layer][7].enabled = true;
                                                clearDoorTiles(this.cells[layer][7].x / TileMap.TILE_WIDTH, this.cells[layer][7].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Becomes id 6 on every level, even where no door changes.
                                this.cells[layer][idx].id = 6;
                                break;
                            // Id 7 acts on levels 2 to 5, then becomes id 8.
                            case 7:
                                switch (GameEngine.levelIndex) {
                                    // Level 2, cell 5 closes cell 1 as a looping kind 12 column,
                                    // activates the first enemy and shows text 110.
                                    case 2:
                                        switch (idx) {
                                            case 5:
                                                this.cells[layer][1].kind = 12;
                                                this.cells[layer][1].frame = 0;
                                                this.cells[layer][1].id = -1;
                                                this.cells[layer][1].enabled = true;
                                                fillDoorTiles(this.cells[layer][1].x / TileMap.TILE_WIDTH, this.cells[layer][1].y / TileMap.TILE_HEIGHT, 0);
                                                this.game.enemyGroup.actors[0].active = true;
                                                GameEngine.gameState = 9;
                                                GameScreen3.setPopupMode((byte) 2);
                                                textIndex = 110;
                                                GameEngine.setTextFont(GameScreen3.popupPanel.renderer, 1);
                                                GameScreen3.setPopupText(GameEngine.textLines[textIndex].getBytes(), false, 160);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 3, cell 7 opens cell 2 with the one-shot kind 13.
                                    case 3:
                                        switch (idx) {
                                            case 7:
                                                this.cells[layer][2].kind = 13;
                                                this.cells[layer][2].frame = 0;
                                                this.cells[layer][2].id = -1;
                                                this.cells[layer][2].enabled = true;
                                                clearDoorTiles(this.cells[layer][2].x / TileMap.TILE_WIDTH, this.cells[layer][2].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 4, cell 7 opens cells 1 and 2.
                                    case 4:
                                        switch (idx) {
                                            case 7:
                                                this.cells[layer][1].kind = 13;
                                                this.cells[layer][1].frame = 0;
                                                this.cells[layer][1].id = -1;
                                                this.cells[layer][1].enabled = true;
                                                clearDoorTiles(this.cells[layer][1].x / TileMap.TILE_WIDTH, this.cells[layer][1].y / TileMap.TILE_HEIGHT, 0);
                                                this.cells[layer][2].kind = 13;
                                                this.cells[layer][2].frame = 0;
                                                this.cells[layer][2].id = -1;
                                                this.cells[layer][2].enabled = true;
                                                clearDoorTiles(this.cells[layer][2].x / TileMap.TILE_WIDTH, this.cells[layer][2].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 5 has two switches: cell 11 opens cell 1 and cell 12
                                    // opens cell 2.
                                    case 5:
                                        switch (idx) {
                                            case 11:
                                                this.cells[layer][1].kind = 13;
                                                this.cells[layer][1].frame = 0;
                                                this.cells[layer][1].id = -1;
                                                this.cells[layer][1].enabled = true;
                                                clearDoorTiles(this.cells[layer][1].x / TileMap.TILE_WIDTH, this.cells[layer][1].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            case 12:
                                                this.cells[layer][2].kind = 13;
                                                this.cells[layer][2].frame = 0;
                                                this.cells[layer][2].id = -1;
                                                this.cells[layer][2].enabled = true;
                                                clearDoorTiles(this.cells[layer][2].x / TileMap.TILE_WIDTH, this.cells[layer][2].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Becomes id 8 on every level, even where no door changes.
                                this.cells[layer][idx].id = 8;
                                break;
                            // Id 9 acts on levels 1, 3 and 5 to 9, then becomes id 10.
                            case 9:
                                switch (GameEngine.levelIndex) {
                                    // Level 1, cell 8 opens cell 5.
                                    case 1:
                                        switch (idx) {
                                            case 8:
                                                this.cells[layer][5].kind = 9;
                                                this.cells[layer][5].id = -1;
                                                this.cells[layer][5].frame = 0;
                                                this.cells[layer][5].enabled = true;
                                                clearDoorTiles(this.cells[layer][5].x / TileMap.TILE_WIDTH, this.cells[layer][5].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 3, cell 8 opens cell 3.
                                    case 3:
                                        switch (idx) {
                                            case 8:
                                                this.cells[layer][3].kind = 9;
                                                this.cells[layer][3].frame = 0;
                                                this.cells[layer][3].id = -1;
                                                this.cells[layer][3].enabled = true;
                                                clearDoorTiles(this.cells[layer][3].x / TileMap.TILE_WIDTH, this.cells[layer][3].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 5, cell 14 opens cell 7.
                                    case 5:
                                        switch (idx) {
                                            case 14:
                                                this.cells[layer][7].kind = 9;
                                                this.cells[layer][7].frame = 0;
                                                this.cells[layer][7].id = -1;
                                                this.cells[layer][7].enabled = true;
                                                clearDoorTiles(this.cells[layer][7].x / TileMap.TILE_WIDTH, this.cells[layer][7].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 6 has four switches, cells 13 to 16; cell 13 both
                                    // opens cell 2 and closes cell 6 as a horizontal, looping kind
                                    // 10 door.
                                    case 6:
                                        switch (idx) {
                                            case 13:
                                                this.cells[layer][2].kind = 9;
                                                this.cells[layer][2].id = -1;
                                                this.cells[layer][2].frame = 0;
                                                this.cells[layer][2].enabled = true;
                                                clearDoorTiles(this.cells[layer][2].x / TileMap.TILE_WIDTH, this.cells[layer][2].y / TileMap.TILE_HEIGHT, 0);
                                                // Kind 10 is not a one-shot kind, so this door stays
                                                // drawn and its filled tiles stay in place.
                                                this.cells[0][6].kind = 10;
                                                this.cells[layer][6].id = -1;
                                                this.cells[layer][6].frame = 0;
                                                this.cells[layer][6].enabled = true;
                                                fillDoorTiles(this.cells[0][6].x / TileMap.TILE_WIDTH, this.cells[0][6].y / TileMap.TILE_HEIGHT, 1);
                                                break;
                                            // Cells 14, 15 and 16 open cells 3, 4 and 5.
                                            case 14:
                                                this.cells[layer][3].kind = 9;
                                                this.cells[layer][3].id = -1;
                                                this.cells[layer][3].frame = 0;
                                                this.cells[layer][3].enabled = true;
                                                clearDoorTiles(this.cells[layer][3].x / TileMap.TILE_WIDTH, this.cells[layer][3].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            case 15:
                                                this.cells[layer][4].kind = 9;
                                                this.cells[layer][4].id = -1;
                                                this.cells[layer][4].frame = 0;
                                                this.cells[layer][4].enabled = true;
                                                clearDoorTiles(this.cells[layer][4].x / TileMap.TILE_WIDTH, this.cells[layer][4].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            case 16:
                                                this.cells[layer][5].kind = 9;
                                                this.cells[layer][5].id = -1;
                                                this.cells[layer][5].frame = 0;
                                                this.cells[layer][5].enabled = true;
                                                clearDoorTiles(this.cells[layer][5].x / TileMap.TILE_WIDTH, this.cells[layer][5].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 7: cell 9 opens cell 2, and cell 10 closes cell 3 as a
                                    // looping kind 8 column, activates the first enemy and shows
                                    // text 114.
                                    case 7:
                                        switch (idx) {
                                            case 9:
                                                System.out.println("2nd switch door flip ");
                                                this.cells[layer][2].kind = 9;
                                                this.cells[layer][2].frame = 0;
                                                this.cells[layer][2].id = -1;
                                                this.cells[layer][2].enabled = true;
                                                clearDoorTiles(this.cells[layer][2].x / TileMap.TILE_WIDTH, this.cells[layer][2].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            case 10:
                                                this.cells[layer][3].kind = 8;
                                                this.cells[layer][3].frame = 0;
                                                this.cells[layer][3].id = -1;
                                                this.cells[layer][3].enabled = true;
                                                fillDoorTiles(this.cells[layer][3].x / TileMap.TILE_WIDTH, this.cells[layer][3].y / TileMap.TILE_HEIGHT, 0);
                                                this.game.enemyGroup.actors[0].active = true;
                                                GameEngine.gameState = 9;
                                                GameScreen3.setPopupMode((byte) 2);
                                                textIndex = 114;
                                                GameEngine.setTextFont(GameScreen3.popupPanel.renderer, 1);
                                                GameScreen3.setPopupText(GameEngine.textLines[textIndex].getBytes(), false, 160);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 8, cell 5 opens cell 1.
                                    case 8:
                                        switch (idx) {
                                            case 5:
                                                this.cells[layer][1].kind = 9;
                                                this.cells[layer][1].frame = 0;
                                                this.cells[layer][1].id = -1;
                                                this.cells[layer][1].enabled = true;
                                                clearDoorTiles(this.cells[layer][1].x / TileMap.TILE_WIDTH, this.cells[layer][1].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Level 9: cell 14 opens cell 2 and closes cell 9 as a
                                    // horizontal door, and cell 15 opens cell 3 and closes cell 4
                                    // as a vertical door.
                                    case 9:
                                        switch (idx) {
                                            case 14:
                                                this.cells[layer][2].kind = 9;
                                                this.cells[layer][2].frame = 0;
                                                this.cells[layer][2].id = -1;
                                                this.cells[layer][2].enabled = true;
                                                clearDoorTiles(this.cells[layer][2].x / TileMap.TILE_WIDTH, this.cells[layer][2].y / TileMap.TILE_HEIGHT, 0);
                                                this.cells[layer][9].kind = 10;
                                                this.cells[layer][9].frame = 0;
                                                this.cells[layer][9].id = -1;
                                                this.cells[layer][9].enabled = true;
                                                fillDoorTiles(this.cells[layer][9].x / TileMap.TILE_WIDTH, this.cells[layer][9].y / TileMap.TILE_HEIGHT, 1);
                                                break;
                                            case 15:
                                                this.cells[layer][3].kind = 9;
                                                this.cells[layer][3].frame = 0;
                                                this.cells[layer][3].id = -1;
                                                this.cells[layer][3].enabled = true;
                                                clearDoorTiles(this.cells[layer][3].x / TileMap.TILE_WIDTH, this.cells[layer][3].y / TileMap.TILE_HEIGHT, 0);
                                                this.cells[layer][4].kind = 8;
                                                this.cells[layer][4].frame = 0;
                                                this.cells[layer][4].id = -1;
                                                this.cells[layer][4].enabled = true;
                                                fillDoorTiles(this.cells[layer][4].x / TileMap.TILE_WIDTH, this.cells[layer][4].y / TileMap.TILE_HEIGHT, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Becomes id 10 on every level, even where no door changes.
                                this.cells[layer][idx].id = 10;
                                break;
                            default:
                                break;
                        }

                        // Switches on the kind read before the id switch above, so a cell whose
                        // kind was just changed is still handled by its old kind in this pass.
                        switch (kind) {
                            case 16:
                                // A kind 16 cell reacts only when overlap happens during animation 8.
                                // It records idx as used, releases the active menu item, and
                                // places the wipe rectangle over the cell, using frame 0's width
                                // and a fixed height of 10. It restarts the wipe and
                                // turns the cell into kind 17, which plays once and holds its last
                                // frame. On level 0 it also fires trigger slot 5. Control then
                                // falls into default, which does nothing.
                                if (this.game.playerController.state.animId == 8) {
                                    // The recorded value is the cell's index within its layer, not
                                    // its id.
                                    this.game.levelItems.addUsedId((short) idx);
                                    this.game.levelItems.releaseItem(PopUpMenu.activeIndex);
                                    GameEngine.wipeTextPending = PopUpMenu.lookupText(idx);
                                    this.game.wipeRect.offsetX = this.cells[layer][idx].x;
                                    this.game.wipeRect.offsetY = this.cells[layer][idx].y;
                                    // The wipe takes frame 0's width even when the cell is on a
                                    // later frame.
                                    this.game.wipeRect.width = levelData.groups[kind].items[0].width;
                                    this.game.wipeRect.height = 10;
                                    GameEngine.wipePlaying = true;
                                    GameEngine.wipePhase = 0;
                                    GameEngine.wipeElapsedMs = 0L;
                                    this.cells[layer][idx].id = -1;
                                    this.cells[layer][idx].kind = 17;
                                    this.cells[layer][idx].frame = 0;
                                    // On level 0 this starts slot 5's countdown, which later hides
                                    // cell 8 of layer 0 and clears showFlags[5].
                                    if (GameEngine.levelIndex == 0 && !triggered[5]) {
                                        triggered[5] = true;
                                    }
                                }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires the eight trigger slots and counts each fired slot down once per call; a slot whose
     * count reaches zero hides its layer 0 cells and may change showFlags. It indexes cells 3 to
     * 11 of layer 0 and levelEntities.entities[1] on every call, so those must exist on whatever
     * level calls it.
     */
    public final void updateTriggers() {
        // The player's bottom edge is offsetY plus height: offsetY 40 with height 30 gives 70, so
        // with cell 3 at y 80 slot 0 fires.
        int playerTop = this.game.playerController.state.rect.offsetY;
        int playerHeight = this.game.playerController.state.rect.height;
        // Slots 0, 1 and 2 fire when the player's bottom edge is above cells 3, 5 and 6.
        if (playerTop + playerHeight < this.cells[0][3].y && !triggered[0]) {
            triggered[0] = true;
        }

        if (playerTop + playerHeight < this.cells[0][5].y && !triggered[1]) {
            triggered[1] = true;
        }

        if (playerTop + playerHeight < this.cells[0][6].y && !triggered[2]) {
            triggered[2] = true;
        }

        // Slot 3 fires once levelEntities.entities[1] is disabled. Slots 4, 6 and 7 are never set in this
        // method and must be set through the public triggered array. Slot 5 is set by the kind 16
        // pickup.
        if (!this.game.levelEntities.entities[1].enabled && !triggered[3]) {
            // Set in the same call as the check, so the countdown below starts in this call too.
            triggered[3] = true;
        }

        // Each slot's block runs only while its timer is above zero, so a slot hides its cells
        // exactly once, and slots with a zero timer never act.
        if (triggered[0] && triggerTimers[0] > 0) {
            --triggerTimers[0];
            if (triggerTimers[0] <= 0) {
                this.cells[0][3].enabled = false;
                this.cells[0][4].enabled = false;
            }
        }

        // Slot 1 hides cell 5 and lets cell 6 be shown, and slot 2 hides cell 6 and lets cell 7 be
        // shown, so cells appear one after another as earlier ones go.
        if (triggered[1] && triggerTimers[1] > 0) {
            --triggerTimers[1];
            if (triggerTimers[1] <= 0) {
                this.cells[0][5].enabled = false;
                showFlags[2] = true;
            }
        }

        if (triggered[2] && triggerTimers[2] > 0) {
            --triggerTimers[2];
            if (triggerTimers[2] <= 0) {
                this.cells[0][6].enabled = false;
                showFlags[3] = true;
            }
        }

        if (triggered[3] && triggerTimers[3] > 0) {
            --triggerTimers[3];
            if (triggerTimers[3] <= 0) {
                this.cells[0][7].enabled = false;
                showFlags[4] = true;
            }
        }

        // Slot 4 hides cell 9 and lets cell 10 be shown.
        if (triggered[4] && triggerTimers[4] > 0) {
            --triggerTimers[4];
            if (triggerTimers[4] <= 0) {
                this.cells[0][9].enabled = false;
                showFlags[6] = true;
            }
        }

        // Slot 6 hides cell 10 and shows slots 5 and 7. It runs before slot 5 here, so if both
        // finish in the same call showFlags[5] ends false.
        if (triggered[6] && triggerTimers[6] > 0) {
            --triggerTimers[6];
            if (triggerTimers[6] <= 0) {
                this.cells[0][10].enabled = false;
                showFlags[5] = true;
                showFlags[7] = true;
            }
        }

        // Slot 5, fired by the kind 16 cell, hides cell 8 and turns its own show flag off.
        if (triggered[5] && triggerTimers[5] > 0) {
            --triggerTimers[5];
            if (triggerTimers[5] <= 0) {
                this.cells[0][8].enabled = false;
                showFlags[5] = false;
            }
        }

        // Slot 7 hides cell 11 and turns its own show flag off.
        if (triggered[7] && triggerTimers[7] > 0) {
            --triggerTimers[7];
            if (triggerTimers[7] <= 0) {
                this.cells[0][11].enabled = false;
                showFlags[7] = false;
            }
        }

    }

    /**
     * Re-enables the cells of each slot that is shown and has not fired; fired slots stay hidden,
     * since only a level 0 load clears triggered. Right after a level 0 load, one call re-enables
     * cells 3 to 6.
     */
    public final void restoreHiddenCells() {
        // Slot 0 owns two cells, 3 and 4; each other slot owns one cell, from 5 to 11.
        if (showFlags[0] && !triggered[0]) {
            this.cells[0][3].enabled = true;
            this.cells[0][4].enabled = true;
        }

        if (showFlags[1] && !triggered[1]) {
            this.cells[0][5].enabled = true;
        }

        if (showFlags[2] && !triggered[2]) {
            this.cells[0][6].enabled = true;
        }

        if (showFlags[3] && !triggered[3]) {
            this.cells[0][7].enabled = true;
        }

        if (showFlags[4] && !triggered[4]) {
            this.cells[0][9].enabled = true;
        }

        // Slot 5 owns cell 8 and slot 4 owns cell 9, so slot numbers do not follow cell order.
        if (showFlags[5] && !triggered[5]) {
            this.cells[0][8].enabled = true;
        }

        if (showFlags[6] && !triggered[6]) {
            this.cells[0][10].enabled = true;
        }

        if (showFlags[7] && !triggered[7]) {
            this.cells[0][11].enabled = true;
        }

    }
}
