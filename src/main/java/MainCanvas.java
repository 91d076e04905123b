/*
 * Drives the whole application from one thread. run() loads audio and screens, then loops: it
 * reads the clock, advances the splash or title, hands over one queued key event and repaints, and
 * each pass waits until paint() has drawn the frame. gameState picks which of the splash, title
 * and game screens is updated and painted. A state change goes either straight through setState or
 * through a loading state that paints a notice once and switches after a time threshold. Key
 * callbacks and paint run on the system's event thread and pass data to the loop through the
 * pending-key fields and frameDone.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements AppConfig, Runnable {
    public Midlet midlet;

    private int gameState;
    public static MainCanvas instance;
    private int previousState;
    private int nextState;
    private boolean loadingShown;
    /**
     * Value of totalTime when the loop ran the deferred exit and enter of a loading transition.
     */
    private static long stateEnterTime;
    private boolean stateEntered;
    private boolean waitingForInput;
    /**
     * pendingPress and pendingRelease each carry one mapped key from the event thread to the loop,
     * KEY_NONE when empty; heldKey is the key currently down and blocks further presses until its
     * release is handled.
     */
    private int pendingPress;
    private int pendingRelease;
    public int heldKey;
    private boolean running;
    private int lastTickMillis;
    /**
     * Milliseconds since run() stored lastTickMillis, paused time included; updateTime keeps it in
     * step with the clock.
     */
    private int stateElapsed;
    /**
     * Sum of the time that passed while not paused; the splash timing and stateEnterTime are
     * measured on it.
     */
    public int totalTime;
    private int pausedTime;
    private boolean paused;
    private boolean resumePending;
    /**
     * Set by paint and polled by run() to learn that the requested frame has been drawn.
     */
    private boolean frameDone;

    private static final int STATE_TITLE = 0;
    private static final int STATE_LOADING = 2;
    private static final int STATE_SPLASH = 3;
    private static final int STATE_GAME = 4;

    private static final int LOADING_MIN_MS = 2000;
    // Marker meaning "no key pending"
    public static final int KEY_NONE = 2147483642;

    private SplashScreen splashScreen;
    private TitleScreen titleScreen;
    private GameScreen gameScreen;
    // Set while the display is not 240 wide; only a notice is drawn then
    private boolean smallScreen;

    public static BitmapFont fontLarge;
    public static BitmapFont fontSmall;

    static {
        instance = null;
        fontLarge = null;
        fontSmall = null;
    }

    /**
     * instance is set here and all screens and fonts are built here, so construction must come
     * before run(); the fonts are still null while the screen constructors run.
     */
    public MainCanvas(Midlet midlet) {
        DisplayHelper.attach(this);
        this.midlet = null;
        gameState = STATE_TITLE;
        loadingShown = false;
        stateEntered = false;
        waitingForInput = false;
        pendingPress = KEY_NONE;
        pendingRelease = KEY_NONE;
        heldKey = KEY_NONE;
        running = false;
        lastTickMillis = 0;
        stateElapsed = 0;
        totalTime = 0;
        pausedTime = 0;
        paused = false;
        resumePending = false;
        frameDone = false;
        splashScreen = null;
        titleScreen = null;
        gameScreen = null;
        smallScreen = false;
        instance = this;
        this.midlet = midlet;

        Resources.load();
        titleScreen = new TitleScreen();
        gameScreen = new GameScreen();
        splashScreen = new SplashScreen();
        fontLarge = new BitmapFont("font.obj", "font_1.png", '!', 0, 0, false, true);
        fontSmall = new BitmapFont("font.obj", "font_2.png", '!', 0, 0, false, false);
    }

    public final void run() {
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        running = true;

        // The int cast truncates the clock, but updateTime only subtracts from this value, so
        // differences stay correct while they fit in an int.
        lastTickMillis = (int) System.currentTimeMillis();
        pausedTime = 0;
        totalTime = 0;
        stateElapsed = 0;

        AudioPlayer.prepare(AppConfig.resourceNames.length);
        for (int i = 0; i < AppConfig.resourceNames.length; i++) {
            AudioPlayer.queueTrack("/" + AppConfig.resourceNames[i], 0, i == 0 ? -1 : 1);
        }
        AudioPlayer.finishLoading(false);

        updateTime();
        titleScreen.init();
        gameScreen.init();
        System.out.println("m_gameProcess.Init()");
        // gameState starts at STATE_TITLE, so this immediate switch calls titleScreen.onExit()
        // before the splash starts.
        setState(STATE_SPLASH, true, false);

        while (running) {
            // An exception from any screen skips the rest of this pass but keeps the loop running.
            try {
                MainCanvas self = this;

                // Deferred transition: only after paint has shown the loading notice does the loop
                // run the old state's exit and the new state's enter, so slow setup happens behind
                // that notice.
                if (self.gameState == STATE_LOADING && self.loadingShown) {
                    if (!self.stateEntered) {
                        self.stateEntered = true;
                        self.exitState(self.previousState);
                        self.enterState(self.nextState);
                        self.updateTime();
                        stateEnterTime = self.totalTime;
                    }
                    self.updateTime();
                    // stateElapsed counts from the start of run(), while the second test counts
                    // totalTime from the deferred enter.
                    if (!self.waitingForInput && self.stateElapsed > LOADING_MIN_MS) {
                        self.gameState = self.nextState;
                    }
                    if (self.waitingForInput && self.totalTime - stateEnterTime > LOADING_MIN_MS) {
                        self.gameState = self.nextState;
                    }
                }

                self.updateTime();

                if (self.titleScreen != null && self.gameState == STATE_TITLE) {
                    self.titleScreen.update();
                }
                if (self.titleScreen != null && self.gameState == STATE_SPLASH) {
                    self.splashScreen.advance(self.totalTime);
                    if (self.splashScreen.isFinished()) {
                        self.setState(STATE_GAME, true, false);
                        self.splashScreen.releaseFrame();
                    }
                }

                MainCanvas self2 = self;
                // A width other than 240 pauses once on the change and makes paint show only a
                // notice; a return to 240 resumes.
                if (self2.getWidth() != 240) {
                    if (!self2.smallScreen) {
                        self2.pauseGame();
                    }
                    self2.smallScreen = true;
                } else {
                    if (self2.smallScreen) {
                        self2.resumeGame();
                    }
                    self2.smallScreen = false;
                }

                // Only the title and game states take keys; handling a release also clears heldKey
                // so that the next press is accepted.
                synchronized (self) {
                    if (self.titleScreen != null && self.pendingPress != KEY_NONE && self.gameState == STATE_TITLE) {
                        self.titleScreen.handlePress(self.pendingPress);
                    }
                    if (self.titleScreen != null && self.pendingRelease != KEY_NONE && self.gameState == STATE_TITLE) {
                        self.heldKey = KEY_NONE;
                        self.titleScreen.handleRelease(self.pendingRelease);
                        self.pendingRelease = KEY_NONE;
                    }
                    if (self.gameScreen != null && self.pendingPress != KEY_NONE && self.gameState == STATE_GAME) {
                        self.gameScreen.handleKey(self.pendingPress);
                    }
                    if (self.gameScreen != null && self.pendingRelease != KEY_NONE && self.gameState == STATE_GAME) {
                        self.heldKey = KEY_NONE;
                        self.pendingRelease = KEY_NONE;
                    }
                    // Both slots are cleared on every pass, so events that arrive in the splash or
                    // loading state are dropped, not queued.
                    if (self.pendingRelease != KEY_NONE) {
                        self.heldKey = KEY_NONE;
                    }
                    self.pendingRelease = KEY_NONE;
                    self.pendingPress = KEY_NONE;
                }
            } catch (Exception ignored) {
            }

            // Request a repaint and wait until paint sets frameDone, waking every 50 ms to check
            // again; an interrupt ends the loop.
            frameDone = false;
            repaint();
            synchronized (this) {
                try {
                    while (!frameDone) {
                        wait(50L);
                    }
                } catch (Exception e) {
                    running = false;
                }
            }
        }

        // Once running is false, the screens are dropped and the midlet is asked to destroy
        // itself; a failure there is ignored.
        MainCanvas cleanup = this;
        cleanup.titleScreen = null;
        cleanup.gameScreen = null;
        try {
            midlet.destroyApp(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * A press is recorded only while no key is held, so a second key pressed during a hold is
     * ignored.
     */
    protected final synchronized void keyPressed(int keyCode) {
        int mapped = mapKey(keyCode);
        if (heldKey == KEY_NONE) {
            pendingPress = mapped;
            heldKey = mapped;
        }
    }

    /**
     * The release is reported as the held key, not as the released code; a release that comes
     * before the loop took the previous one is ignored.
     */
    protected final synchronized void keyReleased(int keyCode) {
        mapKey(keyCode);
        if (pendingRelease == KEY_NONE) {
            pendingRelease = heldKey;
        }
    }

    /**
     * Digits 48 to 57, '*' (42), '#' (35), -6 and -7 pass through unchanged, and -11 is reported
     * as -7.
     */
    private final int mapKey(int keyCode) {
        if ((keyCode >= 48 && keyCode <= 57) || keyCode == 35 ||
            keyCode == 42 || keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        if (keyCode == -11) {
            return -7;
        }
        try {
            // The game actions UP, DOWN, RIGHT, FIRE and LEFT become the codes of keys 2, 8, 6, 5
            // and 4, so arrows and keypad act alike; any other action comes back as its action
            // number.
            int action = getGameAction(keyCode);
            switch (action) {
                case 1:
                    return 50;
                case 6:
                    return 56;
                case 5:
                    return 54;
                case 8:
                    return 53;
                case 2:
                    return 52;
                default:
                    return action;
            }
        } catch (IllegalArgumentException e) {
            return keyCode;
        }
    }

    /**
     * With immediate set, the exit, the enter and the switch happen at once; otherwise only the
     * target is recorded and the loading state takes over. The third argument is not read.
     */
    private synchronized void setState(int state, boolean immediate, boolean flag) {
        if (immediate) {
            exitState(gameState);
            enterState(state);
            updateTime();
            gameState = state;
        } else {
            previousState = gameState;
            gameState = STATE_LOADING;
            loadingShown = false;
            stateEntered = false;
            waitingForInput = false;
            nextState = state;
        }
    }

    /**
     * Only the title and game states have enter and exit hooks.
     */
    private void enterState(int state) {
        if (state == STATE_TITLE) {
            titleScreen.onEnter();
        }
        if (state == STATE_GAME) {
            gameScreen.onEnter();
        }
    }

    private void exitState(int state) {
        if (state == STATE_GAME) {
            gameScreen.onExit();
        }
        if (state == STATE_TITLE) {
            titleScreen.onExit();
        }
    }

    public final synchronized void paint(Graphics g) {
        if (!smallScreen) {
            if (titleScreen != null && gameState == STATE_TITLE) {
                titleScreen.draw(g);
            }
            if (gameScreen != null && gameState == STATE_GAME) {
                gameScreen.draw(g);
            }
            if (splashScreen != null && gameState == STATE_SPLASH) {
                splashScreen.paintSplash(g);
            }
            if (gameState == STATE_LOADING) {
                Graphics graphics = g;
                MainCanvas self = this;
                // The notice is drawn once per transition; setting loadingShown is what lets run()
                // go on to the deferred exit and enter.
                if (!self.loadingShown) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 240, 320);
                    self.loadingShown = true;
                    TextRenderer.draw(graphics,
                        (240 - fontLarge.width(Resources.text(19) + "...")) / 2,
                        160,
                        Resources.text(19) + "...",
                        fontLarge);
                }
            }
        } else if (fontSmall != null) {
            // The notice is laid out for a 320 by 240 area, not the usual 240 by 320.
            g.setClip(0, 0, 320, 240);
            g.setColor(929355);
            g.fillRect(0, 0, 320, 240);
            String[] lines = fontSmall.wrap(Resources.text(40), 320);
            // Centres the wrapped block vertically; for example, 3 lines of 16 px give (240 - 48)
            // / 2 = 96.
            int y = (240 - lines.length * fontSmall.lineHeight()) / 2;
            for (int i = 0; i != lines.length; i++) {
                TextRenderer.draw(g,
                    (320 - fontSmall.width(lines[i])) / 2,
                    y + i * fontSmall.lineHeight() - fontSmall.lineHeight() / 2,
                    lines[i],
                    fontSmall);
            }
        }

        // Wakes run(), which waits on this monitor; paint is synchronized, so it may call
        // notifyAll.
        frameDone = true;
        notifyAll();
    }

    /**
     * Adds the time since the last call: with lastTickMillis 1000, stateElapsed 500 and a clock of
     * 1600, delta is 100 and stateElapsed becomes 600.
     */
    public final void updateTime() {
        int now = (int) System.currentTimeMillis();
        int delta = now - lastTickMillis - stateElapsed;
        stateElapsed += delta;
        // While paused, the delta goes to pausedTime, so totalTime stands still and the splash
        // does not advance.
        if (paused) {
            pausedTime += delta;
        } else {
            totalTime += delta;
        }
    }

    public final void requestExit() {
        running = false;
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * pausedTime restarts from zero on each pause; clearing resumePending lets the next resumeGame
     * take effect.
     */
    public final void pauseGame() {
        paused = true;
        resumePending = false;
        pausedTime = 0;
        AudioPlayer.stop();
    }

    /**
     * resumePending makes this act only once per pause; audio is not restarted here.
     */
    public final void resumeGame() {
        if (paused && !resumePending) {
            paused = false;
            resumePending = true;
        }
    }

    public final void showTitle() {
        AudioPlayer.stop();
        setState(STATE_TITLE, false, false);
    }

    /**
     * The screen switch waits for the loading state, but the game phase and track 0 are set at
     * once.
     */
    public final void enterGame() {
        setState(STATE_GAME, false, false);
        GameScreen.logic.setPhase(0);
        AudioPlayer.play(0);
    }

    /**
     * Same deferred switch as enterGame, but with phase 4 and no change to audio.
     */
    public final void returnToGame() {
        setState(STATE_GAME, false, false);
        GameScreen.logic.setPhase(4);
    }

    /**
     * Coming back to the foreground resumes unless the title menu is in state 14, 17 or 6.
     */
    protected final void showNotify() {
        if (TitleScreen.menu.state != 14 && TitleScreen.menu.state != 17 && TitleScreen.menu.state != 6) {
            resumeGame();
        }
    }

    protected final void hideNotify() {
        pauseGame();
    }
}
