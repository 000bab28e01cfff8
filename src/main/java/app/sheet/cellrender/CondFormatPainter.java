/*
 * Paints conditional-format data bars and icons inside one spreadsheet cell, and measures icon
 * width for layout. Both public entry points turn the cell value into a number and fetch the rules
 * that match the cell from the model's conditional format, then branch on rule type: type 2 rules
 * are data bars and type 3 rules pick icons. For a data bar, computeBarExtent turns the range's
 * collected values and the rule's min and max settings into an axis offset and a signed width. For
 * an icon, pickIcon walks up to five threshold levels, resolving each through resolveThreshold,
 * and loads the image through loadIcon. paintCell packs the icon width into the upper 16 bits of
 * its result and a show-value flag into the lower bits, and it reuses the static barBounds
 * rectangle as the gradient bounds.
 */
package app.sheet.cellrender;

import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.PooledGraphics;
import emo.dialog.texture.GradientFillPaint;
import emo.doors.DoorsConfig;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.ImageLoader;

import emo.ss.formatrule.RangeSelection;
import app.sheet.range.CellLookup;
import app.sheet.range.ConditionalFormat;
import app.sheet.range.ConditionalRule;
import app.sheet.range.DataBarFormat;
import app.sheet.range.DoorCondition;
import app.sheet.drawing2.AttributeTable;
import app.format2.CellStyle2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Vector;

/**
 * Holds only static helpers. Its one mutable static field is overwritten by each gradient bar
 * painted.
 */
public class CondFormatPainter {

    /**
     * Gradient bounds for the bar being painted. It is created on the first gradient bar and reset
     * on each later one, so its contents matter only during the paint call that set them.
     */
    private static Rectangle barBounds;

    private static final int FILL_MODE = 1;

    /**
     * Half-point dashed stroke (3.5 on, 1.0 off) for the data-bar axis line, converted from points
     * to pixels.
     */
    private static final BasicStroke dashStroke =
        new BasicStroke((float) (0.5 * DlgUtility.POINT_TO_PIXEL), BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 1.0F, new float[] {3.5F, 1.0F}, 0F);

    /**
     * Returns the pixel width of the icon a type 3 rule would show, scaled by font size over
     * DoorsConfig.fontHeight. It returns -1 as soon as a type 3 rule with value mode 0 or a type 2
     * rule with show-value 0 is reached in vector order. It returns 0 when the value is null or
     * not numeric, no rule matches, or no icon applies.
     */
    public static int getIconWidth(SheetModel2 model, Object renderValue,
                             CellStyle2 style, int rowIdx, int colIdx) {
        if (renderValue == null) {
            return 0;
        }
        Object v = CellLookup.resolveValue(renderValue);
        if (!(v instanceof Number)) {
            return 0;
        }
        // Slot 4 of the model's operations is cast to ConditionalFormat. A null there, or a null
        // rule vector, means width 0.
        ConditionalFormat cf = (ConditionalFormat) model.getOperations(4);
        Vector rules = null;
        if (cf != null) {
            rules = cf.getMatchingRules(rowIdx, colIdx, 1);
        }
        if (rules == null) {
            return 0;
        }
        double cellValue = ((Number) v).doubleValue();

        for (RangeSelection rs : (Vector<RangeSelection>) rules) {
            int type = rs.getFormat().getType();
            if (type == 3) {
                DoorCondition dc = (DoorCondition) rs.getFormat();
                if (dc.getValueMode() == 0) {
                    return -1;
                }
                // Zoom is the style's font size over DoorsConfig.fontHeight, or 1 without a style.
                Image img = pickIcon(model, cellValue, rowIdx, colIdx, rs,
                    style == null ? 1.0F : style.fontSize / DoorsConfig.fontHeight);
                if (img != null) {
                    float zoom = style == null ? 1.0F
                        : style.fontSize / DoorsConfig.fontHeight;
                    // Adds 0.5 before truncating, so the width rounds to the nearest pixel; e.g.
                    // an image 16 wide at zoom 1.5 gives (int)(24.5) = 24.
                    return (int) (img.getWidth(null) * zoom + 0.5);
                }
            } else if (type == 2) {
                DataBarFormat df = (DataBarFormat) rs.getFormat();
                if (df.getShowValue() == 0) {
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Paints data bars and then at most one icon inside the cell rectangle, and returns the packed
     * layout result. It returns 1 without painting when flags is positive, the cell has no value,
     * the value is not numeric, or no rule matches. Once the clip is narrowed, every return path
     * restores the caller's clip.
     */
    public static int paintCell(Component c, Graphics g, SheetModel2 model,
                          CellData cData, CellStyle2 style,
                          int rowIdx, int colIdx, int pstyle, int x, int y, int width,
                          int height, int flags, float zoom) {
        if (cData == null || cData.getValue() == null || flags > 0) {
            return 1;
        }
        Object v = CellLookup.resolveValue(cData.getValue());
        if (!(v instanceof Number)) {
            return 1;
        }
        ConditionalFormat cf = (ConditionalFormat) model.getOperations(4);
        Vector rules = null;
        if (cf != null) {
            rules = cf.getMatchingRules(rowIdx, colIdx, 1);
        }
        if (rules == null) {
            return 1;
        }
        // Saved so the cell-sized clip set on the next line can be undone before each return.
        Shape clip = g.getClip();
        g.clipRect(x, y, width, height);
        double cellValue = ((Number) v).doubleValue();
        // Starts at 1, so the value is shown unless a rule below turns it off.
        int showValue = 1;
        Graphics2D g2 = (Graphics2D) g;
        // Taken from whichever data-bar or icon rule has the lowest priority number. When true,
        // the returned flag is forced to 1.
        boolean priorityShowValue = false;

        // Phase 1: paint data bars
        int dcMinRank = -1;
        for (int k = 0; k < rules.size(); k++) {
            RangeSelection rs = (RangeSelection) rules.get(k);
            if (rs == null) {
                continue;
            }
            ConditionalRule rule = rs.getFormat();
            int ruleType = rule.getType();

            // Only the last rule of each type in the vector is used. With two data-bar rules, only
            // the later one paints.
            boolean lastOfType = true;
            for (int m = k + 1; m < rules.size(); m++) {
                if (ruleType == ((RangeSelection) rules.get(m))
                        .getFormat().getType()) {
                    lastOfType = false;
                    break;
                }
            }
            if (!lastOfType) {
                continue;
            }

            if (ruleType == 2) {
                boolean hasDataBar = true;
                DataBarFormat dataBarFormat = (DataBarFormat) rule;
                // Bars are inset 2 pixels on each side, so the usable height is height - 4 and
                // computeBarExtent gets width - 4.
                int edge = height - 4;
                int[] dataBarData = CondFormatPainter.computeBarExtent(model, cellValue,
                    rowIdx, colIdx, rs, width - 4);
                if (dataBarData != null) {
                    Color fillColor = null;
                    Color borderColor = null;
                    Color savedColor = g2.getColor();
                    // Positive values use the normal fill, and get the border colour for any
                    // non-zero border type. Zero and negative values use the negative settings,
                    // falling back to red fill and black border, and get a border only for border
                    // type 1.
                    if (cellValue > 0) {
                        fillColor = dataBarFormat.getFillColor();
                        if (dataBarFormat.getBorderType() != 0) {
                            borderColor = dataBarFormat.getBorderColor();
                        }
                    } else {
                        if (dataBarFormat.isSameNegativeFill()) {
                            fillColor = dataBarFormat.getFillColor();
                        } else {
                            fillColor = dataBarFormat.getNegativeFillColor();
                            if (fillColor == null) {
                                fillColor = Color.red;
                            }
                        }
                        if (dataBarFormat.getBorderType() == 1) {
                            if (dataBarFormat.isSameNegativeBorder()) {
                                borderColor = dataBarFormat.getBorderColor();
                            } else {
                                borderColor = dataBarFormat.getNegativeBorderColor();
                                if (borderColor == null) {
                                    borderColor = Color.black;
                                }
                            }
                        }
                    }
                    int direction = dataBarFormat.getDirection();
                    // Direction 0 follows the sheet: right-to-left sheets use 2 and others use 1.
                    if (direction == 0) {
                        direction = model.isRightToLeft() ? 2 : 1;
                    }

                    // Direction 1 uses the extent as computed; otherwise both parts are mirrored.
                    // E.g. width 104 (usable 100) and extent {30, 40} become xPoint 70 and xWidth
                    // -40, a bar growing leftward from 70.
                    int xPoint = direction == 1 ? dataBarData[0]
                        : width - 4 - dataBarData[0];
                    int xWidth = direction == 1 ? dataBarData[1]
                        : -dataBarData[1];
                    if (xWidth != 0) {
                        if (xWidth > 0) {
                            int posX = x + xPoint + 2;
                            // A non-zero fill type uses a gradient from the fill colour to white
                            // whose bounds are 1.75 times the bar width, so the painted bar spans
                            // only the first part of those bounds.
                            if (dataBarFormat.getFillType() != 0) {
                                if (CondFormatPainter.barBounds == null) {
                                    CondFormatPainter.barBounds = new Rectangle(posX, y + 1,
                                        (int) (xWidth * 1.75), edge);
                                } else {
                                    CondFormatPainter.barBounds.setBounds(posX, y + 1,
                                        (int) (xWidth * 1.75), edge);
                                }
                                g2.setPaint(new GradientFillPaint(1, 0,
                                    CondFormatPainter.barBounds, new float[] {1},
                                    new Color[] {fillColor, Color.white}));
                            } else {
                                g2.setPaint(fillColor);
                            }
                            // A PooledGraphics holding a gradient paint is filled through
                            // ObjectRenderUtil.paintTextureFillImage. All other cases use
                            // fillRect.
                            if (g2 instanceof PooledGraphics && g2.getPaint() instanceof GradientFillPaint) {
                                ObjectRenderUtil.paintTextureFillImage(g2,
                                    (GradientFillPaint) g2.getPaint(), new Rectangle(
                                        posX, y + 1, xWidth, edge), true);
                            } else {
                                g2.fillRect(posX, y + 1, xWidth, edge);
                            }
                            if (borderColor != null) {
                                g2.setColor(borderColor);
                                g2.drawRect(posX, y + 1, xWidth, edge);
                            }
                        } else {
                            // For a negative width, the left edge is x + xPoint + 1 + xWidth and
                            // the bar is drawn -xWidth wide, ending at the axis. E.g. xPoint 70
                            // and xWidth -40 give a left edge of x + 31.
                            int posX = x + xPoint + 1 + xWidth;
                            if (dataBarFormat.getFillType() != 0) {
                                if (CondFormatPainter.barBounds == null) {
                                    // The gradient bounds start 0.75 times the width to the left
                                    // of the bar and run 1.75 times its length, ending at the
                                    // bar's axis side. The colours are reversed so white lies on
                                    // the outer side.
                                    CondFormatPainter.barBounds = new Rectangle(
                                        posX + (int) (xWidth * 0.75), y + 1, -(int) (xWidth * 1.75),
                                        edge);
                                } else {
                                    CondFormatPainter.barBounds.setBounds(
                                        posX + (int) (xWidth * 0.75), y + 1, -(int) (xWidth * 1.75),
                                        edge);
                                }
                                g2.setPaint(new GradientFillPaint(1, 0,
                                    CondFormatPainter.barBounds, new float[] {1},
                                    new Color[] {Color.white, fillColor}));
                            } else {
                                g2.setPaint(fillColor);
                            }
                            g2.fillRect(posX, y + 1, -xWidth, height - 4);
                            if (borderColor != null) {
                                g2.setColor(borderColor);
                                g2.drawRect(posX, y + 1, -xWidth, height - 4);
                            }
                        }
                    }
                    // draw axis line
                    if (xPoint > 0 && xPoint < width - 4) {
                        Stroke stroke = g2.getStroke();
                        Color savedColor1 = g2.getColor();
                        Color axisColor = dataBarFormat.getAxisColor();
                        if (axisColor == null) {
                            axisColor = Color.black;
                        }
                        g2.setColor(axisColor);
                        g2.setStroke(CondFormatPainter.dashStroke);
                        g2.drawLine(x + xPoint + 1, y, x + xPoint + 1, y
                            + height);

                        g2.setColor(savedColor1);
                        g2.setStroke(stroke);
                    }
                    g2.setColor(savedColor);
                }
                // This bookkeeping runs even when computeBarExtent returned null, so a rule that
                // drew nothing still affects the returned flag.
                showValue = dataBarFormat.getShowValue();
                int rank = dataBarFormat.getPriority();
                // hasDataBar is always true here, so a data-bar rule takes over priorityShowValue
                // when no rule is ranked yet or its priority number is lower.
                if (hasDataBar && (dcMinRank == -1 || dcMinRank != -1 && rank < dcMinRank)) {
                    priorityShowValue = showValue == 1;
                    dcMinRank = rank;
                }
            } else if (ruleType == 3) {
                DoorCondition dc = (DoorCondition) rule;
                int rank = dc.getPriority();
                showValue = dc.getValueMode();
                // An icon rule changes the ranking only when none is set yet or its priority
                // number is lower. showValue was already overwritten above, even when it is
                // skipped.
                if (dcMinRank != -1 && (dcMinRank == -1 || rank >= dcMinRank)) {
                    continue;
                }
                priorityShowValue = showValue == 1;
                dcMinRank = rank;
            }
        }

        // Phase 2: paint icon set
        float iconOffset = 0.0F;
        float zoom1 = style == null ? 1.0F : style.fontSize / DoorsConfig.fontHeight;
        boolean iconDrawn = false;
        // Walks the rules from last to first and draws only the first type 3 rule that passes
        // shouldShowIcons, so the latest such rule in the vector wins.
        for (int k = rules.size() - 1; k > -1; k--) {
            RangeSelection rs = (RangeSelection) rules.get(k);
            ConditionalRule rule = rs.getFormat();
            int ruleType = rule.getType();
            if (!CondFormatPainter.shouldShowIcons(rs, ruleType)) {
                continue;
            }
            if (ruleType == 3 && !iconDrawn) {
                iconDrawn = true;
                showValue = ((DoorCondition) rule).getValueMode();
                // The value is shown when either the rule's mode or the attribute table for pstyle
                // asks for it.
                showValue |= ((AttributeTable) model.getAttributeTable(pstyle))
                    .isShowValue() ? 1 : 0;
                // Wrapped or rotated text that also shows its value gets no icon: the clip is
                // restored and 1 is returned with no width bits.
                if ((style.wrapText || style.rotation != 0)
                    && showValue == 1) {
                    g.setClip(clip);
                    return showValue;
                }
                Image image = pickIcon(model, cellValue, rowIdx,
                    colIdx, rs, zoom1 * zoom);
                if (image != null) {
                    // Both width and height come from getWidth, so the icon is drawn square at its
                    // width.
                    iconOffset = image.getWidth(c);
                    float iconHeight = image.getWidth(c);
                    float posX;
                    // With the value hidden, the icon is placed by horizontal alignment. With the
                    // value shown, it sits at x + 1.
                    if (showValue == 0) {
                        posX = x + CondFormatPainter.alignOffset(style, width, (int) iconOffset);
                    } else {
                        posX = x + 1;
                    }
                    // getAlignment returns 3 only when verticalAlign is above 2. If verticalAlign
                    // is not exactly 3, code 4 is used instead, which takes verticalOffset's
                    // bottom branch.
                    int vAlign = getAlignment(style);
                    if (vAlign == 3 && style.verticalAlign != 3) {
                        vAlign = 4;
                    }
                    g2.drawImage(image, (int) posX,
                        (int) (y + CondFormatPainter
                            .verticalOffset(height, vAlign, iconHeight)),
                        (int) iconOffset, (int) iconHeight, c);
                }
            }
        }
        g.setClip(clip);
        // Merges the last showValue with the attribute table flag, then forces 1 when the
        // top-ranked rule asked for the value. E.g. a 16-pixel icon with flag 1 packs to 16 << 16
        // | 1 = 1048577.
        int result = showValue | (((AttributeTable) model.getAttributeTable(pstyle))
            .isShowValue() ? 1 : 0);
        if (priorityShowValue) {
            result = 1;
        }
        // icon width in the upper 16 bits, show-value flag in the lower bits
        return (int) iconOffset << 16 | result;
    }

    /**
     * Left offset for an item space wide in totalSpace. Default is 1 pixel, horizontalAlign 2
     * centres, and 3 right-aligns with a margin of (int)(300 / POINT_TO_PIXEL) * POINT_TO_PIXEL /
     * 100. E.g. width 100 and icon 16, centred, give 42.
     */
    private static float alignOffset(
        CellStyle2 style,
        float totalSpace,
        float space) {
        float offset = 1.0F;
        if (style.horizontalAlign == 2) {
            offset = (totalSpace - space) / 2.0F;
        } else if (style.horizontalAlign == 3) {
            offset = totalSpace - space - (int) (300.0F
                / DlgUtility.POINT_TO_PIXEL) * DlgUtility.POINT_TO_PIXEL / 100.0F;
        }
        return offset;
    }

    /**
     * Maps a style to verticalOffset's align code. No style gives 2, and verticalAlign up to 2
     * gives that value + 1. Otherwise wrapped text and negative rotation give 1, and non-negative
     * rotation gives 3, or 4 when horizontalAlign is 4.
     */
    private static int getAlignment(CellStyle2 style) {
        if (style == null) {
            return 2;
        }
        if (style.verticalAlign <= (byte) 2) {
            return style.verticalAlign + 1;
        }
        if (style.wrapText) {
            return 1;
        }
        if (style.rotation >= 0) {
            return style.horizontalAlign == 4 ? 4 : 3;
        }
        return 1;
    }

    /**
     * Top offset for an item space high in totalSpace. Align 1 and 3 give 1, and align 2 centres
     * within the space left after a 2-pixel bottom and 1-pixel top margin. Any other code places
     * the item 2 pixels above the bottom. E.g. totalSpace 20, space 16, align 2 give (20 - 3 - 16)
     * / 2 + 1 = 1.5.
     */
    private static float verticalOffset(
        float totalSpace,
        int align,
        float space) {
        float offset = 1.0F;
        float yspace = 2.0F;
        float space2 = 2.0F * yspace / 2.0F;
        space2 = (float) Math.ceil(space2);
        switch (align) {
            case 2:
                offset = (totalSpace - (space2 + offset) - space) / 2.0F
                    + offset;
                break;
            case 1:
                offset = 1.0F;
                break;
            case 3:
                offset = 1.0F;
                break;
            default:
                offset = totalSpace - space - yspace;
        }
        return offset;
    }

    /**
     * Returns {axis offset, signed bar width} within the given usable width. It returns null when
     * the range yields no values, a needed formula does not evaluate to a number, or the min or
     * max type code is unhandled. The two limits are ordered with Math.min and Math.max, so
     * swapped limits still work, and the axis position then picks the layout.
     */
    private static int[] computeBarExtent(SheetModel2 model, double value,
                                   int row, int col, RangeSelection rs, int width) {
        DataBarFormat dbf = (DataBarFormat) rs.getFormat();

        // mima holds the range's collected numbers. The min, max and percentile helpers read it,
        // and case 40 reads its first and last entries directly.
        Double[] mima = CellLookup.collectValues(model, dbf);
        if (mima == null) {
            return null;
        }
        double minLimit, maxLimit;
        minLimit = maxLimit = 0.0;
        int minMethod = dbf.getMinType();
        int minType = dbf.getBarFlags();
        Object minRuleValue = dbf.getFormula1();
        // Case 0 uses the range minimum for flag 38 or a formula for flags 6 and 7, and otherwise
        // leaves 0. Case 1 uses the formula as a number, 8 as a percent of the min-max span, 9 as
        // a percentile, and 40 uses 0 unless the first value is not positive.
        switch (minMethod) {
            case 0:
                if (minType == 38) {
                    minLimit = CellLookup.getMin(mima);
                } else if (minType == 7 || minType == 6) {
                    Object r = CellLookup.evaluate(model, minRuleValue,
                        rs.getMinRow(), rs.getMinCol(), row, col);
                    if (r instanceof Number) {
                        minLimit = ((Number) r).doubleValue();
                    } else {
                        return null;
                    }
                }
                break;
            case 1:
                Object r = CellLookup.evaluate(model, minRuleValue,
                    rs.getMinRow(), rs.getMinCol(), row, col);
                if (r instanceof Number) {
                    minLimit = ((Number) r).doubleValue();
                } else {
                    return null;
                }
                break;
            case 8:
                r = CellLookup.evaluate(model, minRuleValue,
                    rs.getMinRow(), rs.getMinCol(), row, col);
                if (r instanceof Number) {
                    // E.g. formula 25 over values spanning 10..50 gives 10 + 40 * 0.25 = 20.
                    double p = ((Number) r).doubleValue() / 100;
                    double mi = CellLookup.getMin(mima);
                    double ma = CellLookup.getMax(mima);
                    minLimit = mi + (ma - mi) * p;
                } else {
                    return null;
                }
                break;
            case 9:
                r = CellLookup.evaluate(model, minRuleValue,
                    rs.getMinRow(), rs.getMinCol(), row, col);
                if (r instanceof Number) {
                    double pp = ((Number) r).doubleValue() / 100;
                    // The formula result is divided by 100 before getPercentile, so 90 becomes
                    // 0.9.
                    minLimit = CellLookup.getPercentile(mima, pp);
                } else {
                    return null;
                }
                break;
            case 40:
                if (mima[0] > 0.0) {
                    minLimit = 0.0;
                } else {
                    minLimit = mima[0];
                }
                break;
            default:
                return null;
        }
        // Max mirrors min, except that case 0 takes a formula only for flag 6 and uses flag 39 for
        // the range maximum. Case 40 uses 0 when the last value is negative, and that value
        // otherwise.
        int maxMethod = dbf.getMaxType();
        int maxType = dbf.getMaxBarFlags();
        Object maxRuleValue = dbf.getFormula2();
        switch (maxMethod) {
            case 0:
                if (maxType == 39) {
                    maxLimit = CellLookup.getMax(mima);
                } else if (maxType == 6) {
                    Object r = CellLookup.evaluate(model, maxRuleValue,
                        rs.getMinRow(), rs.getMinCol(), row, col);
                    if (r instanceof Number) {
                        maxLimit = ((Number) r).doubleValue();
                    } else {
                        return null;
                    }
                }
                break;
            case 1:
                Object r = CellLookup.evaluate(model, maxRuleValue,
                    rs.getMinRow(), rs.getMinCol(), row, col);
                if (r instanceof Number) {
                    maxLimit = ((Number) r).doubleValue();
                } else {
                    return null;
                }
                break;
            case 8:
                r = CellLookup.evaluate(model, maxRuleValue,
                    rs.getMinRow(), rs.getMinCol(), row, col);
                if (r instanceof Number) {
                    double p = ((Number) r).doubleValue() / 100;
                    double mi = CellLookup.getMin(mima);
                    double ma = CellLookup.getMax(mima);
                    maxLimit = mi + (ma - mi) * p;
                } else {
                    return null;
                }
                break;
            case 9:
                r = CellLookup.evaluate(model, maxRuleValue,
                    rs.getMinRow(), rs.getMinCol(), row, col);
                if (r instanceof Number) {
                    double pp = ((Number) r).doubleValue() / 100;
                    maxLimit = CellLookup.getPercentile(mima, pp);
                } else {
                    return null;
                }
                break;
            case 40:
                if (mima[mima.length - 1] < 0.0) {
                    maxLimit = 0.0;
                } else {
                    maxLimit = mima[mima.length - 1];
                }
                break;
            default:
                return null;
        }
        int alignment = dbf.getAxisPosition();
        double mmin = Math.min(minLimit, maxLimit);
        double mmax = Math.max(minLimit, maxLimit);
        double dd = mmax - mmin;
        int cX, cW;
        cX = cW = 0;
        // Axis position 0 has three layouts. All-positive limits grow bars from the start,
        // all-negative limits grow them leftward from the end, and mixed limits place the axis in
        // proportion to the two magnitudes.
        if (alignment == 0) {
            if (mmin > 0) {
                cX = 0;
                if (value <= 0) {
                    cW = 0;
                }
                else {
                    // rate is the value's share of the span, or 0.5 when the limits are equal.
                    // E.g. limits 10..50, value 30 and width 100 give rate 0.5 and cW 50, clamped
                    // to width.
                    double rate = dd == 0 ? 0.5 : (value - mmin) / dd;
                    cW = rate < 0 ? 0 : (int) (width * rate + 0.5);
                    if (cW > width) {
                        cW = width;
                    }
                }
            } else if (mmax < 0) {
                // A negative width means a bar drawn leftward from cX. Its length is measured from
                // the smaller absolute limit and clamped at -width.
                cX = width;
                if (value >= 0) {
                    cW = 0;
                } else {
                    double mi1 = Math.min(Math.abs(mmin), Math.abs(mmax));
                    double ma1 = Math.max(Math.abs(mmin), Math.abs(mmax));
                    double rate = dd == 0 ? 0.5 : (Math.abs(value) - mi1) / dd;
                    cW = (int)-Math.abs(width * rate + (rate > 0 ? 0.5 : -0.5));
                    if (cW < -width) {
                        cW = -width;
                    }

                }
            } else {// mmin <= 0, mmax >= 0
                if (mmin == 0 && mmax == 0) {
                    cX = width / 2;
                } else {
                    // E.g. limits -20..60 and width 100 put the axis at 100 * 20 / 80 = 25. Value
                    // -10 then gives (int)(25 * -0.5 - 0.5) = -13, and value 30 gives (int)(75 *
                    // 0.5 + 0.5) = 38.
                    cX = (int) (width * Math.abs(mmin)
                        / (Math.abs(mmin) + Math.abs(mmax)));
                }
                if (value < 0) {
                    double rate = value / Math.abs(mmin);
                    cW = rate < -1 ? -cX : (int) (cX * rate - 0.5);
                } else if (value > 0) {
                    double rate = value / mmax;
                    cW = rate > 1 ? width - cX : (int) ((width - cX) * rate + 0.5);
                }
            }
        } else if (alignment == 1) {
            // Axis position 1 centres the axis and clamps the value to the limits, scaling by the
            // larger absolute limit. E.g. width 100, limits -20..60 and value 30 give (int)(50 *
            // 30 / 60 + 0.5) = 25.
            cX = width / 2;
            if (mmin == 0 && mmax == 0) {
                cW = 0;
            } else {
                double ma2 = Math.max(Math.abs(mmax), Math.abs(mmin));
                if (value >= mmax) {
                    value = mmax;
                }
                else if (value <= mmin) {
                    value = mmin;
                }
                cW = (int) (cX * value / ma2 + (value > 0 ? 0.5 : -0.5));
            }
        } else if (alignment == 2) {
            // Axis position 2 starts at 0 with width * rate rounded, using rate 0.5 when the
            // limits are equal.
            cX = 0;
            double rate = dd == 0 ? 0.5 : (value - mmin) / dd;
            cW = (int) (width * (rate) + 0.5);
        }
        // Any other axis position leaves both entries 0.
        return new int[] {cX, cW};
    }

    /**
     * Chooses the icon for v by walking up to five threshold levels in order. Each threshold is
     * resolved by resolveThreshold and compared with operator 4 as greater-than or 6 as
     * greater-or-equal. Returns null when the range has no values, a threshold is not numeric, or
     * no level matches.
     */
    private static Image pickIcon(SheetModel2 model, double v, int rowIdx, int colIdx,
                                   RangeSelection rs, float zoom) {
        DoorCondition dc = (DoorCondition) rs.getFormat();

        Double[] mima = CellLookup.collectValues(model, dc);
        if (mima == null) {
            return null;
        }
        int level, type, iconIndex;
        Object ruleValue;
        level = dc.getLevelType(0);
        type = dc.getOperator(0);
        iconIndex = dc.getIconIndex(0);
        ruleValue = dc.getValue(0);
        double conditionNumberValue;

        ruleValue = resolveThreshold(level, ruleValue, mima, model, rs.getMinRow(), rs.getMinCol(), rowIdx, colIdx);
        if (ruleValue instanceof Number) {
            conditionNumberValue = ((Number) ruleValue).doubleValue();
        }
        else {
            return null;
        }
        // first level
        boolean yes = type == 4 && v > conditionNumberValue
            || type == 6 && v >= conditionNumberValue;
        if (yes) {
            return loadIcon(iconIndex, zoom);
        }

        // second level
        int prevType = type;
        double cv2;
        level = dc.getLevelType(1);
        type = dc.getOperator(1);
        iconIndex = dc.getIconIndex(1);
        ruleValue = dc.getValue(1);
        ruleValue = resolveThreshold(level, ruleValue, mima, model, rs.getMinRow(), rs.getMinCol(), rowIdx, colIdx);
        if (ruleValue instanceof Number) {
            cv2 = ((Number) ruleValue).doubleValue();
        }
        else {
            return null;
        }
        // A level matches only when v fails the previous level's test and passes its own. With
        // thresholds 67 and 33, both operator 4, value 50 takes icon 1.
        yes = (prevType == 4 && v <= conditionNumberValue
            || prevType == 6 && v < conditionNumberValue)
            && (type == 4 && v > cv2
            || type == 6 && v >= cv2);
        if (yes) {
            return loadIcon(iconIndex, zoom);
        }

        // third level
        prevType = type;
        // A null value at level 2 ends the list. The value then takes icon 2 if it failed level
        // 1's test, and gets no icon otherwise.
        iconIndex = dc.getIconIndex(2);
        ruleValue = dc.getValue(2);
        double cv3;
        if (ruleValue != null) {
            level = dc.getLevelType(2);
            type = dc.getOperator(2);
            ruleValue = resolveThreshold(level, ruleValue, mima, model, rs.getMinRow(), rs.getMinCol(), rowIdx, colIdx);
            if (ruleValue instanceof Number) {
                cv3 = ((Number) ruleValue).doubleValue();
            }
            else {
                return null;
            }
            yes = (prevType == 4 && v <= cv2
                || prevType == 6 && v < cv2)
                && (type == 4 && v > cv3
                || type == 6 && v >= cv3);
            if (yes) {
                return loadIcon(iconIndex, zoom);
            }
        } else {
            yes = prevType == 4 && v <= cv2
                || prevType == 6 && v < cv2;
            if (yes) {
                return loadIcon(iconIndex, zoom);
            }
            return null;
        }

        // fourth level
        prevType = type;
        double cv4;
        // Level 3 repeats the pattern. An absent value makes this level the final bucket for
        // anything below the previous threshold.
        ruleValue = dc.getValue(3);
        iconIndex = dc.getIconIndex(3);
        if (ruleValue != null) {
            level = dc.getLevelType(3);
            type = dc.getOperator(3);
            ruleValue = resolveThreshold(level, ruleValue, mima, model, rs.getMinRow(), rs.getMinCol(), rowIdx, colIdx);
            if (ruleValue instanceof Number) {
                cv4 = ((Number) ruleValue).doubleValue();
            }
            else {
                return null;
            }
            yes = (prevType == 4 && v <= cv3
                || prevType == 6 && v < cv3)
                && (type == 4 && v > cv4
                || type == 6 && v >= cv4);
            if (yes) {
                return loadIcon(iconIndex, zoom);
            }
        } else {
            yes = prevType == 4 && v <= cv3
                || prevType == 6 && v < cv3;
            if (yes) {
                return loadIcon(iconIndex, zoom);
            }
            return null;
        }

        // fifth level
        prevType = type;
        ruleValue = dc.getValue(4);
        iconIndex = dc.getIconIndex(4);
        if (ruleValue != null) {
            level = dc.getLevelType(4);
            type = dc.getOperator(4);
            ruleValue = resolveThreshold(level, ruleValue, mima, model, rs.getMinRow(), rs.getMinCol(), rowIdx, colIdx);
            if (ruleValue instanceof Number) {
                conditionNumberValue = ((Number) ruleValue).doubleValue();
            }
            else {
                return null;
            }
            // Level 4 is the last. A value below its threshold also takes icon 4, so this level
            // covers its own band and everything beneath it.
            boolean yes2 = (prevType == 4 && v <= cv4
                || prevType == 6 && v < cv4)
                && (type == 4 && v > conditionNumberValue
                || type == 6 && v >= conditionNumberValue);
            if (yes2) {
                return loadIcon(iconIndex, zoom);
            } else if (type == 4 && v <= conditionNumberValue
                || type == 6 && v < conditionNumberValue) {
                return loadIcon(iconIndex, zoom);
            }
        } else {
            yes = prevType == 4 && v <= cv4
                || prevType == 6 && v < cv4;
            if (yes) {
                return loadIcon(iconIndex, zoom);
            }
            return null;
        }
        return null;
    }

    /**
     * Turns a level's stored value into a threshold. Level types 0 and 1 evaluate the formula
     * relative to refRow/refCol and the cell, 8 treats the result as a percent of the min-max
     * span, and 9 as a percentile. Any other level gives null, which makes pickIcon return null.
     * For 8 and 9, a non-numeric result is returned as is.
     */
    public static Object resolveThreshold(int level, Object ruleValue, Double[] mima,
                                   SheetModel2 model, int refRow, int refCol,int rowIdx, int colIdx) {
        Object cv = ruleValue;
        switch (level) {
            case 0:
            case 1:
                cv = CellLookup.evaluate(model, ruleValue, refRow, refCol, rowIdx, colIdx);
                break;
            case 8:
                cv = CellLookup.evaluate(model, ruleValue, refRow, refCol, rowIdx, colIdx);
                if (cv instanceof Number) {
                    double p = ((Number) cv).doubleValue() / 100;
                    double mi = CellLookup.getMin(mima);
                    double ma = CellLookup.getMax(mima);
                    cv = mi + (ma - mi) * p;
                }
                break;
            case 9:
                cv = CellLookup.evaluate(model, ruleValue, refRow, refCol, rowIdx, colIdx);
                if (cv instanceof Number) {
                    double pp = ((Number) cv).doubleValue() / 100;
                    cv = CellLookup.getPercentile(mima, pp);
                }
                break;
            default:
                cv = null;
        }
        return cv;
    }

    /**
     * A negative index means no icon and returns null. Otherwise the image is rendered at the
     * given zoom.
     */
    private static Image loadIcon(int iconIndex, float zoom) {
        if (iconIndex < 0) {
            return null;
        }
        return ImageLoader.renderImage(iconIndex, 0, zoom);
    }

    /**
     * True for rule types other than 3. For type 3, it is false when any of the first four level
     * values is a SheetStorage whose flags equal 2752512, which hides the rule's icon entirely.
     */
    private static Boolean shouldShowIcons(RangeSelection rs, int ruleType) {
        Boolean shouldShow = true;
        if (ruleType == 3) {
            DoorCondition ruleConditionIns = (DoorCondition) rs.getFormat();
            for (int i = 0; i < 4; i++) {
                Object ruleValue = ruleConditionIns.getValue(i);
                if (ruleValue instanceof SheetStorage) {
                    SheetStorage errorValue = (SheetStorage) ruleValue;
                    if (errorValue.getFlags() == 2752512) {
                        shouldShow = false;
                        break;
                    }
                }
            }
        }
        return shouldShow;
    }
}
