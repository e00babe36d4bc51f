/*
 * Plays a per-level cutscene. start reads the cutscene text lines, replaces the static text panel
 * with one covering the screen, loads a sprite animation for levels 0, 3, 6, 8 and 9, then narrows
 * the text area and loads one chosen line into the panel. draw clears the screen, paints the
 * current animation frame unless the intro dialog is up, advances frame by playMode, and paints
 * the dialog, title and panel. onKey scrolls the panel or, once it cannot scroll further, either
 * dismisses the level 0 intro by running start again or leaves the screen. draw and onKey rely on
 * the panel, lines and animation that start sets up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameEngine;
import main.TextKeys;

public final class GameScreen2 extends Screen {
    /**
     * Engine instance that supplies the text lines in start and receives loadingScreenShown and
     * loadingImage when onKey leaves for gameState 0.
     */
    private GameEngine game;

    /**
     * These are static, so all instances share one text panel; release disposes it and sets it to
     * null for everyone.
     */
    private static TextPanel textPanel;
    /**
     * Filled from the panel and edited in loadText; static like textPanel, and rebuilt in every
     * start.
     */
    private static Attributes panelStyle;
    /**
     * Renderer style that loadText fills from the renderer, sets to font slot 1, color -1 and a
     * back color, then applies.
     */
    private static ObjectState textStyle;
    /**
     * Area the text is laid out in; it starts as the full screen, is then replaced by the result
     * of createItemRect, and loadText reads its height as the scroll step.
     */
    private Bounds textRect;
    /**
     * Public and static, so other code can set it; nothing in this class sets it true. While true,
     * start on level 0 loads the dialog and intro line, draw hides the animation, and onKey clears
     * it when the intro is dismissed.
     */
    public static boolean showingText;
    /**
     * Kept across start calls; on level 0 a new one is loaded only while showingText is true.
     */
    private SpriteLayer animation;
    /**
     * Top-left corner and size of the animation on screen, all taken from frame 0 in start.
     */
    private int animX;
    private int animY;
    private int animWidth;
    private int animHeight;
    /**
     * Number of items in the first animation group; frame walks the range 0 to frameCount - 1.
     */
    private int frameCount;
    /**
     * PLAY_ONCE or PLAY_LOOP, chosen per level in start and read by draw.
     */
    private byte playMode;
    /**
     * Index into lines of the text shown in the panel: 1 for the level 0 intro, 2 for level 0
     * after it, and 3, 4, 5 and 6 for levels 3, 6, 8 and 9; draw paints lines[0] as the title.
     */
    private byte lineIndex = 0;
    /**
     * Dialog background, loaded only for the level 0 intro and dropped once the intro is dismissed
     * or release runs.
     */
    private SpriteImage dialog;
    private String[] lines;
    /**
     * Animation frame painted next; start resets it to 0 and draw advances it after each paint, so
     * the first draw shows frame 0.
     */
    private int frame = 0;
    /**
     * Play modes compared with playMode; they are static but not final.
     */
    private static byte PLAY_ONCE = 0;
    private static byte PLAY_LOOP = 1;

    public GameScreen2(GameEngine gameengine) {
        game = gameengine;
    }

    /**
     * Each call rebuilds the state: lines are reread, frame returns to 0 and a new panel and
     * styles replace the static ones, so calling it again, as onKey does for the level 0 intro,
     * lays the cutscene out anew.
     */
    public final void start() {
        // countLines gives the array size before loadTextLines fills it.
        lines = new String[ game.countLines(TextKeys.TXT_TEXT_CUTSCENE) ];
        game.loadTextLines(TextKeys.TXT_TEXT_CUTSCENE, lines);
        frame = 0;
        textRect = new Bounds();
        textRect.offsetX = 0;
        textRect.offsetY = 0;
        textRect.width = GameEngine.screenWidth;
        textRect.height = GameEngine.screenHeight;
        // The previous panel, which another instance may have made, is closed before the static
        // reference is overwritten.
        if (textPanel != null) textPanel.close();
        textPanel = new TextPanel(textRect);
        panelStyle = new Attributes(textPanel);
        textStyle = new ObjectState(textPanel.renderer);
        // The renderer gets the full-screen rect now; a level without a case below keeps it and
        // gets no line loaded.
        GameEngine.setTextBounds(textPanel.renderer, textRect);
        // Only levels 0, 3, 6, 8 and 9 load an animation. Level 0 loads it only while showingText
        // is true, and the later call after the dialog is dismissed reuses that animation.
        switch (GameEngine.levelIndex) {
            case 0:
                if (showingText) {
                    animation = new SpriteLayer(game);
                    animation.loadResource(TextKeys.ANI_CUTSCENE_1, 0);
                    animation.loadImages(Labels.cutsceneSheets[0]);
                }
                break;
                
            case 3:
                animation = new SpriteLayer(game);
                animation.loadResource(TextKeys.ANI_CUTSCENE_2, 0);
                animation.loadImages(Labels.cutsceneSheets[1]);
                break;
                
            case 6:
                animation = new SpriteLayer(game);
                animation.loadResource(TextKeys.ANI_CUTSCENE_3, 0);
                animation.loadImages(Labels.cutsceneSheets[2]);
                break;
                
            case 8:
                animation = new SpriteLayer(game);
                animation.loadResource(TextKeys.ANI_CUTSCENE_4, 0);
                animation.loadImages(Labels.cutsceneSheets[3]);
                break;
                
            case 9:
                animation = new SpriteLayer(game);
                animation.loadResource(TextKeys.ANI_CUTSCENE_5, 0);
                animation.loadImages(Labels.cutsceneSheets[4]);
                break;
        }
        switch (GameEngine.levelIndex) {
            case 0:
                animWidth = animation.getFrameWidth(0);
                animHeight = animation.getFrameHeight( 0 );
                // Subtraction binds tighter than the shift, so this is (screenWidth - animWidth) /
                // 2: with a 240-wide screen and a 100-wide frame, animX is 70.
                animX = GameEngine.screenWidth - animWidth >> 1;
                animY = 20;
                frameCount = animation.frames[0].itemCount;
                textRect.offsetX = 5;
                // The text starts below the animation, 20 + frame height + statsFontHeight from the top,
                // and the next line leaves statsFontHeight free at the bottom.
                textRect.offsetY = animY + animHeight + GameEngine.statsFontHeight;
                textRect.width = GameEngine.screenWidth - 10;
                // Example: screenHeight 320, frame height 100 and statsFontHeight 12 give offsetY
                // 132 and height 320 - 132 - 12 = 176.
                textRect.height = GameEngine.screenHeight - textRect.offsetY - GameEngine.statsFontHeight;
                lineIndex = 2;
                if (showingText) {
                    // The title bar image lives on GameEngine and is loaded only while it is null;
                    // later calls reuse it.
                    if (GameEngine.titleBarImage == null) {
                        GameEngine.titleBarImage = new SpriteImage();
                        GameEngine.titleBarImage.load(TextKeys.PNG_LEVEL_SEL_TITLE);
                    }
                    if (dialog == null) {
                        dialog = new SpriteImage();
                        dialog.load(TextKeys.PNG_MENU);
                    }
                    // With the intro dialog the text instead starts menuFontHeight + statsFontHeight
                    // from the top, and the intro line 1 is shown.
                    textRect.offsetX = 5;
                    textRect.offsetY = GameEngine.menuFontHeight + GameEngine.statsFontHeight;
                    textRect.width = GameEngine.screenWidth - 10;
                    textRect.height = GameEngine.screenHeight - textRect.offsetY - GameEngine.statsFontHeight;
                    lineIndex = 1;
                }
                // The textRect is replaced by the created rect, so it is passed to the renderer
                // again before text is set.
                textRect = GameEngine.createItemRect(textRect.offsetX, textRect.offsetY, textRect.width, textRect.height, 1);
                GameEngine.setTextBounds(textPanel.renderer, textRect);
                GameEngine.setTextFont(textPanel.renderer, 1);
                // getBytes uses the platform default encoding, and the panel receives those bytes.
                loadText(lines[lineIndex].getBytes(), false, 160);
                // Level 0 stops on its last frame.
                playMode = PLAY_ONCE;
                break;
                
            // Levels 3, 6, 8 and 9 repeat the level 0 layout without a dialog and differ only in
            // lineIndex and playMode.
            case 3:
                animWidth = animation.getFrameWidth(0);
                animHeight = animation.getFrameHeight( 0 );
                animX = GameEngine.screenWidth - animWidth >> 1;
                animY = 20;
                frameCount = animation.frames[0].itemCount;
                textRect.offsetX = 5;
                textRect.offsetY = animY + animHeight + GameEngine.statsFontHeight;
                textRect.width = GameEngine.screenWidth - 10;
                textRect.height = GameEngine.screenHeight - textRect.offsetY - GameEngine.statsFontHeight;
                lineIndex = 3;
                textRect = GameEngine.createItemRect(textRect.offsetX, textRect.offsetY, textRect.width, textRect.height, 1);
                GameEngine.setTextBounds(textPanel.renderer, textRect);
                GameEngine.setTextFont(textPanel.renderer, 1);
                loadText(lines[lineIndex].getBytes(), false, 160);
                // Level 3 loops over every frame, restarting at 0.
                playMode = PLAY_LOOP;
                break;
                
            case 6:
                animWidth = animation.getFrameWidth(0);
                animHeight = animation.getFrameHeight( 0 );
                animX = GameEngine.screenWidth - animWidth >> 1;
                animY = 20;
                frameCount = animation.frames[0].itemCount;
                textRect.offsetX = 5;
                textRect.offsetY = animY + animHeight + GameEngine.statsFontHeight;
                textRect.width = GameEngine.screenWidth - 10;
                textRect.height = GameEngine.screenHeight - textRect.offsetY - GameEngine.statsFontHeight;
                lineIndex = 4;
                textRect = GameEngine.createItemRect(textRect.offsetX, textRect.offsetY, textRect.width, textRect.height, 1);
                GameEngine.setTextBounds(textPanel.renderer, textRect);
                GameEngine.setTextFont(textPanel.renderer, 1);
                loadText(lines[lineIndex].getBytes(), false, 160);
                // Level 6 plays once and holds its last frame.
                playMode = PLAY_ONCE;
                break;
                
            case 8:
                animWidth = animation.getFrameWidth(0);
                animHeight = animation.getFrameHeight( 0 );
                animX = GameEngine.screenWidth - animWidth >> 1;
                animY = 20;
                frameCount = animation.frames[0].itemCount;
                textRect.offsetX = 5;
                textRect.offsetY = animY + animHeight + GameEngine.statsFontHeight;
                textRect.width = GameEngine.screenWidth - 10;
                textRect.height = GameEngine.screenHeight - textRect.offsetY - GameEngine.statsFontHeight;
                lineIndex = 5;
                textRect = GameEngine.createItemRect(textRect.offsetX, textRect.offsetY, textRect.width, textRect.height, 1);
                GameEngine.setTextBounds(textPanel.renderer, textRect);
                GameEngine.setTextFont(textPanel.renderer, 1);
                loadText(lines[lineIndex].getBytes(), false, 160);
                // Levels 8 and 9 loop, but draw restarts them near the end rather than at frame 0.
                playMode = PLAY_LOOP;
                break;
                
            case 9:
                animWidth = animation.getFrameWidth(0);
                animHeight = animation.getFrameHeight( 0 );
                animX = GameEngine.screenWidth - animWidth >> 1;
                animY = 20;
                frameCount = animation.frames[0].itemCount;
                textRect.offsetX = 5;
                textRect.offsetY = animY + animHeight + GameEngine.statsFontHeight;
                textRect.width = GameEngine.screenWidth - 10;
                textRect.height = GameEngine.screenHeight - textRect.offsetY - GameEngine.statsFontHeight;
                lineIndex = 6;
                textRect = GameEngine.createItemRect(textRect.offsetX, textRect.offsetY, textRect.width, textRect.height, 1);
                GameEngine.setTextBounds(textPanel.renderer, textRect);
                GameEngine.setTextFont(textPanel.renderer, 1);
                loadText(lines[lineIndex].getBytes(), false, 160);
                playMode = PLAY_LOOP;
                break;
        }
    }

    /**
     * The animation is reset and cleared but kept referenced; the text panel is static, so
     * disposing it here affects every instance.
     */
    private void release() {
        // The dialog image is reset before its reference is dropped.
        if (dialog != null) {
            dialog.reset();
            dialog = null;
        }
        lines = null;
        textRect = null;
        // After this textPanel is null for every instance, so start has to run again before draw
        // or onKey.
        if (textPanel != null) {
            textPanel.close();
            textPanel = null;
        }
        // animation stays assigned after reset and clear; start replaces it only on levels whose
        // case loads a new one.
        if (animation != null) {
            animation.reset();
            animation.clear();
        }
    }

    public final void draw(Graphics graphics) {
        // The whole viewport is filled first so nothing from the previous frame remains.
        GameEngine.painter.fillViewport(graphics, -16777216);
        if (!showingText) {
            // The current frame is painted before it is advanced below.
            animation.paint(graphics, false, 0, frame, animX, animY, 1);
        }
        // PLAY_LOOP loops the animation, PLAY_ONCE stops on the last frame
        if (playMode == PLAY_LOOP) {
            // Example with frameCount 10: frame runs 0 to 9, then on level 3 goes back to 0. It
            // moves one step per draw call, so speed follows the draw rate.
            if (frame < frameCount - 1) {
                frame++;
            } else if (GameEngine.levelIndex == 8) {
                // Levels 8 and 9 loop only their tail. With frameCount 10, level 8 cycles frames 7
                // to 9 and level 9 cycles frames 5 to 9.
                frame = frameCount - 3;
            } else if (GameEngine.levelIndex == 9) {
                frame = frameCount - 5;
            } else {
                frame = 0;
            }
        } else if (frame < frameCount - 1) {
            // With PLAY_ONCE, frame stops at frameCount - 1 and stays there.
            frame++;
        }
        if (showingText) {
            // GameEngine.font is switched to 0 for the title and set back to 1 at the end of this
            // block.
            GameEngine.setTextFont(GameEngine.font, 0);
            // This needs dialog and titleBarImage loaded, which start does only on level 0 while
            // showingText is true.
            Viewport.drawImageRegion(graphics, dialog, GameEngine.screenWidth - dialog.width >> 1, GameEngine.screenHeight - dialog.height >> 1, 0, 0, dialog.width, dialog.height, 0);
            Viewport.drawImageRegion(graphics, GameEngine.titleBarImage, GameEngine.screenWidth - GameEngine.titleBarImage.width >> 1, 0, 0, 0, GameEngine.titleBarImage.width, GameEngine.titleBarImage.height, 0);
            // The title, lines[0], sits at half of titleBarImage height minus menuFontHeight.
            GameEngine.font.paint(graphics, 0, GameEngine.titleBarImage.height - GameEngine.menuFontHeight >> 1, lines[0].getBytes(), 0, 32);
            GameEngine.setTextFont(GameEngine.font, 1);
        }
        // The panel paints over the animation and dialog.
        textPanel.paint(graphics);
        // Soft keys 5 and -1 are drawn on every call; 4 is added while the panel can still scroll
        // in direction 0x2.
        GameEngine.drawSoftKeys(5, -1, graphics);
        if (textPanel.canScrollVertical(0x2)) {
            GameEngine.drawSoftKeys(-1, 4, graphics);
        }
    }

    /**
     * The style is applied before loadFromBytes so the text is laid out with it. It is applied again
     * afterwards because the paint mode can only be chosen once scrolling is known.
     */
    private void loadText(byte[] text, boolean isSelection, int paintMode) {
        // textStyle starts as a copy of the renderer's current style, so only the three fields set
        // next change.
        textPanel.renderer.copyStyleTo(textStyle);
        textStyle.fontSlot = 1;
        textStyle.color = -1;
        textStyle.backColor = -16777216;
        textPanel.renderer.setStyle(textStyle);
        textPanel.copyStyleTo(panelStyle);
        // paintMode starts at 160 here and may become 162 below.
        panelStyle.paintMode = 160;
        panelStyle.attack = -1;
        panelStyle.selectedColor = 0;
        panelStyle.backColor = 0;
        panelStyle.showScrollValue = false;
        panelStyle.rotatingCursor = false;
        // scrollStep is the height of the rect start passed in, for example 176 in the level 0
        // layout.
        panelStyle.scrollStep = textRect.height;
        textPanel.setStyle(panelStyle);
        textPanel.loadFromBytes(text, null);
        // When the loaded text fits and cannot scroll in direction 0x2, paintMode 162 is used
        // instead of 160.
        if (!textPanel.canScrollVertical(0x2)) {
            panelStyle.paintMode = 162;
        }
        // scrollStep is set again before the second setStyle, which applies the updated paintMode.
        panelStyle.scrollStep = textRect.height;
        textPanel.setStyle(panelStyle);
    }

    /**
     * 53 is the MIDP key code for the 5 key, Canvas.KEY_NUM5. Key -7 acts only while the panel can
     * still scroll; -6 and 53 scroll while they can and act once scrolling is done. Other keys are
     * ignored.
     */
    public final void onKey(int key) {
        switch (key) {
            case -7:
                // Unlike -6 and 53, this branch never scrolls and runs the dismiss or leave path
                // only while canScrollVertical(0x2) is true.
                if (textPanel.canScrollVertical(0x2)) {
                    if (showingText) {
                        // Clearing showingText first makes start take the level 0 path with the
                        // animation and lineIndex 2.
                        showingText = false;
                        // scrollStep(0) goes to the old panel, which start then closes and
                        // replaces.
                        textPanel.scrollStep( 0 );
                        if (dialog != null) {
                            dialog.reset();
                            dialog = null;
                        }
                        start();
                        // break leaves the switch, so the leave code below does not run on this
                        // key.
                        break;
                    }
                    if (GameEngine.levelIndex == 9) {
                        // Level 9 is the highest case here: resources are freed and the manager is
                        // asked for screen 2.
                        release();
                        GameScreen3.menuOpen = false;
                        showScreen(2, true);
                        break;
                    }
                    // loadMode and stage are reset and resources released before gameState is set to
                    // 0.
                    GameEngine.loadMode = 0;
                    GameEngine.stage = 0;
                    // The loading image below is created only when loadingImageEnabled is set.
                    game.loadingScreenShown = true;
                    release();
                    if (GameEngine.loadingImageEnabled) {
                        game.loadingImage = new SpriteImage();
                        game.loadingImage.load(TextKeys.PNG_LOADING);
                    }
                    GameEngine.gameState = 0;
                }
                break;

            case -6:
            case 53:
                if (textPanel.canScrollVertical(0x2)){
                    // Each press scrolls by scrollStep, the text area height set in loadText.
                    textPanel.scrollStep( 0x2 );
                } else {
                    // Reached once the text has been scrolled to its end or fits: the same three
                    // outcomes as the -7 branch.
                    if (showingText) {
                        showingText = false;
                        textPanel.scrollStep( 0 );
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
                    GameEngine.loadMode = 0;
                    GameEngine.stage = 0;
                    game.loadingScreenShown = true;
                    release();
                    if (GameEngine.loadingImageEnabled) {
                        game.loadingImage = new SpriteImage();
                        game.loadingImage.load(TextKeys.PNG_LOADING);
                    }
                    GameEngine.gameState = 0;
                }
                break;
        }
    }
}
