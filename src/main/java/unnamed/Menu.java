/*
 * Runs a game menu built from a pool of ten items shared by every entry, a set of entries that
 * each keep a selection, title, footer, targets and soft keys, and a window of up to eleven row
 * slots over the items. init allocates all of this, then layoutRows or setViewRect sizes and
 * centres the view rectangle. setEntry then fills the item pool for one entry and setItems places
 * its rows. The order matters: setEntry places the title from scrollBounds, and mode 1 in setItems
 * uses the item widths that setEntry measured. moveUp and moveDown scroll a vertical list in mode
 * 0, and nextOption and previousOption cycle a horizontal pair in mode 1. paint draws either the
 * text list or a level-select map, and the map needs loadImages first.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import main.GameEngine;
import main.TextKeys;

public final class Menu 
{
	/**
	 * Item pool that setEntry refills for whichever entry it was last given, so only one entry's
	 * items are held at a time.
	 */
	public MenuItem[] items;
	/**
	 * One record per entry, holding its selection, item count, title and footer text ids, targets,
	 * action and soft keys, all indexed by entryIndex.
	 */
	public MenuEntry[] entries;
	
	public int visibleRows;
	/**
	 * Maps each visible row to an item index, with -1 marking an empty row; paint stops at the
	 * first -1.
	 */
	private int[] slots;
	/**
	 * Screen position of each visible row. Positions belong to rows, not items, so a scrolled item
	 * is drawn at its row's position.
	 */
	private Point[] slotPositions;
	/**
	 * Area the list rows are centred in; null until init and again after clear.
	 */
	private Bounds viewRect;
	private Bounds scrollBounds;
	
	private Point titlePosition;
	private Point cursorRect;
	
	/**
	 * 0 lays items out as a vertical scrolling list and 1 as a horizontal pair. Navigation methods
	 * check it before moving the selection.
	 */
	public int mode;
	public int selectedColor;
	public int backColor;
	public int highlightColor;
	public int textColor;
	
	private int pending;
	public int minHeight;
	private int maxItems;
	public int entryCount;
	/**
	 * Number of rows setItems laid out; moveUp, moveDown and paint bound the slot window by it.
	 */
	private int shownCount;
	
	/**
	 * Static, so every Menu shares these fonts; the constructor and init both write their defaults
	 * back.
	 */
	public static byte textFont;
	public static byte titleFont;
	public static byte highlightFont;

    public String[] levelMapPaths = new String[10];

	private SpriteImage levelSelectBackground;
	private SpriteImage levelSelectObjects;
	public SpriteImage levelMapImage;
	public SpriteImage lockImage;
	public SpriteImage arrowImage;
	public SpriteImage backgroundImage;
	/**
	 * Cycles through 0 to 4 in drawArrows to animate the arrow pair.
	 */
	private short animFrame = 0;
	
	/**
	 * Rows of six ints from loadTable, read by the level-select branch of paint.
	 */
	private int[][] layoutTable;
	
	/**
	 * blinkCounter alternates 0 and 1 each level-select frame and blinkDirection flips sign every
	 * second frame, which makes the marker bob by one pixel.
	 */
	private int blinkCounter = 0;
	private int blinkDirection = -1;
    /**
     * Sets default fonts and colours and keeps all arrays null. reset therefore skips every
     * allocated part here, and init must run before layout or navigation.
     */
    public Menu()
    {
        this.levelMapPaths[0] = TextKeys.PNG_LEVEL_SEL_MAP_01_A;
        this.levelMapPaths[1] = TextKeys.PNG_LEVEL_SEL_MAP_01_B;
        this.levelMapPaths[2] = TextKeys.PNG_LEVEL_SEL_MAP_01_C;
        this.levelMapPaths[3] = TextKeys.PNG_LEVEL_SEL_MAP_02_A;
        this.levelMapPaths[4] = TextKeys.PNG_LEVEL_SEL_MAP_02_B;
        this.levelMapPaths[5] = TextKeys.PNG_LEVEL_SEL_MAP_02_C;
        this.levelMapPaths[6] = TextKeys.PNG_LEVEL_SEL_MAP_03_A;
        this.levelMapPaths[7] = TextKeys.PNG_LEVEL_SEL_MAP_03_B;
        this.levelMapPaths[8] = TextKeys.PNG_LEVEL_SEL_MAP_04_A;
        this.levelMapPaths[9] = TextKeys.PNG_LEVEL_SEL_MAP_04_B;
        this.items = null;
        this.entries = null;
        this.slots = null;
        this.slotPositions = null;
        this.scrollBounds = null;
        this.viewRect = null;
        this.titlePosition = null;
        this.cursorRect = null;
        this.textFont = 0;
        this.titleFont = 0;
        this.highlightFont = 1;
        this.mode = 0;
        this.selectedColor = -1;
        this.backColor = -16777216;
        this.highlightColor = -65536;
        this.textColor = -1;
        this.minHeight = 0;
        this.pending = 0;
        this.visibleRows = 11;
        this.reset();
    }
	
	/**
	 * The fourth argument is not stored. Call this after init, because init resets all three
	 * fonts.
	 */
	public static void setFonts(final byte textFont, final byte titleFont, final byte highlightFont, final byte b4) {
		Menu.textFont = textFont;
		Menu.titleFont = titleFont;
		Menu.highlightFont = highlightFont;
	}
	
	/**
	 * Only the last two arguments are stored; selectedColor and backColor go back to their
	 * constructor values.
	 */
	public final void setColors(final int n, final int n2, final int n3, final int highlightColor, final int textColor) {
		this.selectedColor = -1;
		this.backColor = -16777216;
		this.highlightColor = highlightColor;
		this.textColor = textColor;
	}
	
	/**
	 * A zero entryCount returns before anything changes, leaving any earlier allocation in place.
	 */
	public final void init(final int n, final int entryCount) {
		if (entryCount == 0) {
			return;
		}
		// Drops every earlier array and object first, so items, entries and selections from a
		// previous menu are lost.
		this.clear();
		this.minHeight = 0;
		this.pending = 0;
		Menu.textFont = 0;
		Menu.titleFont = 0;
		Menu.highlightFont = 1;
		this.selectedColor = -1;
		this.backColor = -16777216;
		this.scrollBounds = new Bounds();
		this.viewRect = new Bounds();
		this.titlePosition = new Point();
		this.cursorRect = new Point();
		this.visibleRows = 11;
		// Eleven row slots against the ten items allocated below, so the slot window can be one
		// longer than the item pool.
		this.slots = new int[this.visibleRows];
		this.slotPositions = new Point[this.visibleRows];
		for (int i = this.visibleRows - 1; i >= 0; --i) {
			this.slotPositions[i] = new Point();
		}
		this.items = new MenuItem[this.maxItems = 10];
		for (int j = this.maxItems - 1; j >= 0; --j) {
			this.items[j] = new MenuItem(this);
		}
		this.entries = new MenuEntry[this.entryCount = entryCount];
		for (int k = entryCount - 1; k >= 0; --k) {
			this.entries[k] = new MenuEntry(this);
		}
		// reset copies the screen rectangle into the new viewRect and marks all slots empty, so a
		// layout call is still needed before rows have positions.
		this.reset();
	}
	
	// Reads comma-separated integers up to a '$' marker into rows of six.
	public final int[][] loadTable(final String path, final int columns) {
		// The resource is read twice: once to count commas and size the table, then again to
		// parse. Its data must end with '$'.
		int[][] table = null;
		try {
			int commaCount = 0;
			int row = 0;
			final StringBuffer sb = new StringBuffer();
			InputStream inputStream;
			for (char ch = (char)(inputStream = this.getClass().getResourceAsStream(path)).read(); ch != '$'; ch = (char)inputStream.read()) {
				if (ch == ',') {
					++commaCount;
				}
			}
			inputStream.close();
			// Text after the last comma is never parsed, and a trailing partial row is not given a
			// row. Example: 13 commas give two rows.
			table = new int[commaCount / 6][6];
			InputStream inputStream2;
			char ch = (char)(inputStream2 = this.getClass().getResourceAsStream(path)).read();
			int column = 0;
			while (ch != '$') {
				if (ch == ',') {
					table[row][column] = Integer.parseInt(sb.toString().trim());
					sb.delete(0, sb.length());
					if (++column == 6) {
						column = 0;
						++row;
					}
				}
				else {
					sb.append(ch);
				}
				ch = (char)inputStream2.read();
			}
			inputStream2.close();
		}
		catch (Exception ex) {
			System.out.println("Exception in the loading of 2D array" + ex);
		}
		// On any exception the message is printed and whatever exists is returned: null if the
		// first pass failed, or a partly filled table if parsing failed.
		return table;
	}
	
	/**
	 * Uses GameEngine.levelIndex to pick the map, so it must be within 0 to 9, the ten paths the
	 * constructor set.
	 */
	public final void loadImages() {
		// arrowImage is loaded once and kept. releaseImages does not drop it.
		if (this.arrowImage == null) {
			(this.arrowImage = new SpriteImage()).load(TextKeys.PNG_MENU_ARROW);
		}
		// The table must have at least 21 rows, because paint indexes rows up to 20.
		this.layoutTable = this.loadTable(TextKeys.TXT_LEVEL_SEL_OBJ, 6);
		(this.levelSelectBackground = new SpriteImage()).load(TextKeys.PNG_LEVEL_SEL_BG1);
		(this.levelSelectObjects = new SpriteImage()).load(TextKeys.PNG_LEVEL_SEL_OBJECTS);
		(this.levelMapImage = new SpriteImage()).load(this.levelMapPaths[GameEngine.levelIndex]);
	}
	
	/**
	 * lockImage, backgroundImage and arrowImage are kept, so only the level-select images are
	 * reloaded by the next loadImages.
	 */
	public final void releaseImages() {
		this.levelSelectBackground = null;
		this.levelSelectObjects = null;
		this.levelMapImage = null;
	}
	
	/**
	 * Returns a copy, so callers can change the result without moving the menu's view.
	 */
	public final Bounds getViewRect() {
		final Bounds rect = new Bounds();
		rect.copyFrom(this.viewRect);
		return rect;
	}
	
	private void updateScrollBounds() {
		this.scrollBounds.clear();
		// Extends viewRect upward by two text line heights at full screen width and keeps the
		// bottom edge. Example: line height 8, view y 40 and height 100 give bounds y 24 and height
		// 116.
		final int titleSpace = (GameEngine.font.lineHeight(Menu.textFont) << 1);
		this.scrollBounds.offsetX = 0;
		this.scrollBounds.width = GameEngine.screenWidth;
		this.scrollBounds.offsetY = this.viewRect.offsetY - titleSpace;
		this.scrollBounds.height = this.viewRect.height + titleSpace;
	}
	
	/**
	 * Must come after init, since viewRect and scrollBounds are only allocated there.
	 */
	public final void setViewRect(final Bounds rect) {
		this.viewRect.clear();
		this.viewRect.copyFrom(rect);
		final int lineHeight = GameEngine.font.lineHeight(Menu.textFont);
		final int reserved = (lineHeight << 1) + lineHeight;
		// Height is capped at the screen minus three text line heights, then raised to minHeight, so
		// minHeight wins when it is larger. Example: screen 208, line height 8: cap 184.
		if (this.viewRect.height > GameEngine.screenHeight - reserved) {
			this.viewRect.height = GameEngine.screenHeight - reserved;
		}
		if (this.viewRect.height < this.minHeight) {
			this.viewRect.height = this.minHeight;
		}
		// Centres vertically; the shift applies to the difference. Example: screen 208 and height
		// 184 give offsetY 12.
		this.viewRect.offsetY = GameEngine.screenHeight - this.viewRect.height >> 1;
		final Bounds wipeRect;
		(wipeRect = new Bounds()).copyFrom(this.viewRect);
		// The wipe starts 5 pixels further right and is 5 narrower, so its right edge stays at the
		// view's right edge.
		wipeRect.offsetX += 5;
		wipeRect.width -= 5;
		GameEngine.drawWipe(GameEngine.scrollArea.graphics, wipeRect);
		// Runs after the height and offset are final, because scrollBounds is derived from them.
		this.updateScrollBounds();
	}
	
	/**
	 * Sizes viewRect for rowCount rows plus one header row's height, capped at visibleRows rows,
	 * then centres it vertically and updates scrollBounds.
	 */
	public final void layoutRows(int rowCount) {
		this.viewRect.clear();
		if (rowCount > this.visibleRows) {
			rowCount = this.visibleRows;
		}
		int titleLineHeight;
		int rowHeight;
		// Row height is the title font's line height rounded up to even, so half of it stays whole
		// when centring.
		if ((titleLineHeight = GameEngine.font.lineHeight(Menu.titleFont)) % 2 != 0) {
			rowHeight = titleLineHeight + 1;
		}
		else {
			rowHeight = titleLineHeight;
		}
		// The gap between rows is a quarter of the row height.
		final int rowGap = rowHeight >> 2;
		int textLineHeight;
		if ((textLineHeight = GameEngine.font.lineHeight(Menu.textFont)) % 2 != 0) {
			--textLineHeight;
		}
		int reserved;
		// Space kept free is two text lines plus the text line height rounded down to even, then
		// forced even. Example: line height 11 gives 22 + 10 = 32.
		if ((reserved = (GameEngine.font.lineHeight(Menu.textFont) << 1) + textLineHeight) % 2 != 0) {
			--reserved;
		}
		this.viewRect.offsetX = 0;
		this.viewRect.width = GameEngine.screenWidth;
		// Example: title line height 15 gives row 16 and gap 4; three rows give 16 + 48 + 8 = 72.
		// With a screen of 208 and reserve 32 the cap is 176, and offsetY becomes (208 - 72) >> 1
		// = 68.
		this.viewRect.height = rowHeight + rowCount * rowHeight + (rowCount - 1) * rowGap;
		if (this.viewRect.height > GameEngine.screenHeight - reserved) {
			this.viewRect.height = GameEngine.screenHeight - reserved;
		}
		if (this.viewRect.height < this.minHeight) {
			this.viewRect.height = this.minHeight;
		}
		// An odd height, including one that came from minHeight, is made even so the centred
		// offset is exact.
		if (this.viewRect.height % 2 != 0) {
			--this.viewRect.height;
		}
		this.viewRect.offsetY = GameEngine.screenHeight - this.viewRect.height >> 1;
		final Bounds wipeRect;
		(wipeRect = new Bounds()).copyFrom(this.viewRect);
		wipeRect.offsetX += 5;
		wipeRect.width -= 5;
		GameEngine.drawWipe(GameEngine.scrollArea.graphics, wipeRect);
		this.updateScrollBounds();
	}
	
	/**
	 * Records the entry's item count, removes -1 ids from it, and places the rows for the current
	 * mode. Mode 1 needs the widths measured by setEntry.
	 */
	public final void setItems(final int entryIndex, final int[] itemIds, int itemCount) {
		this.fillSlots();
		// Stored before the cap below, so the entry keeps the full count while at most visibleRows
		// rows are placed.
		this.entries[entryIndex].itemCount = itemCount;
		if (itemCount > this.visibleRows) {
			itemCount = this.visibleRows;
		}
		// Out-of-range requests return here with the slots already refilled by fillSlots.
		if (entryIndex < 0 || entryIndex >= this.entryCount || itemCount <= 0 || itemCount > this.maxItems) {
			return;
		}
		int titleLineHeight;
		int rowHeight;
		if ((titleLineHeight = GameEngine.font.lineHeight(Menu.titleFont)) % 2 != 0) {
			rowHeight = titleLineHeight + 1;
		}
		else {
			rowHeight = titleLineHeight;
		}
		final int rowGap = rowHeight >> 2;
		// Counts the -1 ids among the first itemCount ids; those rows are not placed, and the
		// entry's count drops by the same amount.
		int skippedCount = 0;
		if (itemIds != null) {
			for (int i = 0; i < itemCount; ++i) {
				if (itemIds[i] == -1) {
					++skippedCount;
				}
			}
		}
		final int shownCount = itemCount - skippedCount;
		this.entries[entryIndex].itemCount -= skippedCount;
		switch (this.mode) {
			case 0: {
				this.shownCount = shownCount;
				final int rowX = this.viewRect.offsetX;
				// Mode 0 stacks the rows centred in viewRect, each (rowHeight + rowGap) apart. Example:
				// rowHeight = 12, rowGap = 3, three rows, viewRect y = 70, height = 68: block is 3*15 - 3 = 42, so
				// the first y is 70 + 34 - 21 = 83, then 98 and 113.
				int rowY = ((this.viewRect.height >> 1) + (-((rowHeight + rowGap) * shownCount - rowGap) >> 1)) + this.viewRect.offsetY;
				for (int j = 0; j < shownCount; ++j) {
					this.items[j].x = rowX;
					this.items[j].y = rowY;
					this.slotPositions[j].posX = this.items[j].x;
					this.slotPositions[j].posY = this.items[j].y;
					rowY += rowHeight + rowGap;
				}
				break;
			}
			case 1: {
				// Mode 1 always shows two items side by side, starting at the entry's selected
				// index.
				this.shownCount = 2;
				final int quarterWidth = GameEngine.screenWidth >> 2;
				final int xOffset = quarterWidth + this.viewRect.offsetX;
				// Puts the row's top half a row height above the view's centre; the gap terms
				// cancel. A negative odd value shifted right rounds down, for example -13 >> 1 is
				// -7.
				int yOffset = ((this.viewRect.height >> 1) + (-(rowHeight + rowGap - rowGap) >> 1)) + this.viewRect.offsetY;
				for (int i = 0; i < shownCount; ++i) {
					this.items[i].x = xOffset;
					this.items[i].y = yOffset;
					this.slotPositions[i].posX = this.items[i].x;
					this.slotPositions[i].posY = this.items[i].y;
				}
				switch (this.mode) {
					case 0: {
						return;
					}
					case 1: {
						final int screenWidth = GameEngine.screenWidth;
						int gap = 0;
						int widthSum = 0;
						// Items firstItem and firstItem + 1 are both read, so the selected index
						// must be at most 8 in this mode.
						final int firstItem = this.entries[entryIndex].selectedIndex;
						for (int j = 0; j < this.shownCount; ++j) {
							widthSum += this.items[firstItem + j].width;
						}
						if (this.shownCount > 1) {
							// When two items are shown they are one eighth of the screen width
							// apart.
							gap = screenWidth >> 3;
						}
						int totalWidth = widthSum;
						if (this.shownCount > 1) {
							totalWidth += gap * (this.shownCount - 1);
						}
						// Centres the pair on screen. Example: screen 176, widths 40 and 50 and
						// gap 22 give total 112, so x = 32 and then 94.
						int x = screenWidth - totalWidth >> 1;
						for (int k = 0; k < this.shownCount; ++k) {
							final int item = firstItem + k;
							this.items[item].x = x;
							this.slotPositions[k].posX = x;
							if (k + 1 < this.shownCount) {
								x += this.items[item].width + gap;
							}
						}
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Fills the shared item pool and the entry record for one entry. The ids -1 and -2 for title
	 * and footer mean no text. A null itemIds marks every item -2 and leaves the entry empty.
	 */
	public final void setEntry(final int entryIndex, final int[] itemIds, final int[] itemTargets, final int titleText, final int footerText, final int idCount, final int targetEntry, final int action, final int leftKey, final int rightKey) {
		if (entryIndex < 0 || entryIndex >= this.entryCount) {
			return;
		}
		// Every item is reset, so items another entry set up earlier are gone after this call.
		this.clearSlots();
		for (int i = this.maxItems - 1; i >= 0; --i) {
			this.items[i].reset();
		}
		this.entries[entryIndex].titleText = titleText;
		if (titleText != -1 && titleText != -2) {
			// The title is measured with textFont. Its width drives the horizontal centring below.
			this.entries[entryIndex].titleWidth = GameEngine.font.measureText(GameEngine.textLines[titleText].getBytes(), Menu.textFont);
		}
		this.entries[entryIndex].footerText = footerText;
		if (footerText != -1 && footerText != -2) {
			GameEngine.textLines[footerText].getBytes();
		}
		this.entries[entryIndex].leftKey = leftKey;
		this.entries[entryIndex].rightKey = rightKey;
		// A selection from a previous call is kept while it is still within the idCount items, and
		// within the items left once -1 ids are skipped.
		if (this.entries[entryIndex].selectedIndex < 0 || this.entries[entryIndex].selectedIndex >= idCount) {
			this.entries[entryIndex].selectedIndex = 0;
		}
		if (titleText != -1 && titleText != -2) {
			this.titlePosition.reset();
			final int screenWidth = GameEngine.screenWidth;
			// The span is the wider of screen and title. Example: screen 176 and title 100 give
			// posX 38; a 200-wide title gives posX 0.
			int spanWidth = screenWidth;
			final int overflow;
			if ((overflow = this.entries[entryIndex].titleWidth - screenWidth) > 0) {
				spanWidth += overflow;
			}
			this.titlePosition.posX = spanWidth - this.entries[entryIndex].titleWidth >> 1;
			int textLineHeight = GameEngine.font.lineHeight(Menu.textFont);
			if (textLineHeight % 2 != 0) {
				++textLineHeight;
			}
			// Uses scrollBounds, so layoutRows or setViewRect must have run first; half a text
			// line height, rounded up to even, sits below its top.
			this.titlePosition.posY = this.scrollBounds.offsetY + (textLineHeight >> 1);
		}
		else {
			this.titlePosition.reset();
		}
		int skippedCount = 0;
		if (itemIds != null) {
			int packed = 0;
			for (int j = 0; j < idCount; ++j) {
				// -1 items are skipped and the rest packed to the front. The target still comes
				// from itemTargets at the source index j.
				if (itemIds[j] != -1) {
					this.items[packed].id = itemIds[j];
					this.items[packed].width = GameEngine.font.measureText(GameEngine.textLines[itemIds[j]].getBytes(), Menu.titleFont);
					if (itemTargets != null && j < itemTargets.length) {
						this.items[packed].targetEntry = itemTargets[j];
					}
					// Clamped to the last item, so ids beyond the pool's ten items keep
					// overwriting the last one.
					if (++packed >= this.items.length) {
						packed = this.items.length - 1;
					}
				}
				else {
					++skippedCount;
				}
			}
		}
		else {
			// -2 in items[0] tells paint that the list has no items.
			for (int k = this.maxItems - 1; k >= 0; --k) {
				this.items[k].id = -2;
			}
		}
		if (itemIds != null) {
			// The count is not capped at the pool size, and a selection beyond the packed items
			// goes back to 0.
			this.entries[entryIndex].itemCount = idCount - skippedCount;
			if (this.entries[entryIndex].selectedIndex >= this.entries[entryIndex].itemCount) {
				this.entries[entryIndex].selectedIndex = 0;
			}
		}
		else {
			this.entries[entryIndex].itemCount = 0;
		}
		this.entries[entryIndex].targetEntry = targetEntry;
		this.entries[entryIndex].action = action;
	}
	
	/**
	 * In mode 0, moves the selection down and wraps to the top, shifting the slot window when the
	 * selection passes the last shown row. Needs shownCount of at least 1 from setItems.
	 */
	public final void moveDown(final int entryIndex) {
		if (this.mode == 0) {
			if (this.entries[entryIndex].selectedIndex < this.entries[entryIndex].itemCount - 1) {
				++this.entries[entryIndex].selectedIndex;
				// Puts the new selection on the bottom row. Example: shownCount 5, slots 0 to 4
				// and selection moving to 5 give slots starting at 1; rows past itemCount become
				// -1.
				if (this.entries[entryIndex].selectedIndex > this.slots[this.shownCount - 1]) {
					final int firstShown = this.entries[entryIndex].selectedIndex - (this.shownCount - 1);
					for (int i = 0; i < this.visibleRows; ++i) {
						if (firstShown + i < this.entries[entryIndex].itemCount) {
							this.slots[i] = firstShown + i;
						}
						else {
							this.slots[i] = -1;
						}
					}
				}
			}
			else {
				// Wrapping resets the slots to 0 to 9 through fillSlots; the eleventh slot keeps
				// its old value.
				this.entries[entryIndex].selectedIndex = 0;
				if (this.entries[entryIndex].itemCount > 0) {
					this.fillSlots();
				}
			}
		}
		// The scroll area steps in every mode, even when mode 1 left the selection alone.
		GameEngine.scrollArea.scrollStep(2);
	}
	
	/**
	 * In mode 0, moves the selection up; above the top it wraps to the last item, but only when
	 * there are at least two.
	 */
	public final void moveUp(final int entryIndex) {
		if (this.mode == 0) {
			if (this.entries[entryIndex].selectedIndex > 0) {
				--this.entries[entryIndex].selectedIndex;
				// Puts the new selection on the top row and renumbers the rows below it, with -1
				// past the last item.
				if (this.entries[entryIndex].selectedIndex < this.slots[0]) {
					final int firstShown = this.entries[entryIndex].selectedIndex;
					for (int i = 0; i < this.visibleRows; ++i) {
						if (firstShown + i < this.entries[entryIndex].itemCount) {
							this.slots[i] = firstShown + i;
						}
						else {
							this.slots[i] = -1;
						}
					}
				}
			}
			else if (this.entries[entryIndex].itemCount > 1) {
				this.entries[entryIndex].selectedIndex = this.entries[entryIndex].itemCount - 1;
				// The window moves only when the last item would be below the bottom row. Example:
				// itemCount 8 and shownCount 5 give slots 3 to 7.
				if (this.entries[entryIndex].selectedIndex > this.shownCount - 1) {
					int item = this.entries[entryIndex].selectedIndex;
					for (int j = this.shownCount - 1; j >= 0; --j) {
						this.slots[j] = item--;
					}
				}
			}
		}
		GameEngine.scrollArea.scrollStep(1);
	}
	
	/**
	 * Mode 1 only: steps right and wraps to 0 after the last item.
	 */
	public final void nextOption(final int entryIndex) {
		if (this.mode == 1) {
			if (this.entries[entryIndex].selectedIndex < this.entries[entryIndex].itemCount - 1) {
				++this.entries[entryIndex].selectedIndex;
			}
            else
            {
                this.entries[entryIndex].selectedIndex = 0;
            }
		}
	}
	
	/**
	 * Mode 1 only: steps left, wrapping to the last item when there are at least two; with one
	 * item it stays at 0.
	 */
	public final void previousOption(final int entryIndex) {
		if (this.mode == 1) {
			if (this.entries[entryIndex].selectedIndex > 0) {
				--this.entries[entryIndex].selectedIndex;
			}
			else if (this.entries[entryIndex].itemCount > 1) {
				this.entries[entryIndex].selectedIndex = this.entries[entryIndex].itemCount - 1;
			}
		}
	}
	
	public final boolean hasTargetEntry(final int entryIndex) {
		// There is a target if either the selected item or the entry has a target entry other
		// than -1.
		if (this.items[this.entries[entryIndex].selectedIndex].targetEntry == -1 && this.entries[entryIndex].targetEntry == -1) {
			return false;
		}
		return true;
	}
	
	/**
	 * True unless the entry's action is -1.
	 */
	public final boolean hasAction(final int entryIndex) {
		if (this.entries[entryIndex].action == -1) {
			return false;
		}
		return true;
	}
	
	public final int getTargetEntry(final int entryIndex) {
		// The item's target overrides the entry's target. -1 means none.
		if (this.items[this.entries[entryIndex].selectedIndex].targetEntry != -1) {
			return this.items[this.entries[entryIndex].selectedIndex].targetEntry;
		}
		if (this.entries[entryIndex].targetEntry != -1) {
			return this.entries[entryIndex].targetEntry;
		}
		return -1;
	}
	
	public final int getAction(final int entryIndex) {
		if (this.entries[entryIndex].action != -1) {
			return this.entries[entryIndex].action;
		}
		return -1;
	}
	
	/**
	 * Each part is checked for null because the constructor calls this before init allocates
	 * anything.
	 */
	private void reset() {
		if (this.titlePosition != null) {
			this.titlePosition.reset();
		}
		if (this.cursorRect != null) {
			this.cursorRect.reset();
		}
		if (this.viewRect != null) {
			this.viewRect.copyFrom(GameEngine.screenRect);
		}
		if (this.slots != null) {
			this.clearSlots();
		}
		this.shownCount = 0;
		if (this.items != null) {
			for (int i = this.maxItems - 1; i >= 0; --i) {
				this.items[i].reset();
			}
		}
		if (this.entries != null) {
			for (int j = this.entryCount - 1; j >= 0; --j) {
				this.entries[j].reset();
			}
		}
	}
	
	/**
	 * Empty slots have index -1 and position (-1, -1), and shownCount drops to 0, so paint draws
	 * no rows until setItems runs.
	 */
	private void clearSlots() {
		for (int i = this.visibleRows - 1; i >= 0; --i) {
			this.slots[i] = -1;
			this.slotPositions[i].posX = -1;
			this.slotPositions[i].posY = -1;
		}
		this.shownCount = 0;
	}
	
	/**
	 * Fills slots 0 to 9, bounded by both visibleRows and maxItems. It does not change shownCount
	 * or slot positions.
	 */
	private void fillSlots() {
		for (int i = 0; i < this.visibleRows && i < this.maxItems; ++i) {
			this.slots[i] = i;
		}
	}
	
	/**
	 * Thin wrapper that picks which of the arrow image's two frames to draw.
	 */
	private void drawCursor(final Graphics graphics, final int x, final int y, final int srcX, final int transform) {
		// arrowImage holds two frames side by side. Each call draws one half-width frame, with srcX
		// as its source x.
		Viewport.drawImageRegion(graphics, this.arrowImage, x, y, srcX, 0, this.arrowImage.width >> 1, this.arrowImage.height, transform);
	}
	
	/**
	 * Draws a pair of animated arrows on each side of text centred in font 1. It does nothing on
	 * screens 132 pixels wide or narrower.
	 */
	private void drawArrows(final Graphics graphics, final String text, final int y, final int n2, final boolean flipped) {
		if (GameEngine.screenWidth <= 132) {
			return;
		}
		if (this.arrowImage == null) {
			this.arrowImage = new SpriteImage();
			this.arrowImage.load(TextKeys.PNG_MENU_ARROW);
		}
		// Frames 2 and 3 pull the pair together. Example: arrow width 16 gives outer 9 and inner 2
		// in frames 0, 1 and 4, and outer 0 and inner 7 in frames 2 and 3.
		final int outerOffset = (this.animFrame / 2 != 1) ? ((this.arrowImage.width >> 1) + 1) : 0;
		final int innerOffset = (this.animFrame / 2 != 1) ? 2 : ((this.arrowImage.width >> 1) - 1);
		// The left and right pairs get opposite transform values, 0 and 2, swapped by flipped.
		final int leftTransform = (!flipped) ? 0 : 2;
		// Left edge of the text when centred; the shift applies to the difference.
		final int textLeft = GameEngine.screenWidth - GameEngine.font.measureText(text.getBytes(), 1) >> 1;
		// The left pair starts two arrow widths left of the text, pushed further out by the
		// animation offset.
		final int leftX = (textLeft - 2 * this.arrowImage.width) - outerOffset;
		final int arrowY = y + (GameEngine.font.lineHeight((byte)1) - this.arrowImage.height >> 1);
		this.drawCursor(graphics, leftX, arrowY, 0, leftTransform);
		this.drawCursor(graphics, leftX + outerOffset - innerOffset, arrowY, this.arrowImage.width >> 1, leftTransform);
		// Right edge of the centred text, the mirror of textLeft.
		final int textRight = GameEngine.screenWidth + GameEngine.font.measureText(text.getBytes(), 1) >> 1;
		final int rightX = (textRight + 2 * this.arrowImage.width) - (this.arrowImage.width >> 1);
		final int rightTransform = (flipped) ? 0 : 2;
		this.drawCursor(graphics, rightX + innerOffset, arrowY, this.arrowImage.width >> 1, rightTransform);
		this.drawCursor(graphics, rightX + outerOffset, arrowY, 0, rightTransform);
		// The frame runs 0 to 4: after 4 is drawn the counter returns to 0, so a cycle is five
		// calls.
		if (this.animFrame++ == 4) {
			this.animFrame = 0;
		}
	}
	
	/**
	 * Draws one whole menu frame for entryIndex. Entry -1 draws nothing in the list branch and has
	 * no soft keys.
	 */
	public final void paint(final Graphics graphics, final int entryIndex, final int screenIndex) {
		// Entry 5, or screenIndex == 4, draws the level-select screen. Any other entry draws the text list.
		if (entryIndex != 5 && screenIndex != 4) {
			if (entryIndex != -1) {
				if (this.backgroundImage != null) {
					GameEngine.painter.fillViewport(graphics, 0);
					Viewport.drawImageRegion(graphics, this.backgroundImage, GameEngine.screenWidth - this.backgroundImage.width >> 1, GameEngine.screenHeight - this.backgroundImage.height >> 1, 0, 0, this.backgroundImage.width, this.backgroundImage.height, 0);
				}
				GameEngine.setTextFont(GameEngine.font, Menu.titleFont);
				GameEngine.setTextBounds(GameEngine.font, GameEngine.screenRect);
				// Publishes the selection to GameEngine on every frame.
				GameEngine.menuSelection = this.entries[entryIndex].selectedIndex;
				int selected = 0;
				int shownCount = this.shownCount;
				// No rows are drawn when setEntry was given no ids.
				if (this.items[0].id == -2) {
					shownCount = 0;
				}
				// Stops at the shown row count, the first empty slot, or the first -1 item,
				// whichever comes first.
				for (int i = 0; i < shownCount && this.slots[i] != -1 && this.items[this.slots[i]].id != -1; ++i) {
					int item = this.slots[i];
					selected = this.entries[entryIndex].selectedIndex;
					if (this.entries[entryIndex].selectedIndex == item) {
						GameEngine.setTextFontAndColor(GameEngine.font, Menu.titleFont, this.highlightColor);
					}
					else {
						GameEngine.setTextFontAndColor(GameEngine.font, Menu.titleFont, this.textColor);
					}
					if (this.items[item].id != -1 && this.items[item].id != -2) {
						final byte[] bytes = GameEngine.textLines[this.items[item].id].getBytes();
						if (GameEngine.savedLevel == 0 && entryIndex == 1) {
							Viewport.drawImageRegion(graphics, this.lockImage, (GameEngine.screenWidth - GameEngine.font.measureText(GameEngine.textLines[20].getBytes(), 0) >> 1) - 2 * this.lockImage.width, this.slotPositions[1].posY + (GameEngine.menuFontHeight - this.lockImage.height >> 1), 0, 0, this.lockImage.width, this.lockImage.height, 0);
						}
						// Row i is drawn at row i's position, whatever item the slot window has
						// scrolled into it.
						GameEngine.font.paint(graphics, this.slotPositions[i].posX, this.slotPositions[i].posY, bytes, 0, 32);
					}
				}
				if (shownCount > 0) {
					// The selected item's row is its index minus the first slot. Example: slots
					// starting at 3 and selection 5 give row 2.
					this.drawArrows(graphics, GameEngine.textLines[this.items[selected].id], this.slotPositions[selected - this.slots[0]].posY, 1, true);
				}
				if (this.entries[entryIndex].titleText != -1) {
					GameEngine.setTextFontAndColor(GameEngine.font, Menu.textFont, -16777216);
					// A -2 title sets the font and colour but draws nothing; any other id draws
					// the shared title bar, loading it on first use.
					if (this.entries[entryIndex].titleText != -2) {
						if (GameEngine.titleBarImage == null) {
							(GameEngine.titleBarImage = new SpriteImage()).load(TextKeys.PNG_LEVEL_SEL_TITLE);
						}
						final byte[] titleBytes = GameEngine.textLines[this.entries[entryIndex].titleText].getBytes();
						Viewport.drawImageRegion(graphics, GameEngine.titleBarImage, GameEngine.screenWidth - GameEngine.titleBarImage.width >> 1, 0, 0, 0, GameEngine.titleBarImage.width, GameEngine.titleBarImage.height, 0);
						GameEngine.font.paint(graphics, 0, GameEngine.titleBarImage.height - GameEngine.menuFontHeight >> 1, titleBytes, 0, 32);
					}
				}
				// A -2 footer paints GameEngine's scroll area instead of text.
				if (this.entries[entryIndex].footerText != -1) {
					if (this.entries[entryIndex].footerText == -2) {
						GameEngine.scrollArea.paint(graphics);
					}
					else {
						GameEngine.setTextFontAndColor(GameEngine.font, Menu.highlightFont, this.textColor);
						GameEngine.font.paint(graphics, 0, 0, GameEngine.textLines[this.entries[entryIndex].footerText].getBytes(), 0, 34);
					}
				}
			}
		}
		else {
			if (GameEngine.titleBarImage == null) {
				(GameEngine.titleBarImage = new SpriteImage()).load(TextKeys.PNG_LEVEL_SEL_TITLE);
			}
			GameEngine.painter.drawBox(graphics, 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, -16777216, true);
			Viewport.drawImageRegion(graphics, GameEngine.titleBarImage, GameEngine.screenWidth - GameEngine.titleBarImage.width >> 1, 0, 0, 0, GameEngine.titleBarImage.width, GameEngine.titleBarImage.height, 0);
			GameEngine.setTextFontAndColor(GameEngine.font, 0, -16777216);
			GameEngine.font.paint(graphics, 0, GameEngine.titleBarImage.height - GameEngine.menuFontHeight >> 1, GameEngine.textLines[31].getBytes(), 0, 32);
			Viewport.drawImageRegion(graphics, this.levelSelectBackground, GameEngine.screenWidth - this.levelSelectBackground.width >> 1, GameEngine.titleBarImage.height, 0, 0, this.levelSelectBackground.width, this.levelSelectBackground.height, 0);
			// Only levels up to savedLevel are drawn, so locked levels show just the background.
			for (int level = 0; level <= GameEngine.savedLevel; ++level) {
				if (level != this.entries[entryIndex].selectedIndex) {
					// layoutTable rows are {srcX, srcY, w, h, dstX, dstY}. Unlocked levels other
					// than the selected one use rows 10 + level and the selected one uses row
					// selectedIndex, so the table needs at least 21 rows. Subtracting
					// (levelSelectBackground.width - screenWidth) / 2 places table coordinates relative to
					// the centred background image.
					Viewport.drawImageRegion(graphics, this.levelSelectObjects, this.layoutTable[level + 10][4] - (this.levelSelectBackground.width - GameEngine.screenWidth >> 1), this.layoutTable[level + 10][5], this.layoutTable[level + 10][0], this.layoutTable[level + 10][1], this.layoutTable[level + 10][2], this.layoutTable[level + 10][3], 0);
				}
			}
			Viewport.drawImageRegion(graphics, this.levelSelectObjects, this.layoutTable[this.entries[entryIndex].selectedIndex][4] - (this.levelSelectBackground.width - GameEngine.screenWidth >> 1), this.layoutTable[this.entries[entryIndex].selectedIndex][5], this.layoutTable[this.entries[entryIndex].selectedIndex][0], this.layoutTable[this.entries[entryIndex].selectedIndex][1], this.layoutTable[this.entries[entryIndex].selectedIndex][2], this.layoutTable[this.entries[entryIndex].selectedIndex][3], 0);
			// The marker, row 20, is centred over the selected object with its bottom at the
			// object's vertical middle, then moved by the blink offset, giving 0, +1, 0, -1 pixels
			// over four frames.
			Viewport.drawImageRegion(graphics, this.levelSelectObjects, this.layoutTable[this.entries[entryIndex].selectedIndex][4] + (this.layoutTable[this.entries[entryIndex].selectedIndex][2] - this.layoutTable[20][2] >> 1) - (this.levelSelectBackground.width - GameEngine.screenWidth >> 1), this.layoutTable[this.entries[entryIndex].selectedIndex][5] + (this.layoutTable[this.entries[entryIndex].selectedIndex][3] >> 1) - this.layoutTable[20][3] - this.blinkCounter * this.blinkDirection, this.layoutTable[20][0], this.layoutTable[20][1], this.layoutTable[20][2], this.layoutTable[20][3], 0);
			// The map is drawn only on screens taller than 176, just above the bottom bar.
			if (GameEngine.screenHeight > 176) {
				Viewport.drawImageRegion(graphics, this.levelMapImage, GameEngine.screenWidth - this.levelMapImage.width >> 1, GameEngine.screenHeight - this.levelMapImage.height - GameEngine.statsFontHeight - this.arrowImage.height - 2, 0, 0, this.levelMapImage.width, this.levelMapImage.height, 0);
			}
			// The bar starts one stats line plus one arrow height above the bottom and is two
			// stats lines tall.
			GameEngine.painter.drawBox(graphics, 0, GameEngine.screenHeight - GameEngine.statsFontHeight - this.arrowImage.height, GameEngine.screenWidth, 2 * GameEngine.statsFontHeight, -16777216, true);
			// The level name is the text id of the item at the selection, so setEntry must have
			// filled the pool with level names.
			final String levelName = GameEngine.textLines[this.items[this.entries[entryIndex].selectedIndex].id];
			GameEngine.setTextFontAndColor(GameEngine.font, 1, -1);
			// Arrows appear only when more than one level is unlocked.
			if (GameEngine.savedLevel > 0) {
				this.drawArrows(graphics, levelName, GameEngine.screenHeight - GameEngine.statsFontHeight - this.arrowImage.height, 1, false);
			}
			GameEngine.font.paint(graphics, 0, GameEngine.screenHeight - GameEngine.statsFontHeight - this.arrowImage.height, levelName.getBytes(), 0, 32);
			// The counter goes 0, 1 and then back to 0, and the direction flips each time it
			// resets.
			if (this.blinkCounter++ == 1) {
				this.blinkCounter = 0;
				this.blinkDirection = -this.blinkDirection;
			}
		}
		// Soft keys are drawn last in both branches so they sit on top; entry -1 has none.
		if (entryIndex != -1) GameEngine.drawSoftKeys(this.entries[entryIndex].leftKey, this.entries[entryIndex].rightKey, graphics);
	}
	
	/**
	 * Drops every layout object, item and entry. Fonts, images and mode are kept, and init must
	 * run again before any other call.
	 */
	public final void clear() {
		if (this.scrollBounds != null) {
			this.scrollBounds = null;
		}
		if (this.viewRect != null) {
			this.viewRect = null;
		}
		if (this.slots != null) {
			this.slots = null;
		}
		if (this.slotPositions != null) {
			for (int i = this.visibleRows - 1; i >= 0; --i) {
				this.slotPositions[i] = null;
			}
			this.slotPositions = null;
		}
		if (this.items != null) {
			for (int j = this.maxItems - 1; j >= 0; --j) {
				if (this.items[j] != null) {
					this.items[j] = null;
				}
			}
			this.items = null;
		}
		if (this.entries != null) {
			for (int k = this.entryCount - 1; k >= 0; --k) {
				if (this.entries[k] != null) {
					this.entries[k] = null;
				}
			}
			this.entries = null;
		}
		if (this.titlePosition != null) {
			this.titlePosition = null;
		}
		if (this.cursorRect != null) {
			this.cursorRect = null;
		}
	}
}
