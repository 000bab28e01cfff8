package game.commonkit;
import app.text.run.ColorPairStyle;
import app.text.run.TextStyle;
import core.attr.fill.TextureSpec;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.chart.style.ColorPalette;
import core.doc.sheet.cell.CellRef;
import app.imagecache.ImageCache;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.commonkit.image.ImageUtils;
import emo.commonkit.image.PictureServiceImpl;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.dialog.texture.TextureGridPanel;
import emo.doors.ImageObject2;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 单元格属性的 getter/setter 方法工具类
 */
public class CellAttributes3 {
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
        // Integer.MIN_VALUE means unset and reads as 0. Any other value, including negative ones,
        // is returned as stored.
        return index != Integer.MIN_VALUE ? index : 0;
    }

    /**
     * 设置 int 属性值
     *
     * @param attrSet AttributeSet 对象
     * @param value   属性值
     */
    public static void setIntValue(AttributeSet2 attrSet, int value) {
        StyleUtil.setAttribute(attrSet, -522, value);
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
        // Integer.MIN_VALUE marks an unset attribute and reads as 0. Any other stored int is
        // divided by 1000, so a stored 1500 reads as 1.5f.
        return index == Integer.MIN_VALUE ? 0 : index / 1000F;
    }

    /**
     * 设置 float 属性值（自动乘以 1000）
     *
     * @param attrSet AttributeSet 对象
     * @param value   属性值
     */
    public static void setScaledFloat(AttributeSet2 attrSet, float value) {
        // Stores the value as thousandths, truncated toward zero. For example 1.2345f becomes
        // 1234.5 and is stored as 1234, so getScaledFloat returns 1.234. Values whose thousandths
        // fall outside the int range cannot round-trip.
        StyleUtil.setAttribute(attrSet, -523, (int) (value * 10000.0f / 10.0f));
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
        // A negative index, including the unset and cleared markers, means no array is stored.
        int[] colors = index < 0
                ? null
                : (int[]) model.getObjectFromModel(536870967, index);
        // Without a palette, no mapping is applied and the raw colors are returned. A missing
        // color array becomes an empty array rather than null.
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
        // No mapping stored means the raw colors are returned, same as the palette-less case.
        if (mapping == null) {
            return colors == null ? new int[0] : colors;
        }

        // The result follows the mapping's length, not the colors' length. Wherever a mapping
        // entry is 0xFFFFFFFF, colors must exist and hold that index.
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
            // 0xFFFFFFFF (-1) means "use the stored literal color". Any other value is resolved
            // through the palette and swatches.
            if (mapping[i] != 0xFFFFFFFF) {
                Color color = palette.getMappedColor(swatches, mapping[i]);
                // Schemes are looked up per slot i. When no scheme object is stored, the palette
                // color is used unchanged.
                ColorScheme scheme = transScheme != null
                        ? transScheme.getScheme(i)
                        : null;
                if (scheme != null) {
                    color = scheme.apply(color, 0);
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
        return transScheme == null ? null : transScheme.toArray();
    }

    /**
     * 设置单色颜色数组（委托给渐变版本）
     *
     * @param model  CellFormat 模型
     * @param attrSet AttributeSet 引用
     * @param colors  颜色数组
     */
    public static void setColorArray(CellFormat model, AttributeSet2 attrSet, int[] colors) {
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
        // Nothing is stored only when colors are missing and the mapping or the factors are
        // missing too. A mapping with factors but no colors still proceeds.
        boolean isEmpty = (colors == null || colors.length == 0)
                && (colorMapping == null || colorMapping.length == 0
                || mappingFactors == null || mappingFactors.length == 0);
        if (isEmpty) {
            // -2147483647 (Integer.MIN_VALUE + 1) is written when there is nothing to store. It is
            // negative, so the array getters' index < 0 test treats it as absent.
            StyleUtil.setAttribute(attrSet, 177, -2147483647);
            return;
        }

        // If colors is empty but a mapping is given, attribute 177 is left as it was, not cleared.
        if (colors != null && colors.length != 0) {
            StyleUtil.setAttribute(attrSet, 177, model.getModel().addObject(colors, 536870967));
        }
        if (colorMapping != null && colorMapping.length != 0) {
            StyleUtil.setAttribute(attrSet, 203, model.getModel().addObject(colorMapping, 536870967));
            if (mappingSchemes != null && mappingSchemes.length > 0) {
                ColorScheme transScheme = new ColorScheme();
                for (int i = 0; i < mappingSchemes.length; ++i) {
                    if (mappingSchemes[i] != null) {
                        // mappingFactors is indexed in step with mappingSchemes, so it must be at
                        // least as long whenever mappingSchemes is non-empty. A factor of 0.5f is
                        // stored as 50000. A null scheme still records its slot and factor, so
                        // positions stay aligned.
                        transScheme = transScheme.withScheme(mappingSchemes[i], i, (int) (mappingFactors[i] * 100000.0f), false);
                    } else {
                        transScheme = transScheme.withScheme(null, i, (int) (mappingFactors[i] * 100000.0f), false);
                    }
                }
                // Only a scheme that reports itself valid is pooled. Otherwise 204 is set to -1,
                // which reads back as null in getStopArray.
                if (transScheme.isValid()) {
                    StyleUtil.setAttribute(attrSet, 204, model.getModel().addObject(transScheme, 536870986));
                } else {
                    StyleUtil.setAttribute(attrSet, 204, -1);
                }
            } else {
                StyleUtil.setAttribute(attrSet, 204, -1);
            }
        } else {
            // Without a mapping, both the mapping and its schemes are cleared together so that no
            // stale 204 remains paired with a missing 203.
            StyleUtil.setAttribute(attrSet, 203, -1);
            StyleUtil.setAttribute(attrSet, 204, -1);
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
        // A missing float array is returned as an empty array, never null. The setter writes the
        // cleared marker for both null and empty input.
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
        // Null and empty input are treated alike: both clear the attribute instead of pooling an
        // empty array.
        if (values == null) {
            StyleUtil.setAttribute(attrSet, 176, -2147483647);
            return;
        }
        if (values.length == 0) {
            StyleUtil.setAttribute(attrSet, 176, -2147483647);
            return;
        }
        StyleUtil.setAttribute(attrSet, 176, model.getModel().addObject(values, 536870968));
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
        if (values == null) {
            StyleUtil.setAttribute(attrSet, 175, -2147483647);
            return;
        }
        if (values.length == 0) {
            StyleUtil.setAttribute(attrSet, 175, -2147483647);
            return;
        }
        StyleUtil.setAttribute(attrSet, 175, model.getModel().addObject(values, 536870968));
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
        if (values == null) {
            StyleUtil.setAttribute(attrSet, 174, -2147483647);
            return;
        }
        if (values.length == 0) {
            StyleUtil.setAttribute(attrSet, 174, -2147483647);
            return;
        }
        StyleUtil.setAttribute(attrSet, 174, model.getModel().addObject(values, 536870968));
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
        int angle = (int) style.angle;
        byte mode = style.kind;
        int posCount = style.positions.length;
        byte transFlag = style.extra;

        // 位置数组转为比例
        float[] fractions = new float[posCount];
        for (int k = 0; k < posCount; ++k) {
            // Stop positions are percentages, so 25 becomes 0.25f.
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
                // When the alpha array is shorter than the color array, the remaining colors get
                // alpha 0.
                int alpha = style.alphas.length <= k ? 0 : (int) style.alphas[k];
                colors[k] = ColorUtil2.applyTransparency(style.colors[k], alpha);
            }
        } else {
            // Without alphas, the style's own array is used directly. Any in-place reordering
            // during sorting therefore also affects style.colors.
            colors = style.colors;
        }

        // Fractions, colors and indices are sorted together so that each stop keeps its color and
        // index.
        sortStopsWithColors(fractions, colors, indices);

        // 模式转换
        byte finalMode = mode;
        byte finalTransFlag = transFlag;
        // Mode 3 is drawn as mode 2 with transform flag 6. Other modes pass through with the
        // style's own flag.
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
        // A copy of bounds is used, so the caller's rectangle is never changed. Null bounds mean
        // the image's natural size is used.
        Rectangle rc = bounds != null ? bounds.getBounds() : null;

        BufferedImage image;
        // Counts 0 to 31 select a built-in image numbered 1170 + count. For example, count 5 loads
        // image 1175. Other counts load from fontName.
        if (style.count >= 0 && style.count < 32) {
            image = loadCachedImage(1170 + style.count);
        } else {
            // The cache key combines the path with the target size, so the same picture at another
            // size is decoded again. Null bounds hash as 0 by 0.
            int key = rc != null
                    ? ShapeUtil.hashObjects(new Object[]{style.fontName, rc.width, rc.height})
                    : ShapeUtil.hashObjects(new Object[]{style.fontName, 0, 0});
            image = ImageCache.getInstance().getImageByKey(key);

            if (image == null) {
                int[] info = new int[7];
                ImageInfo imageService = CachedImageLoader.getImageService();
                // Loading happens only when the image service is a PictureServiceImpl and it can
                // read the info. Otherwise image stays null and null is returned.
                if (imageService instanceof PictureServiceImpl
                        && ((PictureServiceImpl) imageService).readInfo(style.fontName, info)) {
                    ENativeMethods.cacheImage(style.fontName, info);
                    // info[0] values 0 and -2 are read through ImageUtils at the requested size,
                    // or -1 when no bounds are given. Other values are decoded with the size from
                    // info[3] and info[4] when bounds are absent.
                    if (info[0] == 0 || info[0] == -2) {
                        image = ImageUtils.readImage(style.fontName, false,
                                rc != null ? rc.width : -1,
                                rc != null ? rc.height : -1,
                                -1, false, null);
                    } else {
                        image = CachedImageLoader.decodeImage(style.fontName,
                                rc != null ? rc.width : info[3],
                                rc != null ? rc.height : info[4], info);
                    }
                }
                if (image != null) {
                    // Only successful loads are cached, so a failed path is retried on the next
                    // call.
                    ImageCache.getInstance().putImageByKey(key, image, false);
                }
            }
        }

        // Empty or zero-sized images produce null rather than a paint.
        if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
            if (style.level != 0) {
                // level is a percentage of fade. For example, level 30 keeps 0.7 of the opacity.
                image = ImageUtils.fadeImage(image, ((float) (100 - style.level)) / 100.0f);
            }

            Rectangle bound = rc != null ? rc : new Rectangle(0, 0, image.getWidth(null), image.getHeight(null));
            // valign 3 stretches the image into the bounds with no insets. All other values tile
            // the image.
            if (style.valign == 3) {
                return createInsetTexturePaint(image, bound, 0, 0, 0, 0);
            } else {
                // Offsets are converted from points to pixels and rounded to the nearest pixel by
                // adding 0.5 before truncation.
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
        // The pattern is built from the pair's mode and two colors. The final false is passed
        // through unchanged.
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
        // Integer.MIN_VALUE means unset and reads as -1 here, not 0, so callers can tell "none"
        // apart from index 0.
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 设置 int 属性值（属性 -554）
     */
    public static void setIntValue554(AttributeSet2 attrSet, int value) {
        StyleUtil.setAttribute(attrSet, -554, value);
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
        // A stored image object on 185 takes precedence. The plain string on 178 is read only when
        // no image object exists.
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
        // Null and empty strings are both stored as Integer.MIN_VALUE, which getDoorsObject treats
        // as absent.
        if (value == null || value.length() == 0) {
            index = Integer.MIN_VALUE;
        } else {
            index = model.getModel().addObject(new ImageObject2(value), 536870979);
        }
        StyleUtil.setAttribute(attrSet, 185, index);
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
        // The int is widened to float before the comparison. Integer.MIN_VALUE (-2^31) is exactly
        // representable as -2.1474836E9F, so this test matches the unset marker.
        return value == -2.1474836E09F ? 0.0f : value / 1000.0f;
    }

    /**
     * 设置 float 属性值（属性 -546）
     */
    public static void setFloat546(AttributeSet2 attrSet, float value) {
        StyleUtil.setAttribute(attrSet, -546, (int) (value * 10000.0f / 10.0f));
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
        return value == -2.1474836E09F ? 0.0f : value / 1000.0f;
    }

    /**
     * 设置 float 属性值（属性 -547）
     */
    public static void setFloat547(AttributeSet2 attrSet, float value) {
        StyleUtil.setAttribute(attrSet, -547, (int) (value * 10000.0f / 10.0f));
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
        // An unset value reads as 1.0 here, not 0. Callers of -548 and -549 rely on this neutral
        // default.
        return value == -2.1474836E09F ? 1.0f : value / 1000.0f;
    }

    /**
     * 设置 float 属性值（属性 -548）
     */
    public static void setFloat548(AttributeSet2 attrSet, float value) {
        StyleUtil.setAttribute(attrSet, -548, (int) (value * 10000.0f / 10.0f));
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
        return value == -2.1474836E09F ? 1.0f : value / 1000.0f;
    }

    /**
     * 设置 float 属性值（属性 -549）
     */
    public static void setFloat549(AttributeSet2 attrSet, float value) {
        StyleUtil.setAttribute(attrSet, -549, (int) (value * 10000.0f / 10.0f));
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
        return index != Integer.MIN_VALUE ? index : 0;
    }

    /**
     * 设置 int 属性值（属性 -550）
     */
    public static void setIntValue550(AttributeSet2 attrSet, int value) {
        StyleUtil.setAttribute(attrSet, -550, value);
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
        return index != Integer.MIN_VALUE ? index : 0;
    }

    /**
     * 设置 int 属性值（属性 -551）
     */
    public static void setIntValue551(AttributeSet2 attrSet, int value) {
        StyleUtil.setAttribute(attrSet, -551, value);
    }

    /**
     * 设置 int 属性值（属性 -552）
     */
    public static void setIntValue552(AttributeSet2 attrSet, int value) {
        StyleUtil.setAttribute(attrSet, -552, value);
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
        // Any value below 1 falls back to 3, including the Integer.MIN_VALUE unset marker and 0.
        // The result is therefore always at least 1.
        return index < 1 ? 3 : index;
    }

    /**
     * 设置 int 属性值（属性 -553）
     */
    public static void setIntValue553(AttributeSet2 attrSet, int value) {
        StyleUtil.setAttribute(attrSet, -553, value);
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
        return index != Integer.MIN_VALUE ? index : 0;
    }

    // ==================== int 属性 -559 及相关方法 ====================

    /**
     * 设置 int 属性值（属性 -559）
     */
    public static void setIntValue559(AttributeSet2 attrSet, int value) {
        StyleUtil.setAttribute(attrSet, -559, value);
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
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 获取 int 属性值（属性 -558），无效值返回 -1
     */
    public static int getIntOrMinusOne558(CellFormat model,  CellRef range) {
        // This getter reads only the single range, with no refEnd variant.
        int index = model.getAttrValueOf(range, -558);
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 获取 ColorScheme shape
     */
    public static ColorScheme getShape558(CellFormat model,  CellRef range) {
        // The -558 shape is read through the bottom-border accessor, and the -556 shape through
        // the left-border accessor.
        return model.getBottomBorder(range);
    }

    /**
     * 设置 int 和 ColorScheme shape（属性 -558 和 0XC5）
     */
    public static void setIndexAndShape558(AttributeSet2 attrSet, int index, ColorScheme shape) {
        StyleUtil.setAttribute(attrSet, -558, index);
        // The shape is pooled only when the index is not -1 and a shape is given. Otherwise 197 is
        // set to -1, so the index and the shape are never left out of step.
        if (index != -1 && shape != null) {
            // The shape is pooled in the current document's object pool from AppContext2, not in
            // the model passed to the getters.
            StyleUtil.setAttribute(attrSet, 197, AppContext2.getInstance(null).getDocument().getObjectPool().addObject(shape, 536870986));
        } else {
            StyleUtil.setAttribute(attrSet, 197, -1);
        }
    }

    /**
     * 设置 Color 属性值（属性 -557）
     */
    public static void setColor557(AttributeSet2 attrSet, Color value) {
        if (value == null) {
            // A null color is stored as -2147483647, and the getter maps exactly that value back
            // to null. Every other int is treated as RGB.
            StyleUtil.setAttribute(attrSet, -557, -2147483647);
            return;
        }
        // getRGB keeps alpha in the top byte, so transparency survives the round trip through the
        // int.
        StyleUtil.setAttribute(attrSet, -557, value.getRGB());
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
        return index == -2147483647 ? null : ColorUtil.toColor(index);
    }

    /**
     * 获取 int 属性值（属性 -556），无效值返回 -1
     */
    public static int getIntOrMinusOne556(CellFormat model,  CellRef range) {
        int index = model.getAttrValueOf(range, -556);
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 获取 ColorScheme shape
     */
    public static ColorScheme getShape556(CellFormat model,  CellRef range) {
        return model.getLeftBorder(range);
    }

    /**
     * 设置 int 和 ColorScheme shape（属性 -556 和 0XC6）
     */
    public static void setIndexAndShape556(AttributeSet2 attrSet, int index, ColorScheme shape) {
        StyleUtil.setAttribute(attrSet, -556, index);
        // This follows the same pairing rule as -558: index -1 or a null shape clears 198 to -1.
        if (index != -1 && shape != null) {
            StyleUtil.setAttribute(attrSet, 198, AppContext2.getInstance(null).getDocument().getObjectPool().addObject(shape, 536870986));
        } else {
            StyleUtil.setAttribute(attrSet, 198, -1);
        }
    }

    /**
     * 设置 Color 属性值（属性 -555）
     */
    public static void setColor555(AttributeSet2 attrSet, Color value) {
        if (value == null) {
            StyleUtil.setAttribute(attrSet, -555, -2147483647);
            return;
        }
        StyleUtil.setAttribute(attrSet, -555, value.getRGB());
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
        return index == -2147483647 ? null : ColorUtil.toColor(index);
    }

    // ==================== Color 属性 -524 ====================

    /**
     * 获取 Color 属性值（属性 -524）
     */
    public static Color getColor524(CellFormat model,  CellRef range,  CellRef refEnd) {
        // Only refEnd is used here and it must be non-null; range is ignored. There is no
        // single-cell path as in the other getters.
        int index = model.getAttrValue(refEnd.resolve(model.getOwner()), -524);
        return index == -2147483647 ? null : ColorUtil.toColor(index);
    }

    /**
     * 设置 Color 属性值（属性 -524）
     */
    public static void setColor524(AttributeSet2 attrSet, Color value) {
        if (value == null) {
            StyleUtil.setAttribute(attrSet, -524, -2147483647);
            return;
        }
        StyleUtil.setAttribute(attrSet, -524, value.getRGB());
    }

    // ==================== int 属性 -663 及 ColorScheme 0XCD ====================

    /**
     * 获取 int 属性值（属性 -663），无效值返回 -1
     */
    public static int getIntOrMinusOne663(CellFormat model,  CellRef range,  CellRef refEnd) {
        int index = model.getAttrValue(refEnd.resolve(model.getOwner()), -663);
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 获取 ColorScheme shape（属性 0XCD）
     */
    public static ColorScheme getShape663(CellFormat model,  CellRef range,  CellRef refEnd) {
        return model.getSchemeAttr(refEnd.resolve(model.getOwner()), 205);
    }

    /**
     * 设置 int 和 ColorScheme shape（属性 -663 和 0XCD）
     */
    public static void setIndexAndShape663(AttributeSet2 attrSet, int index, ColorScheme shape) {
        StyleUtil.setAttribute(attrSet, -663, index);
        // This follows the same pairing rule: 205 is set to -1 unless both the index and the shape
        // are present.
        if (index != -1 && shape != null) {
            StyleUtil.setAttribute(attrSet, 205, AppContext2.getInstance(null).getDocument().getObjectPool().addObject(shape, 536870986));
        } else {
            StyleUtil.setAttribute(attrSet, 205, -1);
        }
    }

    // ==================== float 属性 -525 ====================

    /**
     * 获取 float 属性值（属性 -525，自动除以 1000）
     */
    public static float getFloat525(CellFormat model,  CellRef range,  CellRef refEnd) {
        // No unset check is made. A raw stored value is always divided by 1000, so 2500 reads as
        // 2.5f.
        return model.getAttrValue(refEnd.resolve(model.getOwner()), -525) / 1000.0f;
    }

    /**
     * 设置 float 属性值（属性 -525）
     */
    public static void setFloat525(AttributeSet2 attrSet, float value) {
        StyleUtil.setAttribute(attrSet, -525, (int) (value * 10000.0f / 10.0f));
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
        return index != Integer.MIN_VALUE ? index : 0;
    }

    /**
     * 设置 int 属性值（属性 -526）
     */
    public static void setIntValue526(AttributeSet2 attrSet, int value) {
        StyleUtil.setAttribute(attrSet, -526, value);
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
        return index == -2147483647 ? null : ColorUtil.toColor(index);
    }

    /**
     * 设置 Color 属性值（属性 -527）
     */
    public static void setColor527(AttributeSet2 attrSet, Color value) {
        if (value == null) {
            StyleUtil.setAttribute(attrSet, -527, -2147483647);
            return;
        }
        StyleUtil.setAttribute(attrSet, -527, value.getRGB());
    }

    // ==================== int 属性 -612 及 ColorScheme 0XC9 ====================

    /**
     * 获取 int 属性值（属性 -612），无效值返回 -1
     */
    public static int getIntOrMinusOne612(CellFormat model,  CellRef range) {
        int index = model.getAttrValueOf(range, -612);
        return index != Integer.MIN_VALUE ? index : -1;
    }

    /**
     * 获取 ColorScheme shape
     */
    public static ColorScheme getShape612(CellFormat model,  CellRef range) {
        return model.getShapeScheme(range);
    }

    /**
     * 设置 int 和 ColorScheme shape（属性 -612 和 0XC9）
     */
    public static void setIndexAndShape612(AttributeSet2 attrSet, int index, ColorScheme shape) {
        StyleUtil.setAttribute(attrSet, -612, index);
        // This follows the same pairing rule: 201 is cleared to -1 unless the index is not -1 and
        // a shape is given.
        if (index != -1 && shape != null) {
            StyleUtil.setAttribute(attrSet, 201, AppContext2.getInstance(null).getDocument().getObjectPool().addObject(shape, 536870986));
        } else {
            StyleUtil.setAttribute(attrSet, 201, -1);
        }
    }
}
