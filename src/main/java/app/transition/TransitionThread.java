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

/**
 * encapsulates the transition thread
 */
public class TransitionThread extends Thread {

    //slide transitions
    private static final int TOP_BOTTOM = 0;
    private static final int LEFT_RIGHT = 1;
    private static final int GROW_FROM_RIGHT_LEFT = 2;
    private static final int BOTTOM_TO_TOP = 3;

    //fadeBlink transition
    private static final int BLINK1 = 0;
    private static final int BLINK2 = 1;

    //crossFade transitions
    private static final int CFADE = 0;
    private static final int FADE_2 = 1;

    private int[] bufferPixels;
    private int[] startImagePixels;
    private int[] endImagePixels;
    private int bufferSize;
    private int timingBlockIndex;
    private int drawWidth;
    private int drawHeight;
    private double transitionDuration;
    private BufferedImage sourceImage;
    private BufferedImage targetImage;
    private BufferedImage bufferImage;
    private DrawSurface ds;
    /**
     * This can be set from outside to end any effect loop early. It is also checked by present.
     */
    public boolean finished;
    public transient boolean processing;

    private ArrayList transPeriod = new ArrayList();
    private long timeElapsed;
    public int debugCount;

    public TransitionThread(DrawSurface ds, BufferedImage sourceImage, BufferedImage targetImage, BufferedImage bufferImage, int bufferSize, int timingBlockIndex, int drawWidth, int drawHeight, double transitionDuration) {

        this.sourceImage = sourceImage;
        this.targetImage = targetImage;
        this.bufferImage = bufferImage;
        this.ds = ds;
        this.bufferSize = bufferSize;
        this.timingBlockIndex = timingBlockIndex;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.transitionDuration = transitionDuration;
        finished = false;
        processing = false;

        // These arrays are the images' own backing storage, so writing bufferPixels changes
        // bufferImage directly. All three images must therefore be backed by an int raster, or the
        // cast throws ClassCastException.
        bufferPixels = ((DataBufferInt) bufferImage.getRaster().getDataBuffer()).getData();
        endImagePixels = ((DataBufferInt) targetImage.getRaster().getDataBuffer()).getData();
        startImagePixels = ((DataBufferInt) sourceImage.getRaster().getDataBuffer()).getData();

    }

    public void renderTransition() {

        // The rate is clamped to at least 1000, so fpsDelay is never above 1 ms. For example, a
        // duration of 2000 gives fps 60000 and a delay of about 0.0167 ms; a duration of 10 is
        // raised to 1000 and gives 1.0 ms.
        double fps = transitionDuration*30;

        if (fps < 1000){
            fps = 1000;
        }

        double fpsDelay = 1000.0/fps;

        // bufferSize chooses the effect family, and timingBlockIndex then chooses the variant
        // inside blink, crossFade or slideTransition.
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
                renderTimedTransition((float) fpsDelay);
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

        // The order is required: present must run before finished is set, because present does
        // nothing once finished is true. This guarantees the last shown frame is the exact target
        // image.
        present();
        finished = true;
        release();
    }

    private void present() {

        // A caller that set finished early to cut the effect short also skips this final copy of
        // the target.
        if (!finished) {

            // The buffer must not be overwritten while the previous frame is still flagged as
            // pending.
            waitForPresent();

            // The copy is exact because source, target and buffer are assumed to have the same
            // pixel count; a longer target throws IndexOutOfBoundsException.
            System.arraycopy(endImagePixels, 0, bufferPixels, 0, endImagePixels.length);
            processing = true;
            ds.repaint();
        }
    }

    /**
     * This polls every 2 ms until processing becomes false. Nothing in this class clears the flag,
     * so it returns only after other code has consumed the repaint and reset it. An interrupt is
     * printed and the wait continues.
     */
    private void waitForPresent() {

        while (processing) {

            try {
                Thread.sleep(2);

            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This sleeps 1 ms when less than 1 ms has passed since the last frame, so the measured frame
     * periods are rarely 0 and the average used as a divisor stays positive.
     */
    private void throttle() {

        if (System.currentTimeMillis() - timeElapsed < 1) {

            try {

                Thread.sleep(1);

            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }


    }

    /**
     * BLINK1 shows the source image repeatedly for about 100 ms. BLINK2 shows the source for the
     * first half of transitionDuration and all-zero pixels for the second half.
     */
    private void blink() {

        long start = System.currentTimeMillis();
        int block = 0;

        switch (timingBlockIndex) {

            case BLINK1:
                // Each pass waits for the previous frame to be consumed before writing the buffer
                // again, so frames are paced by the painter, not by a timer.
                while ((System.currentTimeMillis() - start) <= 100
                        && !finished) {

                    waitForPresent();
                    System.arraycopy(startImagePixels, 0, bufferPixels, 0, bufferPixels.length);

                    processing = true;
                    ds.repaint();

                }

                break;

            case BLINK2:
                while ((System.currentTimeMillis() - start) <= transitionDuration
                        && !finished) {

                    waitForPresent();

                    // The half-way split is measured in milliseconds from start, so
                    // transitionDuration is treated as milliseconds here.
                    if ((System.currentTimeMillis() - start) <= (transitionDuration / 2)) {

                        block = 0;

                    } else if ((System.currentTimeMillis() - start) <= transitionDuration) {

                        block = 1;
                    }

                    if (block == 0) {

                        System.arraycopy(startImagePixels, 0, bufferPixels, 0, bufferPixels.length);

                    } else if (block == 1) {

                        for (int j = 0; j < bufferPixels.length; j++) {

                            bufferPixels[j] = 0;
                        }
                    }

                    processing = true;
                    ds.repaint();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Both variants step an alpha value and retune the step after every frame, so the fade tracks
     * transitionDuration even when frame times vary.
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
        Rectangle rect = new Rectangle(0, 0, drawWidth, drawHeight);
        // The transform is captured once and restored on each Graphics before it is disposed.
        AffineTransform aOrig = ((Graphics2D) bufferImage.getGraphics()).getTransform();

        switch (timingBlockIndex) {

            case CFADE:

                alpha = 0;
                // This fixed step is used only for the first frame, while timeElapsed is still 0
                // and no frame period has been measured.
                step = 0.02f;

                while (alpha <= 1.0f && !finished) {

                    waitForPresent();
                    bufferImage.flush();
                    g2d = (Graphics2D) bufferImage.getGraphics();
                    g2d.setClip(rect);
                    g2d.drawImage(sourceImage, 0, 0, null);
                    // The target reaches full opacity when alpha is 0.5, so the second half of the
                    // loop redraws an already finished frame.
                    float alphaVal = alpha * 2.0f <= 1.0f ? (alpha * 2.0f) : 1.0f;

                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alphaVal));
                    g2d.clipRect(0, 0, drawWidth, drawHeight);
                    g2d.drawImage(targetImage, 0, 0, null);
                    g2d.setTransform(aOrig);
                    g2d.dispose();

                    processing = true;
                    ds.repaint();

                    //adapt the step to the measured frame times so the fade ends in time
                    if (timeElapsed != 0) {

                        total = 0;
                        transPeriod.add(System.currentTimeMillis() - timeElapsed);

                        for (int k = 0; k < transPeriod.size(); k++) {

                            total += (Long) transPeriod.get(k);
                        }

                        avg = total / transPeriod.size();

                        if ((transitionDuration - total) > 0) {

                            math1 = (float) (((transitionDuration * 1.0f) - total) / avg);

                        } else {

                            math1 = 1;
                        }

                        // Values up to 1 become 1, so a late fade jumps straight to the end.
                        // Values in (1, 2] become 2, so the remaining gap is split into two
                        // halves.
                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }

                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }

                        // Once alpha has reached 1.0 the previous step is kept, and the next
                        // addition ends the loop.
                        if (alpha < 1.0f) {

                            diff = 1.0f - alpha;
                            logstep = diff / math1;
                            step = logstep;

                        }
                    }

                    timeElapsed = System.currentTimeMillis();
                    alpha += step;
                }

                break;

            // alpha runs from 0 to 2. From 0 to 1 it fades the source into black, and from 1 to 2
            // it fades black into the target.
            case FADE_2:
                //fades the source to black, then black to the target
                float alphaTo = 0;
                // The initial step assumes about 36 ms per frame. For example, a duration of 1800
                // gives 36 / 1800 = 0.02.
                step = (float) (36 / transitionDuration);
                // This is an opaque black frame of the draw size, built once and reused as the
                // midpoint of the fade.
                BufferedImage middleStep = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = (Graphics2D) (middleStep.getGraphics());

                g.setColor(Color.black);
                g.fillRect(0, 0, drawWidth, drawHeight);
                g.dispose();
                // This first repaint sets processing, so the first pass of the loop waits until
                // the painter has cleared it.
                processing = true;
                ds.repaint();
                alpha = 0;

                while (alpha <= 2.0f && !finished) {

                    waitForPresent();

                    bufferImage.flush();
                    g2d = (Graphics2D) (bufferImage.getGraphics());

                    if (alpha > 1.0f) {

                        // The value is capped at 1 because alpha can step past 2.0 on the last
                        // pass, and AlphaComposite.getInstance rejects alpha values above 1.
                        alphaTo = (alpha - 1.0f) < 1.0f ? (alpha - 1.0f) : 1.0f;
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alphaTo));
                        g2d.clipRect(0, 0, drawWidth, drawHeight);
                        g2d.drawImage(targetImage, 0, 0, null);
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - alphaTo));
                        g2d.clipRect(0, 0, drawWidth, drawHeight);
                        g2d.drawImage(middleStep, 0, 0, null);
                        g2d.setTransform(aOrig);

                    } else {

                        alphaTo = alpha;
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alphaTo));
                        g2d.clipRect(0, 0, drawWidth, drawHeight);
                        g2d.drawImage(middleStep, 0, 0, null);
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - alphaTo));
                        g2d.clipRect(0, 0, drawWidth, drawHeight);
                        g2d.drawImage(sourceImage, 0, 0, null);
                        g2d.setTransform(aOrig);
                    }

                    g2d.dispose();
                    g2d = null;
                    processing = true;
                    ds.repaint();

                    if (timeElapsed != 0) {

                        total = 0;
                        transPeriod.add(System.currentTimeMillis() - timeElapsed);

                        for (int k = 0; k < transPeriod.size(); k++) {

                            total += (Long) transPeriod.get(k);
                        }

                        avg = total / transPeriod.size();

                        if ((transitionDuration - total) > 0) {

                            math1 = (float) (((transitionDuration * 1.0f) - total) / avg);

                        } else {

                            math1 = 1;
                        }

                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }


                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }


                        // This is the same frame-count estimate as in CFADE, but measured against
                        // the distance left to 2.0.
                        if (alpha < 2.0f) {

                            diff = 2.0f - alpha;
                            logstep = diff / math1;
                            step = logstep;

                        }
                    }

                    timeElapsed = System.currentTimeMillis();
                    alpha += step;

                }

                break;

            default:
                break;
        }
    }

    /**
     * All slide variants write pixels directly and draw onto the surface's Graphics themselves,
     * without the processing handshake. They wait only once, at entry, for any pending frame.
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
        // count is the number of rows or columns already showing the target. The step of 1 applies
        // only until a frame period has been measured.
        float step = 1;
        int offset = 0;
        int frame = 0;
        int shift = 0;
        Graphics grf = ds.getGraphics();
        start = System.currentTimeMillis();

        switch (timingBlockIndex) {

            case TOP_BOTTOM:

                // The loop also runs once with count equal to drawHeight, so the last drawn frame
                // is fully the target. After that, count keeps its previous step and exceeds the
                // limit.
                while (count <= drawHeight && !finished) {

                    offset = drawHeight - (int) count;

                    // offset equals the full size only when count is 0. The decrement keeps index
                    // arithmetic within the image, and no target rows are copied on that frame
                    // anyway.
                    if (offset == drawHeight) {
                        offset--;
                    }

                    //end image
                    for (int i = 0; i < (int) count; i++) {

                        for (int j = 0; j < drawWidth; j++) {

                            shift = (i * drawWidth) + j;
                            frame = ((i + offset) * drawWidth) + j;
                            bufferPixels[shift] = endImagePixels[frame];
                        }
                    }

                    //start image
                    for (int i = (int) count; i < drawHeight; i++) {

                        for (int j = 0; j < drawWidth; j++) {

                            shift = (i * drawWidth) + j;
                            frame = ((i - (int) count) * drawWidth) + j;
                            bufferPixels[shift] = startImagePixels[frame];
                        }
                    }

                    grf.drawImage(bufferImage, 0, 0, drawWidth, drawHeight, null);

                    debugCount++;


                    //adapt the step to the measured frame times so the slide ends in time
                    if (timeElapsed != 0) {

                        total = 0;
                        // throttle runs before the period is recorded, so a zero-length frame is
                        // stretched to about 1 ms first.
                        throttle();
                        transPeriod.add(System.currentTimeMillis() - timeElapsed);

                        for (int k = 0; k < transPeriod.size(); k++) {

                            total += (Long) transPeriod.get(k);
                        }

                        avg = total / transPeriod.size();


                        // Unlike crossFade, remaining time here is wall-clock time since start,
                        // not the sum of recorded periods. For example, a duration of 1000, 600 ms
                        // elapsed and an average of 20 give 20 frames left.
                        if ((transitionDuration - (System.currentTimeMillis() - start)) > 0) {
                            math1 = (float) (((transitionDuration * 1.0f) - (System.currentTimeMillis() - start)) / avg);

                        } else {

                            math1 = 1;
                        }

                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }

                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }


                        // Each step covers 1/math1 of the remaining distance. With math1 at least
                        // 1, count never skips past the end before the full frame is drawn.
                        if (count < drawHeight) {

                            diff = (float) drawHeight - count;
                            logstep = (float) (diff / math1);
                            step = logstep;

                        }
                    }

                    timeElapsed = System.currentTimeMillis();
                    count += step;
                }

                break;

            case LEFT_RIGHT:

                while (count <= drawWidth && !finished) {

                    offset = drawWidth - (int) count;

                    if (offset == drawWidth) {
                        offset--;
                    }

                    // Columns from offset to the right edge take the target's leftmost count
                    // columns, so the target enters from the right.
                    for (int i = 0; i < drawHeight; i++) {

                        for (int j = offset; j < drawWidth; j++) {

                            shift = (i * drawWidth) + j;
                            frame = (i * drawWidth) + (j - offset);
                            bufferPixels[shift] = endImagePixels[frame];
                        }
                    }

                    // The source is shifted left by count columns.
                    for (int i = 0; i < drawHeight; i++) {

                        for (int j = 0; j < offset; j++) {

                            shift = (i * drawWidth) + j;
                            frame = (i * drawWidth) + (j + (int) count);
                            bufferPixels[shift] = startImagePixels[frame];
                        }
                    }

                    grf.drawImage(bufferImage, 0, 0, drawWidth, drawHeight, null);

                    if (timeElapsed != 0) {

                        total = 0;
                        throttle();
                        transPeriod.add(System.currentTimeMillis() - timeElapsed);

                        for (int k = 0; k < transPeriod.size(); k++) {

                            total += (Long) transPeriod.get(k);
                        }

                        avg = total / transPeriod.size();

                        if ((transitionDuration - (System.currentTimeMillis() - start)) > 0) {
                            math1 = (float) (((transitionDuration * 1.0f) - (System.currentTimeMillis() - start)) / avg);

                        } else {

                            math1 = 1;
                        }

                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }

                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }


                        if (count < drawWidth) {

                            diff = (float) drawWidth - count;
                            logstep = (float) (diff / math1);
                            step = logstep;

                        }
                    }

                    timeElapsed = System.currentTimeMillis();
                    count += step;
                }

                break;

            case GROW_FROM_RIGHT_LEFT:

                while (count <= drawWidth && !finished) {

                    offset = drawWidth - (int) count;

                    if (offset == drawWidth) {
                        offset--;
                    }

                    // Columns 0 to count-1 take the target's rightmost count columns, so the
                    // target enters from the left.
                    for (int i = 0; i < drawHeight; i++) {

                        for (int j = 0; j < (int) count; j++) {

                            shift = (i * drawWidth) + j;
                            frame = (i * drawWidth) + (j + offset);
                            bufferPixels[shift] = endImagePixels[frame];
                        }
                    }

                    // The source is shifted right by count columns.
                    for (int i = 0; i < drawHeight; i++) {

                        for (int j = (int) count; j < drawWidth; j++) {

                            shift = (i * drawWidth) + j;
                            frame = (i * drawWidth) + (j - (int) count);
                            bufferPixels[shift] = startImagePixels[frame];
                        }
                    }

                    grf.drawImage(bufferImage, 0, 0, drawWidth, drawHeight, null);

                    if (timeElapsed != 0) {

                        total = 0;
                        throttle();
                        transPeriod.add(System.currentTimeMillis() - timeElapsed);

                        for (int k = 0; k < transPeriod.size(); k++) {

                            total += (Long) transPeriod.get(k);
                        }

                        avg = total / transPeriod.size();

                        if ((transitionDuration - (System.currentTimeMillis() - start)) > 0) {
                            math1 = (float) (((transitionDuration * 1.0f) - (System.currentTimeMillis() - start)) / avg);

                        } else {

                            math1 = 1;
                        }

                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }

                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }

                        if (count < drawWidth) {

                            diff = (float) drawWidth - count;
                            logstep = (float) (diff / math1);
                            step = logstep;

                        }
                    }

                    timeElapsed = System.currentTimeMillis();
                    count += step;
                }

                break;

            case BOTTOM_TO_TOP:

                while (count <= drawHeight && !finished) {

                    offset = drawHeight - (int) count;

                    if (offset == drawHeight) {
                        offset--;
                    }

                    // Rows from offset down take the target's top count rows, so the target rises
                    // from the bottom.
                    for (int i = offset; i < drawHeight; i++) {

                        for (int j = 0; j < drawWidth; j++) {

                            shift = (i * drawWidth) + j;
                            frame = ((i - offset) * drawWidth) + j;
                            bufferPixels[shift] = endImagePixels[frame];
                        }
                    }

                    // The source is shifted up by count rows.
                    for (int i = 0; i < offset; i++) {

                        for (int j = 0; j < drawWidth; j++) {

                            shift = (i * drawWidth) + j;
                            frame = ((i + (int) count) * drawWidth) + j;
                            bufferPixels[shift] = startImagePixels[frame];
                        }
                    }

                    grf.drawImage(bufferImage, 0, 0, drawWidth, drawHeight, null);

                    if (timeElapsed != 0) {

                        total = 0;
                        throttle();
                        transPeriod.add(System.currentTimeMillis() - timeElapsed);

                        for (int k = 0; k < transPeriod.size(); k++) {

                            total += (Long) transPeriod.get(k);
                        }

                        avg = total / transPeriod.size();

                        if ((transitionDuration - (System.currentTimeMillis() - start)) > 0) {
                            math1 = (float) (((transitionDuration * 1.0f) - (System.currentTimeMillis() - start)) / avg);

                        } else {

                            math1 = 1;
                        }

                        if (math1 <= 1.0f) {
                            math1 = 1.0f;
                        }

                        if (math1 > 1.0f && math1 <= 2.0f) {
                            math1 = 2.0f;
                        }

                        if (count < drawHeight) {

                            diff = (float) drawHeight - count;
                            logstep = (float) (diff / math1);
                            step = logstep;

                        }
                    }

                    timeElapsed = System.currentTimeMillis();
                    count += step;
                }

                break;

            default:
                break;
        }
    }


}
