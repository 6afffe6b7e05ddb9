/*
 * Runs a player-controlled character whose updateState, called once per frame, counts down its
 * timers, recomputes magic ammo, checks for a hard landing and dispatches collisions. It then
 * handles the special-weapon key, and otherwise runs a numbered state machine: standing or
 * walking, melee swing, jump, ladder climb, casting, crouch and dying. Weapon stock, the shared
 * magic pool and the three HUD slots are static, so they outlive any one hero and are shared with
 * drawWeaponHud and refreshWeaponSlots. onCollide adds two entry points from states 0 and 1:
 * climbing down onto a ladder from above, and a fire-key interaction with objects of type 17.
 * Positions and sizes are in hundredths of a screen pixel, as animate divides them by 100 before
 * drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class GameCore extends AnimatedActor
{

	/**
	 * Counted down every frame. While it is positive, jumps from states 0 and 1 use the stronger
	 * velocities.
	 */
	public int	highJumpTimer	= 0;

	/**
	 * takeDamage only applies a hit while this is negative, and then sets it to 10. Because it
	 * drops by one per frame, the next hit can land after 11 frames. While it is positive, animate
	 * blinks the sprite.
	 */
	public int	flashTimer	= 0;

	public int	swordBoostTimer	= 0;

	/**
	 * Set to 250 by weapon 6 and decremented each frame in updateState.
	 */
	public int	freezeTimer	= 0;

	/**
	 * Points at the most recently constructed hero.
	 */
	public static GameCore instance;

	/**
	 * Indexed by weapon id 0 to 8. Only ids 0 to 2 keep their own counts; updateAmmo rewrites ids
	 * 3 to 8 from counters[2].
	 */
	public static int[] ammo =
	{ 2, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Holds the previous usable weapon, the selected one and the next usable one, with -1 for an
	 * empty slot. refreshWeaponSlots fills it and drawWeaponHud reads it.
	 */
	public static int[] weaponSlots = new int[3];

	public static boolean weaponSlotsDirty = true;


	public static int selectedWeapon;

	/**
	 * counters[1] holds charges spent by the type 17 interaction. counters[2] is the magic pool
	 * that weapons 3 to 8 draw on.
	 */
	public static int[] counters =
	{ 0, 0, 3 };

	/**
	 * Lower bound of the current ladder. Crossing it while climbing returns the hero to state 0.
	 */
	public int floorY;

	/**
	 * Upper bound of the current ladder. Climbing past it starts the exit animation.
	 */
	public int ceilingY;

	public static SpriteSheet heroSheet;

	/**
	 * While positive, the end of updateState puts back the velocities saved at the start of the
	 * frame. It is decremented each frame and may go negative.
	 */
	public int hitPause	= 0;

	/**
	 * Set when weapons 0, 1, 2 or 4 are fired. State 5 spawns an Effect of this type at tick 3.
	 */
	public int attackType;

	public int	lastVelY;

	/**
	 * While positive, updateState zeroes velX and returns before any input is read. A hard landing
	 * sets it to 7.
	 */
	public int	actionTimer;


	/**
	 * Hits that arrive during the flash window are ignored entirely, so the hit points are not
	 * reduced.
	 */
	public final void takeDamage( int dmg )
	{
		// Reaching zero hit points or below enters state 7.
		if( flashTimer < 0 )
		{
			flashTimer = 10;
			hitPoints -= dmg;

			if( hitPoints <= 0 )
			{
				state = 7;
				removeFlag( 1 );
				setAnimation( 10, 1 );

				velX = 0;
				velY = 0;
			}
		}

	}

	public GameCore( int px, int py )
	{
		// ammo and counters are static and outlive an instance; only counters[1] and the
		// selection are reset here.
		counters[ 1 ] = 0;
		selectedWeapon = 0;
		setFlag( 4096 );

		instance = this;
		sheet = heroSheet;
		type = 1;
		direction = 1;
		stamina = 0;
		width = 427;
		height = 1604;
		x = px;
		y = py;
		// Places the bottom of the 1604-tall body at the bottom of the tile whose top is py, then
		// centres it horizontally in the tile. With mapTileHeight 16, y becomes py - 4.
		y -= height - GameCanvas.mapTileHeight * 100;
		x += GameCanvas.mapTileWidth * 100 / 2;

		state = 0;
		addFlag( 1 );
		setAnimation( 0, 1 );

		hitPoints = 100;
	}

	/**
	 * Regular state update.
	 */
	public final void updateState()
	{
		// All timers fall unconditionally and may go negative, so every test on them is > 0 or <
		// 0.
		highJumpTimer--;
		flashTimer--;
		swordBoostTimer--;
		freezeTimer--;

		actionTimer--;

		// Runs first so that ammo[3..8] match the current pool before the weapon key is checked.
		updateAmmo();

		// Saved so that the hitPause branch at the end can undo velocity changes made this frame.
		final short oldx = velX;
		final short oldy = velY;

		if( actionTimer > 0 )
		{
			velX = 0;
			return;
		}

		// hard landing: crouch and take damage when falling too fast
		if( lastVelY > 106 && EntityManager.absDiff( velY, lastVelY ) > 641 )
		{
			// Shrinking the height to 935 while moving y down by the difference keeps the bottom
			// edge in place. From 1604 to 935, y grows by 669.
			y = y + height - 935;
			height = 935;
			state = 6;
			addFlag( 1 );
			setAnimation( 9, 1 );

			// Damage scales with the velocity jump. For a difference of 1400: 1400 / 140 = 10,
			// then 10 * 187 / 100 = 18 hit points.
			if( EntityManager.absDiff( velY, lastVelY ) > 962 )
			{
				takeDamage( ( EntityManager.absDiff( velY, lastVelY ) / 140 * 187 ) / 100 );
			}

			// This must be set here because the early return skips the update below.
			lastVelY = velY;

			actionTimer = 7;

			return;
		}

		// lastVelY holds the previous frame's vertical velocity, so the landing test compares it
		// with the current one to spot a sudden stop.
		lastVelY = velY;

		dispatchCollisions();

		// Weapons are usable only from states 0, 1 and 3. The key is cleared and the frame ends
		// even when the selected weapon has no ammo, so the state machine is skipped for that
		// frame.
		if( ( state == 1 || state == 0 | state == 3 ) && GameCanvas.zeroKeyPressed )
		{
			if( ammo[ selectedWeapon ] != 0 )
			{
				// For weapons 3 to 8, updateAmmo overwrites this decrement on the next frame. What
				// lasts is the cut to counters[2] below, which matches the divisor used there.
				ammo[ selectedWeapon ]--;

				switch( selectedWeapon )
				{
				case 0:
				{
					attackType = 36;
					state = 5;
					tick = 0;
					removeFlag( 1 );
					setAnimation( 11, 1 );
				}
					;
					break;
				case 1:
				{
					attackType = 37;
					state = 5;
					tick = 0;
					removeFlag( 1 );
					setAnimation( 11, 1 );
				}
					;
					break;
				case 2:
				{
					attackType = 38;
					state = 5;
					tick = 0;
					removeFlag( 1 );
					setAnimation( 11, 1 );
				}
					;
					break;
				case 3:
				{
					counters[ 2 ] -= 3;
					highJumpTimer = 300;
					tick = 0;
					addMagicEffects();
				}
					;
					break;
				case 4:
				{
					attackType = 40;
					counters[ 2 ] -= 3;
					state = 5;
					tick = 0;
					removeFlag( 1 );
					setAnimation( 11, 1 );
				}
					;
					break;
				case 5:
				{
					counters[ 2 ] -= 3;
					swordBoostTimer = 160;
					addMagicEffects();
				}
					;
					break;
				case 6:
				{
					counters[ 2 ] -= 6;
					freezeTimer = 250;
				}
					;
					break;
				case 7:
				{

					counters[ 2 ] -= 6;
					tick = 0;

					// Spawns one type 41 Effect per local object that is neither type 1 nor type
					// 6, with each axis velocity 50 minus randomInt(100), and makes that object
					// its owner.
					for( int i = 0; i != EntityManager.localCount; i++ )
					{
						GameUnit target;
						if( ( target = EntityManager.localObjects[ i ] ).type != 1 && target.type != 6 )
						{
							Effect disc = Effect.spawn( x, y, 50 - GameCanvas.randomInt( 100 ), 50 - GameCanvas.randomInt( 100 ), 534, (short) 374, (short) 374, false, this.type, ( byte ) 41 );

							disc.owner = target;
						}
					}
				}
					;
					break;
				case 8 :
					{

						counters[ 2 ] -= 10;
						flashTimer = 300 ;
						addMagicEffects();

					}
				}
			}

			GameCanvas.zeroKeyPressed = false;
			return;
		}

		switch( state )
		{
		case 0:
		case 1:
		{
			// tick starts at -1 here, while a swing started from a jump starts at 0, so case 2
			// reaches the hit-box spawn at tick 1 one frame later from the ground.
			if( GameCanvas.firePressed )
			{
				state = 2;
				tick = -1;
				GameCanvas.firePressed = false;
				break;
			}

			// Walking input is only read while isOpen(3) holds, the same test that ends a jump in
			// state 3.
			if( !isOpen( 3 ) )
			{
				break;
			}

			if( GameCanvas.rightPressed )
			{
				// Pressing against the facing direction stops the hero and calls start with
				// animation 7 and the new direction, instead of moving this frame.
				if( direction == -1 )
				{
					velX = 0;
					start( 7, 1, 1, 1, 1 );
					break;
				}
				velX = 374;
				addFlag( 1 );
				setAnimation( 1, 1 );
			}
			else if( GameCanvas.leftPressed )
			{
				if( direction == 1 )
				{
					velX = 0;
					start( 7, 1, 1, -1, 1 );
					break;
				}
				velX = -374;
				addFlag( 1 );
				setAnimation( 1, 1 );
			}

			if( !GameCanvas.rightPressed && !GameCanvas.leftPressed )
			{
				velX = 0;
				addFlag( 1 );
				setAnimation( 0, 1 );
				state = 0;
			}

			if( GameCanvas.upPressed )
			{
				// Probes a point half a cell above the bottom edge, so the row tested is the one
				// the feet are standing in.
				final int feetY = y + height - EntityManager.cellWidth / 2;
				final int column = EntityManager.toColumn( x );
				final int row = EntityManager.toRow( feetY );

				// climb when standing at the bottom of a ladder column
				if( EntityManager.tileMap[ row ][ column ] == GameCanvas.ladderTiles[ GameCanvas.level / 5 ]
						&& EntityManager.tileMap[ row + 1 ][ column ] != GameCanvas.ladderTiles[ GameCanvas.level / 5 ]
						&& EntityManager.centerDistanceY( feetY ) < 213 && EntityManager.centerDistanceX( x ) < 1069 )
				{
					// Snap to the column centre and set floorY to the top of the row below. The
					// upward scan finds the first non-ladder row, so ceilingY becomes the top of
					// the highest ladder tile. The tile value comes from ladderTiles, one entry per
					// five levels.
					velX = 0;
					velY = 0;
					x = EntityManager.columnToX( column ) + EntityManager.cellWidth / 2;
					clearFlag( 516 );
					updateBounds();
					floorY = EntityManager.rowToY( row + 1 );

					int topRow = row;
					while( EntityManager.tileMap[ topRow ][ column ] == GameCanvas.ladderTiles[ GameCanvas.level / 5 ] )
					{
						topRow--;
					}

					ceilingY = EntityManager.rowToY( topRow + 1 );
					state = 4;
					setAnimation( 4, -1 );
				}
				else
				{
					// Weapon 3 sets highJumpTimer to 300, and while it runs jumps are stronger:
					// horizontal speed is 1000 * 100 / 187 = 534 instead of 600 * 100 / 187 = 320.
					if( highJumpTimer > 0 )
					{
						velY = -721;
						velX = (short)( direction * 1000 * 100 / 187 );
					}
					else
					{
						velY = -481;
						velX = (short)( direction * 600 * 100 / 187 );
					}
					state = 3;
					setAnimation( 3, 1 );
					// Clearing the flag means a held key does not trigger another jump on landing.
					GameCanvas.upPressed = false;
				}
			}

			// Crouching uses the same resize as the hard landing. State 6 undoes it when the key
			// is released.
			if( GameCanvas.downPressed )
			{
				y = y + height - 935;
				height = 935;
				state = 6;
				addFlag( 1 );
				setAnimation( 9, 1 );
			}
			break;
		}
		case 2:
		{
			if( isOpen( 3 ) )
			{
				velX = 0;
			}

			// At tick 1 the sword's hit box is created. Over ticks 2 to 4 its centre moves forward
			// to 427, 962 and then 1497 units ahead of x.
			if( tick == 1 )
			{
				removeFlag( 1 );
				setAnimation( 2, 1 );
				hitBox = EntityManager.spawnLogic( this, 34 );
				hitBox.setExtents( 320, 1283 );
				hitBox.setCenter( x, y - 855 );
				break;
			}

			// Once the box no longer has this hero as its handler, the swing stops touching it.
			if( hitBox != null && hitBox.handler == this )
			{
				switch( tick )
				{
				case 2:
					hitBox.setCenter( x + direction * 800 * 100 / 187, y - 855 );
					break;
				case 3:
					hitBox.setCenter( x + direction * 1800 * 100 / 187, y - 855 );
					break;
				case 4:
					hitBox.setCenter( x + direction * 2800 * 100 / 187, y - 855 );
					break;
				default:
					break;
				}

				int hitIndex;
				// When the box meets another type 34 object, one roll decides both outcomes.
				// Against types other than 2, 3 and 4, the other object is destroyed on rolls
				// below 86 and this box on rolls below 4. Against types 2, 3 and 4 the thresholds
				// are 75 and 20.
				if( ( hitIndex = hitBox.indexOfType( (byte) 34 ) ) >= 0 )
				{
					final int roll = GameCanvas.randomInt( 100 );
					byte hitType;
					if( ( hitType = hitBox.collided[ hitIndex ].type ) != 2 && hitType != 3 && hitType != 4 )
					{
						if( roll < 86 )
						{
							EntityManager.destroyLogic( hitBox.collided[ hitIndex ] );
						}
						if( roll < 4 )
						{
							EntityManager.destroyLogic( hitBox );
						}
					}
					else
					{
						if( roll < 75 )
						{
							EntityManager.destroyLogic( hitBox.collided[ hitIndex ] );
						}
						if( roll < 20 )
						{
							EntityManager.destroyLogic( hitBox );
						}
					}

					// Removed from the list so that the loop below does not treat it as a hit.
					hitBox.removeAt( hitIndex );

					if( roll < 0 )
					{
						GameCanvas.addEffect( 0, x, y, 0 );
					}
				}

				// Every enemy type, object of type 39, or deflected type 35 in the list counts as
				// a hit. After the loop the box is destroyed, so one frame's contacts all land but
				// the swing ends there.
				int hit = 0;
				for( int j = 0; j != hitBox.collidedCount; j++ )
				{
					final GameObject other = hitBox.collided[ j ];
					switch( other.type )
					{
					case 2:
					case 3:
					case 4:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					{
						final Enemy enemy = (Enemy) hitBox.collided[ j ];
						// While swordBoostTimer runs (set to 160 by weapon 5), damage rises from 34
						// to 101, or to 51 for types 2, 3 and 4.
						if( swordBoostTimer > 0 )
						{
							if( enemy.type != 2 && enemy.type != 3 && enemy.type != 4 )
							{
								enemy.takeDamage( 101 );
								break;
							}
							enemy.takeDamage( 51 );
							break;
						}
						enemy.takeDamage( 34 );
						break;
					}
					case 35:
						// deflect the projectile in a slightly random direction
						if( tick == 4 && GameCanvas.randomInt( 100 ) < 100 || tick == 5 && GameCanvas.randomInt( 100 ) < 57 )
						{
							// The speed is read before the velocities are overwritten, then raised
							// by 10/7 (70 becomes 100). Each axis is reversed and jittered by
							// randomInt(|v| + 160) minus half that span. For velX 200 the jitter
							// is randomInt(360) - 180.
							final int speed = other.speed() * 10 / 7;
							other.velX = (short)( -other.velX + ( GameCanvas.randomInt( EntityManager.abs( other.velX ) + 160 ) - ( EntityManager.abs( other.velX / 2 ) + 80 ) ) );
							other.velY = (short)( -other.velY + ( GameCanvas.randomInt( EntityManager.abs( other.velY ) + 160 ) - ( EntityManager.abs( other.velY / 2 ) + 80 ) ) );
							other.setSpeed( speed );
							( (Effect) other ).side = 1;
							break;
						}
						// Projectiles that are not deflected do not count as hits, so the box
						// survives them.
						continue;
					case 39:
						EntityManager.removeLogic( other );
						break;
					default:
						continue;
					}
					hit = 1;
				}

				if( hit == 1 )
				{
					EntityManager.destroyLogic( hitBox );
				}
			}

			// When the swing animation reports flag 131072, the box is removed and the hero
			// returns to state 0.
			if( hasAnimFlag( 131072 ) )
			{
				EntityManager.destroyLogic( hitBox );
				state = 0;
				addFlag( 1 );
				setAnimation( 0, 1 );
			}
			break;
		}
		case 3:
		{
			// In the air, holding the facing direction enforces a minimum forward speed of 106 but
			// never slows a faster jump.
			if( direction == 1 && GameCanvas.rightPressed && velX < 106 )
			{
				velX = 106;
			}
			if( direction == -1 && GameCanvas.leftPressed && velX > -106 )
			{
				velX = -106;
			}
			if( isOpen( 3 ) )
			{
				state = 0;
				setAnimation( 0, 1 );
				velX = 0;
			}
			if( GameCanvas.firePressed )
			{
				removeFlag( 1 );
				setAnimation( 2, 1 );
				state = 2;
				tick = 0;
				GameCanvas.firePressed = false;
			}
			break;
		}
		case 4:
		{
			velX = 0;
			if( GameCanvas.downPressed )
			{
				velY = 213;
				// heroSheet.direction moves the shared ladder animation forward, backward or not at
				// all, so climb frames play only while moving.
				heroSheet.direction = 1;
			}
			else if( GameCanvas.upPressed )
			{
				velY = -213;
				heroSheet.direction = -1;
			}
			else
			{
				velY = 0;
				heroSheet.direction = 0;
			}

			// Leaving past the top calls start with animation 6, lifts the hero by twice its
			// height and asks tryFreePosition for a clear spot.
			if( y - height < ceilingY )
			{
				setFlag( 516 );
				start( 6, 0, 0, direction, 1 );
				y -= height * 2;
				GameCanvas.upPressed = false;
				velY = 0;
				EntityManager.tryFreePosition( this );
			}

			if( y + height > floorY )
			{
				// Places the bottom edge one unit above floorY so that the floor test does not
				// fire again on the next frame.
				y = floorY - ( height + 1 );
				setFlag( 516 );
				state = 0;
				setAnimation( 0, 1 );
				GameCanvas.downPressed = false;
				EntityManager.tryFreePosition( this );
			}
			break;
		}
		case 5:
		{
			if( isOpen( 3 ) )
			{
				velX = 0;
			}

			// The projectile leaves at tick 3: 1122 units ahead for attack types 36 to 38, and
			// 1069 ahead at body height for type 40.
			if( tick == 3 )
			{
				switch( attackType )
				{
				case 36:
				case 37:
				case 38:
					Effect.spawn( x + direction * 2100 * 100 / 187, y - 802, direction, 0, 374, (short) 160, (short) 160, false, this.type, ( byte ) attackType );
					break;
				case 40:
					Effect.spawn( x + direction * 2000 * 100 / 187, y, direction, 0, 267, (short) 1604, (short) 1069, false, this.type, ( byte ) attackType );
					break;
				default:
					break;
				}
			}

			if( hasAnimFlag( 131072 ) )
			{
				addFlag( 1 );
				setAnimation( 0, 1 );
				state = 0;
			}
			break;
		}
		case 6:
		{
			velX = 0;
			velY = 0;
			if( !GameCanvas.downPressed )
			{
				// Standing up restores the height of 1604 only if tryMoveTo accepts the taller
				// box. Otherwise y and the crouch height are put back.
				final int oldY = y;
				y = y + height - 1604;
				height = 1604;
				// stay crouched when there is no room to stand up
				if( !EntityManager.tryMoveTo( this, 1, x, y ) )
				{
					y = oldY;
					height = 935;
					break;
				}
				state = 0;
				setAnimation( 0, 1 );
			}
			break;
		}
		case 7:
		{
			velX = 0;
			if( !hasFlag( 4 ) )
			{
				setFlag( 516 );
				EntityManager.tryFreePosition( this );
			}
			// When the death animation finishes, the game state is set to 8 with next state 2. The
			// return also skips the hitPause handling.
			if( hasAnimFlag( 131072 ) )
			{
				GameCanvas.gameState = 8;
				GameCanvas.nextState = 2;
				return;
			}
			break;
		}
		default:
			break;
		}

		if( hitPause > 0 )
		{
			velX = oldx;
			velY = oldy;

		}
		hitPause--;
	}

	public final void animate()
	{
		// While flashing, odd ticks draw nothing, except in the death state, so the sprite blinks.
		if( flashTimer > 0 )
		{
			if( state != 7 && ( tick % 2 != 0 ) )
			{
				return;
			}
		}

		// The BOTTOM anchor is placed at y + height, so the sprite's feet line up with the bottom
		// of the collision box.
		sheet.draw( x / 100 - GameCanvas.cameraX / 100, y / 100 - GameCanvas.cameraY / 100 + height / 100, animIndex, direction, frame, Graphics.HCENTER | Graphics.BOTTOM );
	}

	public final void onCollide( Entity en, GameObject target )
	{
		switch( state )
		{
		case 0:
		case 1:
		{
			switch( target.type )
			{
			case 43:
			{

				// Descending from above needs the down key and a horizontal distance under 213
				// from the collided object's x. The hero is snapped to that column, ceilingY is
				// set to the object's row, and y is placed at ceilingY + height + 100. That leaves
				// y - height at ceilingY + 100, so the ladder's top-exit test does not fire at
				// once.
				if( GameCanvas.downPressed && EntityManager.absDiff( x, otherXs[ collidedCount ] ) < 213 )
				{
					final int m = EntityManager.toColumn( otherXs[ collidedCount ] );
					final int n = EntityManager.toRow( otherYs[ collidedCount ] );
					x = EntityManager.columnToX( m ) + EntityManager.cellWidth / 2;
					velX = 0;
					velY = 0;
					ceilingY = EntityManager.rowToY( n );
					y = ceilingY + height + 100;

					// Scans downward through ladder tiles, so floorY becomes the top of the first
					// row below the ladder.
					int maxY = n;
					while( EntityManager.tileMap[ maxY ][ m ] == GameCanvas.ladderTiles[ GameCanvas.level / 5 ] )
					{
						maxY++;
					}

					floorY = EntityManager.rowToY( maxY );
					updateBounds();
					clearFlag( 516 );
					start( 5, 4, 4, direction, 1 );

				}

				break;
			}

			case 17:
			{
				if( GameCanvas.firePressed )
				{
					final AnimatedActor nearest = (Enemy)EntityManager.findNearest( target.centerX(), target.centerY(), 6 );

					// This needs the object returned by findNearest to be in state 0 and at least
					// one charge in counters[1]. The charge is spent and that object moves to
					// state 1.
					if( nearest.state == 0 && counters[ 1 ] > 0 )
					{
						GameCanvas.firePressed = false;
						start( 8, 1, 1, direction, 1 );
						velX = 0;
						velY = 0;
						counters[ 1 ]--;
						nearest.tick = 0;
						nearest.state = 1;
						EntityManager.removeMovingLogic( target );

					}

				}
				break;
			}

			}

			break;
		}
		}

	}

	public static void drawWeaponHud()
	{
		// The three weapon boxes sit at x = 39, 57 and 75 for i = -1, 0 and 1. Icons are centred 7
		// pixels in from each box's left edge, and the middle box, the selected weapon, gets a
		// green frame.
		GameCanvas.currentGraphics.drawImage( GameCanvas.menuImages[ 4 ], 64, 80, Graphics.HCENTER | Graphics.BOTTOM );
		GameCanvas.currentGraphics.drawImage( GameCanvas.menuImages[ 1 ], 64, 80, Graphics.HCENTER | Graphics.TOP );

		for( int i = -1; i < 2; i++ )
		{

			GameCanvas.currentGraphics.setColor( 0 );
			GameCanvas.currentGraphics.fillRect( 57 + i * 18, 73, 14, 14 );

			if( weaponSlots[ i + 1 ] != -1 )
			{
					switch( weaponSlots[ i + 1 ] )
					{
					case 0:
					{
						GameCanvas.currentGraphics.drawImage( GameItem.images[ 17 ], 64 + i * 18, 80, Graphics.HCENTER | Graphics.VCENTER );
					}
						;
						break;
					case 1:
					{
						GameCanvas.currentGraphics.drawImage( GameItem.images[ 2 ], 64 + i * 18, 80, Graphics.HCENTER | Graphics.VCENTER );
					}
						;
						break;
					case 2:
					{
						GameCanvas.currentGraphics.drawImage( GameItem.images[ 16 ], 64 + i * 18, 80, Graphics.HCENTER | Graphics.VCENTER );
					}
						;
						break;
					case 3:
					{
						GameCanvas.currentGraphics.drawImage( GameItem.images[ 25 ], 64 + i * 18, 80, Graphics.HCENTER | Graphics.VCENTER );
					}
						;
						break;
					case 4:
					{
						GameCanvas.currentGraphics.drawImage( GameItem.images[ 23 ], 64 + i * 18, 80, Graphics.HCENTER | Graphics.VCENTER );
					}
						;
						break;
					case 5:
					{
						GameCanvas.currentGraphics.drawImage( GameItem.images[ 26 ], 64 + i * 18, 80, Graphics.HCENTER | Graphics.VCENTER );
					}
						;
						break;
					case 6:
					{
						GameCanvas.currentGraphics.drawImage( GameItem.images[ 27 ], 64 + i * 18, 80, Graphics.HCENTER | Graphics.VCENTER );
					}
						;
						break;
					case 7:
					{
						GameCanvas.currentGraphics.drawImage( GameItem.images[ 22 ], 64 + i * 18, 80, Graphics.HCENTER | Graphics.VCENTER );
					}
						;
						break;
					case 8:
					{
						GameCanvas.currentGraphics.drawImage( GameItem.images[ 3 ], 64 + i * 18, 80, Graphics.HCENTER | Graphics.VCENTER );
					}
					}
				// The ammo count is right- and bottom-aligned at (70 + i * 18, 89), the lower
				// right of its box.
				TextRenderer.drawString( "" + ammo[ weaponSlots[ i + 1 ] ], 64 + 6 + i * 18, 80 - 8 + 17, Graphics.RIGHT | Graphics.BOTTOM );
			}

			if( i == 0 )
			{
				GameCanvas.currentGraphics.setColor( 0, 255, 0 );
			}
			else
			{
				GameCanvas.currentGraphics.setColor( 0xffffff );
			}

			GameCanvas.currentGraphics.drawRect( 64 + i * 18 - 6 - 1, 80 - 7, 14, 14 );
		}
		// The selected weapon's name is drawn under the middle box.
		if( weaponSlots[ 1 ] != -1 )
			TextRenderer.drawString( MenuText.diskNames[ weaponSlots[ 1 ] ], 64, 97, Graphics.HCENTER );

	}

	/**
	 * If the selected weapon is empty, the search goes downward first, then upward. The slots are
	 * then filled with the nearest non-empty weapon on each side. If every weapon is empty, the
	 * middle slot stays -1 and the selection does not change. Example: ammo 0, 1, 0 for ids 0 to 2
	 * with a pool of 3, and weapon 0 selected, gives selection 1 and slots -1, 1, 3.
	 */
	public static void refreshWeaponSlots()
	{
		updateAmmo();

		for( int i = 0; i < weaponSlots.length; i++ )
		{
			weaponSlots[ i ] = -1;
		}

		if( ammo[ selectedWeapon ] == 0 )
		{

			for( int i = selectedWeapon - 1; i >= 0; i-- )
			{

				if( ammo[ i ] != 0 )
				{
					weaponSlots[ 1 ] = i;
					selectedWeapon = i;
					break;
				}
			}

			if( weaponSlots[ 1 ] == -1 )
			{

				for( int i = selectedWeapon + 1; i < ammo.length; i++ )
				{
					if( ammo[ i ] != 0 )
					{
						weaponSlots[ 1 ] = i;
						selectedWeapon = i;
						break;
					}
				}
			}

		}
		else
		{
			weaponSlots[ 1 ] = selectedWeapon;
		}

		for( int i = selectedWeapon - 1; i >= 0; i-- )
		{

			if( ammo[ i ] != 0 )
			{
				weaponSlots[ 0 ] = i;
				break;
			}
		}

		for( int i = selectedWeapon + 1; i < ammo.length; i++ )
		{
			if( ammo[ i ] != 0 )
			{
				weaponSlots[ 2 ] = i;
				break;
			}
		}

	}

	private static void updateAmmo()
	{
		// Weapons 3 to 8 have no stock of their own. Their counts are recomputed every frame from
		// the shared pool counters[2], divided by each weapon's cost. With a pool of 9, weapons
		// 3 to 5 show 3, weapons 6 and 7 show 1, and weapon 8 shows 0.
		ammo[ 3 ] = counters[ 2 ] / 3;
		ammo[ 5 ] = counters[ 2 ] / 3;
		ammo[ 4 ] = counters[ 2 ] / 3;
		ammo[ 6 ] = counters[ 2 ] / 6;
		ammo[ 7 ] = counters[ 2 ] / 6;
		ammo[ 8 ] = counters[ 2 ] / 10;
	}

	/**
	 * Spawns 13 pairs of effects around the hero. Each pair is an effect of kind 2 plus one of
	 * kind 4, 6, 7 or 8 at the same offset, and the last argument rises by 2 from 0 to 24 from
	 * pair to pair.
	 */
	private void addMagicEffects()
	{
		GameCanvas.addEffect( 2,x-1978, y +588, 0);
		GameCanvas.addEffect(4,x-1978, y +588, 0);

		GameCanvas.addEffect(2,x-1871, y -588, 2);
		GameCanvas.addEffect(6,x-1871, y -588, 2);


		GameCanvas.addEffect(2,x-1016, y -1550, 4);
		GameCanvas.addEffect(4,x-1016, y -1550, 4);

		GameCanvas.addEffect(2,x, y -1604, 6);
		GameCanvas.addEffect(7,x, y -1604, 6);


		GameCanvas.addEffect(2,x+748, y -802, 8);

		GameCanvas.addEffect(8,x+748, y -802, 8);


		GameCanvas.addEffect(2,x+802, y, 10);
		GameCanvas.addEffect(6,x+802, y, 10);



		GameCanvas.addEffect(2,  x+481, y+802, 12);
		GameCanvas.addEffect(7,  x+481, y+802,12);



		GameCanvas.addEffect(2,x-160, y+1122, 14);
		GameCanvas.addEffect(4,x-160, y+1122, 14);


		GameCanvas.addEffect(2,x-748, y+748, 16);
		GameCanvas.addEffect(8,x-748, y+748, 16);


		GameCanvas.addEffect(2,x-909, y-106, 18);
		GameCanvas.addEffect(6,x-909, y-106, 18);


		GameCanvas.addEffect(2,x-534, y-374, 20);
		GameCanvas.addEffect(7,x-534, y-374, 20);


		GameCanvas.addEffect(2,x-106, y-427, 22);
		GameCanvas.addEffect(6,x-106, y-427, 22);


		GameCanvas.addEffect(2,x+106, y-160, 24);
		GameCanvas.addEffect(8,x+106, y-160, 24);
	}


}
