/*
 * Starts each of the ten levels in turn, with the saved level raised so the select reaches them
 * all. Once the player stands idle, the player's height must not change over 5 frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import main.GameEngine;
import org.junit.Test;

public class EveryLevelTest extends LevelHarness {
    @Test
    public void eachLevelLoadsAndThePlayerStandsOnItsFloor() {
        toMainMenu(-7);
        GameEngine.savedLevel = 9;
        for (int level = 0; level < 10; level++) {
            startLevel(level);
            assertEquals(level, GameEngine.levelIndex);
            awaitIdle();
            int y = player().state.rect.offsetY;
            frames(5);
            assertEquals("level " + (level + 1) + " floor holds", y, player().state.rect.offsetY);
            quitToMainMenu();
        }
    }
}
