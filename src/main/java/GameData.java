/*
 * Keeps one game session's tuning constants, counters, timers, entity buffers, a stage table and
 * lookup caches as fields of one final class, followed by the methods that run the game on them. Field
 * initializers run in textual order before the constructor body, so later fields may be built from
 * earlier ones. Instance fields are rebuilt from these defaults whenever a new GameData is
 * created. Static fields are set once when the class loads and keep whatever values they hold
 * across instances. Arrays and references declared without an initializer stay null until
 * assigned, so reading them first throws NullPointerException.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData {
    /**
     * Assigned in the constructor, so each new GameData overwrites it and the most recently built
     * object is the one reached through this field.
     */
    /******************** VARS ********************/
    /**
     * Static handle to a GameData object; assigning it is left to callers.
     */
    /**
     * Starts as null. The update loop never reads this static field; its local variables named
     * instance shadow it and are always set to this.
     */
    //game instance
    //singleton
    // attributes
    public static GameData instance = null;
    /**
     * Has no initializer, so it stays null until assigned; calling it before then throws
     * NullPointerException.
     */
    private Random random;
    /**
     * Plain long defaults with no unit stated in the class. They hold these values before the
     * constructor body runs, so the constructor's call to scaleForLargeScreen finds them already set.
     */
    /**
     * Timing and speed values are longs; the values given here are the defaults, and
     * scaleForLargeScreen overwrites most of them.
     */
    /**
     * Speeds are used as speed * elapsed / 100000. For example, jumpSpeed 13500 over 200 elapsed
     * gives 27 units of vertical travel. The plain durations (hitDelay, longDelay, backDelay,
     * wallJumpDelay) are compared directly with the time since stateStartTime.
     */
    private long jumpHoldTime = 12500;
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
    /**
     * Used in mode 15 as the cursor's x speed: moverSpeedX * elapsed / 100000, so 18500 gives 185
     * units per second.
     */
    private long moverSpeedX = 18500;
    /**
     * Used in mode 15 as the cursor's y speed with the same formula, so 18000 gives 180 units per
     * second.
     */
    private long bossSpawnDelay = 18000;
    /**
     * Durations use the same units as elapsed. The speed fields further down are divisors, so a
     * larger value makes a slower bullet: updateBullets moves a bullet by its direction component
     * times its age divided by the speed.
     */
    /**
     * The speed constants are multiples of 500, and updateStage divides by 500 * 200. With delayB
     * = 10500, a mark moving for 1000 ms travels 10500 * 1000 / 100000 = 105 px.
     */
    private long delayB = 10500;
    private long climbSpeed = 10000;
    /**
     * Walking speed numerator: x moves by delayC * ms / 100000, so 3500 gives 35 px per second.
     */
    private long delayC = 3500;
    /**
     * Minimum time since an enemy's last attack (slot 8) before tryDiveAttack may start another;
     * attackDistance plays the same role for tryRamAttack.
     */
    private long diveTriggerDistance = 6000;
    /**
     * Timings compared with differences of GameCanvas.instance.elapsed. delayD is the type 1001 attack
     * cooldown and attackDistance the type 1002 cooldown. delayF and delayG are the delays before
     * the one-shot bullet of those types.
     */
    private long delayD = 4000;
    private long attackDistance = 4000;
    /**
     * A walker in state 7 fires only after 850 ms in that state, and only once per attack.
     */
    //cooldowns for specific attacks
    private long attackCooldown = 850;
    private long delayF = 500;
    private long delayG = 400;
    private long enemyFireDelay = 4000;
    /**
     * Used as a speed, not a delay. Type 1005 moves fleeDelay * time / 100000 from its origin, so
     * 4000 with time 500 gives 20 units.
     */
    private long fleeDelay = 4000;
    /**
     * delayH is how far into type 1005 state 7 its single strike check happens.
     */
    private long delayH = 1500;
    /**
     * Walking speed of type 1007 in the same scaled form: 5000 * 400 / 100000 = 20 units after 400
     * of elapsed time.
     */
    //enemy attack cooldowns
    private long delay = 5000;
    /**
     * Type 1007 state timers: delayJ ends state 21 and bonusInterval ends state 22. blinkInterval
     * spaces the state 26 bullets, and bombDelay ends state 26.
     */
    private long delayJ = 2000;
    private long bonusInterval = 6000;
    private long blinkInterval = 700;
    private long bombDelay = 8000;
    /**
     * Used here as the minimum gap between spark effects in type 1007 state 28.
     */
    private long bulletSpeed = 100;
    /**
     * Vertical speed of type 1009: 3500 * 1000 / 100000 = 35 units after 1000 of elapsed time.
     */
    private long delayM = 3500;
    private long delayN = 2000;
    /**
     * Multiplied by 10 where a fall ends, so a fall in state 18 lasting more than 2000 elapsed
     * units counts as a hard landing.
     */
    private long delayO = 200;
    /**
     * Drop and slide speed numerator for movers: 4500 * ms / 100000 gives 45 px per second.
     */
    private long phaseDuration = 4500;
    /**
     * Used by updateEnemy2 as walking speed in units per 100000 ms: 4000 * 1000 ms / 100000 gives
     * 40 pixels after one second.
     */
    private long bossShotInterval = 4000;
    private long delayP = 1400;
    private long delayR = 5400;
    /**
     * Time a record stays in state 31 before it moves on to state 30.
     */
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
    /**
     * Drift speed for ships in state 49, in units per 100000 ms: after 1000 ms a ship has moved
     * 22000 * 1000 / 100000 = 220 pixels down.
     */
    private long scrollSpeed = 22000;
    private long jumpSpeed = 13500;
    private long runSpeed = 12000;
    private long hitDelay = 200;
    // 松开按键时区分短按与长按的时长
    private long longDelay = 300;
    private long wallJumpSpeedY = 12000;
    private long wallJumpSpeedX = 9000;
    private long wallJumpDelay = 700;
    private long dashSpeedX = 5000;
    private long backSpeed = 5500;
    private long backDelay = 350;
    private long stunDelay = 300;
    /**
     * Window in ms after immuneFromHit during which canBeHit reports true.
     */
    private long hitCooldown = 2000;
    /**
     * Integer tuning values mixed with the long ones above. Only shotRange and fireDelay to
     * flashCooldown are int; sparkDelay after them is long again.
     */
    /**
     * For the growing beam (state 37, attackType 0), hitOffset comes from MathUtil2.interpolate of
     * elapsed with sightRange and shotRange, until a blocking tile freezes it.
     */
    private int shotRange = 300;
    /**
     * Time into state 37 with attackType 1 before the single bullet is spawned.
     */
    private int fireDelay = 150;
    /**
     * Used by updateEffects as the interval between dust animations spawned by a live effect, in
     * elapsed units.
     */
    private int despawnDistance = 100;
    /**
     * Base lifetime of an effect; updateEffects adds 2000 per upgrade level in upgradeLevels[0].
     */
    private int effect_life_time = 7000;
    /**
     * Added to energy2 per 100 ms of elapsed time; 20 adds 200 per second.
     */
    private int energyRegen = 20;
    private int phaseDuration2 = 600;
    /**
     * Milliseconds for a state-0 gunner or enemy bar to reach full width. It is used as a divisor,
     * so it must not be zero.
     */
    private int pigeonWaitLong = 2600;
    private int pigeonWaitShort = 350;
    private int pigeonWaitMid = 350;
    private int pigeonFlyDelay = 5000;
    /**
     * Subtracted from energy when a bullet from bulletsA hits the hero in mode 18 while heroState
     * is not 63.
     */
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
    /**
     * Rows are weapon ids 0–4 and columns are upgrade levels 0–4, picked by getGunDelay. For
     * continuous weapons the value drains energy2 by delay * value / 100. For weapon 1 it is
     * subtracted once per shot, so level 0 (1000) allows ten shots from a full 10000.
     */
    private int gunDelay0_0 = 100;
    private int gunDelay0_1 = 90;
    private int gunDelay0_2 = 85;
    private int gunDelay0_3 = 80;
    private int gunDelay0_4 = 75;
    /**
     * Least time between two snap checks of the camera while the hero rides a blocker.
     */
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
    /**
     * Base values for weapon 0 at upgrade levels 0 to 4; applyBonus scales each by 100/15 with
     * integer division, so 15 gives 100 damage and 50 gives 5000/15 = 333.
     */
    private int bonusTier0 = 15;
    private int bonusTier1 = 20;
    private int bonusTier2 = 30;
    private int bonusTier3 = 40;
    private int bonusTier4 = 50;
    /**
     * Base values for weapon 2 at upgrade levels 0 to 4, scaled the same way: 15, 30, 45, 60 and
     * 75 give 100, 200, 300, 400 and 500 damage.
     */
    private int sideBonusTier0 = 15;
    private int sideBonusTier1 = 30;
    private int sideBonusTier2 = 45;
    private int sideBonusTier3 = 60;
    private int sideBonusTier4 = 75;
    /**
     * The small and medium path lengths are both 20000, so changing one does not change the other.
     * The large length is twice that value.
     */
    /**
     * These scale factors are ints, unlike the long speeds above, and scaleForLargeScreen replaces
     * them with integer-divided products.
     */
    private int pathLengthSmall = 20000;
    /**
     * Path speeds are in pixels per 10000 elapsed units: at 20000 a 50-pixel segment takes
     * 50*10000/20000 = 25 units.
     */
    private int pathLengthMedium = 20000;
    private int pathLengthLarge = 40000;
    private int obj_medium_speed = 22000;
    private int obj_slow_speed = 12000;
    /**
     * How long a blocker waits at a path end (states 4 and 5) before it reverses.
     */
    private int turnDistance = 2000;
    /**
     * Charge gained per elapsed unit in state 48. At 5 per unit, filling charge to its cap of
     * 100000 takes 20000 units.
     */
    private long healRate = 5;
    /**
     * Default divisor is 3; the large-screen layout sets it to 1.
     */
    /**
     * Charge removed per unit of elapsed time in type 1007 state 25; 100 units since chargeTime
     * remove 300.
     */
    private long decayRate = 3;
    private int statsInterval = 1000;
    /**
     * Three typed bullet speeds sit beside the default of 10000. Two are slower at 9000 and one is
     * faster at 16000. All are long, like the homing values that follow.
     */
    private long defaultBulletSpeed = 10000;
    private long bulletSpeedType4 = 9000;
    private long speedBulletBoss = 9000;
    private long bulletSpeedType2010 = 16000;
    // Делитель скорости снижения высоты снаряда
    private int approachDivA = 4;
    /**
     * Divisor for kind 2 shots: their moving coordinate grows by one unit per 6 ticks of age.
     */
    private int approachDivB = 6;
    /**
     * Divisor for kind 3 shots, used the same way as approachDivB.
     */
    private int approachDivC = 6;
    /**
     * Divisor for kind 4 shots, which move the opposite way: the coordinate shrinks by one unit
     * per 7 ticks.
     */
    private int retreatDiv = 7;
    /**
     * Arc parameters for type 6 bullets: the horizontal, upward and fall speeds are divided by
     * 30000 and gravity by 90000, and the rise lasts arcRiseTime.
     */
    private long arcSpeedX = 2000;
    private long homingDropFactor = 3000;
    private long homingAccel = 18;
    private long homingLateDrop = 4000;
    private int arcRiseTime = 1200;
    /**
     * Null until assigned. Unlike upgradeLevels below it is per instance, so each new GameData
     * starts without it.
     */
    /**
     * Stays null until init allocates 14 entries.
     */
    /**
     * Read by changeHeroState at indexes 0, 2, 3 and 12, so it must hold at least 13 entries
     * before state 18 is requested; while it is null that request throws NullPointerException.
     */
    /**
     * Read as two probe points: [0],[1] is the left edge and [2],[3] the right edge, checked one
     * pixel further out when keys 49 or 51 are pressed.
     */
    /**
     * Filled by updateHitBox with seven x,y pairs, so it needs at least 14 entries before that
     * method runs.
     */
    /**
     * Probe points stored as x,y pairs at even indices; [3] serves as the feet row and [12],[13]
     * as the point that climb offsets are added to.
     */
    private int[] heroParams = null;
    /**
     * These two arrays and savedWeaponState are static, so they outlive any single GameData.
     * Building a new instance leaves them as they were instead of restoring null and 0.
     */
    /**
     * Static copy of the five item counts; spawnGeometry copies it into items at the start of each
     * spawn.
     */
    /**
     * applyBonus indexes this at 0 and 2, so it must be assigned before a weapon 0 or weapon 2 hit
     * is applied; a level outside 0 to 4 leaves damage at its default of 100.
     */
    /**
     * Per-weapon upgrade levels read by getGunDelay at indexes 0–4. items is the
     * snapshot copied back by restoreUpgrades. Both arrays start null and must be assigned before
     * use.
     */
    /**
     * Read by updateEffects as upgradeLevels[0], so it must be assigned before any effect is updated.
     */
    /**
     * Null until resetProgress or loadGame assigns it, and updateAchievements loops over it, so one of
     * those must run first; resetProgress fills it with five zeros.
     */
    private static int[] upgradeLevels = null;
    /**
     * Static, so a second instance shares and overwrites the same five entries; init zeroes both
     * arrays.
     */
    private static int[] items = null;
    private static int savedWeaponState = 0;
    /**
     * Starts at -5000 rather than 0, so at tick 0 this moment already lies 5000 ticks in the past.
     * The same holds for lastCheckpointTick, and for hintTime and immuneFromHit, which start at
     * -5000 and -10000.
     */
    /**
     * Starting 5000 below zero makes elapsed minus the tick at least 2500 at start, so neither
     * message shows until its tick is set.
     */
    /**
     * Set to elapsed when a type 3 item is collected; holds -5000 until then, as
     * lastCheckpointTick does for checkpoints.
     */
    private int lastCoinTick = -5000;
    private int lastCheckpointTick = -5000;
    // Уровень сложности
    /**
     * Values 0, 1 and 2 select the score bonus (10, 50, 100) and the effect id when a type 1005
     * object is collected in state 5.
     */
    /**
     * Only 0, 1 and 2 change behaviour: they pick the score and effect in state 5 and the values
     * in `getSpawnDelay`.
     */
    public int difficulty = 0;
    /**
     * All three frame tables hold 22 entries, the same length as achieved. Each is strictly
     * increasing with gaps: levelNameIds skips 94, ANIM_FRAMES_B skips 103, 109, 113 and 120, and
     * levelIcons skips 17. An index from 0 to 21 is valid for all four arrays.
     */
    /**
     * Holds 22 ascending frame numbers; the sequence jumps from 93 to 95.
     */
    /**
     * Holds 22 entries, the same count as ANIM_FRAMES_B and achieved.
     */
    /**
     * This array, ANIM_FRAMES_B and achieved all have 22 entries.
     */
    /**
     * Has 22 entries, the same count as achieved.
     */
    public static int[] levelNameIds = { 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100 };
    public static int[] ANIM_FRAMES_B = { 101, 102, 104, 105, 106, 107, 108, 110, 111, 112, 114, 115, 116, 117, 118, 119,
            121, 122, 123, 124, 125, 126 };
    public static int[] levelIcons = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19, 20, 21, 22, 23 };
    /**
     * Public, static and zero-filled, so every flag is false when the class loads and keeps its
     * value when a new GameData is built.
     */
    /**
     * Sized 22 to match the two frame id tables above.
     */
    /**
     * One flag per achievement slot, 0 to 21; loadGame replaces the whole array, so after a load
     * its length follows the saved record.
     */
    public static boolean[] achieved = new boolean[22];
    /**
     * These fields hold positions in achieved, all between 0 and 21. lastUnlock and
     * achievementIndex1 both hold 0 while achievementIndex1b holds 1, so whatever uses
     * achievementIndex1 reaches the same slot as lastUnlock.
     */
    /**
     * Slot number of the most recent unlock; unlockTime holds the elapsed time at which it
     * happened.
     */
    private int lastUnlock = 0;
    private long unlockTime = 0;
    private int achievementIndex1 = 0;
    /**
     * Fixed slot numbers used by updateAchievements; each value equals the number in its name even
     * where declarations are out of order.
     */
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
    /**
     * These four flag arrays are sized to levelData.length in init, so levelData must already be set
     * before init runs.
     */
    /**
     * Per-level arrays indexed by levelIndex and by level-table row; init sizes them to the level
     * table and loadGame replaces them, so their lengths then come from the save record.
     */
    private boolean[] touchedFlags;
    private boolean[] clearedFlags;
    private boolean[] markedFlags;
    private boolean[] flaggedFlags;
    private boolean paused = false;
    private boolean loaded = false;
    private boolean hasContinued = false;
    /**
     * cameraBaseX, m_camTargetJumpSpeed, unitScale, minSpeed, tolerance and the four speeds are static.
     * Changes made while one GameData is current therefore carry over to the next. tolerance is a
     * byte, so it can only hold -128 to 127.
     */
    /**
     * Written into slot 2 of both camera target arrays by resetTargets.
     */
    // default camera acceleration
    private static int cameraBaseX = 270;
    // distance at which a track counts as arrived
    private static byte tolerance = 1;
    // scales the ms to seconds value
    private static int unitScale = 1000;
    /**
     * The view margins and scroll zones are static, so scaleForLargeScreen changes them for every
     * instance and init does not restore them.
     */
    // minimal nonzero camera speed
    private static int minSpeed = 50;
    private static int m_camTargetJumpSpeed = 115;
    private static int followSpeed = 200;
    private static int m_camTargetSpeed2 = 130;
    private static int pursuitSpeed = 130;
    // camera acceleration while a boost lane is active
    private static int fastSpeed = 400;
    /**
     * Horizontal reach of the wall and ground probes in state 60.
     */
    private int m_stickyDetector = 25;
    // Половина ширины героя по оси x.
    /**
     * Together with diagDropY this builds the hero's world box. With heroX 100 and heroY 194 it
     * is Rect(93, 160, 14, 34): 14 wide, rising 34 pixels above the foot point.
     */
    /**
     * With diagDropY this builds the interaction area for key 53: with the hero at (100,194) the
     * area starts at x 93, y 160 and is 14 wide and 34 high, ending at the hero's feet.
     */
    /**
     * Offsets from heroX/heroY used only by updateHitBox. Negative y values reach upward, because
     * heroY grows as the hero falls.
     */
    /**
     * Half-width of the hero's side probes and the gap kept after pushing him out of a wall.
     */
    /**
     * Used only by collectPickups to build the hero's pickup box; see there for the resulting
     * numbers.
     */
    // Полуширина хитбокса по X
    /**
     * heroHalfWidth and diagDropY build the hero box used by several checks. It runs from heroX -
     * 7 to heroX + 7 and from heroY - 34 to heroY, so diagDropY is negated to give the height.
     */
    /**
     * The default hero box is twice this, 14 px wide.
     */
    private int heroHalfWidth = 7;
    private int heroOffsetX = 0;
    private int hitX2 = 11;
    /**
     * heroOffsetY is negative here, as are diagDropY, offsetY2 and bombOffsetY further down.
     * Adding one of them to a y value decreases it. For example, 194 plus -35 gives 159.
     */
    /**
     * Vertical offset added to heroY for the aiming reference point in modes 15 and 18.
     */
    private int heroOffsetY = -35;
    /**
     * Rows more than attackRangeY above the hero on screen count as an upward touch in mode 0.
     */
    private int attackRangeY = 80;
    /**
     * Half-width of the central column for upward touches in mode 0; outside it the touch counts
     * as diagonal.
     */
    private int attackRangeX = 40;
    private int m_walkTopOfStepDelay = 7;
    /**
     * This is negative because the box extends above heroY. Its negation is used as the box height.
     */
    /**
     * Added to a path point's y to test head height; ground probes use y+1 below the feet, so -34
     * lies above them.
     */
    // Amount we shift ray down vertically
    // Вертикальное смещение хитбокса
    /**
     * The hero box starts 34 px above the hero's feet and is 34 px tall; movers also drop to heroY
     * + this value.
     */
    private int diagDropY = -34;
    private int landOffset = 9;
    //aim offset from the hero
    private int aimOffsetX = 35;
    private int aimOffsetY = 40;
    private int hopRightOffset = 15;
    private int hopLeftOffset = 24;
    /**
     * Fixed scan length for the beam drawn with attackType 2 is maxRange2. muzzleOffset pushes the
     * tip sprite of the attackType 0 beam past its end.
     */
    private int sightRange = 100;
    private int muzzleOffset = 6;
    /**
     * Farthest probe offset, in pixels, for attackType 2; with the 2-pixel step in findFireTarget,
     * 100 gives 51 probe points, offsets 0 to 100.
     */
    private int maxRange2 = 100;
    private int baseOffsetY = 0;
    /**
     * Hero-side box half width and height used around each effect in hitsEffect; the box is 40
     * wide and 60 tall.
     */
    private int HitBoxW = 20;
    private int HitBoxH = 60;
    // Круглая экранная кнопка: центр (buttonX, 640 - buttonBottom), радиус buttonSize
    /**
     * Button and icon positions are centres in screen pixels; buttonBottom is measured up from the
     * bottom edge, so the button centre is at (195, 590).
     */
    /**
     * Centre x of the on-screen button drawn by renderHud; buttonBottom is its centre's distance
     * from the 640-pixel bottom edge and buttonSize its side, halved to find the top-left corner.
     */
    private int buttonX = 195;
    /**
     * Measured up from the bottom of the 640-pixel-high view.
     */
    private int buttonBottom = 50;
    private int iconOneX = 195;
    private int iconOneY = 21;
    private int iconTwoX = 140;
    private int iconTwoY = 21;
    /**
     * trailingSkip is how many trailing strip entries are left out of the scroll wrap period.
     */
    private int buttonSize = 45;
    private int iconSize = 43;
    /**
     * Created with the no-argument Rect constructor for each instance, unlike the four Rects
     * further down that take explicit numbers.
     */
    /**
     * Starts as an empty Rect; the large-screen layout replaces it with a 228 by 82 rect at the
     * origin.
     */
    /**
     * A press inside this rectangle only records key 42; action 42 is sent on release.
     */
    private Rect menuZone = new Rect();
    /**
     * Horizontal offset of the isBlocked probe in front of a walker; type 1005 negates it when its
     * facing is 0.
     */
    /**
     * Distance probed ahead of a walker for ground and walls, negated when it walks toward smaller
     * x.
     */
    private int stepSize = 15;
    /**
     * Default hit box in findFireTarget, placed with its bottom edge centred on the enemy point;
     * the kick and grab boxes replace it for some enemy types.
     */
    /**
     * Body box for types 1002 and 1005, anchored at the bottom centre. Because 15 / 2 is 7 in int
     * division, it spans x - 7 to x + 8 and y - 50 to y.
     */
    /**
     * Enemy hit box is 15 wide and 50 tall, centred on the enemy x with its bottom edge on the
     * enemy y.
     */
    // enemy hit box width
    private int enemyWidth = 15;
    // enemy hit box height
    private int enemyHeight = 50;
    private int attackHeight = 20;
    /**
     * tryDiveAttack needs the horizontal gap to the hero above this value, while tryRamAttack
     * needs it below attackRange. Both need the vertical gap below alignTolerance, so with these
     * values a gap from 35 to 45 starts neither attack.
     */
    private int diveMinOffset = 45;
    private int attackOffsetX = 10;
    private int attackOffsetY = 0;
    /**
     * Type 1005 enters attack state 2 when the hero is within attackRange horizontally and
     * alignTolerance vertically. It leaves that state when the vertical gap exceeds three times
     * alignTolerance (108).
     */
    /**
     * Vertical window for a walker to start chasing; a chasing walker gives up beyond three times
     * this, 108 px.
     */
    private int alignTolerance = 36;
    private int attackRange = 35;
    /**
     * Horizontal range for type 1007: closer than this while facing the hero switches walking to
     * state 2, farther drops back.
     */
    private int chaseRangeX = 35;
    /**
     * Type 1003 box: 80 by 24, centred on the start of its path rather than on its current
     * position.
     */
    private int bombHalfWidth = 40;
    private int bombHalfHeight = 12;
    /**
     * Type 1004 box: 40 by 24, centred on the object.
     */
    private int pickupHalfWidth = 20;
    private int pickupHalfHeight = 12;
    /**
     * Strike area of type 1005 state 7: bottom-centred, 70 wide and 50 tall.
     */
    private int sensorWidth = 70;
    private int sensorHeight = 50;
    /**
     * Half width of the type 1006 strip, which is therefore 20 wide.
     */
    private int tailWidth = 10;
    /**
     * Type 1007 body: 40 by 50, bottom-centred. State 21 widens it to wideWidth (80).
     */
    private int bodyWidth = 40;
    private int bodyHeight = 50;
    private int wideWidth = 80;
    /**
     * Type 1008 box: 34 wide, 17 tall, bottom-centred.
     */
    private int gateHalfWidth = 17;
    private int gateHeight = 17;
    /**
     * Type 1009 box: its top-left corner is the object position and it is 13 by 13, unlike the
     * centred boxes of the other types.
     */
    private int platformWidth = 13;
    private int platformHeight = 13;
    /**
     * Vertical travel of type 1009: y is clamped between enemies[21] - 120 and enemies[21].
     */
    private int barWidth = 120;
    /**
     * Box for types 1010 and 1019: 14 wide, 7 tall, bottom-centred.
     */
    private int turretHalfWidth = 7;
    private int turretHeight = 7;
    /**
     * Homing enemies shoot only when the horizontal gap is strictly between these two values.
     */
    private int minSideDistance = 40;
    private int maxSideDistance = 150;
    private int kickBoxWidth = 45;
    private int kickBoxHeight = 40;
    /**
     * Compared against a squared distance, so the hero must be within 150 px of the mover (22500
     * squared).
     */
    private int proximityRadius = 150;
    /**
     * Movers test the tile this many pixels ahead in their facing direction and are destroyed when
     * it is solid.
     */
    //look-ahead distance for wall collisions
    private int bounceStep = 15;
    //half the cover of the hit block
    private int hitHalfWidth = 20;
    private int hitHalfHeight = 20;
    private int alertWidth = 120;
    private int alertHeight = 50;
    private int grabBoxWidth = 60;
    private int grabBoxHeight = 60;
    private int strikeWidth = 7;
    private int strikeHeight = 150;
    private int enemyMargin = 40;
    private int trailingSkip = 4;
    /**
     * The black fill below the train starts this many pixels under wagon 1's screen y.
     */
    private int trainFloorOffset = 30;
    /**
     * The radiator is drawn at screen y 640 - 160 = 480, so the value is measured up from the
     * bottom edge.
     */
    private int offsetX = 160;
    private int offsetY = 53;
    private int smallBoxWidth = 33;
    private int smallBoxHeight = 50;
    /**
     * Sets the spray nozzles at offsetY ± 25, which is x 28 and 78 with the defaults.
     */
    private int nozzleSpread = 25;
    /**
     * Nozzle y is 640 - 160 - 32 = 448.
     */
    private int smallBoxX = 32;
    private int bigBoxWidth = 45;
    private int bigBoxHeight = 65;
    /**
     * Full width in pixels of the timer bar drawn over a state-0 gunner or enemy.
     */
    private int timerBarWidth = 30;
    /**
     * Width and height of the hit box drawn at a state-5 gunner or enemy.
     */
    private int hitWidth = 30;
    private int hitHeight = 30;
    private int bombRadiusX = 15;
    private int bombRadiusY = 15;
    /**
     * Half sizes of the core hit box, so the box is 66x66 around coreX and coreY.
     */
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
    /**
     * Box for a blocker record, hanging above its position: 18 wide and 50 high. feetRange
     * shifts it right only for kind 6.
     */
    private int heavyOffset = 9;
    private int heavyRange = 50;
    /**
     * Added to a blocker's y when snapping a sunken hero back onto a moving platform.
     */
    /**
     * Added to a blocker's y field when detectMovingPlatform works out how far the hero was
     * pushed.
     */
    private int feetOffset = 13;
    private int feetRange = 40;
    /**
     * Pixels above an object at which the interface marker is drawn.
     */
    private int markerOffset = 45;
    /**
     * An item's box spans 2*10 = 20 pixels wide and 45 pixels up from the item's foot point.
     */
    /**
     * Box for a particleData record, built the same way: 20 wide and 45 high, above the record's
     * position.
     */
    private int probeHalfWidth = 10;
    private int probeHalfHeight = 45;
    /**
     * These three values are copied into every projectile record that `addProjectile` creates.
     */
    private int projectileSpeed = 25;
    private int projectileRange = 80;
    private int projectileDamage = 20;
    /**
     * messageBoxY turns energy into pixels (20 gives 20*59/100 = 11), bar2Width does the same
     * for energy2 out of 10000, and bandHeight is the height of both black bands.
     */
    private int messageBoxY = 59;
    private int bar2Width = 100;
    /**
     * screenWidth holds 480, the same number that appears as the third argument of all four Rects
     * built near the end of the field list.
     */
    /**
     * The boss bar is bossHp2 * 480 / 1000 wide. A health of 500 gives 240 pixels.
     */
    private int screenWidth = 480;
    private int bandHeight = 18;
    /**
     * Static, so the count is not reset to 0 when a new GameData is built.
     */
    /**
     * Read and written through getPoints/setPoints, and reset from savedWeaponState by
     * restoreUpgrades.
     */
    // Собранные очки
    private static int bonusPoints = 0;
    /**
     * applyMoveX moves left for 1 and right for 2, measured from eventX at eventTime. Any other
     * value leaves heroX as it is.
     */
    private int inputType = 0;
    private long eventTime = 0;
    private int eventX = 0;
    /**
     * The train scene only reacts to 61, 62 and 63, so the starting 10 draws no radiator.
     */
    /**
     * updateStateMachine treats 10 as standing still at the anchor. Every state not matched there
     * is also pinned to the anchor.
     */
    /**
     * Compared against fixed state numbers throughout; changed through changeHeroState, while
     * stateStartTime is used to time falls.
     */
    /**
     * renderHero draws animation frame "12" instead of "10" only while this holds 53.
     */
    /**
     * Hero state code read by the objects. Values 10, 11, 36 and 37 allow a type 1004 pickup, and
     * 20 enables the type 1003 catch. State 36 skips type 1007 body contact, and 49 forces type
     * 1007 into state 22.
     */
    /**
     * When a bullet hits the hero in mode 18, state 63 sets bombTime instead of costing energy.
     */
    /**
     * The code tests these values: 36 gives the low crouch box, 20 the shifted jump kick box, 59
     * or 60 destroy movers on contact, and 63 picks the big box in mode 18.
     */
    //hero anim state
    /**
     * Firing cycle: 61 waits, switches to 62 after 700 ms, and 62 returns to 61 after
     * phaseDuration2. The shot lands at three quarters of that time, 450 ms for 600.
     */
    private int heroState = 10;
    /**
     * Set by updateGame from the chosen end marker: 0 when the marker's second letter is 'L',
     * otherwise 1.
     */
    /**
     * 0 mirrors the FIRE point to the left of heroX and makes the probe step leftward; any other
     * value leaves both pointing right.
     */
    /**
     * 0 goes with keys 52 and 49, which move or probe toward the left edge; 1 goes with keys 54
     * and 51, toward the right.
     */
    /**
     * 0 faces left: sprites are flipped and animation point offsets are negated. Any other value
     * faces right.
     */
    /**
     * 1 means the hero faces right and probes on the +x side; 0 means left.
     */
    /**
     * When 0, the x offset read from the hero animation in the type 1003 catch is mirrored.
     */
    //hero direction
    //bool - 0 left, 1 right
    private int facing = 1;
    /**
     * Reset only when the state actually changes; findFireTarget measures its 100 ms wait from
     * this value.
     */
    /**
     * Start of the current hero state; on release in state 11 it gives the hold time.
     */
    private long stateStartTime = 0;
    private long lastEnergyTime = 0;
    /**
     * Time of the last energy regeneration step; it is not moved on shorter frames, so their time
     * accumulates.
     */
    private long lastTickTime = 0;
    /**
     * Start position; the race setups overwrite it with 280, 355 and updateGame moves it to the
     * track's end marker.
     */
    /**
     * World position of the hero's feet, used to build the hero box for bomb and item checks.
     */
    // Текущая X координата героя
    /**
     * Enemy attack checks measure distances from this position, and setBoostLane places the second
     * camera point relative to it.
     */
    //hero x position
    //hero position
    private int heroX = 100;
    // Текущая Y координата героя
    //hero y position
    private int heroY = 194;
    /**
     * Copied from heroX while the object is being built, because field initializers run top to
     * bottom. Java rejects this reference if the line is moved above heroX. Changing heroX's
     * default also changes lastHeroX and spawnX. checkpointX and checkpointY hold their own
     * literals of 100 and 194 and must be edited separately.
     */
    /**
     * Position before this frame's move, copied when updateStateMachine is called with storePos.
     * Some states overwrite it so that a teleport-like offset is not seen as motion.
     */
    /**
     * Position from the previous step; the airborne sweep traces from here to heroX/heroY.
     */
    private int lastHeroX = heroX;
    private int lastHeroY = heroY;
    /**
     * Restored into heroX and heroY on retry when checkpointSaved is true.
     */
    // X координата чекпоинта
    private int checkpointX = 100;
    // Y координата чекпоинта
    private int checkpointY = 194;
    /**
     * Set again on the key 56 hop, next to the hero's new position.
     */
    private int spawnX = heroX;
    private int spawnY = heroY;
    /**
     * Shifted by each frame's platform movement and by the sink correction while the hero rides a
     * blocker.
     */
    /**
     * Base point that the time-driven states measure their motion from.
     */
    //position at the start of a move
    private int anchorX = 0;
    private int anchorY = 0;
    /**
     * Both race setups and the train setup set this to 100.
     */
    /**
     * energy2 below 1000 also plays a looping warning animation in drawStatusPanel.
     */
    // the energy amount of car
    /**
     * Only the energy branch of collectPickups clamps this to 0..100, right after adding to it.
     */
    // Энергия игрока (0..100)
    /**
     * Reduced by 35 when type 1007 state 23 touches the hero, then clamped to 0..100.
     */
    /**
     * triggerHeroAction takes 10 per hit and clamps to 0..100, so the starting 20 survives exactly
     * one hit.
     */
    /**
     * Clamped to 0..100 by the stage updates; every hit removes 10, so the starting 20 survives
     * two hits before state 56 is entered.
     */
    private int energy = 20;
    /**
     * Chooses on retry between restoring the saved arrays and a full level reload.
     */
    // Активен ли чекпоинт
    private boolean checkpointSaved = false;
    /**
     * Set to the current elapsed time when a hit grants immunity; it starts far in the past.
     */
    /**
     * Starts far in the past so that canBeHit's cooldown test fails at the beginning: elapsed -
     * (-10000) is at least 10000, which is more than 2000.
     */
    private int immuneFromHit = -10000;
    /**
     * Kept in 0..10000 by the clamp after each regeneration step.
     */
    /**
     * Weapon energy, always clamped to 0–10000 after each drain.
     */
    /**
     * Regenerated in updateStage by energyRegen per 100 ms of elapsed time and capped at 500 * 200
     * / 10 = 10000.
     */
    /**
     * Budget drawn down by setPhase(6) by getGunDelay(attackType) and kept within 0..10000.
     */
    private int energy2 = 10000;
    /**
     * Incremented for every type 1 or 2 item picked up, whichever reward branch runs.
     */
    // Счётчик подобранных предметов
    public int kills = 0;
    // Счётчик бонусов
    public int bonusCount = 0;
    // Очки в рантайме
    public int baseStat = 0;
    public int destroyedCount = 0;
    /**
     * Starts at -1, which lies outside every array index, so it cannot be confused with slot 0.
     * The same is true of targetSlot, pathIndex and the path fields below it, and of mode
     * and returnState.
     */
    // Индекс движущегося объекта, на котором стоит герой (-1 - нет)
    /**
     * Must be -1 for the key 35 attack to start; retry resets it to -1.
     */
    /**
     * -1 means none. Otherwise, when state 40 ends, parseBlocker receives 16 times this value.
     */
    /**
     * Blocker slot the hero is attached to, or -1; while it is set, fall checks and free camera
     * goals are skipped.
     */
    /**
     * -1 means no boost lane; any other value makes setTrackTargets give the vertical camera track
     * fastSpeed instead of cameraBaseX.
     */
    /**
     * -1 means no lane; see setBoostLane.
     */
    private int boostLane = -1;
    /**
     * Becomes true once the camera is close to the hero while attached; from then on it trails him
     * at a fixed offset.
     */
    private boolean cameraSelectedPoint = false;
    private int m_camTargetOffsetX = 0;
    private int m_camTargetOffsetY = 0;
    /**
     * Chooses the action taken when the mode 1 pan ends: 1 tile contact, 2 an animation entry, 3
     * an enemy entry.
     */
    /**
     * Records which array tryStartPathMove matched: 1 blockers, 2 animations, 3 enemies.
     */
    private int attackStage = 1;
    /**
     * Holds a record offset into particleData (index times 7), not a record index.
     */
    private int targetSlot = -1;
    /**
     * Offset of a record in animations or enemies, since entries index + 1 are read from it.
     */
    private int pathIndex = -1;
    private int pathX = -1;
    private int pathY = -1;
    private int pathTargetX = -1;
    private int pathTargetY = -1;
    private int pathTimer = -1;
    private String hintText = "";
    /**
     * Same -5000 start as the tick fields, so no hint scrolls until hintTime is set.
     */
    private int hintTime = -5000;
    /**
     * Mode entered when the mode 2 pan ends; only 0 and 15 are handled.
     */
    private int m_MoveStateNewLandState = 0;
    private GlyphSheet backgroundSprite = null;
    /**
     * Time of the last camera snap check; -1 lets the first check run.
     */
    private int lastStatsTime = -1;
    /**
     * 3 while the spareCount toggle is active, 4 while the spareLimit toggle is active, 0
     * otherwise.
     */
    /**
     * Chooses the frames for states 10 and 37 and what releasing in state 37 leads to.
     */
    private int attackType = 0;
    private int pendingCount = 0;
    /**
     * maxOffset bounds the probe, hitOffset keeps the last offset that hit, and hitFound records
     * whether any offset hit; each accepted request for state 37 clears all three.
     */
    /**
     * hitOffset is the beam length drawn this frame. maxOffset is how far the beam has already
     * been scanned, so the growing beam only probes new pixels.
     */
    private int hitOffset = 0;
    private int maxOffset = 0;
    /**
     * Set once the growing beam meets a blocking tile, which stops further growth and scanning.
     */
    private boolean hitFound = false;
    /**
     * Keeps state 37 with attackType 1 to a single bullet per attack.
     */
    private boolean shotFired = false;
    /**
     * Set to 0 or 1 by pressing the first or second option region.
     */
    /**
     * Which prompt row has the cursor: 0 for the first row, 1 for the second.
     */
    /**
     * Selection in the retry menu, clamped to 0 (retry) or 1 (leave).
     */
    private int shotCounter = 0;
    /**
     * Read with mode: when this is 20 and mode is 14, the arena scene keeps drawing under the
     * mode-14 hint.
     */
    private int lastState = -1;
    /**
     * updateGame reads this after advanceLevel, and skips state 16 when it equals 27.
     */
    /**
     * Chooses which paint blocks run. At -1 none of them match.
     */
    /**
     * setState(4) is requested only while mode is neither 4 nor 7, so the request is not repeated
     * every frame.
     */
    // Текущий режим игры
    /**
     * Checked by type 1007: an empty charge acts only in mode 0, and the closing setState(4) of
     * state 28 needs mode 0 or 7.
     */
    /**
     * Value 18 switches how a hero hit in updateBullets is handled.
     */
    public int mode = -1;
    /**
     * Has no initializer, so Java sets it to 0 by default, unlike the explicitly set eventTime
     * above it.
     */
    /**
     * Start time of timed modes 1, 2, 3, 7 and 10, compared with GameCanvas.instance.elapsed.
     */
    /**
     * Time at which the current mode began. Transition blocks subtract it from elapsed.
     */
    private int eventTime2;
    /**
     * Mode returned to when mode 17 is left with a confirm key.
     */
    //mode before entering mode 17
    private int returnState = -1;
    /**
     * Together with animName, names the track animation that updateGame queries on every call;
     * startLevel fills both from the level row.
     */
    /**
     * Animation file and name for the cutscene drawn in modes 5 and 28.
     */
    private String animFile = "";
    private String animName = "";
    /**
     * Sum of canvas time deltas since the track started; lastFireTime keeps the previous canvas
     * time so each call adds only the new interval.
     */
    /**
     * Passed as the time argument of the cutscene draw, unchanged from frame to frame.
     */
    private int elapsedTime = 0;
    private int lastFireTime = 0;
    /**
     * Value and text handed to the mode-6 message panel.
     */
    private int eventId = 0;
    private String eventText = "";
    /**
     * phase holds 14, the same count as the entries in the static weights array at the end
     * of the class.
     */
    /**
     * updateGame branches on 14 and 15 once the track and its events are finished; startLevel
     * passes these two values to loadLevel.
     */
    private int phase = 14;
    /**
     * Parallel to eventData2; eventIndex is the first entry not yet fired, and it only moves
     * forward.
     */
    /**
     * On a skip in mode 5, eventIndex is set to eventTimes.length, so no entry lies past it.
     */
    private int[] eventTimes;
    private String[] eventData2;
    /**
     * Index into eventTimes for the hint shown in modes 29 to 31. It must be a valid index.
     */
    private int eventIndex;
    /**
     * World centre of the mode-15 zone. Items within its 96x96 square are highlighted.
     */
    /**
     * Centre of the 96 by 96 box that checkCollisions tests against particleData items and enemies.
     */
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Mode 15 cursor direction: 2 and 3 move x down or up, 4 and 5 move y, 7 to 10 combine both
     * axes, 6 waits for an animation.
     */
    /**
     * State 6 plays the zone's closing animation, timed from moveStartTime. Any other state loops
     * the idle one.
     */
    /**
     * In mode 15, 1 means no direction held: presses act only at 1, and releasing the key that set
     * a direction sets it back to 1.
     */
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
    /**
     * Only element 0 is read in handleInput, as the camera centre before the half-view offset.
     */
    /**
     * Slot 0 is read as the camera's current position; resetTargets rewrites slots 1, 2, 3, 6 and
     * 7.
     */
    // the camera tracks
    /**
     * setBoostLane reads index 0 of the target arrays, so they must be allocated before it is
     * called with a lane other than -1.
     */
    private static int[] camTargetX;
    private static int[] camTargetY;
    /**
     * Camera goal picked by updateCameraTarget and bounded at its end.
     */
    private static int cameraX2;
    private static int cameraY2;
    /**
     * Passed to advanceTrack as the speed limit at which a camera track stops accelerating and
     * cruises; a change to it forces both tracks to retarget.
     */
    private static int goalSpeed;
    /**
     * Set by resetTime; updatePattern plays its offsets for dropInterval after this moment.
     */
    private long patternStartTime = 0;
    /**
     * Gap between resetTime calls while type 1007 is in state 28.
     */
    private int dropInterval = 1000;
    /**
     * Passed to isBlocked for the ground and wall probes of the walkers.
     */
    /**
     * Passed to isBlocked for bullet collisions with the map.
     */
    private Object[] tileMap;
    private String backgroundFile = "";
    /**
     * Drawn at the top-left corner before the map when not null.
     */
    private Image backgroundImage = null;
    /**
     * The entity buffers have no initializer. Their sizes appear as separate counts beside them:
     * maxEnemies 60, maxBullets 50, bulletCap 15 and effectCap 6.
     */
    /**
     * Flat records addressed from a start index: +0 is compared with kind codes such as 1000, +1
     * with the states passed to setEnemyState, +5 is an x position compared with heroX, +11 holds
     * remaining hit points and +15 a 0/1 side flag.
     */
    /**
     * Packed enemy records of 25 ints: type at +0, state at +1, x at +5 and y at +6; integer
     * division of the length ignores a trailing partial record.
     */
    /**
     * Flat array of 25-int enemy slots; a slot whose first int is 0 counts as free.
     */
    //---------------------------------------------------------------------
    // Сущности, по 25 полей на запись
    /**
     * Records of 25 ints each. Offsets used here: 1 state, 2 state start time, 3 and 4 origin that
     * motion is measured from, 5 and 6 position, 7 last update time, 8 last attack time. Also 13
     * one-shot fired flag, 15 facing, 16 path, 17 full-pass time, 18 progress in 0..10000, and 21
     * to 24 per-type parameters.
     */
    /**
     * 25-int records, where slot 0 is the type (0 means free) and slot 1 the state. Slots 2 and 7
     * hold times, 3-4 the position at the last state change, and 5-6 the current position. Slot 8
     * holds the last attack time, 12 damage, 14 the last differing state, 15 the facing, 19 the
     * previous state and 21-23 the spawn extras.
     */
    /**
     * Enemy records: slot 0 holds the type (0 marks a free record), 1 the state, 2 the state start
     * time, 3 and 4 the start x and y, 5 and 6 the current x and y, 7 the last update time, 8 the
     * last fire time, 13 the shot-done flag, 14 the state to return to, 15 the direction (0 left,
     * 1 right), 16 to 18 the path id, path length and progress, and 21 to 23 the zone corner or
     * drop target and the fire interval.
     */
    //enemy array
    // 25 ints per enemy: type, state, state time, x, y, old x, old y, move time, ..., path id (16), path length (17), path offset (18)
    /**
     * Records of 25 ints: slot 0 holds a type or state code, slot 1 a flag, and slots 5 and 6 the
     * centre.
     */
    /**
     * Indexed from the offset that spawnEnemy returns; slot 21 after that offset receives a timing
     * value for each enemy spawned in processEnemies2.
     */
    private int[] enemies;
    /**
     * Receives an element-by-element copy of enemies at a checkpoint, so it must be at least as
     * long as enemies.
     */
    private int[] savedEntities;
    private int maxEnemies = 60;
    /**
     * Flat records of 16 ints per blocker; +3/+4 hold the current position, +10/+11 the previous
     * one, +9 a height used for snapping.
     */
    /**
     * Flat records of 16 ints each: [0] type (0 means an empty slot), [1] variant, [2] extra time
     * argument, [3] world x, [4] world y.
     */
    /**
     * Records of 16 ints: [0] kind (0 is empty), [1] sub-kind, [3] and [4] position.
     */
    /**
     * Records 16 ints wide, as detectMovingPlatform indexes slot*16 and parseBlocker reads up to
     * offset 15.
     */
    // 16 ints per blocker: type, state, state time, x, y, move time, path id, path length, w, h, old x, old y, target, path offset, end mode, previous state
    /**
     * Records of 16 ints: slot 0 is nonzero when live, slots 3 and 4 hold the centre, and slots 8
     * and 9 the half sizes.
     */
    private int[] blockers = null;
    private int maxBullets = 50;
    /**
     * 13-int records filled by addEnemyBullet.
     */
    /**
     * Spawn groups of 13 ints each: 0 type (0 = spent), 1/2 left/right x, 3 bottom y, 4/5 spawns
     * left per side, 6/7 per-side caps, 8/9 per-side intervals, 10/11 per-side last spawn times,
     * 12 height.
     */
    private int[] bullets;
    // Сейв выстрелов
    private int[] savedBullets;
    private int bulletCap = 15;
    /**
     * hitIndex of -1 suppresses the counter drawn with spawnScore.
     */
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
    private int effectCap = 6;
    private int selectedObject = -1;
    private int locatorX = -1;
    private int locatorY = -1;
    private int locatorIdA = -1;
    private int locatorIdB = -1;
    private int shakeTarget = -1;
    /**
     * Only the first addEffect call loads a movie.
     */
    private boolean effectsLoaded = false;
    /**
     * 7-int explosion records filled by addExplosion.
     */
    /**
     * Event areas of 7 ints each: 0 active flag, 1/2 x range, 3/4 y range, 5 already fired, 6
     * event id copied to eventId2.
     */
    private int[] eventData;
    private int eventCap = 16;
    private int eventId2 = -1;
    /**
     * Hero and enemy shot arrays, both passed as they are to drawBullets.
     */
    /**
     * Set that updateBullets tests against the hero; the test compares array references, not
     * contents.
     */
    //bullet array
    /**
     * Records of 9 ints: slot 0 is a type code that is cleared to 0 when shot, and slots 7 and 8
     * hold the position for type 2010.
     */
    private int[] bulletsA;
    private int[] bulletsB;
    private int bulletCap2 = 15;
    /**
     * Record layout as read by drawShots: [0] kind (0 = empty), [1] and [2] iso position, [3]
     * starting height, [4] current height, [5] moving coordinate, [6] start tick, [7] last drawn
     * tick.
     */
    // Актуальные данные пули 8 полей на пулю
    //8 values per bullet
    private int[] bulletData;
    private int bulletStep = 10;
    /**
     * The kind codes run from 1 to 5 with one value each. None of them is 0, so an int slot that
     * is still zero-filled matches no kind.
     */
    /**
     * Values compared with bulletData[0]; kinds 1 and 5 lose height over time, and kinds 2 to 4
     * move along the second coordinate.
     */
    /**
     * Type ids that addIsoBullet compares with to choose the start values of slots 3 and 4.
     */
    /**
     * The kind codes are nonzero because a value of 0 in the kind slot marks a free bulletData
     * entry.
     */
    private int kindBossAim = 1;
    private int kindBossSpread = 2;
    private int kindBossHoming = 3;
    private int kindBossRetreat = 4;
    private int kindEnemyCar = 5;
    /**
     * Flat records of 7 ints with the same first five slots as objects.
     */
    /**
     * Records of 7 ints: [0] non-zero when used, [1] status (2 is skipped by the key 53 search),
     * [3] and [4] position, [5] the key given to findBulletByTarget.
     */
    //particle array
    /**
     * 7 ints per particleData item; checkCollisions reads type [0], state [1], x [3] and y [4], and
     * ignores items in state 2.
     */
    private int[] particleData;
    private int particleCap = 10;
    /**
     * 6-int records; a type 6 bullet hitting the map fills the first free one.
     */
    // 6 ints per effect: type, -, born time, x, y, last dust time
    private int[] effects2;
    private int effectCap2 = 10;
    /**
     * Flat records of 5 ints: type, variant, start time, world x, world y. Paint sets a type to 0
     * once a one-shot effect has played out.
     */
    /**
     * Record layout as used by collectPickups: [0] type (0 = empty), [1] state (1 = active, 2 =
     * collected), [2] tick of collection, [3] and [4] world position tested against the hero box.
     */
    // Подбираемые предметы, по 5 полей на запись
    //effect array
    private int[] effectData;
    private int animCap = 40;
    //animation array
    // 9 ints per animation: type, state, state time, x, y, ...
    private int[] animations;
    private int pathCap = 10;
    /**
     * Only the 60 outer slots exist. Each inner int[][] is null until assigned, so paths[i][j]
     * throws NullPointerException for any i not yet filled. The outer size equals maxEnemies.
     */
    /**
     * Path slots; each holds one row of 9 ints per segment: start x, y, end x, y, pixel length,
     * duration, step x, step y, angle.
     */
    private int[][][] paths = new int[60][][];
    /**
     * 7-int records: type in 0, position in 1-2 and 5-6, start time in 3 and 4.
     */
    private int[] animations2;
    private int animFrameDelay = 15;
    /**
     * Scaled to a 96-pixel bar as charge * 96 / 100000, so 50000 gives 48 pixels.
     */
    /**
     * Charge and chargeTime drive state 48. bossMode adds the boss_4 overlay to the sphere states
     * 59 and 60.
     */
    /**
     * Drained by type 1007 state 25 in proportion to the time since chargeTime and clamped to
     * 0..100000. Reaching 0 in mode 0 calls setState(7) and moves that object to state 28.
     */
    private int charge = 0;
    /**
     * Changed by setEnemyState when an enemy enters state 25 or 27.
     */
    private int chargeTime = 0;
    /**
     * When set and a bomb anchor exists, type 1007 in state 1 or 2 turns toward the bomb and
     * switches to state 24.
     */
    private boolean bombArmed = false;
    /**
     * Only states 2 and 4 draw the two objective animations, timed from burstTime.
     */
    /**
     * At 2, type 1007 also tests the hero against the electro1 and electro2 anchor boxes every
     * frame, whatever its state.
     */
    private int bossPhase = 2;
    private int bossPhaseTime = 0;
    /**
     * burstTime, sparkTime and spawnTime stamp the last type 1007 bullet burst, spark effect and
     * resetTime call. Each is refreshed only when its interval has passed.
     */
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
    /**
     * Indexed 0..3 for the four arms of a kind 1020 entity; drawEntities handles values 0, 1, 3, 4
     * and 5, and any other value keeps frame "12".
     */
    // состояния четырёх конечностей
    /**
     * The four arm arrays are indexed by arm number 0..3 and must keep the same length, because
     * every loop in updateBoss bounds itself by armFrames.length.
     */
    private int[] armFrames = new int[4];
    // сдвиг времени анимации конечностей
    /**
     * Despite its name, updateBoss stores timestamps here: when an arm last changed state or last
     * took damage.
     */
    private int[] armOffsetY = new int[4];
    private int[] pieceHealth = new int[4];
    /**
     * armHitX and armHitY are written while drawing: each arm's chain end, converted back to world
     * coordinates.
     */
    // X координаты хитбокса
    private int[] armHitX = new int[4];
    // Y координаты хитбокса
    private int[] armHitY = new int[4];
    private int[] pieceLastShot = new int[4];
    /**
     * Scroll pair of the train scene. It is shaken only for the length of one frame.
     */
    private int trainCameraX = 0;
    private int trainCameraY = 0;
    private int trainCameraStartX = 0;
    /**
     * World point of the crosshair and the target of both sprays.
     */
    private int markX = 0;
    private int markY = 0;
    /**
     * Plays the same role in mode 18 that moveDirection plays in mode 15.
     */
    private int moveMode = 0;
    private int anchorX2 = 0;
    private int anchorY2 = 0;
    private int moveStartTime2 = 0;
    /**
     * The radiator overlay blinks for 600 ms after this time.
     */
    /**
     * Set to the current time when a bullet hits the hero in mode 18 while heroState is 63.
     */
    private long bombTime = 0;
    /**
     * Both built in initTrainMiniGame; trainCameraBounds is trainTargetBounds shrunk by the 480 by 640
     * view so that a view centred inside it stays inside the target area.
     */
    private Rect trainCameraBounds = null;
    private Rect trainTargetBounds = null;
    /**
     * Thirteen names built with new String. Each entry is a separate object from the literal it
     * copies, so it compares equal to "D" or "D_2" through equals but not through ==.
     */
    /**
     * Locator names read from train animation "12" at frame 0; heroFlags, heroCounts and
     * heroFrames are sized from this array.
     */
    private String[] heroNames = { new String("D"), new String("D_2"), new String("D_3"), new String("D_4"),
            new String("D_5"), new String("D_6"), new String("D_7"), new String("D_8"), new String("D_9"), new String("D_10"),
            new String("D_11"), new String("D_12"), new String("D_13") };
    /**
     * Parallel to heroNames; heroFrames interleaves coordinates, with x at 2i and y at 2i + 1.
     */
    /**
     * Window arrays: type 0 or 1, state 0 to 2, and x,y pairs relative to wagon 1.
     */
    private int[] heroFlags;
    private int[] heroCounts;
    private int[] heroFrames;
    /**
     * Phases 0, 2, 4 and 5 show the crosshair. Phase 5 adds the core hit box, and phase 7 draws
     * blasts a second time.
     */
    /**
     * Stage counter. 0, 2 and 4 are target stages, 1 and 3 are camera pans between them, 5 is the
     * boss, 6 is boss defeated and 7 is energy out.
     */
    private int heroIndex = 0;
    /**
     * Despite the name, holds the elapsed-time stamp taken when the current stage began.
     */
    private int enemyIndex = 0;
    /**
     * Thirty literal names. Entry 0 has no suffix, and every entry i from 1 up carries the suffix
     * i plus 1, so index 29 holds HOLE_30.
     */
    private String[] holeNames = { "HOLE", "HOLE_2", "HOLE_3", "HOLE_4", "HOLE_5", "HOLE_6", "HOLE_7", "HOLE_8",
            "HOLE_9", "HOLE_10", "HOLE_11", "HOLE_12", "HOLE_13", "HOLE_14", "HOLE_15", "HOLE_16", "HOLE_17",
            "HOLE_18", "HOLE_19", "HOLE_20", "HOLE_21", "HOLE_22", "HOLE_23", "HOLE_24", "HOLE_25", "HOLE_26",
            "HOLE_27", "HOLE_28", "HOLE_29", "HOLE_30" };
    /**
     * Lamp x,y pairs relative to wagon 2, with a visible flag (only 1 draws) and a type from 0 to
     * 2.
     */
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
    /**
     * Locators in train animation "10"; each entry has matching slots in the pigeon state, timer,
     * health and position arrays.
     */
    /**
     * Only the length is read in paint: it sets how many enemies are drawn from the parallel enemy
     * arrays.
     */
    /**
     * The length of this array sets how many pigeons the loops visit, and pigeonPos holds two ints
     * (x, y offset) per entry.
     */
    private String[] pigeonLabels = { new String("D"), new String("D_2"), new String("D_3") };
    private String[] sphereAltNames = { new String("D_4"), new String("D_5"), new String("D_6") };
    /**
     * Per-enemy state code from 0 to 5 and the time that state began.
     */
    private int[] pigeonStates;
    private int[] pigeonTimers;
    private int[] pigeonHealth;
    /**
     * Written by paint each frame with each enemy's base position in world coordinates. Paint never
     * reads it back.
     */
    private int[] pigeonX;
    private int[] bullets2;
    /**
     * Locators in train animation "11", indexed the same way as the bird arrays.
     */
    /**
     * Its length sets the gunner count, 2, for the gunner arrays.
     */
    private String[] birdLabels = { new String("D"), new String("D_3") };
    private String[] boxAltNames = { new String("D_4"), new String("D_6") };
    /**
     * Body and base offsets as x,y pairs, stored at indices 2i and 2i+1.
     */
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
    /**
     * initTrainMiniGame resets these boss fields to hp 100, state and timer 0, and all boss flags
     * false.
     */
    /**
     * Core health is drawn in bands of 20 from 100 down to 0. bossState 1 switches to the second
     * set of animations.
     */
    private int bossHp;
    /**
     * bossState 1 also draws an extra looping layer under the core.
     */
    private int bossState;
    private int bossTimer;
    private int coreX = 0;
    private int coreY = 0;
    private boolean bossDefeated = false;
    private boolean bossStarted = false;
    private boolean bossHit = false;
    private boolean bossWon = false;
    private boolean bossActive = false;
    private boolean bossLocked = false;
    /**
     * Sheet whose frames 1, 2, 6 and 8 renderBackground tiles into road, side filler and edge
     * pieces.
     */
    private GlyphSheet raceSprite = null;
    private int cameraX4 = 0;
    /**
     * lastPickupTime starts the 2000 ms window in which renderHero blinks the hero.
     */
    private int cameraY4 = 0;
    //Boss
    private int lastSpawnTime = 0;
    /**
     * Makes each boss phase fire its bullets only once, even though the phase stays active across
     * many frames.
     */
    private boolean bossSpawned = false;
    /**
     * Start time of the current bossPhase2, used so that animations begin from their first frame
     * when the state changes.
     */
    private int bossStateTime = 0;
    /**
     * Boss states 0 to 7 each pick a set of layers. State 7 also spawns debris.
     */
    //boss attack phase, 7 once defeated
    private int bossPhase2 = 0;
    /**
     * Starts at 1000, while bossHp above has no initializer and starts at Java's default of 0.
     */
    /**
     * Reset to 1000 by initBossRaceGame only.
     */
    /**
     * Assumed to range from 0 to 1000 because the bar scales by /1000.
     */
    /**
     * Boss health, reduced in steps of 5 and clamped to 0..1000; crossing below 700 and then below
     * 500 clears phaseAFlag and phaseBFlag.
     */
    private int bossHp2 = 1000;
    /**
     * Limits debris spawning to one every 100 ms.
     */
    private int lastBossShot = 0;
    private int bossX = 0;
    private int bossY = 0;
    /**
     * When false, the arm is drawn with its destroyed layer and no animation time.
     */
    private boolean phaseAFlag = true;
    private boolean phaseBFlag = true;
    /**
     * Serves two timers: the 2000 ms no-damage window after a hit in updateBullets2, and the 150
     * ms cadence of the effects while in hero state 56.
     */
    private int lastPickupTime = 0;
    /**
     * Time of the last switch of bossAttackMode from 2 to 1, used to space switches more than 5000
     * ms apart.
     */
    /**
     * Time at which the current energy bar phase began; renderHud measures fill or drain time from
     * it.
     */
    private int energyStart = 0;
    /**
     * 1 makes the HUD energy bar drain and picks hero frame "13"; 2 makes the bar refill.
     */
    private int bossAttackMode = 2;
    //delay between bullets in boss phase 4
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
    /**
     * columns is the number of filler tiles per row on each side of the road; rows is the number
     * of edge pieces stacked below each road tile.
     */
    private int columns = 9;
    private int rows = 3;
    /**
     * Each Rect is built from four explicit numbers, with 480 always in third place. cameraBounds3
     * and playArea differ only in the last argument, 320 against 480.
     */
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
     * Bounds for random shot targets in updateProjectile: x from 96 to 576, y from 192 to 672.
     */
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
    private int shipHalfWidth = 34;
    private int shipHalfHeight = 45;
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
    /**
     * Null until assigned, unlike the caches further down, which are created empty when the object
     * is built.
     */
    /**
     * Named entries; "end" holds the exit zone as centre x at 1, y at 2, half width at 3 and half
     * height at 4.
     */
    /**
     * Maps anchor names to int arrays from loadAnchors; initTrainMiniGame reads elements 1 and 2
     * as x and y.
     */
    /**
     * Maps marker names to int arrays whose slots [1] and [2] hold world x and y. Missing keys that
     * paint reads would throw.
     */
    /**
     * An optional "bomb" entry maps to an int[] whose [1] and [2] are the position tested by key
     * 53.
     */
    /**
     * Values are int arrays, and index 2 of the "Y3" entry is used as a world Y; the map must hold
     * "Y3" before a kind 1020 arm in frame 1 or 3 is drawn, or the lookup fails.
     */
    // Точки привязки по именам
    /**
     * Named int arrays read by type 1007. Index 1 is x, 2 is y, 3 is half width and 4 is half
     * height. The keys used are zone, zone2, bomb, electro1 and electro2.
     */
    private Hashtable anchors = null;
    /**
     * Read from column colAltName of the level row; startLevel and loadAnimations branch on 2, 3, 4,
     * 5, 7 and 8, and other values take the full map path.
     */
    /**
     * Level type 1 has the bomb display, 3 draws the scrolling strip, 6 and 9 fill the screen first, and 0, 1
     * and 6 get the taller prompt layout.
     */
    /**
     * Value 3 makes updatePattern overwrite the y offset with a sine wave.
     */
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
    private int soundIndex = 0;
    /**
     * Pages of the current dialogue; soundIndex walks them and cacheTable reloads them by
     * soundName.
     */
    private int[] soundFrames = null;
    /**
     * Column numbers 0 to 7 into each of the 31 eight-cell levelData rows. Column 3, colAltName,
     * holds an Integer in every row while all other columns hold Strings. A read must therefore
     * cast column 3 to Integer and the rest to String, or it throws ClassCastException.
     */
    /**
     * Column indices into a levelData row; column 0 always holds the camera file passed to
     * Camera.load.
     */
    /**
     * Column of levelData whose Integer value decides whether a row counts toward the completion
     * achievements.
     */
    private int colNone = 0, colName = 1, colIndex = 2, colAltName = 3, colBackground = 4, colTrackName = 5,
            colSound = 6, colSoundAlt = 7;
    /**
     * Static and public, and both are set when the class loads, so a new GameData does not return
     * them to 0 and 1.
     */
    /**
     * Progress shared by all instances; maxLevel only rises, when startLevel passes a mode 5 row.
     */
    //Levels
    public static int levelIndex = 0, maxLevel = 1;
    /**
     * Per-section update times in milliseconds from the last main-loop frame, keyed by section
     * name.
     */
    /**
     * Filled at the end of paint with millisecond timings keyed by section name.
     */
    private Hashtable timings = new Hashtable<>(10);
    private Hashtable cacheB = new Hashtable<>(10);
    /**
     * Every index in this group starts at -1, outside any valid array position, until it is
     * assigned.
     */
    /**
     * HP anchor of the boss HUD. A value of -1 makes paint read the anchor once and cache it.
     */
    /**
     * A locator coordinate of -1 is looked up from the "11" animation in drawStatusPanel, and the
     * stored value is reused on later frames; lastTouchPressedKey 53 is the MIDP key code for the 5 key.
     */
    /**
     * Cached HUD bar anchors; renderHud looks one up only while its field holds -1.
     */
    /**
     * These anchor and step caches are read from the animation only while they hold -1.
     */
    // Кэш смещений точек привязки
    /**
     * Offset of the FAER point in frame 21 of the type 1006 animation. It is read once while a
     * field holds -1, then reused by every type 1006 record.
     */
    private int d1IndexA = -1, d1IndexB = -1, d2IndexA = -1, d2IndexB = -1, d3IndexA = -1, d3IndexB = -1, d4IndexA = -1,
            d4IndexB = -1, chainStepA = -1, chainStepB = -1, anchorX3 = -1, anchorY3 = -1, faerStep = -1, faerlIndexA = -1,
            faerlIndexB = -1, faerrIndexA = -1, faerrIndexB = -1, l2X = -1, l2Y = -1, l1X = -1,
            l1Y = -1, l4X = -1, l4Y = -1, slotIndex6 = -1, slotIndex7 = -1, hpBarX = -1, hpBarY = -1,
            hpEndX = -1, enBarX = -1, enBarY = -1, enEndX = -1;
    /**
     * Six more caches of the same raw Hashtable kind, each created empty for every instance.
     */
    /**
     * Caches of animation marker offsets keyed by animation name, so each marker is read from the
     * animation only once.
     */
    private Hashtable animFrameA = new Hashtable<>(10);
    private Hashtable animFrameB = new Hashtable<>(10);
    private Hashtable animOffsetA = new Hashtable<>(10);
    private Hashtable animOffsetB = new Hashtable<>(10);
    private Hashtable animFrameC = new Hashtable<>(10);
    private Hashtable animFrameD = new Hashtable<>(10);
    /**
     * One pair is shared by all homing enemies; a value of -1 means the FAER offsets still have to
     * be read from the attack animation.
     */
    private int cachedOffsetX = -1, cachedOffsetY = -1;
    /**
     * Set to true after a cutscene frame has been drawn.
     */
    private boolean eventsActive = false;
    /**
     * Starts at 0x7FFFFFFA, which is five below Integer.MAX_VALUE. Adding more than 5 to it in int
     * arithmetic wraps around to a negative number.
     */
    /**
     * Key recorded on press and replayed by handleKeyRelease on release, unless a special region
     * handled the release.
     */
    private int lastTouchPressedKey = 0x7FFFFFFA;
    /**
     * Eight static names, four starting with ML and four with MR, numbered 1 to 4 in each half.
     */
    /**
     * Marker names of three letters: the second ('L' or 'R') sets facing and the third ('1' to
     * '4') sets attackType 0 to 3; for example "ML3" gives facing 0 and attackType 2.
     */
    private static String[] trackVariantNames = { "ML1", "ML2", "ML3", "ML4", "MR1", "MR2", "MR3", "MR4" };
    /**
     * goalSpeed as of the last retarget, so setTrackTargets retargets once per goalSpeed change
     * and not on every call.
     */
    private int cameraLock = 0;
    /**
     * patternX and patternY both have 12 entries and both end with 0. Their magnitudes shrink
     * toward the end, from 6 down to 0 in x and from 6 down to 0 in y. The x entries sum to 0 and
     * the y entries to 4.
     */
    /**
     * Offsets played in order by updatePattern. The index is derived from patternX's length but
     * also reads patternY, so both arrays must keep the same length; each has 12 entries ending at
     * 0.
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
    /**
     * Maps the cycling index pendingCount to an attack type; weights limit how far into this array
     * the cycle goes.
     */
    private static int[] weaponSequence = { 0, 1, 2, 3, 4 };
    /**
     * 14 entries with values from 1 to 5.
     */
    /**
     * Indexed by MenuScreen.findThresholdIndex(levelIndex); a value above 3 shows the first touch
     * icon and above 4 the second.
     */
    /**
     * Indexed by MenuScreen.findThresholdIndex(levelIndex); an index outside the table counts as
     * weight 1.
     */
    /**
     * Cycle length per threshold index: a value of 3 makes updateWeapon cycle through attack types
     * 0, 1 and 2.
     */
    public static int[] weights = { 1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5 };

    /*
     * Holds the tuning values, object pools and level state for the game, and builds a level from its
     * geometry table. init allocates each pool as a flat int array with a fixed number of ints per
     * record, loads the saved game and puts the camera on the hero. loadLevel loads a movie and resets
     * its clock and events. resetPools empties the pools again and needs the arrays init created.
     * spawnGeometry walks the geometry entries and calls the matching add method for each entry.
     * scaleForLargeScreen swaps in larger sizes and speeds, and several fields are static, so their
     * values are shared by every instance.
     */
	// Rescales sizes and speeds for the large screen layout
	private void scaleForLargeScreen() {
		// Each assignment overwrites a default; fields not named here keep their initial values.
		hitHalfWidth = 40;
		hitHalfHeight = 40;
		decayRate = 1L;
		proximityRadius = 300;
		enemyHeight = 100;
		enemyWidth = 30;
		bossShotOffsetY = 230;
		bossHalfWidth = 90;
		bossHalfHeight = 160;
		spawnInterval = 1200;
		buttonX = 380;
		buttonBottom = 100;
		iconOneX = 400;
		iconOneY = 42;
		iconTwoX = 310;
		iconTwoY = 42;
		buttonSize = 90;
		iconSize = 70;
		jumpHoldTime = 22500L;
		delay = 10000L;
		sightRange = 201;
		muzzleOffset = 16;
		maxRange2 = 201;
		HitBoxW = 40;
		HitBoxH = 122;
		minSpeed = 136;
		m_camTargetJumpSpeed = 313;
		followSpeed = 545;
		m_camTargetSpeed2 = 225;
		pursuitSpeed = 354;
		fastSpeed = 400;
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
		pathLengthSmall = 14800 * 480 / 176;
		pathLengthMedium = 14800 * 480 / 176;
		pathLengthLarge = 29700 * 480 / 176;
		obj_medium_speed = 16000 * 480 / 176;
		obj_slow_speed = 24000;
		arcSpeedX = 3545;
		homingDropFactor = 6272;
		homingAccel = 18L;
		homingLateDrop = 8181;
		arcRiseTime = 3000;
		m_stickyDetector = 51;
		heroHalfWidth = 16;
		heroOffsetX = 0;
		hitX2 = 27;
		heroOffsetY = -70;
		m_walkTopOfStepDelay = 16;
		diagDropY = -70;
		landOffset = 19;
		aimOffsetX = 70;
		aimOffsetY = 81;
		hopRightOffset = 30;
		hopLeftOffset = 49;
		attackHeight = 11;
		baseOffset = 2432;
		tileSpacing = 229;
		leftOffset = -360;
		rightOffset = 360;
		barOffset = 492;
		columns = 9;
		rows = 3;
		hitHalfWidth3 = 60;
		hitHalfHeight3 = 109;
		shipHalfWidth = 68;
		shipHalfHeight = 100;
		// spawnBase was already set to the same value above; the second assignment changes
		// nothing.
		spawnBase = 7909;
		fireIntervalBase = 7909;
		scrollSpeed = 16000 * 480 / 176;
		alignTolerance = 73;
		attackRange = 70;
		chaseRangeX = 70;
		bombHalfWidth = 81;
		bombHalfHeight = 24;
		pickupHalfWidth = 40;
		pickupHalfHeight = 24;
		sensorWidth = 139;
		sensorHeight = 103;
		tailWidth = 19;
		bodyWidth = 81;
		bodyHeight = 103;
		wideWidth = 163;
		gateHalfWidth = 32;
		gateHeight = 32;
		platformWidth = 24;
		platformHeight = 24;
		barWidth = 245;
		turretHalfWidth = 19;
		turretHeight = 19;
		minSideDistance = 81;
		maxSideDistance = 305;
		kickBoxWidth = 92;
		kickBoxHeight = 81;
		alertWidth = 218;
		alertHeight = 100;
		grabBoxWidth = 122;
		grabBoxHeight = 122;
		strikeWidth = 19;
		strikeHeight = 302;
		enemyMargin = 81;
		trailingSkip = 4;
		trainFloorOffset = 60;
		offsetX = 160;
		offsetY = 53;
		nozzleSpread = 50;
		smallBoxX = 60;
		smallBoxWidth = 90;
		smallBoxHeight = 136;
		bigBoxWidth = 90;
		bigBoxHeight = 122;
		timerBarWidth = 62;
		hitWidth = 62;
		hitHeight = 54;
		bombRadiusX = 32;
		bombRadiusY = 32;
		playerHalfWidth = 68;
		playerHalfHeight = 68;
		offsetX2 = 19;
		offsetY2 = -62;
		offsetZ = 0;
		bombOffsetY = -40;
		bodyHalfWidth = 19;
		bodyHeight2 = 81;
		smallHalfWidth = 21;
		smallHeight = 51;
		bigHalfWidth = 24;
		bigHeight = 84;
		carHalfWidth = 27;
		carHalfHeight = 30;
		shotRadius = 62;
		shotSpeed = 49;
		heavyRadius = 141;
		heavySpeed = 38;
		heavyOffset = 24;
		heavyRange = 136;
		feetOffset = 30;
		feetRange = 81;
		markerOffset = 90;
		probeHalfWidth = 27;
		probeHalfHeight = 122;
		projectileSpeed = 51;
		projectileRange = 218;
		projectileDamage = 54;
		messageBoxY = 117;
		bar2Width = 201;
		bandHeight = 43;
		defaultBulletSpeed = 4950;
		bulletSpeedType4 = 4473;
		speedBulletBoss = 4473;
		bulletSpeedType2010 = 8066;
		attackRangeY = 150;
		attackRangeX = 55;
		// offsetX was set to 160 earlier in this method; this later value of 80 is the one
		// that stays.
		offsetX = 80;
		// bar2Width, messageBoxY and screenWidth are assigned again here, so the final
		// values are 88, 130 and 130, not the earlier 201 and 117.
		bar2Width = 88;
		messageBoxY = 130;
		screenWidth = 130;
		menuZone = new Rect(0, 0, 228, 82);
	}

	public final void init() {
		// Seeding from the current time gives a different random sequence on each run.
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		// Setting this to 0 means spawnGeometry's upgrade-point check passes only on level 0 until
		// the value is raised.
		maxLevel = 0;
		// Each enemy record is 25 ints wide, and the record for slot i starts at i * 25.
		// savedEntities has the same layout but no loop clears it.
		enemies = new int[maxEnemies * 25];
		savedEntities = new int[maxEnemies * 25];
		// A new Java array is already all zero, so this loop clears only what is already zero. It
		// mirrors the per-pool clearing in resetPools, which writes just the first int of each
		// record.
		for (int index = 0; index != maxEnemies; index++) {
			enemies[index * 25] = 0;
		}
		// Blocker records are 16 ints wide, and the shift by 4 is a multiply by 16.
		blockers = new int[maxBullets << 4];
		for (int index = 0; index != maxBullets; index++) {
			blockers[index << 4] = 0;
		}
		// bulletsA and bulletsB share bulletCap2 and a record width of 9 ints.
		bulletsA = new int[bulletCap2 * 9];
		for (int index = 0; index != bulletCap2; index++) {
			bulletsA[index * 9] = 0;
		}
		bulletsB = new int[bulletCap2 * 9];
		for (int index = 0; index != bulletCap2; index++) {
			bulletsB[index * 9] = 0;
		}
		// Records here are 8 ints wide, and the shift by 3 is a multiply by 8.
		bulletData = new int[bulletStep << 3];
		for (int index = 0; index != bulletStep; index++) {
			bulletData[index << 3] = 0;
		}
		animations2 = new int[animFrameDelay * 7];
		for (int index = 0; index != animFrameDelay; index++) {
			animations2[index * 7] = 0;
		}
		// clearPaths runs before particleData and the later pools are allocated, so it must not
		// depend on those arrays.
		clearPaths();
		particleData = new int[particleCap * 7];
		for (int index = 0; index != particleCap; index++) {
			particleData[index * 7] = 0;
		}
		effects2 = new int[effectCap2 * 6];
		for (int index = 0; index != effectCap2; index++) {
			effects2[index * 6] = 0;
		}
		animations = new int[pathCap * 9];
		for (int index = 0; index != pathCap; index++) {
			animations[index * 9] = 0;
		}
		effectData = new int[animCap * 5];
		for (int index = 0; index != animCap; index++) {
			effectData[index * 5] = 0;
		}
		// Projectile records are 13 ints wide; savedBullets gets the same size but only
		// bullets is cleared.
		bullets = new int[bulletCap * 13];
		savedBullets = new int[bulletCap * 13];
		for (int index = 0; index != bulletCap; index++) {
			bullets[index * 13] = 0;
		}
		effects = new int[effectCap * 9];
		for (int index = 0; index != effectCap; index++) {
			effects[index * 9] = 0;
		}
		eventData = new int[eventCap * 7];
		for (int index = 0; index != eventCap; index++) {
			eventData[index * 7] = 0;
		}
		// heroParams is allocated only after clearPaths has already run above.
		heroParams = new int[14];
		upgradeLevels = new int[5];
		items = new int[5];
		for (int index = 0; index != 5; index++) {
			upgradeLevels[index] = 0;
			items[index] = 0;
		}
		// camTargetX and camTargetY always have 9 entries each, and both start at zero.
		camTargetX = new int[9];
		camTargetY = new int[9];
		for (int index = 0; index < camTargetX.length; index++) {
			camTargetX[index] = 0;
			camTargetY[index] = 0;
		}
		// Reading levelData.length throws NullPointerException if levelData has not been set yet.
		touchedFlags = new boolean[levelData.length];
		clearedFlags = new boolean[levelData.length];
		markedFlags = new boolean[levelData.length];
		flaggedFlags = new boolean[levelData.length];
		for (int index = 0; index < touchedFlags.length; index++) {
			touchedFlags[index] = false;
			clearedFlags[index] = false;
			markedFlags[index] = false;
			flaggedFlags[index] = false;
		}
		// loadGame must run before the camera is placed. The hero position copied here can be
		// replaced later when spawnGeometry reads a type-100 entry.
		loadGame();
		cameraX2 = heroX;
		cameraY2 = heroY;
		updateCameraTarget(true);
		setTrackTargets(cameraX2, cameraY2, true);
	}

	/**
	 * Stores the level id and movie names, loads the movie, then resets the clock, events and state.
	 * eventsActive is left false for later code to set.
	 */
	private void loadLevel(String mapFile, String tileFile, boolean cacheFirst, int levelId) {
		this.phase = levelId;
		this.animFile = mapFile;
		this.animName = tileFile;
		// With cacheFirst set, the movie file is preloaded before the load below reads it.
		if (cacheFirst) {
			Animation.preload(this.animFile);
		}
		Animation map = Animation.load(this.animFile, this.animName);
		// The animation is set up with the fixed arguments 480 and 640 whatever its size.
		Animation.preload(this.animName, 480, 640);
		Camera.setEnabled(true);
		Camera.setTime(0L);
		eventsActive = false;
		// Event times and scripts come from the loaded movie. The event index and time start at 0.
		eventTimes = Animation.getTimes(map);
		eventData2 = Animation.getScripts(map);
		eventIndex = 0;
		elapsedTime = 0;
		// GameCanvas.instance must be non-null here, or this line throws.
		lastFireTime = GameCanvas.instance.elapsed;
		setState(5);
		MenuScreen.instance.setScreen(1);
	}

	/**
	 * Needs init to have allocated every pool. Only the first int of each record is cleared; the
	 * other ints of a record keep their old values. savedEntities, savedBullets, items and
	 * camTargetX are left untouched.
	 */
	private void resetPools() {
		// -1 means no enemy slot is currently selected.
		hitIndex = -1;
		for (int index = 0; index != maxEnemies; index++) {
			enemies[index * 25] = 0;
		}
		for (int index = 0; index != maxBullets; index++) {
			blockers[index << 4] = 0;
		}
		for (int index = 0; index != particleCap; index++) {
			particleData[index * 7] = 0;
		}
		for (int index = 0; index != pathCap; index++) {
			animations[index * 9] = 0;
		}
		for (int index = 0; index != bulletCap2; index++) {
			bulletsA[index * 9] = 0;
		}
		for (int index = 0; index != bulletStep; index++) {
			bulletData[index << 3] = 0;
		}
		for (int index = 0; index != bulletCap2; index++) {
			bulletsB[index * 9] = 0;
		}
		for (int index = 0; index != effectCap2; index++) {
			effects2[index * 6] = 0;
		}
		for (int index = 0; index != animFrameDelay; index++) {
			animations2[index * 7] = 0;
		}
		for (int index = 0; index != animCap; index++) {
			effectData[index * 5] = 0;
		}
		for (int index = 0; index != bulletCap; index++) {
			bullets[index * 13] = 0;
		}
		for (int index = 0; index != effectCap; index++) {
			effects[index * 9] = 0;
		}
		for (int index = 0; index != eventCap; index++) {
			eventData[index * 7] = 0;
		}
		clearPaths();
	}

	// Creates the level's objects from the geometry table entries
	private void spawnGeometry() {
		// Points and upgrades go into their saved copies. Health, power and the kill, hit and
		// shot tallies restart at 100, 10000 and 0.
		checkpointSaved = false;
		savedWeaponState = bonusPoints;
		for (int index = 0; index != 5; index++) {
			items[index] = upgradeLevels[index];
		}
		energy = 100;
		energy2 = 10000;
		kills = 0;
		baseStat = 0;
		destroyedCount = 0;
		// Objects are created in whatever order keys() yields. If several entries share a type,
		// such as the start point, the last one read wins.
		Enumeration enumeration = anchors.keys();
		while (enumeration.hasMoreElements()) {
			String key;
			// params[0] selects the object type. In bounds, index 1 and 2 give the centre and
			// index 3 and 4 give the half-width and half-height.
			int[] params = MathUtil2.parseInts(key = (String) enumeration.nextElement());
			int[] bounds = (int[]) anchors.get(key);
			try {
				// Each case ends with continue, which moves straight to the next key. Types with
				// no case, such as 3 or 31, fall to default and are skipped.
				switch (params[0]) {
				case 0: {
					int x = bounds[1];
					int y = bounds[2];
					System.out.println(new StringBuffer().append("dedected enemy1: ").append(key).toString());
					spawnEnemy(1000, x, y, 0, params);
					continue;
				}
				case 1: {
					System.out.println(new StringBuffer().append("dedected enemy2( barrel ): ").append(key)
							.toString());
					// Path enemies receive the whole params and bounds arrays instead of a single
					// point.
					addEnemy(1001, params, bounds);
					continue;
				}
				case 2: {
					int x = bounds[1];
					int y = bounds[2];
					System.out.println(new StringBuffer().append("dedected enemy3 manhole: ").append(key)
							.toString());
					spawnEnemy(1002, x, y, 0, params);
					continue;
				}
				case 4: {
					System.out.println(new StringBuffer().append("dedected ENEMY_TYPE4_ELECTRO: ").append(key)
							.toString());
					addEnemy(1003, params, bounds);
					continue;
				}
				case 5: {
					System.out.println(new StringBuffer().append("dedected enemy5( mine ): ").append(key)
							.toString());
					spawnEnemy(1004, bounds[1], bounds[2], 0, params);
					continue;
				}
				case 6: {
					int x = bounds[1];
					int y = bounds[2];
					System.out.println(new StringBuffer().append("dedected enemy1: ").append(key).toString());
					spawnEnemy(1005, x, y, 0, params);
					continue;
				}
				case 7: {
					System.out.println(new StringBuffer().append("dedected enemy7( laser ): ").append(key)
							.toString());
					spawnEnemy(1006, bounds[1], bounds[2], 0, params);
					continue;
				}
				case 8: {
					System.out.println(new StringBuffer().append("dedected enemy8( boss ): ").append(key)
							.toString());
					spawnEnemy(1007, bounds[1], bounds[2], 0, params);
					continue;
				}
				case 9: {
					System.out.println(new StringBuffer().append("dedected enemy9( saw ): ").append(key)
							.toString());
					addEnemy(1008, params, bounds);
					continue;
				}
				case 10: {
					System.out.println(new StringBuffer().append("dedected enemy10( plazma ): ").append(key)
							.toString());
					spawnEnemy(1009, bounds[1], bounds[2], 0, params);
					continue;
				}
				case 11: {
					System.out.println(new StringBuffer().append("dedected enemy11( plazma pong  ): ")
							.append(key).toString());
					addEnemy(1010, params, bounds);
					continue;
				}
				case 12: {
					int x = bounds[1];
					int y = bounds[2];
					System.out.println(new StringBuffer().append("dedected enemy12( guitar ): ").append(key)
							.toString());
					spawnEnemy(1011, x, y, 0, params);
					continue;
				}
				case 13: {
					System.out.println(new StringBuffer().append("dedected enemy13: ").append(key).toString());
					addEnemy(1012, params, bounds);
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
					addEnemy(left, x + bounds[3], top, y + bounds[4], params[2], 1014);
					System.out.println(new StringBuffer().append("dedected barrel zone: ").append(key).toString());
					continue;
				}
				case 15: {
					System.out.println(new StringBuffer().append("dedected enemy15: ").append(key).toString());
					addEnemy(1015, params, bounds);
					continue;
				}
				case 16: {
					System.out.println(new StringBuffer().append("dedected enemy16: ").append(key).toString());
					addEnemy(1016, params, bounds);
					continue;
				}
				case 17: {
					int x = bounds[1];
					int y = bounds[2];
					System.out.println(new StringBuffer().append("dedected enemy17: ").append(key).toString());
					spawnEnemy(1017, x, y, 0, params);
					continue;
				}
				case 18: {
					int x = bounds[1];
					int y = bounds[2];
					int left = x - bounds[3];
					int top = y - bounds[4];
					addEnemy(left, x + bounds[3], top, y + bounds[4], params[2], 1018);
					System.out.println(new StringBuffer().append("dedected rain zone: ").append(key).toString());
					continue;
				}
				case 19: {
					System.out.println(new StringBuffer().append("dedected enemy19( rotator ): ").append(key)
							.toString());
					addEnemy(1019, params, bounds);
					continue;
				}
				case 20: {
					System.out.println(new StringBuffer().append("dedected  boss4: ").append(key).toString());
					spawnEnemy(1020, bounds[1], bounds[2], 0, params);
					continue;
				}
				case 21:
					System.out.println(new StringBuffer().append("dedected switcher: ").append(key).toString());
					addParticle(1, params, bounds);
					continue;
				case 22:
					System.out.println(new StringBuffer().append("dedected door: ").append(key).toString());
					addProjectile(1, params, bounds);
					continue;
				case 30:
					System.out.println(new StringBuffer().append("dedected lift: ").append(key).toString());
					// Geometry types 30 to 36 map to lift kinds 1, 3, 2, 5, 4 and 6, not in
					// numeric order. Type 31 has no case and is skipped.
					addBullet2(1, params, bounds);
					continue;
				case 32:
					System.out.println(new StringBuffer().append("dedected lift: ").append(key).toString());
					addBullet2(3, params, bounds);
					continue;
				case 33:
					System.out.println(new StringBuffer().append("dedected lift: ").append(key).toString());
					addBullet2(2, params, bounds);
					continue;
				case 34:
					System.out.println(new StringBuffer().append("dedected lift: ").append(key).toString());
					addBullet2(5, params, bounds);
					continue;
				case 35:
					System.out.println(new StringBuffer().append("dedected lift: ").append(key).toString());
					addBullet2(4, params, bounds);
					continue;
				case 36:
					System.out.println(new StringBuffer().append("dedected lift(big): ").append(key).toString());
					addBullet2(6, params, bounds);
					continue;
				case 40:
					System.out.println(new StringBuffer().append("dedected GEOMETRY_TYPE_BONUS_BLUE: ").append(key)
							.toString());
					// Bonus types 40 to 43 map to bonus kinds 1 to 4.
					addSpark(1, bounds);
					continue;
				case 41:
					System.out.println(new StringBuffer().append("dedected GEOMETRY_TYPE_BONUS_MEGAPOWER: ")
							.append(key).toString());
					addSpark(2, bounds);
					continue;
				case 42:
					// upgrade points only appear on the latest unlocked level
					if (levelIndex == maxLevel) {
						System.out.println(new StringBuffer().append("dedected GEOMETRY_TYPE_BONUS_UPGRADE_POINT: ")
								.append(key).toString());
						addSpark(3, bounds);
					}
					continue;
				case 43:
					System.out.println(new StringBuffer().append("dedected GEOMETRY_TYPE_BONUS_CHECK_POINT: ")
							.append(key).toString());
					addSpark(4, bounds);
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
					addEnemyBullet(x - bounds[3], x + bounds[3], bottom, param2, param3, param4, param5, param6, param7,
							bounds[4] << 1, repeat);
					continue;
				}
				case 100: {
					int x = bounds[1];
					int y = bounds[2];
					heroX = x;
					// Searches for ground from y down to y + 400 at heroX. The respawn point and
					// hero position all take this ground y.
					heroY = findEdge(y, y + 400, heroX, true);
					anchorX = heroX;
					anchorY = heroY;
					cameraX2 = heroX;
					cameraY2 = heroY;
					updateCameraTarget(true);
					// Placing the hero inside the loop means a later type-100 entry moves the hero
					// again.
					setTrackTargets(cameraX2, cameraY2, true);
					continue;
				}
				case 200: {
					int x = bounds[1];
					int y = bounds[2];
					int left = x - bounds[3];
					int top = y - bounds[4];
					// Movie zones pass params 1 to 3, while text zones pass only params[1].
					addEffect(left, x + bounds[3], top, y + bounds[4], params[1], params[2], params[3]);
					System.out.println(new StringBuffer().append("dedected GEOMETRY_TYPE_MOVIEZONE: ")
							.append(key).toString());
					continue;
				}
				case 202: {
					int x = bounds[1];
					int y = bounds[2];
					int left = x - bounds[3];
					int top = y - bounds[4];
					addExplosion(left, x + bounds[3], top, y + bounds[4], params[1]);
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
		if (cameraMode == 1) {
			charge = 30000;
			bombArmed = false;
			bossPhase = 2;
			bossPhaseTime = 0;
		}
		// Level type 6 clears the boss flags and resets every tower to state 4 with full health
		// and a zero timer. pieceHealth and pieceLastShot must be at least as long as armFrames.
		if (cameraMode == 6) {
			introDone = false;
			escapeDone = false;
			for (int index = 0; index != armFrames.length; index++) {
				armFrames[index] = 4;
				pieceHealth[index] = spawnDelay;
				pieceLastShot[index] = 0;
			}
		}
	}

    /*
     * Runs one frame of game logic for the singleton level state and turns touch input into key codes.
     * Each press or release from TouchRegionTracker becomes a sendAction or handleKeyRelease call, chosen
     * by screen region, the on-screen button and the current mode. Then mode selects which subsystems
     * tick: minigame, special modes, boss stage, or the main loop that moves platforms, hero, bullets,
     * enemies and pickups. Scripted modes pan the camera over fixed spans and chain 1, 3, 2, then back
     * to 0 or 15. Every path that does not branch off to the minigame or special modes ends by placing
     * Camera from camTargetX/camTargetY[0] plus viewOffset.
     */
    /**
     * Touch handling comes first so actions sent this frame are seen by the state updates below.
     */
    public final void handleInput() {

        // Нажатие на экран
        if (TouchRegionTracker.getFirstX() != -1) {

            int pressX = TouchRegionTracker.getFirstX();
            int pressY = TouchRegionTracker.getFirstY();

            // Offset of the press from the round button's centre, compared squared with buttonSize
            // squared to avoid a square root.
            int dx = pressX - buttonX;
            int dy = pressY - (640 - buttonBottom);

            // A press on spareCount or spareLimit skips every press branch; those regions act only
            // on release.
            if (TouchRegionTracker.getFirstHit() == MenuScreen.instance.firstOptionId) {
                shotCounter = 0;
            } else if (TouchRegionTracker.getFirstHit() != MenuScreen.instance.spareCount
                    && TouchRegionTracker.getFirstHit() != MenuScreen.instance.spareLimit) {
                if (TouchRegionTracker.getFirstHit() == MenuScreen.instance.secondOptionId) {
                    shotCounter = 1;
                } else if (dx * dx + dy * dy < buttonSize * buttonSize) {
                    // Key 53 is sent at once and also kept as the held key for the release step.
                    this.lastTouchPressedKey = 53;
                    this.sendAction(53);
                    GameCanvas.instance.currentKey = this.lastTouchPressedKey;
                } else if (menuZone.contains(pressX, pressY)) {
                    // Nothing is sent yet; the release inside menuZone sends 42.
                    this.lastTouchPressedKey = 42;
                    GameCanvas.instance.currentKey = this.lastTouchPressedKey;
                } else if (TouchRegionTracker.getFirstHit() == MenuScreen.instance.backButtonId && mode != 5) {
                    this.sendAction(-6);
                } else if (TouchRegionTracker.getFirstHit() == MenuScreen.instance.spareId) {
                    this.sendAction(-6);
                } else {
                    // Remaining presses map by mode; each mapped branch ends by copying the key
                    // into GameCanvas.instance.currentKey.
                    int x = TouchRegionTracker.getFirstX();
                    int y = TouchRegionTracker.getFirstY();

                    if (this.mode == 0) {
                        // Hero position in screen coordinates; touches are judged relative to it.
                        int i = this.isoToScreenX(this.heroX, this.heroY);
                        int i2 = this.isoToScreenY(this.heroX, this.heroY);
                        // While the hero is in the air, only left or right of the hero matters: 54
                        // at or right of it, 52 left of it.
                        if (this.isAirState()) {
                            if (x >= i) {
                                this.lastTouchPressedKey = 54;
                                this.sendAction(54);
                            } else {
                                this.lastTouchPressedKey = 52;
                                this.sendAction(52);
                            }
                        } else {
                            // On the ground the screen is split into bands: below the hero gives
                            // 56, far above gives 49, 50 or 51 by column, and the band just above
                            // gives 52 or 54.
                            if (y > i2) {
                                this.lastTouchPressedKey = 56;
                                this.sendAction(56);
                            }
                            // Example: hero on screen at (200, 400) and touch at (260, 300); 300
                            // <= 320 and 260 > 240, so key 51.
                            if (y <= i2 - this.attackRangeY) {
                                if (x > i + this.attackRangeX) {
                                    this.lastTouchPressedKey = 51;
                                    this.sendAction(51);
                                }
                                if (x < i - this.attackRangeX) {
                                    this.lastTouchPressedKey = 49;
                                    this.sendAction(49);
                                }
                                if ((x >= i - this.attackRangeX) && (x <= i + this.attackRangeX)) {
                                    this.lastTouchPressedKey = 50;
                                    this.sendAction(50);
                                }
                            }
                            // The band reaches attackRangeY pixels above the hero; its left and
                            // right split is at the hero's x.
                            if (y <= i2 && y > i2 - this.attackRangeY) {
                                if (x > i) {
                                    this.lastTouchPressedKey = 54;
                                    this.sendAction(54);
                                } else {
                                    this.lastTouchPressedKey = 52;
                                    this.sendAction(52);
                                }
                            }
                        }
                        GameCanvas.instance.currentKey = this.lastTouchPressedKey;
                    }
                    // In modes 15 and 18 the angle from a reference point to the touch picks one
                    // of eight keys by sector; the reference is the boss mark in 18 and the aiming
                    // target in 15.
                    if (this.mode == 18 || this.mode == 15) {
                        int j = this.isoToScreenX(this.heroX, this.heroY + this.heroOffsetY);
                        int j2 = this.isoToScreenY(this.heroX, this.heroY + this.heroOffsetY);
                        if (this.mode == 18) {
                            j = this.isoToScreenX(this.markX, this.markY);
                            j2 = this.isoToScreenY(this.markX, this.markY);
                        }
                        if (this.mode == 15) {
                            j = this.isoToScreenX(this.targetX, this.targetY);
                            j2 = this.isoToScreenY(this.targetX, this.targetY);
                        }
                        // The difference is reference minus touch, and k is tested against sectors
                        // from 0 to 360.
                        int k = MathUtil.angle((long) (j - x), (long) (j2 - y));
                        if ((k >= 0 && k < 30) || (k >= 330 && k < 360)) {
                            this.lastTouchPressedKey = 54;
                            this.sendAction(54);
                        }
                        if (k >= 30 && k < 60) {
                            this.lastTouchPressedKey = 51;
                            this.sendAction(51);
                        }
                        if (k >= 60 && k < 120) {
                            this.lastTouchPressedKey = 50;
                            this.sendAction(50);
                        }
                        if (k >= 120 && k < 140) {
                            this.lastTouchPressedKey = 49;
                            this.sendAction(49);
                        }
                        if (k >= 140 && k < 210) {
                            this.lastTouchPressedKey = 52;
                            this.sendAction(52);
                        }
                        if (k >= 210 && k < 240) {
                            this.lastTouchPressedKey = 55;
                            this.sendAction(55);
                        }
                        if (k >= 240 && k < 300) {
                            this.lastTouchPressedKey = 56;
                            this.sendAction(56);
                        }
                        if (k >= 300 && k < 330) {
                            this.lastTouchPressedKey = 57;
                            this.sendAction(57);
                        }
                        GameCanvas.instance.currentKey = this.lastTouchPressedKey;
                    }
                    // Pages in modes 14 and 6: the previous and next regions give 50 and 56, and
                    // any other touch gives 53.
                    if (this.mode == 14 || this.mode == 6) {
                        if (TouchRegionTracker.getFirstHit() == MenuScreen.instance.prevPageId) {
                            this.lastTouchPressedKey = 50;
                            this.sendAction(50);
                        } else if (TouchRegionTracker.getFirstHit() == MenuScreen.instance.nextPageId) {
                            this.lastTouchPressedKey = 56;
                            this.sendAction(56);
                        } else {
                            this.lastTouchPressedKey = 53;
                            this.sendAction(53);
                        }
                        GameCanvas.instance.currentKey = this.lastTouchPressedKey;
                    }
                    // Any touch in these modes counts as 53.
                    if (this.mode == 8 || this.mode == 27 || this.mode == 28) {
                        this.lastTouchPressedKey = 53;
                        this.sendAction(53);
                        GameCanvas.instance.currentKey = this.lastTouchPressedKey;
                    }
                    if (this.mode == 11 || this.mode == 12 || this.mode == 13 || this.mode == 20 || this.mode == 21 || this.mode == 22) {
                        // Four 90-degree sectors of the angle from the hero to the touch give 50,
                        // 52, 56 and 54.
                        int m = MathUtil.angle((long) (this.isoToScreenX(this.heroX, this.heroY) - x), (long) (this.isoToScreenY(this.heroX, this.heroY) - y));
                        if (m >= 0 && m < 90) {
                            this.lastTouchPressedKey = 50;
                            this.sendAction(50);
                        }
                        if (m >= 90 && m < 180) {
                            this.lastTouchPressedKey = 52;
                            this.sendAction(52);
                        }
                        if (m >= 180 && m < 270) {
                            this.lastTouchPressedKey = 56;
                            this.sendAction(56);
                        }
                        if (m >= 270 && m < 360) {
                            this.lastTouchPressedKey = 54;
                            this.sendAction(54);
                        }
                        GameCanvas.instance.currentKey = this.lastTouchPressedKey;
                    }
                }
            }
        }

        // Отпускание касания; 2147483642 - "нет клавиши"
        if (TouchRegionTracker.hasSecondTouch()) {
            int releaseX = TouchRegionTracker.getReleasedX();
            int releaseY = TouchRegionTracker.getReleasedY();
            // Cleared at once so the same release is not handled again next frame.
            TouchRegionTracker.onTouchUp();
            // Each release branch resets both currentKey and lastTouchPressedKey, so no key stays
            // held after the finger lifts.
            if (menuZone.contains(releaseX, releaseY)) {
                this.sendAction(42);
                GameCanvas.instance.currentKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else if (TouchRegionTracker.getSecondHit() == MenuScreen.instance.spareCount) {
                // Toggles mode 15 aiming: a second release in mode 15 goes back to mode 0 with
                // hero state 10; entry needs hero state 10, no platform under the hero and mode 0.
                if (attackType == 3 && mode == 15) {
                    attackType = 0;
                    pendingCount = 0;
                    changeHeroState(10);
                    setState(0);
                } else if (heroState == 10 && boostLane == -1 && mode == 0) {
                    attackType = 3;
                    setState(15);
                }
                GameCanvas.instance.currentKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else if (TouchRegionTracker.getSecondHit() == MenuScreen.instance.spareLimit) {
                // Toggles state 59: a second release returns to state 10 and mode 0; entry also
                // works from mode 15 and needs hero state 10 and no platform.
                if (attackType == 4) {
                    attackType = 0;
                    pendingCount = 0;
                    changeHeroState(10);
                    setState(0);
                } else if (heroState == 10 && boostLane == -1 && (mode == 0 || mode == 15)) {
                    attackType = 4;
                    changeHeroState(59);
                    setState(0);
                }
                GameCanvas.instance.currentKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else if (TouchRegionTracker.getSecondHit() == MenuScreen.instance.firstOptionId) {
                // The option regions change shotCounter on press and send 53 on release.
                this.sendAction(53);
                GameCanvas.instance.currentKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else if (TouchRegionTracker.getSecondHit() == MenuScreen.instance.secondOptionId) {
                this.sendAction(53);
                GameCanvas.instance.currentKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else if (mode == 17) {
                // Sends 53 once for every item id equal to the released region.
                if (MenuScreen.instance.itemIds != null) {
                    for (int i = 0; i != MenuScreen.instance.itemIds.length; i++) {
                        if (MenuScreen.instance.itemIds[i] == TouchRegionTracker.getSecondHit()) {
                            this.sendAction(53);
                        }
                    }
                }
                GameCanvas.instance.currentKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else {
                GameCanvas.instance.currentKey = 2147483642;
                System.out.println("getReleasedX() != -1 , m_lastTouchPressedKey:" + this.lastTouchPressedKey
                        + " Game.m_ptr.m_pressingKey :" + GameCanvas.instance.currentKey);
                // The general case: the key sent by sendAction on press is replayed by handleKeyRelease
                // on release.
                this.handleKeyRelease(this.lastTouchPressedKey);
                this.lastTouchPressedKey = 2147483642;
            }
        }

        // Menu input in mode 17 runs after the release so a tap on an item is handled first.
        if (mode == 17) {
            MenuScreen.instance.handleInput();
        }

        // Runs every frame before any mode branch.
        this.updateAchievements();

        // Modes 11 to 13 reach only updateStage2 at the end, and modes 20 to 22 only the
        // special-mode and enemy updates.
        if (this.mode != 11 && this.mode != 12 && this.mode != 13) {
            if (this.mode != 20 && this.mode != 21 && this.mode != 22) {

                // Boss-stage modes tick the stage and only the bulletsA list.
                if (this.mode == 18 || this.mode == 19 || this.mode == 26) {
                    this.updateStage();
                    this.updateBullets(this.bulletsA);
                }

                // Main-loop modes; each section is timed with System.currentTimeMillis into
                // timings.
                if (this.mode == 0 || this.mode == 7 || this.mode == 8 || this.mode == 10 || this.mode == 15 || this.mode == 1
                        || this.mode == 3 || this.mode == 2 || this.mode == 4 || this.mode == 24 || this.mode == 25) {

                    // Замеры времени обновления отдельных частей
                    this.timings.clear();

                    long tempTimer = System.currentTimeMillis();
                    long tempTimer_5 = System.currentTimeMillis();
                    this.updateBulletGroups();
                    long zonesTime = System.currentTimeMillis() - tempTimer_5;

                    long tempTimer_3 = System.currentTimeMillis();
                    this.updateBullets();
                    long movingObjTime = System.currentTimeMillis() - tempTimer_3;

                    long tempTimer_4 = System.currentTimeMillis();
                    // When the hero rides a blocker, the blocker's movement since the last frame
                    // is added to the anchor before the regular hero update.
                    this.detectMovingPlatform();
                    if (this.boostLane != -1) {
                        // Each blocker takes 16 ints, so record n starts at 16 * n.
                        int index = 16 * this.boostLane;
                        // Example: a platform now at x 300 that was at 296 gives platformDX 4, and
                        // the anchor moves 4 with it.
                        int platformDX = this.blockers[index + 3] - this.blockers[index + 10];
                        int platformDY = this.blockers[index + 4] - this.blockers[index + 11];

                        this.anchorX += platformDX;
                        this.anchorY += platformDY;

                        // The hero state machine therefore runs twice on frames spent on a
                        // platform: here and again in the hero section.
                        this.updateStateMachine(true);

                        // In state 14 the previous hero position is left unchanged.
                        if (this.heroState != 14) {
                            this.lastHeroX = this.heroX;
                            this.lastHeroY = this.heroY;
                        }

                        // Checks again after the carry so the hit box and state logic see the
                        // blocker under the hero's new position.
                        this.detectMovingPlatform();
                        this.updateHitBox();
                        this.updateHeroStateLogic();
                    }
                    long moveWithMoTime = System.currentTimeMillis() - tempTimer_4;

                    long tempTimer_7 = System.currentTimeMillis();
                    this.updateBullets(this.bulletsA);
                    this.updateBullets(this.bulletsB);
                    long bulletsTime = System.currentTimeMillis() - tempTimer_7;

                    long tempTimer_6 = System.currentTimeMillis();
                    this.updateStateMachine(true);
                    this.updateEnergy();
                    this.updateHitBox();
                    this.updateHeroStateLogic();
                    long longTmp;
                    // Regeneration runs only after more than 40 ms; the full elapsed time is used,
                    // so none is lost.
                    if ((longTmp = GameCanvas.instance.elapsed - this.lastTickTime) > 40L) {
                        this.lastTickTime = GameCanvas.instance.elapsed;
                        // Example: 50 ms elapsed at energyRegen 20 adds 50 * 20 / 100 = 10, then
                        // the clamp keeps energy2 in 0..10000.
                        this.energy2 = (int) (this.energy2 + longTmp * this.energyRegen / 100L);
                        this.energy2 = MathUtil2.clamp(this.energy2, 0, 10000);
                    }
                    long heroTime = System.currentTimeMillis() - tempTimer_6;

                    long tempTimer_1 = System.currentTimeMillis();
                    this.updateEnemies();
                    long enemyTime = System.currentTimeMillis() - tempTimer_1;

                    long tempTimer_8 = System.currentTimeMillis();
                    this.collectPickups();
                    long bonusesTime = System.currentTimeMillis() - tempTimer_8;

                    // Fire target search comes after enemies and pickups so it sees this frame's
                    // positions.
                    this.findFireTarget();
                    this.updateAnimations();
                    this.updateEffects();

                    long tempTimer_9 = System.currentTimeMillis();
                    this.activateLocators();
                    long movieTime = System.currentTimeMillis() - tempTimer_9;

                    long tempTimer_10 = System.currentTimeMillis();
                    this.checkEventTriggers();
                    long textZonesTime = System.currentTimeMillis() - tempTimer_10;

                    // Проверка, стоит ли герой на движущемся объекте
                    long tempTimer_11 = System.currentTimeMillis();
                    // Probes one unit under the feet at the centre and at heroHalfWidth to each
                    // side, against blockers and against the tile map.
                    int b21r5 = this.findBlockerAt(this.heroX, this.heroY + 1);
                    int b22l5 = this.findBlockerAt(this.heroX - this.heroHalfWidth, this.heroY + 1);
                    int b23r5 = this.findBlockerAt(this.heroX + this.heroHalfWidth, this.heroY + 1);
                    int b24r5 = this.isBlocked(this.heroX, this.heroY + 1, this.tileMap, true, false, true);
                    int b25l5 = this.isBlocked(this.heroX - this.heroHalfWidth, this.heroY + 1, this.tileMap, true, false, true);
                    int b26r5 = this.isBlocked(this.heroX + this.heroHalfWidth, this.heroY + 1, this.tileMap, true, false, true);
                    // Blocker contact is considered only when all three tile probes return 0 and
                    // the hero is not in state 20; otherwise a ride ends.
                    if (b24r5 == 0 && b25l5 == 0 && b26r5 == 0 && this.heroState != 20) {
                        // No blocker under any probe while riding ends the ride.
                        if (b21r5 == -1 && b22l5 == -1 && b23r5 == -1 && this.boostLane != -1) {
                            this.setBoostLane(-1);
                            System.out.println("Detect lost collision with moving object. m_heroPosY:" + this.heroY);
                        }
                        // When not riding, the centre probe is tried first, then left, then right;
                        // each test reads boostLane again after any earlier setBoostLane.
                        if (b21r5 != -1 && this.boostLane == -1) {
                            this.setBoostLane(b21r5);
                        }
                        if (b22l5 != -1 && this.boostLane == -1) {
                            this.setBoostLane(b22l5);
                        }
                        if (b23r5 != -1 && this.boostLane == -1) {
                            this.setBoostLane(b23r5);
                        }
                        // Probes at the feet line find a blocker the hero has sunk into while
                        // riding.
                        int b21r4 = this.findBlockerAt(this.heroX, this.heroY);
                        int b22l4 = this.findBlockerAt(this.heroX - this.heroHalfWidth, this.heroY);
                        int b23r4 = this.findBlockerAt(this.heroX + this.heroHalfWidth, this.heroY);
                        if ((b21r4 != -1 || b22l4 != -1 || b23r4 != -1) && this.boostLane != -1) {
                            // The centre hit is used when present; otherwise the right hit wins
                            // over the left because it is checked last.
                            if (b21r4 == -1) {
                                if (b22l4 != -1) {
                                    b21r4 = b22l4;
                                }
                                if (b23r4 != -1) {
                                    b21r4 = b23r4;
                                }
                            }
                            // Target foot line is the blocker's y plus feetOffset minus the height
                            // at +9.
                            int b = b21r4 * 16;
                            int b2 = this.blockers[b + 4] + this.feetOffset;
                            int b3 = this.blockers[b + 9];
                            // Example: blocker y 200, height 20, heroY 195 gives 213 - 20 = 193,
                            // overlap 2.
                            int dPos4 = this.heroY - (b2 - b3);
                            this.anchorY -= dPos4;
                            // The extra unit leaves the anchor one above the exact contact line.
                            this.anchorY--;
                        }
                    } else if (this.boostLane != -1) {
                        // Tile ground under any probe, or state 20, takes priority over a moving
                        // blocker, so the ride ends.
                        this.setBoostLane(-1);
                        System.out.println("Detect lost collision with moving object. m_heroPosY:" + this.heroY);
                    }
                    long catchAndLostTime = System.currentTimeMillis() - tempTimer_11;

                    // Total main-loop time, measured from the first timer of this frame.
                    long tempTimer_2 = System.currentTimeMillis() - tempTimer;
                    timings.put("updateAll", new Long(tempTimer_2));
                    timings.put("hero", new Long(heroTime));
                    timings.put("MovingObj", new Long(movingObjTime));
                    timings.put("MoveWithMO", new Long(moveWithMoTime));
                    timings.put("enemy", new Long(enemyTime));
                    timings.put("TextZones", new Long(textZonesTime));
                    timings.put("Bullets", new Long(bulletsTime));
                    timings.put("Movie", new Long(movieTime));
                    timings.put("Zones", new Long(zonesTime));
                    timings.put("Bonuses", new Long(bonusesTime));
                    timings.put("CathAndLost", new Long(catchAndLostTime));
                }

                // Mode 15 moves the aiming target from its start point by elapsed time, then makes
                // the camera follow it.
                if (this.mode == 15) {
                    // Position is recomputed from startX/startY on each frame rather than stepped,
                    // so frame rate does not change the path.
                    long hsTime = GameCanvas.instance.elapsed - this.moveStartTime;
                    // Directions 7 and 8 also move x down, and 9 and 10 move it up; the y tests
                    // below pair them as 7 and 9 up, 8 and 10 down.
                    if (this.moveDirection == 2 || this.moveDirection == 7 || this.moveDirection == 8) {
                        this.targetX = this.startX - (int) (this.moverSpeedX * hsTime / 100000L);
                    }
                    if (this.moveDirection == 3 || this.moveDirection == 9 || this.moveDirection == 10) {
                        this.targetX = this.startX + (int) (this.moverSpeedX * hsTime / 100000L);
                    }
                    if (this.moveDirection == 4 || this.moveDirection == 9 || this.moveDirection == 7) {
                        this.targetY = this.startY - (int) (this.bossSpawnDelay * hsTime / 100000L);
                    }
                    if (this.moveDirection == 5 || this.moveDirection == 8 || this.moveDirection == 10) {
                        this.targetY = this.startY + (int) (this.bossSpawnDelay * hsTime / 100000L);
                    }
                    // Bounds are inclusive of x + width and y + height.
                    this.targetX = MathUtil2.clamp(this.targetX, this.targetBounds.x, this.targetBounds.x + this.targetBounds.width);
                    this.targetY = MathUtil2.clamp(this.targetY, this.targetBounds.y, this.targetBounds.y + this.targetBounds.height);
                    // Keeps the target within 40 units of the camera in x and 32 in y.
                    if (this.targetX - this.cameraX < -40) {
                        this.cameraX = this.targetX + 40;
                    }
                    if (this.targetX - this.cameraX > 40) {
                        this.cameraX = this.targetX - 40;
                    }
                    if (this.targetY - this.cameraY < -32) {
                        this.cameraY = this.targetY + 32;
                    }
                    if (this.targetY - this.cameraY > 32) {
                        this.cameraY = this.targetY - 32;
                    }
                    this.cameraX = MathUtil2.clamp(this.cameraX, this.cameraBounds.x, this.cameraBounds.x + this.cameraBounds.width);
                    this.cameraY = MathUtil2.clamp(this.cameraY, this.cameraBounds.y, this.cameraBounds.y + this.cameraBounds.height);

                    // fillCameraTarget fills these as min x, max x, min y and max y, going by how
                    // they are used below.
                    int[] shootingRectZone = {0, 0, 0, 0};
                    this.fillCameraTarget(shootingRectZone);

                    // 240 and 320 are half of the 480 by 640 view, so the whole view stays inside
                    // the zone.
                    this.cameraX = MathUtil2.clamp(this.cameraX, shootingRectZone[0] + 240, shootingRectZone[1] - 240);
                    this.cameraY = MathUtil2.clamp(this.cameraY, shootingRectZone[2] + 320, shootingRectZone[3] - 320);

                    // The target is clamped after the camera, so it can still reach the zone
                    // edges.
                    this.targetX = MathUtil2.clamp(this.targetX, shootingRectZone[0], shootingRectZone[1]);
                    this.targetY = MathUtil2.clamp(this.targetY, shootingRectZone[2], shootingRectZone[3]);

                    this.setTrackTargets(this.cameraX, this.cameraY, true);
                    // Direction 6 ends the move once the "57" animation from objects.anm3 has
                    // played through.
                    if (this.moveDirection == 6 && hsTime > Animation.load("objects.anm3", "57").getDuration()) {
                        this.checkCollisions();
                        this.setPhase(1);
                    }
                }

                if (this.mode == 5) {
                    this.updateGame();
                }

                // In mode 0 the camera tracks the static cameraX2/cameraY2 values without the
                // third flag set.
                if (this.mode == 0) {
                    this.setTrackTargets(GameData.cameraX2, GameData.cameraY2, false);

                    // Достижение зоны выхода с уровня
                    if ((this.cameraMode == 0 || this.cameraMode == 3 || this.cameraMode == 9) && this.anchors.containsKey("end")) {
                        // The end zone is checked only in camera modes 0, 3 and 9.
                        int[] endZone = (int[]) this.anchors.get("end");
                        int iX = endZone[1];
                        int iY = endZone[2];

                        int iHeight = endZone[4];
                        int iWidth = endZone[3];

                        // Centre plus or minus the half sizes; example: x 500 with half width 30
                        // spans 470 to 530.
                        Rect zone = new Rect(iX - iWidth, iY - iHeight, iWidth << 1, iHeight << 1);

                        // Only hero states 10, 11 and 60 finish the level, which switches to mode
                        // 8 with hero state 49.
                        if (zone.contains(this.heroX, this.heroY)
                                && (this.heroState == 10 || this.heroState == 11 || this.heroState == 60)) {
                            this.setState(8);
                            this.changeHeroState(49);
                        }
                    }
                }

                // Pans the camera from panStart to panEnd with hsTime against a span of 1000.
                if (this.mode == 7) {
                    int hsTime = GameCanvas.instance.elapsed - this.eventTime2;
                    this.setTrackTargets(MathUtil2.interpolate(this.aimX2, this.aimX1, 1000L, hsTime, 10L),
                            MathUtil2.interpolate(this.aimY2, this.aimY1, 1000L, hsTime, 10L), true);
                }

                // Pans from the locator point to the locatorIdA/locatorIdB point with a span of
                // 500 while the hero walks to shakeTarget.
                if (this.mode == 10) {
                    int hsTime = GameCanvas.instance.elapsed - this.eventTime2;
                    this.setTrackTargets(MathUtil2.interpolate(this.locatorX, this.locatorIdA, 500L, hsTime, 10L),
                            MathUtil2.interpolate(this.locatorY, this.locatorIdB, 500L, hsTime, 10L), true);
                    // A hero facing 0 that has gone below shakeTarget, or facing 1 that has gone
                    // above it, is put exactly on it and set to state 10.
                    if (this.heroX < this.shakeTarget && this.facing == 0) {
                        this.heroX = this.shakeTarget;
                        this.changeHeroState(10);
                    }
                    if (this.heroX > this.shakeTarget && this.facing == 1) {
                        this.heroX = this.shakeTarget;
                        this.changeHeroState(10);
                    }
                    // After the hero stops and 500 ms have passed, the sequence starts; the last
                    // argument is 15 when animName equals lastText, else 14.
                    if (this.heroState == 10 && hsTime > 500) {
                        if (this.animName.equals(this.lastText)) {
                            this.loadLevel(this.animFile, this.animName, false, 15);
                        } else {
                            this.loadLevel(this.animFile, this.animName, false, 14);
                        }
                    }
                }

                // First step of a scripted look: pan from the pathTarget point to the path point
                // over 1000, then hold in mode 3.
                if (this.mode == 1) {
                    int hsTime = GameCanvas.instance.elapsed - this.eventTime2;

                    this.setTrackTargets(MathUtil2.interpolate(this.pathTargetX, this.pathX, 1000L, hsTime, 10L),
                            MathUtil2.interpolate(this.pathTargetY, this.pathY, 1000L, hsTime, 10L), true);
                    if (hsTime > 1000) {
                        this.setState(3);
                        // The action on arrival is chosen by attackStage, with pathIndex as the
                        // record offset.
                        if (this.attackStage == 1) {
                            this.parseBlocker(this.pathIndex);
                        }
                        if (this.attackStage == 2) {
                            int index = this.pathIndex;
                            // Only an active entry whose next value is 100 is moved to animation
                            // state 3.
                            if (this.animations[index] != 0 && this.animations[index + 1] == 100) {
                                this.setAnimState(index, 3);
                            }
                        }
                        if (this.attackStage == 3) {
                            int idx = this.pathIndex;
                            // Only an entry of type 1003 in state 14 is moved to state 15.
                            if (this.enemies[idx] == 1003 && this.enemies[idx + 1] == 14) {
                                this.setEnemyState(idx, 15);
                            }
                        }
                        // A pathTimer other than -1 is a string id; the hint is stamped with the
                        // current time.
                        if (this.pathTimer != -1) {
                            this.hintText = ResourceLoader.getString(this.pathTimer);
                            this.hintTime = GameCanvas.instance.elapsed;
                        }
                    }
                }

                // Holds the view for 1350 ms, or 1500 ms at attackStage 2, then pans back in mode
                // 2.
                if (this.mode == 3) {
                    int hsTime = GameCanvas.instance.elapsed - this.eventTime2;
                    int t = 1350;
                    if (this.attackStage == 2) {
                        t = 1500;
                    }
                    if (hsTime > t) {
                        this.setState(2);
                    }
                }

                // Reverse of mode 1: pans from the path point back to the pathTarget point over
                // 1000.
                if (this.mode == 2) {
                    int hsTime = GameCanvas.instance.elapsed - this.eventTime2;

                    this.setTrackTargets(MathUtil2.interpolate(this.pathX, this.pathTargetX, 1000L, hsTime, 10L),
                            MathUtil2.interpolate(this.pathY, this.pathTargetY, 1000L, hsTime, 10L), true);
                    if (hsTime > 1000) {
                        // Any m_MoveStateNewLandState other than 0 or 15 leaves the game in mode 2.
                        if (this.m_MoveStateNewLandState == 0) {
                            this.setState(0);
                        }
                        if (this.m_MoveStateNewLandState == 15) {
                            this.setState(15);
                        }
                    }
                }

                // Camera centre minus half the 480 by 640 view gives its top-left corner.
                int offsetX = camTargetX[0] - 240;
                int offsetY = camTargetY[0] - 320;

                // Except in camera mode 7 the corner is clamped to the level; example: camTargetX
                // 100 gives -140, clamped to 0.
                if (this.cameraMode != 7) {
                    this.fillCameraTarget(new int[]{0, 0, 0, 0});
                    offsetX = MathUtil2.clamp(camTargetX[0] - 240, 0, Camera.getLimitX() - 480);
                    offsetY = MathUtil2.clamp(camTargetY[0] - 320, 0, Camera.getLimitY() - 640);
                }

                // updatePattern writes an x and y offset into viewOffset, added after clamping so
                // it can move the view past the level edge.
                this.updatePattern(this.viewOffset);

                Camera.setPosition(offsetX + this.viewOffset[0], offsetY + this.viewOffset[1]);

                // Mode 9 restarts the level after the camera is placed for this frame.
                if (this.mode == 9) {
                    this.resetPools();
                    this.startLevel();
                }
                return;
            }
            // Modes 20 to 22 update their own logic and enemies, with no hero or camera pass.
            this.processEnemies2();
            this.updateEnemies();
            return;
        }
        // Modes 11 to 13 run only the minigame.
        this.updateStage2();
    }

    /*
     * Holds the state of one level and switches between its kinds. It reads the current row of
     * levelData, releases every animation and sheet from the previous level, then loads camera, map,
     * anchors and animations for the row's cameraMode, or starts the train, race or boss-race setup.
     * Each tick, updateGame advances a scripted track animation, fires timed events, and places the
     * hero at the track's end marker when the track runs out. applyBonus turns weapon upgrade levels
     * into damage against records in the flat enemies array. The static levelIndex, maxLevel,
     * upgradeLevels and camera fields are shared by every instance.
     */
	/**
	 * Loads the animation files a level needs. interface and shot are always loaded; modes 2, 4
	 * and 8 stop there, and every other mode loads the hero set plus enemy and boss files chosen
	 * by hasObjectType and hasObjectWithTag, with local flags so box, enemy_5 and enemy_6 are normally loaded
	 * once. Mode 7 also passes the first block, since only 2, 4 and 8 are excluded, and then adds
	 * the train files.
	 */
	private void loadAnimations() {
        Animation.load("interface.anm3");
        Animation.load("shot.anm3");
        if (this.cameraMode != 2 && this.cameraMode != 4 && this.cameraMode != 8) {
            Animation.load("hero.anm3");
            Animation.load("hero_sphere.anm3");
            Animation.load("shot.anm3");
            // flag records that box.anm3 is loaded, flag2 that enemy_5 is, and flag3 that enemy_6
            // is.
            boolean flag = false;
            boolean flag2 = false;
            boolean flag3 = false;
            // Units 0 and 6 always bring box.anm3 along with enemy_2 and enemy_3, so later checks
            // find flag set.
            if (this.hasObjectType(0) || this.hasObjectType(6)) {
                Animation.load("enemy_2.anm3");
                flag = true;
                Animation.load("box.anm3");
                Animation.load("enemy_3.anm3");
            }
            if (this.hasObjectType(2)) {
                if (!flag) {
                    flag = true;
                    Animation.load("box.anm3");
                }
                Animation.load("enemy_4.anm3");
            }
            if (this.hasObjectType(12)) {
                if (!flag) {
                    flag = true;
                    Animation.load("box.anm3");
                }
                flag2 = true;
                Animation.load("enemy_5.anm3");
            }
            if (this.hasObjectWithTag(4)) {
                if (!flag) {
                    flag = true;
                    Animation.load("box.anm3");
                }
                if (!flag2) {
                    flag = true;
                    Animation.load("enemy_5.anm3");
                }
            }
            // Unit 8 loads two files, boss_1 here and set_boss_1 below.
            if (this.hasObjectType(8)) {
                Animation.load("boss_1.anm3");
            }
            if (this.hasObjectType(20)) {
                Animation.load("boss_4.anm3");
            }
            if (this.hasObjectType(8)) {
                Animation.load("set_boss_1.anm3");
            }
            if (this.hasObjectType(17)) {
                flag3 = true;
                Animation.load("enemy_6.anm3");
                if (!flag) {
                    flag = true;
                    Animation.load("box.anm3");
                }
            }
            if (this.hasObjectWithTag(5)) {
                if (!flag) {
                    Animation.load("box.anm3");
                }
                if (!flag3) {
                    Animation.load("enemy_6.anm3");
                }
            }
            // Any of units 13, 15 or 16 is enough to load the bots file.
            if (this.hasObjectType(13) || this.hasObjectType(15) || this.hasObjectType(16)) {
                Animation.load("hero_bots.anm3");
            }
            Animation.load("objects.anm3");
        }
        if (this.cameraMode == 7) {
            Animation.load("train.anm3");
            Animation.load("hero_radiator.anm3");
        }
    }

	/**
	 * Unloads every animation file any mode can load, whether or not it was loaded, then releases
	 * the race and background sheets, the background image, and the Animation caches, and finally
	 * resets state and paths. Fields are set to null or "" after release, so a second call finds
	 * nothing to free.
	 */
	public final void unloadScreenAssets() {
		Camera.reset();
        Animation.unload("hero.anm3");
        Animation.unload("hero_sphere.anm3");
        Animation.unload("shot.anm3");
        Animation.unload("enemy_2.anm3");
        Animation.unload("box.anm3");
        Animation.unload("interface.anm3");
        Animation.unload("enemy_1.anm3");
        Animation.unload("enemy_4.anm3");
        Animation.unload("enemy_3.anm3");
        Animation.unload("boss_1.anm3");
        Animation.unload("boss_4.anm3");
        Animation.unload("set_boss_1.anm3");
        Animation.unload("enemy_5.anm3");
        Animation.unload("enemy_6.anm3");
        Animation.unload("hero_bots.anm3");
        Animation.unload("objects.anm3");
        Animation.unload("hero_car.anm3");
        Animation.unload("enemy_car.anm3");
        Animation.unload("boss_3.anm3");
        Animation.unload("interface_2.anm3");
        Animation.unload("train.anm3");
        Animation.unload("hero_radiator.anm3");
        if (this.raceSprite != null) {
            ResourceLoader.releaseSheet(this.raceSprite);
            this.raceSprite = null;
        }
        if (this.backgroundSprite != null) {
            ResourceLoader.releaseSheet(this.backgroundSprite);
            this.backgroundSprite = null;
        }
        // The image is released only when a file name was recorded; clearing the name afterwards
        // keeps a later call from releasing it again.
        if (!this.backgroundFile.equals("")) {
            ResourceLoader.releaseImage(this.backgroundFile);
        }
        this.backgroundFile = "";
        this.backgroundImage = null;
        Animation.releaseAll();
        Animation.releaseCache();
        this.resetPools();
        this.clearPaths();
    }

	/**
	 * Starts the level at levelIndex. cameraMode is read first, the previous level is torn down
	 * exactly as in release, and then the row's columns drive which loaders run. A mode 5 row
	 * loads nothing and moves straight to the next level.
	 */
	final void startLevel() {
        // Continue after the game is complete asks for the row past the last, as advanceLevel clamps
        GameData.levelIndex = MathUtil2.clamp(GameData.levelIndex, 0, this.levelData.length - 1);
        this.cameraMode = ((Integer)this.levelData[GameData.levelIndex][this.colAltName]).intValue();
        this.attackType = 0;
        this.pendingCount = 0;
        Camera.reset();
        Animation.unload("hero.anm3");
        Animation.unload("hero_sphere.anm3");
        Animation.unload("shot.anm3");
        Animation.unload("enemy_2.anm3");
        Animation.unload("box.anm3");
        Animation.unload("interface.anm3");
        Animation.unload("enemy_1.anm3");
        Animation.unload("enemy_4.anm3");
        Animation.unload("enemy_3.anm3");
        Animation.unload("boss_1.anm3");
        Animation.unload("boss_4.anm3");
        Animation.unload("set_boss_1.anm3");
        Animation.unload("enemy_5.anm3");
        Animation.unload("enemy_6.anm3");
        Animation.unload("hero_bots.anm3");
        Animation.unload("objects.anm3");
        Animation.unload("hero_car.anm3");
        Animation.unload("enemy_car.anm3");
        Animation.unload("boss_3.anm3");
        Animation.unload("interface_2.anm3");
        Animation.unload("train.anm3");
        Animation.unload("hero_radiator.anm3");
        if (this.raceSprite != null) {
            ResourceLoader.releaseSheet(this.raceSprite);
            this.raceSprite = null;
        }
        if (this.backgroundSprite != null) {
            ResourceLoader.releaseSheet(this.backgroundSprite);
            this.backgroundSprite = null;
        }
        if (!this.backgroundFile.equals("")) {
            ResourceLoader.releaseImage(this.backgroundFile);
        }
        this.backgroundFile = "";
        this.backgroundImage = null;
        Animation.releaseAll();
        Animation.releaseCache();
        this.resetPools();
        this.clearPaths();
        // Example: with levelIndex 3 and maxLevel 3, this leaves both at 4, saves, and hands
        // control to the canvas before any file columns are read.
        if (this.cameraMode == 5) {
            ++GameData.levelIndex;
            if (GameData.maxLevel < GameData.levelIndex) {
                GameData.maxLevel = GameData.levelIndex;
            }
            this.save();
            GameCanvas.instance.openGameMenu();
            return;
        }
        final String levelFile = (String)this.levelData[GameData.levelIndex][0];
        final String mapFile = (String)this.levelData[GameData.levelIndex][this.colName];
        final String anchorFile = (String)this.levelData[GameData.levelIndex][this.colIndex];
        final String trackFile = (String)this.levelData[GameData.levelIndex][this.colTrackName];
        final String trackName = (String)this.levelData[GameData.levelIndex][this.colSound];
        final String altText = (String)this.levelData[GameData.levelIndex][this.colSoundAlt];
        this.soundName = trackName;
        this.lastText = altText;
        this.backgroundFile = (String)this.levelData[GameData.levelIndex][this.colBackground];
        // Full map path for every mode except 2, 4 and 8; modes 3 and 7 also take it and then add
        // their own setup below.
        if (this.cameraMode != 2 && this.cameraMode != 4 && this.cameraMode != 8) {
            // If Camera.load throws, the view size, enable and time calls are skipped and loading
            // carries on with the rest of the level.
            try {
                Camera.load(levelFile);
                Camera.setViewSize(480, 640);
                Camera.setEnabled(true);
                Camera.setTime(0L);
            }
            catch (IOException ex) {}
            if (!this.backgroundFile.equals("")) {
                this.backgroundImage = ResourceLoader.loadImage(this.backgroundFile);
            }
            final String passFile = "2.pass";
            ResourceLoader.loadPassData("2.pass");
            if (!mapFile.equals("")) {
                this.tileMap = ResourceLoader.loadMap(mapFile);
                ((Integer)this.tileMap[3]).intValue();
                ((Integer)this.tileMap[0]).intValue();
                ((Integer)this.tileMap[1]).intValue();
            }
            // Geometry is loaded at offset 0, 0 for every level on this path.
            ResourceLoader.loadGeometry("/geo.geo", 0, 0);
            this.anchors = ResourceLoader.loadAnchors(anchorFile);
            this.loadAnimations();
            // The canvas is reset and the hero state set before spawnGeometry; cameraX2 and cameraY2
            // are then copied from heroX and heroY, so the camera starts wherever spawnGeometry
            // leaves the hero.
            GameCanvas.instance.updateTimer();
            this.changeHeroState(10);
            this.effectsLoaded = false;
            this.spawnGeometry();
            GameData.cameraX2 = this.heroX;
            GameData.cameraY2 = this.heroY;
            this.updateCameraTarget(true);
            this.setTrackTargets(GameData.cameraX2, GameData.cameraY2, true);
            this.animFile = trackFile;
            this.animName = trackName;
            // The track file is preloaded when either sound column is non-empty, but only a
            // non-empty soundName plays it with phase 14; otherwise play begins at once in state
            // 0.
            if (!this.soundName.equals("") || !this.lastText.equals("")) {
                Animation.preload(this.animFile);
            }
            if (!this.soundName.equals("")) {
                this.loadLevel(this.animFile, this.animName, false, 14);
            }
            else {
                this.setState(0);
            }
            this.paused = false;
            this.loaded = false;
        }
        // Mode 4 loads only the background and a track, passing true and phase 15, with no camera,
        // map or hero animations.
        if (this.cameraMode == 4) {
            if (!this.backgroundFile.equals("")) {
                this.backgroundImage = ResourceLoader.loadImage(this.backgroundFile);
            }
            this.animFile = trackFile;
            this.animName = trackName;
            this.loadLevel(this.animFile, this.animName, true, 15);
        }
        // Modes 3 and 7 draw their background from a sheet rather than from backgroundImage.
        if (this.cameraMode == 3 || this.cameraMode == 7) {
            this.backgroundSprite = ResourceLoader.loadSheet("set2.obj", "fon_2.png");
            ResourceLoader.registerSheet(this.backgroundSprite);
            this.loadAnimations();
        }
        // Mode 2 and mode 8 skip the map path and set up their own scene; hasContinued is cleared
        // for both.
        if (this.cameraMode == 2) {
            this.loadAnimations();
            this.initBossRaceGame();
            this.hasContinued = false;
        }
        if (this.cameraMode == 8) {
            this.loadAnimations();
            this.initRaceMiniGame();
            this.hasContinued = false;
        }
        if (this.cameraMode == 7) {
            this.loadAnimations();
            this.initTrainMiniGame();
        }
    }

	/**
	 * Builds the train scene from anchors and locators in train.anm3. Camera position and bounds
	 * come from anchors "100", "CAM1", "CAM1_2" and "TRAIN1"; then each group of locator names
	 * fills parallel arrays of x, y pairs taken at frame 0, plus per-entry state, timer, health
	 * and random counts. It ends by resetting boss fields and energy and entering state 18.
	 */
	private void initTrainMiniGame() {
        System.out.println("InitTrainMiniGame");
        GameCanvas.instance.updateTimer();
        // Without a "100" anchor, trainCameraX, trainCameraY, the marks and both Rects keep their previous
        // values.
        if (this.anchors.containsKey("100")) {
            final int[] start = (int[])this.anchors.get("100");
            // The offsets are half the 480 by 640 view, so the view is centred on the start
            // anchor.
            this.trainCameraX = start[1] + 240;
            this.trainCameraY = start[2] - 320;
            this.markX = this.trainCameraX;
            this.markY = this.trainCameraY;
            final int[] cam1 = (int[])this.anchors.get("CAM1");
            final int[] cam1End = (int[])this.anchors.get("CAM1_2");
            final int[] train = (int[])this.anchors.get("TRAIN1");
            // Example: CAM1 at 0, 0, CAM1_2 at x 2000 and TRAIN1 at y 1000 give a Rect at 240, 320
            // of width 1520 and height 360.
            this.trainCameraBounds = new Rect(cam1[1] + 240, cam1[2] + 320, cam1End[1] - cam1[1] - 480, train[2] - cam1[2] - 640);
            this.trainTargetBounds = new Rect(cam1[1], cam1[2], cam1End[1] - cam1[1], train[2] - cam1[2]);
        }
        // Interleaved x, y pairs, two slots per name in holeNames.
        this.carPos = new int[this.holeNames.length << 1];
        final Animation trainAnim = Animation.load("train.anm3", "10");
        for (int i = 0; i != this.holeNames.length; ++i) {
            this.carPos[i << 1] = Animation.locatorCoord(trainAnim, true, 0, this.holeNames[i], true);
            this.carPos[(i << 1) + 1] = Animation.locatorCoord(trainAnim, false, 0, this.holeNames[i], true);
        }
        this.heroFlags = new int[this.heroNames.length];
        this.heroCounts = new int[this.heroNames.length];
        this.heroFrames = new int[this.heroNames.length << 1];
        final Animation heroAnim = Animation.load("train.anm3", "12");
        for (int i = 0; i != this.heroCounts.length; ++i) {
            this.heroFlags[i] = 0;
            final int randomInRange = this.randomInRange(0, 2);
            this.heroCounts[i] = randomInRange;
            this.heroFrames[i << 1] = Animation.locatorCoord(heroAnim, true, 0, this.heroNames[i], true);
            this.heroFrames[(i << 1) + 1] = Animation.locatorCoord(heroAnim, false, 0, this.heroNames[i], true);
        }
        this.carState = new int[this.holeNames.length];
        this.enemyCounts = new int[this.holeNames.length];
        for (int i = 0; i != this.carState.length; ++i) {
            this.carState[i] = 0;
            final int randomInRange = this.randomInRange(0, 2);
            this.enemyCounts[i] = randomInRange;
        }
        this.pigeonStates = new int[this.pigeonLabels.length];
        this.pigeonHealth = new int[this.pigeonLabels.length];
        this.pigeonX = new int[this.pigeonLabels.length];
        this.bullets2 = new int[this.pigeonLabels.length];
        this.pigeonTimers = new int[this.pigeonLabels.length];
        this.pigeonPos = new int[this.pigeonLabels.length << 1];
        for (int i = 0; i != this.pigeonLabels.length; ++i) {
            this.pigeonStates[i] = 0;
            // Timers start at the current canvas time and health at 6; birds below get the same
            // values.
            this.pigeonTimers[i] = GameCanvas.instance.elapsed;
            this.pigeonHealth[i] = 6;
            this.pigeonPos[i << 1] = Animation.locatorCoord(trainAnim, true, 0, this.pigeonLabels[i], true);
            this.pigeonPos[(i << 1) + 1] = Animation.locatorCoord(trainAnim, false, 0, this.pigeonLabels[i], true);
        }
        this.sphereAltFrames = new int[this.sphereAltNames.length << 1];
        for (int i = 0; i != this.sphereAltNames.length; ++i) {
            this.sphereAltFrames[i << 1] = Animation.locatorCoord(trainAnim, true, 0, this.sphereAltNames[i], true);
            this.sphereAltFrames[(i << 1) + 1] = Animation.locatorCoord(trainAnim, false, 0, this.sphereAltNames[i], true);
        }
        this.birdStates = new int[this.birdLabels.length];
        this.birdHealth = new int[this.birdLabels.length];
        this.birdX = new int[this.birdLabels.length];
        this.birdY = new int[this.birdLabels.length];
        this.birdTimers = new int[this.birdLabels.length];
        this.birdPos = new int[this.birdLabels.length << 1];
        this.boxAltFrames = new int[this.boxAltNames.length << 1];
        final Animation birdAnim = Animation.load("train.anm3", "11");
        for (int i = 0; i != this.birdLabels.length; ++i) {
            this.birdStates[i] = 0;
            this.birdTimers[i] = GameCanvas.instance.elapsed;
            this.birdHealth[i] = 6;
            this.birdPos[i << 1] = Animation.locatorCoord(birdAnim, true, 0, this.birdLabels[i], true);
            this.birdPos[(i << 1) + 1] = Animation.locatorCoord(birdAnim, false, 0, this.birdLabels[i], true);
        }
        for (int i = 0; i != this.boxAltNames.length; ++i) {
            this.boxAltFrames[i << 1] = Animation.locatorCoord(birdAnim, true, 0, this.boxAltNames[i], true);
            this.boxAltFrames[(i << 1) + 1] = Animation.locatorCoord(birdAnim, false, 0, this.boxAltNames[i], true);
        }
        // Reset once all arrays exist: attack type 5, index counters 0, boss hp 100 with every
        // boss flag false, hero state 61, energy 100 and energy2 10000, then saved state 1 and
        // state 18.
        this.attackType = 5;
        this.heroIndex = 0;
        this.enemyIndex = 0;
        this.bossHp = 100;
        this.bossState = 0;
        this.bossTimer = 0;
        this.bossDefeated = false;
        this.bossStarted = false;
        this.bossHit = false;
        this.bossWon = false;
        this.bossActive = false;
        this.bossLocked = false;
        this.changeHeroState(61);
        this.energy = 100;
        this.energy2 = 10000;
        this.setSavedState(1);
        this.setState(18);
    }

	/**
	 * Loads the set4 sheet and the car, boss_3 and interface_2 animations on top of what
	 * loadAnimations loaded for mode 2. It places camera, hero and boss at fixed positions, clears
	 * the race flags, sets energy 100 and boss hp 1000, and enters state 11.
	 */
	private void initBossRaceGame() {
        System.out.println("InitRaceMiniGame");
        this.raceSprite = ResourceLoader.loadSheet("set4.obj", "set_4.png");
        ResourceLoader.registerSheet(this.raceSprite);
        Animation.load("hero_car.anm3");
        Animation.load("boss_3.anm3");
        Animation.load("interface_2.anm3");
        this.bossPhase2 = 0;
        this.cameraX4 = 240;
        this.cameraY4 = 160;
        this.heroX = 280;
        this.heroY = 355;
        this.changeHeroState(50);
        this.bossX = 288;
        this.bossY = 0;
        this.raceFlagB = false;
        this.raceFlagC = false;
        this.raceFlagD = false;
        this.raceFlagE = false;
        this.bossRageStarted = false;
        this.bossTimerStarted = false;
        this.energy = 100;
        this.bossHp2 = 1000;
        this.phaseAFlag = true;
        this.phaseBFlag = true;
        this.bossAttackMode = 2;
        GameCanvas.instance.updateTimer();
        this.setState(11);
    }

	/**
	 * Same sheet and start positions as the mode 2 setup, but loads enemy_car instead of boss_3
	 * and enters state 20. lastTickTime2 is sampled after the canvas reset, so elapsedTime2 counts
	 * from 0 at that moment.
	 */
	private void initRaceMiniGame() {
        System.out.println("InitRaceMiniGame");
        this.raceSprite = ResourceLoader.loadSheet("set4.obj", "set_4.png");
        ResourceLoader.registerSheet(this.raceSprite);
        Animation.load("hero_car.anm3");
        Animation.load("enemy_car.anm3");
        Animation.load("interface_2.anm3");
        this.cameraX4 = 240;
        this.cameraY4 = 160;
        this.heroX = 280;
        this.heroY = 355;
        this.changeHeroState(50);
        this.energy = 100;
        this.bossAttackMode = 2;
        GameCanvas.instance.updateTimer();
        this.setState(20);
        this.lastTickTime2 = GameCanvas.instance.elapsed;
        this.elapsedTime2 = 0;
        this.raceFlagH = false;
        this.raceFlagI = false;
        this.raceFlagJ = false;
        this.raceFlagN = false;
        this.lateMilestone1 = false;
        this.lateMilestone2 = false;
        this.lateMilestone3 = false;
    }

	/**
	 * Per-call track update. The canvas time delta is added to elapsedTime before the eventsActive
	 * check, so time keeps accumulating while events are off. When the track's duration has passed
	 * and every event has fired, phase 14 moves the hero to the track's end marker and phase 15
	 * ends the level.
	 */
	private void updateGame() {
        final int dt = GameCanvas.instance.elapsed - this.lastFireTime;
        this.elapsedTime += dt;
        this.lastFireTime = GameCanvas.instance.elapsed;
        final Animation track = Animation.load(this.animFile, this.animName);
        final int duration = track.getDuration();
        if (!this.eventsActive) {
            return;
        }
        // fire the first pending event whose time has been reached
        for (int i = this.eventIndex; i < this.eventTimes.length; ++i) {
            if (this.elapsedTime >= this.eventTimes[i]) {
                final int[] eventArgs = MathUtil2.parseInts(this.eventData2[i]);
                this.eventIndex = i + 1;
                // An entry whose data yields no integers is still consumed, but it changes no
                // state.
                if (eventArgs.length > 0) {
                    this.eventId = ResourceLoader.getHintStyle(eventArgs[0]);
                    this.eventText = ResourceLoader.getHintText(eventArgs[0]);
                    MenuScreen.instance.setScreen(1);
                    this.setState(6);
                    break;
                }
                break;
            }
        }
        // Both conditions are needed, so a late event still fires before the end-of-track handling
        // runs.
        if (this.elapsedTime > duration && this.eventIndex == this.eventTimes.length) {
            if (this.phase == 14) {
                this.phase = 14;
                String trackName = "M";
                // The loop does not stop at a match, so when several variant locators exist, the
                // last in trackVariantNames wins; with none, the name stays "M" and facing and
                // attackType keep their old values.
                for (int i = 0; i != GameData.trackVariantNames.length; ++i) {
                    if (Animation.findLocator(track, GameData.trackVariantNames[i], true) != -1) {
                        trackName = GameData.trackVariantNames[i];
                        if (trackName.charAt(1) == 'L') {
                            this.facing = 0;
                        }
                        else {
                            this.facing = 1;
                        }
                        if (trackName.charAt(2) == '1') {
                            this.attackType = 0;
                        }
                        if (trackName.charAt(2) == '2') {
                            this.attackType = 1;
                        }
                        if (trackName.charAt(2) == '3') {
                            this.attackType = 2;
                        }
                        if (trackName.charAt(2) == '4') {
                            this.attackType = 3;
                        }
                    }
                }
                // Positions are read at the last frame, time equal to duration: LOCATOR becomes
                // the camera target and the variant marker the hero position.
                final int locatorX = Animation.locatorCoord(track, true, duration, "LOCATOR", true);
                final int locatorY = Animation.locatorCoord(track, false, duration, "LOCATOR", true);
                final int markerX = Animation.locatorCoord(track, true, duration, trackName, true);
                final int markerY = Animation.locatorCoord(track, false, duration, trackName, true);
                this.heroX = markerX;
                this.heroY = markerY;
                this.anchorX = this.heroX;
                this.anchorY = this.heroY;
                GameData.cameraX2 = locatorX;
                GameData.cameraY2 = locatorY;
                this.setTrackTargets(GameData.cameraX2, GameData.cameraY2, true);
                // A blocked marker is moved to a surface from markerY; an open one is dropped by
                // searching from markerY to 400 units below it.
                final int blocked = this.isBlocked(this.heroX, this.heroY, this.tileMap, false, false, true);
                if (blocked != 0) {
                    this.heroY = this.findSurface(markerY, this.heroX, true);
                }
                else {
                    this.heroY = this.findEdge(markerY, markerY + 400, this.heroX, true);
                }
                this.changeHeroState(10);
                // The anchor is copied again after the vertical snap, so it matches the final
                // heroY.
                this.anchorX = this.heroX;
                this.anchorY = this.heroY;
                this.changeHeroState(10);
                this.setState(0);
                this.selectedObject = -1;
            }
            // Mode 4 finishes through advanceLevel, and state 16 is skipped if that call left mode
            // at 27; every other mode goes to state 28.
            if (this.phase == 15) {
                this.selectedObject = -1;
                if (this.cameraMode == 4) {
                    this.advanceLevel();
                    if (this.mode != 27) {
                        this.setState(16);
                    }
                }
                else {
                    this.setState(28);
                }
            }
        }
    }

	/**
	 * Applies one hit from weapon 0 or 2 to the enemy record at index. Damage comes from the
	 * weapon's upgrade level, and the record's kind and state decide whether the hit reduces hit
	 * points, kills outright, or only changes state. Each kill adds one to coinCount and one to
	 * destroyedCount.
	 */
	private void applyBonus(final int index, final int weapon) {
        // damage depends on the upgrade level of the weapon used
        int damage = 100;
        // Example: weapon 0 at upgrade level 2 gives 30 * 100 / 15 = 200 damage; any weapon other
        // than 0 or 2 keeps 100.
        if (weapon == 0) {
            switch (GameData.upgradeLevels[0]) {
                case 0: {
                    damage = this.bonusTier0 * 100 / 15;
                    break;
                }
                case 1: {
                    damage = this.bonusTier1 * 100 / 15;
                    break;
                }
                case 2: {
                    damage = this.bonusTier2 * 100 / 15;
                    break;
                }
                case 3: {
                    damage = this.bonusTier3 * 100 / 15;
                    break;
                }
                case 4: {
                    damage = this.bonusTier4 * 100 / 15;
                    break;
                }
            }
        }
        else if (weapon == 2) {
            switch (GameData.upgradeLevels[2]) {
                case 0: {
                    damage = this.sideBonusTier0 * 100 / 15;
                    break;
                }
                case 1: {
                    damage = this.sideBonusTier1 * 100 / 15;
                    break;
                }
                case 2: {
                    damage = this.sideBonusTier2 * 100 / 15;
                    break;
                }
                case 3: {
                    damage = this.sideBonusTier3 * 100 / 15;
                    break;
                }
                case 4: {
                    damage = this.sideBonusTier4 * 100 / 15;
                    break;
                }
            }
        }
        // Kinds 1000, 1011 and 1005 ignore hits while in states 3, 4, 5, 6 or 18, which include
        // the states set below, so a second hit before the enemy leaves them is not counted.
        if ((this.enemies[index] == 1000 || this.enemies[index] == 1011 || this.enemies[index] == 1005) && this.enemies[index + 1] != 3 && this.enemies[index + 1] != 4 && this.enemies[index + 1] != 6 && this.enemies[index + 1] != 5 && this.enemies[index + 1] != 18) {
            // Example: 250 hit points and 200 damage leave 50, so the enemy survives in state 3
            // (weapon 0) or 18 (weapon 2).
            final int remaining = this.enemies[index + 11] - damage;
            if (remaining > 0) {
                if (weapon == 0) {
                    this.setEnemyState(index, 3);
                }
                else if (weapon == 2) {
                    this.setEnemyState(index, 18);
                }
                // The side flag is turned toward the hero: right of heroX with flag 1 becomes 0,
                // left with flag 0 becomes 1, and an equal x changes nothing.
                if (this.enemies[index + 5] > this.heroX && this.enemies[index + 15] == 1) {
                    this.enemies[index + 15] = 0;
                }
                if (this.enemies[index + 5] < this.heroX && this.enemies[index + 15] == 0) {
                    this.enemies[index + 15] = 1;
                }
                this.enemies[index + 11] = remaining;
            }
            else {
                // A kill sets state 4 without writing the hit points back.
                this.setEnemyState(index, 4);
                ++this.coinCount;
                ++this.destroyedCount;
            }
        }
        // Kinds 1015 and 1012 are harmed only by weapon 2, which kills them in one hit regardless
        // of damage.
        if (this.enemies[index] == 1015 && weapon == 2 && this.enemies[index + 1] != 6) {
            this.setEnemyState(index, 6);
            ++this.coinCount;
            ++this.destroyedCount;
        }
        if (this.enemies[index] == 1012 && weapon == 2 && this.enemies[index + 1] != 6) {
            this.setEnemyState(index, 6);
            ++this.coinCount;
            ++this.destroyedCount;
        }
        // Kind 1017 loses hit points only to weapon 0 while in state 35 or 37; any other accepted
        // hit moves it to state 36. States 6, 29, 31 and 36 ignore hits.
        if (this.enemies[index] == 1017 && this.enemies[index + 1] != 6 && this.enemies[index + 1] != 29 && this.enemies[index + 1] != 31 && this.enemies[index + 1] != 36) {
            if ((this.enemies[index + 1] == 35 || this.enemies[index + 1] == 37) && weapon == 0) {
                final int remaining = this.enemies[index + 11] - damage;
                if (remaining <= 0) {
                    this.setEnemyState(index, 4);
                    ++this.coinCount;
                    ++this.destroyedCount;
                    // Returning here skips the damage write and side-flag update below for a
                    // killed enemy.
                    return;
                }
                this.setEnemyState(index, 3);
                if (this.enemies[index + 5] > this.heroX && this.enemies[index + 15] == 1) {
                    this.enemies[index + 15] = 0;
                }
                if (this.enemies[index + 5] < this.heroX && this.enemies[index + 15] == 0) {
                    this.enemies[index + 15] = 1;
                }
                this.enemies[index + 11] = remaining;
            }
            else {
                this.setEnemyState(index, 36);
            }
        }
    }

    /*
     * Holds the hero's per-level state and turns hero state requests, key input and attacks into
     * updates of that state, the camera target and enemy hits. changeHeroState is the entry point: it
     * gates a shot on energy, snaps the hero to ground for state 18, restarts the state timers, then
     * runs per-state side effects and may redirect the state again from the held key. In state 37,
     * findFireTarget steps a probe point away from the hero's FIRE animation point and tests it
     * against the packed enemies array. The coordinate helpers convert between world and screen space,
     * switching to a swapped-axis or isometric mapping depending on mode.
     */
    private void findFireTarget() {
        // changeHeroState writes this same elapsed value to stateStartTime, so a call made right
        // after entering 37 sees 0 here and does not pass the 100 ms check.
        final long elapsedInState = GameCanvas.instance.elapsed - stateStartTime;
        if (heroState == 37 && (attackType == 0 || attackType == 2)) {
            if (elapsedInState > 100L) {
                final Animation animation = Animation.load("hero.anm3", frameNameFor(heroState));
                int x = Animation.pointX(animation, "FIRE");
                final int fireY = Animation.pointY(animation, "FIRE");
                // Only the x offset is mirrored, so fireY is the same for both facings.
                if (facing == 0) {
                    x = -x;
                }
                final int originX = heroX + x;
                final int originY = heroY + fireY;

                int offset = 0;

                // walk the shot outward in steps of 2 pixels
                while (offset <= this.maxOffset) {
                    int targetX = originX + offset;
                    if (facing == 0) {
                        targetX = originX - offset;
                    }
                    final int targetY = originY;

                    Rect rect = new Rect();
                    int index = 0;
                    int found;
                    // enemies are stored as records of 25 ints each
                    while (true) {
                        // An empty array, or reaching the record count with no box containing the
                        // probe, leaves found at -1.
                        if (index == this.enemies.length / 25) {
                            found = -1;
                            break;
                        }
                        final int base = index * 25;
                        final int type = this.enemies[base];
                        final int state = this.enemies[base + 1];
                        // Only these seven types can be hit, and only while their state is not one
                        // of the seven listed.
                        if ((type == 1000 || type == 1005 || type == 1007 || type == 1011 || type == 1015 || type == 1017
                                || type == 1012) && state != 3 && state != 4 && state != 6 && state != 5 && state != 18
                                && state != 31 && state != 29) {
                            final int enemyX = this.enemies[base + 5];
                            final int enemyY = this.enemies[base + 6];
                            // Example: type 1000 at (200, 194) gives a box starting at x 193 (15 /
                            // 2 rounds down to 7) and y 144, 15 wide and 50 tall, so its bottom
                            // edge sits on the enemy's y.
                            rect.x = enemyX - this.enemyWidth / 2;
                            rect.y = enemyY - this.enemyHeight;
                            rect.width = this.enemyWidth;
                            rect.height = this.enemyHeight;
                            if (this.enemies[base] == 1011 || type == 1000 || type == 1005 || type == 1007) {
                                rect = new Rect(this.enemies[base + 5] - this.enemyWidth / 2, this.enemies[base + 6] - this.enemyHeight, this.enemyWidth, this.enemyHeight);
                            }
                            // Types 1012 and 1015 use the 45 by 40 kick box and type 1017 the 60
                            // by 60 grab box; the rest keep the 15 by 50 default.
                            if (this.enemies[base] == 1012 || type == 1015) {
                                rect = new Rect(this.enemies[base + 5] - this.kickBoxWidth / 2, this.enemies[base + 6] - this.kickBoxHeight, this.kickBoxWidth, this.kickBoxHeight);
                            }
                            if (this.enemies[base] == 1017) {
                                rect = new Rect(this.enemies[base + 5] - this.grabBoxWidth / 2, this.enemies[base + 6] - this.grabBoxHeight, this.grabBoxWidth, this.grabBoxHeight);
                            }
                            // The first record in array order whose box holds the probe wins, so
                            // with overlapping enemies the lower index takes the hit.
                            if (rect.contains(targetX, targetY)) {
                                found = base;
                                break;
                            }
                        }
                        index++;
                    }
                    // The outer loop has no break, so probing continues to maxOffset: hitOffset
                    // ends at the farthest offset that hit, and applyBonus runs once for every
                    // offset that hits.
                    if (found != -1) {
                        this.hitFound = true;
                        this.hitOffset = offset;
                        if (this.attackType == 0) {
                            this.applyBonus(found, 0);
                        }
                        else if (this.attackType == 2) {
                            this.applyBonus(found, 2);
                        }
                    }
                    offset += 2;
                }
            }
        }
    }
    /**
     * Subtracts the camera position to move a world coordinate into camera space; toScreenX and
     * toScreenY add it back outside modes 18 and 19.
     */
    private static int toCameraY(final int y) {
        return y - Camera.getY();
    }

    private static int toCameraX(final int x) {
        return x - Camera.getX();
    }

    private int toScreenX(final int x) {
        if (this.mode != 18 && this.mode != 19) {
            return x + Camera.getX();
        }
        // In modes 18 and 19, x is shifted by trainCameraY less 320, which undoes the mode 18 and 19
        // branch of isoToScreenY.
        return x + this.trainCameraY - 320;
    }

    private int toScreenY(final int y) {
        if (this.mode != 18 && this.mode != 19) {
            return y + Camera.getY();
        }
        // Likewise undoes the mode 18 and 19 branch of isoToScreenX, using trainCameraX less 240.
        return y + this.trainCameraX - 240;
    }

    // isometric projection in modes 11-13, 20-22 and 14 after state 20
    private int isoToScreenX(final int x, final int y) {
        int result;
        // Outside the isometric modes, x is shifted by the camera's x. Mode 26 joins 18 and 19
        // here but not in toScreenX.
        if (this.mode != 11 && this.mode != 12 && this.mode != 13 && this.mode != 20 && this.mode != 21 && this.mode != 22 && (this.lastState != 20 || this.mode != 14)) {
            if (this.mode != 18 && this.mode != 19 && this.mode != 26) {
                result = x - Camera.getX();
            }
            else {
                result = x - (this.trainCameraX - 240);
            }
        }
        else {
            // Example: x - cameraX4 = 100 and y - cameraY4 = 50 give 50 * 8944 / 10000 = 44 after
            // truncation, then 284. The int product overflows once the difference exceeds about
            // 240,000 in magnitude.
            result = (x - this.cameraX4 - (y - this.cameraY4)) * 8944 / 10000;
            result += 240;
        }
        return result;
    }

    private int isoToScreenY(final int x, final int y) {
        int result;
        if (this.mode != 11 && this.mode != 12 && this.mode != 13 && this.mode != 20 && this.mode != 21 && this.mode != 22 && (this.lastState != 20 || this.mode != 14)) {
            if (this.mode != 18 && this.mode != 19 && this.mode != 26) {
                result = y - Camera.getY();
            }
            else {
                result = y - (this.trainCameraY - 320);
            }
        }
        else {
            // The same example gives 150 * 4472 / 10000 = 67, then 387; the x factor is twice this
            // one, so a unit step in x moves the point twice as far across as down.
            result = (x - this.cameraX4 + (y - this.cameraY4)) * 4472 / 10000;
            result += 320;
        }
        return result;
    }

    /**
     * A request for state 37 is ignored entirely when energy2 is below the gun delay for
     * attackType. Every accepted call runs the per-state side effects below, even when newState
     * equals the current state, so a repeated request clears the shot results and stamps the input
     * time again.
     */
    private void changeHeroState(final int newState) {
        final int previousState = this.heroState;
        this.updateHitBox();
        if ((newState != 37 || this.energy2 >= this.getGunDelay(this.attackType)) ) {
            if (newState == 18) {
                final int sampleX1 = this.heroParams[2];
                final int sampleX2 = this.heroParams[0];
                final int sampleX3 = this.heroParams[12];
                final int groundY = this.heroParams[3];
                // Probes three x positions from heroParams between groundY and groundY + 8. If any
                // probe returns something other than groundY, the hero moves to the first probe's
                // result and the call ends with the state unchanged.
                final int edge = this.findEdge(groundY, groundY + 8, sampleX1, false);
                final int edge2 = this.findEdge(groundY, groundY + 8, sampleX2, false);
                final int edge3 = this.findEdge(groundY, groundY + 8, sampleX3, false);
                if (edge != groundY || edge2 != groundY || edge3 != groundY) {
                    this.heroY = edge;
                    this.anchorY = edge;
                    return;
                }
            }
            if (newState != this.heroState) {
                this.heroState = newState;
                this.stateStartTime = GameCanvas.instance.elapsed;
                this.lastEnergyTime = GameCanvas.instance.elapsed;
                this.anchorX = this.heroX;
                this.anchorY = this.heroY;
                // When the previous state is 24 or 21, the camera target is not refreshed for this
                // change.
                if (previousState != 24 && previousState != 21) {
                    this.updateCameraTarget(true);
                }
            }
            // Applies the current inputType 1 or 2 again, so eventTime and eventX take the current
            // time and heroX.
            if (this.heroState == 18 || this.heroState == 30 || this.heroState == 28 || this.heroState == 25 || this.heroState == 26) {
                if (this.inputType == 1) {
                    this.setInput(1);
                }
                if (this.inputType == 2) {
                    this.setInput(2);
                }
            }
            if (this.heroState == 42) {
                this.setInput(0);
            }
            if (this.heroState == 49) {
                this.setInput(0);
            }
            if (this.heroState == 48) {
                this.chargeTime = GameCanvas.instance.elapsed;
                this.bombArmed = true;
            }
            if (this.heroState == 62) {
                this.shotFired = false;
            }
            if (this.heroState == 37) {
                this.hitOffset = 0;
                this.maxOffset = 0;
                this.hitFound = false;
                this.shotFired = false;
                // Only attackType 2 gets a probe range; other types keep maxOffset at 0, so a
                // later probe tests only the FIRE point.
                if (this.attackType == 2) {
                    this.maxOffset = this.maxRange2;
                    this.findFireTarget();
                }
            }
            // Applies only in mode 0, and not when coming from 39, 40 or 12. Keys 52 and 54 set
            // facing to 0 or 1 and take a walk step; keys 56 and 50 assign 36 and 25 directly,
            // which skips the timer and anchor reset done above.
            if (this.heroState == 10 && this.mode == 0 && previousState != 39 && previousState != 40 && previousState != 12) {
                final int currentKey;
                if ((currentKey = GameCanvas.instance.currentKey) == 52) {
                    this.facing = 0;
                    this.tryWalkStep(this.facing);
                    this.updateCameraTarget(true);
                }
                if (currentKey == 54) {
                    this.facing = 1;
                    this.tryWalkStep(this.facing);
                    this.updateCameraTarget(true);
                }
                if (currentKey == 56) {
                    this.heroState = 36;
                    this.updateCameraTarget(true);
                }
                if (currentKey == 50) {
                    this.setInput(0);
                    this.heroState = 25;
                    this.updateCameraTarget(true);
                }
            }
            System.out.println(new StringBuffer().append("ChangeHeroState() newstate: ").append(newState).append("  m_heroState: ").append(this.heroState).append(" Game.m_ptr.m_pressingKey").append(GameCanvas.instance.currentKey).toString());
            // These counts are taken after any key redirect, so key 50 turning 10 into 25 counts
            // as a jump; a repeated request for the same state counts again.
            if (this.heroState == 25 || this.heroState == 13) {
                ++this.jumpCount;
            }
            if (this.heroState == 36) {
                ++this.pointCount;
            }
            // With attackType 4, state 10 is replaced by 59 without restarting the state timer.
            if (this.heroState == 10 && this.attackType == 4) {
                this.heroState = 59;
            }
            // State 20 becomes 21 when canBeHit is false and the held key matches the facing: 54
            // for facing 1 or 52 for facing 0.
            if (this.heroState == 20 && !this.canBeHit() && ((GameCanvas.instance.currentKey == 54 && this.facing == 1) || (GameCanvas.instance.currentKey == 52 && this.facing == 0))) {
                this.heroState = 21;
                this.updateCameraTarget(true);
            }
        }
    }

    /**
     * Every call stamps the time and heroX and refreshes the camera target, even when inputType is
     * unchanged.
     */
    private void setInput(final int inputType) {
        this.inputType = inputType;
        this.eventTime = GameCanvas.instance.elapsed;
        this.eventX = this.heroX;
        this.updateCameraTarget(true);
    }

    /*
     * Draws one frame of the game by testing the current mode against fixed values. More than one
     * block can run in a frame, so a gameplay view can be followed by a results, title or prompt
     * overlay. The fields hold world positions, per-entity state codes and start times, all set
     * outside paint; paint reads the times against GameCanvas.instance.elapsed to drive the
     * animations. Each scene block asks updatePattern for a shake offset, adds it to its scroll pair
     * and restores the pair before it ends. Paint also writes state: it rebuilds the touch zones,
     * records some world positions, frees finished effect slots, can call advanceLevel and setState,
     * and stores per-section timings.
     */


    /**
     * Holds the play state and one paint method that turns it into a frame on a 480x640 screen. The
     * public static instance starts as null, and paint reads MenuScreen.instance and
     * GameCanvas.instance, so all three must be set before the first frame.
     */
   /**
    * Builds the frame in a fixed order: it resets input zones, draws the scene the mode selects,
    * then the overlays, and last records timings. The blocks are not exclusive, so later ones draw
    * on top of earlier ones.
    */
   public final void paint(Graphics g)
   {
      this.timings.clear();

      long paintStart = System.currentTimeMillis();
      long mapTime = 0L;
      long heroTime = 0L;
      long interfaceTime = 0L;
      long enemyTime = 0L;
      long objectsTime = 0L;

      // Zones are rebuilt each frame. The -100 values keep a zone from a past frame from matching
      // this one's touches.
      TouchRegionTracker.clearRegions();
      MenuScreen.instance.backButtonId = -100;
      MenuScreen.instance.cornerButtonId = -100;
      MenuScreen.instance.firstOptionId = -100;
      MenuScreen.instance.secondOptionId = -100;
      MenuScreen.instance.prevPageId = -100;
      MenuScreen.instance.nextPageId = -100;
      MenuScreen.instance.spareId = -100;
      MenuScreen.instance.spareCount = -100;
      MenuScreen.instance.spareLimit = -100;

      g.setClip(0, 0, 480, 640);

      // Boss arena scene. The body and the layers in front of it depend on bossPhase2 and on which
      // arms are still intact.
      if (this.mode == 11 || this.mode == 12 || this.mode == 13)
      {
         // the shake offset only applies while this frame is drawn
         int[] shake = {0, 0};
         // updatePattern writes the x,y shake into the array. The offset is applied only until the
         // scroll is restored at the end of the block.
         this.updatePattern(shake);

         int savedX = this.cameraX4;
         int savedY = this.cameraY4;
         this.cameraX4 += shake[0];
         this.cameraY4 += shake[1];

         this.renderBackground(g);

         // Screen position of the boss from its world position, after the shake was added to the
         // scroll.
         int x = this.isoToScreenX(this.bossX, this.bossY);
         int y = this.isoToScreenY(this.bossX, this.bossY);

         String body = "10";
         String file = "boss_3.anm3";

         // In state 0 the arm layers get time 0 and so hold still, while the body and layer 16
         // play from elapsed.
         if (this.bossPhase2 == 0)
         {
            if (this.phaseAFlag)
            {
               Animation.draw(g, "11", file, false, x, y, 0L, 0L, true, false);
            }
            else
            {
               Animation.draw(g, "23", file, false, x, y, 0L, 0L, true, false);
            }

            Animation.draw(g, body, file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);
            Animation.draw(g, "16", file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);

            if (this.phaseBFlag)
            {
               Animation.draw(g, "12", file, false, x, y, 0L, 0L, true, false);
            }
            else
            {
               Animation.draw(g, "24", file, false, x, y, 0L, 0L, true, false);
            }
         }

         // In state 1 the arms and layer 16 are timed from bossStateTime, so they start from their
         // first frame when the state begins. A lost arm stays static.
         if (this.bossPhase2 == 1)
         {
            if (this.phaseAFlag)
            {
               Animation.draw(g, "11", file, false, x, y,
                  GameCanvas.instance.elapsed - this.bossStateTime, 0L, true, false);
            }
            else
            {
               Animation.draw(g, "23", file, false, x, y, 0L, 0L, true, false);
            }

            Animation.draw(g, body, file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);
            Animation.draw(g, "16", file, false, x, y,
               GameCanvas.instance.elapsed - this.bossStateTime, 0L, true, false);

            if (this.phaseBFlag)
            {
               Animation.draw(g, "12", file, false, x, y,
                  GameCanvas.instance.elapsed - this.bossStateTime, 0L, true, false);
            }
            else
            {
               Animation.draw(g, "24", file, false, x, y, 0L, 0L, true, false);
            }
         }

         // State 2 draws the lost-arm layers for both sides whatever the arm flags say, with layer
         // 18 timed from the state start.
         if (this.bossPhase2 == 2)
         {
            Animation.draw(g, "23", file, false, x, y, 0L, 0L, true, false);
            Animation.draw(g, body, file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);
            Animation.draw(g, "18", file, false, x, y,
               GameCanvas.instance.elapsed - this.bossStateTime, 0L, true, false);
            Animation.draw(g, "24", file, false, x, y, 0L, 0L, true, false);
         }

         // States 3 to 6 share one look, with layer 26 timed from the state start.
         if (this.bossPhase2 == 3 || this.bossPhase2 == 4 || this.bossPhase2 == 5 || this.bossPhase2 == 6)
         {
            Animation.draw(g, "23", file, false, x, y, 0L, 0L, true, false);
            Animation.draw(g, body, file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);
            Animation.draw(g, "26", file, false, x, y,
               GameCanvas.instance.elapsed - this.bossStateTime, 0L, true, false);
            Animation.draw(g, "24", file, false, x, y, 0L, 0L, true, false);
         }

         if (this.bossPhase2 == 7)
         {
            Animation.draw(g, "17", file, false, x, y, GameCanvas.instance.elapsed, 0L, true, false);

            // Spawns at most one debris animation every 100 ms, placed randomly within 34 world
            // units of the boss on each axis.
            if (GameCanvas.instance.elapsed - this.lastBossShot > 100)
            {
               this.lastBossShot = GameCanvas.instance.elapsed;
               this.addAnimation(9,
                  this.randomInRange(this.bossX - 34, this.bossX + 34),
                  this.randomInRange(this.bossY - 34, this.bossY + 34));
            }
         }

         // Shots, the hero car and the HUD are drawn after the boss, so they appear over it.
         this.drawShots(g);
         this.renderHero(g);
         this.renderHud(g);

         // The HUD is anchored at x 480, the right edge, so the HP anchor values are added to 480.
         Animation.draw(g, "15", "interface_2.anm3", false, 480, 0, GameCanvas.instance.elapsed, 0L, true,
            false);

         Animation hud = Animation.load("interface_2.anm3", "15");

         // Caches the anchor so the lookup on the loaded animation runs only while the cached
         // value is -1.
         if (this.hpBarX == -1)
         {
            this.hpBarX = Animation.pointX(hud, "HP");
         }

         if (this.hpBarY == -1)
         {
            this.hpBarY = Animation.pointY(hud, "HP");
         }

         int barX = this.hpBarX;
         int barY = this.hpBarY;
         int barWidth = this.bossHp2 * this.screenWidth / 1000;

         // The clip is only barWidth wide, so the bar sprite is cut to the health fraction. At 250
         // health only the first 120 pixels show.
         SpriteDraw.restoreClip(new Rect(barX + 480, 0, barWidth, 640));
         Animation.draw(g, "16", "interface_2.anm3", false, barX + 480, barY, 0L, 0L, false, false);
         SpriteDraw.resetClip();

         // Restores the unshaken scroll so the shake does not build up from frame to frame.
         this.cameraX4 = savedX;
         this.cameraY4 = savedY;
      }

      // Arena with enemies for modes 20 to 22. It is also drawn under the mode-14 hint when that
      // hint came from mode 20.
      if (this.mode == 20 || this.mode == 21 || this.mode == 22 || this.lastState == 20 && this.mode == 14)
      {
         int[] shake = {0, 0};
         this.updatePattern(shake);

         int savedX = this.cameraX4;
         int savedY = this.cameraY4;
         this.cameraX4 += shake[0];
         this.cameraY4 += shake[1];

         g.setColor(0, 0, 0);
         g.fillRect(0, 0, 480, 640);
         g.setClip(0, 0, 480, 640);

         this.renderBackground(g);
         this.drawShots(g);
         this.drawEntities(g);
         this.renderHud(g);

         this.cameraX4 = savedX;
         this.cameraY4 = savedY;
      }

      // Train scene. Wagon 3 is drawn first with its gunners and core, then wagon 2 with its lamps
      // and enemies, then wagon 1 with its windows, so nearer wagons cover the farther ones.
      if (this.mode == 18 || this.mode == 19 || this.mode == 26)
      {
         int[] shake = {0, 0};
         this.updatePattern(shake);

         int savedX = this.trainCameraX;
         int savedY = this.trainCameraY;
         this.trainCameraX += shake[0];
         this.trainCameraY += shake[1];

         // Each wagon's world origin comes from a marker. Every part on a wagon is placed by
         // adding its offset to that origin.
         int[] train1 = (int[]) this.anchors.get("TRAIN1");
         int train1X = train1[1];
         int train1Y = train1[2];

         int[] train2 = (int[]) this.anchors.get("TRAIN2");
         int train2X = train2[1];
         int train2Y = train2[2];

         int[] train3 = (int[]) this.anchors.get("TRAIN3");
         int train3X = train3[1];
         int train3Y = train3[2];

         int screen1X = this.isoToScreenX(train1X, train1Y);
         int screen1Y = this.isoToScreenY(train1X, train1Y);
         int screen2X = this.isoToScreenX(train2X, train2Y);
         int screen2Y = this.isoToScreenY(train2X, train2Y);
         int screen3X = this.isoToScreenX(train3X, train3Y);
         int screen3Y = this.isoToScreenY(train3X, train3Y);

         // Paints black below wagon 1's floor line, then draws the scrolling strip along that line.
         g.setColor(0);
         g.fillRect(0, screen1Y + this.trainFloorOffset, 480, 640 - screen1Y - this.trainFloorOffset);
         this.drawScrollingStrip(g, true, screen1Y + this.trainFloorOffset);

         Animation.draw(g, "11", "train.anm3", false, screen3X, screen3Y, GameCanvas.instance.elapsed, 0L,
            true, false);

         // Loaded so the core's D_2 marker can be read from wagon 3's animation.
         Animation wagon = Animation.load("train.anm3", "11");

         for (int i = 0; i != this.birdLabels.length; ++i)
         {
            int bodyX = this.birdPos[i << 1];
            int bodyY = this.birdPos[(i << 1) + 1];
            int baseX = this.boxAltFrames[i << 1];
            int baseY = this.boxAltFrames[(i << 1) + 1];
            int state = this.birdStates[i];
            int startTime = this.birdTimers[i];

            // State to animation: the base uses 20 in state 2 and 40 in state 3, otherwise 14. The
            // body uses 15, 19, 18, 15, 17, 16 for states 0 to 5, and 14 for anything else.
            String baseAnim = "14";

            if (state == 2)
            {
               baseAnim = "20";
            }

            if (state == 3)
            {
               baseAnim = "40";
            }

            String bodyAnim = "14";

            if (state == 0)
            {
               bodyAnim = "15";
            }

            if (state == 1)
            {
               bodyAnim = "19";
            }

            if (state == 2)
            {
               bodyAnim = "18";
            }

            if (state == 3)
            {
               bodyAnim = "15";
            }

            if (state == 4)
            {
               bodyAnim = "17";
            }

            if (state == 5)
            {
               bodyAnim = "16";
            }

            // Records the base position in world coordinates, wagon origin plus offset, for code
            // outside paint.
            this.birdX[i] = baseX + train3X;
            this.birdY[i] = baseY + train3Y;

            int time = GameCanvas.instance.elapsed - startTime;

            int x = this.isoToScreenX(bodyX + train3X, train3Y + bodyY);
            int y = this.isoToScreenY(bodyX + train3X, train3Y + bodyY);

            // Only state 2 loops. The other states play once from startTime.
            boolean loop = false;

            if (state == 2)
            {
               loop = true;
            }

            Animation.draw(g, baseAnim, "train.anm3", false,
               this.isoToScreenX(baseX + train3X, train3Y + baseY),
               this.isoToScreenY(baseX + train3X, train3Y + baseY),
               time, 0L, loop, false);
            Animation.draw(g, bodyAnim, "train.anm3", false, x, y, time, 0L, loop, false);

            if (state == 5)
            {
               this.drawSelectionBox(g, x, y, this.hitWidth, this.hitHeight);
            }

            if (state == 0)
            {
               // fuse bar shrinks as the timer runs
               int barWidth = time * this.timerBarWidth / this.pigeonWaitLong;

               // The clip shows the bar sprite up to time * 30 / 2600 pixels. At 1300 ms that is
               // 15 pixels, and the full 30 is reached at 2600 ms.
               SpriteDraw.restoreClip(new Rect(x, 0, barWidth, 640));
               Animation.draw(g, "13", "train.anm3", false, x, y, 0L, 0L, false, false);
               SpriteDraw.resetClip();
            }
         }

         int markerX = Animation.locatorCoord(wagon, true, 0, "D_2", true);
         int markerY = Animation.locatorCoord(wagon, false, 0, "D_2", true);

         // Health bands choose the core sprite. Health 55 gives 32 in core state 0 and 37 in state
         // 1. Health above 100 or below 0 keeps 30.
         String coreAnim = "30";

         if (this.bossHp <= 100 && this.bossHp >= 80)
         {
            coreAnim = this.bossState == 0 ? "30" : "35";
         }

         if (this.bossHp < 80 && this.bossHp >= 60)
         {
            coreAnim = this.bossState == 0 ? "31" : "36";
         }

         if (this.bossHp < 60 && this.bossHp >= 40)
         {
            coreAnim = this.bossState == 0 ? "32" : "37";
         }

         if (this.bossHp < 40 && this.bossHp >= 20)
         {
            coreAnim = this.bossState == 0 ? "33" : "38";
         }

         if (this.bossHp < 20 && this.bossHp >= 0)
         {
            coreAnim = this.bossState == 0 ? "34" : "39";
         }

         int coreTime = GameCanvas.instance.elapsed - this.bossTimer;

         // In core state 1 a looping layer 42 is drawn at the marker before the core, so it sits
         // behind it.
         if (this.bossState == 1)
         {
            Animation.draw(g, "42", "train.anm3", false,
               this.isoToScreenX(markerX + train3X, train3Y + markerY),
               this.isoToScreenY(markerX + train3X, train3Y + markerY),
               coreTime, 0L, true, false);
         }

         // Stores the core's world position each frame so other code can read it.
         this.coreX = markerX + train3X;
         this.coreY = markerY + train3Y;

         Animation.draw(g, coreAnim, "train.anm3", false,
            this.isoToScreenX(this.coreX, this.coreY),
            this.isoToScreenY(this.coreX, this.coreY),
            coreTime, 0L, true, false);

         // The hit box starts at the screen point of the core's top-left world corner and spans
         // 66x66 pixels.
         if (this.heroIndex == 5)
         {
            this.drawSelectionBox(g,
               this.isoToScreenX(this.coreX - this.playerHalfWidth, this.coreY - this.playerHalfHeight),
               this.isoToScreenY(this.coreX - this.playerHalfWidth, this.coreY - this.playerHalfHeight),
               this.playerHalfWidth << 1,
               this.playerHalfHeight << 1);
         }

         Animation.draw(g, "10", "train.anm3", false, screen2X, screen2Y, GameCanvas.instance.elapsed, 0L,
            true, false);
         Animation.load("train.anm3", "10");

         // Lamp type 0 uses 21, 1 uses 22 and 2 uses 23. Adding i * 200 to the time offsets each
         // lamp's animation by 200 ms from the one before.
         for (int i = 0; i != this.carState.length; ++i)
         {
            int lampX = this.carPos[i << 1];
            int lampY = this.carPos[(i << 1) + 1];
            int visible = this.carState[i];

            String anim = "21";

            if (this.enemyCounts[i] == 1)
            {
               anim = "22";
            }

            if (this.enemyCounts[i] == 2)
            {
               anim = "23";
            }

            if (visible == 1)
            {
               Animation.draw(g, anim, "train.anm3", false,
                  this.isoToScreenX(lampX + train2X, train2Y + lampY),
                  this.isoToScreenY(lampX + train2X, train2Y + lampY),
                  GameCanvas.instance.elapsed + i * 200, 0L, true, false);
            }
         }

         // Same state mapping and bar as the gunners, placed relative to wagon 2.
         for (int i = 0; i != this.pigeonLabels.length; ++i)
         {
            int bodyX = this.pigeonPos[i << 1];
            int bodyY = this.pigeonPos[(i << 1) + 1];
            int baseX = this.sphereAltFrames[i << 1];
            int baseY = this.sphereAltFrames[(i << 1) + 1];
            int state = this.pigeonStates[i];
            int startTime = this.pigeonTimers[i];

            String baseAnim = "14";

            if (state == 2)
            {
               baseAnim = "20";
            }

            if (state == 3)
            {
               baseAnim = "40";
            }

            String bodyAnim = "14";

            if (state == 0)
            {
               bodyAnim = "15";
            }

            if (state == 1)
            {
               bodyAnim = "19";
            }

            if (state == 2)
            {
               bodyAnim = "18";
            }

            if (state == 3)
            {
               bodyAnim = "15";
            }

            if (state == 4)
            {
               bodyAnim = "17";
            }

            if (state == 5)
            {
               bodyAnim = "16";
            }

            this.pigeonX[i] = baseX + train2X;
            this.bullets2[i] = baseY + train2Y;

            int time = GameCanvas.instance.elapsed - startTime;

            int x = this.isoToScreenX(bodyX + train2X, train2Y + bodyY);
            int y = this.isoToScreenY(bodyX + train2X, train2Y + bodyY);

            boolean loop = false;

            if (state == 2)
            {
               loop = true;
            }

            Animation.draw(g, baseAnim, "train.anm3", false,
               this.isoToScreenX(baseX + train2X, train2Y + baseY),
               this.isoToScreenY(baseX + train2X, train2Y + baseY),
               time, 0L, loop, false);
            Animation.draw(g, bodyAnim, "train.anm3", false, x, y, time, 0L, loop, false);

            if (state == 5)
            {
               this.drawSelectionBox(g, x, y, this.hitWidth, this.hitHeight);
            }

            if (state == 0)
            {
               int barWidth = time * this.timerBarWidth / this.pigeonWaitLong;

               SpriteDraw.restoreClip(new Rect(x, 0, barWidth, 640));
               Animation.draw(g, "13", "train.anm3", false, x, y, 0L, 0L, false, false);
               SpriteDraw.resetClip();
            }
         }

         Animation.draw(g, "12", "train.anm3", false, screen1X, screen1Y, GameCanvas.instance.elapsed, 0L,
            true, false);
         Animation.load("train.anm3", "12");

         // Type 0 windows use 24 to 26 and type 1 use 27 to 29 for states 0 to 2. Any other type
         // or state draws 24.
         for (int i = 0; i != this.heroCounts.length; ++i)
         {
            int windowX = this.heroFrames[i << 1];
            int windowY = this.heroFrames[(i << 1) + 1];
            int type = this.heroFlags[i];
            int state = this.heroCounts[i];

            String anim = "24";

            if (type == 0)
            {
               if (state == 0)
               {
                  anim = "24";
               }

               if (state == 1)
               {
                  anim = "25";
               }

               if (state == 2)
               {
                  anim = "26";
               }
            }

            if (type == 1)
            {
               if (state == 0)
               {
                  anim = "27";
               }

               if (state == 1)
               {
                  anim = "28";
               }

               if (state == 2)
               {
                  anim = "29";
               }
            }

            Animation.draw(g, anim, "train.anm3", false,
               this.isoToScreenX(windowX + train1X, train1Y + windowY),
               this.isoToScreenY(windowX + train1X, train1Y + windowY),
               GameCanvas.instance.elapsed + i * 200, 0L, true, false);
         }

         this.drawAnimations(g);
         this.drawBullets(g, this.bulletsA);

         // The crosshair is drawn at the aim point only in phases 0, 2, 4 and 5.
         if (this.heroIndex == 0 || this.heroIndex == 2 || this.heroIndex == 4 || this.heroIndex == 5)
         {
            Animation.draw(g, "14", "hero_radiator.anm3", false,
               this.isoToScreenX(this.markX, this.markY),
               this.isoToScreenY(this.markX, this.markY),
               GameCanvas.instance.elapsed, 0L, true, false);

            // While the radiator is in state 62, two sprays run from the nozzles at (28,448) and
            // (78,448) to the crosshair's screen point.
            if (this.heroState == 62)
            {
               int leftX = this.offsetY - this.nozzleSpread;
               int rightX = this.offsetY + this.nozzleSpread;
               int nozzleY = 640 - this.offsetX - this.smallBoxX;
               int targetX = this.isoToScreenX(this.markX, this.markY);
               int targetY = this.isoToScreenY(this.markX, this.markY);

               // elapsed % 100 > 70 holds for 29 ms of every 100, so the spray flickers.
               if (GameCanvas.instance.elapsed % 100 > 70)
               {
                  this.drawArrow(g, leftX, nozzleY, targetX, targetY);
                  this.drawArrow(g, rightX, nozzleY, targetX, targetY);
               }
            }
         }

         // States 61 and 63 draw radiator body 10 and state 62 draws 11, all at x offsetY and y
         // 480.
         if (this.heroState == 61)
         {
            Animation.draw(g, "10", "hero_radiator.anm3", false, this.offsetY, 640 - this.offsetX,
               GameCanvas.instance.elapsed, 0L, true, false);
         }

         if (this.heroState == 62)
         {
            Animation.draw(g, "11", "hero_radiator.anm3", false, this.offsetY, 640 - this.offsetX,
               GameCanvas.instance.elapsed, 0L, true, false);
         }

         if (this.heroState == 63)
         {
            Animation.draw(g, "10", "hero_radiator.anm3", false, this.offsetY, 640 - this.offsetX,
               GameCanvas.instance.elapsed, 0L, true, false);

            // blinks for a short while after a hit
            boolean visible = true;

            // Within 600 ms of a hit the overlay hides whenever elapsed % 100 is above 50, which
            // gives a blink. Its fixed, non-looping time of 40000 shows a single frame.
            if (GameCanvas.instance.elapsed - this.bombTime < 600L && GameCanvas.instance.elapsed % 100 > 50)
            {
               visible = false;
            }

            if (visible)
            {
               Animation.draw(g, "13", "hero_radiator.anm3", false, this.offsetY,
                  640 - this.offsetX, 40000L, 0L, false, false);
            }
         }

         // In phase 7 the blasts are drawn again so they show over the radiator.
         if (this.heroIndex == 7)
         {
            this.drawAnimations(g);
         }

         this.drawStatusPanel(g);

         this.trainCameraX = savedX;
         this.trainCameraY = savedY;
      }

      // Cutscene: the screen is filled, the optional background drawn, and the cutscene animation
      // centred at (240,320).
      if (this.mode == 5 || this.mode == 28)
      {
         g.setClip(0, 0, 480, 640);
         g.setColor(929355);
         g.fillRect(0, 0, 480, 640);

         // The strip's line here is the ground y minus the scroll.
         if (this.cameraMode == 3)
         {
            this.drawScrollingStrip(g, true, TileMap.getGroundY() - Camera.getY());
         }

         SpriteDraw.resetClip();
         g.setClip(0, 0, 480, 640);

         if (this.backgroundImage != null)
         {
            g.drawImage(this.backgroundImage, 0, 0, 0);
         }

         Animation.draw(g, this.animName, this.animFile, false, 240, 320, this.elapsedTime, 0L,
            false, true);
         this.drawBottomBar(g);
         this.eventsActive = true;
      }

      // Panel six menu lines tall, centred on the screen. With 30-pixel lines it is 180 high and
      // starts at y 230.
      if (this.mode == 17)
      {
         int height = GameCanvas.font2.getHeight() * 6;
         Rect area = new Rect(0, (640 - height) / 2, 480, height);

         MenuScreen.instance.drawBorderPanel(g, area.height, area.y);

         int[] texts = {3, 22};
         MenuScreen.instance.drawIconList(g, area, texts, texts.length);
      }

      if (this.mode == 6)
      {
         MenuScreen.instance.drawLevelInfo(g, this.eventText, this.eventId);
         this.drawBottomBar(g);
      }

      // Gameplay modes draw the map, objects, enemies, effects, hero and HUD. Modes 8, 24, 25, 29
      // and 30 also add an overlay further down.
      if (this.mode == 0 || this.mode == 4 || this.mode == 2 || this.mode == 1 || this.mode == 3 || this.mode == 7
         || this.mode == 8 || this.mode == 10 || this.mode == 15 || this.mode == 24 || this.mode == 25
         || this.mode == 29 || this.mode == 30)
      {
         long mapStart = System.currentTimeMillis();

         if (this.backgroundImage != null)
         {
            g.drawImage(this.backgroundImage, 0, 0, 0);
         }

         // Level types 6 and 9 fill the screen, which covers any background image drawn just
         // before.
         if (this.cameraMode == 9 || this.cameraMode == 6)
         {
            g.setClip(0, 0, 480, 640);
            g.setColor(929355);
            g.fillRect(0, 0, 480, 640);
         }

         if (this.cameraMode == 3)
         {
            this.drawScrollingStrip(g, true, toCameraY(TileMap.getGroundY()));
         }

         // the top layer is drawn later, over the sprites
         TileMap.layerVisible[TileMap.layerVisible.length - 1] = false;
         // Draws every layer except the last one, hidden on the line above.
         TileMap.draw(g, 0, 0, GameCanvas.instance.elapsed);

         mapTime = System.currentTimeMillis() - mapStart;

         long objectsStart = System.currentTimeMillis();

         // Only in level type 1 with a bomb marker. This draws a 96x24 outline with a fill that
         // grows with charge, centred on the indicator marker.
         if (this.cameraMode == 1 && this.anchors.containsKey("bomb"))
         {
            int[] indicator = (int[]) this.anchors.get("bomb_indicator");
            int indicatorX = indicator[1];
            int indicatorY = indicator[2];

            int progress = this.charge * 96 / 100000;

            g.setClip(0, 0, 480, 640);
            g.setColor(0, 250, 0);

            int x = toCameraX(indicatorX);
            int y = toCameraY(indicatorY);

            g.drawRect(x - 48, y, 96, 24);
            g.fillRect(x - 48, y, progress, 24);

            if (this.bossPhase == 4 || this.bossPhase == 2)
            {
               int time = GameCanvas.instance.elapsed - this.burstTime;

               int[] first = (int[]) this.anchors.get("obj1");
               int firstX = toCameraX(first[1]);
               int firstY = toCameraY(first[2]);

               int[] second = (int[]) this.anchors.get("obj2");
               int secondX = toCameraX(second[1]);
               int secondY = toCameraY(second[2]);

               if (this.bossPhase == 4)
               {
                  Animation.draw(g, "19", "set_boss_1.anm3", false, firstX, firstY, time, 0L, false, false);
                  Animation.draw(g, "19", "set_boss_1.anm3", false, secondX, secondY, time, 0L, false,
                     false);
               }

               if (this.bossPhase == 2)
               {
                  // For state 2 the first 2500 ms play animation 20 once at both objectives, and
                  // after that animation 10 loops.
                  if (time < 2500)
                  {
                     Animation.draw(g, "20", "set_boss_1.anm3", false, firstX, firstY, time, 0L, false,
                        false);
                     Animation.draw(g, "20", "set_boss_1.anm3", false, secondX, secondY, time, 0L, false,
                        false);
                  }
                  else
                  {
                     Animation.draw(g, "10", "set_boss_1.anm3", false, firstX, firstY, time, 0L, true,
                        false);
                     Animation.draw(g, "10", "set_boss_1.anm3", false, secondX, secondY, time, 0L, true,
                        false);
                  }
               }
            }

            // The marker is drawn over the bomb only while the bomb's world point lies inside the
            // hero box, which runs from heroY - 34 to heroY.
            if (this.anchors.containsKey("bomb"))
            {
               Rect heroBox = new Rect(this.heroX - this.heroHalfWidth, this.heroY + this.diagDropY,
                  this.heroHalfWidth << 1, -this.diagDropY);

               int[] bomb = (int[]) this.anchors.get("bomb");
               int bombX = bomb[1];
               int bombY = bomb[2];

               if (heroBox.contains(bombX, bombY))
               {
                  Animation.draw(g, "10", "interface.anm3", false, toCameraX(bombX),
                     toCameraY(bombY) - this.markerOffset, GameCanvas.instance.elapsed,
                     GameCanvas.instance.elapsed, true, false);
               }
            }
         }

         // length / 16 rounds down, so a partial record at the end is skipped. Objects with screen
         // x outside -80..746 are not drawn.
         for (int i = 0; i != this.blockers.length / 16; ++i)
         {
            int base = i * 16;
            int type = this.blockers[base];

            if (type != 0)
            {
               int variant = this.blockers[base + 1];
               int x = toCameraX(this.blockers[base + 3]);
               int y = toCameraY(this.blockers[base + 4]);

               if (x >= -80 && x <= 746)
               {
                  // Type 1 draws 28. Types 2 and 3 draw 26 for variant 3, else 27. Type 6 draws 59
                  // for variant 3, else 63. Types 4 and 5 draw 48. Any other type gives no, which
                  // skips the draw.
                  String anim = type == 1 ? "28"
                     : type != 2 && type != 3
                        ? type == 6 ? variant == 3 ? "59" : "63" : type != 4 && type != 5 ? "no" : "48"
                        : variant == 3 ? "26" : "27";

                  if (!anim.equals("no"))
                  {
                     Animation.draw(g, anim, "objects.anm3", false, x, y, GameCanvas.instance.elapsed,
                        this.blockers[base + 2], true, false);
                  }
               }
            }
         }

         // Items use 7-int records and a narrower screen x range, -80..560.
         for (int i = 0; i != this.particleData.length / 7; ++i)
         {
            int base = i * 7;
            int type = this.particleData[base];

            if (type != 0)
            {
               int variant = this.particleData[base + 1];
               int x = toCameraX(this.particleData[base + 3]);
               int y = toCameraY(this.particleData[base + 4]);

               if (x >= -80 && x <= 560)
               {
                  String anim;

                  if (type == 1)
                  {
                     if (variant == 1)
                     {
                        Rect heroBox = new Rect(this.heroX - this.heroHalfWidth, this.heroY + this.diagDropY,
                           this.heroHalfWidth << 1, -this.diagDropY);
                        Rect itemBox = new Rect(this.particleData[base + 3] - this.probeHalfWidth,
                           this.particleData[base + 4] - this.probeHalfHeight, this.probeHalfWidth << 1, this.probeHalfHeight);

                        // A variant-1 item shows 12 when its box overlaps the hero box or, in mode
                        // 15, the 96x96 zone square. Otherwise it shows 13.
                        anim = itemBox.intersects(heroBox) ? "12"
                           : this.mode == 15
                              && new Rect(this.targetX - 48, this.targetY - 48, 96, 96).intersects(itemBox) ? "12"
                                 : "13";
                     }
                     else if (variant == 2)
                     {
                        anim = "14";
                     }
                     else if (variant == 3)
                     {
                        anim = "13";
                     }
                     else
                     {
                        anim = "no";
                     }
                  }
                  else
                  {
                     anim = "no";
                  }

                  if (!anim.equals("no"))
                  {
                     Animation.draw(g, anim, "objects.anm3", false, x, y, GameCanvas.instance.elapsed,
                        this.particleData[base + 2], true, false);

                     // Variant-1 items also get the interface marker 45 pixels above them.
                     if (type == 1 && variant == 1)
                     {
                        Animation.draw(g, "10", "interface.anm3", false, x, y - this.markerOffset,
                           GameCanvas.instance.elapsed, this.particleData[base + 2], true, false);
                     }
                  }
               }
            }
         }

         // This first animation pass, flagged true, is drawn before the enemies. The pass flagged
         // false is drawn after the hero.
         this.drawAnimations(g, true);

         objectsTime = System.currentTimeMillis() - objectsStart;

         long enemyStart = System.currentTimeMillis();
         this.drawEntities(g);
         enemyTime = System.currentTimeMillis() - enemyStart;

         // An effect's time counts from its start slot. Types 1 and 2 use the objects file, and
         // types 3 and 4 switch to the interface file.
         for (int i = 0; i != this.effectData.length / 5; ++i)
         {
            int base = i * 5;
            int time = GameCanvas.instance.elapsed - this.effectData[base + 2];
            int type = this.effectData[base];

            if (type != 0)
            {
               int variant = this.effectData[base + 1];
               int x = toCameraX(this.effectData[base + 3]);
               int y = toCameraY(this.effectData[base + 4]);

               if (x >= -80 && x <= 746)
               {
                  String anim = "no";
                  boolean loop = true;
                  String file = "objects.anm3";

                  // Variant 1 loops. Variant 2 plays once and marks the effect as one-shot.
                  if (type == 1)
                  {
                     if (variant == 1)
                     {
                        anim = "16";
                     }

                     if (variant == 2)
                     {
                        loop = false;
                        anim = "17";
                     }
                  }

                  if (type == 2)
                  {
                     if (variant == 1)
                     {
                        anim = "32";
                     }

                     if (variant == 2)
                     {
                        loop = false;
                        anim = "33";
                     }
                  }

                  if (type == 3)
                  {
                     if (variant == 1)
                     {
                        anim = "24";
                     }

                     file = "interface.anm3";

                     if (variant == 2)
                     {
                        loop = false;
                        anim = "24";
                     }
                  }

                  if (type == 4)
                  {
                     if (variant == 1)
                     {
                        anim = "10";
                     }

                     file = "interface.anm3";
                  }

                  if (!anim.equals("no"))
                  {
                     Animation.draw(g, anim, file, false, x, y, GameCanvas.instance.elapsed,
                        this.effectData[base + 2], loop, false);

                     // one-shot effects are removed once played through
                     Animation a = Animation.load(file, anim);
                     // A variant-2 effect frees its slot once its elapsed time passes the
                     // animation's duration. The check runs only for effects inside the drawn x
                     // range.
                     if (time > a.getDuration() && variant == 2)
                     {
                        this.effectData[base] = 0;
                     }
                  }
               }
            }
         }

         long heroStart = System.currentTimeMillis();
         this.drawHero(g);
         heroTime = System.currentTimeMillis() - heroStart;

         // Bullets, blasts and the second animation pass are drawn over the hero.
         this.drawBullets(g, this.bulletsA);
         this.drawBullets(g, this.bulletsB);
         this.drawAnimations(g);
         this.drawAnimations(g, false);

         // now only the top layer
         TileMap.layerVisible[TileMap.layerVisible.length - 1] = true;

         for (int i = 0; i != TileMap.layerVisible.length - 1; ++i)
         {
            TileMap.layerVisible[i] = false;
         }

         TileMap.draw(g, 0, 0, GameCanvas.instance.elapsed);

         for (int i = 0; i != TileMap.layerVisible.length - 1; ++i)
         {
            TileMap.layerVisible[i] = true;
         }

         // The strip is drawn a second time after the top layer, with the false flag.
         if (this.cameraMode == 3)
         {
            this.drawScrollingStrip(g, false, toCameraY(TileMap.getGroundY()));
         }

         // The mode-15 zone loops animation 56, or plays 57 once from moveStartTime when moveDirection
         // is 6.
         if (this.mode == 15)
         {
            int x = toCameraX(this.targetX);
            int y = toCameraY(this.targetY);

            if (this.moveDirection != 6)
            {
               Animation.draw(g, "56", "objects.anm3", false, x, y, GameCanvas.instance.elapsed, 0L, true,
                  false);
            }
            else
            {
               Animation.draw(g, "57", "objects.anm3", false, x, y,
                  GameCanvas.instance.elapsed - this.moveStartTime, 0L, false, false);
            }
         }

         long interfaceStart = System.currentTimeMillis();
         this.drawStatusPanel(g);
         interfaceTime = System.currentTimeMillis() - interfaceStart;
      }

      if (this.mode == 29 || this.mode == 30)
      {
         // Hint text and style both come from the id at eventIndex, drawn over the gameplay frame.
         String text = ResourceLoader.getHintText(this.eventTimes[this.eventIndex]);
         byte style = ResourceLoader.getHintStyle(this.eventTimes[this.eventIndex]);
         MenuScreen.instance.drawLevelInfo(g, text, style);
      }

      if (this.mode == 31)
      {
         g.setClip(0, 0, 480, 640);
         g.setColor(929355);
         g.fillRect(0, 0, 480, 640);

         String text = ResourceLoader.getHintText(this.eventTimes[this.eventIndex]);
         byte style = ResourceLoader.getHintStyle(this.eventTimes[this.eventIndex]);
         MenuScreen.instance.drawLevelInfo(g, text, style);
      }

      // Mode 14 takes its hint from eventId2 rather than eventTimes.
      if (this.mode == 14)
      {
         String text = ResourceLoader.getHintText(this.eventId2);
         byte style = ResourceLoader.getHintStyle(this.eventId2);
         MenuScreen.instance.drawLevelInfo(g, text, style);
      }

      // End sequence: title text 45 after 2 s, closing bars after 3 s, the loading text after 3.2
      // s, and advanceLevel after 4.5 s. State 9 is set only if advanceLevel has not moved the mode
      // to 27.
      if (this.mode == 12 || this.mode == 19 || this.mode == 21 || this.mode == 24 || this.mode == 25)
      {
         int time = GameCanvas.instance.elapsed - this.eventTime2;

         if (time > 2000)
         {
            MenuScreen.instance.drawFadeText(g, time - 2000, ResourceLoader.getString(45));
         }

         if (time > 3000)
         {
            // The same eased height is used for a top bar and a bottom bar, so a height of 320
            // would cover the whole 640-pixel screen.
            int bar = MathUtil.ease(time - 3000, 0L, 0, 320, 200);

            g.setClip(0, 0, 480, 640);
            g.setColor(929355);
            SpriteDraw.resetClip();
            g.fillRect(0, 0, 480, bar);
            g.fillRect(0, 640 - bar, 480, bar);
         }

         if (time > 3200)
         {
            String loading = new StringBuffer().append(ResourceLoader.getString(19)).append("...").toString();
            SpriteDraw.drawText(g, (480 - GameCanvas.font1.stringWidth(loading)) / 2, 320, loading,
               GameCanvas.font1);

            if (time > 4500)
            {
               this.advanceLevel();

               if (this.mode != 27)
               {
                  this.setState(9);
               }
            }
         }
      }

      // A shorter close: the bars start at 500 ms, and from 1.5 s on it shows the loading text,
      // finishes the level and sets state 9.
      if (this.mode == 23)
      {
         int time = GameCanvas.instance.elapsed - this.eventTime2;

         if (time > 500)
         {
            int bar = MathUtil.ease(time - 500, 500, 0, 320, 200);

            g.setClip(0, 0, 480, 640);
            g.setColor(929355);
            g.fillRect(0, 0, 480, bar);
            g.fillRect(0, 640 - bar, 480, bar);
         }

         if (time > 1500)
         {
            String loading = new StringBuffer().append(ResourceLoader.getString(19)).append("...").toString();
            SpriteDraw.drawText(g, (480 - GameCanvas.font1.stringWidth(loading)) / 2, 320, loading,
               GameCanvas.font1);

            this.advanceLevel();
            this.setState(9);
         }
      }

      // Modes 8 and 28 show title text 45 between 1 and 2.5 s, then the results from 3 s on.
      if (this.mode == 8 || this.mode == 28)
      {
         int time = GameCanvas.instance.elapsed - this.eventTime2;

         if (time < 2500 && time > 1000)
         {
            MenuScreen.instance.drawFadeText(g, time - 1000, ResourceLoader.getString(45));
         }

         if (time > 3000)
         {
            MenuScreen.instance.paintStats(g);
         }
      }

      if (this.mode == 27)
      {
         MenuScreen.instance.drawFadeText(g, 2000, ResourceLoader.getString(46));
      }

      // Closes with bars from the mode's start and moves to state 9 once 1.5 s have passed.
      if (this.mode == 16)
      {
         int time = GameCanvas.instance.elapsed - this.eventTime2;
         int bar = MathUtil.ease(time, 1000, 0, 320, 200);

         g.setClip(0, 0, 480, 640);
         g.setColor(929355);
         g.fillRect(0, 0, 480, bar);
         g.fillRect(0, 640 - bar, 480, bar);

         if (time > 1500)
         {
            String loading = new StringBuffer().append(ResourceLoader.getString(19)).append("...").toString();
            SpriteDraw.drawText(g, (480 - GameCanvas.font1.stringWidth(loading)) / 2, 320, loading,
               GameCanvas.font1);

            this.setState(9);
         }
      }

      int time;

      // time is assigned inside the condition, so it is computed only for modes 4, 13, 22 and 26.
      // The prompt appears once more than 1000 ms have passed.
      if ((this.mode == 4 || this.mode == 13 || this.mode == 22 || this.mode == 26)
         && (time = GameCanvas.instance.elapsed - this.eventTime2) > 1000)
      {
         int bar = MathUtil.ease(time, 1000, 0, 320, 200);

         g.setClip(0, 0, 480, 640);
         g.setColor(929355);
         g.fillRect(0, 0, 480, bar);
         g.fillRect(0, 640 - bar, 480, bar);

         if (time > 1150)
         {
            String[] lines = GameCanvas.font2.wrap(ResourceLoader.getString(39), 360);
            int height = lines.length * GameCanvas.font2.getHeight() + GameCanvas.font1.getHeight() * 5;

            // Level types 0, 1 and 6 reserve five text lines so the hero animation fits. Other
            // types reserve three.
            if (this.cameraMode != 0 && this.cameraMode != 1 && this.cameraMode != 6)
            {
               height = lines.length * GameCanvas.font2.getHeight() + GameCanvas.font1.getHeight() * 3;
            }

            int y = (640 - height) / 2;

            for (int i = 0; i != lines.length; ++i)
            {
               // y is each line's centre, so half a line height is subtracted to get the top of
               // the text.
               MenuScreen.drawCenteredText(g, y - GameCanvas.font2.getHeight() / 2, lines[i], GameCanvas.font2);
               y += GameCanvas.font2.getHeight();
            }

            if (this.cameraMode == 0 || this.cameraMode == 1 || this.cameraMode == 6)
            {
               y += GameCanvas.font1.getHeight() * 5 / 2;
               Animation.draw(g, "22", "hero.anm3", false, 240, y, GameCanvas.instance.elapsed, 0L, true,
                  false);
            }

            // The first option sits two text lines below the content, and the second one text line
            // plus 20 pixels lower. Each row registers a full-width touch zone of one menu line.
            int yesY = y + (GameCanvas.font1.getHeight() << 1);

            if (this.shotCounter == 0)
            {
               MenuScreen.instance.drawFrame(g, yesY, 240);
            }

            MenuScreen.drawCenteredText(g, yesY - GameCanvas.font2.getHeight() / 2, ResourceLoader.getString(12),
               GameCanvas.font2);
            MenuScreen.instance.firstOptionId = TouchRegionTracker.addRegion(0, yesY - GameCanvas.font2.getHeight() / 2, 480,
               GameCanvas.font2.getHeight());

            int noY = yesY + (GameCanvas.font1.getHeight() + 20);

            if (this.shotCounter == 1)
            {
               MenuScreen.instance.drawFrame(g, noY, 240);
            }

            MenuScreen.drawCenteredText(g, noY - GameCanvas.font2.getHeight() / 2, ResourceLoader.getString(13),
               GameCanvas.font2);
            MenuScreen.instance.secondOptionId = TouchRegionTracker.addRegion(0, noY - GameCanvas.font2.getHeight() / 2, 480,
               GameCanvas.font2.getHeight());

            MenuScreen.instance.drawCornerIcon(g);
         }
      }

      // The timings are stored as Long objects. Sections that did not run in this mode are stored
      // as 0.
      long paintTime = System.currentTimeMillis() - paintStart;

      this.timings.clear();
      this.timings.put("paintAll", new Long(paintTime));
      this.timings.put("map", new Long(mapTime));
      this.timings.put("hero", new Long(heroTime));
      this.timings.put("interface", new Long(interfaceTime));
      this.timings.put("enemy", new Long(enemyTime));
      this.timings.put("objects", new Long(objectsTime));
   }

    /*
     * Holds per-level play state and draws the in-game HUD on a 480x640 MIDP Graphics: pulsing
     * selection brackets, arrows, a scrolling background strip, black top and bottom bands, the weapon
     * icon, two energy bars, timed scrolling messages and an upgrade-point panel. All timing is taken
     * from GameCanvas.instance.elapsed, compared against stored tick fields. Drawing uses
     * MenuScreen.instance for its UI sheet and helpers, and stores the TouchRegionTracker ids it
     * registers back into MenuScreen fields. The counting helpers scan the anchors table, whose keys
     * parse to integer lists with the object type first, and effectData, a flat array of five-int
     * records.
     */
    private void drawSelectionBox(Graphics g, int aa, int ab, int ac, int ad){
        int t, i1 = 1000, i0 = 9;
        // Maps each 1000-unit cycle onto 0..17; the fold below turns that into a rise to 9 and a
        // fall back, e.g. elapsed 1250 gives 4 and then a margin of 4/2+4 = 6.
        t = (GameCanvas.instance.elapsed % i1) * (i0 * 2) / i1;
        if(t > i0) t = (i0 * 2) - t;
        t = t - i0 + i0;
        // Margin ranges from 4 to 8 pixels; the box grows by it on every side, so width and height
        // grow by twice it.
        t = t / 2 + 4;
        aa -= t;
        ab -= t;
        ac += t * 2;
        ad += t * 2;
        g.setClip(0, 0, 480, 640);
        g.setColor(0, 240, 0);
        Rect limits = new Rect(aa, ab, ac, ad);
        // Eight lines draw only the corner brackets, two 16-pixel arms per corner, leaving the
        // middle of each edge open.
        g.drawLine(limits.x, limits.y, limits.x + 16, limits.y);
        g.drawLine(limits.x + limits.width - 16, limits.y, limits.x + limits.width, limits.y);
        g.drawLine(limits.x + limits.width, limits.y, limits.x + limits.width, limits.y + 16);
        g.drawLine(limits.x + limits.width, limits.y + limits.height - 16, limits.x + limits.width, limits.y + limits.height);
        g.drawLine(limits.x + limits.width, limits.y + limits.height , limits.x + limits.width - 16, limits.y + limits.height);
        g.drawLine(limits.x, limits.y + limits.height , limits.x + 16, limits.y + limits.height);
        g.drawLine(limits.x, limits.y + limits.height - 16, limits.x, limits.y + limits.height);
        g.drawLine(limits.x, limits.y, limits.x, limits.y + 16);
    }

    private static void drawArrow(Graphics g, int x, int y, int x2, int y2) {
	// Angle of the reversed segment vector plus 90 degrees gives a direction perpendicular to the
	// segment.
	int rot =  MathUtil.angle(-(x2 - x), -(y2 - y));
	rot += 90;
	// Each offset is the MathUtil cosine or sine shifted left 2 and divided by 1024, i.e. divided
	// by 256; y is subtracted because screen y grows downward.
	int headX1 = x + (((MathUtil.cos ((rot + 180))) << 2) / (4 << 8));
	int headY1 = y -  (((MathUtil.sin  ((rot + 180))) << 2) / (4 << 8));
	int headX2 = x2 + (((MathUtil.cos ((rot + 180))) << 2) / (4 << 8));
	int headY2 = y2 -  (((MathUtil.sin  ((rot + 180))) << 2) / (4 << 8));
	int headX3 = x2 + (((MathUtil.cos ((rot))) << 2) / (4 << 8));
	int headY3 = y2 -  (((MathUtil.sin  ((rot))) << 2) / (4 << 8));
	int headX4 = x + (((MathUtil.cos ((rot))) << 2) / (4 << 8));
	int headY4 = y -  (((MathUtil.sin  ((rot))) << 2) / (4 << 8));

        //arrow-body
        g.setColor(0, 255, 0);
        // Points 1 and 4 flank the start and points 2 and 3 flank the end, so these two triangles
        // fill a band around the segment.
        g.fillTriangle(headX1, headY1, headX2, headY2, headX3, headY3);
        g.fillTriangle(headX1, headY1, headX3, headY3, headX4, headY4);
        g.setColor(255, 255, 255);
        g.drawLine(x, y, x2, y2);
        // The white line across points 1 and 4 caps the start of the band.
        g.drawLine(headX1, headY1, headX4, headY4);
    }

    private void advanceLevel() {
        // Sound stops before the index moves; maxLevel only ever rises, and baseStat is added to
        // bonusCount before save so the saved state holds the new progress.
        SoundPlayer.stop2();
        levelIndex++;
        if(maxLevel < levelIndex)
            maxLevel = levelIndex;
        bonusCount += baseStat;
        save();
        // Reaching one past the last level switches to state 27, then the clamp pulls the index
        // back so levelData[levelIndex] stays valid; with 3 levels, index 2 becomes 3, triggers state
        // 27 and is clamped back to 2.
        if(levelIndex == levelData.length)
            setState(27);
        levelIndex = MathUtil2.clamp(levelIndex, 0, levelData.length - 1);
    }

    /**
     * Draws nothing unless background is true.
     */
    private void drawScrollingStrip(Graphics g, boolean background, int posAY) {
        int i,j;
        if (background) {
            int[] a = {3, 3, 3, 3, 4, 5, 5, 5, 5, 4, 5, 3, 3, 3, 3, 3};
            int[] a2 = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
            int pos = 0;
            int pos1 = 0;
            // The wrap period sums only the first a.length - trailingSkip frame widths (12 of 16),
            // while all 16 are drawn, so the extra frames cover the gap left once the strip has
            // scrolled; the sum must be non-zero or the modulo throws.
            for(i=0;i!=a.length-trailingSkip;i++) pos += backgroundSprite.frames[a[i]].width;
            for(i=0;i!=a2.length-trailingSkip;i++) pos1 += backgroundSprite.frames[a2[i]].width;
            // The strip scrolls one pixel per 5 elapsed units and wraps every period.
            pos = (GameCanvas.instance.elapsed / 5) % pos;
            pos1 = (GameCanvas.instance.elapsed / 5) % pos1;
            int ra = -pos;
            for(i = 0;i != a2.length; i++){
                // Each frame is drawn with its bottom on posAY and shifted by viewOffset[1]; the
                // fill loop below does not use that shift.
                SpriteDraw.drawTextGlyph(g, backgroundSprite, a[i], false, ra + viewOffset[1], posAY - backgroundSprite.frames[a[i]].height);
                ra += backgroundSprite.frames[a[i]].width;
            }
            ra = -pos1;
            for(i = 0;i != a2.length; i++){
                int d = (posAY - backgroundSprite.frames[3].height);
                // Stacks frame 1 tiles upward from posAY minus frame 3's height, using d /
                // tileHeight + 1 tiles so the column reaches the top of the screen.
                if(d > 0)
                    for(j = 0;j != d / backgroundSprite.frames[1].height + 1;j++)
                        SpriteDraw.drawTextGlyph(g, backgroundSprite, 1, false, ra, d - (backgroundSprite.frames[1].height * (j + 1)));
                ra += backgroundSprite.frames[a2[i]].width;
            }
        }
    }

    private void drawBottomBar(Graphics g) {
	g.setClip(0, 0, 480, 640);
        g.setColor(0x000000);
        g.fillRect(0, 0, 480, bandHeight);
        g.fillRect(0, 640 - bandHeight, 480, bandHeight);

        // Outside mode 6, frame 2 sits at the bottom left with a touch region twice its size in
        // that corner, its id kept in spareId; mode 6 instead shows frame 3 at the bottom right
        // with no region.
        if(mode != 6) {
            SpriteDraw.drawTextGlyph(g, MenuScreen.instance.uiSheet, 2, false, MenuScreen.instance.uiSheet.frames[2].width / 2, 640  -(MenuScreen.instance.uiSheet.frames[2].height << 2) / 3);
            MenuScreen.instance.spareId = TouchRegionTracker.addRegion(0, 640 - (MenuScreen.instance.uiSheet.frames[2].height << 1), MenuScreen.instance.uiSheet.frames[2].width << 1, MenuScreen.instance.uiSheet.frames[2].height << 1);
        }
        if(mode == 6)
            SpriteDraw.drawTextGlyph(g, MenuScreen.instance.uiSheet, 3, false, 480 - (MenuScreen.instance.uiSheet.frames[3].width << 2) / 3, 640 - (MenuScreen.instance.uiSheet.frames[3].height << 2) / 3);
    }

    private void drawStatusPanel(Graphics g) {
        if(hitIndex != -1)
            MenuScreen.instance.drawCounter(g, spawnScore);
        // Frame 83 is the pressed look, shown while lastTouchPressedKey is 53, and 84 is the idle look.
        if(lastTouchPressedKey != 2147483642 && lastTouchPressedKey == 53)
            SpriteDraw.drawTextGlyph(g, MenuScreen.instance.uiSheet, 83, false, buttonX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        else
            SpriteDraw.drawTextGlyph(g, MenuScreen.instance.uiSheet, 84, false, buttonX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        MenuScreen.instance.drawBottomIcon(g);

	//touch icons
	if(cameraMode == 0 || cameraMode == 1 || cameraMode == 6 || cameraMode == 3 || cameraMode == 9) {

            int mul = 1;
            // mul stays 1 when the threshold index falls outside weights, so neither touch icon
            // appears.
            int u2 = MenuScreen.instance.findThresholdIndex(levelIndex);
            if(u2 >= 0 && u2 < weights.length)
                mul = weights[u2];
            if(mul > 3){
                SpriteDraw.drawTextGlyph(g, MenuScreen.instance.uiSheet, 88, false, iconOneX - iconSize / 2, iconOneY - iconSize / 2);
                MenuScreen.instance.spareCount = TouchRegionTracker.addRegion(iconOneX - iconSize / 2, iconOneY - iconSize / 2, iconSize, iconSize);
            }
            if(mul > 4){
                SpriteDraw.drawTextGlyph(g, MenuScreen.instance.uiSheet, 90, false, iconTwoX - iconSize / 2, iconTwoY - iconSize / 2);
                MenuScreen.instance.spareLimit = TouchRegionTracker.addRegion(iconTwoX - iconSize / 2, iconTwoY - iconSize / 2, iconSize, iconSize);
            }
	}
	//weapon
	Animation.draw(g, "11", "interface.anm3", false, 0, 0, 0, 0, false, false);
	Animation anim = Animation.load("interface.anm3", "11");
        if(l2X == -1)
            l2X = Animation.pointX(anim, "L2");
        if(l2Y == -1)
            l2Y = Animation.pointY(anim, "L2");
        int ml = l2X, mt = l2Y;

  	// Attack types 0 to 4 use clips 12 to 16, type 5 reuses 16, and any other value draws no
  	// weapon clip.
  	if (attackType == 0) {
            Animation.draw(g, "12", "interface.anm3", false, ml + 0, mt + 0, 0, 0, false, false);
	}
	else if (attackType == 1) {
            Animation.draw(g, "13", "interface.anm3", false, ml, mt + 0, 0, 0, false, false);
	}
	else if (attackType == 2) {
            Animation.draw(g, "14", "interface.anm3", false, ml, mt + 0, 0, 0, false, false);
	}
	else if (attackType == 3) {
            Animation.draw(g, "15", "interface.anm3", false, ml, mt + 0, 0, 0, false, false);
	}
	else if (attackType == 4) {
            Animation.draw(g, "16", "interface.anm3", false, ml, mt + 0, 0, 0, false, false);
	}
	if (attackType == 5) {
            Animation.draw(g, "16", "interface.anm3", false, ml, mt + 0, 0, 0, false, false);
	}

	//energy
        if(l1X == -1)
            l1X = Animation.pointX(anim, "L1");
        if(l1Y == -1)
            l1Y = Animation.pointY(anim, "L1");
        // The clip width reveals that share of clip "18"; energy 20 gives 11 pixels.
        int l = l1X, t = l1Y, w2 = energy * messageBoxY / 100;
        SpriteDraw.restoreClip(new Rect(l, 0, w2, 640));
	Animation.draw(g, "18", "interface.anm3", false, l, t + 0, 0, 0, false, false);
        SpriteDraw.resetClip();

	//energy2
        if(l4X == -1)
            l4X = Animation.pointX(anim, "L4");
        if(l4Y == -1)
            l4Y = Animation.pointY(anim, "L4");
        l = l4X;
        t = l4Y;
        w2 = (energy2 * bar2Width) / 10000;
        // The clip starts bar2Width left of locator L4 and extends w2 to the right, so energy2
        // 5000 shows the left 50 of 100 pixels.
        SpriteDraw.restoreClip(new Rect(l - bar2Width, 0, w2, 640));
        Animation.draw(g, "25", "interface.anm3", false, l, t + 0, 0, 0, false, false);
        SpriteDraw.resetClip();
	if(energy2 < 1000)
            Animation.draw(g, "26", "interface.anm3", false, l, t + 0, GameCanvas.instance.elapsed, 0, true, false);

	if(GameCanvas.instance.elapsed - hintTime < 2500)
            MenuScreen.instance.drawScrollText(g, GameCanvas.instance.elapsed - hintTime, 2500, hintText);
	if(GameCanvas.instance.elapsed - lastCheckpointTick < 2500){
            String text = ResourceLoader.getString(324);
            MenuScreen.instance.drawScrollText(g, GameCanvas.instance.elapsed - lastCheckpointTick, 2500, text);
	}
	if(GameCanvas.instance.elapsed - lastCoinTick < 2500){
            String text = ResourceLoader.getString(325);
            MenuScreen.instance.drawScrollText(g, GameCanvas.instance.elapsed - lastCoinTick, 2500, text);
            Animation anim1;
            // Frame 68 of sheet "24" sets the icon size for the coin panel.
            int ht = (anim1=Animation.load("interface.anm3", "24")).getSheet().frames[68].height;
            int width = anim1.getSheet().frames[68].width;
            int max = countUpgradePoints();
            int l1 = countTypeThreeEntries();
            int set = 1 * (width / 10);
            // Icons are spaced by a tenth of their width, with one extra width of margin; width 40
            // and max 3 give set 4 and wh 120+40+8 = 168, so the panel starts at x 156.
            int wh = max * width + width + (set * (max - 1));
            MenuScreen.instance.drawPanel(g, ht, (640 - ht) / 2, wh, (480 - wh) / 2, true);
            for (int i = 0; i != max; i++) {
                // Icon centres step by width plus set; with the numbers above they land at 176,
                // 220 and 264.
                int ra = (480 - wh) / 2 + (i * width + width / 2) + (i > 0 ? (set * i): 0);
                // The first max - l1 slots show frame 68 and the remaining l1 slots frame 81; the
                // last frame-68 slot blinks every 40 units during the first 833 units after
                // lastCoinTick.
                if (i < max - l1){
                    if(i == max - l1 - 1){
                        if((GameCanvas.instance.elapsed % 80) > 40 || (GameCanvas.instance.elapsed - lastCoinTick) > 833){
                            SpriteDraw.drawTextGlyph(g, anim1.getSheet(), 68, false, ra, 320 - ht / 2);
                        }
                    } else {
                        SpriteDraw.drawTextGlyph(g, anim1.getSheet(), 68, false, ra, 320 - ht / 2);
                    }
		}
                else
                    SpriteDraw.drawTextGlyph(g, anim1.getSheet(), 81, false, ra, 320 - ht / 2);
            }
	}
	// Level info is shown for 1000 units after unlockTime, for lastUnlock.
	if(GameCanvas.instance.elapsed  - unlockTime < 1000)
            MenuScreen.instance.drawFrameCentered(g, (int)(GameCanvas.instance.elapsed - unlockTime), lastUnlock);
    }

    /**
     * Counts anchor keys whose first parsed integer is 42; a key that parses to no integers throws
     * on arr[0], which is caught and logged, so it is skipped, and anchors must be non-null.
     */
    public final int countUpgradePoints() {
        Enumeration e = anchors.keys();
        int[] arr;
        int i = 0;
        while (e.hasMoreElements()) {
            String k = (String) e.nextElement();
            arr = MathUtil2.parseInts(k);
            anchors.get(k);
            try {
                switch (arr[0]) {
                    case 42:
			++i;

                        break;
                    default:
			break;
		}
            } catch (Exception ex) {
                System.out.println("GetTotalUpgradePointsOnLevel: " + k);
            }
	}
        return i;
    }

    /**
     * Returns true at the first key whose first integer equals objectType, and false for an empty
     * table or no match; keys that fail to parse are logged and passed over.
     */
    private boolean hasObjectType(int objectType) {
        Enumeration e = anchors.keys();
        int[] arr;
        while (e.hasMoreElements()) {
            String k = (String) e.nextElement();
            arr = MathUtil2.parseInts(k);
            anchors.get(k);
            try {
                if (arr[0] != objectType) {
                    continue;
                } else {
                    return true;
                }
            } catch (Exception ex) {
                System.out.println("IfGeometryObjectOnLevel: " + k);
            }

        }
        return false;
    }

    private boolean hasObjectWithTag(int tagType) {
        Enumeration e = anchors.keys();
        int[] arr;
        while (e.hasMoreElements()) {
            String k = (String) e.nextElement();
            arr = MathUtil2.parseInts(k);
            anchors.get(k);
            try {
                // Type 50 keys need at least nine values before the ninth is compared with
                // tagType, so short keys are skipped without an exception.
                if (arr[0] != 50 || arr.length <= 8 || tagType != arr[8])
                    continue;
                else {
                    return true;
                }
            }
            catch (Exception ex) {
                System.out.println("IfGeometryObjectOnLevel: " + k);
            }

        }
        return false;
    }

    public final int countTypeThreeEntries() {
        int a = 0;
        // effectData holds five-int records with the type first; integer division drops any
        // trailing partial record, so a length of 12 checks two records.
        for(int i=0;i!=effectData.length / 5;i++){
            if(effectData[i * 5] == 3)
                a++;
        }
        return a;
    }

    private int countTypeOneOrTwo() {
        int a = 0;
        // Same record scan as countTypeThreeEntries, counting types 1 and 2 together.
        for(int i=0;i!=effectData.length / 5;i++){
            if(effectData[i * 5] == 2 || effectData[i * 5] == 1)
                a++;
        }
        return a;
    }

    /*
     * Holds the running game state in one shared object and turns key presses and releases into
     * changes of screen mode, hero state and level data. sendAction first handles keys that apply
     * across several modes, then runs one block per mode. Mode 0 drives the hero through
     * changeHeroState, modes 15 and 18 steer with setPhase and setSavedState, the retry modes restore
     * a checkpoint or reload the level, and the dialogue modes step through soundFrames. handleKeyRelease
     * leaves the held-key states entered on press, so each press handler that enters such a state
     * depends on the matching release. frameNameFor maps a hero state, with attackType and facing, to
     * a frame name.
     */
    /**
     * 按键按下处理
     */
    public final void sendAction(int keyCode) {
        if ((mode == 8 || mode == 28) && (keyCode == -7 || keyCode == -7 || keyCode == 53)) {
            setState(23);
            return;
        }
        if (mode == 27 && (keyCode == -6 || keyCode == -7 || keyCode == 53)) {
            GameCanvas.instance.openGame();
            return;
        }
        if ((mode == 0 || mode == 7 || mode == 11 || mode == 15 || mode == 20 || mode == 18 || mode == 19 || mode == 26) && keyCode == -6) {
            GameCanvas.instance.pause();
            setState(17);
            return;
        }
        // Skip in mode 5: elapsedTime is set 1000000 beyond the canvas clock and eventIndex past
        // the last event. There is no return, so the key also reaches the later blocks.
        if (mode == 5 && keyCode == -6) {
            loaded = true;
            elapsedTime = GameCanvas.instance.elapsed + 1000000;
            eventIndex = eventTimes.length;
        }
        // handleKey runs first, so a confirm key acts on the focus the menu holds after this key.
        if (mode == 17) {
            MenuScreen.instance.handleKey(keyCode);
            if ((keyCode == 53 || keyCode == -7) && MenuScreen.instance.focusIndex == 0) {
                GameCanvas.instance.resume();
                // States of 20 and camera modes 8, 2 and 7 keep their hero state on resume; every
                // other hero returns to 10.
                if (heroState != 20 && cameraMode != 8 && cameraMode != 2 && cameraMode != 7) {
                    changeHeroState(10);
                }
                setState(returnState);
                return;
            }
            // Focus 1 resumes, undoes upgrades with restoreUpgrades and opens the game, leaving
            // the level.
            if ((keyCode == 53 || keyCode == -7) && MenuScreen.instance.focusIndex == 1) {
                GameCanvas.instance.resume();
                restoreUpgrades();
                setState(returnState);
                GameCanvas.instance.openGame();
                return;
            }
        }
        if (mode == 0) {
            // Key 42 is the '*' character code; it switches weapon here and in mode 15.
            if (keyCode == 42) {
                this.updateWeapon();
            }
            // Key 35 ('#') starts the special attack only when the level weight is above 3. For
            // example, threshold index 5 gives weights[5] = 3 and nothing happens, while index 6
            // gives 4 and, if the hero is in state 10 with boostLane -1, sets pendingCount 3,
            // attackType 3 and mode 15.
            if (keyCode == 35) {
                int level = MenuScreen.instance.findThresholdIndex(levelIndex);
                int weight = 1;
                if (level >= 0 && level < weights.length) {
                    weight = weights[level];
                }
                if (weight > 3 && this.heroState == 10 && this.boostLane == -1 && this.mode == 0) {
                    this.pendingCount = 3;
                    this.attackType = 3;
                    this.setState(15);
                }
            }
            // Keys 52 and 54 set input 1 or 2, which any key release in mode 0 sets back to 0. In
            // the listed states the key only turns the hero and starts no other action.
            if (keyCode == 52) {
                this.setInput(1);
                if (this.heroState == 18 || this.heroState == 15 || this.heroState == 26 || this.heroState == 28 || this.heroState == 27 || this.heroState == 25 || this.heroState == 30 || this.heroState == 14) {
                    this.facing = 0;
                }
            } else if (keyCode == 54) {
                this.setInput(2);
                if (this.heroState == 18 || this.heroState == 15 || this.heroState == 26 || this.heroState == 28 || this.heroState == 27 || this.heroState == 25 || this.heroState == 30 || this.heroState == 14) {
                    this.facing = 1;
                }
            }
            // In state 59 a side key turns the hero and enters 60; the release sends it back to
            // 59.
            if (this.heroState == 59 && this.mode == 0) {
                if (keyCode == 52) {
                    this.facing = 0;
                    this.changeHeroState(60);
                    this.updateCameraTarget(true);
                }
                if (keyCode == 54) {
                    this.facing = 1;
                    this.changeHeroState(60);
                    this.updateCameraTarget(true);
                }
            }
            if (this.heroState == 10) {
                // The search tries particleData first, then blockers, then the "bomb" anchor. A
                // hit in one stage breaks out before the next stage, so the first match wins.
                if (keyCode == 53) {
                    // 依次查找英雄面前可交互的目标：particleData 中的对象、blockers 中的对象、炸弹
                    GameData game1 = this;
                    int i = 0;
                    // Rect takes x, y, width and height; the height is -diagDropY, so the area
                    // spans from 34 pixels above the feet down to them.
                    Rect area = new Rect(game1.heroX - game1.heroHalfWidth, game1.heroY + game1.diagDropY, game1.heroHalfWidth << 1, -game1.diagDropY);
                    int found = 0;
                    while (true) {
                        // Once every particleData record has been checked, the blockers are
                        // searched inside this branch, and the break below then leaves the outer
                        // loop.
                        if (i == game1.particleData.length / 7) {
                            int b = 0;
                            while (true) {
                                if (b == game1.blockers.length / 16) {
                                    int[] pos;
                                    // Checked only in camera mode 1 and when the anchor exists;
                                    // the anchor's point must fall inside the hero area.
                                    if (game1.cameraMode == 1 && game1.anchors.containsKey("bomb") && area.contains((pos = (int[]) game1.anchors.get("bomb"))[1], pos[2])) {
                                        game1.changeHeroState(48);
                                        found = 1;
                                    }
                                    break;
                                } else {
                                    int base = b * 16;
                                    int kind;
                                    int sub;
                                    // Only blockers of kind 1 or 6 with sub-kind 3, 4 or 5 can be
                                    // used. For a blocker at (200,300) the kind 1 box is x 191, y
                                    // 250, 18 by 50; the kind 6 box starts at x 231.
                                    if ((kind = game1.blockers[base]) != 0 && ((kind == 1 || kind == 6) && ((sub = game1.blockers[base + 1]) == 4 || sub == 5 || sub == 3))) {
                                        Rect box = null;
                                        if (kind == 1) {
                                            box = new Rect(game1.blockers[base + 3] - game1.heavyOffset, game1.blockers[base + 4] - game1.heavyRange, game1.heavyOffset << 1, game1.heavyRange);
                                        }
                                        if (kind == 6) {
                                            box = new Rect(game1.blockers[base + 3] + game1.feetRange - game1.heavyOffset, game1.blockers[base + 4] - game1.heavyRange, game1.heavyOffset << 1, game1.heavyRange);
                                        }
                                        if (box.intersects(area)) {
                                            game1.changeHeroState(40);
                                            found = 1;
                                            // This break only leaves the blocker loop; the break
                                            // after it ends the whole search.
                                            break;
                                        }
                                    }
                                    b++;
                                }
                            }
                            break;
                        }
                        int i5 = i * 7;
                        int base;
                        Rect box;
                        // An entry counts when it is used, its status is not 2 and its box
                        // overlaps the hero area.
                        if ((base = game1.particleData[i5]) != 0 && game1.particleData[i5 + 1] != 2 && (box = new Rect(game1.particleData[i5 + 3] - game1.probeHalfWidth, game1.particleData[i5 + 4] - game1.probeHalfHeight, game1.probeHalfWidth << 1, game1.probeHalfHeight)).intersects(area)) {
                            int sub;
                            // findBulletByTarget gives a blocker record offset or -1. A linked entry
                            // needs a blocker of sub-kind 3, 4 or 5, while an entry with no
                            // blocker is always usable.
                            if ((sub = game1.findBulletByTarget(game1.particleData[i5 + 5])) != -1) {
                                int subKind;
                                if ((subKind = game1.blockers[sub + 1]) == 5 || subKind == 4 || subKind == 3) {
                                    game1.targetSlot = i5;
                                    game1.changeHeroState(39);
                                    found = 1;
                                }
                            } else {
                                game1.targetSlot = i5;
                                game1.changeHeroState(39);
                                found = 1;
                            }
                            // The search stops at the first overlapping entry even when its
                            // blocker has another sub-kind; found then stays 0 and the hero enters
                            // 37.
                            break;
                        }
                        i++;
                        continue;
                    }
                    // With no target the hero enters 37, and what follows depends on attackType
                    // when the key is released.
                    if (found == 0) {
                        this.changeHeroState(37);
                    }
                }
                if (keyCode == 52) {
                    this.facing = 0;
                    this.tryWalkStep(this.facing);
                } else if (keyCode == 54) {
                    this.facing = 1;
                    this.tryWalkStep(this.facing);
                    System.out.println(new StringBuffer().append("UpdateHeroPressKey( int keyCode )").append(keyCode).toString());
                } else if (keyCode == 51) {
                    this.facing = 1;
                    int hit;
                    if ((hit = this.isBlocked(this.heroParams[2] + 1, this.heroParams[3], this.tileMap, false, true, true)) == 0) {
                        this.changeHeroState(13);
                    } else {
                        this.changeHeroState(25);
                    }
                } else if (keyCode == 49) {
                    this.facing = 0;
                    int hit;
                    if ((hit = this.isBlocked(this.heroParams[0] - 1, this.heroParams[1], this.tileMap, false, true, true)) == 0) {
                        this.changeHeroState(13);
                    } else {
                        this.changeHeroState(25);
                    }
                } else if (keyCode == 50) {
                    this.changeHeroState(25);
                } else if (keyCode == 56) {
                    int hit;
                    if ((hit = this.isBlocked(this.heroX, this.heroY + 1, this.tileMap, true, true, true)) == 2) {
                        this.spawnY = this.heroY + 1;
                        if (this.scanTileAbove(this.heroX, this.heroY + 1) == 0) {
                            this.facing = 1;
                            this.heroX = this.findFreeY(this.heroX, this.heroY + 1, 1) + this.hopRightOffset;
                            this.spawnX = this.heroX - this.hopRightOffset + 1;
                        } else {
                            this.facing = 0;
                            this.heroX = this.findFreeY(this.heroX, this.heroY + 1, 0) - this.hopLeftOffset;
                            this.spawnX = this.heroX + this.hopLeftOffset - 1;
                        }
                        this.changeHeroState(24);
                    } else {
                        this.changeHeroState(36);
                    }
                }
            }
            // In state 20, key 50 or a key toward the facing side gives 21, a straight key away
            // from it or key 56 gives 22, and a diagonal key away gives 23.
            if (this.heroState == 20) {
                if (keyCode == 50 || keyCode == 54 && this.facing == 1 || keyCode == 51 && this.facing == 1 || keyCode == 52 && this.facing == 0 || keyCode == 49 && this.facing == 0) {
                    this.changeHeroState(21);
                }
                if (keyCode == 52 && this.facing == 1 || keyCode == 54 && this.facing == 0) {
                    this.changeHeroState(22);
                }
                if (keyCode == 49 && this.facing == 1 || keyCode == 51 && this.facing == 0) {
                    this.changeHeroState(23);
                }
                if (keyCode == 56) {
                    this.changeHeroState(22);
                }
            }
            return;
        }
        if (mode == 15) {
            // Direction keys act only when none is held, so a second direction key is ignored
            // until the first is released.
            if (moveDirection == 1) {
                if (keyCode == 50) {
                    setPhase(4);
                }
                if (keyCode == 56) {
                    setPhase(5);
                }
                if (keyCode == 52) {
                    setPhase(2);
                }
                if (keyCode == 54) {
                    setPhase(3);
                }
                if (keyCode == 49) {
                    setPhase(7);
                }
                if (keyCode == 55) {
                    setPhase(8);
                }
                if (keyCode == 51) {
                    setPhase(9);
                }
                if (keyCode == 57) {
                    setPhase(10);
                }
            }
            if (keyCode == 42) {
                updateWeapon();
            }
            // '#' leaves mode 15 for mode 0 and clears the special attack that key 35 set up in
            // mode 0.
            if (keyCode == 35) {
                setState(0);
                attackType = 0;
                pendingCount = 0;
            }
            if ((keyCode == 53 || keyCode == -7) && moveDirection == 1) {
                setPhase(6);
            }
        }
        if (mode == 18) {
            if (moveMode == 1) {
                if (keyCode == 50) {
                    setSavedState(4);
                }
                if (keyCode == 56) {
                    setSavedState(5);
                }
                if (keyCode == 52) {
                    setSavedState(2);
                }
                if (keyCode == 54) {
                    setSavedState(3);
                }
                if (keyCode == 49) {
                    setSavedState(7);
                }
                if (keyCode == 51) {
                    setSavedState(9);
                }
                if (keyCode == 55) {
                    setSavedState(8);
                }
                if (keyCode == 57) {
                    setSavedState(10);
                }
            }
            // Key 53 enters 63 only from 61 or 62 and with no direction held; its release returns
            // the hero to 61.
            if (keyCode == 53 && moveMode == 1 && (heroState == 61 || heroState == 62)) {
                changeHeroState(63);
            }
        }
        // Up and down move the selection and are then clamped: key 50 at 0 gives -1, which clamps
        // to 0. stop2 runs for every key in these modes.
        if (mode == 4 || mode == 13 || mode == 22 || mode == 26) {
            if (keyCode == 50) {
                shotCounter--;
            }
            if (keyCode == 56) {
                shotCounter++;
            }
            shotCounter = MathUtil2.clamp(shotCounter, 0, 1);
            SoundPlayer.stop2();
            if (keyCode == 53 || keyCode == -7) {
                if (shotCounter == 0) {
                    hitIndex = -1;
                    this.boostLane = -1;
                    if (this.cameraMode != 2 && this.cameraMode != 7 && this.cameraMode != 8) {
                        // The arrays are copied element by element, so savedEntities and
                        // savedBullets must be at least as long as enemies and bullets.
                        if (this.checkpointSaved) {
                            // 从检查点恢复
                            GameData game1 = this;
                            for (int i = 0; i != game1.enemies.length; i++) {
                                game1.enemies[i] = game1.savedEntities[i];
                            }
                            for (int i = 0; i != game1.bullets.length; i++) {
                                game1.bullets[i] = game1.savedBullets[i];
                            }
                            game1.heroX = game1.checkpointX;
                            game1.heroY = game1.checkpointY;
                            // Every used particleData record goes back to status 1, so entries
                            // skipped by the key 53 search can be used again.
                            for (int i = 0; i != game1.particleData.length / 7; i++) {
                                int base = i * 7;
                                int kind;
                                if ((kind = game1.particleData[base]) != 0) {
                                    game1.particleData[base + 1] = 1;
                                }
                            }
                            game1.energy = 100;
                            game1.energy2 = 10000;
                        } else {
                            // With no checkpoint the run starts over: upgrades are undone,
                            // counters are cleared and the level is reset and loaded again.
                            restoreUpgrades();
                            this.kills = 0;
                            this.baseStat = 0;
                            this.destroyedCount = 0;
                            this.energy = 100;
                            this.resetPools();
                            this.spawnGeometry();
                        }
                        // Shared by both paths: the hero goes back to state 10 in mode 0 and the
                        // camera is placed on the hero at once.
                        this.paused = true;
                        this.loaded = false;
                        this.attackType = 0;
                        this.pendingCount = 0;
                        this.changeHeroState(10);
                        this.setState(0);
                        cameraX2 = this.heroX;
                        cameraY2 = this.heroY;
                        this.updateCameraTarget(true);
                        this.setTrackTargets(cameraX2, cameraY2, true);
                    }
                    // Camera modes 2, 7 and 8 skip the block above and use their own restart, and
                    // only 2 and 8 clear hasContinued.
                    if (this.cameraMode == 2) {
                        this.resetPools();
                        this.initBossRaceGame();
                        this.hasContinued = false;
                    }
                    if (this.cameraMode == 8) {
                        this.resetPools();
                        this.initRaceMiniGame();
                        this.hasContinued = false;
                    }
                    if (this.cameraMode == 7) {
                        this.resetPools();
                        this.initTrainMiniGame();
                    }
                }
                // Choice 1 undoes upgrades and leaves the level.
                if (shotCounter == 1) {
                    restoreUpgrades();
                    GameCanvas.instance.openGame();
                }
                return;
            }
        }
        if (mode == 6) {
            if (keyCode == 53 || keyCode == -7) {
                GameCanvas.instance.resume();
                setState(5);
            }
            MenuScreen.instance.handleKey(keyCode);
        }
        // Confirm resumes to lastState; other keys move the menu.
        if (mode == 14) {
            if (keyCode == 53 || keyCode == -7) {
                GameCanvas.instance.resume();
                setState(lastState);
                return;
            }
            MenuScreen.instance.handleKey(keyCode);
        }
        // Confirm moves to the next page. With three pages, confirm on page 2 makes soundIndex 3
        // and ends the dialogue. Mode 30 then goes to mode 8 with hero state 49, mode 31 reloads
        // soundFrames by soundName and restarts in mode 29, and other modes resume mode 0.
        if (mode == 29 || mode == 30 || mode == 31) {
            if (keyCode == 53 || keyCode == -7) {
                soundIndex++;
                if (soundIndex >= soundFrames.length) {
                    if (mode == 30) {
                        setState(8);
                        changeHeroState(49);
                    } else {
                        if (mode == 31) {
                            setState(29);
                            soundFrames = (int[]) cacheTable.get(soundName);
                            soundIndex = 0;
                            return;
                        }
                        GameCanvas.instance.resume();
                        setState(0);
                    }
                }
                return;
            }
            MenuScreen.instance.handleKey(keyCode);
        }
        if (mode == 11 || mode == 12 || mode == 20) {
            // In state 50 each direction key enters its own state, and releasing that key returns
            // the hero to 50.
            if (heroState == 50) {
                if (keyCode == 50) {
                    changeHeroState(53);
                }
                if (keyCode == 56) {
                    changeHeroState(54);
                }
                if (keyCode == 52) {
                    changeHeroState(51);
                }
                if (keyCode == 54) {
                    changeHeroState(52);
                }
            }
            int gap;
            // Switches only when more than 5000 ms have passed since energyStart: with energyStart
            // 10000, time 15001 switches and time 15000 does not.
            if (bossAttackMode == 2 && keyCode == 53 && (gap = GameCanvas.instance.elapsed - energyStart) > 5000) {
                energyStart = GameCanvas.instance.elapsed;
                bossAttackMode = 1;
            }
        }
    }

    /**
     * 按键松开处理
     */
    public final void handleKeyRelease(int keyCode) {
        if (mode == 0) {
            System.out.println(new StringBuffer().append("UpdateHeroReleaseKey:").append(keyCode).toString());
            // Release from state 11: a hold no longer than longDelay always gives 10. A longer
            // hold gives 35 when any of the centre, right or left points below the feet reports 2.
            // Otherwise it gives 34 unless the key still held is 50 or 56, which also gives 10.
            if (this.heroState == 11) {
                GameData game1 = this;
                long held = GameCanvas.instance.elapsed - game1.stateStartTime;
                int centerHit = game1.isBlocked(game1.heroX, game1.heroY + 1, game1.tileMap, true, true, true);
                int rightHit = game1.isBlocked(game1.heroX + game1.heroHalfWidth, game1.heroY + 1, game1.tileMap, true, true, true);
                int leftHit = game1.isBlocked(game1.heroX - game1.heroHalfWidth, game1.heroY + 1, game1.tileMap, true, true, true);
                if (held > game1.longDelay && (centerHit == 2 || rightHit == 2 || leftHit == 2)) {
                    game1.changeHeroState(35);
                } else {
                    int currentKey;
                    if (held > game1.longDelay && (currentKey = GameCanvas.instance.currentKey) != 50 && currentKey != 56) {
                        game1.changeHeroState(34);
                    } else {
                        game1.changeHeroState(10);
                    }
                }
            } else if (this.heroState == 37) {
                if (this.attackType == 0) {
                    this.changeHeroState(38);
                }
                if (this.attackType == 2) {
                    this.changeHeroState(10);
                }
            } else {
                if (this.heroState == 60) {
                    this.changeHeroState(59);
                }
                // Runs for any key released in mode 0, not only 52 or 54, so releasing any key
                // clears the side input.
                if (this.inputType == 1) {
                    this.setInput(0);
                }
                if (this.inputType == 2) {
                    this.setInput(0);
                }
                if (this.heroState == 36) {
                    this.changeHeroState(10);
                }
                if (this.heroState == 48) {
                    this.changeHeroState(10);
                }
            }
        }
        if (mode == 11 || mode == 12 || mode == 20) {
            if (keyCode == 50 && heroState == 53) {
                changeHeroState(50);
            }
            if (keyCode == 56 && heroState == 54) {
                changeHeroState(50);
            }
            if (keyCode == 52 && heroState == 51) {
                changeHeroState(50);
            }
            if (keyCode == 54 && heroState == 52) {
                changeHeroState(50);
            }
        }
        // Only releasing the key that set the current direction returns it to 1; releasing another
        // key changes nothing.
        if (mode == 15) {
            if (keyCode == 50 && moveDirection == 4) {
                setPhase(1);
            }
            if (keyCode == 56 && moveDirection == 5) {
                setPhase(1);
            }
            if (keyCode == 52 && moveDirection == 2) {
                setPhase(1);
            }
            if (keyCode == 54 && moveDirection == 3) {
                setPhase(1);
            }
            if (keyCode == 51 && moveDirection == 9) {
                setPhase(1);
            }
            if (keyCode == 57 && moveDirection == 10) {
                setPhase(1);
            }
            if (keyCode == 49 && moveDirection == 7) {
                setPhase(1);
            }
            if (keyCode == 55 && moveDirection == 8) {
                setPhase(1);
            }
        }
        if (mode == 18) {
            if (keyCode == 50 && moveMode == 4) {
                setSavedState(1);
            }
            if (keyCode == 56 && moveMode == 5) {
                setSavedState(1);
            }
            if (keyCode == 52 && moveMode == 2) {
                setSavedState(1);
            }
            if (keyCode == 54 && moveMode == 3) {
                setSavedState(1);
            }
            if (keyCode == 49 && moveMode == 7) {
                setSavedState(1);
            }
            if (keyCode == 51 && moveMode == 9) {
                setSavedState(1);
            }
            if (keyCode == 55 && moveMode == 8) {
                setSavedState(1);
            }
            if (keyCode == 57 && moveMode == 10) {
                setSavedState(1);
            }
            if (keyCode == 53 && heroState == 63) {
                changeHeroState(61);
            }
        }
    }

    /**
     * 英雄状态 -> 显示帧名
     */
    private String frameNameFor(int id) {
        if (id == 10) {
            if (attackType == 0) return "62";
            if (attackType == 1) return "78";
            if (attackType == 2) return "71";
            if (attackType == 3) return "74";
            return "30";
        }
        if (id == 11) return "31";
        if (id == 60 || id == 59) return "13";
        if (id == 12) return "73";
        if (id == 13) return "43";
        if (id == 14) return "44";
        if (id == 15) return "45";
        if (id == 16) return "35";
        if (id == 18) return "48";
        if (id == 42) return "26";
        if (id == 43) return "29";
        if (id == 45) return "17";
        if (id == 57) return "18";
        if (id == 47) return "22";
        if (id == 46) return "48";
        if (id == 44) return "48";
        if (id == 17) return "47";
        if (id == 58) return "20";
        if (id == 19) return facing == 0 ? "67" : "37";
        if (id == 32) return facing == 0 ? "67" : "38";
        if (id == 33) return facing == 0 ? "69" : "42";
        if (id == 20) return facing == 0 ? "51" : "52";
        if (id == 21) return "39";
        if (id == 22 || id == 23) return "40";
        if (id == 24) return "55";
        if (id == 25) return "32";
        if (id == 26) return "33";
        if (id == 27) return "34";
        if (id == 28) return "35";
        if (id == 30) return "48";
        if (id == 29) return "36";
        if (id == 31) return "41";
        if (id == 34) return "49";
        if (id == 35) return "54";
        if (id == 36) return "83";
        if (id == 37) {
            if (attackType == 0) return "65";
            if (attackType == 1) return "79";
            if (attackType == 2) return "72";
        }
        if (id == 38) return "62";
        if (id == 39 || id == 40) return "59";
        if (id == 48) return "24";
        if (id == 41) return "19";
        if (id == 49) return "90";
        return "none";
    }

    /*
     * Holds the hero's tuning numbers and per-weapon upgrade tables, and runs the hero each frame.
     * updateStateMachine advances the numeric heroState using the time since stateStartTime. Most
     * moving states set the position as anchorX/anchorY plus speed times elapsed divided by 100000, so
     * motion is a function of time rather than summed per frame. drawHero draws the current state,
     * including the two beam weapons, which scan tiles to find their length. updateEnergy drains
     * energy2 while a continuous weapon fires, using the rate getGunDelay reads from the static
     * upgradeLevels. An empty energy2 switches the hero out of firing.
     */
	/**
	 * Converts world position to screen position through Camera, then draws the beam weapons
	 * before the hero sprite, so the hero appears on top. State 38 can end itself from here when
	 * its fade animation runs out.
	 */
	private void drawHero(Graphics graphics) {
		int x = this.heroX;
		int heroScreenX = x - Camera.getX();
		int heroScreenY = this.heroY - Camera.getY();
		long elapsed = GameCanvas.instance.elapsed - this.stateStartTime;
		String anim = frameNameFor(this.heroState);
		// Flag passed as the ninth argument of Animation.draw. For state 37 it is set only for the
		// beam attack types 0 and 2.
		boolean mirrorVertical = (this.heroState == 37 && (this.attackType == 0 || this.attackType == 2)) || this.heroState == 60 || this.heroState == 59
				|| this.heroState == 11 || this.heroState == 10 || this.heroState == 16 || this.heroState == 14 || this.heroState == 18 || this.heroState == 28
				|| this.heroState == 26 || this.heroState == 30 || this.heroState == 36 || this.heroState == 20 || this.heroState == 38 || this.heroState == 45
				|| this.heroState == 46 || this.heroState == 47 || this.heroState == 48 || this.heroState == 49;
		String atlas = "hero.anm3";
		boolean flipX = false;
		Animation heroAnim;
		if (this.facing == 0) {
			flipX = true;
		}
		Animation shotAnim;
		// Growing beam. Its origin is the hero plus the animation's FIRE point, mirrored when
		// facing left. The segment step deltaX comes from the D point of shot animation 12.
		if (this.heroState == 37 && attackType == 0) {
			heroAnim = Animation.load("hero.anm3", anim);
			int pointX = Animation.pointX(heroAnim, "FIRE");
			int pointY = Animation.pointY(heroAnim, "FIRE");
			int deltaX = Animation.pointX(shotAnim = Animation.load("shot.anm3", "12"), "D");
			if (this.facing == 0) {
				pointX = -pointX;
				deltaX = -deltaX;
			}
			int offsetX = this.heroX + pointX;
			int offsetY = this.heroY + pointY;
			if (!this.hitFound) {
				// While nothing has been hit, hitOffset grows with time. Only the part between
				// maxOffset and the new hitOffset is checked this frame.
				this.hitOffset = MathUtil2.interpolate(elapsed, 0L, 0, this.sightRange, this.shotRange);
				// Must not be negative, because the scan loop counts up and stops on equality.
				int offsetRange = this.hitOffset - this.maxOffset;
				int scanX = offsetX + this.maxOffset;
				if (this.facing == 0) {
					scanX = offsetX - this.maxOffset;
				}
				// Walk the newly grown part of the beam until a blocking tile is hit
				for (int step = 0; step != offsetRange; step += 1) {
					if (this.facing == 0) {
						scanX--;
					} else {
						scanX++;
					}
					if (this.isTileBlocked(scanX, offsetY)) {
						this.hitFound = true;
						// The probe runs one pixel ahead of step. For example, with maxOffset 40,
						// step 5 probes offsetX+46, and if that pixel is blocked the beam ends at
						// 45.
						this.hitOffset = this.maxOffset + step;
						break;
					}
				}
			}
			// Remembers the scanned length, so the next frame resumes from here.
			this.maxOffset = this.hitOffset;
			int screenX = offsetX - Camera.getX();
			int screenY = offsetY - Camera.getY();
			// The clip spans hitOffset pixels from the muzzle across 640 rows, so the last
			// repeated segment is cut exactly at the beam end. When facing left, the rectangle
			// lies to the left of the muzzle.
			Rect clipRect = new Rect(screenX, 0, this.hitOffset, 640);
			if (this.facing == 0) {
				clipRect = new Rect(screenX - this.hitOffset, 0, this.hitOffset, 640);
			}
			SpriteDraw.restoreClip(clipRect);
			// Enough segments to cover the length, with one extra for the clipped remainder. For
			// example, hitOffset 45 with a D step of 16 gives 45/16 + 1 = 3 segments covering 48
			// pixels.
			int segments = (this.hitOffset / Math.abs(deltaX)) + 1;
			for (int i = 0; i != segments; i++) {
				Animation.draw(graphics, "12", "shot.anm3", flipX, screenX + (deltaX * i), screenY, GameCanvas.instance.elapsed, this.stateStartTime, true,
						false);
			}
			SpriteDraw.restoreClip(null);
			// The tip sprite is drawn unclipped, muzzleOffset beyond the beam end on the facing
			// side.
			Animation.draw(graphics, "11", "shot.anm3", flipX,
					screenX + (this.facing == 0 ? (-this.hitOffset - this.muzzleOffset) : this.hitOffset + this.muzzleOffset), screenY,
					GameCanvas.instance.elapsed, this.stateStartTime, true, false);
		}
		// Second beam type. It does not grow: each frame it rescans from the muzzle up to
		// maxRange2, or up to hitOffset once hitFound is set, and stops at the first blocked
		// pixel.
		if (this.heroState == 37 && attackType == 2) {
			heroAnim = Animation.load("hero.anm3", anim);
			int pointX = Animation.pointX(heroAnim, "FIRE");
			int pointY = Animation.pointY(heroAnim, "FIRE");
			int deltaX = Animation.pointX(shotAnim = Animation.load("shot.anm3", "19"), "D");
			if (this.facing == 0) {
				pointX = -pointX;
				deltaX = -deltaX;
			}
			int offsetX = this.heroX + pointX;
			int offsetY = this.heroY + pointY;
			int range = this.maxRange2;
			if (this.hitFound) {
				range = this.hitOffset;
			}
			int scanX = offsetX;
			// A block at step n shortens the beam to n pixels. A block right at the muzzle gives
			// length 0, and the zero-width clip then hides the segments.
			for (int step = 0; step != range; step += 1) {
				if (this.facing == 0) {
					scanX--;
				} else {
					scanX++;
				}
				if (this.isTileBlocked(scanX, offsetY)) {
					range = step;
					break;
				}
			}
			// Stored so that maxOffset reflects this beam's length for the current frame.
			this.maxOffset = range;
			int screenX = offsetX - Camera.getX();
			int screenY = offsetY - Camera.getY();
			Rect clipRect = new Rect(screenX, 0, range, 640);
			if (this.facing == 0) {
				clipRect = new Rect(screenX - range, 0, range, 640);
			}
			SpriteDraw.restoreClip(clipRect);
			int segments = (range / Math.abs(deltaX)) + 1;
			for (int i = 0; i != segments; i++) {
				Animation.draw(graphics, "19", "shot.anm3", flipX, screenX + (deltaX * i), screenY, GameCanvas.instance.elapsed, this.stateStartTime, true,
						false);
			}
			SpriteDraw.restoreClip(null);
			Animation.draw(graphics, "18", "shot.anm3", flipX, screenX + (this.facing == 0 ? (-range) : range), screenY,
					GameCanvas.instance.elapsed, this.stateStartTime, true, false);
		}
		// Fading beam shown after the growing beam runs out of energy (see updateEnergy). It
		// reuses state 37's FIRE point and the frozen hitOffset, and draws shot animation 13 with
		// the looping flag off.
		if (this.heroState == 38) {
			heroAnim = Animation.load("hero.anm3", frameNameFor(37));
			int pointX = Animation.pointX(heroAnim, "FIRE");
			int pointY = Animation.pointY(heroAnim, "FIRE");
			int deltaX = Animation.pointX(shotAnim = Animation.load("shot.anm3", "12"), "D");
			if (this.facing == 0) {
				pointX = -pointX;
				deltaX = -deltaX;
			}
			int offsetX = this.heroX + pointX;
			int offsetY = this.heroY + pointY;
			int startX = offsetX;
			int screenX = offsetX - Camera.getX();
			int screenY = offsetY - Camera.getY();
			Rect clipRect = new Rect(screenX, 0, this.hitOffset, 640);
			if (this.facing == 0) {
				clipRect = new Rect(screenX - this.hitOffset, 0, this.hitOffset, 640);
			}
			SpriteDraw.restoreClip(clipRect);
			// Duration of the fade animation. Once elapsed passes it, the hero goes back to
			// standing.
			int fadeDuration = Animation.load("shot.anm3", "13").getDuration();
			int segments = (this.hitOffset / Math.abs(deltaX)) + 1;
			for (int i = 0; i != segments; i++) {
				Animation.draw(graphics, "13", "shot.anm3", flipX, screenX + (deltaX * i), screenY, GameCanvas.instance.elapsed, this.stateStartTime, false,
						false);
			}
			if (elapsed > fadeDuration) {
				changeHeroState(10);
			}
			SpriteDraw.restoreClip(null);
		}
		// The sphere states 59 and 60 draw from their own atlas, with the boss overlay on top when
		// bossMode is set.
		if (this.heroState == 60 || this.heroState == 59) {
			Animation.draw(graphics, anim, "hero_sphere.anm3", flipX, heroScreenX, heroScreenY, GameCanvas.instance.elapsed, this.stateStartTime, mirrorVertical, false);
			if (bossMode) {
				Animation.draw(graphics, "27", "boss_4.anm3", flipX, heroScreenX, heroScreenY, GameCanvas.instance.elapsed, this.stateStartTime, mirrorVertical, false);
			}
		} else if (canBeHit()) {
			// Blink while invulnerable
			if (GameCanvas.instance.elapsed % 200 > 100) {
				// Drawn only when elapsed mod 200 is between 101 and 199, so the sprite shows for
				// 99 of every 200 units.
				Animation.draw(graphics, anim, atlas, flipX, heroScreenX, heroScreenY, GameCanvas.instance.elapsed, this.stateStartTime, mirrorVertical, false);
			}
		} else {
			Animation.draw(graphics, anim, atlas, flipX, heroScreenX, heroScreenY, GameCanvas.instance.elapsed, this.stateStartTime, mirrorVertical, false);
		}
	}

	/**
	 * Seven collision points. Two are at the feet at ±heroHalfWidth, two higher up at ±hitX2, two
	 * at ±m_walkTopOfStepDelay one unit lower than those, and one at the feet centre. For example, hero
	 * (100,194) gives (93,194), (107,194), (89,159), (111,159), (93,160), (107,160) and (100,194).
	 */
	private void updateHitBox() {
		this.heroParams[0] = this.heroX - this.heroHalfWidth;
		this.heroParams[1] = this.heroY;
		this.heroParams[2] = this.heroX + this.heroHalfWidth;
		this.heroParams[3] = this.heroY;
		this.heroParams[4] = this.heroX - this.hitX2;
		this.heroParams[5] = this.heroY + this.heroOffsetY;
		this.heroParams[6] = this.heroX + this.hitX2;
		this.heroParams[7] = this.heroY + this.heroOffsetY;
		this.heroParams[8] = this.heroX - this.m_walkTopOfStepDelay;
		this.heroParams[9] = this.heroY + this.diagDropY;
		this.heroParams[10] = this.heroX + this.m_walkTopOfStepDelay;
		this.heroParams[11] = this.heroY + this.diagDropY;
		this.heroParams[12] = this.heroX;
		this.heroParams[13] = this.heroY;
	}

	/**
	 * Horizontal steering is timed from eventTime, not stateStartTime, so it keeps the same line
	 * through state changes. For example, runSpeed 12000 over 250 units moves 30. During falls in
	 * states 18 and 30, dashSpeedX 5000 over the same time moves only 12.
	 */
	private void applyMoveX() {
		long elapsed = GameCanvas.instance.elapsed - this.eventTime;
		long speed = this.runSpeed;
		if (this.heroState == 18 || this.heroState == 30) {
				speed = this.dashSpeedX;
		}
		if (this.inputType == 1) {
			this.heroX = this.eventX - ((int) ((speed * elapsed) / 100000L));
		}
		if (this.inputType == 2) {
			this.heroX = this.eventX + ((int) ((speed * elapsed) / 100000L));
		}
	}

	/**
	 * Drains energy only in the firing states, and only for continuous weapons 0, 2, 4 and 5. It
	 * acts when more than 40 units have passed since the last drain, then charges for the whole
	 * gap. For example, a gap of 50 with delay 100 removes 50 of the 10000.
	 */
	private void updateEnergy() {
		long delay = GameCanvas.instance.elapsed - this.lastEnergyTime;

		if (this.heroState == 37 || this.heroState == 59 || this.heroState == 60 || this.heroState == 63) {
			int gunDelay = getGunDelay(this.attackType);
			if ((this.attackType == 0 || this.attackType == 2 || this.attackType == 4 || this.attackType == 5) && delay > 40L) {
				this.lastEnergyTime = GameCanvas.instance.elapsed;
				this.energy2 = (int) (this.energy2 - (delay * gunDelay) / 100L);
				this.energy2 = MathUtil2.clamp(this.energy2, 0, 10000);
				// On empty, the outcome depends on the weapon: type 0 fades its beam (38), type 2
				// stops (10), type 4 reverts to weapon 0 and stops, and type 5 moves to state 61.
				if (this.energy2 == 0) {
					if (this.attackType == 0) {
						changeHeroState(38);
					}
					if (this.attackType == 2) {
						changeHeroState(10);
					}
					if (this.attackType == 4) {
						this.attackType = 0;
						changeHeroState(10);
					}

					if (this.attackType == 5) {
						changeHeroState(61);
					}
				}
			}
		}
	}

	public static int getUpgradeLevel(int index) {
		return upgradeLevels[index];
	}

	public static void setUpgradeLevel(int index, int level) {
		upgradeLevels[index] = level;
	}

	public static int getPoints() {
		return bonusPoints;
	}

	public static void setPoints(int state) {
		bonusPoints = state;
	}

	/**
	 * Copies back the five saved levels and the saved weapon state. items must hold
	 * at least five entries.
	 */
	private static void restoreUpgrades() {
		bonusPoints = savedWeaponState;
		for (int i = 0; i != 5; i += 1) {
			upgradeLevels[i] = items[i];
		}
	}

	/**
	 * Looks up the weapon's row at its current upgrade level. Ids above 5, or levels outside 0–4,
	 * give 0. Weapon 5 always uses gunDelay4_0, whatever its level.
	 */
	private int getGunDelay(int weaponId) {
		int delay = 0;
		if (weaponId == 0) {
			switch (upgradeLevels[0]) {
				case 0:
					delay = this.gunDelay0_0;
					break;

				case 1:
					delay = this.gunDelay0_1;
					break;

				case 2:
					delay = this.gunDelay0_2;
					break;

				case 3:
					delay = this.gunDelay0_3;
					break;

				case 4:
					delay = this.gunDelay0_4;
					break;
			}
			return delay;
		}

		if (weaponId == 1) {
			switch (upgradeLevels[1]) {
				case 0:
					delay = this.gunDelay1_0;
					break;

				case 1:
					delay = this.gunDelay1_1;
					break;

				case 2:
					delay = this.gunDelay1_2;
					break;

				case 3:
					delay = this.gunDelay1_3;
					break;

				case 4:
					delay = this.gunDelay1_4;
					break;
			}

			return delay;
		}
		if (weaponId == 2) {
			switch (upgradeLevels[2]) {
				case 0:
					delay = this.gunDelay2_0;
					break;

				case 1:
					delay = this.gunDelay2_1;
					break;

				case 2:
					delay = this.gunDelay2_2;
					break;

				case 3:
					delay = this.gunDelay2_3;
					break;

				case 4:
					delay = this.gunDelay2_4;
					break;
			}

			return delay;
		}
		if (weaponId == 3) {
			switch (upgradeLevels[3]) {
				case 0:
					delay = this.gunDelay3_0;
					break;

				case 1:
					delay = this.gunDelay3_1;
					break;

				case 2:
					delay = this.gunDelay3_2;
					break;

				case 3:
					delay = this.gunDelay3_3;
					break;

				case 4:
					delay = this.gunDelay3_4;
					break;
			}

			return delay;
		}
		if (weaponId == 4) {
			switch (upgradeLevels[4]) {
				case 0:
					delay = this.gunDelay4_0;
					break;

				case 1:
					delay = this.gunDelay4_1;
					break;

				case 2:
					delay = this.gunDelay4_2;
					break;

				case 3:
					delay = this.gunDelay4_3;
					break;

				case 4:
					delay = this.gunDelay4_4;
					break;
			}

			return delay;
		}
		if (weaponId == 5) {
			delay = this.gunDelay4_0;
		}

		return delay;
	}

	/**
	 * Advances one frame of the hero. The branch for the current state moves it and may switch to
	 * the next state once a duration or animation length has passed. Afterwards, a shared check
	 * kills the hero on deadly tiles or below the floor, and the camera target is updated.
	 */
	private void updateStateMachine(boolean storePos) {
		int blockType;
		long elapsed = GameCanvas.instance.elapsed - this.stateStartTime;
		if (storePos) {
			this.lastHeroX = this.heroX;
			this.lastHeroY = this.heroY;
		}
		if (this.heroState == 11) {
			if (this.facing == 0) {
				// Walks from the anchor at jumpHoldTime along the facing side, with y fixed. For
				// example, 200 units moves 12500*200/100000 = 25.
				this.heroX = this.anchorX - ((int) ((this.jumpHoldTime * elapsed) / 100000L));
			} else {
				this.heroX = this.anchorX + ((int) ((this.jumpHoldTime * elapsed) / 100000L));
			}
			this.heroY = this.anchorY;
		} else if (this.heroState == 10) {
			this.heroX = this.anchorX;
			this.heroY = this.anchorY;
		} else if (this.heroState == 34) {
			this.heroY = this.anchorY;
			// Steps toward the facing side at backSpeed until backDelay ends, at most 19 units,
			// then stands.
			long speed = this.backSpeed;
			if (elapsed <= this.backDelay) {
				if (this.facing == 0) {
					this.heroX = this.anchorX - ((int) (speed * elapsed / 100000L));
				} else {
					this.heroX = this.anchorX + ((int) (speed * elapsed / 100000L));
				}
			} else {
				changeHeroState(10);
			}
		} else if (this.heroState == 60) {
			if (this.facing == 0) {
				this.heroX = this.anchorX - ((int) ((this.jumpHoldTime * elapsed) / 100000L));
			} else {
				this.heroX = this.anchorX + ((int) ((this.jumpHoldTime * elapsed) / 100000L));
			}
			this.heroY = this.anchorY;
		} else if (this.heroState == 59) {
			this.heroX = this.anchorX;
			this.heroY = this.anchorY;
		} else if (this.heroState == 39) {
			Animation heroAnim;
			if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
				changeHeroState(10);
				// Runs after the switch to 10, so any state tryStartPathMove sets replaces
				// standing rather than being overwritten by it.
				tryStartPathMove(this.targetSlot);
			}
		} else if (this.heroState == 48) {
			long chargeElapsed = GameCanvas.instance.elapsed - this.chargeTime;
			// Grows by healRate per unit since the last frame, then restamps chargeTime. Reaching
			// the 100000 cap moves to state 49, which the else-if below leaves frozen with no
			// position update.
			this.charge = (int)(this.charge + (int)chargeElapsed * healRate);
			this.charge = MathUtil2.clamp(this.charge, 0, 100000);
			this.chargeTime = GameCanvas.instance.elapsed;
			if (this.charge == 100000) {
				changeHeroState(49);
				setState(24);
			}
		} else if (this.heroState != 49) {
			if (this.heroState == 40) {
				this.heroX = this.anchorX;
				this.heroY = this.anchorY;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
					if (this.boostLane != -1) {
						// Example: lane 3 passes 48.
						parseBlocker(16 * this.boostLane);
					}
				}
			} else if (this.heroState == 41) {
				this.heroX = this.anchorX;
				this.heroY = this.anchorY;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
					this.immuneFromHit = GameCanvas.instance.elapsed;
				}
			} else if (this.heroState == 37 && this.attackType == 1) {
				this.heroX = this.anchorX;
				this.heroY = this.anchorY;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
				}
				if (this.attackType == 1) {
					// Fires once, fireDelay into the state. This also covers the frame in which
					// the animation ended, because the check follows the switch to 10. The bullet
					// leaves at the mirrored FIRE point with angle 0 facing right or 180 facing
					// left.
					if (elapsed > this.fireDelay && !this.shotFired) {
						this.shotFired = true;
						int gunX = Animation.pointX(heroAnim, "FIRE");
						int gunY = Animation.pointY(heroAnim, "FIRE");
						int angle = 0;
						if (this.facing == 0) {
							angle = 180;
							gunX = -gunX;
						}
						addBullet(6, gunX + this.heroX, gunY + this.heroY, angle, this.bulletsB);
						int gunDelay = getGunDelay(this.attackType);
						this.energy2 -= gunDelay;
						this.energy2 = MathUtil2.clamp(this.energy2, 0, 10000);
					}
				}
			} else if (this.heroState == 12) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					int pointX = Animation.pointX(heroAnim, "1");
					int pointY = Animation.pointY(heroAnim, "1");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					this.heroY += pointY;
					if (isSensorActive(12)) {
						// After the animation offset, y is snapped either with findSurface or with
						// findEdge, depending on sensor 12.
						this.heroY = findSurface(this.heroY, this.heroX, true);
					} else {
						this.heroY = findEdge(this.heroY, 8500, this.heroX, true);
					}
					changeHeroState(10);
				}
			} else if (this.heroState == 13) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				// Keeping last equal to current means this pinned state never reports motion. The
				// D offset is applied only at the end, before rising in state 14.
				this.lastHeroX = this.heroX;
				this.lastHeroY = this.heroY;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					int pointX = Animation.pointX(heroAnim, "D");
					int pointY = Animation.pointY(heroAnim, "D");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					this.heroY += pointY;
					changeHeroState(14);
				}
			} else if (this.heroState == 14) {
				// Rises for hitDelay, moving forward at runSpeed and up at jumpSpeed. For example,
				// at 200 that is 24 forward and 27 up.
				if (elapsed > this.hitDelay) {
					changeHeroState(15);
				} else {
					if (this.facing == 0) {
						this.heroX = this.anchorX - ((int) ((this.runSpeed * elapsed) / 100000L));
					} else {
						this.heroX = this.anchorX + ((int) ((this.runSpeed * elapsed) / 100000L));
					}
					this.heroY = this.anchorY - ((int) ((this.jumpSpeed * elapsed) / 100000L));
				}
			} else if (this.heroState == 35) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
				}
			} else if (this.heroState == 15) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					changeHeroState(16);
				}
			} else if (this.heroState == 16) {
				if (this.facing == 0) {
					this.heroX = this.anchorX - ((int) ((this.runSpeed * elapsed) / 100000L));
				} else {
					this.heroX = this.anchorX + ((int) ((this.runSpeed * elapsed) / 100000L));
				}
				this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				// (hitDelay << 2) / 4 equals hitDelay, so the falling start lasts 200 units before
				// steering takes over in state 18.
				if (elapsed > (this.hitDelay << 2) / 4L) {
					changeHeroState(18);
				}
				updateHitBox();
			} else if (this.heroState == 18) {
				this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				applyMoveX();
				updateHitBox();
			} else if (this.heroState == 42) {
				this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				applyMoveX();
				updateHitBox();
			} else if (this.heroState == 17) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
				}
			} else if (this.heroState == 58) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					changeHeroState(47);
				}
			} else if (this.heroState == 43) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
					this.immuneFromHit = GameCanvas.instance.elapsed;
				}
			}else if (this.heroState == 31) {
				// Wall jump: it lasts wallJumpDelay and reaches 63 across and 84 up at 700, then
				// drops into state 15.
				if (elapsed > this.wallJumpDelay) {
					changeHeroState(15);
				} else {
					if (this.facing == 0) {
						this.heroX = this.anchorX - ((int) ((this.wallJumpSpeedX * elapsed) / 100000L));
					} else {
						this.heroX = this.anchorX + ((int) ((this.wallJumpSpeedX * elapsed) / 100000L));
					}
					this.heroY = this.anchorY - ((int) ((this.wallJumpSpeedY * elapsed) / 100000L));
				}
			} else if (this.heroState == 19 || this.heroState == 32 || this.heroState == 33) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					changeHeroState(20);
				}
			} else if (this.heroState == 24) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					// After the respawn animation, a blocked type 2 at the spawn point moves x
					// with findFreeY. The side is chosen by scanTileAbove, and the left side is
					// pulled in by landOffset.
					if ((blockType = isBlocked(this.spawnX, this.spawnY, this.tileMap, false, false, true)) == 2) {
						if (scanTileAbove(this.spawnX, this.spawnY) == 0) {
							this.facing = 1;
							this.heroX = findFreeY(this.spawnX, this.spawnY, 1);
						} else {
							this.facing = 0;
							this.heroX = findFreeY(this.spawnX, this.spawnY, 0) - this.landOffset;
						}
					}
					changeHeroState(20);
				}
			} else if (this.heroState == 21) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					int pointX = Animation.pointX(heroAnim, "D");
					Animation.pointY(heroAnim, "D");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					changeHeroState(10);
				}
			} else if (this.heroState == 22) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					int pointX = Animation.pointX(heroAnim, "D");
					int pointY = Animation.pointY(heroAnim, "D");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					this.heroY += pointY;
					// Rebaselining here hides the D jump from the previous-position snapshot.
					// Facing is then reversed before falling (22) or wall jumping (23).
					this.lastHeroX = this.heroX;
					this.lastHeroY = this.heroY;
					if (this.facing == 0) {
						this.facing = 1;
					} else {
						this.facing = 0;
					}
					changeHeroState(18);
				}
			} else if (this.heroState == 23) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					int pointX = Animation.pointX(heroAnim, "D");
					int pointY = Animation.pointY(heroAnim, "D");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					this.heroY += pointY;
					this.lastHeroX = this.heroX;
					this.lastHeroY = this.heroY;
					if (this.facing == 0) {
						this.facing = 1;
					} else {
						this.facing = 0;
					}
					changeHeroState(31);
				}
			} else if (this.heroState == 25) {
				Animation heroAnim;
				long duration = (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration();
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				if (elapsed > duration) {
					int pointX = Animation.pointX(heroAnim, "D");
					int pointY = Animation.pointY(heroAnim, "D");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					this.heroY += pointY;
					changeHeroState(26);
				}
				updateHitBox();
			} else if (this.heroState == 26) {
				// heroX is reset to the anchor first, so with no steering input the hero rises
				// straight up for longDelay. setInput then re-applies the current input after the
				// switch to 27.
				this.heroX = this.anchorX;
				if (elapsed > this.longDelay) {
					applyMoveX();
					changeHeroState(27);
					setInput(this.inputType);
				} else {
					this.heroY = this.anchorY - ((int) ((this.jumpSpeed * elapsed) / 100000L));
					applyMoveX();
				}
				updateHitBox();
			} else if (this.heroState == 27) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					applyMoveX();
					changeHeroState(28);
					setInput(this.inputType);
				} else {
					applyMoveX();
				}
			} else if (this.heroState == 28) {
				// Falls for hitDelay, then switches to 30. On the frame it switches, y is not
				// advanced.
				if (elapsed > this.hitDelay) {
					changeHeroState(30);
				} else {
					this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				}
				applyMoveX();
				updateHitBox();
			} else if (this.heroState == 30) {
				this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				applyMoveX();
				updateHitBox();
			} else if (this.heroState == 44 || this.heroState == 46) {
				this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				// Falling defeat. Once 200 units have passed, it requests setState(4) unless mode
				// is already 4 or 7.
				if (this.mode != 4 && this.mode != 7 && elapsed > 200L) {
					setState(4);
				}
				updateHitBox();
			} else if (this.heroState == 45) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				updateHitBox();
				// Standing end states 45, 57 and 47 wait 1000 units before the same request.
				if (this.mode != 4 && this.mode != 7 && elapsed > 1000L) {
					setState(4);
				}
			}else if (this.heroState == 57) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				updateHitBox();
				if (this.mode != 4 && this.mode != 7 && elapsed > 1000L) {
					setState(4);
				}
			}else if (this.heroState == 47) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				updateHitBox();
				if (this.mode != 4 && this.mode != 7 && elapsed > 1000L) {
					setState(4);
				}
			} else if (this.heroState == 29) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", frameNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
				}
			} else {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
			}
		}
		// Falling into a deadly tile or below the level floor kills the hero
		if (this.heroState != 44 && ((blockType = isBlocked(this.heroX, this.heroY + 5, this.tileMap, false, false, true)) == 3 || this.heroY > Camera.getBottom())) {
			this.energy = 1;
			changeHeroState(44);
			setState(4);
			resetTargets();
		}
		// Runs after the final position is settled, including any death handling, so the camera
		// follows this frame's position.
		updateCameraTarget(false);
	}

    /*
     * Runs the hero's movement and collision rules against a shared tile map and slot arrays, then
     * turns the result into a camera goal. detectMovingPlatform, tryStartPathMove and parseBlocker
     * read packed int records in blockers, particleData, animations and enemies. updateHeroStateLogic
     * turns the current heroState into pushes, step-ups, falls, landings or climbs, using probe points
     * in heroParams. Every probe goes through isBlocked; findFreeY, findSurface and scanTileAbove
     * repeat it pixel by pixel for at most 100 steps. updateCameraTarget then picks cameraX2/cameraY2
     * by state and facing and keeps them within bounds from fillCameraTarget.
     */
	/* Hero stats */

	/**
	 * Picks a bullet state from a blocker record: action 5 gives 2, action 4 gives 1, and field 15
	 * equal to 3 gives 1 again; an empty record (type 0) is skipped.
	 */
	private void parseBlocker(int slot) {

		int particleType;
		if ((particleType = blockers[slot]) != 0) {

			int particleAction;

			if ((particleAction = blockers[slot + 1]) == 5 || particleAction == 4) {
				if (particleAction == 5) {
					setBulletState(slot, 2);
				}
				if (particleAction == 4){
					setBulletState(slot, 1);
				}
			}

			// Runs after the action test, so a record with action 5 and field 15 equal to 3 ends
			// with state 1.
			if (blockers[slot + 15] == 3) {
				setBulletState(slot, 1);
			}

		}

	}

	/* Parse particle and start a scripted move towards its target */
    private void tryStartPathMove(int who) {
        // Starts a scripted move for a particle record whose field 1 is 1, heading from a linked
        // object to the camera position. The link id at +5 is matched first against blockers, then
        // animations (9-int records, id at +5), then enemies of type 1003 (25-int records, id at
        // +20); the first hit wins.
        int startHealth;
        if((startHealth = particleData[who]) == 0) return;

        int stayState;
        if( (stayState = particleData[who+1]) != 1 ) return;

        // Field 1 is set to 2 before searching, so when nothing matches, or an animation or enemy
        // matches, later calls return early for this particle; only a blocker match puts it back
        // to 1.
        particleData[who+1] = 2; // Set to staying resting
        int what;

        what = particleData[who+5];

        pathTimer = particleData[who + 6];
        int i;
        /* scan blockers for a matching target */
        if ((i = findBulletByTarget(what)) != -1) {

            particleData[who + 1] = 1;

            pathIndex = i;

            pathX = blockers[i + 3];
            pathY = blockers[i + 4];
            pathTargetX = camTargetX[0];
            pathTargetY = camTargetY[0];

            attackStage = 1;

            // Only modes 0 and 15 are copied; any other mode leaves the previous land state in
            // place.
            if (mode == 0)
                m_MoveStateNewLandState = 0;
            if (mode == 15)
                m_MoveStateNewLandState = 15;
            setState(1);
            return;
        }

        // loop through animation sprites
        int srIndex;
        i = -1;
        // Records with type 0 are empty and skipped; i stays -1 when no id matches.
        for (srIndex = 0; srIndex != animations.length / 9; ++srIndex) {
            int srSlot = srIndex * 9;
            int type;
            if ((type = animations[srSlot]) == 0) continue;
            {
                if (what == animations[srSlot + 5]) {
                    i = srSlot;
                    break;
                }
            }
        }

        if (i != -1) {

            pathIndex = i;

            pathX = animations[i + 3];
            pathY = animations[i + 4];
            pathTargetX = camTargetX[0];
            pathTargetY = camTargetY[0];

            attackStage = 2;
            if (mode == 0)
                m_MoveStateNewLandState = 0;
            if (mode == 15)
                m_MoveStateNewLandState = 15;

            setState(1);
            return;
        }

        // loop through enemy sprites
        int enIndex = -1;
        for (i = 0; i != enemies.length / 25; ++i) {
            int enSlot = i * 25;
            int type;
            // Only enemy type 1003 can be a move source.
            if (((type = enemies[enSlot]) == 1003)) {
                if (enemies[enSlot + 20] == what) {
                    enIndex = enSlot;
                    break;
                }
            }
        }

        if (enIndex != -1) {

            pathIndex = enIndex;

            int[] segment = new int[2];
            int[] out = new int[1];

            // The enemy's start point is point 0 of the path stored in its field 16, written into
            // segment.
            getPathPoint(enemies[enIndex + 16], 0, segment, out);

            pathX = segment[0];
            pathY = segment[1];
            pathTargetX = camTargetX[0];
            pathTargetY = camTargetY[0];

            attackStage = 3;
            if (mode == 0)
                m_MoveStateNewLandState = 0;
            if (mode == 15)
                m_MoveStateNewLandState = 15;

            setState(1);
            return;

        }

    }

    /**
     * Handles the hero being shoved by a blocker other than the one he is attached to, lifting the
     * stick height and running a full state and collision pass at once.
     */
    private void detectMovingPlatform() {
		// Blockers are looked up at the feet and 7 pixels to each side.
		int heroStaidMachine = findBlockerAt(heroX, heroY);
		int guardLog = findBlockerAt(heroX - heroHalfWidth, heroY);
		int guardLob = findBlockerAt(heroX + heroHalfWidth, heroY);

		// Detect if the hero is being pushed by a moving object other than the one he is attached to
		if ((heroStaidMachine != -1) && (boostLane != heroStaidMachine)
				|| (guardLog != -1)  && (boostLane != guardLog)
                || (guardLob != -1)  && (boostLane != guardLob)) {

			// The feet hit wins; otherwise the right probe overrides the left when both hit.
			if (heroStaidMachine == -1) {
				if (guardLog != -1)
					heroStaidMachine = guardLog;
				if (guardLob != -1)
					heroStaidMachine = guardLob;
			}

			int i = heroStaidMachine * 16;

            // Offset the hero y by the object hit
            int heroLocMY = (blockers[i + 4] + feetOffset);
            int mobStaidHeight = blockers[i + 9];

			// Example: heroY 194, blocker y 200, feetOffset 13, height field 20 gives 194 -
			// (213 - 20) = 1, so anchorY drops by 1 and then by one more.
			int hitAmount = heroY - (heroLocMY - mobStaidHeight);

			anchorY -= hitAmount;
			anchorY--;
			updateStateMachine(false);
			// In state 14 the previous position is kept, so the airborne sweep still traces from
			// where the hero was.
			if (heroState != 14) {
				lastHeroX = heroX;
				lastHeroY = heroY;
			}
			updateHitBox();

			updateHeroStateLogic();
			System.out.println("Detect pushing from moving object. m_heroPosY:" + heroY);
		}

	}

	/**
	 * Applies collision to the position already moved for this frame. Ground states push out of
	 * walls, step up small ledges and start falls; state 60 checks walls and ledges; airborne
	 * states sweep the move and land or grab ledges.
	 */
	private void updateHeroStateLogic() {
        int testForGround;

		if (heroState == 11 ||
		    heroState == 34 ||
		    heroState == 10) {

		    // hitFeet probes the same right-hand point with isBlocked's first flag set, which can
		    // differ from the sensor result.
		    if (isSensorActive(2) && facing == 1) {

				int hitFeet = isBlocked(heroParams[2], heroParams[3],
						tileMap, true, true, true);

				// This will step up when forward blocked
				if (!isSensorActive(6) && facing == 1) {

					if (hitFeet != 0) {

						// findSurface moves up from the feet row to the first free row; a rise
						// under 5 pixels counts as a step and moves the hero up onto it.
						int drop = findSurface(heroParams[3], heroParams[2], false);
						if (heroParams[3] - drop < 5) {
							heroY = drop;
							anchorY = drop;
							updateCameraTarget(true);
						} else {

							// A larger rise pushes the hero out of the wall and leaves a 7-pixel
							// gap; state 12 when on free ground, 10 when attached to a blocker.
							if (boostLane == -1) {
								heroX = findFreeY(heroParams[2], heroParams[3], 1);
								heroX = heroX - heroHalfWidth;
								changeHeroState(12);
							} else {

								heroX = findFreeY(heroParams[2], heroParams[3], 1);
								heroX = heroX - heroHalfWidth;

								changeHeroState(10);

							}

						}

					}

				} else if (hitFeet != 0) {

					heroX = findFreeY(heroParams[2], heroParams[3], 1);
					heroX = heroX - heroHalfWidth;

					changeHeroState(10);

				}
			}

            // Walk forward
			if (isSensorActive(10) && facing == 1) {

				// A hit on the forward probe pair 10/11 pushes the hero back by
				// m_walkTopOfStepDelay instead of heroHalfWidth.
				heroX = findFreeY(heroParams[10], // X
                heroParams[11], // Y
                1);

				heroX = heroX - m_walkTopOfStepDelay;

				changeHeroState(10);
			}

			// Mirror of the right-hand block: scans toward +x and adds the gap.
			if (isSensorActive(0) && facing == 0) {

				int hitFeetLeft = this.isBlocked(heroParams[0], heroParams[1], tileMap, true,
						true, true);

				// This will step up when forward blocked
				if (!isSensorActive(4) && facing == 0 && hitFeetLeft != 0) {

					int drop = findSurface(heroParams[1], heroParams[0], false);

					if (heroParams[1] - drop < 5
                    ) { // Creating a step for now
						heroY = drop;
						anchorY = drop;
						updateCameraTarget(true);
					} else {

						// Then climb up
						if (boostLane == -1) {
							heroX = findFreeY(heroParams[0], heroParams[1], 0);
							heroX = heroX + heroHalfWidth;
							changeHeroState(12);
						} else {
							heroX = findFreeY(heroParams[0], heroParams[1], 0);
							heroX = heroX + heroHalfWidth;

							changeHeroState(10);
						}
					}

				} else if (hitFeetLeft != 0) {

					heroX = findFreeY(heroParams[0], // X
							heroParams[1], // Y
							0);
					heroX = heroX + heroHalfWidth;

					changeHeroState(10);

				}
			}

            // Walk forward to the left
			if (isSensorActive(8) && facing == 0) {

				heroX = findFreeY(heroParams[8], // X
						heroParams[9], // Y
						0);
				heroX = heroX + m_walkTopOfStepDelay;

				changeHeroState(10);
			}

			// Ground is tested one row below the feet at the left, right and middle probes.
			testForGround = isBlocked(heroParams[0], heroParams[3] + 1, tileMap, false, true, true);

			int testForGround2 = isBlocked(heroParams[2], heroParams[3] + 1, tileMap, false, true, true);

			int testForGround3 = isBlocked(heroParams[12], heroParams[3] + 1, tileMap, false, true, true);

			// Returning here skips the fall tests and also the state 60 and airborne parts below
			// while the hero is attached.
			if (boostLane != -1) {
				return;
			}

			// Nothing under the feet
			if (testForGround == 0 && testForGround2 == 0 && testForGround3 == 0) {

				changeHeroState(18);

			} else if (testForGround == 0 && testForGround2 != 0 && facing == 0) {

				// Only the right probe has ground while facing left: the hero moves just left of
				// it and falls only if a point a further 7 pixels out also has no ground.
				int tester = findFreeY(heroParams[2], heroParams[3] + 1, 1)
						- heroHalfWidth;
				int checkResult = isBlocked(tester - heroHalfWidth, heroParams[3] + 1, tileMap, false,
						true, true);

				if (checkResult == 0) {
					heroX = tester;
					changeHeroState(18);
				}

			} else if (testForGround2 == 0 && testForGround != 0 && facing == 1) {

				int tester = findFreeY(heroParams[0], heroParams[3] + 1, 0) + heroHalfWidth;

				int checkResult = isBlocked(tester + heroHalfWidth, heroParams[3] + 1, tileMap, false, true,
						true);

				if (checkResult == 0) {
					heroX = tester;
					changeHeroState(18);
				}
			}
		}

		if (heroState == 60) {

			// The probes reach 25 pixels each way at the feet row; a wall in the facing direction
			// pushes the hero back and sets state 59.
			int spotFacingR = heroX + m_stickyDetector;
			int spotFacingL = heroX - m_stickyDetector;
			int spotY = heroParams[3];

			int facingLeft = isBlocked(spotFacingR, spotY, tileMap, false, true, true);
			int wall_left = isBlocked(spotFacingL, spotY, tileMap, false, true, true);

			// Wall on the right
			if (facingLeft != 0 && facing == 1) {

				heroX = findFreeY(spotFacingR, heroParams[3], 1);

				heroX = heroX - m_stickyDetector;

				changeHeroState(59);
			}

			// Wall on the left
			if (wall_left != 0 && facing == 0) {

				// The left probe uses heroParams[1] as its row, not heroParams[3].
				heroX = findFreeY(spotFacingL, heroParams[1],

						0);

				heroX = heroX + m_stickyDetector;

				changeHeroState(59);
			}

			// No ground ahead: go back to the last position
			int groundRight = isBlocked(spotFacingR, spotY + 1, tileMap, false, true, true);
			int groundLeft;
			// No ground under the forward probe restores the previous x and sets state 59.
			if ((groundLeft = isBlocked(spotFacingL, spotY + 1, tileMap, false, true, true)) == 0 && facing == 0) {
				heroX = lastHeroX;
				changeHeroState(59);
			} else if (groundRight == 0 && facing == 1) {
				heroX = lastHeroX;
				changeHeroState(59);
			}
		}

		// Airborne states: the frame's move is swept so the hero cannot pass through thin walls.
		if (heroState == 14 || heroState == 16 || heroState == 18 || heroState == 26 || heroState == 28
				|| heroState == 30 || heroState == 31 || heroState == 27 || heroState == 15 || heroState == 42
				|| heroState == 25) {

			// Trace a line from the last position to the current one
			int startX = lastHeroX;
			// Bresenham line from the previous to the current position, stored as x,y pairs and
			// grown by one pair per step.
			int startY = lastHeroY;
			int endX = heroX;
			int endY = heroY;
			int x = startX;
			int y = startY;
			int[] path = new int[0];
			int dx = endX - x;
			int dy = endY - y;
			int diagStepX = 0;
			int diagStepY = 0;
			int straightStepX = 0;
			int straightStepY = 0;
			if (dx < 0) {
				diagStepX = -1;
			} else if (dx > 0) {
				diagStepX = 1;
			}
			if (dy < 0) {
				diagStepY = -1;
			} else if (dy > 0) {
				diagStepY = 1;
			}
			if (dx < 0) {
				straightStepX = -1;
			} else if (dx > 0) {
				straightStepX = 1;
			}
			// The axis with the larger change drives the loop; the other axis steps only when the
			// error total overflows.
			int longest = Math.abs(dx);
			int shortest = Math.abs(dy);
			if (longest <= shortest) {
				longest = Math.abs(dy);
				shortest = Math.abs(dx);
				if (dy < 0) {
					straightStepY = -1;
				} else if (dy > 0) {
					straightStepY = 1;
				}
				straightStepX = 0;
			}
			// Example: dx 4, dy -2 gives longest 4, shortest 2 and points
			// (0,0),(1,-1),(2,-1),(3,-2),(4,-2) relative to the start; there are always longest+1
			// points ending on the target.
			int numerator = longest >> 1;
			for (int step = 0; step <= longest; step++) {
				int[] grown = new int[path.length + 2];
				System.arraycopy(path, 0, grown, 0, path.length);
				path = grown;
				path[path.length - 2] = x;
				path[path.length - 1] = y;
				if ((numerator += shortest) >= longest) {
					numerator -= longest;
					x += diagStepX;
					y += diagStepY;
				} else {
					x += straightStepX;
					y += straightStepY;
				}
			}

			// Walk the path until the hero hits something
			if (path.length != 0) {
				// freeX/freeY track the last point where the centre, both sides and both head
				// probes are all clear; if the first point is blocked, the start is used.
				int freeX = path[0];
				int freeY = path[1];
				int step = 0;
				// When no point is blocked the loop ends and the hero keeps his current position
				// and state.
				while (step != path.length / 2) {
					int px = path[step << 1];
					int py = path[(step << 1) + 1];
					int hitCenter = isBlocked(px, py, tileMap, false, true, true);
					int hitLeft = isBlocked(px - heroHalfWidth, py, tileMap, false, true, true);
					int hitRight = isBlocked(px + heroHalfWidth, py, tileMap, false, true, true);
					int hitHeadRight = isBlocked(px + m_walkTopOfStepDelay, py + diagDropY, tileMap, false,
							true, true);
					int hitHeadLeft = isBlocked(px - m_walkTopOfStepDelay, py + diagDropY, tileMap, false,
							true, true);
					if (hitCenter == 0 && hitLeft == 0 && hitRight == 0 && hitHeadRight == 0 && hitHeadLeft == 0) {
						freeX = px;
						freeY = py;
						step++;
						continue;
					}
					// On a hit the hero goes back to the last clear point; with no ground below
					// any of the three probes he falls with input cleared.
					heroX = freeX;
					heroY = freeY;
					int groundMid = isBlocked(freeX, freeY + 1, tileMap, false, true, false);
					int groundLeft = isBlocked(freeX - heroHalfWidth, freeY + 1, tileMap, false, true, false);
					int groundRight = isBlocked(freeX + heroHalfWidth, freeY + 1, tileMap, false, true, false);
					if (groundMid == 0 && groundLeft == 0 && groundRight == 0) {
						changeHeroState(18);
						setInput(0);
						break;
					}
					long fallTime = GameCanvas.instance.elapsed - stateStartTime;
					// A fall in state 18 longer than 2000 elapsed units sets health to 1 and state
					// 58; otherwise he lands in state 17.
					if (heroState == 18 && fallTime > delayO * 10L) {
						energy = 1;
						changeHeroState(58);
						break;
					}
					changeHeroState(17);
					break;
				}
			}
		}

		if (heroState == 14 || heroState == 16 || heroState == 18 || heroState == 26 || heroState == 28
				|| heroState == 30 || heroState == 31) {

			// Ledge grab: an offset from the state's animation markers is added to the middle
			// probe and tried as a climb point.
			Animation anim = Animation.load("hero.anm3", frameNameFor(heroState));
			int parentY = 0;
			int parentX = 0;

			int numCol;
			int xCol;

			// Climb offsets come from the animation's markers, cached per state
			if (heroState != 16 && heroState != 18 && heroState != 28 && heroState != 30) {

				// States 14, 26 and 31 use marker Z; 16, 18, 28 and 30 use Z1, with Z2 as a second
				// point.
				if (!animFrameA.containsKey(frameNameFor(heroState))) {

					animFrameA.put(frameNameFor(heroState), new Integer(Animation.pointX(anim, "Z")));
					animFrameB.put(frameNameFor(heroState), new Integer(Animation.pointY(anim, "Z")));
				}

				numCol = (Integer) animFrameA.get(frameNameFor(heroState));
				xCol = (Integer) animFrameB.get(frameNameFor(heroState));

			} else {

				if (!animFrameC.containsKey(frameNameFor(heroState))) {

					animFrameC.put(frameNameFor(heroState), new Integer(Animation.pointX(anim, "Z1")));
					animFrameD.put(frameNameFor(heroState), new Integer(Animation.pointY(anim, "Z1")));

				}

				if (!animOffsetA.containsKey(frameNameFor(heroState))) {

					animOffsetA.put(frameNameFor(heroState), new Integer(Animation.pointX(anim, "Z2")));
					animOffsetB.put(frameNameFor(heroState), new Integer(Animation.pointY(anim, "Z2")));

				}

				numCol = (Integer) animFrameC.get(frameNameFor(heroState));
				xCol = (Integer) animFrameD.get(frameNameFor(heroState));
				parentX = (Integer) animOffsetA.get(frameNameFor(heroState));
				parentY = (Integer) animOffsetB.get(frameNameFor(heroState));

			}

			// Facing left mirrors both x offsets; y offsets stay as they are.
			if (facing == 0) {
				numCol = -numCol;
				parentX = -parentX;
			}

			int successNum = tryClimbTo(heroParams[12] + numCol,
					heroParams[13] + xCol);

			// Only the states with a Z2 marker get a second try.
			if (successNum == 0 && (heroState == 16 || heroState == 18 || heroState == 28 || heroState == 30)) {
				successNum = tryClimbTo(heroParams[12] + parentX, heroParams[13] + parentY);
			}
		}
	}

	/**
	 * Climbs onto a ledge when isBlocked returns 2 at the given point; returns 1 on success, 0
	 * without changing anything otherwise.
	 */
	private int tryClimbTo(int spot, int forcedHeroY) {

        int twostate;

		if ((twostate = isBlocked(spot, forcedHeroY, tileMap, true, false, true)) == 2) {

			/* Calculate the new height to jump to */
			heroX = (spot);
			// The hero's y becomes the first free row at or above the point, found with wantBlock
			// true.
			heroY = (findSurface(forcedHeroY, heroX, true));

			// Any result other than 1 sets facing right and scans x down to free space; a 1 sets
			// facing left, scans x up and shifts left by landOffset.
			int testForMobility = scanTileAbove(heroX, heroY + 1);

			if (testForMobility != 1) {
				facing = 1;

				/* Set the position */
				heroX = findFreeY(heroX, heroY + 1, 1);

			} else {
				facing = 0;
				heroX = findFreeY(heroX, heroY + 1, 0);

				heroX = heroX - landOffset;

			}

			/* Change the state */
			updateHitBox();

			// The climb state depends on how the hero got here: 14 or 26 give 19, 31 gives 33, any
			// other state gives 32.
			if (heroState == 14 || heroState == 26) {
				changeHeroState(19);
			} else {
				if (heroState == 31) {
					changeHeroState(33);
				} else {
					changeHeroState(32);
				}
			}

			return 1; // Climb succeeded

		}

		return 0; // Climb failed

	}

    /**
     * Despite the name, scans x along row surface: dir 1 moves toward -x, dir 0 toward +x.
     * Example: start 50, dir 1, blocked at 50 down to 47 returns 46. After 100 blocked pixels it
     * returns the start minus or plus 100.
     */
    private int findFreeY(int heroX, int surface, int dir) {

        int testLimit = 100;

        int i = heroX;
        int loops = 0;
        int hteState = 0;
        int d = (dir != 0) ? (-1) : +1;

        while (loops != testLimit) {

            hteState = isBlocked(i,
                    surface,
                    tileMap, false, true, true);

            if (hteState == 0) return i;

            i += d;
            ++loops;
        }

        return i;
    }

    /**
     * Also scans x, moving toward -x along row ay: a result of 0 returns 0, a result of 1 returns
     * 1, other results keep scanning; 100 steps without either return 1.
     */
    private int scanTileAbove(int ax, int ay) {
        int y = ax;

        int limit = 100;
        int i = 0;
        int hteState = 0;

        while (i != limit) {
            hteState = isBlocked(y, ay, tileMap, true, true, true);

            if (hteState == 0) return 0; // Clean air
            if (hteState == 1) return 1; // Something else

            --y;
            ++i;
        }

        return 1;
    }

	/**
	 * Tests the probe point stored at heroParams[coll] and heroParams[coll+1]; coll must be even.
	 */
	private boolean isSensorActive(int coll) {
        int result;

		if ((result = isBlocked(
				heroParams[coll],
				heroParams[coll + 1],
				tileMap,
				false,
				true,
				true)) != 0) return true;

		return false;
	}

    /* Checks the given coordinates for a collision */
    private boolean isTileBlocked(int ax, int ay) {
        // Any nonzero isBlocked result counts as blocked.
        int result;
        if ((result = isBlocked(ax, ay, tileMap, false, true, true)) != 0) return true;
        return false;
    }

	/**
	 * The argument acts as a direction: 0 checks one pixel left of probe 0/1, anything else one
	 * pixel right of probe 2/3. A free pixel sets state 11 and returns true; a blocked one clears
	 * input and returns false.
	 */
	private boolean tryWalkStep(int heroX) {

		int stoppable;

		boolean output = true;

		if (heroX == 0) {

			if ((stoppable = isBlocked(heroParams[0] - 1,
                                       heroParams[1],
                    tileMap, false, true, true)) == 0) {
				changeHeroState(11);
			} else {

				setInput(0);

				output = false;
			}
		}
		else {

			if ((stoppable = isBlocked(heroParams[2] + 1,
                                       heroParams[3],
                    tileMap, false, true, true)) == 0) {

				System.out.println("ChangeHeroState(HERO_STATE_RUN) ");

				changeHeroState(11);
			} else {
				setInput(0);

				output = false;
			}

		}

		return output;
	}

    /**
     * Walks the column x = origPC from spot toward checker and returns the coordinate just before
     * the first blocked tile, or spot when nothing blocks or the two are equal.
     */
    private int findEdge(int spot, int checker, int origPC, boolean origLeft) {

        int distance;

        if ((distance = Math.abs(checker - spot)) == 0) {
            return spot;
        }

        int sign = 1;
        if (spot > checker) {
            sign = -1;
        }
        int colpc = spot;
        int loopCount = 0;
        while (loopCount != distance) {

            int testResult;
            // A block on the very first probe returns one step behind spot.
            if ((testResult = isBlocked(origPC, colpc, tileMap, false, true, origLeft)) != 0) {

                return colpc - sign;
            }

            // Add direction
            colpc += sign;
            ++loopCount;
        }

        return spot;
    }

	/**
	 * Moves up from tempSurfaceY (y decreasing) to the first free row; wantBlock is passed as
	 * isBlocked's last flag.
	 */
	private int findSurface(int tempSurfaceY, int ax, boolean wantBlock) {

        int testLimit = 100;
        int dir = -1;

        int y = tempSurfaceY;

        int loopCount = 0;
        int testResult;
        while (loopCount != testLimit) {

            testResult = isBlocked(ax,
                                   y,
                    tileMap, false, true, wantBlock);

            if (testResult == 0) {
                return y;
            }

            y += dir;
            ++loopCount;
        }

        // After 100 blocked rows the starting row is returned unchanged.
        return tempSurfaceY;
    }

	/**
	 * Resets both camera target arrays the same way and stamps them with the current elapsed time.
	 */
	private void resetTargets() {

		camTargetX[6] = 0;
		camTargetX[1] = 0;

		camTargetX[2] = cameraBaseX;
		camTargetX[3] = GameCanvas.instance.elapsed;
		camTargetX[7] = 5;

		camTargetY[6] = 0;
		camTargetY[1] = 0;

		camTargetY[2] = cameraBaseX;
		camTargetY[3] = GameCanvas.instance.elapsed;
		camTargetY[7] = 5;

		cameraLock = 0;
	}

	/**
	 * Chooses the camera goal from heroState, facing and input; later blocks override earlier ones
	 * for the same state. Goals are set only when reset is true, except the follow logic while
	 * attached and the final bounding.
	 */
	private void updateCameraTarget(boolean reset) {

		if ((heroState == 11 || heroState == 60) && facing == 0 && reset) {
			resetTargets();

			goalSpeed = m_camTargetSpeed2;
			cameraX2 = 0;
		}

		if ((heroState == 11 || heroState == 60) && facing == 1 && reset) {
			resetTargets();

			goalSpeed = m_camTargetSpeed2;
			cameraX2 = Camera.getLimitX();
		}

		// Falling and jumping states aim the camera at the vertical limit; the block below may
		// still set x from the input direction.
		if ((heroState == 16 || heroState == 18 || heroState == 30 || heroState == 28
				|| heroState == 46)
				&& (reset)) {
			resetTargets();

			goalSpeed = m_camTargetJumpSpeed;
			cameraY2 = Camera.getLimitY();
		}

		if (heroState == 18 || heroState == 30 || heroState == 28
				|| heroState == 42 || heroState == 26)
		{
			if (inputType == 1 && reset) {
				resetTargets();

				goalSpeed = m_camTargetJumpSpeed;
				cameraX2 = 0;
			}

			if (inputType == 2 && (reset)) {
				resetTargets();

				goalSpeed = m_camTargetJumpSpeed;
				cameraX2 = Camera.getLimitX();
			}

			// With no input the goal sits 60 pixels ahead of the hero, and goalSpeed is left
			// unchanged.
			if (inputType == 0 && (reset)) {
				if (facing == 0) {
					cameraX2 = heroX - 60;
				} else {
					cameraX2 = heroX + 60;
				}
			}
		}

		if (heroState == 31 || heroState == 16 || heroState == 14 || heroState == 31) {
			if ((facing == 0) && (reset)) {
				resetTargets();

				goalSpeed = m_camTargetJumpSpeed;
				cameraX2 = 0;
			}

			if ((facing == 1) && (reset)) {
				resetTargets();

				goalSpeed = m_camTargetJumpSpeed;
				cameraX2 = Camera.getLimitX();
			}

		}

		// Example: state 10, hero at x 100, y 194, facing right gives a goal of (160, 98).
		if ((heroState == 32) || (heroState == 33)
				|| heroState == 19
				|| heroState == 20
				|| heroState == 10
				|| heroState == 35
				|| heroState == 34
				|| heroState == 12
				)

		{

			if (facing == 0 && reset) {
				cameraX2 = heroX - 60;
				cameraY2 = heroY - 96;
			}
		}

		if ((heroState == 32) || (heroState == 33)
				|| heroState == 19
				|| heroState == 20
				|| heroState == 10
				|| heroState == 35
				|| heroState == 34
				|| heroState == 12
				)

		{

			if (facing == 1 && reset) {
				cameraX2 = heroX + 60;
				cameraY2 = heroY - 96;
			}
		}

		if (heroState == 36 && reset) {
			cameraY2 = heroY + 91;
		}

		// While attached, the camera snaps to the hero when within squared distance 32, checked at
		// most once per gunDelay1_0; once close enough it keeps a fixed offset.
		if (boostLane != -1) {

			// Check the last camera update
			if (((GameCanvas.instance.elapsed - lastStatsTime) > gunDelay1_0) && !cameraSelectedPoint) {

				lastStatsTime = GameCanvas.instance.elapsed;

				int srcX = camTargetX[0];
				int srcY = camTargetY[0];

				int targetX = cameraX2;
				int targetY = cameraY2;

				int destX = targetX - srcX;
				int destY = targetY - srcY;

				// Squared distance is compared so no square root is needed; below 32 means less
				// than about 5.7 pixels.
				int destZ = destX * destX + destY * destY;

				// Camera is close to its target: snap it to the hero
				if (destZ < (8 * 4)) {

					goalSpeed = (followSpeed * 2);

					cameraX2 = heroX;
					cameraY2 = heroY;

					setTrackTargets(this.cameraX2, this.cameraY2, false);

				}

			}

			// Offset from the hero to the camera's current position; it is stored once both parts
			// are within 80 and 106.
			int destX = camTargetX[0] - heroX;

			int destY = camTargetY[0] - heroY;

			if (!cameraSelectedPoint) {
				int averageMax = 80;
				int averageMaxY = 106;

				if (Math.abs(destX) < averageMax && Math.abs(destY) < averageMaxY) {

					m_camTargetOffsetX = (destX);
					m_camTargetOffsetY = (destY);

					cameraSelectedPoint = true;
				}
			}
			// Keep the camera at the stored offset from the hero
			else {
				cameraX2 = heroX + m_camTargetOffsetX;
				cameraY2 = heroY + m_camTargetOffsetY;

				setTrackTargets(this.cameraX2, this.cameraY2, true);

			}

		}

		// Resting and landing states also reset goalSpeed to pursuitSpeed; x follows facing by
		// 60 pixels.
		if ((heroState == 10 || heroState == 59
				|| heroState == 17
				|| heroState == 58
				|| heroState == 29
				|| heroState == 45
				|| heroState == 46
				|| heroState == 47
				|| heroState == 45)
				&& reset

		) {

			cameraY2 = heroY - 96;

			goalSpeed = pursuitSpeed;

			if (facing == 0) {
				cameraX2 = heroX - 60;
			} else {
				cameraX2 = heroX + 60;
			}
		}

		// fillCameraTarget writes the bounds as min x, max x, min y, max y.
		int[] values = { 0, 0, 0, 0 };

		fillCameraTarget(values);

		// The x goal is kept at least 240 inside each horizontal bound.
		cameraX2 = MathUtil2.clamp(cameraX2, //
				values[0] + (320 - 80), //
				values[1] - (320 - 80) //
				);

		// The y goal is kept at least 320 inside each vertical bound.
		cameraY2 = MathUtil2.clamp(cameraY2, //
				values[2] + (480 - 160), //
				values[3] - (480 - 160));

	}

    /*
     * Holds the race screen's state and drawing: camera motion, enemy slots, per-enemy animation
     * lookups, and background, hero and HUD rendering. Camera motion lives in two nine-int track
     * arrays. setTrackTargets retargets them and advanceTrack moves them using
     * GameCanvas.instance.elapsed, so each position is recomputed from the time since the track last
     * changed rather than added up frame by frame. Enemies live in one flat int array of 25-int slots
     * filled by spawnEnemy, and the car ids and slot-1 codes it writes are what the frame and file
     * lookup methods switch on. The render methods read shared fields such as energy, bossAttackMode,
     * energyStart and lastPickupTime, and renderHud also moves bossAttackMode from 1 back to 2.
     */
    /***************************
     * track[0]: actual value
     * track[1]: speed
     * track[2]: acceleration
     * track[3]: last updated, epoch
     * track[4]: first value
     * track[5]: destination
     * track[6]: speed at track[3]
     * track[7]: state (0 accelerating, 1 cruising, 2 slow cruising, 3 braking, 4 arrived, 5 initialized)
     * track[8]: point after which braking starts
     ***************************/
    private static void advanceTrack(int[] track, int speedLimit, int stayLimit) {
        // Moves a track under constant acceleration from its last base point: position = track[4]
        // + v0*t/1000 + a*t*t/2/1000000, with t in ms since track[3], speed in units per second
        // and acceleration in units per second squared. For example, v0 = 50, a = 270, t = 1000
        // gives 0 + 50 + 135 = 185 units of travel. Arrived (4) and initialized (5) tracks are
        // never moved, and a call in the same millisecond as the base does nothing.
        int brakePoint = track[8];
        int epochDelta = GameCanvas.instance.elapsed - track[3];
        if (track[7] != 4 && track[7] != 5 && epochDelta != 0) {
            int previousSpeed = track[1];
            if (track[2] != 0) {
                // Speed is only recomputed while accelerating; at zero acceleration track[1] keeps
                // its cruising value.
                track[1] = track[6] + track[2] * epochDelta / unitScale;
            }
            track[0] = track[4] + epochDelta * track[6] / unitScale + epochDelta * track[2] * epochDelta / 2 / unitScale / unitScale;
            int target = track[5];
            int position = track[0];
            int start = track[4];
            int speed = track[1];
            int accel = track[2];
            boolean braking = track[7] == 3;
            // the stop condition: arrived, passed the destination or turned around while braking
            if ((position >= target - tolerance && position <= target + tolerance)
                    || (target <= position && (braking
                        ? (accel != 0 ? accel < 0 : speed > 0 && start < position)
                        : (accel != 0 ? accel > 0 : speed > 0 && start < position)))
                    || (target >= position && (braking
                        ? (accel != 0 ? accel > 0 : speed < 0 && start > position)
                        : (accel != 0 ? accel < 0 : speed < 0 && start > position)))
                    || (braking && previousSpeed * speed < 0)) {
                // On arrival the position snaps exactly onto the destination and speed is zeroed,
                // so a later retarget starts from rest at a known point.
                track[7] = 4;
                track[1] = previousSpeed;
                track[1] = 0;
                track[0] = track[5];
                return;
            }
            boolean changed = false;
            // Braking starts once the position has crossed track[8] while the destination lies
            // beyond it, and never again once the track is already braking or slow cruising.
            boolean startBraking = track[7] != 2 && track[7] != 3
                    && (track[0] >= brakePoint && track[5] > brakePoint || track[0] <= brakePoint && track[5] < brakePoint);
            // A track already moving no faster than stayLimit in either direction is not braked,
            // since braking would stall it short of the destination.
            if (startBraking && stayLimit != 0
                    && (track[1] <= 0 && track[1] >= -stayLimit || track[1] > 0 && track[1] <= stayLimit)) {
                startBraking = false;
            }
            if (startBraking) {
                // deceleration that stops exactly at the destination
                track[2] = track[1] * track[1] / (2 * (track[5] > track[0] ? track[5] - track[0] : track[0] - track[5]));
                if (track[1] > 0) {
                    track[2] = -track[2];
                }
                track[7] = 3;
                changed = true;
            } else if (track[7] != 2 && track[7] != 1) {
                boolean keepSpeed = false;
                // Reaching the speed limit in either direction switches to cruising (state 1) at
                // the current speed.
                if (speedLimit != 0 && track[7] != 3
                        && (track[1] >= 0 && track[1] >= speedLimit || track[1] < 0 && track[1] <= -speedLimit)) {
                    track[7] = 1;
                    keepSpeed = true;
                } else if (stayLimit != 0 && track[7] == 3
                        && (track[1] >= 0 && track[1] <= stayLimit || track[1] < 0 && track[1] >= -stayLimit)) {
                    track[7] = 2;
                    keepSpeed = true;
                }
                if (keepSpeed) {
                    track[2] = 0;
                    changed = true;
                }
            }
            if (changed) {
                // Any state change rebases the motion formula at the current time, position and
                // speed, so the next call integrates from here with the new acceleration.
                track[3] = GameCanvas.instance.elapsed;
                track[4] = track[0];
                track[6] = track[1];
            }
            return;
        }
    }

    private void setTrackTargets(int dx, int dy, boolean initialize) {
        // Initialization puts each track at rest on its own destination in state 5, so
        // advanceTrack leaves it alone until a new destination or a goalSpeed change retargets it.
        // It needs camTargetX and camTargetY to be arrays of at least nine ints.
        if (initialize) {
            camTargetX[5] = camTargetX[4] = camTargetX[0] = dx;
            camTargetX[6] = camTargetX[1] = 0;
            camTargetX[2] = cameraBaseX;
            camTargetX[3] = GameCanvas.instance.elapsed;
            camTargetX[7] = 5;
            camTargetY[5] = camTargetY[4] = camTargetY[0] = dy;
            camTargetY[6] = camTargetY[1] = 0;
            camTargetY[2] = cameraBaseX;
            camTargetY[3] = GameCanvas.instance.elapsed;
            camTargetY[7] = 5;
        }
        // Retargeting restarts from the current position with acceleration pointed toward the new
        // destination and a braking point offset from the start by MathUtil2.scale of the
        // distance.
        if (dx != camTargetX[5] || cameraLock != goalSpeed) {
            camTargetX[5] = dx;
            camTargetX[4] = camTargetX[0];
            if (camTargetX[4] < camTargetX[5]) {
                camTargetX[2] = cameraBaseX;
            } else {
                camTargetX[2] = -cameraBaseX;
            }
            camTargetX[3] = GameCanvas.instance.elapsed;
            camTargetX[7] = 0;
            camTargetX[8] = camTargetX[4] + MathUtil2.scale(camTargetX[5] - camTargetX[4], 75);
            // A track already moving toward the new destination keeps its speed; otherwise it
            // restarts at minSpeed in the right direction, so it never begins at zero or reverses
            // its motion abruptly.
            if ((camTargetX[4] < camTargetX[5] && camTargetX[1] > 0)
                    || (camTargetX[4] > camTargetX[5] && camTargetX[1] < 0)) {
                camTargetX[6] = camTargetX[1];
            } else {
                if (camTargetX[4] < camTargetX[5]) {
                    camTargetX[6] = minSpeed;
                } else {
                    camTargetX[6] = -minSpeed;
                }
                camTargetX[1] = camTargetX[6];
            }
        }
        // goalSpeed caps cruising speed and minSpeed is the crawl speed below which braking gives
        // way to slow cruising.
        advanceTrack(camTargetX, goalSpeed, minSpeed);
        if (dy != camTargetY[5] || cameraLock != goalSpeed) {
            camTargetY[5] = dy;
            camTargetY[4] = camTargetY[0];
            // Only the vertical track uses the faster boost acceleration while a boost lane is
            // set.
            int bootAccel = cameraBaseX;
            if (boostLane != -1) {
                bootAccel = fastSpeed;
            }
            if (camTargetY[4] < camTargetY[5]) {
                camTargetY[2] = bootAccel;
            } else {
                camTargetY[2] = -bootAccel;
            }
            camTargetY[3] = GameCanvas.instance.elapsed;
            camTargetY[7] = 0;
            camTargetY[8] = camTargetY[4] + MathUtil2.scale(camTargetY[5] - camTargetY[4], 75);
            if ((camTargetY[4] < camTargetY[5] && camTargetY[1] > 0)
                    || (camTargetY[4] > camTargetY[5] && camTargetY[1] < 0)) {
                camTargetY[6] = camTargetY[1];
            } else {
                if (camTargetY[4] < camTargetY[5]) {
                    camTargetY[6] = minSpeed;
                } else {
                    camTargetY[6] = -minSpeed;
                }
                camTargetY[1] = camTargetY[6];
            }
        }
        advanceTrack(camTargetY, goalSpeed, minSpeed);
        // Recorded after both tracks have had a chance to retarget, so one goalSpeed change
        // reaches both axes.
        if (cameraLock != goalSpeed) {
            cameraLock = goalSpeed;
        }
    }

    // enemies are stored in slots of 25 ints; returns the slot offset or -1 if no slot is free
    private int spawnEnemy(int carId, int posX, int posY, int frameOrder, int[] actuallySpawned) {
        // Slots are scanned in order and the first free one is taken; ints past the last full
        // 25-int slot are never used. The return value is the slot's offset in enemies, not its
        // index.
        for (int slot = 0; slot != enemies.length / 25; slot++) {
            int i = slot * 25;
            // carId must be nonzero or the slot would still read as free.
            if (enemies[i] == 0) {
                enemies[i] = carId;
                enemies[i + 1] = 0;
                enemies[i + 2] = GameCanvas.instance.elapsed;
                enemies[i + 3] = posX;
                enemies[i + 4] = posY;
                // Offsets 5 and 6 start as copies of the spawn point and offset 7 as a second
                // timestamp, alongside the position in offsets 3 and 4.
                enemies[i + 5] = posX;
                enemies[i + 6] = posY;
                enemies[i + 7] = GameCanvas.instance.elapsed;
                enemies[i + 9] = 3;
                enemies[i + 8] = 0;
                // Offsets 10 and 12 get non-negative random values from randomInRange(0, 100).
                enemies[i + 10] = Math.abs(randomInRange(0, 100));
                enemies[i + 12] = Math.abs(randomInRange(0, 100));
                enemies[i + 13] = 0;
                enemies[i + 15] = frameOrder;
                enemies[i + 11] = getSpawnDelay(carId);
                // These ids are placed on the surface found by findEdge in the 100 units below
                // posY, and both y copies are moved there.
                if (carId == 1000 || carId == 1005 || carId == 1007 || carId == 1011 || carId == 1017) {
                    enemies[i + 4] = findEdge(posY, posY + 100, posX, false);
                    enemies[i + 6] = findEdge(posY, posY + 100, posX, false);
                    enemies[i + 1] = 1;
                }
                // When extra spawn parameters are given, these ids start with code 38 and a frame
                // order of 0 or 1 depending on whether actuallySpawned[2] is zero.
                if ((carId == 1000 || carId == 1005 || carId == 1011 || carId == 1017) && actuallySpawned != null
                        && actuallySpawned.length > 2) {
                    enemies[i + 1] = 38;
                    if (actuallySpawned[2] == 0) {
                        enemies[i + 15] = 0;
                    } else {
                        enemies[i + 15] = 1;
                    }
                }
                if (carId == 1004) {
                    enemies[i + 1] = 14;
                }
                if (carId == 1002) {
                    enemies[i + 1] = 2;
                }
                if (carId == 1020) {
                    enemies[i + 1] = 40;
                }
                if (carId == 1006) {
                    enemies[i + 1] = 2;
                    // The three extra parameters are stored in offsets 21 to 23 only when
                    // actuallySpawned has more than four entries.
                    if (actuallySpawned.length > 4) {
                        enemies[i + 21] = actuallySpawned[2];
                        enemies[i + 22] = actuallySpawned[3];
                        enemies[i + 23] = actuallySpawned[4];
                    }
                }
                if (carId == 1009) {
                    // p picks a height on a rise-and-fall profile: for p = 25, lift = 120*25/50 =
                    // 60 with code 8; for p = 75, lift = 120 - 120*25/50 = 60 with code 9; p = 50
                    // gives the full 120. The raw posY is kept in offset 21 and the enemy is drawn
                    // lifted above it.
                    int p = 0;
                    if (actuallySpawned.length > 2) {
                        p = actuallySpawned[2];
                    }
                    int lift;
                    if (p <= 50) {
                        enemies[i + 1] = 8;
                        lift = barWidth * p / 50;
                    } else {
                        enemies[i + 1] = 9;
                        lift = barWidth - barWidth * (p - 50) / 50;
                    }
                    enemies[i + 6] = posY - lift;
                    enemies[i + 4] = posY - lift;
                    enemies[i + 21] = posY;
                    enemies[i + 15] = 1;
                }
                return i;
            }
        }
        // A full array is reported on the console and -1 is returned, so callers must check before
        // using the offset.
        System.out.println("dedected no room for new enemy ");
        return -1;
    }

    // sprite names method
    private static String frameNameFor(int carId, int frameCount) {
        // Maps a car id and the code passed as frameCount to an animation frame name, returning
        // "no" when the pair has no frame. The slot-1 codes that spawnEnemy writes, such as 38,
        // 14, 2, 40, 8 and 9, all appear here.
        if (carId == 1000) {
            if (frameCount == 1) {
                return "22";
            } else if (frameCount == 3) {
                return "21";
            } else if (frameCount == 18) {
                return "21";
            } else if (frameCount == 4) {
                return "18";
            } else if (frameCount == 7) {
                return "12";
            } else if (frameCount == 2) {
                return "13";
            } else if (frameCount == 17) {
                return "25";
            } else if (frameCount == 38) {
                return "13";
            }
        }
        // Some ids return one frame whatever code is passed.
        if (carId == 2021) {
            return "26";
        }
        if (carId == 1017) {
            if (frameCount == 1) {
                return "11";
            } else if (frameCount == 3 || frameCount == 37) {
                return "14";
            } else if (frameCount == 36) {
                return "15";
            } else if (frameCount == 4) {
                return "18";
            } else if (frameCount == 7) {
                return "12";
            } else if (frameCount == 2) {
                return "10";
            } else if (frameCount == 17) {
                return "13";
            } else if (frameCount == 29) {
                return "16";
            } else if (frameCount == 30) {
                return "17";
            } else if (frameCount == 31) {
                return "17";
            } else if (frameCount == 35) {
                return "19";
            } else if (frameCount == 38) {
                return "10";
            }
        }
        if (carId == 1011) {
            if (frameCount == 1) {
                return "22";
            } else if (frameCount == 3) {
                return "21";
            } else if (frameCount == 18) {
                return "29";
            } else if (frameCount == 4) {
                return "18";
            } else if (frameCount == 7) {
                return "12";
            } else if (frameCount == 2) {
                return "13";
            } else if (frameCount == 17) {
                return "25";
            } else if (frameCount == 29) {
                return "26";
            } else if (frameCount == 30) {
                return "27";
            } else if (frameCount == 31) {
                return "28";
            } else if (frameCount == 38) {
                return "15";
            }
        }
        if (carId == 1005) {
            if (frameCount == 1) {
                return "11";
            } else if (frameCount == 3) {
                return "15";
            } else if (frameCount == 18) {
                return "15";
            } else if (frameCount == 4) {
                return "18";
            } else if (frameCount == 7) {
                return "13";
            } else if (frameCount == 2) {
                return "10";
            } else if (frameCount == 17) {
                return "17";
            } else if (frameCount == 38) {
                return "10";
            }
        }
        if (carId == 2022) {
            if (frameCount == 45) {
                return "10";
            } else if (frameCount == 46) {
                return "10";
            } else if (frameCount == 47) {
                return "11";
            } else if (frameCount == 48) {
                return "13";
            } else if (frameCount == 49) {
                return "14";
            }
        }
        if (carId == 1020) {
            if (frameCount == 40 || frameCount == 42 || frameCount == 41 || frameCount == 44) {
                return "10";
            }
        }

        if (carId == 1007) {
            if (frameCount == 1) {
                return "11";
            } else if (frameCount == 2) {
                return "10";
            } else if (frameCount == 17) {
                return "15";
            } else if (frameCount == 21) {
                return "18";
            } else if (frameCount == 22) {
                return "13";
            } else if (frameCount == 23) {
                return "14";
            } else if (frameCount == 24) {
                return "11";
            } else if (frameCount == 25) {
                return "16";
            } else if (frameCount == 26) {
                return "15";
            } else if (frameCount == 27) {
                return "15";
            } else if (frameCount == 28) {
                return "15";
            }
        }
        if (carId == 1001) {
            if (frameCount == 8 || frameCount == 9) {
                return "10";
            } else if (frameCount == 7) {
                return "11";
            }
        }
        if (carId == 1012) {
            if (frameCount == 8 || frameCount == 9) {
                return "10";
            } else if (frameCount == 7) {
                return "11";
            } else if (frameCount == 6) {
                return "14";
            } else if (frameCount == 39) {
                return "20";
            }
        }
        if (carId == 1015) {
            if (frameCount == 8 || frameCount == 9 || frameCount == 32 || frameCount == 34) {
                return "15";
            } else if (frameCount == 7 || frameCount == 33) {
                return "16";
            } else if (frameCount == 6) {
                return "17";
            } else if (frameCount == 6) {
                return "17";
            } else if (frameCount == 39) {
                return "21";
            }
        }
        // Ids 1008, 1009, 1010 and 1019 also ignore the code.
        if (carId == 1008) {
            return "58";
        }
        if (carId == 1010 || carId == 1019) {
            return "35";
        }
        if (carId == 1002) {
            if (frameCount == 2) {
                return "11";
            } else if (frameCount == 10) {
                return "14";
            } else if (frameCount == 11) {
                return "24";
            } else if (frameCount == 12) {
                return "12";
            } else if (frameCount == 13) {
                return "22";
            }
        }
        if (carId == 1003) {
            if (frameCount == 14) {
                return "45";
            }
        }
        if (carId == 1004) {
            if (frameCount == 14) {
                return "30";
            } else if (frameCount == 15) {
                return "32";
            } else if (frameCount == 16) {
                return "31";
            }
        }
        if (carId == 1009) {
            return "54";
        }
        if (carId == 1006) {
            if (frameCount == 19) {
                return "21";
            } else if (frameCount == 20) {
                return "20";
            }
        }
        return "no";
    }

    private static String altFrameNameFor(int carId, int frameCount) {
        // Second frame name for a few ids and codes, drawn alongside the main one; "no" means
        // there is none.
        if (carId == 1000) {
            if (frameCount == 4) {
                return "18";
            } else if (frameCount == 5) {
                return "25";
            } else if (frameCount == 6) {
                return "10";
            }
        }
        if (carId == 1005) {
            if (frameCount == 4) {
                return "18";
            } else if (frameCount == 5) {
                return "25";
            } else if (frameCount == 6) {
                return "10";
            }
        }
        if (carId == 1011) {
            if (frameCount == 4) {
                return "18";
            } else if (frameCount == 5) {
                return "25";
            } else if (frameCount == 6) {
                return "10";
            }
        }
        if (carId == 1017) {
            if (frameCount == 4) {
                return "18";
            } else if (frameCount == 5) {
                return "25";
            } else if (frameCount == 6) {
                return "10";
            }
        }
        if (carId == 1003) {
            if (frameCount == 14) {
                return "46";
            }
        }
        return "no";// no frame
    }

    private static String animFileFor(int carId) {
        // Ids without a branch below fall back to the same file as 1000.
        String source = "enemy_2.anm3";
        if (carId == 1000) {
            source = "enemy_2.anm3";
        }
        if (carId == 1011) {
            source = "enemy_5.anm3";
        }
        if (carId == 1017) {
            source = "enemy_6.anm3";
        }
        if (carId == 2021) {
            source = "shot.anm3";
        }
        if (carId == 1001) {
            source = "enemy_1.anm3";
        }
        if (carId == 1002) {
            source = "enemy_4.anm3";
        }
        if (carId == 1003) {
            source = "objects.anm3";
        }
        if (carId == 1004) {
            source = "objects.anm3";
        }
        if (carId == 1005) {
            source = "enemy_3.anm3";
        }
        if (carId == 2022) {
            source = "enemy_car.anm3";
        }
        if (carId == 1006) {
            source = "objects.anm3";
        }
        if (carId == 1007) {
            source = "boss_1.anm3";
        }
        if (carId == 1020) {
            source = "boss_4.anm3";
        }
        if (carId == 1008) {
            source = "objects.anm3";
        }
        if (carId == 1009 || carId == 1019) {
            source = "objects.anm3";
        }
        if (carId == 1010) {
            source = "objects.anm3";
        }
        if (carId == 1012) {
            source = "hero_bots.anm3";
        }
        if (carId == 1015) {
            source = "hero_bots.anm3";
        }
        return source;
    }

    private static String boxFileFor(int carId) {
        // Only the listed ids have a box file; all others get "no".
        String source = "no";
        if (carId == 1000) {
            source = "box.anm3";
        }
        if (carId == 1011) {
            source = "box.anm3";
        }
        if (carId == 1017) {
            source = "box.anm3";
        }
        if (carId == 1005) {
            source = "box.anm3";
        }
        if (carId == 1003) {
            source = "objects.anm3";
        }
        return source;
    }

    private void renderBackground(Graphics g) {
        // The full 480x640 screen is cleared to black and the clip reset before tiling, so nothing
        // from the previous frame shows through gaps.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 480, 640);
        g.setClip(0, 0, 480, 640);
        // cameraY4 is overwritten only while the background is drawn and restored at the end, so
        // its value outside this method is unchanged.
        int tempY4 = cameraY4;
        // The scroll value grows by one unit every 3 ms; at elapsed 3000 it is 2432 + 1000 = 3432.
        int leftTickFilePart = baseOffset + GameCanvas.instance.elapsed / 3;
        cameraY4 = leftTickFilePart - 1280;

        // The remainder wraps with a period set by the road tile's height, so the road pattern
        // repeats seamlessly as the scroll grows.
        final int middleRoadScroll = leftTickFilePart % (raceSprite.frames[1].height * 10000 / 4472);

        /* road */
        int RX = isoToScreenX(0, leftTickFilePart + middleRoadScroll);
        int RY = isoToScreenY(0, leftTickFilePart + middleRoadScroll);
        final int fillierEpochPart = leftTickFilePart % (raceSprite.frames[2].height * 10000 / 4472);
        int eibSX = isoToScreenX(0 + leftOffset, leftTickFilePart + fillierEpochPart);
        int eibSY = isoToScreenY(0 + leftOffset, leftTickFilePart + fillierEpochPart);
        int eobSX = isoToScreenX(0 + rightOffset, leftTickFilePart + fillierEpochPart);
        int eobSY = isoToScreenY(0 + rightOffset, leftTickFilePart + fillierEpochPart);

        // Filler row count comes from how many filler tiles fit in 1280, so a 128-pixel-high frame
        // gives 10 rows. Each row shifts right by one tile width and up by one tile height to
        // follow the diagonal.
        int b = 1280 / raceSprite.frames[2].height;
        for (int i = 0; i != b; i++) {
            for (int ii = 0; ii != columns; ii++) {
                int fillierX = eibSX + raceSprite.frames[2].width * i + raceSprite.frames[2].width * ii;
                int fillierY = eibSY - raceSprite.frames[2].height * i;

                SpriteDraw.drawTextGlyph(g, raceSprite, 2, false, fillierX, fillierY - raceSprite.frames[2].height);
            }
            for (int ii = 0; ii != columns; ii++) {
                int fillierX = eobSX + raceSprite.frames[2].width * i + raceSprite.frames[2].width * ii;
                int fillierY = eobSY - raceSprite.frames[2].height * i;

                SpriteDraw.drawTextGlyph(g, raceSprite, 2, false, fillierX, fillierY - raceSprite.frames[2].height);
            }
        }
        // Each road tile is drawn with frame 8 right beside it and a column of rows edge pieces
        // barOffset further right, stepping tileSpacing right and one tile up per step.
        int road = 1173 / raceSprite.frames[1].height;
        for (int o = 0; o != road; o++) {
            int marginX = RX + tileSpacing * o;
            int ObjectY = RY - raceSprite.frames[1].height * o;

            SpriteDraw.drawTextGlyph(g, raceSprite, 1, false, marginX, ObjectY - raceSprite.frames[1].height);
            SpriteDraw.drawTextGlyph(g, raceSprite, 8, false, marginX + raceSprite.frames[1].width, ObjectY - raceSprite.frames[1].height);
            {
                int edgeX = marginX + raceSprite.frames[1].width + barOffset;
                for (int l = 0; l != rows; l++) {
                    SpriteDraw.drawTextGlyph(g, raceSprite, 6, false, edgeX, ObjectY + l * raceSprite.frames[6].height);
                }
            }
        }
        cameraY4 = tempY4;
    }

    private void renderHero(Graphics g) {
        // The hero's position is projected to screen coordinates with the same helpers as the
        // background.
        int cx = isoToScreenX(heroX, heroY);
        int cy = isoToScreenY(heroX, heroY);

        String str = "10", file = "hero_car.anm3";
        if (heroState == 53) {
            str = "12";
        }
        // Boss attack mode 1 overrides the heroState frame choice.
        if (bossAttackMode == 1) {
            str = "13";
        }
        boolean lastKeyMoved = true;
        // For 2000 ms after a pickup the hero is hidden during the second half of every 200 ms, a
        // 5 Hz blink.
        if (GameCanvas.instance.elapsed - lastPickupTime < 2000 && GameCanvas.instance.elapsed % 200 > 100) {
            // blinking
            lastKeyMoved = false;
        }
        if (lastKeyMoved) {
            Animation.draw(g, str, file, false, cx, cy, GameCanvas.instance.elapsed, 0L, true, false);// drawed hero
        }
        // Other animations are drawn even on blink frames when the hero itself is hidden.
        drawAnimations(g);
    }

    private void renderHud(Graphics g) {
        Animation.draw(g, "10", "interface_2.anm3", false, 0, 0, GameCanvas.instance.elapsed, 0L, true, false);

        Animation animation_interface_2 = Animation.load("interface_2.anm3", "10");

        if (hpBarX == -1) {
            hpBarX = Animation.pointX(animation_interface_2, "HP");
        }
        if (hpBarY == -1) {
            hpBarY = Animation.pointY(animation_interface_2, "HP");
        }

        if (hpEndX == -1) {
            hpEndX = Animation.pointX(animation_interface_2, "HP_END");
        }

        // The HP bar is drawn full but clipped to a width proportional to energy out of 100;
        // energy 20 over a 200-pixel span shows 40 pixels.
        int hpWidth = energy * (hpEndX - hpBarX) / 100;
        SpriteDraw.restoreClip(new Rect(hpBarX, 0, hpWidth, 640));
        Animation.draw(g, "12", "interface_2.anm3", false, hpBarX, hpBarY, 0L, 0L, false, false);

        // The clip is reset before the next bar so the HP clip does not cut it.
        SpriteDraw.resetClip();

        if (enBarX == -1) {
            enBarX = Animation.pointX(animation_interface_2, "EN");
        }
        if (enBarY == -1) {
            enBarY = Animation.pointY(animation_interface_2, "EN");
        }

        if (enEndX == -1) {
            enEndX = Animation.pointX(animation_interface_2, "EN_END");
        }

        int modeInterval = GameCanvas.instance.elapsed - energyStart;
        if (bossAttackMode == 2) {
            // the energy bar fills up over 5 seconds
            if (modeInterval > 5000) {
                modeInterval = 5000;
            }
            // Fill time is capped at 5000 ms; 2500 ms into the phase over a 200-pixel span gives a
            // width of 100.
            int enWidth = modeInterval * (enEndX - enBarX) / 5000;
            SpriteDraw.restoreClip(new Rect(enBarX, 0, enWidth, 640));
            Animation.draw(g, "13", "interface_2.anm3", false, enBarX, enBarY, 0L, 0L, false, false);

            SpriteDraw.resetClip();
            // The animated frame "11" is drawn over the energy bar only once it is completely
            // full.
            if (modeInterval == 5000) {
                Animation.draw(g, "11", "interface_2.anm3", false, enBarX, enBarY, GameCanvas.instance.elapsed, 0L, true, false);
            }
        }
        if (bossAttackMode == 1) {
            // the energy bar drains over 2 seconds, then refills
            if (modeInterval > 2000) {
                modeInterval = 2000;
                energyStart = GameCanvas.instance.elapsed;
                bossAttackMode = 2;
            }
            // Width shrinks linearly from the full span; 500 ms into a 200-pixel span gives 200 -
            // 50 = 150, and it is never allowed below 0.
            int enWidth = (enEndX - enBarX) - modeInterval * (enEndX - enBarX) / 2000;
            if (enWidth < 0) {
                enWidth = 0;
            }
            SpriteDraw.restoreClip(new Rect(enBarX, 0, enWidth, 640));
            Animation.draw(g, "13", "interface_2.anm3", false, enBarX, enBarY, 0L, 0L, false, false);

            SpriteDraw.resetClip();
        }
        // The button shows glyph 83 only while the last key is 53, and glyph 84 otherwise.
        if (lastTouchPressedKey != 2147483642 && lastTouchPressedKey == 53) {
            SpriteDraw.drawTextGlyph(g, MenuScreen.instance.uiSheet, 83, false, buttonX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        } else {
            SpriteDraw.drawTextGlyph(g, MenuScreen.instance.uiSheet, 84, false, buttonX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        }
        MenuScreen.instance.drawBottomIcon(g);
    }

    /*
     * Holds the per-level game state and draws shots and entities each frame, and it checks the hero's
     * item pickups. Shots, entities and items live in flat int arrays of fixed-size records (8, 25 and
     * 5 ints), where a first field of 0 marks an empty slot. drawShots and drawEntities recompute
     * positions from GameCanvas.instance.elapsed while drawing, so shot heights, chain lengths and
     * boss arm hit points are written back during rendering. collectPickups tests item records against
     * a box around the hero; a checkpoint item copies the entity and shot arrays into their saved
     * twins and records the hero position.
     */
    //---------------------------------------------------------------------
    // Состояние героя и игра

    //---------------------------------------------------------------------
    //
    // Рендер пулек
    //---------------------------------------------------------------------
    private void drawShots(Graphics g) {
        // Each shot uses 8 consecutive ints; the loop uses != so the array length must be a
        // multiple of 8.
        int shots2 = bulletData.length / 8; // количество записей
        for (int i2 = 0; i2 != shots2; i2++) {
            int field2 = i2 * 8;

            // A zero kind marks a free slot, which is skipped.
            if (bulletData[field2] != 0) {

                // Age of the shot in ticks; a negative age means its start tick is still ahead, so
                // it is neither moved nor drawn this frame.
                int dt3 = GameCanvas.instance.elapsed - bulletData[field2 + 6];
                if (dt3 >= 0) {
                    // Сохраняем текущее время пули
                    bulletData[field2 + 7] = GameCanvas.instance.elapsed;

                    // Falling shots: height is recomputed from the starting height, not decreased
                    // step by step, so a skipped frame cannot leave it wrong.
                    if (bulletData[field2] == kindBossAim
                            || bulletData[field2] == kindEnemyCar) {
                        int speedY = bulletData[field2 + 3];
                        // Example: starting height 100 at age 200 gives 100 - 200/4 = 50; at age
                        // 500 it would be -25 and is clamped to 0.
                        int newY = speedY - dt3 / approachDivA;
                        if (newY < 0) {
                            newY = 0;
                        }

                        // Stored height is then used both here and by any other code that reads
                        // field 4.
                        bulletData[field2 + 4] = newY;

                        int sx = isoToScreenX(bulletData[field2 + 1], bulletData[field2 + 2]);
                        int sy = isoToScreenY(bulletData[field2 + 1], bulletData[field2 + 2]);

                        // Frame "17" is drawn at the ground position and the shot sprite above it,
                        // lifted by the current height.
                        Animation.draw(g, "17", "interface_2.anm3", false,
                                sx, sy, GameCanvas.instance.elapsed, 0, true, false);
                        if (bulletData[field2] == kindBossAim) {
                            Animation.draw(g, "15", "boss_3.anm3", false,
                                    sx, sy - bulletData[field2 + 4], GameCanvas.instance.elapsed, 0, true, false);
                        }
                        if (bulletData[field2] == kindEnemyCar) {
                            Animation.draw(g, "15", "enemy_car.anm3", false,
                                    sx, sy - bulletData[field2 + 4], GameCanvas.instance.elapsed, 0, true, false);
                        }
                    }

                    // Kind 2 moves along the second iso axis; example: base 40 at age 600 gives 40
                    // + 600/6 = 140, drawn at iso (field1, 140).
                    if (bulletData[field2] == kindBossSpread) {
                        bulletData[field2 + 5] = bulletData[field2 + 2] + dt3 / approachDivB;

                        Animation.draw(g, "20", "boss_3.anm3", false,
                                isoToScreenX(bulletData[field2 + 1], bulletData[field2 + 5]),
                                isoToScreenY(bulletData[field2 + 1], bulletData[field2 + 5]),
                                GameCanvas.instance.elapsed, 0, true, false);
                    }

                    if (bulletData[field2] == kindBossHoming) {
                        // Kind 3 uses the same rule with approachDivC and draws a different
                        // sprite.
                        bulletData[field2 + 5] = bulletData[field2 + 2] + dt3 /approachDivC;
                        Animation.draw(g, "15", "enemy_car.anm3", false,
                                isoToScreenX(bulletData[field2 + 1], bulletData[field2 + 5]),
                                isoToScreenY(bulletData[field2 + 1], bulletData[field2 + 5]),
                                GameCanvas.instance.elapsed, 0, true, false);
                    }

                    // Kind 4 runs backwards: base 40 at age 700 gives 40 - 700/7 = -60.
                    if (bulletData[field2] == kindBossRetreat) {
                        bulletData[field2 + 5] = bulletData[field2 + 2] - dt3 /retreatDiv;
                        Animation.draw(g, "12", "enemy_car.anm3", false,
                                isoToScreenX(bulletData[field2 + 1], bulletData[field2 + 5]),
                                isoToScreenY(bulletData[field2 + 1], bulletData[field2 + 5]),
                                GameCanvas.instance.elapsed, 0, true, false);
                    }
                }
            }
        }
    }

    // Отрисовка сущнсотей
    private void drawEntities(Graphics g) {
        // Set to 1 once the hero has been drawn between entities during this call, so the fallback
        // after the loops does not draw it again.
        int field3 = 0;
        int kind;
        int sface;
        java.lang.String animName;
        java.lang.String fname2;
        boolean e3;
        boolean e5;
        boolean flip2;
        int[] tips;
        int[] dims;
        int[] tips3;
        int[] dims3;
        int x2;
        int f5;
        int anim;
        int iw;
        int stepA;
        int stepB;
        int need;
        int count;

        // Two passes over the same records; the distance test runs in both, but drawing happens
        // only when pass equals 1.
        for (int pass = 0; pass != 2; pass++) {
            for (int i1 = 0; i1 != enemies.length / 25; i1++) {
                int field = i1 * 25;
                if ((kind = enemies[field]) != 0) {
                    // Squared distance from the hero to the entity's world position, compared
                    // without a square root.
                    int dx1 = heroX - enemies[field + 5];
                    int dy1 = heroY - enemies[field + 6];
                    // Entities more than 640 units away (squared distance above 409600) are
                    // skipped, except for the listed kinds, which are always drawn however far
                    // they are.
                    if ((dx1 * dx1 + dy1 * dy1 > 409600) && enemies[field] != 1014 && enemies[field] != 1018 && enemies[field] != 1020 && enemies[field] != 1007 && enemies[field] != 1010 && enemies[field] != 2022 && enemies[field] != 1003) {
                        continue;
                    }

                    if (1 == pass) {
                        sface = enemies[field + 1];
                        int sx = isoToScreenX(enemies[field + 5], enemies[field + 6]);
                        int sy = isoToScreenY(enemies[field + 5], enemies[field + 6]);

                        // Screen cull: a position outside -240..720 by -320..800 is skipped,
                        // except for kinds 1010, 1019 and 1020, whose parts are drawn at other
                        // positions.
                        if ((sx < -240 || sx > 720 || sy < -320 || sy > 800)
                                && (kind != 1010 && kind != 1019 && kind != 1020)) {
                            continue;
                        }

                        // A name of "no" means no main frame for this kind and face; the extra
                        // parts below still run.
                        animName = frameNameFor(kind, sface);

                        // The result goes to Animation.draw as its ninth argument for the main
                        // frame, decided by kind and face.
                        boolean hasTwin = ((kind == 1000 || kind == 1011 || kind == 1017)
                                && (sface == 1 || sface == 2 || sface == 17 || sface == 31
                                || sface == 29 || sface == 30 || sface == 35 || sface == 38))
                                || (kind == 1005 && (sface == 1 || sface == 2 || sface == 17 || sface == 38))
                                || (kind == 2022 && (sface == 45 || sface == 46))
                                || (kind == 1001 && (sface == 8 || sface == 9))
                                || (kind == 1002 && (sface == 12 || sface == 13))
                                || (kind == 1003)
                                || (kind == 1009)
                                || (kind == 1004 && sface == 14)
                                || (kind == 1006 && sface == 19)
                                || (kind == 1007 || kind == 1020)
                                || (kind == 1012 && (sface == 8 || sface == 9))
                                || (kind == 1015 && (sface == 8 || sface == 9 || sface == 32 || sface == 33 || sface == 34))
                                || (kind == 1010 || kind == 1019)
                                || (kind == 1008);

                        e3 = hasTwin;
                        java.lang.String path = animFileFor(kind);

                        boolean forward = false;
                        // Field 15 set to 0 gives true for the flip argument; kinds 1002 and 1006
                        // always pass false for the main frame.
                        if (enemies[field + 15] == 0) {
                            forward = true;
                        }
                        if (kind == 1002) {
                            forward = false;
                        }
                        if (kind == 1006) {
                            forward = false;
                        }

                        // In modes 20 to 22 the hero is drawn just before the first entity, in
                        // array order, whose world X is greater than the hero's, so that entity
                        // and all later ones draw over the hero.
                        if ((mode == 20 || mode == 21 || mode == 22)
                                && field3 == 0 && enemies[field + 5] > heroX) {
                            field3 = 1;
                            renderHero(g);
                        }

                        if (!animName.equals("no")) {
                            Animation.draw(g,
                                    animName,
                                    path,
                                    forward,
                                    sx,
                                    sy,
                                    GameCanvas.instance.elapsed,
                                    enemies[field + 2],
                                    e3,
                                    false);
                        }

                        // Second layer with its own frame name, file and ninth argument; it uses
                        // the unoverridden flag from field 15, so kinds 1002 and 1006 can flip
                        // here even though their main frame does not.
                        fname2 = altFrameNameFor(kind, sface);
                        e5 = ((kind == 1000 || kind == 1011 || kind == 1017 || kind == 1005) && sface == 5)
                                || kind == 1003;
                        java.lang.String apath = boxFileFor(kind);

                        boolean back = false;
                        if (enemies[field + 15] == 0) {
                            back = true;
                        }

                        // For kind 1003 the second layer is moved to the path point at parameter
                        // 0, converted to screen space by subtracting the camera position.
                        if (kind == 1003) {
                            tips = new int[2];
                            dims = new int[1];
                            getPathPoint(enemies[field + 16], 0, tips, dims);
                            sx = tips[0] - Camera.getX();
                            sy = tips[1] - Camera.getY();
                        }

                        if (!fname2.equals("no")) {
                            Animation.draw(g,
                                    fname2,
                                    apath,
                                    back,
                                    sx,
                                    sy,
                                    GameCanvas.instance.elapsed,
                                    enemies[field + 2],
                                    e5,
                                    false);
                        }

                        // Kind 1010 draws frame "34" twice, at path parameters 50000000 and 0,
                        // independent of the screen cull above.
                        if (kind == 1010) {
                            tips3 = new int[2];
                            dims3 = new int[1];

                            getPathPoint(enemies[field + 16], 50000000, tips3, dims3);
                            x2 = tips3[0] - Camera.getX();
                            f5 = tips3[1] - Camera.getY();
                            anim = GameCanvas.instance.elapsed;
                            iw = enemies[field + 2];
                            Animation.draw(g, "34", "objects.anm3", false, x2, f5, anim, iw, true, false);

                            getPathPoint(enemies[field + 16], 0, tips3, dims3);
                            flip2 = false;
                            x2 = tips3[0] - Camera.getX();
                            f5 = tips3[1] - Camera.getY();
                            anim = GameCanvas.instance.elapsed;
                            iw = enemies[field + 2];
                            Animation.draw(g, "34", "objects.anm3", flip2, x2, f5, anim, iw, true, false);
                        }

                        // Kind 1019 draws "34" at path parameter 0; it reassigns sx and sy, which
                        // nothing later in this iteration reads.
                        if(kind == 1019) {
                            tips3 = new int[2];
                            dims3 = new int[1];

                            getPathPoint(enemies[field + 16], 0, tips3, dims3);
                            sx = tips3[0] - Camera.getX();
                            sy = tips3[1] - Camera.getY();

                            anim = GameCanvas.instance.elapsed;
                            iw = enemies[field + 2];
                            Animation.draw(g, "34", "objects.anm3", false, sx, sy, anim, iw, true, false);
                        }

                        // Two copies of frame "22" are placed at the FAERL and FAERR anchors of
                        // frame "14", relative to the entity's screen position.
                        if (kind == 1007 && sface == 23) {

                            // точки привязки FAERL / FAERR из кадра "14"
                            Animation aN = Animation.load("boss_1.anm3", "14");

                            if(faerlIndexA == -1) faerlIndexA = Animation.pointX(aN, "FAERL");
                            if(faerlIndexB == -1) faerlIndexB = Animation.pointY(aN, "FAERL");
                            if(faerrIndexA == -1) faerrIndexA = Animation.pointX(aN, "FAERR");
                            if(faerrIndexB == -1) faerrIndexB = Animation.pointY(aN, "FAERR");

                            int sLX = faerlIndexA, sLY = faerlIndexB;
                            int sRX = faerrIndexA, sRY = faerrIndexB;

                            // левый кадр обычный, правый зеркальный
                            Animation.draw(g, "22", "set_boss_1.anm3",
                                    false,
                                    sx + sLX,
                                    sy + sLY,
                                    GameCanvas.instance.elapsed,
                                    0L,
                                    true, false );
                            // The right copy passes true for the flip argument, mirroring the left
                            // one.
                            Animation.draw(g, "22", "set_boss_1.anm3",
                                    true,
                                    sx + sRX,
                                    sy + sRY,
                                    GameCanvas.instance.elapsed,
                                    0L,
                                    true, false);

                        }

                        // Four arms, each drawn at its own anchor of frame "10" with a frame
                        // chosen by its armFrames state; states 1 and 3 also draw a chain down to
                        // the Y3 anchor.
                        if (kind == 1020) {
                            int bosY = sy;
                            int bosX = sx;
                            int offX = 0;
                            int offY = 0;

                            for (int i = 0; i != armFrames.length; i++) {
                                int frame = armFrames[i];
                                java.lang.String ppath = "boss_4.anm3";
                                java.lang.String pname = "12";
                                // выбор кадра по состоянию
                                if(frame == 4 || frame == 3)  {
                                    // States 3 and 4 use "12" for the outer arms 0 and 3 and "13"
                                    // for arms 1 and 2.
                                    pname = ((i == 0) || (i == 3)) ? "12" : "13";
                                }
                                if(frame == 0) {
                                    pname = "14";
                                }
                                if(frame == 1) {
                                    pname = "14";
                                }

                                // State 5 gives each arm its own frame: "24" for arm 0, "25" for
                                // arms 1 and 2, "26" for arm 3.
                                if(frame == 5) {
                                    if (i == 0) {
                                        pname = "24";
                                    }
                                    if (i == 1 || i == 2) {
                                        pname = "25";
                                    }
                                    if (i == 3) {
                                        pname = "26";
                                    }
                                }

                                Animation aN = Animation.load(ppath, "10");

                                // Arms 0..3 read anchors D1..D4, and each arm keeps its own pair
                                // of cache fields.
                                if(i == 0) {
                                    if (d1IndexA == -1) d1IndexA = Animation.pointX(aN, "D1");
                                    if (d1IndexB == -1) d1IndexB = Animation.pointY(aN, "D1");
                                    offX = d1IndexA;
                                    offY = d1IndexB;

                                }

                                if(i == 1) {
                                    if (d2IndexA == -1) d2IndexA = Animation.pointX(aN, "D2");
                                    if (d2IndexB == -1) d2IndexB = Animation.pointY(aN, "D2");
                                    offX = d2IndexA;
                                    offY = d2IndexB;
                                }

                                if(i == 2) {
                                    if (d3IndexA == -1) d3IndexA = Animation.pointX(aN, "D3");
                                    if (d3IndexB == -1) d3IndexB = Animation.pointY(aN, "D3");
                                    offX = d3IndexA;
                                    offY = d3IndexB;
                                }

                                if(i == 3) {
                                    if (d4IndexA == -1) d4IndexA = Animation.pointX(aN, "D4");
                                    if (d4IndexB == -1) d4IndexB = Animation.pointY(aN, "D4");
                                    offX = d4IndexA;
                                    offY = d4IndexB;
                                }

                                // The animation time is shifted back by armOffsetY[i], so arms in
                                // the same state can be at different points of their cycle.
                                Animation.draw(g, pname, "boss_4.anm3", false,
                                        bosX + offX,
                                        bosY + offY,
                                        GameCanvas.instance.elapsed - armOffsetY[i], 0L, true,false);

                                // отрисовка звеньев до точки Y3
                                if(frame == 1|| frame == 3) {
                                    // The chain starts at the arm's screen position; cL is the
                                    // screen distance down to Y3 and may be zero or negative when
                                    // Y3 is above the arm.
                                    int chX = bosX + offX;
                                    int chY = bosY + offY;

                                    // точка привязки Y3
                                    int[] p1 = (int[]) anchors.get("Y3");
                                    // конечная точка Y
                                    int endY = p1[2] - Camera.getY();
                                    // длина по Y
                                    int cL = endY - chY;

                                    Animation aN3 = Animation.load(ppath, "16");

                                    // шаги кадров вычисляются один раз
                                    if(chainStepA == -1) {
                                        chainStepA = Animation.pointY(aN3, "D");
                                    }
                                    if(chainStepB == -1) {
                                        chainStepB = Animation.pointY(Animation.load(ppath, "21"), "D");
                                    }

                                    stepA = chainStepA;
                                    // The step for "21" is taken as a magnitude, while stepA is
                                    // used as read.
                                    stepB = java.lang.Math.abs(chainStepB);

                                    // Tiles drawn past the chain's end are cut off by this clip
                                    // band starting at chY with height cL.
                                    Rect chainClip = new Rect(0, chY,480,cL);
                                    SpriteDraw.restoreClip(chainClip);

                                    // Tile counts round up by one. Example: cL 100 and stepA 24
                                    // give 100/24 + 1 = 5 tiles starting at offsets 0..96, and the
                                    // clip trims the last one. A step of 0 makes the division
                                    // throw.
                                    need = cL / stepA + 1;
                                    count = cL / stepB + 1;

                                    // The positive check keeps the != loop from running away when
                                    // a negative cL gives a count below zero; for cL -30 and step
                                    // 24 the count is 0 and nothing is drawn.
                                    if(need > 0) {
                                        for (int k = 0; k != need; k++) {
                                            Animation.draw(g, "16", "boss_4.anm3", false,
                                                    chX,
                                                    chY + k * stepA,
                                                    GameCanvas.instance.elapsed, 0L, true, false);
                                        }
                                    }
                                    // State 3 also tiles "21" upward from the chain end, offset by
                                    // stepB.
                                    if(count > 0 && (frame == 3)) {
                                        for (int k = 0; k != count; k++) {
                                            Animation.draw(g, "21", "boss_4.anm3", false,
                                                    chX,
                                                    chY+cL - k * stepB,
                                                    GameCanvas.instance.elapsed, 0L, true, false);
                                        }
                                    }

                                    // закрываем обрезку
                                    SpriteDraw.restoreClip(null);

                                    // конечный кадр в точке Y3
                                    Animation.draw(g, "18", "boss_4.anm3", false,
                                            chX,
                                            chY + cL,
                                            GameCanvas.instance.elapsed, 0L, true, false);

                                    // перевод в мировые координаты
                                    armHitX[i] = toScreenX(chX);
                                    // The chain end converted to world coordinates becomes this
                                    // arm's hit point for the frame; arms not in state 1 or 3 keep
                                    // their previous values.
                                    armHitY[i] = toScreenY(chY + cL);

                                }
                            }
                        }

                        // Same idea as the boss arm chain, for one column: frame "22" tiled down
                        // from the FAER anchor over the length in field 24, clipped, and capped
                        // with "23".
                        if (kind == 1006 && sface == 19) {
                            java.lang.String aname = frameNameFor(kind, sface);
                            java.lang.String atlas = animFileFor(kind);

                            Animation an8 = Animation.load(atlas, aname);

                            if (anchorX3 == -1) anchorX3 = Animation.pointX(an8, "FAER");
                            if (anchorY3 == -1) anchorY3 = Animation.pointY(an8, "FAER");

                            // смещения точки привязки "FAER"
                            int fx = anchorX3;
                            int fy = anchorY3;

                            // позиция сущности (мировые)
                            int cx = enemies[field + 5];
                            // World position plus the anchor offset minus the camera gives the
                            // column's screen position.
                            int cy = enemies[field + 6];

                            // длина из данных сущности
                            int len = enemies[field + 24];

                            Animation midAnim = Animation.load(atlas, "22");
                            if (faerStep == -1) faerStep = Animation.pointY(midAnim, "D");
                            int step = faerStep; // шаг "D"

                            // верхняя граница клипа в экранных координатах
                            int clipY = cy + fy - Camera.getY();

                            // Clip band from the column top with height len; a negative len gives
                            // a negative height.
                            Rect cclip = new Rect(0, clipY, 480, len);
                            SpriteDraw.restoreClip(cclip);

                            // рисуем "22" с шагом step внутри клипа
                            int chunkCount = len / step + 1;
                            // Example: len 50 and step 16 give 50/16 + 1 = 4 tiles at offsets 0,
                            // 16, 32 and 48, with the last clipped at 50.
                            if (chunkCount > 0) {
                                for (int j = 0; j != chunkCount; j++) {
                                    Animation.draw(g, "22", atlas, back,
                                            cx + fx - Camera.getX(),
                                            cy + fy + j * step - Camera.getY(),
                                            GameCanvas.instance.elapsed, 0L, true, false);
                                }
                            }

                            // The clip is cleared before the cap so frame "23" is not cut by it.
                            SpriteDraw.restoreClip(null);

                            // нижний кадр "23" на конце длины
                            Animation.draw(g, "23", atlas, back,
                                    cx + fx - Camera.getX(),
                                    cy + fy - Camera.getY() + len,
                                    GameCanvas.instance.elapsed, 0L, true, false);
                        }
                    }

                }
            }

        }
        // If no entity to the right of the hero was found in modes 20 to 22, the hero is drawn
        // last, on top of everything.
        if ((mode == 20 || mode == 21 || mode == 22) && field3 == 0) {
            renderHero(g);
        }

    }

    /**
     * Runs each item record against a box above the hero's feet and applies the item's effect
     * once, by moving it out of state 1 or clearing its slot.
     */
    private void collectPickups() {
        // Формируем хитбокс героя
        Rect rect = new Rect(
                heroX - heroHalfWidth,
                heroY + diagDropY + diagDropY,
                heroHalfWidth + heroHalfWidth,
                -diagDropY - diagDropY);

        // Five ints per item; the array length must be a multiple of 5 for the != loop to end.
        int count = effectData.length / 5;

        for (int i = 0; i != count; i++) {
            int field = i * 5;
            // Type 0 marks a free slot.
            if (effectData[field] == 0) {
                continue;
            }

            int type  = effectData[field];
            int state = effectData[field + 1];
            // Проверяем, попадает ли предмет в хитбокс героя
            if (!rect.contains(effectData[field + 3], effectData[field + 4])) {
                // Only the item's point at fields 3 and 4 is tested, not an item box.
                continue;
            }

            // Предметы типа 1 и 2: очки или энергия в зависимости от случая
            if ((type == 1 || type == 2) && state == 1) {
                // Collection sets state 2 and stamps the tick, so the item cannot be collected
                // again while it keeps that state.
                this.kills++;
                effectData[field + 1] = 2;
                effectData[field + 2] = GameCanvas.instance.elapsed;
                // A result above 70 gives a score reward; otherwise energy. The odds depend on
                // randomInRange, which is not shown here.
                if (randomInRange(0, 100) > 70) {
                    int amount = 3;
                    // Separate ifs rather than else-if; difficulty values are disjoint so at most
                    // one applies, and any value outside 0..2 keeps amount 3 with no score added.
                    if (difficulty == 0) {
                        amount = 15;
                        this.baseStat += 10;

                    } if (difficulty == 1) {
                        amount = 16;
                        this.baseStat += 50;
                    } if (difficulty == 2) {
                        amount = 4;
                        this.baseStat += 100;
                    }
                    // amount is passed to addAnimation together with the hero position.
                    addAnimation(amount, heroX, heroY);
                } else {
                    // Energy branch: difficulty 0 adds 50 and 1 or 2 add 10; other values add
                    // nothing but still animate with amount 3.
                    int amount = 3;
                    if (difficulty == 0) {
                        amount = 17;
                        energy += 50;
                    } if (difficulty == 1) {
                        amount = 3;
                        energy += 10;
                    } if (difficulty == 2){
                        amount = 3;
                        energy += 10;
                    }
                    addAnimation(amount, heroX, heroY);
                    // Example: energy 80 plus 50 at difficulty 0 gives 130, clamped to 100.
                    energy = MathUtil2.clamp(energy, 0, 100);
                }
                continue;
            }

            // Предмет типа 3 увеличивает счётчик бонусных очков
            if (type == 3 && state == 1) {
                // Type 3 goes to state 2 like types 1 and 2, but adds only to the static
                // bonusPoints, which all instances share.
                effectData[field + 1] = 2;
                effectData[field + 2] = GameCanvas.instance.elapsed;
                bonusPoints++;
                this.lastCoinTick = GameCanvas.instance.elapsed;
                continue;
            }

            // Чекпоинт Сохранена текущая карта врагов, пуль и позиция
            if (type == 4 && state == 1) {
                // A checkpoint clears its whole slot instead of moving to state 2, so it is never
                // tested again.
                effectData[field] = 0;
                this.checkpointSaved = true;
                // Copying happens after the slot is cleared, but effectData itself is not part of
                // the snapshot; only entities, shots and the hero position are saved.
                for (int i1 = 0; i1 != this.enemies.length; i1++) {
                    this.savedEntities[i1] = this.enemies[i1];
                }
                for (int i2 = 0; i2 != this.bullets.length; i2++) {
                    this.savedBullets[i2] = this.bullets[i2];
                }
                // Restoring later would put the hero back where the checkpoint was touched, not at
                // the item's own position.
                this.checkpointX   = this.heroX;
                this.checkpointY   = this.heroY;

                this.lastCheckpointTick = GameCanvas.instance.elapsed;
            }
        }
    }

    /*
     * Holds the shared world state and runs the per-frame update for every placed object. Objects live
     * in the flat int array enemies as fixed 25-int records. updateEnemies walks these records, skips
     * the distant ones, and dispatches on the type code in each record's first int. Some types run an
     * inline state machine; others go to a helper such as updateEnemy or updateBoss. Each state
     * machine measures time as GameCanvas.instance.elapsed minus a stamp stored in the record, moves the
     * object, changes state through setEnemyState and reports contact with the hero through
     * triggerHeroAction. Hero position, facing, energy, score, charge and the boss fields are shared
     * by all records and are read and written in the same pass.
     */

    /**
     * All the update code shown works on one GameData object, through this and through local aliases
     * named instance, and reads the clock from GameCanvas.instance.elapsed.
     */
    /**
     * Runs one frame for every record: it culls by distance, then tests the type code against each
     * branch in turn. Every branch re-reads enemies[index], so a record whose type is set to 0
     * matches no later branch. The inline branches read the state once into a local, so a
     * setEnemyState call changes behaviour from the next frame, not for later checks in the same
     * frame.
     */
    private void updateEnemies() {
        // Each object is a record of 25 ints in the enemies array; offset 0 holds its type.
        for (int slot = 0; slot != enemies.length / 25; slot++) {
            int index = slot * 25;
            // The distance is compared squared against 640 * 640 = 409600, so no square root is
            // needed. For example, dx 300 and dy 500 give 340000, and the record is updated.
            int dxPlayer = heroX - enemies[index + 5];
            int dyPlayer = heroY - enemies[index + 6];
            // Only objects near the hero are updated, except these types, which always run.
            if (dxPlayer * dxPlayer + dyPlayer * dyPlayer <= 640 * 640 || enemies[index] == 1014 || enemies[index] == 1018 || enemies[index] == 1020 || enemies[index] == 1007 || enemies[index] == 2022 || enemies[index] == 1010 || enemies[index] == 1003) {

                // Types 1000 and 1011 share updateEnemy; every helper takes the record offset
                // index, not the slot number.
                if (enemies[index] == 1000) {
                    updateEnemy(index);
                }

                // Type 1001 moves back and forth along a path and can stop to fire. time is
                // measured from the state start (offset 2) and time2 from the previous update
                // (offset 7).
                if (enemies[index] == 1001) {
                    int subtype = enemies[index + 1];
                    int state = this.enemies[index + 1];
                    int time = GameCanvas.instance.elapsed - this.enemies[index + 2];
                    int time2 = GameCanvas.instance.elapsed - this.enemies[index + 7];
                    // After a gap of more than 500 since the last update, the object re-enters its
                    // current state through setEnemyState instead of turning the whole gap into
                    // movement.
                    if (time2 > 500) {
                        this.setEnemyState(index, state);
                    } else {
                        if (subtype == 8 || subtype == 9) {
                            // Progress is kept in ten-thousandths of the path, with offset 17 as
                            // the time for a full pass; offset 17 must be nonzero. With 17 = 2000
                            // and time2 = 50 the gain is 250. From 9900 that reaches 10150, which
                            // clamps to 10000 and reverses to state 9; below 0 it clamps and
                            // reverses to state 8.
                            int gain = ((time2 * 10000) / this.enemies[index + 17]);
                            int stored = this.enemies[index + 18];
                            if (subtype == 8) {
                                stored = stored + gain;
                            }

                            if (subtype == 9) {
                                stored = stored - gain;
                            }

                            if (stored > 10000) {
                                this.setEnemyState(index, 9);
                                stored = 10000;
                            }

                            if (stored < 0) {
                                this.setEnemyState(index, 8);
                                stored = 0;
                            }

                            this.enemies[index + 7] = GameCanvas.instance.elapsed;
                            this.enemies[index + 18] = stored;
                            // Maps progress back onto the path scale, for example 2000 * 10000 /
                            // 10000 = 2000 at the far end. getPathPoint then fills pos with the
                            // point at that distance along path offset 16.
                            int distance = ((this.enemies[index + 17] * stored) / 10000);
                            int[] pos = new int[2];
                            int[] path = new int[1];
                            this.getPathPoint(this.enemies[index + 16], distance, pos, path);
                            this.enemies[index + 5] = pos[0];
                            this.enemies[index + 6] = pos[1];

                            int gap = this.enemies[index + 5] - this.heroX;
                            int gaps = this.enemies[index + 6] - this.heroY;
                            int timeFF = GameCanvas.instance.elapsed - this.enemies[index + 8];
                            // Attack trigger. It needs offset 12 below 100 and more than delayD
                            // since the attack stamp at offset 8. The hero must be within 480
                            // horizontally and 1280 vertically, and the object's y must be less
                            // than the hero's. The stamp is taken when the attack starts, so the
                            // 4000 cooldown counts from the start.
                            if (this.enemies[index + 12] < 100 && timeFF > this.delayD && (Math.abs(gap) < 480) && (Math.abs(gaps) < 640 * 2) && gaps < 0) {
                                this.enemies[index + 8] = GameCanvas.instance.elapsed;
                                this.setEnemyState(index, 7);
                            }
                        } else if (subtype == 7) {
                            // State 7 plays its animation once, then returns to the state saved at
                            // offset 14.
                            Animation anim = Animation.load(this.animFileFor(this.enemies[index]), this.frameNameFor(this.enemies[index], state));
                            if (time > anim.getDuration()) {
                                this.setEnemyState(index, this.enemies[index + 14]);
                            }

                            // Offset 13 is a one-shot flag. The bullet fires 500 (delayF) into the
                            // state, from the animation's D point shifted by the object position,
                            // at angle 270. Setting the flag to 1 makes later frames of the same
                            // state skip the shot.
                            if (this.enemies[index + 13] == 0 && time > this.delayF) {
                                int cx = Animation.pointX(anim, "D");
                                int cy = Animation.pointY(anim, "D");
                                addBullet(4, cx + this.enemies[index + 5], cy + this.enemies[index + 6], 270, this.bulletsA);
                                this.enemies[index + 13] = 1;
                            }
                        }

                        // Stamped in the non-path states too, so the 500 gap check sees continuous
                        // updates.
                        this.enemies[index + 7] = GameCanvas.instance.elapsed;
                    }
                }

                // Type 1002 waits in state 2, winds up in 12 or 13, fires in 10 or 11, then
                // returns to 2. Unlike type 1001, offset 7 is stamped before the gap check.
                if (enemies[index] == 1002) {
                    int subtype = this.enemies[index + 1];
                    int state = subtype;
                    int time = GameCanvas.instance.elapsed - this.enemies[index + 2];
                    int time2 = GameCanvas.instance.elapsed - this.enemies[index + 7];
                    this.enemies[index + 7] = GameCanvas.instance.elapsed;

                    if (time2 > 500)
                        this.setEnemyState(index, state);
                    else if (subtype == 2) {
                        int cc = this.enemies[index + 5] - this.heroX;
                        int gap = Math.abs(this.enemies[index + 6] - this.heroY);

                        // Trigger: a vertical gap under 106 (60 * 2 - 14), a horizontal gap under
                        // 360, and more than attackDistance since offset 8. The body box must also
                        // not overlap an effect according to hitsEffect. An object to the right of
                        // the hero (cc > 0) picks state 12, otherwise 13.
                        if (Math.abs(gap) < 60 * 2 - 14 && Math.abs(cc) < 60 * 6 && GameCanvas.instance.elapsed - this.enemies[index + 8] > this.attackDistance &&
                                !this.hitsEffect(new Rect(this.enemies[index + 5] - this.enemyWidth / 2, this.enemies[index + 6] - this.enemyHeight, this.enemyWidth, this.enemyHeight))) {

                            this.enemies[index + 8] = GameCanvas.instance.elapsed;
                            if (cc > 0) this.setEnemyState(index, 12);
                            else this.setEnemyState(index, 13);
                        }
                    } else if (subtype == 12 || subtype == 13) {
                        Animation animation = Animation.load(this.animFileFor(this.enemies[index]), this.frameNameFor(this.enemies[index], subtype));

                        // State 12 leads to 10 and 13 leads to 11, so the side chosen at the
                        // trigger carries through to the firing state.
                        if (time > animation.getDuration()) {
                            if (subtype == 12) this.setEnemyState(index, 10);
                            else this.setEnemyState(index, 11);
                        }
                    } else if (subtype == 10 || subtype == 11) {
                        Animation animation = Animation.load(this.animFileFor(this.enemies[index]), this.frameNameFor(this.enemies[index], subtype));
                        if (time > animation.getDuration())
                            this.setEnemyState(index, 2);

                        // One shot per firing state, after delayG (400), from the FAER point.
                        // State 10, reached when the hero has the lower x, fires at angle 180;
                        // state 11 fires at 0.
                        if (this.enemies[index + 13] == 0 && time > this.delayG) {
                            this.enemies[index + 13] = 1;
                            int cx = Animation.pointX(animation, "FAER");
                            int cy = Animation.pointY(animation, "FAER");
                            int angle2 = 0;
                            if (subtype == 10) angle2 = 180;
                            this.addBullet(5, cx + this.enemies[index + 5], cy + this.enemies[index + 6], angle2, this.bulletsA);
                        }
                    }
                }

                // Type 1003 always updates. Its progress only increases and wraps from above 10000
                // back to 0, so it loops along the path in one direction.
                if (enemies[index] == 1003) {
                    int subtype = enemies[index + 1];
                    int state = this.enemies[index + 1];
                    int time2 = GameCanvas.instance.elapsed - this.enemies[index + 7];
                    if (time2 > 500) {
                        this.setEnemyState(index, state);
                    } else {
                        if (subtype == 14) {
                            int gain = ((time2 * 10000) / this.enemies[index + 17]);
                            int stored = this.enemies[index + 18];
                            if (subtype == 14) {
                                stored = stored + gain;
                            }

                            if (stored > 10000) {
                                stored = 0;
                            }

                            this.enemies[index + 7] = GameCanvas.instance.elapsed;
                            this.enemies[index + 18] = stored;
                            int distance = ((this.enemies[index + 17] * stored) / 10000);
                            int[] pos = new int[2];
                            int[] path = new int[1];
                            this.getPathPoint(this.enemies[index + 16], distance, pos, path);
                            this.enemies[index + 5] = pos[0];
                            this.enemies[index + 6] = pos[1];
                        }

                        // The catch box sits at the path start (distance 0), not at the moving
                        // position.
                        Rect rect = this.getPlayerRect();
                        if (state == 14) {
                            int[] pos = new int[2];
                            int[] path = new int[1];
                            this.getPathPoint(this.enemies[index + 16], 0, pos, path);
                            Rect bombRect = new Rect(pos[0] - this.bombHalfWidth, pos[1] - this.bombHalfHeight, this.bombHalfWidth << 1, this.bombHalfHeight << 1);
                            if (!this.canBeHit() && bombRect.intersects(rect)) {
                                this.triggerHeroAction(2008);
                            }

                            // When the hero is in state 20 over that box, the hero is moved by the
                            // D point of its current animation, with x negated when facing is 0,
                            // and switched to state 18.
                            if (this.heroState == 20 && bombRect.intersects(rect)) {
                                Animation anim = Animation.load("hero.anm3", this.frameNameFor(this.heroState));
                                int shiftX = Animation.pointX(anim, "D");
                                int shiftY = Animation.pointY(anim, "D");
                                if (this.facing == 0) {
                                    shiftX = -shiftX;
                                }

                                this.heroX = this.heroX + shiftX;
                                this.heroY = this.heroY + shiftY;
                                this.changeHeroState(18);
                            }
                        }

                        this.enemies[index + 7] = GameCanvas.instance.elapsed;
                    }
                }

                // Type 1004 waits in state 14 and is collected only while the hero is in state 10,
                // 11, 36 or 37. State 16 then plays out and returns to 14. This type has no 500
                // gap check.
                if (enemies[index] == 1004) {
                    int subtype = enemies[index + 1];
                    int state = this.enemies[index + 1];
                    if (subtype == 14) {
                        Rect rect = this.getPlayerRect();
                        Rect rect2 = new Rect(this.enemies[index + 5] - this.pickupHalfWidth, this.enemies[index + 6] - this.pickupHalfHeight, this.pickupHalfWidth << 1, this.pickupHalfHeight << 1);
                        if ((this.heroState == 11 || this.heroState == 10 || this.heroState == 37 || this.heroState == 36) && rect.intersects(rect2) && !this.canBeHit()) {
                            this.setEnemyState(index, 16);
                            this.triggerHeroAction(102);
                        }
                    } else {
                        int time = GameCanvas.instance.elapsed - this.enemies[index + 2];
                        if (subtype == 16) {
                            Animation anim = Animation.load(this.animFileFor(this.enemies[index]), this.frameNameFor(this.enemies[index], state));
                            if (time > anim.getDuration()) {
                                this.setEnemyState(index, 14);
                            }
                        }
                    }

                    this.enemies[index + 7] = GameCanvas.instance.elapsed;
                }

                // Type 1005 is a walker. Facing 0 moves it toward lower x, and the local facing
                // keeps the value read at the top for the whole frame.
                if (enemies[index] == 1005) {
                    int y = this.enemies[index + 6];
                    int facing = this.enemies[index + 15];
                    int state = this.enemies[index + 1];
                    int time = GameCanvas.instance.elapsed - this.enemies[index + 2];
                    int time2 = GameCanvas.instance.elapsed - this.enemies[index + 7];

                    if (time2 > 500)
                        this.setEnemyState(index, state);
                    else {
                        // The position is the origin (offset 3) plus speed times time in state,
                        // not an increment. With fleeDelay 4000 and time 500 the object is 20 from
                        // its origin.
                        if (state == 1) {
                            int newX = this.enemies[index + 3];
                            int dir = this.stepSize;
                            if (facing == 0) {
                                newX -= (int) (this.fleeDelay * time / 100000L);
                                dir = -this.stepSize;
                            } else
                                newX += (int) (this.fleeDelay * time / 100000L);

                            int cc = this.enemies[index + 5] - this.heroX;
                            int gap = Math.abs(this.enemies[index + 6] - this.heroY);
                            int canAttackK = 0;
                            // Set when the object faces the hero: either it is to the hero's right
                            // (cc > 0) facing 0, or to the hero's left facing 1.
                            if ((cc > 0 && facing == 0) || (cc < 0 && facing == 1))
                                canAttackK = 1;

                            if (Math.abs(cc) < this.attackRange && canAttackK != 0 && Math.abs(gap) < this.alignTolerance)
                                this.setEnemyState(index, 2);

                            // The walker moves only if isBlocked reports something one row below
                            // the probe point and nothing at its own row, dir ahead of the new x.
                            // Otherwise its facing flips and state 1 is set again. A switch to
                            // state 2 just above does not stop this frame's move.
                            if (this.isBlocked(newX + dir, y + 1, this.tileMap, false, true, false) != 0 && this.isBlocked(newX + dir, y, this.tileMap, false, true, false) == 0)
                                this.enemies[index + 5] = newX;
                            else {
                                int tempX = 1;
                                if (facing == 0) tempX = 1;
                                else tempX = 0;
                                this.enemies[index + 15] = tempX;
                                this.setEnemyState(index, 1);
                            }
                            // tryRamAttack runs in states 1 and 2 after movement and the state
                            // checks.
                            this.tryRamAttack(index);

                        } else if (state == 7) {
                            Animation animation = Animation.load(this.animFileFor(this.enemies[index]), this.frameNameFor(this.enemies[index], state));

                            // At the end of the state 7 animation the walker turns to face the
                            // hero if needed. It then attacks again if within 240, or resumes
                            // walking.
                            if (time > animation.getDuration()) {
                                int cc = this.enemies[index + 5] - this.heroX;
                                int tempK = 0;
                                if ((cc > 0 && facing == 0) || (cc < 0 && facing == 1))
                                    tempK = 1;
                                if (tempK == 0) {
                                    int f5 = 1;
                                    if (this.enemies[index + 15] == 0)
                                        f5 = 1;
                                    else f5 = 0;
                                    this.enemies[index + 15] = f5;
                                }
                                if (Math.abs(cc) < 40 * 6)
                                    this.setEnemyState(index, 2);
                                else
                                    this.setEnemyState(index, 1);
                            }

                            // A single strike check 1500 (delayH) into state 7, testing the sensor
                            // box against the hero box.
                            if (this.enemies[index + 13] == 0 && time > this.delayH) {
                                this.enemies[index + 13] = 1;
                                Rect rect = new Rect(this.heroX - this.heroHalfWidth, this.heroY + this.diagDropY, this.heroHalfWidth << 1, -this.diagDropY);
                                Rect rect2 = new Rect(this.enemies[index + 5] - this.sensorWidth / 2, this.enemies[index + 6] - this.sensorHeight, this.sensorWidth, this.sensorHeight);
                                if (!this.canBeHit() && rect2.intersects(rect))
                                    this.triggerHeroAction(1000);
                            }
                        } else if (state == 38) {
                            // State 38 waits until the hero is within 360 horizontally and 128
                            // vertically on the side the walker faces, then starts walking.
                            int cc = this.enemies[index + 5] - this.heroX;
                            int gap = Math.abs(this.enemies[index + 6] - this.heroY);
                            int canAttackK2 = 0;
                            if ((cc > 0 && facing == 0) || (cc < 0 && facing == 1))
                                canAttackK2 = 1;
                            if (Math.abs(cc) < 60 * 6 && canAttackK2 != 0 && Math.abs(gap) < 64 * 2)
                                this.setEnemyState(index, 1);
                        } else if (state == 2) {
                            // State 2 drops back to walking in three cases: the hero is out of
                            // attackRange in front, the hero is behind (the walker also turns
                            // round), or the hero is more than 108 (3 * alignTolerance) off
                            // vertically.
                            int cc2 = this.enemies[index + 5] - this.heroX;
                            int gap2 = Math.abs(this.enemies[index + 6] - this.heroY);
                            int canAttackK3 = 0;
                            if ((cc2 > 0 && facing == 0) || (cc2 < 0 && facing == 1))
                                canAttackK3 = 1;

                            if (Math.abs(cc2) > this.attackRange && canAttackK3 != 0)
                                this.setEnemyState(index, 1);
                            else if (canAttackK3 == 0) {
                                this.setEnemyState(index, 1);
                                int flag = 1;
                                if (this.enemies[index + 15] == 0)
                                    flag = 1;
                                else
                                    flag = 0;
                                this.enemies[index + 15] = flag;
                            } else if (Math.abs(gap2) > 3 * this.alignTolerance)
                                this.setEnemyState(index, 1);

                            this.tryRamAttack(index);
                        } else if (state == 3) {
                            // States 3 and 18 return to 2, and state 4 goes to 5, once their
                            // animation has run its length.
                            Animation animation22 = Animation.load(this.animFileFor(this.enemies[index]), this.frameNameFor(this.enemies[index], state));
                            if (time > animation22.getDuration())
                                this.setEnemyState(index, 2);
                        } else if (state == 18) {
                            Animation animation22 = Animation.load(this.animFileFor(this.enemies[index]), this.frameNameFor(this.enemies[index], state));
                            if (time > animation22.getDuration())
                                this.setEnemyState(index, 2);
                        } else if (state == 4) {
                            Animation animation22 = Animation.load(this.animFileFor(this.enemies[index]), this.frameNameFor(this.enemies[index], state));
                            if (time > animation22.getDuration())
                                this.setEnemyState(index, 5);
                        } else if (state == 5) {
                            // State 5 is collected when the hero comes within radius 60 (squared
                            // 3600). The record goes to state 6, the score rises by 10, 50 or 100
                            // by difficulty, and effect 15, 16 or 4 plays at the hero. Any other
                            // difficulty keeps effect 15 and adds no score.
                            int cc3 = this.heroX - this.enemies[index + 5];
                            int gap3 = this.heroY - this.enemies[index + 6];
                            if (cc3 * cc3 + gap3 * gap3 < 60 * 60) {
                                this.setEnemyState(index, 6);
                                int effectId = 15;
                                if (this.difficulty == 0) {
                                    effectId = 15;
                                    this.baseStat += 10;
                                }
                                if (this.difficulty == 1) {
                                    effectId = 16;
                                    this.baseStat += 50;
                                }
                                if (this.difficulty == 2) {
                                    effectId = 4;
                                    this.baseStat += 100;
                                }
                                this.addAnimation(effectId, this.heroX, this.heroY);
                            }
                        } else if (state == 6) {
                            // After the state 6 animation ends the type is set to 0, which no
                            // branch handles, so the record stops updating.
                            Animation animation22 = Animation.load(this.boxFileFor(this.enemies[index]), this.altFrameNameFor(this.enemies[index], state));
                            if (time > animation22.getDuration())
                                this.enemies[index] = 0;
                        } else if (state == 17) {
                            // State 17 holds while the body overlaps an effect; states 7, 2 and 1
                            // enter it on overlap just below.
                            if (!this.hitsEffect(new Rect(this.enemies[index + 5] - this.enemyWidth / 2, this.enemies[index + 6] - this.enemyHeight, this.enemyWidth, this.enemyHeight)))
                                this.setEnemyState(index, 2);
                        }

                        if (state == 7 || state == 2 || state == 1) {
                            Rect rect2 = new Rect(this.enemies[index + 5] - this.enemyWidth / 2, this.enemies[index + 6] - this.enemyHeight, this.enemyWidth, this.enemyHeight);

                            if (this.hitsEffect(rect2))
                                this.setEnemyState(index, 17);
                        }

                        // The contact test uses the state read at the top, so a walker that
                        // changed state this frame can still hurt the hero this frame.
                        Rect rect = this.getPlayerRect();
                        if (state == 7 || state == 2 || state == 1) {
                            Rect rect2 = new Rect(this.enemies[index + 5] - this.enemyWidth / 2, this.enemies[index + 6] - this.enemyHeight, this.enemyWidth, this.enemyHeight);
                            if (!this.canBeHit() && rect2.intersects(rect))
                                this.triggerHeroAction(1000);
                        }

                        this.enemies[index + 7] = GameCanvas.instance.elapsed;
                    }
                }

                // Type 1006 casts a vertical strip toward greater y and cycles between state 19
                // (strip active) and state 20 (idle).
                if (enemies[index] == 1006) {
                    int subtype = enemies[index + 1];
                    int state = this.enemies[index + 1];
                    int time = GameCanvas.instance.elapsed - this.enemies[index + 2];
                    int time2 = GameCanvas.instance.elapsed - this.enemies[index + 7];
                    if (time2 > 500) {
                        this.setEnemyState(index, state);
                    } else {
                        if (subtype == 2) {
                            Animation anim = Animation.load(this.animFileFor(this.enemies[index]), "21");
                            // The FAER offset is read into the shared fields while they hold -1,
                            // then reused for every type 1006 record.
                            if (this.anchorX3 == -1) {
                                this.anchorX3 = Animation.pointX(anim, "FAER");
                            }

                            if (this.anchorY3 == -1) {
                                this.anchorY3 = Animation.pointY(anim, "FAER");
                            }

                            int offsetX = this.anchorX3;
                            int offsetY = this.anchorY3;
                            int x = this.enemies[index + 5];
                            int y = this.enemies[index + 6];
                            // findEdge searches 400 units toward greater y from the FAER point.
                            // Offset 24 keeps the strip length; for example, an edge at 350 from a
                            // start at 200 gives 150.
                            int edge = this.findEdge(y + offsetY, y + offsetY + 400, offsetX + x, false);
                            this.enemies[index + 24] = (edge - (y + offsetY));
                            this.setEnemyState(index, 20);
                            // After state 20 is set, both time stamps are moved back by offset 23,
                            // so the time since state start already reads that much larger.
                            this.enemies[index + 2] -= this.enemies[index + 23];
                            this.enemies[index + 7] -= this.enemies[index + 23];
                        } else if (subtype == 19) {
                            // State 19 lasts offset 21 and state 20 lasts offset 22 before each
                            // switches to the other.
                            if (time > this.enemies[index + 21]) {
                                this.setEnemyState(index, 20);
                            }

                            Animation.load(this.animFileFor(this.enemies[index]), "21");
                            int offsetX = this.anchorX3;
                            int offsetY = this.anchorY3;
                            Rect playerRect = this.getPlayerRect();
                            // The strip starts at the FAER point, is 20 wide (2 * tailWidth) and
                            // is offset 24 tall.
                            Rect beamRect = new Rect((this.enemies[index + 5] - this.tailWidth) + offsetX, this.enemies[index + 6] + offsetY, this.tailWidth << 1, this.enemies[index + 24]);
                            if (playerRect.intersects(beamRect) && !this.canBeHit()) {
                                this.triggerHeroAction(7);
                            }
                        } else if (subtype == 20) {
                            if (time > this.enemies[index + 22]) {
                                this.setEnemyState(index, 19);
                            }
                        }

                        this.enemies[index + 7] = GameCanvas.instance.elapsed;
                    }
                }

                // Type 1007 always updates and has no 500 gap check.
                if (enemies[index] == 1007) {

                    int y = this.enemies[index + 6];
                    int facing = this.enemies[index + 15];
                    int state = this.enemies[index + 1];
                    int time = GameCanvas.instance.elapsed - this.enemies[index + 2];
                    int gap2 = this.enemies[index + 5] - this.heroX;
                    int cc = Math.abs(this.enemies[index + 6] - this.heroY);
                    int canAttackK = 0;
                    if ((gap2 > 0 && facing == 0) || (gap2 < 0 && facing == 1))
                        canAttackK = 1;

                    // Hero state 49 forces state 22; the guard below then skips the rest of the
                    // frame while both hold.
                    if (this.heroState == 49 && state != 22)
                        this.setEnemyState(index, 22);

                    if (this.heroState != 49 || state != 22) {
                        if (state == 1) {
                            // As with type 1005, x is the origin plus delay times time in state.
                            int newX = this.enemies[index + 3];
                            int dir = this.stepSize;

                            if (facing == 0)
                                newX -= (int) (this.delay * time / 100000L);
                            else
                                newX += (int) (this.delay * time / 100000L);

                            if (Math.abs(gap2) < this.chaseRangeX && canAttackK != 0)
                                this.setEnemyState(index, 2);

                            if (this.isBlocked(newX + dir, y + 1, this.tileMap, false, true, false) != 0 && this.isBlocked(newX + dir, y, this.tileMap, false, true, false) == 0)
                                this.enemies[index + 5] = newX;
                            else {
                                int tempX = 1;
                                if (facing == 0) tempX = 1;
                                else tempX = 0;
                                this.enemies[index + 15] = tempX;
                                this.setEnemyState(index, 1);
                            }

                        } else if (state == 2) {
                            // State 2 turns toward the hero. It then walks if more than
                            // chaseRangeX away, or goes to state 21 if close.
                            if (canAttackK == 0) {
                                int tempX = 1;
                                if (facing == 0) tempX = 1;
                                else tempX = 0;
                                facing = tempX;
                            }
                            if (Math.abs(gap2) > this.chaseRangeX) {
                                this.enemies[index + 15] = facing;
                                this.setEnemyState(index, 1);
                            } else {
                                this.enemies[index + 15] = facing;
                                this.setEnemyState(index, 21);
                            }
                        } else if (state == 21) {
                            // State 21 holds for delayJ while the hero stays close, then goes to
                            // 22. State 22 lasts bonusInterval before returning to 2.
                            if (Math.abs(gap2) > this.chaseRangeX) {
                                this.enemies[index + 15] = facing;
                                this.setEnemyState(index, 2);
                            } else if (time > this.delayJ)
                                this.setEnemyState(index, 22);
                        } else if (state == 22) {
                            if (time > this.bonusInterval)
                                this.setEnemyState(index, 2);
                        } else if (state == 23) {
                            // State 23 falls to 25 once the hero box leaves the zone anchor box.
                            if (this.anchors.containsKey("zone")) {
                                int[] zone = (int[]) this.anchors.get("zone");
                                int zoneX = zone[1];
                                int zoneY = zone[2];
                                int zoneHalfHeight = zone[4];
                                int zoneHalfWidth = zone[3];
                                Rect playerRect = this.getPlayerRect();
                                Rect zoneRect = new Rect(zoneX - zoneHalfWidth, zoneY - zoneHalfHeight, zoneHalfWidth << 1, zoneHalfHeight << 1);
                                if (!playerRect.intersects(zoneRect))
                                    this.setEnemyState(index, 25);
                            }
                        } else if (state == 24) {
                            // State 24 walks toward the bomb anchor. When the computed x passes
                            // bombX in the walking direction, the object snaps to bombX and picks
                            // state 23 or 25 by whether the hero is in the zone box.
                            int newX = this.enemies[index + 3];
                            if (facing == 0)
                                newX -= (int) (this.delay * time / 100000L);
                            else
                                newX += (int) (this.delay * time / 100000L);

                            if (this.anchors.containsKey("bomb")) {
                                int[] bomb = (int[]) this.anchors.get("bomb");
                                int bombX = bomb[1];
                                if ((facing == 0 && newX < bombX) || (facing == 1 && newX > bombX)) {
                                    this.enemies[index + 5] = bombX;
                                    int[] zone = (int[]) this.anchors.get("zone");
                                    int zoneX = zone[1];
                                    int zoneY = zone[2];
                                    int zoneHalfHeight = zone[4];
                                    int zoneHalfWidth = zone[3];
                                    Rect playerRect = this.getPlayerRect();
                                    Rect zoneRect = new Rect(zoneX - zoneHalfWidth, zoneY - zoneHalfHeight, zoneHalfWidth << 1, zoneHalfHeight << 1);
                                    if (playerRect.intersects(zoneRect))
                                        this.setEnemyState(index, 23);
                                    else
                                        this.setEnemyState(index, 25);
                                } else
                                    this.enemies[index + 5] = newX;
                            }
                        } else if (state == 25) {
                            // In state 25, the hero in zone2 returns the object to 23, an effect
                            // on its body sends it to 26, and the charge drains every frame.
                            int[] zone = (int[]) this.anchors.get("zone2");
                            int zoneX = zone[1];
                            int zoneY = zone[2];
                            int zoneHalfHeight = zone[4];
                            int zoneHalfWidth = zone[3];
                            Rect heroRect = new Rect(this.heroX - this.heroHalfWidth, this.heroY + this.diagDropY, this.heroHalfWidth << 1, -this.diagDropY);
                            Rect zoneRect = new Rect(zoneX - zoneHalfWidth, zoneY - zoneHalfHeight, zoneHalfWidth << 1, zoneHalfHeight << 1);
                            if (heroRect.intersects(zoneRect))
                                this.setEnemyState(index, 23);

                            Rect bodyRect = new Rect(this.enemies[index + 5] - this.bodyWidth / 2, this.enemies[index + 6] - this.bodyHeight, this.bodyWidth, this.bodyHeight);
                            if (this.hitsEffect(bodyRect))
                                this.setEnemyState(index, 26);

                            // The drain is the time since chargeTime times decayRate, so 100
                            // elapsed removes 300. The result is clamped to 0..100000 and
                            // chargeTime is restamped, so each interval counts once.
                            long sinceCharge = GameCanvas.instance.elapsed - this.chargeTime;
                            this.charge = (int) ((long) this.charge - (int) sinceCharge * this.decayRate);
                            this.charge = MathUtil2.clamp(this.charge, 0, 100000);
                            this.chargeTime = GameCanvas.instance.elapsed;

                            // An empty charge in mode 0 calls setState(7) and moves this object to
                            // state 28.
                            if (this.charge == 0 && this.mode == 0) {
                                this.setState(7);
                                this.setEnemyState(index, 28);
                            }
                        } else if (state == 28) {
                            // State 28 spawns effect 9 every bulletSpeed near the bomb anchor,
                            // with x offset by randomInRange(0, 480) - 240 and y by
                            // randomInRange(0, 160) - 80. It calls resetTime every dropInterval,
                            // and after 2500 in the state with mode 0 or 7 it calls setState(4).
                            int sinceSpark = GameCanvas.instance.elapsed - this.sparkTime;
                            if (sinceSpark > this.bulletSpeed) {
                                this.sparkTime = GameCanvas.instance.elapsed;
                                int[] bomb = (int[]) this.anchors.get("bomb");
                                int bombX = bomb[1];
                                int bombY = bomb[2];
                                this.addAnimation(9, bombX + (this.randomInRange(0, 480) - 240), bombY + (this.randomInRange(0, 160) - 80));
                            }

                            int sinceSpawn = GameCanvas.instance.elapsed - this.spawnTime;
                            if (sinceSpawn > this.dropInterval) {
                                this.spawnTime = GameCanvas.instance.elapsed;
                                this.resetTime();
                            }

                            if (time > 2500 && (this.mode == 0 || this.mode == 7))
                                this.setState(4);
                        } else if (state == 26) {
                            // State 26 fires a type 4 bullet at angle 270 from x = heroX, y = 10
                            // every blinkInterval. After bombDelay it moves to state 27, which
                            // waits 2500 before returning to 2.
                            int sinceBurst = GameCanvas.instance.elapsed - this.burstTime;
                            if (sinceBurst > this.blinkInterval) {
                                this.addBullet(4, this.heroX, 10, 270, this.bulletsA);
                                this.burstTime = GameCanvas.instance.elapsed;
                            }

                            if (time > this.bombDelay)
                                this.setEnemyState(index, 27);
                        } else if (state == 27) {
                            if (time > 2500)
                                this.setEnemyState(index, 2);
                        }

                        if (state == 2 || state == 1) {
                            // With the bomb armed, states 1 and 2 face the bomb (facing 0 if to
                            // its right) and walk to it in state 24.
                            if (this.anchors.containsKey("bomb") && this.bombArmed) {
                                int[] bomb = (int[]) this.anchors.get("bomb");
                                int bombX = bomb[1];
                                int flag = 1;
                                if (this.enemies[index + 5] > bombX)
                                    flag = 0;
                                else
                                    flag = 1;
                                this.enemies[index + 15] = flag;
                                this.setEnemyState(index, 24);
                            }
                        }

                        // Contact uses the 40-wide body in states 1, 2, 22, 24, 26 and 27, the
                        // 80-wide body in state 21, and a default Rect otherwise. Hero state 36 is
                        // exempt.
                        Rect heroRect = new Rect(this.heroX - this.heroHalfWidth, this.heroY + this.diagDropY, this.heroHalfWidth << 1, -this.diagDropY);
                        Rect bodyRect = new Rect();
                        if (state == 27 || state == 2 || state == 1 || state == 26 || state == 22 || state == 24)
                            bodyRect = new Rect(this.enemies[index + 5] - this.bodyWidth / 2, this.enemies[index + 6] - this.bodyHeight, this.bodyWidth, this.bodyHeight);

                        if (state == 21)
                            bodyRect = new Rect(this.enemies[index + 5] - this.wideWidth / 2, this.enemies[index + 6] - this.bodyHeight, this.wideWidth, this.bodyHeight);

                        if (!this.canBeHit() && bodyRect.intersects(heroRect) && this.heroState != 36)
                            this.triggerHeroAction(2001);

                        // In state 23, touching zone2 costs 35 energy and reports 2002 on every
                        // frame that the overlap and canBeHit allow.
                        if (state == 23) {
                            int[] zone = (int[]) this.anchors.get("zone2");
                            int zoneX = zone[1];
                            int zoneY = zone[2];
                            int zoneHalfHeight = zone[4];
                            int zoneHalfWidth = zone[3];
                            Rect zoneRect = new Rect(zoneX - zoneHalfWidth, zoneY - zoneHalfHeight, zoneHalfWidth << 1, zoneHalfHeight << 1);
                            if (!this.canBeHit() && zoneRect.intersects(heroRect)) {
                                this.energy -= 35;
                                this.energy = MathUtil2.clamp(this.energy, 0, 100);
                                this.triggerHeroAction(2002);
                            }
                        }

                        // In boss phase 2 the electro1 and electro2 boxes are checked against the
                        // hero regardless of the object's state.
                        if (this.bossPhase == 2) {
                            int[] electro1 = (int[]) this.anchors.get("electro1");
                            int[] electro2 = (int[]) this.anchors.get("electro2");
                            int x1 = electro1[1];
                            int y1 = electro1[2];
                            int halfHeight1 = electro1[4];
                            int halfWidth1 = electro1[3];
                            Rect electroRect1 = new Rect(x1 - halfWidth1, y1 - halfHeight1, halfWidth1 << 1, halfHeight1 << 1);
                            int x2 = electro2[1];
                            int y2 = electro2[2];
                            int halfHeight2 = electro2[4];
                            int halfWidth2 = electro2[3];
                            Rect electroRect2 = new Rect(x2 - halfWidth2, y2 - halfHeight2, halfWidth2 << 1, halfHeight2 << 1);
                            if ((!this.canBeHit() && electroRect1.intersects(heroRect)) || (!this.canBeHit() && electroRect2.intersects(heroRect)))
                                this.triggerHeroAction(2003);
                        }
                    }
                }

                // Type 1008 has the same path ping-pong as type 1001 but uses one time value from
                // offset 7. Its gate box reports action 5.
                if (enemies[index] == 1008) {
                    int subtype = enemies[index + 1];
                    int state = this.enemies[index + 1];
                    int time = GameCanvas.instance.elapsed - this.enemies[index + 7];

                    if (time > 500)
                        this.setEnemyState(index, state);
                    else {
                        if (subtype == 8 || subtype == 9) {
                            int gain = ((time * 10000) / this.enemies[index + 17]);
                            int stored = this.enemies[index + 18];

                            if (subtype == 8)
                                stored += gain;
                            if (subtype == 9)
                                stored -= gain;
                            if (stored > 10000) {
                                this.setEnemyState(index, 9);
                                stored = 10000;
                            }
                            if (stored < 0) {
                                this.setEnemyState(index, 8);
                                stored = 0;
                            }

                            this.enemies[index + 7] = GameCanvas.instance.elapsed;
                            this.enemies[index + 18] = stored;

                            int distance = ((this.enemies[index + 17] * stored) / 10000);
                            int[] pos = new int[2];
                            int[] path = new int[1];

                            this.getPathPoint(this.enemies[index + 16], distance, pos, path);
                            this.enemies[index + 5] = pos[0];
                            this.enemies[index + 6] = pos[1];

                        }

                        Rect rect = this.getPlayerRect();
                        Rect barrierRect = new Rect(this.enemies[index + 5] - this.gateHalfWidth, this.enemies[index + 6] - this.gateHeight, this.gateHalfWidth << 1, this.gateHeight);

                        if (rect.intersects(barrierRect) && !this.canBeHit())
                            this.triggerHeroAction(5);

                        this.enemies[index + 7] = GameCanvas.instance.elapsed;
                    }
                }

                // Type 1009 moves along y from origin offset 4 by delayM per unit of time in
                // state, between enemies[21] - barWidth and enemies[21].
                if (enemies[index] == 1009) {
                    int subtype = enemies[index + 1];
                    int state = this.enemies[index + 1];
                    int time = GameCanvas.instance.elapsed - this.enemies[index + 2];
                    int time2 = GameCanvas.instance.elapsed - this.enemies[index + 7];

                    if (time2 > 500)
                        this.setEnemyState(index, state);
                    else {
                        int movement = this.enemies[index + 4];

                        if (subtype == 8)
                            movement = this.enemies[index + 4] - (int) (this.delayM * time / 100000L);

                        if (subtype == 9)
                            movement = this.enemies[index + 4] + (int) (this.delayM * time / 100000L);

                        // Example: origin 200, limit 300, subtype 8, time 2000. 200 - 70 = 130
                        // clamps to 180, and reaching that bound flips state 8 to 9.
                        int movement2 = MathUtil2.clamp(movement, this.enemies[index + 21] - this.barWidth, this.enemies[index + 21]);

                        if (movement2 == this.enemies[index + 21] - this.barWidth || movement2 == this.enemies[index + 21])
                            this.setEnemyState(index, (subtype == 8) ? 9 : 8);

                        this.enemies[index + 6] = movement2;
                        Rect rect = this.getPlayerRect();
                        Rect barrierRect = new Rect(this.enemies[index + 5], this.enemies[index + 6], this.platformWidth, this.platformHeight);

                        if (rect.intersects(barrierRect) && !this.canBeHit())
                            this.triggerHeroAction(2008);

                        this.enemies[index + 7] = GameCanvas.instance.elapsed;
                    }
                }

                // Type 1010 repeats the path motion of 1001 and 1008, always updates, and uses the
                // turret box with action 2008.
                if (enemies[index] == 1010) {
                    int subtype = enemies[index + 1];
                    int state = this.enemies[index + 1];
                    int time = GameCanvas.instance.elapsed - this.enemies[index + 7];

                    if (time > 500)
                        this.setEnemyState(index, state);
                    else {
                        if (subtype == 8 || subtype == 9) {
                            int gain = ((time * 10000) / this.enemies[index + 17]);
                            int stored = this.enemies[index + 18];

                            if (subtype == 8)
                                stored += gain;

                            if (subtype == 9)
                                stored -= gain;

                            if (stored > 10000) {
                                this.setEnemyState(index, 9);
                                stored = 10000;
                            }

                            if (stored < 0) {
                                this.setEnemyState(index, 8);
                                stored = 0;
                            }

                            this.enemies[index + 7] = GameCanvas.instance.elapsed;
                            this.enemies[index + 18] = stored;
                            int distance = ((this.enemies[index + 17] * stored) / 10000);
                            int[] pos = new int[2];
                            int[] path = new int[1];

                            this.getPathPoint(this.enemies[index + 16], distance, pos, path);
                            this.enemies[index + 5] = pos[0];
                            this.enemies[index + 6] = pos[1];
                        }

                        Rect rect = this.getPlayerRect();
                        Rect barrierRect = new Rect(this.enemies[index + 5] - this.turretHalfWidth, this.enemies[index + 6] - this.turretHeight, this.turretHalfWidth << 1, this.turretHeight);

                        if (rect.intersects(barrierRect) && !this.canBeHit())
                            this.triggerHeroAction(2008);

                        this.enemies[index + 7] = GameCanvas.instance.elapsed;
                    }
                }

                // Type 1019 circles its origin at radius offset 21 and hurts on contact like type
                // 1010. It has no 500 gap check and is culled by distance.
                if (enemies[index] == 1019) {
                    int time = GameCanvas.instance.elapsed - this.enemies[index + 7];
                    // The angle accumulates in thousandths of a degree at offset 22, with offset
                    // 23 as the time per full turn, which must be nonzero. With 23 = 4000 and time
                    // 50 the step is 4500, i.e. 4.5 degrees.
                    int angle = (int) ((long) time * 360 * 1000 / this.enemies[index + 23] % 360000L);
                    this.enemies[index + 22] = (this.enemies[index + 22] + angle) % 360000;
                    int alpha = (this.enemies[index + 22] / 1000) % 360;
                    // Circular motion around (enemies[3], enemies[4]) with radius enemies[21]; trig values are scaled by 1024.
                    this.enemies[index + 5] = this.enemies[index + 3] + MathUtil.cos(alpha) * this.enemies[index + 21] / 1024;
                    this.enemies[index + 6] = this.enemies[index + 4] + MathUtil.sin(alpha) * this.enemies[index + 21] / 1024;

                    Rect rect = this.getPlayerRect();
                    Rect barrierRect = new Rect(this.enemies[index + 5] - this.turretHalfWidth, this.enemies[index + 6] - this.turretHeight, this.turretHalfWidth << 1, this.turretHeight);

                    if (rect.intersects(barrierRect) && !this.canBeHit())
                        this.triggerHeroAction(2008);

                    this.enemies[index + 7] = GameCanvas.instance.elapsed;
                }

                if (enemies[index] == 1011) {
                    updateEnemy(index);
                }

                if (enemies[index] == 1012) {
                    updateHoming(index);
                }

                if (enemies[index] == 1015) {
                    updateMover(index);
                }

                // Type 1016 spawns type 1015 objects on its own path. It acts once offset 21 has
                // passed since the last spawn (offset 23) and while offset 11 spawns remain.
                if (enemies[index] == 1016) {
                    int time = GameCanvas.instance.elapsed - this.enemies[index + 23];

                    if (time > this.enemies[index + 21]) {
                        if (this.enemies[index + 11] > 0) {
                            int[] startPoint = new int[2];
                            int[] endPoint = new int[2];
                            int[] path = new int[1];

                            this.getPathPoint(this.enemies[index + 16], 0, startPoint, path);
                            // The second call asks for distance 100 * 100 * 1000 = 10,000,000
                            // along path 16. The two x values are then ordered into min and max
                            // for the count.
                            this.getPathPoint(this.enemies[index + 16], 100 * 100 * 1000, endPoint, path);

                            int min = startPoint[0];
                            int max = endPoint[0];

                            if (min > max) {
                                min = endPoint[0];
                                max = startPoint[0];
                            }

                            // Counts type 1015 objects with x between min and max and y from start
                            // y - 320 to start y + 640. A spawn happens only below the cap at
                            // offset 22, and only then are the timer and remaining count updated,
                            // so at the cap the check repeats every frame.
                            int count = this.countObjectsInRect(min, max, startPoint[1] - 160 * 2, startPoint[1] + 160 * 4, 1015);
                            if (count < this.enemies[index + 22]) {
                                this.enemies[index + 23] = GameCanvas.instance.elapsed;
                                this.enemies[index + 11]--;
                                this.spawnSimpleEnemy(1015, this.enemies[index + 16]);
                            }
                        }
                    }
                }

                // Types 1014, 1018, 1020 and 2022 are on the always-update list; 1017 and 2021 are
                // culled by distance.
                if (enemies[index] == 1014) {
                    updateShooter(index);
                }
                if (enemies[index] == 1018) {
                    updateTimedSpawner(index);
                }
                if (enemies[index] == 1017) {
                    updateEnemy2(index);
                }
                if (enemies[index] == 1020) {
                    updateBoss(index);
                }
                if (enemies[index] == 2021) {
                    updateContactDamage(index);
                }
                if (enemies[index] == 2022) {
                    updateProjectile(index);
                }
            }
        }
    }

    /*
     * Holds the tunable timings and the flat int arrays that make up the level's live objects. These
     * are enemies in 25-int records, enemy bullets in 13-int records, bullet sets in 9-int records,
     * iso bullets in 8-int records, effects in 9, explosions and animations in 7, and impact objects
     * in 6. Each add method claims the first record whose slot 0 is 0, so a full array drops the new
     * item. updateBullets moves a 9-int set and resolves map and hero hits, spawning records into
     * animations2 that drawAnimations plays and then frees, while drawBullets renders the same set.
     * All timing reads GameCanvas.instance.elapsed, so that value must be current before these run.
     */
    /**
     * Switches an enemy record to a new state and restarts its timers. Slot 14 keeps the last
     * differing state, so re-entering the same state leaves it as it was, while slot 19 always
     * takes the state being left. Slots 3-4 snapshot the position and slots 2 and 7 the time, so
     * motion in the new state starts from here. States 7, 10 and 11 clear slot 13, state 25
     * disarms the bomb, stamps chargeTime and starts boss phase 4, and state 27 returns to boss
     * phase 2.
     */
    private void setEnemyState(int base, int newState) {
        if (enemies[base + 1] != newState) {
            enemies[base + 14] = enemies[base + 1];
        }

        enemies[base + 19] = enemies[base + 1];
        enemies[base + 1] = newState;
        enemies[base + 2] = GameCanvas.instance.elapsed;

        enemies[base + 3] = enemies[base + 5];
        enemies[base + 4] = enemies[base + 6];
        enemies[base + 7] = GameCanvas.instance.elapsed;

        if (newState == 7 || newState == 10 || newState == 11) {
            enemies[base + 13] = 0;
        }

        if (newState == 25) {
            bombArmed = false;
            chargeTime = GameCanvas.instance.elapsed;

            bossPhase = 4;
            bossPhaseTime = GameCanvas.instance.elapsed;
        }

        if (newState == 27) {
            bossPhase = 2;
            bossPhaseTime = GameCanvas.instance.elapsed;
        }
    }

    /**
     * Plays each live animation at its iso position converted to screen coordinates, using the
     * time since slot 3. It frees the record once that time passes the animation's duration, so
     * addAnimation can reuse the slot.
     */
    private void drawAnimations(Graphics g) {
        // These names are not cleared per record, so every type that is used needs its own branch
        // below setting both of them.
        String movieName = null;
        String movieAction = null;

        for (int i = 0; i != animations2.length / 7; i = i + 1) {
            int base = i * 7;
            int deltaTime = GameCanvas.instance.elapsed - animations2[base + 3];

            int type;
            if ((type = animations2[base]) != 0) {
                int x1 = isoToScreenX(animations2[base + 5], animations2[base + 6]);
                int y1 = isoToScreenY(animations2[base + 5], animations2[base + 6]);

                if (type == 1) {
                    movieName = "shot.anm3";
                    movieAction = "14";
                }
                if (type == 2) {
                    movieName = "interface.anm3";
                    movieAction = "20";
                }
                if (type == 3) {
                    movieName = "interface.anm3";
                    movieAction = "21";
                }
                if (type == 17) {
                    movieName = "interface.anm3";
                    movieAction = "31";
                }
                if (type == 4) {
                    movieName = "interface.anm3";
                    movieAction = "22";
                }
                if (type == 15) {
                    movieName = "interface.anm3";
                    movieAction = "27";
                }
                if (type == 16) {
                    movieName = "interface.anm3";
                    movieAction = "28";
                }
                if (type == 5) {
                    movieName = "enemy_1.anm3";
                    movieAction = "17";
                }
                if (type == 6) {
                    movieName = "enemy_4.anm3";
                    movieAction = "25";
                }
                if (type == 7) {
                    movieName = "hero.anm3";
                    movieAction = "87";
                }
                if (type == 8) {
                    movieName = "shot.anm3";
                    movieAction = "15";
                }
                if (type == 13) {
                    movieName = "objects.anm3";
                    movieAction = "39";
                }
                if (type == 9) {
                    movieName = "shot.anm3";
                    movieAction = "10";
                }
                if (type == 10) {
                    movieName = "shot.anm3";
                    movieAction = "23";
                }
                if (type == 14) {
                    movieName = "shot.anm3";
                    movieAction = "27";
                }
                if (type == 11) {
                    movieName = "shot.anm3";
                    movieAction = "21";
                }
                if (type == 12) {
                    movieName = "shot.anm3";
                    movieAction = "22";
                }

                if (movieAction != null) {

                    Animation.draw(g, movieAction, movieName, false, x1, y1, deltaTime, 0L, true, false);

                    Animation anm = Animation.load(movieName, movieAction);

                    // the animation has played to its end
                    if (deltaTime > anm.getDuration()) {
                        animations2[base] = 0;
                    }
                }
            }
        }
    }

    /**
     * Writes the current shake offset into pos while the pattern runs. With duration 1000 and 12
     * steps, 500 after resetTime gives step 500*12/1000 = 6, so pos becomes (-4, -2). After the
     * duration pos keeps whatever the caller left in it, unless camera mode 3 applies.
     */
    private void updatePattern(int[] pos) {
        if (GameCanvas.instance.elapsed - patternStartTime < dropInterval) {

            int deltaTime;
            // If elapsed is behind patternStartTime the delta is negative but still under the
            // duration, and the clamp turns the negative step into 0.
            int frameid = MathUtil2.clamp((deltaTime = GameCanvas.instance.elapsed - (int) patternStartTime) * patternX.length / dropInterval, 0, patternX.length - 1);

            pos[0] = patternX[frameid];
            pos[1] = patternY[frameid];
        }

        if (cameraMode == 3) {
            // Sine of the elapsed time modulo 360, multiplied by 3, divided by 1024 and shifted
            // down by 3.
            pos[1] = MathUtil.sin(GameCanvas.instance.elapsed % 360) * 3 / 1024 - 3;
        }
    }

    /**
     * updateBullets calls this when a type 4 bullet hits the map inside the visible area,
     * restarting the offset pattern.
     */
    private void resetTime() {
        patternStartTime = GameCanvas.instance.elapsed;
    }

    /**
     * Claims the first free 7-int record and stores the position in both pairs and the start time
     * in both time slots. A type of 0 would leave the slot free, and when every slot is taken the
     * animation is dropped.
     */
    private void addAnimation(int type, int x, int y) {
        for (int i = 0; i != animations2.length / 7; i = i + 1) {
            int base = i * 7;
            if (animations2[base] == 0) {
                animations2[base] = type;
                animations2[base + 1] = x;
                animations2[base + 2] = y;

                animations2[base + 5] = x;
                animations2[base + 6] = y;

                animations2[base + 4] = GameCanvas.instance.elapsed;
                animations2[base + 3] = GameCanvas.instance.elapsed;
                break;
            }
        }
    }

    /**
     * With a lane set, this clears the target, puts the second camera point 60 more in x and 96
     * less in y than the hero, and moves the camera to the first stored target. With -1 it
     * recomputes the camera target instead.
     */
    private void setBoostLane(int boostLane) {
        this.boostLane = boostLane;
        if (boostLane != -1) {
            cameraSelectedPoint = false;
            cameraX2 = heroX + 60;
            cameraY2 = heroY - 96;
            setTrackTargets(camTargetX[0], camTargetY[0], true);
            return;
        }
        updateCameraTarget(true);
    }

    /**
     * Fills the first free 13-int record with the type, position, direction, two start offsets,
     * delta and chargeDeltaX, clearing slots 10 and 11. The type must be nonzero for the slot to
     * count as used, and with no free slot the bullet is dropped.
     */
    private void addEnemyBullet(int x, int y, int dirX, int dirY, int startDeltaX, int startDeltaY, int startDeltaX2, int startDeltaY2,
                                int delta, int chargeDeltaX, int type) {
        for (int i = 0; i != bullets.length / 13; i = i + 1) {
            int base = i * 13;

            if (bullets[base] == 0) {
                bullets[base] = type;

                bullets[base + 1] = x;
                bullets[base + 2] = y;

                bullets[base + 3] = dirX;
                bullets[base + 4] = dirY;

                bullets[base + 5] = startDeltaX;
                bullets[base + 6] = startDeltaY;

                bullets[base + 7] = startDeltaX2;
                bullets[base + 8] = startDeltaY2;

                bullets[base + 9] = delta;

                bullets[base + 10] = 0;
                bullets[base + 11] = 0;

                bullets[base + 12] = chargeDeltaX;
                break;
            }
        }
    }

    /**
     * The parameter order is x, index, y. Slot 8 starts at 0, so the first attack only has to wait
     * until elapsed itself passes the delay; for example, a ram attack needs elapsed above 4000.
     */
    private void addEnemy(int newX, int index, int newY, int changeX, int changeY, int typeId) {

        for (int i = 0; i != enemies.length / 25; i = i + 1) {
            int base = i * 25;

            if (enemies[base] == 0) {
                enemies[base] = typeId;
                enemies[base + 1] = 0;
                enemies[base + 2] = GameCanvas.instance.elapsed;
                enemies[base + 5] = newX;
                enemies[base + 6] = newY;
                enemies[base + 7] = GameCanvas.instance.elapsed;
                enemies[base + 8] = 0;

                enemies[base + 21] = index;
                enemies[base + 22] = changeX;
                enemies[base + 23] = changeY;
                break;
            }
        }
    }

    /**
     * The movie name is typeMovie in decimal followed by ".mov3", taken from the first call only.
     * Later calls with another typeMovie load nothing.
     */
    private void addEffect(int x, int y, int dx, int dy, int typeMovie, int typeAction, int pos) {
        if (!effectsLoaded) {
            effectsLoaded = true;
            String movieLoaded = "" + typeMovie + ".mov3";
            Animation.load(movieLoaded);
        }

        for (int i = 0; i != effects.length / 9; i = i + 1) {
            int base = i * 9;
            if (effects[base] == 0) {
                effects[base] = 1;
                effects[base + 1] = x;
                effects[base + 2] = y;
                effects[base + 3] = dx;
                effects[base + 4] = dy;
                effects[base + 5] = 0;
                effects[base + 6] = typeMovie;
                effects[base + 7] = typeAction;

                effects[base + 8] = pos;

                break;
            }
        }
    }

    /**
     * Fills the first free 7-int explosion record, marking it 1, with slot 5 cleared and pos in
     * slot 6; it is dropped when the array is full.
     */
    private void addExplosion(int x, int y, int dx, int dy, int pos) {
        for (int i = 0; i != eventData.length / 7; i = i + 1) {
            int base = i * 7;
            if (eventData[base] == 0) {
                eventData[base] = 1;

                eventData[base + 1] = x;
                eventData[base + 2] = y;
                eventData[base + 3] = dx;
                eventData[base + 4] = dy;
                eventData[base + 5] = 0;
                eventData[base + 6] = pos;
                break;
            }
        }
    }

    /**
     * Static, so it writes into whichever set it is given. The direction is the cosine and negated
     * sine of ang, so a positive sine moves the bullet toward smaller y. The launch point goes in
     * 3-4 and the current point in 7-8, both equal at first, and the launch time in 5 and 6.
     */
    private static void addBullet(int type, int x, int y, int ang, int[] set) {

        for (int i = 0; i != set.length / 9; i = i + 1) {
            int base = i * 9;
            if (set[base] == 0) {
                set[base] = type;

                set[base + 1] = MathUtil.cos(ang);
                set[base + 2] = -MathUtil.sin(ang);

                set[base + 3] = x;
                set[base + 4] = y;

                set[base + 7] = x;
                set[base + 8] = y;

                set[base + 5] = GameCanvas.instance.elapsed;
                set[base + 6] = GameCanvas.instance.elapsed;

                return;
            }
        }
        System.out.println("dedected no room for new bullet: ");
    }

    /**
     * The start time is pushed forward by startDeltaTime, so slots 6 and 7 may lie in the future.
     * Aim and car types start slots 3-4 at 960, and spread, homing and run types start them at 0.
     */
    private void addIsoBullet(int x, int y, int startDeltaTime, int type) {
        for (int i = 0; i != bulletData.length / 8; i = i + 1) {
            int base = i * 8;
            if (bulletData[base] == 0) {
                bulletData[base] = type;

                bulletData[base + 1] = x;
                bulletData[base + 2] = y;

                if (type == kindBossAim || type == kindEnemyCar) {
                    bulletData[base + 3] = 960;
                    bulletData[base + 4] = 960;
                }

                if (type == kindBossSpread || type == kindBossHoming || type == kindBossRetreat) {
                    bulletData[base + 3] = 0;
                    bulletData[base + 4] = 0;
                }

                bulletData[base + 6] = GameCanvas.instance.elapsed + startDeltaTime;
                bulletData[base + 7] = GameCanvas.instance.elapsed + startDeltaTime;
                return;
            }
        }
        System.out.println("dedected no room for new iso bullet: ");
    }

    /**
     * For each record it recomputes the position from the launch point, the direction and the age
     * since slot 5, then removes bullets that left the area, resolves map hits, and for bulletsA
     * resolves hero hits, in that order. Slot 6 is stamped with the current time.
     */
    private void updateBullets(int[] set) {

        // The wider rectangle decides culling and whether impact effects spawn; the 480 by 640 one
        // decides whether a type 4 impact shakes.
        Rect testRect2 = new Rect(-240, -320, 480 * 2, 640 * 2);
        Rect testRect = new Rect(0, 0, 480, 640);

        for (int i = 0; i != set.length / 9; i = i + 1) {

            int base = i * 9;

            int deltaTime = GameCanvas.instance.elapsed - set[12 + base - 7];

            set[6 + base] = GameCanvas.instance.elapsed;

            int type = set[base + 0];
            // Types not listed in the switch use defaultBulletSpeed.
            int delta = (int) defaultBulletSpeed;

            switch (type) {
                case 1:
                    delta = (int) defaultBulletSpeed;
                    break;

                case 4:
                    delta = (int) bulletSpeedType4;
                    break;

                case 2008:
                    delta = (int) speedBulletBoss;
                    break;

                case 2009:
                    delta = (int) speedBulletBoss;
                    break;

                case 2010:
                    delta = (int) bulletSpeedType2010;
                    break;

                case 2011:
                    delta = (int) speedBulletBoss;
                    break;

                default:
                    break;
            }

            // Free slots (type 0) do not move. For example, a type 1 bullet with a direction
            // component of 2000 and an age of 5000 moves 2000*5000/10000 = 1000 from its launch
            // point.
            if ((type != 0) && (type != 6)) {
                set[7 + base] = set[3 + base] + set[1 + base] * deltaTime / delta;
                set[8 + base] = set[4 + base] + set[2 + base] * deltaTime / delta;
            } else if (type == 6) {
                // thrown in an arc: rises, then falls at a constant speed
                long riseTime = deltaTime;
                // Capping the rise time also freezes x once the rise ends. At an age of 600, y
                // changes by -3000*600/30000 + 18*600*600/90000 = -60 + 72 = +12 and x by 40. At
                // 1500, the fall adds 4000*300/30000 = 40 more to y. Long arithmetic keeps the
                // squared term from overflowing.
                if (riseTime > arcRiseTime) {
                    riseTime = arcRiseTime;
                }

                long newY = set[4 + base] - homingDropFactor * riseTime / 30000L + homingAccel * riseTime * riseTime / 90000L;

                if (deltaTime > arcRiseTime) {
                    long fallTime = deltaTime - arcRiseTime;
                    newY = newY + homingLateDrop * fallTime / 30000L;
                }

                long newX;
                // The sign of the stored x direction only picks left or right; its size is ignored
                // in the arc.
                if (set[1 + base] < 0) {
                    newX = set[3 + base] - arcSpeedX * riseTime / 30000L;
                } else {
                    newX = set[3 + base] + arcSpeedX * riseTime / 30000L;
                }

                set[7 + base] = (int) newX;
                set[8 + base] = (int) newY;
            }

            //SCREEN coords
            int x1 = isoToScreenX(set[7 + base], set[8 + base]);
            int y1 = isoToScreenY(set[7 + base], set[8 + base]);

            //remove bullets that left the area
            if ((type == 2) || (type == 5) || (type == 2004) || (type == 2005) || (type == 2009) || (type == 2010)) {
                if (testRect2.contains(x1, y1) == false) {
                    set[base] = 0;
                }
            } else {
                // Types 4 and 2008 are removed when their iso y passes Camera.getBottom().
                if ((type == 4) || (type == 2008)) {
                    short cutPos = Camera.getBottom();
                    if (set[8 + base] > cutPos) {
                        set[base] = 0;
                    }
                }
            }

            //COLLISION WITH THE MAP
            if (((type == 2) || (type == 5) || (type == 4) || (type == 6)
                    || (type == 2004) || (type == 2005) || (type == 2008) || (type == 2011))
                    && isBlocked(set[7 + base], set[8 + base], tileMap, false, true, false) != 0) {

                // The bullet is freed first, and impact effects only spawn within the wide
                // rectangle, so impacts far off screen leave nothing behind.
                set[base] = 0;

                if (testRect2.contains(x1, y1)) {

                    if (type == 2) {
                        addAnimation(1, set[7 + base], set[8 + base]);
                    }
                    if (type == 5) {
                        addAnimation(6, set[7 + base], set[8 + base]);
                    }
                    if ((type == 2008) || (type == 2005) || (type == 2011)) {
                        addAnimation(13, set[7 + base], set[8 + base]);
                    }

                    if (type == 4) {
                        addAnimation(5, set[7 + base], set[8 + base]);
                        addAnimation(7, set[7 + base], set[8 + base]);

                        //SHAKE ONLY WHEN ON SCREEN
                        if (testRect.contains(x1, y1)) {
                            resetTime();
                        }
                    }
                    if (type == 6) {

                        addAnimation(1, set[7 + base], set[8 + base]);

                        // The impact record gets flag 1, kind 2, the current time and the impact
                        // position.
                        int debrisX = set[7 + base];
                        int debrisY = set[8 + base];

                        // spawn an object at the impact point
                        for (int fxBase = 0; fxBase != effects2.length / 6; fxBase = fxBase + 1) {
                            int fxBase1 = fxBase * 6;
                            if (effects2[fxBase1] == 0) {
                                effects2[fxBase1] = 1;
                                effects2[fxBase1 + 1] = 2;
                                effects2[fxBase1 + 2] = GameCanvas.instance.elapsed;
                                effects2[fxBase1 + 3] = debrisX;
                                effects2[fxBase1 + 4] = debrisY;
                                break;
                            }
                        }
                    }
                }
            }

            //COLLISION WITH THE HERO
            if (set == bulletsA) {
                // Skips records freed earlier in this pass.
                if (set[base] != 0) {
                    Rect testRectHero = getPlayerRect();

                    if (testRectHero.contains(set[7 + base], set[8 + base]) && (canBeHit() == false)) {
                        // Outside mode 18 the bullet type is handed to triggerHeroAction. In mode
                        // 18 energy 20 drops to 3 after one hit, and a second hit gives -14, which
                        // is clamped to 0.
                        if (mode != 18) {
                            triggerHeroAction(set[base]);
                            addAnimation(1, set[7 + base], set[8 + base]);
                        } else {
                            if (heroState != 63) {
                                energy = energy - shotCost;
                                energy = MathUtil2.clamp(energy, 0, 100);

                                addAnimation(9, set[7 + base], set[8 + base]);
                            } else {
                                addAnimation(13, set[7 + base], set[8 + base]);
                                bombTime = GameCanvas.instance.elapsed;
                            }
                        }
                        // Every registered hit frees the bullet, whichever branch handled it.
                        set[base] = 0;
                    }
                }
            }
        }
    }

    /**
     * Draws each record of a set at its current point from slots 7-8, with the age taken from slot
     * 5. Types 2, 2004, 2008 and 5 mirror when the x direction in slot 1 is positive. Types 6,
     * 2009 and 2010 are drawn at time 0, and type 2011 at the total elapsed time. Type 0 matches
     * no branch, so free slots draw nothing.
     */
    private void drawBullets(Graphics g, int[] set) {
        for (int i = 0; i != set.length / 9; i = i + 1) {
            int base = i * 9;

            int deltaTime = GameCanvas.instance.elapsed - set[12 + base - 7];
            int type = set[base + 0];

            int x1 = isoToScreenX(set[base + 7], set[base + 8]);
            int y1 = isoToScreenY(set[base + 7], set[base + 8]);

            if (type == 2) {
                boolean left = true;
                if (set[base + 1] > 0) {
                    left = false;
                }
                Animation.draw(g, "17", "enemy_2.anm3", left, x1, y1, deltaTime, 0L, true, false);
            }

            if (type == 2005) {
                Animation.draw(g, "18", "hero_bots.anm3", true, x1, y1, deltaTime, 0L, true, false);
            }

            if (type == 2004) {
                boolean left = true;
                if (set[base + 1] > 0) {
                    left = false;
                }
                Animation.draw(g, "17", "enemy_5.anm3", left, x1, y1, deltaTime, 0L, true, false);
            }

            if (type == 2008) {
                boolean left = true;
                if (set[base + 1] > 0) {
                    left = false;
                }
                Animation.draw(g, "35", "objects.anm3", left, x1, y1, deltaTime, 0L, true, false);
            }

            if (type == 4) {
                // marker at the top while the bullet is still above the screen
                if (y1 < -42) {
                    Animation.draw(g, "23", "interface.anm3", false, x1, 42, deltaTime, 0L, true, false);
                }
                Animation.draw(g, "12", "enemy_1.anm3", false, x1, y1, deltaTime, 0L, true, false);
            }

            if (type == 5) {
                boolean left = true;
                if (set[base + 1] > 0) {
                    left = false;
                }
                Animation.draw(g, "16", "enemy_4.anm3", left, x1, y1, deltaTime, 0L, true, false);
            }

            if (type == 6) {
                Animation.draw(g, "14", "shot.anm3", true, x1, y1, 0L, 0L, true, false);
            }

            if (type == 2009) {
                Animation.draw(g, "35", "objects.anm3", true, x1, y1, 0L, 0L, true, false);
            }

            if (type == 2010) {
                Animation.draw(g, "43", "train.anm3", true, x1, y1, 0L, 0L, true, false);
            }

            if (type == 2011) {
                Animation.draw(g, "35", "boss_4.anm3", false, x1, y1, GameCanvas.instance.elapsed, 0L, true, false);
            }
        }
    }

    /**
     * Puts the enemy in state 7 when every condition holds: damage under 100, vertical gap under
     * alignTolerance, horizontal gap under attackRange, last attack longer ago than
     * attackDistance, facing the hero, and x strictly between Camera.getX() and 480 past it. For
     * example, an enemy at x 120 facing 0 with the hero at x 100 gives heroDiff 20, which is under
     * 35 and counts as facing.
     */
    private void tryRamAttack(int base) {
        int dir = enemies[base + 15];
        int deltaY = Math.abs(enemies[base + 6] - heroY);
        int heroDiff = enemies[base + 5] - heroX;
        int delay = (GameCanvas.instance.elapsed - enemies[base + 8]);

        // the enemy faces the hero
        int rightDir = ((heroDiff > 0 && dir == 0) || (heroDiff < 0 && dir == 1)) ? 1 : 0;

        int damage = enemies[base + 12];

        if ((damage < 100) && (deltaY < alignTolerance) && (delay > attackDistance) && (Math.abs(heroDiff) < attackRange) && (rightDir != 0))
            if ((enemies[base + 5] - Camera.getX() > 0) && (enemies[base + 5] - Camera.getX() < 480))
                {
                    // Restamping slot 8 makes the next attack, ram or dive, wait out its full
                    // delay.
                    enemies[base + 8] = GameCanvas.instance.elapsed;
                    setEnemyState(base, 7);
                }
    }

    /**
     * Same checks as tryRamAttack, except the horizontal gap must exceed diveMinOffset and the
     * wait is diveTriggerDistance. Both attacks lead to state 7 and share the slot 8 timestamp.
     */
    private void tryDiveAttack(int base) {
        int dir = enemies[base + 15];
        int deltaY = Math.abs(enemies[base + 6] - heroY);
        int heroDiff = enemies[base + 5] - heroX;
        int delay = (GameCanvas.instance.elapsed - enemies[base + 8]);

        // the enemy faces the hero
        int rightDir = ((heroDiff > 0 && dir == 0) || (heroDiff < 0 && dir == 1)) ? 1 : 0;

        int damage = enemies[base + 12];

        if ((damage < 100) && (deltaY < alignTolerance) && (delay > diveTriggerDistance) && (Math.abs(heroDiff) > diveMinOffset) && (rightDir != 0))
            if ((enemies[base + 5] - Camera.getX() > 0) && (enemies[base + 5] - Camera.getX() < 480))
                {
                    enemies[base + 8] = GameCanvas.instance.elapsed;
                    setEnemyState(base, 7);
                }
    }

    /*
     * Holds tuning values and per-frame update logic for three kinds of entities packed into the
     * shared int array enemies. Each entity sits at a base slot i, with fields at fixed offsets: i+1
     * state, i+2 state start time, i+5/i+6 position and i+7 last update time. updateEnemy2 moves
     * walkers through timed and proximity-based state changes. updateProjectile moves vertical ships
     * and spawns their bullets. updateBoss cycles a boss through descend, attack, retreat and wait
     * phases while tracking four arms in parallel arrays. All timing is the difference between
     * GameCanvas.instance.elapsed and stored timestamps.
     */
  // Runs the state machine of a walking enemy stored at slot i of the enemy table.
  private void updateEnemy2(int i)
  {
    int y = this.enemies[(i + 6)];
    int direction = this.enemies[(i + 15)];
    int state = this.enemies[(i + 1)];
    // Both times are measured from timestamps kept in the slot: i+2 for entry into the current
    // state, i+7 for the previous update.
    int stateTime = GameCanvas.instance.elapsed - this.enemies[(i + 2)];
    int sinceUpdate = GameCanvas.instance.elapsed - this.enemies[(i + 7)];
    // A gap over 500 ms re-enters the current state and skips this frame's logic instead of
    // applying the whole gap at once.
    if (sinceUpdate > 500) {
      setEnemyState(i, state);
      return;
    }
    if (state == 1)
    {
      // step is the look-ahead used for the ground and wall probes: +15 when walking toward larger
      // x, -15 otherwise.
      int step = this.stepSize;
      int newX;
      if (direction == 0)
      {
        // newX is derived from the x stored at i+3 plus time in state, not by adding to the
        // current x. Direction 0 subtracts, so it walks toward smaller x.
        newX = this.enemies[(i + 3)] - (int)(this.bossShotInterval * stateTime / 100000L);
        step = -this.stepSize;
      }
      else
      {
        newX = this.enemies[(i + 3)] + (int)(this.bossShotInterval * stateTime / 100000L);
      }
      int dx = this.enemies[(i + 5)] - heroX;
      int dy = Math.abs(this.enemies[(i + 6)] - heroY);
      int facing = 0;
      // facing becomes 1 when the hero lies on the side the walker heads toward. With direction 0,
      // a positive dx (hero at smaller x) counts.
      if (((dx > 0) && (direction == 0)) || ((dx < 0) && (direction == 1))) {
        facing = 1;
      }
      // This switches to state 2, but the walking code below still runs this frame, and a turn
      // there sets state 1 again.
      if ((Math.abs(dx) < this.attackRange) && (facing != 0) && (Math.abs(dy) < this.alignTolerance))
        setEnemyState(i, 2);
      // keep walking only while there is ground below the next step and nothing in the way
      if ((isBlocked(newX + step, y + 1, this.tileMap, false, true, false) != 0) && (isBlocked(newX + step, y, this.tileMap, false, true, false) == 0))
      {
        this.enemies[(i + 5)] = newX;
      }
      else
      {
        // On an edge or wall the walker flips direction and re-enters state 1 without moving this
        // frame.
        int turned = direction == 0 ? 1 : 0;
        this.enemies[(i + 15)] = turned;
        setEnemyState(i, 1);
      }
      tryRamAttack(i);
    }
    else if (state == 7)
    {
      // State 7 lasts for its animation's length. Afterwards the walker turns toward the hero if
      // needed, then attacks within 240 pixels or resumes walking.
      if (stateTime > Animation.load(animFileFor(this.enemies[i]), frameNameFor(this.enemies[i], state)).getDuration())
      {
        int dx = this.enemies[(i + 5)] - heroX;
        int facing = 0;
        if (((dx > 0) && (direction == 0)) || ((dx < 0) && (direction == 1))) {
          facing = 1;
        }
        if (facing == 0) {
          this.enemies[(i + 15)] = (direction == 0 ? 1 : 0);
        }
        if (Math.abs(dx) < 240) {
          setEnemyState(i, 2);
        }
        else {
          setEnemyState(i, 1);
        }
      }
      // The i+13 flag limits the alert rectangle check to once, after 1400 ms in the state. The
      // rectangle is 120 wide and 50 tall, centred on x and ending at the walker's y.
      if ((this.enemies[(i + 13)] == 0) && (stateTime > this.delayP))
      {
        this.enemies[(i + 13)] = 1;
        Rect playerRect = getPlayerRect();
        Rect alertRect = new Rect(this.enemies[(i + 5)] - this.alertWidth / 2, this.enemies[(i + 6)] - this.alertHeight, this.alertWidth, this.alertHeight);
        if ((!canBeHit()) && (alertRect.intersects(playerRect))) triggerHeroAction(2007);
      }
    }
    else if (state == 38)
    {
      int dx = this.enemies[(i + 5)] - heroX;
      int dy = Math.abs(this.enemies[(i + 6)] - heroY);
      int facing = 0;
      if (((dx > 0) && (direction == 0)) || ((dx < 0) && (direction == 1))) {
        facing = 1;
      }
      // State 38 waits until the hero is within 360 horizontally and 128 vertically and on the
      // facing side, then starts walking.
      if ((Math.abs(dx) < 360) && (facing != 0) && (Math.abs(dy) < 128))
        setEnemyState(i, 1);
    }
    else if (state == 2)
    {
      int dx = this.enemies[(i + 5)] - heroX;
      int dy = Math.abs(this.enemies[(i + 6)] - heroY);
      int facing = 0;
      if (((dx > 0) && (direction == 0)) || ((dx < 0) && (direction == 1))) {
        facing = 1;
      }
      // State 2 gives up and walks on if the hero moves past attackRange (35) ahead, or if the
      // hero is behind. Being behind also flips direction. It also walks on if the vertical gap
      // exceeds three times alignTolerance, which is 108.
      if ((Math.abs(dx) > this.attackRange) && (facing != 0)) {
        setEnemyState(i, 1);
      }
      else if (facing == 0) {
        setEnemyState(i, 1);
        this.enemies[(i + 15)] = (this.enemies[(i + 15)] == 0 ? 1 : 0);
      } else if (dy > this.alignTolerance * 3) {
        setEnemyState(i, 1);
      }
      tryRamAttack(i);
    }
    else if (state == 3)
    {
      // States 3, 37, 18, 36, 4 and 29 each hold for their animation's duration and then chain on:
      // 3 to 37, 37 to 2, 18 and 36 to 2, 4 to 5, and 29 to 31.
      int duration = Animation.load(animFileFor(this.enemies[i]), frameNameFor(this.enemies[i], state)).getDuration();
      if (stateTime > duration) setEnemyState(i, 37);
    }
    else if (state == 37)
    {
      int duration = Animation.load(animFileFor(this.enemies[i]), frameNameFor(this.enemies[i], state)).getDuration();
      if (stateTime > duration) setEnemyState(i, 2);
    }
    else if (state == 18)
    {
      int duration = Animation.load(animFileFor(this.enemies[i]), frameNameFor(this.enemies[i], state)).getDuration();
      if (stateTime > duration) setEnemyState(i, 2);
    }
    else if (state == 35)
    {
      // Timed rather than animated: 35 lasts 5400 ms and 31 (below) lasts 10000 ms before moving
      // on.
      if (stateTime > this.delayR) setEnemyState(i, 2);
    }
    else if (state == 36)
    {
      int duration = Animation.load(animFileFor(this.enemies[i]), frameNameFor(this.enemies[i], state)).getDuration();
      if (stateTime > duration) setEnemyState(i, 2);
    }
    else if (state == 4)
    {
      int duration = Animation.load(animFileFor(this.enemies[i]), frameNameFor(this.enemies[i], state)).getDuration();
      if (stateTime > duration) setEnemyState(i, 5);
    }
    else if (state == 5)
    {
      int dx = heroX - this.enemies[(i + 5)];
      int dy = heroY - this.enemies[(i + 6)];
      // picked up once the hero is within 60 pixels
      if (dx * dx + dy * dy < 3600)
      {
        // Score and effect depend on difficulty: 0 gives +10 and effect 15, 1 gives +50 and effect
        // 16, 2 gives +100 and effect 4. Any other value plays effect 15 with no score.
        setEnemyState(i, 6);
        int effect = 15;
        if (this.difficulty == 0) {
          effect = 15;
          this.baseStat += 10;
        }
        if (this.difficulty == 1)
        {
          effect = 16;
          this.baseStat += 50;
        }
        if (this.difficulty == 2)
        {
          effect = 4;
          this.baseStat += 100;
        }
        addAnimation(effect, heroX, heroY);
      }
    }
    else if (state == 6)
    {
      // Once the pickup animation ends, the slot's first word is zeroed, as at the removal points
      // in updateProjectile.
      if (stateTime > Animation.load(boxFileFor(this.enemies[i]), altFrameNameFor(this.enemies[i], state)).getDuration()) this.enemies[i] = 0;
    }
    else if (state == 29)
    {
      int duration = Animation.load(animFileFor(this.enemies[i]), frameNameFor(this.enemies[i], state)).getDuration();
      if (stateTime > duration) setEnemyState(i, 31);
    }
    else if (state == 31)
    {
      if (stateTime > this.bossTimeout) setEnemyState(i, 35);
    }
    else if (state == 17)
    {
      // State 17 holds while the body rectangle still touches an effect; once clear, the walker
      // returns to state 2. The rectangle is 15 wide and 50 tall, with its bottom at y.
      Rect bodyRect = new Rect(this.enemies[(i + 5)] - this.enemyWidth / 2, this.enemies[(i + 6)] - this.enemyHeight, this.enemyWidth, this.enemyHeight);
      if (!hitsEffect(bodyRect)) setEnemyState(i, 2);
    }
    // Only states 7, 2, 1 and 35 can be knocked into state 17 or hurt the hero by contact. Both
    // checks use the state read at the start of this update.
    if (((state == 7) || (state == 2) || (state == 1) || (state == 35)) && (hitsEffect(new Rect(this.enemies[(i + 5)] - this.enemyWidth / 2, this.enemies[(i + 6)] - this.enemyHeight, this.enemyWidth, this.enemyHeight)))) setEnemyState(i, 17);
    Rect playerRect = getPlayerRect();
    if ((state == 7) || (state == 2) || (state == 1) || (state == 35))
    {
      Rect bodyRect = new Rect(this.enemies[(i + 5)] - this.enemyWidth / 2, this.enemies[(i + 6)] - this.enemyHeight, this.enemyWidth, this.enemyHeight);
      if ((!canBeHit()) && (bodyRect.intersects(playerRect))) triggerHeroAction(1000);
    }
    // This timestamp feeds the 500 ms gap check on the next call.
    this.enemies[(i + 7)] = GameCanvas.instance.elapsed;
  }

    // Moves a vertically travelling ship stored at slot i and lets it shoot.
    private void updateProjectile(int i) {
      int y = this.enemies[(i + 6)];
      int state = this.enemies[(i + 1)];
      int stateTime = GameCanvas.instance.elapsed - this.enemies[(i + 2)];
      int newY = y;
      // A ship keeps moving while in a firing state (47 or 48) because i+14 holds the travel state
      // it returns to afterward.
      if ((state == 45) || (state == 46) || (this.enemies[(i + 14)] == 45) || (this.enemies[(i + 14)] == 46)) {
        // y is recomputed from the start y at i+4 with speed i+21 per 100000 ms. A speed of 20000
        // after 500 ms gives 100 pixels. State 45 moves down and 46 moves up.
        if ((state == 45) || (this.enemies[(i + 14)] == 45)) newY = this.enemies[(i + 4)] + this.enemies[(i + 21)] * stateTime / 100000;
        if ((state == 46) || (this.enemies[(i + 14)] == 46)) newY = this.enemies[(i + 4)] - this.enemies[(i + 21)] * stateTime / 100000;
        // Removal past 960 or above -640 is checked only in the travel states themselves, not
        // during firing states.
        if ((state == 45) && (newY > 960)) this.enemies[i] = 0;
        if ((state == 46) && (newY < -640)) this.enemies[i] = 0;
        this.enemies[(i + 6)] = newY;
        int dy = this.enemies[(i + 6)] - heroY;
        int sinceShot = GameCanvas.instance.elapsed - this.enemies[(i + 8)];
        // The fire interval grows with i+10: a value of 50 gives 4000 + 500 = 4500 ms between
        // shots. Firing states never shoot from here.
        if ((sinceShot > this.fireIntervalBase + this.enemies[(i + 10)] * 10) && ((state == 45) || (state == 46))) {
          this.enemies[(i + 8)] = GameCanvas.instance.elapsed;
          // A ship above the hero (dy < 0) shoots at a random point in playArea, aiming at the
          // hero instead when the roll exceeds 70. A ship at or below the hero may instead enter
          // firing state 47 on the same roll.
          if (dy < 0)
          {
            int targetX = randomInRange(this.playArea.x, this.playArea.x + this.playArea.width);
            int targetY = randomInRange(this.playArea.y, this.playArea.y + this.playArea.height);
            if (randomInRange(0, 100) > 70) {
              targetX = heroX;
              targetY = heroY;
            }
            addIsoBullet(targetX, targetY, 0, this.kindEnemyCar);
          }
          else if (randomInRange(0, 100) > 70) {
            setEnemyState(i, 47);
          }
        }
      }
      if (state == 49) {
        int driftY = this.enemies[(i + 4)] + (int)(this.scrollSpeed * stateTime / 100000L);
        if ((state == 49) && (driftY > 960)) this.enemies[i] = 0;
        this.enemies[(i + 6)] = driftY;
      }
      // After each firing animation the ship releases its bullet and resumes the travel state
      // saved at i+14. State 48 fires kind 3 from 20 pixels above. State 47 fires kind 4 from 10
      // right and 30 up.
      Animation animation; if((state == 48)&& (GameCanvas.instance.elapsed - this.enemies[(i + 2)] > (animation = Animation.load(animFileFor(this.enemies[i]), frameNameFor(this.enemies[i], state))).getDuration()))
      {
        addIsoBullet(this.enemies[(i + 5)], this.enemies[(i + 6)] + this.bombOffsetY, 0, this.kindBossHoming);
        setEnemyState(i, this.enemies[(i + 14)]);
      }
      if ((state == 47) && (GameCanvas.instance.elapsed - this.enemies[(i + 2)] > (animation=Animation.load(animFileFor(this.enemies[i]), frameNameFor(this.enemies[i], state))).getDuration()))
      {
        addIsoBullet(this.enemies[(i + 5)] + this.offsetX2, this.enemies[(i + 6)] + this.offsetY2, 0, this.kindBossRetreat);
        setEnemyState(i, this.enemies[(i + 14)]);
      }
      this.enemies[(i + 7)] = GameCanvas.instance.elapsed;
      // The hero box is 54 by 90 centred on the hero. With bossAttackMode 1 it becomes 225 tall,
      // reaching from 135 above the hero to 90 below.
      Rect heroRect = new Rect(heroX - this.hitHalfWidth3, heroY - this.hitHalfHeight3, this.hitHalfWidth3 << 1, this.hitHalfHeight3 << 1);
      if (this.bossAttackMode == 1) heroRect = new Rect(heroX - this.hitHalfWidth3, heroY - this.hitHalfHeight3 * 3, this.hitHalfWidth3 << 1, this.hitHalfHeight3 * 5);
      Rect shipRect = new Rect(this.enemies[(i + 5)] - this.shipHalfWidth, this.enemies[(i + 6)] - this.shipHalfHeight, this.shipHalfWidth << 1, this.shipHalfHeight << 1);
      // The state != 49 guard makes the hit and resetTime happen once. The ship then drifts off in
      // state 49 at scrollSpeed.
      if ((heroRect.intersects(shipRect)) && (state != 49))
      {
        setEnemyState(i, 49);
        resetTime();
      }
    }

  // Runs the boss and its four arms stored at slot i.
  private void updateBoss(int i) {
    int state = this.enemies[(i + 1)];
    int stateTime = GameCanvas.instance.elapsed - this.enemies[(i + 2)];
    int sinceUpdate = GameCanvas.instance.elapsed - this.enemies[(i + 7)];
    int sinceEvent = GameCanvas.instance.elapsed - this.eventTime2;
    if (sinceUpdate > 500) {
      setEnemyState(i, state);
      return;
    }
    this.enemies[(i + 7)] = GameCanvas.instance.elapsed;
    // State 43 is the waiting phase. It plays a one-time event, spawns kind 1015 at anchors K1 and
    // K2 every 6000 ms, and fires bullets at a random anchor-bounded position every 350 ms. After
    // 7000 ms it moves to state 40.
    if (state == 43) {
      // introDone makes this fire only once per GameData. The hero action is 59 when attackType is
      // 4, otherwise 10, and the game is paused after switching the menu screen.
      if ((!this.introDone) && (sinceEvent > 90)) {
        this.introDone = true;
        this.eventId2 = 525;
        setState(14);
        int heroAction = this.attackType != 4 ? 10 : 59;

        changeHeroState(heroAction);
        MenuScreen.instance.setScreen(1);
        GameCanvas.instance.pause();
      }

      int sinceSpawn = GameCanvas.instance.elapsed - this.lastKeyTime;
      int[] secondSpawn;
      if (sinceSpawn > 6000) {
        int[] firstSpawn = (int[])this.anchors.get("K1");
        this.lastKeyTime = GameCanvas.instance.elapsed;
        if (firstSpawn != null) addEnemy(1015, null, firstSpawn);
        if ((secondSpawn = (int[])this.anchors.get("K2")) != null) addEnemy(1015, null, secondSpawn);
      }

      int sinceCamera = GameCanvas.instance.elapsed - this.lastCameraTime;
      if (sinceCamera > this.blinkInterval2) {
        this.lastCameraTime = GameCanvas.instance.elapsed;
        int camFrom = 0;
        int camTo = 0;
        // Missing CAM anchors leave the range bound at 0. Element 1 of each anchor array supplies
        // the bound.
        if (this.anchors.containsKey("CAM1")) camFrom = ((int[])this.anchors.get("CAM1"))[1];
        if (this.anchors.containsKey("CAM2")) camTo = ((int[])this.anchors.get("CAM2"))[1];
        addBullet(2011, randomInRange(camFrom, camTo), toScreenX(-42), 270, this.bulletsA);
      }

      if (stateTime > this.bossLaunchDelay) {
        setEnemyState(i, 40);
        return;
      }
    }

    // State 40 moves the boss y from anchor Y1 to Y2, using element 2 of each, over delayT (2000
    // ms). It then enters attack state 42, triggers event 524 once and resets every arm not in
    // state 5 to frame 0.
    if (state == 40)
    {
      int fromY = 0;
      int toY = 0;
      if (this.anchors.containsKey("Y1")) fromY = ((int[])this.anchors.get("Y1"))[2];
      if (this.anchors.containsKey("Y2")) toY = ((int[])this.anchors.get("Y2"))[2];
      int bossY = MathUtil2.interpolate(fromY, toY, this.delayT, stateTime, 10L);
      this.enemies[(i + 6)] = bossY;
      if (stateTime > this.delayT) {
        setEnemyState(i, 42);
        if (!this.escapeDone) {
          this.escapeDone = true;
          this.eventId2 = 524;
          setState(14);
          int heroAction = this.attackType != 4 ? 10 : 59;
          changeHeroState(heroAction);
          MenuScreen.instance.setScreen(1);
          GameCanvas.instance.pause();
        }

        for (int arm = 0; arm != this.armFrames.length; arm++) {
          int armState;
          if ((armState = this.armFrames[arm]) != 5) {
            this.armFrames[arm] = 0;
            this.armOffsetY[arm] = GameCanvas.instance.elapsed;
          }
        }

        return;
      }
    }

    // In state 42 each arm at 0 keeps refreshing its timestamp until 250 ms have passed, then goes
    // to 1. After escortDelay (5000 ms) all surviving arms go to 4 and the boss retreats in state
    // 41.
    if (state == 42)
    {
      for (int arm = 0; arm != this.armFrames.length; arm++) {
        int armState;
        if ((armState = this.armFrames[arm]) == 0) {
          if (stateTime > this.bulletDelay) {
            this.armFrames[arm] = 1;
          }
          this.armOffsetY[arm] = GameCanvas.instance.elapsed;
        }
      }

      if (stateTime > this.escortDelay) {
        setEnemyState(i, 41);
        for (int arm = 0; arm != this.armFrames.length; arm++) {
          int armState;
          if ((armState = this.armFrames[arm]) != 5) {
            this.armFrames[arm] = 4;
            this.armOffsetY[arm] = GameCanvas.instance.elapsed;
          }
        }
        return;
      }
    }

    if (state == 41) {
      int fromY = 0;
      int toY = 0;
      if (this.anchors.containsKey("Y1")) fromY = ((int[])this.anchors.get("Y1"))[2];
      if (this.anchors.containsKey("Y2")) toY = ((int[])this.anchors.get("Y2"))[2];
      // Same interpolation as state 40 with the anchors swapped, so the boss returns from Y2 to Y1
      // before waiting again in 43.
      int bossY = MathUtil2.interpolate(toY, fromY, this.delayT, stateTime, 10L);
      this.enemies[(i + 6)] = bossY;
      if (stateTime > this.delayT) {
        setEnemyState(i, 43);
      }
    }

    // arms held in state 3 lose health while they are being hit
    for (int arm = 0; arm != this.armFrames.length; arm++) {
      int armState;
      if ((armState = this.armFrames[arm]) == 3) {
        int hitTime;
        // Health drops by the milliseconds elapsed, charged in steps of more than 50 ms. A health
        // of 1000 therefore lasts about one second of being held in state 3.
        if ((hitTime = GameCanvas.instance.elapsed - this.armOffsetY[arm]) > 50) {
          this.armOffsetY[arm] = GameCanvas.instance.elapsed;
          this.pieceHealth[arm] -= hitTime;
        }

        // Frame 5 marks a destroyed arm. Every loop skips it, so it is never revived.
        if ((this.pieceHealth[arm] <= 0) && (armState != 5)) {
          this.pieceHealth[arm] = 0;
          this.armFrames[arm] = 5;
          addAnimation(14, this.armHitX[arm], this.enemies[(i + 6)]);
          resetTime();
        }
      }

    }

    int armsLeft = 0;
    for (int arm = 0; arm != this.armFrames.length; arm++) {
      int armState;
      if ((armState = this.armFrames[arm]) != 5) {
        armsLeft++;
      }
    }

    // With all four arms at frame 5 the boss enters state 44, whatever phase it was in.
    if ((armsLeft == 0) && (state != 44)) {
      setEnemyState(i, 44);
    }

    // State 44 spawns animation 9 every 100 ms at a random x between arm 0 and arm 3, within 64 of
    // the boss y. It calls resetTime every 1000 ms. After 4000 ms it changes the hero state and
    // sets state 25 once; the mode check prevents a repeat.
    if (state == 44) {
      int sinceRain = GameCanvas.instance.elapsed - this.lastRainTime;
      if (sinceRain > this.pauseDelay) {
        this.lastRainTime = GameCanvas.instance.elapsed;
        addAnimation(9, randomInRange(this.armHitX[0], this.armHitX[3]), randomInRange(this.enemies[(i + 6)] - 64, this.enemies[(i + 6)] + 64));
      }

      int sinceIdle = GameCanvas.instance.elapsed - this.lastIdleTime;
      if (sinceIdle > this.dropInterval) {
        this.lastIdleTime = GameCanvas.instance.elapsed;
        resetTime();
      }

      if ((stateTime > 4000) && (this.mode != 25)) {
        changeHeroState(49);
        setState(25);
      }

    }

    // bossMode is cleared every update and set again only while a hero in state 60 or 59 overlaps
    // an active arm's strike area.
    this.bossMode = false;
    if (state == 42) {
      for (int arm = 0; arm != this.armFrames.length; arm++) {
        int armState;
        if (((armState = this.armFrames[arm]) == 1) || (armState == 3)) {
          Rect playerRect = getPlayerRect();
          // The strike area is 14 wide and 150 tall, centred on armHitX and ending at armHitY.
          Rect strikeRect = new Rect(this.armHitX[arm] - this.strikeWidth, this.armHitY[arm] - this.strikeHeight, this.strikeWidth << 1, this.strikeHeight);
          if ((playerRect.intersects(strikeRect)) && (!canBeHit())) triggerHeroAction(2008);
          if ((playerRect.intersects(strikeRect)) && ((this.heroState == 60) || (this.heroState == 59))) {
            this.bossMode = true;
            if (armState != 3) {
              this.armFrames[arm] = 3;
              this.armOffsetY[arm] = GameCanvas.instance.elapsed;
            }
          }
          // An arm in state 3 that the hero no longer touches drops back to 1, which stops its
          // health loss.
          if ((!playerRect.intersects(strikeRect)) && (armState == 3)) {
            this.armFrames[arm] = 1;
            this.armOffsetY[arm] = GameCanvas.instance.elapsed;
          }
        }
        // armState is the value read before this iteration's changes. Every 3000 ms each arm at 1
        // fires two 2021 bullets, with 0 and 1 as the fourth argument.
        if ((armState == 1) && (GameCanvas.instance.elapsed - this.pieceLastShot[arm] > this.bombDelay2)) {
          this.pieceLastShot[arm] = GameCanvas.instance.elapsed;
          spawnEnemy(2021, this.armHitX[arm], this.armHitY[arm], 0, null);
          spawnEnemy(2021, this.armHitX[arm], this.armHitY[arm], 1, null);
        }
      }
    }
  }

    /*
     * Runs the per-frame behaviour of enemies and other hazards and builds the hero's hit box for
     * collision tests. Each enemy is a record in the flat `enemies` array, reached through a base
     * index, with fixed slots for type, state, state start time, start and current position, last
     * update time, fire timer, attack flag and direction. The update methods read a record, advance
     * its state machine against `GameCanvas.instance.elapsed`, change state only through
     * `setEnemyState`, and stamp the last update time at the end. Hero contact compares an enemy box
     * with `getPlayerRect()` and, when `canBeHit()` is false, calls `triggerHeroAction`. The add
     * methods claim the first free record in a pooled array and drop the request silently when the
     * pool is full.
     */
    /**
     * Advances one walker-type enemy by one frame: it handles the current state, then switches to
     * stun if the enemy touches an effect, then checks hero contact. Each branch tests the state
     * read at entry, so a state change made this frame takes effect next frame.
     */
    private void updateEnemy(final int base) {
        final int currentState = enemies[base + 6];
        int dir = enemies[base + 15];

        final int animState = enemies[base + 1];
        // Time spent in the current state; movement and animation ends are measured from the state
        // start, not accumulated per frame.
        final int deltaTime = GameCanvas.instance.elapsed - enemies[base + 2];
        // Time since the last update of this record, used only for the staleness guard below.
        final int elapsedSinceLastUpdate = GameCanvas.instance.elapsed - enemies[base + 7];

        // After a gap of more than 500 ms, the state is entered again instead of moving the enemy,
        // so one long pause cannot turn into a big jump.
        if (elapsedSinceLastUpdate > 500) {
            setEnemyState(base, animState);//re-synchronize the state if the last update is too old
            return;
        }
        if (animState == 1) //walking enemy
        {
            // x is computed from the start x in slot 3 plus or minus delayC * deltaTime / 100000;
            // for example 1000 ms into the walk gives 3500000 / 100000 = 35 px. velocity is only
            // the 15 px look-ahead for the tile test.
            int newX2;
            int velocity = stepSize;

            //deltaTime multiplied by the speed constant delayC, divided by 100000
            if (dir == 0) {
                //walk to the left
                newX2 = enemies[base + 3] - (int) (delayC * deltaTime / 100000L);
                velocity = -stepSize;
            } else {
                //walk to the right
                newX2 = enemies[base + 3] + (int) (delayC * deltaTime / 100000L);
            }

            // A positive value means the hero is to the left of the enemy, a negative value means
            // to the right.
            int xOffset = enemies[base + 5] - heroX;
            final int deltaYVal = Math.abs(enemies[base + 6] - heroY);

            boolean isFacingTarget = false;
            // The enemy faces the hero when the hero is on the side it walks toward; a value of
            // exactly 0 counts as not facing.
            if ((xOffset > 0 && dir == 0) || (xOffset < 0 && dir == 1)) {
                isFacingTarget = true;
            }

            // The chase starts when the hero is less than 180 px away, in front and within 36 px
            // vertically; walking still goes on in this frame.
            if (Math.abs(xOffset) < 180 && isFacingTarget && Math.abs(deltaYVal) < alignTolerance) {
                setEnemyState(base, 2);//switch to chase if the hero is close and in front
            }

            //keep walking only while there is ground ahead and no wall
            if (isBlocked(newX2 + velocity, currentState + 1, tileMap, false, true, false) != 0
                    && isBlocked(newX2 + velocity, currentState, tileMap, false, true, false) == 0) {
                // Reached only when the tile one row below the look-ahead point is solid and the
                // tile at foot level there is empty, so the walker keeps to its ledge.
                enemies[base + 5] = newX2;
            } else {
                // At a drop or a wall the direction flips and state 1 is entered again so the walk
                // goes on from there in the new direction.
                dir = (dir == 0) ? 1 : 0;
                enemies[base + 15] = dir;
                setEnemyState(base, 1);//change direction at an edge or wall
            }

            tryDiveAttack(base);
        } else if (animState == 7) //attack
        {
            // The attack animation supplies both the state's duration and the FAER point from
            // which the shot starts.
            final Animation anim = Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], animState));
            // Once the attack animation has finished, the enemy turns toward the hero if needed,
            // then chases within 240 px or walks farther out.
            if (deltaTime > anim.getDuration()) {
                int xOffset = enemies[base + 5] - heroX;
                boolean isFacingTarget = false;
                if ((xOffset > 0 && dir == 0) || (xOffset < 0 && dir == 1)) {
                    isFacingTarget = true;
                }

                if (!isFacingTarget) {
                    enemies[base + 15] = (enemies[base + 15] == 0) ? 1 : 0;
                }

                if (Math.abs(xOffset) < 240) {
                    setEnemyState(base, 2);
                } else {
                    setEnemyState(base, 1);
                }
            }

            // Slot 13 is the shot-done flag, so at most one shot is fired while it stays 1.
            if (enemies[base + 13] == 0 && deltaTime > attackCooldown) //shoot once per attack
            {
                int offsetFaerX = Animation.pointX(anim, "FAER");
                int offsetFaerY = Animation.pointY(anim, "FAER");

                //the direction of flight, including the sign of the offset
                int direction = 0;

                // FAER offsets are authored facing right; facing left mirrors the x offset and
                // aims at 180 degrees instead of 0.
                if (dir == 0) {
                    offsetFaerX = -offsetFaerX;
                    direction = 180;//fire to the left
                }
                // Only types 1000 and 1011 fire, with bullet types 2 and 2004; other types still
                // set the flag without shooting.
                if (enemies[base] == 1000) {
                    addBullet(2, offsetFaerX + enemies[base + 5], offsetFaerY + enemies[base + 6], direction, bulletsA);
                }
                if (enemies[base] == 1011) {
                    addBullet(2004, offsetFaerX + enemies[base + 5], offsetFaerY + enemies[base + 6], direction, bulletsA);
                }

                enemies[base + 13] = 1;//attack passed
            }
        } else if (animState == 38) //idle - waits for the hero to come close
        {
            int xOffset = enemies[base + 5] - heroX;
            int yOffset = Math.abs(enemies[base + 6] - heroY);

            boolean isFacingTarget = false;
            if ((xOffset > 0 && dir == 0) || (xOffset < 0 && dir == 1)) {
                isFacingTarget = true;
            }

            // An idle enemy wakes up when the hero is in front, within 360 px horizontally and 128
            // px vertically.
            if (Math.abs(xOffset) < 360 && isFacingTarget && Math.abs(yOffset) < 128) {
                setEnemyState(base, 1);//start walking once the hero is close
            }
        } else if (animState == 2) //chasing the hero
        {
            int xOffset = enemies[base + 5] - heroX;
            int yOffset = Math.abs(enemies[base + 6] - heroY);

            boolean isFacingTarget = false;
            if ((xOffset > 0 && dir == 0) || (xOffset < 0 && dir == 1)) {
                isFacingTarget = true;
            }

            // If the hero is in front of the enemy but far away, go back to walking.
            if (Math.abs(xOffset) > 180 && isFacingTarget) {
                // The hero is in front but more than 180 px away, so the enemy goes back to
                // walking.
                setEnemyState(base, 1);
            } else if (!isFacingTarget) //turn it back
            {
                // The hero is behind: the enemy goes back to walking and flips slot 15 so it turns
                // around.
                setEnemyState(base, 1);
                //invert the direction
                enemies[base + 15] = (enemies[base + 15] == 0) ? 1 : 0;
            } //if the hero is more than 3 tolerances higher or lower, lose aggro
            else if (yOffset > alignTolerance * 3) {
                setEnemyState(base, 1);
            }

            tryDiveAttack(base);
        } else if (animState == 3) {
            // States 3 and 18 play their animation once and then return to chasing.
            if (deltaTime > Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], animState)).getDuration()) {
                setEnemyState(base, 2);//return to chasing
            }
        } else if (animState == 18) {
            if (deltaTime > Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], animState)).getDuration()) {
                setEnemyState(base, 2);//return to chasing
            }
        } else if (animState == 5) {
            int xOffset = heroX - enemies[base + 5];
            int yOffset = heroY - enemies[base + 6];

            // Squared distance below 3600 means the hero is within 60 px.
            if (xOffset * xOffset + yOffset * yOffset < 3600) //within 60 pixels of the hero
            {
                setEnemyState(base, 6);

                // The reward depends on difficulty: 0 gives 10 points and effect 15, 1 gives 50
                // and 16, 2 gives 100 and 4; any other value gives effect 15 and no points.
                int animationIdx = 15;
                if (difficulty == 0) {
                    animationIdx = 15;
                    baseStat += 10;
                }
                if (difficulty == 1) {
                    animationIdx = 16;
                    baseStat += 50;
                }
                if (difficulty == 2) {
                    animationIdx = 4;
                    baseStat += 100;
                }
                addAnimation(animationIdx, heroX, heroY);
            }
        } else if (animState == 6) //death of the enemy
        {
            // The death animation comes from the box file and the alternate frame name, not from
            // the enemy's usual animation.
            if (deltaTime > Animation.load(boxFileFor(enemies[base]), altFrameNameFor(enemies[base], animState)).getDuration()) {
                // Setting slot 0 to 0 frees the record.
                enemies[base] = 0;//turn off the enemy
            }
        } else if (animState == 4) {
            // State 4 plays its animation once, then moves on to state 5.
            if (deltaTime > Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], animState)).getDuration()) {
                setEnemyState(base, 5);
            }
        } else if (animState == 17) {
            // stays in this state while its box still touches an effect
            final Rect b = new Rect(enemies[base + 5] - enemyWidth / 2, enemies[base + 6] - enemyHeight, enemyWidth, enemyHeight);
            // State 17 holds while the enemy box overlaps any effect and returns to chasing once
            // it no longer does.
            if (!hitsEffect(b)) {
                setEnemyState(base, 2);
            }
        } else if (animState == 29) {
            if (deltaTime > Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], animState)).getDuration()) {
                // The chain runs 29, then 31 after the animation, then 30 after bossTimeout, then
                // 2 after the state 30 animation.
                setEnemyState(base, 31);
            }
        } else if (animState == 31) //waits for bossTimeout (10s)
        {
            if (deltaTime > bossTimeout) {
                setEnemyState(base, 30);
            }
        } else if (animState == 30) {
            if (deltaTime > Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], animState)).getDuration()) {
                setEnemyState(base, 2);
            }
        }

        // Only walking, chasing and attacking enemies can be stunned by an effect.
        if (animState == 7 || animState == 2 || animState == 1) //attacking, chasing and walking enemies
        {
            final Rect b = new Rect(enemies[base + 5] - enemyWidth / 2, enemies[base + 6] - enemyHeight, enemyWidth, enemyHeight);
            if (hitsEffect(b)) {
                setEnemyState(base, 17);
            }
        }
        //collision with the hero
        final Rect r = getPlayerRect();
        if (animState == 7 || animState == 2 || animState == 1) {
            final Rect b = new Rect(enemies[base + 5] - enemyWidth / 2, enemies[base + 6] - enemyHeight, enemyWidth, enemyHeight);
            // Damage happens only while `canBeHit()` is false; the enemy stays alive and in its
            // state after hurting the hero.
            if (!canBeHit() && b.intersects(r)) //collision with the hero
            {
                triggerHeroAction(1000);//hurt the hero
            }
        }

        // The stamp is written even when no branch moved the enemy, so the 500 ms guard only
        // triggers after real gaps.
        enemies[base + 7] = GameCanvas.instance.elapsed;
    }

    /**
     * Builds the hero box that every hazard tests against; later checks override earlier ones, so
     * mode 18 replaces any state-based box.
     */
    private Rect getPlayerRect() {
        // Default box: 14 px wide, centred on heroX, reaching from 34 px above the feet down to
        // the feet.
        final Rect r = new Rect(heroX - heroHalfWidth, heroY + diagDropY, heroHalfWidth << 1, -diagDropY);
        if (heroState == 36) {
            //crouch
            r.y = heroY - attackHeight;
            // Crouch keeps the width but cuts the box to the 20 px just above the feet.
            r.height = attackHeight;
        }
        if (heroState == 20) //jump kick
        {
            // The jump kick moves the box 10 px forward in x (facing 1 subtracts) and puts its top
            // at the feet, keeping the 34 px height.
            r.x = heroX + attackOffsetX;
            if (facing == 1) {
                r.x = heroX - attackOffsetX;
            }
            r.y = heroY;
        }
        // In mode 18 x comes from `toScreenY(offsetY)` and y from `toScreenX(640 - offsetX)`; the
        // box is centred on that x and ends at that y, 90x65 in state 63 and 66x50 otherwise.
        if (mode == 18) {
            if (heroState == 63) {
                r.width = bigBoxWidth << 1;
                r.height = bigBoxHeight;
                r.x = toScreenY(offsetY) - bigBoxWidth;
                r.y = toScreenX(640 - offsetX) - bigBoxHeight;
            } else {
                r.width = smallBoxWidth << 1;
                r.height = smallBoxHeight;
                r.x = toScreenY(offsetY) - smallBoxWidth;
                r.y = toScreenX(640 - offsetX) - smallBoxHeight;
            }
        }
        return r;
    }

    /**
     * A zone hazard: the rectangle from (slot 5, slot 6) to (slot 21, slot 22) fires a bullet at
     * most once per slot 23 interval.
     */
    private void updateShooter(final int base) {
        int deltaTime;
        if ((deltaTime = GameCanvas.instance.elapsed - enemies[base + 8]) > enemies[base + 23]) {
            // The timer restarts whether or not a shot is fired, so a hero who just entered the
            // zone may wait up to one full interval.
            enemies[base + 8] = GameCanvas.instance.elapsed;

            //time to fire a volley of bullets
            final Rect zone = new Rect(enemies[base + 5], enemies[base + 6], enemies[base + 21] - enemies[base + 5], enemies[base + 22] - enemies[base + 6]);
            // Uses the hero's feet point, not the hero box.
            if (zone.contains(heroX, heroY)) //hero inside the zone
            {
                int posX = heroX + randomInRange(-36, 36);
                if (randomInRange(0, 100) > 60) {
                    posX = randomInRange(enemies[base + 5], enemies[base + 21]);
                }

                // Bullet type 4 starts 768 px above the hero and heads at 270 degrees.
                addBullet(4, posX, heroY - 768, 270, bulletsA);//create a new bullet
            }
        }
    }

    /**
     * Same zone timer as `updateShooter`, but with bullet type 2008 at a random x between the
     * zone's left and right edges.
     */
    private void updateTimedSpawner(final int base) {
        int deltaTime;
        if ((deltaTime = GameCanvas.instance.elapsed - enemies[base + 8]) > enemies[base + 23]) {
            enemies[base + 8] = GameCanvas.instance.elapsed;

            final Rect zone = new Rect(enemies[base + 5], enemies[base + 6], enemies[base + 21] - enemies[base + 5], enemies[base + 22] - enemies[base + 6]);
            if (zone.contains(heroX, heroY)) //hero inside the zone
            {
                int posX = randomInRange(enemies[base + 5], enemies[base + 21]);
                addBullet(2008, posX, toScreenX(-42), 270, bulletsA);
            }
        }
    }

    /**
     * Advances a path-following enemy: it moves along path slot 16 and back, drops toward a hero
     * below it, then slides sideways until a wall or the hero ends it.
     */
    private void updateMover(final int base) {
        final int noneStateRef = enemies[base + 1];
        final int stateRef = enemies[base + 1];
        final int elapsed = GameCanvas.instance.elapsed - enemies[base + 2];
        final int deltaTime;
        // The 500 ms guard also caps deltaTime * 10000 at 5,000,000.
        if ((deltaTime = GameCanvas.instance.elapsed - enemies[base + 7]) > 500) {
            setEnemyState(base, stateRef);
            return;
        }

        if (stateRef == 8 || stateRef == 9) //moving along the path
        {
            int pathMethod;

            // Slot 17 acts as the path's total time in ms; for example 4000 with a 50 ms frame
            // gives 125, that is 1.25 percent of the path.
            pathMethod = deltaTime * 10000 / enemies[base + 17];//progress made since the last update, in 1/10000 of the path
            int percent = enemies[base + 18];//progress along the path

            if (stateRef == 8) {
                percent += pathMethod;  //main route
            }
            if (stateRef == 9) {
                percent -= pathMethod;  //reverse route
            }

            // Progress is clamped to 0..10000 and the direction of travel flips at each end, so
            // the path ping-pongs.
            if (percent > 10000) {
                setEnemyState(base, 9);//reached the goal - switch to the return
                percent = 10000;
            }

            if (percent < 0) {
                setEnemyState(base, 8);//reached the starting point - switch to the outbound state
                percent = 0;
            }

            enemies[base + 7] = GameCanvas.instance.elapsed;
            // pathMethod is reused here: slot 17 times the progress over 10000 turns the progress
            // into a distance along the path.
            enemies[base + 18] = percent;

            //distance along the path
            pathMethod = enemies[base + 17] * percent / 10000;

            final int[] xy = new int[2];
            final int[] angle = new int[1];

            //position and heading at this distance along the path
            getPathPoint(enemies[base + 16], pathMethod, xy, angle);

            // A heading strictly between 90 and 270 degrees gives direction 1 on the outbound leg
            // (state 8) and 0 on the return; other headings give the reverse.
            if ((angle[0] > 90) && (angle[0] < 270)) {
                enemies[base + 15] = (stateRef == 8) ? 1 : 0;
            } else {
                enemies[base + 15] = (stateRef == 8) ? 0 : 1;
            }

            enemies[base + 5] = xy[0];
            enemies[base + 6] = xy[1];

            final int dx = heroX - enemies[base + 5];
            final int dy = heroY - enemies[base + 6];

            // The drop starts only when the hero is within 150 px and lower on screen (dy > 0).
            if (dx * dx + dy * dy < proximityRadius * proximityRadius && dy > 0) //hero close and below
            {
                // The drop target is the top of the hero box at this moment; it does not follow
                // the hero afterwards.
                enemies[base + 21] = heroY + diagDropY;//target y of the drop
                //face the hero
                if (heroX < enemies[base + 5]) {
                    enemies[base + 15] = 0;
                } else {
                    enemies[base + 15] = 1;
                }

                setEnemyState(base, 32);//start dropping
            }
        } else if (stateRef == 32) //dropping toward the hero
        {
            int animationIdx;

            // y grows from the start y in slot 4 at 45 px per second; for example 2 s gives 90 px.
            // It snaps to the target and switches to state 33.
            if ((animationIdx = enemies[base + 4] + (int) (phaseDuration * elapsed / 100000L)) > enemies[base + 21]) //reached the target y
            {
                enemies[base + 6] = enemies[base + 21];
                setEnemyState(base, 33);
            } else {
                enemies[base + 6] = animationIdx;
            }

            if (heroX < enemies[base + 5]) {
                enemies[base + 15] = 0;
            } else {
                enemies[base + 15] = 1;
            }
        } else if (stateRef == 33) {
            int newX2;
            //moves horizontally in the facing direction
            if (enemies[base + 15] == 0) //move to the left
            {
                // The slide runs from the start x in slot 3 at the same 45 px per second in the
                // facing direction; it ends only through the collision checks below.
                newX2 = enemies[base + 3] - (int) (phaseDuration * elapsed / 100000L);
            } else {
                newX2 = enemies[base + 3] + (int) (phaseDuration * elapsed / 100000L);
            }
            enemies[base + 5] = newX2;
        } else if (noneStateRef == 6) {
            // The death state frees the record when its animation ends and returns before the
            // contact and stamp steps.
            if (elapsed > Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], noneStateRef)).getDuration()) {
                enemies[base] = 0;//remove the object
                return;
            }
        } else if (stateRef == 39) {
            if (elapsed > Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], stateRef)).getDuration()) {
                setEnemyState(base, 8);//go forward
            }
        }

        final Rect r = getPlayerRect();

        //contact with the hero
        if (noneStateRef != 6) {
            // The mover box is 40x40 and centred on its position.
            final Rect box = new Rect(enemies[base + 5] - hitHalfWidth, enemies[base + 6] - hitHalfHeight, hitHalfWidth << 1, hitHalfHeight << 1);

            // Touching a hero who can take damage hurts the hero and also destroys the mover.
            if (!canBeHit() && box.intersects(r)) //touching the hero
            {
                triggerHeroAction(2006);//hurt the hero
                setEnemyState(base, 6);
            }
            // In hero states 59 and 60 contact destroys the mover, whatever `canBeHit()` returns.
            if ((heroState == 60) || (heroState == 59)) {
                if (box.intersects(r)) //touching the hero
                {
                    setEnemyState(base, 6);//destroyed
                }
            }
        }

        if (noneStateRef != 6) //not yet destroyed
        {
            // The look-ahead point is 15 px in the facing direction at the mover's own y; a solid
            // tile there destroys it.
            int bounceResult = bounceStep;

            if (enemies[base + 15] == 0) {
                bounceResult = -bounceStep;
            }

            if (isBlocked(enemies[base + 5] + bounceResult, enemies[base + 6], tileMap, false, true, false) != 0) //collision with the world
            {
                setEnemyState(base, 6);//destroyed
            }
        }

        // This stamp is skipped on the death-removal path because that branch has already
        // returned.
        enemies[base + 7] = GameCanvas.instance.elapsed;
    }

    /**
     * Like `updateMover` on the path, but it shoots at a hero in front instead of dropping, and it
     * has no wall check.
     */
    private void updateHoming(final int base) {
        int animationIdx;
        final int noneStateRef = enemies[base + 1];
        final int stateRef = enemies[base + 1];
        final int elapsed = GameCanvas.instance.elapsed - enemies[base + 2];
        final int deltaTime;
        if ((deltaTime = GameCanvas.instance.elapsed - enemies[base + 7]) > 500) {
            setEnemyState(base, stateRef);
            return;
        }

        if (stateRef == 8 || stateRef == 9) //moving along the path
        {
            int pathMethod;

            pathMethod = deltaTime * 10000 / enemies[base + 17];//progress made since the last update, in 1/10000 of the path
            int percent = enemies[base + 18];//progress along the path

            if (stateRef == 8) {
                percent += pathMethod;//forward
            }
            if (stateRef == 9) {
                percent -= pathMethod; //reverse route
            }

            if (percent > 10000) {
                setEnemyState(base, 9);//path endpoint, go back
                percent = 10000;
            }

            if (percent < 0) {
                setEnemyState(base, 8);//back to the starting point, go forward
                percent = 0;
            }

            enemies[base + 7] = GameCanvas.instance.elapsed;
            enemies[base + 18] = percent;

            //distance along the path
            pathMethod = enemies[base + 17] * percent / 10000;

            final int[] xy = new int[2];
            final int[] angle = new int[1];

            //position and heading at this distance along the path
            getPathPoint(enemies[base + 16], pathMethod, xy, angle);

            if ((angle[0] > 90) && (angle[0] < 270)) {
                enemies[base + 15] = (stateRef == 8) ? 1 : 0;
            } else {
                enemies[base + 15] = (stateRef == 8) ? 0 : 1;
            }

            enemies[base + 5] = xy[0];
            enemies[base + 6] = xy[1];

            final int dx = heroX - enemies[base + 5];
            final int dy = heroY - enemies[base + 6];

            boolean shouldShoot = false;
            //shoot only at a hero in front, neither too close nor too far
            if (dx > 0 && enemies[base + 15] == 1 && Math.abs(dx) > minSideDistance && Math.abs(dx) < maxSideDistance && dy < 640) {
                shouldShoot = true;
            }
            if (dx < 0 && enemies[base + 15] == 0 && Math.abs(dx) > minSideDistance && Math.abs(dx) < maxSideDistance && dy < 640) {
                shouldShoot = true;
            }

            final int sinceLastShot;
            // Slot 8 limits shots to one per delayN, 2000 ms; the time is stamped when the attack
            // starts, not when the bullet leaves.
            if ((sinceLastShot = GameCanvas.instance.elapsed - enemies[base + 8]) > delayN && shouldShoot) {
                enemies[base + 8] = GameCanvas.instance.elapsed;
                setEnemyState(base, 7);
            }
        } else if (stateRef == 7) //attack
        {
            final Animation a = Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], stateRef));
            final int duration = a.getDuration();

            // The shot fires after 200 ms in the attack, or after the whole animation if that is
            // shorter, and only once per attack.
            if (enemies[base + 13] == 0 && (elapsed > delayO || elapsed > duration)) //shoot once per attack
            {
                if (cachedOffsetX == -1) {
                    cachedOffsetX = Animation.pointX(a, "FAER");
                    cachedOffsetY = Animation.pointY(a, "FAER");
                }

                // Cached values are shared by every homing enemy, so all of them use the first
                // animation's offsets.
                int offsetFaerX = cachedOffsetX;
                int offsetFaerY = cachedOffsetY;

                int shotX = enemies[base + 5];

                if (enemies[base + 15] == 0) {
                    offsetFaerX = -offsetFaerX;
                }

                shotX += offsetFaerX;
                int shotY = offsetFaerY + enemies[base + 6];

                // The shot aims downward and forward: 315 degrees facing right, 225 facing left.
                animationIdx = 315;

                if (enemies[base + 15] == 0) {
                    animationIdx = 225;
                }

                addBullet(2005, shotX, shotY, animationIdx, bulletsA);

                enemies[base + 13] = 1;//attack passed
            }
            if (elapsed > duration) //return to the previous state
            {
                // After the attack the enemy returns to the state stored in slot 14.
                setEnemyState(base, enemies[base + 14]);
            }
        } else if (noneStateRef == 6) {
            if (elapsed > Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], noneStateRef)).getDuration()) {
                enemies[base] = 0;//turn off the enemy
            }
        } else if (stateRef == 39) {
            if (elapsed > Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], stateRef)).getDuration()) {
                setEnemyState(base, 8);//go forward
            }
        }

        final Rect r = getPlayerRect();

        //contact with the hero
        if (noneStateRef != 6) {
            // Contact with a hero who can take damage hurts the hero and destroys this enemy, as
            // with movers.
            final Rect box = new Rect(enemies[base + 5] - hitHalfWidth, enemies[base + 6] - hitHalfHeight, hitHalfWidth << 1, hitHalfHeight << 1);

            if (!canBeHit() && box.intersects(r)) //touching the hero
            {
                triggerHeroAction(2006);//hurt the hero
                setEnemyState(base, 6);
            }
        }

        enemies[base + 7] = GameCanvas.instance.elapsed;
    }

    /**
     * A short-lived hazard whose hit point follows the animation's "D" marker frame by frame; it
     * hurts on contact and frees its record when the animation ends.
     */
    private void updateContactDamage(final int base) {
        final int noneStateRef = enemies[base + 1];
        final int elapsed = GameCanvas.instance.elapsed - enemies[base + 2];

        final Rect r = getPlayerRect();
        final Animation anim = Animation.load(animFileFor(enemies[base]), frameNameFor(enemies[base], noneStateRef));
        // The "D" offset is read for the current time within the state, so the hit point moves
        // with the animation.
        final int dx = Animation.locatorCoord(anim, true, elapsed, "D", true);
        final int dy = Animation.locatorCoord(anim, false, elapsed, "D", true);

        int pX = enemies[base + 5] + dx;

        // Here direction 1 mirrors the x offset, the opposite of the FAER handling used by
        // walkers.
        if (enemies[base + 15] == 1) {
            pX = enemies[base + 5] - dx;
        }

        final int pY = enemies[base + 6] + dy;

        // The hit area is 40 wide and 24 tall around the marker point; damage is applied with
        // action 2.
        if (r.intersects(new Rect(pX - pickupHalfWidth, pY - pickupHalfHeight, pickupHalfWidth << 1, pickupHalfHeight << 1)) && !canBeHit()) //touching the hero
        {
            triggerHeroAction(2);
        }

        // Removal is checked after the contact test, so the last frame can still hurt the hero.
        if (elapsed > anim.getDuration()) {
            enemies[base] = 0;//remove once the animation is over
        }

        enemies[base + 7] = GameCanvas.instance.elapsed;
    }

    /**
     * Particle records are 7 ints: active flag, state 1, start time, x, y, param[2] and param[3]
     * (or -1). Position comes from points[1] and points[2]; points[0] is not read.
     */
    private void addParticle(final int type, final int[] param, final int[] points) {
        for (int i = 0; i != particleData.length / 7; ++i) {
            final int k = i * 7;

            if (particleData[k] == 0) {
                particleData[k] = 1;//activate
                particleData[k + 1] = 1;
                particleData[k + 2] = GameCanvas.instance.elapsed;//save the engine time

                // param[2] and param[3] are optional; shorter arrays skip them, and slot 6 falls
                // back to -1.
                if (param.length > 2) {
                    particleData[k + 5] = param[2];
                }

                final int pX = points[1];
                final int pY = points[2];

                particleData[k + 3] = pX;//particle coordinates
                particleData[k + 4] = pY;

                particleData[k + 6] = -1;
                if (param.length > 3) {
                    particleData[k + 6] = param[3];
                }

                // Only the first free record is filled; when every record is in use the particle
                // is not created.
                return;
            }
        }
    }

    /**
     * Effect records are 5 ints: type, active flag, start time, x, y; the type itself marks the
     * record as in use, so type 0 would leave it looking free.
     */
    private void addSpark(final int type, final int[] point) {
        for (int i = 0; i != effectData.length / 5; ++i) {
            final int k = i * 5;

            if (effectData[k] == 0) {
                effectData[k] = type;
                effectData[k + 1] = 1;//activate
                effectData[k + 2] = GameCanvas.instance.elapsed;//save the engine time

                final int pX = point[1];
                final int pY = point[2];

                effectData[k + 3] = pX;
                effectData[k + 4] = pY;

                return;
            }
        }
    }

    /**
     * Projectile records are 9 ints: active flag, state 100, start time, x, y, optional param[2],
     * then the fixed speed, range and damage fields.
     */
    private void addProjectile(final int ani, final int[] param, final int[] points) {
        for (int i = 0; i != animations.length / 9; ++i) {
            final int k = i * 9;

            if (animations[k] == 0) {
                animations[k] = 1;//activate
                animations[k + 1] = 100;
                animations[k + 2] = GameCanvas.instance.elapsed;//save the engine time

                if (param.length > 2) {
                    animations[k + 5] = param[2];
                }

                final int pX = points[1];
                final int pY = points[2];

                animations[k + 3] = pX;//projectile coordinates
                animations[k + 4] = pY;

                animations[k + 6] = projectileSpeed;//the speed, range and damage
                animations[k + 7] = projectileRange;
                animations[k + 8] = projectileDamage;

                return;
            }
        }
    }

    /**
     * Spawn delay in ms for an enemy type: the base values cover difficulty 0, and difficulties 1
     * and 2 replace them with longer ones. For example, type 1011 gives 600, 700 or 760; any other
     * type always gives 1000.
     */
    private int getSpawnDelay(final int noneStateRef) {
        int delay = 1000;

        if (noneStateRef == 1000) {
            delay = 500;
        }
        if (noneStateRef == 1005) {
            delay = 700;
        }
        if (noneStateRef == 1011) {
            delay = 600;
        }
        if (noneStateRef == 1017) {
            delay = 1200;
        }

        // Difficulty values other than 1 and 2 keep the base values.
        if (difficulty == 1) {
            if (noneStateRef == 1000) {
                delay = 600;
            }
            if (noneStateRef == 1005) {
                delay = 800;
            }
            if (noneStateRef == 1011) {
                delay = 700;
            }
            if (noneStateRef == 1017) {
                delay = 1300;
            }
        }

        if (difficulty == 2) {
            if (noneStateRef == 1000) {
                delay = 700;
            }
            if (noneStateRef == 1005) {
                delay = 850;
            }
            if (noneStateRef == 1011) {
                delay = 760;
            }
            if (noneStateRef == 1017) {
                delay = 1350;
            }
        }

        return delay;
    }

    /*
     * Runs one level's moving objects as flat int arrays with fixed strides: enemies use 25 slots
     * each, blockers 16, effects 6, animations 9 and particleData items 7. A slot is free while its type
     * entry is 0. addPath turns a point list into timed segments stored in paths. addEnemy and
     * addBullet2 claim a free slot, build a path and keep its id and total length. updateBullets then
     * walks blockers along that path using GameCanvas.instance.elapsed. checkCollisions and
     * triggerHeroAction decide pickups, kills and the hero's damage states.
     */


    /**
     * Level logic: movement paths, enemies, blockers, effects, animations and hero damage.
     */
	/**
	 * Returns the enemy's offset, or -1 when path is not of kind 4 or every slot is taken. path
	 * holds the origin at [1],[2], the point count at [5] and point references from [8]. A type
	 * with no speed branch keeps path_id -1, so it is placed at 0,0 with length 0.
	 */
	private int addEnemy( int enemy_t,int[] data,int[] path)
	{
		int path_id=-1;
        if (path[0]==4)
		{
			final int addx=path[1];
			final int addy=path[2];
			final int point_count=path[5];
			final int[] path_data= new int[point_count<<1];
            for (int i=0;i!=point_count;i++)
             {
				// Each point reference is turned into an offset from the path origin by
				// ResourceLoader.
				path_data[i<<1]=addx+ResourceLoader.getOffsetX(path[i+8]);
				path_data[(i<<1)+1]=addy+ResourceLoader.getOffsetY(path[i+8]);
            }

                if (enemy_t==1001) {
                    path_id=addPath(path_data,pathLengthMedium);
                }

                if (enemy_t==1003) {
                    path_id=addPath(path_data,pathLengthLarge);
                }

                if (enemy_t==1008) {
					// Type 1008 takes its speed from data[2] and falls back to 5000.
					int speed=5000;
					if (data.length>2) speed=data[2];
                    path_id=addPath(path_data,speed);
                }

                if (enemy_t==1010) {
                    path_id=addPath(path_data,obj_medium_speed);
                }

                if (enemy_t==1012) {
                    path_id=addPath(path_data,obj_slow_speed);
                }

                if (enemy_t==1015||enemy_t==1016) {
                    path_id=addPath(path_data,obj_slow_speed);
                }

                if (enemy_t==1019) {
                    path_id=addPath(path_data,obj_medium_speed);
                }

		  // First free slot wins; the scan stops at the first entry whose type is 0.
		  for (int i=0;i!= (enemies.length/25);++i)
            {

                final  int offset=i*25;
                if (enemies[offset]== 0)
                {
                    enemies[offset]=enemy_t;
                    // State 8 is the default start; type 1003 starts in 14 instead. [19] keeps 8
                    // either way.
                    enemies[offset+1]= 8;
                    if (enemy_t==1003) enemies[offset+1]= 14;
                    enemies[offset+19]= 8;
					enemies[offset+2]= GameCanvas.instance.elapsed;
					int[]result= new int[2];
					int[]angle= new int[1];
					 // Start and previous position both come from the path's first point, so the
					 // first frame shows no movement.
					 getPathPoint(path_id,0,result,angle);
					enemies[offset+3]=result[0];
                    enemies[offset+4]=result[1];
                    enemies[offset+5]=result[0];
                    enemies[offset+6]=result[1];
					enemies[offset+7]=GameCanvas.instance.elapsed;

                    enemies[offset+9]=3;
                    enemies[offset+8]=0;
                    enemies[offset+10]=Math.abs(randomInRange(0,100));
                    enemies[offset+12]=Math.abs(randomInRange(0,100));
                    enemies[offset+13]=0;
                    enemies[offset+15]=0;
                    enemies[offset+16]=path_id;
                    enemies[offset+17]=getPathLength(path_id);
                    enemies[offset+18]=0;
                    enemies[offset+11]=getSpawnDelay(enemy_t);

                     if (enemy_t==1010 &&  data.length > 2) {
                        // data[2] is a percentage turned into the 0..10000 path scale, e.g. 25
                        // gives a start offset of 2500.
                        enemies[offset+18]= data[2]*10000/100;
                    }
                     if (enemy_t==1019) {
						// A point far beyond any segment makes getPathPoint clamp to the path end,
						// so [21] becomes the horizontal span of the whole path. This branch
						// expects data to hold at least four entries.
						getPathPoint(path_id,10000000,result,angle);
                        enemies[offset+21]=Math.abs(result[0]-enemies[offset+3]);
                        enemies[offset+22]= data[2]*1000;
						enemies[offset+23]= data[3];
                    }

                     if (enemy_t==1003 &&  data.length > 2) {
						  enemies[offset+20]= data[2];
                    }

		   			if (enemy_t==1016)
            		{
                    	if (data.length > 2)
                    {
						 enemies[offset+21]= data[2];
						 if (data.length > 3) {
							 enemies[offset+22]= data[3];
						 }
						 enemies[offset+23]= 0;
						 // Default [11] for type 1016 is 100000, which data[4] overrides when
						 // present.
						 enemies[offset+11]= 100*1000;
                    }

						if (data.length > 4)
                    {
						  enemies[offset+11]= data[4];
                    }

               		}

                    return offset;

                }

            }

            System.out.println("dedected no room for new enemy ");
            return -1;
        }
        else
        {
            System.out.println("Add moving object type error.  ");
            return -1;
        }
    }

	/**
	 * Always writes type 1015 into the first free slot; only pathId shapes the result. The state
	 * is first set to 8 and then to 39, while [19] keeps 8. Prints a message and does nothing when
	 * no slot is free.
	 */
	private void spawnSimpleEnemy(int enemyType,int pathId)
    {

		 for (int i=0;i!= (enemies.length/25);++i)
            {
               final  int offset=i*25;
                if (enemies[offset]== 0)
                {
						enemies[offset]=1015;
						enemies[offset+1]= 8;
						enemies[offset+19]= 8;
						enemies[offset+2]= GameCanvas.instance.elapsed;
						int[]result= new int[2];
						getPathPoint(pathId,0,result,new int[1]);
						enemies[offset+3]=result[0];
						enemies[offset+4]=result[1];
						enemies[offset+5]=result[0];
						enemies[offset+6]=result[1];
						enemies[offset+7]=GameCanvas.instance.elapsed;
						enemies[offset+9]=3;
						enemies[offset+8]=0;
                    	enemies[offset+10]=Math.abs(randomInRange(0,100));
                    	enemies[offset+12]=Math.abs(randomInRange(0,100));
						enemies[offset+13]=0;
                    	enemies[offset+15]=0;
                    	enemies[offset+16]=pathId;
                    	enemies[offset+17]=getPathLength(pathId);
						enemies[offset+18]=0;
                    	enemies[offset+11]=1000;
						enemies[offset+1]= 39;
                    	return ;
                }

            }

            System.out.println("dedected no room for new enemy ");
    }

	/**
	 * Creates a blocker on a new path from the same kind-4 layout as addEnemy. Types 1 to 6 use
	 * pathLengthSmall and any other type crawls at 100. It returns without a trace when blockers
	 * are full.
	 */
	private void addBullet2(int bullet_t,int[] data,int[] path)
	{
        if (path[0]==4)
		{
			final int addx=path[1];
			final int addy=path[2];
			final int point_count=path[5];
			final int[] path_data= new int[point_count<<1];
            for (int i=0;i!=point_count;i++)
             {
				path_data[i<<1]=addx+ResourceLoader.getOffsetX(path[i+8]);
				path_data[(i<<1)+1]=addy+ResourceLoader.getOffsetY(path[i+8]);

            }
            int path_id=-1;
           int speed = 100;
			 switch(bullet_t)
			 {
			 case 1: case 2:case 3: case 4:case 5: case 6:
				 speed = pathLengthSmall;
				 break;
			 }

			    path_id=addPath(path_data,speed );

		  for (int i=0;i!= (blockers.length/16);++i)
            {

                final  int offset=i*16;
                if (blockers[offset]== 0)
                {
                    blockers[offset]=bullet_t;
                    // State 3 leaves the blocker still in updateBullets; types 3 and 5 start in
                    // state 1 and move at once.
                    blockers[offset+1]= 3;
                    blockers[offset+15]= 3;
                    if (bullet_t==3||bullet_t==5)
                    {
                    	blockers[offset+1]= 1;
                    	blockers[offset+15]= 1;
                    }
                    blockers[offset+2]= GameCanvas.instance.elapsed;

					int[]result= new int[2];
					 getPathPoint(path_id,0,result,new int[1]);

                    blockers[offset+3]=result[0];
                    blockers[offset+4]=result[1];
                    blockers[offset+10]=result[0];
                    blockers[offset+11]=result[1];

                    blockers[offset+2]= GameCanvas.instance.elapsed;
                    blockers[offset+5]= GameCanvas.instance.elapsed;

                    blockers[offset+6]=path_id;
                    blockers[offset+7]=getPathLength(path_id);

                    blockers[offset+8]=20;
                    blockers[offset+9]=40;
                    // Hitbox width and height go to [8] and [9]: 20 by 40 by default, the small
                    // box for types 1 to 5 and the large box for type 6.
                    if (bullet_t==1||bullet_t==2||bullet_t==3||bullet_t==4||bullet_t==5)
					{
                     blockers[offset+8]=trainFloorOffset;
		             blockers[offset+9]=shotSpeed;
					}
					if (bullet_t==6)
					{
                     blockers[offset+8]=heavyRadius;
		             blockers[offset+9]=heavySpeed;
					}
                     blockers[offset+12]=-1;
                    // Types 1, 2, 4 and 6 read target, end mode and start percentage from
                    // data[2..4]. Types 3 and 5 have no target and read end mode and percentage
                    // from data[2..3]. The percentage is scaled to 0..10000.
                    if (bullet_t==1||bullet_t==2||bullet_t==4||bullet_t==6)
                    {
						blockers[offset+12]=-1;
						if (data.length>2) blockers[offset+12]=data[2];

						blockers[offset+14]= 0;
						if (data.length>3) blockers[offset+14]=data[3];

						if (data.length>4) blockers[offset+13]=data[4]*10000/100;

                     }
					  if (bullet_t==3||bullet_t==5)
                    {
						blockers[offset+14]=0;
						if (data.length>2) blockers[offset+14]=data[2];
						if (data.length>3) blockers[offset+13]=data[3]*10000/100;

                     }
                    return;
                }
            }
            return;
		}
			System.out.println("Add moving object type error.  ");
    }

	/**
	 * The old state is saved in [15], and both timers restart so the next move delta is measured
	 * from now.
	 */
	private void setBulletState(int offset,int new_state)
	{
        blockers[offset+15]=blockers[offset+1];
		blockers[offset+1]=new_state;
		blockers[offset+2]= GameCanvas.instance.elapsed;
        blockers[offset+5]= GameCanvas.instance.elapsed;
	}

	private void setAnimState(int offset,int new_state)
	{
		animations[offset+1]=new_state;
		animations[offset+2]= GameCanvas.instance.elapsed;
	}

	/**
	 * Tests target against each live effect's box: 40 wide, centred on the effect x, and reaching
	 * 60 above its y. Returns on the first overlap.
	 */
	private boolean hitsEffect(Rect target)
	{
        Rect rrr= new Rect();
		rrr.width=HitBoxW<<1;
		rrr.height=HitBoxH;

		 for (int i=0;i!= (effects2.length/6);++i)
            {
                final  int offset=i*6;
                if (effects2[offset]== 1)
                {
					rrr.x=effects2[offset+3]-HitBoxW;
					rrr.y=effects2[offset+4]-HitBoxH;
					 if (rrr.intersects(target))
                    {
						return true;
                    }
                }
            }
			return false;
	}

	private void updateEffects()
	{
		 for (int i=0;i!= (effects2.length/6);++i)
            {
                final  int offset=i*6;
                if (effects2[offset]== 1)
                {
					int time_life=GameCanvas.instance.elapsed-effects2[offset+5];
					int born_life=GameCanvas.instance.elapsed-effects2[offset+2];

					 // While alive, an effect spawns an animation of type 8 at a random spot
					 // inside that same box every despawnDistance.
					 if (time_life>despawnDistance)
                    {
						effects2[offset+5]= GameCanvas.instance.elapsed;
						addAnimation(8,
							effects2[offset+3]+randomInRange(0,HitBoxW<<1)-HitBoxW,
							effects2[offset+4]
							-randomInRange(0,HitBoxH));
                    }
					// the effect lasts longer with each upgrade level
					int time_life_max=effect_life_time;
					// Values above 4 keep the base time, e.g. level 3 gives 7000 + 6000 = 13000.
					switch (upgradeLevels[0])
					{
					case 0: {

						time_life_max=effect_life_time;
						break;
					}
					case 1: {

						time_life_max=effect_life_time+2*1000;
						break;
					}
					case 2: {

						time_life_max=effect_life_time+4*1000;
						break;
					}
					case 3: {

						time_life_max=effect_life_time+6*1000;
						break;
					}
					case 4: {

						time_life_max=effect_life_time+8*1000;
						break;
					}
					}

					 if (born_life>time_life_max)
                    {
						// Clearing the type frees the slot for reuse.
						effects2[offset]= 0;
                    }

                }
            }
	}

	/**
	 * Moves blockers along their paths. [13] is the position as a fraction of the path out of
	 * 10000, and [7] is the path's total duration. State 1 moves forward, state 2 moves back, and
	 * states 4 and 5 wait at the start or end.
	 */
	private void updateBullets() {

        for (int ci=0;ci!= (blockers.length/16);++ci)
            {
               final  int offset=ci*16;
                switch (blockers[offset])
                {
					case 1: case 2: case 3: case 4: case 5: case 6:
						{
							int old_state=blockers[offset+1];

                            if (blockers[offset+1]==2 ||blockers[offset+1]==1)
							{

							   	// Fraction advanced since the last tick: with duration 5000 and
							   	// 100 units elapsed this gives 200, or 2% of the path.
							   	int move_count=(GameCanvas.instance.elapsed-blockers[offset+5])*10000/blockers[offset+7];
							    int delta_t=blockers[offset+13];

								if (blockers[offset+1]==1) delta_t+=move_count;
								if (blockers[offset+1]==2){ delta_t-=move_count;}

								// Past the end, end mode 0 parks the blocker at the end in state
								// 5, and end mode 1 restarts it at 0 still moving forward. Going
								// below 0 parks it at the start in state 4.
								if (delta_t>10000)
								{
								  if (blockers[offset+14]==0){setBulletState(offset,5);delta_t=10000;}
								  if (blockers[offset+14]==1){setBulletState(offset,1);delta_t=0;}
								}
								if (delta_t<0){setBulletState(offset,4); delta_t=0; }

								blockers[offset+13]=delta_t;

								// Maps the fraction back to a path time for getPathPoint, e.g.
								// 5000*2500/10000 = 1250.
								int ddd=(blockers[offset+7]*delta_t)/10000;
							int move_pos[] = new int[2];
							int dccc[] = new int[1];
							getPathPoint(blockers[offset+6],ddd,move_pos,dccc);

							// The previous position is kept in [10],[11] before moving, and
							// checkCollisions-style code can compare the two.
							blockers[offset+10]=blockers[offset+3];
							blockers[offset+11]=blockers[offset+4];

							blockers[offset+3]=move_pos[0];
							blockers[offset+4]=move_pos[1];

							}
							else if (old_state==4||old_state==5)
						{
							blockers[offset+10]=blockers[offset+3];
							blockers[offset+11]=blockers[offset+4];
							int btime=GameCanvas.instance.elapsed-blockers[offset+2];
								 // After turnDistance in a parked state, every type except 1 and 6
								 // reverses: from the start forward, from the end backward.
								 if (btime>turnDistance && blockers[offset]!=1 &&blockers[offset]!=6)
								{
								 if (blockers[offset+1]==4){	setBulletState(offset,1);	blockers[offset+13]=0;}
								 else {setBulletState(offset,2); blockers[offset+13]=10000;}
							}
						}

						break;}
				}

			 	// Stamped for every slot each tick, including empty ones, so move deltas always
			 	// cover one tick only.
			 	blockers[offset+5]= GameCanvas.instance.elapsed;

				}

   }

	private void updateAnimations()
	{
		for (int i=0;i!=(animations.length/9);i++)
		{
			int offset=i*9;
			int time=GameCanvas.instance.elapsed-animations[offset+2];
			int type=animations[offset];
			if (type!=0)
			{
				int state=animations[offset+1];
				// A type 1 animation in state 3 moves to state 102 once the objects.anm3 clip 43
				// has played through. The clip is loaded for every such slot on each call.
				if (type==1&&state==3&&time>Animation.load("objects.anm3","43").getDuration())
				{
					setAnimState(offset,102);
				}
			}
		}
	}

	/**
	 * Hero states counted as standing on the ground; triggerHeroAction uses this to choose between
	 * ground and air reactions.
	 */
	private boolean isGroundState()
	{
		 if (heroState!=11&&heroState!=34&&heroState!=37&&heroState!=39
		 &&heroState!=38&&heroState!=10&&heroState!=60&&heroState!=59)
			 return false;
		return true;
	}
	private boolean isAirState()
	{
		 if (heroState!=18&&heroState!=15&&heroState!=26&&heroState!=28
		 &&heroState!=27&&heroState!=25&&heroState!=30&&heroState!=16)
			 return false;
		return true;
	}

	/**
	 * Applies one hit of 10 hitpoints, then picks the hero's reaction from action_id and the state
	 * before the change. When hitpoints reach 0 a death state is chosen, unless the hero is
	 * already in one of 45, 46, 47 or 57. Otherwise a hurt state is chosen and immuneFromHit is
	 * stamped for most air hits.
	 */
	private void triggerHeroAction(int action_id)
	{
		energy-=10;
        energy=MathUtil2.clamp(energy,0,100);
        if (energy==0)
		{
           if (heroState!=45&&heroState!=47&&heroState!=46&&heroState!=57)
           {
           boolean onGround=isGroundState();
           boolean inAir   =isAirState();
           // Action 2 when dead: 45 on the ground, 46 in the air. A hero in neither group keeps
           // its state but still gets animation 2.
           if (action_id==2)
           {
                if (onGround)
                    changeHeroState(45);
                 else if (inAir)
                    changeHeroState(46);
			     addAnimation(2,heroX,heroY);
           }
           else
           {
				// Actions outside 7, 2008, 102, 2003 and 2011 use 47 or, off the ground, 46. The
				// listed ones use 57 on the ground or 46 in the air.
				if (action_id!=7&&action_id!=2008&&action_id!=102&&action_id!=2003&&action_id!=2011)
				{
                if (onGround)
                    changeHeroState(47);
                 else
                    changeHeroState(46);
			     addAnimation(2,heroX,heroY);
			     return;
				}
                if (onGround)
                    changeHeroState(57);
                 else if (inAir)
                    changeHeroState(46);
			     addAnimation(2,heroX,heroY);
           }
           }
		}
        else
        {
        boolean onGround=isGroundState();
        boolean inAir   = isAirState();
		// First group of actions when alive: 41 on the ground. Off the ground the hero gets 42 if
		// airborne, and immunity is stamped even when neither state group matches.
		if (action_id==2||action_id==4||action_id==5||action_id==1000||action_id==2001||action_id==2002||action_id==2004||action_id==2005
				||action_id==2006||action_id==2007)
        {
                if (onGround)
                    changeHeroState(41);
                 else
                 {
                    if (inAir)
                        changeHeroState(42);
				    immuneFromHit=GameCanvas.instance.elapsed;
                 }
            if (action_id==2001||action_id==2002) immuneFromHit=GameCanvas.instance.elapsed;
			    addAnimation(2,heroX,heroY);
		}

		 if (action_id==7||action_id==2008||action_id==2011)
           {
                if (onGround)
                    changeHeroState(43);
                 else
                 {
                    if (inAir)
                        changeHeroState(42);
				    immuneFromHit=GameCanvas.instance.elapsed;
                 }
			     addAnimation(2,heroX,heroY);
           }
			 // Action 102 always switches to 43 and stamps immunity, wherever the hero is.
			 if (action_id==102)
		{
       changeHeroState(43);
       addAnimation(2,heroX,heroY);
			immuneFromHit=GameCanvas.instance.elapsed;
		}
	if (action_id==2003)
		{
       		   if (onGround)
       		        changeHeroState(43);
				else if (heroState==20)
				{
            				    Animation anim2;
						    anim2=Animation.load("hero.anm3",frameNameFor(heroState));
            				    int ddx=Animation.pointX(anim2,"D");
          				      int  ddy=Animation.pointY(anim2,"D");
					    if (facing==0)ddx=-ddx;
					    heroX += ddx;
	     			    heroY += ddy;
					    changeHeroState(18);
				}
       			    addAnimation(2,heroX,heroY);
				immuneFromHit=GameCanvas.instance.elapsed;
		}
     }
	}

	/**
	 * Returns the offset of the first occupied blocker whose target [12] equals target_id, or -1.
	 * Blockers without a target hold -1, so passing -1 matches the first of them.
	 */
	private int findBulletByTarget(int target_id)
	{
		for (int bi=0;bi!=(blockers.length/16);bi++)
               {
                 int offset=bi*16;
                 if (blockers[offset]==0) continue;

				if (blockers[offset+12]== target_id)
				{
					return offset;
				}
		   }
		return -1;
	}

	/**
	 * Draws type 1 animations with the elapsed time since their state began, so clips restart on
	 * every state change. Slots more than 80 pixels left of the screen or past x 746 are skipped.
	 * Only the state and mode pairs named below have a clip, and every other pair draws nothing.
	 */
	private void drawAnimations(Graphics g,boolean monochromatic)
	{
		for (int i=0;i!=(animations.length/9);i++)
               {
                 int offset=i*9;
                 int ttttt= GameCanvas.instance.elapsed-animations[offset+2];
                 int ttt=animations[offset];
				 if (ttt==0)continue;
				 int ttt2=animations[offset+1];
                 int draw_x=animations[offset+3];
				int screenX =draw_x- Camera.getX();
				int screenY =animations[offset+4]-Camera.getY();
				if (screenX<-80||screenX>746)
				continue;

			 String ttttt2="no";

		if (ttt==1)
		{
			if (ttt2==100&&monochromatic) ttttt2="40";
			if (ttt2==102&&monochromatic) ttttt2="41";
			if (ttt2==102&&!monochromatic) ttttt2="42";
			if (ttt2==3&&monochromatic) ttttt2="43";
		}

			if (!ttttt2.equals("no"))
			{
			String file="no";
			if (ttt==1) file="objects.anm3";
         Animation.draw(g,ttttt2,file,false,screenX,screenY,ttttt,0L,true,false);
			}
		}
	}

	private void checkCollisions()
	{
        // One pickup or one kill is handled per call: the method returns right after the first
        // one.
        Rect player_hitbox = new Rect(targetX-48,targetY-48,96,96);

        for (int i=0;i!= (particleData.length/7);i++)
			{
          int offset=i*7;
		   if (particleData[offset]!=0 && particleData[offset+1]!=2
				&& new Rect(particleData[offset+3]-probeHalfWidth,particleData[offset+4]-probeHalfHeight,probeHalfWidth<<1,probeHalfHeight).intersects(player_hitbox))
			{
			// A collected particleData item ends the call, so no enemy is tested that frame.
			tryStartPathMove(offset);
            return;
            }
		  }

		Rect enemy_hitbox = null;
		  for (int ci=0;ci!= (enemies.length/25);ci++)
			{
          int offset=ci*25;
		 final int enemy_state=enemies[offset+1];
					if (enemies[offset]==1011)
				 	{
					// Enemy boxes are built from the previous position [5],[6]: centred
					// horizontally and standing on that point.
					enemy_hitbox = new Rect(enemies[offset+5]-(enemyWidth/2),enemies[offset+6]-enemyHeight,enemyWidth,enemyHeight);
					}

                    if (enemies[offset]==1012||enemies[offset]==1015)
				 	{
					enemy_hitbox = new Rect(enemies[offset+5]-(diveMinOffset/2),enemies[offset+6]-bombHalfWidth,diveMinOffset,bombHalfWidth);
					}

                     if (enemies[offset]==1017)
				 	{
					enemy_hitbox = new Rect(enemies[offset+5]-(grabBoxWidth/2),enemies[offset+6]-grabBoxHeight,grabBoxWidth,grabBoxHeight);
					}

					 if (enemy_hitbox!=null &&enemy_hitbox.intersects(player_hitbox) )
			{
		   			 // Types 1011 and 1017 go to state 29 unless already in 4, 5, 6, 29, 30 or 31.
		   			 // Types 1012 and 1015 go to state 6 unless already in 5 or 6. Each kill adds
		   			 // to killCount.
		   			 if (enemies[offset]==1011&&enemy_hitbox!=null&&enemy_state!=29&&enemy_state!=30&&enemy_state!=31&&enemy_state!=29&&enemy_state!=4&&enemy_state!=6
			&&enemy_state!=5)
				{
					killCount++;
					setEnemyState(offset,29);
				return;
				}
		   			 if (enemies[offset]==1017&&enemy_hitbox!=null&&enemy_state!=29&&enemy_state!=30&&enemy_state!=31&&enemy_state!=29&&enemy_state!=4&&enemy_state!=6
			&&enemy_state!=5)
				{
					killCount++;
					setEnemyState(offset,29);
				return;
				}
			if (enemies[offset]==1012&&enemy_hitbox!=null&&enemy_state!=6&&enemy_state!=5)
				{
					killCount++;
					setEnemyState(offset,6);
				return;
				}
			if (enemies[offset]==1015&&enemy_hitbox!=null&&enemy_state!=6&&enemy_state!=5)
				{
					killCount++;
					setEnemyState(offset,6);
				return;
				}
			}
			}
	}

	/**
	 * Needs at least two points, and consecutive points are expected to differ because length is a
	 * divisor. Returns 0 when all 60 slots are in use. Example: (0,0) to (30,40) at speed 20000
	 * gives length 50, duration 25 and steps 12000 and 16000, so 25 units reach 12000*25/10000 =
	 * 30.
	 */
	private int addPath(int[] data_in,int speed)
	{
		int m_id=0;
		int id =-1;
		 for (int i=0;i!=paths.length;i++)
		 	{
				if (paths[i]==null)
				{
					id=i;
					m_id=i;
					break;
                }
			}

		if (id==-1)
		{
			System.out.println("dedected max limit in path_AddPath ");
			return 0;
		}

		paths[id]  = new int[(data_in.length>>1)-1][9];

		for (int i=0;i!=paths[id].length;i++)
		{
			paths[id][i][0]= data_in[i<<1];
			paths[id][i][1]= data_in[(i<<1)+1];
			paths[id][i][2]= data_in[(i+1)<<1];
			paths[id][i][3]= data_in[((i+1)<<1)+1];
            int x1=data_in[i<<1];
			int y1=data_in[(i<<1)+1];
			int x2=data_in[(i+1)<<1];
			int y2=data_in[((i+1)<<1)+1];
			int dx=x2-x1;
            int dy=y2-y1;
            // Duration [5] is the segment length scaled by speed, while [6] and [7] are the
            // per-10000 movement per unit of that duration.
            int length=(int)MathUtil.sqrt((long)(dx*dx+dy*dy));
			int ratio=(length*10000)/speed;
			int mx=length==0?0:(dx*speed)/length;
			int my=length==0?0:(dy*speed)/length;
			paths[id][i][4]=length;
			paths[id][i][5]=ratio;
			paths[id][i][6]=mx;
			paths[id][i][7]=my;
			paths[id][i][8]=MathUtil.angle((long)dx, (long)dy);

		}
		return m_id;
	}
	/**
	 * Frees every slot, after which the path ids held by enemies and blockers no longer resolve.
	 */
	private void clearPaths()
	{
		 for (int i=0;i!=paths.length;i++)
		 	{
				 paths[i]=null;
		 	}
	}
	/**
	 * Converts a path time into a position and heading. Returns false when the time lies inside a
	 * segment. Returns true for an unknown id or an empty path, which gives 0,0 with the angle
	 * untouched, or for a time past the end, which clamps to the last endpoint. Negative times
	 * count as 0.
	 */
	private boolean getPathPoint(int id, int point, int[] result,int[]angle)
	{
    result[0]=0;
     result[1]=0;

	if (id<0||id>paths.length-1)
		 	{
				 return true;
		 	}
   	if (paths[id]==null||paths[id].length==0) return true;
	int length=0;
		if (point<0)point=0;
		for (int i=0;i!=paths[id].length;i++)
		{
			int plen=paths[id][i][5];
			// The range is inclusive at both ends, so a time exactly at a joint uses the earlier
			// segment's end.
			if 	((point>=length)&&(point<=length+plen))
			{
				int delta=point-length;
				result[0]  =paths[id][i][0]+(paths[id][i][6]*delta)/10000;
				result[1]  =paths[id][i][1]+(paths[id][i][7]*delta)/10000;
				angle[0]  =paths[id][i][8];
				return false;
			}
			length+=plen;
		}
		result[0]  =paths[id][paths[id].length-1][2];
		result[1]  =paths[id][paths[id].length-1][3];
		angle[0]  =paths[id][paths[id].length-1][8];
        return true;
    }
	/**
	 * Total path duration as the sum of segment durations; 0 for an unknown or freed id.
	 * updateBullets divides by the value stored from this.
	 */
	private int getPathLength(int id)
	{
    	 if (id<0||id>paths.length-1)
		 	{
				 return 0;
		 	}
   	if (paths[id]==null) return 0;
    int length=0;
		for (int i=0;i!=paths[id].length;i++)
		{
			 length+=paths[id][i][5];
		}
	return length;
    }

    /*
     * Runs the per-frame logic of a staged shooting level and holds all of its state. The shared state
     * is a set of timing and hitbox constants, flat int arrays of object records, an aim mark with a
     * following camera, and the stage counter heroIndex. updateStage is the driver: it shows one-time
     * menu events, moves the mark and drags the camera after it, and pans the camera between stages.
     * It also resolves a shot late in each firing cycle, runs the shooter state machines, and ends the
     * level on boss defeat or lost energy. Every timer is a stored stamp compared with
     * GameCanvas.instance.elapsed, so a stamp must be reset whenever its state changes. The collision
     * helpers read the same arrays with fixed record strides.
     */
	// methods
	private int randomInRange(int min, int max) {
		// Returns min when the bounds are equal, Integer.MIN_VALUE when they are reversed, and
		// otherwise folds nextInt into [min, max] inclusive by modulus. For (0, 100) there are 101
		// outcomes, and 40 of them pass the "> 60" test used below.
		if (max == min)
			return min;
		if (max < min)
			return Integer.MIN_VALUE;
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}
	/**
	 * Returns 1 for the first test that matches and otherwise the depth from
	 * ResourceLoader.collisionAt. The tests run in order: outside the boss box, inside a live
	 * blocker, inside an animation (checked only when ignoreAnims is true), and inside either
	 * door.
	 */
	private int isBlocked(int x, int y, Object[] args, boolean ignoreBullets, boolean ignoreAnims, boolean checkBoss) {
		Rect bounds = new Rect();
		int backDepth = ResourceLoader.collisionAt(x, y, args, 0, 0);

		if (hitIndex != -1 && checkBoss) {
			// Boss box from the record at hitIndex. Slot 1 is the left edge, slot 2 the right
			// edge, slot 3 the bottom and slot 12 the height, so the top is slot 3 minus slot 12.
			Rect bossBounds = new Rect(bullets[hitIndex + 1], bullets[hitIndex + 3] - bullets[hitIndex + 12], bullets[hitIndex + 2] - bullets[hitIndex + 1], bullets[hitIndex + 12]);
			if (!bossBounds.contains(x, y)) {
				return 1;
			}
		}
		if (!ignoreBullets) {
			for (int i = 0; i != blockers.length / 16; ++i) {
				int offset = i * 16;
				if (blockers[offset] != 0) {
					int centerX = blockers[offset + 3];
					// The box centre is pushed down by feetOffset (13 px), and the box spans twice
					// each half size.
					int centerY = blockers[offset + 4] + feetOffset;
					int halfW = blockers[offset + 8];
					int halfH = blockers[offset + 9];
					bounds.setBounds(centerX - halfW, centerY - halfH, halfW << 1, halfH << 1);
					if (bounds.contains(x, y)) {
						return 1;
					}
				}
			}
		}
		if (ignoreAnims) {
			for (int i = 0; i != animations.length / 9; ++i) {
				int offset = i * 9;
				int state = animations[offset];
				if (state != 0 && (state != 1 || animations[offset + 1] != 102)) {
					int centerX = animations[offset + 3];
					int centerY = animations[offset + 4];
					int halfW = animations[offset + 6];
					int halfH = animations[offset + 7];
					// Unlike blockers, the height here is halfH, not doubled, and slot 8 shifts it
					// vertically.
					bounds.setBounds(centerX - halfW, centerY - halfH + animations[offset + 8], halfW << 1, halfH);
					if (bounds.contains(x, y)) {
						return 1;
					}
				}
			}
		}
		// Door anchors store x at [1], y at [2], half width at [3] and half height at [4]. door2
		// is read without a presence check, so it must exist whenever door1 does.
		if (cameraMode == 1 && anchors.containsKey("door1") && bossPhase == 4) {
			int[] door = (int[]) anchors.get("door1");
			int centerX = door[1];
			int centerY = door[2];
			int halfRange = door[4];
			int halfWidth = door[3];
			Rect doorBounds = new Rect(centerX - halfWidth, centerY - halfRange, halfWidth << 1, halfRange << 1);
			if (doorBounds.contains(x, y)) {
				return 1;
			}
			int[] door2 = (int[]) anchors.get("door2");
			int centerX2 = door2[1];
			int centerY2 = door2[2];
			int halfRange2 = door2[4];
			int halfWidth2 = door2[3];
			Rect doorBounds2 = new Rect(centerX2 - halfWidth2, centerY2 - halfRange2, halfWidth2 << 1, halfRange2 << 1);
			if (doorBounds2.contains(x, y)) {
				return 1;
			}
		}
		return backDepth;

	}
	/**
	 * Uses the same box geometry as the blocker pass in isBlocked, but returns the record number
	 * of the first hit, or -1.
	 */
	private int findBlockerAt(int x, int y) {
		Rect bounds = new Rect();
		for (int i = 0; i != blockers.length / 16; ++i) {
			int offset = i * 16;
			if (blockers[offset] != 0) {
				int centerX = blockers[offset + 3];
				int centerY = blockers[offset + 4] + feetOffset;
				int halfW = blockers[offset + 8];
				int halfH = blockers[offset + 9];
				bounds.setBounds(centerX - halfW, centerY - halfH, halfW << 1, halfH << 1);
				if (bounds.contains(x, y)) {
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * x1 and x2 bound the rectangle horizontally, while left and right are used as its top and
	 * bottom. Counts enemy records whose slot 0 equals area and whose centre lies inside.
	 */
	private int countObjectsInRect(int x1, int x2, int left, int right, int area) {

		int count = 0;
		Rect rect = new Rect(x1, left, x2 - x1, right - left);
		for (int i = 0; i != enemies.length / 25; ++i) {
			int offset = i * 25;
			if (enemies[offset] == area && rect.contains(enemies[offset + 5], enemies[offset + 6])) {
				count++;
			}
		}
		return count;
	}
	/**
	 * Counts enemies in states 1000, 1011, 1017 or 1005 whose x is at least distance and below
	 * heroX, and whose y lies strictly between toScreenX(160) and toScreenX(640). Records with
	 * flag 5 or 6 are excluded.
	 */
	private int countNearbyAhead(int distance) {
		int count = 0;
		int leftX = toScreenX(160);
		int rightX = toScreenX(640);
		for (int i = 0; i != enemies.length / 25; ++i) {
			int offset = i * 25;
			int state = enemies[offset];
			int centerX = enemies[offset + 5];
			int centerY = enemies[offset + 6];
			int flag = enemies[offset + 1];
			if ((state == 1000 || state == 1011 || state == 1017 || state == 1005) && heroX > centerX && distance <= centerX
					&& leftX < centerY && rightX > centerY && flag != 5 && flag != 6) {
				count++;
			}
		}
		return count;
	}
	/**
	 * Mirror of countNearbyAhead: x must be above heroX and at most distance.
	 */
	private int countNearbyBehind(int distance) {
		int leftX = toScreenX(160);
		int rightX = toScreenX(640);
		int count = 0;
		for (int i = 0; i != enemies.length / 25; ++i) {
			int offset = i * 25;
			int flag = enemies[offset + 1];
			if (enemies[offset] == 1000 || enemies[offset] == 1011 || enemies[offset] == 1017 || enemies[offset] == 1005) {
				int centerX = enemies[offset + 5];
				if (heroX < centerX && distance >= centerX && leftX < enemies[offset + 6]
						&& rightX > enemies[offset + 6] && flag != 5 && flag != 6) {
					count++;
				}
			}
		}
		return count;
	}
	private void updateStage() {
		boolean triggered = false;
		// Each event below fires at most once, because its boolean is set as it fires. Mode 14 is
		// the menu state, and it blocks new events while the menu shows.
		int elapsed = GameCanvas.instance.elapsed - eventTime2;
		// On stage 0, event 518 fires once elapsed passes 700 ms and event 203 on a later frame.
		// The else-if keeps the pair from firing in the same frame.
		if (!bossDefeated && elapsed > 700 && heroIndex == 0 && mode != 14) {
			triggered = true;
			bossDefeated = true;
			eventId2 = 518;
		} else if (!bossStarted && bossDefeated && heroIndex == 0 && mode != 14) {
			triggered = true;
			bossStarted = true;
			eventId2 = 203;
		}

		if (!bossHit && heroIndex == 2 && mode != 14) {
			triggered = true;
			bossHit = true;
			eventId2 = 509;
		} else if (bossHit && !bossWon && heroIndex == 2 && mode != 14) {
			triggered = true;
			bossWon = true;
			eventId2 = 202;
		}

		if (!bossActive && heroIndex == 4 && mode != 14) {
			triggered = true;
			bossActive = true;
			eventId2 = 510;
		}

		if (!bossLocked && heroIndex == 5 && mode != 14) {
			triggered = true;
			bossLocked = true;
			eventId2 = 511;
		}
		if (triggered) {
			setState(14);
			MenuScreen.instance.setScreen(1);
			GameCanvas.instance.pause();
		}

		// On target and boss stages, moveMode moves the mark along x, y or both, from the anchor
		// at the move start.
		if (heroIndex == 0 || heroIndex == 2 || heroIndex == 4 || heroIndex == 5) {
			long time = GameCanvas.instance.elapsed - moveStartTime2;
			if (moveMode == 2 || moveMode == 7 || moveMode == 8) {
				markX = anchorX2 - (int) (delayB * time / (500 * 200));
			}
			if (moveMode == 3 || moveMode == 9 || moveMode == 10) {
				markX = anchorX2 + (int) (delayB * time / (500 * 200));
			}
			if (moveMode == 4 || moveMode == 7 || moveMode == 9) {
				markY = anchorY2 - (int) (climbSpeed * time / (500 * 200));
			}
			if (moveMode == 5 || moveMode == 8 || moveMode == 10) {
				markY = anchorY2 + (int) (climbSpeed * time / (500 * 200));
			}

			// Clamps the mark to targetBounds, then drags the camera so the mark stays within 120
			// px horizontally and 128 px vertically. For example, mark 500 with camera 300 differs
			// by 200, so the camera becomes 380.
			markX = MathUtil2.clamp(markX, trainTargetBounds.x, trainTargetBounds.x + trainTargetBounds.width);
			markY = MathUtil2.clamp(markY, trainTargetBounds.y, trainTargetBounds.y + trainTargetBounds.height);
			if (markX - trainCameraX < -120) {
				trainCameraX = markX + 120;
			}
			if (markX - trainCameraX > 120) {
				trainCameraX = markX - 120;
			}
			if (markY - trainCameraY < -128) {
				trainCameraY = markY + 128;
			}
			if (markY - trainCameraY > 128) {
				trainCameraY = markY - 128;
			}
			trainCameraX = MathUtil2.clamp(trainCameraX, trainCameraBounds.x, trainCameraBounds.x + trainCameraBounds.width);
			trainCameraY = MathUtil2.clamp(trainCameraY, trainCameraBounds.y, trainCameraBounds.y + trainCameraBounds.height);
		}
		int delta;
		// While waiting in state 61, starts a new firing cycle every 700 ms.
		if (heroState == 61 && (heroIndex == 0 || heroIndex == 2 || heroIndex == 4 || heroIndex == 5)
				&& (delta = GameCanvas.instance.elapsed - lastBonusTime) > 700) {
			lastBonusTime = GameCanvas.instance.elapsed;
			changeHeroState(62);
		}
		// Pans the camera from trainCameraStartX to the midpoint of CAM2 and CAM2_2 over 3000 ms, then
		// enters stage 2.
		if (heroIndex == 1) {
			long time = GameCanvas.instance.elapsed - enemyIndex;
			int[] cam2b = (int[]) anchors.get("CAM2_2");
			int[] cam2 = (int[]) anchors.get("CAM2");
			int midX = (cam2b[1] - cam2[1]) / 2 + cam2[1];
			trainCameraX = MathUtil2.interpolate(trainCameraStartX, midX, 500 * 6, time, 10L);
			if (time > 500 * 6) {
				int[] train = (int[]) anchors.get("TRAIN2");
				// The camera is inset 240 px on each side horizontally and 320 px vertically. With
				// CAM2 at x 0 and CAM2_2 at 1000, its x is clamped to 240..760.
				trainCameraBounds = new Rect(cam2[1] + 240, cam2[2] + 320, cam2b[1] - cam2[1] - 480, train[2] - cam2[2] - 640);
				trainTargetBounds = new Rect(cam2[1], cam2[2], cam2b[1] - cam2[1], train[2] - cam2[2]);
				int[] start = (int[]) anchors.get("100");
				markX = midX;
				// The mark restarts centred, 320 px above anchor "100".
				markY = start[2] - 320;
				heroIndex = 2;
				enemyIndex = GameCanvas.instance.elapsed;
			}
		}
		if (heroIndex == 3) {
			long time = GameCanvas.instance.elapsed - enemyIndex;
			int[] cam3b = (int[]) anchors.get("CAM3_2");
			int[] cam3 = (int[]) anchors.get("CAM3");
			int midX = (cam3b[1] - cam3[1]) / 2 + cam3[1];
			trainCameraX = MathUtil2.interpolate(trainCameraStartX, midX, 500 * 6, time, 10L);
			if (time > 500 * 6) {
				int[] train = (int[]) anchors.get("TRAIN3");
				trainCameraBounds = new Rect(cam3[1] + 240, cam3[2] + 320, cam3b[1] - cam3[1] - 480, train[2] - cam3[2] - 640);
				trainTargetBounds = new Rect(cam3[1], cam3[2], cam3b[1] - cam3[1], train[2] - cam3[2]);
				int[] start = (int[]) anchors.get("100");
				markX = midX;
				markY = start[2] - 320;
				heroIndex = 4;
				enemyIndex = GameCanvas.instance.elapsed;
			}
		}
		// move on to the next stage once every target of the current one is done
		int remaining;
		// Stage 0 ends when no heroFlags entry is 0. The loop is bounded by heroCounts.length, so
		// both arrays must have the same length.
		if (heroIndex == 0) {
			remaining = 0;
			for (int i = 0; i != heroCounts.length; ++i) {
				int state = heroFlags[i];
				if (state == 0) {
					++remaining;
				}
			}
			if (remaining == 0) {
				heroIndex = 1;
				enemyIndex = GameCanvas.instance.elapsed;
				// Storing the current camera x makes the next pan start where the camera stopped.
				trainCameraStartX = trainCameraX;
			}
		}
		// State 2 means defeated, and the stage ends when every pigeon reaches it.
		if (heroIndex == 2) {
			remaining = 0;
			for (int i = 0; i != pigeonStates.length; ++i) {
				int state = pigeonStates[i];
				if (state != 2) {
					++remaining;
				}
			}
			if (remaining == 0) {
				heroIndex = 3;
				enemyIndex = GameCanvas.instance.elapsed;
				trainCameraStartX = trainCameraX;
			}
		}
		if (heroIndex == 4) {
			remaining = 0;
			for (int i = 0; i != birdStates.length; ++i) {
				int state = birdStates[i];
				if (state != 2) {
					++remaining;
				}
			}
			if (remaining == 0) {
				heroIndex = 5;
				enemyIndex = GameCanvas.instance.elapsed;
				trainCameraStartX = trainCameraX;
			}
		}

		// The shot resolves once time passes three quarters of phaseDuration2, and only while
		// shotFired is false.
		if (heroState == 62) {
			long time;
			if ((time = GameCanvas.instance.elapsed - stateStartTime) > phaseDuration2) {
				changeHeroState(61);
			}
			if (time > phaseDuration2 * 3 / 4 && !shotFired) {
				shotFired = true;
				if (heroIndex == 0) {
					int[] train1 = (int[]) anchors.get("TRAIN1");
					int trainX = train1[1];
					int trainY = train1[2];
					Animation.load("train.anm3", "12");
					for (int i = 0; i != heroCounts.length; ++i) {
						int offX = heroFrames[i << 1];
						int offY = heroFrames[(i << 1) + 1];
						int state = heroFlags[i];
						int type = heroCounts[i];
						// Target boxes rise from the feet point. The default is 18×40, type 1 is
						// 20×25 and type 2 is 24×41. Only state 0 targets can be hit.
						Rect bounds = new Rect(trainX + offX - bodyHalfWidth, trainY + offY - bodyHeight2, bodyHalfWidth << 1,
								bodyHeight2);
						if (type == 1) {
							bounds = new Rect(trainX + offX - smallHalfWidth, trainY + offY - smallHeight, smallHalfWidth << 1,
									smallHeight);
						}
						if (type == 2) {
							bounds = new Rect(trainX + offX - bigHalfWidth, trainY + offY - bigHeight, bigHalfWidth << 1,
									bigHeight);
						}
						if (state == 0 && bounds.contains(markX, markY)) {
							heroFlags[i] = 1;
							addAnimation(10, trainX + offX, trainY + offY - smallHeight / 2);
							resetTime();
							int animId = 15;
							// Each hit scores 10, 50 or 100 for difficulty 0, 1 or 2, with a
							// matching animation id.
							if (difficulty == 0) {
								animId = 15;
								baseStat += 10;
							}
							if (difficulty == 1) {
								animId = 16;
								baseStat += 50;
							}
							if (difficulty == 2) {
								animId = 4;
								baseStat += 100;
							}
							addAnimation(animId, trainX + offX, trainY + offY - smallHeight / 2);
						}
					}
				}
				if (heroIndex == 2) {
					int[] train2 = (int[]) anchors.get("TRAIN2");
					int trainX = train2[1];
					int trainY = train2[2];
					Animation.load("train.anm3", "10");
					for (int i = 0; i != carState.length; ++i) {
						int offX = carPos[i << 1];
						int offY = carPos[(i << 1) + 1];
						int state = carState[i];
						// Car boxes are 28×28, centred on the offset.
						Rect bounds = new Rect(trainX + offX - carHalfWidth, trainY + offY - carHalfHeight,
								carHalfWidth << 1, carHalfHeight << 1);
						if (state == 0 && bounds.contains(markX, markY)) {
							carState[i] = 1;
							addAnimation(9, trainX + offX, trainY + offY);
							resetTime();
						}
					}
					for (int i = 0; i != pigeonLabels.length; ++i) {
						int offX = pigeonPos[i << 1];
						int offY = pigeonPos[(i << 1) + 1];
						int state;
						if ((state = pigeonStates[i]) == 5) {
							// Pigeons can be hit only in state 5, and their 30×30 box has its
							// top-left corner at the offset. Health must drop below 0 before
							// defeat, so a pigeon with health 2 takes 3 hits.
							Rect bounds = new Rect(offX + trainX, trainY + offY, hitWidth, hitHeight);
							if (bounds.contains(markX, markY)) {
								pigeonHealth[i]--;
								if (pigeonHealth[i] < 0) {
									pigeonStates[i] = 2;
									addAnimation(9, markX, markY);
									resetTime();
									addAnimation(10, pigeonX[i], bullets2[i]);
									addAnimation(4, pigeonX[i], bullets2[i]);
								} else {
									addAnimation(9, markX, markY);
									resetTime();
								}
							}
						}
					}
				}
				if (heroIndex == 4) {
					int[] train3 = (int[]) anchors.get("TRAIN3");
					int trainX = train3[1];
					int trainY = train3[2];
					Animation.load("train.anm3", "11");
					for (int i = 0; i != birdLabels.length; ++i) {
						int offX = birdPos[i << 1];
						int offY = birdPos[(i << 1) + 1];
						int state;
						if ((state = birdStates[i]) == 5) {
							Rect bounds = new Rect(offX + trainX, trainY + offY, hitWidth, hitHeight);
							if (bounds.contains(markX, markY)) {
								birdHealth[i]--;
								if (birdHealth[i] < 0) {
									birdStates[i] = 2;
									addAnimation(9, markX, markY);
									resetTime();
									addAnimation(10, birdX[i], birdY[i]);
								} else {
									addAnimation(9, markX, markY);
									resetTime();
								}
							}
						}
					}
				}
				if (heroIndex == 5) {
					for (int i = 0; i != bulletsA.length / 9; ++i) {
						int offset = i * 9;
						int type = bulletsA[offset];
						if (type == 2010) {
							// Bomb box centred on slots 7 and 8. Hitting it clears the record and
							// leaves the score and bossHp unchanged.
							Rect original = new Rect(bulletsA[offset + 7] - bombRadiusX, bulletsA[offset + 8] - bombRadiusX, bombRadiusX << 1, bombRadiusY << 1);
							if (original.contains(markX, markY)) {
								bulletsA[offset] = 0;
								this.addAnimation(9, markX, markY);
							}
						}
					}
					Rect original;
					// The boss box is 66×66 around coreX and coreY. Each hit removes 5, so 100
					// hp lasts 20 hits.
					if ((original = new Rect(coreX - playerHalfWidth, coreY - playerHalfHeight, playerHalfWidth << 1, playerHalfHeight << 1)).contains(markX, markY)) {
						bossHp -= 5;
						bossHp = MathUtil2.clamp(bossHp, 0, 100);
						this.addAnimation(9, markX, markY);
						resetTime();
					}
				}
			}
		}
		// Pigeon cycle: state 0 waits 2600 ms and goes to 3. State 3 fires after 350 ms and moves
		// to 1 (40 in 101 odds) or back to 0. State 1 becomes vulnerable 5 after 350 ms, 5 moves
		// to 4 after 5000 ms, and 4 returns to 0 after 350 ms.
		if (heroIndex == 2) {
			for (int i = 0; i != pigeonLabels.length; ++i) {
				int state = pigeonStates[i];
				int since = pigeonTimers[i];
				int time = GameCanvas.instance.elapsed - since;
				if (state == 0) {
					if (time > pigeonWaitLong) {
						pigeonStates[i] = 3;
						pigeonTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 1) {
					if (time > pigeonWaitShort) {
						pigeonStates[i] = 5;
						pigeonTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 3) {
					if (time > pigeonWaitMid) {
						if (randomInRange(0, 100) > 60) {
							pigeonStates[i] = 1;
						} else {
							pigeonStates[i] = 0;
						}
						pigeonTimers[i] = GameCanvas.instance.elapsed;
						// Aims through MathUtil.angle using the pigeon's screen position relative
						// to the fixed point given by offsetY and 640 - offsetX, which is 480.
						int angle = MathUtil
								.angle(
										(long) -(offsetY - isoToScreenX(pigeonX[i], bullets2[i])),
										(long) -(640 - offsetX - isoToScreenY(pigeonX[i],
												bullets2[i])));
						addBullet(2009, pigeonX[i], bullets2[i], angle, bulletsA);
					}
				} else if (state == 4) {
					if (time > pigeonWaitShort) {
						pigeonStates[i] = 0;
						pigeonTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 5) {
					if (time > pigeonFlyDelay) {
						pigeonStates[i] = 4;
						pigeonTimers[i] = GameCanvas.instance.elapsed;
					}
				}
			}
		}
		// Birds run the same cycle with the pigeon timings.
		if (heroIndex == 4) {
			for (int i = 0; i != birdLabels.length; ++i) {
				int state = birdStates[i];
				int since = birdTimers[i];
				int time = GameCanvas.instance.elapsed - since;
				if (state == 0) {
					if (time > pigeonWaitLong) {
						birdStates[i] = 3;
						birdTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 1) {
					if (time > pigeonWaitShort) {
						birdStates[i] = 5;
						birdTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 3) {
					if (time > pigeonWaitMid) {
						if (randomInRange(0, 100) > 60) {
							birdStates[i] = 1;
						} else {
							birdStates[i] = 0;
						}
						birdTimers[i] = GameCanvas.instance.elapsed;
						int angle = MathUtil
								.angle(
										(long) -(offsetY - isoToScreenX(birdX[i], birdY[i])),
										(long) -(640 - offsetX - isoToScreenY(birdX[i],
												birdY[i])));
						addBullet(2009, birdX[i], birdY[i], angle, bulletsA);
					}
				} else if (state == 4) {
					if (time > pigeonWaitShort) {
						birdStates[i] = 0;
						birdTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 5) {
					if (time > pigeonFlyDelay) {
						birdStates[i] = 4;
						birdTimers[i] = GameCanvas.instance.elapsed;
					}
				}
			}
		}
		if (heroIndex == 5) {
			int time;
			// The boss rests 7000 ms in state 0, then stays in state 1 for 1750 ms. On returning
			// to state 0 it drops four bombs.
			if ((time = GameCanvas.instance.elapsed - bossTimer) > flashDuration && bossState == 0) {
				bossState = 1;
				bossTimer = GameCanvas.instance.elapsed;
			} else if (bossState == 1 && time > flashCooldown) {
				bossState = 0;
				bossTimer = GameCanvas.instance.elapsed;
				for (int i = 0; i != 4; ++i) {
					// Bombs start 10..480 across and 16..80 above the top. startX passes through
					// toScreenY and startY through toScreenX.
					int startX = randomInRange(10, 480);
					int startY = -randomInRange(16, 80);
					int angle = MathUtil.angle((long) -(offsetY - startX), (long) -(640 - offsetX - startY));
					addBullet(2010, toScreenY(startX), toScreenX(startY), angle, bulletsA);
				}
			}
		}

		// Enters the defeat stage once, and resets the boss timer for it.
		if (bossHp == 0 && heroIndex != 6) {
			heroIndex = 6;
			enemyIndex = GameCanvas.instance.elapsed;
			bossState = 0;
			bossTimer = GameCanvas.instance.elapsed;
		}

		if (heroIndex == 6) {
			int time = GameCanvas.instance.elapsed - enemyIndex;
			int interval;
			// Every spark interval over 100 ms, places a spark at a random point in the boss box.
			if ((interval = GameCanvas.instance.elapsed - lastSparkTime) > sparkDelay) {
				lastSparkTime = GameCanvas.instance.elapsed;
				addAnimation(9,randomInRange(coreX - playerHalfWidth, coreX + playerHalfWidth), randomInRange(coreY - playerHalfHeight, coreY + playerHalfHeight));
			}
			int dropInterval;
			if ((dropInterval = GameCanvas.instance.elapsed - lastDropTime) > this.dropInterval) {
				lastDropTime = GameCanvas.instance.elapsed;
				resetTime();
			}
			// After 4000 ms the level moves to mode 19.
			if (time > 500 * 8 && mode != 19) {
				setState(19);
			}
		}

		updateEnergy();

		long energyInterval;
		// Regenerates only when more than 40 ms have passed since the last tick. For example, 45
		// ms adds 45 * 20 / 100 = 9, and the total is clamped to 0..10000.
		if ((energyInterval = (GameCanvas.instance.elapsed - lastTickTime)) > 40L) {
			lastTickTime = GameCanvas.instance.elapsed;
			energy2 = (int) (energy2 + energyInterval * energyRegen / 100L);
			energy2 = MathUtil2.clamp(energy2, 0, 500 * 200 / 10);
		}

		// Entered once when energy reaches 0. After 3000 ms of sparks over the player box, it sets
		// mode 26.
		if (energy == 0 && heroIndex != 7) {
			heroIndex = 7;
			enemyIndex = GameCanvas.instance.elapsed;
		}

		if (heroIndex == 7) {
			int time = GameCanvas.instance.elapsed - enemyIndex;
			int interval;
			if ((interval = GameCanvas.instance.elapsed - lastSparkTime) > sparkDelay) {
				lastSparkTime = GameCanvas.instance.elapsed;
				Rect bounds = getPlayerRect();
				addAnimation(9, randomInRange(bounds.x, bounds.x + bounds.width),
						randomInRange(bounds.y, bounds.y + bounds.height));
			}
			if (time > 500 * 6 && mode != 26) {
				setState(26);
			}
		}
	}

    /*
     * Per-frame game logic and shared state for the hero, camera, boss and enemy spawning, kept in one
     * object that the other classes reach through the static instance. Every timer compares
     * GameCanvas.instance.elapsed with a stored start time: eventTime2 is set by setState, and the
     * boss, pickup and spawn fields are set in the methods here. The stage update methods run the
     * shared hero movement (updateBossTiming) and bullet resolution (updateBullets2) each frame, and
     * then advance their own phase machines. Records such as bullets, groups, locator areas and events
     * are fixed-width slices of flat int arrays, with slot 0 as the "in use" marker.
     */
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
				int x = this.randomInRange(this.bossBounds.x + j * this.bossBounds.width / 4, this.bossBounds.x + (j + 1) * this.bossBounds.width / 4);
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
			this.bossY = MathUtil2.interpolate(0L, -320L, 2000L, dt3, 10L);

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
			this.bossY = MathUtil2.interpolate(-320L, 0L, 2000L, dt3, 10L);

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
				this.spawnEnemy(j, x, this.findSurface(this.bullets[this.hitIndex + 3], x, false), 1, null);
				this.bullets[this.hitIndex + 10] = GameCanvas.instance.elapsed;
				this.bullets[this.hitIndex + 4]--;
			}
			if (dt5 > this.bullets[this.hitIndex + 9] && this.bullets[this.hitIndex + 5] > 0 && this.countNearbyBehind(x2) < this.bullets[this.hitIndex + 7] && n3 < screamsnt) {
				this.spawnEnemy(j, x2, this.findSurface(this.bullets[this.hitIndex + 3], x2, false), 0, null);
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
					this.locatorIdA = Animation.locatorCoord(anim, true, 0, "LOCATOR", true);
					this.locatorIdB = Animation.locatorCoord(anim, false, 0, "LOCATOR", true);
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
		buffer[1] = Camera.getLimitX();
		buffer[2] = 0;
		buffer[3] = Camera.getLimitY();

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
	 * True during the 2000 ms after immuneFromHit, or in hero states 41, 43, 59 or 60.
	 */
	private boolean canBeHit() {
		return GameCanvas.instance.elapsed - this.immuneFromHit < this.hitCooldown || this.heroState == 41 || this.heroState == 43 || this.heroState == 59 || this.heroState == 60;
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

    /*
     * Tracks the player's progress counters and per-level flags, turns them into one-time achievement
     * unlocks, and stores everything as a single "SAVE" record through MathUtil2. updateAchievements
     * checks each unlock condition against the counters, mode, difficulty and the level table, and
     * notes the latest unlock with its time from GameCanvas.instance.elapsed. save writes the fields
     * in a fixed order, and loadGame reads them back in that same order, so the two must change
     * together. When no record opens, loadGame writes a fresh save instead. The achieved,
     * upgradeLevels, bonusPoints, levelIndex and maxLevel fields are static and shared by all
     * instances.
     */
    /**
     * Runs every unlock check in sequence; each block fires only while its slot is unset, and a
     * later block overwrites lastUnlock, so when several unlock in one call the highest-placed
     * block wins.
     */
    private void updateAchievements() {
        // Thresholds are strict, so the 101st kill unlocks slot 0, not the 100th.
        if (!achieved[0] && killCount > 100) {
            achieved[0] = true;
            lastUnlock = 0;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex1b] && jumpCount > 1000) {
            achieved[achievementIndex1b] = true;
            lastUnlock = achievementIndex1b;
            unlockTime = GameCanvas.instance.elapsed;
        }
        // Slot 3 needs every upgrade level equal to 4; an empty array gives count 0 equal to
        // length 0 and would unlock it.
        if (!achieved[achievementIndex3]) {
            int count = 0;
            for (int index = 0; index != upgradeLevels.length; ++index) {
                if (upgradeLevels[index] == 4) {
                    ++count;
                }
            }
            if (count == upgradeLevels.length) {
                achieved[achievementIndex3] = true;
                lastUnlock = achievementIndex3;
                unlockTime = GameCanvas.instance.elapsed;
            }
        }
        // Slot 2 needs at least three entries at 4, e.g. {4,4,4,0,0} counts 3 and unlocks.
        if (!achieved[achievementIndex2]) {
            int count = 0;
            for (int index = 0; index != upgradeLevels.length; ++index) {
                if (upgradeLevels[index] == 4) {
                    ++count;
                }
            }
            if (count >= 3) {
                achieved[achievementIndex2] = true;
                lastUnlock = achievementIndex2;
                unlockTime = GameCanvas.instance.elapsed;
            }
        }
        if (!achieved[achievementIndex7] && !hasContinued && (mode == 12 || mode == 21)) {
            achieved[achievementIndex7] = true;
            lastUnlock = achievementIndex7;
            unlockTime = GameCanvas.instance.elapsed;
        }
        // Marks the current level touched, and cleared on difficulty 2, while unlocking slot 4 the
        // first time; the following block repeats the marking so flags keep updating after the
        // slot is set.
        if (!achieved[achievementIndex4] && !paused && mode == 8) {
            touchedFlags[levelIndex] = true;
            if (difficulty == 2) {
                clearedFlags[levelIndex] = true;
                achieved[achievementIndex4] = true;
                lastUnlock = achievementIndex4;
                unlockTime = GameCanvas.instance.elapsed;
            }
        }
        if (!paused && mode == 8) {
            touchedFlags[levelIndex] = true;
            if (difficulty == 2) {
                clearedFlags[levelIndex] = true;
            }
        }
        int tValue;
        // countTypeOneOrTwo is called again below, so the level is marked even once slot 8 is already
        // set.
        if (!achieved[achievementIndex8] && (tValue = this.countTypeOneOrTwo()) == 0 && mode == 8) {
            achieved[achievementIndex8] = true;
            lastUnlock = achievementIndex8;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if ((tValue = this.countTypeOneOrTwo()) == 0 && mode == 8) {
            markedFlags[levelIndex] = true;
        }
        // Coin thresholds stack: a coinCount of 30 unlocks slots 10 and 11 in the same call,
        // leaving lastUnlock at 11.
        if (!achieved[achievementIndex10] && coinCount > 10) {
            achieved[achievementIndex10] = true;
            lastUnlock = achievementIndex10;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex11] && coinCount > 25) {
            achieved[achievementIndex11] = true;
            lastUnlock = achievementIndex11;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex12] && coinCount > 100) {
            achieved[achievementIndex12] = true;
            lastUnlock = achievementIndex12;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex13] && coinCount > 500) {
            achieved[achievementIndex13] = true;
            lastUnlock = achievementIndex13;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex14] && pointCount > 250) {
            achieved[achievementIndex14] = true;
            lastUnlock = achievementIndex14;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex15] && pointCount > 500) {
            achieved[achievementIndex15] = true;
            lastUnlock = achievementIndex15;
            unlockTime = GameCanvas.instance.elapsed;
        }
        // Slots 16 and 19 share heroState 49 and differ only in cameraMode, 1 versus 6.
        if (!achieved[achievementIndex16] && heroState == 49 && cameraMode == 1) {
            achieved[achievementIndex16] = true;
            lastUnlock = achievementIndex16;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex17] && mode == 19) {
            achieved[achievementIndex17] = true;
            lastUnlock = achievementIndex17;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex18] && mode == 12) {
            achieved[achievementIndex18] = true;
            lastUnlock = achievementIndex18;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex19] && heroState == 49 && cameraMode == 6) {
            achieved[achievementIndex19] = true;
            lastUnlock = achievementIndex19;
            unlockTime = GameCanvas.instance.elapsed;
        }
        // Sets only the flag, so lastUnlock and unlockTime keep the previous unlock.
        if (!achieved[achievementIndex20] && heroState == 49 && cameraMode == 6) {
            achieved[achievementIndex20] = true;
        }
        // Only table rows of type 0 or 9 count toward the completion achievements below.
        if (!achieved[achievementIndex5]) {
            // missing becomes 1 if any counted row lacks its touched flag; the loop does not stop
            // early, and the flag arrays must be at least as long as levelData.
            int missing = 0;
            for (int index = 0; index != this.levelData.length; ++index) {
                int intValue;
                if (((intValue = ((Integer) this.levelData[index][this.colAltName]).intValue()) == 0 || intValue == 9) && !touchedFlags[index]) {
                    missing = 1;
                }
            }
            // Unlike the checks that follow, this one also requires difficulty 2 at the moment of
            // the check.
            if (missing == 0 && difficulty == 2) {
                achieved[achievementIndex5] = true;
            }
        }
        if (!achieved[achievementIndex6]) {
            int missing = 0;
            for (int index = 0; index != this.levelData.length; ++index) {
                int intValue;
                if (((intValue = ((Integer) this.levelData[index][this.colAltName]).intValue()) == 0 || intValue == 9) && !clearedFlags[index]) {
                    missing = 1;
                }
            }
            if (missing == 0) {
                achieved[achievementIndex6] = true;
            }
        }
        if (!achieved[achievementIndex9]) {
            int missing = 0;
            for (int index = 0; index != this.levelData.length; ++index) {
                int intValue;
                if (((intValue = ((Integer) this.levelData[index][this.colAltName]).intValue()) == 0 || intValue == 9) && !markedFlags[index]) {
                    missing = 1;
                }
            }
            if (missing == 0) {
                achieved[achievementIndex9] = true;
            }
        }
        // A level gets this flag only when it is finished in mode 8 while loaded is false.
        if (mode == 8 && !loaded) {
            flaggedFlags[levelIndex] = true;
        }
        if (!achieved[achievementIndex21]) {
            int missing = 0;
            for (int index = 0; index != this.levelData.length; ++index) {
                int intValue;
                if (((intValue = ((Integer) this.levelData[index][this.colAltName]).intValue()) == 0 || intValue == 9) && !flaggedFlags[index]) {
                    missing = 1;
                }
            }
            if (missing == 0) {
                achieved[achievementIndex21] = true;
            }
        }
    }

    /**
     * Serializes into a fresh in-memory stream held in MathUtil2's static fields, then hands the
     * bytes to saveRecord under "SAVE"; an IOException is caught and nothing is rethrown.
     */
    public final void save() {
        MathUtil2.byteOut = new ByteArrayOutputStream();
        MathUtil2.dataOut = new DataOutputStream(MathUtil2.byteOut);
        try {
            MathUtil2.writeBooleans(achieved);
            final int jumpCount = this.jumpCount;
            MathUtil2.dataOut.writeInt(jumpCount);
            final int coinCount = this.coinCount;
            MathUtil2.dataOut.writeInt(coinCount);
            final int pointCount = this.pointCount;
            MathUtil2.dataOut.writeInt(pointCount);
            MathUtil2.writeBooleans(this.touchedFlags);
            MathUtil2.writeBooleans(this.clearedFlags);
            MathUtil2.writeBooleans(this.markedFlags);
            MathUtil2.writeBooleans(this.flaggedFlags);
            // The order of the following writes matches loadGame: maxLevel, upgrade levels,
            // difficulty, bonusPoints, bonusCount.
            final int maxLevel = GameData.maxLevel;
            MathUtil2.dataOut.writeInt(maxLevel);
            // loadGame reads this back as a count followed by that many ints.
            MathUtil2.writeInts(upgradeLevels);
            final int difficulty = this.difficulty;
            MathUtil2.dataOut.writeInt(difficulty);
            final int bonusPoints = GameData.bonusPoints;
            MathUtil2.dataOut.writeInt(bonusPoints);
            final int bonusCount = this.bonusCount;
            MathUtil2.dataOut.writeInt(bonusCount);
            MathUtil2.saveRecord("SAVE", 1);
        }
        catch (IOException ex) {}
    }

    /**
     * Resets upgrades and bonusPoints only while maxLevel is below the table length, e.g. with 10
     * rows a maxLevel of 9 resets them but 10 keeps them; maxLevel and bonusCount are always
     * reset.
     */
    public final void resetProgress() {
        if (GameData.maxLevel <= levelData.length - 1) {
            GameData.upgradeLevels = new int[5];
            for (int i1 = 0; i1 != 5; ++i1) {
                GameData.upgradeLevels[i1] = 0;
            }
            GameData.bonusPoints = 0;
        }
        GameData.maxLevel = 0;
        this.bonusCount = 0;
    }

    /**
     * Returns true only when every field was read; on an IOException the fields read so far stay
     * overwritten and the result is false.
     */
    private boolean loadGame() {
        boolean result = false;
        if (MathUtil2.openRecord("SAVE", 1)) {
            try {
                achieved = MathUtil2.readBooleans();
                jumpCount = MathUtil2.dataIn.readInt();
                coinCount = MathUtil2.dataIn.readInt();
                pointCount = MathUtil2.dataIn.readInt();
                touchedFlags = MathUtil2.readBooleans();
                clearedFlags = MathUtil2.readBooleans();
                markedFlags = MathUtil2.readBooleans();
                flaggedFlags = MathUtil2.readBooleans();
                maxLevel = MathUtil2.dataIn.readInt();
                final int readInt;
                // The array length is read from the record first, then that many ints follow.
                final int[] bullets2 = new int[readInt = MathUtil2.dataIn.readInt()];
                for (int index = 0; index < readInt; ++index) {
                    bullets2[index] = MathUtil2.dataIn.readInt();
                }
                GameData.upgradeLevels = bullets2;
                this.difficulty = MathUtil2.dataIn.readInt();
                GameData.bonusPoints = MathUtil2.dataIn.readInt();
                this.bonusCount = MathUtil2.dataIn.readInt();
                result = true;
            }
            catch (IOException ex) {}
            // Closes and clears the shared input stream whether or not the reads succeeded, so a
            // later open starts clean.
            if (MathUtil2.dataIn != null) {
                try {
                    MathUtil2.dataIn.close();
                }
                catch (IOException ex2) {}
                MathUtil2.dataIn = null;
            }
        }
        else {
            // With no record to open, the current in-memory state is written as the new save and
            // false is returned.
            System.out.println("saveGame: ");
            this.save();
        }
        return result;
    }

    /**
     * Publishes this object through the static instance field before calling scaleForLargeScreen, so any
     * code reached from that call can already use GameData.instance. Every field default above is
     * in place by then. Building a second GameData replaces the reference but leaves all static
     * fields unchanged.
     */
    public GameData() {
        instance = this;
        scaleForLargeScreen();
    }

}
