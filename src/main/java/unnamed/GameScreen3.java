/*
 * Runs an in-level game screen for a ten-level game: it loads a level over many frames, updates
 * the player, enemies and camera during play, and paints the map, actors, status bar, text popups,
 * result curtains, a level select and an in-game menu. Each onPaint call either advances the
 * staged loader or runs a play update and then draws according to GameEngine.gameState. The loader
 * does the work for the current GameEngine.stage under loadMode 0 (full build), 1 (reload into
 * existing objects) or 2 (scoreboard). onKey and onKeyRelease set PlayerController direction and
 * action flags that the next update reads, or they steer the menu, popup, result screens and level
 * select instead. Most state lives in static fields here and in GameEngine, so popup, menu and
 * image objects are shared by every instance, and releaseResources empties the level before a full
 * load builds it again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameEngine;
import main.MainCanvas;

/**
 * One screen object serves play, loading, popups, menus and result screens, and it switches
 * between them only through GameEngine.gameState, menuOpen and loadingScreenShown. No child screen
 * objects are involved, apart from the GameScreen2 scoreboard used in state 8.
 */
public final class GameScreen3 extends Screen {
    /**
     * The shared engine, taken from Screen.shared in the constructor. Screen.shared must therefore
     * already hold a GameEngine before this screen is built, or the cast fails.
     */
    private main.GameEngine game;
    /**
     * Created at stage 13 of a full load. Because it is static, every instance of this screen and
     * the static setPageText read the same menu, and most menu code here uses it without a null
     * check.
     */
    private static Menu menu;
    /**
     * Index of the menu page openPage last built, or -1 after openPage is given an out-of-range
     * page. Key handling branches on it to decide what up, down and confirm do.
     */
    private int currentPage;
    /**
     * The page that was showing before the last real page change. Pages 1 and 3 use it as their
     * back target, with 0 standing in when it is -1.
     */
    private int previousPage;
    /**
     * Public and static, so other classes can see it. While it is true, keys go to the menu,
     * onPaint skips the play update, and the frame ends right after the menu is painted.
     */
    public static boolean menuOpen;
    /**
     * Width of the centred menu box that onPaint draws under the page, set per page by openPage.
     * Every page shown here ends with the full screen width.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * View position saved when -7 enters free look (state 1). It is written back when -7 leaves,
     * so free look never moves the play camera for good.
     */
    private int savedScrollX = 0;
    private int savedScrollY = 0;
    /**
     * Camera images loaded at stage 2 of a full load. The arrows are drawn in free look and the
     * icon in normal play, and releaseResources frees both.
     */
    private static SpriteImage cameraArrows;
    private static SpriteImage cameraIcon;
    /**
     * Loaded lazily by drawCurtain together with spriteRects and buttonSlots. releaseResources
     * frees it, so the next curtain rebuilds the sheet and the slot table.
     */
    private SpriteImage levelCompleteSheet;
    /**
     * Loaded only when GameEngine.backgroundsEnabled, at stage 5 of a full load. It is drawn at
     * the top-left of every play frame and also fills menu page 0.
     */
    private SpriteImage levelBackground;
    /**
     * Filled over the whole viewport at the start of each painted frame. A full load sets it at
     * stage 5 from one of the four colours below; a reload leaves it as the full load set it.
     */
    private int backgroundColor;
    /**
     * Colour values in opaque ARGB form. darkColor is plain opaque black.
     */
    private int lightColor = 0xFF0A215B;
    private int mediumColor = 0xFF191052;
    private int darkColor = 0xFF000000;
    private int dimColor = 0xFF1F1525;
    /**
     * Scroll thresholds in screen coordinates, set by initBounds. bottomBound also moves each
     * frame, as the play camera code describes.
     */
    public static short leftBound;
    private static short rightBound;
    private static short topBound;
    public static short bottomBound;
    private static short scrollSpeed;
    /**
     * Resting value of bottomBound, set by initBounds.
     */
    private short restingBottomBound;
    /**
     * Tile image for the current level, loaded at stage 6 of a full load and released by
     * releaseResources.
     */
    public static SpriteImage tileSheet;
    public static int frameCount = 0;
    /**
     * The popup text panel. initPopup builds it, and setPopupMode, setPopupText and the state 9
     * key handling use it without a null check, so initPopup must run first.
     */
    public static TextPanel popupPanel;
    /**
     * Scratch style objects that setPopupText fills and hands back to the panel and its renderer
     * on every call.
     */
    private static Attributes popupStyle;
    private static ObjectState popupTextStyle;
    /**
     * A single rectangle shared by every popup. initPopup and setPopupMode change it in place,
     * then pass it to the renderer; onPaint reads it to draw the popup frame.
     */
    private static Bounds popupRect = new Bounds();
    /**
     * Set by setPopupMode. Mode 0 draws the plain frame, any other mode adds characterBarImage
     * above it, and modes 2 and 3 start follow-up actions when the popup is dismissed.
     */
    private static byte popupMode;
    /**
     * Face and bar images loaded by initPopup. releaseResources frees the faces and icons;
     * popupCorner is loaded only once and is not released here.
     */
    private static SpriteImage darrenFace;
    private static SpriteImage vampiresFace;
    private static SpriteImage characterBarImage;
    public static SpriteImage popupCorner;
    private static SpriteImage healthIcon;
    private static SpriteImage manaIcon;
    private static SpriteImage crepsleyFace;
    /**
     * Handle to the level map, created at stage 1 of a full load and reused by reloads, which load
     * map data into it at stage 7.
     */
    private TileMap tileMap;
    /**
     * Scoreboard created at stage 3 of loadMode 2. In state 8 it receives keys once loading is
     * dismissed and does all the drawing.
     */
    private GameScreen2 scoreboard;
    /**
     * Static defaults of 3. A constructor on a screen 164 pixels tall or less lowers both to 2.
     * popupLineCount sets the popup height in lines, and half of borderThickness goes above the
     * popup's top.
     */
    private static byte borderThickness = 3;
    private static byte popupLineCount = 3;
    /**
     * Status bar layout defaults. They equal the 176-wide set that the constructor picks, and the
     * constructor overwrites all of them.
     */
    private short healthLeft = 57;
    private short healthTop = 4;
    private short healthBarWidth = 74;
    private short barHeight = 3;
    private byte barSegments = 3;
    private short manaLeft = 66;
    private short manaTop = 13;
    private short manaBarWidth = 57;
    private short livesTextX = 142;
    /**
     * bossBarX = w/2 - w/4, so a frame of width w/2 is centred. On a 176-wide screen it spans 44
     * to 132. These values are read once, when the object is created.
     */
    private int bossBarX = (GameEngine.screenWidth >> 1) - (GameEngine.screenWidth >> 2);
    /**
     * The boss bar sits 8 pixels above the bottom of the screen and is half the screen wide, for
     * example y 200 and 88 wide on a 176x208 screen.
     */
    private short bossBarY = (short) (GameEngine.screenHeight - 8);
    private short bossBarWidth = (short) (GameEngine.screenWidth >> 1);
    /**
     * Rows read from the level-complete table by menu.loadTable with 6 columns. Row 0 is half of
     * the button row, drawn twice, and row 5 is the blinking centre piece for level 9.
     */
    private int[][] spriteRects;
    /**
     * One row per level 0 to 9: {x, y, spriteRects row, transform}. drawCurtain builds it once per
     * load of levelCompleteSheet.
     */
    private int[][] buttonSlots;
    private int buttonRowY;
    private int buttonSpacing;
    /**
     * Frame counter for the blinking button in drawLevelSelect. It runs 0 to 2 for level 9 and 0
     * to 3 for the others.
     */
    private int blinkFrame = 0;
    /**
     * Number of characters of the level select progress line shown so far. drawCurtain resets it
     * when it reloads the title bar.
     */
    private byte typewriterIndex = 0;

    /**
     * Status bar layout comes in three sets by screen width: 240 and wider, 176 and wider, and
     * smaller. The height check shrinks popupLineCount and borderThickness, which are static, so the
     * change holds for every later instance.
     */
    public GameScreen3() {
        // Screen options are set first, before any layout work. These values are passed as they
        // are and are not read anywhere else here.
        this.options.repeatTimer = true;
        this.options.timeout = 70L;
        this.options.releaseOnLeave = false;
        // Screen.shared is expected to hold the GameEngine already; every key and paint path
        // reaches the engine through this field.
        this.game = (GameEngine) Screen.shared;
        if (GameEngine.screenWidth >= 240) {
            this.healthLeft = 78;
            this.healthTop = 6;
            this.healthBarWidth = 101;
            this.barHeight = 3;
            this.manaLeft = 90;
            this.manaTop = 18;
            this.manaBarWidth = 78;
            this.livesTextX = 195;
        } else if (GameEngine.screenWidth >= 176) {
            this.healthLeft = 57;
            this.healthTop = 4;
            this.healthBarWidth = 74;
            this.barHeight = 3;
            this.manaLeft = 66;
            this.manaTop = 13;
            this.manaBarWidth = 57;
            this.livesTextX = 142;
        } else {
            this.healthLeft = 36;
            this.healthTop = 3;
            this.healthBarWidth = 64;
            this.barHeight = 3;
            this.manaLeft = 41;
            this.manaTop = 8;
            this.manaBarWidth = 54;
            this.livesTextX = 107;
        }

        // A height of 164 or less counts as short. Because these two fields are static, the
        // lowered values stay even if a later instance runs on a taller check.
        if (GameEngine.screenHeight <= 164) {
            popupLineCount = 2;
            borderThickness = 2;
        }

    }

    /**
     * With visible true, it opens the menu on page 0 in states 0, 1, 6 and 9 if the menu is not
     * already open. Any other call only ticks the clock, which is how the restart paths in onKey
     * use setVisible(false).
     */
    public final void setVisible(boolean visible) {
        if (visible && !menuOpen && (GameEngine.gameState == 1 || GameEngine.gameState == 0 || GameEngine.gameState == 6 || GameEngine.gameState == 9)) {
            // Only in free look are the direction flags cleared, because there they keep driving
            // the camera in onPaint while the menu is up.
            if (GameEngine.gameState == 1) {
                this.game.playerController.leftPressed = false;
                this.game.playerController.rightPressed = false;
                this.game.playerController.upPressed = false;
                this.game.playerController.downPressed = false;
            }

            menuOpen = true;
            this.openPage(0, true);
        }

        // The clock is ticked on every call, whether or not the menu opened.
        GameEngine.clock.tick();
    }

    /**
     * Level 0 starts with both LevelLayer pickup popups armed; other levels start with neither.
     */
    private static void resetFlags() {
        // exitOpen is cleared, so the exit check in onPaint stays off until something sets the
        // flag again during the level.
        GameEngine.exitOpen = false;
        LevelLayer.healthPopupArmed = false;
        LevelLayer.manaPopupArmed = false;
        if (GameEngine.levelIndex == 0) {
            LevelLayer.healthPopupArmed = true;
            LevelLayer.manaPopupArmed = true;
        }

        // The curtain restarts from its first step, and the tutorial text follow-up is turned off
        // for the new or restarted level.
        GameEngine.curtainStep = 0;
        GameEngine.showTutorial = false;
    }

    /**
     * Builds the popup panel on popupRect and loads the popup images. Full loads call it at stage
     * 16 and reloads at stage 14, so every restart creates a new panel and loads the face images
     * again.
     */
    private static void initPopup() {
        popupRect.offsetX = 2;
        // With a margin of 2 on both sides the width is screenWidth - 4, for example 172 on a
        // 176-wide screen.
        popupRect.width = GameEngine.screenWidth - 2 * popupRect.offsetX;
        // The height covers popupLineCount lines in font 1, minus one pixel. With popupLineCount 2
        // on short screens the popup is one line shorter.
        popupRect.height = GameEngine.linesHeight((byte)1, popupLineCount) - 1;
        // The popup's top is fixed 80 pixels above the bottom of the screen, for example y 128 on
        // a 208-high screen.
        popupRect.offsetY = GameEngine.screenHeight - 80;
        System.out.println("popupTextRect.y: " + popupRect.offsetY);
        // The style holders are made from the new panel and its renderer, so they must be rebuilt
        // whenever the panel is. The text bounds are set last, once the rectangle is final.
        popupPanel = new TextPanel(popupRect);
        popupStyle = new Attributes(popupPanel);
        popupTextStyle = new ObjectState(popupPanel.renderer);
        GameEngine.setTextBounds(popupPanel.renderer, popupRect);
        (darrenFace = new SpriteImage()).load(main.TextKeys.PNG_FACE_DARREN);
        (vampiresFace = new SpriteImage()).load(main.TextKeys.PNG_FACE_VAMPIRES);
        (characterBarImage = new SpriteImage()).load("/Chacater_bar.png");
        (crepsleyFace = new SpriteImage()).load(main.TextKeys.PNG_FACE_MR_CREPSLEY);
        // The health and mana icons are loaded only for level 0, the same level on which
        // resetFlags arms both pickup popups.
        if (GameEngine.levelIndex == 0) {
            (healthIcon = new SpriteImage()).load(main.TextKeys.PNG_HEALTH);
            (manaIcon = new SpriteImage()).load(main.TextKeys.PNG_MANA);
        }

        // popupCorner is loaded once. releaseResources does not free it, so it survives level
        // changes and reloads.
        if (popupCorner == null) {
            (popupCorner = new SpriteImage()).load("/popUpCorner.png");
        }

    }

    /**
     * Only mode 0 keeps a 2-pixel margin on both sides. Every other mode is 2 pixels narrower,
     * screenWidth - 6, for example 170 on 176. initPopup must have run first, since this updates
     * popupPanel's bounds.
     */
    public static void setPopupMode(byte mode) {
        popupMode = mode;
        // Mode 0 restores the same rectangle initPopup builds. Only the width differs between mode
        // 0 and the other modes.
        if (mode == 0) {
            popupRect.offsetX = 2;
            popupRect.width = GameEngine.screenWidth - 2 * popupRect.offsetX;
            popupRect.height = GameEngine.linesHeight((byte)1, popupLineCount) - 1;
            popupRect.offsetY = GameEngine.screenHeight - 80;
        } else {
            // Every mode listed here sets offsetX to 2, and an unknown mode keeps the offsetX
            // already in popupRect. So the mode changes the width rule and popupMode, not the
            // position.
            if (mode == 1) {
                popupRect.offsetX = 2;
            } else if (mode != 2 && mode != 3) {
                if (mode == 5) {
                    popupRect.offsetX = 2;
                } else if (mode == 4) {
                    popupRect.offsetX = 2;
                } else if (mode == 6) {
                    popupRect.offsetX = 2;
                }
            } else {
                popupRect.offsetX = 2;
            }

            popupRect.width = GameEngine.screenWidth - popupRect.offsetX - 4;
            popupRect.height = GameEngine.linesHeight((byte)1, popupLineCount) - 1;
            popupRect.offsetY = GameEngine.screenHeight - 80;
        }

        // popupRect is changed in place above, and it takes effect only when it is passed to the
        // panel's renderer here.
        GameEngine.setTextBounds(popupPanel.renderer, popupRect);
    }

    /**
     * The style is applied and the text set before the scroll check, which then sees the new text.
     * Text that cannot scroll further by 2 has its paintMode changed from 160 to 162, and the
     * style is applied again.
     */
    public static void setPopupText(byte[] text, boolean centered, int paintMode) {
        // The renderer style is copied, changed to font slot 1 with an opaque white colour on an
        // opaque black back colour, and set back before the panel style is touched.
        popupPanel.renderer.copyStyleTo(popupTextStyle);
        popupTextStyle.fontSlot = 1;
        popupTextStyle.color = -1;
        popupTextStyle.backColor = -16777216;
        popupPanel.renderer.setStyle(popupTextStyle);
        // The panel style is rebuilt from scratch each call: no selection or back colour, no
        // scroll value and no rotating cursor.
        popupPanel.copyStyleTo(popupStyle);
        popupStyle.paintMode = 160;
        popupStyle.attack = -1;
        popupStyle.selectedColor = 0;
        popupStyle.backColor = 0;
        popupStyle.showScrollValue = false;
        popupStyle.rotatingCursor = false;
        // scrollStep equals the popup height, so each scroll that handleConfirm makes moves the
        // text by one full popup page.
        popupStyle.scrollStep = popupRect.height;
        popupPanel.setStyle(popupStyle);
        // The text is loaded after the style is set, so it is laid out with the new style before
        // the scroll check reads it.
        popupPanel.loadFromBytes(text, null);
        if (!popupPanel.canScrollVertical(2)) {
            popupStyle.paintMode = 162;
        }

        popupPanel.setStyle(popupStyle);
    }

    /**
     * Drops everything a level holds. Every step checks for null, so a second call does nothing
     * more. Static images are released too and come back on the next full load. levelBackground is
     * released only when backgroundsEnabled, the same condition under which it is loaded.
     */
    private void releaseResources() {
        // The player controller is released and dropped first. The null checks in onKeyRelease
        // exist because this field can be null after this call.
        if (this.game.playerController != null) {
            this.game.playerController.release();
            this.game.playerController = null;
        }

        // Each step frees its resource and clears the reference. A released static image is loaded
        // again only by the load stage or method that creates it.
        if (cameraArrows != null) {
            cameraArrows.reset();
            cameraArrows = null;
        }

        if (cameraIcon != null) {
            cameraIcon.reset();
            cameraIcon = null;
        }

        if (this.game.levelEntities != null) {
            this.game.levelEntities.unloadLevel();
            this.game.levelEntities = null;
        }

        if (this.game.stageSetup != null) {
            StageSetup stageSetup;
            // The platform image is shared by every platform and is freed once, before the
            // platform objects are cut loose.
            if ((stageSetup = this.game.stageSetup).platformImage != null) {
                stageSetup.platformImage.reset();
                stageSetup.platformImage = null;
            }

            // Each platform's references are cut, up to platformCount, before the array itself is dropped.
            if (stageSetup.platforms != null) {
                // The loop goes up to platformCount, not up to the array length, so slots past
                // platformCount are not visited before the array is dropped.
                for (int i = 0; i < stageSetup.platformCount; ++i) {
                    Mover platform;
                    (platform = stageSetup.platforms[i]).bounds = null;
                    platform.standBox = null;
                    stageSetup.platforms[i] = null;
                }

                stageSetup.platforms = null;
            }

            this.game.stageSetup = null;
        }

        // This test matches the loading condition, since levelBackground is created only when
        // backgroundsEnabled.
        if (GameEngine.backgroundsEnabled && this.levelBackground != null) {
            this.levelBackground.reset();
            this.levelBackground = null;
        }

        if (tileSheet != null) {
            tileSheet.reset();
            tileSheet = null;
        }

        // The map is unloaded through the static TileMap call; tileMap is only the handle.
        if (this.tileMap != null) {
            TileMap.unload();
            this.tileMap = null;
        }

        // The map loader's per-layer tile arrays are cleared up to layerCount, and then each
        // group's items up to itemCount, before the loader itself is dropped.
        if (this.game.mapLoader != null) {
            MapLoader loader;
            if ((loader = this.game.mapLoader).tiles != null) {
                for (int i = 0; i < loader.layerCount; ++i) {
                    if (loader.tiles[i] != null) {
                        loader.tiles[i] = null;
                    }
                }

                loader.tiles = null;
            }

            if (loader.groups != null) {
                int groupCount = loader.groups.length;

                for (int i = 0; i < groupCount; ++i) {
                    // itemCount is read before it is zeroed below, so the inner loop still visits
                    // every item the group held.
                    int itemCount = loader.groups[i].itemCount;

                    for (int j = 0; j < itemCount; ++j) {
                        if (loader.groups[i].items[j].parts != null) {
                            loader.groups[i].items[j].parts = null;
                        }
                    }

                    loader.groups[i].itemCount = 0;
                    if (loader.groups[i].items != null) {
                        loader.groups[i].items = null;
                    }
                }

                loader.groups = null;
            }

            this.game.mapLoader = null;
        }

        // Hidden cells are restored before the cells are released, the same restore call that
        // level 0 makes every frame of play.
        if (this.game.levelLayer != null) {
            this.game.levelLayer.restoreHiddenCells();
            this.game.levelLayer.releaseCells();
            this.game.levelLayer = null;
        }

        // Enemy actors are released before their sprite layers are cleared, since playBossDefeat
        // and the boss bar reach actors through those layers.
        if (this.game.enemyGroup != null) {
            this.game.enemyGroup.releaseActors();
            this.game.enemyGroup.clearSpriteLayers();
            this.game.enemyGroup = null;
        }

        if (this.game.levelItems != null) {
            this.game.levelItems.unload();
            this.game.levelItems = null;
        }

        // These faces and icons are the ones initPopup loads. characterBarImage and popupCorner
        // stay loaded.
        if (darrenFace != null) {
            darrenFace.reset();
            darrenFace = null;
        }

        if (vampiresFace != null) {
            vampiresFace.reset();
            vampiresFace = null;
        }

        if (healthIcon != null) {
            healthIcon.reset();
            healthIcon = null;
        }

        if (manaIcon != null) {
            manaIcon.reset();
            manaIcon = null;
        }

        if (crepsleyFace != null) {
            crepsleyFace.reset();
            crepsleyFace = null;
        }

        // Freeing the level-complete sheet makes drawCurtain reload it and rebuild buttonSlots the
        // next time a result curtain runs.
        if (this.levelCompleteSheet != null) {
            this.levelCompleteSheet.reset();
            this.levelCompleteSheet = null;
        }

    }

    /**
     * Each release clears only the flag that the matching press set, using the same pairs of
     * negative and digit codes as onKey. The null checks cover releases that arrive after
     * releaseResources.
     */
    protected final void onKeyRelease(final int key) {
        switch (key) {
        	case -3:
        	case 52:
        		if (this.game.playerController != null) {
                    this.game.playerController.leftPressed = false;
                }
        		break;

        	case -4:
        	case 54:
        		if (this.game.playerController != null) {
                    this.game.playerController.rightPressed = false;
                }
        		break;
        		
        	case -1:
        	case 50:
        		if (this.game.playerController != null) {
                    this.game.playerController.upPressed = false;
                }
        		break;

        	// Key 53 alone clears actionPressed, because no negative code sets it in play; -6 goes
        	// to handleConfirm instead.
        	case 53:
        		if (this.game.playerController != null) {
                    this.game.playerController.actionPressed = false;
                }
        		break;
        		
        	case -2:
        	case 56:
        		if (this.game.playerController != null) {
                    this.game.playerController.downPressed = false;
                }
        		break;
                

            default:
                break;
        }
    }

    /**
     * While the menu is open, keys go to it. Otherwise handling depends on GameEngine.gameState.
     * Codes 48 to 57 are the MIDP key codes for digits 0 to 9, each paired here with a negative
     * handset code in the same case.
     */
    protected final void onKey(int key) {
        // In the menu only up, down, -7 and confirm act. Every other key breaks out and does
        // nothing.
        if (menuOpen) {
            switch (key) {
                case -2:
                case 56:
                    // Pages 1 and 3 are built with no item ids in openPage, so up and down are
                    // ignored there.
                    if (this.currentPage == 1 || this.currentPage == 3) {
                        return;
                    }

                    // Down moves the selection on the current page. Page 0 is the only list page
                    // reachable from play.
                    menu.moveDown(this.currentPage);
                    return;
                case -1:
                case 50:
                    if (this.currentPage == 1 || this.currentPage == 3) {
                        return;
                    }

                    menu.moveUp(this.currentPage);
                    return;
                // -7 opens the page that menu.getAction names for the current page, without
                // animation. When the page has no action the key does nothing.
                case -7:
                    if (menu.hasAction(this.currentPage)) {
                        this.openPage(menu.getAction(this.currentPage), false);
                        return;
                    }
                    break;
                case -6:
                case 53:
                    // On page 0 the action is chosen by the id of the selected item, not by its
                    // position, so swapping soundTextId does not shift the other entries.
                    if (this.currentPage == 0) {
                        switch (menu.items[menu.entries[this.currentPage].selectedIndex].id) {
                            // The third entry of page 0 is this.game.soundTextId, so choosing 24 or
                            // 25 swaps it for the other. 24 sets soundTextId 25, clears soundOn and
                            // stops sound. 25 sets soundTextId 24, sets soundOn and starts sound 1. The
                            // new id shows the next time page 0 is built in openPage.
                            case 24:
                                this.game.soundTextId = 25;
                                GameEngine.soundOn = false;
                                MainCanvas.instance.stopSound();
                                break;
                            case 25:
                                this.game.soundTextId = 24;
                                GameEngine.soundOn = true;
                                MainCanvas.instance.stopSound();
                                MainCanvas.instance.playSound((byte) 1);
                                break;
                            // Resume: every player input flag, ducking included, is cleared before
                            // the menu closes, so no key held while the menu was open keeps the
                            // player moving.
                            case 26:
                                this.game.playerController.leftPressed = false;
                                this.game.playerController.rightPressed = false;
                                this.game.playerController.upPressed = false;
                                this.game.playerController.downPressed = false;
                                this.game.playerController.actionPressed = false;
                                this.game.playerController.ducking = false;
                                menuOpen = false;
                                GameEngine.clock.tick();
                                break;
                            default:
                                break;
                        }
                    } else if (this.currentPage == 3) {
                        // On pages 1 and 3 only -6 confirms; the centre key is ignored, and only
                        // -6 reaches the target page check below.
                        if (key == 53) {
                            return;
                        }

                        // Quit: the menu closes, the whole level is released, and screen 2 is
                        // shown.
                        menuOpen = false;
                        this.releaseResources();
                        showScreen(2, true);
                    } else if (this.currentPage == 1) {
                        if (key == 53) {
                            return;
                        }

                        // Restart: stage 0 with loadingScreenShown set makes onPaint run the staged loader
                        // again. loadMode 1 selects the reload branch, which reuses the objects
                        // already built.
                        menuOpen = false;
                        GameEngine.stage = 0;
                        this.game.loadingScreenShown = true;
                        GameEngine.loadMode = 1;
                        // With false, setVisible only ticks the clock; the restart itself is set
                        // up by the stage, loading flag and loadMode lines above it.
                        this.setVisible(false);
                        if (GameEngine.loadingImageEnabled) {
                            this.game.loadingImage = new SpriteImage();
                            this.game.loadingImage.load(main.TextKeys.PNG_LOADING);
                        }
                    }

                    // After the action, the menu moves to the page menu.getTargetEntry names for the
                    // current page, animating only when that page differs. This runs even after
                    // the close action above has cleared menuOpen.
                    if (menu.hasTargetEntry(this.currentPage)) {
                        boolean animate = false;
                        int targetPage;
                        if ((targetPage = menu.getTargetEntry(this.currentPage)) != this.currentPage) {
                            animate = true;
                        }

                        this.openPage(targetPage, animate);
                        return;
                    }

                    return;
                default:
                    break;
            }
        } else {
            // In state 8 the scoreboard gets every key, but only after the loading screen has been
            // dismissed; before that the centre key can still dismiss it below.
            if (GameEngine.gameState == 8 && !this.game.loadingScreenShown) {
                this.scoreboard.onKey(key);
                return;
            }

            switch (key) {
                case -7:
                    // -7 toggles free look. Entering saves the view position and leaving restores
                    // it, so a player looking around comes back to the same camera.
                    if (GameEngine.gameState == 0) {
                        GameEngine.gameState = 1;
                        this.savedScrollX = GameEngine.viewX;
                        this.savedScrollY = GameEngine.viewY;
                        return;
                    }

                    // On the state 3 result screen, -7 leaves to screen 2 only once the curtain
                    // has closed; before that the key falls through and does nothing.
                    if (GameEngine.gameState == 3) {
                        if (GameEngine.curtainClosed) {
                            GameEngine.curtainClosed = false;
                            GameEngine.curtainStep = 0;
                            menuOpen = false;
                            showScreen(2, true);
                            return;
                        }
                    }

                    if (GameEngine.gameState == 1) {
                        GameEngine.gameState = 0;
                        GameEngine.viewX = this.savedScrollX;
                        GameEngine.viewY = this.savedScrollY;
                        return;
                    } else if (GameEngine.gameState == 7) {
                        menu.releaseImages();
                        this.releaseResources();
                        showScreen(2, true);
                        return;
                    } else if (GameEngine.gameState == 6) {
                        this.game.levelItems.confirmItem();
                        return;
                    } else if (GameEngine.gameState == 9) {
                        // This key leaves the popup only while popupPanel can still scroll. Once the
                        // last page is shown it does nothing, and the popup is closed through
                        // handleConfirm instead.
                        if (!popupPanel.canScrollVertical(2)) {
                            return;
                        }

                        // Dismissing the popup returns to play unless a follow-up text below puts
                        // state 9 back. wipeTextPending is consumed here whether or not the tutorial
                        // text follows.
                        GameEngine.gameState = 0;
                        if (GameEngine.wipeTextPending) {
                            GameEngine.wipeTextPending = false;
                            if (GameEngine.showTutorial) {
                                GameEngine.gameState = 9;
                                LevelLayer.textIndex = 125;
                                setPopupMode((byte)6);
                                GameEngine.setTextFont(popupPanel.renderer, 1);
                                setPopupText(GameEngine.textLines[LevelLayer.textIndex].getBytes(), false, 160);
                            }
                        }

                        if (popupMode == 2 && (GameEngine.levelIndex == 2 || GameEngine.levelIndex == 5)) {
                            if (GameEngine.levelIndex == 2) {
                                LevelLayer.textIndex = 127;
                            } else if (GameEngine.levelIndex == 5) {
                                LevelLayer.textIndex = 128;
                            }

                            GameEngine.gameState = 9;
                            setPopupMode((byte)6);
                            GameEngine.setTextFont(popupPanel.renderer, 1);
                            setPopupText(GameEngine.textLines[LevelLayer.textIndex].getBytes(), false, 160);
                        }

                        if (popupMode == 3) {
                            this.playBossDefeat();
                            popupMode = 0;
                        }

                        return;
                    } else {
                        return;
                    }
                case -6:
                    // In play, -6 opens the menu on page 0. On the state 3 screen, after the
                    // curtain, it restarts the level via the reload path. In every other state it
                    // acts like the centre key through handleConfirm.
                    if (GameEngine.gameState == 0) {
                        menuOpen = true;
                        this.openPage(0, true);
                        return;
                    }

                    // Restart after the curtain takes the same reload path as menu page 1: stage
                    // 0, the loading screen shown, and loadMode 1.
                    if (GameEngine.gameState == 3) {
                        if (GameEngine.curtainClosed) {
                            menuOpen = false;
                            GameEngine.stage = 0;
                            this.game.loadingScreenShown = true;
                            GameEngine.loadMode = 1;
                            this.setVisible(false);
                            if (GameEngine.loadingImageEnabled) {
                                this.game.loadingImage = new SpriteImage();
                                this.game.loadingImage.load(main.TextKeys.PNG_LOADING);
                            }

                            return;
                        }
                    }

                    // In state 1 handleConfirm matches no branch, so -6 does nothing during free
                    // look.
                    this.handleConfirm();
                    return;
                case -4:
                case 54:
                    // In free look the direction flags drive the camera in onPaint, not the
                    // player. In other states they move the player only while it is alive and no
                    // wipe is playing. State 6 ignores them.
                    if (this.game.levelItems != null) {
                        if (GameEngine.gameState == 1) {
                            this.game.playerController.rightPressed = true;
                        } else if (GameEngine.gameState != 6) {
                            if (this.game.playerController.state.health > 0 && !GameEngine.wipePlaying) {
                                this.game.playerController.rightPressed = true;
                            }
                        }
                    }

                    // In the level select, left and right step the chosen level. Right wraps from
                    // savedLevel to 0, and left wraps from 0 to savedLevel. The level map image is
                    // reloaded for the new choice each time.
                    if (GameEngine.gameState == 7) {
                        if (menu.entries[this.currentPage].selectedIndex == GameEngine.savedLevel) {
                            menu.entries[this.currentPage].selectedIndex = 0;
                        } else {
                            menu.nextOption(this.currentPage);
                        }

                        menu.levelMapImage = new SpriteImage();
                        menu.levelMapImage.load(menu.levelMapPaths[menu.entries[this.currentPage].selectedIndex]);
                        return;
                    }
                    break;
                case -3:
                case 52:
                    if (this.game.levelItems != null) {
                        if (GameEngine.gameState == 1) {
                            this.game.playerController.leftPressed = true;
                        } else if (GameEngine.gameState != 6) {
                            if (this.game.playerController.state.health > 0 && !GameEngine.wipePlaying) {
                                this.game.playerController.leftPressed = true;
                            }
                        }
                    }

                    if (GameEngine.gameState == 7) {
                        if (menu.entries[this.currentPage].selectedIndex == 0) {
                            menu.entries[this.currentPage].selectedIndex = GameEngine.savedLevel;
                        } else {
                            menu.previousOption(this.currentPage);
                        }

                        menu.levelMapImage = new SpriteImage();
                        menu.levelMapImage.load(menu.levelMapPaths[menu.entries[this.currentPage].selectedIndex]);
                        return;
                    }
                    break;
                // Down sets downPressed and clears upPressed, so at most one vertical flag is set
                // at a time. Up does the reverse.
                case -2:
                case 56:
                    if (this.game.levelItems != null) {
                        if (GameEngine.gameState == 1) {
                            // In free look the flag moves the camera in onPaint, so it is set even
                            // when the player is dead or a wipe is playing.
                            this.game.playerController.upPressed = false;
                            this.game.playerController.downPressed = true;
                            return;
                        }

                        if (GameEngine.gameState != 6) {
                            if (this.game.playerController.state.health > 0 && !GameEngine.wipePlaying) {
                                this.game.playerController.upPressed = false;
                                this.game.playerController.downPressed = true;
                                return;
                            }
                        }
                    }
                    break;
                case -1:
                case 50:
                    if (this.game.levelItems != null) {
                        if (GameEngine.gameState == 1) {
                            this.game.playerController.upPressed = true;
                            this.game.playerController.downPressed = false;
                            return;
                        }

                        // In play, up needs a living player and no wipe, the same rule as down,
                        // even though the checks are nested here.
                        if (GameEngine.gameState != 6) {
                            if (this.game.playerController.state.health > 0) {
                                if (!GameEngine.wipePlaying) {
                                    this.game.playerController.upPressed = true;
                                    this.game.playerController.downPressed = false;
                                    return;
                                }
                            }
                        }
                    }
                    break;
                case 48:
                    if (GameEngine.gameState == 0) {
                        // Key 0 toggles PlayerController.powerActive in play and is ignored while the
                        // player is in animation 21 or 11. Turning it off needs nothing more. Turning it
                        // on needs mana and health both above 0.
                        if (this.game.playerController.state.animId != 21) {
                            if (this.game.playerController.state.animId != 11) {
                                if (PlayerController.powerActive) {
                                    PlayerController.powerActive = false;
                                    return;
                                }

                                if (this.game.playerController.state.mana > 0) {
                                    if (this.game.playerController.state.health > 0) {
                                        PlayerController.powerActive = true;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 49:
                    if (GameEngine.gameState == 0) {
                        if (this.game.playerController.state.health > 0 && !GameEngine.wipePlaying) {
                            // Keys 1 and 3 force a turn to the right or left and play action 4.
                            // This works only for player animations 0 and 1, while alive and with no
                            // wipe playing. Both also switch off PlayerController.ceilingHit.
                            if (this.game.playerController.state.animId == 1 || this.game.playerController.state.animId == 0) {
                                PlayerController.ceilingHit = false;
                                this.game.playerController.state.facing = 1;
                                this.game.playerController.state.mirrored = true;
                                // The displacement is the animation delta for action 4 from the
                                // player's current animation and frame, with the new mirroring,
                                // and moveEntity applies it together with action 4.
                                this.game.displacement = this.game.playerController.animations.getDelta(this.game.playerController.state.animId, this.game.playerController.state.frame, 4, 0, this.game.playerController.state.mirrored);
                                this.game.moveEntity(4, 0, this.game.displacement);
                                return;
                            }
                        }
                    }
                    break;
                // Key 3 mirrors key 1: facing 0 and not mirrored. It tests the wipe first, but it
                // needs the same conditions of state 0, a living player and animation 0 or 1.
                case 51:
                    if (!GameEngine.wipePlaying) {
                        if (GameEngine.gameState == 0) {
                            if (this.game.playerController.state.health > 0 && (this.game.playerController.state.animId == 1 || this.game.playerController.state.animId == 0)) {
                                PlayerController.ceilingHit = false;
                                this.game.playerController.state.facing = 0;
                                this.game.playerController.state.mirrored = false;
                                this.game.displacement = this.game.playerController.animations.getDelta(this.game.playerController.state.animId, this.game.playerController.state.frame, 4, 0, this.game.playerController.state.mirrored);
                                this.game.moveEntity(4, 0, this.game.displacement);
                                return;
                            }
                        }
                    }
                    break;
                case 53:
                    // When loading has finished (loadingDone) and the loading screen is still up
                    // (loadingScreenShown), the centre key only dismisses it. With loadingImageEnabled false it
                    // falls through to the break and does nothing else this press.
                    if (this.game.loadingScreenShown && this.game.loadingDone) {
                        this.game.loadingScreenShown = false;
                        this.game.loadingDone = false;
                        if (GameEngine.loadingImageEnabled) {
                            this.game.loadingImage.reset();
                            return;
                        }
                    } else {
                        if (GameEngine.gameState == 0) {
                            // handled stays false unless the player is in animation 0 and
                            // hitTestItems reports a hit. Only an unhandled press goes on to the
                            // player checks.
                            boolean handled = false;
                            // Animation 0 first tries the items under the player, and only an unhandled
                            // press becomes a player action. Animations 13, 14, 15, 17 and 18 play
                            // action 16 even during a wipe. Other animations set
                            // actionPressed only outside one.
                            if (this.game.playerController.state.animId == 0) {
                                handled = this.game.levelItems.hitTestItems();
                            }

                            if (!handled) {
                                if (this.game.playerController.state.health > 0) {
                                    if (this.game.playerController.state.animId == 14 || this.game.playerController.state.animId == 15 || this.game.playerController.state.animId == 13 || this.game.playerController.state.animId == 18 || this.game.playerController.state.animId == 17) {
                                        this.game.displacement = this.game.playerController.animations.getDelta(this.game.playerController.state.animId, this.game.playerController.state.frame, 16, 0, this.game.playerController.state.mirrored);
                                        this.game.moveEntity(16, 0, this.game.displacement);
                                        return;
                                    }

                                    if (!GameEngine.wipePlaying) {
                                        this.game.playerController.actionPressed = true;
                                        return;
                                    }

                                    // A living player outside the listed animations does nothing
                                    // during a wipe, and a dead player does nothing at all.
                                    return;
                                }
                            }

                            return;
                        } else {
                            this.handleConfirm();
                            return;
                        }
                    }
                    break;
                // Key 9 is consumed here so it reaches none of the handling below.
                case 57:
                    return;
                default:
                    break;
            }

        }
    }

    /**
     * Confirm action shared by -6 and the centre key outside play. It works by state: 6 presses
     * the item, 9 pages or closes the popup, 2 and 5 act once the curtain has closed, and 7 starts
     * the chosen level.
     */
    private void handleConfirm() {
        if (GameEngine.gameState == 6) {
            this.game.levelItems.pressItem();
        } else if (GameEngine.gameState == 9) {
            // While more text remains, confirm scrolls one popup page, and the popup stays open.
            if (popupPanel.canScrollVertical(2)) {
                popupPanel.scrollStep(2);
                return;
            }

            // Closing returns to play unless a follow-up below sets state 9 again. The tutorial
            // branch sets popupMode to 6, so after it the mode 2 and mode 3 follow-ups cannot run
            // on the same close.
            GameEngine.gameState = 0;
            if (GameEngine.wipeTextPending) {
                GameEngine.wipeTextPending = false;
                if (GameEngine.showTutorial) {
                    GameEngine.gameState = 9;
                    LevelLayer.textIndex = 125;
                    setPopupMode((byte)6);
                    GameEngine.setTextFont(popupPanel.renderer, 1);
                    setPopupText(GameEngine.textLines[LevelLayer.textIndex].getBytes(), false, 160);
                }
            }

            // A mode 2 popup on level 2 is followed by text 127, and on level 5 by text 128. Both
            // are shown in mode 6, so the follow-up does not chain again.
            if (popupMode == 2 && (GameEngine.levelIndex == 2 || GameEngine.levelIndex == 5)) {
                if (GameEngine.levelIndex == 2) {
                    LevelLayer.textIndex = 127;
                } else if (GameEngine.levelIndex == 5) {
                    LevelLayer.textIndex = 128;
                }

                GameEngine.gameState = 9;
                setPopupMode((byte)6);
                GameEngine.setTextFont(popupPanel.renderer, 1);
                setPopupText(GameEngine.textLines[LevelLayer.textIndex].getBytes(), false, 160);
            }

            // popupMode is reset to 0 after playing the defeat, so closing a later popup does not
            // play it a second time.
            if (popupMode == 3) {
                this.playBossDefeat();
                popupMode = 0;
                return;
            }
        } else {
            // After the state 2 curtain closes, the curtain is reset, play resumes, and the player
            // gets action 19 from its current animation frame.
            if (GameEngine.gameState == 2 && GameEngine.curtainClosed) {
                GameEngine.curtainClosed = false;
                GameEngine.curtainStep = 0;
                GameEngine.gameState = 0;
                this.game.displacement = this.game.playerController.animations.getDelta(this.game.playerController.state.animId, this.game.playerController.state.frame, 19, 0, this.game.playerController.state.mirrored);
                this.game.moveEntity(19, 0, this.game.displacement);
                return;
            }

            // State 5 after the curtain. On level 9 the level is released and the scoreboard
            // loader runs (loadMode 2). Otherwise the level select opens, with its default
            // entry set in openPage.
            if (GameEngine.gameState == 5 && GameEngine.curtainClosed) {
                // During the scoreboard load gameState is 0, but loadingScreenShown keeps onPaint
                // in the loader until stage 3 sets state 8.
                if (GameEngine.levelIndex == 9) {
                    MainCanvas.instance.stopSound();
                    GameEngine.loadMode = 2;
                    GameEngine.stage = 0;
                    this.game.loadingScreenShown = true;
                    this.releaseResources();
                    if (GameEngine.loadingImageEnabled) {
                        this.game.loadingImage = new SpriteImage();
                        this.game.loadingImage.load(main.TextKeys.PNG_LOADING);
                    }

                    GameEngine.gameState = 0;
                } else {
                    GameEngine.gameState = 7;
                    this.openPage(4, false);
                }

                return;
            }

            // Starts the chosen level. loadMode comes from Labels.levelStartModes for that level and
            // picks the loading branch in onPaint: 0 builds everything, 1 reloads into existing
            // objects, 2 loads the scoreboard.
            if (GameEngine.gameState == 7) {
                // The chosen entry index is the level index. Left and right in onKey keep it
                // between 0 and savedLevel.
                GameEngine.levelIndex = menu.entries[this.currentPage].selectedIndex;
                MainCanvas.instance.stopSound();
                GameEngine.loadMode = Labels.levelStartModes[GameEngine.levelIndex];
                GameEngine.stage = 0;
                this.game.loadingScreenShown = true;
                menu.releaseImages();
                if (GameEngine.levelIndex == 0) {
                    // Starting level 0 sets GameScreen2.showingText.
                    GameScreen2.showingText = true;
                }

                if (GameEngine.loadingImageEnabled) {
                    this.game.loadingImage = new SpriteImage();
                    this.game.loadingImage.load(main.TextKeys.PNG_LOADING);
                }

                GameEngine.gameState = 0;
            }

            return;
        }

    }

    /**
     * Losing focus clears the menu. It runs whether or not the menu is open and needs menu to
     * exist.
     */
    public final void setFocus(boolean focused) {
        if (!focused) {
            menu.clear();
        }

    }

    /**
     * Builds and shows the given menu page: 0 is the list opened from play, 1 and 3 are text
     * pages, 2 is a text page with its own text area, and 4 is the level select. A page outside
     * 0..entryCount-1, including -1, leaves no page selected and sets both currentPage and
     * previousPage to -1.
     */
    private void openPage(int page, boolean animate) {
        if (menu != null) {
            // backgroundImage is dropped on every call, so pages 1 to 3 load it again when
            // backgroundsEnabled.
            menu.backgroundImage = null;
        }

        // The page != -1 test is already covered by page >= 0; together they limit page to
        // 0..entryCount-1.
        if (page != -1 && page >= 0 && page < menu.entryCount) {
            // previousPage changes only on a real page change, so reselecting the same page keeps
            // the page to go back to.
            if (page != this.currentPage) {
                this.previousPage = this.currentPage;
            }

            this.currentPage = page;
            // Every page starts from the same text, list and colour setup. The cases below then
            // change fonts and colours for their own layout.
            GameEngine.resetTextStyle(GameEngine.font);
            GameEngine.styleList(GameEngine.scrollArea);
            menu.visibleRows = 5;
            menu.mode = 0;
            Menu.setFonts((byte)1, (byte)0, (byte)0, (byte)1);
            menu.setColors(-1, -1, -16777216, -1, -16777216);
            // animate resets the page's entry before it is laid out again. Opening page 0 from
            // play passes true, while -7 actions and state 5 pass false.
            if (animate) {
                menu.entries[page].reset();
            }

            // Five rows are laid out first. Page 0 lays out again with its own item count, which
            // is also 5.
            menu.layoutRows(5);
            switch (page) {
                case 0:
                    int[] itemIds;
                    // The third id is soundTextId, which the 24/25 choice in onKey swaps.
                    int numItems = (itemIds = new int[]{26, 27, this.game.soundTextId, 29, 30}).length;
                    menu.layoutRows(numItems);
                    menu.setEntry(page, itemIds, new int[]{-1, 1, 0, 2, 3}, -1, -1, numItems, -1, -1, 0, -1);
                    menu.setItems(page, itemIds, numItems);
                    // minHeight follows the view rect that the page 0 layout produced.
                    menu.minHeight = menu.getViewRect().height;
                    menu.highlightColor = -65536;
                    menu.textColor = -1;
                    this.contentWidth = 0;
                    int padding = 2 * GameEngine.font.lineHeight(Menu.titleFont);

                    for (int i = 0; i < numItems; ++i) {
                        if (this.contentWidth < menu.items[i].width) {
                            this.contentWidth = menu.items[i].width;
                        }
                    }

                    this.contentWidth += padding;
                    this.contentWidth = GameEngine.screenWidth;
                    // Each item takes a title-font line plus 2 pixels, plus half the padding.
                    // Example: a 12-pixel line gives padding 24 and a height of (12+2)*5 + 12 =
                    // 82.
                    this.contentHeight = (GameEngine.font.lineHeight(Menu.titleFont) + 2) * numItems + (padding >> 1);
                    return;
                case 1:
                    if (GameEngine.titleBarImage == null) {
                        (GameEngine.titleBarImage = new SpriteImage()).load(main.TextKeys.PNG_LEVEL_SEL_TITLE);
                    }

                    if (GameEngine.backgroundsEnabled && menu.backgroundImage == null) {
                        menu.backgroundImage = new SpriteImage();
                        menu.backgroundImage.load(main.TextKeys.PNG_MENU);
                    }

                    int restartBackPage;
                    // Back target is previousPage, or page 0 when none was recorded.
                    restartBackPage = previousPage == -1 ? 0 : previousPage;
                    byte[] restartText;
                    restartText = GameEngine.textLines[9].getBytes();
                    Menu.setFonts((byte)0, (byte)1, (byte)1, (byte)1);
                    Menu.textFont = 0;
                    Menu.titleFont = 0;
                    // setPageText reads menu.textColor and menu.backColor, so the colours that
                    // setColors sets above are the ones it uses.
                    setPageText(restartText, false, 162);
                    menu.minHeight = 0;
                    menu.setViewRect(GameEngine.screenRect);
                    // The restart page is given item id 27 and restartBackPage as its back target.
                    // The confirm handling in onKey acts on page 1 before the target page check
                    // runs.
                    menu.setEntry(page, null, null, 27, -2, 0, -1, restartBackPage, 2, 3);
                    GameEngine.clearTextColor(GameEngine.scrollArea.renderer, -1);
                    // Text pages cover the whole screen, so onPaint draws a full-screen black box
                    // with its white border pushed just off screen.
                    this.contentWidth = GameEngine.screenWidth;
                    this.contentHeight = GameEngine.screenHeight;
                    return;
                case 2:
                    // This case expects hudImage to be loaded and drops it. onPaint's status bar
                    // reloads it when missing and drops titleBarImage at that point.
                    GameEngine.hudImage.reset();
                    GameEngine.hudImage = null;
                    if (GameEngine.titleBarImage == null) {
                        (GameEngine.titleBarImage = new SpriteImage()).load(main.TextKeys.PNG_LEVEL_SEL_TITLE);
                    }

                    if (GameEngine.backgroundsEnabled && menu.backgroundImage == null) {
                        menu.backgroundImage = new SpriteImage();
                        menu.backgroundImage.load(main.TextKeys.PNG_MENU);
                    }

                    byte[] helpText;
                    helpText = GameEngine.textLines[22].getBytes();
                    Menu.setFonts((byte)0, (byte)1, (byte)1, (byte)1);
                    setPageText(helpText, true, 136);
                    Menu.titleFont = 0;
                    GameEngine.setTextFontAndColor(GameEngine.scrollArea.renderer, 1, -1);
                    menu.highlightColor = -16777216;
                    menu.textColor = -16777216;
                    GameEngine.setTextFont(GameEngine.font, Menu.titleFont);
                    // The text area is the screen height minus the title bar and one menu font
                    // line. For example, 208 - 30 - 14 leaves 164 pixels.
                    int textHeight = GameEngine.screenHeight - GameEngine.titleBarImage.height - GameEngine.menuFontHeight;
                    Bounds textRect;
                    // The text starts 5 pixels in from the left and 5 below the title bar, and is
                    // 10 pixels narrower than the screen.
                    textRect = GameEngine.createItemRect(5, 5 + GameEngine.titleBarImage.height, GameEngine.screenWidth - 10, textHeight, 1);
                    GameEngine.setTextBounds(GameEngine.scrollArea.renderer, textRect);
                    menu.setEntry(page, null, null, 16, -2, 0, -1, 0, -1, 1);
                    this.contentWidth = GameEngine.screenWidth;
                    this.contentHeight = GameEngine.screenHeight;
                    return;
                case 3:
                    if (GameEngine.titleBarImage == null) {
                        (GameEngine.titleBarImage = new SpriteImage()).load(main.TextKeys.PNG_LEVEL_SEL_TITLE);
                    }

                    if (GameEngine.backgroundsEnabled && menu.backgroundImage == null) {
                        menu.backgroundImage = new SpriteImage();
                        menu.backgroundImage.load(main.TextKeys.PNG_MENU);
                    }

                    int quitBackPage;
                    quitBackPage = previousPage == -1 ? 0 : previousPage;
                    byte[] quitText;
                    quitText = GameEngine.textLines[11].getBytes();
                    Menu.setFonts((byte)0, (byte)1, (byte)1, (byte)1);
                    Menu.titleFont = 0;
                    Menu.textFont = 0;
                    setPageText(quitText, false, 162);
                    menu.minHeight = 0;
                    menu.setViewRect(GameEngine.screenRect);
                    menu.setEntry(page, null, null, 30, -2, 0, -1, quitBackPage, 2, 3);
                    GameEngine.clearTextColor(GameEngine.scrollArea.renderer, -1);
                    this.contentWidth = GameEngine.screenWidth;
                    this.contentHeight = GameEngine.screenHeight;
                    return;
                // Page 4 is the level select, with ten level ids. It releases the whole level at
                // once, since play cannot resume from the select and starting a level always
                // reloads.
                case 4:
                	int[] levelIds;
                	numItems = (levelIds = new int[]{42, 43, 44, 45, 46, 47, 48, 49, 50, 51}).length;
                    Menu.setFonts((byte)0, (byte)0, (byte)1, (byte)1);
                    menu.setEntry(this.currentPage, levelIds, null, -1, -1, numItems, -1, 0, 0, 6);
                    menu.setItems(this.currentPage, levelIds, numItems);
                    this.releaseResources();
                    // The default choice is the next level, held at 9. Example: after level 3 the
                    // select opens on 4, and after level 9 it stays on 9.
                    if (GameEngine.levelIndex < 9) {
                        menu.entries[this.currentPage].selectedIndex = GameEngine.levelIndex + 1;
                    } else {
                        menu.entries[this.currentPage].selectedIndex = GameEngine.levelIndex;
                    }

                    menu.loadImages();
                    // Mode 1 together with state 7 makes onPaint paint only the menu, which draws
                    // the level select page.
                    menu.mode = 1;
                    break;
                default:
                    break;
            }
        } else {
            this.currentPage = -1;
            this.previousPage = -1;
        }
    }

    /**
     * Styles GameEngine.scrollArea for a menu text page and puts paintMode into
     * listStyle.paintMode. Centred pages also get attack 6 and the menu's selected and outline
     * colours.
     */
    private static void setPageText(byte[] text, boolean center, int paintMode) {
        // GameEngine.textStyle and listStyle are scratch objects shared with other code, and they
        // are refilled in full on each call.
        GameEngine.scrollArea.renderer.copyStyleTo(GameEngine.textStyle);
        GameEngine.textStyle.fontSlot = Menu.highlightFont;
        GameEngine.textStyle.color = menu.textColor;
        GameEngine.textStyle.backColor = menu.backColor;
        GameEngine.scrollArea.renderer.setStyle(GameEngine.textStyle);
        GameEngine.scrollArea.copyStyleTo(GameEngine.listStyle);
        GameEngine.listStyle.paintMode = paintMode;
        if (center) {
            GameEngine.listStyle.attack = 6;
            GameEngine.listStyle.selectedColor = menu.selectedColor;
            GameEngine.listStyle.backColor = menu.backColor;
        } else {
            GameEngine.listStyle.selectedColor = 0;
            GameEngine.listStyle.backColor = 0;
            GameEngine.listStyle.attack = 0;
        }

        GameEngine.listStyle.showScrollValue = false;
        GameEngine.listStyle.rotatingCursor = false;
        GameEngine.scrollArea.setStyle(GameEngine.listStyle);
        // The text is loaded after both styles are set, so it is laid out with this page's font
        // and paint mode.
        GameEngine.scrollArea.loadFromBytes(text, null);
    }

    /**
     * Sets viewX and keeps it between 0 and mapWidth - screenWidth. Any clamp resets scrollSpeed
     * to 10, so the speed build-up starts over at an edge.
     */
    private static void clampScroll(int scrollX) {
        GameEngine.viewX = scrollX;
        // The right edge check runs first. Example: mapWidth 640 on a 176-wide screen allows viewX
        // up to 464, and 470 becomes 464.
        if (Math.abs(GameEngine.viewX) > TileMap.mapWidth - GameEngine.screenWidth) {
            GameEngine.viewX = TileMap.mapWidth - GameEngine.screenWidth;
            scrollSpeed = 10;
        }

        if (GameEngine.viewX < 0) {
            GameEngine.viewX = 0;
            scrollSpeed = 10;
        }

    }

    /**
     * Scroll thresholds: three tiles in from either side, topBound TILE_HEIGHT * topBoundTiles
     * from the top, and bottomBound six tiles up from the bottom. Example with 16-pixel tiles on a
     * 176x208 screen: leftBound 48, rightBound 128, bottomBound 112. restingBottomBound keeps
     * bottomBound's resting value.
     */
    private void initBounds() {
        leftBound = (short)(TileMap.TILE_WIDTH * 3);
        rightBound = (short)(GameEngine.screenWidth - TileMap.TILE_WIDTH * 3);
        topBound = (short)(TileMap.TILE_HEIGHT * GameEngine.topBoundTiles);
        bottomBound = (short)(GameEngine.screenHeight - TileMap.TILE_HEIGHT * 6);
        this.restingBottomBound = bottomBound;
    }

    /**
     * Drawn on top of the state 5 result screen. It fills the viewport black again, so it covers
     * everything onPaint drew before it this frame.
     */
    private void drawLevelSelect(Graphics g) {
        GameEngine.painter.fillViewport(g, -16777216);
        Viewport.drawImageRegion(g, GameEngine.titleBarImage, GameEngine.screenWidth - GameEngine.titleBarImage.width >> 1, 0, 0, 0, GameEngine.titleBarImage.width, GameEngine.titleBarImage.height, 0);
        GameEngine.setTextFontAndColor(GameEngine.font, 0, -1);
        GameEngine.font.paint(g, 0, GameEngine.titleBarImage.height - GameEngine.menuFontHeight >> 1, GameEngine.textLines[34].getBytes(), 0, 32);
        // spriteRects rows are {x, y, width, height, offsetX, offsetY} in levelCompleteSheet. Row 0
        // is drawn twice: left of centre as is, and right of centre with transform 2.
        Viewport.drawImageRegion(g, this.levelCompleteSheet, (GameEngine.screenWidth >> 1) - this.spriteRects[0][2], this.buttonRowY, this.spriteRects[0][0], this.spriteRects[0][1], this.spriteRects[0][2], this.spriteRects[0][3], 0);
        Viewport.drawImageRegion(g, this.levelCompleteSheet, GameEngine.screenWidth >> 1, this.buttonRowY, this.spriteRects[0][0], this.spriteRects[0][1], this.spriteRects[0][2], this.spriteRects[0][3], 2);

        int buttonIndex;
        // Levels below savedLevel get a steady button, except the current level, which the blink
        // code below draws instead. Example: savedLevel 4 draws slots 0 to 3 without level 2 when
        // level 2 is current.
        for(buttonIndex = 0; buttonIndex < GameEngine.savedLevel; ++buttonIndex) {
            if (buttonIndex != GameEngine.levelIndex) {
                Viewport.drawImageRegion(g, this.levelCompleteSheet, this.buttonSlots[buttonIndex][0], this.buttonSlots[buttonIndex][1], this.spriteRects[this.buttonSlots[buttonIndex][2]][0], this.spriteRects[this.buttonSlots[buttonIndex][2]][1], this.spriteRects[this.buttonSlots[buttonIndex][2]][2], this.spriteRects[this.buttonSlots[buttonIndex][2]][3], this.buttonSlots[buttonIndex][3]);
            }
        }

        // savedLevel never passes 9, so the loop above stops short of slot 9. Slot 9 is drawn here
        // only once every level is unlocked.
        if (GameEngine.savedLevel == 9) {
            Viewport.drawImageRegion(g, this.levelCompleteSheet, this.buttonSlots[9][0], this.buttonSlots[9][1], this.spriteRects[this.buttonSlots[9][2]][0], this.spriteRects[this.buttonSlots[9][2]][1], this.spriteRects[this.buttonSlots[9][2]][2], this.spriteRects[this.buttonSlots[9][2]][3], this.buttonSlots[9][3]);
        }

        // the current level blinks
        if (GameEngine.levelIndex == 9) {
            // Level 9 blinks the centre piece (row 5) on a three-frame cycle: blinkFrame runs 0, 1,
            // 2 and the piece shows on 0 and 2.
            if (this.blinkFrame % 2 == 0) {
                // The centre piece is centred vertically on the button row: buttonRowY plus half
                // the height difference between row 0 and row 5.
                Viewport.drawImageRegion(g, this.levelCompleteSheet, (GameEngine.screenWidth >> 1) - this.spriteRects[5][2], this.buttonRowY + (this.spriteRects[0][3] - this.spriteRects[5][3] >> 1), this.spriteRects[5][0], this.spriteRects[5][1], this.spriteRects[5][2], this.spriteRects[5][3], 0);
                Viewport.drawImageRegion(g, this.levelCompleteSheet, GameEngine.screenWidth >> 1, this.buttonRowY + (this.spriteRects[0][3] - this.spriteRects[5][3] >> 1), this.spriteRects[5][0], this.spriteRects[5][1], this.spriteRects[5][2], this.spriteRects[5][3], 2);
            }

            // blinkFrame is compared before it is incremented, so it resets after it has shown the
            // value 2, which gives three frames per cycle.
            if (this.blinkFrame++ == 2) {
                this.blinkFrame = 0;
            }
        } else if (GameEngine.levelIndex < 9) {
            // Other levels use a four-frame cycle, 0 to 3. The button shows on 0, 1 and 3, since
            // blinkFrame % 3 < 2 for those.
            if (this.blinkFrame % 3 < 2) {
                Viewport.drawImageRegion(g, this.levelCompleteSheet, this.buttonSlots[GameEngine.levelIndex][0], this.buttonSlots[GameEngine.levelIndex][1], this.spriteRects[this.buttonSlots[GameEngine.levelIndex][2]][0], this.spriteRects[this.buttonSlots[GameEngine.levelIndex][2]][1], this.spriteRects[this.buttonSlots[GameEngine.levelIndex][2]][2], this.spriteRects[this.buttonSlots[GameEngine.levelIndex][2]][3], this.buttonSlots[GameEngine.levelIndex][3]);
            }

            if (this.blinkFrame++ == 3) {
                this.blinkFrame = 0;
            }
        }

        String progressText;
        int textX;
        progressText = GameEngine.levelIndex + 1 + "/" + 10 + " " + GameEngine.textLines[130];
        if (GameEngine.levelIndex == 9) {
            progressText = "All " + GameEngine.textLines[130];
        }

        // textX is measured on the full text before it is cut, so the line stays in place while it
        // types in instead of re-centring each frame. typewriterIndex is reset in drawCurtain when
        // the header sheet is reloaded.
        textX = GameEngine.screenWidth - GameEngine.font.measureText(progressText.getBytes(), 0) >> 1;
        // typewriter effect with a cursor
        if (this.typewriterIndex < progressText.length()) {
            // Each frame shows one more character followed by a bar cursor, until typewriterIndex
            // reaches the full length. After that the full line is drawn without a cursor.
            progressText = progressText.substring(0, this.typewriterIndex);
            progressText = (new StringBuffer()).append(progressText).append("|").toString();
            ++this.typewriterIndex;
        }

        // The line sits one menu line, one stats line and one button spacing above the bottom of
        // the screen.
        GameEngine.font.paint(g, textX, GameEngine.screenHeight - GameEngine.menuFontHeight - GameEngine.statsFontHeight - this.buttonSpacing, progressText.getBytes(), 0, 8);
        GameEngine.drawSoftKeys(5, -1, g);
    }

    /**
     * Curtain animation for the result screens. It runs only until curtainClosed is set, and here that
     * flag marks the curtain as finished.
     */
    private void drawCurtain(Graphics g) {
        int stripHeight;
        if (!GameEngine.curtainClosed) {
            // A missing title bar means a new result screen, so the typewriter count starts over
            // with the reload.
            if (GameEngine.titleBarImage == null) {
                this.typewriterIndex = 0;
                (GameEngine.titleBarImage = new SpriteImage()).load(main.TextKeys.PNG_LEVEL_SEL_TITLE);
            }

            // Built once per load of levelCompleteSheet: the button slots for the level select.
            if (this.levelCompleteSheet == null) {
                this.levelCompleteSheet = new SpriteImage();
                this.levelCompleteSheet.load(main.TextKeys.PNG_LEVEL_COMPLETE_OBJECTS);
                this.spriteRects = menu.loadTable(main.TextKeys.TXT_LEVEL_COMPLETE_OBJ, 6);
                this.buttonSlots = new int[10][4];
                // The height left after the title bar, the two text lines and the button row is
                // split into three gaps. Example: (208 - 30 - 14 - 12 - 100) / 3 = 17.
                this.buttonSpacing = (GameEngine.screenHeight - GameEngine.titleBarImage.height - GameEngine.menuFontHeight - GameEngine.statsFontHeight - this.spriteRects[0][3]) / 3;
                this.buttonRowY = GameEngine.titleBarImage.height + this.buttonSpacing;
                // left is where the left half of the button row starts, so the two halves from row
                // 0 meet at the screen centre.
                int left = (GameEngine.screenWidth >> 1) - this.spriteRects[0][2];
                // Levels 0, 1, 2, 5, 6 and 7 use left-half pieces at their table offsets. Levels
                // 3, 4, 8 and 9 reuse rows 2, 1, 7 and 6 with transform 2, and their x is
                // reflected across the screen as screenWidth - left - offset - width.
                this.buttonSlots = new int[][]{{left + this.spriteRects[1][4], this.buttonRowY + this.spriteRects[1][5], 1, 0}, {left + this.spriteRects[2][4], this.buttonRowY + this.spriteRects[2][5], 2, 0}, {left + this.spriteRects[3][4], this.buttonRowY + this.spriteRects[3][5], 3, 0}, {GameEngine.screenWidth - left - this.spriteRects[2][4] - this.spriteRects[2][2], this.buttonRowY + this.spriteRects[2][5], 2, 2}, {GameEngine.screenWidth - left - this.spriteRects[1][4] - this.spriteRects[1][2], this.buttonRowY + this.spriteRects[1][5], 1, 2}, {left + this.spriteRects[8][4], this.buttonRowY + this.spriteRects[8][5], 8, 0}, {left + this.spriteRects[6][4], this.buttonRowY + this.spriteRects[6][5], 6, 0}, {left + this.spriteRects[7][4], this.buttonRowY + this.spriteRects[7][5], 7, 0}, {GameEngine.screenWidth - left - this.spriteRects[7][4] - this.spriteRects[7][2], this.buttonRowY + this.spriteRects[7][5], 7, 2}, {GameEngine.screenWidth - left - this.spriteRects[6][4] - this.spriteRects[6][2], this.buttonRowY + this.spriteRects[6][5], 6, 2}};
            }

            // curtains close from top and bottom
            stripHeight = (GameEngine.screenHeight >> 1) / 8;
            GameEngine.painter.drawBox(g, 0, 0, GameEngine.screenWidth, 0 + GameEngine.curtainStep * stripHeight, -16777216, true);
            GameEngine.painter.drawBox(g, 0, GameEngine.screenHeight - GameEngine.curtainStep * stripHeight, GameEngine.screenWidth, 0 + GameEngine.curtainStep * stripHeight, -16777216, true);
            // The flag is set when curtainStep reaches 11, on the twelfth frame. The bars stay
            // closed after meeting.
            if (GameEngine.curtainStep > 10) {
                GameEngine.curtainClosed = true;
            }

            ++GameEngine.curtainStep;
        }

    }

    /**
     * Plays action 2, the defeat animation, on actor 0 through its own sprite layer. It runs when
     * a mode 3 popup is dismissed.
     */
    private void playBossDefeat() {
        byte animId = this.game.enemyGroup.actors[0].animId;
        byte layerIndex = this.game.enemyGroup.actors[0].layer;
        byte frame = this.game.enemyGroup.actors[0].frame;
        boolean facingLeft = this.game.enemyGroup.actors[0].facingLeft;
        // The sprite layer is chosen by the actor's own layer index, and the delta for action 2
        // comes from that layer's animation data at the actor's current frame.
        SpriteLayer layer = this.game.enemyGroup.spriteLayers[layerIndex];
        this.game.displacement = layer.getDelta(animId, frame, 2, 0, facingLeft);
        this.game.moveEnemy(2, 0, this.game.displacement, 1, 0);
    }

    public final void onPaint(Graphics g) {
        // The clock ticks once per paint, both while loading and during play.
        GameEngine.clock.tick();
        // While loadingScreenShown is set, only the loading screen is drawn and the frame returns early.
        if (this.game.loadingScreenShown) {
            // The engine paints the loading screen first. Then the work for the current stage
            // runs, and the frame returns before any play code.
            this.game.paint(g);
            // level content is loaded one step per frame
            if (GameEngine.loadMode == 0) {
                // Full load (loadMode 0). Stage 1 first releases whatever the previous level
                // left, then creates the map and player. Stage 7 loads into the tileMap made
                // here, so this order must hold.
                if (GameEngine.stage == 1) {
                    // Because releaseResources comes first, a full load can start over a level
                    // that is still held.
                    this.releaseResources();
                    this.tileMap = new TileMap(this.game);
                    this.initBounds();
                    resetFlags();
                    this.game.playerController = new PlayerController(this.game);
                    this.game.playerController.start();
                }

                // In a full load each stage number has its own work. Stages 9, 12 and 15 do
                // nothing, and stage 4 does nothing on levels 0 and 9.
                if (GameEngine.stage == 2) {
                    (cameraArrows = new SpriteImage()).load(main.TextKeys.PNG_CAM_ARROW);
                    (cameraIcon = new SpriteImage()).load(main.TextKeys.PNG_CAM_ICON);
                }

                if (GameEngine.stage == 3) {
                    this.game.levelEntities = new LevelEntities(this.game);
                    this.game.levelEntities.loadLevel();
                }

                // Every level goes through the same stages with its own data keys, background,
                // colour and view limits. Levels differ only in those values, in whether they have
                // StageSetup, and in the tile sheet used by levels 4 and 5.
                switch (GameEngine.levelIndex) {
                    case 0:
                        if (GameEngine.stage == 5) {
                            if (GameEngine.backgroundsEnabled) {
                                this.levelBackground = new SpriteImage();
                                this.levelBackground.load(main.TextKeys.PNG_GRAVEYARD_BG);
                            }

                            // Background colour by level: light for 0 to 2, medium for 3 to 5, dim for 6
                            // and 7, dark for 8 and 9. It fills the viewport at the start of every
                            // frame.
                            this.backgroundColor = this.lightColor;
                        }

                        // Labels.tileSheets is indexed by level, so it needs an entry for each
                        // level that uses it.
                        if (GameEngine.stage == 6) {
                            (tileSheet = new SpriteImage()).load(Labels.tileSheets[GameEngine.levelIndex]);
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_01_MAPDATA);
                            // The view limits passed here are fixed per level and are the same
                            // numbers the reload passes at stage 7.
                            GameEngine.clampView((short) 2, (short) 44);
                        }

                        if (GameEngine.stage == 8) {
                            this.game.mapLoader = new MapLoader(this.game);
                            // levelLayer is built from mapLoader and then passed to mapLoader.load,
                            // so both exist before the map data loads.
                            this.game.levelLayer = new LevelLayer(this.game, this.game.mapLoader);
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL01_MAP_OBJECT);
                            this.game.mapLoader.load(main.TextKeys.ANI_MAPOBJECT, this.game.levelLayer);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup = new ActorManager(this.game);
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_01_ENEMY_POS);
                            this.game.enemyGroup.setupStage((byte) GameEngine.levelIndex);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems = new PopUpMenu(this.game);
                            this.game.levelItems.load();
                        }
                        break;
                    case 1:
                        // Levels 1 to 8 build StageSetup. Levels 0 and 9 have none, so stageSetup
                        // stays null there, and the camera and painting code check for that.
                        if (GameEngine.stage == 4) {
                            this.game.stageSetup = new StageSetup(this.game);
                            this.game.stageSetup.init();
                        }

                        if (GameEngine.stage == 5) {
                            if (GameEngine.backgroundsEnabled) {
                                this.levelBackground = new SpriteImage();
                                this.levelBackground.load(main.TextKeys.PNG_GRAVEYARD_BG);
                            }

                            this.backgroundColor = this.lightColor;
                        }

                        if (GameEngine.stage == 6) {
                            (tileSheet = new SpriteImage()).load(Labels.tileSheets[GameEngine.levelIndex]);
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_02_MAPDATA);
                            GameEngine.clampView((short) 2, (short) 34);
                        }

                        if (GameEngine.stage == 8) {
                            this.game.mapLoader = new MapLoader(this.game);
                            this.game.levelLayer = new LevelLayer(this.game, this.game.mapLoader);
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL02_MAP_OBJECT);
                            this.game.mapLoader.load(main.TextKeys.ANI_MAPOBJECT, this.game.levelLayer);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup = new ActorManager(this.game);
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_02_ENEMY_POS);
                            this.game.enemyGroup.setupStage((byte) GameEngine.levelIndex);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems = new PopUpMenu(this.game);
                            this.game.levelItems.load();
                        }
                        break;
                    case 2:
                        if (GameEngine.stage == 4) {
                            this.game.stageSetup = new StageSetup(this.game);
                            this.game.stageSetup.init();
                        }

                        if (GameEngine.stage == 5) {
                            if (GameEngine.backgroundsEnabled) {
                                this.levelBackground = new SpriteImage();
                                this.levelBackground.load(main.TextKeys.PNG_GRAVEYARD_BG);
                            }

                            this.backgroundColor = this.lightColor;
                        }

                        if (GameEngine.stage == 6) {
                            (tileSheet = new SpriteImage()).load(Labels.tileSheets[GameEngine.levelIndex]);
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_03_MAPDATA);
                            GameEngine.clampView((short) 15, (short) 31);
                        }

                        if (GameEngine.stage == 8) {
                            this.game.mapLoader = new MapLoader(this.game);
                            this.game.levelLayer = new LevelLayer(this.game, this.game.mapLoader);
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL03_MAP_OBJECT);
                            this.game.mapLoader.load(main.TextKeys.ANI_MAPOBJECT, this.game.levelLayer);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup = new ActorManager(this.game);
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_03_ENEMY_POS);
                            this.game.enemyGroup.setupStage((byte) GameEngine.levelIndex);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems = new PopUpMenu(this.game);
                            this.game.levelItems.load();
                        }
                        break;
                    case 3:
                        if (GameEngine.stage == 4) {
                            this.game.stageSetup = new StageSetup(this.game);
                            this.game.stageSetup.init();
                        }

                        if (GameEngine.stage == 5) {
                            if (GameEngine.backgroundsEnabled) {
                                this.levelBackground = new SpriteImage();
                                this.levelBackground.load(main.TextKeys.PNG_GRAVEYARD_BG);
                            }

                            this.backgroundColor = this.mediumColor;
                        }

                        if (GameEngine.stage == 6) {
                            (tileSheet = new SpriteImage()).load(Labels.tileSheets[GameEngine.levelIndex]);
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_04_MAPDATA);
                            GameEngine.clampView((short) 2, (short) 28);
                        }

                        if (GameEngine.stage == 8) {
                            this.game.mapLoader = new MapLoader(this.game);
                            this.game.levelLayer = new LevelLayer(this.game, this.game.mapLoader);
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL04_MAP_OBJECT);
                            this.game.mapLoader.load(main.TextKeys.ANI_MAPOBJECT, this.game.levelLayer);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup = new ActorManager(this.game);
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_04_ENEMY_POS);
                            this.game.enemyGroup.setupStage((byte) GameEngine.levelIndex);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems = new PopUpMenu(this.game);
                            this.game.levelItems.load();
                        }
                        break;
                    case 4:
                        if (GameEngine.stage == 4) {
                            this.game.stageSetup = new StageSetup(this.game);
                            this.game.stageSetup.init();
                        }

                        if (GameEngine.stage == 5) {
                            if (GameEngine.backgroundsEnabled) {
                                this.levelBackground = new SpriteImage();
                                this.levelBackground.load(main.TextKeys.PNG_GRAVEYARD_BG);
                            }

                            this.backgroundColor = this.mediumColor;
                        }

                        // Levels 4 and 5 load a fixed tile sheet instead of the entry in
                        // Labels.tileSheets.
                        if (GameEngine.stage == 6) {
                            (tileSheet = new SpriteImage()).load(main.TextKeys.PNG_THEATER_TILE);
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_05_MAPDATA);
                            GameEngine.clampView((short) 3, (short) 61);
                        }

                        if (GameEngine.stage == 8) {
                            this.game.mapLoader = new MapLoader(this.game);
                            this.game.levelLayer = new LevelLayer(this.game, this.game.mapLoader);
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL05_MAP_OBJECT);
                            this.game.mapLoader.load(main.TextKeys.ANI_MAPOBJECT, this.game.levelLayer);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup = new ActorManager(this.game);
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_05_ENEMY_POS);
                            this.game.enemyGroup.setupStage((byte) GameEngine.levelIndex);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems = new PopUpMenu(this.game);
                            this.game.levelItems.load();
                        }
                        break;
                    case 5:
                        if (GameEngine.stage == 4) {
                            this.game.stageSetup = new StageSetup(this.game);
                            this.game.stageSetup.init();
                        }

                        if (GameEngine.stage == 5) {
                            if (GameEngine.backgroundsEnabled) {
                                this.levelBackground = new SpriteImage();
                                this.levelBackground.load(main.TextKeys.PNG_GRAVEYARD_BG);
                            }

                            this.backgroundColor = this.mediumColor;
                        }

                        if (GameEngine.stage == 6) {
                            (tileSheet = new SpriteImage()).load(main.TextKeys.PNG_THEATER_TILE);
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_06_MAPDATA);
                            GameEngine.clampView((short) 1, (short) 57);
                        }

                        if (GameEngine.stage == 8) {
                            this.game.mapLoader = new MapLoader(this.game);
                            this.game.levelLayer = new LevelLayer(this.game, this.game.mapLoader);
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL06_MAP_OBJECT);
                            this.game.mapLoader.load(main.TextKeys.ANI_MAPOBJECT, this.game.levelLayer);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup = new ActorManager(this.game);
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_06_ENEMY_POS);
                            this.game.enemyGroup.setupStage((byte) GameEngine.levelIndex);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems = new PopUpMenu(this.game);
                            this.game.levelItems.load();
                        }
                        break;
                    case 6:
                        if (GameEngine.stage == 4) {
                            this.game.stageSetup = new StageSetup(this.game);
                            this.game.stageSetup.init();
                        }

                        if (GameEngine.stage == 5) {
                            if (GameEngine.backgroundsEnabled) {
                                this.levelBackground = new SpriteImage();
                                this.levelBackground.load(main.TextKeys.PNG_OUTSIDE_CAMP_BG);
                            }

                            this.backgroundColor = this.dimColor;
                        }

                        if (GameEngine.stage == 6) {
                            (tileSheet = new SpriteImage()).load(Labels.tileSheets[GameEngine.levelIndex]);
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_07_MAPDATA);
                            GameEngine.clampView((short) 2, (short) 35);
                        }

                        if (GameEngine.stage == 8) {
                            this.game.mapLoader = new MapLoader(this.game);
                            this.game.levelLayer = new LevelLayer(this.game, this.game.mapLoader);
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL07_MAP_OBJECT);
                            this.game.mapLoader.load(main.TextKeys.ANI_MAPOBJECT, this.game.levelLayer);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup = new ActorManager(this.game);
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_07_ENEMY_POS);
                            this.game.enemyGroup.setupStage((byte) GameEngine.levelIndex);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems = new PopUpMenu(this.game);
                            this.game.levelItems.load();
                        }
                        break;
                    case 7:
                        if (GameEngine.stage == 4) {
                            this.game.stageSetup = new StageSetup(this.game);
                            this.game.stageSetup.init();
                        }

                        if (GameEngine.stage == 5) {
                            if (GameEngine.backgroundsEnabled) {
                                this.levelBackground = new SpriteImage();
                                this.levelBackground.load(main.TextKeys.PNG_OUTSIDE_CAMP_BG);
                            }

                            this.backgroundColor = this.dimColor;
                        }

                        if (GameEngine.stage == 6) {
                            (tileSheet = new SpriteImage()).load(Labels.tileSheets[GameEngine.levelIndex]);
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_08_MAPDATA);
                            GameEngine.clampView((short) 2, (short) 26);
                        }

                        if (GameEngine.stage == 8) {
                            this.game.mapLoader = new MapLoader(this.game);
                            this.game.levelLayer = new LevelLayer(this.game, this.game.mapLoader);
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL08_MAP_OBJECT);
                            this.game.mapLoader.load(main.TextKeys.ANI_MAPOBJECT, this.game.levelLayer);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup = new ActorManager(this.game);
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_08_ENEMY_POS);
                            this.game.enemyGroup.setupStage((byte) GameEngine.levelIndex);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems = new PopUpMenu(this.game);
                            this.game.levelItems.load();
                        }
                        break;
                    case 8:
                        if (GameEngine.stage == 4) {
                            this.game.stageSetup = new StageSetup(this.game);
                            this.game.stageSetup.init();
                        }

                        if (GameEngine.stage == 5) {
                            if (GameEngine.backgroundsEnabled) {
                                this.levelBackground = new SpriteImage();
                                this.levelBackground.load(main.TextKeys.PNG_CAMP_BG);
                            }

                            this.backgroundColor = this.darkColor;
                        }

                        if (GameEngine.stage == 6) {
                            (tileSheet = new SpriteImage()).load(Labels.tileSheets[GameEngine.levelIndex]);
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_09_MAPDATA);
                            GameEngine.clampView((short) 81, (short) 27);
                        }

                        if (GameEngine.stage == 8) {
                            this.game.mapLoader = new MapLoader(this.game);
                            this.game.levelLayer = new LevelLayer(this.game, this.game.mapLoader);
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL09_MAP_OBJECT);
                            this.game.mapLoader.load(main.TextKeys.ANI_MAPOBJECT, this.game.levelLayer);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup = new ActorManager(this.game);
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_09_ENEMY_POS);
                            this.game.enemyGroup.setupStage((byte) GameEngine.levelIndex);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems = new PopUpMenu(this.game);
                            this.game.levelItems.load();
                        }
                        break;
                    case 9:
                        if (GameEngine.stage == 5) {
                            if (GameEngine.backgroundsEnabled) {
                                this.levelBackground = new SpriteImage();
                                this.levelBackground.load(main.TextKeys.PNG_CAMP_BG);
                            }

                            this.backgroundColor = this.darkColor;
                        }

                        if (GameEngine.stage == 6) {
                            (tileSheet = new SpriteImage()).load(Labels.tileSheets[GameEngine.levelIndex]);
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_10_MAPDATA);
                            GameEngine.clampView((short) 76, (short) 18);
                        }

                        if (GameEngine.stage == 8) {
                            this.game.mapLoader = new MapLoader(this.game);
                            this.game.levelLayer = new LevelLayer(this.game, this.game.mapLoader);
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL10_MAP_OBJECT);
                            this.game.mapLoader.load(main.TextKeys.ANI_MAPOBJECT, this.game.levelLayer);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup = new ActorManager(this.game);
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_10_ENEMY_POS);
                            this.game.enemyGroup.setupStage((byte) GameEngine.levelIndex);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems = new PopUpMenu(this.game);
                            this.game.levelItems.load();
                        }
                        break;
                    default:
                        break;
                }

                // The menu is built and page 0 is laid out in advance; menuOpen stays false, so
                // nothing is shown until the player opens it.
                if (GameEngine.stage == 13) {
                    (menu = new Menu()).init(10, 5);
                    this.openPage(0, true);
                }

                // The curtain is reset so a result screen reached during this level starts with
                // open bars.
                if (GameEngine.stage == 14) {
                    GameEngine.curtainClosed = false;
                    GameEngine.curtainStep = 0;
                }

                // The HUD image is loaded only when it is missing. initPopup then builds the popup
                // panel and loads the face images for this level.
                if (GameEngine.stage == 16) {
                    if (GameEngine.hudImage == null) {
                        (GameEngine.hudImage = new SpriteImage()).load(main.TextKeys.PNG_HUD);
                    }

                    initPopup();
                }

                // gameState is written on every loading frame, so the level starts in play once
                // the loading screen is dismissed.
                GameEngine.gameState = 0;
            } else if (GameEngine.loadMode == 1) {
                // Reload (loadMode 1): the objects from the full load are reused and only reset
                // or reloaded. The stageSetup reset comes at stage 4 on level 3 and at stage 5 on
                // levels 5 and 6.
                if (GameEngine.stage == 1) {
                    this.initBounds();
                    resetFlags();
                    this.game.playerController.reset();
                }

                // Stage 3 restarts the existing level entities instead of creating new ones.
                if (GameEngine.stage == 3) {
                    this.game.levelEntities.restartLevel();
                }

                switch (GameEngine.levelIndex) {
                    case 0:
                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_01_MAPDATA);
                            GameEngine.clampView((short) 2, (short) 44);
                        }

                        // The reload loads map objects into the existing levelLayer at stage 9;
                        // mapLoader is neither rebuilt nor reloaded.
                        if (GameEngine.stage == 9) {
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL01_MAP_OBJECT);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_01_ENEMY_POS);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems.restart();
                        }
                        break;
                    case 1:
                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_02_MAPDATA);
                            GameEngine.clampView((short) 2, (short) 34);
                        }

                        if (GameEngine.stage == 9) {
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL02_MAP_OBJECT);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_02_ENEMY_POS);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems.restart();
                        }
                        break;
                    case 2:
                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_03_MAPDATA);
                            GameEngine.clampView((short) 15, (short) 31);
                        }

                        if (GameEngine.stage == 9) {
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL03_MAP_OBJECT);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_03_ENEMY_POS);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems.restart();
                        }
                        break;
                    case 3:
                        if (GameEngine.stage == 4) {
                            this.game.stageSetup.reset();
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_04_MAPDATA);
                            GameEngine.clampView((short) 2, (short) 28);
                        }

                        if (GameEngine.stage == 9) {
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL04_MAP_OBJECT);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_04_ENEMY_POS);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems.restart();
                        }
                        break;
                    case 4:
                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_05_MAPDATA);
                            GameEngine.clampView((short) 3, (short) 61);
                        }

                        if (GameEngine.stage == 9) {
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL05_MAP_OBJECT);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_05_ENEMY_POS);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems.restart();
                        }
                        break;
                    case 5:
                        if (GameEngine.stage == 5) {
                            this.game.stageSetup.reset();
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_06_MAPDATA);
                            GameEngine.clampView((short) 1, (short) 57);
                        }

                        if (GameEngine.stage == 9) {
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL06_MAP_OBJECT);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_06_ENEMY_POS);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems.restart();
                        }
                        break;
                    case 6:
                        if (GameEngine.stage == 5) {
                            this.game.stageSetup.reset();
                        }

                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_07_MAPDATA);
                            GameEngine.clampView((short) 2, (short) 35);
                        }

                        if (GameEngine.stage == 9) {
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL07_MAP_OBJECT);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_07_ENEMY_POS);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems.restart();
                        }
                        break;
                    case 7:
                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_08_MAPDATA);
                            GameEngine.clampView((short) 2, (short) 26);
                        }

                        if (GameEngine.stage == 9) {
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL08_MAP_OBJECT);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_08_ENEMY_POS);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems.restart();
                        }
                        break;
                    case 8:
                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_09_MAPDATA);
                            GameEngine.clampView((short) 81, (short) 27);
                        }

                        if (GameEngine.stage == 9) {
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL09_MAP_OBJECT);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_09_ENEMY_POS);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems.restart();
                        }
                        break;
                    case 9:
                        if (GameEngine.stage == 7) {
                            this.tileMap.loadMap(main.TextKeys.DAT_LEVEL_10_MAPDATA);
                            GameEngine.clampView((short) 76, (short) 18);
                        }

                        if (GameEngine.stage == 9) {
                            this.game.levelLayer.loadLevel(main.TextKeys.IMP_LEVEL10_MAP_OBJECT);
                        }

                        if (GameEngine.stage == 10) {
                            this.game.enemyGroup.loadLevel(main.TextKeys.DAT_LEVEL_10_ENEMY_POS);
                        }

                        if (GameEngine.stage == 11) {
                            this.game.levelItems.restart();
                        }
                        break;
                    default:
                        break;
                }

                // The reload rebuilds the popup here, at stage 14. It does not reload hudImage,
                // which the status bar loads again if it is missing.
                if (GameEngine.stage == 14) {
                    GameEngine.curtainClosed = false;
                    GameEngine.curtainStep = 0;
                    initPopup();
                }

                GameEngine.gameState = 0;
            } else if (GameEngine.loadMode == 2) {
                // The scoreboard load only builds GameScreen2 at stage 3 and switches to state 8.
                // The other stages pass by with no work until loading is done.
                if (GameEngine.stage == 3) {
                    this.scoreboard = new GameScreen2(this.game);
                    this.scoreboard.start();
                    GameEngine.gameState = 8;
                }
            }

            // The stage advances while progressPercent is under 100. After that, loadingDone tells onKey
            // that the loading screen can be dismissed.
            if (this.game.progressPercent < 100) {
                ++GameEngine.stage;
                return;
            }

            // Once loading is done the stage stops advancing. The loading screen then stays up
            // until the centre key clears loadingScreenShown.
            this.game.loadingDone = true;
            return;
        }

        // free look over the map
        if (GameEngine.gameState == 1) {
            // Free look moves one tile per frame in one direction only, tested in the order right,
            // left, down, up, and each move is held inside the map. The vertical moves also use
            // TILE_WIDTH.
            if (this.game.playerController.rightPressed) {
                if ((GameEngine.viewX += TileMap.TILE_WIDTH) > TileMap.mapWidth - GameEngine.screenWidth) {
                    GameEngine.viewX = TileMap.mapWidth - GameEngine.screenWidth;
                }
            } else if (this.game.playerController.leftPressed) {
                if ((GameEngine.viewX -= TileMap.TILE_WIDTH) < 0) {
                    GameEngine.viewX = 0;
                }
            } else if (this.game.playerController.downPressed) {
                if ((GameEngine.viewY += TileMap.TILE_WIDTH) > TileMap.mapHeight - GameEngine.screenHeight) {
                    GameEngine.viewY = TileMap.mapHeight - GameEngine.screenHeight;
                }
            } else if (this.game.playerController.upPressed && (GameEngine.viewY -= TileMap.TILE_WIDTH) < 0) {
                GameEngine.viewY = 0;
            }
        }

        if (!menuOpen && GameEngine.gameState == 0) {
            // Play update order: the player moves, then the enemies, then the player's actions are
            // processed, then the cell triggers are tested against the player's rectangle.
            this.game.playerController.update();
            this.game.enemyGroup.updateActors();
            this.game.playerController.processActions();
            // Triggers are skipped while LevelEntities.entityBreaking is set and while the player is in animation 8
            // at frame 8.
            if (!LevelEntities.entityBreaking && (this.game.playerController.state.animId != 8 || this.game.playerController.state.frame != 8)) {
                this.game.levelLayer.updateCells(this.game.playerController.state.rect);
            }

            // camera follows the player
            int startX = GameEngine.viewX;
            int startY = GameEngine.viewY;
            // relX and relY are the player's position relative to the view, so every threshold
            // below is in screen pixels.
            int relX = this.game.playerController.state.rect.offsetX - GameEngine.viewX;
            int relY = this.game.playerController.state.rect.offsetY - GameEngine.viewY;
            int width = this.game.playerController.state.rect.width;
            int height = this.game.playerController.state.rect.height;
            int shift = 0;
            int minBottomBound = GameEngine.minBottomBound;
            // margin is two tiles, for example 32 pixels with 16-pixel tiles.
            int margin = TileMap.TILE_WIDTH << 1;
            byte facing = this.game.playerController.state.facing;
            // scrollSpeed is the camera's catch-up speed in pixels per frame. It decays by one
            // per frame toward 10 and is capped at 20 here. The cap runs before the "+= 2" below,
            // so a single frame can still use up to 22. clampScroll drops it back to 10 whenever
            // the view hits a map edge.
            if (scrollSpeed > 10) {
                --scrollSpeed;
            }

            if (scrollSpeed > 20) {
                scrollSpeed = 20;
            }

            // With facing 0, the view scrolls right whenever the player's left edge passes
            // leftBound. Any other facing scrolls left whenever the right edge falls below
            // rightBound. The two-tile margin on the far side only triggers platform following.
            if (facing == 0) {
                // Example with leftBound 48: relX 55 gives shift 7, which is closed at once, so
                // viewX grows by 7 and the player sits back at 48.
                if (relX > leftBound || relX < margin) {
                    if (relX < margin) {
                        shift = Math.abs(relX);
                    } else if (relX > leftBound) {
                        shift = Math.abs(relX - leftBound);
                    }

                    // Gaps under 10 pixels are closed in one frame. Larger gaps move by
                    // scrollSpeed instead, and gaps over 15 also raise that speed by 2. Example:
                    // a 30-pixel gap with scrollSpeed at 10 is closed as 12, then 13 (after the
                    // per-frame decay), then the last 5 in one step.
                    if (shift >= 10) {
                        if (shift - 10 > 5) {
                            scrollSpeed += 2;
                        }

                        shift = scrollSpeed;
                    }

                    if (relX > leftBound) {
                        clampScroll(startX + shift);
                    } else if (relX < TileMap.TILE_WIDTH << 1 && this.game.stageSetup != null && this.game.stageSetup.onPlatform) {
                        Mover platform = this.game.stageSetup.platforms[StageSetup.activePlatform];
                        int platformShift = 0;
                        if (platform.orientation == 0) {
                            platformShift = platform.speed;
                        } else if (platform.orientation == 1) {
                            platformShift = -platform.speed;
                        }

                        clampScroll(GameEngine.viewX + platformShift);
                    }
                }
            } else {
                int right;
                // With the player facing left, right is the player's right edge on screen.
                // Example: rightBound 128, a player 16 wide at relX 100 gives right 116, so shift
                // is 12 and the view scrolls left.
                if ((right = relX + width) < rightBound || right > GameEngine.screenWidth - width - margin) {
                    if (right > GameEngine.screenWidth - margin) {
                        shift = Math.abs(right - GameEngine.screenWidth);
                    } else if (right < rightBound) {
                        shift = Math.abs(right - rightBound);
                    }

                    if (shift >= 10) {
                        if (shift - 10 > 5) {
                            scrollSpeed += 2;
                        }

                        shift = scrollSpeed;
                    }

                    if (right < rightBound) {
                        clampScroll(startX - shift);
                    } else if (right > GameEngine.screenWidth - margin && this.game.stageSetup != null && this.game.stageSetup.onPlatform) {
                        Mover platform = this.game.stageSetup.platforms[StageSetup.activePlatform];
                        int platformShift = 0;
                        if (platform.orientation == 0) {
                            platformShift = platform.speed;
                        } else if (platform.orientation == 1) {
                            platformShift = -platform.speed;
                        }

                        clampScroll(GameEngine.viewX + platformShift);
                    }
                }
            }

            // Here deltaY is negative, so the speed rule below never applies and the view moves up
            // by the whole gap. Example: topBound 32 and relY 20 give deltaY -12, and viewY 100
            // becomes 88. A step that would take viewY below 0 is skipped for this frame.
            if (relY < topBound) {
                int deltaY = relY - topBound;
                if (startY > 0) {
                    if (deltaY >= 10) {
                        if (deltaY - 10 > 5) {
                            scrollSpeed += 2;
                        }

                        deltaY = scrollSpeed;
                    }

                    if (startY + deltaY >= 0) {
                        GameEngine.viewY = startY + deltaY;
                    }
                }
            }

            // currentY is read after the upward move above, so the downward check works from the
            // updated view.
            int currentY = GameEngine.viewY;
            int screenY = this.game.playerController.state.rect.offsetY - GameEngine.viewY;
            // While the player is in animation 7, bottomBound moves up 10 per frame toward minBottomBound, so
            // the view starts following downward sooner. Because the check comes before the step,
            // it can end up to 9 below minBottomBound. Otherwise it climbs back 10 per frame and snaps to
            // restingBottomBound once within 10. In this class bottomBound only drops below
            // restingBottomBound, which is why the way back only adds.
            if (this.game.playerController.state.animId == 7) {
                if (bottomBound > minBottomBound) {
                    bottomBound -= 10;
                }
            } else {
                if (Math.abs(bottomBound - this.restingBottomBound) >= 10) {
                    bottomBound += 10;
                } else {
                    bottomBound = this.restingBottomBound;
                }
            }

            // When the player's bottom passes bottomBound, the view scrolls down by the full
            // overshoot, shortened so it never passes the bottom of the map. Above the line, only
            // animation 0 pulls the view back up, by at most 5 pixels per frame and only while viewY is
            // above 0.
            if (screenY + height > bottomBound) {
                int deltaY = screenY + height - bottomBound;
                // Example: mapHeight 400, a 208-high screen, currentY 180 and deltaY 30 would end
                // past the map, so deltaY becomes 400 - 180 - 208 = 12 and viewY lands on 192.
                if (currentY + GameEngine.screenHeight + deltaY >= TileMap.mapHeight) {
                    deltaY = TileMap.mapHeight - currentY - GameEngine.screenHeight;
                }

                GameEngine.viewY = currentY + deltaY;
            } else if (screenY + height < bottomBound && this.game.playerController.state.animId == 0) {
                int deltaY;
                // Example: bottomBound 112 and a player bottom at 100 give a gap of 12, so the
                // view moves up by only 5 this frame.
                if ((deltaY = bottomBound - (screenY + height)) >= 5) {
                    deltaY = 5;
                }

                if (currentY > 0) {
                    GameEngine.viewY = currentY - deltaY;
                }
            }

            // A final clamp keeps the view inside the map on all four sides, whatever the steps
            // above did.
            if (GameEngine.viewY < 0) {
                GameEngine.viewY = 0;
            }

            if (GameEngine.viewX < 0) {
                GameEngine.viewX = 0;
            }

            if (GameEngine.viewX > TileMap.mapWidth - GameEngine.screenWidth) {
                GameEngine.viewX = TileMap.mapWidth - GameEngine.screenWidth;
            }

            if (GameEngine.viewY > TileMap.mapHeight - GameEngine.screenHeight) {
                GameEngine.viewY = TileMap.mapHeight - GameEngine.screenHeight;
            }

            // A playing wipe advances each frame of play. Level 0 also updates and animates
            // its levelLayer every frame.
            if (GameEngine.wipePlaying) {
                GameEngine.advanceWipe();
            }

            if (GameEngine.levelIndex == 0) {
                this.game.levelLayer.updateTriggers();
                this.game.levelLayer.restoreHiddenCells();
            }
        }

        // The fill happens every frame, also in states 7 and 8, before the scoreboard or the menu
        // draws.
        GameEngine.painter.fillViewport(g, this.backgroundColor);
        // State 7 is the level select. Only the menu paints there, with both page arguments set to
        // currentPage.
        if (GameEngine.gameState != 7) {
            if (GameEngine.gameState == 8) {
                this.scoreboard.draw(g);
            } else {
                // The background image is drawn at the screen's top-left and does not scroll with
                // the view.
                if (GameEngine.backgroundsEnabled) {
                    Viewport.drawImageRegion(g, this.levelBackground, 0, 0, 0, 0, this.levelBackground.width, this.levelBackground.height, 0);
                }

                this.tileMap.drawTiles(g);
                this.game.levelLayer.paint(g);
                if (this.game.levelEntities != null) {
                    this.game.levelEntities.render(g);
                }

                if (this.game.stageSetup != null) {
                    StageSetup stageSetup = this.game.stageSetup;
                    // Platforms are drawn from the last to the first, each moved from map to
                    // screen coordinates by the view position.
                    for (int i = stageSetup.platformCount - 1; i >= 0; --i) {
                        Viewport.drawImageRegion(g, stageSetup.platformImage, stageSetup.platforms[i].bounds.offsetX - GameEngine.viewX, stageSetup.platforms[i].bounds.offsetY - GameEngine.viewY, 0, 0, stageSetup.platforms[i].bounds.width, stageSetup.platforms[i].bounds.height, 0);
                    }
                }

                if (GameEngine.wipePlaying) {
                    GameEngine.drawWipe(g, this.game.wipeRect);
                }

                // Draw order: enemies, items, player, then the item highlight on top of the
                // player. The status bar comes after, so it covers the play field.
                this.game.enemyGroup.renderActors(g);
                this.game.levelItems.paintItems(g);
                this.game.playerController.render(g);
                this.game.levelItems.paintHighlight(g);

                // status bar
                if (GameEngine.hudImage == null) {
                    // The status bar drops titleBarImage when it has to load hudImage. The menu
                    // pages and result screens load titleBarImage again when they need it.
                    if (GameEngine.titleBarImage != null) {
                        GameEngine.titleBarImage.reset();
                        GameEngine.titleBarImage = null;
                    }

                    (GameEngine.hudImage = new SpriteImage()).load(main.TextKeys.PNG_HUD);
                }

                GameEngine.setTextFontAndColor(GameEngine.font, 1, -1);
                short health;
                // A living player whose bar would round to zero width is raised to the smallest
                // health that gives at least one pixel, and that value is written back to the
                // player's state. Example with healthBarWidth 74: health 1 gives 74/100 = 0, so health
                // becomes 100/74 + 1 = 2, which draws 2*74/100 = 1 pixel.
                if ((health = (short) this.game.playerController.state.health) > 0 && health * this.healthBarWidth / 100 == 0) {
                    health = (short) (100 / this.healthBarWidth + 1);
                    this.game.playerController.state.health = health;
                }

                short healthWidth = (short) (health * this.healthBarWidth / 100);
                short manaWidth = (short) (this.game.playerController.state.mana * this.manaBarWidth / 100);
                Viewport.drawImageRegion(g, GameEngine.hudImage, 0, 0, 0, 0, GameEngine.hudImage.width, GameEngine.hudImage.height, 0);
                // Each bar is three stripes of barHeight/barSegments pixels (3/3 = 1 with the
                // shown values), with a different colour in the middle. Health width is
                // health*healthBarWidth/100, so 100 health at healthBarWidth 74 is 74 pixels. The
                // second bar uses mana*manaBarWidth/100.
                GameEngine.painter.drawBox(g, this.healthLeft, this.healthTop, healthWidth, this.barHeight / this.barSegments, -3073020, true);
                GameEngine.painter.drawBox(g, this.healthLeft, this.healthTop + this.barHeight / this.barSegments, healthWidth, this.barHeight / this.barSegments, -38577, true);
                GameEngine.painter.drawBox(g, this.healthLeft, this.healthTop + (this.barHeight << 1) / this.barSegments, healthWidth, this.barHeight / this.barSegments, -3073020, true);
                GameEngine.painter.drawBox(g, this.manaLeft, this.manaTop, manaWidth, this.barHeight / this.barSegments, -16726785, true);
                GameEngine.painter.drawBox(g, this.manaLeft, this.manaTop + this.barHeight / this.barSegments, manaWidth, this.barHeight / this.barSegments, -10560513, true);
                GameEngine.painter.drawBox(g, this.manaLeft, this.manaTop + (this.barHeight << 1) / this.barSegments, manaWidth, this.barHeight / this.barSegments, -16726785, true);
                // This bar shows only while actor 0 is active and of layer 1.
                if (this.game.enemyGroup.actors[0].active && this.game.enemyGroup.actors[0].layer == 1) {
                    int bossFullHealth = 100;
                    if (GameEngine.levelIndex == 2) {
                        bossFullHealth = 25;
                    }

                    if (GameEngine.levelIndex == 5) {
                        bossFullHealth = 50;
                    }

                    if (GameEngine.levelIndex == 7) {
                        bossFullHealth = 75;
                    }

                    // Actor 0's health is scaled to the frame width against a level-specific full
                    // value: 25 on level 2, 50 on level 5, 75 on level 7, and 100 elsewhere. Example:
                    // a 176-wide screen gives an 88-pixel frame, so health 10 on level 2 fills
                    // 10*88/25 = 35 pixels.
                    short bossHealthWidth = (short) (this.game.enemyGroup.actors[0].health * this.bossBarWidth / bossFullHealth);
                    // The boss bar is an outline one pixel wider on the left, a dark track one
                    // pixel lower, and a fill over the track whose width follows actor 0's health.
                    GameEngine.painter.drawBox(g, this.bossBarX - 1, this.bossBarY, this.bossBarWidth + 1, this.barHeight, -6710887, false);
                    GameEngine.painter.drawBox(g, this.bossBarX, this.bossBarY + 1, this.bossBarWidth, this.barHeight - 1, -13421773, true);
                    GameEngine.painter.drawBox(g, this.bossBarX, this.bossBarY + 1, bossHealthWidth, this.barHeight - 1, -3073020, true);
                }

                // Lives are shown as lives + 1, for example "x 3" with 2 extra lives.
                GameEngine.font.paint(g, this.livesTextX, this.healthTop - 2, ("x " + (PlayerController.lives + 1)).getBytes(), 0, 8);
                // When a player in animation 0 or 1 overlaps the exit, action 21 plays, the special flags
                // are cleared and savedLevel rises to the next level, at most 9. Settings are
                // saved only when they hold fewer unlocked levels than savedLevel.
                if (GameEngine.exitOpen) {
                    if ((this.game.playerController.state.animId == 0 || this.game.playerController.state.animId == 1)
                            && GameEngine.intersects(this.game.playerController.state.rect, this.game.exitRect)) {
                        PlayerController.powerActive = false;
                        PlayerController.invincible = false;
                        this.game.displacement = this.game.playerController.animations.getDelta(this.game.playerController.state.animId, this.game.playerController.state.frame, 21, 0, this.game.playerController.state.mirrored);
                        this.game.moveEntity(21, 0, this.game.displacement);
                        // Example: finishing level 4 with savedLevel 4 unlocks 5, while replaying
                        // level 2 with savedLevel 4 leaves it at 4.
                        if (GameEngine.savedLevel < 9 && GameEngine.levelIndex >= GameEngine.savedLevel) {
                            GameEngine.savedLevel = (byte) (GameEngine.levelIndex + 1);
                        }

                        if (MainCanvas.getInstance().savedLevelAtStart < GameEngine.savedLevel) {
                            MainCanvas.getInstance().saveProgress();
                        }
                    }
                }

                if (GameEngine.gameState == 1) {
                    // cameraArrows is split into arrowSize squares. The top-right square goes at the
                    // left edge, bottom-left at the right edge, top-left at the top and
                    // bottom-right at the bottom. Each is shown only while the view can still move
                    // that way.
                    int arrowSize = cameraArrows.width >> 1;
                    if (GameEngine.viewX > 0) {
                        Viewport.drawImageRegion(g, cameraArrows, 0, GameEngine.screenHeight - arrowSize >> 1, arrowSize, 0, arrowSize, arrowSize, 0);
                    }

                    if (GameEngine.viewX < TileMap.mapWidth - GameEngine.screenWidth) {
                        Viewport.drawImageRegion(g, cameraArrows, GameEngine.screenWidth - arrowSize, GameEngine.screenHeight - arrowSize >> 1, 0, arrowSize, arrowSize, arrowSize, 0);
                    }

                    if (GameEngine.viewY > 0) {
                        Viewport.drawImageRegion(g, cameraArrows, GameEngine.screenWidth - arrowSize >> 1, 0, 0, 0, arrowSize, arrowSize, 0);
                    }

                    if (GameEngine.viewY < TileMap.mapHeight - GameEngine.screenHeight) {
                        Viewport.drawImageRegion(g, cameraArrows, GameEngine.screenWidth - arrowSize >> 1, GameEngine.screenHeight - arrowSize, arrowSize, arrowSize, arrowSize, arrowSize, 0);
                    }

                    // The free look soft keys are drawn only while the menu is closed, so they do
                    // not show under an open menu.
                    if (!menuOpen) {
                        GameEngine.drawSoftKeys(-1, 1, g);
                    }
                } else if (!menuOpen && GameEngine.gameState == 0) {
                    // In normal play a single glyph from listStyle.cursorGlyph1 is drawn
                    // top-left and cameraIcon bottom-right.
                    byte[] glyph = {GameEngine.listStyle.cursorGlyph1};
                    GameEngine.setTextFont(GameEngine.font, 1);
                    GameEngine.font.paint(g, 1, 1, glyph, 0, 12);
                    Viewport.drawImageRegion(g, cameraIcon, GameEngine.screenWidth - cameraIcon.width - 1, GameEngine.screenHeight - cameraIcon.height - 1, 0, 0, cameraIcon.width, cameraIcon.height, 0);
                }

                // drawCurtain runs the curtain first. Once it sets curtainClosed, the screen is blacked
                // out and the result drawn. State 2 shows the life count, state 3 offers soft keys
                // 2 and 3, and state 5 adds the level select on top.
                if (GameEngine.gameState == 2 || GameEngine.gameState == 3 || GameEngine.gameState == 5) {
                    this.drawCurtain(g);
                    if (GameEngine.curtainClosed) {
                        String message = "";
                        int leftKey = -1;
                        int rightKey = -1;
                        int titleIndex = -1;
                        if (GameEngine.gameState == 2) {
                            // The life count adds one to lives, the same as the "x" count in the
                            // status bar.
                            message = GameEngine.textLines[37] + " " + (PlayerController.lives + 1);
                            titleIndex = 32;
                            leftKey = 5;
                            rightKey = -1;
                        }

                        if (GameEngine.gameState == 3) {
                            message = GameEngine.textLines[35] + ".\n" + GameEngine.textLines[10];
                            titleIndex = 33;
                            leftKey = 2;
                            rightKey = 3;
                        }

                        if (GameEngine.gameState == 5) {
                            message = "";
                            titleIndex = 34;
                            leftKey = 5;
                            rightKey = -1;
                        }

                        if (GameEngine.titleBarImage == null) {
                            (GameEngine.titleBarImage = new SpriteImage()).load(main.TextKeys.PNG_LEVEL_SEL_TITLE);
                        }

                        // Here the title bar sits at y 22 over a full black box. In state 5
                        // drawLevelSelect then paints over it with its own title bar at y 0.
                        int titleBarX = GameEngine.screenWidth - GameEngine.titleBarImage.width >> 1;
                        GameEngine.painter.drawBox(g, 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, -16777216, true);
                        Viewport.drawImageRegion(g, GameEngine.titleBarImage, titleBarX, 22, 0, 0, GameEngine.titleBarImage.width, GameEngine.titleBarImage.height, 0);
                        GameEngine.setTextFontAndColor(GameEngine.font, 0, -16777216);
                        GameEngine.font.paint(g, 0, 22 + (GameEngine.titleBarImage.height - GameEngine.menuFontHeight >> 1), GameEngine.textLines[titleIndex].getBytes(), 0, 32);
                        GameEngine.setTextFontAndColor(GameEngine.font, 1, -1);
                        // The message is drawn from the top-left, at x 2 and y 0.
                        GameEngine.font.paint(g, 2, 0, message.getBytes(), 0, 34);
                        GameEngine.drawSoftKeys(leftKey, rightKey, g);
                        if (GameEngine.gameState == 5) {
                            this.drawLevelSelect(g);
                        }
                    }
                }
            }

            if (GameEngine.gameState == 9) {
                if (popupMode == 0) {
                    // The frame starts half the border above popupRect, for example 1 pixel when
                    // borderThickness is 3. Non-zero modes make it one pixel taller and place
                    // characterBarImage just above it.
                    GameEngine.painter.drawBox(g, 0, popupRect.offsetY - (borderThickness >> 1), GameEngine.screenWidth, popupRect.height + (borderThickness >> 1), -16777216, true);
                    GameEngine.painter.drawBox(g, 0, popupRect.offsetY - (borderThickness >> 1), GameEngine.screenWidth - 1, popupRect.height + (borderThickness >> 1), -8618442, false);
                } else {
                    GameEngine.painter.drawBox(g, 0, popupRect.offsetY - (borderThickness >> 1), GameEngine.screenWidth, popupRect.height + (borderThickness >> 1) + 1, -16777216, true);
                    GameEngine.painter.drawBox(g, 0, popupRect.offsetY - (borderThickness >> 1), GameEngine.screenWidth - 1, popupRect.height + (borderThickness >> 1) + 1, -8618442, false);
                    Viewport.drawImageRegion(g, characterBarImage, 0, popupRect.offsetY - (borderThickness >> 1) - characterBarImage.height, 0, 0, characterBarImage.width, characterBarImage.height, 0);
                }

                popupPanel.paint(g);
                // Soft key 5 always shows while the menu is closed, and 4 is added only while more
                // text remains, matching confirm's scroll-or-close rule.
                if (!menuOpen) {
                    GameEngine.drawSoftKeys(5, -1, g);
                    if (popupPanel.canScrollVertical(2)) {
                        GameEngine.drawSoftKeys(-1, 4, g);
                    }
                }
            }

            // Open menu: a centred box with a 1-pixel white border. Page 0 is filled with the
            // matching region of levelBackground when backgroundsEnabled, other pages with black. The page is
            // then drawn and the frame ends.
            if (menuOpen) {
                if (this.currentPage == 0) {
                    GameEngine.painter.drawBox(g, (GameEngine.screenWidth - this.contentWidth >> 1) - 1, (GameEngine.screenHeight - this.contentHeight >> 1) - 1, this.contentWidth + 2, this.contentHeight + 2, -1, true);
                    if (GameEngine.backgroundsEnabled) {
                        Viewport.drawImageRegion(g, this.levelBackground, GameEngine.screenWidth - this.contentWidth >> 1, GameEngine.screenHeight - this.contentHeight >> 1, 0, 0, this.contentWidth, this.contentHeight, 0);
                    } else {
                        GameEngine.painter.drawBox(g, GameEngine.screenWidth - this.contentWidth >> 1, GameEngine.screenHeight - this.contentHeight >> 1, this.contentWidth, this.contentHeight, -16777216, true);
                    }
                } else {
                    GameEngine.painter.drawBox(g, (GameEngine.screenWidth - this.contentWidth >> 1) - 1, (GameEngine.screenHeight - this.contentHeight >> 1) - 1, this.contentWidth + 2, this.contentHeight + 2, -1, true);
                    GameEngine.painter.drawBox(g, GameEngine.screenWidth - this.contentWidth >> 1, GameEngine.screenHeight - this.contentHeight >> 1, this.contentWidth, this.contentHeight, -16777216, true);
                }

                // The menu paints the current page with -1 as the second page argument; the state
                // 7 path below passes currentPage there instead.
                menu.paint(g, this.currentPage, -1);
                return;
            }
        } else {
            menu.paint(g, this.currentPage, this.currentPage);
        }
    }
}
