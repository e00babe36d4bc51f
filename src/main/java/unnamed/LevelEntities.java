/*
 * Keeps the per-level set of entities that the player can push, carry, stand on and break.
 * spawnLevelEntities builds them from fixed positions, and resolveCollisions reacts to the
 * player's next-step box. updateEntities moves them or plays their break animation, updateTargets
 * sweeps moving ones through TileMap and lets listed ones break level-layer cells, and render
 * draws them. loadLevel must run first, since it creates the sprite layer and the entities array
 * that every other method walks; unloadLevel, through clearEntities, leaves that array null. State
 * is shared through the static probe points that computeProbeFlags writes and resolveCollisions
 * reads straight after, the static entityBreaking flag, game.displacement (which several steps
 * overwrite) and playerSupported, which carries one resolveCollisions result into the next.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameEngine;
import main.MainCanvas;
import main.TextKeys;

public final class LevelEntities {

    // Probe direction flags
    private static int flagFloorLeft = 1;
    /**
     * The four flags use distinct bits (1, 2, 4 and 8), so computeProbeFlags can OR any mix of
     * them into one short and callers test each with a mask.
     */
    private static int flagFloorRight = 2;
    private static int flagWallLeft = 4;
    private static int flagWallRight = 8;

    // Wall probe output points
    private static Point leftProbe = new Point();
    /**
     * Static and shared by all instances. computeProbeFlags zeroes all four points on each call
     * and writes a tile's top-left pixel when it finds one. resolveCollisions reads
     * rightProbe.posX and leftProbe.posX only after a call in the same condition, so the values
     * always belong to the entity just probed.
     */
    private static Point rightProbe = new Point();
    private static Point leftFloorProbe = new Point();
    private static Point rightFloorProbe = new Point();

    // Entity state
    SelectionState[] entities;
    private GameEngine game;
    /**
     * Created by loadLevel. Its group-0 cells fill frameBounds, its frames drive the break
     * animation in updateEntities, and its sprites and paint are used by render.
     */
    private SpriteLayer entitySprites;
    /**
     * spawnLevelEntities overwrites the starting value with the size of the array it builds. Every
     * loop here runs from entityCount - 1 down to 0, so it must match entities.length whenever
     * those loops run.
     */
    private int entityCount = 4;
    /**
     * Recomputed at the end of each resolveCollisions: true when any enabled entity supports the player.
     * The next call reads it to decide whether to use the 8-pixel lookahead.
     */
    boolean playerSupported;
    /**
     * Static, so shared by all instances. Set when an attack breaks an entity. Cleared by
     * loadLevel, by restartLevel, and whenever a disabled entity's animation runs out.
     */
    public static boolean entityBreaking;

    // Entity offsets and slot sizes
    private int carryOffsetX = 29;
    /**
     * Used only while a player in animation 13, frame 1, carries an entity. Facing right, the entity's x
     * is player x + 29. Facing left, it is player x minus (cell width minus player width) minus 31.
     */
    private int carryGapX = 31;
    /**
     * Every spawned entity, in every level, gets this width.
     */
    private int slotWidth = 32;
    /**
     * In every spawn entry this height goes with the last setBounds argument 0 or 1, and the
     * 70-pixel height goes with 2 or 3.
     */
    private int groundSlotHeight = 38;
    /**
     * render draws kinds 2 and 3 twice inside this height, once at the top and once at the bottom.
     */
    private int airSlotHeight = 70;

    // Frame geometry cache (x, y, w, h per frame)
    private int[][] frameBounds = new int[2][4];

    // Per level: entity indices that can hit level-layer cells
    private int[][] breakerEntities = {{0}, {0,1}, {0,1}, {0}, {0,1}, {0,1,2,3}, {1,2,3,4}, {1,2}, new int[0], {2}};
    // Per level: level-layer cell indices those entities can hit
    private int[][] breakableCells = {{1}, {2,1}, {2,3}, {4}, {3,4}, {3,4,5,6}, {7,8,9}, {4,5}, new int[0], {10,11}};

    /**
     * Only stores the engine. No sprites or entities exist until loadLevel, and every other public
     * method dereferences them.
     */
    public LevelEntities(GameEngine game) {
        this.game = game;
    }

    // Spawn entities for the current level based on level index
    private void spawnLevelEntities() {
        // Each case sizes a fresh array to that level's count, resets every slot and then places
        // each entity in world pixels; render later subtracts the view offset. A levelIndex
        // outside 0 to 9 matches no case and leaves entities and entityCount unchanged.
        switch (GameEngine.levelIndex) {
            case 0:
                entityCount = 3;
                entities = new SelectionState[entityCount];
                for (int i = 0; i < entityCount; i++) {
                    entities[i] = new SelectionState();
                    entities[i].reset();
                }
                entities[0].setBounds(91, 170, slotWidth, groundSlotHeight, false, 0);
                entities[1].setBounds(235, 458, slotWidth, airSlotHeight, false, 3);
                entities[2].setBounds(138, 458, slotWidth, airSlotHeight, false, 3);
                break;
            case 1:
                entityCount = 7;
                entities = new SelectionState[entityCount];
                for (int i = 0; i < entityCount; i++) {
                    entities[i] = new SelectionState();
                    entities[i].reset();
                }
                entities[0].setBounds(186, 90, slotWidth, groundSlotHeight, false, 0);
                entities[1].setBounds(362, 330, slotWidth, groundSlotHeight, false, 0);
                entities[2].setBounds(464, 362, slotWidth, airSlotHeight, false, 3);
                entities[3].setBounds(82, 362, slotWidth, airSlotHeight, false, 3);
                entities[4].setBounds(490, 714, slotWidth, airSlotHeight, false, 3);
                entities[5].setBounds(522, 714, slotWidth, airSlotHeight, false, 3);
                entities[6].setBounds(474, 586, slotWidth, airSlotHeight, false, 3);
                break;
            case 2:
                entityCount = 6;
                entities = new SelectionState[entityCount];
                for (int i = 0; i < entityCount; i++) {
                    entities[i] = new SelectionState();
                    entities[i].reset();
                }
                entities[0].setBounds(297, 252, slotWidth, groundSlotHeight, false, 0);
                entities[1].setBounds(778, 154, slotWidth, groundSlotHeight, false, 0);
                entities[2].setBounds(284, 458, slotWidth, groundSlotHeight, false, 0);
                entities[3].setBounds(431, 459, slotWidth, groundSlotHeight, false, 0);
                entities[4].setBounds(608, 432, slotWidth, airSlotHeight, false, 3);
                entities[5].setBounds(736, 462, slotWidth, airSlotHeight, false, 3);
                break;
            case 3:
                entityCount = 9;
                entities = new SelectionState[entityCount];
                for (int i = 0; i < entityCount; i++) {
                    entities[i] = new SelectionState();
                    entities[i].reset();
                }
                entities[0].setBounds(224, 74, slotWidth, groundSlotHeight, false, 0);
                entities[1].setBounds(720, 362, slotWidth, airSlotHeight, false, 2);
                entities[2].setBounds(848, 154, slotWidth, groundSlotHeight, false, 1);
                entities[3].setBounds(928, 154, slotWidth, groundSlotHeight, false, 1);
                entities[4].setBounds(848, 298, slotWidth, groundSlotHeight, false, 1);
                entities[5].setBounds(928, 298, slotWidth, groundSlotHeight, false, 1);
                entities[6].setBounds(96, 266, slotWidth, airSlotHeight, false, 3);
                entities[7].setBounds(336, 378, slotWidth, airSlotHeight, false, 3);
                entities[8].setBounds(480, 362, slotWidth, airSlotHeight, false, 3);
                break;
            case 4:
                entityCount = 13;
                entities = new SelectionState[entityCount];
                for (int i = 0; i < entityCount; i++) {
                    entities[i] = new SelectionState();
                    entities[i].reset();
                }
                entities[0].setBounds(64, 364, slotWidth, groundSlotHeight, false, 0);
                entities[1].setBounds(240, 490, slotWidth, groundSlotHeight, false, 0);
                entities[2].setBounds(672, 139, slotWidth, groundSlotHeight, false, 1);
                entities[3].setBounds(560, 634, slotWidth, groundSlotHeight, false, 1);
                entities[4].setBounds(192, 762, slotWidth, groundSlotHeight, false, 1);
                entities[5].setBounds(512, 90, slotWidth, airSlotHeight, false, 3);
                entities[6].setBounds(192, 346, slotWidth, airSlotHeight, false, 3);
                entities[7].setBounds(592, 362, slotWidth, airSlotHeight, false, 3);
                entities[8].setBounds(64, 458, slotWidth, airSlotHeight, false, 3);
                entities[9].setBounds(128, 730, slotWidth, airSlotHeight, false, 3);
                entities[10].setBounds(160, 730, slotWidth, airSlotHeight, false, 3);
                entities[11].setBounds(224, 730, slotWidth, airSlotHeight, false, 3);
                entities[12].setBounds(256, 730, slotWidth, airSlotHeight, false, 3);
                break;
            case 5:
                entityCount = 8;
                entities = new SelectionState[entityCount];
                for (int i = 0; i < entityCount; i++) {
                    entities[i] = new SelectionState();
                    entities[i].reset();
                }
                entities[0].setBounds(81, 138, slotWidth, groundSlotHeight, false, 0);
                entities[1].setBounds(160, 106, slotWidth, groundSlotHeight, false, 0);
                entities[2].setBounds(336, 330, slotWidth, groundSlotHeight, false, 0);
                entities[3].setBounds(81, 731, slotWidth, groundSlotHeight, false, 0);
                entities[4].setBounds(64, 970, slotWidth, groundSlotHeight, false, 1);
                entities[5].setBounds(387, 666, slotWidth, airSlotHeight, false, 3);
                entities[6].setBounds(656, 474, slotWidth, airSlotHeight, false, 3);
                entities[7].setBounds(578, 265, slotWidth, airSlotHeight, false, 3);
                break;
            case 6:
                entityCount = 7;
                entities = new SelectionState[entityCount];
                for (int i = 0; i < entityCount; i++) {
                    entities[i] = new SelectionState();
                    entities[i].reset();
                }
                entities[0].setBounds(128, 410, slotWidth, groundSlotHeight, false, 0);
                entities[1].setBounds(240, 298, slotWidth, groundSlotHeight, false, 0);
                entities[2].setBounds(256, 170, slotWidth, groundSlotHeight, false, 0);
                entities[3].setBounds(1088, 170, slotWidth, groundSlotHeight, false, 0);
                entities[4].setBounds(977, 138, slotWidth, airSlotHeight, false, 2);
                entities[5].setBounds(240, 394, slotWidth, airSlotHeight, false, 3);
                entities[6].setBounds(544, 58, slotWidth, airSlotHeight, false, 3);
                break;
            case 7:
                entityCount = 7;
                entities = new SelectionState[entityCount];
                for (int i = 0; i < entityCount; i++) {
                    entities[i] = new SelectionState();
                    entities[i].reset();
                }
                entities[0].setBounds(2560, 380, slotWidth, groundSlotHeight, false, 0);
                entities[1].setBounds(1840, 90, slotWidth, groundSlotHeight, false, 0);
                entities[2].setBounds(2576, 58, slotWidth, groundSlotHeight, false, 0);
                entities[3].setBounds(1280, 346, slotWidth, airSlotHeight, false, 3);
                entities[4].setBounds(1360, 346, slotWidth, airSlotHeight, false, 3);
                entities[5].setBounds(1392, 346, slotWidth, airSlotHeight, false, 3);
                entities[6].setBounds(1536, 90, slotWidth, airSlotHeight, false, 3);
                break;
            // breakerEntities and breakableCells are empty for level 8, so in updateTargets
            // neither of these two entities can break a level-layer cell.
            case 8:
                entityCount = 2;
                entities = new SelectionState[entityCount];
                for (int i = 0; i < entityCount; i++) {
                    entities[i] = new SelectionState();
                    entities[i].reset();
                }
                entities[0].setBounds(16, 362, slotWidth, airSlotHeight, false, 3);
                entities[1].setBounds(816, 362, slotWidth, airSlotHeight, false, 3);
                break;
            // In level 9 only entity 2 is listed as a breaker, and it can break level-layer cells
            // 10 and 11.
            case 9:
                entityCount = 10;
                entities = new SelectionState[entityCount];
                for (int i = 0; i < entityCount; i++) {
                    entities[i] = new SelectionState();
                    entities[i].reset();
                }
                entities[0].setBounds(336, 170, slotWidth, airSlotHeight, false, 2);
                entities[1].setBounds(880, 282, slotWidth, airSlotHeight, false, 2);
                entities[2].setBounds(928, 42, slotWidth, airSlotHeight, false, 2);
                entities[3].setBounds(1568, 186, slotWidth, airSlotHeight, false, 2);
                entities[4].setBounds(2432, 138, slotWidth, airSlotHeight, false, 2);
                entities[5].setBounds(512, 42, slotWidth, airSlotHeight, false, 3);
                entities[6].setBounds(1040, 186, slotWidth, airSlotHeight, false, 3);
                entities[7].setBounds(1600, 106, slotWidth, airSlotHeight, false, 3);
                entities[8].setBounds(2240, 42, slotWidth, airSlotHeight, false, 3);
                entities[9].setBounds(2320, 138, slotWidth, airSlotHeight, false, 3);
                break;
        }
        // Cleared so that the first resolveCollisions on the new set does not inherit support from
        // a previous set, and the 8 px lookahead applies to the listed animations.
        playerSupported = false;
    }

    // Load level sprite and cache frame geometry
    public final void loadLevel() {
        // A new SpriteLayer is built on every call. The previous one is only released if
        // unloadLevel has reset it.
        entitySprites = new SpriteLayer(game);
        entitySprites.loadResource(TextKeys.ANI_BOX_SFX, 0);
        entitySprites.loadImages(GameEngine.entityImagePaths);
        // Row i of frameBounds comes from cell i + 1 of group 0, so cell 0 is not cached. render
        // uses row kind for kinds 0 and 1 and row kind - 2 for kinds 2 and 3.
        for (int i = 0; i < frameBounds.length; i++) {
            frameBounds[i][0] = entitySprites.cells[0][i + 1].left;
            frameBounds[i][1] = entitySprites.cells[0][i + 1].top;
            frameBounds[i][2] = entitySprites.cells[0][i + 1].width;
            frameBounds[i][3] = entitySprites.cells[0][i + 1].height;
        }
        spawnLevelEntities();
        // Because the flag is static, clearing it here also drops a break animation still running
        // from the previous set.
        entityBreaking = false;
    }

    // Restart the level by respawning its entities
    public final void restartLevel() {
        // Needs a live entities array, because clearEntities walks entityCount slots of it.
        // Sprites are kept, so only positions and entity state are reset.
        clearEntities();
        spawnLevelEntities();
        entityBreaking = false;
    }

    // Unload level sprite and clear entities
    public final void unloadLevel() {
        // Afterwards entities is null and the sprite layer is reset, so loadLevel has to run again
        // before restartLevel or any per-tick method.
        entitySprites.reset();
        clearEntities();
    }

    // Release all entity bounds objects and clear the array
    private void clearEntities() {
        // Drops the bounds, velocity and hitBox references of each entity, then the slot, then the
        // array. entityCount is left as is, and the next spawn sets it again before any loop reads
        // it.
        for (int i = 0; i < entityCount; i++) {
            SelectionState entity = entities[i];
            entity.bounds = null;
            entity.velocity = null;
            entity.hitBox = null;
            entities[i] = null;
        }
        entities = null;
    }

    // Resolve player collision with entities: push, carry, fail check
    public final void resolveCollisions() {
        // A new box is built each call from the player's rect position plus its velocity offsets,
        // and sized by velocity.width and height, so entities are tested against where the player
        // would be after this tick's move.
        Bounds box = new Bounds();
        int xOff = game.playerController.state.velocity.offsetX;
        // When no entity supported the player on the last call and the player is in animation 0, 13, 14, 15, 17
        // or 18, the box shifts 8 px toward the facing side instead of by velocity.offsetX, so contact
        // is found a step early. A player at x 100 facing left gets a box starting at 92.
        if (!playerSupported && (game.playerController.state.animId == 0
                || game.playerController.state.animId == 14 || game.playerController.state.animId == 15
                || game.playerController.state.animId == 13 || game.playerController.state.animId == 17
                || game.playerController.state.animId == 18)) {
            if (!game.playerController.state.mirrored) {
                xOff = 8;
            } else {
                xOff = -8;
            }
        }
        // Only x can take the lookahead. y always adds velocity.offsetY.
        box.offsetX = game.playerController.state.rect.offsetX + xOff;
        box.offsetY = game.playerController.state.rect.offsetY + game.playerController.state.velocity.offsetY;
        box.width = game.playerController.state.velocity.width;
        box.height = game.playerController.state.velocity.height;
        // Animation 12 facing left mirrors the box: it moves left by the cell width minus the
        // rect width.
        if (game.playerController.state.animId == 12 && game.playerController.state.mirrored) {
            // Worked example: a 60-wide animation-12 cell with a 24-wide rect shifts the box 36 px
            // left.
            int mirrorShift = game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].width - game.playerController.state.rect.width;
            box.offsetX -= mirrorShift;
        }
        // Highest index first. Every enabled entity is tested against the same box. A change one
        // entity makes to the player's rect or velocity is seen by later entities in their own
        // branches, but box itself is never rebuilt in the loop.
        for (int i = entityCount - 1; i >= 0; i--) {
            SelectionState entity = entities[i];
            if (entity.enabled) {
                int kind = entity.kind;
                // The result is read as a set of bits: 1 and 8 for the side hit by facing 0 and 1,
                // 2 for the top, and 16 and 32. Per the check further down, a result of exactly 0,
                // 16 or 32 means no push contact.
                int overlap = GameEngine.collisionSides(box, entity.hitBox);
                // Facing 0 reacts to bit 1 and facing 1 to bit 8. The two blocks mirror each other,
                // so change them together.
                if (game.playerController.state.facing == 0 && (overlap & 1) == 1) {
                    // When the box also meets the top (bit 2), the side snap for animations 3, 5
                    // and 7 is skipped, and the top block further down handles it.
                    if ((overlap & 2) != 2) {
                        if (game.playerController.state.animId == 3 || game.playerController.state.animId == 5 || game.playerController.state.animId == 7) {
                            // Puts the player flush with the entity's left edge. An entity x of
                            // 200 with velocity.width 24 gives 176, which is 4 px closer than the
                            // push placement below.
                            game.playerController.state.rect.offsetX = entity.hitBox.offsetX - game.playerController.state.velocity.width;
                        }
                    }
                    // Animations 8 and 6 keep their horizontal speed through a side contact. Every
                    // other animation is stopped.
                    if (game.playerController.state.animId != 8 && game.playerController.state.animId != 6) {
                        game.playerController.state.velocity.offsetX = 0;
                    }
                    // Kinds 0 and 2 can be pushed. In animation 0 the player is placed 4 px clear of the entity:
                    // entity x 200 and velocity.width 24 give player x 172.
                    if (kind == 0 || kind == 2) {
                        if (game.playerController.state.animId == 0) {
                            entity.touched = true;
                            game.playerController.state.rect.offsetX = entity.hitBox.offsetX - game.playerController.state.velocity.width - 4;
                            entity.pushed = true;
                        }
                        if (game.playerController.state.animId == 14 || game.playerController.state.animId == 15 || game.playerController.state.animId == 13 || game.playerController.state.animId == 17 || game.playerController.state.animId == 18) {
                            entity.touched = true;
                            entity.pushed = true;
                        }
                    } else if ((game.playerController.state.animId == 8 && (game.playerController.state.frame == 3 || game.playerController.state.frame == 4 || game.playerController.state.frame == 8)) || (game.playerController.state.animId == 12 && game.playerController.state.frame == 1)) {
                        game.displacement = game.playerController.animations.getPosition(game.playerController.state.animId, game.playerController.state.frame);
                        // The probe point is the box's left edge plus the x from getPosition for
                        // this frame, at half the box height. A box at y 100 that is 40 high
                        // probes y 120.
                        int probeX = box.offsetX + game.displacement.posX;
                        if (!game.playerController.hasCollisionAt(TileMap.FLAG_RIGHT, probeX, box.offsetY + (box.height >> 1), entity.hitBox.offsetX, game.playerController.state.animId)) {
                            System.out.println("xxx");
                            // A broken entity leaves collision: it is disabled and no longer
                            // touched or pushed. From the next updateEntities and render on, it
                            // plays its break animation instead.
                            entity.enabled = false;
                            entity.touched = false;
                            entity.pushed = false;
                            entityBreaking = true;
                        }
                    }
                }
                if (game.playerController.state.facing == 1 && (overlap & 8) == 8) {
                    if ((overlap & 2) != 2) {
                        if (game.playerController.state.animId == 3 || game.playerController.state.animId == 5 || game.playerController.state.animId == 7) {
                            // Facing 1 snaps the player to the right edge of bounds rather than
                            // hitBox. updateEntities copies bounds.offsetX into hitBox.offsetX for
                            // enabled entities, so the x values agree.
                            game.playerController.state.rect.offsetX = entity.bounds.offsetX + entity.bounds.width;
                        }
                    }
                    if (game.playerController.state.animId != 8 && game.playerController.state.animId != 6) {
                        game.playerController.state.velocity.offsetX = 0;
                    }
                    if (kind == 0 || kind == 2) {
                        if (game.playerController.state.animId == 0) {
                            entity.touched = true;
                            // Mirror of the facing-0 push placement. A hitBox at x 200 that is 32
                            // wide puts the player at 236, 4 px clear of the right edge.
                            game.playerController.state.rect.offsetX = entity.hitBox.offsetX + entity.hitBox.width + 4;
                            entity.pushed = true;
                        }
                        if (game.playerController.state.animId == 14 || game.playerController.state.animId == 15 || game.playerController.state.animId == 13 || game.playerController.state.animId == 17 || game.playerController.state.animId == 18) {
                            entity.touched = true;
                            entity.pushed = true;
                        }
                    } else if ((game.playerController.state.animId == 8 && (game.playerController.state.frame == 3 || game.playerController.state.frame == 4 || game.playerController.state.frame == 8)) || (game.playerController.state.animId == 12 && game.playerController.state.frame == 1)) {
                        game.displacement = game.playerController.animations.getPosition(game.playerController.state.animId, game.playerController.state.frame);
                        // Mirror of the facing-0 case: the point is measured back from the box's
                        // right edge.
                        int probeX = box.offsetX + box.width - game.displacement.posX;
                        if (!game.playerController.hasCollisionAt(TileMap.FLAG_LEFT, probeX, box.offsetY + (box.height >> 1), entity.hitBox.offsetX, game.playerController.state.animId)) {
                            entity.enabled = false;
                            entity.touched = false;
                            entity.pushed = false;
                            entityBreaking = true;
                        }
                    }
                }
                // The player is on the entity's top (bit 2). supportsPlayer starts true and the
                // branches below may clear it.
                if ((overlap & 2) == 2) {
                    boolean wallR = false;
                    boolean wallL = false;
                    entity.supportsPlayer = true;
                    if (game.playerController.state.animId == 3 || game.playerController.state.animId == 5 || game.playerController.state.animId == 7) {
                        // For animations 3, 5 and 7, if hasCollisionAt reports FLAG_BOTTOM at the entity's
                        // top, the player does not stand there. It is placed beside the entity on
                        // the side it faces instead.
                        if (game.playerController.hasCollisionAt(TileMap.FLAG_BOTTOM, game.playerController.state.rect.offsetX, entity.hitBox.offsetY, 0, 0)) {
                            game.playerController.state.velocity.offsetX = 0;
                            entity.supportsPlayer = false;
                            if (!game.playerController.state.mirrored) {
                                // Facing right puts the player's right edge on the entity's left
                                // edge. hitBox x 200 with rect width 24 gives x 176.
                                game.playerController.state.rect.offsetX = entity.hitBox.offsetX - game.playerController.state.rect.width;
                            } else {
                                // Facing left puts the player's x on the entity's right edge.
                                // hitBox x 200 and width 32 give 232.
                                game.playerController.state.rect.offsetX = entity.hitBox.offsetX + entity.hitBox.width;
                            }
                        } else {
                            // This is the y the player would have standing on the entity. A
                            // grounded or climbing player in animation 7 whose y is already past it is not
                            // snapped.
                            int standingY = entity.hitBox.offsetY - game.playerController.state.velocity.height;
                            // The snap is refused only while left or right is held. Standing in
                            // animation 7 with no direction pressed still lands on the entity.
                            if (game.playerController.state.animId == 7 && (game.playerController.leftPressed || game.playerController.rightPressed) && standingY < game.playerController.state.rect.offsetY) {
                                entity.supportsPlayer = false;
                            }
                            short probeFlags;
                            // A right wall counts once the player's right edge reaches the wall
                            // tile's x. For a wall at 320, a rect at 300 that is 24 wide ends at
                            // 324 >= 320 and counts. A wall found here restores support even if
                            // the animation-7 test above cleared it.
                            if (((probeFlags = computeProbeFlags(entity.hitBox)) & flagWallRight) == flagWallRight && game.playerController.state.rect.offsetX + game.playerController.state.rect.width >= rightProbe.posX) {
                                entity.supportsPlayer = true;
                                wallR = true;
                            } else if ((probeFlags & flagWallLeft) == flagWallLeft && game.playerController.state.rect.offsetX <= leftProbe.posX + TileMap.TILE_WIDTH) {
                                entity.supportsPlayer = true;
                                wallL = true;
                            }
                            // Supported landing sets y to entity top minus velocity.height, zeroes
                            // velocity.offsetY, and applies the frame's sprite delta through
                            // moveEntity. A hitBox top of 176 with velocity.height 40 gives y 136.
                            // Animation 1 only has its horizontal offset zeroed.
                            if (entity.supportsPlayer) {
                                // Against a wall the player's x is clamped to the wall as well as
                                // y being set on the entity's top. In the plain branch below only
                                // y changes.
                                if (wallR) {
                                    game.playerController.state.velocity.offsetX = 0;
                                    if (game.playerController.state.animId != 1) {
                                        game.playerController.state.velocity.offsetY = 0;
                                        // Right edge on the wall tile's x. A wall at 320 with rect
                                        // width 24 gives x 296.
                                        game.playerController.state.rect.offsetX = rightProbe.posX - game.playerController.state.rect.width;
                                        game.playerController.state.rect.offsetY = entity.hitBox.offsetY - game.playerController.state.velocity.height;
                                        game.displacement = game.playerController.animations.getDelta(game.playerController.state.animId, game.playerController.state.frame, 0, 0, game.playerController.state.mirrored);
                                        game.moveEntity(0, 0, game.displacement);
                                    }
                                } else if (wallL) {
                                    game.playerController.state.velocity.offsetX = 0;
                                    if (game.playerController.state.animId != 1) {
                                        game.playerController.state.velocity.offsetY = 0;
                                        // x is placed on the right edge of the left wall tile.
                                        game.playerController.state.rect.offsetX = leftProbe.posX + TileMap.TILE_WIDTH;
                                        game.playerController.state.rect.offsetY = entity.hitBox.offsetY - game.playerController.state.velocity.height;
                                        game.displacement = game.playerController.animations.getDelta(game.playerController.state.animId, game.playerController.state.frame, 0, 0, game.playerController.state.mirrored);
                                        game.moveEntity(0, 0, game.displacement);
                                    }
                                } else {
                                    game.playerController.state.rect.offsetY = entity.hitBox.offsetY - game.playerController.state.velocity.height;
                                    game.playerController.state.velocity.offsetY = 0;
                                    game.displacement = game.playerController.animations.getDelta(game.playerController.state.animId, game.playerController.state.frame, 0, 0, game.playerController.state.mirrored);
                                    game.moveEntity(0, 0, game.displacement);
                                }
                            }
                        }
                    }
                }
                // Off the top, support needs bit 32 plus either a wall the player has reached
                // or a floor tile on the player's half of the entity. The right floor counts at or
                // past the middle, the left floor at or before it. Without bit 32 the entity does
                // not support the player.
                if ((overlap & 2) != 2) {
                    boolean wallR = false;
                    boolean wallL = false;
                    if ((overlap & 32) == 32) {
                        boolean supported = false;
                        short probeFlags;
                        // Here the right-wall test sets only the local supported flag, while the
                        // left-wall test also sets supportsPlayer directly. Both reach the same
                        // assignment below, so the result is the same.
                        if (((probeFlags = computeProbeFlags(entity.hitBox)) & flagWallRight) == flagWallRight && game.playerController.state.rect.offsetX + game.playerController.state.rect.width >= rightProbe.posX) {
                            supported = true;
                            wallR = true;
                        } else if ((probeFlags & flagWallLeft) == flagWallLeft && game.playerController.state.rect.offsetX <= leftProbe.posX + TileMap.TILE_WIDTH) {
                            supported = true;
                            entity.supportsPlayer = true;
                            wallL = true;
                        }
                        // The floor tests compare the player's x with the entity's middle. A
                        // hitBox at x 200 that is 32 wide has its middle at 216, so a rect x of
                        // exactly 216 satisfies both the right and left floor tests.
                        if ((probeFlags & flagFloorRight) == flagFloorRight && game.playerController.state.rect.offsetX >= entity.hitBox.offsetX + (entity.hitBox.width >> 1)) {
                            supported = true;
                        }
                        if ((probeFlags & flagFloorLeft) == flagFloorLeft && game.playerController.state.rect.offsetX <= entity.hitBox.offsetX + (entity.hitBox.width >> 1)) {
                            supported = true;
                            System.out.println("bootom Left true");
                        }
                        if (supported == false) {
                            entity.supportsPlayer = false;
                        } else {
                            entity.supportsPlayer = true;
                        }
                    } else {
                        // Without bit 32, computeProbeFlags is not called, so wallR and wallL stay
                        // false and support is dropped.
                        entity.supportsPlayer = false;
                    }
                    // Same animation-7 rule as in the top block: holding a direction with y
                    // already below the standing y cancels support found above.
                    int standingY = entity.hitBox.offsetY - game.playerController.state.velocity.height;
                    if (game.playerController.state.animId == 7 && (game.playerController.leftPressed || game.playerController.rightPressed) && standingY < game.playerController.state.rect.offsetY) {
                        entity.supportsPlayer = false;
                    }
                    // Animation 1 is admitted here, but only the wall branches touch it, and only to
                    // zero velocity.offsetX.
                    if (entity.supportsPlayer && (game.playerController.state.animId == 3 || game.playerController.state.animId == 5 || game.playerController.state.animId == 7 || game.playerController.state.animId == 1)) {
                        if (wallR) {
                            game.playerController.state.velocity.offsetX = 0;
                            if (game.playerController.state.animId != 1) {
                                game.playerController.state.velocity.offsetY = 0;
                                game.playerController.state.rect.offsetX = rightProbe.posX - game.playerController.state.rect.width;
                                game.playerController.state.rect.offsetY = entity.hitBox.offsetY - game.playerController.state.velocity.height;
                                game.displacement = game.playerController.animations.getDelta(game.playerController.state.animId, game.playerController.state.frame, 0, 0, game.playerController.state.mirrored);
                                game.moveEntity(0, 0, game.displacement);
                            }
                        } else if (wallL) {
                            game.playerController.state.velocity.offsetX = 0;
                            if (game.playerController.state.animId != 1) {
                                game.playerController.state.velocity.offsetY = 0;
                                game.playerController.state.rect.offsetX = leftProbe.posX + TileMap.TILE_WIDTH;
                                game.playerController.state.rect.offsetY = entity.hitBox.offsetY - game.playerController.state.velocity.height;
                                game.displacement = game.playerController.animations.getDelta(game.playerController.state.animId, game.playerController.state.frame, 0, 0, game.playerController.state.mirrored);
                                game.moveEntity(0, 0, game.displacement);
                            }
                        } else if (game.playerController.state.animId != 1) {
                            game.playerController.state.rect.offsetY = entity.hitBox.offsetY - game.playerController.state.velocity.height;
                            game.playerController.state.velocity.offsetY = 0;
                            game.displacement = game.playerController.animations.getDelta(game.playerController.state.animId, game.playerController.state.frame, 0, 0, game.playerController.state.mirrored);
                            game.moveEntity(0, 0, game.displacement);
                        }
                    }
                }
                // With no push contact the entity stops being pushed, its x speed is zeroed, and
                // it is hidden from checkTouching.
                if (overlap == 0 || overlap == 16 || overlap == 32) {
                    entity.pushed = false;
                    entity.velocity.offsetX = 0;
                    entity.touched = false;
                }
                // Animations 14 and 15 push the entity 3 px per tick: +3 in facing 0 and -3 otherwise.
                // Every other animation leaves it still.
                if (entity.pushed) {
                    if (game.playerController.state.facing == 0) {
                        if (game.playerController.state.animId == 14 || game.playerController.state.animId == 15) {
                            entity.velocity.offsetX = 3;
                        } else {
                            entity.velocity.offsetX = 0;
                        }
                    } else if (game.playerController.state.animId == 14 || game.playerController.state.animId == 15) {
                        entity.velocity.offsetX = -3;
                    } else {
                        entity.velocity.offsetX = 0;
                    }
                }
            }
        }
        playerSupported = false;
        // Only enabled entities count, so a supportsPlayer left set on an entity that has since
        // broken does not keep the player supported.
        for (int i = entityCount - 1; i >= 0; i--) {
            if (entities[i].enabled && entities[i].supportsPlayer) {
                playerSupported = true;
            }
        }
    }

    // Advance all entity positions and animation frames each tick
    public final void updateEntities() {
        for (int i = entityCount - 1; i >= 0; i--) {
            SelectionState entity = entities[i];
            if (entity.enabled) {
                // velocity holds the per-tick speed, not a previous position. hitBox
                // follows bounds with its top 6 px lower (bounds y 170 gives hitBox y 176).
                // Landing and side checks use hitBox, whose size is not touched here.
                entity.bounds.offsetX += entity.velocity.offsetX;
                entity.bounds.offsetY += entity.velocity.offsetY;
                entity.hitBox.offsetX = entity.bounds.offsetX;
                entity.hitBox.offsetY = entity.bounds.offsetY + 6;
            } else if (!entity.animationDone) {
                // animFrame is incremented before it is used, so the step at its starting value is
                // never applied. For example, starting from 0 with count 5, steps 1 to 4 move the
                // entity and the fifth tick sets animationDone, which stops drawing and clears
                // entityBreaking.
                entity.animFrame++;
                if (entity.animFrame < entitySprites.frames[entity.kind].itemCount) {
                    int kind = entity.kind;
                    int frame = entity.animFrame;
                    // Each frame's stepX and stepY are added in turn, so the break path is the
                    // running sum of the frame steps. Once disabled, hitBox no longer follows
                    // bounds.
                    entity.bounds.offsetX += entitySprites.frames[kind].items[frame].stepX;
                    entity.bounds.offsetY += entitySprites.frames[kind].items[frame].stepY;
                } else {
                    entity.animationDone = true;
                    entityBreaking = false;
                }
            }
            // Carry and shared push speed apply to any entity still marked pushed. Both break
            // paths clear pushed when they disable an entity.
            if (entity.pushed) {
                if (game.playerController.state.animId == 13 && game.playerController.state.frame == 1) {
                    if (!game.playerController.state.mirrored) {
                        entity.bounds.offsetX = game.playerController.state.rect.offsetX + carryOffsetX;
                    } else {
                        int mirrorShift = game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].width - game.playerController.state.rect.width;
                        // Worked example: a 60-wide cell, rect width 24 and player x 100 put the
                        // entity at 100 - 36 - 31 = 33.
                        entity.bounds.offsetX = game.playerController.state.rect.offsetX - mirrorShift - carryGapX;
                    }
                }
                // Animations 14 and 15 take the entity's push speed as their own velocity.offsetX,
                // so player and entity move together.
                if (game.playerController.state.animId == 14 || game.playerController.state.animId == 15) {
                    game.playerController.state.velocity.offsetX = entity.velocity.offsetX;
                }
            }
            entities[i] = entity;
        }
    }

    // Check if any entity is currently touching the player
    public final void checkTouching() {
        // Picks the highest-indexed enabled, touched entity. The byte cast holds because no level
        // has more than 13 entities.
        game.playerController.touchingEntity = false;
        for (int i = entityCount - 1; i >= 0; i--) {
            if (entities[i].enabled && entities[i].touched) {
                game.playerController.touchingEntity = true;
                game.playerController.touchedEntity = (byte) i;
                return;
            }
        }
    }

    // Move entities against the tile map and let them hit level-layer cells
    public final void updateTargets() {
        // Once any entity hits a level-layer cell, cellBroken stays true for the rest of this call.
        // Lower-indexed entities then skip the landing branch, and with FLAG_TOP set they neither
        // land nor start falling this tick.
        boolean cellBroken = false;
        for (int i = entityCount - 1; i >= 0; i--) {
            SelectionState entity = entities[i];
            // Only enabled entities with a nonzero velocity are swept. An entity at rest, or one
            // that is disabled, is not checked against the map.
            if (entity.enabled && (entity.velocity.offsetX != 0 || entity.velocity.offsetY != 0)) {
                // The steps below read TileMap.contactA, contactB, hitKind and blockRect straight
                // after this call, so nothing may run between them that sweeps again.
                byte sides = TileMap.sweepCollide(entity.hitBox, entity.velocity, 2);
                if ((sides & TileMap.FLAG_LEFT) == TileMap.FLAG_LEFT) {
                    entity.velocity.offsetX = 0;
                    // On a left-side hit, x moves to the right edge of the contact tile,
                    // contactA.offsetX + TILE_WIDTH.
                    entity.bounds.offsetX = TileMap.contactA.offsetX + TileMap.TILE_WIDTH;
                }
                if ((sides & TileMap.FLAG_RIGHT) == TileMap.FLAG_RIGHT) {
                    entity.velocity.offsetX = 0;
                    // On a right-side hit, the right edge moves onto the contact tile's x. Contact
                    // 320 with width 32 gives x 288. If both sides are flagged, this later
                    // assignment wins.
                    entity.bounds.offsetX = TileMap.contactA.offsetX - entity.bounds.width;
                }
                // hitKind 1 lets the entity break this level's listed level-layer cells. A kind-15 cell
                // hit by hitBox becomes kind 14, enabled, with id -1 and frame 0, and
                // LevelLayer.clearDoorTiles gets its tile coordinates. The entity is disabled and starts
                // falling half a tile per tick.
                if (TileMap.hitKind == 1) {
                    // The outer loop checks whether index i is listed for this level. If it is,
                    // every listed cell is tested. In level 1 ({0,1} and {2,1}), entity 1 can
                    // break cells 2 and 1. The loops do not stop after a hit, so one sweep can
                    // convert every listed cell the hitBox overlaps.
                    for (int k = 0; k < breakerEntities[GameEngine.levelIndex].length; k++) {
                        if (i == breakerEntities[GameEngine.levelIndex][k]) {
                            for (int a = 0; a < breakableCells[GameEngine.levelIndex].length; a++) {
                                // Only cells still of kind 15 are tested. Once a cell is turned
                                // into kind 14, it cannot be broken again.
                                if (game.levelLayer.cells[0][breakableCells[GameEngine.levelIndex][a]].kind == 15) {
                                    Bounds cellBox = new Bounds();
                                    cellBox.offsetX = game.levelLayer.cells[0][breakableCells[GameEngine.levelIndex][a]].x;
                                    cellBox.offsetY = game.levelLayer.cells[0][breakableCells[GameEngine.levelIndex][a]].y;
                                    // Width and height come from the first item of level-data
                                    // group 15, so every breakable cell is tested with the same
                                    // size.
                                    cellBox.width = LevelLayer.levelData.groups[15].items[0].width;
                                    cellBox.height = LevelLayer.levelData.groups[15].items[0].height;
                                    if (GameEngine.intersects(entity.hitBox, cellBox)) {
                                        game.levelLayer.cells[0][breakableCells[GameEngine.levelIndex][a]].kind = 14;
                                        game.levelLayer.cells[0][breakableCells[GameEngine.levelIndex][a]].id = -1;
                                        game.levelLayer.cells[0][breakableCells[GameEngine.levelIndex][a]].frame = 0;
                                        game.levelLayer.cells[0][breakableCells[GameEngine.levelIndex][a]].enabled = true;
                                        // The cell's pixel position is divided by the tile size to
                                        // give clearDoorTiles a tile column and row.
                                        LevelLayer.clearDoorTiles(game.levelLayer.cells[0][breakableCells[GameEngine.levelIndex][a]].x / TileMap.TILE_WIDTH, game.levelLayer.cells[0][breakableCells[GameEngine.levelIndex][a]].y / TileMap.TILE_HEIGHT, 1);
                                        entity.velocity.offsetX = 0;
                                        entity.velocity.offsetY = TileMap.TILE_HEIGHT >> 1;
                                        cellBroken = true;
                                        entity.enabled = false;
                                        entity.pushed = false;
                                        // If the entity's right edge passes blockRect's x, the
                                        // entity is placed at that x. Otherwise its right edge
                                        // lands 2 px inside that tile's right edge. At x 300 with
                                        // width 32 against blockRect x 320, 332 > 320, so x
                                        // becomes 320.
                                        if (entity.bounds.offsetX + entity.bounds.width > TileMap.blockRect.offsetX) {
                                            entity.bounds.offsetX = TileMap.blockRect.offsetX;
                                        } else {
                                            entity.bounds.offsetX = (TileMap.blockRect.offsetX + TileMap.TILE_WIDTH) - entity.bounds.width - 2;
                                        }
                                        MainCanvas.getInstance().playSound((byte) 4);
                                    }
                                }
                            }
                        }
                    }
                }
                // probeBox is the entity with its bottom on the contact y, probed at bottom-centre (half
                // width, full height).
                if ((sides & TileMap.FLAG_TOP) == TileMap.FLAG_TOP && !cellBroken) {
                    // game.displacement is reused here as the probe point at bottom-centre,
                    // overwriting what resolveCollisions left in it.
                    game.displacement.posY = entity.bounds.height;
                    game.displacement.posX = entity.bounds.width >> 1;
                    Bounds probeBox = new Bounds();
                    probeBox.offsetX = entity.bounds.offsetX;
                    probeBox.width = entity.bounds.width;
                    probeBox.height = entity.bounds.height;
                    probeBox.offsetY = TileMap.contactB.offsetY - entity.bounds.height;
                    boolean supported;
                    // With no top surface under the centre, the tiles on either side of the
                    // contact tile are tried, right one first, for a column without a top flag.
                    // The entity shifts into it with a 2 px margin: going left, its right edge
                    // becomes (column+1)*TILE_WIDTH - 2; going right, its x becomes column*TILE_WIDTH + 2.
                    // It keeps falling.
                    if ((TileMap.probeFlags(probeBox, game.displacement) & TileMap.FLAG_TOP) != TileMap.FLAG_TOP) {
                        // Tile column and row of the contact point. Only the column is
                        // bounds-checked in the search below.
                        int contactCol = TileMap.contactB.offsetX / TileMap.TILE_WIDTH;
                        int contactRow = TileMap.contactB.offsetY / TileMap.TILE_HEIGHT;
                        // Shift the entity next to a neighbouring tile without a top side
                        for (int column = contactCol + 1; column >= contactCol - 1; column--) {
                            if (column != contactCol && column >= 0 && column < TileMap.mapWidth / TileMap.TILE_WIDTH
                                    && ((short) TileMap.lowByte(TileMap.cellData[contactRow][column]) & TileMap.FLAG_TOP) != TileMap.FLAG_TOP) {
                                if (column < contactCol) {
                                    entity.bounds.offsetX = column * TileMap.TILE_WIDTH - entity.bounds.width + TileMap.TILE_WIDTH - 2;
                                    break;
                                }
                                if (column > contactCol) {
                                    entity.bounds.offsetX = column * TileMap.TILE_WIDTH + 2;
                                    break;
                                }
                            }
                        }
                        // If no neighbouring column qualifies, x is left unchanged, but the entity
                        // still loses its x speed and falls.
                        supported = false;
                        entity.velocity.offsetX = 0;
                        entity.velocity.offsetY = TileMap.TILE_HEIGHT >> 1;
                    } else {
                        supported = true;
                    }
                    if (supported) {
                        entity.velocity.offsetY = 0;
                        // On support the entity's bottom rests on the contact y and it stops
                        // falling.
                        entity.bounds.offsetY = TileMap.contactB.offsetY - entity.bounds.height;
                    }
                } else if ((sides & TileMap.FLAG_TOP) != TileMap.FLAG_TOP) {
                    // With no top contact at all, the entity drops its x speed and falls half a
                    // tile height per tick until a later sweep reports a top.
                    entity.velocity.offsetX = 0;
                    entity.velocity.offsetY = TileMap.TILE_HEIGHT >> 1;
                }
            }
            entities[i] = entity;
        }
    }

    // Probe the four wall/floor rays and return a direction flags bitmask
    private static short computeProbeFlags(Bounds bounds) {
        short flags = 0;

        // All four points are zeroed first, so a direction with no match leaves 0,0 rather than a
        // position from an earlier entity.
        rightProbe.posX = 0;
        rightProbe.posY = 0;
        leftProbe.posX = 0;
        leftProbe.posY = 0;
        rightFloorProbe.posX = 0;
        rightFloorProbe.posY = 0;
        leftFloorProbe.posX = 0;
        leftFloorProbe.posY = 0;

        // Right-wall scan: it starts at the row holding y - 2, just above the top edge, and goes
        // up through row - 3. On each row it checks the column holding the right edge, then the
        // next one.
        int row = (bounds.offsetY - 2) / TileMap.TILE_HEIGHT;
        int col = (bounds.offsetX + bounds.width) / TileMap.TILE_WIDTH;
        int rowEnd = row - 3;
        int colEnd = col + 1;

        for (int tileRow = row; tileRow >= rowEnd; tileRow--) {
            for (int tileCol = col; tileCol <= colEnd; tileCol++) {
                // Tiles outside the map are skipped, not clamped, so a box near the edge simply
                // finds fewer matches.
                if (tileCol < TileMap.mapWidth / TileMap.TILE_WIDTH && tileRow < TileMap.mapHeight / TileMap.TILE_HEIGHT && tileCol >= 0 && tileRow >= 0) {
                    short cell = TileMap.cellData[tileRow][tileCol];
                    if (((short) TileMap.lowByte(cell) & TileMap.FLAG_RIGHT) == TileMap.FLAG_RIGHT) {
                        flags = (short) (flags | flagWallRight);
                        rightProbe.posX = tileCol * TileMap.TILE_WIDTH;
                        rightProbe.posY = tileRow * TileMap.TILE_HEIGHT;
                        // break leaves only the column loop. Later rows still run and may
                        // overwrite the point, so the recorded tile is the last match, the highest
                        // row found.
                        break;
                    }
                }
            }
        }

        // Right-floor scan: from the row holding y + 2 downward, covering two rows, or three when
        // the box is taller than twice TILE_WIDTH. It uses the same right-side columns as the wall
        // scan.
        row = (bounds.offsetY + 2) / TileMap.TILE_HEIGHT;
        rowEnd = row + 1;
        if (bounds.height > (TileMap.TILE_WIDTH << 1)) {
            rowEnd = row + 2;
        }

        for (int tileRow = row; tileRow <= rowEnd; tileRow++) {
            for (int tileCol = col; tileCol <= colEnd; tileCol++) {
                if (tileCol < TileMap.mapWidth / TileMap.TILE_WIDTH && tileRow < TileMap.mapHeight / TileMap.TILE_HEIGHT && tileCol >= 0 && tileRow >= 0) {
                    short cell = TileMap.cellData[tileRow][tileCol];
                    if (((short) TileMap.lowByte(cell) & TileMap.FLAG_TOP) == TileMap.FLAG_TOP) {
                        flags = (short) (flags | flagFloorRight);
                        rightFloorProbe.posX = tileCol * TileMap.TILE_WIDTH;
                        rightFloorProbe.posY = tileRow * TileMap.TILE_HEIGHT;
                        // As above, a later row overwrites the point, so the lowest matching row
                        // is kept.
                        break;
                    }
                }
            }
        }

        row = (bounds.offsetY - 2) / TileMap.TILE_HEIGHT;
        // The left scans use the column holding x - 2 and the one to its left. This col is reused
        // by the left-floor scan.
        col = (bounds.offsetX - 2) / TileMap.TILE_WIDTH;
        rowEnd = row - 3;
        colEnd = col - 1;

        for (int tileRow = row; tileRow >= rowEnd; tileRow--) {
            for (int tileCol = col; tileCol >= colEnd; tileCol--) {
                if (tileCol < TileMap.mapWidth / TileMap.TILE_WIDTH && tileRow < TileMap.mapHeight / TileMap.TILE_HEIGHT && tileCol >= 0 && tileRow >= 0) {
                    short cell = TileMap.cellData[tileRow][tileCol];
                    if (((short) TileMap.lowByte(cell) & TileMap.FLAG_LEFT) == TileMap.FLAG_LEFT) {
                        flags = (short) (flags | flagWallLeft);
                        leftProbe.posX = tileCol * TileMap.TILE_WIDTH;
                        leftProbe.posY = tileRow * TileMap.TILE_HEIGHT;
                        // Upward scan again, so the highest matching row wins.
                        break;
                    }
                }
            }
        }

        // Same downward row range as the right-floor scan. It uses the left columns set for the
        // left-wall scan.
        row = (bounds.offsetY + 2) / TileMap.TILE_HEIGHT;
        rowEnd = row + 1;
        if (bounds.height > (TileMap.TILE_WIDTH << 1)) {
            rowEnd = row + 2;
        }

        for (int tileRow = row; tileRow <= rowEnd; tileRow++) {
            for (int tileCol = col; tileCol >= colEnd; tileCol--) {
                if (tileCol < TileMap.mapWidth / TileMap.TILE_WIDTH && tileRow < TileMap.mapHeight / TileMap.TILE_HEIGHT && tileCol >= 0 && tileRow >= 0) {
                    short cell = TileMap.cellData[tileRow][tileCol];
                    if (((short) TileMap.lowByte(cell) & TileMap.FLAG_TOP) == TileMap.FLAG_TOP) {
                        flags = (short) (flags | flagFloorLeft);
                        leftFloorProbe.posX = tileCol * TileMap.TILE_WIDTH;
                        leftFloorProbe.posY = tileRow * TileMap.TILE_HEIGHT;
                        break;
                    }
                }
            }
        }

        // Only the bits are returned. The positions stay in the static probe points for the caller
        // to read.
        return flags;
    }

    // Render active entities, or the animation of disabled ones until it finishes
    public final void render(Graphics g) {
        for (int i = entityCount - 1; i >= 0; i--) {
            SelectionState entity = entities[i];
            int kind = entity.kind;
            if (entity.enabled) {
                // Enabled kinds 0 and 1 draw sprite kind+1 with frameBounds[kind]. Kinds 2 and 3
                // reuse sprites 1 and 2 with frameBounds[kind-2]. Any other kind draws nothing
                // while enabled.
                switch (kind) {
                    case 0:
                    case 1:
                        // Drawn at world position minus GameEngine.viewX and viewY, taking the
                        // region from 0,0 up to the cached frame width and height of the sprite
                        // image.
                        Viewport.drawImageRegion(g, entitySprites.sprites[kind + 1], entity.bounds.offsetX - GameEngine.viewX, entity.bounds.offsetY - GameEngine.viewY, 0, 0, frameBounds[kind][2], frameBounds[kind][3], 0);
                        break;
                    case 2:
                    case 3:
                        // Kinds 2 and 3 draw the frame twice, bottom-aligned and top-aligned in
                        // the slot. A 32-high frame in a 70-high slot at y lands at y+38 and at y.
                        Viewport.drawImageRegion(g, entitySprites.sprites[kind - 1], entity.bounds.offsetX - GameEngine.viewX, (entity.bounds.height + entity.bounds.offsetY) - frameBounds[kind - 2][3] - GameEngine.viewY, 0, 0, frameBounds[kind - 2][2], frameBounds[kind - 2][3], 0);
                        Viewport.drawImageRegion(g, entitySprites.sprites[kind - 1], entity.bounds.offsetX - GameEngine.viewX, entity.bounds.offsetY - GameEngine.viewY, 0, 0, frameBounds[kind - 2][2], frameBounds[kind - 2][3], 0);
                        break;
                }
            } else if (!entity.animationDone) {
                // A disabled entity shows its animation at animFrame until animationDone is set.
                entitySprites.paint(g, false, entity.kind, entity.animFrame, entity.bounds.offsetX - GameEngine.viewX, entity.bounds.offsetY - GameEngine.viewY, 1);
            }
        }
    }
}
