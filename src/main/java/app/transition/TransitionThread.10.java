package app.transition;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class TransitionThread extends Thread {
    private int[] sourcePixels;
    private int[] targetPixels;
    private int[] outputPixels;

    private int effect;
    private int width;
    private int height;
    private double duration;
    private RenderSurface canvas;
    private BufferedImage image;
    public boolean cancelled;
    private ArrayList frameTimes = new ArrayList<>();
    private long lastFrameTime;

    /*
     * Sweeps a soft edge across the picture, blending the source pixels into the
     * target pixels. The step size is adapted to the average frame time so that
     * the effect ends close to the requested duration.
     */
    private void runTransition(double progress) {
        waitForPresent();

        // This is height over width as a float. The diagonal effects use it as the slope of the
        // edge line, so a column bound is worked out by dividing a row offset by it.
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

            // The sweep runs one third of the height past the bottom so the soft band, which
            // trails the leading edge by height/3, also leaves the picture. Example: height 300
            // gives transitionWidth 400 and a band 100 rows deep. The divisions are integer
            // divisions, so any remainder is dropped.
            float transitionWidth = this.height + this.height / 3;
            float scaledTransitionWidth = (float) (progress * transitionWidth);
            float position = 0.0F;
            float fadeEdge = position - this.height / 3;
            float previousEdge = fadeEdge;
            // This is the reciprocal of the band depth, turning a distance from the fade edge into
            // a weight. A height below 3 makes height/3 zero and this value infinite.
            float inverseTransitionWidth = 1.0f / (this.height / 3);

            // The loop bound grows by the current step, so the sweep goes one step beyond
            // transitionWidth. The cancelled flag is checked once per frame, so cancelling stops
            // the effect at the next frame with a partly drawn picture.
            while (position <= transitionWidth + scaledTransitionWidth
                    && !cancelled) {
                // Rows before previousEdge were settled to the target on an earlier frame and are
                // not touched again. Clamping to 0 matters because the edges start a third of the
                // height above the picture and would otherwise index before the array.
                int startRow = ((int) previousEdge < 0) ? 0 : (int) previousEdge;
                int fadeRow = ((int) fadeEdge < 0) ? 0 : (int) fadeEdge;
                // Clamping to height keeps the row loops inside the pixel arrays once the edges
                // sweep past the bottom.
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
                        // The weight depends only on the row, so every pixel in the row gets the
                        // same mix. The row range between fadeRow and endRow keeps row - fadeEdge
                        // between 0 and height/3, so the weight stays between 0 and 1.
                        float weight = Math.abs((row - fadeEdge) *
                                inverseTransitionWidth);
                        int sourcePixel = this.sourcePixels[rowOffset + col];
                        int targetPixel = this.targetPixels[rowOffset + col];

                        // Each channel is mixed as source*weight + target*(1-weight) and packed
                        // back as 0x00RRGGBB; any alpha byte is dropped. Example: source red 200,
                        // target red 100, weight 0.25 gives 200*0.25 + 100*0.75 = 125. Weight is
                        // near 1 at the fade edge and falls toward 0 about a third of the height
                        // away, so the output starts close to the source.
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

                // Only the band changed this frame is repainted. The 5 extra pixels cover rows
                // left over when the float edges are cut to int.
                graphics.setClip(0, (int) previousEdge,
                                 this.width,
                                 (int) (position - previousEdge + 5.0f));
                graphics.drawImage(this.image, 0, 0,
                                   this.width, this.height, null);
                // The first frame has no previous time, so no frame time is recorded and the first
                // step stays the progress-based size. lastFrameTime is a field, so it still holds
                // the value from an earlier run when this method is called again.
                if (this.lastFrameTime != 0L) {
                    long frameTime = 0L;

                    throttle();

                    this.frameTimes.add(Long.valueOf(System.currentTimeMillis()
                                                     - this.lastFrameTime));

                    for (int index = 0; index < this.frameTimes.size();
                         ++index) {
                        frameTime += (Long) this.frameTimes.get(index);
                    }

                    // This average takes in every recorded frame since the field was made, not
                    // only the frames of this run. If the average rounds down to 0 ms, the
                    // division below gives infinity, the clamps leave it as is, and the next step
                    // becomes 0.
                    frameTime /= this.frameTimes.size();

                    float remainingTime = 1.0F;
                    // remainingTime is the number of frames that still fit in the time left,
                    // computed as time left divided by the average frame time. Example: duration
                    // 1000 ms, 400 ms gone, 20 ms per frame gives 30 frames. When the time has run
                    // out, it stays at 1, so the next step covers the whole remaining distance and
                    // the loop ends.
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

                    // A count between 1 and 2 is raised to 2 so the rest is covered in two steps.
                    // A count of exactly 1 covers it in one final step.
                    if (1.0F < remainingTime && remainingTime <= 2.0F) {
                        remainingTime = 2.0F;
                    }

                    // The distance left is split evenly over the frames left, so the sweep ends
                    // near the requested duration even when frame times vary. If no distance is
                    // left, the old step is kept so the loop can still pass its bound.
                    if (transitionWidth + scaledTransitionWidth - position > 0.0f) {
                        scaledTransitionWidth = (transitionWidth + scaledTransitionWidth - position) / remainingTime;
                    }
                }

                // previousEdge takes the old fade edge, not the old position. Each frame therefore
                // rewrites everything from the trailing edge of the last band through the new
                // leading edge, and rows behind it keep the target pixels they were given.
                previousEdge = fadeEdge;
                this.lastFrameTime = System.currentTimeMillis();
                position += scaledTransitionWidth;
                fadeEdge += scaledTransitionWidth;
            }
            break;
        }
        // columns, right to left
        case 1: {

            // This effect is the mirror of the top-to-bottom sweep. It starts at the right border
            // with the fade edge a third of the width further right, and it ends a third of the
            // width past the left border.
            float endPosition = -(this.width / 3.0f);
            float scaledTransitionWidth = (float) (progress * (this.width + this.width / 3.0f));
            float position = this.width;
            float fadeEdge = position + this.width / 3;
            // position - fadeEdge is negative, so this factor is negative. In blendPixel's
            // argument, (col - fadeEdge) is also negative inside the band, so the weight stays
            // within 0 to 1.
            float inverseTransitionWidth = 1.0f / (position - fadeEdge);
            float previousEdge = fadeEdge;

            while (position >= endPosition && !cancelled) {
                // The span starts one column before the leading edge and stops one column after
                // previousEdge, and is clamped to the picture, so columns cut off by the int
                // conversion are still visited.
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
            // Here the sweep starts one progress step in, not at 0, so a nonzero progress skips
            // the start of the sweep.
            float transitionWidth = this.width + this.width / 3;
            float scaledTransitionWidth = (float) (progress * transitionWidth);
            float position = scaledTransitionWidth;
            float fadeEdge = position - this.width / 3;
            float inverseTransitionWidth = 1.0f / (position - fadeEdge);
            float previousEdge = fadeEdge;

            while (position <= transitionWidth && !cancelled) {
                // The span is widened by one column on each side and clamped to 0 and width to
                // make up for truncating the float edges.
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

                // The clip is clamped at 0 on the left and to width, because previousEdge is
                // negative for the first frames.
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
            // This effect travels 1.5 times the height per unit of progress, unlike the
            // top-to-bottom sweep's four thirds. Rows at or above position and at or below
            // previousEdge are updated each frame.
            float endPosition = -(this.height / 3);
            float scaledTransitionWidth = (float) (progress * this.height * 1.5);
            float position = this.height - scaledTransitionWidth;
            float fadeEdge = position + this.height / 3;
            float inverseTransitionWidth = 1.0f / (position - fadeEdge);
            float previousEdge = fadeEdge;

            while (position >= endPosition && !cancelled) {
                // Every row is tested on every frame, so a frame costs the same whatever the band
                // size.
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
                            // Rows inside the band are blended only; the copy to the target below
                            // is for rows between the band and previousEdge.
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

            // The diagonal edge begins at twice the width, so it enters from the right border at
            // every row before it reaches the picture. It ends half a width past the left border
            // so the band also leaves the picture.
            float endPosition = -this.width / 2.0F;
            float scaledTransitionWidth = (float) (this.width * progress * 2.0D);
            float position = 2 * this.width;
            float fadeEdge = position + this.width / 2.0F;
            float inverseTransitionWidth = 1.0F / (fadeEdge - position);
            float previousEdge = fadeEdge;

            while (position >= endPosition && !cancelled) {
                for (int row = 0; row < this.height; row++) {
                    // This is the column where the leading edge line crosses this row: (pos*aspect
                    // - height + row)/aspect. The extra 2 pixels keep the blend away from the
                    // truncated edge. Example: width 400, height 200, aspect 0.5, pos 400, row 100
                    // gives (200 - 200 + 100)/0.5 + 2 = 202.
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

                // The clip is a polygon around the area that changed, so less of the picture is
                // repainted.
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
            // This effect covers three widths per unit of progress. It goes from position = width
            // to -1.5*width, because the edge is offset by (height - row)/aspect and must clear
            // the top rows too.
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
                    (createMirroredShadowPath(this.width, this.height, position,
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
            // The constant is the float value 1.2 widened to double. The start step is 1.2 times
            // the travel length scaled by progress.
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

                // previousEdge and position are passed in the opposite order from case 5 because
                // this edge moves right, so the trailing edge is the smaller value.
                graphics.setClip
                    (createMirroredShadowPath(this.width, this.height, previousEdge,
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
            // These three ints are set here but not read in this loop.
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

    /**
     * This builds the clip polygon for the diagonal effects. pos1 and pos2 are edge positions in
     * the same units as the sweep, where the edge line meets the bottom row at pos and rises with
     * slope aspectRatio. If the picture is taller than it is wide, the whole picture is returned
     * as the clip.
     */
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

        // When pos1 is past the right border, the changed area is the strip right of where the
        // edge crosses the top, above the point where it leaves the right border.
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

}
