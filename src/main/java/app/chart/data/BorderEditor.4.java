package app.chart.data;

import app.format2.CellStyle2;
import app.attrs.RangeAddress;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.props.ErrorValue;
import chart.render.ChartColors;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import emo.chart.control.ChartAccess;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.CellValueHolder;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.util.ArrayList;
import java.util.Vector;

public class BorderEditor {

    public static double[] getNumericValues(DoorData data, int sheet, int index, int count, int role) {
        AdjustAttr adj = ChartUtil.getBorderAt(data, sheet, index);
        if (adj == null) {
            return null;
        }
        // The sheet-limited flag is passed as the paint argument, so it selects the smaller 4000
        // cap.
        boolean bindings = ChartUtil.isSheetLimited(data, sheet);
        return loadNumericValues(role, data, sheet, adj, count, true, bindings, false);
    }

    private static double[] loadNumericValues(
            int role, DoorData data, int sheet, AdjustAttr adj, int count, boolean limit,
            boolean paint, boolean load) {
        // Role 0 reads category keys as strings. Role 1 reads property 32760 and any other role
        // reads 32761, both as doubles.
        if (role == 0) {
            String[] keys = (String[]) DoorsUtil.getProperty(adj.getData(), 32759, data);
            keys = removeBlankItems(data, sheet, adj, keys);
            // If there are no keys left after blanks are removed, or the first key is not numeric,
            // the axis becomes a generated sequence.
            if (keys == null || keys.length <= 0 || !isNumeric(keys[0])) {
                return createSequenceOffset(count, limit);
            }
            // The length is capped at 4000 while painting and 32000 otherwise. For example, 5000
            // keys while painting keep the first 4000.
            int cap = paint ? 4000 : 32000;
            int len = keys.length > cap ? cap : keys.length;
            int copy = Math.min(keys.length, len);
            double[] data2 = new double[len];
            for (int i = 0; i < copy; i++) {
                // Empty or unparsable keys become 0.0, so a single bad entry does not drop the
                // whole series.
                if (keys[i] == null || keys[i].length() == 0) {
                    data2[i] = 0.0;
                    continue;
                }
                try {
                    data2[i] = Double.parseDouble(keys[i]);
                } catch (NumberFormatException ex) {
                    data2[i] = 0.0;
                }
            }
            for (int i = copy; i < len; i++) {
                data2[i] = Double.NaN;
            }
            return data2;
        }
        boolean set = role == 1;
        double[] values = set ? (double[]) DoorsUtil.getProperty(adj.getData(), 32760, data) : (double[]) DoorsUtil.getProperty(adj.getData(), 32761, data);
        if (values == null) {
            // A count of -1 means the caller wants null when there is no data. Otherwise every
            // slot is NaN, except that without paint and with load each slot is 1.0.
            if (count == -1) {
                return null;
            }
            double[] data2 = new double[count];
            for (int i = 0; i < count; i++) {
                data2[i] = paint || !load ? Double.NaN : 1.0;
            }
            return data2;
        }
        int cap = paint ? 4000 : 32000;
        int len = values.length > cap ? cap : values.length;
        int copy = Math.min(values.length, len);
        double[] data2 = new double[len];
        System.arraycopy(values, 0, data2, 0, copy);
        for (int i = copy; i < len; i++) {
            data2[i] = Double.NaN;
        }
        return data2;
    }

    public static String[][] getCategoryLabels(DoorData data, int sheet, int maxRows, int skipRows) {
        AdjustAttr land = null;
        int rows = CommonKit.getRowCount(data, sheet);
        int firstEntry = Integer.MAX_VALUE;
        boolean candidate = false;
        // ref is read once and reused for every row's formula.
        int ref = CommonKit.getCellFlags(data, sheet, 0x30000, 16697);
        for (int row = 0; row < rows; row++) {
            int[] indices = ChartUtil.getRangeIndexes(data, sheet, row, false);
            if (indices == null || indices.length == 0) {
                continue;
            }
            boolean switchRow = CommonKit.getCellIntValue(data, sheet, 0xa0000, indices[0], -180) == 1;
            if (!switchRow) {
                continue;
            }
            String formula = ChartHelper.getFormulaText(data, sheet, ref);
            SheetModel2 ss = ChartUtil.getSheetModel(data, sheet);
            if (ss != null && !formula.endsWith("#REF!")) {
                RangeAddress[] rngs = ss.parseRanges(formula);
                boolean refArrays = rngs != null && rngs.length == 1;
                if (refArrays) {
                    if (indices[0] < firstEntry) {
                        firstEntry = indices[0];
                    }
                } else {
                    // With exactly one parsed range, the lowest first index across rows wins. With
                    // several ranges, the search runs backwards and takes the last index whose
                    // border mode equals Integer.MAX_VALUE or has bit 1 set.
                    for (int j = indices.length - 1; j >= 0; j--) {
                        AdjustAttr adj = ChartUtil.getBorderAt(data, sheet, indices[j]);
                        if (adj != null) {
                            int mode = DoorsUtil.getIntProperty(adj.getData(), 16240);
                            if (mode == Integer.MAX_VALUE || (mode >> 1 & 1) != 0) {
                                firstEntry = indices[j];
                                break;
                            }
                        }
                    }
                }
            } else {
                // When there is no model or the formula ends in #REF!, the search runs forwards
                // instead and takes the first matching index.
                for (int j = 0; j < indices.length; j++) {
                    AdjustAttr adj = ChartUtil.getBorderAt(data, sheet, indices[j]);
                    if (adj != null) {
                        int mode = DoorsUtil.getIntProperty(adj.getData(), 16240);
                        if (mode == Integer.MAX_VALUE || (mode >> 1 & 1) != 0) {
                            firstEntry = indices[j];
                            break;
                        }
                    }
                }
            }
            // If no index matched, the row's first index is used. A later row may still replace
            // firstEntry.
            if (firstEntry == Integer.MAX_VALUE) {
                firstEntry = indices[0];
            }
            candidate = true;
        }
        if (!candidate || firstEntry == Integer.MAX_VALUE) {
            land = null;
        } else {
            land = ChartUtil.getBorderAt(data, sheet, firstEntry);
        }
        if (land == null) {
            return null;
        }
        return buildLabels(false, data, sheet, land, maxRows, skipRows);
    }

    private static String[][] buildLabels(boolean blank, DoorData data, int sheet, AdjustAttr adj, int maxRows, int skipRows) {
        String[][] data2 = null;
        Object obj = loadSegments(data, sheet, adj, blank);
        if (obj instanceof String[][]) {
            return (String[][]) obj;
        }
        String[] keys = (String[]) obj;
        if (keys != null && keys.length > 0) {
            // A negative maxRows keeps every key. Slots beyond the available keys are filled with
            // empty strings.
            int len = maxRows < 0 ? keys.length : maxRows;
            int copy = Math.min(keys.length, len);
            keys = unquoteAll(keys);
            data2 = new String[1][len];
            int i;
            if (blank) {
                for (i = 0; i < copy; i++) {
                    data2[0][i] = trimTrailingSpaces(keys[i]);
                    // Text made only of trailing spaces is kept as a single space, so the label
                    // does not become empty.
                    if (data2[0][i].length() == 0 && keys[i].length() > 0) {
                        data2[0][i] = " ";
                    }
                }
            } else {
                for (i = 0; i < copy; i++) {
                    data2[0][i] = keys[i];
                }
            }
            for (i = copy; i < len; i++) {
                data2[0][i] = "";
            }
            return data2;
        } else if (maxRows > 0) {
            data2 = new String[1][maxRows];
            for (int i = 0; i < maxRows; i += skipRows) {
                data2[0][i] = String.valueOf(i + 1);
            }
            return data2;
        }
        return data2;
    }

    public static String getSeriesName(DoorData data, int sheet, int index) {
        AdjustAttr adj = ChartUtil.getBorderAt(data, sheet, index);
        if (adj == null) {
            return "";
        }
        String title = (String) DoorsUtil.getProperty(adj.getData(), 32758, data);
        // With no stored title, the name is the trimmed fixed prefix followed by index + 1. For
        // example, index 0 ends in "1".
        return title == null ? "\u7cfb\u5217 ".trim().concat(String.valueOf(index + 1)) : title;
    }

    private static double[] readRangeValues(DoorData data, int sheet, int role, SeriesRefAttr ref, int maxCells, boolean paint, boolean sparse, boolean load) {
        boolean category = role == 0;
        String chartName = ref.getChartName();
        SpreadsheetView ssv = ChartAccess.getSpreadsheet(data, chartName, sheet);
        SheetModel2 ss = ssv.getModel(ref.getItemIndex());
        int flag = ref.getFlags();
        // If either of bits 16 and 17 of the flags is set, the item index is negative, or the
        // sheet model is missing, no cells are read. A category gets a plain sequence instead. A
        // value gets 1 (role 1) or 0 in slot 0 and NaN in every other slot, with at least one slot
        // even when maxCells is 0 or less.
        if ((flag & 393216) != 0 || ref.getItemIndex() < 0 || ss == null) {
            if (category) {
                return createSequenceOffset(maxCells, sparse);
            }
            int count = maxCells > 0 ? maxCells : 1;
            double[] data2 = new double[count];
            data2[0] = role == 1 ? 1 : 0;
            for (int i = 1; i < count; i++) {
                data2[i] = Double.NaN;
            }
            return data2;
        }
        int[] rowBegins = ref.getPrimaryIndexes();
        int[] colBegins = ref.getSecondaryIndexes();
        int[] rowWidths = ref.getTertiaryIndexes();
        int[] colWidths = ref.getExtraIndexes();
        if (rowBegins == null || colBegins == null || rowWidths == null || colWidths == null) {
            return null;
        }
        int len = 0;
        int i;
        for (i = 0; i < rowBegins.length; i++) {
            // A category area that spans more than one row and more than one column is not read
            // cell by cell. The whole result becomes a plain sequence.
            if (category && rowWidths[i] > rowBegins[i] && colWidths[i] > colBegins[i]) {
                return createSequenceOffset(maxCells, sparse);
            }
            // Each area adds its full rectangle size. For example, rows 2..4 and columns 1..1 give
            // 3 * 1 = 3 cells. Hidden cells are skipped later, so len can be larger than the
            // number of slots actually filled.
            len += (rowWidths[i] - rowBegins[i] + 1) * (colWidths[i] - colBegins[i] + 1);
        }
        int filled = 0;
        // a category range that holds text falls back to a plain sequence
        boolean numeric = true;
        int cap = load ? 4000 : 32000;
        // The cap wins over maxCells. For example, len 5000 with load gives 4000. len 10 with
        // maxCells 3 gives 3. len 10 with maxCells -1 gives 10.
        int limit = len > cap ? cap : (maxCells < 0 ? len : (len > maxCells ? maxCells : len));
        double[] data3 = new double[limit];
        boolean xFilter = false;
        boolean yFilter = false;
        try {
            xFilter = ss.isEdgeVisible(true, -1);
            yFilter = ss.isEdgeVisible(false, -1);
        } catch (Exception ignore) {
        }
        for (i = 0; i < rowBegins.length; i++) {
            int bias;
            boolean belong;
            int bg;
            int end;
            // An area whose first and last row are equal is walked along its columns, with bias
            // fixed as the row. Any other area is walked down its rows, with bias fixed as the
            // first column. A single cell counts as a row area.
            boolean row = rowBegins[i] == rowWidths[i];
            if (row) {
                bias = rowBegins[i];
                bg = colBegins[i];
                end = colWidths[i];
                // Hidden rows or columns only matter while painting and only when the matching
                // filter edge is reported visible. Otherwise every cell is read.
                belong = paint ? (xFilter ? ss.isRowHidden(bias) : false) : false;
            } else {
                bias = colBegins[i];
                bg = rowBegins[i];
                end = rowWidths[i];
                belong = paint ? (yFilter ? ss.isColumnHidden(bias) : false) : false;
            }
            for (int key = bg; key <= end; key++) {
                // Setting i to the area count ends the outer loop too, so no area past the limit
                // is read.
                if (filled >= limit) {
                    i = rowBegins.length;
                    break;
                }
                if (row) {
                    if (!paint || (!belong && (!yFilter || !ss.isColumnHidden(key)))) {
                        // The first text cell found in a category range throws away every value
                        // read so far, and the result falls back to a sequence.
                        if (category && numeric && isTextCell(ss, bias, key)) {
                            numeric = false;
                            break;
                        }
                        data3[filled++] = getCellNumber(ss, bias, key);
                    }
                } else if (!paint || (!belong && (!xFilter || !ss.isRowHidden(key)))) {
                    if (category && numeric && isTextCell(ss, key, bias)) {
                        numeric = false;
                        break;
                    }
                    data3[filled++] = getCellNumber(ss, key, bias);
                }
            }
            if (category && !numeric) {
                return createSequenceOffset(maxCells, sparse);
            }
        }
        // Slots that hidden or missing cells left unfilled are padded with NaN, so the array
        // always has exactly limit entries.
        for (i = filled; i < limit; i++) {
            data3[i] = Double.NaN;
        }
        return data3;
    }

    private static String[] readRangeStrings(DoorData data, int sheet, SeriesRefAttr ref, int maxCells, boolean paint, ArrayList extraCache, int skipRows) {
        return readRangeStringsImpl(data, sheet, ref, maxCells, paint, true, extraCache, skipRows);
    }

    private static String[] readRangeStringsImpl(DoorData data, int sheet, SeriesRefAttr ref, int maxCells, boolean paint, boolean formatted, ArrayList extraCache, int skipRows) {
        String chartName = ref.getChartName();
        SpreadsheetView ssv = ChartAccess.getSpreadsheet(data, chartName, sheet);
        if (ssv == null) {
            return null;
        }
        int flag = ref.getFlags();
        SheetModel2 ss;
        // The unreadable-reference fallback returns "1" followed by empty strings, with at least
        // one entry.
        if ((flag & 393216) != 0 || ref.getItemIndex() < 0 || (ss = ssv.getModel(ref.getItemIndex())) == null) {
            int len = maxCells > 0 ? maxCells : 1;
            String[] data2 = new String[len];
            data2[0] = "1";
            for (int i = 1; i < len; i++) {
                data2[i] = "";
            }
            return data2;
        }
        int[] rowBegins = ref.getPrimaryIndexes();
        int[] colBegins = ref.getSecondaryIndexes();
        int[] rowWidths = ref.getTertiaryIndexes();
        int[] colWidths = ref.getExtraIndexes();
        if (rowBegins == null || colBegins == null || rowWidths == null || colWidths == null) {
            return null;
        }
        int len = 0;
        for (int i = 0; i < rowBegins.length; i++) {
            len += (rowWidths[i] - rowBegins[i] + 1) * (colWidths[i] - colBegins[i] + 1);
        }
        int i = 0;
        int limit = maxCells < 0 ? len : maxCells;
        String[] data3 = new String[limit];
        // per entry: bit 1 = the cell has a style, bit 2 = that style is marked
        int[] state = new int[limit];
        boolean xFilter = false;
        boolean yFilter = false;
        try {
            xFilter = ss.isEdgeVisible(true, -1);
            yFilter = ss.isEdgeVisible(false, -1);
        } catch (Exception ignore) {
        }
        for (int k = 0; k < rowBegins.length; k++) {
            int bias;
            boolean belong;
            boolean row = rowBegins[k] == rowWidths[k];
            int bg;
            int end;
            if (row) {
                bias = rowBegins[k];
                bg = colBegins[k];
                end = colWidths[k];
                belong = paint ? (xFilter ? ss.isRowHidden(bias) : false) : false;
            } else {
                bias = colBegins[k];
                bg = rowBegins[k];
                end = rowWidths[k];
                belong = paint ? (yFilter ? ss.isColumnHidden(bias) : false) : false;
            }
            // skipRows is the stride along each area and must be at least 1, or the loop never
            // advances. For example, a stride of 2 over columns 0..5 reads columns 0, 2 and 4.
            for (int key = bg; key <= end; key += skipRows) {
                if (i >= limit) {
                    k = rowBegins.length;
                    break;
                }
                if (row) {
                    if (!paint || (!belong && (!yFilter || !ss.isColumnHidden(key)))) {
                        // The slot index is kept before the increment, so the style bits land on
                        // the same entry as the text.
                        int x = i;
                        data3[i++] = formatted ? getFormattedCellValue(ss, bias, key) : getCellValueText(ss, bias, key);
                        CellStyle2 style = ss.getCellStyleAt(bias, key);
                        if (style != null && style.getFlags() != 0) {
                            state[x] |= 1;
                            if (ChartColors.isMarked(style.getStyleCode())) {
                                state[x] |= 2;
                            }
                        }
                    }
                } else if (!paint || (!belong && (!xFilter || !ss.isRowHidden(key)))) {
                    int x = i;
                    data3[i++] = formatted ? getFormattedCellValue(ss, key, bias) : getCellValueText(ss, key, bias);
                    CellStyle2 style = ss.getCellStyleAt(key, bias);
                    if (style != null && style.getFlags() != 0) {
                        state[x] |= 1;
                        if (ChartColors.isMarked(style.getStyleCode())) {
                            state[x] |= 2;
                        }
                    }
                }
            }
        }
        for (int k = i; k < limit; k++) {
            data3[k] = "";
        }
        // The style bits are passed back by appending them to the caller's list. They line up with
        // the returned strings, and any padded slots stay 0.
        if (extraCache != null) {
            extraCache.add(state);
        }
        return data3;
    }

    private static int countRangeCells(DoorData data, int sheet, SeriesRefAttr ref, boolean paint) {
        String chartName = ref.getChartName();
        SpreadsheetView ssv = ChartAccess.getSpreadsheet(data, chartName, sheet);
        if (ssv == null) {
            return 0;
        }
        int flag = ref.getFlags();
        SheetModel2 ss;
        if ((flag & 393216) != 0 || ref.getItemIndex() < 0 || (ss = ssv.getModel(ref.getItemIndex())) == null) {
            return 0;
        }
        int[] rowBegins = ref.getPrimaryIndexes();
        int[] colBegins = ref.getSecondaryIndexes();
        int[] rowWidths = ref.getTertiaryIndexes();
        int[] colWidths = ref.getExtraIndexes();
        if (rowBegins == null || colBegins == null || rowWidths == null || colWidths == null) {
            return 0;
        }
        int count = 0;
        int len = rowBegins.length;
        // While painting, the count leaves out cells in hidden rows or columns, using the same
        // filter rules as the readers. Otherwise it is the sum of the full rectangle sizes.
        if (paint) {
            boolean xFilter = false;
            boolean yFilter = false;
            try {
                xFilter = ss.isEdgeVisible(true, -1);
                yFilter = ss.isEdgeVisible(false, -1);
            } catch (Exception ignore) {
            }
            for (int i = 0; i < len; i++) {
                int bias;
                boolean belong;
                int bg;
                int end;
                boolean row = rowBegins[i] == rowWidths[i];
                if (row) {
                    bias = rowBegins[i];
                    bg = colBegins[i];
                    end = colWidths[i];
                    belong = xFilter ? ss.isRowHidden(bias) : false;
                } else {
                    bias = colBegins[i];
                    bg = rowBegins[i];
                    end = rowWidths[i];
                    belong = yFilter ? ss.isColumnHidden(bias) : false;
                }
                if (belong) {
                    continue;
                }
                for (int key = bg; key <= end; key++) {
                    if (row) {
                        if (!yFilter || !ss.isColumnHidden(key)) {
                            count++;
                        }
                    } else if (!xFilter || !ss.isRowHidden(key)) {
                        count++;
                    }
                }
            }
        } else {
            for (int i = 0; i < len; i++) {
                count += (rowWidths[i] - rowBegins[i] + 1) * (colWidths[i] - colBegins[i] + 1);
            }
        }
        return count;
    }

    public static String getRangeText(DoorData data, int sheet, SeriesRefAttr ref, int hbd) {
        String chartName = ref.getChartName();
        SpreadsheetView ssv = ChartAccess.getSpreadsheet(data, chartName, sheet);
        if (ssv == null) {
            return "";
        }
        int flag = ref.getFlags();
        SheetModel2 ss;
        if ((flag & 393216) != 0 || ref.getItemIndex() < 0 || (ss = ssv.getModel(ref.getItemIndex())) == null) {
            return "#REF!";
        }
        // The text is built in a shared static buffer, which is cleared first. toString copies it
        // out before the method returns.
        StringBuffer sb = ChartColors.buffer;
        sb.setLength(0);
        int[] rowBegins = ref.getPrimaryIndexes();
        int[] colBegins = ref.getSecondaryIndexes();
        int[] rowWidths = ref.getTertiaryIndexes();
        int[] colWidths = ref.getExtraIndexes();
        int len = rowBegins.length;
        for (int i = 0; i < len; i++) {
            int r0 = rowBegins[i];
            int c0 = colBegins[i];
            int r1 = rowWidths[i];
            int c1 = colWidths[i];
            int length = 0;
            String cellText = null;
            boolean firstOfArea = isInMergedRegion(ss, r0, c0);
            if (c0 == c1) {
                // When the first cell of a multi-cell area lies inside a merged region, that cell
                // shows the text of the merged region's top-left cell.
                int rl = (firstOfArea && r0 != r1) ? 1 : 0;
                for (int j = r0; j <= r1; j++) {
                    if (rl != 0 && j == r0 && isInMergedRegion(ss, j, c0)) {
                        cellText = getMergedRegionText(ss, j, c0);
                    } else if (r0 != r1 && hbd != Integer.MAX_VALUE) {
                        // take the nearest non-empty cell to the left, down to column hbd
                        cellText = "";
                        for (int k = c0; k >= hbd; k--) {
                            cellText = getCellDisplayText(ss, j, k);
                            if (!"".equals(cellText)) {
                                break;
                            }
                        }
                    } else {
                        cellText = getCellDisplayText(ss, j, c0);
                    }
                    // Empty cells add neither text nor a separator.
                    if (cellText.length() > 0) {
                        length++;
                        // No more than 65536 non-empty pieces are joined per area. The break ends
                        // only the current area, not the remaining ones.
                        if (length > 65536) {
                            break;
                        }
                        sb.append(cellText);
                        if (j < r1) {
                            sb.append(" ");
                        }
                    }
                }
            } else {
                int cl = (firstOfArea && c0 != c1) ? 1 : 0;
                for (int j = c0; j <= c1; j++) {
                    if (cl != 0 && j == c0 && isInMergedRegion(ss, r0, j)) {
                        cellText = getMergedRegionText(ss, r0, j);
                    } else if (c0 != c1 && hbd != Integer.MAX_VALUE) {
                        // take the nearest non-empty cell above, up to row hbd
                        cellText = "";
                        for (int k = r0; k >= hbd; k--) {
                            cellText = getCellDisplayText(ss, k, j);
                            if (!"".equals(cellText)) {
                                break;
                            }
                        }
                    } else {
                        cellText = getCellDisplayText(ss, r0, j);
                    }
                    if (cellText.length() > 0) {
                        length++;
                        if (length > 65536) {
                            break;
                        }
                        sb.append(cellText);
                        if (j < c1) {
                            sb.append(" ");
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * The first argument is compared against the row bounds and the second against the column
     * bounds, whatever the parameter names say. Callers pass the row first.
     */
    public static boolean isInMergedRegion(SheetModel2 ss, int col, int row) {
        Vector cr = ss.getMergedRanges();
        int size = 0;
        if (cr != null) {
            size = cr.size();
        }
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) cr.elementAt(i);
            if (col >= range.getStartRow() && col <= range.getEndRow()
                    && row >= range.getStartCol() && row <= range.getEndCol()) {
                return true;
            }
        }
        return false;
    }

    private static String getMergedRegionText(SheetModel2 ss, int col, int row) {
        Vector cr = ss.getMergedRanges();
        int size = 0;
        if (cr != null) {
            size = cr.size();
        }
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) cr.elementAt(i);
            if (col >= range.getStartRow() && col <= range.getEndRow()
                    && row >= range.getStartCol() && row <= range.getEndCol()) {
                // The text always comes from the region's top-left cell, whichever cell inside the
                // region was asked for.
                return getCellDisplayText(ss, range.getStartRow(), range.getStartCol());
            }
        }
        return "";
    }

    private static String getCellDisplayText(SheetModel2 ss, int col, int row) {
        Object value = ss.getCellValue(col, row);
        // Only constant cell values produce text. Anything else gives an empty string.
        return SheetUtils.isConstantValue(value) ? (SheetUtils.toDisplayString(ss.getSpreadsheetView(), value, ss.getCellStyle(col, row))) : ("");
    }

    private static String getCellValueText(SheetModel2 ss, int col, int row) {
        Object value = ss.getCellValue(col, row);
        if (value == null) {
            return "";
        }
        // A value holder is unwrapped before its type is checked.
        if (value instanceof CellValueHolder) {
            value = ((CellValueHolder) value).getValue();
        }
        if (value instanceof TextLeaf) {
            return ((TextLeaf) value).getText();
        }
        if (value instanceof RowSpanElement) {
            return ((RowSpanElement) value).getText();
        }
        if (value instanceof Long) {
            return ((Long) value).toString();
        }
        if (value instanceof Integer) {
            return ((Integer) value).toString();
        }
        if (value instanceof Double) {
            return ((Double) value).toString();
        }
        if (value instanceof Float) {
            return ((Float) value).toString();
        }
        if (value instanceof String) {
            return (String) value;
        }
        return "";
    }

    private static String getCellLabelText(SheetModel2 ss, int col, int row) {
        Object value = ss.getCellValue(col, row);
        if (SheetUtils.isConstantValue(value)) {
            if (value instanceof CellValueHolder) {
                value = ((CellValueHolder) value).getValue();
            }
            if (value instanceof ErrorValue) {
                ErrorValue error = (ErrorValue) value;
                // Error code 9 keeps its own text. Every other error value is shown as "0".
                if (error.getCode() == 9) {
                    return error.getText();
                }
                return "0";
            }
            return SheetUtils.toDisplayString(ss.getSpreadsheetView(), value, ss.getCellStyle(col, row));
        }
        return "";
    }
}
