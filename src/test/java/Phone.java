import java.lang.reflect.Field;

/**
 * Test helper: starts the program headless in MicroEmulator, as the phone would, and drives it by
 * keys and touch; reads what the user sees (the canvas state, the menu screen, the game mode).
 */
final class Phone {
    static GameCanvas canvas() {
        return GameCanvas.instance;
    }

    /** Starts the program, once per test JVM, and waits for its canvas. */
    static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "480", "640", "Midlet", "--propertiesjad", "target/suite.jad"});
        until("canvas", () -> GameCanvas.instance != null && MenuScreen.instance != null);
    }

    /** Starts the program once per test JVM and waits for the main menu (past splash and sound prompt). */
    static void startToMainMenu() throws Exception {
        if (GameCanvas.instance == null) {
            start();
            until("sound prompt", () -> canvasState() == 4 && screen() == 10);
            key(56); // focus on "No"
            key(53);
        } else {
            GameCanvas.instance.openGame();
        }
        until("main menu", () -> canvasState() == 4 && screen() == 0);
    }

    static void key(int code) throws Exception {
        canvas().keyPressed(code);
        Thread.sleep(150);
        canvas().keyReleased(code);
        for (int i = 0; i < 50 && canvas().currentKey != 2147483642; i++) {
            Thread.sleep(20);
        }
        // the main menu takes a key only 400 ms after its last step
        Thread.sleep(450);
    }

    static void tap(int x, int y) throws Exception {
        canvas().pointerPressed(x, y);
        Thread.sleep(150);
        canvas().pointerReleased(x, y);
        Thread.sleep(450);
    }

    static int canvasState() {
        return ((Integer) get(canvas(), "state")).intValue();
    }

    static int screen() {
        return ((Integer) get(MenuScreen.instance, "screenState")).intValue();
    }

    static int mode() {
        return GameData.instance.mode;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void until(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
