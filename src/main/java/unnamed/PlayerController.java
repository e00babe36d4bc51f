/*
 * Runs the player character of a tile-based platform game, one step per frame. processActions
 * turns the held-input flags into animation changes through GameEngine.moveEntity. update then
 * advances the current cell, counts the drain timers, builds this update's velocity from the
 * cell's frame bounds, moves the stage's moving areas, runs entity and tile collision, tests melee
 * hits on enemies, and finally applies velocity to rect. resolveCollisions corrects that motion
 * against the tile map's side flags. start must run before update, processActions, reset and
 * render, which read animations and state. The static fields are shared by every instance, and
 * resetPosition restores only lives among them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameEngine;
import main.MainCanvas;
import main.TextKeys;

public final class PlayerController 
{
	/**
	 * Held-input flags read by processActions, update and resolveCollisions. They are
	 * package-private, and this class only ever clears them (in resetPosition), so code elsewhere
	 * in the package sets them.
	 */
	boolean leftPressed;
	boolean rightPressed;
	
	/**
	 * upPressed and actionPressed act as one-shot requests: processActions clears each one after
	 * handling it. downPressed is read only by the landing test in resolveCollisions.
	 */
	boolean upPressed;
	boolean downPressed;
	boolean actionPressed;
	
	/**
	 * processActions clears touchingEntity, calls levelEntities.checkTouching, and reads the flag
	 * afterwards. When the flag is true, touchedEntity is used as an index into
	 * levelEntities.entities, so it must then be a valid entity index.
	 */
	boolean touchingEntity;
	byte touchedEntity;
	
	boolean ducking;
	
	/**
	 * Engine reference. It supplies moveEntity, the shared displacement result of getDelta and
	 * getPosition, the enemy group, level items, level entities and the optional stageSetup.
	 */
	private GameEngine game;
	
	/**
	 * Per-animation cell tables. frames[animId].items[frame] supplies the width, height and hitBox
	 * used for rect sizing and collision, and itemCount marks where an animation ends.
	 */
	public SpriteLayer animations;
	/**
	 * Holds animId, frame, facing, mirrored, health, mana, rect (world position and size of the
	 * current cell) and velocity (this update's motion).
	 */
	public ScreenState state;
	
	
	
	/**
	 * Milliseconds before another airborne attack is allowed. processActions sets it to 700, and
	 * update subtracts clock deltas while it is positive, so it can end slightly below zero.
	 * Example: at 50 ms per update it clears after 14 updates.
	 */
	private static long attackCooldown = 0;
	/**
	 * Milliseconds of counted time until the next 2-point health drain. invincible and powerActive
	 * refill it to 3000 on every update.
	 */
	private static long healthDrainTimer = 3000;
	
	/**
	 * Remaining extra lives. resetPosition sets it to 2, and the last cell of animation 11
	 * decrements it and chooses gameState 2 or 3 from its sign.
	 */
	public static byte lives;
	
	/**
	 * Countdown for invincible, reloaded to 2000 when animation 19 or 22 ends. Unlike the drain
	 * timers, it keeps counting during wipes and on any animation.
	 */
	private static long invincibleTimer = 2000;
	public static boolean invincible = false;
	
	/**
	 * Cell counter for the star overlay drawn by render while invincible or powerActive is set.
	 */
	private static byte starFrame = 0;
	/**
	 * Next entry of game.levelItems.items used by animation 20 as a respawn point. It wraps at
	 * itemCount, and resetPosition leaves it unchanged.
	 */
	private static byte spawnIndex = 0;
	
	/**
	 * Public flag that suppresses health drain and starts mana drain in update. In this class only
	 * adjustMana clears it.
	 */
	public static boolean powerActive = false; 
	/**
	 * Only update writes this after its initializer, and it reloads it to 500, so the 2000 ms
	 * delay applies to the first drain after the class loads.
	 */
	private static long manaDrainTimer = 2000; 
	
	/**
	 * Overlay image drawn by render. It is kept across start calls and dropped by release.
	 */
	private SpriteImage starImage;
	
	public PlayerController(GameEngine game)
	{
		new Bounds();
		
		this.game = game;
	}
	
	/**
	 * The starImage is loaded only once. animations and state are rebuilt on every call. resetPosition
	 * must run last because it reads animations.frames.
	 */
	public final void start()
	{
		
		// The null check makes repeated start calls reuse the loaded image, while the sprite layer
		// and state below are rebuilt each time.
		if(this.starImage == null)
		{
			this.starImage = new SpriteImage();
			this.starImage.load(TextKeys.PNG_RESPAWNSTAR);
		}
		
		this.animations = new SpriteLayer(game);
		this.state = new ScreenState();
		
		this.animations.loadSingleImage(TextKeys.ANI_INPLACE, TextKeys.PNG_P1, 1);
		
		this.resetPosition();
	}
	
	/**
	 * Repositions the player without rebuilding animations or state, so start must have run before
	 * it.
	 */
	public final void reset()
	{
		this.resetPosition();
	}
	
	/**
	 * Each member is released only if present, so calling release twice, or before start, does
	 * nothing extra. After release, state is null, and start must run again before update,
	 * processActions, reset or render.
	 */
	public final void release()
	{
		if(this.animations != null)
		{
			this.animations.clear();
			this.animations.reset();
		}
		
		if(this.state != null)
		{
			this.state.rect = null;
			this.state.velocity = null;
		
			this.state = null;
		}
		
		if(this.starImage != null)
		{
			this.starImage.reset();
			this.starImage = null;
		}
	}
	
	/**
	 * This needs start() to have created animations and state, and reads state.rect directly. The
	 * static timers and spawnIndex are left as they were.
	 */
	private void resetPosition()
	{
		this.leftPressed = false;
		this.rightPressed = false;
		this.upPressed = false;
		this.downPressed = false;
		this.actionPressed = false;
		
		this.touchingEntity = false;
		
		this.ducking = false;
		
		// Each life begins in animation 22. The size of its first cell sets rect below, and update
		// holds health at 100 until that animation ends.
		this.state.animId = 22;
		this.state.facing = 0;	
		this.state.frame = 0;
		this.state.health = 100;
		this.state.mana = 0;
		
		// Every start or reset restores two extra lives.
		lives = 2;
		
		this.state.mirrored = false;
		
		// Feet are placed on top of the given tile row: y = row*TILE_HEIGHT - height. Example: row
		// 44, TILE_HEIGHT 16, height 40 gives 664. A levelIndex outside 0 to 9 leaves rect
		// unchanged.
		switch(GameEngine.levelIndex)
		{
		
		case 0: 
		{
			// The same four assignments repeat in every level case. Only the spawn column and the
			// feet row differ, plus the facing on level 8.
			this.state.rect.width = this.animations.frames[this.state.animId].items[0].width; 
			this.state.rect.height = this.animations.frames[this.state.animId].items[0].height; 
			this.state.rect.offsetX = 2 * TileMap.TILE_WIDTH;
			this.state.rect.offsetY = 44 * TileMap.TILE_HEIGHT - this.state.rect.height;
			// velocity is pointed at the same object as rect here. The first update replaces it
			// with getFrameBounds before any motion is applied.
			this.state.velocity = this.state.rect;
		}break;
		
		case 1: 
		{
			this.state.rect.width = this.animations.frames[this.state.animId].items[0].width; 
			this.state.rect.height = this.animations.frames[this.state.animId].items[0].height; 
			this.state.rect.offsetX = 2 * TileMap.TILE_WIDTH;
			this.state.rect.offsetY = 34 * TileMap.TILE_HEIGHT - this.state.rect.height;
			this.state.velocity = this.state.rect;
		}break;
		
		case 2: 
		{
			this.state.rect.width = this.animations.frames[this.state.animId].items[0].width; 
			this.state.rect.height = this.animations.frames[this.state.animId].items[0].height; 
			this.state.rect.offsetX = 15 * TileMap.TILE_WIDTH;
			this.state.rect.offsetY = 31 * TileMap.TILE_HEIGHT - this.state.rect.height;
			this.state.velocity = this.state.rect;
		}break;
		
		case 3: 
		{
			this.state.rect.width = this.animations.frames[this.state.animId].items[0].width; 
			this.state.rect.height = this.animations.frames[this.state.animId].items[0].height; 
			this.state.rect.offsetX = 2 * TileMap.TILE_WIDTH;
			this.state.rect.offsetY = 28 * TileMap.TILE_HEIGHT - this.state.rect.height;
			this.state.velocity = this.state.rect;
		}break;
		
		case 4: 
		{
			this.state.rect.width = this.animations.frames[this.state.animId].items[0].width; 
			this.state.rect.height = this.animations.frames[this.state.animId].items[0].height; 
			this.state.rect.offsetX = 3 * TileMap.TILE_WIDTH;
			this.state.rect.offsetY = 61 * TileMap.TILE_HEIGHT - this.state.rect.height;
			this.state.velocity = this.state.rect;
		}break;
		
		case 5: 
		{
			this.state.rect.width = this.animations.frames[this.state.animId].items[0].width; 
			this.state.rect.height = this.animations.frames[this.state.animId].items[0].height; 
			this.state.rect.offsetX = 1 * TileMap.TILE_WIDTH;
			this.state.rect.offsetY = 57 * TileMap.TILE_HEIGHT - this.state.rect.height;
			this.state.velocity = this.state.rect;
		}break;
		
		case 6: 
		{
			this.state.rect.width = this.animations.frames[this.state.animId].items[0].width; 
			this.state.rect.height = this.animations.frames[this.state.animId].items[0].height; 
			this.state.rect.offsetX = 2 * TileMap.TILE_WIDTH;
			this.state.rect.offsetY = 35 * TileMap.TILE_HEIGHT - this.state.rect.height;
			this.state.velocity = this.state.rect;
		}break;
		
		case 7: 
		{
			this.state.rect.width = this.animations.frames[this.state.animId].items[0].width; 
			this.state.rect.height = this.animations.frames[this.state.animId].items[0].height; 
			this.state.rect.offsetX = 2 * TileMap.TILE_WIDTH;
			this.state.rect.offsetY = 26 * TileMap.TILE_HEIGHT - this.state.rect.height;
			this.state.velocity = this.state.rect;
		}break;
		
		case 8: 
		{
			// Level 8 starts with facing 1 and mirrored true, the values a left press sets.
			this.state.facing = 1;	
			this.state.mirrored = true;
			this.state.rect.width = this.animations.frames[this.state.animId].items[0].width; 
			this.state.rect.height = this.animations.frames[this.state.animId].items[0].height; 
			// Example with TILE_WIDTH 16: column 81 gives x 1296.
			this.state.rect.offsetX = 81 * TileMap.TILE_WIDTH;
			this.state.rect.offsetY = 27 * TileMap.TILE_HEIGHT - this.state.rect.height;
			this.state.velocity = this.state.rect;
		}break;
		
		case 9: 
		{
			this.state.rect.width = this.animations.frames[this.state.animId].items[0].width; 
			this.state.rect.height = this.animations.frames[this.state.animId].items[0].height; 
			this.state.rect.offsetX = 76 * TileMap.TILE_WIDTH;
			this.state.rect.offsetY = 18 * TileMap.TILE_HEIGHT - this.state.rect.height;
			this.state.velocity = this.state.rect;
		}
		
		default: break;
		}
	}
	
	/**
	 * Right input takes precedence over left. A press against the current facing first turns around
	 * without a step, through moveEntity(0) on animations 0 and 1.
	 */
	public final void processActions()
	{
		if(this.rightPressed)
		{
			// Already facing right: only animation 0 reacts, calling moveEntity with target 1
			// using the delta from the current cell.
			if(this.state.facing == 0)
			{
				if(this.state.animId == 0)
				{
					this.game.displacement = this.animations.getDelta(0, this.state.frame, 1, 0, this.state.mirrored);
					this.game.moveEntity(1, 0, this.game.displacement);
				}
			}
			else
			{
				// Turning around is allowed only from these animations. Any other animation, such
				// as 6, 8 or the 13 to 18 group, keeps its facing while right is held.
				if(this.state.animId == 0 || this.state.animId == 1 || this.state.animId == 2 || this.state.animId == 3 || this.state.animId == 4 || this.state.animId == 5 || this.state.animId == 7)
				{
					this.state.facing = 0;
					
					this.state.mirrored = false;
				}
				
				// After turning, animations 0 and 1 go through moveEntity(0), so the turn costs
				// one update without a forward step.
				if(this.state.animId == 0 || this.state.animId == 1)
				{
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 0, 0, this.state.mirrored);
					this.game.moveEntity(0, 0, this.game.displacement);
				}
			}
		}
		else if(this.leftPressed)
		{
			// Same as the right branch with facing 1 and mirrored true. It runs only when right is
			// not held.
			if(this.state.facing == 1)
			{
				if(this.state.animId == 0)
				{
					this.game.displacement = this.animations.getDelta(0, this.state.frame, 1, 0, this.state.mirrored);
					this.game.moveEntity(1, 0, this.game.displacement);
				}
			}
			else
			{
				if(this.state.animId == 0 || this.state.animId == 1 || this.state.animId == 2 || this.state.animId == 3 || this.state.animId == 4 || this.state.animId == 5 || this.state.animId == 7)
				{
					this.state.facing = 1;
					
					this.state.mirrored = true;
				}
				
				if(this.state.animId == 0 || this.state.animId == 1)
				{
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 0, 0, this.state.mirrored);
					this.game.moveEntity(0, 0, this.game.displacement);
				}
			}
		}
		
		// With no direction held, animation 1 returns to 0.
		if(!this.leftPressed && !this.rightPressed)
		{
			if(this.state.animId == 1)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 0, 0, this.state.mirrored);
				this.game.moveEntity(0, 0, this.game.displacement);
			}
		}
		
		// upPressed is consumed every call, even when the animation ignores it.
		if(this.upPressed)
		{
			// A jump starts only from animations 0 and 1. ceilingHit is cleared first because,
			// while it is set, resolveCollisions zeroes the vertical velocity of animations 2 and
			// 4.
			if(this.state.animId == 1 || this.state.animId == 0)
			{
				ceilingHit = false;
				
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 2, 0, this.state.mirrored);
				this.game.moveEntity(2, 0, this.game.displacement);
			}
			
			this.upPressed = false;
		}
		
		if(this.actionPressed)
		{
			// touchingEntity is cleared first, so a true value afterwards comes from the checkTouching call.
			this.touchingEntity = false;
			
			if( this.state.animId == 0)  
			{
				this.game.levelEntities.checkTouching();
				
			}
	
			if(this.touchingEntity) 
			{
				// The entity's vertical extent is compared with the player's feet, rect.offsetY +
				// rect.height.
				int entityTop = this.game.levelEntities.entities[this.touchedEntity].bounds.offsetY; 
				int entityHeight = this.game.levelEntities.entities[this.touchedEntity].bounds.height;
				
				// touchingEntity is kept only when the player's bottom edge lies within the entity's y
				// range. Example: y 100, height 20, bottom 125 gives not touching.
				if(this.state.rect.offsetY + this.state.rect.height < entityTop || this.state.rect.offsetY + this.state.rect.height > entityTop + entityHeight)
				{
					this.touchingEntity = false;
				}
			}
			
			// Three outcomes. From animation 0 touching an entity it goes to target 13. Otherwise
			// from 0 or 1 it goes to target 8. From the airborne animations it goes to target 12,
			// but only once attackCooldown has run out, and then the cooldown restarts at 700 ms.
			if(this.state.animId == 0 && this.touchingEntity)
			{
				
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 13, 0, this.state.mirrored);
				this.game.moveEntity(13, 0, this.game.displacement);
				
				// On level 0 the first such contact sets trigger 4 in LevelLayer.triggered, and
				// later contacts leave it set.
				if(GameEngine.levelIndex == 0)
				if(!LevelLayer.triggered[4])
				{
					LevelLayer.triggered[4] = true;
				}	
				
			}
			else if(this.state.animId == 1 || this.state.animId == 0)
			{
				
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 8, 0, this.state.mirrored);
				this.game.moveEntity(8, 0, this.game.displacement);
			}
			else if(this.state.animId == 2 || this.state.animId == 3 || this.state.animId == 7 || this.state.animId == 4 || this.state.animId == 5)
			if(attackCooldown <= 0)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 12, 0, this.state.mirrored);
				this.game.moveEntity(12, 0, this.game.displacement);
				
				attackCooldown = 700;
			}
			
			// actionPressed is cleared even when no branch acted, such as during the cooldown, so
			// a press is not kept for later updates.
			this.actionPressed = false;
		}
		
		// Animations 13, 14, 15, 17 and 18 check every update. If nothing sets touchingEntity they switch
		// through moveEntity(16).
		touchingEntity = false;
		
		if(this.state.animId == 14 || this.state.animId == 15 || this.state.animId == 13 || this.state.animId == 18 || this.state.animId == 17)
		{
			this.game.levelEntities.checkTouching();
			
			if(!touchingEntity)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 16, 0, this.state.mirrored);
				this.game.moveEntity(16, 0, this.game.displacement);
			}
		}
	}
	
	public final void update()
	{
		// Attack cooldown counts real clock time and is not paused by wipes or by animations 19
		// and 20.
		if(attackCooldown > 0) attackCooldown -= GameEngine.clock.getDeltaMs();
		
		// Counting pauses on animations 19 and 20 and while GameEngine.wipePlaying is set. Each 3000 ms
		// counted costs 2 points of health. From 100 that takes 50 steps, 150 seconds.
		if(healthDrainTimer > 0 && this.state.animId != 19 && this.state.animId != 20 && !GameEngine.wipePlaying) healthDrainTimer -= GameEngine.clock.getDeltaMs();
		// Reloading to exactly 3000 drops any overshoot below zero, so the next drain needs
		// another full 3000 ms of counted time.
		if(healthDrainTimer <= 0) { this.adjustHealth(-2); healthDrainTimer = 3000; }
		
		// Invincibility and powerActive both keep healthDrainTimer full, so the drain above cannot fire
		// while they are set.
		if(invincible)
		{
			// Once invincibleTimer reaches zero, invincible clears. The timer stays at its final
			// value until animation 19 or 22 reloads it.
			invincibleTimer -= GameEngine.clock.getDeltaMs();
			if(invincibleTimer <= 0) { invincible = false; }
			
			healthDrainTimer = 3000;
		}
		
		if(powerActive)
		{
			// The first drain comes after 2000 ms, then every 500 ms. Each drain takes 2 from
			// mana. From 100 it reaches 0 on the 50th drain, and the 51st drops below zero, so
			// adjustMana clears powerActive.
			if(manaDrainTimer > 0 && this.state.animId != 19 && this.state.animId != 20 && !GameEngine.wipePlaying) manaDrainTimer -= GameEngine.clock.getDeltaMs();
			if(manaDrainTimer <= 0) { this.adjustMana(-2); healthDrainTimer = 3000; manaDrainTimer = 500; }
			
			healthDrainTimer = 3000;
		}
		
		// Most cases add one to frame. Past the last cell (frame >= itemCount) they choose the
		// next animation through moveEntity, using the delta of the last shown cell, frame - 1,
		// because frame already points one past the end.
		switch(this.state.animId)
		{
		
		case 0:
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{	
				// Animation 0 loops from its first cell.
				this.state.animId = 0;
				this.state.frame = 0;
			}
		}break;
		
		case 1:
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				// Animation 1 loops back to cell 1, not 0, so its first cell plays only on entry.
				this.state.animId = 1;
				this.state.frame = 1;
			}
		}break;
		
		// Animations 2 and 4 chain to 3 and 5, and both 3 and 5 chain to 7.
		case 2:
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 3, 0, this.state.mirrored);
				this.game.moveEntity(3, 0, this.game.displacement);
			}
		}break;
		
		case 3:
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 7, 0, this.state.mirrored);
				this.game.moveEntity(7, 0, this.game.displacement);
			}
		}break;
		
		case 4:
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 5, 0, this.state.mirrored);
				this.game.moveEntity(5, 0, this.game.displacement);
			}
		}break;
		
		case 5:
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 7, 0, this.state.mirrored);
				this.game.moveEntity(7, 0, this.game.displacement);
				
			} 
		}break;
		
		// Animations 6, 8, 9, 10 and 16 end by returning to target 0.
		case 6:
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{		
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 0, 0, this.state.mirrored);
				this.game.moveEntity(0, 0, this.game.displacement);
				
			}
		}break;
		
		case 7:
		{
			// Animation 7 stays on cell 0. It is left through collisions in resolveCollisions.
			this.state.frame = 0;
		}break;
		
		case 8:
		{
			this.state.frame++;
			
			// The sound plays once, on the update where frame reaches cell 2.
			if(this.state.frame == 2) MainCanvas.getInstance().playSound((byte) 2);
			
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 0, 0, this.state.mirrored);
				this.game.moveEntity(0, 0, this.game.displacement);
				
			} 
		}break;
		
		case 9:
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 0, 0, this.state.mirrored);
				this.game.moveEntity(0, 0, this.game.displacement);
			}
		}break;
		
		case 10:
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 0, 0, this.state.mirrored);
				this.game.moveEntity(0, 0, this.game.displacement);
				
				// Animation 10 costs 20 health when it finishes. adjustHealth clamps at 0, and the
				// health test after this switch then reacts from animation 0.
				this.adjustHealth(-20);
			}
		}break;
		
		// The last cell is held by stepping frame back. lives is decremented when the last cell is
		// reached. Starting from 2, two deaths set gameState 2 and the third sets 3.
		case 11://death
		{
			this.state.frame++;
			
			if(this.state.frame == 2) MainCanvas.getInstance().playSound((byte) 3);
			
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.state.frame--;
				
				lives--;
				
				if(lives >= 0) GameEngine.gameState = 2;
				else GameEngine.gameState = 3;
			}
			
		}break;
		
		case 12:
		{
			this.state.frame++;
			
			// Sound 7 plays on cell 2, the same pattern as animations 8 and 11.
			if(this.state.frame == 2) MainCanvas.getInstance().playSound((byte) 7);
			
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 3, 0, this.state.mirrored);
				this.game.moveEntity(3, 0, this.game.displacement);
			}
		}break;
		
		case 13:
		{
			
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				// Animation 13 goes on to 14 only while the direction the sprite faces is held. A left
				// press sets mirrored true in processActions. Otherwise it holds its last cell.
				if(this.state.mirrored && this.leftPressed)
				{	
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 14, 0, this.state.mirrored);
					this.game.moveEntity(14, 0, this.game.displacement);
					
				}
				else if(!this.state.mirrored && this.rightPressed)
				{
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 14, 0, this.state.mirrored);
					this.game.moveEntity(14, 0, this.game.displacement);
					
				}
				else
					this.state.frame = (byte)(this.animations.frames[this.state.animId].itemCount - 1);
			}
			
		}break;
		
		// On level 0, reaching animation 14 sets trigger 6. Animation 14 then goes to 15 while the
		// facing direction is held, otherwise to 17. Animation 15 goes back to 14 while held,
		// otherwise to 18.
		case 14:
		{
			if(GameEngine.levelIndex == 0)
			if(!LevelLayer.triggered[6])
			{
				LevelLayer.triggered[6] = true;
			}
			
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				if(this.state.mirrored && this.leftPressed)
				{
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 14, 0, this.state.mirrored);
					this.game.moveEntity(15, 0, this.game.displacement);
					
				}
				else if(!this.state.mirrored && this.rightPressed)
				{
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 14, 0, this.state.mirrored);
					this.game.moveEntity(15, 0, this.game.displacement);
					
				}
				else
				{
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 17, 0, this.state.mirrored);
					this.game.moveEntity(17, 0, this.game.displacement);
					
				}
			}
			
		}break;
		
		case 15:
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				if(this.state.mirrored && this.leftPressed)
				{
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 14, 0, this.state.mirrored);
					this.game.moveEntity(14, 0, this.game.displacement);
					
				}
				else if(!this.state.mirrored && this.rightPressed)
				{
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 14, 0, this.state.mirrored);
					this.game.moveEntity(14, 0, this.game.displacement);
					
				}
				else
				{
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 17, 0, this.state.mirrored);
					this.game.moveEntity(18, 0, this.game.displacement);
					
				}
			}
		}break;
		
		case 16:
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 0, 0, this.state.mirrored);
				this.game.moveEntity(0, 0, this.game.displacement);
			}
		}break;
		
		case 17:
		{
			// frame is pinned to 0 on every update, so the cell does not advance while waiting for
			// input.
			this.state.frame = 0;
			
			// Animations 17 and 18 stay on cell 0 until the direction the sprite faces is held.
			if((this.state.mirrored && this.leftPressed) || (!this.state.mirrored && this.rightPressed))
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, 0, 15, 0, this.state.mirrored);
				this.game.moveEntity(15, 0, this.game.displacement);	
				
			}
		}break;
		
		case 18:
		{
			this.state.frame = 0;
			
			if((this.state.mirrored && this.leftPressed) || (!this.state.mirrored && this.rightPressed))
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, 0, 14, 0, this.state.mirrored);
				this.game.moveEntity(14, 0, this.game.displacement);	
				
			}
		}break;
		
		case 19:
		{
			// Health is held at 100 through the respawn animation, so the health test after the
			// switch cannot start a death while it plays.
			this.state.health = 100;
			
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 0, 0, this.state.mirrored);
				this.game.moveEntity(0, 0, this.game.displacement);
				
				// Invincibility starts only at the end of animation 19 and lasts 2000 ms.
				invincible = true;
				invincibleTimer = 2000;
			}
		}break;
		
		// The player is placed 48 pixels left of the next spawn point, and the view is clamped to
		// its tile column and bottom row. The state then switches to animation 19.
		case 20: //move to the next spawn point
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.state.velocity.offsetX = 0;
				
				// Example: a spawn item at x 400 places rect at x 352, and rect.offsetY takes the
				// item's y unchanged.
				this.state.rect.offsetX = this.game.levelItems.items[spawnIndex].x - 48;
				this.state.rect.offsetY = this.game.levelItems.items[spawnIndex].y;
				
				// Arguments are the tile column of rect's left edge and the tile row of its feet.
				// Example with 16-pixel tiles: x 352 and feet y 320 give column 22 and row 20.
				GameEngine.clampView((short)(this.state.rect.offsetX / TileMap.TILE_WIDTH), (short)((this.state.rect.offsetY + this.state.rect.height) / TileMap.TILE_HEIGHT));
				
				this.state.mirrored = false;
				this.state.facing = 0;	
				 
				// spawnIndex wraps to 0 at itemCount. Example: itemCount 3 visits 0, 1, 2, 0.
				spawnIndex++;
				if(spawnIndex >= this.game.levelItems.itemCount) spawnIndex = 0;
				
				this.state.animId = 19; 
				this.state.frame = 0;
			}
		}break;
		
		case 21: 
		{
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.state.frame--;
				
				// As with animation 11, frame is stepped back so the last cell stays on screen
				// while gameState 5 is set.
				GameEngine.gameState = 5;
			}
		}break;
		
		// health is held at 100 for the whole animation. Invincibility starts only when it ends.
		case 22:
		{
			this.state.health = 100;
			
			this.state.frame++;
			if(this.state.frame >= this.animations.frames[this.state.animId].itemCount)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame - 1, 0, 0, this.state.mirrored);
				this.game.moveEntity(0, 0, this.game.displacement);
				
				invincible = true;
				invincibleTimer = 2000;
				
				// On levels 0 and 1 the end of animation 22 also opens popup mode 6 with dialog line
				// 124 or 126.
				if(GameEngine.levelIndex == 0 || GameEngine.levelIndex == 1)
				{
					if(GameEngine.levelIndex == 0)
						LevelLayer.textIndex = 124;
					else
						LevelLayer.textIndex = 126;
					
					// gameState 9 is set together with popup mode 6, and the popup text is taken
					// from textLines at the chosen index.
					GameEngine.gameState = 9;
					
					GameScreen3.setPopupMode((byte) 6);
					
					GameEngine.setTextFont(GameScreen3.popupPanel.renderer, 1);
					
					GameScreen3.setPopupText(GameEngine.textLines[LevelLayer.textIndex].getBytes(), false, 160);
				}
			}
		}break;
		
		}
		
		// health at or below 0 forces moveEntity 11 only from the listed animations, and 7 from
		// animations 2 and 4. Other animations keep running until they change.
		if(this.state.health <= 0)
		{
			if(this.state.animId == 0 || this.state.animId == 1 || this.state.animId == 8 || this.state.animId == 13 || this.state.animId == 15 || this.state.animId == 14 || this.state.animId == 18 || this.state.animId == 17 || this.state.animId == 16)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 11, 0, this.state.mirrored);
				this.game.moveEntity(11, 0, this.game.displacement);
				
			}
			else if(this.state.animId == 2 || this.state.animId == 4)
			{
				this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 7, 0, this.state.mirrored);
				this.game.moveEntity(7, 0, this.game.displacement);
			}
		}
		
		// Each update, velocity is rebuilt from the current cell's frame bounds. Its offsets give
		// this update's motion before the additions below, and its width and height size the box
		// for the moving-area tests.
		this.state.velocity = this.animations.getFrameBounds(this.state.animId, (short)this.state.frame);
		
		if(this.state.mirrored)
			this.state.velocity.offsetX = -this.state.velocity.offsetX;
		
		//Update velocity
		
		switch(this.state.animId)
		{
		
		case 1: 
		{
			int enemyAhead = 0;
			
			// Vertical overlap is tested with 1-wide spans at x=0, so only the y ranges decide.
			// The forward step is then suppressed when an enemy centre is less than two tiles
			// ahead in the facing direction. Example: TILE_WIDTH 16 gives a 32-pixel range.
			if(!invincible && !powerActive)
			for(int i = this.game.enemyGroup.actorCount - 1; i >= 0; i--)
			{
				// The empty statement before else means the block runs only for enemies that are
				// alive, active and not in animation 4. The whole scan is skipped while invincible
				// or powerActive is set.
				if(this.game.enemyGroup.actors[i].dead || this.game.enemyGroup.actors[i].animId == 4 || !this.game.enemyGroup.actors[i].active) ; else
				{
					Bounds playerSpan = new Bounds();
					Bounds enemySpan = new Bounds();
					
					playerSpan.offsetX = 0;
					playerSpan.offsetY = (short)this.state.rect.offsetY; 
					playerSpan.width = 1; 
					playerSpan.height = (short)this.state.rect.height;
					
					enemySpan.offsetX = 0;
					enemySpan.offsetY = (short)this.game.enemyGroup.actors[i].rect.offsetY;
					enemySpan.width = 1;
					enemySpan.height = (short)this.game.enemyGroup.actors[i].rect.height;
					
					if(GameEngine.intersects(playerSpan, enemySpan))
					{
					
						// A negative gap means the enemy's centre lies to the right. Example:
						// player centre 100 and enemy centre 120 give -20, which is inside -32
						// when TILE_WIDTH is 16, so a player facing right does not step forward.
						int centreGap = (short)(this.state.rect.offsetX + (this.state.rect.width >> 1)) - (short)(this.game.enemyGroup.actors[i].rect.offsetX + (this.game.enemyGroup.actors[i].rect.width >> 1));
						
						if(centreGap < 0 && centreGap > -(TileMap.TILE_WIDTH << 1) && !this.state.mirrored)
						{
							enemyAhead = 1;
						}
						else if(centreGap > 0 && centreGap < (TileMap.TILE_WIDTH << 1) && this.state.mirrored)
						{
							enemyAhead = 1;
						}
					}
				}
			}
			
			// facing 0 adds 8 to the frame velocity and facing 1 subtracts 8. Any other facing leaves it
			// unchanged.
			if(enemyAhead == 0)
			if(this.state.facing == 0)
			{
				this.state.velocity.offsetX = this.state.velocity.offsetX + 8;
			}
			else
			{
				if(this.state.facing == 1)
					this.state.velocity.offsetX = this.state.velocity.offsetX - 8;
			}
		}break;
		
		case 2:
		case 3:
		{
			// Animations 2 and 3 steer by held input, adding 12 pixels left or right. Animations 4
			// and 5 below instead push by facing, whatever is held.
			if(this.leftPressed)
				this.state.velocity.offsetX = this.state.velocity.offsetX - 12;
			else if(this.rightPressed)
				this.state.velocity.offsetX = this.state.velocity.offsetX + 12;
		}break;
		
		case 4:
		case 5:
		{
			if(this.state.facing == 0)
			{
				this.state.velocity.offsetX = this.state.velocity.offsetX + 12;
			}
			else
			{
				if(this.state.facing == 1)
					this.state.velocity.offsetX = this.state.velocity.offsetX - 12;
			}
		}break;
		
		case 7:
		{
			if(this.leftPressed)
				this.state.velocity.offsetX = this.state.velocity.offsetX - 12;
			else if(this.rightPressed)
				this.state.velocity.offsetX = this.state.velocity.offsetX + 12;
			
			// Animation 7 adds 8 pixels downward on top of the cell's own y motion. y grows
			// downward, as the feet placement in resetPosition shows.
			this.state.velocity.offsetY = this.state.velocity.offsetY + 8;
		}break;
		
		// Animations 14 and 15 replace the frame x velocity with a fixed 3 pixels in the facing
		// direction.
		case 14:
		case 15:
		{
			if(this.state.mirrored)
				this.state.velocity.offsetX = -3;
			else if(!this.state.mirrored)
				this.state.velocity.offsetX = 3;
		}break;
		
		// Animation 10 moves 3 pixels against the facing direction, and only after its first cell.
		case 10:
		{
			// From cell 1 onwards, the x motion is replaced outright with 3 pixels. Cell 0 keeps
			// the frame's own motion.
			if(this.state.frame > 0)
			if(this.state.mirrored)
				this.state.velocity.offsetX = 3;
			else if(!this.state.mirrored)
				this.state.velocity.offsetX = -3;
		}break;
		
		}
		
		//moving tiles
		if(this.game.stageSetup != null)
		{
			// Orientation 0 steps right, 1 left, 3 down and 2 up, each by speed. The direction
			// flips when the next step would pass the limit, and the platform does not move on
			// that update. Mode 0 (horizontal) and mode 2 (vertical) use the end limit in the
			// positive direction and the start limit in the negative direction, and any other mode
			// swaps the two. Example: x 100, speed 2, endX 101: 102 is past the limit, so the
			// orientation becomes 1.
			for(int i = this.game.stageSetup.platformCount - 1; i >= 0; i--)
			{
				if(this.game.stageSetup.platforms[i].orientation == 0)
				{
					if(this.game.stageSetup.platforms[i].mode == 0)
					{	
						// touched still holds the result of the previous update's contact test,
						// because the contact test below runs after this loop.
						if(this.game.stageSetup.platforms[i].bounds.offsetX + this.game.stageSetup.platforms[i].speed <= this.game.stageSetup.platforms[i].endX) 
						{
							this.game.stageSetup.platforms[i].bounds.offsetX += this.game.stageSetup.platforms[i].speed;
							
							// A touched area adds its step to the player's velocity, so the rider
							// moves along with it in the same update.
							if(this.game.stageSetup.platforms[i].touched)
								this.game.stageSetup.game.playerController.state.velocity.offsetX += this.game.stageSetup.platforms[i].speed;
						}
						else
						{
							this.game.stageSetup.platforms[i].orientation = 1;
						}
					}
					else
					{
						if(this.game.stageSetup.platforms[i].bounds.offsetX + this.game.stageSetup.platforms[i].speed <= this.game.stageSetup.platforms[i].startX) 
						{
							this.game.stageSetup.platforms[i].bounds.offsetX += this.game.stageSetup.platforms[i].speed;
							
							if(this.game.stageSetup.platforms[i].touched)
								this.game.stageSetup.game.playerController.state.velocity.offsetX += this.game.stageSetup.platforms[i].speed;
						}
						else
						{
							this.game.stageSetup.platforms[i].orientation = 1;
						}
					}
				}
				else if(this.game.stageSetup.platforms[i].orientation == 1)
				{
					if(this.game.stageSetup.platforms[i].mode == 0)
					{
						if(this.game.stageSetup.platforms[i].bounds.offsetX - this.game.stageSetup.platforms[i].speed >= this.game.stageSetup.platforms[i].startX) 
						{
							this.game.stageSetup.platforms[i].bounds.offsetX -= this.game.stageSetup.platforms[i].speed;
							
							if(this.game.stageSetup.platforms[i].touched)
								this.game.stageSetup.game.playerController.state.velocity.offsetX -= this.game.stageSetup.platforms[i].speed;
						}
						else
						{
							this.game.stageSetup.platforms[i].orientation = 0;
						}
					}
					else
					{
						if(this.game.stageSetup.platforms[i].bounds.offsetX - this.game.stageSetup.platforms[i].speed >= this.game.stageSetup.platforms[i].endX) 
						{
							this.game.stageSetup.platforms[i].bounds.offsetX -= this.game.stageSetup.platforms[i].speed;
							
							if(this.game.stageSetup.platforms[i].touched)
								this.game.stageSetup.game.playerController.state.velocity.offsetX -= this.game.stageSetup.platforms[i].speed;
						}
						else
						{
							this.game.stageSetup.platforms[i].orientation = 0;
						}
					}
				}
				else if(this.game.stageSetup.platforms[i].orientation == 3)
				{
					if(this.game.stageSetup.platforms[i].mode == 2)
					{
						if(this.game.stageSetup.platforms[i].bounds.offsetY + this.game.stageSetup.platforms[i].speed <= this.game.stageSetup.platforms[i].endY) 
						{
							this.game.stageSetup.platforms[i].bounds.offsetY += this.game.stageSetup.platforms[i].speed;
							
							if(this.game.stageSetup.platforms[i].touched)
								this.game.stageSetup.game.playerController.state.velocity.offsetY += this.game.stageSetup.platforms[i].speed;
						
						}
						else
						{
							this.game.stageSetup.platforms[i].orientation = 2;
						}	
					}
					else
					{
						if(this.game.stageSetup.platforms[i].bounds.offsetY + this.game.stageSetup.platforms[i].speed <= this.game.stageSetup.platforms[i].startY) 
						{
							this.game.stageSetup.platforms[i].bounds.offsetY += this.game.stageSetup.platforms[i].speed;
							
							if(this.game.stageSetup.platforms[i].touched)
								this.game.stageSetup.game.playerController.state.velocity.offsetY += this.game.stageSetup.platforms[i].speed;
						
						}
						else
						{
							this.game.stageSetup.platforms[i].orientation = 2;
						}	
					}
						
				}
				else if(this.game.stageSetup.platforms[i].orientation == 2)
				{
					if(this.game.stageSetup.platforms[i].mode == 2)
					{
						if(this.game.stageSetup.platforms[i].bounds.offsetY - this.game.stageSetup.platforms[i].speed >= this.game.stageSetup.platforms[i].startY)
						{
							this.game.stageSetup.platforms[i].bounds.offsetY -= this.game.stageSetup.platforms[i].speed;
							
							if(this.game.stageSetup.platforms[i].touched)
								this.game.stageSetup.game.playerController.state.velocity.offsetY -= this.game.stageSetup.platforms[i].speed;
							
						}
						else
						{
							this.game.stageSetup.platforms[i].orientation = 3;
						}
					}
					else
					{
						if(this.game.stageSetup.platforms[i].bounds.offsetY - this.game.stageSetup.platforms[i].speed >= this.game.stageSetup.platforms[i].endY)
						{
							this.game.stageSetup.platforms[i].bounds.offsetY -= this.game.stageSetup.platforms[i].speed;
							
							if(this.game.stageSetup.platforms[i].touched)
								this.game.stageSetup.game.playerController.state.velocity.offsetY -= this.game.stageSetup.platforms[i].speed;
							
						}
						else
						{
							this.game.stageSetup.platforms[i].orientation = 3;
						}
					}
				}
			}
			
			StageSetup stageSetup = this.game.stageSetup;
			
			// playerBox is the predicted box after this update's motion: rect's position plus
			// velocity's offsets, with velocity's size.
			Bounds playerBox = new Bounds();
			
			playerBox.offsetX = stageSetup.game.playerController.state.rect.offsetX + stageSetup.game.playerController.state.velocity.offsetX;
			playerBox.offsetY = stageSetup.game.playerController.state.rect.offsetY + stageSetup.game.playerController.state.velocity.offsetY;
			playerBox.width = stageSetup.game.playerController.state.velocity.width;
			playerBox.height = stageSetup.game.playerController.state.velocity.height;
			
			// For animation 8 the box is a 2-pixel-wide column at getPosition's offset. For facing 1 it
			// is measured from the right edge.
			if(stageSetup.game.playerController.state.animId == 8)
			{
				stageSetup.game.displacement = stageSetup.game.playerController.animations.getPosition(8, stageSetup.game.playerController.state.frame);
				
				if(stageSetup.game.playerController.state.facing == 0)
				{
					playerBox.offsetX = stageSetup.game.playerController.state.rect.offsetX + stageSetup.game.displacement.posX;
					playerBox.width = 2;	
				}
				else
				{
					playerBox.offsetX = stageSetup.game.playerController.state.rect.offsetX + stageSetup.game.playerController.state.rect.width - stageSetup.game.displacement.posX;
					playerBox.width = 2;
				}
				
				playerBox.height = stageSetup.game.playerController.state.velocity.height;
				playerBox.offsetY = stageSetup.game.playerController.state.rect.offsetY + stageSetup.game.playerController.state.velocity.offsetY;
			}
			
			// standBox is the area's bounds moved down one tile. Touching it sets touched, and the
			// movement loop above uses touched on the next update to carry the player along.
			for(int i = stageSetup.platformCount - 1; i >= 0; i--)
			{
				stageSetup.platforms[i].standBox.offsetX = stageSetup.platforms[i].bounds.offsetX;
				stageSetup.platforms[i].standBox.offsetY = stageSetup.platforms[i].bounds.offsetY + TileMap.TILE_HEIGHT;
				
				// Only two bits of the returned mask are used here, 2 and 0x10. Each area is
				// tested against the same playerBox.
				int sides = GameEngine.collisionSides(playerBox, stageSetup.platforms[i].standBox);
						
				// Bit 2 snaps the bottom of the box to standBox.offsetY for animations 3, 5, 7 and 1. Every
				// animation except 1 is also switched through moveEntity(0).
				if((sides & 2) == 2)
				{
					if(stageSetup.game.playerController.state.animId == 3 || stageSetup.game.playerController.state.animId == 5 || stageSetup.game.playerController.state.animId == 7 || stageSetup.game.playerController.state.animId == 1)
					{
						// Example: standBox y 200 and velocity height 40 put rect y at 160, so the
						// feet rest on standBox's top.
						stageSetup.game.playerController.state.rect.offsetY = (stageSetup.platforms[i].standBox.offsetY - stageSetup.game.playerController.state.velocity.height);
						stageSetup.game.playerController.state.velocity.offsetY = 0;
						
						if(stageSetup.game.playerController.state.animId != 1)
						{
							stageSetup.game.displacement = stageSetup.game.playerController.animations.getDelta(stageSetup.game.playerController.state.animId, stageSetup.game.playerController.state.frame, 0, 0, stageSetup.game.playerController.state.mirrored);
							stageSetup.game.moveEntity(0, 0, stageSetup.game.displacement);
						}
					}
							
					stageSetup.platforms[i].touched = true; //touching
				}		
				
				// Bit 0x10 without bit 2 snaps only animations 3, 5 and 7. Animation 1 is not snapped
				// here.
				if((sides & 0x10) == 0x10)
				if((sides & 2) != 2)
				if(stageSetup.game.playerController.state.animId == 3 || stageSetup.game.playerController.state.animId == 5 || stageSetup.game.playerController.state.animId == 7)
				{
					stageSetup.game.playerController.state.rect.offsetY = (stageSetup.platforms[i].standBox.offsetY - stageSetup.game.playerController.state.velocity.height);
					stageSetup.game.playerController.state.velocity.offsetY = 0;
					
					stageSetup.game.displacement = stageSetup.game.playerController.animations.getDelta(stageSetup.game.playerController.state.animId, stageSetup.game.playerController.state.frame, 0, 0, stageSetup.game.playerController.state.mirrored);
					stageSetup.game.moveEntity(0, 0, stageSetup.game.displacement);
					
					stageSetup.platforms[i].touched = true; //touching
				}
							
				// An area stays touched only while one of the two bits is reported, so walking off
				// it clears the flag the same frame.
				if((sides & 2) != 2)
				if((sides & 0x10) != 0x10)
				{
					stageSetup.platforms[i].touched = false;
				}
			}
			
			boolean onAnyPlatform = false;
			
			// StageSetup.activePlatform receives the highest-index touching area. onPlatform is true
			// when any area is touched, and resolveCollisions then skips ground handling.
			for(int i = stageSetup.platformCount - 1; i >= 0; i--)
			{
				if(stageSetup.platforms[i].touched)
				{
					onAnyPlatform = true;
					StageSetup.activePlatform = i;
					break;
				}
			}
			
			stageSetup.onPlatform = onAnyPlatform;
		}
		
		// levelEntities must be refreshed before resolveCollisions, because that method reads
		// levelEntities.playerSupported.
		this.game.levelEntities.resolveCollisions();
		// Targets and entities are advanced after levelEntities' own collision pass and before
		// this class's tile collision.
		this.game.levelEntities.updateTargets();	
		this.game.levelEntities.updateEntities();
		
		// Tile collision runs after velocity has all its additions, including those from moving
		// areas, and before velocity is applied to rect below.
		resolveCollisions();
		
		// -1 means no hit. The scan runs from the highest enemy index and stops at the first enemy
		// that qualifies, so at most one enemy is hit per update.
		byte hitEnemy = -1;
		
		// && binds tighter than ||. Hits are tested only on animation 8 cells 3, 4 and 8, or on animation
		// 12 cell 1.
		if(this.state.animId == 8 && (this.state.frame == 3 || this.state.frame == 4 || this.state.frame == 8) || this.state.animId == 12 && this.state.frame == 1)
		for(int i = this.game.enemyGroup.actorCount - 1; i >= 0; i--)
		{
			// The first test uses rect, not the cell's hitBox, and uses rect's position before
			// this update's motion.
			if(GameEngine.intersects(this.state.rect, this.game.enemyGroup.actors[i].rect))
			{
					
					// Other states only need the rectangle overlap. Animation 8 also needs vertical
					// overlap of the player span without its bottom tile and the enemy's span.
					boolean spansOverlap = true;
					
					if(this.state.animId == 8)
					{
						Bounds playerSpan = new Bounds();
						Bounds enemySpan = new Bounds();
						
						playerSpan.offsetX = 0;
						playerSpan.offsetY = (short)this.state.rect.offsetY; 
						playerSpan.width = 1; 
						// Example: rect height 40 with TILE_HEIGHT 16 leaves a 24-pixel span, so
						// an enemy overlapping only the player's bottom tile is not hit by
						// animation 8.
						playerSpan.height = (short)(this.state.rect.height - TileMap.TILE_HEIGHT);
						
						enemySpan.offsetX = 0;
						enemySpan.offsetY = (short)this.game.enemyGroup.actors[i].rect.offsetY;
						enemySpan.width = 1;
						enemySpan.height = (short)this.game.enemyGroup.actors[i].rect.height;
						
						spansOverlap = GameEngine.intersects(playerSpan, enemySpan);
					}
					
					if(!this.game.enemyGroup.actors[i].dead && spansOverlap)
					{
						// Enemies that can be hit are layer 0 enemies outside animations 2 and 4,
						// and layer 1 enemies in animation 1.
						if((this.game.enemyGroup.actors[i].animId != 2 && this.game.enemyGroup.actors[i].animId != 4 && this.game.enemyGroup.actors[i].layer == 0) || (this.game.enemyGroup.actors[i].animId == 1 && this.game.enemyGroup.actors[i].layer == 1))
						{	
							short playerCentreX = (short)(this.state.rect.offsetX + (this.state.rect.width >> 1));
							short enemyCentreX = (short)(this.game.enemyGroup.actors[i].rect.offsetX + (this.game.enemyGroup.actors[i].rect.width >> 1));
							
							// The enemy must be in front. Facing right needs the enemy's centre at
							// or right of the player's, facing left at or left of it. Equal
							// centres qualify either way.
							if(playerCentreX <= enemyCentreX && !this.state.mirrored)
							{
								hitEnemy = (byte)i;
								break;
							}
							else if(playerCentreX >= enemyCentreX && this.state.mirrored)
							{
								hitEnemy = (byte)i;
								break;
							}
						}
					}
				}
		}
		
		if(hitEnemy != -1)
		{
			byte enemyLayer = this.game.enemyGroup.actors[hitEnemy].layer;
			byte enemyAnimId = this.game.enemyGroup.actors[hitEnemy].animId;
			byte enemyFrame = this.game.enemyGroup.actors[hitEnemy].frame;
			boolean enemyFacingLeft = this.game.enemyGroup.actors[hitEnemy].facingLeft;
			
			// Layer 0 enemies are sent to target 2 and layer 1 enemies to target 3, each with the
			// delta from the enemy's own layer, cell and facing.
			if(enemyLayer == 0)
			{
				this.game.displacement = this.game.enemyGroup.spriteLayers[enemyLayer].getDelta(enemyAnimId, enemyFrame, 2, 0, enemyFacingLeft);
				this.game.moveEnemy(2, 0, this.game.displacement, 0, hitEnemy);
			}
			else if(enemyLayer == 1)
			{
				this.game.displacement = this.game.enemyGroup.spriteLayers[enemyLayer].getDelta(enemyAnimId, enemyFrame, 3, 0, enemyFacingLeft);
				this.game.moveEnemy(3, 0, this.game.displacement, 0, hitEnemy);
				
				// vampireHitDamage is 13 when mirrored equals the enemy's facingLeft, otherwise 7.
				if(!this.state.mirrored)
				{
					if(!enemyFacingLeft)
					{
						ActorManager.vampireHitDamage = 13;
					}
					else
					{
						ActorManager.vampireHitDamage = 7;
					}
				}
				else if(this.state.mirrored)
				{
					if(enemyFacingLeft)
					{
						ActorManager.vampireHitDamage = 13;
					}
					else
					{
						ActorManager.vampireHitDamage = 7;
					}
				}
			}
		}
		
		
		// When mirrored is true the sprite is drawn flipped and its right edge is kept fixed. The left
		// edge is moved by the change in cell width and by the velocity. Example: x=100, old width
		// 30, new cell width 40, velocity.offsetX=-4 gives x = 100-(10+4) = 86. The right edge then
		// moves from 130 to 126, exactly velocity.offsetX.
		if(this.state.mirrored)
		{
			int widthGrowth = this.animations.frames[this.state.animId].items[this.state.frame].width - this.state.rect.width;
			this.state.rect.offsetX = this.state.rect.offsetX - (widthGrowth - this.state.velocity.offsetX);
		}
		else
		{
			this.state.rect.offsetX = this.state.rect.offsetX + this.state.velocity.offsetX;
		}
		
		this.state.rect.offsetY = this.state.rect.offsetY + this.state.velocity.offsetY;
		
		
		
		// rect takes the new cell's size only after the move, so the next update's widthGrowth
		// compares against this cell.
		this.state.rect.width = this.animations.frames[this.state.animId].items[this.state.frame].width;
		this.state.rect.height = this.animations.frames[this.state.animId].items[this.state.frame].height;
		
		// starFrame cycles 0 to 5 and indexes the six-entry tables in render. It only advances
		// while gameState is 0 and no wipe is playing.
		if(GameEngine.gameState == 0 && !GameEngine.wipePlaying)
		{
			starFrame++;
			if(starFrame >= 6) starFrame = 0;
		}
	}
	
	/**
	 * Builds the world hitbox of the current cell and sweeps it by velocity against the tile map.
	 * It then corrects rect, velocity and animId from the returned flags and the contact points.
	 */
	private void resolveCollisions()
	{		
		Bounds hitBox = new Bounds();
		Bounds move = new Bounds();
		
		// facing 1 mirrors the cell's hitbox offset inside rect.
		if(this.state.facing == 1) //facing left
		{
			// Example: rect x 100, width 40, hitBox offsetX 5 and width 20 give 100 + (40 - 5 -
			// 20) = 115, the mirror image of 105.
			hitBox.offsetX = this.state.rect.offsetX + (this.state.rect.width - this.animations.frames[this.state.animId].items[this.state.frame].hitBox.offsetX - this.animations.frames[this.state.animId].items[this.state.frame].hitBox.width);
		}
		else
		{
			hitBox.offsetX = this.state.rect.offsetX + this.animations.frames[this.state.animId].items[this.state.frame].hitBox.offsetX;
		}
		hitBox.offsetY = this.state.rect.offsetY + this.animations.frames[this.state.animId].items[this.state.frame].hitBox.offsetY;
		hitBox.width = this.animations.frames[this.state.animId].items[this.state.frame].hitBox.width;
		hitBox.height = this.animations.frames[this.state.animId].items[this.state.frame].hitBox.height;
		

		move.offsetX = this.state.velocity.offsetX;
		move.width = this.state.velocity.width;
		
		move.offsetY = this.state.velocity.offsetY;
		move.height = this.state.velocity.height;

		// Animation 8 replaces the sweep with a 2-pixel column at getPosition's offset and no x
		// motion.
		if(this.game.playerController.state.animId == 8)
		{
			
			this.game.displacement = this.game.playerController.animations.getPosition(8, this.game.playerController.state.frame);
			
			if(this.game.playerController.state.facing == 0)
			{
				hitBox.offsetX = this.game.playerController.state.rect.offsetX + this.game.displacement.posX;
				hitBox.width = 2;
				move.offsetX = 0;
				// With facing 0 the sweep width is half the base hitBox width of animation 0, and
				// with facing 1 it is the full width.
				move.width = this.animations.frames[0].items[0].hitBox.width >> 1;
			}
			else
			{
				hitBox.offsetX = this.state.rect.offsetX + this.state.rect.width - this.game.displacement.posX;
				hitBox.width = 2;
				move.offsetX = 0;
				move.width = this.animations.frames[0].items[0].hitBox.width;
			}
		}
		
		// The branches below read TileMap.contactA and contactB as the contact points of this
		// sweep, so they must not be read before this call.
		byte sides = TileMap.sweepCollide(hitBox, move, 1); 
		
		//****Side Collisions
		
		//Left Side
		if((sides & TileMap.FLAG_LEFT) == TileMap.FLAG_LEFT)
		{
			// During animation 8 on a moving area, a left contact only stops the horizontal
			// motion.
			if(this.state.animId == 8 && this.game.stageSetup != null)
			if(this.game.stageSetup.onPlatform)
				this.state.velocity.offsetX = 0;
			
			if(this.state.animId == 7)
			this.state.velocity.offsetX = 0;
				
			// Animations 0 and 1 are pushed out only when rect.offsetY is above the bottom of contactA's
			// row.
			if(this.state.animId == 0 || this.state.animId == 1)
			{
				if(this.state.rect.offsetY < (TileMap.contactA.offsetY * TileMap.TILE_HEIGHT) + TileMap.TILE_HEIGHT)
				{
					this.state.velocity.offsetX = 0;
					// Keeps the right edge of the base cell just right of the wall tile. Example:
					// contactA x 160, TILE_WIDTH 16, base width 30 and cell width 34 give 160 + 16
					// + 30 - 34 = 172.
					this.state.rect.offsetX = TileMap.contactA.offsetX + TileMap.TILE_WIDTH + this.animations.frames[0].items[0].width - this.animations.frames[this.state.animId].items[this.state.frame].width;
					this.state.rect.width = this.animations.frames[this.state.animId].items[this.state.frame].width; 
				}
			}
			else if(this.state.animId == 4)
			{ 
				// Animation 4 is pushed out only while facing left and not already left of the
				// contact.
				if(this.state.mirrored && this.state.rect.offsetX >= TileMap.contactA.offsetX) 
				{
					this.state.velocity.offsetX = 0;
					this.state.rect.offsetX = (TileMap.contactA.offsetX + TileMap.TILE_WIDTH);
					this.state.rect.width = this.animations.frames[this.state.animId].items[this.state.frame].width;
				}
			}
			else if(this.state.animId == 2 || this.state.animId == 7 || this.state.animId == 5)
			{
				if(this.state.mirrored && this.state.rect.offsetX >= TileMap.contactA.offsetX) 
				if(this.state.rect.offsetY < (TileMap.contactA.offsetY * TileMap.TILE_HEIGHT) + TileMap.TILE_HEIGHT)
				{
					this.state.velocity.offsetX = 0;
					this.state.rect.offsetX = (TileMap.contactA.offsetX + TileMap.TILE_WIDTH);
					this.state.rect.width = this.animations.frames[this.state.animId].items[this.state.frame].width;
				}
			}
			else if(this.state.animId == 3)
			{
				// Animation 3 skips the push-out when a top contact also exists with the player
				// above and left of the tile's right edge.
				boolean pushOut = true;
				
				if((sides & TileMap.FLAG_TOP) == TileMap.FLAG_TOP)
				if(this.state.rect.offsetY < TileMap.contactA.offsetY && this.state.rect.offsetX < TileMap.contactA.offsetX + TileMap.TILE_WIDTH)
				{	
					pushOut = false;
				}
				
				if(this.state.mirrored && this.state.rect.offsetX >= TileMap.contactA.offsetX)
				if(this.state.rect.offsetY < (TileMap.contactA.offsetY * TileMap.TILE_HEIGHT) + TileMap.TILE_HEIGHT)
				if(pushOut)
				{
					this.state.velocity.offsetX = 0;
					this.state.rect.offsetX = (TileMap.contactA.offsetX + TileMap.TILE_WIDTH);
					this.state.rect.width = this.animations.frames[this.state.animId].items[this.state.frame].width;
				}
			}
			else if(this.state.animId == 10)
			{
				// Animation 10 is pushed out without any facing or height test.
				this.state.velocity.offsetX = 0;
				this.state.rect.offsetX = (TileMap.contactA.offsetX + TileMap.TILE_WIDTH);
				this.state.rect.width = this.animations.frames[this.state.animId].items[this.state.frame].width;
			}
		}
		
		//Right Side
		if((sides & TileMap.FLAG_RIGHT) == TileMap.FLAG_RIGHT)
		{
			if(this.state.animId == 8)
			if(this.game.stageSetup != null)
			if(this.game.stageSetup.onPlatform)
				this.state.velocity.offsetX = 0;
			
			if(this.state.animId == 0 || this.state.animId == 1)
			{
				if(this.state.rect.offsetY < (TileMap.contactA.offsetY * TileMap.TILE_HEIGHT) + TileMap.TILE_HEIGHT)
				{
					this.state.velocity.offsetX = 0;
					// Example: contactA x 160 and base width 30 put rect x at 130, so the base
					// cell ends at the wall.
					this.state.rect.offsetX = TileMap.contactA.offsetX - this.animations.frames[0].items[0].width;
					this.state.rect.width = this.animations.frames[this.state.animId].items[this.state.frame].width;
				}
			}
			
			if(this.state.animId == 4)
			{ 
				if(!this.state.mirrored && this.state.rect.offsetX <= TileMap.contactA.offsetX) 
				{
					this.state.velocity.offsetX = 0;
					this.state.rect.offsetX = (TileMap.contactA.offsetX - this.animations.frames[this.state.animId].items[this.state.frame].width);
					this.state.rect.width = this.animations.frames[this.state.animId].items[this.state.frame].width;
				}
			}
			else if(this.state.animId == 2 || this.state.animId == 7 || this.state.animId == 5)
			{
				if(!this.state.mirrored && this.state.rect.offsetX <= TileMap.contactA.offsetX) 
				if(this.state.rect.offsetY < (TileMap.contactA.offsetY * TileMap.TILE_HEIGHT) + TileMap.TILE_HEIGHT)
				{
					this.state.velocity.offsetX = 0;
					this.state.rect.offsetX = (TileMap.contactA.offsetX - this.animations.frames[this.state.animId].items[this.state.frame].width);
					this.state.rect.width = this.animations.frames[this.state.animId].items[this.state.frame].width;
				}
			}
			else if(this.state.animId == 3)
			{
				boolean pushOut = true;
				
				if((sides & TileMap.FLAG_TOP) == TileMap.FLAG_TOP)
				if(this.state.rect.offsetY < TileMap.contactA.offsetY && this.state.rect.offsetX + (this.state.rect.width >> 1) >= TileMap.contactA.offsetX)
				{	
					pushOut = false;
				}
				
				if(!this.state.mirrored && this.state.rect.offsetX <= TileMap.contactA.offsetX)
				if(this.state.rect.offsetY < (TileMap.contactA.offsetY * TileMap.TILE_HEIGHT) + TileMap.TILE_HEIGHT)
				if(pushOut)
				{
					this.state.velocity.offsetX = 0;
					this.state.rect.offsetX = (TileMap.contactA.offsetX - this.animations.frames[this.state.animId].items[this.state.frame].width);
					this.state.rect.width = this.animations.frames[this.state.animId].items[this.state.frame].width;
				}
			}
			else if(this.state.animId == 10)
			{
				this.state.velocity.offsetX = 0;
				this.state.rect.offsetX = (TileMap.contactA.offsetX - this.animations.frames[this.state.animId].items[this.state.frame].width);
				this.state.rect.width = this.animations.frames[this.state.animId].items[this.state.frame].width;
			}
		}
		
		//Top/Bottom
		if((sides & TileMap.FLAG_BOTTOM) == TileMap.FLAG_BOTTOM)
		{
			boolean ceilingResponse = true;
			
			// When a side contact also exists, the ceiling response is cancelled if contactA lies
			// on the near side of contactB in the direction of that contact.
			if((sides & TileMap.FLAG_RIGHT) == TileMap.FLAG_RIGHT)
			{
				if(TileMap.contactA.offsetX < TileMap.contactB.offsetX)
				{
					ceilingResponse = false;
				}
			}
			else if((sides & TileMap.FLAG_LEFT) == TileMap.FLAG_LEFT)
			{
				if(TileMap.contactA.offsetX > TileMap.contactB.offsetX)
				{
					ceilingResponse = false;
				}
			}
			
			if(ceilingResponse)
			{
				boolean ceilingAtCentre = true;
				
				// The probe is taken at rect's horizontal centre and its top edge, moved to 2
				// pixels above the bottom of contactB's tile. Example: contactB y 96 and
				// TILE_HEIGHT 16 give a probe y of 110.
				this.game.displacement.posX = this.state.rect.width >> 1;
				this.game.displacement.posY = 0;

				Bounds probeBox = new Bounds();
				
				probeBox.offsetX = this.state.rect.offsetX;
				probeBox.offsetY = this.state.rect.offsetY;
				probeBox.width = this.state.rect.width;
				probeBox.height = this.state.rect.height;
				
				probeBox.offsetY = TileMap.contactB.offsetY + TileMap.TILE_HEIGHT - 2;
				
				byte probe = TileMap.probeFlags(probeBox, this.game.displacement);
				
				if((probe & TileMap.FLAG_BOTTOM) != TileMap.FLAG_BOTTOM)
				{
					ceilingAtCentre = false;
				}
					
				// Animation 2 stops under the ceiling. With a direction held it sets ceilingHit,
				// otherwise it switches to animation 3.
				if(this.state.animId == 2 && ceilingAtCentre == true)
				{
					this.state.velocity.offsetY = 0;
					// Example: contactB y 96 and TILE_HEIGHT 16 place the top of rect at 112, just
					// under the ceiling tile.
					this.state.rect.offsetY = TileMap.contactB.offsetY + TileMap.TILE_HEIGHT;
					
					if(this.leftPressed || this.rightPressed)
					{
						ceilingHit = true;
					}
					else
					{
						this.state.animId = 3;
						this.state.frame = 0;
						
						this.state.rect.width = this.animations.frames[this.state.animId].items[0].width;
						
						ceilingHit = false;
					}
				}
				else if(this.state.animId == 4 && ceilingAtCentre == true && (TileMap.contactB.offsetX != TileMap.contactA.offsetX || TileMap.contactB.offsetY != TileMap.contactA.offsetY))
				{
					this.state.velocity.offsetY = 0;
					this.state.rect.offsetY = TileMap.contactB.offsetY + TileMap.TILE_HEIGHT;
							
					ceilingHit = true; 
				} 
			}
		}
		
		//Ground
		
		boolean skipGround = false;
		
		// While standing on a moving area or while an entity supports the player, all ground handling below
		// is skipped.
		if(this.game.stageSetup != null)
		if(this.game.stageSetup.onPlatform)
			skipGround = true;
		
		if(this.game.levelEntities != null)
		if(this.game.levelEntities.playerSupported)
			skipGround = true;
		
		if(((sides & TileMap.FLAG_TOP) == TileMap.FLAG_TOP) && !skipGround)
		{	
			boolean groundAtCentre = true;
			
			// These animations never test for ground under the centre.
			if(this.state.animId == 2 || this.state.animId == 8 || this.state.animId == 4 || this.state.animId == 11 || this.state.animId == 22 ||  this.state.animId == 21 || this.state.animId == 19) {}
			else
			{
				this.game.displacement = this.animations.getPosition(this.state.animId, this.state.frame);
				// The probe's x is rect's centre, with one-pixel adjustments for cell 1 of
				// animation 1 and for animation 3. When mirrored, cell 1 of animation 1 uses half
				// the base cell width instead.
				this.game.displacement.posX = this.state.rect.width >> 1;
				
				if(this.state.animId == 1)
				if(this.state.frame == 1)
				{
					if(this.state.mirrored)
						this.game.displacement.posX = this.animations.frames[0].items[0].width >> 1;
					else
						this.game.displacement.posX = this.game.displacement.posX + 1;
				}
				
				if(this.state.animId == 3)
				{
					if(this.state.mirrored)
						this.game.displacement.posX = this.game.displacement.posX - 1;
					else
						this.game.displacement.posX = this.game.displacement.posX + 1;
				}
				
				Bounds probeBox = new Bounds();
				
				probeBox.offsetX = this.state.rect.offsetX;
				probeBox.offsetY = this.state.rect.offsetY;
				probeBox.width = this.state.rect.width;
				probeBox.height = this.state.rect.height;
				
				// Places the probe box so that its bottom lies on contactB.offsetY, the ground
				// line.
				probeBox.offsetY = TileMap.contactB.offsetY - this.animations.frames[this.state.animId].items[this.state.frame].height;
				
				byte probe = TileMap.probeFlags(probeBox, this.game.displacement);
				
				// No ground under the centre. The right neighbour is checked first, then the left,
				// and the player is placed beside the first one without a top flag. Animation 7 is
				// forced unless the animation is 3.
				if((probe & TileMap.FLAG_TOP) != TileMap.FLAG_TOP)
				{
					groundAtCentre = false;
					
					int col = TileMap.contactB.offsetX / TileMap.TILE_WIDTH;
					int row = TileMap.contactB.offsetY / TileMap.TILE_HEIGHT;
				
					// The loop runs over col + 1, col and col - 1, skipping col itself and columns
					// outside the map. Example: col 10 checks column 11 first, then 9.
					for(int neighbourCol = col + 1; neighbourCol >= col - 1; neighbourCol--)
					{
						if(neighbourCol == col) continue;
						
						if(neighbourCol < 0 || neighbourCol >= (TileMap.mapWidth / TileMap.TILE_WIDTH)) continue;
						
						short cell = TileMap.cellData[row][neighbourCol];
						short flags = (short)TileMap.lowByte(cell);
						
						if((flags & TileMap.FLAG_TOP) != TileMap.FLAG_TOP)
						{
							if(neighbourCol < col)
							{
								// Left placement example: column 9, TILE_WIDTH 16 and animation 7
								// width 30 give 144 - 30 + 16 - 2 = 128. A right neighbour at
								// column 11 would give 176.
								this.state.rect.offsetX = neighbourCol * TileMap.TILE_WIDTH - this.animations.frames[7].items[0].width + TileMap.TILE_WIDTH - 2;
								break;
							}
							else if(neighbourCol > col)
							{
								this.state.rect.offsetX = (neighbourCol * TileMap.TILE_WIDTH);
								break;
							}
						}
					}
					
					// Width and velocity are set even when neither neighbour is open, in which
					// case rect.offsetX stays where it was.
					this.state.rect.width = this.animations.frames[7].items[0].width;
					this.state.velocity.offsetX = 0;
					if(this.state.animId != 3)
					{
						this.state.animId = 7;
						this.state.frame = 0;
					}
				}
			}
				
			// Landing snaps the feet to contactB.offsetY. With no input held moveEntity(6) is called,
			// otherwise moveEntity(0).
			if((this.state.animId == 7 || this.state.animId == 3 || this.state.animId == 5) && groundAtCentre == true)
			{
				this.state.velocity.offsetY = 0;
				// Example: contactB y 320 and a cell height of 40 put rect y at 280.
				this.state.rect.offsetY = TileMap.contactB.offsetY - this.animations.frames[this.state.animId].items[this.state.frame].height;
				
				// Landing chooses between two targets: with nothing held it goes to target 6, and
				// with any input held it goes straight to target 0.
				if(!downPressed && !actionPressed && !leftPressed && !rightPressed && !upPressed)
				{	
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 6, 0, this.state.mirrored);
					this.game.moveEntity(6, 0, this.game.displacement);
				}
				else 
				{
					this.game.displacement = this.animations.getDelta(this.state.animId, this.state.frame, 0, 0, this.state.mirrored);
					this.game.moveEntity(0, 0, this.game.displacement);
				}
			}
		}
		else if(((sides & TileMap.FLAG_TOP) != TileMap.FLAG_TOP) && !skipGround)
		{	
			// With no ground contact, animations 0 and 1 switch to animation 7.
			if(this.state.animId == 0 || this.state.animId == 1)
			{
				// This covers walking or standing off an edge. The switch is direct, without
				// moveEntity.
				this.state.animId = 7;
				this.state.frame = 0;
			}
		}
		
		// While ceilingHit is set, animations 2 and 4 get no vertical motion.
		if(ceilingHit)
		{
			if(this.state.animId == 4 || this.state.animId == 2)
			{
				this.state.velocity.offsetY = 0;
			}
		}
	}
	
	/**
	 * health stays within 0 to 100.
	 */
	public final void adjustHealth(int value)
	{
		// Example: health 10 changed by -20 becomes -10 and is clamped to 0. Health 95 changed by
		// +20 becomes 100.
		this.state.health += value;
		
		if(this.state.health < 0) this.state.health = 0;
		if(this.state.health > 100) this.state.health = 100;	
	}
	
	/**
	 * mana stays within 0 to 100. powerActive is cleared only when a change would drop mana
	 * below 0.
	 */
	public final void adjustMana(int value)
	{
		this.state.mana += value;
		
		// Example: mana 1 changed by -2 becomes -1, so it is clamped to 0 and powerActive clears.
		// Mana 2 changed by -2 stops at exactly 0 and leaves powerActive set.
		if(this.state.mana < 0) { this.state.mana = 0; powerActive = false; }
		if(this.state.mana > 100) this.state.mana = 100;	
	}
	
	/**
	 * Tests tiles for the flag given by side. row is the tile row just above y's row, and col is
	 * x's column. A side value matching none of the three flags returns false. Callers must keep
	 * every row and column the scan reaches inside cellData.
	 */
	public final boolean hasCollisionAt(int side, int x, int y, int endX, int animId)
	{		
		short row = (short)((y / TileMap.TILE_HEIGHT) - 1);
		short col = (short)(x / TileMap.TILE_WIDTH);
		
		if(side == TileMap.FLAG_BOTTOM)
		{
			short spriteHeight = this.animations.frames[animId].items[0].height;
			
			short rowCount = (short)(spriteHeight / TileMap.TILE_HEIGHT);
			// An unaligned y moves up one more row. Partial tiles of the sprite height add one
			// row. Example with TILE_HEIGHT 16: y=100 and spriteHeight 40 check rows 4, 3 and 2.
			if((y % TileMap.TILE_HEIGHT) != 0) row--;
			if((spriteHeight % TileMap.TILE_HEIGHT) != 0) rowCount++;
			
			short cell, flags;
					
			for(int i = 0; i < rowCount; i++)
			{
				cell = TileMap.cellData[row - i][col];
				flags = TileMap.lowByte(cell);
				
				if((flags & TileMap.FLAG_BOTTOM) == TileMap.FLAG_BOTTOM)
				{
					// A bottom-flagged tile counts only if the sprite's top, y - spriteHeight,
					// lies at or above the bottom of that tile's row.
					if(y - spriteHeight <= ((row - i) * TileMap.TILE_HEIGHT) + TileMap.TILE_HEIGHT)
					{
						return true;
					}
				}
			}
		}
		
		if(side == TileMap.FLAG_LEFT)
		{
			short endCol = (short)(endX / TileMap.TILE_WIDTH);
		
			short cell, flags;
			
			// Columns are scanned from x's column down to endX's, so endX right of x scans nothing and
			// returns false. FLAG_RIGHT below mirrors this.
			for(int i = col; i >= endCol; i--)
			{
				cell = TileMap.cellData[row][i];
				flags = TileMap.lowByte(cell);
				
				if((flags & TileMap.FLAG_LEFT) == TileMap.FLAG_LEFT)
				{
					return true;
				}
			}
		}
		
		if(side == TileMap.FLAG_RIGHT)
		{
			short endCol = (short)(endX / TileMap.TILE_WIDTH);
		
			short cell, flags;
			
			for(int i = col; i <= endCol; i++)
			{
				cell = TileMap.cellData[row][i];
				flags = TileMap.lowByte(cell);
				
				if((flags & TileMap.FLAG_RIGHT) == TileMap.FLAG_RIGHT)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public final void render(Graphics g)
	{
		// Sprite position is converted from world to screen by subtracting the view origin.
		this.animations.paint(g, this.state.mirrored, this.state.animId, this.state.frame, this.state.rect.offsetX - GameEngine.viewX, this.state.rect.offsetY - GameEngine.viewY, 1);
		
		// The overlay draws one of six regions of starImage per starFrame, offset from the cell's
		// getPosition point.
		if(invincible || powerActive)
		{
			// All six tables are indexed by starFrame, which stays within 0 to 5.
			int[] srcX = new int[] { 72, 72, 36, 36, 0, 0 };
			int[] srcY = new int[] { 33 , 0, 39, 0, 0, 39 };
			
			int[] regionWidths = new int[] { 33, 34, 33, 36, 36, 36 };
			int[] regionHeights = new int[] { 30, 33, 34, 39, 39, 41 };
			
			int[] offsetsX = new int[] { -16, -16, -16, -16, -16, -16 };
			int[] offsetsY = new int[] { -39, -39, -38, -41, -41, -42 };
			
			this.game.displacement = this.animations.getPosition(this.state.animId, this.state.frame);
			
			// When mirrored, the anchor is measured from rect's right edge, matching the mirrored
			// sprite. The offset from the table is added without being negated.
			int screenX = this.state.rect.offsetX + this.game.displacement.posX + offsetsX[starFrame % 6] - GameEngine.viewX;
			if(this.state.mirrored)
				screenX = this.state.rect.offsetX + this.state.rect.width - this.game.displacement.posX + offsetsX[starFrame % 6] - GameEngine.viewX;
			
			int screenY = this.state.rect.offsetY + this.game.displacement.posY + offsetsY[starFrame % 6] - GameEngine.viewY;
				
			Viewport.drawImageRegion(g, this.starImage, screenX, screenY, srcX[starFrame % 6], srcY[starFrame % 6], regionWidths[starFrame % 6], regionHeights[starFrame % 6], 0);
		}		
	}
	
	/**
	 * ceilingHit is set in resolveCollisions when hitting a ceiling. processActions clears it
	 * before moveEntity(2).
	 */
	public static boolean ceilingHit = false;
}
