/*
 * Runs one frame of game logic for the singleton level state and turns touch input into key codes.
 * Each press or release from TouchRegionTracker becomes a sendAction or sendCommand call, chosen
 * by screen region, the on-screen button and the current mode. Then mode selects which subsystems
 * tick: minigame, special modes, boss stage, or the main loop that moves platforms, hero, bullets,
 * enemies and pickups. Scripted modes pan the camera over fixed spans and chain 1, 3, 2, then back
 * to 0 or 15. Every path that does not branch off to the minigame or special modes ends by placing
 * Camera from camTargetX/camTargetY[0] plus viewOffset.
 */
import java.util.Hashtable;
import java.util.Random;

public final class GameData {

    public static GameData instance = null;

    private Random random;

    private long fallDelay = 13000L;
    /**
     * Used in mode 15 as the cursor's x speed: moverSpeedX * elapsed / 100000, so 18500 gives 185
     * units per second.
     */
    private long moverSpeedX = 18500L;
    /**
     * Used in mode 15 as the cursor's y speed with the same formula, so 18000 gives 180 units per
     * second.
     */
    private long bossSpawnDelay = 18000L;
    private long delayB = 10500L;
    private long delayC = 3500L;
    private long delayD = 4000L;
    private long attackDistance = 4000L;
    private long delayF = 500L;
    private long delayG = 400L;
    private long delayH = 1500L;
    private long delay = 5000L;
    private long delayJ = 2000L;
    private long blinkInterval = 700L;
    private long bombDelay = 8000L;
    private long delayM = 3500L;
    private long delayN = 2000L;
    private long delayO = 200L;
    private long bossShotInterval = 4000L;
    private long delayQ = 1400L;
    private long delayR = 5400L;
    private long bossTimeout = 10000L;
    private long delayT = 2000L;

    /**
     * Added to energy2 per 100 ms of elapsed time; 20 adds 200 per second.
     */
    private int energyRegen = 20;

    public int difficulty = 0;

    /**
     * Holds 22 entries, the same count as ANIM_FRAMES_B and achieved.
     */
    public static int[] frameIds = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};
    public static int[] ANIM_FRAMES_B = {101, 102, 104, 105, 106, 107, 108, 110, 111, 112, 114, 115, 116, 117, 118, 119, 121, 122,
            123, 124, 125, 126};

    /**
     * Sized 22 to match the two frame id tables above.
     */
    public static boolean[] achieved = new boolean[22];

    private int heroHalfWidth = 7; // Половина ширины героя по оси x.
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

    // Круглая экранная кнопка: центр (buttonX, 640 - buttonBottom), радиус buttonSize
    private int buttonX = 195;
    /**
     * Measured up from the bottom of the 640-pixel-high view.
     */
    private int buttonBottom = 50;
    private int buttonSize = 45;

    /**
     * A press inside this rectangle only records key 42; action 42 is sent on release.
     */
    private Rect menuZone = new Rect();

    /**
     * Added to a blocker's y when snapping a sunken hero back onto a moving platform.
     */
    private int feetOffset = 13;

    private int heroState = 10;
    private int facing = 1;

    /**
     * Time of the last energy regeneration step; it is not moved on shorter frames, so their time
     * accumulates.
     */
    private long lastTickTime = 0L;

    private int heroX = 100;
    private int heroY = 194;

    private int lastHeroX = heroX;
    private int lastHeroY = heroY;

    /**
     * Shifted by each frame's platform movement and by the sink correction while the hero rides a
     * blocker.
     */
    private int anchorX = 0;
    private int anchorY = 0;

    /**
     * Kept in 0..10000 by the clamp after each regeneration step.
     */
    private int energy2 = 10000;

    public int bonusCount = 0;
    public int score = 0;

    // Индекс движущегося объекта, на котором стоит герой (-1 - нет)
    private int boostLane = -1;

    /**
     * Chooses the action taken when the mode 1 pan ends: 1 tile contact, 2 an animation entry, 3
     * an enemy entry.
     */
    private int attackStage = 1;

    /**
     * Offset of a record in animations or spiders, since entries index + 1 are read from it.
     */
    private int pathIndex = -1;
    private int pathX = -1;
    private int pathY = -1;
    private int pathTargetX = -1;
    private int pathTargetY = -1;
    private int pathTimer = -1;

    private String hintText = "";
    private int hintTime = -5000;

    /**
     * Mode entered when the mode 2 pan ends; only 0 and 15 are handled.
     */
    private int nextMode = 0;

    /**
     * 3 while the spareCount toggle is active, 4 while the spareLimit toggle is active, 0
     * otherwise.
     */
    private int aimStopMode = 0;
    private int aimStopLockMode = 0;

    /**
     * Set to 0 or 1 by pressing the first or second option region.
     */
    private int shotCounter = 0;

    public int mode = -1;

    /**
     * Start time of timed modes 1, 2, 3, 7 and 10, compared with Game.instance.time.
     */
    private int eventTime2;

    private String animFile = "";
    private String animName = "";

    private int targetX = 0;
    private int targetY = 0;

    /**
     * Mode 15 cursor direction: 2 and 3 move x down or up, 4 and 5 move y, 7 to 10 combine both
     * axes, 6 waits for an animation.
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
     * Only element 0 is read here, as the camera centre before the half-view offset.
     */
    private static int[] camTargetX;
    private static int[] camTargetY;
    private static int cameraX2;
    private static int cameraY2;

    private Object[] tileMap;

    private int[] spiders;

    /**
     * Flat records of 16 ints per blocker; +3/+4 hold the current position, +10/+11 the previous
     * one, +9 a height used for snapping.
     */
    private int[] blockers = null;

    private int locatorX = -1;
    private int locatorY = -1;
    private int locatorIdA = -1;
    private int locatorIdB = -1;
    private int shakeTarget = -1;

    private int[] bulletsA;
    private int[] bulletsB;

    private int[] animations;

    private int panEndX = -1;
    private int panEndY = -1;
    private int panStartX = -1;
    private int panStartY = -1;

    private int bossMarkX = 0;
    private int bossMarkY = 0;

    private int[] buffer;

    /**
     * Named entries; "end" holds the exit zone as centre x at 1, y at 2, half width at 3 and half
     * height at 4.
     */
    private Hashtable anchors = null;

    private int cameraMode = -1;

    private String lastText = "";

    /**
     * Per-section update times in milliseconds from the last main-loop frame, keyed by section
     * name.
     */
    private Hashtable timings;

    /**
     * Key recorded on press and replayed by sendCommand on release, unless a special region
     * handled the release.
     */
    private int lastTouchPressedKey;

    private int[] viewOffset;

    /**
     * Touch handling comes first so actions sent this frame are seen by the state updates below.
     */
    public final void update() {

        // Нажатие на экран
        if (TouchRegionTracker.getPressedX() != -1) {

            int pressX = TouchRegionTracker.getPressedX();
            int pressY = TouchRegionTracker.getPressedY();

            // Offset of the press from the round button's centre, compared squared with buttonSize
            // squared to avoid a square root.
            int dx = pressX - buttonX;
            int dy = pressY - (640 - buttonBottom);

            // A press on spareCount or spareLimit skips every press branch; those regions act only
            // on release.
            if (TouchRegionTracker.getPressedRegion() == MenuScreen.instance.firstOptionId) {
                shotCounter = 0;
            } else if (TouchRegionTracker.getPressedRegion() != MenuScreen.instance.spareCount
                    && TouchRegionTracker.getPressedRegion() != MenuScreen.instance.spareLimit) {
                if (TouchRegionTracker.getPressedRegion() == MenuScreen.instance.secondOptionId) {
                    shotCounter = 1;
                } else if (dx * dx + dy * dy < buttonSize * buttonSize) {
                    // Key 53 is sent at once and also kept as the held key for the release step.
                    this.lastTouchPressedKey = 53;
                    this.sendAction(53);
                    Game.instance.pressingKey = this.lastTouchPressedKey;
                } else if (menuZone.contains(pressX, pressY)) {
                    // Nothing is sent yet; the release inside menuZone sends 42.
                    this.lastTouchPressedKey = 42;
                    Game.instance.pressingKey = this.lastTouchPressedKey;
                } else if (TouchRegionTracker.getPressedRegion() == MenuScreen.instance.backButtonId && mode != 5) {
                    this.sendAction(-6);
                } else if (TouchRegionTracker.getPressedRegion() == MenuScreen.instance.spareId) {
                    this.sendAction(-6);
                } else {
                    // Remaining presses map by mode; each mapped branch ends by copying the key
                    // into Game.instance.pressingKey.
                    GameData game = this;
                    int x = TouchRegionTracker.getPressedX();
                    int y = TouchRegionTracker.getPressedY();

                    if (game.mode == 0) {
                        // Hero position in screen coordinates; touches are judged relative to it.
                        int i = game.isoToScreenX(game.heroX, game.heroY);
                        int i2 = game.isoToScreenY(game.heroX, game.heroY);
                        // While the hero is in the air, only left or right of the hero matters: 54
                        // at or right of it, 52 left of it.
                        if (game.isAirState()) {
                            if (x >= i) {
                                game.lastTouchPressedKey = 54;
                                game.sendAction(54);
                            } else {
                                game.lastTouchPressedKey = 52;
                                game.sendAction(52);
                            }
                        } else {
                            // On the ground the screen is split into bands: below the hero gives
                            // 56, far above gives 49, 50 or 51 by column, and the band just above
                            // gives 52 or 54.
                            if (y > i2) {
                                game.lastTouchPressedKey = 56;
                                game.sendAction(56);
                            }
                            // Example: hero on screen at (200, 400) and touch at (260, 300); 300
                            // <= 320 and 260 > 240, so key 51.
                            if (y <= i2 - game.attackRangeY) {
                                if (x > i + game.attackRangeX) {
                                    game.lastTouchPressedKey = 51;
                                    game.sendAction(51);
                                }
                                if (x < i - game.attackRangeX) {
                                    game.lastTouchPressedKey = 49;
                                    game.sendAction(49);
                                }
                                if ((x >= i - game.attackRangeX) && (x <= i + game.attackRangeX)) {
                                    game.lastTouchPressedKey = 50;
                                    game.sendAction(50);
                                }
                            }
                            // The band reaches attackRangeY pixels above the hero; its left and
                            // right split is at the hero's x.
                            if (y <= i2 && y > i2 - game.attackRangeY) {
                                if (x > i) {
                                    game.lastTouchPressedKey = 54;
                                    game.sendAction(54);
                                } else {
                                    game.lastTouchPressedKey = 52;
                                    game.sendAction(52);
                                }
                            }
                        }
                        Game.instance.pressingKey = game.lastTouchPressedKey;
                    }
                    // In modes 15 and 18 the angle from a reference point to the touch picks one
                    // of eight keys by sector; the reference is the boss mark in 18 and the aiming
                    // target in 15.
                    if (game.mode == 18 || game.mode == 15) {
                        int j = game.isoToScreenX(game.heroX, game.heroY + game.heroOffsetY);
                        int j2 = game.isoToScreenY(game.heroX, game.heroY + game.heroOffsetY);
                        if (game.mode == 18) {
                            j = game.isoToScreenX(game.bossMarkX, game.bossMarkY);
                            j2 = game.isoToScreenY(game.bossMarkX, game.bossMarkY);
                        }
                        if (game.mode == 15) {
                            j = game.isoToScreenX(game.targetX, game.targetY);
                            j2 = game.isoToScreenY(game.targetX, game.targetY);
                        }
                        // The difference is reference minus touch, and k is tested against sectors
                        // from 0 to 360.
                        int k = MathUtil.angle((long) (j - x), (long) (j2 - y));
                        if ((k >= 0 && k < 40) || (k >= 330 && k < 360)) {
                            game.lastTouchPressedKey = 54;
                            game.sendAction(54);
                        }
                        if (k >= 30 && k < 60) {
                            game.lastTouchPressedKey = 51;
                            game.sendAction(51);
                        }
                        if (k >= 60 && k < 120) {
                            game.lastTouchPressedKey = 50;
                            game.sendAction(50);
                        }
                        if (k >= 120 && k < 140) {
                            game.lastTouchPressedKey = 49;
                            game.sendAction(49);
                        }
                        if (k >= 140 && k < 210) {
                            game.lastTouchPressedKey = 52;
                            game.sendAction(52);
                        }
                        if (k >= 210 && k < 240) {
                            game.lastTouchPressedKey = 55;
                            game.sendAction(55);
                        }
                        if (k >= 240 && k < 300) {
                            game.lastTouchPressedKey = 56;
                            game.sendAction(56);
                        }
                        if (k >= 300 && k < 330) {
                            game.lastTouchPressedKey = 57;
                            game.sendAction(57);
                        }
                        Game.instance.pressingKey = game.lastTouchPressedKey;
                    }
                    // Pages in modes 14 and 6: the previous and next regions give 50 and 56, and
                    // any other touch gives 53.
                    if (game.mode == 14 || game.mode == 6) {
                        if (TouchRegionTracker.getPressedRegion() == MenuScreen.instance.prevPageId) {
                            game.lastTouchPressedKey = 50;
                            game.sendAction(50);
                        } else if (TouchRegionTracker.getPressedRegion() == MenuScreen.instance.nextPageId) {
                            game.lastTouchPressedKey = 56;
                            game.sendAction(56);
                        } else {
                            game.lastTouchPressedKey = 53;
                            game.sendAction(53);
                        }
                        Game.instance.pressingKey = game.lastTouchPressedKey;
                    }
                    // Any touch in these modes counts as 53.
                    if (game.mode == 8 || game.mode == 27 || game.mode == 28) {
                        game.lastTouchPressedKey = 53;
                        game.sendAction(53);
                        Game.instance.pressingKey = game.lastTouchPressedKey;
                    }
                    if (game.mode == 11 || game.mode == 12 || game.mode == 13 || game.mode == 20 || game.mode == 21 || game.mode == 22) {
                        // Four 90-degree sectors of the angle from the hero to the touch give 50,
                        // 52, 56 and 54.
                        int m = MathUtil.angle((long) (game.isoToScreenX(game.heroX, game.heroY) - x), (long) (game.isoToScreenY(game.heroX, game.heroY) - y));
                        if (m >= 0 && m < 90) {
                            game.lastTouchPressedKey = 50;
                            game.sendAction(50);
                        }
                        if (m >= 90 && m < 180) {
                            game.lastTouchPressedKey = 52;
                            game.sendAction(52);
                        }
                        if (m >= 180 && m < 270) {
                            game.lastTouchPressedKey = 56;
                            game.sendAction(56);
                        }
                        if (m >= 270 && m < 360) {
                            game.lastTouchPressedKey = 54;
                            game.sendAction(54);
                        }
                        Game.instance.pressingKey = game.lastTouchPressedKey;
                    }
                }
            }
        }

        // Отпускание касания; 2147483642 - "нет клавиши"
        if (TouchRegionTracker.hasReleased()) {
            int releaseX = TouchRegionTracker.getReleasedX();
            int releaseY = TouchRegionTracker.getReleasedY();
            // Cleared at once so the same release is not handled again next frame.
            TouchRegionTracker.clearReleased();
            // Each release branch resets both pressingKey and lastTouchPressedKey, so no key stays
            // held after the finger lifts.
            if (menuZone.contains(releaseX, releaseY)) {
                this.sendAction(42);
                Game.instance.pressingKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else if (TouchRegionTracker.getReleasedRegion() == MenuScreen.instance.spareCount) {
                // Toggles mode 15 aiming: a second release in mode 15 goes back to mode 0 with
                // hero state 10; entry needs hero state 10, no platform under the hero and mode 0.
                if (aimStopMode == 3 && mode == 15) {
                    aimStopMode = 0;
                    aimStopLockMode = 0;
                    changeHeroState(10);
                    setState(0);
                } else if (heroState == 10 && boostLane == -1 && mode == 0) {
                    aimStopMode = 3;
                    setState(15);
                }
                Game.instance.pressingKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else if (TouchRegionTracker.getReleasedRegion() == MenuScreen.instance.spareLimit) {
                // Toggles state 59: a second release returns to state 10 and mode 0; entry also
                // works from mode 15 and needs hero state 10 and no platform.
                if (aimStopMode == 4) {
                    aimStopMode = 0;
                    aimStopLockMode = 0;
                    changeHeroState(10);
                    setState(0);
                } else if (heroState == 10 && boostLane == -1 && (mode == 0 || mode == 15)) {
                    aimStopMode = 4;
                    changeHeroState(59);
                    setState(0);
                }
                Game.instance.pressingKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else if (TouchRegionTracker.getReleasedRegion() == MenuScreen.instance.firstOptionId) {
                // The option regions change shotCounter on press and send 53 on release.
                this.sendAction(53);
                Game.instance.pressingKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else if (TouchRegionTracker.getReleasedRegion() == MenuScreen.instance.secondOptionId) {
                this.sendAction(53);
                Game.instance.pressingKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else if (mode == 17) {
                // Sends 53 once for every item id equal to the released region.
                if (MenuScreen.instance.itemIds != null) {
                    for (int i = 0; i != MenuScreen.instance.itemIds.length; i++) {
                        if (MenuScreen.instance.itemIds[i] == TouchRegionTracker.getReleasedRegion()) {
                            this.sendAction(53);
                        }
                    }
                }
                Game.instance.pressingKey = 2147483642;
                this.lastTouchPressedKey = 2147483642;
            } else {
                Game.instance.pressingKey = 2147483642;
                System.out.println("getReleasedX() != -1 , m_lastTouchPressedKey:" + this.lastTouchPressedKey
                        + " Game.m_ptr.m_pressingKey :" + Game.instance.pressingKey);
                // The general case: the key sent by sendAction on press is replayed by sendCommand
                // on release.
                this.sendCommand(this.lastTouchPressedKey);
                this.lastTouchPressedKey = 2147483642;
            }
        }

        // Menu input in mode 17 runs after the release so a tap on an item is handled first.
        if (mode == 17) {
            MenuScreen.instance.handleInput();
        }

        // Runs every frame before any mode branch.
        this.updateAchievements();

        // Modes 11 to 13 reach only updateMinigame at the end, and modes 20 to 22 only the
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
                    this.updateZones();
                    long zonesTime = System.currentTimeMillis() - tempTimer_5;

                    long tempTimer_3 = System.currentTimeMillis();
                    this.updateMovingObjects();
                    long movingObjTime = System.currentTimeMillis() - tempTimer_3;

                    long tempTimer_4 = System.currentTimeMillis();
                    GameData game = this;
                    // When the hero rides a blocker, the blocker's movement since the last frame
                    // is added to the anchor before the regular hero update.
                    this.detectMovingPlatform();
                    if (game.boostLane != -1) {
                        // Each blocker takes 16 ints, so record n starts at 16 * n.
                        int index = 16 * game.boostLane;
                        // Example: a platform now at x 300 that was at 296 gives platformDX 4, and
                        // the anchor moves 4 with it.
                        int platformDX = game.blockers[index + 3] - game.blockers[index + 10];
                        int platformDY = game.blockers[index + 4] - game.blockers[index + 11];

                        game.anchorX += platformDX;
                        game.anchorY += platformDY;

                        // The hero state machine therefore runs twice on frames spent on a
                        // platform: here and again in the hero section.
                        game.updateStateMachine(true);

                        // In state 14 the previous hero position is left unchanged.
                        if (game.heroState != 14) {
                            game.lastHeroX = game.heroX;
                            game.lastHeroY = game.heroY;
                        }

                        // Checks again after the carry so the hit box and state logic see the
                        // blocker under the hero's new position.
                        game.detectMovingPlatform();
                        game.updateHitBox();
                        game.updateHeroStateLogic();
                    }
                    long moveWithMoTime = System.currentTimeMillis() - tempTimer_4;

                    long tempTimer_7 = System.currentTimeMillis();
                    this.updateBullets(this.bulletsA);
                    this.updateBullets(this.bulletsB);
                    long bulletsTime = System.currentTimeMillis() - tempTimer_7;

                    long tempTimer_6 = System.currentTimeMillis();
                    GameData game1 = this;
                    this.updateStateMachine(true);
                    game1.updateEnergy();
                    game1.updateHitBox();
                    game1.updateHeroStateLogic();
                    long longTmp;
                    // Regeneration runs only after more than 40 ms; the full elapsed time is used,
                    // so none is lost.
                    if ((longTmp = Game.instance.time - game1.lastTickTime) > 40L) {
                        game1.lastTickTime = Game.instance.time;
                        // Example: 50 ms elapsed at energyRegen 20 adds 50 * 20 / 100 = 10, then
                        // the clamp keeps energy2 in 0..10000.
                        game1.energy2 = (int) (game1.energy2 + longTmp * game1.energyRegen / 100L);
                        game1.energy2 = MathUtil2.clamp(game1.energy2, 0, 10000);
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
                    GameData game21 = this;
                    // Probes one unit under the feet at the centre and at heroHalfWidth to each
                    // side, against blockers and against the tile map.
                    int b21r5 = this.findBlockerAt(game21.heroX, game21.heroY + 1);
                    int b22l5 = game21.findBlockerAt(game21.heroX - game21.heroHalfWidth, game21.heroY + 1);
                    int b23r5 = game21.findBlockerAt(game21.heroX + game21.heroHalfWidth, game21.heroY + 1);
                    int b24r5 = game21.isBlocked(game21.heroX, game21.heroY + 1, game21.tileMap, true, false, true);
                    int b25l5 = game21.isBlocked(game21.heroX - game21.heroHalfWidth, game21.heroY + 1, game21.tileMap, true, false, true);
                    int b26r5 = game21.isBlocked(game21.heroX + game21.heroHalfWidth, game21.heroY + 1, game21.tileMap, true, false, true);
                    // Blocker contact is considered only when all three tile probes return 0 and
                    // the hero is not in state 20; otherwise a ride ends.
                    if (b24r5 == 0 && b25l5 == 0 && b26r5 == 0 && game21.heroState != 20) {
                        // No blocker under any probe while riding ends the ride.
                        if (b21r5 == -1 && b22l5 == -1 && b23r5 == -1 && game21.boostLane != -1) {
                            game21.setFlightType(-1);
                            System.out.println("Detect lost collision with moving object. m_heroPosY:" + game21.heroY);
                        }
                        // When not riding, the centre probe is tried first, then left, then right;
                        // each test reads boostLane again after any earlier setFlightType.
                        if (b21r5 != -1 && game21.boostLane == -1) {
                            game21.setFlightType(b21r5);
                        }
                        if (b22l5 != -1 && game21.boostLane == -1) {
                            game21.setFlightType(b22l5);
                        }
                        if (b23r5 != -1 && game21.boostLane == -1) {
                            game21.setFlightType(b23r5);
                        }
                        // Probes at the feet line find a blocker the hero has sunk into while
                        // riding.
                        int b21r4 = game21.findBlockerAt(game21.heroX, game21.heroY);
                        int b22l4 = game21.findBlockerAt(game21.heroX - game21.heroHalfWidth, game21.heroY);
                        int b23r4 = game21.findBlockerAt(game21.heroX + game21.heroHalfWidth, game21.heroY);
                        if ((b21r4 != -1 || b22l4 != -1 || b23r4 != -1) && game21.boostLane != -1) {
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
                            int b2 = game21.blockers[b + 4] + game21.feetOffset;
                            int b3 = game21.blockers[b + 9];
                            // Example: blocker y 200, height 20, heroY 195 gives 213 - 20 = 193,
                            // overlap 2.
                            int dPos4 = game21.heroY - (b2 - b3);
                            game21.anchorY -= dPos4;
                            // The extra unit leaves the anchor one above the exact contact line.
                            game21.anchorY--;
                        }
                    } else if (game21.boostLane != -1) {
                        // Tile ground under any probe, or state 20, takes priority over a moving
                        // blocker, so the ride ends.
                        game21.setFlightType(-1);
                        System.out.println("Detect lost collision with moving object. m_heroPosY:" + game21.heroY);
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
                    GameData game = this;
                    // Position is recomputed from startX/startY on each frame rather than stepped,
                    // so frame rate does not change the path.
                    long hsTime = Game.instance.time - game.moveStartTime;
                    // Directions 7 and 8 also move x down, and 9 and 10 move it up; the y tests
                    // below pair them as 7 and 9 up, 8 and 10 down.
                    if (game.moveDirection == 2 || game.moveDirection == 7 || game.moveDirection == 8) {
                        game.targetX = game.startX - (int) (game.moverSpeedX * hsTime / 100000L);
                    }
                    if (game.moveDirection == 3 || game.moveDirection == 9 || game.moveDirection == 10) {
                        game.targetX = game.startX + (int) (game.moverSpeedX * hsTime / 100000L);
                    }
                    if (game.moveDirection == 4 || game.moveDirection == 9 || game.moveDirection == 7) {
                        game.targetY = game.startY - (int) (game.bossSpawnDelay * hsTime / 100000L);
                    }
                    if (game.moveDirection == 5 || game.moveDirection == 8 || game.moveDirection == 10) {
                        game.targetY = game.startY + (int) (game.bossSpawnDelay * hsTime / 100000L);
                    }
                    // Bounds are inclusive of x + width and y + height.
                    game.targetX = MathUtil2.clamp(game.targetX, game.targetBounds.x, game.targetBounds.x + game.targetBounds.width);
                    game.targetY = MathUtil2.clamp(game.targetY, game.targetBounds.y, game.targetBounds.y + game.targetBounds.height);
                    // Keeps the target within 40 units of the camera in x.
                    if (game.targetX - game.cameraX < -40) {
                        game.cameraX = game.targetX + 40;
                    }
                    if (game.targetX - game.cameraX > 40) {
                        game.cameraX = game.targetX - 40;
                    }
                    // Both tests assign the same value, so cameraY always ends at targetY - 32
                    // before clamping.
                    if (game.targetY - game.cameraY < 32) {
                        game.cameraY = game.targetY - 32;
                    }
                    if (game.targetY - game.cameraY > 32) {
                        game.cameraY = game.targetY - 32;
                    }
                    game.cameraX = MathUtil2.clamp(game.cameraX, game.cameraBounds.x, game.cameraBounds.x + game.cameraBounds.width);
                    game.cameraY = MathUtil2.clamp(game.cameraY, game.cameraBounds.y, game.cameraBounds.y + game.cameraBounds.height);

                    // fillCameraTarget fills these as min x, max x, min y and max y, going by how
                    // they are used below.
                    int[] shootingRectZone = {0, 0, 0, 0};
                    game.fillCameraTarget(shootingRectZone);

                    // 240 and 320 are half of the 480 by 640 view, so the whole view stays inside
                    // the zone.
                    game.cameraX = MathUtil2.clamp(game.cameraX, shootingRectZone[0] + 240, shootingRectZone[1] - 240);
                    game.cameraY = MathUtil2.clamp(game.cameraY, shootingRectZone[2] + 320, shootingRectZone[3] - 320);

                    // The target is clamped after the camera, so it can still reach the zone
                    // edges.
                    game.targetX = MathUtil2.clamp(game.targetX, shootingRectZone[0], shootingRectZone[1]);
                    game.targetY = MathUtil2.clamp(game.targetY, shootingRectZone[2], shootingRectZone[3]);

                    game.setTrackTargets(game.cameraX, game.cameraY, true);
                    // Direction 6 ends the move once the "57" animation from objects.anm3 has
                    // played through.
                    if (game.moveDirection == 6 && hsTime > Animation.load("objects.anm3", "57").getDuration()) {
                        game.checkCollisions();
                        game.setPhase(1);
                    }
                }

                if (this.mode == 5) {
                    this.updateGame();
                }

                // In mode 0 the camera tracks the static cameraX2/cameraY2 values without the
                // third flag set.
                if (this.mode == 0) {
                    this.setTrackTargets(GameData.cameraX2, GameData.cameraY2, false);

                    GameData game = this;
                    // Достижение зоны выхода с уровня
                    if ((this.cameraMode == 0 || game.cameraMode == 3 || game.cameraMode == 9) && game.anchors.containsKey("end")) {
                        // The end zone is checked only in camera modes 0, 3 and 9.
                        int[] endZone = (int[]) game.anchors.get("end");
                        int iX = endZone[1];
                        int iY = endZone[2];

                        int iHeight = endZone[4];
                        int iWidth = endZone[3];

                        // Centre plus or minus the half sizes; example: x 500 with half width 30
                        // spans 470 to 530.
                        Rect zone = new Rect(iX - iWidth, iY - iHeight, iWidth << 1, iHeight << 1);

                        // Only hero states 10, 11 and 60 finish the level, which switches to mode
                        // 8 with hero state 49.
                        if (zone.contains(game.heroX, game.heroY)
                                && (game.heroState == 10 || game.heroState == 11 || game.heroState == 60)) {
                            game.setState(8);
                            game.changeHeroState(49);
                        }
                    }
                }

                // Pans the camera from panStart to panEnd with hsTime against a span of 1000.
                if (this.mode == 7) {
                    int hsTime = Game.instance.time - this.eventTime2;
                    this.setTrackTargets(MathUtil2.interpolate(this.panStartX, this.panEndX, 1000L, hsTime, 10L),
                            MathUtil2.interpolate(this.panStartY, this.panEndY, 1000L, hsTime, 10L), true);
                }

                // Pans from the locator point to the locatorIdA/locatorIdB point with a span of
                // 500 while the hero walks to shakeTarget.
                if (this.mode == 10) {
                    int hsTime = Game.instance.time - this.eventTime2;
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
                            this.startSequence(this.animFile, this.animName, false, 15);
                        } else {
                            this.startSequence(this.animFile, this.animName, false, 14);
                        }
                    }
                }

                // First step of a scripted look: pan from the pathTarget point to the path point
                // over 1000, then hold in mode 3.
                if (this.mode == 1) {
                    int hsTime = Game.instance.time - this.eventTime2;

                    this.setTrackTargets(MathUtil2.interpolate(this.pathTargetX, this.pathX, 1000L, hsTime, 10L),
                            MathUtil2.interpolate(this.pathTargetY, this.pathY, 1000L, hsTime, 10L), true);
                    if (hsTime > 1000) {
                        this.setState(3);
                        // The action on arrival is chosen by attackStage, with pathIndex as the
                        // record offset.
                        if (this.attackStage == 1) {
                            this.checkTileContact(this.pathIndex);
                        }
                        if (this.attackStage == 2) {
                            int index = this.pathIndex;
                            GameData game = this;
                            // Only an active entry whose next value is 100 is moved to animation
                            // state 3.
                            if (game.animations[index] != 0 && game.animations[index + 1] == 100) {
                                game.setAnimState(index, 3);
                            }
                        }
                        if (this.attackStage == 3) {
                            int idx = this.pathIndex;
                            GameData game9 = this;
                            // Only an entry of type 1003 in state 14 is moved to state 15.
                            if (game9.spiders[idx] == 1003 && game9.spiders[idx + 1] == 14) {
                                game9.setEnemyState(idx, 15);
                            }
                        }
                        // A pathTimer other than -1 is a string id; the hint is stamped with the
                        // current time.
                        if (this.pathTimer != -1) {
                            this.hintText = ResourceLoader.getString(this.pathTimer);
                            this.hintTime = Game.instance.time;
                        }
                    }
                }

                // Holds the view for 1350 ms, or 1500 ms at attackStage 2, then pans back in mode
                // 2.
                if (this.mode == 3) {
                    int hsTime = Game.instance.time - this.eventTime2;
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
                    int hsTime = Game.instance.time - this.eventTime2;

                    this.setTrackTargets(MathUtil2.interpolate(this.pathX, this.pathTargetX, 1000L, hsTime, 10L),
                            MathUtil2.interpolate(this.pathY, this.pathTargetY, 1000L, hsTime, 10L), true);
                    if (hsTime > 1000) {
                        // Any nextMode other than 0 or 15 leaves the game in mode 2.
                        if (this.nextMode == 0) {
                            this.setState(0);
                        }
                        if (this.nextMode == 15) {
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
                    offsetX = MathUtil2.clamp(camTargetX[0] - 240, 0, Camera.getWidth() - 480);
                    offsetY = MathUtil2.clamp(camTargetY[0] - 320, 0, Camera.getHeight() - 640);
                }

                // updatePattern writes an x and y offset into viewOffset, added after clamping so
                // it can move the view past the level edge.
                this.updatePattern(this.viewOffset);

                Camera.setPosition(offsetX + this.viewOffset[0], offsetY + this.viewOffset[1]);

                // Mode 9 restarts the level after the camera is placed for this frame.
                if (this.mode == 9) {
                    this.resetState();
                    this.startLevel();
                }
                return;
            }
            // Modes 20 to 22 update their own logic and enemies, with no hero or camera pass.
            this.updateSpecialModes();
            this.updateEnemies();
            return;
        }
        // Modes 11 to 13 run only the minigame.
        this.updateMinigame();
    }

}
