/*
 * Holds the running game state in one shared object and turns key presses and releases into
 * changes of screen mode, hero state and level data. onKeyPressed first handles keys that apply
 * across several modes, then runs one block per mode. Mode 0 drives the hero through
 * changeHeroState, modes 15 and 18 steer with setPhase and setSavedState, the retry modes restore
 * a checkpoint or reload the level, and the dialogue modes step through soundFrames. onKeyReleased
 * leaves the held-key states entered on press, so each press handler that enters such a state
 * depends on the matching release. frameNameFor maps a hero state, with attackType and facing, to
 * a frame name.
 */
import java.util.Hashtable;
import java.util.Random;

public final class GameData {
    /**
     * Shared instance; nothing in this class assigns it.
     */
    public static GameData instance = null;
    private Random random;
    private long jumpHoldTime = 12500L;
    private long fallDelay = 13000L;
    private long diveTriggerDistance = 6000L;
    private long bonusInterval = 6000L;
    private long delayM = 3500L;
    private long delayN = 2000L;
    private long delayO = 200L;
    private long bossLaunchDelay = 7000L;
    private long tapWindow = 300L;  // 松开按键时区分短按与长按的时长
    /**
     * Read as two probe points: [0],[1] is the left edge and [2],[3] the right edge, checked one
     * pixel further out when keys 49 or 51 are pressed.
     */
    private int[] heroParams = null;
    public static int[] frameIds = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};
    public static int[] ANIM_FRAMES_B = {101, 102, 104, 105, 106, 107, 108, 110, 111, 112, 114, 115, 116, 117, 118, 119, 121, 122, 123, 124, 125, 126};
    private boolean paused = false;
    private boolean loaded = false;
    private boolean hasContinued = false;
    /**
     * With diagDropY this builds the interaction area for key 53: with the hero at (100,194) the
     * area starts at x 93, y 160 and is 14 wide and 34 high, ending at the hero's feet.
     */
    private int heroHalfWidth = 7;
    private int diagDropY = -34;
    private int hopRightOffset = 15;
    private int hopLeftOffset = 24;
    /**
     * Box for a blocker record, hanging above its position: 18 wide and 50 high. bombOffsetX
     * shifts it right only for kind 6.
     */
    private int bombHalfWidth = 9;
    private int bombHalfHeight = 50;
    private int bombOffsetX = 40;
    /**
     * Box for a particleData record, built the same way: 20 wide and 45 high, above the record's
     * position.
     */
    private int probeHalfWidth = 10;
    private int probeHalfHeight = 45;
    private int inputType = 0;
    private int heroState = 10;
    /**
     * 0 goes with keys 52 and 49, which move or probe toward the left edge; 1 goes with keys 54
     * and 51, toward the right.
     */
    private int facing = 1;
    /**
     * Start of the current hero state; on release in state 11 it gives the hold time.
     */
    private long stateStartTime = 0L;
    private int heroX = 100;
    private int heroY = 194;
    /**
     * Restored into heroX and heroY on retry when checkpointSaved is true.
     */
    private int checkpointX = 100;
    private int checkpointY = 194;
    /**
     * Set again on the key 56 hop, next to the hero's new position.
     */
    private int spawnX = heroX;
    private int spawnY = heroY;
    private int energy = 20;
    /**
     * Chooses on retry between restoring the saved arrays and a full level reload.
     */
    private boolean checkpointSaved = false;
    private int energy2 = 10000;
    public int kills = 0;
    public int score = 0;
    public int destroyedCount = 0;
    /**
     * Must be -1 for the key 35 attack to start; retry resets it to -1.
     */
    private int boostLane = -1;
    /**
     * Holds a record offset into particleData (index times 7), not a record index.
     */
    private int targetSlot = -1;
    /**
     * Chooses the frames for states 10 and 37 and what releasing in state 37 leads to.
     */
    private int attackType = 0;
    private int pendingCount = 0;
    /**
     * Selection in the retry menu, clamped to 0 (retry) or 1 (leave).
     */
    private int shotCounter = 0;
    private int lastState = -1;
    public int mode = -1;
    /**
     * Mode returned to when mode 17 is left with a confirm key.
     */
    private int returnState = -1;
    private int elapsedTime = 0;
    /**
     * On a skip in mode 5, eventIndex is set to eventTimes.length, so no entry lies past it.
     */
    private int[] eventTimes;
    private int eventIndex;
    /**
     * In mode 15, 1 means no direction held: presses act only at 1, and releasing the key that set
     * a direction sets it back to 1.
     */
    private int moveDirection = 0;
    private static int cameraX2;
    private static int cameraY2;
    private Object[] tileMap;
    private int[] enemies;
    private int[] savedEntities;
    /**
     * Records of 16 ints: [0] kind (0 is empty), [1] sub-kind, [3] and [4] position.
     */
    private int[] blockers = null;
    private int[] bullets;
    private int[] savedBullets;
    private int hitIndex = -1;
    /**
     * Records of 7 ints: [0] non-zero when used, [1] status (2 is skipped by the key 53 search),
     * [3] and [4] position, [5] the key given to findBlockerAt.
     */
    private int[] particleData;
    /**
     * Plays the same role in mode 18 that moveDirection plays in mode 15.
     */
    private int moveMode = 0;
    private int[] bullets2;
    /**
     * Time of the last switch of bossAttackMode from 2 to 1, used to space switches more than 5000
     * ms apart.
     */
    private int energyStart = 0;
    private int bossAttackMode = 2;
    /**
     * An optional "bomb" entry maps to an int[] whose [1] and [2] are the position tested by key
     * 53.
     */
    private Hashtable anchors = null;
    private int cameraMode = -1;
    private String soundName = "";
    private Hashtable soundTable = new Hashtable(10);
    private int soundIndex;
    /**
     * Pages of the current dialogue; soundIndex walks them and soundTable reloads them by
     * soundName.
     */
    private int[] soundFrames;
    public static int levelIndex = 0;
    /**
     * Indexed by MenuScreen.findThresholdIndex(levelIndex); an index outside the table counts as
     * weight 1.
     */
    public static int[] weights = {1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};

    /**
     * 按键按下处理
     */
    public final void onKeyPressed(int keyCode) {
        if ((mode == 8 || mode == 28) && (keyCode == -7 || keyCode == -7 || keyCode == 53)) {
            setState(23);
            return;
        }
        if (mode == 27 && (keyCode == -6 || keyCode == -7 || keyCode == 53)) {
            GameCanvas.instance.openGame();
            return;
        }
        if ((mode == 0 || mode == 7 || mode == 11 || mode == 15 || mode == 20 || mode == 18 || mode == 19 || mode == 26) && keyCode == -6) {
            GameCanvas.instance.pause();
            setState(17);
            return;
        }
        // Skip in mode 5: elapsedTime is set 1000000 beyond the canvas clock and eventIndex past
        // the last event. There is no return, so the key also reaches the later blocks.
        if (mode == 5 && keyCode == -6) {
            loaded = true;
            elapsedTime = GameCanvas.instance.elapsed + 1000000;
            eventIndex = eventTimes.length;
        }
        // handleKey runs first, so a confirm key acts on the focus the menu holds after this key.
        if (mode == 17) {
            MenuScreen.instance.handleKey(keyCode);
            if ((keyCode == 53 || keyCode == -7) && MenuScreen.instance.focusIndex == 0) {
                GameCanvas.instance.resume();
                // States of 20 and camera modes 8, 2 and 7 keep their hero state on resume; every
                // other hero returns to 10.
                if (heroState != 20 && cameraMode != 8 && cameraMode != 2 && cameraMode != 7) {
                    changeHeroState(10);
                }
                setState(returnState);
                return;
            }
            // Focus 1 resumes, undoes upgrades with restoreUpgrades and opens the game, leaving
            // the level.
            if ((keyCode == 53 || keyCode == -7) && MenuScreen.instance.focusIndex == 1) {
                GameCanvas.instance.resume();
                restoreUpgrades();
                setState(returnState);
                GameCanvas.instance.openGame();
                return;
            }
        }
        if (mode == 0) {
            int code = keyCode;
            GameData game = this;
            // Key 42 is the '*' character code; it switches weapon here and in mode 15.
            if (code == 42) {
                game.updateWeapon();
            }
            // Key 35 ('#') starts the special attack only when the level weight is above 3. For
            // example, threshold index 5 gives weights[5] = 3 and nothing happens, while index 6
            // gives 4 and, if the hero is in state 10 with boostLane -1, sets pendingCount 3,
            // attackType 3 and mode 15.
            if (code == 35) {
                int level = MenuScreen.instance.findThresholdIndex(levelIndex);
                int weight = 1;
                if (level >= 0 && level < weights.length) {
                    weight = weights[level];
                }
                if (weight > 3 && game.heroState == 10 && game.boostLane == -1 && game.mode == 0) {
                    game.pendingCount = 3;
                    game.attackType = 3;
                    game.setState(15);
                }
            }
            // Keys 52 and 54 set input 1 or 2, which any key release in mode 0 sets back to 0. In
            // the listed states the key only turns the hero and starts no other action.
            if (code == 52) {
                game.setInput(1);
                if (game.heroState == 18 || game.heroState == 15 || game.heroState == 26 || game.heroState == 28 || game.heroState == 27 || game.heroState == 25 || game.heroState == 30 || game.heroState == 14) {
                    game.facing = 0;
                }
            } else if (code == 54) {
                game.setInput(2);
                if (game.heroState == 18 || game.heroState == 15 || game.heroState == 26 || game.heroState == 28 || game.heroState == 27 || game.heroState == 25 || game.heroState == 30 || game.heroState == 14) {
                    game.facing = 1;
                }
            }
            // In state 59 a side key turns the hero and enters 60; the release sends it back to
            // 59.
            if (game.heroState == 59 && game.mode == 0) {
                if (code == 52) {
                    game.facing = 0;
                    game.changeHeroState(60);
                    game.updateCameraTarget(true);
                }
                if (code == 54) {
                    game.facing = 1;
                    game.changeHeroState(60);
                    game.updateCameraTarget(true);
                }
            }
            if (game.heroState == 10) {
                // The search tries particleData first, then blockers, then the "bomb" anchor. A
                // hit in one stage breaks out before the next stage, so the first match wins.
                if (code == 53) {
                    // 依次查找英雄面前可交互的目标：particleData 中的对象、blockers 中的对象、炸弹
                    GameData game1 = game;
                    int i = 0;
                    // Rect takes x, y, width and height; the height is -diagDropY, so the area
                    // spans from 34 pixels above the feet down to them.
                    Rect area = new Rect(game1.heroX - game1.heroHalfWidth, game1.heroY + game1.diagDropY, game1.heroHalfWidth << 1, -game1.diagDropY);
                    int found = 0;
                    while (true) {
                        // Once every particleData record has been checked, the blockers are
                        // searched inside this branch, and the break below then leaves the outer
                        // loop.
                        if (i == game1.particleData.length / 7) {
                            int b = 0;
                            while (true) {
                                if (b == game1.blockers.length / 16) {
                                    int[] pos;
                                    // Checked only in camera mode 1 and when the anchor exists;
                                    // the anchor's point must fall inside the hero area.
                                    if (game1.cameraMode == 1 && game1.anchors.containsKey("bomb") && area.contains((pos = (int[]) game1.anchors.get("bomb"))[1], pos[2])) {
                                        game1.changeHeroState(48);
                                        found = 1;
                                    }
                                    break;
                                } else {
                                    int base = b * 16;
                                    int kind;
                                    int sub;
                                    // Only blockers of kind 1 or 6 with sub-kind 3, 4 or 5 can be
                                    // used. For a blocker at (200,300) the kind 1 box is x 191, y
                                    // 250, 18 by 50; the kind 6 box starts at x 231.
                                    if ((kind = game1.blockers[base]) != 0 && ((kind == 1 || kind == 6) && ((sub = game1.blockers[base + 1]) == 4 || sub == 5 || sub == 3))) {
                                        Rect box = null;
                                        if (kind == 1) {
                                            box = new Rect(game1.blockers[base + 3] - game1.bombHalfWidth, game1.blockers[base + 4] - game1.bombHalfHeight, game1.bombHalfWidth << 1, game1.bombHalfHeight);
                                        }
                                        if (kind == 6) {
                                            box = new Rect(game1.blockers[base + 3] + game1.bombOffsetX - game1.bombHalfWidth, game1.blockers[base + 4] - game1.bombHalfHeight, game1.bombHalfWidth << 1, game1.bombHalfHeight);
                                        }
                                        if (box.intersects(area)) {
                                            game1.changeHeroState(40);
                                            found = 1;
                                            // This break only leaves the blocker loop; the break
                                            // after it ends the whole search.
                                            break;
                                        }
                                    }
                                    b++;
                                }
                            }
                            break;
                        }
                        int i5 = i * 7;
                        int base;
                        Rect box;
                        // An entry counts when it is used, its status is not 2 and its box
                        // overlaps the hero area.
                        if ((base = game1.particleData[i5]) != 0 && game1.particleData[i5 + 1] != 2 && (box = new Rect(game1.particleData[i5 + 3] - game1.probeHalfWidth, game1.particleData[i5 + 4] - game1.probeHalfHeight, game1.probeHalfWidth << 1, game1.probeHalfHeight)).intersects(area)) {
                            int sub;
                            // findBlockerAt gives a blocker record offset or -1. A linked entry
                            // needs a blocker of sub-kind 3, 4 or 5, while an entry with no
                            // blocker is always usable.
                            if ((sub = game1.findBlockerAt(game1.particleData[i5 + 5])) != -1) {
                                int subKind;
                                if ((subKind = game1.blockers[sub + 1]) == 5 || subKind == 4 || subKind == 3) {
                                    game1.targetSlot = i5;
                                    game1.changeHeroState(39);
                                    found = 1;
                                }
                            } else {
                                game1.targetSlot = i5;
                                game1.changeHeroState(39);
                                found = 1;
                            }
                            // The search stops at the first overlapping entry even when its
                            // blocker has another sub-kind; found then stays 0 and the hero enters
                            // 37.
                            break;
                        }
                        i++;
                        continue;
                    }
                    // With no target the hero enters 37, and what follows depends on attackType
                    // when the key is released.
                    if (found == 0) {
                        game.changeHeroState(37);
                    }
                }
                if (code == 52) {
                    game.facing = 0;
                    game.tryWalkStep(game.facing);
                } else if (code == 54) {
                    game.facing = 1;
                    game.tryWalkStep(game.facing);
                    System.out.println(new StringBuffer().append("UpdateHeroPressKey( int keyCode )").append(code).toString());
                } else if (code == 51) {
                    game.facing = 1;
                    int hit;
                    if ((hit = game.isBlocked(game.heroParams[2] + 1, game.heroParams[3], game.tileMap, false, true, true)) == 0) {
                        game.changeHeroState(13);
                    } else {
                        game.changeHeroState(25);
                    }
                } else if (code == 49) {
                    game.facing = 0;
                    int hit;
                    if ((hit = game.isBlocked(game.heroParams[0] - 1, game.heroParams[1], game.tileMap, false, true, true)) == 0) {
                        game.changeHeroState(13);
                    } else {
                        game.changeHeroState(25);
                    }
                } else if (code == 50) {
                    game.changeHeroState(25);
                } else if (code == 56) {
                    int hit;
                    if ((hit = game.isBlocked(game.heroX, game.heroY + 1, game.tileMap, true, true, true)) == 2) {
                        game.spawnY = game.heroY + 1;
                        if (game.scanTileAbove(game.heroX, game.heroY + 1) == 0) {
                            game.facing = 1;
                            game.heroX = game.findFreeY(game.heroX, game.heroY + 1, 1) + game.hopRightOffset;
                            game.spawnX = game.heroX - game.hopRightOffset + 1;
                        } else {
                            game.facing = 0;
                            game.heroX = game.findFreeY(game.heroX, game.heroY + 1, 0) - game.hopLeftOffset;
                            game.spawnX = game.heroX + game.hopLeftOffset - 1;
                        }
                        game.changeHeroState(24);
                    } else {
                        game.changeHeroState(36);
                    }
                }
            }
            // In state 20, key 50 or a key toward the facing side gives 21, a straight key away
            // from it or key 56 gives 22, and a diagonal key away gives 23.
            if (game.heroState == 20) {
                if (code == 50 || code == 54 && game.facing == 1 || code == 51 && game.facing == 1 || code == 52 && game.facing == 0 || code == 49 && game.facing == 0) {
                    game.changeHeroState(21);
                }
                if (code == 52 && game.facing == 1 || code == 54 && game.facing == 0) {
                    game.changeHeroState(22);
                }
                if (code == 49 && game.facing == 1 || code == 51 && game.facing == 0) {
                    game.changeHeroState(23);
                }
                if (code == 56) {
                    game.changeHeroState(22);
                }
            }
            return;
        }
        if (mode == 15) {
            // Direction keys act only when none is held, so a second direction key is ignored
            // until the first is released.
            if (moveDirection == 1) {
                if (keyCode == 50) {
                    setPhase(4);
                }
                if (keyCode == 56) {
                    setPhase(5);
                }
                if (keyCode == 52) {
                    setPhase(2);
                }
                if (keyCode == 54) {
                    setPhase(3);
                }
                if (keyCode == 49) {
                    setPhase(7);
                }
                if (keyCode == 55) {
                    setPhase(8);
                }
                if (keyCode == 51) {
                    setPhase(9);
                }
                if (keyCode == 57) {
                    setPhase(10);
                }
            }
            if (keyCode == 42) {
                updateWeapon();
            }
            // '#' leaves mode 15 for mode 0 and clears the special attack that key 35 set up in
            // mode 0.
            if (keyCode == 35) {
                setState(0);
                attackType = 0;
                pendingCount = 0;
            }
            if ((keyCode == 53 || keyCode == -7) && moveDirection == 1) {
                setPhase(6);
            }
        }
        if (mode == 18) {
            if (moveMode == 1) {
                if (keyCode == 50) {
                    setSavedState(4);
                }
                if (keyCode == 56) {
                    setSavedState(5);
                }
                if (keyCode == 52) {
                    setSavedState(2);
                }
                if (keyCode == 54) {
                    setSavedState(3);
                }
                if (keyCode == 49) {
                    setSavedState(7);
                }
                if (keyCode == 51) {
                    setSavedState(9);
                }
                if (keyCode == 55) {
                    setSavedState(8);
                }
                if (keyCode == 57) {
                    setSavedState(10);
                }
            }
            // Key 53 enters 63 only from 61 or 62 and with no direction held; its release returns
            // the hero to 61.
            if (keyCode == 53 && moveMode == 1 && (heroState == 61 || heroState == 62)) {
                changeHeroState(63);
            }
        }
        // Up and down move the selection and are then clamped: key 50 at 0 gives -1, which clamps
        // to 0. stop2 runs for every key in these modes.
        if (mode == 4 || mode == 13 || mode == 22 || mode == 26) {
            if (keyCode == 50) {
                shotCounter--;
            }
            if (keyCode == 56) {
                shotCounter++;
            }
            shotCounter = MathUtil2.clamp(shotCounter, 0, 1);
            SoundPlayer.stop2();
            if (keyCode == 53 || keyCode == -7) {
                if (shotCounter == 0) {
                    GameData game = this;
                    hitIndex = -1;
                    game.boostLane = -1;
                    if (game.cameraMode != 2 && game.cameraMode != 7 && game.cameraMode != 8) {
                        // The arrays are copied element by element, so savedEntities and
                        // savedBullets must be at least as long as enemies and bullets.
                        if (game.checkpointSaved) {
                            // 从检查点恢复
                            GameData game1 = game;
                            for (int i = 0; i != game1.enemies.length; i++) {
                                game1.enemies[i] = game1.savedEntities[i];
                            }
                            for (int i = 0; i != game1.bullets.length; i++) {
                                game1.bullets[i] = game1.savedBullets[i];
                            }
                            game1.heroX = game1.checkpointX;
                            game1.heroY = game1.checkpointY;
                            // Every used particleData record goes back to status 1, so entries
                            // skipped by the key 53 search can be used again.
                            for (int i = 0; i != game1.particleData.length / 7; i++) {
                                int base = i * 7;
                                int kind;
                                if ((kind = game1.particleData[base]) != 0) {
                                    game1.particleData[base + 1] = 1;
                                }
                            }
                            game1.energy = 100;
                            game1.energy2 = 10000;
                        } else {
                            // With no checkpoint the run starts over: upgrades are undone,
                            // counters are cleared and the level is reset and loaded again.
                            restoreUpgrades();
                            game.kills = 0;
                            game.score = 0;
                            game.destroyedCount = 0;
                            game.energy = 100;
                            game.resetLevel();
                            game.loadLevel();
                        }
                        // Shared by both paths: the hero goes back to state 10 in mode 0 and the
                        // camera is placed on the hero at once.
                        game.paused = true;
                        game.loaded = false;
                        game.attackType = 0;
                        game.pendingCount = 0;
                        game.changeHeroState(10);
                        game.setState(0);
                        cameraX2 = game.heroX;
                        cameraY2 = game.heroY;
                        game.updateCameraTarget(true);
                        game.setTrackTargets(cameraX2, cameraY2, true);
                    }
                    // Camera modes 2, 7 and 8 skip the block above and use their own restart, and
                    // only 2 and 8 clear hasContinued.
                    if (game.cameraMode == 2) {
                        game.resetLevel();
                        game.restartStageMode2();
                        game.hasContinued = false;
                    }
                    if (game.cameraMode == 8) {
                        game.resetLevel();
                        game.restartStageMode8();
                        game.hasContinued = false;
                    }
                    if (game.cameraMode == 7) {
                        game.resetLevel();
                        game.restartStageMode7();
                    }
                }
                // Choice 1 undoes upgrades and leaves the level.
                if (shotCounter == 1) {
                    restoreUpgrades();
                    GameCanvas.instance.openGame();
                }
                return;
            }
        }
        if (mode == 6) {
            if (keyCode == 53 || keyCode == -7) {
                setState(5);
            }
            MenuScreen.instance.handleKey(keyCode);
        }
        // Confirm resumes to lastState; other keys move the menu.
        if (mode == 14) {
            if (keyCode == 53 || keyCode == -7) {
                GameCanvas.instance.resume();
                setState(lastState);
                return;
            }
            MenuScreen.instance.handleKey(keyCode);
        }
        // Confirm moves to the next page. With three pages, confirm on page 2 makes soundIndex 3
        // and ends the dialogue. Mode 30 then goes to mode 8 with hero state 49, mode 31 reloads
        // soundFrames by soundName and restarts in mode 29, and other modes resume mode 0.
        if (mode == 29 || mode == 30 || mode == 31) {
            if (keyCode == 53 || keyCode == -7) {
                soundIndex++;
                if (soundIndex >= soundFrames.length) {
                    if (mode == 30) {
                        setState(8);
                        changeHeroState(49);
                    } else {
                        if (mode == 31) {
                            setState(29);
                            soundFrames = (int[]) soundTable.get(soundName);
                            soundIndex = 0;
                            return;
                        }
                        GameCanvas.instance.resume();
                        setState(0);
                    }
                }
                return;
            }
            MenuScreen.instance.handleKey(keyCode);
        }
        if (mode == 11 || mode == 12 || mode == 20) {
            // In state 50 each direction key enters its own state, and releasing that key returns
            // the hero to 50.
            if (heroState == 50) {
                if (keyCode == 50) {
                    changeHeroState(53);
                }
                if (keyCode == 56) {
                    changeHeroState(54);
                }
                if (keyCode == 52) {
                    changeHeroState(51);
                }
                if (keyCode == 54) {
                    changeHeroState(52);
                }
            }
            int gap;
            // Switches only when more than 5000 ms have passed since energyStart: with energyStart
            // 10000, time 15001 switches and time 15000 does not.
            if (bossAttackMode == 2 && keyCode == 53 && (gap = GameCanvas.instance.elapsed - energyStart) > 5000) {
                energyStart = GameCanvas.instance.elapsed;
                bossAttackMode = 1;
            }
        }
    }

    /**
     * 按键松开处理
     */
    public final void onKeyReleased(int keyCode) {
        if (mode == 0) {
            int code = keyCode;
            GameData game = this;
            System.out.println(new StringBuffer().append("UpdateHeroReleaseKey:").append(code).toString());
            // Release from state 11: a hold no longer than tapWindow always gives 10. A longer
            // hold gives 35 when any of the centre, right or left points below the feet reports 2.
            // Otherwise it gives 34 unless the key still held is 50 or 56, which also gives 10.
            if (game.heroState == 11) {
                GameData game1 = game;
                long held = GameCanvas.instance.elapsed - game1.stateStartTime;
                int centerHit = game1.isBlocked(game1.heroX, game1.heroY + 1, game1.tileMap, true, true, true);
                int rightHit = game1.isBlocked(game1.heroX + game1.heroHalfWidth, game1.heroY + 1, game1.tileMap, true, true, true);
                int leftHit = game1.isBlocked(game1.heroX - game1.heroHalfWidth, game1.heroY + 1, game1.tileMap, true, true, true);
                if (held > game1.tapWindow && (centerHit == 2 || rightHit == 2 || leftHit == 2)) {
                    game1.changeHeroState(35);
                } else {
                    int currentKey;
                    if (held > game1.tapWindow && (currentKey = GameCanvas.instance.currentKey) != 50 && currentKey != 56) {
                        game1.changeHeroState(34);
                    } else {
                        game1.changeHeroState(10);
                    }
                }
            } else if (game.heroState == 37) {
                if (game.attackType == 0) {
                    game.changeHeroState(38);
                }
                if (game.attackType == 2) {
                    game.changeHeroState(10);
                }
            } else {
                if (game.heroState == 60) {
                    game.changeHeroState(59);
                }
                // Runs for any key released in mode 0, not only 52 or 54, so releasing any key
                // clears the side input.
                if (game.inputType == 1) {
                    game.setInput(0);
                }
                if (game.inputType == 2) {
                    game.setInput(0);
                }
                if (game.heroState == 36) {
                    game.changeHeroState(10);
                }
                if (game.heroState == 48) {
                    game.changeHeroState(10);
                }
            }
        }
        if (mode == 11 || mode == 12 || mode == 20) {
            if (keyCode == 50 && heroState == 53) {
                changeHeroState(50);
            }
            if (keyCode == 56 && heroState == 54) {
                changeHeroState(50);
            }
            if (keyCode == 52 && heroState == 51) {
                changeHeroState(50);
            }
            if (keyCode == 54 && heroState == 52) {
                changeHeroState(50);
            }
        }
        // Only releasing the key that set the current direction returns it to 1; releasing another
        // key changes nothing.
        if (mode == 15) {
            if (keyCode == 50 && moveDirection == 4) {
                setPhase(1);
            }
            if (keyCode == 56 && moveDirection == 5) {
                setPhase(1);
            }
            if (keyCode == 52 && moveDirection == 2) {
                setPhase(1);
            }
            if (keyCode == 54 && moveDirection == 3) {
                setPhase(1);
            }
            if (keyCode == 51 && moveDirection == 9) {
                setPhase(1);
            }
            if (keyCode == 57 && moveDirection == 10) {
                setPhase(1);
            }
            if (keyCode == 49 && moveDirection == 7) {
                setPhase(1);
            }
            if (keyCode == 55 && moveDirection == 8) {
                setPhase(1);
            }
        }
        if (mode == 18) {
            if (keyCode == 50 && moveMode == 4) {
                setSavedState(1);
            }
            if (keyCode == 56 && moveMode == 5) {
                setSavedState(1);
            }
            if (keyCode == 52 && moveMode == 2) {
                setSavedState(1);
            }
            if (keyCode == 54 && moveMode == 3) {
                setSavedState(1);
            }
            if (keyCode == 49 && moveMode == 7) {
                setSavedState(1);
            }
            if (keyCode == 51 && moveMode == 9) {
                setSavedState(1);
            }
            if (keyCode == 55 && moveMode == 8) {
                setSavedState(1);
            }
            if (keyCode == 57 && moveMode == 10) {
                setSavedState(1);
            }
            if (keyCode == 53 && heroState == 63) {
                changeHeroState(61);
            }
        }
    }

    /**
     * 英雄状态 -> 显示帧名
     */
    private String frameNameFor(int id) {
        if (id == 10) {
            if (attackType == 0) return "62";
            if (attackType == 1) return "78";
            if (attackType == 2) return "71";
            if (attackType == 3) return "74";
            return "30";
        }
        if (id == 11) return "31";
        if (id == 60 || id == 59) return "13";
        if (id == 12) return "73";
        if (id == 13) return "43";
        if (id == 14) return "44";
        if (id == 15) return "45";
        if (id == 16) return "35";
        if (id == 18) return "48";
        if (id == 42) return "26";
        if (id == 43) return "29";
        if (id == 45) return "17";
        if (id == 57) return "18";
        if (id == 47) return "22";
        if (id == 46) return "48";
        if (id == 44) return "48";
        if (id == 17) return "47";
        if (id == 58) return "20";
        if (id == 19) return facing == 0 ? "67" : "37";
        if (id == 32) return facing == 0 ? "67" : "38";
        if (id == 33) return facing == 0 ? "69" : "42";
        if (id == 20) return facing == 0 ? "51" : "52";
        if (id == 21) return "39";
        if (id == 22 || id == 23) return "40";
        if (id == 24) return "55";
        if (id == 25) return "32";
        if (id == 26) return "33";
        if (id == 27) return "34";
        if (id == 28) return "35";
        if (id == 30) return "48";
        if (id == 29) return "36";
        if (id == 31) return "41";
        if (id == 34) return "49";
        if (id == 35) return "54";
        if (id == 36) return "83";
        if (id == 37) {
            if (attackType == 0) return "65";
            if (attackType == 1) return "79";
            if (attackType == 2) return "72";
        }
        if (id == 38) return "62";
        if (id == 39 || id == 40) return "59";
        if (id == 48) return "24";
        if (id == 41) return "19";
        if (id == 49) return "90";
        return "none";
    }
}
