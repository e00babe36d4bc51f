/*
 * Holds a flat record of position, size, two display flags, colours, player stats, four cursor
 * glyph bytes and score values in public fields. Its only behaviour is copyFrom, which makes one
 * instance a copy of another.
 */
package unnamed;

public final class Attributes {
    public int posX;
    public int posY;
    public int sizeX;
    public int sizeY;

    public boolean showScrollValue;
    public boolean rotatingCursor;

    public int selectedColor;
    public int backColor;
    public int attack;
    public int defense;
    public int level;
    public int experience;
    public int gold;
    public int coins;
    public int stamina;

    public byte cursorGlyph1;
    public byte cursorGlyph2;
    public byte cursorGlyph3;
    public byte cursorGlyph4;

    public int score;
    public int scrollStep;
    public int paintMode;

    /**
     * The panel argument is ignored, so every field starts at the Java default of 0 or false.
     */
    public Attributes(TextPanel panel) {
    }

    /**
     * Overwrites all 22 fields with other's values, one by one. A null argument throws
     * NullPointerException, and passing this leaves everything unchanged.
     */
    public final void copyFrom(Attributes other) {
        this.posX = other.posX;
        this.posY = other.posY;
        this.sizeX = other.sizeX;
        this.sizeY = other.sizeY;
        this.showScrollValue = other.showScrollValue;
        this.rotatingCursor = other.rotatingCursor;
        this.selectedColor = other.selectedColor;
        this.backColor = other.backColor;
        this.attack = other.attack;
        this.defense = other.defense;
        this.level = other.level;
        this.experience = other.experience;
        this.gold = other.gold;
        this.coins = other.coins;
        this.stamina = other.stamina;
        this.cursorGlyph1 = other.cursorGlyph1;
        this.cursorGlyph2 = other.cursorGlyph2;
        this.cursorGlyph3 = other.cursorGlyph3;
        this.cursorGlyph4 = other.cursorGlyph4;
        this.score = other.score;
        this.scrollStep = other.scrollStep;
        this.paintMode = other.paintMode;
    }
}
