/*
 * Keeps three independent caches for a drawable cell: a Paint, a fill Color and a stroke Color,
 * each remembered together with the palette key, type code, option array and row/column it was
 * computed for. The setter methods write one attribute, or a batch through a ShortPairBuffer, into
 * an AttrTable at (r, c), and most of them mark all three caches dirty so the next getter
 * recomputes. The getters compare their arguments against the remembered keys and call
 * CellAttributes3 only when something differs, the cell uses auto-fill, or a dirty flag is set.
 * computePaint also rebuilds texture paints in place when only the drawing bounds change, and
 * calls refreshTexture to evict the old image from ImageCache before replacing such a paint.
 */
package app.format2;

import app.format.presets.PatternFills;
import app.chart.style.ColorPalette;
import app.imagecache.ImageCache;
import app.props.ColorScheme;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import game.commonkit.CellAttributes3;
import emo.commonkit.LeaderResolver;
import game.commonkit.ColorModes;
import game.commonkit.DlgUtility;
import emo.commonkit.image.ImageScaler;
import emo.dialog.texture.CachedImagePaint;
import emo.dialog.texture.GradientFillPaint;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.dialog.texture.TextureSwatches;
import emo.doors.AttrTable;
import emo.doors.ImageObject2;
import emo.doors.ShortPairBuffer;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Caches the paint and the two colors resolved from a shape's attributes and recomputes them
 * only when the attributes, the cached keys or the drawing bounds change.
 */
public class ShapePaintCache {

    /**
     * Palette key the cached paint was resolved with; compared with equals, and a null key matches
     * only another null key.
     */
    private ColorPalette sourceKey;
    /**
     * Option array passed with the palette key; compared element-wise through
     * ArrayUtils2.equalArrays, but only when both palette keys are non-null.
     */
    private int[] cachedOptions;
    /**
     * Paint type of the cached paint; -1 until the first computePaint call, so the first call with
     * any other type marks the paint dirty.
     */
    private int cachedType = -1;
    /**
     * Row and column of the last paint request; a different position, or auto-fill at the same
     * position, forces a recompute.
     */
    private int cachedX = -1;
    private int cachedY = -1;
    /**
     * Bounds the current paint was built for; computePaint compares new shape bounds against these
     * to decide whether a texture can be kept, reused or must be rebuilt.
     */
    private int cachedBoundsX;
    private int cachedBoundsY;
    private int cachedWidth;
    private int cachedHeight;
    /**
     * Set by the setters and invalidate; cleared only at the end of a full recomputation in
     * computePaint.
     */
    private boolean paintDirty;
    private Paint paint;
    /**
     * Key, options, type and position remembered for the fill color, checked by getFillColor in
     * the same way as the paint keys.
     */
    private ColorPalette colorKey;
    private int[] colorArgs;
    private int colorType = -1;
    private int colorX = -1;
    private int colorY = -1;
    /**
     * When false and all keys match, getFillColor returns colorCache without consulting the
     * attribute table.
     */
    private boolean colorDirty;
    private Color colorCache;
    /**
     * Key, options, type and position remembered for the stroke color, checked by getStrokeColor.
     */
    private ColorPalette strokeKey;
    private int[] strokeArgs;
    private int strokeType = -1;
    private int strokeX = -1;
    private int strokeY = -1;
    private boolean strokeDirty;
    private Color strokeCache;
    /**
     * Only the value 1 matters: it is passed to resolvePaintOptionsAll as a true flag during a
     * full paint recomputation.
     */
    private int styleMode;

    public ShapePaintCache() {
    }

    /**
     * Writes attribute -529 with the given value and returns what setAttribute returns; all three
     * dirty flags are set first so a following getter cannot return a stale value.
     */
    public int setLineWidth(AttrTable t, int r, int c, int defaultVal) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setAttribute(r, c, -529, defaultVal);
    }

    /**
     * Stores the array as an object attribute under key 173 with the type code used elsewhere for
     * int arrays.
     */
    public int setDashPattern(AttrTable t, int r, int c, int[] segments) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setObjectAttribute(r, c, 173, segments, 536870967);
    }

    public int setLineCap(AttrTable t, int r, int c, int cap) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setAttribute(r, c, -531, cap);
    }

    public int setLineJoin(AttrTable t, int r, int c, int join) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setAttribute(r, c, -530, join);
    }

    /**
     * Despite the parameter name, the value goes to CellAttributes3.setFillVisible, the same flag
     * moveTo and setBlendMode read back.
     */
    public int setAntialias(AttrTable t, int r, int c, boolean enabled) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.setFillVisible(t, r, c, enabled);
    }

    /**
     * When the fill is not visible, records (row, col) as the current paint and color position
     * without marking anything dirty, so a later getPaint or getFillColor at that cell is not
     * treated as a move; the stroke position is left alone. When visible, positions are untouched
     * and a later call at a new cell recomputes. Returns the visibility flag.
     */
    public boolean moveTo(AttrTable t, int row, int col) {
        boolean multi = CellAttributes3.isFillVisible(t, row, col);
        if (!multi) {
            cachedX = row;
            cachedY = col;
            colorX = row;
            colorY = col;
        }
        return multi;
    }

    /**
     * Marks the caches dirty only when the fill is visible and its fill type is 0; for any other
     * fill the transparency is stored but cached paints and colors stay in use until something
     * else invalidates them.
     */
    public int setBlendMode(AttrTable t, int r, int c, int value) {
        if (CellAttributes3.isFillVisible(t, r, c) && CellAttributes3.getFillType(t, r, c) == 0) {
            paintDirty = true;
            colorDirty = true;
            strokeDirty = true;
        }
        return CellAttributes3.setTransparency(t, r, c, value);
    }

    public int setFontStyle(AttrTable t, int r, int c, int style) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setAttribute(r, c, -231, style);
    }

    public int setUnderline(AttrTable t, int r, int c, boolean underline) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.setAutoFill(t, r, c, underline);
    }

    public int setStrikeThrough(AttrTable t, int r, int c, int type) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.setSchemeColorIndex(t, r, c, type);
    }

    public int setBackground(AttrTable t, int r, int c, Color color) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.setFillColor(t, r, c, color);
    }

    public int setOutline(AttrTable t, int r, int c, int defaultType) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setAttribute(r, c, -228, defaultType);
    }

    public int setShadow(AttrTable t, int r, int c, int type) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setAttribute(r, c, -226, type);
    }

    /**
     * Writes -226 as -1 together with -208 holding the ARGB value in a single flush. A null color
     * writes nothing and returns c unchanged, although the dirty flags have already been set.
     */
    public int setShadowColor(AttrTable t, int r, int c, Color color) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        if (color != null) {
            ShortPairBuffer buf = t.getPairBuffer();
            buf.putPair(-226, -1);
            buf.putPair(-208, color.getRGB());
            return buf.flushTo(r, c);
        }
        return c;
    }

    public int setGlow(AttrTable t, int r, int c, int type) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setAttribute(r, c, -207, type);
    }

    public int setBorder(AttrTable t, int r, int c, int type) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setAttribute(r, c, -225, type);
    }

    /**
     * Same pattern as setShadowColor: -225 is set to -1 and -206 receives the color's ARGB value,
     * both flushed together.
     */
    public int setBorderColor(AttrTable t, int r, int c, Color color) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        if (color != null) {
            ShortPairBuffer buf = t.getPairBuffer();
            buf.putPair(-225, -1);
            buf.putPair(-206, color.getRGB());
            return buf.flushTo(r, c);
        }
        return c;
    }

    /**
     * Values of 100 and above select theme stops with id pattern - 99, so 100 gives id 1 and 104
     * gives id 5; any other value except -1 selects preset stops with id pattern + 1, so 0 gives
     * id 1. The stop colors are converted to ARGB ints and stored with their fractions beside the
     * pattern number; for -1 only the pattern number is written.
     */
    public int setFillPattern(AttrTable t, int r, int c, int pattern) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        float[] fractions = null;
        int[] rgb = null;
        // The subtraction and +1 turn the zero-based offset above 100 into the one-based id that
        // getThemeStops receives.
        if (pattern >= 100) {
            int radialId = pattern - 100 + 1;
            ArrayList colors = new ArrayList();
            fractions = TextureSwatches.getThemeStops(radialId, colors);
            int n = colors.size();
            rgb = new int[n];
            for (int i = 0; i < n; ++i) {
                Color color = (Color)colors.get(i);
                rgb[i] = color.getRGB();
            }
        } else if (pattern != -1) {
            int linearId = pattern + 1;
            ArrayList colors = new ArrayList();
            fractions = TextureSwatches.getPresetStops(linearId, colors);
            int n = colors.size();
            rgb = new int[n];
            for (int i = 0; i < n; ++i) {
                Color color = (Color)colors.get(i);
                rgb[i] = color.getRGB();
            }
        }
        // The pattern key is always written; the color and fraction arrays are added only when one
        // of the branches above produced them.
        ShortPairBuffer buf = t.getPairBuffer();
        buf.putPair(-227, pattern);
        if (rgb != null) {
            buf.putObject(112, rgb, 536870967);
            buf.putObject(99, fractions, 536870968);
        }
        return buf.flushTo(r, c);
    }

    public int setSpacingShadow(AttrTable t, int r, int c, int spacing) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setAttribute(r, c, -223, spacing);
    }

    public int setRotation(AttrTable t, int r, int c, int angle) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.setLeftIndent(t, r, c, angle);
    }

    public int setScale(AttrTable t, int r, int c, int percent) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.setRightIndent(t, r, c, percent);
    }

    /**
     * Always writes -233 as 1, -480 and -104 as 0 and -220 as the style. When style is not -1 and
     * below 32 it also sets -231 to 1 and stores the texture name found at that index of
     * PatternFills.textureNames.
     */
    public int setHatch(AttrTable t, int r, int c, int style) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        ShortPairBuffer buf = t.getPairBuffer();
        buf.putPair(-233, 1);
        buf.putPair(-480, 0);
        buf.putPair(-104, 0);
        if (style != -1 && style < 32) {
            buf.putPair(-231, 1);
            buf.putObject(117, PatternFills.textureNames[style], 536870966);
        }
        buf.putPair(-220, style);
        return buf.flushTo(r, c);
    }

    /**
     * Unlike most setters this leaves all dirty flags unchanged, so already cached paints and
     * colors stay in use.
     */
    public int setText(AttrTable t, int r, int c, String text) {
        return t.setObjectAttribute(r, c, 117, text, 536870966);
    }

    /**
     * Wraps the id in a new ImageObject2 stored under key 169, while setCaption uses key 168 with
     * the same wrapping.
     */
    public int setLabel(AttrTable t, int r, int c, String objectId) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setObjectAttribute(r, c, 169, new ImageObject2(objectId), 536870979);
    }

    public int setIndent(AttrTable t, int r, int c, int left) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.setPictureMode(t, r, c, left);
    }

    public int setSpacing(AttrTable t, int r, int c, int defaultSpacing) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setAttribute(r, c, -218, defaultSpacing);
    }

    public int setTint(AttrTable t, int r, int c, Color color) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.setFillColor(t, r, c, color);
    }

    public int setMargin(AttrTable t, int r, int c, int leftSpace) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setAttribute(r, c, -216, leftSpace);
    }

    public int setPaddingColor(AttrTable t, int r, int c, Color color) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.setSecondaryColor(t, r, c, color);
    }

    public int setCaption(AttrTable t, int r, int c, String imageId) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return t.setObjectAttribute(r, c, 168, new ImageObject2(imageId), 536870979);
    }

    public int setPadding(AttrTable t, int r, int c, int space) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.setTileMode(t, r, c, space);
    }

    /**
     * Stores the flag as 1 or 0 under -213 and, like setText, leaves the caches untouched.
     */
    public int setVisible(AttrTable t, int r, int c, boolean visible) {
        return t.setAttribute(r, c, -213, visible ? 1 : 0);
    }

    /**
     * Delegates encoding of the paint to CellAttributes3.encodePaint after dirtying all caches, so
     * the next computePaint resolves it again from the table.
     */
    public int setPaint(AttrTable t, int r, int c, Paint currentPaint) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.encodePaint(t, r, c, currentPaint);
    }

    /**
     * Arguments are forwarded unchanged, in their given order, to setPatternStyleFill; only the
     * dirty flags are handled here.
     */
    public int setGradient(AttrTable buf, int l, int t, int direction, ColorScheme endColor, Color angle, int scale, int offset, int x, int p, int type) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.setPatternStyleFill(buf, l, t, direction, endColor, angle, scale, offset, x, p, type);
    }

    public int setTwoToneGradient(AttrTable t, int gradient, int ignored, int currentElem, ColorScheme effectivePaint, Color col1, int shadeInt, ColorScheme indexedColor, Color insR, int nSkipLines, int nItems, int nItemStart, int insC) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.encodeColorPair(t, gradient, ignored, currentElem, effectivePaint, col1, shadeInt, indexedColor, insR, nSkipLines, nItems, nItemStart, insC);
    }

    public int setMultiStopGradient(AttrTable t, int gradient, int ignored, int currentElem, Color[] effectiveScheme, float[] effectivePaint, int nSkipLines, int nItems, int nItemStart, int insC) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.encodeGradient(t, gradient, ignored, currentElem, effectiveScheme, effectivePaint, nSkipLines, nItems, nItemStart, insC);
    }

    public int setRadialGradient(AttrTable t, int gradient, int ignored, int nSkipLines, int nItems, ColorScheme currentElem, Color effectiveScheme, int effectivePaint, ColorScheme nItemStart, Color insC, int firstLine) {
        paintDirty = true;
        colorDirty = true;
        strokeDirty = true;
        return CellAttributes3.encodeEffect(t, gradient, ignored, nSkipLines, nItems, currentElem, effectiveScheme, effectivePaint, nItemStart, insC, firstLine);
    }

    /**
     * Passes no shape, so computePaint has no bounds and skips every bounds-based reuse or
     * rebuild; a non-dirty paint is returned as cached.
     */
    public Paint getPaint(AttrTable t, int l, int r) {
        return this.getPaintForShape(t, l, r, null);
    }

    public Paint getPaintForShape(AttrTable source, int row, int col, Shape shape) {
        return this.resolvePaint(source, row, col, shape, false, null, 0, false, 0, null);
    }

    /**
     * The boolean is forwarded as the nSkipLines flag of computePaint, which reaches
     * resolvePaintOptionsAll on a full recompute.
     */
    public Paint getFilledPaintForShape(AttrTable source, int x, int y, Shape effectiveScheme, boolean shape) {
        return this.resolvePaint(source, x, y, effectiveScheme, false, null, 0, shape, 0, null);
    }

    /**
     * Fixes insR and insC to false; all other arguments go through to computePaint unchanged.
     */
    public Paint resolvePaint(AttrTable source, int x, int y, Shape currentPaint, boolean effectivePaint, ColorPalette schemeKey, int paintType, boolean nSkipLines, int nItems, int[] nItemStart) {
        return this.computePaint(source, x, y, currentPaint, effectivePaint, schemeKey, paintType, nSkipLines, nItems, false, false, nItemStart);
    }

    /**
     * Decides in stages: first whether keys, type or position changed, then, if still clean,
     * whether the cached paint can be returned or adapted to new shape bounds, and finally, if
     * nothing returned, resolves a fresh paint and records the bounds. Texture rebuilds call
     * refreshTexture before overwriting paint.
     */
    public Paint computePaint(AttrTable source, int x, int y, Shape currentPaint, boolean originalGeom, ColorPalette schemeKey, int paintType, boolean nSkipLines, int nItems, boolean insR, boolean insC, int[] seriesIndex) {
        int nItems2 = 0;
        // For example nItems 0x00010002 gives firstLine 1, nItems becomes 2 and nItems2 becomes 1,
        // which later disables the identical-bounds shortcut for textures.
        int firstLine = nItems >> 16;
        // a non-zero upper half marks a forced refresh; only the lower half is the value
        if (firstLine != 0) {
            nItems &= 0xFFFF;
            nItems2 = 1;
        }
        // When already dirty or the type changed, the new key, type and options are adopted
        // immediately so the next call compares against them.
        if (this.paintDirty || this.cachedType != paintType) {
            this.paintDirty = true;
            this.cachedType = paintType;
            this.sourceKey = schemeKey;
            this.cachedOptions = seriesIndex;
        } else if (!(this.paintDirty || this.sourceKey == null && schemeKey == null || this.sourceKey != null && schemeKey != null && this.sourceKey.equals(schemeKey) && ArrayUtils2.equalArrays(this.cachedOptions, seriesIndex))) {
            this.paintDirty = true;
            this.sourceKey = schemeKey;
            this.cachedType = paintType;
            this.cachedOptions = seriesIndex;
        }
        // Even at an unchanged position, auto-fill at that cell forces a recompute; e.g. a
        // repeated call at (3, 4) reuses the paint only if isAutoFill(source, 3, 4) is false.
        if (!(this.paintDirty || this.cachedX == x && this.cachedY == y && !CellAttributes3.isAutoFill(source, x, y))) {
            this.paintDirty = true;
        }
        // Updated before any early return, so the next call compares against this request's
        // position.
        this.cachedX = x;
        this.cachedY = y;
        // A Rectangle shape is used as the bounds object itself; any other shape contributes its
        // bounding box.
        Rectangle bounds = currentPaint == null ? null : (currentPaint instanceof Rectangle ? (Rectangle)currentPaint : currentPaint.getBounds());
        int mode = CellAttributes3.getFillType(source, x, y);
        int offset = CellAttributes3.getShadingIndex(source, x, y);
        // Nothing cached yet, so no reuse path can apply.
        if (this.paint == null) {
            this.paintDirty = true;
        }
        if (!this.paintDirty) {
            if ((paintType == 2 || paintType == ColorModes.MONOCHROME) && this.cachedType != paintType) {
                this.paint = nItems == 2 ? Color.black : Color.white;
                return this.paint;
            }
            // Bounds-based reuse needs a shape and a previous paint built for a non-empty area.
            if (this.paint != null && bounds != null && this.cachedWidth != 0 && this.cachedHeight != 0) {
                // Tile mode is only read for fill type 3; other types use -1, which matches none
                // of the tile-mode checks below.
                int t = mode == 3 ? CellAttributes3.getTileMode(source, x, y) : -1;
                if (this.paint instanceof TexturePaint && (mode == 0 || mode == 1 || mode == 3)) {
                    // Same bounds and no forced refresh: the existing texture is still correct.
                    if (bounds.x == this.cachedBoundsX && bounds.y == this.cachedBoundsY && bounds.width == this.cachedWidth && bounds.height == this.cachedHeight && nItems2 == 0) {
                        return this.paint;
                    }
                    TexturePaint texture = (TexturePaint)this.paint;
                    // Cache index of the current texture, reused as the key for a rebuilt tiled or
                    // stretched paint unless a branch replaces it.
                    int n = ShapeUtil.getTextureIndex(texture);
                    Shape geom = null;
                    if (bounds.x != this.cachedBoundsX || bounds.y != this.cachedBoundsY || bounds.width != this.cachedWidth || bounds.height != this.cachedHeight || nItems2 != 0) {
                        // A same-size or smaller area, with a shading index other than 3, can
                        // reuse the current texture's image instead of reloading the picture.
                        if (bounds.width <= this.cachedWidth && bounds.height <= this.cachedHeight && offset != 3) {
                            BufferedImage image = texture.getImage();
                            if (image != null) {
                                // Tiled image: fill type 1 with tile mode other than 3, or fill
                                // type 3 with tile mode 1.
                                if (mode == 1 && t != 3 || mode == 3 && t == 1) {
                                    // Only the origin is stored here; the cached width and height
                                    // stay at the earlier, larger size, so later calls up to that
                                    // size keep reusing this image.
                                    this.cachedBoundsX = bounds.x;
                                    this.cachedBoundsY = bounds.y;
                                    // Offsets are stored in points; multiplying by POINT_TO_PIXEL
                                    // and adding 0.5 before the int cast rounds to the nearest
                                    // pixel for non-negative values, e.g. 3.6 becomes 4.1 and then
                                    // 4.
                                    float opacity = CellAttributes3.getOffsetY(source, x, y) * DlgUtility.POINT_TO_PIXEL + 0.5f;
                                    float skew = CellAttributes3.getSkew(source, x, y) * DlgUtility.POINT_TO_PIXEL + 0.5f;
                                    float nItems4 = CellAttributes3.getTileWidth(source, x, y);
                                    float tileheight = CellAttributes3.getTileHeight(source, x, y);
                                    int blurLevel = CellAttributes3.getLeftInset(source, x, y);
                                    int nItems3 = CellAttributes3.getRightInset(source, x, y);
                                    ImageObject2 imgObj = CellAttributes3.getTextureObject(source, x, y);
                                    if (imgObj != null) {
                                        // A texture object rescales the tile size by its own
                                        // horizontal and vertical scale factors.
                                        nItems4 = imgObj.getScaleX() * nItems4;
                                        tileheight = imgObj.getScaleY() * tileheight;
                                    }
                                    // Evicts the old paint's image from ImageCache before
                                    // this.paint is replaced, because the old key would otherwise
                                    // not be reachable any more.
                                    this.refreshTexture(true);
                                    this.paint = LeaderResolver.createTiledPaintWithOffset(image, bounds, (int)opacity, (int)skew, nItems4, tileheight, blurLevel, nItems3, n);
                                    return this.paint;
                                }
                                // Tile mode 2 fits the image into the new bounds, which are
                                // recorded in full before the fitted rectangle is built.
                                if (t == 2) {
                                    this.cachedBoundsX = bounds.x;
                                    this.cachedBoundsY = bounds.y;
                                    this.cachedWidth = bounds.width;
                                    this.cachedHeight = bounds.height;
                                    Rectangle rect = CellAttributes3.fitRectangleToImage(new Rectangle(this.cachedBoundsX, this.cachedBoundsY, this.cachedWidth, this.cachedHeight), image);
                                    this.refreshTexture(true);
                                    this.paint = new TexturePaint(image, rect);
                                    return this.paint;
                                }
                                // Any other combination stretches the existing image over the new
                                // bounds with zero insets; the bounds are recorded at the check
                                // after the branches.
                                this.refreshTexture(true);
                                this.paint = LeaderResolver.createInsetTexturePaintWithAlpha(image, bounds, 0, 0, 0, 0, n);
                            } else {
                                // Without an image nothing can be reused; the null paint skips the
                                // return below and leads to the full recomputation at the end.
                                this.paint = null;
                            }
                        } else if (mode != 0 && (mode != 1 || t == 3) && (mode != 3 || t != 1)) {
                            boolean scaleSVG = CellAttributes3.getTextFlag(source, x, y) == 0;
                            ImageObject2 richText = CellAttributes3.getPictureObject(source, x, y);
                            BufferedImage renderedImage;
                            // Same width and height, only moved, so the current texture's image
                            // can be kept.
                            if (bounds.width == this.cachedWidth && bounds.height == this.cachedHeight) {
                                renderedImage = texture.getImage();
                            } else {
                                bounds = currentPaint != null ? currentPaint.getBounds() : null;
                                float opacity = CellAttributes3.getOpacity(source, x, y);
                                float skew = CellAttributes3.getScaleX(source, x, y);
                                float scaleX = CellAttributes3.getScaleY(source, x, y);
                                float scaleY2 = CellAttributes3.getOffsetX(source, x, y);
                                if (bounds != null) {
                                    // Each inset is a percentage of the bounds, e.g. width 200
                                    // with a left value of 10 and a right value of 5 gives blurX
                                    // 20 and adjscaleX 10, so geom is 170 pixels wide starting at
                                    // x 20.
                                    float blurX = opacity != 0.0f ? (float)bounds.width * opacity / 100.0f : 0.0f;
                                    float adjscaleX = skew != 0.0f ? (float)bounds.width * skew / 100.0f : 0.0f;
                                    float blurY = scaleX != 0.0f ? (float)bounds.height * scaleX / 100.0f : 0.0f;
                                    float scaleY = scaleY2 != 0.0f ? (float)bounds.height * scaleY2 / 100.0f : 0.0f;
                                    geom = new Rectangle((int)blurX, (int)blurY, (int)((float)bounds.width - blurX - adjscaleX), (int)((float)bounds.height - blurY - scaleY));
                                }
                                richText = CellAttributes3.getPictureObject(source, x, y);
                                renderedImage = CellAttributes3.loadImageOrResource(source.getDocument().getContext(), null, x, y, richText, CellAttributes3.getPicturePath(source, x, y), schemeKey, seriesIndex, scaleSVG, geom);
                            }
                            int imageId;
                            // An image rendered with SVG scaling that carries alpha gets -1
                            // instead of the picture's cache key, as does a missing image.
                            if (renderedImage == null || scaleSVG && renderedImage != null && renderedImage.getColorModel().hasAlpha()) {
                                imageId = -1;
                            } else {
                                imageId = richText.getCacheKey();
                            }
                            if (renderedImage != null) {
                                // Tile mode 2 works on a fresh copy of the bounds, which is then
                                // fitted to the image; other modes use the bounds object itself.
                                Rectangle rect = t != 2 ? bounds : new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
                                // Rescaling happens only when geom was computed, i.e. when the
                                // size changed; the rescaled image no longer matches the picture's
                                // cache key, so the key becomes -1.
                                if ((renderedImage.getHeight() != rect.height || renderedImage.getWidth() != rect.width) && geom != null) {
                                    renderedImage = ImageScaler.scaleImage(renderedImage, (int)geom.getBounds().getWidth(), (int)geom.getBounds().getHeight());
                                    imageId = -1;
                                }
                                if (t == 2) {
                                    rect = CellAttributes3.fitRectangleToImage(rect, renderedImage);
                                }
                                BufferedImage man;
                                // If the target rectangle fits within the cached size, the
                                // previous texture's image and key are used and the image just
                                // rendered is discarded.
                                if (rect.width <= this.cachedWidth && rect.height <= this.cachedHeight) {
                                    man = texture.getImage();
                                    imageId = ShapeUtil.getTextureIndex(texture);
                                } else if (paintType == 1) {
                                    BufferedImage greyImage = new BufferedImage(renderedImage.getWidth(), renderedImage.getHeight(), 6);
                                    man = ShapeUtil.convertToGray(renderedImage, greyImage, true);
                                    imageId = -1;
                                } else {
                                    man = renderedImage;
                                }
                                // Insets are recomputed here because bounds may have been replaced
                                // by the shape's fresh bounds above.
                                float opacity = CellAttributes3.getOpacity(source, x, y);
                                float blurX = opacity != 0.0f ? (float)bounds.width * opacity / 100.0f : 0.0f;
                                float skew = CellAttributes3.getScaleX(source, x, y);
                                float adjscaleX = skew != 0.0f ? (float)bounds.width * skew / 100.0f : 0.0f;
                                float scaleX = CellAttributes3.getScaleY(source, x, y);
                                float blurY = scaleX != 0.0f ? (float)bounds.height * scaleX / 100.0f : 0.0f;
                                float offsetY = CellAttributes3.getOffsetX(source, x, y);
                                float adjscaleY = offsetY != 0.0f ? (float)bounds.height * offsetY / 100.0f : 0.0f;
                                this.refreshTexture(true);
                                this.paint = LeaderResolver.createInsetTexturePaintWithAlpha(man, rect, (int)blurX, (int)adjscaleX, (int)blurY, (int)adjscaleY, imageId);
                            }
                        } else if (mode == 0) {
                            this.refreshTexture(true);
                            this.paint = new TexturePaint(CellAttributes3.createPatternImage(source, x, y, currentPaint, schemeKey, paintType, false, seriesIndex), bounds);
                        } else {
                            // Reached for the tiled combinations of fill types 1 and 3 when the
                            // area grew or the shading index is 3, so the image is loaded again
                            // instead of taken from the old texture.
                            BufferedImage image1 = null;
                            // 0 when the image info reports no cache key of its own
                            int cacheKeyFlag = 1;
                            if (mode == 1) {
                                // The info array holds the image at index 0 and an Integer cache
                                // key at index 1; a key of -1 clears cacheKeyFlag.
                                Object[] img = CellAttributes3.getCellImageInfo(source, x, y, schemeKey, seriesIndex);
                                image1 = img != null ? (BufferedImage)img[0] : null;
                                cacheKeyFlag = img != null && ((Integer)img[1]).intValue() == -1 ? 0 : 1;
                                n = img != null ? ((Integer)img[1]).intValue() : -1;
                            } else if (mode == 3) {
                                boolean textureAlpha = CellAttributes3.getTextFlag(source, x, y) == 0;
                                ImageObject2 richText = CellAttributes3.getPictureObject(source, x, y);
                                image1 = CellAttributes3.loadImageWithEffects(source.getDocument().getContext(), source, x, y, richText, CellAttributes3.getPicturePath(source, x, y), schemeKey, seriesIndex, textureAlpha);
                                // As in the stretched path, no image, or an alpha image loaded
                                // with textureAlpha set, gets no cache key.
                                if (image1 == null || textureAlpha && image1 != null && image1.getColorModel().hasAlpha()) {
                                    n = -1;
                                } else {
                                    n = richText.getCacheKey();
                                }
                            }
                            if (image1 != null) {
                                BufferedImage textureImage;
                                // Grayscale conversion yields a new image, so the key is reset to
                                // -1.
                                if (paintType == 1) {
                                    BufferedImage tile = new BufferedImage(image1.getWidth(), image1.getHeight(), 6);
                                    textureImage = ShapeUtil.convertToGray(image1, tile, true);
                                    n = -1;
                                } else {
                                    textureImage = image1;
                                }
                                float offsetY = CellAttributes3.getOffsetY(source, x, y) * DlgUtility.POINT_TO_PIXEL + 0.5f;
                                float skew = CellAttributes3.getSkew(source, x, y) * DlgUtility.POINT_TO_PIXEL + 0.5f;
                                float tileWidth = CellAttributes3.getTileWidth(source, x, y);
                                float tileHeight = CellAttributes3.getTileHeight(source, x, y);
                                int n2 = CellAttributes3.getLeftInset(source, x, y);
                                int n3 = CellAttributes3.getRightInset(source, x, y);
                                ImageObject2 tview = CellAttributes3.getTextureObject(source, x, y);
                                // With a texture object its scale applies to the tile size and its
                                // cache key replaces n unless the image info reported -1; without
                                // one the key is -1.
                                if (tview != null) {
                                    tileWidth = tview.getScaleX() * tileWidth;
                                    tileHeight = tview.getScaleY() * tileHeight;
                                    if (cacheKeyFlag != 0) {
                                        n = tview.getCacheKey();
                                    }
                                } else {
                                    n = -1;
                                }
                                this.refreshTexture(true);
                                this.paint = LeaderResolver.createTiledPaintWithOffset(textureImage, bounds, (int)offsetY, (int)skew, tileWidth, tileHeight, n2, n3, n);
                            }
                        }
                        // A rebuilt paint is returned together with its bounds; a null paint falls
                        // through to the full recomputation.
                        if (this.paint != null) {
                            this.cachedBoundsX = bounds.x;
                            this.cachedBoundsY = bounds.y;
                            this.cachedWidth = bounds.width;
                            this.cachedHeight = bounds.height;
                            return this.paint;
                        }
                    }
                } else {
                    // Non-texture fill types keep a texture paint only for shading index 3, and
                    // rebuild the pattern image when the bounds differ.
                    if (this.paint instanceof TexturePaint && CellAttributes3.getShadingIndex(source, x, y) == 3) {
                        if (bounds.x == this.cachedBoundsX && bounds.y == this.cachedBoundsY && bounds.width == this.cachedWidth && bounds.height == this.cachedHeight) {
                            return this.paint;
                        }
                        if (!(bounds.x == this.cachedBoundsX && bounds.y == this.cachedBoundsY && bounds.width == this.cachedWidth && bounds.height == this.cachedHeight)) {
                            this.paint = new TexturePaint(CellAttributes3.createPatternImage(source, x, y, currentPaint, schemeKey, paintType, false, seriesIndex), bounds);
                        }
                        return this.paint;
                    }
                    // Gradient paints are kept as the same object and returned after
                    // cloneWithBounds is called with the new bounds.
                    if (this.paint instanceof GradientFillPaint) {
                        GradientFillPaint gradient1 = (GradientFillPaint)this.paint;
                        gradient1.cloneWithBounds(bounds);
                        this.paint = gradient1;
                        return this.paint;
                    }
                    if (this.paint instanceof MultiStopGradientPaint) {
                        MultiStopGradientPaint multiStopGradientPaint = (MultiStopGradientPaint)this.paint;
                        multiStopGradientPaint.cloneWithBounds(bounds);
                        this.paint = multiStopGradientPaint;
                        return this.paint;
                    }
                }
            } else if (this.paint != null && bounds != null && (this.cachedWidth == 0 || this.cachedHeight == 0) && this.paint instanceof GradientFillPaint) {
                GradientFillPaint gradient1 = (GradientFillPaint)this.paint;
                gradient1.cloneWithBounds(bounds);
                this.paint = gradient1;
                return this.paint;
            }
            // Any remaining non-null paint is returned as cached, for example when no shape was
            // given.
            if (this.paint != null) {
                return this.paint;
            }
        }
        // Full recomputation; styleMode 1 becomes a true flag, and insC is not passed on.
        this.paint = CellAttributes3.resolvePaintOptionsAll(source, x, y, currentPaint, originalGeom, schemeKey, paintType, nSkipLines, nItems, this.styleMode == 1, false, insR, seriesIndex);
        this.paintDirty = false;
        // Bounds are recorded only when a shape was supplied; otherwise the previously cached
        // bounds stay in place.
        if (bounds != null) {
            this.cachedBoundsX = bounds.x;
            this.cachedBoundsY = bounds.y;
            this.cachedWidth = bounds.width;
            this.cachedHeight = bounds.height;
        }
        return this.paint;
    }

    /**
     * Works like the paint cache: a type change, a changed palette key, changed options with equal
     * non-null keys, a move to another cell or auto-fill at the same cell all force
     * CellAttributes3.getColor. index24bit is passed on but is not part of the cache key, so two
     * calls differing only in it share one cached color.
     */
    public Color getFillColor(AttrTable source, int x, int y, ColorPalette schemeKey, int index8bit, int index24bit, int[] seriesIndex) {
        if (this.colorType != index8bit) {
            this.colorDirty = true;
            this.colorType = index8bit;
            this.colorKey = schemeKey;
            this.colorArgs = seriesIndex;
        } else if (!(this.colorKey == null && schemeKey == null || this.colorKey != null && schemeKey != null && this.colorKey.equals(schemeKey) && ArrayUtils2.equalArrays(this.colorArgs, seriesIndex))) {
            this.colorDirty = true;
            this.colorKey = schemeKey;
            this.colorArgs = seriesIndex;
            this.colorType = index8bit;
        }
        if (!(this.colorDirty || this.colorX == x && this.colorY == y && !CellAttributes3.isAutoFill(source, x, y))) {
            this.colorDirty = true;
        }
        this.colorX = x;
        this.colorY = y;
        // Clean and unchanged keys: the cached color is returned, which may be null if getColor
        // returned null last time.
        if (!this.colorDirty) {
            return this.colorCache;
        }
        this.colorDirty = false;
        this.colorCache = CellAttributes3.getColor(source, x, y, schemeKey, index8bit, index24bit, seriesIndex);
        return this.colorCache;
    }

    /**
     * Same scheme as the fill color cache but keyed by type, palette key and index array, and
     * resolved with CellAttributes3.resolveFillColor; it keeps its own dirty flag and position.
     */
    public Color getStrokeColor(AttrTable source, int x, int y, ColorPalette colorScheme, int type, int[] index) {
        if (this.strokeDirty || this.strokeType != type) {
            this.strokeDirty = true;
            this.strokeType = type;
            this.strokeKey = colorScheme;
            this.strokeArgs = index;
        } else if (!(this.strokeKey == null && colorScheme == null || this.strokeKey != null && colorScheme != null && this.strokeKey.equals(colorScheme) && ArrayUtils2.equalArrays(this.strokeArgs, index))) {
            this.strokeDirty = true;
            this.strokeKey = colorScheme;
            this.strokeArgs = index;
            this.strokeType = type;
        }
        if (!(this.strokeDirty || this.strokeX == x && this.strokeY == y && !CellAttributes3.isAutoFill(source, x, y))) {
            this.strokeDirty = true;
        }
        this.strokeX = x;
        this.strokeY = y;
        if (!this.strokeDirty) {
            return this.strokeCache;
        }
        this.strokeDirty = false;
        this.strokeCache = CellAttributes3.resolveFillColor(source, x, y, colorScheme, type, index);
        return this.strokeCache;
    }

    /**
     * Dirties all three caches and evicts the paint's cached image; the paint reference itself
     * stays until the next computePaint replaces it.
     */
    public void invalidate() {
        this.paintDirty = true;
        this.colorDirty = true;
        this.strokeDirty = true;
        this.refreshTexture(true);
    }

    /**
     * Only an actual change dirties the paint and evicts its image; the two color caches do not
     * depend on the style mode.
     */
    public void setStyleMode(int newStyleMode) {
        if (this.styleMode != newStyleMode) {
            this.styleMode = newStyleMode;
            this.paintDirty = true;
            this.refreshTexture(true);
        }
    }

    /**
     * Only paints that are CachedImagePaint hold an ImageCache entry; their key is removed
     * forcibly and updateTime is passed through unchanged.
     */
    public void refreshTexture(boolean updateTime) {
        if (this.paint != null && this.paint instanceof CachedImagePaint) {
            ImageCache.getInstance().removeImageByKeyForced(((CachedImagePaint)this.paint).getKey(), updateTime);
        }
    }

    /**
     * Releases the cache entry instead of forcing its removal, and keeps the paint reference.
     */
    public void releaseTexture() {
        if (this.paint != null && this.paint instanceof CachedImagePaint) {
            ImageCache.getInstance().releaseImageByKey(((CachedImagePaint)this.paint).getKey());
        }
    }

    public Paint getCachedPaint() {
        return this.paint;
    }

    /**
     * Evicts the image without the time update and drops the cached paint, colors and palette
     * keys; positions, type codes, option arrays, bounds and dirty flags are kept, and the null
     * paint makes the next computePaint recompute.
     */
    public void clearAll() {
        this.refreshTexture(false);
        this.sourceKey = null;
        this.paint = null;
        this.colorKey = null;
        this.colorCache = null;
        this.strokeKey = null;
        this.strokeCache = null;
    }
}
