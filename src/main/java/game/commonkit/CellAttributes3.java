package game.commonkit;

import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import app.shape.draw.ArrayUtils2;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.ImageObject2;
import emo.doors.ShortPairBuffer;
import java.awt.Color;

/**
 * Static helpers that read and write fill attributes of an attribute table.
 */
public class CellAttributes3 {
    public static final int MAX_SCHEME_COLOR_INDEX = 11;

    public static int setFillVisible(AttrTable table, int row, int col, boolean flag)
    {
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return table.setAttribute(row, index, -233, flag ? 1 : 0);
    }

    public static int getFillVisible(AttrTable table, int row, int col)
    {
        int k =AttrStyleApplier.findAttributeInRange(table, row, col, -233);
        return DoorsUtil.isValid(k) ? k : -1;
    }

    public static boolean isFillVisible(AttrTable table, int row, int col)
    {
        if(getFillVisible(table, row, col) == 1)
            return true;
        return false;
    }

    public static int setPatternFill(AttrTable table, int row, int col, boolean flag)
    {

        // The brush reference (193) is removed first, and the index that removal returns is the
        // one used for the following writes.
        int brushIndex = table.removeAttribute(row, col, 193);
        if(flag)
        {
            ShortPairBuffer buffer = table.newAttrBuffer();
            buffer.put(-233, 1);
            buffer.put(-480, 1);
            // Turning the pattern on also makes the fill visible (-233 = 1) in the same buffer
            // write.
            return buffer.applyTo(row, AttrStyleApplier.readFlagState(table, row, brushIndex));
        }
        else
        {
            // Turning the pattern off only clears -480; fill visibility is left as it was.
            return table.setAttribute(row, AttrStyleApplier.readFlagState(table, row, brushIndex), -480, 0);
        }

    }

    public static boolean isPatternFill(AttrTable table, int row, int col)
    {
        int k = table.getAttribute(row, col, -480);
        if(k == 1)
            return true;
        return false;
    }

    public static int setTransparency(AttrTable table, int row, int col, int value)
    {
        return table.setAttribute(row, col, -232, value);
    }

    public static int getTransparency(AttrTable table, int row, int col)
    {
        int k = AttrStyleApplier.findAttributeInRange(table, row, col, -232);
        return DoorsUtil.isValid(k) ? k : 0;
    }
    public static int getThemedTransparency(AttrTable table, int row, int col, ColorPalette cp, int[] colorMapping)
    {
        int k = AttrStyleApplier.findAttributeInRange(table, row, col, -232);
        if(DoorsUtil.isValid(k))
            return k;
        else
            return 0;
    }

    public static int getFillType(AttrTable table, int row, int col)
    {
        return AttrStyleApplier.findAttributeInRange(table, row, col, -231);
    }

    public static int setAutoFill(AttrTable table, int row, int col, boolean flag)
    {
        ShortPairBuffer buffer = table.newAttrBuffer();
        if(flag)
        {
            buffer.put(-233, 1);
            buffer.put(-480, 0);
            // Switching to automatic fill also forces the fill visible, clears the pattern flag
            // and resets the fill type to -1, all applied in one buffer write.
            buffer.put(-231, -1);
        }
        // Attribute -104 is written in both cases, but the other fill attributes are only reset
        // when the flag is turned on.
        buffer.put(-104, flag ? 1 : 0);
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return buffer.applyTo(row, index);
    }

    public static boolean isAutoFill(AttrTable table, int row, int col)
    {
        if(AttrStyleApplier.findAttributeInRange(table, row, col, -104) == 1)
            return true;
        return false;
    }

    public static int setSchemeColor(AttrTable table, int row, int col, int k, ColorScheme colorscheme)
    {
        // only indices 0..11, taken as a short, refer to scheme colors
        int j = k;
        // Narrowing to a short keeps only the low 16 bits, so for example 65537 becomes 1 and
        // counts as scheme index 1, while 32768 becomes -32768 and fails the range check.
        if(j >= 0)
            j = (short)j;
        boolean flag;
        // The bound 11 matches MAX_SCHEME_COLOR_INDEX; indices 0..11 take the scheme branch,
        // anything else clears the scheme reference and index instead.
        if(j < 0 || j > 11)
        {
            flag = false;
        } else
        {
            flag = true;
        }
        if(flag)
        {
            ShortPairBuffer buffer = table.newAttrBuffer();
            buffer.put(-233, 1);
            buffer.put(-480, 0);
            buffer.put(-231, -1);
            buffer.put(-104, 0);
            // The unnarrowed k is stored, not the short value j that passed the range check.
            buffer.put(-230, k);
            // A scheme object is stored only when both k and colorscheme are usable; otherwise
            // attribute 193 is reset to -1 so a previous scheme does not stay attached.
            if(k != -1 && colorscheme != null)
            {
                buffer.put(193, table.addObject(colorscheme, 0x2000004A));
            } else
            {
                buffer.put(193, 0xffffffff);
            }
            // When col is -1 the buffer is applied to -1 directly, without passing it through
            // readFlagState first.
            return col != -1 ? buffer.applyTo(row, AttrStyleApplier.readFlagState(table, row, col)) : buffer.applyTo(row, col);
        } else
        {
            // Out-of-range index: attribute 193 is cleared first, and the index it returns is then
            // passed through readFlagState before -230 is reset to -1, so the second write lands
            // on the updated entry.
            int i1 = table.setAttribute(row, col, 193, -1);
            int j1 = AttrStyleApplier.readFlagState(table, row, i1);
            return table.setAttribute(row, j1, -230, -1);
        }
    }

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
            ShortPairBuffer buffer = table.newAttrBuffer();
            buffer.put(-233, 1);
            buffer.put(-480, 0);
            buffer.put(-231, -1);
            buffer.put(-104, 0);
            buffer.put(-230, k);
            buffer.put(193, 0xffffffff);
            return buffer.applyTo(row, AttrStyleApplier.readFlagState(table, row, col));
        } else
        {
            int i1 = table.setAttribute(row, col, 193, -1);
            int j1 = AttrStyleApplier.readFlagState(table, row, i1);
            return table.setAttribute(row, j1, -230, -1);
        }
    }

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
            ShortPairBuffer buffer = table.newAttrBuffer();
            buffer.put(-233, 1);
            buffer.put(-480, 0);
            buffer.put(-231, -1);
            buffer.put(-104, 0);
            buffer.put(-230, k);
            buffer.put(193, 0xffffffff);
            if(color != null)
                buffer.put(-229, color.getRGB());
            return buffer.applyTo(row, AttrStyleApplier.readFlagState(table, row, col));
        } else
        {
            int i1 = table.setAttribute(row, col, 193, -1);
            int j1 = AttrStyleApplier.readFlagState(table, row, i1);
            return table.setAttribute(row, j1, -230, -1);
        }
    }

    public static int getSchemeColorIndex(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -230);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    public static int setFillColor(AttrTable table, int row, int col, Color color)
    {
        ShortPairBuffer buffer = table.newAttrBuffer();
        // A null color only hides the fill and leaves the stored color values untouched; a
        // non-null color resets the scheme index, brush and fill type so the plain RGB value is
        // the one that applies.
        if(color == null)
        {
            buffer.put(-233, 0);
        } else
        {
            buffer.put(-233, 1);
            buffer.put(-480, 0);
            buffer.put(-231, -1);
            buffer.put(-529, -1);
            buffer.put(-104, 0);
            buffer.put(-230, -1);
            buffer.put(193, 0xffffffff);
            buffer.put(-229, color.getRGB());
        }
        int i = AttrStyleApplier.readFlagState(table, row, col);
        return buffer.applyTo(row, i);
    }
    public static Color getFillColor(AttrTable table, int row, int col)
    {
        int k = AttrStyleApplier.findAttributeInRange(table, row, col, -229);
        return DoorsUtil.isValid(k)? ColorUtil2.colorFromIndex(k): null;
    }
    public static Color resolveFillColor(AttrTable table, int row, int col, ColorPalette cp, int[] colorMapping)
    {
        int k = getSchemeColorIndex(table, row, col);
        Color p;
        // The scheme index is only used when a palette is given; with no palette, or no index
        // (-1), the stored RGB value in -229 is used, and the result is null if none is stored.
        if(k == -1 || cp == null)
        {
            int j = AttrStyleApplier.findAttributeInRange(table, row, col, -229);
            p = DoorsUtil.isValid(j) ? ColorUtil.toColor(j, true) : null;
        } else
        {
            Color color1 = cp.getMappedColor(colorMapping, k);
            p = AttrStyleApplier.applyFullOpacity(table, row, col, color1);
        }
        return p;
    }

    public static int getFillKind(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -228);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    public static int getForeColorIndex(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -226);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    public static ColorScheme getForeScheme(AttrTable table, int row, int col)
    {
        ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
        return cs != null ? cs.getPart(0) : null;
    }

    public static Color getForeColor(AttrTable table, int row, int col)
    {
        int index = AttrStyleApplier.findAttributeInRange(table, row, col, -208);
        return DoorsUtil.isValid(index) ? ColorUtil2.colorFromIndex(index) : null;
    }

    public static int getPatternStyle(AttrTable table, int row, int col)
    {
        int index = AttrStyleApplier.findAttributeInRange(table, row, col, -207);
        return DoorsUtil.isValid(index) ? index : -1;
    }

    public static int getBackColorIndex(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -225);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    public static ColorScheme getBackScheme(AttrTable table, int row, int col)
    {
        ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
        return cs != null ? cs.getPart(1) : null;
    }

    public static Color getBackColor(AttrTable table, int row, int col)
    {
        int index = AttrStyleApplier.findAttributeInRange(table, row, col, -206);
        return DoorsUtil.isValid(index) ? ColorUtil2.colorFromIndex(index) : null;
    }

    public static int getShadingStyle(AttrTable table, int row, int col)
    {
        int j = AttrStyleApplier.findAttributeInRange(table, row, col, -227);
        return DoorsUtil.isValid(j) ? j : -1;
    }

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

    public static Color[] resolveColors(AttrTable table, int row, int col, ColorPalette cp, int[] colorMapping)
    {
        Color colors[] = null;
        // Lookup order: the entry's own colors first, then the entries referenced by attributes
        // 195, -32765, -32766 and 0xffff8001, in that order; the first non-null result wins.
        colors = resolveOwnColors(table, row, col, cp, colorMapping);
        if(colors == null)
        {
            int i1 = AttrStyleApplier.findAttributeAt(table, row, col, 195);
            if(DoorsUtil.isValid(i1))
                colors = resolveOwnColors(table, 0x1000004B, i1, cp, colorMapping);
        }
        if(colors == null)
        {
            int i2 = AttrStyleApplier.findAttributeAt(table, row, col, -32765);
            if(DoorsUtil.isValid(i2))
                colors = resolveColors(table, 0x0C00000A, i2, cp, colorMapping);
        }
        if(colors == null)
        {
            int j2 = AttrStyleApplier.findAttributeAt(table, row, col, -32766);
            if(DoorsUtil.isValid(j2))
                colors = resolveColors(table, 0x04000009, j2, cp, colorMapping);
        }
        if(colors == null)
        {
            int k2 = AttrStyleApplier.findAttributeAt(table, row, col, 0xffff8001);
            if(DoorsUtil.isValid(k2))
                colors = resolveColors(table, 8, k2, cp, colorMapping);
        }
        return colors;
    }

    private static Color[] resolveOwnColors(AttrTable table, int row, int col, ColorPalette cp, int[] colorMapping)
    {
        Color colors[] = null;
        int i = AttrStyleApplier.findAttributeAt(table, row, col, -230);
        int j = i;
        // A negative value is kept as is, so the -1 marker and other negative values stay outside
        // the scheme range; only non-negative values are narrowed to a short before the 0..11
        // check.
        if(j >= 0)
            j = (short)j;
        if(cp != null && j >= 0 && j < 12)
            colors = AttrStyleApplier.applyOpacityToColors(table, row, col, cp.getMappedColor(colorMapping, i));
        if(colors == null)
        {
            int j1 = AttrStyleApplier.findAttributeAt(table, row, col, 194);
            int indices[] = null;
            if(DoorsUtil.isValid(j1))
                indices = (int[])table.getObject(0x20000037, j1);
            int[] values = null;
            int k = AttrStyleApplier.findAttributeAt(table, row, col, 112);
            if(DoorsUtil.isValid(k))
                values = (int[])table.getObject(0x20000037, k);
            // Per-part indices take priority over raw values; a part whose index is -1 is read
            // from values at the same position, so values must be at least as long as indices in
            // that case.
            if(cp != null && indices != null && indices.length > 0)
            {
                colors = new Color[indices.length];
                for(int l = 0; l < indices.length; l++)
                    if(indices[l] != -1)
                        colors[l] = AttrStyleApplier.applyOpacityAt(table, row, col, cp.getMappedColor(colorMapping, indices[l]), l, true);
                    else
                        colors[l] = ColorUtil.toColor(values[l], true);

            }
            if(colors == null && values != null && values.length > 0)
            {
                // i is reused here as the array length, overwriting the scheme index read above.
                colors = new Color[i = values.length];
                for(int i1 = 0; i1 < i; i1++)
                    colors[i1] = ColorUtil.toColor(values[i1], true);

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
        int[] indices = (int[]) AttrStyleApplier.findObjectAttribute(table, row, col, 194, 0x20000037);
        if (indices != null) {
            return indices;
        }
        int autoColor = getSchemeColorIndex(table, row, col);
        if (autoColor != -1) {
            ColorScheme scheme = AttrStyleApplier.getBrushAt(table, row, col);
            // A single scheme index is spread over every part only when the brush has more than
            // one part; otherwise the fore and back indices (-226, -225) are used.
            if (scheme != null && scheme.getPartCount() > 1) {
                indices = new int[scheme.getPartCount()];
                ArrayUtils2.fillInts(indices, autoColor);
                return indices;
            }
        }
        int first = AttrStyleApplier.findAttributeInRange(table, row, col, -226);
        int second = AttrStyleApplier.findAttributeInRange(table, row, col, -225);
        if (DoorsUtil.isValid(second)) {
            // With a back index present the result always has two entries, and the missing fore
            // index is given as -1.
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
        return table.setAttribute(row, col, 208, values != null ? table.addObject(values, 0x20000037) : -1);
    }

    public static int[] getTransparencies(AttrTable table, int row, int col)
    {

        int[] patterns = (int[]) AttrStyleApplier.findObjectAttribute(table, row, col, 208, 0x20000037);
        return patterns;
    }

    public static int[] getColorValues(AttrTable table, int row, int col)
    {

        int[] values = (int[])AttrStyleApplier.findObjectAttribute(table, row, col, 112, 0x20000037);
        return values;
    }

    public static int[] resolveColorValues(AttrTable table, int row, int col, ColorPalette cp, int[] colorMapping)
    {

        int[] result = null;
        Color colors[] = null;
        colors = resolveColors(table, row, col, cp, colorMapping);
        if(colors != null && colors.length > 0)
        {
            int[] values = new int[colors.length];
            for(int k = 0; k < colors.length; k++)
            {
                // Alpha is shifted into the top byte and ORed with getRGB, which already carries
                // alpha in those bits, so the value equals getRGB.
                values[k] = colors[k].getAlpha() << 24 | colors[k].getRGB();
            }
            result = values;
        }
        return result;
    }

    public static int[] getTransparencyValues(AttrTable table, int row, int col)
    {
        int[] values = null;
        int i = getFillKind(table, row, col);

        // Fill kind 2 uses the per-stop transparency list; if none is stored, each stop's
        // transparency is derived from the alpha in its color value.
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
                        Color color = ColorUtil.toColor(colorValues[k], true);
                        // Alpha 0..255 is scaled to 0..100 with rounding; for example alpha 128
                        // gives 50.7, rounded to 51, so the transparency is 100 - 51 = 49.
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

    public static ColorScheme[] getSchemes(AttrTable table, int row, int col)
    {
        ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
        return cs != null ? cs.getParts() : null;
    }
    public static float[] copyGradientPositions(AttrTable table, int row, int col, float target[])
    {
        float positions[] = (float[])AttrStyleApplier.findObjectAttribute(table, row, col, 99, 0x20000038);
        if(positions == null)
        {
            positions = AttrStyleApplier.getBrushFloats(table, row, col);
        }
        if(positions == null)
            return null;
        // The caller's array is reused only when its length matches exactly; otherwise a new copy
        // is returned, so the stored positions are never handed out directly.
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
        return copyGradientPositions(table, row, col, (float[])null);
    }

    public static int getEndTransparency(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -223);
        return DoorsUtil.isValid(i) ? i : 0;
    }

    public static int setGradientAngle(AttrTable table, int row, int col, int k)
    {
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return table.setAttribute(row, index, -222, k);
    }

    public static int getGradientAngle(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -222);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    public static int setGradientFocus(AttrTable table, int row, int col, int k)
    {
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return table.setAttribute(row, index, -221, k);
    }

    public static int getGradientFocus(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -221);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    public static int getGradientVariant(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -220);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    public static String getPictureName(AttrTable table, int row, int col)
    {

        return (String)AttrStyleApplier.findObjectAttribute(table, row, col, 117, 0x20000036);
    }

    public static ImageObject2 getPictureObject(AttrTable table, int row, int col)
    {
        return (ImageObject2) AttrStyleApplier.findObjectAttribute(table, row, col, 169, 0x20000043);
    }

    public static String getPicturePath(AttrTable table, int row, int col)
    {
        ImageObject2 imageObject2 = getPictureObject(table, row, col);
        return imageObject2 == null ? (String) AttrStyleApplier.findObjectAttribute(table, row, col, 118, 0x20000036) : imageObject2.resolvePicturePath();
    }

    public static int setPictureMode(AttrTable table, int row, int col, int k)
    {
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return table.setAttribute(row, index, -219, k);
    }

    public static int getPictureMode(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -219);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    public static int getPrimaryColorIndex(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -218);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    public static ColorScheme getPrimaryScheme(AttrTable table, int row, int col)
    {
        ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
        return cs != null ? cs.getPart(0) : null;
    }

    public static int setPrimaryColor(AttrTable table, int row, int col, Color color)
    {

        if(color != null)
        {
            ShortPairBuffer buffer = table.newAttrBuffer();
            buffer.put(-218, -1);
            buffer.put(-217, color.getRGB());
            // When col is -1 the brush is cleared outright; otherwise only part 0 is removed from
            // the current brush, and the brush is cleared once no parts remain.
            if(col != -1)
            {
                ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
                if(cs != null)
                {
                    // If the entry has no brush, attribute 193 is not written at all and keeps
                    // whatever value it had.
                    ColorScheme newCs = cs.withoutPart(0, true);
                    if(newCs == null)
                        buffer.put(193, 0xffffffff);
                    else
                        buffer.put(193, table.addObject(newCs, 0x2000004A));
                }
            } else
            {
                buffer.put(193, 0xffffffff);
            }
            int index = AttrStyleApplier.readFlagState(table, row, col);
            return buffer.applyTo(row, index);
        } else
        {
            int index = AttrStyleApplier.readFlagState(table, row, col);
            // A null color removes only the stored primary RGB value; the primary scheme index and
            // brush are left alone.
            return table.removeAttribute(row, index, -217);
        }
    }

    public static Color getPrimaryColor(AttrTable table, int row, int col)
    {
        int k = AttrStyleApplier.findAttributeInRange(table, row, col, -217);
        return DoorsUtil.isValid(k) ? ColorUtil2.colorFromIndex(k) : null;
    }

    public static int getSecondaryColorIndex(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -216);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    public static ColorScheme getSecondaryScheme(AttrTable table, int row, int col)
    {
        ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
        return cs != null ? cs.getPart(1) : null;
    }

    public static int setSecondaryColor(AttrTable table, int row, int col, Color color)
    {

        if(color != null)
        {
            ShortPairBuffer buffer = table.newAttrBuffer();
            buffer.put(-216, -1);
            buffer.put(-215, color.getRGB());
            if(col != -1)
            {
                ColorScheme cs = AttrStyleApplier.getBrushAt(table, row, col);
                if(cs != null)
                {
                    // Same rule as the primary color, but for part 1 of the brush.
                    ColorScheme newCs = cs.withoutPart(1, true);
                    if(newCs == null)
                        buffer.put(193, 0xffffffff);
                    else
                        buffer.put(193, table.addObject(newCs, 0x2000004A));
                }
            } else
            {
                buffer.put(193, 0xffffffff);
            }
            int index = AttrStyleApplier.readFlagState(table, row, col);
            return buffer.applyTo(row, index);
        } else
        {
            int index = AttrStyleApplier.readFlagState(table, row, col);
            return table.removeAttribute(row, index, -215);
        }

    }

    public static Color getSecondaryColor(AttrTable table, int row, int col)
    {
        int k = AttrStyleApplier.findAttributeInRange(table, row, col, -215);
        return DoorsUtil.isValid(k) ? ColorUtil2.colorFromIndex(k) : null;
    }

    public static ImageObject2 getTextureObject(AttrTable table, int row, int col)
    {
        return (ImageObject2) AttrStyleApplier.findObjectAttribute(table, row, col, 168, 0x20000043);
    }

    public static String getTexturePath(AttrTable table, int row, int col)
    {
        ImageObject2 imageObject2 = getTextureObject(table, row, col);
        return imageObject2 == null ? (String) AttrStyleApplier.findObjectAttribute(table, row, col, 116, 0x20000036) : imageObject2.resolvePicturePath();
    }

    public static int setTileMode(AttrTable table, int row, int col, int k)
    {
        int index = AttrStyleApplier.readFlagState(table, row, col);
        return table.setAttribute(row, index, -214, k);
    }

    public static int getTileMode(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -214);
        // With no stored tile mode the result is 3 rather than the -1 used by the other getters.
        return DoorsUtil.isValid(i) ? i : 3;
    }

    public static int getRotateWithShape(AttrTable table, int row, int col)
    {
        int i = AttrStyleApplier.findAttributeInRange(table, row, col, -213);
        return DoorsUtil.isValid(i) ? i : -1;
    }

    public static boolean isRotateWithShape(AttrTable table, int row, int col)
    {
        if(getRotateWithShape(table, row, col) == 1)
            return true;
        return false;
    }

    public static int setSolidFill(AttrTable table, int row, int col, boolean flag, int k, Color color, int l)
    {
        return setSolidFillWithScheme(table, row, col, flag, k, ((ColorScheme) (null)), color, l);
    }

    public static int setSolidFillWithScheme(AttrTable table, int row, int col, boolean flag, int k,
                         ColorScheme colorscheme, Color color, int l)
    {
        ShortPairBuffer buffer = table.newAttrBuffer();
        buffer.put(-233, 1);
        buffer.put(-480, 0);
        buffer.put(-231, -1);
        buffer.put(-529, -1);
        buffer.put(-232, l);
        int i1;
        if(flag)
        {
            buffer.put(-104, 1);
            // Automatic fill writes only the shared attributes plus the auto flag; the scheme
            // index, color and brush are left as they were.
            i1 = buffer.applyTo(row, AttrStyleApplier.readFlagState(table, row, col));
        } else
        {
            buffer.put(-104, 0);
            buffer.put(-230, k);
            if(color != null)
                buffer.put(-229, color.getRGB());
            if(colorscheme != null && k >= 0)
            {
                buffer.put(193, table.addObject(colorscheme, 0x2000004A));
            } else
            {
                buffer.put(193, 0xffffffff);
            }
            // Unlike the automatic branch, this write uses col directly without readFlagState.
            i1 = buffer.applyTo(row, col);
            // With no scheme index and no color, any earlier RGB value is removed so no stale
            // color remains.
            if(k == -1 && color == null)
            {
                int index = AttrStyleApplier.readFlagState(table, row, i1);
                i1 = table.removeAttribute(row, index, -229);
            }
        }
        return i1;
    }

    public static int setPatternStyleFill(AttrTable table, int row, int col, int k, ColorScheme colorscheme, Color color, int l, int i1, int j1, int k1, int l1)
    {

        ShortPairBuffer buffer = table.newAttrBuffer();
        buffer.put(-233, 1);
        buffer.put(-480, 0);
        buffer.put(-231, 0);
        buffer.put(-529, -1);
        buffer.put(-104, 0);
        buffer.put(-228, 0);
        buffer.put(-226, k);
        if(k >= 0)
        {
            if(colorscheme != null)
                buffer.put(193, table.addObject(colorscheme, 0x2000004A));
            else
                buffer.put(193, 0xffffffff);
        } else
        {
            buffer.put(193, 0xffffffff);
        }
        // The fore RGB value is only stored when there is no fore scheme index, so an index always
        // takes precedence over a plain color.
        if(k == -1 && color != null)
            buffer.put(-208, color.getRGB());
        buffer.put(-207, l);
        buffer.put(-232, i1);
        buffer.put(-223, j1);
        buffer.put(-222, k1);
        buffer.put(-221, l1);
        int i = buffer.applyTo(row, AttrStyleApplier.readFlagState(table, row, col));
        // With neither a fore index nor a color, the old fore RGB value is removed after the
        // write, using the index the write returned.
        if(k == -1 && color == null)
        {
            i = table.removeAttribute(row, i, -208);
        }
        return i;

    }

}
