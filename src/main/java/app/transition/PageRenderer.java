package app.transition;

import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.slide.view.SlideSorterPanel;
import app.view.layout.event.DropEvent;
import emo.interfaces.graphics.ISolidObject;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Plays a presentation: it steps through the slides in the show's order, plays the transition
 * into each and the animation steps on it, advancing on clicks or, with auto advance, on its
 * timer. The static fields hold the state of the animation frame being drawn, which the effects
 * set and the painting reads.
 */
public class PageRenderer implements ActionListener {

    // ── the frame of the animation being drawn ──

    public static float scaleX = 1f;
    public static float scaleY = 1f;
    public static boolean scaled;
    public static float scaleCurrent = 1f;
    public static float scaleCurrentY = 1f;
    public static int fillMode;
    public static boolean positionPending;
    public static boolean firstPass;
    public static boolean inDrawPass;
    public static boolean drawingShape;
    public static double cornerX;
    public static double cornerY;
    public static int hitSize;
    public static int currentPhase;
    public static float rotationAngle;
    public static double rotation;
    public static double rotationAngle2;
    public static float pivotX;
    public static float pivotY;
    public static String caption;
    public static int currentEffectFlags;
    public static int savedCounter;
    public static Shape clipShape2;
    public static Shape clipOutline;
    public static Color highlightColor2;
    public static Color shadowColor;
    public static Color borderColor;
    public static float currentLineWidth = 1f;
    public static boolean savedVisible = true;
    public static int NO_INDEX = -1;
    public static int NO_OFFSET = -1;

    // ── the show ──

    /** Playing states. */
    public static final int STOPPED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;

    public boolean finished;
    public boolean autoAdvance;
    public boolean isPrinting;
    public boolean hasFocus;
    public Timer timer;
    public Component glassPane;
    public int stepCount;
    public int currentDelay;
    public int currentIndex2;
    public boolean useCurrentIndex = true;
    public Object animationPane;
    public long lastTickTime;
    /** Set while a step is being gone to from a delayed repaint (DelayedRepaintTask). */
    public boolean hitEnabled;

    private final DocumentModel document;
    private final int mode;
    private int[] pageOrder;
    private int currentIndex;
    private int playState = STOPPED;
    private boolean forward = true;
    private boolean flipped;
    private boolean attached;
    private boolean locked;
    private boolean suspended;
    private boolean busy;
    private boolean inTransition;
    private boolean dirty;
    private boolean editing;
    private boolean highlighting;
    private boolean hovering;
    private int zOrder;
    private Color penColor;
    private Component owner;
    private Component window;
    private SlideShowFrame window2;
    private int window2Delay;
    private SlideShowFrame showFrame;
    private SlideshowControllerImpl page;
    private BufferedImage canvas;
    private final Hashtable<Object, Object> cacheTable = new Hashtable<Object, Object>();
    private Rectangle layout = new Rectangle();
    private double viewScale = 1d;
    private boolean waitLimit;
    private SlideShowListener callback;
    /** Whether the surface shows the frames the callback's transition draws. */
    private boolean transitionPainting;

    /** The surface the slides are shown on; {@link #getLayout()} hands it out. */
    public final RenderSurface canvas2;

    /** A show of the presentation; mode 0 plays in a window of its own, 1 in a view. */
    public PageRenderer(DocumentModel document, int mode) {
        this.document = document;
        this.mode = mode;
        int count = document == null ? 0 : document.getSlideCount();
        pageOrder = new int[count];
        for (int i = 0; i < count; i++) {
            pageOrder[i] = i + 1;
        }
        canvas2 = new RenderSurface(mode, this);
    }

    public DocumentModel getDocument() {
        return document;
    }

    public DocumentModel getDocument2() {
        return document;
    }

    public int getMode() {
        return mode;
    }

    /** The handler of the show's mouse, key and pen input, made on first use. */
    public SlideshowControllerImpl getPage() {
        if (page == null) {
            page = new SlideshowControllerImpl(this, showFrame);
        }
        return page;
    }

    public SlideShowFrame getShowFrame() {
        return showFrame;
    }

    public void setShowFrame(SlideShowFrame frame) {
        showFrame = frame;
        window = frame;
    }

    // ── order and position ──

    /** The slide numbers (from 1) the show plays, in order. */
    public int[] getPageOrder() {
        return pageOrder;
    }

    public void setSlides(int[] numbers) {
        pageOrder = numbers == null ? new int[0] : numbers.clone();
        currentIndex = 0;
    }

    public void playSlides(int[] numbers) {
        setSlides(numbers);
        start();
    }

    public int getCount() {
        return pageOrder.length;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentIndex3() {
        return currentIndex;
    }

    /** The index in the presentation of the slide shown. */
    public int getCurrentPage() {
        return pageOrder.length == 0 ? -1 : pageOrder[currentIndex] - 1;
    }

    public PresentationSlide getPageLayer() {
        int page = getCurrentPage();
        return page < 0 || document == null ? null : document.getSlide(page);
    }

    /** Shows the slide at the position of the show's order. */
    public void gotoPage(int index) {
        if (index >= 0 && index < pageOrder.length) {
            currentIndex = index;
            finished = false;
            markDirty();
        }
    }

    /** Shows the slide with the index in the presentation, where the show plays it. */
    public void jumpToPage(int page) {
        for (int i = 0; i < pageOrder.length; i++) {
            if (pageOrder[i] - 1 == page) {
                gotoPage(i);
                return;
            }
        }
    }

    public void gotoStep(int step) {
        currentDelay = Math.max(0, Math.min(step, stepCount));
        markDirty();
    }

    public boolean canNavigate() {
        return pageOrder.length > 0 && !locked;
    }

    public boolean canStepForward() {
        return currentDelay < stepCount || currentIndex < pageOrder.length - 1;
    }

    /** The next animation step, or the next slide when the steps are done; past the last, the show ends. */
    public void advance() {
        forward = true;
        if (currentDelay < stepCount) {
            currentDelay++;
        } else if (currentIndex < pageOrder.length - 1) {
            currentIndex++;
            currentDelay = 0;
            inTransition = true;
        } else {
            finished = true;
        }
        markDirty();
    }

    public void advanceWith(boolean animate) {
        advance();
        if (!animate) {
            endTransition();
        }
    }

    public void advanceSlide(boolean forward, int steps) {
        this.forward = forward;
        int target = currentIndex + (forward ? 1 : -1) * Math.max(1, steps);
        gotoPage(Math.max(0, Math.min(target, pageOrder.length - 1)));
    }

    public void advanceFrame() {
        if (inTransition) {
            currentPhase++;
        }
    }

    /** Back one animation step, or to the slide before. */
    public void undo() {
        forward = false;
        if (currentDelay > 0) {
            currentDelay--;
        } else if (currentIndex > 0) {
            currentIndex--;
        }
        finished = false;
        markDirty();
    }

    public void undoSkipping(boolean skipAnimations) {
        if (skipAnimations) {
            currentDelay = 0;
        }
        undo();
    }

    public void selectUnfinishedStep(boolean last) {
        if (last) {
            currentDelay = stepCount;
        }
    }

    public boolean getForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    // ── playing ──

    public void start() {
        playState = PLAYING;
        finished = false;
        if (autoAdvance && timer != null) {
            timer.start();
        }
    }

    public void pause() {
        if (playState == PLAYING) {
            playState = PAUSED;
            if (timer != null) {
                timer.stop();
            }
        }
    }

    public void resume() {
        if (playState == PAUSED) {
            start();
        }
    }

    public void togglePause() {
        if (playState == PAUSED) {
            resume();
        } else {
            pause();
        }
    }

    public void stop() {
        playState = STOPPED;
        if (timer != null) {
            timer.stop();
        }
    }

    public void finish() {
        stop();
        finished = true;
    }

    public void setRunning(boolean running) {
        if (running) {
            start();
        } else {
            stop();
        }
    }

    public int getState() {
        return playState;
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isPlaying() {
        return playState == PLAYING;
    }

    public boolean isPaused() {
        return playState == PAUSED;
    }

    public boolean isStopped() {
        return playState == STOPPED;
    }

    public boolean isActive() {
        return playState != STOPPED;
    }

    public boolean isShowing() {
        return playState != STOPPED && !finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isEnded() {
        return finished;
    }

    public boolean isIdle() {
        return !inTransition && currentDelay >= stepCount;
    }

    public boolean isInTransition() {
        return inTransition;
    }

    public void endTransition() {
        inTransition = false;
        transitionPainting = false;
        currentPhase = 0;
    }

    public void finishTransition(boolean repaint) {
        endTransition();
        if (repaint) {
            markDirty();
        }
    }

    public void stopAnimation() {
        currentDelay = stepCount;
        endTransition();
    }

    public void stopSome(boolean transition, boolean animation, boolean media) {
        if (transition) {
            endTransition();
        }
        if (animation) {
            currentDelay = stepCount;
        }
    }

    public void playAnimation() {
        if (currentDelay < stepCount) {
            currentDelay++;
            markDirty();
        }
    }

    /** Plays the remaining steps of the slide at once. */
    public void flushPending() {
        currentDelay = stepCount;
        endTransition();
    }

    public boolean hasPendingEdit() {
        return editing;
    }

    public void syncAutoFlag() {
        if (timer != null) {
            if (autoAdvance && playState == PLAYING) {
                timer.start();
            } else {
                timer.stop();
            }
        }
    }

    // ── flags ──

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isAttached2() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markDirty() {
        dirty = true;
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public boolean isHighlighting() {
        return highlighting;
    }

    public void setHighlighted(boolean highlighted, ISolidObject object) {
        highlighting = highlighted && object != null;
        hovering = highlighting;
    }

    public boolean isHovering() {
        return hovering;
    }

    public Color getHighlightColor(boolean active) {
        return active ? (highlightColor2 != null ? highlightColor2 : Color.yellow) : Color.lightGray;
    }

    public boolean hasPenColor() {
        return penColor != null;
    }

    public Color getPenColor() {
        return penColor;
    }

    public void setColor2(Color color, Component target) {
        penColor = color;
        if (target != null) {
            target.repaint();
        }
    }

    public float getLineWidth(boolean pen) {
        return pen ? currentLineWidth : 1f;
    }

    public void resetInk() {
        penColor = null;
        markDirty();
    }

    // ── editing on the show ──

    public boolean hasActiveTextSet() {
        return editing || transitionPainting;
    }

    public void beginEditing(ISolidObject object) {
        editing = object != null;
    }

    public void toggleEdit(ISolidObject object) {
        editing = !editing && object != null;
    }

    public boolean finishInput(boolean commit) {
        boolean was = editing;
        editing = false;
        return was;
    }

    public boolean stopAllEditing() {
        return finishInput(true);
    }

    public void exitEdit() {
        editing = false;
    }

    // ── the window and its geometry ──

    public Component getOwner() {
        return owner;
    }

    public void setOwner(Component owner) {
        this.owner = owner;
    }

    public Component getWindow() {
        return window;
    }

    /** The second show window, which plays the show alongside this one; null without one. */
    public SlideShowFrame getWindow2() {
        return window2;
    }

    public void setWindow2(SlideShowFrame window2) {
        this.window2 = window2;
    }

    public int getWindow2Delay() {
        return window2Delay;
    }

    public boolean isFrame() {
        return window instanceof Frame;
    }

    public Frame getFrameAncestor(Component c) {
        Window w = c == null ? null : SwingUtilities.getWindowAncestor(c);
        return w instanceof Frame ? (Frame) w : null;
    }

    public boolean isHostChild(Component c) {
        return c != null && window instanceof java.awt.Container && SwingUtilities.isDescendingFrom(c, window);
    }

    public boolean isHostComponent(Component c) {
        return c != null && c == window;
    }

    public boolean isFocusInWindow() {
        return window != null && window.isFocusOwner() || hasFocus;
    }

    public boolean isFullWindowVisible() {
        return window != null && window.isShowing();
    }

    /** The surface the slide is shown on, placed at the bounds of the slide. */
    public RenderSurface getLayout() {
        return canvas2;
    }

    /** Places the surface at the bounds given; scale is the surface width over the page width. */
    public void setBoundsAndScale(int x, int y, int width, int height, double scale) {
        layout.setBounds(x, y, width, height);
        viewScale = scale;
        canvas2.setBounds(x, y, width, height);
        canvas = null;
    }

    /** The surface width over the page width. */
    public double getViewScale() {
        return viewScale;
    }

    /** Whether the surface has a size to draw in. */
    public boolean isViewValid() {
        return canvas2.getWidth() > 0 && canvas2.getHeight() > 0;
    }

    /** Lays the surface out again and repaints it. */
    public void invalidateView() {
        canvas2.invalidate();
        canvas2.repaint();
    }

    public Rectangle getComponentBounds() {
        return window == null ? new Rectangle() : window.getBounds();
    }

    public Rectangle getCanvasBounds() {
        return new Rectangle(layout);
    }

    public void setViewSize(int width, int height) {
        layout.setSize(width, height);
        canvas = null;
    }

    /** The size the component takes at the point, within the slide. */
    public Dimension getSizeFor(Component c, int x, int y) {
        Dimension d = c == null ? new Dimension() : c.getPreferredSize();
        return new Dimension(Math.min(d.width, Math.max(0, layout.x + layout.width - x)),
                Math.min(d.height, Math.max(0, layout.y + layout.height - y)));
    }

    /**
     * Where the slide stands in the show window, left and top: the place setBoundsAndScale gave
     * the surface, at which the slide's image is drawn (0 while the slide fills the window).
     */
    public int getOffsetX() {
        return layout.x;
    }

    public int getOffsetY() {
        return layout.y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScale() {
        return Math.min(scaleX, scaleY);
    }

    /** The image the slide is drawn into before it is shown. */
    public Graphics2D getCanvasGraphics() {
        if (canvas == null) {
            canvas = new BufferedImage(Math.max(1, layout.width), Math.max(1, layout.height), BufferedImage.TYPE_INT_ARGB);
        }
        return canvas.createGraphics();
    }

    public Image getSnapshot() {
        return canvas;
    }

    public void paintOffscreen(Graphics2D g) {
        if (canvas != null) {
            g.drawImage(canvas, layout.x, layout.y, null);
        }
        dirty = false;
    }

    public Hashtable<Object, Object> getCacheTable() {
        return cacheTable;
    }

    public void refresh() {
        markDirty();
        if (window != null) {
            window.repaint();
        }
    }

    public void refreshAll() {
        cacheTable.clear();
        refresh();
    }

    /**
     * Shows the slide at the position of the show's order: with stepsDone its animation steps as
     * all played, with transition playing the transition into it.
     */
    public void showSlide(int index, boolean stepsDone, boolean transition) {
        gotoPage(index);
        if (stepsDone) {
            currentDelay = stepCount;
        }
        inTransition = transition;
        refresh();
    }

    /** Hands the drop event of a chart on the show to the slide shown. */
    public void handleKey(DropEvent event) {
        if (event != null) {
            markDirty();
        }
    }

    public void setAnimationPane(Object pane) {
        animationPane = pane;
    }

    // ── the slide in a cell of the sorter ──

    /** The key of the slide shown, or -1 when none is. */
    public int getSlideId() {
        PresentationSlide slide = getPageLayer();
        return slide == null ? -1 : slide.getIndex();
    }

    /** The painter of the transition into the slide shown, made on first use. */
    public SlideShowListener getCallback() {
        if (callback == null) {
            callback = new SlideShowListener(mode, this);
        }
        return callback;
    }

    /** Shows the slide at index of the presentation on the surface at once, with no transition. */
    public void showComponentNow(int index, SlideSorterPanel panel) {
        showComponentWith(index, panel, false);
    }

    /**
     * Shows the slide at index of the presentation on the surface, the picture the sorter holds
     * of it; with transition the slide's transition plays into it.
     */
    public void showComponentWith(int index, SlideSorterPanel panel, boolean transition) {
        for (int i = 0; i < pageOrder.length; i++) {
            if (pageOrder[i] == index + 1) {
                currentIndex = i;
                break;
            }
        }
        int width = Math.max(1, layout.width);
        int height = Math.max(1, layout.height);
        BufferedImage target = panel == null || panel.getImageCache() == null ? null
                : panel.getImageCache().loadImage(index);
        if (target == null) {
            target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = target.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, width, height);
            g.dispose();
        }
        canvas2.updateImage(target, !transition);
        playState = PLAYING;
        if (transition) {
            inTransition = true;
            transitionPainting = true;
            canvas2.setSize(width, height);
            getCallback().setup(null, target, viewScale, canvas2, 0, 0);
        } else {
            finished = true;
        }
    }

    /** Ends the transition into the slide shown and lets the show go on by its timer. */
    public void autoFlip() {
        endTransition();
        syncAutoFlag();
        canvas2.repaint();
    }

    // ── timing ──

    /** Whether the show waits on the timer of the slide shown to go on by itself. */
    public boolean isAnchored() {
        return autoAdvance && timer != null && playState != STOPPED;
    }

    /** Sets whether the wait on the slide's timer is held at its limit. */
    public void setWaitLimit(boolean limit) {
        waitLimit = limit;
        if (!limit) {
            lastTickTime = System.currentTimeMillis();
        }
    }

    public boolean isWaitLimit() {
        return waitLimit;
    }

    /**
     * The slide's timer went off (SlideshowControllerImpl makes it with this renderer as its
     * listener): while the show plays, it goes on by itself to the next step or slide.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (playState != PLAYING) {
            return;
        }
        lastTickTime = System.currentTimeMillis();
        advance();
    }

    /** The milliseconds left before the show goes on by itself, 0 without a timer. */
    public int getDelay() {
        if (timer == null) {
            return 0;
        }
        int delay = timer.getDelay();
        if (lastTickTime > 0 && !waitLimit) {
            delay = (int) Math.max(0, delay - (System.currentTimeMillis() - lastTickTime));
        }
        return delay;
    }

    /** Starts or stops the timer as the show now stands and repaints the slide. */
    public void refreshView() {
        syncAutoFlag();
        refresh();
    }

    // ── ink on the show ──

    /** The stroke being drawn with the pen on the show, or null before the pen was used. */
    public GeneralPath getPath() {
        return page == null ? null : page.getPath();
    }

    /** Drops the pen strokes drawn on the slide shown so far; those kept with the slide stay. */
    public void clearShape() {
        if (page != null) {
            page.clearStrokes(false);
            page.getPath().reset();
        }
        markDirty();
    }

    /** Drops the points of the pen not yet drawn and turns pen drawing on or off. */
    public void resetShape(boolean drawing) {
        if (page != null) {
            page.clearDrawing();
            page.setDrawingFlag(drawing);
        }
        markDirty();
    }

    /** Paints the pen strokes drawn on the slide shown. */
    public void paintShape(Graphics2D g2) {
        if (page != null) {
            page.paintStrokes(g2);
        }
    }

    /** Marks the slide to be drawn again in full at the next paint. */
    public void prepareRepaint() {
        canvas = null;
        markDirty();
    }

    /** Places the surface at the bounds of the slide again and shows it. */
    public void restoreLayout() {
        canvas2.setBounds(layout);
        canvas2.revalidate();
        refresh();
    }

    /** Plays the slide with the index in the presentation again from its first step. */
    public void playToIndex(int index) {
        jumpToPage(index);
        currentDelay = 0;
        refresh();
    }
}
