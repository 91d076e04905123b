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
import java.util.Random;

public final class GameData {

    public static GameData instance = null;//game instance

    private Random random;

    /**
     * Enemy records: slot 0 holds the type (0 marks a free record), 1 the state, 2 the state start
     * time, 3 and 4 the start x and y, 5 and 6 the current x and y, 7 the last update time, 8 the
     * last fire time, 13 the shot-done flag, 14 the state to return to, 15 the direction (0 left,
     * 1 right), 16 to 18 the path id, path length and progress, and 21 to 23 the zone corner or
     * drop target and the fire interval.
     */
    private int[] enemies;//enemy array
    private int[] bulletsA;//bullet array
    private int[] particleData;//particle array
    private int[] effectData;//effect array
    private int[] animations;//animation array
    private int[] bullets2;


    /**
     * The code tests these values: 36 gives the low crouch box, 20 the shifted jump kick box, 59
     * or 60 destroy movers on contact, and 63 picks the big box in mode 18.
     */
    private int heroState = 10;//hero anim state
    private int facing = 1;//hero direction
    private int heroX = 100;//hero x position
    private int heroY = 194;//hero y position
    public int bonusCount = 0;
    public int score = 0;
    public int mode = -1;
    /**
     * Enemy hit box is 15 wide and 50 tall, centred on the enemy x with its bottom edge on the
     * enemy y.
     */
    private int enemyWidth = 15;         // enemy hit box width
    private int enemyHeight = 50;        // enemy hit box height
    private int attackHeight = 20;
    private int attackOffsetX = 10;
    /**
     * A walker in state 7 fires only after 850 ms in that state, and only once per attack.
     */
    private long attackCooldown = 850;//cooldowns for specific attacks

    /**
     * Movers test the tile this many pixels ahead in their facing direction and are destroyed when
     * it is solid.
     */
    private int bounceStep = 15;//look-ahead distance for wall collisions
    private int hitHalfWidth = 20;//half the cover of the hit block
    private int hitHalfHeight = 20;
    /**
     * The default hero box is twice this, 14 px wide.
     */
    private int heroHalfWidth = 7;


    private int offsetX = 160;
    private int offsetY = 53;
    private int smallBoxWidth = 33;
    private int smallBoxHeight = 50;
    private int bigBoxWidth = 45;
    private int bigBoxHeight = 65;
    /**
     * These three values are copied into every projectile record that `addProjectile` creates.
     */
    private int projectileSpeed = 25;
    private int projectileRange = 80;
    private int projectileDamage = 20;


    private long delay = 5000;//enemy attack cooldowns
    /**
     * Walking speed numerator: x moves by delayC * ms / 100000, so 3500 gives 35 px per second.
     */
    private long delayC = 3500;
    private long delayF = 500;
    private long delayG = 400;
    private long delayH = 1500;


    private long enemyFireDelay = 4000;
    private long fleeDelay = 4000;
    private long delayJ = 2000;
    private long delayN = 2000;
    private long delayO = 200;
    /**
     * Drop and slide speed numerator for movers: 4500 * ms / 100000 gives 45 px per second.
     */
    private long phaseDuration = 4500;
    /**
     * Time a record stays in state 31 before it moves on to state 30.
     */
    private long bossTimeout = 10000;
    private long blinkInterval2 = 350;

    /**
     * The hero box starts 34 px above the hero's feet and is 34 px tall; movers also drop to heroY
     * + this value.
     */
    private int diagDropY = -34;

    /**
     * Compared against a squared distance, so the hero must be within 150 px of the mover (22500
     * squared).
     */
    private int proximityRadius = 150;
    private int stepSize = 15;
    /**
     * Vertical window for a walker to start chasing; a chasing walker gives up beyond three times
     * this, 108 px.
     */
    private int alignTolerance = 36;
    private int pickupHalfWidth = 20;
    private int pickupHalfHeight = 12;
    /**
     * Homing enemies shoot only when the horizontal gap is strictly between these two values.
     */
    private int minSideDistance = 40;
    private int maxSideDistance = 150;


    /**
     * Only 0, 1 and 2 change behaviour: they pick the score and effect in state 5 and the values
     * in `getSpawnDelay`.
     */
    public int difficulty = 0;

    private long bossSpawnDelay = 18000;


    private Object[] tileMap;

    /**
     * One pair is shared by all homing enemies; a value of -1 means the FAER offsets still have to
     * be read from the attack animation.
     */
    private int cachedOffsetX;
    private int cachedOffsetY;

    public static int[] frameIds = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};


    public static int[] weights = {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};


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
            if (checkCollision(newX2 + velocity, currentState + 1, tileMap, false, true, false) != 0
                    && checkCollision(newX2 + velocity, currentState, tileMap, false, true, false) == 0) {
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
                int offsetFaerX = Animation.getOffsetX(anim, "FAER");
                int offsetFaerY = Animation.getOffsetY(anim, "FAER");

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
                    score += 10;
                }
                if (difficulty == 1) {
                    animationIdx = 16;
                    score += 50;
                }
                if (difficulty == 2) {
                    animationIdx = 4;
                    score += 100;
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
            r.h = attackHeight;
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
                r.w = bigBoxWidth << 1;
                r.h = bigBoxHeight;
                r.x = toScreenY(offsetY) - bigBoxWidth;
                r.y = toScreenX(640 - offsetX) - bigBoxHeight;
            } else {
                r.w = smallBoxWidth << 1;
                r.h = smallBoxHeight;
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
                int posX = heroX + randomInRange(-36, -36);
                if (randomInRange(0, 100) > 60) {
                    posX = randomInRange(enemies[base + 5], enemies[base + 21] - enemies[base + 5]);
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

            if (checkCollision(enemies[base + 5] + bounceResult, enemies[base + 6], tileMap, false, true, false) != 0) //collision with the world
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
                    cachedOffsetX = Animation.getOffsetX(a, "FAER");
                    cachedOffsetY = Animation.getOffsetX(a, "FAER");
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
        final int dx = Animation.getFrameOffset(anim, true, elapsed, "D", true);
        final int dy = Animation.getFrameOffset(anim, false, elapsed, "D", true);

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

}
