import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the suite's resources: the text table (text.txt, one "id|speaker|text" line per id, the
 * speaker empty where the id is no dialogue line), images kept by file name, frame sheets whose
 * .obj rectangles ("x y width height", one frame a line) are shared by every PNG cut by them, and
 * raw bytes.
 */
public final class ResourceLoader {
    private static String[] texts;

    private static byte[] speakers;

    private static final Hashtable images = new Hashtable();

    private static final Hashtable frameLists = new Hashtable();

    // Image -> int[1], the number of registered sheets drawing from it
    private static final Hashtable sheetUsers = new Hashtable();

    public static void init() {
        Vector lines = lines("/text.txt");
        texts = new String[lines.size()];
        speakers = new byte[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int a = line.indexOf('|'), b = line.indexOf('|', a + 1);
            int id = Integer.parseInt(line.substring(0, a));
            texts[id] = line.substring(b + 1);
            // No speaker (-1) gives the dialogue panel its default portrait and no name.
            speakers[id] = (byte) (b > a + 1 ? Integer.parseInt(line.substring(a + 1, b)) : -1);
        }
    }

    public static String getString(int id) {
        return texts[id];
    }

    public static String getHintText(int id) {
        return texts[id];
    }

    public static byte getHintStyle(int id) {
        return speakers[id];
    }

    public static Image loadImage(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name);
                images.put(name, image);
            } catch (IOException e) {
                // a missing file gives null
            }
        }
        return image;
    }

    public static void releaseImage(String name) {
        images.remove(name);
    }

    public static GlyphSheet loadSheet(String objFile, String pngFile) {
        Rect[] frames = (Rect[]) frameLists.get(objFile);
        if (frames == null) {
            Vector lines = lines("/" + objFile);
            frames = new Rect[lines.size()];
            for (int i = 0; i < frames.length; i++) {
                int[] v = new int[4];
                String line = (String) lines.elementAt(i);
                for (int k = 0, start = 0; k < 4; k++) {
                    int end = line.indexOf(' ', start);
                    v[k] = Integer.parseInt(line.substring(start, end < 0 ? line.length() : end));
                    start = end + 1;
                }
                frames[i] = new Rect(v[0], v[1], v[2], v[3]);
            }
            frameLists.put(objFile, frames);
        }
        GlyphSheet sheet = new GlyphSheet();
        sheet.frames = frames;
        sheet.image = loadImage(pngFile);
        return sheet;
    }

    public static void registerSheet(GlyphSheet sheet) {
        int[] users = (int[]) sheetUsers.get(sheet.image);
        if (users == null) {
            sheetUsers.put(sheet.image, users = new int[1]);
        }
        users[0]++;
    }

    public static void releaseSheet(GlyphSheet sheet) {
        // The image leaves the cache with the last registered sheet that draws from it.
        int[] users = (int[]) sheetUsers.get(sheet.image);
        if (--users[0] == 0) {
            sheetUsers.remove(sheet.image);
            for (Enumeration e = images.keys(); e.hasMoreElements();) {
                Object name = e.nextElement();
                if (images.get(name) == sheet.image) {
                    images.remove(name);
                }
            }
        }
    }

    public static byte[] loadBytes(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream(path);
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (Exception e) {
            // a missing or unreadable file gives an empty array
            return new byte[0];
        }
        return out.toByteArray();
    }

    // the non-empty lines of a text resource
    static Vector lines(String path) {
        String text = new String(loadBytes(path));
        Vector lines = new Vector();
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            if (line.length() > 0) {
                lines.addElement(line);
            }
        }
        return lines;
    }

    // level loaders

    // collision code of each map tile id: line i of the pass file holds tile i's code
    private static int[] passCodes;

    // geometry points, x and y of point i at 2i and 2i + 1
    private static int[] points;

    public static void loadPassData(String name) {
        Vector lines = lines("/" + name);
        passCodes = new int[lines.size()];
        for (int i = 0; i < passCodes.length; i++) {
            passCodes[i] = Integer.parseInt((String) lines.elementAt(i));
        }
    }

    /**
     * Reads NAME.map: "COLUMNS ROWS TILESIZE", then one row of tile-id digits a line. Returns
     * {Integer columns, Integer rows, byte[] tile ids row by row, Integer tile size}.
     */
    public static Object[] loadMap(String name) {
        Vector lines = lines("/" + name + ".map");
        int[] size = MathUtil2.parseInts((String) lines.elementAt(0));
        byte[] cells = new byte[size[0] * size[1]];
        for (int row = 0; row < size[1]; row++) {
            String line = (String) lines.elementAt(row + 1);
            for (int column = 0; column < size[0]; column++) {
                cells[row * size[0] + column] = (byte) (line.charAt(column) - '0');
            }
        }
        return new Object[] { new Integer(size[0]), new Integer(size[1]), cells, new Integer(size[2]) };
    }

    // 0 free, 1 solid, 2 ledge, 3 deadly at level pixel x, y of a map placed at dx, dy; free
    // outside the map
    public static int collisionAt(int x, int y, Object[] map, int dx, int dy) {
        int columns = ((Integer) map[0]).intValue(), size = ((Integer) map[3]).intValue();
        int column = (x - dx) / size, row = (y - dy) / size;
        if (x < dx || y < dy || column >= columns || row >= ((Integer) map[1]).intValue()) {
            return 0;
        }
        return passCodes[((byte[]) map[2])[row * columns + column]];
    }

    // one point "X Y" a line, shifted by dx, dy
    public static void loadGeometry(String path, int dx, int dy) {
        Vector lines = lines(path);
        points = new int[lines.size() << 1];
        for (int i = 0; i < lines.size(); i++) {
            int[] point = MathUtil2.parseInts((String) lines.elementAt(i));
            points[i << 1] = point[0] + dx;
            points[(i << 1) + 1] = point[1] + dy;
        }
    }

    public static int getOffsetX(int ref) {
        return points[ref << 1];
    }

    public static int getOffsetY(int ref) {
        return points[(ref << 1) + 1];
    }

    /**
     * Reads NAME.anchors, one "KEY V0 V1 ..." a line: the key maps to the ints after it (V1, V2 the
     * centre, V3, V4 the half width and height; a path has V0 = 4, V5 points and the geometry
     * point refs from V8).
     */
    public static Hashtable loadAnchors(String name) {
        Vector lines = lines("/" + name + ".anchors");
        Hashtable anchors = new Hashtable();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            anchors.put(line.substring(0, space), MathUtil2.parseInts(line.substring(space + 1)));
        }
        return anchors;
    }
}
