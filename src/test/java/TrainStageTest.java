/*
 * Plays the train stage end to end in a hand-configured emulator. It writes a save that has
 * reached row 28 into the in-memory record store, starts the MIDlet, picks the chapter from the
 * menus, plays row 17 through to row 18, checks one diagonal touch on the aim mark, then loops
 * until the win. Each pass reads game state through Phone.get and takes one action: confirm in
 * mode 14, wait outside mode 18, repeat a key left moving, hold the shield key while shotNear, or
 * steer the mark toward target. field, ints and anchor read GameData.instance; target and shotNear
 * turn those arrays into an aim point and a danger check.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The train stage (row 18), started from the chapter list and played by keys: the aim mark on the
 * windows, the gunners on wagons 2 and 3 and the core in turn, the shield (5) up while a shot or
 * bomb nears the car.
 */
public class TrainStageTest {
    private static int field(Object o, String name) {
        return ((Integer) Phone.get(o, name)).intValue();
    }

    private static int field(String name) {
        return field(GameData.instance, name);
    }

    private static int mode() {
        return GameData.instance.mode;
    }

    private static int[] ints(String name) {
        return (int[]) Phone.get(GameData.instance, name);
    }

    private static int[] anchor(String name) {
        return (int[]) ((java.util.Hashtable) Phone.get(GameData.instance, "anchors")).get(name);
    }

    private static void release(int code) throws Exception {
        GameCanvas.instance.keyReleased(code);
        // Polls up to 50 times at 20 ms, about a second, until currentKey reads 2147483642, the
        // value this loop waits for after a release.
        for (int i = 0; i < 50 && Phone.canvas().currentKey != 2147483642; i++) {
            Thread.sleep(20);
        }
    }

    // a shot or bomb within 150 px of the car's box (screen -37..143 x 424..560)
    private static boolean shotNear() {
        int[] shots = ints("bulletsA");
        // The camera sits at the centre of the 480 by 640 screen, so subtracting 240 and 320 gives
        // the world point at the screen's top left, and a world x minus left is a screen x.
        int left = field("trainCameraX") - 240, top = field("trainCameraY") - 320;
        // bulletsA holds 9 ints per entry: the kind at offset 0 and the world x and y at offsets 7
        // and 8; only kinds 2009 and 2010 count.
        for (int j = 0; j < shots.length; j += 9) {
            if (shots[j] == 2009 || shots[j] == 2010) {
                int x = shots[j + 7] - left, y = shots[j + 8] - top;
                // Only the right and top edges are widened by 150: a shot at screen (200, 300)
                // passes, since 200 < 293 and 300 > 274.
                if (x < 143 + 150 && y > 424 - 150) {
                    return true;
                }
            }
        }
        return false;
    }

    // the world point to aim at for the current stage, or null when there is nothing to aim at
    private static int[] target() {
        // heroIndex serves as the stage number; stages 0, 2, 4 and 5 yield a point, any other
        // gives null.
        int stage = field("heroIndex");
        if (stage == 0) {
            // Anchors store x and y at indexes 1 and 2; heroFrames gives each window's offset in
            // pairs, and the aim goes 20 px above the first window whose flag is still 0.
            int[] train = anchor("TRAIN1"), flags = ints("heroFlags"), at = ints("heroFrames");
            for (int i = 0; i < flags.length; i++) {
                if (flags[i] == 0) {
                    return new int[] {train[1] + at[2 * i], train[2] + at[2 * i + 1] - 20};
                }
            }
        }
        if (stage == 2 || stage == 4) {
            int[] train = anchor(stage == 2 ? "TRAIN2" : "TRAIN3");
            int[] states = ints(stage == 2 ? "pigeonStates" : "birdStates");
            int[] at = ints(stage == 2 ? "pigeonPos" : "birdPos");
            // one open to hits (state 5) first
            int pick = -1;
            // A state-5 entry always replaces the pick, so the last one wins; otherwise the first
            // entry not in state 2 is kept. States {2, 0, 5} pick 2; states {2, 0, 1} pick 1.
            for (int i = 0; i < states.length; i++) {
                if (states[i] == 5 || states[i] != 2 && pick < 0) {
                    pick = i;
                }
            }
            if (pick >= 0) {
                return new int[] {train[1] + at[2 * pick] + 30, train[2] + at[2 * pick + 1] + 27};
            }
        }
        if (stage == 5) {
            return new int[] {field("coreX"), field("coreY")};
        }
        return null;
    }

    /** Windows, gunners on wagons 2 and 3, then the core from 100 to 0: stage 6, the win (mode 19) and row 19. */
    @Test
    public void trainFromChapterToWin() throws Exception {
        org.microemu.app.Headless phone = new org.microemu.app.Headless();
        // The Headless instance's private emulator is taken by reflection so its parameters and
        // device can be set directly instead of through a command line.
        java.lang.reflect.Field emulatorField = phone.getClass().getDeclaredField("emulator");
        emulatorField.setAccessible(true);
        org.microemu.app.Common emulator = (org.microemu.app.Common) emulatorField.get(phone);
        ArrayList<String> args = new ArrayList<String>();
        for (String arg : new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "480", "640", "Midlet",
                "--propertiesjad", "target/suite.jad"}) {
            args.add(arg);
        }
        emulator.initParams(args, new org.microemu.app.util.DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), org.microemu.device.j2se.J2SEDevice.class);
        // a save that has reached row 28, so the chapter list offers row 17 (chapter 8)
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
        Phone.until("main menu", () -> Phone.canvasState() == 4 && Phone.screen() == 0);

        int[] items = (int[]) Phone.get(MenuScreen.instance, "mainMenuItems");
        Thread.sleep(500);
        // Presses the 6 key (code 54) at most 10 times until the selected main menu item holds 44,
        // then confirms with 53.
        for (int i = 0; i < 10 && items[field(MenuScreen.instance, "selectedIndex")] != 44; i++) {
            Phone.key(54);
        }
        Phone.key(53);
        Phone.until("chapter list", () -> Phone.screen() == 7);
        for (int i = 0; i < 20 && MenuScreen.instance.focusIndex != 8; i++) {
            Phone.key(56);
        }
        Phone.key(53);
        Phone.until("row 17", () -> Phone.canvasState() == 0 && GameData.levelIndex == 17 && mode() != 9);
        // Up to 40 passes: in mode 5 or 6 key -6 is pressed, otherwise the loop waits 250 ms; it
        // stops once mode 18 is reached, and the row must then be 18.
        for (int i = 0; i < 40 && mode() != 18; i++) {
            if (Phone.canvasState() == 0 && (mode() == 5 || mode() == 6)) {
                Phone.key(-6);
            } else {
                Thread.sleep(250);
            }
        }
        assertEquals(18, GameData.levelIndex);

        // a touch 35 degrees up and to the right of the aim mark moves it up and to the right alone
        int moved = 1;
        for (int i = 0; i < 40 && moved == 1; i++) {
            if (mode() == 14) {
                Phone.key(53);
            } else if (mode() == 18 && field("moveMode") == 1) {
                // World coordinates become screen ones by subtracting the camera and adding 240
                // and 320; an offset of 82 across and 57 up has a slope of about 0.70, close to
                // tan 35°.
                int x = field("markX") - field("trainCameraX") + 240 + 82, y = field("markY") - field("trainCameraY") + 320 - 57;
                GameCanvas.instance.pointerPressed(x, y);
                Thread.sleep(100);
                // moved starts at 1 and the loop ends once moveMode leaves 1; the touch must have
                // set it to 9, the mode the table below pairs with key 51.
                moved = field("moveMode");
                GameCanvas.instance.pointerReleased(x, y);
            } else {
                Thread.sleep(100);
            }
        }
        assertEquals(9, moved);

        int stagesSeen = 0;
        // The loop ends when the row changes, mode 19 or 26 appears, or five minutes (300000 ms)
        // pass.
        long end = System.currentTimeMillis() + 300000;
        while (GameData.levelIndex == 18 && mode() != 19 && mode() != 26 && System.currentTimeMillis() < end) {
            int[] aim = target();
            // One bit per stage number; the final assertion also sets the last stage's bit, so
            // 0x7f means stages 0 to 6 were all seen.
            stagesSeen |= 1 << field("heroIndex");
            if (mode() == 14) {
                Phone.key(53);
            } else if (mode() != 18) {
                Thread.sleep(100);
            } else if (field("moveMode") != 1) {
                // a release taken by a hint left the mark moving: press and release that key again
                int key = new int[] {0, 0, 52, 54, 50, 56, 0, 49, 55, 51, 57}[field("moveMode")];
                GameCanvas.instance.keyPressed(key);
                Thread.sleep(60);
                release(key);
            } else if (shotNear()) {
                // The 5 key is held, polling every 30 ms, for as long as a shot is near and mode
                // 18 lasts, then let go.
                GameCanvas.instance.keyPressed(53);
                while (shotNear() && mode() == 18) {
                    Thread.sleep(30);
                }
                release(53);
                Thread.sleep(50);
            } else if (aim != null && Math.max(Math.abs(aim[0] - field("markX")), Math.abs(aim[1] - field("markY"))) > 12) {
                int dx = aim[0] - field("markX"), dy = aim[1] - field("markY");
                // A straight key is chosen when the other axis is within 12 px, else a diagonal;
                // the hold is 3 ms per pixel clamped to 20..300. For dx -40, dy 5 the key is 52
                // held 120 ms; for dx 30, dy -100 it is 51 held 90 ms.
                int key = Math.abs(dx) <= 12 ? (dy < 0 ? 50 : 56)
                        : Math.abs(dy) <= 12 ? (dx < 0 ? 52 : 54)
                        : dx < 0 ? (dy < 0 ? 49 : 55) : (dy < 0 ? 51 : 57);
                int distance = Math.abs(dx) <= 12 ? Math.abs(dy) : Math.abs(dy) <= 12 ? Math.abs(dx) : Math.min(Math.abs(dx), Math.abs(dy));
                GameCanvas.instance.keyPressed(key);
                Thread.sleep(Math.max(20, Math.min(300, distance * 3)));
                release(key);
                Thread.sleep(30);
            } else {
                Thread.sleep(50);
            }
        }
        assertEquals("stages 0 to 6 played", 0x7f, stagesSeen | 1 << field("heroIndex"));
        // The stage must end in mode 19, after which the game must move on to row 19.
        assertEquals(19, mode());
        Phone.until("next row", () -> GameData.levelIndex == 19);
    }
}
