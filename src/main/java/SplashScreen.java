/*
 * Plays a timed sequence of full-screen images, one per framePrefixes entry, each over its
 * frameColors background. advanceFrame is fed the caller's elapsed time; when a frame's duration
 * passes it releases that image and loads the next, and after the last one it sets finished. The
 * caller then releases the final image with releaseFrame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements SplashConstants {
    private int frameIndex = 0;

    /**
     * Time value when the current frame started; 0 means the first advanceFrame call has not set
     * it yet.
     */
    private int frameTime = 0;
    
    private Image frameImage = null;
    
    private String framePath = null;
    
    private boolean finished = false;

    public SplashScreen() {
        loadFrame();
    }

    public final boolean isFinished() {
        return this.finished;
    }

    private void loadFrame() {
        // Tries each suffix until an image loads; if none does, frameImage stays null and
        // framePath names the last one tried.
        for (int i = 0; (i < frameSuffixes.length) && (this.frameImage == null); i++) {
            this.framePath = (framePrefixes[this.frameIndex] + frameSuffixes[i]);
            this.frameImage = ResourceLoader.loadImage(this.framePath);
        }
    }

    public final void releaseFrame() {
        ResourceLoader.releaseImage(this.framePath);
        this.frameImage = null;
    }

    public final void advanceFrame(int timeIndex) {
        if (this.frameTime == 0) {
            this.frameTime = timeIndex;
        }
        // With frameTime 1000 and a duration of 1500, the switch happens at the first timeIndex
        // above 2500.
        if (timeIndex - this.frameTime > frameDurations[this.frameIndex]) {
            if (this.frameIndex < framePrefixes.length - 1) {
                ResourceLoader.releaseImage(this.framePath);
                this.frameImage = null;
                this.frameIndex += 1;
                loadFrame();
                this.frameTime = timeIndex;
            } else {
                this.finished = true;
            }
        }
    }

    public final void paint(Graphics g) {
        g.setColor(frameColors[this.frameIndex]);
        g.fillRect(0, 0, 480, 640);
        // Anchor 3 (HCENTER | VCENTER) centres the image on the 480x640 screen.
        g.drawImage(this.frameImage, 240, 320, 3);
    }
}
