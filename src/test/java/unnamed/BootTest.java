package unnamed;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import main.GameEngine;
import main.GameHarness;
import main.MainCanvas;
import org.junit.Test;

public class BootTest extends GameHarness {
    @Test
    public void loaderRunsItsStages() throws Exception {
        boot();
        await("loader stage 5", 20, new Condition() {
            public boolean holds() {
                return GameEngine.stage > 4;
            }
        });
        Field manager = MainCanvas.class.getDeclaredField("sceneManager");
        manager.setAccessible(true);
        assertNotNull(manager.get(canvas));
    }
}
