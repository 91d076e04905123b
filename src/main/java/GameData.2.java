/*
 * Holds the tuning values, object pools and level state for the game, and builds a level from its
 * geometry table. init allocates each pool as a flat int array with a fixed number of ints per
 * record, then places the hero at the start point. loadLevel loads the map and tiles and resets
 * the clock and scores. resetPools empties the pools again and needs the arrays init created.
 * spawnGeometry walks the geometry entries and calls the matching add method for each entry.
 * scaleForLargeScreen swaps in larger sizes and speeds, and several fields are static, so their
 * values are shared by every instance.
 */
import java.util.Enumeration;
import java.util.Random;

public final class GameData {
	/**
	 * Starts as null; no code in this class assigns it.
	 */
	public static GameData instance = null;
	private Random random;
	/**
	 * Timing and speed values are longs; the values given here are the defaults, and
	 * scaleForLargeScreen overwrites most of them.
	 */
	private long jumpHoldTime = 12500L;
	private long scrollSpeedX = 12500L;
	private long fallDelay = 13000L;
	private long moverSpeedX = 18500L;
	private long bossSpawnDelay = 18000L;
	private long delayB = 10500L;
	private long climbSpeed = 10000L;
	private long delayC = 3500L;
	private long fleeDelay = 4000L;
	private long delay = 5000L;
	private long bulletSpeed = 100L;
	private long delayM = 3500L;
	private long phaseDuration = 4500L;
	private long bossShotInterval = 4000L;
	private long escortDelay = 5000L;
	private long spawnBase = 4000L;
	private long fireIntervalBase = 4000L;
	private long scrollSpeed = 22000L;
	private long jumpSpeed = 13500L;
	private long runSpeed = 12000L;
	private long hitDelay = 200L;
	private long longDelay = 300L;
	private long wallJumpSpeedY = 12000L;
	private long wallJumpSpeedX = 9000L;
	private long wallJumpDelay = 700L;
	private long dashSpeedX = 5000L;
	private long backSpeed = 5500L;
	private long backDelay = 350L;
	/**
	 * These scale factors are ints, unlike the long speeds above, and scaleForLargeScreen replaces
	 * them with integer-divided products.
	 */
	private int heroSpeedScaleFactor = 20000;
	private int heroBulletsSpeedScaleFactor = 20000;
	private int bossSpeedScaleFactor = 40000;
	private int enemySpeedScaleFactor = 22000;
	private int platformSpeedScaleFactor = 12000;
	/**
	 * Default divisor is 3; the large-screen layout sets it to 1.
	 */
	private long speedDivisor = 3L;
	private long defaultBulletSpeed = 10000L;
	private long bulletSpeedType4 = 9000L;
	private long bulletSpeedType2008 = 9000L;
	private long bossBulletSpeed = 16000L;
	private long blinkDelay = 2000L;
	private long respawnDelay = 3000L;
	private long gravityStep = 18L;
	private long recoilSpeed = 4000L;
	private int shakeRange = 1200;
	/**
	 * Stays null until init allocates 14 entries.
	 */
	private int[] slotValues = null;
	/**
	 * Static copy of the five item counts; spawnGeometry copies it into items at the start of each
	 * spawn.
	 */
	private static int[] savedItems = null;
	/**
	 * Static, so a second instance shares and overwrites the same five entries; init zeroes both
	 * arrays.
	 */
	private static int[] items = null;
	/**
	 * Holds 22 ascending frame numbers; the sequence jumps from 93 to 95.
	 */
	public static int[] frameIndexes = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};
	/**
	 * These four flag arrays are sized to triggers.length in init, so triggers must already be set
	 * before init runs.
	 */
	private boolean[] touchedFlags;
	private boolean[] clearedFlags;
	private boolean[] markedFlags;
	private boolean[] flaggedFlags;
	/**
	 * The view margins and scroll zones are static, so scaleForLargeScreen changes them for every
	 * instance and init does not restore them.
	 */
	private static int viewMarginX = 50;
	private static int viewMarginTop = 115;
	private static int viewMarginBottom = 200;
	private static int scrollZoneLeft = 130;
	private static int scrollZoneRight = 130;
	private static int scrollZoneHeight = 400;
	private int sideSensorDist = 25;
	private int sensorSpread = 7;
	private int sensorOffsetX = 0;
	private int footSensorDist = 11;
	private int headSensorY = -35;
	private int barWidth = 80;
	private int barHeight = 40;
	private int headSensorSpread = 7;
	private int ceilingSensorY = -34;
	private int ceilingSensorDist = 9;
	private int bodyHeight = 35;
	private int standHeight = 40;
	private int bodyHalfWidth = 15;
	private int bodyWidth = 24;
	private int shotRange = 100;
	private int shotSpread = 6;
	private int shotRangeUp = 100;
	private int muzzleOffsetX = 20;
	private int muzzleOffsetY = 60;
	private int enemyViewRange = 195;
	private int enemyViewHeight = 50;
	private int enemyAttackRange = 195;
	private int enemyHalfWidth = 21;
	private int enemyChaseRange = 140;
	private int enemyStepX = 21;
	private int enemyHeight = 45;
	private int enemyHitHeight = 43;
	/**
	 * Starts as an empty Rect; the large-screen layout replaces it with a 228 by 82 rect at the
	 * origin.
	 */
	private Rect barRect = new Rect();
	private int pickupRadius = 15;
	private int pickupRange = 50;
	private int ledgeGrabDist = 20;
	private int barrelHalfWidth = 36;
	private int barrelHalfHeight = 35;
	private int manholeHalfWidth = 35;
	private int manholeHalfHeight = 40;
	private int mineHalfWidth = 12;
	private int mineHalfHeight = 20;
	private int laserHalfWidth = 12;
	private int laserRange = 70;
	private int laserHalfHeight = 50;
	private int electroHalfWidth = 10;
	private int electroHalfHeight = 40;
	private int electroRange = 50;
	private int electroReach = 80;
	private int sawHalfWidth = 17;
	private int sawHalfHeight = 17;
	private int plasmaHalfWidth = 13;
	private int plasmaHalfHeight = 13;
	private int plasmaRange = 120;
	private int pongHalfWidth = 7;
	private int pongHalfHeight = 7;
	private int guitarHalfWidth = 40;
	private int guitarRange = 150;
	private int guitarHalfHeight = 45;
	private int bossHalfWidth = 40;
	private int bossRange = 150;
	private int liftHalfWidth = 20;
	private int liftHalfHeight = 20;
	private int rotatorRadius = 120;
	private int rotatorHalfWidth = 50;
	private int doorHalfWidth = 60;
	private int doorHalfHeight = 60;
	private int switchHalfWidth = 7;
	private int boss4Range = 150;
	private int boss4HalfWidth = 40;
	private int rainDropWidth = 4;
	private int rainDropLength = 30;
	private int rainZoneHeight = 160;
	private int bonusHalfWidth = 53;
	private int bonusHalfHeight = 33;
	private int checkpointHeight = 50;
	private int checkpointHalfWidth = 25;
	private int upgradeHalfWidth = 32;
	private int explosionRadius = 45;
	private int bigExplosionRadius = 65;
	private int sparkHalfWidth = 30;
	private int sparkHalfHeight = 30;
	private int sparkSpread = 30;
	private int smallSparkHalfWidth = 15;
	private int smallSparkHalfHeight = 15;
	private int impactHalfWidth = 33;
	private int impactHalfHeight = 33;
	private int impactOffsetX = 10;
	private int impactOffsetY = -30;
	private int smokeOffsetX = 0;
	private int smokeOffsetY = -20;
	private int smokeSize = 9;
	private int smokeRise = 40;
	private int debrisSize = 10;
	private int debrisSpread = 25;
	private int shellSize = 12;
	private int shellOffsetY = 41;
	private int bubbleSize = 14;
	private int bubbleRise = 14;
	private int flameLength = 30;
	private int flameWidth = 20;
	private int beamLength = 70;
	private int beamWidth = 20;
	private int trailSize = 9;
	private int trailLength = 50;
	private int hudIconSize = 13;
	private int hudIconSpacing = 40;
	private int hudBarX = 45;
	private int hudBarY = 10;
	private int hudTextX = 45;
	private int hudTextY = 25;
	private int hudScoreX = 80;
	private int hudScoreY = 20;
	private int messageBoxY = 59;
	private int messageBoxHeight = 100;
	private int messageBoxWidth = 480;
	private int lineHeight = 18;
	private int cameraLookAhead = 500;
	private int fallLimit = 2432;
	private int cameraOffsetY = 115;
	private int minAngle = -360;
	private int maxAngle = 360;
	private int orbitRadius = 246;
	private int orbitSteps = 9;
	private int orbitSpeed = 3;
	private int dashOffsetX = 27;
	private int dashOffsetY = 45;
	private int slideHalfWidth = 34;
	private int slideHalfHeight = 45;
	private int jumpHeight = 130;
	private int jumpOffsetX = 45;
	private int doubleJumpHeight = 90;

	// Rescales sizes and speeds for the large screen layout
	private void scaleForLargeScreen() {
		// Each assignment overwrites a default; fields not named here keep their initial values.
		liftHalfWidth = 40;
		liftHalfHeight = 40;
		speedDivisor = 1L;
		bossRange = 300;
		pickupRange = 100;
		pickupRadius = 30;
		jumpHeight = 230;
		jumpOffsetX = 90;
		doubleJumpHeight = 160;
		cameraLookAhead = 1200;
		enemyViewRange = 380;
		enemyViewHeight = 100;
		enemyAttackRange = 400;
		enemyHalfWidth = 42;
		enemyChaseRange = 310;
		enemyStepX = 42;
		enemyHeight = 90;
		enemyHitHeight = 70;
		jumpHoldTime = 22500L;
		delay = 10000L;
		shotRange = 201;
		shotSpread = 16;
		shotRangeUp = 201;
		muzzleOffsetX = 40;
		muzzleOffsetY = 122;
		viewMarginX = 136;
		viewMarginTop = 313;
		viewMarginBottom = 545;
		scrollZoneLeft = 225;
		scrollZoneRight = 354;
		scrollZoneHeight = 400;
		scrollSpeedX = 25909;
		fallDelay = 26454;
		// Integer arithmetic: 13500 * 480 = 6480000, and 6480000 / 176 truncates to 36818.
		moverSpeedX = 13500 * 480 / 176;
		bossSpawnDelay = 13500 * 480 / 176;
		delayB = 25090;
		climbSpeed = 25090;
		delayC = 7090;
		fleeDelay = 7909;
		delayM = 7090;
		phaseDuration = 9000;
		bossShotInterval = 7909;
		spawnBase = 7909;
		jumpSpeed = 27272;
		runSpeed = 24272;
		hitDelay = 310L;
		longDelay = 310L;
		wallJumpSpeedY = 24272;
		wallJumpSpeedX = 18272;
		wallJumpDelay = 700L;
		dashSpeedX = 10090;
		backSpeed = 10909;
		backDelay = 300L;
		// 14800 * 480 / 176 truncates to 40363; the boss factor gives 29700 * 480 / 176 = 81000.
		heroSpeedScaleFactor = 14800 * 480 / 176;
		heroBulletsSpeedScaleFactor = 14800 * 480 / 176;
		bossSpeedScaleFactor = 29700 * 480 / 176;
		enemySpeedScaleFactor = 16000 * 480 / 176;
		platformSpeedScaleFactor = 24000;
		blinkDelay = 3545;
		respawnDelay = 6272;
		gravityStep = 18L;
		recoilSpeed = 8181;
		shakeRange = 3000;
		sideSensorDist = 51;
		sensorSpread = 16;
		sensorOffsetX = 0;
		footSensorDist = 27;
		headSensorY = -70;
		headSensorSpread = 16;
		ceilingSensorY = -70;
		ceilingSensorDist = 19;
		bodyHeight = 70;
		standHeight = 81;
		bodyHalfWidth = 30;
		bodyWidth = 49;
		ledgeGrabDist = 11;
		fallLimit = 2432;
		cameraOffsetY = 229;
		minAngle = -360;
		maxAngle = 360;
		orbitRadius = 492;
		orbitSteps = 9;
		orbitSpeed = 3;
		dashOffsetX = 60;
		dashOffsetY = 109;
		slideHalfWidth = 68;
		slideHalfHeight = 100;
		// spawnBase was already set to the same value above; the second assignment changes
		// nothing.
		spawnBase = 7909;
		fireIntervalBase = 7909;
		scrollSpeed = 16000 * 480 / 176;
		barrelHalfWidth = 73;
		barrelHalfHeight = 70;
		manholeHalfWidth = 70;
		manholeHalfHeight = 81;
		mineHalfWidth = 24;
		mineHalfHeight = 40;
		laserHalfWidth = 24;
		laserRange = 139;
		laserHalfHeight = 103;
		electroHalfWidth = 19;
		electroHalfHeight = 81;
		electroRange = 103;
		electroReach = 163;
		sawHalfWidth = 32;
		sawHalfHeight = 32;
		plasmaHalfWidth = 24;
		plasmaHalfHeight = 24;
		plasmaRange = 245;
		pongHalfWidth = 19;
		pongHalfHeight = 19;
		guitarHalfWidth = 81;
		guitarRange = 305;
		guitarHalfHeight = 92;
		bossHalfWidth = 81;
		rotatorRadius = 218;
		rotatorHalfWidth = 100;
		doorHalfWidth = 122;
		doorHalfHeight = 122;
		switchHalfWidth = 19;
		boss4Range = 302;
		boss4HalfWidth = 81;
		rainDropWidth = 4;
		rainDropLength = 60;
		rainZoneHeight = 160;
		bonusHalfWidth = 53;
		checkpointHalfWidth = 50;
		upgradeHalfWidth = 60;
		bonusHalfHeight = 90;
		checkpointHeight = 136;
		explosionRadius = 90;
		bigExplosionRadius = 122;
		sparkHalfWidth = 62;
		sparkHalfHeight = 62;
		sparkSpread = 54;
		smallSparkHalfWidth = 32;
		smallSparkHalfHeight = 32;
		impactHalfWidth = 68;
		impactHalfHeight = 68;
		impactOffsetX = 19;
		impactOffsetY = -62;
		smokeOffsetX = 0;
		smokeOffsetY = -40;
		smokeSize = 19;
		smokeRise = 81;
		debrisSize = 21;
		debrisSpread = 51;
		shellSize = 24;
		shellOffsetY = 84;
		bubbleSize = 27;
		bubbleRise = 30;
		flameLength = 62;
		flameWidth = 49;
		beamLength = 141;
		beamWidth = 38;
		trailSize = 24;
		trailLength = 136;
		hudIconSize = 30;
		hudIconSpacing = 81;
		hudBarX = 90;
		hudBarY = 27;
		hudTextX = 122;
		hudTextY = 51;
		hudScoreX = 218;
		hudScoreY = 54;
		messageBoxY = 117;
		messageBoxHeight = 201;
		lineHeight = 43;
		defaultBulletSpeed = 4950;
		bulletSpeedType4 = 4473;
		bulletSpeedType2008 = 4473;
		bossBulletSpeed = 8066;
		barWidth = 150;
		barHeight = 55;
		// rainZoneHeight was set to 160 earlier in this method; this later value of 80 is the one
		// that stays.
		rainZoneHeight = 80;
		// messageBoxHeight, messageBoxY and messageBoxWidth are assigned again here, so the final
		// values are 88, 130 and 130, not the earlier 201 and 117.
		messageBoxHeight = 88;
		messageBoxY = 130;
		messageBoxWidth = 130;
		barRect = new Rect(0, 0, 228, 82);
	}

	public final void init() {
		// Seeding from the current time gives a different random sequence on each run.
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		// Setting this to 0 means spawnGeometry's upgrade-point check passes only on level 0 until
		// the value is raised.
		unlockedLevel = 0;
		// Each enemy record is 25 ints wide, and the record for slot i starts at i * 25.
		// savedEnemies has the same layout but no loop clears it.
		enemies = new int[maxEnemies * 25];
		savedEnemies = new int[maxEnemies * 25];
		// A new Java array is already all zero, so this loop clears only what is already zero. It
		// mirrors the per-pool clearing in resetPools, which writes just the first int of each
		// record.
		for (int index = 0; index != maxEnemies; index++) {
			enemies[index * 25] = 0;
		}
		// Blocker records are 16 ints wide, and the shift by 4 is a multiply by 16.
		blockers = new int[maxBlockers << 4];
		for (int index = 0; index != maxBlockers; index++) {
			blockers[index << 4] = 0;
		}
		// bulletsA and bulletsB share maxBullets and a record width of 9 ints.
		bulletsA = new int[maxBullets * 9];
		for (int index = 0; index != maxBullets; index++) {
			bulletsA[index * 9] = 0;
		}
		bulletsB = new int[maxBullets * 9];
		for (int index = 0; index != maxBullets; index++) {
			bulletsB[index * 9] = 0;
		}
		// Records here are 8 ints wide, and the shift by 3 is a multiply by 8.
		bulletData = new int[maxBulletData << 3];
		for (int index = 0; index != maxBulletData; index++) {
			bulletData[index << 3] = 0;
		}
		particles = new int[maxParticles * 7];
		for (int index = 0; index != maxParticles; index++) {
			particles[index * 7] = 0;
		}
		// resetSlots runs before animations and the later pools are allocated, so it must not
		// depend on those arrays.
		resetSlots();
		animations = new int[maxAnimations * 7];
		for (int index = 0; index != maxAnimations; index++) {
			animations[index * 7] = 0;
		}
		effectData = new int[maxEffectData * 6];
		for (int index = 0; index != maxEffectData; index++) {
			effectData[index * 6] = 0;
		}
		animations2 = new int[maxAnimations2 * 9];
		for (int index = 0; index != maxAnimations2; index++) {
			animations2[index * 9] = 0;
		}
		sparks = new int[maxSparks * 5];
		for (int index = 0; index != maxSparks; index++) {
			sparks[index * 5] = 0;
		}
		// Projectile records are 13 ints wide; savedProjectiles gets the same size but only
		// projectiles is cleared.
		projectiles = new int[maxProjectiles * 13];
		savedProjectiles = new int[maxProjectiles * 13];
		for (int index = 0; index != maxProjectiles; index++) {
			projectiles[index * 13] = 0;
		}
		effects = new int[maxEffects * 9];
		for (int index = 0; index != maxEffects; index++) {
			effects[index * 9] = 0;
		}
		events = new int[maxEvents * 7];
		for (int index = 0; index != maxEvents; index++) {
			events[index * 7] = 0;
		}
		// slotValues is allocated only after resetSlots has already run above.
		slotValues = new int[14];
		savedItems = new int[5];
		items = new int[5];
		for (int index = 0; index != 5; index++) {
			savedItems[index] = 0;
			items[index] = 0;
		}
		// counters and savedCounters always have 9 entries each, and both start at zero.
		counters = new int[9];
		savedCounters = new int[9];
		for (int index = 0; index < counters.length; index++) {
			counters[index] = 0;
			savedCounters[index] = 0;
		}
		// Reading triggers.length throws NullPointerException if triggers has not been set yet.
		touchedFlags = new boolean[triggers.length];
		clearedFlags = new boolean[triggers.length];
		markedFlags = new boolean[triggers.length];
		flaggedFlags = new boolean[triggers.length];
		for (int index = 0; index < touchedFlags.length; index++) {
			touchedFlags[index] = false;
			clearedFlags[index] = false;
			markedFlags[index] = false;
			flaggedFlags[index] = false;
		}
		// initHero must run before the hero is positioned. The start point copied here can be
		// replaced later when spawnGeometry reads a type-100 entry.
		initHero();
		heroX = startX;
		heroY = startY;
		resetHero(true);
		placeHero(heroX, heroY, true);
	}

	/**
	 * Stores the level id and file names, loads the map, then resets the clock, scores and state.
	 * levelReady is left false for later code to set.
	 */
	private void loadLevel(String mapFile, String tileFile, boolean cacheFirst, int levelId) {
		this.levelId = levelId;
		this.mapFile = mapFile;
		this.tileFile = tileFile;
		// With cacheFirst set, the map file is cached before the load below reads it.
		if (cacheFirst) {
			MapData.cache(this.mapFile);
		}
		MapData map = MapData.load(this.mapFile, this.tileFile);
		// Tiles are prepared with the fixed arguments 480 and 640 whatever the map size.
		MapData.prepareTiles(this.tileFile, 480, 640);
		GameClock.setRunning(true);
		GameClock.setTime(0L);
		levelReady = false;
		// Map size is read from the loaded map. The scroll offset and the level score start at 0.
		mapWidth = MapData.getWidth(map);
		mapHeight = MapData.getHeight(map);
		mapOffset = 0;
		levelScore = 0;
		// Progress.instance must be non-null here, or this line throws.
		totalScore = Progress.instance.score;
		setState(5);
		Screen.instance.setMode(1);
	}

	/**
	 * Needs init to have allocated every pool. Only the first int of each record is cleared; the
	 * other ints of a record keep their old values. savedEnemies, savedProjectiles, items and
	 * counters are left untouched.
	 */
	private void resetPools() {
		// -1 means no enemy slot is currently selected.
		activeEnemy = -1;
		for (int index = 0; index != maxEnemies; index++) {
			enemies[index * 25] = 0;
		}
		for (int index = 0; index != maxBlockers; index++) {
			blockers[index << 4] = 0;
		}
		for (int index = 0; index != maxAnimations; index++) {
			animations[index * 7] = 0;
		}
		for (int index = 0; index != maxAnimations2; index++) {
			animations2[index * 9] = 0;
		}
		for (int index = 0; index != maxBullets; index++) {
			bulletsA[index * 9] = 0;
		}
		for (int index = 0; index != maxBulletData; index++) {
			bulletData[index << 3] = 0;
		}
		for (int index = 0; index != maxBullets; index++) {
			bulletsB[index * 9] = 0;
		}
		for (int index = 0; index != maxEffectData; index++) {
			effectData[index * 6] = 0;
		}
		for (int index = 0; index != maxParticles; index++) {
			particles[index * 7] = 0;
		}
		for (int index = 0; index != maxSparks; index++) {
			sparks[index * 5] = 0;
		}
		for (int index = 0; index != maxProjectiles; index++) {
			projectiles[index * 13] = 0;
		}
		for (int index = 0; index != maxEffects; index++) {
			effects[index * 9] = 0;
		}
		for (int index = 0; index != maxEvents; index++) {
			events[index * 7] = 0;
		}
		resetSlots();
	}

	// Creates the level's objects from the geometry table entries
	private void spawnGeometry() {
		// Energy and items come back from their saved copies. Health, power and the kill, hit and
		// shot tallies restart at 100, 10000 and 0.
		gameOver = false;
		energy = savedEnergy;
		for (int index = 0; index != 5; index++) {
			items[index] = savedItems[index];
		}
		health = 100;
		power = 10000;
		kills = 0;
		hits = 0;
		shots = 0;
		// Objects are created in whatever order keys() yields. If several entries share a type,
		// such as the start point, the last one read wins.
		Enumeration enumeration = geometry.keys();
		while (enumeration.hasMoreElements()) {
			String key;
			// params[0] selects the object type. In bounds, index 1 and 2 give the centre and
			// index 3 and 4 give the half-width and half-height.
			int[] params = GeometryKey.parse(key = (String) enumeration.nextElement());
			int[] bounds = (int[]) geometry.get(key);
			try {
				// Each case ends with continue, which moves straight to the next key. Types with
				// no case, such as 3 or 31, fall to default and are skipped.
				switch (params[0]) {
				case 0: {
					int x = bounds[1];
					int y = bounds[2];
					System.out.println(new StringBuffer().append("dedected enemy1: ").append(key).toString());
					addEnemy(1000, x, y, 0, params);
					continue;
				}
				case 1: {
					System.out.println(new StringBuffer().append("dedected enemy2( barrel ): ").append(key)
							.toString());
					// Path enemies receive the whole params and bounds arrays instead of a single
					// point.
					addPathEnemy(1001, params, bounds);
					continue;
				}
				case 2: {
					int x = bounds[1];
					int y = bounds[2];
					System.out.println(new StringBuffer().append("dedected enemy3 manhole: ").append(key)
							.toString());
					addEnemy(1002, x, y, 0, params);
					continue;
				}
				case 4: {
					System.out.println(new StringBuffer().append("dedected ENEMY_TYPE4_ELECTRO: ").append(key)
							.toString());
					addPathEnemy(1003, params, bounds);
					continue;
				}
				case 5: {
					System.out.println(new StringBuffer().append("dedected enemy5( mine ): ").append(key)
							.toString());
					addEnemy(1004, bounds[1], bounds[2], 0, params);
					continue;
				}
				case 6: {
					int x = bounds[1];
					int y = bounds[2];
					System.out.println(new StringBuffer().append("dedected enemy1: ").append(key).toString());
					addEnemy(1005, x, y, 0, params);
					continue;
				}
				case 7: {
					System.out.println(new StringBuffer().append("dedected enemy7( laser ): ").append(key)
							.toString());
					addEnemy(1006, bounds[1], bounds[2], 0, params);
					continue;
				}
				case 8: {
					System.out.println(new StringBuffer().append("dedected enemy8( boss ): ").append(key)
							.toString());
					addEnemy(1007, bounds[1], bounds[2], 0, params);
					continue;
				}
				case 9: {
					System.out.println(new StringBuffer().append("dedected enemy9( saw ): ").append(key)
							.toString());
					addPathEnemy(1008, params, bounds);
					continue;
				}
				case 10: {
					System.out.println(new StringBuffer().append("dedected enemy10( plazma ): ").append(key)
							.toString());
					addEnemy(1009, bounds[1], bounds[2], 0, params);
					continue;
				}
				case 11: {
					System.out.println(new StringBuffer().append("dedected enemy11( plazma pong  ): ")
							.append(key).toString());
					addPathEnemy(1010, params, bounds);
					continue;
				}
				case 12: {
					int x = bounds[1];
					int y = bounds[2];
					System.out.println(new StringBuffer().append("dedected enemy12( guitar ): ").append(key)
							.toString());
					addEnemy(1011, x, y, 0, params);
					continue;
				}
				case 13: {
					System.out.println(new StringBuffer().append("dedected enemy13: ").append(key).toString());
					addPathEnemy(1012, params, bounds);
					continue;
				}
				case 14: {
					int x = bounds[1];
					int y = bounds[2];
					// For a centre x of 200 and bounds[3] of 50, the zone spans 150 to 250. top
					// and bottom are built the same way from bounds[4].
					int left = x - bounds[3];
					int top = y - bounds[4];
					// The zone's own parameter is params[2], and the id 1014 sets its kind.
					addEnemyZone(left, x + bounds[3], top, y + bounds[4], params[2], 1014);
					System.out.println(new StringBuffer().append("dedected barrel zone: ").append(key).toString());
					continue;
				}
				case 15: {
					System.out.println(new StringBuffer().append("dedected enemy15: ").append(key).toString());
					addPathEnemy(1015, params, bounds);
					continue;
				}
				case 16: {
					System.out.println(new StringBuffer().append("dedected enemy16: ").append(key).toString());
					addPathEnemy(1016, params, bounds);
					continue;
				}
				case 17: {
					int x = bounds[1];
					int y = bounds[2];
					System.out.println(new StringBuffer().append("dedected enemy17: ").append(key).toString());
					addEnemy(1017, x, y, 0, params);
					continue;
				}
				case 18: {
					int x = bounds[1];
					int y = bounds[2];
					int left = x - bounds[3];
					int top = y - bounds[4];
					addEnemyZone(left, x + bounds[3], top, y + bounds[4], params[2], 1018);
					System.out.println(new StringBuffer().append("dedected rain zone: ").append(key).toString());
					continue;
				}
				case 19: {
					System.out.println(new StringBuffer().append("dedected enemy19( rotator ): ").append(key)
							.toString());
					addPathEnemy(1019, params, bounds);
					continue;
				}
				case 20: {
					System.out.println(new StringBuffer().append("dedected  boss4: ").append(key).toString());
					addEnemy(1020, bounds[1], bounds[2], 0, params);
					continue;
				}
				case 21:
					System.out.println(new StringBuffer().append("dedected switcher: ").append(key).toString());
					addSwitch(1, params, bounds);
					continue;
				case 22:
					System.out.println(new StringBuffer().append("dedected door: ").append(key).toString());
					addDoor(1, params, bounds);
					continue;
				case 30:
					System.out.println(new StringBuffer().append("dedected lift: ").append(key).toString());
					// Geometry types 30 to 36 map to lift kinds 1, 3, 2, 5, 4 and 6, not in
					// numeric order. Type 31 has no case and is skipped.
					addLift(1, params, bounds);
					continue;
				case 32:
					System.out.println(new StringBuffer().append("dedected lift: ").append(key).toString());
					addLift(3, params, bounds);
					continue;
				case 33:
					System.out.println(new StringBuffer().append("dedected lift: ").append(key).toString());
					addLift(2, params, bounds);
					continue;
				case 34:
					System.out.println(new StringBuffer().append("dedected lift: ").append(key).toString());
					addLift(5, params, bounds);
					continue;
				case 35:
					System.out.println(new StringBuffer().append("dedected lift: ").append(key).toString());
					addLift(4, params, bounds);
					continue;
				case 36:
					System.out.println(new StringBuffer().append("dedected lift(big): ").append(key).toString());
					addLift(6, params, bounds);
					continue;
				case 40:
					System.out.println(new StringBuffer().append("dedected GEOMETRY_TYPE_BONUS_BLUE: ").append(key)
							.toString());
					// Bonus types 40 to 43 map to bonus kinds 1 to 4.
					addBonus(1, bounds);
					continue;
				case 41:
					System.out.println(new StringBuffer().append("dedected GEOMETRY_TYPE_BONUS_MEGAPOWER: ")
							.append(key).toString());
					addBonus(2, bounds);
					continue;
				case 42:
					// upgrade points only appear on the latest unlocked level
					if (currentLevel == unlockedLevel) {
						System.out.println(new StringBuffer().append("dedected GEOMETRY_TYPE_BONUS_UPGRADE_POINT: ")
								.append(key).toString());
						addBonus(3, bounds);
					}
					continue;
				case 43:
					System.out.println(new StringBuffer().append("dedected GEOMETRY_TYPE_BONUS_CHECK_POINT: ")
							.append(key).toString());
					addBonus(4, bounds);
					continue;
				case 50: {
					int x = bounds[1];
					int y;
					// bottom is the centre y plus the half-height. The full height, bounds[4] <<
					// 1, is passed last but one.
					int bottom = (y = bounds[2]) + bounds[4];
					int param2 = params[2];
					int param3 = params[3];
					int param4 = params[4];
					int param5 = params[5];
					int param6 = params[6];
					int param7 = params[7];
					int repeat = 1;
					// The repeat count is 1 unless params has a ninth entry. Example: with 8
					// params, repeat stays 1.
					if (params.length > 8) {
						repeat = params[8];
					}
					addPlatformZone(x - bounds[3], x + bounds[3], bottom, param2, param3, param4, param5, param6, param7,
							bounds[4] << 1, repeat);
					continue;
				}
				case 100: {
					int x = bounds[1];
					int y = bounds[2];
					startX = x;
					// Searches for ground from y down to y + 400 at startX. The respawn point and
					// hero position all take this ground y.
					startY = findGroundY(y, y + 400, startX, true);
					respawnX = startX;
					respawnY = startY;
					heroX = startX;
					heroY = startY;
					resetHero(true);
					// Placing the hero inside the loop means a later type-100 entry moves the hero
					// again.
					placeHero(heroX, heroY, true);
					continue;
				}
				case 200: {
					int x = bounds[1];
					int y = bounds[2];
					int left = x - bounds[3];
					int top = y - bounds[4];
					// Movie zones pass params 1 to 3, while text zones pass only params[1].
					addMovieZone(left, x + bounds[3], top, y + bounds[4], params[1], params[2], params[3]);
					System.out.println(new StringBuffer().append("dedected GEOMETRY_TYPE_MOVIEZONE: ")
							.append(key).toString());
					continue;
				}
				case 202: {
					int x = bounds[1];
					int y = bounds[2];
					int left = x - bounds[3];
					int top = y - bounds[4];
					addTextZone(left, x + bounds[3], top, y + bounds[4], params[1]);
					System.out.println(new StringBuffer().append("dedected GEOMETRY_TYPE_TEXTZONES: ")
							.append(key).toString());
					continue;
				}
				default:
					continue;
				}
			} catch (Exception ex) {
				System.out.println(new StringBuffer().append("Geom logic bug: ").append(key).toString());
			}
		}
		// Level type 1 starts its timer at 30000 with phase 2 and zero ticks.
		if (levelType == 1) {
			levelTimer = 30000;
			timerExpired = false;
			timerPhase = 2;
			timerTicks = 0;
		}
		// Level type 6 clears the boss flags and resets every tower to state 4 with full health
		// and a zero timer. towerHealth and towerTimers must be at least as long as towerStates.
		if (levelType == 6) {
			bossActive = false;
			bossDefeated = false;
			for (int index = 0; index != towerStates.length; index++) {
				towerStates[index] = 4;
				towerHealth[index] = towerMaxHealth;
				towerTimers[index] = 0;
			}
		}
	}
}
