package app.transition;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Worker thread that renders a transition between two images pixel by pixel.
 */
public class TransitionThread extends Thread {

    private int[] sourcePixels, targetPixels, outputPixels;
    private int width, height;
    private BufferedImage startImage, endImage;
    private DrawSurface canvas;

    private BufferedImage image;

    public boolean cancelled;
    private ArrayList frameTimes = new ArrayList();
    public int frameCount;

    /**
     * Builds a four-point clip whose shape depends on the sign of slopeStart and slopeEnd.
     * slopeAmount is used as a divisor when slopeStart > 0, so it must not be zero there.
     */
    private GeneralPath buildClipPath(int canvasWidth, int canvasHeight, float slopeStart, float slopeEnd, float slopeAmount) {
        GeneralPath result = new GeneralPath();
        float fillX1 = 0.0F, fillY1 = 0.0F, strokeX1 = 0.0F, strokeY1 = 0.0F,
                strokeX2 = 0.0F, strokeY2 = 0.0F, fillX3 = 0.0F, fillY3 = 0.0F;

        // A canvas taller than it is wide gets the whole rectangle as its clip; the sloped
        // quadrilateral is only built for landscape or square canvases.
        if (canvasHeight > canvasWidth) {
            result.append(new Rectangle(0, 0, canvasWidth, canvasHeight), false);
        } else {
            if (slopeStart > 0.0F) {
                fillX1 = slopeStart;
                // The upper edge sits (canvasWidth - slopeStart) / slopeAmount above the bottom.
                // Example: width 800, slopeStart 200, slopeAmount 2 gives height - 300.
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

            // If no branch matched (for example slopeStart == 0 and slopeEnd == 0), all points
            // stay at the origin and the path is empty.
            result.moveTo(fillX1, fillY1);
            result.lineTo(strokeX1, strokeY1);
            result.lineTo(strokeX2, strokeY2);
            result.lineTo(fillX3, fillY3);
            result.closePath();
        }

        return result;
    }

    /**
     * Sets bounds to the part of the canvas the sweep touched between previousAngle - slopeAmount
     * and angle, split at the 90, 180 and 270 boundaries. The extra 2 pixels overlap the center
     * line so no seam remains at odd sizes. The branches run in order and the first match wins; if
     * none matches, bounds is left unchanged.
     */
    private void setQuadrantBounds(float angle, float previousAngle, float slopeAmount, Rectangle bounds) {
        // Angles here are in degrees, unlike computeAngle, which returns radians.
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

    /**
     * Appends the rectangles for the current sweep to target, using the same 90-degree split and
     * 2-pixel overlap as setQuadrantBounds. Past 90 degrees, it switches to the opposite diagonal
     * pair of quarters.
     */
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

    /**
     * Blends a frame-shaped edge band. Inside the band a pixel fades by its distance from x1left
     * or y1left; pixels past x1right or y1right take the target directly. The k1scalar and
     * k2scalar divisors are infinite if the right and left edges coincide.
     */
    private void blendRectEdges(float k, float x1left, float x1right, float y1left, float y1right, float y2left, float x2left) {
        float k1scalar = 1f / (y1right - y1left);
        float k2scalar = 1f / (x1right - x1left);

        // Rows are clamped to the upper half; the lower band mirrors the bounds as height - value,
        // so the two halves never write the same row.
        int ymin = (int) y1left;
        if (ymin < 0)
            ymin = 0;

        int ymax = (int) y2left + 2;
        if (ymax > height / 2)
            ymax = height / 2;

        // upper band
        for (int y = ymin; y < ymax; y++) {
            // y / k traces the diagonal from the corner. Left of it the horizontal distance
            // decides the weight; right of it the vertical distance does. k must not be zero.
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

            // The right edge mirrors the left one about width, so the x1left margin gives width -
            // x1left, plus 1 for rounding.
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

        // Lower-band rows start no higher than the midline, so they never overlap rows already
        // written by the upper band.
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

    /**
     * Same band layout as blendRectEdges, but the distances run the other way (left minus right).
     * Negative edges are clamped to 0 so loop starts never index outside the row.
     */
    private void blendRoundedEdges(float k, float x1left, float x1right, float y1left, float y1right, float x2left, float y2left) {
        float k1scalar = 1f / (y1left - y1right);
        float k2scalar = 1f / (x1left - x1right);
        float x1rightClamped = x1right < 0.0F ? 0.0F : x1right;
        float y1rightClamped = y1right < 0.0F ? 0.0F : y1right;
        float x2leftClamped = x2left < 0.0F ? 0.0F : x2left;
        float y2leftClamped = y2left < 0.0F ? 0.0F : y2left;

        // x2leftClamped here bounds rows, not columns; the roles of the parameters are swapped
        // against blendRectEdges.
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

    /**
     * Handles the rounded corner areas: each pixel goes to the target inside the inner range and
     * fades outside it, with weight 1 minus the scaled distance. Pixels outside every range are
     * not written.
     */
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

        // The lower half mirrors the upper half, with xstart and xend swapped around the diagonal
        // y / k.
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
        // Channels are unpacked from packed RGB ints: bits 16-23 red, 8-15 green, 0-7 blue; any
        // alpha byte in the source is dropped by the mask.
        short red1 = (short) (sourcePixels[iIndex] >> 16 & 0xff);
        short grn1 = (short) (sourcePixels[iIndex] >> 8 & 0xff);
        short blu1 = (short) (sourcePixels[iIndex] >> 0 & 0xff);

        short red2 = (short) (targetPixels[iIndex] >> 16 & 0xff);
        short grn2 = (short) (targetPixels[iIndex] >> 8 & 0xff);
        short blu2 = (short) (targetPixels[iIndex] >> 0 & 0xff);

        // Worked example: red1 = 200, red2 = 100, scalar = 0.25 gives 200 * 0.75 + 100 * 0.25 =
        // 175; the cast truncates, it does not round.
        red1 = (short) ((float) red1 * (1f - scalar) + (float) red2 * scalar);
        grn1 = (short) ((float) grn1 * (1f - scalar) + (float) grn2 * scalar);
        blu1 = (short) ((float) blu1 * (1f - scalar) + (float) blu2 * scalar);

        // The result carries no alpha bits, so the output pixel's top byte is always zero whatever
        // the inputs held. With scalar in 0..1 each channel stays in 0..255; a scalar outside that
        // range can push a channel past 8 bits and spill into its neighbour.
        int blendedPixel = (red1 << 16) | (grn1 << 8) | blu1;
        outputPixels[iIndex] = blendedPixel;
    }

    @Override
    public void run() {
        // Any exception ends rendering silently. release() in finally always runs, so buffers are
        // freed and cancelled is set even after an error.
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
        // Double.MIN_VALUE serves as an "angle not yet set" marker; it is the smallest positive
        // double, so no exact-axis case below ever assigns it.
        double dStartAngle = Double.MIN_VALUE;

        // Pixels lying exactly on the horizontal or vertical line through the center are handled
        // first, which keeps atan below from dividing by zero.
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

        // Off-axis pixels: dHeight is flipped so that up is positive, then each quadrant adds its
        // base offset of 0, PI/2, PI or 3PI/2 to give a clockwise angle from straight up.
        if (dStartAngle == Double.MIN_VALUE) {
            double dWidth = (double) iPixelX - centerX;
            double dHeight = centerY - (double) iPixelY;

            // Worked example: a pixel 10 right and 10 above the center gives atan(10 / 10) = PI/4,
            // that is 45 degrees clockwise from up.
            if (dWidth > 0D && dHeight > 0D) {
                dStartAngle = Math.atan(dWidth / dHeight);
            } else if (dWidth > 0D && dHeight < 0D) {
                dHeight = -dHeight;
                dStartAngle = Math.atan(dHeight / dWidth) + Math.PI / 2D;
            } else if (dWidth < 0D && dHeight < 0D) {
                // Both deltas are negative here, so their ratio is positive and atan yields the
                // offset past PI directly.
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

    /**
     * Returns a weight from 1 down to 0: full weight up to slopeAmount, zero at or past endAngle,
     * linear in between.
     */
    private float computeFalloff(float currentAngle, float endAngle, float slopeAmount) {
        if (currentAngle >= endAngle) {
            return 0.0F;
        } else if (currentAngle <= slopeAmount) {
            return 1.0F;
        } else {
            // Worked example: slopeAmount = 10, endAngle = 30, currentAngle = 20 gives 1 - (10 /
            // 20) = 0.5. Callers must keep endAngle above slopeAmount, or this branch divides by
            // zero or flips sign.
            return 1.0F - Math.abs((currentAngle - slopeAmount) / (endAngle - slopeAmount));
        }
    }

    /**
     * Sets cancelled first and then drops all image and pixel buffers. It may run more than once,
     * since each image is null-checked. After release, frameTimes is null and this object must not
     * render again.
     */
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
        // Only a hint to the JVM to reclaim the large pixel arrays that were just dropped.
        System.gc();
    }
}
