/*
 * Moves a hero through a tile map and across moving objects, and chooses where the camera should
 * aim. Collision works through probe points: x,y pairs in bounds that are tested with checkHit.
 * Scans such as findFreeX and findSafeY step one pixel at a time, at most 100 times, to push the
 * hero out of solid tiles. updateHeroStates changes state by state number and facing, and sweeps
 * the hero from (lastX, lastY) to (heroX2, heroY). checkPushedByMover and updateMovingCollision
 * track the mover under the hero's feet in targetIndex. updateAimTarget then reads state, facing,
 * comboStage and targetIndex to set cameraX2/cameraY2 and clamps both to the ranges returned by
 * fillCameraState.
 */
import java.util.Random;

public final class TitleScene {
	public static TitleScene instance = null;

	private Random random;

	private long idleLimitA = 12500;
	private long PlatformLimitS = 12500;
	private long dashSpeed = 10500;
	private long BoxLimitS = 4000;
	private long dashSpeed2 = 4000;
	private long cameraSpeedX = 850;
	private long attackInterval = 500;

	private long dropInterval = 6000;

	private long fireInterval = 3500;

	/**
	 * Scaled by 10 in updateHeroStates: a sweep that hits a tile while the state has been 18 for
	 * more than 2000 ms sets health to 1 and moves to state 58.
	 */
	private long hitWindow = 200;

	/**
	 * Minimum gap in elapsedMillis between two camera proximity checks made while the hero stands
	 * on a mover.
	 */
	private int dragDelay = 1000;

	/**
	 * Read as x,y pairs at indices 0 to 13: 0/1 left probe, 2/3 right probe, 4, 6, 8 and 10
	 * further probes, 12/13 centre. It starts null, so it must be filled before isBlockedAt,
	 * tryStartMove or updateHeroStates run.
	 */
	private int[] bounds = null;

	public static int[] frameIds = { 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88,
		89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};

	private static int runCameraX = 270;
	private static int runCameraWait = 115;
	private static int hurtCameraWait = 200;

	private static int runCameraWait2 = 130;
	private static int slideCameraWait2 = 130;

	private int attackReach = 25;
	/**
	 * Half the hero's width at the feet. The side probes sit at heroX2 minus and plus this value.
	 */
	private int heroHalfWidth = 7;
	private int narrowHalfWidth = 7;
	/**
	 * Added to a feet y to probe a point 34 px higher during the swept collision test.
	 */
	private int heroYOffset = -28 + -6;
	/**
	 * Subtracted from x after a ledge grab that leaves the hero facing 0.
	 */
	private int kickOffset = 9;
	/**
	 * Added to a mover's y slot to get the top of the mover used in the push-out arithmetic.
	 */
	private int bodyHeight2 = 13;

	private int comboStage = 0;

	private int state = 10;

	/**
	 * Only 1 and 0 are tested. 1 pairs with the right probe (bounds[2]), 0 with the left probe
	 * (bounds[0]).
	 */
	private int facing = 1;

	private long stateStartTime = 0;

	private int heroX2 = 100;
	private int heroY = 194;
	/**
	 * Starts equal to the hero position, so the first sweep has zero length.
	 */
	private int lastX = heroX2;
	private int lastY = heroY;

	private int anchorY = 0;
	private int health = 20;

	public int offsetIdx = 0;
	/**
	 * Index of the mover the hero stands on, compared with findEnemyAt results. -1 means no mover.
	 */
	private int targetIndex = -1;
	/**
	 * Becomes true once the camera first comes near the hero while on a mover. From then on
	 * dragOffsetX/Y keep the camera at a fixed offset.
	 */
	private boolean dragging = false;
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;
	/**
	 * Set by locateAttachPoint: 1 when the match came from barrelTable, 2 from bullets, 3 from
	 * objects.
	 */
	private int platformType = 1;
	private int collisionIndex = -1;

	private int platformX = -1;
	private int platformY = -1;
	private int targetX2 = -1;
	private int targetY2 = -1;

	private int auxIndex = -1;
	private int bonusMode = 0;
	private int lastCheckTime = -1;
	public int mode = -1;

	/**
	 * Slot 0 is read as the current camera position. resetCamera writes slots 1, 2, 3, 6 and 7.
	 */
	private static int[] camX;
	private static int[] camY;

	private static int cameraX2;
	private static int cameraY2;

	private static int frameClock;

	private Object[] tiles;
	/**
	 * Entries are 25 ints wide. Only entries whose head is 1003 are used, with an id in slot 20
	 * and a path value in slot 16.
	 */
	private int[] objects;

	private int[] barrelTable = null;
	private int[] bossTable;
	private int[] bullets;

	private int phase2 = 0;

	public static int currentFrame = 0;

	private int lastFrame;

	public static int[] levelTable = { 1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5 };

	/**
	 * i is the base offset of an entry. A flag of 5 in slot 1 moves it to barrel state 2, and a
	 * flag of 4 moves it to barrel state 1.
	 */
	private void triggerBarrelEvent(int i) {
		int tbase;

		if ((tbase = barrelTable[i]) != 0) // non-zero is a valid entry
		{
			int flag;
			if ((flag = barrelTable[i + 1]) == 5 || flag == 4) {
				if (flag == 5) {
					changeBarrelState(i, 2);
				}
				if (flag == 4) {
					changeBarrelState(i, 1);
				}
			}
			// Checked apart from the flag, so an entry with flag 5 and slot 15 equal to 3 gets two
			// changeBarrelState calls, the last one with 1.
			if (barrelTable[i + 15] == 3) {
				changeBarrelState(i, 1);
			}
		}
	}

	/**
	 * Acts on the bullets table: a live entry whose slot 1 equals 100 moves to bullet state 3.
	 */
	private void triggerPlatformEvent(int i) {
		int tbase;

		if ((tbase = bullets[i]) != 0) // Does the bullet exist, non-zero is
			// valid bullet
		{
			if (bullets[i + 1] == 100)
			{
				changeBulletState(i, 3);
			}
		}
	}

	private void triggerObjectEvent(int i) {
		int tbase;

		// This needs the head to be exactly 1003, not just non-zero as in the other tables.
		if ((tbase = objects[i]) == 1003) {
			if (objects[i + 1] == 14) {
				setEnemyState(i, 15);
			}

		}

	}

	/**
	 * Works only on a boss entry whose slot 1 is 1. It marks the entry 2, then looks up the id in
	 * slot 5 in barrelTable, bullets and objects, in that order. The first match puts slot 1 back
	 * to 1, records the match position, takes the camera position as target and calls setState(1).
	 * With no match, slot 1 stays 2, so later calls skip this entry.
	 */
	private void locateAttachPoint(int i) {
		int tbase;
		int flag;
		if ((tbase = bossTable[i]) != 0) // non-zero is a valid entry
		{
			if ((flag = bossTable[i + 1]) == 1)
			{
				// Marked before the search: a failed search leaves the entry unable to start
				// again.
				bossTable[i + 1] = 2;
				int x;
				x = bossTable[i+5];
				auxIndex = bossTable[i+6];
				int index;
				if ((index = findEnemyByTarget(x)) != -1) // Look for the
				// enemy with this id
				{
					bossTable[i + 1] = 1;
					collisionIndex = index; // Collision Serial Number
					// Barrel positions are read from slots 3 and 4 of the matched entry.
					platformX = barrelTable[index + 3];
					platformY = barrelTable[index + 4];
					targetX2 = camX[0];
					targetY2 = camY[0];
					platformType = 1;
					// bonusMode follows mode only for 0 and 15. Any other mode leaves the earlier
					// bonusMode in place.
					if (mode == 0) {
						bonusMode = 0; 
					}
					
					if (mode == 15) {
						bonusMode = 15; 
					}
					
					setState(1);
					return;


				}

				// If the enemy is not found, find the bullet
				index = -1;
				int fid = x;
				TitleScene os = this;
				// Linear scan over 9-int entries. The first live entry with a matching slot 5
				// wins, and any leftover tail shorter than 9 ints is never read.
				for (int k = 0; k != os.bullets.length / 9; k++) {
					int head;
					if ((head = os.bullets[k * 9]) != 0) // Does the bullet exist,
					// non-zero is valid bullet
					{
						if (os.bullets[k * 9 + 5] == fid) {
							index = k * 9;
							break;
						}
					}
				}

				if (index != -1) {

					collisionIndex = index; // Collision Serial Number
					platformX = bullets[index + 3];
					platformY = bullets[index + 4];
					targetX2 = camX[0];
					targetY2 = camY[0];
					platformType = 2;

					if (mode == 0) {
						bonusMode = 0; 
					}
					
					if (mode == 15) {
						bonusMode = 15; 
					}
					setState(1);
					return;
				}

				// If the bullet is not found, find the object
				index = -1;
				fid = x;
				os = this;
				// Same scan over 25-int entries. The id is compared at slot 20.
				for (int k = 0; k != os.objects.length / 25; k++) {
					int head;
					if ((head = os.objects[k * 25]) == 1003)
					{
						if (os.objects[k * 25 + 20] == fid) {
							index = k * 25;
							break;
						}
					}
				}

				if (index != -1) {
					collisionIndex = index; // Collision Serial Number

					int[] tmpV = new int[2];
					int[] tmpFacing = new int[1];
					// Objects store no x,y directly. The position comes from getPathPoint on slot
					// 16 with 0, and the facing output is discarded.
					getPathPoint(objects[index + 16], 0, tmpV, tmpFacing);
					platformX = tmpV[0];
					platformY = tmpV[1];

					targetX2 = camX[0];
					targetY2 = camY[0];
					platformType = 3;

					if (mode == 0) {
						bonusMode = 0; 
					}

					if (mode == 15) {
						bonusMode = 15; 
					}		
					
					setState(1);
					return;
				}

			}
		}
	}

	/**
	 * Probes the feet line at the centre and at plus and minus heroHalfWidth. A mover found there
	 * that is not targetIndex means another mover has moved into the hero, so the hero is raised
	 * and the probes and states are resolved again.
	 */
	private void checkPushedByMover() {
		int index = findEnemyAt(heroX2, heroY);
		int index2 = findEnemyAt(heroX2 - heroHalfWidth, heroY);
		int index3 = findEnemyAt(heroX2 + heroHalfWidth, heroY);
		// && binds tighter than ||, so each probe pairs with its own targetIndex test.
		if (index != -1 && targetIndex != index || index2 != -1
				&& targetIndex != index2 || index3 != -1
				&& targetIndex != index3) // Another mover overlaps the hero
		{
			// The centre hit has priority. Without it, the right probe overrides the left when
			// both hit, because it is assigned last.
			if (!(index != -1)) {
				if (index2 != -1)
					index = index2;
				if (index3 != -1)
					index = index3;
			}

			// Barrel entries are 16 ints wide here.
			int enemyBase = index * 16;
			int enemyTop = barrelTable[enemyBase + 4] + bodyHeight2;
			int enemyBottom = barrelTable[enemyBase + 9];
			// Example: heroY 200, slot 4 = 180 gives top 193; slot 9 = 10 gives 183. The delta is
			// 17, so anchorY drops by 17 plus 1 more.
			int deltaToFall = heroY - (enemyTop - enemyBottom);

			anchorY -= deltaToFall;
			anchorY--;
			updateState(false);

			// lastX/lastY are left alone in state 14, so that state's next sweep still starts from
			// the old point.
			if (!(state == 14)) {
				lastX = heroX2;
				lastY = heroY;
			}

			updateHitPoints();
			updateHeroStates();

			System.out.println("Detect pushing from moving object. m_heroPosY:"
					+ heroY);
		}
	}

	/**
	 * Probes one pixel below the feet at three x positions, for both tiles and movers. It attaches
	 * to or leaves a mover through setStage. A tile under any foot, or state 20, always ends a
	 * mover attachment.
	 */
	private void updateMovingCollision() {
		int index = findEnemyAt(heroX2, heroY + 1);
		int index2 = findEnemyAt(heroX2 - heroHalfWidth, heroY + 1);
		int index3 = findEnemyAt(heroX2 + heroHalfWidth, heroY + 1);
		int feetInTile = checkHit(heroX2, heroY + 1, tiles, true, false,
				true);
		int feetInTile2 = checkHit(heroX2 - heroHalfWidth, heroY + 1,
				tiles, true, false, true);
		int feetInTile3 = checkHit(heroX2 + heroHalfWidth, heroY + 1,
				tiles, true, false, true);
		if ((feetInTile == 0) && (feetInTile2 == 0) && (feetInTile3 == 0)
				&& !(state == 20)) // no tile under the feet
		{
			// Leaves the mover only when none of the three points touches one and the hero was
			// attached.
			if (index == -1 && index2 == -1 && index3 == -1 && targetIndex != -1) // no
			// mover under the feet any more
			{
				setStage(-1); // Take off
				System.out.println("Detect lost collision with moving object. m_heroPosY:" + heroY);
			}
			// Tried in centre, left, right order. Each try needs targetIndex to still be -1.
			if (index != -1 && targetIndex == -1) {
				setStage(index);
			}
			if (index2 != -1 && targetIndex == -1)
			{
				setStage(index2);
			}
			if (index3 != -1 && targetIndex == -1)
			{
				setStage(index3);
			}

			// Probes again at feet level, not one below, to find a mover that has sunk into the
			// hero.
			index = findEnemyAt(heroX2, heroY);
			index2 = findEnemyAt(heroX2 - heroHalfWidth, heroY);
			index3 = findEnemyAt(heroX2 + heroHalfWidth, heroY);
			if (index != -1 || index2 != -1 || index3 != -1) {
				if (!(index != -1)) {
					if (index2 != -1)
						index = index2;
					if (index3 != -1)
						index = index3;
				}

				if (targetIndex != -1) {
					int enemyBase = index * 16;
					int enemyTop = barrelTable[enemyBase + 4] + bodyHeight2;
					int enemyBottom = barrelTable[enemyBase + 9];
					int deltaToFall = heroY - (enemyTop - enemyBottom);
					anchorY -= deltaToFall;
					anchorY--;

				}
			}
			// Returning here skips the tile branch below, which would drop the attachment.
			return;
		} 

		if (targetIndex != -1) {
			setStage(-1);
			System.out.println("Detect lost collision with moving object. m_heroPosY:" + heroY);
		}
	}

	/**
	 * Resolves collisions for the current state. Ground states 11, 34 and 10 check walls, steps
	 * and edges. State 60 checks at attackReach. Moving states sweep the path from the last
	 * position. A subset of those states then tries a ledge grab from animation points.
	 */
	private void updateHeroStates() {
		int leftGearX = 0;
		int leftGearY = 1;

		int rightGearX = 2;
		int rightGearY = 3;

		if (state == 11 || state == 34 || state == 10) 
		{
			// A blocked right probe while facing right is either a step to climb or a wall to back
			// away from.
			if (isBlockedAt(rightGearX) && (facing == 1)) {

				int feetBumper = checkHit(bounds[rightGearX],
						bounds[rightGearY], tiles, true, true, true);
				if (!(isBlockedAt(6)) && (facing == 1) && (feetBumper != 0)) {
					int bounceY = findSafeY(bounds[rightGearY],
							bounds[rightGearX], false);
					// Rises under 5 px count as a step. Example: probe y 200, first free y 197, a
					// rise of 3, so the hero is lifted to 197.
					if (bounds[rightGearY] - bounceY < 5) {
						heroY = bounceY;
						anchorY = heroY;
						updateAimTarget(true);
					} else if (targetIndex == -1) {
						// findFreeX with 1 walks left to the first free pixel. Subtracting the
						// half width puts the hero's right edge there.
						heroX2 = findFreeX(bounds[rightGearX],
								bounds[rightGearY], 1);
						heroX2 = heroX2 - heroHalfWidth;
						changeState(12);
					} else {
						heroX2 = findFreeX(bounds[rightGearX],
								bounds[rightGearY], 1);
						heroX2 = heroX2 - heroHalfWidth;
						changeState(10);
					}
				} else if (feetBumper != 0) {
					heroX2 = findFreeX(bounds[rightGearX],
							bounds[rightGearY], 1);
					heroX2 = heroX2 - heroHalfWidth;
					changeState(10);
				}
			}

			// The probe pair at 10/11 uses the narrower half width.
			if (isBlockedAt(10) && (facing == 1)) {
				heroX2 = findFreeX(bounds[10], bounds[11], 1);
				heroX2 = heroX2 - narrowHalfWidth;
				changeState(10);
			}

			if (isBlockedAt(leftGearX) && (facing == 0)) {
				int feetBumper2 = checkHit(bounds[leftGearX],
						bounds[leftGearY], tiles, true, true, true);
				if (!(isBlockedAt(4)) && (facing == 0) && (feetBumper2 != 0)) {
					int bounceY2 = findSafeY(bounds[leftGearY],
							bounds[leftGearX], false);
					if (bounds[leftGearY] - bounceY2 < 5) {
						heroY = bounceY2;
						anchorY = heroY;
						updateAimTarget(true);
					} else if (targetIndex == -1) {
						heroX2 = findFreeX(bounds[leftGearX], bounds[leftGearY],
								0);
						heroX2 = heroX2 + heroHalfWidth;
						changeState(12);
					} else {
						heroX2 = findFreeX(bounds[leftGearX], bounds[leftGearY],
								0);
						heroX2 = heroX2 + heroHalfWidth;
						changeState(10);
					}
				} else if (feetBumper2 != 0) {
					heroX2 = findFreeX(bounds[leftGearX], bounds[leftGearY], 0);
					heroX2 = heroX2 + heroHalfWidth;
					changeState(10);
				}
			}

			if (isBlockedAt(8) && (facing == 0)) {
				heroX2 = findFreeX(bounds[8], bounds[9], 0);
				heroX2 = heroX2 + narrowHalfWidth;
				changeState(10);
			}

			int rightHipX = bounds[rightGearX];
			int leftHipX = bounds[leftGearX];
			int centerX = bounds[12];
			int groundY = bounds[rightGearY];

			// All three ground probes are one pixel below the right probe's y.
			int rightLegBlocked = checkHit(rightHipX, groundY + 1, tiles, false,
					true, true);
			int leftLegBlocked = checkHit(leftHipX, groundY + 1, tiles, false,
					true, true);
			int centerLegBlocked = checkHit(centerX, groundY + 1, tiles, false,
					true, true);

			// On a mover, support comes from the mover, so the tile-based fall checks are skipped.
			if (targetIndex != -1) {
				return;
			}
			if ((rightLegBlocked == 0) && (leftLegBlocked == 0) && (centerLegBlocked == 0)) {
				changeState(18);
			} else if ((leftLegBlocked == 0) && !(rightLegBlocked == 0)
					&& (facing == 0)) {
				int footX2 = findFreeX(rightHipX, groundY + 1,
						1);
				footX2 = footX2 - heroHalfWidth;

				int df = checkHit(footX2 - heroHalfWidth, groundY + 1, tiles,
						false, true, true);
				if (df == 0) {
					heroX2 = footX2;
					changeState(18);
				}
			} else if ((rightLegBlocked == 0) && !(leftLegBlocked == 0)
					&& (facing == 1)) {
				int footX3 = findFreeX(leftHipX, groundY + 1, 0);
				footX3 = footX3 + heroHalfWidth;

				int df2 = checkHit(footX3 + heroHalfWidth, groundY + 1, tiles,
						false, true, true);
				if (df2 == 0) {
					heroX2 = footX3;
					changeState(18);
				}
			}
		}

		// State 60 probes at plus and minus attackReach (25 px). A blocked probe in the facing
		// direction pulls the hero back, and a missing floor under it restores lastX. Both lead to
		// state 59.
		if (state == 60) {
			int rightBlockX = heroX2 + attackReach;
			int leftBlockX = heroX2 - attackReach;
			int blockY = bounds[rightGearY];
			int rightBlocked = checkHit(rightBlockX, blockY, tiles, false, true,
					true);
			int leftBlocked = checkHit(leftBlockX, blockY, tiles, false, true,
					true);

			if ((rightBlocked != 0) && (facing == 1)) {
				heroX2 = findFreeX(rightBlockX, bounds[rightGearY], 1);
				heroX2 = heroX2 - attackReach;
				changeState(59);
			}

			if ((leftBlocked != 0) && (facing == 0)) {
				heroX2 = findFreeX(leftBlockX, bounds[leftGearY], 0);
				heroX2 = heroX2 + attackReach;
				changeState(59);
			}

			int rightFootX2 = checkHit(rightBlockX, blockY + 1, tiles, false,
					true, true);
			int leftFootX2 = checkHit(leftBlockX, blockY + 1, tiles, false,
					true, true);

			if ((leftFootX2 == 0) && (facing == 0)) {
				heroX2 = lastX;
				changeState(59);
			} else if ((rightFootX2 == 0) && (facing == 1)) {
				heroX2 = lastX;
				changeState(59);
			}
		}

		if ((state == 14) || (state == 16)
				|| (state == 18) || (state == 26)
				|| (state == 28) || (state == 30)
				|| (state == 31) || (state == 27) || (state == 15)
				|| (state == 42) || (state == 25)) {
			int lastXTmp = lastX;
			int lastYTmp = lastY;
			int newXTmp = heroX2;
			int newYTmp = heroY;

			// Points of the line from the last to the new position (x, y pairs)
			int[] pts = new int[0];
			// Line stepping from the last to the new position. Example (0,0) to (4,2): longest 4,
			// shortest 2, numerator starts at 2, giving (0,0) (1,1) (2,1) (3,2) (4,2).
			int dx = newXTmp - lastXTmp;
			int dy = newYTmp - lastYTmp;
			int stepX = 0;
			int stepY = 0;
			int straightX = 0;
			int straightY = 0;
			if (dx < 0) {
				stepX = -1;
			} else if (dx > 0) {
				stepX = 1;
			}
			if (dy < 0) {
				stepY = -1;
			} else if (dy > 0) {
				stepY = 1;
			}
			if (dx < 0) {
				straightX = -1;
			} else if (dx > 0) {
				straightX = 1;
			}
			int longest = Math.abs(dx);
			int shortest = Math.abs(dy);
			// When the vertical distance is larger or equal, the axes swap so non-diagonal steps
			// go vertically. With equal distances every step is diagonal.
			if (longest <= shortest) {
				longest = Math.abs(dy);
				shortest = Math.abs(dx);
				if (dy < 0) {
					straightY = -1;
				} else if (dy > 0) {
					straightY = 1;
				}
				straightX = 0;
			}
			int numerator = longest >> 1;
			int px = lastXTmp;
			int py = lastYTmp;
			for (int i = 0; i <= longest; i++) {
				// Each point is appended by copying into an array two ints longer. Both end points
				// are included, so there are longest + 1 points.
				int[] grown = new int[pts.length + 2];
				System.arraycopy(pts, 0, grown, 0, pts.length);
				pts = grown;
				pts[pts.length - 2] = px;
				pts[pts.length - 1] = py;
				if ((numerator += shortest) >= longest) {
					numerator -= longest;
					px += stepX;
					py += stepY;
				} else {
					px += straightX;
					py += straightY;
				}
			}

			if (pts.length != 0) {
				lastXTmp = pts[0];
				lastYTmp = pts[1];

				// Each point is tested at the feet centre, at the feet plus and minus
				// heroHalfWidth, and at two points 34 px higher. Free points move the last-free
				// marker forward. The first blocked point stops the hero at that marker, which is
				// the start point if the first point is already blocked. If no point is blocked
				// the hero keeps the new position.
				for (int p = 0; p != pts.length / 2; p++) {
					int kx = pts[p * 2];
					int ky = pts[p * 2 + 1];

					// Stop at the last free point before a tile
					int xPillFeet = checkHit(kx, ky, tiles, false, true,
							true);
					int xPillFeet1 = checkHit(kx - heroHalfWidth, ky,
							tiles, false, true, true);
					int xPillFeet2 = checkHit(kx + heroHalfWidth, ky,
							tiles, false, true, true);
					int xPill1 = checkHit(kx + narrowHalfWidth, ky
							+ heroYOffset, tiles, false, true, true);
					int xPill2 = checkHit(kx - narrowHalfWidth, ky
							+ heroYOffset, tiles, false, true, true);

					if ((xPillFeet == 0) && (xPillFeet1 == 0) && (xPillFeet2 == 0)
							&& (xPill1 == 0) && (xPill2 == 0)) {
						lastXTmp = kx;
						lastYTmp = ky;
						continue;
					}

					heroX2 = lastXTmp;
					heroY = lastYTmp;

					// The final argument here is false, unlike the sweep test above.
					int groundXFeet = checkHit(lastXTmp, lastYTmp + 1, tiles,
							false, true, false);
					int groundXFeet1 = checkHit(lastXTmp - heroHalfWidth,
							lastYTmp + 1, tiles, false, true, false);
					int RightFootX = checkHit(lastXTmp + heroHalfWidth,
							lastYTmp + 1, tiles, false, true, false);

					// No ground under the stop point means falling: state 18 and combo stage 0.
					if ((groundXFeet == 0) && (groundXFeet1 == 0)
							&& (RightFootX == 0)) {
						changeState(18);
						setComboStage(0);
						break;
					}

					long frameDiff = MainCanvas.instance.elapsedMillis - stateStartTime;
					if ((state == 18)
							&& (frameDiff > hitWindow * 10)) {
						health = 1;
						changeState(58);
						break;
					}
					changeState(17);
					break;
				}
			}
		}

		// States 16, 18, 28 and 30 have two grab points, Z1 and Z2. The others use only Z. x is
		// mirrored when facing 0, and Z2 is tried only if Z1 fails.
		if ((state == 14) || (state == 16)
				|| (state == 18) || (state == 26)
				|| (state == 28) || (state == 30)
				|| (state == 31)) {

			Animation anim = Animation.get( "hero.anm3",
					getFrameCode(state));

			int lastLeftPointX = 0;
			int lastLeftPointY = 0;
			int lastRightPointX = 0;
			int lastRightPointY = 0;

			if ((state == 16) || (state == 18)
					|| (state == 28)
					|| (state == 30)) {
				lastLeftPointX = Animation.pointX(anim, "Z1");
				lastLeftPointY = Animation.pointY(anim, "Z1");
				lastRightPointX = Animation.pointX(anim, "Z2");
				lastRightPointY = Animation.pointY(anim, "Z2");
			} else {
				lastLeftPointX = Animation.pointX(anim, "Z");
				lastLeftPointY = Animation.pointY(anim, "Z");
			}

			if (facing == 0) {
				lastLeftPointX = -lastLeftPointX;
				lastRightPointX = -lastRightPointX;
			}

			int grabbingResult = tryLedgeGrab(bounds[12] + lastLeftPointX,
					bounds[13] + lastLeftPointY);

			if (grabbingResult == 0) {
				if ((state == 16) || (state == 18)
						|| (state == 28)
						|| (state == 30)) {
					grabbingResult = tryLedgeGrab(bounds[12] + lastRightPointX,
							bounds[13] + lastRightPointY);
				}
			}
		}
	}

	/**
	 * Returns 1 and moves the hero only when checkHit reports 2 at the point. The hero is lifted
	 * to the first free y, and the direction comes from checkCeiling. The new state depends on the
	 * old one: 14 or 26 become 19, 31 becomes 33, anything else 32.
	 */
	private int tryLedgeGrab(int checkX, int checkY) {

		int grabbingResult = checkHit(checkX, checkY, tiles, true, false, true);
		if (grabbingResult == 2) {
			heroX2 = checkX;
			heroY = findSafeY(checkY, heroX2, true);

			if (checkCeiling(heroX2, heroY + 1) == 0) {
				facing = 1;
				heroX2 = findFreeX(heroX2, heroY + 1, 1);
			} else {
				facing = 0;
				heroX2 = findFreeX(heroX2, heroY + 1, 0);
				heroX2 = heroX2 - kickOffset;
			}

			updateHitPoints();

			if ((state == 14)
					|| (state == 26)) {
				changeState(19);
			} else if (state == 31) {
				changeState(33);
			} else {
				changeState(32);
			}
			return 1;
		}

		return 0;
	}

	/**
	 * rightFacing 1 walks left, any other value walks right, one pixel per step up to 100 steps,
	 * and returns the first free x. Example: ux 50 solid through 47 returns 46. If nothing is free
	 * it returns ux moved 100 px, a point that was not tested.
	 */
	private int findFreeX(int ux, int uy, int rightFacing)
	{
		int upDirection = -1;
		if (rightFacing == 0)
		{
			upDirection = 1;
		}
		int tx = ux;
		for (int i = 0; i != 100; i++)
		{
			int tt;
			if ((tt = checkHit(tx, uy, tiles, false, true, true)) == 0)
			{
				break;
			}
			tx += upDirection;
		}
		return tx ;
	}

	/**
	 * Walks left up to 100 px. It returns 0 at the first checkHit result of 0, and 1 at the first
	 * result of 1 or when the walk runs out. Any other result keeps walking.
	 */
	private int checkCeiling(int ux, int uy) 
	{
		int tx = ux ;
		int tt;     
		for (int i = 0; i != 100; i++)
		{
			if ((tt = checkHit(tx, uy, tiles, true, true, true)) == 0)	return 0 ;
			else if (tt == 1)	return 1 ;
			tx--;
		}
		return 1 ;
	}

	/**
	 * i is the even index of an x,y pair in bounds.
	 */
	private boolean isBlockedAt(int i) {
		int ret;

		if ((ret = checkHit(bounds[i], bounds[i + 1], tiles, false, true, true)) != 0) {
			return true;
		}

		return false;
	}

	private boolean isSolidAt(int tx, int ty) {
		int ret;

		if ((ret = checkHit(tx, ty, tiles, false, true, true)) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Tests one pixel beyond the left (bounds[0] - 1) or right (bounds[2] + 1) edge. If free, it
	 * enters state 11 and returns true. If blocked, the state stays, comboStage becomes 0 and it
	 * returns false.
	 */
	private boolean tryStartMove(int rightFacing) 
	{
		boolean ret = true;

		if (rightFacing == 0) 
		{
			int ret2;
			if ((ret2 = checkHit(bounds[0] - 1, bounds[1], tiles, false, true, true)) == 0) 
			{
				changeState(11);
			} 
			else 
			{
				setComboStage(0);
				ret = false;
			}
		} 
		else 
		{
			int ret2;
			if ((ret2 = checkHit(bounds[2] + 1, bounds[3], tiles, false, true, true)) == 0) 
			{
				System.out.println("ChangeHeroState(HERO_STATE_RUN) ");

				changeState(11);
			} 
			else 
			{
				setComboStage(0);
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Steps along the column x from startY toward endY, one pixel per step, and never tests endY
	 * itself. On the first hit it returns the y before it, which is startY - step if the hit is at
	 * startY. Zero distance or no hit returns startY.
	 */
	private int scanForSolidY(int startY, int endY, int x, boolean clearSky) {
		int distance;

		if ((distance = Math.abs(endY - startY)) == 0)
			return startY;

		int step = 1;
		if (startY > endY)
			step = -1;

		int currentY = startY;

		for (int i = 0; i != distance; i++) {
			int ret;

			if ((ret = checkHit(x, currentY, tiles, false, true, clearSky)) != 0) {
				currentY = currentY - step;
				return currentY;
			}

			currentY += step;
		}

		return startY;
	}

	/**
	 * Walks up, with y decreasing, at most 100 px and returns the first free y. Example: startY
	 * 200, solid at 200 and 199 returns 198. If nothing is free it returns startY.
	 */
	private int findSafeY(int startY, int safeX, boolean clearSky) 
	{
		int ty = startY ;
		int ret;
		for (int i = 0; i != 100; i++) {
			if ((ret = checkHit(safeX, ty, tiles, false, true, clearSky)) == 0) 
			{
				return ty;
			}
			ty--;
		}
		return startY ;
	}

	/**
	 * Slot 0 of camX/camY is not touched. Slots 1 and 6 become 0, slot 2 becomes runCameraX (270),
	 * slot 3 becomes the current time and slot 7 becomes 5.
	 */
	private void resetCamera() {
		int c = 0;

		c = 0;
		camX[6] = c;
		camX[1] = c;
		camX[2] = runCameraX;
		camX[3] = MainCanvas.instance.elapsedMillis;
		camX[7] = 5;

		c = 0;
		camY[6] = c;
		camY[1] = c;

		camY[2] = runCameraX;
		camY[3] = MainCanvas.instance.elapsedMillis;
		camY[7] = 5;

		lastFrame = 0;

	}

	/**
	 * Blocks run in order and later matches override earlier ones. Most need bForce, but the
	 * mover-follow block always runs. The final clamp applies on every call.
	 */
	private void updateAimTarget( boolean bForce) {

		if (((state == 11) || (state == 60))
				&& (facing == 0) && bForce) {
			resetCamera();
			frameClock = runCameraWait2;
			cameraX2 = 0;
		}

		if (((state == 11)
				|| (state == 60)) && (facing == 1) && bForce) {
			resetCamera();	
			cameraX2 = Camera.maxX();
			frameClock = runCameraWait2;
		}


		if (((state == 16) || (state == 18) || (state == 30) || (state == 28) || (state == 46)) && bForce) { 
			resetCamera();
			frameClock = runCameraWait;
			cameraY2 = Camera.maxY();
		}

		if ((state == 18) || (state == 30)
				|| (state == 28)
				|| (state == 42) || (state == 26)) {

			if ((comboStage == 1) && bForce) {
				resetCamera();
				frameClock = runCameraWait;
				cameraX2 = 0;
			}

			if ((comboStage == 2) && bForce) {
				resetCamera();
				frameClock = runCameraWait;
				cameraX2 = Camera.maxX();
			}

			if ((comboStage == 0) && (bForce)) {
				if (facing == 0) {
					// The camera aims 30 px ahead of the hero in the facing direction.
					cameraX2 = heroX2 - 30;
				} else {
					cameraX2 = heroX2 + 30;
				}
			}
		}

		if ((state == 31) || (state == 16)
				|| (state == 14) || (state == 31)) {
			if ((facing == 0) && bForce) {
				resetCamera();
				frameClock = runCameraWait;
				cameraX2 = 0;
			}
			if ((facing == 1) && bForce) {
				resetCamera();
				frameClock = runCameraWait;
				cameraX2 = Camera.maxX();
			}
		}

		if (((state == 32) || (state == 33)
				|| (state == 19) || (state == 20)
				|| (state == 10) || (state == 35)
				|| (state == 34) || (state == 12))
				&& (facing == 0) && bForce) 
		{
			cameraX2 = heroX2 - 30;
			cameraY2 = heroY - 48;
		}

		if (((state == 32) || (state == 33)
				|| (state == 19) || (state == 20)
				|| (state == 10) || (state == 35)
				|| (state == 34) || (state == 12))
				&& (facing == 1) && bForce) 
		{
			cameraX2 = heroX2 + 30;
			cameraY2 = heroY - 48;
		}

		if ((state == 36) 
				&& bForce) 
		{

			cameraY2 = heroY + 42;
		}

		// standing on a mover
		if (targetIndex != -1) {
			// At most one check per dragDelay and only before dragging starts. A camera within
			// distance sqrt(32) of its target snaps the target to the hero. Example: offsets 4 and
			// 3 give 25, which is under 32, so it snaps.
			if (MainCanvas.instance.elapsedMillis - lastCheckTime > dragDelay
					&& !dragging) {
				lastCheckTime = MainCanvas.instance.elapsedMillis;

				int xh = (camX[0] - cameraX2);
				int yh = (camY[0] - cameraY2);

				if (xh * xh + yh * yh < 32) {
					frameClock = 2 * hurtCameraWait;

					cameraX2 = heroX2;
					cameraY2 = heroY;

					resetLanes(cameraX2, cameraY2, false);
				}

			}

			int lx = camX[0] - heroX2;
			int ly = camY[0] - heroY;

			if (!dragging) {
				// The offset is frozen once the camera comes within 40 px in x and 49 px in y of
				// the hero. From then on the target follows the hero at that offset.
				if (Math.abs(lx) < 40 && Math.abs(ly) < 49) {
					dragOffsetX = lx ;
					dragOffsetY = ly ; 
					dragging = true;
				}
			} else {
				cameraX2 = heroX2 + dragOffsetX;
				cameraY2 = heroY + dragOffsetY;

				resetLanes(cameraX2, cameraY2, true);
			}

		}

		if (((state == 10) || (state == 59) || (state == 17)
				|| (state == 58) || (state == 29) || (state == 45)
				|| (state == 46) || (state == 47) || (state == 45))
				&& bForce) {
			cameraY2 = heroY - 48;

			frameClock = slideCameraWait2;

			if (facing == 0) {
				cameraX2 = heroX2 - 30;
			} else {
				cameraX2 = heroX2 + 30;
			}
		}

		// Local array hiding the field bounds. fillCameraState fills it with an x range in [0],[1]
		// and a y range in [2],[3], which are narrowed by 120 and 148 px on each side before
		// clamping.
		int[] bounds = {0,0,0,0};

		fillCameraState(bounds);

		cameraX2 = MathUtil2.clamp(cameraX2, (bounds[0] + 120), bounds[1] - 120 );
		cameraY2 = MathUtil2.clamp(cameraY2, (bounds[2] + 148), bounds[3] - 148  );
	}

}
