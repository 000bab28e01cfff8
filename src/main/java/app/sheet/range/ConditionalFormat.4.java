package app.sheet.range;

import game.commonkit.CellAttributes3;
import game.commonkit.CompareContext;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorsConfig;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetEvent;
import emo.spreadsheet.SheetEventAdapter;
import emo.spreadsheet.StyleTable;

import sheet.edit.CompoundEdit;
import app.props.ErrorValue;
import app.doc.data.ValueHolder;
import app.media.MediaObject;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.value.DecimalValue;
import app.value.LongValue;
import emo.ss.formatrule.RangeSelection;
import app.attrs.RowSpanElement;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ConditionalFormat extends SheetEventAdapter {
    private boolean ignoreNext = false;
    private Vector pendingItems = new Vector();
    private Vector pendingCells = new Vector();
    SheetModel2 sheet;
    private int anchorRow = -1;
    private int selectedIndex = -1;
    private int[] origin;
    private CellStyle2[][] cellStyles;
    public Vector rules;
    private HashMap cache = new HashMap();
    private CellStyle2[][] backupGrid;
    private HashMap numberCache = new HashMap();

    // 36: true when the value occurs more than once in the rule's ranges; 37: true when it occurs at most once
    private boolean matchesCountCriterion(Object object, ConditionalRule rule, int type) {
        if (object == null) {
            return false;
        }
        String[] textValuesOfRange = getTextValues(rule);
        if (textValuesOfRange == null) {
            return false;
        }
        // Numbers are brought to Double form first, so a Long 5, a stored 5 and the text "5" all
        // become the display string "5.0" and compare equal.
        if (object instanceof Long) {
            object = ((Long) object).doubleValue();
        } else if (object instanceof SheetStorage) {
            if (((SheetStorage) object).getPayload() instanceof Long) {
                object = ((Long) ((SheetStorage) object).getPayload()).doubleValue();
            } else if (((SheetStorage) object).getPayload() instanceof Double) {
                object = (Double) ((SheetStorage) object).getPayload();
            }
        } else if ((object instanceof String) && isIntegerString((String) object)) {
            object = Double.parseDouble((String) object);
        }
        String text = toDisplayString(object);
        // This second step covers objects that only turn into a digit string after conversion,
        // e.g. a RowSpanElement whose text is "12", which becomes "12.0".
        if (isIntegerString(text)) {
            text = toDisplayString(Double.parseDouble(text));
        }
        // Comparison is non-strict for the whole loop, and the setting is not restored afterwards.
        CompareContext.setStrict(false);
        switch (type) {
            case 36: {
                int count = 0;
                for (String str : textValuesOfRange) {
                    if (isIntegerString(str)) {
                        str = toDisplayString(Double.parseDouble(str));
                    }
                    if (CompareContext.compare(text, str, false) == 0) {
                        count++;
                    }
                    // This returns as soon as a second occurrence is found, so the rest of the
                    // range is not scanned.
                    if (count > 1) {
                        return true;
                    }
                }
                return false;
            }
            case 37: {
                int count = 0;
                for (String str2 : textValuesOfRange) {
                    if (CompareContext.compare(text, str2.toString(), false) == 0) {
                        count++;
                    }
                    // A second occurrence decides the result at once; the scan only reaches the
                    // end when the value is unique.
                    if (count > 1) {
                        return false;
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Operands that are stored cell references or formulas are resolved relative to (row, col)
     * before matching. If either one evaluates to an error, the rule never matches.
     */
    private boolean compareOperands(Object object, ConditionalRule rule, int value, int type, boolean ignoreCase, int row, int col) {
        Object operand = rule.getFirstOperand();
        if (operand == null) {
            return false;
        }
        Object operand2 = rule.getSecondOperand();
        if (operand instanceof SheetStorage) {
            operand = CellLookup.evaluate(sheet, (SheetStorage) operand, row, col, value, type);
            if (operand instanceof ErrorValue) {
                return false;
            }
        }
        if (operand2 instanceof SheetStorage) {
            operand2 = CellLookup.evaluate(sheet, (SheetStorage) operand2, row, col, value, type);
            if (operand2 instanceof ErrorValue) {
                return false;
            }
        }
        return CellLookup.matches(object, operand, operand2, rule.getOperator(), ignoreCase);
    }

    private Object unwrapValue(Object obj) {
        if (obj instanceof ValueHolder) {
            obj = ((ValueHolder) obj).getValue();
        }
        if (obj instanceof SheetStorage) {
            // Storage carrying these flags counts as having no value and is left out of numeric
            // collection.
            if (((SheetStorage) obj).getFlags() == 2752512) {
                return null;
            }
            // Unwrapping recurses until a payload that is not SheetStorage is reached.
            return unwrapValue(((SheetStorage) obj).getPayload());
        }
        return obj;
    }

    /**
     * Values are sorted ascending and cached per rule. When no cell is numeric, null is returned
     * and nothing is cached, so the range is scanned again on every call.
     */
    Double[] getSortedNumericValues(ConditionalRule rule) {
        Double[] numericValuesOfRange = (Double[]) this.numberCache.get(rule);
        if (numericValuesOfRange != null) {
            return numericValuesOfRange;
        }
        Vector collectValues = collectValues(collectRuleCells(rule), true);
        int size = collectValues == null ? 0 : collectValues.size();
        if (size > 0) {
            numericValuesOfRange = new Double[size];
            collectValues.copyInto(numericValuesOfRange);
            if (numericValuesOfRange != null) {
                Arrays.sort(numericValuesOfRange);
            }
            this.numberCache.put(rule, numericValuesOfRange);
        }
        return numericValuesOfRange;
    }

    /**
     * The same rule can be attached to several regions, so the ranges of every region holding it
     * are combined.
     */
    private Vector collectRuleCells(ConditionalRule rule) {
        Vector vector = new Vector();
        int size = this.rules.size();
        for (int i = 0; i < size; i++) {
            RectRegion rectRegion = (RectRegion) this.rules.get(i);
            ConditionalRule[] attrRules = rectRegion.getAttrs().getRules();
            int length = attrRules.length;
            for (int i2 = 0; i2 < length; i2++) {
                if (rule.equals(attrRules[i2])) {
                    for (CellRange cellRange : rectRegion.getRects()) {
                        vector.add(cellRange);
                    }
                }
            }
        }
        return vector;
    }

    /**
     * Display strings are cached per rule like the numeric values. An empty result gives null, and
     * null is not cached.
     */
    private String[] getTextValues(ConditionalRule rule) {
        String[] textValuesOfRange = (String[]) this.cache.get(rule);
        if (textValuesOfRange != null) {
            return textValuesOfRange;
        }
        Vector collectValues = collectValues(collectRuleCells(rule), false);
        int size = collectValues == null ? 0 : collectValues.size();
        if (size > 0) {
            textValuesOfRange = new String[size];
            collectValues.copyInto(textValuesOfRange);
            this.cache.put(rule, textValuesOfRange);
        }
        return textValuesOfRange;
    }

    // Gathers the cell values of the given ranges, as numbers or as display strings; a cell already covered by an earlier range is taken once
    private Vector collectValues(Vector vector, boolean numeric) {
        Vector vector2 = new Vector();
        int rowCount = this.sheet.getRowCount();
        // With no rows there is nothing to read; callers treat null as empty.
        if (rowCount < 1 || vector == null) {
            return null;
        }
        int columnCount = this.sheet.getColumnCount();
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            CellRange cellRange = (CellRange) vector.get(i);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            // Ranges that start outside the sheet are skipped. Ends past the sheet are clamped to
            // the row and column counts.
            if (startRow < rowCount && startColumn < columnCount) {
                int endRow = cellRange.getEndRow();
                int endColumn = cellRange.getEndColumn();
                if (endRow > rowCount) {
                    endRow = rowCount;
                }
                if (endColumn > columnCount) {
                    endColumn = columnCount;
                }
                for (int i2 = startRow; i2 <= endRow; i2++) {
                    int lastColumn = this.sheet.getLastColumn(i2);
                    // Rows without content are skipped, and so are columns past the row's last
                    // used column. This keeps whole-column ranges cheap.
                    if (lastColumn > 0) {
                        for (int i3 = startColumn; i3 <= endColumn; i3++) {
                            // Overlapping ranges would otherwise count a cell twice, which would
                            // make a single value look like a duplicate.
                            if (i3 <= lastColumn && !isCoveredByEarlierRange(vector, i, i2, i3)) {
                                Object cellValue = this.sheet.getCellValue(i2, i3);
                                if (cellValue != null) {
                                    // In numeric mode only Number values are kept. Text and empty
                                    // storage are dropped rather than turned into 0.
                                    if (numeric) {
                                        Object unwrapValue = unwrapValue(cellValue);
                                        if (unwrapValue != null) {
                                            if (unwrapValue instanceof Number) {
                                                vector2.add(Double.valueOf(((Number) unwrapValue).doubleValue()));
                                            }
                                        }
                                    } else {
                                        // These are the same conversions as in
                                        // matchesCountCriterion, so cell text and tested values
                                        // are formatted alike.
                                        if (cellValue instanceof Long) {
                                            cellValue = Double.valueOf(((Long) cellValue).doubleValue());
                                        } else if (cellValue instanceof SheetStorage) {
                                            Object payload = ((SheetStorage) cellValue).getPayload();
                                            if (payload instanceof Long) {
                                                cellValue = Double.valueOf(((Long) payload).doubleValue());
                                            } else if (payload instanceof Double) {
                                                cellValue = (Double) payload;
                                            }
                                        } else if ((cellValue instanceof String) && isIntegerString((String) cellValue)) {
                                            cellValue = Double.valueOf(Double.parseDouble((String) cellValue));
                                        }
                                        vector2.add(toDisplayString(cellValue));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return vector2;
    }

    /**
     * Accepts only unsigned ASCII digits: "42" is true, while "-3", "4.5" and "" are false. The
     * empty string is rejected first.
     */
    private boolean isIntegerString(String str) {
        int length = str.length();
        if (length == 0) {
            return false;
        }
        int length2 = length;
        // Scans from the last character back; getting past index 0 means every character was a
        // digit.
        do {
            length2--;
            if (length2 < 0) {
                return true;
            }
        } while (str.charAt(length2) >= '0' && str.charAt(length2) <= '9');
        return false;
    }

    /**
     * Applies the matching rules' styles to the given style and returns it. Cells outside the
     * cached bounds come back unchanged.
     */
    public CellStyle2 getCellStyle(SheetModel2 model2, int i, int i2, CellStyle2 cellStyle2) {
        SpreadsheetView spreadsheet = model2.getSpreadsheet();
        if (this.origin == null) {
            this.origin = model2.getOrigin();
        }
        // The bounds are anchorRow (inclusive) and selectedIndex (exclusive) above, and origin
        // below. Both bounds are -1 after every event, so any cell fails this check until they are
        // set again.
        if (i > this.anchorRow || i2 >= this.selectedIndex || i < this.origin[0] || i2 < this.origin[1]) {
            return cellStyle2;
        }
        // cellStyles is indexed relative to origin; e.g. with origin (10, 2), cell (12, 5) maps to
        // [2][3].
        int i3 = i - this.origin[0];
        int i4 = i2 - this.origin[1];
        if (this.cellStyles != null && this.cellStyles[i3][i4] != null) {
            cellStyle2.applyStyle(this.cellStyles[i3][i4]);
            return cellStyle2;
        }
        Vector matchingRules = getMatchingRules(i, i2, 0);
        if (matchingRules == null) {
            return cellStyle2;
        }
        // Rules are applied in list order, so a later rule's settings overwrite earlier ones.
        Iterator it = matchingRules.iterator();
        while (it.hasNext()) {
            RangeSelection rangeSelection = (RangeSelection) it.next();
            ConditionalRule rule = rangeSelection.getRule();
            int ruleStyle = rule.getStyleIndex();
            // A style index of 1 or more names a table style. Below 1, kinds 0 and 1 take a
            // computed color, and -1 re-applies the cell's own format.
            if (ruleStyle < 1) {
                if (rule.getKind() != 0 && rule.getKind() != 1) {
                    if (ruleStyle == -1) {
                        cellStyle2.applyStyle(model2.getCellFormat(i, i2));
                    }
                } else {
                    Color conditionColor = getConditionColor(i, i2, rangeSelection);
                    if (conditionColor != null) {
                        cellStyle2.applyColor(spreadsheet, conditionColor);
                    }
                }
            } else {
                cellStyle2.applyStyle(spreadsheet.getStyleTable().getStyle(ruleStyle));
            }
        }
        return cellStyle2;
    }

    /**
     * Builds one style per row from i to i3 in column i2. The results are kept in backupGrid until
     * it is reset.
     */
    public CellStyle2[] getRangeStyles(SheetModel2 model2, int i, int i2, int i3, int i4, int i5, CellStyle2 cellStyle2) {
        SpreadsheetView spreadsheet = model2.getSpreadsheet();
        CellStyle2[] cellStyle2Arr = new CellStyle2[(i3 - i) + 1];
        int rowCount = model2.getLastRow() + 1;
        // The grid is sized once from the first call's last row and the column argument. Later
        // calls index into that size, with rows taken relative to their own start row i.
        if (this.backupGrid == null) {
            this.backupGrid = new CellStyle2[rowCount][i4];
        }
        Vector rulesInRange = getRulesInRange(i, i2, i3, i4);
        if (rulesInRange == null) {
            return null;
        }
        // A cached entry wins. Otherwise the base style is cloned, so the caller's style object is
        // never changed.
        for (int i6 = i; i6 <= i3; i6++) {
            if (this.backupGrid[i6 - i][i2] != null) {
                cellStyle2Arr[i6 - i] = this.backupGrid[i6 - i][i2];
            } else {
                CellStyle2 cellStyle22 = (CellStyle2) cellStyle2.clone();
                int styleIndex = model2.getStyleIndex(i6, i2);
                // Only fill and pattern come from the cell's stored style; other stored attributes
                // are not copied here.
                if (styleIndex >= 0) {
                    CellStyle2 storedStyle = ((StyleTable) spreadsheet.getStyleTable()).getStyle(styleIndex);
                    if (storedStyle != null) {
                        if (storedStyle.hasFill) {
                            cellStyle22.hasFill = true;
                            cellStyle22.fill = storedStyle.fill;
                        }
                        if (storedStyle.hasPattern) {
                            cellStyle22.hasPattern = true;
                            cellStyle22.pattern = storedStyle.pattern;
                        }
                    }
                }
                Vector<RangeSelection> filterRules = filterRules(rulesInRange, i6, i2, 0);
                if (filterRules != null) {
                    for (RangeSelection rangeSelection : filterRules) {
                        ConditionalRule rule = rangeSelection.getRule();
                        int ruleStyle = rule.getStyleIndex();
                        if (ruleStyle < 1) {
                            if (rule.getKind() != 0 && rule.getKind() != 1) {
                                if (ruleStyle == -1) {
                                    cellStyle22.applyStyle(model2.getCellFormat(i6, i2));
                                }
                            } else {
                                Color conditionColor = getConditionColor(i6, i2, rangeSelection);
                                if (conditionColor != null) {
                                    cellStyle22.hasFill = true;
                                    // Color rules are written as a solid fill built from the
                                    // condition color, rather than through applyColor as in
                                    // getCellStyle.
                                    cellStyle22.fill = CellAttributes3.createFill(spreadsheet.getBook().getAttributeStore(), 268435479, -1, false, -1, conditionColor, 0);
                                }
                            }
                        } else {
                            cellStyle22.applyStyle(spreadsheet.getStyleTable().getStyle(ruleStyle));
                        }
                    }
                }
                cellStyle2Arr[i6 - i] = cellStyle22;
                this.backupGrid[i6 - i][i2] = cellStyle22;
            }
        }
        return cellStyle2Arr;
    }

    // Returns the distinct styles met in the column; stops as soon as more than one is found
    public CellStyle2[] getDistinctStyles(SheetModel2 model2, int i, int i2, int i3, int i4, CellStyle2 cellStyle2, boolean[] zArr, boolean z) {
        SpreadsheetView spreadsheet = model2.getSpreadsheet();
        Vector vector = new Vector();
        Vector rulesInRange = getRulesInRange(i, i2, i3, i4);
        if (rulesInRange == null) {
            return null;
        }
        CellStyle2 cellStyle22 = null;
        CellStyle2 cellStyle23 = null;
        int size = rulesInRange.size();
        for (int i5 = i; i5 <= i3; i5++) {
            // A hidden row is skipped unless its zArr flag is off and z is set.
            if ((!zArr[i5 - i] || !model2.isRowHidden(i5)) && (z || !model2.isRowHidden(i5))) {
                CellStyle2 cellStyle24 = (CellStyle2) cellStyle2.clone();
                int styleIndex = model2.getStyleIndex(i5, i2);
                for (int i6 = 0; i6 < size; i6++) {
                    CellRange[] rects = ((RectRegion) rulesInRange.get(i6)).getRects();
                    int length = rects.length;
                    // The scan over a region's rectangles stops at the first rectangle that does
                    // not cover the row, so the order of rectangles matters.
                    for (int i7 = 0; i7 < length && rects[i7].getStartRow() <= i5 && rects[i7].getEndRow() >= i5; i7++) {
                        if (styleIndex >= 0) {
                            CellStyle2 storedStyle = ((StyleTable) spreadsheet.getStyleTable()).getStyle(styleIndex);
                            if (storedStyle != null) {
                                if (storedStyle.hasFill) {
                                    cellStyle24.hasFill = true;
                                    cellStyle24.fill = storedStyle.fill;
                                }
                                if (storedStyle.hasPattern) {
                                    cellStyle24.hasPattern = true;
                                    cellStyle24.pattern = storedStyle.pattern;
                                }
                            }
                        }
                        Vector<RangeSelection> filterRules = filterRules(rulesInRange, i5, i2, 0);
                        if (filterRules != null) {
                            // Rows with no matching rule add their plain style once, the first
                            // time such a row is seen.
                            if (filterRules.size() == 0) {
                                if (cellStyle23 == null) {
                                    cellStyle23 = cellStyle24;
                                    if (!vector.contains(cellStyle24)) {
                                        vector.add(cellStyle24);
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                Iterator<RangeSelection> it = filterRules.iterator();
                                // The first row with matching rules sets the reference style.
                                // Later rows count as distinct only when their fill object differs
                                // from it.
                                if (cellStyle22 == null) {
                                    while (it.hasNext()) {
                                        RangeSelection next = it.next();
                                        ConditionalRule rule = next.getRule();
                                        int ruleStyle = rule.getStyleIndex();
                                        if (ruleStyle < 1) {
                                            if (rule.getKind() != 0 && rule.getKind() != 1) {
                                                if (ruleStyle == -1) {
                                                    cellStyle24.applyStyle(model2.getCellFormat(i5, i2));
                                                }
                                            } else {
                                                Color conditionColor = getConditionColor(i5, i2, next);
                                                if (conditionColor != null) {
                                                    cellStyle24.hasFill = true;
                                                    cellStyle24.fill = CellAttributes3.createFill(spreadsheet.getBook().getAttributeStore(), 268435479, -1, false, -1, conditionColor, 0);
                                                }
                                            }
                                        } else {
                                            cellStyle24.applyStyle(spreadsheet.getStyleTable().getStyle(ruleStyle));
                                        }
                                        cellStyle22 = cellStyle24;
                                        if (!vector.contains(cellStyle24)) {
                                            vector.add(cellStyle24);
                                        }
                                    }
                                } else {
                                    while (it.hasNext()) {
                                        RangeSelection next2 = it.next();
                                        ConditionalRule rule2 = next2.getRule();
                                        int ruleStyle2 = rule2.getStyleIndex();
                                        if (ruleStyle2 < 1) {
                                            if (rule2.getKind() != 0 && rule2.getKind() != 1) {
                                                if (ruleStyle2 == -1) {
                                                    cellStyle24.applyStyle(model2.getCellFormat(i5, i2));
                                                }
                                            } else {
                                                Color conditionColor2 = getConditionColor(i5, i2, next2);
                                                if (conditionColor2 != null) {
                                                    cellStyle24.hasFill = true;
                                                    cellStyle24.fill = CellAttributes3.createFill(spreadsheet.getBook().getAttributeStore(), 268435479, -1, false, -1, conditionColor2, 0);
                                                }
                                            }
                                        } else {
                                            cellStyle24.applyStyle(spreadsheet.getStyleTable().getStyle(ruleStyle2));
                                        }
                                        if (cellStyle22.fill != cellStyle24.fill && !vector.contains(cellStyle24)) {
                                            vector.add(cellStyle24);
                                        }
                                    }
                                }
                            }
                        }
                        // Returns early because a second distinct style already settles the
                        // answer.
                        if (vector.size() > 1) {
                            return (CellStyle2[]) vector.toArray(new CellStyle2[vector.size()]);
                        }
                    }
                }
            }
        }
        return (CellStyle2[]) vector.toArray(new CellStyle2[vector.size()]);
    }

    /**
     * True when any range before index i in the list contains the cell. Ranges after i are not
     * checked, so each cell is owned by the first range that lists it.
     */
    private boolean isCoveredByEarlierRange(Vector vector, int i, int i2, int i3) {
        for (int i4 = i - 1; i4 >= 0; i4--) {
            if (((CellRange) vector.get(i4)).contains(i2, i3)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the text used for duplicate and unique comparison; null and unknown types become "".
     * Errors and booleans are upper-cased.
     */
    private String toDisplayString(Object object) {
        String timePart;
        if (object != null) {
            if (object instanceof String) {
                return (String) object;
            }
            if (object instanceof RowSpanElement) {
                return SheetUtils.getTrimmedText((RowSpanElement) object);
            }
            if (object instanceof SheetStorage) {
                return toDisplayString(((SheetStorage) object).getPayload());
            }
            if (object instanceof ErrorValue) {
                return ((ErrorValue) object).toString().toUpperCase();
            }
            if (object instanceof Boolean) {
                return ((Boolean) object).toString().toUpperCase();
            }
            if (object instanceof MediaObject) {
                String text = ((MediaObject) object).getText();
                return text != null ? text : "";
            }
            if (object instanceof PictureObject) {
                return ((PictureObject) object).getDisplayText();
            }
            if ((object instanceof Double) || (object instanceof DecimalValue)) {
                return object.toString();
            }
            if (object instanceof Long) {
                return Long.toString(((Number) object).longValue());
            }
            if (object instanceof LongValue) {
                long longValue = ((Number) object).longValue();
                // Values with more than 11 digits, e.g. 123456789012, go through General
                // formatting; smaller ones are printed as plain digits.
                if (longValue > 99999999999L || longValue < -99999999999L) {
                    timePart = SheetUtils.formatValue(this.sheet.getSpreadsheet(), object, 1, 0, "General");
                } else {
                    timePart = Long.toString(longValue);
                }
                return timePart;
            }
        }
        return "";
    }

    /**
     * Unwraps storage one level. Any nonzero number counts as true, and so does the text "true" in
     * any case with spaces trimmed.
     */
    private boolean toBoolean(Object object) {
        if (object instanceof SheetStorage) {
            object = ((SheetStorage) object).getPayload();
        }
        if (object instanceof Boolean) {
            return ((Boolean) object).booleanValue();
        }
        if (object instanceof Number) {
            return ((Number) object).doubleValue() != 0.0d;
        }
        return (object instanceof String) && ((String) object).trim().equalsIgnoreCase("true");
    }

    /**
     * Insertion sort by descending priority. A vector of more than 1000 entries is left in its
     * current order.
     */
    private void sortByPriority(Vector vector) {
        int size;
        if (vector == null || (size = vector.size()) <= 0 || size > 1000) {
            return;
        }
        for (int i = 0; i < size; i++) {
            // Swapping only while the earlier priority is strictly lower keeps equal priorities in
            // their original order.
            for (int i2 = i; i2 > 0 && ((RangeSelection) vector.get(i2 - 1)).getRule().getPriority() < ((RangeSelection) vector.get(i2)).getRule().getPriority(); i2--) {
                swapEntries(vector, i2, i2 - 1);
            }
        }
    }

    private void swapEntries(Vector vector, int i, int i2) {
        RangeSelection rangeSelection = (RangeSelection) vector.get(i);
        vector.setElementAt((RangeSelection) vector.get(i2), i);
        vector.setElementAt(rangeSelection, i2);
    }

    @Override
    public void handleEvent(SheetEvent event, CompoundEdit compoundEdit) {
        // Every event clears the view caches used by getCellStyle, because any edit can change
        // which cells match.
        this.cellStyles = null;
        this.selectedIndex = -1;
        this.anchorRow = -1;
        this.origin = null;
        int l = event.getType();
        // Deferred events are only acted on for types 29 and 30, and only the first range and
        // sheet are used.
        if (event.isDeferred()) {
            if (l == 29 || l == 30) {
                CellRange[] ranges = event.getRanges();
                if (ranges == null) {
                    return;
                }
                SheetModel2[] sheets = event.getSheets();
                checkConflict(ranges[0], sheets[0]);
            }
            return;
        }
        if (l == 81) {
            return;
        }
        if (l == 83) {
            dispose();
            return;
        }
        // The rules are copied onto the event's first sheet.
        if (l == 82) {
            copyTo(event.getSheets()[0]);
            return;
        }
        CellRange[] ranges = event.getRanges();
        SheetModel2[] sheets = event.getSheets();
        CellRange[] sourceRanges = event.getSourceRanges();
        Object arg = event.getArgument();
        switch (l) {
            case 2:
                updateRangesByRows(ranges, compoundEdit);
                break;
            case 3:
                deleteRowRanges(ranges, compoundEdit);
                break;
            case 4:
                updateRangesByColumns(ranges, compoundEdit);
                break;
            case 5:
                deleteColumnRanges(ranges, compoundEdit);
                break;
            case 6:
                if (arg instanceof Integer) {
                    // An argument of 1 applies rules to the range only when rules exist. An
                    // argument of -1 shifts by rows and then updates, in that order.
                    if (((Integer) arg).intValue() == 1) {
                        Vector vector = this.rules;
                        if (vector == null || vector.size() == 0) {
                            return;
                        }
                        applyToRanges(ranges[0], compoundEdit);
                        break;
                    }
                    if (((Integer) arg).intValue() == -1) {
                        updateRangesByRows(ranges, compoundEdit);
                        updateRanges(ranges, compoundEdit);
                        break;
                    }
                    updateRangesForCells(ranges, compoundEdit);
                    break;
                }
                updateRangesForCells(ranges, compoundEdit);
                break;
            case 7:
                shiftAll(ranges, compoundEdit);
                break;
            case 8:
                refreshRanges(ranges, compoundEdit);
                break;
            case 9:
                refreshRangesAfter(ranges, compoundEdit);
                break;
            case 21:
                updateRanges(ranges, compoundEdit);
                break;
            case 22:
                updateRanges(ranges, compoundEdit);
                break;
            case 26:
                if (arg instanceof CellData[]) {
                    CellData[] cellData = (CellData[]) arg;
                    // A cell-data argument whose first entry is set, or that has several entries,
                    // leaves the ranges as they are.
                    if (cellData[0] != null || cellData.length > 1) {
                        break;
                    }
                }
                if (arg != "AutoFunction" && arg != "Sort") {
                    insertRangeAtCell(ranges[0], compoundEdit);
                }
                break;
            case 29:
                applyCellColors(ranges[0], sheets[0]);
                return;
            case 31:
                if (sheets != null && sourceRanges != null) {
                    int i2 = 0;
                    boolean z = false;
                    if (arg instanceof Integer) {
                        i2 = ((Integer) arg).intValue();
                    } else if (arg instanceof int[]) {
                        i2 = ((int[]) arg)[0];
                        z = ((int[]) arg)[1] != 0;
                    }
                    // "Cf_saveRange" only queues the source and target. A later "Cf_dealRange"
                    // adds its own pair, merges each queue by rows and pastes once. The queues are
                    // then cleared.
                    if ("Cf_saveRange".equals(arg)) {
                        this.pendingItems.add(sourceRanges[0]);
                        this.pendingCells.add(ranges[0]);
                        return;
                    }
                    // Without queued entries, "Cf_dealRange" falls through to an ordinary paste of
                    // its own range.
                    if ("Cf_dealRange".equals(arg) && !this.pendingItems.isEmpty() && !this.pendingCells.isEmpty()) {
                        this.pendingItems.add(sourceRanges[0]);
                        this.pendingCells.add(ranges[0]);
                        CellRange[] cellRangeArr = new CellRange[this.pendingItems.size()];
                        this.pendingItems.toArray(cellRangeArr);
                        CellRange[] cellRangeArr2 = new CellRange[this.pendingItems.size()];
                        CellRange[] cellRangeArr3 = new CellRange[this.pendingCells.size()];
                        this.pendingCells.toArray(cellRangeArr3);
                        CellRange[] cellRangeArr4 = new CellRange[this.pendingCells.size()];
                        CellRange[] mergeRangesRow = mergeRangesRow(cellRangeArr);
                        pasteRange(mergeRangesRow(cellRangeArr3)[0], sheets[0], mergeRangesRow[0], i2, z, compoundEdit);
                        this.pendingItems.removeAllElements();
                        this.pendingCells.removeAllElements();
                        break;
                    }
                    pasteRange(ranges[0], sheets[0], sourceRanges[0], i2, z, compoundEdit);
                    break;
                }
                return;
            case 32:
                moveShapes(ranges[0], sheets[0], sourceRanges[0], compoundEdit);
                return;
            case 45: {
                int i3 = 0;
                if (arg instanceof Integer) {
                    i3 = ((Integer) arg).intValue();
                } else if (arg instanceof int[]) {
                    i3 = ((int[]) arg)[0];
                    // A second value of 4 ignores the event.
                    if (((int[]) arg)[1] == 4) {
                        return;
                    }
                }
                if (sourceRanges != null) {
                    // The flag is true for modes 163, 0 and 2.
                    moveDoorRange(ranges[0], sourceRanges[0], i3 == 163 || i3 == 0 || i3 == 2, compoundEdit);
                    break;
                }
                expandDoorsByDirection(ranges[0], i3, compoundEdit);
                break;
            }
            case 46:
                if ("N".equals(arg) && !this.ignoreNext) {
                    CellRange cellRange = sourceRanges[0];
                    // The range is split only when no region sharing its columns starts more than
                    // one row below it.
                    if (!ranges[0].containsRange(cellRange) || (cellRange.getEndRow() == DoorsConfig.maxCellMask && ranges[0].containsRange(cellRange))) {
                        if (this.rules == null) {
                            return;
                        }
                        boolean z2 = false;
                        for (int size = this.rules.size() - 1; size >= 0; size--) {
                            RectRegion rectRegion = (RectRegion) this.rules.elementAt(size);
                            if (rectRegion != null) {
                                CellRange[] rects = rectRegion.getRects();
                                if (rects == null) {
                                    break;
                                }
                                for (int i4 = 0; i4 < rects.length; i4++) {
                                    CellRange cellRange2 = rects[i4];
                                    int q = cellRange.getStartColumn();
                                    int q2 = cellRange2.getStartColumn();
                                    int s = cellRange.getEndColumn();
                                    int s2 = cellRange2.getEndColumn();
                                    // a region sharing columns that lies below the range
                                    if ((q >= q2 && q <= s2 || s >= q2 && s <= s2 || q <= q2 && s >= s2)
                                            && cellRange.getEndRow() + 1 < cellRange2.getStartRow()) {
                                        z2 = true;
                                    }
                                }
                                if (!z2) {
                                    splitRange(cellRange, compoundEdit);
                                    break;
                                }
                                z2 = false;
                            }
                        }
                    }
                }
                if ("REMOVETITLE".equals(arg)) {
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(new RangeEditSnapshot(this, this));
                    }
                    CellRange cellRange3 = sourceRanges[0];
                    // The area removed starts one row above the source top, unless the top is row
                    // 0.
                    subtractArea(cellRange3.getTop() == 0 ? cellRange3.getTop() : cellRange3.getTop() - 1, cellRange3.getLeft(), 1, cellRange3.getWidth());
                }
                if (arg instanceof Object[]) {
                    Object[] args = (Object[]) arg;
                    if (args.length > 0 && "E".equals(args[0])) {
                        extendRangeIfAligned(sourceRanges[0], ranges[0], compoundEdit);
                    }
                }
                // The suppression flag lasts for a single type 46 event.
                this.ignoreNext = false;
                break;
            case 60:
                // Every non-null source range is updated on its own.
                if ("R".equals(arg) && sourceRanges != null) {
                    for (int i5 = 0; i5 < sourceRanges.length; i5++) {
                        if (sourceRanges[i5] != null) {
                            updateArea(sourceRanges[i5].getTop(), sourceRanges[i5].getLeft(), sourceRanges[i5].getHeight(), sourceRanges[i5].getWidth(), compoundEdit);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
