/*
 * Tracks the player's progress counters and per-level flags, turns them into one-time achievement
 * unlocks, and stores everything as a single "SAVE" record through MathUtil2. updateAchievements
 * checks each unlock condition against the counters, mode, difficulty and the level table, and
 * notes the latest unlock with its time from GameCanvas.instance.elapsed. save writes the fields
 * in a fixed order, and loadGame reads them back in that same order, so the two must change
 * together. When no record opens, loadGame writes a fresh save instead. The achieved,
 * upgradeLevels, bonusPoints, levelIndex and maxLevel fields are static and shared by all
 * instances.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameData {
    private long delayT = 2000L;
    private long escortDelay = 5000L;
    /**
     * Null until newGame or loadGame assigns it, and updateAchievements loops over it, so one of
     * those must run first; newGame fills it with five zeros.
     */
    private static int[] upgradeLevels = null;
    public int difficulty = 0;
    /**
     * Has 22 entries, the same count as achieved.
     */
    public static int[] frameIds = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100};
    /**
     * One flag per achievement slot, 0 to 21; loadGame replaces the whole array, so after a load
     * its length follows the saved record.
     */
    public static boolean[] achieved = new boolean[22];
    /**
     * Slot number of the most recent unlock; unlockTime holds the elapsed time at which it
     * happened.
     */
    private int lastUnlock = 0;
    private long unlockTime = 0L;
    /**
     * Fixed slot numbers used by updateAchievements; each value equals the number in its name even
     * where declarations are out of order.
     */
    private int achievementIndex1 = 1;
    private int achievementIndex3 = 3;
    private int achievementIndex2 = 2;
    private int achievementIndex4 = 4;
    private int achievementIndex5 = 5;
    private int achievementIndex6 = 6;
    private int achievementIndex7 = 7;
    private int achievementIndex8 = 8;
    private int achievementIndex9 = 9;
    private int achievementIndex10 = 10;
    private int achievementIndex11 = 11;
    private int achievementIndex12 = 12;
    private int achievementIndex13 = 13;
    private int achievementIndex14 = 14;
    private int achievementIndex15 = 15;
    private int achievementIndex16 = 16;
    private int achievementIndex17 = 17;
    private int achievementIndex18 = 18;
    private int achievementIndex19 = 19;
    private int achievementIndex20 = 20;
    private int achievementIndex21 = 21;
    private int killCount = 0;
    private int jumpCount = 0;
    private int coinCount = 0;
    private int pointCount = 0;
    /**
     * Per-level arrays indexed by levelIndex and by level-table row; in this class only loadGame
     * assigns them, so their lengths come from the save record.
     */
    private boolean[] touchedFlags;
    private boolean[] clearedFlags;
    private boolean[] markedFlags;
    private boolean[] flaggedFlags;
    private boolean paused = false;
    private boolean loaded = false;
    private boolean hasContinued = false;
    private static int bonusPoints = 0;
    private int heroState = 10;
    public int bonusCount = 0;
    public int mode = -1;
    private int[] bullets2;
    private int cameraMode = -1;
    /**
     * Column of levelTable whose Integer value decides whether a row counts toward the completion
     * achievements.
     */
    private int colIndex;
    public static int levelIndex = 0;
    public static int maxLevel = 1;
    
    /**
     * Runs every unlock check in sequence; each block fires only while its slot is unset, and a
     * later block overwrites lastUnlock, so when several unlock in one call the highest-placed
     * block wins.
     */
    private void updateAchievements() {
        // Thresholds are strict, so the 101st kill unlocks slot 0, not the 100th.
        if (!achieved[0] && killCount > 100) {
            achieved[0] = true;
            lastUnlock = 0;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex1] && jumpCount > 1000) {
            achieved[achievementIndex1] = true;
            lastUnlock = achievementIndex1;
            unlockTime = GameCanvas.instance.elapsed;
        }
        // Slot 3 needs every upgrade level equal to 4; an empty array gives count 0 equal to
        // length 0 and would unlock it.
        if (!achieved[achievementIndex3]) {
            int count = 0;
            for (int index = 0; index != upgradeLevels.length; ++index) {
                if (upgradeLevels[index] == 4) {
                    ++count;
                }
            }
            if (count == upgradeLevels.length) {
                achieved[achievementIndex3] = true;
                lastUnlock = achievementIndex3;
                unlockTime = GameCanvas.instance.elapsed;
            }
        }
        // Slot 2 needs at least three entries at 4, e.g. {4,4,4,0,0} counts 3 and unlocks.
        if (!achieved[achievementIndex2]) {
            int count = 0;
            for (int index = 0; index != upgradeLevels.length; ++index) {
                if (upgradeLevels[index] == 4) {
                    ++count;
                }
            }
            if (count >= 3) {
                achieved[achievementIndex2] = true;
                lastUnlock = achievementIndex2;
                unlockTime = GameCanvas.instance.elapsed;
            }
        }
        if (!achieved[achievementIndex7] && !hasContinued && (mode == 12 || mode == 21)) {
            achieved[achievementIndex7] = true;
            lastUnlock = achievementIndex7;
            unlockTime = GameCanvas.instance.elapsed;
        }
        // Marks the current level touched, and cleared on difficulty 2, while unlocking slot 4 the
        // first time; the following block repeats the marking so flags keep updating after the
        // slot is set.
        if (!achieved[achievementIndex4] && !paused && mode == 8) {
            touchedFlags[levelIndex] = true;
            if (difficulty == 2) {
                clearedFlags[levelIndex] = true;
                achieved[achievementIndex4] = true;
                lastUnlock = achievementIndex4;
                unlockTime = GameCanvas.instance.elapsed;
            }
        }
        if (!paused && mode == 8) {
            touchedFlags[levelIndex] = true;
            if (difficulty == 2) {
                clearedFlags[levelIndex] = true;
            }
        }
        int tValue;
        // countRemaining is called again below, so the level is marked even once slot 8 is already
        // set.
        if (!achieved[achievementIndex8] && (tValue = this.countRemaining()) == 0 && mode == 8) {
            achieved[achievementIndex8] = true;
            lastUnlock = achievementIndex8;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if ((tValue = this.countRemaining()) == 0 && mode == 8) {
            markedFlags[levelIndex] = true;
        }
        // Coin thresholds stack: a coinCount of 30 unlocks slots 10 and 11 in the same call,
        // leaving lastUnlock at 11.
        if (!achieved[achievementIndex10] && coinCount > 10) {
            achieved[achievementIndex10] = true;
            lastUnlock = achievementIndex10;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex11] && coinCount > 25) {
            achieved[achievementIndex11] = true;
            lastUnlock = achievementIndex11;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex12] && coinCount > 100) {
            achieved[achievementIndex12] = true;
            lastUnlock = achievementIndex12;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex13] && coinCount > 500) {
            achieved[achievementIndex13] = true;
            lastUnlock = achievementIndex13;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex14] && pointCount > 250) {
            achieved[achievementIndex14] = true;
            lastUnlock = achievementIndex14;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex15] && pointCount > 500) {
            achieved[achievementIndex15] = true;
            lastUnlock = achievementIndex15;
            unlockTime = GameCanvas.instance.elapsed;
        }
        // Slots 16 and 19 share heroState 49 and differ only in cameraMode, 1 versus 6.
        if (!achieved[achievementIndex16] && heroState == 49 && cameraMode == 1) {
            achieved[achievementIndex16] = true;
            lastUnlock = achievementIndex16;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex17] && mode == 19) {
            achieved[achievementIndex17] = true;
            lastUnlock = achievementIndex17;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex18] && mode == 12) {
            achieved[achievementIndex18] = true;
            lastUnlock = achievementIndex18;
            unlockTime = GameCanvas.instance.elapsed;
        }
        if (!achieved[achievementIndex19] && heroState == 49 && cameraMode == 6) {
            achieved[achievementIndex19] = true;
            lastUnlock = achievementIndex19;
            unlockTime = GameCanvas.instance.elapsed;
        }
        // Sets only the flag, so lastUnlock and unlockTime keep the previous unlock.
        if (!achieved[achievementIndex20] && heroState == 49 && cameraMode == 6) {
            achieved[achievementIndex20] = true;
        }
        // Only table rows of type 0 or 9 count toward the completion achievements below.
        if (!achieved[achievementIndex5]) {
            // missing becomes 1 if any counted row lacks its touched flag; the loop does not stop
            // early, and the flag arrays must be at least as long as levelTable.
            int missing = 0;
            for (int index = 0; index != this.levelTable.length; ++index) {
                int intValue;
                if (((intValue = ((Integer) this.levelTable[index][this.colIndex]).intValue()) == 0 || intValue == 9) && !touchedFlags[index]) {
                    missing = 1;
                }
            }
            // Unlike the checks that follow, this one also requires difficulty 2 at the moment of
            // the check.
            if (missing == 0 && difficulty == 2) {
                achieved[achievementIndex5] = true;
            }
        }
        if (!achieved[achievementIndex6]) {
            int missing = 0;
            for (int index = 0; index != this.levelTable.length; ++index) {
                int intValue;
                if (((intValue = ((Integer) this.levelTable[index][this.colIndex]).intValue()) == 0 || intValue == 9) && !clearedFlags[index]) {
                    missing = 1;
                }
            }
            if (missing == 0) {
                achieved[achievementIndex6] = true;
            }
        }
        if (!achieved[achievementIndex9]) {
            int missing = 0;
            for (int index = 0; index != this.levelTable.length; ++index) {
                int intValue;
                if (((intValue = ((Integer) this.levelTable[index][this.colIndex]).intValue()) == 0 || intValue == 9) && !markedFlags[index]) {
                    missing = 1;
                }
            }
            if (missing == 0) {
                achieved[achievementIndex9] = true;
            }
        }
        // A level gets this flag only when it is finished in mode 8 while loaded is false.
        if (mode == 8 && !loaded) {
            flaggedFlags[levelIndex] = true;
        }
        if (!achieved[achievementIndex21]) {
            int missing = 0;
            for (int index = 0; index != this.levelTable.length; ++index) {
                int intValue;
                if (((intValue = ((Integer) this.levelTable[index][this.colIndex]).intValue()) == 0 || intValue == 9) && !flaggedFlags[index]) {
                    missing = 1;
                }
            }
            if (missing == 0) {
                achieved[achievementIndex21] = true;
            }
        }
    }
    
    /**
     * Serializes into a fresh in-memory stream held in MathUtil2's static fields, then hands the
     * bytes to saveRecord under "SAVE"; an IOException is caught and nothing is rethrown.
     */
    public final void save() {
        MathUtil2.byteOut = new ByteArrayOutputStream();
        MathUtil2.dataOut = new DataOutputStream(MathUtil2.byteOut);
        try {
            MathUtil2.writeBooleans(achieved);
            final int jumpCount = this.jumpCount;
            MathUtil2.dataOut.writeInt(jumpCount);
            final int coinCount = this.coinCount;
            MathUtil2.dataOut.writeInt(coinCount);
            final int pointCount = this.pointCount;
            MathUtil2.dataOut.writeInt(pointCount);
            MathUtil2.writeBooleans(this.touchedFlags);
            MathUtil2.writeBooleans(this.clearedFlags);
            MathUtil2.writeBooleans(this.markedFlags);
            MathUtil2.writeBooleans(this.flaggedFlags);
            // The order of the following writes matches loadGame: maxLevel, upgrade levels,
            // difficulty, bonusPoints, bonusCount.
            final int maxLevel = GameData.maxLevel;
            MathUtil2.dataOut.writeInt(maxLevel);
            // loadGame reads this back as a count followed by that many ints.
            MathUtil2.writeInts(upgradeLevels);
            final int difficulty = this.difficulty;
            MathUtil2.dataOut.writeInt(difficulty);
            final int bonusPoints = GameData.bonusPoints;
            MathUtil2.dataOut.writeInt(bonusPoints);
            final int bonusCount = this.bonusCount;
            MathUtil2.dataOut.writeInt(bonusCount);
            MathUtil2.saveRecord("SAVE", 1);
        }
        catch (IOException ex) {}
    }
    
    /**
     * Resets upgrades and bonusPoints only while maxLevel is below the table length, e.g. with 10
     * rows a maxLevel of 9 resets them but 10 keeps them; maxLevel and bonusCount are always
     * reset.
     */
    public final void newGame() {
        if (GameData.maxLevel <= levelTable.length - 1) {
            GameData.upgradeLevels = new int[5];
            for (int i1 = 0; i1 != 5; ++i1) {
                GameData.upgradeLevels[i1] = 0;
            }
            GameData.bonusPoints = 0;
        }
        GameData.maxLevel = 0;
        this.bonusCount = 0;
    }
    
    /**
     * Returns true only when every field was read; on an IOException the fields read so far stay
     * overwritten and the result is false.
     */
    private boolean loadGame() {
        boolean result = false;
        if (MathUtil2.openRecord("SAVE", 1)) {
            try {
                achieved = MathUtil2.readBooleans();
                jumpCount = MathUtil2.dataIn.readInt();
                coinCount = MathUtil2.dataIn.readInt();
                pointCount = MathUtil2.dataIn.readInt();
                touchedFlags = MathUtil2.readBooleans();
                clearedFlags = MathUtil2.readBooleans();
                markedFlags = MathUtil2.readBooleans();
                flaggedFlags = MathUtil2.readBooleans();
                maxLevel = MathUtil2.dataIn.readInt();
                final int readInt;
                // The array length is read from the record first, then that many ints follow.
                final int[] bullets2 = new int[readInt = MathUtil2.dataIn.readInt()];
                for (int index = 0; index < readInt; ++index) {
                    bullets2[index] = MathUtil2.dataIn.readInt();
                }
                GameData.upgradeLevels = bullets2;
                this.difficulty = MathUtil2.dataIn.readInt();
                GameData.bonusPoints = MathUtil2.dataIn.readInt();
                this.bonusCount = MathUtil2.dataIn.readInt();
                result = true;
            }
            catch (IOException ex) {}
            // Closes and clears the shared input stream whether or not the reads succeeded, so a
            // later open starts clean.
            if (MathUtil2.dataIn != null) {
                try {
                    MathUtil2.dataIn.close();
                }
                catch (IOException ex2) {}
                MathUtil2.dataIn = null;
            }
        }
        else {
            // With no record to open, the current in-memory state is written as the new save and
            // false is returned.
            System.out.println("saveGame: ");
            this.save();
        }
        return result;
    }
}
