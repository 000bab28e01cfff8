package emo.commonkit;

import emo.doors.AttrTable;
import emo.ebeans.UIConstants;

import emo.commonkit.image.FormatTable;
import emo.dialog.texture.GradientFillPaint;
import emo.dialog.texture.MultiStopGradientPaint;
import app.props.ColorScheme;
import app.chart.style.ColorPalette;
import app.shape.draw.ShapeUtil;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.Arrays;

/**
 * 形状属性解析工具类（颜色、渐变、纹理画笔等）。
 */


public class LeaderResolver {

    /**
     * Builds a two-color or multi-stop GradientFillPaint from the attribute entry. Returns null
     * when the variant is outside 0..3 or when multi-color mode finds no colors.
     */
    private static final Paint buildGradientPaint(AttrTable table, int id, int j, Rectangle r, boolean flag,
                                                   ColorPalette pal, int colorBase, boolean darkEdge,
                                                   boolean isDrawing, int[] gndsrefs) {
        int ft = getGradientVariant(table, id, j);
        if (ft < 0 || ft > 3) {
            return null;
        }
        final float[] framePaths = getFloatArrayDefault(table, id, j);
        float[] stops = framePaths != null ? framePaths : new float[]{0.5F};
        Color[] colors = null;
        int cr;
        int cg;
        int fillMode = getVerticalAlign(table, id, j);
        switch (fillMode) {
            case 2: {
                colors = getColorArrayWithPalette(table, id, j, pal, gndsrefs);
                if (colors == null) {
                    return null;
                }
                int cc = colors.length;
                for (int i = 0; i < cc; i++) {
                    colors[i] = toDisplayColor(colors[i], colorBase);
                }
                float sum = 0.0F;
                for (int i = 0; i < stops.length; i++) {
                    sum += stops[i];
                }
                // Stops hold segment widths that should add up to 1. When they don't, the
                // remainder becomes one more segment that repeats the last color, so stops and
                // colors grow together. For example, {0.3, 0.3} gains a segment of 0.4.
                if (Math.abs(sum - 1.0F) > 0.0001D) {
                    float[] newStops = new float[stops.length + 1];
                    for (int i = 0; i < stops.length; i++) {
                        newStops[i] = stops[i];
                    }
                    newStops[newStops.length - 1] = 1.0F - sum;
                    stops = newStops;

                    Color[] newColors = new Color[colors.length + 1];
                    for (int i = 0; i < colors.length; i++) {
                        newColors[i] = colors[i];
                    }
                    // This copies the color that was the last one before the array grew. The
                    // gradient holds that color across the added remainder.
                    newColors[newColors.length - 1] = newColors[newColors.length - 2];
                    colors = newColors;
                }
                break;
            }
            case 0:
            case 1: {
                stops = new float[]{0.5F};
                colors = new Color[2];
                colors[0] = resolveColor(table, id, j, pal, colorBase, gndsrefs);
                if (colors[0] == null) {
                    colors[0] = Color.BLACK;
                }
                if (fillMode == 0) {
                    colors[1] = toDisplayColor(
                            ColorUtil2.adjustBrightness(
                                    resolveColor(table, id, j, pal, 0, gndsrefs),
                                    getTopWidth(table, id, j)),
                            colorBase);
                } else {
                    colors[1] = resolveBottomBorderColor(table, id, j, pal, colorBase, gndsrefs);
                }
                if (colors[1] == null) {
                    colors[1] = Color.WHITE;
                }
                if (darkEdge) {
                    colors[0] = ChartUtils.getShadowColor(colors[0]);
                    colors[1] = ChartUtils.getShadowColor(colors[1]);
                }
                break;
            }
            default:
                break;
        }
        // Transparency percentages map to alpha with 0% giving 255 and 100% giving 0. For example,
        // 40% gives 255 - 102 = 153. The clamp below keeps out-of-range percentages inside 0..255.
        int alphaStart = 255 - (getAlignment(table, id, j) * 255) / 100;
        int alphaEnd = 255 - (getAlphaValue(table, id, j) * 255) / 100;
        cr = alphaStart < 0 ? 0 : (alphaStart > 255 ? 255 : alphaStart);
        cg = alphaEnd < 0 ? 0 : (alphaEnd > 255 ? 255 : alphaEnd);
        // If fillMode is neither 0, 1 nor 2, colors is still null here and this line throws a
        // NullPointerException.
        int colorCount = colors.length;
        if (colorCount > 2) {
            // With more than two colors, alpha is spread linearly starting from the end alpha
            // (cg), with integer division. For example, cr=255, cg=0 and 4 colors gives a step of
            // 85, so the alphas are 0, 85, 170, 255.
            int step = (cr - cg) / (colorCount - 1);
            for (int i = 0; i < colorCount; i++) {
                if (colors[i] == null) {
                    colors[i] = Color.WHITE;
                }
                colors[i] = ColorUtil.argb(
                        colors[i].getRed(),
                        colors[i].getGreen(),
                        colors[i].getBlue(),
                        cg + i * step);
            }
        } else {
            // Alpha 255 means opaque, so the color is left as it is. This also avoids allocating a
            // new Color.
            if (cr != 255 && colors[0] != null) {
                colors[0] = new Color(colors[0].getRed(), colors[0].getGreen(), colors[0].getBlue(), cr);
            }
            if (cg != 255 && colors[colorCount - 1] != null) {
                colors[colorCount - 1] = new Color(colors[colorCount - 1].getRed(),
                        colors[colorCount - 1].getGreen(),
                        colors[colorCount - 1].getBlue(), cg);
            }
        }
        return new GradientFillPaint(getLeftIndent(table, id, j), ft, r, stops, colors, flag, isDrawing);
    }

    /**
     * This partitions for quickSort in the classic hole-filling way. The pivot is the first
     * element, and arr1 and arr2 move in step with values. The returned index is the pivot's final
     * place.
     */
    private static int partition(float[] values, int[] arr1, int[] arr2, int lo, int hi) {
        // A start index at or past the end has nothing to partition, so it is returned unchanged.
        if (lo >= values.length) return lo;
        float x = values[lo];
        float vOld = values[lo];
        int iOld = arr1[lo];
        int jOld = arr2[lo];
        while (lo < hi) {
            while (lo < hi && values[hi] >= x) hi--;
            values[lo] = values[hi];
            arr1[lo] = arr1[hi];
            arr2[lo] = arr2[hi];
            while (lo < hi && values[lo] <= x) lo++;
            values[hi] = values[lo];
            arr1[hi] = arr1[lo];
            arr2[hi] = arr2[lo];
        }
        values[lo] = vOld;
        arr1[lo] = iOld;
        arr2[lo] = jOld;
        return lo;
    }

    /**
     * Same partition scheme as partition, but a Color array rides along instead of the first int
     * array.
     */
    private static int partitionWithColors(float[] values, Color[] colors, int[] indices, int lo, int hi) {
        if (lo >= values.length) return lo;
        float x = values[lo];
        float vOld = values[lo];
        Color cOld = colors[lo];
        int iOld = indices[lo];
        while (lo < hi) {
            while (lo < hi && values[hi] >= x) hi--;
            values[lo] = values[hi];
            colors[lo] = colors[hi];
            indices[lo] = indices[hi];
            while (lo < hi && values[lo] <= x) lo++;
            values[hi] = values[lo];
            colors[hi] = colors[lo];
            indices[hi] = indices[lo];
        }
        values[lo] = vOld;
        colors[lo] = cOld;
        indices[lo] = iOld;
        return lo;
    }

    /**
     * Sorts values[lo..hi] ascending, in place and inclusive at both ends, carrying arr1 and arr2
     * along. It is not stable, and a sorted input gives quadratic time and deep recursion.
     */
    private static void quickSort(float[] values, int[] arr1, int[] arr2, int lo, int hi) {
        if (lo < hi) {
            int p = partition(values, arr1, arr2, lo, hi);
            quickSort(values, arr1, arr2, lo, p - 1);
            quickSort(values, arr1, arr2, p + 1, hi);
        }
    }

    private static void quickSortWithColors(float[] values, Color[] colors, int[] indices, int lo, int hi) {
        if (lo < hi) {
            int p = partitionWithColors(values, colors, indices, lo, hi);
            quickSortWithColors(values, colors, indices, lo, p - 1);
            quickSortWithColors(values, colors, indices, p + 1, hi);
        }
    }

    /**
     * Sorts stopValues ascending in place and reorders brushIndex and colorScheme to match. All
     * three arrays must have at least stopValues.length entries.
     */
    public static void sortStops(float[] stopValues, int[] brushIndex, int[] colorScheme) {
        int c = stopValues.length;
        float[] sortedValues = (float[]) stopValues.clone();
        int[] sortedBrushIndex = new int[c];
        int[] sortedColorScheme = new int[c];

        Arrays.sort(sortedValues);
        for (int i = 0; i < c; i++) {
            for (int j = 0; j < c; j++) {
                // Each matched original entry is overwritten with a sentinel so that equal stop
                // values pair with distinct sources in their original order. An input already
                // equal to -1111 could match wrongly, and a NaN never matches, which leaves zeros
                // in its slot.
                if (stopValues[j] == sortedValues[i]) {
                    sortedBrushIndex[i] = brushIndex[j];
                    sortedColorScheme[i] = colorScheme[j];
                    stopValues[j] = -1111.0f;
                    break;
                }
            }
        }
        for (int i = 0; i < c; i++) {
            stopValues[i] = sortedValues[i];
            brushIndex[i] = sortedBrushIndex[i];
            colorScheme[i] = sortedColorScheme[i];
        }
    }

    /**
     * Same as sortStops, but reorders a Color array instead of the brush indices.
     */
    public static void sortStopsWithColors(float[] stopValues, Color[] colors, int[] colorScheme) {
        int c = stopValues.length;
        float[] sortedValues = (float[]) stopValues.clone();
        Color[] sortedColors = new Color[c];
        int[] sortedColorScheme = new int[c];

        Arrays.sort(sortedValues);
        for (int i = 0; i < c; i++) {
            for (int j = 0; j < c; j++) {
                if (stopValues[j] == sortedValues[i]) {
                    sortedColors[i] = colors[j];
                    sortedColorScheme[i] = colorScheme[j];
                    // Marks the entry as consumed so that a duplicate stop picks the next unused
                    // source.
                    stopValues[j] = -1111.0f;
                    break;
                }
            }
        }
        for (int i = 0; i < c; i++) {
            stopValues[i] = sortedValues[i];
            colors[i] = sortedColors[i];
            colorScheme[i] = sortedColorScheme[i];
        }
    }

    /**
     * ARGB 渐变：将 int[] ARGB 值转换为 Color[]，创建多停靠点渐变画笔。
     */
    private static final Paint buildArgbGradientPaint(AttrTable table, int id, int j, Rectangle r, boolean flag,
                                    ColorPalette pal, int colorBase, boolean darkEdge,
                                    boolean isDrawing, int[] gndsrefs) {
        // 读取 ARGB 颜色值
        int[] argbValues = getColorAsInts(table, id, j, pal, gndsrefs);
        if (argbValues == null || argbValues.length == 0) return null;

        // 防御性拷贝
        argbValues = (int[]) argbValues.clone();
        int colorCount = argbValues.length;

        // 读取停靠点值，验证与色数量匹配
        int[] stopValues = getPatternBits(table, id, j);
        int stopCount = (stopValues != null) ? stopValues.length : 0;
        // A pattern array that is missing or has the wrong length is replaced by zeros, one per
        // color. An array that is kept is cloned, because sortStops rewrites it in place.
        if (stopValues == null || stopCount != colorCount) {
            stopValues = new int[colorCount];
            for (int i = 0; i < colorCount; i++) {
                stopValues[i] = 0;
            }
            stopCount = colorCount;
        } else {
            stopValues = (int[]) stopValues.clone();
        }

        // 读取 stops 浮点数组，验证与色数量匹配
        float[] stops = getFloatArrayDefault(table, id, j);
        int stopFloatCount = (stops != null) ? stops.length : 0;
        // When no usable stops exist, they are spread evenly starting at 0, and 1 is never
        // reached. For example, 4 colors give 0, 0.25, 0.5, 0.75, and the end stop is then added
        // below. The array returned by the getter is sorted in place and is not cloned.
        if (stops == null || stopFloatCount != colorCount) {
            stops = new float[colorCount];
            for (int i = 0; i < colorCount; i++) {
                stops[i] = (float)i / (float)colorCount;
            }
            stopFloatCount = colorCount;
        }
        // 按 stops 排序，颜色与停靠点值随之调整
        sortStops(stops, argbValues, stopValues);

        // 首尾不在 0/1 时补齐端点
        boolean needStart = stops[0] != 0.0f;
        boolean needEnd = stops[stopFloatCount - 1] != 1.0f;
        int addedStops = (needStart ? 1 : 0) + (needEnd ? 1 : 0);
        if (addedStops != 0) {
            float[] newStops = new float[stopFloatCount + addedStops];
            int[] newColors = new int[colorCount + addedStops];
            int[] newAlphas = new int[stopCount + addedStops];
            if (needStart) {
                newStops[0] = 0.0f;
                newColors[0] = argbValues[0];
                newAlphas[0] = stopValues[0];
                // Everything shifts right by one to make room for the start at index 0.
                System.arraycopy(stops, 0, newStops, 1, stopFloatCount);
                System.arraycopy(argbValues, 0, newColors, 1, colorCount);
                System.arraycopy(stopValues, 0, newAlphas, 1, stopCount);
            } else {
                System.arraycopy(stops, 0, newStops, 0, stopFloatCount);
                System.arraycopy(argbValues, 0, newColors, 0, colorCount);
                System.arraycopy(stopValues, 0, newAlphas, 0, stopCount);
            }
            if (needEnd) {
                newStops[newStops.length - 1] = 1.0f;
                newColors[newColors.length - 1] = argbValues[colorCount - 1];
                newAlphas[newAlphas.length - 1] = stopValues[stopCount - 1];
            }
            stops = newStops;
            argbValues = newColors;
            stopValues = newAlphas;
            colorCount = newColors.length;
        }

        // 将 int[] ARGB 转换为 Color[]
        Color[] colors = new Color[colorCount];
        for (int i = 0; i < colorCount; i++) {
            // The alpha is taken from the top byte of the ARGB int, not from a separate
            // transparency setting.
            int a = (argbValues[i] >> 24) & 0xFF;
            int r_val = (argbValues[i] >> 16) & 0xFF;
            int g = (argbValues[i] >> 8) & 0xFF;
            int b = argbValues[i] & 0xFF;
            colors[i] = ColorUtil.argb(r_val, g, b, a);

            colors[i] = toDisplayColor(colors[i], colorBase);
        }

        int fillMode = getFillType(table, id, j);
        int offsetz = getBorderOffset(table, id, j);
        int widthz = getBorderWidth(table, id, j);

        return new MultiStopGradientPaint(fillMode, r, stops, colors, stopValues, flag, isDrawing, offsetz, widthz);
    }

    /**
     * Returns a 9-slot array: {flag, per-stop alpha ints, bright, rotate, RGB ints, cumulative
     * stop positions, brush indices, schemes, transparency percentages}. A leading -1 means the
     * entry could not be resolved.
     */
    public static final Object[] computeGradientParams(AttrTable table, int id, int j,
            ColorPalette pal, int[] origGndsrefs) {
    	int type = getLeftIndent(table, id, j);
        int flag = -1;
        int bright = -1;
        int rotate = -1;
        int orientation = getGradientVariant(table, id, j);
        int angleType = 0;
        switch (type) {
            case 0: {
                flag = 0;
                bright = (orientation == 0
                        || orientation == 2
                        || orientation == 1) ? 1 : 6;
                rotate = (bright == 1 ? 90 : 270);
                break;
            }
            case 1:
                flag = 0;
                bright = 3;
                rotate = 0;
                break;
            case 2:
                flag = 0;
                bright = 0;
                rotate = 45;
                break;
            case 3:
                flag = 0;
                bright = 2;
                rotate = 135;
                break;
            case 4:
                flag = 2;
                bright = orientation == 0 ? 8 : orientation == 2 ? 5 : orientation == 1 ? 7 : 4;
                angleType = (orientation == 1 || orientation == 3) ? 1 : 0;
                break;
            case 5:
                flag = 3;
                break;
            default:
                break;
        }
        // bright and rotate are still returned here, so the caller can see the mapping even when
        // the entry is rejected.
        if (flag == -1 || orientation < 0 || orientation > 3) {
            return new Object[] { -1, null, bright, rotate, null, null, null, null, null };
        }
        float[] stops = getFloatArrayDefault(table, id, j);
        // A single stop of 0.5 means two equal segments.
        if (stops == null) {
            stops = new float[]{0.5F};
        }
        Color[] colors = null;
        int[] brushIndex = null;
        ColorScheme[] colorPaths = null;
        int[] alphaValues = null;
        int fillMode = getVerticalAlign(table, id, j);
        if (fillMode == 2) {
            Color[] colors2 = getColorArrayWithPalette(table, id, j, pal, origGndsrefs);
            brushIndex = getIntArray(table, id, j);
            alphaValues = getSubIntArray(table, id, j);
            ColorScheme brush = AttrStyleApplier.getBrushAt(table, id, j);
            // When the scheme count does not match the brush indices, the first scheme is reused
            // for every stop.
            if (brushIndex != null && brush != null) {
                if (brush.size() != brushIndex.length) {
                    ColorScheme b0 = brush.get(0);
                    colorPaths = new ColorScheme[brushIndex.length];
                    for (int i = 0; i < colorPaths.length; i++) {
                        colorPaths[i] = b0;
                    }
                } else {
                    colorPaths = brush.getAll();
                }
            }
            if ((colors2 == null || colors2.length == 0)
                    && (brushIndex == null || brushIndex.length == 0)) {
                return new Object[] { Integer.valueOf(-1), null, Integer.valueOf(-1),
                        Integer.valueOf(-1), null, null, null, null, null };
            }
            // colors2 may still be null here when brushIndex is non-empty. In that case this line
            // throws a NullPointerException.
            int nc = colors2.length;
            for (int i = 0; i < nc; i++) {
                // 主题色索引有效时按调色板取色
                if (pal != null && brushIndex != null && brushIndex.length > i && brushIndex[i] >= 0) {
                    int originalTheme = brushIndex[i];
                    colors2[i] = pal.getMappedColor(origGndsrefs, originalTheme);
                    if (colorPaths != null && colorPaths.length > i && colorPaths[i] != null) {
                        colors2[i] = colorPaths[i].apply(colors2[i], 0);
                    }
                    if (alphaValues != null && alphaValues.length > i) {
                        int alpha = 255 - (int)(alphaValues[i] / 100.0F * 255.0F);
                        colors2[i] = ColorUtil.fromRgb((colors2[i].getRGB() & 0xFFFFFF) | (alpha << 24), true);
                    }
                }
                colors2[i] = toDisplayColor(colors2[i], 0);
            }
            colors = colors2;
        } else if (fillMode == 0 || fillMode == 1) {
            stops = new float[]{0.5F};
            colors = new Color[2];
            brushIndex = new int[2];
            colorPaths = new ColorScheme[2];
            alphaValues = new int[2];

            colors[0] = resolveColor(table, id, j, pal, 0, origGndsrefs);
            brushIndex[0] = getTextRotation(table, id, j);
            alphaValues[0] = getAlignment(table, id, j);
            if (brushIndex[0] >= 0) {
                colorPaths[0] = getFirstCompound(table, id, j);
            }
            // The black and white defaults apply only when no theme index (-1) is present.
            // Otherwise a null color is left for the palette to fill.
            if (colors[0] == null && brushIndex[0] == -1) {
                colors[0] = Color.BLACK;
            }

            if (fillMode == 0) {
                int changeValue = getTopWidth(table, id, j);
                colors[1] = toDisplayColor(ColorUtil2.adjustBrightness(resolveColor(table, id, j, pal, 0, origGndsrefs), changeValue), 0);
                // In brightness mode the second color is derived, so no per-stop theme data is
                // returned.
                brushIndex = null;
                colorPaths = null;
                alphaValues = null;
            } else {
                colors[1] = resolveBottomBorderColor(table, id, j, pal, 0, origGndsrefs);
                alphaValues[1] = getAlphaValue(table, id, j);
                brushIndex[1] = getLeftWidth(table, id, j);
                if (brushIndex[1] >= 0) {
                    colorPaths[1] = getSecondCompound(table, id, j);
                }
            }
            // In brightness mode brushIndex is null at this point. A null second color then throws
            // a NullPointerException.
            if (colors[1] == null && brushIndex[1] == -1) {
                colors[1] = Color.WHITE;
            }
        }
        int colorAlpha = 0;

        int trimpos = 255 - (getAlignment(table, id, j) * 255) / 100;
        int suffpos = 255 - (getAlphaValue(table, id, j) * 255) / 100;
        trimpos = trimpos < 0 ? 0 : (trimpos > 255 ? 255 : trimpos);
        suffpos = suffpos < 0 ? 0 : (suffpos > 255 ? 255 : suffpos);
        int colorCount = colors.length;
        if (colorCount > 2) {
            colorAlpha = (trimpos - suffpos) / (colorCount - 1);
            for (int i = 0; i < colorCount; i++) {
                if (colors[i] == null){
                    colors[i] = Color.WHITE;
                }
                colors[i] = ColorUtil.argb(colors[i].getRed(), colors[i].getGreen(),
                        colors[i].getBlue(), suffpos + i * colorAlpha);
            }
        } else {
            if (trimpos != 255 && colors[0] != null){
                colors[0] = new Color(colors[0].getRed(), colors[0].getGreen(),
                        colors[0].getBlue(), trimpos);
            }
            if (suffpos != 255 && colors[colorCount - 1] != null){
                colors[colorCount - 1] = new Color(colors[colorCount - 1].getRed(),
                        colors[colorCount - 1].getGreen(),
                        colors[colorCount - 1].getBlue(), suffpos);
            }
        }

        // This normalizes the segment widths to sum to 1, in place, which can include the getter's
        // own array. For example, {1, 1} becomes {0.5, 0.5}. A sum of 0 gives NaN.
        float[] stops2 = stops;
        float stopsSum = 0.0f;
        for (float v : stops2) {
            stopsSum += v;
        }
        for (int i = 0; i < stops2.length; i++) {
            stops2[i] /= stopsSum;
        }
        if (type < 0 || type > 5) {
            type = 0;
        }
        if (orientation < 0 || orientation > 3) {
            orientation = 0;
        }
        // Variants 2 and 3 of linear types 0..3 are mirrored: the colors run there and back, and
        // the segments are halved and repeated. For example, colors A,B with stops {0.5, 0.5}
        // become A,B,A with stops {0.25, 0.25, 0.25, 0.25}.
        boolean specialFlip = type >= 0 && type <= 3
                && (orientation == 2 || orientation == 3);
        int stopCount = stops2.length;
        int foreCount = colors.length;
        // Odd variants reverse both the stop order and the color order.
        if (orientation % 2 != 0) {
            float[] oldStops = new float[stopCount];
            Color[] oldColors = new Color[foreCount];
            for (int i = 0; i < stopCount; i++) {
                oldStops[i] = stops2[stopCount - i - 1];
            }
            for (int i = 0; i < foreCount; i++) {
                oldColors[i] = colors[foreCount - i - 1];
            }
            stops2 = oldStops;
            colors = oldColors;
        }
        if (specialFlip) {
            Color[] newColors = new Color[foreCount * 2 - 1];
            System.arraycopy(colors, 0, newColors, 0, foreCount);
            int cc = newColors != null ? newColors.length : 0;
            for (int i = foreCount; i < cc; i++) {
                newColors[i] = colors[cc - i - 1];
            }
            float[] newStops = new float[stopCount * 2];
            for (int i = 0; i < stopCount; i++) {
                newStops[i] = stops2[i] / 2.0f;
            }
            for (int i = 0; i < stopCount; i++) {
                newStops[stopCount + i] = stops2[stopCount - i - 1] / 2.0f;
            }
            stops2 = newStops;
            colors = newColors;
        }
        int stopslen = colors.length;
        int k = 0;
        // This turns segment widths into cumulative positions starting at 0. It stops at whichever
        // array runs out first, so extra colors keep position 0.
        float[] stopValues = new float[stopslen];
        stopValues[0] = 0.0f;
        int xpathlen = stops2.length;
        for (int i = 1; i < stopslen && k < xpathlen; i++, k++) {
            stopValues[i] = stopValues[i - 1] + stops2[k];
        }
        int[] fillColorx = new int[stopslen];
        stopslen = fillColorx.length;
        int[] alphaValuesx = new int[stopslen];
        for (int i = 0; i < stopslen; i++) {
            // getRGB keeps alpha, so each int carries the alpha computed above. The separate alpha
            // array is always zero.
            fillColorx[i] = colors[i].getRGB();
            alphaValuesx[i] = 0;
        }
        // Path variants 1 and 3 mirror every position to 1 - p.
        if (angleType != 0) {
            for (int i = 0; i < stopValues.length; i++) {
                stopValues[i] = 1.0f - stopValues[i];
            }
        }
        return new Object[] { flag, alphaValuesx, bright, rotate, fillColorx, stopValues, brushIndex, colorPaths, alphaValues };
    }

    /**
     * 基于图片创建 TexturePaint，锚点大小取图片尺寸.
     */
    public static TexturePaint createTexturePaint(BufferedImage image, Rectangle bounds) {
        if (image == null) {
            return null;
        }

        // Passing a null observer is fine for a BufferedImage, whose size is always known.
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);

        if (imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }

        Rectangle anchor;
        if (bounds != null) {
            // Each tile is one image-sized cell, anchored at the bounds origin so the pattern
            // moves with the shape.
            anchor = new Rectangle(bounds.x, bounds.y, imageWidth, imageHeight);
        } else {
            anchor = new Rectangle(0, 0, imageWidth, imageHeight);
        }

        return new TexturePaint(image, anchor);
    }

    /**
     * 创建拼接纹理画笔（不带偏移值）.
     * @return 图片为空或尺寸无效时返回 null
     */
    public static TexturePaint createTiledPaint(BufferedImage image, Rectangle bounds, int strType, int alignType,
                                                float scaleX, float scaleY, int transparency, int imageCount) {
        return createTiledPaintWithOffset(image, bounds, strType, alignType, scaleX, scaleY, transparency, imageCount, -1);
    }

    /**
     * 创建拼接纹理画笔（带 scrlOffs 偏移值）.
     * @return 图片为空或尺寸无效时返回 null
     */
    public static TexturePaint createTiledPaintWithOffset(BufferedImage image, Rectangle bounds, int strType, int alignType,
                                                float scaleX, float scaleY, int transparency, int imageCount, int scrlOffs) {
        if (image == null) {
            return null;
        }

        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);

        if (imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }

        if (bounds != null) {
            return new emo.dialog.texture.TileTexturePaint(image, bounds, strType, alignType, scaleX, scaleY, transparency, imageCount, scrlOffs);
        }

        return new emo.dialog.texture.TileTexturePaint(image, bounds, strType, alignType, scaleX, scaleY, transparency, imageCount, scrlOffs);
    }

    /**
     * 创建拉伸填充纹理画笔.
     */
    public static final Paint createScaledTexturePaint(BufferedImage image, Rectangle bounds) {
        Paint paint = null;

        if ((image != null) && (image.getWidth(null) > 0) && (image.getHeight(null) > 0)) {
            BufferedImage tempBP = image;
            // image is declared as BufferedImage, so this branch is never taken.
            if (!(image instanceof BufferedImage)) {
                int width = Math.min(image.getWidth(null), FormatTable.maxWidth);
                int height = Math.min(image.getHeight(null), FormatTable.maxHeight);
                tempBP = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                tempBP.getGraphics().drawImage(image, 0, 0, width, height, null);
            }
            paint = new TexturePaint(tempBP, bounds);
        }

        return paint;
    }

    /**
     * 创建按边距裁剪的填充纹理画笔.
     */
    public static final Paint createInsetTexturePaint(BufferedImage image, Rectangle bounds,
                                                       int left, int right, int top, int bottom) {
        return createInsetTexturePaintWithAlpha(image, bounds, left, right, top, bottom, -1);
    }

    /**
     * 创建按边距裁剪的填充纹理画笔（带指定 alpha）.
     * 裁剪或缩放图片后 alpha 重置为 -1。
     */
    public static final Paint createInsetTexturePaintWithAlpha(BufferedImage image, Rectangle bounds,
                                                       int left, int right, int top, int bottom, int alpha) {
        Paint paint = null;

        if ((image != null) && (image.getWidth(null) > 0) && (image.getHeight(null) > 0)) {
            // With any non-zero inset, the image is drawn into a bounds-sized canvas, shrunk by
            // the insets. bounds must then be non-null. Insets larger than the bounds give a
            // negative draw size.
            if (left != 0 || right != 0 || top != 0 || bottom != 0) {
                int w = bounds.width;
                int h = bounds.height;
                BufferedImage cropped = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
                cropped.getGraphics().drawImage(image, left, top, w - left - right, h - top - bottom, null);
                image = cropped;
                // Once the image has been redrawn, the caller's alpha no longer applies and -1 is
                // passed instead.
                alpha = -1;
            }
            emo.system.AppContext2 cur = emo.system.AppContext2.getCurrent(null);
            int mode = cur != null ? cur.mode : -1;
            // Mode 1 keeps the original resolution. Any other mode, or no current context,
            // rescales the image to exactly the bounds size.
            if (mode != 1 && (image.getHeight() != bounds.height || image.getWidth() != bounds.width)) {
                image = emo.commonkit.image.ImageScaler.scaleImage(image, bounds.width, bounds.height);
                alpha = -1;
            }
            paint = new emo.dialog.texture.TileTexturePaint(image, bounds, alpha);
        }

        return paint;
    }

    // ========== Private helpers ==========

    private static Color resolveEffectColor(AttrTable table, int id, int j,
                                             ColorPalette pal, int colorBase, int cursor,
                                             int[] gndsrefs) {
        if (cursor != 0 && isWrapText(table, id, j)) {
            if (cursor == 1) {
                if (pal != null && ShapeUtil.isSlideViewActive()) {
                    Color color = pal.getMappedColor(gndsrefs, 0);
                    color = AttrStyleApplier.applyOpacity(table, id, j, color, false);
                    return toDisplayColor(color, colorBase);
                }
                return toDisplayColor(UIConstants.WINDOW_BACKCOLOR, colorBase);
            } else if (cursor == 2) {
                if (pal != null && ShapeUtil.isSlideViewActive()) {
                    Color color = pal.getMappedColor(gndsrefs, 1);
                    color = AttrStyleApplier.applyOpacity(table, id, j, color, false);
                    return toDisplayColorMode(color, colorBase, true);
                }
                return toDisplayColorMode(UIConstants.WINDOW_FONTCOLOR, colorBase, true);
            }
            return null;
        } else if (pal != null) {
            int oldColorRes = getBorderSide(table, id, j);
            // Only the low 16 bits are the theme index, and indices 0..11 are read from the
            // palette.
            if ((short) oldColorRes >= 0 && (short) oldColorRes <= 11) {
                Color color = pal.getMappedColor(gndsrefs, oldColorRes);
                color = AttrStyleApplier.applyOpacity(table, id, j, color, false);
                return toDisplayColorMode(color, colorBase, cursor == 2);
            }
        }
        Color cc = getColor2(table, id, j);
        return toDisplayColorMode(cc, colorBase, cursor == 2);
    }

    private static Color resolveColor(AttrTable table, int id, int j,
                                       ColorPalette pal, int colorBase, int[] gndsrefs) {
        if (pal != null) {
            int colorRes = getTextRotation(table, id, j);
            // Non-negative values are narrowed to their low 16 bits, so upper flag bits do not
            // hide a valid index. The palette lookup still receives the full value.
            int shortRes = colorRes >= 0 ? (int)(short)colorRes : colorRes;
            if (shortRes >= 0 && shortRes <= 11) {
                ColorScheme map = getFirstCompound(table, id, j);
                Color color = pal.getMappedColor(gndsrefs, colorRes);
                color = map != null ? map.apply(color, 0) : color;
                return toDisplayColor(color, colorBase);
            }
        }
        Color cc = getTopColor(table, id, j);
        return toDisplayColor(cc, colorBase);
    }

}
