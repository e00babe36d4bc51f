/*
 * Holds one level's interactive items, tests whether the player stands beside one, shows that
 * item's dialog line in a bottom text panel and moves each item's state on as messages close. load
 * runs setupLevel, which builds items and usedIds from a per-level table, and then reads the icon,
 * face and frame images; restart rebuilds only the items, and unload frees everything.
 * hitTestItems opens a message and sets gameState 6, shownTextId and activeIndex. confirmItem or
 * pressItem then close it, finish the item when its doneLine was shown, and after the last item
 * clear a level cell's door tiles or open the level exit. Ids passed to addUsedId decide whether
 * an item shows its doneLine or its reminderLine, while lookupText separately maps a cell index to
 * a text id through static per-level tables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameEngine;
import main.TextKeys;

/**
 * Shows the per-level interactive items, each with a small state frame drawn above it. In an item's
 * state, 1 and 0 are live, and 2 is done and no longer tested or framed. It also
 * owns the bottom text panel that shows an item's dialog line.
 */
public final class PopUpMenu {

    /**
     * The engine whose player rect, level layer and exit rect the hit test and the closing steps
     * read and change.
     */
    private GameEngine game;

    /**
     * Index of the item whose message is open or was last finished. setupLevel resets it to 0,
     * hitTestItems sets it when a message opens, and confirmItem or pressItem move it one forward
     * after finishing an item that is not the last. Being static, it is shared by all instances.
     */
    public static byte activeIndex;

    /**
     * Text line id last opened by hitTestItems; closing compares it with the active item's
     * doneLine to decide whether that item is finished.
     */
    private short shownTextId;

    /**
     * One face image per item, loaded from Labels.characterFaces by the item's icon;
     * paintHighlight uses its height to place the popup corner.
     */
    private SpriteImage[] itemFaces;

    private static TextPanel messagePanel;

    /**
     * Scratch style objects that showMessage fills from the panel's current styles, overrides and
     * applies back.
     */
    private static Attributes panelStyle;

    private static ObjectState rendererStyle;

    /**
     * One icon per item; its width and height give both the item's hit box and the width that the
     * state frame is centred in.
     */
    private SpriteImage[] itemIcons;

    /**
     * Shared panel rectangle: setupLevel gives it the full screen width and a height of panelLines
     * lines, then load and restart move it 2 px in from the left with 4 px spare on the right. Its
     * height is also used as the panel's scroll step.
     */
    private Bounds messageRect = new Bounds();

    /**
     * Ids collected by addUsedId; every item test looks here for the item's wantedId.
     */
    private short[] usedIds;

    /**
     * Rows are indexed by state (0 or 1) as {srcX, srcY, width, height} in frameImage. Only two
     * rows exist because state 2 is never framed.
     */
    private int[][] stateBounds = {{8, 0, 4, 11}, {0, 0, 8, 10}};

    /**
     * This level's items, built by setupLevel. Order matters, because advanceLink wakes item i + 1
     * when item i is finished and finishing the last index triggers the level's ending.
     */
    Bounds2[] items;

    /**
     * Item count; usedIds, itemIcons and itemFaces are all sized from it.
     */
    byte itemCount;

    /**
     * Sheet that the state frames are cut from, using the stateBounds rows.
     */
    private SpriteImage frameImage;

    /**
     * Half of margin (3 >> 1 = 1, and 2 >> 1 = 1 as well) is how far the message box reaches above
     * messageRect.
     */
    private byte margin = 3;
    private byte panelLines = 3;

    /**
     * switchCells and textIds are parallel per level. Entry i of switchCells[level] maps to entry
     * i of textIds[level], so rows must keep equal lengths and cover levels 0 to 9.
     */
    private static int[][] switchCells = {{2}, {6}, {4}, {5}, {5, 6}, {10, 9, 15}, {10, 11}, {6, 7, 11, 12}, {3}, {12, 18, 19}};

    /**
     * Text ids parallel to switchCells; lookupText copies the entry at the matching position into
     * LevelLayer.textIndex.
     */
    private static int[][] textIds = {{57}, {61}, {65}, {69}, {73, 77}, {81, 85, 119}, {89, 93},
            {97, 101, 120, 121}, {105}, {109, 122, 123}};

    /**
     * Reused by every hitTestItems pass instead of being allocated per test.
     */
    private Bounds hitBox = new Bounds();

    /**
     * The player's rect, widened by one tile toward the side the player faces.
     */
    private Bounds playerBox = new Bounds();

    public PopUpMenu(GameEngine g) {
        game = g;
        // Screens 164 px tall or less use 2 instead of 3 for the margin and the panel's lines.
        if (GameEngine.screenHeight <= 164) {
            panelLines = 2;
            margin = 2;
        }
    }

    /**
     * messagePanel, panelStyle and rendererStyle are static and rebuilt here, so every instance shares the
     * ones from the latest call.
     */
    private void setupLevel() {
        // Each level starts with its first item active.
        activeIndex = 0;
        messageRect.offsetX = 0;
        messageRect.width = GameEngine.screenWidth - messageRect.offsetX;
        // The panel is panelLines lines tall.
        messageRect.height = GameEngine.linesHeight((byte) 1, panelLines) - 1;
        // The panel's top sits 80 px above the screen bottom, for example at 128 on a 208 px tall
        // screen.
        messageRect.offsetY = GameEngine.screenHeight - 80;
        // A new panel is built on each setup, and the two styles below are bound to this panel and
        // its renderer, so they are rebuilt along with it.
        messagePanel = new TextPanel(messageRect);

        panelStyle = new Attributes(messagePanel);
        rendererStyle = new ObjectState(messagePanel.renderer);

        GameEngine.setTextBounds(messagePanel.renderer, messageRect);

        // Only levels 0 to 9 are set up. The last set argument repeats the matching first
        // entries of textIds for that level.
        switch (GameEngine.levelIndex) {
            // There is no default case, so any other level leaves itemCount and items as they were
            // before the call.
            case 0:
                itemCount = 1;
                items = new Bounds2[itemCount];
                items[0] = new Bounds2();
                items[0].set(63, 282, 54, 56, 55, 2, (byte) 6, (byte) 1, 57);
                break;
            case 1:
                itemCount = 1;
                items = new Bounds2[itemCount];
                items[0] = new Bounds2();
                items[0].set(109, 222, 58, 60, 59, 6, (byte) 4, (byte) 1, 61);
                break;
            case 2:
                itemCount = 1;
                items = new Bounds2[itemCount];
                items[0] = new Bounds2();
                items[0].set(289, 334, 62, 64, 63, 4, (byte) 8, (byte) 1, 65);
                break;
            case 3:
                itemCount = 1;
                items = new Bounds2[itemCount];
                items[0] = new Bounds2();
                items[0].set(88, 396, 66, 68, 67, 5, (byte) 6, (byte) 1, 69);
                break;
            case 4:
                itemCount = 2;
                items = new Bounds2[itemCount];
                items[0] = new Bounds2();
                items[0].set(117, 926, 70, 72, 71, 5, (byte) 4, (byte) 1, 73);
                items[1] = new Bounds2();
                items[1].set(71, 203, 74, 76, 75, 6, (byte) 2, (byte) 2, 77);
                break;
            case 5:
                itemCount = 2;
                items = new Bounds2[itemCount];
                items[0] = new Bounds2();
                items[0].set(161, 856, 78, 80, 79, 10, (byte) 0, (byte) 1, 81);
                items[1] = new Bounds2();
                items[1].set(455, 784, 82, 84, 83, 9, (byte) 8, (byte) 2, 85);
                break;
            case 6:
                itemCount = 2;
                items = new Bounds2[itemCount];
                items[0] = new Bounds2();
                items[0].set(161, 507, 86, 88, 87, 10, (byte) 6, (byte) 1, 89);
                items[1] = new Bounds2();
                items[1].set(834, 61, 90, 92, 91, 11, (byte) 7, (byte) 2, 93);
                break;
            case 7:
                itemCount = 2;
                items = new Bounds2[itemCount];
                items[0] = new Bounds2();
                items[0].set(36, 139, 94, 96, 95, 6, (byte) 3, (byte) 1, 97);
                items[1] = new Bounds2();
                items[1].set(2000, 241, 98, 100, 99, 7, (byte) 1, (byte) 2, 101);
                break;
            case 8:
                itemCount = 1;
                items = new Bounds2[itemCount];
                items[0] = new Bounds2();
                items[0].set(1280, 380, 102, 104, 103, 3, (byte) 7, (byte) 1, 105);
                break;
            case 9:
                itemCount = 1;
                items = new Bounds2[itemCount];
                items[0] = new Bounds2();
                items[0].set(1331, 233, 106, 108, 107, 12, (byte) 0, (byte) 1, 109);
                break;
        }

        // -1 marks an empty slot
        usedIds = new short[itemCount + 2];
        // Every slot starts at -1, so addUsedId fills from index 0. One item gives 3 slots and two
        // items give 4.
        for (byte i = 0;
             i < usedIds.length;
             i++) usedIds[i] = -1;
    }

    /**
     * Drops the item objects and the id slots. itemIcons and itemFaces are not touched here, which
     * is why unload resets them first.
     */
    private void releaseItems() {
        if (items != null) {
            for (int i = 0; i < itemCount; i++) items[i] = null;
            items = null;
        }

        usedIds = null;
    }

    /**
     * setupLevel must run first, since the icon and face arrays are sized by itemCount and read
     * each item's icon.
     */
    public final void load() {
        setupLevel();
        frameImage = new SpriteImage();
        frameImage.load(TextKeys.PNG_NPCSTATUS);

        // popupCorner is a static shared through GameScreen3 and is loaded only if nothing has
        // loaded it yet.
        if (GameScreen3.popupCorner == null) {
            GameScreen3.popupCorner = new SpriteImage();
            GameScreen3.popupCorner.load("/popUpCorner.png");
        }

        itemIcons = new SpriteImage[itemCount];

        for (int i = 0; i < itemCount; i++) {
            itemIcons[i] = new SpriteImage();
            // icon picks the label image pair, so it must be a valid index into both Labels
            // tables.
            itemIcons[i].load(Labels.characterImages[items[i].icon]);
        }

        itemFaces = new SpriteImage[itemCount];
        for (int i = 0; i < itemCount; i++) {
            itemFaces[i] = new SpriteImage();
            itemFaces[i].load(Labels.characterFaces[items[i].icon]);
        }

        // Narrows the panel after setup: on a 176 px wide screen offsetX becomes 2 and the width
        // 170. The text bounds are set again so the renderer uses the changed rect.
        messageRect.offsetX = 2;
        messageRect.width = GameEngine.screenWidth - messageRect.offsetX - 4;
        messageRect.offsetY = GameEngine.screenHeight - 80;
        GameEngine.setTextBounds(messagePanel.renderer, messageRect);
    }

    /**
     * Rebuilds items and usedIds for the current level but loads no images, so itemIcons,
     * itemFaces and frameImage from the last load stay in use; load must have run before this.
     */
    public final void restart() {
        releaseItems();
        setupLevel();

        if (GameScreen3.popupCorner == null) {
            GameScreen3.popupCorner = new SpriteImage();
            GameScreen3.popupCorner.load("/popUpCorner.png");
        }

        messageRect.offsetX = 2;
        messageRect.width = GameEngine.screenWidth - messageRect.offsetX - 4;
        messageRect.offsetY = GameEngine.screenHeight - 80;
        GameEngine.setTextBounds(messagePanel.renderer, messageRect);
    }

    /**
     * Resets each loaded image before releasing the items. Every array is null-checked, so a
     * second call, or a call before load, does nothing more.
     */
    public final void unload() {
        if (itemIcons != null) {
            for (int i = 0; i < itemIcons.length; i++) itemIcons[i].reset();
            itemIcons = null;
        }

        if (itemFaces != null) {
            for (int i = 0; i < itemFaces.length; i++) itemFaces[i].reset();
            itemFaces = null;
        }

        if (frameImage != null) {
            frameImage.reset();
            frameImage = null;
        }

        releaseItems();
    }

    /**
     * Styles the panel and loads a line of text into it; hitTestItems calls this each time it
     * opens a message.
     */
    private void showMessage(byte[] text, boolean state, int paintMode) {

        // Copying first keeps every renderer setting that is not overridden below.
        messagePanel.renderer.copyStyleTo(rendererStyle);
        rendererStyle.fontSlot = 1;
        rendererStyle.color = -1;
        rendererStyle.backColor = -16777216;
        messagePanel.renderer.setStyle(rendererStyle);

        messagePanel.copyStyleTo(panelStyle);
        // paintMode starts at 160 and is changed to 162 below only when canScrollVertical(2) is
        // false after the text is loaded.
        panelStyle.paintMode = 160;
        panelStyle.attack = -1;
        panelStyle.selectedColor = 0;
        panelStyle.backColor = 0;
        panelStyle.showScrollValue = false;
        panelStyle.rotatingCursor = false;
        // The text area height follows the message rect.
        panelStyle.scrollStep = messageRect.height;
        messagePanel.setStyle(panelStyle);
        messagePanel.loadFromBytes(text, null);

        // This must come after loadFromBytes, since scrolling depends on the text just set. The style is
        // reapplied so the changed timer takes effect.
        if (!messagePanel.canScrollVertical(2)) panelStyle.paintMode = 162;
        messagePanel.setStyle(panelStyle);
    }

    /**
     * Stores value in the first slot holding -1. When every slot is taken the value is dropped,
     * and a duplicate is stored again in a new slot. Storing -1 leaves the slot looking empty.
     */
    public final void addUsedId(short value) {
        for (byte i = 0; i < usedIds.length; i++) {
            if (usedIds[i] == -1) {
                usedIds[i] = value;
                return;
            }
        }
    }

    /**
     * Returns true at the first position in this level's switchCells row that equals cellIndex,
     * after copying the textIds entry at the same position; for example, at level 5 a cellIndex of
     * 15 sets textIndex to 119. With no match it returns false and leaves textIndex as it was.
     * levelIndex must be 0 to 9, or the row lookup throws.
     */
    public static boolean lookupText(int cellIndex) {
        for (int i = 0; i < switchCells[GameEngine.levelIndex].length; i++) {
            if (cellIndex == switchCells[GameEngine.levelIndex][i]) {
                LevelLayer.textIndex = textIds[GameEngine.levelIndex][i];
                return true;
            }
        }

        return false;
    }

    /**
     * A state-1 item drops to state 0 once its wantedId is among the stored ids.
     */
    public final void releaseItem(int index) {
        if (items[index].state == 1) {
            // Every slot is checked without stopping at the first match. The -1 test keeps empty
            // slots from matching a wantedId of -1.
            for (byte i = 0; i < usedIds.length; i++) {
                if (usedIds[i] != -1 && usedIds[i] == items[index].wantedId) items[index].state = 0;
            }
        }
    }

    /**
     * An index of -1 applies releaseItem's rule to item 0. Otherwise it wakes the item after index
     * only if that item is at state 2: it becomes 0 when its wantedId is stored and 1 when not. At
     * the last index nothing changes. confirmItem and pressItem call this right after finishing
     * item index and before moving activeIndex on; for example, finishing item 0 of two turns item
     * 1 from 2 into 0 or 1.
     */
    private void advanceLink(int index) {
        if (index == -1) {
            if (items[0].state == 1) {
                for (byte i = 0; i < usedIds.length; i++) {
                    if (usedIds[i] != -1 && usedIds[i] == items[0].wantedId) items[0].state = 0;
                }
            }
        } else if (index + 1 < itemCount) {
            if (items[index + 1].state == 2) {
                boolean stored = false;
                for (byte i = 0; i < usedIds.length; i++) {
                    if (usedIds[i] != -1 && usedIds[i] == items[index + 1].wantedId) {
                        items[index + 1].state = 0;
                        stored = true;
                    }
                }

                if (!stored) items[index + 1].state = 1;
            }
        }
    }

    /**
     * Tests from the last item down, and skips items already done. While a message is open
     * (gameState 6), nothing new opens.
     */
    public final boolean hitTestItems() {
        byte i;
        for (i = (byte) (itemCount - 1);
             i >= 0;
             i--) {
            if (items[i].state != 2) {
                // The player's box reaches one tile further on the facing side, to the right for
                // facing 0 and to the left otherwise. For a rect at x 100 that is 16 wide, with a
                // tile width of 16, facing 0 covers 100 to 132 and any other facing covers 84 to
                // 116.
                if (game.playerController.state.facing == 0) {
                    playerBox.offsetX = game.playerController.state.rect.offsetX;
                    playerBox.width = game.playerController.state.rect.width + TileMap.TILE_WIDTH;

                } else {
                    playerBox.offsetX = game.playerController.state.rect.offsetX - TileMap.TILE_WIDTH;
                    playerBox.width = game.playerController.state.rect.width + TileMap.TILE_WIDTH;
                }

                playerBox.offsetY = game.playerController.state.rect.offsetY;
                playerBox.height = game.playerController.state.rect.height;

                // The item's hit box is its icon's size placed at the item's x and y.
                hitBox.offsetX = items[i].x;
                hitBox.offsetY = items[i].y;
                hitBox.width = itemIcons[i].width;
                hitBox.height = itemIcons[i].height;

                if (GameEngine.intersects(playerBox, hitBox)) {
                    if (GameEngine.gameState != 6) {
                        // A state-1 item shows its requestLine but does not return. The method still
                        // ends false, and gameState 6 keeps later items from opening.
                        if (items[i].state == 1) {
                            GameEngine.gameState = 6;
                            shownTextId = items[i].requestLine;
                            GameEngine.setTextFont(messagePanel.renderer, 1);
                            showMessage(GameEngine.textLines[shownTextId].getBytes(), false, 160);
                            activeIndex = i;
                        }

                        if (items[i].state == 0) {
                            // When the item's id is stored, its doneLine is shown. confirmItem and
                            // pressItem treat doneLine as success.
                            for (byte j = 0; j < usedIds.length; j++) {
                                if (usedIds[j] != -1 && usedIds[j] == items[i].wantedId) {
                                    GameEngine.gameState = 6;
                                    shownTextId = items[i].doneLine;
                                    GameEngine.setTextFont(messagePanel.renderer, 1);
                                    showMessage(GameEngine.textLines[shownTextId].getBytes(), false, 160);
                                    activeIndex = i;
                                    return true;
                                }
                            }

                            // This is reached only when no stored id equals wantedId, so the first slot
                            // differing from wantedId shows the reminderLine. If wantedId is -1 and every slot is
                            // empty, nothing is shown.
                            for (byte k = 0; k < usedIds.length; k++) {
                                if (usedIds[k] != items[i].wantedId) {
                                    GameEngine.gameState = 6;
                                    shownTextId = items[i].reminderLine;
                                    GameEngine.setTextFont(messagePanel.renderer, 1);
                                    showMessage(GameEngine.textLines[shownTextId].getBytes(), false, 160);
                                    activeIndex = i;
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when nothing new opened, including after a state-1 item opened its request.
        return false;
    }

    /**
     * Acts only while canScrollVertical(2) is true. It sets gameState back to 0 and moves the
     * active item on: a state-1 item becomes 0, so its next hit shows the doneLine or
     * reminderLine, and a state-0 item whose doneLine was shown becomes 2. After any other line,
     * such as a reminderLine, only gameState changes.
     */
    public final void confirmItem() {
        if (messagePanel.canScrollVertical(2)) {
            GameEngine.gameState = 0;
            if (items[activeIndex].state == 1) {
                items[activeIndex].state = 0;
                return;
            }

            // The item is finished only when the message just closed was its doneLine.
            if ((items[activeIndex].state == 0) && (shownTextId == items[activeIndex].doneLine)) {
                items[activeIndex].state = 2;
                // Finishing the last item ends the level's chain. Levels 2, 7 and 9 turn cell
                // [0][1], [0][3] or [0][5] into kind 13 and clear its door tiles with a last
                // argument of 0. Level 5 turns cell [0][8] into kind 11 with a last argument of 1.
                // Every other level opens the exit.
                if (activeIndex == itemCount - 1) {
                    if (GameEngine.levelIndex == 2) {
                        game.levelLayer.cells[0][1].kind = 13;
                        game.levelLayer.cells[0][1].frame = 0;
                        game.levelLayer.cells[0][1].id = -1;
                        game.levelLayer.cells[0][1].enabled = true;
                        // Pixel positions are divided by the tile size to get a tile column and
                        // row; for example, x 160 with a tile width of 16 gives column 10.
                        LevelLayer.clearDoorTiles(game.levelLayer.cells[0][1].x / TileMap.TILE_WIDTH, game.levelLayer.cells[0][1].y / TileMap.TILE_HEIGHT, 0);
                    } else if (GameEngine.levelIndex == 5) {
                        game.levelLayer.cells[0][8].kind = 11;
                        game.levelLayer.cells[0][8].id = -1;
                        game.levelLayer.cells[0][8].frame = 0;
                        game.levelLayer.cells[0][8].enabled = true;
                        LevelLayer.clearDoorTiles(game.levelLayer.cells[0][8].x / TileMap.TILE_WIDTH, game.levelLayer.cells[0][8].y / TileMap.TILE_HEIGHT, 1);
                    } else if (GameEngine.levelIndex == 7) {
                        game.levelLayer.cells[0][3].kind = 13;
                        game.levelLayer.cells[0][3].frame = 0;
                        game.levelLayer.cells[0][3].id = -1;
                        game.levelLayer.cells[0][3].enabled = true;
                        LevelLayer.clearDoorTiles(game.levelLayer.cells[0][3].x / TileMap.TILE_WIDTH, game.levelLayer.cells[0][3].y / TileMap.TILE_HEIGHT, 0);
                    } else if (GameEngine.levelIndex == 9) {
                        game.levelLayer.cells[0][5].kind = 13;
                        game.levelLayer.cells[0][5].frame = 0;
                        game.levelLayer.cells[0][5].id = -1;
                        game.levelLayer.cells[0][5].enabled = true;
                        LevelLayer.clearDoorTiles(game.levelLayer.cells[0][5].x / TileMap.TILE_WIDTH, game.levelLayer.cells[0][5].y / TileMap.TILE_HEIGHT, 0);
                    } else {
                        // Level 0 also opens popup text 129 and sets gameState 9, which replaces
                        // the 0 set at the top of this method.
                        if (GameEngine.levelIndex == 0) {
                            LevelLayer.textIndex = 129;
                            GameEngine.gameState = 9;
                            GameScreen3.setPopupMode((byte) 6);
                            GameEngine.setTextFont(GameScreen3.popupPanel.renderer, 1);
                            GameScreen3.setPopupText(GameEngine.textLines[LevelLayer.textIndex].getBytes(), false, 160);
                        }
                        GameEngine.exitOpen = true;
                        game.exitRect.offsetX = game.levelLayer.cells[0][0].x;
                        game.exitRect.offsetY = game.levelLayer.cells[0][0].y;
                        // The target is a fixed 20 by 48 area at the position of levelLayer.cells[0][0].
                        game.exitRect.width = 20;
                        game.exitRect.height = 48;
                        if (GameEngine.levelIndex == 0) {
                            if (!LevelLayer.triggered[7]) LevelLayer.triggered[7] = true;
                        }
                        // The exit cell loses its id and becomes kind 18 only after its position
                        // has been copied into exitRect.
                        game.levelLayer.cells[0][0].id = -1;
                        game.levelLayer.cells[0][0].kind = 18;
                    }
                } else {
                    // For an item that is not the last, the next item is woken and becomes the
                    // active one.
                    advanceLink(activeIndex);
                    activeIndex++;
                }
            }
        }
    }

    /**
     * While the panel can still scroll by 2, a press only scrolls and the message stays open.
     * Otherwise it runs the same closing steps as confirmItem, so a change to one ending must be
     * made in both methods.
     */
    public final void pressItem() {
        if (messagePanel.canScrollVertical(2)) messagePanel.scrollStep(2);
        else {
            GameEngine.gameState = 0;
            if (items[activeIndex].state == 1) {
                items[activeIndex].state = 0;
                return;
            }

            if ((items[activeIndex].state == 0) && (shownTextId == items[activeIndex].doneLine)) {
                items[activeIndex].state = 2;
                if (activeIndex == itemCount - 1) {
                    if (GameEngine.levelIndex == 2) {
                        game.levelLayer.cells[0][1].kind = 13;
                        game.levelLayer.cells[0][1].frame = 0;
                        game.levelLayer.cells[0][1].id = -1;
                        game.levelLayer.cells[0][1].enabled = true;
                        LevelLayer.clearDoorTiles(game.levelLayer.cells[0][1].x / TileMap.TILE_WIDTH, game.levelLayer.cells[0][1].y / TileMap.TILE_HEIGHT, 0);
                    } else if (GameEngine.levelIndex == 5) {
                        game.levelLayer.cells[0][8].kind = 11;
                        game.levelLayer.cells[0][8].id = -1;
                        game.levelLayer.cells[0][8].frame = 0;
                        game.levelLayer.cells[0][8].enabled = true;
                        LevelLayer.clearDoorTiles(game.levelLayer.cells[0][8].x / TileMap.TILE_WIDTH, game.levelLayer.cells[0][8].y / TileMap.TILE_HEIGHT, 1);
                    } else if (GameEngine.levelIndex == 7) {
                        game.levelLayer.cells[0][3].kind = 13;
                        game.levelLayer.cells[0][3].frame = 0;
                        game.levelLayer.cells[0][3].id = -1;
                        game.levelLayer.cells[0][3].enabled = true;
                        LevelLayer.clearDoorTiles(game.levelLayer.cells[0][3].x / TileMap.TILE_WIDTH, game.levelLayer.cells[0][3].y / TileMap.TILE_HEIGHT, 0);
                    } else if (GameEngine.levelIndex == 9) {
                        game.levelLayer.cells[0][5].kind = 13;
                        game.levelLayer.cells[0][5].frame = 0;
                        game.levelLayer.cells[0][5].id = -1;
                        game.levelLayer.cells[0][5].enabled = true;
                        LevelLayer.clearDoorTiles(game.levelLayer.cells[0][5].x / TileMap.TILE_WIDTH, game.levelLayer.cells[0][5].y / TileMap.TILE_HEIGHT, 0);
                    } else {
                        if (GameEngine.levelIndex == 0) {
                            LevelLayer.textIndex = 129;
                            GameEngine.gameState = 9;
                            GameScreen3.setPopupMode((byte) 6);
                            GameEngine.setTextFont(GameScreen3.popupPanel.renderer, 1);
                            GameScreen3.setPopupText(GameEngine.textLines[LevelLayer.textIndex].getBytes(), false, 160);
                        }
                        GameEngine.exitOpen = true;
                        game.exitRect.offsetX = game.levelLayer.cells[0][0].x;
                        game.exitRect.offsetY = game.levelLayer.cells[0][0].y;
                        game.exitRect.width = 20;
                        game.exitRect.height = 48;
                        if (GameEngine.levelIndex == 0) {
                            if (!LevelLayer.triggered[7]) LevelLayer.triggered[7] = true;
                        }
                        game.levelLayer.cells[0][0].id = -1;
                        game.levelLayer.cells[0][0].kind = 18;
                    }
                } else {
                    advanceLink(activeIndex);
                    activeIndex++;
                }
            }
        }
    }

    /**
     * Draws every item's icon, finished or not, at its position minus the view offset, and a state
     * frame over each item not at state 2. Items are drawn from the last index down, so lower
     * indices end up on top where they overlap.
     */
    public final void paintItems(Graphics g) {
        for (int i = itemCount - 1; i >= 0; i--) {
            Viewport.drawImageRegion(g, itemIcons[i], items[i].x - GameEngine.viewX, items[i].y - GameEngine.viewY, 0, 0, itemIcons[i].width, itemIcons[i].height, 0);
            // In state 0 the frame is 4 wide and 11 tall, so over a 20-wide icon it lands at x +
            // 8, 11 px above y.
            if (items[i].state != 2) {
                // The frame is centred over the icon and sits directly above it. For example, a
                // 20-wide icon in state 1 has its 8-wide frame at x + 6, drawn 10 px above y.
                Viewport.drawImageRegion(g, frameImage, (items[i].x + ((itemIcons[i].width - stateBounds[items[i].state][2]) >> 1)) - GameEngine.viewX, (items[i].y - stateBounds[items[i].state][3]) - GameEngine.viewY, stateBounds[items[i].state][0], stateBounds[items[i].state][1], stateBounds[items[i].state][2], stateBounds[items[i].state][3], 0);
            }
        }
    }

    /**
     * Paints the open message only while gameState is 6: a filled box and an outline across the
     * screen width, the popup corner, the panel text and the soft keys, with one more soft key
     * while the panel can still scroll. This runs once for each item not at state 2, so with two
     * live items the same panel is painted twice.
     */
    public final void paintHighlight(Graphics g) {
        for (int i = itemCount - 1; i >= 0; i--) {
            if (items[i].state != 2) {
                if (GameEngine.gameState == 6) {
                    // The box starts margin >> 1 px above the panel: with margin 3 and offsetY 128
                    // its top is at 127, and it is messageRect.height + 2 tall.
                    GameEngine.painter.drawBox(g, 0, messageRect.offsetY - (margin >> 1), GameEngine.screenWidth, messageRect.height + (margin >> 1) + 1, -16777216, true);
                    // The outline is drawn after the fill so it lies on top of it, and it is one
                    // pixel narrower than the fill.
                    GameEngine.painter.drawBox(g, 0, messageRect.offsetY - (margin >> 1), GameEngine.screenWidth - 1, messageRect.height + (margin >> 1) + 1, -8618442, false);

                    // The corner sits one face height below the top of the box.
                    Viewport.drawImageRegion(g, GameScreen3.popupCorner, 0, (messageRect.offsetY - (margin >> 1)) + itemFaces[i].height, 0, 0, GameScreen3.popupCorner.width, GameScreen3.popupCorner.height, 0);

                    messagePanel.paint(g);

                    GameEngine.drawSoftKeys(5, -1, g);
                    if (messagePanel.canScrollVertical(2)) GameEngine.drawSoftKeys(-1, 4, g);
                }
            }
        }
    }
}
