/*
 * Per-frame game logic and shared state for the hero, camera, boss and enemy spawning, kept in one
 * object that the other classes reach through the static instance. Every timer compares
 * GameCanvas.instance.elapsed with a stored start time: eventTime2 is set by setState, and the
 * boss, pickup and spawn fields are set in the methods here. The stage update methods run the
 * shared hero movement (updateBossTiming) and bullet resolution (updateBullets2) each frame, and
 * then advance their own phase machines. Records such as bullets, groups, locator areas and events
 * are fixed-width slices of flat int arrays, with slot 0 as the "in use" marker.
 */
import java.util.Hashtable;
import java.util.Random;

public final class GameData {
	public static GameData instance = null;
	
	private Random random;
	/**
	 * Horizontal speed of the scripted moves: the offset is scrollSpeedX * ms / 100000, so 12500
	 * gives 125 px per second (800 ms moves the hero 100 px).
	 */
	private long scrollSpeedX = 12500;
	/**
	 * Vertical speed used the same way as scrollSpeedX: 13000 gives 130 px per second for states
	 * 53, 54 and 64.
	 */
	private long fallDelay = 13000;
	private long enemyFireDelay = 4000;
	private long bonusInterval = 3000 * 2;
	private long bombDelay = 8000;
	private long bulletSpeed = 50 * 2;
	private long delayM = 3500;
	private long delayN = 2000;
	private long delayO = 200;
	private long phaseDuration = 1500 * 3;
	private long bossShotInterval = 2000 * 2;
	private long fireInterval = 700 * 2;
	private long delayR = 900 * 6;
	private long bossTimeout = 10000;
	private long blinkInterval2 = 175 * 2;
	private long bossLaunchDelay = 7000;
	private long spawnBase = 2000 * 2;
	/**
	 * Window in ms after lastDamageTime during which canBeHit reports true.
	 */
	private long hitCooldown = 2000;
	public static int[] frameIds = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};
	
	private boolean hasContinued = false;
	
	private int aimOffsetX = 35; //aim offset from the hero
	private int aimOffsetY = 40;
	private int enemyMargin = 40;
	private int heroState = 10;
	private int facing = 1; //bool - 0 left, 1 right
	
	private long stateStartTime = 0;
	private int heroX = 100; //hero position
	private int heroY = 194;
	private int anchorX = 0; //position at the start of a move
	private int anchorY = 0;
	/**
	 * Clamped to 0..100 by the stage updates; every hit removes 10, so the starting 20 survives
	 * two hits before state 56 is entered.
	 */
	private int energy = 20;
	/**
	 * Starts far in the past so that canBeHit's cooldown test fails at the beginning: elapsed -
	 * (-10000) is at least 10000, which is more than 2000.
	 */
	private int lastDamageTime = -10000;
	/**
	 * Budget drawn down by setPhase(6) by getGunDelay(attackType) and kept within 0..10000.
	 */
	private int energy2 = 10 * 1000;
	private int boostLane = -1;
	
	private int attackType = 0;


	private int pendingCount = 0;
	private int shotCounter = 0;
	private int lastState = -1;
	public int mode = -1;

	private int eventTime2;
	private int returnState = -1; //mode before entering mode 17
	
	private String animFile = ""; 
	private String animName = "";
	

	private int lastFireTime = 0;
	private int targetX = 0;
	private int targetY = 0;
	
	private int moveDirection = 0;
	private int startX = 0;
	private int startY = 0;
	private int cameraX = 0;
	private int cameraY = 0;
	private int moveStartTime = 0;
	private Rect cameraBounds = null;
	private Rect targetBounds = null;
	
	/**
	 * Only entry 0 of these static arrays is read here, as a point copied into the locator and aim
	 * fields.
	 */
	private static int[] camTargetX;
	private static int[] camTargetY;
	
	private int markX = 0;
	private int markY = 0;
	
	private int moveMode = 0;
	private int anchorX2 = 0;
	private int anchorY2 = 0;
	private int moveStartTime2 = 0;
	
	private int[] extraData;
	private int cameraX4 = 0;
	private int cameraY4 = 0;
	
	//Boss
	private int lastSpawnTime = 0;
	/**
	 * Makes each boss phase fire its bullets only once, even though the phase stays active across
	 * many frames.
	 */
	private boolean bossSpawned = false;
	private int bossStateTime = 0;
	private int bossPhase2 = 0; //boss attack phase, 7 once defeated
	/**
	 * Boss health, reduced in steps of 5 and clamped to 0..1000; crossing below 700 and then below
	 * 500 clears phaseAFlag and phaseBFlag.
	 */
	private int bossHp2 = 1000;
	private int lastBossShot = 0;
	private int bossX = 0;
	private int bossY = 0;
	private boolean phaseAFlag = true;
	private boolean phaseBFlag = true;
	
	/**
	 * Serves two timers: the 2000 ms no-damage window after a hit in updateBullets2, and the 150
	 * ms cadence of the effects while in hero state 56.
	 */
	private int lastPickupTime = 0;
	private int bossAttackMode = 2;
	private int spawnInterval = 500; //delay between bullets in boss phase 4
	
	/**
	 * Indexed from the offset that spawnEnemy returns; slot 21 after that offset receives a timing
	 * value for each enemy spawned in processEnemies2.
	 */
	private int[] enemies;
	/**
	 * Spawn groups of 13 ints each: 0 type (0 = spent), 1/2 left/right x, 3 bottom y, 4/5 spawns
	 * left per side, 6/7 per-side caps, 8/9 per-side intervals, 10/11 per-side last spawn times,
	 * 12 height.
	 */
	private int[] bullets;
	/**
	 * Offset of the active group in bullets, or -1 when no group is active.
	 */
	private int hitIndex = -1;
	private int spawnScore = -1;
	/**
	 * Locator areas of 9 ints each: 0 active flag, 1/2 x range, 3/4 y range, 5 already used, 6
	 * file number, 7 animation name number, 8 anchor key suffix.
	 */
	private int[] effects;
	private int selectedObject = -1;
	private int locatorX = -1;
	private int locatorY = -1;
	private int locatorIdA = -1;
	private int locatorIdB = -1;
	private int shakeTarget = -1;
	/**
	 * Event areas of 7 ints each: 0 active flag, 1/2 x range, 3/4 y range, 5 already fired, 6
	 * event id copied to eventId2.
	 */
	private int[] eventData;
	private int eventId2 = -1;
	
	private int[] bulletData; //8 values per bullet
	/**
	 * The kind codes are nonzero because a value of 0 in the kind slot marks a free bulletData
	 * entry.
	 */
	private int kindBossAim = 1;
	private int kindBossSpread = 2;
	private int kindBossHoming = 3;
	private int kindBossRetreat = 4;
	private int kindEnemyCar = 5;
	
	private int aimX1 = -1;
	private int aimY1 = -1;
	private int aimX2 = -1;
	private int aimY2 = -1;
	
	/**
	 * Range for the boss-stage camera (cameraX4/cameraY4): x from 0 to 480, y from 224 to 784.
	 */
	private Rect playerBounds = new Rect(0, 224, 480, 560);
	/**
	 * Range for the hero during scripted moves: x from 96 to 576 and y from 192 to 512, except
	 * that y is not clamped in state 64.
	 */
	private Rect cameraBounds3 = new Rect(96, 192, 480, 320);
	/**
	 * Area in which the boss volleys and the falling bullets are placed.
	 */
	private Rect playArea = new Rect(96, 192, 480, 480);
	/**
	 * Area whose width is split into four columns for the spawns in processEnemies2.
	 */
	private Rect bossBounds = new Rect(96, 0, 480, 640);
	/**
	 * Half sizes of the hero hitbox, so each test uses a 54 x 90 box centred on heroX, heroY.
	 */
	private int hitHalfWidth3 = 27;
	private int hitHalfHeight3 = 45;
	/**
	 * The hero's shot point is this far above heroY when testing it against the boss box.
	 */
	private int bossShotOffsetY = 130;
	/**
	 * The boss box is bossHalfWidth*2 wide but only bossHalfHeight tall, and it extends upward
	 * from bossY.
	 */
	private int bossHalfWidth = 45;
	private int bossHalfHeight = 90;
	/**
	 * elapsedTime2 grows only in steps larger than 50 ms taken from lastTickTime2, and the stage
	 * milestones compare against it.
	 */
	private int lastTickTime2 = 0;
	private int elapsedTime2 = 0;
	private boolean raceFlagB = false;
	private boolean raceFlagC = false;
	private boolean raceFlagD = false;
	private boolean raceFlagE = false;
	private boolean bossRageStarted = false;
	private boolean bossTimerStarted = false;
	private boolean raceFlagH = false;
	private boolean raceFlagI = false;
	private boolean raceFlagJ = false;
	private boolean lateMilestone1 = false;
	private boolean lateMilestone2 = false;
	private boolean lateMilestone3 = false;
	private boolean raceFlagN = false;
	
	private Hashtable anchors = null;
	
	private int cameraMode = -1;
	public static int levelIndex = 0;
	/**
	 * Maps the cycling index pendingCount to an attack type; weights limit how far into this array
	 * the cycle goes.
	 */
	private static int[] weaponSequence = {0, 1, 2, 3, 4};
	/**
	 * Cycle length per threshold index: a value of 3 makes updateWeapon cycle through attack types
	 * 0, 1 and 2.
	 */
	public static int[] weights = {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};
	
	//moves the hero for the current state and keeps the camera around him
	private void updateBossTiming() {
		// Hero states 51/52 move left/right and 53/54/64 move up/down, always measured from the
		// anchor point, so the position is recomputed from elapsed time rather than accumulated
		// per frame.
		long dt = GameCanvas.instance.elapsed - this.stateStartTime;
		if (this.heroState == 51) {
			this.heroX = this.anchorX - (int)(this.scrollSpeedX * dt / 100000L);
		}
		if (this.heroState == 52) {
			this.heroX = this.anchorX + (int)(this.scrollSpeedX * dt / 100000L);
		}
		if (this.heroState == 53) {
			this.heroY = this.anchorY - (int)(this.fallDelay * dt / 100000L);
		}
		if (this.heroState == 54) {
			this.heroY = this.anchorY + (int)(this.fallDelay * dt / 100000L);
		}
		if (this.heroState == 64) {
			this.heroY = this.anchorY - (int)(this.fallDelay * dt / 100000L);
		}
		// Vertical clamping is skipped in state 64, which lets the hero rise past the top until
		// processEnemies2 sees heroY < -320.
		this.heroX = MathUtil2.clamp(this.heroX, this.cameraBounds3.x, this.cameraBounds3.x + this.cameraBounds3.width);
		if (this.heroState != 64) {
			this.heroY = MathUtil2.clamp(this.heroY, this.cameraBounds3.y, this.cameraBounds3.y + this.cameraBounds3.height);
		}
		// Dead zone: the camera moves only when the hero drifts more than 40 px from it
		// horizontally, or leaves the band from 32 to 128 px below it vertically.
		if (this.heroX - this.cameraX4 < -40) {
			this.cameraX4 = this.heroX + 40;
		}
		if (this.heroX - this.cameraX4 > 40) {
			this.cameraX4 = this.heroX - 40;
		}
		if (this.heroY - this.cameraY4 < 32) {
			this.cameraY4 = this.heroY - 32;
		}
		if (this.heroY - this.cameraY4 > 128) {
			this.cameraY4 = this.heroY - 128;
		}
		// Camera clamping is done last, so near the edges the bounds take priority over the dead
		// zone.
		this.cameraX4 = MathUtil2.clamp(this.cameraX4, this.playerBounds.x, this.playerBounds.x + this.playerBounds.width);
		this.cameraY4 = MathUtil2.clamp(this.cameraY4, this.playerBounds.y, this.playerBounds.y + this.playerBounds.height);
	}
	
	/**
	 * Runs one frame of the timed stage in which waves of kind 2022 are spawned until elapsedTime2
	 * reaches 100000 ms, events are shown in order, and finally the hero rises out of view into
	 * mode 21.
	 */
	private void processEnemies2() {
		int dt = GameCanvas.instance.elapsed - this.lastTickTime2;
		if (dt > 50) {
			this.lastTickTime2 = GameCanvas.instance.elapsed;
			this.elapsedTime2 += dt;
		}
		
		long dt2 = GameCanvas.instance.elapsed - this.stateStartTime;
		this.updateBossTiming();
		// The rectangle is large enough to count every kind 2022 object, so a count of 0 means the
		// current wave is gone.
		int count = this.countObjectsInRect(-10000, 10000, -100000, 100000, 2022);
		if (this.heroState == 64 && this.heroY < -320) {
			if (mode != 21) setState(21);
		}
		// A new wave of four starts only after the previous one has cleared, one spawn per quarter
		// of bossBounds.
		if (count == 0 && this.elapsedTime2 < 100000) {
			for (int j = 0; j != 4; ++j) {
				int x = this.randomInRange(this.bossBounds.x + j * this.bossBounds.width / 4, (j + 1) * this.bossBounds.width / 4);
				// Sometimes the column position is replaced by heroX, which places a spawn
				// directly in line with the hero.
				if (randomInRange(0, 10) > 7) x = heroX;
				int id;
				if (randomInRange(0, 10) > 5) {
					id = this.spawnEnemy(2022, x, randomInRange(960, 1024), 1, null);
					this.setEnemyState(id, 46);
				} else {
					id = this.spawnEnemy(2022, x, -randomInRange(320, 384), 1, null);
					this.setEnemyState(id, 45);
				}
				
				// The value stored per enemy lies between spawnBase and twice spawnBase, which is
				// 4000..8000 with the defaults.
				this.enemies[id + 21] = (int)this.spawnBase + this.randomInRange(0, (int)this.spawnBase);
			}
		}
		
		this.updateBullets2();
		this.energy = MathUtil2.clamp(this.energy, 0, 100);
		// The check is on the state, so state 56 is entered only once even though energy stays at
		// 0.
		if (this.energy == 0 && this.heroState != 56) {
			this.changeHeroState(56);
		}
		if (this.heroState == 56) {
			int dt3;
			// Refreshing lastPickupTime every 150 ms also keeps updateBullets2's 2000 ms no-damage
			// window open while in state 56.
			if ((dt3 = GameCanvas.instance.elapsed - this.lastPickupTime) > 150) {
				this.lastPickupTime = GameCanvas.instance.elapsed;
				this.addAnimation(9, this.randomInRange(this.heroX - 34, this.heroX + 34), this.randomInRange(this.heroY - 34, this.heroY + 34));
			}

			// The move to mode 22 happens only 3 s after the state started and only from mode 20,
			// so it fires once.
			if (dt2 > 3000L && this.mode == 20) {
				this.setState(22);
			}
		}
		
		boolean change = false;
		
		// Each later event requires the earlier flags and mode != 14; because showing an event
		// sets mode 14, the next one waits until that event screen has been left.
		if (!this.raceFlagH && this.elapsedTime2 > 700) {
			change = true;
			this.raceFlagH = true;
			this.eventId2 = 171;
			this.changeHeroState(50);
		}
		else if (!this.raceFlagI && this.raceFlagH && this.mode != 14) {
			change = true;
			this.raceFlagI = true;
			this.eventId2 = 172;
			this.changeHeroState(50);
		}
		else if (!this.raceFlagJ && this.raceFlagI && this.raceFlagH && this.mode != 14) {
			change = true;
			this.raceFlagJ = true;
			this.eventId2 = 173;
			this.changeHeroState(50);
		}
		else if (!this.raceFlagN && this.raceFlagJ && this.raceFlagI && this.raceFlagH && this.mode != 14) {
			change = true;
			this.raceFlagN = true;
			this.eventId2 = 174;
			this.changeHeroState(50);
		}
		
		if (count == 0 && this.elapsedTime2 > 100000 && this.heroState != 64) {
			if (!this.lateMilestone1) {
				change = true;
				this.lateMilestone1 = true;
				this.eventId2 = 175;
			}
			else if (!this.lateMilestone2 && this.lateMilestone1 && this.mode != 14) {
				change = true;
				this.lateMilestone2 = true;
				this.eventId2 = 176;
			}
			else if (!this.lateMilestone3 && this.lateMilestone2 && this.mode != 14) {
				change = true;
				this.lateMilestone3 = true;
				this.eventId2 = 177;
			}
			
			if (this.lateMilestone3 && this.mode != 14) {
				this.changeHeroState(64);
			}
		}
		
		// One flag set per frame opens the event screen for eventId2 and pauses the canvas.
		if (change) {
			this.setState(14);
			MenuScreen.instance.setScreen(1);
			GameCanvas.instance.pause();
		}
	}
	
	//removes finished bullets and applies hits to the hero
	private void updateBullets2() {
		boolean skip = false;
		
		// A hit within 2000 ms of the previous one does no damage; the bullet still resolves and
		// frees its slot.
		if (GameCanvas.instance.elapsed - this.lastPickupTime < 2000) {
			skip = true;
		}
		
		// Walks bulletData in records of 8: 0 kind, 1 x, 2 ground y, 4 countdown for aimed and car
		// bullets, 5 current y for the falling kinds.
		for (int i = 0; i != this.bulletData.length / 8; ++i) {
			int j = i * 8;
			
			if (this.bulletData[j] != 0) {
				// Aimed and car bullets resolve when slot 4 reaches 0: they show an impact and
				// free the slot whether or not they hit.
				if ((this.bulletData[j] == this.kindBossAim || this.bulletData[j] == this.kindEnemyCar) && this.bulletData[j + 4] == 0) {
					this.addAnimation(11, this.bulletData[j + 1], this.bulletData[j + 2]);
					this.bulletData[j] = 0;
					this.resetTime();
					Rect hitbox;
					if ((hitbox = new Rect(this.heroX - this.hitHalfWidth3, this.heroY - this.hitHalfHeight3, this.hitHalfWidth3 << 1, this.hitHalfHeight3 << 1)).contains(this.bulletData[j + 1], this.bulletData[j + 2]) && !skip) {
						this.addAnimation(10, this.bulletData[j + 1], this.bulletData[j + 2]);
						// Damage applies only while energy is above 0, and it also restarts the
						// no-damage window.
						if (this.energy > 0) {
							this.lastPickupTime = GameCanvas.instance.elapsed;
							this.addAnimation(2, this.heroX, this.heroY);
							this.energy -= 10;
							this.hasContinued = true;
						}
					}
				}

				if (this.bulletData[j] == this.kindBossSpread || this.bulletData[j] == this.kindBossHoming) {

					// Falling bullets are freed below y 1920, but the hit test still runs in the
					// same pass.
					if (this.bulletData[j + 5] > 1920) {
						this.bulletData[j] = 0;
					}

					Rect hitbox;
					// A falling bullet is removed on a hit only when the hit does damage;
					// otherwise it keeps falling.
					if ((hitbox = new Rect(this.heroX - this.hitHalfWidth3, this.heroY - this.hitHalfHeight3, this.hitHalfWidth3 << 1, this.hitHalfHeight3 << 1)).contains(this.bulletData[j + 1], this.bulletData[j + 5]) && !skip) {
						this.addAnimation(12, this.bulletData[j + 1], this.bulletData[j + 5]);
						if (this.energy > 0) {
							this.lastPickupTime = GameCanvas.instance.elapsed;
							this.addAnimation(2, this.heroX, this.heroY);
							this.bulletData[j] = 0;
							this.energy -= 10;
							this.hasContinued = true;
						}
					}
				}

				if (this.bulletData[j] == this.kindBossRetreat) {

					// Kind 4 travels upward and is freed once it passes y -213.
					if (this.bulletData[j + 5] < -213) {
						this.bulletData[j] = 0;
					}

					Rect hitbox;
					if ((hitbox = new Rect(this.heroX - this.hitHalfWidth3, this.heroY - this.hitHalfHeight3, this.hitHalfWidth3 << 1, this.hitHalfHeight3 << 1)).contains(this.bulletData[j + 1], this.bulletData[j + 5]) && !skip) {
						this.addAnimation(12, this.bulletData[j + 1], this.bulletData[j + 5]);
						if (this.energy > 0) {
							this.lastPickupTime = GameCanvas.instance.elapsed;
							this.addAnimation(2, this.heroX, this.heroY);
							this.bulletData[j] = 0;
							this.energy -= 10;
							this.hasContinued = true;
						}
					}
				}
			}
		}
	}
	
	//boss fight: event triggers, attack phases and damage
	private void updateStage2() {
		// dt2 measures time in the hero state, and dt2_2 measures time since the last setState
		// call.
		long dt2 = GameCanvas.instance.elapsed - this.stateStartTime;
		long dt2_2 = GameCanvas.instance.elapsed - this.eventTime2;
		int dt5;
		int dt3;
		this.updateBossTiming();
	
		boolean change = false;
		
		
		// The intro events 212, 213, 241 and 519 follow one another; the first waits 1 s after
		// entering the mode, and each later one waits until mode 14 has ended.
		if (!this.raceFlagB && dt2_2 > 1000L) {
			change = true;
			this.raceFlagB = true;
			this.eventId2 = 212;
		}
		else if (!this.raceFlagC && this.raceFlagB && this.mode != 14) {
			change = true;
			this.raceFlagC = true;
			this.eventId2 = 213;
			this.changeHeroState(50);
		}
		else if (!this.raceFlagD && this.raceFlagC && this.raceFlagB && this.mode != 14) {
			change = true;
			this.raceFlagD = true;
			this.eventId2 = 241;
			this.changeHeroState(50);
		}
		else if (!this.raceFlagE && this.raceFlagD && this.raceFlagC && this.raceFlagB && this.mode != 14) {
			change = true;
			this.raceFlagE = true;
			this.eventId2 = 519;
			this.changeHeroState(50);
		}
		
		if (this.bossPhase2 == 2 && !this.bossRageStarted && this.mode != 14) {
			change = true;
			this.bossRageStarted = true;
			this.eventId2 = 520;
			this.changeHeroState(50);
		}
		
		// The defeat event is shown once, 1 s after phase 7 begins.
		if (this.bossPhase2 == 7 && (dt5 = GameCanvas.instance.elapsed - this.bossStateTime) > 1000 && !this.bossTimerStarted && this.mode != 14) {
			change = true;
			this.bossTimerStarted = true;
			this.eventId2 = 214;
			this.changeHeroState(50);
		}
		
		if (change) {
			this.setState(14);
			MenuScreen.instance.setScreen(1);
			GameCanvas.instance.pause();
		}
		
		// Phase 0 is the rest between volleys: the next volley starts 5 s after lastSpawnTime.
		if (GameCanvas.instance.elapsed - this.lastSpawnTime > 5000 && this.bossPhase2 == 0) {
			this.bossPhase2 = 1;
			this.bossStateTime = GameCanvas.instance.elapsed;
			this.lastSpawnTime = GameCanvas.instance.elapsed;
			this.bossSpawned = false;
		}
		
		if (this.bossPhase2 == 1) {
			dt3 = GameCanvas.instance.elapsed - this.bossStateTime;
			Animation anim;
			// The phase lasts as long as animation "12" of boss_3.anm3, and the bullets are fired
			// 250 ms into it.
			int duration = (anim = Animation.load("boss_3.anm3", "12")).getDuration();
			
			if (dt3 > 250 && !this.bossSpawned) {
				this.bossSpawned = true;
				// Volley size drops from 7 to 4 below 700 HP and to 0 below 500 HP.
				int count = 7;
				if (!this.phaseAFlag) {
					count = 4;
				}
				if (!this.phaseBFlag) {
					count = 0;
				}
				
				int p;
				
				// Chooses the pattern: random points, a row at a random y, either diagonal, or a
				// column at a random x. Each shot's delay argument grows by 200 per bullet.
				if ((p = this.randomInRange(0, 4)) == 0) {
					for (int j = 0; j != count; ++j) {
						this.addIsoBullet(this.randomInRange(this.playArea.x, this.playArea.x + this.playArea.width), this.randomInRange(this.playArea.y, this.playArea.y + this.playArea.height), j * 200, this.kindBossAim);
					}
				}
				if (p == 1) {
					int y = this.randomInRange(this.playArea.y, this.playArea.y + this.playArea.height);
					
					for (int j = 0; j != count; ++j) {
						// Shots are evenly spaced: with count 7 and a width of 480 the step is 68,
						// giving x = 96, 164, ..., 504. The divisions by count sit inside the
						// loops, so a count of 0 never divides.
						this.addIsoBullet(this.playArea.x + j * (this.playArea.width / count), y, j * 200, this.kindBossAim);
					}
				}
				if (p == 2) {
					for (int j = 0; j != count; ++j) {
						this.addIsoBullet(this.playArea.x + j * (this.playArea.width / count), this.playArea.y + j * (this.playArea.height / count), j * 200, this.kindBossAim);
					}
				}
				if (p == 3) {
					for (int j = 0; j != count; ++j) {
						this.addIsoBullet(this.playArea.x + this.playArea.width - j * (this.playArea.width / count), this.playArea.y + j * (this.playArea.height / count), j * 200, this.kindBossAim);
					}
				}
				if (p == 4) {
					int x = this.randomInRange(this.playArea.x, this.playArea.x + this.playArea.width);
					
					for (int j = 0; j != count; ++j) {
						this.addIsoBullet(x, this.playArea.y + j * (this.playArea.height / count), j * 200, this.kindBossAim);
					}
				}
			}
			
			if (dt3 > duration) {
				this.bossPhase2 = 0;
			}
		}
		
		this.updateBullets2();
		this.energy = MathUtil2.clamp(this.energy, 0, 100);
		// While bossAttackMode is 1, the hero's shot point above him can hurt the boss at most
		// once every 100 ms, for 5 HP; 1000 HP therefore takes at least 200 hits, about 20 s.
		if (this.bossAttackMode == 1 && (dt3 = GameCanvas.instance.elapsed - this.lastBossShot) > 100) {
			Rect hitbox;
			if ((hitbox = new Rect(this.bossX - this.bossHalfWidth, this.bossY - this.bossHalfHeight, this.bossHalfWidth << 1, this.bossHalfHeight)).contains(this.heroX, this.heroY - this.bossShotOffsetY)) {
				this.lastBossShot = GameCanvas.instance.elapsed;
				this.bossHp2 -= 5;
				this.bossHp2 = MathUtil2.clamp(this.bossHp2, 0, 1000);
				this.addAnimation(9, this.randomInRange(this.heroX - 34, this.heroX + 34), this.randomInRange(this.heroY - this.bossShotOffsetY - 34, this.heroY - this.bossShotOffsetY + 34));
			}
		}
		
		if (this.energy == 0 && this.heroState != 56) {
			this.changeHeroState(56);
		}
		if (this.heroState == 56) {
			if ((dt3 = GameCanvas.instance.elapsed - this.lastPickupTime) > 150) {
				this.lastPickupTime = GameCanvas.instance.elapsed;
				this.addAnimation(9, this.randomInRange(this.heroX - 34, this.heroX + 34), this.randomInRange(this.heroY - 34, this.heroY + 34));
			}
			
			if (dt2 > 3000L && this.mode == 11) {
				this.setState(13);
			}
		}
		// Once both flags are cleared, the next rest in phase 0 moves to phase 2, and the cycle of
		// phases 3-6 never returns to phase 0, so volleys stop.
		if (this.phaseAFlag && this.bossHp2 < 700) {
			this.phaseAFlag = false;
		}
		if (this.phaseBFlag && this.bossHp2 < 500) {
			this.phaseBFlag = false;
		}
		if (!this.phaseAFlag && !this.phaseBFlag && this.bossPhase2 == 0) {
			this.bossPhase2 = 2;
			this.bossStateTime = GameCanvas.instance.elapsed;
			this.bossSpawned = false;
		}
		
		if (this.bossPhase2 == 2) {
			dt3 = GameCanvas.instance.elapsed - this.bossStateTime;
			Animation anim;
			int duration = (anim = Animation.load("boss_3.anm3", "18")).getDuration();
			
			// A single falling bullet is dropped from 96 px below the boss, 800 ms into animation
			// "18".
			if (dt3 > 800 && !this.bossSpawned) {
				this.bossSpawned = true;
				
				this.addIsoBullet(this.bossX, this.bossY + 96, 0, this.kindBossSpread);
			}
			
			if (dt3 > duration) {
				this.bossPhase2 = 3;
				this.bossStateTime = GameCanvas.instance.elapsed;
			}
		}
		
		// Phases 3 and 5 ease bossY from 0 to -320 and back over 2000 ms, with phase 4 in between.
		if (this.bossPhase2 == 3) {
			dt3 = GameCanvas.instance.elapsed - this.bossStateTime;
			this.bossY = MathUtil2.ease(0L, -320L, 2000L, dt3, 10L);
			
			if (dt3 > 2000) {
				this.bossPhase2 = 4;
				this.bossStateTime = GameCanvas.instance.elapsed;
			}
		}
		
		if (this.bossPhase2 == 4) {
			dt3 = GameCanvas.instance.elapsed - this.bossStateTime;
			
			int dt4;
			// lastSpawnTime is reused as the drop timer; at one drop per 500 ms, the 5 s phase
			// releases about 10 bullets from 480 px above playArea.
			if ((dt4 = GameCanvas.instance.elapsed - this.lastSpawnTime) > this.spawnInterval) {
				this.addIsoBullet(this.randomInRange(this.playArea.x, this.playArea.x + this.playArea.width), this.playArea.y - 480, 0, this.kindBossSpread);
				this.lastSpawnTime = GameCanvas.instance.elapsed;
			}
			
			if (dt3 > 5000) {
				this.bossPhase2 = 5;
				this.bossStateTime = GameCanvas.instance.elapsed;
			}
		}
		
		if (this.bossPhase2 == 5) {
			dt3 = GameCanvas.instance.elapsed - this.bossStateTime;
			this.bossY = MathUtil2.ease(-320L, 0L, 2000L, dt3, 10L);
			
			if (dt3 > 2000) {
				this.bossPhase2 = 6;
				this.bossStateTime = GameCanvas.instance.elapsed;
			}
		}
		
		// Phase 6 holds for 8 s and then restarts the cycle at phase 3.
		if (this.bossPhase2 == 6 && (dt3 = GameCanvas.instance.elapsed - this.bossStateTime) > 8000) {
			this.bossPhase2 = 3;
			this.bossStateTime = GameCanvas.instance.elapsed;
		}
		
		// Zero HP moves the boss to phase 7 from any phase, once, which ends the cycles above.
		if (this.bossHp2 == 0 && this.bossPhase2 != 7) {
			this.bossPhase2 = 7;
			this.bossStateTime = GameCanvas.instance.elapsed;
			this.resetTime();
		}
		
		// Mode 12 follows 5 s after defeat, only from mode 11.
		if (this.bossPhase2 == 7 && (dt3 = GameCanvas.instance.elapsed - this.bossStateTime) > 5000 && this.mode == 11) {
			this.setState(12);
		}
	}
	
	//spawns enemies from the active group on both sides, then picks a new group the hero stands in
	private void updateBulletGroups() {
		int i;
		int j;
		// The group type selects the enemy kind; type 2 mixes kinds 1000 and 1005 roughly 3:1, and
		// an unknown type falls back to 1000.
		if (this.hitIndex != -1) {
			i = this.bullets[this.hitIndex];
			j = 1000;
			if (i == 1) {
				j = 1000;
			}
			if (i == 2) {
				if (this.randomInRange(0, 100) < 75) {
					j = 1000;
				} else {
					j = 1005;
				}
			}
			if (i == 3) {
				j = 1005;
			}
			if (i == 4) {
				j = 1011;
			}
			if (i == 5) {
				j = 1017;
			}
			
			int dt3 = GameCanvas.instance.elapsed - this.bullets[this.hitIndex + 10];
			int dt5 = GameCanvas.instance.elapsed - this.bullets[this.hitIndex + 11];
			// Spawn points sit 30 px (3/4 of enemyMargin) outside the group's edges: a left edge
			// of 500 gives x 470.
			int x = this.bullets[this.hitIndex + 1] - this.enemyMargin * 3 / 4;
			int x2 = this.bullets[this.hitIndex + 2] + this.enemyMargin * 3 / 4;
			int n3 = this.countNearbyAhead(x) + this.countNearbyBehind(x2);
			int screamsnt = this.bullets[this.hitIndex + 6] + this.bullets[this.hitIndex + 7];
			// spawnScore is the current nearby count plus the spawns still owed on both sides.
			this.spawnScore = n3 + this.bullets[this.hitIndex + 4] + this.bullets[this.hitIndex + 5];
			
			// A side spawns only after its interval, while spawns remain owed, while its nearby
			// count is under its cap, and while the combined count is under the combined cap.
			if (dt3 > this.bullets[this.hitIndex + 8] && this.bullets[this.hitIndex + 4] > 0 && this.countNearbyAhead(x) < this.bullets[this.hitIndex + 6] && n3 < screamsnt) {
				this.spawnEnemy(j, x, this.findEdge(this.bullets[this.hitIndex + 3], x, false), 1, null);
				this.bullets[this.hitIndex + 10] = GameCanvas.instance.elapsed;
				this.bullets[this.hitIndex + 4]--;
			}
			if (dt5 > this.bullets[this.hitIndex + 9] && this.bullets[this.hitIndex + 5] > 0 && this.countNearbyBehind(x2) < this.bullets[this.hitIndex + 7] && n3 < screamsnt) {
				this.spawnEnemy(j, x2, this.findEdge(this.bullets[this.hitIndex + 3], x2, false), 0, null);
				this.bullets[this.hitIndex + 11] = GameCanvas.instance.elapsed;
				this.bullets[this.hitIndex + 5]--;
			}
			// A group ends once every owed spawn has been made and both sides are clear; zeroing
			// its type keeps it from activating again.
			if (this.bullets[this.hitIndex + 4] == 0 && this.bullets[this.hitIndex + 5] == 0 && this.countNearbyAhead(x) == 0 && this.countNearbyBehind(x2) == 0) {
				this.bullets[this.hitIndex] = 0;
				this.hitIndex = -1;
			}
		}
		// The scan does not stop at a match, so when several groups contain the hero the last one
		// wins; both side timers are reset so that the first spawns wait a full interval.
		if (this.hitIndex == -1) {
			for (int k = 0; k != this.bullets.length / 13; ++k) {
				final int n6 = k * 13;
				Rect hitbox;
				// The group area extends upward from the bottom y by its height, and it is entered
				// only while isGroundState holds.
				if (this.bullets[n6] != 0 && (hitbox = new Rect(this.bullets[n6 + 1], this.bullets[n6 + 3] - this.bullets[n6 + 12], this.bullets[n6 + 2] - this.bullets[n6 + 1], this.bullets[n6 + 12])).contains(this.heroX, this.heroY) && this.isGroundState()) {
					this.hitIndex = n6;
					this.bullets[this.hitIndex + 10] = GameCanvas.instance.elapsed;
					this.bullets[this.hitIndex + 11] = GameCanvas.instance.elapsed;
				}
			}
		}
	}

	//starts the animation of a locator area the hero walks into
	private void activateLocators() {
		// Only one locator sequence can run at a time; selectedObject stays set until it is
		// changed elsewhere.
		if (this.selectedObject == -1) {
			for (int i = 0; i != this.effects.length / 9; ++i) {
				final int n = i * 9;
				Rect hitbox;
				// An area triggers in hero states 10, 11 or 60, and only once, since slot 5 is
				// then set to 1.
				if (this.effects[n] == 1 && (hitbox = new Rect(this.effects[n + 1], this.effects[n + 3], this.effects[n + 2] - this.effects[n + 1], this.effects[n + 4] - this.effects[n + 3])).contains(this.heroX, this.heroY) && (this.heroState == 11 || this.heroState == 10 || this.heroState == 60) && this.effects[n + 5] == 0) {
					this.effects[n + 5] = 1;
					this.selectedObject = n;

					// The file and animation names are built from the stored numbers, for example
					// 12 and 3 give "12.mov3" and "3".
					this.animFile = new StringBuffer().append("").append(this.effects[n + 6]).append(".mov3").toString();
					this.animName = new StringBuffer().append("").append(this.effects[n + 7]).toString();
					String key = new StringBuffer().append("201_").append(this.effects[n + 8]).toString();
					// Expects anchors to hold an int[] under "201_" plus the suffix; index 1 is
					// taken as the x coordinate the hero should face.
					this.shakeTarget = ((int[])this.anchors.get(key))[1];
					Animation.preload(this.animName, 480, 640);
					Animation anim = Animation.load(this.animFile, this.animName);
					this.locatorIdA = Animation.findLocator(anim, true, 0, "LOCATOR", true);
					this.locatorIdB = Animation.findLocator(anim, false, 0, "LOCATOR", true);
					this.locatorX = GameData.camTargetX[0];
					this.locatorY = GameData.camTargetY[0];

					this.changeHeroState(11);
					// The hero faces left (0) when he is to the right of shakeTarget, and right
					// (1) otherwise.
					if (this.heroX > this.shakeTarget) {
						this.facing = 0;
					}
					else {
						this.facing = 1;
					}
					this.setState(10);
				}
			}
		}
	}
	
	//shows the event of an area the hero walks into
	private void checkEventTriggers() {
		for (int i = 0; i != this.eventData.length / 7; ++i) {
			final int n = i * 7;
			Rect hitbox;
			// Events trigger only in mode 0, in the same hero states as locators, and each area
			// fires once.
			if (this.eventData[n] == 1 && this.mode == 0 && (hitbox = new Rect(this.eventData[n + 1], this.eventData[n + 3], this.eventData[n + 2] - this.eventData[n + 1], this.eventData[n + 4] - this.eventData[n + 3])).contains(this.heroX, this.heroY) && (this.heroState == 11 || this.heroState == 10 || this.heroState == 60) && this.eventData[n + 5] == 0) {
				this.eventData[n + 5] = 1;
				this.eventId2 = this.eventData[n + 6];
				this.setState(14);
				MenuScreen.instance.setScreen(1);
				// In attack type 4 the hero goes to state 59 instead of 10.
				if (this.attackType != 4) {
					this.changeHeroState(10);
				}
				else {
					this.changeHeroState(59);
				}
				GameCanvas.instance.pause();
			}
		}
	}
	
	/**
	 * Fills a 4-entry buffer: entries 0 and 1 hold x values, 2 and 3 hold y values. The defaults
	 * come from Camera, the active group's edges override the x pair, and anchor points override
	 * single entries in camera modes 1 and 6.
	 */
	private void fillCameraTarget(int[] buffer) {
		buffer[0] = 0;
		buffer[1] = Camera.getX();
		buffer[2] = 0;
		buffer[3] = Camera.getY();
		
		if (this.hitIndex != -1) {
			buffer[0] = this.bullets[this.hitIndex + 1];
			buffer[1] = this.bullets[this.hitIndex + 2];
		}
		
		if (this.cameraMode == 1 && this.anchors.containsKey("cam")) {
			final int[] firePoint = (int[])this.anchors.get("cam");
			buffer[2] = firePoint[2];
		}
		
		if (this.cameraMode == 6) {
			if (this.anchors.containsKey("CAM1")) {
				buffer[0] = ((int[])this.anchors.get("CAM1"))[1];
			}
			if (this.anchors.containsKey("CAM2")) {
				buffer[1] = ((int[])this.anchors.get("CAM2"))[1];
			}
			if (this.anchors.containsKey("CAM3")) {
				buffer[3] = ((int[])this.anchors.get("CAM3"))[2];
			}
		}
	}
	
	/**
	 * True during the 2000 ms after lastDamageTime, or in hero states 41, 43, 59 or 60.
	 */
	private boolean canBeHit() {
		return GameCanvas.instance.elapsed - this.lastDamageTime < this.hitCooldown || this.heroState == 41 || this.heroState == 43 || this.heroState == 59 || this.heroState == 60;
	}
	
	/**
	 * Switches the mode, with side effects that depend on the new mode; eventTime2 restarts so
	 * that mode-relative delays, such as the 1000 ms in updateStage2, count from here.
	 */
	private void setState(int newMode) {
		int prev = this.mode;
		this.lastState = prev;
		this.mode = newMode;
		this.eventTime2 = GameCanvas.instance.elapsed;
		
		// Mode 17 remembers the mode it was entered from in returnState.
		if (newMode == 17) {
			this.returnState = prev;
			MenuScreen.instance.setScreen(5);
		}
		
		if (this.mode == 4 || this.mode == 13 || this.mode == 22 || this.mode == 26) {
			this.shotCounter = 0;
			SoundPlayer.play(2);
		}
		
		if (newMode == 8 || newMode == 12 || newMode == 21 || newMode == 28 || newMode == 24 || newMode == 25 || newMode == 19) {
			SoundPlayer.play(1);
		}
		
		// Entering mode 15 from mode 0 places the aim point 35 px ahead and 40 px up: a hero at
		// (100, 194) facing right gives (135, 154).
		if (newMode == 15 && prev == 0) {
			if (this.facing == 0) {
				this.targetX = this.heroX - this.aimOffsetX;
			}
			else {
				this.targetX = this.heroX + this.aimOffsetX;
			}
			this.targetY = this.heroY - this.aimOffsetY;
			this.cameraX = this.targetX;
			this.cameraY = this.targetY;
			// Both rectangles are placed relative to the hero: a 320 x 426 box starting at
			// (heroX-160, heroY-213), and a 704 x 922 box starting at (heroX-352, heroY-485).
			this.cameraBounds = new Rect(this.heroX - 400 + 240, this.heroY - 533 + 320, 320, 426);
			this.targetBounds = new Rect(this.heroX - 400 + 48, this.heroY - 533 + 48, 704, 922);
			this.setPhase(1);
		}
		
		// Expects a "bomb" anchor whose indices 1 and 2 give the point stored in aimX1/aimY1.
		if (newMode == 7) {
			this.aimX2 = GameData.camTargetX[0];
			this.aimY2 = GameData.camTargetY[0];
			int[] bomb;
			final int x = (bomb = (int[])this.anchors.get("bomb"))[1];
			final int y = bomb[2];
			this.aimX1 = x;
			this.aimY1 = y;
		}
		
		if (newMode == 5) {
			this.lastFireTime = GameCanvas.instance.elapsed;
		}
	}
	
	/**
	 * Starts move direction from the current target point; direction 6 must be paid for from
	 * energy2, and when the budget is short nothing changes.
	 */
	private void setPhase(int direction) {
		if (direction == 6 && this.energy2 < this.getGunDelay(this.attackType)) {
			return;
		}
		if (direction == 6) {
			this.energy2 -= this.getGunDelay(this.attackType);
			this.energy2 = MathUtil2.clamp(this.energy2, 0, 10000);
		}
		this.moveDirection = direction;
		this.moveStartTime = GameCanvas.instance.elapsed;
		this.startX = this.targetX;
		this.startY = this.targetY;
	}
	
	/**
	 * Same bookkeeping as setPhase, but for moveMode and starting from markX/markY, with no cost.
	 */
	private void setSavedState(int direction) {
		this.moveMode = direction;
		this.moveStartTime2 = GameCanvas.instance.elapsed;
		this.anchorX2 = this.markX;
		this.anchorY2 = this.markY;
	}
	
	//switches to the next attack type allowed for the current level
	private void updateWeapon() {
		// The weights entry for the threshold index sets the cycle length; an index outside the
		// table gives 1, which keeps attack type 0.
		int weaponIndex = MenuScreen.instance.findThresholdIndex(GameData.levelIndex);
		int n = 1;
		
		if (weaponIndex >= 0 && weaponIndex < GameData.weights.length) {
			n = GameData.weights[weaponIndex];
		}
		
		// pendingCount wraps to 0 at n, so with n = 2 the types go 0, 1, 0, 1.
		pendingCount++;
		
		if (this.pendingCount >= n) {
			this.pendingCount = 0;
		}
		
		final int mode = GameData.weaponSequence[this.pendingCount];
		// Leaving attack type 3 returns to mode 0, and leaving type 4 restores hero state 10.
		if (this.attackType == 3) {
			this.setState(0);
		}

		if (this.attackType == 4) {
			this.attackType = mode;
			changeHeroState(10);
		}
		// Type 3 needs hero state 10, no boost lane and mode 0; otherwise pendingCount is stepped
		// back so the next call tries type 3 again.
		if (mode == 3) {
			if (this.heroState != 10 || this.boostLane != -1 || this.mode != 0) {
				--this.pendingCount;
			}
			else {
				this.attackType = mode;
				this.setState(15);
			}
		}
		if (mode == 0) {
			this.attackType = mode;
			this.changeHeroState(10);
			this.setState(0);
		}
		if (mode == 1) {
			this.attackType = mode;
		}
		if (mode == 2) {
			this.attackType = mode;
		}
		// Type 4 has the same preconditions, except that mode 15 is also allowed, and it puts the
		// hero into state 59.
		if (mode == 4) {
			if (heroState == 10 && this.boostLane == -1 && (this.mode == 0 || this.mode == 15)) {
				this.attackType = mode;
				this.changeHeroState(59);
				this.setState(0);
			}
			else {
				--this.pendingCount;
			}
		}
	}
}
