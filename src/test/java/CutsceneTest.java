import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Cutscenes (level table mode 4) with their dialogue and their skipping, skip rows
 * (mode 5) opening the between-levels menu, the final cutscene with the end text. Late rows are
 * reached by Continue, from progress the program saved and read back at a restart.
 */
public class CutsceneTest {
    private static void newGame() throws Exception {
        Phone.startToMainMenu();
        SaveTest.choose(1);
        if (Phone.screen() == 14) {
            Phone.key(53); // the confirm, when there is progress to wipe
        }
        Phone.until("intro cutscene", () -> Phone.canvasState() == 0 && GameData.levelIndex == 0 && Phone.mode() == 5);
    }

    // progress as the program saves it when the row before this one ends, read back by a restart
    private static void continueAt(int row) throws Exception {
        Phone.startToMainMenu();
        GameData.maxLevel = row;
        GameData.instance.save();
        SaveTest.restart();
        SaveTest.choose(3);
        Phone.until("row " + row, () -> Phone.canvasState() == 0 && GameData.levelIndex == row && Phone.mode() == 5);
    }

    private static void level1() throws Exception {
        Phone.until("level 1", () -> GameData.levelIndex == 1 && Phone.mode() == 5);
        assertEquals(1, GameData.maxLevel);
        assertEquals(0, ((Integer) Phone.get(GameData.instance, "cameraMode")).intValue());
    }

    @Test
    public void theIntroCutscenePlaysWithItsDialogueToItsEndThenLevelOneStarts() throws Exception {
        newGame();
        Phone.until("dialogue", () -> Phone.mode() == 6);
        assertEquals(ResourceLoader.getHintText(400), Phone.get(GameData.instance, "eventText"));
        Thread.sleep(500);
        assertEquals("the dialogue waits for a key", 6, Phone.mode());
        Phone.key(53);
        Phone.until("bars closing", () -> Phone.mode() == 16);
        level1();
    }

    @Test
    public void aCutsceneIsSkippedByTheLeftSoftKeyOrTheIconAtTheBottomLeft() throws Exception {
        newGame();
        Phone.key(-6);
        level1();
        newGame();
        Phone.tap(8, 632);
        level1();
    }

    @Test
    public void aSkipRowSavesAndOpensTheBetweenLevelsMenu() throws Exception {
        continueAt(19);
        Phone.key(-6);
        Phone.until("between-levels menu", () -> Phone.canvasState() == 4 && Phone.screen() == 4);
        // the record holds the row after the skip row: achievements, three counters, four
        // per-row flag sets, then the furthest row
        assertTrue(MathUtil2.openRecord("SAVE", 1));
        MathUtil2.readBooleans();
        MathUtil2.dataIn.skipBytes(12);
        for (int i = 0; i < 4; i++) {
            MathUtil2.readBooleans();
        }
        assertEquals(21, MathUtil2.dataIn.readInt());
        MathUtil2.dataIn = null;
    }

    @Test
    public void theFinalCutsceneEndsInTheEndTextThenAKeyGoesToTheMainMenu() throws Exception {
        continueAt(30);
        Phone.until("dialogue", () -> Phone.mode() == 6);
        Phone.key(53);
        Phone.until("game complete", () -> Phone.mode() == 27);
        Phone.key(53);
        Phone.until("main menu", () -> Phone.canvasState() == 4 && Phone.screen() == 0);
    }
}
