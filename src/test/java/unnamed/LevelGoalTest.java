/*
 * Plays level 1 in one running MIDlet, tests in name order, each building on the state the
 * previous one left. The @Before hook boots to the main menu and starts the level only once. Map
 * objects are cells of levelLayer layer 0, and gameState 9 is a popup that closePopups dismisses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import main.GameEngine;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 1 played to its end: pickups, enemy, box and barrier, power, NPC task, item stand, exit, next level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelGoalTest extends LevelHarness {
    private static boolean started;

    @Before
    public void inLevelOne() {
        // JUnit makes a new instance for each test, so the flag is static, and only the first test
        // boots and enters the level.
        if (!started) {
            started = true;
            toMainMenu(-7);
            startLevel(0);
        }
    }

    private static Header cell(int i) {
        return game().levelLayer.cells[0][i];
    }

    private static Bounds2 npc() {
        return game().levelItems.items[0];
    }

    private static void awaitState(String what, final int state) {
        await(what, 10, new Condition() {
            public boolean holds() {
                return GameEngine.gameState == state;
            }
        });
    }

    @Test
    public void bAnAttackKillsAnEnemyInReach() {
        SaveState enemy = game().enemyGroup.actors[0];
        // Stands 40 px left of the enemy on its floor. Then up to 10 attacks with 5, closing any
        // popup after each one.
        placePlayer(enemy.rect.offsetX - 40, enemy.rect.offsetY + enemy.rect.height);
        for (int i = 0; i < 10 && !enemy.dead; i++) {
            press(53);
            closePopups();
        }
        assertTrue(enemy.dead);
        assertEquals(0, enemy.health);
    }

    @Test
    public void aPickupsRaiseHealthAndMana() {
        // Cell 12 gives 20 health and cell 13 gives 10 mana, each checked against the value read
        // just before walking onto it.
        player().adjustHealth(-50);
        int health = player().state.health;
        walkOnto(cell(12));
        closePopups();
        assertEquals(health + 20, player().state.health);
        int mana = player().state.mana;
        walkOnto(cell(13));
        closePopups();
        assertEquals(mana + 10, player().state.mana);
    }

    @Test
    public void bBoxCanBeGrabbedPushedAndBreaksItsBarrier() {
        SelectionState box = game().levelEntities.entities[0];
        // The feet go on the box's floor, the player's width plus 24 px left of it. A short walk
        // right closes the gap, then 5 grabs the box (animId 13).
        placePlayer(box.bounds.offsetX - player().state.rect.width - 24, box.bounds.offsetY + box.bounds.height);
        hold(-4);
        frames(4);
        release(-4);
        frames(2);
        press(53);
        assertEquals("grabbed", 13, player().state.animId);
        int x = box.bounds.offsetX;
        // Holding right pushes the box until barrier cell 1 turns kind 14.
        hold(-4);
        await("the barrier broken", 10, new Condition() {
            public boolean holds() {
                return game().levelLayer.cells[0][1].kind == 14;
            }
        });
        release(-4);
        assertTrue(box.bounds.offsetX > x);
        assertFalse("the box drops into the barrier's place", box.enabled);
    }

    @Test
    public void cKeyZeroTurnsThePowerOnOnlyWithMana() {
        // 0 toggles the power on and off. After mana drops by 100, it must stay off.
        press(48);
        assertTrue(PlayerController.powerActive);
        press(48);
        assertFalse(PlayerController.powerActive);
        player().adjustMana(-100);
        press(48);
        assertFalse("no power without mana", PlayerController.powerActive);
    }

    @Test
    public void dTalkingToTheNpcOpensItsDialog() {
        talkToTheNpc();
        // NPC state 0 is waiting for the item, and the exit stays closed until test f brings it.
        assertEquals("the first talk moves the NPC to waiting", 0, npc().state);
        assertFalse(GameEngine.exitOpen);
    }

    private static void talkToTheNpc() {
        // Stands 30 px left of the NPC, feet level with the bottom of its first icon. 5 opens the
        // dialog (state 6), and up to 10 more presses of 5 close it.
        placePlayer(npc().x - 30, npc().y + ((SpriteImage[]) get(game().levelItems, "itemIcons"))[0].height);
        press(53);
        assertEquals(6, GameEngine.gameState);
        for (int i = 0; i < 10 && GameEngine.gameState == 6; i++) {
            press(53);
        }
    }

    @Test
    public void eAnItemStandRevealsItsItemThenPlayResumes() {
        // Stands 20 px left of item stand cell 2, on the floor a tile below its y. 5 starts a wipe
        // and turns the stand to kind 17; once the wipe ends, the item's text shows as popup state
        // 9.
        placePlayer(cell(2).x - 20, cell(2).y + 16);
        press(53);
        assertTrue(GameEngine.wipePlaying);
        assertEquals(17, cell(2).kind);
        awaitState("the item's text", 9);
        assertFalse(GameEngine.wipePlaying);
        closePopups();
        assertEquals(0, GameEngine.gameState);
    }

    @Test
    public void fBringingTheItemFinishesTheTaskAndOpensTheExit() {
        // Talking again with e's item finishes the task: the NPC goes to state 2, the exit opens
        // and cell 0 turns kind 18.
        talkToTheNpc();
        assertEquals("done", 2, npc().state);
        assertTrue(GameEngine.exitOpen);
        assertEquals(18, cell(0).kind);
        closePopups();
    }

    @Test
    public void gTheOpenExitCompletesTheLevelSavesAndOffersTheNext() throws Exception {
        Bounds exit = game().exitRect;
        // Walks right into the exit until state 5, then waits for the curtain. Level 1 done saves
        // level index 1, both in the engine and in record 1 of the store VAMP.
        placePlayer(exit.offsetX - 40, exit.offsetY + exit.height);
        hold(-4);
        awaitState("level complete", 5);
        release(-4);
        await("the level-complete map", 10, new Condition() {
            public boolean holds() {
                return GameEngine.curtainClosed;
            }
        });
        assertEquals(1, GameEngine.savedLevel);
        assertEquals(1, storedLevel());
        // 5 opens the menu (state 7) with level index 1 preselected in entry 4, and a second 5
        // starts that level.
        press(53);
        assertEquals(7, GameEngine.gameState);
        Menu menu = (Menu) get(GameScreen3.class, "menu");
        assertEquals("the next level is offered", 1, menu.entries[4].selectedIndex);
        press(53);
        assertEquals(1, GameEngine.levelIndex);
        playFromLoading();
    }
}
