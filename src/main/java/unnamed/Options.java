package unnamed;

public final class Options{
    public boolean soundOn;
    public boolean vibrate;
    public boolean autoSave;
    public boolean hints;
    public boolean fullscreen;
    public long timeout;

    public Options() {
        // Each Screen constructs its own Options, so every screen starts from these defaults.
        timeout = 10L;
        soundOn = false;
        vibrate = true;
        autoSave = true;
        hints = false;
        fullscreen = true;
    }
}
