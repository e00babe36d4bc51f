/*
 * Plays the level-select cutscenes in name order in one running MIDlet. The tests cover level 1's
 * intro page and story, a cutscene skipped on level 4, and the ending after level 10, which leads
 * back to the main menu. loadMode 2 marks a cutscene ahead of the level and 0 a plain level load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import main.GameEngine;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CutsceneTest extends LevelHarness {
    /**
     * The cutscene screen sits in scene slot 1, in the field scoreboard.
     */
    private static GameScreen2 cutscene() {
        return (GameScreen2) get(slot(1), "scoreboard");
    }

    /** Picks a level in the main menu's level select and passes the cutscene's loading screen. */
    private static void chooseCutsceneLevel(int level) {
        // Takes the same route as openLevel, but asserts the cutscene load mode and stops in
        // gameState 8 instead of paging through.
        select(14);
        press(53);
        for (int i = 0; i < 10 && mainMenu().entries[5].selectedIndex != level; i++) {
            press(-4);
        }
        press(53);
        assertEquals(2, GameEngine.loadMode);
        awaitLoaded();
        press(53);
        assertEquals(8, GameEngine.gameState);
    }

    @Test
    public void aLevelOneShowsItsIntroPageThenTheCutsceneThenLoads() {
        toMainMenu(-7);
        chooseCutsceneLevel(0);
        // showingText is the intro page. 5 closes it, leaving the cutscene in state 8 with more
        // than one page of story.
        assertTrue(GameScreen2.showingText);
        press(53);
        assertFalse(GameScreen2.showingText);
        assertEquals(8, GameEngine.gameState);
        assertTrue("the story has more than one page", ((TextPanel) get(cutscene(), "textPanel")).canScrollVertical(2));
        // Each 5 turns a page. Within 10 presses loadMode must fall to 0 and the level's loading
        // screen show.
        for (int i = 0; i < 10 && GameEngine.loadMode == 2; i++) {
            press(53);
        }
        assertEquals(0, GameEngine.loadMode);
        assertTrue(game().loadingScreenShown);
        playFromLoading();
        quitToMainMenu();
    }

    @Test
    public void bRightKeySkipsACutscene() {
        // A saved level of 9 lets the select reach index 3, level 4.
        GameEngine.savedLevel = 9;
        chooseCutsceneLevel(3);
        assertTrue(((TextPanel) get(cutscene(), "textPanel")).canScrollVertical(2));
        // The right soft key leaves the cutscene even though pages remain.
        press(-7);
        assertEquals(0, GameEngine.loadMode);
        playFromLoading();
        quitToMainMenu();
    }

    @Test
    public void cFinishingLevelTenPlaysTheEndingThenTheMainMenu() {
        startLevel(9);
        // Moves a 20 by 48 px exit onto the player and opens it, so level 10 completes without
        // walking.
        game().exitRect.offsetX = player().state.rect.offsetX;
        game().exitRect.offsetY = player().state.rect.offsetY;
        game().exitRect.width = 20;
        game().exitRect.height = 48;
        GameEngine.exitOpen = true;
        await("level complete", 15, new Condition() {
            public boolean holds() {
                return GameEngine.gameState == 5 && GameEngine.curtainClosed;
            }
        });
        // After level 10, 5 loads the ending cutscene (loadMode 2) in place of a next level.
        press(53);
        assertEquals(2, GameEngine.loadMode);
        awaitLoaded();
        press(53);
        assertEquals(8, GameEngine.gameState);
        // Pages the ending while slot 1 is shown, at most 10 presses; then the scene manager must
        // switch to the main menu.
        for (int i = 0; i < 10 && currentSlot() == 1; i++) {
            press(53);
        }
        await("the main menu", 5, new Condition() {
            public boolean holds() {
                return currentSlot() == 2;
            }
        });
    }
}
