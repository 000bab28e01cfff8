/*
 * Turns stored shape and cell attributes into Java2D paints, and moves fill settings between cell
 * formats and attribute sets. The gradient builders read a variant, segment positions, colors and
 * transparency through the statically imported getters and produce a GradientFillPaint or
 * MultiStopGradientPaint. computeGradientParams returns the same data as a nine-element Object
 * array instead of a paint. The texture helpers wrap images in TexturePaint or TileTexturePaint;
 * createPaint picks createShapePaint or createImagePaint, which load, scale, filter and inset the
 * image first. The read and write pairs store scalars directly and arrays as objects added to the
 * attribute table, and reads turn the unset value into a default; no fields are kept and every
 * method is static.
 */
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
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.shape.edit.ImageWarper;
import app.shape.edit.ShapeUtils;
import app.doc.model.CellRef;
import emo.doors.DoorsUtil;
import emo.doors.ImageObject2;
import emo.commonkit.image.ImageScaler;
import emo.commonkit.image.ImageUtils;
import static game.commonkit.CellAttributes3.*;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil;
import game.commonkit.ColorUtil2;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

/**
 * 形状属性解析工具类（颜色、渐变、纹理画笔等）。
 */


public class LeaderResolver {

    /**
     * Builds a two-or-more-color gradient for fill kinds 0, 1 and 2, with per-end transparency,
     * and hands it to GradientFillPaint together with the angle, the variant and the bounds r. It
     * returns null when the variant is outside 0..3 or when kind 2 yields no color list.
     */
    public static final Paint buildGradientPaint(AttrTable table, int id, int j, Rectangle r, boolean flag,
                                                   ColorPalette pal, int colorBase, boolean darkEdge,
                                                   boolean isDrawing, int[] gndsrefs) {
        // Only variants 0 to 3 are drawn; any other value returns before a color is read.
        int ft = getGradientVariant(table, id, j);
        if (ft < 0 || ft > 3) {
            return null;
        }
        final float[] framePaths = getGradientPositions(table, id, j);
        // Without stored positions a single width of 0.5 is used, which splits a two-color
        // gradient into equal halves.
        float[] stops = framePaths != null ? framePaths : new float[]{0.5F};
        Color[] colors = null;
        int cr;
        int cg;
        // Kind 2 reads a full color list; kinds 0 and 1 build exactly two colors.
        int fillMode = getFillKind(table, id, j);
        switch (fillMode) {
            case 2: {
                colors = resolveColors(table, id, j, pal, gndsrefs);
                if (colors == null) {
                    return null;
                }
                int cc = colors.length;
                for (int i = 0; i < cc; i++) {
                    // Every color of the list is converted with colorBase before widths and alpha
                    // are applied.
                    colors[i] = toDisplayColor(colors[i], colorBase);
                }
                // The positions are treated as segment widths that should add up to 1; the sum is
                // checked with a tolerance of 0.0001.
                float sum = 0.0F;
                for (int i = 0; i < stops.length; i++) {
                    sum += stops[i];
                }
                // When the widths fall short, one segment covering the rest is added and gets a
                // copy of the last color. Example: widths {0.3, 0.4} sum to 0.7, so they become
                // {0.3, 0.4, 0.3}, and colors {A, B} become {A, B, B}.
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
                    newColors[newColors.length - 1] = newColors[newColors.length - 2];
                    colors = newColors;
                }
                break;
            }
            case 0:
            case 1: {
                // Kinds 0 and 1 ignore the stored widths and always use one width of 0.5 and two
                // colors.
                stops = new float[]{0.5F};
                colors = new Color[2];
                // The first color is the fore color converted with colorBase; a null result falls
                // back to black.
                colors[0] = resolveColor(table, id, j, pal, colorBase, gndsrefs);
                if (colors[0] == null) {
                    colors[0] = Color.BLACK;
                }
                // Kind 0 derives the second color from the fore color, read with base 0, whose
                // brightness is changed by the pattern style value and then converted with
                // colorBase; kind 1 uses the bottom border color.
                if (fillMode == 0) {
                    colors[1] = toDisplayColor(
                            ColorUtil2.adjustBrightness(
                                    resolveColor(table, id, j, pal, 0, gndsrefs),
                                    getPatternStyle(table, id, j)),
                            colorBase);
                } else {
                    colors[1] = resolveBottomBorderColor(table, id, j, pal, colorBase, gndsrefs);
                }
                // A missing second color falls back to white, so both colors are set before the
                // shadow step.
                if (colors[1] == null) {
                    colors[1] = Color.WHITE;
                }
                // With darkEdge both ends are replaced by their shadow colors; the fallbacks above
                // mean neither can be null here.
                if (darkEdge) {
                    colors[0] = ChartUtils.getShadowColor(colors[0]);
                    colors[1] = ChartUtils.getShadowColor(colors[1]);
                }
                break;
            }
            default:
                break;
        }
        // Transparency percentages become alpha values: 0 gives 255, 100 gives 0, and 40 gives 255
        // - 10200 / 100 = 153. The clamp below keeps percentages outside 0..100 within 0..255.
        int alphaStart = 255 - (getTransparency(table, id, j) * 255) / 100;
        int alphaEnd = 255 - (getEndTransparency(table, id, j) * 255) / 100;
        cr = alphaStart < 0 ? 0 : (alphaStart > 255 ? 255 : alphaStart);
        cg = alphaEnd < 0 ? 0 : (alphaEnd > 255 ? 255 : alphaEnd);
        int colorCount = colors.length;
        // With more than two colors the alpha is spread in steps of (start - end) / (count - 1)
        // with integer division, starting from the end alpha at index 0. Example: start 255, end
        // 153 and three colors give step 51 and alphas 153, 204, 255. Null entries become white
        // first, and each color's own alpha is replaced.
        if (colorCount > 2) {
            int step = (cr - cg) / (colorCount - 1);
            for (int i = 0; i < colorCount; i++) {
                if (colors[i] == null) {
                    colors[i] = Color.WHITE;
                }
                colors[i] = ColorUtil.getColor(
                        colors[i].getRed(),
                        colors[i].getGreen(),
                        colors[i].getBlue(),
                        cg + i * step);
            }
        } else {
            // With two colors the start alpha goes on the first and the end alpha on the last,
            // each only when it is below 255, so fully opaque ends keep the alpha the color
            // already had.
            if (cr != 255 && colors[0] != null) {
                colors[0] = new Color(colors[0].getRed(), colors[0].getGreen(), colors[0].getBlue(), cr);
            }
            if (cg != 255 && colors[colorCount - 1] != null) {
                colors[colorCount - 1] = new Color(colors[colorCount - 1].getRed(),
                        colors[colorCount - 1].getGreen(),
                        colors[colorCount - 1].getBlue(), cg);
            }
        }
        // The angle value comes from getGradientAngle; ft, r, the widths, colors, flag and
        // isDrawing go through unchanged.
        return new GradientFillPaint(getGradientAngle(table, id, j), ft, r, stops, colors, flag, isDrawing);
    }

    /**
     * Partitions values[lo..hi] around values[lo] and moves arr1 and arr2 with exactly the same
     * steps, so the three arrays stay parallel. Elements below the pivot end up left of the
     * returned index and elements above it to the right; a lo past the end returns lo without
     * touching anything.
     */
    private static int partition(float[] values, int[] arr1, int[] arr2, int lo, int hi) {
        if (lo >= values.length) return lo;
        float x = values[lo];
        float vOld = values[lo];
        int iOld = arr1[lo];
        int jOld = arr2[lo];
        // The pivot is held aside, which leaves its slot free; each pass moves one element from
        // the right into the free left slot and one from the left into the free right slot.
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
        // The held pivot and its two partner values go into the last free slot, which is their
        // sorted position.
        values[lo] = vOld;
        arr1[lo] = iOld;
        arr2[lo] = jOld;
        return lo;
    }

    /**
     * Same partition as partition, with a Color array moved in step with the values and an int
     * index array.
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
     * Sorts values ascending in place over the inclusive range lo..hi by recursing on both sides
     * of the pivot, reordering arr1 and arr2 the same way.
     */
    private static void quickSort(float[] values, int[] arr1, int[] arr2, int lo, int hi) {
        if (lo < hi) {
            int p = partition(values, arr1, arr2, lo, hi);
            quickSort(values, arr1, arr2, lo, p - 1);
            quickSort(values, arr1, arr2, p + 1, hi);
        }
    }

    /**
     * Same recursive sort as quickSort, carrying a Color array and an index array along with the
     * values.
     */
    private static void quickSortWithColors(float[] values, Color[] colors, int[] indices, int lo, int hi) {
        if (lo < hi) {
            int p = partitionWithColors(values, colors, indices, lo, hi);
            quickSortWithColors(values, colors, indices, lo, p - 1);
            quickSortWithColors(values, colors, indices, p + 1, hi);
        }
    }

    /**
     * Sorts stopValues ascending in place and reorders brushIndex and colorScheme the same way;
     * both must be at least as long as stopValues.
     */
    public static void sortStops(float[] stopValues, int[] brushIndex, int[] colorScheme) {
        int c = stopValues.length;
        float[] sortedValues = (float[]) stopValues.clone();
        int[] sortedBrushIndex = new int[c];
        int[] sortedColorScheme = new int[c];

        // For each sorted value the first original slot with an equal value is taken and marked
        // with -1111 so it cannot match again, which keeps duplicates distinct and in their
        // original order. Example: {0.5, 0.2, 0.5} sorts to {0.2, 0.5, 0.5}, taking slots 1, 0 and
        // 2.
        Arrays.sort(sortedValues);
        for (int i = 0; i < c; i++) {
            for (int j = 0; j < c; j++) {
                if (stopValues[j] == sortedValues[i]) {
                    sortedBrushIndex[i] = brushIndex[j];
                    sortedColorScheme[i] = colorScheme[j];
                    stopValues[j] = -1111.0f;
                    break;
                }
            }
        }
        // The results are written back into the caller's arrays rather than returned.
        for (int i = 0; i < c; i++) {
            stopValues[i] = sortedValues[i];
            brushIndex[i] = sortedBrushIndex[i];
            colorScheme[i] = sortedColorScheme[i];
        }
    }

    /**
     * Same matching sort as sortStops, with a Color array reordered along with the positions and
     * the int array.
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
    public static final Paint buildArgbGradientPaint(AttrTable table, int id, int j, Rectangle r, boolean flag,
                                    ColorPalette pal, int colorBase, boolean darkEdge,
                                    boolean isDrawing, int[] gndsrefs) {
        // 读取 ARGB 颜色值
        int[] argbValues = resolveColorValues(table, id, j, pal, gndsrefs);
        // A null or empty color array gives no paint.
        if (argbValues == null || argbValues.length == 0) return null;

        // 防御性拷贝
        argbValues = (int[]) argbValues.clone();
        // The color count sets the length that the per-stop ints and the positions must match.
        int colorCount = argbValues.length;

        // 读取停靠点值，验证与色数量匹配
        int[] stopValues = getPatternBits(table, id, j);
        // Per-stop ints that are missing or of another length are replaced by zeros; a matching
        // array is cloned, because sortStops below reorders it in place.
        int stopCount = (stopValues != null) ? stopValues.length : 0;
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
        float[] stops = getGradientPositions(table, id, j);
        int stopFloatCount = (stops != null) ? stops.length : 0;
        // Missing or mismatched positions are spread evenly from 0 as i / count, so three colors
        // get 0, 1/3 and 2/3; the last is below 1, so an end point is added below.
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
        // Up to two entries are added so the gradient starts at 0 and ends at 1. The added start
        // copies the first color and per-stop int and the added end copies the last, so the
        // gradient is flat outside the outermost stored positions. Example: {0, 1/3, 2/3} becomes
        // {0, 1/3, 2/3, 1} with the last color repeated.
        int addedStops = (needStart ? 1 : 0) + (needEnd ? 1 : 0);
        if (addedStops != 0) {
            float[] newStops = new float[stopFloatCount + addedStops];
            int[] newColors = new int[colorCount + addedStops];
            int[] newAlphas = new int[stopCount + addedStops];
            // When a start entry is added, all original entries shift right by one.
            if (needStart) {
                newStops[0] = 0.0f;
                newColors[0] = argbValues[0];
                newAlphas[0] = stopValues[0];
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
        // Each int is unpacked as ARGB, with alpha in bits 24 to 31 and then red, green and blue.
        // Example: 0x80FF0000 gives alpha 128, red 255, green 0, blue 0; the mask after the shift
        // keeps negative ints correct.
        for (int i = 0; i < colorCount; i++) {
            int a = (argbValues[i] >> 24) & 0xFF;
            int r_val = (argbValues[i] >> 16) & 0xFF;
            int g = (argbValues[i] >> 8) & 0xFF;
            int b = argbValues[i] & 0xFF;
            colors[i] = ColorUtil.getColor(r_val, g, b, a);

            // The packed alpha survives into the color passed to toDisplayColor with colorBase.
            colors[i] = toDisplayColor(colors[i], colorBase);
        }

        // The fill type, border offset and border width read from the table go to the paint
        // together with the per-stop ints, unchanged.
        int fillMode = getFillType(table, id, j);
        int offsetz = getBorderOffset(table, id, j);
        int widthz = getBorderWidth(table, id, j);

        return new MultiStopGradientPaint(fillMode, r, stops, colors, stopValues, flag, isDrawing, offsetz, widthz);
    }

    /**
     * Returns gradient settings as an Object array {flag, alpha array, bright, rotate, ARGB fill
     * ints, positions, color indices, color schemes, transparency values}. Angle types outside
     * 0..5 or variants outside 0..3 give flag -1 with the other entries null, except bright and
     * rotate, which may already be set.
     */
    public static final Object[] computeGradientParams(AttrTable table, int id, int j,
            ColorPalette pal, int[] origGndsrefs) {
    	int type = getGradientAngle(table, id, j);
        int flag = -1;
        int bright = -1;
        int rotate = -1;
        int orientation = getGradientVariant(table, id, j);
        int angleType = 0;
        // The angle type and variant map to flag, bright and rotate. Type 0 gives bright 1 and
        // rotate 90 for variants 0 to 2, otherwise 6 and 270; types 1 to 3 are fixed. Type 4 gives
        // flag 2 with bright 8, 5, 7 or 4 for variants 0, 2, 1 and the rest, and odd variants set
        // angleType. Type 5 gives flag 3 and leaves bright and rotate at -1.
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
        if (flag == -1 || orientation < 0 || orientation > 3) {
            return new Object[] { -1, null, bright, rotate, null, null, null, null, null };
        }
        float[] stops = getGradientPositions(table, id, j);
        // Without stored widths a single width of 0.5 is used.
        if (stops == null) {
            stops = new float[]{0.5F};
        }
        Color[] colors = null;
        int[] brushIndex = null;
        ColorScheme[] colorPaths = null;
        int[] alphaValues = null;
        int fillMode = getFillKind(table, id, j);
        // Kind 2 reads the color list plus the theme index, transparency and scheme arrays that
        // can replace individual colors.
        if (fillMode == 2) {
            Color[] colors2 = resolveColors(table, id, j, pal, origGndsrefs);
            brushIndex = getColorIndices(table, id, j);
            alphaValues = getSubIntArray(table, id, j);
            ColorScheme brush = AttrStyleApplier.getBrushAt(table, id, j);
            // When the scheme has as many segments as there are indices it is split one per index;
            // otherwise its first segment is shared by every index.
            if (brushIndex != null && brush != null) {
                if (brush.getSegmentCount() != brushIndex.length) {
                    ColorScheme b0 = brush.extractSegment(0);
                    colorPaths = new ColorScheme[brushIndex.length];
                    for (int i = 0; i < colorPaths.length; i++) {
                        colorPaths[i] = b0;
                    }
                } else {
                    colorPaths = brush.split();
                }
            }
            // The empty result comes only when both the color list and the index array are empty.
            if ((colors2 == null || colors2.length == 0)
                    && (brushIndex == null || brushIndex.length == 0)) {
                return new Object[] { Integer.valueOf(-1), null, Integer.valueOf(-1),
                        Integer.valueOf(-1), null, null, null, null, null };
            }
            int nc = colors2.length;
            for (int i = 0; i < nc; i++) {
                // 主题色索引有效时按调色板取色
                if (pal != null && brushIndex != null && brushIndex.length > i && brushIndex[i] >= 0) {
                    int originalTheme = brushIndex[i];
                    colors2[i] = pal.getMappedColor(origGndsrefs, originalTheme);
                    if (colorPaths != null && colorPaths.length > i && colorPaths[i] != null) {
                        colors2[i] = colorPaths[i].applyColor(colors2[i], 0);
                    }
                    if (alphaValues != null && alphaValues.length > i) {
                        int alpha = 255 - (int)(alphaValues[i] / 100.0F * 255.0F);
                        colors2[i] = ColorUtil.getColor((colors2[i].getRGB() & 0xFFFFFF) | (alpha << 24), true);
                    }
                }
                // Every color, rebuilt or not, is converted with base 0.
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
            brushIndex[0] = getForeColorIndex(table, id, j);
            alphaValues[0] = getTransparency(table, id, j);
            // A scheme is read only for a theme index of 0 or more.
            if (brushIndex[0] >= 0) {
                colorPaths[0] = getForeScheme(table, id, j);
            }
            // Black is the fallback only when there is no theme index; a null color with an index
            // stays null here.
            if (colors[0] == null && brushIndex[0] == -1) {
                colors[0] = Color.BLACK;
            }

            // Kind 0 derives the second color from the fore color and the pattern style value and
            // drops the index, scheme and transparency arrays, so those result entries are null.
            if (fillMode == 0) {
                int changeValue = getPatternStyle(table, id, j);
                colors[1] = toDisplayColor(ColorUtil2.adjustBrightness(resolveColor(table, id, j, pal, 0, origGndsrefs), changeValue), 0);
                brushIndex = null;
                colorPaths = null;
                alphaValues = null;
            } else {
                colors[1] = resolveBottomBorderColor(table, id, j, pal, 0, origGndsrefs);
                alphaValues[1] = getEndTransparency(table, id, j);
                brushIndex[1] = getBackColorIndex(table, id, j);
                if (brushIndex[1] >= 0) {
                    colorPaths[1] = getBackScheme(table, id, j);
                }
            }
            // White is the fallback for the second color under the same rule as the first.
            if (colors[1] == null && brushIndex[1] == -1) {
                colors[1] = Color.WHITE;
            }
        }
        int colorAlpha = 0;

        // Same percentage-to-alpha conversion and clamp as in buildGradientPaint: 40 gives 153.
        int trimpos = 255 - (getTransparency(table, id, j) * 255) / 100;
        int suffpos = 255 - (getEndTransparency(table, id, j) * 255) / 100;
        trimpos = trimpos < 0 ? 0 : (trimpos > 255 ? 255 : trimpos);
        suffpos = suffpos < 0 ? 0 : (suffpos > 255 ? 255 : suffpos);
        int colorCount = colors.length;
        // Same spreading as in buildGradientPaint: the end alpha at index 0, then steps of (start
        // - end) / (count - 1).
        if (colorCount > 2) {
            colorAlpha = (trimpos - suffpos) / (colorCount - 1);
            for (int i = 0; i < colorCount; i++) {
                if (colors[i] == null){
                    colors[i] = Color.WHITE;
                }
                colors[i] = ColorUtil.getColor(colors[i].getRed(), colors[i].getGreen(),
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

        // The widths are scaled in place so they add up to 1. Example: {0.3, 0.3} becomes {0.5,
        // 0.5}.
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
        // For angle types 0 to 3, variants 2 and 3 produce a mirrored gradient that runs out and
        // back.
        boolean specialFlip = type >= 0 && type <= 3
                && (orientation == 2 || orientation == 3);
        int stopCount = stops2.length;
        int foreCount = colors.length;
        // Odd variants reverse both the widths and the colors.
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
        // Mirroring appends the colors in reverse without repeating the middle one and halves the
        // widths on both halves. Example: {A, B, C} becomes {A, B, C, B, A}, and widths {0.5, 0.5}
        // become {0.25, 0.25, 0.25, 0.25}.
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
        // There is one position per color: position 0 is 0 and each next one adds the next width.
        // Extra widths are ignored. Example: four widths of 0.25 and five colors give {0, 0.25,
        // 0.5, 0.75, 1}.
        int stopslen = colors.length;
        int k = 0;
        float[] stopValues = new float[stopslen];
        stopValues[0] = 0.0f;
        int xpathlen = stops2.length;
        for (int i = 1; i < stopslen && k < xpathlen; i++, k++) {
            stopValues[i] = stopValues[i - 1] + stops2[k];
        }
        // The fill ints come from getRGB, so they carry the alpha set above, while the separate
        // alpha array is all zeros.
        int[] fillColorx = new int[stopslen];
        stopslen = fillColorx.length;
        int[] alphaValuesx = new int[stopslen];
        for (int i = 0; i < stopslen; i++) {
            fillColorx[i] = colors[i].getRGB();
            alphaValuesx[i] = 0;
        }
        // With angleType set, each position p becomes 1 - p, so {0, 0.25, 1} becomes {1, 0.75, 0}
        // while the color order stays the same.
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
        // A null image or one with no width or height gives no paint.
        if (image == null) {
            return null;
        }

        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);

        if (imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }

        Rectangle anchor;
        // The anchor starts at the bounds' origin, so the first tile lines up with the shape's
        // top-left corner; without bounds tiles start at 0,0. Either way one tile is the image's
        // own size.
        if (bounds != null) {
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
        // Every setting goes to createTiledPaintWithOffset unchanged, with -1 as the offset value.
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

        // The sizes are checked first, so an image with no width or height gives null instead of a
        // tile paint.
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

        // Only a non-null image with positive width and height yields a paint; otherwise null is
        // returned.
        if ((image != null) && (image.getWidth(null) > 0) && (image.getHeight(null) > 0)) {
            BufferedImage tempBP = image;
            if (!(image instanceof BufferedImage)) {
                int width = Math.min(image.getWidth(null), FormatTable.maxWidth);
                int height = Math.min(image.getHeight(null), FormatTable.maxHeight);
                tempBP = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                tempBP.getGraphics().drawImage(image, 0, 0, width, height, null);
            }
            // The TexturePaint anchor is the bounds themselves, so one copy of the image is
            // stretched over the bounds and repeats outside them.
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

        // Nothing is done for a null or zero-sized image, and null is returned.
        if ((image != null) && (image.getWidth(null) > 0) && (image.getHeight(null) > 0)) {
            // Non-zero insets draw the image into a transparent canvas the size of the bounds,
            // shrunk by the insets. Example: bounds 100 wide with left 10 and right 20 draw the
            // image at x 10 and 70 wide; bounds must not be null here.
            if (left != 0 || right != 0 || top != 0 || bottom != 0) {
                int w = bounds.width;
                int h = bounds.height;
                BufferedImage cropped = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
                cropped.getGraphics().drawImage(image, left, top, w - left - right, h - top - bottom, null);
                image = cropped;
                alpha = -1;
            }
            // The current context's mode decides scaling: in mode 1 the image keeps its size,
            // otherwise it is scaled to the bounds when the sizes differ. A missing context counts
            // as mode -1.
            emo.system.AppContext2 cur = emo.system.AppContext2.findContext(null);
            int mode = cur != null ? cur.mode : -1;
            if (mode != 1 && (image.getHeight() != bounds.height || image.getWidth() != bounds.width)) {
                image = emo.commonkit.image.ImageScaler.scaleImage(image, bounds.width, bounds.height);
                alpha = -1;
            }
            // The alpha value, or -1 once the image was replaced, goes to the tile paint together
            // with the bounds.
            paint = new emo.dialog.texture.TileTexturePaint(image, bounds, alpha);
        }

        return paint;
    }

    // ========== Private helpers ==========

    public static Color resolveEffectColor(AttrTable table, int id, int j,
                                             ColorPalette pal, int colorBase, int cursor,
                                             int[] gndsrefs) {
        // Cursor 0 never takes the automatic branch. For an automatic fill, cursor 1 uses palette
        // index 0 in slide view and the window back color otherwise; cursor 2 uses index 1 and the
        // window font color and converts in the second mode. Any other cursor returns null.
        if (cursor != 0 && isAutoFill(table, id, j)) {
            if (cursor == 1) {
                if (pal != null && ShapeUtil.isSlideViewActive()) {
                    Color color = pal.getMappedColor(gndsrefs, 0);
                    color = AttrStyleApplier.applyFullOpacity(table, id, j, color);
                    return toDisplayColor(color, colorBase);
                }
                return toDisplayColor(UIConstants.WINDOW_BACKCOLOR, colorBase);
            } else if (cursor == 2) {
                if (pal != null && ShapeUtil.isSlideViewActive()) {
                    Color color = pal.getMappedColor(gndsrefs, 1);
                    color = AttrStyleApplier.applyFullOpacity(table, id, j, color);
                    return toDisplayColorMode(color, colorBase, true);
                }
                return toDisplayColorMode(UIConstants.WINDOW_FONTCOLOR, colorBase, true);
            }
            return null;
        } else if (pal != null) {
            // Without an automatic fill, a scheme index is tried first and the stored fill color
            // is the fallback.
            int oldColorRes = getSchemeColorIndex(table, id, j);
            // The index is cut to its low 16 bits before the range check, so only 0 to 11 go to
            // the palette. Example: 0x00010003 checks as 3.
            if ((short) oldColorRes >= 0 && (short) oldColorRes <= 11) {
                Color color = pal.getMappedColor(gndsrefs, oldColorRes);
                color = AttrStyleApplier.applyFullOpacity(table, id, j, color);
                return toDisplayColorMode(color, colorBase, cursor == 2);
            }
        }
        // The stored fill color is converted the same way, with the second mode only for cursor 2.
        Color cc = getFillColor(table, id, j);
        return toDisplayColorMode(cc, colorBase, cursor == 2);
    }

    public static Color resolveColor(AttrTable table, int id, int j,
                                       ColorPalette pal, int colorBase, int[] gndsrefs) {
        // With a palette, a fore color index that passes the range check is mapped through the
        // palette and its scheme; otherwise the stored fore color is used.
        if (pal != null) {
            int colorRes = getForeColorIndex(table, id, j);
            // Negative indices stay negative and fail the range check; non-negative ones are cut
            // to 16 bits, so 65539 checks as 3.
            int shortRes = colorRes >= 0 ? (int)(short)colorRes : colorRes;
            if (shortRes >= 0 && shortRes <= 11) {
                ColorScheme map = getForeScheme(table, id, j);
                Color color = pal.getMappedColor(gndsrefs, colorRes);
                // The scheme, when present, is applied with argument 0; without one the palette
                // color is used as it is.
                color = map != null ? map.applyColor(color, 0) : color;
                return toDisplayColor(color, colorBase);
            }
        }
        Color cc = getForeColor(table, id, j);
        return toDisplayColor(cc, colorBase);
    }


    /**
     * Reads attribute -528 as a per-mille float (raw 1000 → 1.0), 0 when unset.
     * Looks up a single position if {@code end} is null, the range otherwise.
     */
    public static float readFloatPerMille(CellFormat mFrmt, CellRef start, CellRef end)
    {
        float val = end == null
            ? mFrmt.getAttrValueOf(start, -528)
            : mFrmt.getAttrValueBetween(start, end, -528);
        if (val == -2.1474836E09F) return 0;
        // Example: a raw 1500 reads as 1.5; this pairs with writeFloatPerMille, which stores val
        // times 1000.
        return val / 1000f;
    }

    /** Writes a float as ×10000/10 to attribute -528. */
    public static void writeFloatPerMille(AttributeSet2 attr, float val)
    {
        // val * 10000 / 10 is val times 1000, cut toward zero. Example: 1.5 stores 1500 and 0.0019
        // stores 1, so values finer than a thousandth are lost.
        StyleUtil.putAttrOnto(attr, -528, (int)(val * 10000 / 10));
    }

    /**
     * Reads attribute -561 as an integer, defaulting to 0 when unset.
     */
    public static int readIntOrZeroA(CellFormat mFrmt, CellRef start, CellRef end)
    {
        int val = end == null
            ? mFrmt.getAttrValueOf(start, -561)
            : mFrmt.getAttrValueBetween(start, end, -561);
        // A stored 0 and an unset value both read as 0.
        return val == Integer.MIN_VALUE ? 0 : val;
    }

    /** Writes an integer directly to attribute -561. */
    public static void writeIntA(AttributeSet2 attr, int val)
    {
        // The value is not checked; writing Integer.MIN_VALUE reads back as 0 through
        // readIntOrZeroA.
        StyleUtil.putAttrOnto(attr, -561, val);
    }

    /**
     * Reads attribute -562 as int, defaulting to 0.
     */
    public static int readOptionalInt(CellFormat mFrmt, CellRef start, CellRef end)
    {
        int val = end == null
            ? mFrmt.getAttrValueOf(start, -562)
            : mFrmt.getAttrValueBetween(start, end, -562);
        // Unset reads as 0, which is the same as a stored 0.
        return val == Integer.MIN_VALUE ? 0 : val;
    }

    /** Writes an integer directly to attribute -562. */
    public static void writeOptionalInt(AttributeSet2 attr, int val)
    {
        // No range check; any int is stored as it is.
        StyleUtil.putAttrOnto(attr, -562, val);
    }

    /**
     * Reads attribute -563 as a per-mille float (÷1000), 0 when unset.
     */
    public static float readFloatValue(CellFormat mFrmt, CellRef start, CellRef end)
    {
        float val = end == null
            ? mFrmt.getAttrValueOf(start, -563)
            : mFrmt.getAttrValueBetween(start, end, -563);
        if (val == -2.1474836E09F) return 0;
        // Pairs with writeFloatValue: a raw 250 reads as 0.25.
        return val / 1000f;
    }

    /** Writes a float as ×10000/10 to attribute -563. */
    public static void writeFloatValue(AttributeSet2 attr, float val)
    {
        // Stores val times 1000 cut toward zero, so 0.25 becomes 250.
        StyleUtil.putAttrOnto(attr, -563, (int)(val * 10000 / 10));
    }

    /**
     * Reads the ARGB color array (attribute 182) and, if a palette is provided, resolves
     * palette-based colors via the index array (attribute 206), applying the stops stored at 207.
     * Returns the color array, or an empty array if not found.
     */
    public static int[] readArgbColors(CellFormat mFrmt, CellRef start, CellRef end, ColorPalette palette, int[] themeColors)
    {
        // The attribute holds an index into the model's object store; a negative index means no
        // array.
        int colorsIndex = end == null
            ? mFrmt.getAttrValueOf(start, 182)
            : mFrmt.getAttrValueBetween(start, end, 182);
        int[] colors = colorsIndex < 0 ? null : (int[])mFrmt.getObjectFromModel(536870967, colorsIndex);

        // Without a palette the stored colors are returned as they are, or an empty array rather
        // than null.
        if (palette == null) return colors == null ? new int[0] : colors;

        int colorIdxIndex = end == null
            ? mFrmt.getAttrValueOf(start, 206)
            : mFrmt.getAttrValueBetween(start, end, 206);
        int[] colorIndex = colorIdxIndex < 0 ? null : (int[])mFrmt.getObjectFromModel(536870967, colorIdxIndex);
        // Without an index array there is nothing to map, so the stored colors are returned.
        if (colorIndex == null) return colors == null ? new int[0] : colors;

        // The result has the length of the index array, not of the color array.
        int[] resultColors = new int[colorIndex.length];
        int colorSchemeIndex = end == null
            ? mFrmt.getAttrValueOf(start, 207)
            : mFrmt.getAttrValueBetween(start, end, 207);
        ColorScheme cs = colorSchemeIndex < 0 ? null : (ColorScheme) mFrmt.getObjectFromModel(536870986, colorSchemeIndex);

        // An index of -1 keeps the stored color at the same position, so the color array must be
        // at least that long; any other index is mapped through the palette and scheme segment i.
        for (int i = 0; i < colorIndex.length; ++i) {
            if (colorIndex[i] != -1) {
                Color c = palette.getMappedColor(themeColors, colorIndex[i]);
                ColorScheme fillPt = cs != null ? cs.extractSegment(i) : null;
                if (fillPt != null) c = fillPt.applyColor(c, 0);
                // getRGB already carries the alpha in its top byte, so the OR gives the same
                // packed ARGB value as getRGB.
                resultColors[i] = (c.getAlpha() << 24) | (c.getRGB());
            } else {
                resultColors[i] = colors[i];
            }
        }
        return resultColors;
    }

    /**
     * Reads the color index array (attribute 206).
     */
    public static int[] readIntArray(CellFormat mFrmt, CellRef start, CellRef end)
    {
        int colorIdxIndex = end == null
            ? mFrmt.getAttrValueOf(start, 206)
            : mFrmt.getAttrValueBetween(start, end, 206);
        // Unlike readArgbColors this returns null, not an empty array, when nothing is stored.
        return colorIdxIndex < 0 ? null : (int[])mFrmt.getObjectFromModel(536870967, colorIdxIndex);
    }

    /**
     * Reads the ColorScheme stored at attribute 207 and returns its stops.
     */
    public static ColorScheme[] readGradientStops(CellFormat mFrmt, CellRef start, CellRef end)
    {
        int colorSchemeIndex = end == null
            ? mFrmt.getAttrValueOf(start, 207)
            : mFrmt.getAttrValueBetween(start, end, 207);
        // A negative index or a missing scheme gives null; otherwise the scheme is split into one
        // entry per segment.
        ColorScheme cs = colorSchemeIndex < 0 ? null : (ColorScheme) mFrmt.getObjectFromModel(536870986, colorSchemeIndex);
        return cs == null ? null : cs.split();
    }

    /**
     * Writes a simple ARGB color array to attribute 182.
     */
    public static void writeIntArray(CellFormat mFrmt, AttributeSet2 attr, int[] val)
    {
        // With the other arguments null, only attribute 182 is written; 206 and 207 are left as
        // they were.
        writeColorsAndStops(mFrmt, attr, val, null, null, null);
    }

    /**
     * Writes the colors array (attribute 182), the index mapping (attribute 206)
     * and a ColorScheme built from the given stops (attribute 207).
     */
    public static void writeColorsAndStops(CellFormat mFrmt, AttributeSet2 attr, int[] val, int[] aIdx, ColorScheme[] colorStops, float[] stopPositions)
    {
        // When there are no colors and the index array or positions are missing, 182 gets
        // Integer.MIN_VALUE + 1, which readers treat as no array because it is negative; 206 and
        // 207 are not written then.
        if ((val == null || val.length == 0) && (aIdx == null || aIdx.length == 0 || stopPositions == null || stopPositions.length == 0)) {
            StyleUtil.putAttrOnto(attr, 182, Integer.MIN_VALUE + 1);
            return;
        }

        // The colors are added to the attribute table as a new object, and the returned index goes
        // into 182.
        if (val != null && val.length != 0) {
            StyleUtil.putAttrOnto(attr, 182, mFrmt.getAttrTable().addObject(val, 536870967));
        }
        // The index array is stored the same way; schemes are written only together with it.
        if (aIdx != null && aIdx.length != 0) {
            StyleUtil.putAttrOnto(attr, 206, mFrmt.getAttrTable().addObject(aIdx, 536870967));
            if (colorStops != null && colorStops.length > 0) {
                ColorScheme cs = new ColorScheme();

                // Each scheme goes in at slot i with its position times 100000, so 0.25 becomes
                // 25000; only as many entries as both arrays have are inserted, and a null scheme
                // inserts an empty slot.
                for (int i = 0; i < Math.min(colorStops.length, stopPositions.length); ++i) {
                    if (colorStops[i] != null) {
                        cs = cs.insertOpInto(colorStops[i], i, (int)(stopPositions[i] * 100000), false);
                    } else {
                        cs = cs.insertOpInto(null, i, (int)(stopPositions[i] * 100000), false);
                    }
                }
                // A scheme that fails isValid is not stored, and 207 gets -1 instead.
                if (cs.isValid())
                    StyleUtil.putAttrOnto(attr, 207, mFrmt.getAttrTable().addObject(cs, 536870986));
                else
                    StyleUtil.putAttrOnto(attr, 207, -1);
            } else {
                StyleUtil.putAttrOnto(attr, 207, -1);
            }
        }
    }

    /**
     * Reads the float array stored at attribute 181.
     */
    public static float[] readFloatArrayA(CellFormat mFrmt, CellRef start, CellRef end)
    {
        int positionsIndex = end == null
            ? mFrmt.getAttrValueOf(start, 181)
            : mFrmt.getAttrValueBetween(start, end, 181);
        // An unset attribute reads as an empty array, never null.
        return positionsIndex < 0 ? new float[0] : (float[])mFrmt.getObjectFromModel(536870968, positionsIndex);
    }

    /**
     * Writes a float[] to attribute 181, or clears it when null or empty.
     */
    public static void writeFloatArrayA(CellFormat mFrmt, AttributeSet2 attr, float[] val)
    {
        // Null and empty arrays both write Integer.MIN_VALUE + 1, the negative value that makes
        // readFloatArrayA return an empty array.
        if (val == null) {
            StyleUtil.putAttrOnto(attr, 181, -2147483647);
            return;
        }

        if (val.length == 0) {
            StyleUtil.putAttrOnto(attr, 181, -2147483647);
            return;
        }

        // A non-empty array is added as a new table object, and its index is what the attribute
        // holds.
        StyleUtil.putAttrOnto(attr, 181, mFrmt.getAttrTable().addObject(val, 536870968));
    }

    /**
     * Reads the float array stored at attribute 180.
     */
    public static float[] readFloatArrayB(CellFormat mFrmt, CellRef start, CellRef end)
    {
        int texturesIndicesIndex = end == null
            ? mFrmt.getAttrValueOf(start, 180)
            : mFrmt.getAttrValueBetween(start, end, 180);
        // A negative index gives an empty array, not null.
        return texturesIndicesIndex < 0 ? new float[0] : (float[])mFrmt.getObjectFromModel(536870968, texturesIndicesIndex);
    }

    /**
     * Writes a float[] to attribute 180, or clears it when null or empty.
     */
    public static void writeFloatArrayB(CellFormat mFrmt, AttributeSet2 attr, float[] val)
    {
        // Clears on null or empty with the same negative value that readFloatArrayB maps to an
        // empty array.
        if (val == null) {
            StyleUtil.putAttrOnto(attr, 180, -2147483647);
            return;
        }

        if (val.length == 0) {
            StyleUtil.putAttrOnto(attr, 180, -2147483647);
            return;
        }

        StyleUtil.putAttrOnto(attr, 180, mFrmt.getAttrTable().addObject(val, 536870968));
    }

    /**
     * Reads the float array stored at attribute 179.
     */
    public static float[] readFloatArrayC(CellFormat mFrmt, CellRef start, CellRef end)
    {
        int alphaIndex = end == null
            ? mFrmt.getAttrValueOf(start, 179)
            : mFrmt.getAttrValueBetween(start, end, 179);
        // A negative index gives an empty array, not null.
        return alphaIndex < 0 ? new float[0] : (float[])mFrmt.getObjectFromModel(536870968, alphaIndex);
    }

    /**
     * Writes a float[] to attribute 179, or clears it when null or empty.
     */
    public static void writeFloatArrayC(CellFormat mFrmt, AttributeSet2 attr, float[] val)
    {
        // Clears on null or empty with the same negative value that readFloatArrayC maps to an
        // empty array.
        if (val == null) {
            StyleUtil.putAttrOnto(attr, 179, -2147483647);
            return;
        }

        if (val.length == 0) {
            StyleUtil.putAttrOnto(attr, 179, -2147483647);
            return;
        }

        StyleUtil.putAttrOnto(attr, 179, mFrmt.getAttrTable().addObject(val, 536870968));
    }

    /**
     * Reads attribute -577 as a per-mille float (÷1000), -1 when unset.
     */
    public static float readFloatOrMinusOne(CellFormat mFrmt, CellRef start, CellRef end)
    {
        float val = end == null
            ? mFrmt.getAttrValueOf(start, -577)
            : mFrmt.getAttrValueBetween(start, end, -577);
        // Unset reads as -1, so unlike readFloatPerMille it can tell an unset value from a stored
        // 0.
        if (val == -2.1474836E09F) return -1;
        return val / 1000f;
    }

    /**
     * Writes val times 1000, cut toward zero, to -577; -1 is stored as -1000 and reads back
     * through readFloatOrMinusOne as -1.0.
     */
    public static void writeFloatOrMinusOne(AttributeSet2 attr, float val)
    {
        StyleUtil.putAttrOnto(attr, -577, (int)(val * 10000 / 10));
    }

    /**
     * Writes an integer directly to attribute -576.
     */
    public static void writeIntB(AttributeSet2 attr, int val)
    {
        // Stored as it is; readIntOrZeroB reads Integer.MIN_VALUE back as 0.
        StyleUtil.putAttrOnto(attr, -576, val);
    }

    /**
     * Reads attribute -576 as an integer, defaulting to 0.
     */
    public static int readIntOrZeroB(CellFormat mFrmt, CellRef start, CellRef end)
    {
        int val = end == null
            ? mFrmt.getAttrValueOf(start, -576)
            : mFrmt.getAttrValueBetween(start, end, -576);
        // Unset and a stored 0 both give 0.
        return val == Integer.MIN_VALUE ? 0 : val;
    }

    /**
     * Writes an integer directly to attribute -575.
     */
    public static void writeIntC(AttributeSet2 attr, int val)
    {
        // Stored without a check; readPositiveInt later drops anything below 1.
        StyleUtil.putAttrOnto(attr, -575, val);
    }

    /**
     * Reads attribute -575 as a positive int (>0), defaulting to 0.
     */
    public static int readPositiveInt(CellFormat mFrmt, CellRef start, CellRef end)
    {
        int val = end == null
            ? mFrmt.getAttrValueOf(start, -575)
            : mFrmt.getAttrValueBetween(start, end, -575);
        // Zero, negative values and the unset value all read as 0.
        return val > 0 ? val : 0;
    }

    /**
     * Writes an integer directly to attribute -574.
     */
    public static void writeIntD(AttributeSet2 attr, int val)
    {
        // Stored as it is; readIntOrZeroC reads Integer.MIN_VALUE back as 0.
        StyleUtil.putAttrOnto(attr, -574, val);
    }

    /**
     * Reads attribute -574 as an integer, defaulting to 0.
     */
    public static int readIntOrZeroC(CellFormat mFrmt, CellRef start, CellRef end)
    {
        int val = end == null
            ? mFrmt.getAttrValueOf(start, -574)
            : mFrmt.getAttrValueBetween(start, end, -574);
        // Unset and a stored 0 both give 0.
        return val == Integer.MIN_VALUE ? 0 : val;
    }

    /**
     * Writes an integer directly to attribute -573.
     */
    public static void writeIntE(AttributeSet2 attr, int val)
    {
        // Stored as it is; readIntOrZeroD reads Integer.MIN_VALUE back as 0.
        StyleUtil.putAttrOnto(attr, -573, val);
    }

    /**
     * Reads attribute -573 as an integer, defaulting to 0.
     */
    public static int readIntOrZeroD(CellFormat mFrmt, CellRef start, CellRef end)
    {
        int val = end == null
            ? mFrmt.getAttrValueOf(start, -573)
            : mFrmt.getAttrValueBetween(start, end, -573);
        // Unset and a stored 0 both give 0.
        return val == Integer.MIN_VALUE ? 0 : val;
    }

    /**
     * Insets a shape polygon inward by left/right/top/bottom percentage amounts.
     * Uses the shape's corner points to compute inset vertices, then creates a new shape.
     *
     * @param shape source shape
     * @param left  left inset percentage
     * @param right right inset percentage
     * @param top   top inset percentage
     * @param bottom bottom inset percentage
     * @return inset shape (GeneralPath)
     */
    public static Shape insetShape(Shape shape, float left, float right, float top, float bottom)
    {
        // The first polygon of the flattened shape is used, and its points 0 to 3 are taken as the
        // four corners; the shape must have at least four points.
        float[][] pts = (float[][]) ShapeUtils.toPolygonPoints(shape, 0.5f, null, true).get(0);
        pts = pts.clone();
        // pts_ is a deep copy that receives the moves, while the edge vectors always come from the
        // unmoved pts, so insets on different sides do not compound.
        float[][] pts_ = new float[pts.length][2];
        for (int i = 0; i < pts.length; ++i) pts_[i] = pts[i].clone();

        // Left moves points 0 and 3 toward points 1 and 2 by that share of their edges. Example: a
        // 100 by 50 rectangle with left 10 moves point 0 from (0,0) to (10,0) and point 3 from
        // (0,50) to (10,50).
        if (left != 0) {
            float[] leftV = {pts[0][0] - pts[1][0], pts[0][1] - pts[1][1]}, rightV = {pts[3][0] - pts[2][0], pts[3][1] - pts[2][1]};
            pts_[0][0] -= leftV[0] * left / 100; pts_[0][1] -= leftV[1] * left / 100;
            pts_[3][0] -= rightV[0] * left / 100; pts_[3][1] -= rightV[1] * left / 100;
        }

        // Right moves points 1 and 2 back toward points 0 and 3 by that share of the same edges.
        if (right != 0) {
            float[] leftV = {pts[1][0] - pts[0][0], pts[1][1] - pts[0][1]}, rightV = {pts[2][0] - pts[3][0], pts[2][1] - pts[3][1]};
            pts_[1][0] -= leftV[0] * right / 100; pts_[1][1] -= leftV[1] * right / 100;
            pts_[2][0] -= rightV[0] * right / 100; pts_[2][1] -= rightV[1] * right / 100;
        }

        // Top moves points 0 and 1 toward points 3 and 2 by that share of the side edges.
        if (top != 0) {
            float[] leftV = {pts[0][0] - pts[3][0], pts[0][1] - pts[3][1]}, rightV = {pts[1][0] - pts[2][0], pts[1][1] - pts[2][1]};
            pts_[0][0] -= leftV[0] * top / 100; pts_[0][1] -= leftV[1] * top / 100;
            pts_[1][0] -= rightV[0] * top / 100; pts_[1][1] -= rightV[1] * top / 100;
        }

        // Bottom moves points 3 and 2 toward points 0 and 1.
        if (bottom != 0) {
            float[] leftV = {pts[3][0] - pts[0][0], pts[3][1] - pts[0][1]}, rightV = {pts[2][0] - pts[1][0], pts[2][1] - pts[1][1]};
            pts_[3][0] -= leftV[0] * bottom / 100; pts_[3][1] -= leftV[1] * bottom / 100;
            pts_[2][0] -= rightV[0] * bottom / 100; pts_[2][1] -= rightV[1] * bottom / 100;
        }

        // The result is a closed four-corner path, so curves of the source shape are not kept.
        GeneralPath gp = new GeneralPath();
        gp.moveTo(pts_[0][0], pts_[0][1]);
        gp.lineTo(pts_[1][0], pts_[1][1]);
        gp.lineTo(pts_[2][0], pts_[2][1]);
        gp.lineTo(pts_[3][0], pts_[3][1]);
        gp.closePath();

        return gp;
    }

    /**
     * Helper: reads attribute -689 as validated integer, returning -1 if not valid.
     */
    public static int readValidInt(AttrTable at, int col, int row)
    {
        int isGroup = AttrStyleApplier.findAttributeInRange(at, col, row, -689);
        // Values that fail DoorsUtil.isValid become -1, which createPaint reads as kind 0.
        return DoorsUtil.isValid(isGroup) ? isGroup : -1;
    }

    /**
     * Helper: reads attribute -688 as a float with validation, defaulting to 0 if invalid.
     */
    public static float readValidFloat(AttrTable at, int col, int row)
    {
        float v = AttrStyleApplier.readFloatAttribute(at, col, row, -688);
        // Invalid values become 0.
        return DoorsUtil.isValid(v) ? v : 0;
    }

    /**
     * Draws an image into a new image the size of the target rectangle, shifted by the
     * offset of the shape's bounds from that rectangle.
     *
     * @param image  the source image to render
     * @param r      the target rectangle
     * @param left   left inset percentage
     * @param top    top inset percentage
     * @param shape  the shape whose bounds give the drawing offset
     * @return rendered image
     */
    public static BufferedImage renderClipped(BufferedImage image, Rectangle r, float left, float top, Shape shape)
    {
        // The image is drawn at its own size at the offset of the shape's bounds from r, into a
        // canvas the size of r, and anything outside the canvas is cut off. Example: r at
        // (100,100) and shape bounds at (110,105) draw the image at (10,5).
        int x = r.x, y = r.y;
        Rectangle bounds = shape.getBounds();
        int shapeX = bounds.x, shapeY = bounds.y;
        BufferedImage tempImg = new BufferedImage(r.width, r.height, BufferedImage.TYPE_4BYTE_ABGR);

        float cropLeft = 0, cropTop = 0;
        if (left != 0) cropLeft = r.width * left / 100;
        if (top != 0) cropTop = r.height * top / 100;

        Graphics g = tempImg.getGraphics();
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.drawImage(image, shapeX - x, shapeY - y, image.getWidth(), image.getHeight(), null);

        return tempImg;
    }

    /**
     * Creates the fill Paint of a shape from the fill kind read at 268435479: a picture
     * fill for 0 or an unset value, a texture with its own aspect for 1 and a texture
     * scaled by the factor read at 268435479 for 2. Other kinds give null.
     *
     * @param at          the attribute table
     * @param col, row     cell coordinates
     * @param shape       the shape bounds to fill
     * @param fillType    1 to use the gray or filtered version of the image
     * @param isGrayscale passed on to the picture fill
     * @param fillMode    not used; the picture fill gets no transparency
     * @param palette     theme color palette
     * @param themeColors theme color array
     * @param cacheIdx    tiling mode of the texture (0, 1 or 13)
     * @param zoom        factor applied together with the stored scale factor
     * @return Paint object for the shape's fill, or null
     */
    public static Paint createPaint(AttrTable at, int col, int row, Shape shape, int fillType, boolean isGrayscale, int fillMode, ColorPalette palette, int[] themeColors, int cacheIdx, float zoom)
    {
        // Fill kind 0, or an unset value, goes to the picture fill with no transparency; kinds 1
        // and 2 load a texture and tile it with createImagePaint.
        BufferedImage bi1 = null;
        int cacheKey1 = -1;

        float fillRotate;

        int topBottomPos = 0;
        float fillRotateSwap = -1;

        int ftOrRotate = readValidInt(at, 268435479, row);
        // For kinds 1 and 2, the shape image info is tried first and loadImagePaintData is the
        // fallback; element 0 is the image and element 1 its cache key.
        switch ((ftOrRotate == -1 ? 0 : ftOrRotate)) {
            case 0:
                return createShapePaint(at, col, row, shape, fillType, isGrayscale, 0, palette, themeColors);
            case 1:
                Object[] result = getShapeImageInfo(at, col, row, null, palette, themeColors);
                if (result == null) {
                    result = loadImagePaintData(at, col, row, null, palette, themeColors);
                }
                BufferedImage textureImg = result != null ? (BufferedImage) result[0] : null;
                int cacheKey_ = result != null ? (Integer) result[1] : -1;
                // Kind 1 passes -1 as the scale factor, which keeps the image's aspect in
                // createImagePaint; topBottomPos is 0, so no transparency is applied.
                return createImagePaint(at, col, row, textureImg, shape, fillType, topBottomPos, cacheKey_, fillRotateSwap, cacheIdx, zoom);
            case 2:
                result = getShapeImageInfo(at, col, row, null, palette, themeColors);
                if (result == null) {
                    result = loadImagePaintData(at, col, row, null, palette, themeColors);
                }
                textureImg = result != null ? (BufferedImage) result[0] : null;
                cacheKey_ = result != null ? (Integer) result[1] : -1;
                // Kind 2 reads its scale factor through readValidFloat, which gives 0 when the
                // stored value is invalid.
                fillRotate = readValidFloat(at, 268435479, row);
                return createImagePaint(at, col, row, textureImg, shape, fillType, topBottomPos, cacheKey_, fillRotate, cacheIdx, zoom);
            default:
                return null;
        }
    }

    /**
     * Creates a Paint from a shape's picture fill: the image is fitted to the shape,
     * made transparent, filtered and inset by the stored percentages.
     *
     * @param at          attribute table
     * @param col, row     cell position
     * @param shape       the target shape bounds
     * @param fillType    1 to apply the image filters, otherwise the image effects
     * @param isGrayscale not used here
     * @param fillMode    transparency percentage (0-100)
     * @param palette     theme palette for image substitution
     * @param themeColors theme colors for image substitution
     * @return Paint object or null
     */
    public static Paint createShapePaint(AttrTable at, int col, int row, Shape shape, int fillType, boolean isGrayscale, int fillMode, ColorPalette palette, int[] themeColors)
    {
        // A text flag of 0 sets the key passed to the image loader.
        int graphic = getTextFlag(at, col, row);
        boolean key = graphic == 0;
        int cacheKey;
        // The cache key starts from the picture object and is reset to -1 whenever the image is
        // scaled, made transparent, filtered or inset, so an altered image never carries the
        // original key.
        cacheKey = -1;
        ImageObject2 imDa = getPictureObject(at, col, row);

        BufferedImage image = loadImageOrResource(at.getOwner().getAppContext(), null, col, row, imDa, getPicturePath(at, col, row), palette, themeColors, key, shape);
        if (imDa != null) {
            cacheKey = imDa.getCacheKey();
        }

        if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
            // 根据形状调整图片大小
            if (shape != null) {
                // Bounds are rounded to whole pixels before comparing, so a shape 99.6 wide needs
                // an image 100 wide.
                if (image.getHeight() != (int)(shape.getBounds2D().getHeight() + 0.5f) || image.getWidth() != (int)(shape.getBounds2D().getWidth() + 0.5f)) {
                    image = ImageScaler.scaleImage(image, (int)(shape.getBounds2D().getWidth() + 0.5f), (int)(shape.getBounds2D().getHeight() + 0.5f));
                    cacheKey = -1;
                }
            }

            // fillMode is a transparency percentage: 30 scales the alpha by 0.7.
            if (fillMode != 0) {
                image = ImageUtils.applyAlpha(image, (100 - fillMode) / 100f);
                cacheKey = -1;
            }
            BufferedImage spare = image;

            BufferedImage bi;
            // fillType 1 runs the image filters; otherwise the image effects run, and their second
            // element tells whether the image changed and the key must be dropped.
            if (fillType == 1) {
                bi = applyImageFilters(spare, at, col, row, fillType, palette, themeColors);
                cacheKey = -1;
            } else {
                Object[] filterResults = applyImageEffects(spare, at, col, row, palette, themeColors);
                bi = filterResults != null ? (BufferedImage) filterResults[0] : null;
                cacheKey = filterResults != null ? ((Boolean) filterResults[1] ? -1 : cacheKey) : cacheKey;
            }

            Rectangle rr = shape != null ? shape.getBounds() : null;
            if (rr == null) rr = new Rectangle(0, 0, image.getWidth(null), image.getHeight(null));

            float inset = 0, inset2 = 0, inset3 = 0, inset4 = 0;
            // The four percentages read here are used as the left, right, top and bottom insets;
            // opposite sides adding up to 100 or more leave nothing to draw, so null is returned.
            float left = getOpacity(at, col, row);
            float right = getScaleX(at, col, row);
            float top = getScaleY(at, col, row);
            float tileW = getOffsetX(at, col, row);
            if (left + right >= 100 || top + tileW >= 100) return null;

            // For a Path2D, the shape is inset, the image is warped to it and redrawn into the
            // bounds, and the pixel insets stay 0, so the texture step does not crop a second
            // time.
            if (shape instanceof Path2D) {
                if (left != 0 || right != 0 || top != 0 || tileW != 0) {
                    shape = insetShape(shape, left, right, top, tileW);
                    cacheKey = -1;
                }
                ImageWarper iwAp = new ImageWarper(bi, shape);
                bi = iwAp.getResult();

                if (left != 0 || right != 0 || top != 0 || tileW != 0) {
                    bi = renderClipped(bi, rr, left, top, shape);
                }
            } else {
                // Other shapes turn the percentages into pixel insets of the bounds. Example:
                // width 200 with left 10 gives 20 pixels.
                if (left != 0) {
                    inset = rr.width * left / 100;
                }
                if (right != 0) {
                    inset2 = rr.width * right / 100;
                }
                if (top != 0) {
                    inset3 = rr.height * top / 100;
                }
                if (tileW != 0) {
                    inset4 = rr.height * tileW / 100;
                }
            }
            // If less than 0.06 of a pixel would remain in either direction, no paint is made.
            if (rr.width - inset - inset2 < 0.06 || rr.height - inset3 - inset4 < 0.06) return null;
            // The insets are cut to whole pixels, and the cache key is passed as the alpha
            // argument of the inset texture.
            return createInsetTexturePaintWithAlpha(bi, rr, (int)inset, (int)inset2, (int)inset3, (int)inset4, cacheKey);

        }

        return null;
    }

    /**
     * Creates a texture paint from an image for a shape fill.
     * Applies transparency, grayscale conversion and one of the tiling modes
     * 0, 1 or 13 (scaled by the larger side of the target).
     *
     * @param at          attribute table (not used directly in this variant)
     * @param col, row     cell coordinates
     * @param image       source image for texture
     * @param shape       the target shape bounds
     * @param fillType    1 = apply gray conversion
     * @param fillMode    transparency percentage (0-100)
     * @param isGrayscale cache key of the image, -1 once the image is changed
     * @param fillMode2   scale factor, -1 to keep the image's aspect
     * @param cacheIdx    tiling mode (0, 1 or 13)
     * @param zoom        factor applied together with the scale factor
     * @return Paint (TexturePaint or null)
     */
    public static Paint createImagePaint(AttrTable at, int col, int row, BufferedImage image, Shape shape, int fillType, int fillMode, int isGrayscale, float fillMode2, int cacheIdx, float zoom)
    {
        // fillMode is a transparency percentage: 30 scales the image's alpha by 0.7.
        if (image != null) {
            if (fillMode != 0) {
                image = ImageUtils.applyAlpha(image, (100 - fillMode) / 100f);
            }
            // A Rectangle shape is used directly; other shapes use their bounds, and without a
            // shape the image's own size is used.
            Rectangle targetRect = shape != null ? (shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds()) : null;
            if (targetRect == null) {
                targetRect = new Rectangle(0, 0, image.getWidth(), image.getHeight());
            }
            BufferedImage bi = image;
            // Gray conversion writes into a new image, so the cache key carried in isGrayscale is
            // set to -1.
            if (fillType == 1) { //灰度处理
                BufferedImage grayImg = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
                grayImg = ShapeUtil.convertToGray(image, grayImg, true);
                bi = grayImg;
                isGrayscale = -1;
            }
            // scaleW holds the target width and imageWidth holds the target height; the scale
            // values below are percentages of the image size.
            float scaleW = (float) targetRect.getWidth();
            float imageWidth = (float) targetRect.getHeight();
            // Mode 0 scales by width: a target 200 wide and an image 50 wide give 400. The anchor
            // is moved down by the target height, and the vertical scale comes from fillMode2
            // times zoom when it is set, otherwise it matches the horizontal scale.
            if (cacheIdx == 0) {
                Rectangle rr_ = new Rectangle(targetRect.x, targetRect.y + targetRect.height, targetRect.width, targetRect.height);
                if (fillMode2 != -1) {
                    return createTiledPaintWithOffset(bi, rr_, 0, 0, 100 * scaleW / bi.getWidth(), fillMode2 * zoom * 100 / bi.getHeight(), 0, 0, isGrayscale);
                } else {
                    float size = 100 * scaleW / bi.getWidth();
                    return createTiledPaintWithOffset(bi, rr_, 0, 0, size, size, 0, 0, isGrayscale);
                }
            } else if (cacheIdx == 1) {
                // Mode 1 scales by the target height, and fillMode2 times zoom gives the
                // horizontal scale when it is set.
                if (fillMode2 != -1) {
                    return createTiledPaintWithOffset(bi, targetRect, 0, 0, fillMode2 * zoom * 100 / bi.getWidth(), 100 * imageWidth / bi.getHeight(), 0, 0, isGrayscale);
                } else {
                    float size = 100 * imageWidth / bi.getHeight();
                    return createTiledPaintWithOffset(bi, targetRect, 0, 0, size, size, 0, 0, isGrayscale);
                }
            } else if (cacheIdx == 13) {
                // Mode 13 scales both axes by the larger side of the target, so the image keeps
                // its aspect; any other mode returns null.
                float size = 0;
                if (scaleW > imageWidth) { //宽度较大时根据宽度缩放
                    size = 100 * scaleW / bi.getWidth();
                } else {//高度较大时根据高度缩放
                    size = 100 * imageWidth / bi.getHeight();
                }
                return createTiledPaintWithOffset(bi, targetRect, 0, 0, size, size, 0, 0, isGrayscale);
            }
        }
        return null;
    }

    /**
     * Loads the texture image of a cell (a preset image for indices 0..31, the stored
     * picture otherwise), applies the image effects and returns the image together
     * with its cache key.
     *
     * @param at          attribute table
     * @param col, row     cell coordinates
     * @param shape       not used here
     * @param palette     theme color palette
     * @param themeColors theme colors
     * @return {image, cache key} or null
     */
    public static Object[] loadImagePaintData(AttrTable at, int col, int row, Shape shape, ColorPalette palette, int[] themeColors)
    {
        BufferedImage bi = null;
        int aIdx = getGradientVariant(at, col, row);
        Object[] result = null;
        int cacheKey = -1;
        // Variants 0 to 31 load a cached preset image and keep cache key -1; other values load the
        // cell's stored picture with that picture's cache key.
        if (aIdx >= 0 && aIdx < 32) {// preset image by index
            bi = loadCachedImage(1170 + aIdx);
            result = applyImageEffects(bi, at, col, row, palette, themeColors);
        } else {
            int graphic = getTextFlag(at, col, row);
            boolean key = graphic == 0;
            ImageObject2 imDa = getPictureObject(at, col, row);
            bi = loadDoorImage(at.getOwner().getAppContext(), null, col, row, imDa, getPicturePath(at, col, row), key);

            cacheKey = imDa != null ? imDa.getCacheKey() : -1;
            result = applyImageEffects(bi, at, col, row, palette, themeColors);
        }

        // A null result from applyImageEffects is returned as it is, so callers such as
        // createPaint fall back to no texture image.
        if (result != null) {
            result[1] = (Boolean) result[1] ? -1 : cacheKey;//效果处理后灰度化时应不使用缓存，替换缓存key为-1
        }

        return result;
    }
}
