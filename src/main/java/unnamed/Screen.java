/*
 * Base for screens: every hook is empty for subclasses to override, each instance gets its own
 * default Options, and the static showScreen passes a screen index to the manager shared by all
 * screens, as GameScreen2 does to reach screen 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen{
    protected Options options;
    static SceneManager manager;
    public static Object shared;

    boolean active = true;
    int keyState = 0;

    public Screen() {
        options = new Options();
    }

    public void update() {
    }

    protected void onKey(int key) {
    }

    protected void onKeyRelease(int key) {
    }

    protected void setFocus(boolean focused) {
    }

    protected void setVisible(boolean visible) {
    }

    protected void onPaint(Graphics graphics) {
    }

    /**
     * renderNow is not forwarded, so setPending always gets true, and nothing happens while manager is
     * null.
     */
    protected static void showScreen(int index, boolean renderNow) {
        if (manager != null) {
            manager.setPending(index, true);
        }
    }

}
