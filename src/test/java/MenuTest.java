/*
 * Drives one running program through every MenuScreen screen as a user would, by key codes sent to
 * the canvas and by taps at the middle of the touch regions that MenuScreen registered in
 * TouchRegionTracker. Those regions are read by reflection while holding the canvas lock, so they
 * are not caught mid-paint. Checks read private state the same way (selected item, scroll offset,
 * region ids) and parse the SAVE record straight from RMS to confirm what was written. The name
 * order carries progress from one test to the next: the first starts a new game, later ones play
 * on to the between-levels menu, and the chapter, continue and new-game checks rely on rows 0, 3
 * and 5 having been reached earlier.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Every MenuScreen screen does its job, by keys and by touch, in one run of the program
 * (fresh install). The tests run in name order: the game ones build on the progress played before.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    // ---- reading what the user sees ----

    private static Object field(Class<?> c, String name) {
        // Any reflection failure becomes an AssertionError, so a renamed field fails the test and
        // shows its cause.
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int menuInt(String name) {
        return ((Integer) Phone.get(MenuScreen.instance, name)).intValue();
    }

    private static int mainMenuItem() throws Exception {
        // The carousel moves selectedIndex toward nextIndex, and reading the item before they
        // match could give the item being left.
        Phone.until("the carousel stops", () -> menuInt("selectedIndex") == menuInt("nextIndex"));
        return ((int[]) Phone.get(MenuScreen.instance, "mainMenuItems"))[menuInt("selectedIndex")];
    }

    /** The touch area MenuScreen registered under the id in field (or in field[index]), read between paints. */
    private static int[] region(String name, int index) {
        synchronized (Phone.canvas()) {
            Object id = Phone.get(MenuScreen.instance, name);
            // A negative index means the field holds one id; otherwise the field is an int array
            // and index picks that row's id.
            int i = index < 0 ? ((Integer) id).intValue() : ((int[]) id)[index];
            int count = ((Integer) field(TouchRegionTracker.class, "regionCount")).intValue();
            // A negative id, or one not below regionCount, means the area was not registered,
            // which gives null. The row is cloned so that a later paint cannot change what the
            // caller holds.
            return i >= 0 && i < count ? ((int[][]) field(TouchRegionTracker.class, "regions"))[i].clone() : null;
        }
    }

    private static int[] area(String name, int index) {
        int[] r = region(name, index);
        assertTrue(name + " has a touch area", r != null);
        return r;
    }

    private static void tap(String name) throws Exception {
        int[] r = area(name, -1);
        // Regions are x, y, width and height; the tap goes to the middle, so {100, 200, 40, 20} is
        // tapped at (120, 210).
        tapAt(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /** Taps a list row near its left end (the upgrade row's -/+ buttons sit at its right end). */
    private static void tapRow(String name, int row) throws Exception {
        int[] r = area(name, row);
        tapAt(r[0] + 4, r[1] + r[3] / 2);
    }

    private static int rows(String name) {
        synchronized (Phone.canvas()) {
            int n = 0;
            for (int id : (int[]) Phone.get(MenuScreen.instance, name)) {
                // -100 marks an empty slot, which is not counted as a row.
                n += id == -100 ? 0 : 1;
            }
            return n;
        }
    }

    /** {maxLevel, upgrade levels 0..4, difficulty, points} as the SAVE record holds them. */
    private static int[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("SAVE", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // Each flag array is stored with its int length first, which is the count that skipBytes
        // uses.
        for (int skip = 0; skip < 5; skip++) { // achieved, then the four per-row flag arrays
            in.skipBytes(in.readInt());
            if (skip == 0) {
                in.skipBytes(12); // jumps, weapon kills, crouches
            }
        }
        int[] v = new int[8];
        v[0] = in.readInt();
        // The upgrade levels are preceded by their count, which must be 5.
        assertEquals(5, in.readInt());
        for (int i = 1; i < 8; i++) {
            v[i] = in.readInt();
        }
        return v;
    }

    // ---- driving the program as a user ----

    /** Holds until the condition, or gives up after 3 s (the loop is slow while the machine is busy). */
    private static void upTo3s(Phone.Condition c) throws Exception {
        // 150 polls of 20 ms make up the 3 s. The method returns quietly on a timeout, which
        // leaves the caller's next assertion to fail.
        for (int i = 0; i < 150 && !c.holds(); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Phone.key, pressed once the last key is handled and followed until this one is: a press
     * made while a key is still held is dropped (GameCanvas.keyPressed).
     */
    private static void key(int code) throws Exception {
        // Both waits poll currentKey for the same idle value: the first before the press, the
        // second until the press is consumed.
        upTo3s(() -> Phone.canvas().currentKey == 2147483642);
        Phone.key(code);
        upTo3s(() -> Phone.canvas().currentKey == 2147483642);
    }

    private static void tapAt(int x, int y) throws Exception {
        Phone.tap(x, y);
        // The wait lasts until TouchRegionTracker's tracking flag drops, that is, until the
        // release has been handled.
        upTo3s(() -> !((Boolean) field(TouchRegionTracker.class, "tracking")).booleanValue());
    }

    private static void mainMenu() throws Exception {
        Phone.startToMainMenu();
        // The corner button's region appears once the main menu has been painted, so lookups made
        // after this see that paint's regions.
        Phone.until("main-menu paint", () -> region("cornerButtonId", -1) != null);
    }

    /** Steps the carousel right to the item with this text and selects it with 5. */
    private static void open(int text) throws Exception {
        mainMenu();
        // The method only ever steps right and relies on the carousel's wrap. With the no-progress
        // order 1, 44, 72, 5, Options (5) is three steps from New game.
        while (mainMenuItem() != text) {
            key(54);
        }
        key(53);
    }

    private static int heroX() {
        return ((Integer) Phone.get(GameData.instance, "heroX")).intValue();
    }

    /**
     * Plays on as a user would until done: answers dialogue, hints, results and the retry prompt
     * with 5, skips tracks with -6, walks right; where the hero stands still it tries 5 (act), a
     * step back and 5, then a jump to the right.
     */
    private static void playUntil(Phone.Condition done) throws Exception {
        // The run is capped at 90 s overall; past that, the assertion message reports state, row,
        // mode and x, so a stuck run shows where it stopped.
        long end = System.currentTimeMillis() + 90000;
        int stuck = 0;
        while (!done.holds()) {
            assertTrue("still playing: state " + Phone.canvasState() + ", row " + GameData.levelIndex + ", mode " + Phone.mode()
                    + ", x " + heroX(), System.currentTimeMillis() < end);
            // Outside gameplay (canvas state other than 0) the mode is taken as -1, which falls
            // through to the short sleep.
            int mode = Phone.canvasState() == 0 ? Phone.mode() : -1;
            if (mode == 6 || mode == 8 || mode == 28 || mode == 14 || mode == 4) {
                key(53);
            } else if (mode == 5) {
                key(-6);
            } else if (mode == 0) {
                int x = heroX();
                // keyPressed and keyReleased are called directly, so 6 (right) is held for 400 ms
                // instead of being tapped.
                Phone.canvas().keyPressed(54);
                Thread.sleep(400);
                Phone.canvas().keyReleased(54);
                Thread.sleep(100);
                // An unchanged x while still in mode 0 counts as stuck, and stuck cycles the
                // tries: attempt 0 presses 5, attempt 1 steps left 250 ms and then presses 5, and
                // attempt 2 presses 51.
                if (Phone.mode() == 0 && heroX() == x && !done.holds()) {
                    int attempt = stuck++ % 3;
                    if (attempt == 1) {
                        Phone.canvas().keyPressed(52);
                        Thread.sleep(250);
                        Phone.canvas().keyReleased(52);
                        Thread.sleep(100);
                    }
                    key(attempt == 2 ? 51 : 53);
                }
            } else {
                Thread.sleep(50);
            }
        }
    }

    /** The between-levels menu, reached by playing the next stage from the main menu (first item). */
    private static void betweenLevelsMenu() throws Exception {
        if (Phone.canvasState() != 4 || Phone.screen() != 4) {
            if (Phone.canvasState() == 4) {
                // From the main menu this picks New game (1) while maxLevel is 0, and Continue (3)
                // otherwise; from within a game, it simply plays on.
                open(GameData.maxLevel == 0 ? 1 : 3);
            }
            playUntil(() -> Phone.canvasState() == 4 && Phone.screen() == 4);
        }
        // Four non-empty rows mean the between-levels list has been painted and its regions are
        // registered.
        Phone.until("menu paint", () -> rows("itemIds") == 4);
    }

    private static void inPlay() throws Exception {
        Phone.until("game", () -> Phone.canvasState() == 0);
        // Dialogue, hints and prompts are answered first, so the caller acts in free play (mode
        // 0).
        playUntil(() -> Phone.canvasState() == 0 && Phone.mode() == 0);
    }

    private static void pauseToMainMenu() throws Exception {
        inPlay();
        // -6 pauses, 8 moves to the panel's second entry (the quit one, as the pause test also
        // reaches by nextPage), and 5 picks it.
        key(-6);
        key(56);
        key(53);
        Phone.until("main menu", () -> Phone.canvasState() == 4 && Phone.screen() == 0);
    }

    // ---- one test per screen job ----

    @Test
    public void a_mainMenuWithoutProgressStepsByKeysAndArrowsAndStartsANewGameAtOnce() throws Exception {
        mainMenu();
        assertFalse("the prompt's No left the sound off", (Boolean) field(SoundPlayer.class, "enabled"));
        assertArrayEquals(new int[] {1, 44, 72, 5, 8, 7, 9}, (int[]) Phone.get(MenuScreen.instance, "mainMenuItems"));
        assertEquals(1, mainMenuItem());
        key(52);
        assertEquals("4 wraps to the last item", 9, mainMenuItem());
        key(54);
        assertEquals(1, mainMenuItem());
        // The plus and minus arrows step the carousel like 6 and 4. OK then starts New game at
        // once, since there is no progress to confirm wiping.
        tap("plusButtonId");
        assertEquals(44, mainMenuItem());
        tap("minusButtonId");
        assertEquals(1, mainMenuItem());
        tap("okButtonId");
        Phone.until("game at row 0", () -> Phone.canvasState() == 0 && GameData.levelIndex == 0 && Phone.mode() >= 0);
    }

    @Test
    public void b_betweenLevelsMenuHelpAndBackToTheMainMenu() throws Exception {
        betweenLevelsMenu();
        assertTrue("level 1's upgrade point", GameData.getPoints() > 0);
        // Row 2 opens help (screen 2), and its back button returns to the between-levels menu.
        tapRow("itemIds", 2);
        assertEquals(2, Phone.screen());
        tap("backButtonId");
        assertEquals(4, Phone.screen());
        key(-6);
        assertEquals("no way back from here", 4, Phone.screen());
        // Three steps down reach the fourth row, which leads to the main menu.
        key(56);
        key(56);
        key(56);
        key(53);
        assertEquals(0, Phone.screen());
        assertEquals("Continue comes first once there is progress", 3, mainMenuItem());
    }

    @Test
    public void c_upgradesBuyUpToTheCapRefundDescribeAndSaveOnLeaving() throws Exception {
        betweenLevelsMenu();
        int points = GameData.getPoints();
        assertTrue("levels 1 and 2 each brought a point", points >= 2);
        // Row 1 opens the upgrade screen (screen 6).
        tapRow("itemIds", 1);
        assertEquals(6, Phone.screen());

        // 6 and the plus button each buy a level of the focused slot, and 4 and minus each refund
        // one: two buys cost 2 points, and once both are refunded a further 4 gives nothing back.
        key(54);
        tap("plusButtonId");
        assertEquals(points - 2, GameData.getPoints());
        key(52);
        assertEquals(points - 1, GameData.getPoints());
        tap("minusButtonId");
        key(52);
        assertEquals("only this visit's buys come back", points, GameData.getPoints());
        // Two steps down reach slot 2, where a buy leaves the points unchanged.
        key(56);
        key(56);
        key(54);
        assertEquals("slot 2 is still locked at row 5", points, GameData.getPoints());

        // One point a stage: a user holds five only after the boss stages. Stand-in for them:
        GameData.setPoints(5);
        // Two steps up return to slot 0. With 5 points, five buys stop at level 4 and leave 1
        // point.
        key(50);
        key(50);
        for (int i = 0; i < 5; i++) {
            key(54);
        }
        assertEquals("the slot stops at level 4", 1, GameData.getPoints());
        // Opening the description leaves the upgrade screen, so the save read next already holds
        // slot 0 at level 4 and 1 point.
        tapRow("extraItemIds", 1);
        assertEquals("a first tap only focuses", 6, Phone.screen());
        tapRow("extraItemIds", 1);
        assertEquals(16, Phone.screen());
        assertEquals("slot 1's description", 1, menuInt("chosenLevel"));
        int[] save = saved();
        assertArrayEquals("bought levels saved on leaving", new int[] {4, 0, 0, 0, 0}, Arrays.copyOfRange(save, 1, 6));
        assertEquals(1, save[7]);

        // 5 closes the description; the earlier visit's buys are now fixed, so 4 refunds nothing.
        key(53);
        assertEquals(6, Phone.screen());
        key(52);
        assertEquals("the last visit's buys stay", 1, GameData.getPoints());
        // Down to slot 1: the first buy spends the last point, and the second finds none.
        key(56);
        key(54);
        key(54);
        assertEquals("no points, no buy", 0, GameData.getPoints());
        // Leaving by back saves again, with slot 1 at level 1 and 0 points.
        tap("backButtonId");
        assertEquals(4, Phone.screen());
        save = saved();
        assertArrayEquals(new int[] {4, 1, 0, 0, 0}, Arrays.copyOfRange(save, 1, 6));
        assertEquals(0, save[7]);
    }

    @Test
    public void d_pauseContinuesOrQuitsToTheMainMenuUndoingThePoint() throws Exception {
        betweenLevelsMenu();
        int points = GameData.getPoints();
        // 5 on the first row plays on into row 5, and the game then runs until that run earns a
        // point.
        key(53);
        Phone.until("next row", () -> Phone.canvasState() == 0 && GameData.levelIndex == 5);
        inPlay();
        playUntil(() -> GameData.getPoints() == points + 1);

        // -6 pauses (mode 17), and 5 resumes play.
        key(-6);
        assertEquals(17, Phone.mode());
        key(53);
        assertEquals(0, Phone.mode());
        tap("backButtonId"); // the pause icon
        assertEquals(17, Phone.mode());
        tap("nextPageId"); // the panel shows one row at a time
        assertEquals(1, MenuScreen.instance.focusIndex);
        // With focus on entry 1, the panel's single visible row is the quit entry.
        tapRow("itemIds", 0);
        Phone.until("main menu", () -> Phone.canvasState() == 4 && Phone.screen() == 0);
        assertEquals("the run's point is undone", points, GameData.getPoints());
    }

    @Test
    public void e_continueStartsAtTheFurthestRow() throws Exception {
        mainMenu();
        // Continue is now the first item, and it starts at the furthest row, 5, which the quit in
        // the pause test kept.
        assertEquals(3, mainMenuItem());
        key(53);
        Phone.until("game", () -> Phone.canvasState() == 0);
        assertEquals(5, GameData.maxLevel);
        assertEquals(5, GameData.levelIndex);
        pauseToMainMenu();
    }

    @Test
    public void f_chaptersListOnlyTheUnlockedOnesAndStartTheChosenOne() throws Exception {
        // Rows 0, 3 and 5 make three chapters. Four presses of 8 from focus 0 end at focus 2, the
        // last row, so focus stops there instead of wrapping.
        open(44);
        assertEquals(7, Phone.screen());
        assertEquals("rows 0, 3 and 5 reached", 3, rows("itemIds"));
        for (int i = 0; i < 4; i++) {
            key(56);
        }
        assertEquals(2, MenuScreen.instance.focusIndex);
        // A tap on a row other than the focused one starts that chapter at once: row 1 is level 3.
        tapRow("itemIds", 1);
        Phone.until("chapter 2", () -> Phone.canvasState() == 0);
        assertEquals(3, GameData.levelIndex);
        pauseToMainMenu();
    }

    @Test
    public void g_achievementsListEntriesAndTheirDescriptions() throws Exception {
        open(72);
        assertEquals(8, Phone.screen());
        assertTrue("a level finished with all its points", GameData.achieved[8]);
        assertFalse(GameData.achieved[7]);
        // Eight presses of 8 move focus past the visible rows, so the list scrolls and the up
        // arrow is registered.
        for (int i = 0; i < 8; i++) {
            key(56);
        }
        assertTrue("the list scrolled", menuInt("scrollOffset") > 0);
        assertTrue("the up arrow shows", region("prevPageId", -1) != null);
        // 5 opens the focused entry's description (screen 9), and -6 returns with focus still on
        // 8.
        key(53);
        assertEquals(9, Phone.screen());
        assertEquals(8, menuInt("savedIndex"));
        key(-6);
        assertEquals(8, Phone.screen());
        assertEquals(8, MenuScreen.instance.focusIndex);
        // 2 moves focus to 7, and the description round trip must leave the scroll offset as it
        // was.
        key(50);
        int scroll = menuInt("scrollOffset");
        key(53);
        key(-6);
        assertEquals("the list comes back where it was", scroll, menuInt("scrollOffset"));
        assertEquals(7, MenuScreen.instance.focusIndex);
        // 8 gives focus 8, and nextPage moves it one further, to 9.
        key(56);
        tap("nextPageId");
        assertEquals(9, MenuScreen.instance.focusIndex);
        tapRow("listItemIds", 0);
        assertEquals(9, Phone.screen());
        assertEquals(menuInt("savedPage"), menuInt("savedIndex"));
        // The first back leaves the description, and the second leaves the list for the main menu.
        tap("backButtonId");
        tap("backButtonId");
        assertEquals(0, Phone.screen());
    }

    @Test
    public void h_newGameWithProgressAsksFirst() throws Exception {
        open(1);
        assertEquals(14, Phone.screen());
        // -6 backs out of the confirm. Reopening it, moving down to No and choosing it returns to
        // the main menu with maxLevel still 5.
        key(-6);
        assertEquals(0, Phone.screen());
        key(53);
        key(56);
        key(53);
        assertEquals("No", 0, Phone.screen());
        assertEquals(5, GameData.maxLevel);
        key(53);
        // Yes (firstOptionId) starts at row 0, saves maxLevel 0 and resets the upgrade levels.
        tap("firstOptionId");
        Phone.until("new game", () -> Phone.canvasState() == 0);
        assertEquals(0, GameData.levelIndex);
        assertEquals("progress wiped and saved", 0, saved()[0]);
        assertEquals(0, GameData.getUpgradeLevel(0));
    }

    @Test
    public void i_optionsSetDifficultyAndSound() throws Exception {
        open(5);
        assertEquals(11, Phone.screen());
        // 5 opens difficulty (screen 12). 8 and 5 only move the focus there, and -6 commits
        // difficulty 1 and saves it.
        key(53);
        assertEquals(12, Phone.screen());
        assertEquals("opens on the current difficulty", GameData.instance.difficulty, MenuScreen.instance.focusIndex);
        key(56);
        key(53);
        assertEquals("only -6 commits", 12, Phone.screen());
        key(-6);
        assertEquals(11, Phone.screen());
        assertEquals(1, GameData.instance.difficulty);
        assertEquals(1, saved()[6]);
        // A tap on row 2 followed by the back button commits and saves difficulty 2 as well.
        key(53);
        tapRow("itemIds", 2);
        tap("backButtonId");
        assertEquals(2, saved()[6]);

        // Row 1 opens the sound prompt (screen 13), and its Yes (firstOptionId) turns the sound
        // on.
        tapRow("itemIds", 1);
        assertEquals(13, Phone.screen());
        tap("firstOptionId");
        assertEquals(11, Phone.screen());
        assertTrue((Boolean) field(SoundPlayer.class, "enabled"));
        // The corner button answers the sound prompt with No and turns the sound off; back then
        // leaves options for the main menu.
        key(56);
        key(53);
        key(56);
        tap("cornerButtonId");
        assertFalse((Boolean) field(SoundPlayer.class, "enabled"));
        tap("backButtonId");
        assertEquals(0, Phone.screen());
    }

    @Test
    public void j_aboutShowsTheSuiteVersion() throws Exception {
        String version = null;
        for (String line : Files.readAllLines(Paths.get("target/suite.jad"))) {
            if (line.startsWith("MIDlet-Version:")) {
                // 15 is the length of "MIDlet-Version:", and trim drops the space after it.
                version = line.substring(15).trim();
            }
        }
        assertNotNull(version);
        open(8);
        assertEquals(3, Phone.screen());
        assertEquals(version, Phone.get(MenuScreen.instance, "appVersion"));
        // 42 closes about and returns to the main menu.
        key(42);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void k_helpScrollsWithinItsTextAndGoesBack() throws Exception {
        mainMenu();
        // The placeholder help is a one-line label; a help of many lines stands in for the prose.
        String[] texts = (String[]) field(ResourceLoader.class, "texts");
        String label = texts[42];
        // The label is repeated 80 times with a space after each copy, so the help wraps to many
        // lines.
        texts[42] = new String(new char[80]).replace("\0", label + " ");
        try {
            open(7);
            assertEquals(2, Phone.screen());
            // At the top, no up-arrow region is registered.
            assertEquals(null, region("prevPageId", -1));
            // 8 and nextPage each scroll by one line.
            key(56);
            assertEquals(1, menuInt("scrollOffset"));
            tap("nextPageId");
            assertEquals(2, menuInt("scrollOffset"));
            tap("prevPageId");
            key(50);
            key(50);
            assertEquals("stops at the top", 0, menuInt("scrollOffset"));
            // The loop scrolls until the down-arrow region disappears, which must happen within 40
            // steps.
            for (int steps = 0; region("nextPageId", -1) != null; steps++) {
                assertTrue(steps < 40);
                key(56);
            }
            int last = menuInt("scrollOffset");
            assertTrue(last > 2);
            key(56);
            assertEquals("stops at the last page", last, menuInt("scrollOffset"));
            tap("backButtonId");
            assertEquals(0, Phone.screen());
        } finally {
            // The label is restored even on failure, so later tests see the real help text.
            texts[42] = label;
        }
    }

    @Test
    public void l_exitNoStaysInTheMainMenu() throws Exception {
        open(9);
        assertEquals(15, Phone.screen());
        // -6 does nothing on the exit confirm; 8 followed by the corner button (No) returns to the
        // main menu with the program still running.
        key(-6);
        assertEquals(15, Phone.screen());
        key(56);
        tap("cornerButtonId");
        assertEquals(0, Phone.screen());
        assertTrue(Phone.canvas().isRunning());
    }
}
