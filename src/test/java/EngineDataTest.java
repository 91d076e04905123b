/*
 * Checks engine pieces directly, without the game's MIDlet running: a headless emulator device is
 * started once so that lcdui Image and RMS work, then each test calls Animation, MathUtil2,
 * ResourceLoader and Camera on test resources and compares the results with exact values.
 * Animation output is checked by painting into an 80×10 black image and turning pixel row 5 into a
 * string of '#' and '.', so a frame's horizontal extent shows as a run of '#'. Static state in
 * those classes is shared between tests: the SpriteDraw clip is reset after use, the pass table is
 * loaded before collision queries, and the SAVE store is deleted before and after the round trip.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Animation timing and markers, maps, anchors, stage data and the save record, on the emulator's device. */
public class EngineDataTest {
    @BeforeClass
    public static void startDevice() {
        // the emulator's device without a MIDlet of the program: lcdui Image and RMS need it
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system"});
    }

    // the columns of row y that the draw coloured
    private static String drawn(Image image) {
        StringBuffer cols = new StringBuffer();
        int[] rgb = new int[1];
        // One character per column: any pixel that is not black, with alpha masked off, counts as
        // drawn. For example, a 16 px frame placed at x 10 gives ten '.' and then sixteen '#'.
        for (int x = 0; x < image.getWidth(); x++) {
            image.getRGB(rgb, 0, 1, x, 5, 1, 1);
            cols.append((rgb[0] & 0xFFFFFF) != 0 ? '#' : '.');
        }
        return cols.toString();
    }

    /**
     * Each call starts from a fresh all-black image, so only this draw colours it. The expected
     * strings fit the 100 passed after now being the animation's start time.
     */
    private static String draw(boolean flip, int x, long now, boolean loop) {
        Image image = Image.createImage(80, 10);
        image.getGraphics().setColor(0);
        image.getGraphics().fillRect(0, 0, 80, 10);
        Animation.draw(image.getGraphics(), "1", "anim.anm3", flip, x, 0, now, 100L, loop, false);
        return drawn(image);
    }

    @Test
    public void framesFollowTheTimeLoopOrHoldTheLastAndKeepTheClip() {
        // frames of 100, 200 and 300 ms, 16 px wide, placed at 0, 20 and 40
        assertEquals(600, Animation.load("anim.anm3", "1").getDuration());
        SpriteDraw.resetClip();
        // The load's duration of 600 is 100 + 200 + 300. At now 100 the animation is 0 ms in, and
        // at 799 it is 699 ms in, which the 600 ms loop wraps to 99: both fall in the first frame,
        // drawn at columns 10 to 25.
        String first = "..........################......................................................";
        assertEquals(first, draw(false, 10, 100L, true));
        assertEquals(first, draw(false, 10, 799L, true));
        // 300 and 900 are 200 and 800 ms in, and the loop wraps both to 200 ms, which is the
        // second frame.
        assertEquals(draw(false, 10, 300L, true), draw(false, 10, 900L, true));
        // Without looping, 4900 ms in is past the 600 ms end, so the last frame is held: placed at
        // 22 + 40 = 62, it fills columns 62 to 77.
        assertEquals("..............................................................################..", draw(false, 22, 5000L, false));
        // mirrored about x: the first frame ends at x
        assertEquals("##########......................................................................", draw(true, 10, 100L, false));
        // A 15 px clip cuts the first frame's columns 10 to 25 down to 10 to 14, which leaves five
        // '#'.
        SpriteDraw.setClipRect(0, 0, 15, 10);
        assertEquals("..........#####.................................................................", draw(false, 10, 100L, true));
        SpriteDraw.resetClip();
    }

    @Test
    public void markersHoldUntilSetAgainAndMoviesKeepTheirEvents() {
        Animation a = Animation.load("anim.anm3", "1");
        assertEquals(1, Animation.pointX(a, "P"));
        assertEquals(2, Animation.pointY(a, "P"));
        // The time argument selects the value in force at that moment: P reads 1 at 99 ms, the
        // same as pointX, and 3 by 450 ms, so a marker keeps its value until it is set again.
        assertEquals(1, Animation.locatorCoord(a, true, 99, "P", true));
        assertEquals(4, Animation.locatorCoord(a, false, 100, "P", true));
        assertEquals(3, Animation.locatorCoord(a, true, 450, "P", true));
        assertEquals(6, Animation.locatorCoord(a, false, 600, "Q", true));
        assertEquals(0, Animation.locatorCoord(a, true, 0, "Q", true));
        assertEquals(1, Animation.findLocator(a, "Q", true));
        // A name the animation does not hold gives -1.
        assertEquals(-1, Animation.findLocator(a, "MR1", true));
        // The movie's event times and their script strings come back in event order.
        assertArrayEquals(new int[] {50, 70}, Animation.getTimes(a));
        assertArrayEquals(new String[] {"400", "no ids"}, Animation.getScripts(a));
        Animation.unload("anim.anm3");
        // Unloading a name that was never loaded must not throw.
        Animation.unload("never.anm3");
    }

    @Test
    public void numbersAndMapsFollowTheirRules() {
        // Parts are split on '_' and may be negative; a string with any part that is not a number
        // gives an empty array, as "zone2" and "CAM1_2" show.
        assertArrayEquals(new int[] {42, 1}, MathUtil2.parseInts("42_1"));
        assertArrayEquals(new int[] {200, 1, 10, -3}, MathUtil2.parseInts("200_1_10_-3"));
        assertArrayEquals(new int[0], MathUtil2.parseInts("zone2"));
        assertArrayEquals(new int[0], MathUtil2.parseInts("CAM1_2"));
        // With a maximum below the minimum, the minimum wins: 5 clamped to 0 and -1 gives 0.
        assertEquals(0, MathUtil2.clamp(5, 0, -1));
        assertEquals(3, MathUtil2.clamp(5, 0, 3));
        // 1000 of 2000 ms is halfway from 0 to -320, so the result is -160; 2500 is past the end
        // and holds at -320.
        assertEquals(-160, MathUtil2.interpolate(0L, -320L, 2000L, 1000L, 10L));
        assertEquals(-320, MathUtil2.interpolate(0L, -320L, 2000L, 2500L, 10L));
        assertEquals(150, MathUtil2.scale(200, 75));

        // tiles 0 free, 1 solid, 2 ledge, 3 deadly through the pass table; free outside the map
        ResourceLoader.loadPassData("2.pass");
        // Tiles are 10 px, so x 5, 15, 25 and 35 each sample one tile. The top row holds codes 0
        // to 3, and the row below holds them reversed.
        Object[] map = ResourceLoader.loadMap("t");
        int[] codes = {0, 1, 2, 3};
        for (int c = 0; c < 4; c++) {
            assertEquals(codes[c], ResourceLoader.collisionAt(c * 10 + 5, 5, map, 0, 0));
            assertEquals(codes[3 - c], ResourceLoader.collisionAt(c * 10 + 5, 15, map, 0, 0));
        }
        // Past the right edge (x 45) and before the left edge (x -1), the answer is free.
        assertEquals(0, ResourceLoader.collisionAt(45, 5, map, 0, 0));
        assertEquals(0, ResourceLoader.collisionAt(-1, 5, map, 0, 0));
        // The map offset of -10 is subtracted, so x 5 reads map x 15, which is the solid second
        // tile.
        assertEquals(1, ResourceLoader.collisionAt(5, 5, map, -10, 0));

        Hashtable anchors = ResourceLoader.loadAnchors("t");
        // The stage test below reads an anchor's [1] as x, [2] as y and [4] as a vertical
        // tolerance.
        assertArrayEquals(new int[] {0, 160, 800, 16, 16}, (int[]) anchors.get("100"));
        int[] path = (int[]) anchors.get("K1");
        // The geometry must be loaded, here with offsets 10 and 20, before the offsets of path
        // point 9 are asked for.
        ResourceLoader.loadGeometry("/geo.geo", 10, 20);
        assertEquals(4, path[0]);
        assertEquals(410, ResourceLoader.getOffsetX(path[9]));
        assertEquals(20, ResourceLoader.getOffsetY(path[9]));
    }

    @Test
    public void platformStagesLeadFromTheStartOverGroundToTheEnd() throws IOException {
        ResourceLoader.loadPassData("2.pass");
        // the zone each stage is won in: the end zone, boss 1's bomb; boss 4 comes to the hero
        String[] stages = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "boss1", "boss4"};
        for (int s = 0; s < stages.length; s++) {
            // Stages "1" to "9" are won at "end", boss1 at "bomb" and boss4 at "100", which is its
            // start anchor: its walk therefore covers one column, and the last assertion is waived
            // for it.
            String goal = s < 9 ? "end" : s == 9 ? "bomb" : "100";
            // A boss name gets an underscore, so "boss1" loads boss_1.dmp2, while "3" loads
            // 3.dmp2.
            Camera.load((stages[s].startsWith("boss") ? "boss_" + stages[s].substring(4) : stages[s]) + ".dmp2");
            Object[] map = ResourceLoader.loadMap(stages[s]);
            Hashtable anchors = ResourceLoader.loadAnchors(stages[s]);
            int[] start = (int[]) anchors.get("100");
            int[] end = (int[]) anchors.get(goal);
            int ground = start[2];
            // The loop drops from the start anchor's y to the first pixel that is not free; that
            // ground must lie at most 400 px below the start and above the camera's bottom.
            while (ResourceLoader.collisionAt(start[1], ground, map, 0, 0) == 0) {
                ground++;
            }
            assertTrue(stages[s], ground - start[2] <= 400 && ground < Camera.getBottom());
            // Every x from the start to the goal must be free one pixel above the ground and solid
            // at it, so the walk has no gap and no wall.
            for (int x = start[1]; x <= end[1]; x++) {
                assertEquals(stages[s] + " x " + x, 0, ResourceLoader.collisionAt(x, ground - 1, map, 0, 0));
                assertEquals(stages[s] + " x " + x, 1, ResourceLoader.collisionAt(x, ground, map, 0, 0));
            }
            // The goal's y must lie within its own tolerance of the ground, and its x must lie
            // left of the camera's limit.
            assertTrue(stages[s], s == 10 || Math.abs(ground - end[2]) <= end[4] && end[1] < Camera.getLimitX());
        }
        try {
            Camera.load("missing.dmp2");
            fail();
        } catch (IOException e) {
            // a stage without a .dmp2 goes on without the camera calls
        }
    }

    @Test
    public void aSaveReadsBackFromTheRecordStore() throws Exception {
        // The store is deleted first, so openRecord must report false for a store that does not
        // exist.
        try {
            RecordStore.deleteRecordStore("SAVE");
        } catch (Exception e) {
            // no store yet
        }
        assertFalse(MathUtil2.openRecord("SAVE", 1));
        // The record is saved twice with different contents; only round 1's values must read back.
        for (int round = 0; round < 2; round++) {
            MathUtil2.byteOut = new ByteArrayOutputStream();
            MathUtil2.dataOut = new DataOutputStream(MathUtil2.byteOut);
            MathUtil2.writeBooleans(new boolean[] {true, false, round == 1});
            MathUtil2.dataOut.writeInt(7 + round);
            MathUtil2.writeInts(new int[] {1, 2, 3, 4, 5});
            MathUtil2.saveRecord("SAVE", 1);
        }
        // the second save replaced the first
        assertTrue(MathUtil2.openRecord("SAVE", 1));
        // The booleans come back as written, and round 1's int, 8, follows them.
        assertTrue(java.util.Arrays.equals(new boolean[] {true, false, true}, MathUtil2.readBooleans()));
        assertEquals(8, MathUtil2.dataIn.readInt());
        // writeInts puts the length, 5, before the values.
        assertEquals(5, MathUtil2.dataIn.readInt());
        for (int i = 1; i <= 5; i++) {
            assertEquals(i, MathUtil2.dataIn.readInt());
        }
        // Nothing follows the last int, so the record holds exactly the second save.
        assertEquals(-1, MathUtil2.dataIn.read());
        // The store is deleted again so that later runs start without it.
        RecordStore.deleteRecordStore("SAVE");
    }
}
