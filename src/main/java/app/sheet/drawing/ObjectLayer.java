/*
 * Keeps one sheet's list of per-cell validation entries (CellValidation, each with a row, a
 * column, a rule and a prompt) and keeps that list in step with sheet edits delivered as calc
 * events. applyStyle runs in two phases. The prepare phase may attach a layer to a destination
 * sheet or record data cells into ranges, and the main phase dispatches by event type to insert,
 * delete, shift, paste, fill or clear routines that edit the shared objects vector. Most mutators
 * push a ValidationListEdit snapshot onto the CompoundEdit before changing the list, so undo can
 * restore it. markFlags writes the entries back to the sheet as saved ids and drops sheet objects
 * whose ids are no longer listed.
 */
package app.sheet.drawing;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.MessageBox;

import formula.eval.CellDrawing;
import formula.eval.CellEvaluator;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.RectObject;
import app.sheet.view.SheetView;
import app.filter.view.DropDownList;
import sheet.edit.CompoundEdit;
import app.value.CellValue;
import app.layout.CalcFactory;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import emo.doors.CellRange;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * 数据验证工作表层，包括数据验证操作
 */
public class ObjectLayer extends SheetEventAdapter {

    public static final int MODE_NONE = 0;

    public static final int MODE_EMPTY = 0;

    /**
     * Last zero-based row index, 1048575. shiftRowIfAfter uses it as the bound that a shifted
     * entry must stay within.
     */
    public static final int MAX_ROW = 1048576 - 1;

    /**
     * Last zero-based column index, 16383. shiftColumnIfAfter uses it as the bound that a shifted
     * entry must stay within.
     */
    public static final int MAX_COL = 16384 - 1;

    /**
     * The model this layer registered with. It supplies cell values, the doors store for save and
     * delete, the view, and the dirty flag.
     */
    SheetModel2 sheet;

    /**
     * Holds CellValidation entries, each anchored at one cell. putValidation replaces an entry at
     * an existing position instead of appending, but appendValidation and repeatValidation add
     * without that check. It stays null until the int[] constructor, addValidation,
     * appendValidation or setObjects fills it, so most methods return early on null.
     */
    private Vector objects;

    /**
     * 记录各区域中首个非空单元格的数据验证位置
     */
    private Vector ranges;

    /**
     * Creates an empty layer: objects stays null until something is added. attachIfOverlaps and
     * copyTo create layers this way, and case 29 of applyStyle does too.
     */
    public ObjectLayer(SheetModel2 sheet) {
        ranges = new Vector();
        this.sheet = sheet;
        // Registration is what makes this layer receive applyStyle and markFlags calls. Callers in
        // this class then look layers up with getOperations(42), the same value getLayoutMode
        // returns.
        this.sheet.addOperations(this);
    }

    /**
     * 创建数据验证
     */
    public ObjectLayer(SheetModel2 sheet, Object o) {
        ranges = new Vector();
        this.sheet = sheet;
        // Only an int[] payload builds entries. Each id is loaded through CellValidation(doors,
        // id), which pairs with cv.save in markFlags. Any other payload leaves objects null.
        if (o instanceof int[]) {
            int[] ids = (int[]) o;
            objects = new Vector(ids.length);
            for (int i = 0; i < ids.length; i++) {
                CellValidation cv = new CellValidation(sheet.getDoors(), ids[i]);
                objects.add(cv);
            }
        }
        // Registration happens after the list is built, so the first event already sees the loaded
        // entries.
        this.sheet.addOperations(this);
    }

    /**
     * Handles one calc event in two passes. In the prepare pass only types 29, 30 and 41 do work,
     * and the method then returns before the dispatch. In the main pass, types 81, 82 and 83
     * return early; every other type falls into the switch and then into the dropdown check at the
     * end. Type 41 needs both passes in order: the prepare pass fills ranges, and the main pass
     * reads them in splitValidations.
     */
    @Override
    public void applyStyle(CalcEvent event, CompoundEdit edit) {
        int id = event.getType();
        if (event.isPrepare()) {
            // For types 29 and 30 only the first range and the first sheet are used. The
            // destination gets a layer only when an entry lies inside that range.
            if (id == 29 || id == 30) {
                CellRange[] rs = event.getRanges();
                if (rs == null)
                    return;
                SheetModel2[] sheets = event.getSheets();
                attachIfOverlaps(rs[0], sheets[0]);
            }
            // Records, for each selected range, the first non-empty data cell, and returns before
            // any list change. clearRanges later consumes these records.
            if (id == 41) {
                collectDataRanges(event.getRanges());
                return;
            }
            return;
        }
        // Type 83 calls dispose, which has an empty body here. Type 82 copies the whole list to
        // the first event sheet.
        if (id == 81)
            return;
        else if (id == 83) {
            dispose();
            return;
        } else if (id == 82) {
            copyTo(event.getSheets()[0]);
            return;
        }
        // These locals are shared by all cases. Source ranges r and data obj may be null, and each
        // case guards against that only where it needs to.
        CellRange[] selection = event.getRanges();
        final SheetModel2[] models = event.getSheets();
        CellRange[] r = event.getSourceRanges();
        Object obj = event.getData();
        boolean extend = false;
        CellRange d1;
        CellRange d2;
        int size = 0;
        int i;
        int type = 0;

        switch (id) {
            // Inserts rows: entries at or below each selection's start row move down by its row
            // count.
            case 2:
                shiftRowRanges(selection, edit);
                break;
            // Removes every entry inside the row band of each selection. Entries below the band
            // are not moved here.
            case 3:
                shiftColumnRanges(selection, edit);
                break;
            // Inserts columns: entries at or right of each selection's start column move right by
            // its column count.
            case 4:
                shiftRightRanges(selection, edit);
                break;
            // Removes every entry inside the column band of each selection.
            case 5:
                shiftDownRanges(selection, edit);
                break;
            // Runs the shiftCellsDown routine for each selection.
            case 6:
                shiftLeftRanges(selection, edit);
                break;
            // Deletes each selection's cells and pulls the entries below them upward.
            case 7:
                shiftUpRanges(selection, edit);
                break;
            // Runs the shiftCellsRight routine for each selection.
            case 8:
                removeRowRanges(selection, edit);
                break;
            // Deletes each selection's cells and pulls the entries to their right leftward.
            case 9:
                cutRanges(selection, edit);
                break;
            // Drops every entry inside the selections without moving the others.
            case 22:
                removeCoveredRanges(selection, edit);
                break;
            // Gives the first event sheet a new layer that holds a deep copy, so the two sheets
            // never share entry objects. The new layer registers itself, so the local reference is
            // not kept.
            case 29: {
                if (objects != null && objects.size() > 0) {
                    ObjectLayer olayer = new ObjectLayer(models[0]);
                    olayer.setObjects((Vector) SheetUtils.deepCopy(objects));
                }
                break;
            }
            // The paste mode comes either as an Integer or as an int[] of {mode, extend flag}. For
            // example, {5, 1} gives type 5 with extend true. pasteFromSheet only acts on modes 0,
            // 5 and 6, and extend makes it treat the paste as transposed.
            case 31:
                type = 0;
                if (obj instanceof Integer)
                    type = Integer.valueOf(obj.toString()).intValue();
                else if (obj instanceof int[]) {
                    int[] t = (int[]) obj;
                    type = t[0];
                    extend = ((int[]) obj)[1] != 0;
                }
                // Without source ranges there is nothing to copy from, so the paste is skipped.
                if (r == null)
                    break;
                pasteToSheets(selection, models, r, type, extend, edit);
                break;
            // A single-range paste: the first target, the first sheet and the first source are
            // passed to pasteRange.
            case 32:
                pasteRange(selection[0], models[0], r[0], edit);
                break;
            case 41:
                clearRanges(selection, edit);
                break;
            // Reads a request code the same way as case 31. Codes 16 through 46 leave the entries
            // untouched. Without source ranges the selection is filled from a neighbouring cell;
            // otherwise the entries are repeated across the source by replicateRange.
            case 45: {
                int request = 0;
                if (obj instanceof Integer)
                    request = Integer.valueOf(obj.toString()).intValue();
                else if (obj instanceof int[]) {
                    int[] t = (int[]) obj;
                    request = t[0];
                    int gs = ((int[]) obj)[1];
                }
                if (request >= 16 && request <= 46)
                    break;
                if (r == null) {
                    fillInDirection(selection[0], request, edit);
                } else {
                    replicateRange(selection[0], r[0], request, edit);
                }
                break;
            }
            // The data decides the action: the string "DATAVALIDATION" shifts entries, "S" clears
            // the selection, and an Object[] whose first element is "E" retargets references.
            // These are separate if checks, so one event could match more than one of them.
            case 46:
                // Only a one-row source d1 triggers a change. An entry whose row equals the top
                // row of d2 and that lies inside d2 moves down one row, and its rule formulas are
                // shifted by one row.
                if ("DATAVALIDATION".equals(obj)) {
                    d1 = r[0];
                    d2 = selection[0];
                    if (objects != null && objects.size() > 0) {
                        size = objects.size();

                        // Snapshot taken once, before the loop mutates any entry, so one undo
                        // restores the whole list.
                        if (edit != null)
                            edit.addEdit(new ValidationListEdit(this, this));
                        for (i = 0; i < size; i++) {
                            final CellValidation cv = (CellValidation) objects.get(i);
                            int row = cv.getRow();
                            int col = cv.getColumn();
                            CellRange rr = new CellRange(row, col, row, col);
                            if (selection == null || selection.length == 0)
                                break;

                            if (d1.getRowCount() == 1) {
                                if (row == d2.getTopRow()) {
                                    if (rr.intersects(d2)) {
                                        // For example, an entry at row 7 with d2 starting at row 7
                                        // is moved to row 8.
                                        int vr = row + 1;
                                        ((CellValidation) objects.get(i)).setRow(vr);
                                        // offsetRule returns a shifted clone, and setRule installs
                                        // it in place of the old rule.
                                        ValidationRule oo = offsetRule(((CellValidation) objects.get(i)).getRule(), 1, 0);
                                        ((CellValidation) objects.get(i)).setRule(oo);
                                    }
                                }
                            }
                        }
                    }
                }
                if ("S".equals(obj))
                    removeCoveredRanges(selection, edit);
                // The Boolean in o[1] becomes the isload flag of retargetReferences, which widens
                // the row match it accepts.
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    Object cmd = o[0];
                    Boolean first = (Boolean) o[1];
                    if ("E".equals(cmd)) {
                        if (edit != null)
                            edit.addEdit(new ValidationListEdit(this, this));
                        retargetReferences(selection, r, first);
                    }
                }
                break;
            case 60:
                // A selection is required here because removeCoveredRanges walks it without a null
                // check.
                if ("N".equals(obj) && selection != null)
                    removeCoveredRanges(selection, edit);
                break;
        }
        // 下拉列表所在单元格已无数据验证时隐藏下拉列表
        SpreadsheetView view = sheet.getSheet();
        // The window content may be null when no view is shown. When it is present it is cast to
        // SheetView, so it must be one.
        Object o = view.getWindow().getContent();

        if (o != null) {
            SheetView view1 = (SheetView) o;
            if (view1.getDropDownList() != null) {
                DropDownList dd = view1.getDropDownList();
                int col = dd.getCellColumn();
                // Hides the visible dropdown when the event has left its anchor cell without an
                // entry, for example after the cell's validation was cleared or moved away.
                if (getValidation(dd.getCellRow(), col) == null)
                    dd.setVisible(false);
            }
        }
    }

    /**
     * Returns null on every call; this layer offers no value to the fetch.
     */
    @Override
    public Object fetchValue(CalcEvent event, boolean finished) {
        return null;
    }

    /**
     * 源区域含有数据验证时，为目标表创建数据验证层
     */
    private void attachIfOverlaps(CellRange srcRange, SheetModel2 dstModel) {
        // Does nothing if the destination already has a layer. Otherwise it creates one only when
        // some entry lies inside the source range, and returns at the first match so at most one
        // layer is created.
        Object object = dstModel.getOperations(42);
        if (object != null)
            return;
        int srcFirstRow = srcRange.getStartRow();
        int srcFirstCol = srcRange.getStartColumn();
        int srcLastRow = srcRange.getEndRow();
        int srcLastCol = srcRange.getEndColumn();

        int size = objects != null ? objects.size() : 0;
        for (int i = 0; i < size; i++) {
            final CellValidation cv = (CellValidation) objects.get(i);
            int row = cv.getRow();
            int col = cv.getColumn();
            if (srcRange.contains(row, col)) {
                // The constructor registers the layer with dstModel, so the new object does not
                // need to be stored.
                new ObjectLayer(dstModel);
                return;
            }
        }
    }

    /**
     * 记录各区域中首个非空单元格（左上角除外）的数据验证位置
     * @param selection
     */
    private void collectDataRanges(CellRange[] selection) {
        // Adds exactly one record to ranges per selected range, in selection order. The record is
        // the first non-empty cell in row-major order, skipping the top-left cell, if that cell
        // holds an entry; otherwise it is (-1,-1,-1,-1). For example, in rows 0-2, cols 0-2 with
        // only (1,2) filled, the scan stops at (1,2).
        final int num = selection.length;
        Object object;
        for (int t = 0; t < num; t++) {
            CellRange selRange = selection[t];
            final int startRow = selRange.getStartRow();
            final int startCol = selRange.getStartColumn();
            final int endRow = selRange.getEndRow();
            final int endCol = selRange.getEndColumn();
            int fsRow = startRow;
            int fsCol = startCol;
            // The label lets the first hit leave both loops at once.
            START: for (int rw = startRow; rw < endRow + 1; rw++) {
                for (int cl = startCol; cl < endCol + 1; cl++) {
                    if (rw == startRow && cl == startCol)
                        continue;
                    object = sheet.getCellValue(rw, cl);
                    // Both null and the empty string count as empty.
                    if (object != null && !object.equals("")) {
                        fsRow = rw;
                        fsCol = cl;
                        break START;
                    }
                }
            }
            // If no data cell was found, fsRow and fsCol still point to the top-left, so that
            // cell's entry decides the record.
            CellValidation cv = getValidation(fsRow, fsCol);
            if (cv != null) {
                ranges.add(new CellRange(fsRow, fsCol, fsRow, fsCol));
            } else {

                // The placeholder keeps the record count aligned with the selections; it cannot
                // lie inside a real range.
                ranges.add(new CellRange(-1, -1, -1, -1));
            }
        }
    }

    /**
     * 复制数据验证到另一张工作表
     */
    public void copyTo(SheetModel2 dstModel) {
        // A null list copies nothing and creates no layer. The copy is a deep copy assigned
        // straight to the field, so setObjects and its dirty mark are not run on the destination.
        if (objects == null)
            return;
        ObjectLayer objLayer = new ObjectLayer(dstModel);
        objLayer.objects = (Vector) SheetUtils.deepCopy(objects);
    }

    /**
     * 删除列
     */
    private void removeIfInColumns(int sCol, int num, CellValidation cv, int index) {
        // Removes the entry at index when its column lies in [sCol, sCol+num-1]; for example, sCol
        // 3 with num 2 covers columns 3 and 4. Callers walk indices downward, so a removal never
        // shifts an unvisited entry. Entries right of the band keep their column here.
        int type = 0;
        int eCol = (sCol + num) - 1;
        int col = cv.getColumn();
        if (col >= sCol && col <= eCol) {
            objects.remove(index);
        }
    }

    /**
     * 删除行
     */
    private void removeIfInRows(int sRow, int num, CellValidation cv, int index) {
        // Removes the entry at index when its row lies in [sRow, sRow+num-1]. The same downward
        // walk by the caller keeps indices valid.
        int eRow = (sRow + num) - 1;
        int row = cv.getRow();
        if (row >= sRow && row <= eRow) {
            objects.remove(index);
        }
    }

    /**
     * 删除列
     */
    private void shiftDownRanges(CellRange[] selection, CompoundEdit edit) {
        // For each selection, removes the entries in its column band, starting at its start column
        // and spanning its column count.
        CellRange o;
        for (int t = 0; t < selection.length; t++) {
            o = selection[t];
            deleteColumns(o.getStartColumn(), o.getColumnCount(), edit);
        }
    }

    /**
     * 删除列
     */
    public void deleteColumns(int sCol, int num, CompoundEdit edit) {
        // Takes one undo snapshot per call, then walks from the last index down. Null slots are
        // skipped, and the loop stops as soon as the list becomes empty.
        CellValidation cv;
        if (objects == null)
            return;
        if (edit != null)
            edit.addEdit(new ValidationListEdit(this, this));
        for (int i = objects.size() - 1; i >= 0; i--) {
            cv = (CellValidation) objects.elementAt(i);
            if (cv == null)
                continue;
            removeIfInColumns(sCol, num, cv, i);

            if (objects.isEmpty())
                break;
        }
    }

    /**
     * 删除行
     */
    private void shiftColumnRanges(CellRange[] selection, CompoundEdit edit) {
        // For each selection, removes the entries in its row band, starting at its start row and
        // spanning its row count.
        CellRange o;
        for (int t = 0; t < selection.length; t++) {
            o = selection[t];
            deleteRows(o.getStartRow(), o.getRowCount(), edit);
        }
    }

    /**
     * 删除行
     */
    private void deleteRows(int sRow, int num, CompoundEdit edit) {
        // Unlike deleteColumns, an empty list returns before any undo snapshot is recorded.
        CellValidation cv;
        if (objects == null || objects.isEmpty())
            return;
        if (edit != null)
            edit.addEdit(new ValidationListEdit(this, this));
        for (int i = objects.size() - 1; i >= 0; i--) {
            cv = (CellValidation) objects.elementAt(i);
            if (cv == null)
                continue;
            removeIfInRows(sRow, num, cv, i);
            if (objects.isEmpty())
                break;
        }
    }

    /**
     * 向上移动
     */
    private void shiftUpRanges(CellRange[] selection, CompoundEdit edit) {
        // For each selection, runs the shift-up delete over its block.
        CellRange o;
        for (int t = 0; t < selection.length; t++) {
            o = selection[t];
            deleteCellsUp(o.getStartRow(), o.getStartColumn(), o.getRowCount(), o.getColumnCount(), edit);
        }
    }

    /**
     * 向上移动
     */
    public void deleteCellsUp(int sRow, int sCol, int nRow, int nCol, CompoundEdit edit) {
        // Records the undo snapshot first, then mutates through deleteCellsShiftUp, which records
        // nothing itself.
        if (objects == null)
            return;
        if (edit != null)
            edit.addEdit(new ValidationListEdit(this, this));
        deleteCellsShiftUp(sRow, sCol, nRow, nCol, edit);
    }

    /**
     * 向左移动
     */
    private void cutRanges(CellRange[] selection, CompoundEdit edit) {
        // For each selection, runs the shift-left delete over its block.
        CellRange o;
        for (int t = 0; t < selection.length; t++) {
            o = selection[t];
            deleteCellsLeft(o.getStartRow(), o.getStartColumn(), o.getRowCount(), o.getColumnCount(), edit);
        }
    }

    /**
     * 向左移动
     */
    private void deleteCellsLeft(int sRow, int sCol, int nRow, int nCol, CompoundEdit edit) {
        // Records the undo snapshot first, then delegates to deleteCellsShiftLeft.
        if (objects == null)
            return;
        if (edit != null)
            edit.addEdit(new ValidationListEdit(this, this));
        deleteCellsShiftLeft(sRow, sCol, nRow, nCol, edit);
    }

    /**
     * 向上移动
     */
    private void deleteCellsShiftUp(int sRow, int sCol, int nRow, int nCol, CompoundEdit edit) {
        // The clone only fixes the starting size. Reads and removals go to objects at index i
        // while walking downward, so lower indices stay valid. Entries inside the block are
        // dropped. Entries in the block's columns below it move up by nRow; for example, sRow 2
        // and nRow 3 give eRow 4, and an entry at row 7 goes to row 4.
        Vector vect = (Vector) objects.clone();
        CellValidation cv;
        int eRow = (sRow + nRow) - 1;
        int eCol = (sCol + nCol) - 1;
        CellRange rc = new CellRange(sRow, sCol, eRow, eCol);
        for (int i = vect.size() - 1; i >= 0; i--) {
            cv = (CellValidation) objects.get(i);
            int row = cv.getRow();
            int col = cv.getColumn();
            if (rc.contains(row, col)) {
                objects.remove(i);
            } else {
                if (col >= sCol && col <= eCol && row > eRow) {
                    cv.setRow(row - nRow);
                    offsetRule(cv.getRule(), -nRow, 0);

                }
            }
        }
    }

    /**
     * 向左移动
     */
    public void deleteCellsShiftLeft(int sRow, int sCol, int nRow, int nCol, CompoundEdit edit) {
        // The column counterpart of deleteCellsShiftUp. Entries inside the block are dropped, and
        // entries in the block's rows right of it move left by nCol; for example, sCol 1 and nCol
        // 2 give eCol 2, and an entry at column 6 goes to column 4.
        Vector vect = (Vector) objects.clone();
        CellValidation cv;
        int eRow = (sRow + nRow) - 1;
        int eCol = (sCol + nCol) - 1;
        CellRange rc = new CellRange(sRow, sCol, eRow, eCol);
        for (int i = vect.size() - 1; i >= 0; i--) {
            cv = (CellValidation) objects.elementAt(i);
            int row = cv.getRow();
            int col = cv.getColumn();
            if (rc.contains(row, col)) {
                objects.remove(i);
            } else if (row >= sRow && row <= eRow && col > eCol) {
                cv.setColumn(col - nCol);
                offsetRule(cv.getRule(), 0, -nCol);
            }
        }
    }

    /**
     * 向下移动
     */
    public void insertCellsDown(int sRow, int sCol, int nRow, int nCol, CompoundEdit edit) {
        // Moves down by nRow only the entries whose row lies in sRow..eRow and whose column lies
        // right of eCol; every other entry keeps its place. No undo is recorded here, so callers
        // snapshot first, as shiftCellsDown does.
        Vector vect = (Vector) objects.clone();
        CellValidation cv;
        int eRow = (sRow + nRow) - 1;
        int eCol = (sCol + nCol) - 1;
        for (int i = vect.size() - 1; i >= 0; i--) {
            cv = (CellValidation) objects.elementAt(i);
            int row = cv.getRow();
            int col = cv.getColumn();
            if (row >= sRow && row <= eRow && col > eCol) {
                cv.setRow(row + nRow);
                offsetRule(cv.getRule(), nRow, 0);
            }
        }
    }

    /**
     * 向右移动
     */
    public void insertCellsRight(int sRow, int sCol, int nRow, int nCol, CompoundEdit edit) {
        // Moves right by nCol the entries whose column lies in sCol..eCol and whose row is at or
        // below sRow. For example, sCol 2 and nCol 3 move an entry at (5, 3) to (5, 6). No undo is
        // recorded here.
        Vector vect = (Vector) objects.clone();
        CellValidation cv;
        int eRow = (sRow + nRow) - 1;
        int eCol = (sCol + nCol) - 1;
        for (int i = vect.size() - 1; i >= 0; i--) {
            cv = (CellValidation) objects.elementAt(i);
            int row = cv.getRow();
            int col = cv.getColumn();
            if (col >= sCol && col <= eCol && row >= sRow) {
                cv.setColumn(col + nCol);
                offsetRule(cv.getRule(), 0, nCol);
            }
        }
    }

    /**
     * 插入列时右移
     */
    private void shiftColumnIfAfter(int sCol, int num, CellValidation cv, CompoundEdit edit) {
        // An entry at or right of sCol moves right by num only if it stays within MAX_COL;
        // otherwise it keeps its column. For example, with num 2 an entry at column 16382 would
        // reach 16384 and so stays. The per-entry undo edit is recorded before the change.
        if (cv.getColumn() >= sCol && cv.getColumn() + num <= MAX_COL) {
            if (edit != null)
                edit.addEdit(new CellValidationEdit(this, cv));
            cv.setColumn(cv.getColumn() + num);
        }
    }

    /**
     * 插入行时下移
     */
    private void shiftRowIfAfter(int sRow, int num, CellValidation cv, CompoundEdit edit, int flag) {
        // Same rule for rows against MAX_ROW. A per-entry undo edit is recorded only when flag is
        // 2, which is what insertRows passes.
        if (cv.getRow() >= sRow && cv.getRow() + num <= MAX_ROW) {
            if (flag == 2 && edit != null)
                edit.addEdit(new CellValidationEdit(this, cv));
            cv.setRow(cv.getRow() + num);
        }
    }

    /**
     * 插入列
     */
    private void shiftRightRanges(CellRange[] selection, CompoundEdit edit) {
        // For each selection, inserts columns at its start column by its column count.
        CellRange o;
        for (int t = 0; t < selection.length; t++) {
            o = selection[t];
            insertColumns(o.getStartColumn(), o.getColumnCount(), edit);
        }
    }

    /**
     * 插入列
     */
    private void insertColumns(int sCol, int num, CompoundEdit edit) {
        // Records no list snapshot; undo comes from the per-entry edits in shiftColumnIfAfter.
        // Only positions change here, and rule formulas are left as they are.
        CellValidation cv;
        if (objects == null)
            return;

        for (int i = objects.size() - 1; i >= 0; i--) {
            cv = (CellValidation) objects.elementAt(i);
            if (cv == null)
                continue;
            shiftColumnIfAfter(sCol, num, cv, edit);
        }
    }

    /**
     * 向右移动
     */
    private void removeRowRanges(CellRange[] selection, CompoundEdit edit) {
        // For each selection, applies insertCellsRight over its block through shiftCellsRight.
        CellRange o;
        for (int t = 0; t < selection.length; t++) {
            o = selection[t];
            shiftCellsRight(o.getStartRow(), o.getStartColumn(), o.getRowCount(), o.getColumnCount(), edit);
        }
    }

    /**
     * 向右移动
     */
    private void shiftCellsRight(int sRow, int sCol, int nRow, int nCol, CompoundEdit edit) {
        // Returns on a null list, then delegates without recording a list snapshot of its own.
        if (objects == null)
            return;
        insertCellsRight(sRow, sCol, nRow, nCol, edit);
    }

    /**
     * 插入行
     */
    private void shiftRowRanges(CellRange[] selection, CompoundEdit edit) {
        // For each selection, inserts rows at its start row by its row count.
        CellRange o;
        for (int t = 0; t < selection.length; t++) {
            o = selection[t];
            insertRows(o.getStartRow(), o.getRowCount(), edit);
        }
    }

    /**
     * 插入行
     */
    private void insertRows(int sRow, int num, CompoundEdit edit) {
        // Both a null list and an empty list return at once. Each entry is then shifted through
        // shiftRowIfAfter, which records its own undo edit.
        CellValidation cv;
        if (objects == null || objects.size() == 0)
            return;

        for (int i = objects.size() - 1; i >= 0; i--) {
            cv = (CellValidation) objects.elementAt(i);
            if (cv == null)
                continue;

            shiftRowIfAfter(sRow, num, cv, edit, 2);
        }
    }

    /**
     * 向下移动
     */
    private void shiftLeftRanges(CellRange[] selection, CompoundEdit edit) {
        // For each selection, applies insertCellsDown over its block through shiftCellsDown.
        CellRange o;
        for (int t = 0; t < selection.length; t++) {
            o = selection[t];
            shiftCellsDown(o.getStartRow(), o.getStartColumn(), o.getRowCount(), o.getColumnCount(), edit);
        }
    }

    /**
     * 向下移动
     */
    private void shiftCellsDown(int sRow, int sCol, int nRow, int nCol, CompoundEdit edit) {
        // Records the list snapshot, then delegates to insertCellsDown.
        if (objects == null)
            return;
        if (edit != null)
            edit.addEdit(new ValidationListEdit(this, this));
        insertCellsDown(sRow, sCol, nRow, nCol, edit);

    }

    /**
     * 按行列偏移复制数据验证规则
     */
    private ValidationRule offsetRule(ValidationRule validationRule, int rOff, int cOff) {
        // Builds and returns a clone whose SheetStorage formulas are shifted by rOff rows and cOff
        // columns through CellDrawing.shiftBy; non-SheetStorage formulas are carried over by the
        // clone. For example, rOff 1 and cOff 0 move every reference one row down. The result has
        // to be stored by the caller to take effect.
        Object o = validationRule.getFormula1();
        Object obj = validationRule.getFormula2();
        ValidationRule va = (ValidationRule) validationRule.clone();
        if (o != null && o instanceof SheetStorage) {
            o = CellDrawing.shiftBy((SheetStorage) o, rOff, cOff, null);
            va.setMinimum(o);
        }
        if (obj != null && obj instanceof SheetStorage) {
            obj = CellDrawing.shiftBy((SheetStorage) obj, rOff, cOff, null);
            va.setMaximum(obj);
        }
        return va;
    }

    /**
     * Reads the previously saved id array from sheet value (210, 19) and saves each entry through
     * cv.save to get its id. It stores the new array, or null when the list is empty or missing.
     * Each old id absent from the new array has its sheet object removed, together with the object
     * whose Integer id sits in slot 5 of its info.
     */
    @Override
    public void markFlags(int[] oldObjs, boolean[][] needRP) {
        int[] ohid = (int[]) sheet.getValue(210, 19);
        int[] tmp = null;
        if (objects != null && objects.size() != 0) {
            SpreadsheetView view = sheet.getSheet();
            int stmId = sheet.getIndex();
            tmp = new int[objects.size()];
            // Walks from the last entry down, so tmp[i] holds the saved id of objects[i].
            int i = objects.size();
            while (i-- > 0) {
                final CellValidation cv = (CellValidation) objects.get(i);
                tmp[i] = cv.save(sheet.getDoors());
                // Reference marking runs only when the caller passes a needRP grid, and only for
                // formulas held as CellValue.
                if (needRP != null) {
                    ValidationRule rule = cv.getRule();
                    if (rule != null) {
                        Object f = rule.getFormula1();
                        if (f instanceof CellValue)
                            CellDrawing.markReferences(((CellValue) f).getItems(), view, stmId, needRP, null);
                        f = rule.getFormula2();
                        if (f instanceof CellValue)
                            CellDrawing.markReferences(((CellValue) f).getItems(), view, stmId, needRP, null);
                    }
                }
            }
            sheet.setValue(210, 19, tmp);
        } else {
            sheet.setValue(210, 19, null);
        }
        if (ohid != null) {
            // Linear search of each old id in the new array, so cost grows with the product of the
            // two lengths.
            for (int l : ohid) {
                boolean boo = true;

                if (tmp != null) {
                    for (int id : tmp) {
                        if (l == id) {
                            boo = false;
                            break;
                        }
                    }
                }
                if (boo) {
                    Object[] o = sheet.getObjectInfo(l);
                    // Slot 5 is used only when the info array has more than five elements.
                    if (o != null && o.length > 5) {
                        sheet.removeObject((Integer) o[5]);
                    }
                    sheet.removeObject(l);
                }
            }
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * The key this layer is found by: the methods of this class that look for a layer pass 42 to
     * getOperations.
     */
    @Override
    public int getLayoutMode() {
        return 42;
    }

    /**
     * Replaces the list reference without copying it and marks the sheet dirty with flag 262144.
     * addValidation and clearRange call it after they mutate the list.
     */
    public void setObjects(Vector objs) {
        objects = objs;
        sheet.markDirty(262144L);
    }

    /**
     * Returns the live list, not a copy. pasteFromSheet, pasteRange, adjustSourceRules and
     * moveValidations read or change another layer's entries through it.
     */
    public Vector getObjects() {
        return objects;
    }

    /**
     * 增加数据验证
     */
    public void addValidation(int row, int col, int rows, int cols, ValidationRule rule, CompoundEdit edit, String prompt, Vector modelVector) {
        // Counts the new cells plus the existing entries, and shows a message when the total
        // exceeds 10000 but still continues; for example, 100 rows by 101 columns gives 10100.
        // Each cell gets its own entry, and all of them share the same rule, prompt and model
        // vector. An existing entry at a cell is replaced.
        int size = rows * cols + (objects == null ? 0 : objects.size());
        if (size > 10000)
            MessageBox.show("");

        if (objects == null)
            objects = new Vector();

        if (edit != null)
            edit.addEdit(new ValidationListEdit(this, this));

        for (int r = row; r < row + rows; r++) {
            for (int c = col; c < col + cols; c++) {
                CellValidation cv = new CellValidation(r, c, rule, prompt, modelVector);
                putValidation(objects, sheet, cv);
            }
        }

        setObjects(objects);
    }

    /**
     * 将数据验证put到vector中
     */
    public Vector putValidation(Vector vector, SheetModel2 sule, CellValidation cv) {
        // Looks from the end for an entry at the same row and column. It replaces that slot in
        // place, or appends when there is none, so a list with unique positions stays unique. It
        // returns the same vector it was given.
        int size = vector.size();
        if (size == 0) {
            vector.addElement(cv);
            return vector;
        }
        int row = cv.getRow();
        int col = cv.getColumn();
        boolean add = true;
        for (int i = size - 1; i >= 0; i--) {
            CellValidation cval = (CellValidation) vector.elementAt(i);
            int r = cval.getRow();
            int c = cval.getColumn();
            if (r == row && c == col) {
                vector.set(i, cv);
                add = false;
                break;
            }
        }

        if (add)
            vector.addElement(cv);

        return vector;
    }

    /**
     * 取出指定位置的数据验证
     */
    public CellValidation getValidation(int row, int col) {
        // Linear scan from the front, returning the first entry whose isAt matches. Null slots are
        // skipped, and a missing or empty list gives null.
        if (objects == null)
            return null;
        int size = objects.size();
        if (size == 0)
            return null;
        int i = 0;
        while (i < size) {
            final CellValidation cv = (CellValidation) objects.elementAt(i);
            if (cv != null) {
                if (cv.isAt(row, col))
                    return cv;
            }
            i++;
        }
        return null;
    }

    /**
     * 取出指定位置的数据验证规则
     */
    public ValidationRule findRule(int row, int col) {
        // Passes shift false, so the caller gets the entry's own rule object, not an adjusted
        // copy.
        CellValidation cv = getValidation(row, col);
        return cv != null ? getRuleAt(row, col, cv, false) : null;
    }

    /**
     * 取出指定位置的数据验证规则
     */
    public ValidationRule getRuleAt(int row, int col, CellValidation cv, boolean shift) {
        // With shift false it returns the stored rule itself, not a copy. With shift true it
        // returns a clone, and when (row, col) differs from the entry's anchor, the SheetStorage
        // formulas are moved by the difference; for example, an anchor at (2, 3) asked for (5, 3)
        // gives dr 3 and dc 0.
        ValidationRule rule = cv.getRule();
        if (!shift)
            return rule;

        ValidationRule r = (ValidationRule) rule.clone();
        int r1 = cv.getRow();
        int c1 = cv.getColumn();
        if ((row == r1) && (col == c1)) {
            return r;
        }

        Object obj = r.getFormula1();
        if (obj instanceof SheetStorage) {
            obj = adjustFormula(sheet, (SheetStorage) obj, r1, c1, row - r1, col - c1);
            r.setMinimum(obj);
        }

        Object obj1 = r.getFormula2();
        if (obj1 instanceof SheetStorage) {
            obj1 = adjustFormula(sheet, (SheetStorage) obj1, r1, c1, row - r1, col - c1);
            r.setMaximum(obj1);
        }

        return r;
    }

    /**
     * 按偏移量调整数据验证公式
     */
    public Object adjustFormula(SheetModel2 model, SheetStorage storage, int row, int col, int dr, int dc) {
        // Always passes excel7 false and sm true.
        return adjustAndEvaluate(model, storage, row, col, dr, dc, false, true);
    }

    /**
     * Shifts the formula by (dr, dc) relative to (row, col). When the formula nesting level is 0,
     * it gets an evaluator for the view and stores the value computed at the target cell; for
     * example, row 2 with dr 3 evaluates at row 5. At other levels the value is left as the shift
     * produced it.
     */
    public SheetStorage adjustAndEvaluate(SheetModel2 model, SheetStorage storage, int row, int col, int dr, int dc, boolean excel7, boolean sm) {
        storage = CellDrawing.shiftFormula(storage, dr, dc, model, row, col, excel7, sm);
        if (SheetFormulaUtil.getLevel() == 0) {
            CalcFactory.getEvaluator(model.getSheet(), model.getSheet().getWindow());
            storage.setValue(CellEvaluator.computeValue(storage, model, row + dr, col + dc));
        }
        return storage;
    }

    /**
     * 增加数据验证
     */
    public void appendValidation(CellValidation cv) {
        // Appends with no position check, no undo and no dirty mark, so the caller must keep
        // positions unique if that matters.
        if (objects == null) {
            objects = new Vector();
        }
        objects.add(cv);
    }

    /**
     * 删除数据验证
     */
    public void removeValidation(CellValidation cv, CompoundEdit edit) {
        // Removes by equality. The undo edit, with mode 2, is recorded whenever edit is given,
        // even if the list was null.
        if (objects != null) {
            objects.remove(cv);
        }
        if (edit != null) {
            edit.addEdit(new CellValidationEdit(this, this, cv, 2));
        }
    }

    /**
     * 删除数据验证区域
     */
    public void removeValidations(int sRow, int sCol, int num, int nCol) {
        // Records no undo and calls no dirty mark; clearRange is the variant that records both.
        if (objects != null)
            removeInRange(objects, sheet, sRow, sCol, num, nCol);
    }

    /**
     * 删除数据验证
     */
    private Vector removeInRange(Vector vector, SheetModel2 model, int sRow, int sCol, int nRow, int nCol) {
        // The rectangle covers rows sRow..sRow+nRow-1 and columns sCol..sCol+nCol-1, inclusive;
        // for example, (1, 1, 2, 3) covers rows 1-2 and columns 1-3. Entries inside it are removed
        // while walking downward, and the same vector is returned.
        int size = vector.size();
        if (size == 0)
            return vector;
        CellRange rc = new CellRange(sRow, sCol, sRow + nRow - 1, sCol + nCol - 1);
        for (int i = size - 1; i >= 0; i--) {
            CellValidation cv = (CellValidation) vector.get(i);
            int r1 = cv.getRow();
            int c1 = cv.getColumn();
            if (rc.contains(r1, c1)) {
                vector.remove(i);
            }
        }
        return vector;
    }

    /**
     * Handles the last selection first. Each clearRange call records its own undo snapshot.
     */
    private void removeCoveredRanges(CellRange[] selection, CompoundEdit edit) {
        for (int i = selection.length - 1; i >= 0; i--) {
            CellRange rg = selection[i];
            clearRange(rg.getStartRow(), rg.getStartColumn(), rg.getRowCount(), rg.getColumnCount(), edit);
        }
    }

    /**
     * 删除数据验证区域
     */
    public void clearRange(int row, int col, int rows, int cols, CompoundEdit edit) {
        // Snapshot, then removal, then setObjects, so the dirty flag is raised even when no entry
        // was inside the range.
        if (objects == null)
            return;
        if (edit != null)
            edit.addEdit(new ValidationListEdit(this, this));
        removeInRange(objects, sheet, row, col, rows, cols);
        setObjects(objects);
    }

    /**
     * 粘贴时删除数据验证 先清空对应位置的数据验证 再进行复制
     */
    private void pasteToSheets(CellRange[] selection, SheetModel2[] models, CellRange[] oldRav, int type, boolean op, CompoundEdit edit) {
        // Each model in models is passed to pasteFromSheet as the sheet whose layer supplies the
        // entries. selection[t] is paired with oldRav[t], so oldRav must have at least as many
        // elements as selection.
        if (models == null)
            return;
        int num = models.length;
        SheetModel2 smodel;
        int nu;
        for (int j = 0; j < num; j++) {
            smodel = models[j];
            nu = selection.length;
            for (int t = 0; t < nu; t++) {
                pasteFromSheet(selection[t], smodel, oldRav[t], type, op, edit);
            }
        }
    }

    /**
     * 删除然后粘贴
     */
    private void pasteFromSheet(CellRange newRange, SheetModel2 smodel, CellRange oldRange, int type, boolean op, CompoundEdit edit) {
        // Stops when the view's check for code 111 on the target returns anything, and only paste
        // modes 0, 5 and 6 go on. The target is cleared first unless source and target are on the
        // same sheet and overlap.
        Object object = sheet.getSheet().getCellValueChecked(sheet, newRange, 111, false);
        if (object != null) {
            return;
        }
        if (smodel == null)
            return;
        if (!(type == 0 || type == 5 || type == 6))
            return;
        boolean inOne = smodel == this.sheet;
        // Both rectangles use row as x and column as y, so the intersection test stays consistent;
        // the entry bounds later use the opposite axes.
        Rectangle old = new Rectangle(newRange.getStartRow(), newRange.getStartColumn(), newRange.getRowCount(), newRange.getColumnCount());
        if (!inOne || !old.intersects(oldRange.getStartRow(), oldRange.getStartColumn(), oldRange.getRowCount(), oldRange.getColumnCount())) {
            clearRange(newRange.getStartRow(), newRange.getStartColumn(), newRange.getRowCount(), newRange.getColumnCount(), edit);
        }
        ObjectLayer layer = (ObjectLayer) smodel.getOperations(42);
        Vector obj = null;
        if (layer != null) {
            obj = layer.getObjects();
        }
        if (obj == null)
            return;
        if (edit != null)
            edit.addEdit(new ValidationListEdit(this, this));
        int sROW = oldRange.getStartRow();
        int sCOL = oldRange.getStartColumn();
        int aROW = oldRange.getRowCount();
        int aCOL = oldRange.getColumnCount();
        int tROW = newRange.getStartRow();
        int tCOL = newRange.getStartColumn();
        int gROW = newRange.getRowCount();
        int gCOL = newRange.getColumnCount();
        // Tile counts: how many copies of the source fit into the target. With op, the source's
        // width and height swap; for example, a source of 2 rows by 3 columns and a target of 6
        // rows by 3 columns give rnum 3 and cnum 1 when op is false.
        int rnum = op ? gROW / aCOL : gROW / aROW;
        int cnum = op ? gCOL / aROW : gCOL / aCOL;
        SpreadsheetView toView = sheet.getSheet();
        SpreadsheetView sView = smodel.getSheet();
        int size = obj.size();
        for (int t = 0; t < size; t++) {
            final CellValidation cv = (CellValidation) obj.get(t);
            Rectangle r = cv.getBounds();
            // Entry bounds use x as column and y as row. The intersection clips the entry to the
            // source, and an empty result means the entry lies outside the source.
            Rectangle r1 = SwingUtilities.computeIntersection(sCOL, sROW, aCOL, aROW, (Rectangle) r.clone());
            if (r1.width == 0 || r1.height == 0)
                continue;
            // An entry spanning the whole source while tiling is needed becomes one entry sized to
            // the whole target. rnum and cnum reset to 1, and those reset values stay in effect
            // for the entries handled after it.
            if (!((rnum == 1 && cnum == 1) || r.x > sCOL || r.y > sROW || r.x + r.width < sCOL + aCOL || r.y + r.height < sROW + aROW)) {
                r1.width = gCOL;
                r1.height = gROW;
                rnum = 1;
                cnum = 1;
            } else if (!(cnum == 1 || r.x > sCOL || r.x + r.width < sCOL + aCOL)) {
                r1.width = gCOL;
                cnum = 1;
            } else if (!(rnum == 1 || r.y > sROW || r.y + r.height < sROW + aROW)) {
                r1.height = gROW;
                rnum = 1;
            } else if (op) {
                // 宽高互换
                int dd = r1.width;
                // For a transposed paste of a partial entry, its width and height trade places.
                r1.width = r1.height;
                r1.height = dd;
            }

            for (int i = 0; i < rnum; i++) {
                for (int j = 0; j < cnum; j++) {
                    int newx;
                    int newy;
                    // newx and newy are the row and column offsets from the source start to tile
                    // (i, j). For example, tROW 10, sROW 2, aROW 2 and i 1 give newx 10, so a
                    // clipped row r1.y of 3 lands on row 13.
                    if (!op) {
                        newx = (tROW + i * aROW) - sROW;
                        newy = (tCOL + j * aCOL) - sCOL;
                    } else {

                        // In the transposed case the tile step uses the other dimension, and the
                        // clipped x and y trade roles when forming the target offsets.
                        int srcx = tROW + i * aCOL + r1.x - sCOL;
                        int srcy = tCOL + j * aROW + r1.y - sROW;
                        newx = srcx - r1.y; // y,x对调
                        newy = srcy - r1.x;
                    }
                    // The clone is edited so the source entry keeps its rule. Each formula is
                    // first announced to the view through fireFullAction, then moved from the
                    // entry's original anchor to its new anchor.
                    CellValidation nncv = (CellValidation) cv.clone();
                    ValidationRule rule = nncv.getRule();
                    SheetModel2[] model = new SheetModel2[1];
                    model[0] = this.sheet;
                    SheetModel2[] model1 = new SheetModel2[1];
                    model1[0] = smodel;
                    Object obj1 = rule.getFormula1();
                    if (obj1 instanceof SheetStorage) {
                        toView.fireFullAction(model, new CellRange[]{newRange}, model1, new CellRange[]{oldRange}, rule.getFormula1(), 111, false, edit);
                        Object o = CellDrawing.shiftCells(toView, sView, (SheetStorage) rule.getFormula1(), this.sheet, smodel, r.y, r.x, newx + r1.y - r.y, newy + r1.x - r.x, true);
                        rule.setMinimum(o);
                    }
                    obj1 = rule.getFormula2();
                    if (obj1 instanceof SheetStorage) {
                        toView.fireFullAction(model, new CellRange[]{newRange}, model1, new CellRange[]{oldRange}, rule.getFormula2(), 111, false, edit);
                        Object o = CellDrawing.shiftCells(toView, sView, (SheetStorage) rule.getFormula2(), this.sheet, smodel, r.y, r.x, newx + r1.y - r.y, newy + r1.x - r.x, true);
                        rule.setMaximum(o);
                    }
                    // Passes a null edit: undo for these additions relies on the snapshot taken
                    // before the tile loop.
                    addValidation(r1.y + newx, r1.x + newy, r1.height, r1.width, rule, null, nncv.getPrompt(), new Vector());
                }
            }
        }
    }

    /**
     * 粘贴单元格区域时复制或移动数据验证
     */
    private void pasteRange(CellRange newRange, SheetModel2 smodel, CellRange oldRange, CompoundEdit edit) {
        // Stops when the view's check for code 111 on the target returns anything.
        Object client = sheet.getSheet().getCellValueChecked(sheet, newRange, 111, false);
        if (client != null) {
            return;
        }
        int sROW = oldRange.getStartRow();
        int sCOL = oldRange.getStartColumn();
        int aROW = oldRange.getRowCount();
        int aCOL = oldRange.getColumnCount();
        int tROW = newRange.getStartRow();
        int tCOL = newRange.getStartColumn();
        int gROW = newRange.getRowCount();
        int gCOL = newRange.getColumnCount();
        // A copy of the entire sheet onto an entire-sheet target clears the target, installs a
        // deep copy of the source layer's list, and then clears the source layer's entries over
        // the source range.
        if (aROW == 1048576 && aCOL == 16384 && aROW == gROW && aCOL == gCOL) {
            // 针对全选复制的处理
            if (edit != null)
                edit.addEdit(new ValidationListEdit(this, this));
            clearRange(tROW, tCOL, gROW, gCOL, null);
            ObjectLayer layer = (ObjectLayer) smodel.getOperations(42);
            if (layer != null) {
                Vector currentv = layer.getObjects();
                currentv = (Vector) SheetUtils.deepCopy(currentv);
                setObjects(currentv);
                layer.clearRange(sROW, sCOL, aROW, aCOL, edit);
            }
            return;
        }

        // When source and target share a sheet and overlap, the target is not cleared first, since
        // it may still hold entries about to be moved.
        boolean inOne = smodel == sheet;
        Rectangle old = new Rectangle(tROW, tCOL, gROW, gCOL);
        if (!inOne || !old.intersects(sROW, sCOL, aROW, aCOL)) {
            clearRange(tROW, tCOL, gROW, gCOL, edit);
        }

        // Rules are rewritten on the source layer's entries before moveValidations relocates those
        // same entries, so the formulas already match the new positions.
        adjustSourceRules(newRange, smodel, oldRange, edit);
        moveValidations(smodel, sheet, sROW, sCOL, tROW, tCOL, gROW, gCOL, edit);
    }

    /**
     * 按目标位置调整源表数据验证规则中的公式
     */
    private void adjustSourceRules(CellRange newRange, SheetModel2 smodel, CellRange oldRange, CompoundEdit edit) {
        // Rewrites the formulas of every entry in the source layer in place, by the offset from
        // oldRange's start to newRange's start. moveFormula is used only when the layer holds a
        // single entry and it lies inside oldRange; otherwise shiftCells is used. Formula1 is
        // anchored at the entry's cell and formula2 at oldRange's start.
        if (smodel == null)
            return;
        SpreadsheetView sView = smodel.getSheet();
        SpreadsheetView toView = sheet.getSheet();
        boolean changed = false;
        ObjectLayer layer = (ObjectLayer) smodel.getOperations(42);
        if (layer == null)
            return;
        Vector obj = layer.getObjects();
        if (obj == null)
            return;
        int size = obj.size();
        if (size == 0)
            return;
        ValidationListEdit ed = null;
        if (edit != null) {
            ed = new ValidationListEdit(this, layer);
        }
        for (int i = 0; i < size; i++) {
            final CellValidation cv = (CellValidation) obj.get(i);
            ValidationRule rule = cv.getRule();
            int sROW = cv.getRow();
            int sCOL = cv.getColumn();
            Object obj1 = rule.getFormula1();
            if (obj1 instanceof SheetStorage) {
                if (oldRange.contains(new CellRange(sROW, sCOL, sROW, sCOL)) && size == 1) {
                    Object o = CellDrawing.moveFormula(toView, sView, (SheetStorage) rule.getFormula1(), sheet, smodel, sROW, sCOL, newRange.getStartRow() - oldRange.getStartRow(), newRange.getStartColumn() - oldRange.getStartColumn(), true);
                    rule.setMinimum(o);
                } else {
                    Object o = CellDrawing.shiftCells(toView, sView, (SheetStorage) rule.getFormula1(), sheet, smodel, sROW, sCOL, newRange.getStartRow() - oldRange.getStartRow(), newRange.getStartColumn() - oldRange.getStartColumn(), true);
                    rule.setMinimum(o);
                }
            }
            obj1 = rule.getFormula2();
            if (obj1 instanceof SheetStorage) {
                if (oldRange.contains(new CellRange(sROW, sCOL, sROW, sCOL)) && size == 1) {
                    Object o = CellDrawing.moveFormula(toView, sView, (SheetStorage) rule.getFormula2(), sheet, smodel, oldRange.getStartRow(), oldRange.getStartColumn(), newRange.getStartRow() - oldRange.getStartRow(), newRange.getStartColumn() - oldRange.getStartColumn(), true);
                    rule.setMaximum(o);
                } else {
                    Object o = CellDrawing.shiftCells(toView, sView, (SheetStorage) rule.getFormula2(), sheet, smodel, oldRange.getStartRow(), oldRange.getStartColumn(), newRange.getStartRow() - oldRange.getStartRow(), newRange.getStartColumn() - oldRange.getStartColumn(), true);
                    rule.setMaximum(o);
                }
            }
        }
        if (changed) {
            if (edit != null) {
                edit.addEdit(ed);
            }
            layer.setObjects(obj);
        }
    }

    /**
     * Entries inside the source block of gROW by gCOL cells at (sROW, sCOL) move by rOff and cOff
     * and are appended to this layer. For example, sROW 2 and tROW 5 give rOff 4, so an entry at
     * row 3 goes to row 7. Every index is removed from vc whether it matched or not, and vc then
     * becomes the source layer's list.
     */
    private void moveValidations(SheetModel2 smodel, SheetModel2 tmodel, int sROW, int sCOL, int tROW, int tCOL, int gROW, int gCOL, CompoundEdit edit) {
        ObjectLayer layer = (ObjectLayer) smodel.getOperations(42);
        Vector obj = null;
        if (layer != null)
            obj = layer.getObjects();
        CellRange rs = new CellRange(sROW, sCOL, sROW + gROW - 1, sCOL + gCOL - 1);
        CellRange rt = new CellRange(tROW, tCOL, tROW + gROW - 1, tCOL + gCOL - 1);
        int rOff = tROW - sROW + 1;
        int cOff = tCOL - sCOL + 1;
        if (obj == null)
            return;
        edit.addEdit(new ValidationListEdit(this, this));
        if (smodel != tmodel)
            edit.addEdit(new ValidationListEdit(this, layer));
        Vector vc = (Vector) obj.clone();
        Vector vl = new Vector();
        for (int i = vc.size() - 1; i >= 0; i--) {
            final CellValidation cv = (CellValidation) vc.get(i);
            int sr = cv.getRow();
            int sc = cv.getColumn();
            if (rs.contains(sr, sc)) {
                vl.add(cv);
            }
            vc.remove(i);
        }
        if (!vl.isEmpty()) {
            for (Iterator iter = vl.iterator(); iter.hasNext(); ) {
                CellValidation cv = (CellValidation) iter.next();
                cv.setRow(cv.getRow() + rOff);
                cv.setColumn(cv.getColumn() + cOff);
                objects.add(cv);
            }
        }
        layer.setObjects(vc);
    }

    /**
     * 设置数据验证的位置并加入列表
     */
    private Vector placeAt(Rectangle sRect, int rowdist, int coldist, CellValidation cv, Vector v) {
        // x is taken as the column and y as the row when setting the entry's new position; a null
        // list is created before the entry is added.
        if (v == null)
            v = new Vector();
        cv.setRow(sRect.y + rowdist);
        cv.setColumn(sRect.x + coldist);
        v.add(cv);
        return v;
    }

    /**
     * Handles the last range first, splitting entries against each range in turn.
     */
    private void clearRanges(CellRange[] srcRanges, CompoundEdit edit) {
        for (int i = srcRanges.length - 1; i >= 0; i--) {
            CellRange rg = srcRanges[i];
            splitValidations(rg.getStartRow(), rg.getStartColumn(), rg.getRowCount(), rg.getColumnCount(), edit);
        }
    }

    /**
     * 按指定区域拆分数据验证
     */
    private void splitValidations(int row, int col, int rows, int cols, CompoundEdit edit) {
        // Splits entries against the range: a covered entry is removed and released from the doors
        // store. A copy anchored at the range's top-left is kept when the entry was the top-left,
        // and also when a range recorded by collectDataRanges lies inside this range. ranges is
        // reset here, so each prepare and main pair starts fresh.
        if (objects == null || objects.size() == 0)
            return;
        ValidationListEdit ed = null;
        if (edit != null) {
            ed = new ValidationListEdit(this, this);
        }
        boolean changed = false;

        boolean isContain = false;
        if (ranges != null) {
            for (Iterator iter = ranges.iterator(); iter.hasNext(); ) {
                CellRange src = (CellRange) iter.next();
                CellRange rg = new CellRange(row, col, row + rows - 1, col + cols - 1);
                if (rg.contains(src)) {
                    isContain = true;
                    break;
                }
            }
        }

        ranges = new Vector();
        // Walks downward, so the entries appended at the end during the loop are never revisited.
        for (int i = objects.size(); i-- > 0; ) {
            CellValidation cv = (CellValidation) objects.get(i);
            int sROW = cv.getRow();
            int sCOL = cv.getColumn();

            // Both rectangles use x as the column and y as the row, and the entry is a single
            // cell.
            Rectangle newRange = new Rectangle(col, row, cols, rows);
            Rectangle oriRange = new Rectangle(sCOL, sROW, 1, 1);
            // If the range fits inside the entry's single cell, the whole method returns, with no
            // undo recorded for changes already made.
            if (oriRange.contains(newRange))
                return;
            Rectangle[] ses = SwingUtilities.computeDifference(oriRange, newRange);
            int size = ses.length;
            if (size == 0) {
                if (newRange.contains(oriRange)) {
                    changed = true;
                    // For example, with a range of rows 2-4 in column 1, the entry at (2, 1) is
                    // recreated in place with a zero offset.
                    if (sROW == row && sCOL == col) {
                        ValidationRule rule = (ValidationRule) cv.getRule().clone();
                        rule = offsetRule(rule, row - sROW, col - sCOL);
                        objects.add(new CellValidation(row, col, rule, cv.getPrompt(), cv.getModels()));
                    }
                    // An entry at (3, 1) in that range is recreated at (2, 1) with its formulas
                    // shifted one row up only when isContain is set.
                    if (isContain) {
                        ValidationRule newRule = (ValidationRule) cv.getRule().clone();
                        newRule = offsetRule(newRule, row - sROW, col - sCOL);
                        objects.add(new CellValidation(row, col, newRule, cv.getPrompt(), cv.getModels()));
                    }
                    objects.remove(cv);
                    cv.delete(sheet.getDoors());
                }
                continue;
            }
            // Each leftover piece of the entry cell gets a new entry whose rule is shifted from
            // the old anchor to the piece's origin.
            changed = true;
            // 1,将不在原始区域的数据验证区域，新增数据验证,数据调整
            for (int j = 0; j < size; j++) {
                Rectangle aRect = ses[j];
                ValidationRule rule = (ValidationRule) cv.getRule().clone();
                rule = offsetRule(rule, aRect.y - sROW, aRect.x - sCOL);
                CellValidation cvn = new CellValidation(aRect.y, aRect.x, rule, cv.getPrompt(), cv.getModels());
                objects.add(cvn);
            }

            // The range's top-left keeps a copy when it lies in the entry cell.
            if (oriRange.contains(col,row)) {
                ValidationRule rule = (ValidationRule) cv.getRule().clone();
                rule = offsetRule(rule, row - sROW, col - sCOL);
                CellValidation cvn = new CellValidation(row, col, rule, cv.getPrompt(), cv.getModels());
                objects.add(cvn);
            }
            // 2,删除原始的数据验证
            objects.remove(cv);
            cv.delete(sheet.getDoors());
        }
        if (changed && edit != null)
            edit.addEdit(ed);
    }

    /**
     * 按源区域重复填充数据验证
     */
    private void replicateRange(CellRange srcRange, CellRange dstRange, int nopRetype, CompoundEdit edit) {
        // Runs only when the list is non-empty and srcRange contains dstRange. Each entry inside
        // dstRange is repeated across srcRange by repeatValidation. If none was found, srcRange is
        // cleared instead.
        final int oldSize = objects != null ? objects.size() : 0;
        if (oldSize == 0)
            return;
        if (!srcRange.contains(dstRange))
            return;
        boolean isOnly = true;
        Vector dv = objects;
        if (edit != null)
            edit.addEdit(new ValidationListEdit(this, this));

        // Starts from the size before the loop, so entries appended by repeatValidation are not
        // visited.
        for (int i = objects.size(); i > 0; i--) {
            CellValidation cv = (CellValidation) objects.get(i - 1);
            int sROW = cv.getRow();
            int sCOL = cv.getColumn();
            if (dstRange.contains(sROW, sCOL)) {
                repeatValidation(sROW, sCOL, srcRange, dstRange, nopRetype, cv.getRule(), cv.getPrompt(), new Vector());
                isOnly = false;
            }
        }
        if (isOnly)
            clearRange(srcRange.getStartRow(), srcRange.getStartColumn(), srcRange.getRowCount(), srcRange.getColumnCount(), edit);
    }

    /**
     * 按方向填充相邻单元格的数据验证
     */
    private void fillInDirection(CellRange srcRange, int nopRetype, CompoundEdit edit) {
        // Request 160 does nothing. Cases 0 to 3 look at the cell above, left, below and right of
        // a one-cell target to copy its entry there. Otherwise they copy entries found on the edge
        // row or column across the range, with each rule shifted by getRuleAt to its new cell. If
        // nothing was copied, the range's entries are cleared.
        if (nopRetype == 160)
            return;

        final int oldSize = objects != null ? objects.size() : 0;
        if (oldSize == 0)
            return;

        boolean isOnly = true;

        int sROW = srcRange.getStartRow();
        int sCOL = srcRange.getStartColumn();
        int eROW = srcRange.getEndRow();
        int eCLO = srcRange.getEndColumn();
        int aROW = srcRange.getRowCount();
        int aCOL = srcRange.getColumnCount();
        switch (nopRetype) {
            case 0: {
                for (int i = oldSize; i-- > 0; ) {
                    CellValidation cv = (CellValidation) objects.get(i);
                    // For example, a one-cell target at (5, 2) with an entry at (4, 2) gets a new
                    // entry at (5, 2) whose formulas are shifted one row down.
                    if (cv.isAt(sROW - 1, sCOL) && aROW == 1 && aCOL == 1) {
                        addValidation(sROW, sCOL, aROW, aCOL, getRuleAt(sROW, sCOL, cv, true), edit, cv.getPrompt(), cv.getModels());
                        isOnly = false;
                        continue;
                    }
                    // An entry on the start row in column j fills that column downward for the
                    // range's height.
                    for (int j = sCOL; j <= eCLO; j++) {
                        if (cv.isAt(sROW, j)) {
                            addValidation(sROW, j, aROW, 1, getRuleAt(sROW, j, (CellValidation) cv.clone(), true), edit, cv.getPrompt(), cv.getModels());
                            isOnly = false;
                        }
                    }
                }
                break;
            }
            case 1: {
                for (int i = oldSize; i-- > 0; ) {
                    final CellValidation cv = (CellValidation) objects.get(i);
                    if (cv.isAt(sROW, sCOL - 1) && aROW == 1 && aCOL == 1) {
                        addValidation(sROW, sCOL, aROW, aCOL, getRuleAt(sROW, sCOL, cv, true), edit, cv.getPrompt(), cv.getModels());
                        isOnly = false;
                        continue;
                    }
                    // An entry in the start column at row j fills that row across the range's
                    // width.
                    for (int j = sROW; j <= eROW; j++) {
                        if (cv.isAt(j, sCOL)) {
                            addValidation(j, sCOL, 1, aCOL, getRuleAt(j, sCOL, (CellValidation) cv.clone(), true), edit, cv.getPrompt(), cv.getModels());
                            isOnly = false;
                        }
                    }
                }
                break;
            }
            case 2: {
                for (int i = oldSize; i-- > 0; ) {
                    final CellValidation cv = (CellValidation) objects.get(i);
                    if (cv.isAt(sROW + 1, sCOL) && aROW == 1 && aCOL == 1) {
                        addValidation(sROW, sCOL, aROW, aCOL, getRuleAt(sROW, sCOL, cv, true), edit, cv.getPrompt(), cv.getModels());
                        isOnly = false;
                        continue;
                    }
                    // An entry on the end row in column j fills that column from the start row for
                    // the range's height.
                    for (int j = sCOL; j <= eCLO; j++) {
                        if (cv.isAt(eROW, j)) {
                            addValidation(sROW, j, aROW, 1, getRuleAt(sROW, j, (CellValidation) cv.clone(), true), edit, cv.getPrompt(), cv.getModels());
                            isOnly = false;
                        }
                    }
                }
                break;
            }
            case 3: {
                for (int i = oldSize; i-- > 0; ) {
                    final CellValidation cv = (CellValidation) objects.get(i);
                    if (cv.isAt(sROW, sCOL + 1) && aROW == 1 && aCOL == 1) {
                        addValidation(sROW, sCOL, aROW, aCOL, getRuleAt(sROW, sCOL, cv, true), edit, cv.getPrompt(), cv.getModels());
                        isOnly = false;
                        continue;
                    }
                    // This branch looks for entries in the start column, like case 1, and fills
                    // each matching row across the range's width.
                    for (int j = sROW; j <= eROW; j++) {
                        if (cv.isAt(j, sCOL)) {
                            addValidation(j, sCOL, 1, aCOL, getRuleAt(j, sCOL, (CellValidation) cv.clone(), true), edit, cv.getPrompt(), cv.getModels());
                            isOnly = false;
                        }
                    }
                }
                break;
            }
        }
        // Clearing happens only when no branch above added anything.
        if (isOnly) {
            clearRange(sROW, sCOL, aROW, aCOL, edit);
        }
    }

    /**
     * Returns a deep copy of the list with new entries put into it. eRow and eCol act as counts:
     * sRow 2 with eRow 3 runs rows 2 to 4. Every iteration builds its entry at (sRow, sCol).
     */
    private Vector buildValidations(int sRow, int sCol, int eRow, int eCol, ValidationRule rule, String prompt, Vector modelVector) {
        Vector v = (Vector) SheetUtils.deepCopy(objects);
        for (int r = sRow; r < sRow + eRow; r++) {
            for (int c = sCol; c < sCol + eCol; c++) {
                CellValidation cv = new CellValidation(sRow, sCol, rule, prompt, modelVector);
                putValidation(v, sheet, cv);
            }
        }
        return v;
    }

    /**
     * Type 163 repeats vertically, and any other type repeats horizontally. The direction comes
     * from whether the source and target share their start row or column. cl is the number of
     * whole target-sized tiles in the source and cq the remainder. The last tile is added only
     * when cq is non-zero and at least the entry's offset inside the target.
     */
    private void repeatValidation(int sROW, int sCOL, CellRange oldRange, CellRange newRange, int type, ValidationRule vule, String prompt, Vector mv) {
        int sRow = oldRange.getStartRow();
        int sCol = oldRange.getStartColumn();
        int eRow = oldRange.getEndRow();
        int eCol = oldRange.getEndColumn();
        int tSROW = newRange.getStartRow();
        int tSCOL = newRange.getStartColumn();
        int tEROW = newRange.getEndRow();
        int tECOL = newRange.getEndColumn();
        int rn = tEROW - tSROW + 1;
        int cn = tECOL - tSCOL + 1;
        Vector v = new Vector();
        if (type == 163) {
            if (sRow == tSROW) { // 向下拖动
                // For example, a source of rows 0-9 and a target of rows 0-2 with an entry at row
                // 1 give cl 3 and cq 1, producing rows 4, 7 and 10.
                int cl = oldRange.getRowCount() / newRange.getRowCount();
                int cq = oldRange.getRowCount() % newRange.getRowCount();
                for (int i = 0; i < cl; i++) {
                    int dy = (i + 1) * rn;
                    if (i == cl - 1) {
                        if (cq == 0 || cq < sROW - tSROW) {
                            continue;
                        } else {
                            CellValidation cv = new CellValidation(sROW + dy, sCOL, vule, prompt, mv);
                            v.add(cv);
                        }
                    } else {
                        CellValidation cv = new CellValidation(sROW + dy, sCOL, vule, prompt, mv);
                        v.add(cv);
                    }
                }
                // The clear runs before the new entries are appended, so it removes only the old
                // entries below the target.
                clearRange(tEROW + 1, tSCOL, eRow - tEROW + 1, cn, null);
            } else { // 向上拖动
                int cl = oldRange.getRowCount() / newRange.getRowCount();
                int cq = oldRange.getRowCount() % newRange.getRowCount();
                for (int i = 0; i < cl; i++) {
                    int dy = (i + 1) * rn;
                    if (i == cl - 1) {
                        if (cq == 0 || cq < sROW - tSROW) {
                            continue;
                        } else {
                            CellValidation cv = new CellValidation(sROW - dy, sCOL, vule, prompt, mv);
                            v.add(cv);
                        }
                    } else {
                        CellValidation cv = new CellValidation(sROW - dy, sCOL, vule, prompt, mv);
                        v.add(cv);
                    }
                }
                // Upward case: clears the source rows above the target's start row, across the
                // target's columns.
                clearRange(sRow, tSCOL, tSROW - sRow, cn, null);
            }
        } else {
            if (sCol == tSCOL) { // 向右拖动
                int cl = oldRange.getColumnCount() / newRange.getColumnCount();
                int cq = oldRange.getColumnCount() % newRange.getColumnCount();
                for (int i = 0; i < cl; i++) {
                    int dx = (i + 1) * cn;
                    if (i == cl - 1) {
                        if (cq == 0 || cq < sCOL - tSCOL) {
                            continue;
                        } else {
                            CellValidation cv = new CellValidation(sROW, sCOL + dx, vule, prompt, mv);
                            v.add(cv);
                        }
                    } else {
                        CellValidation cv = new CellValidation(sROW, sCOL + dx, vule, prompt, mv);
                        v.add(cv);
                    }
                }
                // Rightward case: clears from the column after the target's start through the
                // source's end column.
                clearRange(tEROW, tSCOL + 1, rn, eCol - tECOL + 1, null);
            } else { // 向左拖动
                int cl = oldRange.getColumnCount() / newRange.getColumnCount();
                int cq = oldRange.getColumnCount() % newRange.getColumnCount();
                for (int i = 0; i < cl; i++) {
                    int dx = (i + 1) * cn;
                    if (i == cl - 1) {
                        if (cq == 0 || cq < sCOL - tSCOL) {
                            continue;
                        } else {
                            CellValidation cv = new CellValidation(sROW, sCOL - dx, vule, prompt, mv);
                            v.add(cv);
                        }
                    } else {
                        CellValidation cv = new CellValidation(sROW, sCOL - dx, vule, prompt, mv);
                        v.add(cv);
                    }
                }
                // Leftward case: clears from the source's start column up to and including the
                // target's start column.
                clearRange(sRow, sCol, rn, tSCOL - sCol + 1, null);
            }
        }
        // Appended directly, without putValidation's replace-by-position and without setObjects'
        // dirty mark.
        if (!v.isEmpty()) {
            for (int i = 0; i < v.size(); i++) {
                CellValidation cv = (CellValidation) v.get(i);
                objects.add(cv);
            }
        }
    }

    /**
     * 调整数据验证公式中引用到指定区域的单元格引用
     */
    public void retargetReferences(CellRange[] lRanges, CellRange[] rRanges, boolean isload) {
        // Only formula1 is examined, and only the first left and right ranges are used. A
        // rectangle reference ending on lRange's end row, with its first column inside lRange's
        // columns, gets its last row extended to the bottom of rRanges[0]. A single-cell reference
        // meeting the same test becomes a one-column rectangle down to that row.
        if (objects == null || objects.size() == 0) {
            return;
        }

        CellRange lRange = lRanges[0];

        for (int i = 0; i < objects.size(); i++) {
            final CellValidation cv = (CellValidation) objects.get(i);
            ValidationRule rule = cv.getRule();
            Object o = rule.getFormula1();
            if (o instanceof SheetStorage) {
                SheetStorage st = (SheetStorage) o;
                FormulaToken[] token = st.getItems();
                for (int j = 0; j < token.length; j++) {
                    if (token[j] instanceof RectObject) {
                        RectObject rObject = (RectObject) token[j];
                        if (rObject.lastRow == lRange.getEndRow() && (rObject.firstCol <= lRange.getRightColumn() && rObject.firstCol >= lRange.getLeftColumn())) {
                            // The first row must equal lRange's start row; with isload, the row
                            // just after the start row is accepted as well.
                            if ((isload && (rObject.firstRow == lRange.getStartRow() || rObject.firstRow == lRange.getStartRow() + 1)) || (!isload && rObject.firstRow == lRange.getStartRow())) {
                                rObject.lastRow = rRanges[0].getBottomRow();
                            }
                        }
                    }
                    if (token[j] instanceof AreaToken) {
                        AreaToken aToken = (AreaToken) token[j];
                        if (aToken.row == lRange.getEndRow() && (aToken.col <= lRange.getRightColumn() && aToken.col >= lRange.getLeftColumn())) {
                            if ((isload && (aToken.row == lRange.getStartRow() || aToken.row == lRange.getStartRow() + 1)) || (!isload && aToken.row == lRange.getStartRow())) {
                                // For example, with lRange at row 4, columns 2-5, and rRanges[0]
                                // ending at row 9, a reference at (4, 3) becomes the rectangle (4,
                                // 3) to (9, 3). It is written into the array returned by getItems.
                                RectObject objectR = new RectObject(aToken.row, aToken.col, rRanges[0].getBottomRow(), aToken.col, false, false, false, false);
                                token[j] = objectR;
                            }
                        }
                    }
                }
            }
        }
    }
}
