/*
 * Holds the shared world state and runs the per-frame update for every placed object. Objects live
 * in the flat int array enemies as fixed 25-int records. updateEnemies walks these records, skips
 * the distant ones, and dispatches on the type code in each record's first int. Some types run an
 * inline state machine; others go to a helper such as updateEnemy or updateBoss. Each state
 * machine measures time as Engine.instance.elapsed minus a stamp stored in the record, moves the
 * object, changes state through setEnemyState and reports contact with the hero through
 * triggerHeroAction. Hero position, facing, energy, score, charge and the boss fields are shared
 * by all records and are read and written in the same pass.
 */
import java.util.Hashtable;
import java.util.Random;

/**
 * All the update code shown works on one GameData object, through this and through local aliases
 * named instance, and reads the clock from Engine.instance.elapsed.
 */
public final class GameData {

    /**
     * Starts as null. The update loop never reads this static field; its local variables named
     * instance shadow it and are always set to this.
     */
    public static GameData instance = null;
    private Random random;

    private long bossSpawnDelay = 18000L;
    private long climbSpeed = 10000L;
    private long diveTriggerDistance = 6000L;
    /**
     * Timings compared with differences of Engine.instance.elapsed. delayD is the type 1001 attack
     * cooldown and attackDistance the type 1002 cooldown. delayF and delayG are the delays before
     * the one-shot bullet of those types.
     */
    private long delayD = 4000L;
    private long attackDistance = 4000L;
    private long attackCooldown = 850L;
    private long delayF = 500L;
    private long delayG = 400L;
    private long enemyFireDelay = 4000L;
    /**
     * Used as a speed, not a delay. Type 1005 moves fleeDelay * time / 100000 from its origin, so
     * 4000 with time 500 gives 20 units.
     */
    private long fleeDelay = 4000L;
    /**
     * delayH is how far into type 1005 state 7 its single strike check happens.
     */
    private long delayH = 1500L;
    /**
     * Walking speed of type 1007 in the same scaled form: 5000 * 400 / 100000 = 20 units after 400
     * of elapsed time.
     */
    private long delay = 5000L;
    /**
     * Type 1007 state timers: delayJ ends state 21 and bonusInterval ends state 22. blinkInterval
     * spaces the state 26 bullets, and bombDelay ends state 26.
     */
    private long delayJ = 2000L;
    private long bonusInterval = 6000L;
    private long blinkInterval = 700L;
    private long bombDelay = 8000L;
    /**
     * Used here as the minimum gap between spark effects in type 1007 state 28.
     */
    private long bulletSpeed = 100L;
    /**
     * Vertical speed of type 1009: 3500 * 1000 / 100000 = 35 units after 1000 of elapsed time.
     */
    private long delayM = 3500L;
    private long blinkInterval2 = 350L;
    /**
     * Charge removed per unit of elapsed time in type 1007 state 25; 100 units since chargeTime
     * remove 300.
     */
    private long decayRate = 3L;

    /**
     * Values 0, 1 and 2 select the score bonus (10, 50, 100) and the effect id when a type 1005
     * object is collected in state 5.
     */
    public int difficulty = 0;
    public static int[] frameIds = {
            78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89,
            90, 91, 92, 93, 95, 96, 97, 98, 99, 100
    };

    /**
     * heroHalfWidth and diagDropY build the hero box used by several checks. It runs from heroX -
     * 7 to heroX + 7 and from heroY - 34 to heroY, so diagDropY is negated to give the height.
     */
    private int heroHalfWidth = 7;
    private int diagDropY = -34;
    /**
     * Horizontal offset of the isBlocked probe in front of a walker; type 1005 negates it when its
     * facing is 0.
     */
    private int stepSize = 15;
    /**
     * Body box for types 1002 and 1005, anchored at the bottom centre. Because 15 / 2 is 7 in int
     * division, it spans x - 7 to x + 8 and y - 50 to y.
     */
    private int enemyWidth = 15;
    private int enemyHeight = 50;
    /**
     * Type 1005 enters attack state 2 when the hero is within attackRange horizontally and
     * alignTolerance vertically. It leaves that state when the vertical gap exceeds three times
     * alignTolerance (108).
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
     * Hero state code read by the objects. Values 10, 11, 36 and 37 allow a type 1004 pickup, and
     * 20 enables the type 1003 catch. State 36 skips type 1007 body contact, and 49 forces type
     * 1007 into state 22.
     */
    private int heroState = 10;
    /**
     * When 0, the x offset read from the hero animation in the type 1003 catch is mirrored.
     */
    private int facing = 1;
    private int heroX = 100;
    private int heroY = 194;
    /**
     * Reduced by 35 when type 1007 state 23 touches the hero, then clamped to 0..100.
     */
    private int energy = 20;
    public int bonusCount = 0;
    public int score = 0;
    /**
     * Checked by type 1007: an empty charge acts only in mode 0, and the closing setState(4) of
     * state 28 needs mode 0 or 7.
     */
    public int mode = -1;
    /**
     * Gap between resetTime calls while type 1007 is in state 28.
     */
    private int dropInterval = 1000;

    /**
     * Passed to isBlocked for the ground and wall probes of the walkers.
     */
    private Object[] tileMap;
    /**
     * Records of 25 ints each. Offsets used here: 1 state, 2 state start time, 3 and 4 origin that
     * motion is measured from, 5 and 6 position, 7 last update time, 8 last attack time. Also 13
     * one-shot fired flag, 15 facing, 16 path, 17 full-pass time, 18 progress in 0..10000, and 21
     * to 24 per-type parameters.
     */
    private int[] enemies;
    private int[] bulletsA;
    /**
     * Drained by type 1007 state 25 in proportion to the time since chargeTime and clamped to
     * 0..100000. Reaching 0 in mode 0 calls setState(7) and moves that object to state 28.
     */
    private int charge = 0;
    private int chargeTime = 0;
    /**
     * When set and a bomb anchor exists, type 1007 in state 1 or 2 turns toward the bomb and
     * switches to state 24.
     */
    private boolean bombArmed = false;
    /**
     * At 2, type 1007 also tests the hero against the electro1 and electro2 anchor boxes every
     * frame, whatever its state.
     */
    private int bossPhase = 2;
    /**
     * burstTime, sparkTime and spawnTime stamp the last type 1007 bullet burst, spark effect and
     * resetTime call. Each is refreshed only when its interval has passed.
     */
    private int burstTime = 0;
    private int sparkTime = 0;
    private int spawnTime = 0;
    private int[] bullets2;
    /**
     * Named int arrays read by type 1007. Index 1 is x, 2 is y, 3 is half width and 4 is half
     * height. The keys used are zone, zone2, bomb, electro1 and electro2.
     */
    private Hashtable anchors = null;
    /**
     * Offset of the FAER point in frame 21 of the type 1006 animation. It is read once while a
     * field holds -1, then reused by every type 1006 record.
     */
    private int anchorX3;
    private int anchorY3;
    public static int[] weights = {
            1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5
    };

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
                    int start = index;
                    GameData instance = this;
                    int subtype = enemies[start + 1];
                    int state = instance.enemies[start + 1];
                    int time = Engine.instance.elapsed - instance.enemies[start + 2];
                    int time2 = Engine.instance.elapsed - instance.enemies[start + 7];
                    // After a gap of more than 500 since the last update, the object re-enters its
                    // current state through setEnemyState instead of turning the whole gap into
                    // movement.
                    if (time2 > 500) {
                        instance.setEnemyState(start, state);
                    } else {
                        if (subtype == 8 || subtype == 9) {
                            // Progress is kept in ten-thousandths of the path, with offset 17 as
                            // the time for a full pass; offset 17 must be nonzero. With 17 = 2000
                            // and time2 = 50 the gain is 250. From 9900 that reaches 10150, which
                            // clamps to 10000 and reverses to state 9; below 0 it clamps and
                            // reverses to state 8.
                            int gain = ((time2 * 10000) / instance.enemies[start + 17]);
                            int stored = instance.enemies[start + 18];
                            if (subtype == 8) {
                                stored = stored + gain;
                            }

                            if (subtype == 9) {
                                stored = stored - gain;
                            }

                            if (stored > 10000) {
                                instance.setEnemyState(start, 9);
                                stored = 10000;
                            }

                            if (stored < 0) {
                                instance.setEnemyState(start, 8);
                                stored = 0;
                            }

                            instance.enemies[start + 7] = Engine.instance.elapsed;
                            instance.enemies[start + 18] = stored;
                            // Maps progress back onto the path scale, for example 2000 * 10000 /
                            // 10000 = 2000 at the far end. getPathPoint then fills pos with the
                            // point at that distance along path offset 16.
                            int distance = ((instance.enemies[start + 17] * stored) / 10000);
                            int[] pos = new int[2];
                            int[] path = new int[1];
                            instance.getPathPoint(instance.enemies[start + 16], distance, pos, path);
                            instance.enemies[start + 5] = pos[0];
                            instance.enemies[start + 6] = pos[1];

                            int gap = instance.enemies[start + 5] - instance.heroX;
                            int gaps = instance.enemies[start + 6] - instance.heroY;
                            int timeFF = Engine.instance.elapsed - instance.enemies[start + 8];
                            // Attack trigger. It needs offset 12 below 100 and more than delayD
                            // since the attack stamp at offset 8. The hero must be within 480
                            // horizontally and 1280 vertically, and the object's y must be less
                            // than the hero's. The stamp is taken when the attack starts, so the
                            // 4000 cooldown counts from the start.
                            if (instance.enemies[start + 12] < 100 && timeFF > instance.delayD && (Math.abs(gap) < 480) && (Math.abs(gaps) < 640 * 2) && gaps < 0) {
                                instance.enemies[start + 8] = Engine.instance.elapsed;
                                instance.setEnemyState(start, 7);
                            }
                        } else if (subtype == 7) {
                            // State 7 plays its animation once, then returns to the state saved at
                            // offset 14.
                            Animation anim = Animation.get(instance.animFileFor(instance.enemies[start]), instance.frameNameFor(instance.enemies[start], state));
                            if (time > anim.duration()) {
                                instance.setEnemyState(start, instance.enemies[start + 14]);
                            }

                            // Offset 13 is a one-shot flag. The bullet fires 500 (delayF) into the
                            // state, from the animation's D point shifted by the object position,
                            // at angle 270. Setting the flag to 1 makes later frames of the same
                            // state skip the shot.
                            if (instance.enemies[start + 13] == 0 && time > instance.delayF) {
                                int cx = Animation.pointX(anim, "D");
                                int cy = Animation.pointY(anim, "D");
                                addBullet(4, cx + instance.enemies[start + 5], cy + instance.enemies[start + 6], 270, instance.bulletsA);
                                instance.enemies[start + 13] = 1;
                            }
                        }

                        // Stamped in the non-path states too, so the 500 gap check sees continuous
                        // updates.
                        instance.enemies[start + 7] = Engine.instance.elapsed;
                    }
                }

                // Type 1002 waits in state 2, winds up in 12 or 13, fires in 10 or 11, then
                // returns to 2. Unlike type 1001, offset 7 is stamped before the gap check.
                if (enemies[index] == 1002) {
                    int start = index;
                    GameData instance = this;
                    int subtype = instance.enemies[start + 1];
                    int state = subtype;
                    int time = Engine.instance.elapsed - instance.enemies[start + 2];
                    int time2 = Engine.instance.elapsed - instance.enemies[start + 7];
                    instance.enemies[start + 7] = Engine.instance.elapsed;

                    if (time2 > 500)
                        instance.setEnemyState(start, state);
                    else if (subtype == 2) {
                        int cc = instance.enemies[start + 5] - instance.heroX;
                        int gap = Math.abs(instance.enemies[start + 6] - instance.heroY);

                        // Trigger: a vertical gap under 106 (60 * 2 - 14), a horizontal gap under
                        // 360, and more than attackDistance since offset 8. The body box must also
                        // not overlap an effect according to hitsEffect. An object to the right of
                        // the hero (cc > 0) picks state 12, otherwise 13.
                        if (Math.abs(gap) < 60 * 2 - 14 && Math.abs(cc) < 60 * 6 && Engine.instance.elapsed - instance.enemies[start + 8] > instance.attackDistance &&
                                !instance.hitsEffect(new Rect(instance.enemies[start + 5] - instance.enemyWidth / 2, instance.enemies[start + 6] - instance.enemyHeight, instance.enemyWidth, instance.enemyHeight))) {

                            instance.enemies[start + 8] = Engine.instance.elapsed;
                            if (cc > 0) instance.setEnemyState(start, 12);
                            else instance.setEnemyState(start, 13);
                        }
                    } else if (subtype == 12 || subtype == 13) {
                        Animation animation = Animation.get(instance.animFileFor(instance.enemies[start]), instance.frameNameFor(instance.enemies[start], subtype));

                        // State 12 leads to 10 and 13 leads to 11, so the side chosen at the
                        // trigger carries through to the firing state.
                        if (time > animation.duration()) {
                            if (subtype == 12) instance.setEnemyState(start, 10);
                            else instance.setEnemyState(start, 11);
                        }
                    } else if (subtype == 10 || subtype == 11) {
                        Animation animation = Animation.get(instance.animFileFor(instance.enemies[start]), instance.frameNameFor(instance.enemies[start], subtype));
                        if (time > animation.duration())
                            instance.setEnemyState(start, 2);

                        // One shot per firing state, after delayG (400), from the FAER point.
                        // State 10, reached when the hero has the lower x, fires at angle 180;
                        // state 11 fires at 0.
                        if (instance.enemies[start + 13] == 0 && time > instance.delayG) {
                            instance.enemies[start + 13] = 1;
                            int cx = Animation.pointX(animation, "FAER");
                            int cy = Animation.pointY(animation, "FAER");
                            int angle2 = 0;
                            if (subtype == 10) angle2 = 180;
                            instance.addBullet(5, cx + instance.enemies[start + 5], cy + instance.enemies[start + 6], angle2, instance.bulletsA);
                        }
                    }
                }

                // Type 1003 always updates. Its progress only increases and wraps from above 10000
                // back to 0, so it loops along the path in one direction.
                if (enemies[index] == 1003) {
                    int start = index;
                    GameData instance = this;
                    int subtype = enemies[start + 1];
                    int state = instance.enemies[start + 1];
                    int time2 = Engine.instance.elapsed - instance.enemies[start + 7];
                    if (time2 > 500) {
                        instance.setEnemyState(start, state);
                    } else {
                        if (subtype == 14) {
                            int gain = ((time2 * 10000) / instance.enemies[start + 17]);
                            int stored = instance.enemies[start + 18];
                            if (subtype == 14) {
                                stored = stored + gain;
                            }

                            if (stored > 10000) {
                                stored = 0;
                            }

                            instance.enemies[start + 7] = Engine.instance.elapsed;
                            instance.enemies[start + 18] = stored;
                            int distance = ((instance.enemies[start + 17] * stored) / 10000);
                            int[] pos = new int[2];
                            int[] path = new int[1];
                            instance.getPathPoint(instance.enemies[start + 16], distance, pos, path);
                            instance.enemies[start + 5] = pos[0];
                            instance.enemies[start + 6] = pos[1];
                        }

                        // The catch box sits at the path start (distance 0), not at the moving
                        // position.
                        Rect rect = instance.getPlayerRect();
                        if (state == 14) {
                            int[] pos = new int[2];
                            int[] path = new int[1];
                            instance.getPathPoint(instance.enemies[start + 16], 0, pos, path);
                            Rect bombRect = new Rect(pos[0] - instance.bombHalfWidth, pos[1] - instance.bombHalfHeight, instance.bombHalfWidth << 1, instance.bombHalfHeight << 1);
                            if (!instance.canBeHit() && bombRect.intersects(rect)) {
                                instance.triggerHeroAction(2008);
                            }

                            // When the hero is in state 20 over that box, the hero is moved by the
                            // D point of its current animation, with x negated when facing is 0,
                            // and switched to state 18.
                            if (instance.heroState == 20 && bombRect.intersects(rect)) {
                                Animation anim = Animation.get("hero.anm3", instance.heroAnimName(instance.heroState));
                                int shiftX = Animation.pointX(anim, "D");
                                int shiftY = Animation.pointY(anim, "D");
                                if (instance.facing == 0) {
                                    shiftX = -shiftX;
                                }

                                instance.heroX = instance.heroX + shiftX;
                                instance.heroY = instance.heroY + shiftY;
                                instance.changeHeroState(18);
                            }
                        }

                        instance.enemies[start + 7] = Engine.instance.elapsed;
                    }
                }

                // Type 1004 waits in state 14 and is collected only while the hero is in state 10,
                // 11, 36 or 37. State 16 then plays out and returns to 14. This type has no 500
                // gap check.
                if (enemies[index] == 1004) {
                    int start = index;
                    GameData instance = this;
                    int subtype = enemies[start + 1];
                    int state = instance.enemies[start + 1];
                    if (subtype == 14) {
                        Rect rect = instance.getPlayerRect();
                        Rect rect2 = new Rect(instance.enemies[start + 5] - instance.pickupHalfWidth, instance.enemies[start + 6] - instance.pickupHalfHeight, instance.pickupHalfWidth << 1, instance.pickupHalfHeight << 1);
                        if ((instance.heroState == 11 || instance.heroState == 10 || instance.heroState == 37 || instance.heroState == 36) && rect.intersects(rect2) && !instance.canBeHit()) {
                            instance.setEnemyState(start, 16);
                            instance.triggerHeroAction(102);
                        }
                    } else {
                        int time = Engine.instance.elapsed - instance.enemies[start + 2];
                        if (subtype == 16) {
                            Animation anim = Animation.get(instance.animFileFor(instance.enemies[start]), instance.frameNameFor(instance.enemies[start], state));
                            if (time > anim.duration()) {
                                instance.setEnemyState(start, 14);
                            }
                        }
                    }

                    instance.enemies[start + 7] = Engine.instance.elapsed;
                }

                // Type 1005 is a walker. Facing 0 moves it toward lower x, and the local facing
                // keeps the value read at the top for the whole frame.
                if (enemies[index] == 1005) {
                    int start = index;
                    GameData instance = this;
                    int y = instance.enemies[start + 6];
                    int facing = instance.enemies[start + 15];
                    int state = instance.enemies[start + 1];
                    int time = Engine.instance.elapsed - instance.enemies[start + 2];
                    int time2 = Engine.instance.elapsed - instance.enemies[start + 7];

                    if (time2 > 500)
                        instance.setEnemyState(start, state);
                    else {
                        // The position is the origin (offset 3) plus speed times time in state,
                        // not an increment. With fleeDelay 4000 and time 500 the object is 20 from
                        // its origin.
                        if (state == 1) {
                            int newX = instance.enemies[start + 3];
                            int dir = instance.stepSize;
                            if (facing == 0) {
                                newX -= (int) (instance.fleeDelay * time / 100000L);
                                dir = -instance.stepSize;
                            } else
                                newX += (int) (instance.fleeDelay * time / 100000L);

                            int cc = instance.enemies[start + 5] - instance.heroX;
                            int gap = Math.abs(instance.enemies[start + 6] - instance.heroY);
                            int canAttackK = 0;
                            // Set when the object faces the hero: either it is to the hero's right
                            // (cc > 0) facing 0, or to the hero's left facing 1.
                            if ((cc > 0 && facing == 0) || (cc < 0 && facing == 1))
                                canAttackK = 1;

                            if (Math.abs(cc) < instance.attackRange && canAttackK != 0 && Math.abs(gap) < instance.alignTolerance)
                                instance.setEnemyState(start, 2);

                            // The walker moves only if isBlocked reports something one row below
                            // the probe point and nothing at its own row, dir ahead of the new x.
                            // Otherwise its facing flips and state 1 is set again. A switch to
                            // state 2 just above does not stop this frame's move.
                            if (instance.isBlocked(newX + dir, y + 1, instance.tileMap, false, true, false) != 0 && instance.isBlocked(newX + dir, y, instance.tileMap, false, true, false) == 0)
                                instance.enemies[start + 5] = newX;
                            else {
                                int tempX = 1;
                                if (facing == 0) tempX = 1;
                                else tempX = 0;
                                instance.enemies[start + 15] = tempX;
                                instance.setEnemyState(start, 1);
                            }
                            // tryRamAttack runs in states 1 and 2 after movement and the state
                            // checks.
                            instance.tryRamAttack(start);

                        } else if (state == 7) {
                            Animation animation = Animation.get(instance.animFileFor(instance.enemies[start]), instance.frameNameFor(instance.enemies[start], state));

                            // At the end of the state 7 animation the walker turns to face the
                            // hero if needed. It then attacks again if within 240, or resumes
                            // walking.
                            if (time > animation.duration()) {
                                int cc = instance.enemies[start + 5] - instance.heroX;
                                int tempK = 0;
                                if ((cc > 0 && facing == 0) || (cc < 0 && facing == 1))
                                    tempK = 1;
                                if (tempK == 0) {
                                    int f5 = 1;
                                    if (instance.enemies[start + 15] == 0)
                                        f5 = 1;
                                    else f5 = 0;
                                    instance.enemies[start + 15] = f5;
                                }
                                if (Math.abs(cc) < 40 * 6)
                                    instance.setEnemyState(start, 2);
                                else
                                    instance.setEnemyState(start, 1);
                            }

                            // A single strike check 1500 (delayH) into state 7, testing the sensor
                            // box against the hero box.
                            if (instance.enemies[start + 13] == 0 && time > instance.delayH) {
                                instance.enemies[start + 13] = 1;
                                Rect rect = new Rect(instance.heroX - instance.heroHalfWidth, instance.heroY + instance.diagDropY, instance.heroHalfWidth << 1, -instance.diagDropY);
                                Rect rect2 = new Rect(instance.enemies[start + 5] - instance.sensorWidth / 2, instance.enemies[start + 6] - instance.sensorHeight, instance.sensorWidth, instance.sensorHeight);
                                if (!instance.canBeHit() && rect2.intersects(rect))
                                    instance.triggerHeroAction(1000);
                            }
                        } else if (state == 38) {
                            // State 38 waits until the hero is within 360 horizontally and 128
                            // vertically on the side the walker faces, then starts walking.
                            int cc = instance.enemies[start + 5] - instance.heroX;
                            int gap = Math.abs(instance.enemies[start + 6] - instance.heroY);
                            int canAttackK2 = 0;
                            if ((cc > 0 && facing == 0) || (cc < 0 && facing == 1))
                                canAttackK2 = 1;
                            if (Math.abs(cc) < 60 * 6 && canAttackK2 != 0 && Math.abs(gap) < 64 * 2)
                                instance.setEnemyState(start, 1);
                        } else if (state == 2) {
                            // State 2 drops back to walking in three cases: the hero is out of
                            // attackRange in front, the hero is behind (the walker also turns
                            // round), or the hero is more than 108 (3 * alignTolerance) off
                            // vertically.
                            int cc2 = instance.enemies[start + 5] - instance.heroX;
                            int gap2 = Math.abs(instance.enemies[start + 6] - instance.heroY);
                            int canAttackK3 = 0;
                            if ((cc2 > 0 && facing == 0) || (cc2 < 0 && facing == 1))
                                canAttackK3 = 1;

                            if (Math.abs(cc2) > instance.attackRange && canAttackK3 != 0)
                                instance.setEnemyState(start, 1);
                            else if (canAttackK3 == 0) {
                                instance.setEnemyState(start, 1);
                                int flag = 1;
                                if (instance.enemies[start + 15] == 0)
                                    flag = 1;
                                else
                                    flag = 0;
                                instance.enemies[start + 15] = flag;
                            } else if (Math.abs(gap2) > 3 * instance.alignTolerance)
                                instance.setEnemyState(start, 1);

                            instance.tryRamAttack(start);
                        } else if (state == 3) {
                            // States 3 and 18 return to 2, and state 4 goes to 5, once their
                            // animation has run its length.
                            Animation animation22 = Animation.get(instance.animFileFor(instance.enemies[start]), instance.frameNameFor(instance.enemies[start], state));
                            if (time > animation22.duration())
                                instance.setEnemyState(start, 2);
                        } else if (state == 18) {
                            Animation animation22 = Animation.get(instance.animFileFor(instance.enemies[start]), instance.frameNameFor(instance.enemies[start], state));
                            if (time > animation22.duration())
                                instance.setEnemyState(start, 2);
                        } else if (state == 4) {
                            Animation animation22 = Animation.get(instance.animFileFor(instance.enemies[start]), instance.frameNameFor(instance.enemies[start], state));
                            if (time > animation22.duration())
                                instance.setEnemyState(start, 5);
                        } else if (state == 5) {
                            // State 5 is collected when the hero comes within radius 60 (squared
                            // 3600). The record goes to state 6, the score rises by 10, 50 or 100
                            // by difficulty, and effect 15, 16 or 4 plays at the hero. Any other
                            // difficulty keeps effect 15 and adds no score.
                            int cc3 = instance.heroX - instance.enemies[start + 5];
                            int gap3 = instance.heroY - instance.enemies[start + 6];
                            if (cc3 * cc3 + gap3 * gap3 < 60 * 60) {
                                instance.setEnemyState(start, 6);
                                int effectId = 15;
                                if (instance.difficulty == 0) {
                                    effectId = 15;
                                    instance.score += 10;
                                }
                                if (instance.difficulty == 1) {
                                    effectId = 16;
                                    instance.score += 50;
                                }
                                if (instance.difficulty == 2) {
                                    effectId = 4;
                                    instance.score += 100;
                                }
                                instance.addAnimation(effectId, instance.heroX, instance.heroY);
                            }
                        } else if (state == 6) {
                            // After the state 6 animation ends the type is set to 0, which no
                            // branch handles, so the record stops updating.
                            Animation animation22 = Animation.get(instance.boxFileFor(instance.enemies[start]), instance.altFrameNameFor(instance.enemies[start], state));
                            if (time > animation22.duration())
                                instance.enemies[start] = 0;
                        } else if (state == 17) {
                            // State 17 holds while the body overlaps an effect; states 7, 2 and 1
                            // enter it on overlap just below.
                            if (!instance.hitsEffect(new Rect(instance.enemies[start + 5] - instance.enemyWidth / 2, instance.enemies[start + 6] - instance.enemyHeight, instance.enemyWidth, instance.enemyHeight)))
                                instance.setEnemyState(start, 2);
                        }

                        if (state == 7 || state == 2 || state == 1) {
                            Rect rect2 = new Rect(instance.enemies[start + 5] - instance.enemyWidth / 2, instance.enemies[start + 6] - instance.enemyHeight, instance.enemyWidth, instance.enemyHeight);

                            if (instance.hitsEffect(rect2))
                                instance.setEnemyState(start, 17);
                        }

                        // The contact test uses the state read at the top, so a walker that
                        // changed state this frame can still hurt the hero this frame.
                        Rect rect = instance.getPlayerRect();
                        if (state == 7 || state == 2 || state == 1) {
                            Rect rect2 = new Rect(instance.enemies[start + 5] - instance.enemyWidth / 2, instance.enemies[start + 6] - instance.enemyHeight, instance.enemyWidth, instance.enemyHeight);
                            if (!instance.canBeHit() && rect2.intersects(rect))
                                instance.triggerHeroAction(1000);
                        }

                        instance.enemies[start + 7] = Engine.instance.elapsed;
                    }
                }

                // Type 1006 casts a vertical strip toward greater y and cycles between state 19
                // (strip active) and state 20 (idle).
                if (enemies[index] == 1006) {
                    int start = index;
                    GameData instance = this;
                    int subtype = enemies[start + 1];
                    int state = instance.enemies[start + 1];
                    int time = Engine.instance.elapsed - instance.enemies[start + 2];
                    int time2 = Engine.instance.elapsed - instance.enemies[start + 7];
                    if (time2 > 500) {
                        instance.setEnemyState(start, state);
                    } else {
                        if (subtype == 2) {
                            Animation anim = Animation.get(instance.animFileFor(instance.enemies[start]), "21");
                            // The FAER offset is read into the shared fields while they hold -1,
                            // then reused for every type 1006 record.
                            if (instance.anchorX3 == -1) {
                                instance.anchorX3 = Animation.pointX(anim, "FAER");
                            }

                            if (instance.anchorY3 == -1) {
                                instance.anchorY3 = Animation.pointY(anim, "FAER");
                            }

                            int offsetX = instance.anchorX3;
                            int offsetY = instance.anchorY3;
                            int x = instance.enemies[start + 5];
                            int y = instance.enemies[start + 6];
                            // findEdge searches 400 units toward greater y from the FAER point.
                            // Offset 24 keeps the strip length; for example, an edge at 350 from a
                            // start at 200 gives 150.
                            int edge = instance.findEdge(y + offsetY, y + offsetY + 400, offsetX + x, false);
                            instance.enemies[start + 24] = (edge - (y + offsetY));
                            instance.setEnemyState(start, 20);
                            // After state 20 is set, both time stamps are moved back by offset 23,
                            // so the time since state start already reads that much larger.
                            instance.enemies[start + 2] -= instance.enemies[start + 23];
                            instance.enemies[start + 7] -= instance.enemies[start + 23];
                        } else if (subtype == 19) {
                            // State 19 lasts offset 21 and state 20 lasts offset 22 before each
                            // switches to the other.
                            if (time > instance.enemies[start + 21]) {
                                instance.setEnemyState(start, 20);
                            }

                            Animation.get(instance.animFileFor(instance.enemies[start]), "21");
                            int offsetX = instance.anchorX3;
                            int offsetY = instance.anchorY3;
                            Rect playerRect = instance.getPlayerRect();
                            // The strip starts at the FAER point, is 20 wide (2 * tailWidth) and
                            // is offset 24 tall.
                            Rect beamRect = new Rect((instance.enemies[start + 5] - instance.tailWidth) + offsetX, instance.enemies[start + 6] + offsetY, instance.tailWidth << 1, instance.enemies[start + 24]);
                            if (playerRect.intersects(beamRect) && !instance.canBeHit()) {
                                instance.triggerHeroAction(7);
                            }
                        } else if (subtype == 20) {
                            if (time > instance.enemies[start + 22]) {
                                instance.setEnemyState(start, 19);
                            }
                        }

                        instance.enemies[start + 7] = Engine.instance.elapsed;
                    }
                }

                // Type 1007 always updates and has no 500 gap check.
                if (enemies[index] == 1007) {
                    int start = index;
                    GameData instance = this;

                    int y = instance.enemies[start + 6];
                    int facing = instance.enemies[start + 15];
                    int state = instance.enemies[start + 1];
                    int time = Engine.instance.elapsed - instance.enemies[start + 2];
                    int gap2 = instance.enemies[start + 5] - instance.heroX;
                    int cc = Math.abs(instance.enemies[start + 6] - instance.heroY);
                    int canAttackK = 0;
                    if ((gap2 > 0 && facing == 0) || (gap2 < 0 && facing == 1))
                        canAttackK = 1;

                    // Hero state 49 forces state 22; the guard below then skips the rest of the
                    // frame while both hold.
                    if (instance.heroState == 49 && state != 22)
                        instance.setEnemyState(start, 22);

                    if (instance.heroState != 49 || state != 22) {
                        if (state == 1) {
                            // As with type 1005, x is the origin plus delay times time in state.
                            int newX = instance.enemies[start + 3];
                            int dir = instance.stepSize;

                            if (facing == 0)
                                newX -= (int) (instance.delay * time / 100000L);
                            else
                                newX += (int) (instance.delay * time / 100000L);

                            if (Math.abs(gap2) < instance.chaseRangeX && canAttackK != 0)
                                instance.setEnemyState(start, 2);

                            if (instance.isBlocked(newX + dir, y + 1, instance.tileMap, false, true, false) != 0 && instance.isBlocked(newX + dir, y, instance.tileMap, false, true, false) == 0)
                                instance.enemies[start + 5] = newX;
                            else {
                                int tempX = 1;
                                if (facing == 0) tempX = 1;
                                else tempX = 0;
                                instance.enemies[start + 15] = tempX;
                                instance.setEnemyState(start, 1);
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
                            if (Math.abs(gap2) > instance.chaseRangeX) {
                                instance.enemies[start + 15] = facing;
                                instance.setEnemyState(start, 1);
                            } else {
                                instance.enemies[start + 15] = facing;
                                instance.setEnemyState(start, 21);
                            }
                        } else if (state == 21) {
                            // State 21 holds for delayJ while the hero stays close, then goes to
                            // 22. State 22 lasts bonusInterval before returning to 2.
                            if (Math.abs(gap2) > instance.chaseRangeX) {
                                instance.enemies[start + 15] = facing;
                                instance.setEnemyState(start, 2);
                            } else if (time > instance.delayJ)
                                instance.setEnemyState(start, 22);
                        } else if (state == 22) {
                            if (time > instance.bonusInterval)
                                instance.setEnemyState(start, 2);
                        } else if (state == 23) {
                            // State 23 falls to 25 once the hero box leaves the zone anchor box.
                            if (instance.anchors.containsKey("zone")) {
                                int[] zone = (int[]) instance.anchors.get("zone");
                                int zoneX = zone[1];
                                int zoneY = zone[2];
                                int zoneHalfHeight = zone[4];
                                int zoneHalfWidth = zone[3];
                                Rect playerRect = instance.getPlayerRect();
                                Rect zoneRect = new Rect(zoneX - zoneHalfWidth, zoneY - zoneHalfHeight, zoneHalfWidth << 1, zoneHalfHeight << 1);
                                if (!playerRect.intersects(zoneRect))
                                    instance.setEnemyState(start, 25);
                            }
                        } else if (state == 24) {
                            // State 24 walks toward the bomb anchor. When the computed x passes
                            // bombX in the walking direction, the object snaps to bombX and picks
                            // state 23 or 25 by whether the hero is in the zone box.
                            int newX = instance.enemies[start + 3];
                            if (facing == 0)
                                newX -= (int) (instance.delay * time / 100000L);
                            else
                                newX += (int) (instance.delay * time / 100000L);

                            if (instance.anchors.containsKey("bomb")) {
                                int[] bomb = (int[]) instance.anchors.get("bomb");
                                int bombX = bomb[1];
                                if ((facing == 0 && newX < bombX) || (facing == 1 && newX > bombX)) {
                                    instance.enemies[start + 5] = bombX;
                                    int[] zone = (int[]) instance.anchors.get("zone");
                                    int zoneX = zone[1];
                                    int zoneY = zone[2];
                                    int zoneHalfHeight = zone[4];
                                    int zoneHalfWidth = zone[3];
                                    Rect playerRect = instance.getPlayerRect();
                                    Rect zoneRect = new Rect(zoneX - zoneHalfWidth, zoneY - zoneHalfHeight, zoneHalfWidth << 1, zoneHalfHeight << 1);
                                    if (playerRect.intersects(zoneRect))
                                        instance.setEnemyState(start, 23);
                                    else
                                        instance.setEnemyState(start, 25);
                                } else
                                    instance.enemies[start + 5] = newX;
                            }
                        } else if (state == 25) {
                            // In state 25, the hero in zone2 returns the object to 23, an effect
                            // on its body sends it to 26, and the charge drains every frame.
                            int[] zone = (int[]) instance.anchors.get("zone2");
                            int zoneX = zone[1];
                            int zoneY = zone[2];
                            int zoneHalfHeight = zone[4];
                            int zoneHalfWidth = zone[3];
                            Rect heroRect = new Rect(instance.heroX - instance.heroHalfWidth, instance.heroY + instance.diagDropY, instance.heroHalfWidth << 1, -instance.diagDropY);
                            Rect zoneRect = new Rect(zoneX - zoneHalfWidth, zoneY - zoneHalfHeight, zoneHalfWidth << 1, zoneHalfHeight << 1);
                            if (heroRect.intersects(zoneRect))
                                instance.setEnemyState(start, 23);

                            Rect bodyRect = new Rect(instance.enemies[start + 5] - instance.bodyWidth / 2, instance.enemies[start + 6] - instance.bodyHeight, instance.bodyWidth, instance.bodyHeight);
                            if (instance.hitsEffect(bodyRect))
                                instance.setEnemyState(start, 26);

                            // The drain is the time since chargeTime times decayRate, so 100
                            // elapsed removes 300. The result is clamped to 0..100000 and
                            // chargeTime is restamped, so each interval counts once.
                            long sinceCharge = Engine.instance.elapsed - instance.chargeTime;
                            instance.charge = (int) ((long) instance.charge - (int) sinceCharge * instance.decayRate);
                            instance.charge = MathUtil2.clamp(instance.charge, 0, 100000);
                            instance.chargeTime = Engine.instance.elapsed;

                            // An empty charge in mode 0 calls setState(7) and moves this object to
                            // state 28.
                            if (instance.charge == 0 && instance.mode == 0) {
                                instance.setState(7);
                                instance.setEnemyState(start, 28);
                            }
                        } else if (state == 28) {
                            // State 28 spawns effect 9 every bulletSpeed near the bomb anchor,
                            // with x offset by randomInRange(0, 480) - 240 and y by
                            // randomInRange(0, 160) - 80. It calls resetTime every dropInterval,
                            // and after 2500 in the state with mode 0 or 7 it calls setState(4).
                            int sinceSpark = Engine.instance.elapsed - instance.sparkTime;
                            if (sinceSpark > instance.bulletSpeed) {
                                instance.sparkTime = Engine.instance.elapsed;
                                int[] bomb = (int[]) instance.anchors.get("bomb");
                                int bombX = bomb[1];
                                int bombY = bomb[2];
                                instance.addAnimation(9, bombX + (instance.randomInRange(0, 480) - 240), bombY + (instance.randomInRange(0, 160) - 80));
                            }

                            int sinceSpawn = Engine.instance.elapsed - instance.spawnTime;
                            if (sinceSpawn > instance.dropInterval) {
                                instance.spawnTime = Engine.instance.elapsed;
                                instance.resetTime();
                            }

                            if (time > 2500 && (instance.mode == 0 || instance.mode == 7))
                                instance.setState(4);
                        } else if (state == 26) {
                            // State 26 fires a type 4 bullet at angle 270 from x = heroX, y = 10
                            // every blinkInterval. After bombDelay it moves to state 27, which
                            // waits 2500 before returning to 2.
                            int sinceBurst = Engine.instance.elapsed - instance.burstTime;
                            if (sinceBurst > instance.blinkInterval) {
                                instance.addBullet(4, instance.heroX, 10, 270, instance.bulletsA);
                                instance.burstTime = Engine.instance.elapsed;
                            }

                            if (time > instance.bombDelay)
                                instance.setEnemyState(start, 27);
                        } else if (state == 27) {
                            if (time > 2500)
                                instance.setEnemyState(start, 2);
                        }

                        if (state == 2 || state == 1) {
                            // With the bomb armed, states 1 and 2 face the bomb (facing 0 if to
                            // its right) and walk to it in state 24.
                            if (instance.anchors.containsKey("bomb") && instance.bombArmed) {
                                int[] bomb = (int[]) instance.anchors.get("bomb");
                                int bombX = bomb[1];
                                int flag = 1;
                                if (instance.enemies[start + 5] > bombX)
                                    flag = 0;
                                else
                                    flag = 1;
                                instance.enemies[start + 15] = flag;
                                instance.setEnemyState(start, 24);
                            }
                        }

                        // Contact uses the 40-wide body in states 1, 2, 22, 24, 26 and 27, the
                        // 80-wide body in state 21, and a default Rect otherwise. Hero state 36 is
                        // exempt.
                        Rect heroRect = new Rect(instance.heroX - instance.heroHalfWidth, instance.heroY + instance.diagDropY, instance.heroHalfWidth << 1, -instance.diagDropY);
                        Rect bodyRect = new Rect();
                        if (state == 27 || state == 2 || state == 1 || state == 26 || state == 22 || state == 24)
                            bodyRect = new Rect(instance.enemies[start + 5] - instance.bodyWidth / 2, instance.enemies[start + 6] - instance.bodyHeight, instance.bodyWidth, instance.bodyHeight);

                        if (state == 21)
                            bodyRect = new Rect(instance.enemies[start + 5] - instance.wideWidth / 2, instance.enemies[start + 6] - instance.bodyHeight, instance.wideWidth, instance.bodyHeight);

                        if (!instance.canBeHit() && bodyRect.intersects(heroRect) && instance.heroState != 36)
                            instance.triggerHeroAction(2001);

                        // In state 23, touching zone2 costs 35 energy and reports 2002 on every
                        // frame that the overlap and canBeHit allow.
                        if (state == 23) {
                            int[] zone = (int[]) instance.anchors.get("zone2");
                            int zoneX = zone[1];
                            int zoneY = zone[2];
                            int zoneHalfHeight = zone[4];
                            int zoneHalfWidth = zone[3];
                            Rect zoneRect = new Rect(zoneX - zoneHalfWidth, zoneY - zoneHalfHeight, zoneHalfWidth << 1, zoneHalfHeight << 1);
                            if (!instance.canBeHit() && zoneRect.intersects(heroRect)) {
                                instance.energy -= 35;
                                instance.energy = MathUtil2.clamp(instance.energy, 0, 100);
                                instance.triggerHeroAction(2002);
                            }
                        }

                        // In boss phase 2 the electro1 and electro2 boxes are checked against the
                        // hero regardless of the object's state.
                        if (instance.bossPhase == 2) {
                            int[] electro1 = (int[]) instance.anchors.get("electro1");
                            int[] electro2 = (int[]) instance.anchors.get("electro2");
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
                            if ((!instance.canBeHit() && electroRect1.intersects(heroRect)) || (!instance.canBeHit() && electroRect2.intersects(heroRect)))
                                instance.triggerHeroAction(2003);
                        }
                    }
                }

                // Type 1008 has the same path ping-pong as type 1001 but uses one time value from
                // offset 7. Its gate box reports action 5.
                if (enemies[index] == 1008) {
                    int start = index;
                    GameData instance = this;
                    int subtype = enemies[start + 1];
                    int state = instance.enemies[start + 1];
                    int time = Engine.instance.elapsed - instance.enemies[start + 7];

                    if (time > 500)
                        instance.setEnemyState(start, state);
                    else {
                        if (subtype == 8 || subtype == 9) {
                            int gain = ((time * 10000) / instance.enemies[start + 17]);
                            int stored = instance.enemies[start + 18];

                            if (subtype == 8)
                                stored += gain;
                            if (subtype == 9)
                                stored -= gain;
                            if (stored > 10000) {
                                instance.setEnemyState(start, 9);
                                stored = 10000;
                            }
                            if (stored < 0) {
                                instance.setEnemyState(start, 8);
                                stored = 0;
                            }

                            instance.enemies[start + 7] = Engine.instance.elapsed;
                            instance.enemies[start + 18] = stored;

                            int distance = ((instance.enemies[start + 17] * stored) / 10000);
                            int[] pos = new int[2];
                            int[] path = new int[1];

                            instance.getPathPoint(instance.enemies[start + 16], distance, pos, path);
                            instance.enemies[start + 5] = pos[0];
                            instance.enemies[start + 6] = pos[1];

                        }

                        Rect rect = instance.getPlayerRect();
                        Rect barrierRect = new Rect(instance.enemies[start + 5] - instance.gateHalfWidth, instance.enemies[start + 6] - instance.gateHeight, instance.gateHalfWidth << 1, instance.gateHeight);

                        if (rect.intersects(barrierRect) && !instance.canBeHit())
                            instance.triggerHeroAction(5);

                        instance.enemies[start + 7] = Engine.instance.elapsed;
                    }
                }

                // Type 1009 moves along y from origin offset 4 by delayM per unit of time in
                // state, between enemies[21] - barWidth and enemies[21].
                if (enemies[index] == 1009) {
                    int start = index;
                    GameData instance = this;
                    int subtype = enemies[start + 1];
                    int state = instance.enemies[start + 1];
                    int time = Engine.instance.elapsed - instance.enemies[start + 2];
                    int time2 = Engine.instance.elapsed - instance.enemies[start + 7];

                    if (time2 > 500)
                        instance.setEnemyState(start, state);
                    else {
                        int movement = instance.enemies[start + 4];

                        if (subtype == 8)
                            movement = instance.enemies[start + 4] - (int) (instance.delayM * time / 100000L);

                        if (subtype == 9)
                            movement = instance.enemies[start + 4] + (int) (instance.delayM * time / 100000L);

                        // Example: origin 200, limit 300, subtype 8, time 2000. 200 - 70 = 130
                        // clamps to 180, and reaching that bound flips state 8 to 9.
                        int movement2 = MathUtil2.clamp(movement, instance.enemies[start + 21] - instance.barWidth, instance.enemies[start + 21]);

                        if (movement2 == instance.enemies[start + 21] - instance.barWidth || movement2 == instance.enemies[start + 21])
                            instance.setEnemyState(start, (subtype == 8) ? 9 : 8);

                        instance.enemies[start + 6] = movement2;
                        Rect rect = instance.getPlayerRect();
                        Rect barrierRect = new Rect(instance.enemies[start + 5], instance.enemies[start + 6], instance.platformWidth, instance.platformHeight);

                        if (rect.intersects(barrierRect) && !instance.canBeHit())
                            instance.triggerHeroAction(2008);

                        instance.enemies[start + 7] = Engine.instance.elapsed;
                    }
                }

                // Type 1010 repeats the path motion of 1001 and 1008, always updates, and uses the
                // turret box with action 2008.
                if (enemies[index] == 1010) {
                    int start = index;
                    GameData instance = this;
                    int subtype = enemies[start + 1];
                    int state = instance.enemies[start + 1];
                    int time = Engine.instance.elapsed - instance.enemies[start + 7];

                    if (time > 500)
                        instance.setEnemyState(start, state);
                    else {
                        if (subtype == 8 || subtype == 9) {
                            int gain = ((time * 10000) / instance.enemies[start + 17]);
                            int stored = instance.enemies[start + 18];

                            if (subtype == 8)
                                stored += gain;

                            if (subtype == 9)
                                stored -= gain;

                            if (stored > 10000) {
                                instance.setEnemyState(start, 9);
                                stored = 10000;
                            }

                            if (stored < 0) {
                                instance.setEnemyState(start, 8);
                                stored = 0;
                            }

                            instance.enemies[start + 7] = Engine.instance.elapsed;
                            instance.enemies[start + 18] = stored;
                            int distance = ((instance.enemies[start + 17] * stored) / 10000);
                            int[] pos = new int[2];
                            int[] path = new int[1];

                            instance.getPathPoint(instance.enemies[start + 16], distance, pos, path);
                            instance.enemies[start + 5] = pos[0];
                            instance.enemies[start + 6] = pos[1];
                        }

                        Rect rect = instance.getPlayerRect();
                        Rect barrierRect = new Rect(instance.enemies[start + 5] - instance.turretHalfWidth, instance.enemies[start + 6] - instance.turretHeight, instance.turretHalfWidth << 1, instance.turretHeight);

                        if (rect.intersects(barrierRect) && !instance.canBeHit())
                            instance.triggerHeroAction(2008);

                        instance.enemies[start + 7] = Engine.instance.elapsed;
                    }
                }

                // Type 1019 circles its origin at radius offset 21 and hurts on contact like type
                // 1010. It has no 500 gap check and is culled by distance.
                if (enemies[index] == 1019) {
                    int start = index;
                    GameData instance = this;
                    int time = Engine.instance.elapsed - instance.enemies[start + 7];
                    // The angle accumulates in thousandths of a degree at offset 22, with offset
                    // 23 as the time per full turn, which must be nonzero. With 23 = 4000 and time
                    // 50 the step is 4500, i.e. 4.5 degrees.
                    int angle = ((time * 360) * 1000 / instance.enemies[start + 23]);
                    instance.enemies[start + 22] = instance.enemies[start + 22] + angle;
                    int alpha = (instance.enemies[start + 22] / 1000) % 360;
                    // Circular motion around (enemies[3], enemies[4]) with radius enemies[21]; trig values are scaled by 1024.
                    instance.enemies[start + 5] = instance.enemies[start + 3] + Trig.cos(alpha) * instance.enemies[start + 21] / 1024;
                    instance.enemies[start + 6] = instance.enemies[start + 4] + Trig.sin(alpha) * instance.enemies[start + 21] / 1024;

                    Rect rect = instance.getPlayerRect();
                    Rect barrierRect = new Rect(instance.enemies[start + 5] - instance.turretHalfWidth, instance.enemies[start + 6] - instance.turretHeight, instance.turretHalfWidth << 1, instance.turretHeight);

                    if (rect.intersects(barrierRect) && !instance.canBeHit())
                        instance.triggerHeroAction(2008);

                    instance.enemies[start + 7] = Engine.instance.elapsed;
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
                    int start = index;
                    GameData instance = this;
                    int time = Engine.instance.elapsed - instance.enemies[start + 23];

                    if (time > instance.enemies[start + 21]) {
                        if (instance.enemies[start + 11] > 0) {
                            int[] startPoint = new int[2];
                            int[] endPoint = new int[2];
                            int[] path = new int[1];

                            instance.getPathPoint(instance.enemies[start + 16], 0, startPoint, path);
                            // The second call asks for distance 100 * 100 * 1000 = 10,000,000
                            // along path 16. The two x values are then ordered into min and max
                            // for the count.
                            instance.getPathPoint(instance.enemies[start + 16], 100 * 100 * 1000, endPoint, path);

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
                            int count = instance.countObjectsInRect(min, max, startPoint[1] - 160 * 2, startPoint[1] + 160 * 4, 1015);
                            if (count < instance.enemies[start + 22]) {
                                instance.enemies[start + 23] = Engine.instance.elapsed;
                                instance.enemies[start + 11]--;
                                instance.spawnSimpleEnemy(1015, instance.enemies[start + 16]);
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
}
