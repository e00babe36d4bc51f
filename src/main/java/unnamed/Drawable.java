package unnamed;

/**
 * Marks the classes that draw themselves in a level: MapLoader, SpriteLayer, ActorManager and
 * LevelLayer. It has no members.
 */
public interface Drawable {
}
