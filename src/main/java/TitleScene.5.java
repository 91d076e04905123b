/*
 * Runs a hero state machine. changeState checks a requested state against energy and ground
 * height, resets the timers and anchors, refreshes combo data and reacts to the held key.
 * setComboStage stamps the time and position of the combo. While the hero is in state 37,
 * checkFireHits steps along the fire line and passes any struck entry of the 25-int objects table
 * to updateObjectBehaviour. The coordinate helpers use a fixed camera offset, the Camera position
 * or a skewed projection, chosen by mode and prevKnownState. All timing reads
 * MainCanvas.instance.elapsedMillis.
 */
import java.util.Random;

public final class TitleScene {
    // Global instance
    public static TitleScene instance = null;

    // Random generator
    private Random random;

    private long cameraSpeedX = 10500L;
    private long blinkDelay2 = 2000L;
    /**
     * Starts null; changeState(18) reads indices 0, 2, 12 and 3, so it must be filled before that
     * state is requested.
     */
    private int[] bounds = null;
    public static int[] frameIds = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};

    // Combat counters
    private int comboCount = 0;
    private int coins = 0;

    // Fire / attack ranges
    private int maxFireRange = 100;
    private int hitWidth = 15;
    private int hitHeight = 50;
    private int attackWidth = 45;
    private int attackHeight = 40;
    private int bigBoxHalfW = 60;
    private int bigBoxH = 60;

    // Combo state
    private int comboStage = 0;
    private long comboTime = 0L;
    private int comboX = 0;

    // Hero core state
    private int state = 10;
    private int facing = 1;
    private long stateStartTime = 0L;
    private long energyTimer = 0L;
    private int heroX2 = 100;
    private int heroY = 194;
    private int anchorX = 0;
    private int anchorY = 0;
    private int energy = 10000;

    // Phase / animation phase
    public int phase = 0;
    private int attackPhase = 0;
    private int fireOffset = 0;
    private int fireRange = 0;
    private boolean fireHit = false;
    private boolean bonusTriggered = false;
    private int prevKnownState = -1;

    // Game mode
    public int mode = -1;

    // Object table (25 ints per entry) and camera data
    private int[] objects;
    private int damageTime = 0;
    private boolean bombArmed = false;
    /**
     * Used in modes 18 and 19 (and 26 for the toGame helpers) as camX2 − 120 and camY2 − 148, so
     * they hold the world point shown at game position (120, 148).
     */
    private int camX2 = 0;
    private int camY2 = 0;
    /**
     * Origin of the skewed projection: a world point equal to (cameraOffsetX, cameraOffsetY) maps
     * to game (120, 148).
     */
    private int cameraOffsetX = 0;
    private int cameraOffsetY = 0;

    public static int frameCounter = 0;

    /**
     * Acts only in state 37 with attackPhase 0 or 2, and only more than 100 ms after
     * stateStartTime.
     */
    private void checkFireHits() {
        long elapsed = MainCanvas.instance.elapsedMillis - stateStartTime;
        if (state != 37) return;
        if (attackPhase != 0 && attackPhase != 2) return;
        if (elapsed <= 100L) return;

        Animation anim = Animation.load("hero.anm3", getFrameCode(state));
        int offsetX = Animation.getOffsetX(anim, "FIRE");
        int offsetY = Animation.getOffsetY(anim, "FIRE");

        if (facing == 0) offsetX = -offsetX;
        int baseX = heroX2 + offsetX;
        int baseY = heroY + offsetY;

        // Probes every 2 pixels from the FIRE offset out to fireRange, mirrored when facing is 0;
        // fireRange 100 gives 51 probe points.
        for (int i = 0; i <= fireRange; i += 2) {
            int testX = baseX + i;
            int testY = baseY;
            if (facing == 0) testX = baseX - i;

            Rect hitRect = new Rect();
            int hitIndex = -1;
            // Each entry is 25 ints: type code at n, sub-state at n + 1 and position at n + 5, n +
            // 6.
            for (int j = 0; j < objects.length / 25; j++) {
                int n = j * 25;
                // Only these type codes can be struck; entries whose sub-state is in the next list
                // are skipped.
                if (objects[n] != 1000 && objects[n] != 1005 && objects[n] != 1007 &&
                    objects[n] != 1011 && objects[n] != 1015 && objects[n] != 1017 &&
                    objects[n] != 1012) continue;
                if (objects[n + 1] == 3 || objects[n + 1] == 4 || objects[n + 1] == 6 ||
                    objects[n + 1] == 5 || objects[n + 1] == 18 || objects[n + 1] == 31 ||
                    objects[n + 1] == 29) continue;

                int hx = objects[n + 5];
                int hy = objects[n + 6];
                // Boxes sit on the object's position: horizontally centred, extending upward by
                // their height.
                hitRect.x = hx - hitWidth / 2;
                hitRect.y = hy - hitHeight;
                hitRect.width = hitWidth;
                hitRect.height = hitHeight;

                if (objects[n] == 1011 || objects[n] == 1000 ||
                    objects[n] == 1005 || objects[n] == 1007) {
                    hitRect = new Rect(objects[n + 5] - hitWidth / 2,
                                       objects[n + 6] - hitHeight,
                                       hitWidth, hitHeight);
                }
                if (objects[n] == 1012 || objects[n] == 1015) {
                    hitRect = new Rect(objects[n + 5] - attackWidth / 2,
                                       objects[n + 6] - attackHeight,
                                       attackWidth, attackHeight);
                }
                // Type 1017 takes bigBoxHalfW as its full width: with 60, the box spans x − 30 to
                // x + 30.
                if (objects[n] == 1017) {
                    hitRect = new Rect(objects[n + 5] - bigBoxHalfW / 2,
                                       objects[n + 6] - bigBoxH,
                                       bigBoxHalfW, bigBoxH);
                }

                // break leaves only the object scan, so the outer loop keeps probing farther
                // points.
                if (hitRect.contains(testX, testY)) {
                    hitIndex = n;
                    break;
                }
            }

            // fireOffset ends as the farthest probe that hit anything, and one object can be
            // passed to updateObjectBehaviour once per probe that lands in its box.
            if (hitIndex != -1) {
                fireHit = true;
                fireOffset = i;
                if (attackPhase == 0) updateObjectBehaviour(hitIndex, 0);
                else if (attackPhase == 2) updateObjectBehaviour(hitIndex, 2);
            }
        }
    }

    // ---- Screen to world coordinate conversion ----

    /**
     * Convert screen-space Y to world Y
     */
    private int toScreenY(int y) {
        // Modes 18 and 19 use the fixed offset; every other mode, including 26, adds the Camera
        // position.
        if (mode == 18 || mode == 19) {
            return y + camY2 - 148;
        }
        return y + Camera.getY();
    }

    /**
     * Convert screen-space X to world X
     */
    private int toScreenX(int x) {
        if (mode == 18 || mode == 19) {
            return x + camX2 - 120;
        }
        return x + Camera.getX();
    }

    /**
     * Convert world X to game X
     */
    private int toGameX(int x, int y) {
        // The projection applies in modes 11–13 and 20–22, and in mode 14 when prevKnownState is
        // 20; otherwise this is a plain subtraction of the camera.
        if ((mode != 11 && mode != 12 && mode != 13 &&
             mode != 20 && mode != 21 && mode != 22) &&
            (prevKnownState != 20 || mode != 14)) {
            if (mode == 18 || mode == 19 || mode == 26) {
                int gameX = x - (camX2 - 120);
                return gameX;
            }
            return x - Camera.getX();
        }
        // Example: a point 10 right of the origin at its height gives 10 × 8944 / 10000 = 8 by
        // integer division, plus 120 = 128.
        int gameX = (x - cameraOffsetX - (y - cameraOffsetY)) * 8944 / 10000;
        gameX += 120;
        return gameX;
    }

    /**
     * Convert world Y to game Y
     */
    private int toGameY(int x, int y) {
        if ((mode != 11 && mode != 12 && mode != 13 &&
             mode != 20 && mode != 21 && mode != 22) &&
            (prevKnownState != 20 || mode != 14)) {
            if (mode == 18 || mode == 19 || mode == 26) {
                int gameY = y - (camY2 - 148);
                return gameY;
            }
            return y - Camera.getY();
        }
        // Same point: 10 × 4472 / 10000 = 4, plus 148 = 152.
        int gameY = (x - cameraOffsetX + (y - cameraOffsetY)) * 4472 / 10000;
        gameY += 148;
        return gameY;
    }

    // ---- State changes and key input ----

    /**
     * Change hero state
     */
    private void changeState(int newState) {
        int oldState = state;
        // Runs before any guard, so it happens even when the request is refused by the energy
        // check or the height check.
        updateHitPoints();

        // Check if energy is sufficient for fire
        if (newState == 37 && energy < getCooldown(attackPhase)) return;

        // State 18 only starts when all three probes report the current height; otherwise the hero snaps to the found height
        if (newState == 18) {
            // The target height is bounds[3], probed at the three positions from indices 2, 0 and
            // 12.
            int ly = bounds[2];
            int my = bounds[0];
            int ry = bounds[12];
            int nh = bounds[3];
            int ny = scanForSolidY(nh, nh + 8, ly, false);
            int py = scanForSolidY(nh, nh + 8, my, false);
            int qy = scanForSolidY(nh, nh + 8, ry, false);
            // On any mismatch the hero moves to the index-2 result, even if that probe matched,
            // and the state stays as it was.
            if (ny != nh || py != nh || qy != nh) {
                heroY = ny;
                anchorY = ny;
                return;
            }
        }

        // Timers and anchors reset only on a real change; requesting the current state keeps the
        // old start time.
        if (newState != state) {
            state = newState;
            stateStartTime = MainCanvas.instance.elapsedMillis;
            energyTimer = MainCanvas.instance.elapsedMillis;
            anchorX = heroX2;
            anchorY = heroY;
            // Leaving state 24 or 21 skips the aim update here.
            if (oldState != 24 && oldState != 21) updateAimTarget(true);
        }

        // Re-applies a stage of 1 or 2 so that comboTime and comboX follow the current moment and
        // position.
        if (state == 18 || state == 30 || state == 28 || state == 25 || state == 26) {
            if (comboStage == 1) setComboStage(1);
            if (comboStage == 2) setComboStage(2);
        }
        if (state == 42) setComboStage(0);
        if (state == 49) setComboStage(0);
        // Arms the bomb and records when it happened.
        if (state == 48) {
            damageTime = MainCanvas.instance.elapsedMillis;
            bombArmed = true;
        }
        if (state == 62) bonusTriggered = false;
        // Clears the fire results. In phase 2 the full range is set at once; checkFireHits still
        // needs more than 100 ms in state 37 before it probes.
        if (state == 37) {
            fireOffset = 0;
            fireRange = 0;
            fireHit = false;
            bonusTriggered = false;
            if (attackPhase == 2) {
                fireRange = maxFireRange;
                checkFireHits();
            }
        }
        // These keys set state directly, so stateStartTime and the anchors keep the values from
        // the change above.
        if (state == 10 && mode == 0 &&
            oldState != 39 && oldState != 40 && oldState != 12) {
            int key = MainCanvas.instance.heldKey;
            if (key == 52) { facing = 0; tryStartMove(facing); updateAimTarget(true); }
            if (key == 54) { facing = 1; tryStartMove(facing); updateAimTarget(true); }
            if (key == 56) { state = 36; updateAimTarget(true); }
            if (key == 50) { setComboStage(0); state = 25; updateAimTarget(true); }
        }

        // Debug log
        System.out.println(new StringBuffer().append("ChangeHeroState() newstate: ")
            .append(newState).append("  m_heroState: ").append(state)
            .append(" Game.m_ptr.m_pressingKey").append(MainCanvas.instance.heldKey)
            .toString());

        // Counters increase on every call that leaves the hero in these states, including repeated
        // requests for the same state.
        if (state == 25 || state == 13) comboCount++;
        if (state == 36) coins++;
        // Applied after the key handling, so state 10 in attackPhase 4 always ends as 59.
        if (state == 10 && attackPhase == 4) state = 59;
        // A state 20 request becomes 21 when the hero is not idle and the held key matches facing
        // (54 with 1, 52 with 0).
        if (state == 20 && !isIdle()) {
            if ((MainCanvas.instance.heldKey == 54 && facing == 1) ||
                (MainCanvas.instance.heldKey == 52 && facing == 0)) {
                state = 21;
                updateAimTarget(true);
            }
        }
    }

    /**
     * Set combo stage
     */
    private void setComboStage(int stage) {
        // Records the start time and x of the stage for later checks; stage 0 also goes through
        // this to restamp them.
        comboStage = stage;
        comboTime = MainCanvas.instance.elapsedMillis;
        comboX = heroX2;
        updateAimTarget(true);
    }

}
