/*
 * Runs every kind of enemy and boss in the game, each picked by an integer type code. The
 * constructor sets size, health, sprite sheet and spawn position for that code. updateState then
 * runs a per-tick state machine for each code and calls chooseAction to set velocity and get back
 * an action code that starts melee boxes, projectiles, summons or teleports. Static fields are
 * scratch values that updateState writes before chooseAction reads them, and the attack timers are
 * also static. When GameCore's freezeTimer is not negative, only types 2, 3, 4, 6 and 7 keep
 * acting.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends AnimatedActor
{
	/**
	 * The code given to the constructor; updateState switches on it, while onCollide and
	 * takeDamage switch on the inherited byte field type, which the constructor sets from the same
	 * code.
	 */
	public int enemyType;
	/**
	 * Static, so every enemy whose branch increments them advances the same counters; types 2, 3,
	 * 4 and 5 add to attackTimer each tick, and types 4 and 5 also add to shotTimer.
	 */
	public static int attackTimer,shotTimer;
	/**
	 * Bounds checked by respawnAhead before it moves an enemy ahead of the player; the type 3 and
	 * type 4 constructors reset leftLimit.
	 */
	public static int rightLimit=30481;
	public static int leftLimit=3208;
	/**
	 * The adjusted spawn point; hover mode 3 in chooseAction keeps y within rangeY of spawnY.
	 */
	private int spawnX, spawnY;
	/**
	 * Per-instance counter used only by type 12 to space out its summons.
	 */
	public int waitTimer;
	public int health;
	/**
	 * animations holds seven sheet slots picked by index in the constructor, and animationCounts
	 * has one entry for each slot.
	 */
	public static SpriteSheet[] animations=new SpriteSheet[7];
	public static final int[] animationCounts={2,3,3,1,9,8,2};
	/**
	 * Shared scratch values for chooseAction; a branch that leaves one unset uses whatever the
	 * last enemy to run wrote there.
	 */
	public static int distX,distY,relX,moveSpeed,rangeX,rangeY,fireRate,turnChance;
	/**
	 * Constructor. Each case sets size, health and sheet. Cases 6, 7 and 14 return early and keep
	 * their sizes as written; every other case breaks and has width and height scaled by 100/187
	 * at the end.
	 */
	public Enemy(int X,int Y,int TYPE)
	{
		setFlag(4096);
		type=(byte)TYPE;
		try
		{
			enemyType=TYPE;
			x=X;
			y=Y;
			spawnX=X;
			spawnY=Y;
			stamina=0;
			// Starting facing is a coin flip between 1 and -1.
			direction=GameCanvas.randomInt(2)==0?1:-1;
			switch(TYPE)
			{
				case 2:
					// Any value other than 5 sends the first type 2 update into the distance-based
					// choice (chooseAction(13)) rather than the close melee phase.
					savedState=13;
					width=1000;
					height=3000;
					// Raises the anchor by the body height minus one tile height in world units,
					// and the next lines shift x by half a tile, so the enemy stands centred on
					// its tile. spawnY and spawnX get the same shift.
					y-=height-GameCanvas.mapTileHeight*100;
					spawnY-=height-GameCanvas.mapTileHeight*100;
					x+=GameCanvas.mapTileWidth*100/2;
					spawnX+=GameCanvas.mapTileWidth*100/2;
					range=300;
					tick=40;
					health=400;
					sheet=animations[4];
					setAnimation(0,1);
					addFlag(1);
					// The boss health bar reads from these; the last boss built is the one
					// registered.
					GameCanvas.boss=this;
					GameCanvas.maxHealth=health;
				break;
				case 3:
					// leftLimit is static, so this changes the left bound that respawnAhead uses
					// for every enemy, not just this one.
					leftLimit=6951;
					width=1000;
					height=3000;
					y-=height-GameCanvas.mapTileHeight*100;
					spawnY-=height-GameCanvas.mapTileHeight*100;
					x+=GameCanvas.mapTileWidth*100/2;
					spawnX+=GameCanvas.mapTileWidth*100/2;
					range=100;
					tick=40;
					health=450;
					sheet=animations[4];
					setAnimation(0,1);
					addFlag(1);
					GameCanvas.boss=this;
					GameCanvas.maxHealth=health;
				break;
				case 4:
					leftLimit=3208;
					width=1000;
					height=3000;
					y-=height-GameCanvas.mapTileHeight*100;
					spawnY-=height-GameCanvas.mapTileHeight*100;
					x+=GameCanvas.mapTileWidth*100/2;
					spawnX+=GameCanvas.mapTileWidth*100/2;
					range=100;
					tick=0;
					health=600;
					sheet=animations[4];
					setAnimation(0,1);
					addFlag(1);
					GameCanvas.boss=this;
					GameCanvas.maxHealth=health;
				break;
				case 5:
					width=1000;
					height=2000;
					range=100;
					tick=0;
					health=100;
					sheet=animations[4];
				break;
				case 6:
					//flags
					setFlag(16384);
					range=1000;
					type=6;
					//objprops
					width=160;
					height=4010;
					y-=height-GameCanvas.mapTileHeight*100;
					spawnY-=height-GameCanvas.mapTileHeight*100;
					x+=GameCanvas.mapTileWidth*100/2;
					spawnX+=GameCanvas.mapTileWidth*100/2;
					//animation
					setAnimation(0,1);
					addFlag(1);
					sheet=animations[6];
				// Returning here skips the 100/187 scaling, so the gate keeps its raw 160 by 4010
				// size.
				return;
				case 7:
					setFlag(16384);
					setFlag(4096);
					//objprops
					width=(short)(EntityManager.cellWidth/2-100);
					height=320;
					x=X+EntityManager.cellWidth/2;
					y=Y+height+200;
					//physics
					range=1000;
					tick=40;
					health=0;
					//animation
					sheet=animations[5];
					setAnimation(0,1);
					addFlag(1);
				return;
				case 8:
					width=1000;
					height=3000;
					y-=height-GameCanvas.mapTileHeight*100;
					spawnY-=height-GameCanvas.mapTileHeight*100;
					x+=GameCanvas.mapTileWidth*100/2;
					spawnX+=GameCanvas.mapTileWidth*100/2;
					range=100;
					health=100;
					sheet=animations[0];
					setAnimation(0,1);
					addFlag(1);
					state=1;
				break;
				case 9:
					width=1000;
					height=3000;
					y-=height-GameCanvas.mapTileHeight*100;
					spawnY-=height-GameCanvas.mapTileHeight*100;
					x+=GameCanvas.mapTileWidth*100/2;
					spawnX+=GameCanvas.mapTileWidth*100/2;
					health=80;
					sheet=animations[1];
					setAnimation(0,1);
					addFlag(1);
					state=1;
				break;
				case 10:
					width=1000;
					height=3000;
					y-=height-GameCanvas.mapTileHeight*100;
					spawnY-=height-GameCanvas.mapTileHeight*100;
					x+=GameCanvas.mapTileWidth*100/2;
					spawnX+=GameCanvas.mapTileWidth*100/2;
					health=120;
					sheet=animations[2];
					setAnimation(0,1);
					addFlag(1);
					state=1;
				break;
				case 11:
					clearFlag(4);
					width=1000;
					height=1000;
					y-=height-GameCanvas.mapTileHeight*100;
					spawnY-=height-GameCanvas.mapTileHeight*100;
					x+=GameCanvas.mapTileWidth*100/2;
					spawnX+=GameCanvas.mapTileWidth*100/2;
					type=11;
					range=100;
					health=60;
					sheet=animations[5];
					setAnimation(3,1);
					addFlag(1);
				break;
				case 12:
					clearFlag(4);
					width=1000;
					height=1000;
					y-=height-GameCanvas.mapTileHeight*100;
					spawnY-=height-GameCanvas.mapTileHeight*100;
					x+=GameCanvas.mapTileWidth*100/2;
					spawnX+=GameCanvas.mapTileWidth*100/2;
					range=100;
					tick=100;
					health=110;
					sheet=animations[5];
					setAnimation(5,1);
					addFlag(1);
				break;
				case 13:
					width=3000;
					height=3000;
					y-=height-GameCanvas.mapTileHeight*100;
					spawnY-=height-GameCanvas.mapTileHeight*100;
					x+=GameCanvas.mapTileWidth*100/2;
					spawnX+=GameCanvas.mapTileWidth*100/2;
					range=100;
					tick=40;
					health=100;
					sheet=animations[3];
					setAnimation(0,1);
					addFlag(1);
				break;
				case 14:
					//flags
					setFlag(16384);
					//stats
					health=60;
					//objprops
					width=534;
					height=748;
					//physics
					range=1000;
					tick=40;
					x=X+EntityManager.cellWidth/2;
					y=Y+EntityManager.cellHeight-height;
					//align to grid
					int offsetY=y%(GameCanvas.mapTileHeight*100)>=GameCanvas.mapTileHeight*100/2?GameCanvas.mapTileHeight*100:0;
					y=y/(GameCanvas.mapTileHeight*100)*(GameCanvas.mapTileHeight*100)+offsetY+height+100;
					//animation
					state=0;
					sheet=animations[5];
					setAnimation(7,1);
					addFlag(1);
				return;
			}
			// Scales by 100/187 with truncation; width 1000 gives 534 and height 3000 gives 1604,
			// which are sizes that turn up as distances elsewhere.
			width=(short)(width*100/187);
			height=(short)(height*100/187);
		}
		catch(Exception e)
		{
			System.out.println("Error create enemy: "+e);
		}
	}
	//primary AI
	public final void updateState()
	{
		// The AI runs when no freeze is active or the enemy is a boss (2, 3, 4) or type 6 or 7;
		// all other enemies fall to the frozen branch at the end.
		if(GameCore.instance.freezeTimer<0||
			type==6||
			type==7||
			type==2||
			type==3||
			type==4)
		{
			dispatchCollisions();
			int tempDistX=EntityManager.absDiff(GameCore.instance.x,x);
			int tempDistY=EntityManager.absDiff(GameCore.instance.y,y);
			distX=tempDistX;
			distY=tempDistY;
			// The horizontal gap minus the player's width; chooseAction(5) compares it with width
			// plus rangeX to decide melee reach.
			relX=distX-GameCore.instance.width;
			// chooseAction stores its argument in savedState. So a later check such as
			// savedState==5 means the last action chosen was 5.
			switch(enemyType)
			{
				case 2:
					// Type 2 boss switches between two phases on attackTimer: the ranged phase
					// (chooseAction(13)) hands over to close melee (savedState 5) after 100 ticks,
					// and melee goes back after 80.
					attackTimer++;
					switch(state)
					{
						case 0:
						case 1:
						{
							faceVelocity();
							if(savedState==5)
							{
								moveSpeed=212;
								rangeX=802;
								fireRate=400;
								// Return 1 (fire roll) starts a shot; return 2 (in reach) starts
								// melee with a roll under 60 of randomInt(100); return 3 (blocked)
								// and 0 do nothing more this tick.
								switch(chooseAction(5))
								{
									case 1:
										state=3;
										tick=0;
										setAnimation(2,1);
										removeFlag(1);
									break;
									case 2: //pause
										if(GameCanvas.randomInt(100)<60)
										{
											state=2;
											tick=0;
										}
									break;
								}
								if(attackTimer>80)
								{
									attackTimer=0;
									savedState=13;
								}
								break;
							}
							moveSpeed=212;
							// Returns 4 when the player is very close, which jumps away; 3 starts
							// the dash; 2 jumps toward the player; 1 shoots. When far away,
							// chooseAction(13) walks toward the player through mode 10, which
							// leaves savedState at 10.
							switch(chooseAction(13))
							{
								case 1:
									state=3;
									tick=0;
									setAnimation(2,1);
									removeFlag(1);
								break;
								case 2:
									state=5;
									setAnimation(0,1);
									addFlag(1);
									tick=0;
									faceTowardPlayer();
									velY=-641;
									if(direction>0)
										velX=427;
									else
										velX=-427;
								break;
								case 3:
									state=6;
									tick=0;
									faceTowardPlayer();
									velY=-588;
									if(direction>0)
										velX=374;
									else
										velX=-374;
									setAnimation(3,1);
									addFlag(1);
								break;
								case 4:
									state=5;
									setAnimation(0,1);
									addFlag(1);
									tick=0;
									faceAwayFromPlayer();
									velY=-641;
									if(direction>0)
										velX=427;
									else
										velX=-427;
								break;
							}
							// Also reached in the ranged phase when no case matched, so after 100
							// ticks the next update enters the melee branch above.
							if(attackTimer>100)
							{
								attackTimer=0;
								savedState=5;
							}
						}
						break;
						case 2:
						{
							velX=0;
							// The melee box is created on the tick when tick reads 1, centred on
							// the enemy, and the rest of that tick is skipped.
							if(tick==1)
							{
								removeFlag(1);
								setAnimation(1,1);
								// The hit box is a type 34 logic object owned by this enemy. Checking
								// hitBox.handler==this later guards against acting on a box that
								// was released and reused by someone else.
								hitBox=EntityManager.spawnLogic(this,34);
								hitBox.setExtents(427,1069);
								hitBox.setCenter(x,y-855);
								break;
							}
							if(hitBox!=null&&hitBox.handler==this)
							{
								switch(tick)
								{
									case 2:
										// Ticks 2 to 5 slide the box forward;
										// direction*600*100/187 is 320 (or -320 facing left), then
										// 641, 962 and 1283 for the later steps.
										hitBox.setCenter(x+direction*600*100/187,y-855);
									break;
									case 3:
										hitBox.setCenter(x+direction*1200*100/187,y-855);
									break;
									case 4:
										hitBox.setCenter(x+direction*1800*100/187,y-855);
									break;
									case 5:
										hitBox.setCenter(x+direction*2400*100/187,y-855);
									break;
								}
								// Any player contact deals 20 damage and destroys the box, so the
								// handler check above stops later ticks from hitting again with
								// that box.
								for(int i=0;i!=hitBox.collidedCount;i++)
									if(hitBox.collided[i].type==1)
									{
										GameCore.instance.takeDamage(20);
										EntityManager.destroyLogic(hitBox);
									}
							}
							//done
							if(hasAnimFlag(131072))
							{
								EntityManager.destroyLogic(hitBox);
								state=1;
								addFlag(1);
								setAnimation(0,1);
							}
						}
						break;
						case 3:
						{
							velX=0;
							if(tick==1)
							{
								// The shot starts 802 units ahead (1500*100/187) and 1069 up, and
								// takes the vector from this enemy to the player.
								Effect.spawn(
									x+direction*1500*100/187,
									y-1069,
									GameCore.instance.x-x,GameCore.instance.y-y,
									267,
									(short)106,(short)106,
									false,
									type,(byte)35
								);
							}
							//done
							if(hasAnimFlag(131072))
							{
								state=0;
								addFlag(1);
								setAnimation(0,1);
							}
						}
						break;
						case 5:
						{
							faceVelocity();
							// While the jump is moving left and isOpen(1) holds, it is turned into
							// a rightward hop at 534; the else branch mirrors this for side 2.
							// isOpen(3) ends the jump.
							if(velX<0)
							{
								if(isOpen(1))
								{
									velX=534;
									velY=-641;
								}
							}
							else
							if(isOpen(2))
							{
								velX=-534;
								velY=-641;
							}
							if(isOpen(3))
							{
								state=0;
								velX=0;
								setAnimation(0,1);
								addFlag(1);
							}
						}
						break;
						case 6:
						{
							faceVelocity();
							// The dash box is created once, 1069 ahead (2000*100/187), only if
							// this enemy does not already own one.
							if(tick==1&&(hitBox==null||hitBox.handler!=this))
							{
								hitBox=EntityManager.spawnLogic(this,34);
								hitBox.setExtents(641,1069);
								hitBox.setCenter(
									x+direction*2000*100/187,
									y+427
								);
								break;
							}
							if(hitBox!=null&&hitBox.handler==this)
							{
								// On later ticks the box rides 1604 ahead (3000*100/187).
								hitBox.setCenter(
									x+direction*3000*100/187,
									y+427
								);
								for(int i=0;i!=hitBox.collidedCount;i++)
									if(hitBox.collided[i].type==1)
									{
										EntityManager.destroyLogic(hitBox);
										// On a hit the player freezes for 10 ticks, is thrown at
										// 1.5 times the boss's speed and the boss slows to a
										// third; for example velX 600 gives the player 900 and
										// leaves the boss at 200.
										GameCore.instance.hitPause=10;
										GameCore.instance.velX=(short)(velX*3/2);
										velX/=3;
										GameCore.instance.velY=-267;
										GameCore.instance.takeDamage(25);
									}
							}
							//done
							if(isOpen(3))
							{
								EntityManager.destroyLogic(hitBox);
								state=0;
								velX=0;
								setAnimation(0,1);
								addFlag(1);
							}
						}
						break;
					}
				break;
				case 3:
					// Type 3 boss chooses between walking in, backing off and shooting by
					// horizontal distance, with a timed summon.
					attackTimer++;
					switch(state)
					{
						case 0:
						case 1:
						{
							if(velX==0)
								changeAnimation(6,1,true);
							else
								changeAnimation(0,1,true);
							// This does not break, so the distance checks below still run this
							// tick and can replace state 7 with state 3.
							if(GameCanvas.randomInt(1000)<20
								&&attackTimer>90)
							{
								state=7;
								tick=0;
								attackTimer=0;
								addFlag(1);
								setAnimation(4,1);
							}
							moveSpeed=318;
							// Thresholds 6951 and 3208 mirror the type 3 and type 4 leftLimit
							// values. Far away it walks in, close up it backs off, and in between
							// it stands and shoots.
							if(tempDistX>6951)
							{
								chooseAction(10);
								break;
							}
							if(tempDistX<3208)
							{
								// The chance to fire grows with tick: randomInt(800) must fall
								// below it.
								if(GameCanvas.randomInt(800)<tick)
								{
									faceTowardPlayer();
									state=3;
									removeFlag(1);
									setAnimation(2,1);
									tick=0;
									break;
								}
								moveSpeed=212;
								// Mode 11 returns 1 only when backing off is blocked; then a roll
								// under 100 of randomInt(1000) starts a summon. faceAwayFromPlayer
								// runs last either way, so the enemy ends this tick facing away.
								if(chooseAction(11)==1&&GameCanvas.randomInt(1000)<100)
								{
									state=7;
									tick=0;
									attackTimer=0;
									faceTowardPlayer();
									addFlag(1);
									setAnimation(4,1);
								}
								faceAwayFromPlayer();
								break;
							}
							// In the middle band it stands still and fires when randomInt(500)
							// falls below tick.
							fireRate=500;
							moveSpeed=424;
							if(chooseAction(6)==1)
							{
								faceTowardPlayer();
								state=3;
								removeFlag(1);
								setAnimation(2,1);
								tick=0;
							}
						}
						break;
						case 3:
						{
							velX=0;
							if(tick==1)
							{
								Effect.spawn(
									x+direction*1500*100/187,
									y-1069,
									GameCore.instance.x-x,GameCore.instance.y-y,
									267,
									(short)106,(short)106,
									false,
									type,(byte)35
								);
							}
							//done
							if(hasAnimFlag(131072))
							{
								state=0;
								addFlag(1);
								setAnimation(6,1);
							}
						}
						break;
						case 7: //transform and summon
						{
							// The enemy is held in place during the summon; at tick 25 it switches
							// to the second summon animation.
							velX=0;
							velY=0;
							if(tick==25)
							{
								removeFlag(1);
								setAnimation(7,1);
							}
							//done
							if(hasAnimFlag(131072))
							{
								// Summons only while fewer than 25 moving entities exist. Each
								// summon is placed 1604 to one side and 1069 up, with a type from
								// typeForIndex.
								if(EntityManager.movingCount<25)
								{
									Enemy summon;
									// A summon that tryFreePosition rejects is passed to
									// removeMoving; a placed one has its health halved, so a type
									// 9 gets 40.
									if(!EntityManager.tryFreePosition(summon=new Enemy(x+1604,y-1069,typeForIndex(GameCanvas.randomInt(5)))))
										EntityManager.removeMoving(summon);
									else
										summon.health/=2;
									if(!EntityManager.tryFreePosition(summon=new Enemy(x-1604,y-1069,typeForIndex(GameCanvas.randomInt(5)))))
										EntityManager.removeMoving(summon);
									else
										summon.health/=2;
								}
								// After summoning, the boss jumps ahead of the player if
								// respawnAhead's bounds allow.
								respawnAhead();
								//done
								attackTimer=0;
								state=0;
								addFlag(1);
								setAnimation(0,1);
							}
						}
						break;
					}
				break;
				case 4:
				{
					// Type 4 boss adds random jumps and a shotTimer-gated teleport (state 8) to
					// the type 3 pattern, plus an upward shot (state 9).
					attackTimer++;
					shotTimer++;

					switch (state)
					{
						case 0:
						case 1:
						{
							if (velX == 0)
								changeAnimation (6, 1, true);
							else
								changeAnimation (0, 1, true);
							
							// Melee phase: mode 5 returns 1 to shoot and 2 to start the melee
							// swing right away; after 100 ticks it goes back to the ranged phase.
							if (savedState == 5)
							{
								moveSpeed=318;
								rangeX = 802;
								switch (chooseAction(5))
								{
									case 1: //shoot 
										state = 3;
										setAnimation (2, 1);
										removeFlag(1);
										tick = 0;
									break;

									case 2:
										state = 2;
										setAnimation (1, 1);
										removeFlag(1);
										tick = 0;
									break;
								}

								if (attackTimer > 100)
								{
									attackTimer = 0;
									savedState = 13;
								}
								break;
							}
							
							moveSpeed=318;
							// A roll under 5 of randomInt(1000) starts a jump, away from or toward
							// the player at random.
							if(GameCanvas.randomInt(1000)<5)
							{
								if(GameCanvas.randomBoolean())
								{
									state=5;
									setAnimation(0,1);
									addFlag(1);
									tick=0;
									faceAwayFromPlayer();
									velY=-641;
									if(direction>0)
										velX=427;
									else
										velX=-427;
								}
								else
								{
									state=5;
									setAnimation(0,1);
									addFlag(1);
									tick=0;
									faceTowardPlayer ();
									velY=-641;
									if(direction>0)
										velX=427;
									else
										velX=-427;
								}
								break;
							}
							// Teleports only when the roll passes and more than 50 ticks have
							// passed since the last one.
							if(GameCanvas.randomInt(1000)<20
								&&shotTimer>50)
							{
								setAnimation(7,1);
								removeFlag(1);
								state=8;
								tick=0;
								shotTimer=0;
								break;
							}
							// Overrides the 318 set above, so the walk-in below moves at 212.
							moveSpeed=212;
							if(tempDistX>6951)
							{
								chooseAction(10);
								break;
							}
							if(tempDistX<3208)
							{
								// Neither roll breaks, so a tick can set state 9 and then replace
								// it with state 8.
								if(GameCanvas.randomInt(1300)<10)
								{
									setAnimation(4,1);
									removeFlag(1);
									state=9;
									tick=0;
								}
								if(chooseAction(11)==1&&GameCanvas.randomInt(1000)<100)
								{
									setAnimation(7,1);
									removeFlag(1);
									state=8;
									tick=0;
									attackTimer=0;
								}
								faceAwayFromPlayer();
								break;
							}
							fireRate=100;
							if(chooseAction(6)==1)
							{
								state=9;
								setAnimation(4,1);
								removeFlag(1);
								tick=0;
							}
							// This is reached only from the middle band, because the far and near
							// bands break first; the next update then uses the melee phase.
							if(attackTimer>100)
							{
								attackTimer=0;
								savedState=5;
							}
						}
						break;

						case 2:
						{
							velX=0;
							if(tick==1)
							{
								removeFlag(1);
								setAnimation(1,1);
								hitBox=EntityManager.spawnLogic(this,34);
								hitBox.setExtents(427,1069);
								hitBox.setCenter(x,y-855);
								break;
							}
							if(hitBox!=null&&hitBox.handler==this)
							{
								switch(tick)
								{
									case 2:
										hitBox.setCenter(x+direction*600*100/187,y-855);
									break;
									case 3:
										hitBox.setCenter(x+direction*1200*100/187,y-855);
									break;
									case 4:
										hitBox.setCenter(x+direction*1800*100/187,y-855);
									break;
									case 5:
										hitBox.setCenter(x+direction*2400*100/187,y-855);
									break;
								}
								for(int i=0;i!=hitBox.collidedCount;i++)
									if(hitBox.collided[i].type==1)
									{
										GameCore.instance.takeDamage(20);
										EntityManager.destroyLogic(hitBox);
									}
							}
							//done
							if(hasAnimFlag(131072))
							{
								EntityManager.destroyLogic(hitBox);
								state=1;
								addFlag(1);
								setAnimation(0,1);
							}
						}
						break;

						case 3:
						{
							velX=0;
							if(tick==1)
							{
								Effect.spawn(x+direction*1500*100/187,
											y-1069,
											GameCore.instance.x-x,
											GameCore.instance.y-y,
											267,
											(short)106,(short)106,
											false,
											type,(byte)35
								);
								
							}
							//done
							if(hasAnimFlag(131072))
							{
								state=0;
								addFlag(1);
								setAnimation(6,1);
							}
						}
						break;

						case 5:
							faceVelocity();
							if(velX<0)
							{
								if(isOpen(1))
								{
									velX=534;
									velY=-641;
								}
							}
							else
							if(isOpen(2))
							{
								velX=-534;
								velY=-641;
							}
							if(isOpen(3))
							{
								state=0;
								velX=0;
								setAnimation(0,1);
								addFlag(1);
							}
						break;
						
						case 8:
						{
							// The teleport finishes at the end of the animation, and shotTimer
							// restarts so the next teleport needs another 50 ticks.
							velX=0;
							velY=0;
							if(hasAnimFlag(131072))
							{
								setAnimation(6,1);
								addFlag(1);
								respawnAhead();
								shotTimer=0;
								state=0;
							}
						}
						break;

						//shoot
						case 9:
						{
							velX=0;
							// At tick 3 it launches a shot from 1604 above, with horizontal part
							// direction*267 and vertical part -1604.
							if(tick==3)
							{
								Effect.spawn(x,
											y-1604,
											direction*500*100/187,
											-1604,
											427,
											(short)106,(short)106,
											false, type,(byte)39
								);
							}
							//done
							if(hasAnimFlag(131072))
							{
								setAnimation(6,1);
								addFlag(1);
								state=1;
							}						
						}
						break;
					}
				}
				break;
				
				case 5:
				{
					attackTimer++;
					shotTimer++;

					switch (state)
					{
						// No branch here moves a type 5 enemy out of states 0 and 1, so it acts
						// only if its state is set to another value.
						case 0:
						case 1:
						break;
						case 2:
						{
							// The box spawns at tick 3, 2000 ahead without the 100/187 scaling,
							// and is destroyed at tick 10.
							velX=0;
							if(tick==3)
							{
								hitBox=EntityManager.spawnLogic(this,34);
								hitBox.setCenter(x+direction*2000,y);
								hitBox.setExtents(600,600);
							}
							if(tick==10)
							{
								EntityManager.destroyLogic(hitBox);
								state=1;
							}
							if(hitBox!=null&&hitBox.handler==this)
							{
								for(int i=0;i!=hitBox.collidedCount;i++)
									if(hitBox.collided[i].type==1)
									{
										// Takes one hit point off the player directly, then
										// destroys the box so that contact counts once.
										GameCore.instance.hitPoints--;
										EntityManager.destroyLogic(hitBox);
									}
							}
						}
						break;
						case 3:
						{
							velX=0;
							if(tick==3)
							{
								Effect.spawn(x+direction*1200,
											y,
											GameCore.instance.x-x,
											GameCore.instance.y-y,
											500,
											(short)200,(short)200,
											false,
											type,(byte)35
								);
							}
							if(tick==10)
								state=1;
						}
						break;
						case 5:
							// Same jump rebound as the bosses, with larger speeds of 1000 across
							// and -1200 up.
							if(velX<0)
							{
								if(isOpen(1))
								{
									velX=1000;
									velY=-1200;
								}
							}
							else
							if(isOpen(2))
							{
								velX=-1000;
								velY=-1200;
							}
							if(isOpen(3))
							{
								state=0;
								velX=0;
							}
						break;
						
						case 7:
						{
							velX=0;
							velY=0;
							// After 40 ticks it places two type 12 enemies 3000 to each side and
							// 2000 up, with no halving of health and no entity cap.
							if(tick>40)
							{
								Enemy summon;
								if(!EntityManager.tryFreePosition(summon=new Enemy(x+3000,y-2000,12)))
									EntityManager.removeMoving(summon);
								if(!EntityManager.tryFreePosition(summon=new Enemy(x-3000,y-2000,12)))
									EntityManager.removeMoving(summon);
								respawnAhead();
								//done
								attackTimer=0;
								state=0;
							}
						}
						break;
						
						case 8:
						{
							velX=0;
							velY=0;
							if(tick>40)
							{
								respawnAhead();
								shotTimer=0;
								state=0;
							}
						}
						break;

						//shoot
						case 9:
						{
							velX=0;
							if(tick==3)
							{
								Effect.spawn(x+direction*1200,
											y,
											direction*500,
											-3000,
											600,
											(short)200,(short)200,
											false, type,(byte)39
								);
							}
							if(tick==10)
								state=1;
						}
						break;
					}
				}
				break;

				case 6:
				{
					// Only state 1 does work: it plays animation 1 once, then clears flags 512 and
					// 16 and stays in state 2.
					if(state==1)
					{
						if(tick==1)
						{
							removeFlag(1);
							setAnimation(1,1);
						}
						if(hasAnimFlag(131072))
						{
							clearFlag(512);
							clearFlag(16);
							state=2;
						}
					}
				}
				break;
				
				case 7:
				{
					velX=0;
					// At tick 16 flag 16384 is cleared and range narrows from 1000 to 100.
					if(tick==16)
					{
						clearFlag(16384);
						range=100;
					}
					// The health 0 to 1 change makes this fire only once: tick restarts when
					// findCollision(3) first reports 1.
					if(findCollision(3)==1&&health==0)
					{
						tick=0;
						health=1;
					}
				}
				break;

				case 8:
					switch(state)
					{
						case 0:
						case 1:
						{
							// Type 8 melee walker: within 5882 across and 2139 up or down it
							// closes in with mode 5, otherwise it patrols with mode 1.
							if(tempDistX<5882&&tempDistY<2139)
							{
								moveSpeed=160;
								rangeX=802;
								fireRate=40;
								// Only return 2 (in reach) matters here, with a roll under 40 of
								// randomInt(100) starting the swing; fire and blocked results are
								// ignored.
								switch(chooseAction(5))
								{
									case 2:
										if(GameCanvas.randomInt(100)<40)
										{
											state=2;
											tick=0;
										}
									break;
								}
								break;
							}
							moveSpeed=120;
							chooseAction(1);
						}
						break;
						case 2:
						{
							velX=0;
							if(tick==1)
							{
								removeFlag(1);
								setAnimation(1,1);
								hitBox=EntityManager.spawnLogic(this,34);
								hitBox.setExtents(427,1069);
								hitBox.setCenter(x,y-855);
								break;
							}
							if(hitBox!=null&&hitBox.handler==this)
							{
								switch(tick)
								{
									case 2:
										hitBox.setCenter(x+direction*600*100/187,y-855);
									break;
									case 3:
										hitBox.setCenter(x+direction*1200*100/187,y-855);
									break;
									case 4:
										hitBox.setCenter(x+direction*1800*100/187,y-855);
									break;
									case 5:
										hitBox.setCenter(x+direction*2400*100/187,y-855);
									break;
								}
								for(int i=0;i!=hitBox.collidedCount;i++)
									if(hitBox.collided[i].type==1)
									{
										GameCore.instance.takeDamage(20);
										EntityManager.destroyLogic(hitBox);
									}
							}
							//done
							if(hasAnimFlag(131072))
							{
								EntityManager.destroyLogic(hitBox);
								state=1;
								addFlag(1);
								setAnimation(0,1);
							}
						}
						break;
					}
				break;

				case 9:
					switch(state)
					{
						case 0:
						case 1:
						{
							if(velX==0)
								changeAnimation(2,1,true);
							else
								changeAnimation(0,1,true);
							// Type 9 shooter: beyond 5347 it walks in, under 3475 it backs off
							// slowly, and in between it stands and fires.
							if(tempDistX<6951&&tempDistY<2139)
							{
								moveSpeed=120;
								// Mode 10 returns 1 only when the walk-in is blocked; then the
								// shot also needs randomInt(1000) to fall below tick.
								if(tempDistX>5347)
								{
									if(chooseAction(10)==1&&GameCanvas.randomInt(1000)<tick)
									{
										state=3;
										tick=0;
										removeFlag(1);
										setAnimation(1,1);
									}
									break;
								}
								// Backing off at 60 and firing when randomInt(1700) falls below
								// tick.
								if(tempDistX<3475)
								{
									moveSpeed=60;
									chooseAction(11);
									if(GameCanvas.randomInt(1700)<tick)
									{
										state=3;
										tick=0;
										removeFlag(1);
										setAnimation(1,1);
									}
									break;
								}
								// Standing still with fireRate 800, so mode 6 fires when
								// randomInt(800) falls below tick.
								fireRate=800;
								if(chooseAction(6)==1)
								{
									state=3;
									tick=0;
									removeFlag(1);
									setAnimation(1,1);
								}
								break;
							}
							moveSpeed=80;
							chooseAction(1);
						}
						break;
						case 3:
						{
							velX=0;
							if(tick==1)
							{
								Effect.spawn(x+direction*1200*100/187,
											y-588,
											GameCore.instance.x-x,
											GameCore.instance.y-y,
											267,
											(short)53,(short)53,
											false,
											type,(byte)35
								);
							}
							//done
							if(hasAnimFlag(131072))
							{
								state=1;
								addFlag(1);
								setAnimation(0,1);
							}
						}
						break;
					}
				break;

				case 10:
					switch(state)
					{
						case 0:
						case 1:
						{
							// Type 10 is the type 8 pattern with shooting added: results 1 and 3
							// of mode 5 can both start a shot.
							if(tempDistX<5882&&tempDistY<2139)
							{
								moveSpeed=160;
								rangeX=802;
								fireRate=500;
								// A fire roll still needs randomInt(50) below tick, and a blocked
								// path needs randomInt(100) below tick.
								switch(chooseAction(5))
								{
									case 1:
										if(GameCanvas.randomInt(50)<tick)
										{
											state=3;
											removeFlag(1);
											setAnimation(2,1);
											tick=0;
										}
									break;
									case 2:
										if(GameCanvas.randomInt(100)<40)
										{
											state=2;
											tick=0;
										}
									break;
									case 3:
										if(GameCanvas.randomInt(100)<tick)
										{
											state=3;
											removeFlag(1);
											setAnimation(2,1);
											tick=0;
										}
									break;
								}
								break;
							}
							moveSpeed=120;
							chooseAction(1);
						}
						break;
						case 2:
						{
							velX=0;
							if(tick==1)
							{
								removeFlag(1);
								setAnimation(1,1);
								hitBox=EntityManager.spawnLogic(this,34);
								hitBox.setExtents(427,1069);
								hitBox.setCenter(x,y-855);
								break;
							}
							if(hitBox!=null&&hitBox.handler==this)
							{
								switch(tick)
								{
									case 2:
										hitBox.setCenter(x+direction*600*100/187,y-855);
									break;
									case 3:
										hitBox.setCenter(x+direction*1200*100/187,y-855);
									break;
									case 4:
										hitBox.setCenter(x+direction*1800*100/187,y-855);
									break;
									case 5:
										hitBox.setCenter(x+direction*2400*100/187,y-855);
									break;
								}
								for(int i=0;i!=hitBox.collidedCount;i++)
									if(hitBox.collided[i].type==1)
									{
										GameCore.instance.takeDamage(20);
										EntityManager.destroyLogic(hitBox);
									}
							}
							//done
							if(hasAnimFlag(131072))
							{
								EntityManager.destroyLogic(hitBox);
								state=1;
								addFlag(1);
								setAnimation(0,1);
							}
						}
						break;
						case 3:
						{
							velX=0;
							if(tick==1)
							{
								Effect.spawn(x+direction*1200*100/187,
											y-481,
											GameCore.instance.x-x,
											GameCore.instance.y-y,
											267,
											(short)106,(short)106,
											false,
											type,(byte)35
								);
							}
							//done
							if(hasAnimFlag(131072))
							{
								state=1;
								addFlag(1);
								setAnimation(0,1);
							}
						}
						break;
					}
				break;

				case 11:
					switch(state)
					{
						case 0:
						case 1:
						{
							// Type 11 flyer uses four bands by distance: flee and shoot when very
							// close, random flight, then hunt, and hover when far.
							if(tempDistX<1871&&tempDistY<3208)
							{
								moveSpeed=135;
								chooseAction(9);
								// While fleeing it can still turn and shoot when randomInt(1200)
								// falls below tick.
								if(GameCanvas.randomInt(1200)<tick)
								{
									tick=0;
									state=3;
									setAnimation(1,1);
									removeFlag(1);
								}
								break;
							}
							// savedState still holds the previous action here. Leaving flee (9) or hunt
							// (8) caps the speed before the next mode is chosen.
							if(savedState==9||savedState==8)
								setSpeed(45);
							// In random flight with fireRate 700, mode 7 returns 1 when
							// randomInt(700) falls below tick.
							if(tempDistX<5347&&tempDistY<3208)
							{
								moveSpeed=90;
								fireRate=700;
								if(chooseAction(7)==1)
								{
									setAnimation(1,1);
									removeFlag(1);
									tick=0;
									state=3;
								}
								break;
							}
							// Hunting flies straight at the player at 135.
							if(tempDistX<6951&&tempDistY<4278)
							{
								moveSpeed=135;
								chooseAction(8);
								break;
							}
							// Hover mode: fireRate and turnChance here are per-thousand chances in
							// mode 3 for vertical jitter and for turning, not firing rates.
							moveSpeed=90;
							rangeY=1604;
							fireRate=15;
							turnChance=10;
							chooseAction(3);
						}
						break;
						case 3:
						{
							if(tick==1)
							{
								Effect.spawn(x+direction*1200*100/187,
											y,
											GameCore.instance.x-x,
											GameCore.instance.y-y,
											267,
											(short)106,(short)106,
											false,
											type,(byte)35
								);
							}
							//done
							if(hasAnimFlag(131072))
							{
								setAnimation(3,1);
								addFlag(1);
								state=0;
							}
						}
						break;
					}
				break;

				case 12:
				{
					//summon helpers while the player is close
					if(tempDistX<3208&&tempDistY<2673)
					{
						// Spawns a pair every 54 ticks while the player stays within 3208 across
						// and 2673 up or down; leaving that area resets the count.
						waitTimer++;
						if(waitTimer>53)
						{
							waitTimer=0;
							if(EntityManager.movingCount<25)
							{
								Enemy summon;
								if(!EntityManager.tryFreePosition(summon=new Enemy(x+1604,y,typeForIndex(GameCanvas.randomInt(5)))))
									EntityManager.removeMoving(summon);
								else
									//smoke effect
									GameCanvas.addEffect(3,summon.x,summon.y,1);
								if(!EntityManager.tryFreePosition(summon=new Enemy(x-1604,y,typeForIndex(GameCanvas.randomInt(5)))))
									EntityManager.removeMoving(summon);
								else
									//smoke effect
									GameCanvas.addEffect(3,summon.x,summon.y,1);
							}
						}
					}
					else
						waitTimer=0;
					// onCollide sets tick to 0 when a type 34 box touches this enemy, so for 100
					// ticks after a hit it flees if the player is near and otherwise hovers.
					if(tick<100)
					{
						if(tempDistX<4278&&tempDistY<2139)
						{
							chooseAction(9);
							moveSpeed=180;
							return;
						}
						// On leaving flee it sets savedState itself, faces the way it was moving
						// and slows to 30 without calling chooseAction this tick.
						if(savedState==9)
						{
							savedState=3;
							if(velX>0)
								direction=1;
							else
								direction=-1;
							moveSpeed=30;
							return;
						}
						rangeY=1604;
						chooseAction(3);
						return;
					}
					// Once calm it hunts a player between 2673 and 5882 across; leaving the hunt
					// stops it dead and faces it the way it was moving.
					if(tempDistX<5882&&tempDistY<4278&&tempDistX>2673)
					{
						chooseAction(8);
						moveSpeed=135;
						return;
					}
					if(savedState==8)
					{
						savedState=3;
						if(velX>0)
							direction=1;
						else
							direction=-1;
						velX=0;
					}
					moveSpeed=30;
					fireRate=15;
					turnChance=10;
					chooseAction(3);
					return;
				}

				case 13:
				{
					// Type 13 charges at 320 while the player is near or for the first 32 ticks
					// after onCollide resets tick on player contact.
					if(tempDistX<6417&&tempDistY<2139||tick<32)
					{
						// Coming from patrol (mode 1), it first turns toward the player so the
						// charge starts in the right direction.
						if(savedState==1)
						{
							addFlag(1);
							if(x-GameCore.instance.x>0)
								direction=-1;
							else
								direction=1;
						}
						moveSpeed=320;
						chooseAction(12);
						return;
					}
					// Leaving the charge restores the walk animation before it goes back to
					// patrolling at 80.
					if(savedState==12)
					{
						setAnimation(0,1);
						addFlag(1);
					}
					moveSpeed=80;
					chooseAction(1);
					return;
				}

				case 14:
					switch(state)
					{
						case 0:
						{
							// Type 14 turret measures the vertical gap from a point 588 above its
							// anchor. It fires only when that gap is less than the player's height
							// and the player is within 5882 across.
							int playerDistY=EntityManager.absDiff(GameCore.instance.y,y-588);
							faceTowardPlayer();
							// The chance grows with tick: randomInt(600) must fall below it.
							if(tempDistX<5882&&playerDistY-GameCore.instance.height<0&&GameCanvas.randomInt(600)<tick)
							{
								state=3;
								tick=0;
								setAnimation(6,1);
								removeFlag(1);
							}
						}
						break;
						case 3:
						{
							if(tick==1)
							{
								// The shot is flat: vertical part 0, starting 641 ahead and 788
								// above the anchor.
								Effect.spawn(x+direction*1200*100/187,
											y-588-200,
											GameCore.instance.x-x,
											0,
											267,
											(short)106,(short)106,
											false,
											type,(byte)35
								);
							}
							//done
							if(hasAnimFlag(131072))
							{
								state=0;
								addFlag(1);
								setAnimation(7,1);
							}
						}
						break;
					}
				break;
			}
		}
		else
		{
			// Frozen enemies stop moving and every 8 ticks emit effect 5 at a horizontal offset of
			// 500 minus randomInt(1000).
			velX=0;
			velY=0;
			if((tick%8)==0)
			{
				GameCanvas.addEffect(5,
					x+(500-GameCanvas.randomInt(1000)),y-height+500,0
				);
			}
		}
	}
	//movement and attack decisions; returns an action code, 0 for none
	private int chooseAction(int action)
	{
		// Recording the mode here is what lets updateState test savedState on later ticks to know
		// the last mode chosen.
		savedState=action;
		switch(action)
		{
			//walk back-and-forth
			case 1:
				// The two direction blocks are not exclusive: turning from 1 to -1 lets the second
				// block run in the same call, so a blocked walker reverses at once.
				if(direction==1)
				{
					if(canAdvance(1))
						velX=(short)moveSpeed;
					else
						direction=-1;
				}
				if(direction==-1)
				{
					if(canAdvance(2))
						velX=(short)-moveSpeed;
					else
						direction=1;
				}
			break;
			//float around the spawn height
			case 3:
			{
				// Leaving the band above spawnY-rangeY, or isClear(3) failing, gives a random
				// positive velY; passing spawnY+rangeY, or isClear(4) failing, gives a random
				// negative one.
				if(isClear(3)&&y>=(spawnY-rangeY))
				{
					if(isClear(4)&&y<=(spawnY+rangeY))
					{
						// A chance of fireRate per thousand picks a new random vertical speed up
						// to moveSpeed with random sign.
						if(GameCanvas.randomInt(1000)<fireRate)
						{
							if(GameCanvas.randomBoolean())
								velY=(short)GameCanvas.randomInt(moveSpeed);
							else
								velY=(short)-GameCanvas.randomInt(moveSpeed);
						}
						if(GameCanvas.randomInt(1000)<turnChance)
							direction*=-1;
						if(direction==1)
						{
							// Horizontal hover speed is 1.5 times moveSpeed, for example 90 gives
							// 135.
							if(isClear(1))
								velX=(short)((moveSpeed*3)/2);
							else
								direction=-1;
						}
						if(direction==-1)
						{
							if(isClear(2))
								velX=(short)((-moveSpeed*3)/2);
							else
								direction=1;
						}
					}
					else velY=(short)-GameCanvas.randomInt(moveSpeed);
				}
				else velY=(short)GameCanvas.randomInt(moveSpeed);
			}
			break;
			case 5:
			{
				faceTowardPlayer();
				// Returns 2 when in reach: for width 534 and rangeX 802, relX must be under 1336
				// and the vertical gap under the two heights added together.
				if(relX<width+rangeX&&
					distY<GameCore.instance.height+height)
				{
					velX=0; 
					return 2;
				} //pause
				// Returns 3 when the path ahead is blocked.
				if(direction==1)
				{
					if(!canAdvance(1))
						return 3;
					velX=(short)moveSpeed;
				}
				if(direction==-1)
				{
					if(!canAdvance(2))
					{
						velX=0; 
						return 3;
					}
					velX=(short)-moveSpeed;
				}
				// Returns 1 when randomInt(fireRate) falls below tick, so the longer since tick
				// last reset, the likelier a shot.
				if(GameCanvas.randomInt(fireRate)<tick)
					return 1;
			}
			break;
			case 6: //stay still
			{
				faceTowardPlayer();
				velX=0;
				if(GameCanvas.randomInt(fireRate)<tick)
					return 1;
			}
			break;
			case 7: //random flight
			{
				faceTowardPlayer();
				// Each axis has a chance of 14 per thousand to pick new speed; horizontally 35 and
				// 35 out of 100 split right and left, while vertically only 24 go positive against
				// 46 negative.
				if(GameCanvas.randomInt(1000)<14)
				{
					int moveRand=GameCanvas.randomInt(100);
					if(moveRand<35)
						velX=(short)GameCanvas.randomInt(moveSpeed);
					else if(moveRand<70)
						velX=(short)-GameCanvas.randomInt(moveSpeed);	
					else
						velX=0;
				}
				if(GameCanvas.randomInt(1000)<14)
				{
					int moveRand=GameCanvas.randomInt(100);
					if(moveRand<24)
						velY=(short)GameCanvas.randomInt(moveSpeed);
					else if(moveRand<70)
						velY=(short)-GameCanvas.randomInt(moveSpeed);	
					else
						velY=0;
				}
				// Blocked sides take priority over the random choice and push away at up to 1.5
				// times moveSpeed vertically or moveSpeed horizontally.
				if(!isClear(3))
					velY=(short)GameCanvas.randomInt(moveSpeed*3/2);
				if(!isClear(4))
					velY=(short)-GameCanvas.randomInt(moveSpeed*3/2);
				if(!isClear(2))
					velX=(short)GameCanvas.randomInt(moveSpeed);
				if(!isClear(1))
					velX=(short)-GameCanvas.randomInt(moveSpeed);
				if(GameCanvas.randomInt(fireRate)<tick)
					return 1;
			}
			break;
			case 8: //hunt the player
			{
				faceTowardPlayer();
				// The raw offset to the player is set as velocity and then passed to setSpeed with
				// moveSpeed.
				velX=(short)(GameCore.instance.x-x);
				velY=(short)(GameCore.instance.y-y);
				setSpeed(moveSpeed);
				if(velX<0)
				{
					int colval=findCollision(2);
					// These collision codes count as blocking. Instead of stopping, the enemy
					// climbs at moveSpeed.
					if(colval==3||
						colval==7||
						colval==8||
						colval==9||
						colval==10||
						colval==13||
						colval==14||
						colval==13)
					{
						velX=0;
						velY=(short)-moveSpeed;
						setSpeed(moveSpeed);
					}
				}
				else
				{
					int colval=findCollision(1);
					if(colval==3||
						colval==7||
						colval==8||
						colval==9||
						colval==10||
						colval==13||
						colval==14||
						colval==13)
					{
						velX=0;
						velY=(short)-moveSpeed;
						setSpeed(moveSpeed);
					}
				}
			}
			break;
			case 9: //flee the player
			{
				faceTowardPlayer();
				// Velocity points away from the player with a vertical part of 800 minus
				// randomInt(1600), and uses the same blocking list as the hunt mode above.
				velX=(short)(x-GameCore.instance.x);
				velY=(short)(800-GameCanvas.randomInt(1600));
				setSpeed(moveSpeed);
				if(velX<0)
				{
					int colval=findCollision(2);
					if(colval==3||
						colval==7||
						colval==8||
						colval==9||
						colval==10||
						colval==13||
						colval==14||
						colval==13)
					{
						velX=0;
						velY=(short)-moveSpeed;
						setSpeed(moveSpeed);
					}
				}
				else
				{
					int colval=findCollision(1);
					if(colval==3||
						colval==7||
						colval==8||
						colval==9||
						colval==10||
						colval==13||
						colval==14||
						colval==13)
					{
						velX=0;
						velY=(short)-moveSpeed;
						setSpeed(moveSpeed);
					}
				}
			}
			break;
			case 10: //walk towards the player
			{
				faceTowardPlayer();
				// Returns 1 when canAdvance refuses the step toward the player; that result is
				// what lets types 3, 4 and 9 act when cornered.
				if(x-GameCore.instance.x<0)
					velX=(short)moveSpeed;
				else
					velX=(short)-moveSpeed;
				if(velX<0)
				{
					if(!canAdvance(2))
					{
						velX=0; return 1;
					}
				}
				else
				if(!canAdvance(1))
				{
					velX=0; return 1;
				}
			}
			break;
			case 11: //walk away from the player
			{
				faceTowardPlayer();
				if(x-GameCore.instance.x<0)
					velX=(short)-moveSpeed;
				else
					velX=(short)moveSpeed;
				// Unlike mode 10, backing off checks with isClear rather than canAdvance before
				// returning 1.
				if(velX<0)
				{
					if(!isClear(2))
					{
						velX=0; return 1;
					}
				}
				else
				if(!isClear(1))
				{
					velX=0; return 1;
				}
			}
			break;
			case 12:
			{
				// Charges in its facing direction and reverses only when isClear fails and
				// isOpen(3) also holds.
				if(direction==1)
				{
					if(isClear(1))
						velX=(short)moveSpeed;
					else if(isOpen(3))
						direction=-1;
				}
				if(direction==-1)
				{
					if(isClear(2))
						velX=(short)-moveSpeed;
					else if(isOpen(3))
						direction=1;
				}
			}
			break;
			case 13: //pick an attack by distance
			{
				int distPlayerX;
				// Within 5347 across: under 2673 returns 4; otherwise a roll of randomInt(100)
				// gives 3 under 55, 2 under 77, else 1. For example a distance of 3000 and a roll
				// of 60 return 2.
				if((distPlayerX=EntityManager.absDiff(GameCore.instance.x,x))<5347)
				{
					if(distPlayerX<2673)
						return 4;
					int roll=GameCanvas.randomInt(100);
					if(roll<55)
						return 3;
					if(roll<77)
						return 2;
					return 1;
				}
				// The walk-in's result is dropped, so this path returns 0, and savedState is left
				// at 10.
				chooseAction(10);
			}
			break;
		}
		return 0;
	}
	public final void animate()
	{				
		// Coordinates are in hundredths of a pixel; each term is divided separately, so x 12345
		// with cameraX 10000 draws at 123-100=23. The sprite's bottom centre is placed at
		// y+height.
		sheet.draw(x/100-GameCanvas.cameraX/100,
			y/100-GameCanvas.cameraY/100+height/100,animIndex,direction,frame,Graphics.HCENTER | Graphics.BOTTOM
		);
	}
	
	public final void onCollide(Entity entity,GameObject other)
	{
		switch(type)
		{
			case 12:
				// A type 34 box, the same type these enemies use for their melee boxes, restarts
				// tick; this opens type 12's 100-tick flee window.
				if(other.type==34)
					tick=0;
			break;
			case 13:
				// A contact hit: the player freezes for 10 ticks, takes this enemy's horizontal
				// speed, is thrown up at -500 and takes 20 damage. Resetting tick keeps type 13
				// charging for 32 more ticks.
				if(other.type==1)
				{
					tick=0;
					GameCore.instance.hitPause=10;
					other.velX=velX;
					other.velY=-500;
					GameCore.instance.takeDamage(20);
					return;
				}
			break;
		}
	}
	//move this enemy just outside the player's view
	private void respawnAhead() {
		// The enemy reappears 10695 units past the player on the side it came from. It moves only
		// if its whole width stays inside rightLimit on the right or leftLimit on the left.
		if(x<GameCore.instance.x)
		{
			// For example, player x 20000 and width 534 need 20000+11229 below 30481; that gives
			// 31229, so the enemy stays put.
			if(GameCore.instance.x+(10695+width)<rightLimit)
				EntityManager.tryMoveTo(this,1,
					GameCore.instance.x+10695,
					y);
		}
		else if(GameCore.instance.x-(10695+width)>leftLimit)
			EntityManager.tryMoveTo(this,1,
				GameCore.instance.x-10695,
				y);
	}
	private static int typeForIndex (int index)
	{
		// Maps a summon index to an enemy type: 0 to 4 give types 8 to 12, 5 gives 13, and any
		// other value gives 12.
		switch (index)
		{
			case 0: return 8;
			case 1: return 9;
			case 2: return 10;
			case 3: return 11;
			case 4: return 12;
			case 5: return 13;
			default: return 12;
		}
	}
	public final void takeDamage(int dmg)
	{
		// Health can go below zero, for example 60 minus 75 is -15; any result at or below zero
		// removes the enemy.
		if((health-=dmg)<=0)
		{
			GameCanvas.addEffect(1,x,y,0);
			EntityManager.removeMoving(this);
			switch(type)
			{
				// Bosses drop item 27 at their centre and item 22 at 1069 to each side, then one
				// type-specific item 802 above.
				case 2: case 3: case 4:
					GameObject item;
					EntityManager.addMovingLogic(item=new GameItem(0,0,27));
					item.setCenter(x,y);
					EntityManager.addMovingLogic(item=new GameItem(0,0,22));
					item.setCenter(x-1069,y);
					EntityManager.addMovingLogic(item=new GameItem(0,0,22));
					item.setCenter(x+1069,y);
					switch(type)
					{
						case 2:
							EntityManager.addMovingLogic(item=new GameItem(0,0,30));
							item.setCenter(x,y-802);
						return;
						case 3:
							EntityManager.addMovingLogic(item=new GameItem(0,0,31));
							item.setCenter(x,y-802);
						return;
						case 4:
							EntityManager.addMovingLogic(item=new GameItem(0,0,32));
							item.setCenter(x,y-802);
						break;
					}
				break;
			}
		}
	}
}
