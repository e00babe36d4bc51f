package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import main.GameEngine;
import main.GameHarness;

/** Reaches the screens of the game the way a player does: main menu, level select, levels, pause menu. */
public abstract class LevelHarness extends GameHarness {
    protected static GameEngine game() {
        return (GameEngine) Screen.shared;
    }

    protected static Screen slot(int i) {
        return (Screen) ((Object[]) get(get(canvas, "sceneManager"), "slots"))[i];
    }

    protected static Menu mainMenu() {
        return (Menu) get(slot(2), "menu");
    }

    protected static int tab() {
        return ((Integer) get(GameScreen.class, "currentTab")).intValue();
    }

    /** Moves the cursor down until it is on the item with the given text id. */
    protected static void select(Menu menu, int page, int id) {
        for (int i = 0; i < 10 && menu.items[menu.entries[page].selectedIndex].id != id; i++) {
            press(-2);
        }
        assertEquals(id, menu.items[menu.entries[page].selectedIndex].id);
    }

    protected static void select(int id) {
        select(mainMenu(), tab(), id);
    }

    protected static void awaitLoaded() {
        await("the level loader", 30, new Condition() {
            public boolean holds() {
                return game().loadingDone;
            }
        });
    }

    /**
     * From the main menu's first page: the level select, the level, its cutscene paged through,
     * its loading screen and the popups that greet the player.
     */
    protected static void startLevel(int level) {
        openLevel(level);
        playFromLoading();
    }

    /** From the main menu's first page: the level select and the level picked, up to its cutscene or loading screen. */
    protected static void openLevel(int level) {
        select(14);
        press(53);
        assertEquals(5, tab());
        for (int i = 0; i < 10 && mainMenu().entries[5].selectedIndex != level; i++) {
            press(-4);
        }
        assertEquals(level, mainMenu().entries[5].selectedIndex);
        press(53);
    }

    /** Pages any cutscene, dismisses the loading screen and the greeting popups. */
    protected static void playFromLoading() {
        for (int i = 0; i < 40 && (GameEngine.loadMode == 2 || game().loadingScreenShown); i++) {
            if (game().loadingScreenShown) {
                awaitLoaded();
            }
            press(53);
        }
        await("the player's appearance", 10, new Condition() {
            public boolean holds() {
                return player().state.animId != 22;
            }
        });
        closePopups();
        assertEquals(0, GameEngine.gameState);
    }

    protected static void closePopups() {
        for (int i = 0; i < 20 && GameEngine.gameState == 9; i++) {
            press(53);
        }
    }

    /** Opens the pause menu, unless it is open, and picks the item with the given text id on its first page. */
    protected static void pauseAndPick(int id) {
        if (!GameScreen3.menuOpen) {
            press(-6);
        }
        Menu menu = (Menu) get(GameScreen3.class, "menu");
        select(menu, 0, id);
        press(-6);
    }

    protected static void quitToMainMenu() {
        pauseAndPick(30);
        press(-6);
        await("the main menu", 10, new Condition() {
            public boolean holds() {
                return currentSlot() == 2;
            }
        });
        frames(3);
    }

    /** Puts the player, facing right, with its feet at floorY. */
    protected static void placePlayer(int x, int floorY) {
        closePopups();
        player().state.rect.offsetX = x;
        player().state.rect.offsetY = floorY - player().state.rect.height;
        player().state.facing = 0;
        player().state.mirrored = false;
        frames(3);
    }

    /** Walks right onto a map object from 40 px left of it, on the floor below it, until its id changes. */
    protected static void walkOnto(final Header cell) {
        final int id = cell.id;
        placePlayer(cell.x - 40, cell.y + 16);
        hold(-4);
        await("the map object to react", 5, new Condition() {
            public boolean holds() {
                return cell.id != id;
            }
        });
        release(-4);
    }

    /** The saved level, as record 1 of the record store "VAMP" holds it. */
    protected static byte storedLevel() throws Exception {
        RecordStore store = RecordStore.openRecordStore("VAMP", false);
        try {
            return store.getRecord(1)[0];
        } finally {
            store.closeRecordStore();
        }
    }

    protected static void awaitIdle() {
        await("the player standing", 10, new Condition() {
            public boolean holds() {
                return player().state.animId == 0;
            }
        });
    }

    protected static PlayerController player() {
        return game().playerController;
    }
}
