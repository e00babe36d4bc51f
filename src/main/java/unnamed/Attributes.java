package unnamed;

public final class Attributes {
    public int posX;
    public int posY;
    public int sizeX;
    public int sizeY;

    public boolean visible;
    public boolean active;

    public int hitPoints;
    public int maxHitPoints;
    public int attack;
    public int defense;
    public int level;
    public int experience;
    public int gold;
    public int coins;
    public int stamina;

    public byte dirX;
    public byte dirY;
    public byte moveSpeed;
    public byte jumpPower;

    public int score;
    public int lives;
    public int timer;

    /**
     * The argument is ignored. Every field starts at zero or false.
     */
    public Attributes(TextPanel panel) {
    }

    /**
     * Copies each field one by one, all of them primitives, so nothing is shared afterwards. A new
     * field must be added here too. A null argument throws NullPointerException.
     */
    public final void copyFrom(Attributes other) {
        this.posX = other.posX;
        this.posY = other.posY;
        this.sizeX = other.sizeX;
        this.sizeY = other.sizeY;
        this.visible = other.visible;
        this.active = other.active;
        this.hitPoints = other.hitPoints;
        this.maxHitPoints = other.maxHitPoints;
        this.attack = other.attack;
        this.defense = other.defense;
        this.level = other.level;
        this.experience = other.experience;
        this.gold = other.gold;
        this.coins = other.coins;
        this.stamina = other.stamina;
        this.dirX = other.dirX;
        this.dirY = other.dirY;
        this.moveSpeed = other.moveSpeed;
        this.jumpPower = other.jumpPower;
        this.score = other.score;
        this.lives = other.lives;
        this.timer = other.timer;
    }
}
