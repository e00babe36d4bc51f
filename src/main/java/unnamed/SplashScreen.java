package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import main.GameEngine;
import main.MainCanvas;
import main.TextKeys;

/**
 * Handles the splash screen sequence, including logos, a prompt, a menu and the title screen.
 * Extends {@link Screen} to leverage input and rendering callbacks.
 */
public final class SplashScreen extends Screen {
    private GameEngine game;

    private SpriteImage logo;
    private SpriteImage copyrightImage;
    private SpriteImage handImage;

    private long elapsed;
    /**
     * Each of the two logos stays up for this many counted milliseconds.
     */
    private int logoDurationMs = 3500;

    /**
     * Static, so it is shared across instances. The constructor resets it to 0, restarting at the
     * first logo.
     */
    public static byte splashState;

    private int textY;
    private byte selectedIndex;
    private short itemCount;

    public SplashScreen() {
        // Initialize drawing state
        GameEngine.redrawPending = false;
        logo = null;

        elapsed = 0;
        game = (GameEngine) Screen.shared;
        splashState = 0;
        // The first half of languageLines holds menu labels and the second half their descriptions.
        // Six entries give three items. With an odd length, the last entry is never read.
        itemCount = (short) (GameEngine.languageLines.length >> 1);
    }

    /**
     * Called when this screen gains or loses focus.
     * If focus is lost, release logo image if loaded.
     */
    public final void setFocus(boolean focused) {
        // Clearing logo matters: setVisible only loads an image into an empty slot, so the next
        // state's logo loads only after this release.
        if (!focused && logo != null) {
            logo.reset();
            logo = null;
        }
    }

    /**
     * Called when this screen becomes visible or hidden.
     * Loads relevant image sprites if needed for the current splash state.
     */
    public final void setVisible(boolean visible) {
        // Restarting the clock keeps image loading time out of the first frame delta.
        GameEngine.clock.reset();
        if (!visible) {
            // Images load only when the argument is false. State 2 loads nothing.
            switch (splashState) {
                case 0: // Splash logo 1
                    if (logo == null) {
                        logo = new SpriteImage();
                        logo.load("/jumpLogo.png");
                    }
                    break;

                case 1: // Splash logo 2
                    if (logo == null) {
                        logo = new SpriteImage();
                        logo.load("/CNLogo.png");
                    }
                    break;

                case 3: // Prompt, no image
                    // Every path into state 3 calls setFocus(false) first, so the logo is already
                    // released.
                    logo = null;
                    break;

                case 4: // Title screen images
                    if (logo == null) {
                        logo = new SpriteImage();
                        boolean result = logo.load("/splash.png");
                        System.out.println("splash returns " + result);
                    }
                    if (copyrightImage == null) {
                        copyrightImage = new SpriteImage();
                        copyrightImage.load(TextKeys.PNG_COPYRIGHT);
                    }
                    if (handImage == null) {
                        handImage = new SpriteImage();
                        handImage.load(TextKeys.PNG_SPLASH_HAND);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Releases logo resource if loaded.
     */
    public final void update() {
        if (logo != null) {
            logo.reset();
            logo = null;
        }
    }

    /**
     * Handles key events depending on current splash state.
     */
    protected final void onKey(int key) {
        switch (splashState) {
            case 2: // Menu
                switch (key) {
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Leaving the menu returns to the first logo state.
                        splashState = 0;
                        setVisible(false);
                        break;

                    case -1:
                    case Canvas.KEY_NUM2:
                        // Selection wraps at both ends. With three items, moving up from 0 gives 2
                        // and moving down from 2 gives 0.
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = (byte) (itemCount - 1);
                        }
                        break;

                    case -2:
                    case Canvas.KEY_NUM8:
                        selectedIndex++;
                        if (selectedIndex > itemCount - 1) {
                            selectedIndex = 0;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 3:
                switch (key) {
                    case -6:
                        // Both soft-key answers release the logo, switch to state 4 and load the
                        // title images. They differ only in soundTextId and soundOn.
                        game.soundTextId = 24;
                        GameEngine.soundOn = true;
                        MainCanvas.instance.playSound((byte) 0);
                        setFocus(false);
                        splashState = 4;
                        setVisible(false);
                        break;

                    case -7:
                        game.soundTextId = 25;
                        GameEngine.soundOn = false;
                        setFocus(false);
                        splashState = 4;
                        setVisible(false);
                        break;

                    default:
                        break;
                }
                break;

            case 4:
                switch (key) {
                    case Canvas.KEY_NUM5:
                        GameEngine.frameCount = 0;
                        GameEngine.menuSelection = 0;
                        setFocus(false);
                        copyrightImage.reset();
                        handImage.reset();
                        GameEngine.languageLines = null;

                        // Reset so the sequence restarts at the first logo the next time this
                        // screen is shown.
                        splashState = 0;
                        showScreen(2, true);
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Renders the appropriate splash screen layer based on {@code splashState}.
     */
    public final void onPaint(Graphics graphics) {
        int offsetX = 0;
        int offsetY = 0;

        if (logo != null) {
            // Centres the logo. A 120-pixel logo on a 176-pixel screen gives offset 28. The offset
            // is negative when the image is larger than the screen.
            offsetX = (GameEngine.screenWidth - logo.width) >> 1;
            offsetY = (GameEngine.screenHeight - logo.height) >> 1;
        }

        GameEngine.painter.fillViewport(graphics, 0xFF000000); // Black background

        switch (splashState) {
            case 0: // First splash logo
                // States 0, 1 and 4 draw logo without a null check, so setVisible(false) must have
                // run for the current state first.
                Viewport.drawImageRegion(graphics, logo, offsetX, offsetY, 0, 0, logo.width, logo.height, 0);
                GameEngine.clock.tick();
                // Frame deltas above one second are not counted
                if (GameEngine.clock.getDeltaMs() <= 1000) {
                    elapsed += GameEngine.clock.getDeltaMs();
                }
                if (elapsed >= logoDurationMs) {
                    elapsed = 0;
                    splashState = 1;
                    setFocus(false);
                    setVisible(false);
                }
                break;

            case 1: // Second splash logo
                Viewport.drawImageRegion(graphics, logo, offsetX, offsetY, 0, 0, logo.width, logo.height, 0);
                GameEngine.clock.tick();
                // Unlike state 0, every delta counts here, so a single long stall can end this
                // logo at once.
                elapsed += GameEngine.clock.getDeltaMs();
                if (elapsed >= logoDurationMs) {
                    elapsed = 0;
                    setFocus(false);
                    splashState = 3;
                    setVisible(false);
                }
                break;

            case 2: // Menu
                int adjustedFontSize = GameEngine.menuFontHeight;
                // Rounds up to even, for example 15 becomes 16, giving padding 4. Row spacing
                // still uses the unrounded height.
                if ((adjustedFontSize % 2) != 0) adjustedFontSize++;
                int padding = adjustedFontSize >> 2;

                // Centres the item block vertically. Screen height 208, menuFontHeight 15,
                // padding 4 and three items give 104 - (57 >> 1) = 76.
                textY = (GameEngine.screenHeight >> 1) -
                        (((padding + GameEngine.menuFontHeight) * itemCount) >> 1);

                for (byte i = 0; i < itemCount; i++) {
                    if (i == selectedIndex) {
                        GameEngine.setTextFontAndColor(GameEngine.font, 0, 0xFFFF0000);
                    } else {
                        GameEngine.setTextFontAndColor(GameEngine.font, 0, 0xFFFFFFFF);
                    }
                    GameEngine.font.paint(graphics, 0, textY, GameEngine.languageLines[i].getBytes(), 0, 32);
                    textY += GameEngine.menuFontHeight + padding;
                }

                GameEngine.setTextFontAndColor(GameEngine.font, 1, 0xFFFFFFFF);
                // Description for the selected item, taken from the second half of languageLines.
                GameEngine.font.paint(graphics, 2, 0, GameEngine.languageLines[selectedIndex + itemCount].getBytes(), 0, 12);
                break;

            case 3: // Prompt answered with the soft keys
                GameEngine.setTextFontAndColor(GameEngine.font, 0, 0xFFFFFFFF);
                GameEngine.font.paint(graphics, 0, 0, GameEngine.textLines[7].getBytes(), 0, 34);
                GameEngine.drawSoftKeys(2, 3, graphics);
                break;

            case 4: // Title screen with blinking text
                // A blink cycle counts down from 600 ms. The text below is drawn only while fewer
                // than 200 ms remain. The first frame after entry also shows it, since elapsed
                // starts at 0.
                if (elapsed < 0) {
                    elapsed = 600;
                }
                GameEngine.clock.tick();
                elapsed -= GameEngine.clock.getDeltaMs();

                GameEngine.painter.fillViewport(graphics, 0xFF080809); // Title background color

                GameEngine.setTextFontAndColor(GameEngine.font, 1, 0xFFFFFFFF);

                Viewport.drawImageRegion(graphics, logo, offsetX, 0, 0, 0, logo.width, logo.height, 0);

                // The title image is drawn only when the screen is at least as tall as it is wide.
                if (GameEngine.screenHeight >= GameEngine.screenWidth) {
                    Viewport.drawImageRegion(graphics, handImage,
                            (GameEngine.screenWidth - handImage.width) >> 1,
                            GameEngine.screenHeight - handImage.height,
                            0, 0, handImage.width, handImage.height, 0);
                }

                // Screens 132 pixels wide or narrower pin copyrightImage one pixel from the left
                // instead of centring it.
                if (GameEngine.screenWidth <= 132) {
                    Viewport.drawImageRegion(graphics, copyrightImage, 1,
                            GameEngine.screenHeight - copyrightImage.height,
                            0, 0, copyrightImage.width, copyrightImage.height, 0);
                } else {
                    Viewport.drawImageRegion(graphics, copyrightImage,
                            (GameEngine.screenWidth - copyrightImage.width) >> 1,
                            GameEngine.screenHeight - copyrightImage.height,
                            0, 0, copyrightImage.width, copyrightImage.height, 0);
                }

                if (elapsed < 200) {
                    // Offsets grow with screen size. A 176x208 screen gives -2 and -1.
                    GameEngine.font.paint(graphics, -1 - (GameEngine.screenWidth / 100), 1 - (GameEngine.screenHeight / 100),
                            GameEngine.textLines[13].getBytes(), 0, 20);
                }
                break;

            default:
                break;
        }
    }
}
