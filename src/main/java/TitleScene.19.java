/*
 * Runs a hero's movement, damage, region triggers and phase cycling as a numbered state machine,
 * and saves and loads progress. Most transitions stamp MainCanvas.instance.elapsedMillis into a
 * start-time field, and later updates measure elapsed time from that stamp. updateMovement
 * recomputes position from an anchor and drags a camera offset behind it. updateEnemies scans
 * effects in 8-int records, and checkTriggers scans explosions in 7-int records. saveGame and
 * loadGame move the same fields through MathUtil2's shared streams in one fixed order.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

public final class TitleScene {
    private Random random;
    /**
     * Speeds are scaled by 1/100000 per millisecond in updateMovement, so 12500 gives 100 units
     * after 800 ms (12500*800/100000).
     */
    private long dashSpeed2 = 12_500;
    private long panSpeedY = 13_000;
    private long attackDelay = 4_000;
    private long longTimeout = 8_000;
    private long bombPeriod = 100;
    private long cooldownTime = 3_500;
    private long blinkDelay2 = 2_000;
    private long delayTiny = 200;
    private long diveSpeed = 4_500;
    private long idleTimeout2 = 2_000;
    /**
     * Stays null until resetGame or loadGame assigns it, and saveGame writes whatever it holds.
     */
    private static int[] savedCounters = null;
    public int difficulty = 0;
    /**
     * Has 22 entries, the same length as achieved.
     */
    public static int[] frameIds = new int[] { 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100 };
    public static boolean[] achieved = new boolean[22];
    private int comboCount = 0;
    private int eventCount = 0;
    private int coins = 0;
    private boolean[] blockedFlags;
    private boolean[] blockedFlagsB;
    private boolean[] missFlags;
    private boolean[] clearFlags;
    private boolean autoPlay = false;
    private int spawnOffsetX = 35;
    private int spawnOffsetY = 40;
    private static int lastMode = 0;
    private int state = 10;
    private int facing = 1;
    private long stateStartTime = 0L;
    private int heroX2 = 100;
    private int heroY = 194;
    private int anchorX = 0;
    private int anchorY = 0;
    private int health = 20;
    /**
     * Starts far in the past so isIdle's timer test fails at start: at elapsedMillis 0 the gap is
     * 10000, not under idleTimeout2's 2000.
     */
    private int lastEventTime = -10_000;
    /**
     * Kept within 0..10000 by setSubState, which spends getCooldown(attackPhase) from it.
     */
    private int energy = 10_000;
    public int phase = 0;
    private int targetIndex = -1;
    private int attackPhase = 0;
    private int cycleIndex = 0;
    private int menuCursor = 0;
    private int prevKnownState = -1;
    public int mode = -1;
    private int startTime;
    private int pendingState = -1;
    private int lastTime = 0;
    private int targetX = 0;
    private int targetY = 0;
    private int moveDirection = 0;
    private int originX = 0;
    private int originY = 0;
    private int cameraX = 0;
    private int cameraY = 0;
    private int moveStartTime = 0;
    private Rect cameraBounds = null;
    private Rect panelBox = null;
    private static int[] camX;
    private static int[] camY;
    private int[] cameraPoints;
    private int activeEnemyIndex = -1;
    /**
     * Holds records of 7 ints: active flag (1), x min, x max, y min, y max, a fired flag, and the
     * trigger id copied to currentTrigger.
     */
    private int[] explosions;
    private int currentTrigger = -1;
    /**
     * Holds records of 8 ints. Kind 0 marks a free slot, +1 is x and +2 is y for large and huge
     * kinds, +4 is tested for zero, and +5 serves as y for small, drop and tiny kinds.
     */
    private int[] effects;
    private int kindLarge = 1;
    private int kindSmall = 2;
    private int dropKind = 3;
    private int kindTiny = 4;
    private int kindHuge = 5;
    private int bombX = -1;
    private int bombY = -1;
    private int moveToX = -1;
    private int moveToY = -1;
    private int eventX = 0;
    private int eventY = 0;
    private int eventSubState = 0;
    private int prevEventX = 0;
    private int prevEventY = 0;
    private int eventTime = 0;
    private int phase2 = 0;
    private int cameraOffsetX = 0;
    private int cameraOffsetY = 0;
    private int lastHitTime2 = 0;
    /**
     * Limits cameraOffsetX to 0..240 and cameraOffsetY to 103..362.
     */
    private Rect cameraBounds2 = new Rect(0, 103, 240, 259);
    /**
     * Limits heroX2 to 48..288 and heroY to 89..237, except heroY while state is 64.
     */
    private Rect mapBounds = new Rect(48, 89, 240, 148);
    /**
     * Half sizes of the hero's hit box, which is 54 by 90 around (heroX2, heroY).
     */
    private int halfW = 27;
    private int halfH = 45;
    private Hashtable anchorTable = null;
    private int levelType2 = -1;
    public static int frameCounter = 0;
    public static int maxLevel = 1;
    private static int[] phaseCycle = new int[] { 0, 1, 2, 3, 4 };
    /**
     * Indexed by level and gives how many entries of phaseCycle advancePhase may visit, from 1 to
     * 5.
     */
    public static int[] levelTable = { 1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5 };


    private void updateMovement() {
        long t;
        // Position is recomputed from the anchor and elapsed time on every call, not stepped, so
        // frame timing does not accumulate error.
        t = MainCanvas.instance.elapsedMillis - this.stateStartTime;
        if (this.state == 51) {
            this.heroX2 = this.anchorX - (int) (this.dashSpeed2 * t / 100000L);
        }

        if (this.state == 52) {
            this.heroX2 = this.anchorX + (int) (this.dashSpeed2 * t / 100000L);
        }

        if (this.state == 53) {
            this.heroY = this.anchorY - (int) (this.panSpeedY * t / 100000L);
        }

        if (this.state == 54) {
            this.heroY = this.anchorY + (int) (this.panSpeedY * t / 100000L);
        }

        // Moves up at the same rate as state 53, but the vertical clamp below is skipped for this
        // state, so the hero can leave the map's top edge.
        if (this.state == 64) {
            this.heroY = this.anchorY - (int) (this.panSpeedY * t / 100000L);
        }

        // Clamping follows the movement, so a dash that overshoots stops at the map edge while t
        // keeps growing.
        this.heroX2 = MathUtil2.clamp(this.heroX2, this.mapBounds.x, this.mapBounds.x + this.mapBounds.width);
        if (this.state != 64) {
            this.heroY = MathUtil2.clamp(this.heroY, this.mapBounds.y, this.mapBounds.y + this.mapBounds.height);
        }

        // Dead zone: the camera moves only when the hero strays more than 20 from cameraOffsetX,
        // e.g. hero 150 and offset 100 gives 50 > 20, so the offset becomes 130.
        if (this.heroX2 - this.cameraOffsetX < -20) {
            this.cameraOffsetX = this.heroX2 + 20;
        }

        if (this.heroX2 - this.cameraOffsetX > 20) {
            this.cameraOffsetX = this.heroX2 - 20;
        }

        // The vertical dead zone is asymmetric: the hero may sit between 14 and 59 below
        // cameraOffsetY.
        if (this.heroY - this.cameraOffsetY < 14) {
            this.cameraOffsetY = this.heroY - 14;
        }

        if (this.heroY - this.cameraOffsetY > 59) {
            this.cameraOffsetY = this.heroY - 59;
        }

        // Applied after the dead zone, so these bounds win when the two disagree.
        this.cameraOffsetX = MathUtil2.clamp(this.cameraOffsetX, this.cameraBounds2.x, this.cameraBounds2.x + this.cameraBounds2.width);
        this.cameraOffsetY = MathUtil2.clamp(this.cameraOffsetY, this.cameraBounds2.y, this.cameraBounds2.y + this.cameraBounds2.height);
    }

    private void updateEnemies() {
        boolean recentlyHit;
        Rect hitBox;
        recentlyHit = false;
        // no further damage within two seconds of the last hit
        if (MainCanvas.instance.elapsedMillis - this.lastHitTime2 < 2_000) {
            recentlyHit = true;
        }

        // Only whole 8-int records are visited, and effects must already be allocated.
        for (int index = 0; index != this.effects.length / 8; ++index) {
            int base;
            base = index * 8;
            if (this.effects[base] != 0) {
                // When +4 reaches zero, a large or huge effect always ends here: it leaves mark
                // 11, frees its slot and calls resetCycle. Only then is it tested against the
                // hero.
                if ((this.effects[base] == this.kindLarge || this.effects[base] == this.kindHuge) && this.effects[base + 4] == 0) {
                    this.addHitMark(11, this.effects[base + 1], this.effects[base + 2]);
                    this.effects[base] = 0;
                    this.resetCycle();
                    // Built as corner plus size, the same way checkTriggers builds its areas: 54
                    // wide and 90 tall, centred on the hero.
                    hitBox = new Rect(this.heroX2 - this.halfW, this.heroY - this.halfH, this.halfW << 1, this.halfH << 1);
                    if (hitBox.contains(this.effects[base + 1], this.effects[base + 2]) && !recentlyHit) {
                        this.addHitMark(10, this.effects[base + 1], this.effects[base + 2]);
                        // Each hit costs 10 health. From the starting 20, two hits reach 0, after
                        // which this branch stops applying damage. Every hit also sets autoPlay.
                        if (this.health > 0) {
                            this.lastHitTime2 = MainCanvas.instance.elapsedMillis;
                            this.addHitMark(2, this.heroX2, this.heroY);
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            autoPlay = true;
                        }
                    }
                }

                // Small and drop effects are freed once +5 passes 891, and they are tested at (x,
                // +5) rather than (x, +2).
                if (this.effects[base] == this.kindSmall || this.effects[base] == this.dropKind) {
                    if (this.effects[base + 5] > 891) {
                        this.effects[base] = 0;
                    }

                    hitBox = new Rect(this.heroX2 - this.halfW, this.heroY - this.halfH, this.halfW << 1, this.halfH << 1);
                    if (hitBox.contains(this.effects[base + 1], this.effects[base + 5]) && !recentlyHit) {
                        this.addHitMark(12, this.effects[base + 1], this.effects[base + 5]);
                        if (this.health > 0) {
                            this.lastHitTime2 = MainCanvas.instance.elapsedMillis;
                            this.addHitMark(2, this.heroX2, this.heroY);
                            // The slot is freed on a hit, so one effect damages at most once.
                            this.effects[base] = 0;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            autoPlay = true;
                        }
                    }
                }

                // Tiny effects use the opposite limit and are freed once +5 falls below -99.
                if (this.effects[base] == this.kindTiny) {
                    if (this.effects[base + 5] < -99) {
                        this.effects[base] = 0;
                    }

                    hitBox = new Rect(this.heroX2 - this.halfW, this.heroY - this.halfH, this.halfW << 1, this.halfH << 1);
                    if (hitBox.contains(this.effects[base + 1], this.effects[base + 5]) && !recentlyHit) {
                        this.addHitMark(12, this.effects[base + 1], this.effects[base + 5]);
                        if (this.health > 0) {
                            this.lastHitTime2 = MainCanvas.instance.elapsedMillis;
                            this.addHitMark(2, this.heroX2, this.heroY);
                            this.effects[base] = 0;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            --this.health;
                            autoPlay = true;
                        }
                    }
                }
            }
        }
    }

    private void checkTriggers() {
        for (int index = 0; index != this.explosions.length / 7; ++index) {
            Rect area;
            int base = index * 7;
            // Active records fire only while mode is 0. setState(14) changes mode, so at most one
            // trigger fires per call.
            if (this.explosions[base] == 1 && this.mode == 0) {
                // Corner and size come from the record's min and max values, e.g. x 10..50 and y
                // 20..60 give a 40 by 40 area at (10,20).
                area = new Rect(this.explosions[base + 1], this.explosions[base + 3], this.explosions[base + 2] - this.explosions[base + 1], this.explosions[base + 4] - this.explosions[base + 3]);
                // The fired flag at +5 makes each trigger one-shot, and the hero must be in state
                // 10, 11 or 60.
                if (area.contains(this.heroX2, this.heroY) && (state == 11 || state == 10 || state == 60) && this.explosions[base + 5] == 0) {
                    this.explosions[base + 5] = 1;
                    this.currentTrigger = this.explosions[base + 6];
                    this.setState(14);
                    MenuScreens.instance.setScreen(1);
                    // The hero resumes state 59 when attackPhase is 4, otherwise state 10.
                    if (this.attackPhase != 4) {
                        this.changeState(10);
                    } else {
                        this.changeState(59);
                    }

                    MainCanvas.instance.pause();
                }
            }
        }
    }

    /**
     * Fills four slots, so bounds needs length 4 or more. Defaults are [0]=0, [1]=Camera X, [2]=0,
     * [3]=Camera Y, and later blocks override them.
     */
    private void fillCameraState(int[] bounds) {
        int[] entry;
        bounds[0] = 0;
        bounds[1] = Camera.getX();
        bounds[2] = 0;
        bounds[3] = Camera.getY();
        // An active enemy supplies slots 0 and 1 from cameraPoints at activeEnemyIndex+1 and +2.
        if (this.activeEnemyIndex != -1) {
            bounds[0] = this.cameraPoints[this.activeEnemyIndex + 1];
            bounds[1] = this.cameraPoints[this.activeEnemyIndex + 2];
        }

        // anchorTable must be non-null for level types 1 and 6, and its entries are read as int
        // arrays.
        if (this.levelType2 == 1 && this.anchorTable.containsKey("cam")) {
            entry = (int[]) this.anchorTable.get("cam");
            bounds[2] = entry[2];
        }

        if (this.levelType2 == 6) {
            if (this.anchorTable.containsKey("CAM1")) {
                entry = (int[]) this.anchorTable.get("CAM1");
                bounds[0] = entry[1];
            }

            if (this.anchorTable.containsKey("CAM2")) {
                entry = (int[]) this.anchorTable.get("CAM2");
                bounds[1] = entry[1];
            }

            if (this.anchorTable.containsKey("CAM3")) {
                entry = (int[]) this.anchorTable.get("CAM3");
                bounds[3] = entry[2];
            }
        }
    }

    private boolean isIdle() {
        // True within idleTimeout2 ms of lastEventTime, or at any time in states 41, 43, 59 or 60.
        return MainCanvas.instance.elapsedMillis - this.lastEventTime < this.idleTimeout2 || this.state == 41 || state == 43 || state == 59 || state == 60;
    }

    private void setState(int newMode) {
        int previousMode = this.mode;
        this.prevKnownState = previousMode;
        this.mode = newMode;
        this.startTime = MainCanvas.instance.elapsedMillis;
        // Mode 17 remembers the mode it interrupted in pendingState before showing screen 5.
        if (newMode == 17) {
            this.pendingState = previousMode;
            MenuScreens.instance.setScreen(5);
        }

        // mode already equals newMode here, so the mixed tests all check the new mode.
        if (newMode == 4 || this.mode == 13 || this.mode == 22 || this.mode == 26) {
            this.menuCursor = 0;
            AssetLoader.playSound(2);
        }

        if (newMode == 8 || newMode == 12 || newMode == 21 || newMode == 28 || newMode == 24 || newMode == 25 || newMode == 19) {
            AssetLoader.playSound(1);
        }

        int[] bomb;
        // The spawn target appears only when mode 15 is entered from mode 0. It lands spawnOffsetX
        // in front of the hero (facing 0 is toward smaller x) and spawnOffsetY above. Hero
        // (100,194) facing 1 gives (135,154).
        if (newMode == 15 && previousMode == 0) {
            if (this.facing == 0) {
                this.targetX = this.heroX2 - this.spawnOffsetX;
            } else {
                this.targetX = this.heroX2 + this.spawnOffsetX;
            }

            this.targetY = this.heroY - this.spawnOffsetY;
            this.cameraX = this.targetX;
            this.cameraY = this.targetY;
            // Both boxes are placed relative to the hero. Hero (100,194) gives cameraBounds at
            // (20,95) sized 160 by 198, and panelBox at (-76,-29) sized 352 by 423.
            this.cameraBounds = new Rect(this.heroX2 - 200 + 120, this.heroY - 247 + 148, 160, 198);
            this.panelBox = new Rect(this.heroX2 - 200 + 24, this.heroY - 247 + 24, 352, 423);
            // Called after targetX and targetY are set, so setSubState copies the new target into
            // the origin.
            this.setSubState(1);
        }

        // Needs camX and camY allocated and a "bomb" entry in anchorTable, whose slots 1 and 2
        // hold the position.
        if (newMode == 7) {
            this.moveToX = camX[0];
            this.moveToY = camY[0];
            bomb = (int[]) this.anchorTable.get("bomb");
            this.bombX = bomb[1];
            this.bombY = bomb[2];
        }

        if (newMode == 5) {
            this.lastTime = MainCanvas.instance.elapsedMillis;
        }
    }

    private void setSubState(int direction) {
        // Direction 6 costs energy. If energy is short, the request is dropped completely:
        // direction, timestamp and origin stay unchanged.
        if (direction == 6 && this.energy < this.getCooldown(this.attackPhase)) {
            return;
        }

        if (direction == 6) {
            this.energy -= this.getCooldown(this.attackPhase);
            this.energy = MathUtil2.clamp(this.energy, 0, 10_000);
        }

        // The target is snapshotted as the origin together with the time, so later motion can be
        // measured from this point.
        this.moveDirection = direction;
        this.moveStartTime = MainCanvas.instance.elapsedMillis;
        this.originX = this.targetX;
        this.originY = this.targetY;
    }

    private void setEventState(int subState) {
        // Keeps the previous event position and the time, the same snapshot pattern setSubState
        // uses.
        this.eventSubState = subState;
        this.eventTime = MainCanvas.instance.elapsedMillis;
        this.prevEventX = this.eventX;
        this.prevEventY = this.eventY;
    }

    private void advancePhase() {
        int level = MenuScreens.instance.levelIndex(this.frameCounter);

        int phaseCount;
        // number of phases to cycle through at this level
        phaseCount = 1;

        // A level outside levelTable falls back to one phase, which keeps cycleIndex at 0.
        if (level >= 0 && level < levelTable.length) {
            phaseCount = levelTable[level];
        }
        
        // Example: level 5 gives 3 phases, so cycleIndex goes 0,1,2,0. Phase 3 needs a level whose
        // entry is at least 4, and phase 4 needs 5.
        this.cycleIndex++;
        if (this.cycleIndex >= phaseCount) {
            this.cycleIndex = 0;
        }

        int nextPhase = phaseCycle[this.cycleIndex];
        // Leaving phase 3 returns mode to 0. Leaving phase 4 adopts the next phase at once and
        // returns the hero to state 10.
        if (this.attackPhase == 3) {
            this.setState(0);
        }

        if (this.attackPhase == 4) {
            this.attackPhase = nextPhase;
            this.changeState(10);
        }

        // Phase 3 starts only when the hero is in state 10 with no target in mode 0. Otherwise
        // cycleIndex steps back so the next call retries the same phase.
        if (nextPhase == 3) {
            if (this.state == 10 && this.targetIndex == -1 && this.mode == 0) {
                this.attackPhase = nextPhase;
                this.setState(15);
            } else {
                --this.cycleIndex;
            }
        }

        if (nextPhase == 0) {
            this.attackPhase = nextPhase;
            this.changeState(10);
            this.setState(0);
        }

        if (nextPhase == 1) {
            this.attackPhase = nextPhase;
        }

        if (nextPhase == 2) {
            this.attackPhase = nextPhase;
        }

        // Phase 4 has the same retry rule but also accepts mode 15.
        if (nextPhase == 4) {
            if (this.state == 10 && this.targetIndex == -1 && (this.mode == 0 || this.mode == 15)) {
                this.attackPhase = nextPhase;
                this.changeState(59);
                this.setState(0);
            } else {
                --this.cycleIndex;
            }
        }
    }

    public final void saveGame() {
        // A fresh buffer is made on every call. The write order below must match loadGame's read
        // order exactly.
        MathUtil2.buffer = new ByteArrayOutputStream();
        MathUtil2.output = new DataOutputStream(MathUtil2.buffer);

        try {
            MathUtil2.writeFlags(achieved);
            int comboCount = this.comboCount;
            MathUtil2.output.writeInt(comboCount);
            int value = eventCount;
            MathUtil2.output.writeInt(value);
            value = coins;
            MathUtil2.output.writeInt(value);
            MathUtil2.writeFlags(blockedFlags);
            MathUtil2.writeFlags(blockedFlagsB);
            MathUtil2.writeFlags(missFlags);
            MathUtil2.writeFlags(clearFlags);
            value = maxLevel;
            MathUtil2.output.writeInt(value);
            // At this point loadGame reads a count followed by that many ints.
            MathUtil2.writeInts(savedCounters);
            value = difficulty;
            MathUtil2.output.writeInt(value);
            value = lastMode;
            MathUtil2.output.writeInt(value);
            value = phase;
            MathUtil2.output.writeInt(value);
            // Reached only if every write succeeded, so an IOException means no record is stored.
            MathUtil2.saveRecord("SAVE", 1);
        } catch (IOException e) {
        }
    }


    public final void resetGame() {
        int index;
        // Counters and lastMode are cleared only when maxLevel is at most stageData.length - 1.
        // maxLevel and phase are always zeroed.
        if (maxLevel <= stageData.length - 1) {
            savedCounters = new int[5];

            for (index = 0; index != 5; ++index) {
                savedCounters[index] = 0;
            }

            lastMode = 0;
        }

        maxLevel = 0;
        phase = 0;
    }

    private boolean loadGame() {
        boolean loaded = false;
        if (MathUtil2.openRecord("SAVE", 1)) {
            try {
                // Each read overwrites its field immediately, so an IOException part way through
                // keeps the fields read so far, and loaded stays false.
                achieved = MathUtil2.readFlags();
                comboCount = MathUtil2.input.readInt();
                eventCount = MathUtil2.input.readInt();
                coins = MathUtil2.input.readInt();
                this.blockedFlags = MathUtil2.readFlags();
                this.blockedFlagsB = MathUtil2.readFlags();
                this.missFlags = MathUtil2.readFlags();
                this.clearFlags = MathUtil2.readFlags();
                maxLevel = MathUtil2.input.readInt();
                // The counter array is sized by the stored count rather than fixed at 5.
                int count = MathUtil2.input.readInt();
                int[] counters = new int[count];

                int value;
                for (value = 0; value < count; ++value) {
                    counters[value] = MathUtil2.input.readInt();
                }

                savedCounters = counters;
                this.difficulty = MathUtil2.input.readInt();
                lastMode = MathUtil2.input.readInt();
                value = MathUtil2.input.readInt();
                this.phase = value;
                loaded = true;
            } catch (IOException e) {
            }

            // The shared input stream is always closed and cleared after a read attempt, so a
            // later open starts fresh.
            if (MathUtil2.input != null) {
                try {
                    MathUtil2.input.close();
                } catch (IOException e) {
                }

                MathUtil2.input = null;
            }
        } else {
            System.out.println("saveGame: ");
            this.saveGame();
        }

        return loaded;
    }
}
