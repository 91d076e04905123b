/*
 * Holds the tuning numbers, lookup tables and mutable state for one game scene, and has no logic
 * beyond the constructor. Most fields are plain instance values whose meaning depends on the code
 * that reads them. The static fields and arrays are shared by every instance and keep their values
 * when a new object replaces the old one. The constructor publishes the new object through the
 * static instance field, so code that reaches the scene that way always sees the most recently
 * built one. Several fields are seeded from fields declared above them, which makes their
 * declaration order part of the contract.
 */
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class TitleScene {

    /**
     * Null until the first constructor call. Each later construction overwrites it, so only the
     * newest object is reachable here, while older objects keep their own instance fields.
     */
    public static TitleScene instance = null;
    /**
     * Has no initializer, so it is null after construction and must be assigned before any call on
     * it.
     */
    private Random random;

    private long idleLimitA = 12500, dashSpeed2 = 12500, panSpeedY= 13000, bonusTime = 18500;
    private long bossDelay = 18000, cameraSpeedX= 10500, bonusInterval = 10000;
    /**
     * Several of these constants share a value: attackInterval, dropInterval, attackDelay,
     * chargeDelay and chaseSpeed are all 4000. Each is still a separate field, so changing one
     * leaves the others as they are.
     */
    private long flashDelay3 = 3500, dropSpeed = 6000, attackInterval = 4000, dropInterval = 4000;
    private long fireInterval = 850, bumpSpeed = 500, blinkDelay = 400, attackDelay = 4000;
    private long chargeDelay = 4000, flashDelay = 1500, moveSpeed = 5000, delayShort = 2000;
    private long chaseTime = 6000, bonusDelay = 700, longTimeout = 8000, bombPeriod = 100, cooldownTime = 3500;
    private long blinkDelay2 = 2000, delayTiny = 200, diveSpeed = 4500, chaseSpeed = 4000;
    private long restDelay = 1400, bossTimeout = 5400, alertRange = 10000, camInterval = 350;
    private long phaseTimeout = 7000, phaseDelay = 2000, volleyTimeout = 5000, volleyDelay = 250;
    private long flashDelay2 = 3000;
    /**
     * Written as a product; 500 * 9 evaluates to 4500 when the field is initialized.
     */
    private int defaultTimer = 500 * 9;
    /**
     * 50 * 2 gives 100, the same as tickInterval below. These are independent fields, so editing
     * one leaves the other at 100.
     */
    private long tickInterval2 = 50 * 2;
    private long wanderInterval = 4000, sweepInterval = 4000, scrollSpeed = 22000;
    private long fallSpeed = 13500, runSpeed = 12000, hitWindow = 200, pauseTime = 300;
    private long rollFallSpeed = 12000, rollSpeed = 9000, rollWindow = 700;
    private long dashSpeedFast = 5000, chargeSpeed = 5500, chargeWindow = 350, lastSoundDelay = 300;
    private long idleTimeout2 = 2000;
    private int shotRange = 300, fireDelay = 150, respawnTicks = 100, stageLimit = 7000;
    private int scoreRate = 20, roundLength = 600;
    private int cooldownA = 2600, cooldownB = 350, cooldownC = 350, idleTimeout = 5000, hitCost = 17;
    private int cameraWaitTime = 7000;
    /**
     * 175 * 10 evaluates to 1750.
     */
    private int cameraInterval = 175 * 10;
    private long tickInterval = 50 * 2;
    /**
     * The five shield delays fall 100, 90, 85, 80, 75. The sprint and guard rows below repeat
     * exactly these values as their own fields.
     */
    private int shieldDelay0 = 50 * 2, shieldDelay1 = 45 * 2, shieldDelay2 = 85;
    private int shieldDelay3 = 80, shieldDelay4 = 75;
    /**
     * The products give 1000, 700, 600, 500 and 400 for stunDelay0 through stunDelay4.
     */
    private int stunDelay0 = 50 * 20, stunDelay1 = 35 * 20, stunDelay2 = 30 * 20;
    private int stunDelay3 = 25 * 20, stunDelay4 = 20 * 20;
    private int sprintDelay0 = 50 * 2, sprintDelay1 = 45 * 2, sprintDelay2 = 85;
    private int sprintDelay3 = 80, sprintDelay4 = 75;
    /**
     * Same pattern as the stun row, giving 1000, 700, 600 and 500. jumpDelay4 breaks it: it is the
     * literal 450, not 20 * 20 = 400.
     */
    private int jumpDelay0 = 50 * 20, jumpDelay1 = 35 * 20, jumpDelay2 = 30 * 20;
    private int jumpDelay3 = 25 * 20, jumpDelay4 = 450;
    private int guardDelay0 = 50 * 2, guardDelay1 = 45 * 2, guardDelay2 = 85;
    private int guardDelay3 = 80, guardDelay4 = 75;
    /**
     * Speed steps rise unevenly as 15, 20, 30, 40, 50, while the turn steps below rise evenly by
     * 15, from 15 to 75.
     */
    private int speedStep0 = 15, speedStep1 = 20, speedStep2 = 30, speedStep3 = 40, speedStep4 = 50;
    private int turnStep0 = 15, turnStep1 = 30, turnStep2 = 45, turnStep3 = 60, turnStep4 = 75;
    private int attackRangeA = 20000, attackRangeB = 20000, attackRangeC = 40000;
    private int attackRangeD = 22000, attackRangeE = 12000, fleeDistance = 2000;
    private long stepRate = 5, decayRate = 3;
    private int dragDelay = 1000;
    private long bulletSpeed = 10000, missileSpeed = 9000;
    private long bombSpeed = 9000, bossShotSpeed = 16000;
    private int riseDivisor = 4, advanceDivisor = 6, approachDivisor = 6, retreatDivisor = 7;
    private long arcHorizontalFactor = 2000, arcDropFactor = 3000, arcQuadraticFactor = 18;
    private long arcOverflowFactor = 4000;
    private int arcRangeLimit = 1200;
    /**
     * Null after construction. bounds is per instance, but savedCounters and restoredCounters
     * below are static, so they are shared across instances and survive reconstruction.
     */
    private int[] bounds = null;
    private static int[] savedCounters = null;
    private static int[] restoredCounters = null;
    /**
     * Static, so the saved mode keeps its value when the constructor runs again for a new scene
     * object.
     */
    private static int savedMode = 0;
    /**
     * Starting at -5000 means a difference taken from a clock value of 0 already reads 5000.
     * lastBossHitTime starts the same way.
     */
    private int lastAlertTime = -5000;
    private int lastBossHitTime = -5000;
    /**
     * Public and mutable, so other classes can set difficulty directly; nothing in this class
     * checks its range.
     */
    public int difficulty = 0;

    /**
     * Exactly 22 ids; 94 is absent from the run 78 to 100. The length matches frameIdsB, rangeC
     * and the achieved array.
     */
    public static int[] frameIds = {
        78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
        91, 92, 93, 95, 96, 97, 98, 99, 100
    };

    /**
     * Also 22 ids; within 101 to 126 it skips 103, 109, 113 and 120.
     */
    public static int[] frameIdsB = {
        101, 102, 104, 105, 106, 107, 108, 110, 111, 112, 114, 115, 116,
        117, 118, 119, 121, 122, 123, 124, 125, 126
    };

    /**
     * 22 entries counting from 1 to 23 with 17 left out. Entry k therefore equals k + 1 up to k =
     * 15 and k + 2 from k = 16 on; for example, index 16 holds 18.
     */
    public static int[] rangeC = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19, 20, 21, 22, 23};

    /**
     * Static and shared by all instances, with 22 flags that are all false at class load. The ach
     * constants below run from 1 to 21, so they all fit, and none of them names index 0.
     */
    public static boolean[] achieved = new boolean[22];

    private int flashLevel = 0;
    private long achievementTime = 0L;
    private int achievementIndex = 0;

    /**
     * Indexes into achieved; every value in this block is distinct. achThreeFours holds 2 and
     * achAllFours holds 3, so their numeric order is the reverse of their declaration order.
     */
    private int achFirstStep = 1;
    private int achAllFours = 3;
    private int achThreeFours = 2;
    private int achShieldBlock = 4;
    private int achPerfectA = 5;
    private int achPerfectB = 6;
    private int achNoHit = 7;
    private int achZeroMiss = 8;
    private int achPerfectC = 9;
    private int achScore10 = 10;
    private int achScore25 = 11;
    private int achScore100 = 12;
    private int achScore500 = 13;
    private int achCount250 = 14;
    private int achCount500 = 15;
    private int achLevel49 = 16;
    private int achKind19 = 17;
    private int achKind12 = 18;
    private int achLevel49Six = 19;
    private int achLevel49SixFlag = 20;
    /**
     * 21 is the last valid index of the 22-slot achieved array, so any new constant above 21 would
     * index out of bounds.
     */
    private int achAllCleared = 21;

    private int hitCount = 0;
    private int comboCount = 0;
    private int eventCount = 0;
    private int coins = 0;
    /**
     * These flag arrays have no initializer and are null after construction, so they must be
     * allocated before being indexed.
     */
    private boolean[] blockedFlags;
    private boolean[] blockedFlagsB;
    private boolean[] missFlags;
    private boolean[] clearFlags;
    private boolean restartPending = false;
    private boolean hasCheckpoint = false;
    private boolean autoPlay = false;
    /**
     * Static values shared by all instances. hurtStateTimer evaluates to 2 * 100 = 200, and
     * walkStateTimer and slideStateTimer are each 125 + 5 = 130. tolerance is a byte, so it can
     * only hold values from -128 to 127.
     */
    private static int scrollSpeed2 = 270;
    private static byte tolerance = 1;
    private static int fixedScale = 1000;
    private static int slowSpeed = 50;
    private static int runStateTimer = 115;
    private static int hurtStateTimer = 2 * 100;
    private static int walkStateTimer = 125 + 5;
    private static int slideStateTimer = 125 + 5;
    private static int fastSpeed = 400;

    private int attackReach = 25, heroHalfWidth = 7, heroOffsetX = 0, wideHalfWidth = 11;
    /**
     * Most size and offset values are positive. wideYOffset (-35), heroYOffset (-34),
     * launchOffsetX (-30) and obstacleHalfW (-20) are negative, so adding them moves a coordinate
     * the other way.
     */
    private int wideYOffset = -35, narrowHalfWidth = 7, heroYOffset = -34, kickOffset = 9;
    private int spawnOffsetX = 35, spawnOffsetY = 40, jumpUp = 15, jumpDown = 24;
    private int shotLength = 100, muzzleGap = 6, maxFireRange = 100, spawnBias = 0;
    private int hitHalfWidth = 20, hitHalfHeight = 60, stepSize = 15, hitWidth = 15;
    private int hitHeight = 50, altHitHeight = 20, minSideOffset = 45, sideOffset = 10;
    private int sideBias = 0, maxHorizontalGap = 36, maxSideOffset = 35, chaseRangeX = 35;
    private int bombHalfWidth = 40, bombHalfHeight = 12, pickupHalfWidth = 20;
    private int pickupHalfHeight = 12, hitboxWidth = 70, hitboxHeight = 50;
    private int ropeHalfWidth = 10, zoneHalfWidth = 40, zoneHalfHeight = 50;
    private int wideHitboxWidth = 80, turretHalfWidth = 17, turretHalfHeight = 17;
    private int sensorHalfWidth2 = 13, sensorHalfHeight2 = 13, maxShift = 120;
    private int pickupHalfWidthSmall = 7, pickupHalfHeightSmall = 7;
    private int minSideDist = 40, maxSideDist = 150, attackWidth = 45, attackHeight = 40;
    private int detectRange = 150, bodyOffset = 15, sensorHalfWidth = 20;
    private int sensorHalfHeight = 20, bodyWidth = 120, bodyHeight = 50;
    private int bigBoxHalfW = 60, bigBoxH = 60, sideWidth = 7, lockRange = 150;
    private int hiddenCount = 40, trainTopMargin = 4, heroBottomMargin = 30, heroX = 74;
    private int altWidth = 26, altHeight = 33, radiatorHalfWidth = 50, radiatorHeight = 25;
    private int bigWidth = 32, bigHeight = 45, hpBarLength = 65, enemyBoxW = 30, enemyBoxH = 30;
    private int coinHalfW = 30, coinHalfH = 15, hitHalfWidth2 = 15, hitHalfHeight2 = 33;
    private int gunOffsetX = 33, gunOffsetY = 10, launchOffsetX = -30, launchOffsetY = 0;
    private int obstacleHalfW = -20, obstacleHalfH = 9, smallBoxHalfW = 40, smallBoxH = 10;
    private int wideBoxHalfW = 25, wideBoxH = 12, railHalfW = 41, railHalfH = 14;
    private int jumpSpeed = 14, jumpHeight = 30, dashSpeed = 20, dashHeight = 70;
    private int bombHalfWidth2 = 20, bombHeight = 9, bodyHeight2 = 50, doorWidth = 13;
    private int indicatorOffset = 40, hitMarginX = 45, hitMarginY = 10, bulletSpeed2 = 45;
    private int bulletLife = 25, bulletDamage = 80, leftBarPercent = 20;
    /**
     * rightBarInset is computed as 274 - 215, which gives 59.
     */
    private int rightBarInset = 274 - 215, borderHeight = 100, frameInset = 18;

    /**
     * Static, unlike the per-instance state below it, so it keeps its value across instances.
     */
    private static int lastMode = 0;
    private int comboStage = 0;
    private long comboTime = 0L;
    private int comboX = 0;
    /**
     * A fresh instance starts with state at 10 and facing at 1, not at the int default of 0.
     */
    private int state = 10;
    private int facing = 1;
    private long stateStartTime = 0L;
    private long energyTimer = 0L;
    private long lastScoreTick = 0L;
    private int heroX2 = 100;
    private int heroY = 194;
    /**
     * lastX, lastY, prevX and prevY copy heroX2 and heroY. Java runs field initializers in
     * declaration order, so these read 100 and 194 only because heroX2 and heroY are declared
     * first; moved above them, they would copy 0. savedX and savedY repeat 100 and 194 as literals
     * and do not follow heroX2 or heroY.
     */
    private int lastX = heroX2;
    private int lastY = heroY;
    private int savedX = 100;
    private int savedY = 194;
    private int prevX = heroX2;
    private int prevY = heroY;
    private int anchorX = 0;
    private int anchorY = 0;

    private int health = 20;
    private boolean hasCheckpoint2 = false;
    /**
     * Starting at -10000 means a difference taken from a clock value of 0 already reads 10000.
     */
    private int lastEventTime = -10000;
    private int energy = 10000;

    /**
     * Public fields, so other classes read and write these values directly.
     */
    public int targetIndex2 = 0;
    public int hudScore = 0;
    public int hudBonus = 0;
    public int hudLevel = 0;

    /**
     * These start at -1, which no array index can equal, so a test for zero or more tells a real
     * value apart from the initial one.
     */
    private int targetIndex = -1;
    private boolean dragging = false;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    private int platformType = 1;
    private int hitIndex = -1;
    private int collisionIndex = -1;
    private int platformX = -1;
    private int platformY = -1;
    private int targetX2 = -1;
    private int targetY2 = -1;
    private int auxIndex = -1;
    private String messageText2 = "";
    private int lastNoticeTime = -5000;
    private int bonusMode = 0;
    /**
     * Null until a sprite sheet is assigned.
     */
    private SpriteSheet atlas = null;
    private int lastCheckTime = -1;
    private int attackPhase = 0;
    private int cycleIndex = 0;
    private int fireOffset = 0;
    private int fireRange = 0;
    private boolean bonusTriggered = false;
    private boolean bonusShown = false;
    private int menuCursor = 0;
    private int prevKnownState = -1;

    /**
     * Public and starts at -1, outside every valid array index.
     */
    public int selectedItem = -1;

    /**
     * No initializer, so startTime starts at the default 0. The same holds for eventIndex,
     * lifeMeter, flashPhase and flashStart below.
     */
    private int startTime;
    private int pendingState = -1;
    private String animSetName = "";
    private String animSetVariant = "";
    private int backgroundTime = 0;
    private int lastTime = 0;
    private int messageId = 0;
    private String messageText = "";
    private int levelType = 14;
    /**
     * eventTimes and eventScripts are both null after construction.
     */
    private int[] eventTimes;
    private String[] eventScripts;
    private int eventIndex;
    private int targetX = 0;
    private int targetY = 0;
    private int moveDirection = 0;
    private int originX = 0;
    private int originY = 0;
    private int cameraX = 0;
    private int cameraY = 0;
    private int moveStartTime = 0;
    private Rect cameraBounds = null;
    private Rect panelBox = null;
    /**
     * Static and shared. camX and camY start null, and cameraX2, cameraY2 and frameClock start at
     * 0.
     */
    private static int[] camX;
    private static int[] camY;
    private static int cameraX2;
    private static int cameraY2;
    private static int frameClock;
    private long lastTick = 0L;
    private int cycleMs = 1000;
    private Object[] tiles;
    private String musicName = "";
    private Image backgroundImage = null;
    private int[] objects;
    private int[] enemyFlags;
    /**
     * Plain capacity numbers declared next to arrays that are still null here. Nothing in this
     * class allocates those arrays, so these sizes are not applied to them here.
     */
    private int enemyMax = 60;
    private int[] barrelTable = null;
    private int barrelMax = 50;
    private int[] cameraPoints;
    private int[] savedEnemies;
    private int zoneMax = 15;
    private int activeEnemyIndex = -1;
    private int cachedDrawY = -1;
    private int[] particles;
    private int switchMax = 6;
    private int activePickup = -1;
    private int targetXA = -1;
    private int targetYA = -1;
    private int targetXB = -1;
    private int targetYB = -1;
    private int exitX = -1;
    private boolean movieLoaded = false;
    private int[] explosions;
    private int textMax = 16;
    private int currentTrigger = -1;
    private int[] cameraBuffer;
    private int[] effectsB;
    private int mineMax = 15;
    private int[] effects;
    private int laserMax = 10;
    /**
     * Kind codes 1 to 5, all distinct; none of them uses 0.
     */
    private int kindLarge = 1;
    private int kindSmall = 2;
    private int dropKind = 3;
    private int kindTiny = 4;
    private int kindHuge = 5;
    private int[] bossTable;
    private int bossMax = 10;
    private int[] effects2;
    private int liftMax = 10;
    private int[] bonusItems;
    private int movieMax = 40;
    private int[] bullets;
    private int rainMax = 10;
    /**
     * Allocates only the outer array: 60 slots, the same number as enemyMax, and each slot stays
     * null until an inner array is stored in it.
     */
    private int[][][] paths = new int[60][][];
    private int[] hitMarks;
    private int manholeMax = 15;
    private int bombCharge = 0;
    private int damageTime = 0;
    private boolean bombArmed = false;
    private int bonusLevel = 2;
    private int bonusCounter = 0;
    private int lastBurstTick = 0;
    private int lastSparkTick = 0;
    private int lastSpawnTick = 0;
    private int bombX = -1;
    private int bombY = -1;
    private int moveToX = -1;
    private int moveToY = -1;
    private boolean bossStarted = false;
    private boolean doorLocked = false;
    private int cameraTime = 0;
    private boolean enraged = false;
    private int chimeTime = 0;
    private int spawnTime = 0;
    private int keyTime = 0;
    /**
     * bossPartTypes and the five laser arrays are each length 4 and start zeroed, so any index
     * valid in one is valid in all six.
     */
    private int[] bossPartTypes = new int[4];
    private int[] laserTimes = new int[4];
    private int[] laserHealth = new int[4];
    private int[] laserX = new int[4];
    private int[] laserY = new int[4];
    private int[] laserFlashTime = new int[4];
    private int camX2 = 0;
    private int camY2 = 0;
    private int camStartX = 0;
    private int eventX = 0;
    private int eventY = 0;
    private int eventSubState = 0;
    private int prevEventX = 0;
    private int prevEventY = 0;
    private int eventTime = 0;
    private long lastHitTime = 0L;
    private Rect cameraLimits = null;
    private Rect cameraRectB = null;

    /**
     * Thirteen names, each built with new String, which makes every entry a distinct object rather
     * than the shared literal. Comparisons against them must use equals, not ==. holeNames below
     * uses plain literals instead.
     */
    private String[] carNames = {
        new String("D"),
        new String("D_2"),
        new String("D_3"),
        new String("D_4"),
        new String("D_5"),
        new String("D_6"),
        new String("D_7"),
        new String("D_8"),
        new String("D_9"),
        new String("D_10"),
        new String("D_11"),
        new String("D_12"),
        new String("D_13")
    };
    private int[] carHitFlags;
    private int[] carHitSeeds;
    private int[] carHitFrames;
    private int counterA = 0;
    private int counterB = 0;

    /**
     * Thirty names: index 0 holds HOLE and each index i from 1 on holds HOLE_ followed by i + 1,
     * up to HOLE_30 at index 29.
     */
    private String[] holeNames = {
        "HOLE", "HOLE_2", "HOLE_3", "HOLE_4", "HOLE_5", "HOLE_6", "HOLE_7", "HOLE_8",
        "HOLE_9", "HOLE_10", "HOLE_11", "HOLE_12", "HOLE_13", "HOLE_14", "HOLE_15",
        "HOLE_16", "HOLE_17", "HOLE_18", "HOLE_19", "HOLE_20", "HOLE_21", "HOLE_22",
        "HOLE_23", "HOLE_24", "HOLE_25", "HOLE_26", "HOLE_27", "HOLE_28", "HOLE_29",
        "HOLE_30"
    };
    private int[] carFrames;
    private int[] carFlagsA;
    private int[] carKindsA;
    private int lastTick2 = 0;
    private int lastSpawnTime = 0;

    /**
     * Repeats the first three entries of carNames as new objects; enemyNamesAlt below holds the
     * next three, D_4 to D_6.
     */
    private String[] carNames2 = {
        new String("D"),
        new String("D_2"),
        new String("D_3")
    };
    private String[] enemyNamesAlt = {
        new String("D_4"),
        new String("D_5"),
        new String("D_6")
    };
    private int[] carKindsB;
    private int[] carStateTimes;
    private int[] carHits;
    private int[] carX;
    private int[] carY;

    /**
     * bossNames holds D and D_3, and bossNamesAlt holds D_4 and D_6, again as distinct String
     * objects.
     */
    private String[] bossNames = {
        new String("D"),
        new String("D_3")
    };
    private String[] bossNamesAlt = {
        new String("D_4"),
        new String("D_6")
    };
    private int[] bossFrames;
    private int[] carOffsetsC;
    private int[] bossFramesA;
    private int[] bossFramesB;
    private int[] bossTimers;
    private int[] bossStarts;
    private int[] bossSpeeds;
    private int[] bossStates;
    private int[] bossHits;
    private int phase2 = 0;
    private int lifeMeter;
    private int flashPhase;
    private int flashStart;
    private int carX2 = 0;
    private int carY2 = 0;
    private boolean flagA = false;
    private boolean flagB = false;
    private boolean flagC = false;
    private boolean flagD = false;
    private boolean flagE = false;
    private boolean flagF = false;
    private SpriteSheet raceSet = null;
    private int cameraOffsetX = 0;
    private int cameraOffsetY = 0;
    private int lastSpawnTime2 = 0;
    private boolean bossSpawned = false;
    private int bossMoveStep = 0;
    private int bossPhase = 0;
    /**
     * Boss health starts at 1000 on every new instance.
     */
    private int bossHealth = 1000;
    private int lastBossShotTime = 0;
    private int bossX = 0;
    private int bossY = 0;
    /**
     * Both arm flags start true.
     */
    private boolean bossLeftArmUp = true;
    private boolean bossRightArmUp = true;
    private int lastHitTime2 = 0;
    private int bonusStart = 0;
    private int bonusMode2 = 2;
    private int pulseInterval = 500;
    private int scrollBase = 1128;
    private int tileSpacing = 115;
    private int leftOffset = -180;
    private int rightOffset = 180;
    private int sideOffset2 = 246;
    private int tileCountWide = 9;
    private int tileCountTall = 3;
    /**
     * Each Rect is created once per instance, when the object is constructed.
     */
    private Rect cameraBounds2 = new Rect(0, 103, 240, 259);
    private Rect mapBounds = new Rect(48, 89, 240, 148);
    private Rect playArea = new Rect(48, 89, 240, 222);
    private Rect bossArea = new Rect(48, 0, 240, 297);
    private int halfW = 27;
    private int halfH = 45;
    private int hatchW = 34;
    private int hatchH = 45;
    private int aimOffsetY = 130;
    private int halfWidth = 45;
    private int halfHeight = 90;
    private int carEndTime = 0;
    private int carBonus = 0;
    private boolean milestoneA = false;
    private boolean crashed = false;
    private boolean boosted = false;
    private boolean finishFlag = false;
    private boolean lapFlag = false;
    private boolean milestoneF = false;
    private boolean enemyCrash = false;
    private boolean enemyHit = false;
    private boolean enemyPass = false;
    private boolean bonusTaken = false;
    private boolean carBlocked = false;
    private boolean carLocked = false;
    private boolean carDone = false;
    /**
     * Null after construction.
     */
    private Hashtable anchorTable = null;
    private int levelType2 = -1;
    private String nextMusic = "";
    private String lastSoundName = "";

    /**
     * 31 rows of eight entries each. Column 3 is always an Integer and the other seven columns are
     * Strings, so a reader must cast according to the column. Columns 6 and 7 hold digit text, not
     * numbers. In most rows with a file name, columns 1 and 2 match, but row 18 leaves column 1
     * empty and sets column 2 to boss3. Rows with an empty first entry may still carry a
     * background and movie name, as row 0 does.
     */
    private Object[][] stageData = {
        {new String(""), new String(""), new String(""), new Integer(4), new String("fon_1.png"), new String("1.mov3"), new String("10"), new String("")},
        {new String("1.dmp2"), new String("1"), new String("1"), new Integer(0), new String("fon_1.png"), new String("1.mov3"), new String("11"), new String("")},
        {new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("")},
        {new String("2.dmp2"), new String("2"), new String("2"), new Integer(0), new String("fon_1.png"), new String("1.mov3"), new String("12"), new String("14")},
        {new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("")},
        {new String("3.dmp2"), new String("3"), new String("3"), new Integer(0), new String("fon_1.png"), new String("1.mov3"), new String("15"), new String("16")},
        {new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("")},
        {new String("boss_1.dmp2"), new String("boss1"), new String("boss1"), new Integer(1), new String("fon_1.png"), new String("1.mov3"), new String("17"), new String("")},
        {new String(""), new String(""), new String(""), new Integer(4), new String("fon_1.png"), new String("1.mov3"), new String("18"), new String("")},
        {new String(""), new String(""), new String(""), new Integer(8), new String(""), new String(""), new String(""), new String("")},
        {new String(""), new String(""), new String(""), new Integer(4), new String("fon_1.png"), new String("1.mov3"), new String("19"), new String("")},
        {new String("4.dmp2"), new String("4"), new String("4"), new Integer(0), new String(""), new String("2.mov3"), new String("10"), new String("12")},
        {new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("")},
        {new String("5.dmp2"), new String("5"), new String("5"), new Integer(0), new String(""), new String("2.mov3"), new String("13"), new String("14")},
        {new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("")},
        {new String("6.dmp2"), new String("6"), new String("6"), new Integer(3), new String(""), new String("2.mov3"), new String("15"), new String("16")},
        {new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("")},
        {new String(""), new String(""), new String(""), new Integer(4), new String(""), new String("2.mov3"), new String("17"), new String("")},
        {new String("boss_2.dmp2"), new String(""), new String("boss3"), new Integer(7), new String(""), new String(""), new String(""), new String("")},
        {new String(""), new String(""), new String(""), new Integer(4), new String(""), new String("2.mov3"), new String("18"), new String("")},
        {new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("")},
        {new String(""), new String(""), new String(""), new Integer(2), new String(""), new String(""), new String(""), new String("")},
        {new String("7.dmp2"), new String("7"), new String("7"), new Integer(9), new String(""), new String("3.mov3"), new String("10"), new String("11")},
        {new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("")},
        {new String("8.dmp2"), new String("8"), new String("8"), new Integer(9), new String(""), new String("3.mov3"), new String("12"), new String("13")},
        {new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("")},
        {new String("9.dmp2"), new String("9"), new String("9"), new Integer(9), new String(""), new String("3.mov3"), new String("14"), new String("15")},
        {new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""), new String(""), new String("")},
        {new String("boss_4.dmp2"), new String("boss4"), new String("boss4"), new Integer(6), new String(""), new String("3.mov3"), new String("18"), new String("")},
        {new String(""), new String(""), new String(""), new Integer(4), new String(""), new String("3.mov3"), new String("19"), new String("")},
        {new String(""), new String(""), new String(""), new Integer(4), new String("fon_1.png"), new String("1.mov3"), new String("20"), new String("")},
    };

    /**
     * Mode codes 0 to 7. They are instance fields, not final, so their values are fixed only by
     * convention.
     */
    private int modeNone = 0;
    private int modeOne = 1;
    private int modeTwo = 2;
    private int modeThree = 3;
    private int modeFour = 4;
    private int modeFive = 5;
    private int modeSix = 6;
    private int modeSeven = 7;
	/**
	 * Public static and not final, so any class can read or change these side codes of 0 and 1.
	 */
	public static int sideLeft = 0;
	public static int sideRight = 1;

    private boolean eventsEnabled = false;

    /**
     * Indices 0 to 3 hold ML1 to ML4 and indices 4 to 7 hold MR1 to MR4, so index i + 4 is the MR
     * counterpart of index i.
     */
    private static String[] steerCodes = {"ML1", "ML2", "ML3", "ML4", "MR1", "MR2", "MR3", "MR4"};
    private int lastFrame;
	/**
	 * Both tables have 12 entries and end in 0. The swayX entries sum to 0, while the swayY
	 * entries sum to 4.
	 */
	private static int[] swayX = { -3, 5, -5, 6, -5, 4, -4, 3, -2, 2, -1, 0 };
	private static int[] swayY = { 4, 4, -5, -6, 3, 4, -2, 3, -2, 2, -1, 0 };

    /**
     * Two offsets, both starting at 0.
     */
    private int[] scrollOffsets = {0, 0};
    private static int[] phaseCycle = {0, 1, 2, 3, 4};
    /**
     * 14 entries that never decrease, from 1 to 5; for example, index 5 gives 3 and index 10 gives
     * 5.
     */
    public static int[] tierTable = {
        1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5
    };

    /**
     * Only registers this object as the static instance. Java runs every field initializer before
     * this body, so the object is fully initialized when it is published.
     */
    public TitleScene() {
        instance = this;
    }
}
