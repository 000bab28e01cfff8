package app.sheet.range;

import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.SheetEventAdapter;

import app.sheet.formula.text.token.AreaToken;
import app.sheet.formula.text.token.FormulaToken;
import app.attrs.RowSpanElement;
import app.value.CellValue;
import app.hyperlink.dialog.WrappedObject;
import app.format2.CellStyle2;
import emo.ss.formatrule.RangeSelection;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

/**
 * 条件格式 对单元格中的条件格式进行查找与判断
 */
public class ConditionalFormat extends SheetEventAdapter {

    private Vector ruleCache = new Vector<>();
    private Vector rangeCache = new Vector<>();
    /** 条件格式记录列表 */
    public Vector rules;
    /** 页面 */
    SheetModel2 sheet;

    private CellStyle2[][] cellStyles;

    /** 颜色渐变评分规则 */
    public Color getConditionColor(int row, int col, RangeSelection rangeSelection) {
        if (rangeSelection.getFormat() instanceof ColorScaleFormat == false) {
            return null;
        }
        // 获取相应区域条件格式中数据
        ColorScaleFormat colorScaleFormat = (ColorScaleFormat) rangeSelection.getFormat();
        int startRow = rangeSelection.getMinRow();
        int startCol = rangeSelection.getMinCol();

        // Null here means the rule has no value list, and no color is produced; the sorted array
        // is needed for the min, max, percent and percentile types.
        Double[] values = getSortedNumericValues(colorScaleFormat);
        if (values == null) {
            return null;
        }
        // A merged cell takes its value from the top-left cell of the merge, so every cell of the
        // merge gets the same color.
        CellRange sole = sheet.getMergedRange(row, col);
        if (sole != null) {
            row = sole.getStartRow();
            col = sole.getStartCol();
        }
        Object valueObj = sheet.getCellValue(row, col);
        valueObj = unwrapValue(valueObj);
        // Only numeric cells are colored; text, booleans and blanks get null, which means no scale
        // color.
        if (valueObj instanceof Number == false) {
            return null;
        }

        double cellValue = ((Number) valueObj).doubleValue();
        // 预先计算出中间点的值，避免下面重复计算
        Object middleObj = null;
        Color middleColor = colorScaleFormat.getMiddleColor();
        // A middle point is used only when a middle color is set and the category is 1; otherwise
        // middleObj stays null and a two-color blend is used.
        if (middleColor != null && colorScaleFormat.getCategory() == 1) {
            int middleTypeValue = colorScaleFormat.getMiddleType();
            middleObj = colorScaleFormat.getMiddleValue();
            switch (middleTypeValue) {
            case 0:
                if (middleObj instanceof Number) {
                    middleObj = ((Number) middleObj).doubleValue();
                    break;
                }
                return null;
            case 1: {
                Object evaluated = FormulaEvaluator.evaluateOperand(sheet, middleObj, startRow, startCol, row, col);
                if (evaluated instanceof Number) {
                    middleObj = ((Number) evaluated).doubleValue();
                    break;
                }
                return null;
            }
            case 8: {
                // percent of the range between the smallest and the largest value
                Object evaluated = FormulaEvaluator.evaluateOperand(sheet, middleObj, startRow, startCol, row, col);
                if (evaluated instanceof Number) {
                    Double d = ((Number) evaluated).doubleValue() / 100;
                    double minDouble = minFinite(values);
                    // Percent type: with finite minimum 10, maximum 110 and operand 25, the middle
                    // point is 10 + 100 * 0.25 = 35.
                    middleObj = minDouble + (maxFinite(values) - minDouble) * d;
                    break;
                }
                return null;
            }
            case 9: {
                // percentile
                Object evaluated = FormulaEvaluator.evaluateOperand(sheet, middleObj, startRow, startCol, row, col);
                if (evaluated instanceof Number) {
                    // Percentile type: the operand is divided by 100, so 50 means the median of
                    // the sorted values; an operand outside 0..100 gives NaN.
                    middleObj = interpolatePercentile(values, ((Number) evaluated).doubleValue() / 100);
                    break;
                }
                return null;
            }
            default:
                break;
            }
        }

        // 2: the maximum lies below the middle point, 1: the minimum lies above it
        int reversedEnd = 0;
        // 预先计算出最大点的值，避免下面重复计算
        int maxTypeValue = colorScaleFormat.getMaxType();
        int maxCompTypeValue = colorScaleFormat.getMaxSubType();
        Object maxObj = colorScaleFormat.getMaxValue();
        Color maxColor = colorScaleFormat.getMaxColor();

        switch (maxTypeValue) {
        case 0:
            // Subtype 39 takes the largest finite value of the range as the end point; subtype 6
            // evaluates the stored operand instead.
            if (maxCompTypeValue == 39) {
                maxObj = maxFinite(values);
                // The range maximum lies below the middle point, so the max-color shortcut is
                // skipped and the final interpolation uses the maximum in place of the middle
                // point.
                if ((middleObj instanceof Number) && (Double) maxObj < (Double) middleObj) {
                    reversedEnd = 2;
                }
                if (reversedEnd != 2 && cellValue >= (Double) maxObj) {
                    return maxColor;
                }
                break;
            }
            if (maxCompTypeValue == 6) {
                Object evaluated = FormulaEvaluator.evaluateOperand(sheet, maxObj, startRow, startCol, row, col);
                if (evaluated instanceof Number) {
                    maxObj = ((Number) evaluated).doubleValue();
                    if (cellValue >= (Double) maxObj) {
                        return maxColor;
                    }
                    break;
                }
                return null;
            }
            break;
        case 1: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, maxObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                maxObj = ((Number) evaluated).doubleValue();
                if (cellValue >= (Double) maxObj) {
                    return maxColor;
                }
                break;
            }
            return null;
        }
        case 8: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, maxObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                Double d = ((Number) evaluated).doubleValue() / 100;
                double minDouble = minFinite(values);
                maxObj = minDouble + (maxFinite(values) - minDouble) * d;
                // Unlike the other types, the percent end point does not return the max color
                // early; values at or above it still reach interpolateColor, which clamps them.
                break;
            }
            return null;
        }
        case 9: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, maxObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                maxObj = interpolatePercentile(values, ((Number) evaluated).doubleValue() / 100);
                if (cellValue >= (Double) maxObj) {
                    return maxColor;
                }
                break;
            }
            return null;
        }
        default:
            break;
        }

        // 预先计算出最小点的值，避免下面重复计算
        int minTypeValue = colorScaleFormat.getType();
        int minCompTypeValue = colorScaleFormat.getSubType();
        Object minObj = colorScaleFormat.getOperand();
        Color minColor = colorScaleFormat.getMinColor();
        switch (minTypeValue) {
        case 0:
            // Subtype 38 takes the smallest finite value of the range as the end point; subtype 7
            // evaluates the stored operand.
            if (minCompTypeValue == 38) {
                minObj = minFinite(values);
                // The range minimum lies above the middle point, so the min-color shortcut is
                // skipped and the upper half interpolates from the minimum instead of the middle
                // point.
                if ((middleObj instanceof Number) && (Double) minObj > (Double) middleObj) {
                    reversedEnd = 1;
                }
                if (reversedEnd != 1 && cellValue <= (Double) minObj) {
                    return minColor;
                }
                break;
            }
            if (minCompTypeValue == 7) {
                Object evaluated = FormulaEvaluator.evaluateOperand(sheet, minObj, startRow, startCol, row, col);
                if (evaluated instanceof Number) {
                    minObj = ((Number) evaluated).doubleValue();
                    if (cellValue <= (Double) minObj) {
                        return minColor;
                    }
                    break;
                }
                return null;
            }
            break;
        case 1: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, minObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                minObj = ((Number) evaluated).doubleValue();
                if (cellValue <= (Double) minObj) {
                    return minColor;
                }
                break;
            }
            return null;
        }
        case 8: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, minObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                Double d = ((Number) evaluated).doubleValue() / 100;
                double minDouble = minFinite(values);
                minObj = minDouble + (maxFinite(values) - minDouble) * d;
                break;
            }
            return null;
        }
        case 9: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, minObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                minObj = interpolatePercentile(values, ((Number) evaluated).doubleValue() / 100);
                if (cellValue <= (Double) minObj) {
                    return minColor;
                }
                break;
            }
            return null;
        }
        default:
            break;
        }
        // When every end point is resolved, the cell lies strictly between them, except where an
        // end type fell to default and kept its raw stored object.
        if (middleObj != null) {
            if (cellValue <= (Double) middleObj) {
                // With reversedEnd 2 the lower half ends at the maximum, for example min 0, middle
                // 50, max 30: a value of 20 blends min to middle color over 0..30.
                if (reversedEnd == 2) {
                    middleObj = maxObj;
                }
                return interpolateColor(minColor, middleColor, cellValue, (Double) minObj, (Double) middleObj);
            }
            // With reversedEnd 1 the upper half starts at the minimum, so the blend from middle to
            // max color spans minObj..maxObj.
            if (reversedEnd == 1) {
                middleObj = minObj;
            }
            return interpolateColor(middleColor, maxColor, cellValue, (Double) middleObj, (Double) maxObj);
        }
        return interpolateColor(minColor, maxColor, cellValue, (Double) minObj, (Double) maxObj);
    }

    private Color interpolateColor(Color minColor, Color maxColor, double cellValue, double minValue, double maxValue) {
        // Values at or beyond either end take that end color; this also keeps the division below
        // away from a zero span when both ends are equal.
        if (cellValue <= minValue) {
            return minColor;
        }
        if (cellValue >= maxValue) {
            return maxColor;
        }
        int minRed = minColor.getRed();
        int minGreen = minColor.getGreen();
        int minBlue = minColor.getBlue();
        int maxRed = maxColor.getRed();
        int maxGreen = maxColor.getGreen();
        int maxBlue = maxColor.getBlue();
        // Fraction of the way from min to max, for example value 25 between 0 and 100 gives 0.25,
        // so red 0 to 200 becomes 50.
        double percent = (cellValue - minValue) / (maxValue - minValue);
        int red = minRed + (int) ((maxRed - minRed) * percent);
        int green = minGreen + (int) ((maxGreen - minGreen) * percent);
        int blue = minBlue + (int) ((maxBlue - minBlue) * percent);

        if (red > 255) {
            red = red % 255;
        }
        if (green > 255) {
            green = green % 255;
        }
        if (blue > 255) {
            blue = blue % 255;
        }
        return new Color(red, green, blue);
    }

    /**
     * Expects values sorted ascending; the result is NaN for a percentile outside 0..1.
     */
    private double interpolatePercentile(Double[] sortedAttr, double percentile) {
        if (percentile < 0 || percentile > 1) {
            return Double.NaN;
        }
        int sz = sortedAttr.length;
        // Linear interpolation between neighbours: with 5 sorted values and percentile 0.3, the
        // index is 1.2, giving 0.8 * a[1] + 0.2 * a[2].
        double doubleIndex = percentile * (sz - 1);
        int integralIndex = (int) doubleIndex;
        // At percentile 1, or with a single value, there is no right neighbour, so the element at
        // the index is returned as it is.
        if (integralIndex + 1 > (sz - 1)) {
            return sortedAttr[integralIndex];
        }
        double decimalPart = doubleIndex - integralIndex;
        double oneMinusDecimalPart = 1 - decimalPart;
        return sortedAttr[integralIndex + 1] * decimalPart + sortedAttr[integralIndex] * oneMinusDecimalPart;
    }

    /**
     * 最大有限值
     * 
     * @param sortedAttr
     */
    private double maxFinite(Double[] sortedAttr) {
        int sz = sortedAttr.length;
        for (int i = sz - 1; i >= 0; i--) {
            if (!Double.isInfinite(sortedAttr[i])) {
                return sortedAttr[i];
            }
        }
        return sortedAttr[sz - 1];
    }

    /**
     * 最小有限值
     * 
     * @param sortedAttr
     */
    private double minFinite(Double[] sortedAttr) {
        int sz = sortedAttr.length;
        for (int i = 0; i < sz; i++) {
            if (!Double.isInfinite(sortedAttr[i])) {
                return sortedAttr[i];
            }
        }
        return sortedAttr[0];
    }

    /**
     * Return list of rules in specified cell
     * 
     * @param row
     * @param col
     * @param mode
     *            0, 1 or 2
     * @return list of RangeSelection
     */
    public synchronized Vector getMatchingRules(int row, int col, int mode) {
        return buildRuleList(row, col, mode, false);
    }

    /**
     * Returns null for a mode other than 0, 1 or 2, or when no rule region contains the cell;
     * otherwise a vector of RangeSelection, possibly empty.
     */
    public synchronized Vector buildRuleList(int row, int col, int mode, boolean checkTypeThree) {
        if (mode != 0 && mode != 1 && mode != 2) {
            return null;
        }

        Vector v1 = getRulesAt(row, col);
        if (v1 == null) {
            return null;
        }

        Vector v2 = new Vector();
        RectRegion r;
        CellAttrs attrs;
        ConditionalRule rule = null;
        ConditionalRule rule2 = null;
        ConditionalRule rule3 = null;
        Vector v3 = null;
        CellRange area[] = null;
        int x1, y1, x2, y2;
        int num = 0;
        int index = 0;

        Iterator enumeration = v1.iterator();
        while (enumeration.hasNext()) {
            r = (RectRegion) (enumeration.next());
            attrs = r.getAttrs();
            if (attrs == null) {
                continue;
            }
            ConditionalRule[] rules = attrs.getRules();
            if (rules == null) {
                continue;
            }
            num = rules.length;
            if (num > 20) {
                num = dedupeCells(rules).size();
            }

            if (num <= 0) {
                continue;
            }

            area = r.getRects();

            // The smallest top row and left column over all areas of the region serve as the
            // reference point for relative formulas in the rules.
            int startRow = -1;
            int startCol = -1;
            if (area != null && area.length > 0) {
                for (CellRange ca : area) {
                    if (startRow < 0) {
                        startRow = ca.getTopRow();
                    }
                    if (startCol < 0) {
                        startCol = ca.getLeftCol();
                    }

                    if (startRow > ca.getTopRow()) {
                        startRow = ca.getTopRow();
                    }
                    if (startCol > ca.getLeftCol()) {
                        startCol = ca.getLeftCol();
                    }

                }
            }

            for (CellRange ca : area) {
                if (ca.contains(row, col)) {
                    y1 = ca.getStartRow();
                    x1 = ca.getStartCol();
                    y2 = ca.getEndRow();
                    x2 = ca.getEndCol();
                    rule = null;
                    rule2 = null;
                    rule3 = null;

                    for (int i = 0; i < num; i++) {

                        // rules with priority -1 are skipped
                        if (rules[i].getPriority() == -1) {
                            continue;
                        }
                        index = rules[i].getCategory();

                        // categories 2 and 3 keep only the rule with the lowest priority value
                        if (mode == 1 || mode == 2) {

                            if (index == 2) {
                                if (rule2 == null) {
                                    rule2 = rules[i];
                                } else {
                                    if (rules[i].getPriority() < rule2.getPriority()) {
                                        rule2 = rules[i];
                                    }

                                }
                            } else if (index == 3) {

                                // A category 3 rule is kept only when checkTypeThree accepts it,
                                // both for the first candidate and for later lower-priority ones.
                                if (rule3 == null && checkTypeThree(rules[i], index)) {
                                    rule3 = rules[i];
                                } else if (rule3 != null) {
                                    if (rules[i].getPriority() < rule3.getPriority() && checkTypeThree(rules[i], index)) {
                                        rule3 = rules[i];
                                    }
                                }
                            }
                        }

                        // && binds tighter than ||, so this reads as "mode 0 or 2 with a category
                        // other than 2 and 3" or "any category in mode 1"; mode 2 still keeps
                        // categories 2 and 3 through rule2 and rule3 above.
                        if ((mode == 0 || mode == 2) && index != 3 && index != 2 || mode == 1) {
                            // Categories 0 and 1 are not tested per cell here; only the
                            // lowest-priority one of them is kept and added once per matching area
                            // after the loop.
                            if (index != 0 && index != 1) {
                                // Other categories are tested against the cell here and each
                                // matching rule is added on its own.
                                if (index != 3 && index != 2 && matchesRule(row, col, rules[i], startRow, startCol)) {
                                    v3 = new Vector();
                                    v3.add(new CellRange(y1, x1, y2, x2));
                                    v2.add(new RangeSelection(v3, rules[i], 0));
                                }
                            } else if (rule == null || rules[i].getPriority() < rule.getPriority()) {
                                rule = rules[i];
                            }
                        }
                    }

                    // Each kept rule carries the whole area that contains the cell, not only the
                    // cell itself.
                    if (rule != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule, 0));
                    }
                    if (rule2 != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule2, 0));
                    }

                    if (rule3 != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule3, 0));
                    }
                }
            }
        }

        if (v2 != null) {
            int size = v2.size();
            if (size > 0) {
                // Sorting before the stop-if-true scan matters: the scan walks from the end, and
                // the first stop-if-true rule it meets removes every entry sorted before it.
                sortByPriority(v2);
                // Only the last stop-if-true entry in sorted order counts; after its removal loop
                // the scan breaks, so earlier stop-if-true entries are already gone.
                for (int i = size - 1; i >= 0; i--) {
                    if (((RangeSelection) v2.get(i)).getFormat().isStopIfTrue()) {
                        // a stop-if-true rule drops the rules sorted before it
                        for (int j = i - 1; j >= 0; j--) {
                            v2.removeElementAt(j);
                        }

                        break;
                    }
                }
            }
        }

        return v2;
    }

    /**
     * Same selection as buildRuleList but over a given region list, with no priority -1 skip, no
     * checkTypeThree filter and each area's own top-left corner as reference point.
     */
    public synchronized Vector filterRules(Vector rules, int row, int col, int mode) {

        Vector v2 = new Vector();
        RectRegion r;
        CellAttrs attrs;
        ConditionalRule rule = null;
        ConditionalRule rule2 = null;
        ConditionalRule rule3 = null;
        Vector v3 = null;
        CellRange area[] = null;
        int x1, y1, x2, y2;
        int num = 0;
        int index = 0;

        Iterator enumeration = rules.iterator();
        while (enumeration.hasNext()) {
            r = (RectRegion) enumeration.next();
            attrs = r.getAttrs();
            // Region attrs and their rules are used without a null check here, unlike in
            // buildRuleList.
            ConditionalRule[] rules1 = attrs.getRules();
            num = rules1.length;

            if (num > 10) {
                num = dedupeCells(rules1).size();
            }

            if (num <= 0) {
                continue;
            }

            area = r.getRects();

            for (CellRange ca : area) {
                if (ca.contains(row, col)) {
                    y1 = ca.getStartRow();
                    x1 = ca.getStartCol();
                    y2 = ca.getEndRow();
                    x2 = ca.getEndCol();
                    rule = null;
                    rule2 = null;
                    rule3 = null;

                    for (int i = 0; i < num; i++) {
                        index = rules1[i].getCategory();

                        // categories 2 and 3 keep only the rule with the lowest priority value
                        if (mode == 1 || mode == 2) {

                            if (index == 2) {
                                if (rule2 == null) {
                                    rule2 = rules1[i];
                                } else {
                                    if (rules1[i].getPriority() < rule2.getPriority()) {
                                        rule2 = rules1[i];
                                    }
                                }
                            } else if (index == 3) {

                                if (rule3 == null) {
                                    rule3 = rules1[i];
                                } else if (rule3 != null) {
                                    if (rules1[i].getPriority() < rule3.getPriority()) {
                                        rule3 = rules1[i];
                                    }
                                }
                            }
                        }

                        if ((mode == 0 || mode == 2) && index != 3 && index != 2 || mode == 1) {
                            if (index != 0 && index != 1) {
                                if (index != 3 && index != 2 && matchesRule(row, col, rules1[i], y1, x1)) {
                                    v3 = new Vector();
                                    v3.add(new CellRange(y1, x1, y2, x2));
                                    v2.add(new RangeSelection(v3, rules1[i], 0));
                                }
                            } else if (rule == null || rules1[i].getPriority() < rule.getPriority()) {
                                rule = rules1[i];
                            }
                        }

                    }

                    if (rule != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule, 0));
                    }
                    if (rule2 != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule2, 0));
                    }

                    if (rule3 != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule3, 0));
                    }

                }
            }
        }

        if (v2 != null) {
            int size = v2.size();
            if (size > 0) {

                sortByPriority(v2);
                for (int i = size - 1; i >= 0; i--) {
                    if (((RangeSelection) v2.get(i)).getFormat().isStopIfTrue()) {
                        // a stop-if-true rule drops the rules sorted before it
                        for (int j = i - 1; j >= 0; j--) {
                            v2.removeElementAt(j);
                        }

                        break;
                    }
                }
            }
        }

        return v2;
    }

    /**
     * 获取一定区域的条件格式对象
     * 
     * @param startRow
     *            查找区域的开始行
     * @param startCol
     *            查找区域的开始列
     * @param endRow
     *            查找区域的结束行
     * @param endCol
     *            查找区域的结束列
     * @return List 条件格式对象列表
     */
    private Vector getRulesInRange(int startRow, int startCol, int endRow, int endCol) {
        if (rules == null) {
            return null;
        }

        Vector v, v2 = null;
        RectRegion r;
        int sz = rules.size();
        for (int i = 0; i < sz; i++) {
            r = (RectRegion) rules.get(i);
            if (r.intersects(startRow, startCol, endRow, endCol)) {
                v = v2;
                if (v == null) {
                    v2 = new Vector();
                    v = v2;
                }
                v.add(r);
            }
        }
        return v2;
    }

    /**
     * 获取一定区域的条件格式对象
     * 
     * @param startRow
     *            查找区域的开始行
     * @param startCol
     *            查找区域的开始列
     * @return List 条件格式对象列表
     */
    private Vector getRulesAt(int startRow, int startCol) {
        if (rules == null) {
            return null;
        }

        Vector v, v2 = null;
        RectRegion r;
        int sz = rules.size();
        for (int i = 0; i < sz; i++) {
            r = (RectRegion) rules.get(i);
            if (r.containsPoint(startRow, startCol)) {
                v = v2;
                if (v == null) {
                    v2 = new Vector();
                    v = v2;
                }
                v.add(r);
            }
        }
        return v2;
    }

    private boolean matchesRule(int row, int col, ConditionalRule rule, int startRow, int startCol) {
        if (rule == null) {
            return false;
        }
        Object valueObj;

        CellRange sole = sheet.getMergedRange(row, col);
        if (sole != null) {
            row = sole.getStartRow();
            col = sole.getStartCol();
        }

        // Type 0 compares the cell value; other types evaluate the rule operand as a formula and
        // use its truth value.
        if (rule.getType() == 0) {
            valueObj = sheet.getCellValue(row, col);
            int typeCode = rule.getSubType();
            // rank
            if (typeCode >= 8 && typeCode <= 11) {
                return matchesRank(valueObj, rule, row, col, typeCode, startRow, startCol);
            }
            // average
            if (typeCode >= 12 && typeCode <= 21) {
                return matchesStatistic(valueObj, rule, typeCode);
            }
            if (typeCode != 36 && typeCode != 37) {
                boolean isSpace = false;
                // Process:original type of cell Text or Date or Number
                if (valueObj == null) {
                    // A blank cell is compared as ColorUtil.EMPTY_VALUE, with isSpace telling
                    // compareOperands the cell was empty.
                    isSpace = true;
                    valueObj = ColorUtil.EMPTY_VALUE;
                } else {
                    if (valueObj instanceof WrappedObject) {
                        valueObj = ((WrappedObject) valueObj).getValue();
                    }
                    if (valueObj instanceof SheetStorage) {

                        int f = ((SheetStorage) valueObj).getFlags();
                        // A cell holding this flag value never matches a value comparison.
                        if (f == 2752512) {// 0x2a0000, 表示内容表达式
                            return false;
                        }
                        valueObj = ((SheetStorage) valueObj).getPayload();
                    }
                    if (valueObj instanceof RowSpanElement) {
                        valueObj = SheetUtils.getTrimmedText((RowSpanElement) valueObj);
                    }
                }

                // Only these value types go on to the comparison; any other payload means the rule
                // does not match.
                if (valueObj instanceof Long || valueObj instanceof Double || valueObj instanceof String) {
                    ;
                } else if (valueObj instanceof Boolean || valueObj instanceof Integer) {
                    ;
                } else {
                    return false;
                }

                return compareOperands(valueObj, rule, row, col, isSpace, startRow, startCol);
            }
            return matchesCountCriterion(valueObj, rule, typeCode);
        }
        Object flag = rule.getOperand();
        if (flag instanceof SheetStorage) {
            // the formula's reference point is taken from its first area token
            if (rule.getType() == 3) {
                CellValue vcpme = (CellValue) flag;
                FormulaToken[] value = vcpme.copyTokens();

                if (value != null && value.length > 0 && value[0] instanceof AreaToken) {
                    AreaToken areaToken = (AreaToken) value[0];
                    startRow = areaToken.firstRow;
                    startCol = areaToken.firstCol;
                }
            }

            // For type 2 with subtype 22 the reference point comes from the second token instead
            // of the first.
            if (rule.getSubType() == 22 && rule.getType() == 2) {
                CellValue vcpme = (CellValue) flag;
                FormulaToken[] value = vcpme.copyTokens();
                if (value != null && value.length > 1 && value[1] instanceof AreaToken) {
                    AreaToken areaToken = (AreaToken) value[1];
                    startRow = areaToken.firstRow;
                    startCol = areaToken.firstCol;
                }
            }
            flag = FormulaEvaluator.evaluateFormula(sheet, (SheetStorage) flag, startRow, startCol, row, col);
        }

        return toBoolean(flag);
    }

    private boolean matchesRank(Object valueObj, ConditionalRule rule, int row, int col, int type, int traceRow,
            int traceCol) {
        Object value = unwrapValue(valueObj);
        if (value == null || value instanceof Number == false) {
            return false;
        }
        Double[] sortedAttr = getSortedNumericValues(rule);
        int sz = sortedAttr == null ? 0 : sortedAttr.length;
        if (sz <= 0) {
            return false;
        }
        double dValue = ((Number) value).doubleValue();
        Object obj = rule.getOperand();
        obj = FormulaEvaluator.evaluateOperand(sheet, obj, traceRow, traceCol, row, col);
        if (obj instanceof Number == false) {
            return false;
        }
        int val = 0;

        switch (type) {
        // top percent
        case 10:
            // Top percent: with 20 values and operand 10, val is 2, so the cell matches when it is
            // at least sortedAttr[18]; a share rounding to zero still counts one value.
            val = (int) (sz * Double.valueOf(((Number) obj).doubleValue() / 100));
            if (val <= 0) {
                val = 1;
            }
            // value[0] is the min Value, so use value[sz - val]
            val = sz - val;
            if (val < 0) {
                return false;
            }
            return dValue >= sortedAttr[val];
        // bottom percent
        case 11:
            // Bottom percent: with 20 values and operand 10, val is 2 and the cell matches when it
            // is at most sortedAttr[1].
            val = (int) (sz * Double.valueOf(((Number) obj).doubleValue() / 100));
            if (val <= 0) {
                val = 1;
            }
            if (val > 0) {
                val = val - 1;
            } else {
                val = 0;
            }

            if (val < 0) {
                return false;
            }
            return dValue <= sortedAttr[val];
        // top count
        case 8:
            // Top count: with 10 values and a count of 3 the threshold is sortedAttr[7]; a count
            // above the size is cut to the size, so every value matches.
            val = ((Number) obj).intValue();
            if (val > sz) {
                val = sz;
            }
            val = sz - val;

            if (val < 0) {
                return false;
            }
            return dValue >= sortedAttr[val];
        // bottom count
        case 9:
            // Bottom count: a count of 0 or less never matches; a count of 3 compares with
            // sortedAttr[2].
            val = ((Number) obj).intValue();
            if (val > sz) {
                val = sz;
            }
            if (val <= 0) {
                return false;
            }
            return dValue <= sortedAttr[val - 1];
        }
        return false;
    }

    private boolean matchesStatistic(Object valueObj, ConditionalRule rule, int type) {
        Object value = unwrapValue(valueObj);
        if (value == null || value instanceof Number == false) {
            return false;
        }
        Double[] sortedAttr = getSortedNumericValues(rule);
        int sz = sortedAttr == null ? 0 : sortedAttr.length;
        if (sz <= 0) {
            return false;
        }
        double sum = 0;
        for (int i = 0; i < sz; i++) {
            sum += sortedAttr[i];
        }
        // get the averages of data
        double avg = sum / sz;
        sum = 0;
        for (int i = 0; i < sz; i++) {
            sum += (sortedAttr[i] - avg) * (sortedAttr[i] - avg);
        }
        // get the std_dev for data
        double stdDev = Math.sqrt(sum / sz);

        double dValue = ((Number) value).doubleValue();
        switch (type) {
        // Cases 12 to 15 compare with the mean alone; 16 to 21 add or subtract one, two or three
        // deviations and include the bound.
        case 12:// above average
            return dValue > avg;
        case 13:// below average
            return dValue < avg;
        case 14:// equal or above average
            return dValue >= avg;
        case 15:// equal or below average
            return dValue <= avg;
        case 16:// 1 std_dev above average
            return dValue >= avg + stdDev;
        case 17:// 1 std_dev below average
            return dValue <= avg - stdDev;
        case 18:// 2 std_dev above average
            return dValue >= avg + stdDev * 2;
        case 19:// 2 std_dev below average
            return dValue <= avg - stdDev * 2;
        case 20:// 3 std_dev above average
            return dValue >= avg + stdDev * 3;
        case 21:// 3 std_dev below average
            return dValue <= avg - stdDev * 3;
        }
        return false;
    }

}
