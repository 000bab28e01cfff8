package game.commonkit;

import app.chart.style.ColorPalette;
import app.graphics.image.filter.ColorOverlayFilter;
import app.shape.draw.ShapeUtil;
import app.props.ColorScheme;
import app.util.text.ContentHelper;
import emo.commonkit.image.ImageLookup;
import emo.commonkit.image.ImageScaler;
import emo.commonkit.image.ImageUtils;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.ImageObject2;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

/**
 * 单元格属性解析工具类。
 * 从文档属性表中提取并计算各种显示属性。
 */
public class CellAttributes3 {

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
        // Stays -1 whenever the pixels no longer match the cached source image, so a cache entry
        // is never reused for a changed image.
        int cacheId = -1; // 图像缓存键

        // 按百分比计算内边距
        Rectangle outBounds = g != null ? g.getBounds() : null;
        Rectangle inBounds = null;
        float borderFrameType = CellAttributes3.getOpacity(attrs, col, row);
        float verticalSpacing = CellAttributes3.getScaleX(attrs, col, row);
        float frameVisible = CellAttributes3.getScaleY(attrs, col, row);
        float horizontalSpacing = CellAttributes3.getOffsetX(attrs, col, row);

        if (outBounds != null) {
            // Each side is a percentage of the shape size. For example, a width of 200 with 10
            // gives an inset of 20. A value of 0 skips the multiply and keeps the inset at exactly
            // 0.
            borderFrameType = borderFrameType != 0 ? outBounds.width * borderFrameType / 100 : 0;
            verticalSpacing = verticalSpacing != 0 ? outBounds.width * verticalSpacing / 100 : 0;
            frameVisible = frameVisible != 0 ? outBounds.height * frameVisible / 100 : 0;
            horizontalSpacing = horizontalSpacing != 0 ? outBounds.height * horizontalSpacing / 100 : 0;
            // The inner rectangle is relative to the shape's origin, not to its absolute bounds.
            // With height 100, a top of 5% and a bottom of 10%, it starts at y=5 and is 85 tall.
            inBounds = new Rectangle((int) borderFrameType, (int) frameVisible, (int) (outBounds.width - borderFrameType - verticalSpacing),
                    (int) (outBounds.height - frameVisible - horizontalSpacing));
        }

        // 加载图像
        ImageObject2 richText = CellAttributes3.getRichTextFallback(attrs, col, row);
        BufferedImage srcImg = loadImageOrResource(attrs.getDocument().getResources(), null, col,
                row, richText, CellAttributes3.getTextFallback(attrs, col, row), converter, colorOffset, whiteFlag, inBounds);

        // Starts with the image object's cache key. Every later step that creates a new image
        // resets it to -1.
        if (richText != null) {
            cacheId = richText.getCacheKey();
        }

        // An image that cannot be loaded, or that has zero size, gives no paint at all.
        if (srcImg == null || srcImg.getWidth(null) <= 0 || srcImg.getHeight(null) <= 0) {
            return null;
        }

        // Resizes to the shape's rounded size only when all four insets are 0. With insets, the
        // inset texture paint handles the stretching.
        if (g != null && (srcImg.getHeight() != (int) (g.getBounds2D().getHeight() + 0.5)
                || srcImg.getWidth() != (int) (g.getBounds2D().getWidth() + 0.5))
                && (int) borderFrameType == 0 && (int) verticalSpacing == 0 && (int) frameVisible == 0 && (int) horizontalSpacing == 0) {
            srcImg = ImageScaler.scaleImage(srcImg, (int) (g.getBounds2D().getWidth() + 0.5),
                    (int) (g.getBounds2D().getHeight() + 0.5));
            // The scaled copy no longer matches the cached image.
            cacheId = -1;
        }

        // 透明度处理
        if (brightness != 0) {
            // The argument is the alpha factor. For example, 30 gives 0.7.
            srcImg = ImageUtils.applyOpacity(srcImg, (100 - brightness) / 100.0F);
            cacheId = -1;
        }

        // 应用特效
        BufferedImage tmpImg = srcImg;
        // Output type 1 uses the filter chain, which can also convert to grey. It always drops the
        // cache key.
        if (outputType == 1) {
            srcImg = applyImageFilters(tmpImg, attrs, col, row, outputType, converter, colorOffset);
            cacheId = -1;
        } else {
            Object[] x = applyImageEffects(tmpImg, attrs, col, row, converter, colorOffset);
            if (x != null) {
                srcImg = (BufferedImage) x[0];
                // Keeps the cache key only when no effect changed the image.
                cacheId = ((Boolean) x[1]) ? -1 : cacheId;
            } else {
                srcImg = null;
            }
        }

        // 创建画笔
        Rectangle bounds = outBounds;
        // With no shape, the bounds come from the image size before filtering.
        if (bounds == null) {
            bounds = new Rectangle(0, 0, tmpImg.getWidth(null), tmpImg.getHeight(null));
        }

        int type = CellAttributes3.getFontSize(attrs, col, row);
        Paint paint;
        if (type == 1) {
            // Tiling
            if (originalFillType) {
                // Scales the tile uniformly so one tile spans the area width. For example, a width
                // of 300 over a 100-pixel image gives a ratio of 3.0.
                double ratio = bounds.width * 1.0 / (srcImg.getWidth() * 1.0);
                srcImg = ImageUtils.scaleImageBy(srcImg, ratio, ratio);
                cacheId = -1;
            }
            // Offsets are stored in points and rounded to whole pixels.
            paint = createTiledPaintWithOffset(srcImg, bounds, (int) (CellAttributes3.getOffsetY(attrs, col, row)
                    * DlgUtility.POINT_TO_PIXEL + 0.5F), (int) (CellAttributes3.getSkew(attrs, col, row)
                    * DlgUtility.POINT_TO_PIXEL + 0.5F), getTileWidth(attrs, col, row),
                    getTileHeight(attrs, col, row), getLeftInset(attrs, col, row),
                    getRightInset(attrs, col, row), cacheId);
        } else {
            // 按内边距拉伸（type 为 2 时先按图像调整区域）
            if (type == 2) {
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
        // Returns null unless the flag is set and the cell is not in the merged state.
        if (isFlag(attrs, col, row) && !isMergedState(attrs, col, row)) {
            int type = getLevel(attrs, col, row);
            if (type == -1) {
                return getSolidColor(attrs, col, row, converter, convertType, colorType, colorOffset);
            } else if (type == 1) {
                // An image fill reports the average colour of the processed image.
                return toDisplayColor(ColorUtil2.averageColor(getCellImage(attrs, col, row, converter, colorOffset)),
                        convertType);
            } else if (type == 0) {
                int gradientType = getVerticalAlign(attrs, col, row);
                // Only gradient types 0 to 2 are valid. Type 2 takes the first colour of the
                // palette array.
                if (gradientType < 0 || gradientType > 2) {
                    return null;
                }
                if (gradientType != 2) {
                    return getGradientColor(attrs, col, row, converter, convertType, colorOffset);
                } else {
                    Color[] colors = getColorArrayWithPalette(attrs, col, row, converter, colorOffset);
                    if (colors != null) {
                        return toDisplayColor(colors[0], convertType);
                    }
                    return null;
                }
            } else if (type == 2) {
                return getPatternColor(attrs, col, row, converter, convertType, colorOffset);
            } else if (type == 3) {
                // Fill type 3 always reports white.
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
        // Non-positive row indexes or a missing table fall back to entry 4 of the supplied table,
        // or to the window background colour.
        if (attrs == null || row0 <= 0 || row1 <= 0) {
            return colors != null ? colors[4] : UIConstants.WINDOW_BACKCOLOR;
        }

        int row = row0;
        int defaultType;
        int height;

        // The first row wins when its flag is set. The second row is used only when the first
        // row's flag is not set.
        if (row0 > 0) {
            defaultType = isFlag(attrs, col, row0) ? 1 : 0;
        } else {
            defaultType = 0;
        }

        if (defaultType == 1) {
            if (isMergedState(attrs, col, row0)) {
                return Color.WHITE;
            }
            height = getLevel(attrs, col, row0);
            // Fill types outside -1 to 3 fall back to the default background.
            if (height < -1 || height > 3 || isWrapText(attrs, col, row0)) {
                return colors != null ? colors[4] : UIConstants.WINDOW_BACKCOLOR;
            }
        } else {
            if (row1 > 0) {
                defaultType = isFlag(attrs, col, row1) ? 1 : 0;
            } else {
                defaultType = 0;
            }

            if (defaultType == 1) {
                height = getLevel(attrs, col, row1);
                if (height < -1 || height > 3) {
                    return colors != null ? colors[4] : UIConstants.WINDOW_BACKCOLOR;
                } else if (isWrapText(attrs, col, row1)) {
                    // On the second row, the wrap flag selects entry 1 (the font colour) instead
                    // of the background.
                    return colors != null ? colors[1] : UIConstants.WINDOW_FONTCOLOR;
                }
                row = row1;
            } else {
                return null;
            }
        }

        if (height == -1) {
            if (colors != null) {
                // A palette index from 0 to 11 picks from the supplied table. Any other index
                // falls through to the stored colour.
                int type = ColorUtil2.resolveColorIndex(getBorderSide(attrs, col, row), colorOffset, true);
                if (type >= 0 && type <= 11) {
                    return colors[type];
                }
            }
            return resolveSolidColor(attrs, col, row, converter.getPalette(), converter.getPaletteIndexes());
        } else if (height == 1) {
            return ColorUtil2.averageColor(getCellImage(attrs, col, row,
                    ShapeUtil.getBookmark(AppContext2.forContext(null)), colorOffset));
        } else if (height == 0) {
            int gradientType = getVerticalAlign(attrs, col, row);
            if (gradientType < 0 || gradientType > 2) {
                return null;
            } else if (gradientType != 2) {
                if (colors != null) {
                    int type = ColorUtil2.resolveColorIndex(getTextRotation(attrs, col, row), colorOffset, true);
                    if (type >= 0 && type <= 11) {
                        return colors[type];
                    }
                }
                return getTopColor(attrs, col, row);
            } else {
                Color colorsArray[] = getColorArrayWithPalette(attrs, col, row, ShapeUtil.getBookmark(converter), colorOffset);
                return colorsArray == null ? null : colorsArray[0];
            }
        } else if (height == 2) {
            if (colors != null) {
                int type = ColorUtil2.resolveColorIndex(getStackLevel(attrs, col, row), colorOffset, true);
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
        if (isFlag(attrs, col, row) && !isMergedState(attrs, col, row)) {
            int type = getLevel(attrs, col, row);
            // Type 2 reads the left colour, and type 3 averages an image drawn onto white. Every
            // other type defers to getColor with colour type 1.
            if (type == 2) {
                return getLeftColor(attrs, col, row, converter, convertType, colorOffset);
            } else if (type == 3) {
                BufferedImage image = loadImageWithEffects(attrs.getDocument().getResources(), attrs, col, row,
                        getRichTextFallback(attrs, col, row), getTextFallback(attrs, col, row), converter,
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
        boolean hasBrightness = false;

        // 亮度
        float brightness = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFE4C);
        // NaN marks an unset attribute. Only NaN is unequal to itself, so this test replaces it
        // with the neutral value.
        if (brightness != brightness) {
            brightness = 0.0F;
        }
        // 对比度
        float contrast = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFE4B);
        if (contrast != contrast) {
            contrast = 1.0F;
        }
        // Brightness and contrast are applied together, and only when both differ from 0 and 1.
        if (brightness != 0.0F && contrast != 1.0F) {
            image = ImageUtils.applyImageEffects(image, null, 0.0D, 0.0D, 0.0D, 0.0D, 0,
                    brightness, contrast, null, 0);
            hasBrightness = true;
        }

        // 模糊
        float blur = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFDA9);
        if (blur != blur) {
            blur = 0.0F;
        }
        if (blur != 0.0F) {
            image = ImageUtils.applyBlur(image, null, blur);
            hasBrightness = true;
        }

        // 柔化
        float softenRaduis = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFDA8);
        if (softenRaduis != softenRaduis) {
            softenRaduis = 1.0F;
        }
        // A radius of 1 is neutral.
        if (softenRaduis != 1.0) {
            image = ImageUtils.applySoften(image, null, softenRaduis);
            hasBrightness = true;
        }

        // 颜色温度
        int temperature = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA3);
        if (!DoorsUtil.isDefined(temperature)) {
            temperature = 6500;
        }

        // 6500 is treated as neutral and leaves the image unchanged.
        if (temperature != 6500) {
            image = ImageUtils.applyFilterLevel(image, null, temperature);
            hasBrightness = true;
        }

        // 着色
        int tempColor;
        int recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA1);
        if (!DoorsUtil.isDefined(recolorAmount)) {
            recolorAmount = -1;
        }
        // Tinting and overlay are exclusive. The overlay runs only when no tint amount is set.
        if (recolorAmount != -1) {
            int whchPalette = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD9F);
            int n = whchPalette;
            // Non-negative values are cut to 16 bits, so values above 32767 turn negative and use
            // the stored RGB instead of the palette.
            if (whchPalette >= 0) {
                n = ((short) whchPalette);
            }

            // Only indexes 0 to 11 map through the palette, and only when a palette is given.
            if (converter != null && n >= 0 && n <= 11) {
                ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd1);
                if (recolor != null) {
                    tempColor = recolor.getColorAt(converter.getMappedColor(colorOffset, whchPalette), 0).getRGB();
                } else {
                    tempColor = converter.getMappedColor(colorOffset, whchPalette).getRGB();
                }

            } else {
                tempColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA0);
            }

            // An undefined tint colour leaves the image untouched.
            if (!DoorsUtil.isDefined(tempColor)) {
                tempColor = -1;
            } else {
                image = ImageUtils.applyColorTint(image, null, recolorAmount, tempColor);
                hasBrightness = true;
            }

        } else {
            // 颜色叠加
            recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD68);
            int n = recolorAmount;
            if (recolorAmount >= 0) {
                n = ((short) recolorAmount);
            }

            if (converter != null && n >= 0 && n <= 11) {
                ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd2);
                if (recolor != null) {
                    tempColor = recolor.getColorAt(converter.getMappedColor(colorOffset, recolorAmount), 0).getRGB();
                } else {
                    tempColor = converter.getMappedColor(colorOffset, recolorAmount).getRGB();
                }

            } else {
                tempColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD99);
            }

            // The overlay's opacity is the first colour found. Its base colour is resolved the
            // same way as the tint colour.
            if (DoorsUtil.isDefined(tempColor)) {
                recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD9F);
                n = recolorAmount;
                if (recolorAmount >= 0) {
                    n = ((short) recolorAmount);
                }

                int baseColor;
                if (converter != null && n >= 0 && n <= 11) {
                    ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd1);
                    if (recolor != null) {
                        baseColor = recolor.getColorAt(converter.getMappedColor(colorOffset, recolorAmount), 0).getRGB();
                    } else {
                        baseColor = converter.getMappedColor(colorOffset, recolorAmount).getRGB();
                    }
                } else {
                    baseColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA0);
                }
                image = applyColorOverlay(image, baseColor, tempColor);
                hasBrightness = true;
            }
        }

        // The Boolean reports whether any step replaced the image. Callers use it to drop the
        // cache key.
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
        if (brightness != brightness) {
            brightness = 0.0F;
        }
        // 对比度
        float contrast = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFE4B);
        if (contrast != contrast) {
            contrast = 1.0F;
        }
        // This chain mirrors applyImageEffects but reports no change flag. It has an extra grey
        // branch in place of the overlay when convertType is 1.
        if (brightness != 0.0F && contrast != 1.0F) {
            image = ImageUtils.applyImageEffects(image, null, 0.0D, 0.0D, 0.0D,
                    0.0D, 0, brightness, contrast, null, 0);
        }

        // 模糊
        float blur = AttrStyleApplier.readFloatAttribute(attrs, col, row, 0xFFFFFDA9);
        if (blur != blur) {
            blur = 0.0F;
        }
        if (blur != 0.0F) {
            image = ImageUtils.applyBlur(image, null, blur);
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
        if (!DoorsUtil.isDefined(temperature)) {
            temperature = 6500;
        }

        if (temperature != 6500) {
            image = ImageUtils.applyFilterLevel(image, null, temperature);
        }

        // 着色
        int tempColor;
        int recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA1);
        if (!DoorsUtil.isDefined(recolorAmount)) {
            recolorAmount = -1;
        }
        if (recolorAmount != -1) {
            int whchPalette = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD9F);
            int n = whchPalette;
            if (whchPalette >= 0) {
                n = ((short) whchPalette);
            }

            if (converter != null && n >= 0 && n <= 11) {
                ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd1);
                if (recolor != null) {
                    tempColor = recolor.getColorAt(converter.getMappedColor(colorOffset, whchPalette), 0).getRGB();
                } else {
                    tempColor = converter.getMappedColor(colorOffset, whchPalette).getRGB();
                }

            } else {
                tempColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA0);
            }

            if (!DoorsUtil.isDefined(tempColor)) {
                tempColor = -1;
            } else {
                image = ImageUtils.applyColorTint(image, null, recolorAmount, tempColor);
            }

        } else if (convertType == 1) {
            //黑白填充
            image = ShapeUtil.convertToGray(image, new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_4BYTE_ABGR), true);
        } else {
            // 颜色叠加
            recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD68);
            int n = recolorAmount;
            if (recolorAmount >= 0) {
                n = ((short) recolorAmount);
            }

            if (converter != null && n >= 0 && n <= 11) {
                ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd2);
                if (recolor != null) {
                    tempColor = recolor.getColorAt(converter.getMappedColor(colorOffset, recolorAmount), 0).getRGB();
                } else {
                    tempColor = converter.getMappedColor(colorOffset, recolorAmount).getRGB();
                }

            } else {
                tempColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD99);
            }

            if (DoorsUtil.isDefined(tempColor)) {
                recolorAmount = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFD9F);
                n = recolorAmount;
                if (recolorAmount >= 0) {
                    n = ((short) recolorAmount);
                }

                int baseColor;
                if (converter != null && n >= 0 && n <= 11) {
                    ColorScheme recolor = AttrStyleApplier.getBrushAtIndex(attrs, col, row, 0xd1);
                    if (recolor != null) {
                        baseColor = recolor.getColorAt(converter.getMappedColor(colorOffset, recolorAmount), 0).getRGB();
                    } else {
                        baseColor = converter.getMappedColor(colorOffset, recolorAmount).getRGB();
                    }
                } else {
                    baseColor = AttrStyleApplier.findAttributeInRange(attrs, col, row, 0xFFFFFDA0);
                }
                image = applyColorOverlay(image, baseColor, tempColor);
            }
        }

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
        // Only the RGB bytes are used. The alpha byte of the packed colour is ignored.
        int r = (tempColor >> 16) & 255;
        int g = (tempColor >> 8) & 255;
        int b = tempColor & 255;
        filter.setRgb(r, g, b);
        // The second value is passed through unchanged as the filter opacity.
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
        int whichEffect = getHangingIndent(attrs, col, row);
        BufferedImage temp = null;
        // Indexes 0 to 31 select built-in images with ids 1170 to 1201. For example, index 3 loads
        // id 1173.
        if (whichEffect >= 0 && whichEffect < 32) {
            temp = loadCachedImage(whichEffect + 1170);
        } else {
            boolean whiteFlag = getTextFlag(attrs, col, row) == 0;
            temp = loadDoorImage(attrs.getDocument().getResources(), null, col, row,
                    getRichTextValue(attrs, col, row), getTextValue(attrs, col, row), whiteFlag);
        }
        Object[] x = applyImageEffects(temp, attrs, col, row, converter, colorOffset);
        // Falls back to the unprocessed image only when there is no image to process.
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
        int whichEffect = getHangingIndent(attrs, col, row);
        BufferedImage image = null;
        int cacheId = -1;
        if (whichEffect >= 0 && whichEffect < 32) {
            image = loadCachedImage(whichEffect + 1170);
        } else {
            boolean whiteFlag = getTextFlag(attrs, col, row) == 0;
            ImageObject2 richText = getRichTextValue(attrs, col, row);
            image = loadDoorImage(attrs.getDocument().getResources(), null, col, row,
                    richText, getTextValue(attrs, col, row), whiteFlag);
            if (richText != null) {
                cacheId = richText.getCacheKey();
            }
        }
        Object[] x = applyImageEffects(image, attrs, col, row, converter, colorOffset);
        if (x != null) {
            // Replaces the change flag with the cache key. It becomes -1 when any effect altered
            // the image or when a built-in image was used.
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
        int whichEffect = getHangingIndent(attrs, col, row);
        BufferedImage image = null;
        if (whichEffect >= 0 && whichEffect < 32) {
            image = loadCachedImage(whichEffect + 1170);
        } else {
            boolean whiteFlag = getTextFlag(attrs, col, row) == 0;
            image = loadDoorImage(attrs.getDocument().getResources(), null, col, row,
                    getRichTextValue(attrs, col, row), getTextValue(attrs, col, row), whiteFlag);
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
        int whichEffect = getHangingIndent(attrs, col, row);
        BufferedImage image = null;
        int cacheId = -1;
        if (whichEffect >= 0 && whichEffect < 32) {
            image = loadCachedImage(whichEffect + 1170);
        } else {
            boolean whiteFlag = getTextFlag(attrs, col, row) == 0;
            ImageObject2 imageobject = getRichTextValue(attrs, col, row);
            image = loadDoorImage(attrs.getDocument().getResources(), null, col, row,
                    imageobject, getTextValue(attrs, col, row), whiteFlag);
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
        if (imageobj != null) {
            image = imageobj.getImage(ctx.getEnvironment().getRenderer());
        }
        if (image == null) {
            ImageLookup lookup = ctx.getEnvironment().getRenderer().getImageLookup();
            // A relative path is resolved against the image object's link path unless the two
            // already match.
            if (str != null && imageobj != null) {
                String path1 = imageobj.getLinkPath();
                if (!ContentHelper.matches(path1, str)) {
                    str = ContentHelper.resolvePath(path1, str);
                }
            }
            // Tries the renderer's image lookup first. Direct loading is the second attempt.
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
        BufferedImage image = null;
        if (imageobj != null) {
            // When a shape is given, the image object renders for that shape's geometry.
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
        BufferedImage image = ImageLoader.getBufferedImage(imageId);
        if (image == null) {
            return null;
        }
        // Returns a fresh ABGR copy, so later effects never draw into the image held by the
        // loader.
        BufferedImage temp = new BufferedImage(image.getWidth(), image.getHeight(),
                BufferedImage.TYPE_4BYTE_ABGR);
        temp.getGraphics().drawImage(image, 0, 0, null);
        return temp;
    }
}
