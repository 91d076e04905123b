/*
 * Drives the hero for one scene: updateState runs a per-frame state machine keyed by the integer
 * state, and drawHero renders the hero sprite and the buster beams for the same state. Most moving
 * states do not add to the position each frame. They recompute heroX/heroY from the anchor
 * heroX_Converyor/heroY_Converyor plus speed times the time since stateStartTime. The beam code in
 * drawHero keeps its progress in beamLength, closestEntity0 and bossSplash between frames, and
 * state 38 leaves to state 10 from drawHero itself. The static counters pick per-level energy
 * costs, which drainEnergy and the single shot in state 37 deduct from energy.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class TitleScene
{
    public static TitleScene instance = null;

    private Random random;

    /**
     * Speeds are scaled by dt / 100000 with dt in milliseconds, so 12500 moves 12500 * 400 /
     * 100000 = 50 units after 400 ms, about 125 units per second.
     */
    private long defaultCameraSpeedX      = 12500L;
    private long defaultCameraSpeedY      = 12500L;
    private long defaultOffsetSpeedX      = 10500L;
    private long defaultOffsetSpeedY      = 10000L;
    private long defaultOffsetOvershoot   = 3500L;
    private long defaultRecoverySpeed     = 6000L;
    private long defaultRecoveryOvershoot = 500L;
    private long maxOvershootRecovery     = 3500L;
    private long maxOvershootFadeRate     = 2000L;
    private long dashSpeedY               = 13500L;
    private long dashSpeedX               = 12000L;
    /**
     * Durations in this group are compared against milliseconds since stateStartTime: 200 ms for
     * the rise and fall legs, 300 ms for the state 26 climb, 700 ms for the state 31 roll, 350 ms
     * for the state 34 charge.
     */
    private long actMinimumDuration       = 200L;
    private long diveTime                 = 300L;
    private long rollFallSpeed            = 12000L;
    private long rollSpeed                = 9000L;
    private long rollWindow               = 700L;
    private long dashSpeedFast            = 5000L;
    private long chargeSpeed              = 5500L;
    private long chargeWindow             = 350L;

    /**
     * counterShotDist is passed to MathUtil2.interpolate when the growing beam's length is
     * computed, and counterShotDelay is the milliseconds state 37 phase 1 waits before firing its
     * one bullet.
     */
    private int counterShotDist  = 300;
    private int counterShotDelay = 150;
    /**
     * Despite their names, these five-level groups are read only by getShootingEnergyCost as
     * energy costs, one group per attackPhase 0 to 4, indexed by counters[phase].
     */
    private int hideDelayObjectRespawn0 = 100;
    private int hideDelayObjectRespawn1 = 90;
    private int hideDelayObjectRespawn2 = 85;
    private int hideDelayObjectRespawn3 = 80;
    private int hideDelayObjectRespawn4 = 75;
    private int hideDelayFallingCols0   = 1000;
    private int hideDelayFallingCols1   = 700;
    private int hideDelayFallingCols2   = 600;
    private int hideDelayFallingCols3   = 500;
    private int hideDelayFallingCols4   = 400;
    private int hideDelayBouncers0      = 100;
    private int hideDelayBouncers1      = 90;
    private int hideDelayBouncers2      = 85;
    private int hideDelayBouncers3      = 80;
    private int hideDelayBouncers4      = 75;
    private int hideDelayUpgrades0      = 1000;
    private int hideDelayUpgrades1      = 700;
    private int hideDelayUpgrades2      = 600;
    private int hideDelayUpgrades3      = 500;
    private int hideDelayUpgrades4      = 450;
    private int hideDelayPentaSpawners0 = 100;
    private int hideDelayPentaSpawners1 = 90;
    private int hideDelayPentaSpawners2 = 85;
    private int hideDelayPentaSpawners3 = 80;
    private int hideDelayPentaSpawners4 = 75;

    /**
     * Charge added per elapsed millisecond in state 48: 5 per ms fills beamCharge from 0 to 100000
     * in 20000 ms.
     */
    private long stepRate = 5L;

    // Hero collision points as x/y pairs
    private int[] hitBox = null;

    /**
     * Per-phase level for attackPhase 0 to 4, read as 0 to 4 by getShootingEnergyCost; must be
     * allocated before any counter or cost call.
     */
    private static int[] counters = null;
    /**
     * Copies that resetCounters writes back into the first five counters entries, together with
     * savedMode into lastMode.
     */
    private static int[] counters_registered = null;
    private static int savedMode = 0;

    public static int[] codeTable = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};

    /**
     * Offsets used by updateHeroHitBoxes to place the hit points around the hero's feet at (heroX,
     * heroY); negative y offsets are above the feet.
     */
    private int HERO_HALF_WIDTH = 7;
    private int HERO_WIDE_HALF_WIDTH = 11;
    private int HERO_WIDE_Y_OFFSET = -35;
    private int HERO_NARROW_HALF_WIDTH = 7;
    private int HERO_NARROW_Y_OFFSET_D = -34;
    private int HERO_D_LEG_OFFSET = 9;

    /**
     * BUSTER_RANGE feeds the growing beam's interpolation, BUSTER_SHOT_GAP is the space between
     * the beam end and its tip sprite, and BUSTER_SHOT_GROWTH is the starting range of the phase 2
     * beam.
     */
    private int BUSTER_RANGE = 100;

    private int BUSTER_SHOT_GAP = 6;
    private int BUSTER_SHOT_GROWTH = 100;

    /**
     * Static mode exposed through getMode/setMode; separate from the instance field mode that
     * updateState checks before switchMode.
     */
    private static int lastMode = 0;

    /**
     * comboStage selects the applyDrift direction: 1 moves left of comboX, 2 moves right, any
     * other value leaves heroX alone.
     */
    private int comboStage = 0;
    private long comboTime = 0L;
    private int comboX = 0;
    /**
     * Current state code; 10 is the resting state most finished actions return to.
     */
    private int state = 10;
    /**
     * facing 0 mirrors everything: sprites are flipped, animation point x offsets are negated,
     * beams scan leftwards, and bullets fire at angle 180.
     */
    private int facing = 1;
    private long stateStartTime = 0L;
    private long energyTimer = 0L;
    private int heroX = 100;
    private int heroY = 194;
    private int knockbackX = heroX;
    private int knockbackY = heroY;
    private int prevHeroX = heroX;
    private int prevHeroY = heroY;
    /**
     * Anchor position for the current state; moving states compute heroX/heroY as this anchor plus
     * a time-based offset, so the result depends only on elapsed time and not on frame count.
     */
    private int heroX_Converyor = 0;
    private int heroY_Converyor = 0;
    private int hp = 20;
    private int lastEventTime = -10000;
    /**
     * Energy is kept in 0 to 10000 by MathUtil2.clamp after every deduction.
     */
    private int energy = 10000;
    public int phase = 0;
    /**
     * -1 means no target; otherwise state 40 passes 16 * targetIndex to reactToTileStep.
     */
    private int targetIndex = -1;
    private int hitIndex = -1;
    /**
     * Selects the attack variant within states 37, 59, 60 and 63: which beam is drawn, which
     * energy cost applies, and which state follows when energy runs out.
     */
    private int attackPhase = 0;
    /**
     * Beam length in pixels from the muzzle; closestEntity0 holds how far the previous frame
     * already scanned, so the growing beam only tests the new pixels.
     */
    private int beamLength = 0;
    private int closestEntity0 = 0;
    /**
     * Set once the growing beam meets a solid pixel; it then stops growing, and the phase 2 beam
     * is capped at beamLength.
     */
    private boolean bossSplash = false;
    /**
     * Guards the phase 1 shot so it fires and charges energy once per use of state 37.
     */
    private boolean bonusTriggered = false;
    public int mode = -1;
    private Object[] staticLayer;
    private int[] proximity;
    /**
     * Filled by state 48 from 0 to 100000; chargeTime is the time of the last fill step.
     */
    private int beamCharge = 0;
    private int chargeTime = 0;
    private boolean bossOverlay = false;
    public static int stage = 0;

    /**
     * Draws the active beam first, then the hero, so the hero sprite is painted over the beam.
     * Beam drawing reads and writes beamLength, closestEntity0 and bossSplash, and state 38
     * changes state here once its fade animation is over.
     */
    private void drawHero(Graphics graphics) {
        int screenX = this.heroX - Camera.getX();
        int screenY = heroY - Camera.getY();
        // Milliseconds spent in the current state; it drives beam growth and the end of the fade.
        long dt = MainCanvas.instance.elapsedMillis - stateStartTime;
        String spriteCode = getSpriteCode(this.state);
        int state = this.state;
        // Animation looping: state 37 loops only in phases 0 and 2; states 59 and 60 always loop;
        // otherwise only the listed states loop.
        boolean loop = state == 37 && (attackPhase == 0 || attackPhase == 2) ? true
                : state != 60 && state != 59
                ? state == 11 || state == 10 || state == 16 || state == 14 || state == 18 || state == 28 || state == 26 || state == 30
                || state == 36 || state == 20 || state == 38 || state == 45 || state == 46 || state == 47 || state == 48 || state == 49 : true;
        String heroFile = "hero.anm3";
        boolean flip = false;
        if (facing == 0) {
            flip = true;
        }

        // Growing buster beam
        if (this.state == 37 && attackPhase == 0) {
            // The FIRE point of the current hero frame gives the muzzle offset from the feet, and
            // the "D" point of the beam segment sprite gives the spacing between repeated
            // segments.
            Animation ammo = Animation.load("hero.anm3", spriteCode);
            int projWidth = Animation.pointX(ammo, "FIRE");
            int projHeight = Animation.pointY(ammo, "FIRE");
            Animation b = Animation.load("shot.anm3", "12");
            int projSpeedX = Animation.pointX(b, "D");
            if (facing == 0) {
                projWidth = -projWidth;
                projSpeedX = -projSpeedX;
            }
            projWidth += this.heroX;
            projHeight += heroY;
            // While nothing has been hit, the target length grows with dt, and only the pixels
            // from closestEntity0 up to the new length are tested, one per step in the facing
            // direction. At the first solid pixel the length is cut to that point and bossSplash
            // freezes it for later frames.
            if (!bossSplash) {
                beamLength = MathUtil2.interpolate(dt, 0L, 0, BUSTER_RANGE, counterShotDist);
                int segmentLength = beamLength - closestEntity0;
                int projHeightX = projWidth + closestEntity0;
                if (facing == 0) {
                    projHeightX = projWidth - closestEntity0;
                }
                for (int i = 0; i != segmentLength; i++) {
                    projHeightX = facing == 0 ? projHeightX - 1 : projHeightX + 1;
                    if (isSolidAt(projHeightX, projHeight)) {
                        bossSplash = true;
                        beamLength = closestEntity0 + i;
                        break;
                    }
                }
            }
            // Remember how far this frame scanned so the next frame starts from here.
            closestEntity0 = beamLength;
            projWidth -= Camera.getX();
            projHeight -= Camera.getY();
            // The clip spans the beam's length horizontally and 297 pixels vertically from the
            // top, so the last repeated segment is cut at the beam end. Facing left, the rectangle
            // starts beamLength to the left of the muzzle.
            Rect oldClip = new Rect(projWidth, 0, beamLength, 297);
            if (facing == 0) {
                oldClip = new Rect(projWidth - beamLength, 0, beamLength, 297);
            }
            TextRenderer.setClip(oldClip);
            // Enough segments to cover the length: a 100-pixel beam with a 16-pixel spacing draws
            // 100 / 16 + 1 = 7 segments, and the clip trims the overhang.
            int numShoot = beamLength / Math.abs(projSpeedX) + 1;
            for (int i = 0; i != numShoot; i++) {
                Animation.draw(graphics, "12", "shot.anm3", flip, projWidth + projSpeedX * i, projHeight, MainCanvas.instance.elapsedMillis, stateStartTime, true, false);
            }
            TextRenderer.setClip(null);
            // The tip sprite is drawn after the clip is cleared, BUSTER_SHOT_GAP past the beam
            // end, so it is not cut off.
            Animation.draw(graphics, "11", "shot.anm3", flip, projWidth + (facing == 0 ? -beamLength - BUSTER_SHOT_GAP : beamLength + BUSTER_SHOT_GAP), projHeight, MainCanvas.instance.elapsedMillis, stateStartTime, true, false);
        }

        // Fixed-range beam, cut short by solid tiles
        if (this.state == 37 && attackPhase == 2) {
            Animation ammo = Animation.load("hero.anm3", spriteCode);
            int projWidth = Animation.pointX(ammo, "FIRE");
            int projHeight = Animation.pointY(ammo, "FIRE");
            Animation b = Animation.load("shot.anm3", "19");
            int projSpeedX = Animation.pointX(b, "D");
            if (facing == 0) {
                projWidth = -projWidth;
                projSpeedX = -projSpeedX;
            }
            projWidth += this.heroX;
            projHeight += heroY;
            // Unlike the growing beam, this range is rescanned from the muzzle every frame. It
            // starts at BUSTER_SHOT_GROWTH (100), or at the frozen beamLength once bossSplash is
            // set, and stops at the first solid pixel.
            int range = this.BUSTER_SHOT_GROWTH;
            if (bossSplash) {
                range = beamLength;
            }
            int projHeightX = projWidth;
            for (int i = 0; i != range; i++) {
                projHeightX = facing == 0 ? projHeightX - 1 : projHeightX + 1;
                if (isSolidAt(projHeightX, projHeight)) {
                    range = i;
                    break;
                }
            }
            // Keeps the drawn range in closestEntity0 so a later growing beam continues from it.
            closestEntity0 = range;
            projWidth -= Camera.getX();
            projHeight -= Camera.getY();
            Rect oldClip = new Rect(projWidth, 0, range, 297);
            if (facing == 0) {
                oldClip = new Rect(projWidth - range, 0, range, 297);
            }
            TextRenderer.setClip(oldClip);
            int numShoot = range / Math.abs(projSpeedX) + 1;
            for (int i = 0; i != numShoot; i++) {
                Animation.draw(graphics, "19", "shot.anm3", flip, projWidth + projSpeedX * i, projHeight, MainCanvas.instance.elapsedMillis, stateStartTime, true, false);
            }
            TextRenderer.setClip(null);
            Animation.draw(graphics, "18", "shot.anm3", flip, projWidth + (facing == 0 ? -range : range), projHeight, MainCanvas.instance.elapsedMillis, stateStartTime, true, false);
        }

        // Fading beam after the shot ends
        if (this.state == 38) {
            // Uses the state 37 frame for the muzzle position, because the fading beam must start
            // where the live beam was.
            Animation ammo = Animation.load("hero.anm3", getSpriteCode(37));
            int projWidth = Animation.pointX(ammo, "FIRE");
            int projHeight = Animation.pointY(ammo, "FIRE");
            Animation b = Animation.load("shot.anm3", "12");
            int projSpeedX = Animation.pointX(b, "D");
            if (facing == 0) {
                projWidth = -projWidth;
                projSpeedX = -projSpeedX;
            }
            projWidth += this.heroX;
            projHeight += heroY;
            projWidth -= Camera.getX();
            projHeight -= Camera.getY();
            Rect oldClip = new Rect(projWidth, 0, beamLength, 297);
            if (facing == 0) {
                oldClip = new Rect(projWidth - beamLength, 0, beamLength, 297);
            }
            TextRenderer.setClip(oldClip);
            // The fading segments play once (no loop), and the state returns to 10 once dt passes
            // the length of that animation; beamLength is not changed, so the fade covers the last
            // drawn length.
            Animation endAnim = Animation.load("shot.anm3", "13");
            int duration = endAnim.getDuration();
            int numShoot = beamLength / Math.abs(projSpeedX) + 1;
            for (int i = 0; i != numShoot; i++) {
                Animation.draw(graphics, "13", "shot.anm3", flip, projWidth + projSpeedX * i, projHeight, MainCanvas.instance.elapsedMillis, stateStartTime, false, false);
            }
            if (dt > duration) {
                changeState(10);
            }
            TextRenderer.setClip(null);
        }

        if (this.state != 60 && this.state != 59) {
            // While invulnerable the hero is drawn only when elapsedMillis % 200 is above 100,
            // that is, in the second half of every 200 ms.
            if (isInvulnerable()) {
                // Blink while invulnerable
                if (MainCanvas.instance.elapsedMillis % 200 > 100) {
                    Animation.draw(graphics, spriteCode, heroFile, flip, screenX, screenY, MainCanvas.instance.elapsedMillis, stateStartTime, loop, false);
                    return;
                }
            } else {
                Animation.draw(graphics, spriteCode, heroFile, flip, screenX, screenY, MainCanvas.instance.elapsedMillis, stateStartTime, loop, false);
            }
        } else {
            // States 59 and 60 draw the sphere sprite set instead of the normal hero and never
            // blink; bossOverlay adds a second sprite at the same spot.
            Animation.draw(graphics, spriteCode, "hero_sphere.anm3", flip, screenX, screenY, MainCanvas.instance.elapsedMillis, stateStartTime, loop, false);
            if (bossOverlay) {
                Animation.draw(graphics, "27", "boss_4.anm3", flip, screenX, screenY, MainCanvas.instance.elapsedMillis, stateStartTime, loop, false);
                return;
            }
        }
    }

    /**
     * Writes seven x/y points into hitBox, which must already hold at least 14 entries. With heroX
     * 100 and heroY 194 the points are the feet (93,194) and (107,194), the wide pair (89,159) and
     * (111,159), the narrow pair (93,160) and (107,160), and the centre (100,194).
     */
    private void updateHeroHitBoxes() {
        hitBox[0] = heroX - HERO_HALF_WIDTH;
        hitBox[1] = heroY;
        hitBox[2] = heroX + HERO_HALF_WIDTH;
        hitBox[3] = heroY;
        hitBox[4] = heroX - HERO_WIDE_HALF_WIDTH;
        hitBox[5] = heroY + HERO_WIDE_Y_OFFSET;
        hitBox[6] = heroX + HERO_WIDE_HALF_WIDTH;
        hitBox[7] = heroY + HERO_WIDE_Y_OFFSET;
        hitBox[8] = heroX - HERO_NARROW_HALF_WIDTH;
        hitBox[9] = heroY + HERO_NARROW_Y_OFFSET_D;
        hitBox[10] = heroX + HERO_NARROW_HALF_WIDTH;
        hitBox[11] = heroY + HERO_NARROW_Y_OFFSET_D;
        hitBox[12] = heroX;
        hitBox[13] = heroY;
    }

    /**
     * Moves heroX away from comboX by speed times the time since comboTime. With dt 300 the normal
     * speed gives 12000 * 300 / 100000 = 36 units, and the slower one used in states 18 and 30
     * gives 5000 * 300 / 100000 = 15.
     */
    private void applyDrift() {
        long dt = MainCanvas.instance.elapsedMillis - comboTime;
        long dscale = dashSpeedX;

        if (state == 18 || state == 30) {
            dscale = dashSpeedFast;
        }

        if (comboStage == 1) {
            heroX = comboX - (int) (dscale * dt / 100000L);
        }
        if (comboStage == 2) {
            heroX = comboX + (int) (dscale * dt / 100000L);
        }
    }

    /**
     * Charges energy for continuous attacks in states 37, 59, 60 and 63, phases 0, 2, 4 and 5.
     * Phase 1 is charged once when its shot fires, and phase 3 is never charged here.
     */
    private void drainEnergy() {
        long dt = MainCanvas.instance.elapsedMillis - energyTimer;
        if (state == 37 || state == 59 || state == 60 || state == 63) {
            int costBase = getShootingEnergyCost(attackPhase);

            // Drains at most once per 40 ms. The cost is per 100 ms: a 50 ms gap at cost 100
            // removes 50 * 100 / 100 = 50 energy. The timer is reset first, so the next gap is
            // measured from this drain.
            if ((attackPhase == 0 || attackPhase == 2 || attackPhase == 4 || attackPhase == 5) && dt > 40L) {
                energyTimer = MainCanvas.instance.elapsedMillis;
                energy = (int) (energy - dt * costBase / 100L);
                energy = MathUtil2.clamp(energy, 0, 10000);
                // Each phase leaves the attack its own way once energy reaches 0: phase 0 goes to
                // the fade state 38, phases 2 and 4 return to 10 (phase 4 also resets attackPhase
                // to 0), and phase 5 goes to 61.
                if (energy == 0) {
                    if (attackPhase == 0) {
                        changeState(38);
                    }
                    if (attackPhase == 2) {
                        changeState(10);
                    }
                    if (attackPhase == 4) {
                        attackPhase = 0;
                        changeState(10);
                    }
                    if (attackPhase == 5) {
                        changeState(61);
                    }
                }
            }
        }
    }

    /**
     * Reads a static level without bounds or null checks; counters must be allocated and the index
     * valid.
     */
    public static int getCounter(int index) {
        return counters[index];
    }

    public static void setCounter(int index, int value) {
        counters[index] = value;
    }

    public static int getMode() {
        return lastMode;
    }

    public static void setMode(int m) {
        lastMode = m;
    }

    // Restores the mode and the counters from their saved copies
    private static void resetCounters() {
        lastMode = savedMode;
        for (int i = 0; i != 5; i++) {
            counters[i] = counters_registered[i];
        }
    }

    /**
     * Returns the cost for a phase's current level. Phases 0 to 4 use counters[phase] to pick one
     * of five values, and any level outside 0 to 4 yields 0. Phase 5 ignores the counters and
     * always returns the level-0 value of the phase 4 group. Example: counters[0] = 2 gives 85.
     */
    private int getShootingEnergyCost(int attackPhase) {
        int cost = 0;
        if (attackPhase == 0) {
            switch (counters[0]) {
                case 0:
                    cost = hideDelayObjectRespawn0;
                    break;
                case 1:
                    cost = hideDelayObjectRespawn1;
                    break;
                case 2:
                    cost = hideDelayObjectRespawn2;
                    break;
                case 3:
                    cost = hideDelayObjectRespawn3;
                    break;
                case 4:
                    cost = hideDelayObjectRespawn4;
                    break;
                default:
                    break;
            }
            return cost;
        }
        if (attackPhase == 1) {
            switch (counters[1]) {
                case 0:
                    cost = hideDelayFallingCols0;
                    break;
                case 1:
                    cost = hideDelayFallingCols1;
                    break;
                case 2:
                    cost = hideDelayFallingCols2;
                    break;
                case 3:
                    cost = hideDelayFallingCols3;
                    break;
                case 4:
                    cost = hideDelayFallingCols4;
                    break;
                default:
                    break;
            }
            return cost;
        }
        if (attackPhase == 2) {
            switch (counters[2]) {
                case 0:
                    cost = hideDelayBouncers0;
                    break;
                case 1:
                    cost = hideDelayBouncers1;
                    break;
                case 2:
                    cost = hideDelayBouncers2;
                    break;
                case 3:
                    cost = hideDelayBouncers3;
                    break;
                case 4:
                    cost = hideDelayBouncers4;
                    break;
                default:
                    break;
            }
            return cost;
        }
        if (attackPhase == 3) {
            switch (counters[3]) {
                case 0:
                    cost = hideDelayUpgrades0;
                    break;
                case 1:
                    cost = hideDelayUpgrades1;
                    break;
                case 2:
                    cost = hideDelayUpgrades2;
                    break;
                case 3:
                    cost = hideDelayUpgrades3;
                    break;
                case 4:
                    cost = hideDelayUpgrades4;
                    break;
                default:
                    break;
            }
            return cost;
        }
        if (attackPhase == 4) {
            switch (counters[4]) {
                case 0:
                    cost = hideDelayPentaSpawners0;
                    break;
                case 1:
                    cost = hideDelayPentaSpawners1;
                    break;
                case 2:
                    cost = hideDelayPentaSpawners2;
                    break;
                case 3:
                    cost = hideDelayPentaSpawners3;
                    break;
                case 4:
                    cost = hideDelayPentaSpawners4;
                    break;
                default:
                    break;
            }
            return cost;
        }

        if (attackPhase == 5) {
            cost = hideDelayPentaSpawners0;
        }

        return cost;
    }

    /**
     * Advances the hero one frame. Timed states compare dt with a fixed duration or with the
     * length of their hero.anm3 animation, then call changeState. Moving states recompute position
     * from the anchor. Every state then faces the fall-death check, and finishUpdate(false) is
     * always called last.
     */
    private void updateState(boolean first) {
        long dt = MainCanvas.instance.elapsedMillis - stateStartTime;
        // On the first update the current position is taken as the knockback origin.
        if (first) {
            knockbackX = heroX;
            knockbackY = heroY;
        }

        // States 11 and 60 walk horizontally at defaultCameraSpeedX on the anchor's row; states 10
        // and 59 stay on the anchor.
        if (state == 11) {
            if (facing == 0) {
                heroX = heroX_Converyor - (int) (defaultCameraSpeedX * dt / 100000L);
            } else {
                heroX = heroX_Converyor + (int) (defaultCameraSpeedX * dt / 100000L);
            }
            heroY = heroY_Converyor;
        } else if (state == 10) {
            heroX = heroX_Converyor;
            heroY = heroY_Converyor;
        } else if (state == 34) {
            heroY = heroY_Converyor;
            if (dt > chargeWindow) {
                changeState(10);
            } else if (facing == 0) {
                heroX = heroX_Converyor - (int) (chargeSpeed * dt / 100000L);
            } else {
                heroX = heroX_Converyor + (int) (chargeSpeed * dt / 100000L);
            }
        } else if (state == 60) {
            if (facing == 0) {
                heroX = heroX_Converyor - (int) (defaultCameraSpeedX * dt / 100000L);
            } else {
                heroX = heroX_Converyor + (int) (defaultCameraSpeedX * dt / 100000L);
            }
            heroY = heroY_Converyor;
        } else if (state == 59) {
            heroX = heroX_Converyor;
            heroY = heroY_Converyor;
        } else if (state == 39) {
            Animation a = Animation.load("hero.anm3", getSpriteCode(state));
            // changeState(10) runs before applyHit, so the hit is applied with the hero already
            // back in state 10.
            if (dt > a.getDuration()) {
                changeState(10);
                applyHit(hitIndex);
            }
        } else if (state == 48) {
            // Charge up at a fixed rate until full
            long elapsed = MainCanvas.instance.elapsedMillis - chargeTime;
            // elapsed is the time since the last fill step, so the fill rate is independent of
            // frame rate; reaching exactly 100000 after the clamp moves to state 49 and mode 24.
            beamCharge = (int) (beamCharge + (int) elapsed * stepRate);
            beamCharge = MathUtil2.clamp(beamCharge, 0, 100000);
            chargeTime = MainCanvas.instance.elapsedMillis;
            if (beamCharge == 100000) {
                changeState(49);
                switchMode(24);
            }
        } else if (state != 49) {
            if (state == 40) {
                heroX = heroX_Converyor;
                heroY = heroY_Converyor;
                Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                if (dt > a.getDuration()) {
                    changeState(10);
                    if (targetIndex != -1) {
                        // targetIndex is scaled by 16 before the call: index 3 passes 48.
                        reactToTileStep(16 * targetIndex);
                    }
                }
            } else if (state == 41) {
                heroX = heroX_Converyor;
                heroY = heroY_Converyor;
                Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                if (dt > a.getDuration()) {
                    changeState(10);
                    // States 41 and 43 record when they finished in lastEventTime, which starts at
                    // -10000.
                    lastEventTime = MainCanvas.instance.elapsedMillis;
                }
            } else if (state == 37 && attackPhase == 1) {
                heroX = heroX_Converyor;
                heroY = heroY_Converyor;
                Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                if (dt > a.getDuration()) {
                    changeState(10);
                }
                // The shot depends on dt and bonusTriggered, not on the state. It still fires in
                // the same frame the animation ends if dt also passes counterShotDelay (150 ms).
                // The FIRE point is mirrored for facing 0 so the bullet leaves from the muzzle.
                if (attackPhase == 1 && dt > counterShotDelay && !bonusTriggered) {
                    bonusTriggered = true;
                    int cx = Animation.pointX(a, "FIRE");
                    int cy = Animation.pointY(a, "FIRE");
                    int angle = 0;
                    if (facing == 0) {
                        angle = 180;
                        cx = -cx;
                    }
                    addBullet(6, cx + heroX, cy + heroY, angle, proximity);
                    // A single deduction instead of a per-time drain: at level 0 this is 1000 of
                    // the 10000 energy.
                    int mode_energy_cost1 = getShootingEnergyCost(attackPhase);
                    energy -= mode_energy_cost1;
                    energy = MathUtil2.clamp(energy, 0, 10000);
                }
            } else if (state == 12) {
                Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                if (dt > a.getDuration()) {
                    // After the animation the hero jumps by the animation's "1" point.
                    // isGrounded(12) then picks which snapToGround overload places heroY: one
                    // without and one with the 8500 argument.
                    int dx = Animation.pointX(a, "1");
                    int dy = Animation.pointY(a, "1");
                    if (facing == 0) {
                        dx = -dx;
                    }
                    heroX += dx;
                    heroY += dy;
                    if (isGrounded(12)) {
                        heroY = snapToGround(heroY, heroX, true);
                    } else {
                        heroY = snapToGround(heroY, 8500, heroX, true);
                    }
                    changeState(10);
                }
            } else if (state == 13) {
                heroY = heroY_Converyor;
                heroX = heroX_Converyor;
                // State 13 resets the knockback origin every frame while it holds the hero on the
                // anchor, then applies the "D" offset once and moves on to 14.
                knockbackX = heroX;
                knockbackY = heroY;
                Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                if (dt > a.getDuration()) {
                    int dx = Animation.pointX(a, "D");
                    int dy = Animation.pointY(a, "D");
                    if (facing == 0) {
                        dx = -dx;
                    }
                    heroX += dx;
                    heroY += dy;
                    changeState(14);
                }
            } else if (state == 14) {
                // Rises diagonally for actMinimumDuration: at 200 ms the offsets are 12000 * 200 /
                // 100000 = 24 across and 13500 * 200 / 100000 = 27 up.
                if (dt > actMinimumDuration) {
                    changeState(15);
                } else {
                    if (facing == 0) {
                        heroX = heroX_Converyor - (int) (dashSpeedX * dt / 100000L);
                    } else {
                        heroX = heroX_Converyor + (int) (dashSpeedX * dt / 100000L);
                    }
                    heroY = heroY_Converyor - (int) (dashSpeedY * dt / 100000L);
                }
            } else if (state == 35) {
                heroY = heroY_Converyor;
                heroX = heroX_Converyor;
                Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                if (dt > a.getDuration()) {
                    changeState(10);
                }
            } else if (state == 15) {
                Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                if (dt > a.getDuration()) {
                    changeState(16);
                }
            } else if (state == 16) {
                if (facing == 0) {
                    heroX = heroX_Converyor - (int) (dashSpeedX * dt / 100000L);
                } else {
                    heroX = heroX_Converyor + (int) (dashSpeedX * dt / 100000L);
                }
                heroY = heroY_Converyor + (int) (dashSpeedY * dt / 100000L);
                // (200 << 2) / 4 is 200, so the diagonal fall also lasts 200 ms before the
                // vertical fall of state 18.
                if (dt > (actMinimumDuration << 2) / 4L) {
                    changeState(18);
                }
                // Falling and diving states refresh the hit points every frame because they move
                // without returning to rest.
                updateHeroHitBoxes();
            } else if (state == 18) {
                heroY = heroY_Converyor + (int) (dashSpeedY * dt / 100000L);
                applyDrift();
                updateHeroHitBoxes();
            } else if (state == 42) {
                heroY = heroY_Converyor + (int) (dashSpeedY * dt / 100000L);
                applyDrift();
                updateHeroHitBoxes();
            } else if (state == 17) {
                heroY = heroY_Converyor;
                heroX = heroX_Converyor;
                Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                if (dt > a.getDuration()) {
                    changeState(10);
                }
            } else if (state == 58) {
                heroY = heroY_Converyor;
                heroX = heroX_Converyor;
                Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                if (dt > a.getDuration()) {
                    changeState(47);
                }
            } else if (state == 43) {
                heroY = heroY_Converyor;
                heroX = heroX_Converyor;
                Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                if (dt > a.getDuration()) {
                    changeState(10);
                    lastEventTime = MainCanvas.instance.elapsedMillis;
                }
            } else if (state == 31) {
                // The roll lasts rollWindow: at 700 ms it has moved 9000 * 700 / 100000 = 63
                // across and 12000 * 700 / 100000 = 84 up, then goes to 15.
                if (dt > rollWindow) {
                    changeState(15);
                } else {
                    if (facing == 0) {
                        heroX = heroX_Converyor - (int) (rollSpeed * dt / 100000L);
                    } else {
                        heroX = heroX_Converyor + (int) (rollSpeed * dt / 100000L);
                    }
                    heroY = heroY_Converyor - (int) (rollFallSpeed * dt / 100000L);
                }
            } else if (state != 19 && state != 32 && state != 33) {
                if (state == 24) {
                    Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                    if (dt > a.getDuration()) {
                        // A result of 2 from checkTileHit at the previous position means a wall.
                        // The hero is placed on it by getWallX and made to face away from the wall
                        // side; on the facing-0 side HERO_D_LEG_OFFSET (9) is subtracted.
                        if (checkTileHit(prevHeroX, prevHeroY, staticLayer, false, false, true) == 2) {
                            if (getWallSide(prevHeroX, prevHeroY) == 0) {
                                facing = 1;
                                heroX = getWallX(prevHeroX, prevHeroY, 1);
                            } else {
                                facing = 0;
                                heroX = getWallX(prevHeroX, prevHeroY, 0) - HERO_D_LEG_OFFSET;
                            }
                        }
                        changeState(20);
                    }
                } else if (state == 21) {
                    Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                    if (dt > a.getDuration()) {
                        // Only the x part of the "D" point is applied here; the y value is read
                        // and discarded.
                        int dx = Animation.pointX(a, "D");
                        Animation.pointY(a, "D");
                        if (facing == 0) {
                            dx = -dx;
                        }
                        heroX += dx;
                        changeState(10);
                    }
                } else if (state == 22) {
                    Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                    if (dt > a.getDuration()) {
                        int dx = Animation.pointX(a, "D");
                        int dy = Animation.pointY(a, "D");
                        if (facing == 0) {
                            dx = -dx;
                        }
                        heroX += dx;
                        heroY += dy;
                        // States 22 and 23 apply the "D" offset, make it the new knockback origin
                        // and reverse facing before moving on to 18 and 31 respectively.
                        knockbackX = heroX;
                        knockbackY = heroY;
                        if (facing == 0) {
                            facing = 1;
                        } else {
                            facing = 0;
                        }
                        changeState(18);
                    }
                } else if (state == 23) {
                    Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                    if (dt > a.getDuration()) {
                        int dx = Animation.pointX(a, "D");
                        int dy = Animation.pointY(a, "D");
                        if (facing == 0) {
                            dx = -dx;
                        }
                        heroX += dx;
                        heroY += dy;
                        knockbackX = heroX;
                        knockbackY = heroY;
                        if (facing == 0) {
                            facing = 1;
                        } else {
                            facing = 0;
                        }
                        changeState(31);
                    }
                } else if (state == 25) {
                    Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                    int duration = a.getDuration();
                    heroY = heroY_Converyor;
                    heroX = heroX_Converyor;
                    if (dt > duration) {
                        int dx = Animation.pointX(a, "D");
                        int dy = Animation.pointY(a, "D");
                        if (facing == 0) {
                            dx = -dx;
                        }
                        heroX += dx;
                        heroY += dy;
                        changeState(26);
                    }
                    updateHeroHitBoxes();
                } else if (state == 26) {
                    // heroX is reset to the anchor first, so when comboStage is neither 1 nor 2
                    // the climb is straight up; applyDrift overrides heroX otherwise.
                    heroX = heroX_Converyor;
                    // After diveTime (300 ms) the drift is applied once more at the final dt
                    // before startDrift(comboStage) begins the next leg.
                    if (dt > diveTime) {
                        applyDrift();
                        changeState(27);
                        startDrift(comboStage);
                    } else {
                        heroY = heroY_Converyor - (int) (dashSpeedY * dt / 100000L);
                        applyDrift();
                    }
                    updateHeroHitBoxes();
                } else if (state == 27) {
                    Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                    if (dt > a.getDuration()) {
                        applyDrift();
                        changeState(28);
                        startDrift(comboStage);
                    } else {
                        applyDrift();
                    }
                } else if (state == 28) {
                    // The state 28 fall speeds up through dashSpeedY only for actMinimumDuration
                    // (200 ms) before state 30 continues the fall; drift applies in both.
                    if (dt > actMinimumDuration) {
                        changeState(30);
                    } else {
                        heroY = heroY_Converyor + (int) (dashSpeedY * dt / 100000L);
                    }
                    applyDrift();
                    updateHeroHitBoxes();
                } else if (state == 30) {
                    heroY = heroY_Converyor + (int) (dashSpeedY * dt / 100000L);
                    applyDrift();
                    updateHeroHitBoxes();
                } else if (state != 44 && state != 46) {
                    if (state == 45) {
                        heroY = heroY_Converyor;
                        heroX = heroX_Converyor;
                        updateHeroHitBoxes();
                        // States 45, 57 and 47 hold the hero on the anchor and switch to mode 4
                        // after 1000 ms, unless mode is already 4 or 7.
                        if (mode != 4 && mode != 7 && dt > 1000L) {
                            switchMode(4);
                        }
                    } else if (state == 57) {
                        heroY = heroY_Converyor;
                        heroX = heroX_Converyor;
                        updateHeroHitBoxes();
                        if (mode != 4 && mode != 7 && dt > 1000L) {
                            switchMode(4);
                        }
                    } else if (state == 47) {
                        heroY = heroY_Converyor;
                        heroX = heroX_Converyor;
                        updateHeroHitBoxes();
                        if (mode != 4 && mode != 7 && dt > 1000L) {
                            switchMode(4);
                        }
                    } else if (state == 44) {
                        heroY = heroY_Converyor + (int) (dashSpeedY * dt / 100000L);
                        if (mode != 4 && mode != 7 && dt > 500L) {
                            switchMode(4);
                        }
                        updateHeroHitBoxes();
                    } else if (state == 29) {
                        heroY = heroY_Converyor;
                        heroX = heroX_Converyor;
                        Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                        if (dt > a.getDuration()) {
                            changeState(10);
                        }
                    } else {
                        heroY = heroY_Converyor;
                        heroX = heroX_Converyor;
                    }
                } else {
                    // States 44 and 46 both take this branch: they fall at dashSpeedY and switch
                    // to mode 4 after 200 ms unless mode is already 4 or 7.
                    heroY = heroY_Converyor + (int) (dashSpeedY * dt / 100000L);
                    if (mode != 4 && mode != 7 && dt > 200L) {
                        switchMode(4);
                    }
                    updateHeroHitBoxes();
                }
            } else {
                Animation a = Animation.load("hero.anm3", getSpriteCode(state));
                if (dt > a.getDuration()) {
                    changeState(20);
                }
            }
        }

        // Falling into a deadly tile or below the level kills the hero
        if (state != 44 && (checkTileHit(heroX, heroY + 5, staticLayer, false, false, true) == 3 || heroY > Camera.getBottom())) {
            // A result of 3 from checkTileHit 5 units below the feet, or heroY below
            // Camera.getBottom(), sets hp to 1 and enters state 44 with mode 4 and a camera reset.
            // The state != 44 test keeps this from repeating while the hero is already in state
            // 44.
            hp = 1;
            changeState(44);
            switchMode(4);
            resetCamera();
        }
        // Runs on every call, after any state change made above.
        finishUpdate(false);
    }
}
