import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The stage's drawn layers, read by Camera.load from the .dmp2 file: the ground line (third number
 * of the first line), the sheet ("OBJ PNG" on the second line), then one placed sheet frame a line,
 * "LAYER FRAME X Y" in level pixels. Layers count from 0; the last is the foreground.
 */
public final class TileMap {
    public static boolean[] layerVisible = { true };

    private static GlyphSheet sheet;

    // per placement: layer, frame, x, y
    private static int[][] tiles;

    private static int groundY;

    static void load(Vector lines) {
        if (sheet != null) {
            ResourceLoader.releaseSheet(sheet);
        }
        groundY = MathUtil2.parseInts((String) lines.elementAt(0))[2];
        String names = (String) lines.elementAt(1);
        sheet = ResourceLoader.loadSheet(names.substring(0, names.indexOf(' ')), names.substring(names.indexOf(' ') + 1));
        ResourceLoader.registerSheet(sheet);
        tiles = new int[lines.size() - 2][];
        int layers = 1;
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = MathUtil2.parseInts((String) lines.elementAt(i + 2));
            layers = Math.max(layers, tiles[i][0] + 1);
        }
        layerVisible = new boolean[layers];
        for (int i = 0; i < layers; i++) {
            layerVisible[i] = true;
        }
    }

    // the visible layers, scrolled by the camera and shifted by x, y; nothing while the camera is
    // off. Tiles do not change with time.
    public static void draw(Graphics g, int x, int y, int timeMs) {
        if (!Camera.enabled) {
            return;
        }
        for (int i = 0; i < tiles.length; i++) {
            int[] tile = tiles[i];
            Rect rect = sheet.frames[tile[1]];
            int sx = tile[2] - Camera.getX() + x, sy = tile[3] - Camera.getY() + y;
            if (layerVisible[tile[0]] && sx < Camera.viewWidth && sy < Camera.viewHeight && sx + rect.width > 0
                    && sy + rect.height > 0) {
                SpriteDraw.drawTextGlyph(g, sheet, tile[1], false, sx, sy);
            }
        }
    }

    // world y of the ground line
    public static int getGroundY() {
        return groundY;
    }
}
