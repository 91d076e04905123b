import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The sound prompt's Yes, by touch, and the exit confirm's Yes, which ends the program (own JVM). */
public class MenuExitTest {
    @Test
    public void soundPromptYesTurnsTheSoundOnAndExitYesEndsTheProgram() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "480", "640", "Midlet"});
        Phone.until("sound prompt", () -> GameCanvas.instance != null && MenuScreen.instance != null
                && Phone.canvasState() == 4 && Phone.screen() == 10 && MenuScreen.instance.firstOptionId >= 0);
        Phone.tap(240, yesRowY());
        assertEquals(0, Phone.screen());
        Field enabled = SoundPlayer.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        assertTrue(enabled.getBoolean(null));

        Phone.key(52); // the carousel wraps from New game to Exit
        Phone.key(53);
        assertEquals(15, Phone.screen());
        Phone.key(53); // Yes
        Phone.until("the program ends", () -> !Phone.canvas().isRunning());
        Phone.until("the MIDlet is destroyed", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != Phone.canvas().midlet);
        assertNotSame(Phone.canvas().midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    /** The middle of the Yes row's touch area, as the prompt registered it. */
    private static int yesRowY() throws Exception {
        synchronized (Phone.canvas()) {
            Field regions = TouchRegionTracker.class.getDeclaredField("regions");
            regions.setAccessible(true);
            int[] r = ((int[][]) regions.get(null))[MenuScreen.instance.firstOptionId];
            return r[1] + r[3] / 2;
        }
    }
}
