/*
 * Drives a scrolling race scene in three parts: two lane tracks that move toward target positions,
 * enemy records kept in fixed 25-int slots of a shared array, and draw methods for a tiled road,
 * the hero car and the HP and energy bars. Lane motion depends on time: each call recomputes
 * position from the segment start held in the track array and MainCanvas.instance.elapsedMillis,
 * and advanceTrack runs only from resetLanes, so tracks move only while resetLanes is called. The
 * lookup methods turn an enemy type and a state number, like those spawnEnemy writes to slot field
 * 1, into sheet and animation names. Drawing the HUD also changes the energy mode, switching a
 * drained bar back to charging.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class TitleScene {
    public static TitleScene instance = null;
    private Random random;
    private long bonusTime = 18500L;
    private long bossTime = 18000L;
    private long moveSpeed = 5000L;
    public static int[] debugSprites = new int[]{
        78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
        91, 92, 93, 95, 96, 97, 98, 99, 100
    };
    private static int scrollSpeed2 = 270;
    /**
     * Arrival tolerance: a track whose position lies within this many units of its target counts
     * as arrived.
     */
    private static byte precision = 1;
    /**
     * Divisor that turns milliseconds into seconds, so track speeds are units per second and
     * accelerations are units per second squared.
     */
    private static int fixedScale = 1000;
    /**
     * Starting speed for a segment that begins at rest or moving away from its target, and the
     * hold range below which a braking track stops decelerating.
     */
    private static int slowSpeed = 50;
    /**
     * Acceleration used instead of scrollSpeed2 for lane B segments whenever idleAnimTimer is not
     * -1.
     */
    private static int fastSpeed2 = 400;
    /**
     * Largest x offset a type 1009 enemy gets, reached when its args[2] value is 50.
     */
    private int halfWidth = 120;
    private int state = 10;
    private int heroX2 = 100;
    private int heroY = 194;
    /**
     * Read by drawHud as a percentage of the HP bar span, so 20 fills a fifth of it.
     */
    private int health = 20;
    public int phase = 0;
    private int idleAnimTimer = -1;
    /**
     * Nine-int motion records laid out as described above advanceTrack, one per lane.
     */
    private static int[] laneTrackA;
    private static int[] laneTrackB;
    /**
     * Passed to advanceTrack as stopRange, and any change to it, compared against lastScrollSlow,
     * restarts both lane segments.
     */
    private static int smallScrollSlow;
    /**
     * Enemy slots of 25 ints each; a slot whose first int is 0 is free.
     */
    private int[] workArray;
    private int spawnCount = 0;
    private Atlas raceSet = null;
    private int cameraOffsetY = 0;
    /**
     * Time of the last hit; drawHud is unaffected, but drawHeroCar blinks the car for 2000 ms
     * after it.
     */
    private int lastHitTime2 = 0;
    private int bonusStart = 0;
    /**
     * Energy bar mode: 2 charges over 5000 ms from bonusStart, and 1 drains over 2000 ms and then
     * returns to 2.
     */
    private int bonusMode2 = 2;
    private int scrollBase = 1128;
    private int tileWidth = 115;
    private int leftOffset = -180;
    private int rightOffset = 180;
    private int sideOffset2 = 246;
    private int tileCountWide = 9;
    private int rowCount1 = 3;
    private int lastScrollSlow;

    // Track layout: 0 position, 1 speed, 2 acceleration, 3 segment start time,
    // 4 segment start position, 5 target, 6 segment start speed, 7 state, 8 braking point.
    private static void advanceTrack(int[] track, int stopRange, int holdRange) {
        // Position at which a segment switches to braking; resetLanes places it part of the way
        // from the segment start to the target.
        int brakePoint = track[8];
        // Time since the segment started. Position is always computed from the segment start, not
        // step by step, so a skipped frame does not build up error.
        int dt = MainCanvas.instance.elapsedMillis - track[3];
        // States 4 and 5 are at rest and are never advanced; a zero dt would give the same
        // position again.
        if (track[7] != 4 && track[7] != 5 && dt != 0) {
            int prevSpeed = track[1];
            if (track[2] != 0) {
                // Speed is recomputed only when accelerating, so a cruising segment keeps the
                // speed it was given.
                track[1] = track[6] + track[2] * dt / fixedScale;
            }
            // Kinematics in fixed point: start + v0*t + a*t*t/2, with t in ms divided by
            // fixedScale once per time factor. For example, v0 200 and a 0 over dt 500 gives start
            // + 100.
            track[0] = track[4] + dt * track[6] / fixedScale + dt * track[2] * dt / 2 / fixedScale / fixedScale;
            int target = track[5];
            int pos = track[0];
            int start = track[4];
            int speed = track[1];
            int accel = track[2];
            boolean braking = track[7] == 3;
            boolean arrived;
            // Snap case: within ±precision of the target.
            if (pos >= target - precision && pos <= target + precision) {
                arrived = true;
            } else if (target <= pos && (braking
                    ? (accel != 0 ? accel < 0 : speed > 0 && start < pos)
                    : (accel != 0 ? accel > 0 : speed > 0 && start < pos))
                    || target >= pos && (braking
                    ? (accel != 0 ? accel > 0 : speed < 0 && start > pos)
                    : (accel != 0 ? accel < 0 : speed < 0 && start > pos))) {
                arrived = true;
            } else {
                // overshoot while braking shows up as a change of direction
                arrived = braking && prevSpeed * speed < 0;
            }
            // On arrival the track stops at exactly the target and enters state 4, which the guard
            // above never advances, until resetLanes gives it a new target.
            if (arrived) {
                track[7] = 4;
                track[1] = prevSpeed;
                track[1] = 0;
                track[0] = track[5];
                return;
            }
            boolean changed = false;
            // Braking begins once the position has reached or passed the brake point on the way to
            // the target, unless the track is already crawling (2) or braking (3).
            boolean startBraking = track[7] != 2 && track[7] != 3
                    && (track[0] >= brakePoint && track[5] > brakePoint || track[0] <= brakePoint && track[5] < brakePoint);
            // A track already at or under holdRange speed is too slow to brake and keeps its
            // current profile.
            if (startBraking && holdRange != 0 && (track[1] <= 0 && track[1] >= -holdRange || track[1] > 0 && track[1] <= holdRange)) {
                startBraking = false;
            }
            if (startBraking) {
                // Deceleration v²/(2d) that stops the track exactly at the target. For example,
                // speed 300 with 45 units left gives 90000/90 = 1000, negated because the speed is
                // positive.
                track[2] = track[1] * track[1] / (2 * (track[5] > track[0] ? track[5] - track[0] : track[0] - track[5]));
                if (track[1] > 0) {
                    track[2] = -track[2];
                }
                track[7] = 3;
                changed = true;
            } else if (track[7] != 2 && track[7] != 1) {
                boolean settled = false;
                // While accelerating, reaching stopRange speed in either direction caps the speed:
                // the acceleration is dropped and the track cruises in state 1.
                if (stopRange != 0 && track[7] != 3 && (track[1] >= 0 && track[1] >= stopRange || track[1] < 0 && track[1] <= -stopRange)) {
                    track[7] = 1;
                    settled = true;
                } else if (holdRange != 0 && track[7] == 3 && (track[1] >= 0 && track[1] <= holdRange || track[1] < 0 && track[1] >= -holdRange)) {
                    track[7] = 2;
                    settled = true;
                }
                if (settled) {
                    track[2] = 0;
                    changed = true;
                }
            }
            // A new acceleration needs a new segment origin: without resetting time, position and
            // speed here, the formula above would apply the new acceleration back to the old start
            // and the position would jump.
            if (changed) {
                track[3] = MainCanvas.instance.elapsedMillis;
                track[4] = track[0];
                track[6] = track[1];
            }
        }
    }

    /**
     * Sets lane targets and advances both tracks; pass reset true to place both tracks at their
     * targets at rest in state 5, where they stay until a target or smallScrollSlow changes.
     */
    private void resetLanes(int targetA, int targetB, boolean reset) {
        if (reset) {
            laneTrackA[5] = targetA;
            laneTrackA[4] = targetA;
            laneTrackA[0] = targetA;
            laneTrackA[6] = 0;
            laneTrackA[1] = 0;
            laneTrackA[2] = scrollSpeed2;
            laneTrackA[3] = MainCanvas.instance.elapsedMillis;
            laneTrackA[7] = 5;
            laneTrackB[5] = targetB;
            laneTrackB[4] = targetB;
            laneTrackB[0] = targetB;
            laneTrackB[6] = 0;
            laneTrackB[1] = 0;
            laneTrackB[2] = scrollSpeed2;
            laneTrackB[3] = MainCanvas.instance.elapsedMillis;
            laneTrackB[7] = 5;
        }

        // A new target, or a changed smallScrollSlow, starts a fresh segment from the current
        // position in state 0, accelerating by scrollSpeed2 toward the target.
        if (targetA != laneTrackA[5] || lastScrollSlow != smallScrollSlow) {
            laneTrackA[5] = targetA;
            laneTrackA[4] = laneTrackA[0];
            laneTrackA[2] = laneTrackA[4] < laneTrackA[5] ? scrollSpeed2 : -scrollSpeed2;
            laneTrackA[3] = MainCanvas.instance.elapsedMillis;
            laneTrackA[7] = 0;
            // The brake point is the segment start plus MathUtil2.percent of the span with 75.
            laneTrackA[8] = laneTrackA[4] + MathUtil2.percent(laneTrackA[5] - laneTrackA[4], 75);
            // Speed already pointing at the target is kept so motion stays smooth; otherwise the
            // segment restarts at ±slowSpeed toward the target.
            if (laneTrackA[4] < laneTrackA[5] && laneTrackA[1] > 0 || laneTrackA[4] > laneTrackA[5] && laneTrackA[1] < 0) {
                laneTrackA[6] = laneTrackA[1];
            } else {
                laneTrackA[6] = laneTrackA[1] = laneTrackA[4] < laneTrackA[5] ? slowSpeed : -slowSpeed;
            }
        }

        advanceTrack(laneTrackA, smallScrollSlow, slowSpeed);

        if (targetB != laneTrackB[5] || lastScrollSlow != smallScrollSlow) {
            laneTrackB[5] = targetB;
            laneTrackB[4] = laneTrackB[0];
            // Lane B mirrors lane A, but when idleAnimTimer is not -1 it accelerates by fastSpeed2
            // instead of scrollSpeed2.
            int accel = scrollSpeed2;
            if (idleAnimTimer != -1) {
                accel = fastSpeed2;
            }
            laneTrackB[2] = laneTrackB[4] < laneTrackB[5] ? accel : -accel;
            laneTrackB[3] = MainCanvas.instance.elapsedMillis;
            laneTrackB[7] = 0;
            laneTrackB[8] = laneTrackB[4] + MathUtil2.percent(laneTrackB[5] - laneTrackB[4], 75);
            if (laneTrackB[4] < laneTrackB[5] && laneTrackB[1] > 0 || laneTrackB[4] > laneTrackB[5] && laneTrackB[1] < 0) {
                laneTrackB[6] = laneTrackB[1];
            } else {
                laneTrackB[6] = laneTrackB[1] = laneTrackB[4] < laneTrackB[5] ? slowSpeed : -slowSpeed;
            }
        }

        advanceTrack(laneTrackB, smallScrollSlow, slowSpeed);

        // Updated only after both tracks have checked it, so one change of smallScrollSlow
        // restarts both lanes.
        if (lastScrollSlow != smallScrollSlow) {
            lastScrollSlow = smallScrollSlow;
        }
    }

    // Enemy records are 25 ints each; a zero type marks a free slot.
    private int spawnEnemy(int type, int y, int x, int lane, int[] args) {
        // First-fit search over whole slots. The loop bound is length/25, so any trailing ints
        // short of a full slot are never used.
        for (int index = 0; index != this.workArray.length / 25; ++index) {
            int pos = index * 25;
            if (this.workArray[pos] == 0) {
                this.workArray[pos] = type;
                this.workArray[pos + 1] = 0;
                this.workArray[pos + 2] = MainCanvas.instance.elapsedMillis;
                this.workArray[pos + 3] = y;
                this.workArray[pos + 4] = x;
                this.workArray[pos + 5] = y;
                this.workArray[pos + 6] = x;
                this.workArray[pos + 7] = MainCanvas.instance.elapsedMillis;
                // Slot fields 2 and 7 both start at the spawn time. Fields 3/5 and 4/6 start as
                // the same pairs of coordinates, which the type cases below may rewrite.
                this.workArray[pos + 9] = 3;
                this.workArray[pos + 8] = 0;
                this.workArray[pos + 10] = Math.abs(this.randomRange(0, 100));
                this.workArray[pos + 12] = Math.abs(this.randomRange(0, 100));
                this.workArray[pos + 13] = 0;
                this.workArray[pos + 15] = lane;
                // Field 11 holds the speed for this type and field 15 the lane; field 1 holds the
                // state number used by the sprite lookups.
                this.workArray[pos + 11] = getSpeedFor(type);
                // These types have their coordinate in fields 4 and 6 replaced by findSafeY over a
                // 100-unit window starting at x, and start in state 1.
                if (type == 1000 || type == 1005 || type == 1007 || type == 1011 || type == 1017) {
                    this.workArray[pos + 4] = this.findSafeY(x, x + 100, y, false);
                    this.workArray[pos + 6] = this.findSafeY(x, x + 100, y, false);
                    this.workArray[pos + 1] = 1;
                }

                // With at least three args, all these types except 1007 start in state 38, and
                // args[2] picks lane 0 when zero and lane 1 otherwise.
                if ((type == 1000 || type == 1005 || type == 1011 || type == 1017) && args != null && args.length > 2) {
                    this.workArray[pos + 1] = 38;
                    if (args[2] == 0) {
                        this.workArray[pos + 15] = 0;
                    } else {
                        this.workArray[pos + 15] = 1;
                    }
                }

                if (type == 1004) {
                    this.workArray[pos + 1] = 14;
                }

                if (type == 1002) {
                    this.workArray[pos + 1] = 2;
                }

                if (type == 1020) {
                    this.workArray[pos + 1] = 40;
                }

                if (type == 1006) {
                    this.workArray[pos + 1] = 2;
                    // Fields 21 to 23 are copied from args[2..4] only when five or more args are
                    // given.
                    if (args.length > 4) {
                        this.workArray[pos + 21] = args[2];
                        this.workArray[pos + 22] = args[3];
                        this.workArray[pos + 23] = args[4];
                    }
                }

                if (type == 1009) {
                    int ton = 0;
                    if (args.length > 2) {
                        ton = args[2];
                    }

                    // args[2] sets the horizontal offset, which rises from 0 to halfWidth over 0
                    // to 50 and falls back over 50 to 100. For example, 25 and 75 both give 60
                    // when halfWidth is 120, with states 8 and 9 for the rising and falling
                    // halves.
                    int w;
                    if (ton <= 50) {
                        this.workArray[pos + 1] = 8;
                        w = this.halfWidth * ton / 50;
                    } else {
                        this.workArray[pos + 1] = 9;
                        w = this.halfWidth - this.halfWidth * (ton - 50) / 50;
                    }

                    // The shifted x goes in fields 4 and 6, and the unshifted x is kept in field
                    // 21.
                    this.workArray[pos + 6] = x - w;
                    this.workArray[pos + 4] = x - w;
                    this.workArray[pos + 21] = x;
                    this.workArray[pos + 15] = 1;
                }

                // Returns the int offset of the slot in workArray, not the slot index, or -1 when
                // every slot is taken.
                return pos;
            }
        }

        System.out.println("dedected no room for new enemy ");
        return -1;
    }

    /**
     * Maps an enemy type and a state number to an animation name, and returns "no" when the pair
     * has no entry. Types 2021, 1008, 1010, 1019 and 1009 use one animation whatever the state. A
     * type-1000 state with no match falls through the other type checks to "no".
     */
    private static String getSpriteCode(int t1, int i) {
        if (t1 == 1000) {
            if (i == 1) {
                return "22";
            }

            if (i == 3) {
                return "21";
            }

            if (i == 18) {
                return "21";
            }

            if (i == 4) {
                return "18";
            }

            if (i == 7) {
                return "12";
            }

            if (i == 2) {
                return "13";
            }

            if (i == 17) {
                return "25";
            }

            if (i == 38) {
                return "13";
            }
        }

        if (t1 == 2021) {
            return "26";
        } else {
            if (t1 == 1017) {
                if (i == 1) {
                    return "11";
                }

                if (i == 3 || i == 37) {
                    return "14";
                }

                if (i == 36) {
                    return "15";
                }

                if (i == 4) {
                    return "18";
                }

                if (i == 7) {
                    return "12";
                }

                if (i == 2) {
                    return "10";
                }

                if (i == 17) {
                    return "13";
                }

                if (i == 29) {
                    return "16";
                }

                if (i == 30) {
                    return "17";
                }

                if (i == 31) {
                    return "17";
                }

                if (i == 35) {
                    return "19";
                }

                if (i == 38) {
                    return "10";
                }
            }

            if (t1 == 1011) {
                if (i == 1) {
                    return "22";
                }

                if (i == 3) {
                    return "21";
                }

                if (i == 18) {
                    return "29";
                }

                if (i == 4) {
                    return "18";
                }

                if (i == 7) {
                    return "12";
                }

                if (i == 2) {
                    return "13";
                }

                if (i == 17) {
                    return "25";
                }

                if (i == 29) {
                    return "26";
                }

                if (i == 30) {
                    return "27";
                }

                if (i == 31) {
                    return "28";
                }

                if (i == 38) {
                    return "15";
                }
            }

            if (t1 == 1005) {
                if (i == 1) {
                    return "11";
                }

                if (i == 3) {
                    return "15";
                }

                if (i == 18) {
                    return "15";
                }

                if (i == 4) {
                    return "18";
                }

                if (i == 7) {
                    return "13";
                }

                if (i == 2) {
                    return "10";
                }

                if (i == 17) {
                    return "17";
                }

                if (i == 38) {
                    return "10";
                }
            }

            if (t1 == 2022) {
                if (i == 45) {
                    return "10";
                }

                if (i == 46) {
                    return "10";
                }

                if (i == 47) {
                    return "11";
                }

                if (i == 48) {
                    return "13";
                }

                if (i == 49) {
                    return "14";
                }
            }

            if (t1 == 1020) {
                if (i == 40) {
                    return "10";
                }

                if (i == 42) {
                    return "10";
                }

                if (i == 41) {
                    return "10";
                }

                if (i == 44) {
                    return "10";
                }
            }

            if (t1 == 1007) {
                if (i == 1) {
                    return "11";
                }

                if (i == 2) {
                    return "10";
                }

                if (i == 17) {
                    return "15";
                }

                if (i == 21) {
                    return "18";
                }

                if (i == 22) {
                    return "13";
                }

                if (i == 23) {
                    return "14";
                }

                if (i == 24) {
                    return "11";
                }

                if (i == 25) {
                    return "16";
                }

                if (i == 26) {
                    return "15";
                }

                if (i == 27) {
                    return "15";
                }

                if (i == 28) {
                    return "15";
                }
            }

            if (t1 == 1001) {
                if (i == 8) {
                    return "10";
                }

                if (i == 9) {
                    return "10";
                }

                if (i == 7) {
                    return "11";
                }
            }

            if (t1 == 1012) {
                if (i == 8) {
                    return "10";
                }

                if (i == 9) {
                    return "10";
                }

                if (i == 7) {
                    return "11";
                }

                if (i == 6) {
                    return "14";
                }

                if (i == 39) {
                    return "20";
                }
            }

            if (t1 == 1015) {
                if (i == 8) {
                    return "15";
                }

                if (i == 9) {
                    return "15";
                }

                if (i == 32) {
                    return "15";
                }

                if (i == 34) {
                    return "15";
                }

                if (i == 7) {
                    return "16";
                }

                if (i == 33) {
                    return "16";
                }

                if (i == 6) {
                    return "17";
                }

                if (i == 6) {
                    return "17";
                }

                if (i == 39) {
                    return "21";
                }
            }

            if (t1 == 1008) {
                return "58";
            } else if (t1 == 1010) {
                return "35";
            } else if (t1 == 1019) {
                return "35";
            } else {
                if (t1 == 1002) {
                    if (i == 2) {
                        return "11";
                    }

                    if (i == 10) {
                        return "14";
                    }

                    if (i == 11) {
                        return "24";
                    }

                    if (i == 12) {
                        return "12";
                    }

                    if (i == 13) {
                        return "22";
                    }
                }

                if (t1 == 1003) {
                    if (i == 14) {
                        return "45";
                    }
                }

                if (t1 == 1004) {
                    if (i == 14) {
                        return "30";
                    }

                    if (i == 15) {
                        return "32";
                    }

                    if (i == 16) {
                        return "31";
                    }
                }

                if (t1 == 1009) {
                    return "54";
                } else {
                    if (t1 == 1006) {
                        if (i == 19) {
                            return "21";
                        }

                        if (i == 20) {
                            return "20";
                        }
                    }

                    return "no";
                }
            }
        }
    }

    /**
     * Hit-animation names for states 4, 5 and 6 of the box-carrying types and state 14 of type
     * 1003; every other pair gives "no".
     */
    private static String getHitCode(int t1, int i) {
        if (t1 == 1000) {
            if (i == 4) {
                return "18";
            }

            if (i == 5) {
                return "25";
            }

            if (i == 6) {
                return "10";
            }
        }

        if (t1 == 1005) {
            if (i == 4) {
                return "18";
            }

            if (i == 5) {
                return "25";
            }

            if (i == 6) {
                return "10";
            }
        }

        if (t1 == 1011) {
            if (i == 4) {
                return "18";
            }

            if (i == 5) {
                return "25";
            }

            if (i == 6) {
                return "10";
            }
        }

        if (t1 == 1017) {
            if (i == 4) {
                return "18";
            }

            if (i == 5) {
                return "25";
            }

            if (i == 6) {
                return "10";
            }
        }

        if (t1 == 1003) {
            if (i == 14) {
                return "46";
            }
        }

        return "no";
    }

    /**
     * Sheet file for each enemy type; the types are distinct, so at most one assignment applies,
     * and unknown types get the enemy_2 default.
     */
    private static String getSheetName(int t1) {
        String s = "enemy_2.anm3";
        if (t1 == 1000) {
            s = "enemy_2.anm3";
        }

        if (t1 == 1011) {
            s = "enemy_5.anm3";
        }

        if (t1 == 1017) {
            s = "enemy_6.anm3";
        }

        if (t1 == 2021) {
            s = "shot.anm3";
        }

        if (t1 == 1001) {
            s = "enemy_1.anm3";
        }

        if (t1 == 1002) {
            s = "enemy_4.anm3";
        }

        if (t1 == 1003) {
            s = "objects.anm3";
        }

        if (t1 == 1004) {
            s = "objects.anm3";
        }

        if (t1 == 1005) {
            s = "enemy_3.anm3";
        }

        if (2022 == t1) {
            s = "enemy_car.anm3";
        }

        if (t1 == 1006) {
            s = "objects.anm3";
        }

        if (t1 == 1007) {
            s = "boss_1.anm3";
        }

        if (t1 == 1020) {
            s = "boss_4.anm3";
        }

        if (t1 == 1008) {
            s = "objects.anm3";
        }

        if (t1 == 1009 || t1 == 1019) {
            s = "objects.anm3";
        }

        if (t1 == 1010) {
            s = "objects.anm3";
        }

        if (t1 == 1012) {
            s = "hero_bots.anm3";
        }

        if (t1 == 1015) {
            s = "hero_bots.anm3";
        }

        return s;
    }

    /**
     * Sheet for the hit animations of getHitCode; it covers the same types and gives "no" for the
     * rest.
     */
    private static String getBoxSheetName(int t1) {
        String s = "no";
        if (t1 == 1000) {
            s = "box.anm3";
        }

        if (t1 == 1011) {
            s = "box.anm3";
        }

        if (t1 == 1017) {
            s = "box.anm3";
        }

        if (t1 == 1005) {
            s = "box.anm3";
        }

        if (t1 == 1003) {
            s = "objects.anm3";
        }

        return s;
    }

    /**
     * Fills and clips the 240×297 play area, then draws grass, road and side tiles that scroll by
     * one unit every 3 ms, starting from scrollBase.
     */
    private void drawBackground(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 297);
        graphics.setClip(0, 0, 240, 297);
        // cameraOffsetY is changed only for the duration of this method and restored at the end,
        // so later drawing sees the value it had before.
        int savedTier = this.cameraOffsetY;
        int scroll = this.scrollBase + MainCanvas.instance.elapsedMillis / 3;
        this.cameraOffsetY = scroll - 594;
        // Scroll wrapped by a period derived from the road frame height, so the tile rows repeat
        // seamlessly as scroll grows.
        int roadPhase = scroll % (this.raceSet.frames[1].height * 10000 / 4472);
        int sx1 = this.toGameX(0, scroll + roadPhase);
        int sy1 = this.toGameY(0, scroll + roadPhase);
        int grassX = scroll % (this.raceSet.frames[2].height * 10000 / 4472);
        int gxL = this.toGameX(0 + this.leftOffset, scroll + grassX);
        int gyL = this.toGameY(0 + this.leftOffset, scroll + grassX);
        int gxR = this.toGameX(0 + this.rightOffset, scroll + grassX);
        int gyR = this.toGameY(0 + this.rightOffset, scroll + grassX);
        // Enough grass rows to cover 594 units of frame-2 height.
        int grassRows = 594 / this.raceSet.frames[2].height;

        for (int row = 0; row != grassRows; ++row) {
            for (int col = 0; col != this.tileCountWide; ++col) {
                // Each grass row shifts right by one tile width and up by one tile height, giving
                // a diagonal strip, and each column adds another tile width. The left and right
                // strips differ only by leftOffset and rightOffset.
                int x = gxL + this.raceSet.frames[2].width * row + this.raceSet.frames[2].width * col;
                int y = gyL - this.raceSet.frames[2].height * row;
                TextRenderer.drawTile(graphics, this.raceSet, 2, false, x, y - this.raceSet.frames[2].height);
            }
            for (int col = 0; col != this.tileCountWide; ++col) {
                int x = gxR + this.raceSet.frames[2].width * row + this.raceSet.frames[2].width * col;
                int y = gyR - this.raceSet.frames[2].height * row;
                TextRenderer.drawTile(graphics, this.raceSet, 2, false, x, y - this.raceSet.frames[2].height);
            }
        }

        // Road rows cover 544 units. Each row draws road frame 1 with frame 8 beside it, then
        // rowCount1 copies of frame 6 stacked downward sideOffset2 further right.
        int roadRows = 544 / this.raceSet.frames[1].height;
        for (int row = 0; row != roadRows; ++row) {
            int x = sx1 + this.tileWidth * row;
            int y = sy1 - this.raceSet.frames[1].height * row;
            TextRenderer.drawTile(graphics, this.raceSet, 1, false, x, y - this.raceSet.frames[1].height);
            TextRenderer.drawTile(graphics, this.raceSet, 8, false, x + this.raceSet.frames[1].width, y - this.raceSet.frames[1].height);
            int sideX = x + this.raceSet.frames[1].width + this.sideOffset2;

            for (int k = 0; k != this.rowCount1; ++k) {
                TextRenderer.drawTile(graphics, this.raceSet, 6, false, sideX, y + k * this.raceSet.frames[6].height);
            }
        }

        this.cameraOffsetY = savedTier;
    }

    private void drawHeroCar(Graphics graphics) {
        int gameHeroX = this.toGameX(this.heroX2, this.heroY);
        int gameHeroY = this.toGameY(this.heroX2, this.heroY);
        String s = "10";
        String heroSheet = "hero_car.anm3";
        // Animation "10" is the default, and "12" is used in state 53. Bonus mode 1 picks "13" and
        // overrides both.
        if (this.state == 53) {
            s = "12";
        }

        if (this.bonusMode2 == 1) {
            s = "13";
        }

        // blink for two seconds after a hit
        int heroAnimTime = 1;
        // During the first 2000 ms after a hit, the car is hidden whenever elapsed % 200 is over
        // 100. For example, at 1150 ms the remainder is 150, so that frame skips the car.
        if (MainCanvas.instance.elapsedMillis - this.lastHitTime2 < 2000 && MainCanvas.instance.elapsedMillis % 200 > 100) {
            heroAnimTime = 0;
        }

        if (heroAnimTime != 0) {
            Animation.draw(graphics, s, heroSheet, false, gameHeroX, gameHeroY, MainCanvas.instance.elapsedMillis, 0L, true, false);
        }

        // Hit marks are drawn even on frames where the blinking car is hidden.
        this.drawHitMarks(graphics);
    }

    private void drawHud(Graphics graphics) {
        // Panel anchored at (240, 297); the bar end points read from its "HP" and "EN" markers are
        // offsets from that corner.
        Animation.draw(graphics, "10", "interface_2.anm3", false, 240, 297, MainCanvas.instance.elapsedMillis, 0L, true, false);
        Animation hud = Animation.get("interface_2.anm3", "10");
        int hpX = Animation.pointX(hud, "HP");
        int hpEndX = Animation.pointX(hud, "HP_END");
        int hpY = Animation.pointY(hud, "HP");
        // Width proportional to health out of 100. For example, health 20 with a 150-unit span
        // gives 30, and the clip cuts sprite "12" to that width.
        int hpWidth = this.health * (hpEndX - hpX) / 100;
        TextRenderer.setClip(new Rect(hpX + 240, 0, hpWidth, 297));
        Animation.draw(graphics, "12", "interface_2.anm3", false, hpX + 240, hpY + 297, 0L, 0L, false, false);
        TextRenderer.resetClip();
        int en1X = Animation.pointX(hud, "EN");
        int en2X = Animation.pointX(hud, "EN_END");
        int enY = Animation.pointY(hud, "EN");
        int enElapsed = MainCanvas.instance.elapsedMillis - this.bonusStart;
        // Charging mode fills the bar over 5000 ms since bonusStart. For example, 2500 ms fills
        // half, and once the bar is full the animated sprite "11" plays on top.
        if (this.bonusMode2 == 2) {
            if (enElapsed > 5000) {
                enElapsed = 5000;
            }

            int enWidth = enElapsed * (en2X - en1X) / 5000;
            TextRenderer.setClip(new Rect(en1X + 240, 0, enWidth, 297));
            Animation.draw(graphics, "13", "interface_2.anm3", false, en1X + 240, enY + 297, 0L, 0L, false, false);
            TextRenderer.resetClip();
            if (enElapsed == 5000) {
                Animation.draw(graphics, "11", "interface_2.anm3", false, en1X + 240, enY + 297, MainCanvas.instance.elapsedMillis, 0L, true, false);
            }
        }

        // Draining mode empties the bar over 2000 ms. For example, 500 ms in with a 100-unit span
        // leaves 75. Past 2000 ms this draw call restarts bonusStart and returns to charging mode
        // 2, so mode 1 ends only when the HUD is drawn.
        if (this.bonusMode2 == 1) {
            if (enElapsed > 2000) {
                enElapsed = 2000;
                this.bonusStart = MainCanvas.instance.elapsedMillis;
                this.bonusMode2 = 2;
            }

            int enWidth = en2X - en1X - enElapsed * (en2X - en1X) / 2000;
            if (enWidth < 0) {
                enWidth = 0;
            }

            TextRenderer.setClip(new Rect(en1X + 240, 0, enWidth, 297));
            Animation.draw(graphics, "13", "interface_2.anm3", false, en1X + 240, enY + 297, 0L, 0L, false, false);
            TextRenderer.resetClip();
        }
    }
}
