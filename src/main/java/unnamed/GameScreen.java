/*
 * Runs the front-end menu as numbered tabs on one Menu. Tab 0 is the entry list, whose items lead
 * to tabs 5, 1, 2, 3 and 4. Tab 1 toggles sound and opens a text submenu, tabs 2 and 3 show
 * scrolling text, tab 4 shows a prompt whose activation calls MainCanvas.quit, and tab 5 picks one
 * of ten levels and starts it. setVisible(false) builds the menu and enters tab 0; onKey then
 * routes keys to cursor moves, activateItem or the menu's back action, and every tab change goes
 * through selectTab, which rebuilds fonts, colours, entry and scroll text for that tab. currentTab
 * is static, so the open tab is shared by every instance, and onPaint draws the centred background
 * except on tab 5, then the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameEngine;
import main.MainCanvas;
import main.TextKeys;

public final class GameScreen extends Screen {
    /**
     * The engine held in Screen's shared field, cast once; its soundTextId gives the text of the
     * sound item shown on tab 1.
     */
    private GameEngine game = (GameEngine) shared;
    /**
     * Static, so the open tab outlives any one GameScreen; every key, activation and paint handler
     * switches on it.
     */
    private static int currentTab;
    /**
     * Tab that was open before the last selectTab; tab 1 stops sound only when this is 0.
     */
    private int previousTab;
    private Menu menu;
    /**
     * True while tab 1 shows its text submenu instead of its two-item list; it blocks up, down and
     * key 53 and changes what selectTab builds for tab 1.
     */
    private boolean inSubmenu;

    public GameScreen() {
        this.options.timeout = 70L;
        this.options.repeatTimer = true;
        this.menu = new Menu();
        // menuSelection starts at 0, so setVisible restores the first tab-0 item unless something
        // sets it later.
        GameEngine.menuSelection = 0;
        this.inSubmenu = false;
    }

    /**
     * Loads the arrow, lock and background images and the shared title bar, each only when its
     * field is null, so repeat calls reload only what was released. Tab 0 and onPaint call it
     * after releaseImages or tab 5 have dropped the background.
     */
    private void ensureSprites() {
        if (this.menu.arrowImage == null) {
            this.menu.arrowImage = new SpriteImage();
            this.menu.arrowImage.load(TextKeys.PNG_MENU_ARROW);
        }

        if (this.menu.lockImage == null) {
            this.menu.lockImage = new SpriteImage();
            this.menu.lockImage.load(TextKeys.PNG_LOCK);
        }

        if (this.menu.backgroundImage == null) {
            this.menu.backgroundImage = new SpriteImage();
            this.menu.backgroundImage.load(TextKeys.PNG_MENU);
        }

        // titleBarImage is static on GameEngine, and tabs 2 and 3 place their text by its height,
        // so it has to be loaded before those tabs open.
        if (GameEngine.titleBarImage == null) {
            GameEngine.titleBarImage = new SpriteImage();
            GameEngine.titleBarImage.load(TextKeys.PNG_LEVEL_SEL_TITLE);
        }

    }

    public final void update() {
        this.menu.clear();
    }

    /**
     * Rebuilds the menu for a tab: shared text styles, fonts and colours first, then the tab's
     * entry and items. forceReload resets the entry before it is rebuilt; -1 is taken as tab 0
     * with a forced reload.
     */
    private void selectTab(int tab, boolean forceReload) {
        if (tab == -1) {
            this.previousTab = 0;
            tab = 0;
            currentTab = 0;
            forceReload = true;
        }

        // For -1, currentTab was just set to 0, so previousTab also ends up 0.
        this.previousTab = currentTab;
        currentTab = tab;
        GameEngine.resetTextStyle(GameEngine.font);
        GameEngine.styleList(GameEngine.scrollArea);
        this.menu.visibleRows = 5;
        this.menu.mode = 0;
        Menu.setFonts((byte) 0, (byte) 0, (byte) 1, (byte) 1);
        this.menu.setColors(-1, -1, -16777216, -65536, -1);
        GameEngine.setTextFont(GameEngine.font, Menu.titleFont);
        if (forceReload) {
            this.menu.entries[tab].reset();
        }

        // A five-row layout is set before the switch; tab 0 lays out again with its own item
        // count.
        this.menu.layoutRows(5);
        int[] itemTexts;
        int[] itemTargets;
        switch (tab) {
            case 0:
                // Text ids are paired by position with the tab each item opens: the first item
                // opens tab 5 and the last opens tab 4.
                itemTexts = new int[]{14, 15, 16, 17, 18};
                itemTargets = new int[]{5, 1, 2, 3, 4};
                int itemCount = itemTexts.length;
                this.menu.layoutRows(itemCount);
                this.menu.setEntry(tab, itemTexts, itemTargets, 36, -1, itemCount, -1, -1, 0, -1);
                this.menu.setItems(tab, itemTexts, itemCount);
                // minHeight is read from the view rectangle only after the items are laid out.
                this.menu.minHeight = this.menu.getViewRect().height;
                // Images are released and the base sprites loaded again, so coming back from tab
                // 5, which dropped the background, restores it.
                this.menu.releaseImages();
                this.ensureSprites();
                break;
            case 1:
                // Sound stops only on entry from tab 0, so the sound started by turning sound on
                // keeps playing when tab 1 rebuilds itself.
                if (this.previousTab == 0) {
                    MainCanvas.getInstance().stopSound();
                }

                int[] menuItems;
                // In the submenu the tab shows textLines[12] as plain text with no item list.
                // Otherwise it lists the sound item, whose text id flips between 24 and 25, and
                // item 20, which opens the submenu.
                if (this.inSubmenu) {
                    this.sendText(GameEngine.textLines[12].getBytes(), false, 162);
                    this.menu.setEntry(tab, null, null, 20, -2, 0, 1, 1, 2, 3);
                } else {
                    menuItems = new int[]{this.game.soundTextId, 20};
                    // Both items target tab 1, so activating either re-enters this tab and
                    // rebuilds the list from the current soundTextId.
                    itemTargets = new int[]{1, 1};
                    int optionCount = menuItems.length;
                    this.menu.setEntry(tab, menuItems, itemTargets, 15, -1, optionCount, -1, 0, 0, 1);
                    this.menu.setItems(tab, menuItems, optionCount);
                }
                break;
            case 2:
                MainCanvas.getInstance().stopSound();
                byte[] helpText = GameEngine.textLines[22].getBytes();
                Menu.setFonts((byte) 0, (byte) 1, (byte) 1, (byte) 1);
                this.sendText(helpText, true, 136);
                GameEngine.scrollArea.loadFromBytes(helpText, (int[]) null);
                // The text area starts 5 pixels under the title bar, is 10 pixels narrower than
                // the screen and ends one menu font height above the bottom. For example, a
                // 240x320 screen with a 40-pixel title bar and a 16-pixel menu font gives x 5, y
                // 45, width 230, height 264.
                int textHeight = GameEngine.screenHeight - GameEngine.titleBarImage.height - GameEngine.menuFontHeight;
                Bounds textRect = GameEngine.createItemRect(5, GameEngine.titleBarImage.height + 5, GameEngine.screenWidth - 10, textHeight, 1);
                GameEngine.setTextBounds(GameEngine.scrollArea.renderer, textRect);
                this.menu.setEntry(tab, (int[]) null, (int[]) null, 16, -2, 0, -1, 0, -1, 1);
                break;
            case 3:
                MainCanvas.getInstance().stopSound();
                // Four textLines entries with three literal strings between them, joined and
                // encoded by getBytes in the platform default charset.
                byte[] creditsText = (new StringBuffer()).append(GameEngine.textLines[38]).append("Cirque du Freak: The Vampire's Assistant").append(GameEngine.textLines[39]).append("1.0.6").append(GameEngine.textLines[40]).append("Sample Studio").append(GameEngine.textLines[41]).toString().getBytes();
                Menu.setFonts((byte) 0, (byte) 0, (byte) 1, (byte) 1);
                this.sendText(creditsText, true, 136);
                GameEngine.scrollArea.loadFromBytes(creditsText, (int[]) null);
                // Same placement as tab 2: below the title bar, 5-pixel margins, one menu font
                // height left at the bottom.
                int creditsHeight = GameEngine.screenHeight - GameEngine.titleBarImage.height - GameEngine.menuFontHeight;
                Bounds creditsRect = GameEngine.createItemRect(5, GameEngine.titleBarImage.height + 5, GameEngine.screenWidth - 10, creditsHeight, 1);
                GameEngine.setTextBounds(GameEngine.scrollArea.renderer, creditsRect);
                this.menu.setEntry(tab, (int[]) null, (int[]) null, 17, -2, 0, -1, 0, -1, 1);
                break;
            case 4:
                MainCanvas.getInstance().stopSound();
                // textLines[8] is shown as a prompt with no items; activating it on this tab quits
                // through MainCanvas.
                byte[] quitText = GameEngine.textLines[8].getBytes();
                Menu.setFonts((byte) 0, (byte) 0, (byte) 1, (byte) 1);
                this.sendText(quitText, false, 162);
                this.menu.setEntry(tab, (int[]) null, (int[]) null, 18, -2, 0, -1, 0, 2, 3);
                break;
            case 5:
                // Ten level labels, text ids 42 to 51. The entry has no targets, so activateItem
                // starts a level here instead of changing tab.
                menuItems = new int[]{42, 43, 44, 45, 46, 47, 48, 49, 50, 51};
                int levelCount = menuItems.length;
                this.menu.setEntry(tab, menuItems, (int[]) null, 31, -1, levelCount, -1, 0, 0, 1);
                this.menu.setItems(tab, menuItems, levelCount);
                // Cursor and levelIndex start on savedLevel, the value at which the left and right
                // keys wrap.
                this.menu.entries[currentTab].selectedIndex = GameEngine.savedLevel;
                GameEngine.levelIndex = GameEngine.savedLevel;
                // The background is reset and dropped before loadImages; onPaint skips it on this
                // tab and reloads it through ensureSprites once another tab is open.
                this.menu.backgroundImage.reset();
                this.menu.backgroundImage = null;
                this.menu.loadImages();
                this.menu.mode = 1;
        }

    }

    /**
     * Loads text into the shared scroll area with the menu's font and colours. It copies out the
     * current renderer and list styles, changes only the fields below and writes them back, so
     * other style fields keep their values. isSelection true sets attack 6 and the menu's selected
     * and back colours; false zeroes all three.
     */
    private void sendText(byte[] text, boolean isSelection, int paintMode) {
        GameEngine.scrollArea.renderer.copyStyleTo(GameEngine.textStyle);
        GameEngine.textStyle.fontSlot = Menu.highlightFont;
        GameEngine.textStyle.color = this.menu.textColor;
        GameEngine.textStyle.backColor = this.menu.backColor;
        GameEngine.scrollArea.renderer.setStyle(GameEngine.textStyle);
        GameEngine.scrollArea.copyStyleTo(GameEngine.listStyle);
        GameEngine.listStyle.paintMode = paintMode;
        if (isSelection) {
            GameEngine.listStyle.attack = 6;
            GameEngine.listStyle.selectedColor = this.menu.selectedColor;
            GameEngine.listStyle.backColor = this.menu.backColor;
        } else {
            GameEngine.listStyle.selectedColor = 0;
            GameEngine.listStyle.backColor = 0;
            GameEngine.listStyle.attack = 0;
        }

        GameEngine.listStyle.showScrollValue = false;
        GameEngine.listStyle.rotatingCursor = false;
        GameEngine.scrollArea.setStyle(GameEngine.listStyle);
        GameEngine.scrollArea.loadFromBytes(text, (int[]) null);
    }

    /**
     * -7 runs the tab's back action, -6 and 53 activate the selected item, -4/54 and -3/52 cycle
     * levels on tab 5, and -2/56 and -1/50 move the cursor. The positive codes are the MIDP Canvas
     * KEY_NUM values for 6, 4, 8, 2 and 5.
     */
    protected final void onKey(int key) {
        switch (key) {
            // On tab 1 the selected item's id is read before the tab changes; id -2 is the
            // submenu's back item, and choosing it leaves the submenu.
            case -7:
                boolean backSelected = false;
                switch (currentTab) {
                    case 1:
                        if (this.menu.items[this.menu.entries[currentTab].selectedIndex].id == -2) {
                            backSelected = true;
                            this.inSubmenu = false;
                        }
                }

                if (this.menu.hasAction(currentTab)) {
                    this.selectTab(this.menu.getAction(currentTab), false);
                }

                // After backing out of the submenu, the cursor goes to index 1, the item 20 that
                // opened it.
                if (backSelected && currentTab == 1) {
                    this.menu.entries[currentTab].selectedIndex = 1;
                }

                return;
            case -6:
                // Falls into the -5 return, so -6 does nothing besides activating.
                this.activateItem();
            case -5:
            default:
                return;
            case -4:
            case 54:
                // Right wraps to 0 after savedLevel; otherwise nextOption advances the cursor.
                // With savedLevel 3, right from 3 goes to 0.
                if (currentTab == 5) {
                    if (this.menu.entries[currentTab].selectedIndex == GameEngine.savedLevel) {
                        this.menu.entries[currentTab].selectedIndex = 0;
                    } else {
                        this.menu.nextOption(currentTab);
                    }

                    // Each step loads the preview image of the newly selected level from
                    // levelMapPaths.
                    this.menu.levelMapImage = new SpriteImage();
                    this.menu.levelMapImage.load(this.menu.levelMapPaths[this.menu.entries[currentTab].selectedIndex]);
                }
                break;
            case -3:
            case 52:
                if (currentTab == 5) {
                    // Left from 0 jumps to savedLevel, so left and right wrap at the same two
                    // ends.
                    if (this.menu.entries[currentTab].selectedIndex == 0) {
                        this.menu.entries[currentTab].selectedIndex = GameEngine.savedLevel;
                    } else {
                        this.menu.previousOption(currentTab);
                    }

                    this.menu.levelMapImage = new SpriteImage();
                    this.menu.levelMapImage.load(this.menu.levelMapPaths[this.menu.entries[currentTab].selectedIndex]);
                }
                break;
            case -2:
            case 56:
                if (currentTab != 5) {
                    // On tab 1 with savedLevel 0, up and down are ignored.
                    if (currentTab == 1 && GameEngine.savedLevel == 0) {
                        return;
                    }

                    // The submenu and tab 4 have no list to move through, so the key falls to
                    // break and does nothing.
                    if (!this.inSubmenu && currentTab != 4) {
                        this.menu.moveDown(currentTab);
                        return;
                    }
                }
                break;
            case -1:
            case 50:
                if (currentTab != 5) {
                    if (currentTab == 1 && GameEngine.savedLevel == 0) {
                        return;
                    }

                    if (!this.inSubmenu && currentTab != 4) {
                        this.menu.moveUp(currentTab);
                        return;
                    }
                }
                break;
            case 53:
                // Key 53 activates like -6, except in the submenu and on tab 4, where only -6
                // does.
                if (!this.inSubmenu && currentTab != 4) {
                    this.activateItem();
                    return;
                }
        }

    }

    /**
     * Carries out the selected item of the current tab. Tabs 4 and 5 set handled, which skips the
     * tab switch at the end; on other tabs the menu's target entry then picks the next tab.
     */
    private void activateItem() {
        boolean handled = false;
        switch (currentTab) {
            case 1:
                // Actions -1 and -2 are back items. Actions 24 and 25 swap soundTextId between each
                // other and stop or play sound.
                if (this.menu.items[this.menu.entries[currentTab].selectedIndex].id != -1 && this.menu.items[this.menu.entries[currentTab].selectedIndex].id != -2) {
                    switch (this.menu.items[this.menu.entries[currentTab].selectedIndex].id) {
                        case 20:
                            // Only the flag is set here; the target-entry switch below then
                            // rebuilds tab 1 as the submenu.
                            this.inSubmenu = true;
                            break;
                        case 24:
                            this.game.soundTextId = 25;
                            GameEngine.soundOn = false;
                            MainCanvas.instance.stopSound();
                            break;
                        case 25:
                            this.game.soundTextId = 24;
                            GameEngine.soundOn = true;
                            MainCanvas.instance.stopSound();
                            MainCanvas.instance.playSound((byte) 1);
                    }
                } else {
                    // A back item inside the submenu resets MainCanvas and leaves the submenu.
                    if (this.inSubmenu) {
                        MainCanvas.getInstance().reset();
                        this.inSubmenu = false;
                    }
                }
            case 2:
            case 3:
            default:
                break;
            case 4:
                handled = true;
                MainCanvas.getInstance().quit();
                break;
            case 5:
                // levelIndex is set before it indexes Labels.levelStartModes below.
                GameEngine.levelIndex = this.menu.entries[currentTab].selectedIndex;
                handled = true;
                MainCanvas.instance.stopSound();
                // The game screen is shown before loadMode, stage and the loading flags are set
                // and before the menu images are released.
                showScreen(1, true);
                GameEngine.loadMode = Labels.levelStartModes[GameEngine.levelIndex];
                GameEngine.stage = 0;
                this.game.loadingScreenShown = true;
                this.menu.releaseImages();
                if (GameEngine.levelIndex == 0) {
                    GameScreen2.showingText = true;
                }

                // The loading image is created only when loadingImageEnabled is set.
                if (GameEngine.loadingImageEnabled) {
                    this.game.loadingImage = new SpriteImage();
                    this.game.loadingImage.load(TextKeys.PNG_LOADING);
                }
        }

        if (!handled && this.menu.hasTargetEntry(currentTab)) {
            // getTargetEntry yields the tab to go to. Reload happens only when the tab changes, so
            // re-entering the same tab keeps its selection.
            int nextTab = this.menu.getTargetEntry(currentTab);
            boolean reload;
            if (nextTab != currentTab) {
                reload = true;
            } else {
                reload = false;
            }

            this.selectTab(nextTab, reload);
        }

    }

    protected final void setVisible(boolean visible) {
        if (!visible) {
            this.ensureSprites();
            // This setup runs when the screen is passed false. The tab-0 selection is restored
            // from GameEngine.menuSelection, which the constructor sets to 0.
            this.menu.init(10, 7);
            this.selectTab(0, false);
            this.menu.entries[0].selectedIndex = GameEngine.menuSelection;
        }

    }

    /**
     * On every tab but 5 the viewport is cleared and the background is centred at (screen size
     * minus image size) >> 1, the shift applying after the subtraction. For example, a 240-wide
     * screen and a 200-wide image give x 20. The menu is then drawn with the clock's elapsed
     * milliseconds.
     */
    protected final void onPaint(Graphics g) {
        if (currentTab != 5) {
            // The background is null after tab 5 or releaseImages, so it is reloaded before
            // drawing.
            if (this.menu.backgroundImage == null) {
                this.ensureSprites();
            }

            GameEngine.painter.fillViewport(g, 0);
            Viewport.drawImageRegion(g, this.menu.backgroundImage, GameEngine.screenWidth - this.menu.backgroundImage.width >> 1, GameEngine.screenHeight - this.menu.backgroundImage.height >> 1, 0, 0, this.menu.backgroundImage.width, this.menu.backgroundImage.height, 0);
        }

        this.menu.paint(g, currentTab, GameEngine.clock.getDeltaMs());
    }
}
