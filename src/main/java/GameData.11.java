/*
 * Holds the race screen's state and drawing: camera motion, enemy slots, per-enemy animation
 * lookups, and background, hero and HUD rendering. Camera motion lives in two nine-int track
 * arrays. setTrackTargets retargets them and advanceTrack moves them using
 * GameCanvas.instance.elapsed, so each position is recomputed from the time since the track last
 * changed rather than added up frame by frame. Enemies live in one flat int array of 25-int slots
 * filled by spawnEnemy, and the car ids and slot-1 codes it writes are what the frame and file
 * lookup methods switch on. The render methods read shared fields such as energy, bossAttackMode,
 * energyStart and lastPickupTime, and renderHud also moves bossAttackMode from 1 back to 2.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameData {

    public static GameData instance = null;
    private Random random;

    private long bossSpawnDelay = 18000L;
    private long delay = 5000L;
    public static int[] frameIds = new int[] {78,79,80,81,82,83,84,85,86,87,88,89,90,91,92,93,95,96,97,98,99,100};

    private static int cameraBaseX = 270; // default camera acceleration
    private static byte tolerance = 1; // distance at which a track counts as arrived
    private static int unitScale = 1000; // scales the ms to seconds value
    private static int minSpeed = 50; // minimal nonzero camera speed
    private static int fastAccel = 400; // camera acceleration while a boost lane is active

    /**
     * Centre x of the on-screen button drawn by renderHud; buttonBottom is its centre's distance
     * from the 640-pixel bottom edge and buttonSize its side, halved to find the top-left corner.
     */
    private int buttonX = 195;
    private int buttonBottom = 50;
    private int buttonSize = 45;
    private int barWidth = 120;
    /**
     * renderHero draws animation frame "12" instead of "10" only while this holds 53.
     */
    private int heroState = 10;
    private int heroX = 100, heroY = 194;
    private int energy = 20; // the energy amount of car
    public int bonusCount = 0;
    /**
     * -1 means no boost lane; any other value makes setTrackTargets give the vertical camera track
     * fastAccel instead of cameraBaseX.
     */
    private int boostLane = -1;

    static int[] camTargetX, camTargetY; // the camera tracks
    /**
     * Passed to advanceTrack as the speed limit at which a camera track stops accelerating and
     * cruises; a change to it forces both tracks to retarget.
     */
    static int goalSpeed;

    /**
     * Flat array of 25-int enemy slots; a slot whose first int is 0 counts as free.
     */
    private int[] enemies, bullets2;

    /**
     * Sheet whose frames 1, 2, 6 and 8 renderBackground tiles into road, side filler and edge
     * pieces.
     */
    private SpriteSheet raceSprite = null;
    /**
     * lastPickupTime starts the 2000 ms window in which renderHero blinks the hero.
     */
    private int cameraY4 = 0, lastPickupTime = 0;
    /**
     * Time at which the current energy bar phase began; renderHud measures fill or drain time from
     * it.
     */
    private int energyStart = 0;
    /**
     * 1 makes the HUD energy bar drain and picks hero frame "13"; 2 makes the bar refill.
     */
    private int bossAttackMode = 2;
    private int baseOffset = 2432;
    private int tileSpacing = 115;
    private int leftOffset = -360;
    private int rightOffset = 360;
    private int barOffset = 246;

    /**
     * columns is the number of filler tiles per row on each side of the road; rows is the number
     * of edge pieces stacked below each road tile.
     */
    private int columns = 9;
    private int rows = 3;

    /**
     * Cached HUD bar anchors; renderHud looks one up only while its field holds -1.
     */
    private int hpBarX, hpBarY, hpEndX;
    private int enBarX, enBarY, enEndX;

    private int lastKey;

    /**
     * goalSpeed as of the last retarget, so setTrackTargets retargets once per goalSpeed change
     * and not on every call.
     */
    private int cameraLock;

    public static int[] weights = new int[] {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};

    /***************************
     * track[0]: actual value
     * track[1]: speed
     * track[2]: acceleration
     * track[3]: last updated, epoch
     * track[4]: first value
     * track[5]: destination
     * track[6]: speed at track[3]
     * track[7]: state (0 accelerating, 1 cruising, 2 slow cruising, 3 braking, 4 arrived, 5 initialized)
     * track[8]: point after which braking starts
     ***************************/
    private static void advanceTrack(int[] track, int speedLimit, int stayLimit) {
        // Moves a track under constant acceleration from its last base point: position = track[4]
        // + v0*t/1000 + a*t*t/2/1000000, with t in ms since track[3], speed in units per second
        // and acceleration in units per second squared. For example, v0 = 50, a = 270, t = 1000
        // gives 0 + 50 + 135 = 185 units of travel. Arrived (4) and initialized (5) tracks are
        // never moved, and a call in the same millisecond as the base does nothing.
        int brakePoint = track[8];
        int epochDelta = GameCanvas.instance.elapsed - track[3];
        if (track[7] != 4 && track[7] != 5 && epochDelta != 0) {
            int previousSpeed = track[1];
            if (track[2] != 0) {
                // Speed is only recomputed while accelerating; at zero acceleration track[1] keeps
                // its cruising value.
                track[1] = track[6] + track[2] * epochDelta / unitScale;
            }
            track[0] = track[4] + epochDelta * track[6] / unitScale + epochDelta * track[2] * epochDelta / 2 / unitScale / unitScale;
            int target = track[5];
            int position = track[0];
            int start = track[4];
            int speed = track[1];
            int accel = track[2];
            boolean braking = track[7] == 3;
            // the stop condition: arrived, passed the destination or turned around while braking
            if ((position >= target - tolerance && position <= target + tolerance)
                    || (target <= position && (braking
                        ? (accel != 0 ? accel < 0 : speed > 0 && start < position)
                        : (accel != 0 ? accel > 0 : speed > 0 && start < position)))
                    || (target >= position && (braking
                        ? (accel != 0 ? accel > 0 : speed < 0 && start > position)
                        : (accel != 0 ? accel < 0 : speed < 0 && start > position)))
                    || (braking && previousSpeed * speed < 0)) {
                // On arrival the position snaps exactly onto the destination and speed is zeroed,
                // so a later retarget starts from rest at a known point.
                track[7] = 4;
                track[1] = previousSpeed;
                track[1] = 0;
                track[0] = track[5];
                return;
            }
            boolean changed = false;
            // Braking starts once the position has crossed track[8] while the destination lies
            // beyond it, and never again once the track is already braking or slow cruising.
            boolean startBraking = track[7] != 2 && track[7] != 3
                    && (track[0] >= brakePoint && track[5] > brakePoint || track[0] <= brakePoint && track[5] < brakePoint);
            // A track already moving no faster than stayLimit in either direction is not braked,
            // since braking would stall it short of the destination.
            if (startBraking && stayLimit != 0
                    && (track[1] <= 0 && track[1] >= -stayLimit || track[1] > 0 && track[1] <= stayLimit)) {
                startBraking = false;
            }
            if (startBraking) {
                // deceleration that stops exactly at the destination
                track[2] = track[1] * track[1] / (2 * (track[5] > track[0] ? track[5] - track[0] : track[0] - track[5]));
                if (track[1] > 0) {
                    track[2] = -track[2];
                }
                track[7] = 3;
                changed = true;
            } else if (track[7] != 2 && track[7] != 1) {
                boolean keepSpeed = false;
                // Reaching the speed limit in either direction switches to cruising (state 1) at
                // the current speed.
                if (speedLimit != 0 && track[7] != 3
                        && (track[1] >= 0 && track[1] >= speedLimit || track[1] < 0 && track[1] <= -speedLimit)) {
                    track[7] = 1;
                    keepSpeed = true;
                } else if (stayLimit != 0 && track[7] == 3
                        && (track[1] >= 0 && track[1] <= stayLimit || track[1] < 0 && track[1] >= -stayLimit)) {
                    track[7] = 2;
                    keepSpeed = true;
                }
                if (keepSpeed) {
                    track[2] = 0;
                    changed = true;
                }
            }
            if (changed) {
                // Any state change rebases the motion formula at the current time, position and
                // speed, so the next call integrates from here with the new acceleration.
                track[3] = GameCanvas.instance.elapsed;
                track[4] = track[0];
                track[6] = track[1];
            }
            return;
        }
    }

    private void setTrackTargets(int dx, int dy, boolean initialize) {
        // Initialization puts each track at rest on its own destination in state 5, so
        // advanceTrack leaves it alone until a new destination or a goalSpeed change retargets it.
        // It needs camTargetX and camTargetY to be arrays of at least nine ints.
        if (initialize) {
            camTargetX[5] = camTargetX[4] = camTargetX[0] = dx;
            camTargetX[6] = camTargetX[1] = 0;
            camTargetX[2] = cameraBaseX;
            camTargetX[3] = GameCanvas.instance.elapsed;
            camTargetX[7] = 5;
            camTargetY[5] = camTargetY[4] = camTargetY[0] = dy;
            camTargetY[6] = camTargetY[1] = 0;
            camTargetY[2] = cameraBaseX;
            camTargetY[3] = GameCanvas.instance.elapsed;
            camTargetY[7] = 5;
        }
        // Retargeting restarts from the current position with acceleration pointed toward the new
        // destination and a braking point offset from the start by MathUtil2.scale of the
        // distance.
        if (dx != camTargetX[5] || cameraLock != goalSpeed) {
            camTargetX[5] = dx;
            camTargetX[4] = camTargetX[0];
            if (camTargetX[4] < camTargetX[5]) {
                camTargetX[2] = cameraBaseX;
            } else {
                camTargetX[2] = -cameraBaseX;
            }
            camTargetX[3] = GameCanvas.instance.elapsed;
            camTargetX[7] = 0;
            camTargetX[8] = camTargetX[4] + MathUtil2.scale(camTargetX[5] - camTargetX[4], 75);
            // A track already moving toward the new destination keeps its speed; otherwise it
            // restarts at minSpeed in the right direction, so it never begins at zero or reverses
            // its motion abruptly.
            if ((camTargetX[4] < camTargetX[5] && camTargetX[1] > 0)
                    || (camTargetX[4] > camTargetX[5] && camTargetX[1] < 0)) {
                camTargetX[6] = camTargetX[1];
            } else {
                if (camTargetX[4] < camTargetX[5]) {
                    camTargetX[6] = minSpeed;
                } else {
                    camTargetX[6] = -minSpeed;
                }
                camTargetX[1] = camTargetX[6];
            }
        }
        // goalSpeed caps cruising speed and minSpeed is the crawl speed below which braking gives
        // way to slow cruising.
        advanceTrack(camTargetX, goalSpeed, minSpeed);
        if (dy != camTargetY[5] || cameraLock != goalSpeed) {
            camTargetY[5] = dy;
            camTargetY[4] = camTargetY[0];
            // Only the vertical track uses the faster boost acceleration while a boost lane is
            // set.
            int bootAccel = cameraBaseX;
            if (boostLane != -1) {
                bootAccel = fastAccel;
            }
            if (camTargetY[4] < camTargetY[5]) {
                camTargetY[2] = bootAccel;
            } else {
                camTargetY[2] = -bootAccel;
            }
            camTargetY[3] = GameCanvas.instance.elapsed;
            camTargetY[7] = 0;
            camTargetY[8] = camTargetY[4] + MathUtil2.scale(camTargetY[5] - camTargetY[4], 75);
            if ((camTargetY[4] < camTargetY[5] && camTargetY[1] > 0)
                    || (camTargetY[4] > camTargetY[5] && camTargetY[1] < 0)) {
                camTargetY[6] = camTargetY[1];
            } else {
                if (camTargetY[4] < camTargetY[5]) {
                    camTargetY[6] = minSpeed;
                } else {
                    camTargetY[6] = -minSpeed;
                }
                camTargetY[1] = camTargetY[6];
            }
        }
        advanceTrack(camTargetY, goalSpeed, minSpeed);
        // Recorded after both tracks have had a chance to retarget, so one goalSpeed change
        // reaches both axes.
        if (cameraLock != goalSpeed) {
            cameraLock = goalSpeed;
        }
    }

    // enemies are stored in slots of 25 ints; returns the slot offset or -1 if no slot is free
    private int spawnEnemy(int carId, int posX, int posY, int frameOrder, int[] actuallySpawned) {
        // Slots are scanned in order and the first free one is taken; ints past the last full
        // 25-int slot are never used. The return value is the slot's offset in enemies, not its
        // index.
        for (int slot = 0; slot != enemies.length / 25; slot++) {
            int i = slot * 25;
            // carId must be nonzero or the slot would still read as free.
            if (enemies[i] == 0) {
                enemies[i] = carId;
                enemies[i + 1] = 0;
                enemies[i + 2] = GameCanvas.instance.elapsed;
                enemies[i + 3] = posX;
                enemies[i + 4] = posY;
                // Offsets 5 and 6 start as copies of the spawn point and offset 7 as a second
                // timestamp, alongside the position in offsets 3 and 4.
                enemies[i + 5] = posX;
                enemies[i + 6] = posY;
                enemies[i + 7] = GameCanvas.instance.elapsed;
                enemies[i + 9] = 3;
                enemies[i + 8] = 0;
                // Offsets 10 and 12 get non-negative random values from randomInRange(0, 100).
                enemies[i + 10] = Math.abs(randomInRange(0, 100));
                enemies[i + 12] = Math.abs(randomInRange(0, 100));
                enemies[i + 13] = 0;
                enemies[i + 15] = frameOrder;
                enemies[i + 11] = getSpawnDelay(carId);
                // These ids are placed on the surface found by findSurface in the 100 units below
                // posY, and both y copies are moved there.
                if (carId == 1000 || carId == 1005 || carId == 1007 || carId == 1011 || carId == 1017) {
                    enemies[i + 4] = findSurface(posY, posY + 100, posX, false);
                    enemies[i + 6] = findSurface(posY, posY + 100, posX, false);
                    enemies[i + 1] = 1;
                }
                // When extra spawn parameters are given, these ids start with code 38 and a frame
                // order of 0 or 1 depending on whether actuallySpawned[2] is zero.
                if ((carId == 1000 || carId == 1005 || carId == 1011 || carId == 1017) && actuallySpawned != null
                        && actuallySpawned.length > 2) {
                    enemies[i + 1] = 38;
                    if (actuallySpawned[2] == 0) {
                        enemies[i + 15] = 0;
                    } else {
                        enemies[i + 15] = 1;
                    }
                }
                if (carId == 1004) {
                    enemies[i + 1] = 14;
                }
                if (carId == 1002) {
                    enemies[i + 1] = 2;
                }
                if (carId == 1020) {
                    enemies[i + 1] = 40;
                }
                if (carId == 1006) {
                    enemies[i + 1] = 2;
                    // The three extra parameters are stored in offsets 21 to 23 only when
                    // actuallySpawned has more than four entries.
                    if (actuallySpawned.length > 4) {
                        enemies[i + 21] = actuallySpawned[2];
                        enemies[i + 22] = actuallySpawned[3];
                        enemies[i + 23] = actuallySpawned[4];
                    }
                }
                if (carId == 1009) {
                    // p picks a height on a rise-and-fall profile: for p = 25, lift = 120*25/50 =
                    // 60 with code 8; for p = 75, lift = 120 - 120*25/50 = 60 with code 9; p = 50
                    // gives the full 120. The raw posY is kept in offset 21 and the enemy is drawn
                    // lifted above it.
                    int p = 0;
                    if (actuallySpawned.length > 2) {
                        p = actuallySpawned[2];
                    }
                    int lift;
                    if (p <= 50) {
                        enemies[i + 1] = 8;
                        lift = barWidth * p / 50;
                    } else {
                        enemies[i + 1] = 9;
                        lift = barWidth - barWidth * (p - 50) / 50;
                    }
                    enemies[i + 6] = posY - lift;
                    enemies[i + 4] = posY - lift;
                    enemies[i + 21] = posY;
                    enemies[i + 15] = 1;
                }
                return i;
            }
        }
        // A full array is reported on the console and -1 is returned, so callers must check before
        // using the offset.
        System.out.println("dedected no room for new enemy ");
        return -1;
    }

    // sprite names method
    private static String frameNameFor(int carId, int frameCount) {
        // Maps a car id and the code passed as frameCount to an animation frame name, returning
        // "no" when the pair has no frame. The slot-1 codes that spawnEnemy writes, such as 38,
        // 14, 2, 40, 8 and 9, all appear here.
        if (carId == 1000) {
            if (frameCount == 1) {
                return "22";
            } else if (frameCount == 3) {
                return "21";
            } else if (frameCount == 18) {
                return "21";
            } else if (frameCount == 4) {
                return "18";
            } else if (frameCount == 7) {
                return "12";
            } else if (frameCount == 2) {
                return "13";
            } else if (frameCount == 17) {
                return "25";
            } else if (frameCount == 38) {
                return "13";
            }
        }
        // Some ids return one frame whatever code is passed.
        if (carId == 2021) {
            return "26";
        }
        if (carId == 1017) {
            if (frameCount == 1) {
                return "11";
            } else if (frameCount == 3 || frameCount == 37) {
                return "14";
            } else if (frameCount == 36) {
                return "15";
            } else if (frameCount == 4) {
                return "18";
            } else if (frameCount == 7) {
                return "12";
            } else if (frameCount == 2) {
                return "10";
            } else if (frameCount == 17) {
                return "13";
            } else if (frameCount == 29) {
                return "16";
            } else if (frameCount == 30) {
                return "17";
            } else if (frameCount == 31) {
                return "17";
            } else if (frameCount == 35) {
                return "19";
            } else if (frameCount == 38) {
                return "10";
            }
        }
        if (carId == 1011) {
            if (frameCount == 1) {
                return "22";
            } else if (frameCount == 3) {
                return "21";
            } else if (frameCount == 18) {
                return "29";
            } else if (frameCount == 4) {
                return "18";
            } else if (frameCount == 7) {
                return "12";
            } else if (frameCount == 2) {
                return "13";
            } else if (frameCount == 17) {
                return "25";
            } else if (frameCount == 29) {
                return "26";
            } else if (frameCount == 30) {
                return "27";
            } else if (frameCount == 31) {
                return "28";
            } else if (frameCount == 38) {
                return "15";
            }
        }
        if (carId == 1005) {
            if (frameCount == 1) {
                return "11";
            } else if (frameCount == 3) {
                return "15";
            } else if (frameCount == 18) {
                return "15";
            } else if (frameCount == 4) {
                return "18";
            } else if (frameCount == 7) {
                return "13";
            } else if (frameCount == 2) {
                return "10";
            } else if (frameCount == 17) {
                return "17";
            } else if (frameCount == 38) {
                return "10";
            }
        }
        if (carId == 2022) {
            if (frameCount == 45) {
                return "10";
            } else if (frameCount == 46) {
                return "10";
            } else if (frameCount == 47) {
                return "11";
            } else if (frameCount == 48) {
                return "13";
            } else if (frameCount == 49) {
                return "14";
            }
        }
        if (carId == 1020) {
            if (frameCount == 40 || frameCount == 42 || frameCount == 41 || frameCount == 44) {
                return "10";
            }
        }

        if (carId == 1007) {
            if (frameCount == 1) {
                return "11";
            } else if (frameCount == 2) {
                return "10";
            } else if (frameCount == 17) {
                return "15";
            } else if (frameCount == 21) {
                return "18";
            } else if (frameCount == 22) {
                return "13";
            } else if (frameCount == 23) {
                return "14";
            } else if (frameCount == 24) {
                return "11";
            } else if (frameCount == 25) {
                return "16";
            } else if (frameCount == 26) {
                return "15";
            } else if (frameCount == 27) {
                return "15";
            } else if (frameCount == 28) {
                return "15";
            }
        }
        if (carId == 1001) {
            if (frameCount == 8 || frameCount == 9) {
                return "10";
            } else if (frameCount == 7) {
                return "11";
            }
        }
        if (carId == 1012) {
            if (frameCount == 8 || frameCount == 9) {
                return "10";
            } else if (frameCount == 7) {
                return "11";
            } else if (frameCount == 6) {
                return "14";
            } else if (frameCount == 39) {
                return "20";
            }
        }
        if (carId == 1015) {
            if (frameCount == 8 || frameCount == 9 || frameCount == 32 || frameCount == 34) {
                return "15";
            } else if (frameCount == 7 || frameCount == 33) {
                return "16";
            } else if (frameCount == 6) {
                return "17";
            } else if (frameCount == 6) {
                return "17";
            } else if (frameCount == 39) {
                return "21";
            }
        }
        // Ids 1008, 1009, 1010 and 1019 also ignore the code.
        if (carId == 1008) {
            return "58";
        }
        if (carId == 1010 || carId == 1019) {
            return "35";
        }
        if (carId == 1002) {
            if (frameCount == 2) {
                return "11";
            } else if (frameCount == 10) {
                return "14";
            } else if (frameCount == 11) {
                return "24";
            } else if (frameCount == 12) {
                return "12";
            } else if (frameCount == 13) {
                return "22";
            }
        }
        if (carId == 1003) {
            if (frameCount == 14) {
                return "45";
            }
        }
        if (carId == 1004) {
            if (frameCount == 14) {
                return "30";
            } else if (frameCount == 15) {
                return "32";
            } else if (frameCount == 16) {
                return "31";
            }
        }
        if (carId == 1009) {
            return "54";
        }
        if (carId == 1006) {
            if (frameCount == 19) {
                return "21";
            } else if (frameCount == 20) {
                return "20";
            }
        }
        return "no";
    }

    private static String altFrameNameFor(int carId, int frameCount) {
        // Second frame name for a few ids and codes, drawn alongside the main one; "no" means
        // there is none.
        if (carId == 1000) {
            if (frameCount == 4) {
                return "18";
            } else if (frameCount == 5) {
                return "25";
            } else if (frameCount == 6) {
                return "10";
            }
        }
        if (carId == 1005) {
            if (frameCount == 4) {
                return "18";
            } else if (frameCount == 5) {
                return "25";
            } else if (frameCount == 6) {
                return "10";
            }
        }
        if (carId == 1011) {
            if (frameCount == 4) {
                return "18";
            } else if (frameCount == 5) {
                return "25";
            } else if (frameCount == 6) {
                return "10";
            }
        }
        if (carId == 1017) {
            if (frameCount == 4) {
                return "18";
            } else if (frameCount == 5) {
                return "25";
            } else if (frameCount == 6) {
                return "10";
            }
        }
        if (carId == 1003) {
            if (frameCount == 14) {
                return "46";
            }
        }
        return "no";// no frame
    }

    private static String animFileFor(int carId) {
        // Ids without a branch below fall back to the same file as 1000.
        String source = "enemy_2.anm3";
        if (carId == 1000) {
            source = "enemy_2.anm3";
        }
        if (carId == 1011) {
            source = "enemy_5.anm3";
        }
        if (carId == 1017) {
            source = "enemy_6.anm3";
        }
        if (carId == 2021) {
            source = "shot.anm3";
        }
        if (carId == 1001) {
            source = "enemy_1.anm3";
        }
        if (carId == 1002) {
            source = "enemy_4.anm3";
        }
        if (carId == 1003) {
            source = "objects.anm3";
        }
        if (carId == 1004) {
            source = "objects.anm3";
        }
        if (carId == 1005) {
            source = "enemy_3.anm3";
        }
        if (carId == 2022) {
            source = "enemy_car.anm3";
        }
        if (carId == 1006) {
            source = "objects.anm3";
        }
        if (carId == 1007) {
            source = "boss_1.anm3";
        }
        if (carId == 1020) {
            source = "boss_4.anm3";
        }
        if (carId == 1008) {
            source = "objects.anm3";
        }
        if (carId == 1009 || carId == 1019) {
            source = "objects.anm3";
        }
        if (carId == 1010) {
            source = "objects.anm3";
        }
        if (carId == 1012) {
            source = "hero_bots.anm3";
        }
        if (carId == 1015) {
            source = "hero_bots.anm3";
        }
        return source;
    }

    private static String boxFileFor(int carId) {
        // Only the listed ids have a box file; all others get "no".
        String source = "no";
        if (carId == 1000) {
            source = "box.anm3";
        }
        if (carId == 1011) {
            source = "box.anm3";
        }
        if (carId == 1017) {
            source = "box.anm3";
        }
        if (carId == 1005) {
            source = "box.anm3";
        }
        if (carId == 1003) {
            source = "objects.anm3";
        }
        return source;
    }

    private void renderBackground(Graphics g) {
        // The full 480x640 screen is cleared to black and the clip reset before tiling, so nothing
        // from the previous frame shows through gaps.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 480, 640);
        g.setClip(0, 0, 480, 640);
        // cameraY4 is overwritten only while the background is drawn and restored at the end, so
        // its value outside this method is unchanged.
        int tempY4 = cameraY4;
        // The scroll value grows by one unit every 3 ms; at elapsed 3000 it is 2432 + 1000 = 3432.
        int leftTickFilePart = baseOffset + GameCanvas.instance.elapsed / 3;
        cameraY4 = leftTickFilePart - 1280;

        // The remainder wraps with a period set by the road tile's height, so the road pattern
        // repeats seamlessly as the scroll grows.
        final int middleRoadScroll = leftTickFilePart % (raceSprite.frames[1].height * 10000 / 4472);

        /* road */
        int RX = isoToScreenX(0, leftTickFilePart + middleRoadScroll);
        int RY = isoToScreenY(0, leftTickFilePart + middleRoadScroll);
        final int fillierEpochPart = leftTickFilePart % (raceSprite.frames[2].height * 10000 / 4472);
        int eibSX = isoToScreenX(0 + leftOffset, leftTickFilePart + fillierEpochPart);
        int eibSY = isoToScreenY(0 + leftOffset, leftTickFilePart + fillierEpochPart);
        int eobSX = isoToScreenX(0 + rightOffset, leftTickFilePart + fillierEpochPart);
        int eobSY = isoToScreenY(0 + rightOffset, leftTickFilePart + fillierEpochPart);

        // Filler row count comes from how many filler tiles fit in 1280, so a 128-pixel-high frame
        // gives 10 rows. Each row shifts right by one tile width and up by one tile height to
        // follow the diagonal.
        int b = 1280 / raceSprite.frames[2].height;
        for (int i = 0; i != b; i++) {
            for (int ii = 0; ii != columns; ii++) {
                int fillierX = eibSX + raceSprite.frames[2].width * i + raceSprite.frames[2].width * ii;
                int fillierY = eibSY - raceSprite.frames[2].height * i;

                SpriteDraw.drawGlyph(g, raceSprite, 2, false, fillierX, fillierY - raceSprite.frames[2].height);
            }
            for (int ii = 0; ii != columns; ii++) {
                int fillierX = eobSX + raceSprite.frames[2].width * i + raceSprite.frames[2].width * ii;
                int fillierY = eobSY - raceSprite.frames[2].height * i;

                SpriteDraw.drawGlyph(g, raceSprite, 2, false, fillierX, fillierY - raceSprite.frames[2].height);
            }
        }
        // Each road tile is drawn with frame 8 right beside it and a column of rows edge pieces
        // barOffset further right, stepping tileSpacing right and one tile up per step.
        int road = 1173 / raceSprite.frames[1].height;
        for (int o = 0; o != road; o++) {
            int marginX = RX + tileSpacing * o;
            int ObjectY = RY - raceSprite.frames[1].height * o;

            SpriteDraw.drawGlyph(g, raceSprite, 1, false, marginX, ObjectY - raceSprite.frames[1].height);
            SpriteDraw.drawGlyph(g, raceSprite, 8, false, marginX + raceSprite.frames[1].width, ObjectY - raceSprite.frames[1].height);
            {
                int edgeX = marginX + raceSprite.frames[1].width + barOffset;
                for (int l = 0; l != rows; l++) {
                    SpriteDraw.drawGlyph(g, raceSprite, 6, false, edgeX, ObjectY + l * raceSprite.frames[6].height);
                }
            }
        }
        cameraY4 = tempY4;
    }

    private void renderHero(Graphics g) {
        // The hero's position is projected to screen coordinates with the same helpers as the
        // background.
        int cx = isoToScreenX(heroX, heroY);
        int cy = isoToScreenY(heroX, heroY);

        String str = "10", file = "hero_car.anm3";
        if (heroState == 53) {
            str = "12";
        }
        // Boss attack mode 1 overrides the heroState frame choice.
        if (bossAttackMode == 1) {
            str = "13";
        }
        boolean lastKeyMoved = true;
        // For 2000 ms after a pickup the hero is hidden during the second half of every 200 ms, a
        // 5 Hz blink.
        if (GameCanvas.instance.elapsed - lastPickupTime < 2000 && GameCanvas.instance.elapsed % 200 > 100) {
            // blinking
            lastKeyMoved = false;
        }
        if (lastKeyMoved) {
            Animation.draw(g, str, file, false, cx, cy, GameCanvas.instance.elapsed, 0L, true, false);// drawed hero
        }
        // Other animations are drawn even on blink frames when the hero itself is hidden.
        drawAnimations(g);
    }

    private void renderHud(Graphics g) {
        Animation.draw(g, "10", "interface_2.anm3", false, 0, 0, GameCanvas.instance.elapsed, 0L, true, false);

        Animation animation_interface_2 = Animation.load("interface_2.anm3", "10");

        if (hpBarX == -1) {
            hpBarX = Animation.indexOf(animation_interface_2, "HP");
        }
        if (hpBarY == -1) {
            hpBarY = Animation.offsetOf(animation_interface_2, "HP");
        }

        if (hpEndX == -1) {
            hpEndX = Animation.indexOf(animation_interface_2, "HP_END");
        }

        // The HP bar is drawn full but clipped to a width proportional to energy out of 100;
        // energy 20 over a 200-pixel span shows 40 pixels.
        int hpWidth = energy * (hpEndX - hpBarX) / 100;
        SpriteDraw.restoreClip(new Rect(hpBarX, 0, hpWidth, 640));
        Animation.draw(g, "12", "interface_2.anm3", false, hpBarX, hpBarY, 0L, 0L, false, false);

        // The clip is reset before the next bar so the HP clip does not cut it.
        SpriteDraw.resetClip();

        if (enBarX == -1) {
            enBarX = Animation.indexOf(animation_interface_2, "EN");
        }
        if (enBarY == -1) {
            enBarY = Animation.offsetOf(animation_interface_2, "EN");
        }

        if (enEndX == -1) {
            enEndX = Animation.indexOf(animation_interface_2, "EN_END");
        }

        int modeInterval = GameCanvas.instance.elapsed - energyStart;
        if (bossAttackMode == 2) {
            // the energy bar fills up over 5 seconds
            if (modeInterval > 5000) {
                modeInterval = 5000;
            }
            // Fill time is capped at 5000 ms; 2500 ms into the phase over a 200-pixel span gives a
            // width of 100.
            int enWidth = modeInterval * (enEndX - enBarX) / 5000;
            SpriteDraw.restoreClip(new Rect(enBarX, 0, enWidth, 640));
            Animation.draw(g, "13", "interface_2.anm3", false, enBarX, enBarY, 0L, 0L, false, false);

            SpriteDraw.resetClip();
            // The animated frame "11" is drawn over the energy bar only once it is completely
            // full.
            if (modeInterval == 5000) {
                Animation.draw(g, "11", "interface_2.anm3", false, enBarX, enBarY, GameCanvas.instance.elapsed, 0L, true, false);
            }
        }
        if (bossAttackMode == 1) {
            // the energy bar drains over 2 seconds, then refills
            if (modeInterval > 2000) {
                modeInterval = 2000;
                energyStart = GameCanvas.instance.elapsed;
                bossAttackMode = 2;
            }
            // Width shrinks linearly from the full span; 500 ms into a 200-pixel span gives 200 -
            // 50 = 150, and it is never allowed below 0.
            int enWidth = (enEndX - enBarX) - modeInterval * (enEndX - enBarX) / 2000;
            if (enWidth < 0) {
                enWidth = 0;
            }
            SpriteDraw.restoreClip(new Rect(enBarX, 0, enWidth, 640));
            Animation.draw(g, "13", "interface_2.anm3", false, enBarX, enBarY, 0L, 0L, false, false);

            SpriteDraw.resetClip();
        }
        // The button shows glyph 83 only while the last key is 53, and glyph 84 otherwise.
        if (lastKey != 2147483642 && lastKey == 53) {
            SpriteDraw.drawGlyph(g, MenuScreen.instance.uiSheet, 83, false, buttonX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        } else {
            SpriteDraw.drawGlyph(g, MenuScreen.instance.uiSheet, 84, false, buttonX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        }
        MenuScreen.instance.drawBottomIcon(g);
    }
}
