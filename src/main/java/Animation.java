import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Named frame animations read from .anm3 files and movies read from .mov3 files, both in one text
 * format, a record a line:
 * "sheet OBJ PNG" (the sheet of the animations that follow), "anim NAME", "frame INDEX MS DX DY"
 * (a sheet frame shown for MS milliseconds, its top-left corner at DX, DY from the origin),
 * "point NAME X Y" (a marker of the frame above; a marker holds in later frames until set again)
 * and "event MS SCRIPT" (a movie event of the animation above, fired at MS).
 * Art faces right; times are milliseconds from the animation's start.
 */
public final class Animation {
    // file -> Hashtable of name -> Animation
    private static final Hashtable files = new Hashtable();

    // file -> Vector of the sheets it registered
    private static final Hashtable fileSheets = new Hashtable();

    // movie animation name -> int[] {view width, view height}, set by preload(name, w, h)
    private static final Hashtable views = new Hashtable();

    private GlyphSheet sheet;

    // per frame: sheet frame, milliseconds shown, dx, dy
    private int[][] frames;

    // per frame: marker name -> int[] {x, y}
    private Hashtable[] points;

    private int duration;

    private int[] times;

    private String[] scripts;

    // reads a file once; later calls find it loaded
    public static void load(String file) {
        if (files.containsKey(file)) {
            return;
        }
        Hashtable names = new Hashtable();
        Vector sheets = new Vector();
        Vector lines = ResourceLoader.lines("/" + file);
        GlyphSheet sheet = null;
        Vector frames = new Vector(), points = new Vector(), times = new Vector(), scripts = new Vector();
        String name = null;
        // one more "anim" after the last line closes the last animation
        for (int i = 0; i <= lines.size(); i++) {
            String line = i < lines.size() ? (String) lines.elementAt(i) : "anim";
            int space = line.indexOf(' ');
            String kind = space < 0 ? line : line.substring(0, space);
            String rest = line.substring(space + 1);
            if (kind.equals("anim")) {
                if (name != null) {
                    names.put(name, new Animation(sheet, frames, points, times, scripts));
                }
                name = rest;
                frames.removeAllElements();
                points.removeAllElements();
                times.removeAllElements();
                scripts.removeAllElements();
            } else if (kind.equals("sheet")) {
                int split = rest.indexOf(' ');
                sheet = ResourceLoader.loadSheet(rest.substring(0, split), rest.substring(split + 1));
                ResourceLoader.registerSheet(sheet);
                sheets.addElement(sheet);
            } else if (kind.equals("frame")) {
                frames.addElement(MathUtil2.parseInts(rest));
                Hashtable held = new Hashtable();
                if (!points.isEmpty()) {
                    Hashtable last = (Hashtable) points.lastElement();
                    for (Enumeration e = last.keys(); e.hasMoreElements();) {
                        Object marker = e.nextElement();
                        held.put(marker, last.get(marker));
                    }
                }
                points.addElement(held);
            } else if (kind.equals("point")) {
                int split = rest.indexOf(' ');
                ((Hashtable) points.lastElement()).put(rest.substring(0, split),
                        MathUtil2.parseInts(rest.substring(split + 1)));
            } else if (kind.equals("event")) {
                int split = rest.indexOf(' ');
                times.addElement(new Integer(Integer.parseInt(rest.substring(0, split))));
                scripts.addElement(rest.substring(split + 1));
            }
        }
        files.put(file, names);
        fileSheets.put(file, sheets);
    }

    // a movie file is read like an animation file
    public static void preload(String movFile) {
        load(movFile);
    }

    // the view the movie animation name is drawn through
    public static void preload(String name, int viewW, int viewH) {
        views.put(name, new int[] { viewW, viewH });
    }

    // the named animation of the file, reading the file on first use
    public static Animation load(String file, String name) {
        load(file);
        return (Animation) ((Hashtable) files.get(file)).get(name);
    }

    // accepts files that were never loaded
    public static void unload(String file) {
        Vector sheets = (Vector) fileSheets.get(file);
        if (sheets == null) {
            return;
        }
        for (int i = 0; i < sheets.size(); i++) {
            ResourceLoader.releaseSheet((GlyphSheet) sheets.elementAt(i));
        }
        files.remove(file);
        fileSheets.remove(file);
    }

    public static void releaseAll() {
        while (!files.isEmpty()) {
            unload((String) files.keys().nextElement());
        }
    }

    // forgets the movie views
    public static void releaseCache() {
        views.clear();
    }

    /**
     * Draws the frame at time now - start with its origin at x, y, mirrored about x when flip; a
     * looping animation wraps, another holds its last frame. A movie is drawn through its view
     * (preload(name, w, h)) centred at x, y, its own camera at the LOCATOR marker. The clip stored
     * in SpriteDraw applies.
     */
    public static void draw(Graphics g, String name, String file, boolean flip, int x, int y, long now, long start,
            boolean loop, boolean movie) {
        Animation a = load(file, name);
        int f = a.frameAt((int) (now - start), loop);
        int[] frame = a.frames[f];
        Rect rect = a.sheet.frames[frame[0]];
        int[] view = (int[]) views.get(name);
        Rect oldClip = null;
        if (movie) {
            if (view != null) {
                oldClip = SpriteDraw.setClipRect(x - view[0] / 2, y - view[1] / 2, view[0], view[1]);
            }
            int[] camera = (int[]) a.points[f].get("LOCATOR");
            x -= camera[0];
            y -= camera[1];
        }
        SpriteDraw.drawTextGlyph(g, a.sheet, frame[0], flip, flip ? x - frame[2] - rect.width : x + frame[2], y + frame[3]);
        if (movie && view != null) {
            SpriteDraw.restoreClip(oldClip);
        }
    }

    // the marker's offset from the origin in the first frame
    public static int pointX(Animation a, String marker) {
        return locatorCoord(a, true, 0, marker, true);
    }

    public static int pointY(Animation a, String marker) {
        return locatorCoord(a, false, 0, marker, true);
    }

    // the marker's x (wantX) or y in the frame at time timeMs, the last frame held; 0 when absent.
    // held is true at every call.
    public static int locatorCoord(Animation a, boolean wantX, int timeMs, String marker, boolean held) {
        int[] point = (int[]) a.points[a.frameAt(timeMs, false)].get(marker);
        if (point == null) {
            return 0;
        }
        return wantX ? point[0] : point[1];
    }

    // the first frame holding the marker, or -1; held is true at every call
    public static int findLocator(Animation a, String marker, boolean held) {
        for (int f = 0; f < a.points.length; f++) {
            if (a.points[f].containsKey(marker)) {
                return f;
            }
        }
        return -1;
    }

    public static int[] getTimes(Animation a) {
        return a.times;
    }

    public static String[] getScripts(Animation a) {
        return a.scripts;
    }

    private Animation(GlyphSheet sheet, Vector frames, Vector points, Vector times, Vector scripts) {
        this.sheet = sheet;
        this.frames = new int[frames.size()][];
        frames.copyInto(this.frames);
        this.points = new Hashtable[points.size()];
        points.copyInto(this.points);
        for (int f = 0; f < this.frames.length; f++) {
            duration += this.frames[f][1];
        }
        this.times = new int[times.size()];
        this.scripts = new String[times.size()];
        for (int i = 0; i < this.times.length; i++) {
            this.times[i] = ((Integer) times.elementAt(i)).intValue();
        }
        scripts.copyInto(this.scripts);
    }

    // length of one play-through
    public int getDuration() {
        return duration;
    }

    public GlyphSheet getSheet() {
        return sheet;
    }

    private int frameAt(int t, boolean loop) {
        if (loop && duration > 0) {
            t %= duration;
            if (t < 0) {
                t += duration;
            }
        }
        int f = 0;
        int end = frames[0][1];
        while (f < frames.length - 1 && t >= end) {
            end += frames[++f][1];
        }
        return f;
    }
}
