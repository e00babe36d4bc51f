/*
 * Loads a level's actor records from a resource, then each tick advances every living actor's
 * animation, chooses its next animation from where the player is, handles walls and hits, and
 * draws the actors. loadLevel fills actors and setupStage fills spriteLayers. updateActors and
 * renderActors read both, indexing spriteLayers by each actor's layer, so loadLevel and setupStage
 * must both run before either of them. Layer-0 actors queue their next animation in nextAnimId and
 * take it over when they are back in animation 0. Layer-1 actors hand nextAnimId straight to the
 * engine's moveEnemy. The static damage and rest counters are shared by every instance and are set
 * by setupStage, while clearSpriteLayers and releaseActors drop the loaded data again.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameEngine;
import main.MainCanvas;
import main.TextKeys;

// Handles spawning, stepping and rendering for every enemy or actor in the active level
public final class ActorManager
implements Drawable {
    // owning game engine
    private GameEngine game;
    
    // number of actors read from the level data
    int actorCount;
    
    /**
     * One record per actor, indexed 0 to actorCount - 1. It is null after releaseActors, so
     * updateActors and renderActors must not run again until loadLevel has rebuilt it.
     */
    public SaveState[] actors;
    
    private DataReader reader = new DataReader();
    
    // sprite layers indexed by actor layer (0 and 1)
    public SpriteLayer[] spriteLayers;
    
    /**
     * Subtracted from a layer-0 (tiny) actor when its animation 2 finishes. setupStage sets it to 100 in
     * every stage.
     */
    private static int tinyHitDamage = 0;
    
    /**
     * Subtracted from a layer-1 (vampire) actor when its animation 3 finishes. Nothing in this class sets it.
     */
    public static int vampireHitDamage = 0;
    /**
     * Shared by all layer-1 actors. It is reset only by setupStage in stages 2, 5, 7 and 9.
     */
    private static int attackCount = 0;
    /**
     * Number of finished layer-1 attacks, counted in attackCount, that sends an actor into
     * animation 1 to rest. setupStage sets it to 2, 3, 4 or 5 in stages 2, 5, 7 and 9.
     */
    private static int attacksBeforeRest = 0;
    /**
     * Copied into a layer-1 actor's timers[1] when it starts resting. updateActors counts it down
     * in animation 1 and ends the rest at or below 0.
     */
    private static int restTime = 0;
    
    /**
     * Keeps the engine for player, movement, sound and exit access. Only the two-slot layer array
     * is allocated here, and both slots stay null until setupStage fills them.
     */
    public ActorManager(GameEngine game) {
        this.game = game;
        
        // allocate the target array slots
        this.spriteLayers = new SpriteLayer[2];
    }
    
    // reads actor records out of level data and seeds saved attributes for each entry
    public final void loadLevel(String filename) {
        // The file holds a short count followed by fixed-layout records. The reads below must keep
        // the file's field order exactly, because each field is read in sequence with no markers
        // between them.
        DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(filename));
        
        // A count of 0 gives an empty array, and then every loop over actors in this class does
        // nothing.
        actorCount = DataReader.readShort(dis);
        
        this.actors = new SaveState[actorCount];
        
        for (short index = 0; index < actorCount; index++) {
            // The fresh SaveState's rect and size objects are written into directly below, field
            // by field.
            actors[index] = new SaveState();
            
            // set up the current actor's starting position and hitbox configuration
            actors[index].rect.offsetX = DataReader.readShort(dis);
            actors[index].rect.offsetY = DataReader.readShort(dis);
            actors[index].rect.width = DataReader.readShort(dis);
            actors[index].rect.height = DataReader.readShort(dis);
            // layer indexes spriteLayers, so it must be 0 or 1.
            actors[index].layer = DataReader.readByte(dis);
            actors[index].behaviour = DataReader.readByte(dis);
            actors[index].animId = DataReader.readByte(dis);
            
            // Flags are stored as bytes, and only the value 1 counts as true. Any other value,
            // including 2, reads as false.
            actors[index].facingLeft = DataReader.readByte(dis) == 1;
            
            actors[index].frame = DataReader.readByte(dis);
            
            actors[index].dead = DataReader.readByte(dis) == 1;
            actors[index].health = DataReader.readByte(dis);
            // skipBytes keeps the stream aligned with the record layout. The skipped bytes are
            // read by nothing in this class.
            DataReader.skipBytes(5L, dis);
            actors[index].size.width = DataReader.readShort(dis);
            actors[index].size.height = DataReader.readShort(dis);
            
            // For layer 0 this value is replaced on the first tick. For layer 1 updateActors only
            // ever clears it, so the value from the file decides whether a layer-1 actor ever
            // chooses an animation or is drawn.
            actors[index].active = DataReader.readByte(dis) == 1;
            DataReader.skipBytes(1L, dis);
            // The health byte read above is always discarded. Every actor starts at 100, and
            // layer-1 actors in levels 2, 5 and 7 start lower.
            actors[index].health = 100;
            
            // Example: a layer-1 actor in level 5 ends with two timers and health 50. In level 9
            // no override applies, so its health stays 100.
            int timerCount = 0;
            
            if (actors[index].layer == 0) {
                timerCount = 1;
            } else if (actors[index].layer == 1) {
                timerCount = 2;
                
                if (GameEngine.levelIndex == 2) {
                    actors[index].health = 25;
                }
                if (GameEngine.levelIndex == 5) {
                    actors[index].health = 50;
                }
                if (GameEngine.levelIndex == 7) {
                    actors[index].health = 75;
                }
            }
            
            // Layer 0 gets only the attack cooldown in timers[0]. Layer 1 also gets timers[1], the
            // rest timer for animation 1. Any other layer leaves the array empty, and updateActors
            // then fails on timers[0].
            actors[index].timers = new long[timerCount];
            // nextAnimId starts equal to the starting animation, so the animation-0 handoff in updateActors
            // keeps that animation until the behaviour code queues another.
            actors[index].nextAnimId = actors[index].animId;
        }
        // Errors on close are ignored because every record has already been copied into actors.
        try { dis.close(); } catch (Exception ex) { }
    }
    
    /**
     * Clears, resets and drops each loaded layer so the next setupStage builds fresh ones. Null
     * slots are skipped, so a second call in a row does nothing.
     */
    public final void clearSpriteLayers() {
        for (int index = 0; index < 2; index++) {
            if (spriteLayers[index] != null) {
                spriteLayers[index].clear();
                spriteLayers[index].reset();
                
                spriteLayers[index] = null;
            }
        }
    }
    
    /**
     * Drops each actor's rect, size and step, then each record, then the array. actorCount keeps
     * its value, so loadLevel must run again before the actor loops are used.
     */
    public final void releaseActors() {
        for (short index = 0; index < actorCount; index++) {
            if ((actors[index].rect) != null) {
                (actors[index]).rect = null;
            }
            if ((actors[index].size) != null) {
                (actors[index]).size = null;
            }
            if ((actors[index].step) != null) {
                (actors[index]).step = null;
            }
            if (actors[index] != null) {
                actors[index] = null;
            }
        }
        
        if (actors != null) {
            actors = null;
        }
    }
    
    // replaces every pixel matching a palette color with the replacement color at the same palette index
    private static Image recolorImage(int[] replacements, Image targetImage, int[] palette) {
        // The pixels are copied out with getRGB and changed in that array, so targetImage itself
        // is not modified. The result is a new RGB image created with alpha processing on.
        int width = targetImage.getWidth();
        int height = targetImage.getHeight();
        
        // One int per pixel, row after row, with width as the scan length passed to getRGB.
        int[] pixels = new int[width * height];
        
        targetImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        // Each pixel is compared with every palette entry without stopping at a match, so a
        // replaced value is still compared with later entries. replacements must be at least as
        // long as palette. Example: when both arrays are the same, as in stage 2, every pixel
        // keeps its value.
        for (int i = 0; i < pixels.length; i++) {
            for (int j = 0; j < palette.length; j++) {
                if (pixels[i] == palette[j]) {
                    pixels[i] = replacements[j];
                }
            }
        }
        
        return Image.createRGBImage(pixels, width, height, true);
    }
    
    /**
     * Stages 2, 5, 7 and 9 also load spriteLayers[1] and reset the attack counters. The other stages fill
     * only spriteLayers[0], so layer-1 actors can be stepped or drawn only in those four stages. Any
     * stageNo outside 0 to 9 leaves both layers as they were.
     */
    public final void setupStage(byte stageNo) {
        // Every case from 0 to 9 builds spriteLayers[0] from the same animation and image and sets
        // tinyHitDamage to 100. Example: stage 5 also builds layer 1 and sets the threshold to 3
        // and the rest to 6000. Stage 4 builds layer 0 only, so any layer-1 actor in its level has
        // no layer to read.
        switch (stageNo) {
            case 0: {
                spriteLayers[0] = new SpriteLayer(this.game);
                spriteLayers[0].loadSingleImage(TextKeys.ANI_TINY, TextKeys.PNG_TINY, 1);
                
                tinyHitDamage = 100;
                break;
            }
            case 1: {
                spriteLayers[0] = new SpriteLayer(this.game);
                spriteLayers[0].loadSingleImage(TextKeys.ANI_TINY, TextKeys.PNG_TINY, 1);
                
                tinyHitDamage = 100;
                
                break;
            }
            case 2: {
                spriteLayers[0] = new SpriteLayer(this.game);
                spriteLayers[0].loadSingleImage(TextKeys.ANI_TINY, TextKeys.PNG_TINY, 1);
                
                tinyHitDamage = 100;
                
                spriteLayers[1] = new SpriteLayer(this.game);
                spriteLayers[1].loadSingleImage(TextKeys.ANI_VAMPIRES, TextKeys.PNG_VAMPIRES, 1);
                
                attackCount = 0;
                attacksBeforeRest = 2;
                // Rest time copied into timers[1], in the units of GameEngine.clock.getDeltaMs().
                restTime = 6000;
                
                break;
            }
            case 3: {
                spriteLayers[0] = new SpriteLayer(this.game);
                spriteLayers[0].loadSingleImage(TextKeys.ANI_TINY, TextKeys.PNG_TINY, 1);
                
                tinyHitDamage = 100;
                
                break;
            }
            case 4: {
                spriteLayers[0] = new SpriteLayer(this.game);
                spriteLayers[0].loadSingleImage(TextKeys.ANI_TINY, TextKeys.PNG_TINY, 1);
                
                tinyHitDamage = 100;
                
                break;
            }
            case 5: {
                spriteLayers[0] = new SpriteLayer(this.game);
                spriteLayers[0].loadSingleImage(TextKeys.ANI_TINY, TextKeys.PNG_TINY, 1);
                
                tinyHitDamage = 100;
                
                spriteLayers[1] = new SpriteLayer(this.game);
                spriteLayers[1].loadSingleImage(TextKeys.ANI_VAMPIRES, TextKeys.PNG_VAMPIRES, 1);
                
                attackCount = 0;
                attacksBeforeRest = 3;
                
                restTime = 6000;
                
                break;
            }
            case 6: {
                spriteLayers[0] = new SpriteLayer(this.game);
                spriteLayers[0].loadSingleImage(TextKeys.ANI_TINY, TextKeys.PNG_TINY, 1);
                
                tinyHitDamage = 100;
                
                break;
            }
            case 7: {
                spriteLayers[0] = new SpriteLayer(this.game);
                spriteLayers[0].loadSingleImage(TextKeys.ANI_TINY, TextKeys.PNG_TINY, 1);
                
                tinyHitDamage = 100;
                
                spriteLayers[1] = new SpriteLayer(this.game);
                spriteLayers[1].loadSingleImage(TextKeys.ANI_VAMPIRES, TextKeys.PNG_VAMPIRES, 1);
                
                attackCount = 0;
                attacksBeforeRest = 4;
                
                restTime = 6000;
                
                break;
            }
            case 8: {
                spriteLayers[0] = new SpriteLayer(this.game);
                spriteLayers[0].loadSingleImage(TextKeys.ANI_TINY, TextKeys.PNG_TINY, 1);
                
                tinyHitDamage = 100;
                
                break;
            }
            case 9: {
                spriteLayers[0] = new SpriteLayer(this.game);
                spriteLayers[0].loadSingleImage(TextKeys.ANI_TINY, TextKeys.PNG_TINY, 1);
                
                tinyHitDamage = 100;
                
                spriteLayers[1] = new SpriteLayer(this.game);
                spriteLayers[1].loadSingleImage(TextKeys.ANI_VAMPIRES, TextKeys.PNG_VAMPIRES, 1);
                
                attackCount = 0;
                attacksBeforeRest = 5;
                
                restTime = 6000;
                
                break;
            }
        }
        
        // Any exception while loading or recolouring is ignored. spriteLayers[1] then keeps the images
        // loaded above.
        try {
            // The image is loaded again by path for the recolouring step. Only stages 2, 5, 7 and
            // 9 go on to use it below.
            Image image = Image.createImage("/vampires.png");
            
            // source palette of the image and the replacement palettes per stage
            int[] basePalette = new int[] {16777215, 1705232, 2557706, 4332314, 5244087, 6301632, 11638240, 6044979, 14669042, 9449759, 12147742, 14651988, 4718608, 39423, 16250875, 65535};
            int[] stage5Palette = new int[] {16777215, 6171, 6706, 2111558, 5244087, 6301632, 11638240, 3754849, 14669042, 9449759, 12147742, 14651988, 4718608, 39423, 16250875, 65535};
            int[] stage7Palette = new int[] {16777215, 330538, 921658, 2238296, 5244087, 6301632, 11638240, 3949166, 14669042, 9449759, 12147742, 14651988, 4718608, 39423, 16250875, 65535};
            int[] stage9Palette = new int[] {16777215, 1049619, 1969187, 3809341, 5244087, 6301632, 11638240, 5716307, 14669042, 9449759, 12147742, 14651988, 4718608, 39423, 16250875, 65535};
            // unchanged stays true for the stages without a second layer, so the replacement block
            // below never touches spriteLayers[1] in those stages.
            boolean unchanged = true;
            
            switch (stageNo) {
                case 2: {
                    // Stage 2 maps the palette onto itself, so its colours stay the same but its
                    // layer is still rebuilt from the new image below.
                    image = recolorImage(basePalette, image, basePalette);
                    unchanged = false;
                    break;
                }
                case 5: {
                    image = recolorImage(stage5Palette, image, basePalette);
                    unchanged = false;
                    break;
                }
                case 7: {
                    image = recolorImage(stage7Palette, image, basePalette);
                    unchanged = false;
                    break;
                }
                case 9: {
                    image = recolorImage(stage9Palette, image, basePalette);
                    unchanged = false;
                }
            }
            
            // the recolored image replaces the images of the second sprite layer
            if (!unchanged) {
                // spriteLayers[1] must already exist from the first switch. sprites and packed are
                // set before buildImages is called with the layer's own cells, so that call sees
                // the single recoloured image.
                this.spriteLayers[1].sprites = new SpriteImage[1];
                
                this.spriteLayers[1].sprites[0] = new SpriteImage();
                this.spriteLayers[1].sprites[0].image = image;
                this.spriteLayers[1].packed = true;
                this.spriteLayers[1].buildImages(this.spriteLayers[1].cells);
            }
        } catch (Exception exception) {
        }
    }
    
    /**
     * Sets the fixed walking step: 3 for layer 0 in animation 1, 4 for layer 1 in animation 5, negated
     * when facing left. Other animations keep the step from loadFrameStep, so step must already be
     * set.
     */
    private void setWalkStep(byte index) {
        // Example: a layer-0 actor in animation 1 facing right gets step.offsetX 3, and facing
        // left gets -3. Any layer value other than 0 takes the layer-1 branch and its speed of 4
        // in animation 5.
        if (actors[index].layer == 0) {
            switch (actors[index].animId) {
                case 1: {
                    if (actors[index].facingLeft) {
                        actors[index].step.offsetX = -3;
                        return;
                    }
                    
                    actors[index].step.offsetX = 3;
                }
            }
        } else {
            switch (actors[index].animId) {
                case 5: {
                    if (actors[index].facingLeft) {
                        actors[index].step.offsetX = -4;
                        return;
                    }
                    
                    actors[index].step.offsetX = 4;
                }
            }
        }
    }
    
    /**
     * Overwrites step with the current frame's bounds. Any speed from setWalkStep must therefore
     * be applied after the last call, as updateActors does in both paths.
     */
    private void loadFrameStep(byte index) {
        // step becomes the current frame's bounds, with frame as the frame index. moveActor adds
        // its offsets to rect each tick.
        actors[index].step = spriteLayers[actors[index].layer].getFrameBounds(actors[index].animId, (short)(actors[index].frame));
        
        // mirror the horizontal offset when the actor faces the other way
        if (actors[index].facingLeft) {
            // Example: a frame offsetX of 2 becomes -2 for a left-facing actor, matching the
            // mirrored drawing.
            actors[index].step.offsetX = -(actors[index].step.offsetX);
        }
    }
    
    // true when the player is within two tiles horizontally and overlaps the actor vertically
    private boolean isTargetInRange(byte index) {
        // Both sides use horizontal centres, so the test is not affected by which actor is wider.
        // Example with a tile width of 16: centres 30 pixels apart are in range, and centres 40
        // apart are not.
        int playerCenterX = game.playerController.state.rect.offsetX + (game.playerController.state.rect.width >> 1);
        int actorCenterX = actors[index].rect.offsetX + (actors[index].rect.width >> 1);
        
        // Both spans get x 0 and width 1, so intersects compares only the vertical ranges of the
        // two rects.
        Bounds playerSpan = new Bounds();
        Bounds actorSpan = new Bounds();
        
        playerSpan.offsetX = 0;
        playerSpan.offsetY = (short)game.playerController.state.rect.offsetY;
        playerSpan.width = 1;
        playerSpan.height = (short)game.playerController.state.rect.height;
        actorSpan.offsetX = 0;
        actorSpan.offsetY = (short)actors[index].rect.offsetY;
        actorSpan.width = 1;
        actorSpan.height = (short)actors[index].rect.height;
        
        boolean intersects = GameEngine.intersects(playerSpan, actorSpan);
        
        return Math.abs(playerCenterX - actorCenterX) <= (TileMap.TILE_WIDTH << 1) && intersects;
    }
    
    /**
     * Turns the actor toward the player's centre. updateActors calls it only just before it queues
     * a wait, walk or attack.
     */
    private void faceTarget(byte index) {
        int playerCenterX = game.playerController.state.rect.offsetX + (game.playerController.state.rect.width >> 1);
        int actorCenterX = actors[index].rect.offsetX + (actors[index].rect.width >> 1);
        
        // only idle or walking actors turn around
        if (!(((actors[index].animId) == 0 || ((actors[index].animId) == 1)) && (actors[index].layer) == 0 || (((actors[index].animId) == 0 || ((actors[index].animId) == 5)) && (actors[index].layer) == 1))) {
            return;
        }
        
        // facingLeft is the facing flag, true for facing left. When the centres are equal, the actor
        // faces left.
        if (playerCenterX > actorCenterX) {
            actors[index].facingLeft = false;
        } else {
            actors[index].facingLeft = true;
        }
    }
    
    /**
     * Applies step to rect, then takes on the current frame's size, so rect matches the frame that
     * renderActors will draw this tick.
     */
    private void moveActor(byte index) {
        byte layer = actors[index].layer;
        byte animId = actors[index].animId;
        byte frameIndex = actors[index].frame;
        
        // frame must be below the animation's item count.
        Sprite sprite = this.spriteLayers[layer].frames[animId].items[frameIndex];
        
        if (actors[index].facingLeft) {
            // keep the right edge anchored when the frame width changes while mirrored
            int diff = sprite.width - actors[index].rect.width;
            
            // When facing left, the right edge stays fixed while the frame width changes, and the
            // step in step.offsetX (already negative) moves it further left. Example: old width 20,
            // new frame width 26, step.offsetX -3. diff is 6 and offsetX drops by 9, so the right
            // edge moves from x+20 to x+17, three pixels left.
            actors[index].rect.offsetX -= diff - (actors[index].step.offsetX);
        } else {
            // Facing right, the left edge is the anchor, so only the step is added and a wider
            // frame grows to the right.
            actors[index].rect.offsetX += (actors[index].step.offsetX);
        }
        
        // The vertical step is added the same way whichever way the actor faces.
        actors[index].rect.offsetY += (actors[index].step.offsetY);
        
        actors[index].rect.width = sprite.width;
        actors[index].rect.height = sprite.height;
    }
    
    /**
     * Checks run in this order: both still alive and the player not protected, the actor in an
     * attack frame, the player in a hittable animation, then box overlap. Only a hit that passes
     * every check moves the player into animation 10 and stops the sound.
     */
    private void tryHitPlayer(byte index) {
        if (actors[index].health <= 0 || game.playerController.state.health <= 0 || PlayerController.invincible || PlayerController.powerActive) {
            return;
        }
        
        // only an attack animation past its first frame can hit the player
        if (!(((actors[index].animId == 3) && (actors[index].frame > 0) && (actors[index].layer == 0)) || ((actors[index].animId == 6) && (actors[index].frame > 0) && (actors[index].layer == 1)))) {
            return;
        }
        
        // A player already in animation 10, the animation passed to moveEntity below, is not hit again.
        if (game.playerController.state.animId == 10) {
            return;
        }
        
        // Only the player animations 0, 1, 6 and 8 can be hit.
        if (!(game.playerController.state.animId == 0 || game.playerController.state.animId == 1 || game.playerController.state.animId == 6 || game.playerController.state.animId == 8)) {
            return;
        }
        
        // hit box of the player's current frame in world coordinates
        Bounds playerBox = new Bounds();
        
        // With facing 1 the player is drawn mirrored, so the hit box offset is measured from the
        // right edge. Example: rect x 100, width 30, hit box x 4 and width 10 gives 100 + 30 - 4 -
        // 10 = 116. Unmirrored, the box starts at 104.
        if (game.playerController.state.facing == 1) {
            playerBox.offsetX = game.playerController.state.rect.offsetX + (game.playerController.state.rect.width - (game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.offsetX) - (game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.width));
        } else {
            playerBox.offsetX = game.playerController.state.rect.offsetX + (game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.offsetX);
        }
        
        playerBox.offsetY = game.playerController.state.rect.offsetY + (game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.offsetY);
        playerBox.width = game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.width;
        playerBox.height = game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.height;
        
        if (GameEngine.intersects(game.enemyGroup.actors[index].rect, playerBox)) {
            // The player is turned toward the actor. An actor facing left (facingLeft) leaves the
            // player unflipped.
            game.playerController.state.mirrored = !actors[index].facingLeft;
            // facing is derived from mirrored so the two stay in step: mirrored true gives facing
            // 1.
            game.playerController.state.facing = !game.playerController.state.mirrored ? (byte)0 : (byte)1;
            
            // The displacement is taken from the player's current animation and frame toward
            // animation 10, frame 0 in the new facing. It is stored in game.displacement, and
            // moveEntity receives the same target animation and frame.
            game.displacement = game.playerController.animations.getDelta(game.playerController.state.animId, game.playerController.state.frame, 10, 0, game.playerController.state.mirrored);
            game.moveEntity((short)10, (short)0, game.displacement);
            MainCanvas.getInstance().stopSound();
        }
    }
    
    /**
     * Called once per tick. Layer-0 actors take the first block, which ends in continue, and every
     * other layer value takes the layer-1 path after it. Both paths run the same order: advance
     * the frame, react to health, choose the next animation, set the walking step, check walls,
     * move, then test for a hit on the player.
     */
    public final void updateActors() {
        for (byte index = 0; index < actorCount; index++) {
            // Dead actors are skipped here and in renderActors. The death animations set dead when
            // their animation finishes.
            if (actors[index].dead) {
                continue;
            }
            
            // count down the attack cooldown
            actors[index].timers[0] -= GameEngine.clock.getDeltaMs();
            
            if (actors[index].layer == 0) {
                
                // the actor only notices the player when standing within the player's vertical span
                int enemyTop = this.actors[index].rect.offsetY;
                int playerTop = game.playerController.state.rect.offsetY;
                int playerBottom = playerTop + game.playerController.state.rect.height;
                // Only the actor's top edge is tested. Example: the player's top is 100 and height
                // 40, covering 100 to 140. An actor whose top is 120 passes, and one at 150 does
                // not.
                boolean inRange = enemyTop >= playerTop && enemyTop <= playerBottom;
                
                if (!inRange) {
                    this.actors[index].active = false;
                } else {
                    int playerCenterX = this.game.playerController.state.rect.offsetX + (this.game.playerController.state.rect.width >> 1);
                    
                    // Columns come from the horizontal centres, and the row from the actor's
                    // bottom edge. enemyRow is therefore the tile row holding the actor's feet,
                    // and enemyRow - 1 the row just above.
                    int playerCol = playerCenterX / TileMap.TILE_WIDTH;
                    int enemyRow = (enemyTop + this.actors[index].rect.height) / TileMap.TILE_HEIGHT;
                    int enemyCol = (this.actors[index].rect.offsetX + (this.actors[index].rect.width >> 1)) / TileMap.TILE_WIDTH;
                    int startCol = enemyCol;
                    int endCol = playerCol;
                    
                    // The larger column becomes startCol so the loop below always counts downward,
                    // whichever side the player is on.
                    if (playerCol > enemyCol) {
                        startCol = playerCol;
                        endCol = enemyCol;
                    }
                    
                    // the way is clear when each floor tile is walkable and no blocking tile sits above it
                    boolean pathClear = true;
                    
                    // Example: actor in column 3 and player in column 6 checks columns 6, 5, 4 and
                    // 3, and the first failing column ends the scan. enemyRow must be at least 1
                    // for the row above to be read.
                    for (int col = startCol; col >= endCol; col--) {
                        short ground = TileMap.cellData[enemyRow][col];
                        short above = TileMap.cellData[enemyRow - 1][col];
                        
                        // The floor cell's low byte must carry FLAG_TOP, and the high byte of the
                        // cell above must not be kind 2 or 3.
                        byte groundMask = TileMap.lowByte(ground);
                        byte aboveKind = TileMap.highByte(above);
                        
                        if ((groundMask & TileMap.FLAG_TOP) != TileMap.FLAG_TOP) {
                            pathClear = false;
                            break;
                        }
                        
                        if (aboveKind == 2 || aboveKind == 3) {
                            pathClear = false;
                            break;
                        }
                    }
                    
                    // For layer 0, active is recomputed every tick. It is true only when the player
                    // is in the vertical span and the floor between them is clear.
                    if (pathClear) {
                        this.actors[index].active = true;
                    } else {
                        this.actors[index].active = false;
                    }
                }
                
                // advance the current animation
                
                byte layer = actors[index].layer;
                
                // nextAnimId is the queued next animation. A layer-0 actor takes it over only once its
                // animation has looped back to animation 0, so a choice made further down shows up on
                // a later tick.
                if (this.actors[index].animId == 0) {
                    this.actors[index].animId = this.actors[index].nextAnimId;
                }
                
                // Each case advances one frame per tick. Animations 0 and 1 loop, while 2, 3 and 4
                // play once. On passing their last frame, 2, 3 and 4 call moveEnemy with animation
                // 0, frame 0 and the displacement from that last frame.
                switch (this.actors[index].animId) {
                    case 0: {
                        Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                        
                        this.actors[index].frame++;
                        
                        if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                            this.actors[index].animId = 0;
                            this.actors[index].frame = 0;
                        }
                        
                        break;
                    }
                    case 1: {
                        Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                        
                        this.actors[index].frame++;
                        
                        if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                            this.actors[index].animId = 1;
                            // Animation 1 loops back to frame 1, so frame 0 is shown only on its
                            // first pass.
                            this.actors[index].frame = 1;
                        }
                        
                        break;
                    }
                    case 2: {
                        Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                        
                        this.actors[index].frame++;
                        
                        if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                            // frame - 1 is the last frame actually shown, because frame has just
                            // been pushed past the end.
                            this.game.displacement = this.spriteLayers[layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame - 1), 0, 0, this.actors[index].facingLeft);
                            this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                            
                            // tinyHitDamage is 100 in every stage and layer-0 health starts at 100.
                            // Finishing animation 2 once therefore takes a layer-0 actor to 0 and into
                            // animation 4 below.
                            this.actors[index].health -= ActorManager.tinyHitDamage;
                        }
                        
                        break;
                    }
                    case 3: {
                        Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                        
                        this.actors[index].frame++;
                        
                        // The cooldown is restarted only when the attack has finished, so it
                        // counts from the attack's end. Example: if getDeltaMs returns 50 each
                        // tick, the next attack can be queued 20 ticks later.
                        if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                            // restart the attack cooldown
                            this.actors[index].timers[0] = 1000;
                            
                            this.game.displacement = this.spriteLayers[layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame - 1), 0, 0, this.actors[index].facingLeft);
                            this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                        }
                        
                        break;
                    }
                    case 4: {
                        Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                        
                        this.actors[index].frame++;
                        
                        if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                            // dead is set before moveEnemy is called. From the next tick this
                            // actor is skipped by both updateActors and renderActors.
                            this.actors[index].dead = true;
                            
                            this.game.displacement = this.spriteLayers[layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame - 1), 0, 0, this.actors[index].facingLeft);
                            this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                        }
                    }
                }
                
                // The animId != 4 test stops the death animation from restarting each tick while
                // health stays at or below 0.
                if (this.actors[index].health <= 0 && this.actors[index].animId != 4) {
                    this.actors[index].animId = 4;
                    this.actors[index].frame = 0;
                }
                
                this.loadFrameStep(index);
                
                // choose the next animation depending on the actor's behaviour
                
                // behaviour selects the behaviour. When the player has not been seen, 0 returns to
                // standing and 1 queues walking (nextAnimId 1).
                switch (actors[index].behaviour) {
                    // While active and in range, the actor faces the player and waits or attacks.
                    // While active and out of range, it walks toward the player. While inactive,
                    // it only falls back to standing from animations 0 and 1.
                    case 0: {
                        if (this.actors[index].active) {
                            if (this.isTargetInRange(index)) {
                                if (!(this.actors[index].animId == 0 || this.actors[index].animId == 1)) {
                                    // Outside animations 0 and 1 the actor is busy and keeps its
                                    // queued nextAnimId. This break leaves the whole switch.
                                    break;
                                }
                                
                                this.faceTarget(index);
                                
                                // The attack (nextAnimId 3) is queued only once the cooldown has run
                                // out. Otherwise the actor waits in animation 0, facing the player.
                                if (this.actors[index].timers[0] <= 0L) {
                                    // Both cooldown branches make the same moveEnemy call and
                                    // differ only in the animation they queue, 3 to attack or 0 to
                                    // wait.
                                    this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                                    this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                                    this.actors[index].nextAnimId = 3;
                                } else {
                                    this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                                    this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                                    this.actors[index].nextAnimId = 0;
                                }
                            } else {
                                this.faceTarget(index);
                                this.actors[index].nextAnimId = 1;
                            }
                        } else if (this.actors[index].animId == 0 || this.actors[index].animId == 1) {
                            this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                            this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                            this.actors[index].nextAnimId = 0;
                        }
                        
                        break;
                    }
                    
                    // While active, behaviour 1 acts exactly like behaviour 0. While inactive, it
                    // still faces and attacks a player in range, and otherwise keeps queuing
                    // walking from animation 0.
                    case 1: {
                        if (this.actors[index].active) {
                            if (this.isTargetInRange(index)) {
                                if (!(this.actors[index].animId == 0 || this.actors[index].animId == 1)) {
                                    break;
                                }
                                
                                this.faceTarget(index);
                                
                                if (this.actors[index].timers[0] <= 0L) {
                                    this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                                    this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                                    this.actors[index].nextAnimId = 3;
                                } else {
                                    this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                                    this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                                    this.actors[index].nextAnimId = 0;
                                }
                            } else {
                                this.faceTarget(index);
                                this.actors[index].nextAnimId = 1;
                            }
                        } else {
                            if (this.isTargetInRange(index)) {
                                if (!(this.actors[index].animId == 0 || this.actors[index].animId == 1)) {
                                    if (this.actors[index].animId == 0) {
                                        this.actors[index].nextAnimId = 1;
                                    }
                                    break;
                                }
                                
                                this.faceTarget(index);
                                
                                if (this.actors[index].timers[0] <= 0L) {
                                    this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                                    this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                                    this.actors[index].nextAnimId = 3;
                                } else {
                                    this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                                    this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                                    this.actors[index].nextAnimId = 0;
                                }
                            } else if (this.actors[index].animId == 0) {
                                this.actors[index].nextAnimId = 1;
                            }
                        }
                    }
                }
                
                // The animation may have changed above, so the step is rebuilt from the current frame
                // before the walking speed is applied.
                this.loadFrameStep(index);
                setWalkStep(index);
                
                // stop or turn around when walking into a wall
                
                Bounds checkRect = new Bounds();
                checkRect.offsetX = this.actors[index].rect.offsetX;
                checkRect.offsetY = this.actors[index].rect.offsetY;
                checkRect.width = this.actors[index].rect.width;
                checkRect.height = this.actors[index].rect.height;
                // checkRect is a copy, so whatever sweepCollide does to it leaves rect alone. The
                // result is read from the static hitKind: kind 3 turns a right-facing actor left,
                // and kind 2 turns a left-facing one right.
                TileMap.sweepCollide(checkRect, this.actors[index].step, 3);
                
                if (TileMap.hitKind == 3 || TileMap.hitKind == 2) {
                    if (this.isTargetInRange(index)) {
                        if (this.actors[index].animId == 1) {
                            // savedX puts x back after moveEnemy, so stopping at a wall changes
                            // the animation but keeps the actor's horizontal position.
                            int savedX = this.actors[index].rect.offsetX;
                            
                            this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                            
                            this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                            this.actors[index].rect.offsetX = savedX;
                            this.actors[index].nextAnimId = 0;
                            this.actors[index].step.offsetX = 0;
                        }
                    } else {
                        switch (this.actors[index].behaviour) {
                            case 0: {
                                if (this.actors[index].animId == 1) {
                                    int savedX = this.actors[index].rect.offsetX;
                                    
                                    this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                                    
                                    this.game.moveEnemy((short)0, (short)0, this.game.displacement, 0, index);
                                    this.actors[index].rect.offsetX = savedX;
                                    this.actors[index].nextAnimId = 0;
                                    this.actors[index].step.offsetX = 0;
                                }
                                break;
                            }
                            
                            case 1: {
                                if (this.actors[index].animId == 1) {
                                    if (TileMap.hitKind == 3 && !this.actors[index].facingLeft) {
                                        this.actors[index].facingLeft = true;
                                    } else if (TileMap.hitKind == 2 && this.actors[index].facingLeft) {
                                        this.actors[index].facingLeft = false;
                                    }
                                    
                                    // The speed is recomputed so its sign follows the new facing.
                                    this.setWalkStep(index);
                                }
                            }
                        }
                    }
                    this.loadFrameStep(index);
                }
                
                // The move is made only after the wall check, and the hit test then uses the moved
                // and resized rect.
                moveActor(index);
                tryHitPlayer(index);
                continue;
            }
            
            // Layer-1 path: 0 and 1 hand over through moveEnemy, 2 ends by marking the actor dead,
            // and 3 ends by subtracting vampireHitDamage. 4 ends by opening the exit, 5 loops
            // while walking, and 6 ends an attack.
            byte layer = actors[index].layer;
            
            if (this.actors[index].animId == 0) {
                // Layer-1 actors leave animation 0 on the same tick by passing nextAnimId to moveEnemy.
                // Layer-0 actors instead copy nextAnimId into animId.
                this.game.displacement = this.spriteLayers[layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), (short)(this.actors[index].nextAnimId), 0, this.actors[index].facingLeft);
                // Runs on every tick spent in animation 0, passing nextAnimId as the target
                // animation with frame 0. The last argument is 1 here, where the layer-0 path
                // passes 0.
                this.game.moveEnemy((short)(this.actors[index].nextAnimId), (short)0, this.game.displacement, 1, index);
            }
            
            if (this.actors[index].animId == 1) {
                // timers[1] was set to restTime when the actor entered animation 1. When it runs out,
                // nextAnimId 0 sends the actor back to animation 0.
                this.actors[index].timers[1] -= GameEngine.clock.getDeltaMs();
                
                // Example: restTime 6000 with 100 per tick from getDeltaMs ends the rest after 60
                // ticks, and moveEnemy then takes the actor to animation 0.
                if (this.actors[index].timers[1] <= 0L) {
                    this.actors[index].nextAnimId = 0;
                    
                    this.game.displacement = this.spriteLayers[layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), (short)(this.actors[index].nextAnimId), 0, this.actors[index].facingLeft);
                    this.game.moveEnemy((short)(this.actors[index].nextAnimId), (short)0, this.game.displacement, 1, index);
                }
            }
            
            switch (this.actors[index].animId) {
                case 0: {
                    Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                    
                    this.actors[index].frame++;
                    
                    if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                        this.actors[index].animId = 0;
                        this.actors[index].frame = 0;
                    }
                    
                    break;
                }
                case 1: {
                    Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                    
                    this.actors[index].frame++;
                    
                    if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                        this.actors[index].animId = 1;
                        // Unlike the layer-0 animation 1, this loop restarts at frame 0.
                        this.actors[index].frame = 0;
                    }
                    
                    break;
                }
                case 2: {
                    Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                    
                    // The sound starts once, on the tick the frame counter is 1, before the
                    // counter moves past it.
                    if (this.actors[index].frame == 1) {
                        MainCanvas.getInstance().stopSound();
                        MainCanvas.getInstance().playSound((byte)6);
                    }
                    
                    this.actors[index].frame++;
                    
                    if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                        // dead is set and active is cleared, so the actor is neither stepped nor
                        // drawn again.
                        this.actors[index].dead = true;
                        
                        this.game.displacement = this.spriteLayers[layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame - 1), 0, 0, this.actors[index].facingLeft);
                        this.game.moveEnemy((short)0, (short)0, this.game.displacement, 1, index);
                        
                        this.actors[index].active = false;
                        
                        // exitOpen, exitRect and level-layer cell [0][0] are set the same way at the end
                        // of animation 4 below.
                        GameEngine.exitOpen = true;
                        
                        // The exit takes cell [0][0]'s position, which is read before that cell's
                        // id and kind are overwritten.
                        this.game.exitRect.offsetX = this.game.levelLayer.cells[0][0].x;
                        this.game.exitRect.offsetY = this.game.levelLayer.cells[0][0].y;
                        
                        this.game.exitRect.width = 20;
                        this.game.exitRect.height = 48;
                        
                        this.game.levelLayer.cells[0][0].id = -1;
                        
                        this.game.levelLayer.cells[0][0].kind = 18;
                    }
                    
                    break;
                }
                case 3: {
                    Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                    
                    this.actors[index].frame++;
                    
                    if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                        this.game.displacement = this.spriteLayers[layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame - 1), 0, 0, this.actors[index].facingLeft);
                        this.game.moveEnemy((short)0, (short)0, this.game.displacement, 1, index);
                        
                        // Example: a layer-1 actor in level 5 starts at 50, so with a damage of 25
                        // it reaches 0 at the end of its second run of animation 3. With a damage
                        // of 0, health never changes here.
                        this.actors[index].health -= ActorManager.vampireHitDamage;
                        
                        // isDead is taken before the call below, which may change the animation.
                        boolean isDead = false;
                        
                        if (this.actors[index].health <= 0) {
                            isDead = true;
                        }
                        
                        // A defeated actor is sent to animation 2, whose end marks it dead.
                        if (this.actors[index].health <= 0 && !this.actors[index].dead && this.actors[index].animId != 2) {
                            this.game.displacement = this.spriteLayers[layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 2, 0, this.actors[index].facingLeft);
                            this.game.moveEnemy((short)2, (short)0, this.game.displacement, 1, index);
                        }
                        
                        // show the level's closing text once this actor is defeated
                        if (isDead) {
                            // A defeat also switches gameState and opens a popup with the level's
                            // closing text. In a level other than 2, 5, 7 or 9, textIndex keeps
                            // whatever value it already had.
                            GameEngine.gameState = 9;
                            
                            GameScreen3.setPopupMode((byte)3);
                            
                            if (GameEngine.levelIndex == 2) {
                                LevelLayer.textIndex = 111;
                            } else if (GameEngine.levelIndex == 5) {
                                LevelLayer.textIndex = 113;
                            } else if (GameEngine.levelIndex == 7) {
                                LevelLayer.textIndex = 115;
                            } else if (GameEngine.levelIndex == 9) {
                                LevelLayer.textIndex = 117;
                            }
                            
                            GameEngine.setTextFont(GameScreen3.popupPanel.renderer, 1);
                            // getBytes uses the platform's default character encoding to turn the
                            // text line into bytes.
                            GameScreen3.setPopupText(GameEngine.textLines[LevelLayer.textIndex].getBytes(), false, 160);
                        }
                    }
                    
                    break;
                }
                case 4: {
                    Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                    
                    this.actors[index].frame++;
                    
                    if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                        this.actors[index].active = false;
                        
                        this.game.displacement = this.spriteLayers[layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame - 1), 0, 0, this.actors[index].facingLeft);
                        this.game.moveEnemy((short)0, (short)0, this.game.displacement, 1, index);
                        
                        GameEngine.exitOpen = true;
                        
                        this.game.exitRect.offsetX = this.game.levelLayer.cells[0][0].x;
                        this.game.exitRect.offsetY = this.game.levelLayer.cells[0][0].y;
                        
                        this.game.exitRect.width = 20;
                        this.game.exitRect.height = 48;
                        
                        this.game.levelLayer.cells[0][0].id = -1;
                        
                        this.game.levelLayer.cells[0][0].kind = 18;
                    }
                    
                    break;
                }
                case 5: {
                    Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                    
                    this.actors[index].frame++;
                    
                    if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                        this.actors[index].animId = 5;
                        this.actors[index].frame = 0;
                    }
                    
                    break;
                }
                case 6: {
                    Frame animation = this.spriteLayers[layer].frames[this.actors[index].animId];
                    
                    this.actors[index].frame++;
                    
                    if (this.actors[index].frame >= (byte)(animation.itemCount)) {
                        // attackCount is static, so finished attacks by every layer-1 actor add to
                        // one shared count. With a threshold of 3, every third attack sends the
                        // actor to animation 1 for restTime, and the count starts over.
                        attackCount++;
                        
                        // Every finished attack restarts the cooldown at 1000, whether or not a
                        // rest follows.
                        this.actors[index].timers[0] = 1000;
                        
                        // after enough attacks the actor switches to animation 1 for a while
                        if (attackCount >= attacksBeforeRest) {
                            // Example: in stage 7 the threshold is 4, so the fourth finished
                            // attack across all layer-1 actors sets this actor's timers[1] to 6000
                            // and sends it into animation 1.
                            this.actors[index].timers[1] = restTime;
                            
                            this.game.displacement = this.spriteLayers[layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame - 1), 1, 0, this.actors[index].facingLeft);
                            this.game.moveEnemy((short)1, (short)0, this.game.displacement, 1, index);
                            // The count goes back to zero only after a rest has started, so the
                            // next round begins fresh.
                            attackCount = 0;
                        } else {
                            this.game.displacement = this.spriteLayers[layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame - 1), 0, 0, this.actors[index].facingLeft);
                            this.game.moveEnemy((short)0, (short)0, this.game.displacement, 1, index);
                        }
                    }
                }
            }
            
            this.loadFrameStep(index);
            
            
            // For layer 1 this method never sets active, only clears it. active gates both this
            // choice and drawing.
            if (actors[index].active) {
                Bounds playerSpan = new Bounds();
                Bounds actorSpan = new Bounds();
                
                playerSpan.offsetX = 0;
                playerSpan.offsetY = (short)this.game.playerController.state.rect.offsetY;
                playerSpan.width = 1;
                playerSpan.height = (short)this.game.playerController.state.rect.height;
                
                actorSpan.offsetX = 0;
                actorSpan.offsetY = (short)this.actors[index].rect.offsetY;
                actorSpan.width = 1;
                actorSpan.height = (short)this.actors[index].rect.height;
                
                boolean inRange = GameEngine.intersects(playerSpan, actorSpan);
                
                // This is the same vertical test that isTargetInRange makes, so a true result from
                // isTargetInRange below always passes this check as well.
                if (inRange) {
                    if (this.isTargetInRange(index)) {
                        // Only animations 0 and 5 accept a new choice. nextAnimId 6 queues the attack once
                        // the cooldown is at or below 0.
                        if (this.actors[index].animId == 0 || this.actors[index].animId == 5) {
                            this.faceTarget(index);
                            
                            if (this.actors[index].timers[0] <= 0L) {
                                this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                                this.game.moveEnemy((short)0, (short)0, this.game.displacement, 1, index);
                                this.actors[index].nextAnimId = 6;
                            } else {
                                this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                                this.game.moveEnemy((short)0, (short)0, this.game.displacement, 1, index);
                                this.actors[index].nextAnimId = 0;
                            }
                        }
                    } else if (this.actors[index].animId == 0 || this.actors[index].animId == 5) {
                        this.faceTarget(index);
                        this.actors[index].nextAnimId = 5;
                    }
                } else if (this.actors[index].animId == 0 || this.actors[index].animId == 5) {
                    // With the player outside the vertical span, keep walking (nextAnimId 5).
                    this.actors[index].nextAnimId = 5;
                }
            }
            
            // Here step was last loaded before the behaviour choice. The layer-0 path instead
            // reloads it after the choice, just before its setWalkStep.
            setWalkStep(index);
            
            
            Bounds checkRect = new Bounds();
            checkRect.offsetX = this.actors[index].rect.offsetX;
            checkRect.offsetY = this.actors[index].rect.offsetY;
            checkRect.width = this.actors[index].rect.width;
            checkRect.height = this.actors[index].rect.height;
            
            TileMap.sweepCollide(checkRect, this.actors[index].step, 3);
            
            // A wall stops a walking actor when the player is in range. Otherwise the actor turns
            // at kind 3 when facing right and at kind 2 when facing left.
            if (TileMap.hitKind == 3 || TileMap.hitKind == 2) {
                if (this.isTargetInRange(index)) {
                    if (this.actors[index].animId == 5) {
                        int savedX = this.actors[index].rect.offsetX;
                        
                        this.game.displacement = this.spriteLayers[this.actors[index].layer].getDelta(this.actors[index].animId, (short)(this.actors[index].frame), 0, 0, this.actors[index].facingLeft);
                        
                        this.game.moveEnemy((short)0, (short)0, this.game.displacement, 1, index);
                        
                        this.actors[index].rect.offsetX = savedX;
                        
                        this.actors[index].nextAnimId = 0;
                        this.actors[index].step.offsetX = 0;
                    }
                } else {
                    // turn around at the wall
                    if (this.actors[index].animId == 5) {
                        if (TileMap.hitKind == 3 && !this.actors[index].facingLeft) {
                            this.actors[index].facingLeft = true;
                        } else if (TileMap.hitKind == 2 && this.actors[index].facingLeft) {
                            this.actors[index].facingLeft = false;
                        }
                        
                        this.setWalkStep(index);
                    }
                }
                
                this.loadFrameStep(index);
            }
            
            // As in the layer-0 path, the move comes after the wall check and the hit test uses
            // the moved rect.
            moveActor(index);
            tryHitPlayer(index);
        }
    }
    
    /**
     * Skips dead actors, sizes each rect from the frame about to be drawn, converts it to view
     * coordinates, and paints only when isOnScreen returns a positive value.
     */
    final void renderActors(Graphics graphics) {
        for (int index = 0; index < actorCount; index++) {
            if (actors[index].dead) {
                continue;
            }
            
            byte layer = actors[index].layer;
            byte animId = actors[index].animId;
            byte frameIndex = actors[index].frame;
            
            Frame animation = spriteLayers[layer].frames[animId];
            Sprite sprite = animation.items[frameIndex];
            
            // rect is resized even when the actor is not drawn, so it keeps matching the current
            // frame for the next tick's checks.
            actors[index].rect.width = sprite.width;
            actors[index].rect.height = sprite.height;
            
            // screen position relative to the view
            short drawX = (short)(actors[index].rect.offsetX - GameEngine.viewX);
            // Example: an actor at x 500 with viewX 420 is drawn at x 80.
            short drawY = (short)(actors[index].rect.offsetY - GameEngine.viewY);
            
            // Layer-0 actors are drawn whenever they are on screen. Layer-1 actors are drawn only
            // while active.
            if (actors[index].layer == 1 && actors[index].active || actors[index].layer == 0) {
                if (GameEngine.isOnScreen(actors[index].rect, GameEngine.viewX, GameEngine.viewY) > 0) {
                    spriteLayers[actors[index].layer].paint(graphics, actors[index].facingLeft, actors[index].animId, actors[index].frame, drawX, drawY, 1);
                }
            }
        }
    }
}
