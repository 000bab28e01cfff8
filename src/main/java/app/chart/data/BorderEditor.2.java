package app.chart.data;

import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.ref.AreaRef;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

public class BorderEditor {

    private static String[][] resolveLabels(boolean useLabel, DoorData document, int chartIndex,
                                            int rowCount, boolean nonZero, int repeat) {
        int[] visible = ChartUtil.getSeriesIndexes(document, chartIndex);

        if (visible == null || visible.length == 0)
            return null;

        AdjustAttr labelAttr = null;
        int count = CommonKit.getItemCount(document, chartIndex);
        int minIndex = Integer.MAX_VALUE;
        boolean seen = false;
        int sheetIndex = CommonKit.getIntProperty(document, chartIndex, 0x30000, 16697);
        int prevMin = 0;

        for (int i = 0; i < count; i++) {
            int[] indices = ChartUtil.getSeriesItemIndices(document, chartIndex, i, false);
            if (indices == null || indices.length == 0)
                continue;

            boolean hidden = CommonKit.getPropertyFlag(document, chartIndex, 0xa0000, indices[0], -180) == 1;

            // Items whose hidden flag matches nonZero are processed: hidden ones when nonZero is
            // false, visible ones when it is true.
            if (hidden && !nonZero || !hidden && nonZero) {
                String formula = ChartHelper.getFormulaText(document, chartIndex, sheetIndex);
                SheetModel2 dataSource = ChartUtil.getSheetModel(document, chartIndex);
                AreaRef[] ranges = null;

                // Without a data source, or with a formula ending in "#REF!", the smallest index
                // comes from the visible entries. The previous minimum then clamps it: downward
                // for hidden items after the first, upward for visible ones.
                if (dataSource == null || formula.endsWith("#REF!")) {
                    minIndex = minVisibleIndex(document, chartIndex, indices);
                    if (hidden && seen && minIndex > prevMin) {
                        minIndex = prevMin;
                    } else if (!hidden && nonZero && minIndex < prevMin) {
                        minIndex = prevMin;
                    }
                } else {
                    ranges = dataSource.parseRanges(formula);
                    // Only a formula that parses to exactly one range takes the smallest first
                    // index directly. Anything else takes the same clamped path as a broken
                    // reference.
                    if (ranges == null || ranges.length != 1) {
                        minIndex = minVisibleIndex(document, chartIndex, indices);

                        if (hidden && seen && minIndex > prevMin) {
                            minIndex = prevMin;
                        } else if (!hidden && nonZero && minIndex < prevMin) {
                            minIndex = prevMin;
                        }
                    } else {
                        if (indices[0] < minIndex) {
                            minIndex = indices[0];
                        }
                    }
                }

                // If no candidate was found, the item's first index stands in, so prevMin never
                // carries MAX_VALUE.
                if (minIndex == Integer.MAX_VALUE) {
                    minIndex = indices[0];
                }

                seen = true;
                prevMin = minIndex;
            }
        }

        if (seen && minIndex != Integer.MAX_VALUE)
            labelAttr = ChartUtil.getAttrAt(document, chartIndex, minIndex);

        if (labelAttr == null) {
            return null;
        }

        String[][] labels = null;
        boolean colBook = (CommonKit.getFlagBits(document, chartIndex, 0x30000, -197) & 1) == 1;
        int options = DoorsUtil.getIntValue(labelAttr.getProperties(), 16240);

        // Bit 1 of the options clear means the labels are built directly, not read from a cell
        // reference. MAX_VALUE marks a missing option and skips this path.
        if (options != Integer.MAX_VALUE && ((options >> 1) & 1) == 0) {
            labels = buildLabels(useLabel, document, chartIndex, labelAttr, rowCount, repeat);
            return labels;
        }

        int refIndex = CommonKit.getIntProperty(document, chartIndex, 0x30000, 16210);
        int labelIndex = DoorsUtil.getIntValue(labelAttr.getProperties(), 16237);
        boolean dirty = CommonKit.hasBit(CommonKit.getFlagBits(document, chartIndex, 0x30000, -197), 8);

        if (refIndex != -1 && labelIndex != Integer.MAX_VALUE) {
            Object[] row = document.getRow(refIndex);

            if (row != null && labelIndex >= 0 && labelIndex < row.length && row[labelIndex] != null) {
                SeriesRefAttr refAttr = (SeriesRefAttr) row[labelIndex];
                String sourceName = CommonKit.getStringProperty(document, chartIndex, 0x30000, 16698);

                // A reference whose sheet or cell is gone falls back to built labels, as does the
                // error-source marker with no sheet.
                if (isSheetMissing(document, sheetIndex, refAttr) || isCellMissing(document, sheetIndex, refAttr)) {
                    labels = buildLabels(useLabel, document, chartIndex, labelAttr, rowCount, repeat);

                    return labels;
                }

                if ("#YoZoErrorSource".equals(sourceName) && sheetIndex == -1) {
                    labels = buildLabels(useLabel, document, chartIndex, labelAttr, rowCount, repeat);

                    return labels;
                }

                SeriesRefAttr refCopy = (SeriesRefAttr) row[labelIndex];
                // The span comes from the extra and secondary index pair when the flag bit is set,
                // otherwise from the tertiary and primary pair. Zero means the reference covers a
                // single position along that axis.
                int diff = dirty ? refCopy.getExtraIndexes()[0] - refCopy.getSecondaryIndexes()[0]
                        : refCopy.getTertiaryIndexes()[0] - refCopy.getPrimaryIndexes()[0];

                // A single-cell label reference: take the text of the merged region it lies in
                if (diff == 0 && refCopy.getPrimaryIndexes().length == 1) {
                    int labelRow = refCopy.getPrimaryIndexes()[0];
                    int labelCol = refCopy.getSecondaryIndexes()[0];
                    SpreadsheetView spreadsheet = ChartAccess.findSheet(document, refAttr.getChartName(),
                            sheetIndex);

                    if (spreadsheet == null) {
                        return null;
                    }

                    SheetModel2 model = null;

                    if ((refAttr.getFlags() & 0x60000) != 0 || refAttr.getItemIndex() < 0
                            || (model = spreadsheet.getSheetAt(refAttr.getItemIndex())) == null) {
                        // A flagged reference, a negative item index or a missing sheet falls back
                        // to the fixed label "1".
                        return new String[][]{{"1"}};
                    }

                    // A merged cell shows its text only at the top-left of the range, so the label
                    // is read from there.
                    if (isInMergedRegion(model, labelRow, labelCol)) {
                        CellRange mergeRange = model.getRangeAt(labelRow, labelCol);
                        String mergedLabel = null;

                        if (useLabel) {
                            mergedLabel = trimTrailingSpaces(getCellLabelText(model, mergeRange.getRow(),
                                    mergeRange.getCol()));
                        } else {
                            mergedLabel = getCellText(model, mergeRange.getRow(), mergeRange.getCol());
                        }

                        return new String[][]{{mergedLabel}};
                    }
                }

                labels = getRangeStrings(document, sheetIndex, useLabel, (SeriesRefAttr) row[labelIndex],
                        useLabel ? -1 : rowCount, colBook, dirty);

                if (labels != null) {
                    int labelCount = labels.length;

                    if (labels != null && labelCount > 0 && labels[0] != null && labels[0].length > 0) {
                        int pos = 0;
                        // merged is sized rows times first-row width, so every row must be as wide
                        // as row 0; a wider row would overflow it. Example: 2 rows of 3 gives 6
                        // slots.
                        String[] merged = new String[labelCount * labels[0].length];

                        if (labelCount > 1 && useLabel) {
                            boolean[] blankRows = new boolean[labelCount];
                            int blanks = 0;

                            for (int i = 0; i < labelCount; i++) {
                                blankRows[i] = true;
                                int colCount = labels[i] != null ? labels[i].length : 0;

                                for (int j = 0; j < colCount; j++) {
                                    if (labels[i][j] != null) {
                                        blankRows[i] = false;
                                    }
                                }

                                if (blankRows[i]) {
                                    blanks++;
                                }
                            }

                            // Rows that hold only nulls are dropped before joining. An empty
                            // string counts as text here, unlike in the trimming pass further
                            // down.
                            String[][] nonBlank = new String[labelCount - blanks][labels[0].length];
                            int dest = 0;
                            for (int i = 0; i < labelCount; i++) {
                                if (blankRows[i])
                                    continue;

                                nonBlank[dest++] = labels[i];
                            }

                            if (nonBlank != null) {
                                int nonBlankCount = nonBlank.length;
                                if (nonBlank != null && nonBlankCount > 0 && nonBlank[0] != null
                                        && nonBlank[0].length > 0) {
                                    // Each kept row gets one extra slot for the "&sxmk&"
                                    // separator, but only when more than one row is kept. Example:
                                    // 3 kept rows of 4 columns need 3*4+3 = 15 slots.
                                    merged = new String[nonBlankCount * nonBlank[0].length
                                            + (nonBlankCount > 1 ? nonBlankCount : 0)];

                                    for (int i = 0; i < nonBlankCount; i++) {
                                        int colCount = nonBlank[i] != null ? nonBlank[i].length : 0;
                                        for (int j = 0; j < colCount; j++) {
                                            merged[pos++] = nonBlank[i][j];
                                        }

                                        // row separator between multi-level label rows
                                        if (nonBlankCount > 1) {
                                            merged[pos++] = "&sxmk&";
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < labelCount; i++) {
                                int colCount = labels[i].length;
                                for (int j = 0; j < colCount; j++) {
                                    merged[pos++] = labels[i][j];
                                }
                            }
                        }

                        // Strings are written back to the label attribute only when auto
                        // recalculation is on and the document has a non-empty name.
                        if (document.getData().isAutoRecalc()) {
                            refAttr.getChartName();
                            if (!"".equals(document.getData().getDocumentName())) {
                                if (useLabel) {
                                    ChartHelper.setLabelStrings(document, labelAttr, 32619, merged);
                                } else {
                                    ChartHelper.setLabelStrings(document, labelAttr, merged);
                                }
                            }
                        }
                    }

                    // Drop rows and columns that hold no text
                    if (labels.length > 1 && labels[0] != null) {
                        int rows = labels.length;
                        int cols = labels[0].length;
                        boolean[] dropRows = new boolean[rows];
                        int keptRows = rows;

                        for (int i = 0; i < rows; i++) {
                            if (labels[i] != null) {
                                int emptyCount = 0;

                                for (int j = 0; j < cols; j++) {
                                    String value = labels[i][j];
                                    if (value == null || value.length() == 0) {
                                        emptyCount++;
                                    }
                                }

                                if (emptyCount == cols) {
                                    --keptRows;
                                    dropRows[i] = true;
                                }
                            } else {
                                dropRows[i] = true;
                            }
                        }

                        int keptCols = cols;
                        boolean[] dropCols = new boolean[cols];

                        for (int i = 0; i < cols; i++) {
                            int emptyCount = 0;

                            for (int j = 0; j < rows; j++) {
                                // This reads labels[j] without a null check, so it relies on every
                                // row being non-null at this point.
                                if (labels[j][i] == null) {
                                    emptyCount++;
                                }
                            }

                            if (emptyCount == rows) {
                                --keptCols;
                                dropCols[i] = true;
                            }
                        }

                        // When everything is blank there is nothing to show, so null is returned
                        // in place of an empty table.
                        if (keptRows < 1 || keptCols < 1) {
                            return null;
                        }

                        String[][] result = new String[keptRows][keptCols];
                        int destRow = 0;

                        for (int i = 0; i < rows; i++) {
                            if (dropRows[i])
                                continue;

                            // Kept columns are walked by position up to keptCols and copied at the
                            // same index. A dropped column therefore leaves its slot null and
                            // shifts nothing.
                            for (int j = 0; j < keptCols; j++) {
                                if (dropCols[j])
                                    continue;

                                result[destRow][j] = labels[i][j];
                            }

                            destRow++;
                        }

                        return result;
                    }

                    return labels;
                }
            }
        }

        // Without any labels, values labels default to 1-based numbers. Only every repeat-th slot
        // is filled, so repeat must be positive or the loop never ends. Example: rowCount 5 and
        // repeat 2 give "1", null, "3", null, "5".
        if (rowCount > 0 && !useLabel) {
            labels = new String[1][rowCount];
            for (int i = 0; i < rowCount; i += repeat) {
                labels[0][i] = String.valueOf(i + 1);
            }
            return labels;
        }

        return labels;
    }

    public static String[] joinLabels(ChartControl control, Boolean category) {
        String[] labels = null;
        int[] visible = ChartUtil.getSeriesIndexes(control.document, control.chartIndex);
        // visible[0] is read without a check, so at least one series index must exist.
        double[] values = control.getNumericSeries(visible[0]);
        int[][] index = labelIndexMatrix(control, values == null ? 0 : values.length,
                category);
        boolean multiLevel = index != null && index.length > 1;

        if (!multiLevel) {
            return null;
        }

        int count = CommonKit.getItemCount(control.document, control.chartIndex);
        String[][] textTable = null;

        if (category) {
            textTable = control.getTextTableAux();
        } else {
            textTable = control.getTextTableAux2();
        }

        int rows = index.length;
        int cols = index[0].length;
        labels = new String[cols];

        // The outer loop only repeats the same work for each item; every pass overwrites labels
        // with the same result.
        for (int i = 0; i < count; i++) {
            StringBuffer sbf = new StringBuffer();
            for (int j = 0; j < cols; j++) {
                sbf.setLength(0);
                // Join the levels from the outermost down, separated by spaces
                for (int k = rows - 1; k >= 0; k--) {
                    if (index[k][j] == -1)
                        continue;

                    int idx = index[k][j];
                    // The index points at the column that started the group, so the outer text
                    // repeats for every column in that group.
                    if (textTable[k][idx] == null || textTable[k][idx].length() <= 0)
                        continue;

                    sbf.append(textTable[k][idx]);

                    if (k > 0) {
                        sbf.append(' ');
                    }
                }

                labels[j] = sbf.toString();
            }
        }

        return labels;
    }

    public static int[][] labelIndexMatrix(ChartControl control, int cols, boolean isYes) {
        String[][] textTable = null;
        String[][] targetTable = null;

        if (isYes) {
            textTable = control.getTextTable();
            targetTable = control.getTextTableAux();
        } else {
            textTable = control.getTextTableAlt();
            targetTable = control.getTextTableAux2();
        }

        if (textTable == null || targetTable == null) {
            return null;
        }

        // A one-level table has no grouping, so null is returned and callers treat that as
        // single-level.
        if (targetTable.length == 1) {
            return null;
        }

        int rowCount = targetTable.length;
        int[][] result = new int[rowCount][cols];

        // Null levels keep their zero-filled row. Columns past a level's length get -1 so joiners
        // skip them.
        for (int i = rowCount - 1; i >= 0; i--) {
            if (targetTable[i] == null)
                continue;
            int last = 0;
            int colCount = targetTable[i].length;
            for (int j = 0; j < cols; j++) {
                // Level 0 maps each column to itself. Example: outer texts "A", null, "B" map to
                // 0, 0, 2.
                if (j >= colCount) {
                    result[i][j] = -1;
                } else {
                    String value = targetTable[i][j];

                    // A missing auxiliary entry falls back to the primary table at the same
                    // position.
                    if (value == null) {
                        value = textTable[i][j];
                    }

                    // Outer levels point at the last column that started a group
                    if (i > 0) {
                        if (value != null && value.length() != 0) {
                            last = j;
                            result[i][j] = last;
                        } else {
                            result[i][j] = last;
                        }
                    } else {
                        result[i][j] = j;
                    }
                }
            }
        }

        return result;
    }

    public static boolean isPlainLabelRange(DoorData document, int chartIndex,
                                            int index) {
        AdjustAttr labelAttr = ChartUtil.getAttrAt(document, chartIndex, index);

        if (labelAttr == null) {
            return false;
        }

        return isPlainLabelCell(document, chartIndex, labelAttr);
    }

    public static boolean isPlainLabelCell(DoorData document, int chartIndex,
                                           AdjustAttr labelAttr) {
        boolean colBook = (CommonKit.getFlagBits(document, chartIndex, 196608, -197) & 1) == 1;

        if (!colBook) {
            return false;
        }

        int options = DoorsUtil.getIntValue(labelAttr.getProperties(), 16240);

        // Without reference bit 2, the cell counts as plain only when no cached value is stored.
        if (options == Integer.MAX_VALUE || ((options >> 2) & 1) == 0) {
            if (((options >> 2) & 1) == 0) {
                Object value = DoorsUtil.getObjectValue(labelAttr.getProperties(), 32760,
                        document);

                if (value == null) {
                    return true;
                }
            }

            return false;
        }

        int refIndex = CommonKit.getIntProperty(document, chartIndex, 196608, 16210);
        int labelIndex = DoorsUtil.getIntValue(labelAttr.getProperties(), 16238);
        int sheetIndex = CommonKit.getIntProperty(document, chartIndex, 196608, 16697);

        if (refIndex == -1 || labelIndex == Integer.MAX_VALUE) {
            return false;
        }

        Object[] row = document.getRow(refIndex);
        if (row == null || labelIndex < 0 || labelIndex >= row.length
                || row[labelIndex] == null) {
            return false;
        }

        // A reference to invalid cells still counts as plain when its original sheet name is gone
        // and no cached label or value strings exist.
        if (!ChartUtils.isCellDataValid(document, sheetIndex, (SeriesRefAttr) row[labelIndex])) {
            String oriSheetName = CommonKit.getStringProperty(document, chartIndex, 196608, 16698);

            if (oriSheetName != null && !"".equals(oriSheetName)
                    && document.getData().getSheetRegistry().getNameTable().lookup(oriSheetName) == null) {
                String[] label = (String[]) DoorsUtil.getObjectValue(labelAttr.getProperties(),
                        32619, document);
                String[] value = (String[]) DoorsUtil.getObjectValue(labelAttr.getProperties(),
                        32620, document);

                if (label != null || value != null) {
                    return false;
                }
            } else {
                return false;
            }

            return true;
        }

        return true;
    }

    public static int countCategories(DoorData document, int chartIndex,
                                      boolean hasSyntax) {
        int[] visible = ChartUtil.getCategoryIndices(document, chartIndex);
        if (visible == null || visible.length == 0)
            return 0;
        boolean colBook = (CommonKit.getFlagBits(document, chartIndex, 196608, -197) & 1) == 1;
        int sheetIndex = CommonKit.getIntProperty(document, chartIndex, 0x30000, 16697);
        // With syntax only the first visible category is examined; otherwise every visible one is.
        int itemCount = hasSyntax ? 1 : visible.length;
        int labelSize = 1;

        for (int i = 0; i < itemCount; i++) {
            int count = 0;
            AdjustAttr labelAttr = ChartUtil.getAttrAt(document, chartIndex, visible[i]);
            if (labelAttr == null)
                continue;

            int options = DoorsUtil.getIntValue(labelAttr.getProperties(), 16240);

            if (options == Integer.MAX_VALUE || ((options >> 2) & 1) != 0) {
                int refIndex = CommonKit.getIntProperty(document, chartIndex, 0x30000, 16210);
                int labelIndex = DoorsUtil.getIntValue(labelAttr.getProperties(), 16238);

                if (refIndex != -1 && labelIndex != Integer.MAX_VALUE) {
                    Object[] row = document.getRow(refIndex);

                    if (row != null && labelIndex >= 0 && labelIndex < row.length
                            && row[labelIndex] != null) {
                        SeriesRefAttr refAttr = (SeriesRefAttr) row[labelIndex];
                        String sourceName = CommonKit.getStringProperty(document, chartIndex, 0x30000,
                                16698);
                        Document2 dataSource = BorderEditor.resolveChartEditor(document,
                                refAttr.getChartName(), chartIndex, sourceName);
                        // For the error-source marker, or a flagged reference without a source,
                        // the count is the length of the cached numeric values.
                        if ("#YoZoErrorSource".equals(sourceName) || dataSource == null
                                && (refAttr.getFlags() & 0x10000) == 65536) {
                            Object value = DoorsUtil.getObjectValue(labelAttr.getProperties(),
                                    32760, document);

                            if (value != null) {
                                count = ((double[]) value).length;
                            }
                        } else if (isSheetMissing(document, sheetIndex, refAttr)) {
                            Object value = DoorsUtil.getObjectValue(labelAttr.getProperties(),
                                    32760, document);

                            if (value != null) {
                                count = ((double[]) value).length;
                            } else {
                                return 1;
                            }
                        } else if (isCellMissing(document, sheetIndex, refAttr)) {
                            return 1;
                        } else {
                            count = countRangeCells(document, sheetIndex, refAttr, colBook);
                        }

                        // Unless the chart type in the high 16 bits is 7, the largest label offset
                        // stored for this category is added to the count.
                        if (CommonKit.getIntProperty(document, chartIndex, 0x30000, 16209) >> 16 != 7) {
                            int[] labelIndices = ChartUtil.getLabelIndices(document, chartIndex);
                            double labelCount = 0;

                            if (labelIndices != null && labelIndices.length > 0) {
                                int count2 = labelIndices.length;
                                for (int m = 0; m < count2; m++) {
                                    if (visible[i] == (labelIndices[m] >> 16)) {
                                        labelCount = Math.max(labelCount,
                                                CommonKit.getDoubleProperty(document, chartIndex,
                                                        0xd0000, labelIndices[m], 141));
                                    }
                                }

                                count = (int) (count + labelCount);
                            }
                        }

                        // A single category in column-oriented charts gets one more slot unless
                        // trend bit 9 or auto layout is set.
                        if (count == 1 && !ChartUtil.isRowOriented(document, chartIndex)) {
                            boolean autoLayout = ChartAccess.isAutoLayout(document, chartIndex);
                            int trendFlags = CommonKit.getScaledProperty(document, chartIndex, 0x20000, 0,
                                    29, -140);
                            if (!CommonKit.hasBit(trendFlags, 9) && !autoLayout) {
                                count++;
                            }
                        }
                    }
                }
            } else {
                Object value = DoorsUtil.getObjectValue(labelAttr.getProperties(), 32760,
                        document);

                if (value != null) {
                    count = ((double[]) value).length;
                }
            }

            if (count > labelSize) {
                labelSize = count;
            }

            // The count is capped at 4000 for row-oriented charts and at 32000 otherwise, and the
            // loop stops at the cap.
            int chartLabCount = ChartUtil.isRowOriented(document, chartIndex) ? 4000
                    : 32000;
            if (labelSize >= chartLabCount) {
                return chartLabCount;
            }
        }

        return labelSize;
    }

}
