/*
 * Starts the whole program and drives it by keys from the splash through the sound prompt to the
 * main menu, then changes the display size and hides the canvas to check that the game clock stops
 * and resumes. display resizes the emulator's screen and tells the MIDlet the size changed; paused
 * reads the canvas's field through Phone.get. Each step waits on the state the one before reached,
 * so the order matters.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/** The start, from the splash to the main menu, and the pause while the display is rotated or hidden. */
public class StartTest {
    private static boolean paused() {
        return ((Boolean) Phone.get(Phone.canvas(), "paused")).booleanValue();
    }

    /**
     * Sets the display and paintable areas to the same size before sizeChanged, so the canvas sees
     * the new width and height.
     */
    private static void display(int width, int height) {
        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        display.setDisplayPaintable(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }

    @Test
    public void splashThenSoundPromptThenMainMenuThenPausesWhileRotatedOrHidden() throws Exception {
        Phone.start();
        Phone.until("splash", () -> Phone.canvasState() == 3);
        Phone.key(35); // a key let go in the splash leaves the prompt's keys free
        Phone.until("sound prompt", () -> Phone.canvasState() == 4 && Phone.screen() == 10);
        Phone.key(56);
        // Pressing the 8 key (code 56) once must move focus from the first item to index 1.
        assertEquals("focus on No", 1, MenuScreen.instance.focusIndex);
        Phone.key(53);
        Phone.until("main menu", () -> Phone.canvasState() == 4 && Phone.screen() == 0);

        // 640 by 480 is the 480 by 640 screen turned on its side; the canvas must answer with
        // paused and fullscreen both true.
        display(640, 480);
        Phone.until("rotated notice", () -> paused() && ((Boolean) Phone.get(Phone.canvas(), "fullscreen")).booleanValue());
        int frozen = Phone.canvas().elapsed;
        Thread.sleep(300);
        assertEquals("the clock stands while rotated", frozen, Phone.canvas().elapsed);
        display(480, 640);
        Phone.until("resumed", () -> !paused());
        assertEquals(4, Phone.canvasState());

        // hideNotify and showNotify are called directly rather than through the emulator; elapsed
        // must stay fixed for 300 ms while hidden and grow once shown again.
        Phone.canvas().hideNotify();
        int hidden = Phone.canvas().elapsed;
        Thread.sleep(300);
        assertEquals("the clock stands while hidden", hidden, Phone.canvas().elapsed);
        Phone.canvas().showNotify();
        Phone.until("shown again", () -> Phone.canvas().elapsed > hidden);
    }
}
