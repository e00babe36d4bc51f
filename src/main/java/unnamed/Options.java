/*
 * Holds screen timing and behaviour flags with constructor defaults: timeout 10, repeatTimer and
 * releaseOnLeave false, the other three flags true.
 */
package unnamed;

public final class Options{
    public boolean repeatTimer;
    public boolean notifyOnSwitch;
    public boolean restartTimerOnResume;
    public boolean releaseOnLeave;
    public boolean clearKeysOnShow;
    public long timeout;

    public Options() {
        timeout = 10L;
        repeatTimer = false;
        notifyOnSwitch = true;
        restartTimerOnResume = true;
        releaseOnLeave = false;
        clearKeysOnShow = true;
    }
}
