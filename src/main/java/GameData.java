/*
 * Keeps one game session's tuning constants, counters, timers, entity buffers, a stage table and
 * lookup caches as fields of one final class whose only code is the constructor. Field
 * initializers run in textual order before the constructor body, so later fields may be built from
 * earlier ones. Instance fields are rebuilt from these defaults whenever a new GameData is
 * created. Static fields are set once when the class loads and keep whatever values they hold
 * across instances. Arrays and references declared without an initializer stay null until
 * assigned, so reading them first throws NullPointerException.
 */
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class GameData {
    /**
     * Assigned in the constructor, so each new GameData overwrites it and the most recently built
     * object is the one reached through this field.
     */
    public static GameData instance = null;
    /**
     * Has no initializer, so it stays null until assigned; calling it before then throws
     * NullPointerException.
     */
    private Random random;
    /**
     * Plain long defaults with no unit stated in the class. They hold these values before the
     * constructor body runs, so the constructor's call to initDefaults finds them already set.
     */
    private long jumpHoldTime = 12500;
    private long scrollSpeedX = 12500;
    private long fallDelay = 13000;
    private long moverSpeedX = 18500;
    private long bossSpawnDelay = 18000;
    private long delayB = 10500;
    private long climbSpeed = 10000;
    private long delayC = 3500;
    private long diveTriggerDistance = 6000;
    private long delayD = 4000;
    private long attackDistance = 4000;
    private long attackCooldown = 850;
    private long delayF = 500;
    private long delayG = 400;
    private long enemyFireDelay = 4000;
    private long fleeDelay = 4000;
    private long delayH = 1500;
    private long delay = 5000;
    private long delayJ = 2000;
    private long bonusInterval = 6000;
    private long blinkInterval = 700;
    private long bombDelay = 8000;
    private long bulletSpeed = 100;
    private long delayM = 3500;
    private long delayN = 2000;
    private long delayO = 200;
    private long phaseDuration = 4500;
    private long bossShotInterval = 4000;
    private long delayP = 1400;
    private long delayR = 5400;
    private long bossTimeout = 10000;
    private long blinkInterval2 = 350;
    private long bossLaunchDelay = 7000;
    private long delayT = 2000;
    private long escortDelay = 5000;
    private long bulletDelay = 250;
    private long bombDelay2 = 3000;
    /**
     * Declared int inside a block of longs. When combined with a long it is widened to long, but
     * an expression made only of ints stays 32-bit and can overflow.
     */
    private int spawnDelay = 4500;
    private long pauseDelay = 100;
    private long spawnBase = 4000;
    private long fireIntervalBase = 4000;
    private long scrollSpeed = 22000;
    private long jumpSpeed = 13500;
    private long runSpeed = 12000;
    private long hitDelay = 200;
    private long longDelay = 300;
    private long wallJumpSpeedY = 12000;
    private long wallJumpSpeedX = 9000;
    private long wallJumpDelay = 700;
    private long dashSpeedX = 5000;
    private long backSpeed = 5500;
    private long backDelay = 350;
    private long stunDelay = 300;
    private long hitCooldown = 2000;
    /**
     * Integer tuning values mixed with the long ones above. Only shotRange and fireDelay to
     * flashCooldown are int; sparkDelay after them is long again.
     */
    private int shotRange = 300;
    private int fireDelay = 150;
    private int despawnDistance = 100;
    private int maxRange = 7000;
    private int energyRegen = 20;
    private int phaseDuration2 = 600;
    private int pigeonWaitLong = 2600;
    private int pigeonWaitShort = 350;
    private int pigeonWaitMid = 350;
    private int pigeonFlyDelay = 5000;
    private int shotCost = 17;
    private int flashDuration = 7000;
    private int flashCooldown = 1750;
    private long sparkDelay = 100;
    /**
     * Five groups of five delays, named by group and then step. Within each group the values never
     * rise from step 0 to step 4, for example 100, 90, 85, 80, 75 in group 0 and 1000, 700, 600,
     * 500, 400 in group 1. Groups 0, 2 and 4 are identical. Groups 1 and 3 differ only at step 4,
     * with 400 against 450.
     */
    private int gunDelay0_0 = 100;
    private int gunDelay0_1 = 90;
    private int gunDelay0_2 = 85;
    private int gunDelay0_3 = 80;
    private int gunDelay0_4 = 75;
    private int gunDelay1_0 = 1000;
    private int gunDelay1_1 = 700;
    private int gunDelay1_2 = 600;
    private int gunDelay1_3 = 500;
    private int gunDelay1_4 = 400;
    private int gunDelay2_0 = 100;
    private int gunDelay2_1 = 90;
    private int gunDelay2_2 = 85;
    private int gunDelay2_3 = 80;
    private int gunDelay2_4 = 75;
    private int gunDelay3_0 = 1000;
    private int gunDelay3_1 = 700;
    private int gunDelay3_2 = 600;
    private int gunDelay3_3 = 500;
    private int gunDelay3_4 = 450;
    private int gunDelay4_0 = 100;
    private int gunDelay4_1 = 90;
    private int gunDelay4_2 = 85;
    private int gunDelay4_3 = 80;
    private int gunDelay4_4 = 75;
    /**
     * The bonus tiers rise by 5, then by 10, 10 and 10, going from 15 to 50. The side tiers below
     * rise by a steady 15, going from 15 to 75. Both sets start at 15 for tier 0, and each has
     * five entries, the same as each gun delay group.
     */
    private int bonusTier0 = 15;
    private int bonusTier1 = 20;
    private int bonusTier2 = 30;
    private int bonusTier3 = 40;
    private int bonusTier4 = 50;
    private int sideBonusTier0 = 15;
    private int sideBonusTier1 = 30;
    private int sideBonusTier2 = 45;
    private int sideBonusTier3 = 60;
    private int sideBonusTier4 = 75;
    /**
     * The small and medium path lengths are both 20000, so changing one does not change the other.
     * The large length is twice that value.
     */
    private int pathLengthSmall = 20000;
    private int pathLengthMedium = 20000;
    private int pathLengthLarge = 40000;
    private int pathLengthWide = 22000;
    private int pathLengthNarrow = 12000;
    private int turnDistance = 2000;
    private long healRate = 5;
    private long decayRate = 3;
    private int statsInterval = 1000;
    /**
     * Three typed bullet speeds sit beside the default of 10000. Two are slower at 9000 and one is
     * faster at 16000. All are long, like the homing values that follow.
     */
    private long defaultBulletSpeed = 10000;
    private long bulletSpeedType4 = 9000;
    private long bulletSpeedType2008 = 9000;
    private long bulletSpeedType2010 = 16000;
    private int approachDivA = 4;
    private int approachDivB = 6;
    private int approachDivC = 6;
    private int retreatDiv = 7;
    private long homingSideSpeed = 2000;
    private long homingDropFactor = 3000;
    private long homingAccel = 18;
    private long homingLateDrop = 4000;
    private int homingMaxTime = 1200;
    /**
     * Null until assigned. Unlike upgradeLevels below it is per instance, so each new GameData
     * starts without it.
     */
    private int[] heroParams = null;
    /**
     * These two arrays and savedWeaponState are static, so they outlive any single GameData.
     * Building a new instance leaves them as they were instead of restoring null and 0.
     */
    private static int[] upgradeLevels = null;
    private static int[] savedUpgradeLevels = null;
    private static int savedWeaponState = 0;
    /**
     * Starts at -5000 rather than 0, so at tick 0 this moment already lies 5000 ticks in the past.
     * The same holds for lastCheckpointTick, and for hintTime and lastDamageTime, which start at
     * -5000 and -10000.
     */
    private int lastCoinTick = -5000;
    private int lastCheckpointTick = -5000;
    public int difficulty = 0;
    /**
     * All three frame tables hold 22 entries, the same length as achieved. Each is strictly
     * increasing with gaps: frameIds skips 94, ANIM_FRAMES_B skips 103, 109, 113 and 120, and
     * frameIdsB skips 17. An index from 0 to 21 is valid for all four arrays.
     */
    public static int[] frameIds = { 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100 };
    public static int[] ANIM_FRAMES_B = { 101, 102, 104, 105, 106, 107, 108, 110, 111, 112, 114, 115, 116, 117, 118, 119,
            121, 122, 123, 124, 125, 126 };
    public static int[] frameIdsB = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19, 20, 21, 22, 23 };
    /**
     * Public, static and zero-filled, so every flag is false when the class loads and keeps its
     * value when a new GameData is built.
     */
    public static boolean[] achieved = new boolean[22];
    /**
     * These fields hold positions in achieved, all between 0 and 21. achievementIndex0 and
     * achievementIndex1 both hold 0 while achievementIndex1b holds 1, so whatever uses
     * achievementIndex1 reaches the same slot as achievementIndex0.
     */
    private int achievementIndex0 = 0;
    private long unlockTime = 0;
    private int achievementIndex1 = 0;
    private int achievementIndex1b = 1;
    private int achievementIndex3 = 3;
    private int achievementIndex2 = 2;
    private int achievementIndex4 = 4;
    private int achievementIndex5 = 5;
    private int achievementIndex6 = 6;
    private int achievementIndex7 = 7;
    private int achievementIndex8 = 8;
    private int achievementIndex9 = 9;
    private int achievementIndex10 = 10;
    private int achievementIndex11 = 11;
    private int achievementIndex12 = 12;
    private int achievementIndex13 = 13;
    private int achievementIndex14 = 14;
    private int achievementIndex15 = 15;
    private int achievementIndex16 = 16;
    private int achievementIndex17 = 17;
    private int achievementIndex18 = 18;
    private int achievementIndex19 = 19;
    private int achievementIndex20 = 20;
    private int achievementIndex21 = 21;
    private int killCount = 0;
    private int jumpCount = 0;
    private int coinCount = 0;
    private int pointCount = 0;
    /**
     * Four flag arrays with no initializer. They stay null until allocated, so they have no length
     * and cannot be indexed before then.
     */
    private boolean[] touchedFlags;
    private boolean[] clearedFlags;
    private boolean[] markedFlags;
    private boolean[] flaggedFlags;
    private boolean paused = false;
    private boolean loaded = false;
    private boolean hasContinued = false;
    /**
     * cameraBaseX, cameraBaseY, unitScale, minStep, tolerance and the four speeds are static.
     * Changes made while one GameData is current therefore carry over to the next. tolerance is a
     * byte, so it can only hold -128 to 127.
     */
    private static int cameraBaseX = 270;
    private static byte tolerance = 1;
    private static int unitScale = 1000;
    private static int minStep = 50;
    private static int cameraBaseY = 115;
    private static int followSpeed = 200;
    private static int walkSpeed = 130;
    private static int pursuitSpeed = 130;
    private static int fastSpeed = 400;
    private int sideSensorDist = 25;
    private int heroHalfWidth = 7;
    private int heroOffsetX = 0;
    private int hitX2 = 11;
    /**
     * heroOffsetY is negative here, as are diagDropY, offsetY2 and bombOffsetY further down.
     * Adding one of them to a y value decreases it. For example, 194 plus -35 gives 159.
     */
    private int heroOffsetY = -35;
    private int attackRangeY = 80;
    private int attackRangeX = 40;
    private int diagStep = 7;
    private int diagDropY = -34;
    private int landOffset = 9;
    private int aimOffsetX = 35;
    private int aimOffsetY = 40;
    private int muzzleY = 15;
    private int muzzleX = 24;
    private int sightRange = 100;
    private int muzzleOffset = 6;
    private int maxRange2 = 100;
    private int baseOffsetY = 0;
    private int hitHalfWidth2 = 20;
    private int hitHalfHeight2 = 60;
    private int buttonX = 195;
    private int buttonBottom = 50;
    private int buttonX2 = 195;
    private int buttonSizeSmall = 21;
    private int menuLeft = 140;
    private int buttonSizeAlt = 21;
    private int buttonSize = 45;
    private int buttonHeight = 43;
    /**
     * Created with the no-argument Rect constructor for each instance, unlike the four Rects
     * further down that take explicit numbers.
     */
    private Rect menuZone = new Rect();
    private int stepSize = 15;
    private int enemyWidth = 15;
    private int enemyHeight = 50;
    private int attackHeight = 20;
    private int diveMinOffset = 45;
    private int attackOffsetX = 10;
    private int attackOffsetY = 0;
    private int alignTolerance = 36;
    private int attackRange = 35;
    private int chaseRangeX = 35;
    private int bombHalfWidth = 40;
    private int bombHalfHeight = 12;
    private int pickupHalfWidth = 20;
    private int pickupHalfHeight = 12;
    private int sensorWidth = 70;
    private int sensorHeight = 50;
    private int tailWidth = 10;
    private int bodyWidth = 40;
    private int bodyHeight = 50;
    private int wideWidth = 80;
    private int gateHalfWidth = 17;
    private int gateHeight = 17;
    private int platformWidth = 13;
    private int platformHeight = 13;
    private int barWidth = 120;
    private int turretHalfWidth = 7;
    private int turretHeight = 7;
    private int minSideDistance = 40;
    private int maxSideDistance = 150;
    private int kickBoxWidth = 45;
    private int kickBoxHeight = 40;
    private int proximityRadius = 150;
    private int bounceStep = 15;
    private int hitHalfWidth = 20;
    private int hitHalfHeight = 20;
    private int alertWidth = 120;
    private int alertHeight = 50;
    private int grabBoxWidth = 60;
    private int grabBoxHeight = 60;
    private int strikeWidth = 7;
    private int strikeHeight = 150;
    private int enemyMargin = 40;
    private int enemyStep = 4;
    private int enemyGap = 30;
    private int offsetX = 160;
    private int offsetY = 53;
    private int smallBoxWidth = 33;
    private int smallBoxHeight = 50;
    private int smallBoxY = 25;
    private int smallBoxX = 32;
    private int bigBoxWidth = 45;
    private int bigBoxHeight = 65;
    private int hitOffsetX = 30;
    private int hitWidth = 30;
    private int hitHeight = 30;
    private int bombRadiusX = 15;
    private int bombRadiusY = 15;
    private int playerHalfWidth = 33;
    private int playerHalfHeight = 33;
    private int offsetX2 = 10;
    private int offsetY2 = -30;
    private int offsetZ = 0;
    private int bombOffsetY = -20;
    private int bodyHalfWidth = 9;
    private int bodyHeight2 = 40;
    private int smallHalfWidth = 10;
    private int smallHeight = 25;
    private int bigHalfWidth = 12;
    private int bigHeight = 41;
    private int carHalfWidth = 14;
    private int carHalfHeight = 14;
    private int shotRadius = 30;
    private int shotSpeed = 20;
    private int heavyRadius = 70;
    private int heavySpeed = 20;
    private int heavyOffset = 9;
    private int heavyRange = 50;
    private int feetOffset = 13;
    private int feetRange = 40;
    private int feetMargin = 45;
    private int probeHalfWidth = 10;
    private int probeHalfHeight = 45;
    private int projectileSpeed = 25;
    private int projectileRange = 80;
    private int projectileDamage = 20;
    private int projectileLife = 59;
    private int projectileMax = 100;
    /**
     * screenWidth holds 480, the same number that appears as the third argument of all four Rects
     * built near the end of the field list.
     */
    private int screenWidth = 480;
    private int screenHeightHalf = 18;
    /**
     * Static, so the count is not reset to 0 when a new GameData is built.
     */
    private static int bossAimCount = 0;
    private int inputType = 0;
    private long eventTime = 0;
    private int eventX = 0;
    private int eventY = 10;
    private int eventDir = 1;
    private long stateStartTime = 0;
    private long lastEnergyTime = 0;
    private long lastTickTime = 0;
    private int heroX = 100;
    private int heroY = 194;
    /**
     * Copied from heroX while the object is being built, because field initializers run top to
     * bottom. Java rejects this reference if the line is moved above heroX. Changing heroX's
     * default also changes lastHeroX and spawnX. checkpointX and checkpointY hold their own
     * literals of 100 and 194 and must be edited separately.
     */
    private int lastHeroX = heroX;
    private int lastHeroY = heroY;
    private int checkpointX = 100;
    private int checkpointY = 194;
    private int spawnX = heroX;
    private int spawnY = heroY;
    private int anchorX = 0;
    private int anchorY = 0;
    private int energy = 20;
    private boolean checkpointSaved = false;
    private int lastDamageTime = -10000;
    private int energy2 = 10000;
    public int score = 0;
    public int bonus = 0;
    public int coins = 0;
    public int stars = 0;
    /**
     * Starts at -1, which lies outside every array index, so it cannot be confused with slot 0.
     * The same is true of targetSlot, pathIndex and the path fields below it, and of selectedSlot
     * and returnState.
     */
    private int boostLane = -1;
    private boolean hasTarget = false;
    private int targetOffsetX = 0;
    private int targetOffsetY = 0;
    private int attackStage = 1;
    private int targetSlot = -1;
    private int pathIndex = -1;
    private int pathX = -1;
    private int pathY = -1;
    private int pathTargetX = -1;
    private int pathTargetY = -1;
    private int pathTimer = -1;
    private String hintText = "";
    private int hintTime = -5000;
    private int nextMode = 0;
    private Sprite backgroundSprite = null;
    private int lastStatsTime = -1;
    private int attackType = 0;
    private int pendingCount = 0;
    private int hitOffset = 0;
    private int maxOffset = 0;
    private boolean hitFound = false;
    private boolean shotFired = false;
    private int shotCounter = 0;
    private int lastState = -1;
    public int selectedSlot = -1;
    /**
     * Has no initializer, so Java sets it to 0 by default, unlike the explicitly set eventTime
     * above it.
     */
    private int eventTime2;
    private int returnState = -1;
    private String animFile = "";
    private String animName = "";
    private int elapsedTime = 0;
    private int lastFireTime = 0;
    private int eventId = 0;
    private String eventText = "";
    /**
     * maxMaxWeapons holds 14, the same count as the entries in the static weights array at the end
     * of the class.
     */
    private int maxMaxWeapons = 14;
    private int[] eventTimes;
    private String[] eventData2;
    private int eventIndex;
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
     * These four static fields are shared by every instance. The two arrays stay null until
     * assigned, and the two ints start at Java's default of 0.
     */
    private static int[] camTargetX;
    private static int[] camTargetY;
    private static int cameraX2;
    private static int cameraY2;
    private static int goalSpeed;
    private long patternStartTime = 0;
    private int dropInterval = 1000;
    private Object[] tileMap;
    private String backgroundFile = "";
    private Image backgroundImage = null;
    /**
     * The entity buffers have no initializer. Their sizes appear as separate counts beside them:
     * maxEnemies 60, maxBullets 50, bulletCap 15 and effectCap 6.
     */
    private int[] enemies;
    private int[] savedEntities;
    private int maxEnemies = 60;
    private int[] blockers = null;
    private int maxBullets = 50;
    private int[] bullets;
    private int[] savedBullets;
    private int bulletCap = 15;
    private int hitIndex = -1;
    private int spawnScore = -1;
    private int[] effects;
    private int effectCap = 6;
    private int selectedObject = -1;
    private int locatorX = -1;
    private int locatorY = -1;
    private int locatorIdA = -1;
    private int locatorIdB = -1;
    private int shakeTarget = -1;
    private boolean effectsLoaded = false;
    private int[] eventData;
    private int eventCap = 16;
    private int eventId2 = -1;
    private int[] bulletsA;
    private int[] bulletsB;
    private int bulletCap2 = 15;
    private int[] bulletData;
    private int bulletStep = 10;
    /**
     * The kind codes run from 1 to 5 with one value each. None of them is 0, so an int slot that
     * is still zero-filled matches no kind.
     */
    private int kindBossAim = 1;
    private int kindBossSpread = 2;
    private int kindBossHoming = 3;
    private int kindBossRetreat = 4;
    private int kindEnemyCar = 5;
    private int[] particleData;
    private int particleCap = 10;
    private int[] effects2;
    private int effectCap2 = 10;
    private int[] effectData;
    private int animCap = 40;
    private int[] animations;
    private int pathCap = 10;
    /**
     * Only the 60 outer slots exist. Each inner int[][] is null until assigned, so paths[i][j]
     * throws NullPointerException for any i not yet filled. The outer size equals maxEnemies.
     */
    private int[][][] paths = new int[60][][];
    private int[] animations2;
    private int animFrameDelay = 15;
    private int charge = 0;
    private int chargeTime = 0;
    private boolean bombArmed = false;
    private int bossPhase = 2;
    private int bossPhaseTime = 0;
    private int burstTime = 0;
    private int sparkTime = 0;
    private int spawnTime = 0;
    private int aimX1 = -1;
    private int aimY1 = -1;
    private int aimX2 = -1;
    private int aimY2 = -1;
    private boolean introDone = false;
    private boolean escapeDone = false;
    private int lastCameraTime = 0;
    private boolean bossMode = false;
    private int lastRainTime = 0;
    private int lastIdleTime = 0;
    private int lastKeyTime = 0;
    /**
     * Six parallel arrays of length 4, all zero-filled when the object is built. An index from 0
     * to 3 is valid for every one of them.
     */
    private int[] armFrames = new int[4];
    private int[] armOffsetY = new int[4];
    private int[] pieceHealth = new int[4];
    private int[] armHitX = new int[4];
    private int[] armHitY = new int[4];
    private int[] pieceLastShot = new int[4];
    private int cameraX3 = 0;
    private int cameraY3 = 0;
    private int cameraBaseX2 = 0;
    private int markX = 0;
    private int markY = 0;
    private int moveMode = 0;
    private int anchorX2 = 0;
    private int anchorY2 = 0;
    private int moveStartTime2 = 0;
    private long bombTime = 0;
    private Rect cameraBounds2 = null;
    private Rect targetBounds2 = null;
    /**
     * Thirteen names built with new String. Each entry is a separate object from the literal it
     * copies, so it compares equal to "D" or "D_2" through equals but not through ==.
     */
    private String[] heroNames = { new String("D"), new String("D_2"), new String("D_3"), new String("D_4"),
            new String("D_5"), new String("D_6"), new String("D_7"), new String("D_8"), new String("D_9"), new String("D_10"),
            new String("D_11"), new String("D_12"), new String("D_13") };
    private int[] heroFlags;
    private int[] heroCounts;
    private int[] heroFrames;
    private int heroIndex = 0;
    private int enemyIndex = 0;
    /**
     * Thirty literal names. Entry 0 has no suffix, and every entry i from 1 up carries the suffix
     * i plus 1, so index 29 holds HOLE_30.
     */
    private String[] holeNames = { "HOLE", "HOLE_2", "HOLE_3", "HOLE_4", "HOLE_5", "HOLE_6", "HOLE_7", "HOLE_8",
            "HOLE_9", "HOLE_10", "HOLE_11", "HOLE_12", "HOLE_13", "HOLE_14", "HOLE_15", "HOLE_16", "HOLE_17",
            "HOLE_18", "HOLE_19", "HOLE_20", "HOLE_21", "HOLE_22", "HOLE_23", "HOLE_24", "HOLE_25", "HOLE_26",
            "HOLE_27", "HOLE_28", "HOLE_29", "HOLE_30" };
    private int[] carPos;
    private int[] carState;
    private int[] enemyCounts;
    private int lastSparkTime = 0;
    private int lastDropTime = 0;
    /**
     * pigeonLabels and sphereAltNames have three entries each, matching index for index.
     * birdLabels and boxAltNames below have two each: they leave out D_2 and D_5, so index 1 in
     * them holds D_3 and D_6.
     */
    private String[] pigeonLabels = { new String("D"), new String("D_2"), new String("D_3") };
    private String[] sphereAltNames = { new String("D_4"), new String("D_5"), new String("D_6") };
    private int[] pigeonStates;
    private int[] pigeonTimers;
    private int[] pigeonHealth;
    private int[] pigeonX;
    private int[] bullets2;
    private String[] birdLabels = { new String("D"), new String("D_3") };
    private String[] boxAltNames = { new String("D_4"), new String("D_6") };
    private int[] pigeonPos;
    private int[] sphereAltFrames;
    private int[] birdPos;
    private int[] boxAltFrames;
    private int[] birdStates;
    private int[] birdTimers;
    private int[] birdHealth;
    private int[] birdX;
    private int[] birdY;
    private int lastBonusTime = 0;
    private int bossHp;
    private int bossState;
    private int bossTimer;
    private int playerX = 0;
    private int playerY = 0;
    private boolean bossDefeated = false;
    private boolean bossStarted = false;
    private boolean bossHit = false;
    private boolean bossWon = false;
    private boolean bossActive = false;
    private boolean bossLocked = false;
    private Sprite raceSprite = null;
    private int cameraX4 = 0;
    private int cameraY4 = 0;
    private int lastSpawnTime = 0;
    private boolean bossSpawned = false;
    private int bossStateTime = 0;
    private int bossPhase2 = 0;
    /**
     * Starts at 1000, while bossHp above has no initializer and starts at Java's default of 0.
     */
    private int bossHp2 = 1000;
    private int lastBossShot = 0;
    private int bossX = 0;
    private int bossY = 0;
    private boolean phaseAFlag = true;
    private boolean phaseBFlag = true;
    private int lastPickupTime = 0;
    private int energyStart = 0;
    private int bossAttackMode = 2;
    private int spawnInterval = 500;
    /**
     * columns times rows gives 27 cells. leftOffset and rightOffset mirror each other at -360 and
     * 360, and tileSpacing is 115.
     */
    private int baseOffset = 2432;
    private int tileSpacing = 115;
    private int leftOffset = -360;
    private int rightOffset = 360;
    private int barOffset = 246;
    private int columns = 9;
    private int rows = 3;
    /**
     * Each Rect is built from four explicit numbers, with 480 always in third place. cameraBounds3
     * and playArea differ only in the last argument, 320 against 480.
     */
    private Rect playerBounds = new Rect(0, 224, 480, 560);
    private Rect cameraBounds3 = new Rect(96, 192, 480, 320);
    private Rect playArea = new Rect(96, 192, 480, 480);
    private Rect bossBounds = new Rect(96, 0, 480, 640);
    private int hitHalfWidth3 = 27;
    private int hitHalfHeight3 = 45;
    private int shipHalfWidth = 34;
    private int shipHalfHeight = 45;
    private int bossShotOffsetY = 130;
    private int bossHalfWidth = 45;
    private int bossHalfHeight = 90;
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
    /**
     * Null until assigned, unlike the caches further down, which are created empty when the object
     * is built.
     */
    private Hashtable anchors = null;
    private int cameraMode = -1;
    private String soundName = "";
    private String lastText = "";
    // One row per stage: map file, two ids, stage type, background image, movie file and two further ids
    private Object[][] levelData = { { new String(""), new String(""), new String(""), new Integer(4),
            new String("fon_1.png"), new String("1.mov3"), new String("10"), new String("") }, { new String("1.dmp2"),
            new String("1"), new String("1"), new Integer(0), new String("fon_1.png"), new String("1.mov3"), new String("11"),
            new String("") }, { new String(""), new String(""), new String(""), new Integer(5), new String(""),
            new String(""), new String(""), new String("") }, { new String("2.dmp2"), new String("2"), new String("2"),
            new Integer(0), new String("fon_1.png"), new String("1.mov3"), new String("12"), new String("14") }, {
            new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""),
            new String("") }, { new String("3.dmp2"), new String("3"), new String("3"), new Integer(0),
            new String("fon_1.png"), new String("1.mov3"), new String("15"), new String("16") }, { new String(""),
            new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("") },
            { new String("boss_1.dmp2"), new String("boss1"), new String("boss1"), new Integer(1), new String("fon_1.png"),
                    new String("1.mov3"), new String("17"), new String("") }, { new String(""), new String(""),
                    new String(""), new Integer(4), new String("fon_1.png"), new String("1.mov3"), new String("18"),
                    new String("") }, { new String(""), new String(""), new String(""), new Integer(8), new String(""),
                    new String(""), new String(""), new String("") }, { new String(""), new String(""), new String(""),
                    new Integer(4), new String("fon_1.png"), new String("1.mov3"), new String("19"), new String("") },
            { new String("4.dmp2"), new String("4"), new String("4"), new Integer(0), new String(""),
                    new String("2.mov3"), new String("10"), new String("12") }, { new String(""), new String(""),
                    new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("") }, {
                new String("5.dmp2"), new String("5"), new String("5"), new Integer(0), new String(""),
                new String("2.mov3"), new String("13"), new String("14") }, { new String(""), new String(""),
                new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("") }, {
                new String("6.dmp2"), new String("6"), new String("6"), new Integer(3), new String(""),
                new String("2.mov3"), new String("15"), new String("16") }, { new String(""), new String(""),
                new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("") }, {
                new String(""), new String(""), new String(""), new Integer(4), new String(""), new String("2.mov3"),
                new String("17"), new String("") }, {
                new String("boss_2.dmp2"), new String(""), new String("boss3"), new Integer(7),
                new String(""), new String(""), new String(""), new String("") }, {
                new String(""), new String(""), new String(""), new Integer(4),
                new String(""), new String("2.mov3"), new String("18"), new String("") }, {
                new String(""), new String(""), new String(""), new Integer(5),
                new String(""), new String(""), new String(""), new String("") }, {
                new String(""), new String(""), new String(""), new Integer(2),
                new String(""), new String(""), new String(""), new String("") }, {
                new String("7.dmp2"), new String("7"), new String("7"), new Integer(9),
                new String(""), new String("3.mov3"), new String("10"), new String("11") }, {
                new String(""), new String(""), new String(""), new Integer(5),
                new String(""), new String(""), new String(""), new String("") }, {
                new String("8.dmp2"), new String("8"), new String("8"), new Integer(9),
                new String(""), new String("3.mov3"), new String("12"), new String("13") }, {
                new String(""), new String(""), new String(""), new Integer(5),
                new String(""), new String(""), new String(""), new String("") }, {
                new String("9.dmp2"), new String("9"), new String("9"), new Integer(9),
                new String(""), new String("3.mov3"), new String("14"), new String("15") }, {
                new String(""), new String(""), new String(""), new Integer(5),
                new String(""), new String(""), new String(""), new String("") }, {
                new String("boss_4.dmp2"), new String("boss4"), new String("boss4"), new Integer(6),
                new String(""), new String("3.mov3"), new String("18"), new String("") }, {
                new String(""), new String(""), new String(""), new Integer(4),
                new String(""), new String("3.mov3"), new String("19"), new String("") }, {
                new String(""), new String(""), new String(""), new Integer(4),
                new String("fon_1.png"), new String("1.mov3"), new String("20"), new String("") } };
    /**
     * A raw Hashtable built with the diamond operator. With a raw target the inferred type is
     * Hashtable<Object,Object>. The 10 is only the starting capacity, and the table grows as
     * entries are added. Hashtable throws NullPointerException for a null key or value.
     */
    private Hashtable cacheTable = new Hashtable<>(10);
    private int colStart = 0;
    private int[] levelOrder = null;
    /**
     * Column numbers 0 to 7 into each of the 31 eight-cell levelData rows. Column 3, colAltName,
     * holds an Integer in every row while all other columns hold Strings. A read must therefore
     * cast column 3 to Integer and the rest to String, or it throws ClassCastException.
     */
    private int colNone = 0, colName = 1, colIndex = 2, colAltName = 3, colBackground = 4, colTrackName = 5,
            colSound = 6, colSoundAlt = 7;
    /**
     * Static and public, and both are set when the class loads, so a new GameData does not return
     * them to 0 and 1.
     */
    public static int levelIndex = 0, maxLevel = 1;
    private Hashtable cacheA = new Hashtable<>(10);
    private Hashtable cacheB = new Hashtable<>(10);
    /**
     * Every index in this group starts at -1, outside any valid array position, until it is
     * assigned.
     */
    private int d1IndexA = -1, d1IndexB = -1, d2IndexA = -1, d2IndexB = -1, d3IndexA = -1, d3IndexB = -1, d4IndexA = -1,
            d4IndexB = -1, chainStepA = -1, chainStepB = -1, anchorX3 = -1, anchorY3 = -1, faerStep = -1, faerlIndexA = -1,
            faerlIndexB = -1, faerrIndexA = -1, faerrIndexB = -1, slotIndex0 = -1, slotIndex1 = -1, slotIndex2 = -1,
            slotIndex3 = -1, slotIndex4 = -1, slotIndex5 = -1, slotIndex6 = -1, slotIndex7 = -1, hpBarX = -1, hpBarY = -1,
            hpEndX = -1, enBarX = -1, enBarY = -1, enEndX = -1;
    /**
     * Six more caches of the same raw Hashtable kind, each created empty for every instance.
     */
    private Hashtable animFrameA = new Hashtable<>(10);
    private Hashtable animFrameB = new Hashtable<>(10);
    private Hashtable animOffsetA = new Hashtable<>(10);
    private Hashtable animOffsetB = new Hashtable<>(10);
    private Hashtable animFrameC = new Hashtable<>(10);
    private Hashtable animFrameD = new Hashtable<>(10);
    private int cachedOffsetX = -1, cachedOffsetY = -1;
    private boolean eventsActive = false;
    /**
     * Starts at 0x7FFFFFFA, which is five below Integer.MAX_VALUE. Adding more than 5 to it in int
     * arithmetic wraps around to a negative number.
     */
    private int lastKey = 0x7FFFFFFA;
    /**
     * Eight static names, four starting with ML and four with MR, numbered 1 to 4 in each half.
     */
    private static String[] trackVariantNames = { "ML1", "ML2", "ML3", "ML4", "MR1", "MR2", "MR3", "MR4" };
    private int cameraLock = 0;
    /**
     * patternX and patternY both have 12 entries and both end with 0. Their magnitudes shrink
     * toward the end, from 6 down to 0 in x and from 6 down to 0 in y. The x entries sum to 0 and
     * the y entries to 4.
     */
    private static int[] patternX = { -3, 5, -5, 6, -5, 4, -4, 3, -2, 2, -1, 0 };
    private static int[] patternY = { 4, 4, -5, -6, 3, 4, -2, 3, -2, 2, -1, 0 };
    /**
     * A two-element array created for each instance, unlike the static tables around it.
     */
    private int[] viewOffset = { 0, 0 };
    /**
     * weights has 14 entries rising from 1 to 5. Value 1 and value 3 appear once each, while 2, 4
     * and 5 appear four times each. weaponSequence simply lists 0 to 4.
     */
    private static int[] weaponSequence = { 0, 1, 2, 3, 4 };
    public static int[] weights = { 1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5 };

    /**
     * Publishes this object through the static instance field before calling initDefaults, so any
     * code reached from that call can already use GameData.instance. Every field default above is
     * in place by then. Building a second GameData replaces the reference but leaves all static
     * fields unchanged.
     */
    public GameData() {
        instance = this;
        initDefaults();
    }

}
