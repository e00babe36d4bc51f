package unnamed;

public final class ObjectState {
    public int typeId;
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int health;
    public int frame;
    public Bounds bounds = new Bounds();
    
    public ObjectState(TextRenderer tr) {}

    /**
     * Writes into this object's own Bounds instead of sharing the other's, so later edits stay
     * separate.
     */
    final void copyFrom(ObjectState other) {
        this.typeId = other.typeId;
        this.posX = other.posX;
        this.posY = other.posY;
        this.velX = other.velX;
        this.velY = other.velY;
        this.health = other.health;
        this.frame = other.frame;
        this.bounds.copyFrom(other.bounds);
    }
}
