/*
 * Holds one level's game state as flat int arrays used as fixed-size pools, where each slot takes
 * a fixed number of ints and only the first int of each slot is ever zeroed here. initialize
 * allocates every pool and flag array, calls loadGame, then snaps the camera to the hero position.
 * loadLevel loads an animation set and rewinds its event timeline before switching state.
 * resetGeometry and processDetections reuse the arrays that initialize allocated, so initialize
 * must run first. processDetections resets player stats and spawns one object per anchorTable
 * entry, chosen by the entry's first key number.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/**
 * Game state: object pools, level loading and spawning of the level geometry.
 */
public final class TitleScene {

    public static TitleScene instance = null;
    private Random random;
    private long bonusTime = 18500L;
    private long delayShort = 2000L;
    private long delayMedium = 3500L;
    private long diveSpeed = 4500L;
    /**
     * Copied into every laserHealth slot when processDetections runs with levelType2 equal to 6.
     */
    private int defaultTimer = 4500;
    private int[] bounds = null;
    /**
     * Static, yet initialize assigns it through this, so each call replaces the one array shared
     * by every instance.
     */
    private static int[] savedCounters = null;
    /**
     * Filled by processDetections with a copy of savedCounters, index by index over 5 entries.
     */
    private static int[] restoredCounters = null;
    private static int savedMode = 0;
    public static int[] frameIds = {
        78, 79, 80, 81, 82, 83, 84, 85,
        86, 87, 88, 89, 90, 91, 92, 93,
        95, 96, 97, 98, 99, 100
    };
    /**
     * These four flag arrays each get one entry per stageData element, and initialize sets every
     * entry to false.
     */
    private boolean[] blockedFlags;
    private boolean[] blockedFlagsB;
    private boolean[] missFlags;
    private boolean[] clearFlags;
    private static int lastMode = 0;
    private int heroX2 = 100;
    private int heroY = 194;
    private int anchorX = 0;
    private int anchorY = 0;
    /**
     * Starts at 20, but processDetections sets it to 100 at each level start.
     */
    private int health = 20;
    private boolean hasCheckpoint2 = false;
    private int energy = 10000;
    public int enemiesKilled = 0;
    public int score = 0;
    public int hitsTotal = 0;
    public int mode = -1;
    private String animSetName = "";
    private String animSetVariant = "";
    private int backgroundTime = 0;
    private int lastTime = 0;
    private int levelType = 14;
    /**
     * eventTimes and eventScripts come from the Animation loaded in loadLevel, and eventIndex
     * restarts at 0 with them.
     */
    private int[] eventTimes;
    private String[] eventScripts;
    private int eventIndex;
    private static int[] camX;
    private static int[] camY;
    private static int cameraX2;
    private static int cameraY2;
    /**
     * 25 ints per slot, so with enemyMax 60 this pool holds 1500 ints, and slot i begins at i *
     * 25.
     */
    private int[] objects;
    private int[] enemyFlags;
    private int enemyMax = 60;
    /**
     * 16 ints per slot, which is why the code indexes it with i << 4; 50 slots give 800 ints.
     */
    private int[] barrelTable = null;
    private int barrelMax = 50;
    /**
     * 13 ints per slot; zoneMax 15 gives 195 ints, and savedEnemies is allocated with the same
     * size.
     */
    private int[] cameraPoints;
    private int[] savedEnemies;
    private int zoneMax = 15;
    /**
     * -1 means no entry is selected; resetGeometry restores it.
     */
    private int activeEnemyIndex = -1;
    private int[] particles;
    private int switchMax = 6;
    /**
     * 7 ints per slot over textMax slots, so 16 * 7 = 112 ints.
     */
    private int[] explosions;
    private int textMax = 16;
    /**
     * cameraBuffer and effectsB are both sized by mineMax at 9 ints per slot, which gives 135 ints
     * each.
     */
    private int[] cameraBuffer;
    private int[] effectsB;
    private int mineMax = 15;
    /**
     * 8 ints per slot, indexed with i << 3; laserMax 10 gives 80 ints.
     */
    private int[] effects;
    private int laserMax = 10;
    private int[] bossTable;
    private int bossMax = 10;
    private int[] effects2;
    private int liftMax = 10;
    /**
     * 5 ints per slot; movieMax 40 gives 200 ints.
     */
    private int[] bonusItems;
    private int movieMax = 40;
    private int[] bullets;
    private int rainMax = 10;
    /**
     * 7 ints per slot over manholeMax slots, so 105 ints.
     */
    private int[] hitMarks;
    private int manholeMax = 15;
    /**
     * bombCharge through bonusCounter are set only by processDetections when levelType2 is 1.
     */
    private int bombCharge = 0;
    private boolean bombArmed = false;
    private int bonusLevel = 2;
    private int bonusCounter = 0;
    private boolean bossStarted = false;
    private boolean doorLocked = false;
    /**
     * These three arrays run in parallel over 4 entries, and processDetections loops over them
     * using bossPartTypes.length.
     */
    private int[] bossPartTypes = new int[4];
    private int[] laserHealth = new int[4];
    private int[] laserFlashTime = new int[4];
    private int phase2 = 0;
    /**
     * Keys are strings that MathUtil2.parseInts turns into ints, and the first of those picks the
     * spawn type. Values are int arrays, where index 1 is x, index 2 is y, and indexes 3 and 4 are
     * half extents in zone cases.
     */
    private Hashtable anchorTable = null;
    /**
     * Only the values 1 and 6 trigger the extra setup at the end of processDetections.
     */
    private int levelType2 = -1;
    public static int frameCounter = 0;
    /**
     * initialize sets this to 0; the upgrade-point bonus spawns only while frameCounter equals it.
     */
    public static int maxLevel = 1;
    private boolean eventsEnabled = false;

    /**
     * Allocates and clears the object pools and resets the start position.
     */
    public final void initialize() {
        this.random = new Random();
        // Seeding with the current time makes each run produce a different random sequence.
        this.random.setSeed(System.currentTimeMillis());
        TitleScene.maxLevel = 0;
        // The first field of every pool slot is cleared
        this.objects = new int[this.enemyMax * 25];
        // Has the same size as objects, but this method does not run a clearing loop over
        // enemyFlags.
        this.enemyFlags = new int[this.enemyMax * 25];
        // Each loop steps by slot, not by int, and writes only the slot's first field. This is the
        // same pattern resetGeometry repeats on the reused arrays.
        int i = 0;
        while (i != this.enemyMax) {
            this.objects[i * 25] = 0;
            ++i;
        }
        // barrelMax << 4 equals barrelMax * 16, which matches the i << 4 slot offset below.
        this.barrelTable = new int[this.barrelMax << 4];
        i = 0;
        while (i != this.barrelMax) {
            this.barrelTable[i << 4] = 0;
            ++i;
        }
        this.cameraBuffer = new int[this.mineMax * 9];
        i = 0;
        while (i != this.mineMax) {
            this.cameraBuffer[i * 9] = 0;
            ++i;
        }
        this.effectsB = new int[this.mineMax * 9];
        i = 0;
        while (i != this.mineMax) {
            this.effectsB[i * 9] = 0;
            ++i;
        }
        this.effects = new int[this.laserMax << 3];
        i = 0;
        while (i != this.laserMax) {
            this.effects[i << 3] = 0;
            ++i;
        }
        this.hitMarks = new int[this.manholeMax * 7];
        i = 0;
        while (i != this.manholeMax) {
            this.hitMarks[i * 7] = 0;
            ++i;
        }
        this.clearPaths();
        this.bossTable = new int[this.bossMax * 7];
        i = 0;
        while (i != this.bossMax) {
            this.bossTable[i * 7] = 0;
            ++i;
        }
        this.effects2 = new int[this.liftMax * 6];
        i = 0;
        while (i != this.liftMax) {
            this.effects2[i * 6] = 0;
            ++i;
        }
        this.bullets = new int[this.rainMax * 9];
        i = 0;
        while (i != this.rainMax) {
            this.bullets[i * 9] = 0;
            ++i;
        }
        this.bonusItems = new int[this.movieMax * 5];
        i = 0;
        while (i != this.movieMax) {
            this.bonusItems[i * 5] = 0;
            ++i;
        }
        this.cameraPoints = new int[this.zoneMax * 13];
        // savedEnemies shares the size of cameraPoints, but only cameraPoints gets its slot heads
        // cleared.
        this.savedEnemies = new int[this.zoneMax * 13];
        i = 0;
        while (i != this.zoneMax) {
            this.cameraPoints[i * 13] = 0;
            ++i;
        }
        this.particles = new int[this.switchMax * 9];
        i = 0;
        while (i != this.switchMax) {
            this.particles[i * 9] = 0;
            ++i;
        }
        this.explosions = new int[this.textMax * 7];
        i = 0;
        while (i != this.textMax) {
            this.explosions[i * 7] = 0;
            ++i;
        }
        this.bounds = new int[14];
        // The two counter arrays are cleared in step, so restoredCounters starts equal to
        // savedCounters until processDetections copies them again.
        this.savedCounters = new int[5];
        this.restoredCounters = new int[5];
        i = 0;
        while (i != 5) {
            this.savedCounters[i] = 0;
            this.restoredCounters[i] = 0;
            ++i;
        }
        TitleScene.camX = new int[9];
        TitleScene.camY = new int[9];
        i = 0;
        while (i < TitleScene.camX.length) {
            TitleScene.camX[i] = 0;
            TitleScene.camY[i] = 0;
            ++i;
        }
        // The length follows stageData, so the flags stay indexed the same way as the stage table.
        this.blockedFlags = new boolean[this.stageData.length];
        this.blockedFlagsB = new boolean[this.stageData.length];
        this.missFlags = new boolean[this.stageData.length];
        this.clearFlags = new boolean[this.stageData.length];
        i = 0;
        while (i < this.blockedFlags.length) {
            this.blockedFlags[i] = false;
            this.blockedFlagsB[i] = false;
            this.missFlags[i] = false;
            this.clearFlags[i] = false;
            ++i;
        }
        // The camera copies heroX2 and heroY only after loadGame, so it gets whatever loadGame
        // leaves there; without a change the defaults are 100 and 194.
        this.loadGame();
        TitleScene.cameraX2 = this.heroX2;
        TitleScene.cameraY2 = this.heroY;
        // updateAimTarget and resetLanes run after the camera fields are set, because resetLanes
        // receives those camera coordinates.
        this.updateAimTarget(true);
        this.resetLanes(TitleScene.cameraX2, TitleScene.cameraY2, true);
    }

    /**
     * Stores n as levelType and s and s2 as the animation set name and variant. It calls
     * Animation.prepare only when b is true, then loads the set and copies its event times and
     * scripts. Finally it restarts the timeline state and switches to state 5 and menu screen 1.
     */
    private void loadLevel(final String s, final String s2, final boolean b, final int n) {
        this.levelType = n;
        this.animSetName = s;
        this.animSetVariant = s2;
        if (b) {
            Animation.prepare(this.animSetName);
        }
        // Load the animation set for this level and reset its event timeline
        final Animation into = Animation.load(this.animSetName, this.animSetVariant);
        // The variant is configured right after loading, before the timeline arrays are read from
        // the loaded set.
        Animation.configure(this.animSetVariant, 240, 297);
        Camera.setEnabled(true);
        Camera.setTime(0L);
        // Events stay off after a load until something else turns them back on, so no script fires
        // during the switch.
        this.eventsEnabled = false;
        this.eventTimes = Animation.getTimes(into);
        this.eventScripts = Animation.getScripts(into);
        this.eventIndex = 0;
        this.backgroundTime = 0;
        // Takes the current elapsed time as the baseline, so time measured from lastTime starts at
        // zero for the new level.
        this.lastTime = MainCanvas.instance.elapsedMillis;
        this.setState(5);
        MenuScreens.instance.setScreen(1);
    }

    /**
     * Clears the slot heads of the same pools initialize allocated, without reallocating them, so
     * it needs initialize to have run first. It does not touch enemyFlags, savedEnemies, bounds,
     * the counters or the stage flags.
     */
    private void resetGeometry() {
        // Cleared together with the pools, so nothing stays selected once the pools are cleared.
        this.activeEnemyIndex = -1;
        int i = 0;
        while (i != this.enemyMax) {
            this.objects[i * 25] = 0;
            ++i;
        }
        i = 0;
        while (i != this.barrelMax) {
            this.barrelTable[i << 4] = 0;
            ++i;
        }
        i = 0;
        while (i != this.bossMax) {
            this.bossTable[i * 7] = 0;
            ++i;
        }
        i = 0;
        while (i != this.rainMax) {
            this.bullets[i * 9] = 0;
            ++i;
        }
        i = 0;
        while (i != this.mineMax) {
            this.cameraBuffer[i * 9] = 0;
            ++i;
        }
        i = 0;
        while (i != this.laserMax) {
            this.effects[i << 3] = 0;
            ++i;
        }
        i = 0;
        while (i != this.mineMax) {
            this.effectsB[i * 9] = 0;
            ++i;
        }
        i = 0;
        while (i != this.liftMax) {
            this.effects2[i * 6] = 0;
            ++i;
        }
        i = 0;
        while (i != this.manholeMax) {
            this.hitMarks[i * 7] = 0;
            ++i;
        }
        i = 0;
        while (i != this.movieMax) {
            this.bonusItems[i * 5] = 0;
            ++i;
        }
        i = 0;
        while (i != this.zoneMax) {
            this.cameraPoints[i * 13] = 0;
            ++i;
        }
        i = 0;
        while (i != this.switchMax) {
            this.particles[i * 9] = 0;
            ++i;
        }
        i = 0;
        while (i != this.textMax) {
            this.explosions[i * 7] = 0;
            ++i;
        }
        // clearPaths is called here as well as in initialize, so both setup paths end in the same
        // state.
        this.clearPaths();
    }

    /**
     * Restores saved checkpoint data into the restored copies, resets health, energy and the score
     * counters, and then spawns every anchorTable entry. It ends with extra setup for levelType2 1
     * or 6. It reads anchorTable and the pools without a null check, so both must exist before the
     * call.
     */
    private void processDetections() {
        this.hasCheckpoint2 = false;
        // savedMode and lastMode are static fields reached through this, so the copy is shared by
        // all instances.
        this.savedMode = this.lastMode;
        int i = 0;
        while (i != 5) {
            this.restoredCounters[i] = this.savedCounters[i];
            ++i;
        }
        // The level starts with health 100, not the field's initial 20.
        this.health = 100;
        this.energy = 10000;
        this.enemiesKilled = 0;
        this.score = 0;
        this.hitsTotal = 0;

        // Spawn every object listed in the level geometry table
        for (final Enumeration<String> keys = this.anchorTable.keys(); keys.hasMoreElements(); ) {
            final String nextElement = keys.nextElement();
            // h holds the parsed key: h[0] selects the case, and later indexes carry per-type
            // parameters such as h[2] to h[8].
            final int[] h = MathUtil2.parseInts(nextElement);
            final int[] array = (int[]) this.anchorTable.get(nextElement);
            // Any exception in one entry, such as a key or value array too short for the indexes
            // its case reads, is caught here. The entry is logged and skipped, and the loop goes
            // on to the next key.
            try {
                // Type numbers with no case, such as 3, 23 to 29 or 31, match nothing and spawn
                // nothing.
                switch (h[0]) {
                    case 0: {
                        i = array[1];// x
                        final int n5 = array[2];// y
                        System.out.println("dedected enemy1: " + nextElement);
                        // Point enemies go through spawnEnemy with a type code, the value's x and y,
                        // a 0, and the whole parsed key h.
                        this.spawnEnemy(1000, i, n5, 0, h);
                        break;
                    }// case 0 --- enemy 1

                    case 1: {
                        System.out.println("dedected enemy2( barrel ): " + nextElement);
                        // Some types pass both the parsed key and the whole value array to
                        // addObject instead of a bare position.
                        this.addObject(1001, h, array);
                        break;
                    }// case 1 --- enemy 2 --- barrel

                    case 2: {
                        i = array[1];
                        final int n6 = array[2];
                        System.out.println("dedected enemy3 manhole: " + nextElement);
                        this.spawnEnemy(1002, i, n6, 0, h);
                        break;
                    }// case 2 --- enemy 3 --- manhole

                    case 4: {
                        System.out.println("dedected ENEMY_TYPE4_ELECTRO: " + nextElement);
                        this.addObject(1003, h, array);
                        break;
                    }// case 4 --- enemy 4 --- electro

                    case 5: {
                        System.out.println("dedected enemy5( mine ): " + nextElement);
                        this.spawnEnemy(1004, array[1], array[2], 0, h);
                        break;
                    }// case 5 --- enemy 5 --- mine

                    case 6: {
                        int x2 = array[1]; // x
                        int y2 = array[2]; // y
                        System.out.println("dedected enemy1: " + nextElement);
                        this.spawnEnemy(1005, x2, y2, 0, h);
                        break;
                    }// case 6 --- enemy 6

                    case 7: {
                        System.out.println("dedected enemy7( laser ): " + nextElement);
                        this.spawnEnemy(1006, array[1], array[2], 0, h);
                        break;
                    }// case 7 --- enemy 7 --- laser

                    case 8: {
                        System.out.println("dedected enemy8( boss ): " + nextElement);
                        this.spawnEnemy(1007, array[1], array[2], 0, h);
                        break;
                    }// case 8 --- enemy 8 --- boss

                    case 9: {
                        System.out.println("dedected enemy9( saw ): " + nextElement);
                        this.addObject(1008, h, array);
                        break;
                    }// case 9 --- enemy 9 --- saw

                    case 10: {
                        System.out.println("dedected enemy10( plazma ): " + nextElement);
                        this.spawnEnemy(1009, array[1], array[2], 0, h);
                        break;
                    }// case 10 --- enemy 10 --- plazma

                    case 11: {
                        System.out.println("dedected enemy11( plazma pong  ): " + nextElement);
                        this.addObject(1010, h, array);
                        break;
                    }// case 11 --- enemy 11 --- plazma pong

                    case 12: {
                        i = array[1];
                        final int n7 = array[2];
                        System.out.println("dedected enemy12( guitar ): " + nextElement);
                        this.spawnEnemy(1011, i, n7, 0, h);
                        break;
                    }// case 12 --- enemy 12 --- guitar

                    case 13: {
                        System.out.println("dedected enemy13: " + nextElement);
                        this.addObject(1012, h, array);
                        break;
                    }// case 13 --- enemy 13

                    case 14: {
                        i = array[1];
                        final int n8 = array[2];
                        // The zone rectangle spans the centre plus or minus the half extents. For
                        // x 500, y 300, array[3] 40 and array[4] 20 this gives x 460 to 540 and y
                        // 280 to 320, which go to addEnemy with h[2] and code 1014.
                        final int n9 = i - array[3];
                        final int n10 = n8 - array[4];
                        this.addEnemy(n9, i + array[3], n10, n8 + array[4], h[2], 1014);
                        System.out.println("dedected barrel zone: " + nextElement);
                        break;
                    }// case 14 --- barrel zone

                    case 15: {
                        System.out.println("dedected enemy15: " + nextElement);
                        this.addObject(1015, h, array);
                        break;
                    }// case 15 --- enemy 15

                    case 16: {
                        System.out.println("dedected enemy16: " + nextElement);
                        this.addObject(1016, h, array);
                        break;
                    }// case 16 --- enemy 16

                    case 17: {
                        i = array[1];
                        final int n11 = array[2];
                        System.out.println("dedected enemy17: " + nextElement);
                        this.spawnEnemy(1017, i, n11, 0, h);
                        break;
                    }// case 17 --- enemy 17

                    case 18: {
                        i = array[1];
                        final int y3 = array[2];
                        final int n12 = i - array[3];
                        final int n13 = y3 - array[4];
                        // Same rectangle rule as the barrel zone, but with code 1018.
                        this.addEnemy(n12, i + array[3], n13, y3 + array[4], h[2], 1018);
                        System.out.println("dedected rain zone: " + nextElement);
                        break;
                    }// case 18 --- rain zone

                    case 19: {
                        System.out.println("dedected enemy19( rotator ): " + nextElement);
                        this.addObject(1019, h, array);
                        break;
                    }// case 19 --- enemy 19 --- rotator

                    case 20: {
                        System.out.println("dedected  boss4: " + nextElement);
                        this.spawnEnemy(1020, array[1], array[2], 0, h);
                        break;
                    }// case 20 --- enemy 20 --- boss4

                    case 21: {
                        System.out.println("dedected switcher: " + nextElement);
                        this.spawnShot(1, h, array);
                        break;
                    }// case 21 --- switcher

                    case 22: {
                        System.out.println("dedected door: " + nextElement);
                        this.spawnExplosion(1, h, array);
                        break;
                    }// case 22 --- door

                    case 30: {
                        System.out.println("dedected lift: " + nextElement);
                        // The lift key types map to lift kinds out of order: 30 to 1, 32 to 3, 33
                        // to 2, 34 to 5, 35 to 4 and 36 to 6.
                        this.addEnemy(1, h, array);
                        break;
                    }// case 30 --- lift

                    case 32: {
                        System.out.println("dedected lift: " + nextElement);
                        this.addEnemy(3, h, array);
                        break;
                    }// case 32 --- lift

                    case 33: {
                        System.out.println("dedected lift: " + nextElement);
                        this.addEnemy(2, h, array);
                        break;
                    }// case 33 --- lift

                    case 34: {
                        System.out.println("dedected lift: " + nextElement);
                        this.addEnemy(5, h, array);
                        break;
                    }// case 34 --- lift

                    case 35: {
                        System.out.println("dedected lift: " + nextElement);
                        this.addEnemy(4, h, array);
                        break;
                    }// case 35 --- lift

                    case 36: {
                        System.out.println("dedected lift(big): " + nextElement);
                        this.addEnemy(6, h, array);
                        break;
                    }// case 36 --- lift(big)

                    case 40: {
                        System.out.println("dedected GEOMETRY_TYPE_BONUS_BLUE: " + nextElement);
                        // Bonus types 40, 41, 42 and 43 map to particle kinds 1, 2, 3 and 4,
                        // passing only the value array.
                        this.spawnParticle(1, array);
                        break;
                    }// case 40 --- bonus blue

                    case 41: {
                        System.out.println("dedected GEOMETRY_TYPE_BONUS_MEGAPOWER: " + nextElement);
                        this.spawnParticle(2, array);
                        break;
                    }// case 41 --- bonus megapower

                    case 42: {
                        // The upgrade point spawns only when frameCounter equals maxLevel;
                        // otherwise the entry is ignored.
                        if (TitleScene.frameCounter == TitleScene.maxLevel) {
                            System.out
                                    .println("dedected GEOMETRY_TYPE_BONUS_UPGRADE_POINT: " + nextElement);
                            this.spawnParticle(3, array);
                            break;
                        }
                        break;
                    }

                    case 43: {
                        System.out.println("dedected GEOMETRY_TYPE_BONUS_CHECK_POINT: " + nextElement);
                        this.spawnParticle(4, array);
                        break;
                    }

                    // Builds a bullet emitter from the value rectangle and key parameters h[2] to
                    // h[7]. It takes the colour from h[8] when the key has more than 8 numbers and
                    // uses 1 otherwise.
                    case 50: {
                        int startX = array[1];
                        int startY = array[2];
                        int endY = startY + array[4];
                        int bulletType = h[2];
                        int speed = h[3];
                        int spacing = h[4];
                        int shotCount = h[5];
                        int delay = h[6];
                        int interval = h[7];
                        int color = 1;
                        if (h.length > 8) {
                            color = h[8];
                        }

                        // The call passes the horizontal span x plus or minus array[3], the bottom
                        // edge, and the full height array[4] << 1. For x 300, y 200, array[3] 50
                        // and array[4] 20 this gives 250 to 350, endY 220 and height 40.
                        this.addSpawn(
                                startX - array[3],
                                startX + array[3],
                                endY,
                                bulletType,
                                speed,
                                spacing,
                                shotCount,
                                delay,
                                interval,
                                array[4] << 1,
                                color
                        );
                        break;
                    }
                    case 100: {
                        i = array[1];
                        final int n14 = array[2];
                        this.heroX2 = i;
                        // The start y is the result of scanForSolidY over y to y + 400 at the
                        // hero's x, not the raw anchor y.
                        this.heroY = this.scanForSolidY(n14, n14 + 400, this.heroX2, true);
                        // The anchor and camera are set from the scanned position, and then aim
                        // and lanes are rebuilt the same way initialize does it.
                        this.anchorX = this.heroX2;
                        this.anchorY = this.heroY;
                        TitleScene.cameraX2 = this.heroX2;
                        TitleScene.cameraY2 = this.heroY;
                        this.updateAimTarget(true);
                        this.resetLanes(TitleScene.cameraX2, TitleScene.cameraY2, true);
                        break;
                    }

                    case 200: {
                        i = array[1];
                        final int n15 = array[2];
                        final int n16 = i - array[3];
                        final int n17 = n15 - array[4];
                        // The movie zone uses the same centre and half-extent rectangle and passes
                        // h[1], h[2] and h[3] as its parameters.
                        this.addMovie(n16, i + array[3], n17, n15 + array[4], h[1], h[2], h[3]);
                        System.out.println("dedected GEOMETRY_TYPE_MOVIEZONE: " + nextElement);
                        break;
                    }

                    case 202: {
                        i = array[1];
                        final int n18 = array[2];
                        final int n19 = i - array[3];
                        final int n20 = n18 - array[4];
                        // The text zone uses the same rectangle rule and passes only h[1].
                        this.addExplosion(n19, i + array[3], n20, n18 + array[4], h[1]);
                        System.out.println("dedected GEOMETRY_TYPE_TEXTZONES: " + nextElement);
                        break;
                    }
                }
            } catch (Exception ex) {
                System.out.println("Geom logic bug: " + nextElement);
            }
        }
        // Runs after all entries have spawned, so these values hold at level start whatever the
        // spawns did.
        if (this.levelType2 == 1) {
            this.bombCharge = 30000;
            this.bombArmed = false;
            this.bonusLevel = 2;
            this.bonusCounter = 0;
        }
        // Resets all 4 boss parts to type 4 with full laser health of defaultTimer (4500) and no
        // flash time.
        if (this.levelType2 == 6) {
            this.bossStarted = false;
            this.doorLocked = false;
            int i2 = 0;
            while (i2 != this.bossPartTypes.length) {
                this.bossPartTypes[i2] = 4;
                this.laserHealth[i2] = this.defaultTimer;
                this.laserFlashTime[i2] = 0;
                ++i2;
            }
        }
    }
}
