import java.io.IOException;
import java.util.Vector;

/**
 * The view onto the stage: its top-left corner in the level, the level's size read from the
 * stage's .dmp2 file ("WIDTH HEIGHT GROUND" on the first line, TileMap's layers after it) and the
 * stage clock.
 */
public final class Camera {
    private static int x, y, width, height;

    // the view TileMap draws; it draws only while the camera is enabled
    static int viewWidth, viewHeight;

    static boolean enabled;

    // the stage clock, set at level and movie start
    private static long time;

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public static void setPosition(int x, int y) {
        Camera.x = x;
        Camera.y = y;
    }

    // level width
    public static int getLimitX() {
        return width;
    }

    // level height
    public static int getLimitY() {
        return height;
    }

    // below the level's bottom edge the hero dies
    public static short getBottom() {
        return (short) height;
    }

    public static void load(String file) throws IOException {
        Vector lines = ResourceLoader.lines("/" + file);
        if (lines.isEmpty()) {
            throw new IOException(file);
        }
        int[] size = MathUtil2.parseInts((String) lines.elementAt(0));
        width = size[0];
        height = size[1];
        TileMap.load(lines);
    }

    public static void reset() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        enabled = false;
    }

    public static void setViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setTime(long t) {
        time = t;
    }
}
