package main;

import javax.microedition.lcdui.Display;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless mode, as the phone does, and
 * lets the tests press keys on the emulator's event thread while its own frame loop paints.
 */
public abstract class GameHarness {
    public interface Condition {
        boolean holds();
    }

    protected static MainCanvas canvas;

    protected static synchronized void boot() {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "main.TemplateMIDlet"});
            canvas = MainCanvas.getInstance();
        }
    }

    /** Reads a field, private ones included, of an object or, with a Class, a static one. */
    public static Object get(Object owner, String name) {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The slot shown by the scene manager: 0 splash, 1 level, 2 main menu. */
    protected static int currentSlot() {
        return ((unnamed.SceneManager) get(canvas, "sceneManager")).getCurrentIndex();
    }

    /** Boots and presses 5 at "Press 5". */
    protected static void pastLoading() {
        boot();
        await("Press 5", 30, new Condition() {
            public boolean holds() {
                return Boolean.TRUE.equals(get(canvas, "waitingForKey"));
            }
        });
        press(53);
    }

    /** From boot through the logos, the sound prompt (answered with the given soft key) and the title. */
    protected static void toMainMenu(int soundKey) {
        pastLoading();
        await("the sound prompt", 20, new Condition() {
            public boolean holds() {
                return unnamed.SplashScreen.splashState == 3;
            }
        });
        press(soundKey);
        press(53);
        await("the main menu", 10, new Condition() {
            public boolean holds() {
                return currentSlot() == 2;
            }
        });
        frames(3);
    }

    /** Polls until the condition holds; fails after the given seconds. */
    protected static void await(String what, int seconds, Condition c) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the frame loop paint for a while. */
    protected static void frames(int n) {
        sleep(n * 80L);
    }

    private static void onEventThread(final Runnable r) {
        final boolean[] done = new boolean[1];
        Display.getDisplay(TemplateMIDlet.getInstance()).callSerially(new Runnable() {
            public void run() {
                r.run();
                done[0] = true;
            }
        });
        await("the event thread", 10, new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    /** Presses and releases a key with its MIDP code, then lets a few frames run. */
    protected static void press(final int key) {
        hold(key);
        release(key);
        frames(3);
    }

    protected static void hold(final int key) {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(key);
            }
        });
        frames(1);
    }

    protected static void release(final int key) {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyReleased(key);
            }
        });
    }
}
