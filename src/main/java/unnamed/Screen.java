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

    protected void onKey(int i) {
    }

    protected void onKeyRelease(int i) {
    }

    protected void setFocus(boolean flag) {
    }

    protected void setVisible(boolean flag) {
    }

    protected void onPaint(Graphics graphics) {
    }

    /**
     * flag is not forwarded, so setPending always gets true, and nothing happens while manager is
     * null.
     */
    protected static void showScreen(int i, boolean flag) {
        if (manager != null) {
            manager.setPending(i, true);
        }
    }

}
