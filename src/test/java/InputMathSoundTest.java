import static org.junit.Assert.*;

import org.junit.Test;

/** Touch region hits, MathUtil's angle, trigonometry, easing and fixed point, and the sound slots. */
public class InputMathSoundTest {
    @Test
    public void touchHitsRegionsAndKeepsTheReleaseUntilTouchUp() {
        TouchRegionTracker.initRegions();
        assertEquals(0, TouchRegionTracker.addRegion(10, 10, 20, 20));
        assertEquals(1, TouchRegionTracker.addRegion(30, 30, 20, 20));
        TouchRegionTracker.reset();
        // edges are inclusive and the higher region wins where they overlap
        TouchRegionTracker.onTouchDown(30, 30);
        TouchRegionTracker.computeHits();
        assertEquals(1, TouchRegionTracker.getFirstHit());
        assertFalse(TouchRegionTracker.hasSecondTouch());
        TouchRegionTracker.reset();
        TouchRegionTracker.setSecondPoint(12, 29);
        TouchRegionTracker.computeHits();
        assertEquals(-1, TouchRegionTracker.getFirstHit());
        assertEquals(0, TouchRegionTracker.getSecondHit());
        assertEquals(12, TouchRegionTracker.getReleasedX());
        assertEquals(29, TouchRegionTracker.getReleasedY());
        // the release point outlives the frame's reset until the touch is ended
        TouchRegionTracker.reset();
        assertTrue(TouchRegionTracker.hasSecondTouch());
        TouchRegionTracker.onTouchUp();
        TouchRegionTracker.reset();
        assertFalse(TouchRegionTracker.hasSecondTouch());
        TouchRegionTracker.onTouchDown(100, 200);
        assertEquals(100, TouchRegionTracker.getFirstX());
        // 30 slots; a full table answers 100
        TouchRegionTracker.clearRegions();
        for (int i = 0; i < 30; i++) {
            assertEquals(i, TouchRegionTracker.addRegion(0, 0, 1, 1));
        }
        assertEquals(100, TouchRegionTracker.addRegion(0, 0, 1, 1));
    }

    @Test
    public void mathFollowsTheCallersConventions() {
        // angle = atan2(dy, -dx) in whole degrees
        assertEquals(0, MathUtil.angle(-5, 0));
        assertEquals(90, MathUtil.angle(0, 5));
        assertEquals(180, MathUtil.angle(5, 0));
        assertEquals(270, MathUtil.angle(0, -5));
        assertEquals(315, MathUtil.angle(-100L, -100L));
        // sine and cosine times 1024, any angle
        assertEquals(1024, MathUtil.sin(90));
        assertEquals(-1024, MathUtil.sin(630));
        assertEquals(-1024, MathUtil.sin(-90));
        assertEquals(-1024, MathUtil.cos(180));
        assertEquals(512, MathUtil.cos(-60));
        // from -> to over duration from t0, held at both ends
        assertEquals(0, MathUtil.ease(-50, 0L, 0, 320, 200));
        assertEquals(160, MathUtil.ease(600, 500, 0, 320, 200));
        assertEquals(320, MathUtil.ease(9999, 500, 0, 320, 200));
        assertEquals(192, MathUtil.ease(75, 0L, 253, 130, 150));
        // the marquee's fixed point: long periods do not overflow
        assertEquals(-39, MathUtil.scale(-39, MathUtil.fraction(1975, 1975)));
        assertEquals(500000, MathUtil.scale(1000000, MathUtil.fraction(100000, 200000)));
        assertEquals(5, MathUtil.sqrt(35));
    }

    @Test
    public void everySoundSlotHasAMidiFile() {
        // 0 music, 1 level won, 2 retry prompt
        assertTrue(Cursor.soundFiles.length >= 3);
        for (int i = 0; i < Cursor.soundFiles.length; i++) {
            byte[] data = ResourceLoader.loadBytes("/" + Cursor.soundFiles[i] + ".mid");
            assertEquals(Cursor.soundFiles[i], "MThd", new String(data, 0, 4));
        }
    }
}
