package unnamed;

public final class MenuItem
{
    public byte[] data;
    public int x;
    public int id;
    public int targetEntry;
    public int y;
    public int width;
    
    public MenuItem(final Menu menu) {
        this.data = null;
        this.reset();
    }
    
    /**
     * Keeps data; only the position, size, id and target entry go back to their starting values.
     */
    public final void reset() {
        this.x = 0;
        this.id = -1;
        this.targetEntry = -1;
        this.y = 0;
        this.width = 0;
    }
}
