/*
 * Paints one border line, possibly made of several parallel bands, onto an AWT Graphics in one of
 * six directions. It chooses between a dashed BasicStroke, tiled textures from PatternFactory,
 * multi-colour band fills and plain solid fills. Callers set the geometry with configure or
 * setSegments and the look with setPatternType, setPatternPhase, setColors and setStyle. Each draw
 * overload funnels into paint and then drawStyled, which scales coordinates and segment widths to
 * device pixels and dispatches by direction. The diagonal, angled and skewed directions shift or
 * rotate the graphics and reuse the horizontal and vertical painters.
 */
package app.draw.pattern;

import render.output.awt.device.DeviceGraphics;

import game.commonkit.SheetUtils;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;

import emo.ebeans.UIConstants;
import emo.file.print.LineChain;
import emo.file.print.PrintController;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.text.layout3.LayoutUtils;
import g.x.b.OfdExporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;

/**
 * Holds a border's style and paints it; the pixel arrays and clipRect are per-instance scratch
 * state that is rewritten on every paint.
 */
public class BorderStroke implements Cloneable {
    /**
     * Passed to PatternFactory.createTexturePaint for the texture-based pattern types; reset
     * leaves it unchanged.
     */
    private int patternPhase;
    /**
     * Line colour; painters fall back to UIConstants.WINDOW_FONTCOLOR when it is null, and a
     * FontConfig graphics in colour mode 2 gets black instead.
     */
    private Color color;
    /**
     * When non-null, drawStyled takes the dashed-stroke route and the segment arrays are not used
     * for painting; the stroke's width and dashes are rescaled on every draw.
     */
    private BasicStroke stroke;
    /**
     * Summed in configure; drawStyled works out its own scaled dash total rather than reading this
     * field.
     */
    private float dashTotal; // 虚线总长度
    /**
     * Widths of the drawn bands across the line, in unscaled units; band k+1 starts after band k
     * plus secondarySegments[k].
     */
    private float[] primarySegments;
    /**
     * Gaps between consecutive primary bands; painting reads entry k for every band after the
     * first, so it needs at least primarySegments.length - 1 entries.
     */
    private float[] secondarySegments;
    /**
     * Sum of both segment arrays, recomputed by setSegments.
     */
    protected float totalLength;
    /**
     * Default direction for the draw overloads that take none; drawHorizontal also checks it for 2
     * or 3 to widen strokes when dpiMode is 0.
     */
    private int style = 0;
    /**
     * Selects the painting route: see drawHorizontal and drawVertical for which ranges go where.
     */
    private int patternType = 0;
    /**
     * Band colours for types 20 and 21: index 0 is the first band, 1 fills the gaps, and 2 is used
     * for every later band.
     */
    private Color[] colors;
    /**
     * Scratch buffers that drawStyled refills with the segment widths rounded to device pixels;
     * paint allocates them on first use.
     */
    private int[] primaryPixels;
    private int[] secondaryPixels;
    /**
     * Reused for the Rectangle-clip case, so clipping a stroked line to a Rectangle allocates
     * nothing.
     */
    private Rectangle clipRect = new Rectangle();

    public Color getColor() {
        return color;
    }

    public void setColors(Color[] colors) {
        this.colors = colors;
    }

    public Color[] getColors() {
        return colors;
    }

    public float[] getPrimarySegments() {
        return primarySegments;
    }

    /**
     * Returns 0 when no primary segments are set.
     */
    public int getPrimarySegmentCount() {
        return primarySegments != null ? primarySegments.length : 0;
    }

    public float[] getSecondarySegments() {
        return secondarySegments;
    }

    public void setSegments(float[] primary, float[] secondary) {
        // The arrays are stored by reference, so later edits to the caller's arrays change this
        // border.
        primarySegments = primary;
        secondarySegments = secondary;
        // 线长度
        totalLength = 0;
        // For primary {1, 2} and secondary {0.5}, the total is 3.5; a null array adds nothing.
        if (primarySegments != null) {
            for (int k = primarySegments.length - 1; k >= 0; k--) {
                totalLength += primarySegments[k];
            }
        }
        if (secondarySegments != null) {
            for (int k = secondarySegments.length - 1; k >= 0; k--) {
                totalLength += secondarySegments[k];
            }
        }
    }

    public void configure(Color color, float[] primary, float[] secondary, BasicStroke stroke) {
        // setSegments runs first and resets totalLength, while the stroke's dash lengths are added
        // onto whatever dashTotal already holds.
        setSegments(primary, secondary);
        this.color = color;
        this.stroke = stroke;
        if (stroke != null) {
            float[] dashArray = stroke.getDashArray();
            for (int i = dashArray.length - 1; i >= 0; i--) {
                dashTotal += dashArray[i];
            }
        }
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setPatternType(int type) {
        patternType = type;
    }

    public int getPatternType() {
        return patternType;
    }

    public void setPatternPhase(int phase) {
        patternPhase = phase;
    }

    public int getPatternPhase() {
        return patternPhase;
    }

    public float getTotalLength() {
        return totalLength;
    }

    public void draw(Graphics g, float x, float y, float length, float thickness, float scale, Shape clip) {
        // Uses the stored style as the direction and turns pixel snapping on.
        draw(g, x, y, length, thickness, scale, clip, style, true);
    }

    public void draw(Graphics g, float x, float y, float length, float thickness, float scale, Shape clip,
                     boolean snap) {
        draw(g, x, y, length, thickness, scale, clip, style, snap);
    }

    public void draw(Graphics g, float x, float y, float length, float thickness, float scale, Shape clip, int direction, boolean snap) {
        // Forwards to paint with no band-gap angle array.
        paint(g, x, y, length, thickness, scale, clip, direction, null, snap);
    }

    public void paint(Graphics g, float x, float y, float length, float thickness, float scale, Shape clip, int direction, int[] bandGaps, boolean snap) {
        // The caller's colour is saved and restored after drawing, since every painter below sets
        // its own colour.
        Color color = g.getColor();
        // Buffers are sized to the segment arrays at the time of the first paint and are kept for
        // later calls.
        if (primarySegments != null && primaryPixels == null) {
            primaryPixels = new int[primarySegments.length];
        }
        if (secondarySegments != null && secondaryPixels == null) {
            secondaryPixels = new int[secondarySegments.length];
        }
        drawStyled(g, x, y, length, thickness, scale, clip, direction, bandGaps, snap);
        g.setColor(color);
    }

    /**
     * All geometry is multiplied by scale first, so the painters below work in device pixels.
     * Being synchronized keeps two threads painting one instance from interleaving writes to the
     * shared pixel arrays and clipRect.
     */
    private synchronized void drawStyled(Graphics g, float x, float y, float length, float thickness,
                                         float scale, Shape clip, int direction, int[] gaps, boolean snap) {
        // For example, x = 10 at scale 1.5 becomes 15.
        length *= scale;
        thickness *= scale;
        x *= scale;
        y *= scale;
        float strokeSum = 0;
        BasicStroke stroke = null;
        float dashTotal = 0;
        if (this.stroke != null) {
            float lineWidth = this.stroke.getLineWidth() * scale;
            // Keeps a hairline visible: width 0.75 at scale 1 is raised to 1.
            if (lineWidth < 1) {
                lineWidth = 1;
            }
            float[] dashes = this.stroke.getDashArray();
            for (int k = dashes.length - 1; k >= 0; k--) {
                // Each dash is scaled and floored at 1: dashes {3, 1} at scale 0.25 become {1, 1},
                // giving a dashTotal of 2.
                dashes[k] *= scale;
                if (dashes[k] < 1) {
                    dashes[k] = 1;
                }

                dashTotal += dashes[k];
            }
            // The dash phase is carried over unscaled while the width and dashes are scaled.
            stroke = new BasicStroke(lineWidth, this.stroke.getEndCap(), this.stroke.getLineJoin(), this.stroke.getMiterLimit(), dashes, this.stroke.getDashPhase());
            // strokeSum is the band's full width across the line in pixels; it drives clipping and
            // centring below.
            strokeSum = lineWidth;
        } else {
            // For OFD output with type 0, a stroke is built from the unscaled first primary
            // segment, which sends painting into the stroke route with dashTotal still 0; the OFD
            // branches of drawHorizontal and drawVertical draw from the plain start point and do
            // not divide by it.
            if (OfdExporter.isOfdGraphics((Graphics2D) g) && patternType == 0) {
                stroke = new BasicStroke(this.primarySegments[0], BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1);
            }
            if (primarySegments != null) {
                int count = primarySegments.length;
                for (int k = 0; k < count; k++) {
                    // Rounds to the nearest pixel: 1.3 at scale 2 gives (int) 3.1 = 3.
                    primaryPixels[k] = (int) (primarySegments[k] * scale + 0.5f);
                    // Type 18 keeps even widths of at least 2: 5 becomes 4, and 1 becomes 0 and is
                    // then raised to 2.
                    if (patternType == 18) {
                        if ((float) primaryPixels[k] / 2 != primaryPixels[k] / 2) {
                            primaryPixels[k]--;
                        }
                        if (primaryPixels[k] < 2) {
                            primaryPixels[k] = 2;
                        }
                    }
                    // Every band and gap is at least one pixel, so none vanishes at small scales.
                    if (primaryPixels[k] < 1) {
                        primaryPixels[k] = 1;
                    }
                    // strokeSum adds bands and gaps, e.g. bands {1, 1} with gap {2} give 4.
                    strokeSum += primaryPixels[k];
                }
            }
            if (secondarySegments != null) {
                int count = secondarySegments.length;
                for (int k = 0; k < count; k++) {
                    secondaryPixels[k] = (int) (secondarySegments[k] * scale + 0.5f);
                    if (secondaryPixels[k] < 1) {
                        secondaryPixels[k] = 1;
                    }
                    strokeSum += secondaryPixels[k];
                }
            }
        }
        // 0 水平，1 垂直，2、3 对角线，4、5 带角度的线
        if (direction == 0) {
            // On a FontConfig wrapping a DeviceGraphics that is not enabled, a plain type-0 line
            // is drawn unshifted with one extra pixel of length.
            if (patternType == 0 && g instanceof FontConfig) {
                Graphics graphics = ((FontConfig) g).getDelegate();
                if (graphics instanceof DeviceGraphics && !DeviceGraphics.isEnabled()) {
                    drawHorizontal(g, x, y, length + 1, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, clip, snap);
                    return;
                }
            }
            // OFD output extends the line by one scaled unit at each end: at scale 2, x - 2 and
            // length + 4.
            if (OfdExporter.isOfdGraphics((Graphics2D) g)) {
                drawHorizontal(g, x - scale, y, length + 2 * scale, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, clip, snap);
            } else if (patternType >= 17 && patternType <= 19) {
                drawHorizontal(g, x, y, length, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, clip, snap);
            } else {
                // All other horizontal lines grow by half a unit at each end: at scale 2, x - 1
                // and length + 2, so abutting segments overlap.
                drawHorizontal(g, x - 0.5f * scale, y, length + scale, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, clip, snap);
            }
        } else if (direction == 1) {
            // A vertical line runs down by thickness; the length argument is not used.
            drawVertical(g, x, y, thickness, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, clip, snap);
        } else if (direction == 2) {
            drawDiagonalRising(g, x, y, length, thickness, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, clip, snap);
        } else if (direction == 3) {
            drawDiagonalFalling(g, x, y, length, thickness, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, clip, snap);
        } else if (direction == 4) {
            // Skewed lines start half a unit earlier and are half a unit longer before the angle
            // corrections are applied.
            drawSkewedHorizontal(g, x - 0.5f * scale, y, length + 0.5f * scale, thickness, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, clip, gaps, snap);
        } else if (direction == 5) {
            drawAngledVertical(g, x, y, length, thickness, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, clip, gaps, snap);
        }
    }

    /**
     * Paints a horizontal line whose band starts at y and is strokeSum pixels tall. It uses the
     * stroke when one is given, otherwise the route chosen by patternType. Diagonal and skewed
     * directions also call it under a rotated or shifted transform.
     */
    private void drawHorizontal(Graphics g, float x, float y, float length, float strokeSum, int[] primaryPixels, int[] secondaryPixels, BasicStroke stroke, float dashTotal, Shape clip, boolean snap) {
        Graphics2D g2d = (Graphics2D) g;
        // Colour mode 2 on a FontConfig graphics forces black; otherwise the border colour is
        // used, with a null colour falling back to the window font colour.
        if (g instanceof FontConfig && ((FontConfig) g2d).getColorMode() == 2) {
            g2d.setColor(Color.BLACK);
        } else {
            g2d.setColor(color == null ? UIConstants.WINDOW_FONTCOLOR : color);
        }
        if (stroke != null) {
            // While PrintController.pendingFlag is set, dashes are drawn one drawLine at a time
            // instead of through the stroke.
            if (PrintController.pendingFlag) {
                g2d.getStroke();
                Shape curClip = clip;
                // Three clip cases: no clip saves the current one and narrows it to the band; a
                // Rectangle is intersected with the band in the reused clipRect; any other shape
                // narrows the graphics clip directly.
                if (curClip == null) {
                    curClip = g2d.getClip();
                    // Width comes from the difference of truncated ends: x = 0.6 and length 2.6
                    // give (int) 3.2 - 0 = 3 rather than 2; a band under one pixel tall still gets
                    // height 1.
                    g2d.clipRect((int) x, (int) y, (int) (x + length) - (int) x, (int) strokeSum == 0 ? 1 : (int) strokeSum);
                } else if (curClip instanceof Rectangle) {
                    clipRect.x = (int) x;
                    clipRect.y = (int) y;
                    clipRect.width = (int) (x + length) - (int) x;
                    clipRect.height = (int) strokeSum == 0 ? 1 : (int) strokeSum;
                    // clipRect is intersected in place with the caller's rectangle before being
                    // installed.
                    SheetUtils.intersectInPlace(clipRect, (Rectangle) curClip);
                    g2d.setClip(clipRect);
                } else {
                    g2d.clipRect((int) x, (int) y, (int) (x + length) - (int) x, (int) strokeSum == 0 ? 1 : (int) strokeSum);
                }
                // Moves to the band's middle so the line covers it: strokeSum 3 moves y down by 1.
                y += (int) strokeSum > 1 ? (int) (strokeSum / 2) : 0;
                // 逐段绘制虚线
                float[] dashes = stroke.getDashArray();
                int startX = (int) x;
                int dashPhase = 0, count = dashes.length;
                for (int k = 0; k < count; k++) {
                    // dashPhase here is the length of one full dash period.
                    dashPhase += (int) dashes[k];
                }
                int endX = (int) (x + length);
                // Each outer pass draws one full period. With dashes {4, 2} and length 10, the
                // period is 6, so passes run at i = 0 and 6 and dashes start at x and x + 6; the
                // second is capped at endX and the clip trims the rest.
                for (int i = 0; i < length; i += dashPhase) {
                    for (int j = 0; j < count; j += 2) {
                        // Math.min keeps the last dash from running past the line's end.
                        g2d.drawLine(startX, (int) y, Math.min(startX + (int) dashes[j] - 1, endX), (int) (y + 1));
                        startX += (int) dashes[j];
                        if (j + 1 < count) {
                            startX += (int) dashes[j + 1];
                        }
                    }
                }
                // Restores the clip chosen as curClip above, either the caller's clip or the
                // graphics clip saved at the start.
                g2d.setClip(curClip);
                return;
            }
            Stroke old = g2d.getStroke();

            // With dpiMode 0 and style 2 or 3, the stroke is widened: 1 becomes 1.5, 3 becomes 4.
            if (AppContext2.findContext(null).dpiMode == 0 && (this.style == 2 || this.style == 3)) {
                strokeSum += strokeSum == 1 ? 0.5f : 1;
                stroke = new BasicStroke(strokeSum, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase());
            }
            g2d.setStroke(stroke);
            Shape curClip = clip;
            // OFD output is drawn without the band clip.
            if (!OfdExporter.isOfdGraphics(g2d)) {
                if (curClip == null) {
                    curClip = g2d.getClip();
                    g2d.clipRect((int) x, (int) y, (int) (x + length) - (int) x, (int) strokeSum == 0 ? 1 : (int) strokeSum);
                } else if (curClip instanceof Rectangle) {
                    clipRect.x = (int) x;
                    clipRect.y = (int) y;
                    clipRect.width = (int) (x + length) - (int) x;
                    clipRect.height = (int) strokeSum == 0 ? 1 : (int) strokeSum;
                    SheetUtils.intersectInPlace(clipRect, (Rectangle) curClip);
                    g2d.setClip(clipRect);
                } else {
                    g2d.clipRect((int) x, (int) y, (int) (x + length) - (int) x, (int) strokeSum == 0 ? 1 : (int) strokeSum);
                }
            }
            // Same centring as in the print route: the stroke is drawn along the band's middle.
            y += (int) strokeSum > 1 ? (int) (strokeSum / 2) : 0;
            if (!OfdExporter.isOfdGraphics(g2d)) {
                // The start is pulled back to a multiple of dashTotal so dashes line up across
                // segments starting at different x: x = 13 with dashTotal 8 starts at 8, and the
                // clip hides 8 to 12.
                g2d.drawLine((int) ((int) (x / dashTotal) * dashTotal), (int) y, (int) (x + length), (int) y);
            } else {
                g2d.drawLine((int) x, (int) y, (int) (x + length), (int) y);
            }
            g2d.setClip(curClip);
            // The caller's stroke is put back after the clip.
            g2d.setStroke(old);
            return;
        }
        // Types 22 to 63 are treated as 0 and take the solid route; types 20 and 21 go to
        // fillHorizontalBands.
        int patternType = this.patternType >= 22 && this.patternType < 64 ? 0 : this.patternType;
        if (patternType >= 20 && this.patternType < 64) {
            fillHorizontalBands(g, x, y, length, primaryPixels, secondaryPixels, false);
        } else if (patternType >= 17 && patternType < 21 ||
                patternType >= 64 && this.patternType != 211 && this.patternType != 212 && this.patternType != 213 && this.patternType != 214
                && this.patternType != 222 && this.patternType != 223 && this.patternType != 224 && this.patternType != 225) {
            // Types 17 to 19, and types 64 and up other than 211 to 214 and 222 to 225, are
            // painted with texture paints; 211 to 214 fall through to the solid route.
            int sepiaType = 0;
            if (g2d instanceof FontConfig)
                sepiaType = ((FontConfig) g2d).getColorMode();
            Color color = sepiaType == 0 ? this.color : Color.black;
            TexturePaint tp = null;
            Paint paint = g2d.getPaint();
            AffineTransform af = g2d.getTransform();
            // Line patterns for 17 to 19 cover the whole length. Translating to the line's start
            // anchors the texture there, so the fills below use coordinates relative to the band.
            if (patternType < 64) {
                TexturePaint texturePaint = PatternFactory.createLinePaint(patternType, color, false, strokeSum);
                g2d.setPaint(texturePaint);
                g2d.translate((int) x, (int) y);
                if (null != primaryPixels && primaryPixels.length > 0) {
                    if (!LineChain.active) {
                        // The first band is filled at 0, and each later band at the running sum of
                        // band and gap: bands {1, 1} with gap {2} fill rows 0 and 3.
                        g.fillRect(0, 0, (int) (x + length) - (int) x, primaryPixels[0]);
                        int count = primaryPixels.length - 1, m = 0;
                        for (int k = 0; k < count; k++) {
                            m += primaryPixels[k] + secondaryPixels[k];
                            g.fillRect(0, m, (int) (x + length) - (int) x, primaryPixels[k + 1]);
                        }
                    } else {
                        int height = primaryPixels[0];
                        Rectangle clipRect = new Rectangle(0, 0, (int) (x + length) - (int) x, height);
                        // With LineChain active, each band rectangle goes through LineChain.fill
                        // instead of fillRect.
                        LineChain.fill(g2d, clipRect);

                        int count = primaryPixels.length - 1, m = 0;
                        for (int k = 0; k < count; k++) {
                            m += primaryPixels[k] + secondaryPixels[k];
                            clipRect.setBounds(0, m, (int) (x + length) - (int) x, primaryPixels[k + 1]);
                            LineChain.fill(g2d, clipRect);
                        }
                    }
                }
            } else {
                // The FontConfig SSCS flag is saved and cleared for the texture fills, then
                // restored at the end of this branch.
                boolean haveSSCS = false;
                if (g2d instanceof FontConfig) {
                    haveSSCS = ((FontConfig) g2d).isSSCS();
                    ((FontConfig) g2d).setSSCS(false);
                }
                tp = PatternFactory.createTexturePaint(patternType, patternPhase,
                        sepiaType == 0 ? this.color : Color.black, false, strokeSum, (int) length);
                if (tp == null) return;
                // 先用整块图案铺满 head，余下的 tail 单独生成图案绘制
                int w = tp.getImage().getWidth();
                // Whole tiles fill the head and a separately built tile fills the rest: tile width
                // 8 and length 30 give n = 2, head = 16 and tail = 14.
                int n = (int) (length / w) - 1;
                int head = w * n;
                float tail = length - head;
                g2d.setPaint(tp);
                Rectangle rec = null;
                g2d.translate((int) x, (int) y);
                if (null != primaryPixels && primaryPixels.length > 0) {
                    if (!LineChain.active) {
                        g.fillRect(0, 0, (int) (x + head) - (int) x, primaryPixels[0]);
                    } else {
                        rec = new Rectangle(0, 0, (int) (x + head) - (int) x, primaryPixels[0]);
                        if (g2d instanceof PooledGraphics && ((FontConfig) g2d).getDelegate() instanceof DeviceGraphics
                                && !DeviceGraphics.isEnabled()) {
                            // keepBorder is set only for a PooledGraphics over a DeviceGraphics
                            // that is not enabled, and it is cleared right after the fill.
                            LineChain.keepBorder = true;
                        }
                        LineChain.fill(g2d, rec);
                        LineChain.keepBorder = false;
                    }
                }
                // Undoes the head's translation so the tail can be placed from the original
                // origin.
                g2d.setTransform(af);
                float ns1 = 0;
                float ns2 = tail;
                // A tail well over one tile is halved for the tail texture: tail 14 and w 8 give 6
                // > 4.67, so ns2 = 7. Otherwise, for types up to 104 or 128 to 145, a tail wider
                // than the band shrinks to strokeSum and is centred: tail 12, w 8, strokeSum 3
                // give ns1 = 4.5 and ns2 = tail = 3.
                if (ns2 - w > ns2 / 3) {
                    ns2 /= 2;
                } else {
                    if (ns2 > strokeSum) {
                        if (this.patternType <= 104 || (this.patternType >= 128 && this.patternType <= 145)) {
                            ns1 = (ns2 - strokeSum) / 2;
                            ns2 = strokeSum;
                            tail = strokeSum;
                        }
                    }
                }
                g2d.setPaint(PatternFactory.createTexturePaint(patternType, patternPhase,
                        sepiaType == 0 ? this.color : Color.black, false, strokeSum, ns2));
                // The tail texture is anchored just after the head, shifted by ns1 when centred.
                g2d.translate((int) (x + head + ns1), (int) y);
                if (null != primaryPixels && primaryPixels.length > 0) {
                    if (!LineChain.active) {
                        // Width again uses truncated absolute ends so the tail meets the head
                        // without a one-pixel gap or overlap.
                        g.fillRect(0, 0, (int) (x + head + tail) - (int) (x + head), primaryPixels[0]);
                    } else {
                        rec = new Rectangle(0, 0, (int) (x + head + tail) - (int) (x + head), primaryPixels[0]);
                        if (g2d instanceof PooledGraphics && ((FontConfig) g2d).getDelegate() instanceof DeviceGraphics
                                && !DeviceGraphics.isEnabled()) {
                            LineChain.keepBorder = true;
                        }
                        LineChain.fill(g2d, rec);
                        LineChain.keepBorder = false;
                    }
                }
                if (g2d instanceof FontConfig)
                    ((FontConfig) g2d).setSSCS(haveSSCS);
            }
            // Transform and paint are restored for every texture route in this branch.
            g2d.setTransform(af);
            g2d.setPaint(paint);
        } else if (this.patternType == 222 || this.patternType == 223 || this.patternType == 224 || this.patternType == 225) {
            // Types 222 to 225 use one texture over the full length and fill only the first band,
            // so primaryPixels must be set.
            boolean haveSSCS = false;
            if (g2d instanceof FontConfig) {
                haveSSCS = ((FontConfig) g2d).isSSCS();
                ((FontConfig) g2d).setSSCS(false);
            }
            int sepiaType = 0;
            if (g2d instanceof FontConfig)
                sepiaType = ((FontConfig) g2d).getColorMode();
            Paint paint = g2d.getPaint();
            AffineTransform af = g2d.getTransform();
            TexturePaint tp = PatternFactory.createTexturePaint(this.patternType, patternPhase,
                    sepiaType == 0 ? this.color : Color.black, false, strokeSum, length);
            g2d.setPaint(tp);
            g2d.translate((int) x, (int) y);
            if (!LineChain.active) {
                g.fillRect(0, 0, (int) (x + length) - (int) x, primaryPixels[0]);
            } else {
                LineChain.fill(g2d, new Rectangle(0, 0, (int) (x + length) - (int) x, primaryPixels[0]));
            }
            if (g2d instanceof FontConfig)
                ((FontConfig) g2d).setSSCS(haveSSCS);
            g2d.setTransform(af);
            g2d.setPaint(paint);
        } else if (null != primaryPixels && primaryPixels.length > 0) {
            // Solid route: the first band may take a special path, and every later band is filled
            // with pixel snapping.
            int len = primaryPixels[0];
            // A type-0 line under the threshold is drawn thin when LineChain is active: with
            // defaultSize[0] = 144, the limit is 3, so bands of 1 or 2 pixels take this path.
            if (LineChain.active && this.patternType == 0 &&
                    len < EditorHelper.defaultSize[0] / 72 + 1) {
                if (g2d instanceof FontConfig && ((FontConfig) g2d).getDelegate() instanceof DeviceGraphics && !DeviceGraphics.isEnabled()) {
                    g.fillRect((int) x, (int) y, (int) (x + length) - (int) x, len);
                } else {
                    Stroke old = g2d.getStroke();
                    g2d.setStroke(new BasicStroke(len, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
                    // A square-capped stroke len pixels wide runs along the band's middle, y + len
                    // / 2, covering the same band as a fill.
                    g2d.drawLine((int) x, (int) (y + len / 2.0f), (int) (x + length), (int) (y + len / 2.0f));
                    g2d.setStroke(old);
                }
            } else {
                LayoutUtils.fillRectSnapped(g, x, y, length, len, snap);
            }
            // Later bands sit at the running sum of band and gap widths, as in the texture route.
            int count = primaryPixels.length - 1, m = 0;
            for (int k = 0; k < count; k++) {
                m += primaryPixels[k] + secondaryPixels[k];
                LayoutUtils.fillRectSnapped(g, x, y + m, length, primaryPixels[k + 1], snap);
            }
        }
    }

    /**
     * Fills a line as stacked colour bands from the colors array; vertical swaps the axes so bands
     * run down from y and stack rightwards from x. The graphics colour is restored before
     * returning.
     */
    private void fillHorizontalBands(Graphics g, float x, float y, float length, int[] lineWidths, int[] gapWidths, boolean vertical) {
        Color color = g.getColor();
        if (null != lineWidths && lineWidths.length > 0) {
            // Without colours nothing is drawn.
            if (colors == null) {
                return;
            }
            // Colour mode 2 overwrites the colours array itself with black.
            if (g instanceof FontConfig && ((FontConfig) g).getColorMode() == 2) {
                for (int k = 0; k < colors.length; k++) {
                    colors[k] = Color.BLACK;
                }
            }
            // Types other than 20 and 21 leave the gaps unpainted: the first band uses colors[0]
            // and all later bands use colors[2].
            if (patternType != 20 && patternType != 21) {
                if (!vertical) {
                    g.setColor(colors[0] == null ? UIConstants.WINDOW_FONTCOLOR : colors[0]);
                    g.fillRect((int) x, (int) y, (int) (x + length) - (int) x, lineWidths[0]);
                    int count = lineWidths.length - 1, m = 0;
                    for (int k = 0; k < count; k++) {
                        // colors needs at least three entries once there is more than one band.
                        g.setColor(this.colors[2] == null ? UIConstants.WINDOW_FONTCOLOR : this.colors[2]);
                        m += lineWidths[k] + gapWidths[k];
                        g.fillRect((int) x, (int) y + m, (int) (x + length) - (int) x, lineWidths[k + 1]);
                    }
                } else {
                    g.setColor(colors[0] == null ? UIConstants.WINDOW_FONTCOLOR : colors[0]);
                    g.fillRect((int) x, (int) y, lineWidths[0], (int) (y + length) - (int) y);
                    int count = lineWidths.length - 1, m = 0;
                    for (int k = 0; k < count; k++) {
                        g.setColor(this.colors[2] == null ? UIConstants.WINDOW_FONTCOLOR : this.colors[2]);
                        m += lineWidths[k] + gapWidths[k];
                        g.fillRect((int) x + m, (int) y, lineWidths[k + 1], (int) (y + length) - (int) y);
                    }
                }
            }
            /* 20、21：线之间的间隙也用 colors[1] 填充 */
            else if (!vertical) {
                // Bands {2, 1} with gap {3} fill rows 0 to 1 with colors[0], rows 2 to 4 with
                // colors[1] and row 5 with colors[2].
                g.setColor(this.colors[0] == null ? UIConstants.WINDOW_FONTCOLOR : this.colors[0]);
                g.fillRect((int) x, (int) y, (int) (x + length) - (int) x, lineWidths[0]);
                int count = lineWidths.length - 1, m = 0;
                for (int k = 0; k < count; k++) {
                    g.setColor(this.colors[1] == null ? UIConstants.WINDOW_FONTCOLOR : this.colors[1]);
                    int gapStart = m + lineWidths[k];
                    g.fillRect((int) x, (int) y + gapStart, (int) (x + length) - (int) x, gapWidths[k]);
                    g.setColor(this.colors[2] == null ? UIConstants.WINDOW_FONTCOLOR : this.colors[2]);
                    m = gapStart + gapWidths[k];
                    g.fillRect((int) x, (int) y + m, (int) (x + length) - (int) x, lineWidths[k + 1]);
                    // The caller's colour is put back after each gap-and-band pair.
                    g.setColor(color);
                }
            } else {
                g.setColor(this.colors[0] == null ? UIConstants.WINDOW_FONTCOLOR : this.colors[0]);
                g.fillRect((int) x, (int) y, lineWidths[0], (int) (y + length) - (int) y);
                int count = lineWidths.length - 1, m = 0;
                for (int k = 0; k < count; k++) {
                    g.setColor(this.colors[1] == null ? UIConstants.WINDOW_FONTCOLOR : this.colors[1]);
                    int gapStart = m + lineWidths[k];
                    g.fillRect((int) x + gapStart, (int) y, gapWidths[k], (int) (y + length) - (int) y);
                    g.setColor(this.colors[2] == null ? UIConstants.WINDOW_FONTCOLOR : this.colors[2]);
                    m = gapStart + gapWidths[k];
                    g.fillRect((int) x + m, (int) y, lineWidths[k + 1],
                            (int) (y + length) - (int) y);
                    g.setColor(color);
                }
            }
        }
        // Also covers the case where no band was drawn.
        g.setColor(color);
    }

    /**
     * Mirrors drawHorizontal for a line running down from y by thickness, with the band strokeSum
     * pixels wide to the right of x and centring applied to x. The angled direction calls it under
     * a rotation.
     */
    private void drawVertical(Graphics g, float x, float y, float thickness, float strokeSum, int[] primaryPixels, int[] secondaryPixels, BasicStroke stroke, float dashTotal, Shape clip, boolean snap) {
        Graphics2D g2d = (Graphics2D) g;
        if (g instanceof FontConfig && ((FontConfig) g2d).getColorMode() == 2) {
            g2d.setColor(Color.BLACK);
        } else {
            g2d.setColor(color == null ? UIConstants.WINDOW_FONTCOLOR : color);
        }

        if (stroke != null) {
            // Print route: dashes are drawn one at a time down the line, capped at y + thickness.
            if (PrintController.pendingFlag) {
                g2d.getStroke();
                Shape curClip = clip;
                if (curClip == null) {
                    curClip = g2d.getClip();
                    g2d.clipRect((int) x, (int) y, (int) strokeSum == 0 ? 1 : (int) strokeSum, (int) (y + thickness) - (int) y);
                } else if (curClip instanceof Rectangle) {
                    clipRect.x = (int) x;
                    clipRect.y = (int) y;
                    clipRect.width = (int) strokeSum == 0 ? 1 : (int) strokeSum;
                    clipRect.height = (int) (y + thickness) - (int) y;
                    SheetUtils.intersectInPlace(clipRect, (Rectangle) curClip);
                    g2d.setClip(clipRect);
                } else {
                    g2d.clipRect((int) x, (int) y, (int) strokeSum == 0 ? 1 : (int) strokeSum, (int) (y + thickness) - (int) y);
                }
                // Centres the stroke in the band: strokeSum 3 moves x right by 1.
                x += (int) strokeSum > 1 ? (int) (strokeSum / 2) : 0;
                // 逐段绘制虚线
                float[] dashes = stroke.getDashArray();
                // Despite its name, startX tracks the y position of each dash.
                int startX = (int) y;
                int dashPhase = 0, count = dashes.length;
                for (int k = 0; k < count; k++) {
                    dashPhase += (int) dashes[k];
                }
                int endX = (int) (y + thickness);
                // Same period logic as the horizontal print route, counted along y.
                for (int i = 0; i < thickness; i += dashPhase) {
                    for (int j = 0; j < count; j += 2) {
                        g2d.drawLine((int) x, startX, (int) (x + 1), Math.min(startX + (int) dashes[j] - 1, endX));
                        startX += (int) dashes[j];
                        if (j + 1 < count) {
                            startX += (int) dashes[j + 1];
                        }
                    }
                }
                g2d.setClip(curClip);
                return;
            }
            Stroke old = g2d.getStroke();

            g2d.setStroke(stroke);
            Shape curClip = clip;
            if (!OfdExporter.isOfdGraphics(g2d)) {
                if (curClip == null) {
                    curClip = g2d.getClip();
                    g2d.clipRect((int) x, (int) y, (int) strokeSum == 0 ? 1 : (int) strokeSum, (int) (y + thickness) - (int) y);
                } else if (curClip instanceof Rectangle) {
                    clipRect.x = (int) x;
                    clipRect.y = (int) y;
                    clipRect.width = (int) strokeSum == 0 ? 1 : (int) strokeSum;
                    clipRect.height = (int) (y + thickness) - (int) y;
                    SheetUtils.intersectInPlace(clipRect, (Rectangle) curClip);
                    g2d.setClip(clipRect);
                } else {
                    g2d.clipRect((int) x, (int) y, (int) strokeSum == 0 ? 1 : (int) strokeSum, (int) (y + thickness) - (int) y);
                }
            }

            // The band is clipped as in the horizontal case, with the width and height roles
            // swapped.
            x += (int) strokeSum > 1 ? (int) (strokeSum / 2) : 0;
            if (!OfdExporter.isOfdGraphics(g2d)) {
                // Starts at y pulled back to a multiple of dashTotal so dash patterns line up down
                // the column.
                g2d.drawLine((int) x, (int) ((int) (y / dashTotal) * dashTotal), (int) x, (int) (y + thickness));
            } else {
                g2d.drawLine((int) x, (int) y, (int) x, (int) (y + thickness));
            }
            g2d.setClip(curClip);
            g2d.setStroke(old);
            return;
        }
        // Types 22 to 63 are treated as 0 here as well; 20 and 21 go to the band filler in
        // vertical mode.
        int baseType = patternType >= 22 && this.patternType < 64 ? 0 : patternType;
        if (baseType >= 20 && this.patternType < 64) {
            fillHorizontalBands(g, x, y, thickness, primaryPixels, secondaryPixels, true);
        } else if (baseType >= 17 && baseType < 21 ||
                patternType >= 64 && this.patternType != 211 && this.patternType != 212 && this.patternType != 213 && this.patternType != 214 && (this.patternType < 222 || this.patternType > 224)) {
            // Types 17 to 19, and types 64 and up other than 211 to 214 and 222 to 224, use
            // texture paints in this direction.
            int sepiaType = 0;
            if (g instanceof FontConfig)
                sepiaType = ((FontConfig) g).getColorMode();
            TexturePaint tp = null;
            Paint paint = null;
            if (baseType < 64) {
                Color color = sepiaType == 0 ? this.color : Color.black;
                // Only the first band is filled for line patterns in the vertical direction.
                tp = PatternFactory.createLinePaint(patternType, color, true, strokeSum);
                paint = g2d.getPaint();
                g2d.setPaint(tp);
                AffineTransform af = g2d.getTransform();
                g2d.translate((int) x, (int) y);
                if (null != primaryPixels && primaryPixels.length > 0) {
                    if (!LineChain.active) {
                        g.fillRect(0, 0, primaryPixels[0], (int) (y + thickness) - (int) y);
                    } else {
                        int lineWidth = primaryPixels[0];
                        LineChain.fill(g2d, new Rectangle(0, 0, lineWidth, (int) (y + thickness) - (int) y));
                    }
                }
                g2d.setTransform(af);
                g2d.setPaint(paint);
            } else {
                boolean haveSSCS = false;
                if (g instanceof FontConfig) {
                    haveSSCS = ((FontConfig) g).isSSCS();
                    ((FontConfig) g).setSSCS(false);
                }
                paint = g2d.getPaint();
                tp = PatternFactory.createTexturePaint(patternType, patternPhase,
                        sepiaType == 0 ? this.color : Color.black, true, strokeSum, (int) thickness);
                if (tp == null) return;
                g2d.setPaint(tp);
                // 先用整块图案铺满 head，余下的 tail 单独生成图案绘制
                int w = tp.getImage().getHeight();
                int n = (int) (thickness / w) - 1;
                int head = w * n;
                float tail = thickness - head;
                AffineTransform af = g2d.getTransform();
                g2d.translate((int) x, (int) y);
                Rectangle rec = null;
                if (null != primaryPixels && primaryPixels.length > 0) {
                    if (!LineChain.active) {
                        g.fillRect(0, 0, primaryPixels[0], (int) (y + head) - (int) y);
                    } else {
                        rec = new Rectangle(0, 0, primaryPixels[0], (int) (y + head) - (int) y);
                        if (g2d instanceof PooledGraphics && ((FontConfig) g2d).getDelegate() instanceof DeviceGraphics
                                && !DeviceGraphics.isEnabled()) {
                            LineChain.keepBorder = true;
                        }
                        LineChain.fill(g2d, rec);
                        LineChain.keepBorder = false;
                    }
                }
                g2d.setTransform(af);
                float ns1 = 0;
                float ns2 = tail;
                // Same tail rule as horizontal: tail 12, tile 8 and strokeSum 3 give a 3-pixel
                // tail texture centred 4.5 pixels below the head.
                if (ns2 - w > ns2 / 3) {
                    ns2 /= 2;
                } else {
                    if (ns2 > strokeSum) {
                        if (this.patternType <= 104 || (this.patternType >= 128 && this.patternType <= 145)) {
                            ns1 = (ns2 - strokeSum) / 2;
                            ns2 = strokeSum;
                            tail = strokeSum;
                        }
                    }
                }
                g2d.setPaint(PatternFactory.createTexturePaint(patternType, patternPhase,
                        sepiaType == 0 ? this.color : Color.black, true, strokeSum, ns2));
                // Re-read after the head's transform was restored, so the restore at the end
                // returns to the original transform.
                af = g2d.getTransform();

                // The tail is anchored just below the head, shifted down by ns1 when centred.
                g2d.translate((int) x, (int) (y + head + ns1));
                if (null != primaryPixels && primaryPixels.length > 0) {
                    if (!LineChain.active) {
                        g.fillRect(0, 0, primaryPixels[0], (int) (y + head + tail) - (int) (y + head));
                    } else {
                        rec = new Rectangle(0, 0, primaryPixels[0], (int) (y + head + tail) - (int) (y + head));
                        if (g2d instanceof PooledGraphics && ((FontConfig) g2d).getDelegate() instanceof DeviceGraphics
                                && !DeviceGraphics.isEnabled()) {
                            LineChain.keepBorder = true;
                        }
                        LineChain.fill(g2d, rec);
                        LineChain.keepBorder = false;
                    }
                }
                if (g instanceof FontConfig)
                    ((FontConfig) g).setSSCS(haveSSCS);
                g2d.setTransform(af);
                g2d.setPaint(paint);
            }
        } else if (this.patternType == 222 || this.patternType == 223 || this.patternType == 224 || this.patternType == 225) {
            // Whole-length texture, first band only; the SSCS flag is cleared during the fill and
            // restored after it.
            boolean haveSSCS = false;
            if (g instanceof FontConfig) {
                haveSSCS = ((FontConfig) g).isSSCS();
                ((FontConfig) g).setSSCS(false);
            }
            int sepiaType = 0;
            if (g instanceof FontConfig)
                sepiaType = ((FontConfig) g).getColorMode();
            Paint paint = g2d.getPaint();
            AffineTransform af = g2d.getTransform();
            TexturePaint tp = PatternFactory.createTexturePaint(this.patternType, patternPhase,
                    sepiaType == 0 ? this.color : Color.black, true, strokeSum, thickness);
            if (tp == null) return;
            g2d.setPaint(tp);
            g2d.translate((int) x, (int) y);
            if (!LineChain.active) {
                g.fillRect(0, 0, primaryPixels[0], (int) (y + thickness) - (int) y);
            } else {
                // LineChain mode 1 with OS 0 uses a plain fill; otherwise the rectangle goes
                // through fillAligned.
                if (LineChain.mode == 1 && UIConstants.OS == 0) {
                    LineChain.fill(g2d, new Rectangle(0, 0, primaryPixels[0], (int) (y + thickness) - (int) y));
                } else {
                    LineChain.fillAligned(g2d, new Rectangle(0, 0, primaryPixels[0], (int) (y + thickness) - (int) y), true, true);
                }
            }
            if (g instanceof FontConfig)
                ((FontConfig) g).setSSCS(haveSSCS);
            g2d.setTransform(af);
            g2d.setPaint(paint);
        } else if (null != primaryPixels && primaryPixels.length > 0) {
            // Solid route: a thin type-0 line with LineChain active is stroked or filled directly,
            // and later bands are filled with snapping.
            int width = primaryPixels[0];
            if (LineChain.active && patternType == 0 &&
                    width < EditorHelper.defaultSize[0] / 72 + 1) {
                if (g2d instanceof FontConfig && ((FontConfig) g2d).getDelegate() instanceof DeviceGraphics && !DeviceGraphics.isEnabled()) {
                    g.fillRect((int) x, (int) y, width, (int) (y + thickness) - (int) y);
                } else {
                    Stroke old = g2d.getStroke();
                    g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
                    // The square-capped stroke runs down the band's middle column, x + width / 2.
                    g2d.drawLine((int) (x + width / 2.0f), (int) y, (int) (x + width / 2.0f), (int) (y + thickness));
                    g2d.setStroke(old);
                }
            } else {
                LayoutUtils.fillRectSnapped(g, x, y, width, thickness, snap);
            }
            // Later bands stack to the right at the running sum of band and gap widths.
            int count = primaryPixels.length - 1, n = 0;
            for (int k = 0; k < count; k++) {
                n += primaryPixels[k] + secondaryPixels[k];
                LayoutUtils.fillRectSnapped(g, x + n, y, primaryPixels[k + 1], thickness, snap);
            }
        }
    }

    /**
     * Draws a line from the box's top-left corner (x, y) to its bottom-right corner by rotating
     * the graphics and painting a horizontal line of the diagonal's length. With length 4 and
     * thickness 3, the diagonal is 5 and the angle is atan(0.75), about 36.87 degrees.
     */
    private void drawDiagonalRising(Graphics g, float x, float y, float length, float thickness, float strokeSum, int[] primaryPixels, int[] secondaryPixels,
                                    BasicStroke stroke, float dashTotal, Shape clip, boolean snap) {
        // 计算对角线的长度
        double diagonalLength = Math.sqrt(length * length + thickness * thickness);
        // 计算对角线与水平面的夹角
        double a = thickness;
        double angle = 0;
        // A zero length leaves the angle at 0 instead of dividing by zero.
        if (length > 0) {
            angle = Math.atan(a / length);
        }

        // 设置剪切区域
        g.clipRect((int) x, (int) y, (int) length, (int) thickness);
        // 将对角线的位置移至 (x,y)
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform af = g2d.getTransform();
        // After clipping to the bounding box, the origin moves to the top-left corner; a positive
        // rotation in AWT's y-down space turns the x axis toward the bottom-right.
        g2d.translate(x, y);
        // 旋转画布
        g2d.rotate(angle);
        Object hintOld = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);//抗锯齿
        Object hintStroke = g2d.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);
        // Antialiasing and pure stroke control smooth the rotated edges; both hints are put back
        // after drawing. The horizontal call starts half the band width above the axis so the band
        // is centred on the diagonal.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);//纯线条

        // 绘制水平线条
        drawHorizontal(g2d, 0, -(int) (strokeSum / 2), (float) diagonalLength, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, g2d.getClip(), snap);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hintOld);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, hintStroke);
        // 还原画布的位置和方向
        g2d.setTransform(af);
        // The clip is reset to the caller's clip argument, which replaces the bounding-box clip
        // set at the start.
        g.setClip(clip);
    }

    /**
     * Counterpart of drawDiagonalRising: the line runs from the bottom-left corner (x, y +
     * thickness) to the top-right corner by rotating through the negative angle.
     */
    private void drawDiagonalFalling(Graphics g, float x, float y, float length, float thickness, float strokeSum, int[] primaryPixels, int[] secondaryPixels,
                                     BasicStroke stroke, float dashTotal, Shape clip, boolean snap) {
        double diagonalLength = Math.sqrt(length * length + thickness * thickness);
        // 计算对角线与水平面的夹角
        double a = thickness;
        double angle = 0;
        if (length > 0) {
            angle = Math.atan(a / length);
        }

        // 设置剪切区域
        g.clipRect((int) x, (int) y, (int) length, (int) thickness);
        // 将对角线的位置移至 (x,y+thickness)
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform af = g2d.getTransform();
        // The origin sits at the bottom-left corner so that rotating by -angle points the x axis
        // up toward the top-right corner.
        g2d.translate(x, y + thickness);
        // 旋转画布
        g2d.rotate(-angle);
        Object hintOld = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        Object hintStroke = g2d.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);//纯线条
        // 绘制水平线条
        drawHorizontal(g, 0, -(int) (strokeSum / 2), (float) diagonalLength, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, g2d.getClip(), snap);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hintOld);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, hintStroke);

        // 还原画布的位置和方向
        g2d.setTransform(af);
        // As in the rising case, the caller's clip replaces the bounding-box clip.
        g.setClip(clip);
    }

    private void drawAngledVertical(Graphics g, float x, float y, float length, float thickness, float strokeSum, int[] primaryPixels, int[] secondaryPixels,
                                    BasicStroke stroke, float dashTotal, Shape clip, int[] gaps, boolean snap) {
        // gaps[1] 不为 0 时取代 gaps[0] 作为角度
        int angleValue = gaps[0];
        // The angle is in degrees; gaps[1] replaces gaps[0] when non-zero, so the array needs at
        // least two entries.
        if (gaps[1] != 0) {
            angleValue = gaps[1];
        }
        int angel = angleValue;
        // A zero angle is an ordinary vertical line.
        if (angleValue == 0) {
            drawVertical(g, x, y, thickness, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, clip, snap);
            return;
        }
        // Length along the slant needed to span the height: thickness 9 at 60 degrees gives 10 /
        // 0.866, about 11.55.
        double diagonalLength = (float) (thickness + 1) / Math.sin(Math.abs(Math.toRadians(angel)));

        double rotation;
        // The rotation leans the line away from vertical: 60 degrees gives 30 degrees of rotation,
        // and -60 gives -30.
        if (angel > 0) {
            rotation = Math.toRadians(90 - angel);
        } else {
            rotation = Math.toRadians(-90 - angel);
        }

        // The clip spans the horizontal run of the slant plus a margin: thickness 9 at a 30-degree
        // rotation gives 9 * tan 30 + 5, about 10 pixels wide and 8 tall. A negative rotation
        // places the box to the left of x.
        if (rotation > 0) {
            g.clipRect((int) (x), (int) y, (int) (thickness * Math.tan(rotation) + 5), (int) thickness - 1);
        } else {
            g.clipRect((int) (x + thickness * Math.tan(rotation) - 5), (int) y, (int) (-thickness * Math.tan(rotation) + 10), (int) thickness - 1);
        }
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform af = g2d.getTransform();
        // Rotation pivots on the bottom point (x, y + thickness - 1), so the line keeps its lower
        // end in place.
        g2d.rotate(rotation, x, y + thickness - 1);

        Object hintStroke = g2d.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);

        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);//纯线条

        // The vertical line is lengthened by strokeSum and starts that much higher, so it still
        // ends at y + thickness after rotation.
        drawVertical(g, x, y + thickness - (float) diagonalLength - strokeSum, (float) diagonalLength + strokeSum, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, g2d.getClip(), snap);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, hintStroke);
        // 还原画布的位置和方向
        g2d.setTransform(af);
        g.setClip(clip);
    }

    /**
     * Draws a horizontal line whose ends are cut back or extended by the start and end angles, so
     * it fits between slanted neighbours; gaps needs at least three entries.
     */
    private void drawSkewedHorizontal(Graphics g, float x, float y, float length, float thickness, float strokeSum, int[] primaryPixels, int[] secondaryPixels,
                                      BasicStroke stroke, float dashTotal, Shape clip, int[] gaps, boolean snap) {
        // The start angle is gaps[1] when non-zero, else gaps[0]; the end angle is gaps[2] when
        // non-zero, else gaps[1].
        int startValue = gaps[0];
        if (gaps[1] != 0) {
            startValue = gaps[1];
        }
        int angel = startValue;
        int endValue = gaps[1];
        if (gaps[2] != 0) {
            endValue = gaps[2];
        }
        int endAngle = endValue;
        // A zero angle means a square end. With thickness 10, a 45-degree start gives a1 = 10 and
        // a square end gives b1 = 0, so length 50 is drawn from x + 10 over 40 pixels.
        double a1 = angel == 0 ? 0 : thickness / Math.tan(Math.toRadians(angel));
        double b1 = endAngle == 0 ? 0 : thickness / Math.tan(Math.toRadians(endAngle));
        double x0 = x + a1;
        double d = length - a1 + b1;
        // Nothing is drawn when the corrections consume the whole length.
        if (d < 0) return;
        drawHorizontal(g, (float) x0, y, (float) d, strokeSum, primaryPixels, secondaryPixels, stroke, dashTotal, clip, snap);
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies fields only, so the clone shares the segment, colour and pixel
            // arrays and the clipRect with this instance; null is returned if cloning fails.
            BorderStroke clone = (BorderStroke) super.clone();
            return clone;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * At scale 1 it returns the stored totalLength. Otherwise it returns the stroke width times
     * scale, or the sum of both segment arrays times scale, without rounding.
     */
    public float getScaledLength(float scale) {
        if (scale == 1) {
            return totalLength;
        }
        float length = 0;
        if (stroke != null) {
            length = stroke.getLineWidth() * scale;
        } else {
            if (primarySegments != null) {
                int count = primarySegments.length;
                for (int k = 0; k < count; k++) {
                    length += primarySegments[k] * scale;
                }
            }
            if (secondarySegments != null) {
                int count = secondarySegments.length;
                for (int k = 0; k < count; k++) {
                    length += secondarySegments[k] * scale;
                }
            }
        }
        return length;
    }

    /**
     * Width in device pixels using drawStyled's round-and-floor rule for segments: {0.4, 1.3} at
     * scale 2 gives 1 + 3 = 4. A stroke's width is truncated and floored at 1 instead.
     */
    public float getPixelLength(float scale) {
        int length = 0;
        if (stroke != null) {
            length = (int) (stroke.getLineWidth() * scale);
            if (length < 1) {
                length = 1;
            }
        } else {
            if (primarySegments != null) {
                int count = primarySegments.length;
                for (int k = 0; k < count; k++) {
                    int seg = (int) (primarySegments[k] * scale + 0.5f);
                    if (seg < 1) {
                        seg = 1;
                    }
                    length += seg;
                }
            }
            if (secondarySegments != null) {
                int count = secondarySegments.length;
                for (int k = 0; k < count; k++) {
                    int seg = (int) (secondarySegments[k] * scale + 0.5f);
                    if (seg < 1) {
                        seg = 1;
                    }
                    length += seg;
                }
            }
        }
        return length;
    }

    /**
     * Difference between the pixel-rounded width and the exact scaled width: segments {0.5, 1.2}
     * at scale 1 give 1 + 1 = 2 against 1.7, so 0.3. Stroke widths are truncated, so their offset
     * is never negative.
     */
    public float getRoundingOffset(float scale) {
        float realLen = 0;
        float pixelLen = 0;
        if (stroke != null) {
            realLen = stroke.getLineWidth() * scale;
            float len = (int) realLen;
            if (len < 1) {
                len = 1;
            }
            pixelLen = len;
        } else {
            if (primarySegments != null) {
                int count = primarySegments.length;
                for (int k = 0; k < count; k++) {
                    float wk = primarySegments[k] * scale;
                    realLen += wk;
                    float seg = (int) (wk + 0.5f);
                    if (seg < 1) {
                        seg = 1;
                    }
                    pixelLen += seg;
                }
            }
            if (secondarySegments != null) {
                int count = secondarySegments.length;
                for (int k = 0; k < count; k++) {
                    float wk = secondarySegments[k] * scale;
                    realLen += wk;
                    float seg = (int) (wk + 0.5f);
                    if (seg < 1) {
                        seg = 1;
                    }
                    pixelLen += seg;
                }
            }
        }
        return pixelLen - realLen;
    }

    /**
     * True when a stroke is set or the pattern type is 17 to 19; false for all other pattern types
     * without a stroke.
     */
    public boolean isSimple() {
        if (stroke == null && (stroke != null || patternType <= 16 || patternType >= 20)) return false;
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when both have the same pattern type, the same totalLength and non-null
        // colours with the same RGB; two borders with null colours are never equal, not even an
        // instance compared with itself.
        if (obj == null)
            return false;
        if (obj instanceof BorderStroke) {
            BorderStroke borderStroke = (BorderStroke) obj;
            if (this.patternType == borderStroke.patternType && this.totalLength == borderStroke.totalLength
                    && this.color != null && borderStroke.color != null && this.color.getRGB() == borderStroke.color.getRGB())
                return true;
            return false;
        }
        return false;
    }

    /**
     * Clears every setting and buffer except patternPhase, which keeps its value.
     */
    public void reset() {

        color = null;
        stroke = null;
        dashTotal = 0;
        primarySegments = null;
        secondarySegments = null;
        totalLength = 0;
        style = 0;
        patternType = 0;
        colors = null;
        primaryPixels = null;
        secondaryPixels = null;
        clipRect = null;
    }

    // The names the frame and ruler borders use.

}
