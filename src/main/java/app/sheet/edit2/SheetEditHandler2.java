/*
 * Reacts to spreadsheet calculation events in two steps that both switch on CalcEvent.getType().
 * fetchValue runs checks through DoorStateCache, CellRegionHelper and this sheet's object ranges,
 * and returns null when they pass or false or a message key string when one fails. applyStyle
 * appends undoable ActionList edits to a CompoundEdit, either as stored DoorStateCache records or
 * by replaying pastes and drags between the event's ranges and sheets. Both steps share the
 * SheetModel2 and AppContext2 kept in the fields; the constructor registers the handler with its
 * sheet, and after dispose both fields are null, which the event methods dereference. Most helpers
 * walk their range arrays from the last element to the first and return the first non-null result.
 */
package app.sheet.edit2;

import app.sheet.paste.CellBlock;
import app.sheet.paste.CellRegionHelper;
import app.sheet.paste.ClipItemFactory;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.lang.reflect.Array;
import java.util.HashMap;

public class SheetEditHandler2 extends SheetEventAdapter {

    /**
     * The sheet this handler is registered on. Queries use its binder title and index, and
     * recorded edits use its view and document title.
     */
    private SheetModel2 sheet;
    /**
     * Taken from the sheet's view when constructed and replaceable through setAppContext. The
     * region and window checks use it, but dragCell reads the destination sheet's own context
     * instead.
     */
    private AppContext2 appContext;

    /**
     * Construction alone attaches the handler, because it registers itself on the given sheet. The
     * undo branch of cases 29 and 30 in applyStyle relies on this and keeps no reference to the
     * new instance.
     */
    public SheetEditHandler2(SheetModel2 sheet) {
        this.sheet = sheet;
        this.appContext = sheet.getSheet().getAppContext();
        sheet.addEventHandler(this);
    }

    @Override
    public int getLayoutMode() {
        // applyStyle passes this same value, 8, to getEventHandler before attaching a handler to a
        // sheet. Sheets that already return a handler for 8 are skipped.
        return 8;
    }

    public void setAppContext(AppContext2 appContext) {
        this.appContext = appContext;
    }

    @Override
    public void dispose() {
        this.sheet = null;
        this.appContext = null;
    }

    @Override
    public void markFlags(int[] set, boolean[][] reset) {
    }

    @Override
    public void applyStyle(CalcEvent e, CompoundEdit compound) {
        boolean undo = e.isUndo();
        // src holds the event's target ranges, vId holds its sheets, and range holds its source
        // ranges; the helpers below pair src[i] with range[i] by index.
        CellRange[] src = e.getRanges();
        SheetModel2[] vId = e.getSheets();
        CellRange[] range = e.getSourceRanges();
        switch (e.getType()) {
            // For this group a stored DoorStateCache record is appended only while undoing. The
            // next group does the opposite and appends only when not undoing.
            case 20: 
            case 22: 
            case 27: 
            case 41: 
            {
                if (undo) {
                    // The record comes from DoorStateCache for this handler's view. It is dropped
                    // when no compound is supplied.
                    ActionList editState = DoorStateCache.takeRecord(sheet.getSheet());
                    if (compound != null) {
                        compound.addEdit(editState);
                    }
                }
                break;
            }
            case 28: 
            case 49: 
            case 25: 
            {
                if (!undo) {
                    ActionList editState = DoorStateCache.takeRecord(sheet.getSheet());
                    if (compound != null) {
                        compound.addEdit(editState);
                    }
                }
                break;
            }
            case 29: 
            case 30: 
            {
                if (undo) {
                    // While undoing, the loop visits the event sheets from last to first and
                    // attaches a handler to each that has none for 8. The overlap test uses this
                    // handler's own sheet and src, not the loop's sheet, so it gives the same
                    // answer on every pass.
                    for (int i = vId.length - 1; i >= 0; --i) {
                        SheetModel2 view = vId[i];
                        if (view.getEventHandler(8) != null || !this.intersectsObjectRanges(src)) continue;
                        new SheetEditHandler2(view);
                    }
                    break;
                }
                // When not undoing, the paste is replayed only if the first event sheet's binder
                // title equals "ClipItem". Any other title records nothing.
                String clsName = vId[0].getBinder().getTitle();
                if (!clsName.equals("ClipItem")) break;
                this.pasteClipItems(vId, src, e.getSourceSheets(), range, compound);
                break;
            }
            case 31: 
            {
                if (undo) break;
                boolean link = false;
                int keepFormat = -1;
                Object info = e.getData();
                // Data is honoured only as an int array of exactly four entries: entry 0 becomes
                // keepFormat, and entry 1 equal to 1 sets link. For example, {1, 1, 0, 0} gives
                // keepFormat 1 and link true; any other shape keeps link false and keepFormat -1.
                if (info != null && info instanceof int[] && Array.getLength(info) == 4) {
                    link = Array.getInt(info, 1) == 1;
                    keepFormat = Array.getInt(info, 0);
                }
                // The range edits are skipped when ClipItemFactory reports disabled or when
                // keepFormat is anything but -1, 0 or 1. The stored DoorStateCache record is still
                // appended below whenever a compound exists.
                if (!ClipItemFactory.isDisabled() && (keepFormat == -1 || keepFormat == 0 || keepFormat == 1)) {
                    this.applyRangeEdit(src, vId, range, compound, link);
                }
                if (compound == null) break;
                compound.addEdit(DoorStateCache.takeRecord(sheet.getSheet()));
                break;
            }
            case 32: {
                // While undoing, each target range is replayed as a drag. Otherwise the stored
                // record is appended with no null check, so the caller must pass a compound for
                // this branch.
                if (undo) {
                    this.dragCells(src, vId, range, compound);
                    break;
                }
                compound.addEdit(DoorStateCache.takeRecord(sheet.getSheet()));
                break;
            }
            case 45: {
                if (undo) break;
                if (src != null && range != null) {
                    // The range is cloned so that setBounds below changes only the local copy and
                    // not the event's own range.
                    CellRange a = (CellRange) src[0].clone();
                    CellRange range0 = range[0];
                    int startRow = -1;
                    int startColumn = -1;
                    int endRow = -1;
                    int endColumn = -1;
                    // keep only the part of the source that lies beside the target along a shared edge
                    if (!a.isSameRange(range0)) {
                        // Example with rows matching: source columns 2..9 and target columns 2..4
                        // share a start column, so columns 5..9 are kept. If the target is columns
                        // 6..9 instead, the start columns differ and columns 2..5 are kept.
                        if (a.getStartRow() == range0.getStartRow() && a.getEndRow() == range0.getEndRow()) {
                            startRow = a.getStartRow();
                            endRow = a.getEndRow();
                            startColumn = a.getStartColumn() == range0.getStartColumn() ? range0.getEndColumn() + 1 : a.getStartColumn();
                            endColumn = a.getStartColumn() == range0.getStartColumn() ? a.getEndColumn() : range0.getStartColumn() - 1;
                        } else if (a.getStartColumn() == range0.getStartColumn() && a.getEndColumn() == range0.getEndColumn()) {
                            startRow = a.getStartRow() == range0.getStartRow() ? range0.getEndRow() + 1 : a.getStartRow();
                            endRow = a.getStartRow() == range0.getStartRow() ? a.getEndRow() : range0.getStartRow() - 1;
                            startColumn = a.getStartColumn();
                            endColumn = a.getEndColumn();
                        }
                    }
                    // startRow stays -1 when the ranges are identical or share neither the full
                    // row span nor the full column span. In that case the event's src array is
                    // passed on unchanged.
                    if (startRow != -1) {
                        a.setBounds(startRow, startColumn, endRow, endColumn);
                        src = new CellRange[]{a};
                    }
                }
                // Conversion is off here, so pasteClipItem passes 0, 0 as the origin.
                this.applyRangeEdit(src, vId, range, compound, false);
                break;
            }
        }
    }

    /**
     * Pairs src[i] with range[i] from the last pair to the first and always targets the first
     * event sheet. src must be non-null, and range must be at least as long as src.
     */
    private void applyRangeEdit(CellRange[] src, SheetModel2[] vId, CellRange[] range, CompoundEdit compound, boolean needConvert) {
        if (vId == null || range == null) {
            return;
        }
        int i = src.length - 1;
        while (i >= 0) {
            this.pasteClipItem(src[i], vId[0], range[i], compound, needConvert);
            --i;
        }
    }

    /**
     * Reads the region formula for range d in dst's document, naming d's start row left and its
     * start column top. If that formula is empty and the first clipboard clip holds cell data, the
     * sheet-level formula for d is tried instead; with no formula nothing is recorded. The
     * selection's offset from d is passed on: a selection starting at row 5, column 3 with d
     * starting at row 2, column 1 gives offsets 3 and 2.
     */
    private void pasteClipItem(CellRange selection, SheetModel2 dst, CellRange d, CompoundEdit compound, boolean needConvert) {
        ActionList col;
        String book = dst.getSheet().getDocument().getTitle();
        int sheetId = dst.getIndex();
        int left = d.getStartRow();
        int top = d.getStartColumn();
        int width = d.getRowCount();
        int height = d.getColumnCount();
        String formula = CellRegionHelper.getRegionFormula(appContext, book, sheetId, left, top, width, height);
        ClipItem clip = appContext.getClipBoard().getClip(appContext, 0);
        boolean kind = clip == null ? false : clip.isCellData();
        if (kind && (formula == null || formula.length() == 0)) {
            formula = CellRegionHelper.getSheetRegionFormula(dst, d.getStartRow(), d.getStartColumn(), d.getRowCount(), d.getColumnCount());
        }
        if (formula == null || formula.length() == 0) {
            return;
        }
        // With conversion requested, d's start cell is passed as the origin; otherwise the origin
        // is 0, 0. Both calls build the component against this handler's sheet, not dst.
        if (needConvert) {
            col = DoorStateCache.createDoorComponent(left, top, selection.getStartRow() - left, selection.getStartColumn() - top, selection.getRowCount(), selection.getColumnCount(), d.getRowCount(), d.getColumnCount(), formula, sheet, needConvert);
        } else {
            col = DoorStateCache.createDoorComponent(0, 0, selection.getStartRow() - left, selection.getStartColumn() - top, selection.getRowCount(), selection.getColumnCount(), d.getRowCount(), d.getColumnCount(), formula, sheet, needConvert);
        }
        if (compound != null) {
            compound.addEdit(col);
        }
    }

    /**
     * Pairs src[i] with range[i] from last to first, always reading from the first source sheet
     * and writing to the first event sheet. Nothing happens when the source sheets or source
     * ranges are null.
     */
    private void pasteClipItems(SheetModel2[] view, CellRange[] src, SheetModel2[] vIds, CellRange[] range, CompoundEdit compound) {
        if (vIds == null || range == null) {
            return;
        }
        int i = src.length - 1;
        while (i >= 0) {
            this.pasteTextCell(view[0], src[i], vIds[0], range[i], compound);
            --i;
        }
    }

    /**
     * Here d is the source sheet and src the source range. The formula is read from them, and the
     * selection's offset from src's start cell is built against dst with conversion off.
     */
    private void pasteTextCell(SheetModel2 dst, CellRange selection, SheetModel2 d, CellRange src, CompoundEdit compound) {
        String book = d.getSheet().getDocument().getTitle();
        int sheetId = d.getIndex();
        int left = src.getStartRow();
        int top = src.getStartColumn();
        int width = src.getRowCount();
        int height = src.getColumnCount();
        String formula = CellRegionHelper.getRegionFormula(appContext, book, sheetId, left, top, width, height);
        if (formula == null || formula.length() == 0) {
            return;
        }
        ActionList col = DoorStateCache.createDoorComponent(0, 0, selection.getStartRow() - left, selection.getStartColumn() - top, selection.getRowCount(), selection.getColumnCount(), src.getRowCount(), src.getColumnCount(), formula, dst, false);
        if (compound != null) {
            compound.addEdit(col);
        }
    }

    /**
     * Requires vId and range to be non-null and range to be at least as long as src. Each src[i]
     * is dragged against range[i] onto the first event sheet, from last to first.
     */
    private void dragCells(CellRange[] src, SheetModel2[] vId, CellRange[] range, CompoundEdit compound) {
        int i = src.length - 1;
        while (i >= 0) {
            this.dragCell(src[i], vId[0], range[i], compound);
            --i;
        }
    }

    /**
     * Reads the formula of range d through dst's own context and stops when it is empty. Object
     * range actions are added before the merged record, so the compound holds them in that order.
     * The merged record combines dst's location with this handler's sheet title and index.
     */
    private void dragCell(CellRange selection, SheetModel2 dst, CellRange d, CompoundEdit compound) {
        AppContext2 ctx = dst.getSheet().getAppContext();
        String book = dst.getSheet().getDocument().getTitle();
        int sheetId = dst.getIndex();
        String tosql = CellRegionHelper.getRegionFormula(ctx, book, sheetId, d.getStartRow(), d.getStartColumn(), d.getRowCount(), d.getColumnCount());
        if (tosql == null || tosql.length() <= 0) {
            return;
        }
        if (compound != null) {
            // the whole sheet is selected: record each object range separately
            if (d.getStartRow() == 0 && d.getEndRow() == 1048575 && d.getStartColumn() == 0 && d.getEndColumn() == 16383) {
                // Each object range that RangeHelper reports for dst gets its own
                // ObjectRangeAction, added from last to first.
                CellRange[] objectRanges = RangeHelper.getCellRanges(dst);
                int i = objectRanges.length - 1;
                while (i >= 0) {
                    CellRange g = objectRanges[i];
                    ObjectRangeAction hm = new ObjectRangeAction(dst, g.getStartRow(), g.getStartColumn(), g.getEndRow(), g.getEndColumn(), false);
                    compound.addEdit(hm);
                    --i;
                }
            } else {
                ObjectRangeAction hm = new ObjectRangeAction(dst, d.getStartRow(), d.getStartColumn(), d.getEndRow(), d.getEndColumn(), false);
                compound.addEdit(hm);
            }
        }
        // The offset is the selection's start minus d's start; for example, a selection at row 4,
        // column 2 with d at row 1, column 0 gives 3 and 2.
        ActionList ec = DoorStateCache.buildMergedRecord(ctx, book, sheetId, selection.getStartRow() - d.getStartRow(), selection.getStartColumn() - d.getStartColumn(), tosql, sheet.getSheet().getDocument().getTitle(), sheet.getIndex());
        if (compound != null) {
            compound.addEdit(ec);
        }
    }

    @Override
    public Object fetchValue(CalcEvent e, boolean isUndo) {
        int id = e.getType();
        CellRange[] action = e.getRanges();
        switch (id) {
            // Types 2 to 9 each walk the event ranges through one DoorStateCache window check.
            // Even types call checkWindowMove and odd types call checkWindowMoveOn; they differ
            // only in the two boolean flags and in which coordinates are passed.
            case 2: {
                return this.queryColumnsAlt(action, isUndo);
            }
            case 3: {
                return this.queryColumns(action, isUndo);
            }
            case 4: {
                return this.queryRowsAlt(action, isUndo);
            }
            case 5: {
                return this.queryRows(action, isUndo);
            }
            case 6: {
                return this.queryBlocks(action, isUndo);
            }
            case 7: {
                return this.queryRanges(action, isUndo);
            }
            case 8: {
                return this.queryBlocksAlt(action, isUndo);
            }
            case 9: {
                return this.queryRangesByName(action, isUndo);
            }
            case 45: {
                // When the connect check fails, the first source sheet's view is marked invalid
                // and the key is shown whether or not this is an undo.
                if (!DoorStateCache.checkDoorsConnectReport(this.sheet, action, e.getSourceRanges(), isUndo)) {
                    DoorStateCache.setValid(e.getSourceSheets()[0].getSheet(), false);
                    MessageBox.show("w10203");
                    return "w10203";
                }
                return null;
            }
            case 56: 
            case 70: 
            case 75: 
            case 76: {
                // These types fail when any event range overlaps an object range on this sheet.
                // While undoing, the returned key depends on whether the view is shared and is not
                // shown; otherwise false is returned.
                if (this.intersectsObjectRanges(action)) {
                    if (isUndo) {
                        return this.sheet.getSheet().isShared() ? "w11031" : "w10203";
                    }
                    return false;
                }
                return null;
            }
            case 20: 
            case 22: 
            case 27: {
                // The placement check uses this sheet's context and document title together with
                // the event's source sheets.
                if (DoorStateCache.checkEntriesPlacement(this.sheet.getSheet().getAppContext(), this.sheet.getSheet().getDocument().getTitle(), e.getSourceSheets(), action)) {
                    return null;
                }
                return false;
            }
            case 25: {
                // Same overlap test as above, but the key is fixed and is shown before being
                // returned while undoing.
                if (this.intersectsObjectRanges(action)) {
                    if (isUndo) {
                        MessageBox.show("w10203");
                        return "w10203";
                    }
                    return false;
                }
                return null;
            }
            case 41: {
                // Anything other than a Boolean in the data counts as false.
                Object info = e.getData();
                boolean value = false;
                if (info != null && info instanceof Boolean) {
                    value = (Boolean) info;
                }
                return this.queryByValue(action, value, isUndo);
            }
            case 32: {
                Object info = e.getData();
                // Only SheetDocument data is checked, through its ranges; any other data passes.
                if (info != null && info instanceof SheetDocument) {
                    return this.checkValidation(((SheetDocument) info).getRanges(), isUndo);
                }
                return null;
            }
            case 31: {
                Object info = e.getData();
                // SheetDocument data goes to the protection check. HashMap data may trigger an
                // area check, and the shared-placement test below runs for every data that is not
                // a SheetDocument.
                if (info != null && info instanceof SheetDocument) {
                    return this.checkProtected((SheetDocument) info, isUndo);
                }
                if (info instanceof HashMap) {
                    Object appType = ((HashMap) info).get("sourceAppType");
                    // A sourceAppType of 1 or -1 triggers the area check on the first event range
                    // within the first source sheet. A missing key, another value or a non-Integer
                    // skips it.
                    if (appType instanceof Integer && (((Integer) appType).intValue() == 1 || ((Integer) appType).intValue() == -1)) {
                        SheetModel2 tl = e.getSourceSheets()[0];
                        SpreadsheetView tv = tl.getSheet();
                        CellRange tr = e.getRanges()[0];
                        int firstRow = tr.getFirstRow();
                        int firstColumn = tr.getFirstColumn();
                        int lastRow = tr.getLastRow();
                        int lastColumn = tr.getLastColumn();
                        if (!DoorStateCache.checkAreaAllowed(tl.getSheet().getAppContext(), tv.getDocument().getTitle(), tl.getIndex(), firstRow, firstColumn, lastRow, lastColumn)) {
                            DoorStateCache.setValid(tv, false);
                            MessageBox.show("w10203");
                            return "w10203";
                        }
                    }
                }
                // Only a shared source view can still fail here, with false.
                if (e.getSourceSheets()[0].getSheet().isShared() && !DoorStateCache.checkEntriesPlacement(this.sheet.getSheet().getAppContext(), this.sheet.getSheet().getDocument().getTitle(), e.getSourceSheets(), action)) {
                    return false;
                }
                return null;
            }
        }
        return null;
    }

    private Object queryColumns(CellRange[] src, boolean undo) {
        for (int i = src.length - 1; i >= 0; --i) {
            Object dvc;
            CellRange s = src[i];
            // Each range's start and end rows go to the first and third coordinates, with 0 in the
            // second and fourth.
            dvc = this.queryColumnSpan(s.getStartRow(), s.getEndRow(), undo);
            if (dvc == null) continue;
            return dvc;
        }
        return null;
    }

    private Object queryColumnSpan(int from, int to, boolean undo) {
        // Flags false and true select the column form of checkWindowMoveOn.
        return DoorStateCache.checkWindowMoveOn(this.appContext, false, true, this.sheet.getBinder().getTitle(), this.sheet.getIndex(), from, 0, to, 0, undo);
    }

    private Object queryRows(CellRange[] src, boolean undo) {
        for (int i = src.length - 1; i >= 0; --i) {
            Object dvc;
            CellRange s = src[i];
            // Each range's start and end columns go to the second and fourth coordinates, with 0
            // in the first and third.
            dvc = this.queryRowSpan(s.getStartColumn(), s.getEndColumn(), undo);
            if (dvc == null) continue;
            return dvc;
        }
        return null;
    }

    private Object queryRowSpan(int from, int to, boolean undo) {
        // Flags false and false select the row form of checkWindowMoveOn.
        return DoorStateCache.checkWindowMoveOn(this.appContext, false, false, this.sheet.getBinder().getTitle(), this.sheet.getIndex(), 0, from, 0, to, undo);
    }

    private Object queryRanges(CellRange[] src, boolean undo) {
        for (int i = src.length - 1; i >= 0; --i) {
            Object dvc;
            CellRange d = src[i];
            dvc = this.queryRange(d.getStartRow(), d.getStartColumn(), d.getEndRow(), d.getEndColumn(), undo);
            if (dvc == null) continue;
            return dvc;
        }
        return null;
    }

    private Object queryRange(int n, int n2, int n3, int n4, boolean undo) {
        // The full rectangle is passed with flags true and true.
        return DoorStateCache.checkWindowMoveOn(this.appContext, true, true, this.sheet.getBinder().getTitle(), this.sheet.getIndex(), n, n2, n3, n4, undo);
    }

    private Object queryRangesByName(CellRange[] src, boolean undo) {
        for (int i = src.length - 1; i >= 0; --i) {
            Object dvc;
            CellRange d = src[i];
            dvc = this.queryRangeByName(d.getStartRow(), d.getStartColumn(), d.getEndRow(), d.getEndColumn(), undo);
            if (dvc == null) continue;
            return dvc;
        }
        return null;
    }

    private Object queryRangeByName(int n, int n2, int n3, int n4, boolean undo) {
        // The full rectangle with flags true and false; the name of the method does not change
        // which check runs.
        return DoorStateCache.checkWindowMoveOn(this.appContext, true, false, this.sheet.getBinder().getTitle(), this.sheet.getIndex(), n, n2, n3, n4, undo);
    }

    /**
     * Mirrors queryColumns but calls checkWindowMove rather than checkWindowMoveOn.
     */
    private Object queryColumnsAlt(CellRange[] src, boolean undo) {
        for (int i = src.length - 1; i >= 0; --i) {
            Object dvc;
            CellRange s = src[i];
            int start = s.getStartRow();
            int end = s.getEndRow();
            dvc = this.queryColumnSpanAlt(start, end, undo);
            if (dvc == null) continue;
            return dvc;
        }
        return null;
    }

    private Object queryColumnSpanAlt(int from, int to, boolean undo) {
        return DoorStateCache.checkWindowMove(this.appContext, false, true, this.sheet.getBinder().getTitle(), this.sheet.getIndex(), from, 0, to, 0, undo);
    }

    /**
     * Mirrors queryRows but calls checkWindowMove.
     */
    private Object queryRowsAlt(CellRange[] src, boolean undo) {
        for (int i = src.length - 1; i >= 0; --i) {
            Object dvc;
            CellRange s = src[i];
            int start = s.getStartColumn();
            int end = s.getEndColumn();
            dvc = this.queryRowSpanAlt(start, end, undo);
            if (dvc == null) continue;
            return dvc;
        }
        return null;
    }

    private Object queryRowSpanAlt(int from, int to, boolean undo) {
        return DoorStateCache.checkWindowMove(this.appContext, false, false, this.sheet.getBinder().getTitle(), this.sheet.getIndex(), 0, from, 0, to, undo);
    }

    /**
     * Mirrors queryRanges but calls checkWindowMove with flags true and true.
     */
    private Object queryBlocks(CellRange[] src, boolean undo) {
        for (int i = src.length - 1; i >= 0; --i) {
            Object dvc;
            CellRange d = src[i];
            dvc = this.queryBlock(d.getStartRow(), d.getStartColumn(), d.getEndRow(), d.getEndColumn(), undo);
            if (dvc == null) continue;
            return dvc;
        }
        return null;
    }

    private Object queryBlock(int n, int n2, int n3, int n4, boolean undo) {
        return DoorStateCache.checkWindowMove(this.appContext, true, true, this.sheet.getBinder().getTitle(), this.sheet.getIndex(), n, n2, n3, n4, undo);
    }

    /**
     * Mirrors queryRangesByName but calls checkWindowMove with flags true and false.
     */
    private Object queryBlocksAlt(CellRange[] src, boolean undo) {
        for (int i = src.length - 1; i >= 0; --i) {
            Object dvc;
            CellRange d = src[i];
            int n = d.getStartRow();
            int n2 = d.getStartColumn();
            int n3 = d.getEndRow();
            int n4 = d.getEndColumn();
            dvc = this.queryBlockAlt(n, n2, n3, n4, undo);
            if (dvc == null) continue;
            return dvc;
        }
        return null;
    }

    private Object queryBlockAlt(int n, int n2, int n3, int n4, boolean undo) {
        return DoorStateCache.checkWindowMove(this.appContext, true, false, this.sheet.getBinder().getTitle(), this.sheet.getIndex(), n, n2, n3, n4, undo);
    }

    /**
     * d must be a CellBlock because of the cast. A non-null formula for the block, even an empty
     * one, fails the check on a shared view; the key is shown only while undoing. A disabled
     * ClipItemFactory passes without any lookup.
     */
    private Object checkProtected(SheetDocument d, boolean undo) {
        if (ClipItemFactory.isDisabled()) {
            return null;
        }
        CellBlock block = (CellBlock) d;
        String formula = CellRegionHelper.getRegionFormula(this.appContext, block.sheetName, block.sheetId, block.left, block.top, block.width, block.height);
        if (formula != null && this.sheet.getSheet().isShared()) {
            if (undo) {
                MessageBox.show("w11031");
            }
            return "w11031";
        }
        return null;
    }

    /**
     * Every clearRecords is closed by setValid exactly once. On a failure, checkRangeValid closes it with false.
     * If all ranges pass, it is closed with true after the loop.
     */
    private Object checkValidation(CellRange[] src, boolean undo) {
        SpreadsheetView view = this.sheet.getSheet();
        DoorStateCache.clearRecords(view);
        for (int i = src.length - 1; i >= 0; --i) {
            Object dvc;
            CellRange selection = src[i];
            dvc = this.checkRangeValid(view, selection.getStartRow(), selection.getStartColumn(), selection.getEndRow(), selection.getEndColumn(), undo);
            if (dvc == null) continue;
            return dvc;
        }
        DoorStateCache.setValid(view, true);
        return null;
    }

    /**
     * Checks the area through this handler's context and sheet index together with the given
     * view's document title. On failure the key is chosen by the view's shared flag and shown only
     * while undoing.
     */
    private Object checkRangeValid(SpreadsheetView view, int left, int top, int right, int bot, boolean undo) {
        if (!DoorStateCache.checkAreaAllowed(this.appContext, view.getDocument().getTitle(), this.sheet.getIndex(), left, top, right, bot)) {
            DoorStateCache.setValid(view, false);
            String key = view.isShared() ? "w11031" : "w10203";
            if (undo) {
                MessageBox.show(key);
            }
            return key;
        }
        return null;
    }

    /**
     * The tequal flag comes from the Boolean data of type 41 and is passed unchanged for every
     * range.
     */
    private Object queryByValue(CellRange[] src, boolean tequal, boolean undo) {
        for (int i = src.length - 1; i >= 0; --i) {
            Object dvc;
            CellRange s = src[i];
            dvc = this.queryByValueAt(s.getStartRow(), s.getStartColumn(), s.getEndRow(), s.getEndColumn(), tequal, undo);
            if (dvc == null) continue;
            return dvc;
        }
        return null;
    }

    /**
     * When tequal is set, each pass of the loop calls checkWindowEdit with the same full rectangle
     * and returns on the first non-null answer. The same call follows the loop either way, so with
     * col greater than col2, or with tequal false, that single call decides.
     */
    private Object queryByValueAt(int col, int start, int col2, int end, boolean tequal, boolean undo) {
        if (tequal) {
            String relpos = this.sheet.getSheet().getDocument().getTitle();
            for (int left = col; left <= col2; ++left) {
                Object dvc = DoorStateCache.checkWindowEdit(relpos, this.sheet, col, start, col2, end, undo);
                if (dvc == null) continue;
                return dvc;
            }
        }
        return DoorStateCache.checkWindowEdit(this.sheet.getSheet().getDocument().getTitle(), this.sheet, col, start, col2, end, undo);
    }

    /**
     * Compares the four bounds, in the order passed, against every object range RangeHelper
     * reports for this sheet. A null list or a null entry counts as no overlap.
     */
    private boolean intersectsRange(int s, int r, int e, int v) {
        CellRange[] objectRanges = RangeHelper.getCellRanges(this.sheet);
        if (objectRanges == null) {
            return false;
        }
        for (int n = objectRanges.length - 1; n >= 0; --n) {
            CellRange d = objectRanges[n];
            if (d != null && d.intersects(s, r, e, v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any one range overlaps an object range; an empty array gives false.
     */
    private boolean intersectsObjectRanges(CellRange[] src) {
        for (int i = src.length - 1; i >= 0; --i) {
            CellRange selection = src[i];
            if (!this.intersectsRange(selection.getStartRow(), selection.getStartColumn(), selection.getEndRow(), selection.getEndColumn())) continue;
            return true;
        }
        return false;
    }
}
