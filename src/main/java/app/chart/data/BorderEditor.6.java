package app.chart.data;

import emo.chart.control.ChartAccess;
import emo.chart.dialog.wizard.ChartHelper;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.attr.AdjustAttr;
import app.attr.FlagsAttr;
import app.attr.SeriesRefAttr;
import app.format2.CellStyle2;
import app.core.model.ids.IdRanges;
import game.commonkit.CommonKit;
import chart.render.ChartColors;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class BorderEditor {

    /**
     * Does nothing for a document that is not open; rows before 251 are never scanned, here or in
     * the other row walks in this class.
     */
    private static void flagChartCells(Document2 doc) {
        if (!doc.isOpen()) {
            return;
        }
        Vector<DoorData> sheets = collectSheets(doc);
        for (DoorData door : sheets) {
            int rows = door.getRowCount();
            for (int r = 251; r < rows; r++) {
                Object obj = door.getItem(r, 0);
                if (obj instanceof FlagsAttr) {
                    // Only rows whose text lookup yields a non-empty string are made visible and
                    // marked changed.
                    if (!"".equals(CommonKit.getText(door, r, 196608, 16698))) {
                        ((FlagsAttr) obj).setVisible(true);
                        ((FlagsAttr) obj).setChanged(true);
                    }
                }
            }
        }
    }

    /**
     * Keeps a door whose id falls in either of the two inclusive ranges read from IdRanges.limits;
     * the result keeps the order of getCellIds.
     */
    private static Vector collectSheets(Document2 doc) {
        int[] ids = doc.getCellIds();
        int count = ids.length;
        Vector<DoorData> result = new Vector<>();
        int maxGrid = IdRanges.limits[1][1];
        int minGrid = IdRanges.limits[1][0];
        int maxCol = IdRanges.limits[2][1];
        int minCol = IdRanges.limits[2][0];
        for (int i = 0; i < count; i++) {
            int id = ids[i];
            if ((id >= minGrid && id <= maxGrid) || (id >= minCol && id <= maxCol)) {
                result.add(doc.getDoorAt(id));
            }
        }
        return result;
    }

    public static void replaceChartText(Document2 doc, String oldText, String newText) {
        Vector<DoorData> sheets = collectSheets(doc);
        for (DoorData door : sheets) {
            int rows = door.getRowCount();
            for (int row = 251; row < rows; row++) {
                Object obj = door.getItem(row, 0);
                if (obj instanceof FlagsAttr) {
                    ChartHelper.replaceText(door, row, oldText, newText);
                }
            }
        }
        // Embedded objects are found through the workbook, not the given document, so their text
        // is replaced as well.
        int[] allIds = doc.getWorkbook().getCellIds();
        if (allIds == null || allIds.length == 0) {
            return;
        }
        int count = allIds.length;
        int maxEmbedded = IdRanges.limits[14][1];
        int minEmbedded = IdRanges.limits[14][0];
        for (int i = 0; i < count; i++) {
            // The upper bound is exclusive here, unlike the inclusive bounds in collectSheets.
            if (allIds[i] < maxEmbedded && allIds[i] >= minEmbedded) {
                DoorData embedded = doc.getWorkbook().findObject(allIds[i]);
                // copy() is called again for each use, so each read and each replaceText call may
                // act on a different object.
                if (embedded != null && embedded.copy() != null) {
                    int rows = embedded.copy().getRowCount();
                    for (int row = 251; row < rows; row++) {
                        Object obj = embedded.copy().getItem(row, 0);
                        if (obj instanceof FlagsAttr) {
                            ChartHelper.replaceText(embedded.copy(), row, oldText, newText);
                        }
                    }
                }
            }
        }
    }

    public static void processCellRange(SheetModel2 model, int startRow, int startCol) {
        handleCellRange(model, startRow, startCol, startRow, startCol);
    }

    public static void handleCellRange(SheetModel2 model, int startRow, int startCol, int endRow, int endCol) {
    }

    public static void handleCellRangeEnd(SheetModel2 model, int startRow, int startCol, int endRow, int endCol) {
    }

    public static void refreshChartData(AppContext2 ctx, boolean full) {
        refreshChartEditors(ctx);
        initialize();
    }

    /**
     * Returns null for a null view or when no model has an index above zero, never an empty array;
     * primary models come before secondary ones.
     */
    public static int[] collectChartIds(SpreadsheetView view) {
        if (view == null) {
            return null;
        }
        ArrayList ids = new ArrayList();
        Vector primary = view.getModelList();
        if (primary != null && primary.size() > 0) {
            int size = primary.size();
            for (int i = 0; i < size; i++) {
                int idx = ((SheetModel2) primary.elementAt(i)).getIndex();
                // Indexes of zero or below are left out.
                if (idx > 0) {
                    ids.add(Integer.valueOf(idx));
                }
            }
        }
        Vector secondary = view.getSecondaryModelList();
        if (secondary != null && secondary.size() > 0) {
            int size = secondary.size();
            for (int i = 0; i < size; i++) {
                int idx = ((SheetModel2) secondary.elementAt(i)).getIndex();
                if (idx > 0) {
                    ids.add(Integer.valueOf(idx));
                }
            }
        }
        int count = ids.size();
        if (count > 0) {
            int[] result = new int[count];
            for (int i = 0; i < count; i++) {
                result[i] = ((Integer) ids.get(i)).intValue();
            }
            return result;
        }
        return null;
    }

    public static void clearChartLinks(Document2 doc) {
        if (!(doc instanceof WorkbookDocument)) {
            return;
        }
        markUnusedChartCells(((WorkbookDocument) doc).getActiveSheet());
        markChartSheetCells((WorkbookDocument) doc);
    }

    private static void markUnusedChartCells(SpreadsheetView view) {
        if (view == null) {
            return;
        }
        int[] chartIds = collectChartIds(view);
        if (chartIds == null) {
            return;
        }
        int count = chartIds.length;
        for (int i = 0; i < count; i++) {
            DoorData door = view.getDoor(chartIds[i]);
            if (door != null && hasChartCells(door)) {
                clearStaleReferences(door);
                ArrayList refIds = collectReferenceIds(door);
                SheetModel2 model = view.getSheetModel(chartIds[i]);
                // A non-empty model supplies modes from its cell payloads; an empty one falls back
                // to the single entry at (202, 1).
                if (!model.isEmpty()) {
                    Iterator it = model.cellIterator();
                    while (it.hasNext()) {
                        Object payload = ((CellData) it.next()).getPayload();
                        if (payload instanceof ChartObject) {
                            refIds.add(Integer.valueOf(((ChartObject) payload).getMode()));
                        }
                    }
                } else {
                    Object payload = door.getItem(202, 1);
                    if (payload instanceof ChartObject) {
                        refIds.add(Integer.valueOf(((ChartObject) payload).getMode()));
                    }
                }
                int[] refArray = null;
                int refSize = refIds.size();
                // refArray stays null when nothing was collected, and containsInt treats null as
                // matching nothing, so every flagged row is then marked.
                if (refSize > 0) {
                    refArray = new int[refSize];
                    for (int j = 0; j < refSize; j++) {
                        refArray[j] = ((Integer) refIds.get(j)).intValue();
                    }
                }
                int rows = door.getRowCount();
                for (int row = 251; row < rows; row++) {
                    Object item = door.getItem(row, 0);
                    if (item instanceof FlagsAttr) {
                        if (!containsInt(refArray, row)) {
                            // The new flag value is the door's size with bit 33554432 set; a row
                            // is marked only when no collected mode equals its row number.
                            DoorsUtil.setFlags(door, row, door.size() | 33554432);
                        }
                    }
                }
            }
        }
    }

    private static boolean hasChartCells(DoorData door) {
        int rows = door.getRowCount();
        for (int row = 251; row < rows; row++) {
            if (door.getItem(row, 0) instanceof FlagsAttr) {
                return true;
            }
        }
        return false;
    }

    private static void markChartSheetCells(WorkbookDocument doc) {
        int[] allIds = doc.getCellIds();
        if (allIds == null) {
            return;
        }
        // These bounds are shifted by 100000 from the ones collectSheets uses, and both upper
        // bounds are exclusive.
        int maxGrid = IdRanges.limits[1][1] + 100000;
        int minGrid = IdRanges.limits[1][0] + 100000;
        int maxCol = IdRanges.limits[2][1] + 100000;
        int minCol = IdRanges.limits[2][0] + 100000;
        int chartSheetId = 365537;
        for (int i = 0; i < allIds.length; i++) {
            if ((allIds[i] >= minGrid && allIds[i] < maxGrid) || (allIds[i] >= minCol && allIds[i] < maxCol)) {
                markSheetCells(doc.getDoorAt(allIds[i]));
            }
        }
        // The door at this fixed id is always processed as well, even when it matches none of the
        // ranges; a null door is skipped in markSheetCells.
        markSheetCells(doc.getDoorAt(chartSheetId));
    }

    private static void markSheetCells(DoorData door) {
        if (door == null) {
            return;
        }
        // Stale entries must be cleared first so that collectReferenceIds only reads modes that
        // are still pointed to from row 49.
        clearStaleReferences(door);
        ArrayList refIds = collectReferenceIds(door);
        int refSize = refIds.size();
        int[] refArray = null;
        if (refSize > 0) {
            refArray = new int[refSize];
            for (int i = 0; i < refSize; i++) {
                refArray[i] = ((Integer) refIds.get(i)).intValue();
            }
        }
        int rows = door.getRowCount();
        for (int row = 251; row < rows; row++) {
            Object item = door.getItem(row, 0);
            if (item instanceof FlagsAttr) {
                if (!containsInt(refArray, row)) {
                    DoorsUtil.setFlags(door, row, door.size() | 33554432);
                }
            }
        }
    }

    /**
     * An entry in row 48 is kept only when some ISolidObject in row 49 holds its column as data
     * pointer; other ChartObject entries are set to null.
     */
    private static void clearStaleReferences(DoorData door) {
        ArrayList validPointers = new ArrayList();
        Object[] chartRow = door.getRow(49);
        if (chartRow != null) {
            int len = chartRow.length;
            for (int i = 0; i < len; i++) {
                if (chartRow[i] instanceof ISolidObject) {
                    validPointers.add(Integer.valueOf(((ISolidObject) chartRow[i]).getDataPointer()));
                }
            }
        }
        int[] validArray = null;
        int count = validPointers.size();
        if (count > 0) {
            validArray = new int[count];
            for (int i = 0; i < count; i++) {
                validArray[i] = ((Integer) validPointers.get(i)).intValue();
            }
        }
        Object[] objRow = door.getRow(48);
        if (objRow != null) {
            int len = objRow.length;
            for (int i = 0; i < len; i++) {
                if (objRow[i] instanceof ChartObject) {
                    if (!containsInt(validArray, i)) {
                        door.replaceItem(48, i, null);
                    }
                }
            }
        }
    }

    private static ArrayList collectReferenceIds(DoorData door) {
        ArrayList result = new ArrayList();
        Object[] chartRow = door.getRow(49);
        if (chartRow == null) {
            return result;
        }
        int len = chartRow.length;
        for (int i = 0; i < len; i++) {
            if (chartRow[i] instanceof ISolidObject) {
                ISolidObject solidObj = (ISolidObject) chartRow[i];
                // Only chart-type or null-type solid objects count; the mode of the row 48 entry
                // they point to is collected.
                if (solidObj.isChartType() || solidObj.isNullType()) {
                    Object entry = door.getEntry(48, solidObj.getDataPointer());
                    if (entry instanceof ChartObject) {
                        result.add(Integer.valueOf(((ChartObject) entry).getMode()));
                    }
                }
            }
        }
        return result;
    }

    private static boolean containsInt(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int elem : array) {
            if (elem == value) {
                return true;
            }
        }
        return false;
    }

    public static double[] evaluateNumericValues(DoorData door, int itemIndex, int limit) {
        int[] refs = ChartUtil.getSeriesRefs(door, itemIndex);
        if (refs == null || refs.length == 0) {
            // A one-element NaN array, not null, signals that no value can be produced; null is
            // returned only when the index lookups fail below.
            return new double[] { Double.NaN };
        }
        AdjustAttr adjust = null;
        int len = refs.length;
        for (int i = 0; i < len; i++) {
            if (CommonKit.getIntProp(door, itemIndex, 655360, refs[i], -180) == 1) {
                adjust = ChartUtil.getAdjust(door, itemIndex, refs[i]);
                // Setting i to len stops at the first reference whose property equals 1.
                i = len;
            }
        }
        if (adjust == null) {
            return new double[] { Double.NaN };
        }
        boolean isVertical = ChartUtil.isVerticalSeries(door, itemIndex);
        boolean hasHeader = (CommonKit.getFlagBits(door, itemIndex, 196608, -197) & 1) == 1;
        int code = DoorsUtil.getCode(adjust.getProperties(), 16240);
        // A code found with bit 1 clear means the values are stored as strings in the attribute,
        // not read from a sheet range.
        if (code != Integer.MAX_VALUE && (code >> 1 & 1) == 0) {
            // Both arrays must be the same length as startRows; each index i describes one
            // rectangular block, and no entry may be null or the block is rejected.
            String[] strValues = (String[]) DoorsUtil.getObjectValue(adjust.getProperties(), 32759, door);
            strValues = removeBlankItems(door, itemIndex, adjust, strValues);
            // Only the first string is checked to be numeric; a later non-numeric string makes the
            // whole result NaN through the catch below.
            if (strValues == null || strValues.length <= 0 || !isNumeric(strValues[0])) {
                return new double[] { Double.NaN };
            }
            int totalCount = Math.min(strValues.length, limit);
            double[] result = new double[totalCount];
            for (int i = 0; i < totalCount; i++) {
                // Null or empty strings count as 0 rather than NaN.
                if (strValues[i] == null || strValues[i].length() == 0) {
                    result[i] = 0;
                } else {
                    try {
                        result[i] = Double.parseDouble(strValues[i]);
                    } catch (NumberFormatException ex) {
                        return new double[] { Double.NaN };
                    }
                }
            }
            return result;
        } else {
            int systemIdx = CommonKit.getIndexProp(door, itemIndex, 196608, 16210);
            int adjustIdx = DoorsUtil.getCode(adjust.getProperties(), 16237);
            int mainIdx = CommonKit.getIndexProp(door, itemIndex, 196608, 16697);
            if (systemIdx == -1 || adjustIdx == Integer.MAX_VALUE) {
                return null;
            }
            Object[] systemRow = door.getRow(systemIdx);
            if (systemRow == null || adjustIdx < 0 || adjustIdx >= systemRow.length || systemRow[adjustIdx] == null) {
                return null;
            }
            SeriesRefAttr ref = (SeriesRefAttr) systemRow[adjustIdx];
            if (isSheetMissing(door, mainIdx, ref) || isCellMissing(door, mainIdx, ref)) {
                return new double[] { Double.NaN };
            }
            String chartName = ref.getChartName();
            Document2 content = resolveChartEditor(door, chartName, itemIndex, null);
            // A missing editor only gives NaN when flag 65536 is set on the reference; otherwise
            // reading goes on.
            if (content == null && (ref.getFlags() & 65536) == 65536) {
                return new double[] { Double.NaN };
            }
            if (!isRangeFillable(door, mainIdx, (SeriesRefAttr) systemRow[adjustIdx], limit, hasHeader, isVertical)) {
                return new double[] { Double.NaN };
            }
            double[] values = readRangeValues(door, mainIdx, 0, (SeriesRefAttr) systemRow[adjustIdx], limit, hasHeader, false, isVertical);
            String title = door.getData().getTitle();
            String[] labelValues = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                labelValues[i] = String.valueOf(values[i]);
            }
            // labels are only passed on when the range lies in another document
            ChartHelper.updateLabels(door, adjust, title.equals(chartName) ? null : labelValues);
            return values;
        }
    }

    private static boolean isRangeFillable(DoorData door, int ref, SeriesRefAttr ref2, int limit, boolean flag2, boolean flag3) {
        String chartName = ref2.getChartName();
        SpreadsheetView sss = null;
        SheetModel2 sheetModel = null;
        sss = ChartAccess.findChartSheet(door, chartName, ref);
        if (sss != null) {
            sheetModel = sss.getSheetModel(ref2.getItemIndex());
        }
        if ((ref2.getFlags() & 393216) != 0 || ref2.getItemIndex() < 0 || sheetModel == null) {
            return false;
        }
        int[] startRows = ref2.getPrimaryIndexes();
        int[] startCols = ref2.getSecondaryIndexes();
        int[] endRows = ref2.getTertiaryIndexes();
        int[] endCols = ref2.getExtraIndexes();
        if (startRows == null || startCols == null || endRows == null || endCols == null) {
            return false;
        }
        int m = 0;
        int len = startRows.length;
        for (int i = 0; i < len; i++) {
            // A block that spans more than one row and more than one column at once is not a
            // single line of cells, so the range cannot be read as one series and is refused.
            if (endRows[i] > startRows[i] && endCols[i] > startCols[i]) {
                return false;
            }
            // Each block adds its cell count; a block from (2,3) to (2,7) adds 1 * 5 = 5 cells to
            // m.
            m += (endRows[i] - startRows[i] + 1) * (endCols[i] - startCols[i] + 1);
        }
        int mode = 1;
        int i = 0;
        // The cell budget is capped at 4000 when flag3 is set and 32000 otherwise; a caller limit
        // only narrows m when the total is already under that cap.
        int limitCount = flag3 ? 4000 : 32000;
        // When m exceeds the cap the caller's limit is ignored, so a limit smaller than the cap
        // has no effect on an oversized range.
        if (m > limitCount) {
            m = limitCount;
        } else if (limit >= 0) {
            m = m > limit ? limit : m;
        }
        boolean vSel = false;
        boolean hSel = false;
        // Any exception from the flag queries leaves both flags false, so a failing model is
        // treated as having no row or column selection.
        try {
            vSel = sheetModel.isFlagSet(true, -1);
            hSel = sheetModel.isFlagSet(false, -1);
        } catch (Exception ex) {
        }
        for (int i2 = 0; i2 < len; i2++) {
            int primary;
            int from;
            int to;
            boolean selected;
            // A block whose start and end row are equal runs along a row; every other block is
            // walked down a column, including a single cell.
            boolean horizontal = startRows[i2] == endRows[i2];
            if (horizontal) {
                primary = startRows[i2];
                from = startCols[i2];
                to = endCols[i2];
                selected = flag2 ? (vSel ? sheetModel.isRowSelected(primary) : false) : false;
            } else {
                primary = startCols[i2];
                from = startRows[i2];
                to = endRows[i2];
                selected = flag2 ? (hSel ? sheetModel.isColumnSelected(primary) : false) : false;
            }
            // i is never advanced in this loop, so the i >= m check only stops the walk when m is
            // zero or below.
            for (int j = from; j <= to; j++) {
                if (i >= m) {
                    i2 = len;
                    break;
                }
                if (horizontal) {
                    // With flag2 set, cells in a selected row or column are skipped and not
                    // tested; without flag2 every cell is tested.
                    if (!flag2 || !selected && (!hSel || !sheetModel.isColumnSelected(j))) {
                        if (mode != 0 && isTextCell(sheetModel, primary, j)) {
                            return false;
                        }
                    }
                } else {
                    if (!flag2 || !selected && (!vSel || !sheetModel.isRowSelected(j))) {
                        if (mode != 0 && isTextCell(sheetModel, j, primary)) {
                            return false;
                        }
                    }
                }
            }
            // mode is fixed at 1 and never changed here, so this branch does not return in the
            // code as shown.
            if (mode == 0) {
                return false;
            }
        }
        return true;
    }

    private static String[] buildRangeLabels(DoorData door, int itemIdx, SeriesRefAttr ref, int limit, boolean skipBlanks, ArrayList backcolorList, int first) {
        String chartName = ref.getChartName();
        SpreadsheetView sheetView = ChartAccess.findChartSheet(door, chartName, itemIdx);
        String[] chartNames = null;
        if (sheetView == null) {
            return null;
        }
        SheetModel2 sheetModel;
        // The range is only read when no bit of 393216 is set in the flags, the item index is
        // non-negative and the sheet model exists; otherwise a default label list is built below.
        if ((ref.getFlags() & 393216) == 0 && ref.getItemIndex() >= 0 && (sheetModel = sheetView.getSheetModel(ref.getItemIndex())) != null) {
            int[] startRows = ref.getPrimaryIndexes();
            int[] startCols = ref.getSecondaryIndexes();
            int[] endRows = ref.getTertiaryIndexes();
            int[] endCols = ref.getExtraIndexes();
            if (startRows == null || startCols == null || endRows == null || endCols == null) {
                return null;
            }
            int m = 0;
            int len = startRows.length;
            for (int i = 0; i < len; i++) {
                // a block spanning several rows and columns gets plain numbers as labels
                if (endRows[i] > startRows[i] && endCols[i] > startCols[i]) {
                    chartNames = new String[limit];
                    int[] emptyFlags = new int[limit];
                    for (int j = 0; j < limit; j++) {
                        chartNames[j] = String.valueOf(j + 1);
                    }
                    if (backcolorList != null) {
                        backcolorList.add(emptyFlags);
                    }
                    return chartNames;
                }
                m += (endRows[i] - startRows[i] + 1) * (endCols[i] - startCols[i] + 1);
            }
            // A negative limit means no cap, so one label slot is reserved per cell; a limit of
            // zero yields an empty array.
            int numLabels = limit < 0 ? m : limit;
            chartNames = new String[numLabels];
            int[] backcolors = new int[numLabels];
            boolean vSel = false;
            boolean hSel = false;
            try {
                vSel = sheetModel.isFlagSet(true, -1);
                hSel = sheetModel.isFlagSet(false, -1);
            } catch (Exception ex) {
            }
            int bcIdx = 0;
            for (int i = 0; i < len; i++) {
                boolean horizontal = startRows[i] == endRows[i];
                int primary;
                int from;
                int to;
                boolean selected;
                if (horizontal) {
                    primary = startRows[i];
                    from = startCols[i];
                    to = endCols[i];
                    selected = skipBlanks ? (vSel ? sheetModel.isRowSelected(primary) : false) : false;
                } else {
                    primary = startCols[i];
                    from = startRows[i];
                    to = endRows[i];
                    selected = skipBlanks ? (hSel ? sheetModel.isColumnSelected(primary) : false) : false;
                }
                for (int j = from; j <= to; j++) {
                    // Once every slot is filled, setting i to len ends the outer loop too, so
                    // extra cells in later blocks are dropped.
                    if (bcIdx >= numLabels) {
                        i = len;
                        break;
                    }
                    // bit 1: the cell has a style, bit 2: its color is a special one
                    if (horizontal) {
                        if (!skipBlanks || !selected && (!hSel || !sheetModel.isColumnSelected(j))) {
                            // k keeps the slot index from before the increment so the style bits
                            // land on the same entry as the label just written.
                            int k = bcIdx++;
                            chartNames[bcIdx - 1] = getCellDisplayText(sheetModel, primary, j);
                            CellStyle2 style = sheetModel.getCellStyle(primary, j);
                            if (style != null && style.getFlags() != 0) {
                                backcolors[k] |= 1;
                                if (ChartColors.isSpecialColor(style.getColorIndex())) {
                                    backcolors[k] |= 2;
                                }
                            }
                        }
                    } else {
                        if (!skipBlanks || !selected && (!vSel || !sheetModel.isRowSelected(j))) {
                            int k = bcIdx++;
                            chartNames[bcIdx - 1] = getCellDisplayText(sheetModel, j, primary);
                            CellStyle2 style = sheetModel.getCellStyle(j, primary);
                            if (style != null && style.getFlags() != 0) {
                                backcolors[k] |= 1;
                                if (ChartColors.isSpecialColor(style.getColorIndex())) {
                                    backcolors[k] |= 2;
                                }
                            }
                        }
                    }
                }
            }
            // Slots left over after cells were skipped or the range ran short are filled with
            // empty strings, never left null.
            for (int i = bcIdx; i < numLabels; i++) {
                chartNames[i] = "";
            }
            if (backcolorList != null) {
                backcolorList.add(backcolors);
            }
            return chartNames;
        }
        // Without a usable range the result is "1" followed by empty strings, with at least one
        // entry even when limit is zero or negative.
        int numLabels = limit > 0 ? limit : 1;
        chartNames = new String[numLabels];
        chartNames[0] = "1";
        for (int i = 1; i < numLabels; i++) {
            chartNames[i] = "";
        }
        return chartNames;
    }

    public static boolean isNumericRange(DoorData door, int itemIdx, int refType) {
        return canUseNumericRange(door, itemIdx, refType, false);
    }

    public static boolean canUseNumericRange(DoorData door, int itemIdx, int refType, boolean allowMixed) {
        int[] refs = ChartUtil.getSeriesRefs(door, itemIdx);
        if (refs == null || refs.length == 0) {
            return false;
        }
        AdjustAttr adjust = null;
        int len = refs.length;
        for (int i = 0; i < len; i++) {
            boolean valueFlag = CommonKit.getIntProp(door, itemIdx, 655360, refs[i], -180) == 1;
            // Without allowMixed the first reference whose value flag is 1 is chosen; with
            // allowMixed the first one whose flag is not 1.
            if (!(valueFlag && !allowMixed) && (valueFlag || !allowMixed)) {
                continue;
            }
            adjust = ChartUtil.getAdjust(door, itemIdx, refs[i]);
            i = len;
        }
        if (adjust == null) {
            return false;
        }
        boolean hasHeader = (CommonKit.getFlagBits(door, itemIdx, 196608, -197) & 1) == 1;
        int code = DoorsUtil.getCode(adjust.getProperties(), 16240);
        if (code != Integer.MAX_VALUE && (code >> 1 & 1) == 0) {
            return hasQuotedOrInvalidItem(door, itemIdx, adjust);
        }
        int systemIdx = CommonKit.getIndexProp(door, itemIdx, 196608, 16210);
        int adjustIdx = DoorsUtil.getCode(adjust.getProperties(), 16237);
        int mainIdx = CommonKit.getIndexProp(door, itemIdx, 196608, 16697);
        boolean transposed = CommonKit.isBitSet(CommonKit.getFlagBits(door, itemIdx, 196608, -197), 8);
        if (systemIdx == -1 || adjustIdx == Integer.MAX_VALUE) {
            return false;
        }
        Object[] systemRow = door.getRow(systemIdx);
        if (systemRow == null || adjustIdx < 0 || adjustIdx >= systemRow.length || systemRow[adjustIdx] == null) {
            return false;
        }
        SeriesRefAttr srcRef = (SeriesRefAttr) systemRow[adjustIdx];
        if (isSheetMissing(door, mainIdx, srcRef) || isCellMissing(door, mainIdx, srcRef)) {
            return hasQuotedOrInvalidItem(door, itemIdx, adjust);
        }
        SeriesRefAttr sra = (SeriesRefAttr) systemRow[adjustIdx];
        // Only the first block is checked; a difference of zero means the series is one line along
        // the chosen axis.
        int rows = transposed ? sra.getExtraIndexes()[0] - sra.getSecondaryIndexes()[0] : sra.getTertiaryIndexes()[0] - sra.getPrimaryIndexes()[0];
        if (rows == 0) {
            int startRow = sra.getPrimaryIndexes()[0];
            int startCol = sra.getSecondaryIndexes()[0];
            SpreadsheetView sss = ChartAccess.findChartSheet(door, srcRef.getChartName(), mainIdx);
            if (sss == null) {
                return false;
            }
            if ((srcRef.getFlags() & 393216) != 0 || srcRef.getItemIndex() < 0) {
                return false;
            }
            SheetModel2 sheetModel = sss.getSheetModel(srcRef.getItemIndex());
            if (sheetModel == null) {
                return false;
            }
            // A start cell inside a merged region is judged by the top-left cell of that region.
            if (isInMergedRegion(sheetModel, startRow, startCol)) {
                CellRange cr = sheetModel.getCellRange(startRow, startCol);
                return isTextCell(sheetModel, cr.getRow(), cr.getColumn());
            }
        }
        return searchRangeForMatch(door, mainIdx, (SeriesRefAttr) systemRow[adjustIdx], refType, hasHeader, transposed);
    }

}
