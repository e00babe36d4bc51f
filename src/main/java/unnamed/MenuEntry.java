package unnamed;

public final class MenuEntry
{
    public byte[] buffer;
    public int selectedIndex;
    public int itemCount;
    public int titleText;
    public int footerText;
    public int targetEntry;
    public int titleWidth;
    public int action;
    public int leftKey;
    public int rightKey;
    
    /**
     * Ignores menu. Every field starts at its reset value, which is -1 for the title, footer,
     * target entry, action and soft-key fields.
     */
    public MenuEntry(final Menu menu) {
        this.reset();
    }
    
    public final void reset() {
        this.buffer = null;
        this.selectedIndex = 0;
        this.itemCount = 0;
        this.titleText = -1;
        this.footerText = -1;
        this.targetEntry = -1;
        this.titleWidth = 0;
        this.action = -1;
        this.leftKey = -1;
        this.rightKey = -1;
    }
}
