/*
 * Holds the hero's tuning numbers and per-weapon upgrade tables, and runs the hero each frame.
 * updateStateMachine advances the numeric heroState using the time since stateStartTime. Most
 * moving states set the position as anchorX/anchorY plus speed times elapsed divided by 100000, so
 * motion is a function of time rather than summed per frame. drawHero draws the current state,
 * including the two beam weapons, which scan tiles to find their length. updateEnergy drains
 * energy2 while a continuous weapon fires, using the rate getGunDelay reads from the static
 * upgradeLevels. An empty energy2 switches the hero out of firing.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameData {
/******************** VARS ********************/
	public static GameData instance = null;
	private Random random;
	/**
	 * Speeds are used as speed * elapsed / 100000. For example, jumpSpeed 13500 over 200 elapsed
	 * gives 27 units of vertical travel. The plain durations (hitDelay, longDelay, backDelay,
	 * wallJumpDelay) are compared directly with the time since stateStartTime.
	 */
	private long jumpHoldTime				= 12500L;
	private long delayB						= 10500L;
	private long climbSpeed					= 10000L;
	private long delayC						= 3500L;
	private long diveTriggerDistance		= 6000L;
	private long attackCooldown				= 850L;
	private long delayM						= 3500L;
	private long blinkInterval2				= 350L;
	private long jumpSpeed					= 13500L;
	private long runSpeed					= 12000L;
	private long hitDelay					= 200L;
	private long longDelay					= 300L;
	private long wallJumpSpeedY				= 12000L;
	private long wallJumpSpeedX				= 9000L;
	private long wallJumpDelay				= 700L;
	private long dashSpeedX					= 5000L;
	private long backSpeed					= 5500L;
	private long backDelay					= 350L;

	/**
	 * For the growing beam (state 37, attackType 0), hitOffset comes from MathUtil2.interpolate of
	 * elapsed with sightRange and shotRange, until a blocking tile freezes it.
	 */
	private int shotRange					= 300;
	/**
	 * Time into state 37 with attackType 1 before the single bullet is spawned.
	 */
	private int fireDelay					= 150;
	/**
	 * Rows are weapon ids 0–4 and columns are upgrade levels 0–4, picked by getGunDelay. For
	 * continuous weapons the value drains energy2 by delay * value / 100. For weapon 1 it is
	 * subtracted once per shot, so level 0 (1000) allows ten shots from a full 10000.
	 */
	private int gunDelay0_0					= 100;
	private int gunDelay0_1					= 90;
	private int gunDelay0_2					= 85;
	private int gunDelay0_3					= 80;
	private int gunDelay0_4					= 75;

	private int gunDelay1_0					= 1000;
	private int gunDelay1_1					= 700;
	private int gunDelay1_2					= 600;
	private int gunDelay1_3					= 500;
	private int gunDelay1_4					= 400;

	private int gunDelay2_0					= 100;
	private int gunDelay2_1					= 90;
	private int gunDelay2_2					= 85;
	private int gunDelay2_3					= 80;
	private int gunDelay2_4					= 75;

	private int gunDelay3_0					= 1000;
	private int gunDelay3_1					= 700;
	private int gunDelay3_2					= 600;
	private int gunDelay3_3					= 500;
	private int gunDelay3_4					= 450;

	private int gunDelay4_0					= 100;
	private int gunDelay4_1					= 90;
	private int gunDelay4_2					= 85;
	private int gunDelay4_3					= 80;
	private int gunDelay4_4					= 75;
	
	/**
	 * Charge gained per elapsed unit in state 48. At 5 per unit, filling charge to its cap of
	 * 100000 takes 20000 units.
	 */
	private long healRate					= 5L;

	/**
	 * Filled by updateHitBox with seven x,y pairs, so it needs at least 14 entries before that
	 * method runs.
	 */
	private int[] heroParams			= null;
	/**
	 * Per-weapon upgrade levels read by getGunDelay at indexes 0–4. savedUpgradeLevels is the
	 * snapshot copied back by restoreUpgrades. Both arrays start null and must be assigned before
	 * use.
	 */
	private static int[] upgradeLevels	= null;
	private static int[] savedUpgradeLevels = null;
	private static int savedWeaponState = 0;
	
	public static int[] frameIds = { 78, 79, 80, 81, 82, 83, 84, 85,
		86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100 };
	
	/**
	 * Offsets from heroX/heroY used only by updateHitBox. Negative y values reach upward, because
	 * heroY grows as the hero falls.
	 */
	private int heroHalfWidth		= 7;
	private int hitX2					= 11;
	private int heroOffsetY			= -35;
	private int diagStep				= 7;
	private int diagDropY				= -34;
	private int landOffset			= 9;
	/**
	 * Fixed scan length for the beam drawn with attackType 2 is maxRange2. muzzleOffset pushes the
	 * tip sprite of the attackType 0 beam past its end.
	 */
	private int sightRange			= 100;
	private int muzzleOffset		= 6;
	private int maxRange2			= 100;
	/**
	 * Read and written through getWeaponState/setWeaponState, and reset from savedWeaponState by
	 * restoreUpgrades.
	 */
	private static int bonusPoints		= 0;

	/**
	 * applyMoveX moves left for 1 and right for 2, measured from eventX at eventTime. Any other
	 * value leaves heroX as it is.
	 */
	private int inputType			= 0;
	private long eventTime			= 0L;
	private int eventX				= 0;
	/**
	 * updateStateMachine treats 10 as standing still at the anchor. Every state not matched there
	 * is also pinned to the anchor.
	 */
	private int heroState			= 10;
	/**
	 * 0 faces left: sprites are flipped and animation point offsets are negated. Any other value
	 * faces right.
	 */
	private int facing				= 1;
	private long stateStartTime		= 0L;
	private long lastEnergyTime		= 0L;
	private int heroX					= 100;
	private int heroY					= 194;
	/**
	 * Position before this frame's move, copied when updateStateMachine is called with storePos.
	 * Some states overwrite it so that a teleport-like offset is not seen as motion.
	 */
	private int lastHeroX				= heroX;
	private int lastHeroY				= heroY;
	private int spawnX				= heroX;
	private int spawnY				= heroY;
	/**
	 * Base point that the time-driven states measure their motion from.
	 */
	private int anchorX				= 0;
	private int anchorY				= 0;
	private int energy				= 20;
	private int lastDamageTime		= -10000;
	/**
	 * Weapon energy, always clamped to 0–10000 after each drain.
	 */
	private int energy2				= 10000;
	/**
	 * -1 means none. Otherwise, when state 40 ends, checkTileContact receives 16 times this value.
	 */
	private int boostLane			= -1;
	private int targetSlot			= -1;
	private int attackType			= 0;
	/**
	 * hitOffset is the beam length drawn this frame. maxOffset is how far the beam has already
	 * been scanned, so the growing beam only probes new pixels.
	 */
	private int hitOffset				= 0;
	private int maxOffset				= 0;

	/**
	 * Set once the growing beam meets a blocking tile, which stops further growth and scanning.
	 */
	private boolean hitFound			= false;
	/**
	 * Keeps state 37 with attackType 1 to a single bullet per attack.
	 */
	private boolean shotFired			= false;
	
	/**
	 * setState(4) is requested only while mode is neither 4 nor 7, so the request is not repeated
	 * every frame.
	 */
	public int mode = -1;
	
	private Object[] tileMap;
	private int[] bulletsB;
	
	/**
	 * Charge and chargeTime drive state 48. bossMode adds the boss_4 overlay to the sphere states
	 * 59 and 60.
	 */
	private int charge			= 0;
	private int chargeTime		= 0;
	private boolean bossMode	= false;
	
	public static int[] weights = {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};
	
	/**
	 * Converts world position to screen position through Camera, then draws the beam weapons
	 * before the hero sprite, so the hero appears on top. State 38 can end itself from here when
	 * its fade animation runs out.
	 */
	private void drawHero(Graphics graphics) {
		int x = this.heroX;
		int heroScreenX = x - Camera.getX();
		int heroScreenY = this.heroY - Camera.getY();
		long elapsed = GameCanvas.instance.elapsed - this.stateStartTime;
		String anim = animNameFor(this.heroState);
		// Flag passed as the ninth argument of Animation.draw. For state 37 it is set only for the
		// beam attack types 0 and 2.
		boolean mirrorVertical = (this.heroState == 37 && (this.attackType == 0 || this.attackType == 2)) || this.heroState == 60 || this.heroState == 59
				|| this.heroState == 11 || this.heroState == 10 || this.heroState == 16 || this.heroState == 14 || this.heroState == 18 || this.heroState == 28
				|| this.heroState == 26 || this.heroState == 30 || this.heroState == 36 || this.heroState == 20 || this.heroState == 38 || this.heroState == 45
				|| this.heroState == 46 || this.heroState == 47 || this.heroState == 48 || this.heroState == 49;
		String atlas = "hero.anm3";
		boolean flipX = false;
		Animation heroAnim;
		if (this.facing == 0) {
			flipX = true;
		}
		Animation shotAnim;
		// Growing beam. Its origin is the hero plus the animation's FIRE point, mirrored when
		// facing left. The segment step deltaX comes from the D point of shot animation 12.
		if (this.heroState == 37 && attackType == 0) {
			heroAnim = Animation.load("hero.anm3", anim);
			int pointX = Animation.pointX(heroAnim, "FIRE");
			int pointY = Animation.pointY(heroAnim, "FIRE");
			int deltaX = Animation.pointX(shotAnim = Animation.load("shot.anm3", "12"), "D");
			if (this.facing == 0) {
				pointX = -pointX;
				deltaX = -deltaX;
			}
			int offsetX = this.heroX + pointX;
			int offsetY = this.heroY + pointY;
			if (!this.hitFound) {
				// While nothing has been hit, hitOffset grows with time. Only the part between
				// maxOffset and the new hitOffset is checked this frame.
				this.hitOffset = MathUtil2.interpolate(elapsed, 0L, 0, this.sightRange, this.shotRange);
				// Must not be negative, because the scan loop counts up and stops on equality.
				int offsetRange = this.hitOffset - this.maxOffset;
				int scanX = offsetX + this.maxOffset;
				if (this.facing == 0) {
					scanX = offsetX - this.maxOffset;
				}
				// Walk the newly grown part of the beam until a blocking tile is hit
				for (int step = 0; step != offsetRange; step += 1) {
					if (this.facing == 0) {
						scanX--;
					} else {
						scanX++;
					}
					if (this.isTileBlocked(scanX, offsetY)) {
						this.hitFound = true;
						// The probe runs one pixel ahead of step. For example, with maxOffset 40,
						// step 5 probes offsetX+46, and if that pixel is blocked the beam ends at
						// 45.
						this.hitOffset = this.maxOffset + step;
						break;
					}
				}
			}
			// Remembers the scanned length, so the next frame resumes from here.
			this.maxOffset = this.hitOffset;
			int screenX = offsetX - Camera.getX();
			int screenY = offsetY - Camera.getY();
			// The clip spans hitOffset pixels from the muzzle across 640 rows, so the last
			// repeated segment is cut exactly at the beam end. When facing left, the rectangle
			// lies to the left of the muzzle.
			Rect clipRect = new Rect(screenX, 0, this.hitOffset, 640);
			if (this.facing == 0) {
				clipRect = new Rect(screenX - this.hitOffset, 0, this.hitOffset, 640);
			}
			SpriteDraw.restoreClip(clipRect);
			// Enough segments to cover the length, with one extra for the clipped remainder. For
			// example, hitOffset 45 with a D step of 16 gives 45/16 + 1 = 3 segments covering 48
			// pixels.
			int segments = (this.hitOffset / Math.abs(deltaX)) + 1;
			for (int i = 0; i != segments; i++) {
				Animation.draw(graphics, "12", "shot.anm3", flipX, screenX + (deltaX * i), screenY, GameCanvas.instance.elapsed, this.stateStartTime, true,
						false);
			}
			SpriteDraw.restoreClip(null);
			// The tip sprite is drawn unclipped, muzzleOffset beyond the beam end on the facing
			// side.
			Animation.draw(graphics, "11", "shot.anm3", flipX,
					screenX + (this.facing == 0 ? (-this.hitOffset - this.muzzleOffset) : this.hitOffset + this.muzzleOffset), screenY,
					GameCanvas.instance.elapsed, this.stateStartTime, true, false);
		}
		// Second beam type. It does not grow: each frame it rescans from the muzzle up to
		// maxRange2, or up to hitOffset once hitFound is set, and stops at the first blocked
		// pixel.
		if (this.heroState == 37 && attackType == 2) {
			heroAnim = Animation.load("hero.anm3", anim);
			int pointX = Animation.pointX(heroAnim, "FIRE");
			int pointY = Animation.pointY(heroAnim, "FIRE");
			int deltaX = Animation.pointX(shotAnim = Animation.load("shot.anm3", "19"), "D");
			if (this.facing == 0) {
				pointX = -pointX;
				deltaX = -deltaX;
			}
			int offsetX = this.heroX + pointX;
			int offsetY = this.heroY + pointY;
			int range = this.maxRange2;
			if (this.hitFound) {
				range = this.hitOffset;
			}
			int scanX = offsetX;
			// A block at step n shortens the beam to n pixels. A block right at the muzzle gives
			// length 0, and the zero-width clip then hides the segments.
			for (int step = 0; step != range; step += 1) {
				if (this.facing == 0) {
					scanX--;
				} else {
					scanX++;
				}
				if (this.isTileBlocked(scanX, offsetY)) {
					range = step;
					break;
				}
			}
			// Stored so that maxOffset reflects this beam's length for the current frame.
			this.maxOffset = range;
			int screenX = offsetX - Camera.getX();
			int screenY = offsetY - Camera.getY();
			Rect clipRect = new Rect(screenX, 0, range, 640);
			if (this.facing == 0) {
				clipRect = new Rect(screenX - range, 0, range, 640);
			}
			SpriteDraw.restoreClip(clipRect);
			int segments = (range / Math.abs(deltaX)) + 1;
			for (int i = 0; i != segments; i++) {
				Animation.draw(graphics, "19", "shot.anm3", flipX, screenX + (deltaX * i), screenY, GameCanvas.instance.elapsed, this.stateStartTime, true,
						false);
			}
			SpriteDraw.restoreClip(null);
			Animation.draw(graphics, "18", "shot.anm3", flipX, screenX + (this.facing == 0 ? (-range) : range), screenY,
					GameCanvas.instance.elapsed, this.stateStartTime, true, false);
		}
		// Fading beam shown after the growing beam runs out of energy (see updateEnergy). It
		// reuses state 37's FIRE point and the frozen hitOffset, and draws shot animation 13 with
		// the looping flag off.
		if (this.heroState == 38) {
			heroAnim = Animation.load("hero.anm3", animNameFor(37));
			int pointX = Animation.pointX(heroAnim, "FIRE");
			int pointY = Animation.pointY(heroAnim, "FIRE");
			int deltaX = Animation.pointX(shotAnim = Animation.load("shot.anm3", "12"), "D");
			if (this.facing == 0) {
				pointX = -pointX;
				deltaX = -deltaX;
			}
			int offsetX = this.heroX + pointX;
			int offsetY = this.heroY + pointY;
			int startX = offsetX;
			int screenX = offsetX - Camera.getX();
			int screenY = offsetY - Camera.getY();
			Rect clipRect = new Rect(screenX, 0, this.hitOffset, 640);
			if (this.facing == 0) {
				clipRect = new Rect(screenX - this.hitOffset, 0, this.hitOffset, 640);
			}
			SpriteDraw.restoreClip(clipRect);
			// Duration of the fade animation. Once elapsed passes it, the hero goes back to
			// standing.
			int fadeDuration = Animation.load("shot.anm3", "13").getDuration();
			int segments = (this.hitOffset / Math.abs(deltaX)) + 1;
			for (int i = 0; i != segments; i++) {
				Animation.draw(graphics, "13", "shot.anm3", flipX, screenX + (deltaX * i), screenY, GameCanvas.instance.elapsed, this.stateStartTime, false,
						false);
			}
			if (elapsed > fadeDuration) {
				changeHeroState(10);
			}
			SpriteDraw.restoreClip(null);
		}
		// The sphere states 59 and 60 draw from their own atlas, with the boss overlay on top when
		// bossMode is set.
		if (this.heroState == 60 || this.heroState == 59) {
			Animation.draw(graphics, anim, "hero_sphere.anm3", flipX, heroScreenX, heroScreenY, GameCanvas.instance.elapsed, this.stateStartTime, mirrorVertical, false);
			if (bossMode) {
				Animation.draw(graphics, "27", "boss_4.anm3", flipX, heroScreenX, heroScreenY, GameCanvas.instance.elapsed, this.stateStartTime, mirrorVertical, false);
			}
		} else if (canBeHit()) {
			// Blink while invulnerable
			if (GameCanvas.instance.elapsed % 200 > 100) {
				// Drawn only when elapsed mod 200 is between 101 and 199, so the sprite shows for
				// 99 of every 200 units.
				Animation.draw(graphics, anim, atlas, flipX, heroScreenX, heroScreenY, GameCanvas.instance.elapsed, this.stateStartTime, mirrorVertical, false);
			}
		} else {
			Animation.draw(graphics, anim, atlas, flipX, heroScreenX, heroScreenY, GameCanvas.instance.elapsed, this.stateStartTime, mirrorVertical, false);
		}
	}

	/**
	 * Seven collision points. Two are at the feet at ±heroHalfWidth, two higher up at ±hitX2, two
	 * at ±diagStep one unit lower than those, and one at the feet centre. For example, hero
	 * (100,194) gives (93,194), (107,194), (89,159), (111,159), (93,160), (107,160) and (100,194).
	 */
	private void updateHitBox() {
		this.heroParams[0] = this.heroX - this.heroHalfWidth;
		this.heroParams[1] = this.heroY;
		this.heroParams[2] = this.heroX + this.heroHalfWidth;
		this.heroParams[3] = this.heroY;
		this.heroParams[4] = this.heroX - this.hitX2;
		this.heroParams[5] = this.heroY + this.heroOffsetY;
		this.heroParams[6] = this.heroX + this.hitX2;
		this.heroParams[7] = this.heroY + this.heroOffsetY;
		this.heroParams[8] = this.heroX - this.diagStep;
		this.heroParams[9] = this.heroY + this.diagDropY;
		this.heroParams[10] = this.heroX + this.diagStep;
		this.heroParams[11] = this.heroY + this.diagDropY;
		this.heroParams[12] = this.heroX;
		this.heroParams[13] = this.heroY;
	}

	/**
	 * Horizontal steering is timed from eventTime, not stateStartTime, so it keeps the same line
	 * through state changes. For example, runSpeed 12000 over 250 units moves 30. During falls in
	 * states 18 and 30, dashSpeedX 5000 over the same time moves only 12.
	 */
	private void applyMoveX() {
		long elapsed = GameCanvas.instance.elapsed - this.eventTime;
		long speed = this.runSpeed;
		if (this.heroState == 18 || this.heroState == 30) {
				speed = this.dashSpeedX;
		}
		if (this.inputType == 1) {
			this.heroX = this.eventX - ((int) ((speed * elapsed) / 100000L));
		}
		if (this.inputType == 2) {
			this.heroX = this.eventX + ((int) ((speed * elapsed) / 100000L));
		}
	}

	/**
	 * Drains energy only in the firing states, and only for continuous weapons 0, 2, 4 and 5. It
	 * acts when more than 40 units have passed since the last drain, then charges for the whole
	 * gap. For example, a gap of 50 with delay 100 removes 50 of the 10000.
	 */
	private void updateEnergy() {
		long delay = GameCanvas.instance.elapsed - this.lastEnergyTime;

		if (this.heroState == 37 || this.heroState == 59 || this.heroState == 60 || this.heroState == 63) {
			int gunDelay = getGunDelay(this.attackType);
			if ((this.attackType == 0 || this.attackType == 2 || this.attackType == 4 || this.attackType == 5) && delay > 40L) {
				this.lastEnergyTime = GameCanvas.instance.elapsed;
				this.energy2 = (int) (this.energy2 - (delay * gunDelay) / 100L);
				this.energy2 = MathUtil2.clamp(this.energy2, 0, 10000);
				// On empty, the outcome depends on the weapon: type 0 fades its beam (38), type 2
				// stops (10), type 4 reverts to weapon 0 and stops, and type 5 moves to state 61.
				if (this.energy2 == 0) {
					if (this.attackType == 0) {
						changeHeroState(38);
					}
					if (this.attackType == 2) {
						changeHeroState(10);
					}
					if (this.attackType == 4) {
						this.attackType = 0;
						changeHeroState(10);
					}

					if (this.attackType == 5) {							
						changeHeroState(61);
					}
				}
			}
		}
	}

	public static int getUpgradeLevel(int index) {
		return upgradeLevels[index];
	}

	public static void setUpgradeLevel(int index, int level) {
		upgradeLevels[index] = level;
	}

	public static int getWeaponState() {
		return bonusPoints;
	}

	public static void setWeaponState(int state) {
		bonusPoints = state;
	}

	/**
	 * Copies back the five saved levels and the saved weapon state. savedUpgradeLevels must hold
	 * at least five entries.
	 */
	private static void restoreUpgrades() {
		bonusPoints = savedWeaponState;
		for (int i = 0; i != 5; i += 1) {
			upgradeLevels[i] = savedUpgradeLevels[i];
		}
	}

	/**
	 * Looks up the weapon's row at its current upgrade level. Ids above 5, or levels outside 0–4,
	 * give 0. Weapon 5 always uses gunDelay4_0, whatever its level.
	 */
	private int getGunDelay(int weaponId) {
		int delay = 0;
		if (weaponId == 0) {
			switch (upgradeLevels[0]) {
				case 0:
					delay = this.gunDelay0_0;
					break;

				case 1:
					delay = this.gunDelay0_1;
					break;

				case 2:
					delay = this.gunDelay0_2;
					break;

				case 3:
					delay = this.gunDelay0_3;
					break;

				case 4:
					delay = this.gunDelay0_4;
					break;
			}
			return delay;
		}

		if (weaponId == 1) {
			switch (upgradeLevels[1]) {
				case 0:
					delay = this.gunDelay1_0;
					break;

				case 1:
					delay = this.gunDelay1_1;
					break;

				case 2:
					delay = this.gunDelay1_2;
					break;

				case 3:
					delay = this.gunDelay1_3;
					break;

				case 4:
					delay = this.gunDelay1_4;
					break;
			}

			return delay;
		}
		if (weaponId == 2) {
			switch (upgradeLevels[2]) {
				case 0:
					delay = this.gunDelay2_0;
					break;

				case 1:
					delay = this.gunDelay2_1;
					break;

				case 2:
					delay = this.gunDelay2_2;
					break;

				case 3:
					delay = this.gunDelay2_3;
					break;

				case 4:
					delay = this.gunDelay2_4;
					break;
			}

			return delay;
		}
		if (weaponId == 3) {
			switch (upgradeLevels[3]) {
				case 0:
					delay = this.gunDelay3_0;
					break;

				case 1:
					delay = this.gunDelay3_1;
					break;

				case 2:
					delay = this.gunDelay3_2;
					break;

				case 3:
					delay = this.gunDelay3_3;
					break;

				case 4:
					delay = this.gunDelay3_4;
					break;
			}

			return delay;
		}
		if (weaponId == 4) {
			switch (upgradeLevels[4]) {
				case 0:
					delay = this.gunDelay4_0;
					break;

				case 1:
					delay = this.gunDelay4_1;
					break;

				case 2:
					delay = this.gunDelay4_2;
					break;

				case 3:
					delay = this.gunDelay4_3;
					break;

				case 4:
					delay = this.gunDelay4_4;
					break;
			}

			return delay;
		}
		if (weaponId == 5) {
			delay = this.gunDelay4_0;
		}

		return delay;
	}

	/**
	 * Advances one frame of the hero. The branch for the current state moves it and may switch to
	 * the next state once a duration or animation length has passed. Afterwards, a shared check
	 * kills the hero on deadly tiles or below the floor, and the camera target is updated.
	 */
	private void updateStateMachine(boolean storePos) {
		int blockType;
		long elapsed = GameCanvas.instance.elapsed - this.stateStartTime;
		if (storePos) {
			this.lastHeroX = this.heroX;
			this.lastHeroY = this.heroY;
		}
		if (this.heroState == 11) {
			if (this.facing == 0) {
				// Walks from the anchor at jumpHoldTime along the facing side, with y fixed. For
				// example, 200 units moves 12500*200/100000 = 25.
				this.heroX = this.anchorX - ((int) ((this.jumpHoldTime * elapsed) / 100000L));
			} else {
				this.heroX = this.anchorX + ((int) ((this.jumpHoldTime * elapsed) / 100000L));
			}
			this.heroY = this.anchorY;
		} else if (this.heroState == 10) {
			this.heroX = this.anchorX;
			this.heroY = this.anchorY;
		} else if (this.heroState == 34) {
			this.heroY = this.anchorY;
			// Steps toward the facing side at backSpeed until backDelay ends, at most 19 units,
			// then stands.
			long speed = this.backSpeed;
			if (elapsed <= this.backDelay) {
				if (this.facing == 0) {
					this.heroX = this.anchorX - ((int) (speed * elapsed / 100000L));
				} else {
					this.heroX = this.anchorX + ((int) (speed * elapsed / 100000L));
				}
			} else {
				changeHeroState(10);
			}
		} else if (this.heroState == 60) {
			if (this.facing == 0) {
				this.heroX = this.anchorX - ((int) ((this.jumpHoldTime * elapsed) / 100000L));
			} else {
				this.heroX = this.anchorX + ((int) ((this.jumpHoldTime * elapsed) / 100000L));
			}
			this.heroY = this.anchorY;
		} else if (this.heroState == 59) {
			this.heroX = this.anchorX;
			this.heroY = this.anchorY;
		} else if (this.heroState == 39) {
			Animation heroAnim;
			if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
				changeHeroState(10);
				// Runs after the switch to 10, so any state tryStartPathMove sets replaces
				// standing rather than being overwritten by it.
				tryStartPathMove(this.targetSlot);
			}
		} else if (this.heroState == 48) {
			long chargeElapsed = GameCanvas.instance.elapsed - this.chargeTime;
			// Grows by healRate per unit since the last frame, then restamps chargeTime. Reaching
			// the 100000 cap moves to state 49, which the else-if below leaves frozen with no
			// position update.
			this.charge = (int)(this.charge + (int)chargeElapsed * healRate);
			this.charge = MathUtil2.clamp(this.charge, 0, 100000);
			this.chargeTime = GameCanvas.instance.elapsed;
			if (this.charge == 100000) {
				changeHeroState(49);
				setState(24);
			}
		} else if (this.heroState != 49) {
			if (this.heroState == 40) {
				this.heroX = this.anchorX;
				this.heroY = this.anchorY;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
					if (this.boostLane != -1) {
						// Example: lane 3 passes 48.
						checkTileContact(16 * this.boostLane);
					}
				}
			} else if (this.heroState == 41) {
				this.heroX = this.anchorX;
				this.heroY = this.anchorY;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
					this.lastDamageTime = GameCanvas.instance.elapsed;
				}
			} else if (this.heroState == 37 && this.attackType == 1) {
				this.heroX = this.anchorX;
				this.heroY = this.anchorY;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
				}
				if (this.attackType == 1) {
					// Fires once, fireDelay into the state. This also covers the frame in which
					// the animation ended, because the check follows the switch to 10. The bullet
					// leaves at the mirrored FIRE point with angle 0 facing right or 180 facing
					// left.
					if (elapsed > this.fireDelay && !this.shotFired) {
						this.shotFired = true;
						int gunX = Animation.pointX(heroAnim, "FIRE");
						int gunY = Animation.pointY(heroAnim, "FIRE");
						int angle = 0;
						if (this.facing == 0) {
							angle = 180;
							gunX = -gunX;
						}
						addBullet(6, gunX + this.heroX, gunY + this.heroY, angle, this.bulletsB);
						int gunDelay = getGunDelay(this.attackType);
						this.energy2 -= gunDelay;
						this.energy2 = MathUtil2.clamp(this.energy2, 0, 10000);
					}
				}
			} else if (this.heroState == 12) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					int pointX = Animation.pointX(heroAnim, "1");
					int pointY = Animation.pointY(heroAnim, "1");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					this.heroY += pointY;
					if (isSensorActive(12)) {
						// After the animation offset, y is snapped either with findSurface or with
						// findEdge, depending on sensor 12.
						this.heroY = findSurface(this.heroY, this.heroX, true);
					} else {
						this.heroY = findEdge(this.heroY, 8500, this.heroX, true);
					}
					changeHeroState(10);
				}
			} else if (this.heroState == 13) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				// Keeping last equal to current means this pinned state never reports motion. The
				// D offset is applied only at the end, before rising in state 14.
				this.lastHeroX = this.heroX;
				this.lastHeroY = this.heroY;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					int pointX = Animation.pointX(heroAnim, "D");
					int pointY = Animation.pointY(heroAnim, "D");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					this.heroY += pointY;
					changeHeroState(14);
				}
			} else if (this.heroState == 14) {
				// Rises for hitDelay, moving forward at runSpeed and up at jumpSpeed. For example,
				// at 200 that is 24 forward and 27 up.
				if (elapsed > this.hitDelay) {
					changeHeroState(15);
				} else {
					if (this.facing == 0) {
						this.heroX = this.anchorX - ((int) ((this.runSpeed * elapsed) / 100000L));
					} else {
						this.heroX = this.anchorX + ((int) ((this.runSpeed * elapsed) / 100000L));
					}
					this.heroY = this.anchorY - ((int) ((this.jumpSpeed * elapsed) / 100000L));
				}
			} else if (this.heroState == 35) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
				}
			} else if (this.heroState == 15) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					changeHeroState(16);
				}
			} else if (this.heroState == 16) {
				if (this.facing == 0) {
					this.heroX = this.anchorX - ((int) ((this.runSpeed * elapsed) / 100000L));
				} else {
					this.heroX = this.anchorX + ((int) ((this.runSpeed * elapsed) / 100000L));
				}
				this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				// (hitDelay << 2) / 4 equals hitDelay, so the falling start lasts 200 units before
				// steering takes over in state 18.
				if (elapsed > (this.hitDelay << 2) / 4L) {
					changeHeroState(18);
				}
				updateHitBox();
			} else if (this.heroState == 18) {
				this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				applyMoveX();
				updateHitBox();
			} else if (this.heroState == 42) {
				this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				applyMoveX();
				updateHitBox();
			} else if (this.heroState == 17) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
				}
			} else if (this.heroState == 58) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					changeHeroState(47);
				}
			} else if (this.heroState == 43) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
					this.lastDamageTime = GameCanvas.instance.elapsed;
				}
			}else if (this.heroState == 31) {
				// Wall jump: it lasts wallJumpDelay and reaches 63 across and 84 up at 700, then
				// drops into state 15.
				if (elapsed > this.wallJumpDelay) {
					changeHeroState(15);
				} else {
					if (this.facing == 0) {
						this.heroX = this.anchorX - ((int) ((this.wallJumpSpeedX * elapsed) / 100000L));
					} else {
						this.heroX = this.anchorX + ((int) ((this.wallJumpSpeedX * elapsed) / 100000L));
					}
					this.heroY = this.anchorY - ((int) ((this.wallJumpSpeedY * elapsed) / 100000L));
				}
			} else if (this.heroState == 19 || this.heroState == 32 || this.heroState == 33) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					changeHeroState(20);
				}
			} else if (this.heroState == 24) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					// After the respawn animation, a blocked type 2 at the spawn point moves x
					// with findFreeY. The side is chosen by scanTileAbove, and the left side is
					// pulled in by landOffset.
					if ((blockType = isBlocked(this.spawnX, this.spawnY, this.tileMap, false, false, true)) == 2) {
						if (scanTileAbove(this.spawnX, this.spawnY) == 0) {
							this.facing = 1;
							this.heroX = findFreeY(this.spawnX, this.spawnY, 1);
						} else {
							this.facing = 0;
							this.heroX = findFreeY(this.spawnX, this.spawnY, 0) - this.landOffset;
						}
					}
					changeHeroState(20);
				}
			} else if (this.heroState == 21) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					int pointX = Animation.pointX(heroAnim, "D");
					Animation.pointY(heroAnim, "D");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					changeHeroState(10);
				}
			} else if (this.heroState == 22) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					int pointX = Animation.pointX(heroAnim, "D");
					int pointY = Animation.pointY(heroAnim, "D");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					this.heroY += pointY;
					// Rebaselining here hides the D jump from the previous-position snapshot.
					// Facing is then reversed before falling (22) or wall jumping (23).
					this.lastHeroX = this.heroX;
					this.lastHeroY = this.heroY;
					if (this.facing == 0) {
						this.facing = 1;
					} else {
						this.facing = 0;
					}
					changeHeroState(18);
				}
			} else if (this.heroState == 23) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					int pointX = Animation.pointX(heroAnim, "D");
					int pointY = Animation.pointY(heroAnim, "D");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					this.heroY += pointY;
					this.lastHeroX = this.heroX;
					this.lastHeroY = this.heroY;
					if (this.facing == 0) {
						this.facing = 1;
					} else {
						this.facing = 0;
					}
					changeHeroState(31);
				}
			} else if (this.heroState == 25) {
				Animation heroAnim;
				long duration = (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration();
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				if (elapsed > duration) {
					int pointX = Animation.pointX(heroAnim, "D");
					int pointY = Animation.pointY(heroAnim, "D");
					if (this.facing == 0) {
						pointX = -pointX;
					}
					this.heroX += pointX;
					this.heroY += pointY;
					changeHeroState(26);
				}
				updateHitBox();
			} else if (this.heroState == 26) {
				// heroX is reset to the anchor first, so with no steering input the hero rises
				// straight up for longDelay. setInput then re-applies the current input after the
				// switch to 27.
				this.heroX = this.anchorX;
				if (elapsed > this.longDelay) {
					applyMoveX();
					changeHeroState(27);
					setInput(this.inputType);
				} else {
					this.heroY = this.anchorY - ((int) ((this.jumpSpeed * elapsed) / 100000L));
					applyMoveX();
				}
				updateHitBox();
			} else if (this.heroState == 27) {
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					applyMoveX();
					changeHeroState(28);
					setInput(this.inputType);
				} else {
					applyMoveX();
				}
			} else if (this.heroState == 28) {
				// Falls for hitDelay, then switches to 30. On the frame it switches, y is not
				// advanced.
				if (elapsed > this.hitDelay) {
					changeHeroState(30);
				} else {
					this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				}
				applyMoveX();
				updateHitBox();
			} else if (this.heroState == 30) {
				this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				applyMoveX();
				updateHitBox();
			} else if (this.heroState == 44 || this.heroState == 46) {
				this.heroY = this.anchorY + ((int) ((this.jumpSpeed * elapsed) / 100000L));
				// Falling defeat. Once 200 units have passed, it requests setState(4) unless mode
				// is already 4 or 7.
				if (this.mode != 4 && this.mode != 7 && elapsed > 200L) {
					setState(4);
				}
				updateHitBox();
			} else if (this.heroState == 45) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				updateHitBox();
				// Standing end states 45, 57 and 47 wait 1000 units before the same request.
				if (this.mode != 4 && this.mode != 7 && elapsed > 1000L) {
					setState(4);
				}
			}else if (this.heroState == 57) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				updateHitBox();
				if (this.mode != 4 && this.mode != 7 && elapsed > 1000L) {
					setState(4);
				}
			}else if (this.heroState == 47) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				updateHitBox();
				if (this.mode != 4 && this.mode != 7 && elapsed > 1000L) {
					setState(4);
				}
			} else if (this.heroState == 29) {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
				Animation heroAnim;
				if (elapsed > (heroAnim = Animation.load("hero.anm3", animNameFor(this.heroState))).getDuration()) {
					changeHeroState(10);
				}
			} else {
				this.heroY = this.anchorY;
				this.heroX = this.anchorX;
			}
		}
		// Falling into a deadly tile or below the level floor kills the hero
		if (this.heroState != 44 && ((blockType = isBlocked(this.heroX, this.heroY + 5, this.tileMap, false, false, true)) == 3 || this.heroY > Camera.getFloorY())) {
			this.energy = 1;
			changeHeroState(44);
			setState(4);
			resetTargets();
		}
		// Runs after the final position is settled, including any death handling, so the camera
		// follows this frame's position.
		updateCameraTarget(false);
	}
}
