/*
 * Boots the emulated MIDlet and waits for the loader to pass stage 4. It then presses 5 at the
 * prompt and checks that loading ended with the scene manager, the text table and Screen.manager
 * all in place.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import main.GameEngine;
import main.GameHarness;
import org.junit.Test;

public class BootTest extends GameHarness {
    @Test
    public void loaderRunsItsStagesAndFiveEndsIt() {
        boot();
        await("loader stage 5", 20, new Condition() {
            public boolean holds() {
                return GameEngine.stage > 4;
            }
        });
        assertNotNull(get(canvas, "sceneManager"));
        pastLoading();
        assertFalse(Boolean.TRUE.equals(get(canvas, "loading")));
        assertTrue(GameEngine.textLines.length >= 131);
        assertNotNull(Screen.manager);
    }
}
