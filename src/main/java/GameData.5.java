/*
 * Holds the hero's per-level state and turns hero state requests, key input and attacks into
 * updates of that state, the camera target and enemy hits. changeHeroState is the entry point: it
 * gates a shot on energy, snaps the hero to ground for state 18, restarts the state timers, then
 * runs per-state side effects and may redirect the state again from the held key. In state 37,
 * findFireTarget steps a probe point away from the hero's FIRE animation point and tests it
 * against the packed enemies array. The coordinate helpers convert between world and screen space,
 * switching to a swapped-axis or isometric mapping depending on mode.
 */
import java.util.Random;

public final class GameData
{
    public static GameData instance = null;
    private Random random;
    
    private long fallDelay = 13000L;
    private long delayB = 10500L;
    private long blinkInterval2 = 350L;
    
    /**
     * Read by changeHeroState at indexes 0, 2, 3 and 12, so it must hold at least 13 entries
     * before state 18 is requested; while it is null that request throws NullPointerException.
     */
    private int[] heroParams = null;
    
    public static int[] frameIds = { 
    	78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 
    	92, 93, 95, 96, 97, 98, 99, 100 
    };
    
    private int jumpCount = 0;
    private int pointCount = 0;
    
    /**
     * Farthest probe offset, in pixels, for attackType 2; with the 2-pixel step in findFireTarget,
     * 100 gives 51 probe points, offsets 0 to 100.
     */
    private int maxRange2 = 100;
    /**
     * Default hit box in findFireTarget, placed with its bottom edge centred on the enemy point;
     * the kick and grab boxes replace it for some enemy types.
     */
    private int enemyWidth = 15;
    private int enemyHeight = 50;
    private int kickBoxWidth = 45;
    private int kickBoxHeight = 40;
    private int grabBoxWidth = 60;
    private int grabBoxHeight = 60;
    private int inputType = 0;
    
    private long eventTime = 0L;
    private int eventX = 0;
    private int heroState = 10;
    /**
     * 0 mirrors the FIRE point to the left of heroX and makes the probe step leftward; any other
     * value leaves both pointing right.
     */
    private int facing = 1;
    /**
     * Reset only when the state actually changes; findFireTarget measures its 100 ms wait from
     * this value.
     */
    private long stateStartTime = 0L;
    private long lastEnergyTime = 0L;
    private int heroX = 100;
    private int heroY = 194;
    private int anchorX = 0;
    private int anchorY = 0;
    
    private int energy2 = 10000;
    public int bonusCount = 0;
    private int attackType = 0;
    
    /**
     * maxOffset bounds the probe, hitOffset keeps the last offset that hit, and hitFound records
     * whether any offset hit; each accepted request for state 37 clears all three.
     */
    private int hitOffset = 0;
    private int maxOffset = 0;
    private boolean hitFound = false;
    private boolean shotFired = false;
    
    private int lastState = -1;
    public int mode = -1;
    
    /**
     * Packed enemy records of 25 ints: type at +0, state at +1, x at +5 and y at +6; integer
     * division of the length ignores a trailing partial record.
     */
    private int[] enemies;
    private int chargeTime = 0;
    private boolean bombArmed = false;
    
    private int cameraX3 = 0;
    private int cameraY3 = 0;
    private int cameraX4 = 0;
    private int cameraY4 = 0;
    
    public static int[] weights = {
    	1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5
    };
    
    private void findFireTarget() {
        // changeHeroState writes this same elapsed value to stateStartTime, so a call made right
        // after entering 37 sees 0 here and does not pass the 100 ms check.
        final long elapsedInState = Game.instance.elapsed - stateStartTime;
        if (heroState == 37 && (attackType == 0 || attackType == 2)) {
            if (elapsedInState > 100L) {
                final Animation animation = Animation.load("hero.anm3", animNameFor(heroState));
                int x = Animation.getPointX(animation, "FIRE");
                final int fireY = Animation.getPointY(animation, "FIRE");
                // Only the x offset is mirrored, so fireY is the same for both facings.
                if (facing == 0) {
                    x = -x;
                }
                final int originX = heroX + x;
                final int originY = heroY + fireY;
                
                int offset = 0;
                
                // walk the shot outward in steps of 2 pixels
                while (offset <= this.maxOffset) {
                    int targetX = originX + offset;
                    if (facing == 0) {
                        targetX = originX - offset;
                    }
                    final int targetY = originY;
                    
                    Rect rect = new Rect();
                    int index = 0;
                    int found;
                    // enemies are stored as records of 25 ints each
                    while (true) {
                        // An empty array, or reaching the record count with no box containing the
                        // probe, leaves found at -1.
                        if (index == this.enemies.length / 25) {
                            found = -1;
                            break;
                        }
                        final int base = index * 25;
                        final int type = this.enemies[base];
                        final int state = this.enemies[base + 1];
                        // Only these seven types can be hit, and only while their state is not one
                        // of the seven listed.
                        if ((type == 1000 || type == 1005 || type == 1007 || type == 1011 || type == 1015 || type == 1017
                                || type == 1012) && state != 3 && state != 4 && state != 6 && state != 5 && state != 18
                                && state != 31 && state != 29) {
                            final int enemyX = this.enemies[base + 5];
                            final int enemyY = this.enemies[base + 6];
                            // Example: type 1000 at (200, 194) gives a box starting at x 193 (15 /
                            // 2 rounds down to 7) and y 144, 15 wide and 50 tall, so its bottom
                            // edge sits on the enemy's y.
                            rect.x = enemyX - this.enemyWidth / 2;
                            rect.y = enemyY - this.enemyHeight;
                            rect.width = this.enemyWidth;
                            rect.height = this.enemyHeight;
                            if (this.enemies[base] == 1011 || type == 1000 || type == 1005 || type == 1007) {
                                rect = new Rect(this.enemies[base + 5] - this.enemyWidth / 2, this.enemies[base + 6] - this.enemyHeight, this.enemyWidth, this.enemyHeight);
                            }
                            // Types 1012 and 1015 use the 45 by 40 kick box and type 1017 the 60
                            // by 60 grab box; the rest keep the 15 by 50 default.
                            if (this.enemies[base] == 1012 || type == 1015) {
                                rect = new Rect(this.enemies[base + 5] - this.kickBoxWidth / 2, this.enemies[base + 6] - this.kickBoxHeight, this.kickBoxWidth, this.kickBoxHeight);
                            }
                            if (this.enemies[base] == 1017) {
                                rect = new Rect(this.enemies[base + 5] - this.grabBoxWidth / 2, this.enemies[base + 6] - this.grabBoxHeight, this.grabBoxWidth, this.grabBoxHeight);
                            }
                            // The first record in array order whose box holds the probe wins, so
                            // with overlapping enemies the lower index takes the hit.
                            if (rect.contains(targetX, targetY)) {
                                found = base;
                                break;
                            }
                        }
                        index++;
                    }
                    // The outer loop has no break, so probing continues to maxOffset: hitOffset
                    // ends at the farthest offset that hit, and applyBonus runs once for every
                    // offset that hits.
                    if (found != -1) {
                        this.hitFound = true;
                        this.hitOffset = offset;
                        if (this.attackType == 0) {
                            this.applyBonus(found, 0);
                        }
                        else if (this.attackType == 2) {
                            this.applyBonus(found, 2);
                        }
                    }
                    offset += 2;
                }
            }
        }
    }
    /**
     * Subtracts the camera position to move a world coordinate into camera space; toScreenX and
     * toScreenY add it back outside modes 18 and 19.
     */
    private static int toCameraY(final int y) {
        return y - Camera.getY();
    }
    
    private static int toCameraX(final int x) {
        return x - Camera.getX();
    }
    
    private int toScreenX(final int x) {
        if (this.mode != 18 && this.mode != 19) {
            return x + Camera.getX();
        }
        // In modes 18 and 19, x is shifted by cameraY3 less 320, which undoes the mode 18 and 19
        // branch of isoToScreenY.
        return x + this.cameraY3 - 320;
    }
    
    private int toScreenY(final int y) {
        if (this.mode != 18 && this.mode != 19) {
            return y + Camera.getY();
        }
        // Likewise undoes the mode 18 and 19 branch of isoToScreenX, using cameraX3 less 240.
        return y + this.cameraX3 - 240;
    }
    
    // isometric projection in modes 11-13, 20-22 and 14 after state 20
    private int isoToScreenX(final int x, final int y) {
        int result;
        // Outside the isometric modes, x is shifted by the camera's y. Mode 26 joins 18 and 19
        // here but not in toScreenX.
        if (this.mode != 11 && this.mode != 12 && this.mode != 13 && this.mode != 20 && this.mode != 21 && this.mode != 22 && (this.lastState != 20 || this.mode != 14)) {
            if (this.mode != 18 && this.mode != 19 && this.mode != 26) {
                result = x - Camera.getY();
            }
            else {
                result = x - (this.cameraX3 - 240);
            }
        }
        else {
            // Example: x - cameraX4 = 100 and y - cameraY4 = 50 give 50 * 8944 / 10000 = 44 after
            // truncation, then 284. The int product overflows once the difference exceeds about
            // 240,000 in magnitude.
            result = (x - this.cameraX4 - (y - this.cameraY4)) * 8944 / 10000;
            result += 240;
        }
        return result;
    }
    
    private int isoToScreenY(final int x, final int y) {
        int result;
        if (this.mode != 11 && this.mode != 12 && this.mode != 13 && this.mode != 20 && this.mode != 21 && this.mode != 22 && (this.lastState != 20 || this.mode != 14)) {
            if (this.mode != 18 && this.mode != 19 && this.mode != 26) {
                result = y - Camera.getX();
            }
            else {
                result = y - (this.cameraY3 - 320);
            }
        }
        else {
            // The same example gives 150 * 4472 / 10000 = 67, then 387; the x factor is twice this
            // one, so a unit step in x moves the point twice as far across as down.
            result = (x - this.cameraX4 + (y - this.cameraY4)) * 4472 / 10000;
            result += 320;
        }
        return result;
    }
    
    /**
     * A request for state 37 is ignored entirely when energy2 is below the gun delay for
     * attackType. Every accepted call runs the per-state side effects below, even when newState
     * equals the current state, so a repeated request clears the shot results and stamps the input
     * time again.
     */
    private void changeHeroState(final int newState) {
        final int previousState = this.heroState;
        this.updateHitBox();
        if ((newState != 37 || this.energy2 >= this.getGunDelay(this.attackType)) ) {
            if (newState == 18) {
                final int sampleX1 = this.heroParams[2];
                final int sampleX2 = this.heroParams[0];
                final int sampleX3 = this.heroParams[12];
                final int groundY = this.heroParams[3];
                // Probes three x positions from heroParams between groundY and groundY + 8. If any
                // probe returns something other than groundY, the hero moves to the first probe's
                // result and the call ends with the state unchanged.
                final int edge = this.findEdge(groundY, groundY + 8, sampleX1, false);
                final int edge2 = this.findEdge(groundY, groundY + 8, sampleX2, false);
                final int edge3 = this.findEdge(groundY, groundY + 8, sampleX3, false);
                if (edge != groundY || edge2 != groundY || edge3 != groundY) {
                    this.heroY = edge;
                    this.anchorY = edge;
                    return;
                }
            }
            if (newState != this.heroState) {
                this.heroState = newState;
                this.stateStartTime = Game.instance.elapsed;
                this.lastEnergyTime = Game.instance.elapsed;
                this.anchorX = this.heroX;
                this.anchorY = this.heroY;
                // When the previous state is 24 or 21, the camera target is not refreshed for this
                // change.
                if (previousState != 24 && previousState != 21) {
                    this.updateCameraTarget(true);
                }
            }
            // Applies the current inputType 1 or 2 again, so eventTime and eventX take the current
            // time and heroX.
            if (this.heroState == 18 || this.heroState == 30 || this.heroState == 28 || this.heroState == 25 || this.heroState == 26) {
                if (this.inputType == 1) {
                    this.setInput(1);
                }
                if (this.inputType == 2) {
                    this.setInput(2);
                }
            }
            if (this.heroState == 42) {
                this.setInput(0);
            }
            if (this.heroState == 49) {
                this.setInput(0);
            }
            if (this.heroState == 48) {
                this.chargeTime = Game.instance.elapsed;
                this.bombArmed = true;
            }
            if (this.heroState == 62) {
                this.shotFired = false;
            }
            if (this.heroState == 37) {
                this.hitOffset = 0;
                this.maxOffset = 0;
                this.hitFound = false;
                this.shotFired = false;
                // Only attackType 2 gets a probe range; other types keep maxOffset at 0, so a
                // later probe tests only the FIRE point.
                if (this.attackType == 2) {
                    this.maxOffset = this.maxRange2;
                    this.findFireTarget();
                }
            }
            // Applies only in mode 0, and not when coming from 39, 40 or 12. Keys 52 and 54 set
            // facing to 0 or 1 and take a walk step; keys 56 and 50 assign 36 and 25 directly,
            // which skips the timer and anchor reset done above.
            if (this.heroState == 10 && this.mode == 0 && previousState != 39 && previousState != 40 && previousState != 12) {
                final int currentKey;
                if ((currentKey = Game.instance.currentKey) == 52) {
                    this.facing = 0;
                    this.tryWalkStep(this.facing);
                    this.updateCameraTarget(true);
                }
                if (currentKey == 54) {
                    this.facing = 1;
                    this.tryWalkStep(this.facing);
                    this.updateCameraTarget(true);
                }
                if (currentKey == 56) {
                    this.heroState = 36;
                    this.updateCameraTarget(true);
                }
                if (currentKey == 50) {
                    this.setInput(0);
                    this.heroState = 25;
                    this.updateCameraTarget(true);
                }
            }
            System.out.println(new StringBuffer().append("ChangeHeroState() newstate: ").append(newState).append("  m_heroState: ").append(this.heroState).append(" Game.m_ptr.m_pressingKey").append(Game.instance.currentKey).toString());
            // These counts are taken after any key redirect, so key 50 turning 10 into 25 counts
            // as a jump; a repeated request for the same state counts again.
            if (this.heroState == 25 || this.heroState == 13) {
                ++this.jumpCount;
            }
            if (this.heroState == 36) {
                ++this.pointCount;
            }
            // With attackType 4, state 10 is replaced by 59 without restarting the state timer.
            if (this.heroState == 10 && this.attackType == 4) {
                this.heroState = 59;
            }
            // State 20 becomes 21 when canBeHit is false and the held key matches the facing: 54
            // for facing 1 or 52 for facing 0.
            if (this.heroState == 20 && !this.canBeHit() && ((Game.instance.currentKey == 54 && this.facing == 1) || (Game.instance.currentKey == 52 && this.facing == 0))) {
                this.heroState = 21;
                this.updateCameraTarget(true);
            }
        }
    }

    /**
     * Every call stamps the time and heroX and refreshes the camera target, even when inputType is
     * unchanged.
     */
    private void setInput(final int inputType) {
        this.inputType = inputType;
        this.eventTime = Game.instance.elapsed;
        this.eventX = this.heroX;
        this.updateCameraTarget(true);
    }
}
