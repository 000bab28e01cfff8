package emo.spreadsheet;

import game.commonkit.ColorUtil;
import game.commonkit.InsertQueue;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.dalsavia.AppState;
import app.dalsavia.CellSyncSender;
import app.format2.CellStyle2;
import app.layout.BorderMatcher;
import app.names.ref.core.SheetNameUpdater;
import app.notify.sheet.SheetChangeNotifier;
import app.office.labels.ChartDialogLabels;
import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import app.sheet.edit2.SheetEditHandler;
import app.sheet.edit2.chart.ChartEditor;
import java.util.Vector;

public class CellEditor2 extends SheetModelBase implements Disposable, SpreadsheetView, Runnable {

    Document2 document;

    public SheetFlags sheetView;

    private Vector items = new Vector(0, 1);

    private IntObjectTable cellMap;

    private Vector dependentItems;

    private SheetModel2 activeCell;

    public int activeIndex = -1;

    private int rowHeights[];
    private int colWidths[];

    private AppState cellStyle;

    private int currentIndex;

    private ChartEditor chartEditor;

    private java.util.Hashtable properties;

    private int version;

    boolean locked = false;

    private boolean attached;

    public transient boolean suspended;

    @Override
    public void onRenamed(String oldPath, String newPath) {
        if (oldPath == null || newPath == null)
            return;
        int sepIdx = Math.max(oldPath.lastIndexOf("/"), oldPath.lastIndexOf(java.io.File.separator));
        String newDir = sepIdx < 0 ? "" : oldPath.substring(0, sepIdx + 1);
        String oldFileName = oldPath.substring(sepIdx + 1, oldPath.length());
        String editorName = document.getTitle();
        String pathName = document.getPathName();

        Vector apps = AppContext2.instances;
        // Walks every application context and every open document, so chart links in other
        // workbooks that point at the renamed file are updated as well.
        for (int i = apps.size(); i-- > 0; ) {
            AppContext2 ctx = (AppContext2) apps.get(i);
            if (ctx == null)
                continue;
            Vector temps = ctx.getDocumentManager().getDocuments();
            for (int j = temps.size() - 1; j >= 0; j--) {
                Document2 doc = (Document2) temps.get(j);
                SpreadsheetView view = doc != null ? doc.getView() : null;
                if (view == null)
                    continue;
                ChartEditor ce = (ChartEditor) view.getChartEditor();
                if (ce != null) {
                    ce.updateLinks(newDir, oldFileName, editorName, pathName);
                }
                // Only this workbook's own sheets and dependent sheets are notified. Arrays are
                // copied first so the notification does not walk the live vectors.
                if (view == this) {
                    int itemCount = items != null ? items.size() : 0;
                    if (itemCount > 0) {
                        SheetModel2 ws[] = new SheetModel2[itemCount];
                        items.toArray(ws);
                        SheetOps.notifyCustomShapes(this, false, ws, currentIndex);
                    }
                    int daCount = dependentItems != null ? dependentItems.size() : 0;
                    if (daCount > 0) {
                        SheetModel2 ws[] = new SheetModel2[daCount];
                        dependentItems.toArray(ws);
                        SheetOps.notifyCustomShapes(this, false, ws, currentIndex);
                    }
                }

                if (isBorderTracking()) {
                    BorderMatcher.renameLinks(view, oldPath, newPath);
                }
            }
        }
        // Both the default undo manager and the embedded one store paths, so each must swap the
        // old path for the new one, or a later undo would target the stale file.
        InsertQueue mgr = SheetFormulaUtil.getDefaultUndoManager(getAppContext());
        if (mgr != null) {
            mgr.replaceEntry(oldPath, newPath);
        }
        mgr = (InsertQueue) (getAppContext().getAttribute("EmbedSSUndoManager"));
        if (mgr != null) {
            mgr.replaceEntry(oldPath, newPath);
        }
        CellEditor2.this.fireEvent(null, 1, null);
    }

    @Override
    public void applyValues(int[] ids, int[] flags) {
        if (ids == null || flags == null) {
            return;
        }
        int shid;
        SheetModel2 model;
        // ids holds pairs and only the odd slots are read as sheet ids. A length below 2 does
        // nothing.
        for (int i = 1; i < ids.length; i += 2) {
            shid = ids[i];
            model = getSheetById(shid);
            model.isDefault(flags);
        }
    }

    @Override
    public SheetModel2 addLogSheet() {
        if (hasLogSheet()) return null;
        SheetModel2 sheet = insertShape(null);
        if (sheet != null) {
            int nameIdx = 2;
            SheetModel2 s;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                s = (SheetModel2) items.get(i);
                // Any older sheet already holding the log name is renamed with a suffix counting
                // up from 2 before the new sheet takes the plain name, so names stay unique.
                if (s.getName().equals("\u65e5\u5fd7")) {
                    applyRename(s, "\u65e5\u5fd7" + nameIdx++);
                }
            }
            applyRename(sheet, "\u65e5\u5fd7");
            setLogActive(true);
        }
        return sheet;
    }

    @Override
    public void deleteLogSheet() {
        if (!hasLogSheet()) return;
        int len = items.size();
        int[] sh = new int[1];
        for (int i = 0; i < len; i++) {
            SheetModel2 s = (SheetModel2) items.get(i);
            if (s.getName().equals("\u65e5\u5fd7")) {
                doRemoveSheets(new SheetModel2[]{s});
                if (SheetUtils.getRowLimitType(getActiveSheet().getId()) == 0) {
                    int idx = getActiveIndex();
                    // Works out the active index after the removal: it falls back to 0 if the log
                    // sheet was the active one, and shifts down by one if the removed sheet came
                    // before it.
                    if (i == idx) {
                        sh[0] = 0;
                    } else {
                        sh[0] = i < idx ? idx - 1 : idx;
                    }
                    selectItemAt(getCurrentId(), sh[0]);
                    relinkViews(new int[]{s.getId()}, getActiveId());
                    refreshCells(sh);
                } else {
                    // Under the other row-limit type the selection is left alone and views that
                    // referenced the removed sheet are relinked to the first sheet.
                    relinkViews(new int[]{s.getId()}, ((SheetModel2) items.get(0)).getId());
                }
                notifyModelChanged(4, getCurrentId());
                // Disposed only after views are relinked and listeners are told, since both still
                // need the sheet's id.
                s.dispose();
                getAppContext().getEventCenter().fireDocumentChanged(getWorkbook(), null);
                setLogActive(false);
                return;
            }
        }
    }

    @Override
    public boolean hasInvalidSelection() {
        return isInvalidSelection(getSelectedRanges());
    }

    /**
     * One region never conflicts. With two or more, mixing full rows or columns with plain ranges,
     * or any overlap, is refused; each check shows its own message before it returns true.
     */
    private boolean isInvalidSelection(CellRange[] regions) {
        if (regions.length < 2) return false;

        if (!checkMixedSpan(regions) && !checkOverlap(regions))
            return false;

        return true;
    }

    private boolean checkMixedSpan(CellRange[] regions) {
        int typeFlag = -1;
        for (int i = 0, len = regions.length; i < len; i++) {
            // Full rows and full columns both count as type 1, so they may be mixed with each
            // other but not with ordinary ranges.
            if (regions[i].isFullRow() || regions[i].isFullColumn()) {
                if (typeFlag == 0) {
                    MessageBox.show("w10293");
                    return true;
                }
                typeFlag = 1;
            } else {
                if (typeFlag == 1) {
                    MessageBox.show("w10293");
                    return true;
                }
                typeFlag = 0;
            }
        }
        return false;
    }

    private boolean checkOverlap(CellRange[] regions) {
        for (int i = 0, len = regions.length; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                if (regions[i].intersects(regions[j])) {
                    MessageBox.show("w10292");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkInsertCapacity() {
        boolean fits = true;
        for (int i = 0; i < 4; i++) {
            // maps the loop index onto the four shift directions 4, 2, 8 and 6
            int dir = ((i & 1) == 0 ? 1 : 0) << 1 | ((i & 2) == 0 ? 1 : 0);
            if (dir == 0) {
                dir = 4;
            } else if (dir == 1) {
                dir = 2;
            } else if (dir == 2) {
                dir = 8;
            } else if (dir == 3) {
                dir = 6;
            }
            CellRange[] ranges = rangesForDirection(getSelectedRanges(), dir);
            if (!fitsCapacity(getSelectedSheets(), ranges)) {
                fits = false;
                break;
            }
        }
        if (!fits) {
            MessageBox.show("w10004");
            return false;
        }
        return true;
    }

    /**
     * The limits are 16384 columns and 1048576 rows. Sizes are summed over all regions, but start
     * and extent come from the last region visited, which is regions[0]. Returns false only when
     * all four bits are set on the combined models.
     */
    private boolean fitsCapacity(SheetModel2[] models, CellRange[] regions) {
        byte overflowBits = 0;
        for (int i = 0; i < models.length; i++) {
            SheetModel2 model = models[i];
            int col = 0, row = 0, width = 0, height = 0, totalWidth = 0, totalHeight = 0;
            for (int ri = regions.length; ri-- > 0; ) {
                CellRange r = regions[ri];
                // Here col holds the start row and row holds the start column, and width and
                // height likewise hold the row and column counts; the checks below rely on this
                // crossed naming.
                col = r.getStartRow();
                row = r.getStartColumn();
                width = r.getRowCount();
                height = r.getColumnCount();
                totalWidth += width;
                totalHeight += height;
            }

            if (model.getUsedColumnCount() + totalHeight > 16384) overflowBits |= 0x1;
            if (model.getUsedRowCount() + totalWidth > 1048576) overflowBits |= 0x2;
            if (model.getColumnCountInRows(col, col + width - 1) + totalHeight > 16384) overflowBits |= 0x4;
            if (model.getRowCountInColumns(row, row + height - 1) + totalWidth > 1048576) overflowBits |= 0x8;
        }
        return overflowBits != 0xF;
    }

    /**
     * Unlike fitsCapacity, this fails as soon as one model overflows along the single axis chosen
     * by target. Targets 2, 101 and 102 check rows, 4 checks columns, and 6 and 8 check the row or
     * column counts inside the selected band.
     */
    private boolean fitsCapacityFor(SheetModel2[] models, CellRange[] regions, int target) {
        for (int i = 0; i < models.length; i++) {
            SheetModel2 model = models[i];
            int row = 0, col = 0, width = 0, height = 0, totalWidth = 0, totalHeight = 0;
            for (int ri = regions.length; ri-- > 0; ) {
                CellRange r = regions[ri];
                row = r.getStartRow();
                col = r.getStartColumn();
                width = r.getRowCount();
                height = r.getColumnCount();
                totalWidth += width;
                totalHeight += height;
            }

            if (target == 2 || target == 101 || target == 102) {
                if (model.getUsedRowCount() + totalWidth > 1048576) return false;
            } else if (target == 4) {
                if (model.getUsedColumnCount() + totalHeight > 16384) return false;
            } else if (target == 6) {
                if (model.getRowCountInColumns(col, col + height - 1) + totalWidth > 1048576) return false;
            } else if (target == 8) {
                if (model.getColumnExtentInRows(row, row + width - 1) + totalHeight > 16384) return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSelectedIndex(int idx) {
        int[] sel = getSelectedIndices();
        for (int i = 0; i < sel.length; i++) {
            if (idx == sel[i]) return true;
        }
        return false;
    }

    private boolean allSelectedDeletable() {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            if (!((SheetModel2) items.get(i)).isHidden() && !isSelectedIndex(i)) return false;
        }
        return true;
    }

    @Override
    public CellStyle2 getPasteInfo(int shapeId, int x, int y) {
        SheetModel2 model = getSheetById(shapeId);
        CellStyle2 cstyle;
        CellStyle2 pinfo;
        if (model != null) {
            cstyle = sheetView.getCellStyleFlag(model.getCellObject(x, y), true);
            if (cstyle != null && cstyle.hasLink) {
                pinfo = new CellStyle2(document);
                pinfo.hasLink = true;
                pinfo.linkRow = cstyle.linkRow;
                pinfo.linkColumn = cstyle.linkColumn;
                return pinfo;
            }
        }
        return null;
    }

    @Override
    public String getDefaultName() {
        String base = ChartDialogLabels.positionLabels[5];
        // Peeks at the next chart number without storing the array, so calling this twice returns
        // the same name until renameNewSheet commits one.
        int nextNumber = allocateSheetNumber(colWidths)[0];
        return base + nextNumber;
    }

    private void renameNewSheet(SheetModel2 sheet) {
        boolean isChart = sheet.isChartSheet();
        if (isChart) {
            colWidths = allocateSheetNumber(colWidths);
            sheet.setName(ChartDialogLabels.positionLabels[5] + colWidths[0]);
        } else {
            rowHeights = allocateSheetNumber(rowHeights);
            sheet.setName("\u5de5\u4f5c\u8868" + rowHeights[0]);
        }
    }

    // Slot 0 holds the number handed out last, the rest are the used numbers in ascending order.
    private int[] allocateSheetNumber(int[] numbers) {
        if (numbers == null) {
            numbers = new int[2];
            numbers[0] = numbers[1] = 1;
            return numbers;
        }
        // The scan starts at last-handed-out + 1, so a gap below that number is not reused until
        // slot 0 falls behind it.
        int expected = numbers[0] + 1;
        int len = numbers.length;
        for (int i = 1; i < len; i++) {
            if (numbers[i] == expected) {
                expected++;
                continue;
            }
            if (numbers[i] > expected) {
                int[] temp = new int[len + 1];
                System.arraycopy(numbers, 1, temp, 1, i - 1);
                temp[i] = expected;
                temp[0] = expected;
                System.arraycopy(numbers, i, temp, i + 1, len - i);
                return temp;
            }
        }
        // No gap after slot 0, so the next number is appended at the end; the array always grows
        // by one and the caller must store the result.
        int[] temp = new int[len + 1];
        System.arraycopy(numbers, 1, temp, 1, len - 1);
        temp[len] = expected;
        temp[0] = expected;
        return temp;
    }

    @Override
    public boolean renameSheet(SheetModel2 shape, String name) {
        if (shape == null || name == null) return false;
        if (!SheetUtils.isValidName(name)) return false;
        SheetModel2 shape2 = null;

        int size = items.size();
        for (int i = 0; i < size; i++) {
            shape2 = (SheetModel2) items.get(i);
            // Compared with normalisation against every other sheet; renaming a sheet to its own
            // name is allowed because the identical instance is skipped.
            if (shape != shape2 && SheetUtils.equalsNormalized(name, shape2.getName())) {
                return false;
            }
        }

        boolean b = applyRename(shape, name);
        if (b) {
            AppContext2 ctx = getAppContext();
            ctx.getEventCenter().fireDocumentChanged(document, null);
            return true;
        }
        return false;
    }

    private boolean applyRename(SheetModel2 shape, String name) {
        try {
            // Name references are updated before the sheet's name changes, because they are looked
            // up by the old name; failures here do not stop the rename.
            SheetNameUpdater.rename(getAppContext(), shape.getName(), name);
        } catch (Exception e) {
        }
        if (!name.equals(shape.getName())) {
            SheetOps.renameTarget(this, shape.getName(), name);
            shape.setName(name);
            applyChanges(new SheetModel2[]{shape}, null, 81, null);
            // Records the new name's number so later default names skip it.
            updateSheetNumber(shape);
        }
        refreshState();
        try {
            SheetChangeNotifier.sheetRenamed(document, shape);
        } catch (Exception e) {
        }
        notifyModelChanged(2, getCurrentId());
        return true;
    }

    private void refreshSheetNumbers(Vector items) {
        if (items == null) return;
        for (int i = items.size() - 1; i >= 0; i--) {
            updateSheetNumber((SheetModel2) items.get(i));
        }
    }

    private void updateSheetNumber(SheetModel2 model) {
        String name = model.getName();
        if (name == null) return;
        // Names are compared after half-width conversion and lower-casing, so a full-width or
        // upper-case prefix still counts against the same counter.
        name = SheetUtils.toHalfWidth(name).toLowerCase();
        boolean isChart = false;
        // A name only counts as a chart name if the chart prefix is followed by an integer;
        // otherwise it is offered to the worksheet counter, which ignores it unless it matches
        // that prefix.
        if (name.startsWith(ChartDialogLabels.positionLabels[5].toLowerCase())) {
            try {
                isChart = ColorUtil.toInteger(name.substring(ChartDialogLabels.positionLabels[5].length())) != null;
            } catch (Exception exception) {
            }
        }
        if (isChart) {
            colWidths = insertSheetNumber(ChartDialogLabels.positionLabels[5].toLowerCase(), name, colWidths);
        } else {
            rowHeights = insertSheetNumber("\u5de5\u4f5c\u8868".toLowerCase(), name, rowHeights);
        }
    }

    /**
     * Keeps slots 1.. sorted and unique. Slot 0 is left unchanged, and a fresh array starts it at
     * 0, so the next allocation scans up from 1. Names without the prefix, with a non-numeric
     * suffix, or with a number of zero or less leave the array as it is.
     */
    private int[] insertSheetNumber(String pre, String name, int numbers[]) {
        int preLen = pre.length();
        try {
            Integer num;
            if (name.startsWith(pre) && (num = ColorUtil.toInteger(name.substring(preLen))) != null) {
                int n = num.intValue();
                // Zero and negative suffixes are never recorded, so they can never collide with
                // numbers that are handed out.
                if (n <= 0) return numbers;
                if (numbers == null) {
                    numbers = new int[2];
                    numbers[0] = 0;
                    numbers[1] = n;
                    return numbers;
                }
                int len = numbers.length;
                for (int i = 1; i < len; i++) {
                    // A duplicate number returns the same array, so renaming a sheet to a name
                    // that is already recorded does not grow it.
                    if (n == numbers[i]) {
                        return numbers;
                    } else if (n < numbers[i]) {
                        int[] dst = new int[len + 1];
                        System.arraycopy(numbers, 0, dst, 0, i);
                        dst[i] = n;
                        System.arraycopy(numbers, i, dst, i + 1, len - i);
                        return dst;
                    }
                }
                int[] dst = new int[len + 1];
                System.arraycopy(numbers, 0, dst, 0, len);
                dst[len] = n;
                return dst;
            }
        } catch (Exception e) {
        }
        return numbers;
    }

    private void updateLayout() {
        if (items == null && dependentItems == null) {
            return;
        }
        // A full recalculation is forced in simple mode for shared, non-single selection, and
        // otherwise also when the style level is below 3 or it is locked.
        boolean fullRecalc = false;
        if (isSimpleMode()) {
            if (isShared() && getSelectionMode() != 1) {
                fullRecalc = true;
            }
        } else {
            if (cellStyle.getLevel() < 3 || cellStyle.isLocked()) {
                fullRecalc = true;
            }
            if (getSelectionMode() != 1 && isShared()) {
                fullRecalc = true;
            }
        }
        Vector v = new Vector();
        if (items != null) v.addAll(items);
        if (dependentItems != null) v.addAll(dependentItems);
        RecalcController.applyGroupChange(this, (SheetModel2[]) v.toArray(new SheetModel2[v.size()]), true);
        if (fullRecalc) {
            FormulaRecalc.recalculate(this, v);
        } else {
            FormulaRecalc.recalcAndNotify(this, v, false, true);
        }
    }

    private void refreshItems(Vector items, boolean all) {
        if (items == null) {
            return;
        }
        if (chartEditor == null || chartEditor.isActive()) {
            FormulaRecalc.updateCellsWithMode(this, items, all);
        }
    }

    @Override
    public boolean tryDrop(SheetModel2 model, int x, int y) {
        SheetEditHandler handler;
        // Dropping is refused if the cell already has a type-20 value; otherwise any existing cell
        // object is removed before the rectangle is reapplied.
        Object obj = getCellValue(model, new CellRange(x, y, x, y), 20);
        if (obj != null) return false;
        if ((handler = (SheetEditHandler) findEntry(25)) != null) {
            handler.removeCellObject(model, x, y, model.getCell(x, y));
        }
        RecalcController.applyRect(this, model, x, y, x, y);
        model.addStateFlag(33554434L);
        return true;
    }

    @Override
    public String getNameAt(int shapeId) {
        SheetModel2 model;
        return (model = getSheetById(shapeId)) != null ? model.getName() : null;
    }

    @Override
    public void setNamesFromText(Object obj) {
        String str = "";
        SheetModel2 model;
        if (obj instanceof String && (str = (String) obj).length() > 0) {
            int rightLen;
            String status;
            while (str.length() > 0) {
                // Each record is "<id char><name>\n". Parsing stops at the first record without a
                // newline or with an empty line, so a trailing part without a newline is ignored.
                rightLen = str.indexOf("\n");

                if (rightLen <= 0) {
                    break;
                } else {
                    status = str.substring(0, rightLen);
                    model = getSheetById(status.charAt(0));
                    if (model != null) {
                        model.setName(status.substring(1, rightLen));
                    }
                    str = str.substring(rightLen + 1, str.length());
                }
            }
        }
    }

    @Override
    public SheetModel2 getCurrentShape() {
        if (!canAddItems()) {
            MessageBox.show("w10714");
            return null;
        }
        return activeCell != null ? createShapes(activeCell.getId(), getSelectedIndices())
                : null;
    }

    @Override
    public void addShape(SheetModel2 shape) {
        if (isProtected()) {
            MessageBox.show("w11414");
            return;
        }
        // Adding is blocked once more than 65536 sheets exist.
        if (items.size() > 65536) {
            MessageBox.show("w10714");
            return;
        }
        insertShape(shape);
    }

    private SheetModel2 insertShape(SheetModel2 model) {
        int[] sh = model == null ? new int[]{-1}
                : new int[]{indexOfSheetById(model.getId())};

        return createShapes(model == null ? -1 : model.getId(), sh);
    }

    @Override
    public SheetModel2 createShapes(int anchor, int[] sh) {
        if (isProtected()) {
            MessageBox.show("w11414");
            return null;
        }
        // The undo record is '2', a NUL, then the encoded anchor followed by one encoded index per
        // inserted sheet.
        String undoStr = String.valueOf('2') + '\0'
                + DoorsUtil.encode(anchor);
        boolean asc = isDescending();
        int idx = getSheetCount();
        SheetModel2 shape = null;
        AppContext2 ctx = getAppContext();
        if (anchor == -1) {
            shape = insertSheet(anchor, asc ? sh[0] : idx, (byte) 0);
            SheetOps.updateViews(this, false, false);
            SheetOps.refreshApp(ctx);
            selectIfValid(getCurrentId(), shape);
            addFlag(2097152L);
            notifyModelChanged(3, getCurrentId());
            ctx.getEventCenter().fireSheetInserted(document, shape);
            ctx.getEventCenter().fireDocumentChanged(document, null);
            try {
                SheetChangeNotifier.sheetsInserted(document, new SheetModel2[]{shape});
            } catch (Exception e) {
            }
            refreshState();
            // Here idx is the count taken before the insert, so idx - 1 is the last old position
            // and not the new sheet's own index.
            CellSyncSender.recordEdit(this, undoStr + (idx - 1), null);
            CellSyncSender.recordInsert(this, undoStr + (idx - 1), getSheetIds(), getActiveSheetRows(), null, null);
            return shape;
        } else {
            int aIdx = indexOfSheetById(anchor);
            idx += sh.length;
            SheetModel2[] models = new SheetModel2[sh.length];
            for (int i = 0; i < sh.length; i++) {
                // When not ascending, indexes count down from the old count plus the number of
                // sheets, so the sheets are placed in reverse order at the end.
                idx = asc ? sh[i] : idx - 1;
                undoStr += DoorsUtil.encode(idx);
                models[i] = insertSheet(aIdx++, idx, (byte) 0);
                if (shape == null) shape = models[i];
            }
            SheetOps.updateViews(this, false, false);
            SheetOps.refreshApp(ctx);
            selectIfValid(getCurrentId(), shape);
            addFlag(2097152L);
            ctx.getEventCenter().fireSheetInserted(document, shape);
            ctx.getEventCenter().fireDocumentChanged(document, null);
            try {
                SheetChangeNotifier.sheetsInserted(document, models);
            } catch (Exception e) {
            }
            refreshState();
            CellSyncSender.recordEdit(this, undoStr, null);
            CellSyncSender.recordChange(this, undoStr, null, getWorkbook().getEditState());
            return shape;
        }
    }

    @Override
    public SheetModel2[] createShapeRange(int total, int count) {
        if (count <= 0) {
            return null;
        }
        String undoStr = String.valueOf('2') + '\0'
                + DoorsUtil.encode(getActiveSheetIdFor(total));
        // Starts one past the final count and decrements first, so the recorded indexes run from
        // count + n - 1 down to count.
        int idx = getSheetCount() + count;
        SheetModel2[] models = new SheetModel2[count];
        for (int i = 0; i < count; i++) {
            idx--;
            undoStr += DoorsUtil.encode(idx);
            // With total -1 every sheet uses -1 as its position; otherwise the positions run on
            // from total.
            models[i] = insertSheet(total == -1 ? total : total++, idx, (byte) 0);
        }
        selectIfValid(getCurrentId(), models[0]);
        addFlag(2097152L);
        SheetOps.updateViews(this, false, false);
        SheetOps.refreshApp(getAppContext());
        getAppContext().getEventCenter().fireDocumentChanged(getWorkbook(), null);
        try {
            SheetChangeNotifier.sheetsInserted(document, models);
        } catch (Exception e) {
        }
        refreshState();
        CellSyncSender.recordEdit(this, undoStr, null);
        CellSyncSender.recordChange(this, undoStr, null, getWorkbook().getEditState());
        return models;
    }

    @Override
    public SheetModel2 createShape() {
        SheetModel2 shape = createDefaultShape();
        return shape;
    }

    @Override
    public SheetModel2 createDefaultShape() {
        return createShapeAt(-1);
    }

    @Override
    public SheetModel2 createShapeAt(int pos) {
        return createStyledShapeAt(pos, (byte) 0);
    }

    @Override
    public SheetModel2 createStyledShape(byte flags) {
        return createStyledShapeAt(-1, flags);
    }

    @Override
    public SheetModel2 createStyledShapeAt(int pos, byte flags) {
        SheetModel2 model = insertSheet(pos, getSheetCount(), flags);
        SheetOps.updateViews(this, false, false);
        SheetOps.refreshApp(getAppContext());
        notifyModelChanged(3, getCurrentId());
        getAppContext().getEventCenter().fireDocumentChanged(getWorkbook(), null);
        String str = String.valueOf('2') + '\0'
                + DoorsUtil.encode(-1) + DoorsUtil.encode(model.getId());
        CellSyncSender.recordEdit(this, str, null);
        CellSyncSender.recordChange(this, str, null, getWorkbook().getEditState());
        try {
            SheetChangeNotifier.sheetsInserted(document, new SheetModel2[]{model});
        } catch (Exception e) {
        }
        return model;
    }
}
