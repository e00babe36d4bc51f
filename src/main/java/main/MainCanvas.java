/*
 * Runs a full-screen canvas that first steps through a staged loader and then hands painting and
 * keys to a scene manager. The constructor shows the canvas and queues run on the display's serial
 * queue. run repaints and requeues itself while running is true, so paint is called again and
 * again. While loading, each paint does the step for the current GameEngine.stage, draws a
 * progress bar and advances the stage. From stage 25 a select press in keyPressed clears loading;
 * after that, paint renders the scene manager and the input and visibility callbacks forward to
 * it.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.GameScreen;
import unnamed.GameScreen3;
import unnamed.Options;
import unnamed.SceneManager;
import unnamed.SplashScreen;

public final class MainCanvas extends Canvas implements Runnable {
    /**
     * Obtained in the constructor from the owning MIDlet and used to show this canvas and to queue
     * run.
     */
    private Display display = null;
    /**
     * Set by the constructor, so it refers to the most recently built canvas and is null before
     * one exists.
     */
    public static MainCanvas instance;

    /**
     * Created at loader stage 4. Every read of it comes after a !loading test that short-circuits,
     * so it is not touched before it exists.
     */
    private GameEngine game;
    /**
     * Created at loader stage 4. keyReleased tests it for null, because key releases can arrive
     * before that stage.
     */
    private SceneManager sceneManager;

    /**
     * While true, run keeps requeuing itself; quit clears it to end the repaint chain.
     */
    private boolean running;
    private boolean ready;
    private boolean loaded;
    /**
     * While true, paint draws a text prompt instead of the scene and key presses are not
     * forwarded. A select press clears it and resumes the scene.
     */
    private boolean promptVisible;

    /**
     * Copy of GameEngine.savedLevel taken right after the save data is loaded at stage 10.
     */
    public byte savedLevelAtStart;

    private TemplateMIDlet midlet;
    private SaveData saveManager;

    /**
     * Built at stage 11 and handed to the scene manager with the splash screen at stage 12.
     */
    private Options splashOptions;
    private boolean hidden;
    /**
     * Percentage for the bar: stage * 100 / 25, capped at 100.
     */
    private int loadProgress;
    /**
     * True from construction until the select press that follows loader stage 25.
     */
    private boolean loading;
    /**
     * Set once the stage reaches 25, so that a select press ends loading.
     */
    private boolean waitingForKey;

    private SoundPlayer sound;

    /**
     * The stage is reset to 0 before callSerially, so the first paint starts the loader from the
     * beginning. If SaveData.getInstance throws, saveManager stays null; the later save and load
     * calls sit inside catch blocks, so they then have no effect.
     */
    public MainCanvas(TemplateMIDlet midlet) {
        setFullScreenMode(true);
        sound = new SoundPlayer();
        this.midlet = midlet;
        instance = this;
        display = Display.getDisplay(this.midlet);
        loading = true;
        GameEngine.stage = 0;
        waitingForKey = false;
        display.setCurrent(this);
        running = true;
        display.callSerially(this);
        try {
            saveManager = SaveData.getInstance();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the canvas set by the last constructor call, or null if none has been built.
     */
    public static MainCanvas getInstance()
    {
        return instance;
    }

    /**
     * Every exception is swallowed, so callers cannot tell whether the save succeeded.
     */
    public final void saveProgress() {
        try {
            saveManager.save();
        } catch (Exception ex) {
        }
    }

    /**
     * Zeroes the saved level first and then persists it, so the cleared value is what gets stored.
     */
    public final void reset() {
        GameEngine.savedLevel = 0;
        saveProgress();
    }

    /**
     * Resumes the scene only when no prompt is shown, loading has finished and no level loading
     * screen is shown.
     */
    public final void showNotify() {
        hidden = false;
        if (!promptVisible && !loading && !game.loadingScreenShown) {
            sceneManager.resume();
        }
    }

    /**
     * Because && binds tighter than ||, sound stops either when loading is over and the current
     * scene index is not 0, or whenever splashState is 4, even during loading. Suspending follows
     * the same loading and level-screen checks that showNotify uses before resuming.
     */
    public final void hideNotify() {
        hidden = true;
        if (
                !loading &&
                        sceneManager.getCurrentIndex() != 0 ||
                        (SplashScreen.splashState == 4)) {
            sound.stopAll();
        }
        if (!loading && !game.loadingScreenShown) {
            sceneManager.suspend();
        }
    }

    /**
     * running is cleared first so run stops requeuing, and progress is saved before the MIDlet is
     * destroyed.
     */
    public final void quit() {
        running = false;
        saveProgress();
        TemplateMIDlet.getInstance().destroyApp(false);
    }

    public final void keyPressed(int key) {
        try {
            // While the "Press 5" prompt waits, KEY_NUM5 or -5 ends loading. That press is
            // consumed and not forwarded.
            if (waitingForKey && (key == KEY_NUM5 || key == -5)) {
                loading = false;
                waitingForKey = false;
                return;
            }
            // Only the listed codes are forwarded. -5 is mapped to KEY_NUM5, so the scene sees a single
            // select code. Nothing reaches the scene while loading or while the prompt is shown.
            if (!loading && !promptVisible && (!game.loadingScreenShown || game.loadingDone)) {
                if (key == -6) {
                    sceneManager.keyPressed(-6);
                }
                if (key == -7) {
                    sceneManager.keyPressed(-7);
                }
                if (key == -1) {
                    sceneManager.keyPressed(-1);
                }
                if (key == -2) {
                    sceneManager.keyPressed(-2);
                }
                if (key == -3) {
                    sceneManager.keyPressed(-3);
                }
                if (key == -4) {
                    sceneManager.keyPressed(-4);
                }
                if (key == KEY_NUM0) {
                    sceneManager.keyPressed(KEY_NUM0);
                }
                if (key == KEY_NUM1) {
                    sceneManager.keyPressed(KEY_NUM1);
                }
                if (key == KEY_NUM2) {
                    sceneManager.keyPressed(KEY_NUM2);
                }
                if (key == KEY_NUM3) {
                    sceneManager.keyPressed(KEY_NUM3);
                }
                if (key == KEY_NUM4) {
                    sceneManager.keyPressed(KEY_NUM4);
                }
                if (key == KEY_NUM5 || key == -5) {
                    sceneManager.keyPressed(KEY_NUM5);
                }
                if (key == KEY_NUM6) {
                    sceneManager.keyPressed(KEY_NUM6);
                }
                if (key == KEY_NUM7) {
                    sceneManager.keyPressed(KEY_NUM7);
                }
                if (key == KEY_NUM8) {
                    sceneManager.keyPressed(KEY_NUM8);
                }
                if (key == KEY_NUM9) {
                    sceneManager.keyPressed(KEY_NUM9);
                }
                if (key == KEY_POUND) {
                    sceneManager.keyPressed(KEY_POUND);
                }
                if (key == KEY_STAR) {
                    sceneManager.keyPressed(KEY_STAR);
                }
                if (key == 65536) {
                    sceneManager.keyPressed(65536);
                }
            }
            // Checked after the forwarding block. The press that closes the prompt is therefore
            // not also sent to the scene, because promptVisible was still true at that test.
            if (promptVisible && (key == KEY_NUM5 || key == -5)) {
                promptVisible = false;
                sceneManager.resume();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Releases are forwarded without the loading and prompt checks that keyPressed uses. Releases
     * of KEY_POUND, KEY_STAR and 65536 are not forwarded, nor any release before stage 4 builds the scene manager.
     */
    public final void keyReleased(int key) {
        if (sceneManager == null) {
            return;
        }

        if (key == -6) {
            sceneManager.keyReleased(-6);
        }
        if (key == -7) {
            sceneManager.keyReleased(-7);
        }
        if (key == -1) {
            sceneManager.keyReleased(-1);
        }
        if (key == -2) {
            sceneManager.keyReleased(-2);
        }
        if (key == -3) {
            sceneManager.keyReleased(-3);
        }
        if (key == -4) {
            sceneManager.keyReleased(-4);
        }
        if (key == KEY_NUM0) {
            sceneManager.keyReleased(KEY_NUM0);
        }
        if (key == KEY_NUM1) {
            sceneManager.keyReleased(KEY_NUM1);
        }
        if (key == KEY_NUM2) {
            sceneManager.keyReleased(KEY_NUM2);
        }
        if (key == KEY_NUM3) {
            sceneManager.keyReleased(KEY_NUM3);
        }
        if (key == KEY_NUM4) {
            sceneManager.keyReleased(KEY_NUM4);
        }
        // -5 maps to KEY_NUM5 here as in keyPressed, so the scene sees matching press and release
        // codes.
        if (key == KEY_NUM5 || key == -5) {
            sceneManager.keyReleased(KEY_NUM5);
        }
        if (key == KEY_NUM6) {
            sceneManager.keyReleased(KEY_NUM6);
        }
        if (key == KEY_NUM7) {
            sceneManager.keyReleased(KEY_NUM7);
        }
        if (key == KEY_NUM8) {
            sceneManager.keyReleased(KEY_NUM8);
        }
        if (key == KEY_NUM9) {
            sceneManager.keyReleased(KEY_NUM9);
        }
    }

    /**
     * Display.callSerially runs this again after pending repaints are serviced, which paces one
     * paint per cycle. Once running is false the chain ends.
     */
    public final void run() {
        if (running) {
            repaint();
            display.callSerially(this);
        }
    }

    public final void paint(javax.microedition.lcdui.Graphics graphics) {
        try {
            // Each paint performs at most one loader stage and then advances it. Stage 4 must run
            // first because later stages use game and sceneManager.
            if (loading) {
                // Screen size is refreshed on every loader frame. GameEngine.screenWidth and
                // screenHeight feed the bar layout below.
                GameEngine.screenWidth = (short) getWidth();
                GameEngine.screenHeight = (short) this.getHeight();
                if (GameEngine.stage == 4) {
                    this.loaded = false;
                    this.promptVisible = false;
                    this.game = new GameEngine();
                    this.sceneManager = new SceneManager();
                }
                // updateStage is called once for each of stages 5 to 9, five calls in total.
                if (GameEngine.stage >= 5 && GameEngine.stage <= 9) {
                    this.game.updateStage();
                }
                // Save data is loaded before savedLevel is copied, so savedLevelAtStart holds the
                // stored value. A load failure is swallowed and the copy takes whatever value
                // GameEngine already held.
                if (GameEngine.stage == 10) {
                    try {
                        this.saveManager.load();
                    } catch (Exception ex) {
                    }
                    this.savedLevelAtStart = GameEngine.savedLevel;
                    this.midlet.getAppProperty("MIDlet-Version");
                }
                if (GameEngine.stage == 11) {
                    this.splashOptions = new Options();
                    this.splashOptions.repeatTimer = true;
                    this.splashOptions.releaseOnLeave = true;
                    this.splashOptions.timeout = 70L;
                }
                if (GameEngine.stage == 12) {
                    this.sceneManager.attach(3, this.game);
                    this.sceneManager.setSlot(0, new SplashScreen(), this.splashOptions);

                }
                if (GameEngine.stage == 13) {
                    this.splashOptions.repeatTimer = true;
                    this.splashOptions.releaseOnLeave = true;
                    this.splashOptions.timeout = 70L;
                }
                if (GameEngine.stage == 15) {
                    this.sceneManager.setSlot(2, new GameScreen(), null);
                    this.sceneManager.setSlot(1, new GameScreen3(), null);
                }
                if (GameEngine.stage == 16) {
                    this.sound.loadSound((byte) 0, "/menuTheme.mid");
                }
                if (GameEngine.stage == 17) {
                    // Last real loader step. Stages without a branch (0 to 3, 14 and 18 to 24)
                    // only redraw the bar.
                    this.sceneManager.jumpTo(0, true);
                    this.ready = false;
                    this.running = true;
                }
                // The screen is cleared to black on every loader frame before the bar is drawn.
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                // The stage goes on counting while the prompt waits, but stops at 100.
                if (GameEngine.stage < 100) {
                    GameEngine.stage++;
                }
                // The stage is advanced before this, so the first frame shows stage 1, giving 4;
                // stage 10 gives 40 and stage 25 gives 100.
                loadProgress = GameEngine.stage * 100 / 25;
                if (loadProgress >= 100) {
                    loadProgress = 100;
                }
                graphics.setColor(16777215);
                // On a 240x320 screen: barWidth 204, barHeight 8, barY 294, barX 18. The fill is
                // loadProgress*2, so at most 200 px, which fits inside the 202 px inner box.
                int barWidth = GameEngine.screenWidth / 100 * 100 + 4;
                int barHeight = GameEngine.screenHeight / 100 + 5;
                int barY = GameEngine.screenHeight - barHeight * 2 - 10;
                int barX = GameEngine.screenWidth - barWidth >> 1;
                graphics.setColor(9602138);
                graphics.fillRect(barX, barY, barWidth, barHeight);
                graphics.setColor(13056);
                graphics.fillRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2);
                graphics.setColor(13369344);
                graphics.fillRect(barX + 2, barY + 2, loadProgress * (barWidth / 100), barHeight - 4);
                // From stage 25 the prompt is drawn on every loader frame until a select press
                // clears loading.
                if (GameEngine.stage >= 25) {
                    waitingForKey = true;
                    graphics.setColor(-1);
                    // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the text is centred
                    // horizontally with its bottom 10 px above the bar.
                    graphics.drawString("Press 5", GameEngine.screenWidth >> 1, barY - 10, 33);
                }
            }
            // The prompt replaces the scene: the return skips the scene render below.
            if (promptVisible) {
                GameEngine.painter.fillViewport(graphics, -16777216);
                GameEngine.setTextFontAndColor(GameEngine.font, 0, -1);
                // The y value is (screenHeight - menuFontHeight) >> 1, because subtraction binds
                // before the shift; with 320 and a font height of 20 it is 150.
                GameEngine.font.paint(graphics, 0, GameEngine.screenHeight - GameEngine.menuFontHeight >> 1, GameEngine.textLines[13].getBytes(), 0, 32);
                return;
            }
            // The scene renders only after loading has ended.
            if (running && !loading) {
                sceneManager.render(graphics);
            }
        } catch (Exception ex) {
        }
    }

    public final void playSound(byte index) {
        // Sound plays only while GameEngine.soundOn is set. Otherwise the request is dropped.
        if(GameEngine.soundOn)
            sound.playSound(index);
    }

    public final void stopSound() {
        sound.stopAll();
    }
}
