/*
 * Tests the main menu and its pages by driving key presses through one shared running MIDlet,
 * reached once with sound answered "no". The static screen and menu are cached on the first
 * @Before and reused by every later test. Each test must end back on tab 0, because @Before
 * asserts that before the next one runs. Name-ascending order makes zExitSavesAndEndsTheMidlet run
 * last, since it destroys the MIDlet the others depend on.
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

/** The main menu and each of its pages, in one running MIDlet with sound answered "no". */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest extends LevelHarness {
    private static GameScreen screen;
    private static Menu menu;

    @Before
    public void atMainMenu() {
        // Null only before the first test, so the menu is reached just once per class.
        if (screen == null) {
            toMainMenu(-7);
            assertFalse(GameEngine.soundOn);
            screen = (GameScreen) slot(2);
            menu = mainMenu();
        }
        assertEquals(0, tab());
    }

    /**
     * The current tab picks the menu entry, its selectedIndex picks a position in items, and the
     * id at that position is returned.
     */
    private static int selectedId() {
        return menu.items[menu.entries[tab()].selectedIndex].id;
    }

    @Test
    public void mainMenuMovesAndWrapsAndEachItemOpensItsPage() {
        // From item 14, press(-1) must land on 18 and press(-2) back on 14, so movement wraps at
        // both ends.
        select(14);
        press(-1);
        assertEquals(18, selectedId());
        press(-2);
        assertEquals(14, selectedId());
        // Items and pages pair by index: item 15 opens tab 1, and so on up to item 18 opening tab
        // 4.
        int[] items = {15, 16, 17, 18};
        int[] pages = {1, 2, 3, 4};
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            press(53);
            assertEquals(pages[i], tab());
            press(-7);
            assertEquals(0, tab());
        }
    }

    @Test
    public void optionsTogglesSound() {
        select(15);
        press(53);
        select(25);
        press(53);
        assertTrue(GameEngine.soundOn);
        press(53);
        assertFalse(GameEngine.soundOn);
        press(-7);
    }

    @Test
    public void resetIsLockedWithoutProgressThenAsksAndStoresLevelZero() throws Exception {
        select(15);
        press(53);
        // With nothing saved, press(-2) must leave this selection where it was.
        int before = menu.entries[1].selectedIndex;
        press(-2);
        assertEquals("locked while nothing is saved", before, menu.entries[1].selectedIndex);
        press(-7);
        // Saving a nonzero level unlocks the reset item for the second visit.
        GameEngine.savedLevel = 4;
        canvas.saveProgress();
        select(15);
        press(53);
        select(20);
        press(53);
        assertTrue((Boolean) get(screen, "inSubmenu"));
        press(53);
        assertEquals("5 is ignored in the question", 4, GameEngine.savedLevel);
        // Key -6 answers the question; the level must be zero both in memory and in storage.
        press(-6);
        assertEquals(0, GameEngine.savedLevel);
        assertEquals(0, storedLevel());
        press(-7);
    }

    @Test
    public void helpTextWrapsToTheBoxAndPages() {
        select(16);
        press(53);
        TextPanel panel = GameEngine.scrollArea;
        assertTrue(panel.canScrollVertical(2));
        int width = panel.renderer.style.bounds.width;
        int[] lines = (int[]) get(panel, "lines");
        int count = ((Integer) get(panel, "lineCount")).intValue();
        byte[] text = (byte[]) get(panel, "text");
        // Newline bytes (10) give the line count the text would have without wrapping.
        int breaks = 0;
        for (int i = 0; i < text.length; i++) {
            breaks += text[i] == 10 ? 1 : 0;
        }
        assertTrue("long lines are wrapped", count > breaks + 1);
        for (int i = 0; i < count; i++) {
            // lines holds start/end offset pairs, so line i spans lines[2i] to lines[2i+1].
            byte[] line = new byte[lines[i * 2 + 1] - lines[i * 2]];
            System.arraycopy(text, lines[i * 2], line, 0, line.length);
            // A line may be wider than the box only if it is empty or has no space to break at.
            assertTrue(panel.renderer.measureText(line, panel.renderer.style.fontSlot) <= width || line.length == 0
                    || new String(line).indexOf(' ') < 0);
        }
        // Capped at 50 presses so a panel that never ends fails the test rather than looping
        // forever.
        for (int i = 0; i < 50 && panel.canScrollVertical(2); i++) {
            press(-2);
        }
        assertFalse("paging reaches the end", panel.canScrollVertical(2));
        press(-1);
        assertTrue(panel.canScrollVertical(2));
        press(-7);
    }

    @Test
    public void aboutShowsTheVersion() {
        select(17);
        press(53);
        assertTrue(new String((byte[]) get(GameEngine.scrollArea, "text")).indexOf("1.0.6") > 0);
        press(-7);
    }

    @Test
    public void colourCodesTakeNoWidth() {
        byte[] red = {1, (byte) 255, 0, 0, '=', 'A', 'B'};
        // The bytes before 'A' and 'B' must add nothing to the measured width.
        assertEquals(GameEngine.font.measureText("AB".getBytes(), 0), GameEngine.font.measureText(red, 0));
    }

    @Test
    public void zExitSavesAndEndsTheMidlet() throws Exception {
        GameEngine.savedLevel = 2;
        select(18);
        press(53);
        assertEquals(4, tab());
        press(53);
        assertEquals("5 is ignored in the question", 4, tab());
        // Held rather than pressed; the stored level must still be the 2 set above.
        hold(-6);
        assertFalse((Boolean) get(canvas, "running"));
        assertEquals("the MIDlet is destroyed", null, org.microemu.MIDletBridge.getMIDletContext(main.TemplateMIDlet.getInstance()));
        assertEquals(2, storedLevel());
    }
}
