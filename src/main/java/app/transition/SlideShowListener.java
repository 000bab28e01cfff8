/*
 * Drives one animated page transition for a PageRenderer and chains further transitions across the
 * cells of a slide grid. setup records the images and the canvas; startTransition then pauses the
 * second window's playback, prepares an off-screen buffer and starts a TransitionThread on it.
 * advanceFrame repaints until the worker is flagged cancelled, and paint copies the buffer to
 * screen. finish then restarts the slide show timer, resumes the second window and releases this
 * transition. Through advance, it builds a new PageRenderer for the next cell given to configure.
 */
package app.transition;

import app.imagecache.DocumentModel;
import app.slide.view.SlideEditorPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class SlideShowListener {
    /**
     * advance replaces it with a new PageRenderer for the next cell. release and dispose call it
     * without a null check, so it must be set.
     */
    private PageRenderer owner;

    /**
     * Rendering mode; in mode 1 each paint waits delayMs first
     */
    private int mode;

    /**
     * Image the transition starts from
     */
    private BufferedImage sourceImage;

    /**
     * Image the transition ends with
     */
    private BufferedImage targetImage;

    private double scale;

    private RenderSurface view;

    private int width;

    private int height;

    private int offsetX;

    private int offsetY;

    /**
     * Delay (in milliseconds) before each paint
     */
    private int delayMs;

    private TransitionRenderer overlay;

    /**
     * Off-screen image the transition is drawn into
     */
    private BufferedImage buffer;

    private Graphics2D graphics;

    /**
     * Number of paints since the transition started
     */
    private int frameCount;

    private BufferedImage spare;

    /**
     * Created for each transition in startTransition. release and dispose set its cancelled flag
     * and drop it, after which advanceFrame does nothing.
     */
    private TransitionThread worker;

    /**
     * Cells to show one after the other
     */
    private int[] cellOrder;

    private boolean sequential;

    /**
     * Position in cellOrder of the next cell to show
     */
    private int index;

    private boolean flipped;

    private DocumentModel grid;

    public SlideShowListener(int aReset, PageRenderer aController) {
        mode = aReset;

        owner = aController;
    }

    /**
     * The fourth argument, named previousPageIndex, becomes the scale passed to the worker. Width
     * and height are read from the canvas and size every image made here.
     */
    protected void setup(BufferedImage current, BufferedImage preferred, double previousPageIndex,
                      RenderSurface canvas, int x, int y) {
        offsetX = x;

        offsetY = y;

        sourceImage = current;

        targetImage = preferred;

        height = canvas.getHeight();

        width = canvas.getWidth();

        view = canvas;

        scale = previousPageIndex;
        startTransition();
    }

    /**
     * Prepares the images and starts the transition thread
     */
    private void startTransition() {

        if (owner.getLayout() != null) if (owner.getLayout().view2 != null) owner.getLayout().view2.update();

        // halt the second window's playback while the transition runs
        if (owner.getWindow2() != null) {
            // A second window with playback is halted, paused and moved to the owner's current
            // page while the transition runs; finish unpauses it.
            if (owner.getWindow2().getPlayback() != null) {
                if (owner.getWindow2().getPlayback().isRunning()) {
                    owner.getWindow2().getPlayback().halt();
                }

                owner.getWindow2().setPaused(true);

                owner.getWindow2().setCurrentPage(owner.getCurrentIndex());
            }
        }

        // delayMs is reset for every transition, so only a transition that starts from the black
        // image below gets a paint delay.
        delayMs = 0;

        // no source image: start from a black one
        if (sourceImage == null) {
            sourceImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

            Graphics2D h = (Graphics2D) sourceImage.getGraphics();

            h.setColor(Color.black);

            h.fillRect(0, 0, width, height);

            h.dispose();

            // More than 96 dots per inch gives 20 ms per paint, otherwise 5 ms. paint applies the
            // delay only when mode is 1.
            if (Toolkit.getDefaultToolkit().getScreenResolution() > 96) {
                // delay for high resolution screens
                delayMs = 20;
            } else {
                // delay in ms for low resolution screens
                delayMs = 5;
            }
        }

        // The buffer is reused across transitions and recreated only after dispose nulls it.
        // release keeps it, so it keeps the size of the canvas it was first made for.
        if (buffer == null) {
            buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }

        frameCount = 0;

        // create thread to animate transition
        worker = new TransitionThread(view, sourceImage, targetImage, buffer, offsetX, offsetY, width, height, scale);

        if (worker != null) {
            worker.start();
        }

        worker.busy = true;

        // Drawing the source image into the buffer before the first repaint makes the starting
        // page the first frame shown.
        graphics = buffer.createGraphics();

        graphics.drawImage(sourceImage, 0, 0, width, height, null);

        graphics.dispose();

        view.repaint();
    }


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


    public void paint(Graphics g) {
        // During the first five paints, the owner's view is invalidated if it is still valid.
        // frameCount is reset to 0 by startTransition, release and dispose.
        if (owner.isViewValid()) if (frameCount < 5) owner.invalidateView();

        frameCount++;

        graphics = (Graphics2D) buffer.getGraphics();

        if (graphics != null) {
            // busy stays true while the buffer is copied to the screen and is cleared after the
            // copy.
            worker.busy = true;

            // The buffer's rendering hints are saved before antialiasing is switched on and are
            // restored after the copy.
            RenderingHints hints = graphics.getRenderingHints();

            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g.setClip(0, 0, width, height);

            // The sleep runs on the painting thread and delays each repaint by 5 or 20 ms; an
            // interrupt only prints its stack trace.
            if (mode == 1) {
                if (delayMs != 0) {
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            g.drawImage(buffer, 0, 0, width, height, null);

            worker.busy = false;

            graphics.setRenderingHints(hints);

            graphics.dispose();
        }
    }

    /**
     * One tick of the frame timer: ends the transition once the worker is done, else shows the
     * frame drawn so far.
     */
    public void advanceFrame() {
        // After release or dispose the worker is null, so ticks are ignored.
        if (worker == null) {
            return;
        }
        if (worker.cancelled) {
            finish();
        } else if (view != null) {
            view.repaint();
        }
    }

    /**
     * Ends the transition once the worker has been cancelled
     */
    public void finish() {
        // stop the slide show timer
        if (owner.timer != null) {
            // The slide show timer is stopped on every call. When the worker is not cancelled,
            // nothing else happens and the timer stays stopped.
            if (owner.timer.isRunning()) owner.timer.stop();
        }


        boolean cancel = false;

        if (worker.cancelled) cancel = true;

        if (cancel) {
            int stopPending = 0;
            if (owner.timer != null) {
                if (!owner.timer.isRunning()) {
                    // restart the slide show timer
                    owner.timer.restart();
                }
            }
            // resume the second window's playback
            if (owner.getWindow2() != null) {
                if (owner.getWindow2().getPlayback() != null) {
                    if (!owner.getWindow2().getPlayback().isRunning())
                        owner.getWindow2().setPaused(false);
                }
            }

            // This must run before release, which sets view to null.
            view.controlPanel.update();

            // Order matters: autoFlip runs first, then release drops the worker and images, then
            // advance may replace owner with a renderer for the next cell.
            owner.autoFlip();

            release();

            advance();
        }
    }

    /**
     * Sets the cells to show after this transition
     */
    public void configure(DocumentModel model, int[] order, boolean isSequential, int srcTop, boolean destLeft) {
        // Stores the chain state. order lists cell indexes, the argument named srcTop is the
        // position in order to show next, and destLeft is kept as flipped.
        cellOrder = order;

        sequential = isSequential;

        index = srcTop;

        flipped = destLeft;

        grid = model;
    }

    /**
     * Shows the next cell of cellOrder, if there is one
     */
    private void advance() {
        // Continues only in view mode 3 while cells remain; once index reaches the length of
        // order, the chain stops.
        if (grid != null && grid.getViewMode() == 3 && cellOrder.length > index) {
            SlideEditorPanel editor = grid.getViewport();

            // A new PageRenderer with mode 1 replaces the old owner and becomes the editor's chart
            // editor.
            owner = null;

            owner = new PageRenderer(grid, 1);

            editor.setChartEditor(owner);

            setOwner(owner);

            // The scale is the cell's on-screen width over the slide width; a cell 200 px wide for
            // an 800 px slide gives 0.25.
            double divisor = (double) editor.getTextPanel().getSlideBounds(cellOrder[index]).width / grid.getSlideSize().width;

            if (owner != null) {
                // The bounds are moved in by one pixel at the left and top and shrunk by one in
                // width and height.
                owner.setBoundsAndScale(editor.getTextPanel().getSlideBounds(cellOrder[index]).x + 1,
                        editor.getTextPanel().getSlideBounds(cellOrder[index]).y + 1, editor.getTextPanel().getSlideBounds(cellOrder[index]).width - 1, editor.getTextPanel().getSlideBounds(cellOrder[index]).height - 1, divisor);

                // Index 0 puts the layout at the top of the editor's z-order.
                editor.add(owner.getLayout(), 0);

                // Sequential chains show the cell at once; otherwise the inverse of flipped is
                // passed to showComponentWith.
                if (sequential) owner.showComponentNow(cellOrder[index], editor.getTextPanel());
                else owner.showComponentWith(cellOrder[index], editor.getTextPanel(), !flipped);

                // The new owner's callback gets the same chain with index one higher, so each
                // finished transition moves one cell further.
                owner.getCallback().configure(grid, cellOrder, sequential, index + 1, flipped);
            }
        }
    }

    /**
     * Returns a random variant for the given effect style
     */
    public int randomEffect(int style) {
        // Returns a value from 0 up to one less than the style's variant count; for example, style
        // 4 gives 0 to 7. Styles 11, 12 and any unlisted style give 0.
        switch (style) {
            case 1:
            case 2:
            case 7:
            case 13:
            case 14:
            case 17:
                return (int) (Math.random() * 2);

            case 3:
            case 5:
            case 6:
                return (int) (Math.random() * 4);

            case 4:
            case 9:
            case 10:
                return (int) (Math.random() * 8);

            case 8:
            case 16:
                return (int) (Math.random() * 5);

            case 11:
            case 12:
                return 0;

            case 15:
            case 18:
                return (int) (Math.random() * 3);
            default:
                return 0;
        }
    }


    public void setOwner(PageRenderer slideShowState) {
        owner = slideShowState;
    }

    /**
     * Full teardown. Unlike release, it shuts the worker down, releases the overlay and flushes
     * all four images. It also drops the buffer, so the next startTransition makes a new one, and
     * requests a garbage collection.
     */
    public void dispose() {
        frameCount = 0;

        // refresh the second window
        if (owner.getWindow2() != null) owner.getWindow2().refreshPlayback();

        // release image resources
        if (overlay != null) {
            overlay.finished = true;

            overlay.release();

            overlay = null;
        }

        if (worker != null) {
            worker.cancelled = true;

            worker.shutdown();

            worker = null;
        }

        if (targetImage != null) {
            targetImage.flush();

            targetImage = null;
        }


        if (sourceImage != null) {
            sourceImage.flush();

            sourceImage = null;
        }

        if (buffer != null) {
            buffer.flush();

            buffer = null;
        }

        if (spare != null) {
            spare.flush();

            spare = null;
        }

        if (graphics != null) {
            graphics.dispose();
        }

        view = null;

        System.gc();
    }

    /**
     * Lighter teardown used by finish. It flags the overlay and the worker and drops them, and
     * drops the source and target images without flushing them. The buffer is kept, and only the
     * spare image is flushed.
     */
    public void release() {

        frameCount = 0;

        // refresh the second window
        if (owner.getWindow2() != null) owner.getWindow2().refreshPlayback();

        // drop the references without flushing the images
        if (overlay != null) {
            overlay.finished = true;

            overlay = null;
        }

        if (worker != null) {
            worker.cancelled = true;

            worker = null;
        }

        if (targetImage != null) {
            targetImage = null;
        }


        if (sourceImage != null) {
            sourceImage = null;
        }

        if (spare != null) {
            spare.flush();

            spare = null;
        }

        if (graphics != null) {
            graphics.dispose();
        }

        view = null;
    }



}
