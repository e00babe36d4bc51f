/*
 * Checks the startup sequence: splashState goes from 0 to 1, then to 3 (the sound prompt), then to
 * 4 after press(-6) turns sound on, and key 53 then leads to slot 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import main.GameEngine;
import main.GameHarness;
import org.junit.Test;

public class SplashTest extends GameHarness {
    @Test
    public void logosThenSoundPromptThenTitleThenMenu() {
        pastLoading();
        assertEquals(0, SplashScreen.splashState);
        await("the second logo", 10, new Condition() {
            public boolean holds() {
                return SplashScreen.splashState == 1;
            }
        });
        await("the sound prompt", 10, new Condition() {
            public boolean holds() {
                return SplashScreen.splashState == 3;
            }
        });
        // Answering here turns sound on and starts the menu player.
        press(-6);
        assertTrue(GameEngine.soundOn);
        assertNotNull(get(get(canvas, "sound"), "menuPlayer"));
        // Stopping and replaying sound 0 must create menuPlayer again.
        canvas.stopSound();
        canvas.playSound((byte) 0);
        assertNotNull("the theme plays again after a stop", get(get(canvas, "sound"), "menuPlayer"));
        assertEquals(4, SplashScreen.splashState);
        press(53);
        await("the main menu", 10, new Condition() {
            public boolean holds() {
                return currentSlot() == 2;
            }
        });
    }
}
