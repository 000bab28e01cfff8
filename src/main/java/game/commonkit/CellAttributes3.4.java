package game.commonkit;

import app.attrs.core.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;
import app.view.layout.DrawObject;
import app.view.model.cell.CellRef;
import emo.commonkit.image.ImageUtils;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.ShortPairBuffer;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;

public class CellAttributes3 {

    /**
     * Resolves a colour from a palette index in the range 0 to 11. Without a palette, or with an
     * index outside that range, it falls back to the colour stored directly in the cell. The range
     * check uses the low 16 bits of a non-negative value, but the full value is what is passed to
     * the palette.
     */
    private static Color resolveBottomBorderColor(AttrTable table, int row, int col, ColorPalette palette, int mode, int[] flags) {
        if (palette == null) {
            return toDisplayColor(getLeftColor(table, row, col), mode);
        }
        int colorIndex = getLeftWidth(table, row, col);
        int index = colorIndex >= 0 ? (short) colorIndex : colorIndex;
        if (index < 0 || index > 11) {
            return toDisplayColor(getLeftColor(table, row, col), mode);
        }
        ColorScheme scheme = getSecondCompound(table, row, col);
        Color color;
        if (scheme != null) {
            // An optional scheme adjusts the palette colour before the display mode is applied.
            color = scheme.applyTo(palette.getColor(flags, colorIndex), 0);
        } else {
            color = palette.getColor(flags, colorIndex);
        }
        return toDisplayColor(color, mode);
    }

    /**
     * Works like the bottom-border resolver, but reads the stack level as the index and the fill
     * colour as the fallback.
     */
    public static Color resolveLeftBorderColor(AttrTable table, int row, int col, ColorPalette palette, int mode, int[] flags) {
        if (palette == null) {
            return toDisplayColor(getFillColor(table, row, col), mode);
        }
        int colorIndex = getStackLevel(table, row, col);
        int index = colorIndex >= 0 ? (short) colorIndex : colorIndex;
        if (index < 0 || index > 11) {
            return toDisplayColor(getFillColor(table, row, col), mode);
        }
        ColorScheme scheme = getFirstCompoundBase(table, row, col);
        Color color;
        if (scheme != null) {
            color = scheme.applyTo(palette.getColor(flags, colorIndex), 0);
        } else {
            color = palette.getColor(flags, colorIndex);
        }
        return toDisplayColor(color, mode);
    }

    /**
     * Works like the bottom-border resolver, but reads the pattern type as the index and the
     * pattern colour as the fallback.
     */
    public static Color resolveRightBorderColor(AttrTable table, int row, int col, ColorPalette palette, int mode, int[] flags) {
        if (palette == null) {
            return toDisplayColor(getPatternColor(table, row, col), mode);
        }
        int colorIndex = getPatternType(table, row, col);
        int index = colorIndex >= 0 ? (short) colorIndex : colorIndex;
        if (index < 0 || index > 11) {
            return toDisplayColor(getPatternColor(table, row, col), mode);
        }
        ColorScheme scheme = getSecondCompoundBase(table, row, col);
        Color color;
        if (scheme != null) {
            color = scheme.applyTo(palette.getColor(flags, colorIndex), 0);
        } else {
            color = palette.getColor(flags, colorIndex);
        }
        return toDisplayColor(color, mode);
    }

    private static Color toDisplayColor(Color color, int mode) {
        return toDisplayColorMode(color, mode, false);
    }

    /**
     * Null passes through unchanged. Mode 1 converts to gray. Mode 2 or NO_INDEX converts to
     * white, or to black with the original alpha when keepAlphaOnly is set. Any other mode keeps
     * the colour as is.
     */
    private static Color toDisplayColorMode(Color color, int mode, boolean keepAlphaOnly) {
        if (color == null) {
            return null;
        }

        if (mode == 1) {
            return ShapeUtil.toGrayColor(color);
        } else if (mode == 2 || mode == SheetUtils.NO_INDEX) {
            if (keepAlphaOnly) {
                return ColorUtil.createColor(0, 0, 0, color.getAlpha());
            }
            return ShapeUtil.toWhiteColor(color);
        }

        return color;
    }

    /**
     * Scales one side of the rectangle so its aspect ratio matches the image, and changes the
     * passed rectangle in place rather than a copy. For a 200x100 rectangle and a 100x100 image,
     * mult1 = 2 and mult2 = 1, so the height becomes 2 * 100 / 1 = 200 and the result is 200x200.
     * The side that is kept never shrinks, so the result always covers the original area. An image
     * with zero width or height gives an infinite or NaN ratio.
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
        // A null shape returns before notification is switched off, so nothing has to be
        // re-enabled on that path.
        if (shape == null) return null;

        // Change notification stays off while the indents below are rewritten and the triangles
        // are painted. It is switched back on just before returning, so every later early return
        // must also re-enable it.
        table.setNotifyEnabled(row, col, false);
        // The indent setters return the column to use afterwards. The paint builders below must
        // get this alias, not the original col, so they see the rewritten attributes.
        int alias = setLeftIndent(table, row, col, 0);

        int repeatCount = getRepeatCount(table, row, col);
        if (repeatCount >= 2) {
            // Only the parity of the repeat count is kept here: a count of 3 stores 1 and a count
            // of 4 stores 0.
            alias = setRightIndent(table, row, alias, repeatCount % 2);
        }

        Rectangle2D rect = shape.getBounds2D();
        float width = (float) rect.getWidth();
        float height = (float) rect.getHeight();

        // BufferedImage rejects zero or negative sizes, so a degenerate shape still gets a 1x1
        // image. The rotation centre below keeps using the unclamped width and height.
        float imageWidth = width < 1? 1: width;
        float imageHeight = height < 1? 1: height;
        BufferedImage image = new BufferedImage((int) imageWidth, (int) imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = (Graphics2D) image.getGraphics();

        graphics.draw(shape);

        // Moves the shape's bounding box to the image origin. A shape at (50, 20) is drawn from
        // (0, 0) in the image.
        AffineTransform translate = AffineTransform.getTranslateInstance(-rect.getX(), -rect.getY());
        float centerX = (float) rect.getCenterX();
        float centerY = (float) rect.getCenterY();
        GeneralPath def = new GeneralPath();
        Vector<Point2D.Float> points = ShapeObjectUtils.collectPathPoints(shape);

        int max = points.size();
        int shadingIndex = getShadingIndex(table, row, col);
        // Each polygon edge, plus the shape centre, forms one triangle. Every triangle gets its
        // own gradient, rotated so the gradient runs from the edge toward the centre.
        for (int i = 0; i < max; i++) {
            // 用于和前一个点组和成三角形
            int nextIndex = i + 1;
            // Wraps to the first point so the closing edge from the last point back to the first
            // also gets a triangle. With fewer than two points this pairs a point with itself.
            if (i == max - 1) nextIndex = 0;

            Point2D.Float p1 = points.get(i);
            Point2D.Float p2 = points.get(nextIndex);
            float angle = 0.0f;

            // Edges within 0.1 of level count as horizontal. Edges above the centre turn by PI and
            // edges below by 0, so the gradient always points inward. An edge passing exactly
            // through the centre keeps angle 0.
            if (Math.abs(p1.y - p2.y) <= 0.1) { // 水平直线
                if (p1.y < centerY) angle = (float) Math.PI;
                else if (p1.y > centerY) angle = 0;
            } else if (Math.abs(p1.x - p2.x) <= 0.1) { // 竖直直线
                // Vertical edges use the same idea: left of the centre turns by PI/2 and right by
                // 3PI/2.
                if (p1.x < centerX) angle = (float) Math.PI / 2;
                else if (p1.x > centerX) angle = (float) Math.PI * 3 / 2;
            } else { // 其他情况
                // 求直线方程 即L1
                float k1 = (p1.y - p2.y) / (p1.x - p2.x);
                float b = p1.y - k1 * p1.x;
                // k2 is the slope of the perpendicular from the centre to the edge. k1 cannot be
                // zero here, because near-horizontal edges were handled above.
                float k2 = -1 / k1;

                // 求交点, 即L2
                float inc_x = (centerY - k2 * centerX - b) / (k1 - k2);
                float inc = inc_x - centerX;
                // A foot at least one unit left or right of the centre sets the angle from the
                // perpendicular's direction. Within one unit, the edge is treated like a
                // horizontal one.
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
            // createTransformedShape returns a new path, so def is reassigned. The reset at the
            // top of the next pass then clears this copy.
            def = (GeneralPath) def.createTransformedShape(translate);

            // The triangle is rotated by -angle before its bounds are measured, so the gradient is
            // built in the unrotated frame. The matching +angle rotation on the graphics below
            // turns it back into place.
            Shape defaultRotateClip = ShapeObjectUtils.rotateShape(width / 2.0, height / 2.0, -angle, def);
            // A shading index of -1 means no shading attribute was found, which selects the plain
            // gradient builder. Any other value uses the ARGB builder. Both read attributes
            // through alias.
            Paint paint = shadingIndex == -1? buildGradientPaint(table, row, alias,
                    defaultRotateClip.getBounds(), false, palette, mode, grayMode, false, flags)
                    : buildArgbGradientPaint(table, row, alias,
                    defaultRotateClip.getBounds(), false, palette, mode, grayMode, false, flags);
            graphics.setPaint(paint);
            graphics.rotate(angle, width / 2.0, height / 2.0);
            graphics.fill(defaultRotateClip);
            // Undoes the rotation so the next triangle starts from an unrotated transform.
            graphics.rotate(-angle, width / 2.0, height / 2.0);
        }

        // Notification is re-enabled only after all painting is done.
        table.setNotifyEnabled(row, col, true);
        return image;
    }

    /**
     * Returns col unchanged when there is no palette or the flag is not 1. Otherwise it returns
     * the column produced by applying the buffer, which callers must use from then on.
     */
    public static int applyFillStyle(AttrTable table, int row, int col, ColorPalette palette, int mode, int[] flags) {
        if (palette == null) {
            return col;
        }
        if (getFlag(table, row, col) != 1) {
            return col;
        }

        Color fillColor = null;
        int ruleType = getLevel(table, row, col);
        // Buffer kind 2 is used for levels -1, 0 and 2, and -1 for every other level.
        int ruler = table.createAttrBuffer(ruleType == -1 ? 2 : ruleType != 0 && ruleType != 2 ? -1 : 2);
        if (ruleType == -1) {
            // Only modes 1 and 2 pick a palette colour (index 4 and 1). For any other mode the
            // buffer is applied without a colour override.
            if (mode == 1) {
                fillColor = AttrStyleApplier.applyOpacity(table, row, col, palette.getColor(flags, 4), false);
            } else if (mode == 2) {
                fillColor = AttrStyleApplier.applyOpacity(table, row, col, palette.getColor(flags, 1), false);
            }

            if (fillColor != null) {
                table.putBufferAttr(ruler, -104, 0);
                table.putBufferAttr(ruler, -229, fillColor.getRGB());
            }
        }

        col = table.applyAttrBuffer(ruler, row, AttrStyleApplier.readFlagState(table, row, col));
        return col;
    }

    /**
     * Merged cells short-circuit to white, and no pair-buffer entries are written for them. For
     * the other levels, only non-null resolved colours are queued before the single flush.
     */
    public static int applyBorderStyle(AttrTable table, int row, int col, ColorPalette palette, int mode, int[] flags) {
        if (getFlag(table, row, col) != 1) {
            return col;
        }
        if (isMergedState(table, row, col)) {
            return setColor(table, row, col, Color.white);
        }
        int ruler = getLevel(table, row, col);
        Color lineColor;
        ShortPairBuffer pairs = table.getPairBuffer();
        if (ruler == -1) {
            lineColor = resolveEffectColor(table, row, col, palette, 0, mode, flags);
            if (lineColor != null) {
                pairs.putPair(-104, 0);
                pairs.putPair(-229, lineColor.getRGB());
            }
        } else if (ruler == 0) {
            int borderState = getVerticalAlign(table, row, col);
            // Vertical align 0 sets one colour. Align 1 also sets a second colour from the
            // bottom-border resolver. Any other align queues nothing.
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
            lineColor = resolveLeftBorderColor(table, row, col, palette, 0, flags);
            if (lineColor != null) {
                pairs.putPair(-217, lineColor.getRGB());
            }

            lineColor = resolveRightBorderColor(table, row, col, palette, 0, flags);
            if (lineColor != null) {
                pairs.putPair(-215, lineColor.getRGB());
            }
        }

        col = pairs.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));

        return col;
    }

    /**
     * Applies only for a positive mode, a flagged cell at level -1 and wrap text on. Otherwise col
     * is returned unchanged.
     */
    public static int applyWindowStyle(AttrTable table, int row, int col, int mode) {
        if (mode <= 0) {
            return col;
        }
        if (!isFlag(table, row, col) || getLevel(table, row, col) != -1) {
            return col;
        }
        if (!isWrapText(table, row, col)) return col;

        ShortPairBuffer pairs = table.getPairBuffer();
        pairs.putPair(-480, 0);
        pairs.putPair(-104, 0);
        pairs.putPair(-230, -1);
        pairs.putPair(193, -1);

        // Mode 1 uses the window background colour. Any mode above 1 uses the window font colour.
        int lineColor = mode == 1? UIConstants.WINDOW_BACKCOLOR.getRGB()
                : UIConstants.WINDOW_FONTCOLOR.getRGB();
        if (AttrStyleApplier.findLayerIndex(table, row, col) >= 0) {
            AppContext2 context2 = AppContext2.getInstance(null);
            Color color = getColorWithPalette(table, row,
                    col, context2.getColorPalette(), null);
            if (color != null) {
                // getRGB already carries alpha in the top byte, so OR-ing in getAlpha() << 24
                // leaves those bits as they are.
                lineColor = color.getAlpha() << 24 | color.getRGB();
            }
        }
        pairs.putPair(-229, lineColor);

        col = pairs.flushTo(row, AttrStyleApplier.readFlagState(table, row, col));
        return col;
    }

    /**
     * Returns null for any level other than 1 or 3, and for level 1 when the hanging indent is
     * below 32.
     */
    public static String getStringValue(AttrTable table, int row, int col) {
        String value = null;
        int level = getLevel(table, row, col);
        if (level == 1 && getHangingIndent(table, row, col) >= 32) {
            value = getTextValue(table, row, col);
        } else if (level == 3) {
            value = getTextFallback(table, row, col);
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
        // The checks run in a fixed order: the flag first, then the merged state, then the level.
        // An unflagged pair or a merged pair counts as equal without comparing anything else.
        boolean flag = isFlag(table, row, col);
        if (flag != isFlag(table, row2, col2)) {
            return false;
        }

        if (!flag) {
            return true;
        }

        // 合并单元格
        boolean merged = isMergedState(table, row, col);
        if (merged != isMergedState(table, row2, col2)) {
            return false;
        }
        if (merged) {
            return true;
        }

        int level = getLevel(table, row, col);
        if (level != getLevel(table, row2, col2)) {
            return false;
        }

        if (level == -1) {
            if (isWrapText(table, row, col) != isWrapText(table, row2, col2)) {
                return false;
            }
            // Once both wrap-text values are known to match, two wrap-text cells are equal with no
            // colour comparison.
            if (isWrapText(table, row, col) && isWrapText(table, row2, col2)) {
                return true;
            }
            // Palette-based indexes and brushes are compared only when a palette is given. The
            // direct colours are compared in every case.
            if (palette != null) {
                if (getSolidColorIndex(table, row, col) != getSolidColorIndex(table, row2, col2)) {
                    return false;
                }
                if (!AttrStyleApplier.brushesEqual(AttrStyleApplier.getBrushAt(table, row, col),
                        AttrStyleApplier.getBrushAt(table, row2, col2))) {
                    return false;
                }
            }
            if (getSolidColor(table, row, col) != getSolidColor(table, row2, col2)) {
                return false;
            }
        } else if (level == 0) {
            int align = getVerticalAlign(table, row, col);
            if (align != getVerticalAlign(table, row2, col2)) {
                return false;
            }
            if (align != 2) {
                if (palette != null) {
                    if (getTextRotation(table, row, col) != getTextRotation(table, row2, col2)) {
                        return false;
                    }
                    if (!AttrStyleApplier.brushesEqual(getFirstCompound(table, row, col),
                            getFirstCompound(table, row2, col2))) {
                        return false;
                    }
                }

                if (getTopColor(table, row, col) != getTopColor(table, row2, col2)) {
                    return false;
                }

                if (align == 0) {
                    if (getTopWidth(table, row, col) != getTopWidth(table, row2, col2)) {
                        return false;
                    }
                } else {
                    if (palette != null) {
                        if (getLeftWidth(table, row, col) != getLeftWidth(table, row2, col2)) {
                            return false;
                        }
                        if (!AttrStyleApplier.brushesEqual(getSecondCompound(table, row, col),
                                getSecondCompound(table, row2, col2))) {
                            return false;
                        }
                    }

                    if (getLeftColor(table, row, col) != getLeftColor(table, row2, col2)) {
                        return false;
                    }
                }
            } else {
                // 渐变属性从固定行 268435479 读取
                int shadingRow = 268435479;
                int firstCol = col;
                int shadingIndex = getShadingIndex(table, shadingRow, firstCol);
                if (shadingIndex < 0) {
                    if (getRightWidth(table, row, col) != getRightWidth(table, row2, col2)) {
                        return false;
                    }
                } else {
                    int[] bits = getPatternBits(table, shadingRow, firstCol);
                    int width = getBorderWidth(table, shadingRow, firstCol);
                    int offset = getBorderOffset(table, shadingRow, firstCol);
                    int[] colors = getColorAsInts(table, shadingRow, firstCol, palette, drawObject != null ? drawObject.getFlagArray() : null);
                    float[] positions = getFloatArrayDefault(table, shadingRow, firstCol);
                    // If a required gradient part is missing or negative on either side, the cells
                    // count as different, even when both sides are missing. The width only has to
                    // be present when the shading index is 1.
                    if (bits == null || shadingIndex == 1 && width < 0 || offset < 0 ||
                            colors == null || positions == null) {
                        return false;
                    }

                    int[] values = getIntArray(table, shadingRow, firstCol);
                    ColorScheme scheme = AttrStyleApplier.getBrushAt(table, shadingRow, firstCol);
                    int secondCol = col2;
                    int[] bits2 = getPatternBits(table, shadingRow, secondCol);
                    int width2 = getBorderWidth(table, shadingRow, secondCol);
                    int offset2 = getBorderOffset(table, shadingRow, secondCol);
                    int[] colors2 = getColorAsInts(table, shadingRow, secondCol, palette, drawObject != null ? drawObject.getFlagArray() : null);
                    float[] positions2 = getFloatArrayDefault(table, shadingRow, secondCol);
                    if (bits2 == null || shadingIndex == 1 && width2 < 0 || offset2 < 0 ||
                            colors2 == null || positions2 == null) {
                        return false;
                    }

                    int[] values2 = getIntArray(table, shadingRow, secondCol);
                    ColorScheme scheme2 = AttrStyleApplier.getBrushAt(table, shadingRow, secondCol);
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

            if (getLeftIndent(table, row, col) != getLeftIndent(table, row2, col2)) {
                return false;
            }

            if (getRepeatCount(table, row, col) != getRepeatCount(table, row2, col2)) {
                return false;
            }
        } else if (level == 1) {
            int indent = getHangingIndent(table, row, col);
            if (indent != getHangingIndent(table, row2, col2)) {
                return false;
            }

            // Only hanging indents 32 and 800 compare content. In those cases the values are
            // compared as files, and exactly one null value counts as a mismatch.
            if (indent == 32 || indent == 800) {
                String text1 = getTextValue(table, row, col);
                String text2 = getTextValue(table, row2, col2);
                if (text1 == null && text2 != null || text1 != null && text2 == null) {
                    return false;
                }

                if (!ImageUtils.isSameFileContent(text1, text2)) {
                    return false;
                }
            }
        } else if (level == 2) {
            if (getFirstLineIndent(table, row, col) != getFirstLineIndent(table, row2, col2)) {
                return false;
            }

            if (palette != null) {
                if (getStackLevel(table, row, col) != getStackLevel(table, row2, col2)
                        || getPatternType(table, row, col) != getPatternType(table, row2, col2)) {
                    return false;
                }

                if (!AttrStyleApplier.brushesEqual(AttrStyleApplier.getBrushAt(table, row, col),
                        AttrStyleApplier.getBrushAt(table, row2, col2))) {
                    return false;
                }
            }

            if (getFillColor(table, row, col) != getFillColor(table, row2, col2)
                    || getPatternColor(table, row, col) != getPatternColor(table, row2, col2)) {
                return false;
            }
        } else if (level == 3) {
            String text1 = getTextFallback(table, row, col);
            String text2 = getTextFallback(table, row2, col2);
            if (text1 == null && text2 != null || text1 != null && text2 == null) {
                return false;
            }

            if (!ImageUtils.isSameFileContent(text1, text2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * DoorsUtil.isValidInt screens the raw attribute. Failing values read as -1, meaning no
     * shading.
     */
    public static int getShadingIndex(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -529);
        return DoorsUtil.isValidInt(value)? value : -1;
    }

    public static int setShadingIndex(AttrTable table, int row, int col, int value) {
        return table.setIntAttr(row, col, -529, value);
    }

    public static int[] getPatternBits(AttrTable table, int row, int col) {
        return (int[]) AttrStyleApplier.readObjectAttribute(table, row, col, 173, 536870967);
    }

    public static int setPatternBits(AttrTable table, int row, int col, int[] bits) {
        return table.setObjectAttr(row, AttrStyleApplier.readFlagState(table, row, col), 173, bits, 536870967);
    }

    public static int setBorderWidth(AttrTable table, int row, int col, int value) {
        return table.setIntAttr(row, AttrStyleApplier.readFlagState(table, row, col), -531, value);
    }

    public static int getBorderWidth(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -531);
        return DoorsUtil.isValidInt(value)? value : -1;
    }

    public static int setBorderOffset(AttrTable table, int row, int col, int value) {
        return table.setIntAttr(row, AttrStyleApplier.readFlagState(table, row, col), -530, value);
    }

    public static int getBorderOffset(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -530);
        return DoorsUtil.isValidInt(value)? value : -1;
    }

    /**
     * A missing opacity, scale or offset reads as 0. A missing tile size reads as 100.
     */
    public static float getOpacity(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -536);
        return DoorsUtil.isValidFloat(value)? value : 0.0f;
    }

    public static int setOpacity(AttrTable table, int row, int col, float value) {
        return table.setFloatAttr(row, AttrStyleApplier.readFlagState(table, row, col), -536, value);
    }

    public static float getScaleX(AttrTable table, int row, int col) {
        float value = table.getFloatAttr(row, col, -537);
        return DoorsUtil.isValidFloat(value)? value : 0.0f;
    }

    public static int setScaleX(AttrTable table, int row, int col, float value) {
        return table.setFloatAttr(row, AttrStyleApplier.readFlagState(table, row, col), -537, value);
    }

    public static float getScaleY(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -538);
        return DoorsUtil.isValidFloat(value)? value : 0.0f;
    }

    public static int setScaleY(AttrTable table, int row, int col, float value) {
        return table.setFloatAttr(row, AttrStyleApplier.readFlagState(table, row, col), -538, value);
    }

    public static float getOffsetX(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -539);
        return DoorsUtil.isValidFloat(value)? value : 0.0f;
    }

    public static int setOffsetX(AttrTable table, int row, int col, float value) {
        return table.setFloatAttr(row, AttrStyleApplier.readFlagState(table, row, col), -539, value);
    }

    public static float getOffsetY(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -540);
        return DoorsUtil.isValidFloat(value)? value : 0.0f;
    }

    public static int setOffsetY(AttrTable table, int row, int col, float value) {
        return table.setFloatAttr(row, AttrStyleApplier.readFlagState(table, row, col), -540, value);
    }

    public static float getSkew(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -541);
        return DoorsUtil.isValidFloat(value)? value : 0.0f;
    }

    public static int setSkew(AttrTable table, int row, int col, float value) {
        return table.setFloatAttr(row, AttrStyleApplier.readFlagState(table, row, col), -541, value);
    }

    public static float getTileWidth(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -542);
        return DoorsUtil.isValidFloat(value)? value : 100.0f;
    }

    public static int setTileWidth(AttrTable table, int row, int col, float value) {
        return table.setFloatAttr(row, AttrStyleApplier.readFlagState(table, row, col), -542, value);
    }

    public static float getTileHeight(AttrTable table, int row, int col) {
        float value = AttrStyleApplier.readFloatAttribute(table, row, col, -543);
        return DoorsUtil.isValidFloat(value)? value : 100.0f;
    }

    public static int setTileHeight(AttrTable table, int row, int col, float value) {
        return table.setFloatAttr(row, AttrStyleApplier.readFlagState(table, row, col), -543, value);
    }

    public static int getLeftInset(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -544);
        return DoorsUtil.isValidInt(value)? value : 0;
    }

    public static int setLeftInset(AttrTable table, int row, int col, int value) {
        return table.setIntAttr(row, AttrStyleApplier.readFlagState(table, row, col), -544, value);
    }

    public static int getRightInset(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -545);
        return DoorsUtil.isValidInt(value)? value : 0;
    }

    public static int setRightInset(AttrTable table, int row, int col, int value) {
        return table.setIntAttr(row, AttrStyleApplier.readFlagState(table, row, col), -545, value);
    }

    public static int getTextFlag(AttrTable table, int row, int col) {
        int value = AttrStyleApplier.findAttributeInRange(table, row, col, -610);
        return DoorsUtil.isValidInt(value)? value : 0;
    }

    public static int setTextFlag(AttrTable table, int row, int col, int value) {
        return table.setIntAttr(row, AttrStyleApplier.readFlagState(table, row, col), -610, value);
    }

    public static int getFillIndex(CellFormat format, CellRef start, CellRef end) {
        int value;
        if (end == null) {
            value = format.getIntAttr(start, -518);
        } else {
            value = format.getRangeIntAttr(start, end, -518);
        }
        // Integer.MIN_VALUE marks an unset attribute and maps to -1.
        return value != Integer.MIN_VALUE? value : -1;
    }

    public static void setFillIndex(AttributeSet2 attrs, int value) {
        StyleUtil.setIntAttr(attrs, -518, value);
    }

    public static Color getFormatFillColor(CellFormat format, CellRef start, CellRef end) {
        int value;
        if (end == null) {
            value = format.getIntAttr(start, -519);
        } else {
            value = format.getRangeIntAttr(start, end, -519);
        }

        // -2147483647 表示未设置颜色
        if (value == Integer.MIN_VALUE + 1) {
            return null;
        }
        return ColorUtil.toColor(value);
    }

    public static void setFormatFillColor(AttributeSet2 attrs, Color color) {
        if (color == null) {
            StyleUtil.setIntAttr(attrs,
                    -519,
                    Integer.MIN_VALUE + 1);
            return;
        } else {
            StyleUtil.setIntAttr(attrs, -519, color.getRGB());
        }
    }

    public static int getLinkIndex(CellFormat format, CellRef ref) {
        int value = format.getIntAttr(ref, -611);
        return value != Integer.MIN_VALUE? value : -1;
    }

    public static void setLinkTarget(AttributeSet2 attrs, int index, ColorScheme scheme) {
        StyleUtil.setIntAttr(attrs, -611, index);
        // An index of -1 or a missing scheme clears attribute 196 to -1, so no stale shared object
        // stays referenced.
        if (index == -1 || scheme == null) {
            StyleUtil.setIntAttr(attrs, 196, -1);
            return;
        }

        // The scheme is stored in the document's shared attributes. Attribute 196 keeps only the
        // returned index.
        int objectIndex = AppContext2.getInstance(null).getDocument().getSharedAttrs().addObject(scheme, 536870986);
        StyleUtil.setIntAttr(attrs, 196, objectIndex);
    }

    public static ColorScheme getLinkObject(CellFormat format, CellRef ref) {
        return format.getColorScheme(ref);
    }

    /**
     * The weight is stored in thousandths. setLineWeight writes 1.5 as 1500, and this reads 1500
     * back as 1.5. The unset marker, Integer.MIN_VALUE as a float, reads as 0.
     */
    public static float getLineWeight(CellFormat format, CellRef start, CellRef end) {
        float value;
        if (end == null) {
            value = format.getIntAttr(start, -520);
        } else {
            value = format.getRangeIntAttr(start, end, -520);
        }

        if (value == -2.1474836E09F) return 0;
        return value / 1000.0f;
    }

    public static void setLineWeight(AttributeSet2 attrs, float weight) {
        // weight * 10000 / 10 equals weight * 1000, truncated toward zero. A weight of 0.0015
        // stores 1.
        StyleUtil.setIntAttr(attrs, -520, (int) (weight * 10000.0f / 10.0f));
    }

    public static int getLineStyle(CellFormat format, CellRef start, CellRef end) {
        int value;
        if (end == null) {
            value = format.getIntAttr(start, -521);
        } else {
            value = format.getRangeIntAttr(start, end, -521);
        }
        return value != Integer.MIN_VALUE? value : 0;
    }

    public static void setLineStyle(AttributeSet2 attrs, int value) {
        StyleUtil.setIntAttr(attrs, -521, value);
    }
}
