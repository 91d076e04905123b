import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Boss 1, the race, the boss race and boss 4, each started from the chapter list and played
 * by keys from its start to its end. The race wins only after 100 s of its own clock, so
 * that test runs about two minutes.
 */
public class BossStageTest {
    /**
     * A phone that has reached row 28: no user path gets that far in a test's time, so the SAVE
     * record is written in the program's save format through MathUtil2 before the program starts.
     */
    @BeforeClass
    public static void startWithProgress() throws Exception {
        org.microemu.app.Headless phone = new org.microemu.app.Headless();
        java.lang.reflect.Field field = phone.getClass().getDeclaredField("emulator");
        field.setAccessible(true);
        org.microemu.app.Common emulator = (org.microemu.app.Common) field.get(phone);
        ArrayList<String> args = new ArrayList<String>();
        for (String arg : new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "480", "640", "Midlet",
                "--propertiesjad", "target/suite.jad"}) {
            args.add(arg);
        }
        emulator.initParams(args, new org.microemu.app.util.DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), org.microemu.device.j2se.J2SEDevice.class);
        MathUtil2.byteOut = new java.io.ByteArrayOutputStream();
        MathUtil2.dataOut = new java.io.DataOutputStream(MathUtil2.byteOut);
        MathUtil2.writeBooleans(new boolean[22]);
        for (int i = 0; i < 3; i++) {
            MathUtil2.dataOut.writeInt(0);
        }
        for (int i = 0; i < 4; i++) {
            MathUtil2.writeBooleans(new boolean[31]);
        }
        MathUtil2.dataOut.writeInt(28);
        MathUtil2.writeInts(new int[5]);
        for (int i = 0; i < 3; i++) {
            MathUtil2.dataOut.writeInt(0);
        }
        MathUtil2.saveRecord("SAVE", 1);
        emulator.initMIDlet(true);
        Phone.until("canvas", () -> GameCanvas.instance != null && MenuScreen.instance != null);
        Phone.until("sound prompt", () -> Phone.canvasState() == 4 && Phone.screen() == 10);
        Phone.key(56);
        Phone.key(53);
    }

    // back to the main menu the user's way: skip a cutscene, close a hint, answer a retry prompt
    // with No, or pause and choose Main menu
    @Before
    public void toMainMenu() throws Exception {
        for (int i = 0; i < 60 && Phone.canvasState() != 4; i++) {
            int m = mode();
            if (Phone.canvasState() != 0) {
                Thread.sleep(500);
            } else if (m == 5) {
                Phone.key(-6);
            } else if (m == 6 || m == 14) {
                Phone.key(53);
            } else if (m == 4 || m == 13 || m == 17 || m == 22 || m == 26) {
                Phone.key(56);
                Phone.key(53);
            } else if (m == 0 || m == 7 || m == 11 || m == 15 || m == 18 || m == 19 || m == 20) {
                Phone.key(-6);
            } else {
                Thread.sleep(500);
            }
        }
        Phone.startToMainMenu();
    }

    private static int field(String name) {
        return ((Integer) Phone.get(GameData.instance, name)).intValue();
    }

    private static int mode() {
        return GameData.instance.mode;
    }

    // main menu → chapters → the chapter at index (0 = row 0 … 13 = row 28)
    private static void chapter(int index, int row) throws Exception {
        int[] items = (int[]) Phone.get(MenuScreen.instance, "mainMenuItems");
        Thread.sleep(500);
        for (int i = 0; i < 10 && items[field(MenuScreen.instance, "selectedIndex")] != 44; i++) {
            Phone.key(54);
        }
        Phone.key(53);
        Phone.until("chapter list", () -> Phone.screen() == 7);
        for (int i = 0; i < 20 && MenuScreen.instance.focusIndex != index; i++) {
            Phone.key(56);
        }
        Phone.key(53);
        Phone.until("row " + row, () -> Phone.canvasState() == 0 && GameData.levelIndex == row && mode() != 9);
    }

    private static int field(Object o, String name) {
        return ((Integer) Phone.get(o, name)).intValue();
    }

    private static void hold(int code, int ms) throws Exception {
        GameCanvas.instance.keyPressed(code);
        Thread.sleep(ms);
        GameCanvas.instance.keyReleased(code);
        Thread.sleep(100);
    }

    // walks the hero to within 12 px of x: a run, then short steps
    private static void walkTo(int x) throws Exception {
        if (Math.abs(field("heroX") - x) > 80) {
            int key = field("heroX") < x ? 54 : 52;
            GameCanvas.instance.keyPressed(key);
            Phone.until("hero near " + x, () -> Math.abs(field("heroX") - x) <= 70);
            GameCanvas.instance.keyReleased(key);
            Thread.sleep(700);
        }
        for (int i = 0; i < 12 && Math.abs(field("heroX") - x) > 12; i++) {
            hold(field("heroX") < x ? 54 : 52, Math.max(40, Math.min(120, Math.abs(field("heroX") - x) * 4)));
            Thread.sleep(400);
        }
    }

    // state of the first enemy of the kind
    private static int enemyState(int kind) {
        int[] enemies = (int[]) Phone.get(GameData.instance, "enemies");
        for (int i = 0; i < enemies.length; i += 25) {
            if (enemies[i] == kind) {
                return enemies[i + 1];
            }
        }
        return -1;
    }

    /**
     * Boss 1: charge the bomb until the boss reaches it, step out of its reach while it drains the
     * charge, stun it with a thrown grenade, then charge to the full 100000 (mode 24) and go on to
     * row 8; standing in the electric field loses (mode 4).
     */
    @Test
    public void boss1ChargedBombWinsElectricFieldLoses() throws Exception {
        chapter(3, 7);
        Phone.until("intro track", () -> mode() == 5 || mode() == 6);
        Phone.key(-6);
        Phone.until("play", () -> mode() == 0);
        Phone.key(42); // the grenade
        assertEquals(1, field("attackType"));
        boolean drained = false, stunned = false, charging = false;
        long end = System.currentTimeMillis() + 180000;
        while (mode() == 0 && System.currentTimeMillis() < end) {
            int boss = enemyState(1007);
            if (boss == 23 || boss == 25) {
                if (charging) {
                    GameCanvas.instance.keyReleased(53);
                    charging = false;
                    Thread.sleep(300);
                }
                if (boss == 23) {
                    walkTo(325); // out of the boss's zone: it drains the charge
                } else if (Math.abs(field("heroX") - 420) > 12) {
                    int charge = field("charge");
                    walkTo(420);
                    drained |= field("charge") < charge;
                } else {
                    Phone.key(53); // the grenade, at the boss from out of its reach
                    Thread.sleep(1500);
                    stunned |= enemyState(1007) == 26;
                }
            } else if (!charging) {
                walkTo(560); // the bomb
                GameCanvas.instance.keyPressed(53);
                charging = true;
            } else {
                Thread.sleep(100);
            }
        }
        GameCanvas.instance.keyReleased(53);
        assertEquals(24, mode());
        assertEquals(100000, field("charge"));
        assertTrue("the boss drained the charge", drained);
        assertTrue("stunned by the grenade", stunned);
        Phone.until("next row", () -> GameData.levelIndex == 8);

        toMainMenu();
        chapter(3, 7);
        Phone.until("intro track", () -> mode() == 5 || mode() == 6);
        Phone.key(-6);
        Phone.until("play", () -> mode() == 0);
        walkTo(1300); // into the electric field
        for (int i = 0; i < 600 && mode() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(4, mode());
    }

    // a side step away from the nearest shot that will land on the car, if any; true when stepped
    private static boolean dodge() throws Exception {
        int[] shots = (int[]) Phone.get(GameData.instance, "bulletData");
        int x = field("heroX"), y = field("heroY");
        for (int j = 0; j < shots.length; j += 8) {
            int kind = shots[j];
            // kinds 1 and 5 land at their ground point, kinds 2 and 3 fall down to the car
            boolean near = (kind == 1 || kind == 5) && Math.abs(shots[j + 2] - y) < 130
                    || (kind == 2 || kind == 3) && shots[j + 5] < y + 109;
            if (near && Math.abs(shots[j + 1] - x) < 80) {
                hold(shots[j + 1] < x && x < 520 || x < 150 ? 54 : 52, 200);
                return true;
            }
        }
        return false;
    }

    /** The race: after 100 s of dodging, the closing hints, then the hero drives off (mode 21) into row 10. */
    @Test
    public void raceWonAfterItsHundredSeconds() throws Exception {
        chapter(4, 9);
        // a ship that meets the car with only its right half hits it
        int[] ships = (int[]) Phone.get(GameData.instance, "enemies");
        int offset = field("hitHalfWidth3") + field("shipHalfWidth") / 2, ship = 0;
        Phone.until("ships", () -> enemyState(2022) > 0);
        while (ships[ship] != 2022 || ships[ship + 5] + offset > 576) {
            ship += 25;
        }
        int down = ships[ship + 1] == 45 ? 1 : -1;
        long end = System.currentTimeMillis() + 60000;
        while (ships[ship + 1] != 49 && (ships[ship + 6] - field("heroY")) * down < 500 && System.currentTimeMillis() < end) {
            int d = ships[ship + 5] + offset - field("heroX");
            if (mode() == 14) {
                Phone.key(53);
            } else if (Math.abs(d) > 10) {
                hold(d > 0 ? 54 : 52, Math.min(300, Math.abs(d) * 3));
            } else {
                Thread.sleep(20);
            }
        }
        assertEquals(49, ships[ship + 1]);
        boolean left = false;
        end = System.currentTimeMillis() + 240000;
        while (GameData.levelIndex == 9 && mode() != 21 && mode() != 22 && System.currentTimeMillis() < end) {
            if (mode() == 14) {
                Phone.key(53);
            } else if (mode() == 20 && !dodge()) {
                // the boost when its bar is full, and a zig-zag that aimed shots miss
                Phone.key(53);
                hold(left ? 52 : 54, 700);
                left = !left;
            } else {
                Thread.sleep(100);
            }
        }
        assertEquals(21, mode());
        assertTrue(field("elapsedTime2") > 100000);
        Phone.until("next row", () -> GameData.levelIndex == 10);
    }

    /**
     * The boss race: under the boss, the attack (5, every 5 s) takes its hit points from 1000 to 0;
     * 5 s later the win (mode 12) leads on to row 22.
     */
    @Test
    public void bossRaceWonUnderTheBoss() throws Exception {
        chapter(9, 21);
        long end = System.currentTimeMillis() + 300000;
        while (GameData.levelIndex == 21 && mode() != 12 && mode() != 13 && System.currentTimeMillis() < end) {
            int x = field("heroX"), y = field("heroY"), bossX = field("bossX");
            if (mode() == 14) {
                Phone.key(53);
            } else if (mode() != 11 || field("bossAttackMode") != 1 && dodge()) {
                Thread.sleep(50);
            } else if (y > 215) {
                hold(50, 80);
            } else if (Math.abs(x - bossX) > 30) {
                hold(x < bossX ? 54 : 52, 80);
            } else if (y < 190) {
                hold(56, 60);
            } else {
                hold(53, 60);
            }
        }
        assertEquals(12, mode());
        assertEquals(0, field("bossHp2"));
        Phone.until("next row", () -> GameData.levelIndex == 22);
    }

    /**
     * Boss 4: while it is down (state 42) its four arms lose health only to the sphere (the top
     * icon at 310, 42 toggles it); two arms at a time, twice, then 4 s later the win (mode 25) and
     * row 29.
     */
    @Test
    public void boss4ArmsBrokenBySphere() throws Exception {
        chapter(13, 28);
        Phone.until("intro track", () -> mode() == 5 || mode() == 6);
        Phone.key(-6);
        long end = System.currentTimeMillis() + 180000;
        while (mode() != 25 && mode() != 4 && System.currentTimeMillis() < end) {
            int[] arms = (int[]) Phone.get(GameData.instance, "armFrames");
            boolean sphere = field("heroState") == 59 || field("heroState") == 60;
            boolean down = enemyState(1020) == 42;
            // between arms 0 and 1, then between 2 and 3; out of their reach while the boss is up
            int x = arms[0] != 5 || arms[1] != 5 ? (down ? 900 : 820) : (down ? 1020 : 1100);
            if (mode() == 14) {
                Phone.key(53);
            } else if (mode() != 0) {
                Thread.sleep(100);
            } else if (sphere != down) {
                Phone.tap(310, 42);
            } else if (Math.abs(field("heroX") - x) > 8) {
                hold(field("heroX") < x ? 54 : 52, 60);
            } else {
                Thread.sleep(100);
            }
        }
        assertEquals(25, mode());
        assertEquals("[5, 5, 5, 5]", java.util.Arrays.toString((int[]) Phone.get(GameData.instance, "armFrames")));
        Phone.until("next row", () -> GameData.levelIndex == 29);
    }
}
