/*
 * Tests run in name order in one running MIDlet, so each starts where the last one stopped. aA
 * opens level 2 from the main menu and bb quits back to the main menu. c then starts level 3, and
 * d goes on from c's state. Map objects are cells of levelLayer layer 0, and gameState 9 is a
 * popup that closePopups dismisses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import main.GameEngine;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A moving platform, a door switch and the map's right edge on level 2, then level 3's arena switch, its boss and the exit behind it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossLevelTest extends LevelHarness {
    @Test
    public void aAPlatformCarriesThePlayer() {
        toMainMenu(-7);
        // Raising the saved level lets the level select move past level 1.
        GameEngine.savedLevel = 9;
        openLevel(1);
        awaitLoaded();
        int view = GameEngine.viewY;
        // Clamping with these arguments must leave viewY unchanged, so the view after loading
        // already matches the one the clamp computes.
        GameEngine.clampView((short) 2, (short) 34);
        assertEquals("the view starts at the start tile, as on a restart", GameEngine.viewY, view);
        playFromLoading();
        final Mover platform = game().stageSetup.platforms[1];
        // Places the feet 2 px above the platform's top and 10 px in from its left, so the player
        // drops onto it.
        placePlayer(platform.bounds.offsetX + 10, platform.bounds.offsetY - 2);
        await("standing on the platform", 10, new Condition() {
            public boolean holds() {
                return game().stageSetup.onPlatform;
            }
        });
        // gap is the distance from the player's top to the platform's top. After 8 frames the
        // player must have moved with the platform and kept that gap to within 8 px.
        int gap = platform.bounds.offsetY - player().state.rect.offsetY;
        int y = player().state.rect.offsetY;
        frames(8);
        assertTrue("carried", player().state.rect.offsetY != y);
        assertEquals(gap, platform.bounds.offsetY - player().state.rect.offsetY, 8);
    }

    @Test
    public void bASwitchOpensItsDoor() {
        // Cell 8 is the lever and cell 5 the door, whose kind is 8 before the lever and 9 or 13
        // after.
        Header lever = game().levelLayer.cells[0][8];
        Header door = game().levelLayer.cells[0][5];
        assertEquals(8, door.kind);
        walkOnto(lever);
        assertTrue("the door opens", door.kind == 9 || door.kind == 13);
        closePopups();
    }

    @Test
    public void bbALeapAgainstTheMapsRightEdgeLands() {
        // Puts the feet two tiles above the map's bottom, 80 px from its right edge; 3 then leaps
        // toward that edge. Landing must leave the feet on a multiple of 16.
        placePlayer(TileMap.mapWidth - 80, TileMap.mapHeight - 2 * 16);
        press(51);
        awaitIdle();
        assertEquals("stands on a row", 0, (player().state.rect.offsetY + player().state.rect.height) % 16);
        quitToMainMenu();
    }

    @Test
    public void cTheArenaSwitchClosesTheDoorAndWakesTheBoss() {
        // startLevel begins from the main menu, where bb left the game.
        startLevel(2);
        SaveState boss = game().enemyGroup.actors[0];
        Header door = game().levelLayer.cells[0][1];
        Header lever = game().levelLayer.cells[0][5];
        // The boss stays asleep until the arena lever is touched. The lever turns door cell 1 to
        // kind 12 and raises the intro popup as state 9.
        assertFalse(boss.active);
        walkOnto(lever);
        assertEquals("the door closes", 12, door.kind);
        assertTrue("the boss wakes", boss.active);
        assertEquals("its intro text", 9, GameEngine.gameState);
        closePopups();
    }

    @Test
    public void dTheBossLosesHealthToAttacksAndItsDefeatOpensTheExit() {
        final SaveState boss = game().enemyGroup.actors[0];
        // Full mana lets 0 turn the power on, and the power keeps the boss from hurting the player
        // through the loop below.
        player().adjustMana(100);
        press(48);
        assertTrue("the power keeps the boss from hurting", PlayerController.powerActive);
        int health = boss.health;
        // Up to 200 rounds. A popup (state 9) is closed with 5 and the round skipped. Otherwise
        // the player is set 36 px left of the boss, facing right, and attacks with 5. The loop
        // stops once the exit opens.
        for (int i = 0; i < 200 && !GameEngine.exitOpen; i++) {
            if (GameEngine.gameState == 9) {
                press(53);
                continue;
            }
            player().state.rect.offsetX = boss.rect.offsetX - 36;
            player().state.facing = 0;
            player().state.mirrored = false;
            press(53);
        }
        assertTrue(boss.health < health);
        assertTrue(GameEngine.exitOpen);
        // Cell 0 at kind 18 is the exit opened by the boss's defeat.
        assertEquals(18, game().levelLayer.cells[0][0].kind);
    }
}
