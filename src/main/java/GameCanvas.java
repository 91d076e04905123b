/*
 * Runs one game-loop thread that drives a small state machine (3 splash, 4 the MenuScreen screen,
 * 0 the GameData screen, 2 a loading transition) and sends input to whichever screen is active.
 * Key callbacks on the event thread only record codes in pending fields under the object lock, and
 * the loop consumes them once per iteration. Each iteration ends by calling repaint and waiting
 * until paint sets frameDone and notifies, so logic and drawing alternate one to one. updateTimer
 * keeps elapsed as milliseconds spent unpaused, and any display width other than 480 pauses the
 * game and paints a message screen instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Cursor, Runnable {
    public Midlet midlet = null;
    
    private boolean painting = false;
    
    /**
     * Values used here are 0, 2, 3 and 4. While the value is 2, paint draws the loading screen and
     * run completes the pending switch to targetState.
     */
    private int state = 0;
    
    public static GameCanvas instance = null;
    
    /**
     * Only used for deferred transitions: the state being left and the state to enter once the
     * loading screen has been shown.
     */
    private int previousState, targetState;
    
    /**
     * Value of elapsed when the deferred exit/enter ran, used as the start of a timed transition.
     */
    private static long lastTime;
    
    /**
     * stateEntered is set by paint after it draws the loading screen once; stateDirty makes run do
     * the exit/enter only once per transition; timedTransition picks which clock ends it.
     */
    private boolean stateDirty = false, stateEntered = false, timedTransition = false;
    
    // 2147483642 marks "no key pending"
    private int pendingKeyPress = 2147483642, pendingKeyRelease = 2147483642;
    
    /**
     * Holds the code of the key currently down; keyPressed ignores further presses until a release
     * clears it, so only one key is tracked at a time.
     */
    public int currentKey = 2147483642;
    
    private boolean running = false;
    
    private int startTime = 0;
    
    /**
     * Total milliseconds since startTime already counted by updateTimer, not a per-frame value.
     */
    private int frameDelta = 0;
    
    public int elapsed = 0;
    
    private int pausedTime = 0;
    
    /**
     * frameDone is the paint/loop handshake flag; resumed stops resume from acting twice.
     */
    private boolean paused = false, resumed = false, frameDone = false;
    
    private SplashScreen splash = null;
    
    private GameData menu = null;
    
    private MenuScreen game = null;
    
    /**
     * True while getWidth() differs from 480.
     */
    private boolean fullscreen = false;
    
    public static BitmapFont font1 = null, font2 = null;

    public GameCanvas(Midlet midlet1) {
        instance = this;
        this.midlet = midlet1;
        ResourceLoader.init();
        menu = new GameData();
        game = new MenuScreen();
        splash = new SplashScreen();
        font1 = new BitmapFont("font.obj", "font_1.png", '!', 0, 0, false, true);
        font2 = new BitmapFont("font.obj", "font_2.png", '!', 0, 0, false, false);
        font2.setLineSpacing(font2.getHeight() + 6);
    }

    public final void run() {
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        running = true;
        startTime = (int) System.currentTimeMillis();
        pausedTime = elapsed = frameDelta = 0;
        SoundPlayer.init(soundFiles.length);
        for (int i = 0; i < soundFiles.length; i++) {
            SoundPlayer.load("/" + soundFiles[i], 0, i == 0 ? -1 : 1);
        }
        SoundPlayer.setEnabled(false);
        TouchRegionTracker.initRegions();
        updateTimer();
        menu.init();
        game.loadAssets();
        System.out.println("m_gameProcess.Init()");
        // The splash is entered directly, without the loading transition.
        setState(3, true, false);
        while (running) {
            try {
                // A deferred switch waits until paint has drawn the loading screen, then runs
                // exit/enter once. The untimed path ends when frameDelta, the total time since
                // startTime, exceeds 2000 ms; the timed path ends 2000 ms of elapsed after the
                // switch.
                if ((this.state == 2) && this.stateEntered) {
                    if (!this.stateDirty) {
                        this.stateDirty = true;
                        exitState(this.previousState);
                        enterState(this.targetState);
                        updateTimer();
                        lastTime = this.elapsed;
                    }
                    updateTimer();
                    if (!this.timedTransition) {
                        if (this.frameDelta > 2000) {
                            this.state = this.targetState;
                        }
                    }
                    if (this.timedTransition) {
                        if (this.elapsed - lastTime > 2000) {
                            this.state = this.targetState;
                        }
                    }
                }
                updateTimer();
                TouchRegionTracker.computeHits();
                if (this.menu != null && this.state == 0) {
                    this.menu.handleInput();
                }
                if (this.menu != null && this.state == 4) {
                    this.game.handleInput();
                }
                if ((this.menu != null) && (this.state == 3)) {
                    this.splash.advanceFrame(this.elapsed);
                    if (this.splash.isFinished()) {
                        setState(4, true, false);
                        this.splash.releaseFrame();
                    }
                }
                // pause and resume run only on the change of width, not on every frame.
                if (getWidth() != 480) {
                    if (!this.fullscreen) {
                        pause();
                    }
                    this.fullscreen = true;
                } else {
                    if (this.fullscreen) {
                        resume();
                    }
                    this.fullscreen = false;
                }
                // The key callbacks write these fields on another thread, so they are read and
                // cleared under the same lock.
                synchronized (this) {
                    if ((this.menu != null) && (this.pendingKeyPress != 2147483642) && (this.state == 0)) {
                        this.menu.sendAction(this.pendingKeyPress);
                    }
                    if ((this.menu != null) && (this.pendingKeyRelease != 2147483642) && (this.state == 0)) {
                        // Clearing currentKey lets the next keyPressed register again.
                        this.currentKey = 2147483642;
                        this.menu.handleKeyRelease(this.pendingKeyRelease);
                        this.pendingKeyRelease = 2147483642;
                    }
                    if ((this.game != null) && (this.pendingKeyPress != 2147483642) && (this.state == 4)) {
                        this.game.handleKey(this.pendingKeyPress);
                    }
                    if ((this.game != null) && (this.pendingKeyRelease != 2147483642) && (this.state == 4)) {
                        this.currentKey = 2147483642;
                        this.pendingKeyRelease = 2147483642;
                    }
                    if (this.pendingKeyRelease != 2147483642) {
                        this.currentKey = 2147483642;
                    }
                    // Both pending codes are dropped each frame, so input arriving in a state with
                    // no handler is discarded.
                    this.pendingKeyRelease = 2147483642;
                    this.pendingKeyPress = 2147483642;
                }
                TouchRegionTracker.reset();
            } catch (Exception localException) {
            }
            // frameDone is reset before repaint; the loop then waits in 50 ms slices until paint
            // sets it. An exception while waiting ends the loop.
            this.frameDone = false;
            repaint();
            synchronized (this) {
                try {
                    while (!this.frameDone) {
                        wait(50L);
                    }
                } catch (Exception localException1) {
                    this.running = false;
                }
            }
        }
        // After the loop the screens are dropped and the MIDlet is asked to destroy itself.
        this.menu = null;
        this.game = null;
        try {
            this.midlet.destroyApp(false);
        } catch (Exception localException2) {
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        keyCode = mapKey(keyCode);
        // A press is kept only when no other key is held.
        if (this.currentKey == 2147483642) {
            this.pendingKeyPress = keyCode;
            this.currentKey = keyCode;
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        keyCode = mapKey(keyCode);
        // The stored release is the held key, not the released code, and only the first release
        // per frame is kept.
        if (this.pendingKeyRelease == 2147483642) {
            this.pendingKeyRelease = this.currentKey;
        }
    }

    /**
     * Digits (48–57), '#', '*' and soft keys -6/-7 pass through; -11 becomes -7. Other codes go
     * through getGameAction: UP→'2', LEFT→'4', RIGHT→'6', DOWN→'8', FIRE→'5', so arrows and digits
     * act the same. Any other game action returns the action number itself (for example 0 for
     * none), and if getGameAction throws, the raw code is returned.
     */
    private final int mapKey(int keyCode) {
        if ((keyCode >= 48) && (keyCode <= 57) || ((keyCode == 35) || (keyCode == 42)) || ((keyCode == -6) || (keyCode == -7))) {
            return keyCode;
        }
        if (keyCode == -11) {
            keyCode = -7;
        } else {
            try {
                switch (keyCode = getGameAction(keyCode)) {
                    case 1:
                        keyCode = 50;
                        break;
                    case 2:
                        keyCode = 52;
                        break;
                    case 5:
                        keyCode = 54;
                        break;
                    case 6:
                        keyCode = 56;
                        break;
                    case 8:
                        keyCode = 53;
                        break;
                    default:
                        break;
                }
            } catch (IllegalArgumentException localIllegalArgumentException) {
            }
        }
        return keyCode;
    }

    /**
     * Touch points go to TouchRegionTracker; the loop calls computeHits and reset each frame.
     */
    protected final void pointerPressed(int x, int y) {
        TouchRegionTracker.onTouchDown(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        TouchRegionTracker.setSecondPoint(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        TouchRegionTracker.setExtraX(x, y);
    }

    /**
     * Immediate switches exit and enter at once. Otherwise the state becomes 2 with all flags
     * cleared, and run performs the exit/enter only after paint has drawn the loading screen.
     */
    private synchronized void setState(int newState, boolean immediate, boolean keepTimed) {
        if (immediate) {
            exitState(this.state);
            enterState(newState);
            updateTimer();
            this.state = newState;
        } else {
            this.previousState = this.state;
            this.state = 2;
            this.stateEntered = (this.stateDirty = this.timedTransition = false);
            this.targetState = newState;
        }
    }

    private void enterState(int stateID) {
        if (stateID == 0) {
            this.menu.startLevel();
        }
        if (stateID == 4) {
            this.game.loadScreenAssets();
        }
    }

    private void exitState(int stateID) {
        if (stateID == 4) {
            this.game.unloadScreenAssets();
        }
        if (stateID == 0) {
            this.menu.unloadScreenAssets();
        }
    }

    public final synchronized void paint(Graphics g) {
        // Skips re-entrant calls and repaints after this frame was drawn, until run clears
        // frameDone again.
        if ((this.painting) || (this.frameDone))
            return;
        this.painting = true;
        if (!this.fullscreen) {
            if (this.menu != null && this.state == 0) {
                this.menu.paint(g);
            }
            if (this.game != null && this.state == 4) {
                this.game.paint(g);
            }
            if (this.splash != null && this.state == 3) {
                this.splash.paint(g);
            }
            // The loading screen is drawn once: black 480x640 with string 19 plus "..." centred
            // horizontally at y 320; setting stateEntered lets run go on with the switch.
            if (this.state == 2 && !this.stateEntered) {
                g.setClip(0, 0, 480, 640);
                g.setColor(0);
                g.fillRect(0, 0, 480, 640);
                this.stateEntered = true;
                SpriteDraw.drawText(g, (480 - font1.stringWidth(ResourceLoader.getString(19) + "...")) / 2, 320, ResourceLoader.getString(19) + "...", font1);
            }
        } else if ((font2 != null)) {
            // The message screen wraps string 40 to 640 px and centres the block; with 3 lines of
            // height 20, i = (480 - 60) / 2 = 210 and the lines are drawn at y 200, 220 and 240.
            g.setClip(0, 0, 640, 480);
            g.setColor(929355);
            g.fillRect(0, 0, 640, 480);
            String[] arrayOfString = font2.wrap(ResourceLoader.getString(40), 640);
            int i = (480 - arrayOfString.length * font2.getHeight()) / 2;
            for (int j = 0; j != arrayOfString.length; ++j) {
                // Each line is drawn one glyph height below the previous one.
                SpriteDraw.drawTextGlyphs(g, (640 - font2.stringWidth(arrayOfString[j])) / 2, i + j * font2.getHeight() - font2.getHeight() / 2, arrayOfString[j], font2, 640, 480);
            }
        }
        this.frameDone = true;
        this.painting = false;
        // Wakes run, which is waiting for frameDone.
        notifyAll();
    }

    /**
     * i is the time since the last call, and adding it makes frameDelta equal now minus startTime.
     * Example: startTime 1000, frameDelta 500, now 1530 gives i = 30 and frameDelta 530, and
     * elapsed grows by 30 unless paused.
     */
    public final void updateTimer() {
        int i = (int) System.currentTimeMillis();
        i = i - this.startTime - this.frameDelta;
        this.frameDelta += i;
        if (this.paused) {
            this.pausedTime += i;
        } else {
            this.elapsed += i;
        }
    }

    public final void stop() {
        this.running = false;
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * pausedTime restarts from 0 on each pause, and stop2 is called on SoundPlayer.
     */
    public final void pause() {
        this.paused = true;
        this.resumed = false;

        this.pausedTime = 0;
        SoundPlayer.stop2();
    }

    public final void resume() {
        if (this.paused && !this.resumed) {
            this.paused = false;
            this.resumed = true;
        }
    }

    /**
     * Goes to state 0 through the loading transition.
     */
    public final void returnToMenu() {
        SoundPlayer.stop2();
        setState(0, false, false);
    }

    /**
     * Deferred switch to state 4, then screen 0 is selected and sound 0 starts.
     */
    public final void openGame() {
        setState(4, false, false);
        MenuScreen.instance.setScreen(0);
        SoundPlayer.play(0);
    }

    public final void openGameMenu() {
        setState(4, false, false);
        MenuScreen.instance.setScreen(4);
    }

    protected final void showNotify() {
        // Returning to view does not resume while GameData is in mode 14, 17 or 6.
        if (GameData.instance.mode != 14 && GameData.instance.mode != 17 && GameData.instance.mode != 6) {
            resume();
        }
    }

    protected final void hideNotify() {
        pause();
    }
}
