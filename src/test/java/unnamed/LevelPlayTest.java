/*
 * Plays level 1 in one running MIDlet, tests in name order, from walking, jumping and free look
 * through the pause menu, lives, game over and popups to quitting. The @Before hook enters the
 * level once, and before every test it closes popups and checks that play runs with the pause menu
 * shut. The ii tests call engine routines directly for collision sides, the map's right edge and
 * drawing at boundary indices.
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

/** Level 1 played from the main menu's level select, in one running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelPlayTest extends LevelHarness {
    private static boolean started;

    @Before
    public void inLevelOne() {
        // Before any level is entered, right in the level select must stay at index 0, since only
        // saved level 0 is open. The right soft key then leaves the select, so startLevel can open
        // it again.
        if (!started) {
            started = true;
            toMainMenu(-7);
            select(14);
            press(53);
            press(-4);
            assertEquals("only levels up to the saved one", 0, mainMenu().entries[5].selectedIndex);
            press(-7);
            startLevel(0);
        }
        closePopups();
        assertFalse(GameScreen3.menuOpen);
        assertEquals(0, GameEngine.gameState);
    }

    private static Bounds body() {
        return player().state.rect;
    }

    @Test
    public void aLevelStartsWithThePlayerStandingOnTheStartTile() {
        awaitIdle();
        // The start tile is column 2, row 44 of 16 px tiles: the left edge at 32 and the feet at
        // 704.
        assertEquals(2 * 16, body().offsetX);
        assertEquals(44 * 16, body().offsetY + body().height);
        assertEquals(100, player().state.health);
    }

    @Test
    public void bHoldingRightWalksAndTheViewFollows() {
        int x = body().offsetX;
        int view = GameEngine.viewX;
        hold(-4);
        // Holds right for 20 frames, closing any popup that stops the walk. The player must move
        // over 100 px, and the view must scroll after it.
        for (int i = 0; i < 20; i++) {
            frames(1);
            closePopups();
        }
        release(-4);
        assertTrue(body().offsetX > x + 100);
        assertTrue(GameEngine.viewX > view);
    }

    @Test
    public void bbHealthDrainsSlowly() {
        // Health drains only once the start's invincibility ends. Over 3.5 s it must fall by 1 to
        // 4 points.
        await("the start's protection to end", 10, new Condition() {
            public boolean holds() {
                return !PlayerController.invincible;
            }
        });
        int health = player().state.health;
        sleep(3500);
        assertTrue(player().state.health < health);
        assertTrue(player().state.health >= health - 4);
    }

    @Test
    public void cUpJumpsAndThePlayerLandsAgain() {
        awaitIdle();
        // Up is pressed and released at once. The highest point over the next 10 frames must be
        // more than a tile above the start, and the player must come to rest at the same y.
        final int y = body().offsetY;
        hold(-1);
        release(-1);
        int top = y;
        for (int i = 0; i < 10; i++) {
            frames(1);
            top = Math.min(top, body().offsetY);
        }
        assertTrue("rises", top < y - 16);
        awaitIdle();
        assertEquals(y, body().offsetY);
    }

    @Test
    public void dFreeLookPansAndRestoresTheView() {
        int view = GameEngine.viewX;
        // The right soft key enters free look (state 1), where right pans the view. Leaving it
        // puts viewX back exactly.
        press(-7);
        assertEquals(1, GameEngine.gameState);
        hold(-4);
        frames(5);
        release(-4);
        assertTrue(GameEngine.viewX > view);
        press(-7);
        assertEquals(0, GameEngine.gameState);
        assertEquals(view, GameEngine.viewX);
    }

    @Test
    public void ePauseMenuResumesRestartsAndShowsHelp() {
        // 26 resumes. 29 opens help in the engine's scroll area, longer than one page, and the
        // right soft key closes it. The sound item must leave soundOn set. 27 asks for a restart
        // that 5 must not confirm; the left soft key confirms it, showing the loading screen with
        // loadMode 1.
        pauseAndPick(26);
        assertFalse(GameScreen3.menuOpen);
        pauseAndPick(29);
        assertTrue(GameEngine.scrollArea.canScrollVertical(2));
        press(-7);
        pauseAndPick(game().soundTextId);
        assertTrue(GameEngine.soundOn);
        pauseAndPick(27);
        press(53);
        assertTrue("5 does not confirm the restart", GameScreen3.menuOpen);
        press(-6);
        assertTrue(game().loadingScreenShown);
        assertEquals(1, GameEngine.loadMode);
        playFromLoading();
    }

    @Test
    public void fLosingAllHealthCostsALifeAndFiveContinues() {
        awaitIdle();
        // Health at zero closes the curtain in state 2 and costs one life. 5 resumes play with
        // health back at 100.
        int lives = PlayerController.lives;
        player().adjustHealth(-100);
        await("life lost", 10, new Condition() {
            public boolean holds() {
                return GameEngine.gameState == 2 && GameEngine.curtainClosed;
            }
        });
        assertEquals(lives - 1, PlayerController.lives);
        press(53);
        assertEquals(0, GameEngine.gameState);
        awaitIdle();
        assertEquals(100, player().state.health);
    }

    @Test
    public void gLosingTheLastLifeIsGameOverAndLeftKeyRetries() {
        awaitIdle();
        // With no lives left, the same drop leads to game over (state 3). The left soft key
        // reloads the level (loadMode 1), and lives are back at 2.
        PlayerController.lives = 0;
        player().adjustHealth(-100);
        await("game over", 10, new Condition() {
            public boolean holds() {
                return GameEngine.gameState == 3 && GameEngine.curtainClosed;
            }
        });
        press(-6);
        assertEquals(1, GameEngine.loadMode);
        playFromLoading();
        assertEquals(2, PlayerController.lives);
    }

    @Test
    public void hAnInterruptionLandsInThePauseMenu() {
        // Hiding and then showing the canvas must leave the pause menu open; 26 then resumes.
        canvas.hideNotify();
        canvas.showNotify();
        frames(2);
        assertTrue(GameScreen3.menuOpen);
        pauseAndPick(26);
    }

    /** Restarts level 1 and waits for the story popup that greets the player. */
    private static void restartToTheGreeting() {
        // The left soft key confirms the restart. After loading, 5 leaves the loading screen, and
        // the greeting arrives as popup state 9.
        pauseAndPick(27);
        press(-6);
        awaitLoaded();
        press(53);
        await("the greeting popup", 10, new Condition() {
            public boolean holds() {
                return GameEngine.gameState == 9;
            }
        });
    }

    @Test
    public void iStoryPopupsPageCloseAndSkip() {
        restartToTheGreeting();
        // On the first greeting, with pages left, the right soft key skips it outright. On the
        // second, 5 pages to the end, where the right soft key does nothing and 5 closes the
        // popup.
        assertTrue(GameScreen3.popupPanel.canScrollVertical(2));
        press(-7);
        assertEquals("skipped", 0, GameEngine.gameState);
        restartToTheGreeting();
        press(53);
        assertEquals("paged", 9, GameEngine.gameState);
        assertFalse(GameScreen3.popupPanel.canScrollVertical(2));
        press(-7);
        assertEquals("nothing left to skip", 9, GameEngine.gameState);
        press(53);
        assertEquals("closed", 0, GameEngine.gameState);
    }

    private static Bounds box(int x, int y, int width, int height) {
        Bounds b = new Bounds();
        b.offsetX = x;
        b.offsetY = y;
        b.width = width;
        b.height = height;
        return b;
    }

    @Test
    public void iiCollisionSidesAndTheMapsEdge() {
        // The first box lies 10 px below an equal second box, so each overlaps the other's lower
        // or upper half.
        assertEquals("hit from below", 4, GameEngine.collisionSides(box(0, 10, 10, 20), box(0, 0, 10, 20)) & 4);
        // Makes the last column's cell in row 5 a right wall and sweeps a tile-sized box there; no
        // right flag may come back. finally puts the cell back so later tests see the real map.
        int last = TileMap.mapWidth / 16 - 1;
        short cell = TileMap.cellData[5][last];
        TileMap.cellData[5][last] = (short) TileMap.FLAG_RIGHT;
        try {
            int flags = TileMap.sweepCollide(box(last * 16, 5 * 16, 16, 16), box(0, 0, 16, 16), 0);
            assertEquals("no wall past the last column", 0, flags & TileMap.FLAG_RIGHT);
        } finally {
            TileMap.cellData[5][last] = cell;
        }
    }

    @Test
    public void iiDrawingTakesTheIndicesItChecks() {
        // Draws onto an offscreen 240 by 320 image at the edge indices: the frame index equal to
        // itemCount, frame -1, and the menu at -1, -1. The test passes only if none of these calls
        // throws.
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        SpriteLayer animations = player().animations;
        animations.paint(g, false, 0, animations.frames[0].itemCount, 0, 0, 0);
        assertTrue(animations.getFrameBounds(-1, 0) != null);
        ((Menu) get(GameScreen3.class, "menu")).paint(g, -1, -1);
    }

    @Test
    public void jQuitLeadsToTheMainMenu() {
        // Quitting must land on the main menu's first page, tab 0.
        quitToMainMenu();
        assertEquals(0, tab());
    }
}
