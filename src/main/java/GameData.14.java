/*
 * Holds the tunable timings and the flat int arrays that make up the level's live objects. These
 * are enemies in 25-int records, enemy bullets in 13-int records, bullet sets in 9-int records,
 * iso bullets in 8-int records, effects in 9, explosions and animations in 7, and impact objects
 * in 6. Each add method claims the first record whose slot 0 is 0, so a full array drops the new
 * item. updateBullets moves a 9-int set and resolves map and hero hits, spawning records into
 * animations2 that drawAnimations plays and then frees, while drawBullets renders the same set.
 * All timing reads GameCanvas.instance.elapsed, so that value must be current before these run.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameData {

    public static GameData instance = null;

    private Random random;

    /**
     * Durations use the same units as elapsed. The speed fields further down are divisors, so a
     * larger value makes a slower bullet: updateBullets moves a bullet by its direction component
     * times its age divided by the speed.
     */
    private long timeSwingSlow = 10500L;
    private long timeSwingFast = 10000L;
    private long timeJumpAttackStart = 3500L;
    /**
     * Minimum time since an enemy's last attack (slot 8) before tryDiveAttack may start another;
     * timeShootFront plays the same role for tryRamAttack.
     */
    private long diveDelay = 6000L;
    private long timeShootDelay = 4000L;
    private long timeShootFront = 4000L;
    private long timeAttackPause = 4000L;
    private long timeJumpDelay = 2000L;
    private long timeBlink = 350L;
    /**
     * Subtracted from energy when a bullet from bulletsA hits the hero in mode 18 while heroState
     * is not 63.
     */
    private int bulletEnergyCost = 17;
    private long speedBullet = 10000L;
    private long speedBulletSlow = 9000L;
    private long speedBulletBoss = 9000L;
    private long speedRay = 16000L;
    /**
     * Arc parameters for type 6 bullets: the horizontal, upward and fall speeds are divided by
     * 30000 and gravity by 90000, and the rise lasts arcRiseTime.
     */
    private long arcSpeedX = 2000L;
    private long arcSpeedUp = 3000L;
    private long arcGravity = 18L;
    private long arcFallSpeed = 4000L;
    private int arcRiseTime = 1200;

    public static int[] frameIds = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};

    /**
     * tryDiveAttack needs the horizontal gap to the hero above this value, while tryRamAttack
     * needs it below attackRange. Both need the vertical gap below alignTolerance, so with these
     * values a gap from 35 to 45 starts neither attack.
     */
    private int diveMinOffset = 45;
    private int alignTolerance = 36;
    private int attackRange = 35;
    /**
     * When a bullet hits the hero in mode 18, state 63 sets bombTime instead of costing energy.
     */
    private int heroState = 10;

    /**
     * Enemy attack checks measure distances from this position, and setBoostLane places the second
     * camera point relative to it.
     */
    private int heroX = 100;
    private int heroY = 194;

    private int energy = 20;
    /**
     * -1 means no lane; see setBoostLane.
     */
    private int boostLane = -1;
    private boolean hasTarget = false;

    /**
     * Value 18 switches how a hero hit in updateBullets is handled.
     */
    public int mode = -1;

    /**
     * setBoostLane reads index 0 of the target arrays, so they must be allocated before it is
     * called with a lane other than -1.
     */
    private static int[] camTargetX;
    private static int[] camTargetY;
    private static int cameraX2;
    private static int cameraY2;

    /**
     * Set by resetTime; updatePattern plays its offsets for patternDuration after this moment.
     */
    private long patternStartTime = 0L;

    private int patternDuration = 1000;

    /**
     * Passed to isBlocked for bullet collisions with the map.
     */
    private Object[] tileMap;

    /**
     * 25-int records, where slot 0 is the type (0 means free) and slot 1 the state. Slots 2 and 7
     * hold times, 3-4 the position at the last state change, and 5-6 the current position. Slot 8
     * holds the last attack time, 12 damage, 14 the last differing state, 15 the facing, 19 the
     * previous state and 21-23 the spawn extras.
     */
    private int[] enemies;

    /**
     * 13-int records filled by addEnemyBullet.
     */
    private int[] bullets;

    private int[] effects;

    /**
     * Only the first addEffect call loads a movie.
     */
    private boolean effectsLoaded = false;
    /**
     * 7-int explosion records filled by addExplosion.
     */
    private int[] eventData;

    /**
     * Set that updateBullets tests against the hero; the test compares array references, not
     * contents.
     */
    private int[] bulletsA;
    private int[] bulletData;

    /**
     * Type ids that addIsoBullet compares with to choose the start values of slots 3 and 4.
     */
    private int bossAimId = 1;
    private int bossSpreadId = 2;
    private int bossHomingId = 3;
    private int bossRunId = 4;
    private int enemyTypeCar = 5;

    /**
     * 6-int records; a type 6 bullet hitting the map fills the first free one.
     */
    private int[] effects2;
    /**
     * 7-int records: type in 0, position in 1-2 and 5-6, start time in 3 and 4.
     */
    private int[] animations2;

    /**
     * Changed by setEnemyState when an enemy enters state 25 or 27.
     */
    private int chargeTime = 0;
    private boolean bombArmed = false;
    private int bossPhase = 2;
    private int bossPhaseTime = 0;

    /**
     * Set to the current time when a bullet hits the hero in mode 18 while heroState is 63.
     */
    private long bombTime = 0L;

    private int[] bullets2;
    /**
     * Value 3 makes updatePattern overwrite the y offset with a sine wave.
     */
    private int cameraMode = -1;

    /**
     * Offsets played in order by updatePattern. The index is derived from patternX's length but
     * also reads patternY, so both arrays must keep the same length; each has 12 entries ending at
     * 0.
     */
    private static int[] patternX = { -3, 5, -5, 6, -5, 4, -4, 3, -2,
            2, -1, 0};

    private static int[] patternY = {4, 4, -5, -6,
            3, 4, -2, 3, -2,
            2, -1, 0
    };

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

                    Animation anm = Animation.get(movieName, movieAction);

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
        if (GameCanvas.instance.elapsed - patternStartTime < patternDuration) {

            int deltaTime;
            // If elapsed is behind patternStartTime the delta is negative but still under the
            // duration, and the clamp turns the negative step into 0.
            int frameid = MathUtil2.clamp((deltaTime = GameCanvas.instance.elapsed - (int) patternStartTime) * patternX.length / patternDuration, 0, patternX.length - 1);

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
            hasTarget = false;
            cameraX2 = heroX + 60;
            cameraY2 = heroY - 96;
            moveCameraTo(camTargetX[0], camTargetY[0], true);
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
            Animation.loadMovie(movieLoaded);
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

                if (type == bossAimId || type == enemyTypeCar) {
                    bulletData[base + 3] = 960;
                    bulletData[base + 4] = 960;
                }

                if (type == bossSpreadId || type == bossHomingId || type == bossRunId) {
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
            // Types not listed in the switch use speedBullet.
            int delta = (int) speedBullet;

            switch (type) {
                case 1:
                    delta = (int) speedBullet;
                    break;

                case 4:
                    delta = (int) speedBulletSlow;
                    break;

                case 2008:
                    delta = (int) speedBulletBoss;
                    break;

                case 2009:
                    delta = (int) speedBulletBoss;
                    break;

                case 2010:
                    delta = (int) speedRay;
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

                long newY = set[4 + base] - arcSpeedUp * riseTime / 30000L + arcGravity * riseTime * riseTime / 90000L;

                if (deltaTime > arcRiseTime) {
                    long fallTime = deltaTime - arcRiseTime;
                    newY = newY + arcFallSpeed * fallTime / 30000L;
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
                                energy = energy - bulletEnergyCost;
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
     * timeShootFront, facing the hero, and x strictly between Camera.getX() and 480 past it. For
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

        if ((damage < 100) && (deltaY < alignTolerance) && (delay > timeShootFront) && (Math.abs(heroDiff) < attackRange) && (rightDir != 0))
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
     * wait is diveDelay. Both attacks lead to state 7 and share the slot 8 timestamp.
     */
    private void tryDiveAttack(int base) {
        int dir = enemies[base + 15];
        int deltaY = Math.abs(enemies[base + 6] - heroY);
        int heroDiff = enemies[base + 5] - heroX;
        int delay = (GameCanvas.instance.elapsed - enemies[base + 8]);

        // the enemy faces the hero
        int rightDir = ((heroDiff > 0 && dir == 0) || (heroDiff < 0 && dir == 1)) ? 1 : 0;

        int damage = enemies[base + 12];

        if ((damage < 100) && (deltaY < alignTolerance) && (delay > diveDelay) && (Math.abs(heroDiff) > diveMinOffset) && (rightDir != 0))
            if ((enemies[base + 5] - Camera.getX() > 0) && (enemies[base + 5] - Camera.getX() < 480))
                {
                    enemies[base + 8] = GameCanvas.instance.elapsed;
                    setEnemyState(base, 7);
                }
    }
}
