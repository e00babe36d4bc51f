package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A lightweight scene or screen manager for handling multiple {@link Screen} instances.
 * 
 * Supports switching between screens, timed repaints, key event forwarding,
 * and basic lifecycle events such as focus, visibility, and rendering.
 */
public final class SceneManager {
    /** 
     * Internal screen registry (array of available screens to activate). 
     */
    private Screen[] slots = null;

    /** 
     * Currently active screen index, or {@code -1} if no screen is active. 
     */
    private int currentIndex = -1;

    /** 
     * Index of the next screen requested for display. 
     */
    private int pendingIndex = -1;

    /** 
     * Whether a pending screen should be painted (via {@code onPaint}) when activated. 
     */
    private boolean pendingStart = false;

    /** 
     * Reserved flag, currently unused. 
     */
    private boolean paused = false;

    /** 
     * Time after which the timer fires, or {@code -1} when stopped. 
     */
    private long deadline = -1L;

    /**
     * Creates the slot array and registers this manager and the shared object with {@link Screen}.
     * Does nothing if already attached.
     * 
     * @param unused Unused.
     * @param sharedObject Shared object handed to all screens.
     */
    public final void attach(int unused, Object sharedObject) {
        if (slots == null) {
            Screen.manager = this; // Register manager in Screen
            Screen.shared = sharedObject; // Shared object
            // There are exactly three slots. setSlot ignores any index outside 0..2.
            slots = new Screen[3]; // Support up to 3 screens
        }
    }

    /**
     * Registers a screen at a fixed slot index, optionally applying settings.
     * 
     * @param index      Index of the slot (0-based).
     * @param screen     The screen to attach.
     * @param newSettings Optional settings to apply to the screen's options.
     */
    public final void setSlot(int index, Screen screen, Options newSettings) {
        if (slots == null || screen == null ||
            index < 0 || index >= slots.length) return;
        // Re-registering the same screen is a no-op, so it is not released by the update() call
        // below.
        if (screen.equals(slots[index])) return;

        // Remove the previous screen at this slot if it exists
        if (slots[index] != null) {
            slots[index].update(); // Release the previous screen
            slots[index] = null;   // Mark slot as empty
        }

        // Set and optionally configure the new screen
        slots[index] = screen;

        if (newSettings != null) {
            // Values are copied into the screen's existing options object. The caller's Options
            // object is not kept.
            Options screenSettings = screen.options;
            screenSettings.timeout = newSettings.timeout;
            screenSettings.repeatTimer = newSettings.repeatTimer;
            screenSettings.notifyOnSwitch = newSettings.notifyOnSwitch;
            screenSettings.restartTimerOnResume = newSettings.restartTimerOnResume;
            screenSettings.releaseOnLeave = newSettings.releaseOnLeave;
            screenSettings.clearKeysOnShow = newSettings.clearKeysOnShow;
        }
    }

    /**
     * Queues slot 0 for activation with immediate painting.
     * Both arguments are ignored.
     * 
     * @param index          Ignored.
     * @param startImmediately Ignored.
     */
    public final void jumpTo(int index, boolean startImmediately) {
        pendingIndex = 0;
        pendingStart = true; // Mark it for immediate rendering
    }

    /**
     * Returns the currently active screen index, or -1 if none.
     */
    public final int getCurrentIndex() {
        return (slots != null && currentIndex >= 0) ? currentIndex : -1;
    }

    /**
     * Queue a screen to activate on the next render call.
     * 
     * @param index        The target screen index.
     * @param renderNow    If true, paints the screen immediately during transition.
     */
    final void setPending(int index, boolean renderNow) {
        pendingIndex = index;
        pendingStart = renderNow;
    }

    /**
     * Forwards a key press event to the current screen.
     * Also records the key in the screen's key-state bitmask.
     * 
     * @param keyCode Raw key code.
     */
    public final void keyPressed(int keyCode) {
        // Input is dropped while a transition is pending or no screen is current. KEY_NUM0 maps to
        // bit 0 and KEY_NUM9 to bit 9. Java uses only the low five bits of a shift count, so other codes
        // reuse bits 0..31.
        if (slots == null || pendingIndex >= 0 ||
            currentIndex < 0 || slots[currentIndex] == null) return;

        // Store pressed state in internal bit mask
        slots[currentIndex].keyState |= 1 << (keyCode - Canvas.KEY_NUM0);

        // Forward to screen
        slots[currentIndex].onKey(keyCode);
    }

    /**
     * Forwards a key release event to the current screen.
     * 
     * @param keyCode Raw key code.
     */
    public final void keyReleased(int keyCode) {
        if (slots == null || pendingIndex >= 0 ||
            currentIndex < 0 || slots[currentIndex] == null) return;

        // Clear state in internal bit mask
        slots[currentIndex].keyState &= ~(1 << (keyCode - Canvas.KEY_NUM0));

        // Forward release
        slots[currentIndex].onKeyRelease(keyCode);
    }

    /**
     * Stops the timer and gives focus to the current screen.
     */
    public final void suspend() {
        // A deadline of -1 stops the timer. render checks it only when it is 0 or above.
        if (slots == null || pendingIndex >= 0 ||
            currentIndex < 0 || slots[currentIndex] == null) return;

        deadline = -1L;
        slots[currentIndex].setFocus(true);
    }

    /**
     * Shows the current screen again, optionally clearing its key state
     * and restarting the timer.
     */
    public final void resume() {
        if (slots == null || pendingIndex >= 0 ||
            currentIndex < 0 || slots[currentIndex] == null) return;

        // Ensure the screen is visible
        slots[currentIndex].setVisible(true);

        // If clearKeysOnShow is set, reset key state
        if (slots[currentIndex].options.clearKeysOnShow) {
            // The same reset is applied on activation in render.
            slots[currentIndex].keyState = 0;
            slots[currentIndex].active = true;
        }

        // If restartTimerOnResume is set, restart the internal timer
        if (slots[currentIndex].options.restartTimerOnResume) {
            startTimer();
        }
    }

    /**
     * Handles screen transitions and timer expiration.
     * 
     * @param graphics Graphics context for rendering the transition.
     */
    public final void render(Graphics graphics) {
        // Nothing runs until attach has created the slots.
        if (slots == null) return;

        // Handle pending transition to a new screen
        if (pendingIndex >= 0) {
            // A transition always cancels any running timer, even if the target slot turns out to
            // be empty.
            deadline = -1L; // Reset timer

            // Unfocus current screen
            if (currentIndex >= 0 && slots[currentIndex] != null) {
                // These per-screen flags only pick which callbacks run. A screen released here has
                // its slot cleared and must be registered again with setSlot before it can be
                // shown.
                if (slots[currentIndex].options.notifyOnSwitch) {
                    slots[currentIndex].setFocus(false);
                }
                // Release screen if releaseOnLeave is set
                if (slots[currentIndex].options.releaseOnLeave) {
                    slots[currentIndex].update();
                    slots[currentIndex] = null;
                }
            }

            // Activate new screen
            if (pendingIndex < slots.length && slots[pendingIndex] != null) {
                currentIndex = pendingIndex;

                // Apply clearKeysOnShow/notifyOnSwitch settings on new screen
                if (slots[pendingIndex].options.clearKeysOnShow) {
                    slots[pendingIndex].keyState = 0;
                    slots[pendingIndex].active = true;
                }
                // The incoming screen gets setVisible(false), the call that makes SplashScreen
                // load its images.
                if (slots[pendingIndex].options.notifyOnSwitch) {
                    slots[pendingIndex].setVisible(false);
                }

                // Optionally paint the new screen immediately and start its timer
                if (pendingStart) {
                    slots[pendingIndex].onPaint(graphics);
                    startTimer();
                }
            }

            pendingIndex = -1; // Clear pending state
            // A transition frame never also processes timer expiry.
            return;
        }

        // Handle timer expiration
        if (currentIndex >= 0 && deadline >= 0L) {
            long currentTime = System.currentTimeMillis();
            if (deadline - currentTime < 0L) {
                // With repeatTimer the timer repeats and repaints. Without it, expiry only stops the
                // timer and nothing is painted.
                if (slots[currentIndex].options.repeatTimer) {
                    slots[currentIndex].onPaint(graphics); // Repaint
                    startTimer(); // Restart timer
                } else {
                    deadline = -1L; // Stop timer
                }
            }
        }
    }

    /**
     * Sets the internal deadline to a future timestamp based on the current screen's timeout.
     */
    private void startTimer() {
        // Needs a valid currentIndex. Expiry is only seen when render runs, so with timeout 500
        // and a render every 100 ms it fires 500 to 600 ms later.
        deadline = System.currentTimeMillis() + slots[currentIndex].options.timeout;
    }
}
