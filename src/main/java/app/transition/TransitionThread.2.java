package app.transition;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class TransitionThread extends Thread {
    private int[] sourcePixels;
    private int[] targetPixels;
    private int[] outputPixels;
    private int bufferSize;
    private int effect;
    private int width;
    private int height;
    private double duration;
    private RenderSurface canvas;
    private BufferedImage image;
    public boolean cancelled;
    private ArrayList frameTimes = new ArrayList();
    private long lastFrameTime;
    public int frameCount;

    /**
     * Runs one transition chosen by effect 0 to 7; any other value draws nothing. Each frame
     * writes outputPixels, which the drawImage calls then show through image. The loop stops once
     * the offset passes the full height or width, or when cancelled is set between frames.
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
        // Blocks before the first frame. Effect 5 also calls it at the start of every frame, which
        // no other effect does.
        waitForPresent();
        // The previous offsets start at zero, so the first frame copies only the strip between 0
        // and the first offset from the target.
        float oldX = x;
        float oldX2 = x2;
        Graphics gr = canvas.getGraphics();
        long startTime = System.currentTimeMillis();
        // Effects 0 to 3 move one axis: 0 pushes the source down, 1 pushes it left, 2 pushes it
        // right and 3 pushes it up. Effects 4 to 7 move both axes at once with separate offsets, x
        // for rows and x2 for columns.
        switch (effect) {
            case 0:
                // x is a float, but every pixel index uses (int) x, so a fractional step shifts
                // the picture only once the whole-pixel offset changes.
                for (x = 0; (x <= height) && !cancelled; x += step) {
                    // Copies only the rows uncovered since the previous frame. Rows above oldX
                    // already hold target pixels from earlier frames and are not written again.
                    for (int y = (int) oldX; y < (int) x; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    // Source row 0 lands on screen row x. With height 100 and x 30, screen rows 30
                    // to 99 show source rows 0 to 69.
                    for (int y = (int) x; y < this.height; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.sourcePixels[(y - (int) x) * this.width + xi];
                        }
                    }
                    frameCount++;
                    // The clip is limited to the rows that changed, from oldX down, capped at the
                    // lower half of the image. For example, with height 100 and oldX 70 the clip
                    // covers rows 50 to 101. The extra 2 rows cover rounding of the float offset.
                    // No other effect sets a clip.
                    gr.setClip(new Rectangle(0, (int) (
                            oldX > height / 2 ? height / 2 : oldX),
                            this.width, oldX > height / 2 ?
                                    height / 2 + 2 : this.height - (int) oldX + 2));
                    gr.drawImage(this.image, 0, 0, this.width, this.height, null);
                    // lastFrameTime is still zero on the first frame, so no frame time exists yet
                    // and step keeps its starting value of 1. The list of frame times is a field,
                    // so it keeps entries from any earlier run.
                    if (this.lastFrameTime != 0) {
                        long tempSum = 0;
                        // Called before the elapsed time is measured, so any wait inside throttle
                        // counts toward the frame time.
                        throttle();
                        this.frameTimes.add(System.currentTimeMillis() - this.lastFrameTime);
                        for (int i = 0; i < this.frameTimes.size(); i++) {
                            tempSum += (Long) this.frameTimes.get(i);
                        }
                        // This is the average over every recorded frame, not a moving window. A
                        // single slow frame therefore affects the step less and less as the run
                        // goes on.
                        long avgFrameTime = tempSum / this.frameTimes.size();
                        float framesToEnd;
                        // The remaining time divided by the average frame time gives how many
                        // frames are left. For example, with duration 1000, 400 ms elapsed and 20
                        // ms per frame, framesToEnd is 30. The cast to float drops the fractional
                        // part of the result only after the division is done in double.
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
                        // Rounds framesToEnd below 1 up to 1 and values up to 2 up to 2. When time
                        // has run out, the next step then covers all remaining distance, so the
                        // last frame reaches the edge instead of crawling.
                        if (framesToEnd <= 1)
                            framesToEnd = 1;
                        else if (framesToEnd <= 2)
                            framesToEnd = 2;
                        // The step is the remaining distance spread over the frames left. With
                        // height 100, x 40 and 30 frames left, step becomes 2. Once x reaches the
                        // edge the old step is kept, so the loop still advances past the limit and
                        // ends.
                        if ((this.height - x) > 0)
                            step = (this.height - x) / framesToEnd;
                    }
                    // Stamped after drawing and timing, so each measured interval covers one whole
                    // frame, including the copy, the draw and the throttle.
                    this.lastFrameTime = System.currentTimeMillis();
                    oldX = x;
                }
                break;
            case 1:
                // This pushes the source left. The target appears from the right edge, between
                // columns width - x and width - oldX.
                for (x = 0; (x <= this.width) && !cancelled; x += step) {
                    // x1 is where the source ends. Columns from x1 up to x22 newly show the
                    // target. With width 200, x 50 and oldX 40, columns 150 to 159 are copied from
                    // the target.
                    x1 = (this.width - (int) x);
                    x22 = (this.width - (int) oldX);
                    for (int y = 0; y < this.height; y++) {
                        for (int xi = x1; xi < x22; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    for (int y = 0; y < this.height; y++) {
                        // Screen column xi shows source column xi + x, so the leftmost x columns
                        // of the source have scrolled off.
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
                // This pushes the source right. The target is revealed from the left edge between
                // oldX and x, and the source is read at xi - x.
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
                // This pushes the source up. The target is revealed from the bottom between rows
                // height - x and height - oldX.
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
                            // Screen row y shows source row y + x. Only the rows above y1 are
                            // written, so the read stays within height rows.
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
                // There is no increment in the header. x and x2 advance at the end of the body,
                // each by its own step. The loop runs until both axes pass their limits, so the
                // axis that finishes first goes on beyond its limit.
                for (x = 0; (x <= height || x2 <= this.width) && !cancelled;) {
                    xL = (this.width - (int) x2);
                    xR = (this.width - (int) oldX2);
                    for (int y = (int) oldX; y < (int) x; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    // A vertical strip of every row is taken from the target, while the rows above
                    // x are taken from the target in the loop above. Together they form an
                    // L-shaped revealed area.
                    for (int y = 0; y < this.height; y++) {
                        for (int xi = xL; xi < xR; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    // The remaining source block moves down by x and left by x2, matching effect 0
                    // combined with effect 1.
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
                        // Both steps are worked out from the same framesToEnd, so both axes are
                        // paced to reach their edges together. At the start, step and step2 are
                        // both 1, so the wider axis lags on the first frames.
                        if ((this.height - x) > 0)
                            step = (this.height - x) / framesToEnd;
                        if ((this.width - x2) > 0)
                            step2 = (this.width - x2) / framesToEnd;
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                    oldX = x;
                    oldX2 = x2;
                    // The offsets advance only after oldX and oldX2 are saved. The next frame then
                    // copies exactly the strip between the old and new offsets.
                    x += step;
                    x2 += step2;
                }
                break;
            case 5:
                for (x = 0; (x <= height || x2 <= this.width) && !cancelled;) {
                    y1 = (height - (int) x);
                    y2 = height - (int) oldX;
                    xL = (this.width - (int) x2);
                    xR = (this.width - (int) oldX2);
                    // This effect waits once before the loop and again at the start of every
                    // frame, so each frame depends on waitForPresent returning.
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
                    // The source block moves up by x and left by x2, matching effect 3 combined
                    // with effect 1.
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
                // The source block moves down and right. The target is revealed in the top rows
                // and the left columns.
                for (x = 0; (x <= height || x2 <= this.width) && !cancelled;) {
                    for (int y = (int) oldX; y < (int) x; y++) {
                        for (int xi = 0; xi < this.width; xi++) {
                            outputPixels[y * this.width + xi] =
                                    this.targetPixels[y * this.width + xi];
                        }
                    }
                    // The strip between oldX2 and x2 is written for every row, including rows
                    // already taken from the target in the first loop. That overlap only writes
                    // the same target values again.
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
                // The source block moves up and right. The target is revealed in the bottom rows
                // and the left columns.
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
                            // Reads source row y + x and column xi - x2. Only rows below y1 and
                            // columns from x2 on are written, so the read stays within the source
                            // image.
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


}
