package app.pivot.style2;

import emo.interfaces.spreadsheet.MainFrame;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.common.date.DateRanges;
import sheet.formula.text.FormulaUtil;
import app.range.model.FilterUtils;
import app.filter.rule.ConditionItem;
import app.sheet.pivot.cache.SheetView;
import app.sheet.filter.CellRangeResolver;
import sheet.cell.AttrValue;
import app.sheet.pivot.model.data.Row;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.ItemFlags;
import app.filter.ui.FilterRule;
import app.pivot.PivotStyleManager;
import app.sheet.pivot.table.PivotTable;
import java.util.Iterator;
import java.util.Vector;

public class BorderPainter {
    private static final char IDEOGRAPHIC_SPACE = 0x3000;

    private static int MIN_INDEX = 1;

    private static String[] pivotStyleNames = {"PivotStyleLight8", "PivotStyleLight9", "PivotStyleLight10", "PivotStyleLight11", "PivotStyleLight12", "PivotStyleLight13", "PivotStyleLight14"};

    /**
     * Applies content rules (filter types 2 and 3) to the pivot cross-index, where each
     * crossRows[field] holds one item code per record. Returns the original array, a compacted
     * copy, or null when no record survives.
     */
    private static int[][] filterIndexRows(SheetView sheetView, int[][] crossRows, Vector filterRules) {
        if (filterRules == null || filterRules.size() < 1) {
            return crossRows;
        }
        if (crossRows == null) {
            return null;
        }

        // 生成一个标记数组, 用于标记需要隐藏的列
        int dataRowsCount = crossRows[0].length;
        int rowCount = dataRowsCount;
        boolean[] markArray = new boolean[dataRowsCount];

        int size = filterRules.size();
        // 遍历所有规则
        for (int i = 0; i < size; i++) {
            FilterRule rule = (FilterRule) filterRules.get(i);
            if (rule == null) {
                continue;
            }
            // The field index selects both the filter column and the row of crossRows whose codes
            // are compared below.
            int index = ((FilterRule) filterRules.get(i)).getFieldIndex();
            FilterColumn fcolumn = sheetView.getFilters().getColumn(index);
            // 仅对内容过滤进行处理
            int filterType = fcolumn.getType();
            if (filterType == 2 || filterType == 3) {
                boolean hasSubTotal = fcolumn.hasSubTotal();
                Vector items = fcolumn.getItems();
                if (items != null) {
                    // 取得第一个条件
                    Object condition = null;
                    int operator = rule.getOperator();
                    String operand1 = rule.getValue1();
                    boolean dateCheck = FilterUtils.isDateText(operand1);
                    // When the first operand is date text, only operators 3 and 5 normalise it and
                    // switch off the date check. Operators 4 and 6 keep the date check with the
                    // normalised text as the condition. Any other operator leaves the condition
                    // null.
                    if (!dateCheck) {
                        if (hasSubTotal) {
                            // 不是日期
                            // 并且可以有分类汇总，表明值是可以比较的类型
                            condition = FilterUtils.parseValue(operand1);
                        } else {
                            // 是简单文本
                            condition = operand1;
                        }
                    } else if (operator == 3 || operator == 5) {
                        operand1 = FilterUtils.normalizeText(operand1);
                        dateCheck = false;
                    } else if (operator == 4 || operator == 6) {
                        condition = FilterUtils.normalizeText(operand1);
                    }

                    // 第二个条件
                    Object condition2 = null;
                    int operator2 = rule.getOperator2();
                    String operand2 = rule.getValue2();
                    boolean dateCheck2 = FilterUtils.isDateText(operand2);
                    if (!dateCheck2) {
                        if (hasSubTotal) {
                            // 不是日期
                            // 并且可以有分类汇总，表明值是可以比较的类型
                            condition2 = FilterUtils.parseValue(operand2);
                        } else {
                            // 是简单文本
                            condition2 = operand2;
                        }
                    } else if (operator2 == 3 || operator2 == 5) {
                        operand2 = FilterUtils.normalizeText(operand2);
                        dateCheck2 = false;
                    } else if (operator2 == 4 || operator2 == 6) {
                        condition2 = FilterUtils.normalizeText(operand2);
                    }


                    int count = items.size();
                    // Blank items never cause records to be marked.
                    for (int k = 0; k < count; k++) {
                        boolean match = false;

                        ItemFlags item = (ItemFlags) items.get(k);
                        if (item.isBlank()) {
                            // 不参加过滤
                            continue;
                        }

                        // indexOf returns the first equal element, so the code is this item's
                        // position in the column's item list. It is compared against the
                        // per-record codes in crossRows[index].
                        int code = items.indexOf(item);
                        // 根据索引取得值
                        Object value  = sheetView.getItemValue(index, code, !hasSubTotal, true);
                        // 设定符合条件标志
                        if (rule.isAnd()) {
                            // 同时满足两个条件
                            if (operator2 > 0) {
                                // Two-condition rules use the loose matcher here, while the
                                // single-condition case below uses the strict one.
                                match = FilterUtils.matchesLoose(null, false, value, -1, -1, operator, condition, operand1, dateCheck, false, null);
                                match = match && FilterUtils.matchesLoose(null, false, value, -1, -1, operator2, condition2, operand2, dateCheck2, false, null);
                            }
                        } else {
                            if (operator2 > 0) {
                                match = FilterUtils.matchesLoose(null, false, value, -1, -1, operator, condition, operand1, dateCheck, false, null);
                                // 不是同时满足两个的
                                match = match || FilterUtils.matchesLoose(null, false, value, -1, -1, operator2, condition2, operand2, dateCheck2, false, null);
                            } else {
                                // 只有第一个条件
                                match = FilterUtils.matchesStrict(null, false, value, -1, -1, operator, condition, operand1, dateCheck, false, null);
                            }
                        }
                        if (!match) {
                            // 根据行索引标记受影响的单元格
                            int[] indexes = crossRows[index];
                            for (int m = 0; m < dataRowsCount; m++) {
                                // The mark check keeps rowCount equal to the number of unmarked
                                // records, even when several rules or items hit the same record.
                                if (!markArray[m]) {
                                    if (indexes[m] == code) {
                                        markArray[m] = true;
                                        // 标记为影响的记录
                                        rowCount--;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The crossRows array is returned as is when no record was marked, and null when every
        // record was marked. Otherwise a compacted copy is returned.
        if (rowCount == dataRowsCount) {
            return crossRows;
        } else if (rowCount == 0) {
            return null;
        } else {
            // 生成新的交叉索引
            int[][] newCrossRows = new int[crossRows.length][rowCount];

            int k = 0;
            // 排除不用的列
            for (int n = 0; n < dataRowsCount; n++) {
                if (!markArray[n]) {
                    // 复制保留的列
                    for (int m = 0; m < crossRows.length; m++) {
                        if (crossRows[m] != null) {
                            newCrossRows[m][k] = crossRows[m][n];
                        }
                    }
                    k++;
                }
            }
            return newCrossRows;
        }
    }

    /**
     * Applies content rules to the owner's item list in place, hiding filterable items that fail
     * the rule. When every entry fails, it clears the owner's snapshot instead of removing
     * entries.
     */
    private static void applyRowFilters(CellRangeResolver owner, Vector items, Vector filterRules) {
        if (filterRules == null || filterRules.size() < 1) {
                return;
        }
        if (items == null) {
            return;
        }

        // 生成一个标记数组, 用于标记需要隐藏的列
        int dataRowsCount = items.size();
        int rowCount = dataRowsCount;
        boolean[] markArray = new boolean[dataRowsCount];

        int size = filterRules.size();
        // 遍历所有规则
        for (int i = 0; i < size; i++) {
            FilterRule rule = (FilterRule) filterRules.get(i);
            if (rule == null) {
                continue;
            }
            int index = ((FilterRule) filterRules.get(i)).getFieldIndex();
            // The rule's field index selects the filter column. Only types 2 and 3 are processed,
            // and any other type leaves the records unmarked by this rule.
            FilterColumn fcolumn = owner.setType(index);
            // 仅对内容过滤进行处理
            int filterType = fcolumn.getType();
            if (filterType == 2 || filterType == 3) {
                boolean hasSubTotal = fcolumn.hasSubTotal();
                boolean isRawLink = fcolumn.isLinkDate();
                Vector existItems = fcolumn.getVisibleItems();
                if (existItems == null) {
                    continue;
                }

                // 选择关联值数据
                boolean selectLinked = false;
                // 有分类汇总和
                if (hasSubTotal) {
                    if (fcolumn.isValueLinked()) {
                        selectLinked = true;
                    }
                }

                Vector values = new Vector();
                // 第一个条件
                Object parsedValue1 = null;
                int operator = rule.getOperator();
                String value1 = rule.getValue1();
                int value1_type = rule.getDateType(true) == 5 && operator == 3 && operator == 4 && operator == 5 && operator == 6 ? 1 : 0;
                boolean dateCheck = FilterUtils.isDateText(value1);
                if (!dateCheck) {
                    if (hasSubTotal && value1_type == 0) {
                        // 不是日期
                        // 并且可以有分类汇总，表明值是可以比较的类型
                        parsedValue1 = FilterUtils.parseValue(value1);
                    } else {
                        // 是简单文本
                        parsedValue1 = value1;
                    }
                } else if (operator == 3 || operator == 5) {
                    value1 = FilterUtils.normalizeText(value1);
                    if (hasSubTotal && value1_type == 0) {
                        parsedValue1 = FilterUtils.parseValue(value1);
                    } else {
                        // 是简单文本
                        parsedValue1 = value1;
                    }
                    dateCheck = false;
                } else if (operator == 4 || operator == 6) {
                    parsedValue1 = FilterUtils.normalizeText(value1);
                }

                // 第二个条件
                int operator2 = rule.getOperator2();
                String value2 = rule.getValue2();
                Object parsedValue2 = null;
                // 取得第二个条件检测类型
                boolean dateCheck2 = FilterUtils.isDateText(value2);
                if (!dateCheck2) {
                    if (hasSubTotal && value1_type == 0) {
                        // 不是日期
                        // 并且可以有分类汇总，表明值是可以比较的类型
                        parsedValue2 = FilterUtils.parseValue(value2);
                    } else {
                        // 是简单文本
                        parsedValue2 = value2;
                    }
                } else if (operator2 == 3 || operator2 == 5) {
                    value2 = FilterUtils.normalizeText(value2);
                    parsedValue2 = value2;
                    dateCheck2 = false;
                } else if (operator2 == 4 || operator2 == 6) {
                    parsedValue2 = FilterUtils.normalizeText(value2);
                }

                // In value-linked mode every grid row is tested against the rule directly. The
                // mark index k is a row position in the grid, so the grid must have at least
                // dataRowsCount rows.
                if (selectLinked) {
                    // 按表格中的单元值逐行检查
                    AttrValue[][] cells = owner.getOwner2().getGrid().getCells();
                    for (int r = 0; r < cells.length; r++) {
                        values.add(cells[r][index]);
                    }
                    for (int k = 0; k < dataRowsCount; k++) {
                        boolean match = true;
                        // An indexed field stores an index into the column's value table, not the
                        // value itself, so the value is looked up there first.
                        boolean indexed = owner.getOwner2().getField(index).isIndexed();
                        Object value;
                        if (indexed) {
                            value = fcolumn.getValueTable().getValue(((AttrValue) values.get(k)).getValueIndex());
                        } else {
                            value = ((AttrValue) values.get(k)).getValue();
                        }
                        if (rule.isAnd()) {
                            // 同时满足两个条件
                            if (operator2 > 0) {
                                // With subtotals the cell value is reparsed from its text so that
                                // it has the same form as the parsed operands.
                                if (hasSubTotal && value != null) {
                                    value = FilterUtils.parseValue(value.toString());
                                }
                                match = FilterUtils.matchesStrict(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                                match = match && FilterUtils.matchesStrict(null, false, value, -1, -1, operator2, parsedValue2, value2, dateCheck2, false, null);
                            }
                        } else if (operator2 > 0) {
                            if (hasSubTotal && value != null) {
                                value = FilterUtils.parseValue(value.toString());
                            }
                            match = FilterUtils.matchesStrict(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                            // 不是同时满足两个的
                            match = match || FilterUtils.matchesStrict(null, false, value, -1, -1, operator2, parsedValue2, value2, dateCheck2, false, null);
                        } else {
                            // 只有第一个条件
                            if (hasSubTotal && value != null) {
                                value = FilterUtils.parseValue(value.toString());
                            }
                            match = FilterUtils.matchesStrict(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                        }
                        if (!match) {
                            markArray[k] = true;
                            rowCount--;
                        }
                    }
                } else {

                    int count = existItems.size();
                    for (int k = 0; k < count; k++) {
                        boolean match = false;

                        ItemFlags item = (ItemFlags) existItems.get(k);
                        if (item.isBlank()) {
                            // 不参加过滤
                            continue;
                        }

                        int code = item.getCode();
                        // 根据项目取得值
                        Object value  = null;
                        if(hasSubTotal){
                            // The choice between the raw text and the display text depends on
                            // whether the column's date link is raw.
                            if(isRawLink){
                                value = fcolumn.getRawText(item);
                            } else {
                                value = fcolumn.getDisplayText(item);
                            }
                        } else {
                            // Without subtotals the display value is turned into a String so that
                            // the comparison is textual.
                            value = fcolumn.getDisplayText(item).toString();
                        }
                            // 设定符合条件标志
                            if (rule.isAnd()) {
                                // 同时满足两个条件
                                if (operator2 > 0) {
                                    if (hasSubTotal && value != null) {
                                        value = FilterUtils.parseValue(value.toString());
                                    }
                                    match = FilterUtils.matchesStrict(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                                    match = match && FilterUtils.matchesStrict(null, false, value, -1, -1, operator2, parsedValue2, value2, dateCheck2, false, null);
                                }
                            } else {
                                if (operator2 > 0) {
                                    if (hasSubTotal && value != null) {
                                        value = FilterUtils.parseValue(value.toString());
                                    }
                                    match = FilterUtils.matchesStrict(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                                    // 不是同时满足两个的
                                    match = match || FilterUtils.matchesStrict(null, false, value, -1, -1, operator2, parsedValue2, value2, dateCheck2, false, null);
                                } else {
                                    // 只有第一个条件
                                    if (hasSubTotal && value != null) {
                                        // Operators 11 and 12 are compared against the unparsed
                                        // display text. All other operators compare the parsed
                                        // value, and a non-empty first operand is reparsed in the
                                        // same way so both sides take the same form.
                                        if (operator != 11 && operator != 12) {
                                            value = FilterUtils.parseValue(value.toString());
                                            if (value1 != null && value1.length() > 0 && value1_type == 0) {
                                                value1 = FilterUtils.parseValue(value1).toString();
                                            }
                                        }
                                    }
                                    match = FilterUtils.matchesStrict(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                                    // 显示为(空白)的项不满足条件
                                    if (value.toString().equalsIgnoreCase("(空白)")) {
                                        match = false;
                                    }
                                }
                            }
                            // Only filterable items get their hidden flag updated to follow the
                            // match result. Marking of the affected records below happens for all
                            // items regardless.
                            if (item.isFilterable()) {
                                if (match)
                                    item.setHidden(false);
                                else
                                    item.setHidden(true);
                                if (rowCount == 0)
                                    rowCount--;
                            }
                            if (!match) {
                                // 根据行索引标记受影响的单元格
                                int[] indexes = owner.getStyleIndexes(index);
                                for (int m = 0; m < dataRowsCount; m++) {
                                    if (!markArray[m]) {
                                        if (indexes[m] == code) {
                                            markArray[m] = true;
                                            // 标记为影响的记录
                                            rowCount--;
                                        }
                                    }
                                }
                            }


                    }

                }
            }
        }
        // If every entry was marked, the snapshot is cleared instead of removing entries one by
        // one. If nothing was marked, items is left untouched.
        if (rowCount == dataRowsCount) {
            // 所有项目都满足条件
            return;
        } else if (rowCount == 0) {
            owner.clearSnapshotA();
        } else {
            // Removal runs from the end so that the indices of still-unremoved earlier entries
            // stay valid while items shrink.
            for (int n = dataRowsCount - 1; n >= 0; n--) {
                // 删除不用的项
                if (markArray[n]) {
                    items.remove(n);
                }
            }
        }
    }


    /*
     * 用于日期组的过滤索引单元格
     */
    private static int[][] filterIndexRowsByRange(SheetView sheetView, int[][] crossRows, Vector filterRules) {
        if (filterRules == null || filterRules.size() < 1) {
            return crossRows;
        }

        // 生成一个标记数组, 用于标记需要隐藏的列
        int dataRowsCount = crossRows[0].length;
        int rowCount = dataRowsCount;
        boolean[] markArray = new boolean[dataRowsCount];

        int size = filterRules.size();
        // 遍历所有规则
        for (int i = 0; i < size; i++) {
            FilterRule rule = (FilterRule) filterRules.get(i);
            if (rule == null) {
                continue;
            }
            int index = ((FilterRule) filterRules.get(i)).getFieldIndex();
            ConditionItem[] conditions = sheetView.getConditions(index).getItems();
            if (conditions == null) {
                continue;
            }

            // The rule type decides whether records are matched by quarter, by month, or by the
            // numeric bounds.
            byte type = rule.getRuleType();
            // 第一个条件值
            double value1 = FormulaUtil.parseDouble(rule.getValue1(), null);
            // 第二个条件值
            double value2 = FormulaUtil.parseDouble(rule.getValue2(), null);
            final int QUARTER = 20, MONTH = 30;
            int timeType = 0;
            int unitValue = 0;
            // 日期类型
            switch (type) {
                case 50:
                case 51:
                case 52:
                case 53:
                    timeType = QUARTER;
                    // 某一个季度, 从0开始
                    unitValue = type - 50;
                    break;
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                    // 月份
                    timeType = MONTH;
                    // Months are one-based here: code 54 gives 1 and code 65 gives 12, so they
                    // compare directly with the month from splitDate.
                    unitValue = type - 54 + 1;
                    break;
                default:
                    break;
            }

            int count = conditions.length;
            // 检查规则判断
            for (int k = 0; k < count; k++) {
                boolean markTag = false;
                ConditionItem item = conditions[k];
                if (item.isBlank()) {
                    continue;
                }
                int recordIndex = item.getRecordIndex();
                // 取得值
                Object cellValue = sheetView.getSheetModel().getCellAt(index, recordIndex);
                if (cellValue instanceof Number) {
                    double value = ((Number)cellValue).doubleValue();
                    // 日期序列值的有效范围, 超出范围的不是日期
                    if (value >= 0.0 && value <= 2958465.999999) {
                        switch (timeType) {
                            case QUARTER : {
                                // 日期中的季度
                                int[] temp = DateRanges.splitDate((int)value);
                                // Months 1..12 map to quarters 0..3, the same zero-based numbering
                                // unitValue uses for codes 50..53. For example, month 5 gives (5 -
                                // 1) / 3 = 1, which matches code 51.
                                int quarter = (temp[1] - 1) / 3;
                                // 比较季度
                                if (quarter == unitValue)
                                    markTag = true;
                                break;
                            }
                            case MONTH : {
                                // 日期中的月份
                                int[] temp = DateRanges.splitDate((int)value);
                                int month = temp[1];
                                // 比较月份
                                if (month == unitValue)
                                    markTag = true;
                                break;
                            }
                            // This is a half-open interval: value1 is included and value2 is
                            // excluded, so adjacent ranges never both claim the same boundary
                            // value.
                            default:
                                // 比较区间上下限值
                                if (value >= value1 && value < value2)
                                    markTag = true;
                        }
                    }

                }
                if (!markTag) {

                    // 根据行索引标记受影响的单元格
                    int[] indexes = crossRows[index];
                    for (int m = 0; m < dataRowsCount; m++) {
                        if (!markArray[m]) {
                            if (indexes[m] == recordIndex) {
                                markArray[m] = true;
                                // 标记为影响的记录
                                rowCount--;
                            }
                        }
                    }

                }
            }
        }
        if (rowCount == dataRowsCount) {
            return crossRows;
        } else if (rowCount == 0) {
            // 没有数据被保留
            return null;
        } else {

            // 生成新的交叉索引
            int[][] newCrossRows = new int[crossRows.length][rowCount];

            int k = 0;
            // 排除不用的列
            for (int n = 0; n < dataRowsCount; n++) {
                if (!markArray[n]) {
                    // 复制保留的列
                    for (int m = 0; m < crossRows.length; m++) {
                        if (crossRows[m] != null) {
                            newCrossRows[m][k] = crossRows[m][n];
                        }
                    }
                    k++;
                }
            }
            return newCrossRows;
        }
    }

    /**
     * Recomputes a relative date rule's bounds from the current date and writes them back into the
     * rule. The rule is changed in place.
     */
    private static void setDateGroupValues(FilterRule rule, int groupType, SpreadsheetView view) {
        int ruleType = groupType;
        // 日期范围的类别
        int dateType = 0;
        // 相对当前日期的偏移: 1, 0, -1
        int offset = 0;
        switch(ruleType) {
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
                // The fifteen codes 34..48 form five groups of three. The group selects the period
                // (0 day, 3 week, 6 month, 9 quarter, 12 year) and the position selects the
                // offset: 34 gives dateType 0 and offset 1, 35 gives 0 and 0, 36 gives 0 and -1,
                // 37 gives 3 and 1, and 48 gives 12 and -1.
                dateType = (ruleType - 34) / 3 * 3;
                // The offset runs 1, 0, -1 inside each group of three, for example (40 - 34) % 3 =
                // 0, so the offset is 1.
                offset = 1 - (ruleType - 34) % 3;
                break;
            case 49:
                dateType = 15;
                break;
            case 50:
            case 51:
            case 52:
            case 53:
                dateType = 20;
                break;
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
                dateType = 30;
                break;
            default:
                break;
        }
        // The view's direction is passed to every DateRanges call, so the computed bounds can
        // depend on it.
        boolean rtl = view.isRtl();
        int[] range = null;
        switch (dateType) {
            case 0:
                // 日
                range = DateRanges.dayRange(offset, rtl);
                break;
            case 3:
                // 周
                range = DateRanges.weekRange(offset, rtl);
                break;
            case 6:
                // 月
                range = DateRanges.monthRange(-1, offset, rtl);
                break;
            case 9:
                // 季度
                range = DateRanges.quarterRange(-1, offset, rtl);
                break;
            case 12:
                // 年
                range = DateRanges.yearRange(offset, rtl);
                break;
            case 15:
                // 年初至今
                range = DateRanges.yearToDateRange(rtl);
                break;
            default:
                break;
        }
        // The rule receives the range endpoints as its two values and is set to OR mode. Codes
        // outside 34..49 produce no range and leave the rule with empty values and zero operators.
        if (range != null) {
            int[] endpoints = range;
            int low = endpoints[0];
            int high = endpoints[1];

            rule.setValue1(low);
            rule.setOperator(4);
            rule.setValue2(high);
            rule.setOperator2(5);
            rule.setAnd(false);
        } else {
            rule.setValue1("");
            rule.setValue2("");
            rule.setOperator(0);
            rule.setOperator2(0);
        }

    }

    // 日期组过滤
    private static void applyDateGroupFilters(CellRangeResolver owner, Vector items, Vector filterRules) {
        if (items == null || filterRules == null || filterRules.size() < 1) {
            return;
        }

        // 生成一个标记数组, 用于标记需要隐藏的列
        int dataRowsCount = items.size();
        int rowCount = dataRowsCount;
        boolean[] markArray = new boolean[dataRowsCount];

        int size = filterRules.size();
        // 遍历所有规则
        for (int i = 0; i < size; i++) {
            FilterRule rule = (FilterRule) filterRules.get(i);
            if (rule == null) {
                continue;
            }
            int index = ((FilterRule) filterRules.get(i)).getFieldIndex();
            Vector existItems = owner.setType(index).getVisibleItems();
            FilterColumn fcolumn = owner.setType(index);
            if (existItems == null) {
                continue;
            }

            // 规则类型
            byte ruleType = rule.getRuleType();

            // 查找该区域所属的数据透视表
            SpreadsheetView spreadsheetView = owner.getPivot().getWorkbook().getView().getSpreadsheetView();
            // When several tables share this owner as their source, the loop keeps the last match.
            // If none matches, table stays null and no dynamic date refresh happens.
            MainFrame[] range = ((PivotStyleManager)spreadsheetView.getComponent(14)).getTables();
            PivotTable table = null;
            if(range != null) {
                for(int k=0; k<range.length; k++) {
                    if(range[k].getSource().equals(owner)) {
                        table = (PivotTable) range[k];
                    }
                }
            }
            // This must run before value1 and value2 are read below, because it rewrites the
            // rule's bounds and operators for the current date. When the table does not use
            // dynamic dates, the stored bounds are used as they are.
            if(table != null && table.usesDynamicDates()) {
                // 按当前日期重新设定规则的日期范围
                setDateGroupValues(rule, ruleType, spreadsheetView);
            }
            // 第一个条件值（大于等于）
            double value1 = FormulaUtil.parseDouble(rule.getValue1(), null);
            // 第二个条件值（小于）
            double value2 = FormulaUtil.parseDouble(rule.getValue2(), null);

            final int QUARTER = 20, MONTH = 30;
            int timeType = 0;
            int unitValue = 0;
            // 日期类型
            switch (ruleType) {
                case 50:
                case 51:
                case 52:
                case 53:
                    timeType = QUARTER;
                    // 某一个季度, 从0开始
                    unitValue = ruleType - 50;
                    break;
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                    // 月份
                    timeType = MONTH;
                    // Code 54 maps to month 1 and code 65 to month 12, the same numbering as the
                    // month taken from splitDate below.
                    unitValue = ruleType - 54 + 1;
                    break;
                default:
                    break;
            }
            // 是值映射
            if(fcolumn.hasSubTotal() && fcolumn.isValueLinked()) {
                // 列项字段索引
                int colIndex = fcolumn.getColumnIndex();
                // 取得列项
                Vector val = ((Row)owner.getOwner2().getRows().get(colIndex)).getCellValues();
                // 清除空项值
                Iterator it = val.iterator();
                while (it.hasNext()) {
                    if (((AttrValue)it.next()).isBlank()) {
                        it.remove();
                    }
                }
                if(val == null) {
                    continue;
                }
                int count = val.size();
                for(int k=0; k<count; k++) {
                    // A non-numeric value, or a number outside the date range, keeps match true
                    // and is never marked.
                    boolean match = true;
                    Object value = ((AttrValue)val.get(k)).getValue();
                    if(value instanceof Number) {
                            double realValue = ((Number)value).doubleValue();
                            // 日期序列值的有效范围, 超出范围的不是日期
                            if(realValue >= 0.0 && realValue <= 2958465.999999) {
                                switch (timeType) {
                                    case QUARTER : {
                                        // 日期中的季度
                                        int[] temp = DateRanges.splitDate((int)realValue);
                                        // For example, month 12 gives (12 - 1) / 3 = 3, which
                                        // matches code 53.
                                        int quarter = (temp[1] - 1) / 3;
                                        // 比较季度
                                        if (quarter != unitValue)
                                            match = false;
                                        break;
                                    }
                                    case MONTH : {
                                        // 日期中的月份
                                        int[] temp = DateRanges.splitDate((int)realValue);
                                        int month = temp[1];
                                        // 比较月份
                                        if (month != unitValue)
                                            match = false;
                                        break;
                                    }
                                    default:
                                        // 比较区间上下限值
                                        if (!(realValue >= value1 && realValue < value2))
                                            match = false;
                                }
                            }

                    }
                    if(!match) {
                        // 进行标记
                        markArray[k] = true;
                        rowCount--;
                    }
                }
                continue;
            }



            int count = existItems.size();
            for (int k = 0; k < count; k++) {

                ItemFlags item = (ItemFlags) existItems.get(k);
                if (item.isBlank()) {
                    // 不参加过滤
                    continue;
                }
                boolean match = false;
                int code = item.getCode();

                int index2 = existItems.indexOf(item);
                // The value is looked up by the item's position in the visible list, while
                // matching records are found through the item's code.
                Object cellValue = owner.setType(index).getDisplayValue(index2);
                if (cellValue instanceof Number) {
                    double value = ((Number)cellValue).doubleValue();
                    // 日期序列值的有效范围, 超出范围的不是日期
                    if (value >= 0.0 && value <= 2958465.999999) {
                        switch (timeType) {
                            case QUARTER : {
                                // 日期中的季度
                                int[] temp = DateRanges.splitDate((int)value);
                                int quarter = (temp[1] - 1) / 3;
                                // 比较季度
                                if (quarter == unitValue)
                                    match = true;
                                break;
                            }
                            case MONTH : {
                                // 日期中的月份
                                int[] temp = DateRanges.splitDate((int)value);
                                int month = temp[1];
                                // 比较月份
                                if (month == unitValue)
                                    match = true;
                                break;
                            }
                            default:
                                // 比较区间上下限值
                                if (value >= value1 && value < value2)
                                    match = true;
                        }
                    }

                }

                if (!match) {

                    // 根据索引标记受影响的单元格
                    int[] indexes = owner.getStyleIndexes(index);
                    // A missing index row means no records are marked for this item. Entries past
                    // the end of the row are skipped.
                    if(indexes != null) {
                        for (int m = 0; m < dataRowsCount; m++) {
                            if(m >= indexes.length) break;
                            if (!markArray[m]) {
                                if (indexes[m] == code) {
                                    markArray[m] = true;
                                    // 标记为影响的记录
                                    rowCount--;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (rowCount == dataRowsCount) {
            // 所有项目都满足条件
            return;
        } else if (rowCount == 0) {
            // 没有数据被保留
            owner.clearSnapshotA();
        } else {
            // Removal runs back to front so that each remaining marked index still points at the
            // same entry after later ones are removed.
            for (int n = dataRowsCount - 1; n >= 0; n--) {
                // 删除不用的项
                if (markArray[n]) {
                    items.remove(n);
                }
            }
        }
    }

}
