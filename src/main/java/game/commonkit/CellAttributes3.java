/*
 * Reads, writes and renders the fill attributes of entries in an AttrTable, where each attribute
 * is a numeric key (such as -233 for fill on or off, or -231 for fill type) and an entry is
 * addressed by two int indices. Most writers gather key/value pairs in the table's ShortPairBuffer
 * and flush them in one call to the index AttrStyleApplier.readFlagState gives, returning the
 * index the caller must use for every later read or write. Readers go through
 * AttrStyleApplier.findAttributeInRange and turn values that DoorsUtil.isValid rejects into fixed
 * defaults. The resolvePaint overloads all end in resolvePaintByType, which picks a gradient,
 * texture, pattern or picture builder from the fill type, fed by the image loaders and effect
 * chains further down. The last part reads and writes cell-format attributes through CellFormat
 * and AttributeSet2, where Integer.MIN_VALUE or Integer.MIN_VALUE + 1 marks an unset value.
 */
package game.commonkit;

import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import app.shape.draw.ArrayUtils2;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.ImageObject2;
import emo.doors.ShortPairBuffer;
import java.awt.Color;
import chart.render.SphereShadePaint;
import app.shape.draw.ShapeUtil;
import emo.commonkit.image.ImageUtils;
import emo.dialog.texture.GradientFillPaint;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.dialog.texture.TextureGridPanel;
import emo.dialog.texture.TextureSwatches;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import app.graphics.image.filter.ColorOverlayFilter;
import app.util.text.ContentHelper;
import emo.commonkit.image.ImageLookup;
import emo.commonkit.image.ImageScaler;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import java.awt.Graphics2D;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.view.layout.DrawObject;
import app.doc.model.CellRef;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Vector;
import app.text.run.ColorPairStyle;
import app.text.run.TextStyle;
import core.attr.fill.TextureSpec;
import app.imagecache.ImageCache;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.commonkit.image.d;
import emo.enative.ENativeMethods;
import static emo.commonkit.LeaderResolver.*;

/**
 * Static helpers that read and write fill attributes of an attribute table.
 *
 * 单元格属性解析工具类。
 * 从文档属性表中提取并计算各种显示属性。
 *
 * 单元格属性的 getter/setter 方法工具类
 */
public class CellAttributes3 {
    /**
     * Highest palette index treated as a scheme color; the range checks in this class test the
     * same bound, 0 to 11, with literals.
     */
    public static final int MAX_SCHEME_COLOR_INDEX = 11;

    /**
     * Stores -233 as 1 or 0. Like most setters here, it writes to the index readFlagState returns
     * for col and hands back the index that results, which the caller must use from then on.
     */
    public static int setFillVisible(AttrTable table, int row, int col, boolean flag)
    {
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return table.setAttribute(row, index, -233, flag ? 1 : 0);
    }

    /**
     * Returns the stored -233 value, or -1 when DoorsUtil.isValid rejects it; -1 counts neither as
     * visible nor as no fill.
     */
    public static int getFillVisible(AttrTable table, int row, int col)
    {
        int k =AttrStyleApplier.findAttributeInRange(table, row, col, -233);
        return DoorsUtil.isValid(k) ? k : -1;
    }

    /**
     * True only for an explicit 1, so an entry with no -233 makes resolvePaintByType, getColor and
     * resolveFillColor return null.
     */
    public static boolean isFillVisible(AttrTable table, int row, int col)
    {
        if(getFillVisible(table, row, col) == 1)
            return true;
        return false;
    }

    /** Whether the fill is switched off (-233 is 0); an entry that does not set it has a fill. */
    public static boolean isNoFill(AttrTable table, int row, int col)
    {
        return getFillVisible(table, row, col) == 0;
    }

    public static int setPatternFill(AttrTable table, int row, int col, boolean flag)
    {

        // The scheme object reference 193 is removed first; removeAttr returns the index to use
        // afterwards, and both branches pass that index to readFlagState rather than col.
        int brushIndex = table.removeAttr(row, col, 193);
        // Turning the pattern flag on writes -233 = 1 and -480 = 1 in one flush; turning it off
        // writes only -480 = 0 and leaves -233 as it was.
        if(flag)
        {
            ShortPairBuffer buffer = table.getPairBuffer();
            buffer.putPair(-233, 1);
            buffer.putPair(-480, 1);
            return buffer.flushTo(row, AttrStyleApplier.readFlagState(table, row, brushIndex));
        }
        else
        {
            return table.setAttribute(row, AttrStyleApplier.readFlagState(table, row, brushIndex), -480, 0);
        }

    }

    /**
     * Reads -480 with table.getInt on the given entry, not through findAttributeInRange like the
     * other getters, and treats only the value 1 as a pattern fill.
     */
    public static boolean isPatternFill(AttrTable table, int row, int col)
    {
        int k = table.getInt(row, col, -480);
        if(k == 1)
            return true;
        return false;
    }

    /**
     * Writes -232 straight at col, without the readFlagState step most other setters take;
     * getTransparency reads it back with 0 as the default.
     */
    public static int setTransparency(AttrTable table, int row, int col, int value)
    {
        return table.setAttribute(row, col, -232, value);
    }

    /**
     * Transparency as stored in -232; encodePaint's formula shows the scale, 0 for an opaque color
     * and 100 for a fully clear one.
     */
    public static int getTransparency(AttrTable table, int row, int col)
    {
        int k = AttrStyleApplier.findAttributeInRange(table, row, col, -232);
        return DoorsUtil.isValid(k) ? k : 0;
    }
    /**
     * Gives the same result as getTransparency: -232, or 0 when it is not valid.
     */
    public static int getThemedTransparency(AttrTable table, int row, int col, ColorPalette cp, int[] colorMapping)
    {
        int k = AttrStyleApplier.findAttributeInRange(table, row, col, -232);
        if(DoorsUtil.isValid(k))
            return k;
        else
            return 0;
    }

    /**
     * Returns -231 as stored, with no validity mapping. The writers here store -1 for solid fills,
     * 0 for pattern, two-color and gradient fills, 1 from encodeText, 2 from encodeEffect and 3
     * from encodeLabel; resolvePaintByType, getColor and isSameStyle dispatch on these values.
     */
    public static int getFillType(AttrTable table, int row, int col)
    {
        return AttrStyleApplier.findAttributeInRange(table, row, col, -231);
    }

    /**
     * Turning auto fill on also switches the fill on, clears the pattern flag and sets solid type
     * -1, all in the same flush; turning it off writes only -104 = 0 and leaves the rest in place.
     */
    public static int setAutoFill(AttrTable table, int row, int col, boolean flag)
    {
        ShortPairBuffer buffer = table.getPairBuffer();
        if(flag)
        {
            buffer.putPair(-233, 1);
            buffer.putPair(-480, 0);
            buffer.putPair(-231, -1);
        }
        buffer.putPair(-104, flag ? 1 : 0);
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return buffer.flushTo(row, index);
    }

    /**
     * True only when -104 resolves to exactly 1.
     */
    public static boolean isAutoFill(AttrTable table, int row, int col)
    {
        if(AttrStyleApplier.findAttributeInRange(table, row, col, -104) == 1)
            return true;
        return false;
    }

    /**
     * Sets a solid fill from palette index k with an optional scheme object; indices outside 0 to
     * 11 instead clear both 193 and -230.
     */
    public static int setSchemeColor(AttrTable table, int row, int col, int k, ColorScheme colorscheme)
    {
        // only indices 0..11, taken as a short, refer to scheme colors
        int j = k;
        // The range test looks at the low 16 bits only, while the full k is stored: k = 0x10003
        // tests as 3 and is accepted. A negative k skips the cast and fails the test.
        if(j >= 0)
            j = (short)j;
        boolean flag;
        if(j < 0 || j > 11)
        {
            flag = false;
        } else
        {
            flag = true;
        }
        if(flag)
        {
            ShortPairBuffer buffer = table.getPairBuffer();
            buffer.putPair(-233, 1);
            buffer.putPair(-480, 0);
            buffer.putPair(-231, -1);
            buffer.putPair(-104, 0);
            buffer.putPair(-230, k);
            // A scheme object is added to the table's object store as type 0x2000004A and its
            // index kept in 193; without one, 193 is set to -1 (0xffffffff).
            if(k != -1 && colorscheme != null)
            {
                buffer.putPair(193, table.addObject(colorscheme, 0x2000004A));
            } else
            {
                buffer.putPair(193, 0xffffffff);
            }
            // With col == -1 the buffer is flushed to -1 directly instead of through
            // readFlagState.
            return col != -1 ? buffer.flushTo(row, AttrStyleApplier.readFlagState(table, row, col)) : buffer.flushTo(row, col);
        } else
        {
            // Out-of-range branch: clears 193, then clears -230 on the index the first write
            // returned, so the second write builds on the first.
            int i1 = table.setAttribute(row, col, 193, -1);
            int j1 = AttrStyleApplier.readFlagState(table, row, i1);
            return table.setAttribute(row, j1, -230, -1);
        }
    }

    /**
     * Same as setSchemeColor with no scheme object: when k is accepted, 193 is always set to -1.
     */
    public static int setSchemeColorIndex(AttrTable table, int row, int col, int k)
    {
        int j = k;
        if(j >= 0)
            j = (short)j;
        boolean flag;
        if(j < 0 || j > 11)
        {
            flag = false;
        } else
        {
            flag = true;
        }
        if(flag)
        {
            ShortPairBuffer buffer = table.getPairBuffer();
            buffer.putPair(-233, 1);
            buffer.putPair(-480, 0);
            buffer.putPair(-231, -1);
            buffer.putPair(-104, 0);
            buffer.putPair(-230, k);
            buffer.putPair(193, 0xffffffff);
            return buffer.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
        } else
        {
            int i1 = table.setAttribute(row, col, 193, -1);
            int j1 = AttrStyleApplier.readFlagState(table, row, i1);
            return table.setAttribute(row, j1, -230, -1);
        }
    }

    /**
     * Same as setSchemeColorIndex, but also stores color's ARGB in -229 when one is given, so
     * readers that fall back to -229, such as resolveFillColor without a palette, still find a
     * color.
     */
    public static int setSchemeColorWithFallback(AttrTable table, int row, int col, int k, Color color)
    {
        int j = k;
        if(j >= 0)
            j = (short)j;
        boolean flag;
        if(j < 0 || j > 11)
        {
            flag = false;
        } else
        {
            flag = true;
        }
        if(flag)
        {
            ShortPairBuffer buffer = table.getPairBuffer();
            buffer.putPair(-233, 1);
            buffer.putPair(-480, 0);
            buffer.putPair(-231, -1);
            buffer.putPair(-104, 0);
            buffer.putPair(-230, k);
            buffer.putPair(193, 0xffffffff);
            if(color != null)
                buffer.putPair(-229, color.getRGB());
            return buffer.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
        } else
        {
            int i1 = table.setAttribute(row, col, 193, -1);
            int j1 = AttrStyleApplier.readFlagState(table, row, i1);
            return table.setAttribute(row, j1, -230, -1);
        }
    }

    /**
     * Palette index -230, or -1 when it is not valid.
     */
    public static int getSchemeColorIndex(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -230);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    /**
     * null switches the fill off by writing only -233 = 0, leaving the other fill attributes in
     * place. A color makes a plain solid fill: pattern flag, shading index -529, auto flag, scheme
     * index and scheme object are all reset so that the ARGB in -229 decides; getRGB keeps the
     * alpha byte.
     */
    public static int setFillColor(AttrTable table, int row, int col, Color color)
    {
        ShortPairBuffer buffer = table.getPairBuffer();
        if(color == null)
        {
            buffer.putPair(-233, 0);
        } else
        {
            buffer.putPair(-233, 1);
            buffer.putPair(-480, 0);
            buffer.putPair(-231, -1);
            buffer.putPair(-529, -1);
            buffer.putPair(-104, 0);
            buffer.putPair(-230, -1);
            buffer.putPair(193, 0xffffffff);
            buffer.putPair(-229, color.getRGB());
        }
        int i = AttrStyleApplier.readFlagState(table, row, col);
        return buffer.flushTo(row, i);
    }
    /**
     * Raw stored color -229 through ColorUtil2.colorFromIndex; any scheme index is ignored here.
     */
    public static Color getFillColor(AttrTable table, int row, int col)
    {
        int k = AttrStyleApplier.findAttributeInRange(table, row, col, -229);
        return DoorsUtil.isValid(k)? ColorUtil2.colorFromIndex(k): null;
    }
    /**
     * Palette first: with a scheme index and a palette, the mapped palette color goes through
     * applyFullOpacity; otherwise -229 through ColorUtil.getColor(j, true). null when neither
     * yields a value.
     */
    public static Color resolveFillColor(AttrTable table, int row, int col, ColorPalette cp, int[] colorMapping)
    {
        int k = getSchemeColorIndex(table, row, col);
        Color p;
        if(k == -1 || cp == null)
        {
            int j = AttrStyleApplier.findAttributeInRange(table, row, col, -229);
            p = DoorsUtil.isValid(j) ? ColorUtil.getColor(j, true) : null;
        } else
        {
            Color color1 = cp.getMappedColor(colorMapping, k);
            p = AttrStyleApplier.applyFullOpacity(table, row, col, color1);
        }
        return p;
    }

    /**
     * Fill kind -228, or -1. setPatternStyleFill stores 0, encodeColorPair 1 and the gradient
     * encoders 2; getColor, getTransparencyValues, applyBorderStyle and isSameStyle branch on it.
     */
    public static int getFillKind(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -228);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    /**
     * Fore palette index -226, written by setPatternStyleFill and encodeColorPair; -1 when absent.
     */
    public static int getForeColorIndex(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -226);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    /**
     * Segment 0 of the stored scheme object, the slot encodeColorPair fills for the fore part.
     */
    public static ColorScheme getForeScheme(AttrTable table, int row, int col)
    {
        ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
        return cs != null ? cs.extractSegment(0) : null;
    }

    /**
     * Stored fore ARGB -208, which the encoders write only when the fore index is -1.
     */
    public static Color getForeColor(AttrTable table, int row, int col)
    {
        int index = AttrStyleApplier.findAttributeInRange(table, row, col, -208);
        return DoorsUtil.isValid(index) ? ColorUtil2.colorFromIndex(index) : null;
    }

    /**
     * Pattern style -207, stored by setPatternStyleFill from its l argument; -1 when absent.
     */
    public static int getPatternStyle(AttrTable table, int row, int col)
    {
        int index = AttrStyleApplier.findAttributeInRange(table, row, col, -207);
        return DoorsUtil.isValid(index) ? index : -1;
    }

    /**
     * Back palette index -225, written by encodeColorPair; -1 when absent.
     */
    public static int getBackColorIndex(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -225);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    /**
     * Segment 1 of the stored scheme object, the slot encodeColorPair fills for the back part.
     */
    public static ColorScheme getBackScheme(AttrTable table, int row, int col)
    {
        ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
        return cs != null ? cs.extractSegment(1) : null;
    }

    /**
     * Stored back ARGB -206, written only when the back index is -1.
     */
    public static Color getBackColor(AttrTable table, int row, int col)
    {
        int index = AttrStyleApplier.findAttributeInRange(table, row, col, -206);
        return DoorsUtil.isValid(index) ? ColorUtil2.colorFromIndex(index) : null;
    }

    /**
     * Gradient preset index -227 as encodeGradient and encodeStopsGradient store it; -1 when
     * absent.
     */
    public static int getShadingStyle(AttrTable table, int row, int col)
    {
        int j = AttrStyleApplier.findAttributeInRange(table, row, col, -227);
        return DoorsUtil.isValid(j) ? j : -1;
    }

    /**
     * Converts the int[] object at 112 one entry at a time; null when there is no object, an empty
     * array for an empty one.
     */
    public static Color[] getGradientColors(AttrTable table, int row, int col)
    {
        Color colors[] = null;
        int i = 0;
        int values[] = (int[])AttrStyleApplier.findObjectAttribute(table, row, col, 112, 0x20000037);
        if(values != null)
        {
            i = values.length;
            colors = new Color[i];
            for(int j = 0; j < i; j++)
                colors[j] = ColorUtil2.colorFromIndex(values[j]);
        }
        return colors;
    }

    /**
     * Tries the entry's own colors first, then follows link attributes to other rows: 195 points
     * into row 0x1000004B for its own colors only, while -32765, -32766 and 0xffff8001 (that is
     * -32767) point into rows 0x0C00000A, 0x04000009 and 8 through a full recursive resolveColors,
     * so the chain can continue from there. The first non-null result wins.
     */
    public static Color[] resolveColors(AttrTable table, int row, int col, ColorPalette cp, int[] colorMapping)
    {
        Color colors[] = null;
        colors = resolveOwnColors(table, row, col, cp, colorMapping);
        if(colors == null)
        {
            int i1 = AttrStyleApplier.findAttributeInRange(table, row, col, 195);
            if(DoorsUtil.isValid(i1))
                colors = resolveOwnColors(table, 0x1000004B, i1, cp, colorMapping);
        }
        if(colors == null)
        {
            // Example: own colors null, 195 absent and -32765 = 5 give resolveColors(table,
            // 0x0C00000A, 5, cp, colorMapping).
            int i2 = AttrStyleApplier.findAttributeInRange(table, row, col, -32765);
            if(DoorsUtil.isValid(i2))
                colors = resolveColors(table, 0x0C00000A, i2, cp, colorMapping);
        }
        if(colors == null)
        {
            int j2 = AttrStyleApplier.findAttributeInRange(table, row, col, -32766);
            if(DoorsUtil.isValid(j2))
                colors = resolveColors(table, 0x04000009, j2, cp, colorMapping);
        }
        if(colors == null)
        {
            int k2 = AttrStyleApplier.findAttributeInRange(table, row, col, 0xffff8001);
            if(DoorsUtil.isValid(k2))
                colors = resolveColors(table, 8, k2, cp, colorMapping);
        }
        return colors;
    }

    /**
     * Builds the stop colors of one entry without following links. A palette index 0 to 11 in -230
     * gives the mapped color spread over the stops by applyOpacityToColors; otherwise the per-stop
     * indices at 194 and raw values at 112 are combined.
     */
    private static Color[] resolveOwnColors(AttrTable table, int row, int col, ColorPalette cp, int[] colorMapping)
    {
        Color colors[] = null;
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -230);
        int j = i;
        if(j >= 0)
            j = (short)j;
        // Same low-16-bit test as setSchemeColor; j < 12 is the bound j <= 11 used by the setters.
        if(cp != null && j >= 0 && j < 12)
            colors = AttrStyleApplier.applyOpacityToColors(table, row, col, cp.getMappedColor(colorMapping, i));
        if(colors == null)
        {
            int j1 = AttrStyleApplier.findAttributeInRange(table, row, col, 194);
            int indices[] = null;
            if(DoorsUtil.isValid(j1))
                indices = (int[])table.getObject(0x20000037, j1);
            int[] values = null;
            int k = AttrStyleApplier.findAttributeInRange(table, row, col, 112);
            if(DoorsUtil.isValid(k))
                values = (int[])table.getObject(0x20000037, k);
            // Per stop, an index other than -1 takes the palette color adjusted by applyOpacityAt
            // for stop l; -1 takes the raw value at the same position, so 112 needs an entry for
            // every -1 in 194.
            if(cp != null && indices != null && indices.length > 0)
            {
                colors = new Color[indices.length];
                for(int l = 0; l < indices.length; l++)
                    if(indices[l] != -1)
                        colors[l] = AttrStyleApplier.applyOpacityAt(table, row, col, cp.getMappedColor(colorMapping, indices[l]), l, true);
                    else
                        colors[l] = ColorUtil.getColor(values[l], true);

            }
            // Without a palette or indices, the raw values alone give the colors.
            if(colors == null && values != null && values.length > 0)
            {
                colors = new Color[i = values.length];
                for(int i1 = 0; i1 < i; i1++)
                    colors[i1] = ColorUtil.getColor(values[i1], true);

                return colors;
            }
        }
        return colors;
    }

    /**
     * Gets the indices of colors used for parts.
     */
    public static int[] getColorIndices(AttrTable table, int row, int col)
    {
        // Sources in order: the stored index array 194, then the scheme index repeated once per
        // segment when the scheme object has more than one, then the -226/-225 pair, then null.
        // Example: scheme index 4 with a 3-segment scheme gives {4, 4, 4}.
        int[] indices = (int[]) AttrStyleApplier.findObjectAttribute(table, row, col, 194, 0x20000037);
        if (indices != null) {
            return indices;
        }
        int autoColor = getSchemeColorIndex(table, row, col);
        if (autoColor != -1) {
            ColorScheme scheme = AttrStyleApplier.getBrushAt(table, row, col);
            if (scheme != null && scheme.getSegmentCount() > 1) {
                indices = new int[scheme.getSegmentCount()];
                ArrayUtils2.fillInts(indices, autoColor);
                return indices;
            }
        }
        int first = AttrStyleApplier.findAttributeInRange(table, row, col, -226);
        int second = AttrStyleApplier.findAttributeInRange(table, row, col, -225);
        // A valid back index yields two entries, with -1 in the first slot when the fore index is
        // missing; a fore index alone yields one entry.
        if (DoorsUtil.isValid(second)) {
            return new int[] {
                    DoorsUtil.isValid(first) ? first : -1,
                    second
            };
        }
        if (DoorsUtil.isValid(first)) {
            return new int[] {first};
        }
        return null;
    }

    public static int setTransparencies(AttrTable table, int row, int col, int[] values)
    {
        // Stores the array as a new object of type 0x20000037 and keeps its index in 208; null
        // stores -1. encodeStopsGradient writes its fillThemeColorIndex argument under the same
        // key.
        return table.setAttribute(row, col, 208, values != null ? table.addObject(values, 0x20000037) : -1);
    }

    public static int[] getTransparencies(AttrTable table, int row, int col)
    {

        // Reads the 208 array back; null when absent.
        int[] patterns = (int[]) AttrStyleApplier.findObjectAttribute(table, row, col, 208, 0x20000037);
        return patterns;
    }

    public static int[] getColorValues(AttrTable table, int row, int col)
    {

        // Raw stop values 112 as stored, without palette mapping.
        int[] values = (int[])AttrStyleApplier.findObjectAttribute(table, row, col, 112, 0x20000037);
        return values;
    }

    public static int[] resolveColorValues(AttrTable table, int row, int col, ColorPalette cp, int[] colorMapping)
    {

        // Resolves the colors through resolveColors and packs each one into an ARGB int; null when
        // nothing resolves or the result is empty.
        int[] result = null;
        Color colors[] = null;
        colors = resolveColors(table, row, col, cp, colorMapping);
        if(colors != null && colors.length > 0)
        {
            int[] values = new int[colors.length];
            for(int k = 0; k < colors.length; k++)
            {
                values[k] = colors[k].getAlpha() << 24 | colors[k].getRGB();
            }
            result = values;
        }
        return result;
    }

    /**
     * Percent transparencies per part. Fill kind 2 uses the 208 array, or derives each value from
     * the alpha of the 112 colors; kinds 0 and 1 give {start, end} from -232 and -223; anything
     * else gives {-232}. Kind 2 with neither array gives null.
     */
    public static int[] getTransparencyValues(AttrTable table, int row, int col)
    {
        int[] values = null;
        int i = getFillKind(table, row, col);

        if(i == 2)
        {
            values = (int[])AttrStyleApplier.findObjectAttribute(table, row, col, 208, 0x20000037);
            if(values == null)
            {
                int[] colorValues = (int[])AttrStyleApplier.findObjectAttribute(table, row, col, 112, 0x20000037);
                if(colorValues != null)
                {
                    int j = colorValues.length;
                    values = new int[j];
                    for(int k = 0; k < j; k++)
                    {
                        Color color = ColorUtil.getColor(colorValues[k], true);
                        // Alpha to an opacity percent with rounding, then inverted: alpha 128
                        // gives 128 * 100 / 255 = 50.2, plus 0.5 truncates to 50, so 100 - 50 =
                        // 50; alpha 255 gives 0.
                        int j1 = (int)((float)(color.getAlpha() * 100) / 255F + 0.5F);
                        values[k] = 100 - j1;
                    }

                }
            }
        } else
        if(i == 0 || i == 1)
        {
            values = new int[2];
            values[0] = getTransparency(table, row, col);
            values[1] = getEndTransparency(table, row, col);
        } else
        {
            values = new int[1];
            values[0] = getTransparency(table, row, col);
        }
        return values;
    }

    /**
     * Splits the stored scheme object into one scheme per segment; null when there is none.
     */
    public static ColorScheme[] getSchemes(AttrTable table, int row, int col)
    {
        ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
        return cs != null ? cs.split() : null;
    }
    public static float[] copyGradientPositions(AttrTable table, int row, int col, float target[])
    {
        // Positions come from object 99, else from the scheme object's floats. The stored array is
        // never handed out: it is copied into target when the lengths match, otherwise cloned.
        float positions[] = (float[])AttrStyleApplier.findObjectAttribute(table, row, col, 99, 0x20000038);
        if(positions == null)
        {
            positions = AttrStyleApplier.getBrushFloats(table, row, col);
        }
        if(positions == null)
            return null;
        if(target != null && target.length == positions.length)
        {
            System.arraycopy(positions, 0, target, 0, positions.length);
            return target;
        } else
        {
            return (float[])positions.clone();
        }
    }

    public static float[] getGradientPositions(AttrTable table, int row, int col)
    {
        // Always returns a fresh clone, since no target is passed.
        return copyGradientPositions(table, row, col, (float[])null);
    }

    /**
     * End transparency -223, or 0 when it is not valid.
     */
    public static int getEndTransparency(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -223);
        return DoorsUtil.isValid(i) ? i : 0;
    }

    /**
     * Stores -222 on the readFlagState index; createPatternImage writes 0 here before building its
     * triangles.
     */
    public static int setGradientAngle(AttrTable table, int row, int col, int k)
    {
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return table.setAttribute(row, index, -222, k);
    }

    /**
     * -222, or -1. For type-0 fills without a shading index, resolvePaintByType turns the value 5
     * into a TexturePaint whenever bounds exist.
     */
    public static int getGradientAngle(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -222);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    /**
     * Stores -221 on the readFlagState index.
     */
    public static int setGradientFocus(AttrTable table, int row, int col, int k)
    {
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return table.setAttribute(row, index, -221, k);
    }

    /**
     * -221, or -1; createPatternImage folds values of 2 and up to their parity.
     */
    public static int getGradientFocus(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -221);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    /**
     * -220, or -1. Values 0 to 31 select built-in image 1170 + value in the image getters; 32 and
     * up use the texture object or path.
     */
    public static int getGradientVariant(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -220);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    /**
     * String object 117, which encodeText and encodeTextSimple write.
     */
    public static String getPictureName(AttrTable table, int row, int col)
    {

        return (String)AttrStyleApplier.findObjectAttribute(table, row, col, 117, 0x20000036);
    }

    /**
     * ImageObject2 at 169, the picture source read by getBackgroundPaint and getPicturePath.
     */
    public static ImageObject2 getPictureObject(AttrTable table, int row, int col)
    {
        return (ImageObject2) AttrStyleApplier.findObjectAttribute(table, row, col, 169, 0x20000043);
    }

    /**
     * The picture object's own path wins; only without an object is the string at 118 used.
     */
    public static String getPicturePath(AttrTable table, int row, int col)
    {
        ImageObject2 imageObject2 = getPictureObject(table, row, col);
        return imageObject2 == null ? (String) AttrStyleApplier.findObjectAttribute(table, row, col, 118, 0x20000036) : imageObject2.resolvePicturePath();
    }

    /**
     * Stores -219, which encodeEffect also writes and resolvePaintByType passes to
     * createPatternPaint as the pattern for fill type 2.
     */
    public static int setPictureMode(AttrTable table, int row, int col, int k)
    {
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return table.setAttribute(row, index, -219, k);
    }

    /**
     * -219, or -1 when it is not valid.
     */
    public static int getPictureMode(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -219);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    /**
     * Primary palette index -218, or -1; getPatternForeColor maps it through the palette.
     */
    public static int getPrimaryColorIndex(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -218);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    /**
     * Segment 0 of the stored scheme object, the same slot as getForeScheme.
     */
    public static ColorScheme getPrimaryScheme(AttrTable table, int row, int col)
    {
        ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
        return cs != null ? cs.extractSegment(0) : null;
    }

    /**
     * A color replaces the primary palette index with -1 and stores its ARGB in -217. For a real
     * col, segment 0 is dropped from the existing scheme object and the rest stored again, or 193
     * cleared when nothing is left; with no scheme object, 193 is left alone. null only removes
     * -217.
     */
    public static int setPrimaryColor(AttrTable table, int row, int col, Color color)
    {

        if(color != null)
        {
            ShortPairBuffer buffer = table.getPairBuffer();
            buffer.putPair(-218, -1);
            buffer.putPair(-217, color.getRGB());
            // With col == -1 there is no entry to read a scheme from, so 193 is cleared outright.
            if(col != -1)
            {
                ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
                if(cs != null)
                {
                    ColorScheme newCs = cs.removeOp(0, true);
                    if(newCs == null)
                        buffer.putPair(193, 0xffffffff);
                    else
                        buffer.putPair(193, table.addObject(newCs, 0x2000004A));
                }
            } else
            {
                buffer.putPair(193, 0xffffffff);
            }
            int index = AttrStyleApplier.readFlagState(table, row, col);
            return buffer.flushTo(row, index);
        } else
        {
            int index = AttrStyleApplier.readFlagState(table, row, col);
            return table.removeAttr(row, index, -217);
        }
    }

    /**
     * Stored primary ARGB -217.
     */
    public static Color getPrimaryColor(AttrTable table, int row, int col)
    {
        int k = AttrStyleApplier.findAttributeInRange(table, row, col, -217);
        return DoorsUtil.isValid(k) ? ColorUtil2.colorFromIndex(k) : null;
    }

    /**
     * Secondary palette index -216, or -1.
     */
    public static int getSecondaryColorIndex(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -216);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    /**
     * Segment 1 of the stored scheme object.
     */
    public static ColorScheme getSecondaryScheme(AttrTable table, int row, int col)
    {
        ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
        return cs != null ? cs.extractSegment(1) : null;
    }

    /**
     * Mirror of setPrimaryColor for -216 and -215 with scheme segment 1.
     */
    public static int setSecondaryColor(AttrTable table, int row, int col, Color color)
    {

        if(color != null)
        {
            ShortPairBuffer buffer = table.getPairBuffer();
            buffer.putPair(-216, -1);
            buffer.putPair(-215, color.getRGB());
            if(col != -1)
            {
                ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
                if(cs != null)
                {
                    ColorScheme newCs = cs.removeOp(1, true);
                    if(newCs == null)
                        buffer.putPair(193, 0xffffffff);
                    else
                        buffer.putPair(193, table.addObject(newCs, 0x2000004A));
                }
            } else
            {
                buffer.putPair(193, 0xffffffff);
            }
            int index = AttrStyleApplier.readFlagState(table, row, col);
            return buffer.flushTo(row, index);
        } else
        {
            int index = AttrStyleApplier.readFlagState(table, row, col);
            return table.removeAttr(row, index, -215);
        }

    }

    /**
     * Stored secondary ARGB -215, which getPatternBackColor falls back to without a palette.
     */
    public static Color getSecondaryColor(AttrTable table, int row, int col)
    {
        int k = AttrStyleApplier.findAttributeInRange(table, row, col, -215);
        return DoorsUtil.isValid(k) ? ColorUtil2.colorFromIndex(k) : null;
    }

    /**
     * ImageObject2 at 168, the texture source of the image getters.
     */
    public static ImageObject2 getTextureObject(AttrTable table, int row, int col)
    {
        return (ImageObject2) AttrStyleApplier.findObjectAttribute(table, row, col, 168, 0x20000043);
    }

    /**
     * The object's own path first, otherwise the string at 116.
     */
    public static String getTexturePath(AttrTable table, int row, int col)
    {
        ImageObject2 imageObject2 = getTextureObject(table, row, col);
        return imageObject2 == null ? (String) AttrStyleApplier.findObjectAttribute(table, row, col, 116, 0x20000036) : imageObject2.resolvePicturePath();
    }

    /**
     * Stores -214 on the readFlagState index.
     */
    public static int setTileMode(AttrTable table, int row, int col, int k)
    {
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return table.setAttribute(row, index, -214, k);
    }

    /**
     * -214, or 3 when it is not valid. getBackgroundPaint tiles for 1, fits the bounds to the
     * image for 2 and stretches inside the insets for anything else.
     */
    public static int getTileMode(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -214);
        return DoorsUtil.isValid(i) ? i : 3;
    }

    /**
     * -213, or -1; the trailing boolean arguments of the encoders store 1 or 0 here.
     */
    public static int getRotateWithShape(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -213);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    /**
     * True only for an explicit 1.
     */
    public static boolean isRotateWithShape(AttrTable table, int row, int col)
    {
        if(getRotateWithShape(table, row, col) == 1)
            return true;
        return false;
    }

    public static int setSolidFill(AttrTable table, int row, int col, boolean flag, int k, Color color, int l)
    {
        // setSolidFillWithScheme without a scheme object.
        return setSolidFillWithScheme(table, row, col, flag, k, ((ColorScheme) (null)), color, l);
    }

    public static int setSolidFillWithScheme(AttrTable table, int row, int col, boolean flag, int k,
                         ColorScheme colorscheme, Color color, int l)
    {
        // Writes a solid fill (-231 = -1) with transparency l in -232, after resetting the pattern
        // flag and the shading index -529.
        ShortPairBuffer buffer = table.getPairBuffer();
        buffer.putPair(-233, 1);
        buffer.putPair(-480, 0);
        buffer.putPair(-231, -1);
        buffer.putPair(-529, -1);
        buffer.putPair(-232, l);
        int i1;
        // With flag the fill is automatic (-104 = 1) and the color attributes are left untouched;
        // otherwise palette index k, an optional ARGB and an optional scheme object are stored.
        if(flag)
        {
            buffer.putPair(-104, 1);
            // The automatic branch flushes through readFlagState.
            i1 = buffer.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
        } else
        {
            buffer.putPair(-104, 0);
            buffer.putPair(-230, k);
            if(color != null)
                buffer.putPair(-229, color.getRGB());
            if(colorscheme != null && k >= 0)
            {
                buffer.putPair(193, table.addObject(colorscheme, 0x2000004A));
            } else
            {
                buffer.putPair(193, 0xffffffff);
            }
            // The non-automatic branch flushes to col as given, without readFlagState.
            i1 = buffer.flushTo(row, col);
            // With no index and no color, -229 is removed after the flush so a color from an
            // earlier fill does not remain.
            if(k == -1 && color == null)
            {
                int index = AttrStyleApplier.readFlagState(table, row, i1);
                i1 = table.removeAttr(row, index, -229);
            }
        }
        return i1;
    }

    /**
     * Writes a pattern-style fill: type 0, kind 0, fore index k with its scheme object (only when
     * k >= 0), or the fore ARGB -208 when k is -1, and pattern style l. i1, j1, k1 and l1 go to
     * -232, -223, -222 and -221.
     */
    public static int setPatternStyleFill(AttrTable table, int row, int col, int k, ColorScheme colorscheme, Color color, int l, int i1, int j1, int k1, int l1)
    {

        ShortPairBuffer buffer = table.getPairBuffer();
        buffer.putPair(-233, 1);
        buffer.putPair(-480, 0);
        buffer.putPair(-231, 0);
        buffer.putPair(-529, -1);
        buffer.putPair(-104, 0);
        buffer.putPair(-228, 0);
        buffer.putPair(-226, k);
        if(k >= 0)
        {
            if(colorscheme != null)
                buffer.putPair(193, table.addObject(colorscheme, 0x2000004A));
            else
                buffer.putPair(193, 0xffffffff);
        } else
        {
            buffer.putPair(193, 0xffffffff);
        }
        if(k == -1 && color != null)
            buffer.putPair(-208, color.getRGB());
        buffer.putPair(-207, l);
        buffer.putPair(-232, i1);
        buffer.putPair(-223, j1);
        buffer.putPair(-222, k1);
        buffer.putPair(-221, l1);
        int i = buffer.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
        // k == -1 with no color removes any earlier -208.
        if(k == -1 && color == null)
        {
            i = table.removeAttr(row, i, -208);
        }
        return i;

    }


	/**
	 * Writes a two-color fill: type 0, kind 1, fore index and color in -226/-208, back index and
	 * color in -225/-206, then lineType2, lineWidth, opacity and transparency into -232, -223,
	 * -222 and -221.
	 */
	public static int encodeColorPair(final AttrTable table, final int row, final int col, final int fillType, final ColorScheme colorScheme1, final Color color1, final int lineType, final ColorScheme lineScheme, final Color color2, final int lineType2, final int lineWidth, final int opacity, final int transparency) {

		final ShortPairBuffer br = table.getPairBuffer();

		br.putPair(-233, 1);
		br.putPair(-480, 0);
		br.putPair(-231, 0);
		br.putPair(-529, -1);
		br.putPair(-104, 0);
		br.putPair(-228, 1);
		br.putPair(-226, fillType);
		if (fillType == -1 && color1 != null) {

			br.putPair(-208, color1.getRGB());
		}

		br.putPair(-225, lineType);
		if (lineType == -1 && color2 != null) {
			br.putPair(-206, color2.getRGB());
		}

		ColorScheme colorStyle;
		// One scheme object holds both parts: segment 0 at position 0 for the fore scheme and
		// segment 1 at position 100000 for the back scheme, each only when its index is >= 0;
		// getForeScheme and getBackScheme read them back by segment.
		colorStyle = new ColorScheme();

		colorStyle.insertOpInto(fillType >= 0 && colorScheme1 != null ? colorScheme1 : null, 0, 0, false);
		colorStyle.insertOpInto(lineType >= 0 && lineScheme != null ? lineScheme : null, 1, 100000, false);

		// When isValid rejects the combined scheme, 193 is set to -1.
		if (colorStyle.isValid()) {
			br.putPair(193, table.addObject(colorStyle, 536870986));
		} else {
			br.putPair(193, -1);
		}
		br.putPair(-232, lineType2);
		br.putPair(-223, lineWidth);
		br.putPair(-222, opacity);
		br.putPair(-221, transparency);



		int index = br.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));

		// Removing -208 and -206 after the flush drops the colors of an earlier fill for any part
		// that has neither an index nor a color.
		if (fillType == -1 && color1 == null) {
			index = table.removeAttr(row, index, -208);
		}
		if (lineType == -1 && color2 == null) {
			index = table.removeAttr(row, index, -206);
		}
		return index;
	}

	/**
	 * Writes a gradient: type 0, kind 2, preset index -227, stop colors 112 and positions 99, then
	 * direction, opacity, transparency and shading in -232, -223, -222 and -221.
	 */
	public static int encodeGradient(final AttrTable table, final int row, final int col, final int gradientIndex, Color[] fillColor, float[] fillColorPos, final int fillDirection, final int opacity, final int transparency, final int shading) {
		int[] colors = null;
		if (fillColor != null) {
			final int n = fillColor.length;
			colors = new int[n];
			// Every entry of fillColor must be non-null here; encodeStopsGradient is the variant
			// that accepts null entries.
			for (int i = 0; i < n; i++) {
				colors[i] = fillColor[i].getRGB();
			}
		}

		int styleIndex = col;
		if (styleIndex != -1) {
			// The scheme object 193 is removed before the new values go in, and the flush targets
			// the index that removal returned.
			styleIndex = table.removeAttr(row, styleIndex, 193);
		}

		final ShortPairBuffer br = table.getPairBuffer();
		br.putPair(-233, 1);
		br.putPair(-480, 0);
		br.putPair(-231, 0);
		br.putPair(-104, 0);
		br.putPair(-228, 2);
		br.putPair(-227, gradientIndex);
		// With no colors and no positions given, the stops come from a preset: any index other
		// than -1 below 100 selects preset index + 1 (0 gives 1), and 100 and up select theme
		// stops index - 99 (100 gives 1).
		if (gradientIndex != -1 && gradientIndex < 100 && fillColor == null && fillColorPos == null) {
			final ArrayList colorStops = new ArrayList();
			fillColorPos = TextureSwatches.getPresetStops(gradientIndex + 1, colorStops);
			final int size = colorStops.size();
			colors = new int[size];
			for (int j = 0; j < size; j++) {
				colors[j] = ((Color) colorStops.get(j)).getRGB();
			}
		} else if (gradientIndex >= 100 && fillColor == null && fillColorPos == null) {
			final ArrayList colorStops = new ArrayList();
			fillColorPos = TextureSwatches.getThemeStops(gradientIndex - 99, colorStops);
			final int size = colorStops.size();
			colors = new int[size];
			for (int j = 0; j < size; j++) {
				colors[j] = ((Color) colorStops.get(j)).getRGB();
			}
		}
		// A null colors array is passed to putObject as it is.
		br.putObject(112, colors, 536870967);
		// Positions are copied into a new array, so the table never holds the caller's array.
		if (fillColorPos != null && fillColorPos.length > 0) {
			final float[] newFillColorPos = new float[fillColorPos.length];
			System.arraycopy(fillColorPos, 0, newFillColorPos, 0, newFillColorPos.length);
			fillColorPos = newFillColorPos;
		}
		br.putObject(99, fillColorPos, 536870968);
		br.putPair(-232, fillDirection);
		br.putPair(-223, opacity);
		br.putPair(-222, transparency);
		br.putPair(-221, shading);
		return br.flushTo(row, AttrStyleApplier.readFlagState(table, row, styleIndex));
	}

	/**
	 * 编码停靠点渐变
	 */
	public static int encodeStopsGradient(final AttrTable table, final int row, final int col, final int gradientIndex, Color[] fillColor, int[] fillColorIndex, ColorScheme[] fillThemeColor, int[] fillThemeColorIndex, float[] positions, final int fillDirection, final int opacity, final int transparency, final int shading) {
		int[] colors = (int[]) null;
		if (fillColor != null) {
			final int number = fillColor.length;
			colors = new int[number];
			for (int index = 0; index < number; index++) {
				colors[index] = ((fillColor[index] != null) ? fillColor[index].getRGB() : Integer.MAX_VALUE);
			}
		}
		int styleIndex = col;
		if (styleIndex != -1) {
			// Here -230 is removed before writing, not 193 as in encodeGradient.
			styleIndex = table.removeAttr(row, styleIndex, -230);
		}
		final ShortPairBuffer temp = table.getPairBuffer();
		temp.putPair(-233, 1);
		temp.putPair(-480, 0);
		temp.putPair(-231, 0);
		temp.putPair(-104, 0);
		temp.putPair(-228, 2);
		temp.putPair(-227, gradientIndex);
		// Presets apply only when colors, indices and positions are all absent, numbered as in
		// encodeGradient.
		if (gradientIndex != -1 && gradientIndex < 100 && colors == null && fillColorIndex == null && positions == null) {
			final ArrayList colorStops = new ArrayList();
			positions = TextureSwatches.getPresetStops(gradientIndex + 1, colorStops);
			final int size = colorStops.size();
			colors = new int[size];
			for (int index = 0; index < size; index++) {
				colors[index] = ((Color) colorStops.get(index)).getRGB();
			}
		} else if (gradientIndex >= 100 && colors == null && fillColorIndex == null && positions == null) {
			final ArrayList colorStops = new ArrayList();
			positions = TextureSwatches.getThemeStops(gradientIndex - 99, colorStops);
			final int size = colorStops.size();
			colors = new int[size];
			for (int index = 0; index < size; index++) {
				colors[index] = ((Color) colorStops.get(index)).getRGB();
			}
		}
		temp.putObject(112, colors, 536870967);
		temp.putObject(194, fillColorIndex, 536870967);
		temp.putObject(208, fillThemeColorIndex, 536870967);
		if (positions != null && positions.length > 0) {
			final float[] newFillColorPos = new float[positions.length];
			System.arraycopy(positions, 0, newFillColorPos, 0, newFillColorPos.length);
			positions = newFillColorPos;
		}
		// Theme schemes become segments of one scheme object, each at positions[index] * 100000
		// (0.25 gives 25000); positions must then hold an entry for every theme scheme.
		if (fillThemeColor != null && fillThemeColor.length > 0) {
			ColorScheme colorStyle = new ColorScheme();
			for (int index = 0; index < fillThemeColor.length; index++) {
				if (fillThemeColor[index] != null) {
					colorStyle = colorStyle.insertOpInto(fillThemeColor[index], index, (int) (positions[index] * 100000.0f), false);
				} else {
					colorStyle = colorStyle.insertOpInto((ColorScheme) null, index, (int) (positions[index] * 100000.0f), false);
				}
			}
			if (colorStyle.isValid()) {
				temp.putPair(193, table.addObject(colorStyle, 536870986));
			} else {
				temp.putPair(193, -1);
			}
		} else {
			temp.putPair(193, -1);
		}
		temp.putObject(99, positions, 536870968);
		temp.putPair(-232, fillDirection);
		temp.putPair(-223, opacity);
		temp.putPair(-222, transparency);
		temp.putPair(-221, shading);
		return temp.flushTo(row, AttrStyleApplier.readFlagState(table, row, styleIndex));
	}

	public static int encodeFillSimple(final AttrTable table, final int row, final int col, final int fillType, final int lineType, final Color solidColor, final int gradientDirection, final int lineWidth, final Color lineSolidColor, final int lineType2, final Color[] colorStop, final float[] positions, final int transparency, final int flag12, final int opacity, final int shading, final boolean flag) {
		// encodeFill with null fill and line schemes.
		return encodeFill(table, row, col, fillType, lineType, null, solidColor, gradientDirection, lineWidth, null, lineSolidColor, lineType2, colorStop, positions, transparency, flag12, opacity, shading, flag);
	}

	public static int encodeFill(final AttrTable table, final int row, final int col, final int fillType, int lineType, ColorScheme fillColor, Color solidColor, final int gradientDirection, int lineWidth, ColorScheme lineColor, Color lineSolidColor, final int lineType2, Color[] colorStop, float[] positions, final int transparency, final int flag12, final int opacity, final int shading, final boolean flag) {
		// 仅处理 0,1 和 2
		if (fillType < 0 || fillType > 2) {
			return col;
		}
		int styleIndex;
		if (fillType == 0) {
			// Argument mapping: lineType becomes the fore index, gradientDirection the pattern
			// style, and transparency, flag12, opacity and shading fill -232, -223, -222 and -221.
			styleIndex = setPatternStyleFill(table, row, col, lineType, fillColor, solidColor, gradientDirection, transparency, flag12, opacity, shading);
		} else if (fillType == 1) {
			// lineType is the fore index and lineWidth the back index of encodeColorPair.
			styleIndex = encodeColorPair(table, row, col, lineType, fillColor, solidColor, lineWidth, lineColor, lineSolidColor, transparency, flag12, opacity, shading);
		} else {
			// lineType2 is the gradient preset index and transparency the direction stored in
			// -232.
			styleIndex = encodeGradient(table, row, col, lineType2, colorStop, positions, transparency, flag12, opacity, shading);
		}
		// The rotate flag -213 is written on whichever index the chosen encoder returned.
		styleIndex = table.setAttribute(row, styleIndex, -213, flag ? 1 : 0);
		return styleIndex;
	}

	/**
	 * 填充渐变。
	 */
	public static int encodeFillWithStops(final AttrTable table, final int row, final int col, final int fillType, final int lineType, final ColorScheme fillColor, final Color solidColor, final int gradientDirection, final int lineWidth, final ColorScheme lineColor, final Color lineSolidColor, final int lineType2, final Color[] colorStop, final int[] fillColorIndex, final ColorScheme[] fillThemeColor, final int[] fillThemeColorIndex, final float[] positions, final int transparency, final int flag12, final int opacity, final int shading, final boolean someFlag) {
		// encodeFill is used only when fillColorIndex is null and fillType is neither 1 nor 2;
		// every other case, type 1 included, goes to encodeStopsGradient, with -213 set on its
		// result.
		if (fillColorIndex == null && fillType != 1 && fillType != 2) {
			return encodeFill(table, row, col, fillType, lineType, fillColor, solidColor, gradientDirection, lineWidth, fillColor, lineSolidColor, lineType2, colorStop, positions, transparency, flag12, opacity, shading, someFlag);
		}
		return table.setAttribute(row, encodeStopsGradient(table, row, col, lineType2, colorStop, fillColorIndex, fillThemeColor, fillThemeColorIndex, positions, transparency, flag12, opacity, shading), -213, someFlag ? 1 : 0);
	}

	/**
	 * Writes fill type 1 with -220 = fillType and the text in 117; -214 and 168 are cleared.
	 */
	public static int encodeText(final AttrTable table, final int row, final int col, final int fillType, final String text, final String fontName, final int lineType2) {
		final ShortPairBuffer br = table.getPairBuffer();
		br.putPair(-233, 1);
		br.putPair(-480, 0);
		br.putPair(-232, lineType2);
		br.putPair(-231, 1);
		br.putPair(-529, -1);
		br.putPair(-104, 0);
		br.putPair(-220, fillType);
		br.putObject(117, text, 536870966);
		// fillType 32 and up also stores an ImageObject2 built from fontName at 169.
		if (fillType >= 32) {
			br.putObject(169, new ImageObject2(fontName), 536870979);
		}
		br.putPair(-214, -1);
		br.putPair(168, -1);

		return br.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
	}

	/**
	 * Like encodeText without the 169 object.
	 */
	public static int encodeTextSimple(final AttrTable table, final int row, final int col, final int fillType, final String text, final int lineType2) {

		final ShortPairBuffer br = table.getPairBuffer();
		br.putPair(-233, 1);
		br.putPair(-480, 0);
		br.putPair(-232, lineType2);
		br.putPair(-231, 1);
		br.putPair(-529, -1);
		br.putPair(-104, 0);
		br.putPair(-220, fillType);
		br.putObject(117, text, 536870966);

		br.putPair(-214, -1);
		br.putPair(168, -1);
		return br.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
	}

	public static int encodeTextChecked(final AttrTable table, final int row, final int col, final int fillType, final String str1, final String fontName, final boolean someFlag, final int lineType2) {
		// encodeText followed by the -213 flag on its result.
		return table.setAttribute(row, encodeText(table, row, col, fillType, str1, fontName, lineType2), -213, someFlag ? 1 : 0);
	}

	public static int encodeEffectSimple(final AttrTable table, final int row, final int col, final int fillType, final int lineType, final Color color2, final int lineWidth, final Color shadowColor, final int lineType2) {
		// Argument mapping into encodeEffect: lineWidth becomes lineType2 and lineType2 becomes
		// fillDirection, both schemes null.
		return encodeEffect(table, row, col, fillType, lineType, null, color2, lineWidth, null, shadowColor, lineType2);
	}

	/**
	 * Writes fill type 2: pattern -219 = fillType, fore index -218 with ARGB -217, back index -216
	 * with ARGB -215, a combined scheme in 193 with segment 0 for the fore part and segment 1 for
	 * the back part, and -213 = 0.
	 */
	public static int encodeEffect(final AttrTable table, final int row, final int col, final int fillType, final int lineType, ColorScheme colorScheme, Color color2, final int lineType2, ColorScheme shadowScheme, Color shadowColor, final int fillDirection) {
		final ShortPairBuffer br = table.getPairBuffer();
		br.putPair(-233, 1);
		br.putPair(-480, 0);
		br.putPair(-232, fillDirection);
		br.putPair(-231, 2);
		br.putPair(-529, -1);
		br.putPair(-104, 0);
		br.putPair(-219, fillType);
		br.putPair(-218, lineType);
		if (color2 != null) {
			br.putPair(-217, color2.getRGB());
		}

		br.putPair(-216, lineType2);
		if (shadowColor != null) {
			br.putPair(-215, shadowColor.getRGB());

		}

		ColorScheme colorStyle;
		colorStyle = new ColorScheme();

		colorStyle.insertOpInto(lineType >= 0 && colorScheme != null ? colorScheme : null, 0, 0, false);
		colorStyle.insertOpInto(lineType2 >= 0 && shadowScheme != null ? shadowScheme : null, 1, 100000, false);
		if (colorStyle.isValid()) {
			br.putPair(193, table.addObject(colorStyle, 536870986));
		} else {
			br.putPair(193, -1);
		}
		br.putPair(-213, 0);

		int styleIndex = br.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
		// Parts with neither an index nor a color lose any earlier ARGB.
		if (lineType == -1 && color2 == null) {
			styleIndex = table.removeAttr(row, styleIndex, -217);
		}
		if (lineType2 == -1 && shadowColor == null) {
			styleIndex = table.removeAttr(row, styleIndex, -215);
		}
		return styleIndex;
	}

	/**
	 * Writes fill type 3 with an ImageObject2 built from the fillColor string at 168 (null when
	 * the string is null), tile mode -214 = lineType, and clears -220, 117 and 169.
	 */
	public static int encodeLabel(final AttrTable table, final int row, final int col, final String fillColor, final int lineType, final int lineType2) {
		final ShortPairBuffer br = table.getPairBuffer();
		br.putPair(-233, 1);
		br.putPair(-480, 0);
		br.putPair(-232, lineType2);
		br.putPair(-231, 3);
		br.putPair(-529, -1);
		br.putPair(-104, 0);
		br.putObject(168, fillColor == null ? null : new ImageObject2(fillColor), 536870979);
		br.putPair(-214, lineType);
		br.putPair(-220, -1);
		br.putPair(117, -1);
		br.putPair(169, -1);

		return br.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
	}

	/**
	 * Like encodeLabel but stores fillType as the tile mode and writes no 168 object.
	 */
	public static int encodeLabelSimple(final AttrTable table, final int row, final int col, final int fillType, final int lineType2) {

		final ShortPairBuffer br = table.getPairBuffer();
		br.putPair(-233, 1);
		br.putPair(-480, 0);
		br.putPair(-232, lineType2);
		br.putPair(-231, 3);
		br.putPair(-529, -1);
		br.putPair(-104, 0);
		br.putPair(-214, fillType);
		br.putPair(-220, -1);
		br.putPair(117, -1);
		br.putPair(169, -1);

		return br.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
	}

	public static int encodeLabelChecked(final AttrTable table, final int row, final int col, final String fillColor, final int lineType, final boolean someFlag, final int lineType2) {
		// encodeLabel followed by the -213 flag on its result.
		return table.setAttribute(row, encodeLabel(table, row, col, fillColor, lineType, lineType2), -213, someFlag ? 1 : 0);
	}

	/**
	 * null switches the fill off; any Paint switches it on and clears the pattern flag, but only a
	 * Color also writes a solid fill.
	 */
	public static int encodePaint(final AttrTable table, final int row, final int col, final Paint paint) {
		final ShortPairBuffer br = table.getPairBuffer();
		if (paint == null) {
			br.putPair(-233, 0);
		} else {
			br.putPair(-233, 1);
			br.putPair(-480, 0);
			if (paint instanceof Color) {
				br.putPair(-231, -1);
				br.putPair(-104, 0);
				br.putPair(-230, -1);
				br.putPair(-229, ((Color) paint).getRGB());
				// Integer percentage: alpha 255 gives 0, alpha 128 gives 100 - 12800 / 255 = 100 -
				// 50 = 50, alpha 0 gives 100.
				br.putPair(-232, 100 - 100 * ((Color) paint).getAlpha() / 255);
			}
		}
		return br.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
	}

	public static Paint resolvePaint(final AttrTable table, final int row, final int col) {
		// Paint with no shape and the default options of resolvePaintForShape.
		return resolvePaintForShape(table, row, col, null);
	}

	public static Paint resolvePaintForShape(final AttrTable table, final int row, final int col, final Shape shape) {
		// Defaults: not textured, no palette, palette index 0, not printing, color index 0, no
		// mapping.
		return resolvePaintOptions(table, row, col, shape, false, null, 0, false, 0, null);
	}

	public static Paint resolvePaintFlagged(final AttrTable table, final int row, final int col, final boolean someFlag) {
		// Same defaults, with the printing flag taken from someFlag.
		return resolvePaintForShapeFlagged(table, row, col, null, someFlag);
	}

	public static Paint resolvePaintForShapeFlagged(final AttrTable table, final int row, final int col, final Shape shape, final boolean someFlag) {
		return resolvePaintOptions(table, row, col, shape, false, null, 0, someFlag, 0, null);
	}

	public static Paint resolveTexturedPaint(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final int[] textureData) {
		// Caller-chosen texture flag, palette, palette index and mapping.
		return resolvePaintOptions(table, row, col, shape, textured, colorPalette, paletteIndex, false, 0, textureData);
	}

	public static Paint resolvePaintOptions(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final boolean printing, final int colorIndex, final int[] textureData) {
		// flatTex off.
		return resolvePaintOptionsEx(table, row, col, shape, textured, colorPalette, paletteIndex, printing, colorIndex, false, textureData);
	}

	public static Paint resolvePaintOptionsEx(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final boolean printing, final int colorIndex, final boolean flatTex, final int[] textureData) {
		// outlineMode off.
		return resolvePaintOptionsFull(table, row, col, shape, textured, colorPalette, paletteIndex, printing, colorIndex, flatTex, false, textureData);
	}

	public static Paint resolvePaintOptionsFull(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final boolean printing, final int colorIndex, final boolean flatTex, final boolean outlineMode, final int[] textureData) {
		// preview off.
		return resolvePaintOptionsAll(table, row, col, shape, textured, colorPalette, paletteIndex, printing, colorIndex, flatTex, outlineMode, false, textureData);
	}

	public static Paint resolvePaintOptionsAll(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final boolean printing, final int colorIndex, final boolean flatTex, final boolean outlineMode, final boolean preview, final int[] textureData) {
		// The trailing 0 reaches resolvePaintByType as fillType, which it applies as a
		// transparency amount for pattern and picture fills.
		return resolvePaintByType(table, row, col, shape, textured, colorPalette, paletteIndex, printing, colorIndex, flatTex, outlineMode, preview, 0, textureData);
	}

	public static Paint resolvePaintByType(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final boolean printing, final int colorIndex, final boolean flatTex, final boolean outlineMode, final boolean preview, final int fillType, final int[] textureData) {
		// Returns null when the fill is off or unset, or is a pattern fill (-480); the dispatch
		// below returns null for types outside -1 to 3.
		if (!isFillVisible(table, row, col) || isPatternFill(table, row, col)) {
			return null;
		}
		final int level = getFillType(table, row, col);
		final int fill = getShadingIndex(table, row, col);
		// A shading index (-529) on a type-0 fill takes precedence over the palette override and
		// the plain gradient path below.
		if (level == 0 && fill != -1) {
			Rectangle bounds = null;
			if (shape != null) {
				if (shape instanceof Rectangle) {
					bounds = (Rectangle) shape;
				} else {
					bounds = shape.getBounds();
				}
			}
			// Shading 3 draws the per-edge triangles of createPatternImage into a texture, except
			// in preview or without bounds.
			if (fill == 3 && !preview && bounds != null) {
				return new TexturePaint(createPatternImage(table, row, col, shape, colorPalette, paletteIndex, outlineMode, textureData), bounds);
			}
			return buildArgbGradientPaint(table, row, col, bounds, textured, colorPalette, paletteIndex, outlineMode, preview, textureData);
		}
		if (level == -1) {
			// flatTex forces 50 percent transparency and color index 0 or 2 applies the stored
			// -232; other color indices return the effect color as it is.
			if (flatTex || colorIndex == 0 || colorIndex == 2) {
				return (ColorUtil2.applyTransparency(resolveEffectColor(table, row, col, colorPalette, paletteIndex, colorIndex, textureData), flatTex ? 50 : getTransparency(table, row, col)));
			}
			return resolveEffectColor(table, row, col, colorPalette, paletteIndex, colorIndex, textureData);
		}
		// Checked only after the solid case: for the other fill types, palette index 2 or
		// SheetUtils.NO_INDEX gives flat black when colorIndex is 2, else flat white.
		if (paletteIndex == 2 || paletteIndex == SheetUtils.NO_INDEX) {
			return colorIndex == 2 ? Color.black : Color.white;
		}
		if (level == 0) {
			Rectangle bounds = null;
			if (shape != null) {
				if (shape instanceof Rectangle) {
					bounds = (Rectangle) shape;
				} else {
					bounds = shape.getBounds();
				}
			}
			final int l = getGradientAngle(table, row, col);
			// Shading style 5 (from the centre) forces a texture even when previewing, as long as
			// bounds exist.
			if (textured && !preview && bounds != null || l == 5 && bounds != null) {
				return new TexturePaint(createPatternImage(table, row, col, shape, colorPalette, paletteIndex, outlineMode, textureData), bounds);
			}
			// Otherwise a gradient paint sized to bounds, which is null when no shape was given.
			return buildGradientPaint(table, row, col, bounds, textured, colorPalette, paletteIndex, outlineMode, preview, textureData);
		}
		if (level == 1) {
			// Type 1: the texture image comes from getShapeImageInfo.
			return buildTexturePaint(table, row, col, shape, paletteIndex, fillType, colorPalette, textureData);
		}
		if (level == 2) {
			if (flatTex) {
				// Type 2: pattern -219 in the fore color over either a transparent background
				// (flatTex) or the back color; fillType is applied to both as a transparency, and
				// paletteIndex acts as the display mode of toDisplayColor.
				return TextureGridPanel.createPatternPaint(getPictureMode(table, row, col), ColorUtil2.applyTransparency(getPatternForeColor(table, row, col, colorPalette, paletteIndex, textureData), fillType), ColorUtil2.applyTransparency(ColorUtil.newColor(0, 0, 0, 0), fillType), printing);
			}
			return TextureGridPanel.createPatternPaint(getPictureMode(table, row, col), ColorUtil2.applyTransparency(getPatternForeColor(table, row, col, colorPalette, paletteIndex, textureData), fillType), ColorUtil2.applyTransparency(getPatternBackColor(table, row, col, colorPalette, paletteIndex, textureData), fillType), printing);
		}
		if (level == 3) {
			// Type 3: picture paint; the int arguments keep their positions, so the one named row
			// here arrives as getBackgroundPaint's col.
			return getBackgroundPaint(table, row, col, shape, paletteIndex, false, fillType, colorPalette, textureData);
		}
		return null;
	}

	/**
	 * Re-anchors an already built paint to a new shape, rebuilding only when the new bounds exceed
	 * what the paint holds. fillType follows the -231 numbering: 0 gradients and shaded textures,
	 * 1 textures, 3 pictures; other values, 2 included, return paint unchanged.
	 */
	public static Paint adjustPaintToShape(final AttrTable table, final int row, final int col, final int fillType, Paint paint, final Shape shape, final int formatIndex, final ColorPalette colorPalette, final int[] textureData) {
		if (paint == null) {
			return null;
		}
		if (fillType < 0 || fillType > 3) {
			return paint;
		}
		Paint paint1 = paint;
		if (fillType == 0) {
			// shape must be non-null for types 0, 1 and 3.
			Rectangle r = shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();
			if (paint instanceof TexturePaint) {
				final TexturePaint texturePaint = (TexturePaint) paint;
				final Rectangle r1 = texturePaint.getAnchorRect().getBounds();
				if (r.x != r1.x || r.y != r1.y || r.width != r1.width || r.height != r1.height) {
					// Bounds no larger than the old anchor reuse the image; larger ones regenerate
					// the shaded texture without a palette.
					if (r.width <= r1.width && r.height <= r1.height) {
						paint = new TexturePaint(texturePaint.getImage(), r);
					} else {
						paint = new TexturePaint(createPatternImage(table, row, col, shape, null, formatIndex, false, null), r);
					}
				}
			} else if (paint instanceof MultiStopGradientPaint) {
				// Gradient paints are resized in place with setBounds, so the caller's object
				// itself changes; a paint of any other class here fails the cast.
				final MultiStopGradientPaint multiStopPaint = (MultiStopGradientPaint) paint;
				multiStopPaint.setBounds(r);
				paint = multiStopPaint;
			} else {
				final GradientFillPaint gradientPaint = (GradientFillPaint) paint;
				gradientPaint.setBounds(r);
				paint = gradientPaint;
			}
		}
		if (paint != paint1) {
			paint1 = paint;
		}
		if (fillType == 1 || fillType == 3) {
			Rectangle r = shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();
			if (paint instanceof TexturePaint) {
				final TexturePaint texturePaint = (TexturePaint) paint;
				final Rectangle r1 = texturePaint.getAnchorRect().getBounds();
				if (r.x != r1.x || r.y != r1.y || r.width != r1.width || r.height != r1.height) {
					// Larger bounds rebuild the image at the new size: textures through
					// buildTexturePaint, pictures through getBackgroundPaint with originalFillType
					// true.
					if (r.width > r1.width || r.height > r1.height) {
						if (fillType == 1) {
							return buildTexturePaint(table, row, col, shape, formatIndex, 0, colorPalette, textureData);
						}
						return getBackgroundPaint(table, row, col, shape, formatIndex, true, 0, colorPalette, textureData);
					}
					if (fillType == 1) {
						paint = createTexturePaint(texturePaint.getImage(), r);
					} else {
						paint = new TexturePaint(texturePaint.getImage(), r);
					}
				}
			} else {
				// Non-texture paints of types 1 and 3 must be SphereShadePaint and are resized in
				// place.
				SphereShadePaint shadePaint = (SphereShadePaint) paint;
				shadePaint.setBounds(r.x, r.y, r.width, r.height);
				paint = shadePaint;
			}
		}
		if (paint != paint1) {
			paint1 = paint;
		}
		// paint1 follows every reassignment of paint, so the latest paint is returned.
		return paint1;
	}

	/**
	 * Texture paint for fill type 1. Slot 1 of the image info, the cache key or -1, travels in the
	 * last argument, which createImagePaintFull names tintColor.
	 */
	private static Paint buildTexturePaint(final AttrTable table, final int row, final int col, final Shape shape, final int formatIndex, final int fillType, final ColorPalette colorPalette, final int[] textureData) {
        final Object[] imageObj = getShapeImageInfo(table, row, col, null, colorPalette, textureData);
        final BufferedImage image = (imageObj != null) ? (BufferedImage)imageObj[0] : null;
        final int tintColor = (imageObj != null) ? ((int)imageObj[1]) : -1;
        return createImagePaintFull(table, row, col, image, shape, formatIndex, 0, tintColor);
    }

	/**
	 * Picture paint with a transparency and no cache key.
	 */
	public static Paint createImagePaint(final AttrTable table, final int row, final int col, BufferedImage image, final Shape shape, final int formatIndex, final int transparency) {
        return createImagePaintFull(table, row, col, image, shape, formatIndex, transparency, -1);
    }

	/**
	 * Wraps image in a texture paint for the shape's bounds, or for the image's own size without a
	 * shape. The last argument is passed through in the same slot where getBackgroundPaint passes
	 * its cacheId, and is reset to -1 whenever the image is altered here.
	 */
	public static Paint createImagePaintFull(final AttrTable table, final int row, final int col, BufferedImage image, final Shape shape, final int formatIndex, final int transparency, int tintColor) {
        if (image != null) {
            if (transparency != 0) {
                // transparency 25 keeps 75 percent opacity: (100 - 25) / 100 = 0.75.
                image = ImageUtils.applyAlpha(image, (100 - transparency) / 100.0f);
                tintColor = -1;
            }
            Rectangle r = null;
            if (shape != null) {
                if (shape instanceof Rectangle) {
                    r = (Rectangle)shape;
                }
                else {
                    r = shape.getBounds();
                }
            }
            if (r == null) {
                r = new Rectangle(0, 0, image.getWidth(), image.getHeight());
            }
            BufferedImage image2;
            // formatIndex 1 draws a grey copy into a new TYPE_4BYTE_ABGR image (type 6).
            if (formatIndex == 1) {
                image2 = new BufferedImage(image.getWidth(), image.getHeight(), 6);
                image2 = ShapeUtil.convertToGray(image, image2, true);
                tintColor = -1;
            }
            else {
                image2 = image;
            }
            // -214 is read raw with getInt, so the default of 3 that getTileMode gives does not
            // apply here.
            if (table.getInt(row, col, -214) == 3) {
                final float opacity = getOpacity(table, row, col);
                // Stretch mode: the four percentages become pixel insets, -536 and -537 from the
                // width (left, right), -538 and -539 from the height (top, bottom); width 200 with
                // 10 percent gives 20 pixels. Zero stays zero.
                final float n = (opacity == 0.0f) ? 0.0f : (r.width * opacity / 100.0f);
                final float scaleX = getScaleX(table, row, col);
                final float n2 = (scaleX == 0.0f) ? 0.0f : (r.width * scaleX / 100.0f);
                final float scaleY = getScaleY(table, row, col);
                final float n3 = (scaleY == 0.0f) ? 0.0f : (r.height * scaleY / 100.0f);
                final float offsetX = getOffsetX(table, row, col);
                final float n4 = (offsetX == 0.0f) ? 0.0f : (r.height * offsetX / 100.0f);
                return createInsetTexturePaintWithAlpha(image2, r, (int)n, (int)n2, (int)n3, (int)n4, tintColor);
            }
            // Tile mode: the offsets -540 and -541 are in points, converted with POINT_TO_PIXEL
            // and rounded by adding 0.5.
            final float n5 = getOffsetY(table, row, col) * DlgUtility.POINT_TO_PIXEL + 0.5f;
            final float n6 = getSkew(table, row, col) * DlgUtility.POINT_TO_PIXEL + 0.5f;
            float tileWidth = getTileWidth(table, row, col);
            float tileHeight = getTileHeight(table, row, col);
            final int leftInset = getLeftInset(table, row, col);
            final int rightInset = getRightInset(table, row, col);
            final ImageObject2 richTextValue = getTextureObject(table, row, col);
            // A texture object scales both tile factors by its x() and y().
            if (richTextValue != null) {
                tileWidth = richTextValue.x() * tileWidth;
                tileHeight = richTextValue.y() * tileHeight;
            }
            // A zero tile factor gives no paint at all.
            if (tileWidth == 0.0 || tileHeight == 0.0) {
                return null;
            }
            return createTiledPaintWithOffset(image2, r, (int)n5, (int)n6, tileWidth, tileHeight, leftInset, rightInset, tintColor);
        }
        else {
            return null;
        }
    }

    // ==================== 画笔构建（核心方法） ====================

    /**
     * 根据文档属性中的图片填充构建画笔。
     *
     * @param attrs            文档属性表
     * @param col              列索引
     * @param row              行索引
     * @param g                目标形状
     * @param outputType       输出类型（为 1 时使用 applyImageFilters 处理图像）
     * @param originalFillType 平铺时是否把图像缩放到区域宽度
     * @param brightness       透明度（0-100）
     * @param converter        颜色转换器
     * @param colorOffset      颜色偏移
     * @return 画笔，或null
     */
    public static Paint getBackgroundPaint(AttrTable attrs, int col, int row, Shape g, int outputType,
            boolean originalFillType, int brightness, ColorPalette converter, int[] colorOffset) {

        // 获取文本标志
        boolean whiteFlag = CellAttributes3.getTextFlag(attrs, col, row) == 0;
        int cacheId = -1; // 图像缓存键

        // 按百分比计算内边距
        Rectangle outBounds = g != null ? g.getBounds() : null;
        Rectangle inBounds = null;
        // The four inset percentages -536 to -539; with a shape they become pixels, -536 and -537
        // from the width (left, right), -538 and -539 from the height (top, bottom). Without a
        // shape they stay percentages and inBounds stays null.
        float borderFrameType = CellAttributes3.getOpacity(attrs, col, row);
        float verticalSpacing = CellAttributes3.getScaleX(attrs, col, row);
        float frameVisible = CellAttributes3.getScaleY(attrs, col, row);
        float horizontalSpacing = CellAttributes3.getOffsetX(attrs, col, row);

        if (outBounds != null) {
            borderFrameType = borderFrameType != 0 ? outBounds.width * borderFrameType / 100 : 0;
            verticalSpacing = verticalSpacing != 0 ? outBounds.width * verticalSpacing / 100 : 0;
            frameVisible = frameVisible != 0 ? outBounds.height * frameVisible / 100 : 0;
            horizontalSpacing = horizontalSpacing != 0 ? outBounds.height * horizontalSpacing / 100 : 0;
            // inBounds is the shape's area minus the insets, starting at (left, top): 200 x 100
            // with 10 percent left gives x 20 and width 180.
            inBounds = new Rectangle((int) borderFrameType, (int) frameVisible, (int) (outBounds.width - borderFrameType - verticalSpacing),
                    (int) (outBounds.height - frameVisible - horizontalSpacing));
        }

        // 加载图像
        ImageObject2 richText = CellAttributes3.getPictureObject(attrs, col, row);
        // The first int argument is the one the methods above call row; getPictureObject and
        // getPicturePath receive both ints in the same positions.
        BufferedImage srcImg = loadImageOrResource(attrs.getDocument().getContext(), null, col,
                row, richText, CellAttributes3.getPicturePath(attrs, col, row), converter, colorOffset, whiteFlag, inBounds);

        // cacheId keeps the picture object's key until some step below alters the image.
        if (richText != null) {
            cacheId = richText.getCacheKey();
        }

        if (srcImg == null || srcImg.getWidth(null) <= 0 || srcImg.getHeight(null) <= 0) {
            return null;
        }

        // Without insets, an image whose size differs from the shape's rounded size is rescaled to
        // it: a 99.6 x 50.2 shape gives 100 x 50.
        if (g != null && (srcImg.getHeight() != (int) (g.getBounds2D().getHeight() + 0.5)
                || srcImg.getWidth() != (int) (g.getBounds2D().getWidth() + 0.5))
                && (int) borderFrameType == 0 && (int) verticalSpacing == 0 && (int) frameVisible == 0 && (int) horizontalSpacing == 0) {
            srcImg = ImageScaler.scaleImage(srcImg, (int) (g.getBounds2D().getWidth() + 0.5),
                    (int) (g.getBounds2D().getHeight() + 0.5));
            cacheId = -1;
        }

        // 透明度处理
        if (brightness != 0) {
            // brightness is applied as a transparency: 30 keeps 70 percent opacity.
            srcImg = ImageUtils.applyAlpha(srcImg, (100 - brightness) / 100.0F);
            cacheId = -1;
        }

        // 应用特效
        BufferedImage tmpImg = srcImg;
        // outputType 1 runs applyImageFilters and always drops the cache key; other values run
        // applyImageEffects and keep the key only if no effect fired.
        if (outputType == 1) {
            srcImg = applyImageFilters(tmpImg, attrs, col, row, outputType, converter, colorOffset);
            cacheId = -1;
        } else {
            Object[] x = applyImageEffects(tmpImg, attrs, col, row, converter, colorOffset);
            if (x != null) {
                srcImg = (BufferedImage) x[0];
                cacheId = ((Boolean) x[1]) ? -1 : cacheId;
            } else {
                srcImg = null;
            }
        }

        // 创建画笔
        Rectangle bounds = outBounds;
        // Without a shape the paint is anchored at the origin with the size of the image before
        // effects.
        if (bounds == null) {
            bounds = new Rectangle(0, 0, tmpImg.getWidth(null), tmpImg.getHeight(null));
        }

        int type = CellAttributes3.getTileMode(attrs, col, row);
        Paint paint;
        // Tile mode 1 tiles; originalFillType first scales the image uniformly so one tile spans
        // the bounds' width, so width 300 and image width 100 give ratio 3.
        if (type == 1) {
            // Tiling
            if (originalFillType) {
                double ratio = bounds.width * 1.0 / (srcImg.getWidth() * 1.0);
                srcImg = ImageUtils.scaleImage(srcImg, ratio, ratio);
                cacheId = -1;
            }
            paint = createTiledPaintWithOffset(srcImg, bounds, (int) (CellAttributes3.getOffsetY(attrs, col, row)
                    * DlgUtility.POINT_TO_PIXEL + 0.5F), (int) (CellAttributes3.getSkew(attrs, col, row)
                    * DlgUtility.POINT_TO_PIXEL + 0.5F), getTileWidth(attrs, col, row),
                    getTileHeight(attrs, col, row), getLeftInset(attrs, col, row),
                    getRightInset(attrs, col, row), cacheId);
        } else {
            // 按内边距拉伸（type 为 2 时先按图像调整区域）
            if (type == 2) {
                // Mode 2 grows the bounds to the image's aspect ratio before stretching;
                // fitRectangleToImage changes the rectangle in place.
                bounds = fitRectangleToImage(bounds, srcImg);
            }
            paint = createInsetTexturePaintWithAlpha(srcImg, bounds, (int) borderFrameType,
                    (int) verticalSpacing, (int) frameVisible, (int) horizontalSpacing, cacheId);
        }
        return paint;
    }

    /**
     * 获取单元格背景颜色。
     * 等同于 getColor(attrs, col, row, null, 0, 0, null)。
     *
     * @param attrs     文档属性表
     * @param col       列索引
     * @param row       行索引
     * @return 颜色
     */
    public static Color getColor(AttrTable attrs, int col, int row) {
        // Delegates with no palette, convert type 0, color type 0 and no mapping.
        return getColor(attrs, col, row, null, 0, 0, null);
    }

    /**
     * 根据填充类型获取颜色。
     *
     * @param attrs        文档属性表
     * @param col          列索引
     * @param row          行索引
     * @param converter    颜色转换器
     * @param convertType  转换类型
     * @param colorType    颜色类型
     * @param colorOffset  颜色偏移
     * @return 颜色
     */
    public static Color getColor(AttrTable attrs, int col, int row, ColorPalette converter, int convertType,
            int colorType, int[] colorOffset) {
        // Null for an invisible or pattern fill. Solid fills use the effect color, textures the
        // average of the cell image, type-0 fills the fore color or first stop, pattern fills the
        // fore color and pictures plain white.
        if (isFillVisible(attrs, col, row) && !isPatternFill(attrs, col, row)) {
            int type = getFillType(attrs, col, row);
            if (type == -1) {
                return resolveEffectColor(attrs, col, row, converter, convertType, colorType, colorOffset);
            } else if (type == 1) {
                return toDisplayColor(ColorUtil2.averageColor(getCellImage(attrs, col, row, converter, colorOffset)),
                        convertType);
            } else if (type == 0) {
                int gradientType = getFillKind(attrs, col, row);
                // Fill kinds 0 and 1 go through resolveColor, kind 2 takes the first resolved
                // stop, and any other kind gives null.
                if (gradientType < 0 || gradientType > 2) {
                    return null;
                }
                if (gradientType != 2) {
                    return resolveColor(attrs, col, row, converter, convertType, colorOffset);
                } else {
                    Color[] colors = resolveColors(attrs, col, row, converter, colorOffset);
                    if (colors != null) {
                        return toDisplayColor(colors[0], convertType);
                    }
                    return null;
                }
            } else if (type == 2) {
                return getPatternForeColor(attrs, col, row, converter, convertType, colorOffset);
            } else if (type == 3) {
                return Color.white;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取背景颜色，带回退处理。
     * 先按 row0 取值，无效时再按 row1 取值。
     *
     * @param attrs       文档属性表
     * @param col         列索引
     * @param row0        第一个行索引
     * @param row1        第二个行索引
     * @param colors      默认颜色表（可能为null）
     * @param colorOffset 颜色偏移
     * @param converter   应用上下文
     * @return 颜色，或null
     */
    public static Color getColorOrDefault(AttrTable attrs, int col, int row0, int row1, Color[] colors, int[] colorOffset,
            AppContext2 converter) {
        // A missing table or an index <= 0 yields the default: colors[4] when a table of defaults
        // is given, else the window background color.
        if (attrs == null || row0 <= 0 || row1 <= 0) {
            return colors != null ? colors[4] : UIConstants.WINDOW_BACKCOLOR;
        }

        int row = row0;
        int defaultType;
        int height;

        if (row0 > 0) {
            // The two candidates share the first index and differ in the second. row0 is used when
            // its fill is on; only when it is off is row1 tried, and when both are off the result
            // is null.
            defaultType = isFillVisible(attrs, col, row0) ? 1 : 0;
        } else {
            defaultType = 0;
        }

        if (defaultType == 1) {
            // On row0 a pattern fill gives white, and a type outside -1 to 3 or an automatic fill
            // gives the default.
            if (isPatternFill(attrs, col, row0)) {
                return Color.WHITE;
            }
            height = getFillType(attrs, col, row0);
            if (height < -1 || height > 3 || isAutoFill(attrs, col, row0)) {
                return colors != null ? colors[4] : UIConstants.WINDOW_BACKCOLOR;
            }
        } else {
            if (row1 > 0) {
                defaultType = isFillVisible(attrs, col, row1) ? 1 : 0;
            } else {
                defaultType = 0;
            }

            if (defaultType == 1) {
                height = getFillType(attrs, col, row1);
                if (height < -1 || height > 3) {
                    return colors != null ? colors[4] : UIConstants.WINDOW_BACKCOLOR;
                } else if (isAutoFill(attrs, col, row1)) {
                    return colors != null ? colors[1] : UIConstants.WINDOW_FONTCOLOR;
                }
                row = row1;
            } else {
                return null;
            }
        }

        // height holds the fill type of the entry chosen above.
        if (height == -1) {
            if (colors != null) {
                // With a defaults table, an index that resolveColorIndex maps into 0 to 11 picks
                // colors[index]; otherwise the color is resolved through the context's palette and
                // indexes.
                int type = ColorUtil2.resolveColorIndex(getSchemeColorIndex(attrs, col, row), colorOffset, true);
                if (type >= 0 && type <= 11) {
                    return colors[type];
                }
            }
            return resolveSolidColor(attrs, col, row, converter.getPalette(), converter.getPaletteIndexes());
        } else if (height == 1) {
            // Texture fills use the average color of the cell image, resolved with the current
            // context's palette.
            return ColorUtil2.averageColor(getCellImage(attrs, col, row,
                    ShapeUtil.getBookmark(AppContext2.findContext(null)), colorOffset));
        } else if (height == 0) {
            int gradientType = getFillKind(attrs, col, row);
            if (gradientType < 0 || gradientType > 2) {
                return null;
            } else if (gradientType != 2) {
                // Fill kinds 0 and 1 look up the fore index in the defaults table first, then fall
                // back to the stored fore color.
                if (colors != null) {
                    int type = ColorUtil2.resolveColorIndex(getForeColorIndex(attrs, col, row), colorOffset, true);
                    if (type >= 0 && type <= 11) {
                        return colors[type];
                    }
                }
                return getForeColor(attrs, col, row);
            } else {
                // Kind 2 takes the first resolved stop.
                Color colorsArray[] = resolveColors(attrs, col, row, ShapeUtil.getBookmark(converter), colorOffset);
                return colorsArray == null ? null : colorsArray[0];
            }
        } else if (height == 2) {
            // Pattern fills look up the primary index in the defaults table, else fall back to
            // getFillColor.
            if (colors != null) {
                int type = ColorUtil2.resolveColorIndex(getPrimaryColorIndex(attrs, col, row), colorOffset, true);
                if (type >= 0 && type <= 11) {
                    return colors[type];
                }
            }
            return getFillColor(attrs, col, row);
        } else if (height == 3) {
            return Color.white;
        } else {
            return null;
        }
    }

    /**
     * 获取填充颜色。
     *
     * @param attrs        文档属性表
     * @param col          列索引
     * @param row          行索引
     * @param converter    颜色转换器
     * @param convertType  转换类型
     * @param colorOffset  颜色偏移
     * @return 颜色
     */
    public static Color resolveFillColor(AttrTable attrs, int col, int row, ColorPalette converter,
            int convertType, int[] colorOffset) {
        // Pattern fills give the fore color, picture fills the average of the picture after
        // effects and flattening onto white, and every other type goes to getColor with color type
        // 1.
        if (isFillVisible(attrs, col, row) && !isPatternFill(attrs, col, row)) {
            int type = getFillType(attrs, col, row);
            if (type == 2) {
                return getPatternForeColor(attrs, col, row, converter, convertType, colorOffset);
            } else if (type == 3) {
                BufferedImage image = loadImageWithEffects(attrs.getDocument().getContext(), attrs, col, row,
                        getPictureObject(attrs, col, row), getPicturePath(attrs, col, row), converter,
                        colorOffset, true);
                return toDisplayColor(ColorUtil2.averageColor(image), convertType);
            } else {
                return getColor(attrs, col, row, converter, convertType, 1, colorOffset);
            }
        } else {
            return null;
        }
    }

    /**
     * 应用图像特效（亮度、对比度、模糊等）。
     *
     * @param image     源图像
     * @param attrs     文档属性表
     * @param col       列索引
     * @param row       行索引
     * @param converter  颜色转换器
     * @param colorOffset 颜色偏移
     * @return Object[2]: [0]=BufferedImage, [1]=Boolean(是否应用了任一特效)
     */
    public static Object[] applyImageEffects(BufferedImage image, AttrTable attrs, int col, int row,
            ColorPalette converter, int[] colorOffset) {
        if (image == null) {
            return null;
        }
        // Set by every step that changes the image; the Info getters and getBackgroundPaint drop
        // their cache key when it is true.
        boolean hasBrightness = false;

        // 亮度
        float brightness = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFE4C);
        // x != x is true only for NaN, so a NaN read falls back to the neutral brightness 0.
        if (brightness != brightness) {
            brightness = 0.0F;
        }
        // 对比度
        float contrast = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFE4B);
        // A NaN contrast falls back to the neutral 1.
        if (contrast != contrast) {
            contrast = 1.0F;
        }
        if (brightness != 0.0F && contrast != 1.0F) {
            image = ImageUtils.adjustImage(image, null, 0.0D, 0.0D, 0.0D, 0.0D, 0,
                    brightness, contrast, null, 0);
            hasBrightness = true;
        }

        // 模糊
        float blur = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFDA9);
        // A NaN blur falls back to 0, which skips the step.
        if (blur != blur) {
            blur = 0.0F;
        }
        if (blur != 0.0F) {
            image = ImageUtils.applySharpness(image, null, blur);
            hasBrightness = true;
        }

        // 柔化
        float softenRaduis = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFDA8);
        // A NaN softening value falls back to 1; the step runs for any other value.
        if (softenRaduis != softenRaduis) {
            softenRaduis = 1.0F;
        }
        if (softenRaduis != 1.0) {
            image = ImageUtils.applySoften(image, null, softenRaduis);
            hasBrightness = true;
        }

        // 颜色温度
        int temperature = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA3);
        // A missing temperature defaults to 6500, and only other values change the image.
        if (!DoorsUtil.isValid(temperature)) {
            temperature = 6500;
        }

        if (temperature != 6500) {
            image = ImageUtils.applyTemperature(image, null, temperature);
            hasBrightness = true;
        }

        // 着色
        int tempColor;
        // A valid recolor amount (0xFFFFFDA1) tints the image; without one, a color overlay is
        // tried instead, so the two never both run.
        int recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA1);
        if (!DoorsUtil.isValid(recolorAmount)) {
            recolorAmount = -1;
        }
        if (recolorAmount != -1) {
            int whchPalette = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD9F);
            int n = whchPalette;
            // As in the setters, only the low 16 bits are range-checked, while the full value goes
            // to getMappedColor.
            if (whchPalette >= 0) {
                n = ((short) whchPalette);
            }

            if (converter != null && n >= 0 && n <= 11) {
                // With a palette, the mapped color is adjusted by segment 0 of the scheme object
                // at 0xd1 when there is one; without a palette or such an index, the raw color
                // 0xFFFFFDA0 is used.
                ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd1);
                if (recolor != null) {
                    tempColor = recolor.applyColor(converter.getMappedColor(colorOffset, whchPalette), 0).getRGB();
                } else {
                    tempColor = converter.getMappedColor(colorOffset, whchPalette).getRGB();
                }

            } else {
                tempColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA0);
            }

            // A tint color that DoorsUtil.isValid rejects skips the tint.
            if (!DoorsUtil.isValid(tempColor)) {
                tempColor = -1;
            } else {
                image = ImageUtils.applyTint(image, null, recolorAmount, tempColor);
                hasBrightness = true;
            }

        } else {
            // 颜色叠加
            recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD68);
            int n = recolorAmount;
            if (recolorAmount >= 0) {
                n = ((short) recolorAmount);
            }

            // With a palette and an index in 0 to 11, the overlay color comes from the palette,
            // adjusted by the 0xd2 scheme when present; otherwise from the raw color 0xFFFFFD99.
            if (converter != null && n >= 0 && n <= 11) {
                ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd2);
                if (recolor != null) {
                    tempColor = recolor.applyColor(converter.getMappedColor(colorOffset, recolorAmount), 0).getRGB();
                } else {
                    tempColor = converter.getMappedColor(colorOffset, recolorAmount).getRGB();
                }

            } else {
                tempColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD99);
            }

            // Only a valid overlay color runs the step; the second color is taken the same way as
            // the tint color above.
            if (DoorsUtil.isValid(tempColor)) {
                recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD9F);
                n = recolorAmount;
                if (recolorAmount >= 0) {
                    n = ((short) recolorAmount);
                }

                int baseColor;
                if (converter != null && n >= 0 && n <= 11) {
                    ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd1);
                    if (recolor != null) {
                        baseColor = recolor.applyColor(converter.getMappedColor(colorOffset, recolorAmount), 0).getRGB();
                    } else {
                        baseColor = converter.getMappedColor(colorOffset, recolorAmount).getRGB();
                    }
                } else {
                    baseColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA0);
                }
                // applyColorOverlay takes its RGB from baseColor and passes tempColor to
                // setOpacity.
                image = applyColorOverlay(image, baseColor, tempColor);
                hasBrightness = true;
            }
        }

        // The Boolean in slot 1 is what getCellImageInfo and getShapeImageInfo turn into a cache
        // key.
        return new Object[]{image, hasBrightness};
    }

    /**
     * 应用图像特效（亮度、对比度、模糊等）。
     * convertType 为 1 且未设置着色时转为灰度图像。
     *
     * @param image       源图像
     * @param attrs       文档属性表
     * @param col         列索引
     * @param row         行索引
     * @param convertType 转换类型
     * @param converter   颜色转换器
     * @param colorOffset 颜色偏移
     * @return 处理后的图像
     */
    public static BufferedImage applyImageFilters(BufferedImage image, AttrTable attrs, int col, int row, int convertType,
                                                  ColorPalette converter, int[] colorOffset) {
        if (image == null) {
            return null;
        }

        // 亮度
        float brightness = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFE4C);
        // NaN readings fall back to the same neutral values as in applyImageEffects.
        if (brightness != brightness) {
            brightness = 0.0F;
        }
        // 对比度
        float contrast = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFE4B);
        if (contrast != contrast) {
            contrast = 1.0F;
        }
        if (brightness != 0.0F && contrast != 1.0F) {
            image = ImageUtils.adjustImage(image, null, 0.0D, 0.0D, 0.0D,
                    0.0D, 0, brightness, contrast, null, 0);
        }

        // 模糊
        float blur = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFDA9);
        if (blur != blur) {
            blur = 0.0F;
        }
        if (blur != 0.0F) {
            image = ImageUtils.applySharpness(image, null, blur);
        }

        // 柔化
        float softenRaduis = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFDA8);
        if (softenRaduis != softenRaduis) {
            softenRaduis = 1.0F;
        }
        if (softenRaduis != 1.0) {
            image = ImageUtils.applySoften(image, null, softenRaduis);
        }

        // 颜色温度
        int temperature = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA3);
        if (!DoorsUtil.isValid(temperature)) {
            temperature = 6500;
        }

        if (temperature != 6500) {
            image = ImageUtils.applyTemperature(image, null, temperature);
        }

        // 着色
        int tempColor;
        int recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA1);
        if (!DoorsUtil.isValid(recolorAmount)) {
            recolorAmount = -1;
        }
        // Tinting takes precedence over the grey conversion for convertType 1, and the grey
        // conversion over the overlay.
        if (recolorAmount != -1) {
            int whchPalette = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD9F);
            int n = whchPalette;
            if (whchPalette >= 0) {
                n = ((short) whchPalette);
            }

            if (converter != null && n >= 0 && n <= 11) {
                ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd1);
                if (recolor != null) {
                    tempColor = recolor.applyColor(converter.getMappedColor(colorOffset, whchPalette), 0).getRGB();
                } else {
                    tempColor = converter.getMappedColor(colorOffset, whchPalette).getRGB();
                }

            } else {
                tempColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA0);
            }

            if (!DoorsUtil.isValid(tempColor)) {
                tempColor = -1;
            } else {
                image = ImageUtils.applyTint(image, null, recolorAmount, tempColor);
            }

        } else if (convertType == 1) {
            //黑白填充
            image = ShapeUtil.convertToGray(image, new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_4BYTE_ABGR), true);
        } else {
            // 颜色叠加
            recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD68);
            // The same overlay as in applyImageEffects, reached only when neither a tint nor a
            // grey conversion applies.
            int n = recolorAmount;
            if (recolorAmount >= 0) {
                n = ((short) recolorAmount);
            }

            if (converter != null && n >= 0 && n <= 11) {
                ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd2);
                if (recolor != null) {
                    tempColor = recolor.applyColor(converter.getMappedColor(colorOffset, recolorAmount), 0).getRGB();
                } else {
                    tempColor = converter.getMappedColor(colorOffset, recolorAmount).getRGB();
                }

            } else {
                tempColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD99);
            }

            if (DoorsUtil.isValid(tempColor)) {
                recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD9F);
                n = recolorAmount;
                if (recolorAmount >= 0) {
                    n = ((short) recolorAmount);
                }

                int baseColor;
                if (converter != null && n >= 0 && n <= 11) {
                    ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd1);
                    if (recolor != null) {
                        baseColor = recolor.applyColor(converter.getMappedColor(colorOffset, recolorAmount), 0).getRGB();
                    } else {
                        baseColor = converter.getMappedColor(colorOffset, recolorAmount).getRGB();
                    }
                } else {
                    baseColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA0);
                }
                image = applyColorOverlay(image, baseColor, tempColor);
            }
        }

        // Unlike applyImageEffects, nothing reports whether the image changed.
        return image;
    }

    /**
     * 应用颜色叠加（半透明彩色）。
     */
    private static BufferedImage applyColorOverlay(BufferedImage image, int tempColor, int c2) {
        if (image == null) {
            return null;
        }
        // 半透明彩色
        ColorOverlayFilter filter = new ColorOverlayFilter();
        // Takes r, g, b from the low three bytes of tempColor and drops its alpha: 0xFF336699
        // gives 51, 102, 153; c2 becomes the filter's opacity.
        int r = (tempColor >> 16) & 255;
        int g = (tempColor >> 8) & 255;
        int b = tempColor & 255;
        filter.setRgb(r, g, b);
        filter.setOpacity(c2);
        return filter.filter(image, null);
    }

    // ==================== 图像获取方法 ====================

    /**
     * 获取单元格图像。
     *
     * @param attrs     文档属性表
     * @param col       列索引
     * @param row       行索引
     * @param converter 颜色转换器
     * @param colorOffset 颜色偏移
     * @return BufferedImage
     */
    public static BufferedImage getCellImage(AttrTable attrs, int col, int row, ColorPalette converter,
                                             int[] colorOffset) {
        // -220 from 0 to 31 picks built-in image 1170 + value (5 gives 1175); other values load
        // the texture object or path, with -610 == 0 passed as the white-background flag.
        int whichEffect = getGradientVariant(attrs, col, row);
        BufferedImage temp = null;
        if (whichEffect >= 0 && whichEffect < 32) {
            temp = loadCachedImage(whichEffect + 1170);
        } else {
            boolean whiteFlag = getTextFlag(attrs, col, row) == 0;
            temp = loadDoorImage(attrs.getDocument().getContext(), null, col, row,
                    getTextureObject(attrs, col, row), getTexturePath(attrs, col, row), whiteFlag);
        }
        Object[] x = applyImageEffects(temp, attrs, col, row, converter, colorOffset);
        // Effects are applied; a null image comes back as null.
        return x != null ? (BufferedImage) x[0] : temp;
    }

    /**
     * 获取单元格图像信息。
     *
     * @param attrs     文档属性表
     * @param col       列索引
     * @param row       行索引
     * @param converter 颜色转换器
     * @param colorOffset 颜色偏移
     * @return Object[2]: [0]=BufferedImage，[1]=cacheId(Integer)或-1
     */
    public static Object[] getCellImageInfo(AttrTable attrs, int col, int row, ColorPalette converter,
                                            int[] colorOffset) {
        // Same source choice as getCellImage; slot 1 of the result becomes the texture object's
        // cache key, or -1 for built-in images, for a missing object or when an effect changed the
        // image. null when no image loads.
        int whichEffect = getGradientVariant(attrs, col, row);
        BufferedImage image = null;
        int cacheId = -1;
        if (whichEffect >= 0 && whichEffect < 32) {
            image = loadCachedImage(whichEffect + 1170);
        } else {
            boolean whiteFlag = getTextFlag(attrs, col, row) == 0;
            ImageObject2 richText = getTextureObject(attrs, col, row);
            image = loadDoorImage(attrs.getDocument().getContext(), null, col, row,
                    richText, getTexturePath(attrs, col, row), whiteFlag);
            if (richText != null) {
                cacheId = richText.getCacheKey();
            }
        }
        Object[] x = applyImageEffects(image, attrs, col, row, converter, colorOffset);
        if (x != null) {
            x[1] = ((Boolean) x[1]) ? -1 : Integer.valueOf(cacheId);
        }
        return x;
    }

    /**
     * 获取形状图像。
     *
     * @param attrs     文档属性表
     * @param col       列索引
     * @param row       行索引
     * @param shape     目标形状
     * @param converter  颜色转换器
     * @param colorOffset 颜色偏移
     * @return BufferedImage
     */
    public static BufferedImage getShapeImage(AttrTable attrs, int col, int row, Shape shape, ColorPalette converter,
                                              int[] colorOffset) {
        // Same source choice and effects as getCellImage.
        int whichEffect = getGradientVariant(attrs, col, row);
        BufferedImage image = null;
        if (whichEffect >= 0 && whichEffect < 32) {
            image = loadCachedImage(whichEffect + 1170);
        } else {
            boolean whiteFlag = getTextFlag(attrs, col, row) == 0;
            image = loadDoorImage(attrs.getDocument().getContext(), null, col, row,
                    getTextureObject(attrs, col, row), getTexturePath(attrs, col, row), whiteFlag);
        }
        Object[] x = applyImageEffects(image, attrs, col, row, converter, colorOffset);
        return x != null ? (BufferedImage) x[0] : image;
    }

    /**
     * 获取形状图像信息。
     *
     * @param attrs     文档属性表
     * @param col       列索引
     * @param row       行索引
     * @param shape     目标形状
     * @param converter  颜色转换器
     * @param colorOffset 颜色偏移
     * @return Object[2]: [0]=BufferedImage，[1]=cacheId(Integer)或-1
     */
    public static Object[] getShapeImageInfo(AttrTable attrs, int col, int row, Shape shape, ColorPalette converter,
                                             int[] colorOffset) {
        // Same as getCellImageInfo; buildTexturePaint reads both of its slots.
        int whichEffect = getGradientVariant(attrs, col, row);
        BufferedImage image = null;
        int cacheId = -1;
        if (whichEffect >= 0 && whichEffect < 32) {
            image = loadCachedImage(whichEffect + 1170);
        } else {
            boolean whiteFlag = getTextFlag(attrs, col, row) == 0;
            ImageObject2 imageobject = getTextureObject(attrs, col, row);
            image = loadDoorImage(attrs.getDocument().getContext(), null, col, row,
                    imageobject, getTexturePath(attrs, col, row), whiteFlag);
            if (imageobject != null) {
                cacheId = imageobject.getCacheKey();
            }
        }
        Object[] sResult = applyImageEffects(image, attrs, col, row, converter, colorOffset);
        if (sResult != null) {
            sResult[1] = ((Boolean) sResult[1]) ? -1 : Integer.valueOf(cacheId);
        }
        return sResult;
    }

    // ==================== 图像加载方法 ====================

    /**
     * 使用上下文的默认颜色转换加载图像（不关联属性表）。
     *
     * @param ctx      应用上下文
     * @param imageobj 图像对象
     * @param str      图像路径
     * @param whitebg  是否白色背景
     * @param g        目标形状
     * @return BufferedImage
     */
    private static BufferedImage loadImageWithDefaults(AppContext2 ctx, ImageObject2 imageobj, String str,
                                                       boolean whitebg, Shape g) {
        // Loads with the context's palette and index mapping from ShapeUtil and no table entry.
        return loadImageOrResource(ctx, null, -1, -1, imageobj, str,
                ShapeUtil.getBookmark(ctx), ShapeUtil.getSelectionIndexes(ctx), whitebg, g);
    }

    /**
     * 使用上下文的默认颜色转换加载图像。
     *
     * @param ctx       应用上下文
     * @param attrs     文档属性表
     * @param col       列索引
     * @param row       行索引
     * @param imageobj  图像对象
     * @param str       图像路径
     * @param whitebg   是否白色背景
     * @param shape     目标形状
     * @return BufferedImage
     */
    public static BufferedImage loadImageWithShape(AppContext2 ctx, AttrTable attrs, int col, int row, ImageObject2 imageobj,
                                                   String str, boolean whitebg, Shape shape) {
        // loadImageOrResource with the context's palette and mapping.
        return loadImageOrResource(ctx, attrs, col, row, imageobj, str, ShapeUtil.getBookmark(ctx),
                ShapeUtil.getSelectionIndexes(ctx), whitebg, shape);
    }

    /**
     * 使用上下文的默认颜色转换加载基础图像。
     *
     * @param ctx       应用上下文
     * @param attrs     文档属性表
     * @param col       列索引
     * @param row       行索引
     * @param imageobj  图像对象
     * @param str       图像路径
     * @param whitebg   是否白色背景
     * @return BufferedImage
     */
    public static BufferedImage loadDoorImage(AppContext2 ctx, AttrTable attrs, int col, int row, ImageObject2 imageobj,
                                              String str, boolean whitebg) {
        // loadBaseImage with the context's palette and mapping; whitebg is passed as applyColor,
        // so images with alpha are flattened onto white when it is true.
        return loadBaseImage(ctx, attrs, col, row, imageobj, str, ShapeUtil.getBookmark(ctx),
                ShapeUtil.getSelectionIndexes(ctx), whitebg);
    }

    /**
     * 加载图像并应用特效，使用白色背景。
     *
     * @param ctx       应用上下文
     * @param attrs     文档属性表
     * @param col       列索引
     * @param row       行索引
     * @param imageobj  图像对象
     * @param str       图像路径
     * @return BufferedImage
     */
    public static BufferedImage loadDefaultImage(AppContext2 ctx, AttrTable attrs, int col, int row, ImageObject2 imageobj,
                                                 String str) {
        // Always flattens images with alpha onto white.
        return loadImageWithColors(ctx, attrs, col, row, imageobj, str, true);
    }

    /**
     * 使用上下文的默认颜色转换加载图像并应用特效。
     *
     * @param ctx       应用上下文
     * @param attrs     文档属性表
     * @param col       列索引
     * @param row       行索引
     * @param imageobj  图像对象
     * @param str       图像路径
     * @param applyColor 是否把带透明通道的图像铺到白色背景上
     * @return BufferedImage
     */
    public static BufferedImage loadImageWithColors(AppContext2 ctx, AttrTable attrs, int col, int row, ImageObject2 imageobj,
                                                    String str, boolean applyColor) {
        // loadImageWithEffects with the context's palette and mapping.
        return loadImageWithEffects(ctx, attrs, col, row, imageobj, str, ShapeUtil.getBookmark(ctx),
                ShapeUtil.getSelectionIndexes(ctx), applyColor);
    }

    /**
     * 加载图像并应用特效。
     *
     * @param ctx         应用上下文
     * @param attrs       文档属性表
     * @param col         列索引
     * @param row         行索引
     * @param imageobj    图像对象
     * @param str         图像路径
     * @param converter   颜色转换器
     * @param colorOffset 颜色偏移
     * @param applyColor  是否把带透明通道的图像铺到白色背景上
     * @return BufferedImage
     */
    public static BufferedImage loadImageWithEffects(AppContext2 ctx, AttrTable attrs, int col, int row,
                                                     ImageObject2 imageobj, String str, ColorPalette converter,
                                                     int[] colorOffset, boolean applyColor) {
        // Loads the base image, then applies applyImageEffects with the same palette; the effect
        // flag is dropped.
        BufferedImage image = loadBaseImage(ctx, attrs, col, row, imageobj, str, converter, colorOffset,
                applyColor);
        Object[] x = applyImageEffects(image, attrs, col, row, converter, colorOffset);
        if (x != null) {
            image = (BufferedImage) x[0];
        }
        return image;
    }

    /**
     * 加载基础图像（内部辅助方法）。
     *
     * @param ctx         应用上下文
     * @param attrs       文档属性表
     * @param col         列索引
     * @param row         行索引
     * @param imageobj    图像对象
     * @param str         图像路径
     * @param converter   颜色转换器
     * @param colorOffset 颜色偏移
     * @param applyColor  是否把带透明通道的图像铺到白色背景上
     * @return BufferedImage
     */
    private static BufferedImage loadBaseImage(AppContext2 ctx, AttrTable attrs, int col, int row, ImageObject2 imageobj,
                                               String str, ColorPalette converter, int[] colorOffset, boolean applyColor) {
        BufferedImage image = null;
        // The image object is tried first; only when it yields nothing is the path used.
        if (imageobj != null) {
            image = imageobj.getImage(ctx.getEnvironment().getRenderer());
        }
        if (image == null) {
            ImageLookup lookup = ctx.getEnvironment().getRenderer().getImageLookup();
            // When the object's link path and str do not match per ContentHelper.matches, str is
            // replaced by ContentHelper.resolvePath of the two before loading.
            if (str != null && imageobj != null) {
                String path1 = imageobj.getLinkPath();
                if (!ContentHelper.matches(path1, str)) {
                    str = ContentHelper.resolvePath(path1, str);
                }
            }
            // The renderer's image lookup is tried before ImageUtils.loadImageFor.
            image = lookup.loadImage(str, -1, -1, -1);
            if (image == null) {
                image = ImageUtils.loadImageFor(str, false, null, false);
            }
        }

        // 需要时把带透明通道的图像绘制到白色背景上
        if (applyColor && image != null && image.getColorModel().hasAlpha()) {
            int width = image.getWidth();
            int height = image.getHeight();

            BufferedImage tempImage = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g2d = tempImage.createGraphics();
            g2d.setColor(Color.white);
            g2d.fillRect(0, 0, width, height);
            g2d.drawImage(image, 0, 0, null);

            image = tempImage;
        }

        return image;
    }

    /**
     * 加载图像，形状不为空时按形状取图。不应用特效。
     *
     * @param ctx         应用上下文
     * @param attrs       文档属性表
     * @param col         列索引
     * @param row         行索引
     * @param imageobj    图像对象
     * @param str         图像路径
     * @param converter   颜色转换器
     * @param colorOffset 颜色偏移
     * @param whitebg     是否白色背景
     * @param g           目标形状
     * @return BufferedImage
     */
    public static BufferedImage loadImageOrResource(AppContext2 ctx, AttrTable attrs, int col, int row,
                                                    ImageObject2 imageobj, String str, ColorPalette converter,
                                                    int[] colorOffset, boolean whitebg, Shape g) {
        // Like loadBaseImage, but asks the object for an image for shape g when one is given, and
        // never flattens onto white.
        BufferedImage image = null;
        if (imageobj != null) {
            if (g != null) {
                image = imageobj.getImage(ctx.getEnvironment().getRenderer(), g);
            } else {
                image = imageobj.getImage(ctx.getEnvironment().getRenderer());
            }
        }
        if (image == null) {
            ImageLookup lookup = ctx.getEnvironment().getRenderer().getImageLookup();
            if (str != null && imageobj != null) {
                String s = imageobj.getLinkPath();
                if (!ContentHelper.matches(s, str)) {
                    str = ContentHelper.resolvePath(s, str);
                }
            }
            image = lookup.loadImage(str, -1, -1, -1);
            if (image == null) {
                image = ImageUtils.loadImageFor(str, false, null, false);
            }
        }
        return image;
    }

    /**
     * 按资源ID加载内置图像并复制一份。
     *
     * @param imageId 图像ID
     * @return BufferedImage，或null
     */
    public static BufferedImage loadCachedImage(int imageId) {
        // Draws the built-in image into a new TYPE_4BYTE_ABGR image, so later effects work on a
        // separate copy in a known pixel format; null when no image has that id.
        BufferedImage image = ImageLoader.getBufferedImage(imageId);
        if (image == null) {
            return null;
        }
        BufferedImage temp = new BufferedImage(image.getWidth(), image.getHeight(),
                BufferedImage.TYPE_4BYTE_ABGR);
        temp.getGraphics().drawImage(image, 0, 0, null);
        return temp;
    }

    /**
     * Back color of a two-color fill: palette index -225 through the palette and scheme segment 1,
     * else the stored -206; every result passes through toDisplayColor with mode.
     */
    public static Color resolveBottomBorderColor(AttrTable table, int row, int col, ColorPalette palette, int mode, int[] flags) {
        if (palette == null) {
            return toDisplayColor(getBackColor(table, row, col), mode);
        }
        int colorIndex = getBackColorIndex(table, row, col);
        // The low 16 bits are checked while the full index is mapped, as in the setters.
        int index = colorIndex >= 0 ? (short) colorIndex : colorIndex;
        if (index < 0 || index > 11) {
            return toDisplayColor(getBackColor(table, row, col), mode);
        }
        ColorScheme scheme = getBackScheme(table, row, col);
        Color color;
        if (scheme != null) {
            color = scheme.applyColor(palette.getMappedColor(flags, colorIndex), 0);
        } else {
            color = palette.getMappedColor(flags, colorIndex);
        }
        return toDisplayColor(color, mode);
    }

    /**
     * The fore colour of the pattern fill: its palette index (-218, 0 to 11) through the palette
     * and the primary scheme; without a palette or such an index, the fill colour.
     */
    public static Color getPatternForeColor(AttrTable table, int row, int col, ColorPalette palette, int mode, int[] flags) {
        if (palette == null) {
            return toDisplayColor(getFillColor(table, row, col), mode);
        }
        int colorIndex = getPrimaryColorIndex(table, row, col);
        // mode is applied by toDisplayColor to every result, from the palette or not; the range
        // test again uses only the low 16 bits.
        int index = colorIndex >= 0 ? (short) colorIndex : colorIndex;
        if (index < 0 || index > 11) {
            return toDisplayColor(getFillColor(table, row, col), mode);
        }
        ColorScheme scheme = getPrimaryScheme(table, row, col);
        Color color;
        if (scheme != null) {
            color = scheme.applyColor(palette.getMappedColor(flags, colorIndex), 0);
        } else {
            color = palette.getMappedColor(flags, colorIndex);
        }
        return toDisplayColor(color, mode);
    }

    /**
     * The back colour of the pattern fill: its palette index (-216, 0 to 11) through the palette
     * and the secondary scheme; without a palette or such an index, the stored back colour (-215).
     */
    public static Color getPatternBackColor(AttrTable table, int row, int col, ColorPalette palette, int mode, int[] flags) {
        if (palette == null) {
            return toDisplayColor(getSecondaryColor(table, row, col), mode);
        }
        int colorIndex = getSecondaryColorIndex(table, row, col);
        // Same low-16-bit test as the fore color; the full index is mapped.
        int index = colorIndex >= 0 ? (short) colorIndex : colorIndex;
        if (index < 0 || index > 11) {
            return toDisplayColor(getSecondaryColor(table, row, col), mode);
        }
        ColorScheme scheme = getSecondaryScheme(table, row, col);
        Color color;
        if (scheme != null) {
            color = scheme.applyColor(palette.getMappedColor(flags, colorIndex), 0);
        } else {
            color = palette.getMappedColor(flags, colorIndex);
        }
        return toDisplayColor(color, mode);
    }

    public static Color toDisplayColor(Color color, int mode) {
        // Mode conversion that keeps the converted color itself.
        return toDisplayColorMode(color, mode, false);
    }

    /**
     * mode 1 greys the color; mode 2 or SheetUtils.NO_INDEX gives its white form, or with
     * keepAlphaOnly black with the same alpha; other modes return it unchanged; null stays null.
     */
    public static Color toDisplayColorMode(Color color, int mode, boolean keepAlphaOnly) {
        if (color == null) {
            return null;
        }

        if (mode == 1) {
            return ShapeUtil.toGrayColor(color);
        } else if (mode == 2 || mode == SheetUtils.NO_INDEX) {
            if (keepAlphaOnly) {
                return ColorUtil.getColor(0, 0, 0, color.getAlpha());
            }
            return ShapeUtil.toWhiteColor(color);
        }

        return color;
    }

    /**
     * Enlarges one side of rectangle, in place, to the image's aspect ratio. Example: rectangle
     * 100 x 200 and image 50 x 50 give mult1 2 and mult2 4, so width becomes 4 * 100 / 2 = 200 and
     * the rectangle 200 x 200.
     */
    public static Rectangle fitRectangleToImage(Rectangle rectangle, BufferedImage image) {
        float mult1 = (float) rectangle.width / image.getWidth(null);
        float mult2 = (float) rectangle.height / image.getHeight(null);
        if (mult1 < mult2) {
            rectangle.width = (int) (mult2 * rectangle.width / mult1);
        } else {
            rectangle.height = (int) (mult1 * rectangle.height / mult2);
        }
        return rectangle;
    }

    /**
     * 按形状各边与中心组成的三角形逐块绘制渐变填充
     *
     * @return 返回绘制好的图像, 如果当前Shape对象为null, 返回null
     */
    public static BufferedImage createPatternImage(AttrTable table, int row, int col, Shape shape,
                                                    ColorPalette palette, int mode, boolean grayMode, int[] flags) {
        if (shape == null) return null;

        // Notifications are off while the angle and focus are rewritten, and switched back on
        // before returning.
        table.setNotifyEnabled(row, col, false);
        // The setters return the column to use afterwards. The paint builders below must get this
        // alias, not the original col, so they see the rewritten attributes.
        int alias = setGradientAngle(table, row, col, 0);

        int repeatCount = getGradientFocus(table, row, col);
        if (repeatCount >= 2) {
            // Only the parity of the variant is kept here: variant 3 stores 1 and variant 4
            // stores 0.
            alias = setGradientFocus(table, row, alias, repeatCount % 2);
        }

        Rectangle2D rect = shape.getBounds2D();
        float width = (float) rect.getWidth();
        float height = (float) rect.getHeight();

        // Sizes below one pixel are raised to one so the BufferedImage can be created.
        float imageWidth = width < 1? 1: width;
        float imageHeight = height < 1? 1: height;
        BufferedImage image = new BufferedImage((int) imageWidth, (int) imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = (Graphics2D) image.getGraphics();

        // The outline is drawn in the shape's own coordinates, before the translation used for the
        // triangles.
        graphics.draw(shape);

        AffineTransform translate = AffineTransform.getTranslateInstance(-rect.getX(), -rect.getY());
        float centerX = (float) rect.getCenterX();
        float centerY = (float) rect.getCenterY();
        GeneralPath def = new GeneralPath();
        // Each consecutive pair of path points, the last paired with the first, forms a triangle
        // with the bounds' center.
        Vector<Point2D.Float> points = ShapeObjectUtils.collectPathPoints(shape);

        int max = points.size();
        int shadingIndex = getShadingIndex(table, row, col);
        for (int i = 0; i < max; i++) {
            // 用于和前一个点组和成三角形
            int nextIndex = i + 1;
            if (i == max - 1) nextIndex = 0;

            Point2D.Float p1 = points.get(i);
            Point2D.Float p2 = points.get(nextIndex);
            float angle = 0.0f;

            // The angle turns the gradient toward the edge: a horizontal edge above the center
            // gives PI, below gives 0; a vertical edge left of the center gives PI / 2, right of
            // it 3 PI / 2.
            if (Math.abs(p1.y - p2.y) <= 0.1) { // 水平直线
                if (p1.y < centerY) angle = (float) Math.PI;
                else if (p1.y > centerY) angle = 0;
            } else if (Math.abs(p1.x - p2.x) <= 0.1) { // 竖直直线
                if (p1.x < centerX) angle = (float) Math.PI / 2;
                else if (p1.x > centerX) angle = (float) Math.PI * 3 / 2;
            } else { // 其他情况
                // 求直线方程 即L1
                float k1 = (p1.y - p2.y) / (p1.x - p2.x);
                // Sloped edges: L2 is the perpendicular through the center, and where it meets L1
                // decides the side. Example: edge (0,0)-(10,10), center (50,25): k1 1, b 0, k2 -1,
                // intersection x (25 + 50 - 0) / 2 = 37.5, which is 12.5 left of center, so the
                // angle is PI / 2 + atan(-1) = PI / 4.
                float b = p1.y - k1 * p1.x;
                float k2 = -1 / k1;

                // 求交点, 即L2
                float inc_x = (centerY - k2 * centerX - b) / (k1 - k2);
                // An intersection within one pixel of the center's x is treated like a horizontal
                // edge.
                float inc = inc_x - centerX;
                if (inc <= -1.0f) { // 交点在左边
                    angle = (float) (Math.PI / 2 + Math.atan(k2));
                } else if (inc >= 1.0f) { // 交点在右边
                    angle = (float) (Math.PI * 3 / 2 + Math.atan(k2));
                } else {
                    if (p1.y < centerY) angle = (float) Math.PI;
                    else if (p1.y > centerY) angle = 0;
                }
            }

            // 重设def
            def.reset();
            def.moveTo(p1.x, p1.y);
            def.lineTo(centerX, centerY);
            def.lineTo(p2.x, p2.y);
            def.closePath();
            // The triangle is moved into image coordinates, then rotated by -angle about the image
            // center; the paint is built for that rotated triangle's bounds, and rotating the
            // graphics by +angle places the fill back over the unrotated triangle.
            def = (GeneralPath) def.createTransformedShape(translate);

            Shape defaultRotateClip = ShapeObjectUtils.rotateShape(width / 2.0, height / 2.0, -angle, def);
            // Without a shading index the plain gradient is used, else the ARGB variant; both read
            // the alias index so they see angle 0 and the folded focus.
            Paint paint = shadingIndex == -1? buildGradientPaint(table, row, alias,
                    defaultRotateClip.getBounds(), false, palette, mode, grayMode, false, flags)
                    : buildArgbGradientPaint(table, row, alias,
                    defaultRotateClip.getBounds(), false, palette, mode, grayMode, false, flags);
            graphics.setPaint(paint);
            graphics.rotate(angle, width / 2.0, height / 2.0);
            graphics.fill(defaultRotateClip);
            graphics.rotate(-angle, width / 2.0, height / 2.0);
        }

        table.setNotifyEnabled(row, col, true);
        return image;
    }

    /**
     * Bakes palette-dependent solid colors into a new attribute row. Returns col unchanged without
     * a palette or when the fill is not explicitly on.
     */
    public static int applyFillStyle(AttrTable table, int row, int col, ColorPalette palette, int mode, int[] flags) {
        if (palette == null) {
            return col;
        }
        if (getFillVisible(table, row, col) != 1) {
            return col;
        }

        Color fillColor = null;
        int ruleType = getFillType(table, row, col);
        // newAttrSet receives 2 for solid (-1), type 0 and type 2 fills and -1 for other types.
        int ruler = table.newAttrSet(ruleType == -1 ? 2 : ruleType != 0 && ruleType != 2 ? -1 : 2);
        if (ruleType == -1) {
            // Solid fills take palette entry 4 in mode 1 and entry 1 in mode 2, at full opacity,
            // and become non-automatic; other modes add the row without a color.
            if (mode == 1) {
                fillColor = AttrStyleApplier.applyFullOpacity(table, row, col, palette.getMappedColor(flags, 4));
            } else if (mode == 2) {
                fillColor = AttrStyleApplier.applyFullOpacity(table, row, col, palette.getMappedColor(flags, 1));
            }

            if (fillColor != null) {
                table.setAttrValue(ruler, -104, 0);
                table.setAttrValue(ruler, -229, fillColor.getRGB());
            }
        }

        // The row is added even when nothing was set in it.
        col = table.addAttrRow(ruler, row, AttrStyleApplier.readFlagState(table, row, col));
        return col;
    }

    /**
     * Replaces palette-derived colors with the RGB values they resolve to now, stored in the plain
     * color attributes; a fill that is not explicitly on is returned untouched.
     */
    public static int applyBorderStyle(AttrTable table, int row, int col, ColorPalette palette, int mode, int[] flags) {
        if (getFillVisible(table, row, col) != 1) {
            return col;
        }
        // A pattern fill becomes a white solid fill.
        if (isPatternFill(table, row, col)) {
            return setFillColor(table, row, col, Color.white);
        }
        int ruler = getFillType(table, row, col);
        Color lineColor;
        ShortPairBuffer pairs = table.getPairBuffer();
        // Solid: the effect color goes to -229 and the auto flag is cleared.
        if (ruler == -1) {
            lineColor = resolveEffectColor(table, row, col, palette, 0, mode, flags);
            if (lineColor != null) {
                pairs.putPair(-104, 0);
                pairs.putPair(-229, lineColor.getRGB());
            }
        } else if (ruler == 0) {
            // Type-0 fills of kind 0 or 1 get their fore color in -208, kind 1 also its back color
            // in -206; kind 2 gradients are left as they are.
            int borderState = getFillKind(table, row, col);
            if (borderState == 0 || borderState == 1) {
                lineColor = resolveColor(table, row, col, palette, 0, flags);
                if (lineColor != null) {
                    pairs.putPair(-208, lineColor.getRGB());
                }

                if (borderState == 1) {
                    lineColor = resolveBottomBorderColor(table, row, col, palette, 0, flags);
                    if (lineColor != null) {
                        pairs.putPair(-206, lineColor.getRGB());
                    }
                }
            }
        } else if (ruler == 2) {
            // Fill type 2 stores its fore and back colors in -217 and -215.
            lineColor = getPatternForeColor(table, row, col, palette, 0, flags);
            if (lineColor != null) {
                pairs.putPair(-217, lineColor.getRGB());
            }

            lineColor = getPatternBackColor(table, row, col, palette, 0, flags);
            if (lineColor != null) {
                pairs.putPair(-215, lineColor.getRGB());
            }
        }

        // The flush runs even when no pair was added.
        col = pairs.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));

        return col;
    }

    /**
     * Only a visible, automatic solid fill with mode > 0 is changed; it becomes a fixed color, the
     * window background for mode 1 and the window font color for other modes.
     */
    public static int applyWindowStyle(AttrTable table, int row, int col, int mode) {
        if (mode <= 0) {
            return col;
        }
        if (!isFillVisible(table, row, col) || getFillType(table, row, col) != -1) {
            return col;
        }
        if (!isAutoFill(table, row, col)) return col;

        ShortPairBuffer pairs = table.getPairBuffer();
        pairs.putPair(-480, 0);
        pairs.putPair(-104, 0);
        pairs.putPair(-230, -1);
        pairs.putPair(193, -1);

        int lineColor = mode == 1? UIConstants.WINDOW_BACKCOLOR.getRGB()
                : UIConstants.WINDOW_FONTCOLOR.getRGB();
        // When findLayerIndex gives a non-negative result, the fill color resolved with the
        // current context's palette overrides that choice.
        if (AttrStyleApplier.findLayerIndex(table, row, col) >= 0) {
            AppContext2 context2 = AppContext2.findContext(null);
            Color color = resolveFillColor(table, row,
                    col, context2.getColorPalette(), null);
            if (color != null) {
                // alpha << 24 OR getRGB packs the color as ARGB.
                lineColor = color.getAlpha() << 24 | color.getRGB();
            }
        }
        pairs.putPair(-229, lineColor);

        col = pairs.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
        return col;
    }

    /**
     * Path of an image fill: the texture path for type 1 with -220 of 32 or more, the picture path
     * for type 3, otherwise null.
     */
    public static String getStringValue(AttrTable table, int row, int col) {
        String value = null;
        int level = getFillType(table, row, col);
        if (level == 1 && getGradientVariant(table, row, col) >= 32) {
            value = getTexturePath(table, row, col);
        } else if (level == 3) {
            value = getPicturePath(table, row, col);
        }
        return value;
    }

    /**
     * 判断样式信息是否一样
     *
     * @return true -> 样式信息完全一样, false -> 反之
     */
    public static boolean isSameStyle(AttrTable table, int row, int col, int row2, int col2,
                                      ColorPalette palette, DrawObject drawObject) {
        // Comparison order: fill on or off, pattern flag, fill type, then the attributes of that
        // type. Two entries with the fill off, or both with the pattern flag, count as the same
        // without further checks.
        boolean flag = isFillVisible(table, row, col);
        if (flag != isFillVisible(table, row2, col2)) {
            return false;
        }

        if (!flag) {
            return true;
        }

        // 合并单元格
        boolean merged = isPatternFill(table, row, col);
        if (merged != isPatternFill(table, row2, col2)) {
            return false;
        }
        if (merged) {
            return true;
        }

        int level = getFillType(table, row, col);
        if (level != getFillType(table, row2, col2)) {
            return false;
        }

        if (level == -1) {
            if (isAutoFill(table, row, col) != isAutoFill(table, row2, col2)) {
                return false;
            }
            // Two automatic solid fills are the same whatever their colors.
            if (isAutoFill(table, row, col) && isAutoFill(table, row2, col2)) {
                return true;
            }
            // Palette indices and scheme objects are compared only when a palette is given; stored
            // colors are compared in every case.
            if (palette != null) {
                if (getSchemeColorIndex(table, row, col) != getSchemeColorIndex(table, row2, col2)) {
                    return false;
                }
                if (!AttrStyleApplier.brushesEqual(AttrStyleApplier.getBrushAt(table, row, col),
                        AttrStyleApplier.getBrushAt(table, row2, col2))) {
                    return false;
                }
            }
            if (getFillColor(table, row, col) != getFillColor(table, row2, col2)) {
                return false;
            }
        } else if (level == 0) {
            // Kinds 0 and 1 compare the fore color, kind 0 also the pattern style and kind 1 the
            // back color; kind 2 compares gradient data.
            int align = getFillKind(table, row, col);
            if (align != getFillKind(table, row2, col2)) {
                return false;
            }
            if (align != 2) {
                if (palette != null) {
                    if (getForeColorIndex(table, row, col) != getForeColorIndex(table, row2, col2)) {
                        return false;
                    }
                    if (!AttrStyleApplier.brushesEqual(getForeScheme(table, row, col),
                            getForeScheme(table, row2, col2))) {
                        return false;
                    }
                }

                if (getForeColor(table, row, col) != getForeColor(table, row2, col2)) {
                    return false;
                }

                if (align == 0) {
                    if (getPatternStyle(table, row, col) != getPatternStyle(table, row2, col2)) {
                        return false;
                    }
                } else {
                    if (palette != null) {
                        if (getBackColorIndex(table, row, col) != getBackColorIndex(table, row2, col2)) {
                            return false;
                        }
                        if (!AttrStyleApplier.brushesEqual(getBackScheme(table, row, col),
                                getBackScheme(table, row2, col2))) {
                            return false;
                        }
                    }

                    if (getBackColor(table, row, col) != getBackColor(table, row2, col2)) {
                        return false;
                    }
                }
            } else {
                // 渐变属性从固定行 268435479 读取
                int shadingRow = 268435479;
                int firstCol = col;
                // The shading index comes from the first column only; without one, only the preset
                // index -227 of the two entries is compared.
                int shadingIndex = getShadingIndex(table, shadingRow, firstCol);
                if (shadingIndex < 0) {
                    if (getShadingStyle(table, row, col) != getShadingStyle(table, row2, col2)) {
                        return false;
                    }
                } else {
                    int[] bits = getPatternBits(table, shadingRow, firstCol);
                    int width = getBorderWidth(table, shadingRow, firstCol);
                    int offset = getBorderOffset(table, shadingRow, firstCol);
                    int[] colors = resolveColorValues(table, shadingRow, firstCol, palette, drawObject != null ? drawObject.getColorMap() : null);
                    float[] positions = getGradientPositions(table, shadingRow, firstCol);
                    // A missing piece on either side counts as different, even when both sides
                    // lack it.
                    if (bits == null || shadingIndex == 1 && width < 0 || offset < 0 ||
                            colors == null || positions == null) {
                        return false;
                    }

                    int[] values = getColorIndices(table, shadingRow, firstCol);
                    ColorScheme scheme = AttrStyleApplier.getBrushAt(table, shadingRow, firstCol);
                    int secondCol = col2;
                    int[] bits2 = getPatternBits(table, shadingRow, secondCol);
                    int width2 = getBorderWidth(table, shadingRow, secondCol);
                    int offset2 = getBorderOffset(table, shadingRow, secondCol);
                    int[] colors2 = resolveColorValues(table, shadingRow, secondCol, palette, drawObject != null ? drawObject.getColorMap() : null);
                    float[] positions2 = getGradientPositions(table, shadingRow, secondCol);
                    if (bits2 == null || shadingIndex == 1 && width2 < 0 || offset2 < 0 ||
                            colors2 == null || positions2 == null) {
                        return false;
                    }

                    int[] values2 = getColorIndices(table, shadingRow, secondCol);
                    ColorScheme scheme2 = AttrStyleApplier.getBrushAt(table, shadingRow, secondCol);
                    // Arrays are compared by content.
                    boolean same = Arrays.equals(bits, bits2) && width == width2 && offset == offset2 &&
                            Arrays.equals(colors, colors2) && Arrays.equals(positions, positions2);
                    if (!same) {
                        return false;
                    }

                    same = Arrays.equals(values, values2) && AttrStyleApplier.brushesEqual(scheme, scheme2);
                    if (!same) {
                        return false;
                    }
                }
            }

            // Every type-0 fill also compares angle -222 and focus -221.
            if (getGradientAngle(table, row, col) != getGradientAngle(table, row2, col2)) {
                return false;
            }

            if (getGradientFocus(table, row, col) != getGradientFocus(table, row2, col2)) {
                return false;
            }
        } else if (level == 1) {
            int indent = getGradientVariant(table, row, col);
            if (indent != getGradientVariant(table, row2, col2)) {
                return false;
            }

            // Only variants 32 and 800 compare the texture file; other variants match on the
            // variant alone.
            if (indent == 32 || indent == 800) {
                String text1 = getTexturePath(table, row, col);
                String text2 = getTexturePath(table, row2, col2);
                if (text1 == null && text2 != null || text1 != null && text2 == null) {
                    return false;
                }

                if (!ImageUtils.isSameFile(text1, text2)) {
                    return false;
                }
            }
        } else if (level == 2) {
            // Fill type 2 compares the pattern, the palette data when a palette is given, and the
            // colors -229 and -215.
            if (getPictureMode(table, row, col) != getPictureMode(table, row2, col2)) {
                return false;
            }

            if (palette != null) {
                if (getPrimaryColorIndex(table, row, col) != getPrimaryColorIndex(table, row2, col2)
                        || getSecondaryColorIndex(table, row, col) != getSecondaryColorIndex(table, row2, col2)) {
                    return false;
                }

                if (!AttrStyleApplier.brushesEqual(AttrStyleApplier.getBrushAt(table, row, col),
                        AttrStyleApplier.getBrushAt(table, row2, col2))) {
                    return false;
                }
            }

            if (getFillColor(table, row, col) != getFillColor(table, row2, col2)
                    || getSecondaryColor(table, row, col) != getSecondaryColor(table, row2, col2)) {
                return false;
            }
        } else if (level == 3) {
            // Pictures compare by file through ImageUtils.isSameFile after a null check on each
            // side.
            String text1 = getPicturePath(table, row, col);
            String text2 = getPicturePath(table, row2, col2);
            if (text1 == null && text2 != null || text1 != null && text2 == null) {
                return false;
            }

            if (!ImageUtils.isSameFile(text1, text2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * -529, or -1. resolvePaintByType and createPatternImage branch on it; setFillColor and the
     * solid writers reset it to -1.
     */
    public static int getShadingIndex(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -529);
        return DoorsUtil.isValid(value)? value : -1;
    }

    /**
     * Writes at col directly, without readFlagState.
     */
    public static int setShadingIndex(AttrTable table, int row, int col, int value) {
        return table.setAttribute(row, col, -529, value);
    }

    /**
     * int[] object at 173.
     */
    public static int[] getPatternBits(AttrTable table, int row, int col) {
        return (int[]) AttrStyleApplier.findObjectAttribute(table, row, col, 173, 536870967);
    }

    /**
     * Stores bits as an object of type 536870967 under 173 on the readFlagState index.
     */
    public static int setPatternBits(AttrTable table, int row, int col, int[] bits) {
        return table.setObjectAttribute(row, AttrStyleApplier.readFlagState(table, row, col), 173, bits, 536870967);
    }

    public static int setBorderWidth(AttrTable table, int row, int col, int value) {
        return table.setAttribute(row, AttrStyleApplier.readFlagState(table, row, col), -531, value);
    }

    /**
     * -531, or -1 when it is not valid.
     */
    public static int getBorderWidth(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -531);
        return DoorsUtil.isValid(value)? value : -1;
    }

    public static int setBorderOffset(AttrTable table, int row, int col, int value) {
        return table.setAttribute(row, AttrStyleApplier.readFlagState(table, row, col), -530, value);
    }

    /**
     * -530, or -1 when it is not valid.
     */
    public static int getBorderOffset(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -530);
        return DoorsUtil.isValid(value)? value : -1;
    }

    /**
     * Left inset percentage -536 read by the picture paints; 0 when DoorsUtil.isValid rejects it.
     */
    public static float getOpacity(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -536);
        return DoorsUtil.isValid(value)? value : 0.0f;
    }

    /**
     * The float setters write on the readFlagState index and return the index to use afterwards.
     */
    public static int setOpacity(AttrTable table, int row, int col, float value) {
        return table.setFloat(row, AttrStyleApplier.readFlagState(table, row, col), -536, value);
    }

    /**
     * Right inset percentage -537, read with table.getFloat rather than readFloatAttribute like
     * its neighbours; 0 when not valid.
     */
    public static float getScaleX(AttrTable table, int row, int col) {
        float value = table.getFloat(row, col, -537);
        return DoorsUtil.isValid(value)? value : 0.0f;
    }

    public static int setScaleX(AttrTable table, int row, int col, float value) {
        return table.setFloat(row, AttrStyleApplier.readFlagState(table, row, col), -537, value);
    }

    /**
     * Top inset percentage -538; 0 when not valid.
     */
    public static float getScaleY(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -538);
        return DoorsUtil.isValid(value)? value : 0.0f;
    }

    public static int setScaleY(AttrTable table, int row, int col, float value) {
        return table.setFloat(row, AttrStyleApplier.readFlagState(table, row, col), -538, value);
    }

    /**
     * Bottom inset percentage -539; 0 when not valid.
     */
    public static float getOffsetX(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -539);
        return DoorsUtil.isValid(value)? value : 0.0f;
    }

    public static int setOffsetX(AttrTable table, int row, int col, float value) {
        return table.setFloat(row, AttrStyleApplier.readFlagState(table, row, col), -539, value);
    }

    /**
     * First tile offset, in points (-540); 0 when not valid.
     */
    public static float getOffsetY(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -540);
        return DoorsUtil.isValid(value)? value : 0.0f;
    }

    public static int setOffsetY(AttrTable table, int row, int col, float value) {
        return table.setFloat(row, AttrStyleApplier.readFlagState(table, row, col), -540, value);
    }

    /**
     * Second tile offset, in points (-541); 0 when not valid.
     */
    public static float getSkew(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -541);
        return DoorsUtil.isValid(value)? value : 0.0f;
    }

    public static int setSkew(AttrTable table, int row, int col, float value) {
        return table.setFloat(row, AttrStyleApplier.readFlagState(table, row, col), -541, value);
    }

    /**
     * Tile factor -542, 100 by default; the tiled paints use it, times the texture object's x()
     * when present, and build nothing when it is 0.
     */
    public static float getTileWidth(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -542);
        return DoorsUtil.isValid(value)? value : 100.0f;
    }

    public static int setTileWidth(AttrTable table, int row, int col, float value) {
        return table.setFloat(row, AttrStyleApplier.readFlagState(table, row, col), -542, value);
    }

    /**
     * Tile factor -543, 100 by default, paired with -542.
     */
    public static float getTileHeight(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -543);
        return DoorsUtil.isValid(value)? value : 100.0f;
    }

    public static int setTileHeight(AttrTable table, int row, int col, float value) {
        return table.setFloat(row, AttrStyleApplier.readFlagState(table, row, col), -543, value);
    }

    /**
     * -544, or 0; passed to the tiled paints.
     */
    public static int getLeftInset(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -544);
        return DoorsUtil.isValid(value)? value : 0;
    }

    public static int setLeftInset(AttrTable table, int row, int col, int value) {
        return table.setAttribute(row, AttrStyleApplier.readFlagState(table, row, col), -544, value);
    }

    /**
     * -545, or 0; passed to the tiled paints.
     */
    public static int getRightInset(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -545);
        return DoorsUtil.isValid(value)? value : 0;
    }

    public static int setRightInset(AttrTable table, int row, int col, int value) {
        return table.setAttribute(row, AttrStyleApplier.readFlagState(table, row, col), -545, value);
    }

    /**
     * -610, or 0; the image loaders treat 0 as the white-background flag.
     */
    public static int getTextFlag(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -610);
        return DoorsUtil.isValid(value)? value : 0;
    }

    public static int setTextFlag(AttrTable table, int row, int col, int value) {
        return table.setAttribute(row, AttrStyleApplier.readFlagState(table, row, col), -610, value);
    }

    /**
     * Reads -518 for one cell, or combined over start to end when end is given; Integer.MIN_VALUE
     * gives -1.
     */
    public static int getFillIndex(CellFormat format, CellRef start, CellRef end) {
        int value;
        if (end == null) {
            value = format.getAttrValueOf(start, -518);
        } else {
            value = format.getAttrValueBetween(start, end, -518);
        }
        return value != Integer.MIN_VALUE? value : -1;
    }

    /**
     * Puts -518 into the attribute set as given.
     */
    public static void setFillIndex(AttributeSet2 attrs, int value) {
        StyleUtil.putAttrOnto(attrs, -518, value);
    }

    /**
     * Reads -519 with the same single-or-range choice as getFillIndex.
     */
    public static Color getFormatFillColor(CellFormat format, CellRef start, CellRef end) {
        int value;
        if (end == null) {
            value = format.getAttrValueOf(start, -519);
        } else {
            value = format.getAttrValueBetween(start, end, -519);
        }

        // -2147483647 表示未设置颜色
        if (value == Integer.MIN_VALUE + 1) {
            return null;
        }
        return ColorUtil.getColor(value);
    }

    /**
     * null stores Integer.MIN_VALUE + 1, which getFormatFillColor reads back as null.
     */
    public static void setFormatFillColor(AttributeSet2 attrs, Color color) {
        if (color == null) {
            StyleUtil.putAttrOnto(attrs,
                    -519,
                    Integer.MIN_VALUE + 1);
            return;
        } else {
            StyleUtil.putAttrOnto(attrs, -519, color.getRGB());
        }
    }

    public static int getLinkIndex(CellFormat format, CellRef ref) {
        // -611 for one cell, or -1.
        int value = format.getAttrValueOf(ref, -611);
        return value != Integer.MIN_VALUE? value : -1;
    }

    /**
     * Stores the index in -611 and, for an index other than -1 with a scheme, the scheme's object
     * index in 196, added to the shared attributes of the current context's document; otherwise
     * 196 is -1.
     */
    public static void setLinkTarget(AttributeSet2 attrs, int index, ColorScheme scheme) {
        StyleUtil.putAttrOnto(attrs, -611, index);
        if (index == -1 || scheme == null) {
            StyleUtil.putAttrOnto(attrs, 196, -1);
            return;
        }

        int objectIndex = AppContext2.findContext(null).getDocument().getSharedAttrs().addObject(scheme, 536870986);
        StyleUtil.putAttrOnto(attrs, 196, objectIndex);
    }

    public static ColorScheme getLinkObject(CellFormat format, CellRef ref) {
        // Scheme object through CellFormat.getColorScheme.
        return format.getColorScheme(ref);
    }

    /**
     * Stored in thousandths: 1500 reads as 1.5. -2.1474836E09F is the float form of
     * Integer.MIN_VALUE, the unset marker, and reads as 0.
     */
    public static float getLineWeight(CellFormat format, CellRef start, CellRef end) {
        float value;
        if (end == null) {
            value = format.getAttrValueOf(start, -520);
        } else {
            value = format.getAttrValueBetween(start, end, -520);
        }

        if (value == -2.1474836E09F) return 0;
        return value / 1000.0f;
    }

    public static void setLineWeight(AttributeSet2 attrs, float weight) {
        // weight * 10000 / 10 is weight * 1000, truncated: 1.5 stores 1500, 0.0015 stores 1.
        StyleUtil.putAttrOnto(attrs, -520, (int) (weight * 10000.0f / 10.0f));
    }

    public static int getLineStyle(CellFormat format, CellRef start, CellRef end) {
        int value;
        if (end == null) {
            value = format.getAttrValueOf(start, -521);
        } else {
            value = format.getAttrValueBetween(start, end, -521);
        }
        // -521, or 0 when unset.
        return value != Integer.MIN_VALUE? value : 0;
    }

    public static void setLineStyle(AttributeSet2 attrs, int value) {
        StyleUtil.putAttrOnto(attrs, -521, value);
    }

    // ==================== int 属性（-522）====================

    /**
     * 获取指定单元格范围内的 int 属性值，无效值返回 0
     *
     * @param model  CellFormat 模型
     * @param range 单元格范围
     * @return 属性值，无效时返回 0
     */
    public static int getIntOrZero(CellFormat model, CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -522);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -522);
        }
        return index != Integer.MIN_VALUE ? index : 0;
    }

    /**
     * 设置 int 属性值
     *
     * @param attrSet AttributeSet 对象
     * @param value   属性值
     */
    public static void setIntValue(AttributeSet2 attrSet, int value) {
        StyleUtil.putAttrOnto(attrSet, -522, value);
    }

    // ==================== float 属性（-523）====================

    /**
     * 获取指定单元格范围内的 float 属性值（自动除以 1000），无效值返回 0
     *
     * @param model  CellFormat 模型
     * @param range 单元格范围
     * @return 属性值，无效时返回 0
     */
    public static float getScaledFloat(CellFormat model, CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -523);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -523);
        }
        // Same thousandths encoding as getLineWeight, with the unset test made on the int before
        // dividing.
        return index == Integer.MIN_VALUE ? 0 : index / 1000F;
    }

    /**
     * 设置 float 属性值（自动乘以 1000）
     *
     * @param attrSet AttributeSet 对象
     * @param value   属性值
     */
    public static void setScaledFloat(AttributeSet2 attrSet, float value) {
        // Same thousandths encoding as setLineWeight.
        StyleUtil.putAttrOnto(attrSet, -523, (int) (value * 10000.0f / 10.0f));
    }

    // ==================== int[] 属性（177 + 203 + 204 渐变）====================

    /**
     * 获取颜色数组，处理渐变颜色应用
     *
     * @param model    CellFormat 模型
     * @param range   单元格范围
     * @param palette  颜色调色板
     * @param swatches 颜色样本数组
     * @return 颜色数组
     */
    public static int[] getColorArray(CellFormat model,  CellRef range,  CellRef refEnd, ColorPalette palette, int[] swatches) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, 177);
        } else {
            index = model.getAttrValueBetween(range, refEnd, 177);
        }
        // A negative object index means no array.
        int[] colors = index < 0
                ? null
                : (int[]) model.getObjectFromModel(536870967, index);
        // Without a palette, or without the mapping array 203, the raw colors come back, or an
        // empty array when there are none.
        if (palette == null) {
            return colors == null ? new int[0] : colors;
        }

        if (refEnd == null) {
            index = model.getAttrValueOf(range, 203);
        } else {
            index = model.getAttrValueBetween(range, refEnd, 203);
        }
        int[] mapping = index < 0
                ? null
                : (int[]) model.getObjectFromModel(536870967, index);
        if (mapping == null) {
            return colors == null ? new int[0] : colors;
        }

        // The result has one entry per mapping entry; a mapping entry of -1 copies colors[i], so
        // colors needs an entry at each such position.
        int[] result = new int[mapping.length];
        if (refEnd == null) {
            index = model.getAttrValueOf(range, 204);
        } else {
            index = model.getAttrValueBetween(range, refEnd, 204);
        }
        ColorScheme transScheme = index < 0
                ? null
                : (ColorScheme) model.getObjectFromModel(536870986, index);

        for (int i = 0; i < mapping.length; ++i) {
            if (mapping[i] != 0xFFFFFFFF) {
                Color color = palette.getMappedColor(swatches, mapping[i]);
                // Each mapped color is adjusted by segment i of the 204 scheme object when there
                // is one, then packed as ARGB.
                ColorScheme scheme = transScheme != null
                        ? transScheme.extractSegment(i)
                        : null;
                if (scheme != null) {
                    color = scheme.applyColor(color, 0);
                }
                result[i] = color.getAlpha() << 24 | color.getRGB();
            } else {
                result[i] = colors[i];
            }
        }
        return result;
    }

    /**
     * 获取颜色映射数组（0XCB）
     *
     * @param model  CellFormat 模型
     * @param range 单元格范围
     * @return int 数组
     */
    public static int[] getIntArray(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, 203);
        } else {
            index = model.getAttrValueBetween(range, refEnd, 203);
        }
        return index < 0
                ? null
                : (int[]) model.getObjectFromModel(536870967, index);
    }

    /**
     * 获取渐变停止点颜色方案数组（0XCC）
     *
     * @param model  CellFormat 模型
     * @param range 单元格范围
     * @return ColorScheme 数组
     */
    public static ColorScheme[] getStopArray(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, 204);
        } else {
            index = model.getAttrValueBetween(range, refEnd, 204);
        }
        ColorScheme transScheme = index < 0
                ? null
                : (ColorScheme) model.getObjectFromModel(536870986, index);
        // Splits the 204 scheme object into one scheme per segment.
        return transScheme == null ? null : transScheme.split();
    }

    /**
     * 设置单色颜色数组（委托给渐变版本）
     *
     * @param model  CellFormat 模型
     * @param attrSet AttributeSet 引用
     * @param colors  颜色数组
     */
    public static void setColorArray(CellFormat model, AttributeSet2 attrSet, int[] colors) {
        // Colors only; setGradientArrays then clears 203 and 204.
        setGradientArrays(model, attrSet, colors, null, null, null);
    }

    /**
     * 设置渐变数组（0XB1, 0XCB, 0XCC）
     *
     * @param model  CellFormat 模型
     * @param attrSet AttributeSet 引用
     * @param colors  颜色数组
     * @param colorMapping 颜色映射数组
     * @param mappingSchemes 映射颜色方案数组
     * @param mappingFactors 映射因子数组
     */
    public static void setGradientArrays(
            CellFormat model,
            AttributeSet2 attrSet,
            int[] colors, int[] colorMapping,
            ColorScheme[] mappingSchemes, float[] mappingFactors) {
        // Nothing to store when there are no colors and the mapping or factors are missing: 177 is
        // marked unset and 203 and 204 are not touched.
        boolean isEmpty = (colors == null || colors.length == 0)
                && (colorMapping == null || colorMapping.length == 0
                || mappingFactors == null || mappingFactors.length == 0);
        if (isEmpty) {
            StyleUtil.putAttrOnto(attrSet, 177, -2147483647);
            return;
        }

        // Each array becomes a new object in the format's table, and its index is stored.
        if (colors != null && colors.length != 0) {
            StyleUtil.putAttrOnto(attrSet, 177, model.getAttrTable().addObject(colors, 536870967));
        }
        if (colorMapping != null && colorMapping.length != 0) {
            StyleUtil.putAttrOnto(attrSet, 203, model.getAttrTable().addObject(colorMapping, 536870967));
            // Mapping schemes become segments of one scheme object placed at factor * 100000 (0.5
            // gives 50000); mappingFactors needs an entry for each scheme.
            if (mappingSchemes != null && mappingSchemes.length > 0) {
                ColorScheme transScheme = new ColorScheme();
                for (int i = 0; i < mappingSchemes.length; ++i) {
                    if (mappingSchemes[i] != null) {
                        transScheme = transScheme.insertOpInto(mappingSchemes[i], i, (int) (mappingFactors[i] * 100000.0f), false);
                    } else {
                        transScheme = transScheme.insertOpInto(null, i, (int) (mappingFactors[i] * 100000.0f), false);
                    }
                }
                if (transScheme.isValid()) {
                    StyleUtil.putAttrOnto(attrSet, 204, model.getAttrTable().addObject(transScheme, 536870986));
                } else {
                    StyleUtil.putAttrOnto(attrSet, 204, -1);
                }
            } else {
                StyleUtil.putAttrOnto(attrSet, 204, -1);
            }
        } else {
            // Without a mapping both 203 and 204 are cleared.
            StyleUtil.putAttrOnto(attrSet, 203, -1);
            StyleUtil.putAttrOnto(attrSet, 204, -1);
        }
    }

    // ==================== float[] 属性（176, 175, 174）====================

    /**
     * 获取浮点数组（属性 0XB0）
     *
     * @param model  CellFormat 模型
     * @param range 单元格范围
     * @return float 数组
     */
    public static float[] getFloatArray176(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, 176);
        } else {
            index = model.getAttrValueBetween(range, refEnd, 176);
        }
        // A negative index, including the unset marker the setter writes, reads as an empty array
        // rather than null.
        return index < 0
                ? new float[0]
                : (float[]) model.getObjectFromModel(536870968, index);
    }

    /**
     * 设置浮点数组（属性 0XB0）
     *
     * @param model  CellFormat 模型
     * @param attrSet AttributeSet 引用
     * @param values  float 数组
     */
    public static void setFloatArray176(CellFormat model, AttributeSet2 attrSet, float[] values) {
        // null and empty both store Integer.MIN_VALUE + 1, which getFloatArray176 reads as an
        // empty array.
        if (values == null) {
            StyleUtil.putAttrOnto(attrSet, 176, -2147483647);
            return;
        }
        if (values.length == 0) {
            StyleUtil.putAttrOnto(attrSet, 176, -2147483647);
            return;
        }
        StyleUtil.putAttrOnto(attrSet, 176, model.getAttrTable().addObject(values, 536870968));
    }

    /**
     * 获取浮点数组（属性 0XAF）
     *
     * @param model  CellFormat 模型
     * @param range 单元格范围
     * @return float 数组
     */
    public static float[] getFloatArray175(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, 175);
        } else {
            index = model.getAttrValueBetween(range, refEnd, 175);
        }
        // Same negative-index rule as attribute 176.
        return index < 0
                ? new float[0]
                : (float[]) model.getObjectFromModel(536870968, index);
    }

    /**
     * 设置浮点数组（属性 0XAF）
     *
     * @param model  CellFormat 模型
     * @param attrSet AttributeSet 引用
     * @param values  float 数组
     */
    public static void setFloatArray175(CellFormat model, AttributeSet2 attrSet, float[] values) {
        // Same encoding as setFloatArray176.
        if (values == null) {
            StyleUtil.putAttrOnto(attrSet, 175, -2147483647);
            return;
        }
        if (values.length == 0) {
            StyleUtil.putAttrOnto(attrSet, 175, -2147483647);
            return;
        }
        StyleUtil.putAttrOnto(attrSet, 175, model.getAttrTable().addObject(values, 536870968));
    }

    /**
     * 获取浮点数组（属性 0XAE）
     *
     * @param model  CellFormat 模型
     * @param range 单元格范围
     * @return float 数组
     */
    public static float[] getFloatArray174(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, 174);
        } else {
            index = model.getAttrValueBetween(range, refEnd, 174);
        }
        // Same negative-index rule as attribute 176.
        return index < 0
                ? new float[0]
                : (float[]) model.getObjectFromModel(536870968, index);
    }

    /**
     * 设置浮点数组（属性 0XAE）
     *
     * @param model  CellFormat 模型
     * @param attrSet AttributeSet 引用
     * @param values  float 数组
     */
    public static void setFloatArray174(CellFormat model, AttributeSet2 attrSet, float[] values) {
        // Same encoding as setFloatArray176.
        if (values == null) {
            StyleUtil.putAttrOnto(attrSet, 174, -2147483647);
            return;
        }
        if (values.length == 0) {
            StyleUtil.putAttrOnto(attrSet, 174, -2147483647);
            return;
        }
        StyleUtil.putAttrOnto(attrSet, 174, model.getAttrTable().addObject(values, 536870968));
    }

    // ==================== Paint 构建方法 ====================

    /**
     * 根据纹理样式和边界矩形构建 Paint 对象（多停顿渐变）
     *
     * @param style       纹理样式
     * @param bounds      目标边界矩形
     * @return 构建成功返回 MultiStopGradientPaint，失败返回 null
     */
    public static MultiStopGradientPaint buildTexture(TextureSpec style, Rectangle bounds) {
        // Builds a multi-stop gradient from a TextureSpec: positions in percent become fractions
        // (50 gives 0.5), indices are copied as ints, and colors get their alphas applied as
        // transparency when alphas are given.
        int angle = (int) style.angle;
        byte mode = style.kind;
        int posCount = style.positions.length;
        byte transFlag = style.extra;

        // 位置数组转为比例
        float[] fractions = new float[posCount];
        for (int k = 0; k < posCount; ++k) {
            fractions[k] = style.positions[k] / 100.0f;
        }

        // 读取索引数组
        int idxCount = style.indices != null ? style.indices.length : 0;
        int[] indices = new int[idxCount];
        for (int k = 0; k < idxCount; ++k) {
            indices[k] = (int) style.indices[k];
        }

        // 读取颜色数组，若有 alpha 则应用透明度
        int colorCount = style.colors != null ? style.colors.length : 0;
        Color[] colors = new Color[colorCount];
        if (style.alphas != null && style.alphas.length > 0) {
            for (int k = 0; k < colorCount; ++k) {
                // A color past the end of alphas gets transparency 0.
                int alpha = style.alphas.length <= k ? 0 : (int) style.alphas[k];
                colors[k] = ColorUtil2.applyTransparency(style.colors[k], alpha);
            }
        } else {
            // Without alphas the spec's own color array is used, not a copy.
            colors = style.colors;
        }

        // The stops are sorted together so fractions, colors and indices stay aligned.
        sortStopsWithColors(fractions, colors, indices);

        // 模式转换
        byte finalMode = mode;
        byte finalTransFlag = transFlag;
        // kind 3 is built as kind 2 with extra flag 6.
        if (finalMode == 3) {
            finalMode = 2;
            finalTransFlag = 6;
        }

        MultiStopGradientPaint multiStopPaint;
        try {
            multiStopPaint = new MultiStopGradientPaint(
                    finalMode, bounds, fractions, colors, indices,
                    false, false, angle, finalTransFlag);
        } catch (IllegalArgumentException e) {
            // Arguments the paint constructor rejects give null.
            return null;
        }
        return multiStopPaint;
    }

    /**
     * 根据样式和边界矩形构建 Paint 对象（图片纹理）
     *
     * @param style        样式
     * @param bounds       目标边界矩形
     * @return 构建成功返回纹理 Paint，失败返回 null
     */
    public static Paint buildPaint(TextStyle style, Rectangle bounds) {
        // Texture image for a TextStyle: count 0 to 31 picks built-in image 1170 + count;
        // otherwise fontName is loaded and cached under a hash of fontName and the bounds size.
        Rectangle rc = bounds != null ? bounds.getBounds() : null;

        BufferedImage image;
        if (style.count >= 0 && style.count < 32) {
            image = loadCachedImage(1170 + style.count);
        } else {
            // The key includes width and height, so the same source at another size is a separate
            // cache entry; without bounds 0, 0 is used.
            int key = rc != null
                    ? ShapeUtil.hashObjects(new Object[]{style.fontName, rc.width, rc.height})
                    : ShapeUtil.hashObjects(new Object[]{style.fontName, 0, 0});
            image = ImageCache.getInstance().getImageByKey(key);

            if (image == null) {
                int[] info = new int[7];
                ImageInfo imageService = CachedImageLoader.getService();
                // The image is created only when CachedImageLoader's service is a d and readInfo
                // fills info; otherwise image stays null and nothing is cached.
                if (imageService instanceof d
                        && ((d) imageService).readInfo(style.fontName, info)) {
                    ENativeMethods.cacheImage(style.fontName, info);
                    // info[0] of 0 or -2 loads through ImageUtils at the bounds' size; other
                    // values build from the key, sized by the bounds or else by info[3] and
                    // info[4].
                    if (info[0] == 0 || info[0] == -2) {
                        image = ImageUtils.loadImage(style.fontName, false,
                                rc != null ? rc.width : -1,
                                rc != null ? rc.height : -1,
                                -1, false, null);
                    } else {
                        image = CachedImageLoader.createImageFromKey(style.fontName,
                                rc != null ? rc.width : info[3],
                                rc != null ? rc.height : info[4], info);
                    }
                }
                if (image != null) {
                    ImageCache.getInstance().putImageByKey(key, image, false);
                }
            }
        }

        if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
            // level acts as a transparency: 20 keeps 80 percent opacity.
            if (style.level != 0) {
                image = ImageUtils.applyAlpha(image, ((float) (100 - style.level)) / 100.0f);
            }

            Rectangle bound = rc != null ? rc : new Rectangle(0, 0, image.getWidth(null), image.getHeight(null));
            // valign 3 stretches the image over the bounds with zero insets; other values tile it,
            // with the x and y offsets converted from points to pixels.
            if (style.valign == 3) {
                return createInsetTexturePaint(image, bound, 0, 0, 0, 0);
            } else {
                int tileX = (int) (style.x * DlgUtility.POINT_TO_PIXEL + 0.5f);
                int tileY = (int) (style.y * DlgUtility.POINT_TO_PIXEL + 0.5f);
                float scaleX = style.width;
                float scaleY = style.height;
                int scaleFlag = style.flags;
                int align = style.align;
                return createTiledPaint(image, bound,
                        tileX, tileY, scaleX, scaleY, scaleFlag, align);
            }
        }
        return null;
    }

    /**
     * 构建双色纹理 Paint
     *
     * @param colorPair ColorPair 对象
     * @return 纹理 Paint
     */
    public static Paint buildTexturePaint(ColorPairStyle colorPair) {
        // Two-color pattern from the pair's mode, fill and stroke colors, built as a non-printing
        // paint.
        Paint tile = TextureGridPanel.createPatternPaint(colorPair.mode, colorPair.fillColor, colorPair.strokeColor, false);
        return tile;
    }

    // ==================== int 属性 -554 ====================

    /**
     * 获取 int 属性值（属性 -554），无效值返回 -1
     */
    public static int getIntOrMinusOne554(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -554);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -554);
        }
        // Integer.MIN_VALUE reads as -1.
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 设置 int 属性值（属性 -554）
     */
    public static void setIntValue554(AttributeSet2 attrSet, int value) {
        StyleUtil.putAttrOnto(attrSet, -554, value);
    }

    // ==================== ImageObject 属性 0XB9 ====================

    /**
     * 获取 ImageObject2 对象（属性 0XB9）
     */
    public static ImageObject2 getDoorsObject(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, 185);
        } else {
            index = model.getAttrValueBetween(range, refEnd, 185);
        }
        // A negative index gives null.
        return index < 0
                ? null
                : (ImageObject2) model.getObjectFromModel(536870979, index);
    }

    /**
     * 获取字符串值
     *
     * @param model  CellFormat 模型
     * @param range 单元格范围
     * @return 字符串，可能为 null
     */
    public static String getStringValue(CellFormat model,  CellRef range,  CellRef refEnd) {
        // The 185 object's path wins; without it the string at 178 is read.
        ImageObject2 imageObj = getDoorsObject(model, range, refEnd);
        if (imageObj == null) {
            int index;
            if (refEnd == null) {
                index = model.getAttrValueOf(range, 178);
            } else {
                index = model.getAttrValueBetween(range, refEnd, 178);
            }
            return index < 0
                    ? null
                    : (String) model.getObjectFromModel(536870966, index);
        }
        return imageObj.resolvePicturePath();
    }

    /**
     * 设置 ImageObject2 对象（属性 0XB9）
     */
    public static void setStringValue(CellFormat model, AttributeSet2 attrSet, String value) {
        int index;
        // null or empty stores Integer.MIN_VALUE, which getDoorsObject's negative-index test reads
        // as no object.
        if (value == null || value.length() == 0) {
            index = Integer.MIN_VALUE;
        } else {
            index = model.getAttrTable().addObject(new ImageObject2(value), 536870979);
        }
        StyleUtil.putAttrOnto(attrSet, 185, index);
    }

    // ==================== float 属性 -546, -547, -548, -549 ====================

    /**
     * 获取 float 属性值（属性 -546），无效值返回 0
     */
    public static float getFloatOrZero546(CellFormat model,  CellRef range,  CellRef refEnd) {
        float value;
        if (refEnd == null) {
            value = model.getAttrValueOf(range, -546);
        } else {
            value = model.getAttrValueBetween(range, refEnd, -546);
        }
        // Thousandths, with the float form of Integer.MIN_VALUE read as 0; -548 and -549 below
        // read it as 1 instead.
        return value == -2.1474836E09F ? 0.0f : value / 1000.0f;
    }

    /**
     * 设置 float 属性值（属性 -546）
     */
    public static void setFloat546(AttributeSet2 attrSet, float value) {
        // value * 1000, truncated.
        StyleUtil.putAttrOnto(attrSet, -546, (int) (value * 10000.0f / 10.0f));
    }

    /**
     * 获取 float 属性值（属性 -547），无效值返回 0
     */
    public static float getFloatOrZero547(CellFormat model,  CellRef range,  CellRef refEnd) {
        float value;
        if (refEnd == null) {
            value = model.getAttrValueOf(range, -547);
        } else {
            value = model.getAttrValueBetween(range, refEnd, -547);
        }
        // Thousandths; unset reads as 0.
        return value == -2.1474836E09F ? 0.0f : value / 1000.0f;
    }

    /**
     * 设置 float 属性值（属性 -547）
     */
    public static void setFloat547(AttributeSet2 attrSet, float value) {
        // value * 1000, truncated.
        StyleUtil.putAttrOnto(attrSet, -547, (int) (value * 10000.0f / 10.0f));
    }

    /**
     * 获取 float 属性值（属性 -548），无效值返回 1.0
     */
    public static float getFloatOrOne548(CellFormat model,  CellRef range,  CellRef refEnd) {
        float value;
        if (refEnd == null) {
            value = model.getAttrValueOf(range, -548);
        } else {
            value = model.getAttrValueBetween(range, refEnd, -548);
        }
        // Thousandths; unset reads as 1.
        return value == -2.1474836E09F ? 1.0f : value / 1000.0f;
    }

    /**
     * 设置 float 属性值（属性 -548）
     */
    public static void setFloat548(AttributeSet2 attrSet, float value) {
        // value * 1000, truncated.
        StyleUtil.putAttrOnto(attrSet, -548, (int) (value * 10000.0f / 10.0f));
    }

    /**
     * 获取 float 属性值（属性 -549），无效值返回 1.0
     */
    public static float getFloatOrOne549(CellFormat model,  CellRef range,  CellRef refEnd) {
        float value;
        if (refEnd == null) {
            value = model.getAttrValueOf(range, -549);
        } else {
            value = model.getAttrValueBetween(range, refEnd, -549);
        }
        // Thousandths; unset reads as 1.
        return value == -2.1474836E09F ? 1.0f : value / 1000.0f;
    }

    /**
     * 设置 float 属性值（属性 -549）
     */
    public static void setFloat549(AttributeSet2 attrSet, float value) {
        // value * 1000, truncated.
        StyleUtil.putAttrOnto(attrSet, -549, (int) (value * 10000.0f / 10.0f));
    }

    // ==================== int 属性 -550 ~ -553 ====================

    /**
     * 获取 int 属性值（属性 -550），无效值返回 0
     */
    public static int getIntOrZero550(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -550);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -550);
        }
        // Integer.MIN_VALUE reads as 0.
        return index != Integer.MIN_VALUE ? index : 0;
    }

    /**
     * 设置 int 属性值（属性 -550）
     */
    public static void setIntValue550(AttributeSet2 attrSet, int value) {
        StyleUtil.putAttrOnto(attrSet, -550, value);
    }

    /**
     * 获取 int 属性值（属性 -551），无效值返回 0
     */
    public static int getIntOrZero551(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -551);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -551);
        }
        // Integer.MIN_VALUE reads as 0.
        return index != Integer.MIN_VALUE ? index : 0;
    }

    /**
     * 设置 int 属性值（属性 -551）
     */
    public static void setIntValue551(AttributeSet2 attrSet, int value) {
        StyleUtil.putAttrOnto(attrSet, -551, value);
    }

    /**
     * 设置 int 属性值（属性 -552）
     */
    public static void setIntValue552(AttributeSet2 attrSet, int value) {
        StyleUtil.putAttrOnto(attrSet, -552, value);
    }

    /**
     * 获取 int 属性值（属性 -552），小于 1 时返回 3
     */
    public static int getIntMinThree552(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -552);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -552);
        }
        // Any value below 1, the unset marker included, reads as 3.
        return index < 1 ? 3 : index;
    }

    /**
     * 设置 int 属性值（属性 -553）
     */
    public static void setIntValue553(AttributeSet2 attrSet, int value) {
        StyleUtil.putAttrOnto(attrSet, -553, value);
    }

    /**
     * 获取 int 属性值（属性 -553），无效值返回 0
     */
    public static int getIntOrZero553(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -553);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -553);
        }
        // Integer.MIN_VALUE reads as 0.
        return index != Integer.MIN_VALUE ? index : 0;
    }

    // ==================== int 属性 -559 及相关方法 ====================

    /**
     * 设置 int 属性值（属性 -559）
     */
    public static void setIntValue559(AttributeSet2 attrSet, int value) {
        StyleUtil.putAttrOnto(attrSet, -559, value);
    }

    /**
     * 获取 int 属性值（属性 -559），无效值返回 -1
     */
    public static int getIntOrMinusOne559(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -559);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -559);
        }
        // Integer.MIN_VALUE reads as -1.
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 获取 int 属性值（属性 -558），无效值返回 -1
     */
    public static int getIntOrMinusOne558(CellFormat model,  CellRef range) {
        // Reads a single cell; there is no range form.
        int index = model.getAttrValueOf(range, -558);
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 获取 ColorScheme shape
     */
    public static ColorScheme getShape558(CellFormat model,  CellRef range) {
        // Scheme from CellFormat.getBottomBorder.
        return model.getBottomBorder(range);
    }

    /**
     * 设置 int 和 ColorScheme shape（属性 -558 和 0XC5）
     */
    public static void setIndexAndShape558(AttributeSet2 attrSet, int index, ColorScheme shape) {
        StyleUtil.putAttrOnto(attrSet, -558, index);
        if (index != -1 && shape != null) {
            // The scheme goes to the current document's object pool and its index into 197; index
            // -1 or no scheme stores -1.
            StyleUtil.putAttrOnto(attrSet, 197, AppContext2.findContext(null).getDocument().getObjectPool().addObject(shape, 536870986));
        } else {
            StyleUtil.putAttrOnto(attrSet, 197, -1);
        }
    }

    /**
     * 设置 Color 属性值（属性 -557）
     */
    public static void setColor557(AttributeSet2 attrSet, Color value) {
        if (value == null) {
            // null stores Integer.MIN_VALUE + 1, which getColor557 reads as null.
            StyleUtil.putAttrOnto(attrSet, -557, -2147483647);
            return;
        }
        StyleUtil.putAttrOnto(attrSet, -557, value.getRGB());
    }

    /**
     * 获取 Color 属性值（属性 -557）
     */
    public static Color getColor557(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -557);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -557);
        }
        return index == -2147483647 ? null : ColorUtil.getColor(index);
    }

    /**
     * 获取 int 属性值（属性 -556），无效值返回 -1
     */
    public static int getIntOrMinusOne556(CellFormat model,  CellRef range) {
        // Reads a single cell; Integer.MIN_VALUE gives -1.
        int index = model.getAttrValueOf(range, -556);
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 获取 ColorScheme shape
     */
    public static ColorScheme getShape556(CellFormat model,  CellRef range) {
        // Scheme from CellFormat.getLeftBorder.
        return model.getLeftBorder(range);
    }

    /**
     * 设置 int 和 ColorScheme shape（属性 -556 和 0XC6）
     */
    public static void setIndexAndShape556(AttributeSet2 attrSet, int index, ColorScheme shape) {
        StyleUtil.putAttrOnto(attrSet, -556, index);
        if (index != -1 && shape != null) {
            // Same pooling as setIndexAndShape558, under key 198.
            StyleUtil.putAttrOnto(attrSet, 198, AppContext2.findContext(null).getDocument().getObjectPool().addObject(shape, 536870986));
        } else {
            StyleUtil.putAttrOnto(attrSet, 198, -1);
        }
    }

    /**
     * 设置 Color 属性值（属性 -555）
     */
    public static void setColor555(AttributeSet2 attrSet, Color value) {
        if (value == null) {
            // null stores Integer.MIN_VALUE + 1, which getColor555 reads as null.
            StyleUtil.putAttrOnto(attrSet, -555, -2147483647);
            return;
        }
        StyleUtil.putAttrOnto(attrSet, -555, value.getRGB());
    }

    /**
     * 获取 Color 属性值（属性 -555）
     */
    public static Color getColor555(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -555);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -555);
        }
        // Integer.MIN_VALUE + 1 reads as null.
        return index == -2147483647 ? null : ColorUtil.getColor(index);
    }

    // ==================== Color 属性 -524 ====================

    /**
     * 获取 Color 属性值（属性 -524）
     */
    public static Color getColor524(CellFormat model,  CellRef range,  CellRef refEnd) {
        // Reads only refEnd's raw attributes, so refEnd must be non-null here and range is not
        // consulted.
        int index = model.getAttrValue(refEnd.getRawAttributes(model.getModel()), -524);
        return index == -2147483647 ? null : ColorUtil.getColor(index);
    }

    /**
     * 设置 Color 属性值（属性 -524）
     */
    public static void setColor524(AttributeSet2 attrSet, Color value) {
        if (value == null) {
            // null stores Integer.MIN_VALUE + 1, which getColor524 reads as null.
            StyleUtil.putAttrOnto(attrSet, -524, -2147483647);
            return;
        }
        StyleUtil.putAttrOnto(attrSet, -524, value.getRGB());
    }

    // ==================== int 属性 -663 及 ColorScheme 0XCD ====================

    /**
     * 获取 int 属性值（属性 -663），无效值返回 -1
     */
    public static int getIntOrMinusOne663(CellFormat model,  CellRef range,  CellRef refEnd) {
        // Reads refEnd's raw attributes like getColor524, so refEnd must be non-null.
        int index = model.getAttrValue(refEnd.getRawAttributes(model.getModel()), -663);
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 获取 ColorScheme shape（属性 0XCD）
     */
    public static ColorScheme getShape663(CellFormat model,  CellRef range,  CellRef refEnd) {
        // Scheme object 205 from refEnd's raw attributes.
        return model.getSchemeAttr(refEnd.getRawAttributes(model.getModel()), 205);
    }

    /**
     * 设置 int 和 ColorScheme shape（属性 -663 和 0XCD）
     */
    public static void setIndexAndShape663(AttributeSet2 attrSet, int index, ColorScheme shape) {
        StyleUtil.putAttrOnto(attrSet, -663, index);
        if (index != -1 && shape != null) {
            // Same pooling as setIndexAndShape558, under key 205.
            StyleUtil.putAttrOnto(attrSet, 205, AppContext2.findContext(null).getDocument().getObjectPool().addObject(shape, 536870986));
        } else {
            StyleUtil.putAttrOnto(attrSet, 205, -1);
        }
    }

    // ==================== float 属性 -525 ====================

    /**
     * 获取 float 属性值（属性 -525，自动除以 1000）
     */
    public static float getFloat525(CellFormat model,  CellRef range,  CellRef refEnd) {
        // refEnd's raw -525 divided by 1000, with no unset check.
        return model.getAttrValue(refEnd.getRawAttributes(model.getModel()), -525) / 1000.0f;
    }

    /**
     * 设置 float 属性值（属性 -525）
     */
    public static void setFloat525(AttributeSet2 attrSet, float value) {
        // value * 1000, truncated.
        StyleUtil.putAttrOnto(attrSet, -525, (int) (value * 10000.0f / 10.0f));
    }

    // ==================== int 属性 -526 ====================

    /**
     * 获取 int 属性值（属性 -526），无效值返回 0
     */
    public static int getIntOrZero526(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -526);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -526);
        }
        // Integer.MIN_VALUE reads as 0.
        return index != Integer.MIN_VALUE ? index : 0;
    }

    /**
     * 设置 int 属性值（属性 -526）
     */
    public static void setIntValue526(AttributeSet2 attrSet, int value) {
        StyleUtil.putAttrOnto(attrSet, -526, value);
    }

    // ==================== Color 属性 -527 ====================

    /**
     * 获取 Color 属性值（属性 -527）
     */
    public static Color getColor527(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index;
        if (refEnd == null) {
            index = model.getAttrValueOf(range, -527);
        } else {
            index = model.getAttrValueBetween(range, refEnd, -527);
        }
        // Integer.MIN_VALUE + 1 reads as null.
        return index == -2147483647 ? null : ColorUtil.getColor(index);
    }

    /**
     * 设置 Color 属性值（属性 -527）
     */
    public static void setColor527(AttributeSet2 attrSet, Color value) {
        if (value == null) {
            // null stores Integer.MIN_VALUE + 1, which getColor527 reads as null.
            StyleUtil.putAttrOnto(attrSet, -527, -2147483647);
            return;
        }
        StyleUtil.putAttrOnto(attrSet, -527, value.getRGB());
    }

    // ==================== int 属性 -612 及 ColorScheme 0XC9 ====================

    /**
     * 获取 int 属性值（属性 -612），无效值返回 -1
     */
    public static int getIntOrMinusOne612(CellFormat model,  CellRef range) {
        int index = model.getAttrValueOf(range, -612);
        // Reads a single cell; Integer.MIN_VALUE gives -1.
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 获取 ColorScheme shape
     */
    public static ColorScheme getShape612(CellFormat model,  CellRef range) {
        // Scheme from CellFormat.getShapeScheme.
        return model.getShapeScheme(range);
    }

    /**
     * 设置 int 和 ColorScheme shape（属性 -612 和 0XC9）
     */
    public static void setIndexAndShape612(AttributeSet2 attrSet, int index, ColorScheme shape) {
        StyleUtil.putAttrOnto(attrSet, -612, index);
        if (index != -1 && shape != null) {
            // Same pooling as setIndexAndShape558, under key 201.
            StyleUtil.putAttrOnto(attrSet, 201, AppContext2.findContext(null).getDocument().getObjectPool().addObject(shape, 536870986));
        } else {
            StyleUtil.putAttrOnto(attrSet, 201, -1);
        }
    }

    /*
     * The names that the callers use for the fill attributes above.
     */

}
