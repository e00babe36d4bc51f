package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameEngine;
import main.TextKeys;

/**
 * Text screen whose animation, text line and looping mode are chosen by GameEngine.levelIndex,
 * with an optional intro dialog on level 0.
 */
public final class GameScreen2 extends Screen {
    private GameEngine game;

    /**
     * These are static, so all instances share one renderer; release disposes it and sets it to
     * null for everyone.
     */
    private static TextPanel renderer;
    private static Attributes textSprite;
    private static ObjectState textStyle;
    private Bounds viewport;
    public static boolean showingText;
    private SpriteLayer menu;
    private int menuX;
    private int menuY;
    private int menuWidth;
    private int textWidth;
    private int frameTotal;
    private byte phase;
    private byte lineIndex = 0;
    private SpriteImage dialog;
    private String[] lines;
    private int frame = 0;
    private static byte PHASE_IDLE = 0;
    private static byte PHASE_ACTIVE = 1;

    public GameScreen2(GameEngine gameengine) {
        game = gameengine;
    }

    public final void start() {
        // The array is sized by countLines before loadTextLines fills it. Indices 0 to 6 are read
        // later, so the text must hold at least seven lines.
        lines = new String[ game.countLines(TextKeys.TXT_TEXT_CUTSCENE) ];
        game.loadTextLines(TextKeys.TXT_TEXT_CUTSCENE, lines);
        frame = 0;
        viewport = new Bounds();
        viewport.offsetX = 0;
        viewport.offsetY = 0;
        viewport.width = GameEngine.screenWidth;
        viewport.height = GameEngine.screenHeight;
        if (renderer != null) renderer.close();
        renderer = new TextPanel(viewport);
        textSprite = new Attributes(renderer);
        textStyle = new ObjectState(renderer.renderer);
        GameEngine.setTextBounds(renderer.renderer, viewport);
        // Only levels 0, 3, 6, 8 and 9 load a menu. Level 0 loads it only while showingText is
        // true, and the later call after the dialog is dismissed reuses that menu.
        switch (GameEngine.levelIndex) {
            case 0:
                if (showingText) {
                    menu = new SpriteLayer(game);
                    menu.loadResource(TextKeys.ANI_CUTSCENE_1, 0);
                    menu.loadImages(Labels.commandLabels[0]);
                }
                break;
                
            case 3:
                menu = new SpriteLayer(game);
                menu.loadResource(TextKeys.ANI_CUTSCENE_2, 0);
                menu.loadImages(Labels.commandLabels[1]);
                break;
                
            case 6:
                menu = new SpriteLayer(game);
                menu.loadResource(TextKeys.ANI_CUTSCENE_3, 0);
                menu.loadImages(Labels.commandLabels[2]);
                break;
                
            case 8:
                menu = new SpriteLayer(game);
                menu.loadResource(TextKeys.ANI_CUTSCENE_4, 0);
                menu.loadImages(Labels.commandLabels[3]);
                break;
                
            case 9:
                menu = new SpriteLayer(game);
                menu.loadResource(TextKeys.ANI_CUTSCENE_5, 0);
                menu.loadImages(Labels.commandLabels[4]);
                break;
        }
        switch (GameEngine.levelIndex) {
            case 0:
                menuWidth = menu.getFrameWidth(0);
                textWidth = menu.getFrameHeight( 0 );
                // The subtraction binds before the shift, so this centres the frame: screen 240
                // and frame 100 give 70.
                menuX = GameEngine.screenWidth - menuWidth >> 1;
                menuY = 20;
                frameTotal = menu.frames[0].itemCount;
                viewport.offsetX = 5;
                // The text starts below the animation, 20 + frame height + menuIndex from the top,
                // and the next line leaves menuIndex free at the bottom.
                viewport.offsetY = menuY + textWidth + GameEngine.menuIndex;
                viewport.width = GameEngine.screenWidth - 10;
                viewport.height = GameEngine.screenHeight - viewport.offsetY - GameEngine.menuIndex;
                lineIndex = 2;
                if (showingText) {
                    if (GameEngine.spriteSheet == null) {
                        GameEngine.spriteSheet = new SpriteImage();
                        GameEngine.spriteSheet.load(TextKeys.PNG_LEVEL_SEL_TITLE);
                    }
                    if (dialog == null) {
                        dialog = new SpriteImage();
                        dialog.load(TextKeys.PNG_MENU);
                    }
                    // With the intro dialog the text instead starts just below the soft-key
                    // height, and the intro line 1 is shown.
                    viewport.offsetX = 5;
                    viewport.offsetY = GameEngine.softKeyHeight + GameEngine.menuIndex;
                    viewport.width = GameEngine.screenWidth - 10;
                    viewport.height = GameEngine.screenHeight - viewport.offsetY - GameEngine.menuIndex;
                    lineIndex = 1;
                }
                // The viewport is replaced by the created rect, so it is passed to the renderer
                // again before text is set.
                viewport = GameEngine.createItemRect(viewport.offsetX, viewport.offsetY, viewport.width, viewport.height, 1);
                GameEngine.setTextBounds(renderer.renderer, viewport);
                GameEngine.setTextGroup(renderer.renderer, 1);
                drawText(lines[lineIndex].getBytes(), false, 160);
                // Level 0 and 6 animations stop on their last frame; the other levels loop (see
                // draw).
                phase = PHASE_IDLE;
                break;
                
            case 3:
                menuWidth = menu.getFrameWidth(0);
                textWidth = menu.getFrameHeight( 0 );
                menuX = GameEngine.screenWidth - menuWidth >> 1;
                menuY = 20;
                frameTotal = menu.frames[0].itemCount;
                viewport.offsetX = 5;
                viewport.offsetY = menuY + textWidth + GameEngine.menuIndex;
                viewport.width = GameEngine.screenWidth - 10;
                viewport.height = GameEngine.screenHeight - viewport.offsetY - GameEngine.menuIndex;
                lineIndex = 3;
                viewport = GameEngine.createItemRect(viewport.offsetX, viewport.offsetY, viewport.width, viewport.height, 1);
                GameEngine.setTextBounds(renderer.renderer, viewport);
                GameEngine.setTextGroup(renderer.renderer, 1);
                drawText(lines[lineIndex].getBytes(), false, 160);
                phase = PHASE_ACTIVE;
                break;
                
            case 6:
                menuWidth = menu.getFrameWidth(0);
                textWidth = menu.getFrameHeight( 0 );
                menuX = GameEngine.screenWidth - menuWidth >> 1;
                menuY = 20;
                frameTotal = menu.frames[0].itemCount;
                viewport.offsetX = 5;
                viewport.offsetY = menuY + textWidth + GameEngine.menuIndex;
                viewport.width = GameEngine.screenWidth - 10;
                viewport.height = GameEngine.screenHeight - viewport.offsetY - GameEngine.menuIndex;
                lineIndex = 4;
                viewport = GameEngine.createItemRect(viewport.offsetX, viewport.offsetY, viewport.width, viewport.height, 1);
                GameEngine.setTextBounds(renderer.renderer, viewport);
                GameEngine.setTextGroup(renderer.renderer, 1);
                drawText(lines[lineIndex].getBytes(), false, 160);
                phase = PHASE_IDLE;
                break;
                
            case 8:
                menuWidth = menu.getFrameWidth(0);
                textWidth = menu.getFrameHeight( 0 );
                menuX = GameEngine.screenWidth - menuWidth >> 1;
                menuY = 20;
                frameTotal = menu.frames[0].itemCount;
                viewport.offsetX = 5;
                viewport.offsetY = menuY + textWidth + GameEngine.menuIndex;
                viewport.width = GameEngine.screenWidth - 10;
                viewport.height = GameEngine.screenHeight - viewport.offsetY - GameEngine.menuIndex;
                lineIndex = 5;
                viewport = GameEngine.createItemRect(viewport.offsetX, viewport.offsetY, viewport.width, viewport.height, 1);
                GameEngine.setTextBounds(renderer.renderer, viewport);
                GameEngine.setTextGroup(renderer.renderer, 1);
                drawText(lines[lineIndex].getBytes(), false, 160);
                phase = PHASE_ACTIVE;
                break;
                
            case 9:
                menuWidth = menu.getFrameWidth(0);
                textWidth = menu.getFrameHeight( 0 );
                menuX = GameEngine.screenWidth - menuWidth >> 1;
                menuY = 20;
                frameTotal = menu.frames[0].itemCount;
                viewport.offsetX = 5;
                viewport.offsetY = menuY + textWidth + GameEngine.menuIndex;
                viewport.width = GameEngine.screenWidth - 10;
                viewport.height = GameEngine.screenHeight - viewport.offsetY - GameEngine.menuIndex;
                lineIndex = 6;
                viewport = GameEngine.createItemRect(viewport.offsetX, viewport.offsetY, viewport.width, viewport.height, 1);
                GameEngine.setTextBounds(renderer.renderer, viewport);
                GameEngine.setTextGroup(renderer.renderer, 1);
                drawText(lines[lineIndex].getBytes(), false, 160);
                phase = PHASE_ACTIVE;
                break;
        }
    }

    /**
     * The menu is reset and cleared but kept referenced; the renderer is static, so disposing it
     * here affects every instance.
     */
    private void release() {
        if (dialog != null) {
            dialog.reset();
            dialog = null;
        }
        lines = null;
        viewport = null;
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (menu != null) {
            menu.reset();
            menu.clear();
        }
    }

    public final void draw(Graphics graphics) {
        // -16777216 is 0xFF000000, opaque black in ARGB.
        GameEngine.painter.fillViewport(graphics, -16777216);
        if (!showingText) {
            // While the intro dialog shows, the animation is not painted, but frame still advances
            // below.
            menu.paint(graphics, false, 0, frame, menuX, menuY, 1);
        }
        // the active phase loops the animation, the idle phase stops on the last frame
        if (phase == PHASE_ACTIVE) {
            if (frame < frameTotal - 1) {
                frame++;
            } else if (GameEngine.levelIndex == 8) {
                // Levels 8 and 9 loop only their tail. With frameTotal 10, level 8 cycles frames 7
                // to 9 and level 9 cycles frames 5 to 9.
                frame = frameTotal - 3;
            } else if (GameEngine.levelIndex == 9) {
                frame = frameTotal - 5;
            } else {
                frame = 0;
            }
        } else if (frame < frameTotal - 1) {
            frame++;
        }
        if (showingText) {
            // The title uses text group 0, then group 1 is restored for the body text.
            GameEngine.setTextGroup(GameEngine.font, 0);
            // This needs dialog and spriteSheet loaded, which start does only on level 0 while
            // showingText is true.
            Viewport.drawImageRegion(graphics, dialog, GameEngine.screenWidth - dialog.width >> 1, GameEngine.screenHeight - dialog.height >> 1, 0, 0, dialog.width, dialog.height, 0);
            Viewport.drawImageRegion(graphics, GameEngine.spriteSheet, GameEngine.screenWidth - GameEngine.spriteSheet.width >> 1, 0, 0, 0, GameEngine.spriteSheet.width, GameEngine.spriteSheet.height, 0);
            // The title, lines[0], sits at half of spriteSheet height minus softKeyHeight.
            GameEngine.font.paint(graphics, 0, GameEngine.spriteSheet.height - GameEngine.softKeyHeight >> 1, lines[0].getBytes(), 0, 32);
            GameEngine.setTextGroup(GameEngine.font, 1);
        }
        renderer.paint(graphics);
        GameEngine.drawSoftKeys(5, -1, graphics);
        // The second soft key appears only while more text can scroll.
        if (renderer.canScrollVertical(0x2)) {
            GameEngine.drawSoftKeys(-1, 4, graphics);
        }
    }

    /**
     * The style is applied before setText so the text is laid out with it. It is applied again
     * afterwards because the paint mode can only be chosen once scrolling is known.
     */
    private void drawText(byte[] bytes, boolean flag, int i) {
        renderer.renderer.copyStyleTo(textStyle);
        textStyle.fontSlot = 1;
        textStyle.color = -1;
        // Opaque black, the same value used to clear the screen.
        textStyle.backColor = -16777216;
        renderer.renderer.setStyle(textStyle);
        renderer.copyStyleTo(textSprite);
        textSprite.paintMode = 160;
        textSprite.attack = -1;
        textSprite.selectedColor = 0;
        textSprite.backColor = 0;
        textSprite.showScrollValue = false;
        textSprite.rotatingCursor = false;
        textSprite.scrollStep = viewport.height;
        renderer.setStyle(textSprite);
        renderer.loadFromBytes(bytes, null);
        if (!renderer.canScrollVertical(0x2)) {
            // Text that fits without scrolling gets 162 instead of 160.
            textSprite.paintMode = 162;
        }
        textSprite.scrollStep = viewport.height;
        renderer.setStyle(textSprite);
    }

    public final void onKey(int i) {
        switch (i) {
            case -7:
                // This key acts only while the text can still scroll; otherwise it is ignored.
                if (renderer.canScrollVertical(0x2)) {
                    if (showingText) {
                        // The flag is cleared before start so start lays out level 0 without the
                        // intro dialog and uses body line 2.
                        showingText = false;
                        renderer.scrollStep( 0 );
                        if (dialog != null) {
                            dialog.reset();
                            dialog = null;
                        }
                        start();
                        break;
                    }
                    // Level 9 hands over to screen 2 instead of resetting the game state.
                    if (GameEngine.levelIndex == 9) {
                        release();
                        GameScreen3.menuOpen = false;
                        showScreen(2, true);
                        break;
                    }
                    // Bonus and stage are reset and resources released before nextState is set to
                    // 0.
                    GameEngine.bonusPoints = 0;
                    GameEngine.stage = 0;
                    game.hasFocus = true;
                    release();
                    if (GameEngine.splashShown) {
                        game.splashImage = new SpriteImage();
                        game.splashImage.load(TextKeys.PNG_LOADING);
                    }
                    GameEngine.nextState = 0;
                }
                break;

            case -6:
            case 53:
                // Scrolls while possible; once the end is reached the key advances exactly like
                // the other key above.
                if (renderer.canScrollVertical(0x2)){
                    renderer.scrollStep( 0x2 );
                } else {
                    if (showingText) {
                        showingText = false;
                        renderer.scrollStep( 0 );
                        if (dialog != null) {
                            dialog.reset();
                            dialog = null;
                        }
                        start();
                        break;
                    }
                    if (GameEngine.levelIndex == 9) {
                        release();
                        GameScreen3.menuOpen = false;
                        showScreen(2, true);
                        break;
                    }
                    GameEngine.bonusPoints = 0;
                    GameEngine.stage = 0;
                    game.hasFocus = true;
                    release();
                    if (GameEngine.splashShown) {
                        game.splashImage = new SpriteImage();
                        game.splashImage.load(TextKeys.PNG_LOADING);
                    }
                    GameEngine.nextState = 0;
                }
                break;
        }
    }
}
