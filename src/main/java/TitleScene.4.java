/*
 * Sets up, tears down and drives a game level from a table of stage rows. startLevel releases
 * every animation file, atlas and background image, like unloadLevel does. It then reads the
 * stageData row picked by frameCounter and, depending on its variant column, either skips the
 * stage or loads a camera path, tiles, geometry, anchors and animations for a platform level, or
 * starts the race, enemy-race or train mini-game. Each frame, updateEvents moves a millisecond
 * clock along a scripted message timeline and, when the intro animation ends, places the hero at a
 * locator. updateObjectBehaviour applies upgrade-scaled damage to records in the flat objects
 * array.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Single scene reached through the static instance; its methods expect startLevel to have filled
 * tiles, anchorTable and objects before any per-frame method runs.
 */
public final class TitleScene {
    public static TitleScene instance = null;
    private Random random;

    private long idleLimitA = 12500L;

    private long dashSpeed2 = 12500L;

    private long bonusTime = 18500L;

    private long delayShort = 2000L;

    private long cooldownTime = 3500L;

    private long delayTiny = 200L;

    /**
     * updateObjectBehaviour divides these by 15 and multiplies by 100, so speedStep0 gives a
     * damage coefficient of 100 and speedStep4 gives 50 * 100 / 15 = 333 with integer division.
     */
    private int speedStep0 = 15;
    private int speedStep1 = 20;
    private int speedStep2 = 30;
    private int speedStep3 = 40;
    private int speedStep4 = 50;

    /**
     * Used the same way for mode 2: turnStep0 gives 100 and turnStep4 gives 75 * 100 / 15 = 500.
     */
    private int turnStep0 = 15;
    private int turnStep1 = 30;
    private int turnStep2 = 45;
    private int turnStep3 = 60;
    private int turnStep4 = 75;

    /**
     * Entry 0 picks the speedStep and entry 2 the turnStep used in updateObjectBehaviour; only
     * values 0 to 4 change the coefficient, any other value leaves it at 100.
     */
    private static int[] savedCounters = null;
    public static int[] frameIds = {
                    78,79,80,81,82,83,84,85,86,87,88,89,90,
                    91,92,93,95,96,97,98,99,100};

    private int eventCount = 0;

    private boolean restartPending = false;

    private boolean hasCheckpoint = false;

    private boolean autoPlay = false;

    /**
     * checkEndZone only reacts while this holds 10, 11 or 60.
     */
    private int state = 10;
    /**
     * <p>0 - лево</p>
     * <p>1 - право</p>
     */
    private int facing = 1;

    /**
     * Hero position in level coordinates; compared with the end zone and with each object's x to
     * turn enemies toward the hero.
     */
    private int heroX2 = 100;
    private int heroY = 194;

    private int anchorX = 0;
    private int anchorY = 0;

    /**
     * Both mini-game inits and the train init reset this to 100.
     */
    private int health = 20;

    private int energy = 10000;

    public int score = 0;

    public int hitsTotal = 0;

    private Atlas atlas = null;

    private int attackPhase = 0;

    private int cycleIndex = 0;

    /**
     * updateEvents skips setState(16) after advanceLevel when this equals 27.
     */
    public int mode = -1;

    /**
     * Together with animSetVariant, names the intro animation that updateEvents fetches on every
     * call; its duration bounds the event timeline.
     */
    private String animSetName = "";

    private String animSetVariant = "";

    /**
     * Milliseconds added up by updateEvents from elapsedMillis deltas; compared with eventTimes
     * and with the intro duration.
     */
    private int backgroundTime = 0;

    /**
     * elapsedMillis seen at the previous updateEvents call; the next call's delta is measured from
     * it.
     */
    private int lastTime = 0;

    private int messageId = 0;

    private String messageText = "";

    /**
     * updateEvents branches on 14 (place the hero at the intro's end locator) and 15 (finish the
     * stage).
     */
    private int levelType = 14;

    /**
     * Static camera focus; startLevel copies the hero position into it, and updateEvents later
     * moves it to the intro's LOCATOR.
     */
    private static int cameraX2;
    private static int cameraY2;

    /**
     * Tile set from loadTileSet; slots 0, 1 and 3 hold Integers, and the whole array goes to
     * checkHit.
     */
    private Object[] tiles;

    private String musicName = "";

    private Image backgroundImage = null;

    /**
     * Flat record array indexed from a record start: +0 type code, +1 current state, +5 x, +11
     * remaining hit points, +15 facing flag (0 when the hero is to the left, 1 when to the right).
     */
    private int[] objects;

    private int activePickup = -1;

    private boolean movieLoaded = false;

    /**
     * Train camera position, derived from the "100" anchor in initTrainMiniGame.
     */
    private int camX2 = 0;
    private int camY2 = 0;

    private int eventX = 0;
    private int eventY = 0;

    /**
     * Train camera bounds: cameraLimits is shrunk by the viewport size, cameraRectB covers the
     * full area.
     */
    private Rect cameraLimits = null;
    private Rect cameraRectB = null;

    /**
     * Locator names in train animation "12"; each name gets one hit flag, one random seed and two
     * frame slots.
     */
    private String[] carNames = new String[]{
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
                new String("D_13")};

    /**
     * carHitFrames holds two entries per name: x at 2i and y at 2i + 1, following the true/false
     * axis argument of getLocator.
     */
    private int[] carHitFlags;
    private int[] carHitSeeds;
    private int[] carHitFrames;

    /**
     * Two entries per holeNames element, x then y, read from train animation "10" at time 0.
     */
    private int[] carFrames;
    private int[] carFlagsA;
    private int[] carKindsA;

    /**
     * Locator names in animation "10"; groupA also sets the length of carKindsB, carX, carY,
     * carStateTimes and carHits.
     */
    private String[] groupA = {new String("D"), new String("D_2"), new String("D_3")};
    private String[] groupB = {new String("D_4"), new String("D_5"), new String("D_6")};

    private int[] carKindsB;
    private int[] carHits;
    private int[] carX;
    private int[] carY;
    private int[] carStateTimes;

    /**
     * Locator names in train animation "11"; groupC sets the length of the boss timer, speed,
     * state, hit and start arrays.
     */
    private String[] groupC = {new String("D"), new String("D_3")};
    private String[] groupD = {new String("D_4"), new String("D_6")};

    private int[] bossFrames;
    private int[] carOffsetsC;
    private int[] bossFramesA;
    private int[] bossFramesB;
    private int[] bossTimers;
    private int[] bossStarts;
    private int[] bossSpeeds;
    private int[] bossStates;
    private int[] bossHits;

    private int trainCounter = 0;

    /**
     * Maps anchor names to int arrays where [1] and [2] are x and y, and [3] and [4] act as half
     * width and half height in checkEndZone.
     */
    private Hashtable anchorTable = null;

    /**
     * Variant column of the current stage row: 5 skips the stage, 2 is the race, 8 the enemy race,
     * 4 intro only, 3 and 7 use the set2 atlas, 7 starts the train; every value but 2, 4 and 8
     * loads platform content.
     */
    private int levelType2 = -1;

    /**
     * Copied from the colNext column; a non-empty value makes startLevel call loadLevel for the
     * intro.
     */
    private String nextMusic = "";

    private String lastSoundName = "";

    /**
     * Column indices into a stageData row; column 0 holds the camera file name, colVariant holds
     * an Integer, and the other columns hold Strings.
     */
    private int colLevelName = 1;
    private int colAnimSet = 2;
    private int colVariant = 3;
    private int colMusic = 4;
    private int colSetName = 5;
    private int colNext = 6;
    private int colFlags = 7;

    /**
     * Row of stageData used by startLevel; variant 5 moves it forward, and maxLevel keeps the
     * highest value reached.
     */
    public static int frameCounter = 0;
    public static int maxLevel = 1;

    /**
     * While false, updateEvents still moves the clock forward but fires no events and never
     * finishes the intro.
     */
    private boolean eventsEnabled = false;

    /**
     * Three-character codes: the second character L or R sets facing to 0 or 1, and the third, 1
     * to 4, sets attackPhase 0 to 3; "MR3" gives facing 1 and attackPhase 2.
     */
    private static String[] steerCodes = {"ML1", "ML2", "ML3", "ML4", "MR1", "MR2", "MR3", "MR4"};

    public static int[] levelTable = {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};

    /**
     * Loads the animation files the current level needs, chosen by the object types present; the
     * local flags make sure box.anm3 and the enemy files it shares are requested once per call.
     */
    private void loadLevelAnimations() {
        Animation.load("interface.anm3");

        Animation.load("shot.anm3");
        // Race and intro-only variants stop here because their own setup loads what they need.
        if(levelType2 == 2 || levelType2 == 4 || levelType2 == 8) {
            return;
        }
        Animation.load("hero.anm3");
        Animation.load("hero_sphere.anm3");
        Animation.load("shot.anm3");

        boolean load_box = false;
        boolean load_enemy_5 = false;
        boolean load_enemy_6 = false;

        // Object types 0 and 6 bring in the second and third enemies plus the box.
        if(hasObjectOfType(0) || hasObjectOfType(6)) {
            Animation.load("enemy_2.anm3");
            load_box = true;
            Animation.load("box.anm3");
            Animation.load("enemy_3.anm3");
        }
        if(hasObjectOfType(2)) {
            if(!load_box) {
                load_box = true;
                Animation.load("box.anm3");
            }
            Animation.load("enemy_4.anm3");
        }
        if(hasObjectOfType(12)) {
            if(!load_box) {
                load_box = true;
                Animation.load("box.anm3");
            }
            load_enemy_5 = true;
            Animation.load("enemy_5.anm3");
        }
        // Parameter 4 needs the same files as type 12, so it loads only those not already
        // requested.
        if(hasObjectWithParam(4)) {
            if(!load_box) {
                load_box = true;
                Animation.load("box.anm3");
            }
            if(!load_enemy_5) {
                load_enemy_5 = true;
                Animation.load("enemy_5.anm3");
            }

        }
        if(hasObjectOfType(8)) {
            Animation.load("boss_1.anm3");

        }
        if(hasObjectOfType(20)) {
            Animation.load("boss_4.anm3");

        }
        if(hasObjectOfType(8)) {
            Animation.load("set_boss_1.anm3");
        }
        if(hasObjectOfType(17)) {
            load_enemy_6 = true;
            Animation.load("enemy_6.anm3");
            if(!load_box) {
                load_box = true;
                Animation.load("box.anm3");
            }
        }
        // Parameter 5 pairs with type 17 the same way.
        if(hasObjectWithParam(5)) {
            if(!load_box) {
                Animation.load("box.anm3");
            }
            if(!load_enemy_6) {
                Animation.load("enemy_6.anm3");
            }
        }

        if(hasObjectOfType(13) || hasObjectOfType(15) || hasObjectOfType(16)) {
            Animation.load("hero_bots.anm3");
        }
        Animation.load("objects.anm3");
        // The train variant adds its train and radiator files on top of the platform set.
        if(levelType2 == 7) {
            Animation.load("train.anm3");
            Animation.load("hero_radiator.anm3");
        }
    }

    /**
     * Releases every file any variant may have loaded, whether or not it was, so this list must
     * stay in step with the identical teardown at the start of startLevel and with every
     * Animation.load above.
     */
    public final void unloadLevel() {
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

        // Fields are set to null after release, so a second call releases nothing again.
        if(raceSet != null) {
            ResourceLoader.releaseAtlas(raceSet);
            raceSet = null;
        }
        if(atlas != null) {
            ResourceLoader.releaseAtlas(atlas);
            atlas = null;
        }
        // musicName holds the background image path; an empty string means no image was loaded.
        if(!musicName.equals("")) {
            ResourceLoader.unloadImage(musicName);
        }
        musicName = "";
        backgroundImage = null;

        Animation.clearLoaded();
        Animation.clearCache();
        resetGeometry();
        clearPaths();

    }

    /**
     * Tears down the previous stage, then builds the stage at row frameCounter according to its
     * variant.
     */
    final void startLevel() {
        // The variant is read before teardown because every branch below depends on it; the cast
        // needs an Integer in that column.
        levelType2 = ((Integer) stageData[frameCounter][colVariant]).intValue();
        attackPhase = 0;
        cycleIndex = 0;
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

        if(raceSet != null) {
            ResourceLoader.releaseAtlas(raceSet);
            raceSet = null;
        }
        if(atlas != null) {
            ResourceLoader.releaseAtlas(atlas);
            atlas = null;
        }
        if(!musicName.equals("")) {
            ResourceLoader.unloadImage(musicName);
        }
        musicName = "";
        backgroundImage = null;

        Animation.clearLoaded();
        Animation.clearCache();
        resetGeometry();
        clearPaths();
        // Variant 5 has no content: it moves to the next row, raises maxLevel if needed, saves and
        // resumes. For example, frameCounter 3 and maxLevel 3 both become 4.
        if(levelType2 == 5) {
            frameCounter++;
            if(maxLevel < frameCounter) {
                maxLevel = frameCounter;
            }
            saveGame();
            MainCanvas.instance.resumeGame();
            return;
        }
        String stageName = (String) stageData[frameCounter][0];
        String stageSet = (String) stageData[frameCounter][colLevelName];
        String stageAnim = (String) stageData[frameCounter][colSetName];
        String stageMusicSet = (String) stageData[frameCounter][colAnimSet];
        String stageNext = (String) stageData[frameCounter][colNext];
        String stageSound = (String) stageData[frameCounter][colFlags];
        this.nextMusic = stageNext;
        this.lastSoundName = stageSound;
        musicName = (String) stageData[frameCounter][colMusic];
        // Platform path; a camera file that fails to load is ignored and the level goes on without
        // a camera path.
        if(levelType2 != 2 && levelType2 != 4 && this.levelType2 != 8) {
            try {
                Camera.load(stageName);

                // The 240 by 297 viewport matches the sizes subtracted from the train camera
                // limits.
                Camera.setViewport(240, 297);
                Camera.setActive(true);
                Camera.setTime(0L);
            } catch(IOException ex) {
            }

            if(!musicName.equals("")) {
                backgroundImage = ResourceLoader.loadImage(musicName);
            }

            String passName = "2.pass";
            ResourceLoader.loadPass(passName);
            if(!stageSet.equals("")) {
                tiles = ResourceLoader.loadTileSet(stageSet);
                int tileRuleFlags = ((Integer) tiles[3]).intValue();
                int tileRuleHash = ((Integer) tiles[0]).intValue();
                int tileRuleRadius = ((Integer) tiles[1]).intValue();
            }

            ResourceLoader.loadGeometry("/geo.geo", 0, 0);
            anchorTable = ResourceLoader.loadAnchors(stageMusicSet);
            loadLevelAnimations();
            MainCanvas.instance.updateTimer();

            changeState(10);
            movieLoaded = false;
            // Camera focus starts on the hero position as it stands after processDetections.
            processDetections();
            cameraX2 = heroX2;
            cameraY2 = heroY;
            updateAimTarget(true);
            resetLanes(cameraX2, cameraY2, true);

            this.animSetName = stageAnim;
            this.animSetVariant = stageNext;
            // The intro is prepared when either column is non-empty, but only a non-empty
            // nextMusic runs it through loadLevel; otherwise play starts at once with state 0.
            if(!nextMusic.equals("") || !this.lastSoundName.equals("")) {
                Animation.prepare(this.animSetName);
            }
            if(!nextMusic.equals("")) {
                loadLevel(this.animSetName, this.animSetVariant, false, 14);
            } else {
                setState(0);
            }
            this.restartPending = false;
            this.hasCheckpoint = false;
        }
        // Intro-only variant: background plus loadLevel with levelType 15, so updateEvents ends
        // the stage when the intro finishes.
        if(levelType2 == 4) {
            if(!musicName.equals("")) {
                backgroundImage = ResourceLoader.loadImage(musicName);
            }
            this.animSetName = stageAnim;
            this.animSetVariant = stageNext;
            loadLevel(this.animSetName, this.animSetVariant, true, 15);
        }
        // Variants 3 and 7 draw from the set2 atlas, kept in atlas so teardown can release it.
        if(levelType2 == 3 || levelType2 == 7) {
            atlas = ResourceLoader.loadAtlas("set2.obj", "fon_2.png");
            ResourceLoader.useAtlas(atlas);
            loadLevelAnimations();
        }
        // Both race variants set autoPlay to false after their setup.
        if(levelType2 == 2) {
            loadLevelAnimations();
            initRaceMiniGame();
            autoPlay = false;
        }
        if(levelType2 == 8) {
            loadLevelAnimations();
            initEnemyRaceMiniGame();
            autoPlay = false;
        }
        if(levelType2 == 7) {
            loadLevelAnimations();
            initTrainMiniGame();
        }
    }

    /**
     * Needs anchors "100", "CAM1", "CAM1_2" and "TRAIN1"; the camera and bounds are set only when
     * "100" exists.
     */
    private void initTrainMiniGame() {
        System.out.println("InitTrainMiniGame");
        MainCanvas.instance.updateTimer();
        if(this.anchorTable.containsKey("100")) {
            int[] start = (int[]) this.anchorTable.get("100");
            // Offsets of 120 and 148 are about half the 240 by 297 viewport, which centres the
            // view on the anchor.
            this.camX2 = start[1] + 120;
            this.camY2 = start[2] - 148;
            this.eventX = this.camX2;
            this.eventY = this.camY2;
            int[] cam1 = (int[]) this.anchorTable.get("CAM1");
            int[] cam2 = (int[]) this.anchorTable.get("CAM1_2");
            int[] train1 = (int[]) this.anchorTable.get("TRAIN1");
            // With CAM1 at (0,0), CAM1_2 at x 1000 and TRAIN1 at y 800, the limits become left
            // 120, top 148, width 760, height 503.
            this.cameraLimits = new Rect(
                    cam1[1] + 120,
                    cam1[2] + 148,
                    cam2[1] - cam1[1] - 240,
                    train1[2] - cam1[2] - 297);
            this.cameraRectB = new Rect(cam1[1], cam1[2],
                    cam2[1] - cam1[1],
                    train1[2] - cam1[2]);
        }

        // Each hole gets an x and a y slot at time 0 in animation "10".
        carFrames = new int[holeNames.length << 1];
        Animation ani = Animation.get("train.anm3", "10");
        for(int i = 0; i != holeNames.length; i++) {
            carFrames[i << 1] = Animation.getLocator(ani, true, 0, holeNames[i], true);
            carFrames[(i << 1) + 1] = Animation.getLocator(ani, false, 0, holeNames[i], true);
        }
        carHitFlags = new int[carNames.length];
        carHitSeeds = new int[carNames.length];
        carHitFrames = new int[carNames.length << 1];
        Animation hitAni = Animation.get("train.anm3", "12");
        // Every car starts unhit, with a random seed from randomRange(0, 2) and the locator
        // position of its name in animation "12".
        for(int i = 0; i != carHitSeeds.length; i++) {
            this.carHitFlags[i] = 0;
            int seed = randomRange(0, 2);
            this.carHitSeeds[i] = seed;
            this.carHitFrames[i << 1] = Animation.getLocator(hitAni, true, 0, carNames[i], true);
            this.carHitFrames[(i << 1) + 1] = Animation.getLocator(hitAni, false, 0, carNames[i], true);
        }
        this.carFlagsA = new int[this.holeNames.length];
        this.carKindsA = new int[this.holeNames.length];
        for(int i = 0; i != this.carFlagsA.length; i++) {
            this.carFlagsA[i] = 0;
            int seed = randomRange(0, 2);
            this.carKindsA[i] = seed;
        }
        carKindsB = new int[groupA.length];
        carX = new int[groupA.length];
        carY = new int[groupA.length];
        carStateTimes = new int[groupA.length];
        carHits = new int[groupA.length];
        bossFrames = new int[groupA.length << 1];
        // carHits records the start time in milliseconds and carX starts at 6 for each groupA
        // entry.
        for(int i = 0; i != groupA.length; i++) {
            this.carKindsB[i] = 0;
            this.carHits[i] = MainCanvas.instance.elapsedMillis;
            this.carX[i] = 6;
            bossFrames[i << 1] = Animation.getLocator(ani, true, 0, groupA[i], true);
            bossFrames[(i << 1) + 1] = Animation.getLocator(ani, false, 0, groupA[i], true);
        }
        carOffsetsC = new int[groupB.length << 1];
        for(int i = 0; i != groupB.length; i++) {
            carOffsetsC[i << 1] = Animation.getLocator(ani, true, 0, groupB[i], true);
            carOffsetsC[(i << 1) + 1] = Animation.getLocator(ani, false, 0, groupB[i], true);
        }

        bossTimers = new int[groupC.length];
        bossSpeeds = new int[groupC.length];
        bossStates = new int[groupC.length];
        bossHits = new int[groupC.length];
        bossStarts = new int[this.groupC.length];

        bossFramesA = new int[groupC.length << 1];
        bossFramesB = new int[this.groupD.length << 1];

        Animation bossAni = Animation.get("train.anm3", "11");

        // Each groupC entry records the current time as its start and begins with speed 6.
        for(int i = 0; i != groupC.length; i++) {
            bossTimers[i] = 0;
            bossStarts[i] = MainCanvas.instance.elapsedMillis;
            bossSpeeds[i] = 6;
            bossFramesA[i << 1] = Animation.getLocator(bossAni, true, 0, groupC[i], true);
            bossFramesA[(i << 1) + 1] = Animation.getLocator(bossAni, false, 0, groupC[i], true);
        }
        for(int i = 0; i != groupD.length; i++) {
            bossFramesB[i << 1] = Animation.getLocator(bossAni, true, 0, groupD[i], true);
            bossFramesB[(i << 1) + 1] = Animation.getLocator(bossAni, false, 0, groupD[i], true);
        }
        // All train counters and flags are reset before the state switches, so the first train
        // frame sees clean values.
        attackPhase = 5;
        this.phase2 = 0;
        this.counterB = 0;
        lifeMeter = 100;
        flashPhase = 0;
        this.flashStart = 0;
        this.flagA = false;
        this.flagB = false;
        this.flagC = false;
        this.flagD = false;
        this.flagE = false;
        this.flagF = false;
        changeState(61);
        health = 100;
        energy = 10000;
        setEventState(1);
        setState(18);
    }

    private int phase2 = 0;

    private int counterB = 0;

    private boolean flagA = false;

    private boolean flagB = false;

    private boolean flagC = false;

    private boolean flagD = false;

    private boolean flagE = false;

    private boolean flagF = false;

    private int lifeMeter;

    private int flashPhase;

    private int flashStart;

    /**
     * Loads the set4 atlas into raceSet, which unloadLevel and startLevel release, then places
     * hero, camera offset and boss at fixed positions and enters state 11.
     */
    private void initRaceMiniGame() {
        System.out.println("InitRaceMiniGame");
        raceSet = ResourceLoader.loadAtlas("set4.obj", "set_4.png");
        ResourceLoader.useAtlas(raceSet);

        Animation.load("hero_car.anm3");
        Animation.load("boss_3.anm3");

        Animation.load("interface_2.anm3");

        bossPhase = 0;
        cameraOffsetX = 120;
        cameraOffsetY = 74;
        heroX2 = 140;
        heroY = 165;
        changeState(50);
        bossX = 144;
        bossY = 0;

        milestoneA = false;
        crashed = false;
        boosted = false;
        finishFlag = false;
        lapFlag = false;
        milestoneF = false;
        health = 100;
        // The boss starts at 1000 health with both arms up.
        bossHealth = 1000;
        bossLeftArmUp = true;
        bossRightArmUp = true;
        bonusMode2 = 2;
        MainCanvas.instance.updateTimer();
        setState(11);
    }

    private Atlas raceSet = null;

    private int cameraOffsetX = 0;
    private int cameraOffsetY = 0;

    private int bossPhase = 0;

    private int bossHealth = 1000;

    private int bossX = 0;
    private int bossY = 0;

    private boolean bossLeftArmUp = true;
    private boolean bossRightArmUp = true;

    private int bonusMode2 = 2;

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
     * Shares the race atlas and hero car but loads enemy cars instead of the boss; the race start
     * time is stored in carEndTime right after state 20 is set.
     */
    private void initEnemyRaceMiniGame() {
        System.out.println("InitRaceMiniGame");
        raceSet = ResourceLoader.loadAtlas("set4.obj", "set_4.png");
        ResourceLoader.useAtlas(raceSet);

        Animation.load("hero_car.anm3");
        Animation.load("enemy_car.anm3");

        Animation.load("interface_2.anm3");

        cameraOffsetX = 120;
        cameraOffsetY = 74;
        heroX2 = 140;
        heroY = 165;
        changeState(50);

        health = 100;
        bonusMode2 = 2;
        MainCanvas.instance.updateTimer();
        setState(20);
        carEndTime = MainCanvas.instance.elapsedMillis;
        carBonus = 0;
        this.enemyCrash = false;
        this.enemyHit = false;
        this.enemyPass = false;
        this.carDone = false;
        this.bonusTaken = false;
        this.carBlocked = false;
        this.carLocked = false;
    }

    /**
     * Only variants 0, 3 and 9 have an end zone. An "end" anchor of x 500, y 300, [3] 40, [4] 20
     * gives a zone at left 460, top 280, 80 wide and 40 high, so a hero at (480,290) ends the
     * level.
     */
    private void checkEndZone() {
        if(levelType2 == 0 || levelType2 == 3 || levelType2 == 9) {
            if(this.anchorTable.containsKey("end")) {
                int[] end = (int[]) this.anchorTable.get("end");
                int x = end[1];
                int y = end[2];
                int h = end[4];
                int w = end[3];
                Rect zone = new Rect(x - w, y - h, w << 1, h << 1);
                // The zone counts only from states 10, 11 and 60, then switches to state 8 with
                // change 49.
                if(zone.contains(this.heroX2, this.heroY)
                        && (state == 10 || state == 11 || state == 60)) {
                    setState(8);
                    changeState(49);
                }
            }
        }
    }

    /**
     * Событие.
     */
    private int[] eventTimes;

    /**
     * Текст события.
     */
    private String[] eventScripts;

    /**
     * Индекс событий.
     */
    private int eventIndex;

    /**
     * Запуск событий.
     */
    private void updateEvents() {
        // The clock moves before the eventsEnabled check, so time spent disabled still counts
        // toward later events.
        int dl = MainCanvas.instance.elapsedMillis - this.lastTime;
        this.backgroundTime += dl;
        this.lastTime = MainCanvas.instance.elapsedMillis;
        Animation anim;
        int duration = (anim = Animation.get(this.animSetName, this.animSetVariant)).duration();

        if(!this.eventsEnabled) {
            return;
        }

        // At most one event fires per call: the first overdue entry from eventIndex. The index
        // moves past it even when its script has no ids. With times 1000 and 1500 and a clock of
        // 2000, index 0 fires now and index 1 on the next call.
        for(int i = this.eventIndex; i < this.eventTimes.length; ++i) {
            if(this.backgroundTime >= this.eventTimes[i]) {
                int[] ids = ScriptParser.parseIds(eventScripts[i]);
                this.eventIndex = i + 1;
                if(ids.length > 0) {
                    this.messageId = ResourceLoader.getMessageId(ids[0]);
                    this.messageText = ResourceLoader.getMessageText(ids[0]);
                    MenuScreens.instance.setScreen(1);
                    setState(6);
                }
                break;
            }
        }
        // The intro ends only once every event is used and the clock has passed the animation's
        // duration.
        if(this.backgroundTime > duration &&
                this.eventIndex == this.eventTimes.length) {
            if(levelType == 14) {
                levelType = 14;
                String code = "M";
                // When several steer locators exist, the last one found in steerCodes order wins;
                // if none exists, the code stays "M".
                for(int i = 0; i != steerCodes.length; i++) {
                    if(Animation.findLocator(anim, steerCodes[i], true) != -1) {
                        code = steerCodes[i];
                        if(code.charAt(1) == 'L') {
                            this.facing = 0;
                        } else {
                            this.facing = 1;
                        }
                        if(code.charAt(2) == '1') {
                            this.attackPhase = 0;
                        }
                        if(code.charAt(2) == '2') {
                            this.attackPhase = 1;
                        }
                        if(code.charAt(2) == '3') {
                            this.attackPhase = 2;
                        }
                        if(code.charAt(2) == '4') {
                            this.attackPhase = 3;
                        }
                    }
                }
                // Locators are sampled at the last frame, so the hero and camera continue from
                // where the intro left them.
                int locatorX = Animation.getLocator(anim, true, duration, "LOCATOR", true);
                int locatorY = Animation.getLocator(anim, false, duration, "LOCATOR", true);
                int startX = Animation.getLocator(anim, true, duration, code, true);
                int startY = Animation.getLocator(anim, false, duration, code, true);
                heroX2 = startX;
                heroY = startY;
                this.anchorX = heroX2;
                this.anchorY = heroY;
                cameraX2 = locatorX;
                cameraY2 = locatorY;
                resetLanes(cameraX2, cameraY2, true);
                int blocked;
                // A start point inside solid tiles is moved by findSafeY; otherwise the search
                // runs from startY down to startY + 400 to find ground.
                if((blocked = checkHit(heroX2, heroY, tiles, false, false, true)) != 0) {
                    heroY = findSafeY(startY, heroX2, true);
                } else {
                    heroY = scanForSolidY(startY, startY + 400, heroX2, true);
                }

                changeState(10);
                this.anchorX = heroX2;
                this.anchorY = heroY;
                changeState(10);
                setState(0);
                this.activePickup = -1;
            }
            // levelType 15 finishes the stage: the intro-only variant advances the level, and
            // others go to state 28.
            if(levelType == 15) {
                this.activePickup = -1;
                if(this.levelType2 == 4) {
                    advanceLevel();

                    if(this.mode != 27) {
                        setState(16);
                    }
                } else {
                    setState(28);
                }
            }
        }
    }

    /**
     * Applies one hit to the record at listIndex. Mode 0 scales damage by savedCounters[0] and the
     * speed steps, mode 2 by savedCounters[2] and the turn steps, and any other mode uses 100.
     */
    private void updateObjectBehaviour(int listIndex, int mode) {
        int lastFireTime = 0;
        int coeff = 100;

        if(mode == 0) {
            switch(TitleScene.savedCounters[0]) {
                case 0:
                    coeff = this.speedStep0 * 100 / 15;
                    break;

                case 1:
                    coeff = this.speedStep1 * 100 / 15;
                    break;

                case 2:
                    coeff = this.speedStep2 * 100 / 15;
                    break;

                case 3:
                    coeff = this.speedStep3 * 100 / 15;
                    break;

                case 4:
                    coeff = this.speedStep4 * 100 / 15;
                    break;
            }

            lastFireTime = coeff;
        } else if(mode == 2) {
            switch(TitleScene.savedCounters[2]) {
                case 0:
                    coeff = this.turnStep0 * 100 / 15;
                    break;

                case 1:
                    coeff = this.turnStep1 * 100 / 15;
                    break;

                case 2:
                    coeff = this.turnStep2 * 100 / 15;
                    break;

                case 3:
                    coeff = this.turnStep3 * 100 / 15;
                    break;

                case 4:
                    coeff = this.turnStep4 * 100 / 15;
                    break;
            }

            lastFireTime = coeff;
        }

        // Types 1000, 1011 and 1005 take damage unless their state is already 3, 4, 5, 6 or 18.
        if((this.objects[listIndex] == 1000 ||
                this.objects[listIndex] == 1011 ||
                this.objects[listIndex] == 1005) &&
                (lastFireTime = this.objects[listIndex + 1]) != 3 &&
                lastFireTime != 4 && lastFireTime != 6 &&
                lastFireTime != 5 && lastFireTime != 18) {
            // With savedCounters[0] at 2, the coefficient is 200: 350 hit points drop to 150 with
            // state 3, and the next hit gives -50, which leads to state 4.
            if((lastFireTime = this.objects[listIndex + 11] - coeff) > 0) {
                if(mode == 0) {
                    setEnemyState(listIndex, 3);
                } else if(mode == 2) {
                    setEnemyState(listIndex, 18);
                }
                // Turns the object toward the hero; when their x values are equal, the flag stays
                // as it is.
                if(this.objects[listIndex + 5] > this.heroX2 && this.objects[listIndex + 15] == 1) {
                    this.objects[listIndex + 15] = 0;
                }

                if(this.objects[listIndex + 5] < this.heroX2 && this.objects[listIndex + 15] == 0) {
                    this.objects[listIndex + 15] = 1;
                }

                this.objects[listIndex + 11] = lastFireTime;
            } else {
                // Defeat leaves the stored hit points unchanged and counts the kill in both
                // eventCount and hitsTotal.
                setEnemyState(listIndex, 4);
                ++this.eventCount;
                ++this.hitsTotal;
            }
        }
        // Types 1015 and 1012 ignore mode 0 and, in mode 2, go to state 6 once, counting a kill
        // only on that switch.
        if(this.objects[listIndex] == 1015) {
            if(mode == 2) {
                if((lastFireTime = this.objects[listIndex + 1]) != 6) {
                    setEnemyState(listIndex, 6);
                    ++this.eventCount;
                    ++this.hitsTotal;
                }
            }
        }
        if(this.objects[listIndex] == 1012) {
            if(mode == 2) {
                if((lastFireTime = this.objects[listIndex + 1]) != 6) {
                    setEnemyState(listIndex, 6);
                    ++this.eventCount;
                    ++this.hitsTotal;
                }
            }
        }
        // Type 1017 ignores hits in states 6, 29, 31 and 36. In states 35 or 37 a mode 0 hit deals
        // scaled damage like above; every other case sends it to state 36.
        if(this.objects[listIndex] == 1017) {
            if((lastFireTime = this.objects[listIndex + 1]) != 6 &&
                    lastFireTime != 29 &&
                    lastFireTime != 31 &&
                    lastFireTime != 36) {
                if(lastFireTime == 35 || lastFireTime == 37) {
                    if(mode == 0) {
                        if((lastFireTime = this.objects[listIndex + 11] - coeff) <= 0) {
                            setEnemyState(listIndex, 4);
                            ++this.eventCount;
                            ++this.hitsTotal;
                            // Returns at once, so the kill path skips the facing update and the
                            // hit-point write below.
                            return;
                        }

                        setEnemyState(listIndex, 3);
                        if(this.objects[listIndex + 5] > this.heroX2 && this.objects[listIndex + 15] == 1) {
                            this.objects[listIndex + 15] = 0;
                        }

                        if(this.objects[listIndex + 5] < this.heroX2 && this.objects[listIndex + 15] == 0) {
                            this.objects[listIndex + 15] = 1;
                        }

                        this.objects[listIndex + 11] = lastFireTime;
                    } else {
                        setEnemyState(listIndex, 36);
                    }
                } else {
                    setEnemyState(listIndex, 36);
                }
            }
        }
    }

}
