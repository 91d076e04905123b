/*
 * Holds the state of one level and switches between its kinds. It reads the current row of
 * levelTable, releases every animation and sheet from the previous level, then loads camera, map,
 * anchors and animations for the row's cameraMode, or starts the train, race or boss-race setup.
 * Each tick, updateGame advances a scripted track animation, fires timed events, and places the
 * hero at the track's end marker when the track runs out. applyBonus turns weapon upgrade levels
 * into damage against records in the flat enemies array. The static levelIndex, maxLevel,
 * upgradeLevels and camera fields are shared by every instance.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class GameData
{
	public static GameData instance = null;
	private Random random;
	private long jumpHoldTime = 12500L;
	private long bulletSpeed = 100L;
	private long delayM = 3500L;
	private long delayO = 200L;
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
	 * applyBonus indexes this at 0 and 2, so it must be assigned before a weapon 0 or weapon 2 hit
	 * is applied; a level outside 0 to 4 leaves damage at its default of 100.
	 */
	private static int[] upgradeLevels = null;
	public static int[] frameIds = { 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100 };
	private int coinCount = 0;
	private boolean paused = false;
	private boolean loaded = false;
	private boolean hasContinued = false;
	/**
	 * Set by updateGame from the chosen end marker: 0 when the marker's second letter is 'L',
	 * otherwise 1.
	 */
	private int facing = 1;
	/**
	 * Start position; the race setups overwrite it with 280, 355 and updateGame moves it to the
	 * track's end marker.
	 */
	private int heroX = 100;
	private int heroY = 194;
	private int anchorX = 0;
	private int anchorY = 0;
	/**
	 * Both race setups and the train setup set this to 100.
	 */
	private int energy = 20;
	private int energy2 = 10000;
	public int bonusCount = 0;
	public int destroyedCount = 0;
	private GlyphSheet backgroundSprite = null;
	private int attackType = 0;
	private int pendingCount = 0;
	/**
	 * updateGame reads this after completeRace, and skips state 16 when it equals 27.
	 */
	public int mode = -1;
	/**
	 * Together with animName, names the track animation that updateGame queries on every call;
	 * startLevel fills both from the level row.
	 */
	private String animFile = "";
	private String animName = "";
	/**
	 * Sum of canvas time deltas since the track started; lastFireTime keeps the previous canvas
	 * time so each call adds only the new interval.
	 */
	private int elapsedTime = 0;
	private int lastFireTime = 0;
	private int eventId = 0;
	private String eventText = "";
	/**
	 * updateGame branches on 14 and 15 once the track and its events are finished; startLevel
	 * passes these two values to loadTrack.
	 */
	private int phase = 14;
	/**
	 * Parallel to eventData2; eventIndex is the first entry not yet fired, and it only moves
	 * forward.
	 */
	private int[] eventTimes;
	private String[] eventData2;
	private int eventIndex;
	private static int cameraX2;
	private static int cameraY2;
	private Object[] tileMap;
	private String backgroundFile = "";
	private Image backgroundImage = null;
	/**
	 * Flat records addressed from a start index: +0 is compared with kind codes such as 1000, +1
	 * with the states passed to setEnemyState, +5 is an x position compared with heroX, +11 holds
	 * remaining hit points and +15 a 0/1 side flag.
	 */
	private int[] enemies;
	private int selectedObject = -1;
	private boolean effectsLoaded = false;
	private int cameraX3 = 0;
	private int cameraY3 = 0;
	private int markX = 0;
	private int markY = 0;
	/**
	 * Both built in initTrainMiniGame; cameraBounds2 is targetBounds2 shrunk by the 480 by 640
	 * view so that a view centred inside it stays inside the target area.
	 */
	private Rect cameraBounds2 = null;
	private Rect targetBounds2 = null;
	/**
	 * Locator names read from train animation "12" at frame 0; heroFlags, heroCounts and
	 * heroFrames are sized from this array.
	 */
	private String[] heroNames = { new String("D"), new String("D_2"), new String("D_3"), new String("D_4"), new String("D_5"),
			new String("D_6"), new String("D_7"), new String("D_8"), new String("D_9"), new String("D_10"),
			new String("D_11"), new String("D_12"), new String("D_13") };
	/**
	 * Parallel to heroNames; heroFrames interleaves coordinates, with x at 2i and y at 2i + 1.
	 */
	private int[] heroFlags;
	private int[] heroCounts;
	private int[] heroFrames;
	private int heroIndex = 0;
	private int enemyIndex = 0;
	private int[] carPos;
	private int[] carState;
	private int[] enemyCounts;
	/**
	 * Locators in train animation "10"; each entry has matching slots in the pigeon state, timer,
	 * health and position arrays.
	 */
	private String[] pigeonLabels = { new String("D"), new String("D_2"), new String("D_3") };
	private String[] sphereAltNames = { new String("D_4"), new String("D_5"), new String("D_6") };
	private int[] pigeonStates;
	private int[] pigeonTimers;
	private int[] pigeonHealth;
	private int[] pigeonX;
	private int[] bullets2;
	/**
	 * Locators in train animation "11", indexed the same way as the bird arrays.
	 */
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
	/**
	 * initTrainMiniGame resets these boss fields to hp 100, state and timer 0, and all boss flags
	 * false.
	 */
	private int bossHp;
	private int bossState;
	private int bossTimer;
	private boolean bossDefeated = false;
	private boolean bossStarted = false;
	private boolean bossHit = false;
	private boolean bossWon = false;
	private boolean bossActive = false;
	private boolean bossLocked = false;
	private GlyphSheet raceSprite = null;
	private int cameraX4 = 0;
	private int cameraY4 = 0;
	private int bossPhase2 = 0;
	/**
	 * Reset to 1000 by initBossRaceGame only.
	 */
	private int bossHp2 = 1000;
	private int bossX = 0;
	private int bossY = 0;
	private boolean phaseAFlag = true;
	private boolean phaseBFlag = true;
	private int bossAttackMode = 2;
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
	 * Maps anchor names to int arrays from loadAnchors; initTrainMiniGame reads elements 1 and 2
	 * as x and y.
	 */
	private Hashtable anchors = null;
	/**
	 * Read from column colIndex of the level row; startLevel and loadAnimations branch on 2, 3, 4,
	 * 5, 7 and 8, and other values take the full map path.
	 */
	private int cameraMode = -1;
	private String soundName = "";
	private String lastText = "";
	/**
	 * Column indices into a levelTable row; column 0 always holds the camera file passed to
	 * Camera.load.
	 */
	private int colName;
	private int colAltName;
	private int colIndex;
	private int colBackground;
	private int colTrackName;
	private int colSound;
	private int colSoundAlt;
	/**
	 * Progress shared by all instances; maxLevel only rises, when startLevel passes a mode 5 row.
	 */
	public static int levelIndex = 0;
	public static int maxLevel = 1;
	private boolean eventsActive;
	/**
	 * Marker names of three letters: the second ('L' or 'R') sets facing and the third ('1' to
	 * '4') sets attackType 0 to 3; for example "ML3" gives facing 0 and attackType 2.
	 */
	private static String[] trackVariantNames = { "ML1", "ML2", "ML3", "ML4", "MR1", "MR2", "MR3", "MR4" };
	public static int[] weights = { 1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5 };
	
	/**
	 * Loads the animation files a level needs. interface and shot are always loaded; modes 2, 4
	 * and 8 stop there, and every other mode loads the hero set plus enemy and boss files chosen
	 * by hasUnit and hasUnitAlt, with local flags so box, enemy_5 and enemy_6 are normally loaded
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
            if (this.hasUnit(0) || this.hasUnit(6)) {
                Animation.load("enemy_2.anm3");
                flag = true;
                Animation.load("box.anm3");
                Animation.load("enemy_3.anm3");
            }
            if (this.hasUnit(2)) {
                if (!flag) {
                    flag = true;
                    Animation.load("box.anm3");
                }
                Animation.load("enemy_4.anm3");
            }
            if (this.hasUnit(12)) {
                if (!flag) {
                    flag = true;
                    Animation.load("box.anm3");
                }
                flag2 = true;
                Animation.load("enemy_5.anm3");
            }
            if (this.hasUnitAlt(4)) {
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
            if (this.hasUnit(8)) {
                Animation.load("boss_1.anm3");
            }
            if (this.hasUnit(20)) {
                Animation.load("boss_4.anm3");
            }
            if (this.hasUnit(8)) {
                Animation.load("set_boss_1.anm3");
            }
            if (this.hasUnit(17)) {
                flag3 = true;
                Animation.load("enemy_6.anm3");
                if (!flag) {
                    flag = true;
                    Animation.load("box.anm3");
                }
            }
            if (this.hasUnitAlt(5)) {
                if (!flag) {
                    Animation.load("box.anm3");
                }
                if (!flag3) {
                    Animation.load("enemy_6.anm3");
                }
            }
            // Any of units 13, 15 or 16 is enough to load the bots file.
            if (this.hasUnit(13) || this.hasUnit(15) || this.hasUnit(16)) {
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
	public final void release() {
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
        this.resetState();
        this.clearPaths();
    }
	
	/**
	 * Starts the level at levelIndex. cameraMode is read first, the previous level is torn down
	 * exactly as in release, and then the row's columns drive which loaders run. A mode 5 row
	 * loads nothing and moves straight to the next level.
	 */
	final void startLevel() {
        this.cameraMode = ((Integer)this.levelTable[GameData.levelIndex][this.colIndex]).intValue();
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
        this.resetState();
        this.clearPaths();
        // Example: with levelIndex 3 and maxLevel 3, this leaves both at 4, saves, and hands
        // control to the canvas before any file columns are read.
        if (this.cameraMode == 5) {
            ++GameData.levelIndex;
            if (GameData.maxLevel < GameData.levelIndex) {
                GameData.maxLevel = GameData.levelIndex;
            }
            this.save();
            GameCanvas.instance.onLevelEnd();
            return;
        }
        final String levelFile = (String)this.levelTable[GameData.levelIndex][0];
        final String mapFile = (String)this.levelTable[GameData.levelIndex][this.colName];
        final String anchorFile = (String)this.levelTable[GameData.levelIndex][this.colAltName];
        final String trackFile = (String)this.levelTable[GameData.levelIndex][this.colTrackName];
        final String trackName = (String)this.levelTable[GameData.levelIndex][this.colSound];
        final String altText = (String)this.levelTable[GameData.levelIndex][this.colSoundAlt];
        this.soundName = trackName;
        this.lastText = altText;
        this.backgroundFile = (String)this.levelTable[GameData.levelIndex][this.colBackground];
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
            // The canvas is reset and the hero state set before resetLevel; cameraX2 and cameraY2
            // are then copied from heroX and heroY, so the camera starts wherever resetLevel
            // leaves the hero.
            GameCanvas.instance.reset();
            this.changeHeroState(10);
            this.effectsLoaded = false;
            this.resetLevel();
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
                this.loadTrack(this.animFile, this.animName, false, 14);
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
            this.loadTrack(this.animFile, this.animName, true, 15);
        }
        // Modes 3 and 7 draw their background from a sheet rather than from backgroundImage.
        if (this.cameraMode == 3 || this.cameraMode == 7) {
            this.backgroundSprite = ResourceLoader.loadSheet("set2.obj", "fon_2.png");
            ResourceLoader.activateSheet(this.backgroundSprite);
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
        GameCanvas.instance.reset();
        // Without a "100" anchor, cameraX3, cameraY3, the marks and both Rects keep their previous
        // values.
        if (this.anchors.containsKey("100")) {
            final int[] start = (int[])this.anchors.get("100");
            // The offsets are half the 480 by 640 view, so the view is centred on the start
            // anchor.
            this.cameraX3 = start[1] + 240;
            this.cameraY3 = start[2] - 320;
            this.markX = this.cameraX3;
            this.markY = this.cameraY3;
            final int[] cam1 = (int[])this.anchors.get("CAM1");
            final int[] cam1End = (int[])this.anchors.get("CAM1_2");
            final int[] train = (int[])this.anchors.get("TRAIN1");
            // Example: CAM1 at 0, 0, CAM1_2 at x 2000 and TRAIN1 at y 1000 give a Rect at 240, 320
            // of width 1520 and height 360.
            this.cameraBounds2 = new Rect(cam1[1] + 240, cam1[2] + 320, cam1End[1] - cam1[1] - 480, train[2] - cam1[2] - 640);
            this.targetBounds2 = new Rect(cam1[1], cam1[2], cam1End[1] - cam1[1], train[2] - cam1[2]);
        }
        // Interleaved x, y pairs, two slots per name in trainNames.
        this.carPos = new int[this.trainNames.length << 1];
        final Animation trainAnim = Animation.get("train.anm3", "10");
        for (int i = 0; i != this.trainNames.length; ++i) {
            this.carPos[i << 1] = Animation.locatorCoord(trainAnim, true, 0, this.trainNames[i], true);
            this.carPos[(i << 1) + 1] = Animation.locatorCoord(trainAnim, false, 0, this.trainNames[i], true);
        }
        this.heroFlags = new int[this.heroNames.length];
        this.heroCounts = new int[this.heroNames.length];
        this.heroFrames = new int[this.heroNames.length << 1];
        final Animation heroAnim = Animation.get("train.anm3", "12");
        for (int i = 0; i != this.heroCounts.length; ++i) {
            this.heroFlags[i] = 0;
            final int randomInRange = this.randomInRange(0, 2);
            this.heroCounts[i] = randomInRange;
            this.heroFrames[i << 1] = Animation.locatorCoord(heroAnim, true, 0, this.heroNames[i], true);
            this.heroFrames[(i << 1) + 1] = Animation.locatorCoord(heroAnim, false, 0, this.heroNames[i], true);
        }
        this.carState = new int[this.trainNames.length];
        this.enemyCounts = new int[this.trainNames.length];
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
            this.pigeonTimers[i] = GameCanvas.instance.time;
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
        final Animation birdAnim = Animation.get("train.anm3", "11");
        for (int i = 0; i != this.birdLabels.length; ++i) {
            this.birdStates[i] = 0;
            this.birdTimers[i] = GameCanvas.instance.time;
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
        ResourceLoader.activateSheet(this.raceSprite);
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
        GameCanvas.instance.reset();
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
        ResourceLoader.activateSheet(this.raceSprite);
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
        GameCanvas.instance.reset();
        this.setState(20);
        this.lastTickTime2 = GameCanvas.instance.time;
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
        final int dt = GameCanvas.instance.time - this.lastFireTime;
        this.elapsedTime += dt;
        this.lastFireTime = GameCanvas.instance.time;
        final Animation track = Animation.get(this.animFile, this.animName);
        final int duration = track.getDuration();
        if (!this.eventsActive) {
            return;
        }
        // fire the first pending event whose time has been reached
        for (int i = this.eventIndex; i < this.eventTimes.length; ++i) {
            if (this.elapsedTime >= this.eventTimes[i]) {
                final int[] eventArgs = TextUtil.parseInts(this.eventData2[i]);
                this.eventIndex = i + 1;
                // An entry whose data yields no integers is still consumed, but it changes no
                // state.
                if (eventArgs.length > 0) {
                    this.eventId = ResourceLoader.eventIdOf(eventArgs[0]);
                    this.eventText = ResourceLoader.eventTextOf(eventArgs[0]);
                    MenuScreen.instance.select(1);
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
            // Mode 4 finishes through completeRace, and state 16 is skipped if that call left mode
            // at 27; every other mode goes to state 28.
            if (this.phase == 15) {
                this.selectedObject = -1;
                if (this.cameraMode == 4) {
                    this.completeRace();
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
}
