/*
 * Full-screen canvas that shows a loading screen with bouncing dots until setScreen installs a
 * widget. From then on, a render thread started in the constructor paints the panel, the screen
 * and the overlay into the GameCanvas buffer and flushes it. Drawing requests grow a dirty
 * rectangle through markDirty or flushRepaint, set repaintPending and wake the thread on
 * renderThread's monitor. Keys go through keyMapper into handleKey, which sends them to the
 * panel's soft-key commands, the overlay or the current screen. initialize must run before
 * setFonts, which fills menuItems, and setScreenManager and showNotify must run before setScreen,
 * which needs the panels and graphics.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import midlet.SonyEr;

public final class BlinkingCanvas extends GameCanvas implements Lifecycle, Runnable {

    /**
     * Timer node with id 9999, created on first use by setBlinking and reused after that;
     * onBlinkTick reacts only to that id.
     */
    private Node blinkTimer = null;

    // Index of the highlighted loading dot.
    private int selectedDot = 0;

    /**
     * Direction of the dot bounce, flipped by onBlinkTick at the ends 0 and 3.
     */
    private boolean blinkUp = true;

    /**
     * Set by setScreenManager and used by the quit and back commands in handleKey.
     */
    static AppController screenManager;

    /**
     * Assigned in the constructor to the canvas being built.
     */
    static BlinkingCanvas instance;

    private BaseMidlet platform;

    private Display display;

    protected Graphics graphics;

    private PanelView defaultPanel;

    private SelectorPanel selectorPanel;

    private Widget currentScreen;

    private Thread renderThread;

    private TextInput textInput;

    private CommandBar commandBar;

    private Animator animator;

    private SonyEr keyMapper;

    /**
     * Set from getWidth and getHeight in the constructor; showNotify may only enlarge them.
     */
    int screenWidth, screenHeight;

    Font2 titleFont;

    Font2 defaultFont;

    Font2 currentFont;

    Font2 menuFont;

    Image defaultBackground;

    /**
     * Three strip images built once in showNotify; the first two are created only when
     * Settings.fadeEnabled, so those slots can stay null.
     */
    Image[] fadeImages;

    /**
     * Image behind the loading dots; paint uses defaultBackground when this is null, and setScreen
     * clears it on the first screen.
     */
    private Image backgroundImage;

    /**
     * Panel and overlay used by the render loop and the key handler; setScreen assigns them, and
     * activeOverlay stays null until the first non-null screen.
     */
    private PanelView activePanel;

    private SelectorPanel activeOverlay;

    /**
     * Table of 13 buttons filled by setFonts; indexOfItem looks buttons up by slot.
     */
    Button[] menuItems;

    Button exitItem;

    /**
     * When null, setHighlight forces highlighted off.
     */
    Button selectedItem;

    // Dirty rectangle collected for the next frame.
    protected int clipLeft, clipRight, clipTop, clipBottom;

    private boolean isPaused = false;

    /**
     * Raw code of the last press, passed to the mapper on release and then cleared.
     */
    private int pressedKey;

    // Nesting depth of key handling; the render thread is woken once it drops to zero.
    private int busyDepth;

    /**
     * Set by markDirty and flushRepaint and cleared by the render loop before it paints a frame,
     * so a request made during painting causes another pass.
     */
    boolean repaintPending = false;

    /**
     * When true the render loop repaints the panel first; paintPanel clears it again.
     */
    boolean fullRepaint = true;

    boolean highlighted = false;

    boolean softKeysEnabled = true;

    // True once the first screen has been set; the loading animation stops then.
    private boolean active = false;

    /**
     * Loop condition of the render thread; shutdown clears it and wakes the thread so run returns.
     */
    private boolean running = true;

    private String appTitle;

    /**
     * Side of a loading dot and the extra border around the highlighted one, in pixels, before
     * scaling.
     */
    private static int dotSize = 2;
    private static int dotInset = 1;

    // Scale the loading dots by 150 percent.
    static {
        // Integer math: 2 becomes 3, while 1 stays 1 because 150/100 truncates.
        dotSize = dotSize * 150 / 100;
        dotInset = dotInset * 150 / 100;
    }

    public BlinkingCanvas(BaseMidlet platform, Display display, int width, int height) {
        // false keeps key events flowing to keyPressed and keyReleased.
        super(false);

        setFullScreenMode(true);

        this.platform = platform;
        this.display = display;

        // Starting size; showNotify can enlarge it once full-screen mode has taken effect.
        screenWidth = getWidth();
        screenHeight = getHeight();

        instance = this;

        // The thread starts at once but waits in run until a screen is active and a repaint is
        // pending.
        renderThread = new Thread(this);
        renderThread.setPriority(BaseMidlet.TIMER_PRIORITY);
        renderThread.start();
    }

    /**
     * Runs when the canvas becomes visible: gets the buffer Graphics once, marks the whole screen
     * dirty, builds the fade images once and wakes the render thread for a full repaint.
     */
    public final void showNotify() {
        if (graphics == null) {
            graphics = getGraphics();

            int w = getWidth();
            int h = getHeight();

            // Only grow.
            if (w > screenWidth) screenWidth = w;
            if (h > screenHeight) screenHeight = h;
        }

        clipTop = 0;
        clipLeft = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
        // Discards any nesting left over from interrupted key handling, so repaints are no longer
        // held back.
        busyDepth = 0;
        fullRepaint = true;

        if (fadeImages == null) {
            int imageW = screenWidth;
            fadeImages = new Image[3];
            fadeImages[2] = UiUtil.createSolidImage(imageW, 16, 16777215, 200);
            if (Settings.fadeEnabled) {
                fadeImages[0] = UiUtil.createSolidImage(imageW, 16, 16777215, 130);
                fadeImages[1] = UiUtil.createSolidImage(imageW, 16, 16777215, 170);
            }
        }

        // flushRepaint locks the same monitor again; Java monitors are reentrant, so the nested
        // lock is acquired without blocking.
        synchronized (this.renderThread) {
            this.renderThread.notify();
            this.flushRepaint();
        }

        super.showNotify();
    }

    public final void hideNotify() {
    }

    /**
     * Allocates the menuItems array that setFonts fills and makes this canvas the current
     * displayable.
     */
    public final void initialize(SonyEr mapper, Image bg, String title) {
        appTitle = title;
        keyMapper = mapper;
        backgroundImage = bg;
        commandBar = new CommandBar(this);
        animator = new Animator(this);
        menuItems = new Button[13];
        display.setCurrent(this);
    }

    /**
     * Creates the panels and text input that setScreen, resetPanels and clearMenus depend on.
     */
    public final void setScreenManager(AppController controller) {
        softKeysEnabled = Settings.softKeysEnabled;
        screenManager = controller;
        selectorPanel = new SelectorPanel();
        defaultPanel = new PanelView();
        textInput = new TextInput(this);
    }

    /**
     * Drops the selected item, configures the default panel with (0, 4) and resets the overlay.
     */
    public final void resetPanels(int t1, int t2, boolean p3, boolean p4, boolean p5) {
        selectedItem = null;
        defaultPanel.configure(0, 4);
        selectorPanel.reset(false, false);
    }

    /**
     * Same reset as resetPanels, but configures the default panel with (0, 0).
     */
    public final void clearMenus(boolean t1) {
        selectedItem = null;
        defaultPanel.configure(0, 0);
        selectorPanel.reset(false, false);
    }

    public final void forwardInput(Language lang, Language altLang, Font2 font) {
        textInput.setup(lang, altLang, font);
    }

    /**
     * Fills menuItems with buttons made either from a resource id cast to short or from
     * StringTable text; the last constructor argument, where given, is the command handleKey
     * dispatches on, such as -99 for exitItem, which quits, and -97 for slot 0, which goes back.
     */
    public final void setFonts(Font2 titleA, Font2 defaultA, Font2 menuA, Font2 currentA) {
        // The fonts passed in are ignored; every role uses the default font.
        currentFont = Settings.defaultFont;
        if (currentFont == null) {
            currentFont = new TextStyle(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0, 0, 0, 0);
        }

        defaultFont = currentFont;

        menuFont = currentFont;

        titleFont = currentFont;

        exitItem = new Button((short) 417, -1, -99);
        menuItems[0] = new Button((short) 417, 1, -97);
        menuItems[0].flags = 1;

        menuItems[2] = new Button(StringTable.getString(472), 1, -10);
        menuItems[3] = new Button(StringTable.getString(473), 1, -11);

        menuItems[1] = new Button((short) 409, 1, -13);

        menuItems[6] = new Button((short) 382, -1, -14);
        menuItems[5] = new Button((short) 380, -1, -15);
        menuItems[4] = new Button((short) 381, 9, -12);
        menuItems[7] = new Button((short) 379, 9);
        menuItems[8] = new Button(StringTable.getString(365), 2, -2);
        menuItems[9] = new Button(StringTable.getString(364), 2, -5);

        menuItems[10] = new Button((short) 366, 2);
        menuItems[11] = new Button((short) 367, 2);
        menuItems[12] = new Button((short) 381, 9, -16);

        // Wrap the labels to the screen width minus the scroll bar.
        int maxWidth = screenWidth - 16 - 2;
        for (int i = 0; i < 13; i++) {
            if (menuItems[i] != null) {
                menuItems[i].wrappedText = UiUtil.buildResourceText(menuItems[i].textId, defaultFont, maxWidth);
            }
        }
    }

    /**
     * Stops the render loop and wakes the thread so it leaves run; because active is now false, no
     * further frames are drawn.
     */
    public final void shutdown() {
        active = false;
        running = false;

        if (renderThread != null) {
            synchronized (renderThread) {
                renderThread.notify();
            }
        }
    }

    /**
     * Marks the whole screen dirty. Outside key handling it wakes the render thread at once;
     * during handleKey the wake-up waits until the outermost call ends.
     */
    final void flushRepaint() {
        clipTop = 0;
        clipLeft = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
        repaintPending = true;

        if (busyDepth <= 0) {
            synchronized (renderThread) {
                renderThread.notifyAll();
            }
        }
    }

    /**
     * Grows the pending dirty rectangle by min/max. Example: after a frame reset, markDirty(10,
     * 20, 30, 40) leaves left 10, top 20, right 40 and bottom 60.
     */
    final void markDirty(int left, int top, int w, int h) {
        if (clipLeft > left) clipLeft = left;
        if (clipTop > top) clipTop = top;

        int r = left + w;
        if (clipRight < r) clipRight = r;

        int b = top + h;
        if (clipBottom < b) clipBottom = b;

        repaintPending = true;

        if (busyDepth <= 0) {
            synchronized (renderThread) {
                renderThread.notifyAll();
            }
        }
    }

    /**
     * Schedules the 250 ms tick that drives the loading dots, reusing a single timer node.
     */
    public final void setBlinking(boolean enabled) {
        if (enabled) {
            if (null == blinkTimer) blinkTimer = new Node(9999);
            Timers.schedule(blinkTimer, this, 250);
        } else {
            Timers.cancel(blinkTimer);
        }
    }

    /**
     * Repaints through the system paint path only while the loading screen is showing.
     */
    public final void setBackground(Image background) {
        backgroundImage = background;
        if (background != null && !active) {
            super.repaint();
        }
    }

    /**
     * Once a screen is active the render thread owns drawing: this only copies the buffer when no
     * key handling is running, and otherwise requests a full repaint.
     */
    public final void paint(Graphics g) {
        if (active) {
            if (busyDepth <= 0) {
                super.paint(g);
            } else {
                flushRepaint();
            }
            return;
        }

        // Loading screen: background image and a row of four dots.
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int fontHeight = f.getHeight();

        Image img = (backgroundImage == null) ? defaultBackground : backgroundImage;

        if (img == null) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
        } else {
            int x = (screenWidth - img.getWidth()) / 2;
            g.drawImage(img, x, 0, 0);
        }

        // The dots sit 12 pixels plus half a text line and half a dot above the bottom edge.
        int y = screenHeight - 12 - fontHeight / 2 - dotSize / 2;

        g.setColor(0xFFFFFF);
        g.setFont(f);

        int step = dotSize << 1;

        // With dotSize 3 the four dots start at width/2 - 10, -4, +2 and +8, so the row spans 21
        // pixels around the center.
        int x = screenWidth / 2 - (3 * dotSize + dotSize / 2);

        for (int i = 0; i < 4; i++) {
            if (selectedDot == i) {
                // The highlighted dot grows by dotInset on every side, so a 3-pixel dot becomes 5
                // pixels.
                g.fillRect(x - dotInset, y - dotInset, dotSize + (dotInset << 1), dotSize + (dotInset << 1));
            } else {
                g.fillRect(x, y, dotSize, dotSize);
            }
            x += step;
        }
    }

    /**
     * Render loop: it paints while a repaint is pending and a screen is active, then waits. The
     * condition is tested again under the lock, so a notify sent after the inner loop ends is not
     * missed.
     */
    public final void run() {
        while (running) {
            while (repaintPending && active) {
                // Cleared before painting, so any request arriving during the frame triggers
                // another pass.
                repaintPending = false;

                try {
                    // Local copies keep the whole frame on the same screen, panel and overlay even
                    // if the fields change while it is drawn.
                    Widget screen = currentScreen;
                    PanelView panel = activePanel;
                    SelectorPanel overlay = activeOverlay;

                    Graphics gfx = graphics;

                    if (fullRepaint) paintPanel(gfx);

                    // Take the dirty rectangle and reset it.
                    int cl = clipLeft, ct = clipTop, cr = clipRight, cb = clipBottom;
                    // Resets to an inverted, empty rectangle so that the next markDirty min/max
                    // starts fresh.
                    clipLeft = screenWidth;
                    clipTop = screenHeight;
                    clipRight = 0;
                    clipBottom = 0;

                    // Nothing is drawn until setScreen has supplied both a panel and an overlay.
                    if (overlay != null && panel != null) {
                        boolean drawScreen = false;

                        if (overlay.coversScreen) {
                            overlay.paint(gfx);
                        } else {
                            // Skip the screen when the dirty area lies inside the visible overlay.
                            if (overlay.visible && panel.pendingCount <= 0) {
                                // Example: with an overlay spanning x 0..240 and y 100..320, a
                                // dirty area of 20..200 by 150..300 lies inside it, so only the
                                // overlay is redrawn.
                                drawScreen =
                                        cl < overlay.left || cr > overlay.right ||
                                        ct < overlay.top || cb > overlay.bottom;
                            } else {
                                drawScreen = true;
                            }

                            if (drawScreen && screen != null) {
                                // The clip height stops at the screen's viewBottom, so the screen
                                // never draws below its view.
                                gfx.setClip(cl, ct, cr - cl, (cb > screen.viewBottom ? screen.viewBottom : cb) - ct);
                                try {
                                    screen.render(gfx);
                                } catch (Exception e) {
                                    // After a render failure, restore the full clip and undo any
                                    // translation left behind by the screen, so later drawing is
                                    // not offset.
                                    gfx.setClip(0, 0, screenWidth, screenHeight);
                                    gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
                                }
                            }

                            if (overlay.visible) {
                                overlay.paint(gfx);
                            }
                        }

                        // Repaints the panel if something asked for a full repaint during the
                        // frame, then pushes the buffer to the display.
                        flushFrame(cr - cl);

                        if (animator.running) animator.step();
                        if (commandBar.dirty) commandBar.redraw();
                    }
                } catch (Throwable ignored) {
                }
            }

            synchronized (renderThread) {
                try {
                    if (running && !(repaintPending && active)) renderThread.wait();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Draws the soft-key panel, plus status text, when the panel state is non-zero, and returns
     * whether it drew. It first widens the dirty rectangle to the right and bottom screen edges.
     */
    private boolean paintPanel(Graphics g) {
        fullRepaint = false;

        if (activePanel != null && activePanel.state != 0) {
            if (clipRight < screenWidth) clipRight = screenWidth;
            if (clipBottom < screenHeight) clipBottom = screenHeight;

            g.setClip(0, activePanel.top, screenWidth, activePanel.height);

            String statusText = null;
            int statusType = 0;

            // Status text is shown only in state 1 outside mode 4; text-input status takes
            // priority and always uses type 1, otherwise the screen supplies the text and the
            // type.
            if (activePanel.state == 1 && activePanel.mode != 4) {
                if (textInput.active) statusText = textInput.getStatusText();

                if (statusText != null) {
                    statusType = 1;
                } else if (currentScreen != null) {
                    statusText = currentScreen.statusText;
                    if (statusText != null) statusType = currentScreen.statusType;
                }
            }

            if (activePanel.mode == 4) {
                // In mode 4 the panel counts as visible in state 2, or when it has content but no
                // menu is available.
                boolean visible = activePanel.state == 2 || activePanel.content != null && !activePanel.menuAvailable;

                boolean highlight = (currentScreen instanceof BaseScreen && !((BaseScreen) currentScreen).staticContent && ((BaseScreen)currentScreen).itemSelected)
                        || visible;

                activePanel.paint(g, highlight, visible);
            } else {
                activePanel.paint(g);
            }

            if (statusText != null) {
                activePanel.paintStatus(g, statusType, statusText);
            }

            return true;
        }
        return false;
    }

    /**
     * Repaints the panel if a full repaint was requested during the frame, for example by
     * closeOverlay, then resets the clip to the full screen and copies the buffer to the display.
     */
    protected final void flushFrame(int dirtyWidthHint) {
        if (fullRepaint) {
            paintPanel(graphics);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        flushGraphics();
    }

    /**
     * Dispatches a mapped key, where type 1 is a press and 2 is a release. If the panel claims the
     * key, its button's command is handled; otherwise an open overlay receives it; otherwise a
     * screen that is not busy does. busyDepth tracks nesting so the render thread is woken only
     * after the outermost call.
     */
    private void handleKey(int keyCode, int type) {
        // Before the first setScreen, keys have no effect.
        if (!active || activePanel == null || keyCode == 0) return;

        busyDepth++;

        if (activePanel.handlesKey(keyCode)) {
            Button clicked = null;

            switch (type) {
                case 1 -> clicked = activePanel.itemForPress(keyCode);
                case 2 -> clicked = activePanel.itemForRelease(keyCode);
                default -> { }
            }

            // -1 means no button; it falls to the default branch and does nothing.
            short cmd = (clicked == null) ? -1 : clicked.command;

            switch (cmd) {
                case -99:
                    screenManager.quit(false);
                    break;

                case -91:
                    if (currentScreen != null) {
                        if (type == 1) currentScreen.keyPressed(Widget.KEY_CLEAR);
                        else if (type == 2) currentScreen.keyReleased(Widget.KEY_CLEAR);
                    }
                    break;

                case -16:
                    // Re-enters dispatch as a release of KEY_FIRE; because busyDepth is nested,
                    // the wake-up still waits until the outer call ends.
                    handleKey(Widget.KEY_FIRE, 2);
                    break;

                case -15:
                    // With the overlay open, close it and resume the screen; else in panel state 3
                    // finish the animation; otherwise update the screen.
                    if (activeOverlay.visible) {
                        closeOverlay(true);
                        currentScreen.resume();
                        break;
                    }
                    if (activePanel.state == 3) {
                        animator.finish();
                        break;
                    }
                    if (currentScreen != null) currentScreen.update();
                    break;

                case -14:
                    if (currentScreen != null) currentScreen.update();
                    break;

                // Prepares the options overlay: refreshes paste availability and the screen's
                // commands, then shows the overlay in panel mode 2 if it has items, or detaches
                // the command bar if it has none.
                case -13:
                {
                    graphics.setClip(0, 0, screenWidth, screenHeight);

                    boolean changed = false;

                    if (currentScreen != null) {
                        // Paste is offered only while text input is active and the clipboard has text.
                        if (currentScreen.editInput != null) {
                            boolean has = textInput.active && platform.getDeviceClipboardText() != null;
                            if (has != currentScreen.editInput.pasteEnabled) {
                                currentScreen.editInput.pasteEnabled = has;
                                changed = true;
                            }
                        }
                        if (currentScreen.updateCommands()) changed = true;
                    }

                    // changed is only ever set inside the null check above, so currentScreen is
                    // non-null here.
                    if (changed) currentScreen.rebuildCommands();

                    if (activeOverlay.hasItems) {
                        // Forces the panel to be redrawn in its new mode under the overlay.
                        fullRepaint = true;
                        if (currentScreen != null && currentScreen.needsRepaint()) {
                            currentScreen.render(graphics);
                        }
                        activePanel.setMode(2, null);
                        activeOverlay.attach(commandBar);
                        activeOverlay.show();
                        break;
                    }

                    commandBar.setScreen(null);
                    break;
                }

                // With the overlay open, act on its selected item; otherwise resolvedCmd stays -1
                // and the clicked button goes to the screen.
                case -12:
                {
                    Button resolved = clicked;
                    short resolvedCmd = -1;

                    if (activeOverlay.visible) {
                        resolved = activeOverlay.getSelectedItem();
                        closeOverlay(true);
                        resolvedCmd = resolved.command;
                    }

                    switch (resolvedCmd) {
                        case -99:
                            screenManager.quit(false);
                            break;
                        case -97:
                            screenManager.goBack();
                            break;
                        default:
                            if (currentScreen != null) {
                                if (resolved != null) currentScreen.onCommand(resolved);
                                else currentScreen.resume();
                            }
                            break;
                    }
                    break;
                }

                default:
                    if (clicked != null && currentScreen != null) {
                        currentScreen.onCommand(clicked);
                    }
                    break;
            }
        } else if (activeOverlay.visible) {
            Button item = null;

            switch (type) {
                case 1 -> item = activeOverlay.itemForPress(keyCode);
                case 2 -> item = activeOverlay.itemForRelease(keyCode);
                default -> { }
            }

            if (item != null) {
                short cmd = item.command;

                // -2 keeps the overlay open and advances it; every other item closes the overlay
                // first.
                if (cmd != -2) closeOverlay(true);

                switch (cmd) {
                    case -99 -> screenManager.quit(false);
                    case -97 -> screenManager.goBack();
                    case -16 -> currentScreen.onSelectCommand(type);
                    case -5 -> {
                        if (textInput.active) {
                            textInput.insert(platform.getDeviceClipboardText());
                        }
                        currentScreen.resume();
                    }
                    case -4 -> {
                        textInput.setMode(2);
                        currentScreen.resume();
                    }
                    case -3 -> {
                        textInput.setMode(1);
                        currentScreen.resume();
                    }
                    case -2 -> activeOverlay.advance();
                    default -> currentScreen.onCommand(item);
                }
            }
        } else if (currentScreen != null && !currentScreen.isBusy()) {
            switch (type) {
                case 1 -> currentScreen.keyPressed(keyCode);
                case 2 -> currentScreen.keyReleased(keyCode);
                default -> { }
            }
        }

        // After the outermost call, wake the render thread if anything was marked dirty while keys
        // were handled.
        busyDepth--;
        if (busyDepth <= 0 && repaintPending) {
            synchronized (renderThread) {
                renderThread.notifyAll();
            }
        }
    }

    /**
     * Returns the slot holding b, compared by identity, or -1 when b is not in the table.
     */
    final int indexOfItem(Button b) {
        int found = -1;
        for (int i = 0; i < menuItems.length; i++) {
            if (b == menuItems[i]) {
                found = i;
                break;
            }
        }
        return found;
    }

    /**
     * Title bar height: one title-font line plus 6 pixels.
     */
    final int getTitleHeight() {
        return titleFont.lineHeight + 6;
    }

    final int getPanelHeight() {
        return defaultPanel.height;
    }

    /**
     * Installs a screen: it resets key nesting and the dirty rectangle and closes any overlay
     * without flushing. The first non-null screen stops the loading animation and hands drawing to
     * the render thread. A null screen leaves the default panel in mode 1 with no screen. graphics
     * must already have been set by showNotify.
     */
    protected final void setScreen(Widget screen) {
        highlighted = false;
        busyDepth = 0;

        graphics.setClip(0, 0, screenWidth, screenHeight);
        clipTop = 0;
        clipLeft = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;

        closeOverlay(false);

        if (screen == null) {
            currentScreen = null;
            activePanel = defaultPanel;
            activePanel.setMode(1, null);
            commandBar.setScreen(null);
            return;
        }

        if (!active) {
            active = true;
            setBlinking(false);
            backgroundImage = null;
        }

        screen.canvas = this;
        // The screen is resized and laid out again only when its size differs from the canvas.
        if (screenWidth != screen.width || screenHeight != screen.height) {
            screen.setSize(screenWidth, screenHeight);
            screen.layout(true, false);
        }

        activePanel = defaultPanel;
        activeOverlay = selectorPanel;

        screen.attach(commandBar, textInput, animator);

        currentScreen = screen;

        if (activeOverlay != selectorPanel) {
            selectorPanel.bind(screen, activePanel);
        }
        activeOverlay.bind(screen, activePanel);
    }

    /**
     * Hides a visible overlay, hands the command bar back to the current screen, returns the panel
     * to mode 1 and asks for a full repaint. With flush false, waking the render thread is left to
     * the caller.
     */
    private void closeOverlay(boolean flush) {
        if (activeOverlay != null && activeOverlay.visible) {
            activeOverlay.visible = false;
            commandBar.setScreen(currentScreen);
            activePanel.setMode(1, null);

            graphics.setClip(0, 0, screenWidth, screenHeight);
            fullRepaint = true;

            if (flush) {
                flushRepaint();
            }
        }
    }

    /**
     * Opens the overlay with the given map. In panel modes 2 and 3 it passes kind 1, or 2 in mode
     * 3 when the screen has items, and clears menuAvailable; in other modes it passes kind 0 and
     * menuAvailable takes open's result.
     */
    final void updateMenu(int mode, Button[] map, Button left, Button middle) {
        Button item = activePanel.resolveItem(middle);

        if (activePanel.mode == 3 || activePanel.mode == 2) {
            int kind = 1;
            if (activePanel.mode == 3) {
                if (currentScreen.itemCount() > 0) kind++;
            }
            activeOverlay.open(mode, map, item, kind);
            activePanel.menuAvailable = false;
        } else {
            activePanel.menuAvailable = activeOverlay.open(mode, map, item, 0);
        }

        activePanel.setItems(left, middle);
        activePanel.setMode(1, null);
    }

    final void setPanelMode(boolean enabled, Button b) {
        activePanel.setMode(enabled ? 3 : 1, b);
    }

    /**
     * Maps the raw key with the current input mode. On any failure busyDepth is restored so
     * repaints are not held back, and the stored press is cleared.
     */
    public final void keyPressed(int k) {
        pressedKey = k;
        int savedDepth = busyDepth;

        try {
            int inputMode = currentInputMode();
            handleKey(keyMapper.keyPressed(k, inputMode), 1);
        } catch (Throwable t) {
            busyDepth = savedDepth;
            pressedKey = 0;
            t.printStackTrace();
        }
    }

    /**
     * pressedKey is cleared after every release, whether or not handling failed.
     */
    public final void keyReleased(int k) {
        int savedDepth = busyDepth;
        try {
            int inputMode = currentInputMode();
            handleKey(keyMapper.keyReleased(k, pressedKey, inputMode), 2);
        } catch (Throwable t) {
            busyDepth = savedDepth;
            t.printStackTrace();
        }
        pressedKey = 0;
    }

    /**
     * Input mode handed to the key mapper: 14 while the overlay is open, else the text input's
     * mode, else the screen's, and 13 by default.
     */
    private int currentInputMode() {
        int mode = 13;

        if (activeOverlay != null && activeOverlay.visible) mode = 14;
        else if (textInput != null && textInput.active) mode = textInput.inputMode;
        else if (currentScreen != null) mode = currentScreen.inputMode;

        return mode;
    }

    /**
     * Advances the loading dot for timer 9999 and returns true only when it repaints, which
     * happens while the loading screen is up. Example: from dot 3 the direction turns down, giving
     * 2, 1 and 0, then it rises to 1 again.
     */
    public final boolean onBlinkTick(int id) {
        if (9999 != id) return false;

        // Bounce the highlighted dot back and forth.
        if (selectedDot >= 3) {
            blinkUp = false;
        } else if (selectedDot <= 0) {
            blinkUp = true;
        }

        if (blinkUp) selectedDot++;
        else selectedDot--;

        if (!active) {
            super.repaint();
            return true;
        }

        return false;
    }

    /**
     * Refreshes the panel only when the highlight state actually changes.
     */
    final void setHighlight(boolean on) {
        if (selectedItem == null || activePanel == null) {
            highlighted = false;
            return;
        }

        if (on != highlighted) {
            highlighted = on;
            activePanel.refresh();
        }
    }
}
