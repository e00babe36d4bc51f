package unnamed;

public final class DecodeState
{
    public byte[] buffer;
    public int offset;
    public int mode;
    public int lastA;
    public int lastB;
    public int lastC;
    public int count;
    public int slotA;
    public int slotB;
    public int slotC;
    
    /**
     * Ignores menu. Every field starts at its reset value, which is -1 for the last and slot
     * fields.
     */
    public DecodeState(final Menu menu) {
        this.reset();
    }
    
    public final void reset() {
        this.buffer = null;
        this.offset = 0;
        this.mode = 0;
        this.lastA = -1;
        this.lastB = -1;
        this.lastC = -1;
        this.count = 0;
        this.slotA = -1;
        this.slotB = -1;
        this.slotC = -1;
    }
}
