package app.transition;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class TransitionThread extends Thread {
    private BufferedImage image;
    private int[] sourcePixels;
    private int[] targetPixels;
    private int[] outputPixels;
    private double duration;
    private int width;
    private int height;
    private int effect;
    private DrawSurface canvas;
    public boolean cancelled;
    public int frameCount;


    /**
     * Runs one angular wipe selected by effect: 0 sweeps with increasing angles, 1 sweeps with
     * decreasing angles, and 2 runs two opposite sweeps over the left and right halves. Any other
     * value draws nothing. t scales the first frame's step and how far past a full turn the sweep
     * runs. The loop stops early once cancelled is set.
     */
    private void runSweep(float t) {
        waitForPresent();
        float startAngle, endAngle, stepAngle, phaseAngle;
        int halfW, halfH;
        long frameStart = 0;
        // Step of the first frame only. Later frames replace it with a step measured from elapsed
        // time, e.g. t = 0.05 gives a first step of 24 degrees.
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
                    // Ends when the trailing edge has passed a full turn plus 180 * t degrees. The
                    // extra distance lets the soft band finish crossing the last pixels.
                    if (endAngle <= 360.0 + 180.0 * t && !this.cancelled) {
                        if (this.cancelled) break;
                        // Both edges are clamped into the 0..361 degree range before conversion to
                        // radians. This keeps the band inside the angles the map can hold during
                        // the first and last frames.
                        float upperAngle = (float) (startAngle >= MAX_ANGLE + 1 ? MAX_ANGLE + 1 : startAngle);
                        upperAngle *= toRadians;
                        float lowerAngle = (endAngle <= MIN_ANGLE ? MIN_ANGLE : endAngle) * toRadians;
                        float angleSpan = upperAngle - lowerAngle;
                        // There is no guard for a zero span. startAngle and endAngle move by the
                        // same step, so they always stay 20 degrees apart. After clamping, the
                        // span shrinks as the band enters or leaves the range.
                        float invSpan = 1 / angleSpan;
                        // Pixels are blended only from one step behind the trailing edge up to the
                        // leading edge. Pixels the band has already passed are left as they are.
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
                                        // Linear ramp across the band, e.g. lower 0.5 rad, upper
                                        // 1.0 rad, angle 0.75 gives a factor of 0.5. Pixels behind
                                        // the band get the full factor of 1.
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
                        // Limits the redraw to the screen region the band currently covers, so
                        // untouched areas are not repainted.
                        setQuadrantBounds(startAngle, endAngle, stepAngle, clipRect);
                        graphics2D.setClip(clipRect);
                        graphics2D.drawImage(this.image, 0, 0, this.width, this.height, null);
                        // frameStart is 0 only before the first frame, so the first step keeps its
                        // t-based value.
                        if (frameStart != 0) {
                            time = (long) System.currentTimeMillis() - frameStart;
                            // Equals 380 * time / duration, so the sweep covers about 380 degrees
                            // over duration whatever the frame rate. For example, duration 2000
                            // and a 50 ms frame give 9.5 degrees. A zero time makes the divisor
                            // infinite and the step 0.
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
                // Mirror of case 0. The band starts at 360..380 degrees and moves toward 0, and
                // the ramp runs the other way.
                startAngle = MAX_ANGLE;
                endAngle = MAX_ANGLE + 20;
                while (true) {
                    // Ends once the band is 180 * t degrees below 0.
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
                        // Each branch picks the quadrant or half the band touches this frame.
                        // endAngle + stepAngle tests where the band will be after the next step.
                        // The +2 pixels overlap the centre line so no seam is left between clipped
                        // draws.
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
                // Both sweeps share one step that starts at 300 * t degrees.
                stepAngle = 300 * t;
                float angleAC1 = 0;
                float angleAC2 = MIN_ANGLE - 20;
                float angleC1 = MAX_ANGLE;
                float angleC2 = MAX_ANGLE + 20;
                while (true) {
                    // Keeps going while either sweep still has distance left, so both halves
                    // finish.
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
                    // Both halves use the span of the clockwise pair as their scale. The two pairs
                    // stay 20 degrees apart, so the spans match until clamping changes them.
                    float angleSpan1 = angleA1 - angleA2;
                    float invSpan1 = 1 / angleSpan1;
                    float phaseEnd1 = angleA2 - phaseAngle;
                    float phaseStart1 = angleC2_2 + phaseAngle;
                    int x, y;
                    float angle;
                    float normalized;

                    for (y = 0; y < height; ++y) {
                        blendIndex = width * y;
                        // The left half takes the decreasing sweep and the right half takes the
                        // increasing one. The two halves meet along the vertical centre line.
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
                    // The clip covers the top half, then the full height while the band crosses
                    // 270 degrees, then the bottom half.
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
                        // Equals 200 * time / duration. Each sweep here covers only about half a
                        // turn.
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

    /**
     * Fades through white. First the source is brightened until fadeInAlpha passes 1, then the
     * target is shown and darkened back to normal as fadeOutAlpha falls below 0.
     */
    private void runFade(double speedMultiplier) {
        waitForPresent();
        double fadeSpeed, fadeInAlpha, fadeOutAlpha;
        long frameStart = 0;
        float alphaBoost = 1.0f;
        // Step of the first frame only, e.g. a multiplier of 0.01 gives 0.075. Later frames
        // replace it with a step measured from elapsed time.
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

                        // Channels are clamped to 255 before repacking so a bright pixel cannot
                        // carry into the next channel. Alpha is always written as fully opaque.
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
                // Equals 5 * time / duration, e.g. duration 2000 and a 40 ms frame give 0.2 per
                // frame. The fade-in therefore takes about a fifth of duration.
                fadeSpeed = 1 / (this.duration / 5 / (time));
            }
            frameStart = System.currentTimeMillis();

            if (fadeInAlpha <= 1.0) {
                alphaBoost = (float) (fadeInAlpha + 1.0);
                // The step is capped at 1 so a long frame cannot skip the whole phase at once.
                fadeInAlpha += (fadeSpeed <= 1.0 ? fadeSpeed : 1.0);
            } else {
                alphaBoost = (float) (fadeOutAlpha + 1.0);
                // The fade-out moves at a quarter of the fade-in rate, again capped at 1 per
                // frame.
                fadeOutAlpha -= (fadeSpeed / 4 <= 1.0 ? fadeSpeed / 4 : 1.0);
            }
        }
    }
}
