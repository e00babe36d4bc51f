package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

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
     * Holds one entry per loaded record. It is null after releaseActors.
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
    private static int waveCounter = 0;
    private static int waveThreshold = 0;
    private static int waveTimer = 0;
    
    public ActorManager(GameEngine game) {
        // Both layer slots stay null until setupStage fills them.
        this.game = game;
        
        // allocate the target array slots
        this.spriteLayers = new SpriteLayer[2];
    }
    
    // reads actor records out of level data and seeds saved attributes for each entry
    public final void loadLevel(String filename) {
        // getResourceAsStream returns null for a missing resource.
        InputStream stream = this.getClass().getResourceAsStream(filename);
        DataInputStream dis = new DataInputStream(stream);
        
        // Records follow the count in a fixed field order. The two skips keep later fields
        // aligned, so reads must not be reordered.
        actorCount = DataReader.readShort(dis);
        
        // A negative count cannot size this array.
        this.actors = new SaveState[actorCount];
        
        for (short index = 0; index < actorCount; index++) {
            actors[index] = new SaveState();
            
            // set up the current actor's starting position and hitbox configuration
            actors[index].rect.offsetX = DataReader.readShort(dis);
            actors[index].rect.offsetY = DataReader.readShort(dis);
            actors[index].rect.width = DataReader.readShort(dis);
            actors[index].rect.height = DataReader.readShort(dis);
            // layer indexes players, so it must be 0 or 1.
            actors[index].layer = DataReader.readByte(dis);
            actors[index].behaviour = DataReader.readByte(dis);
            actors[index].animId = DataReader.readByte(dis);
            
            byte paused = DataReader.readByte(dis);
            
            // Only the value 1 counts as true.
            actors[index].facingLeft = paused == 1;
            
            actors[index].frame = DataReader.readByte(dis);
            
            byte muted = DataReader.readByte(dis);
            
            actors[index].dead = muted == 1;
            actors[index].health = DataReader.readByte(dis);
            DataReader.skipBytes(5L, dis);
            actors[index].size.width = DataReader.readShort(dis);
            actors[index].size.height = DataReader.readShort(dis);
            
            byte dirty = DataReader.readByte(dis);
            
            actors[index].active = dirty == 1;
            DataReader.skipBytes(1L, dis);
            // The health byte read above is always discarded. Every actor starts at 100, and
            // level-1 actors in levels 2, 5 and 7 start lower.
            actors[index].health = 100;
            
            int flagCount = 0;
            
            if (actors[index].layer == 0) {
                flagCount = 1;
            } else if (actors[index].layer == 1) {
                flagCount = 2;
                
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
            long[] timers = new long[flagCount];
            
            actors[index].timers = timers;
            // nextAnimId starts equal to the starting animation, so the animation-0 handoff in updateActors
            // keeps that animation until the behaviour code queues another.
            actors[index].nextAnimId = actors[index].animId;
        }
        try { dis.close(); } catch (Exception ex) { }
    }
    
    public final void clearPlayers() {
        // Both layers are released and set to null. setupStage must run again before actors are
        // stepped or drawn.
        for (int index = 0; index < 2; index++) {
            if (spriteLayers[index] != null) {
                spriteLayers[index].clear();
                spriteLayers[index].reset();
                
                spriteLayers[index] = null;
            }
        }
    }
    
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
        
        // Afterwards actors is null while actorCount is unchanged, so loadLevel must run before
        // updateActors or renderActors.
        if (actors != null) {
            actors = null;
        }
    }
    
    // replaces every pixel matching a palette color with the replacement color at the same palette index
    private static Image recolorImage(int[] replacements, Image targetImage, int[] palette) {
        int width = targetImage.getWidth();
        int height = targetImage.getHeight();
        
        // One ARGB int per pixel. A 64x64 image needs 4096 ints.
        int[] pixels = new int[width * height];
        
        targetImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        for (int i = 0; i < pixels.length; i++) {
            for (int j = 0; j < palette.length; j++) {
                if (pixels[i] == palette[j]) {
                    pixels[i] = replacements[j];
                }
            }
        }
        
        // true keeps the alpha channel read by getRGB.
        return Image.createRGBImage(pixels, width, height, true);
    }
    
    /**
     * Stages 2, 5, 7 and 9 also load spriteLayers[1] and reset the wave counters. The other stages fill
     * only spriteLayers[0], so layer-1 actors can be stepped or drawn only in those four stages. Any
     * stageNo outside 0 to 9 leaves both layers as they were.
     */
    public final void setupStage(byte stageNo) {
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
                
                waveCounter = 0;
                // This is the number of attacks before a rest. It is 2 here and rises by one per
                // stage, up to 5 in stage 9.
                waveThreshold = 2;
                // Rest time copied into flags[1], in the units of GameEngine.clock.getDeltaMs().
                waveTimer = 6000;
                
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
                
                waveCounter = 0;
                waveThreshold = 3;
                
                waveTimer = 6000;
                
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
                
                waveCounter = 0;
                waveThreshold = 4;
                
                waveTimer = 6000;
                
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
                
                waveCounter = 0;
                waveThreshold = 5;
                
                waveTimer = 6000;
                
                break;
            }
        }
        
        // Any exception while loading or recolouring is ignored. spriteLayers[1] then keeps the images
        // loaded above.
        try {
            // The image is loaded for every stage, but used only when one of the cases below
            // recolours it.
            Image image = Image.createImage("/vampires.png");
            
            // source palette of the image and the replacement palettes per stage
            int[] basePalette = new int[] {16777215, 1705232, 2557706, 4332314, 5244087, 6301632, 11638240, 6044979, 14669042, 9449759, 12147742, 14651988, 4718608, 39423, 16250875, 65535};
            int[] stage5Palette = new int[] {16777215, 6171, 6706, 2111558, 5244087, 6301632, 11638240, 3754849, 14669042, 9449759, 12147742, 14651988, 4718608, 39423, 16250875, 65535};
            int[] stage7Palette = new int[] {16777215, 330538, 921658, 2238296, 5244087, 6301632, 11638240, 3949166, 14669042, 9449759, 12147742, 14651988, 4718608, 39423, 16250875, 65535};
            int[] stage9Palette = new int[] {16777215, 1049619, 1969187, 3809341, 5244087, 6301632, 11638240, 5716307, 14669042, 9449759, 12147742, 14651988, 4718608, 39423, 16250875, 65535};
            boolean unchanged = true;
            
            switch (stageNo) {
                case 2: {
                    // Mapping the palette onto itself keeps the colours, but the image still takes
                    // the same replacement path.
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
                SpriteImage[] spriteImages = new SpriteImage[1];
                
                // sprites is replaced before buildImages reads cells, so the layer is rebuilt from
                // the recoloured image alone.
                this.spriteLayers[1].sprites = spriteImages;
                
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
    
    private void loadFrameStep(byte index) {
        // step becomes the current frame's bounds, with frame as the frame index. moveActor adds
        // its offsets to rect each tick.
        actors[index].step = spriteLayers[actors[index].layer].getFrameBounds(actors[index].animId, (short)(actors[index].frame));
        
        // mirror the horizontal offset when the actor faces the other way
        if (actors[index].facingLeft) {
            actors[index].step.offsetX = -(actors[index].step.offsetX);
        }
    }
    
    // true when the player is within two tiles horizontally and overlaps the actor vertically
    private boolean isTargetInRange(byte index) {
        int cx1 = game.playerController.state.rect.offsetX + (game.playerController.state.rect.width >> 1);
        int cx2 = actors[index].rect.offsetX + (actors[index].rect.width >> 1);
        
        // Both vertical spans sit at x 0 with width 1, so only Y decides the overlap.
        Bounds p1Range = new Bounds();
        Bounds p2Range = new Bounds();
        
        p1Range.offsetX = 0;
        p1Range.offsetY = (short)game.playerController.state.rect.offsetY;
        p1Range.width = 1;
        p1Range.height = (short)game.playerController.state.rect.height;
        p2Range.offsetX = 0;
        p2Range.offsetY = (short)actors[index].rect.offsetY;
        p2Range.width = 1;
        p2Range.height = (short)actors[index].rect.height;
        
        boolean intersects = GameEngine.intersects(p1Range, p2Range);
        
        // The horizontal limit is two tiles between centres. With 16-pixel tiles, that is at most
        // 32 apart.
        return Math.abs(cx1 - cx2) <= (TileMap.TILE_WIDTH << 1) && intersects;
    }
    
    private void faceTarget(byte index) {
        int p1X = game.playerController.state.rect.offsetX + (game.playerController.state.rect.width >> 1);
        int p2X = actors[index].rect.offsetX + (actors[index].rect.width >> 1);
        
        // only idle or walking actors turn around
        if (!(((actors[index].animId) == 0 || ((actors[index].animId) == 1)) && (actors[index].layer) == 0 || (((actors[index].animId) == 0 || ((actors[index].animId) == 5)) && (actors[index].layer) == 1))) {
            return;
        }
        
        // facingLeft is the facing flag, true for facing left. When the centres are equal, the actor
        // faces left.
        if (p1X > p2X) {
            actors[index].facingLeft = false;
        } else {
            actors[index].facingLeft = true;
        }
    }
    
    private void moveActor(byte index) {
        byte level = actors[index].layer;
        byte stage = actors[index].animId;
        byte score = actors[index].frame;
        
        // frame must be below the animation's item count.
        Sprite sprite = this.spriteLayers[level].frames[stage].items[score];
        
        if (actors[index].facingLeft) {
            // keep the right edge anchored when the frame width changes while mirrored
            int diff = sprite.width - actors[index].rect.width;
            
            // When facing left, the right edge stays fixed while the frame width changes, and the
            // step in step.offsetX (already negative) moves it further left. Example: old width 20,
            // new frame width 26, step.offsetX -3. diff is 6 and offsetX drops by 9, so the right
            // edge moves from x+20 to x+17, three pixels left.
            actors[index].rect.offsetX -= diff - (actors[index].step.offsetX);
        } else {
            actors[index].rect.offsetX += (actors[index].step.offsetX);
        }
        
        actors[index].rect.offsetY += (actors[index].step.offsetY);
        
        // Width and height are updated only after the offset above, because that offset needs the
        // previous width.
        actors[index].rect.width = sprite.width;
        actors[index].rect.height = sprite.height;
    }
    
    private void tryHitPlayer(byte index) {
        if (actors[index].health <= 0 || game.playerController.state.health <= 0 || PlayerController.invincible || PlayerController.recovering) {
            return;
        }
        
        // only an attack animation past its first frame can hit the player
        if (!(((actors[index].animId == 3) && (actors[index].frame > 0) && (actors[index].layer == 0)) || ((actors[index].animId == 6) && (actors[index].frame > 0) && (actors[index].layer == 1)))) {
            return;
        }
        
        // A player already on layer 10, the layer passed to moveEntity below, is not hit again.
        if (game.playerController.state.animId == 10) {
            return;
        }
        
        // Only the player layers 0, 1, 6 and 8 can be hit.
        if (!(game.playerController.state.animId == 0 || game.playerController.state.animId == 1 || game.playerController.state.animId == 6 || game.playerController.state.animId == 8)) {
            return;
        }
        
        // hit box of the player's current frame in world coordinates
        Bounds attackBox = new Bounds();
        
        if (game.playerController.state.facing == 1) {
            // With facing 1 the frame box is mirrored inside the player's bounds. Example: bounds
            // width 30, frame rect x 4 and width 10 give a box starting 16 from the left edge
            // instead of 4.
            attackBox.offsetX = game.playerController.state.rect.offsetX + (game.playerController.state.rect.width - (game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.offsetX) - (game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.width));
        } else {
            attackBox.offsetX = game.playerController.state.rect.offsetX + (game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.offsetX);
        }
        
        attackBox.offsetY = game.playerController.state.rect.offsetY + (game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.offsetY);
        attackBox.width = game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.width;
        attackBox.height = game.playerController.animations.frames[game.playerController.state.animId].items[game.playerController.state.frame].hitBox.height;
        
        // This reads game.enemyGroup. It matches actors[index] only when this manager is that
        // group.
        boolean intersects = GameEngine.intersects(game.enemyGroup.actors[index].rect, attackBox);
        
        if (intersects) {
            // The player is turned toward the actor. An actor facing left (facingLeft) leaves the
            // player unflipped.
            game.playerController.state.mirrored = !actors[index].facingLeft;
            game.playerController.state.facing = !game.playerController.state.mirrored ? (byte)0 : (byte)1;
            
            game.displacement = game.playerController.animations.getDelta(game.playerController.state.animId, game.playerController.state.frame, 10, 0, game.playerController.state.mirrored);
            game.moveEntity((short)10, (short)0, game.displacement);
            MainCanvas.getInstance().stopSound();
        }
    }
    
    public final void updateActors() {
        // index is a byte, so this loop relies on actorCount staying at or below 127.
        for (byte index = 0; index < actorCount; index++) {
            // Dead actors are skipped here and in renderActors. The death animations set dead when
            // their animation finishes.
            if (actors[index].dead) {
                continue;
            }
            
            // count down the attack cooldown
            actors[index].timers[0] -= GameEngine.clock.getDeltaMs();
            
            if (actors[index].layer == 0) {
                byte out = index;
                ActorManager ENEMY_GROUP = this;
                
                // the actor only notices the player when standing within the player's vertical span
                int enemy1Y = ENEMY_GROUP.actors[out].rect.offsetY;
                int player1MinY = game.playerController.state.rect.offsetY;
                int player1MaxY = player1MinY + game.playerController.state.rect.height;
                // Only the actor's top edge is tested, inclusive at both ends of the player's
                // vertical span.
                boolean inRange = enemy1Y >= player1MinY && enemy1Y <= player1MaxY;
                
                if (!inRange) {
                    ENEMY_GROUP.actors[out].active = false;
                } else {
                    int player1Center = ENEMY_GROUP.game.playerController.state.rect.offsetX + (ENEMY_GROUP.game.playerController.state.rect.width >> 1);
                    
                    int playerCol = player1Center / TileMap.TILE_WIDTH;
                    // This is the row under the actor's feet. Example with 16-pixel tiles: offsetY
                    // 40 and height 24 give row 4. The scan also reads row 3 above it, so enemyRow
                    // must be at least 1.
                    int enemyRow = (enemy1Y + ENEMY_GROUP.actors[out].rect.height) / TileMap.TILE_HEIGHT;
                    int enemyCol = (ENEMY_GROUP.actors[out].rect.offsetX + (ENEMY_GROUP.actors[out].rect.width >> 1)) / TileMap.TILE_WIDTH;
                    int startX = enemyCol;
                    int endX = playerCol;
                    
                    // The scan always runs from the larger column down to the smaller, both
                    // included, whichever side the player is on. Both columns must lie inside
                    // cellData.
                    if (playerCol > enemyCol) {
                        startX = playerCol;
                        endX = enemyCol;
                    }
                    
                    // the way is clear when each floor tile is walkable and no blocking tile sits above it
                    boolean empty = true;
                    
                    for (int col = startX; col >= endX; col--) {
                        short ground = TileMap.cellData[enemyRow][col];
                        short above = TileMap.cellData[enemyRow - 1][col];
                        
                        byte groundMask = TileMap.lowByte(ground);
                        byte aboveKind = TileMap.highByte(above);
                        
                        // A floor tile whose low byte lacks FLAG_TOP breaks the path. So does a
                        // tile above whose high byte is 2 or 3.
                        if ((groundMask & TileMap.FLAG_TOP) != TileMap.FLAG_TOP) {
                            empty = false;
                            break;
                        }
                        
                        if (aboveKind == 2 || aboveKind == 3) {
                            empty = false;
                            break;
                        }
                    }
                    
                    // For level 0, dirty is recomputed every tick. It is true only when the player
                    // is in the vertical span and the floor between them is clear.
                    if (empty) {
                        ENEMY_GROUP.actors[out].active = true;
                    } else {
                        ENEMY_GROUP.actors[out].active = false;
                    }
                }
                
                // advance the current animation
                byte enemyIndex = index;
                
                ENEMY_GROUP = this;
                byte level = actors[enemyIndex].layer;
                
                // nextAnimId is the queued next animation. A layer-0 actor takes it over only once its
                // animation has looped back to animation 0, so a choice made further down shows up on
                // a later tick.
                if (ENEMY_GROUP.actors[enemyIndex].animId == 0) {
                    ENEMY_GROUP.actors[enemyIndex].animId = ENEMY_GROUP.actors[enemyIndex].nextAnimId;
                }
                
                switch (ENEMY_GROUP.actors[enemyIndex].animId) {
                    case 0: {
                        byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                        Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                        
                        ENEMY_GROUP.actors[enemyIndex].frame++;
                        
                        if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                            ENEMY_GROUP.actors[enemyIndex].animId = 0;
                            ENEMY_GROUP.actors[enemyIndex].frame = 0;
                        }
                        
                        break;
                    }
                    case 1: {
                        byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                        Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                        
                        ENEMY_GROUP.actors[enemyIndex].frame++;
                        
                        if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                            ENEMY_GROUP.actors[enemyIndex].animId = 1;
                            ENEMY_GROUP.actors[enemyIndex].frame = 1;
                        }
                        
                        break;
                    }
                    case 2: {
                        byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                        Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                        
                        ENEMY_GROUP.actors[enemyIndex].frame++;
                        
                        if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                            ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[level].getDelta(ENEMY_GROUP.actors[enemyIndex].animId, (short)(ENEMY_GROUP.actors[enemyIndex].frame - 1), 0, 0, ENEMY_GROUP.actors[enemyIndex].facingLeft);
                            ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex);
                            
                            // tinyHitDamage is 100 in every stage and layer-0 health starts at 100.
                            // Finishing animation 2 once therefore takes a layer-0 actor to 0 and into
                            // animation 4 below.
                            ENEMY_GROUP.actors[enemyIndex].health -= ActorManager.tinyHitDamage;
                        }
                        
                        break;
                    }
                    case 3: {
                        byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                        Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                        
                        ENEMY_GROUP.actors[enemyIndex].frame++;
                        
                        if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                            // restart the attack cooldown
                            ENEMY_GROUP.actors[enemyIndex].timers[0] = 1000;
                            
                            ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[level].getDelta(ENEMY_GROUP.actors[enemyIndex].animId, (short)(ENEMY_GROUP.actors[enemyIndex].frame - 1), 0, 0, ENEMY_GROUP.actors[enemyIndex].facingLeft);
                            ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex);
                        }
                        
                        break;
                    }
                    case 4: {
                        byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                        Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                        
                        ENEMY_GROUP.actors[enemyIndex].frame++;
                        
                        if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                            // From here on the actor is skipped by updateActors and renderActors.
                            ENEMY_GROUP.actors[enemyIndex].dead = true;
                            
                            ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[level].getDelta(ENEMY_GROUP.actors[enemyIndex].animId, (short)(ENEMY_GROUP.actors[enemyIndex].frame - 1), 0, 0, ENEMY_GROUP.actors[enemyIndex].facingLeft);
                            ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex);
                        }
                    }
                }
                
                // The animId != 4 test stops the death animation from restarting each tick while
                // health stays at or below 0.
                if (ENEMY_GROUP.actors[enemyIndex].health <= 0 && ENEMY_GROUP.actors[enemyIndex].animId != 4) {
                    ENEMY_GROUP.actors[enemyIndex].animId = 4;
                    ENEMY_GROUP.actors[enemyIndex].frame = 0;
                }
                
                ENEMY_GROUP.loadFrameStep(enemyIndex);
                
                // choose the next animation depending on the actor's behaviour
                byte enemyIndex2 = index;
                
                ENEMY_GROUP = this;
                // behaviour selects the behaviour. When the player has not been seen, 0 returns to
                // standing and 1 queues walking (nextAnimId 1).
                switch (actors[enemyIndex2].behaviour) {
                    case 0: {
                        if (ENEMY_GROUP.actors[enemyIndex2].active) {
                            boolean inRangePtr = ENEMY_GROUP.isTargetInRange(enemyIndex2);
                            
                            if (inRangePtr) {
                                if (!(ENEMY_GROUP.actors[enemyIndex2].animId == 0 || ENEMY_GROUP.actors[enemyIndex2].animId == 1)) {
                                    // Outside animations 0 and 1 the actor is busy and keeps its
                                    // queued nextAnimId. This break leaves the whole switch.
                                    break;
                                }
                                
                                ENEMY_GROUP.faceTarget(enemyIndex2);
                                
                                // The attack (nextAnimId 3) is queued only once the cooldown has run
                                // out. Otherwise the actor waits in animation 0, facing the player.
                                if (ENEMY_GROUP.actors[enemyIndex2].timers[0] <= 0L) {
                                    ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex2].layer].getDelta(ENEMY_GROUP.actors[enemyIndex2].animId, (short)(ENEMY_GROUP.actors[enemyIndex2].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex2].facingLeft);
                                    ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex2);
                                    ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 3;
                                } else {
                                    ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex2].layer].getDelta(ENEMY_GROUP.actors[enemyIndex2].animId, (short)(ENEMY_GROUP.actors[enemyIndex2].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex2].facingLeft);
                                    ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex2);
                                    ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 0;
                                }
                            } else {
                                // Seen but out of reach: turn toward the player and walk.
                                ENEMY_GROUP.faceTarget(enemyIndex2);
                                ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 1;
                            }
                        } else if (ENEMY_GROUP.actors[enemyIndex2].animId == 0 || ENEMY_GROUP.actors[enemyIndex2].animId == 1) {
                            ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex2].layer].getDelta(ENEMY_GROUP.actors[enemyIndex2].animId, (short)(ENEMY_GROUP.actors[enemyIndex2].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex2].facingLeft);
                            ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex2);
                            ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 0;
                        }
                        
                        break;
                    }
                    
                    case 1: {
                        if (ENEMY_GROUP.actors[enemyIndex2].active) {
                            boolean inRangePtr = ENEMY_GROUP.isTargetInRange(enemyIndex2);
                            
                            if (inRangePtr) {
                                if (!(ENEMY_GROUP.actors[enemyIndex2].animId == 0 || ENEMY_GROUP.actors[enemyIndex2].animId == 1)) {
                                    break;
                                }
                                
                                ENEMY_GROUP.faceTarget(enemyIndex2);
                                
                                if (ENEMY_GROUP.actors[enemyIndex2].timers[0] <= 0L) {
                                    ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex2].layer].getDelta(ENEMY_GROUP.actors[enemyIndex2].animId, (short)(ENEMY_GROUP.actors[enemyIndex2].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex2].facingLeft);
                                    ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex2);
                                    ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 3;
                                } else {
                                    ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex2].layer].getDelta(ENEMY_GROUP.actors[enemyIndex2].animId, (short)(ENEMY_GROUP.actors[enemyIndex2].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex2].facingLeft);
                                    ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex2);
                                    ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 0;
                                }
                            } else {
                                ENEMY_GROUP.faceTarget(enemyIndex2);
                                ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 1;
                            }
                        } else {
                            boolean inRangePtr = ENEMY_GROUP.isTargetInRange(enemyIndex2);
                            
                            if (inRangePtr) {
                                if (!(ENEMY_GROUP.actors[enemyIndex2].animId == 0 || ENEMY_GROUP.actors[enemyIndex2].animId == 1)) {
                                    if (ENEMY_GROUP.actors[enemyIndex2].animId == 0) {
                                        ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 1;
                                    }
                                    break;
                                }
                                
                                ENEMY_GROUP.faceTarget(enemyIndex2);
                                
                                if (ENEMY_GROUP.actors[enemyIndex2].timers[0] <= 0L) {
                                    ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex2].layer].getDelta(ENEMY_GROUP.actors[enemyIndex2].animId, (short)(ENEMY_GROUP.actors[enemyIndex2].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex2].facingLeft);
                                    ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex2);
                                    ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 3;
                                } else {
                                    ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex2].layer].getDelta(ENEMY_GROUP.actors[enemyIndex2].animId, (short)(ENEMY_GROUP.actors[enemyIndex2].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex2].facingLeft);
                                    ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex2);
                                    ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 0;
                                }
                            } else if (ENEMY_GROUP.actors[enemyIndex2].animId == 0) {
                                ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 1;
                            }
                        }
                    }
                }
                
                // The animation may have changed above, so the step is rebuilt from the current frame
                // before the walking speed is applied.
                ENEMY_GROUP.loadFrameStep(enemyIndex2);
                setWalkStep(index);
                
                // stop or turn around when walking into a wall
                byte enemyIndex3 = index;
                ENEMY_GROUP = this;
                
                Bounds checkRect = new Bounds();
                checkRect.offsetX = ENEMY_GROUP.actors[enemyIndex3].rect.offsetX;
                checkRect.offsetY = ENEMY_GROUP.actors[enemyIndex3].rect.offsetY;
                checkRect.width = ENEMY_GROUP.actors[enemyIndex3].rect.width;
                checkRect.height = ENEMY_GROUP.actors[enemyIndex3].rect.height;
                // checkRect is a copy, so the sweep never moves the actor itself. Only
                // TileMap.hitKind is used afterwards.
                TileMap.sweepCollide(checkRect, ENEMY_GROUP.actors[enemyIndex3].step, 3);
                
                // The turns below treat kind 3 as a block met while facing right and kind 2 as one
                // met while facing left.
                if (TileMap.hitKind == 3 || TileMap.hitKind == 2) {
                    boolean inRangePtr = ENEMY_GROUP.isTargetInRange(enemyIndex3);
                    
                    if (inRangePtr) {
                        if (ENEMY_GROUP.actors[enemyIndex3].animId == 1) {
                            // savedX undoes any horizontal shift moveEnemy applies, so stopping at
                            // a wall never moves the actor sideways.
                            int savedX = ENEMY_GROUP.actors[enemyIndex3].rect.offsetX;
                            
                            ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex3].layer].getDelta(ENEMY_GROUP.actors[enemyIndex3].animId, (short)(ENEMY_GROUP.actors[enemyIndex3].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex3].facingLeft);
                            
                            ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex3);
                            ENEMY_GROUP.actors[enemyIndex3].rect.offsetX = savedX;
                            ENEMY_GROUP.actors[enemyIndex3].nextAnimId = 0;
                            ENEMY_GROUP.actors[enemyIndex3].step.offsetX = 0;
                        }
                    } else {
                        switch (ENEMY_GROUP.actors[enemyIndex3].behaviour) {
                            case 0: {
                                if (ENEMY_GROUP.actors[enemyIndex3].animId == 1) {
                                    int savedX = ENEMY_GROUP.actors[enemyIndex3].rect.offsetX;
                                    
                                    ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex3].layer].getDelta(ENEMY_GROUP.actors[enemyIndex3].animId, (short)(ENEMY_GROUP.actors[enemyIndex3].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex3].facingLeft);
                                    
                                    ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 0, enemyIndex3);
                                    ENEMY_GROUP.actors[enemyIndex3].rect.offsetX = savedX;
                                    ENEMY_GROUP.actors[enemyIndex3].nextAnimId = 0;
                                    ENEMY_GROUP.actors[enemyIndex3].step.offsetX = 0;
                                }
                                break;
                            }
                            
                            case 1: {
                                if (ENEMY_GROUP.actors[enemyIndex3].animId == 1) {
                                    if (TileMap.hitKind == 3 && !ENEMY_GROUP.actors[enemyIndex3].facingLeft) {
                                        ENEMY_GROUP.actors[enemyIndex3].facingLeft = true;
                                    } else if (TileMap.hitKind == 2 && ENEMY_GROUP.actors[enemyIndex3].facingLeft) {
                                        ENEMY_GROUP.actors[enemyIndex3].facingLeft = false;
                                    }
                                    
                                    ENEMY_GROUP.setWalkStep(enemyIndex3);
                                }
                            }
                        }
                    }
                    ENEMY_GROUP.loadFrameStep(enemyIndex3);
                }
                
                // Movement is applied after all decisions, and the hit test below uses the moved
                // rectangle.
                moveActor(index);
                tryHitPlayer(index);
                continue;
            }
            
            byte enemyIndex = index;
            ActorManager ENEMY_GROUP = this;
            byte level = actors[enemyIndex].layer;
            
            if (ENEMY_GROUP.actors[enemyIndex].animId == 0) {
                // Layer-1 actors leave animation 0 on the same tick by passing nextAnimId to moveEnemy.
                // Layer-0 actors instead copy nextAnimId into animId.
                ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[level].getDelta(ENEMY_GROUP.actors[enemyIndex].animId, (short)(ENEMY_GROUP.actors[enemyIndex].frame), (short)(ENEMY_GROUP.actors[enemyIndex].nextAnimId), 0, ENEMY_GROUP.actors[enemyIndex].facingLeft);
                ENEMY_GROUP.game.moveEnemy((short)(ENEMY_GROUP.actors[enemyIndex].nextAnimId), (short)0, ENEMY_GROUP.game.displacement, 1, enemyIndex);
            }
            
            if (ENEMY_GROUP.actors[enemyIndex].animId == 1) {
                // timers[1] was set to waveTimer when the actor entered animation 1. When it runs out,
                // nextAnimId 0 sends the actor back to animation 0.
                ENEMY_GROUP.actors[enemyIndex].timers[1] -= GameEngine.clock.getDeltaMs();
                
                if (ENEMY_GROUP.actors[enemyIndex].timers[1] <= 0L) {
                    ENEMY_GROUP.actors[enemyIndex].nextAnimId = 0;
                    
                    ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[level].getDelta(ENEMY_GROUP.actors[enemyIndex].animId, (short)(ENEMY_GROUP.actors[enemyIndex].frame), (short)(ENEMY_GROUP.actors[enemyIndex].nextAnimId), 0, ENEMY_GROUP.actors[enemyIndex].facingLeft);
                    ENEMY_GROUP.game.moveEnemy((short)(ENEMY_GROUP.actors[enemyIndex].nextAnimId), (short)0, ENEMY_GROUP.game.displacement, 1, enemyIndex);
                }
            }
            
            switch (ENEMY_GROUP.actors[enemyIndex].animId) {
                case 0: {
                    byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                    Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                    
                    ENEMY_GROUP.actors[enemyIndex].frame++;
                    
                    if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                        ENEMY_GROUP.actors[enemyIndex].animId = 0;
                        ENEMY_GROUP.actors[enemyIndex].frame = 0;
                    }
                    
                    break;
                }
                case 1: {
                    byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                    Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                    
                    ENEMY_GROUP.actors[enemyIndex].frame++;
                    
                    if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                        ENEMY_GROUP.actors[enemyIndex].animId = 1;
                        ENEMY_GROUP.actors[enemyIndex].frame = 0;
                    }
                    
                    break;
                }
                case 2: {
                    byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                    Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                    
                    // The sound starts on frame 1 only, so it plays once per run of the animation.
                    if (ENEMY_GROUP.actors[enemyIndex].frame == 1) {
                        MainCanvas.getInstance().stopSound();
                        MainCanvas.getInstance().playSound((byte)6);
                    }
                    
                    ENEMY_GROUP.actors[enemyIndex].frame++;
                    
                    if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                        ENEMY_GROUP.actors[enemyIndex].dead = true;
                        
                        ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[level].getDelta(ENEMY_GROUP.actors[enemyIndex].animId, (short)(ENEMY_GROUP.actors[enemyIndex].frame - 1), 0, 0, ENEMY_GROUP.actors[enemyIndex].facingLeft);
                        ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 1, enemyIndex);
                        
                        ENEMY_GROUP.actors[enemyIndex].active = false;
                        
                        // turnOver, targetRect and HUD cell [0][0] are set the same way at the end
                        // of animation 4 below.
                        GameEngine.turnOver = true;
                        
                        ENEMY_GROUP.game.targetRect.offsetX = ENEMY_GROUP.game.hud.cells[0][0].offset;
                        ENEMY_GROUP.game.targetRect.offsetY = ENEMY_GROUP.game.hud.cells[0][0].lengthA;
                        
                        ENEMY_GROUP.game.targetRect.width = 20;
                        ENEMY_GROUP.game.targetRect.height = 48;
                        
                        ENEMY_GROUP.game.hud.cells[0][0].id = -1;
                        
                        ENEMY_GROUP.game.hud.cells[0][0].kind = 18;
                    }
                    
                    break;
                }
                case 3: {
                    byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                    Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                    
                    ENEMY_GROUP.actors[enemyIndex].frame++;
                    
                    if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                        ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[level].getDelta(ENEMY_GROUP.actors[enemyIndex].animId, (short)(ENEMY_GROUP.actors[enemyIndex].frame - 1), 0, 0, ENEMY_GROUP.actors[enemyIndex].facingLeft);
                        ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 1, enemyIndex);
                        
                        ENEMY_GROUP.actors[enemyIndex].health -= ActorManager.vampireHitDamage;
                        
                        // isDead is taken before the call below, which may change the animation.
                        boolean isDead = false;
                        
                        if (ENEMY_GROUP.actors[enemyIndex].health <= 0) {
                            isDead = true;
                        }
                        
                        // A defeated actor is sent to animation 2, whose end marks it dead.
                        if (ENEMY_GROUP.actors[enemyIndex].health <= 0 && !ENEMY_GROUP.actors[enemyIndex].dead && ENEMY_GROUP.actors[enemyIndex].animId != 2) {
                            ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[level].getDelta(ENEMY_GROUP.actors[enemyIndex].animId, (short)(ENEMY_GROUP.actors[enemyIndex].frame), 2, 0, ENEMY_GROUP.actors[enemyIndex].facingLeft);
                            ENEMY_GROUP.game.moveEnemy((short)2, (short)0, ENEMY_GROUP.game.displacement, 1, enemyIndex);
                        }
                        
                        // show the level's closing text once this actor is defeated
                        if (isDead) {
                            GameEngine.nextState = 9;
                            
                            GameScreen3.setPopupMode((byte)3);
                            
                            // Only levels 2, 5, 7 and 9 pick a closing text. Any other level keeps
                            // the previous textIndex.
                            if (GameEngine.levelIndex == 2) {
                                LevelLayer.textIndex = 111;
                            } else if (GameEngine.levelIndex == 5) {
                                LevelLayer.textIndex = 113;
                            } else if (GameEngine.levelIndex == 7) {
                                LevelLayer.textIndex = 115;
                            } else if (GameEngine.levelIndex == 9) {
                                LevelLayer.textIndex = 117;
                            }
                            
                            GameEngine.setTextGroup(GameScreen3.menuView.renderer, 1);
                            GameScreen3.drawText(GameEngine.dialogLines[LevelLayer.textIndex].getBytes(), false, 160);
                        }
                    }
                    
                    break;
                }
                case 4: {
                    byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                    Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                    
                    ENEMY_GROUP.actors[enemyIndex].frame++;
                    
                    if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                        ENEMY_GROUP.actors[enemyIndex].active = false;
                        
                        ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[level].getDelta(ENEMY_GROUP.actors[enemyIndex].animId, (short)(ENEMY_GROUP.actors[enemyIndex].frame - 1), 0, 0, ENEMY_GROUP.actors[enemyIndex].facingLeft);
                        ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 1, enemyIndex);
                        
                        GameEngine.turnOver = true;
                        
                        ENEMY_GROUP.game.targetRect.offsetX = ENEMY_GROUP.game.hud.cells[0][0].offset;
                        ENEMY_GROUP.game.targetRect.offsetY = ENEMY_GROUP.game.hud.cells[0][0].lengthA;
                        
                        ENEMY_GROUP.game.targetRect.width = 20;
                        ENEMY_GROUP.game.targetRect.height = 48;
                        
                        ENEMY_GROUP.game.hud.cells[0][0].id = -1;
                        
                        ENEMY_GROUP.game.hud.cells[0][0].kind = 18;
                    }
                    
                    break;
                }
                case 5: {
                    byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                    Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                    
                    ENEMY_GROUP.actors[enemyIndex].frame++;
                    
                    if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                        ENEMY_GROUP.actors[enemyIndex].animId = 5;
                        ENEMY_GROUP.actors[enemyIndex].frame = 0;
                    }
                    
                    break;
                }
                case 6: {
                    byte currentStage = ENEMY_GROUP.actors[enemyIndex].animId;
                    Frame frame = ENEMY_GROUP.spriteLayers[level].frames[currentStage];
                    
                    ENEMY_GROUP.actors[enemyIndex].frame++;
                    
                    if (ENEMY_GROUP.actors[enemyIndex].frame >= (byte)(frame.itemCount)) {
                        // waveCounter is static, so finished attacks by every layer-1 actor add to
                        // one shared count. With a threshold of 3, every third attack sends the
                        // actor to animation 1 for waveTimer, and the count starts over.
                        waveCounter++;
                        
                        ENEMY_GROUP.actors[enemyIndex].timers[0] = 1000;
                        
                        // after enough attacks the actor switches to animation 1 for a while
                        if (waveCounter >= waveThreshold) {
                            ENEMY_GROUP.actors[enemyIndex].timers[1] = waveTimer;
                            
                            ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[level].getDelta(ENEMY_GROUP.actors[enemyIndex].animId, (short)(ENEMY_GROUP.actors[enemyIndex].frame - 1), 1, 0, ENEMY_GROUP.actors[enemyIndex].facingLeft);
                            ENEMY_GROUP.game.moveEnemy((short)1, (short)0, ENEMY_GROUP.game.displacement, 1, enemyIndex);
                            waveCounter = 0;
                        } else {
                            ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[level].getDelta(ENEMY_GROUP.actors[enemyIndex].animId, (short)(ENEMY_GROUP.actors[enemyIndex].frame - 1), 0, 0, ENEMY_GROUP.actors[enemyIndex].facingLeft);
                            ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 1, enemyIndex);
                        }
                    }
                }
            }
            
            ENEMY_GROUP.loadFrameStep(enemyIndex);
            
            byte enemyIndex2 = index;
            ENEMY_GROUP = this;
            
            // For level 1 this method never sets dirty, only clears it. dirty gates both this
            // choice and drawing.
            if (actors[enemyIndex2].active) {
                Bounds playerRange = new Bounds();
                Bounds enemyRange = new Bounds();
                
                playerRange.offsetX = 0;
                playerRange.offsetY = (short)ENEMY_GROUP.game.playerController.state.rect.offsetY;
                playerRange.width = 1;
                playerRange.height = (short)ENEMY_GROUP.game.playerController.state.rect.height;
                
                enemyRange.offsetX = 0;
                enemyRange.offsetY = (short)ENEMY_GROUP.actors[enemyIndex2].rect.offsetY;
                enemyRange.width = 1;
                enemyRange.height = (short)ENEMY_GROUP.actors[enemyIndex2].rect.height;
                
                boolean inRange = GameEngine.intersects(playerRange, enemyRange);
                
                if (inRange) {
                    boolean targetInRange = ENEMY_GROUP.isTargetInRange(enemyIndex2);
                    
                    if (targetInRange) {
                        // Only animations 0 and 5 accept a new choice. nextAnimId 6 queues the attack once
                        // the cooldown is at or below 0.
                        if (ENEMY_GROUP.actors[enemyIndex2].animId == 0 || ENEMY_GROUP.actors[enemyIndex2].animId == 5) {
                            ENEMY_GROUP.faceTarget(enemyIndex2);
                            
                            if (ENEMY_GROUP.actors[enemyIndex2].timers[0] <= 0L) {
                                ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex2].layer].getDelta(ENEMY_GROUP.actors[enemyIndex2].animId, (short)(ENEMY_GROUP.actors[enemyIndex2].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex2].facingLeft);
                                ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 1, enemyIndex2);
                                ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 6;
                            } else {
                                ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex2].layer].getDelta(ENEMY_GROUP.actors[enemyIndex2].animId, (short)(ENEMY_GROUP.actors[enemyIndex2].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex2].facingLeft);
                                ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 1, enemyIndex2);
                                ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 0;
                            }
                        }
                    } else if (ENEMY_GROUP.actors[enemyIndex2].animId == 0 || ENEMY_GROUP.actors[enemyIndex2].animId == 5) {
                        ENEMY_GROUP.faceTarget(enemyIndex2);
                        ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 5;
                    }
                } else if (ENEMY_GROUP.actors[enemyIndex2].animId == 0 || ENEMY_GROUP.actors[enemyIndex2].animId == 5) {
                    // With the player outside the vertical span, keep walking (nextAnimId 5).
                    ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 5;
                }
            }
            
            setWalkStep(index);
            
            enemyIndex2 = index;
            ENEMY_GROUP = this;
            
            Bounds checkRect = new Bounds();
            checkRect.offsetX = ENEMY_GROUP.actors[enemyIndex2].rect.offsetX;
            checkRect.offsetY = ENEMY_GROUP.actors[enemyIndex2].rect.offsetY;
            checkRect.width = ENEMY_GROUP.actors[enemyIndex2].rect.width;
            checkRect.height = ENEMY_GROUP.actors[enemyIndex2].rect.height;
            
            TileMap.sweepCollide(checkRect, ENEMY_GROUP.actors[enemyIndex2].step, 3);
            
            if (TileMap.hitKind == 3 || TileMap.hitKind == 2) {
                boolean inRangePtr = ENEMY_GROUP.isTargetInRange(enemyIndex2);
                
                if (inRangePtr) {
                    if (ENEMY_GROUP.actors[enemyIndex2].animId == 5) {
                        int savedX = ENEMY_GROUP.actors[enemyIndex2].rect.offsetX;
                        
                        ENEMY_GROUP.game.displacement = ENEMY_GROUP.spriteLayers[ENEMY_GROUP.actors[enemyIndex2].layer].getDelta(ENEMY_GROUP.actors[enemyIndex2].animId, (short)(ENEMY_GROUP.actors[enemyIndex2].frame), 0, 0, ENEMY_GROUP.actors[enemyIndex2].facingLeft);
                        
                        ENEMY_GROUP.game.moveEnemy((short)0, (short)0, ENEMY_GROUP.game.displacement, 1, enemyIndex2);
                        
                        ENEMY_GROUP.actors[enemyIndex2].rect.offsetX = savedX;
                        
                        ENEMY_GROUP.actors[enemyIndex2].nextAnimId = 0;
                        ENEMY_GROUP.actors[enemyIndex2].step.offsetX = 0;
                    }
                } else {
                    // turn around at the wall
                    if (ENEMY_GROUP.actors[enemyIndex2].animId == 5) {
                        if (TileMap.hitKind == 3 && !ENEMY_GROUP.actors[enemyIndex2].facingLeft) {
                            ENEMY_GROUP.actors[enemyIndex2].facingLeft = true;
                        } else if (TileMap.hitKind == 2 && ENEMY_GROUP.actors[enemyIndex2].facingLeft) {
                            ENEMY_GROUP.actors[enemyIndex2].facingLeft = false;
                        }
                        
                        // Rebuild the walking step with the new facing.
                        ENEMY_GROUP.setWalkStep(enemyIndex2);
                    }
                }
                
                ENEMY_GROUP.loadFrameStep(enemyIndex2);
            }
            
            moveActor(index);
            tryHitPlayer(index);
        }
    }
    
    final void renderActors(Graphics graphics) {
        for (int index = 0; index < actorCount; index++) {
            if (actors[index].dead) {
                continue;
            }
            
            byte level = actors[index].layer;
            byte stage = actors[index].animId;
            byte score = actors[index].frame;
            
            Frame frame = spriteLayers[level].frames[stage];
            Sprite sprite = frame.items[score];
            
            // The size is refreshed from the current frame before the on-screen test.
            actors[index].rect.width = sprite.width;
            actors[index].rect.height = sprite.height;
            
            // screen position relative to the view
            short drawX = (short)(actors[index].rect.offsetX - GameEngine.viewX);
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
