/*
 * Adapts a workbook document to the SheetCollection interface by forwarding calls to the
 * document's current spreadsheet view. Most methods first call refreshActiveSheet, which re-reads
 * that view from the document, so each call acts on whatever view is active at that moment; with
 * no view, getters return null, false, 0, -1 or an empty array. Sheet models are wrapped as
 * MWorksheet objects and kept in sheetCache, so repeated lookups of one model return the same
 * wrapper. Sheet insertion, deletion, moving, copying, renaming and selection go through the view.
 * Save, edit-lock and change-tracking settings live as cells of the DoorData record fetched with
 * key 600010, and workbook protection is the int pair stored as attribute (0, 1, 11).
 */
package app.sheet.selection2;

import app.dalsavia.AppState;
import app.office.color.BitFlags;
import app.export.html.ExportContext;
import app.protect.dialog.ProtectWorkbookDialog;
import app.search.FindReplace;
import app.search.ReplaceCommand;
import app.sheet.viewdialog.SheetViewDialog;
import app.sheet.edit2.TrackChanges;
import app.sheet.edit2.view.ZoomAction;
import app.sheet.view.SheetView;
import app.model.attr.AttributeSink;
import app.ui.listener.DrawListener;
import app.text.attrs.FontAttributes;
import app.ui.listener.FormatListener;
import game.commonkit.ColorUtil;
import game.commonkit.RangeFormat;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.doors.CellRange;
import emo.doors.WorkbookDocument;
import emo.interfaces.spreadsheet.RevisionInfo;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.MNames;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.StyleRegistry;
import emo.interfaces.ss.ma.SearchOptions;
import emo.interfaces.ss.ma.SheetCollection;
import emo.interfaces.ss.ma.SheetEditor;
import emo.interfaces.ss.ma.Workbook2;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetTransfer;
import emo.system.MessageBox;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class WorkbookBridge implements SheetCollection {

    /**
     * Returns the field as it stands without refreshing it, so this is the view captured at
     * construction or by the most recent refreshActiveSheet call, and it may be null.
     */
    @Override
    public SpreadsheetView getActiveSheet() {
        return this.activeSheet;
    }

    /**
     * Keeps the document and captures its current view, which may be null; later calls re-read it
     * anyway.
     */
    public WorkbookBridge(WorkbookDocument document) {
        this.document = document;
        this.activeSheet = document.getActiveSheet();
    }

    /**
     * Assigns the document's current view to activeSheet and reports whether one exists; callers
     * rely on this assignment for every later use of activeSheet in the same call.
     */
    private boolean refreshActiveSheet() {
        if ((this.activeSheet = this.document.getActiveSheet()) != null) {
            return true;
        }
        return false;
    }

    @Override
    public MWorksheet createSheet() {
        // With no view, the document is initialised through its app and the view is read again, so
        // a sheet can be added even to a document that has none yet.
        if (!refreshActiveSheet()) {
            document.getApp().initDocument(document, 0);
            activeSheet = document.getActiveSheet();
        }
        MWorksheet worksheet;
        // addSheet is called with -1 and null; the returned model is wrapped and cached so later
        // lookups return the same wrapper.
        SheetModel2 sheetModel = activeSheet.addSheet(-1, null);
        worksheet = toWorksheet(sheetModel);
        sheetCache.put(sheetModel, worksheet);
        return worksheet;
    }

    @Override
    public MWorksheet getSheetAt(int index) {
        // Inserts a new sheet at index through getSheetRange, with count 1 and mode 0, and returns
        // it; it does not look up an existing sheet.
        return getSheetRange(index, 1, (byte) 0)[0];
    }

    /**
     * Inserts count new sheets at index, sets mode on each, then wraps and caches them; for
     * example, index 2 and count 3 yields three wrappers in the order insertSheets returned the
     * models.
     */
    @Override
    public MWorksheet[] getSheetRange(int index, int count, byte mode) {
        if (!refreshActiveSheet()) {
            document.getApp().initDocument(document, 0);
            activeSheet = document.getActiveSheet();
        }
        SheetModel2[] sheetModels = activeSheet.insertSheets(index, count);
        MWorksheet[] worksheets = new MWorksheet[sheetModels.length];
        for (int i = 0; i < sheetModels.length; i++) {
            sheetModels[i].setMode(mode);
            worksheets[i] = toWorksheet(sheetModels[i]);
            sheetCache.put(sheetModels[i], worksheets[i]);
        }
        return worksheets;
    }

    @Override
    public boolean removeSheets(String[] names) {
        if (!refreshActiveSheet()) {
            return false;
        }
        int len = names.length;
        // Removing as many names as the book has sheets would leave it empty, so the view
        // manager's checkClose is consulted first, and any nonzero answer cancels the whole
        // removal.
        if (len == activeSheet.getItemCount()) {
            if (activeSheet.getAppContext().getViewManager().checkClose(activeSheet.getDocument(),
                    activeSheet.getDocument(), true) != 0) {
                return false;
            }
        }

        int[] sheetNos = new int[len];

        // Names are resolved one by one; an unknown name returns false before deleteSheets runs,
        // although cache entries for names resolved before it have already been dropped.
        for (int i = 0; i < len; i++) {
            SheetModel2 sheetModel = activeSheet.getSheetByName(names[i]);
            if (sheetModel == null) {
                return false;
            }
            sheetNos[i] = sheetModel.getIndex();
            sheetCache.remove(activeSheet.getSheetById(sheetNos[i]));
        }
        boolean ret = activeSheet.deleteSheets(sheetNos);

        return ret;
    }

    @Override
    public void moveToNewWorkbook(String[] names) {
        if (!refreshActiveSheet()) {
            return;
        }
        // The current selection is used only to require that something is selected and to let
        // getCellValues veto the move; the sheets actually moved are the named ones.
        SheetModel2[] sheets = activeSheet.getSelectedCells();
        if (sheets == null || sheets.length == 0) {
            MessageBox.show("w10146");
            return;
        }

        if (null != activeSheet.getCellValues(sheets, null, 80)) {
            return;
        }

        // A fresh document is created under a generated name and wrapped in a CellEditor2 so
        // sheets can be transferred into it.
        SpreadsheetView newWorkbook = new CellEditor2(activeSheet.getAppContext().getDocumentManager().create(
                AppState.newDocumentName(activeSheet.getAppContext()), 0));
        // Mode 2 (move) into a new book; the transfer runs before finishCreate and register, and
        // the book is shown and marked changed only afterwards.
        transferCells(names, newWorkbook, null, false, true);
        newWorkbook.getDocument().finishCreate();
        newWorkbook.getDocInfo().register(newWorkbook.getDocument());
        activeSheet.getAppContext().getViewBuilder().showSheet(newWorkbook.getDocument(), null);
        activeSheet.getAppContext().setChanged(true);
    }

    @Override
    public void moveSheets(String[] names, String workbookName, String targetSheetName) {
        if (!refreshActiveSheet()) {
            return;
        }
        // The destination is the named workbook's active view, or this view when no workbook name
        // is given.
        SpreadsheetView workbook = (workbookName != null) ? activeSheet.getAppContext().getDocumentManager().findBinder(
                workbookName).getActiveSheet() : activeSheet;
        int len = (names != null) ? names.length : 0;
        SheetModel2[] sheetModels = new SheetModel2[len];
        // Each name must resolve in this book; one unknown name ends the call with nothing moved.
        for (int i = len - 1; i >= 0; i--) {
            SheetModel2 sheetModel = activeSheet.getSheetByName(names[i]);
            if (sheetModel == null)
                return;

            sheetModels[i] = sheetModel;
        }

        // Either check returning a non-null value cancels the move: first the source's own check,
        // then the destination's.
        if (null != activeSheet.getValuesWithData(sheetModels, null, false, 80)) {
            return;
        }

        if (null != workbook.checkAction(null, null, sheetModels, null, false, 80, true)) {
            return;
        }

        // Inside one book the sheets are reordered by index; a target name that is not found puts
        // them at the end, e.g. with 5 sheets targetNo becomes 5.
        if (workbook == activeSheet) {
            int[] sheetNos = new int[len];
            for (int i = 0; i < len; i++) {
                int no = activeSheet.indexOfName(names[i]);
                if (no == -1) {
                    return;
                }
                sheetNos[i] = no;
            }
            int targetNo = activeSheet.indexOfName(targetSheetName);
            if (targetNo == -1) {
                targetNo = activeSheet.getItemCount();
            }
            activeSheet.moveSheetsTo(targetNo, sheetNos);
        } else {
            // Between books the sheets are transferred in move mode, and the destination then
            // shows the first moved sheet.
            transferCells(names, workbook, targetSheetName, false, false);
            SheetModel2 selectSheet = workbook.getSheetByName(names[0]);
            selectSheet.getSheet().getAppContext().getViewBuilder().showSheet(selectSheet.getBinder(), selectSheet);
        }
    }

    @Override
    public Workbook2 copySheetsToNew(String[] names) {
        if (!refreshActiveSheet()) {
            return null;
        }
        SheetModel2[] sheets = activeSheet.getSelectedCells();
        if (sheets == null || sheets.length == 0) {
            MessageBox.show("w10146");
            return null;
        }

        if (null != activeSheet.getCellValues(sheets, null, 80)) {
            return null;
        }

        SpreadsheetView newWorkbook = new CellEditor2(activeSheet.getAppContext().getDocumentManager().create(
                AppState.newDocumentName(activeSheet.getAppContext()), 0));
        transferCells(names, newWorkbook, null, true, true);
        newWorkbook.getDocument().finishCreate();
        newWorkbook.getDocInfo().register(newWorkbook.getDocument());
        activeSheet.getAppContext().getViewBuilder().showSheet(newWorkbook.getDocument(), null);
        activeSheet.getAppContext().setChanged(true);
        return newWorkbook.getDocument();
    }

    @Override
    public void copySheets(String[] names, String workbookName, String targetSheetName) {
        if (!refreshActiveSheet()) {
            return;
        }
        // Unlike moveSheets, findBinder is called here with the extra argument true.
        SpreadsheetView workbook = (workbookName != null) ? activeSheet.getAppContext().getDocumentManager().findBinder(
                workbookName, true).getActiveSheet() : activeSheet;

        SheetModel2[] sheets = activeSheet.getSelectedCells();
        if (sheets == null || sheets.length == 0) {
            MessageBox.show("w10146");
            return;
        }

        // Checks run on the selected sheets, not on the named ones, with the copy flag set to
        // true.
        if (null != activeSheet.getValuesWithData(sheets, null, true, 80)) {
            return;
        }

        if (null != workbook.checkAction(null, null, sheets, null, true, 80, true)) {
            return;
        }

        transferCells(names, workbook, targetSheetName, true, false);
        // A copy within the same book leaves the view alone; a copy to another book switches to
        // the first copied sheet there.
        if (workbook != activeSheet) {
            SheetModel2 selectSheet = workbook.getSheetByName(names[0]);
            selectSheet.getSheet().getAppContext().getViewBuilder().showSheet(selectSheet.getBinder(), selectSheet);
        }
    }

    @Override
    public boolean setSheetLocked(String sheetName, boolean flag) {
        if (!refreshActiveSheet()) {
            return false;
        }
        SheetModel2 sheet = activeSheet.getSheetByName(sheetName);
        if (sheet == null) {
            return false;
        }
        // An unknown sheet name returns false; otherwise the result of lockSheet is returned.
        return activeSheet.lockSheet(sheet, activeSheet.getAppContext(), flag);
    }

    @Override
    public void setRangeHidden(String[] names) {
        if (!refreshActiveSheet()) {
            return;
        }
        // Resolves each name to an index; an unknown name or a sheet that is already hidden ends
        // the call with nothing changed.
        int len = names.length;
        int[] sheetNos = new int[len];
        for (int i = 0; i < len; i++) {
            int no = activeSheet.indexOfName(names[i]);
            if (no < 0) {
                return;
            }
            SheetModel2 sheet = activeSheet.getSheetByIndex(no);
            if (sheet.isHiddenSheet()) {
                return;
            }

            sheetNos[i] = no;
        }

        // The same activate-then-refresh pair that setSelectedSheets uses, applied to the resolved
        // indexes with the first one made active.
        activeSheet.setActiveIndex(sheetNos[0]);
        activeSheet.refreshCellsWithFlags(sheetNos, 1048576L);

    }

    @Override
    public void setCurrentCell(int index) {
        if (!refreshActiveSheet()) {
            return;
        }
        // The argument is used as a sheet id, not as a position.
        activeSheet.getAppContext().getViewBuilder().showSheet(activeSheet.getDocument(), activeSheet.getSheetById(index));
    }

    @Override
    public void setCurrentCellByName(String name) {
        if (!refreshActiveSheet()) {
            return;
        }
        SheetModel2 sheet = activeSheet.getSheetByName(name);
        // An unknown name is ignored and the view stays as it is.
        if (sheet != null) {
            activeSheet.getAppContext().getViewBuilder().showSheet(activeSheet.getDocument(), sheet);
        }
    }

    /** Selects the sheet of the given name alone and makes it the active one. */
    @Override
    public void selectSheet(String name) {
        setSelectedSheets(new String[] {name});
    }

    /** The names of the selected sheets, in the order of the book; null without a view. */
    @Override
    public String[] getSelectedSheetNames() {
        if (!refreshActiveSheet()) {
            return null;
        }
        // Selected positions index into the book's sheet vector; a null selection gives an empty
        // array rather than null.
        int[] indexes = activeSheet.getSelectedIndices();
        Vector<SheetModel2> sheetModels = (Vector<SheetModel2>) activeSheet.getSheets();
        String[] names = new String[indexes == null ? 0 : indexes.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = sheetModels.get(indexes[i]).getName();
        }
        return names;
    }

    /**
     * Selects the sheets of the given names (names no sheet has are passed over); the first
     * becomes the active one.
     */
    @Override
    public void setSelectedSheets(String[] names) {
        if (!refreshActiveSheet() || names == null) {
            return;
        }
        // Found indexes are packed at the front: names {"A","X","B"} with no sheet X give count 2,
        // and selected becomes [index of A, index of B]. A repeated name stays repeated.
        int[] sheetNos = new int[names.length];
        int count = 0;
        for (int i = 0; i < names.length; i++) {
            SheetModel2 sheet = activeSheet.getSheetByName(names[i]);
            if (sheet != null) {
                sheetNos[count++] = activeSheet.indexOfSheet(sheet);
            }
        }
        if (count == 0) {
            return;
        }
        int[] selected = new int[count];
        System.arraycopy(sheetNos, 0, selected, 0, count);
        activeSheet.setActiveIndex(selected[0]);
        activeSheet.refreshCellsWithFlags(selected, 1048576L);
    }

    @Override
    public void hideSelection() {
        if (!refreshActiveSheet()) {
            return;
        }
        // Builds an array as long as the whole book; each visible sheet's slot receives its index,
        // and hidden slots keep the default 0. Sheets A, hidden B and C give [0, 0, 2].
        Vector<SheetModel2> sheetModels = (Vector<SheetModel2>) activeSheet.getSheets();
        int len = sheetModels.size();

        int[] sheetNos = new int[len];

        for (int i = 0; i < len; i++) {
            SheetModel2 sheet = sheetModels.get(i);
            if (!sheet.isHiddenSheet()) {
                sheetNos[i] = activeSheet.indexOfSheet(sheet);
            }
        }

        activeSheet.setActiveIndex(sheetNos[0]);
        activeSheet.refreshCellsWithFlags(sheetNos, 1048576L);

    }

    @Override
    public boolean setCellFormat(String sheetName, String format) {
        if (!refreshActiveSheet()) {
            return false;
        }
        SheetModel2 sheet = activeSheet.getSheetByName(sheetName);
        // Renames the named sheet to the string passed as format, but only after
        // SheetUtils.isValidName accepts it; an unknown sheet or a rejected name returns false.
        if (sheet == null || !SheetUtils.isValidName(format)) {
            return false;
        }
        return activeSheet.renameSheet(sheet, format);
    }

    @Override
    public MWorksheet[] getAllSheets() {
        if (!refreshActiveSheet()) {
            return new MWorksheet[0];
        }
        // Wraps every sheet in book order and reuses a cached wrapper where one exists, so
        // identity matches what toWorksheet returns.
        Vector<SheetModel2> sheetModels = (Vector<SheetModel2>) activeSheet.getSheets();
        MWorksheet[] worksheets = new MWorksheet[sheetModels.size()];
        for (int i = 0; i < worksheets.length; i++) {
            SheetModel2 sheetModel = sheetModels.get(i);
            if (sheetCache.get(sheetModel) == null) {
                worksheets[i] = toWorksheet(sheetModel);
                sheetCache.put(sheetModel, worksheets[i]);
            } else {
                worksheets[i] = (WorksheetImpl) sheetCache.get(sheetModel);
            }
        }

        return worksheets;
    }

    @Override
    public MWorksheet getCurrentSheet() {
        if (!refreshActiveSheet()) {
            return null;
        }

        // Goes through toWorksheet, so the active sheet's wrapper is taken from the cache or added
        // to it.
        return toWorksheet(activeSheet.getActiveSheet());
    }

    @Override
    public void setZoomLevel(int zoom) {
        if (!refreshActiveSheet()) {
            return;
        }
        ZoomAction.apply(activeSheet, zoom);
    }

    @Override
    public SheetEditor getSheetEditor() {
        if (!refreshActiveSheet()) {
            return null;
        }
        // Builds a new SheetViewDialog over the current view on every call.
        return new SheetViewDialog(null, activeSheet, true);
    }

    /**
     * Accepted and ignored, like the three listener setters below; no listener is stored.
     */
    @Override
    public void setFormatListener(FormatListener listener) {

    }

    @Override
    public void setSortListener(AttributeSink attrSink) {

    }

    @Override
    public void setChangeListener(FontAttributes attrAppend) {

    }

    @Override
    public void setDrawListener(DrawListener listener) {

    }

    @Override
    public int getSheetCount() {
        if (!refreshActiveSheet()) {
            return 0;
        }
        // Returns 0 when no view exists.
        return activeSheet.getItemCount();
    }

    @Override
    public boolean isSaveEnabled() {
        // Reads cell (1,6) of the 600010 record from the view last captured, without refreshing
        // it; setPageSetup writes its change-tracking flag to this same cell. A value that is not
        // a Boolean counts as false.
        Object value = activeSheet.getDataAt(600010)
                .getValue(1, 6);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.FALSE;
    }

    @Override
    public void setSaveEnabled(boolean flag) {
        // Writes the same cell (1,6) that isSaveEnabled reads and setPageSetup writes.
        activeSheet.getDataAt(600010).putObject(
                1, 6, flag ? Boolean.TRUE : Boolean.FALSE);
    }

    @Override
    public void setPageSetup(boolean isAllSheet, int headRows, int headColumns, String range,
                             boolean isEditLock, boolean isChangeTrack) {
        if (!refreshActiveSheet()) {
            return;
        }
        DoorData doorData = activeSheet.getDataAt(600010);

        // j stops at the first null cell in row 2; with columns 1 and 2 set and column 3 null, j
        // is 3.
        int j = 1;
        while (doorData.getValue(2, j) != null) {
            j += 1;
        }

        // The whole update runs only when headRows is at most 1 and headColumns is at most j;
        // otherwise nothing is written.
        if (headRows <= 1 && headColumns <= j) {
            TrackChanges docListener = (TrackChanges) activeSheet
                    .findEntry(19);
            // The earlier value of (1,1) is compared by identity with Boolean.TRUE.
            boolean wasChanged = doorData.getValue(1, 1) == Boolean.TRUE;

            // When (1,1) was true and isAllSheet is now false, the tracker is reset and its
            // authors cleared inside a formula batch; if the active sheet has the given literal
            // name, index 0 is made active before refreshSheet.
            if (wasChanged & (isAllSheet ? false : true)) {
                SheetFormulaUtil.of(activeSheet.getAppContext())
                        .beginBatch();
                docListener.reset();
                docListener.clearAuthors();
                if (activeSheet.getActiveSheet().getName().equals("\u65e5\u5fd7"))
                {
                    activeSheet.setActiveIndex(0);
                    activeSheet.getActiveSheet();
                }
                docListener.refreshSheet();
            }

            // Cell layout: (1,1) isAllSheet; (1,2) and (1,8) the head-row flag and value; (1,3)
            // and (1,9) the head-column flag and value; (1,4) range present; (1,5) edit lock;
            // (1,6) change tracking.
            doorData.putObject(1, 1, isAllSheet ? Boolean.TRUE
                    : Boolean.FALSE);

            // A negative headRows stores false in (1,2) and leaves (1,8) as it was; headRows 0 or
            // 1 stores true and the number.
            boolean colPageIsSet = headRows > -1;

            doorData.putObject(1, 2,
                    colPageIsSet ? Boolean.TRUE : Boolean.FALSE);
            if (colPageIsSet) {
                doorData.putObject(1, 8, new Integer(headRows));
            }

            colPageIsSet = headColumns > -1;
            doorData.putObject(1, 3,
                    colPageIsSet ? Boolean.TRUE : Boolean.FALSE);
            // A set column count goes into (1,9) through ColorUtil.valueOf; an unset one is stored
            // as the int 0.
            if (colPageIsSet) {
                doorData.putObject(1, 9,
                        ColorUtil.valueOf(headColumns));
            } else {
                doorData.putInt(1, 9, 0);
            }

            doorData.putObject(1, 4,
                    range.length() > 0 ? Boolean.TRUE : Boolean.FALSE);

            doorData.putObject(1, 5,
                    isEditLock ? Boolean.TRUE : Boolean.FALSE);
            doorData.putObject(1, 6,
                    isChangeTrack ? Boolean.TRUE : Boolean.FALSE);

            // A non-empty range is parsed with the current reference mode; the ranges, their count
            // and the active sheet's index go into (1,10), (1,11) and (1,13). An empty range
            // clears (1,10) and stores DEFAULT_COUNT in (1,11).
            if (range.length() > 0) {
                SheetModel2 sheet = activeSheet.getActiveSheet();
                CellRange[] ranges = RangeFormat.parseRanges(activeSheet, range,
                        activeSheet.getAppContext().getOptions().getReferenceMode());
                doorData.putObject(1, 10, ranges);
                doorData.putObject(1, 11,
                        ColorUtil.valueOf(ranges.length));
                doorData.putObject(1, 13,
                        ColorUtil.valueOf(sheet.getIndex()));

            } else {
                doorData.putObject(1, 10, null);
                doorData.putObject(1, 11, ColorUtil.DEFAULT_COUNT);
            }

            // Only the edit lock combined with all-sheet mode builds the change table; every other
            // combination refreshes the sheet instead.
            if ((isEditLock & isAllSheet) != false) {
                if (docListener != null) {
                    docListener.createChangeTable();
                }
            } else {
                docListener.refreshSheet();
            }
            // Highlights are refreshed and the formula batch ended before the screen is repainted.
            docListener.refreshHighlights();
            SheetFormulaUtil.endBatch(activeSheet.getAppContext());
            activeSheet.getAppContext().getScreen().repaint();

        }
    }

    @Override
    public boolean isEditLocked() {
        if (!refreshActiveSheet()) {
            return false;
        }
        // Reads the edit-lock cell (1,5) that setPageSetup writes; a missing record or a value
        // that is not a Boolean gives false.
        DoorData doorData = activeSheet.getDataAt(600010);
        if (doorData != null) {
            Object changed = doorData.getValue(1, 5);
            if (changed instanceof Boolean) {
                return (Boolean) changed;
            }
        }
        return false;
    }

    @Override
    public boolean isDirty() {
        if (!refreshActiveSheet()) {
            return false;
        }
        // Returns the same result as hasUnsavedChanges: the document's changed flag.
        return activeSheet.getDocument().isChanged();
    }

    @Override
    public int getSheetIndex(String sheetName) {
        // Returns -1 when there is no view; otherwise whatever indexOfName returns for the name.
        return refreshActiveSheet() ? activeSheet.indexOfName(sheetName) : -1;
    }

    @Override
    public MWorksheet getCellByIndex(int index) {
        // These three lookups go through toWorksheet, so a position, id or name with no sheet
        // gives null.
        return refreshActiveSheet() ? toWorksheet(activeSheet.getSheetByIndex(index)) : null;
    }

    @Override
    public MWorksheet getCellById(int id) {
        return refreshActiveSheet() ? toWorksheet(activeSheet.getSheetById(id)) : null;
    }

    @Override
    public MWorksheet getCellByName(String name) {
        return refreshActiveSheet() ? toWorksheet(activeSheet.getSheetByName(name)) : null;
    }

    @Override
    public String[] getCellNames() {
        if (!refreshActiveSheet()) {
            return new String[0];
        }
        // Unlike getSelectedSheetNames, sheets are fetched by index, and an index that does not
        // resolve makes the result null rather than a partial array.
        int[] sheetNos = activeSheet.getSelectedIndices();
        String[] names = new String[sheetNos.length];
        for (int i = 0; i < names.length; i++) {
            SheetModel2 sheet = this.activeSheet.getSheetByIndex(sheetNos[i]);
            if (sheet == null) {
                return null;
            }
            names[i] = sheet.getName();
        }
        return names;
    }

    private void transferCells(String[] sheetNames,
                               SpreadsheetView destWorkBook, String targetSheetName, boolean forCopy,
                               boolean forNewbook) {
        // All names are resolved before anything is transferred, so a single unknown name means no
        // sheet is transferred.
        if (sheetNames == null || destWorkBook == null) {
            return;
        }

        int length = sheetNames.length;
        Vector<SheetModel2> sheets = new Vector<SheetModel2>(length);
        for (int i = 0; i < length; ++i) {
            SheetModel2 sheet = activeSheet.getSheetByName(sheetNames[i]);
            if (sheet == null)
                return;
            sheets.add(sheet);
        }
        // mode 1 copies the sheets, mode 2 moves them
        SheetTransfer.transfer(activeSheet, sheets,
                destWorkBook, targetSheetName,
                forCopy ? 1 : 2, forNewbook);

    }

    @Override
    public MWorksheet toWorksheet(SheetModel2 sheet) {
        if (!refreshActiveSheet()) {
            return null;
        }
        // Wrappers are created lazily and cached per model, so callers get the same MWorksheet for
        // one model. Without a view the result is null even for a non-null sheet.
        if (sheet == null) {
            return null;
        }
        MWorksheet impl = (MWorksheet) sheetCache.get(sheet);
        if (impl == null) {
            impl = new WorksheetImpl(sheet);
            sheetCache.put(sheet, impl);
        }
        return impl;
    }

    @Override
    public boolean canPasteRange(SearchOptions range) {
        if (!refreshActiveSheet()) {
            return false;
        }
        // The options object must be a SearchSettings, or the cast throws ClassCastException; the
        // result is the book-wide search result for its values, match mode and start range.
        return new FindReplace(activeSheet).searchBook(
                ((SearchSettings) range).getValues(),
                ((SearchSettings) range).getMatchMode(),
                ((SearchSettings) range).getStartRange());
    }

    @Override
    public void pasteRange(SearchOptions range) {
        if (!refreshActiveSheet()) {
            return;
        }
        // The replace-all flag decides between replacing everything and a single replace; both get
        // the same five settings and null for the last two arguments.
        if (((SearchSettings) range).isReplaceAll()) {
            new ReplaceCommand(this.activeSheet)
                    .replaceAllWithListener(((SearchSettings) range)
                                    .getValues(), ((SearchSettings) range).getMatchMode(),
                            ((SearchSettings) range).getStartRange(),
                            ((SearchSettings) range).getReplacement(),
                            ((SearchSettings) range).getEndRange(), null, null);
        } else {
            new ReplaceCommand(this.activeSheet).executeWithListener(
                    ((SearchSettings) range).getValues(),
                    ((SearchSettings) range).getMatchMode(),
                    ((SearchSettings) range).getStartRange(),
                    ((SearchSettings) range).getReplacement(),
                    ((SearchSettings) range).getEndRange(), null, null);
        }
    }

    @Override
    public void setProtection(boolean isProtection) {

        if (!refreshActiveSheet()) {
            return;
        }
        final int _ID_SHEET = 0;

        // Record key 0, row 20, columns 1 onward hold RevisionInfo entries until the first null
        // cell.
        DoorData d = activeSheet.getDataAt(_ID_SHEET);
        TrackChanges docListener = (TrackChanges) activeSheet
                .findEntry(19);
        Object value;
        int index = 1;
        value = d.getValue(20, index);
        // Protecting marks every entry locked and hidden, then clears highlights and marks the
        // active sheet dirty.
        if (isProtection) {

            while (value != null) {
                RevisionInfo sheetInfo = (RevisionInfo) value;
                sheetInfo.setLocked(true);
                sheetInfo.setHidden(true);
                value = d.getValue(20, ++index);
            }
            docListener.clearAllHighlights();
            activeSheet.getActiveSheet().markDirty(33554432L);
        } else {
            while (value != null) {
                RevisionInfo sheetInfo = (RevisionInfo) value;
                String author = sheetInfo.getType();
                // When unprotecting, only entries that are neither visible nor hidden are handled;
                // getType picks one of three accept calls by comparing against literal strings,
                // and any other type stays unaccepted.
                if (!sheetInfo.isVisible() && !sheetInfo.isHidden()) {
                    boolean isAccept = false;
                    // The static readOnly flag is true only for the duration of the accept call.
                    SheetFormulaUtil.readOnly = true;
                    if (author.equals("\u4fee\u8ba2\u5355\u5143\u683c")) {
                        isAccept = docListener.acceptCellRevision(sheetInfo);
                    } else if (author
                            .equals("\u79fb\u52a8\u8303\u56f4")) {
                        isAccept = docListener.acceptRangeMove(sheetInfo);
                    } else if (author
                            .equals("\u79fb\u52a8\u7535\u5b50\u8868\u683c\u6587\u6863")) {
                        isAccept = docListener.acceptDocumentMove(sheetInfo);
                    }
                    SheetFormulaUtil.readOnly = false;
                    // An accepted entry becomes visible and locked but no longer hidden.
                    if (isAccept) {
                        sheetInfo.setVisible(true);
                        sheetInfo.setLocked(true);
                        sheetInfo.setHidden(false);
                    }
                }
                value = d.getValue(20, ++index);
            }
        }
        docListener.clearAllHighlights();

    }

    @Override
    public MNames getCellList() {
        if (!refreshActiveSheet()) {
            return null;
        }
        // Builds a new NameManager2 over this bridge on every call.
        return new NameManager2(this);
    }

    @Override
    public void flush() {

    }

    @Override
    public StyleRegistry getRowSet() {
        if (!refreshActiveSheet()) {
            return null;
        }
        // Builds a new FormatRegistry over the view and its registry on every call.
        return new FormatRegistry(this.activeSheet, this.activeSheet.getRegistry());
    }

    @Override
    public boolean hasUnsavedChanges() {
        if (!refreshActiveSheet()) {
            return false;
        }
        return activeSheet.getDocument().isChanged();
    }

    @Override
    public void clearSelection() {
        if (!refreshActiveSheet()) {
            return;
        }
        // Shows the document with a null sheet argument.
        activeSheet.getAppContext().getViewBuilder().showSheet(activeSheet.getDocument(), null);
    }

    @Override
    public void refreshView() {
        if (!refreshActiveSheet()) {
            return;
        }
        activeSheet.getAppContext().getViewer().refresh(activeSheet.getDocument(), 0, null, false);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        if (!refreshActiveSheet()) {
            return;
        }
        activeSheet.setReadOnlyState(readOnly);
    }

    @Override
    public boolean hasData() {
        if (!refreshActiveSheet()) {
            return false;
        }
        return activeSheet.containsData();
    }

    @Override
    public boolean protectWorkbook(final boolean protectStructure, final boolean protectWindow,
                                   final String password) {
        if (!refreshActiveSheet()) {
            return false;
        }
        // Refuses when a protection pair is already stored; it must first be cleared through
        // applyFilter.
        if (activeSheet.getAttr(0, 1, 11) != null) {
            return false;
        }
        // Flags start at 0, so the clearing branches leave bits unset; structure on and window off
        // gives [STRUCTURE_FLAG, code].
        final int[] newValue = new int[2];
        if (protectStructure) {
            newValue[0] |= ProtectWorkbookDialog.STRUCTURE_FLAG;
        } else {
            newValue[0] &= ~ProtectWorkbookDialog.STRUCTURE_FLAG;
        }

        if (protectWindow) {
            newValue[0] |= ProtectWorkbookDialog.WINDOW_FLAG;
        } else {
            newValue[0] &= ~ProtectWorkbookDialog.WINDOW_FLAG;
        }
        // A null or empty password stores code 0, which applyFilter treats as protection with no
        // password.
        if (password == null || password.equals("")) {
            newValue[1] = 0;
        } else {
            newValue[1] = activeSheet.getDocInfo()
                    .encodePassword(password);
        }
        // Stores the pair and queues the flag that also accompanies its removal in applyFilter.
        activeSheet.setAttr(0, 1, 11, newValue);
        activeSheet.queueFlag(33554432L);
        return true;
    }

    @Override
    public boolean isSheetProtected() {
        if (!refreshActiveSheet()) {
            return false;
        }
        return activeSheet.hasSheetProtection();
    }

    @Override
    public boolean isWorkbookProtected() {
        if (!refreshActiveSheet()) {
            return false;
        }
        return activeSheet.hasBookProtection();
    }

    @Override
    public Vector findCells(final String s, final boolean matchCase) {
        if (!refreshActiveSheet()) {
            return null;
        }
        // Returns null without a view; otherwise the vector returned by findText.
        return activeSheet.findText(s, matchCase);
    }

    /**
     * Removes the workbook protection pair written by protectWorkbook when the password matches,
     * and returns whether it did so.
     */
    @Override
    public boolean applyFilter(String password) {
        if (!refreshActiveSheet()) {
            return false;
        }
        final int[] oldValue = (int[]) activeSheet.getAttr(0, 1, 11);
        if (oldValue == null)
            return false;
        // With stored code 0, only a null password clears it, and no flag is queued; any non-null
        // password, even an empty one, returns false.
        if (oldValue[1] == 0) {
            if (password == null) {
                activeSheet.setAttr(0, 1, 11, null);
                return true;
            }
            return false;
        } else {
            if (password == null)
                return false;
            // A positive stored code is first compared for equality with BitFlags.hashPassword;
            // failing that, verifyPassword gets the final say.
            if (oldValue[1] > 0
                    && BitFlags.hashPassword(password) - oldValue[1] == 0) {
                activeSheet.setAttr(0, 1, 11, null);
                activeSheet.queueFlag(33554432L);
                return true;
            }
            if (activeSheet.getDocInfo().verifyPassword(password,
                    oldValue[1])) {
                activeSheet.setAttr(0, 1, 11, null);
                activeSheet.queueFlag(33554432L);
                return true;
            } else {
                return false;
            }
        }

    }

    @Override
    public void exportFile(int type, String fileName, String formatName,
                           String savePath1, String savePath2, Object ep) throws Exception {
        // Uses the view last captured, without refreshing it; type 0 exports with no format name,
        // type 1 with formatName, and any other type does nothing.
        switch (type) {
            case 0:
                new ExportContext(0, null, savePath1, savePath2)
                        .export(activeSheet, new File(fileName), null);
                break;
            case 1:
                new ExportContext(0, formatName,
                        savePath1, savePath2).export(activeSheet, new File(fileName), null);
                break;
        }
    }

    /**
     * Does nothing with its arguments.
     */
    public void applyFont(String fontName, int attr) {

    }

    public int getDocMode() {
        if (!refreshActiveSheet()) {
            return 0;
        }
        // Returns 0 when there is no view.
        return this.activeSheet.getDocInfo().getMode();
    }

    @Override
    public void endEdit() {
        if (!refreshActiveSheet()) {
            return;
        }
        // The application's active view is cast to SheetView, and its pending edit is committed
        // only if it is not null.
        SheetView sheetView = (SheetView) this.activeSheet.getAppContext().getActiveView();
        if (sheetView != null) {
            sheetView.commitEdit();
        }
    }

    @Override
    public void recalculate() {
        if (!refreshActiveSheet()) {
            return;
        }
        activeSheet.recalculateAll();
    }

    public byte[] exportBytes(int flag) {
        // Returns null for every flag.
        return null;
    }

    /**
     * The document this bridge was built for; every view lookup starts from it.
     */
    private WorkbookDocument document;
    /**
     * Overwritten by each refreshActiveSheet call; most methods read it only after that call
     * succeeds.
     */
    private SpreadsheetView activeSheet;
    /**
     * Maps SheetModel2 keys to their MWorksheet wrappers; entries are removed only in
     * removeSheets.
     */
    private HashMap sheetCache = new HashMap();

}
