import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Platform stages (level table modes 0, 3 and 9) played from their start to their end,
 * lost by a fall and retried, by keys and by touch.
 */
public class PlatformStageTest {
    private static int game(String field) {
        return ((Integer) Phone.get(GameData.instance, field)).intValue();
    }

    private static boolean checkpoint() {
        return ((Boolean) Phone.get(GameData.instance, "checkpointSaved")).booleanValue();
    }

    private static int sinceTick(String field) {
        return Phone.canvas().elapsed - game(field);
    }

    /** Holds a key until the condition holds, then lets it go. */
    private static void hold(int code, String what, Phone.Condition c) throws Exception {
        Phone.canvas().keyPressed(code);
        Phone.until(what, c);
        Phone.canvas().keyReleased(code);
        Thread.sleep(300);
    }

    /** Skips the tracks before play on this row starts (closing their dialogues when they show). */
    private static void skipTo(int row) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!(Phone.canvasState() == 0 && GameData.levelIndex == row && Phone.mode() == 0)) {
            assertTrue("row " + row, System.currentTimeMillis() < end);
            if (Phone.canvasState() == 0 && (Phone.mode() == 5 || Phone.mode() == 6)) {
                Phone.key(Phone.mode() == 6 ? 53 : -6);
            }
            Thread.sleep(50);
        }
    }

    private static void newGameToLevelOne() throws Exception {
        Phone.startToMainMenu();
        SaveTest.choose(1);
        if (Phone.screen() == 14) {
            Phone.key(53);
        }
        skipTo(1);
    }

    private static void chapter(int index, int row) throws Exception {
        Phone.startToMainMenu();
        GameData.maxLevel = 30; // progress as a save with every chapter open holds it
        SaveTest.choose(44);
        Phone.until("chapters", () -> Phone.screen() == 7);
        for (int i = 0; i < 30 && MenuScreen.instance.focusIndex != index; i++) {
            Phone.key(MenuScreen.instance.focusIndex < index ? 56 : 50);
        }
        Phone.key(53);
        skipTo(row);
    }

    private static void resultsThenBetweenLevelsMenu() throws Exception {
        Thread.sleep(3000); // the results panel
        assertTrue(Phone.mode() == 8 || Phone.mode() == 28);
        Phone.key(53);
        Phone.until("between-levels menu", () -> Phone.canvasState() == 4 && Phone.screen() == 4);
    }

    @Test
    public void levelOnePlaysFromItsStartToItsEndThenTheResultsAndTheNextRow() throws Exception {
        GameData.achieved = new boolean[22]; // as on a fresh install
        newGameToLevelOne();
        int points = game("bonusPoints");

        // a text zone stops the hero with its hint
        hold(54, "hint", () -> Phone.mode() == 14);
        assertEquals(171, game("eventId2"));
        Phone.key(53);
        assertEquals(0, Phone.mode());

        // the checkpoint and the upgrade point on the way; the closed door stops him
        hold(54, "the closed door", () -> game("heroState") == 10 && game("heroX") > 1300);
        assertTrue(checkpoint());
        assertEquals(points + 1, game("bonusPoints"));
        assertTrue(game("heroX") < 1408);
        Thread.sleep(500);
        assertEquals(0, Phone.mode());

        // the switch opens the door while the camera looks at it
        hold(52, "the switch", () -> game("heroX") <= 1330);
        Phone.key(53);
        Phone.until("camera at the door", () -> Phone.mode() == 1 || Phone.mode() == 3);
        Phone.until("play again", () -> Phone.mode() == 0);
        hold(54, "the end zone", () -> Phone.mode() == 8);
        // every point collected: the achievement pops up
        assertEquals(8, game("lastUnlock"));
        assertTrue(Phone.canvas().elapsed - ((Long) Phone.get(GameData.instance, "unlockTime")).longValue() < 1000);

        resultsThenBetweenLevelsMenu();
        assertEquals(3, GameData.maxLevel);
        Phone.key(53); // Continue
        Phone.until("level 2", () -> Phone.canvasState() == 0 && GameData.levelIndex == 3 && Phone.mode() == 5);
    }

    @Test
    public void aFallLosesAndRetryRestartsAtTheStartOrTheCheckpointOrNoGoesToTheMainMenu() throws Exception {
        newGameToLevelOne();
        // drop from the ledge at the start: hang, let go, fall into the pit
        Phone.key(56);
        Phone.until("hanging", () -> game("heroState") == 20);
        Phone.key(56);
        Phone.until("retry prompt", () -> Phone.mode() == 4);
        assertEquals(44, game("heroState"));
        Phone.key(53); // Yes
        Phone.until("restart", () -> Phone.mode() == 0);
        assertFalse(checkpoint());
        assertEquals(224, game("heroX"));
        assertEquals(100, game("energy"));

        hold(54, "checkpoint", () -> checkpoint());
        assertTrue(sinceTick("lastCheckpointTick") < 2500);
        hold(52, "fall", () -> Phone.mode() == 4);
        Phone.key(53);
        Phone.until("back at the checkpoint", () -> Phone.mode() == 0);
        assertTrue(Math.abs(game("heroX") - 300) < 64);
        assertEquals(100, game("energy"));

        hold(52, "fall", () -> Phone.mode() == 4);
        Phone.key(56);
        Phone.key(53); // No
        Phone.until("main menu", () -> Phone.canvasState() == 4 && Phone.screen() == 0);
    }

    @Test
    public void aMovieZoneWithTheRowsEndingMovieEndsLevelTwoInTheResults() throws Exception {
        chapter(1, 3);
        hold(54, "movie zone", () -> Phone.mode() == 10);
        Phone.until("movie", () -> Phone.mode() == 5);
        for (int i = 0; i < 20 && Phone.mode() != 28; i++) {
            Phone.key(Phone.mode() == 6 ? 53 : -6);
        }
        resultsThenBetweenLevelsMenu();
        assertEquals(5, GameData.levelIndex);
    }

    @Test
    public void modeThreeByTouchAndModeNineWithWeaponsAimingAndPausePlayToTheirEnd() throws Exception {
        chapter(7, 15);
        assertEquals(3, game("cameraMode"));
        // the fire button attacks; a touch just above the hero, right of him, walks him right
        Phone.canvas().pointerPressed(380, 540);
        Phone.until("attack", () -> game("heroState") == 37 || game("heroState") == 38);
        Phone.canvas().pointerReleased(380, 540);
        Thread.sleep(300);
        long end = System.currentTimeMillis() + 20000;
        while (Phone.mode() != 8 && System.currentTimeMillis() < end) {
            int x = game("heroX") - Camera.getX() + 100, y = game("heroY") - Camera.getY() - 75;
            Phone.canvas().pointerPressed(x, y);
            for (int i = 0; i < 50 && Phone.mode() != 8; i++) {
                Thread.sleep(20);
            }
            Phone.canvas().pointerReleased(x, y);
            Thread.sleep(200);
        }
        resultsThenBetweenLevelsMenu();
        assertEquals(17, GameData.levelIndex);

        chapter(10, 22);
        assertEquals(9, game("cameraMode"));
        Phone.key(50);
        Phone.until("landed", () -> game("heroState") == 10);
        hold(56, "crouch", () -> game("heroState") == 36);
        hold(53, "attack", () -> game("heroState") == 37);
        int weapon = game("attackType");
        Phone.key(42);
        assertNotEquals(weapon, game("attackType"));
        Phone.key(35);
        assertEquals(15, Phone.mode());
        Phone.key(53);
        Phone.key(35);
        assertEquals(0, Phone.mode());
        Phone.tap(30, 620); // the pause icon
        assertEquals(17, Phone.mode());
        Phone.key(53); // Continue
        assertEquals(0, Phone.mode());
        hold(54, "the end zone", () -> Phone.mode() == 8);
        resultsThenBetweenLevelsMenu();
        assertEquals(24, GameData.levelIndex);
    }
}
