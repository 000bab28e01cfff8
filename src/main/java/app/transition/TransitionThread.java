/*
 * Animates one transition between two int-raster images, assumed to be the same size, on a worker
 * thread. Each frame is written into the pixel array that backs bufferImage and shown on the
 * RenderSurface. renderTransition picks a drawing method by bufferSize and a variant inside it by
 * effect, then copies the exact target into the buffer and releases every image and array. Most
 * methods either hand frames to the painter by raising busy and calling repaint, or draw the
 * buffer straight onto the surface's Graphics; after each frame they resize their step from
 * measured frame times so the effect ends near duration milliseconds. Every frame loop also tests
 * cancelled, which shutdown, release and the end of renderTransition set. blendPixel,
 * computeAngle, computeFalloff and the clip and band helpers are shared by the pixel-based
 * effects.
 */
package app.transition;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.awt.geom.GeneralPath;

/**
 * encapsulates the transition thread
 *
 * Thread that animates a transition from sourcePixels to targetPixels by writing into outputPixels
 * and drawing image onto canvas. All three arrays are indexed row-major as i * width + j, so each
 * must hold at least width * height entries.
 *
 * Runs one image transition on its own thread; effect selects a variant inside each draw method,
 * and cancelled stops every loop at its next check.
 *
 * Runs one transition between startImage and endImage. Each loop times its frames and resizes its
 * step so the effect ends close to duration milliseconds.
 *
 * Background thread that animates a transition from sourcePixels to targetPixels in one of five
 * effects (0 to 4), writing into outputPixels and repainting only the changed regions of the
 * canvas each frame. All three pixel buffers are indexed as y*width+x, so each must hold at least
 * width*height entries.
 *
 * "Wipe" transition effects.
 *
 * Worker thread that renders a transition between two images pixel by pixel.
 */
public class TransitionThread extends Thread {

    //slide transitions
    private static final int TOP_BOTTOM = 0;
    /**
     * These constants are compared with effect only inside slideTransition. Each one selects which
     * edge the target enters from and which way the source is pushed.
     */
    private static final int LEFT_RIGHT = 1;
    private static final int GROW_FROM_RIGHT_LEFT = 2;
    private static final int BOTTOM_TO_TOP = 3;

    //fadeBlink transition
    private static final int BLINK1 = 0;
    /**
     * BLINK1 and BLINK2 are compared with effect in blink. The first repeats the source for about
     * 100 ms; the second shows the source for half of duration and all-zero pixels for the rest.
     */
    private static final int BLINK2 = 1;

    //crossFade transitions
    private static final int CFADE = 0;
    /**
     * CFADE and FADE_2 are compared with effect in crossFade. The first draws endImage over
     * startImage with rising alpha; the second fades the source into an opaque black image and
     * then black into the target.
     */
    private static final int FADE_2 = 1;

    /**
     * Picks which drawing method runs in renderTransition's switch (cases 1 to 18). Any other
     * value runs no effect, so the only frame shown is the final copy of the target.
     */
    private int bufferSize;

    /**
     * Takes the pixel arrays behind the three rasters and stores the settings; nothing is drawn
     * until run or renderTransition is called. timingBlockIndex is stored as effect and
     * transitionDuration as duration, which every timing step compares with differences of
     * System.currentTimeMillis, so it is in milliseconds. ds becomes canvas and must stay usable
     * for getGraphics and repaint until the effect ends.
     */
    public TransitionThread(RenderSurface ds, BufferedImage sourceImage, BufferedImage targetImage, BufferedImage bufferImage, int bufferSize, int timingBlockIndex, int drawWidth, int drawHeight, double transitionDuration) {

        this.startImage = sourceImage;
        this.endImage = targetImage;
        this.image = bufferImage;
        this.canvas = ds;
        this.bufferSize = bufferSize;
        this.effect = timingBlockIndex;
        this.width = drawWidth;
        this.height = drawHeight;
        this.duration = transitionDuration;
        // Both flags start false, so the first waitForPresent returns at once and the first loop
        // test of any effect passes.
        cancelled = false;
        busy = false;

        // These arrays are the images' own backing storage, so writing outputPixels changes
        // bufferImage directly. All three images must therefore be backed by an int raster, or the
        // cast throws ClassCastException.
        outputPixels = ((DataBufferInt) bufferImage.getRaster().getDataBuffer()).getData();
        targetPixels = ((DataBufferInt) targetImage.getRaster().getDataBuffer()).getData();
        sourcePixels = ((DataBufferInt) sourceImage.getRaster().getDataBuffer()).getData();

    }

    /**
     * Runs the chosen effect to its end on the calling thread, then shows the target and releases
     * everything. After it returns, the images, arrays, canvas and frameTimes are null, so an
     * instance serves a single transition.
     */
    public void renderTransition() {

        // fps is not used for sleeping; it only sets the fraction passed down. It is duration*30,
        // raised to at least 1000, so fpsDelay = 1000/fps is at most 1. For duration 2000, fps is
        // 60000 and fpsDelay is 1/60; for duration 10, fps becomes 1000 and fpsDelay is 1.
        double fps = duration*30;

        if (fps < 1000){
            fps = 1000;
        }

        double fpsDelay = 1000.0/fps;

        // Cases 4, 5, 6, 8, 11, 15 and 16 use fpsDelay as their first per-frame fraction of the
        // travel, or as the scale of a starting angle step. The other methods start from fixed
        // values and adapt from frame times alone.
        switch (bufferSize) {
            case 1:

                blink();
                break;

            case 2:
                crossFade();
                break;

            case 3:
                slideTransition();
                break;

            case 4:

                runTransition(fpsDelay);
                break;

            case 5:
                transitionFromCenter(fpsDelay);
                break;

            case 6:
                transitionHorizontal(fpsDelay);
                break;

            case 7:
                sweep(fpsDelay);
                break;

            case 8:
                // The cast to float selects the private overload renderTransition(float), which
                // holds the ring, box, blind and border effects, so this is not a recursive call.
                renderTransition((float) fpsDelay);
                break;

            case 9:
                animate();
                break;

            case 10:
                animate2();
                break;

            case 11:
                runFade(fpsDelay);
                break;

            case 12:
                dissolve();
                break;

            case 13:
                drawTiles();
                break;

            case 14:
                drawStrips();
                break;

            case 15:
                runSweep((float) fpsDelay);
                break;

            case 16:
                renderFrame((float) fpsDelay);
                break;

            case 17:
                drawPixelMix();
                break;

            case 18:
                animate3();
                break;

            default:
                break;
        }

        // The order is required: present must run before cancelled is set, because present does
        // nothing once cancelled is true. This guarantees the last shown frame is the exact target
        // image.
        present();
        cancelled = true;
        // release must follow present because it nulls the arrays present copies between. run
        // calls release a second time in its finally block, and that call finds the images already
        // null.
        release();
    }

    /**
     * Waits for the painter to consume any pending frame before overwriting the buffer it may
     * still be reading, then publishes the target as one more frame through the busy handshake.
     */
    private void present() {

        // A caller that set cancelled early to cut the effect short also skips this final copy of
        // the target.
        if (!cancelled) {

            waitForPresent();

            // Copies targetPixels.length entries, so the output raster must hold at least as many
            // ints as the target raster or arraycopy throws.
            System.arraycopy(targetPixels, 0, outputPixels, 0, targetPixels.length);
            busy = true;
            canvas.repaint();
        }
    }

    /**
     * This polls every 2 ms until busy becomes false. Nothing in this class clears the flag,
     * so it returns only after other code has consumed the repaint and reset it. An interrupt is
     * printed and the wait continues.
     */
    private void waitForPresent() {

        while (busy) {

            try {
                Thread.sleep(2);

            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sleeps 1 ms only when no whole millisecond has passed since lastFrameTime, so the frame time
     * recorded right after it is normally at least 1 ms. Those times feed averages that serve as
     * divisors. An interrupt during the sleep is printed and the frame goes on.
     */
    private void throttle() {

        if (System.currentTimeMillis() - lastFrameTime < 1) {

            try {

                Thread.sleep(1);

            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }


    }

    /**
     * Fills the whole buffer every frame and passes it through the busy handshake, so how many
     * frames are produced depends only on how fast the painter clears busy. Values of effect other
     * than BLINK1 and BLINK2 return at once.
     */
    private void blink() {

        long start = System.currentTimeMillis();
        int block = 0;

        switch (effect) {

            case BLINK1:
                // This variant ignores duration: it repeats the unchanged source for about 100 ms,
                // and the target appears only through present afterwards.
                while ((System.currentTimeMillis() - start) <= 100
                        && !cancelled) {

                    waitForPresent();
                    System.arraycopy(sourcePixels, 0, outputPixels, 0, outputPixels.length);

                    busy = true;
                    canvas.repaint();

                }

                break;

            case BLINK2:
                while ((System.currentTimeMillis() - start) <= duration
                        && !cancelled) {

                    waitForPresent();

                    // The elapsed time is read afresh in each test. With duration 400, frames up
                    // to 200 ms copy the source and later ones clear the buffer. If the clock
                    // passes duration between the loop test and here, neither branch runs and
                    // block keeps its last value.
                    if ((System.currentTimeMillis() - start) <= (duration / 2)) {

                        block = 0;

                    } else if ((System.currentTimeMillis() - start) <= duration) {

                        block = 1;
                    }

                    if (block == 0) {

                        System.arraycopy(sourcePixels, 0, outputPixels, 0, outputPixels.length);

                    } else if (block == 1) {

                        // Writes 0 to every entry: black, with zero alpha where the raster has an
                        // alpha channel.
                        for (int j = 0; j < outputPixels.length; j++) {

                            outputPixels[j] = 0;
                        }
                    }

                    busy = true;
                    canvas.repaint();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Works through Java2D compositing instead of per-pixel arithmetic: each frame draws into
     * bufferImage's own Graphics and is handed to the painter through busy. Unlike the slide and
     * sweep methods, the time left here is duration minus the sum of the recorded frame times, not
     * the wall-clock time since a start mark.
     */
    private void crossFade() {

        long start = 0;
        long total = 0;
        long avg = 0;
        float math1 = 0;
        float diff = 0;
        float alpha = 0;
        float step = 0;
        float logstep = 0;
        Graphics2D g2d = null;
        Rectangle rect = new Rectangle(0, 0, width, height);
        // The transform of a fresh Graphics is captured once; each frame's context restores it
        // before being disposed.
        AffineTransform aOrig = ((Graphics2D) image.getGraphics()).getTransform();

        switch (effect) {

            case CFADE:

                alpha = 0;
                // This fixed step is used only for the first frame, while lastFrameTime is still 0
                // and no frame period has been measured.
                step = 0.02f;

                while (alpha <= 1.0f && !cancelled) {

                    waitForPresent();
                    // flush releases cached rendering resources of the buffer image before it is
                    // drawn into again. The pixel array taken in the constructor still backs the
                    // image.
                    image.flush();
                    g2d = (Graphics2D) image.getGraphics();
                    g2d.setClip(rect);
                    g2d.drawImage(startImage, 0, 0, null);
                    // alphaVal is twice alpha, capped at 1, so endImage is already drawn fully
                    // opaque when alpha reaches 0.5. The remaining frames repeat that picture
                    // until alpha passes 1. With alpha 0.3, endImage is drawn at 0.6 over a fresh
                    // copy of startImage.
                    float alphaVal = alpha * 2.0f <= 1.0f ? (alpha * 2.0f) : 1.0f;

                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alphaVal));
                    g2d.clipRect(0, 0, width, height);
                    g2d.drawImage(endImage, 0, 0, null);
                    g2d.setTransform(aOrig);
                    g2d.dispose();

                    busy = true;
                    canvas.repaint();

                    //adapt the step to the measured frame times so the fade ends in time
                    if (lastFrameTime != 0) {

                        total = 0;
                        // Each frame time is appended and never dropped, so total is the sum of
                        // all frame times so far and avg is their integer mean. duration - total
                        // is then treated as the time left.
                        frameTimes.add(System.currentTimeMillis() - lastFrameTime);

                        for (int k = 0; k < frameTimes.size(); k++) {

                            total += (Long) frameTimes.get(k);
                        }

                        avg = total / frameTimes.size();

                        if ((duration - total) > 0) {

                            // math1 is the number of frames that still fit. With duration 1000,
                            // total 400 and avg 20 it is 30, so the next step is (1 - alpha)/30.
                            math1 = (float) (((duration * 1.0f) - total) / avg);

                        } else {

                            math1 = 1;
                        }

                        // Frames-left values up to 1 become 1 and values in (1, 2] become 2, so
                        // near the end the step is the whole remaining distance or half of it.
                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }

                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }

                        // Once alpha is at or past 1 the old step is kept, so the next increment
                        // takes alpha beyond 1 and ends the loop.
                        if (alpha < 1.0f) {

                            diff = 1.0f - alpha;
                            logstep = diff / math1;
                            step = logstep;

                        }
                    }

                    // The stamp is taken after drawing and after the step update, so the next
                    // measured frame time covers the following handshake wait, drawing and repaint
                    // request.
                    lastFrameTime = System.currentTimeMillis();
                    alpha += step;
                }

                break;

            case FADE_2:
                //fades the source to black, then black to the target
                float alphaTo = 0;
                // The first step is 36/duration, which would cover the range 0 to 2 in duration/18
                // frames if it never changed; for duration 1800 it is 0.02. After the first frame
                // the step adapts as in CFADE.
                step = (float) (36 / duration);
                // middleStep is an opaque black image the size of the frame, used as the midpoint
                // between the two pictures.
                BufferedImage middleStep = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = (Graphics2D) (middleStep.getGraphics());

                g.setColor(Color.black);
                g.fillRect(0, 0, width, height);
                g.dispose();
                // This first repaint sets busy, so the first pass of the loop waits until
                // the painter has cleared it.
                busy = true;
                canvas.repaint();
                alpha = 0;

                // alpha runs from 0 to 2: below 1, black is laid over the source; above 1, the
                // target is brought up from black.
                while (alpha <= 2.0f && !cancelled) {

                    waitForPresent();

                    image.flush();
                    g2d = (Graphics2D) (image.getGraphics());

                    if (alpha > 1.0f) {

                        // alphaTo is alpha - 1, capped at 1. At alpha 1.25, endImage is drawn at
                        // 0.25 and then black at 0.75 over it; at alpha 2 the target is drawn
                        // fully and black at 0.
                        alphaTo = (alpha - 1.0f) < 1.0f ? (alpha - 1.0f) : 1.0f;
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alphaTo));
                        g2d.clipRect(0, 0, width, height);
                        g2d.drawImage(endImage, 0, 0, null);
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - alphaTo));
                        g2d.clipRect(0, 0, width, height);
                        g2d.drawImage(middleStep, 0, 0, null);
                        g2d.setTransform(aOrig);

                    } else {

                        // In the first half, black is drawn at alpha and startImage at 1 - alpha
                        // on top of it, so the source dims as alpha grows. At alpha 0.5 both
                        // passes use 0.5.
                        alphaTo = alpha;
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alphaTo));
                        g2d.clipRect(0, 0, width, height);
                        g2d.drawImage(middleStep, 0, 0, null);
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - alphaTo));
                        g2d.clipRect(0, 0, width, height);
                        g2d.drawImage(startImage, 0, 0, null);
                        g2d.setTransform(aOrig);
                    }

                    g2d.dispose();
                    g2d = null;
                    busy = true;
                    canvas.repaint();

                    if (lastFrameTime != 0) {

                        total = 0;
                        frameTimes.add(System.currentTimeMillis() - lastFrameTime);

                        for (int k = 0; k < frameTimes.size(); k++) {

                            total += (Long) frameTimes.get(k);
                        }

                        avg = total / frameTimes.size();

                        if ((duration - total) > 0) {

                            math1 = (float) (((duration * 1.0f) - total) / avg);

                        } else {

                            math1 = 1;
                        }

                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }


                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }


                        // The remaining distance here is 2 - alpha because this fade covers two
                        // units, one per half.
                        if (alpha < 2.0f) {

                            diff = 2.0f - alpha;
                            logstep = diff / math1;
                            step = logstep;

                        }
                    }

                    lastFrameTime = System.currentTimeMillis();
                    alpha += step;

                }

                break;

            default:
                break;
        }
    }

    /**
     * All slide variants write pixels directly and draw onto the surface's Graphics themselves,
     * without the busy handshake. They wait only once, at entry, for any pending frame.
     */
    private void slideTransition() {

        waitForPresent();
        long start = 0;
        long total = 0;
        long time1 = 0;
        long avg = 0;
        float math1 = 0;
        float count = 0;
        float diff = 0;
        float logstep = 0;
        float step = 1;
        int offset = 0;
        int frame = 0;
        int shift = 0;
        Graphics grf = canvas.getGraphics();
        // start marks the beginning of the slide. These variants measure the time left from it, so
        // waits between frames count against duration.
        start = System.currentTimeMillis();

        switch (effect) {

            case TOP_BOTTOM:

                // count is the number of target rows visible and grows toward height. The final
                // pass, with count equal to or just below height, leaves the frame almost or fully
                // covered by the target before present runs.
                while (count <= height && !cancelled) {

                    // The top count output rows show target rows from offset down, so the bottom
                    // of the target slides in first. With height 100 and count 30, offset is 70
                    // and output rows 0 to 29 show target rows 70 to 99.
                    offset = height - (int) count;

                    // offset equals height only when (int) count is 0, where the target loop
                    // copies no rows; the decrement keeps it a valid row index.
                    if (offset == height) {
                        offset--;
                    }

                    //end image
                    for (int i = 0; i < (int) count; i++) {

                        for (int j = 0; j < width; j++) {

                            shift = (i * width) + j;
                            frame = ((i + offset) * width) + j;
                            outputPixels[shift] = targetPixels[frame];
                        }
                    }

                    //start image
                    for (int i = (int) count; i < height; i++) {

                        for (int j = 0; j < width; j++) {

                            // Source rows move down by count: output row i shows source row i -
                            // count, so the bottom count rows of the source leave the frame.
                            shift = (i * width) + j;
                            frame = ((i - (int) count) * width) + j;
                            outputPixels[shift] = sourcePixels[frame];
                        }
                    }

                    // The whole buffer image is drawn straight onto the surface from this thread
                    // each frame, scaled to width by height.
                    grf.drawImage(image, 0, 0, width, height, null);

                    frameCount++;


                    //adapt the step to the measured frame times so the slide ends in time
                    if (lastFrameTime != 0) {

                        total = 0;
                        throttle();
                        frameTimes.add(System.currentTimeMillis() - lastFrameTime);

                        for (int k = 0; k < frameTimes.size(); k++) {

                            total += (Long) frameTimes.get(k);
                        }

                        avg = total / frameTimes.size();


                        // With a 1000 ms duration, 400 ms gone and a 20 ms mean frame time, math1
                        // comes out as 30 frames left.
                        if ((duration - (System.currentTimeMillis() - start)) > 0) {
                            math1 = (float) (((duration * 1.0f) - (System.currentTimeMillis() - start)) / avg);

                        } else {

                            math1 = 1;
                        }

                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }

                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }


                        // The step becomes the rows still missing over the frames left. With
                        // height 600, count 150 and 15 frames left it is 30 rows.
                        if (count < height) {

                            diff = (float) height - count;
                            logstep = (float) (diff / math1);
                            step = logstep;

                        }
                    }

                    lastFrameTime = System.currentTimeMillis();
                    count += step;
                }

                break;

            case LEFT_RIGHT:

                while (count <= width && !cancelled) {

                    // The target enters from the right: output columns offset to width - 1 show
                    // target columns 0 to count - 1, and the source is pushed left by count. With
                    // width 200 and count 50, output columns 150 to 199 show target columns 0 to
                    // 49, and output column 0 shows source column 50.
                    offset = width - (int) count;

                    if (offset == width) {
                        offset--;
                    }

                    for (int i = 0; i < height; i++) {

                        for (int j = offset; j < width; j++) {

                            shift = (i * width) + j;
                            frame = (i * width) + (j - offset);
                            outputPixels[shift] = targetPixels[frame];
                        }
                    }

                    for (int i = 0; i < height; i++) {

                        for (int j = 0; j < offset; j++) {

                            shift = (i * width) + j;
                            frame = (i * width) + (j + (int) count);
                            outputPixels[shift] = sourcePixels[frame];
                        }
                    }

                    grf.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        total = 0;
                        throttle();
                        frameTimes.add(System.currentTimeMillis() - lastFrameTime);

                        for (int k = 0; k < frameTimes.size(); k++) {

                            total += (Long) frameTimes.get(k);
                        }

                        avg = total / frameTimes.size();

                        if ((duration - (System.currentTimeMillis() - start)) > 0) {
                            math1 = (float) (((duration * 1.0f) - (System.currentTimeMillis() - start)) / avg);

                        } else {

                            math1 = 1;
                        }

                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }

                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }


                        // Same adaptation as the vertical slide, counted in columns. With width
                        // 800, count 200 and 20 frames left, the step is 30 columns.
                        if (count < width) {

                            diff = (float) width - count;
                            logstep = (float) (diff / math1);
                            step = logstep;

                        }
                    }

                    lastFrameTime = System.currentTimeMillis();
                    count += step;
                }

                break;

            case GROW_FROM_RIGHT_LEFT:

                while (count <= width && !cancelled) {

                    // The target enters from the left: output columns 0 to count - 1 show the last
                    // count target columns, starting at offset, while the source slides right by
                    // count.
                    offset = width - (int) count;

                    if (offset == width) {
                        offset--;
                    }

                    for (int i = 0; i < height; i++) {

                        for (int j = 0; j < (int) count; j++) {

                            shift = (i * width) + j;
                            frame = (i * width) + (j + offset);
                            outputPixels[shift] = targetPixels[frame];
                        }
                    }

                    for (int i = 0; i < height; i++) {

                        for (int j = (int) count; j < width; j++) {

                            shift = (i * width) + j;
                            frame = (i * width) + (j - (int) count);
                            outputPixels[shift] = sourcePixels[frame];
                        }
                    }

                    grf.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        total = 0;
                        throttle();
                        frameTimes.add(System.currentTimeMillis() - lastFrameTime);

                        for (int k = 0; k < frameTimes.size(); k++) {

                            total += (Long) frameTimes.get(k);
                        }

                        avg = total / frameTimes.size();

                        if ((duration - (System.currentTimeMillis() - start)) > 0) {
                            math1 = (float) (((duration * 1.0f) - (System.currentTimeMillis() - start)) / avg);

                        } else {

                            math1 = 1;
                        }

                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }

                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }

                        if (count < width) {

                            diff = (float) width - count;
                            logstep = (float) (diff / math1);
                            step = logstep;

                        }
                    }

                    lastFrameTime = System.currentTimeMillis();
                    count += step;
                }

                break;

            case BOTTOM_TO_TOP:

                while (count <= height && !cancelled) {

                    offset = height - (int) count;

                    if (offset == height) {
                        offset--;
                    }

                    // Output rows offset to height - 1 show the target from its first row, so the
                    // top of the target rises from the bottom edge while source rows move up by
                    // count.
                    for (int i = offset; i < height; i++) {

                        for (int j = 0; j < width; j++) {

                            shift = (i * width) + j;
                            frame = ((i - offset) * width) + j;
                            outputPixels[shift] = targetPixels[frame];
                        }
                    }

                    for (int i = 0; i < offset; i++) {

                        for (int j = 0; j < width; j++) {

                            shift = (i * width) + j;
                            frame = ((i + (int) count) * width) + j;
                            outputPixels[shift] = sourcePixels[frame];
                        }
                    }

                    grf.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        total = 0;
                        throttle();
                        frameTimes.add(System.currentTimeMillis() - lastFrameTime);

                        for (int k = 0; k < frameTimes.size(); k++) {

                            total += (Long) frameTimes.get(k);
                        }

                        avg = total / frameTimes.size();

                        if ((duration - (System.currentTimeMillis() - start)) > 0) {
                            math1 = (float) (((duration * 1.0f) - (System.currentTimeMillis() - start)) / avg);

                        } else {

                            math1 = 1;
                        }

                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }

                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }

                        if (count < height) {

                            diff = (float) height - count;
                            logstep = (float) (diff / math1);
                            step = logstep;

                        }
                    }

                    lastFrameTime = System.currentTimeMillis();
                    count += step;
                }

                break;

            default:
                break;
        }
    }



    /** Pixels calculados da imagem de origem (que está saindo) */
    private int[] sourcePixels;

    /** Pixels calculados da imagem de destino (que está entrando) */
    private int[] targetPixels;

    /** Pixels calculados da imagem de saída (que é exibida na tela) */
    private int[] outputPixels;

    /** Tipo de efeito */
    private int effect;

    /** Largura da imagem */
    private int width;

    /** Altura da imagem */
    private int height;

    /** Duração do efeito (em milissegundos) */
    private double duration;

    /** Canvas que a imagem será desenhada */
    private RenderSurface canvas;

    /** Objeto de imagem que será exibida na tela */
    private BufferedImage image;

//Buffer where output pixels are being set
	public boolean cancelled;

  /**
   * Every effect appends its measured frame times here and nothing removes them, so each average
   * covers all frames of the run. release sets the list to null.
   */
  private ArrayList<Long> frameTimes = new ArrayList<>();

    /**
     * Instante, em milissegundos, em que o último quadro da animação foi exibido
     */
    private long lastFrameTime;

    /**
     * Número de quadros desenhados na tela
     */
    public int frameCount;

    /**
     * Variants 0 to 3 push along one axis and 4 to 7 along both at once, with x for rows and x2
     * for columns in the two-axis cases. Frames are drawn straight onto the canvas Graphics, and
     * only case 5 waits on busy inside its loop.
     */
    private void animate() {
        /*
         * Every effect works the same way: copy the pixels uncovered since the
         * previous frame from the target buffer, shift the rest of the source
         * buffer, redraw the image and then adapt the step from the average
         * frame time so that the effect ends close to the configured duration.
         */
        float step = 1.0F;
        float step2 = 1.0F;
        float x = 0;
        float x2 = 0;
        int y1 = 0;
        int y2 = 0;
        int x1 = 0;
        int x22 = 0;
        int xL = 0;
        int xR = 0;
        waitForPresent();
        // oldX and oldX2 hold the previous frame's positions. The target range copied each frame
        // therefore starts where the last one ended, and earlier rows or columns are not
        // rewritten.
        float oldX = x;
        float oldX2 = x2;
        Graphics gr = canvas.getGraphics();
        long startTime = System.currentTimeMillis();
        switch (effect) {
            case 0:
                // Case 0 brings the target in from the top. Target rows stay in place and are
                // uncovered, while the source below x is shifted down by x. With height 400 and x
                // 100, source row 0 appears at output row 100.
                for (x = 0; (x <= height) && !cancelled; x += step) {
                    for (int y = (int) oldX; y < (int) x; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = (int) x; y < this.height; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.sourcePixels[(y - (int) x) * this.width + xi];
                        }
                    }
                    frameCount++;
                    // The clip starts at oldX, or at height/2 once oldX has passed it, and reaches
                    // the bottom with 2 spare rows. With height 400 and oldX 50 it covers rows 50
                    // to 401; with oldX 300 it covers rows 200 to 401.
                    gr.setClip(new Rectangle(0, (int) (
                            oldX > height / 2 ? height / 2 : oldX),
                            this.width, oldX > height / 2 ?
                                    height / 2 + 2 : this.height - (int) oldX + 2));
                    gr.drawImage(this.image, 0, 0, this.width, this.height, null);
                    if (this.lastFrameTime != 0) {
                        long tempSum = 0;
                        throttle();
                        this.frameTimes.add(System.currentTimeMillis() - this.lastFrameTime);
                        for (int i = 0; i < this.frameTimes.size(); i++) {
                            tempSum += (Long) this.frameTimes.get(i);
                        }
                        long avgFrameTime = tempSum / this.frameTimes.size();
                        float framesToEnd;
                        // framesToEnd is the time left over the mean frame time. With duration
                        // 1000, 400 ms gone and a 20 ms mean it is 30, and step becomes (height -
                        // x)/30.
                        if (this.duration -
                                (System.currentTimeMillis() -
                                        startTime) > 0)
                            framesToEnd =
                                    (float) ((this.duration *
                                            1 -
                                            (System.currentTimeMillis() -
                                                    startTime)) /
                                            avgFrameTime);
                        else
                            framesToEnd = 1;
                        // Values up to 1 become 1 and those in (1, 2] become 2, so a recomputed
                        // step never exceeds the distance still to go.
                        if (framesToEnd <= 1)
                            framesToEnd = 1;
                        else if (framesToEnd <= 2)
                            framesToEnd = 2;
                        // Once x reaches height the step is kept, so the next increment carries x
                        // past height and ends the loop.
                        if ((this.height - x) > 0)
                            step = (this.height - x) / framesToEnd;
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                    oldX = x;
                }
                break;
            case 1:
                // Case 1 uncovers target columns from the right edge, width - x to width - oldX,
                // and shows the source shifted left by x in the columns still to their left.
                for (x = 0; (x <= this.width) && !cancelled; x += step) {
                    x1 = (this.width - (int) x);
                    x22 = (this.width - (int) oldX);
                    for (int y = 0; y < this.height; y++) {
                        for (int xi = x1; xi < x22; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = 0; y < this.height; y++) {
                        for (int xi = 0; xi < x1; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.sourcePixels[y * this.width + xi + (int) x];
                        }
                    }
                    frameCount++;
                    gr.drawImage(this.image, 0, 0, this.width, this.height, null);
                    if (this.lastFrameTime != 0) {
                        long tempSum = 0;
                        throttle();
                        this.frameTimes.add(System.currentTimeMillis() - this.lastFrameTime);
                        for (int i = 0; i < this.frameTimes.size(); i++) {
                            tempSum += (Long) this.frameTimes.get(i);
                        }
                        long avgFrameTime = tempSum / this.frameTimes.size();
                        float framesToEnd;
                        if (this.duration -
                                (System.currentTimeMillis() -
                                        startTime) > 0)
                            framesToEnd =
                                    (float) ((this.duration *
                                            1 -
                                            (System.currentTimeMillis() -
                                                    startTime)) /
                                            avgFrameTime);
                        else
                            framesToEnd = 1;
                        if (framesToEnd <= 1)
                            framesToEnd = 1;
                        else if (framesToEnd <= 2)
                            framesToEnd = 2;
                        if ((this.width - x) > 0)
                            step = (this.width - x) / framesToEnd;
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                    oldX = x;
                }
                break;
            case 2:
                // Case 2 uncovers target columns from the left, oldX to x, and shows the source
                // shifted right by x in the rest.
                for (x = 0; (x <= this.width) && !cancelled; x += step) {
                    for (int y = 0; y < this.height; y++) {
                        for (int xi = (int) oldX; xi < (int) x; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = 0; y < this.height; y++) {
                        for (int xi = (int) x; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.sourcePixels[y * this.width + xi - (int) x];
                        }
                    }
                    frameCount++;
                    gr.drawImage(this.image, 0, 0, this.width, this.height, null);
                    if (this.lastFrameTime != 0) {
                        long tempSum = 0;
                        throttle();
                        this.frameTimes.add(System.currentTimeMillis() - this.lastFrameTime);
                        for (int i = 0; i < this.frameTimes.size(); i++) {
                            tempSum += (Long) this.frameTimes.get(i);
                        }
                        long avgFrameTime = tempSum / this.frameTimes.size();
                        float framesToEnd;
                        if (this.duration -
                                (System.currentTimeMillis() -
                                        startTime) > 0)
                            framesToEnd =
                                    (float) ((this.duration *
                                            1 -
                                            (System.currentTimeMillis() -
                                                    startTime)) /
                                            avgFrameTime);
                        else
                            framesToEnd = 1;
                        if (framesToEnd <= 1)
                            framesToEnd = 1;
                        else if (framesToEnd <= 2)
                            framesToEnd = 2;
                        if ((this.width - x) > 0)
                            step = (this.width - x) / framesToEnd;
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                    oldX = x;
                }
                break;
            case 3:
                // Case 3 uncovers target rows from the bottom, height - x to height - oldX, and
                // shows the source shifted up by x above them.
                for (x = 0; (x <= this.height) && !cancelled; x += step) {
                    y1 = (this.height - (int) x);
                    y2 = this.height - (int) oldX;
                    for (int y = y1; y < y2; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = 0; y < y1; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.sourcePixels[(y + (int) x) * this.width + xi];
                        }
                    }
                    frameCount++;
                    gr.drawImage(this.image, 0, 0, this.width, this.height, null);
                    if (this.lastFrameTime != 0) {
                        long tempSum = 0;
                        throttle();
                        this.frameTimes.add(System.currentTimeMillis() - this.lastFrameTime);
                        for (int i = 0; i < this.frameTimes.size(); i++) {
                            tempSum += (Long) this.frameTimes.get(i);
                        }
                        long avgFrameTime = tempSum / this.frameTimes.size();
                        float framesToEnd;
                        if (this.duration -
                                (System.currentTimeMillis() -
                                        startTime) > 0)
                            framesToEnd =
                                    (float) ((this.duration *
                                            1 -
                                            (System.currentTimeMillis() -
                                                    startTime)) /
                                            avgFrameTime);
                        else
                            framesToEnd = 1;
                        if (framesToEnd <= 1)
                            framesToEnd = 1;
                        else if (framesToEnd <= 2)
                            framesToEnd = 2;
                        if ((this.height - x) > 0)
                            step = (this.height - x) / framesToEnd;
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                    oldX = x;
                }
                break;
            case 4:
                // Case 4 uncovers target rows from the top and columns from the right at the same
                // time, so the source keeps the lower-left block, shifted down by x and left by
                // x2. The loop runs until x has passed height and x2 has passed width, and it
                // advances both at the end of the body.
                for (x = 0; (x <= height || x2 <= this.width) && !cancelled;) {
                    xL = (this.width - (int) x2);
                    xR = (this.width - (int) oldX2);
                    for (int y = (int) oldX; y < (int) x; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = 0; y < this.height; y++) {
                        for (int xi = xL; xi < xR; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = (int) x; y < this.height; y++) {
                        for (int xi = 0; xi < xL; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.sourcePixels[(y - (int) x) *
                                            this.width + xi + (int) x2];
                        }
                    }
                    frameCount++;
                    gr.drawImage(this.image, 0, 0, this.width, this.height, null);
                    if (this.lastFrameTime != 0) {
                        long tempSum = 0;
                        throttle();
                        this.frameTimes.add(System.currentTimeMillis() - this.lastFrameTime);
                        for (int i = 0; i < this.frameTimes.size(); i++) {
                            tempSum += (Long) this.frameTimes.get(i);
                        }
                        long avgFrameTime = tempSum / this.frameTimes.size();
                        float framesToEnd;
                        if (this.duration -
                                (System.currentTimeMillis() -
                                        startTime) > 0)
                            framesToEnd =
                                    (float) ((this.duration *
                                            1 -
                                            (System.currentTimeMillis() -
                                                    startTime)) /
                                            avgFrameTime);
                        else
                            framesToEnd = 1;
                        if (framesToEnd <= 1)
                            framesToEnd = 1;
                        else if (framesToEnd <= 2)
                            framesToEnd = 2;
                        // Both steps divide by the same frames-left count, so both axes finish
                        // together. With width 800, height 600 and 10 frames left from 0, x grows
                        // 60 rows and x2 grows 80 columns per frame.
                        if ((this.height - x) > 0)
                            step = (this.height - x) / framesToEnd;
                        if ((this.width - x2) > 0)
                            step2 = (this.width - x2) / framesToEnd;
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                    oldX = x;
                    oldX2 = x2;
                    x += step;
                    x2 += step2;
                }
                break;
            case 5:
                // Case 5 uncovers rows from the bottom and columns from the right. The source
                // keeps the upper-left block, shifted up by x and left by x2.
                for (x = 0; (x <= height || x2 <= this.width) && !cancelled;) {
                    y1 = (height - (int) x);
                    y2 = height - (int) oldX;
                    xL = (this.width - (int) x2);
                    xR = (this.width - (int) oldX2);
                    // This variant waits for any pending repaint each frame before changing the
                    // buffer.
                    waitForPresent();
                    for (int y = y1; y < y2; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = 0; y < this.height; y++) {
                        for (int xi = xL; xi < xR; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = 0; y < y1; y++) {
                        for (int xi = 0; xi < xL; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.sourcePixels[(y + (int) x) *
                                            this.width + xi + (int) x2];
                        }
                    }
                    frameCount++;
                    gr.drawImage(this.image, 0, 0, this.width, this.height, null);
                    if (this.lastFrameTime != 0) {
                        long tempSum = 0;
                        throttle();
                        this.frameTimes.add(System.currentTimeMillis() - this.lastFrameTime);
                        for (int i = 0; i < this.frameTimes.size(); i++) {
                            tempSum += (Long) this.frameTimes.get(i);
                        }
                        long avgFrameTime = tempSum / this.frameTimes.size();
                        float framesToEnd;
                        if (this.duration -
                                (System.currentTimeMillis() -
                                        startTime) > 0)
                            framesToEnd =
                                    (float) ((this.duration *
                                            1 -
                                            (System.currentTimeMillis() -
                                                    startTime)) /
                                            avgFrameTime);
                        else
                            framesToEnd = 1;
                        if (framesToEnd <= 1)
                            framesToEnd = 1;
                        else if (framesToEnd <= 2)
                            framesToEnd = 2;
                        if ((this.height - x) > 0)
                            step = (this.height - x) / framesToEnd;
                        if ((this.width - x2) > 0)
                            step2 = (this.width - x2) / framesToEnd;
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                    oldX = x;
                    oldX2 = x2;
                    x += step;
                    x2 += step2;
                }
                break;
            case 6:
                // Case 6 uncovers rows from the top and columns from the left. The source keeps
                // the lower-right block, shifted down by x and right by x2.
                for (x = 0; (x <= height || x2 <= this.width) && !cancelled;) {
                    for (int y = (int) oldX; y < (int) x; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = 0; y < this.height; y++) {
                        for (int xi = (int) oldX2; xi < (int) x2; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = (int) x; y < this.height; y++) {
                        for (int xi = (int) x2; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.sourcePixels[(y - (int) x) *
                                            this.width + xi - (int) x2];
                        }
                    }
                    frameCount++;
                    gr.drawImage(this.image, 0, 0, this.width, this.height, null);
                    if (this.lastFrameTime != 0) {
                        long tempSum = 0;
                        throttle();
                        this.frameTimes.add(System.currentTimeMillis() - this.lastFrameTime);
                        for (int i = 0; i < this.frameTimes.size(); i++) {
                            tempSum += (Long) this.frameTimes.get(i);
                        }
                        long avgFrameTime = tempSum / this.frameTimes.size();
                        float framesToEnd;
                        if (this.duration -
                                (System.currentTimeMillis() -
                                        startTime) > 0)
                            framesToEnd =
                                    (float) ((this.duration *
                                            1 -
                                            (System.currentTimeMillis() -
                                                    startTime)) /
                                            avgFrameTime);
                        else
                            framesToEnd = 1;
                        if (framesToEnd <= 1)
                            framesToEnd = 1;
                        else if (framesToEnd <= 2)
                            framesToEnd = 2;
                        if ((this.height - x) > 0)
                            step = (this.height - x) / framesToEnd;
                        if ((this.width - x2) > 0)
                            step2 = (this.width - x2) / framesToEnd;
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                    oldX = x;
                    oldX2 = x2;
                    x += step;
                    x2 += step2;
                }
                break;
            case 7:
                // Case 7 uncovers rows from the bottom and columns from the left. The source keeps
                // the upper-right block, shifted up by x and right by x2.
                for (x = 0; (x <= height || x2 <= this.width) && !cancelled;) {
                    y1 = (height - (int) x);
                    y2 = height - (int) oldX;
                    for (int y = y1; y < y2; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = 0; y < this.height; y++) {
                        for (int xi = (int) oldX2; xi < (int) x2; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = 0; y < y1; y++) {
                        for (int xi = (int) x2; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.sourcePixels[(y + (int) x) *
                                            this.width + xi - (int) x2];
                        }
                    }
                    frameCount++;
                    gr.drawImage(this.image, 0, 0, this.width, this.height, null);
                    if (this.lastFrameTime != 0) {
                        long tempSum = 0;
                        throttle();
                        this.frameTimes.add(System.currentTimeMillis() - this.lastFrameTime);
                        for (int i = 0; i < this.frameTimes.size(); i++) {
                            tempSum += (Long) this.frameTimes.get(i);
                        }
                        long avgFrameTime = tempSum / this.frameTimes.size();
                        float framesToEnd;
                        if (this.duration -
                                (System.currentTimeMillis() -
                                        startTime) > 0)
                            framesToEnd =
                                    (float) ((this.duration *
                                            1 -
                                            (System.currentTimeMillis() -
                                                    startTime)) /
                                            avgFrameTime);
                        else
                            framesToEnd = 1;
                        if (framesToEnd <= 1)
                            framesToEnd = 1;
                        else if (framesToEnd <= 2)
                            framesToEnd = 2;
                        if ((this.height - x) > 0)
                            step = (this.height - x) / framesToEnd;
                        if ((this.width - x2) > 0)
                            step2 = (this.width - x2) / framesToEnd;
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                    oldX = x;
                    oldX2 = x2;
                    x += step;
                    x2 += step2;
                }
                break;
            default:
                break;
        }
    }

    /** Imagem inicial */
    private BufferedImage startImage, endImage;

    /**
     * Raised right before each canvas.repaint in the handshake effects and in present, and awaited
     * by waitForPresent. Effects that draw straight onto the canvas Graphics leave it alone inside
     * their loops.
     */
    public transient boolean busy;

    // Transições usando 2 imagens

    /**
     * Efeito de cortina, na direção indicada por effect.
     */
    private void animate2() {

        waitForPresent();

        // offset1 and offset2 are how far the target has slid in along rows and along columns.
        // offsetY1 and offsetY2 are their per-frame steps, 1 until frame times exist.
        float offset1 = 0,
                offset2 = 0,
                offsetY1 = 1,
                offsetY2 = 1;

        int cutY, cutX;

        int z;
        int i, j, p;
        long time, baseTime, temp;
        float distance;

        // Copia a imagem de origem para a memória de saída

        for (i = 0; i < height; i++) {

            for (j = 0; j < width; j++) {
                p = i * width + j;
                outputPixels[p] = sourcePixels[p];
            }

        }

        // Desenha o primeiro estágio do efeito (a imagem que está saindo ainda está estática)

        busy = true;
        canvas.repaint();

        temp = 0;
        distance = 0;

        // After the single handshake frame above, every frame is drawn straight onto the canvas
        // Graphics. The source is never shifted here, so the target slides over a still source
        // like a curtain.
        Graphics pad = canvas.getGraphics();

        baseTime = System.currentTimeMillis();

        switch (effect) {

            case 0:

                while (offset1 <= height && !cancelled) {

                    // Case 0 copies the bottom offset1 rows of the target to the top of the
                    // output, so the target slides down. With height 300 and offset1 120, cutY is
                    // 180 and output rows 0 to 119 show target rows 180 to 299.
                    cutY = height - (int) offset1;

                    // cutY equals height only when (int) offset1 is 0, where no rows are copied;
                    // the decrement keeps it a row index.
                    if (cutY == height)
                        cutY--;

                    for (i = 0; i < (int) offset1; i++) {

                        for (j = 0; j < width; j++) {
                            p = i * width + j;
                            z = (i + cutY) * width + j;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount += 1;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0L;

                        throttle();

                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = temp + ((Long)frameTimes.get(i)).longValue();
                        }

                        // temp holds the sum of the frame times and then their integer mean.
                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        // distance is the number of frames left: duration minus the time since
                        // baseTime, over the mean frame time. With 600 ms left and a 30 ms mean it
                        // is 20.
                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else
                            distance = 1F;

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        // The step spreads the rows still missing over the frames left. With
                        // height 300, offset1 120 and 20 frames it is 9 rows.
                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;

                }

                break;

            case 3:

                while (offset1 <= height && !cancelled) {

                    cutY = height - (int) offset1;

                    if (cutY == height)
                        cutY--;

                    // Case 3 copies the top offset1 rows of the target to the bottom of the
                    // output, so the target rises from the bottom edge.
                    for (i = cutY; i < height; i++) {

                        for (j = 0; j < width; j++) {
                            p = i * width + j;
                            z = (i - cutY) * width + j;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount++;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0L;

                        throttle();

                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;

                }

                break;

            case 1:

                while (offset1 <= width && !cancelled) {

                    // Case 1 copies the first offset1 target columns to the right edge of the
                    // output, so the target slides in from the right. Here cutX is not
                    // decremented; at offset1 0 it equals width and the column loop is empty.
                    cutX = width - (int) offset1;

                    for (i = 0; i < height; i++) {

                        for (j = cutX; j < width; j++) {
                            p = i * width + j;
                            z = i * width + j - cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount++;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();

                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (width - offset1 > 0.0F)
                            offsetY1 = (float) ((width - offset1) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;

                }

                break;

            case 2:

                while (offset1 <= width && !cancelled) {

                    // Case 2 copies the last offset1 target columns to the left edge of the
                    // output, so the target slides in from the left.
                    cutX = width - (int) offset1;

                    if (cutX == width)
                        cutX--;

                    for (i = 0; i < height; i++) {

                        for (j = 0; j < (int) offset1; j++) {
                            p = i * width + j;
                            z = i * width + j + cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount++;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();

                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (width - offset1 > 0.0F)
                            offsetY1 = (float) ((width - offset1) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;

                }

                break;

            case 4:

                while ((offset1 <= height || offset2 <= width) && !cancelled) {

                    // The corner cases move rows and columns together, each with its own step, and
                    // run until both offsets have passed their limits.
                    cutY = height - (int) offset1;

                    if (cutY == height)
                        cutY--;

                    cutX = width - (int) offset2;

                    if (cutX == width)
                        cutX--;

                    // Case 4 fills the top-right corner with the bottom-left part of the target,
                    // so the target slides in diagonally from the top-right. With width 400,
                    // height 300, offset1 60 and offset2 80, output rows 0 to 59 in columns 320 to
                    // 399 show target rows 240 to 299 in columns 0 to 79.
                    for (i = 0; i < (int) offset1; i++) {

                        for (j = cutX; j < width; j++) {
                            p = i * width + j;
                            z = (i + cutY) * width + j - cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount += 1;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();
                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                        // Both steps use the same frames-left count, so the row edge and the
                        // column edge arrive together.
                        if (width - offset2 > 0.0F)
                            offsetY2 = (float) ((width - offset2) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;
                    offset2 = offset2 + offsetY2;

                }

                break;

            case 5:

                while ((offset1 <= height || offset2 <= width) && !cancelled) {

                    cutY = height - (int) offset1;

                    if (cutY == height)
                        cutY--;

                    cutX = width - (int) offset2;

                    if (cutX == width)
                        cutX--;

                    // Case 5 fills the bottom-right corner with the top-left part of the target.
                    for (i = cutY; i < height; i++) {

                        for (j = cutX; j < width; j++) {
                            p = i * width + j;
                            z = (i - cutY) * width + j - cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount += 1;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();
                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                        if (width - offset2 > 0.0F)
                            offsetY2 = (float) ((width - offset2) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;
                    offset2 = offset2 + offsetY2;

                }

                break;

            case 7:

                while ((offset1 <= height || offset2 <= width) && !cancelled) {

                    cutY = height - (int) offset1;

                    if (cutY == height)
                        cutY--;

                    cutX = width - (int) offset2;

                    if (cutX == width)
                        cutX--;

                    // Case 7 fills the bottom-left corner with the top-right part of the target.
                    for (i = cutY; i < height; i++) {

                        for (j = 0; j < (int) offset2; j++) {
                            p = i * width + j;
                            z = (i - cutY) * width + j + cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount += 1;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();
                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                        if (width - offset2 > 0.0F)
                            offsetY2 = (float) ((width - offset2) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;
                    offset2 = offset2 + offsetY2;

                }

                break;

            case 6:

                while ((offset1 <= height || offset2 <= width) && !cancelled) {

                    cutY = height - (int) offset1;

                    if (cutY == height)
                        cutY--;

                    cutX = width - (int) offset2;

                    if (cutX == width)
                        cutX--;

                    // Case 6 fills the top-left corner with the bottom-right part of the target.
                    for (i = 0; i < (int) offset1; i++) {

                        for (j = 0; j < (int) offset2; j++) {
                            p = i * width + j;
                            z = (i + cutY) * width + j + cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount += 1;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();
                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                        if (width - offset2 > 0.0F)
                            offsetY2 = (float) ((width - offset2) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;
                    offset2 = offset2 + offsetY2;

                }

                break;

            default:
                break;

        }

    }

	/**
	 * Tile flip drawn with Java2D into bufferImage and shown through the busy handshake. A 7 by 5
	 * grid is split like a checkerboard. Each tile of one set narrows to nothing on the source and
	 * reopens on the target, then the other set does the same. Effect 0 flips tiles horizontally,
	 * effect 1 vertically.
	 */
	private void drawTiles() {
		double offsetA = 0;
		double offsetB = 0;
		double offsetC = 0;
		double offsetD = 0;
		// loops is the base change of the offsets per frame, in pixels. For case 0 it starts at
		// width/duration*2: with width 700 and duration 1000 it is 1.4, so offsetA first falls by
		// 2.8.
		double loops = width / duration * 2;
		Graphics2D dog = (Graphics2D) image.getGraphics();
		long frameStartMillis = 0;
		long frameEndMillis = 0;
		int fcount = 0;
		long startSysTime = System.currentTimeMillis();

		switch (effect) {

		case 0: {
			loops = width / duration * 2;

			// The loop ends when offsetD falls below -width/14, half a tile's width, which is
			// where the second set of tiles shows the target at full width.
			while (offsetD >= -width / 14.0 && !cancelled) {

				waitForPresent();

				frameCount++;

				// Each frame redraws the whole buffer, black first and then every tile, so the gap
				// around a narrowed tile shows black.
				Graphics2D g2 = (Graphics2D) image.getGraphics();
				g2.setColor(Color.black);
				g2.fillRect(0, 0, width, height);

				for (int row = 0; row < 5; row++) {
					for (int col = 0; col < 7; col++) {

						// Tiles whose row and column have the same parity form one checkerboard
						// set. That set flips in the A and B phases, and the other set in C and D.
						if ((row % 2 == 0 && col % 2 == 0) || (row % 2 == 1 && col % 2 == 1)) {
							// While offsetA is above -width/14, the source tile is drawn narrowed
							// by |offsetA| on each side. After that, the target tile is drawn
							// about the tile's middle column, widened by |offsetB| on each side.
							// With width 700 a tile is 100 px wide and disappears at offsetA -50.
							if (offsetA >= -width / 14.0)
								g2.drawImage(startImage, (int) (col * (width / 7.0) - offsetA),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0) + offsetA),
										(int) ((row + 1) * (height / 5.0)), (int) (col * (width / 7.0)),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
										(int) ((row + 1) * (height / 5.0)), null);
							else
								g2.drawImage(endImage, (int) ((2 * col + 1) * (width / 14.0) + offsetB),
										(int) (row * (height / 5.0)), (int) ((2 * col + 1) * (width / 14.0) - offsetB),
										(int) ((row + 1) * (height / 5.0)), (int) (col * (width / 7.0)),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
										(int) ((row + 1) * (height / 5.0)), null);
						} else {
							if (offsetC >= -width / 14.0)
								g2.drawImage(startImage, (int) (col * (width / 7.0) - offsetC),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0) + offsetC),
										(int) ((row + 1) * (height / 5.0)), (int) (col * (width / 7.0)),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
										(int) ((row + 1) * (height / 5.0)), null);
							else
								g2.drawImage(endImage, (int) ((2 * col + 1) * (width / 14.0) + offsetD),
										(int) (row * (height / 5.0)), (int) ((2 * col + 1) * (width / 14.0) - offsetD),
										(int) ((row + 1) * (height / 5.0)), (int) (col * (width / 7.0)),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
										(int) ((row + 1) * (height / 5.0)), null);
						}
					}
				}

				g2.dispose();

				// busy is raised before repaint so the next frame's waitForPresent holds until the
				// painter has consumed this one.
				busy = true;
				canvas.repaint();

				// adapt the step to the average frame time so the effect ends near the planned duration
				if (lastFrameTime != 0) {
					long totalFrameTime = 0;
					throttle();
					frameTimes.add(System.currentTimeMillis() - lastFrameTime);
					for (int i = 0; i < frameTimes.size(); i++) {
						totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
					}
					long averageFrameTime = totalFrameTime / frameTimes.size();

					int loopsLeft = 0;
					if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
						loopsLeft = (int) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
					else
						loopsLeft = 1;
					if (loopsLeft <= 1) {
						loopsLeft = 1;
					}
					if (1 < loopsLeft && loopsLeft <= 2) {
						loopsLeft = 2;
					}
					// loops is recomputed from offsetD's remaining travel, width/14 + offsetD,
					// times 4 over the whole frames left. With width 700, offsetD 0 and 20 frames
					// left, it becomes 50/20*4 = 10.
					if (width / 14.0 + offsetD > 0) {
						loops = (width / 14.0 + offsetD) / loopsLeft * 4;
					}
				}
				lastFrameTime = System.currentTimeMillis();

				// The offsets advance one phase at a time: offsetA first, offsetB once offsetA is
				// past -width/14, then offsetC, then offsetD. A and C move by 2*loops and B and D
				// by loops. Each test reads values already changed in this pass, so a phase can
				// start in the frame its predecessor ends.
				if (offsetA >= -width / 14.0)
					offsetA = offsetA - loops * 2;
				if (offsetB >= -width / 14.0 && offsetA < -width / 14.0)
					offsetB = offsetB - loops * 1;
				if (offsetC >= -width / 14.0 && offsetB < -width / 14.0)
					offsetC = offsetC - loops * 2;
				// The else-if moves offsetD when it sits exactly on -width/14. The loop keeps
				// running at that value, and without this branch offsetD would stay there.
				if (offsetD > -width / 14.0 && offsetC < -width / 14.0)
					offsetD = offsetD - loops * 1;
				else if (offsetD == -width / 14.0)
					offsetD = offsetD - loops * 1;
			}

		}
			break;

		case 1: {
			// Case 1 works on rows: loops starts at height/duration*2.5, tiles are height/5 tall,
			// and half a tile, height/10, bounds every offset.
			loops = height / duration * 2.5;
			while (offsetD >= -height / 10.0 && !cancelled) {
				waitForPresent();

				Graphics2D g2 = (Graphics2D) image.getGraphics();
				g2.setColor(Color.black);
				g2.fillRect(0, 0, width, height);

				for (int row = 0; row < 5; row++) {
					for (int col = 0; col < 7; col++) {

						if ((row % 2 == 0 && col % 2 == 0) || (row % 2 == 1 && col % 2 == 1)) {
							// Here both pictures of a tile are drawn every frame. The source is
							// narrowed in height by |offsetA| or |offsetC|. The target goes on top
							// about the tile's middle row and has zero height until offsetB or
							// offsetD moves.
							g2.drawImage(startImage, (int) (col * (width / 7.0)),
									(int) (row * (height / 5.0) - offsetA), (int) ((col + 1) * (width / 7.0)),
									(int) ((row + 1) * (height / 5.0) + offsetA), (int) (col * (width / 7.0)),
									(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
									(int) ((row + 1) * (height / 5.0)), null);
							g2.drawImage(endImage, (int) (col * (width / 7.0)),
									(int) ((2 * row + 1) * (height / 10.0) + offsetB),
									(int) ((col + 1) * (width / 7.0)), (int) ((2 * row + 1) * (height / 10.0) - offsetB),
									(int) (col * (width / 7.0)), (int) (row * (height / 5.0)),
									(int) ((col + 1) * (width / 7.0)), (int) ((row + 1) * (height / 5.0)), null);
						} else {
							g2.drawImage(startImage, (int) (col * (width / 7.0)),
									(int) (row * (height / 5.0) - offsetC), (int) ((col + 1) * (width / 7.0)),
									(int) ((row + 1) * (height / 5.0) + offsetC), (int) (col * (width / 7.0)),
									(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
									(int) ((row + 1) * (height / 5.0)), null);
							g2.drawImage(endImage, (int) (col * (width / 7.0)),
									(int) ((2 * row + 1) * (height / 10.0) + offsetD),
									(int) ((col + 1) * (width / 7.0)), (int) ((2 * row + 1) * (height / 10.0) - offsetD),
									(int) (col * (width / 7.0)), (int) (row * (height / 5.0)),
									(int) ((col + 1) * (width / 7.0)), (int) ((row + 1) * (height / 5.0)), null);
						}
					}
				}

				g2.dispose();

				busy = true;
				canvas.repaint();

				if (lastFrameTime != 0) {
					long totalFrameTime = 0;
					throttle();
					frameTimes.add(System.currentTimeMillis() - lastFrameTime);
					for (int i = 0; i < frameTimes.size(); i++) {
						totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
					}
					long averageFrameTime = totalFrameTime / frameTimes.size();

					int loopsLeft = 0;
					if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
						loopsLeft = (int) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
					else
						loopsLeft = 1;
					if (loopsLeft <= 1) {
						loopsLeft = 1;
					}
					if (1 < loopsLeft && loopsLeft <= 2) {
						loopsLeft = 2;
					}
					// Same recomputation as case 0, with height/10 as the half tile.
					if (height / 10.0 + offsetD > 0) {
						loops = (height / 10.0 + offsetD) / loopsLeft * 4;
					}
				}
				lastFrameTime = System.currentTimeMillis();

				if (offsetA >= -height / 10.0)
					offsetA = offsetA - loops * 2;
				if (offsetB >= -height / 10.0 && offsetA < -height / 10.0)
					offsetB = offsetB - loops * 1;
				if (offsetC >= -height / 10.0 && offsetB < -height / 10.0)
					offsetC = offsetC - loops * 2;
				if (offsetD > -height / 10.0 && offsetC < -height / 10.0)
					offsetD = offsetD - loops * 1;
				else if (offsetD == -height / 10.0)
					offsetD = offsetD - loops * 1;
			}
		}
			break;
		}
	}

	/**
	 * Strip wipe drawn straight onto the canvas Graphics: effect 0 cuts the frame into 18 vertical
	 * strips, effect 1 into 14 horizontal ones. In each strip the source is squeezed toward the
	 * strip's start while the target is squeezed into the growing part at its end, until the
	 * target fills the strip.
	 */
	private void drawStrips() {
		waitForPresent();

			double offset = 0;
			// height / 14 is integer division before the double divide. With height 700 and
			// duration 1000, loops starts at 50/1000*8 = 0.4 px per frame.
			double loops = height / 14 / duration * 8;

			Graphics2D g2 = (Graphics2D) canvas.getGraphics();

			long frameStartTime = 0;
			long frameEndTime = 0;
			float framesPainted = 0;
			long startSysTime = System.currentTimeMillis();

			switch (effect) {

			case 0: {

				loops = height / 14 / duration * 8;

				// The loop ends once offset passes -width/18, one strip's width.
				while (offset >= -width / 18.0 && !cancelled) {

					frameCount++;
					for (int x = 0; x < 18; x++) {

						// The source strip is drawn from the strip's left edge to its right edge
						// moved in by |offset|. The target strip fills the remaining |offset|
						// columns at the right edge, with its whole width compressed into them.
						g2.drawImage(startImage, (int) (x * (width / 18.0)), 0,
								(int) ((x + 1) * (width / 18.0) + offset), height, (int) (x * (width / 18.0)), 0,
								(int) ((x + 1) * (width / 18.0)), height, null);
						g2.drawImage(endImage, (int) ((x + 1) * (width / 18.0) + offset), 0,
								(int) ((x + 1) * (width / 18.0)), height, (int) (x * (width / 18.0)), 0,
								(int) ((x + 1) * (width / 18.0)), height, null);
					}

					if (lastFrameTime != 0) {
						long totalFrameTime = 0;
						throttle();
						frameTimes.add(System.currentTimeMillis() - lastFrameTime);
						for (int i = 0; i < frameTimes.size(); i++) {
							totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
						}
						long averageFrameTime = totalFrameTime / frameTimes.size();

						float loopsLeft = 0;
						if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
							loopsLeft = (float) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
						else
							loopsLeft = 1;
						if (loopsLeft <= 1) {
							loopsLeft = 1;
						}
						if (1 < loopsLeft && loopsLeft <= 2) {
							loopsLeft = 2;
						}
						// loops becomes the remaining travel, width/18 + offset, times 4 over the
						// frames left. With width 900, offset -10 and 16 frames left it is 40/16*4
						// = 10.
						if (width / 18.0 + offset > 0) {
							loops = (width / 18.0 + offset) / loopsLeft * 4;
						}
					}
					lastFrameTime = System.currentTimeMillis();
					offset = offset - loops;

				}
			}
				break;

			case 1: {
				// Case 1 uses width / 18 in integer arithmetic for its first step and stops once
				// offset passes -height/14, one strip's height.
				loops = width / 18 / duration * 8;
				while (offset >= -height / 14.0 && !cancelled) {
					frameCount++;
					for (int x = 0; x < 14; x++) {
						// The source strip keeps its top edge and shrinks from below, while the
						// target strip grows into the bottom |offset| rows.
						g2.drawImage(startImage, 0, (int) (x * (height / 14.0)), width,
								(int) ((x + 1) * (height / 14.0) + offset), 0, (int) (x * (height / 14.0)), width,
								(int) ((x + 1) * (height / 14.0)), null);
						g2.drawImage(endImage, 0, (int) ((x + 1) * (height / 14.0) + offset), width,
								(int) ((x + 1) * (height / 14.0)), 0, (int) (x * (height / 14.0)), width,
								(int) ((x + 1) * (height / 14.0)), null);
					}
					if (lastFrameTime != 0) {
						long totalFrameTime = 0;
						throttle();
						frameTimes.add(System.currentTimeMillis() - lastFrameTime);
						for (int i = 0; i < frameTimes.size(); i++) {
							totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
						}
						long averageFrameTime = totalFrameTime / frameTimes.size();

						float loopsLeft = 0;
						if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
							loopsLeft = (float) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
						else
							loopsLeft = 1;
						if (loopsLeft <= 1) {
							loopsLeft = 1;
						}
						if (1 < loopsLeft && loopsLeft <= 2) {
							loopsLeft = 2;
						}
						if (height / 14.0 + offset > 0) {
							loops = (height / 14.0 + offset) / loopsLeft * 4;
						}
					}
					lastFrameTime = System.currentTimeMillis();
					offset = offset - loops;
				}

			}
				break;
			}

		}

	/**
	 * Stripe push drawn straight onto the canvas Graphics. Effect 1 splits the frame into 10
	 * column stripes in which the target pushes in alternately from the top and from the bottom.
	 * Effect 0 splits it into 7 row bands that slide sideways in alternating directions, each band
	 * starting after the one below it.
	 */
	private void drawPixelMix() {
		waitForPresent();
		
			float offset = 0;
			float loops = 0;
			long frameStartTime = 0;
			long frameEndTime = 0;
			float framesPainted = 0;
			int yOffset = 0;
			int yLimit = 0;
			int ratio = 0;
			int heightOffset = 0;
			int intOffset = 0;
			Graphics g2 = canvas.getGraphics();

			long startSysTime = System.currentTimeMillis();

			switch (effect) {

			case 1: {

				// loops starts at height/duration*4 and offset grows by twice that per frame. With
				// height 500 and duration 1000, offset first grows 4 rows.
				loops = (float) (height * 1.0f / duration * 4.0);

				for (offset = 0; offset <= height && !cancelled; offset += 2 * loops) {

					// yOffset is the first row where the target shows in the odd stripes, which
					// push in from the bottom. At offset 0 it is set to height - 1.
					yOffset = height - (int) offset;

					if (yOffset == height)
						yOffset = height - 1;

					// slice up the image into 10 vertical stripes, handled in pairs
					// that scroll in opposite directions
					int portionHeight = (int) (width * 1.0f / 10.0f);

					// portionHeight is a width in columns, a tenth of width rounded down. When
					// stripe is 8 both ranges end at width, so the odd stripe written second
					// overwrites from 9*portionHeight and takes the columns left over by rounding.
					for (int stripe = 0; stripe < 10; stripe += 2) {

						int portionStartHeight = portionHeight * stripe;
						int portionEndHeight = (stripe == 8) ? width : portionHeight * (stripe + 1);

						// rows above offset come from the target image
						for (int y = 0; y < (int) offset; y++) {
							int base = y * width;
							// In the even stripes, output row y takes target row y + yOffset. The
							// bottom offset rows of the target therefore come down from the top,
							// while the source below is pushed down.
							int sbase = (y + yOffset) * width;
							for (int x = portionStartHeight; x < portionEndHeight; x++) {
								outputPixels[base + x] = targetPixels[sbase + x];
							}
						}

						// the rest shows the source image pushed down by offset
						for (int y = (int) offset; y < height; y++) {
							int base = y * width;
							int sbase = (y - (int) offset) * width;
							for (int x = portionStartHeight; x < portionEndHeight; x++) {
								outputPixels[base + x] = sourcePixels[sbase + x];
							}
						}

						// the next stripe of columns moves the other way
						portionStartHeight = portionHeight * (stripe + 1);
						portionEndHeight = (stripe == 8) ? width : portionHeight * (stripe + 2);

						// rows from yOffset down come from the target image
						for (int y = yOffset; y < height; y++) {
							int base = y * width;
							// In the odd stripes, target rows enter from the bottom starting at
							// row yOffset, and the source above them is pushed up by offset.
							int sbase = (y - yOffset) * width;
							for (int x = portionStartHeight; x < portionEndHeight; x++) {
								outputPixels[base + x] = targetPixels[sbase + x];
							}
						}

						// rows above yOffset show the source image pushed up by offset
						for (int y = 0; y < yOffset; y++) {
							int base = y * width;
							int sbase = (y + (int) offset) * width;
							for (int x = portionStartHeight; x < portionEndHeight; x++) {
								outputPixels[base + x] = sourcePixels[sbase + x];
							}
						}
					}
					frameCount++;
					g2.drawImage(image, 0, 0, width, height, null);
					if (lastFrameTime != 0) {
						long totalFrameTime = 0;
						throttle();
						frameTimes.add(System.currentTimeMillis() - lastFrameTime);
						for (int i = 0; i < frameTimes.size(); i++) {
							totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
						}
						long averageFrameTime = totalFrameTime / frameTimes.size();

						float loopsLeft = 0;
						if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
							loopsLeft = (float) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
						else
							loopsLeft = 1;
						if (loopsLeft <= 1) {
							loopsLeft = 1;
						}
						if (1 < loopsLeft && loopsLeft <= 2) {
							loopsLeft = 2;
						}
						// loops is halved because offset advances by 2*loops. With 300 rows left
						// and 10 frames left, loops is 15 and offset grows 30.
						if (height - offset > 0) {
							loops = (height - offset) / loopsLeft / 2;
						}
					}
					lastFrameTime = System.currentTimeMillis();

				} // end for offset
			}
				break;

			case 0: {
				// loops starts at width/duration*8. offset runs to width*13/7 so that the top
				// band, whose start is delayed by 6*width/8, still crosses the full width.
				loops = (float) (width * 1.0 / duration * 8.0);

				ratio = 0;
				intOffset = 0;
				yLimit = 0;

				yOffset = 0;
				int portionHeight = 0;
				int portionStartHeight = 0;
				int portionEndHeight = 0;

				for (offset = 0; offset <= width * 13 / 7 && !cancelled; offset += 2 * loops) {

					yOffset = width - (int) offset;
					if (yOffset >= width)
						yOffset = height - 1;

					// slice up the image into 7 horizontal bands, and slide each
					// one over a little differently
					portionHeight = (int) (height * 1.0f / 7.0f);

					for (int stripe = 0; stripe < 7; stripe++) {
						portionStartHeight = portionHeight * stripe;
						portionEndHeight = (stripe == 6) ? height : portionHeight * (stripe + 1);
						
						if (stripe % 2 == 0) {
							// even numbered horizontal bands slide to the left
							ratio = (int) (offset - width * 1.0f / 8.0f * (6 - stripe));
							// ratio is how far this band has slid: offset minus a delay of width/8
							// for each band below it down to the bottom one. With width 800 and
							// offset 500, band 4 (delay 200) has moved 300 columns and band 2
							// (delay 400) has moved 100. intOffset clamps ratio to 0..width.
							intOffset = (ratio >= width) ? width : ratio;
							// start at rhs and slide left
							intOffset = (intOffset < 0) ? 0 : intOffset;
							yLimit = width - intOffset;
							yLimit = (yLimit >= width) ? width - 1 : yLimit;
							yLimit = (yLimit < 0) ? 0 : yLimit;

							// Columns before intOffset show the rightmost intOffset columns of the
							// target, read yLimit = width - intOffset further right. The remaining
							// columns show the source moved right by intOffset.
							for (int row = portionStartHeight; row < portionEndHeight; row++) {
								for (int col = 0; col < intOffset; col++) {
									int idx = row * width + col;
									outputPixels[idx] = targetPixels[idx + yLimit];
								}

								for (int col = intOffset; col < width; col++) {
									int idx = row * width + col;
									outputPixels[idx] = sourcePixels[idx - intOffset];
								}
							} // end for row
						} else {
							// odd numbered horizontal bands slide to the right
							ratio = (int) (width - (offset - width * 1.0f / 8.0f * (6 - stripe)));

							// In odd bands ratio counts down from width. Columns before intOffset
							// show the source moved left by yLimit, the distance slid; the rest
							// show the target's leftmost columns, moved right by intOffset.
							intOffset = (ratio >= width) ? width : ratio;
							// start at lhs and slide right
							intOffset = (intOffset < 0) ? 0 : intOffset;
							yLimit = width - intOffset;
							yLimit = (yLimit >= width) ? width - 1 : yLimit;
							yLimit = (yLimit < 0) ? 0 : yLimit;

							for (int row = portionStartHeight; row < portionEndHeight; row++) {
								for (int col = 0; col < intOffset; col++) {
									int idx = row * width + col;
									outputPixels[idx] = sourcePixels[idx + yLimit];
								}

								for (int col = intOffset; col < width; col++) {
									int idx = row * width + col;
									outputPixels[idx] = targetPixels[idx - intOffset];
								}
							} // end for row

						} // end if even
					} // end for stripe
					frameCount++;
					g2.drawImage(image, 0, 0, width, height, null);
					if (lastFrameTime != 0) {
						long totalFrameTime = 0;
						throttle();
						frameTimes.add(System.currentTimeMillis() - lastFrameTime);
						for (int i = 0; i < frameTimes.size(); i++) {
							totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
						}
						long averageFrameTime = totalFrameTime / frameTimes.size();

						float loopsLeft = 0;
						if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
							loopsLeft = (float) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
						else
							loopsLeft = 1;
						if (loopsLeft <= 1) {
							loopsLeft = 1;
						}
						if (1 < loopsLeft && loopsLeft <= 2) {
							loopsLeft = 2;
						}
						if (width * 13.0f / 7.0f - offset > 0) {
							// Same halving as in effect 1, with width*13/7 as the total travel.
							loops = (width * 13.0f / 7.0f - offset) / loopsLeft / 2;
						}
					}
					lastFrameTime = System.currentTimeMillis();
				} // end for offset
			}
				break;
			
			} // end switch

		}

  private int pixelCount;

  /**
   * Zoom effects composed with Java2D into bufferImage and shown through the busy handshake.
   * Effect 0 grows the target from half size while an enlarged source fades over it. Effect 1
   * shrinks the fading source while an enlarged target shrinks to full size. Effect 2 spins and
   * scales the target about the centre over the source.
   */
  private void animate3() {
    AffineTransform origtrans = ((Graphics2D) image.getGraphics()).getTransform();
    long startTime = System.currentTimeMillis();
    switch (effect) {
      case 0: {
        // dt starts at 0.5/duration*16, so with duration 800 the first frame advances t by 0.01.
        // Later frames spread the rest, 1 - t, over the frames left.
        double dt = 0.5 / duration * 16.0;
        for (double t = 0.5; t <= 1.0 && !cancelled; t += dt) {
          frameCount++;
          // The wait comes before drawing, so the buffer is not changed while the painter may
          // still be showing the previous frame.
          waitForPresent();
          Graphics2D g2 = (Graphics2D) image.getGraphics();
          AffineTransform transform = g2.getTransform();
          // comp maps t from 0.5..1 onto 0..1. At t 0.75 the target, drawn at 75% size, gets alpha
          // 0.5, and the source, drawn at 125% over it, gets 0.5 as well.
          float comp = (float) (t - 0.5) * 2.0f <= 1.0f ? (float) (t - 0.5) * 2.0f : 1.0f;
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, comp));
          g2.clipRect(0, 0, width, height);
          if (t <= 1.0) {
            // Subtracting the scaled size from the full size and halving centres the picture. With
            // width 800 and t 0.75 it is drawn 600 wide from x 100.
            g2.drawImage(endImage, (width - (int) (width * t)) / 2, (height - (int) (height * t)) / 2,
                (int) (width * t), (int) (height * t), null);
          } else {
            g2.drawImage(endImage, 0, 0, null);
          }
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - comp));
          g2.clipRect(0, 0, width, height);
          if (t <= 1.0) {
            // The source is drawn at t + 0.5 of full size. With width 800 and t 0.75 it is 1000
            // wide from x -100, overflowing the frame equally on both sides.
            g2.drawImage(startImage, (width - (int) (width * (t + 0.5))) / 2,
                (height - (int) (height * (t + 0.5))) / 2, (int) (width * (t + .5)),
                (int) (height * (t + .5)), null);
          } else {
            g2.drawImage(startImage, 0, 0, null);
          }
          g2.setTransform(transform);
          g2.dispose();
          busy = true;
          canvas.repaint();
          if (lastFrameTime != 0) {
            long estimate = 0;
            throttle();
            frameTimes.add(System.currentTimeMillis() - lastFrameTime);
            for (int i = 0; i < frameTimes.size(); i++) {
              estimate += frameTimes.get(i);
            }
            estimate = estimate / frameTimes.size();
            // Spread the remaining progress over the frames that still fit into the duration
            float frame = duration - (System.currentTimeMillis() - startTime) > 0.0
                ? (float) ((duration * 1.0 - (System.currentTimeMillis() - startTime)) / (double) estimate)
                : 1.0f;
            frame = frame <= 1 ? 1.0f : frame;
            frame = 1.0f < frame && frame <= 2.0f ? 2.0f : frame;
            if (1.0 - t > 0.0) {
              // Once t reaches 1 the step is kept, so the next increment ends the loop.
              dt = (1.0 - t) / frame;
            }
          }
          lastFrameTime = System.currentTimeMillis();
        }
        break;
      }
      case 1: {
        // Case 1 runs t down from 1 to 0.5 with the same starting step, and comp falls from 1 to
        // 0.
        double dt = 0.5 / duration * 16.0;
        for (double t = 1.0; t >= 0.5 && !cancelled; t -= dt) {
          waitForPresent();
          Graphics2D g2 = (Graphics2D) image.getGraphics();
          float comp = (float) (t - 0.5) * 2.0f >= 0.0f ? (float) (t - 0.5) * 2.0f : 0.0f;
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, comp));
          g2.clipRect(0, 0, width, height);
          // The source shrinks from full to half size with alpha comp. The target, drawn over it
          // at t + 0.5, shrinks from 150% to full size with the opposite alpha.
          g2.drawImage(startImage, (width - (int) (width * t)) / 2, (height - (int) (height * t)) / 2,
              (int) (width * t), (int) (height * t), null);
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - comp));
          g2.clipRect(0, 0, width, height);
          g2.drawImage(endImage, (width - (int) (width * (t + 0.5))) / 2,
              (height - (int) (height * (t + 0.5))) / 2, (int) (width * (t + .5)),
              (int) (height * (t + .5)), null);
          g2.setTransform(origtrans);
          g2.dispose();
          busy = true;
          canvas.repaint();
          if (lastFrameTime != 0) {
            long estimate = 0;
            throttle();
            frameTimes.add(System.currentTimeMillis() - lastFrameTime);
            for (int i = 0; i < frameTimes.size(); i++) {
              estimate += frameTimes.get(i);
            }
            estimate = estimate / frameTimes.size();
            float frame = duration - (System.currentTimeMillis() - startTime) > 0.0
                ? (float) ((duration * 1.0 - (System.currentTimeMillis() - startTime)) / (double) estimate)
                : 1.0f;
            frame = frame <= 1 ? 1.0f : frame;
            frame = 1.0f < frame && frame <= 2.0f ? 2.0f : frame;
            if (t - 0.5 > 0.0) {
              dt = (t - 0.5) / frame;
            }
          }
          lastFrameTime = System.currentTimeMillis();
        }
        break;
      }
      case 2: {
        double t = 0.0;
        double scale = 0.0;
        // t is the rotation in radians, up to a full turn, and scale starts at 0. Both first steps
        // are scaled by 10/duration: with duration 1000, t first moves 0.0628 and scale 0.013.
        double dt = 2 * Math.PI / duration * 10.0;
        double dScale = 1.0 / duration * 10.0;
        Rectangle startRect = new Rectangle(0, 0, width, height);
        while (t <= 2 * Math.PI && !cancelled) {
          waitForPresent();
          Graphics2D g2 = (Graphics2D) image.getGraphics();
          g2.setClip(0, 0, width, height);
          // Each frame starts by drawing the source over the whole buffer.
          g2.drawImage(startImage, 0, 0, null);
          // Translating to the centre, scaling and translating back makes the scale act about the
          // centre. The rotation that follows, about (width/2, height/2), therefore also turns
          // about the centre.
          g2.translate(startRect.getCenterX(), startRect.getCenterY());
          g2.scale(scale, scale);
          g2.translate(-startRect.getCenterX(), -startRect.getCenterY());
          // Inside the loop this passes t itself, unless t + dt would pass a full turn; in that
          // case the angle is exactly 2π.
          g2.rotate(t <= 2 * Math.PI ? t + dt > 2 * Math.PI ? 2 * Math.PI : t : 2 * Math.PI,
              width / 2, height / 2);
          // The target's alpha is twice scale, capped at 1, so the target is fully opaque from
          // scale 0.5 on.
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
              (float) scale * 2.0f <= 1.0f ? (float) scale * 2.0f : 1.0f));
          g2.clipRect(0, 0, width, height);
          g2.drawImage(endImage, 0, 0, null);
          g2.setTransform(origtrans);
          g2.dispose();
          busy = true;
          canvas.repaint();
          if (lastFrameTime != 0) {
            long estimate = 0;
            throttle();
            frameTimes.add(System.currentTimeMillis() - lastFrameTime);
            for (int i = 0; i < frameTimes.size(); i++) {
              estimate += frameTimes.get(i);
            }
            estimate = estimate / frameTimes.size();
            float frame = duration - (System.currentTimeMillis() - startTime) > 0.0
                ? (float) ((duration * 1.0 - (System.currentTimeMillis() - startTime)) / (double) estimate)
                : 1.0f;
            frame = frame <= 1 ? 1.0f : frame;
            frame = 1.0f < frame && frame <= 2.0f ? 2.0f : frame;
            if (2 * Math.PI - t > 0.0) {
              dt = (2 * Math.PI - t) / frame;
            }
            if (1.0 - scale > 0.0) {
              dScale = (1.0 - scale) / frame;
            }
          }
          lastFrameTime = System.currentTimeMillis();
          t += dt;
          // scale grows by 1.3 times its adapted step, so it moves faster than the turn. With
          // dScale 0.01, scale gains 0.013 in that frame.
          scale += dScale * 1.3;
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Dissolve drawn straight onto the canvas Graphics. Each pixel gets a start offset shared by its
   * block. As thresh rises, each pixel moves from source to target while offset + thresh lies
   * between 0 and 1.
   */
  private void dissolve() {
    waitForPresent();
    // threshInc starts at 0.01 and thresh runs to 11, which would take 1100 frames without
    // adaptation. After the first measured frame it is recomputed from the time left.
    float threshInc = 0.010f;
    Graphics g = canvas.getGraphics();
    float thresh = threshInc;
    // Blocks are width/54 by height/42 pixels, at least 1 by 1. For a 1080 by 840 frame they are
    // 20 by 20.
    int boxWidth = width / 54;
    int boxHeight = height / 42;
    boxWidth = boxWidth < 1 ? 1 : boxWidth;
    boxHeight = boxHeight < 1 ? 1 : boxHeight;
    // Per-pixel start offsets: block values from the table, random ones beyond its end
    float[][] rTable = new float[height][width];
    for (int ch = 0; ch < height; ch++) {
      for (int cw = 0; cw < width; cw++) {
        // The block index multiplies the block row by 42 and adds the block column. From 2568
        // upward, a random offset in (-10, 0] is used instead of a table value. With 20 by 20
        // blocks, pixel row 45, column 70 falls in block 2*42 + 3 = 87.
        if (2568 <= ch / boxHeight * 42 + cw / boxWidth) {
          rTable[ch][cw] = (float) (Math.random() * -10);
        } else {
          rTable[ch][cw] = ValueTable.largeRangeTable[ch / boxHeight * 42 + cw / boxWidth];
        }
      }
    }
    long startTime = System.currentTimeMillis();
    for (; thresh < 11.0f && !cancelled; thresh += threshInc) {
      for (int y = 0; y < height; y++) {
        int offset = y * width;
        for (int x = 0; x < width; x++) {
          // norm is the pixel's progress. Below 0 the pixel keeps what the buffer already holds;
          // from 1 up it gets the target; in between it gets a blend. Pixels more than one
          // increment past 1 are skipped, since an earlier frame already wrote the target there.
          float norm = rTable[y][x] + thresh;
          if (norm < 0 || norm - threshInc > 1) {
            continue;
          }
          if (norm >= 1) {
            outputPixels[offset + x] = targetPixels[offset + x];
          } else if (norm >= 0 && norm < 1) {
            blendPixel(norm, offset + x);
          }
        }
      }
      g.drawImage(image, 0, 0, width, height, null);
      if (lastFrameTime != 0) {
        long estimate = 0;
        throttle();
        // Frame times of 1 ms or less are stored as 1, so the integer mean used as a divisor stays
        // at least 1.
        frameTimes
            .add(System.currentTimeMillis() - lastFrameTime > 1 ? (System.currentTimeMillis() - lastFrameTime) : 1L);
        for (int i = 0; i < frameTimes.size(); i++) {
          estimate += frameTimes.get(i);
        }
        estimate = estimate / frameTimes.size();
        float frame = duration - (System.currentTimeMillis() - startTime) > 0 ? (float) ((duration * 1.0
            - (System.currentTimeMillis() - startTime)) / (double) estimate) : 1.0f;
        frame = frame <= 1 ? 1.0f : frame;
        frame = 1.0f < frame && frame <= 2.0f ? 2.0f : frame;
        if (frame >= 1) {
          threshInc = (11.0f - thresh) * 1.0f / frame;
        }
      }
      lastFrameTime = System.currentTimeMillis();
    }
  }

// end of dissolve

  private void sweep(double amount) {
    waitForPresent();
    Graphics g = canvas.getGraphics();
    float guide = 0;
    float edge = 0;
    float reset = 0;
    double inc = 0.001;
    long startTime = System.currentTimeMillis();
    switch (effect) {
      case 0:
        int portion = height < 200 ? 8 : (height > 1600 ? 16 : 12);
        float[] avgTable = new float[height / portion + 1];
        for (int i = 0; i < height / portion + 1; i++) {
          avgTable[i] = ValueTable.smallRangeTable[i % 50];
          if (edge >= avgTable[i]) {
            edge = avgTable[i];
          }
        }
        float[] rTable = new float[height];
        for (int i = 0; i < height / portion; i++) {
          for (int z = 0; z < portion; z++) {
            if (avgTable[i] > 0) {
              rTable[(i * portion) + z] = avgTable[i]
                  - Math.abs(avgTable[i] / (portion / 2) * (z - portion / 2));
            } else {
              rTable[(i * portion) + z] = avgTable[i]
                  + Math.abs(avgTable[i] / (portion / 2) * (z - portion / 2));
            }
          }
        }
        double maxEdge = edge < 0 ? Math.abs(edge) + 1 : 1 - edge;
        while (reset < maxEdge && !cancelled) {
          for (int y = 0; y < height; y++) {
            int offset = y * width, x = 0;
            rTable[y] = (float) (rTable[y] + inc);
            float max = rTable[y];
            if (max >= 1) {
              for (x = 0; x < width; x++) {
                outputPixels[offset + x] = targetPixels[offset + x];
              }
              continue;
            } else if (max <= 0) {
              for (x = 0; x < width; x++) {
                outputPixels[offset + x] = sourcePixels[offset + x];
              }
              continue;
            }
            for (x = 0; x < width; x++) {
              blendPixel(max, offset + x);
            }
          }
          g.drawImage(image, 0, 0, width, height, null);
          if (lastFrameTime != 0) {
            long total = 0;
            throttle();
            frameTimes.add(System.currentTimeMillis() - lastFrameTime);
            for (int i = 0; i < frameTimes.size(); i++) {
              total += frameTimes.get(i);
            }
            double estimate = total * 1.0 / frameTimes.size();
            float framerate = duration - (System.currentTimeMillis() - startTime) > 0
                ? (float) ((duration - (System.currentTimeMillis() - startTime)) / estimate)
                : 1.0f;
            framerate = framerate <= 1 ? 1.0f : framerate;
            framerate = 1.0f < framerate && framerate <= 2.0f ? 2.0f : framerate;
            inc = (maxEdge - reset) > 0 && framerate >= 1 ? (maxEdge - reset) / framerate : inc;
          }
          reset += inc;
          lastFrameTime = System.currentTimeMillis();
        }
        break;
      case 1:
        portion = width < 200 ? 8 : (width > 2000 ? 16 : 12);
        avgTable = new float[width / portion + 1];
        for (int i = 0; i < width / portion + 1; i++) {
          avgTable[i] = ValueTable.smallRangeTable[i % 50];
          if (edge >= avgTable[i]) {
            edge = avgTable[i];
          }
        }
        rTable = new float[width];
        for (int i = 0; i < width / portion; i++) {
          for (int z = 0; z < portion; z++) {
            if (avgTable[i] > 0) {
              rTable[(i * portion) + z] = avgTable[i]
                  - Math.abs(avgTable[i] / (portion / 2) * (z - portion / 2));
            } else {
              rTable[(i * portion) + z] = avgTable[i]
                  + Math.abs(avgTable[i] / (portion / 2) * (z - portion / 2));
            }
          }
        }
        maxEdge = edge < 0 ? Math.abs(edge) + 1 : 1 - edge;
        while (reset < maxEdge && !cancelled) {
          for (int x = 0; x < width; x++) {
            rTable[x] = (float) (rTable[x] + inc);
          }
          for (int y = 0; y < height; y++) {
            int offset = y * width, x = 0;
            for (x = 0; x < width; x++) {
              guide = rTable[x];
              if (guide >= 1) {
                outputPixels[offset + x] = targetPixels[offset + x];
              } else if (guide >= 0 && guide < 1) {
                blendPixel(guide, offset + x);
              }
            }
          }
          g.drawImage(image, 0, 0, width, height, null);
          if (lastFrameTime != 0) {
            long total = 0;
            throttle();
            frameTimes.add(System.currentTimeMillis() - lastFrameTime);
            for (int i = 0; i < frameTimes.size(); i++) {
              total += frameTimes.get(i);
            }
            double estimate = total * 1.0 / frameTimes.size();
            float framerate = 1.0f;
            if (duration - (System.currentTimeMillis() - startTime) > 0) {
              framerate = (float) ((duration - (System.currentTimeMillis() - startTime)) / estimate);
            }
            framerate = framerate <= 1 ? 1.0f : framerate;
            framerate = 1.0f < framerate && framerate <= 2.0f ? 2.0f : framerate;
            inc = (maxEdge - reset) > 0 && framerate >= 1 ? (maxEdge - reset) / framerate : inc;
          }
          reset += inc;
          lastFrameTime = System.currentTimeMillis();
        }
        break;
      default:
        break;
    }
  }

	private void renderFrame(float degree) {
		waitForPresent();
		
		float interval = 0.0F;
		float interval2 = 0.0F;
		float limit = 0.0F;
		float limit2 = 0.0F;
		float limit3 = 0.0F;
		float xDelta = 0.0F;
		float yDelta = 0.0F;
		
		float arcRad = 0.0F;
		float arc = 3.14F;
		
		int centerX = width / 2;
		int centerY = height / 2;
		
		long checkpoint1 = 0L;
		long deltaT1 = 0L;
		float nudge = 0.0F;
		
		float speed = 480.0F * degree;
		float drift = 0.0F;
		
		float aspectRatio = (float) height / width;
		
		// angle of every pixel around the centre
		float[][] angles = new float[height][width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				angles[y][x] = computeAngle(x, y, centerX, centerY);
			}
		}
		float offset = 0.0F;
		float fallOffBandSize = speed * arcRad;
		
		Graphics g = canvas.getGraphics();
		
		switch (effect) {
			
			case 0: {
				// one sweep around the centre, clipped to the changed area
				float lead = 0.0F;
				float radPerDegree = 0.0055555557F * arc;
				for (float trail = -20.0F; trail <= 360.0 + 360.0 * degree && !cancelled; trail += speed) {
					float leadRad = (lead >= 361.0F ? 361.0F : lead) * radPerDegree;
					float trailRad = (trail <= 0.0F ? 0.0F : trail) * radPerDegree;
					float lowerBound = trailRad - fallOffBandSize;
					float inverseSpan = 1.0F / (leadRad - trailRad);
					
					for (int y = 0; y < height; y++) {
						int index = y * width;
						for (int x = 0; x < width; x++) {
							float angle = angles[y][x];
							if (leadRad > angle && angle > lowerBound) {
								float factor;
								if (angle >= leadRad) {
									factor = 0.0F;
								} else if (angle <= trailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trailRad) * inverseSpan);
								}
								blendPixel(factor, index + x);
							}
						}
					}
					
					Rectangle rect = new Rectangle();
					setQuadrantBounds(lead, trail, speed, rect);
					g.setClip(rect);
					g.drawImage(image, 0, 0, width, height, null);
					
					if (checkpoint1 != 0L) {
						long checkpoint2 = System.currentTimeMillis() - checkpoint1;
						speed = 380.0F / (float) (duration / checkpoint2);
					}
					fallOffBandSize = speed * radPerDegree;
					
					checkpoint1 = System.currentTimeMillis();
					
					lead += speed;
				}
				break;
			}
				
			case 1: {
				// two opposite sweeps, one per half of the image
				float lead = 8.0F;
				float trail = -7.0F;
				float step = 280.0F * degree;
				float radPerDegree = 0.0055555557F * arc;
				
				while (trail <= 180.0 + 180.0 * degree && !cancelled) {
					float leadRad = (lead >= 361.0F ? 361.0F : lead) * radPerDegree;
					float trailRad = (trail <= 0.0F ? 0.0F : trail) * radPerDegree;
					float oppositeLeadRad = (lead + 181.0F >= 360.0F ? 361.0F : lead + 180.0F) * radPerDegree;
					float oppositeTrailRad = (trail + 180.0F <= 0.0F ? 0.0F : trail + 180.0F) * radPerDegree;
					float lowerBound = trailRad - fallOffBandSize;
					float inverseSpan = 1.0F / (leadRad - trailRad);
					float oppositeLowerBound = oppositeTrailRad - fallOffBandSize;
					float oppositeInverseSpan = 1.0F / (oppositeLeadRad - oppositeTrailRad);
					
					for (int y = 0; y < height; y++) {
						int index = y * width;
						for (int x = 0; x < centerX; x++) {
							float angle = angles[y][x];
							
							if (oppositeLeadRad > angle && angle > oppositeLowerBound) {
								float factor;
								
								if (angle >= oppositeLeadRad) {
									factor = 0.0F;
								} else if (angle <= oppositeTrailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - oppositeTrailRad)
											* oppositeInverseSpan);
								}
								blendPixel(factor, index + x);
							}
						}
						
						for (int x = centerX; x < width; x++) {
							float angle = angles[y][x];
							if (leadRad > angle && angle > lowerBound) {
								float factor;
								
								if (angle >= leadRad) {
									factor = 0.0F;
								} else if (angle <= trailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trailRad)
											* inverseSpan);
								}
								blendPixel(factor, index + x);
							}
						}
						
					}
					GeneralPath path = new GeneralPath();
					appendQuadrantRects(lead, trail, step,
						path);
					g.setClip(path);
					g.drawImage(image, 0, 0, width, height, null);
					
					if (checkpoint1 != 0L) {
						long checkpoint2 = System.currentTimeMillis() - checkpoint1;
						step = 210.0F / (float) (duration / checkpoint2);
					}
					fallOffBandSize = step * radPerDegree;
					
					lead += step;
					trail += step;
					
					checkpoint1 = System.currentTimeMillis();
				}
				break;
			}
				
			case 2: {
				// sweeps split along the image diagonals
				int diagonal = (int) Math.toDegrees(Math.atan(width * 1.0F / height));
				float lead = 0.0F;
				float trail = -15.0F;
				float sideLead = 180.0F - diagonal;
				float sideBand = (2.0F * diagonal + 15.0F) / (180 - diagonal + 15) * 15.0F;
				float sideTrail = sideLead - sideBand;
				float oppositeLead = 180.0F + diagonal;
				float oppositeTrail = oppositeLead - 15.0F;
				float mainSpeed = (180.0F - diagonal + 15.0F) * degree;
				float sideSpeed = (2 * diagonal + 15) * degree;
				float radPerDegree = 0.0055555557F * arc;
				
				while (trail <= 180.0 - diagonal && !cancelled) {
					float clampedOppositeLead = oppositeLead >= 361.0F ? 361.0F : oppositeLead;
					float clampedTrail = lead - sideBand <= 0.0F ? 0.0F : lead - sideBand;
					float leadRad = lead * radPerDegree;
					float trailRad = clampedTrail * radPerDegree;
					float sideLeadRad = sideLead * radPerDegree;
					float sideTrailRad = sideTrail * radPerDegree;
					float oppositeLeadRad = clampedOppositeLead * radPerDegree;
					float oppositeTrailRad = oppositeTrail * radPerDegree;
					float band = mainSpeed * radPerDegree;
					
					for (int y = 0; y < centerY; y++) {
						int index = y * width;
						for (int x = 0; x < centerX; x++) {
							float angle = angles[y][x];
							if (oppositeLeadRad > angle
									&& angle > oppositeTrailRad - band) {
								float factor;
								if (angle >= oppositeLeadRad) {
									factor = 0.0F;
								} else if (angle <= oppositeTrailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - oppositeTrailRad) / (oppositeLeadRad - oppositeTrailRad));
								}
								blendPixel(factor, index + x);
							}
						}
						
						for (int x = centerX; x < width; x++) {
							float angle = angles[y][x];
							if (leadRad > angle
									&& angle > trailRad - band) {
								float factor;
								if (angle >= leadRad) {
									factor = 0.0F;
								} else if (angle <= trailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trailRad) / (leadRad - trailRad));
								}
								blendPixel(factor, index + x);
							}
						}
					}
					
					for (int y = centerY; y < height; y++) {
						int index = y * width;
						int left = (int) ((height - y) / aspectRatio);
						int right = (int) (width - (height - y) / aspectRatio);
						for (int x = 0; x < left; x++) {
							float angle = angles[y][x];
							if (oppositeLeadRad > angle
									&& angle > oppositeTrailRad - band) {
								float factor;
								if (angle >= oppositeLeadRad) {
									factor = 0.0F;
								} else if (angle <= oppositeTrailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - oppositeTrailRad) / (oppositeLeadRad - oppositeTrailRad));
								}
								blendPixel(factor, index + x);
							}
						}
						
						for (int x = left; x < right; x++) {
							float angle = angles[y][x];
							if (sideLeadRad > angle
									&& angle > sideTrailRad - band) {
								float factor;
								if (angle >= sideLeadRad) {
									factor = 0.0F;
								} else if (angle <= sideTrailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - sideTrailRad) / (sideLeadRad - sideTrailRad));
								}
								blendPixel(factor, index + x);
							}
						}
						
						for (int x = right; x < width; x++) {
							float angle = angles[y][x];
							if (leadRad > angle
									&& angle > trailRad - band) {
								float factor;
								if (angle >= leadRad) {
									factor = 0.0F;
								} else if (angle <= trailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trailRad) / (leadRad - trailRad));
								}
								blendPixel(factor, index + x);
							}
						}
					}
					
					g.drawImage(image, 0, 0, width, height, null);
					if (checkpoint1 != 0L) {
						long checkpoint2 = System.currentTimeMillis() - checkpoint1;
						float ratio = (float) (duration / checkpoint2);
						mainSpeed = (180 - diagonal + 15) / ratio;
						sideSpeed = (2 * diagonal + 15) / ratio;
					}
					
					float maxBand = mainSpeed * radPerDegree > sideSpeed * radPerDegree ? mainSpeed * radPerDegree : sideSpeed * radPerDegree;
					
					lead += mainSpeed;
					trail = clampedTrail + mainSpeed;
					oppositeLead = clampedOppositeLead + mainSpeed;
					oppositeTrail += mainSpeed;
					sideLead += sideSpeed;
					sideTrail += sideSpeed;
					checkpoint1 = System.currentTimeMillis();
				}
				break;
			}
			
			case 3: {
				// four sweeps, one per quadrant
				float lead = 8.0F;
				float trail = -7.0F;
				float step = 150.0F * degree;
				float radPerDegree = 0.0055555557F * arc;
				
				while (trail <= 90.0F && !cancelled) {
					float leadRad = (lead >= 360.0F ? 360.0F : lead) * radPerDegree;
					float trailRad = (trail <= 0.0F ? 0.0F : trail) * radPerDegree;
					float lead90Rad = (lead + 90.0F >= 360.0F ? 360.0F : lead + 90.0F) * radPerDegree;
					float trail90Rad = (trail + 90.0F <= 0.0F ? 0.0F : trail + 90.0F) * radPerDegree;
					float lead180Rad = (lead + 180.0F >= 360.0F ? 360.0F : lead + 180.0F) * radPerDegree;
					float trail180Rad = (trail + 180.0F <= 0.0F ? 0.0F : trail + 180.0F) * radPerDegree;
					float lead270Rad = (lead + 270.0F >= 361.0F ? 361.0F : lead + 270.0F) * radPerDegree;
					float trail270Rad = (trail + 270.0F <= 0.0F ? 0.0F : trail + 270.0F) * radPerDegree;
					float band = step * radPerDegree;
					
					for (int y = 0; y < centerY; y++) {
						int index = y * width;
						for (int x = 0; x < centerX; x++) {
							float angle = angles[y][x];
							if (lead270Rad > angle
									&& angle > trail270Rad - band) {
								float factor;
								if (angle >= lead270Rad) {
									factor = 0.0F;
								} else if (angle <= trail270Rad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trail270Rad)
											/ (lead270Rad - trail270Rad));
								}
								blendPixel(factor, index + x);
							}
						}
						
						for (int x = centerX; x < width; x++) {
							float angle = angles[y][x];
							if (leadRad > angle
									&& angle > trailRad - band) {
								float factor;
								if (angle >= leadRad) {
									factor = 0.0F;
								} else if (angle <= trailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trailRad)
											/ (leadRad - trailRad));
								}
								blendPixel(factor, index + x);
							}
						}
					}
					
					for (int y = centerY; y < height; y++) {
						int index = y * width;
						for (int x = 0; x < centerX; x++) {
							float angle = angles[y][x];
							if (lead180Rad > angle
									&& angle > trail180Rad - band) {
								float factor;
								if (angle >= lead180Rad) {
									factor = 0.0F;
								} else if (angle <= trail180Rad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trail180Rad)
											/ (lead180Rad - trail180Rad));
								}
								blendPixel(factor, index + x);
							}
						}
						
						for (int x = centerX; x < width; x++) {
							float angle = angles[y][x];
							if (lead90Rad > angle
									&& angle > trail90Rad - band) {
								float factor;
								if (angle >= lead90Rad) {
									factor = 0.0F;
								} else if (angle <= trail90Rad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trail90Rad)
											/ (lead90Rad - trail90Rad));
								}
								blendPixel(factor, index + x);
							}
						}
					}
					g.drawImage(image, 0, 0, width, height, null);
					
					if (checkpoint1 != 0L) {
						long checkpoint2 = System.currentTimeMillis() - checkpoint1;
						step = 105.0F / (float) (duration / checkpoint2);
					}
					float nextBand = step * radPerDegree;
					
					lead += step;
					trail += step;
					
					checkpoint1 = System.currentTimeMillis();
				}
				break;
			}
			
			case 4: {
				// eight sweeps bounded by the image diagonals; finished pixels take the target directly
				float diagonal = (float) Math.toDegrees(Math.atan(width * 1.0F / height));
				float lead = 0.0F;
				float trail = lead - 10.0F;
				float sideLead = 0.0F;
				float sideStep = (90.0F - diagonal) * 10.0F / diagonal;
				float sideTrail = sideLead - sideStep;
				float end = diagonal;
				float step = (float) (diagonal * degree * 1.8);
				float radPerDegree = 0.0055555557F * arc;
				
				while (trail <= end && !cancelled) {
					float leadRad = (lead >= 360.0F ? 360.0F : lead) * radPerDegree;
					float trailRad = (trail <= 0.0F ? 0.0F : trail) * radPerDegree;
					float sideLeadDiagRad = (sideLead + diagonal >= 360.0F ? 360.0F : sideLead + diagonal) * radPerDegree;
					float sideTrailDiagRad = (sideTrail + diagonal <= 0.0F ? 0.0F : sideTrail + diagonal) * radPerDegree;
					float sideLead90Rad = (sideLead + 90.0F >= 360.0F ? 360.0F : sideLead + 90.0F) * radPerDegree;
					float sideTrail90Rad = (sideTrail + 90.0F <= 0.0F ? 0.0F : sideTrail + 90.0F) * radPerDegree;
					float leadMirrorRad = (lead + 180.0F - diagonal >= 360.0F ? 360.0F : lead + 180.0F - diagonal) * radPerDegree;
					float trailMirrorRad = (trail + 180.0F - diagonal <= 0.0F ? 0.0F : trail + 180.0F - diagonal) * radPerDegree;
					float lead180Rad = (lead + 180.0F >= 360.0F ? 360.0F : lead + 180.0F) * radPerDegree;
					float trail180Rad = (trail + 180.0F <= 0.0F ? 0.0F : trail + 180.0F) * radPerDegree;
					float sideLead180DiagRad = (sideLead + 180.0F + diagonal >= 360.0F ? 360.0F : sideLead + 180.0F + diagonal) * radPerDegree;
					float sideTrail180DiagRad = (sideTrail + 180.0F + diagonal <= 0.0F ? 0.0F : sideTrail + 180.0F + diagonal) * radPerDegree;
					float sideLead270Rad = (sideLead + 270.0F >= 360.0F ? 360.0F : sideLead + 270.0F) * radPerDegree;
					float sideTrail270Rad = (sideTrail + 270.0F <= 0.0F ? 0.0F : sideTrail + 270.0F) * radPerDegree;
					float leadFullRad = (360.0F - diagonal + lead >= 360.0F ? 360.0F : 360.0F - diagonal + lead) * radPerDegree;
					float trailFullRad = (360.0F - diagonal + trail <= 0.0F ? 0.0F : 360.0F - diagonal + trail) * radPerDegree;
					
					for (int y = 0; y < centerY; y++) {
						int index = y * width;
						int left = (int) (y / aspectRatio);
						int right = (int) (width - y / aspectRatio);
						for (int x = 0; x < left; x++) {
							float angle = angles[y][x];
							if (sideLead270Rad > angle
									&& angle > sideTrail270Rad - fallOffBandSize) {
								if (angle < sideTrail270Rad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, sideLead270Rad, sideTrail270Rad), index + x);
								}
							}
						}
						
						for (int x = left; x < centerX; x++) {
							float angle = angles[y][x];
							if (leadFullRad > angle
									&& angle > trailFullRad - fallOffBandSize) {
								if (angle < trailFullRad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, leadFullRad, trailFullRad), index + x);
								}
							}
						}
						
						for (int x = centerX; x < right; x++) {
							float angle = angles[y][x];
							if (leadRad > angle
									&& angle > trailRad - fallOffBandSize) {
								if (angle < trailRad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, leadRad, trailRad), index + x);
								}
							}
						}
						
						for (int x = right; x < width; x++) {
							float angle = angles[y][x];
							if (sideLeadDiagRad > angle
									&& angle > sideTrailDiagRad - fallOffBandSize) {
								if (angle < sideTrailDiagRad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, sideLeadDiagRad, sideTrailDiagRad), index + x);
								}
							}
						}
					}
					
					for (int y = centerY; y < height; y++) {
						int index = y * width;
						int left = (int) ((height - y) / aspectRatio);
						int right = (int) (width - (height - y) / aspectRatio);
						for (int x = 0; x < left; x++) {
							float angle = angles[y][x];
							if (sideLead180DiagRad > angle
									&& angle > sideTrail180DiagRad - fallOffBandSize) {
								if (angle < sideTrail180DiagRad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, sideLead180DiagRad, sideTrail180DiagRad), index + x);
								}
							}
						}
						
						for (int x = left; x < centerX; x++) {
							float angle = angles[y][x];
							if (lead180Rad > angle
									&& angle > trail180Rad - fallOffBandSize) {
								if (angle < trail180Rad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, lead180Rad, trail180Rad), index + x);
								}
							}
						}
						
						for (int x = centerX; x < right; x++) {
							float angle = angles[y][x];
							if (leadMirrorRad > angle
									&& angle > trailMirrorRad - fallOffBandSize) {
								if (angle < trailMirrorRad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, leadMirrorRad, trailMirrorRad), index + x);
								}
							}
						}
						
						for (int x = right; x < width; x++) {
							float angle = angles[y][x];
							if (sideLead90Rad > angle
									&& angle > sideTrail90Rad - fallOffBandSize) {
								if (angle < sideTrail90Rad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, sideLead90Rad, sideTrail90Rad), index + x);
								}
							}
						}
					}
					
					g.drawImage(image, 0, 0, width, height, null);
					if (checkpoint1 != 0L) {
						long checkpoint2 = System.currentTimeMillis() - checkpoint1;
						float ratio = (float) (duration / checkpoint2);
						step = (diagonal + 10.0F) / ratio;
						sideStep = (90.0F - diagonal + sideStep) / ratio;
					}
					
					fallOffBandSize = step * radPerDegree > sideStep * radPerDegree ? step * radPerDegree : sideStep * radPerDegree;
					
					lead += step;
					trail += step;
					sideLead += sideStep;
					sideTrail += sideStep;
					checkpoint1 = System.currentTimeMillis();
				}
				break;
			}
			
			default:
				break;
		}
	}

    private void runSweep(float t) {
        waitForPresent();
        float startAngle, endAngle, stepAngle, phaseAngle;
        int halfW, halfH;
        long frameStart = 0;
        stepAngle = 480 * t;
        halfW = this.width / 2;
        halfH = this.height / 2;
        long time = 0;

        // angle of every pixel around the image centre
        float[][] angleMap = new float[height][width];
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                angleMap[y][x] = computeAngle(x, y, halfW, halfH);
            }
        }

        float piApprox = 3.14f;
        phaseAngle = 0.0f;

        float toRadians = 0.017453292f;

        int blendIndex;
        float blendFactor;
        final float MIN_ANGLE = 0.0f;
        final float MAX_ANGLE = 360.0f;
        Graphics graphics2D = this.canvas.getGraphics();
        switch (this.effect) {
            case 0:
                startAngle = 0;
                endAngle = -20;
                while (true) {
                    if (endAngle <= 360.0 + 180.0 * t && !this.cancelled) {
                        if (this.cancelled) break;
                        float upperAngle = (float) (startAngle >= MAX_ANGLE + 1 ? MAX_ANGLE + 1 : startAngle);
                        upperAngle *= toRadians;
                        float lowerAngle = (endAngle <= MIN_ANGLE ? MIN_ANGLE : endAngle) * toRadians;
                        float angleSpan = upperAngle - lowerAngle;
                        float invSpan = 1 / angleSpan;
                        float phaseStart = lowerAngle - phaseAngle;
                        int x, y;
                        float angle;
                        float normalized;
                        for (y = 0; y < height; ++y) {
                            blendIndex = width * y;
                            for (x = 0; x < width; ++x) {
                                angle = angleMap[y][x];
                                if (upperAngle > angle && angle > phaseStart) {
                                    if (upperAngle <= angle) {
                                        blendFactor = 0.0f;
                                    } else if (lowerAngle >= angle) {
                                        blendFactor = 1.0f;
                                    } else {
                                        normalized = angle - lowerAngle;
                                        normalized *= invSpan;
                                        normalized = Math.abs(normalized);
                                        blendFactor = 1.0f - normalized;
                                    }
                                    this.blendPixel(blendFactor, blendIndex + x);
                                }
                            }
                        }
                        Rectangle clipRect = new Rectangle();
                        setQuadrantBounds(startAngle, endAngle, stepAngle, clipRect);
                        graphics2D.setClip(clipRect);
                        graphics2D.drawImage(this.image, 0, 0, this.width, this.height, null);
                        if (frameStart != 0) {
                            time = (long) System.currentTimeMillis() - frameStart;
                            stepAngle = 380.0f / (float) (this.duration / time);
                        }
                        phaseAngle = stepAngle * toRadians;
                        startAngle += stepAngle;
                        endAngle += stepAngle;
                        frameStart = (long) System.currentTimeMillis();
                        continue;
                    }
                    break;
                }
                break;
            case 1:
                startAngle = MAX_ANGLE;
                endAngle = MAX_ANGLE + 20;
                while (true) {
                    if (endAngle >= 0.0 - 180.0 * t && !this.cancelled) {
                        if (this.cancelled) break;
                        float upperAngle = (float) (startAngle <= MIN_ANGLE ? MIN_ANGLE : startAngle);
                        upperAngle = (float) (upperAngle / 180 * 3.141592653589793);
                        float lowerAngle = (float) (endAngle >= MAX_ANGLE ? MAX_ANGLE - 1 : endAngle);
                        lowerAngle = (float) (lowerAngle / 180 * 3.141592653589793);
                        float angleSpan = upperAngle - lowerAngle;
                        float invSpan = 1 / angleSpan;
                        float phaseEnd = lowerAngle + phaseAngle;
                        int x, y;
                        float angle;
                        float normalized;

                        for (y = 0; y < height; ++y) {
                            blendIndex = width * y;
                            for (x = 0; x < width; ++x) {
                                angle = angleMap[y][x];
                                if (upperAngle < angle && angle < phaseEnd) {
                                    if (angle <= upperAngle) {
                                        blendFactor = 0.0f;
                                    } else if (angle >= lowerAngle) {
                                        blendFactor = 1.0f;
                                    } else {
                                        normalized = angle - upperAngle;
                                        normalized *= invSpan;
                                        blendFactor = Math.abs(normalized);
                                    }
                                    this.blendPixel(blendFactor, blendIndex + x);
                                }
                            }
                        }
                        Rectangle clipRect = new Rectangle();
                        if (startAngle > MIN_ANGLE + 270) {
                            clipRect.setBounds(0, 0, width / 2 + 2, height / 2 + 2);
                        } else if (endAngle + stepAngle > MIN_ANGLE + 270 && startAngle <= MIN_ANGLE + 270) {
                            clipRect.setBounds(0, 0, width / 2 + 2, height);
                        } else if (endAngle + stepAngle <= MIN_ANGLE + 270 && startAngle > MIN_ANGLE + 180) {
                            clipRect.setBounds(0, height / 2, width / 2 + 2, height / 2 + 2);
                        } else if (endAngle + stepAngle > MIN_ANGLE + 180 && startAngle <= MIN_ANGLE + 180) {
                            clipRect.setBounds(0, height / 2, width, height / 2 + 2);
                        } else if (endAngle + stepAngle <= MIN_ANGLE + 180 && startAngle > MIN_ANGLE + 90) {
                            clipRect.setBounds(width / 2, height / 2, width / 2 + 2, height / 2 + 2);
                        } else if (endAngle + stepAngle > MIN_ANGLE + 90 && startAngle <= MIN_ANGLE + 90) {
                            clipRect.setBounds(width / 2, 0, width / 2 + 2, height);
                        } else if (endAngle + stepAngle <= MIN_ANGLE + 90) {
                            clipRect.setBounds(width / 2, 0, width / 2 + 2, height / 2 + 2);
                        }
                        graphics2D.setClip(clipRect);
                        graphics2D.drawImage(this.image, 0, 0, this.width, this.height, null);
                        if (frameStart != 0) {
                            time = (long) System.currentTimeMillis() - frameStart;
                            stepAngle = 380.0f / (float) (this.duration / time);
                        }
                        startAngle -= stepAngle;
                        endAngle -= stepAngle;
                        phaseAngle = stepAngle * toRadians;
                        frameStart = System.currentTimeMillis();
                        continue;
                    }
                    break;
                }
                break;
            case 2:
                stepAngle = 300 * t;
                float angleAC1 = 0;
                float angleAC2 = MIN_ANGLE - 20;
                float angleC1 = MAX_ANGLE;
                float angleC2 = MAX_ANGLE + 20;
                while (true) {
                    if (!((angleAC2 <= 180.0 + 180.0 * t || angleC2 >= 180.0 - 180.0 * t) && !this.cancelled)) {
                        break;
                    }
                    if (this.cancelled) break;

                    float angleA1 = (float) (angleAC1 >= MAX_ANGLE ? MAX_ANGLE : angleAC1);

                    angleA1 = angleA1 / 180 * piApprox;

                    float angleA2 = (float) (angleAC2 <= MIN_ANGLE ? MIN_ANGLE : angleAC2);

                    angleA2 = angleA2 / 180 * piApprox;

                    float angleC2_1 = (float) (angleC1 <= MIN_ANGLE ? MIN_ANGLE : angleC1);

                    angleC2_1 = angleC2_1 / 180 * piApprox;

                    float angleC2_2 = (float) (angleC2 >= MAX_ANGLE ? MAX_ANGLE - 1 : angleC2);

                    angleC2_2 = angleC2_2 / 180 * piApprox;

                    phaseAngle = stepAngle * toRadians;
                    float angleSpan1 = angleA1 - angleA2;
                    float invSpan1 = 1 / angleSpan1;
                    float phaseEnd1 = angleA2 - phaseAngle;
                    float phaseStart1 = angleC2_2 + phaseAngle;
                    int x, y;
                    float angle;
                    float normalized;

                    for (y = 0; y < height; ++y) {
                        blendIndex = width * y;
                        for (x = 0; x < halfW; ++x) {
                            angle = angleMap[y][x];
                            if (angleC2_1 < angle && angle < phaseStart1) {
                                if (angle <= angleC2_1) {
                                    blendFactor = 0.0f;
                                } else if (angle >= angleC2_2) {
                                    blendFactor = 1.0f;
                                } else {
                                    normalized = angle - angleC2_1;
                                    normalized *= invSpan1;
                                    blendFactor = Math.abs(normalized);
                                }
                                this.blendPixel(blendFactor, blendIndex + x);
                            }
                        }
                        for (x = halfW; x < width; ++x) {
                            angle = angleMap[y][x];
                            if (angleA1 > angle && angle > phaseEnd1) {
                                if (angleA1 <= angle) {
                                    blendFactor = 0.0f;
                                } else if (angleA2 >= angle) {
                                    blendFactor = 1.0f;
                                } else {
                                    normalized = angle - angleA2;
                                    normalized *= invSpan1;
                                    normalized = Math.abs(normalized);
                                    blendFactor = 1.0f - normalized;
                                }
                                this.blendPixel(blendFactor, blendIndex + x);
                            }
                        }
                    }
                    Rectangle clipRect = new Rectangle();
                    if (angleC1 > MIN_ANGLE + 270) {
                        clipRect.setBounds(0, 0, width, height / 2 + 2);
                    } else if (angleC2 + stepAngle > MIN_ANGLE + 270 && angleC1 <= MIN_ANGLE + 270) {
                        clipRect.setBounds(0, 0, width, height);
                    }
                    else if (angleC2 + stepAngle <= MIN_ANGLE + 270) {
                        clipRect.setBounds(0, height / 2, width, height / 2 + 2);
                    }
                    graphics2D.setClip(clipRect);
                    graphics2D.drawImage(this.image, 0, 0, this.width, this.height, null);
                    if (frameStart != 0) {
                        time = (long) System.currentTimeMillis() - frameStart;
                        stepAngle = 200.0f / (float) (this.duration / time);
                    }
                    float phaseStepAngle = stepAngle * toRadians;
                    angleAC1 += stepAngle;
                    angleAC2 += stepAngle;
                    angleC1 -= stepAngle;
                    angleC2 -= stepAngle;
                    frameStart = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
    }

    private void runFade(double speedMultiplier) {
        waitForPresent();
        double fadeSpeed, fadeInAlpha, fadeOutAlpha;
        long frameStart = 0;
        float alphaBoost = 1.0f;
        fadeSpeed = speedMultiplier * 5.0 * 1.5;
        int alpha;
        Graphics graphics2D = this.canvas.getGraphics();
        fadeOutAlpha = 1.0;
        fadeInAlpha = 0.0;
        while (fadeOutAlpha >= 0.0 && !this.cancelled) {
            // brightness offset added to every channel
            alpha = (int) (255.0f * (alphaBoost - 1) - 2 + 0.5);
            alpha = (alpha < 0 ? 0 : alpha);

            if (fadeInAlpha <= 1.0) {
                for (int y = 0; y < this.height; ++y) {
                    int row = this.width * y;
                    for (int x = 0; x < this.width; ++x) {
                        int color = this.sourcePixels[row + x]; // to be blended

                        int red = (color >> 16) & 0xff;
                        int green = (color >> 8) & 0xff;
                        int blue = color & 0xff;

                        red += alpha;
                        green += alpha;
                        blue += alpha;

                        red = (red > 255 ? 255 : red) & 0xff;
                        green = (green > 255 ? 255 : green) & 0xff;
                        blue = (blue > 255 ? 255 : blue) & 0xff;

                        this.outputPixels[row + x] = (0xFF << 24) | ((red << 16) & 0x00FF0000) | ((green << 8) & 0x0000FF00) | (blue & 0x000000FF);
                    }
                }
            } else {
                for (int y = 0; y < this.height; ++y) {
                    int row = this.width * y;
                    for (int x = 0; x < this.width; ++x) {
                        int color = this.targetPixels[row + x]; // to be blended

                        int red = (color >> 16) & 0xff;
                        int green = (color >> 8) & 0xff;
                        int blue = color & 0xff;

                        red += alpha;
                        green += alpha;
                        blue += alpha;

                        red = (red > 255 ? 255 : red) & 0xff;
                        green = (green > 255 ? 255 : green) & 0xff;
                        blue = (blue > 255 ? 255 : blue) & 0xff;

                        this.outputPixels[row + x] = (0xFF << 24) | ((red << 16) & 0x00FF0000) | ((green << 8) & 0x0000FF00) | (blue & 0x000000FF);
                    }
                }
            }
            graphics2D.drawImage(this.image, 0, 0, this.width, this.height, null);

            if (frameStart != 0) {
                long time = (long) System.currentTimeMillis() - frameStart;
                fadeSpeed = 1 / (this.duration / 5 / (time));
            }
            frameStart = System.currentTimeMillis();

            if (fadeInAlpha <= 1.0) {
                alphaBoost = (float) (fadeInAlpha + 1.0);
                fadeInAlpha += (fadeSpeed <= 1.0 ? fadeSpeed : 1.0);
            } else {
                alphaBoost = (float) (fadeOutAlpha + 1.0);
                fadeOutAlpha -= (fadeSpeed / 4 <= 1.0 ? fadeSpeed / 4 : 1.0);
            }
        }
    }

//whether this transition should be cancelled
	
	private void renderTransition(float p) {
		waitForPresent();
		long rr = 0L;		//time of the previous frame
		long pt = 0L;
		int count = 0;
		float r = 0;
		float l = 0;
		float lt = 0;
		float RSM = width/2.0f;
		float RSm = height/2.0f;
		float rt = 0;
		float RSR = (float)height/width;
		float ht = 0;
		Graphics graphics = canvas.getGraphics();
		GeneralPath tempClip = new GeneralPath();
		waitForPresent();
		float lr = 0;
		
		switch(effect) {
			case 0: {
		        //Circle Effect, circle expands from center
		        float[][] ds=new float[height][width];
		        for (int i=0;i<height;i++) {
		        	float d2 = (i-RSm)*(i-RSm);
		        	for (int j=0;j<width;j++) {
		        		ds[i][j]=(float)Math.sqrt( d2 + (j-RSM)*(j-RSM) );
		        	}
		        }

		        //the maximum possible delta
		        float drm=(float)(Math.sqrt(width*width + height*height)/2);
		        
		        //circle width
		        float rw = p*drm*1.5f;
		        
		        //radius of outer and inner circle
		        float r_out = 0;
		        float r_in = r_out-drm/5;
		        float q = r_in;		//inner radius of the previous frame
		        float rs = drm+rw*2;
		        float tw = 0;
		        float h2 = 1/(r_out-r_in);
		        float h = (float)Math.sqrt(0.5d);
		        
		        //continue woman0->woman1 morph until circle has expanded to reveal woman1
		        for (; r_in <= drm && !cancelled; r_in += rw) {
		        	//Effect applies to square around Woman 0
		        	tempClip.append(new Rectangle((int)(RSM-r_out-4), (int)(RSm-r_out-4),
		        									(int)(r_out-q*h+8),(int)(2*r_out+2+8)), false);
		        	tempClip.append(new Rectangle((int)(RSM-r_out-4), (int)(RSm-r_out-4),
        											(int)(2*r_out+8),(int)(r_out-q*h+8)), false);
		        	tempClip.append(new Rectangle((int)(RSM-r_out-4), (int)(RSm+q*h-4),
        											(int)(2*r_out+8),(int)(r_out-q*h+8)), false);
		        	tempClip.append(new Rectangle((int)(RSM+q*h-4), (int)(RSm-r_out-4),
		        									(int)(r_out-q*h+8),(int)(2*r_out+8)), false);
					
		        	for (int y=0;y<height;y++) {
		        		int offset=y*width;
		        		for (int x=0;x<width;x++) {
		        			if( ds[y][x]<=r_out && ds[y][x]>=q) {
		        				//We distinguish between the current wave (between r_out and r_in) and
		        				//the older ones which are already fully revealed
		        				if(ds[y][x]<r_in) {
		        					outputPixels[offset+x]=targetPixels[offset+x];   //"older" circle
		        				} else {
		        					//circle with gradient
		      						float per_out = Math.abs((ds[y][x]-r_in)*h2);
		      		        		float per_in = 1-per_out;
		      		        		blendPixel(per_in, offset+x);
		 						}
		      				}
		        		}
					}
		        	
		        	graphics.setClip(tempClip);
            		graphics.drawImage(image, 0, 0, width, height, null);
					tempClip=new GeneralPath();
		        	
					//circle growth per frame from the elapsed time
					if(rr != 0) {
						long elapsed = System.currentTimeMillis()-rr;
						rw=rs/(int)(duration/elapsed);
					}
		        	
					q = r_in;
		        	rr = System.currentTimeMillis();   //save time
		            r_out += rw;
		        }
		        break;
			}
				
			case 1: {
				//imageBox Effect, a box grows from the center until it covers the whole image
		        float tx = 0;
		        boolean vert = false;
		        float tw;		//width of the gradient band
		        if (width>=height) {
		            tw = (float)height/4;
		        } else {
		            vert = true;
		            tw = (float)width/4;
		        }
		        
		        float hb = width*2+tw;
		        float ux = width*p*2;
		        //outer and inner edge of the band
		        float lx_out = width;
		        float lx_in = lx_out-tw;
		        float h2 = 1/(lx_out-lx_in);
		        float lx_prev = lx_in;
		        float d = width+tw;
		        int ox = (int)lx_out;
		        int ix = (int)lx_in;
		        int px = (int)lx_in;
		        float ht_out = 0;
		        float ht_in = ht_out-tw;
		        float ht_prev = ht_in;
		        float rx_out = width;
		        float rx_in = rx_out+tw;
		        float rx_prev = rx_in;
		        float bx_out = 0;
		        float bx_in = bx_out+tw;
		        float bx_prev = bx_in;
		        int cx = 0;
		        int cy = 0;
		        int cz = 0;
		        
		        //continue morph until the box covers the whole image
		        while (lx_out<=hb && !cancelled) {
		        	//clip area of the changed region
		        	if(vert) {
		        		int bx = (int)(width/2f*3-lx_out);
		        		int by = (int)(RSm-(lx_out-width)*RSR);
		        		int bw = (int)((lx_out-width)*2);
		        		int bh = (int)((lx_out-width)*2*RSR);
		        		tempClip.append(new Rectangle(bx-3, by-3, bw+6, bh+6), false);
		        	} else {
		        		int bx = (int)(width/2f*3-lx_out);
		        		int by = (int)(RSm-(lx_out-width)*RSR);
		        		int bx2 = (int)(width/2f+(lx_prev-width)/2);
		        		int by2 = (int)(height/2f+(lx_prev-width)/2*RSR);
		        		int bw = (int)((lx_out-width)*2);
		        		int bh = (int)((lx_out-width)*2*RSR);
		        		int sw = (int)(width/2f-(lx_prev-width)/2*RSR-bx);
		        		int sh = (int)(sw*RSR);
		        		tempClip.append(new Rectangle(bx-4, by-4, bw+8, sh+8), false);
		        		tempClip.append(new Rectangle(bx-4, by-4, sw+8, bh+8), false);
		        		tempClip.append(new Rectangle(bx2-4, by-4, sw+8, bh+8), false);
		        		tempClip.append(new Rectangle(bx-4, by2-4, bw+8, sh+8), false);
		        	}
		        	
		        	//right half, top rows
		        	for (int y=0;y<height/2;y++) {
		        		int x_out0 = (int)(((lx_out*RSR-height+y)/RSR));
		        		int x_in0 = (int)(((lx_in*RSR-height+y)/RSR));
		        		int y_in0 = (int)(((lx_prev*RSR-height+y)/RSR));
		        		int x_out=x_out0;
		        		int x_in=x_in0;
		        		int y_in=y_in0;
		        		if( x_out > width) {
		        			x_out= width;
		        		}
		        		
		        		if( x_in < width/2) {
		        			x_in=width/2;
		        		}
		        		if( x_in>width) {
		        			x_in = width;
		        		}
		        		if(y_in<width/2) {
		        			y_in=width/2;
		        		}
		        		for (int x=y_in;x<x_in;x++) {
		        			int offset=y*width + x;
		        			outputPixels[offset] = targetPixels[offset];
		        		}
		        		for (int x=x_in;x<x_out;x++) {
		        			//bita gradient kai sti dexia meria
		        			float trans = 1-Math.abs((float)((x-x_in0)*h2));
		        			blendPixel(trans, y*width + x);
		        		}
		        	}
		
		        	//right half, bottom rows
		        	for (int y=height/2;y<height;y++) {
		        		int x_out0=(int)((height-y)/RSR+ht_out);
		        		int x_in0=(int)((height-y)/RSR+ht_in);
		        		int x_in2=(int)((height-y)/RSR+ht_prev);
		        		int x_out=x_out0;
		        		int x_in=x_in0;
		        		int x_in_2 = x_in2;
		        		if( x_out>width) {
		        			x_out = width;
		        		}
		        		if( x_in < width/2 ){
		        			x_in = width/2;
		        		}
		        		if(x_in>width)
		        		{
		        			x_in = width;
		        		}
		        		if (x_in_2<width/2)
		        		{
		        			x_in_2 = width/2;
		        		}
		        		for (int x=x_in_2;x<x_in;x++) {
		        			int offset=y*width + x;
		        			outputPixels[offset] = targetPixels[offset];
		        		}
		        		for (int x=x_in;x<x_out;x++) {
		        			//bita gradient kai sti dexia meria
		        			float trans = 1-Math.abs((float)((x-x_in0)*h2));
		        			blendPixel(trans, y*width + x);
		        		}
		        	}

		            //left half, bottom rows
		            for (int y=height/2;y<height;y++) {
		        		int x_out0=(int)((rx_out*RSR-height+y)/RSR)+2;
		        		int x_in0=(int)((rx_in*RSR-height+y)/RSR);
		        		int x_in2=(int)((rx_prev*RSR-height+y)/RSR);
		        		int x_out=x_out0;
		        		int x_in=x_in0;
		        		int x_in_2 = x_in2;
		        		if( x_out<0) {
		        			x_out = 0;
		        		}
		        		if( x_in < 0 ){
		        			x_in = 0;
		        		}
		        		if(x_in>width/2)
		        		{
		        			x_in = width/2;
		        		}
		        		if (x_in_2>width/2)
		        		{
		        			x_in_2 = width/2;
		        		}
		        		for (int x=x_out;x<x_in;x++) {
		        			//bita gradient kai sti dexia meria
		        			float trans = 1-Math.abs((float)((x-x_in0)*h2));
		        			blendPixel(trans, y*width + x);
		        		}
		        		for (int x=x_in;x<x_in_2;x++) {
		        			int offset=y*width + x;
		        			outputPixels[offset] = targetPixels[offset];
		        		}
		        	}

		            //left half, top rows
		            for (int y=0;y<height/2;y++) {
		        		int x_out0=(int)((height-y)/RSR+bx_out)+2;
		        		int x_in0=(int)((height-y)/RSR+bx_in);
		        		int x_in2=(int)((height-y)/RSR+bx_prev);
		        		int x_out=x_out0;
		        		int x_in=x_in0;
		        		int x_in_2 = x_in2;
		        		if( x_out<0) {
		        			x_out= 0;
		        		}
		        		if( x_in < 0) {
		        			x_in = 0;
		        		}
		        		if(x_in>width/2) {
		        			x_in = width/2;
		        		}
		        		if (x_in_2>width/2) {
		        			x_in_2 = width/2;
		        		}
		        		for (int x=x_out;x<x_in;x++) {
		        			//bita gradient kai sti dexia meria
		        			float trans = 1-Math.abs((float)((x-x_in0)*h2));
		        			blendPixel(trans, y*width + x);
		        		}
		        		for (int x=x_in;x<x_in_2;x++) {
		        			int offset=y*width + x;
		        			outputPixels[offset] = targetPixels[offset];
		        		}
		        	}
		            
		            graphics.setClip(tempClip);
            		graphics.drawImage(image, 0, 0, width, height, null);
					tempClip=new GeneralPath();
		            
			        if(rr != 0) {
			        	long elapsed = System.currentTimeMillis()-rr;
			        	ux = d/(int)(duration/elapsed);
			        }
			        rr=System.currentTimeMillis();
		            
		            lx_prev = lx_in;
		            lx_out += ux;
		            lx_in += ux;
		            ht_prev = ht_in;
		            ht_out += ux;
		            ht_in += ux;
		            rx_prev = rx_in;
		            rx_out -= ux;
		            rx_in -= ux;
		            bx_prev = bx_in;
		            bx_out -= ux;
		            bx_in -= ux;
		        }
			    break;
			}
			    
			case 2: {
				//four blinds move from the center towards the edges
				float sy = height*p*0.9f;
			    float sx = width*p*0.9f;
			    
			    //outer and inner edges of the blinds
			    float lx_out = RSM;
			    float lx_in = lx_out+width/8f;
			    float rx_out = RSM;
			    float rx_in = rx_out-width/8f;
			    float ty_out = RSm;
			    float ty_in = ty_out+height/8f;
			    float by_out = RSm;
			    float by_in = by_out-height/8f;
			    
			    //inner edges of the previous frame
			    float prev_lx = lx_in;
			    float prev_rx = rx_in;
			    float prev_ty = ty_in;
			    float prev_by = by_in;
			    
			    float box_w = RSM+width/8f;
			    float box_h = RSm+height/8f;
			    float aa = 0;
			    float invW = 1/(lx_out-lx_in);
			    float invH = 1/(ty_out-ty_in);
			    
				while(lx_in >= 0 && !cancelled) {
					int rectW = (int)(prev_ty-ty_out)+2;
					int rectH = (int)(prev_lx-lx_out)+2;
					int wTop = (int)prev_lx+2;
					int wBottom = (int)prev_ty+2;
					tempClip.append(new Rectangle(0, (int)ty_out, wTop, rectW), false);
					tempClip.append(new Rectangle((int)lx_out, 0, rectH, wBottom), false);
					tempClip.append(new Rectangle((int)prev_rx, 0, rectH, wBottom), false);
					tempClip.append(new Rectangle((int)prev_rx, (int)ty_out, wTop, rectW), false);
					tempClip.append(new Rectangle(0, (int)prev_by, wTop, rectW), false);
					tempClip.append(new Rectangle((int)lx_out, (int)prev_by, rectH, wBottom), false);
					tempClip.append(new Rectangle((int)prev_rx, (int)prev_by, rectH, wBottom), false);
					tempClip.append(new Rectangle((int)prev_rx, (int)prev_by, wTop, rectW), false);
					
					blendCornerArcs(RSM, RSm, RSR, aa, lx_out, lx_in, rx_out, rx_in, ty_out, ty_in, by_out, by_in,
							prev_lx, prev_rx, prev_ty, prev_by, invW, invH);
					
					graphics.setClip(tempClip);
            		graphics.drawImage(image, 0, 0, width, height, null);
					tempClip=new GeneralPath();

					if(rr != 0) {
						long elapsed = System.currentTimeMillis()-rr;
						int frames = (int)(duration/elapsed);
						sx = box_w/frames;
						sy = box_h/frames;
					}
					rr = System.currentTimeMillis();
					prev_lx = lx_in;
					prev_rx = rx_in;
					prev_ty = ty_in;
					prev_by = by_in;
					lx_out -= sx;
					lx_in -= sx;
					rx_out += sx;
					rx_in += sx;
					ty_out -= sy;
					ty_in -= sy;
					by_out += sy;
					by_in += sy;
				}
			    break;
			}
			    
			case 3: {
			    float ptt = 0;
			    float pst = ptt-0.05f*width;
			    float plt = 0;
			    float pdt = plt-0.05f*height;
			    float pxa = RSM*p*1.1f;
			    float pxb = RSm*p*1.1f;
			    float pwa = 0.05f*width+RSM;
			    float phb = 0.05f*height+RSm;
			    float pwb = pwa;
			    float pdt0 = pdt;
			    float pst0 = pst;
			    
		    	while(ptt <= pwb && !cancelled) {
		            int hu=(pst0<0)?(int)ptt:(int)(ptt-pst0);
		            int hv=(pdt0<0)?(int)plt:(int)(plt-pdt0);
		            int hj=(pst0<0)?width:(int)(width-2*pst0);
		            int hg=(pdt0<0)?height:(int)(height-2*pdt0);

		            float cst=(pst0<0)?0:pst0;
		            float cdt=(pdt0<0)?0:pdt0;
		            tempClip.append(new Rectangle((int)cst-2,(int)cdt-2,hj+4,hv+4), false);
		            tempClip.append(new Rectangle((int)cst-2,(int)cdt-2,hu+4,hg+4), false);
		            tempClip.append(new Rectangle((int)cst-2,(int)(height-plt)-2,hj+4,hv+4), false);
		            tempClip.append(new Rectangle((int)(width-ptt)-2,(int)cdt-2,hu+4, hg+4), false);
		            
		            blendRectEdges(RSR, ptt, pst, plt, pdt, pdt0, pst0);
		            
		            graphics.setClip(tempClip);
            		graphics.drawImage(image, 0, 0, width, height, null);
					tempClip=new GeneralPath();

			        if(rr != 0) {
			        	long elapsed = System.currentTimeMillis()-rr;
			        	int frames = (int)(duration/elapsed);
			        	pxa = pwa/frames;
			        	pxb = phb/frames;
			        }
			        rr=System.currentTimeMillis();
			        pdt0=pdt;
			        pst0=pst;
			        ptt+=pxa;
			        pst+=pxa;
			        plt+=pxb;
			        pdt+=pxb;
		        }
			    break;
			}
			   
			case 4: {
			    float pst = RSM;
			    float ptt = pst+0.05f*width;
			    float pdt = RSm;
			    float plt = pdt+0.05f*height;
			    float plt0 = plt;
			    float ptt0 = ptt;
			    float pxa = RSM*p*1.2f;
			    float pxb = RSm*p*1.2f;
			    float pwa = 0.05f*width+RSM;
			    float phb = 0.05f*height+RSm;
			    System.arraycopy(sourcePixels, 0, outputPixels, 0, targetPixels.length);   //Woman0
			
			    while(ptt >= lt && !cancelled) {
			        int hu=(pst<0)?(int)ptt0:(int)(ptt0-pst);
			        int hv=(pdt<0)?(int)plt0:(int)(plt0-pdt);
			        int hj=(pst<0)?width:(int)(width-2*pst);
			        int hg=(pdt<0)?height:(int)(height-2*pdt);

			        float cst=(pst<0)?0:pst;
			        float cdt=(pdt<0)?0:pdt;
			        float cdt2=(pdt<0)?0:pdt-2;
			        tempClip.append(new Rectangle((int)cst-2,(int)cdt-2,hj+4,hv+4), false);
			        tempClip.append(new Rectangle((int)cst-2,(int)cdt2,hu+4,hg+4), false);
			        tempClip.append(new Rectangle((int)cst,(int)(height-plt0)-2,hj+4,hv+4), false);
			        tempClip.append(new Rectangle((int)(width-ptt0)-2,(int)cdt2,hu+4, hg+4), false);
			        
			        blendRoundedEdges(RSR, pst, ptt, pdt, plt, plt0, ptt0);
			        
			        graphics.setClip(tempClip);
            		graphics.drawImage(image, 0, 0, width, height, null);
					tempClip=new GeneralPath();
			        
			        if(rr != 0) {
			        	long elapsed = System.currentTimeMillis()-rr;
			        	int frames = (int)(duration/elapsed);
			        	pxa = pwa/frames;
			        	pxb = phb/frames;
			        }
			        plt0=plt;
			        ptt0=ptt;
			        rr=System.currentTimeMillis();
			        pst-=pxa;
			        ptt-=pxa;
			        pdt-=pxb;
			        plt-=pxb;
			    }
			    break;
			}
			
			default:
				break;
		}
	}

  private int[] s, t, buf; // pixel data for source, target and buffer images

  /**
   * Wipes horizontally between the source and the target image with a soft
   * edge; the effect selects the direction and style.
   */
  private void transitionHorizontal(double pixelsPerFrame) {
    waitForPresent();
    long time = 0L;
    long now = 0L;
    int aux = 0;
    float timeToTransition = 0.0F;
    int lefternmost = 0;
    Graphics g = canvas.getGraphics();
    switch (effect) {
      case 0: {
        // soft edge moving from right to left
        float fastPixelsPerFrame = (float) (pixelsPerFrame * (width * 2.0F));
        float leftBoundary = width;
        float endB = leftBoundary + width / 1.5F;
        float previousEnd = endB;
        float distance = width + width / 1.5F;
        //used to ensure the "fading in / out" on the boundaries
        final float xb = 1.0F / (leftBoundary - endB);
        for (; endB >= 0.0F && !cancelled; endB -= fastPixelsPerFrame) {
          //don't draw out of the image boundaries
          int left = (int) leftBoundary;
          int ulx = left < 0 ? 0 : left;
          int edge = (int) endB;
          int edgeClamped = edge < 0 ? 0 : edge;
          int uly = edgeClamped > width ? width : edgeClamped;
          int right = (int) previousEnd;
          int brx = right > width ? width : right;
          for (int y = 0; y < height; y++) {
            int dj = y * width;
            for (int j = ulx; j < uly; j++) {
              blendPixel(1.0F - Math.abs((j - endB) * xb), dj + j);
            }
            //behind the edge the target is fully shown
            for (int j = uly; j < brx; j++) {
              buf[dj + j] = t[dj + j];
            }
          }
          g.setClip((int) leftBoundary, 0, (int) (previousEnd - leftBoundary), height);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long timeElapsed = System.currentTimeMillis() - time;
            fastPixelsPerFrame = distance / (int) (duration / timeElapsed);
          }
          previousEnd = endB;
          time = System.currentTimeMillis();
          leftBoundary -= fastPixelsPerFrame;
        }
        break;
      }
      case 1: {
        // soft edge moving from left to right
        float fastPixelsPerFrame = (float) (pixelsPerFrame * width * 2.0);
        float rightBoundary = 0.0F;
        float startB = rightBoundary - width / 1.5F;
        float distance = width + width / 1.5F;
        float previousStart = startB;
        //used to ensure the "fading in / out" on the boundaries
        final float xb = 1.0F / (rightBoundary - startB);
        for (; startB <= width && !cancelled; startB += fastPixelsPerFrame) {
          int left = (int) previousStart;
          int ulx = left < 0 ? 0 : left;
          int edge = (int) startB;
          int edgeClamped = edge < 0 ? 0 : edge;
          int uly = edgeClamped > width ? width : edgeClamped;
          int right = (int) rightBoundary;
          int brx = right > width ? width : right;
          for (int y = 0; y < height; y++) {
            int dset = y * width;
            for (int x = ulx; x < uly; x++) {
              buf[dset + x] = t[dset + x];
            }
            for (int x = uly; x < brx; x++) {
              blendPixel(1.0F - Math.abs((x - startB) * xb), dset + x);
            }
          }
          g.setClip((int) previousStart, 0, (int) (rightBoundary - previousStart), height);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long timeElapsed = System.currentTimeMillis() - time;
            fastPixelsPerFrame = distance / (int) (duration / timeElapsed);
          }
          time = System.currentTimeMillis();
          previousStart = startB;
          rightBoundary += fastPixelsPerFrame;
        }
        break;
      }
      case 2: {
        // the source fades to black from the left, then the target fades in from the right
        float fastPixelsPerFrame = (float) (pixelsPerFrame * (width * 12.0F));
        float leftBoundary = width;
        float endB = leftBoundary + width;
        float rightBoundary = 0.0F;
        float startB = -width;
        final float diff = width * 4;
        float previousEnd = endB;
        final float x11 = 1.0F / (leftBoundary - endB);
        float previousStart = startB;
        //do the buffer initialization
        for (int i = 0; i < buf.length; i++) {
          buf[i] = s[i];
        }
        while (endB >= 0.0F && !cancelled) {
          int ulx;
          int brx;
          //the block sliding over the source
          if (startB <= width) {
            int left = (int) previousStart;
            ulx = left < 0 ? 0 : left;
            int edge = (int) startB;
            int edgeClamped = edge < 0 ? 0 : edge;
            int uly = edgeClamped > width ? width : edgeClamped;
            int right = (int) rightBoundary;
            brx = right > width ? width : right;
            for (int y = 0; y < height; y++) {
              int dset = y * width;
              for (int x = ulx; x < uly; x++) {
                buf[dset + x] = 0;
              }
              for (int x = uly; x < brx; x++) {
                float alpha = 1.0F - Math.abs((x - startB) * x11);
                //do the accurate drawing manually
                int col1 = s[dset + x];
                short r1 = (short) (col1 >> 16 & 0xFF);
                short g1 = (short) (col1 >> 8 & 0xFF);
                short b1 = (short) (col1 & 0xFF);
                r1 *= (1.0F - alpha);
                g1 *= (1.0F - alpha);
                b1 *= (1.0F - alpha);
                buf[dset + x] = r1 << 16 | g1 << 8 | b1;
              }
            }
          } else {
            //else the block sliding over the target
            int left = (int) leftBoundary;
            ulx = left < 0 ? 0 : left;
            int edge = (int) endB;
            int edgeClamped = edge < 0 ? 0 : edge;
            int uly = edgeClamped > width ? width : edgeClamped;
            int right = (int) previousEnd;
            brx = right > width ? width : right;
            for (int y = 0; y < height; y++) {
              int dj = y * width;
              for (int j = ulx; j < uly; j++) {
                float alpha = Math.abs((j - endB) * x11);
                int col1 = t[dj + j];
                short r1 = (short) (col1 >> 16 & 0xFF);
                short g1 = (short) (col1 >> 8 & 0xFF);
                short b1 = (short) (col1 & 0xFF);
                r1 *= (1.0F - alpha);
                g1 *= (1.0F - alpha);
                b1 *= (1.0F - alpha);
                buf[dj + j] = r1 << 16 | g1 << 8 | b1;
              }
              for (int j = uly; j < brx; j++) {
                buf[dj + j] = t[dj + j];
              }
            }
          }
          g.setClip(ulx, 0, brx - ulx, height);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long timeElapsed = System.currentTimeMillis() - time;
            fastPixelsPerFrame = diff / (int) (duration / timeElapsed);
          }
          time = System.currentTimeMillis();
          previousEnd = endB;
          previousStart = startB;
          if (startB <= width) {
            rightBoundary += fastPixelsPerFrame;
            startB += fastPixelsPerFrame;
          } else {
            leftBoundary -= fastPixelsPerFrame;
            endB -= fastPixelsPerFrame;
          }
        }
        break;
      }
      case 3: {
        // the source fades to black from the right, then the target fades in from the left
        float fastPixelsPerFrame = (float) (pixelsPerFrame * (width * 12.0F));
        float leftBoundary = width;
        float endB = leftBoundary + width;
        float rightBoundary = 0.0F;
        float startB = -width;
        //the diff that will be applied at some point
        final float diffi = width * 4;
        final float x1i = 1.0F / (leftBoundary - endB);
        float previousEnd = endB;
        float previousStart = startB;
        for (int i = 0; i < buf.length; i++) {
          buf[i] = s[i];
        }
        while (startB <= width && !cancelled) {
          int ulx;
          int brx;
          if (endB >= 0.0F) {
            int left = (int) leftBoundary;
            ulx = left < 0 ? 0 : left;
            int edge = (int) endB;
            int edgeClamped = edge < 0 ? 0 : edge;
            int uly = edgeClamped > width ? width : edgeClamped;
            int right = (int) previousEnd;
            brx = right > width ? width : right;
            for (int y = 0; y < height; y++) {
              int dj = y * width;
              for (int j = ulx; j < uly; j++) {
                float alphai = 1.0F - Math.abs((j - endB) * x1i);
                int col1i = s[dj + j];
                short r1i = (short) (col1i >> 16 & 0xFF);
                short g1i = (short) (col1i >> 8 & 0xFF);
                short b1i = (short) (col1i & 0xFF);
                r1i *= (1.0F - alphai);
                g1i *= (1.0F - alphai);
                b1i *= (1.0F - alphai);
                buf[dj + j] = r1i << 16 | g1i << 8 | b1i;
              }
              for (int j = uly; j < brx; j++) {
                buf[dj + j] = 0;
              }
            }
          } else {
            int left = (int) previousStart;
            ulx = left < 0 ? 0 : left;
            int edge = (int) startB;
            int edgeClamped = edge < 0 ? 0 : edge;
            int uly = edgeClamped > width ? width : edgeClamped;
            int right = (int) rightBoundary;
            brx = right > width ? width : right;
            for (int y = 0; y < height; y++) {
              int dj = y * width;
              for (int j = ulx; j < uly; j++) {
                buf[dj + j] = t[dj + j];
              }
              for (int j = uly; j < brx; j++) {
                float alphai = Math.abs((j - startB) * x1i);
                int col1i = t[dj + j];
                short r1i = (short) (col1i >> 16 & 0xFF);
                short g1i = (short) (col1i >> 8 & 0xFF);
                short b1i = (short) (col1i & 0xFF);
                r1i *= (1.0F - alphai);
                g1i *= (1.0F - alphai);
                b1i *= (1.0F - alphai);
                buf[dj + j] = r1i << 16 | g1i << 8 | b1i;
              }
            }
          }
          g.setClip(ulx, 0, brx - ulx, height);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long timeElapsed = System.currentTimeMillis() - time;
            fastPixelsPerFrame = diffi / (int) (duration / timeElapsed);
          }
          previousEnd = endB;
          previousStart = startB;
          time = System.currentTimeMillis();
          if (endB >= 0.0F) {
            leftBoundary -= fastPixelsPerFrame;
            endB -= fastPixelsPerFrame;
          } else {
            rightBoundary += fastPixelsPerFrame;
            startB += fastPixelsPerFrame;
          }
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Moves two soft-edged bands towards or away from the middle of the image,
   * vertically or horizontally depending on the effect.
   */
  private void transitionFromCenter(double pixelsPerFrame) {
    waitForPresent();
    long time = 0L;
    long now = 0L;
    int dig1x1 = 0;
    float timeToTransition = 0.0F;
    float timeElapsed = 0.0F;
    float from1x = width / 2.0F;
    float from1y = height / 2.0F;
    float from0x = 0.0F;
    float from0y = 0.0F;
    float from2x = 0.0F;
    float from2y = 0.0F;
    float from3y = from0y;
    float from4y = from2y;
    float from3x = 0.0F;
    float from4x = 0.0F;
    Graphics g = canvas.getGraphics();

    switch (effect) {
      case 0: {
        // bands from the top and bottom edges closing towards the middle
        float center = height / 2.0F;
        float ppsSpeed = (float) (pixelsPerFrame * height);
        float topFront = 0.0F;
        float topBack = topFront - from1y / 2.0F;
        float bottomFront = height;
        float bottomBack = bottomFront + from1y / 2.0F;
        float distance = height / 2.0F + from1y / 2.0F;
        float previousTop = topBack;
        float previousBottom = bottomBack;
        float fade = 1.0F / (topFront - topBack);
        while (topBack <= center && !cancelled) {
          int prevTop = (int) previousTop;
          int copyFrom = prevTop < 0 ? 0 : prevTop;
          int back = (int) topBack;
          int backRow = back < 0 ? 0 : back;
          int blendFrom = backRow > height / 2 ? height / 2 : backRow;
          int front = (int) topFront;
          int blendTo = front > height / 2 ? height / 2 : front;
          int lowFront = (int) bottomFront + 1;
          int lowBlendFrom = lowFront < height / 2 ? height / 2 : lowFront;
          int lowBack = (int) bottomBack;
          int lowBackRow = lowBack < height / 2 ? height / 2 : lowBack;
          int lowBlendTo = lowBackRow > height ? height : lowBackRow;
          int prevBottom = (int) previousBottom;
          int copyTo = prevBottom > height ? height : prevBottom;
          for (int y = copyFrom; y < blendFrom; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
              buf[row + x] = t[row + x];
            }
          }
          for (int y = blendFrom; y < blendTo; y++) {
            float alpha = 1.0F - Math.abs((y - topBack) * fade);
            int row = y * width;
            for (int x = 0; x < width; x++) {
              blendPixel(alpha, row + x);
            }
          }
          for (int y = lowBlendFrom; y < lowBlendTo; y++) {
            float alpha = 1.0F - Math.abs((y - bottomBack) * fade);
            int row = y * width;
            for (int x = 0; x < width; x++) {
              blendPixel(alpha, row + x);
            }
          }
          for (int y = lowBlendTo; y < copyTo; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
              buf[row + x] = t[row + x];
            }
          }
          GeneralPath myPath = new GeneralPath(new Rectangle(0, (int) previousTop, width,
              (int) (topFront - previousTop) + 2));
          myPath.append(new Rectangle(0, (int) bottomFront, width,
              (int) (previousBottom - bottomFront) + 2), false);
          //draw only that little part of the image
          g.setClip(myPath);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long elapsed = System.currentTimeMillis() - time;
            ppsSpeed = distance / (int) (duration / elapsed);
          }
          time = System.currentTimeMillis();
          previousTop = topBack;
          previousBottom = bottomBack;
          topFront += ppsSpeed;
          topBack += ppsSpeed;
          bottomFront -= ppsSpeed;
          bottomBack -= ppsSpeed;
        }
        break;
      }
      case 1: {
        // bands opening from the middle towards the top and bottom edges
        float ppsSpeed = (float) (pixelsPerFrame * height);
        float upperFront = from1y;
        float upperBack = upperFront + from1y / 2.0F;
        float lowerFront = from1y;
        float lowerBack = lowerFront - from1y / 2.0F;
        float distance = height / 2.0F + from1y / 2.0F;
        float previousUpper = upperBack;
        float previousLower = lowerBack;
        float fade = 1.0F / (upperBack - upperFront);
        while (upperBack >= 0.0F && !cancelled) {
          int front = (int) upperFront + 1;
          int blendFrom = front < 0 ? 0 : front;
          int back = (int) upperBack;
          int backRow = back < 0 ? 0 : back;
          int blendTo = backRow > height / 2 ? height / 2 : backRow;
          int prevUpper = (int) previousUpper;
          int copyTo = prevUpper > height / 2 ? height / 2 : prevUpper;
          int prevLower = (int) previousLower;
          int lowCopyFrom = prevLower < height / 2 ? height / 2 : prevLower;
          int lowBack = (int) lowerBack;
          int lowBackRow = lowBack < height / 2 ? height / 2 : lowBack;
          int lowCopyTo = lowBackRow > height ? height : lowBackRow;
          int lowFront = (int) lowerFront;
          int lowBlendTo = lowFront > height ? height : lowFront;
          for (int y = blendFrom; y < blendTo; y++) {
            float alpha = 1.0F - Math.abs((y - upperBack) * fade);
            int row = y * width;
            for (int x = 0; x < width; x++) {
              blendPixel(alpha, row + x);
            }
          }
          for (int y = blendTo; y < copyTo; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
              buf[row + x] = t[row + x];
            }
          }
          for (int y = lowCopyFrom; y < lowCopyTo; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
              buf[row + x] = t[row + x];
            }
          }
          for (int y = lowCopyTo; y < lowBlendTo; y++) {
            int row = y * width;
            float alpha = 1.0F - Math.abs((y - lowerBack) * fade);
            for (int x = 0; x < width; x++) {
              blendPixel(alpha, row + x);
            }
          }
          GeneralPath myPath = new GeneralPath(new Rectangle(0, (int) upperFront, width,
              (int) (previousUpper - upperFront) + 2));
          myPath.append(new Rectangle(0, (int) previousLower, width,
              (int) (lowerFront - previousLower) + 2), false);
          //draw only that little part of the image
          g.setClip(myPath);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long elapsed = System.currentTimeMillis() - time;
            ppsSpeed = distance / (int) (duration / elapsed);
          }
          time = System.currentTimeMillis();
          previousUpper = upperBack;
          previousLower = lowerBack;
          upperFront -= ppsSpeed;
          upperBack -= ppsSpeed;
          lowerFront += ppsSpeed;
          lowerBack += ppsSpeed;
        }
        break;
      }
      case 2: {
        // bands from the left and right edges closing towards the middle
        float ppsSpeed = (float) (pixelsPerFrame * width);
        float leftFront = 0.0F;
        float leftBack = leftFront - from1x / 2.0F;
        float rightFront = width;
        float rightBack = rightFront + from1x / 2.0F;
        float distance = width / 2.0F + from1x / 2.0F;
        float previousLeft = leftBack;
        float previousRight = rightBack;
        float fade = 1.0F / (leftFront - leftBack);
        while (leftBack <= from1x && !cancelled) {
          int prevLeft = (int) previousLeft;
          int copyFrom = prevLeft < 0 ? 0 : prevLeft;
          int back = (int) leftBack;
          int backColumn = back < 0 ? 0 : back;
          int blendFrom = backColumn > width / 2 ? width / 2 : backColumn;
          int front = (int) leftFront;
          int blendTo = front > width / 2 ? width / 2 : front;
          int farFront = (int) rightFront + 1;
          int farBlendFrom = farFront < width / 2 ? width / 2 : farFront;
          int farBack = (int) rightBack;
          int farBackColumn = farBack < width / 2 ? width / 2 : farBack;
          int farBlendTo = farBackColumn > width ? width : farBackColumn;
          int prevRight = (int) previousRight;
          int copyTo = prevRight > width ? width : prevRight;
          for (int yi = 0; yi < height; yi++) {
            int row = yi * width;
            for (int x = copyFrom; x < blendFrom; x++) {
              buf[row + x] = t[row + x];
            }
            for (int x = blendFrom; x < blendTo; x++) {
              blendPixel(1.0F - Math.abs((x - leftBack) * fade), row + x);
            }
            for (int x = farBlendFrom; x < farBlendTo; x++) {
              blendPixel(1.0F - Math.abs((x - rightBack) * fade), row + x);
            }
            for (int x = farBlendTo; x < copyTo; x++) {
              buf[row + x] = t[row + x];
            }
          }
          GeneralPath myPath = new GeneralPath(new Rectangle((int) previousLeft, 0,
              (int) (leftFront - previousLeft) + 2, height));
          myPath.append(new Rectangle((int) rightFront, 0,
              (int) (previousRight - rightFront) + 2, height), false);
          //draw only that little part of the image
          g.setClip(myPath);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long elapsed = System.currentTimeMillis() - time;
            ppsSpeed = distance / (int) (duration / elapsed);
          }
          previousLeft = leftBack;
          previousRight = rightBack;
          time = System.currentTimeMillis();
          leftFront += ppsSpeed;
          leftBack += ppsSpeed;
          rightFront -= ppsSpeed;
          rightBack -= ppsSpeed;
        }
        break;
      }
      case 3: {
        // bands opening from the middle towards the left and right edges
        float ppsSpeed = (float) (pixelsPerFrame * width);
        float leftFront = from1x;
        float leftBack = leftFront + from1x / 2.0F;
        float rightFront = from1x;
        float rightBack = rightFront - from1x / 2.0F;
        float distance = width / 2.0F + from1x / 2.0F;
        float previousLeft = leftBack;
        float previousRight = rightBack;
        float fade = 1.0F / (leftFront - leftBack);
        while (leftBack >= 0.0F && !cancelled) {
          int front = (int) leftFront + 1;
          int blendFrom = front < 0 ? 0 : front;
          int back = (int) leftBack;
          int backColumn = back < 0 ? 0 : back;
          int blendTo = backColumn > width / 2 ? width / 2 : backColumn;
          int prevLeft = (int) previousLeft;
          int copyTo = prevLeft > width / 2 ? width / 2 : prevLeft;
          int prevRight = (int) previousRight;
          int farCopyFrom = prevRight < width / 2 ? width / 2 : prevRight;
          int farBack = (int) rightBack;
          int farBackColumn = farBack < width / 2 ? width / 2 : farBack;
          int farCopyTo = farBackColumn > width ? width : farBackColumn;
          int farFront = (int) rightFront;
          int farBlendTo = farFront > width ? width : farFront;
          for (int yi = 0; yi < height; yi++) {
            int row = yi * width;
            for (int x = blendFrom; x < blendTo; x++) {
              blendPixel(1.0F - Math.abs((x - leftBack) * fade), row + x);
            }
            for (int x = blendTo; x < copyTo; x++) {
              buf[row + x] = t[row + x];
            }
            for (int x = farCopyFrom; x < farCopyTo; x++) {
              buf[row + x] = t[row + x];
            }
            for (int x = farCopyTo; x < farBlendTo; x++) {
              blendPixel(1.0F - Math.abs((x - rightBack) * fade), row + x);
            }
          }
          GeneralPath myPath = new GeneralPath(new Rectangle((int) leftFront, 0,
              (int) (previousLeft - leftFront) + 2, height));
          myPath.append(new Rectangle((int) previousRight, 0,
              (int) (rightFront - previousRight) + 2, height), false);
          //draw only that little part of the image
          g.setClip(myPath);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long elapsed = System.currentTimeMillis() - time;
            ppsSpeed = distance / (int) (duration / elapsed);
          }
          previousLeft = leftBack;
          previousRight = rightBack;
          time = System.currentTimeMillis();
          leftFront -= ppsSpeed;
          leftBack -= ppsSpeed;
          rightFront += ppsSpeed;
          rightBack += ppsSpeed;
        }
        break;
      }
      default:
        break;
    }
  }

    /*
     * Sweeps a soft edge across the picture, blending the source pixels into the
     * target pixels. The step size is adapted to the average frame time so that
     * the effect ends close to the requested duration.
     */
    private void runTransition(double progress) {
        waitForPresent();

        float aspectRatio = (float) this.height / this.width;
        long firstTime = 0L;
        long secondTime = 0L;
        float firstEdge = 0.0F;
        float secondEdge = 0.0F;
        int firstIndex = 0;
        int secondIndex = 0;
        float fade = 0.0F;
        int rowIndex = 0;
        int columnIndex = 0;
        int pixelIndex = 0;

        Graphics graphics = canvas.getGraphics();
        long currentTime = System.currentTimeMillis();

        switch (effect) {

        // rows, top to bottom
        case 0: {

            float transitionWidth = this.height + this.height / 3;
            float scaledTransitionWidth = (float) (progress * transitionWidth);
            float position = 0.0F;
            float fadeEdge = position - this.height / 3;
            float previousEdge = fadeEdge;
            float inverseTransitionWidth = 1.0f / (this.height / 3);

            while (position <= transitionWidth + scaledTransitionWidth
                    && !cancelled) {
                int startRow = ((int) previousEdge < 0) ? 0 : (int) previousEdge;
                int fadeRow = ((int) fadeEdge < 0) ? 0 : (int) fadeEdge;
                fadeRow = (fadeRow > this.height) ? this.height : fadeRow;
                int endRow = ((int) position > this.height) ?
                    this.height : (int) position;

                for (int row = startRow; row < fadeRow; ++row) {
                    int rowOffset = row * this.width;

                    for (int col = 0; col < this.width; ++col) {
                        this.outputPixels[rowOffset + col] =
                            this.targetPixels[rowOffset + col];
                    }
                }

                for (int row = fadeRow; row < endRow; ++row) {
                    int rowOffset = row * this.width;

                    for (int col = 0; col < this.width; ++col) {
                        float weight = Math.abs((row - fadeEdge) *
                                inverseTransitionWidth);
                        int sourcePixel = this.sourcePixels[rowOffset + col];
                        int targetPixel = this.targetPixels[rowOffset + col];

                        this.outputPixels[rowOffset + col] =
                            (short) (int) ((short) (sourcePixel >> 16 & 255)
                                    * weight
                                    + (short) (targetPixel >> 16 & 255)
                                    * (1.0F - weight)) << 16
                            | (short) (int) ((short) (sourcePixel >> 8 & 255)
                                      * weight
                                      + (short) (targetPixel >> 8 & 255)
                                      * (1.0F - weight)) << 8
                            | (short) (int) ((short) (sourcePixel & 255)
                                      * weight
                                      + (short) (targetPixel & 255)
                                      * (1.0F - weight));
                    }
                }

                graphics.setClip(0, (int) previousEdge,
                                 this.width,
                                 (int) (position - previousEdge + 5.0f));
                graphics.drawImage(this.image, 0, 0,
                                   this.width, this.height, null);
                if (this.lastFrameTime != 0L) {
                    long frameTime = 0L;

                    throttle();

                    this.frameTimes.add(Long.valueOf(System.currentTimeMillis()
                                                     - this.lastFrameTime));

                    for (int index = 0; index < this.frameTimes.size();
                         ++index) {
                        frameTime += (Long) this.frameTimes.get(index);
                    }

                    frameTime /= this.frameTimes.size();

                    float remainingTime = 1.0F;
                    if (this.duration - (System.currentTimeMillis() - currentTime)
                        > 0.0D) {
                        remainingTime = (float) ((this.duration *
                                                  1.0D
                                                  - (System.currentTimeMillis()
                                                     - currentTime))
                                                 / frameTime);
                    }

                    if (remainingTime <= 1.0F) {
                        remainingTime = 1.0F;
                    }

                    if (1.0F < remainingTime && remainingTime <= 2.0F) {
                        remainingTime = 2.0F;
                    }

                    if (transitionWidth + scaledTransitionWidth - position > 0.0f) {
                        scaledTransitionWidth = (transitionWidth + scaledTransitionWidth - position) / remainingTime;
                    }
                }

                previousEdge = fadeEdge;
                this.lastFrameTime = System.currentTimeMillis();
                position += scaledTransitionWidth;
                fadeEdge += scaledTransitionWidth;
            }
            break;
        }
        // columns, right to left
        case 1: {

            float endPosition = -(this.width / 3.0f);
            float scaledTransitionWidth = (float) (progress * (this.width + this.width / 3.0f));
            float position = this.width;
            float fadeEdge = position + this.width / 3;
            float inverseTransitionWidth = 1.0f / (position - fadeEdge);
            float previousEdge = fadeEdge;

            while (position >= endPosition && !cancelled) {
                int leftEdge = ((int) position - 1 < 0) ? 0 : (int) position - 1;
                int rightEdge = ((int) previousEdge + 1 > this.width) ?
                    this.width : (int) previousEdge + 1;

                for (int row = 0; row < this.height; ++row) {
                    int rowOffset = row * this.width;

                    for (int col = leftEdge;
                         col < rightEdge;
                         ++col) {
                        if (col >= position && col <= previousEdge) {
                            if (col >= position && col <= fadeEdge) {
                                this.blendPixel(1.0F - (col - fadeEdge)
                                                * inverseTransitionWidth,
                                                rowOffset + col);
                            } else if (col > fadeEdge
                                       && col < fadeEdge + scaledTransitionWidth) {
                                this.outputPixels[rowOffset + col] =
                                    this.targetPixels[rowOffset + col];
                            }
                        }
                    }
                }

                graphics.setClip((int) position, 0,
                                 (int) (previousEdge
                                        - position), this.height);
                graphics.drawImage(this.image, 0, 0,
                                   this.width, this.height, null);
                if (this.lastFrameTime != 0L) {
                    long frameTime = 0L;
                    throttle();

                    this.frameTimes.add(Long.valueOf(System.currentTimeMillis()
                                                     - this.lastFrameTime));

                    for (int index = 0; index < this.frameTimes.size();
                         ++index) {
                        frameTime += (Long) this.frameTimes.get(index);
                    }

                    frameTime /= this.frameTimes.size();
                    float remainingTime = 1.0F;
                    if (this.duration - (System.currentTimeMillis() - currentTime)
                        > 0.0D) {
                        remainingTime = (float) ((this.duration * 1.0D -
                                                  (System.currentTimeMillis()
                                                   - currentTime))
                                                 / frameTime);
                    }

                    if (remainingTime <= 1.0F) {
                        remainingTime = 1.0F;
                    }

                    if (1.0F < remainingTime && remainingTime <= 2.0F) {
                        remainingTime = 2.0F;
                    }

                    if (position - endPosition > 0.0f) {
                        scaledTransitionWidth = (position - endPosition) / remainingTime;
                    }
                }

                this.lastFrameTime = System.currentTimeMillis();
                previousEdge = fadeEdge;
                position -= scaledTransitionWidth;
                fadeEdge -= scaledTransitionWidth;
            }
            break;
        }
        // columns, left to right
        case 2: {
            float transitionWidth = this.width + this.width / 3;
            float scaledTransitionWidth = (float) (progress * transitionWidth);
            float position = scaledTransitionWidth;
            float fadeEdge = position - this.width / 3;
            float inverseTransitionWidth = 1.0f / (position - fadeEdge);
            float previousEdge = fadeEdge;

            while (position <= transitionWidth && !cancelled) {
                int leftEdge = ((int) previousEdge - 1 < 0) ? 0 : (int) previousEdge - 1;
                int rightEdge = ((int) position + 1 > this.width) ?
                    this.width : (int) position + 1;

                for (int row = 0; row < this.height; ++row) {
                    int rowOffset = row * this.width;

                    for (int col = leftEdge; col < rightEdge;
                         ++col) {
                        if (col <= position && col >= previousEdge) {
                            if (col <= position && col >= fadeEdge) {
                                this.blendPixel(1.0F - Math.abs((col - fadeEdge)
                                                  * inverseTransitionWidth),
                                                  rowOffset + col);
                            } else {
                                this.outputPixels[rowOffset + col] =
                                    this.targetPixels[rowOffset + col];
                            }
                        }
                    }
                }

                graphics.setClip(((int) previousEdge) < 0 ? 0 : (int) previousEdge, 0,
                                 ((int) (position - previousEdge)) > this.width ?
                                 this.width : (int) (position - previousEdge),
                                 this.height);
                graphics.drawImage(this.image, 0, 0,
                                   this.width, this.height, null);
                if (this.lastFrameTime != 0L) {
                    long frameTime = 0L;
                    throttle();

                    this.frameTimes.add(Long.valueOf(System.currentTimeMillis()
                                                     - this.lastFrameTime));

                    for (int index = 0; index < this.frameTimes.size();
                         ++index) {
                        frameTime += (Long) this.frameTimes.get(index);
                    }

                    frameTime /= this.frameTimes.size();
                    float remainingTime = 1.0F;

                    if (this.duration - (System.currentTimeMillis() - currentTime)
                        > 0.0D) {
                        remainingTime = (float) ((this.duration * 1.0D -
                                                   (System.currentTimeMillis()
                                                    - currentTime))
                                        / frameTime);
                    }

                    if (remainingTime <= 1.0F) {
                        remainingTime = 1.0F;
                    }

                    if (1.0F < remainingTime && remainingTime <= 2.0F) {
                        remainingTime = 2.0F;
                    }

                    if (transitionWidth - position > 0.0f) {
                        scaledTransitionWidth = (transitionWidth - position) / remainingTime;
                    }
                }

                this.lastFrameTime = System.currentTimeMillis();
                previousEdge = fadeEdge;
                position += scaledTransitionWidth;
                fadeEdge += scaledTransitionWidth;
            }
            break;
        }
        // rows, bottom to top
        case 3: {
            float endPosition = -(this.height / 3);
            float scaledTransitionWidth = (float) (progress * this.height * 1.5);
            float position = this.height - scaledTransitionWidth;
            float fadeEdge = position + this.height / 3;
            float inverseTransitionWidth = 1.0f / (position - fadeEdge);
            float previousEdge = fadeEdge;

            while (position >= endPosition && !cancelled) {
                for (int row = this.height - 1; row >= 0; row--) {
                    if (row >= position && row <= previousEdge) {
                        if (row >= position
                            && row <= fadeEdge) {
                            float rowWeight = 1.0F - Math.abs((row - fadeEdge)
                                                              * inverseTransitionWidth);

                            for (int col = 0; col < this.width;
                                 ++col) {
                                this.blendPixel(rowWeight, row * this.width
                                                           + col);
                            }
                            continue;
                        }
                        for (int col = 0; col < this.width;
                             ++col) {
                            int pixelOffset = row * this.width + col;
                            this.outputPixels[pixelOffset]
                                = this.targetPixels[pixelOffset];
                        }
                    }
                }

                graphics.setClip(0, (int) position, this.width,
                                 (int) (previousEdge
                                        - position));
                graphics.drawImage(this.image, 0, 0,
                                   this.width, this.height, null);
                if (this.lastFrameTime != 0L) {
                    long frameTime = 0L;

                    throttle();

                    this.frameTimes.add(Long.valueOf(System.currentTimeMillis()
                                                     - this.lastFrameTime));

                    for (int index = 0; index < this.frameTimes.size();
                         ++index) {
                        frameTime += (Long) this.frameTimes.get(index);
                    }

                    frameTime /= this.frameTimes.size();
                    float remainingTime = 1.0F;

                    if (this.duration - (System.currentTimeMillis() - currentTime)
                        > 0.0D) {
                        remainingTime = (float) ((this.duration * 1.0D
                                                  -
                                                  (System.currentTimeMillis()
                                                   - currentTime))
                                                 / frameTime);
                    }

                    if (remainingTime <= 1.0F) {
                        remainingTime = 1.0F;
                    }

                    if (1.0F < remainingTime && remainingTime <= 2.0F) {
                        remainingTime = 2.0F;
                    }

                    if (position - endPosition > 0.0f) {
                        scaledTransitionWidth = (position - endPosition) / remainingTime;
                    }
                }

                this.lastFrameTime = System.currentTimeMillis();
                previousEdge = fadeEdge;
                position -= scaledTransitionWidth;
                fadeEdge -= scaledTransitionWidth;
            }
            break;
        }
        // diagonal edge, moving left
        case 4: {

            float endPosition = -this.width / 2.0F;
            float scaledTransitionWidth = (float) (this.width * progress * 2.0D);
            float position = 2 * this.width;
            float fadeEdge = position + this.width / 2.0F;
            float inverseTransitionWidth = 1.0F / (fadeEdge - position);
            float previousEdge = fadeEdge;

            while (position >= endPosition && !cancelled) {
                for (int row = 0; row < this.height; row++) {
                    int leftEdge = (int) ((position * aspectRatio - this.height + row)
                                           / aspectRatio + 2.0F);
                    int fadeColumn = (int) ((fadeEdge * aspectRatio - this.height
                                             + row)
                                            / aspectRatio);
                    int rightEdge = (int) ((previousEdge * aspectRatio - this.height
                                            + row)
                                           / aspectRatio);

                    for (int col = 0; col < this.width; ++col) {
                        if (col < rightEdge && col >= leftEdge) {
                            int pixelOffset = row * this.width + col;

                            if (col >= leftEdge && col <= fadeColumn) {
                                this.blendPixel(1.0F - Math.abs((col - fadeColumn)
                                                    * inverseTransitionWidth),
                                                pixelOffset);
                            } else {
                                this.outputPixels[pixelOffset]
                                    = this.targetPixels[pixelOffset];
                            }
                        }
                    }
                }

                graphics.setClip
                    (createShadowPath(this.width, this.height, position,
                                      previousEdge, aspectRatio));
                graphics.drawImage(this.image, 0, 0, this.width,
                                   this.height, null);

                if (this.lastFrameTime != 0L) {
                    long frameTime = 0L;

                    throttle();

                    this.frameTimes.add(Long.valueOf(System.currentTimeMillis()
                                                     - this.lastFrameTime));

                    for (int index = 0;
                         index < this.frameTimes.size();
                         ++index) {
                        frameTime += (Long) this.frameTimes.get(index);
                    }

                    frameTime /= this.frameTimes.size();
                    float remainingTime = 1.0F;
                    if (this.duration - (System.currentTimeMillis() - currentTime)
                        > 0.0D) {
                        remainingTime = (float) ((this.duration * 1.0D -
                                                  (System.currentTimeMillis()
                                                   - currentTime))
                                                 / frameTime);
                    }

                    if (remainingTime <= 1.0F) {
                        remainingTime = 1.0F;
                    }

                    if (1.0F < remainingTime && remainingTime <= 2.0F) {
                        remainingTime = 2.0F;
                    }

                    if (position - endPosition > 0.0f) {
                        scaledTransitionWidth = (position - endPosition) / remainingTime;
                    }
                }

                this.lastFrameTime = System.currentTimeMillis();
                previousEdge = fadeEdge;
                position -= scaledTransitionWidth;
                fadeEdge -= scaledTransitionWidth;
            }
            break;
        }
        // opposite diagonal edge, moving left
        case 5: {

            float endPosition = -this.width - this.width / 2.0f;
            float scaledTransitionWidth = (float) (progress * this.width * 3.0D);
            float position = this.width;
            float fadeEdge = position + this.width / 2.0f;
            float inverseTransitionWidth =
                Math.abs(1.0F / (position - fadeEdge));
            float previousEdge = fadeEdge;

            while (position >= endPosition && !cancelled) {
                for (int row = 0; row < this.height; row++) {
                    int startColumn =
                        (int) ((this.height - row) / aspectRatio + position
                               + 2.0F);
                    int fadeColumn =
                        (int) ((this.height - row) / aspectRatio
                               + fadeEdge);
                    int endColumn =
                        (int) ((this.height - row) / aspectRatio
                               + previousEdge);

                    for (int col = 0; col < this.width;
                         ++col) {
                        if (col >= startColumn
                            && col <= endColumn) {
                            int pixelOffset = row * this.width + col;

                            if (col >= startColumn
                                && col <= fadeColumn) {
                                this.blendPixel(1.0F - Math.abs((col - fadeColumn)
                                                    * inverseTransitionWidth), pixelOffset);
                            } else {
                                this.outputPixels[pixelOffset]
                                    = this.targetPixels[pixelOffset];
                            }
                        }
                    }
                }

                graphics.setClip
                    (buildClipPath(this.width, this.height, position,
                                              previousEdge, aspectRatio));
                graphics.drawImage(this.image, 0, 0, this.width,
                                   this.height, null);
                if (this.lastFrameTime != 0L) {
                    long frameTime = 0L;

                    throttle();

                    this.frameTimes.add(Long.valueOf(System.currentTimeMillis()
                                                     - this.lastFrameTime));

                    for (int index = 0; index < this.frameTimes.size();
                         index++) {
                        frameTime += (Long) this.frameTimes.get(index);
                    }

                    frameTime /= this.frameTimes.size();

                    float remainingTime = 1.0F;

                    if (this.duration - (System.currentTimeMillis() - currentTime)
                        > 0.0D) {
                        remainingTime = (float) ((this.duration * 1.0D -
                                                   (System.currentTimeMillis()
                                                    - currentTime))
                                                 / frameTime);
                    }

                    if (remainingTime <= 1.0F) {
                        remainingTime = 1.0F;
                    }

                    if (1.0F < remainingTime && remainingTime <= 2.0F) {
                        remainingTime = 2.0F;
                    }

                    if (position - endPosition > 0.0f) {
                        scaledTransitionWidth = (position - endPosition) / remainingTime;
                    }
                }

                this.lastFrameTime = System.currentTimeMillis();
                previousEdge = fadeEdge;
                position -= scaledTransitionWidth;
                fadeEdge -= scaledTransitionWidth;
            }
            break;
        }
        // opposite diagonal edge, moving right
        case 6: {

            float endPosition = this.width + this.width / 2.0F;
            float scaledTransitionWidth = (float) (progress * endPosition * 1.2000000476837158);
            float position = -this.width;
            float fadeEdge = position - this.width / 2.0f;
            float inverseTransitionWidth = 1.0F / (position - fadeEdge);
            float previousEdge = fadeEdge;

            while (position <= endPosition && !cancelled) {
                for (int row = 0; row < this.height; row++) {
                    int rightmostColumn =
                        (int) ((this.height - row) / aspectRatio + position
                               - 2.0F);
                    int fadeColumn =
                        (int) ((this.height - row) / aspectRatio
                               + fadeEdge);
                    int leftmostColumn =
                        (int) ((this.height - row) / aspectRatio
                               + previousEdge);

                    for (int col = 0; col < this.width;
                         ++col) {
                        if (col <= rightmostColumn
                            && col >= leftmostColumn) {
                            int pixelOffset = row * this.width + col;

                            if (col <= rightmostColumn
                                && col >= fadeColumn) {
                                this.blendPixel(1.0F - Math.abs((col - fadeColumn)
                                                    * inverseTransitionWidth),
                                                pixelOffset);
                            } else {
                                this.outputPixels[pixelOffset]
                                    = this.targetPixels[pixelOffset];
                            }
                        }
                    }
                }

                graphics.setClip
                    (buildClipPath(this.width, this.height, previousEdge,
                                              position, aspectRatio));
                graphics.drawImage(this.image, 0, 0, this.width,
                                   this.height, null);

                if (this.lastFrameTime != 0L) {
                    long frameTime = 0L;
                    throttle();

                    this.frameTimes.add(Long.valueOf(System.currentTimeMillis()
                                                     - this.lastFrameTime));

                    for (int index = 0;
                         index < this.frameTimes.size();
                         index += 1) {
                        frameTime += (Long) this.frameTimes.get(index);
                    }

                    frameTime /= this.frameTimes.size();

                    float remainingTime = 1.0F;

                    if (this.duration - (System.currentTimeMillis() - currentTime)
                        > 0.0D) {
                        remainingTime = (float) ((this.duration * 1.0D -
                                                   (System.currentTimeMillis()
                                                    - currentTime))
                                                 / frameTime);
                    }

                    if (remainingTime <= 1.0F) {
                        remainingTime = 1.0F;
                    }

                    if (1.0F < remainingTime && remainingTime <= 2.0F) {
                        remainingTime = 2.0F;
                    }

                    if (endPosition - position > 0.0F) {
                        scaledTransitionWidth = (endPosition - position) / remainingTime;
                    }
                }

                this.lastFrameTime = System.currentTimeMillis();
                previousEdge = fadeEdge;
                position += scaledTransitionWidth;
                fadeEdge += scaledTransitionWidth;
            }
            break;
        }
        // diagonal edge, moving right
        case 7: {

            float endPosition = this.width * 2 + this.width
                                / 2.0F;
            float scaledTransitionWidth = (float) (this.width * progress * 2.0D);
            float position = 0.0F;
            float fadeEdge = position - this.width / 2.0f;
            float inverseTransitionWidth = 1.0F / (position - fadeEdge);
            float previousEdge = fadeEdge;
            int startColumn = (int) position;
            int fadeStartColumn = (int) fadeEdge;
            int previousStartColumn = (int) fadeEdge;

            while (position <= endPosition && !cancelled) {
                for (int row = 0; row < this.height; row++) {
                    int rightmostColumn =
                        (int) ((position * aspectRatio - height + row)
                                / aspectRatio - 2.0F);
                    int fadeColumn =
                        (int) ((fadeEdge * aspectRatio - height + row)
                                / aspectRatio);
                    int leftmostColumn =
                        (int) ((previousEdge * aspectRatio - height + row)
                                / aspectRatio);

                    for (int col = 0; col < this.width;
                         ++col) {
                        if (col <= rightmostColumn
                            && col >= leftmostColumn) {
                            int pixelOffset = row * this.width + col;

                            if (col <= rightmostColumn
                                && col >= fadeColumn) {
                                this.blendPixel(1.0F - Math.abs((col - fadeColumn)
                                                    * inverseTransitionWidth),
                                                pixelOffset);
                            } else {
                                this.outputPixels[pixelOffset]
                                    = this.targetPixels[pixelOffset];
                            }
                        }
                    }
                }

                graphics.setClip
                    (createShadowPath(this.width, this.height, previousEdge,
                                      position, aspectRatio));
                graphics.drawImage(this.image, 0, 0, this.width,
                                   this.height, null);

                if (this.lastFrameTime != 0L) {
                    long frameTime = 0L;

                    throttle();

                    this.frameTimes.add(Long.valueOf(System.currentTimeMillis()
                                                     - this.lastFrameTime));

                    for (int index = 0;
                         index < this.frameTimes.size();
                         index += 1) {
                        frameTime += (Long) this.frameTimes.get(index);
                    }

                    frameTime /= this.frameTimes.size();

                    float remainingTime = 1.0F;
                    if (this.duration - (System.currentTimeMillis() - currentTime)
                        > 0.0D) {
                        remainingTime = (float) ((this.duration * 1.0D -
                                                   (System.currentTimeMillis()
                                                    - currentTime))
                                                 / frameTime);
                    }

                    if (remainingTime <= 1.0F) {
                        remainingTime = 1.0F;
                    }

                    if (1.0F < remainingTime && remainingTime <= 2.0F) {
                        remainingTime = 2.0F;
                    }

                    if (endPosition - position > 0.0F) {
                        scaledTransitionWidth = (endPosition - position) / remainingTime;
                    }
                }

                this.lastFrameTime = System.currentTimeMillis();
                previousEdge = fadeEdge;
                position += scaledTransitionWidth;
                fadeEdge += scaledTransitionWidth;
            }
            break;
        }
        default:
            break;
        }

    }

    private GeneralPath createShadowPath
        (int width, int height, float pos1, float pos2,
         float aspectRatio) {
        GeneralPath path = new GeneralPath();

        if (height > width) {
            path.append(new Rectangle(0, 0, width, height), false);
            return path;
        }

        float x1 = 0.0f;
        float y1 = 0.0f;

        float x2 = 0.0f;
        float y2 = 0.0f;

        float x3 = 0.0f;
        float y3 = 0.0f;

        float x4 = 0.0f;
        float y4 = 0.0f;

        if (pos1 > width) {
            x1 = (pos1 * aspectRatio - height) / aspectRatio;
            y1 = 0.0f;
            x2 = (pos1 * aspectRatio - height) / aspectRatio;
            y2 = height - (pos1 - width) * aspectRatio;
            x3 = width;
            y3 = height - (pos1 - width) * aspectRatio;
            x4 = width;
            y4 = 0.0f;
        } else if (pos1 < width && pos2 > width) {
            x1 = 0.0f;
            y1 = 0.0f;
            x2 = 0.0f;
            y2 = height;
            x3 = width;
            y3 = height;
            x4 = width;
            y4 = 0.0f;
        } else if (pos2 < width) {
            x1 = 0.0f;
            y1 = height - pos2 * aspectRatio;
            x2 = 0.0f;
            y2 = height;
            x3 = pos2;
            y3 = height;
            x4 = pos2;
            y4 = height - pos2 * aspectRatio;
        }

        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x4, y4);

        path.closePath();

        return path;
    }

    private GeneralPath buildClipPath(int canvasWidth, int canvasHeight, float slopeStart, float slopeEnd, float slopeAmount) {
        GeneralPath result = new GeneralPath();
        float fillX1 = 0.0F, fillY1 = 0.0F, strokeX1 = 0.0F, strokeY1 = 0.0F,
                strokeX2 = 0.0F, strokeY2 = 0.0F, fillX3 = 0.0F, fillY3 = 0.0F;

        if (canvasHeight > canvasWidth) {
            result.append(new Rectangle(0, 0, canvasWidth, canvasHeight), false);
        } else {
            if (slopeStart > 0.0F) {
                fillX1 = slopeStart;
                fillY1 = canvasHeight - (canvasWidth - slopeStart) / slopeAmount;
                strokeX1 = slopeStart;
                strokeY1 = canvasHeight;
                strokeX2 = canvasWidth;
                strokeY2 = canvasHeight;
                fillX3 = canvasWidth;
                fillY3 = canvasHeight - (canvasWidth - slopeStart) / slopeAmount;
            } else if (slopeStart < 0.0F && slopeEnd > 0.0F) {
                fillX1 = 0.0F;
                fillY1 = 0.0F;
                strokeX1 = 0.0F;
                strokeY1 = canvasHeight;
                strokeX2 = canvasWidth;
                strokeY2 = canvasHeight;
                fillX3 = canvasWidth;
                fillY3 = 0.0F;
            } else if (slopeEnd < 0.0F) {
                fillX1 = 0.0F;
                fillY1 = 0.0F;
                strokeX1 = 0.0F;
                strokeY1 = canvasHeight + slopeEnd * slopeAmount;
                strokeX2 = canvasWidth + slopeEnd;
                strokeY2 = canvasHeight + slopeEnd * slopeAmount;
                fillX3 = canvasWidth + slopeEnd;
                fillY3 = 0.0F;
            }

            result.moveTo(fillX1, fillY1);
            result.lineTo(strokeX1, strokeY1);
            result.lineTo(strokeX2, strokeY2);
            result.lineTo(fillX3, fillY3);
            result.closePath();
        }

        return result;
    }

    private void setQuadrantBounds(float angle, float previousAngle, float slopeAmount, Rectangle bounds) {
        if (angle <= 90.00D) {
            bounds.setBounds(this.width / 2, 0, this.width / 2 + 2, this.height / 2 + 2);
        } else if (angle > 90.0F && previousAngle - slopeAmount <= 90.0F) {
            bounds.setBounds(this.width / 2, 0, this.width / 2 + 2, this.height);
        } else if (angle <= 180.0F && previousAngle - slopeAmount > 90.0F) {
            bounds.setBounds(this.width / 2, this.height / 2, this.width / 2 + 2, this.height / 2 + 2);
        } else if (angle > 180.0F && previousAngle - slopeAmount <= 180.0F) {
            bounds.setBounds(0, this.height / 2, this.width, this.height / 2 + 2);
        } else if (angle <= 270.0F && previousAngle - slopeAmount > 180.0F) {
            bounds.setBounds(0, this.height / 2, this.width / 2 + 2, this.height / 2 + 2);
        } else if (angle > 270.0F && previousAngle - slopeAmount <= 270.0F) {
            bounds.setBounds(0, 0, this.width / 2 + 2, this.height);
        } else if (angle - slopeAmount > 270.0F) {
            bounds.setBounds(0, 0, this.width / 2 + 2, this.height / 2 + 2);
        }
    }

    private void appendQuadrantRects(float angle, float previousAngle, float slopeAmount, GeneralPath target) {
        Rectangle bounds = new Rectangle();
        if (angle <= 90.00D) {
            bounds.setBounds(this.width / 2, 0, this.width / 2 + 2, this.height / 2 + 2);
            target.append(bounds, false);
            bounds.setBounds(0, this.height / 2, this.width / 2 + 2, this.height / 2 + 2);
            target.append(bounds, false);
        } else if (angle > 90.0F && previousAngle - slopeAmount <= 90.0F) {
            bounds.setBounds(0, 0, this.width, this.height);
            target.append(bounds, false);
        } else if (previousAngle - slopeAmount > 90.0F) {
            bounds.setBounds(0, 0, this.width / 2 + 2, this.height / 2 + 2);
            target.append(bounds, false);
            bounds.setBounds(this.width / 2, this.height / 2, this.width / 2 + 2, this.height / 2 + 2);
            target.append(bounds, false);
        }
    }

    private void blendRectEdges(float k, float x1left, float x1right, float y1left, float y1right, float y2left, float x2left) {
        float k1scalar = 1f / (y1right - y1left);
        float k2scalar = 1f / (x1right - x1left);

        int ymin = (int) y1left;
        if (ymin < 0)
            ymin = 0;

        int ymax = (int) y2left + 2;
        if (ymax > height / 2)
            ymax = height / 2;

        // upper band
        for (int y = ymin; y < ymax; y++) {
            int xstart = (int) (y / k);
            int xend2 = (int) (width - y / k + 1);

            int x = (int) x1left;
            if (x < 0)
                x = 0;

            for (; x < xstart; x++) {
                if (x > x1right) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - x1left) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            for (x = xstart; x < width / 2; x++) {
                if (y > y1right) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((y - y1left) * k1scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            for (x = width / 2; x < xend2; x++) {
                if (y > y1right) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((y - y1left) * k1scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            int xlimit = (int) (width - x1left + 1);
            if (xlimit > width)
                xlimit = width;

            for (x = xend2; x < xlimit; x++) {
                if (x < width - x1right) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - (width - x1left)) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }
        }

        // middle band: only the left and right edges
        for (int y = (int) y2left; y < height - y2left; y++) {
            int xstart = (int) x1left;
            if (xstart < 0)
                xstart = 0;

            int xend = (int) x2left + 2;
            if (xend > width / 2)
                xend = width / 2;

            for (int x = xstart; x < xend; x++) {
                if (x > x1right) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - x1left) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            xstart = (int) (width - x2left);
            if (xstart < width / 2)
                xstart = width / 2;

            int xend2 = (int) (width - x1left + 2);
            if (xend2 > width)
                xend2 = width;

            for (int x = xstart; x < xend2; x++) {
                if (x < width - x1right) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - (width - x1left)) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }
        }

        ymin = (int) (height - y2left);
        if (ymin < height / 2)
            ymin = height / 2;

        ymax = (int) (height - y1left + 2);
        if (ymax > height)
            ymax = height;

        // lower band
        for (int y = ymin; y < ymax; y++) {
            int xstart = (int) (width - y / k);
            int xend = (int) (y / k + 1);

            int x = (int) x1left;
            if (x < 0)
                x = 0;

            for (; x < xstart; x++) {
                if (x > x1right) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - x1left) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            for (x = xstart; x < width / 2; x++) {
                if (y < height - y1right) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((y - (height - y1left)) * k1scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            for (x = width / 2; x < xend; x++) {
                if (y < height - y1right) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((y - (height - y1left)) * k1scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            int xlimit = (int) (width - x1left + 1);
            if (xlimit > width)
                xlimit = width;

            for (x = xend; x < xlimit; x++) {
                if (x < width - x1right) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - (width - x1left)) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }
        }

    }

    private void blendRoundedEdges(float k, float x1left, float x1right, float y1left, float y1right, float x2left, float y2left) {
        float k1scalar = 1f / (y1left - y1right);
        float k2scalar = 1f / (x1left - x1right);
        float x1rightClamped = x1right < 0.0F ? 0.0F : x1right;
        float y1rightClamped = y1right < 0.0F ? 0.0F : y1right;
        float x2leftClamped = x2left < 0.0F ? 0.0F : x2left;
        float y2leftClamped = y2left < 0.0F ? 0.0F : y2left;

        int ymin = (int) x2leftClamped;
        if (ymin < 0)
            ymin = 0;

        int ymax = (int) y1left + 1;
        if (ymax > height / 2)
            ymax = height / 2;

        // upper band
        for (int y = ymin; y < ymax; y++) {
            int xstart = (int) (y / k);
            int xend2 = (int) (width - y / k + 1);

            int x;
            for (x = (int) y2leftClamped; x < xstart; x++) {
                if (x < x1rightClamped) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - x1left) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            for (x = xstart; x < width / 2; x++) {
                if (y < y1rightClamped) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((y - y1left) * k1scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            for (x = width / 2; x < xend2; x++) {
                if (y < y1rightClamped) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((y - y1left) * k1scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            int xlimit = (int) (width - y2leftClamped + 1);
            if (xlimit > width)
                xlimit = width;

            for (x = xend2; x < xlimit; x++) {
                if (x > width - x1rightClamped) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - (width - x1left)) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }
        }

        // middle band: only the left and right edges
        for (int y = (int) y1left; y < height - y1left; y++) {
            int xstart = (int) y2leftClamped;
            if (xstart < 0)
                xstart = 0;

            int xend = (int) x1left + 2;
            if (xend > width / 2)
                xend = width / 2;

            for (int x = xstart; x < xend; x++) {
                if (x < x1rightClamped) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - x1left) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            xstart = (int) (width - x1left);
            if (xstart < width / 2)
                xstart = width / 2;

            int xend2 = (int) (width - y2leftClamped + 2);
            if (xend2 > width)
                xend2 = width;

            for (int x = xstart; x < xend2; x++) {
                if (x > width - x1rightClamped) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - (width - x1left)) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }
        }

        ymin = (int) (height - y1left);
        if (ymin < height / 2)
            ymin = height / 2;

        ymax = (int) (height - x2leftClamped + 2);
        if (ymax > height)
            ymax = height;

        // lower band
        for (int y = ymin; y < ymax; y++) {
            int xstart = (int) (width - y / k);
            int xend = (int) (y / k + 1);

            int x = (int) y2leftClamped;
            if (x < 0)
                x = 0;

            for (; x < xstart; x++) {
                if (x < x1rightClamped) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - x1left) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            for (x = xstart; x < width / 2; x++) {
                if (y > height - y1rightClamped) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((y - (height - y1left)) * k1scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            for (x = width / 2; x < xend; x++) {
                if (y > height - y1rightClamped) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((y - (height - y1left)) * k1scalar);
                    blendPixel(scalar, y * width + x);
                }
            }

            int xlimit = (int) (width - y2leftClamped + 1);
            if (xlimit > width)
                xlimit = width;

            for (x = xend; x < xlimit; x++) {
                if (x > width - x1rightClamped) {
                    int iIndex = y * width + x;
                    outputPixels[iIndex] = targetPixels[iIndex];
                } else {
                    float scalar = Math.abs((x - (width - x1left)) * k2scalar);
                    blendPixel(scalar, y * width + x);
                }
            }
        }

    }

    private void blendCornerArcs(float halfhk2start, float halfhk2end, float k, float k2start, float k2end, float x1left, float x1right, float x2left, float x2right, float y1right, float y2left, float y2right, float y1left, float x1rightroundscalar, float x1leftroundscalar, float k2roundscalar, float k2startroundscalar, float k2endroundscalar) {
        for (int y = 0; y < height / 2; y++) {
            int xstart = (int) (y / k);
            int xend = (int) (width - y / k + 1);

            for (int x = 0; x < xstart; x++) {
                if (y >= x2right && y <= x1leftroundscalar) {
                    int iIndex = y * width + x;
                    if (y > y1right && y < x1leftroundscalar) {
                        outputPixels[iIndex] = targetPixels[iIndex];
                    } else {
                        float scalar = 1f - Math.abs((y - y1right) * k2endroundscalar);
                        blendPixel(scalar, iIndex);
                    }
                }
            }

            for (int x = xstart; x < halfhk2start; x++) {
                if (x <= y1left && x >= k2end) {
                    int iIndex = y * width + x;
                    if (x > x1left && x <= y1left) {
                        outputPixels[iIndex] = targetPixels[iIndex];
                    } else {
                        float scalar = 1f - Math.abs((x - x1left) * k2startroundscalar);
                        blendPixel(scalar, iIndex);
                    }
                }
            }

            for (int x = (int) halfhk2start; x < xend; x++) {
                if (x <= x1right && x >= x1rightroundscalar) {
                    int iIndex = y * width + x;
                    if (x < x2left && x >= x1rightroundscalar) {
                        outputPixels[iIndex] = targetPixels[iIndex];
                    } else {
                        float scalar = 1f - Math.abs((x - x2left) * k2startroundscalar);
                        blendPixel(scalar, iIndex);
                    }
                }
            }

            for (int x = xend; x < width; x++) {
                if (y >= x2right && y <= x1leftroundscalar) {
                    int iIndex = y * width + x;
                    if (y > y1right && y < x1leftroundscalar) {
                        outputPixels[iIndex] = targetPixels[iIndex];
                    } else {
                        float scalar = 1f - Math.abs((y - y1right) * k2endroundscalar);
                        blendPixel(scalar, iIndex);
                    }
                }
            }
        }

        for (int yv = height / 2; yv < height; yv++) {
            int xstart = (int) (width - yv / k);
            int xend = (int) (yv / k + 1);

            for (int x = 0; x < xstart; x++) {
                if (yv >= k2roundscalar && yv <= y2left) {
                    int iIndex = yv * width + x;
                    if (yv < y2right) {
                        outputPixels[iIndex] = targetPixels[iIndex];
                    } else {
                        float scalar = 1f - Math.abs((yv - y2right) * k2endroundscalar);
                        blendPixel(scalar, iIndex);
                    }
                }
            }

            for (int x = xstart; x < halfhk2start; x++) {
                if (x <= y1left && x >= k2end) {
                    int iIndex = yv * width + x;
                    if (x > x1left && x <= y1left) {
                        outputPixels[iIndex] = targetPixels[iIndex];
                    } else {
                        float scalar = 1f - Math.abs((x - x1left) * k2startroundscalar);
                        blendPixel(scalar, iIndex);
                    }
                }
            }

            for (int x = (int) halfhk2start; x < xend; x++) {
                if (x <= x1right && x >= x1rightroundscalar) {
                    int iIndex = yv * width + x;
                    if (x < x2left && x >= x1rightroundscalar) {
                        outputPixels[iIndex] = targetPixels[iIndex];
                    } else {
                        float scalar = 1f - Math.abs((x - x2left) * k2startroundscalar);
                        blendPixel(scalar, iIndex);
                    }
                }
            }

            for (int x = xend; x < width; x++) {
                if (yv >= k2roundscalar && yv <= y2left) {
                    int iIndex = yv * width + x;
                    if (yv < y2right) {
                        outputPixels[iIndex] = targetPixels[iIndex];
                    } else {
                        float scalar = 1f - Math.abs((yv - y2right) * k2endroundscalar);
                        blendPixel(scalar, iIndex);
                    }
                }
            }
        }
    }

    // Linear RGB blend of source and target pixel; scalar 0 keeps the source, 1 gives the target.
    private void blendPixel(float scalar, int iIndex) {
        short red1 = (short) (sourcePixels[iIndex] >> 16 & 0xff);
        short grn1 = (short) (sourcePixels[iIndex] >> 8 & 0xff);
        short blu1 = (short) (sourcePixels[iIndex] >> 0 & 0xff);

        short red2 = (short) (targetPixels[iIndex] >> 16 & 0xff);
        short grn2 = (short) (targetPixels[iIndex] >> 8 & 0xff);
        short blu2 = (short) (targetPixels[iIndex] >> 0 & 0xff);

        red1 = (short) ((float) red1 * (1f - scalar) + (float) red2 * scalar);
        grn1 = (short) ((float) grn1 * (1f - scalar) + (float) grn2 * scalar);
        blu1 = (short) ((float) blu1 * (1f - scalar) + (float) blu2 * scalar);

        int blendedPixel = (red1 << 16) | (grn1 << 8) | blu1;
        outputPixels[iIndex] = blendedPixel;
    }

    @Override
    public void run() {
        try {
            renderTransition();
        } catch (Exception ex) {
            // do nothing
        } finally {
            release();
        }
    }

    // Clockwise angle in radians from straight up, measured around the given center.
    private float computeAngle(int iPixelX, int iPixelY, double centerX, double centerY) {
        double dStartAngle = Double.MIN_VALUE;

        if (iPixelY == centerY) {
            if (iPixelX > centerX) {
                dStartAngle = Math.PI / 2D;
            } else {
                dStartAngle = 3D * Math.PI / 2D;
            }
        } else if (iPixelX == centerX) {
            if (iPixelY < centerY) {
                dStartAngle = 0D;
            } else {
                dStartAngle = Math.PI;
            }
        }

        if (dStartAngle == Double.MIN_VALUE) {
            double dWidth = (double) iPixelX - centerX;
            double dHeight = centerY - (double) iPixelY;

            if (dWidth > 0D && dHeight > 0D) {
                dStartAngle = Math.atan(dWidth / dHeight);
            } else if (dWidth > 0D && dHeight < 0D) {
                dHeight = -dHeight;
                dStartAngle = Math.atan(dHeight / dWidth) + Math.PI / 2D;
            } else if (dWidth < 0D && dHeight < 0D) {
                dStartAngle = Math.atan(dWidth / dHeight) + Math.PI;
            } else if (dWidth < 0D && dHeight > 0D) {
                dWidth = -dWidth;
                dStartAngle = Math.atan(dHeight / dWidth) + 3D * Math.PI / 2D;
            }
        }

        if (dStartAngle < 0D) {
            dStartAngle += 2D * Math.PI;
        } else if (dStartAngle >= 2D * Math.PI) {
            dStartAngle -= -2D * Math.PI;
        }
        return (float) dStartAngle;
    }

    private float computeFalloff(float currentAngle, float endAngle, float slopeAmount) {
        if (currentAngle >= endAngle) {
            return 0.0F;
        } else if (currentAngle <= slopeAmount) {
            return 1.0F;
        } else {
            return 1.0F - Math.abs((currentAngle - slopeAmount) / (endAngle - slopeAmount));
        }
    }

    /** Ends the effect loop at its next check and wakes the thread from a wait between frames. */
    public void shutdown() {
        cancelled = true;
        interrupt();
    }

    public void release() {
        cancelled = true;
        if (startImage != null) {
            startImage.flush();
            startImage = null;
        }
        if (image != null) {
            image.flush();
            image = null;
        }
        if (endImage != null) {
            endImage.flush();
            endImage = null;
        }
        sourcePixels = null;
        targetPixels = null;
        outputPixels = null;
        canvas = null;
        frameTimes = null;
        frameCount = 0;
        System.gc();
    }
}
