/*
 * Keeps up to two bitmap fonts in static slots behind a lazily built single instance. The first
 * getInstance call allocates the slot array, so it must come before setSlot or getActiveSlot.
 * setSlot clears the old font's glyphs before replacing it, and lookups fall back to the lowest
 * filled slot when an index is out of range or empty.
 */
package unnamed;

public final class SlotManager {
    private static SlotManager instance = null;
    private static short instanceRequests = 0;

    private static final int SLOT_COUNT = 2;
    private static BitmapFont[] slots;

    private SlotManager() {
        slots = new BitmapFont[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) slots[i] = null;
    }

    public static SlotManager getInstance() {
        if (instance == null) instance = new SlotManager();
        instanceRequests++;

        return instance;
    }

    public static void setSlot(int idx, BitmapFont font) {
        if (font == null || idx < 0 || idx >= SLOT_COUNT) return;
        if (slots[idx] != null) {
            slots[idx].clearGlyphs();
            slots[idx] = null;
        }

        slots[idx] = font;
    }

    public static BitmapFont getActiveSlot() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i] != null) return slots[i];
        }

        return null;
    }

    public final BitmapFont getSlot(int idx) {
        if (idx < 0 || idx >= SLOT_COUNT || slots[idx] == null) return getActiveSlot();
        return slots[idx];
    }

    public final int getLineHeight(byte slot) {
        return getSlot(slot).getLineHeight();
    }
}
