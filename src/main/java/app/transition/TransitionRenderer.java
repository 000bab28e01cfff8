/*
 * Animates a change from one image to another on its own thread, composing each frame into a
 * canvas image and asking a surface to repaint. The constructor stores the images and calls
 * prepareBuffers, which shrinks the working size to at most 400 pixels on the long side (except
 * for effects 7 and 12) and takes the backing int arrays of ARGB copies. runTransition picks a
 * branch by effect and direction and, for each frame, writes alpha-weighted colors into the frame
 * pixels, paints the start image, the frame and a clipped full-size target onto the canvas, then
 * sleeps 30 ms. The public finished and paused flags stop or hold the loops, and release drops
 * every image afterwards.
 */
package app.transition;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Renders the single frames of a transition between two images on its own thread
 * and paints them into the canvas image of the given surface.
 */
public class TransitionRenderer extends Thread {

    /**
     * Start image: each frame paints it over the whole canvas first, and prepareBuffers draws it
     * into frameImage as the initial frame content.
     */
    private BufferedImage fromImage;
    /**
     * Target image: prepareBuffers scales it into toPixels, and most effects also paint it at full
     * canvas size inside a clip covering the region that has fully switched.
     */
    private BufferedImage toImage;
    /**
     * Output image supplied by the caller; every frame is composed here at the canvas's own size,
     * not at the working size.
     */
    private BufferedImage canvasImage;
    /**
     * Working-size ARGB frame; its pixel array is framePixels, so writing framePixels changes this
     * image directly without any drawing call.
     */
    private BufferedImage frameImage;
    /**
     * Backing array of frameImage in row-major order: the pixel at column c and row r sits at r *
     * width + c, using the working width.
     */
    private int framePixels[];
    /**
     * Start-image pixels at working size, filled only for effect 11, effect 6, and effect 8 with
     * direction 3; it stays null for every other effect.
     */
    private int fromPixels[];
    /**
     * Target-image pixels at working size; blendPixel copies their RGB into framePixels for all
     * effects except effect 8 with direction 3.
     */
    private int toPixels[];

    /**
     * Surface asked to repaint after each composed frame; release sets it to null.
     */
    private RenderSurface panel;

    /**
     * Selects the transition family in runTransition's outer switch; effects 7 and 12 also keep
     * the image at full size in prepareBuffers.
     */
    private int effect;
    /**
     * Selects the variant inside an effect; edgeRampWeight, diagonalRampWeight, drawTileRows and
     * blendPixel also read it, so it must match the branch that is running.
     */
    private int direction;

    // image dimensions
    private double width;
    /**
     * Working height; prepareBuffers may reduce both width and height so that the long side
     * becomes maxSize.
     */
    private double height;

    /**
     * Integer factor by which a small image's long side fits into maxSize; it only stretches
     * timeScale, so smaller images get more and smaller steps.
     */
    private int scale;
    /**
     * Starts at 28 and is multiplied by scale; together with duration it sets increase, the
     * fraction of the run that each frame advances.
     */
    private double timeScale;

    /**
     * Sleep between painted frames; 30 ms allows at most about 33 frames per second, fewer once
     * the rendering time is counted.
     */
    private long frameDelayMillis;

    // scaling dimension
    private float maxSize;

    // transition duration
    private double duration;

    /**
     * Set to true when a loop completes and by release. Every frame loop tests it, so another
     * thread setting it ends the animation at the next frame check.
     */
    public boolean finished;
    /**
     * While true, each frame loop except effect 12's spins in 5 ms sleeps before painting, so the
     * frame just computed is held until the flag is cleared.
     */
    public transient boolean paused;

    /**
     * Stores the inputs, fixes the timing constants and builds the pixel buffers at once, so the
     * thread can start rendering without further setup; image becomes the start image and
     * previousImage the target.
     */
    public TransitionRenderer(RenderSurface panel, BufferedImage image, BufferedImage previousImage,
                              BufferedImage canvasImage, int effect, int type, int width,
                              int height, double duration) {

        this.fromImage = image;
        this.toImage = previousImage;
        this.canvasImage = canvasImage;

        this.panel = panel;
        this.effect = effect;
        this.direction = type;
        this.width = width;
        this.height = height;
        // timeScale must hold its base value before prepareBuffers multiplies it by scale.
        timeScale = 28;
        frameDelayMillis = 30;
        maxSize = 400;

        this.duration = duration;

        finished = false;
        paused = false;
        // Needs the effect, direction, size and images assigned above; it also rewrites width and
        // height.
        prepareBuffers();
    }

    /**
     * Creates the pixel buffers of the frame image and of the images to blend.
     * After each rendered frame the buffer memory is re-used for the next frame.
     */
    private void prepareBuffers() {

        // The long side decides both scale and downscaling. Example: a 200x150 image gets scale
        // (int)(400 / 200) = 2 and keeps its size; an 800x600 image gets scale 1 and becomes
        // 400x300.
        if (width >= height) {
            /*
             * Big image -> no up scaling of the time
             */
            if (width > maxSize) {
                scale = 1;
            } else {
                // The cast truncates: width 150 gives 400 / 150 = 2.67, so scale is 2. A width of
                // 0 gives float infinity here, and the BufferedImage constructor below then throws
                // for the zero size.
                scale = (int) (maxSize / width);
            }
            /*
             * Scale down if necessary.
             */
            if (width > maxSize && effect != 12 && effect != 7) {
                // The height is scaled by the same ratio before width is overwritten; the result
                // is truncated to whole pixels, while width becomes exactly maxSize.
                height = (int) ((float) height * (maxSize / (float) width));
                width = maxSize;
            }

        } else {
            if (height > maxSize) {
                scale = 1;
            } else {
                // Same truncation for a portrait image: a height of 300 gives scale (int)(400 /
                // 300) = 1.
                scale = (int) (maxSize / height);
            }

            if (height > maxSize && effect != 12 && effect != 7) {
                // The width shrinks by maxSize / height, so 600x1000 becomes 240x400.
                width = (int) ((float) width * (maxSize / (float) height));
                height = maxSize;
            }

        }

        // Scaling the time by scale gives small images more, smaller steps: scale 2 doubles
        // timeScale to 56.
        timeScale *= scale;

        // TYPE_INT_ARGB makes the raster's buffer a DataBufferInt, which the casts below rely on,
        // and gives each pixel an alpha byte for blending over the start image.
        frameImage = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = frameImage.getGraphics();
        // The start image is drawn at working size. Effects that rewrite only some pixels, such as
        // the tile and band wipes, show these remaining pixels until they are reached.
        g.drawImage(fromImage, 0, 0, (int) width, (int) height, null);
        g.dispose();
        // getData returns the live array behind frameImage, so later writes to framePixels need no
        // drawing call.
        framePixels = ((DataBufferInt) frameImage.getRaster().getDataBuffer()).getData();

        // The target is copied at working size so that toPixels lines up index for index with
        // framePixels.
        BufferedImage toImage2 = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) toImage2.getGraphics();
        g2.drawImage(toImage, 0, 0, (int) width, (int) height, null);
        g2.dispose();
        toPixels = ((DataBufferInt) toImage2.getRaster().getDataBuffer()).getData();

        /*
         * Effects that blend the pixels of the start image need an own copy of them.
         */
        if (effect == 11 || effect == 8 && direction == 3 || effect == 6) {

            // This copy is made for effect 11, for effect 8 with direction 3 and for effect 6,
            // because && binds tighter than || in the condition above.
            BufferedImage fromImage2 = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
            Graphics g3 = fromImage2.getGraphics();
            g3.drawImage(fromImage, 0, 0, (int) width, (int) height, null);
            g3.dispose();
            // Same layout as toPixels; blendPixel reads it for effect 8 with direction 3, and
            // effect 11 and effect 6 directions 2 and 3 read it directly.
            fromPixels = ((DataBufferInt) fromImage2.getRaster().getDataBuffer()).getData();
        }

    }

    /**
     * Returns the working-size frame, which is null once release has run.
     */
    public BufferedImage getFrameImage() {
        return frameImage;
    }

    /**
     * The main method for running the transition and setting the frame content
     */
    public void runTransition() {

        // Passed to every blendPixel call but ignored there; effects 6 and 11 use it as a scratch
        // color.
        int rgbs = 0;

        // Slope of the working image's diagonal from top left to bottom right; a 400x300 frame
        // gives 0.75. The diagonal and slant effects use it in row = tanA * col + offset.
        float tanA = (float) height / (float) width;

        // Fraction of the run that one frame advances; it never exceeds 1 because the divisor is
        // at least 1000. Example: duration 50 and timeScale 56 give 1000 / 2800 = 0.357, and any
        // duration * timeScale below 1000 gives exactly 1.
        double increase = 1000.0 / (duration * timeScale < 1000.0 ? 1000.0 : duration * timeScale);

        // Middle of the working frame, used by the pixel weights; mxImage and myImage below are
        // the canvas middle, used by the clip shapes.
        double mx = width / 2.0;
        double my = height / 2.0;

        // The canvas size may differ from the working size: every drawImage stretches to it, and
        // clip coordinates are scaled by imageWidth / width.
        int imageWidth = canvasImage.getWidth();
        int imageHeight = canvasImage.getHeight();

        double mxImage = imageWidth / 2.0;
        double myImage = imageHeight / 2.0;

        // A throwaway Graphics only to read the canvas's initial clip; each frame restores it with
        // setClip(oldClip) after drawing inside a shape.
        Graphics2D g2 = canvasImage.createGraphics();
        Shape oldClip = g2.getClip();
        g2.dispose();

        // Labelled block: break transition skips the band wipe after the switch, so only effects 7
        // and 16 fall through to it; for effect 16 directions 0 to 4, finished is already true, so
        // the band loop does not run.
        transition:
        {
            switch (effect) {

                // Effect 4 wipes with a soft edge: each frame a ramp between a front and a back
                // line sets the alpha of the target pixels, and the area behind the back line is
                // repainted from the full-size target through a clip.
                case 4:
                    switch (direction) {

                        // top to bottom
                        case 0: {
                            // The front travels from 0 past height + height / 3, with back
                            // trailing by height / 3. Example: height 300 gives end 400; with
                            // increase 0.05 the step is 20, so front runs 0, 20, … 420, 22 frames.
                            double end = height + height / 3.0;
                            double step = increase * end;
                            double front = 0.0;
                            double back = front - height / 3.0;
                            while (front <= end + step && !finished) {
                                // Every pixel of framePixels is rewritten by the loop below, so
                                // nothing from the previous frame remains.
                                frameImage.flush();

                                for (int row = 0; row < height; row++) {
                                    // rampWeight mode 0 is 1 past the front (row > front), 0
                                    // before the back and linear between; 1 minus it makes rows
                                    // above back fully target and rows past front transparent, so
                                    // the start image shows there.
                                    float alpha = 1.0F - rampWeight(row, front, back, 0);
                                    for (int col = 0; col < width; col++) {
                                        // All pixels of a row share one alpha, so it is computed
                                        // once per row outside the column loop.
                                        blendPixel(alpha, rgbs, (int) (row * width + col));
                                    }
                                }

                                // paused
                                while (paused) {
                                    // Waits after the frame is computed and before it is painted,
                                    // polling every 5 ms; an interrupt is only printed and the
                                    // wait goes on.
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                // Layers: the start image, then the working frame stretched to the
                                // canvas, whose alpha lets the start image show where the target
                                // has not arrived.
                                Graphics2D g2D = (Graphics2D) canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                // Rows above back are fully target, so they are repainted from the
                                // full-size target instead of the stretched frame. Example: back
                                // 50 of height 300 on a 600-high canvas clips the top 100 canvas
                                // rows.
                                if (back > 0.0) {
                                    g2D.setClip(0, 0, imageWidth, (int) (imageHeight * back / height));
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }
                                // Restoring the clip keeps the next frame's full-canvas drawImage
                                // calls unclipped.
                                g2D.setClip(oldClip);
                                g2D.dispose();
                                front += step;
                                back += step;
                                // Asks the surface to redraw once the canvas holds the complete
                                // frame.
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Marks completion for callers that poll finished; the break
                            // transition after this inner switch then skips the band wipe.
                            finished = true;
                            break;
                        }

                        // right to left
                        case 1: {
                            // Right to left: front starts at the right border with back a third of
                            // the width beyond it, and both move left by step until front passes
                            // -width / 3; unlike the top-to-bottom case, the bound has no extra
                            // step.
                            double end = -(width / 3.0);
                            double step = increase * (width + width / 3.0);
                            double front = width;
                            double back = front + width / 3.0;
                            while (front >= end && !finished) {
                                frameImage.flush();

                                for (int col = 0; col < width; col++) {
                                    // Mode 1 reverses the ramp: the weight is 1 left of front and
                                    // 0 right of back, so columns right of back become fully
                                    // target.
                                    float alpha = 1.0F - rampWeight(col, front, back, 1);
                                    for (int row = 0; row < height; row++) {
                                        blendPixel(alpha, rgbs, (int) (row * width + col));
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics2D g2D = canvasImage.createGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                // The clip runs from the scaled back column to the right border;
                                // the -1 moves its left edge one canvas pixel left, and its width
                                // is imageWidth minus the scaled back position.
                                if (back < width) {
                                    g2D.setClip((int) (imageWidth * back / width - 1.0), 0,
                                            (int) (imageWidth - imageWidth * back / width), imageHeight);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                    // The clip is restored only where it was set, since this
                                    // Graphics is disposed right after.
                                    g2D.setClip(oldClip);
                                }

                                g2D.dispose();
                                front -= step;
                                back -= step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // left to right
                        case 2: {
                            // Left to right: front starts one step in, not at 0, and the loop
                            // stops once front passes width + width / 3, when back has reached
                            // width.
                            double end = width + width / 3.0;
                            double step = increase * end;
                            double front = step;
                            double back = front - width / 3.0;
                            while (front <= end && !finished) {
                                frameImage.flush();

                                for (int col = 0; col < width; col++) {
                                    float alpha = 1.0F - rampWeight(col, front, back, 2);
                                    for (int row = 0; row < height; row++) {
                                        blendPixel(alpha, rgbs, (int) (row * width + col));
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics2D g2D = canvasImage.createGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (back > 0.0) {
                                    // The clip width is back scaled to the canvas: back 100 of
                                    // width 400 on an 800-wide canvas covers 200 columns.
                                    g2D.setClip(0, 0, (int) (imageWidth * back / width), imageHeight);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }
                                g2D.setClip(oldClip);
                                g2D.dispose();
                                front += step;
                                back += step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // bottom to top
                        case 3: {
                            // Bottom to top with a ramp half the height long: step is 1.5 * height
                            // * increase, front begins one step above the bottom, and the loop
                            // stops once front passes -height / 2, when back has reached 0.
                            double end = -(height / 2.0);
                            double step = increase * height * 1.5;
                            double front = height - step;
                            double back = front + height / 2.0;
                            while (front >= end && !finished) {
                                frameImage.flush();

                                // Rows are walked from the bottom up; the order does not change
                                // the result, since each row's alpha depends only on its own
                                // position.
                                for (int row = (int) (height - 1.0); row >= 0; row--) {
                                    float alpha = 1.0F - rampWeight(row, front, back, 3);
                                    for (int col = 0; col < width; col++) {
                                        blendPixel(alpha, rgbs, (int) (row * width + col));
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics2D g2D = canvasImage.createGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (back < height) {
                                    // The clip runs from the scaled back row down to the bottom,
                                    // starting one canvas pixel higher because of the -1.
                                    g2D.setClip(0, (int) (imageHeight * back / height - 1.0), imageWidth,
                                            (int) (imageHeight - imageHeight * back / height));
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                    g2D.setClip(oldClip);
                                }

                                g2D.dispose();
                                front -= step;
                                back -= step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // diagonal from the top left corner
                        case 4: {
                            // The lines row = tanA * col + front and row = tanA * col + back run
                            // parallel to the image diagonal; back starts 1.5 heights above the
                            // frame, and both move down by twice increase times 1.5 * height.
                            double end = height + height / 2.0;
                            double step = end * increase * 2.0;
                            double front = -height;
                            double back = front - height / 2.0;
                            while (front <= end && !finished) {

                                // The clip follows the back line; leftSlantPath returns null while
                                // back <= -height, so the first frames have no clip.
                                GeneralPath slant = leftSlantPath(imageWidth, imageHeight, back, tanA);
                                frameImage.flush();

                                for (int row = 0; row < height; row++) {
                                    for (int col = 0; col < width; col++) {
                                        int offset = (int) (row * width + col);
                                        // Direction 4 selects diagonalRampWeight's second branch:
                                        // the weight is 1 below the front line and 0 above the
                                        // back line, so pixels above the back line get alpha 1,
                                        // and the target first appears at the top right, where
                                        // tanA * col + back first turns positive.
                                        blendPixel(1.0F - diagonalRampWeight(tanA, col, row, front, back), rgbs, offset);
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);
                                if (slant != null) {
                                    g2D.setClip(slant);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }
                                g2D.setClip(oldClip);
                                g2D.dispose();
                                front += step;
                                back += step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // diagonal from the bottom right corner
                        case 5: {
                            // Lines of slope -tanA rise to the right. Front starts at 2 * height
                            // with back half a height further down (larger row), and both move up
                            // by 3 * height * increase until front passes -height / 2.
                            double end = -height / 2.0;
                            double step = increase * height * 3.0;
                            double front = 2.0 * height;
                            double back = front + height / 2.0;
                            float negTan = -tanA;
                            while (front >= end && !finished) {

                                // rightSlantPath returns null while back is 2 * height or more, so
                                // the first frame has no clip.
                                GeneralPath slant = rightSlantPath(imageWidth, imageHeight, back, negTan);
                                frameImage.flush();

                                for (int row = 0; row < height; row++) {
                                    for (int col = 0; col < width; col++) {
                                        int offset = (int) (row * width + col);
                                        // Direction 5 takes diagonalRampWeight's first branch: the
                                        // weight is 1 above the front line and 0 below the back
                                        // line, so pixels below row = -tanA * col + back turn to
                                        // target, starting at the bottom right corner.
                                        blendPixel(1.0F - diagonalRampWeight(negTan, col, row, front, back), rgbs, offset);
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);
                                if (slant != null) {
                                    g2D.setClip(slant);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }
                                g2D.setClip(oldClip);
                                g2D.dispose();
                                front -= step;
                                back -= step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // diagonal from the top left, negative slope
                        case 6: {
                            // Front moves from 0 to 2.5 * height with back half a height behind;
                            // the step is 1.2 * end * increase.
                            double end = height * 2.0 + height / 2.0;
                            double step = increase * end * 1.2;
                            double front = 0.0;
                            double back = front - height / 2.0;
                            float negTan = -tanA; // new image position with negative tanA needed
                            while (front <= end && !finished) {

                                // topSlantPath returns null while back <= 0, so the clip appears
                                // once the back line passes the top left corner.
                                GeneralPath slant = topSlantPath(imageWidth, imageHeight, back, negTan);
                                frameImage.flush();

                                for (int row = 0; row < height; row++) {
                                    for (int col = 0; col < width; col++) {
                                        int offset = (int) (row * width + col);
                                        // Direction 6 uses the second branch: pixels above row =
                                        // -tanA * col + back get alpha 1, so the target spreads
                                        // from the top left corner, where that line first enters
                                        // the frame.
                                        blendPixel(1.0F - diagonalRampWeight(negTan, col, row, front, back), rgbs, offset);
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (slant != null) {
                                    g2D.setClip(slant);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }
                                g2D.setClip(oldClip);
                                g2D.dispose();
                                front += step;
                                back += step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                            finished = true;
                            break;
                        }

                        // diagonal from the bottom left corner
                        case 7: {
                            // Front starts at height with back half a height further down (larger
                            // row); both move up by 3.5 * height * increase until front passes
                            // -1.5 * height.
                            double end = -(height + height / 2.0);
                            double step = increase * 3.5 * height;
                            double front = height;
                            double back = front + height / 2.0;

                            while (front >= end && !finished) {
                                // bottomSlantPath returns null while back >= height, which holds
                                // in the first frame because back starts at 1.5 * height.
                                GeneralPath slant = bottomSlantPath(imageWidth, imageHeight, back, tanA);
                                frameImage.flush();

                                for (int row = 0; row < height; row++) {
                                    for (int col = 0; col < width; col++) {
                                        int offset = (int) (row * width + col);
                                        // Direction 7 uses the first branch with slope tanA:
                                        // pixels below row = tanA * col + back get alpha 1, so the
                                        // target grows from the bottom left, where that line has
                                        // its smallest row.
                                        blendPixel(1.0F - diagonalRampWeight(tanA, col, row, front, back), rgbs, offset);
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (slant != null) {
                                    g2D.setClip(slant);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }
                                g2D.setClip(oldClip);
                                g2D.dispose();
                                front -= step;
                                back -= step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }
                        default:
                            break;
                    }
                    // Leaves the labelled block, so effect 4 never reaches the band wipe, even for
                    // a direction with no case.
                    break transition;

                // Effect 5 moves two mirrored ramps at once, one on each side of the middle row or
                // column; edgeRampWeight picks the ramp by the side of the middle a position lies
                // on.
                case 5:
                    switch (direction) {
                        // top and bottom strips moving to the middle
                        case 0: {
                            // The top ramp runs from top to topBack, which starts a quarter of the
                            // height above the frame; the bottom ramp mirrors it from the bottom.
                            // The loop ends when topBack passes the middle row.
                            double end = height / 2.0;
                            double step = increase * height;
                            double top = 0.0;
                            double topBack = top - my / 2.0;
                            double bottom = height;
                            double bottomBack = bottom + my / 2.0;
                            while (topBack <= end && !finished) {

                                // topStripPath returns null until topBack turns positive; after
                                // that it covers the rows above topBack and below bottomBack,
                                // scaled by imageWidth / width.
                                GeneralPath strip = topStripPath(imageWidth, imageHeight, topBack, bottomBack);
                                frameImage.flush();

                                for (int row = 0; row < height; row++) {
                                    // With direction 0 the weight is 1 between the two ramps, 0
                                    // beyond the backs and linear inside each ramp, so 1 minus it
                                    // shows target rows at both edges. Example: height 300, top
                                    // 60, topBack -15: row 30 gets weight 45 / 75 = 0.6, alpha
                                    // 0.4.
                                    float alpha = 1.0F - edgeRampWeight(row, my, top, topBack, bottom, bottomBack);
                                    for (int col = 0; col < width; col++) {
                                        blendPixel(alpha, rgbs, (int) (row * width + col));
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                canvasImage.flush();

                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (strip != null) {
                                    g2D.setClip(strip);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }
                                g2D.setClip(oldClip);
                                g2D.dispose();

                                // Both halves move by the same step, so the strips meet at the
                                // middle row.
                                top += step;
                                topBack += step;
                                bottom -= step;
                                bottomBack -= step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                            finished = true;
                            break;
                        }

                        // horizontal band opening from the middle
                        case 1: {
                            // Band opening from the middle row: top and bottom start at the
                            // middle, topFront a quarter height below it and bottomBack a quarter
                            // above, and the pairs move apart by height * increase until topFront
                            // passes row 0.
                            double step = increase * height;
                            double top = my;
                            double topFront = top + my / 2.0;
                            double bottom = my;
                            double bottomBack = bottom - my / 2.0;

                            while (topFront >= 0.0 && !finished) {

                                frameImage.flush();
                                for (int row = 0; row < height; row++) {
                                    // Direction 1 takes edgeRampWeight's second branch: in the
                                    // upper half, rows before top get weight 1 and rows past
                                    // topFront 0, so 1 minus it makes the target cover rows from
                                    // topFront to the middle; the lower half mirrors this around
                                    // bottomBack.
                                    float alpha = 1.0F - edgeRampWeight(row, my, top, topFront, bottom, bottomBack);
                                    for (int col = 0; col < width; col++) {
                                        blendPixel(alpha, rgbs, (int) (row * width + col));
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                // Once topFront is above the middle, the full-size target is
                                // clipped between topFront and bottomBack; these row positions are
                                // also scaled by imageWidth / width.
                                if (topFront < my) {
                                    double clipTop = imageWidth * topFront / width;
                                    g2D.setClip(0, (int) clipTop, imageWidth, (int) (imageWidth * bottomBack / width - clipTop));
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }

                                g2D.setClip(oldClip);
                                g2D.dispose();
                                top -= step;
                                topFront -= step;
                                bottom += step;
                                bottomBack += step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                            finished = true;
                            break;
                        }

                        // left and right strips moving to the middle
                        case 2: {
                            // Same as the top and bottom strips but on columns: left and right
                            // start at the borders with their backs a quarter width outside, and
                            // the loop ends when leftBack passes the middle column.
                            double step = increase * width;
                            double left = 0.0;
                            double leftBack = left - mx / 2.0;
                            double right = width;
                            double rightBack = right + mx / 2.0;

                            while (leftBack <= mx && !finished) {

                                // bottomStripPath traces a full-height strip left of leftBack and
                                // another right of rightBack, scaled by imageWidth / width; it
                                // returns null while leftBack <= 0.
                                GeneralPath strip = bottomStripPath(imageWidth, imageHeight, leftBack, rightBack);
                                frameImage.flush();

                                for (int col = 0; col < width; col++) {
                                    // Direction 2 uses edgeRampWeight's first branch, like
                                    // direction 0, so columns outside leftBack and rightBack get
                                    // alpha 1.
                                    float alpha = 1.0F - edgeRampWeight(col, mx, left, leftBack, right, rightBack);
                                    for (int row = 0; row < height; row++) {
                                        blendPixel(alpha, rgbs, (int) (row * width + col));
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (strip != null) {
                                    g2D.setClip(strip);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }
                                g2D.setClip(oldClip);
                                g2D.dispose();
                                left += step;
                                leftBack += step;
                                right -= step;
                                rightBack -= step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                            finished = true;
                            break;
                        }

                        // vertical band opening from the middle
                        case 3: {
                            // Vertical band: left and right start at the middle column, with
                            // leftFront a quarter width right of it and rightBack a quarter width
                            // left, and they move apart until leftFront passes column 0.
                            double step = increase * width;
                            double left = mx;
                            double leftFront = left + mx / 2.0;
                            double right = mx;
                            double rightBack = right - mx / 2.0;
                            while (leftFront >= 0.0 && !finished) {

                                frameImage.flush();
                                for (int col = 0; col < width; col++) {
                                    // Direction 3 uses the second branch, so columns between
                                    // leftFront and rightBack get alpha 1 and columns outside left
                                    // and right get alpha 0.
                                    float alpha = 1.0F - edgeRampWeight(col, mx, left, leftFront, right, rightBack);
                                    for (int row = 0; row < height; row++) {
                                        blendPixel(alpha, rgbs, (int) (row * width + col));
                                    }
                                }
                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();

                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (leftFront < mx) {
                                    double clipLeft = imageWidth * leftFront / width;
                                    // Once leftFront is left of the middle, the clip spans
                                    // leftFront to rightBack in canvas columns.
                                    g2D.setClip((int) clipLeft, 0, (int) (imageWidth * rightBack / width - clipLeft), imageHeight);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }
                                g2D.setClip(oldClip);
                                g2D.dispose();
                                left -= step;
                                leftFront -= step;
                                right += step;
                                rightBack += step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }
                        default:
                            break;
                    }
                    // Effect 5 ends here without the band wipe.
                    break transition;

                // Effect 6 holds two fast wipes with a longer ramp, two thirds of the width, and
                // two fades through black that work on the start image's own pixels.
                case 6:
                    switch (direction) {
                        // right to left
                        case 0: {
                            // The step is 2 * width * increase, and the loop runs until back, the
                            // trailing edge, passes column 0, so the whole ramp leaves the frame.
                            double step = increase * (width * 2.0);
                            double front = width;
                            double back = front + width / 1.5;
                            while (back >= 0.0 && !finished) {

                                frameImage.flush();
                                for (int col = 0; col < width; col++) {
                                    // Mode 1 as in effect 4's right-to-left wipe: columns right of
                                    // back are fully target.
                                    float alpha = 1.0F - rampWeight(col, front, back, 1);
                                    for (int row = 0; row < height; row++) {
                                        blendPixel(alpha, rgbs, (int) (row * width + col));
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics2D g2D = canvasImage.createGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (back < width) {
                                    g2D.setClip((int) (imageWidth * back / width - 1.0), 0,
                                            (int) (imageWidth - imageWidth * back / width), imageHeight);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                    g2D.setClip(oldClip);
                                }
                                g2D.dispose();

                                front -= step;
                                back -= step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                            finished = true;
                            break;
                        }

                        // left to right
                        case 1: {
                            // Mirror of the previous case: front starts at 0 with back two thirds
                            // of a width left of it, and the loop runs until back passes width.
                            double step = increase * width * 2.0;
                            double front = 0.0;
                            double back = front - width / 1.5;
                            while (back <= width && !finished) {

                                frameImage.flush();
                                for (int col = 0; col < width; col++) {
                                    // Mode 0: columns left of back get alpha 1 and columns right
                                    // of front alpha 0.
                                    float alpha = 1.0F - rampWeight(col, front, back, 0);
                                    for (int row = 0; row < height; row++) {
                                        blendPixel(alpha, rgbs, (int) (row * width + col));
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics2D g2D = canvasImage.createGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (back > 0.0) {
                                    g2D.setClip(0, 0, (int) (imageWidth * back / width), imageHeight);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }
                                g2D.setClip(oldClip);
                                g2D.dispose();
                                front += step;
                                back += step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // start image fades to black, then the target image appears
                        case 2: {
                            // Two phases share the loop: while showBack <= width, the start image
                            // turns black column by column, then the target appears from the
                            // right. Step is 12 * width * increase; width 400 and increase 0.01
                            // give 48, so the first phase lasts 17 frames as showBack climbs from
                            // -400 past 400.
                            double step = increase * (width * 12.0);
                            double fadeFront = width;
                            double fadeBack = fadeFront + width;
                            double showFront = 0.0;
                            double showBack = -width;

                            while (fadeBack >= 0.0 && !finished) {
                                frameImage.flush();

                                for (int col = 0; col < width; col++) {
                                    // The phase test depends only on showBack, which does not
                                    // change inside a frame, so all columns of a frame use the
                                    // same phase.
                                    if (showBack <= width) {
                                        // Mode 0 gives weight 1 right of showFront and 0 left of
                                        // showBack; used as the start pixel's alpha over the black
                                        // canvas, this makes the left part black and the right
                                        // part the unchanged start image.
                                        float weight = rampWeight(col, showFront, showBack, 0);
                                        for (int row = 0; row < height; row++) {
                                            int offset = (int) (row * width + col);
                                            rgbs = fromPixels[offset];
                                            // The alpha byte is 255 * weight and the RGB comes
                                            // from the start pixel; weight 0.5 gives alpha 127.
                                            framePixels[offset] = (int) (255.0F * weight) << 24
                                                    | (rgbs >> 16 & 0xFF) << 16 | (rgbs >> 8 & 0xFF) << 8 | rgbs & 0xFF;
                                        }
                                    } else {
                                        // Second phase: mode 1 gives weight 1 left of fadeFront,
                                        // so 1 minus it leaves those columns transparent over
                                        // black and makes columns right of fadeBack fully target.
                                        float alpha = 1.0F - rampWeight(col, fadeFront, fadeBack, 1);
                                        for (int row = 0; row < height; row++) {
                                            blendPixel(alpha, rgbs, (int) (row * width + col));
                                        }
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics2D g2D = canvasImage.createGraphics();
                                // A black fill replaces the start-image layer, so any alpha below
                                // 255 in the frame darkens toward black.
                                g2D.setPaint(Color.black);
                                g2D.fillRect(0, 0, imageWidth, imageHeight);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.dispose();

                                // Only the active phase's positions advance; the other pair stays
                                // where it is.
                                if (showBack <= width) {
                                    showFront += step;
                                    showBack += step;
                                } else {
                                    fadeFront -= step;
                                    fadeBack -= step;
                                }

                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // start image fades, then the target image appears
                        case 3: {
                            // The same parts as the previous case in the other order: while
                            // fadeBack >= 0, the start image vanishes into black from the right,
                            // then the target spreads from the left until showBack passes width.
                            double step = increase * (width * 12.0);
                            double fadeFront = width;
                            double fadeBack = fadeFront + width;
                            double showFront = 0.0;
                            double showBack = -width;

                            while (showBack <= width && !finished) {

                                frameImage.flush();
                                for (int col = 0; col < width; col++) {

                                    if (fadeBack >= 0.0) {
                                        // Mode 1 gives weight 1 left of fadeFront and 0 right of
                                        // fadeBack, so start pixels keep full alpha on the left
                                        // and turn black on the right as the pair moves left.
                                        float weight = rampWeight(col, fadeFront, fadeBack, 1);
                                        for (int row = 0; row < height; row++) {
                                            int offset = (int) (row * width + col);
                                            rgbs = fromPixels[offset];
                                            framePixels[offset] = (int) (255.0F * weight) << 24
                                                    | (rgbs >> 16 & 0xFF) << 16 | (rgbs >> 8 & 0xFF) << 8 | rgbs & 0xFF;
                                        }
                                    } else {
                                        // Mode 0 gives weight 1 right of showFront; 1 minus it
                                        // makes columns left of showBack fully target over the
                                        // black fill.
                                        float alpha = 1.0F - rampWeight(col, showFront, showBack, 0);
                                        for (int row = 0; row < height; row++) {
                                            blendPixel(alpha, rgbs, (int) (row * width + col));
                                        }
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics2D g2D = canvasImage.createGraphics();
                                g2D.setPaint(Color.black);
                                g2D.fillRect(0, 0, imageWidth, imageHeight);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.dispose();

                                if (fadeBack >= 0.0) {
                                    fadeFront -= step;
                                    fadeBack -= step;
                                } else {
                                    showFront += step;
                                    showBack += step;
                                }

                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }
                        default:
                            break;
                    }
                    break transition;

                // No frames here: the plain break leaves the switch but not the labelled block, so
                // the band wipe below renders effect 7 at full size, because prepareBuffers did
                // not shrink it.
                case 7:
                    // blended by the band wipe below
                    break;

                // Effect 8 grows or shrinks a shape around the middle; for direction 3, blendPixel
                // writes start pixels instead of target pixels.
                case 8:
                    switch (direction) {
                        // circle growing from the middle
                        case 0: {
                            // The radius is half the diagonal, so the circle reaches the corners:
                            // 400x300 gives 250. The soft ring is a fifth of that wide, and both
                            // edges grow by 1.5 * radius * increase until inner passes the radius.
                            double radius = Math.sqrt(width * width + height * height) / 2.0;
                            double step = increase * radius * 1.5;
                            double outer = 0.0;
                            double inner = outer - radius / 5.0;

                            while (inner <= radius && !finished) {

                                frameImage.flush();
                                for (int col = 0; col < width; col++) {
                                    for (int row = 0; row < height; row++) {
                                        // radialWeight is 0 inside inner, 1 outside outer and
                                        // linear between; 1 minus it fills the disc with the
                                        // target.
                                        blendPixel(1.0F - radialWeight(col, row, mx, my, outer, inner), rgbs,
                                                (int) (row * width + col));
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (inner > 0.0) {
                                    // The inner radius in canvas pixels, scaled by imageWidth /
                                    // width; the ellipse is a circle of that radius around the
                                    // canvas middle, with its bounds cut to whole pixels.
                                    double clipRadius = imageWidth * inner / width;
                                    Ellipse2D.Double circle = new Ellipse2D.Double((int) (mxImage - clipRadius),
                                            (int) (myImage - clipRadius), (int) (2.0 * clipRadius), (int) (2.0 * clipRadius));
                                    // GeneralPath wraps the ellipse as the Shape for the clip.
                                    g2D.setClip(new GeneralPath(circle));
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }

                                g2D.setClip(oldClip);
                                g2D.dispose();

                                outer += step;
                                inner += step;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // diamond growing from the middle
                        case 1: {
                            // Diamond: inner and outer both start at height. While inner is at or
                            // above three quarters of the height, only inner falls, so the ramp
                            // widens to about a quarter height; after that both fall together
                            // until outer passes 0.
                            double step = increase * height * 2.0;
                            double inner = height;
                            double outer = height;
                            while (outer >= 0.0 && !finished) {

                                frameImage.flush();

                                // In this case the positions change before the pixels are
                                // computed, so the first frame already uses moved values.
                                if (inner >= height - height / 4.0) {
                                    inner -= step;
                                } else {
                                    outer -= step;
                                    inner -= step;
                                }

                                for (int col = 0; col < width; col++) {
                                    for (int row = 0; row < height; row++) {
                                        int offset = (int) (row * width + col);
                                        // The weight is used as alpha directly: 1 inside the
                                        // diamond bounded by the outer-offset lines, falling to 0
                                        // at the inner-offset lines further out, and 0 beyond
                                        // them.
                                        float weight = diagonalBandWeight(col, row, tanA, inner, outer, mx, my);
                                        blendPixel(weight, rgbs, offset);
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                // The clip appears once outer drops below height, the value at
                                // which the diamond has no area.
                                if (outer < height) {
                                    double diag = imageWidth * outer / width;
                                    GeneralPath diamond = new GeneralPath();
                                    // The corners lie where the line y = -tanA * x + diag crosses
                                    // the middle row and the middle column, mirrored for the right
                                    // and bottom corners. Example: a 400x300 canvas with outer 300
                                    // gives diag 300, a left corner at x 201.3 and a top corner at
                                    // y 150.75, so the diamond is still a point near the middle.
                                    diamond.moveTo((myImage - 1.0 - diag) / -tanA, myImage - 1.0);
                                    diamond.lineTo(mxImage - 1.0, -tanA * (mxImage - 1.0) + diag);
                                    diamond.lineTo(imageWidth - (myImage - 1.0 - diag) / -tanA - 1.0, myImage - 1.0);
                                    diamond.lineTo(mxImage - 1.0, imageHeight - 1 - (-tanA * (mxImage - 1.0) + diag));
                                    diamond.closePath();
                                    g2D.setClip(diamond);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }

                                g2D.setClip(oldClip);
                                g2D.dispose();
                                panel.repaint();

                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // cross opening from the middle
                        case 2: {
                            // Cross: the left and right ramps start at the middle column with an
                            // eighth of the width as ramp, the top and bottom ones at the middle
                            // row with an eighth of the height, and they move outward by 0.9 of
                            // the width or height times increase until leftFront passes column 0.
                            double stepY = height * increase * 0.9;
                            double stepX = width * increase * 0.9;
                            double leftEdge = mx;
                            double leftFront = leftEdge + width / 8.0;
                            double rightEdge = mx;
                            double rightBack = rightEdge - width / 8.0;
                            double topEdge = my;
                            double topFront = topEdge + height / 8.0;
                            double bottomEdge = my;
                            double bottomBack = bottomEdge - height / 8.0;

                            while (leftFront >= 0.0 && !finished) {
                                frameImage.flush();
                                for (int col = 0; col < width; col++) {
                                    for (int row = 0; row < height; row++) {
                                        int offset = (int) (row * width + col);
                                        // crossWeight ramps along columns in the top and bottom
                                        // triangles between the diagonals and along rows in the
                                        // side triangles, so 1 minus it shows the target as a plus
                                        // whose vertical bar widens sideways and whose horizontal
                                        // bar widens up and down.
                                        blendPixel(1.0F - crossWeight(col, row, tanA, mx, my, leftEdge, leftFront,
                                                rightEdge, rightBack, topEdge, topFront, bottomEdge, bottomBack), rgbs, offset);
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();

                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                // The clip is drawn once leftFront has moved left of the middle
                                // column; armX and armY are the left and top fronts, both scaled
                                // by imageWidth / width.
                                if (leftFront < mx) {

                                    double armX = imageWidth * leftFront / width;
                                    double armY = imageWidth * topFront / width;

                                    // Twelve corners trace a plus sign: a vertical bar from armX
                                    // to imageWidth - armX over the full height, joined with a
                                    // horizontal bar from armY to imageHeight - armY over the full
                                    // width.
                                    GeneralPath cross = new GeneralPath();
                                    cross.moveTo(armX - 1.0, 0.0);
                                    cross.lineTo(armX - 1.0, armY - 1.0);
                                    cross.lineTo(0.0, armY - 1.0);
                                    cross.lineTo(0.0, imageHeight - armY - 1.0);
                                    cross.lineTo(armX - 1.0, imageHeight - armY - 1.0);
                                    cross.lineTo(armX - 1.0, imageHeight - 1);
                                    cross.lineTo(imageWidth - armX - 1.0, imageHeight - 1);
                                    cross.lineTo(imageWidth - armX - 1.0, imageHeight - armY - 1.0);
                                    cross.lineTo(imageWidth - 1, imageHeight - armY - 1.0);
                                    cross.lineTo(imageWidth - 1, armY - 1.0);
                                    cross.lineTo(imageWidth - armX - 1.0, armY - 1.0);
                                    cross.lineTo(imageWidth - armX - 1.0, 0.0);
                                    cross.closePath();

                                    g2D.setClip(cross);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }

                                g2D.setClip(oldClip);
                                g2D.dispose();

                                leftEdge -= stepX;
                                leftFront -= stepX;
                                rightEdge += stepX;
                                rightBack += stepX;
                                topEdge -= stepY;
                                topFront -= stepY;
                                bottomEdge += stepY;
                                bottomBack += stepY;
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                            finished = true;
                            break;
                        }

                        // box closing from the borders to the middle
                        case 3: {
                            // Box closing: the outer edges start at the borders with a ramp of 2
                            // percent of the size inward, and both move toward the middle by 1.1 *
                            // mx or my times increase until left passes the middle column.
                            double limit = mx;
                            float left = 0.0F;
                            float leftInner = left + 0.02F * (float) width;
                            float top = 0.0F;
                            float topInner = top + 0.02F * (float) height;

                            while (left <= limit && !finished) {

                                frameImage.flush();
                                for (int col = 0; col < width; col++) {
                                    for (int row = 0; row < height; row++) {
                                        // blockWeight is used as alpha directly and blendPixel
                                        // reads start pixels here, so the start image stays opaque
                                        // inside the inner rectangle and fades out across the ramp
                                        // toward the outer edge, where the target shows
                                        // underneath.
                                        blendPixel(blockWeight(col, row, left, leftInner, top, topInner, tanA), rgbs,
                                                (int) (row * width + col));
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();

                                Graphics g2D = canvasImage.getGraphics();
                                // The layer order is reversed in this case: the target goes under
                                // the frame, and the start image is redrawn sharp inside the inner
                                // rectangle.
                                g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                // leftInner starts at 2 percent of the width and only grows, so
                                // for a positive width the clip is drawn in every frame.
                                if (leftInner > 0.0F) {
                                    double clipX = imageWidth * leftInner / width;
                                    double clipY = imageWidth * topInner / width;
                                    // The rectangle is inset by clipX from left and right and by
                                    // clipY from top and bottom, and is one pixel narrower and
                                    // shorter; clipY is scaled by imageWidth / width.
                                    g2D.setClip((int) clipX, (int) clipY, (int) (imageWidth - clipX * 2.0 - 1.0),
                                            (int) (imageHeight - clipY * 2.0 - 1.0));
                                    g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                }

                                g2D.setClip(oldClip);
                                g2D.dispose();

                                left = (float) (left + mx * increase * 1.1);
                                leftInner = (float) (leftInner + mx * increase * 1.1);
                                top = (float) (top + my * increase * 1.1);
                                topInner = (float) (topInner + my * increase * 1.1);
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // box growing from the middle
                        case 4: {
                            // Box growing: the outer edges start at the middle with the inner ones
                            // 2 percent past it, and all move outward by 1.2 * mx or my times
                            // increase until leftInner passes column 0.
                            float left = (float) mx;
                            float leftInner = left + 0.02F * (float) width;
                            float top = (float) my;
                            float topInner = top + 0.02F * (float) height;

                            while (leftInner >= 0.0 && !finished) {

                                frameImage.flush();
                                for (int col = 0; col < width; col++) {
                                    for (int row = 0; row < height; row++) {
                                        int offset = (int) (row * width + col);
                                        // Here blendPixel reads target pixels: inside the inner
                                        // rectangle the weight is 1, and across the ramp it falls
                                        // from 1 to 0 toward the outer edge.
                                        blendPixel(blockWeight(col, row, left, leftInner, top, topInner, tanA), rgbs, offset);
                                    }
                                }

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // This case paints the canvas without flushing it first; the
                                // layers are the same as in the other growing shapes.
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                // The clip needs leftInner left of the middle; before that, the
                                // inner rectangle has no width.
                                if (leftInner < mx) {
                                    double clipX = imageWidth * leftInner / width;
                                    double clipY = imageWidth * topInner / width;
                                    g2D.setClip((int) clipX, (int) clipY, (int) (imageWidth - clipX * 2.0 - 1.0),
                                            (int) (imageHeight - clipY * 2.0 - 1.0));
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }

                                g2D.setClip(oldClip);
                                g2D.dispose();
                                left = (float) (left - mx * increase * 1.2);
                                leftInner = (float) (leftInner - mx * increase * 1.2);
                                top = (float) (top - my * increase * 1.2);
                                topInner = (float) (topInner - my * increase * 1.2);

                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }

                            finished = true;
                            break;
                        }
                        default:
                            break;
                    }
                    break transition;

                // brightening of the start image, then fading to the target image
                case 11: {
                    // Effect 11 adds one brightness shift to every channel: the shift rises while
                    // the start image is shown, then the target is shown and the shift falls back.
                    // quad holds 1 plus the current level.
                    float quad = 1.0F;
                    // The first level step, capped at 1: increase 0.1 gives 0.5.
                    double fadeIn = increase * 5.0 <= 1.0 ? increase * 5.0 : 1.0;
                    double fadeOut = 1.0;

                    while (fadeOut >= 0.0 && !finished) {

                        frameImage.flush();
                        // gamma level
                        int shift = (int) (255.0F * (quad - 1.0F) - 2.0F + 0.5);
                        // The shift is 255 * (quad - 1) minus 2, plus 0.5, truncated: quad 1.5
                        // gives (int)(127.5 - 1.5) = 126, and quad 1 gives -1.
                        for (int col = 0; col < width; col++) {

                            for (int row = 0; row < height; row++) {
                                int offset = (int) (row * width + col);

                                // The source switches to the target once fadeIn exceeds 1; the
                                // test reads fadeIn as the previous frame left it.
                                if (fadeIn <= 1.0) {
                                    if (fromPixels != null) {
                                        rgbs = fromPixels[offset];
                                    }
                                } else if (toPixels != null) {
                                    rgbs = toPixels[offset];
                                }
                                int red = (rgbs >> 16 & 0xFF) + shift;
                                int green = (rgbs >> 8 & 0xFF) + shift;
                                int blue = (rgbs & 0xFF) + shift;

                                if (framePixels != null) {
                                    // Checked for every pixel, so a stop from another thread ends
                                    // even a half-built frame; the return skips the rest of the
                                    // method, including release at its end, and when started
                                    // through run, the finally block still calls release.
                                    if (finished) {
                                        return;
                                    }
                                    // Each channel is capped at 255 and the alpha byte is set to
                                    // 255, so the frame fully covers the canvas.
                                    framePixels[offset] = 0xFF000000 | ((red > 255 ? 255 : red) & 0xFF) << 16
                                            | ((green > 255 ? 255 : green) & 0xFF) << 8 | (blue > 255 ? 255 : blue) & 0xFF;
                                }
                            }
                        }

                        // The new level is set after the pixels, so each frame is drawn with the
                        // previous frame's level. Example with increase 0.1: frame 1 uses quad 1,
                        // then quad becomes 1.5 and fadeIn 1.25, so frame 2 shows the target with
                        // shift 126.
                        if (fadeIn <= 1.0) {
                            quad = (float) (1.0 + fadeIn);
                            fadeIn += increase * 5.0 * 1.5 <= 1.0 ? increase * 5.0 * 1.5 : 1.0;
                        } else {
                            // In the second phase the level starts at 2, from the full fadeOut of
                            // 1, and falls by 1.875 * increase per frame; the loop ends when
                            // fadeOut goes below 0.
                            quad = (float) (1.0 + fadeOut);
                            fadeOut -= increase * 1.25 * 1.5 <= 1.0 ? increase * 1.25 * 1.5 : 1.0;
                        }

                        // paused
                        while (paused) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        canvasImage.flush();
                        Graphics g2D = canvasImage.getGraphics();
                        // The frame is opaque, so it alone replaces the canvas content.
                        g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);
                        g2D.dispose();
                        panel.repaint();
                        try {
                            Thread.sleep(frameDelayMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    finished = true;
                    break transition;
                }

                // tiles appearing in the order of the lookup tables
                case 12: {
                    // Effect 12 reveals tiles of a 54 by 42 grid in an order read from the lookup
                    // tables; the number of steps is the length of LookupTables.values.
                    int steps = LookupTables.values.length;
                    int tileStep = 0;
                    double tileWidth = width / 54.0;
                    double tileHeight = height / 42.0;
                    // frameShare is the share of a painted frame that one iteration stands for,
                    // and progress grows by 3 / frameShare per iteration. Example: duration 500
                    // and timeScale 28 give frameShare 0.496 and a progress step of about 6, so
                    // every iteration completes a step.
                    double frameShare = duration / timeScale / 36.0;
                    double elapsed = 0.0;
                    double progress = 0.0;

                    while (tileStep < steps && !finished) {
                        frameImage.flush();

                        progress += 3.0 / frameShare;
                        // Only the tiles of the current step are written; the rest of framePixels
                        // keeps what earlier iterations and prepareBuffers put there, so earlier
                        // tiles stay visible.
                        drawTileGrid(tileWidth, tileHeight, tileStep, (float) progress);

                        // Once progress exceeds 1 the step's tiles are fully opaque, so the next
                        // iteration moves on to the next step.
                        if (progress > 1.0) {
                            tileStep++;
                            progress = 0.0;
                        }

                        elapsed += frameShare;
                        // only paint once a whole frame share is collected
                        if (elapsed < 1.0) {
                            // Skipping the paint and the sleep lets several steps be computed per
                            // painted frame when frameShare is below 1; with 0.496, every third
                            // iteration paints. This loop has no pause check.
                            continue;
                        }

                        Graphics g2D = canvasImage.getGraphics();
                        // The canvas receives only the frame; pixels the tiles have not reached
                        // still hold the start image drawn by prepareBuffers.
                        g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);
                        g2D.dispose();
                        panel.repaint();

                        try {
                            Thread.sleep(frameDelayMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        elapsed = 0.0;
                    }

                    finished = true;
                    break transition;
                }

                // clock wipe
                case 15: {
                    // Effect 15 sweeps the target around the middle like a clock hand: direction 0
                    // goes clockwise from the top, any other value except 2 uses the
                    // counterclockwise setup, and direction 2 turns both halves at once from the
                    // top to the bottom.
                    if (direction != 2) {
                        double startDeg;
                        double endDeg;
                        double startAngle;
                        double endAngle;
                        if (direction == 0) {
                            // The soft edge is 20 degrees wide, from endDeg to startDeg; the
                            // degrees are clamped to 0..360 before they become radians, so
                            // endAngle stays 0 while endDeg is negative.
                            startDeg = 0.0;
                            endDeg = -20.0;
                            startAngle = (startDeg >= 360.0 ? 360.0 : startDeg) / 180.0 * Math.PI;
                            endAngle = (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI;
                        } else {
                            startDeg = 360.0;
                            endDeg = 380.0;
                            startAngle = (startDeg <= 0.0 ? 0.0 : startDeg) / 180.0 * Math.PI;
                            // In this direction the end angle is capped at 359 degrees rather than
                            // 360.
                            endAngle = (endDeg >= 360.0 ? 359.0 : endDeg) / 180.0 * Math.PI;
                        }
                        // The loop runs half a step past the full turn so the last edge leaves the
                        // frame. Example: increase 0.02 moves both edges 9.6 degrees per frame, so
                        // endDeg climbs from -20 past 363.6 in 40 frames.
                        while ((direction == 0 ? endDeg <= 360.0 + 180.0 * increase : endDeg >= 0.0 - 180.0 * increase)
                                && !finished) {

                            GeneralPath wedge;
                            if (direction == 0) {
                                // The clip wedge covers the angles from the top round to endDeg;
                                // it is null until endDeg turns positive.
                                wedge = wedgePath(imageWidth, imageHeight, endDeg, endAngle);
                            } else {
                                wedge = wedgePathReversed(imageWidth, imageHeight, endDeg, endAngle);
                            }
                            frameImage.flush();

                            for (int col = 0; col < width; col++) {
                                for (int row = 0; row < height; row++) {
                                    int offset = (int) (row * width + col);
                                    // clockWeight gets the same direction. With 0 the weight is 1
                                    // past startAngle and 0 before endAngle, so 1 minus it shows
                                    // the target behind the edge; with 1 it is 1 past endAngle and
                                    // is used as it is.
                                    float weight = clockWeight(col, row, (int) mx, (int) my, direction, startAngle, endAngle);
                                    if (direction == 0) {
                                        blendPixel(1.0F - weight, rgbs, offset);
                                    } else {
                                        blendPixel(weight, rgbs, offset);
                                    }
                                }
                            }

                            if (direction == 0) {
                                // Each frame adds 480 * increase degrees to both edges, so a full
                                // run of increase steps covers 480 degrees.
                                startDeg += 480.0 * increase;
                                endDeg += 480.0 * increase;
                                startAngle = (startDeg >= 360.0 ? 360.0 : startDeg) / 180.0 * Math.PI;
                                endAngle = (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI;
                            } else {
                                startDeg -= 480.0 * increase;
                                endDeg -= 480.0 * increase;
                                startAngle = (startDeg <= 0.0 ? 0.0 : startDeg) / 180.0 * Math.PI;
                                endAngle = (endDeg >= 360.0 ? 359.0 : endDeg) / 180.0 * Math.PI;
                            }

                            // paused
                            while (paused) {
                                try {
                                    Thread.sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            canvasImage.flush();
                            Graphics g2D = canvasImage.getGraphics();
                            g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                            g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                            if (wedge != null) {
                                // sets the drawing area
                                g2D.setClip(wedge);
                                g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                            }

                            g2D.setClip(oldClip);
                            g2D.dispose();
                            panel.repaint();
                            try {
                                Thread.sleep(frameDelayMillis);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        finished = true;
                        break transition;
                    }

                    // both halves turning towards the bottom
                    double rightStartDeg = 0.0;
                    // The right side starts like the clockwise case and the left side like the
                    // counterclockwise case, each with a 20 degree edge; the left end angle is
                    // capped at 359 degrees.
                    double rightEndDeg = -20.0;
                    double rightStartAngle = (rightStartDeg >= 360.0 ? 360.0 : rightStartDeg) / 180.0 * Math.PI;
                    double rightEndAngle = (rightEndDeg <= 0.0 ? 0.0 : rightEndDeg) / 180.0 * Math.PI;
                    double leftStartDeg = 360.0;
                    double leftEndDeg = 380.0;
                    double leftStartAngle = (leftStartDeg <= 0.0 ? 0.0 : leftStartDeg) / 180.0 * Math.PI;
                    double leftEndAngle = (leftEndDeg >= 360.0 ? 359.0 : leftEndDeg) / 180.0 * Math.PI;

                    // Both sides move the same amount in opposite senses, so they pass 180
                    // degrees, plus or minus half a step, in the same frame.
                    while ((rightEndDeg <= 180.0 + 180.0 * increase || leftEndDeg >= 180.0 - 180.0 * increase) && !finished) {

                        // One path holds both wedges, the right edge at rightEndAngle measured
                        // clockwise and the left edge at leftEndAngle; it is null until
                        // rightEndDeg is positive.
                        GeneralPath wedge = wedgePathWide(imageWidth, imageHeight, rightEndDeg, rightEndAngle, leftEndAngle);
                        frameImage.flush();

                        for (int col = 0; col < width; col++) {
                            for (int row = 0; row < height; row++) {
                                int offset = (int) (row * width + col);
                                // The centre pixel is copied straight from the target, so it needs
                                // no angle.
                                if (col == (int) mx && row == (int) my) {
                                    if (framePixels != null && toPixels != null) {
                                        framePixels[offset] = toPixels[offset];
                                    }
                                } else if (col >= (int) mx) {
                                    // The right half uses the clockwise rule and the left half the
                                    // counterclockwise one, each with its own pair of angles;
                                    // clockWeight's mode 2 picks the rule by column again, using
                                    // the same middle.
                                    blendPixel(1.0F - clockWeight(col, row, (int) mx, (int) my, direction,
                                            rightStartAngle, rightEndAngle), rgbs, offset);
                                } else {
                                    float weight = clockWeight(col, row, (int) mx, (int) my, direction,
                                            leftStartAngle, leftEndAngle);
                                    blendPixel(weight, rgbs, offset);
                                }
                            }
                        }

                        // Each side turns 300 * increase degrees per frame and stops near 180, the
                        // bottom.
                        rightStartDeg += 300.0 * increase;
                        rightEndDeg += 300.0 * increase;
                        rightStartAngle = (rightStartDeg >= 360.0 ? 360.0 : rightStartDeg) / 180.0 * Math.PI;
                        rightEndAngle = (rightEndDeg <= 0.0 ? 0.0 : rightEndDeg) / 180.0 * Math.PI;
                        leftStartDeg -= 300.0 * increase;
                        leftEndDeg -= 300.0 * increase;
                        leftStartAngle = (leftStartDeg <= 0.0 ? 0.0 : leftStartDeg) / 180.0 * Math.PI;
                        leftEndAngle = (leftEndDeg >= 360.0 ? 359.0 : leftEndDeg) / 180.0 * Math.PI;

                        // paused
                        while (paused) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        canvasImage.flush();
                        Graphics g2D = canvasImage.getGraphics();
                        g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                        g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                        if (wedge != null) {
                            // sets the drawing area
                            g2D.setClip(wedge);
                            g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                        }

                        g2D.setClip(oldClip);
                        g2D.dispose();
                        panel.repaint();
                        try {
                            Thread.sleep(frameDelayMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    finished = true;
                    break transition;
                }

                // wheel wipes
                case 16:
                    // Effect 16 sweeps one, two, three, four or eight soft-edged spokes around the
                    // middle; after the switch, a plain break leads to the band wipe, whose loop
                    // then finds finished already true.
                    switch (direction) {
                        // one spoke
                        case 0: {
                            // The same 20 degree edge and clockwise sweep as effect 15's direction
                            // 0.
                            double startDeg = 0.0;
                            double endDeg = -20.0;
                            double startAngle = (startDeg >= 360.0 ? 360.0 : startDeg) / 180.0 * Math.PI;
                            double endAngle = (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI;
                            // Unlike effect 15, the loop runs a full step past 360 degrees instead
                            // of half a step.
                            while (endDeg <= 360.0 + 360.0 * increase && !finished) {

                                GeneralPath wedge = wedgePath(imageWidth, imageHeight, endDeg, endAngle);
                                frameImage.flush();

                                for (int col = 0; col < width; col++) {
                                    for (int row = 0; row < height; row++) {
                                        int offset = (int) (row * width + col);
                                        blendPixel(1.0F - clockWeight(col, row, (int) mx, (int) my, 0, startAngle, endAngle),
                                                rgbs, offset);
                                    }
                                }

                                startDeg += 480.0 * increase;
                                endDeg += 480.0 * increase;
                                startAngle = (startDeg >= 360.0 ? 360.0 : startDeg) / 180.0 * Math.PI;
                                endAngle = (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI;

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (wedge != null) {
                                    g2D.setClip(wedge);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }

                                g2D.setClip(oldClip);
                                g2D.dispose();
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            finished = true;
                            break;
                        }

                        // two spokes
                        case 1: {
                            // Two opposite spokes with a 15 degree edge: the right half uses the
                            // angles as they are and the left half the same angles plus 180, so
                            // each covers half a turn; the loop ends just past 180 degrees.
                            double startDeg = 8.0;
                            double endDeg = -7.0;
                            while (endDeg <= 180.0 + 180.0 * increase && !finished) {

                                // spokePath receives endDeg and the clamped end angle; it returns
                                // null until endDeg is positive.
                                GeneralPath spokes = spokePath(imageWidth, imageHeight, endDeg,
                                        (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI);
                                frameImage.flush();

                                for (int col = 0; col < width; col++) {
                                    for (int row = 0; row < height; row++) {
                                        double startAngle;
                                        double endAngle;
                                        if (col >= (int) mx) {
                                            startAngle = (startDeg >= 360.0 ? 360.0 : startDeg) / 180.0 * Math.PI;
                                            endAngle = (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI;
                                        } else {
                                            startAngle = (startDeg + 180.0 >= 360.0 ? 360.0 : startDeg + 180.0) / 180.0
                                                    * Math.PI;
                                            endAngle = (endDeg + 180.0 <= 0.0 ? 0.0 : endDeg + 180.0) / 180.0 * Math.PI;
                                        }
                                        blendPixel(1.0F - clockWeight(col, row, (int) mx, (int) my, 0, startAngle, endAngle),
                                                rgbs, (int) (row * width + col));
                                    }
                                }

                                startDeg += 280.0 * increase;
                                endDeg += 280.0 * increase;

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (spokes != null) {
                                    // sets the drawing area
                                    g2D.setClip(spokes);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }

                                g2D.setClip(oldClip);
                                g2D.dispose();
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // three spokes
                        case 2: {
                            // Three spokes split the turn at the lower corners: cornerDeg is the
                            // angle from straight up to the top right corner, 53.13 for a 400x300
                            // frame. The upper spoke sweeps 0 to 180 - cornerDeg, the bottom one
                            // 180 - cornerDeg to 180 + cornerDeg, and the left one 180 + cornerDeg
                            // to 360.
                            double cornerDeg = Math.toDegrees(Math.atan(width / height));
                            double startDeg = 0.0;
                            double endDeg = -15.0;
                            double sideDeg = 0.0;
                            // sideLag scales the 15 degree edge by the bottom spoke's relative
                            // speed, 2 * cornerDeg / (180 - cornerDeg); for 400x300 that is 30 *
                            // 53.13 / 126.87 = 12.56 degrees.
                            double sideLag = 30.0 * cornerDeg / (180.0 - cornerDeg);

                            while (endDeg <= 180.0 - cornerDeg && !finished) {
                                // Computed once per frame, since it does not depend on the pixel.
                                double bottomEndAngle = (sideDeg + (180.0 - cornerDeg) - sideLag <= 0.0 ? 0.0
                                        : sideDeg + (180.0 - cornerDeg) - sideLag) / 180.0 * Math.PI;

                                // the vector path
                                GeneralPath split = splitPath(imageWidth, imageHeight, endDeg,
                                        (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI,
                                        (sideDeg - sideLag <= 0.0 ? 0.0 : sideDeg - sideLag) / 180.0 * Math.PI);

                                frameImage.flush();

                                // pixel manipulation
                                for (int col = 0; col < width; col++) {
                                    for (int row = 0; row < height; row++) {
                                        // diagDown and diagUp are the two diagonals' rows at this
                                        // column. Pixels right of the middle column and on or
                                        // above the main diagonal belong to the upper spoke, those
                                        // below both diagonals to the bottom spoke, and the rest
                                        // to the left spoke.
                                        int diagDown = (int) (tanA * col);
                                        int diagUp = (int) (-tanA * col + height);
                                        double startAngle;
                                        double endAngle;
                                        if (col >= (int) mx && row <= diagDown) {
                                            startAngle = (startDeg >= 360.0 ? 360.0 : startDeg) / 180.0 * Math.PI;
                                            endAngle = (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI;
                                        } else if (row > diagDown && row > diagUp) {
                                            startAngle = (sideDeg + (180.0 - cornerDeg) >= 360.0 ? 360.0
                                                    : sideDeg + (180.0 - cornerDeg)) / 180.0 * Math.PI;
                                            endAngle = bottomEndAngle;
                                        } else {
                                            startAngle = (startDeg + (180.0 + cornerDeg) >= 360.0 ? 360.0
                                                    : startDeg + (180.0 + cornerDeg)) / 180.0 * Math.PI;
                                            endAngle = (endDeg + (180.0 + cornerDeg) <= 0.0 ? 0.0
                                                    : endDeg + (180.0 + cornerDeg)) / 180.0 * Math.PI;
                                        }
                                        blendPixel(1.0F - clockWeight(col, row, (int) mx, (int) my, 0, startAngle, endAngle),
                                                rgbs, (int) (row * width + col));
                                    }
                                }

                                // Per frame the upper and left spokes turn (180 - cornerDeg) * 1.5
                                // * increase and the bottom one 2 * cornerDeg * 1.5 * increase, so
                                // all three cover their sectors in the same number of frames.
                                startDeg += (180.0 - cornerDeg) * increase * 1.5;
                                endDeg += (180.0 - cornerDeg) * increase * 1.5;
                                sideDeg += 2.0 * cornerDeg * increase * 1.5;

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (split != null) {
                                    // sets the drawing area
                                    g2D.setClip(split);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }

                                g2D.setClip(oldClip);
                                g2D.dispose();
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            finished = true;
                            break;
                        }

                        // four spokes
                        case 3: {
                            // Four spokes, one per quadrant, each sweeping 90 degrees from 12, 3,
                            // 6 or 9 o'clock with a 15 degree edge; the loop ends when endDeg
                            // passes 90.
                            double startDeg = 8.0;
                            double endDeg = -7.0;

                            while (endDeg <= 90.0 && !finished) {

                                // fanPath draws the four wedges as one path; it is null until
                                // endDeg is positive.
                                GeneralPath fan = fanPath(imageWidth, imageHeight, endDeg,
                                        (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI);
                                frameImage.flush();

                                // pixel counting
                                for (int col = 0; col < width; col++) {
                                    for (int row = 0; row < height; row++) {
                                        double startAngle;
                                        double endAngle;
                                        // The quadrant decides the offset added to both angles: 0
                                        // for top right, 90 for bottom right, 180 for bottom left
                                        // and 270 for top left.
                                        if (col >= (int) mx) {
                                            if (row <= (int) my) {
                                                startAngle = (startDeg >= 360.0 ? 360.0 : startDeg) / 180.0 * Math.PI;
                                                endAngle = (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI;
                                            } else {
                                                startAngle = (startDeg + 90.0 >= 360.0 ? 360.0 : startDeg + 90.0) / 180.0
                                                        * Math.PI;
                                                endAngle = (endDeg + 90.0 <= 0.0 ? 0.0 : endDeg + 90.0) / 180.0 * Math.PI;
                                            }
                                        } else if (row >= (int) my) {
                                            startAngle = (startDeg + 180.0 >= 360.0 ? 360.0 : startDeg + 180.0) / 180.0
                                                    * Math.PI;
                                            endAngle = (endDeg + 180.0 <= 0.0 ? 0.0 : endDeg + 180.0) / 180.0 * Math.PI;
                                        } else {
                                            startAngle = (startDeg + 270.0 >= 360.0 ? 360.0 : startDeg + 270.0) / 180.0
                                                    * Math.PI;
                                            endAngle = (endDeg + 270.0 <= 0.0 ? 0.0 : endDeg + 270.0) / 180.0 * Math.PI;
                                        }
                                        blendPixel(1.0F - clockWeight(col, row, (int) mx, (int) my, 0, startAngle, endAngle),
                                                rgbs, (int) (row * width + col));
                                    }
                                }

                                startDeg += 150.0 * increase;
                                endDeg += 150.0 * increase;

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (fan != null) {
                                    g2D.setClip(fan);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }
                                g2D.setClip(oldClip);
                                g2D.dispose();
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }

                        // eight spokes
                        case 4: {
                            // Eight spokes: four corner spokes start at 0, 180 - cornerDeg, 180
                            // and 360 - cornerDeg and each sweeps cornerDeg degrees; four side
                            // spokes start at cornerDeg, 90, 180 + cornerDeg and 270 and each
                            // sweeps 90 - cornerDeg; all finish together when endDeg passes
                            // cornerDeg.
                            double cornerDeg = Math.toDegrees(Math.atan(width / height));
                            double cornerAngle = Math.atan(width / height);
                            double startDeg = 0.0;
                            double endDeg = startDeg - 10.0;
                            double sideDeg = 0.0;
                            // The side spokes' edge is the 10 degree corner edge scaled by their
                            // relative speed, (90 - cornerDeg) / cornerDeg: 400x300 gives 36.87 *
                            // 10 / 53.13 = 6.94 degrees.
                            double sideLag = (90.0 - cornerDeg) * 10.0 / cornerDeg;
                            double limit = cornerDeg;

                            while (endDeg <= limit && !finished) {
                                // starPath gets the corner spoke angle, the side spoke angle less
                                // its lag, and the diagonal's angle from vertical.
                                GeneralPath star = starPath(imageWidth, imageHeight, endDeg,
                                        (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI,
                                        (sideDeg - sideLag <= 0.0 ? 0.0 : sideDeg - sideLag) / 180.0 * Math.PI, cornerAngle);

                                frameImage.flush();

                                // pixel counting
                                for (int col = 0; col < width; col++) {
                                    for (int row = 0; row < height; row++) {
                                        // The middle row and column and both diagonals cut the
                                        // frame into eight triangles, one per spoke; each branch
                                        // below picks the start offset for one of them.
                                        int diagDown = (int) (tanA * col);
                                        int diagUp = (int) (-tanA * col + height);
                                        double startAngle;
                                        double endAngle;
                                        if (col >= (int) mx && row <= (int) my) { // right upper part
                                            if (row <= diagUp) {
                                                startAngle = (startDeg >= 360.0 ? 360.0 : startDeg) / 180.0 * Math.PI;
                                                endAngle = (endDeg <= 0.0 ? 0.0 : endDeg) / 180.0 * Math.PI;
                                            } else {
                                                startAngle = (sideDeg + cornerDeg >= 360.0 ? 360.0 : sideDeg + cornerDeg)
                                                        / 180.0 * Math.PI;
                                                endAngle = (sideDeg + cornerDeg - sideLag <= 0.0 ? 0.0
                                                        : sideDeg + cornerDeg - sideLag) / 180.0 * Math.PI;
                                            }
                                        } else if (col >= (int) mx && row >= (int) my) { // right lower part
                                            if (row <= diagDown) {
                                                startAngle = (sideDeg + 90.0 >= 360.0 ? 360.0 : sideDeg + 90.0) / 180.0
                                                        * Math.PI;
                                                endAngle = (sideDeg + 90.0 - sideLag <= 0.0 ? 0.0 : sideDeg + 90.0 - sideLag)
                                                        / 180.0 * Math.PI;
                                            } else {
                                                startAngle = (startDeg + 180.0 - cornerDeg >= 360.0 ? 360.0
                                                        : startDeg + 180.0 - cornerDeg) / 180.0 * Math.PI;
                                                endAngle = (endDeg + 180.0 - cornerDeg <= 0.0 ? 0.0
                                                        : endDeg + 180.0 - cornerDeg) / 180.0 * Math.PI;
                                            }
                                        } else if (col <= (int) mx && row >= (int) my) { // left lower part
                                            if (row >= diagUp) {
                                                startAngle = (startDeg + 180.0 >= 360.0 ? 360.0 : startDeg + 180.0) / 180.0
                                                        * Math.PI;
                                                endAngle = (endDeg + 180.0 <= 0.0 ? 0.0 : endDeg + 180.0) / 180.0 * Math.PI;
                                            } else {
                                                startAngle = (sideDeg + 180.0 + cornerDeg >= 360.0 ? 360.0
                                                        : sideDeg + 180.0 + cornerDeg) / 180.0 * Math.PI;
                                                endAngle = (sideDeg + 180.0 + cornerDeg - sideLag <= 0.0 ? 0.0
                                                        : sideDeg + 180.0 + cornerDeg - sideLag) / 180.0 * Math.PI;
                                            }
                                        } else if (row >= diagDown) { // left upper part
                                            startAngle = (sideDeg + 270.0 >= 360.0 ? 360.0 : sideDeg + 270.0) / 180.0
                                                    * Math.PI;
                                            endAngle = (sideDeg + 270.0 - sideLag <= 0.0 ? 0.0 : sideDeg + 270.0 - sideLag)
                                                    / 180.0 * Math.PI;
                                        } else {
                                            startAngle = (360.0 - cornerDeg + startDeg >= 360.0 ? 360.0
                                                    : 360.0 - cornerDeg + startDeg) / 180.0 * Math.PI;
                                            endAngle = (360.0 - cornerDeg + endDeg <= 0.0 ? 0.0
                                                    : 360.0 - cornerDeg + endDeg) / 180.0 * Math.PI;
                                        }
                                        blendPixel(1.0F - clockWeight(col, row, (int) mx, (int) my, 0, startAngle, endAngle),
                                                rgbs, (int) (row * width + col));
                                    }
                                }

                                // Corner spokes advance cornerDeg * 1.8 * increase per frame and
                                // side spokes (90 - cornerDeg) * 1.8 * increase.
                                startDeg += cornerDeg * increase * 1.8;
                                endDeg += cornerDeg * increase * 1.8;
                                sideDeg += (90.0 - cornerDeg) * increase * 1.8;

                                // paused
                                while (paused) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                canvasImage.flush();
                                Graphics g2D = canvasImage.getGraphics();
                                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);

                                if (star != null) {
                                    // sets the drawing area
                                    g2D.setClip(star);
                                    g2D.drawImage(toImage, 0, 0, imageWidth, imageHeight, null);
                                }

                                g2D.setClip(oldClip);
                                g2D.dispose();
                                panel.repaint();
                                try {
                                    Thread.sleep(frameDelayMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            finished = true;
                            break;
                        }
                        default:
                            break;
                    }
                    // A plain break: it leaves the switch but stays inside the labelled block, so
                    // the band wipe code below follows.
                    break;

                // Unknown effects render nothing; the block is left and release runs.
                default:
                    break transition;
            } // end switch


            /*
             * Band wipe, used by effect 7 and after effect 16.
             */
            int group = 0;
            // The band wipe runs the 12 band groups of the lookup tables in turn; within a group,
            // five bands fade in, each 1/60 of the width for direction 1 and of the height
            // otherwise.
            double gap;

            if (direction == 1) { // column solution, vertical
                gap = width / 60.0;
            } else {
                gap = height / 60.0;
            }

            // Each band ramps over 255 pixels, so a group is done once shift has grown by the band
            // width plus 255. Example: height 300 gives gap 5 and span 260; increase 0.01 moves
            // shift by 31.2 per frame, so each group takes 9 frames.
            double span = gap + 255.0;
            double shift = 0.0;

            while (group < 12 && !finished) {

                frameImage.flush();
                // Paint each band regarding position and 255 for direction
                drawTileRows(gap, shift, group);
                // Shift advances by 12 * span * increase, so the 12 groups together take about one
                // full run.
                shift += 12.0 * span * increase;
                // Moving to the next group resets shift; pixels written for earlier groups change
                // again only if a later group covers them.
                if (shift > span) {
                    group++;
                    shift = 0.0;
                }

                // paused
                while (paused) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                canvasImage.flush();
                Graphics g2D = canvasImage.getGraphics();
                // Pixels that no band has reached keep the start image from prepareBuffers and are
                // drawn over the start image on the canvas.
                g2D.drawImage(fromImage, 0, 0, imageWidth, imageHeight, null);
                g2D.drawImage(frameImage, 0, 0, imageWidth, imageHeight, null);
                g2D.dispose();
                panel.repaint();
                try {
                    Thread.sleep(frameDelayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Reached only by effects 7 and 16, whose plain break leaves the switch inside the
            // labelled block.
            finished = true;
        }

        // Drops all images and buffers after any path through the block; run's finally block calls
        // release again, which is harmless because release checks each image for null before
        // flushing it.
        release();
    }

    /**
     * Thread entry: renders the whole transition on this thread. Any Exception ends the thread
     * quietly, and the finally block releases the buffers either way.
     */
    @Override
    public void run() {

        try {

            runTransition();
        } catch (Exception e) {
            return;
        } finally {
            release();
        }
    }

    /**
     * Linear ramp of the opacity between two positions along one axis.
     *
     * @param col   current position
     * @param pos1  start position
     * @param pos2  end position
     * @param value ramp direction, 0 and 2 rise towards higher positions
     * @return weight between 0 and 1
     */
    private float rampWeight(double col, double pos1, double pos2, int value) {

        // Modes 0 and 2 give weight 1 past pos1 (larger positions) and 0 before pos2; the other
        // modes give 1 before pos1 and 0 past pos2. Example: col 50, pos1 100 and pos2 0 in mode 0
        // give 0.5.
        if (value == 0 || value == 2) {
            if ((col <= pos1) && (col >= pos2)) {
                // The factors of 100 cancel; the result is the distance from pos2 as a fraction of
                // the ramp length.
                return (float) Math.abs(((col - pos2) * 100) / (((pos1 - pos2) * 100)));
            } else if (col > pos1) {
                return 1;
            }
        } else {
            if ((col >= pos1) && (col <= pos2)) {
                return (float) Math.abs(((col - pos2) * 100) / (((pos1 - pos2) * 100)));
            } else if (col < pos1) {
                return 1;
            }
        }

        // Reached for positions on the far side of pos2 in either mode.
        return 0;
    }

    /**
     * Linear ramp of the opacity between two slanted lines.
     *
     * @param tan   slope of the lines
     * @param i     column of the pixel
     * @param j     row of the pixel
     * @param ramp1 offset of the start line
     * @param ramp2 offset of the end line
     * @return weight between 0 and 1
     */
    private float diagonalRampWeight(double tan, double i, double j, double ramp1, double ramp2) {

        // k and l are the rows of the front and back lines at column i; the ramp runs vertically
        // between them.
        double k = i * tan + ramp1;
        double l = i * tan + ramp2;

        // Directions 4 and 6 give weight 1 below the front line (larger rows), and all other
        // directions give 1 above it; inside the ramp, the weight is the row's distance from the
        // back line over the gap between the lines.
        if (direction != 4 && direction != 6) {
            if (j >= k && j <= l) {
                return (float) Math.abs((j - l) / (ramp1 - ramp2));
            } else if (j < k) {
                return 1F;
            }
        } else {
            if (j <= k && j >= l) {
                return (float) Math.abs((j - l) / (ramp1 - ramp2));
            } else if (j > k) {
                return 1F;
            }
        }
        return 0F;
    }

    /**
     * Generate the diagonal clip area entering from the top left.
     *
     * @param left width of the clip area
     * @param down height of the clip area
     * @param ini  position of the slant
     * @param diag slope of the slant
     * @return Vector <i>GeneralPath</i> with clipping definition
     */
    private GeneralPath leftSlantPath(double left, double down, double ini, double diag) {

        // Returns null while ini <= -height, when the back line does not yet touch the frame;
        // points are in canvas units because bend scales ini by left / width.
        if (ini > (-(height))) {
            double bend = (left * ini / width);

            GeneralPath slant = new GeneralPath();
            slant.moveTo(left - 1, 0);
            // For negative ini the line crosses the top border at x = -bend / diag and the right
            // border, so the clip is the triangle at the top right; otherwise it is the polygon
            // above the line, from the left border down to the bottom border.
            if (ini < 0) {
                slant.lineTo((-bend / diag), 0);
                slant.lineTo(left - 1, (left - 1) * diag + bend);

            } else {
                slant.lineTo(0f, 0f);
                slant.lineTo(0, bend);
                slant.lineTo((down - 1 - bend) / diag, down - 1);
                slant.lineTo(left - 1, down - 1);
            }
            slant.closePath();

            return slant;
        }
        return null;
    }

    /**
     * Creates a vector clip to get the effect of the image entering from the bottom right diagonal.
     *
     * @param left width of the clip area
     * @param down height of the clip area
     * @param ini  position of the slant
     * @param diag slope of the slant
     * @return Vector <i>GeneralPath</i> with clipping definition
     */
    private GeneralPath rightSlantPath(double left, double down, double ini, double diag) {

        // Null while ini >= 2 * height. Above height, the line of negative slope diag crosses the
        // bottom and right borders, leaving the triangle at the bottom right; otherwise the
        // polygon below the line runs from the left border up to the top border.
        if (ini < ((height) + (height))) {
            double bend = (left * ini / width);

            GeneralPath slant = new GeneralPath();
            slant.moveTo(left - 1, down - 1);
            if (ini > height) {
                slant.lineTo((down - 1 - bend) / diag, down - 1);
                slant.lineTo(left - 1, (left - 1) * diag + bend);

            } else {
                slant.lineTo(0, down - 1);
                slant.lineTo(0, bend);
                slant.lineTo(-bend / diag, 0);
                slant.lineTo(left - 1, 0);
            }
            slant.closePath();

            return slant;
        }
        return null;
    }

    /**
     * Slant entrance from the top left corner.
     *
     * @param left width of the clip area
     * @param down height of the clip area
     * @param ini  position of the slant
     * @param diag slope of the slant
     * @return Vector <i>GeneralPath</i> with clipping definition
     */
    private GeneralPath topSlantPath(double left, double down, double ini, double diag) {


        // Null until ini turns positive. Below height the clip is the top left triangle cut by the
        // line at (0, bend) and (-bend / diag, 0); from height on it is the polygon above the
        // line, including the bottom left and top right corners.
        if (ini > 0) {
            double bend = (left * ini / width);
            GeneralPath slant = new GeneralPath();
            slant.moveTo(0f, 0f);
            if (ini < (height)) {
                slant.lineTo(0, bend);
                slant.lineTo((-bend / diag), 0);
            } else {
                slant.lineTo(0, down - 1);
                slant.lineTo((down - 1 - bend) / diag, down - 1);
                slant.lineTo(left - 1, (left - 1) * diag + bend);
                slant.lineTo(left - 1, 0);
            }
            slant.closePath();

            return slant;
        }
        return null;
    }

    /**
     * Slant entrance from the bottom left corner.
     *
     * @param left width of the clip area
     * @param down height of the clip area
     * @param ini  position of the slant
     * @param diag slope of the slant
     * @return Vector <i>GeneralPath</i> with clipping definition
     */
    private GeneralPath bottomSlantPath(double left, double down, double ini, double diag) {


        // Null while ini >= height. With negative ini the outline runs from the bottom left up the
        // left border to bend and along the line to the bottom; otherwise it adds the top left
        // corner and the line's crossings of the top and right borders.
        if (ini < height) {
            double bend = (left * ini / width);
            GeneralPath slant = new GeneralPath();
            slant.moveTo(0.0, down - 1);
            if (ini < 0) {
                slant.lineTo(0, bend);
                slant.lineTo((down - 1 - bend) / diag, down - 1);
            } else {
                slant.lineTo(0f, 0f);
                slant.lineTo(-bend / diag, 0);
                slant.lineTo(left - 1, (left - 1) * diag + bend);
                slant.lineTo(left - 1, down - 1);
            }
            slant.closePath();

            return slant;
        }
        return null;
    }

    /**
     * Opacity of two ramps, one on each side of the middle line.
     *
     * @param mid     current position
     * @param justify middle line
     * @param i       first ramp start
     * @param j       first ramp end
     * @param k       second ramp start
     * @param l       second ramp end
     * @return weight between 0 and 1
     */
    private float edgeRampWeight(double mid, double justify, double i, double j, double k, double l) {

        // For directions 0 and 2 the weight is 1 on the middle side of i and k and 0 on the border
        // side of j and l; for other directions it is 1 on the border side of i and k and 0 on the
        // middle side of j and l. justify decides which ramp a position uses.
        if (direction == 0 || direction == 2) {
            if (mid <= justify) {
                if (mid <= i && mid > j) {
                    return (float) Math.abs((((mid - j) * 100) / ((i - j) * 100)));
                } else if (mid > i) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                if (mid >= k && mid <= l) {
                    return (float) Math.abs((((mid - l) * 100) / ((k - l) * 100)));
                } else if (mid < k) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else {
            if (mid <= justify) {
                if (mid >= i && mid <= j) {
                    return (float) Math.abs((((mid - j) * 100) / ((i - j) * 100)));
                } else if (mid < i) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                if (mid <= k && mid >= l) {
                    return (float) Math.abs((((mid - l) * 100) / ((k - l) * 100)));
                } else if (mid > k) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Create the clip area of a top and a bottom strip.
     *
     * @param left width of the clip area
     * @param down height of the clip area
     * @param ini  lower edge of the top strip
     * @param diag upper edge of the bottom strip
     * @return GeneralPath general vector path
     */
    private GeneralPath topStripPath(double left, double down, double ini, double diag) {

        // Null while ini <= 0. One outline traces the top strip from row 0 to ini and the bottom
        // strip from diag to the last row, linked along the left border; both rows are scaled by
        // left / width.
        if (ini > 0) {
            double topSlant = (left * ini / width);
            double stripHeight = (left * diag / width);
            GeneralPath slant = new GeneralPath();
            slant.moveTo(0, topSlant);
            slant.lineTo(0f, 0f);
            slant.lineTo(left - 1, 0);
            slant.lineTo(left - 1, topSlant);
            slant.lineTo(0, topSlant);
            slant.lineTo(0, stripHeight);
            slant.lineTo(left - 1, stripHeight);
            slant.lineTo(left - 1, down - 1);
            slant.lineTo(0, down - 1);
            slant.lineTo(0, stripHeight);

            return slant;
        }
        return null;
    }

    /**
     * Create the clip area of a left and a right strip.
     *
     * @param left width of the clip area
     * @param down height of the clip area
     * @param ini  right edge of the left strip
     * @param diag left edge of the right strip
     * @return GeneralPath general vector path
     */
    private GeneralPath bottomStripPath(double left, double down, double ini, double diag) {

        // Null while ini <= 0. The same outline as topStripPath turned sideways: a strip from
        // column 0 to ini and one from diag to the last column, linked along the top border.
        if (ini > 0) {

            double topSlant = (left * ini / width);
            double stripHeight = (left * diag / width);
            GeneralPath slant = new GeneralPath();
            slant.moveTo(topSlant, 0);
            slant.lineTo(0f, 0f);
            slant.lineTo(0, down - 1);
            slant.lineTo(topSlant, down - 1);
            slant.lineTo(topSlant, 0);
            slant.lineTo(stripHeight, 0);
            slant.lineTo(left - 1, 0);
            slant.lineTo(left - 1, down - 1);
            slant.lineTo(stripHeight, down - 1);
            slant.lineTo(stripHeight, 0);

            return slant;
        }
        return null;
    }

    /**
     * Opacity ramp by the distance of a pixel to the middle.
     *
     * @param i     column of the pixel
     * @param j     row of the pixel
     * @param mx    middle column
     * @param my    middle row
     * @param ramp1 outer radius
     * @param ramp2 inner radius
     * @return weight between 0 and 1
     */
    private float radialWeight(int i, int j, double mx, double my, double ramp1, double ramp2) {

        // Euclidean distance from the middle; the ramp rises from 0 at ramp2 to 1 at ramp1.
        // Example: ramp1 100, ramp2 50 and distance 75 give 0.5.
        double dist = Math.sqrt((i - mx) * (i - mx) + (j - my) * (j - my));

        if ((dist <= ramp1) && (dist >= ramp2)) {
            return (float) Math.abs(((dist - ramp2) * 100) / (((ramp1 - ramp2) * 100)));
        } else if (dist > ramp1) {
            return 1;
        }

        return 0;
    }

    /**
     * Opacity of a diamond shaped band around the middle.
     */
    private float diagonalBandWeight(int i, int j, float tanA, double inner, double outer, double mx, double my) {

        double a1, a2, a3, a4;
        double b1, b2, b3, b4;

        // a1 to a4 are the four edges at offset inner and b1 to b4 at offset outer, each a line of
        // slope plus or minus tanA. With offset height, b1 and b2 both equal -tanA * i + height,
        // so the diamond between them is empty; smaller offsets widen it.
        a1 = (-tanA * i + inner);
        a2 = (-tanA * i + 2 * height - inner);
        a3 = (tanA * i - height + inner);
        a4 = ((tanA * i + height) - inner);

        b1 = (-tanA * i + outer);
        b2 = (-tanA * i + 2 * height - outer);
        b3 = (tanA * i - height + outer);
        b4 = ((tanA * i + height) - outer);

        // pixel per pixel modulation
        if ((j >= b1) && (j >= b3) && (j <= b4) && (j <= b2)) {
            // Inside all four outer-offset lines the weight is full.
            return 1;
        } else if (((j >= a1) && (j <= b1) && (j <= my) && (i <= mx))) {  // upper left
            // Between a quadrant's inner-offset and outer-offset lines, the weight is the row's
            // distance from the inner-offset line over the gap: 0 there and 1 at the outer-offset
            // line. The middle row and column decide the quadrant.
            return (float) Math.abs((j - a1) * 100 / ((a1 - b1) * 100));
        } else if (((j >= a3) && (j <= b3) && (j <= my) && (i >= mx))) {
            return (float) Math.abs((j - a3) * 100 / ((a3 - b3) * 100));
        } else if (((j <= a4) && (j >= b4) && (j >= my) && (i <= mx))) {
            return (float) Math.abs((j - a4) * 100 / ((a4 - b4) * 100));
        } else if (((j <= a2) && (j >= b2) && (j >= my) && (i >= mx))) {
            return (float) Math.abs((j - a2) * 100 / ((a2 - b2) * 100));
        } else {
            return 0;
        }
    }

    /**
     * Opacity of a cross that opens from the middle to the borders.
     *
     * @param i   column of the pixel
     * @param j   row of the pixel
     * @param tan slope of the image diagonal
     * @return weight between 0 and 1
     */
    private float crossWeight(int i, int j, double tan, double mx, double my, double leftEdge, double leftFront,
                              double rightEdge, double rightBack, double topEdge, double topFront,
                              double bottomEdge, double bottomBack) {

        // The two image diagonals at column i; with the middle row and column they split the frame
        // into halves of four triangles. In the top and bottom triangles the weight ramps on
        // columns against the left or right edges, and in the side triangles on rows against the
        // top or bottom edges.
        double diagDown = tan * i;
        double diagUp = (-tan * i + height);

        if (j <= my) {
            if ((i < mx) && (j < diagDown)) {
                // left part
                if ((i >= leftEdge) && (i <= leftFront)) {
                    // The weight is 0 at leftFront and 1 at leftEdge, so columns nearer the middle
                    // than leftFront fall through to 0.
                    return (float) Math.abs((i - leftFront) * 100 / ((leftEdge - leftFront) * 100));
                } else if (i < leftEdge) {
                    return 1;
                }
            } else if ((i >= mx) && (j < diagUp)) {
                // right part
                if ((i <= rightEdge) && (i >= rightBack)) {
                    return (float) Math.abs(((i - rightBack) * 100) / ((rightEdge - rightBack) * 100));
                } else if (i > rightEdge) {
                    return 1;
                }
            } else {
                // top part
                if ((j >= topEdge) && (j <= topFront)) {
                    return (float) Math.abs(((j - topFront) * 100) / ((topEdge - topFront) * 100));
                } else if (j < topEdge) {
                    return 1;
                }
            }
        } else if ((i > mx) && (j > diagDown)) {
            // right part
            if (i <= rightEdge && i >= rightBack) {
                return (float) Math.abs(((i - rightBack) * 100) / ((rightEdge - rightBack) * 100));
            } else if (i > rightEdge) {
                return 1;
            }
        } else if ((i <= mx) && (j > diagUp)) {
            // left part
            if ((i >= leftEdge) && (i <= leftFront)) {
                return (float) Math.abs((i - leftFront) * 100 / ((leftEdge - leftFront) * 100));
            } else if (i < leftEdge) {
                return 1;
            }
        } else {
            // bottom part
            if ((j <= bottomEdge) && (j >= bottomBack)) {
                return (float) Math.abs(((j - bottomBack) * 100) / ((bottomEdge - bottomBack) * 100));
            } else if (j > bottomEdge) {
                return 1;
            }
        }
        // Pixels on the middle side of their ramp get 0.
        return 0F;

    }

    /**
     * Weighting for a given pixel regarding the current transition and
     * start and end angle
     */
    private float clockWeight(int i, int j, int mx, int my, int dir, double start, double end) {

        // Double.MIN_VALUE marks the angle as not yet set; it differs from the 0 given to pixels
        // straight above the middle.
        double angle = Double.MIN_VALUE;

        // Pixels on the middle row or column get exact angles, because the quadrant branches below
        // need both offsets nonzero: right is pi / 2, left 3 * pi / 2 (including the middle pixel
        // itself), up 0 and down pi.
        if (j == my) {
            if (i > mx) {
                angle = Math.PI / 2;
            } else {
                angle = 3 * Math.PI / 2;
            }
        } else if (i == mx) {
            if (j < my) {
                angle = 0;
            } else {
                angle = Math.PI;
            }
        }
        // trigonometric calculation
        if (angle == Double.MIN_VALUE) {
            // Angles are measured clockwise from straight up: k is the offset right of the middle
            // and l the offset above it. Example: k 10 and l 10 give atan(1) = pi / 4, 45 degrees;
            // k 10 and l -10 give pi / 4 + pi / 2, 135 degrees.
            double k, l;
            k = (((i - mx) * 1.0));
            l = ((my - j) * 1.0);

            if (k > 0 && l > 0) { // first quadrant
                angle = Math.atan(k / l);
            } else if (k > 0 && l < 0) { // second quadrant
                angle = Math.atan(-(l) / k) + Math.PI / 2;
            } else if (k < 0 && l < 0) { // third quadrant
                angle = Math.atan(k / (l)) + Math.PI;
            } else if (k < 0 && l > 0) { // fourth quadrant
                angle = Math.atan(l / -k) + Math.PI * 3 / 2;
            }
        }

        // add 2 pi
        if (angle < 0) {
            angle += 2 * Math.PI;
        } else if (angle >= 2 * Math.PI) {
            angle -= -2 * Math.PI;
        }

        // Mode 0 gives 1 past start and 0 before end, where callers pass start above end; mode 1
        // gives 0 before start and 1 past end, where end lies above start; both ramp linearly
        // between.
        switch (dir) {
            case 0:
                if (angle > start) {
                    return 1;
                } else if (angle < end) {
                    return 0;
                } else {
                    return (float) Math.abs((angle - end) / (start - end));
                }
            case 1:
                if (angle < start) {
                    return 0;
                } else if (angle > end) {
                    return 1;
                } else {
                    return (float) Math.abs((angle - start) / (start - end));
                }
            case 2: // right half turns one way, left half the other
                // The right half uses mode 0's rule with inclusive bounds, and the left half mode
                // 1's rule.
                if (i >= mx) {
                    if (angle >= start) {
                        return 1;
                    } else if (angle <= end) {
                        return 0;
                    } else {
                        return (float) Math.abs((angle - end) / (start - end));
                    }
                } else {
                    if (angle < start) {
                        return 0;
                    } else if (angle > end) {
                        return 1;
                    } else {
                        return (float) Math.abs((angle - start) / (start - end));
                    }
                }
            default:
                // Unknown modes give 0.
                return 0F;
        }
    }

    /**
     * Clip area of a clockwise turning wedge.
     *
     * @param pathWidth  width of the clip area
     * @param pathHeight height of the clip area
     * @param middle     angle in degrees
     * @param start      angle in radians
     * @return GeneralPath vector clip, null before the start
     */
    private GeneralPath wedgePath(double pathWidth, double pathHeight, double middle, double start) {

        // Null until middle turns positive. The outline starts at the middle, goes to the top
        // middle and then clockwise along the border, adding each corner the edge at angle start
        // has passed, and ends where that edge meets the border.
        if (middle > 0.0) {
            double halfWidth = pathWidth / 2.0;
            double halfHeight = pathHeight / 2.0;
            // The angle in degrees from straight up to the top right corner decides which border
            // the edge hits: 53.13 for a 400x300 canvas, so the edge leaves the top border at
            // 53.13 and the right border at 126.87.
            double cornerDeg = Math.atan(pathWidth / pathHeight) / Math.PI * 180.0;

            GeneralPath slant = new GeneralPath();
            slant.moveTo(halfWidth - 1.0, halfHeight - 1.0);
            slant.lineTo(halfWidth - 1.0, 0.0);

            if (middle <= cornerDeg) {
                // -tan(2 * pi - start) equals tan(start), so the top crossing is halfWidth +
                // tan(start) * halfHeight - 1: 30 degrees on a 400x300 canvas gives x = 200 + 86.6
                // - 1 = 285.6.
                slant.lineTo(halfWidth + -Math.tan(2 * Math.PI - start) * halfHeight - 1.0, 0.0);
            } else if (middle > cornerDeg && middle <= 180.0 - cornerDeg) {
                slant.lineTo(pathWidth - 1.0, 0.0);
                // On the right border the edge's row is halfHeight - 1 - halfWidth / tan(start);
                // at 90 degrees tan is huge and the row is the middle.
                slant.lineTo(pathWidth - 1.0, halfHeight - 1.0 - halfWidth / Math.tan(start));
            } else if (middle > 180.0 - cornerDeg && middle <= 180.0 + cornerDeg) {
                slant.lineTo(pathWidth - 1.0, 0.0);
                slant.lineTo(pathWidth - 1.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0 + -Math.tan(start) * halfHeight, pathHeight - 1.0);
            } else if (middle > 180.0 + cornerDeg && middle <= 360.0 - cornerDeg) {
                slant.lineTo(pathWidth - 1.0, 0.0);
                slant.lineTo(pathWidth - 1.0, pathHeight - 1.0);
                slant.lineTo(0.0, pathHeight - 1.0);
                slant.lineTo(0.0, halfHeight - 1.0 + halfWidth / Math.tan(start));
            } else {
                slant.lineTo(pathWidth - 1.0, 0.0);
                slant.lineTo(pathWidth - 1.0, pathHeight - 1.0);
                slant.lineTo(0.0, pathHeight - 1.0);
                slant.lineTo(0.0F, 0.0F);
                slant.lineTo(halfWidth - -Math.tan(start) * halfHeight - 1.0, 0.0);
            }
            slant.closePath();

            return slant;
        }
        return null;
    }

    /**
     * Clip area of a counterclockwise turning wedge.
     *
     * @param pathWidth  width of the clip area
     * @param pathHeight height of the clip area
     * @param middle     angle in degrees
     * @param start      angle in radians
     * @return GeneralPath vector clip, null after the end
     */
    private GeneralPath wedgePathReversed(double pathWidth, double pathHeight, double middle, double start) {

        // Null once middle reaches 360. Mirror of wedgePath: from the top middle, the outline runs
        // counterclockwise over the left border and the corners the edge has passed, ending at its
        // crossing.
        if (middle < 360.0) {
            double halfWidth = pathWidth / 2.0;
            double halfHeight = pathHeight / 2.0;
            double cornerDeg = Math.atan(pathWidth / pathHeight) / Math.PI * 180.0;

            GeneralPath slant = new GeneralPath();
            slant.moveTo(halfWidth - 1.0, halfHeight - 1.0);
            slant.lineTo(halfWidth - 1.0, 0.0);

            // Angles just below 360 still cut the top border left of the middle.
            if (middle > 360.0 - cornerDeg) {
                slant.lineTo(halfWidth - -Math.tan(start) * halfHeight - 1.0, 0.0);
            } else if (middle <= 360.0 - cornerDeg && middle > 180.0 + cornerDeg) {
                slant.lineTo(0.0F, 0.0F);
                slant.lineTo(0.0, halfHeight - 1.0 + halfWidth / Math.tan(start));
            } else if (middle <= 180.0 + cornerDeg && middle > 180.0 - cornerDeg) {
                slant.lineTo(0.0F, 0.0F);
                slant.lineTo(0.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0 + -Math.tan(start) * halfHeight, pathHeight - 1.0);
            } else if (middle > cornerDeg && middle <= 180.0 - cornerDeg) {
                slant.lineTo(0.0F, 0.0F);
                slant.lineTo(0.0, pathHeight - 1.0);
                slant.lineTo(pathWidth - 1.0, pathHeight - 1.0);
                slant.lineTo(pathWidth - 1.0, halfHeight - 1.0 - halfWidth / Math.tan(start));
            } else {
                slant.lineTo(0.0F, 0.0F);
                slant.lineTo(0.0, pathHeight - 1.0);
                slant.lineTo(pathWidth - 1.0, pathHeight - 1.0);
                slant.lineTo(pathWidth - 1.0, 0.0);
                slant.lineTo(halfWidth + -Math.tan(2 * Math.PI - start) * halfHeight - 1.0, 0.0);
            }
            slant.closePath();

            return slant;
        }

        return null;
    }

    /**
     * Clip area of two wedges turning from the top towards the bottom on both sides.
     *
     * @param pathWidth  width of the clip area
     * @param pathHeight height of the clip area
     * @param middle     angle in degrees
     * @param start      angle of the right side in radians
     * @param outside    angle of the left side in radians
     * @return GeneralPath vector clip
     */
    private GeneralPath wedgePathWide(double pathWidth, double pathHeight, double middle, double start, double outside) {

        // Null until middle is positive. The three branches cover both edges on the top border,
        // both on the side borders, and both on the bottom; start is the right edge's angle and
        // outside the left one's, and the two mirror each other.
        if (middle > 0.0) {
            double halfWidth = pathWidth / 2.0;
            double halfHeight = pathHeight / 2.0;
            double cornerDeg = Math.atan(pathWidth / pathHeight) / Math.PI * 180.0;

            GeneralPath slant = new GeneralPath();
            slant.moveTo(halfWidth - 1.0, halfHeight - 1.0);
            if (middle < cornerDeg) {
                // up
                slant.lineTo(halfWidth + -Math.tan(2 * Math.PI - start) * halfHeight - 1.0, 0.0);
                // The left edge's top crossing uses -tan(outside); for outside just under 360
                // degrees, it lies just left of the middle.
                slant.lineTo(halfWidth - -Math.tan(outside) * halfHeight - 1.0, 0.0);

            } else if (middle >= cornerDeg && middle < 180.0 - cornerDeg) {
                // sides
                slant.lineTo(pathWidth - 1.0, halfHeight - 1.0 - halfWidth / Math.tan(start));
                slant.lineTo(pathWidth - 1.0, 0.0);
                slant.lineTo(0.0F, 0.0F);
                slant.lineTo(0.0, halfHeight - 1.0 + halfWidth / Math.tan(outside));
            } else {
                // bottom
                slant.lineTo(halfWidth - 1.0 + -Math.tan(start) * halfHeight, pathHeight - 1.0);
                slant.lineTo(pathWidth - 1.0, pathHeight - 1.0);
                slant.lineTo(pathWidth - 1.0, 0.0);
                slant.lineTo(0.0F, 0.0F);
                slant.lineTo(0.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0 + -Math.tan(outside) * halfHeight, pathHeight - 1.0);
            }
            slant.closePath();

            return slant;
        }
        return null;
    }


    /**
     * Create a vector path of two opposite turning spokes.
     *
     * @param pathWidth  width of the clip area
     * @param pathHeight height of the clip area
     * @param middle     angle in degrees
     * @param start      angle in radians
     * @return GeneralPath a vector path
     */
    private GeneralPath spokePath(double pathWidth, double pathHeight, double middle, double start) {

        // Null until middle is positive. The outline covers the clockwise wedge from the top and
        // the wedge opposite it through the middle, so each bottom crossing is the top crossing
        // mirrored through the middle.
        if (middle > 0.0) {
            double halfWidth = pathWidth / 2.0;
            double halfHeight = pathHeight / 2.0;
            double cornerDeg = Math.atan(pathWidth / pathHeight) / Math.PI * 180.0;

            GeneralPath slant = new GeneralPath();
            slant.moveTo(halfWidth - 1.0, halfHeight - 1.0);
            slant.lineTo(halfWidth - 1.0, 0.0);

            if (middle <= cornerDeg) {
                slant.lineTo(halfWidth + -Math.tan(2 * Math.PI - start) * halfHeight - 1.0, 0.0);
                slant.lineTo(halfWidth - -Math.tan(2 * Math.PI - start) * halfHeight - 1.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, pathHeight - 1.0);
            } else if (middle > cornerDeg && middle <= 180.0 - cornerDeg) {
                slant.lineTo(pathWidth - 1.0, 0.0);
                slant.lineTo(pathWidth - 1.0, halfHeight - 1.0 - halfWidth / Math.tan(start));
                slant.lineTo(0.0, halfHeight - 1.0 + halfWidth / Math.tan(start));
                slant.lineTo(0.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, pathHeight - 1.0);
            } else {
                slant.lineTo(pathWidth - 1.0, 0.0);
                slant.lineTo(pathWidth - 1.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0 + -Math.tan(start) * halfHeight, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0 - -Math.tan(start) * halfHeight, 0.0);
                slant.lineTo(0.0F, 0.0F);  // left picture
                slant.lineTo(0.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, pathHeight - 1.0);
            }
            slant.closePath();

            return slant;
        }
        return null;
    }

    /**
     * Create a vector path of three spokes, needs two angles to calculate.
     *
     * @param pathWidth  width of the clip area
     * @param pathHeight height of the clip area
     * @param otc        angle in degrees
     * @param inside1    angle of the upper spoke in radians
     * @param inside2    angle of the lower spoke in radians
     * @return GeneralPath a vector path
     */
    private GeneralPath splitPath(double pathWidth, double pathHeight, double otc, double inside1, double inside2) {

        // Null until otc is positive. Three wedges share the middle: the top one ends where
        // inside1 crosses the top border (below cornerDeg) or the right border, the bottom one on
        // the bottom border, and the left one on the left border.
        if (otc > 0.0) {
            double halfWidth = pathWidth / 2.0;
            double halfHeight = pathHeight / 2.0;
            double cornerDeg = Math.atan(pathWidth / pathHeight) / Math.PI * 180.0;
            double cornerAngle = Math.atan(pathWidth / pathHeight);

            GeneralPath slant = new GeneralPath();
            slant.moveTo(halfWidth - 1.0, halfHeight - 1.0);
            slant.lineTo(halfWidth - 1.0, 0.0);
            if (otc < cornerDeg) {
                slant.lineTo(halfWidth + Math.tan(inside1) * halfHeight - 1.0, 0.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(pathWidth - 1.0, pathHeight - 1.0);
                // At inside2 0 this point is the bottom right corner, since tan(cornerAngle) *
                // halfHeight equals halfWidth; growing inside2 moves it left.
                slant.lineTo(halfWidth - 1.0 + Math.tan(cornerAngle - inside2) * halfHeight, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(0.0, pathHeight - 1.0);
                // At inside1 0 this row is the bottom, since halfWidth / tan(cornerAngle) equals
                // halfHeight, so the left wedge starts at the bottom left corner.
                slant.lineTo(0.0, halfHeight - 1.0 + halfWidth / Math.tan(cornerAngle + inside1));
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
            } else {
                slant.lineTo(pathWidth - 1.0, 0.0);
                slant.lineTo(pathWidth - 1.0, halfHeight - 1.0 - halfWidth / Math.tan(inside1));
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(pathWidth - 1.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0 + Math.tan(cornerAngle - inside2) * halfHeight, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(0.0, pathHeight - 1.0);
                slant.lineTo(0.0, halfHeight - 1.0 + halfWidth / Math.tan(cornerAngle + inside1));
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
            }

            slant.closePath();

            return slant;
        }
        return null;
    }

    /**
     * Create a vector path of four spokes.
     *
     * @param pathWidth  width of the clip area
     * @param pathHeight height of the clip area
     * @param middle     angle in degrees
     * @param start      angle in radians
     * @return GeneralPath a vector clipping path
     */
    private GeneralPath fanPath(double pathWidth, double pathHeight, double middle, double start) {

        // Null until middle is positive. Four wedges start at the top, right, bottom and left
        // middles; on a landscape canvas the side spokes leave their borders after 90 - cornerDeg
        // degrees and the vertical ones after cornerDeg, 36.87 and 53.13 for 400x300, which the
        // three branches follow.
        if (middle > 0.0) {
            double halfWidth = pathWidth / 2.0;
            double halfHeight = pathHeight / 2.0;
            double cornerDeg = Math.atan(pathWidth / pathHeight) / Math.PI * 180.0;

            GeneralPath slant = new GeneralPath();
            slant.moveTo(halfWidth - 1.0, halfHeight - 1.0);
            slant.lineTo(halfWidth - 1.0, 0.0);

            if (middle < 90.0 - cornerDeg) {
                slant.lineTo(halfWidth + -Math.tan(2 * Math.PI - start) * halfHeight - 1.0, 0.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(pathWidth, halfHeight);
                slant.lineTo(pathWidth, halfHeight + -Math.tan(2 * Math.PI - start) * halfWidth);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - -Math.tan(2 * Math.PI - start) * halfHeight - 1.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(0.0, halfHeight - 1.0);
                slant.lineTo(0.0, halfHeight - -Math.tan(2 * Math.PI - start) * halfWidth - 1.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
            } else if (middle >= 90.0 - cornerDeg && middle < cornerDeg) {
                slant.lineTo(halfWidth + -Math.tan(2 * Math.PI - start) * halfHeight - 1.0, 0.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(pathWidth, halfHeight - 1.0);
                slant.lineTo(pathWidth, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0 + halfHeight / Math.tan(start), pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - -Math.tan(2 * Math.PI - start) * halfHeight - 1.0, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(0.0, halfHeight - 1.0);
                slant.lineTo(0.0F, 0.0F);
                slant.lineTo(halfWidth - 1.0 - halfHeight / Math.tan(start), 0.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
            } else {
                slant.lineTo(pathWidth, 0.0);
                slant.lineTo(pathWidth, halfHeight - 1.0 - halfWidth / Math.tan(start));
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(pathWidth, halfHeight - 1.0);
                slant.lineTo(pathWidth, pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0 + halfHeight / Math.tan(start), pathHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(halfWidth - 1.0, pathHeight - 1.0);
                slant.lineTo(0.0, pathHeight - 1.0);
                slant.lineTo(0.0, halfHeight - 1.0 + halfWidth / Math.tan(start));
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
                slant.lineTo(0.0, halfHeight - 1.0);
                slant.lineTo(0.0F, 0.0F);
                slant.lineTo(halfWidth - 1.0 - halfHeight / Math.tan(start), 0.0);
                slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
            }
            slant.closePath();

            return slant;
        }

        return null;
    }

    /**
     * Create the vector path of eight spokes.
     *
     * @param pathWidth  width of the clip area
     * @param pathHeight height of the clip area
     * @param middle     angle in degrees
     * @param start      angle of the corner spokes in radians
     * @param inside1    angle of the side spokes in radians
     * @param inside2    angle of the image diagonal in radians
     * @return GeneralPath vector clip
     */
    private GeneralPath starPath(double pathWidth, double pathHeight, double middle, double start, double inside1,
                                 double inside2) {

        // Null until middle is positive. One outline returns to the middle between wedges, joining
        // the eight spokes: start gives the top and bottom spokes' edge, inside1 the side spokes',
        // and inside2, the diagonal's angle from vertical, offsets the remaining crossings.
        if (middle > 0.0) {
            double halfWidth = pathWidth / 2.0;
            double halfHeight = pathHeight / 2.0;
            GeneralPath slant = new GeneralPath();
            slant.moveTo(halfWidth - 1.0, halfHeight - 1.0);
            slant.lineTo(halfWidth - 1.0, 0.0);
            slant.lineTo(halfWidth + -Math.tan(2 * Math.PI - start) * halfHeight - 1.0, 0.0);
            slant.lineTo(halfWidth - -Math.tan(2 * Math.PI - start) * halfHeight - 1.0, pathHeight - 1.0);
            slant.lineTo(halfWidth - 1.0, pathHeight - 1.0);
            slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
            slant.lineTo(pathWidth, 0.0);
            slant.lineTo(pathWidth, halfHeight - halfWidth / Math.tan(inside1 + inside2));
            slant.lineTo(0.0, halfHeight + halfWidth / Math.tan(inside1 + inside2));
            slant.lineTo(0.0, pathHeight);
            slant.lineTo(halfWidth, halfHeight);
            slant.lineTo(pathWidth - 1.0, halfHeight - 1.0 + halfWidth * Math.tan(inside1));
            slant.lineTo(pathWidth - 1.0, halfHeight - 1.0);
            slant.lineTo(0.0, halfHeight - 1.0);
            slant.lineTo(0.0, halfHeight - 1.0 - halfWidth * Math.tan(inside1));
            slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
            slant.lineTo(pathWidth - 1.0, pathHeight - 1.0);
            slant.lineTo(halfWidth - 1.0 + halfHeight * Math.tan(inside2 - start), pathHeight - 1.0);
            slant.lineTo(halfWidth - 1.0 - halfHeight * Math.tan(inside2 - start), 0.0);
            slant.lineTo(0.0F, 0.0F);
            slant.lineTo(halfWidth - 1.0, halfHeight - 1.0);
            slant.closePath();

            return slant;
        }
        return null;
    }

    /**
     * Blends the bands of the given group into the frame.
     *
     * @param x      band width
     * @param y      offset of the ramp inside the band
     * @param shapId index of the band group
     */
    private void drawTileRows(double x, double y, int shapId) {
        int rgbs = 0;
        // The group's entries name its bands; only the first five are read.
        int[] def = LookupTables.groups[shapId];

        // Each entry times x gives a band's first row, or its first column for direction 1, and
        // the band ends at (int)(s + x) + 1, one pixel further.
        for (int i = 0; i < 5; i++) {

            int s = (int) (def[i] * x);
            int tm = (int) (s + x) + 1;

            // checks for vertical/horizontal
            if (direction == 0) {
                // The end is clipped to the height for direction 0 and to the width for every
                // other direction.
                if (tm > height) {
                    tm = (int) height;
                }
            } else if (tm > width) {
                tm = (int) width;
            }

            // Bands 0, 2 and 4 fade in from their far end, and bands 1 and 3 from their near end.
            // A pixel's alpha is its distance behind the moving front over 255: with s 50 and y
            // 130, band 1's front is at 180, so pixel 52 gets (180 - 52) / 255 = 0.50.
            if (1 != i && 3 != i) {
                // Direction 1 paints whole columns at offset k * width + j; other directions paint
                // whole rows at j * width + k.
                if (direction == 1) {
                    for (int j = s; j < tm; j++)
                        for (int k = 0; k < height; k++)
                            blendPixel(1 - rampWeight(j, tm - y, tm - y + 255, 1), rgbs, (int) (k * width + j));
                    continue;
                }
                for (int j = s; j < tm; j++)
                    for (int k = 0; k < width; k++)
                        blendPixel(1 - rampWeight(j, tm - y, tm - y + 255, 1), rgbs, (int) (j * width + k));
            } else {
                if (direction == 1) {
                    for (int j = s; j < tm; j++)
                        for (int k = 0; k < height; k++)
                            blendPixel(1 - rampWeight(j, s + y, s + y - 255, 0), rgbs, (int) (k * width + j));
                    continue;
                }
                for (int j = s; j < tm; j++)
                    for (int k = 0; k < width; k++)
                        blendPixel(1 - rampWeight(j, s + y, s + y - 255, 0), rgbs, (int) (j * width + k));
            }
        }
    }

    /**
     * Blends the tiles of the given step into the frame.
     *
     * @param x      tile width
     * @param y      tile height
     * @param shapId index of the step in the tile order
     * @param pos    opacity of the tiles
     */
    private void drawTileGrid(double x, double y, int shapId, float pos) {

        int rgbs = 0;
        // def lists this step's tile indices; each maps through indexPairs to a tile column and
        // row, and each step writes 36 tiles.
        int[] def = LookupTables.values[shapId];

        for (int c = 0; c < 36; c++) {
            // All tiles of the step share the same alpha, clamped to 0..1.
            float alpha = pos;
            // avoid transition effect inversion
            if (alpha < 0.0F) {
                alpha = 0.0F;
            }
            if (alpha > 1.0F) {
                alpha = 1.0F;
            }

            int defInd = def[c];

            int tileX = LookupTables.indexPairs[defInd][0];
            int tileY = LookupTables.indexPairs[defInd][1];
            int j = (int) (tileX * x);
            int k = (int) (tileY * y);
            // The loops cover the whole pixels below x and y from the truncated tile origin: with
            // x 7.41, a tile at column index 3 starts at 22 and covers columns 22 to 29.
            for (int p = 0; p < x; p++) {
                for (int q = 0; q < y; q++) {
                    int offset = (int) (k * width + j);

                    // Offsets beyond the pixel array are skipped, so tiles at the bottom edge do
                    // not write past its end.
                    if (offset < toPixels.length) {
                        blendPixel(alpha, rgbs, offset);
                    }

                    k++;
                }
                j++;
                // k is reset to the tile's top row for each new column.
                k = (int) (tileY * y);
            }
        }
    }

    /**
     * Opacity of a frame between an outer and an inner rectangle, split at the image diagonals.
     *
     * @param mx     column of the pixel
     * @param my     row of the pixel
     * @param mxTmp  outer left edge
     * @param mxTmp2 inner left edge
     * @param myTmp  outer top edge
     * @param myTmp2 inner top edge
     * @param tanA   slope of the image diagonal
     * @return weight between 0 and 1
     */
    private float blockWeight(int mx, int my, float mxTmp, float mxTmp2, float myTmp, float myTmp2, float tanA) {
        float pos1, pos2;

        // pos1 and pos2 are the two image diagonals' rows at this column; they split the frame
        // into top, bottom, left and right triangles, each ramping against its own edge pair.
        pos1 = (tanA * mx);
        pos2 = (float) (-tanA * mx + height);

        if ((my <= myTmp2) && (my >= myTmp) && (my <= pos1) && (my <= pos2)) { // top part
            // The weight runs from 0 at the outer edge myTmp to 1 at the inner edge myTmp2; the
            // bottom, left and right parts mirror this against height and width. Pixels inside all
            // inner edges get 1 and the rest 0.
            return Math.abs(((my - myTmp) / (myTmp - myTmp2)));
        } else if (my <= height - myTmp && my >= height - myTmp2 && my >= pos1 && my >= pos2) { // bottom part
            return (float) Math.abs(((my - (height - myTmp)) / (myTmp - myTmp2)));
        } else if (mx >= mxTmp && mx <= mxTmp2 && my > pos1 && my < pos2) { // left slope
            return Math.abs(((mx - mxTmp) / (mxTmp - mxTmp2)));
        } else if (mx <= width - mxTmp && mx >= width - mxTmp2 && my < pos1 && my > pos2) {
            return (float) Math.abs(((mx - (width - mxTmp)) / (mxTmp - mxTmp2)));
        } else if ((my > myTmp2) && (my < height - myTmp2) && (mx > mxTmp2) && (mx < width - mxTmp2)) { // mid part
            return 1;
        } else { // nothing
            return 0;
        }
    }

    /**
     * Writes a pixel of the image to blend with the given opacity into the frame image.
     *
     * @param alpha  opacity value
     * @param rgb    color value, not used
     * @param offSet current pixel index
     */
    private void blendPixel(float alpha, int rgb, int offSet) {

        int color;
        // Effect 8 with direction 3 blends start pixels instead of target pixels, and writes
        // nothing if that array was not built.
        if (effect == 8 && direction == 3) {
            if (fromPixels == null) {
                return;
            }
            color = fromPixels[offSet];
        } else {
            color = toPixels[offSet];
        }

        // The alpha byte is 255 * alpha truncated, and the RGB bytes come from the source pixel,
        // whose own alpha is dropped; alpha 0.5 gives 127.
        framePixels[offSet] = (((int) (255F * alpha)) << 24) | ((color >> 16) & 0xFF) << 16 |
                ((color >> 8) & 0xFF) << 8 | (color & 0xFF);
    }

    /**
     * Free up memory after finish.
     */
    public void release() {

        // Setting finished first stops any frame loop at its next check; then the images are
        // flushed, their fields, the pixel arrays and the surface are set to null, and
        // getFrameImage returns null afterwards.
        finished = true;
        if (fromImage != null) {
            fromImage.flush();
            fromImage = null;
        }

        if (canvasImage != null) {
            // The canvas was passed in from outside; it is flushed too, but only this object's
            // reference to it is cleared.
            canvasImage.flush();
            canvasImage = null;
        }

        if (toImage != null) {
            toImage.flush();
            toImage = null;
        }

        if (frameImage != null) {
            frameImage.flush();
            frameImage = null;
        }
        fromPixels = null;
        toPixels = null;
        framePixels = null;
        panel = null;
    }


}
