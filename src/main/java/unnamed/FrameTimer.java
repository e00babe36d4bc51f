/*
 * Measures the milliseconds between tick calls; deltaMs is the gap since the previous tick, or
 * since reset for the first one.
 */
package unnamed;

public final class FrameTimer {
    private int resetIntervalMs = 1000;
    private int tickCount;
    private long windowStartMs;
    private long lastTickMs;
    private int deltaMs;

    public FrameTimer() {
        reset();
    }

    public final void reset() {
        tickCount = 0;
        windowStartMs = lastTickMs = System.currentTimeMillis();
        deltaMs = 0;
    }

    public final int getDeltaMs() {
        return deltaMs;
    }

    public final void tick() {
        long now = System.currentTimeMillis();
        deltaMs = (int) (now - lastTickMs);
        lastTickMs = now;
        tickCount++;

        // tickCount counts ticks in the current window; the first tick more than resetIntervalMs
        // after the window start zeroes it and starts a new window.
        if (now - windowStartMs > resetIntervalMs) {
            tickCount = 0;
            windowStartMs = now;
        }
    }
}
