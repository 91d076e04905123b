/*
 * Holds tuning values and per-frame update logic for three kinds of entities packed into the
 * shared int array enemies. Each entity sits at a base slot i, with fields at fixed offsets: i+1
 * state, i+2 state start time, i+5/i+6 position and i+7 last update time. updateEnemy2 moves
 * walkers through timed and proximity-based state changes. updateProjectile moves vertical ships
 * and spawns their bullets. updateBoss cycles a boss through descend, attack, retreat and wait
 * phases while tracking four arms in parallel arrays. All timing is the difference between
 * GameCanvas.instance.elapsed and stored timestamps.
 */
import java.util.Hashtable;
import java.util.Random;

public final class GameData {
    public static GameData instance = null;
    private Random random;
    private long bossSpawnDelay = 18000L;
    private long climbSpeed = 10000L;
    private long diveTriggerDistance = 6000L;
    private long delayD = 4000L;
    private long attackDistance = 4000L;
    private long enemyFireDelay = 4000L;
    private long fleeDelay = 4000L;
    private long delayJ = 2000L;
    private long delayM = 3500L;
    /**
     * Used by updateEnemy2 as walking speed in units per 100000 ms: 4000 * 1000 ms / 100000 gives
     * 40 pixels after one second.
     */
    private long bossShotInterval = 4000L;
    private long alertDelay = 1400L;
    private long delayR = 5400L;
    private long bossTimeout = 10000L;
    private long blinkInterval2 = 350L;
    private long bossLaunchDelay = 7000L;
    private long delayT = 2000L;
    private long escortDelay = 5000L;
    private long bulletDelay = 250L;
    private long bombDelay2 = 3000L;
    private long pauseDelay = 100L;
    private long fireIntervalBase = 4000L;
    /**
     * Drift speed for ships in state 49, in units per 100000 ms: after 1000 ms a ship has moved
     * 22000 * 1000 / 100000 = 220 pixels down.
     */
    private long scrollSpeed = 22000L;
    public int difficulty = 0; 

    public static int[] frameIds = new int[]{78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};
    /**
     * Distance probed ahead of a walker for ground and walls, negated when it walks toward smaller
     * x.
     */
    private int stepSize = 15; 
    private int enemyWidth = 15; 
    private int enemyHeight = 50; 
    private int alignTolerance = 36; 
    private int attackRange = 35; 
    private int alertWidth = 120; 
    private int alertHeight = 50; 
    private int strikeWidth = 7; 
    private int strikeHeight = 150; 
    private int offsetX2 = 10; 
    private int offsetY2 = -30; 
    private int bombOffsetY = -20; 
    private int heroState = 10; 
    private int heroX = 100; 
    private int heroY = 194; 
    public int level = 0;
    public int score = 0;
    private int attackType = 0; 
    public int mode = -1; 
    private int eventTime2;
    private int dropInterval = 1000; 
    private Object[] tileMap; 
    private int[] enemies;
    private int eventId2 = -1; 
    private int[] bulletsA;
    private int kindBossHoming = 3; 
    private int kindBossRetreat = 4; 
    private int kindEnemyCar = 5; 
    private boolean introDone = false;
    private boolean escapeDone = false;
    private int lastCameraTime = 0; 
    private boolean bossMode = false; 
    private int lastRainTime = 0; 
    private int lastIdleTime = 0; 
    private int lastKeyTime = 0; 
    /**
     * The four arm arrays are indexed by arm number 0..3 and must keep the same length, because
     * every loop in updateBoss bounds itself by armFrames.length.
     */
    private int[] armFrames = new int[4]; 
    /**
     * Despite its name, updateBoss stores timestamps here: when an arm last changed state or last
     * took damage.
     */
    private int[] armOffsetY = new int[4]; 
    private int[] pieceHealth = new int[4]; 
    private int[] armHitX = new int[4]; 
    private int[] armHitY = new int[4]; 
    private int[] pieceLastShot = new int[4]; 
    private int[] values;
    private int bossAttackMode = 2; 
    /**
     * Bounds for random shot targets in updateProjectile: x from 96 to 576, y from 192 to 672.
     */
    private Rect playArea = new Rect(96, 192, 480, 480);
    private int hitHalfWidth3 = 27; 
    private int hitHalfHeight3 = 45; 
    private int shipHalfWidth = 34; 
    private int shipHalfHeight = 45; 
    private Hashtable anchors = null; 
    public static int[] weights = {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5}; 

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
      if ((this.enemies[(i + 13)] == 0) && (stateTime > this.alertDelay))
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
          this.score += 10;
        }
        if (this.difficulty == 1)
        {
          effect = 16;
          this.score += 50;
        }
        if (this.difficulty == 2)
        {
          effect = 4;
          this.score += 100;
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
      Rect shipRect = new Rect(this.enemies[(i + 5)] - this.shipHalfWidth, this.enemies[(i + 6)] - this.shipHalfHeight, this.shipHalfWidth, this.shipHalfHeight << 1);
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
          fireBullet(2021, this.armHitX[arm], this.armHitY[arm], 0, null);
          fireBullet(2021, this.armHitX[arm], this.armHitY[arm], 1, null);
        }
      }
    }
  }
}
