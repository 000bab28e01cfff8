/*
 * Builds a lookup table of packed ARGB colors from color stops and fills Java2D rasters with
 * linear, corner-radial, rectangular or elliptical gradients by indexing that table. The
 * constructor inverts the paint transform and computes the table once. getRaster then maps each
 * device pixel back into the rectangle's space and turns its position into a table offset, using
 * the fill routine chosen by the type and by the shape, angle and ellipse flags. With at most two
 * stops the table uses a staggered per-channel ramp and is dithered while painting; with more
 * stops it holds plain linear ramps. Rasters are recycled through one static, weakly held cache
 * that dispose feeds and getRaster draws from.
 */
package emo.dialog.texture;

import app.fileio.color.ColorMath;
import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.lang.ref.WeakReference;

public class GradientPaintContext2 implements PaintContext {

    /**
     * When true, a type 3 elliptical fill is painted as a centered circular radial fill
     * (fillRadial shape 6) instead of the elliptical formula.
     */
    private boolean skipEllipse;
    /**
     * For type 3, selects fillElliptical over fillVertical.
     */
    private boolean ellipse;
    /**
     * Fill kind, kept in 0..3 by the constructor: 0 angular, 1 radial, 2 rectangular, 3 elliptical
     * or vertical.
     */
    private int gradientType;
    /**
     * The origin and size describe the gradient rectangle in untransformed space; every fill
     * subtracts the origin and scales offsets by the width and height.
     */
    private int originX;
    private int originY;
    private int width;
    private int height;

    /**
     * One raster shared by every instance, held weakly so the garbage collector may reclaim it; it
     * is read and written only inside the two synchronized static methods.
     */
    static WeakReference cachedRaster;
    /**
     * Color model the cached raster was made for; obtainRaster reuses the raster only when asked
     * for this same instance.
     */
    static ColorModel cachedColorModel;

    /**
     * Packed ARGB colors indexed by gradient offset, about 256 entries per unit of fraction span
     * plus one closing entry; stays null when the constructor returns early.
     */
    int[] colorTable;
    /**
     * Direction in degrees for fillAngular: 0, 90, 180 and 270 are axis cases, and the ranges
     * between them are measured from a corner.
     */
    int angle;
    /**
     * Variant code read by fillRadial and fillRectangular: 4, 5, 7 and 8 anchor the gradient at a
     * corner, 6 at the center.
     */
    int shape;
    float[] fractions;
    /**
     * Raster last filled by this context; getRaster reuses it while it is large enough, and
     * dispose passes it to the shared cache.
     */
    Raster raster;

    /**
     * Inverse transform in AffineTransform.getMatrix order {m00, m10, m01, m11, m02, m12}, so
     * device point (X, Y) maps to x = m[0]X + m[2]Y + m[4] and y = m[1]X + m[3]Y + m[5].
     */
    double[] inverseMatrix = new double[6];

    ColorModel colorModel;
    AffineTransform inverseTransform;

    /**
     * True with more than two colors and more than one fraction; it selects straight segment ramps
     * and turns dithering off.
     */
    boolean multiStop;


    /**
     * Records the rectangle and flags, inverts the transform and builds colorTable with one ramp
     * per pair of adjacent stops.
     */
    public GradientPaintContext2(int type,
                                 Rectangle rectangle,//进行渐变的目标区域
                                 int angle,
                                 int shape,
                                 float[] fractions,
                                 Color[] colors,
                                 int[] alphas,
                                 AffineTransform matrix,
                                 boolean skipEllipse,
                                 boolean ellipse) {
        // Out-of-range types fall back to the angular fill, so getRaster always has a branch to
        // run.
        if (type < 0 || type > 3) type = 0;
        gradientType = type;
        this.angle = angle;
        this.shape = shape;
        this.skipEllipse = skipEllipse;
        this.ellipse = ellipse;

        originX = rectangle.x;
        originY = rectangle.y;
        width = rectangle.width;
        height = rectangle.height;

        // With no stops, colorTable and colorModel stay null; getRaster then gets no raster from
        // obtainRaster and returns null.
        if (fractions == null || colors == null) return;
        int nfractions = (fractions == null) ? 0 : fractions.length;
        int ncolors = (colors == null) ? 0 : colors.length;
        int nalphas = (alphas == null) ? 0 : alphas.length;
        if (ncolors > 2 && nfractions > 1) multiStop = true;

        // Each device pixel is traced back through the inverse. If the matrix cannot be inverted,
        // the scale and shear entries stay zero and the translation is the rectangle corner, so
        // every pixel maps to that one point and gets a single color.
        try {
            inverseTransform = matrix.createInverse();
            inverseTransform.getMatrix(inverseMatrix);
        } catch (NoninvertibleTransformException e) {
            inverseMatrix[4] = rectangle.x;
            inverseMatrix[5] = rectangle.y;
        }

        this.fractions = fractions;
        if (fractions == null || colors == null) return;
        int nfs = fractions.length;
        int ncs = colors.length;
        // Each color needs a matching fraction; otherwise the table is not built and colorModel
        // stays null as well.
        if (ncs != nfs) return;

        int[][] allColors = new int[nfs - 1][];
        int n = 1, r1, g1, b1, r2, g2, b2, a1, a2;
        for (int i = 0; i < nfs - 1; i++) {
            // Segment length is 256 times the fraction gap, truncated. For example, fractions 0,
            // 0.5 and 1 give 128 + 128 entries and n = 257. Because of abs, reversed fractions
            // still give a positive count.
            int count = (int) Math.abs(256 * (fractions[i + 1] - fractions[i]));
            n += count;
            allColors[i] = new int[count];

            int col1 = colors[i].getRGB();
            // A nonzero alphas entry is applied as a brightness percent through adjustBrightness,
            // not as opacity.
            if (i < nalphas && alphas[i] != 0) col1 = adjustBrightness(col1, alphas[i]);
            int col2 = colors[i + 1].getRGB();
            if (i + 1 < nalphas && alphas[i + 1] != 0) col2 = adjustBrightness(col2, alphas[i + 1]);

            // Start channels of the pair; the following lines turn the end color into signed
            // differences from them.
            a1 = col1 >> 24 & 0xFF;  //alpha
            r1 = col1 >> 16 & 0xFF;
            g1 = col1 >> 8 & 0xFF;
            b1 = col1 >> 0 & 0xFF;

            r2 = (col2 >> 16 & 0xFF) - r1;
            g2 = (col2 >> 8 & 0xFF) - g1;
            b2 = (col2 >> 0 & 0xFF) - b1;

            a2 = (col2 >> 24 & 0xFF) - a1;

            // Tables with many stops use straight ramps; two-stop tables use the staggered ramp of
            // fillPiecewise.
            if (multiStop) fillLinear(allColors[i], count, r1, r2, g1, g2, b1, b2, a1, a2);
            else fillPiecewise(allColors[i], count, r1, r2, g1, g2, b1, b2, a1, a2);
        }

        // The extra slot beyond the segment total receives the closing color below.
        colorTable = new int[n];

        int offset = 0;
        // Segments are concatenated in stop order and fill the first n - 1 slots.
        for (int i = 0, count = allColors.length; i < count; i++) {
            System.arraycopy(allColors[i], 0, colorTable, offset, allColors[i].length);
            offset += allColors[i].length;
        }

        // Each segment stops one step short of its end color, so the last slot repeats the entry
        // before it. If every segment was empty (n = 1), it takes the last stop color directly.
        colorTable[colorTable.length - 1] = (colorTable.length > 1) ? colorTable[colorTable.length - 2] : colors[ncs - 1].getRGB();
        colorModel = ColorModel.getRGBdefault();
    }

    /**
     * Moves a color's lightness by a percent clamped to -100..100 and keeps its alpha byte.
     * Positive values blend lightness toward 255: at 50, lightness 100 becomes 100 * 0.5 + 127.5 =
     * 177.5. Negative values scale it down: at -50, 100 becomes 50.
     */
    public static int adjustBrightness(int source, int percent) {
        if (percent == 0) return source;
        if (percent < -100) percent = -100;
        else if (percent > 100) percent = 100;

        Color c = new Color(source);
        // The alpha byte is kept aside because the HSL round trip covers only red, green and blue.
        int argb = source & 0xFF000000;
        double[] rgb = new double[3];
        rgb[0] = c.getRed();
        rgb[1] = c.getGreen();
        rgb[2] = c.getBlue();
        double[] hsl = ColorMath.rgbToHslDoubles(rgb[0], rgb[1], rgb[2]);

        if (percent > 0) {
            hsl[2] *= (100 - percent) / 100F;
            hsl[2] += percent * 255 / 100F;
        } else hsl[2] *= (100 + percent) / 100F;

        // The converted channels are written back into rgb.
        ColorMath.hslToRgbDoubles(hsl[0], hsl[1], hsl[2], rgb);
        // Each channel rounds up only when its fraction exceeds 0.5, so 127.5 stays 127; it is
        // then clamped to 0..255.
        int r = (int) rgb[0];
        if (rgb[0] - r > 0.5) r++;
        int g = (int) rgb[1];
        if (rgb[1] - g > 0.5) g++;
        int b = (int) rgb[2];
        if (rgb[2] - b > 0.5) b++;
        r = (r < 0) ? 0 : (r > 255) ? 255 : r;
        g = (g < 0) ? 0 : (g > 255) ? 255 : g;
        b = (b < 0) ? 0 : (b > 255) ? 255 : b;
        return argb | r << 16 | g << 8 | b;
    }


    /**
     * Fills n entries from the start color in equal steps of delta / n, truncating each channel.
     * For red 0 with delta 255 over 128 entries, entry 64 gets 127 and the last entry 253, so the
     * end color itself comes from the next segment or the closing slot.
     */
    private void fillLinear(int[] pixels, int n, int r1, int dr, int g1, int dg, int b1, int db, int a1, int da) {
        float frac = 1f / n, r, g, b, a;
        for (int i = 0; i < n; i++) {
            a = a1 + i * da * frac;
            r = r1 + i * dr * frac;
            g = g1 + i * dg * frac;
            b = b1 + i * db * frac;
            // Clamping keeps each channel within one byte, so packing cannot spill into a
            // neighboring channel.
            a = a < 0 ? 0 : a > 255 ? 255 : (int) a;
            r = r < 0 ? 0 : r > 255 ? 255 : (int) r;
            g = g < 0 ? 0 : g > 255 ? 255 : (int) g;
            b = b < 0 ? 0 : b > 255 ? 255 : (int) b;
            pixels[i] = (int) a << 24 | (int) r << 16 | (int) g << 8 | (int) b;
        }
    }

    /**
     * Two-stop ramp in which each RGB channel follows three linear pieces chosen by the sign of
     * its change, while alpha stays linear. A rising channel covers three quarters of its change
     * in the first half and the rest by 85 percent, then holds. A falling channel holds for 15
     * percent, covers a quarter by the half, then the rest.
     */
    private void fillPiecewise(int[] pixels, int n, int r0, int dr, int g0, int dg, int b0, int db, int a1, int da) {
        // For each channel, at bases 0, 6 and 12, p holds the start value of each of the three
        // pieces, followed by each piece's slope per entry.
        float[] p = new float[24];

        // Example with n = 256 and red rising from 0 by 200: the first piece climbs 150/128 per
        // entry, so entry 127 gets 148. From entry 128 it starts at 150 and climbs 50/89.6, giving
        // 199 at entry 217; entries from 218 on hold 200.
        if (dr > 0) {
            p[0] = r0;
            p[1] = r0 + dr * 3f / 4;
            p[2] = r0 + dr;
            p[3] = dr * 3f / 4 / (n * 0.5f);
            p[4] = dr / 4f / (n * 0.35f);
            p[5] = 0f;
        } else {
            p[0] = r0;
            p[1] = r0;
            p[2] = r0 + dr / 4f;
            p[3] = 0f;
            p[4] = dr / 4f / (n * 0.35f);
            p[5] = dr * 3f / 4 / (n * 0.5f);
        }

        if (dg > 0) {
            p[6] = g0;
            p[7] = g0 + dg * 3f / 4;
            p[8] = g0 + dg;
            p[9] = dg * 3f / 4 / (n * 0.5f);
            p[10] = dg / 4f / (n * 0.35f);
            p[11] = 0f;
        } else {
            p[6] = g0;
            p[7] = g0;
            p[8] = g0 + dg / 4f;
            p[9] = 0f;
            p[10] = dg / 4f / (n * 0.35f);
            p[11] = dg * 3f / 4 / (n * 0.5f);
        }

        if (db > 0) {
            p[12] = b0;
            p[13] = b0 + db * 3f / 4;
            p[14] = b0 + db;
            p[15] = db * 3f / 4 / (n * 0.5f);
            p[16] = db / 4f / (n * 0.35f);
            p[17] = 0f;
        } else {
            p[12] = b0;
            p[13] = b0;
            p[14] = b0 + db / 4f;
            p[15] = 0f;
            p[16] = db / 4f / (n * 0.35f);
            p[17] = db * 3f / 4 / (n * 0.5f);
        }

        float frac = 1f / n;
        float r = 0, g = 0, b = 0, a = 0;

        for (int i = 0; i < n; i++) {
            // These are placeholders: each channel is overwritten by exactly one of the two blocks
            // below, since its delta is either positive or not.
            r = 255;
            g = 255;
            b = 255;
            a = 255;

            // Rising pieces break at 50 and 85 percent; last is the first index of the current
            // piece, so i - last counts steps within it.
            if (da > 0 || dr > 0 || dg > 0 || db > 0) {
                int cycle = 0;
                int last = 0;
                if (i < n * 0.5) {
                    cycle = 0;
                    last = 0;
                } else if (i < n * 0.85) {
                    cycle = 1;
                    last = (int) (n * 0.5);
                } else {
                    cycle = 2;
                    last = (int) (n * 0.85);
                }
                if (dr > 0) r = (int) (p[cycle] + (i - last) * p[3 + cycle]);
                if (dg > 0) g = (int) (p[6 + cycle] + (i - last) * p[9 + cycle]);
                if (db > 0) b = (int) (p[12 + cycle] + (i - last) * p[15 + cycle]);
            }

            // Falling pieces break at 15 and 50 percent instead.
            if (da <= 0 || dr <= 0 || dg <= 0 || db <= 0) {

                int cycle = 0;
                int last = 0;
                if (i < n * 0.15) {
                    cycle = 0;
                    last = 0;
                } else if (i < n * 0.5) {
                    cycle = 1;
                    last = (int) (n * 0.15);
                } else {
                    cycle = 2;
                    last = (int) (n * 0.5);
                }
                if (dr <= 0) r = (int) (p[cycle] + (i - last) * p[3 + cycle]);
                if (dg <= 0) g = (int) (p[6 + cycle] + (i - last) * p[9 + cycle]);
                if (db <= 0) b = (int) (p[12 + cycle] + (i - last) * p[15 + cycle]);
            }


            // Alpha ignores the pieces and ramps linearly, as in fillLinear.
            a = (a1 + i * da * frac);

            a = a < 0 ? 0 : a > 255 ? 255 : (int) a;
            r = r < 0 ? 0 : r > 255 ? 255 : (int) r;
            g = g < 0 ? 0 : g > 255 ? 255 : (int) g;
            b = b < 0 ? 0 : b > 255 ? 255 : (int) b;

            pixels[i] = (int) a << 24 | (int) r << 16 | (int) g << 8 | (int) b;

        }
    }

    /**
     * Offers this context's raster to the shared cache and drops the reference, so a later
     * getRaster here obtains one anew.
     */
    @Override
    public void dispose() {
        if (raster != null) {
            cacheRaster(colorModel, raster);
            raster = null;
        }
    }

    /**
     * Keeps the larger raster: the cached one stays if it covers the new one in both dimensions or
     * in area, otherwise the new one replaces it. For example, with 100 by 50 cached and 80 by 80
     * offered, neither covers the other, and 5000 < 6400, so the offered raster is cached.
     */
    static synchronized void cacheRaster(ColorModel cm, Raster ras) {
        if (cachedRaster != null) {
            Raster cras = (Raster) cachedRaster.get();
            if (cras != null) {
                int cw = cras.getWidth();
                int ch = cras.getHeight();
                int iw = ras.getWidth();
                int ih = ras.getHeight();
                if (cw >= iw && ch >= ih) return;
                if (cw * ch >= iw * ih) return;
            }
        }
        cachedColorModel = cm;
        cachedRaster = new WeakReference(ras);
    }

    /**
     * Hands out the cached raster only for the identical color model and a size of at least w by
     * h, clearing the cache so two contexts never share it. Otherwise it creates a new w by h
     * raster, or returns null when there is no color model.
     */
    static synchronized Raster obtainRaster(ColorModel cm, int w, int h) {
        Raster ras = null;
        if (cm == cachedColorModel) {
            if (cachedRaster != null) ras = (Raster) cachedRaster.get();
            if (ras != null) {
                if (ras.getWidth() >= w && ras.getHeight() >= h) {
                    cachedRaster = null;
                    return ras;
                }
            }
        }
        return (cm == null) ? null : cm.createCompatibleWritableRaster(w, h);
    }

    @Override
    public ColorModel getColorModel() {
        return colorModel;
    }

    /**
     * Fills the w by h block whose top-left device pixel is (x, y); the returned raster may be
     * larger, and only its top-left w by h area is written.
     */
    @Override
    public Raster getRaster(int x, int y, int w, int h) {

        Raster raster = this.raster;
        // A raster that is too small is replaced without being offered to the cache.
        if (raster == null || raster.getWidth() < w || raster.getHeight() < h) {
            raster = obtainRaster(colorModel, w, h);
            this.raster = raster;
        }


        // This happens when the constructor returned before setting colorModel.
        if (raster == null) return null;

        // The casts rely on rasters made by the default RGB model, which store one packed int per
        // pixel in a single bank.
        DataBufferInt dataBuffer = (DataBufferInt) raster.getDataBuffer();
        int[] pixels = dataBuffer.getBankData()[0];
        int offset = dataBuffer.getOffset();
        SinglePixelPackedSampleModel sm = (SinglePixelPackedSampleModel) raster.getSampleModel();
        int scanlineStride = sm.getScanlineStride();
        // Skips the unused tail of each scanline so each row starts on the next stride boundary; a
        // stride of 300 with w of 200 skips 100 entries.
        int adjust = scanlineStride - w;

        if (gradientType == 0) fillAngular(pixels, offset, adjust, w, h, x, y);
        else if (gradientType == 1) fillRadial(pixels, offset, adjust, w, h, x, y);
        else if (gradientType == 2) fillRectangular(pixels, offset, adjust, w, h, x, y);
        else if (gradientType == 3) {
            if (ellipse)
                fillElliptical(pixels, offset, adjust, w, h, x, y);
            else
                fillVertical(pixels, offset, adjust, w, h, x, y);
        }

        return raster;
    }


    /**
     * Projects each pixel onto the gradient direction and scales so the far edge or corner maps to
     * the table length n.
     */
    void fillAngular(int[] pixels, int offset, int adjust, int w, int h, float x, float y) {
        int color, n = colorTable.length, last = n - 1;
        int cycle_dither = 4, r, g, b;
        // The diagonal and its angle from the vertical axis; projecting the diagonal onto the
        // direction gives the span that covers the whole table.
        double radiant = Math.sqrt(width * width + height * height);
        double angle1 = Math.atan((width * 1d) / height);
        for (int i = 0; i < h; i++, offset += adjust) {
            for (int j = 0; j < w; j++) {
                float off = 0f;
                double ox = 0;
                double oy = 0;

                // Axis cases run left to right at 0, top to bottom at 90, right to left at 180 and
                // bottom to top at 270, each scaled by width or height.
                if (angle == 0) {
                    ox = inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX;
                    off = (float) ox / width * n;
                } else if (angle > 0 && angle < 90) {
                    ox = (inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX);
                    oy = (inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY);
                    double l = Math.sqrt(ox * ox + oy * oy);
                    // A zero length is handled on its own because atan(0 / 0) would be NaN.
                    if (l == 0) off = 0f;
                    else {
                        double angle2 = (90 - angle) * Math.PI / 180D;
                        double angle_move = Math.atan(ox / oy);
                        double trimmedRadiant = radiant * Math.cos(angle1 - angle2);
                        off = (float) (l * Math.cos(angle_move - angle2) / trimmedRadiant * n);
                    }
                } else if (angle == 90) {
                    ox = inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY;
                    off = (float) ox / height * n;
                } else if (angle > 90 && angle < 180) {
                    ox = width - (inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX);
                    oy = inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY;
                    double l = Math.sqrt(ox * ox + oy * oy);
                    if (l == 0) off = 0f;
                    else {
                        double angle2 = (angle - 90) * Math.PI / 180D;
                        double angle_move = Math.atan(ox / oy);
                        double trimmedRadiant = radiant * Math.cos(angle1 - angle2);
                        off = (float) (l * Math.cos(angle_move - angle2) / trimmedRadiant * n);
                    }
                } else if (angle == 180) {
                    ox = width - (inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX);
                    off = (float) ox / width * n;
                } else if (angle > 180 && angle < 270) {
                    ox = width - (inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX);
                    oy = height - (inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY);
                    double l = Math.sqrt(ox * ox + oy * oy);
                    if (l == 0) off = 0f;
                    else {
                        double angle2 = (270 - angle) * Math.PI / 180D;
                        double angle_move = Math.atan(ox / oy);
                        double trimmedRadiant = radiant * Math.cos(angle1 - angle2);
                        off = (float) (l * Math.cos(angle_move - angle2) / trimmedRadiant * n);
                    }
                } else if (angle == 270) {
                    oy = height - (inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY);
                    off = (float) oy / height * n;
                } else {
                    ox = (inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX);
                    oy = height - (inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY);
                    double l = Math.sqrt(ox * ox + oy * oy);
                    if (l == 0) off = 0f;
                    else {
                        double angle2 = (angle - 270) * Math.PI / 180D;
                        double angle_move = Math.atan(ox / oy);
                        double trimmedRadiant = radiant * Math.cos(angle1 - angle2);
                        off = (float) (l * Math.cos(angle_move - angle2) / trimmedRadiant * n);
                    }
                }

                // Offsets past either end clamp to the first or last color. In two-stop tables
                // cycle_dither repeats 5, 0, 4, so successive pixels shift each channel by +2, -3,
                // +1. Channels at 3 or below or 252 or above are left alone, which keeps results
                // within 1..253; the cycle continues across rows.
                if (off > last) color = colorTable[last];
                else if (off < 0f) color = colorTable[0];
                else if (!multiStop) {//only 2stop
                    // small pseudo-random offset to break up banding
                    cycle_dither = ((cycle_dither * 23) + 11) % 7;
                    color = colorTable[(int) off];
                    r = color >> 16 & 0xFF;
                    if (r > 3 && r < 252) r += cycle_dither - 3;
                    g = color >> 8 & 0xFF;
                    if (g > 3 && g < 252) g += cycle_dither - 3;
                    b = color & 0xFF;
                    if (b > 3 && b < 252) b += cycle_dither - 3;
                    color = (color & 0xFF000000) | (r << 16) | (g << 8) | b;
                } else color = colorTable[(int) off];
                pixels[offset++] = color;
            }
        }
    }

    /**
     * Colors each pixel by its distance from an anchor divided by the diagonal. Shape 8 anchors at
     * the top-left, 7 at the top-right, 5 at the bottom-left and 4 at the bottom-right, so the
     * opposite corner reaches the table end. For any other shape off stays 0, and every pixel
     * takes the first entry.
     */
    void fillRadial(int[] pixels, int offset, int adjust, int w, int h, float x, float y) {
        int color, n = colorTable.length, last = n - 1;
        int cycle_dither = 4, r, g, b;

        double radiant = Math.sqrt(width * width + height * height);
        double ox, oy;
        float off = 0;

        for (int i = 0; i < h; i++, offset += adjust) {
            for (int j = 0; j < w; j++) {
                if (shape == 4) {
                    ox = width - (inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX);
                    oy = height - (inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY);
                    off = (float) (Math.sqrt(ox * ox + oy * oy) / radiant * n);
                } else if (shape == 5) {
                    ox = inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX;
                    oy = height - (inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY);
                    off = (float) (Math.sqrt(ox * ox + oy * oy) / radiant * n);
                } else if (shape == 6) {
                    ox = inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX - width / 2;
                    oy = inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY - height / 2;
                    // Shape 6 doubles the distance from the center, so each corner reaches the
                    // end. For 100 by 100, the center gives 0 and corner (0, 0) gives 70.7 * 2 /
                    // 141.4 = 1, that is, n.
                    off = (float) (Math.sqrt(ox * ox + oy * oy) * 2D / radiant * n);
                } else if (shape == 7) {
                    ox = width - (inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX);
                    oy = inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY;
                    off = (float) (Math.sqrt(ox * ox + oy * oy) / radiant * n);
                } else if (shape == 8) {
                    ox = inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX;
                    oy = inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY;
                    off = (float) (Math.sqrt(ox * ox + oy * oy) / radiant * n);
                }

                if (off > last) color = colorTable[last];
                else if (off < 0f) color = colorTable[0];
                else if (!multiStop) {
                    cycle_dither = ((cycle_dither * 23) + 11) % 7;
                    color = colorTable[(int) off];
                    r = color >> 16 & 0xFF;
                    if (r > 3 && r < 252) r += cycle_dither - 3;
                    g = color >> 8 & 0xFF;
                    if (g > 3 && g < 252) g += cycle_dither - 3;
                    b = color & 0xFF;
                    if (b > 3 && b < 252) b += cycle_dither - 3;
                    color = (color & 0xFF000000) | (r << 16) | (g << 8) | b;
                } else color = colorTable[(int) off];
                pixels[offset++] = color;
            }
        }
    }

    /**
     * The rectangle's diagonals, of slope height / width, decide per pixel whether its horizontal
     * or vertical position drives the offset. Shapes 8, 7, 5 and 4 put 0 at the top-left,
     * top-right, bottom-left and bottom-right corner and the end on the far sides; shape 6 puts 0
     * at the center and the end on every edge.
     */
    void fillRectangular(int[] pixels, int offset, int adjust, int w, int h, float x, float y) {
        int color, n = colorTable.length, last = n - 1;
        double ox, oy, slope = height * 1.0 / width;
        int cycle_dither = 4, r, g, b;
        float off = 0;

        for (int i = 0; i < h; i++, offset += adjust) {
            for (int j = 0; j < w; j++) {
                ox = inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX;
                oy = inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY;

                // Below the main diagonal the distance from the right edge decides; otherwise the
                // distance from the bottom edge does.
                if (shape == 4) {//shrink
                    if (oy > slope * ox) off = (float) (width - ox) / width * n;
                    else off = (float) (height - oy) / height * n;
                } else if (shape == 5) {//expand
                    if (oy < slope * (width - ox)) off = (float) (height - oy) / height * n;
                    else off = (float) ox / width * n;
                } else if (shape == 6) {//cross-diamond
                    // The two diagonals split the rectangle into top, left, right and bottom
                    // triangles, and in each the distance from the center along that axis,
                    // relative to half the size, gives the offset. For 100 by 50, the center (50,
                    // 25) gives 0 and the top-edge midpoint (50, 0) gives n.
                    if (oy <= slope * (width - ox))
                        if (oy <= slope * ox) off = (float) (1 - oy / (height / 2)) * n;
                        else off = (float) (1 - ox / (width / 2)) * n;
                    else if (oy <= slope * ox) off = (float) (ox / (width / 2) - 1) * n;
                    else off = (float) (oy / (height / 2) - 1) * n;
                } else if (shape == 7) {//shrink2
                    if (oy < slope * (width - ox)) off = (float) (width - ox) / width * n;
                    else off = (float) oy / height * n;
                } else if (shape == 8) {//expand2
                    if (oy < slope * ox) off = (float) ox / width * n;
                    else off = (float) oy / height * n;
                }
                // The bounds are inclusive here: an exact 0 or exact last takes the end color
                // without dithering.
                if (off >= last) color = colorTable[last];
                else if (off <= 0) color = colorTable[0];
                else if (!multiStop) {
                    cycle_dither = ((cycle_dither * 23) + 11) % 7;
                    color = colorTable[(int) off];
                    r = color >> 16 & 0xFF;
                    if (r > 3 && r < 252) r += cycle_dither - 3;
                    g = color >> 8 & 0xFF;
                    if (g > 3 && g < 252) g += cycle_dither - 3;
                    b = color & 0xFF;
                    if (b > 3 && b < 252) b += cycle_dither - 3;
                    color = (color & 0xFF000000) | (r << 16) | (g << 8) | b;
                } else color = colorTable[(int) off];
                pixels[offset++] = color;
            }
        }
    }

    /**
     * Sets angle to 90 and leaves it there, then paints a top-to-bottom linear fill through
     * fillAngular.
     */
    void fillVertical(int[] pixels, int offset, int adjust, int w, int h, float x, float y) {
        angle = 90;
        fillAngular(pixels, offset, adjust, w, h, x, y);
    }

    /**
     * Without skipEllipse, the offset is the distance from the center with x scaled by half the
     * width and y by half the height. The center gives 0, edge midpoints n, and corners about
     * 1.41n, which clamps to the last color. For 200 by 100, pixel (150, 50) gives 0.5n.
     */
    void fillElliptical(int[] pixels, int offset, int adjust, int w, int h, float x, float y) {
        if (!skipEllipse) {
            int color, n = colorTable.length, last = n - 1;
            float numF = n * 1f, lastF = n - 1f;
            int w2 = width / 2;
            int h2 = height / 2;
            float radiant = (float) Math.sqrt(width * width + height * height);
            double ox = 0, oy = 0, d = 0;
            int cycle_dither = 4, r, g, b;
            float off = 0f;

            for (int i = 0; i < h; i++, offset += adjust) {
                for (int j = 0; j < w; j++) {
                    ox = inverseMatrix[0] * (x + j) + inverseMatrix[2] * (y + i) + inverseMatrix[4] - originX;
                    oy = inverseMatrix[1] * (x + j) + inverseMatrix[3] * (y + i) + inverseMatrix[5] - originY;
                    // On the vertical center line the distance reduces to the absolute value of oy
                    // / h2 - 1, computed here without the square root as n minus the vertical
                    // fraction.
                    if (ox == w2) {
                        if (oy <= h2) off = (float) oy / h2 * numF;
                        else off = (float) (height - oy) / h2 * numF;
                        off = numF - off;
                    } else {
                        // Expanded form of (ox / w2 - 1) squared plus (oy / h2 - 1) squared.
                        off = (float) Math.sqrt(ox * ox / (w2 * w2) + oy * oy / (h2 * h2) - 2 * ox / w2 - 2 * oy / h2 + 2) * numF;
                    }
                    if (off >= lastF) color = colorTable[last];
                    else if (off <= 0) color = colorTable[0];
                    else if (!multiStop) {
                        cycle_dither = ((cycle_dither * 23) + 11) % 7;
                        color = colorTable[(int) off];
                        r = color >> 16 & 0xFF;
                        if (r > 3 && r < 252) r += cycle_dither - 3;
                        g = color >> 8 & 0xFF;
                        if (g > 3 && g < 252) g += cycle_dither - 3;
                        b = color & 0xFF;
                        if (b > 3 && b < 252) b += cycle_dither - 3;
                        color = (color & 0xFF000000) | (r << 16) | (g << 8) | b;
                    } else color = colorTable[(int) off];
                    pixels[offset++] = color;
                }

            }
        } else {
            // The shape is swapped only for the call, so fillRadial takes its centered branch; it
            // is restored afterwards.
            int saveShape = shape;
            shape = 6;
            fillRadial(pixels, offset, adjust, w, h, x, y);
            shape = saveShape;
        }
    }

}
