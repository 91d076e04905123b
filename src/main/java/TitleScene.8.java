/*
 * Routes every key press and release to the handler for the current mode, a scene-wide value that
 * selects between play, pause and retry menus, mini-game steering and bonus phases. In play mode
 * (0) the hero's own state code further decides whether a key attacks, walks, climbs or reverses.
 * Attack keys test a box around the hero against entries packed in bossTable (7 ints each) and
 * barrelTable (16 ints each). Presses generally move into an active state and the matching release
 * returns to a resting one, so both handlers must be changed together. getFrameCode maps a state
 * code, plus attackPhase or facing, to a frame string.
 */
import java.util.Hashtable;
import java.util.Random;

/**
 * 메뉴와 게임 입력을 처리하는 타이틀 씬.
 * onKeyPressed / onKeyReleased로 입력을 받는다.
 */
public final class TitleScene {
    public static TitleScene instance = null;
    private Random random;
    private long longDelay = 6000L;
    private long resetDelay = 6000L;
    private long mediumDelay = 3500L;
    private long shortDelay = 2000L;
    private long tickDelay = 200L;
    /**
     * The only delay read in this code: when a key is released in state 11, onKeyReleased chooses
     * state 35 or 34 only once more than these 300 ms have passed since stateStartTime.
     */
    private long lastSoundDelay = 300L;
    /**
     * Read as four ints: indexes 2 and 3 give the probe point for key 51, and indexes 0 and 1 the
     * probe point for key 49, each shifted one unit outward in x.
     */
    private int[] bounds = null;
    public static int[] imageIds = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};
    public static int[] extraImageIds = {101, 102, 104, 105, 106, 107, 108, 110, 111, 112, 114, 115, 116, 117, 118, 119, 121, 122,
            123, 124, 125, 126};
    private boolean restartPending = false;
    private boolean hasCheckpoint = false;
    private boolean autoPlay = false;
    /**
     * heroHalfWidth and heroYOffset size the attack box, which with the defaults is 14 wide and
     * reaches 34 above heroY. heroHalfWidth also offsets the side probes in onKeyReleased.
     */
    private int heroHalfWidth = 7;
    private int heroYOffset = -34;
    /**
     * jumpUp and jumpDown are added to or subtracted from findFreeX's result when key 56 moves the
     * hero, on the side that checkCeiling chooses.
     */
    private int jumpUp = 15;
    private int jumpDown = 24;
    /**
     * Half-width and height of the box tested around barrelTable entries of kind 1 and 6; boxes
     * for kind 6 are shifted right by doorWidth.
     */
    private int bombHalfWidth2 = 9;
    private int bombHeight = 50;
    private int doorWidth = 40;
    /**
     * Margins of the box around each bossTable entry: 10 either side of its x and 45 above its y.
     */
    private int hitMarginX = 10;
    private int hitMarginY = 45;
    /**
     * Set to 1 or 2 by keys 52 and 54 in mode 0, and reset to 0 on any release outside states 11
     * and 37.
     */
    private int comboStage = 0;
    /**
     * Hero state code for play mode; 10 is the resting state in which attack, walk and climb keys
     * are accepted.
     */
    private int state = 10;
    /**
     * Value 0 goes with keys 52 and 49, value 1 with keys 54 and 51. Read by getFrameCode and by
     * the reversal checks in state 20.
     */
    private int facing = 1;
    private long stateStartTime = 0L;
    private int heroX2 = 100;
    private int heroY = 194;
    /**
     * Checkpoint position that retry restores when hasCheckpoint2 is set.
     */
    private int savedX = 100;
    private int savedY = 194;
    private int prevX = heroX2;
    private int prevY = heroY;
    private int health = 20;
    /**
     * Chooses the retry path in the menu modes. When set, objects, cameraPoints and the position
     * come back from the saved copies; otherwise counters and geometry are rebuilt.
     */
    private boolean hasCheckpoint2 = false;
    public int enemiesKilled = 0;
    public int bonusScore = 0;
    public int score = 0;
    public int hitsTotal = 0;
    /**
     * -1 means no aim target. Retry clears it, and key 35 in mode 0 acts only while it is -1.
     */
    private int targetIndex = -1;
    /**
     * Holds the base offset, a multiple of 7, of the bossTable entry struck by the last attack.
     */
    private int hitIndex = -1;
    /**
     * Selects the frame codes for states 10 and 37, and decides where a release in state 37 leads.
     */
    private int attackPhase = 0;
    private int cycleIndex = 0;
    /**
     * Cursor of the two-entry retry menu: 0 retries, 1 starts a new game.
     */
    private int menuCursor = 0;
    private int prevKnownState = -1;
    /**
     * Top-level dispatch value for both key handlers. The initial -1 matches no branch, so all
     * keys are ignored until it is set.
     */
    public int mode = -1;
    /**
     * State passed to setState when the pause menu (mode 17) is left through either entry.
     */
    private int pendingState = -1;
    private int backgroundTime = 0;
    /**
     * Pressing key -6 in mode 5 moves eventIndex to eventTimes.length, one past the last index.
     */
    private int[] eventTimes;
    private int eventIndex;
    /**
     * In mode 15, 1 is the only value that accepts a new direction key. Each direction from 2 to
     * 10 returns to 1 only when its own key is released.
     */
    private int moveDirection = 0;
    /**
     * Static, so every instance shares the camera position; retry snaps it to the hero.
     */
    private static int cameraX2;
    private static int cameraY2;
    private Object[] tiles;
    private int[] objects;
    /**
     * Snapshot copied back into objects on a checkpoint retry; it must be at least objects.length
     * long.
     */
    private int[] savedEnemies;
    /**
     * Entries of 16 ints: [0] is the kind (0 means empty), [1] is a mode value where 3, 4 and 5
     * make the entry hittable, and [3] and [4] are its x and y.
     */
    private int[] barrelTable = null;
    private int[] cameraPoints;
    /**
     * Snapshot copied back into cameraPoints on a checkpoint retry; it must be at least
     * cameraPoints.length long.
     */
    private int[] savedCameraPoints;
    private int activeEnemyIndex = -1;
    /**
     * Entries of 7 ints: [0] is nonzero when the entry is used, and [1] is a status. Status 2
     * excludes the entry from hits, and retry resets it to 1. [3] and [4] are its x and y, and [5]
     * is the value passed to findEnemyByTarget.
     */
    private int[] bossTable;
    private int eventSubState = 0;
    private int phaseCounter = 0;
    /**
     * phaseStart and bonusMode2 gate key 53 in modes 11, 12 and 20. While bonusMode2 is 2, a press
     * switches it to 1 only once more than 5000 ms have passed since phaseStart.
     */
    private int phaseStart = 0;
    private int bonusMode2 = 2;
    /**
     * May map the key "bomb" to an int array whose [1] and [2] form a point, tested against the
     * attack box when levelType2 is 1.
     */
    private Hashtable anchorTable = null;
    /**
     * Level kind. On retry, kinds 2, 7 and 8 are handled as mini-games, and on resume from pause
     * they keep the hero state.
     */
    private int levelType2 = -1;
    public static int frameCounter = 0;
    /**
     * Indexed by MenuScreens.levelIndex(frameCounter). Only values above 3 allow the key 35 move
     * in mode 0, and an index outside the table counts as 1.
     */
    public static int[] levelTable = {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};

    /**
     * Tests the mode in a fixed order. Early branches return, and the mode 0 block always returns
     * at its end, so later mode checks run only for other modes. Modes that do not return, such as
     * 15 and 18, simply pass through branches that cannot match them.
     */
    public final void onKeyPressed(int keyCode) {
        // In modes 8 and 28, key -7 or 53 leaves through setState(23) before any other handling.
        if ((mode == 8 || mode == 28) && (keyCode == -7 || keyCode == 53)) {
            setState(23);
            return;
        }
        if (mode == 27 && (keyCode == -6 || keyCode == -7 || keyCode == 53)) {
            MainCanvas.instance.startGame();
            return;
        }
        // Mode 26 is both pausable here and a retry menu below. Because this branch returns first,
        // key -7 in mode 26 pauses instead of confirming, and only key 53 confirms there.
        if ((mode == 0 || mode == 7 || mode == 11 || mode == 15 || mode == 20 || mode == 18 || mode == 19 || mode == 26) && keyCode == -7) {
            MainCanvas.instance.pause();
            setState(17);
            return;
        }
        // There is no return here, but none of the remaining checks match mode 5, so the method
        // just ends. backgroundTime is pushed a million milliseconds past now, and eventIndex to
        // one past the last index of eventTimes.
        if (mode == 5 && keyCode == -6) {
            hasCheckpoint = true;
            backgroundTime = MainCanvas.instance.elapsedMillis + 1000000;
            eventIndex = eventTimes.length;
        }
        // Pause menu: the key goes to MenuScreens first, so the cursor is up to date before the
        // confirm test. Entry 0 resumes and entry 1 resets counters and starts a new game. Other
        // keys reach the checks below, none of which match mode 17.
        if (mode == 17) {
            MenuScreens.instance.onKey(keyCode);
            if ((keyCode == 53 || keyCode == -7) && MenuScreens.instance.cursor == 0) {
                MainCanvas.instance.resume();
                // On resume the hero is forced back to state 10, except in state 20 or on
                // mini-game levels 2, 7 and 8.
                if (state != 20 && levelType2 != 8 && levelType2 != 2 && levelType2 != 7) {
                    changeState(10);
                }
                setState(pendingState);
                return;
            }
            if ((keyCode == 53 || keyCode == -7) && MenuScreens.instance.cursor == 1) {
                MainCanvas.instance.resume();
                // Counters are reset before startGame is called.
                resetCounters();
                setState(pendingState);
                MainCanvas.instance.startGame();
                return;
            }
        }
        if (mode == 0) {
            if (keyCode == 42) {
                advancePhase();
            }
            if (keyCode == 35) {
                // Example: a level index of 6 gives levelTable[6] = 4, which is above 3, so the
                // move starts if the hero rests in state 10 with no target. An index of 2 gives 2,
                // and nothing happens.
                int k = MenuScreens.instance.levelIndex(frameCounter);
                int lvl = (k >= 0 && k < levelTable.length) ? levelTable[k] : 1;
                if (lvl > 3 && state == 10 && targetIndex == -1 && mode == 0) {
                    cycleIndex = 3;
                    attackPhase = 3;
                    setState(15);
                }
            }
            // The combo stage is set in any state, but facing turns only in the listed states; in
            // state 10 the walk code below sets facing instead.
            if (keyCode == 52) {
                setComboStage(1);
                if (state == 18 || state == 15 || state == 26 || state == 28 || state == 27 || state == 25 || state == 30 || state == 14) {
                    facing = 0;
                }
            } else if (keyCode == 54) {
                setComboStage(2);
                if (state == 18 || state == 15 || state == 26 || state == 28 || state == 27 || state == 25 || state == 30 || state == 14) {
                    facing = 1;
                }
            }
            // State 59 turns to 60 on key 52 or 54 with the new facing; releasing any key in state
            // 60 goes back to 59.
            if (state == 59 && mode == 0) {
                if (keyCode == 52) {
                    facing = 0;
                    changeState(60);
                    updateAimTarget(true);
                }
                if (keyCode == 54) {
                    facing = 1;
                    changeState(60);
                    updateAimTarget(true);
                }
            }
            if (state == 10) {
                if (keyCode == 53) {
                    boolean usedBow = false;
                    boolean resolved = false;
                    // With the defaults, a hero at heroX2 100 and heroY 194 gives the arguments
                    // (93, 160, 14, 34).
                    Rect arrowBox = new Rect(heroX2 - heroHalfWidth, heroY + heroYOffset, heroHalfWidth << 1, -heroYOffset);
                    // 처음으로 겹치는 적이 결과를 정하며, 그런 적이 없을 때만 통과 나머지 대상을 검사한다.
                    for (int i = 0; i != bossTable.length / 7; ++i) {
                        // Only the first overlapping bossTable entry counts. It gives state 39 if
                        // it has no link, or if the barrelTable entry found by findEnemyByTarget
                        // holds 3, 4 or 5 at j + 1. A link holding any other value marks the hit
                        // resolved without using the bow, so the press ends in state 37.
                        int base = i * 7;
                        if (bossTable[base] != 0 && bossTable[base + 1] != 2) {
                            // Example: an entry at (300, 194) yields (290, 149, 20, 45), which is
                            // 10 either side and 45 above.
                            Rect enemyBox = new Rect(bossTable[base + 3] - hitMarginX, bossTable[base + 4] - hitMarginY, hitMarginX << 1, hitMarginY);
                            if (enemyBox.intersects(arrowBox)) {
                                int j = findEnemyByTarget(bossTable[base + 5]);
                                if (j != -1) {
                                    int strength = barrelTable[j + 1];
                                    if (strength == 5 || strength == 4 || strength == 3) {
                                        hitIndex = base;
                                        changeState(39);
                                        usedBow = true;
                                    }
                                } else {
                                    hitIndex = base;
                                    changeState(39);
                                    usedBow = true;
                                }
                                resolved = true;
                                break;
                            }
                        }
                    }
                    if (!resolved) {
                        // Reached only when no bossTable entry overlapped. Only barrels of kind 1
                        // or 6 with mode 3, 4 or 5 are hittable, so enemyBox is always assigned
                        // before intersects is called.
                        for (int i = 0; i != barrelTable.length / 16; ++i) {
                            int boss = i * 16;
                            if (barrelTable[boss] != 0) {
                                int mode2 = barrelTable[boss + 1];
                                if ((barrelTable[boss] == 1 || barrelTable[boss] == 6)
                                        && (mode2 == 4 || mode2 == 5 || mode2 == 3)) {
                                    Rect enemyBox = null;
                                    if (barrelTable[boss] == 1) {
                                        enemyBox = new Rect(barrelTable[boss + 3] - bombHalfWidth2, barrelTable[boss + 4] - bombHeight, bombHalfWidth2 << 1, bombHeight);
                                    }
                                    if (barrelTable[boss] == 6) {
                                        // Kind 6 tests a box shifted right by doorWidth: a barrel
                                        // at x 200 is checked from 200 + 40 - 9 = 231, 18 wide.
                                        enemyBox = new Rect(barrelTable[boss + 3] + doorWidth - bombHalfWidth2, barrelTable[boss + 4] - bombHeight, bombHalfWidth2 << 1, bombHeight);
                                    }
                                    if (enemyBox.intersects(arrowBox)) {
                                        changeState(40);
                                        usedBow = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // The bomb anchor is tried only when levelType2 is 1 and neither table
                        // produced a hit.
                        if (!usedBow && levelType2 == 1 && anchorTable.containsKey("bomb")) {
                            int[] p = (int[]) anchorTable.get("bomb");
                            if (arrowBox.containsPoint(p[1], p[2])) {
                                changeState(48);
                                usedBow = true;
                            }
                        }
                    }
                    // Every press of key 53 in state 10 ends in some attack state; 37 is the
                    // fallback when nothing was struck.
                    if (!usedBow) {
                        changeState(37);
                    }
                }
                // Keys 52 and 54 set facing before tryStartMove is called, so the move reads the
                // new direction.
                if (keyCode == 52) {
                    facing = 0;
                    tryStartMove(facing);
                } else if (keyCode == 54) {
                    facing = 1;
                    tryStartMove(facing);
                    System.out.println("UpdateHeroPressKey( int keyCode )" + keyCode);
                } else {
                    int action;
                    if (keyCode == 51) {
                        facing = 1;
                        // Probes one unit right of the point at bounds[2], bounds[3]. A result of
                        // 0 gives state 13; anything else gives state 25.
                        action = checkHit(bounds[2] + 1, bounds[3], tiles, false, true, true);
                        if (action == 0) {
                            changeState(13);
                        } else {
                            changeState(25);
                        }
                    } else if (keyCode == 49) {
                        facing = 0;
                        // Mirror of key 51: probes one unit left of bounds[0], bounds[1].
                        action = checkHit(bounds[0] - 1, bounds[1], tiles, false, true, true);
                        if (action == 0) {
                            changeState(13);
                        } else {
                            changeState(25);
                        }
                    } else if (keyCode == 50) {
                        changeState(25);
                    } else if (keyCode == 56) {
                        // Probes one unit below the feet. Only a result of 2 moves the hero;
                        // otherwise the state becomes 36, which any release returns to 10.
                        action = this.checkHit(heroX2, heroY + 1, tiles, true, true, true);
                        if (action == 2) {
                            prevY = heroY + 1;
                            // checkCeiling picks the side. Example: if findFreeX returns 120,
                            // facing 1 puts heroX2 at 135 and prevX at 121, and facing 0 puts
                            // heroX2 at 96 and prevX at 119. Either way prevX ends one unit inside
                            // the free x.
                            if (checkCeiling(heroX2, heroY + 1) == 0) {
                                facing = 1;
                                heroX2 = findFreeX(heroX2, heroY + 1, 1) + jumpUp;
                                prevX = heroX2 - jumpUp + 1;
                            } else {
                                facing = 0;
                                heroX2 = findFreeX(heroX2, heroY + 1, 0) - jumpDown;
                                prevX = heroX2 + jumpDown - 1;
                            }
                            changeState(24);
                        } else {
                            changeState(36);
                        }
                    }
                }
            }
            // Keys are read relative to facing; && binds tighter than ||, so each key is paired
            // with its facing. Key 50 or a forward key gives state 21, a backward 52 or 54 gives
            // 22, a backward 49 or 51 gives 23, and key 56 always gives 22. Example: facing 1 with
            // key 52 gives 22.
            if (state == 20) {
                if (keyCode == 50 || keyCode == 54 && facing == 1 || keyCode == 51 && facing == 1 || keyCode == 52 && facing == 0 || keyCode == 49 && facing == 0) {
                    changeState(21);
                }
                if (keyCode == 52 && facing == 1 || keyCode == 54 && facing == 0) {
                    changeState(22);
                }
                if (keyCode == 49 && facing == 1 || keyCode == 51 && facing == 0) {
                    changeState(23);
                }
                if (keyCode == 56) {
                    changeState(22);
                }
            }
            return;
        }
        // From sub-state 1, eight keys select sub-states 2 to 10 except 6, which key 53 or -7
        // selects. Key 35 calls setState(0) and clears attackPhase and cycleIndex.
        if (mode == 15) {
            if (moveDirection == 1) {
                if (keyCode == 50) {
                    setSubState(4);
                }
                if (keyCode == 56) {
                    setSubState(5);
                }
                if (keyCode == 52) {
                    setSubState(2);
                }
                if (keyCode == 54) {
                    setSubState(3);
                }
                if (keyCode == 49) {
                    setSubState(7);
                }
                if (keyCode == 55) {
                    setSubState(8);
                }
                if (keyCode == 51) {
                    setSubState(9);
                }
                if (keyCode == 57) {
                    setSubState(10);
                }
            }
            if (keyCode == 42) {
                advancePhase();
            }
            if (keyCode == 35) {
                setState(0);
                attackPhase = 0;
                cycleIndex = 0;
            }
            if (keyCode == 53 || keyCode == -7) {
                if (moveDirection == 1) {
                    setSubState(6);
                }
            }
        }
        // Uses the same key-to-value layout as mode 15 but sends it to setEventState. Key 53 moves
        // state 61 or 62 to 63, and releasing it in 63 returns to 61.
        if (mode == 18) {
            if (eventSubState == 1) {
                if (keyCode == 50) {
                    setEventState(4);
                }
                if (keyCode == 56) {
                    setEventState(5);
                }
                if (keyCode == 52) {
                    setEventState(2);
                }
                if (keyCode == 54) {
                    setEventState(3);
                }
                if (keyCode == 49) {
                    setEventState(7);
                }
                if (keyCode == 51) {
                    setEventState(9);
                }
                if (keyCode == 55) {
                    setEventState(8);
                }
                if (keyCode == 57) {
                    setEventState(10);
                }
            }
            if (keyCode == 53 && eventSubState == 1) {
                if (state == 61 || state == 62) {
                    changeState(63);
                }
            }
        }
        // Retry menu shared by four modes. Keys 50 and 56 step the cursor, which then passes
        // through MathUtil2.clamp with bounds 0 and 1. The sound plays for every key here,
        // including keys that change nothing.
        if (mode == 4 || mode == 13 || mode == 22 || mode == 26) {
            if (keyCode == 50) {
                --menuCursor;
            }
            if (keyCode == 56) {
                ++menuCursor;
            }
            menuCursor = MathUtil2.clamp(menuCursor, 0, 1);
            AssetLoader.playSound();
            if (keyCode == 53 || keyCode == -7) {
                // Entry 0 retries. Ordinary levels either restore from the checkpoint or rebuild
                // from scratch, then share the restart steps. Levels 2, 8 and 7 instead reset
                // geometry and restart their own mini-game.
                if (menuCursor == 0) {
                    activeEnemyIndex = -1;
                    targetIndex = -1;
                    if (levelType2 != 2 && levelType2 != 7 && levelType2 != 8) {
                        if (hasCheckpoint2) {
                            int i;
                            // The copies run over the lengths of the live arrays, so the saved
                            // copies must be at least as long.
                            for (i = 0; i != objects.length; ++i) {
                                objects[i] = savedEnemies[i];
                            }
                            for (i = 0; i != cameraPoints.length; ++i) {
                                cameraPoints[i] = savedCameraPoints[i];
                            }
                            heroX2 = savedX;
                            heroY = savedY;
                            // Every used bossTable entry gets status 1 again, including those at
                            // status 2 that attacks skip.
                            for (i = 0; i != bossTable.length / 7; ++i) {
                                int base = i * 7;
                                if (bossTable[base] != 0) {
                                    bossTable[base + 1] = 1;
                                }
                            }
                            health = 100;
                        } else {
                            // Without a checkpoint, counters, kills, score and hits are cleared,
                            // and geometry and detections are rebuilt.
                            resetCounters();
                            enemiesKilled = 0;
                            score = 0;
                            hitsTotal = 0;
                            health = 100;
                            resetGeometry();
                            processDetections();
                        }
                        // Common restart steps: flags are cleared, the hero goes to state 10,
                        // setState(0) is called, and the static camera is placed on the hero
                        // before updateAimTarget and resetLanes read it.
                        restartPending = true;
                        hasCheckpoint = false;
                        attackPhase = 0;
                        cycleIndex = 0;
                        changeState(10);
                        setState(0);
                        cameraX2 = heroX2;
                        cameraY2 = heroY;
                        updateAimTarget(true);
                        resetLanes(cameraX2, cameraY2, true);
                    }
                    // These three ifs are separate, but levelType2 holds one value, so at most one
                    // mini-game restarts. Levels 2 and 8 also clear autoPlay.
                    if (levelType2 == 2) {
                        resetGeometry();
                        initRaceMiniGame();
                        autoPlay = false;
                    }
                    if (levelType2 == 8) {
                        resetGeometry();
                        initEnemyRaceMiniGame();
                        autoPlay = false;
                    }
                    if (levelType2 == 7) {
                        resetGeometry();
                        initTrainMiniGame();
                    }
                }
                // Entry 1 resets counters and starts a new game.
                if (menuCursor == 1) {
                    resetCounters();
                    MainCanvas.instance.startGame();
                }
                return;
            }
        }
        // Confirming calls setState(5), and the key is still passed to MenuScreens afterwards.
        if (mode == 6) {
            if (keyCode == 53 || keyCode == -7) {
                MainCanvas.instance.resume();
                setState(5);
            }
            MenuScreens.instance.onKey(keyCode);
        }
        // Confirming resumes and returns to prevKnownState without passing the key to MenuScreens;
        // other keys go to MenuScreens.
        if (mode == 14) {
            if (keyCode == 53 || keyCode == -7) {
                MainCanvas.instance.resume();
                setState(prevKnownState);
                return;
            }
            MenuScreens.instance.onKey(keyCode);
        }
        // In state 50 the four direction keys choose states 51 to 54. onKeyReleased returns to 50
        // only when the key that matches the current state is released.
        if (mode == 11 || mode == 12 || mode == 20) {
            if (state == 50) {
                if (keyCode == 50) {
                    changeState(53);
                }
                if (keyCode == 56) {
                    changeState(54);
                }
                if (keyCode == 52) {
                    changeState(51);
                }
                if (keyCode == 54) {
                    changeState(52);
                }
            }
            // Example: with phaseStart at 10000, a press at 15001 gives a difference of 5001, so
            // bonusMode2 becomes 1 and the time is recorded. A press at 15000 is ignored.
            if (bonusMode2 == 2 && keyCode == 53) {
                int diff = MainCanvas.instance.elapsedMillis - phaseStart;
                if (diff > 5000) {
                    phaseStart = MainCanvas.instance.elapsedMillis;
                    bonusMode2 = 1;
                }
            }
        }
    }

    /**
     * Undoes what presses started: hero states in mode 0, directions in modes 11, 12 and 20, and
     * sub-states in modes 15 and 18. Unlike onKeyPressed, the mode checks do not return, but each
     * one tests a distinct mode.
     */
    public final void onKeyReleased(int keyCode) {
        if (mode == 0) {
            System.out.println("UpdateHeroReleaseKey:" + keyCode);
            if (state != 11) {
                // In state 37 the result depends on attackPhase: 0 goes to 38, 2 goes back to 10,
                // and 1 or 3 stay in 37.
                if (state == 37) {
                    if (attackPhase == 0) {
                        changeState(38);
                    }
                    if (attackPhase == 2) {
                        changeState(10);
                    }
                } else {
                    if (state == 60) {
                        changeState(59);
                    }
                    // Any release clears combo stages 1 and 2, not just the release of the key
                    // that set them.
                    if (comboStage == 1) {
                        setComboStage(0);
                    }
                    if (comboStage == 2) {
                        setComboStage(0);
                    }
                    if (state == 36) {
                        changeState(10);
                    }
                    if (state == 48) {
                        changeState(10);
                    }
                }
            } else {
                // A release in state 11 takes three probes one unit below the feet, at heroX2 and
                // at heroHalfWidth either side. After 300 ms, a result of 2 from any probe gives
                // 35; failing that, a held key other than 50 or 56 gives 34. An earlier release
                // always returns to 10.
                long elapsed = MainCanvas.instance.elapsedMillis - stateStartTime;
                int hitUp = checkHit(heroX2, heroY + 1, tiles, true, true, true);
                int hitMid = checkHit(heroX2 + heroHalfWidth, heroY + 1, tiles, true, true, true);
                int hitDown = checkHit(heroX2 - heroHalfWidth, heroY + 1, tiles, true, true, true);
                if (elapsed > lastSoundDelay && (hitUp == 2 || hitMid == 2 || hitDown == 2)) {
                    changeState(35);
                } else {
                    int held = MainCanvas.instance.heldKey;
                    if (elapsed > lastSoundDelay && held != 50 && held != 56) {
                        changeState(34);
                    } else {
                        changeState(10);
                    }
                }
            }
        }
        // Each direction state returns to 50 only when the key that entered it is released, so
        // releasing an unrelated key keeps the move going.
        if ((mode == 11 || mode == 12 || mode == 20) && keyCode == 50 && state == 53) {
            changeState(50);
        }
        if ((mode == 11 || mode == 12 || mode == 20) && keyCode == 56 && state == 54) {
            changeState(50);
        }
        if ((mode == 11 || mode == 12 || mode == 20) && keyCode == 52 && state == 51) {
            changeState(50);
        }
        if ((mode == 11 || mode == 12 || mode == 20) && keyCode == 54 && state == 52) {
            changeState(50);
        }
        // A direction ends only when its own key is released; for example, sub-state 4, entered
        // with key 50, ends only on the release of 50.
        if (mode == 15) {
            if (keyCode == 50 && moveDirection == 4) {
                setSubState(1);
            }
            if (keyCode == 56 && moveDirection == 5) {
                setSubState(1);
            }
            if (keyCode == 52 && moveDirection == 2) {
                setSubState(1);
            }
            if (keyCode == 54 && moveDirection == 3) {
                setSubState(1);
            }
            if (keyCode == 51 && moveDirection == 9) {
                setSubState(1);
            }
            if (keyCode == 57 && moveDirection == 10) {
                setSubState(1);
            }
            if (keyCode == 49 && moveDirection == 7) {
                setSubState(1);
            }
            if (keyCode == 55 && moveDirection == 8) {
                setSubState(1);
            }
        }
        // Uses the same pairing as mode 15: each event sub-state returns to 1 only on the release
        // of its own key.
        if (mode == 18) {
            if (keyCode == 50 && eventSubState == 4) {
                setEventState(1);
            }
            if (keyCode == 56 && eventSubState == 5) {
                setEventState(1);
            }
            if (keyCode == 52 && eventSubState == 2) {
                setEventState(1);
            }
            if (keyCode == 54 && eventSubState == 3) {
                setEventState(1);
            }
            if (keyCode == 49 && eventSubState == 7) {
                setEventState(1);
            }
            if (keyCode == 51 && eventSubState == 9) {
                setEventState(1);
            }
            if (keyCode == 55 && eventSubState == 8) {
                setEventState(1);
            }
            if (keyCode == 57 && eventSubState == 10) {
                setEventState(1);
            }
            if (keyCode == 53 && state == 63) {
                changeState(61);
            }
        }
    }

    /**
     * Maps a hero state code to a frame string. Codes 10 and 37 also depend on attackPhase, and
     * 19, 20, 32 and 33 depend on facing. Code 10 with attackPhase outside 0 to 3 has its own
     * fallback string. Code 37 with any other attackPhase falls through every later test and
     * returns "none", as do unmatched codes.
     */
    private String getFrameCode(int code) {
        if (code == 10) {
            if (this.attackPhase == 0) {
                return "62";
            }
            if (this.attackPhase == 1) {
                return "78";
            }
            if (this.attackPhase == 2) {
                return "71";
            }
            if (this.attackPhase == 3) {
                return "74";
            }
            return "30";
        }
        if (code == 11) {
            return "31";
        }
        // Codes 59 and 60 skip every test below and share a single result.
        if (code != 60 && code != 59) {
            if (code == 12) {
                return "73";
            }
            if (code == 13) {
                return "43";
            }
            if (code == 14) {
                return "44";
            }
            if (code == 15) {
                return "45";
            }
            if (code == 16) {
                return "35";
            }
            if (code == 18) {
                return "48";
            }
            if (code == 42) {
                return "26";
            }
            if (code == 43) {
                return "29";
            }
            if (code == 45) {
                return "17";
            }
            if (code == 57) {
                return "18";
            }
            if (code == 47) {
                return "22";
            }
            if (code == 46) {
                return "48";
            }
            if (code == 44) {
                return "48";
            }
            if (code == 17) {
                return "47";
            }
            if (code == 58) {
                return "20";
            }
            if (code == 19) {
                if (this.facing == 0) {
                    return "67";
                }
                return "37";
            }
            if (code == 32) {
                if (this.facing == 0) {
                    return "67";
                }
                return "38";
            }
            if (code == 33) {
                if (this.facing == 0) {
                    return "69";
                }
                return "42";
            }
            if (code == 20) {
                if (this.facing == 0) {
                    return "51";
                }
                return "52";
            }
            if (code == 21) {
                return "39";
            }
            // Codes 22 and 23 skip this block and share the result returned at its end.
            if (code != 22 && code != 23) {
                if (code == 24) {
                    return "55";
                }
                if (code == 25) {
                    return "32";
                }
                if (code == 26) {
                    return "33";
                }
                if (code == 27) {
                    return "34";
                }
                if (code == 28) {
                    return "35";
                }
                if (code == 30) {
                    return "48";
                }
                if (code == 29) {
                    return "36";
                }
                if (code == 31) {
                    return "41";
                }
                if (code == 34) {
                    return "49";
                }
                if (code == 35) {
                    return "54";
                }
                if (code == 36) {
                    return "83";
                }
                if (code == 37) {
                    if (this.attackPhase == 0) {
                        return "65";
                    }
                    if (this.attackPhase == 1) {
                        return "79";
                    }
                    if (this.attackPhase == 2) {
                        return "72";
                    }
                }
                if (code == 38) {
                    return "62";
                }
                // Codes 39 and 40, the states set when an attack hits a bossTable or barrelTable
                // entry, share one result.
                if (code != 39 && code != 40) {
                    if (code == 48) {
                        return "24";
                    }
                    if (code == 41) {
                        return "19";
                    }
                    if (code == 49) {
                        return "90";
                    }
                    return "none";
                }
                return "59";
            }
            return "40";
        }
        return "13";
    }
}
