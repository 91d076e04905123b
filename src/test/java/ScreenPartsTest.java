/*
 * Checks, on the emulator's device, the pieces the screens are drawn from: the text and hint
 * tables, BitmapFont measuring and wrapping, the frame rectangles of the sprite sheets and the
 * SplashScreen frame timing. startDevice runs once before any test, bringing up the headless
 * device first and only then ResourceLoader.init, since lcdui Image calls need the device. The
 * font and splash tests draw into off-screen images and read them back through pixel, comparing
 * plain RGB values.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text table, font measuring and wrapping, sheet data and the splash sequence, on the emulator's device. */
public class ScreenPartsTest {
    @BeforeClass
    public static void startDevice() {
        // the emulator's device without a MIDlet of the program: lcdui Image needs it
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system"});
        // Loading starts only after the device is up, and every test below reads its strings,
        // sheets and images through it.
        ResourceLoader.init();
    }

    // colour of one pixel, without alpha
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte, so opaque black 0xFF000000 reads as 0 and matches the
        // black fill and the expected splash colours.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void everyTextIdHasTextAndDialogueHasASpeaker() {
        assertEquals("New game", ResourceLoader.getString(1));
        assertEquals("Yes", ResourceLoader.getString(12));
        // Ids 0 to 525 inclusive, 526 in all; a null for any fails with that id in the message.
        for (int id = 0; id <= 525; id++) {
            assertNotNull("text " + id, ResourceLoader.getString(id));
        }
        int[] dialogue = {171, 177, 202, 212, 241, 509, 518, 519, 524, 525};
        for (int i = 0; i < dialogue.length; i++) {
            byte speaker = ResourceLoader.getHintStyle(dialogue[i]);
            // A speaker style outside 0..5 fails, and each of these ids must also have hint text.
            assertTrue("speaker of " + dialogue[i], speaker >= 0 && speaker <= 5);
            assertNotNull(ResourceLoader.getHintText(dialogue[i]));
        }
    }

    @Test
    public void fontMeasuresWhatItDrawsAndWrapsWithinTheWidth() {
        BitmapFont font = new BitmapFont("font.obj", "font_1.png", '!', 0, 0, false, true);
        Image image = Image.createImage(200, 40);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 200, 40);
        SpriteDraw.resetClip();
        // the space has no glyph: it advances by the width of '!' and draws nothing
        SpriteDraw.drawText(g, 5, 5, "Ab c", font);
        // Scans row 10 for the rightmost lit pixel; the last lit column must be the start x plus
        // the measured width minus one, so stringWidth agrees with what drawText covers.
        int right = 0;
        for (int x = 0; x < 200; x++) {
            if (pixel(image, x, 10) != 0) {
                right = x;
            }
        }
        assertEquals(5 + font.stringWidth("Ab c") - 1, right);
        // One pixel past the end of "Ab" must still be black, showing that the space's cell draws
        // nothing.
        assertEquals(0, pixel(image, 5 + font.stringWidth("Ab") + 1, 10));

        font.setLineSpacing(font.getHeight() + 6);
        assertEquals(22, font.getHeight());
        // glyphs are 12 px wide: 7 cells (84 px) fit in 100, 9 do not
        assertArrayEquals(new String[] {"aa bbbb", "cc", "dddddd e"}, font.wrap("aa bbbb cc dddddd e", 100));
    }

    @Test
    public void sheetFramesLieInsideTheirImages() {
        String[][] sheets = {{"font.obj", "font_1.png"}, {"font.obj", "font_2.png"}, {"interface.obj", "interface.png"},
            {"interface.obj", "interface_1.png"}, {"interface.obj", "picture.png"}, {"interface.obj", "interface_3.png"}};
        for (int i = 0; i < sheets.length; i++) {
            GlyphSheet sheet = ResourceLoader.loadSheet(sheets[i][0], sheets[i][1]);
            assertTrue(sheets[i][0], sheet.frames.length >= (i < 2 ? 94 : 91));
            for (int f = 0; f < sheet.frames.length; f++) {
                Rect r = sheet.frames[f];
                assertTrue(sheets[i][1] + " frame " + f, r.x >= 0 && r.y >= 0 && r.width > 0 && r.height > 0
                    && r.x + r.width <= sheet.image.getWidth() && r.y + r.height <= sheet.image.getHeight());
            }
        }
        assertNotNull(ResourceLoader.loadImage("cover.jpg"));
    }

    @Test
    public void splashShowsEachFrameForItsDurationThenFinishes() {
        SplashScreen splash = new SplashScreen();
        Image screen = Image.createImage(480, 640);
        int time = 1000;
        // Time starts at 1000; each frame takes a call at time, which starts its clock, and one at
        // time plus its duration, which does not exceed it, so the frame's colour is painted at
        // (0, 0). Adding duration plus 1 makes the next call the first to exceed it: for a 500 ms
        // first frame, calls at 1000 and 1500 keep frame 0, and 1501 moves on.
        for (int frame = 0; frame < SplashConstants.framePrefixes.length; frame++) {
            // the clock starts at the first call and a frame lasts until its duration is exceeded
            splash.advanceFrame(time);
            splash.advanceFrame(time + SplashConstants.frameDurations[frame]);
            splash.paint(screen.getGraphics());
            assertEquals(SplashConstants.frameColors[frame], pixel(screen, 0, 0));
            assertFalse(splash.isFinished());
            time += SplashConstants.frameDurations[frame] + 1;
        }
        // After the last frame's duration is exceeded there is no next frame, so the splash must
        // report finished.
        splash.advanceFrame(time);
        assertTrue(splash.isFinished());
    }
}
