import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the GameCanvas once and runs its loop on a thread of its own.
 */
public final class Midlet extends MIDlet {
    private GameCanvas canvas = null;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
