import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Progress is saved in the record SAVE and comes back after the program is started again. */
public class SaveTest {
    static void setStatic(Class c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static int[] menuItems() {
        return (int[]) Phone.get(MenuScreen.instance, "mainMenuItems");
    }

    /** From the main menu: moves to the item with this text id and chooses it. */
    static void choose(int textId) throws Exception {
        for (int i = 0; menuItems()[((Integer) Phone.get(MenuScreen.instance, "selectedIndex")).intValue()] != textId; i++) {
            assertTrue("item " + textId + " in the main menu", i < menuItems().length);
            Phone.key(54);
        }
        Phone.key(53);
    }

    /**
     * Quits through the main menu's Exit (Yes) and starts the Midlet again in the same emulator,
     * whose record store outlives the program as a phone's does. A new process would find every
     * static at its initial value; the statics the program keeps between runs (the progress and
     * the sound slots) are put back to those values, so what the program holds after the restart
     * can only have come from the record.
     */
    static void restart() throws Exception {
        final GameCanvas first = GameCanvas.instance;
        choose(9);
        Phone.key(50); // the confirm keeps the sound prompt's focus on "No": up to "Yes"
        Phone.key(53);
        Phone.until("the program ends", () -> !first.isRunning());
        Phone.until("the MIDlet is destroyed", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != first.midlet);
        GameData.levelIndex = 0;
        GameData.maxLevel = 1;
        GameData.achieved = new boolean[22];
        setStatic(GameData.class, "upgradeLevels", null);
        setStatic(GameData.class, "items", null);
        setStatic(GameData.class, "savedWeaponState", Integer.valueOf(0));
        setStatic(GameData.class, "bonusPoints", Integer.valueOf(0));
        setStatic(SoundPlayer.class, "n_s", Integer.valueOf(0));
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Phone.until("a new program", () -> GameCanvas.instance != first && MenuScreen.instance != null);
        Phone.until("sound prompt", () -> Phone.canvasState() == 4 && Phone.screen() == 10);
        Phone.key(56);
        Phone.key(53);
        Phone.until("main menu", () -> Phone.canvasState() == 4 && Phone.screen() == 0);
    }

    @Test
    public void progressComesBackAfterARestart() throws Exception {
        Phone.startToMainMenu();
        // the first start found no record and wrote a fresh one
        assertTrue(MathUtil2.openRecord("SAVE", 1));
        MathUtil2.dataIn = null;
        assertFalse("no Continue without progress", menuItems()[0] == 3);

        // a new game: the intro cutscene, skipped, ends the row and saves the furthest row 1
        choose(1);
        Phone.until("intro cutscene", () -> Phone.canvasState() == 0 && Phone.mode() == 5);
        Phone.key(-6);
        Phone.until("level 1", () -> GameData.levelIndex == 1 && Phone.mode() == 5);
        Phone.startToMainMenu();

        // what play would have brought; the change of difficulty in the options (back commits
        // it) saves it all
        GameData.achieved[16] = true;
        GameData.setUpgradeLevel(0, 2);
        GameData.setPoints(5);
        Field score = GameData.class.getDeclaredField("bonusCount");
        score.setAccessible(true);
        score.setInt(GameData.instance, 1234);
        choose(5);
        Phone.key(53);
        Phone.key(56);
        Phone.key(56);
        Phone.key(-6);
        assertEquals(2, GameData.instance.difficulty);
        Phone.key(-6);
        Phone.until("main menu", () -> Phone.screen() == 0);

        restart();
        assertEquals("Continue first", 3, menuItems()[0]);
        assertEquals(1, GameData.maxLevel);
        assertTrue(GameData.achieved[16]);
        assertEquals(2, GameData.getUpgradeLevel(0));
        assertEquals(5, GameData.getPoints());
        assertEquals(2, GameData.instance.difficulty);
        assertEquals(1234, score.getInt(GameData.instance));
        choose(3);
        Phone.until("level 1 again", () -> Phone.canvasState() == 0 && GameData.levelIndex == 1);
    }
}
