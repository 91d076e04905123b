/*
 * Runs the per-frame logic of a staged shooting level and holds all of its state. The shared state
 * is a set of timing and hitbox constants, flat int arrays of object records, an aim mark with a
 * following camera, and the stage counter heroIndex. updateStage is the driver: it shows one-time
 * menu events, moves the mark and drags the camera after it, and pans the camera between stages.
 * It also resolves a shot late in each firing cycle, runs the shooter state machines, and ends the
 * level on boss defeat or lost energy. Every timer is a stored stamp compared with
 * GameCanvas.instance.elapsed, so a stamp must be reset whenever its state changes. The collision
 * helpers read the same arrays with fixed record strides.
 */
import java.util.Hashtable;
import java.util.Random;

public final class GameData {
	// attributes
	public static GameData instance = null;

	private Random random;

	/**
	 * The speed constants are multiples of 500, and updateStage divides by 500 * 200. With delayB
	 * = 10500, a mark moving for 1000 ms travels 10500 * 1000 / 100000 = 105 px.
	 */
	private long delayB = 500 * 21;
	private long climbSpeed = 500 * 20;
	private long delayC = 500 * 7;
	private long enemyFireDelay = 500 * 8;
	private long fleeDelay = 500 * 8;
	private long bombDelay = 500 * 16;
	private long bulletSpeed = 500 / 5;
	private long delayM = 500 * 7;
	private int energyRegen = 20;
	private int phaseDuration2 = 600;
	private int pigeonWaitLong = 2600;
	private int pigeonWaitShort = 350;
	private int pigeonWaitMid = 350;
	private int pigeonFlyDelay = 5000;
	private int flashDuration = 7000;
	private int flashCooldown = 1750;
	private long sparkDelay = 100L;
	public int difficulty = 0;
	public static int[] idTable = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};
	private int offsetX = 160;
	private int offsetY = 53;
	private int hitWidth = 30;
	private int hitHeight = 30;
	private int bombRadiusX = 15;
	private int bombRadiusY = 15;
	private int playerHalfWidth = 33;
	private int playerHalfHeight = 33;
	private int bodyHalfWidth = 9;
	private int bodyHeight2 = 40;
	private int smallHalfWidth = 10;
	private int smallHeight = 25;
	private int bigHalfWidth = 12;
	private int bigHeight = 41;
	private int carHalfWidth = 14;
	private int carHalfHeight = 14;
	private int feetOffset = 13;
	/**
	 * Firing cycle: 61 waits, switches to 62 after 700 ms, and 62 returns to 61 after
	 * phaseDuration2. The shot lands at three quarters of that time, 450 ms for 600.
	 */
	private int heroState = 10;
	private long stateStartTime = 0L;
	private long lastTickTime = 0L;
	private int heroX = 100;
	private int energy = 20;
	/**
	 * Regenerated in updateStage by energyRegen per 100 ms of elapsed time and capped at 500 * 200
	 * / 10 = 10000.
	 */
	private int energy2 = 10000;
	public int counter = 0;
	public int score = 0;
	private boolean shotFired = false;
	public int mode = -1;
	private int eventTime2;
	private int dropInterval = 1000;
	/**
	 * Records of 25 ints: slot 0 holds a type or state code, slot 1 a flag, and slots 5 and 6 the
	 * centre.
	 */
	private int[] enemies;
	/**
	 * Records of 16 ints: slot 0 is nonzero when live, slots 3 and 4 hold the centre, and slots 8
	 * and 9 the half sizes.
	 */
	private int[] blockers = null;
	private int[] bullets;
	private int hitIndex = -1;
	private int eventId2 = -1;
	/**
	 * Records of 9 ints: slot 0 is a type code that is cleared to 0 when shot, and slots 7 and 8
	 * hold the position for type 2010.
	 */
	private int[] bulletsA;
	private int[] animations;

	private int bossPhase = 2;
	private int cameraX3 = 0;
	private int cameraY3 = 0;
	private int cameraBaseX2 = 0;
	private int markX = 0;
	private int markY = 0;
	private int moveMode = 0;
	private int anchorX2 = 0;
	private int anchorY2 = 0;
	private int moveStartTime2 = 0;
	private Rect cameraBounds2 = null;
	private Rect targetBounds2 = null;
	private int[] heroFlags;
	private int[] heroCounts;
	private int[] heroFrames;
	/**
	 * Stage counter. 0, 2 and 4 are target stages, 1 and 3 are camera pans between them, 5 is the
	 * boss, 6 is boss defeated and 7 is energy out.
	 */
	private int heroIndex = 0;
	/**
	 * Despite the name, holds the elapsed-time stamp taken when the current stage began.
	 */
	private int enemyIndex = 0;
	private int[] carPos;
	private int[] carState;
	private int lastSparkTime = 0;
	private int lastDropTime = 0;

	/**
	 * The length of this array sets how many pigeons the loops visit, and pigeonPos holds two ints
	 * (x, y offset) per entry.
	 */
	private String[] pigeonLabels = {new String("D"), new String("D_2"), new String("D_3")};
	private int[] pigeonStates;
	private int[] pigeonTimers;
	private int[] pigeonHealth;
	private int[] pigeonX;
	private int[] bullets2;

	private String[] birdLabels = {new String("D"), new String("D_3")};
	private int[] pigeonPos;
	private int[] birdPos;
	private int[] birdStates;
	private int[] birdTimers;
	private int[] birdHealth;
	private int[] birdX;
	private int[] birdY;

	private int lastBonusTime = 0;
	private int bossHp;
	private int bossState;
	private int bossTimer;

	private int playerX = 0;
	private int playerY = 0;
	private boolean bossDefeated = false;
	private boolean bossStarted = false;
	private boolean bossHit = false;
	private boolean bossWon = false;
	private boolean bossActive = false;
	private boolean bossLocked = false;
	private Hashtable anchors = null;
	private int cameraMode = -1;
	public static int[] stepTable = {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};

	// methods
	private int randomInRange(int min, int max) {
		// Returns min when the bounds are equal, Integer.MIN_VALUE when they are reversed, and
		// otherwise folds nextInt into [min, max] inclusive by modulus. For (0, 100) there are 101
		// outcomes, and 40 of them pass the "> 60" test used below.
		if (max == min)
			return min;
		if (max < min)
			return Integer.MIN_VALUE;
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}
	/**
	 * Returns 1 for the first test that matches and otherwise the depth from
	 * ResourceLoader.collisionAt. The tests run in order: outside the boss box, inside a live
	 * blocker, inside an animation (checked only when ignoreAnims is true), and inside either
	 * door.
	 */
	private int isBlocked(int x, int y, Object[] args, boolean ignoreBullets, boolean ignoreAnims, boolean checkBoss) {
		Rect bounds = new Rect();
		int backDepth = ResourceLoader.collisionAt(x, y, args, 0, 0);

		if (hitIndex != -1 && checkBoss) {
			// Boss box from the record at hitIndex. Slot 1 is the left edge, slot 2 the right
			// edge, slot 3 the bottom and slot 12 the height, so the top is slot 3 minus slot 12.
			Rect bossBounds = new Rect(bullets[hitIndex + 1], bullets[hitIndex + 3] - bullets[hitIndex + 12], bullets[hitIndex + 2] - bullets[hitIndex + 1], bullets[hitIndex + 12]);
			if (!bossBounds.contains(x, y)) {
				return 1;
			}
		}
		if (!ignoreBullets) {
			for (int i = 0; i != blockers.length / 16; ++i) {
				int offset = i * 16;
				if (blockers[offset] != 0) {
					int centerX = blockers[offset + 3];
					// The box centre is pushed down by feetOffset (13 px), and the box spans twice
					// each half size.
					int centerY = blockers[offset + 4] + feetOffset;
					int halfW = blockers[offset + 8];
					int halfH = blockers[offset + 9];
					bounds.setBounds(centerX - halfW, centerY - halfH, halfW << 1, halfH << 1);
					if (bounds.contains(x, y)) {
						return 1;
					}
				}
			}
		}
		if (ignoreAnims) {
			for (int i = 0; i != animations.length / 16; ++i) {
				int offset = i * 9;
				int state = animations[offset];
				if (state != 0 && (state != 1 || animations[offset + 1] != 102)) {
					int centerX = animations[offset + 3];
					int centerY = animations[offset + 4];
					int halfW = animations[offset + 6];
					int halfH = animations[offset + 7];
					// Unlike blockers, the height here is halfH, not doubled, and slot 8 shifts it
					// vertically.
					bounds.setBounds(centerX - halfW, centerY - halfH + animations[offset + 8], halfW << 1, halfH);
					if (bounds.contains(x, y)) {
						return 1;
					}
				}
			}
		}
		// Door anchors store x at [1], y at [2], half width at [3] and half height at [4]. door2
		// is read without a presence check, so it must exist whenever door1 does.
		if (cameraMode == 1 && anchors.containsKey("door1") && bossPhase == 4) {
			int[] door = (int[]) anchors.get("door1");
			int centerX = door[1];
			int centerY = door[2];
			int halfRange = door[4];
			int halfWidth = door[3];
			Rect doorBounds = new Rect(centerX - halfWidth, centerY - halfRange, halfWidth << 1, halfRange << 1);
			if (doorBounds.contains(x, y)) {
				return 1;
			}
			int[] door2 = (int[]) anchors.get("door2");
			int centerX2 = door2[1];
			int centerY2 = door2[2];
			int halfRange2 = door2[4];
			int halfWidth2 = door2[3];
			Rect doorBounds2 = new Rect(centerX2 - halfWidth2, centerY2 - halfRange2, halfWidth2 << 1, halfRange2 << 1);
			if (doorBounds2.contains(x, y)) {
				return 1;
			}
		}
		return backDepth;

	}
	/**
	 * Uses the same box geometry as the blocker pass in isBlocked, but returns the record number
	 * of the first hit, or -1.
	 */
	private int findBlockerAt(int x, int y) {
		Rect bounds = new Rect();
		for (int i = 0; i != blockers.length / 16; ++i) {
			int offset = i * 16;
			if (blockers[offset] != 0) {
				int centerX = blockers[offset + 3];
				int centerY = blockers[offset + 4] + feetOffset;
				int halfW = blockers[offset + 8];
				int halfH = blockers[offset + 9];
				bounds.setBounds(centerX - halfW, centerY - halfH, halfW << 1, halfH << 1);
				if (bounds.contains(x, y)) {
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * x1 and x2 bound the rectangle horizontally, while left and right are used as its top and
	 * bottom. Counts enemy records whose slot 0 equals area and whose centre lies inside.
	 */
	private int countObjectsInRect(int x1, int x2, int left, int right, int area) {

		int count = 0;
		Rect rect = new Rect(x1, left, x2 - x1, right - left);
		for (int i = 0; i != enemies.length / 25; ++i) {
			int offset = i * 25;
			if (enemies[offset] == area && rect.contains(enemies[offset + 5], enemies[offset + 6])) {
				count++;
			}
		}
		return count;
	}
	/**
	 * Counts enemies in states 1000, 1011, 1017 or 1005 whose x is at least distance and below
	 * heroX, and whose y lies strictly between toScreenX(160) and toScreenX(640). Records with
	 * flag 5 or 6 are excluded.
	 */
	private int countNearbyAhead(int distance) {
		int count = 0;
		int leftX = toScreenX(160);
		int rightX = toScreenX(640);
		for (int i = 0; i != enemies.length / 25; ++i) {
			int offset = i * 25;
			int state = enemies[offset];
			int centerX = enemies[offset + 5];
			int centerY = enemies[offset + 6];
			int flag = enemies[offset + 1];
			if ((state == 1000 || state == 1011 || state == 1017 || state == 1005) && heroX > centerX && distance <= centerX
					&& leftX < centerY && rightX > centerY && flag != 5 && flag != 6) {
				count++;
			}
		}
		return count;
	}
	/**
	 * Mirror of countNearbyAhead: x must be above heroX and at most distance.
	 */
	private int countNearbyBehind(int distance) {
		int leftX = toScreenX(160);
		int rightX = toScreenX(640);
		int count = 0;
		for (int i = 0; i != enemies.length / 25; ++i) {
			int offset = i * 25;
			int flag = enemies[offset + 1];
			if (enemies[offset] == 1000 || enemies[offset] == 1011 || enemies[offset] == 1017 || enemies[offset] == 1005) {
				int centerX = enemies[offset + 5];
				if (heroX < centerX && distance >= centerX && leftX < enemies[offset + 6]
						&& rightX > enemies[offset + 6] && flag != 5 && flag != 6) {
					count++;
				}
			}
		}
		return count;
	}
	private void updateStage() {
		boolean triggered = false;
		// Each event below fires at most once, because its boolean is set as it fires. Mode 14 is
		// the menu state, and it blocks new events while the menu shows.
		int elapsed = GameCanvas.instance.elapsed - eventTime2;
		// On stage 0, event 518 fires once elapsed passes 700 ms and event 203 on a later frame.
		// The else-if keeps the pair from firing in the same frame.
		if (!bossDefeated && elapsed > 700 && heroIndex == 0 && mode != 14) {
			triggered = true;
			bossDefeated = true;
			eventId2 = 518;
		} else if (!bossStarted && bossDefeated && heroIndex == 0 && mode != 14) {
			triggered = true;
			bossStarted = true;
			eventId2 = 203;
		}

		if (!bossHit && heroIndex == 2 && mode != 14) {
			triggered = true;
			bossHit = true;
			eventId2 = 509;
		} else if (bossHit && !bossWon && heroIndex == 2 && mode != 14) {
			triggered = true;
			bossWon = true;
			eventId2 = 202;
		}

		if (!bossActive && heroIndex == 4 && mode != 14) {
			triggered = true;
			bossActive = true;
			eventId2 = 510;
		}

		if (!bossLocked && heroIndex == 5 && mode != 14) {
			triggered = true;
			bossLocked = true;
			eventId2 = 511;
		}
		if (triggered) {
			setState(14);
			MenuScreen.instance.show(1);
			GameCanvas.instance.pause();
		}

		// On target and boss stages, moveMode moves the mark along x, y or both, from the anchor
		// at the move start.
		if (heroIndex == 0 || heroIndex == 2 || heroIndex == 4 || heroIndex == 5) {
			long time = GameCanvas.instance.elapsed - moveStartTime2;
			if (moveMode == 2 || moveMode == 7 || moveMode == 8) {
				markX = anchorX2 - (int) (delayB * time / (500 * 200));
			}
			if (moveMode == 3 || moveMode == 9 || moveMode == 10) {
				markX = anchorX2 + (int) (delayB * time / (500 * 200));
			}
			if (moveMode == 4 || moveMode == 7 || moveMode == 9) {
				markY = anchorY2 - (int) (climbSpeed * time / (500 * 200));
			}
			if (moveMode == 5 || moveMode == 8 || moveMode == 10) {
				markY = anchorY2 + (int) (climbSpeed * time / (500 * 200));
			}

			// Clamps the mark to targetBounds, then drags the camera so the mark stays within 120
			// px horizontally and 128 px vertically. For example, mark 500 with camera 300 differs
			// by 200, so the camera becomes 380.
			markX = MathUtil2.clamp(markX, targetBounds2.x, targetBounds2.x + targetBounds2.width);
			markY = MathUtil2.clamp(markY, targetBounds2.y, targetBounds2.y + targetBounds2.height);
			if (markX - cameraX3 < -120) {
				cameraX3 = markX + 120;
			}
			if (markX - cameraX3 > 120) {
				cameraX3 = markX - 120;
			}
			if (markY - cameraY3 < -128) {
				cameraY3 = markY + 128;
			}
			if (markY - cameraY3 > 128) {
				cameraY3 = markY - 128;
			}
			cameraX3 = MathUtil2.clamp(cameraX3, cameraBounds2.x, cameraBounds2.x + cameraBounds2.width);
			cameraY3 = MathUtil2.clamp(cameraY3, cameraBounds2.y, cameraBounds2.y + cameraBounds2.height);
		}
		int delta;
		// While waiting in state 61, starts a new firing cycle every 700 ms.
		if (heroState == 61 && (heroIndex == 0 || heroIndex == 2 || heroIndex == 4 || heroIndex == 5)
				&& (delta = GameCanvas.instance.elapsed - lastBonusTime) > 700) {
			lastBonusTime = GameCanvas.instance.elapsed;
			changeHeroState(62);
		}
		// Pans the camera from cameraBaseX2 to the midpoint of CAM2 and CAM2_2 over 3000 ms, then
		// enters stage 2.
		if (heroIndex == 1) {
			long time = GameCanvas.instance.elapsed - enemyIndex;
			int[] cam2b = (int[]) anchors.get("CAM2_2");
			int[] cam2 = (int[]) anchors.get("CAM2");
			int midX = (cam2b[1] - cam2[1]) / 2 + cam2[1];
			cameraX3 = MathUtil2.interpolate(cameraBaseX2, midX, 500 * 6, time, 10L);
			if (time > 500 * 6) {
				int[] train = (int[]) anchors.get("TRAIN2");
				// The camera is inset 240 px on each side horizontally and 320 px vertically. With
				// CAM2 at x 0 and CAM2_2 at 1000, its x is clamped to 240..760.
				cameraBounds2 = new Rect(cam2[1] + 240, cam2[2] + 320, cam2b[1] - cam2[1] - 480, train[2] - cam2[2] - 640);
				targetBounds2 = new Rect(cam2[1], cam2[2], cam2b[1] - cam2[1], train[2] - cam2[2]);
				int[] start = (int[]) anchors.get("100");
				markX = midX;
				// The mark restarts centred, 320 px above anchor "100".
				markY = start[2] - 320;
				heroIndex = 2;
				enemyIndex = GameCanvas.instance.elapsed;
			}
		}
		if (heroIndex == 3) {
			long time = GameCanvas.instance.elapsed - enemyIndex;
			int[] cam3b = (int[]) anchors.get("CAM3_2");
			int[] cam3 = (int[]) anchors.get("CAM3");
			int midX = (cam3b[1] - cam3[1]) / 2 + cam3[1];
			cameraX3 = MathUtil2.interpolate(cameraBaseX2, midX, 500 * 6, time, 10L);
			if (time > 500 * 6) {
				int[] train = (int[]) anchors.get("TRAIN3");
				cameraBounds2 = new Rect(cam3[1] + 240, cam3[2] + 320, cam3b[1] - cam3[1] - 480, train[2] - cam3[2] - 640);
				targetBounds2 = new Rect(cam3[1], cam3[2], cam3b[1] - cam3[1], train[2] - cam3[2]);
				int[] start = (int[]) anchors.get("100");
				markX = midX;
				markY = start[2] - 320;
				heroIndex = 4;
				enemyIndex = GameCanvas.instance.elapsed;
			}
		}
		// move on to the next stage once every target of the current one is done
		int remaining;
		// Stage 0 ends when no heroFlags entry is 0. The loop is bounded by heroCounts.length, so
		// both arrays must have the same length.
		if (heroIndex == 0) {
			remaining = 0;
			for (int i = 0; i != heroCounts.length; ++i) {
				int state = heroFlags[i];
				if (state == 0) {
					++remaining;
				}
			}
			if (remaining == 0) {
				heroIndex = 1;
				enemyIndex = GameCanvas.instance.elapsed;
				// Storing the current camera x makes the next pan start where the camera stopped.
				cameraBaseX2 = cameraX3;
			}
		}
		// State 2 means defeated, and the stage ends when every pigeon reaches it.
		if (heroIndex == 2) {
			remaining = 0;
			for (int i = 0; i != pigeonStates.length; ++i) {
				int state = pigeonStates[i];
				if (state != 2) {
					++remaining;
				}
			}
			if (remaining == 0) {
				heroIndex = 3;
				enemyIndex = GameCanvas.instance.elapsed;
				cameraBaseX2 = cameraX3;
			}
		}
		if (heroIndex == 4) {
			remaining = 0;
			for (int i = 0; i != birdStates.length; ++i) {
				int state = birdStates[i];
				if (state != 2) {
					++remaining;
				}
			}
			if (remaining == 0) {
				heroIndex = 5;
				enemyIndex = GameCanvas.instance.elapsed;
				cameraBaseX2 = cameraX3;
			}
		}

		// The shot resolves once time passes three quarters of phaseDuration2, and only while
		// shotFired is false.
		if (heroState == 62) {
			long time;
			if ((time = GameCanvas.instance.elapsed - stateStartTime) > phaseDuration2) {
				changeHeroState(61);
			}
			if (time > phaseDuration2 * 3 / 4 && !shotFired) {
				shotFired = true;
				if (heroIndex == 0) {
					int[] train1 = (int[]) anchors.get("TRAIN1");
					int trainX = train1[1];
					int trainY = train1[2];
					Animation.load("train.anm3", "12");
					for (int i = 0; i != heroCounts.length; ++i) {
						int offX = heroFrames[i << 1];
						int offY = heroFrames[(i << 1) + 1];
						int state = heroFlags[i];
						int type = heroCounts[i];
						// Target boxes rise from the feet point. The default is 18×40, type 1 is
						// 20×25 and type 2 is 24×41. Only state 0 targets can be hit.
						Rect bounds = new Rect(trainX + offX - bodyHalfWidth, trainY + offY - bodyHeight2, bodyHalfWidth << 1,
								bodyHeight2);
						if (type == 1) {
							bounds = new Rect(trainX + offX - smallHalfWidth, trainY + offY - smallHeight, smallHalfWidth << 1,
									smallHeight);
						}
						if (type == 2) {
							bounds = new Rect(trainX + offX - bigHalfWidth, trainY + offY - bigHeight, bigHalfWidth << 1,
									bigHeight);
						}
						if (state == 0 && bounds.contains(markX, markY)) {
							heroFlags[i] = 1;
							addAnimation(10, trainX + offX, trainY + offY - smallHeight / 2);
							resetTime();
							int animId = 15;
							// Each hit scores 10, 50 or 100 for difficulty 0, 1 or 2, with a
							// matching animation id.
							if (difficulty == 0) {
								animId = 15;
								score += 10;
							}
							if (difficulty == 1) {
								animId = 16;
								score += 50;
							}
							if (difficulty == 2) {
								animId = 4;
								score += 100;
							}
							addAnimation(animId, trainX + offX, trainY + offY - smallHeight / 2);
						}
					}
				}
				if (heroIndex == 2) {
					int[] train2 = (int[]) anchors.get("TRAIN2");
					int trainX = train2[1];
					int trainY = train2[2];
					Animation.load("train.anm3", "10");
					for (int i = 0; i != carState.length; ++i) {
						int offX = carPos[i << 1];
						int offY = carPos[(i << 1) + 1];
						int state = carState[i];
						// Car boxes are 28×28, centred on the offset.
						Rect bounds = new Rect(trainX + offX - carHalfWidth, trainY + offY - carHalfHeight,
								carHalfWidth << 1, carHalfHeight << 1);
						if (state == 0 && bounds.contains(markX, markY)) {
							carState[i] = 1;
							addAnimation(9, trainX + offX, trainY + offY);
							resetTime();
						}
					}
					for (int i = 0; i != pigeonLabels.length; ++i) {
						int offX = pigeonPos[i << 1];
						int offY = pigeonPos[(i << 1) + 1];
						int state;
						if ((state = pigeonStates[i]) == 5) {
							// Pigeons can be hit only in state 5, and their 30×30 box has its
							// top-left corner at the offset. Health must drop below 0 before
							// defeat, so a pigeon with health 2 takes 3 hits.
							Rect bounds = new Rect(offX + trainX, trainY + offY, hitWidth, hitHeight);
							if (bounds.contains(markX, markY)) {
								pigeonHealth[i]--;
								if (pigeonHealth[i] < 0) {
									pigeonStates[i] = 2;
									addAnimation(9, markX, markY);
									resetTime();
									addAnimation(10, pigeonX[i], bullets2[i]);
									addAnimation(4, pigeonX[i], bullets2[i]);
								} else {
									addAnimation(9, markX, markY);
									resetTime();
								}
							}
						}
					}
				}
				if (heroIndex == 4) {
					int[] train3 = (int[]) anchors.get("TRAIN3");
					int trainX = train3[1];
					int trainY = train3[2];
					Animation.load("train.anm3", "11");
					for (int i = 0; i != birdLabels.length; ++i) {
						int offX = birdPos[i << 1];
						int offY = birdPos[(i << 1) + 1];
						int state;
						if ((state = birdStates[i]) == 5) {
							Rect bounds = new Rect(offX + trainX, trainY + offY, hitWidth, hitHeight);
							if (bounds.contains(markX, markY)) {
								birdHealth[i]--;
								if (birdHealth[i] < 0) {
									birdStates[i] = 2;
									addAnimation(9, markX, markY);
									resetTime();
									addAnimation(10, birdX[i], birdY[i]);
								} else {
									addAnimation(9, markX, markY);
									resetTime();
								}
							}
						}
					}
				}
				if (heroIndex == 5) {
					for (int i = 0; i != bulletsA.length / 9; ++i) {
						int offset = i * 9;
						int type = bulletsA[offset];
						if (type == 2010) {
							// Bomb box centred on slots 7 and 8. Hitting it clears the record and
							// leaves the score and bossHp unchanged.
							Rect original = new Rect(bulletsA[offset + 7] - bombRadiusX, bulletsA[offset + 8] - bombRadiusX, bombRadiusX << 1, bombRadiusY << 1);
							if (original.contains(markX, markY)) {
								bulletsA[offset] = 0;
								this.addAnimation(9, markX, markY);
							}
						}
					}
					Rect original;
					// The boss box is 66×66 around playerX and playerY. Each hit removes 5, so 100
					// hp lasts 20 hits.
					if ((original = new Rect(playerX - playerHalfWidth, playerY - playerHalfHeight, playerHalfWidth << 1, playerHalfHeight << 1)).contains(markX, markY)) {
						bossHp -= 5;
						bossHp = MathUtil2.clamp(bossHp, 0, 100);
						this.addAnimation(9, markX, markY);
						resetTime();
					}
				}
			}
		}
		// Pigeon cycle: state 0 waits 2600 ms and goes to 3. State 3 fires after 350 ms and moves
		// to 1 (40 in 101 odds) or back to 0. State 1 becomes vulnerable 5 after 350 ms, 5 moves
		// to 4 after 5000 ms, and 4 returns to 0 after 350 ms.
		if (heroIndex == 2) {
			for (int i = 0; i != pigeonLabels.length; ++i) {
				int state = pigeonStates[i];
				int since = pigeonTimers[i];
				int time = GameCanvas.instance.elapsed - since;
				if (state == 0) {
					if (time > pigeonWaitLong) {
						pigeonStates[i] = 3;
						pigeonTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 1) {
					if (time > pigeonWaitShort) {
						pigeonStates[i] = 5;
						pigeonTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 3) {
					if (time > pigeonWaitMid) {
						if (randomInRange(0, 100) > 60) {
							pigeonStates[i] = 1;
						} else {
							pigeonStates[i] = 0;
						}
						pigeonTimers[i] = GameCanvas.instance.elapsed;
						// Aims through MathUtil.angle using the pigeon's screen position relative
						// to the fixed point given by offsetY and 640 - offsetX, which is 480.
						int angle = MathUtil
								.angle(
										(long) -(offsetY - isoToScreenX(pigeonX[i], bullets2[i])),
										(long) -(640 - offsetX - isoToScreenY(pigeonX[i],
												bullets2[i])));
						addBullet(2009, pigeonX[i], bullets2[i], angle, bulletsA);
					}
				} else if (state == 4) {
					if (time > pigeonWaitShort) {
						pigeonStates[i] = 0;
						pigeonTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 5) {
					if (time > pigeonFlyDelay) {
						pigeonStates[i] = 4;
						pigeonTimers[i] = GameCanvas.instance.elapsed;
					}
				}
			}
		}
		// Birds run the same cycle with the pigeon timings.
		if (heroIndex == 4) {
			for (int i = 0; i != birdLabels.length; ++i) {
				int state = birdStates[i];
				int since = birdTimers[i];
				int time = GameCanvas.instance.elapsed - since;
				if (state == 0) {
					if (time > pigeonWaitLong) {
						birdStates[i] = 3;
						birdTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 1) {
					if (time > pigeonWaitShort) {
						birdStates[i] = 5;
						birdTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 3) {
					if (time > pigeonWaitMid) {
						if (randomInRange(0, 100) > 60) {
							birdStates[i] = 1;
						} else {
							birdStates[i] = 0;
						}
						birdTimers[i] = GameCanvas.instance.elapsed;
						int angle = MathUtil
								.angle(
										(long) -(offsetY - isoToScreenX(birdX[i], birdY[i])),
										(long) -(640 - offsetX - isoToScreenY(birdX[i],
												birdY[i])));
						addBullet(2009, birdX[i], birdY[i], angle, bulletsA);
					}
				} else if (state == 4) {
					if (time > pigeonWaitShort) {
						birdStates[i] = 0;
						birdTimers[i] = GameCanvas.instance.elapsed;
					}
				} else if (state == 5) {
					if (time > pigeonFlyDelay) {
						birdStates[i] = 4;
						birdTimers[i] = GameCanvas.instance.elapsed;
					}
				}
			}
		}
		if (heroIndex == 5) {
			int time;
			// The boss rests 7000 ms in state 0, then stays in state 1 for 1750 ms. On returning
			// to state 0 it drops four bombs.
			if ((time = GameCanvas.instance.elapsed - bossTimer) > flashDuration && bossState == 0) {
				bossState = 1;
				bossTimer = GameCanvas.instance.elapsed;
			} else if (bossState == 1 && time > flashCooldown) {
				bossState = 0;
				bossTimer = GameCanvas.instance.elapsed;
				for (int i = 0; i != 4; ++i) {
					// Bombs start 10..480 across and 16..80 above the top. startX passes through
					// toScreenY and startY through toScreenX.
					int startX = randomInRange(10, 480);
					int startY = -randomInRange(16, 80);
					int angle = MathUtil.angle((long) -(offsetY - startX), (long) -(640 - offsetX - startY));
					addBullet(2010, toScreenY(startX), toScreenX(startY), angle, bulletsA);
				}
			}
		}

		// Enters the defeat stage once, and resets the boss timer for it.
		if (bossHp == 0 && heroIndex != 6) {
			heroIndex = 6;
			enemyIndex = GameCanvas.instance.elapsed;
			bossState = 0;
			bossTimer = GameCanvas.instance.elapsed;
		}

		if (heroIndex == 6) {
			int time = GameCanvas.instance.elapsed - enemyIndex;
			int interval;
			// Every spark interval over 100 ms, places a spark at a random point in the boss box.
			if ((interval = GameCanvas.instance.elapsed - lastSparkTime) > sparkDelay) {
				lastSparkTime = GameCanvas.instance.elapsed;
				addAnimation(9,randomInRange(playerX - playerHalfWidth, playerX + playerHalfWidth), randomInRange(playerY - playerHalfHeight, playerY + playerHalfHeight));
			}
			int dropInterval;
			if ((dropInterval = GameCanvas.instance.elapsed - lastDropTime) > this.dropInterval) {
				lastDropTime = GameCanvas.instance.elapsed;
				resetTime();
			}
			// After 4000 ms the level moves to mode 19.
			if (time > 500 * 8 && mode != 19) {
				setState(19);
			}
		}

		updateEnergy();

		long energyInterval;
		// Regenerates only when more than 40 ms have passed since the last tick. For example, 45
		// ms adds 45 * 20 / 100 = 9, and the total is clamped to 0..10000.
		if ((energyInterval = (GameCanvas.instance.elapsed - lastTickTime)) > 40L) {
			lastTickTime = GameCanvas.instance.elapsed;
			energy2 = (int) (energy2 + energyInterval * energyRegen / 100L);
			energy2 = MathUtil2.clamp(energy2, 0, 500 * 200 / 10);
		}

		// Entered once when energy reaches 0. After 3000 ms of sparks over the player box, it sets
		// mode 26.
		if (energy == 0 && heroIndex != 7) {
			heroIndex = 7;
			enemyIndex = GameCanvas.instance.elapsed;
		}

		if (heroIndex == 7) {
			int time = GameCanvas.instance.elapsed - enemyIndex;
			int interval;
			if ((interval = GameCanvas.instance.elapsed - lastSparkTime) > sparkDelay) {
				lastSparkTime = GameCanvas.instance.elapsed;
				Rect bounds = getPlayerRect();
				addAnimation(9, randomInRange(bounds.x, bounds.x + bounds.width),
						randomInRange(bounds.y, bounds.y + bounds.height));
			}
			if (time > 500 * 6 && mode != 26) {
				setState(26);
			}
		}
	}
}
