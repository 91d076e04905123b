/*
 * Runs one frame of a game scene's logic in update(), with MainCanvas.instance.elapsedMillis as
 * the clock for every timer. It first checks achievement conditions against counters and per-level
 * flag arrays. It then branches on mode: most modes run the side-scrolling play step (spawn zones,
 * objects moving along paths, the hero, pickups, doors and camera moves between fixed points),
 * modes 20 to 22 run a chase stage with waves of cars and scripted dialogs, and modes 11 to 13 run
 * a boss fight driven by a numbered phase. Entity data lives in flat int arrays read as fixed-size
 * records, and most steps compare the clock with a start time kept in a field or a record slot.
 */
import java.util.Hashtable;
import java.util.Random;

public final class TitleScene {
  public static TitleScene instance = null;

  private Random random;

  private long idleLimitA = 100 * 1000 / 8;
  private long dashSpeed2 = 100 * 1000 / 8;
  private long bonusTime = 18500;
  private long bossDelay = 18000;
  private long cameraSpeedX = 10500;
  private long flashDelay3 = 3500;
  private long attackInterval = 4000;
  private long dropInterval = 4000;
  private long fireInterval = 850;
  private long blinkDelay = 2000 / 5;
  private long attackDelay = 4000;
  private long flashDelay = 1500;
  private long chaseTime = 6000;
  private long bonusDelay = 2800 / 4;
  private long longTimeout = 8000;
  private long bombPeriod = 800 / 8;
  private long cooldownTime = 3500;
  private long wanderInterval = 4000;

  /**
   * Gap in milliseconds between the sparks each active effects2 record emits; 1600 / 16 gives 100
   * ms.
   */
  private int respawnTicks = 1600 / 16;
  /**
   * Base lifetime in milliseconds of an effects2 record, lengthened by 2000 for each step of
   * counter 0 in update.
   */
  private int stageLimit = 7000;
  /**
   * Energy regained per 100 ms of play: update adds sinceTick * 20 / 100, so 1000 ms gives 200
   * energy.
   */
  private int scoreRate = 20;
  /**
   * Milliseconds a path object stays parked (move kind 4 or 5) before update sends it back along
   * its path; 8000 / 4 gives 2000.
   */
  private int fleeDistance = 8000 / 4;
  /**
   * update reads its length while achievement 3 or 2 is still unearned, so it must hold an array
   * by the first update; only entries equal to 4 are counted.
   */
  private static int[] savedCounters = null;

  private int lastAlertTime = -5000;
  private int lastBossHitTime = -5000;
  /**
   * Compared with 0, 1 and 2 to pick the size of item rewards and whether the second per-level
   * flag set is marked.
   */
  public int difficulty = 0;

  public static int[] frameIds    = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};

  /**
   * One flag per achievement, indexed by 0 and by the ach* constants below, which cover 1 to 21.
   */
  public static boolean[] achieved = new boolean[22];

  /**
   * flashLevel and achievementTime record the most recently earned achievement and the clock at
   * that moment; the perfect-run achievements and achLevel49SixFlag set only their flag and leave
   * these two unchanged.
   */
  private int flashLevel = 0;
  private long achievementTime = 0;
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
  private int achAllCleared = 21;

  private int hitCount = 0;
  private int comboCount = 0;
  private int eventCount = 0;
  private int coins = 0;
  /**
   * These per-level arrays are written at index frameCounter and scanned up to levels.length, so
   * each needs an entry for every level.
   */
  private boolean[]  blockedFlags;
  private boolean[]  blockedFlagsB;

  private boolean[]   clearFlags;
  private boolean[]   missFlags;
  private boolean restartPending = false;

  private boolean hasCheckpoint = false;
  private boolean autoPlay = false;
  /**
   * The octal literal 07 is 7, so the hero's pickup box is 14 wide; heroYOffset is -34, which
   * makes the box 68 tall, from heroY - 68 down to heroY.
   */
  private int heroHalfWidth   = 07;
  private int heroYOffset     = -32 - 2;
  private int hitHalfWidth    = 20;
  private int hitHalfHeight   = 60;
  /**
   * Spawn points sit 40 * 3 / 4 = 30 outside each edge of a spawn zone.
   */
  private int lockRange    = 40;

  private int state = 10;
  /**
   * 1 or 0, set by comparing the hero's x with exitX when a door is used, and read in mode 10 to
   * know which side the exit lies on.
   */
  private int facing = 1;
  private long stateStartTime = 0;

  private long lastScoreTick = 0;
  private int heroX2 = 100;
  private int heroY  = 194;
  private int lastX = heroX2;
  private int lastY = heroY;
  private int savedX = 100;
  private int savedY = 194;
  private int   anchorX = 0;
  private int   anchorY = 0;
  private int health = 20;
  private boolean hasCheckpoint2 = false;
  private int energy = 10000;
  public  int enemiesKilled = 0;
  public  int score = 0;

  private int targetIndex = -1;
  /**
   * Chooses which reaction mode 1 runs for collisionIndex when its camera move ends: 1, 2 or 3.
   */
  private int platformType = 01;
  private int collisionIndex     = -1;
  private int platformX    = -1;
  private int platformY    = -1;
  private int targetX2   = -1;
  private int targetY2   = -1;
  private int auxIndex  = -1;

  private String messageText2 = "";
  private int lastNoticeTime   = -5000;

  private int bonusMode = 0;

  public int mode = -1;
  private int startTime;

  private String animSetName = "";
  private String animSetVariant = "";

  /**
   * Element 0 holds the view point the camera centres on; doors also use it as the start of their
   * camera move.
   */
  private static int[] camX;
  private static int[] camY;
  private static int cameraX2;
  private static int cameraY2;

  private int[] objects;

  private int[] enemyFlags;

  private int[] barrelTable = null;

  private int[] cameraPoints;

  private int[] savedEnemies;

  /**
   * Base offset (record number times 13) of the spawn zone in cameraPoints that is spawning, or -1
   * while none is.
   */
  private int activeEnemyIndex = -1;

  /**
   * Set each frame to the number of counted pickups near the active zone plus the spawns both of
   * its sides still have to make.
   */
  private int cachedDrawY = -1;

  private int[] particles;

  /**
   * Base offset into particles of the door being used, or -1; the door scan runs only while this
   * is -1, so one door is handled at a time.
   */
  private int activePickup   = -01;

  private int targetXA  = -1;
  private int targetYA  = -1;

  private int targetXB  = -1;
  private int targetYB  = -1;

  private int exitX    = -1;

  private int currentTrigger = -1;

  private int[] cameraBuffer;
  private int[] effectsB;
  /**
   * Passed to spawnBossShot: kindLarge for the phase 1 volleys, kindSmall for the shots of phases
   * 2 and 4.
   */
  private int kindLarge = 1;
  private int kindSmall = 2;

  private int[] effects2;

  private int[] bonusItems;

  private int[] bullets;

  private int   bombX    = -1;
  private int   bombY    = -1;

  private int   moveToX   = -1;
  private int   moveToY   = -1;

  private int   phase2 = 0;
  private int lastSpawnTime2 = 0;
  private boolean bossSpawned = false;
  private int   bossMoveStep = 0;
  private int   bossPhase = 0;
  private int   bossHealth = 1000;
  private int lastBossShotTime = 0;
  private int bossX = 0;
  private int bossY = 0;
  private boolean bossLeftArmUp = true;
  private boolean bossRightArmUp = true;

  private int lastHitTime2 = 0;

  /**
   * The boss takes damage only while this equals 1; it starts at 2.
   */
  private int bonusMode2 = 0x02;
  /**
   * Milliseconds between the shots that fall during boss phase 4, about ten over its 5000 ms.
   */
  private int pulseInterval = 500;

  /**
   * Read as x, y, width and height: volleys land within x 48 to 288 and y 89 to 311, and the chase
   * stage splits bossArea's 240 width into four lanes 60 wide.
   */
  private Rect playArea = new Rect(48, 89, 240, 222);
  private Rect bossArea = new Rect(48, 00,   240, 297);
  /**
   * The boss hit box is 90 wide (halfWidth 45 on each side of bossX) and 90 tall above bossY; it
   * is tested against a point 130 above the hero.
   */
  private int   aimOffsetY    = 130;
  private int   halfWidth    = 45;
  private int   halfHeight   = 90;

  /**
   * carBonus adds up chase time in milliseconds, and carEndTime is when it was last added to; the
   * dialogs start once it passes 700, and car waves stop once it passes 100000.
   */
  private int carEndTime = 0;
  private int carBonus = 0;
  /**
   * One-shot flags for the scripted dialogs: each is set when its message is shown and is required
   * by the next message in the same chain.
   */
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
   * Maps "201_" plus a door's id to an int array whose element 1 is that door's exit x.
   */
  private Hashtable anchorTable = null;
  private int levelType2 = -1;
  private String lastSoundName = "";
  /**
   * Column of each levels row that holds the level's kind; only kinds 0 and 9 count for the
   * every-level achievements.
   */
  private int colVariant = 3;

  /**
   * Index of the current level into the per-level flag arrays.
   */
  public static int frameCounter = 0;
  /**
   * Filled by computeSway each frame and added to the camera position.
   */
  private int[] scrollOffsets = {0, 0};
  public static int[] levelTable = {01, 02, 02, 02, 02, 3, 4, 4, 4, 4, 5, 5, 5, 5};

  /**
   * Advances the scene by one frame: achievements first, then the branch for the current mode,
   * which ends by positioning the camera or by running the chase or boss logic.
   */
  public final void update() {
    // All count thresholds use a strict comparison, so hitCount has to reach 101 before
    // achievement 0 is earned.
    if(!achieved[0] && hitCount > 100) {
      achieved[0] = true;
      flashLevel = 0;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }
    if(!achieved[achFirstStep] && comboCount > 1000) {
      achieved[achFirstStep] = true;
      flashLevel = achFirstStep;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }
    // Every entry of savedCounters must equal 4; with an empty array the count 0 equals the length
    // 0 and the achievement is earned at once.
    if(!achieved[achAllFours]) {

      int fours = 0;
      for(int p = 0x00; p != savedCounters.length; p++) {
        if(savedCounters[p] == 0x04) {
          fours++;
        }
      }

      if(fours == savedCounters.length) {
        achieved[achAllFours] = true;
        flashLevel = achAllFours;
        achievementTime = MainCanvas.instance.elapsedMillis;
      }
    }
    // Only needs three or more entries equal to 4, so it is always earned no later than the
    // all-fours one.
    if(!achieved[achThreeFours]) {

      int fours = 0;
      for(int p = 0x00; p != savedCounters.length; p++) {
        if(savedCounters[p] == 0x04) {
          fours++;
        }
      }

      if(fours >= 0x03) {
        achieved[achThreeFours] = true;
        flashLevel = achThreeFours;
        achievementTime = MainCanvas.instance.elapsedMillis;
      }
    }
    // Earned on reaching mode 12 or 21 while autoPlay is off.
    if(!achieved[achNoHit] && !autoPlay && (mode == 0x0C || mode == 0x15)) {
      achieved[achNoHit] = true;
      flashLevel = achNoHit;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }
    // In mode 8 without restartPending the current level is marked in blockedFlags, and also in
    // blockedFlagsB on difficulty 2; only the difficulty 2 case earns this achievement.
    if(!achieved[achShieldBlock] && !restartPending && mode == 8) {
      blockedFlags[frameCounter] = true;

      if(difficulty == 2) {
        blockedFlagsB[frameCounter] = true;
        achieved[achShieldBlock] = true;
        flashLevel = achShieldBlock;
        achievementTime = MainCanvas.instance.elapsedMillis;
      }
    }
    if(!restartPending && mode == 8) {
      blockedFlags[frameCounter] = true;

      if(difficulty == 2) {
        blockedFlagsB[frameCounter] = true;
      }
    }
    // countBlocks is evaluated every frame, and a result of 0 in mode 8 also marks the current
    // level in clearFlags below.
    if(!achieved[achZeroMiss]) {
      int blocks = countBlocks();
      if(blocks == 0 && mode == 8) {
        achieved[achZeroMiss] = true;
        flashLevel = achZeroMiss;
        achievementTime = MainCanvas.instance.elapsedMillis;
      }
    }
    int remainingBlocks = countBlocks();
    if(remainingBlocks == 0 && mode == 8) {
      clearFlags[frameCounter] = true;
    }
    // The four checks are independent, so if eventCount passes several thresholds between frames
    // they are all earned in the same call and flashLevel ends on the highest; going from 20 to
    // 120 earns 11 and 12 together and leaves flashLevel at 12.
    if(!achieved[achScore10] && eventCount > 10) {
      achieved[achScore10] = true;
      flashLevel = achScore10;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }
    if(!achieved[achScore25] && eventCount > 25) {
      achieved[achScore25] = true;
      flashLevel = achScore25;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }
    if(!achieved[achScore100] && eventCount > 100) {
      achieved[achScore100] = true;
      flashLevel = achScore100;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }
    if(!achieved[achScore500] && eventCount > 500) {
      achieved[achScore500] = true;
      flashLevel = achScore500;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }
    if(!achieved[achCount250] && coins > 250) {
      achieved[achCount250] = true;
      flashLevel = achCount250;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }
    if(!achieved[achCount500] && coins > 500) {
      achieved[achCount500] = true;
      flashLevel = achCount500;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }

    // Needs state 49 in a level whose levelType2 is 1; the two checks below need the same state
    // with levelType2 6.
    if(!achieved[achLevel49] && state == 49 && levelType2 == 01) {
      achieved[achLevel49] = true;
      flashLevel = achLevel49;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }

    if(!achieved[achKind19] && mode == 0x13) {
      achieved[achKind19] = true;
      flashLevel = achKind19;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }

    if(!achieved[achKind12] && mode == 0x0C) {
      achieved[achKind12] = true;
      flashLevel = achKind12;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }

    if(!achieved[achLevel49Six] && state == 49 && levelType2 == 06) {
      achieved[achLevel49Six] = true;
      flashLevel = achLevel49Six;
      achievementTime = MainCanvas.instance.elapsedMillis;
    }

    if(!achieved[achLevel49SixFlag] && state == 49 && levelType2 == 06) {
      achieved[achLevel49SixFlag] = true;
    }

    // only levels of kind 0 or 9 count towards the "every level" achievements
    if(!achieved[achPerfectA]) {
      // missing turns true as soon as any level of kind 0 or 9 lacks its flag; levels of other
      // kinds are skipped, so they never block the achievement.
      boolean missing = false;
      for(int p = 0x00; p != levels.length; p++) {
        int     kind = ((Integer)levels[p][colVariant]).intValue();
        if((kind == 00) || (kind == 9)) {
          if(!blockedFlags[p]) {
            missing = true;
          }
        }
      }
      // Achievement A also needs difficulty 2 at the moment of the check, while B, C and the
      // all-cleared one need only their flags.
      if(!missing && difficulty == 2) {
        achieved[achPerfectA] = true;
      }
    }

    if(!achieved[achPerfectB]) {
      boolean missing = false;
      for(int p = 0x00; p != levels.length; p++) {
        int     kind = ((Integer)levels[p][colVariant]).intValue();
        if((kind == 00) || (kind == 9)) {
          if(!blockedFlagsB[p]) {
            missing = true;
          }
        }
      }
      if(!missing) {
        achieved[achPerfectB] = true;
      }
    }

    if(!achieved[achPerfectC]) {
      boolean missing = false;
      for(int p = 0x00; p != levels.length; p++) {
        int     kind = ((Integer)levels[p][colVariant]).intValue();
        if((kind == 00) || (kind == 9)) {
          if(!clearFlags[p]) {
            missing = true;
          }
        }
      }
      if(!missing) {
        achieved[achPerfectC] = true;
      }
    }

    // Marks the current level when mode 8 is reached while hasCheckpoint is false.
    if(mode == 8 && !hasCheckpoint) {
      missFlags[frameCounter] = true;
    }
    if(!achieved[achAllCleared]) {
      boolean missing = false;
      for(int p = 0x00; p != levels.length; p++) {
        int     kind = ((Integer)levels[p][colVariant]).intValue();
        if((kind == 00) || (kind == 9)) {
          if(!missFlags[p]) {
            missing = true;
          }
        }
      }
      if(!missing) {
        achieved[achAllCleared] = true;
      }
    }

    // Modes 11 to 13 skip past both branches to the boss code at the end, and modes 20 to 22 skip
    // to the chase code; every other mode runs the block below, which ends with a return.
    if(mode != 0x0B && mode != 0x0C && mode != 0x0D) {
      if(mode != 0x14 && mode != 0x15 && mode != 0x16) {
        // Modes 18, 19 and 26 update only the stage and the cameraBuffer records, then still reach
        // the camera code further down.
        if(mode == 0x12 || mode == 0x13 || mode == 0x1A) {
          updateStage();
          updateBullets(cameraBuffer);
        }
        if(mode == 0 || mode == 7 || mode == 8 || mode == 0x0A || mode == 0x0F || mode == 0x01 || mode == 0x03 || mode == 0x02 || mode == 0x04 || mode == 0x18 || mode == 0x19) {
          if(activeEnemyIndex != -01) {
            // Each cameraPoints record is 13 ints: spawn kind (0 when spent), left and right x,
            // base y, spawns left per side, alive cap per side, spawn delay per side, last spawn
            // time per side, and zone height. Spawn kinds 1 to 5 become enemy kinds 1000, 1000 or
            // 1005, 1005, 1011 and 1017; any other value keeps 1000.
            int     spawnKind = cameraPoints[activeEnemyIndex];
            int     enemyKind = 1000;
            if(spawnKind == 0x01) {
              enemyKind = 1000;
            }
            if(spawnKind == 0x02) {
              // For spawn kind 2, a random value below 75 gives kind 1000 and the rest give 1005.
              if(randomRange(0, 100) < 75) {
                enemyKind = 1000;
              }
              else {
                enemyKind = 1005;
              }
            }
            if(spawnKind == 3) {
              enemyKind = 1005;
            }
            if(spawnKind == 0x04) {
              enemyKind = 1011;
            }
            if(spawnKind == 5) {
              enemyKind = 1017;
            }
            int     sinceLeftSpawn = MainCanvas.instance.elapsedMillis - cameraPoints[activeEnemyIndex + 10];
            int     sinceRightSpawn = MainCanvas.instance.elapsedMillis - cameraPoints[activeEnemyIndex + 11];

            // Spawn positions sit just outside the zone: a zone from 500 to 900 spawns at 470 and
            // 930.
            int     leftX = cameraPoints[activeEnemyIndex + 1] - lockRange * 3 / 4;
            int     rightX = cameraPoints[activeEnemyIndex + 2] + lockRange * 3 / 4;

            // aliveCount is computed once per frame, before either side spawns, so both sides can
            // spawn in the same frame even when that reaches the combined cap.
            int aliveCount = countPickupsAhead(leftX) + countPickupsBehind(rightX);
            int maxAlive = (cameraPoints[activeEnemyIndex + 6] + cameraPoints[activeEnemyIndex + 7]);

            cachedDrawY = (aliveCount + cameraPoints[activeEnemyIndex + 4] + cameraPoints[activeEnemyIndex + 5]);

            // A side spawns only when its delay since its last spawn has passed, it has spawns
            // left, its own side is below its cap and the total is below the combined cap.
            if((
              (
                sinceLeftSpawn > cameraPoints[activeEnemyIndex + 8]
              ) && (
                (
                  cameraPoints[activeEnemyIndex + 4] > 0
                ) &&
                (
                  countPickupsAhead(leftX) < cameraPoints[activeEnemyIndex + 6]
                )
              )
            ) && ((aliveCount < maxAlive))) {
              // The left spawn passes 1 as the last int argument and the right spawn passes 0;
              // after spawning, the side's time is stamped and its remaining count drops by one.
              spawnEnemy(enemyKind, leftX, findSafeY(cameraPoints[activeEnemyIndex + 3], leftX, false), 01, null);
              cameraPoints[activeEnemyIndex + 10] = MainCanvas.instance.elapsedMillis;
              cameraPoints[activeEnemyIndex + 4]--;
            }

            if((
              (
                sinceRightSpawn > cameraPoints[activeEnemyIndex + 9]
              ) && (
                (
                  cameraPoints[activeEnemyIndex + 5] > 0
                ) &&
                (
                  countPickupsBehind(rightX) < cameraPoints[activeEnemyIndex + 7]
                )
              )
            ) && ((aliveCount < maxAlive))) {
              spawnEnemy(enemyKind, rightX, findSafeY(cameraPoints[activeEnemyIndex + 3], rightX, false), 0, null);
              cameraPoints[activeEnemyIndex + 11] = MainCanvas.instance.elapsedMillis;
              cameraPoints[activeEnemyIndex + 5]--;
            }

            // The zone ends only when both sides have used all their spawns and nothing is counted
            // on either side; slot 0 becomes 0, so the scan below never picks this zone again.
            if(
              cameraPoints[activeEnemyIndex + 4] == 0 &&
              cameraPoints[activeEnemyIndex + 5] == 0 &&
              countPickupsAhead(leftX) == 0 &&
              countPickupsBehind(rightX) == 0
            ) {
              cameraPoints[activeEnemyIndex] = 0x00;
              activeEnemyIndex = -01;
            }
          }
          // A zone's box runs from its left x to its right x, and from its base y minus its height
          // down to its base y: with 200, 400, 300 and height 100 it is Rect(200, 200, 200, 100).
          // It starts only while isAirborne() is true, and the loop does not stop at a match, so
          // the last matching zone wins; both side timers start at now, so each side first waits
          // its full delay.
          if(activeEnemyIndex == -01) {
            for(int p = 0x00; p != cameraPoints.length / 0x0D; p++) {
              int base = p * 0x0D;
              if(cameraPoints[base] != 0) {
                if(new Rect(
                  cameraPoints[base + 1],
                  cameraPoints[base + 3] - cameraPoints[base + 12],
                  cameraPoints[base + 2] - cameraPoints[base + 1],
                  cameraPoints[base + 12]).contains(heroX2, heroY)) {
                  if(isAirborne()) {
                    activeEnemyIndex = base;
                    cameraPoints[activeEnemyIndex + 10] = MainCanvas.instance.elapsedMillis;
                    cameraPoints[activeEnemyIndex + 11] = MainCanvas.instance.elapsedMillis;
                  }
                }
              }
            }
          }

          // Each barrelTable record is 16 ints: type (1 to 6 when active), move kind, park start
          // time, x and y, last update time, path id, path duration in ms, previous x and y,
          // progress out of 10000, and end behaviour. Move kinds 1 and 2 travel forward and back,
          // and 4 and 5 are parked at the start and the end.
          for(int p = 0x00; p != barrelTable.length / 0x10; p++) {
            int base = p * 0x10;
            if(barrelTable[base] == 0x01 ||
               barrelTable[base] == 0x02 ||
               barrelTable[base] == 0x03 ||
               barrelTable[base] == 0x04 ||
               barrelTable[base] == 0x05 ||
               barrelTable[base] == 0x06
            ) {
              int     moveKind = barrelTable[base + 01];
              if((barrelTable[base + 01] != 2) && (barrelTable[base + 01] != 1)) {
                if(moveKind == 0x04 || moveKind == 0x05) {
                  // While parked the previous position equals the current one, so a hero standing
                  // on the object is moved by zero.
                  barrelTable[base + 10] = barrelTable[base + 3];
                  barrelTable[base + 11] = barrelTable[base + 4];
                  int     waited = MainCanvas.instance.elapsedMillis - barrelTable[base + 2];

                  // Types 1 and 6 never leave a parked state; the others, after waiting
                  // fleeDistance, leave the start going forward from 0 or leave the end going back
                  // from 10000.
                  if(waited > fleeDistance && barrelTable[base] != 0x01 && barrelTable[base] != 0x06) {
                    if(barrelTable[base + 01] == 0x04) {
                      changeEnemyState(base, 01);
                      barrelTable[base + 13] = 00;
                    } else {
                      changeEnemyState(base, 0x02);
                      barrelTable[base + 13] = 10000;
                    }
                  }
                }
              } else {
                // progress along the path is kept in units of 1/10000
                int     elapsed = MainCanvas.instance.elapsedMillis - barrelTable[base + 5];
                // The step is this frame's share of the path: a 40 ms frame on a path lasting 2000
                // ms gives 40 * 10000 / 2000 = 200, which is 2 percent. The duration slot is a
                // divisor, so it must not be 0.
                int     step = elapsed * 10000 / barrelTable[base + 7];
                int     progress = barrelTable[base + 13];
                if(barrelTable[base + 01] == 0X01) {
                  progress += step;
                }
                if(barrelTable[base + 01] == 0X02) {
                  progress -= step;
                }

                // Running past the end parks the object at 10000 when end behaviour is 0, or
                // restarts it forward from 0 when it is 1.
                if(progress > 10000) {
                  if(barrelTable[base + 14] == 00) {
                    changeEnemyState(base, 0X05);
                    progress = 10000;
                  }
                  if(barrelTable[base + 14] == 0X01) {
                    changeEnemyState(base, 0X01);
                    progress = 0;
                  }
                }

                // Running back past the start always parks the object at 0 with move kind 4.
                if(progress < 0) {
                  changeEnemyState(base, 0X04);
                  progress = 0;
                }
                barrelTable[base + 13] = progress;
                // Progress is turned back into a distance along path slot 6: at duration 2000 and
                // progress 5000 the point is 1000 along, and getPathPoint writes that point's x
                // and y into point.
                int     distance = barrelTable[base + 7] * progress / 10000;
                int     point[] = new int[2];
                int     segment[] = new int[1];
                getPathPoint(barrelTable[base + 6], distance, point, segment);

                // The old position is saved before it is overwritten, so the platform carry below
                // can use this frame's movement.
                barrelTable[base + 10] = barrelTable[base + 3];
                barrelTable[base + 11] = barrelTable[base + 4];
                barrelTable[base + 3] = point[0];
                barrelTable[base + 4] = point[1];
              }
            }
            // The last update time is stamped for every record, moving or not, so the next elapsed
            // value covers a single frame.
            barrelTable[base + 5] = MainCanvas.instance.elapsedMillis;
          }

          updatePlayer();

          // carried along by the platform the hero stands on
          if(targetIndex != -1) {
            // targetIndex is a record number, so multiplying by 16 gives its base; the platform's
            // movement this frame is added to the anchor before the hero's state, position and
            // hits are worked out again.
            int base = 0x10 * targetIndex;
            int     dx = (barrelTable[base + 3] - barrelTable[base + 10]);
            int     dy = (barrelTable[base + 4] - barrelTable[base + 11]);

            anchorX += dx;
            anchorY += dy;

            updateState(true);
            // The hero's last position is not refreshed while state is 14.
            if(state != 14) {
              lastX = heroX2;
              lastY = heroY;
            }

            updatePlayer();

            updateHitPoints();

            updateHeroStates();
          }

          updateBullets(cameraBuffer);

          updateBullets(effectsB);

          updateState(true);

          drainEnergy();
          updateHitPoints();
          updateHeroStates();

          // Energy is regained only after more than 40 ms has passed since the last tick; 50 ms
          // gives 50 * 20 / 100 = 10, and the total is kept within 0 to 10000.
          long    sinceTick = MainCanvas.instance.elapsedMillis - lastScoreTick;
          if(sinceTick > 40L) {
            lastScoreTick = MainCanvas.instance.elapsedMillis;

            energy = (int)(energy + sinceTick * scoreRate / 100L);
            energy = MathUtil2.clamp(energy, 00, 10000);
          }

          updateEntities();

          // Pickup box around the hero's feet: with the hero at 100, 194 it is Rect(93, 126, 14,
          // 68).
          Rect    bounds = new Rect(
            (heroX2 - heroHalfWidth),
            ((heroY + (heroYOffset << 01))),
            heroHalfWidth<<01,
            (-heroYOffset << 01));

          // Each bonusItems record is 5 ints: kind (0 when empty), state (1 available, 2 taken),
          // time taken, and x and y. Kinds 1 and 2 give a reward, kind 3 advances the mode by one,
          // and kind 4 is a checkpoint.
          for(int p = 0x00; p != bonusItems.length / 0x05; p++) {
            int base = p * 0x05;
            if(bonusItems[base] != 0x00) {
              int     itemKind = bonusItems[base];
              int     itemState = bonusItems[base + 01];

              if(bounds.contains(bonusItems[base + 03], bonusItems[base + 04])) {
                if((itemKind == 01 || itemKind == 02) && (itemState == 01)) {
                  enemiesKilled++;
                  bonusItems[base + 01] = 02;
                  bonusItems[base + 02] = MainCanvas.instance.elapsedMillis;
                  // A random value above 70 grants score; otherwise health is granted. The amount
                  // and the hit-mark resource depend on difficulty; a difficulty outside 0 to 2
                  // grants nothing but still shows resource 3. Score is left unclamped, while
                  // health is kept within 0 to 100.
                  if(randomRange(0, 100) > 70) {
                    int resourceId = 03;
                    if(difficulty == 0) {
                      resourceId = 15;
                      score += 10;
                    }
                    if(difficulty == 1) {
                      resourceId = 16;
                      score += 50;
                    }
                    if(difficulty == 2) {
                      resourceId = 04;
                      score += 100;
                    }
                    addHitMark(resourceId, heroX2, heroY);
                  }
                  else {
                    int resourceId = 03;
                    if(difficulty == 0) {
                      resourceId = 17;
                      health += 50;
                    }
                    if(difficulty == 1) {
                      resourceId = 03;
                      health += 10;
                    }
                    if(difficulty == 2) {
                      resourceId = 03;
                      health += 10;
                    }
                    addHitMark(resourceId, heroX2, heroY);
                    health = MathUtil2.clamp(health, 0, 100);
                  }
                }
                if((itemKind == 03) && (itemState == 01)) {

                  bonusItems[base + 01] = 02;
                  bonusItems[base + 02] = MainCanvas.instance.elapsedMillis;

                  setMode(getMode() + 01);
                  lastAlertTime = MainCanvas.instance.elapsedMillis;
                }

                // checkpoint: remember the current objects, spawn points and hero position
                if((itemKind == 04) && (itemState == 01)) {

                  // A checkpoint empties its record entirely instead of marking it taken, so it
                  // can fire only once. It copies objects into enemyFlags and cameraPoints into
                  // savedEnemies one element at a time, so both targets must be at least as long
                  // as their sources.
                  bonusItems[base] = 0x00;
                  hasCheckpoint2 = true;

                  for(int i = 0x00; i != objects.length; i++) {
                    enemyFlags[i] = objects[i];
                  }

                  for(int i = 0x00; i != cameraPoints.length; i++) {
                    savedEnemies[i] = cameraPoints[i];
                  }
                  savedX = heroX2;
                  savedY = heroY;

                  lastBossHitTime = MainCanvas.instance.elapsedMillis;
                }
              }
            }
          }

          checkFireHits();

          // Each bullets record is 9 ints: state, kind and start time are read here. A kind 3
          // bullet in state 1 moves to state 102 once it has existed longer than the length of
          // animation 43 in objects.anm3.
          for(int p = 0x00; p != bullets.length / 0x09; p++) {
            int base = p * 0x09;
            int     lifeTime = MainCanvas.instance.elapsedMillis - bullets[base + 02];

            int     bulletState = bullets[base];
            if(bulletState != 0x00) {
              int     bulletKind = bullets[base + 01];

              if(bulletState == 1) {
                if(bulletKind == 0x03) {
                  Animation anim = Animation.load("objects.anm3", "43");
                  if(lifeTime > anim.getLength()) {
                    changeBulletState(base, 102);
                  }
                }
              }
            }
          }

          // Each effects2 record is 6 ints: active flag, start time, x and y, and the time of the
          // last spark. Every 100 ms a hit mark 8 appears within 20 either side of x and up to 60
          // above y.
          for(int p = 0x00; p != effects2.length / 0x06; p++) {
            int base = p * 0x06;
            if(effects2[base] == 1) {
              int     sinceMark = MainCanvas.instance.elapsedMillis - effects2[base + 05];
              int     lifeTime = MainCanvas.instance.elapsedMillis - effects2[base + 02];
              if(sinceMark > respawnTicks) {
                effects2[base + 05] = MainCanvas.instance.elapsedMillis;
                addHitMark(8, effects2[base + 03] + randomRange(0, (hitHalfWidth << 01)) - hitHalfWidth, effects2[base + 04] - randomRange(0, hitHalfHeight));
              }

              // Counter 0 values 0 to 4 give a lifetime of 7000 to 15000 ms in steps of 2000; for
              // example, 2 gives 11000. Any other value keeps 7000.
              int     limit = stageLimit;
              switch(getCounter(00)) {
                case 0:
                  limit = stageLimit;
                  break;
                case 1:
                  limit = stageLimit + 2000;
                  break;
                case 2:
                  limit = stageLimit + 4000;
                  break;
                case 3:
                  limit = stageLimit + 6000;
                  break;
                case 4:
                  limit = stageLimit + 8000;
                  break;
                default:
                  break;
              }
              if(lifeTime > limit) {
                effects2[base] = 0x00;
              }
            }
          }

          if(activePickup == -01) {
            // Each particles record is 9 ints: active flag, x range, y range, used flag, animation
            // file number, variant, and anchor id. A door fires only once, because its used flag
            // is set, and only while state is 10, 11 or 60.
            for(int p = 00; p != particles.length / 9; p++) {
              int base = p * 9;
              if(particles[base] == 1) {
                if(new Rect(
                  particles[base + 1],
                  particles[base + 3],
                  particles[base + 2] - particles[base + 1],
                  particles[base + 4] - particles[base + 3]).contains(heroX2, heroY)) {
                  if(((state == 11) || (state == 10) || (state == 60))) {
                    if(particles[base + 5] == 0) {
                      particles[base + 5] = 1;
                      activePickup = base;

                      animSetName = "" + particles[base + 6] + ".mov3";
                      animSetVariant = ("" + particles[base + 7]);

                      String  key = "201_" + particles[base + 8];
                      // Hashtable.get returns null for an absent key, so every door's anchor id
                      // must be present in anchorTable.
                      exitX = ((int[])(anchorTable.get(key)))[01];
                      Animation.preload(animSetVariant, 240, 297);

                      Animation anim = Animation.load(animSetName, animSetVariant);
                      // The camera move for the door runs from the current view point to the
                      // LOCATOR point found in the door's animation; mode 10 below interpolates
                      // between the two.
                      targetXB = Animation.findPoint(anim, true, 0x00, "LOCATOR", true);
                      targetYB = Animation.findPoint(anim, false,  0x00, "LOCATOR", true);

                      targetXA = camX[0x00];
                      targetYA = camY[0x00];

                      changeState(11);

                      // The hero faces toward the exit: if it stands to the right of exitX, facing
                      // is 0.
                      if(heroX2 > exitX) {
                        facing = 0;
                      } else {
                        facing = 1;
                      }

                      // The values passed to setState here and in the branches below match the
                      // mode checks that follow, so a mode branch moves on to the next once its
                      // delay has run out.
                      setState(10);
                    }
                  }
                }
              }
            }
          }

          checkTriggers();

          updateMovingCollision();
        }
        if(mode == 0x0F) {
          updateCutscene();
        }
        if(mode == 5) {
          updateEvents();
        }
        if(mode == 0) {
          resetLanes(cameraX2, cameraY2, false);
          checkEndZone();
        }
        // Pans the camera from moveToX, moveToY to bombX, bombY over 1000 ms of the mode.
        if(mode == 7) {
          int     delta = MainCanvas.instance.elapsedMillis-startTime;
          resetLanes(MathUtil2.interpolate(moveToX, bombX, 1000L, delta, 10L), MathUtil2.interpolate(moveToY, bombY, 1000L, delta, 10L), true);
        }
        // Pans the camera toward the door's locator over 500 ms. A hero who walks past exitX in
        // the facing direction is held there and given state 10; once state is 10 and 500 ms have
        // passed, the level loads with 15 if the variant equals lastSoundName and 14 otherwise.
        if(mode == 0x0A) {
          int     delta = MainCanvas.instance.elapsedMillis - startTime;
          resetLanes(MathUtil2.interpolate(targetXA, targetXB, 500L, delta, 10L), MathUtil2.interpolate(targetYA, targetYB, 500L, delta, 10L), true);
          if((
            (heroX2 < exitX) && (facing == 0)
          )) {
            heroX2 = exitX;
            changeState(0X0A);
          }
          if((
            (heroX2 > exitX) && (facing == 1)
          )) {
            heroX2 = exitX;
            changeState(0X0A);
          }

          if(((state == 0X0A) && (delta > 500))) {

            if(animSetVariant.equals(lastSoundName)) {
              loadLevel(animSetName, animSetVariant, false, 0x0F);
            } else {
              loadLevel(animSetName, animSetVariant, false, 0x0E);
            }
          }

        }
        // Moves the camera from targetX2, targetY2 to platformX, platformY over 1000 ms, then runs
        // the reaction that platformType selects and shows the auxIndex string when one is set.
        if(mode == 0x01) {
          int     delta = MainCanvas.instance.elapsedMillis - startTime;
          resetLanes(MathUtil2.interpolate(targetX2, platformX, 1000L, delta, 10L), MathUtil2.interpolate(targetY2, platformY, 1000L, delta, 10L), true);

          if(delta > 1000) {
            setState(0X03);
            if(platformType == 01) {
              reactToTileStep(collisionIndex);
            }
            if(platformType == 0x02) {
              triggerPlatformEvent(collisionIndex);
            }
            if(platformType == 3) {
              triggerObjectEvent(collisionIndex);
            }
            if(auxIndex != -1) {
              messageText2 = ResourceLoader.getString(auxIndex);
              lastNoticeTime = MainCanvas.instance.elapsedMillis;
            }
          }
        }
        if(mode == 3) {
          int     delta = MainCanvas.instance.elapsedMillis - startTime;
          // Waits 1350 ms, or 1500 ms for platform type 2, before moving on.
          int     waitTime = 1000+350;
          if(platformType == 0x02) {
            waitTime = 1500;
          }
          if(delta > waitTime) {
            setState(0x02);
          }
        }
        // Moves the camera back over 1000 ms; afterwards a bonusMode of 0 or 15 picks the next
        // mode, and any other value leaves mode 2 running.
        if(mode == 0x02) {
          int     delta = MainCanvas.instance.elapsedMillis - startTime;
          resetLanes(MathUtil2.interpolate(platformX, targetX2, 1000L, delta, 10L), MathUtil2.interpolate(platformY, targetY2, 1000L, delta, 10L), true);
          if(delta > 1000) {
            if(bonusMode == 00) {
              setState(0x00);
            }
            if(bonusMode == 0x0F) {
              setState(0X0F);
            }
          }
        }

        // camera centred on the view point, clamped to the map except in level type 7
        int     viewX = camX[0x00] - 120;
        // The offsets 120 and 148 centre a view 240 wide and 297 tall on the view point; on a map
        // 1000 wide, a view point at x 300 gives 180, and one at x 50 gives -70, which is clamped
        // to 0.
        int     viewY = camY[0x00] - 148;

        if(levelType2 != 7) {
          fillCameraState(new int[]{0x00, 00, 00, 00});
          viewX = MathUtil2.clamp((camX[0x00] - 120), 00, (Camera.getWidth()-240));
          viewY = MathUtil2.clamp((camY[0x00] - 148), 00, (Camera.getHeight()-(148+149)));
        }

        // The sway is added after clamping, so it can shift the view slightly past the map edge.
        computeSway(scrollOffsets);

        Camera.setPosition(viewX + scrollOffsets[00], viewY + scrollOffsets[0X01]);

        // Mode 9 rebuilds the geometry and starts the level only after the camera has been placed
        // for this frame.
        if(mode == 0x09) {
          resetGeometry();
          startLevel();
        }
        return;
      }

      // chase stage
      int     sinceFrame;
      // Time is added only in chunks longer than 50 ms, and the mark is then reset, so shorter
      // frames add up until they pass 50 ms.
      if((sinceFrame = MainCanvas.instance.elapsedMillis - carEndTime) > 50) {
        carEndTime = MainCanvas.instance.elapsedMillis;
        carBonus += sinceFrame;
      }
      long    stateTime = MainCanvas.instance.elapsedMillis - stateStartTime;
      updateStageControls();
      // Counts objects of kind 2022 within the very wide bounds passed here, which is how the code
      // decides that a wave of cars has gone.
      int     carCount = countObjectsInArea(-10000, 10000, -100000, 100000, 2022);
      // Once state is 64, the hero climbing above -148 switches to mode 21.
      if(state == 64 && heroY < -148 && mode != 21) {
        setState(21);
      }
      // A new wave of four cars spawns only when none are left and before carBonus passes 100000.
      // Each car gets a random x in its lane, or the hero's x when randomRange(0, 10) exceeds 7.
      // It appears below the view at y 445 to 474 with state 46 or above it at -148 to -177 with
      // state 45, and its slot 21 gets 4000 plus up to 4000.
      if(carCount == 0 && carBonus < 100000) {
        for(int lane = 0; lane != 4; lane++) {
          int     spawnX = randomRange(bossArea.x + lane * bossArea.width / 4, bossArea.x + (lane + 1) * bossArea.width / 4);
          if(randomRange(0, 10) > 7) {
            spawnX = heroX2;
          }
          int     car;
          if(randomRange(0, 10) > 5) {
            car = spawnEnemy(2022, spawnX, randomRange(445, 474), 1, null);
            setObjectState(car, 46);
          } else {
            car = spawnEnemy(2022, spawnX, -randomRange(148, 177), 1, null);
            setObjectState(car, 45);
          }
          objects[car + 21] = (int) wanderInterval + randomRange(0, (int) wanderInterval);
        }
      }
      updateStageEntities();
      health = MathUtil2.clamp(health, 0, 100);
      // At zero health state 56 starts; during it a spark appears near the hero every 150 ms, and
      // after 3000 ms in mode 20 the mode becomes 22.
      if(health == 0 && state != 56) {
        changeState(56);
      }
      if(state == 56) {
        if(MainCanvas.instance.elapsedMillis - lastHitTime2 > 150) {
          lastHitTime2 = MainCanvas.instance.elapsedMillis;
          addHitMark(9, randomRange(heroX2 - 17, heroX2 + 17), randomRange(heroY - 17, heroY + 17));
        }
        if(stateTime > 3000L && mode == 20) {
          setState(22);
        }
      }
      boolean showDialog = false;
      // The else-if chain shows at most one message per frame, in the order 171 to 174; the first
      // waits for carBonus to pass 700, and each later one needs the previous flag and a mode
      // other than 14.
      if(!enemyCrash && carBonus > 700) {
        showDialog = true;
        enemyCrash = true;
        currentTrigger = 171;
        changeState(50);
      } else if(!enemyHit && enemyCrash && mode != 14) {
        showDialog = true;
        enemyHit = true;
        currentTrigger = 172;
        changeState(50);
      } else if(!enemyPass && enemyHit && enemyCrash && mode != 14) {
        showDialog = true;
        enemyPass = true;
        currentTrigger = 173;
        changeState(50);
      } else if(!carDone && enemyPass && enemyHit && enemyCrash && mode != 14) {
        showDialog = true;
        carDone = true;
        currentTrigger = 174;
        changeState(50);
      }
      // With no cars left after 100000, the messages 175 to 177 follow in turn, and once the last
      // has been shown state 64 is set.
      if(carCount == 0 && carBonus > 100000 && state != 64) {
        if(!bonusTaken) {
          showDialog = true;
          bonusTaken = true;
          currentTrigger = 175;
        } else if(!carBlocked && bonusTaken && mode != 14) {
          showDialog = true;
          carBlocked = true;
          currentTrigger = 176;
        } else if(!carLocked && carBlocked && mode != 14) {
          showDialog = true;
          carLocked = true;
          currentTrigger = 177;
        }
        if(carLocked && mode != 14) {
          changeState(64);
        }
      }
      // Every dialog sets mode 14, plays sound 1 and clears held keys, which keeps the next
      // message of a chain waiting until the mode changes again.
      if(showDialog) {
        setState(14);
        SoundManager.instance.play(1);
        MainCanvas.instance.resetKeys();
      }
      updateEntities();
      return;
    }

    // boss stage
    long    stateTime = MainCanvas.instance.elapsedMillis - stateStartTime;
    // The boss dialogs run 212 after 1000 ms, then 213, 241 and 519; 520 appears once phase 2 is
    // reached, and 214 appears 1000 ms after defeat.
    long    sinceStart = MainCanvas.instance.elapsedMillis - startTime;
    updateStageControls();
    boolean showDialog = false;
    if(!milestoneA && sinceStart > 1000L) {
      showDialog = true;
      milestoneA = true;
      currentTrigger = 212;
    } else if(!crashed && milestoneA && mode != 14) {
      showDialog = true;
      crashed = true;
      currentTrigger = 213;
      changeState(50);
    } else if(!boosted && crashed && milestoneA && mode != 14) {
      showDialog = true;
      boosted = true;
      currentTrigger = 241;
      changeState(50);
    } else if(!finishFlag && boosted && crashed && milestoneA && mode != 14) {
      showDialog = true;
      finishFlag = true;
      currentTrigger = 519;
      changeState(50);
    }
    if(bossPhase == 2 && !lapFlag && mode != 14) {
      showDialog = true;
      lapFlag = true;
      currentTrigger = 520;
      changeState(50);
    }
    if(bossPhase == 7 && MainCanvas.instance.elapsedMillis - bossMoveStep > 1000 && !milestoneF && mode != 14) {
      showDialog = true;
      milestoneF = true;
      currentTrigger = 214;
      changeState(50);
    }
    if(showDialog) {
      setState(14);
      SoundManager.instance.play(1);
      MainCanvas.instance.resetKeys();
    }
    // Every 5000 ms, counted from lastSpawnTime2, an idle boss starts phase 1.
    if(MainCanvas.instance.elapsedMillis - lastSpawnTime2 > 5000 && bossPhase == 0) {
      bossPhase = 1;
      bossMoveStep = MainCanvas.instance.elapsedMillis;
      lastSpawnTime2 = MainCanvas.instance.elapsedMillis;
      bossSpawned = false;
    }
    // phase 1: a volley in one of five patterns, fewer shots once the arms are down
    if(bossPhase == 1) {
      // One volley is fired 250 ms into the phase, with shots delayed 200 ms apart. Patterns 0 to
      // 4 are random points, a row, a diagonal down to the right, a diagonal down to the left, and
      // a column. With 7 shots the diagonal steps 240 / 7 = 34 across and 222 / 7 = 31 down from
      // 48, 89. The divisions by shotCount sit inside the loops, so 0 shots never divides.
      int     phaseTime = MainCanvas.instance.elapsedMillis - bossMoveStep;
      int     animLength = Animation.load("boss_3.anm3", "12").getLength();
      if(phaseTime > 250 && !bossSpawned) {
        bossSpawned = true;
        int     shotCount = 7;
        if(!bossLeftArmUp) {
          shotCount = 4;
        }
        if(!bossRightArmUp) {
          shotCount = 0;
        }
        int     pattern = randomRange(0, 4);
        if(pattern == 0) {
          for(int n = 0; n != shotCount; n++) {
            spawnBossShot(randomRange(playArea.x, playArea.x + playArea.width), randomRange(playArea.y, playArea.y + playArea.height), n * 200,
              kindLarge);
          }
        }
        if(pattern == 1) {
          int     rowY = randomRange(playArea.y, playArea.y + playArea.height);
          for(int n = 0; n != shotCount; n++) {
            spawnBossShot(playArea.x + n * (playArea.width / shotCount), rowY, n * 200, kindLarge);
          }
        }
        if(pattern == 2) {
          for(int n = 0; n != shotCount; n++) {
            spawnBossShot(playArea.x + n * (playArea.width / shotCount), playArea.y + n * (playArea.height / shotCount), n * 200, kindLarge);
          }
        }
        if(pattern == 3) {
          for(int n = 0; n != shotCount; n++) {
            spawnBossShot(playArea.x + playArea.width - n * (playArea.width / shotCount), playArea.y + n * (playArea.height / shotCount), n * 200,
              kindLarge);
          }
        }
        if(pattern == 4) {
          int     columnX = randomRange(playArea.x, playArea.x + playArea.width);
          for(int n = 0; n != shotCount; n++) {
            spawnBossShot(columnX, playArea.y + n * (playArea.height / shotCount), n * 200, kindLarge);
          }
        }
      }
      // Phase 1 ends when the length of animation 12 has passed, returning to idle phase 0.
      if(phaseTime > animLength) {
        bossPhase = 0;
      }
    }
    updateStageEntities();
    health = MathUtil2.clamp(health, 0, 100);
    // The boss loses 5 health at most every 100 ms while the point 130 above the hero lies in its
    // box, so 200 hits empty it from 1000.
    if(bonusMode2 == 1 && MainCanvas.instance.elapsedMillis - lastBossShotTime > 100
        && new Rect(bossX - halfWidth, bossY - halfHeight, halfWidth << 1, halfHeight).contains(heroX2, heroY - aimOffsetY)) {
      lastBossShotTime = MainCanvas.instance.elapsedMillis;
      bossHealth -= 5;
      bossHealth = MathUtil2.clamp(bossHealth, 0, 1000);
      addHitMark(9, randomRange(heroX2 - 17, heroX2 + 17), randomRange(heroY - aimOffsetY - 17, heroY - aimOffsetY + 17));
    }
    if(health == 0 && state != 56) {
      changeState(56);
    }
    if(state == 56) {
      if(MainCanvas.instance.elapsedMillis - lastHitTime2 > 150) {
        lastHitTime2 = MainCanvas.instance.elapsedMillis;
        addHitMark(9, randomRange(heroX2 - 17, heroX2 + 17), randomRange(heroY - 17, heroY + 17));
      }
      // After 3000 ms of state 56 in mode 11 the mode becomes 13.
      if(stateTime > 3000L && mode == 11) {
        setState(13);
      }
    }
    // The left arm drops below 700 health and the right below 500, which cut phase 1 volleys to 4
    // shots and then to none.
    if(bossLeftArmUp && bossHealth < 700) {
      bossLeftArmUp = false;
    }
    if(bossRightArmUp && bossHealth < 500) {
      bossRightArmUp = false;
    }
    // Phase 2 starts only from idle phase 0, once both arms are down.
    if(!bossLeftArmUp && !bossRightArmUp && bossPhase == 0) {
      bossPhase = 2;
      bossMoveStep = MainCanvas.instance.elapsedMillis;
      bossSpawned = false;
    }
    // One small shot is fired 48 below the boss at 800 ms, and phase 3 begins when animation 18
    // has played out.
    if(bossPhase == 2) {
      int     phaseTime = MainCanvas.instance.elapsedMillis - bossMoveStep;
      int     animLength = Animation.load("boss_3.anm3", "18").getLength();
      if(phaseTime > 800 && !bossSpawned) {
        bossSpawned = true;
        spawnBossShot(bossX, bossY + 48, 0, kindSmall);
      }
      if(phaseTime > animLength) {
        bossPhase = 3;
        bossMoveStep = MainCanvas.instance.elapsedMillis;
      }
    }
    // Phases 3 to 6 loop until defeat: the boss rises from y 0 to -148 over 2000 ms, drops a shot
    // from 222 above the play area every 500 ms for 5000 ms, returns over 2000 ms, then waits 8000
    // ms. Phase 1 cannot return, because it needs phase 0.
    if(bossPhase == 3) {
      int     phaseTime = MainCanvas.instance.elapsedMillis - bossMoveStep;
      bossY = MathUtil2.interpolate(0L, -148L, 2000L, phaseTime, 10L);
      if(phaseTime > 2000) {
        bossPhase = 4;
        bossMoveStep = MainCanvas.instance.elapsedMillis;
      }
    }
    if(bossPhase == 4) {
      int     phaseTime = MainCanvas.instance.elapsedMillis - bossMoveStep;
      if(MainCanvas.instance.elapsedMillis - lastSpawnTime2 > pulseInterval) {
        spawnBossShot(randomRange(playArea.x, playArea.x + playArea.width), playArea.y - 222, 0, kindSmall);
        lastSpawnTime2 = MainCanvas.instance.elapsedMillis;
      }
      if(phaseTime > 5000) {
        bossPhase = 5;
        bossMoveStep = MainCanvas.instance.elapsedMillis;
      }
    }
    if(bossPhase == 5) {
      int     phaseTime = MainCanvas.instance.elapsedMillis - bossMoveStep;
      bossY = MathUtil2.interpolate(-148L, 0L, 2000L, phaseTime, 10L);
      if(phaseTime > 2000) {
        bossPhase = 6;
        bossMoveStep = MainCanvas.instance.elapsedMillis;
      }
    }
    if(bossPhase == 6 && MainCanvas.instance.elapsedMillis - bossMoveStep > 8000) {
      bossPhase = 3;
      bossMoveStep = MainCanvas.instance.elapsedMillis;
    }
    // The check against phase 7 makes onBossDefeated run once; 5000 ms later, mode 11 becomes 12.
    if(bossHealth == 0 && bossPhase != 7) {
      bossPhase = 7;
      bossMoveStep = MainCanvas.instance.elapsedMillis;
      onBossDefeated();
    }
    if(bossPhase == 7 && MainCanvas.instance.elapsedMillis - bossMoveStep > 5000 && mode == 11) {
      setState(12);
    }
  }
}
