/*
 * Runs the hero's movement and collision rules against a shared tile map and slot arrays, then
 * turns the result into a camera goal. detectMovingPlatform, tryStartPathMove and parseBlocker
 * read packed int records in blockers, particleData, animations and enemies. updateHeroStateLogic
 * turns the current heroState into pushes, step-ups, falls, landings or climbs, using probe points
 * in heroParams. Every probe goes through isBlocked; findFreeY, findSurface and scanTileAbove
 * repeat it pixel by pixel for at most 100 steps. updateCameraTarget then picks cameraX2/cameraY2
 * by state and facing and keeps them within bounds from fillCameraTarget.
 */
import java.util.Hashtable;
import java.util.Random;

public final class GameData {

	public static GameData instance = null;

	/* Hero stats */

	private long jumpHoldTime = 12500;

	private long fallDelay = 13000;
	private long delayB = 10500;
	private long delayD = 4000;
	private long attackDistance = 4000;
	private long attackCooldown = 850;

	private long bonusInterval = 6000;
	private long delayM = 3500;
	/**
	 * Multiplied by 10 where a fall ends, so a fall in state 18 lasting more than 2000 elapsed
	 * units counts as a hard landing.
	 */
	private long hardLandingDelay = 200;

	/**
	 * Least time between two snap checks of the camera while the hero rides a blocker.
	 */
	private int disableTime2 = 1000;

	/**
	 * Probe points stored as x,y pairs at even indices; [3] serves as the feet row and [12],[13]
	 * as the point that climb offsets are added to.
	 */
	private int[] heroParams = null;

	/**
	 * Static table, not read by any method here.
	 */
	public static int[] frameIds = new int[] { 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96,
			97, 98, 99, 100

	};

	/**
	 * Written into slot 2 of both camera target arrays by resetTargets.
	 */
	private static int m_camTargetHeroHeight = 270;
	private static int m_camTargetJumpSpeed = 115;
	private static int m_camTargetFollowSpeed = 200;
	private static int m_camTargetSpeed2 = 130;
	private static int m_camTargetSpeed = 130;

	/**
	 * Horizontal reach of the wall and ground probes in state 60.
	 */
	private int m_stickyDetector = 25;
	/**
	 * Half-width of the hero's side probes and the gap kept after pushing him out of a wall.
	 */
	private int m_timerCounter = 7;
	private int m_walkTopOfStepDelay = 7;
	/**
	 * Added to a path point's y to test head height; ground probes use y+1 below the feet, so -34
	 * lies above them.
	 */
	private int m_slightlyAboveFeet = -34; // Amount we shift ray down vertically

	private int m_heroYOffsetOnJump = 9;
	/**
	 * Added to a blocker's y field when detectMovingPlatform works out how far the hero was
	 * pushed.
	 */
	private int feetOffset = 13;
	
	private int m_heroInputState = 0;
	/**
	 * Compared against fixed state numbers throughout; changed through changeHeroState, while
	 * stateStartTime is used to time falls.
	 */
	private int heroState = 10;
	/**
	 * 1 means the hero faces right and probes on the +x side; 0 means left.
	 */
	private int heroFacing = 1;
	private long stateStartTime = 0l;

	private int heroPosX = 100;
	private int heroPosY = 194;
	
	/**
	 * Position from the previous step; the airborne sweep traces from here to heroPosX/heroPosY.
	 */
	private int heroPosX_last = heroPosX;
	private int heroPosY_last = heroPosY;
	private int m_stickHeroPosY = 0;

	private int heroHealth = 20;
	/**
	 * Blocker slot the hero is attached to, or -1; while it is set, fall checks and free camera
	 * goals are skipped.
	 */
	private int m_ruleSlotIndex = -1;

	/**
	 * Becomes true once the camera is close to the hero while attached; from then on it trails him
	 * at a fixed offset.
	 */
	private boolean cameraSelectedPoint = false;
	private int m_camTargetOffsetX = 0;
	private int m_camTargetOffsetY = 0;
	/**
	 * Records which array tryStartPathMove matched: 1 blockers, 2 animations, 3 enemies.
	 */
	private int m_movingAttackState = 1;

	/**
	 * Offset of the matched record within the array named by m_movingAttackState.
	 */
	private int m_MoveState = -1;
	private int m_MoveStateX = -1;
	private int m_MoveStateY = -1;
	private int m_MoveStateTargetX = -1;
	private int m_MoveStateTargetY = -1;
	private int m_MoveStateEscapeTimer = -1;
	private int m_MoveStateNewLandState = 0;

	/**
	 * Time of the last camera snap check; -1 lets the first check run.
	 */
	private int lastStatsTime = -1;

	public int mode = -1;

	/**
	 * Slot 0 is read as the camera's current position; resetTargets rewrites slots 1, 2, 3, 6 and
	 * 7.
	 */
	private static int[] camTargetX;
	private static int[] camTargetY;

	/**
	 * Camera goal picked by updateCameraTarget and bounded at its end.
	 */
	private static int cameraX2;
	private static int cameraY2;
	private static int goalSpeed;

    private Object[] tileMap;
    private int[] enemies;
    /**
     * Records 16 ints wide, as detectMovingPlatform indexes slot*16 and parseBlocker reads up to
     * offset 15.
     */
    private int[] blockers = null;
    private int[] particleData;
    private int[] animations;
    private int[] bullets2;

	public static int levelIndex = 0;

	/**
	 * Caches of animation marker offsets keyed by animation name, so each marker is read from the
	 * animation only once.
	 */
	private Hashtable animFrameA;
	private Hashtable animFrameB;

	private Hashtable animOffsetA;
	private Hashtable animOffsetB;

	private Hashtable animFrameC;
	private Hashtable animFrameD;

	private int cameraLock;
	private Random random;

	/**
	 * Picks a bullet state from a blocker record: action 5 gives 2, action 4 gives 1, and field 15
	 * equal to 3 gives 1 again; an empty record (type 0) is skipped.
	 */
	private void parseBlocker(int slot) {

		int particleType;
		if ((particleType = blockers[slot]) != 0) {

			int particleAction;

			if ((particleAction = blockers[slot + 1]) == 5 || particleAction == 4) {
				if (particleAction == 5) {
					setBulletState(slot, 2);
				}
				if (particleAction == 4){
					setBulletState(slot, 1);
				}
			}

			// Runs after the action test, so a record with action 5 and field 15 equal to 3 ends
			// with state 1.
			if (blockers[slot + 15] == 3) {
				setBulletState(slot, 1);
			}

		}

	}

	/* Parse particle and start a scripted move towards its target */
    private void tryStartPathMove(int who) {
        // Starts a scripted move for a particle record whose field 1 is 1, heading from a linked
        // object to the camera position. The link id at +5 is matched first against blockers, then
        // animations (9-int records, id at +5), then enemies of type 1003 (25-int records, id at
        // +20); the first hit wins.
        int startHealth;
        if((startHealth = particleData[who]) == 0) return;

        int stayState;
        if( (stayState = particleData[who+1]) != 1 ) return;

        // Field 1 is set to 2 before searching, so when nothing matches, or an animation or enemy
        // matches, later calls return early for this particle; only a blocker match puts it back
        // to 1.
        particleData[who+1] = 2; // Set to staying resting
        int what;

        what = particleData[who+5];

        m_MoveStateEscapeTimer = particleData[who + 6];
        int i;
        /* scan blockers for a matching target */
        if ((i = findBulletByTarget(what)) != -1) {

            particleData[who + 1] = 1;

            m_MoveState = i;

            m_MoveStateX = blockers[i + 3];
            m_MoveStateY = blockers[i + 4];
            m_MoveStateTargetX = camTargetX[0];
            m_MoveStateTargetY = camTargetY[0];

            m_movingAttackState = 1;

            // Only modes 0 and 15 are copied; any other mode leaves the previous land state in
            // place.
            if (mode == 0)
                m_MoveStateNewLandState = 0;
            if (mode == 15)
                m_MoveStateNewLandState = 15;
            setState(1);
            return;
        }

        // loop through animation sprites
        int srIndex;
        i = -1;
        // Records with type 0 are empty and skipped; i stays -1 when no id matches.
        for (srIndex = 0; srIndex != animations.length / 9; ++srIndex) {
            int srSlot = srIndex * 9;
            int type;
            if ((type = animations[srSlot]) == 0) continue;
            {
                if (what == animations[srSlot + 5]) {
                    i = srSlot;
                    break;
                }
            }
        }

        if (i != -1) {

            m_MoveState = i;

            m_MoveStateX = animations[i + 3];
            m_MoveStateY = animations[i + 4];
            m_MoveStateTargetX = camTargetX[0];
            m_MoveStateTargetY = camTargetY[0];

            m_movingAttackState = 2;
            if (mode == 0)
                m_MoveStateNewLandState = 0;
            if (mode == 15)
                m_MoveStateNewLandState = 15;

            setState(1);
            return;
        }

        // loop through enemy sprites
        int enIndex = -1;
        for (i = 0; i != enemies.length / 25; ++i) {
            int enSlot = i * 25;
            int type;
            // Only enemy type 1003 can be a move source.
            if (((type = enemies[enSlot]) == 1003)) {
                if (enemies[enSlot + 20] == what) {
                    enIndex = enSlot;
                    break;
                }
            }
        }

        if (enIndex != -1) {

            m_MoveState = enIndex;

            int[] segment = new int[2];
            int[] out = new int[1];

            // The enemy's start point is point 0 of the path stored in its field 16, written into
            // segment.
            getPathPoint(enemies[enIndex + 16], 0, segment, out);

            m_MoveStateX = segment[0];
            m_MoveStateY = segment[1];
            m_MoveStateTargetX = camTargetX[0];
            m_MoveStateTargetY = camTargetY[0];

            m_movingAttackState = 3;
            if (mode == 0)
                m_MoveStateNewLandState = 0;
            if (mode == 15)
                m_MoveStateNewLandState = 15;

            setState(1);
            return;

        }

    }

    /**
     * Handles the hero being shoved by a blocker other than the one he is attached to, lifting the
     * stick height and running a full state and collision pass at once.
     */
    private void detectMovingPlatform() {
		// Blockers are looked up at the feet and 7 pixels to each side.
		int heroStaidMachine = findBlockerAt(heroPosX, heroPosY);
		int guardLog = findBlockerAt(heroPosX - m_timerCounter, heroPosY);
		int guardLob = findBlockerAt(heroPosX + m_timerCounter, heroPosY);

		// Detect if the hero is being pushed by a moving object other than the one he is attached to
		if ((heroStaidMachine != -1) && (m_ruleSlotIndex != heroStaidMachine)
				|| (guardLog != -1)  && (m_ruleSlotIndex != guardLog)
                || (guardLob != -1)  && (m_ruleSlotIndex != guardLob)) {

			// The feet hit wins; otherwise the right probe overrides the left when both hit.
			if (heroStaidMachine == -1) {
				if (guardLog != -1)
					heroStaidMachine = guardLog;
				if (guardLob != -1)
					heroStaidMachine = guardLob;
			}

			int i = heroStaidMachine * 16;

            // Offset the hero y by the object hit
            int heroLocMY = (blockers[i + 4] + feetOffset);
            int mobStaidHeight = blockers[i + 9];

			// Example: heroPosY 194, blocker y 200, feetOffset 13, height field 20 gives 194 -
			// (213 - 20) = 1, so m_stickHeroPosY drops by 1 and then by one more.
			int hitAmount = heroPosY - (heroLocMY - mobStaidHeight);

			m_stickHeroPosY -= hitAmount;
			m_stickHeroPosY--;
			updateStateMachine(false);
			// In state 14 the previous position is kept, so the airborne sweep still traces from
			// where the hero was.
			if (heroState != 14) {
				heroPosX_last = heroPosX;
				heroPosY_last = heroPosY;
			}
			updateHitBox();

			updateHeroStateLogic();
			System.out.println("Detect pushing from moving object. m_heroPosY:" + heroPosY);
		}

	}
	
	/**
	 * Applies collision to the position already moved for this frame. Ground states push out of
	 * walls, step up small ledges and start falls; state 60 checks walls and ledges; airborne
	 * states sweep the move and land or grab ledges.
	 */
	private void updateHeroStateLogic() {
        int testForGround;

		if (heroState == 11 || 
		    heroState == 34 ||
		    heroState == 10) {
		    
		    // hitFeet probes the same right-hand point with isBlocked's first flag set, which can
		    // differ from the sensor result.
		    if (isSensorActive(2) && heroFacing == 1) {

				int hitFeet = isBlocked(heroParams[2], heroParams[3],
						tileMap, true, true, true);

				// This will step up when forward blocked
				if (!isSensorActive(6) && heroFacing == 1) {

					if (hitFeet != 0) {

						// findSurface moves up from the feet row to the first free row; a rise
						// under 5 pixels counts as a step and moves the hero up onto it.
						int drop = findSurface(heroParams[3], heroParams[2], false);
						if (heroParams[3] - drop < 5) {
							heroPosY = drop;
							m_stickHeroPosY = drop;
							updateCameraTarget(true);
						} else {

							// A larger rise pushes the hero out of the wall and leaves a 7-pixel
							// gap; state 12 when on free ground, 10 when attached to a blocker.
							if (m_ruleSlotIndex == -1) {
								heroPosX = findFreeY(heroParams[2], heroParams[3], 1);
								heroPosX = heroPosX - m_timerCounter;
								changeHeroState(12);
							} else {

								heroPosX = findFreeY(heroParams[2], heroParams[3], 1);
								heroPosX = heroPosX - m_timerCounter;

								changeHeroState(10);

							}

						}

					}

				} else if (hitFeet != 0) {

					heroPosX = findFreeY(heroParams[2], heroParams[3], 1);
					heroPosX = heroPosX - m_timerCounter;

					changeHeroState(10);

				}
			}

            // Walk forward
			if (isSensorActive(10) && heroFacing == 1) {

				// A hit on the forward probe pair 10/11 pushes the hero back by
				// m_walkTopOfStepDelay instead of m_timerCounter.
				heroPosX = findFreeY(heroParams[10], // X
                heroParams[11], // Y
                1);

				heroPosX = heroPosX - m_walkTopOfStepDelay;

				changeHeroState(10);
			}

			
			// Mirror of the right-hand block: scans toward +x and adds the gap.
			if (isSensorActive(0) && heroFacing == 0) {

				int hitFeetLeft = this.isBlocked(heroParams[0], heroParams[1], tileMap, true,
						true, true);

				// This will step up when forward blocked
				if (!isSensorActive(4) && heroFacing == 0 && hitFeetLeft != 0) {

					int drop = findSurface(heroParams[1], heroParams[0], false);

					if (heroParams[1] - drop < 5
                    ) { // Creating a step for now
						heroPosY = drop;
						m_stickHeroPosY = drop;
						updateCameraTarget(true);
					} else {

						// Then climb up
						if (m_ruleSlotIndex == -1) {
							heroPosX = findFreeY(heroParams[0], heroParams[1], 0);
							heroPosX = heroPosX + m_timerCounter;
							changeHeroState(12);
						} else {
							heroPosX = findFreeY(heroParams[0], heroParams[1], 0);
							heroPosX = heroPosX + m_timerCounter;

							changeHeroState(10);
						}
					}

				} else if (hitFeetLeft != 0) {

					heroPosX = findFreeY(heroParams[0], // X
							heroParams[1], // Y
							0);
					heroPosX = heroPosX + m_timerCounter;

					changeHeroState(10);

				}
			}

            // Walk forward to the left
			if (isSensorActive(8) && heroFacing == 0) {

				heroPosX = findFreeY(heroParams[8], // X
						heroParams[9], // Y
						0);
				heroPosX = heroPosX + m_walkTopOfStepDelay;

				changeHeroState(10);
			}



			// Ground is tested one row below the feet at the left, right and middle probes.
			testForGround = isBlocked(heroParams[0], heroParams[3] + 1, tileMap, false, true, true);

			int testForGround2 = isBlocked(heroParams[2], heroParams[3] + 1, tileMap, false, true, true);

			int testForGround3 = isBlocked(heroParams[12], heroParams[3] + 1, tileMap, false, true, true);

			// Returning here skips the fall tests and also the state 60 and airborne parts below
			// while the hero is attached.
			if (m_ruleSlotIndex != -1) {
				return;
			}

			// Nothing under the feet
			if (testForGround == 0 && testForGround2 == 0 && testForGround3 == 0) {

				changeHeroState(18);

			} else if (testForGround == 0 && testForGround2 != 0 && heroFacing == 0) {

				// Only the right probe has ground while facing left: the hero moves just left of
				// it and falls only if a point a further 7 pixels out also has no ground.
				int tester = findFreeY(heroParams[2], heroParams[3] + 1, 1)
						- m_timerCounter;
				int checkResult = isBlocked(tester - m_timerCounter, heroParams[3] + 1, tileMap, false,
						true, true);

				if (checkResult == 0) {
					heroPosX = tester;
					changeHeroState(18);
				}

			} else if (testForGround2 == 0 && testForGround != 0 && heroFacing == 1) {

				int tester = findFreeY(heroParams[0], heroParams[3] + 1, 0) + m_timerCounter;

				int checkResult = isBlocked(tester + m_timerCounter, heroParams[3] + 1, tileMap, false, true,
						true);

				if (checkResult == 0) {
					heroPosX = tester;
					changeHeroState(18);
				}
			}
		}

		if (heroState == 60) {

			// The probes reach 25 pixels each way at the feet row; a wall in the facing direction
			// pushes the hero back and sets state 59.
			int spotFacingR = heroPosX + m_stickyDetector;
			int spotFacingL = heroPosX - m_stickyDetector;
			int spotY = heroParams[3];

			int facingLeft = isBlocked(spotFacingR, spotY, tileMap, false, true, true);
			int wall_left = isBlocked(spotFacingL, spotY, tileMap, false, true, true);

			// Wall on the right
			if (facingLeft != 0 && heroFacing == 1) {

				heroPosX = findFreeY(spotFacingR, heroParams[3], 1);

				heroPosX = heroPosX - m_stickyDetector;

				changeHeroState(59);
			}

			// Wall on the left
			if (wall_left != 0 && heroFacing == 0) {

				// The left probe uses heroParams[1] as its row, not heroParams[3].
				heroPosX = findFreeY(spotFacingL, heroParams[1],

						0);

				heroPosX = heroPosX + m_stickyDetector;

				
				changeHeroState(59);
			}

			// No ground ahead: go back to the last position
			int groundRight = isBlocked(spotFacingR, spotY + 1, tileMap, false, true, true);
			int groundLeft;
			// No ground under the forward probe restores the previous x and sets state 59.
			if ((groundLeft = isBlocked(spotFacingL, spotY + 1, tileMap, false, true, true)) == 0 && heroFacing == 0) {
				heroPosX = heroPosX_last;
				changeHeroState(59);
			} else if (groundRight == 0 && heroFacing == 1) {
				heroPosX = heroPosX_last;
				changeHeroState(59);
			}
		}

		// Airborne states: the frame's move is swept so the hero cannot pass through thin walls.
		if (heroState == 14 || heroState == 16 || heroState == 18 || heroState == 26 || heroState == 28
				|| heroState == 30 || heroState == 31 || heroState == 27 || heroState == 15 || heroState == 42
				|| heroState == 25) {

			// Trace a line from the last position to the current one
			int startX = heroPosX_last;
			// Bresenham line from the previous to the current position, stored as x,y pairs and
			// grown by one pair per step.
			int startY = heroPosY_last;
			int endX = heroPosX;
			int endY = heroPosY;
			int x = startX;
			int y = startY;
			int[] path = new int[0];
			int dx = endX - x;
			int dy = endY - y;
			int diagStepX = 0;
			int diagStepY = 0;
			int straightStepX = 0;
			int straightStepY = 0;
			if (dx < 0) {
				diagStepX = -1;
			} else if (dx > 0) {
				diagStepX = 1;
			}
			if (dy < 0) {
				diagStepY = -1;
			} else if (dy > 0) {
				diagStepY = 1;
			}
			if (dx < 0) {
				straightStepX = -1;
			} else if (dx > 0) {
				straightStepX = 1;
			}
			// The axis with the larger change drives the loop; the other axis steps only when the
			// error total overflows.
			int longest = Math.abs(dx);
			int shortest = Math.abs(dy);
			if (longest <= shortest) {
				longest = Math.abs(dy);
				shortest = Math.abs(dx);
				if (dy < 0) {
					straightStepY = -1;
				} else if (dy > 0) {
					straightStepY = 1;
				}
				straightStepX = 0;
			}
			// Example: dx 4, dy -2 gives longest 4, shortest 2 and points
			// (0,0),(1,-1),(2,-1),(3,-2),(4,-2) relative to the start; there are always longest+1
			// points ending on the target.
			int numerator = longest >> 1;
			for (int step = 0; step <= longest; step++) {
				int[] grown = new int[path.length + 2];
				System.arraycopy(path, 0, grown, 0, path.length);
				path = grown;
				path[path.length - 2] = x;
				path[path.length - 1] = y;
				if ((numerator += shortest) >= longest) {
					numerator -= longest;
					x += diagStepX;
					y += diagStepY;
				} else {
					x += straightStepX;
					y += straightStepY;
				}
			}

			// Walk the path until the hero hits something
			if (path.length != 0) {
				// freeX/freeY track the last point where the centre, both sides and both head
				// probes are all clear; if the first point is blocked, the start is used.
				int freeX = path[0];
				int freeY = path[1];
				int step = 0;
				// When no point is blocked the loop ends and the hero keeps his current position
				// and state.
				while (step != path.length / 2) {
					int px = path[step << 1];
					int py = path[(step << 1) + 1];
					int hitCenter = isBlocked(px, py, tileMap, false, true, true);
					int hitLeft = isBlocked(px - m_timerCounter, py, tileMap, false, true, true);
					int hitRight = isBlocked(px + m_timerCounter, py, tileMap, false, true, true);
					int hitHeadRight = isBlocked(px + m_walkTopOfStepDelay, py + m_slightlyAboveFeet, tileMap, false,
							true, true);
					int hitHeadLeft = isBlocked(px - m_walkTopOfStepDelay, py + m_slightlyAboveFeet, tileMap, false,
							true, true);
					if (hitCenter == 0 && hitLeft == 0 && hitRight == 0 && hitHeadRight == 0 && hitHeadLeft == 0) {
						freeX = px;
						freeY = py;
						step++;
						continue;
					}
					// On a hit the hero goes back to the last clear point; with no ground below
					// any of the three probes he falls with input cleared.
					heroPosX = freeX;
					heroPosY = freeY;
					int groundMid = isBlocked(freeX, freeY + 1, tileMap, false, true, false);
					int groundLeft = isBlocked(freeX - m_timerCounter, freeY + 1, tileMap, false, true, false);
					int groundRight = isBlocked(freeX + m_timerCounter, freeY + 1, tileMap, false, true, false);
					if (groundMid == 0 && groundLeft == 0 && groundRight == 0) {
						changeHeroState(18);
						setInput(0);
						break;
					}
					long fallTime = GameCanvas.instance.elapsed - stateStartTime;
					// A fall in state 18 longer than 2000 elapsed units sets health to 1 and state
					// 58; otherwise he lands in state 17.
					if (heroState == 18 && fallTime > hardLandingDelay * 10L) {
						heroHealth = 1;
						changeHeroState(58);
						break;
					}
					changeHeroState(17);
					break;
				}
			}
		}

		if (heroState == 14 || heroState == 16 || heroState == 18 || heroState == 26 || heroState == 28
				|| heroState == 30 || heroState == 31) {

			// Ledge grab: an offset from the state's animation markers is added to the middle
			// probe and tried as a climb point.
			Animation anim = Animation.load("hero.anm3", stateAnimName(heroState));
			int parentY = 0;
			int parentX = 0;

			int numCol;
			int xCol;

			// Climb offsets come from the animation's markers, cached per state
			if (heroState != 16 && heroState != 18 && heroState != 28 && heroState != 30) {

				// States 14, 26 and 31 use marker Z; 16, 18, 28 and 30 use Z1, with Z2 as a second
				// point.
				if (!animFrameA.containsKey(stateAnimName(heroState))) {

					animFrameA.put(stateAnimName(heroState), new Integer(Animation.getMarkerX(anim, "Z")));
					animFrameB.put(stateAnimName(heroState), new Integer(Animation.getMarkerY(anim, "Z")));
				}

				numCol = (Integer) animFrameA.get(stateAnimName(heroState));
				xCol = (Integer) animFrameB.get(stateAnimName(heroState));

			} else {

				if (!animFrameC.containsKey(stateAnimName(heroState))) {

					animFrameC.put(stateAnimName(heroState), new Integer(Animation.getMarkerX(anim, "Z1")));
					animFrameD.put(stateAnimName(heroState), new Integer(Animation.getMarkerY(anim, "Z1")));

				}

				if (!animOffsetA.containsKey(stateAnimName(heroState))) {

					animOffsetA.put(stateAnimName(heroState), new Integer(Animation.getMarkerX(anim, "Z2")));
					animOffsetB.put(stateAnimName(heroState), new Integer(Animation.getMarkerY(anim, "Z2")));

				}

				numCol = (Integer) animFrameC.get(stateAnimName(heroState));
				xCol = (Integer) animFrameD.get(stateAnimName(heroState));
				parentX = (Integer) animOffsetA.get(stateAnimName(heroState));
				parentY = (Integer) animOffsetB.get(stateAnimName(heroState));

			}

			// Facing left mirrors both x offsets; y offsets stay as they are.
			if (heroFacing == 0) {
				numCol = -numCol;
				parentX = -parentX;
			}

			int successNum = tryClimbTo(heroParams[12] + numCol,
					heroParams[13] + xCol);

			// Only the states with a Z2 marker get a second try.
			if (successNum == 0 && (heroState == 16 || heroState == 18 || heroState == 28 || heroState == 30)) {
				successNum = tryClimbTo(heroParams[12] + parentX, heroParams[13] + parentY);
			}
		}
	}
	
	/**
	 * Climbs onto a ledge when isBlocked returns 2 at the given point; returns 1 on success, 0
	 * without changing anything otherwise.
	 */
	private int tryClimbTo(int spot, int forcedHeroY) {

        int twostate;

		if ((twostate = isBlocked(spot, forcedHeroY, tileMap, true, false, true)) == 2) {

			/* Calculate the new height to jump to */
			heroPosX = (spot);
			// The hero's y becomes the first free row at or above the point, found with wantBlock
			// true.
			heroPosY = (findSurface(forcedHeroY, heroPosX, true));

			// Any result other than 1 sets facing right and scans x down to free space; a 1 sets
			// facing left, scans x up and shifts left by m_heroYOffsetOnJump.
			int testForMobility = scanTileAbove(heroPosX, heroPosY + 1);

			if (testForMobility != 1) {
				heroFacing = 1;

				/* Set the position */
				heroPosX = findFreeY(heroPosX, heroPosY + 1, 1);

			} else {
				heroFacing = 0;
				heroPosX = findFreeY(heroPosX, heroPosY + 1, 0);

				heroPosX = heroPosX - m_heroYOffsetOnJump;

			}

			/* Change the state */
			updateHitBox();

			// The climb state depends on how the hero got here: 14 or 26 give 19, 31 gives 33, any
			// other state gives 32.
			if (heroState == 14 || heroState == 26) {
				changeHeroState(19);
			} else {
				if (heroState == 31) {
					changeHeroState(33);
				} else {
					changeHeroState(32);
				}
			}

			return 1; // Climb succeeded

		}

		return 0; // Climb failed

	}

    /**
     * Despite the name, scans x along row surface: dir 1 moves toward -x, dir 0 toward +x.
     * Example: start 50, dir 1, blocked at 50 down to 47 returns 46. After 100 blocked pixels it
     * returns the start minus or plus 100.
     */
    private int findFreeY(int heroX, int surface, int dir) {

        int testLimit = 100;

        int i = heroX;
        int loops = 0;
        int hteState = 0;
        int d = (dir != 0) ? (-1) : +1;

        while (loops != testLimit) {

            hteState = isBlocked(i,
                    surface,
                    tileMap, false, true, true);

            if (hteState == 0) return i;

            i += d;
            ++loops;
        }

        return i;
    }

    /**
     * Also scans x, moving toward -x along row ay: a result of 0 returns 0, a result of 1 returns
     * 1, other results keep scanning; 100 steps without either return 1.
     */
    private int scanTileAbove(int ax, int ay) {
        int y = ax;

        int limit = 100;
        int i = 0;
        int hteState = 0;

        while (i != limit) {
            hteState = isBlocked(y, ay, tileMap, true, true, true);

            if (hteState == 0) return 0; // Clean air
            if (hteState == 1) return 1; // Something else

            --y;
            ++i;
        }

        return 1;
    }

	/**
	 * Tests the probe point stored at heroParams[coll] and heroParams[coll+1]; coll must be even.
	 */
	private boolean isSensorActive(int coll) {
        int result;

		if ((result = isBlocked(
				heroParams[coll],
				heroParams[coll + 1], 
				tileMap, 
				false, 
				true,
				true)) != 0) return true;

		return false;
	}

    /* Checks the given coordinates for a collision */
    private boolean isTileBlocked(int ax, int ay) {
        // Any nonzero isBlocked result counts as blocked.
        int result;
        if ((result = isBlocked(ax, ay, tileMap, false, true, true)) != 0) return true;
        return false;
    }

	/**
	 * The argument acts as a direction: 0 checks one pixel left of probe 0/1, anything else one
	 * pixel right of probe 2/3. A free pixel sets state 11 and returns true; a blocked one clears
	 * input and returns false.
	 */
	private boolean tryWalkStep(int heroX) {

		int stoppable;

		boolean output = true;

		if (heroX == 0) {

			if ((stoppable = isBlocked(heroParams[0] - 1,
                                       heroParams[1],
                    tileMap, false, true, true)) == 0) {
				changeHeroState(11);
			} else {

				setInput(0);

				output = false;
			}
		}
		else {

			if ((stoppable = isBlocked(heroParams[2] + 1,
                                       heroParams[3],
                    tileMap, false, true, true)) == 0) {

				System.out.println("ChangeHeroState(HERO_STATE_RUN) ");

				changeHeroState(11);
			} else {
				setInput(0);

				output = false;
			}

		}

		return output;
	}

    /**
     * Walks the column x = origPC from spot toward checker and returns the coordinate just before
     * the first blocked tile, or spot when nothing blocks or the two are equal.
     */
    private int findEdge(int spot, int checker, int origPC, boolean origLeft) {

        int distance;

        if ((distance = Math.abs(checker - spot)) == 0) {
            return spot;
        }

        int sign = 1;
        if (spot > checker) {
            sign = -1;
        }
        int colpc = spot;
        int loopCount = 0;
        while (loopCount != distance) {

            int testResult;
            // A block on the very first probe returns one step behind spot.
            if ((testResult = isBlocked(origPC, colpc, tileMap, false, true, origLeft)) != 0) {

                return colpc - sign;
            }

            // Add direction
            colpc += sign;
            ++loopCount;
        }

        return spot;
    }

	/**
	 * Moves up from tempSurfaceY (y decreasing) to the first free row; wantBlock is passed as
	 * isBlocked's last flag.
	 */
	private int findSurface(int tempSurfaceY, int ax, boolean wantBlock) {

        int testLimit = 100;
        int dir = -1;

        int y = tempSurfaceY;

        int loopCount = 0;
        int testResult;
        while (loopCount != testLimit) {

            testResult = isBlocked(ax,
                                   y,
                    tileMap, false, true, wantBlock);

            if (testResult == 0) {
                return y;
            }

            y += dir;
            ++loopCount;
        }

        // After 100 blocked rows the starting row is returned unchanged.
        return tempSurfaceY;
    }

	/**
	 * Resets both camera target arrays the same way and stamps them with the current elapsed time.
	 */
	private void resetTargets() {

		camTargetX[6] = 0;
		camTargetX[1] = 0;

		camTargetX[2] = m_camTargetHeroHeight;
		camTargetX[3] = GameCanvas.instance.elapsed;
		camTargetX[7] = 5;

		camTargetY[6] = 0;
		camTargetY[1] = 0;

		camTargetY[2] = m_camTargetHeroHeight;
		camTargetY[3] = GameCanvas.instance.elapsed;
		camTargetY[7] = 5;

		cameraLock = 0;
	}

	/**
	 * Chooses the camera goal from heroState, facing and input; later blocks override earlier ones
	 * for the same state. Goals are set only when reset is true, except the follow logic while
	 * attached and the final bounding.
	 */
	private void updateCameraTarget(boolean reset) {

		if ((heroState == 11 || heroState == 60) && heroFacing == 0 && reset) {
			resetTargets();

			goalSpeed = m_camTargetSpeed2;
			cameraX2 = 0;
		}

		if ((heroState == 11 || heroState == 60) && heroFacing == 1 && reset) {
			resetTargets();

			goalSpeed = m_camTargetSpeed2;
			cameraX2 = Camera.getLimitX();
		}

		// Falling and jumping states aim the camera at the vertical limit; the block below may
		// still set x from the input direction.
		if ((heroState == 16 || heroState == 18 || heroState == 30 || heroState == 28
				|| heroState == 46)
				&& (reset)) {
			resetTargets();

			goalSpeed = m_camTargetJumpSpeed;
			cameraY2 = Camera.getLimitY();
		}

		if (heroState == 18 || heroState == 30 || heroState == 28
				|| heroState == 42 || heroState == 26)
		{
			if (m_heroInputState == 1 && reset) {
				resetTargets();

				goalSpeed = m_camTargetJumpSpeed;
				cameraX2 = 0;
			}

			if (m_heroInputState == 2 && (reset)) {
				resetTargets();

				goalSpeed = m_camTargetJumpSpeed;
				cameraX2 = Camera.getLimitX();
			}

			// With no input the goal sits 60 pixels ahead of the hero, and goalSpeed is left
			// unchanged.
			if (m_heroInputState == 0 && (reset)) {
				if (heroFacing == 0) {
					cameraX2 = heroPosX - 60;
				} else {
					cameraX2 = heroPosX + 60;
				}
			}
		}

		if (heroState == 31 || heroState == 16 || heroState == 14 || heroState == 31) {
			if ((heroFacing == 0) && (reset)) {
				resetTargets();

				goalSpeed = m_camTargetJumpSpeed;
				cameraX2 = 0;
			}

			if ((heroFacing == 1) && (reset)) {
				resetTargets();

				goalSpeed = m_camTargetJumpSpeed;
				cameraX2 = Camera.getLimitX();
			}

		}

		// Example: state 10, hero at x 100, y 194, facing right gives a goal of (160, 98).
		if ((heroState == 32) || (heroState == 33)
				|| heroState == 19
				|| heroState == 20
				|| heroState == 10
				|| heroState == 35
				|| heroState == 34
				|| heroState == 12 
				)

		{

			if (heroFacing == 0 && reset) {
				cameraX2 = heroPosX - 60;
				cameraY2 = heroPosY - 96;
			}
		}

		if ((heroState == 32) || (heroState == 33)
				|| heroState == 19
				|| heroState == 20
				|| heroState == 10
				|| heroState == 35
				|| heroState == 34
				|| heroState == 12 
				)

		{

			if (heroFacing == 1 && reset) {
				cameraX2 = heroPosX + 60;
				cameraY2 = heroPosY - 96;
			}
		}

		if (heroState == 36 && reset) {
			cameraY2 = heroPosY + 91;
		}

		// While attached, the camera snaps to the hero when within squared distance 32, checked at
		// most once per disableTime2; once close enough it keeps a fixed offset.
		if (m_ruleSlotIndex != -1) {

			// Check the last camera update
			if (((GameCanvas.instance.elapsed - lastStatsTime) > disableTime2) && !cameraSelectedPoint) {

				lastStatsTime = GameCanvas.instance.elapsed;

				int srcX = camTargetX[0];
				int srcY = camTargetY[0];

				int targetX = cameraX2;
				int targetY = cameraY2;

				int destX = targetX - srcX;
				int destY = targetY - srcY;

				// Squared distance is compared so no square root is needed; below 32 means less
				// than about 5.7 pixels.
				int destZ = destX * destX + destY * destY;

				// Camera is close to its target: snap it to the hero
				if (destZ < (8 * 4)) {

					goalSpeed = (m_camTargetFollowSpeed * 2);

					cameraX2 = heroPosX;
					cameraY2 = heroPosY;

					setTrackTargets(this.cameraX2, this.cameraY2, false);

				}

			}

			// Offset from the hero to the camera's current position; it is stored once both parts
			// are within 80 and 106.
			int destX = camTargetX[0] - heroPosX;

			int destY = camTargetY[0] - heroPosY;

			if (!cameraSelectedPoint) {
				int averageMax = 80;
				int averageMaxY = 106;

				if (Math.abs(destX) < averageMax && Math.abs(destY) < averageMaxY) {

					m_camTargetOffsetX = (destX);
					m_camTargetOffsetY = (destY);

					cameraSelectedPoint = true;
				}
			}
			// Keep the camera at the stored offset from the hero
			else {
				cameraX2 = heroPosX + m_camTargetOffsetX;
				cameraY2 = heroPosY + m_camTargetOffsetY;

				setTrackTargets(this.cameraX2, this.cameraY2, true);

			}

		}

		// Resting and landing states also reset goalSpeed to m_camTargetSpeed; x follows facing by
		// 60 pixels.
		if ((heroState == 10 || heroState == 59
				|| heroState == 17
				|| heroState == 58
				|| heroState == 29
				|| heroState == 45 
				|| heroState == 46 
				|| heroState == 47
				|| heroState == 45)
				&& reset

		) {

			cameraY2 = heroPosY - 96;

			goalSpeed = m_camTargetSpeed;

			if (heroFacing == 0) {
				cameraX2 = heroPosX - 60;
			} else {
				cameraX2 = heroPosX + 60;
			}
		}

		// fillCameraTarget writes the bounds as min x, max x, min y, max y.
		int[] values = { 0, 0, 0, 0 };

		fillCameraTarget(values);

		// The x goal is kept at least 240 inside each horizontal bound.
		cameraX2 = MathUtil2.clamp(cameraX2, //
				values[0] + (320 - 80), //
				values[1] - (320 - 80) //
				);

		// The y goal is kept at least 320 inside each vertical bound.
		cameraY2 = MathUtil2.clamp(cameraY2, //
				values[2] + (480 - 160), //
				values[3] - (480 - 160));

	}

}
