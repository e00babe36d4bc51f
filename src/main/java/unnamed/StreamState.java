package unnamed;

public final class StreamState
{
    public byte[] data;
    public int position;
    public int start;
    public int end;
    public int depth;
    public int flags;
    
    public StreamState(final Menu menu) {
        this.data = null;
        this.reset();
    }
    
    /**
     * Keeps data; only the cursor and range fields go back to their starting values.
     */
    public final void reset() {
        this.position = 0;
        this.start = -1;
        this.end = -1;
        this.depth = 0;
        this.flags = 0;
    }
}
