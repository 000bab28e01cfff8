/*
 * Produces device-space rasters of a tiled texture for Java2D painting. create reads the rendering
 * hints to decide on interpolation and builds a HistorySnapshot context. The base constructor
 * inverts the paint transform and splits each per-pixel step into an integer part and a 31-bit
 * fixed-point fraction. getRaster maps the top-left device pixel back into the texture, wraps it
 * into the tile and lets the subclass's fillRaster walk the steps. Rasters for two shared color
 * models are parked in static weak references on dispose and handed out again by obtainRaster, all
 * under the class lock.
 */
package emo.dialog.texture;

import emo.system.ErrorLog;

import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.lang.ref.WeakReference;

abstract class TexturePaintContext implements PaintContext {

    public static PaintContext create(BufferedImage textureRaster,
				      AffineTransform xform,
                                      RenderingHints hints,
                                      Rectangle devBounds, int style)
    {
        WritableRaster src = textureRaster.getRaster();

	ColorModel srcModel = textureRaster.getColorModel();
        int devWidth = devBounds.width;
        
        // hints is read directly, so it must be non-null. Interpolation is on for any
        // KEY_INTERPOLATION value other than nearest neighbour. When that key is absent it follows
        // KEY_RENDERING and is on only for VALUE_RENDER_QUALITY.
        Object r = hints.get(RenderingHints.KEY_INTERPOLATION);
        boolean useInterpolation = (r == null)
            ? (hints.get(RenderingHints.KEY_RENDERING) == RenderingHints.VALUE_RENDER_QUALITY) 
            : (r != RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

        TexturePaintContext context = new HistorySnapshot(src, srcModel, xform,
                                             devWidth, useInterpolation);
        context.renderQuality = style;
        return context;
    }

    /**
     *  Analyze whether an IndexColorModel has at most 256 entries.
     */
    public static boolean isSmallIndexed(ColorModel cm) {
        if (cm instanceof IndexColorModel) {
            if (((IndexColorModel)cm).getMapSize() <= 256) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Analyze whether a DirectColorModel uses only standard byte masks
     */
    public static boolean isStandardDirect(ColorModel cm) {
        if (cm instanceof DirectColorModel) {
            DirectColorModel dcm = (DirectColorModel)cm;
            if (!isStandardMask(dcm.getAlphaMask(), true) ||
                !isStandardMask(dcm.getRedMask(), false) ||
                !isStandardMask(dcm.getGreenMask(), false) ||
                !isStandardMask(dcm.getBlueMask(), false))
            {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Accepts exactly the four byte-aligned lane masks, plus zero when checking alpha, so a 5-6-5
     * red mask of 0xf800 fails; masks are not checked for overlap.
     */
    public static boolean isStandardMask(int mask, boolean alpha) {
        if (alpha && (mask == 0)) {
            return true;
        }
        // Common RGBA masks (R=00ff0000, G=0000ff00, B=000000ff, A=ff000000)
        if ((mask == 0x000000ff) ||
            (mask == 0x0000ff00) ||
            (mask == 0x00ff0000) ||
            (mask == 0xff000000))
        {
            return true;
        }
        return false;
    }

    /**
     * A 24-bit direct model with red, green and blue byte masks and no alpha mask.
     */
    public static ColorModel ARGB_MODEL = new DirectColorModel(24,
                                                               0x00ff0000,
                                                               0x0000ff00,
                                                               0x000000ff);
    /**
     * The default ARGB model, with 8-bit alpha.
     */
    public static ColorModel DEFAULT_MODEL = ColorModel.getRGBdefault();

    /**
     * A model equal to one of the two shared models is replaced by that very instance, so the
     * identity tests in obtainRaster and recycleRaster find a cache slot for it. Any other model
     * is returned unchanged and is never cached.
     */
    public static ColorModel canonicalModel(ColorModel cm) {
	if ((ARGB_MODEL == cm) || ARGB_MODEL.equals(cm)) {
            return ARGB_MODEL;
        }
	if ((DEFAULT_MODEL == cm) || DEFAULT_MODEL.equals(cm)) {
            return DEFAULT_MODEL;
        }
        return cm;
    }


    int srcWidth;
    int srcHeight;
    WritableRaster tile;

    /**
     * Per-device-pixel steps through the texture, wrapped into [0, srcWidth) or [0, srcHeight):
     * xStepX and yStepX for one pixel right, xStepY and yStepY for one pixel down.
     */
    double xStepX;
    double yStepX;
    double xStepY;
    double yStepY;

    /**
     * Integer parts of those steps; the matching frac fields hold their fractions from
     * fracToFixed, so fillRaster can advance with integer arithmetic.
     */
    int intXStepX;
    int intYStepX;
    int fracXStepX;
    int fracYStepX;

    int intXStepY;
    int intYStepY;
    int fracXStepY;
    int fracYStepY;
    
    /**
     * Unwrapped coefficients of the inverted transform, kept alongside the wrapped steps.
     */
    double invScaleX;
    double invShearY;
    double invShearX;
    double invScaleY;
    double translateX;
    double translateY;
    int renderQuality;
    int quality;

    ColorModel colorModel;

    TexturePaintContext(ColorModel cm, AffineTransform xform,
                        int srcWidth, int srcHeight, int style) {
        this.colorModel = canonicalModel(cm);
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.quality = style;

        try {
            // The inverse maps device pixels back into texture space.
            xform = xform.createInverse();
        } catch (NoninvertibleTransformException e) {
            // set invertible transform to scale that maps everything to (0, 0)
            xform.setToScale(0, 0);
        }
        // Wrapping changes a step by a whole number of tile widths, which does not move a pixel
        // once its coordinate is wrapped; on a 64-wide tile a step of -1 becomes 63.
        xStepX = wrapCoord(xform.getScaleX(), srcWidth);
        yStepX = wrapCoord(xform.getShearY(), srcHeight);
        xStepY = wrapCoord(xform.getShearX(), srcWidth);
        yStepY = wrapCoord(xform.getScaleY(), srcHeight);

        invScaleX = xform.getScaleX();
        invShearY = xform.getShearY();
        invShearX = xform.getShearX();
        invScaleY = xform.getScaleY();
        translateX = xform.getTranslateX();
        translateY = xform.getTranslateY();

        intXStepX = (int) xStepX;
        intYStepX = (int) yStepX;
        fracXStepX = fracToFixed(xStepX);
        fracYStepX = fracToFixed(yStepX);
        intXStepY = (int) xStepY;
        intYStepY = (int) yStepY;
        fracXStepY = fracToFixed(xStepY);
        fracYStepY = fracToFixed(yStepY);
    }

    /**
     * Convert a fraction in double precision to a signed fixed-point
     * integer with 31 fraction bits
     */
    static int fracToFixed(double d) {
        // The result keeps the sign of d, as % does: 0.25 gives 536870911 and -0.25 gives
        // -536870911.
        return (int) ((d % 1.0) * Integer.MAX_VALUE);
    }

    /**
     * Wrap a real-valued coordinate into a fixed size window
     */
    static double wrapCoord(double x, double width) {
        // % keeps the sign of x, so a negative result is shifted up by one width; with width 64,
        // -1 becomes 63 and 130 becomes 2.
        x = x % width;

        // sometimes x % width can round off to width
        // due to representation accuracy issues
        // in that case, return 0.0
        if (x < 0) {
            x += width;
            if (x >= width) {
                x = 0.0;
            }
        }
        return x;
    }

    public void dispose() {
        // Returns the tile to the shared cache for its color model; only the two shared models
        // keep it.
        recycleRaster(colorModel, tile);
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    public Raster getRaster(int devX, int devY, int w, int h) {
        // The tile is reallocated only when it is smaller than the request, so it may be larger
        // than w×h. For single-row requests the new tile is at least quality columns wide.
        if (tile == null ||
            (tile.getWidth() < w) ||
            (tile.getHeight() < h))
        {
            int tw = (h == 1) ? Math.max(w, quality) : w;
            tile = createRaster(tw, h);
        }

        // Texture coordinate of device pixel (devX, devY) under the inverse transform, computed
        // with the wrapped steps; the multiples of the tile size they add vanish in wrapCoord
        // below.
        double X =     translateX +
            ((double) devX) * xStepX +
            ((double) devY) * xStepY;
        double Y =     translateY +
            ((double) devX) * yStepX +
            ((double) devY) * yStepY;

        X = wrapCoord(X, (double) srcWidth);
        Y = wrapCoord(Y, (double) srcHeight);

        // A failure inside fillRaster is logged, and the tile is still returned with whatever it
        // holds.
        try {
            fillRaster((int) X, (int) Y, fracToFixed(X), fracToFixed(Y),
                       w, h, srcWidth, srcHeight,
                       intXStepX, fracXStepX,
                       intYStepX, fracYStepX,
                       intXStepY, fracXStepY,
                       intYStepY, fracYStepY,
                       devX, devY);
        } catch (Exception e) {
            ErrorLog.log(e);
        }

        return tile;
    }

    /**
     * Create a raster of a suggested size
     */
    public abstract WritableRaster createRaster(int w, int h);


    /**
     * Fill a rectangular region of a raster
     */
    public abstract void fillRaster(int intX, int intY,
                                    int fracX, int fracY,
                                    int w, int h,
                                    int srcWidth, int srcHeight, 
                                    int intXStepX, int fracXStepX,
                                    int intYStepX, int fracYStepX,
                                    int intXStepY, int fracXStepY,
                                    int intYStepY, int fracYStepY,
                                    int devX, int devY);

    /**
     * Returns an interpolated pixel value from a pixel array 2x2
     */
    public static int bilinearInterpolate(int pixels[], int fracX, int fracY) {
        // The top 12 bits of each 31-bit fraction become weights from 0 to 4095, out of 4096.
        int a = fracX >>> 19;
        int b = fracY >>> 19;
        int a00 = 0;
        int r00 = 0;
        int g00 = 0;
        int b00 = 0;
        // The flips of a and b give the weights (1-fx)(1-fy), fx(1-fy), (1-fx)fy and fx·fy in
        // turn, so the pixels must be ordered top-left, top-right, bottom-left, bottom-right. The
        // four weights sum to 4096², which is 2^24.
        for (int i = 0; i < 4; i++) {
            int pixel = pixels[i];
            a = 4096 - a;
            if ((i & 1) == 0) {
                b = 4096 - b;
            }
            int topPixels =  a * b;

            if (topPixels != 0) {
                a00 += (pixel >>> 24) * topPixels;
                r00 += ((pixel >>> 16) & 0xff) * topPixels;
                g00 += ((pixel >>> 8) & 0xff) * topPixels;
                b00 += (pixel & 0xff) * topPixels;
            }
        }
        // Adding 2^23 before the shift by 24 rounds each sum to the nearest value. The unsigned
        // shifts keep an alpha of 255 correct even though 255·2^24 sets the sign bit. With both
        // fractions zero, pixel 0 comes back unchanged.
        a00 += (1 << 23);
        r00 += (1 << 23);
        g00 += (1 << 23);
        b00 += (1 << 23);
        a00 = (a00 >>> 24) << 24;
        r00 = (r00 >>> 24) << 16;
        g00 = (g00 >>> 24) << 8;
        b00 = (b00 >>> 24);
        return a00 | r00 | g00 | b00;
    }

    /**
     * One parked raster per shared model, plus one temporary raster; the weak references let the
     * collector reclaim them while they are parked.
     */
    private static WeakReference cachedDirectRaster;
    private static WeakReference cachedDefaultRaster;
    private static WeakReference cachedTempRaster;
    
    static synchronized WritableRaster obtainRaster(ColorModel cm, Raster src,
                                                    int w, int h)
    {
        WritableRaster ret = null;

        // A parked raster that is large enough is taken out of its slot before it is returned, so
        // it is not handed out again until it is recycled. Otherwise requests up to 32×32 are
        // raised to 32×32, so the raster is more likely to fit a later request.
        if (ARGB_MODEL == cm) {
            if (cachedDirectRaster != null) {
                ret = (WritableRaster) cachedDirectRaster.get();
                if (ret != null) {
                    if (ret.getWidth() >= w &&
                        ret.getHeight() >= h)
                    {
                        cachedDirectRaster = null;
                        return ret;
                    }
                }
            }
            if (w <= 32 && h <= 32) {
                w = 32;
                h = 32;
            }
        }
        else if (DEFAULT_MODEL == cm) {
            if (cachedDefaultRaster != null) {
                ret = (WritableRaster) cachedDefaultRaster.get();
                if (ret != null) {
                    if (ret.getWidth() >= w &&
                        ret.getHeight() >= h)
                    {
                        cachedDefaultRaster = null;
                        return ret;
                    }
                }
            }
            if (w <= 32 && h <= 32) {
                w = 32;
                h = 32;
            }
        }

        // The new raster follows src's layout when a source raster is given, and otherwise the
        // color model's layout.
        if (src != null) {
            ret = src.createCompatibleWritableRaster(w, h);
        } else {
            ret = cm.createCompatibleWritableRaster(w, h);
        }
        return ret;
    }

    static synchronized void recycleRaster(ColorModel cm, Raster ras) {
        if (ras == null) {
            return;
        }
        // Parking replaces any raster already in the slot; rasters with any other model are
        // dropped.
        if (ARGB_MODEL == cm) {
            cachedDirectRaster = new WeakReference(ras);
        }
        else if (DEFAULT_MODEL == cm) {
            cachedDefaultRaster = new WeakReference(ras);
        }
    }

    static synchronized WritableRaster obtainTempRaster(Raster src,
                                                    int w, int h)
    {
        WritableRaster ret = null;

        // Same take-or-create rule as obtainRaster, but with one slot matched on size alone, not
        // on layout; src must be non-null.
        if (cachedTempRaster != null) {
            ret = (WritableRaster) cachedTempRaster.get();
            if (ret != null) {
                if (ret.getWidth() >= w &&
                    ret.getHeight() >= h)
                {
                    cachedTempRaster = null;
                    return ret;
                }
            }
        }
        if (w <= 32 && h <= 32) {
            w = 32;
            h = 32;
        }
        ret = src.createCompatibleWritableRaster(w, h);
        return ret;
    }

    static synchronized void recycleTempRaster(Raster ras) {
        if (ras == null) {
            return;
        }
        cachedTempRaster = new WeakReference(ras);
    }

}
