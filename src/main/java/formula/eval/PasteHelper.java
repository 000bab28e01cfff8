/*
 * Rewrites formula tokens so that references stay consistent when cells are pasted, moved, filled
 * or shifted and when tables are renamed, and records undo steps for those edits. The class
 * registers with a spreadsheet view and receives sheet events in applyStyle, which switches on the
 * event type; the move and copy types need a before call that builds rangeCopier, pasteSession and
 * pasteResult for the matching after call to use. Static helpers find referencing cells through
 * CellRefs, rewrite their tokens through CellDrawing, write them back and collect old and new
 * tokens as triples for PasteUndoRedo. The fields mode, pendingMerge, hasBorder and dirty carry
 * state between calls.
 */
package formula.eval;

import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.AppContext2;

import app.props.CellAddress;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.book.undo.WorkbookContextHolder;
import app.layout.CalcFactory;
import app.task.CellRangeUndo;
import app.value.CellValue;
import app.io.link.book.LinkedBooks;
import app.format2.DataSeries;
import app.model.ExternalRefBuilder;
import app.format2.PictureObject;
import app.shape.edit.RowColSizeCommand;
import app.sheet.edit2.AutoFillTask;
import app.sheet.edit2.CellRefs;
import app.sheet.edit2.ObjectRangeAction;
import app.sheet.edit2.RangeHelper;
import app.sheet.edit2.RangeShifter;
import app.sheet.border2.BorderRangeCommand;
import app.sheet.border2.ShapeSwapCommand;
import app.sheet.edit.fill.CellEntry;
import app.sheet.fill.PrintNames;
import app.names.DefinedName;
import app.sheet.paste.PasteUndoRedo;
import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import sheet.formula.text.CellRef;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NameToken;
import sheet.formula.text.token.NamedFuncToken;
import sheet.formula.text.token.RectObject;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;

import java.awt.Rectangle;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class PasteHelper extends SheetEventAdapter {
    /**
     * The view this helper was registered with; applyStyle hands it to the paste, border and fill
     * commands it builds, and reads its application context and name from it.
     */
    private SpreadsheetView sheet;
    /**
     * Created in the before phase of the move and copy event types and used again in the after
     * phase to build the shift command, so an after call is only valid once the before call of the
     * same operation has run on this instance.
     */
    private RangeShifter rangeCopier;
    /**
     * View-level action produced by rangeCopier.createView in the before phase; it is added to the
     * undo edit in both phases, but only while the calculator that CalcFactory returns for the
     * first source sheet reports it is not ready.
     */
    private ActionList pasteResult;
    /**
     * Border command built in the before phase; the after phase calls commitChanges on this same
     * object before adding it to the undo edit.
     */
    private BorderRangeCommand pasteSession;
    /**
     * Holds whichever command was added to the undo edit last; each phase overwrites it several
     * times, so it keeps only the final one.
     */
    private ActionList lastResult;
    /**
     * Static flag shared by every instance: diffPasteRanges and applyPasteRanges clear it right
     * before each adjustOnMove or adjustOnCopy call and read it afterwards, so its value only
     * means something for the cell being processed at that moment.
     */
    public static boolean changed;
    /**
     * Event type of the most recent applyStyle call, including types that the switch ignores.
     */
    private int mode;
    /**
     * Set in the before phase of event type 26 only when the single source cell is empty; the
     * after phase runs the border merge passes only if it is still true.
     */
    private boolean pendingMerge;
    /**
     * Outcome of the latest merge passes: the horizontal pass can set it true or false and the
     * vertical pass only true, and the after phase of event type 26 resets it to false first.
     */
    private boolean hasBorder;
    /**
     * Raised when a fill or the type 45 column copy finds a formula cell to work on; type 31
     * clears it before filling and type 45 does not, and when it is set at the end of either
     * handler, addChartTargets runs.
     */
    private boolean dirty;

    /**
     * Registering through addEntry is what routes the view's sheet events to this object; the view
     * field is assigned before that call.
     */
    public PasteHelper(SpreadsheetView view) {
        this.sheet = view;
        view.addEntry(this);
    }

    /**
     * Turns the two positions into a row and column delta and lets offsetReferences move the
     * cell's references by it; moving from (5, 2) to (8, 2) gives a delta of 3 rows and 0 columns.
     */
    public static SheetStorage moveCell(SheetModel2 model, SheetStorage cell, int newRow, int newCol, int oldRow, int oldCol) {
        int deltaRow = newRow - oldRow;
        int deltaCol = newCol - oldCol;
        return CellDrawing.offsetReferences(cell, deltaRow, deltaCol, model, oldRow, oldCol, true, false);
    }

    /**
     * Only formula storage and data series entries are handled; any other entry comes back
     * unchanged and refs is left alone. Formula storage is first recorded in originals, when
     * given, at (newRow, newCol) with its unmoved value, then moved; moveCell receives (row, col)
     * as its target and (newRow, newCol) as its origin, so the applied offset is row minus newRow
     * by col minus newCol.
     */
    public static Object collectMovedCell(SheetModel2 model, Object entry, int newRow, int newCol, int row, int col, Vector refs, ArrayList originals) {
        if (entry instanceof SheetStorage) {
            if (originals != null) {
                originals.add(new CellEntry(newRow, newCol, entry));
            }
            entry = moveCell(model, (SheetStorage) entry, row, col, newRow, newCol);
        } else if (entry instanceof DataSeries) {
            // A data series adds its id and two packed positions, the row shifted left 12 bits OR
            // the column: row 3, column 5 packs to 3 × 4096 + 5 = 12293, so columns must stay
            // below 4096 for the packing to be unambiguous. refs must not be null when a data
            // series is passed.
            refs.add(new int[]{((DataSeries) entry).getSeriesId(), row << 12 | col, newRow << 12 | newCol});
        }
        return entry;
    }

    /**
     * Finds formulas that point into the part of the destination the source does not cover, moves
     * their references with adjustOnMove and writes them back. It returns two vectors that grow by
     * three elements per rewritten cell: the first holds a cloned reference, the old tokens and
     * TRUE, the second a cloned reference, the new tokens and the changed flag.
     */
    private static Vector[] diffPasteRanges(AppContext2 ctx, SheetModel2 srcSheet, SheetModel2 dstSheet, CellRange srcRange, CellRange dstRange) {
        Vector updates = new Vector();
        Vector oldStates = new Vector();
        int dLeft = dstRange.getLeft();
        int dTop = dstRange.getTop();
        int dRight = dstRange.getRight();
        int dBottom = dstRange.getBottom();
        int sLeft = srcRange.getLeft();
        int sTop = srcRange.getTop();
        String sheetName = dstSheet.getSheet().getName();
        int sIdx = dstSheet.getIndex();
        Vector allRefs = new Vector();
        // computeDifference returns the pieces of the destination rectangle that lie outside the
        // source rectangle, with each range's left as x and top as y. For a destination at left 0,
        // top 0, width 4, height 2 and a source at left 2, top 0 of the same size, it returns one
        // rectangle at x 0, y 0, width 2, height 2, so cells 0..1 by 0..1 are searched.
        Rectangle[] rects = SwingUtilities.computeDifference(new Rectangle(dLeft, dTop, dstRange.getWidth(), dstRange.getHeight()), new Rectangle(sLeft, sTop, srcRange.getWidth(), srcRange.getHeight()));
        // An empty difference means the destination lies wholly inside the source; the whole
        // destination range is then searched instead.
        if (rects.length != 0) {
            for (int i = 0; i < rects.length; ++i) {
                allRefs.addAll(CellRefs.findRangeRefs(ctx, sheetName, sIdx, rects[i].x, rects[i].y, rects[i].x + rects[i].width - 1, rects[i].y + rects[i].height - 1));
            }
        } else {
            allRefs.addAll(CellRefs.findRangeRefs(ctx, sheetName, sIdx, dLeft, dTop, dRight, dBottom));
        }
        int refCount = allRefs.size();
        for (int i = 0; i < refCount; ++i) {
            CellRef ref = (CellRef) allRefs.get(i);
            int r = ref.row;
            int c = ref.col;
            // A reference may live in any open workbook, so its view is looked up by the
            // reference's sheet name rather than taken from the pasted sheets.
            SpreadsheetView view = ctx.getDocumentManager().findBinder(ref.sheetName, true).getView();
            SheetModel2 targetSheet = view.getSheetByIndex(ref.sheetId);
            Object current = targetSheet.getCellValue(r, c);
            if (!(current instanceof SheetStorage)) continue;
            // When the view keeps a TableStyleManager under property 10, a referencing cell that
            // its table reports as on the last row is skipped, keeping its tokens and getting no
            // undo entry.
            TableStyleManager tableStyle = (TableStyleManager) view.getProperty(10);
            if (tableStyle != null) {
                AutoFilter filter = tableStyle.findCellAt(targetSheet, r, c, r, c);
                if (filter != null && filter.isOnLastRow(r, c)) continue;
            }
            SheetStorage storage = (SheetStorage) current;
            // Size 1 marks storage whose tokens come from a sheet area indexed by getCount;
            // buildSelection makes a standalone storage for this cell from the area's format and
            // the cell's offset from the area, and everything below edits that storage instead of
            // the shared one.
            if (storage.getSize() == 1) {
                CellArea area = targetSheet.getAreas()[storage.getCount()];
                current = CellDrawing.buildSelection(area.getFormat(), c - area.getRow(), r - area.getColumn(), targetSheet, r, c, true);
                storage = (SheetStorage) current;
            }
            // Cleared before the adjust call so that a true value afterwards can only come from
            // processing this cell.
            changed = false;
            // adjustOnMove gets the pasted source and destination plus the referencing cell's own
            // view and sheet; only the token array of its result is used, the returned storage
            // itself is not stored.
            SheetStorage adjusted = (SheetStorage) CellDrawing.adjustOnMove(srcSheet, srcRange, dstSheet, dstRange, current, view, targetSheet);
            FormulaToken[] oldTokens = storage.getItems();
            FormulaToken[] newTokens = adjusted.getItems();
            // Size 2 marks storage tied to a multi-cell range given by RangeHelper.getObjectRange;
            // recalcAt is called with false before and true after the update, and every formula
            // cell in that range receives the same new token array.
            if (storage.getSize() == 2) {
                CellRange arrayRange = RangeHelper.getObjectRange(targetSheet, storage.getCount());
                int aLeft = arrayRange.getLeft();
                int aTop = arrayRange.getTop();
                int aRight = arrayRange.getRight();
                int aBottom = arrayRange.getBottom();
                FormulaRecalc.recalcAt(targetSheet, aLeft, aTop, storage, false);
                for (int ar = aLeft; ar <= aRight; ++ar) {
                    for (int ac = aTop; ac <= aBottom; ++ac) {
                        Object cell = targetSheet.getCellValue(ar, ac);
                        if (!(cell instanceof SheetStorage)) continue;
                        ((SheetStorage) cell).setItems(newTokens);
                    }
                }
                FormulaRecalc.recalcAt(targetSheet, aLeft, aTop, storage, true);
            } else {
                // The cell is cleared, its tokens replaced and the same storage stored again; the
                // other rewriting loops in this class use the same three steps.
                targetSheet.setCellValue(r, c, null);
                storage.setItems(newTokens);
                targetSheet.setCellValue(r, c, storage);
            }
            // Here the cell is handed to RecalcController only when the changed flag came back
            // true, whereas applyPasteRanges registers every rewritten cell.
            if (changed) {
                RecalcController.setCellContent(targetSheet, r, c, storage);
            }
            // Both vectors receive their three elements in this fixed order, so each change can be
            // read back as one group of three.
            updates.add(ref.clone());
            updates.add(oldTokens);
            updates.add(Boolean.TRUE);
            oldStates.add(ref.clone());
            oldStates.add(newTokens);
            oldStates.add(Boolean.valueOf(changed));
        }
        return new Vector[]{updates, oldStates};
    }

    /**
     * Counterpart of diffPasteRanges for formulas that point into the source range: each is
     * adjusted with adjustOnCopy, written back and registered with RecalcController, and the same
     * pair of triple vectors is returned. When fillSource is true, storage rebuilt from a shared
     * area takes the payload of the storage found in the cell.
     */
    private static Vector[] applyPasteRanges(AppContext2 ctx, SheetModel2 srcSheet, SheetModel2 dstSheet, CellRange srcRange, CellRange dstRange, boolean fillSource) {
        Vector updates = new Vector();
        Vector oldStates = new Vector();
        int sLeft = srcRange.getLeft();
        int sTop = srcRange.getTop();
        int sRight = srcRange.getRight();
        int sBottom = srcRange.getBottom();
        dstRange.getLeft();
        dstRange.getTop();
        dstRange.getRight();
        dstRange.getBottom();
        String sheetName = srcSheet.getSheet().getName();
        int sIdx = srcSheet.getIndex();
        dstSheet.getIndex();
        // Despite its name, destRefs holds references to the source range on the source sheet.
        Vector destRefs = CellRefs.findRangeRefs(ctx, sheetName, sIdx, sLeft, sTop, sRight, sBottom);
        int refCount = destRefs.size();
        for (int i = 0; i < refCount; ++i) {
            CellRef rref = (CellRef) destRefs.get(i);
            int lrow = rref.row;
            int lcol = rref.col;
            int tableRow = rref.sheetId;
            String refSheetName = rref.sheetName;
            SpreadsheetView view = ctx.getDocumentManager().findBinder(refSheetName, true).getView();
            SheetModel2 targetSheet = view.getSheetByIndex(tableRow);
            Object current = targetSheet.getCellValue(lrow, lcol);
            // Only formula storage is rewritten; plain values at a referencing position are
            // skipped.
            if (!(current instanceof SheetStorage)) continue;
            SheetStorage storage = (SheetStorage) current;
            if (storage.getSize() == 1) {
                CellArea area = targetSheet.getAreas()[storage.getCount()];
                current = CellDrawing.buildSelection(area.getFormat(), lcol - area.getRow(), lrow - area.getColumn(), targetSheet, lrow, lcol, true);
                // applyPasteRecords passes its singleTransaction flag here, and only then is the
                // cell's own payload carried over to the rebuilt storage.
                if (fillSource) {
                    ((SheetStorage) current).setPayload(storage.getPayload());
                }
                storage = (SheetStorage) current;
            }
            changed = false;
            SheetStorage finalCell = (SheetStorage) CellDrawing.adjustOnCopy(srcSheet, srcRange, dstSheet, dstRange, current, view, targetSheet, false);
            FormulaToken[] oldTokens = storage.getItems();
            FormulaToken[] newTokens = finalCell.getItems();
            // Same multi-cell handling as diffPasteRanges: recalcAt brackets the update and every
            // formula cell in the object range gets the new tokens.
            if (storage.getSize() == 2) {
                CellRange arrayRange = RangeHelper.getObjectRange(targetSheet, storage.getCount());
                int aLeft = arrayRange.getLeft();
                int aTop = arrayRange.getTop();
                int aRight = arrayRange.getRight();
                int aBottom = arrayRange.getBottom();
                FormulaRecalc.recalcAt(targetSheet, aLeft, aTop, storage, false);
                for (int ar = aLeft; ar <= aRight; ++ar) {
                    for (int ac = aTop; ac <= aBottom; ++ac) {
                        Object cell = targetSheet.getCellValue(ar, ac);
                        if (!(cell instanceof SheetStorage)) continue;
                        ((SheetStorage) cell).setItems(newTokens);
                    }
                }
                FormulaRecalc.recalcAt(targetSheet, aLeft, aTop, storage, true);
            } else {
                targetSheet.setCellValue(lrow, lcol, null);
                storage.setItems(newTokens);
                targetSheet.setCellValue(lrow, lcol, storage);
            }
            // Unlike diffPasteRanges, every processed cell is registered regardless of the changed
            // flag.
            RecalcController.setCellContent(targetSheet, lrow, lcol, storage);
            // The first vector stores the reference object itself while the second stores a clone.
            updates.add(rref);
            updates.add(oldTokens);
            updates.add(Boolean.TRUE);
            oldStates.add(rref.clone());
            oldStates.add(newTokens);
            oldStates.add(Boolean.valueOf(changed));
        }
        return new Vector[]{updates, oldStates};
    }

    /**
     * Rewrites the formulas held in the clipboard-item lists of every visible document when they
     * overlap the moved ranges, passing each through adjustOnMove, relocateFormulas and
     * adjustOnCopy in that order. Returns null when there are no visible documents or no record
     * changed; otherwise a closed CompoundEdit holding the ShapeSwapCommand of each document that
     * has a list, from the first changed one onward.
     */
    static ActionList updateReferences(AppContext2 ctx, SheetModel2 sourceSheet, CellRange srcRange, SheetModel2 targetSheet, CellRange dstRange) {
        Vector docs = ctx.getDocumentManager().getVisibleBinders();
        if (docs == null) {
            return null;
        }
        int docCount = docs.size();
        if (docCount == 0) {
            return null;
        }
        SpreadsheetView srcView = sourceSheet.getSheet();
        SpreadsheetView dstView = targetSheet.getSheet();
        String srcName = srcView.getName();
        // The destination side uses getAltName while the source side uses getName; both are handed
        // to relocateFormulas.
        String dstName = dstView.getAltName();
        CompoundEdit combined = null;
        boolean modified = false;
        for (int drow = 0; drow < docCount; ++drow) {
            SpreadsheetView docView = ((Document2) docs.get(drow)).getView();
            // Documents without a view or without a clipboard-item list are skipped before any
            // command is built for them.
            if (docView == null) continue;
            Vector clipboard = docView.getClipboardItems();
            if (clipboard == null) continue;
            // The command is built for every document with a list before any of its records is
            // changed, but is added to the result only when modified is true.
            ShapeSwapCommand changeCommand = new ShapeSwapCommand(docView);
            int size = clipboard.size();
            if (size != 0) {
                for (int j = 0; j < size; ++j) {
                    SheetClipboard record = (SheetClipboard) clipboard.get(j);
                    SheetStorage byteValue = record.getStorage();
                    // Records whose storage does not overlap the moved ranges keep their storage.
                    if (CellDrawing.overlapsRange(sourceSheet, srcRange, targetSheet, dstRange, byteValue, docView)) {
                        Object newCell;
                        // isEmpty decides which sheets the chain works with: when true, both
                        // adjust calls get the document's sheet at index record.getSize();
                        // otherwise adjustOnMove gets the target sheet and adjustOnCopy the source
                        // sheet.
                        if (record.isEmpty()) {
                            newCell = CellDrawing.adjustOnCopy(sourceSheet, srcRange, targetSheet, dstRange, CellDrawing.relocateFormulas(srcView, dstView, CellDrawing.adjustOnMove(sourceSheet, srcRange, targetSheet, dstRange, byteValue, docView, docView.getSheetByIndex(record.getSize())), srcName, dstName, sourceSheet.getIndex(), targetSheet.getIndex(), srcView == dstView), docView, docView.getSheetByIndex(record.getSize()), false);
                        } else {
                            newCell = CellDrawing.adjustOnCopy(sourceSheet, srcRange, targetSheet, dstRange, CellDrawing.relocateFormulas(srcView, dstView, CellDrawing.adjustOnMove(sourceSheet, srcRange, targetSheet, dstRange, byteValue, docView, targetSheet), srcName, dstName, sourceSheet.getIndex(), targetSheet.getIndex(), srcView == dstView), docView, sourceSheet, false);
                        }
                        // The comparison is by identity, so any new object returned by the chain
                        // counts as a change, even one with equal tokens.
                        if (record.getBytes2() != newCell) {
                            modified = true;
                        }
                        ((DefinedName) record).setSource((SheetStorage) newCell);
                    }
                }
            }
            // modified is not reset inside the loop, so after the first changed document every
            // later document with a list adds its command too.
            if (!modified) continue;
            if (combined == null) {
                combined = new CompoundEdit();
            }
            combined.add(changeCommand);
        }
        if (combined != null) {
            // end closes the compound edit before it is returned for the caller to add to its own
            // undo edit.
            combined.end();
        }
        return combined;
    }

    /**
     * Refills the destination of a fill from the source block, rewriting only destination cells
     * that already hold formula storage: each is cloned, passed to fillCell with its block
     * position and offset, and replaced by the result. The block repeats across the destination,
     * is transposed when option element 1 is 1, and is walked from its last cell backwards.
     */
    private void fillRange(SheetModel2 srcSheet, CellRange srcRange, SheetModel2 dstSheet, CellRange dstRange, Object option) {
        // The same sheet with the destination inside the source leaves nothing outside the source
        // to refill.
        if (srcSheet == dstSheet && srcRange.contains(dstRange)) {
            return;
        }
        boolean transposed = false;
        // An int array of length four is the only option form inspected: element 0 must be 0, 1 or
        // 6 and element 3 must be 0, otherwise the method returns without changes; a null or other
        // option means a plain, untransposed fill.
        if (option != null && option instanceof int[] && Array.getLength(option) == 4) {
            int fillMode = Array.getInt(option, 0);
            int src = Array.getInt(option, 3);
            if (fillMode != 0 && fillMode != 1 && fillMode != 6 || src != 0) {
                return;
            }
            transposed = Array.getInt(option, 1) == 1;
        }
        int sStartRow = srcRange.getStartRow();
        int sStartCol = srcRange.getStartCol();
        int dStartRow = dstRange.getStartRow();
        int dStartCol = dstRange.getStartCol();
        int sWidth = srcRange.getWidth();
        int sHeight = srcRange.getHeight();
        // For a source block up to 30 rows high the last used row is searched within its columns;
        // taller blocks use the sheet's maximum row instead.
        int lastRow = sHeight <= 30 ? srcSheet.findLastRowIn(srcRange.getStartCol(), srcRange.getEndCol()) : srcSheet.getMaxRow();
        int maxCol = srcSheet.getMaxColumn();
        // Integer division gives how many whole source blocks fit: a destination 7 wide over a
        // source 3 wide repeats twice and its last column is not refilled. When transposed, the
        // destination width is divided by the source height and its height by the source width.
        int countX = transposed ? dstRange.getWidth() / sHeight : dstRange.getWidth() / sWidth;
        int countY = transposed ? dstRange.getHeight() / sWidth : dstRange.getHeight() / sHeight;
        int rowCount;
        int colCount;
        // rowCount is capped by sWidth and colCount by sHeight, each also by the used extent; with
        // sStartRow 10, last used row 11 and sWidth 5, rowCount is 2. When no data lies at or past
        // the start, a single cell is processed.
        if (lastRow >= sStartRow && maxCol >= sStartCol) {
            rowCount = Math.min(sWidth, lastRow - sStartRow + 1);
            colCount = Math.min(sHeight, maxCol - sStartCol + 1);
        } else {
            colCount = 1;
            rowCount = 1;
        }
        for (int sr = rowCount - 1; sr >= 0; --sr) {
            for (int sc = colCount - 1; sc >= 0; --sc) {
                for (int dx = countX - 1; dx >= 0; --dx) {
                    for (int dy = countY - 1; dy >= 0; --dy) {
                        // Destination position of source offset (sr, sc) in repeat (dx, dy). With
                        // rowCount 2, colCount 3, start row 20, start column 0, dx 1, dy 0, sr 1
                        // and sc 2, a plain fill gives row 23 and column 2; transposed it gives
                        // row 20 + 3 + 2 = 25 and column 0 + 0 + 1 = 1.
                        int dr = transposed ? dStartRow + colCount * dx + sc : dStartRow + rowCount * dx + sr;
                        int dc = transposed ? dStartCol + rowCount * dy + sr : dStartCol + colCount * dy + sc;
                        Object cell = dstSheet.getCellValue(dr, dc);
                        // Empty and plain-value destination cells are left as they are; only
                        // formula cells are rewritten and mark the helper dirty.
                        if (cell != null && cell instanceof SheetStorage) {
                            this.dirty = true;
                            // The shift passed on is the distance from the source origin to this
                            // repeat's origin: start row 20, rowCount 2, dx 1 and source start row
                            // 5 give 20 + 2 − 5 = 17 rows. Whatever fillCell returns, null
                            // included, becomes the new cell value.
                            dstSheet.setCellValue(dr, dc, this.fillCell(srcSheet, srcRange, sStartRow, sStartCol, sr, sc, dstSheet, dstRange, dr, dc, dStartRow + rowCount * dx - sStartRow, dStartCol + colCount * dy - sStartCol, (SheetStorage) ((SheetStorage) cell).clone(), option));
                        }
                    }
                }
            }
        }
        // clearCaches runs once, after every destination cell has been handled.
        CellDrawing.clearCaches();
    }

    /**
     * Builds the rewritten storage for one destination cell. Area-backed storage (size 1) is
     * rebuilt at source position (srcRow + rowOffset, srcCol + colOffset), gets its table
     * references adjusted, takes the cell's payload and is then shifted; other storage is shifted
     * directly. Transposed fills move references to the exact destination cell with shiftRefs,
     * others shift by rowShift and colShift. Formula results then get missing defined names copied
     * and their table references adjusted again.
     */
    private Object fillCell(SheetModel2 srcSheet, CellRange srcRange, int srcRow, int srcCol, int rowOffset, int colOffset, SheetModel2 dstSheet, CellRange dstRange, int dstRow, int dstCol, int rowShift, int colShift, SheetStorage content, Object option) {
        boolean transposed = false;
        if (option != null && option instanceof int[] && Array.getLength(option) == 4) {
            transposed = Array.getInt(option, 1) == 1;
        }
        Object obj = null;
        SpreadsheetView srcView = srcSheet.getSheet();
        SpreadsheetView dstView = dstSheet.getSheet();
        if (content.getSize() == 1) {
            CellArea area = srcSheet.getArea(content.getCount());
            // If no area exists at that index, nothing is built and null goes back to fillRange.
            if (area != null) {
                int areaColBase = area.getColumn();
                int irec = srcCol + colOffset - area.getRow();
                int icrc = srcRow + rowOffset - areaColBase;
                SheetModel2 areaSheet = area.getSheet();
                // irec is the column offset from area.getRow and icrc the row offset from
                // area.getColumn; the shifted selection is cloned before fixCrossSheetRefs works
                // on its tokens.
                SheetStorage vc = this.fixCrossSheetRefs(srcSheet, srcRange, dstSheet, dstRange, (SheetStorage) CellDrawing.createShiftedSelection(area.getFormat(), irec, icrc, areaSheet, srcRow + rowOffset, srcCol + colOffset, true, true).clone());
                vc.setPayload(content.getPayload());
                if (transposed) {
                    obj = CellDrawing.shiftRefs(vc, dstView, srcView, dstSheet.getIndex(), dstSheet, srcRow + rowOffset, srcCol + colOffset, dstRow, dstCol, false);
                } else {
                    obj = CellDrawing.shiftCellsInternal(dstView, srcView, vc, dstSheet, srcSheet, srcRow + rowOffset, srcCol + colOffset, rowShift, colShift, false, true, true);
                }
            }
        } else if (transposed) {
            obj = CellDrawing.shiftRefs(content, dstView, srcView, dstSheet.getIndex(), dstSheet, srcRow + rowOffset, srcCol + colOffset, dstRow, dstCol, false);
        } else {
            obj = CellDrawing.shiftCells(dstView, srcView, content, dstSheet, srcSheet, srcRow + rowOffset, srcCol + colOffset, rowShift, colShift, false);
        }
        // Only formula results get the name copy and table adjustment; any other result is
        // returned untouched.
        if (obj instanceof SheetStorage) {
            CellValue byterec = (CellValue) obj;
            this.updateFormulaRefs(srcSheet, dstSheet, byterec, true, false);
            this.fixCrossSheetRefs(srcSheet, srcRange, dstSheet, dstRange, byterec);
        }
        return obj;
    }

    /**
     * Copies the defined names used by the given formula into the target workbook when they are missing there.
     */
    private void updateFormulaRefs(SheetModel2 sourceSheet, SheetModel2 targetSheet, SheetStorage source, boolean fromTarget, boolean qualifySheet) {
        // Nothing happens when both sheets belong to the same view, when the source view has no
        // PrintNames or when source is null.
        SpreadsheetView sourceView = sourceSheet.getSheet();
        SpreadsheetView targetView = targetSheet.getSheet();
        if (sourceView != targetView) {
            PrintNames names = PrintNames.find(sourceView);
            if (source != null && names != null) {
                FormulaToken[] tokens = source.getItems();
                for (int i = 0; i < tokens.length; ++i) {
                    FormulaToken token = tokens[i];
                    // Only tokens of type 107 are treated as name references here; the index is
                    // masked with 0xFFFF so a negative short reads as its unsigned value, for
                    // example -1 becomes 65535.
                    if (token.type != 107) continue;
                    int nameIdx = ((NameToken) token).nameIndex & 0xFFFF;
                    // fromTarget picks the view that resolves the index: the target view when the
                    // tokens already carry target-side indexes, the source view otherwise.
                    String nameStr = fromTarget ? targetView.getNameAt(nameIdx) : sourceView.getNameAt(nameIdx);
                    // Names the source does not define and names the target already defines are
                    // skipped, so this loop never defines a name the target already has.
                    if (names.findName(sourceSheet, nameStr) == null) continue;
                    PrintNames targetNames = PrintNames.find(targetView);
                    if (targetNames != null && targetNames.findName(targetSheet, nameStr) != null) continue;
                    // A name that resolves to a cell address is copied as text of the form
                    // "='<sheet>'!<range>"; the sheet part defaults to the target sheet name and
                    // is replaced below by a book-qualified form when the address names a book,
                    // points to another source sheet, or qualifySheet is set.
                    CellAddress addr = sourceView.findCellAddress(nameStr);
                    SheetStorage nested;
                    String sru;
                    if (addr != null) {
                        nested = null;
                        String prefix = "='".concat(targetSheet.getName()).concat("'!");
                        // With a book name, the key is the book name plus the sheet tag; an open
                        // document with that key supplies the sheet name, otherwise a linked
                        // document is tried, and if neither is found the target-sheet prefix
                        // stays.
                        if (addr.getBookName() != null && addr.getBookName().length() != 0) {
                            String bookKey = addr.getBookName() + addr.getSheetTag();
                            Document2 doc = sourceView.getAppContext().getDocumentManager().findBinder(bookKey);
                            if (doc != null) {
                                prefix = "='".concat(addr.getBookName()).concat("[").concat(addr.getSheetTag()).concat("]").concat(doc.getSheetAt(addr.getSheetIndex()).getName()).concat("'!");
                            } else {
                                Document2 linkedDoc = LinkedBooks.lookupDocument(sourceView.getAppContext(), bookKey);
                                if (linkedDoc != null) {
                                    SpreadsheetView linkedView = linkedDoc.getView();
                                    CellAddress linkedAddr = linkedView.findCellAddress(nameStr);
                                    if (linkedAddr != null) {
                                        prefix = "='".concat(linkedView.getAltName()).concat("[").concat(linkedView.getDocument().getFileName()).concat("]").concat(linkedView.getSheetByIndex(linkedAddr.getSheetIndex()).getName()).concat("'!");
                                    }
                                }
                            }
                        } else if (addr.getSheetIndex() != sourceSheet.getIndex()) {
                            prefix = "='".concat(sourceView.getAltName()).concat("[").concat(sourceView.getDocument().getFileName()).concat("]").concat(sourceView.getSheetByIndex(addr.getSheetIndex()).getName()).concat("'!");
                        } else if (qualifySheet) {
                            prefix = "='".concat(sourceView.getAltName()).concat("[").concat(sourceView.getDocument().getFileName()).concat("]").concat(sourceSheet.getName()).concat("'!");
                        }
                        sru = prefix.concat(SheetUtils.getRangeText(addr.getStartRow(), addr.getStartCol(), addr.getEndRow(), addr.getEndCol()));
                    } else {
                        // A name that is not a cell address is copied as formula text: its stored
                        // formula is cloned, type 23 tokens become external references of type 24
                        // built from the source book, and type 107 tokens get the target view's
                        // index for the same name. Array clone copies only references, so the
                        // NameToken objects edited here are the ones held by nested.
                        nested = (CellValue) names.findName(sourceSheet, nameStr).getStorage().clone();
                        FormulaToken[] oldTokens = (FormulaToken[]) nested.getItems().clone();
                        boolean isNamedRange = false;
                        if (sourceView != targetView) {
                            for (int ii = 0; ii < oldTokens.length; ++ii) {
                                if (oldTokens[ii].getType() == 23) {
                                    isNamedRange = true;
                                    NamedFuncToken nameToken2 = (NamedFuncToken) oldTokens[ii];
                                    ExternalRefBuilder builder = new ExternalRefBuilder();
                                    builder.setType((short) 24);
                                    builder.book = sourceView.getAltName();
                                    builder.sheet = sourceView.getDocument().getFileName();
                                    builder.formulaText = nameToken2.formula;
                                    builder.sheetModel = targetSheet;
                                    builder.sheetName = sourceSheet.getName();
                                    builder.left = nameToken2.firstCol;
                                    builder.top = nameToken2.firstRow;
                                    builder.right = nameToken2.lastCol;
                                    builder.bottom = nameToken2.lastRow;
                                    oldTokens[ii] = builder.build();
                                } else if (oldTokens[ii].getType() == 107) {
                                    NameToken nameToken3 = (NameToken) oldTokens[ii];
                                    String nameStr3 = sourceView.getNameAt(nameToken3.nameIndex);
                                    if (nameStr3 != null) {
                                        nameToken3.nameIndex = (short) targetView.indexOfName(nameStr3);
                                        oldTokens[ii] = nameToken3;
                                    }
                                }
                            }
                        }
                        // Text is produced against the target sheet when an external reference was
                        // built, against the source sheet otherwise.
                        if (isNamedRange) {
                            sru = FormulaFormatter.formatTokens(oldTokens, targetSheet, sourceSheet.getDefaultFont(), sourceSheet.getDefaultStyle(), true);
                        } else {
                            sru = FormulaFormatter.formatTokens(oldTokens, sourceSheet, sourceSheet.getDefaultFont(), sourceSheet.getDefaultStyle(), true);
                        }
                    }
                    // After defining the name, the call repeats on the name's own formula so names
                    // it depends on are copied too; for an address-backed name nested is null and
                    // that call does nothing.
                    PrintNames.defineName(targetView, nameStr, sru);
                    this.updateFormulaRefs(sourceSheet, targetSheet, nested, false, false);
                }
                // The method ends after one pass over the tokens.
                return;
            }
        }
    }

    /**
     * Adjusts type 23 table references in source's tokens for a copy to dstSheet and returns
     * source itself. A reference to a table on the source sheet that meets srcRange moves to a
     * same-sized table at the destination when one exists; otherwise, and for references to other
     * tables, tokens become external references of type 24 only when the two views differ. results
     * is the same array as tokens and is set back on source at the end.
     */
    private SheetStorage fixCrossSheetRefs(SheetModel2 sourceSheet, CellRange srcRange, SheetModel2 dstSheet, CellRange dstRange, SheetStorage source) {
        SpreadsheetView srcView = sourceSheet.getSheet();
        SpreadsheetView dstView = dstSheet.getSheet();
        TableStyleManager srcManager = (TableStyleManager) srcView.getProperty(10);
        TableStyleManager dstManager = (TableStyleManager) dstView.getProperty(10);
        // Without a table manager on the source view the storage comes back unchanged.
        if (srcManager == null) {
            return source;
        }
        FormulaToken[] tokens = source.getItems();
        FormulaToken[] results = tokens;
        for (int i = 0; i < tokens.length; ++i) {
            if (tokens[i].getType() != 23) continue;
            NamedFuncToken namedFunc = (NamedFuncToken) tokens[i];
            String srcFilterName = srcView.getNameAt(namedFunc.nameIndex);
            AutoFilter srcFilter = srcManager.findCellByName(srcFilterName);
            if (sourceSheet == srcFilter.getView() && srcRange.intersects(srcFilter.getRange())) {
                // The destination table is the one found at the destination range, and it is used
                // only when its width and height equal the source table's and it meets the
                // destination range.
                AutoFilter dstFilter = dstManager != null ? dstManager.findCellAt(dstSheet, dstRange.getStartRow(), dstRange.getStartCol(), dstRange.getEndRow(), dstRange.getEndCol()) : null;
                if (dstFilter != null && dstFilter.getRange().getWidth() == srcFilter.getRange().getWidth() && dstFilter.getRange().getHeight() == srcFilter.getRange().getHeight() && dstRange.intersects(dstFilter.getRange())) {
                    String dstFilterName = dstFilter.getText();
                    // The destination table's name is registered in the destination view and its
                    // index replaces the token's name index, while the formula text has the source
                    // table name replaced by it.
                    int nIndex = dstView.addName(dstView, dstSheet, dstFilterName);
                    namedFunc.formula = namedFunc.formula.replaceAll(srcFilterName, dstFilterName);
                    namedFunc.nameIndex = (short) nIndex;
                    results[i] = namedFunc;
                } else {
                    // When both views match by name or id, break stops the loop, so this token and
                    // every later one keep their source form.
                    if (srcView.getName() == dstView.getName() || srcView.getId() == dstView.getId()) {
                        break;
                    }
                    ExternalRefBuilder builder = new ExternalRefBuilder();
                    builder.setType((short) 24);
                    builder.book = srcView.getAltName();
                    builder.sheet = srcView.getDocument().getFileName();
                    builder.formulaText = namedFunc.formula;
                    builder.sheetModel = dstSheet;
                    builder.sheetName = sourceSheet.getName();
                    builder.left = namedFunc.firstCol;
                    builder.top = namedFunc.firstRow;
                    builder.right = namedFunc.lastCol;
                    builder.bottom = namedFunc.lastRow;
                    FormulaToken token = builder.build();
                    // build may return null, in which case the original token is kept.
                    if (token != null) {
                        results[i] = token;
                    }
                }
            } else if (srcView.getName() != dstView.getName() && srcView.getId() != dstView.getId()) {
                // References to tables outside the copied area are rewritten only when the views
                // differ by both name and id; otherwise they stay untouched.
                ExternalRefBuilder builder = new ExternalRefBuilder();
                builder.setType((short) 24);
                builder.book = srcView.getAltName();
                builder.sheet = srcView.getDocument().getFileName();
                builder.formulaText = namedFunc.formula;
                builder.sheetModel = dstSheet;
                builder.sheetName = sourceSheet.getName();
                builder.left = namedFunc.firstCol;
                builder.top = namedFunc.firstRow;
                builder.right = namedFunc.lastCol;
                builder.bottom = namedFunc.lastRow;
                FormulaToken token = builder.build();
                if (token != null) {
                    results[i] = token;
                }
            }
        }
        source.setItems(results);
        return source;
    }

    /**
     * Renames the table part of every type 23 reference in the formula cells of range to the text
     * of filter, keeping each reference's part from the first "[" onward: "Table1[Qty]" becomes
     * "Sales[Qty]" when the filter text is "Sales". Nothing happens unless range meets the
     * filter's range.
     */
    public static void renameTableRefs(AutoFilter filter, SheetModel2 model, CellRange range, CompoundEdit undo) {
        if (!range.intersects(filter.getRange())) {
            return;
        }
        int firstRow = range.getStartRow();
        int firstCol = range.getStartCol();
        int lastRow = range.getEndRow();
        int lastCol = range.getEndCol();
        SpreadsheetView view = model.getSheet();
        for (int r = firstRow; r <= lastRow; ++r) {
            for (int c = firstCol; c <= lastCol; ++c) {
                Object cell = model.getCellValue(r, c);
                if (!(cell instanceof SheetStorage)) continue;
                // An undo record for the single cell is added before it is changed, for every
                // formula cell in the range.
                if (undo != null) {
                    undo.add(new CellRangeUndo(model, r, c, r, c));
                }
                // The cell's storage is cloned, and the clone carrying the new token array is what
                // gets stored.
                SheetStorage storage = (SheetStorage) ((SheetStorage) cell).clone();
                FormulaToken[] tokens = storage.getItems();
                FormulaToken[] results = tokens != null ? (FormulaToken[]) tokens.clone() : null;
                if (tokens != null) {
                    for (int i = 0; i < tokens.length; ++i) {
                        if (tokens[i].getType() != 23) continue;
                        NamedFuncToken nameToken = (NamedFuncToken) tokens[i];
                        String tableName = filter.getText();
                        // Registering the table name in the view yields the index stored in the
                        // token.
                        int nIndex = view.addName(view, model, tableName);
                        String formula = nameToken.formula;
                        // keep the column part after the table name
                        nameToken.formula = tableName.concat(formula.substring(formula.indexOf("["), formula.length()));
                        nameToken.nameIndex = (short) nIndex;
                        results[i] = nameToken;
                    }
                    storage.setItems(results);
                    // Cells with tokens are only stored back; RecalcController is called only for
                    // formula cells whose token array is null.
                    model.setCellValue(r, c, storage);
                    continue;
                }
                RecalcController.setCellContent(model, r, c, storage);
            }
        }
    }

    /**
     * Replaces table references to the given range by plain cell references.
     */
    private void copyFormats(AppContext2 ctx, SheetModel2 model, CellRange range, CompoundEdit undo) {
        int left = range.getLeft();
        int top = range.getTop();
        int right = range.getRight();
        int bottom = range.getBottom();
        SpreadsheetView view = model.getSheet();
        String fileName = view.getDocument().getFileName();
        int sheetIndex = model.getIndex();
        Vector refs = new Vector();
        // References are collected for the whole range and then processed from the last found to
        // the first.
        refs.addAll(CellRefs.findRangeRefs(ctx, view.getName(), sheetIndex, left, top, right, bottom));
        for (int i = refs.size() - 1; i >= 0; --i) {
            CellRef ref = (CellRef) refs.get(i);
            int r = ref.row;
            int c = ref.col;
            SpreadsheetView refView = ctx.getDocumentManager().findBinder(ref.sheetName, true).getView();
            SheetModel2 refSheet = refView.getSheetByIndex(ref.sheetId);
            Object current = refSheet.getCellValue(r, c);
            if (!(current instanceof SheetStorage)) continue;
            // Undo for each referencing cell is recorded before its storage is cloned and changed.
            if (undo != null) {
                undo.add(new CellRangeUndo(refSheet, r, c, r, c));
            }
            SheetStorage storage = (SheetStorage) ((SheetStorage) current).clone();
            // Area-backed storage is replaced by a per-cell storage built from the area, which
            // takes the place of the clone.
            if (storage.getSize() == 1) {
                CellArea area = refSheet.getAreas()[storage.getCount()];
                storage = (SheetStorage) CellDrawing.buildSelection(area.getFormat(), c - area.getRow(), r - area.getColumn(), refSheet, r, c, true);
            }
            FormulaToken[] tokens = storage.getItems();
            if (tokens != null) {
                FormulaToken[] results = new FormulaToken[tokens.length];
                // bookIndex identifies the range's sheet as seen from the referencing view and
                // becomes the extern index of the external tokens created below.
                int bookIndex = refView.resolveNameOf(view.getAltName(), fileName, model.getName(), model.getName());
                // local decides the token kinds: AreaToken and RectObject for a local sheet,
                // ArcObject and Area3DToken with the extern index otherwise.
                boolean local = model.isLocalSheet();
                String tableName = null;
                // tableName is the text of the table that contains the referencing cell itself, or
                // null when there is none; only name tokens naming that table are expanded.
                TableStyleManager manager = (TableStyleManager) refSheet.getSheet().getProperty(10);
                if (manager != null) {
                    AutoFilter filter = manager.findCellAt(refSheet, r, c, r, c);
                    if (filter != null) {
                        tableName = filter.getText();
                    }
                }
                for (int j = 0; j < tokens.length; ++j) {
                    // A name token naming the table is replaced by a matching area token from the
                    // name's stored formula; when several match, the last wins, and if none
                    // matches the original token is kept.
                    if (tokens[j] instanceof NameToken) {
                        NameToken nameToken = (NameToken) tokens[j];
                        String name = view.getNameAt(nameToken.nameIndex & 0xFFFF);
                        if (name.equals(tableName)) {
                            SheetStorage nameFormula = view.loadSource(refSheet, name);
                            if (nameFormula != null) {
                                FormulaToken[] nameTokens = nameFormula.getItems();
                                for (int k = 0; k < nameTokens.length; ++k) {
                                    if (!local) {
                                        if (nameTokens[k] instanceof Area3DToken) {
                                            results[j] = (Area3DToken) nameTokens[k].clone();
                                        } else if (nameTokens[k] instanceof ArcObject) {
                                            results[j] = (ArcObject) nameTokens[k].clone();
                                        }
                                    } else if (nameTokens[k] instanceof RectObject) {
                                        results[j] = (RectObject) nameTokens[k].clone();
                                    } else if (nameTokens[k] instanceof AreaToken) {
                                        results[j] = (AreaToken) nameTokens[k].clone();
                                    }
                                }
                            }
                        }
                        if (results[j] == null) {
                            results[j] = tokens[j];
                        }
                    } else if (tokens[j] instanceof NamedFuncToken) {
                        NamedFuncToken funcToken = (NamedFuncToken) tokens[j];
                        // A table reference to one cell becomes a single-cell token and a wider
                        // one an area token; first and last column 3 with first and last row 7
                        // give a cell token at column 3, row 7.
                        if (funcToken.firstCol == funcToken.lastCol && funcToken.firstRow == funcToken.lastRow) {
                            if (local) {
                                AreaToken cellToken = new AreaToken();
                                cellToken.setPosition(funcToken.firstCol, funcToken.firstRow, true, false);
                                results[j] = cellToken;
                            } else {
                                ArcObject cellToken = new ArcObject();
                                cellToken.setPosition(funcToken.firstCol, funcToken.firstRow, true, false);
                                cellToken.setExternIndex(bookIndex);
                                results[j] = cellToken;
                            }
                        } else if (local) {
                            RectObject areaToken = new RectObject();
                            areaToken.setRange(funcToken.firstCol, funcToken.firstRow, funcToken.lastCol, funcToken.lastRow, false, false, false, false);
                            results[j] = areaToken;
                        } else {
                            Area3DToken areaToken = new Area3DToken();
                            areaToken.setRange(funcToken.firstCol, funcToken.firstRow, funcToken.lastCol, funcToken.lastRow, false, false, false, false);
                            areaToken.setExternIndex(bookIndex);
                            results[j] = areaToken;
                        }
                    } else {
                        results[j] = tokens[j];
                    }
                }
                // Cleared, updated, stored again and then registered; cells whose token array is
                // null are only registered.
                refSheet.setCellValue(r, c, null);
                storage.setItems(results);
                refSheet.setCellValue(r, c, storage);
                RecalcController.setCellContent(refSheet, r, c, storage);
                continue;
            }
            RecalcController.setCellContent(refSheet, r, c, storage);
        }
    }

    /**
     * Renames the column specifiers of structured references to the filter's table when they lie
     * inside its range, using the column texts from getFilterTexts. Referencing cells come from
     * findReferences over the filter range and are processed from last to first; each cell value
     * is cloned, and cells whose token array is null only get an undo record and are
     * re-registered.
     */
    public static void rewriteRangeRefs(AutoFilter srcFiter, CompoundEdit undo) {
        CellRange cellRange = srcFiter.getRange();
        int firstRow = cellRange.getStartRow();
        int firstCol = cellRange.getStartCol();
        int lastRow = cellRange.getEndRow();
        int lastCol = cellRange.getEndCol();
        String[] oldRow = srcFiter.getFilterTexts();
        SheetModel2 filterSheet = srcFiter.getView();
        SpreadsheetView srcView = filterSheet.getSheet();
        AppContext2 ctx = srcView.getAppContext();
        Vector refs = new Vector();
        refs.addAll(CellRefs.findReferences(ctx, srcView.getName(), filterSheet.getIndex(), firstRow, firstCol, lastRow, lastCol, true));
        for (int row2 = refs.size() - 1; row2 >= 0; --row2) {
            CellRef cellRef = (CellRef) refs.get(row2);
            int r = cellRef.row;
            int c = cellRef.col;
            SheetModel2 byterec = ctx.getDocumentManager().findBinder(cellRef.sheetName, true).getView().getSheetByIndex(cellRef.sheetId);
            Object cell = byterec.getCellValue(r, c);
            if (!(cell instanceof SheetStorage)) continue;
            CellValue rec = (CellValue) ((CellValue) ((CellValue) cell).clone()).clone();
            FormulaToken[] tokens = rec.getItems();
            if (tokens != null) {
                boolean changed = false;
                for (int i = 0; i < tokens.length; ++i) {
                    if (!(tokens[i] instanceof NamedFuncToken)) continue;
                    NamedFuncToken nameToken = (NamedFuncToken) tokens[i];
                    String nameStr = srcView.getNameAt(nameToken.nameIndex & 0xFFFF);
                    if (nameStr == null) continue;
                    // Only references naming this very table and lying inside its range are
                    // renamed; the rest pass through.
                    if (nameStr.equals(srcFiter.getText()) && cellRange.containsCell(nameToken.firstCol, nameToken.firstRow, nameToken.lastCol, nameToken.lastRow)) {
                        // The specifiers array is copied before it is edited so the original token
                        // shares no array with the edit.
                        nameToken.specifiers = (String[]) nameToken.specifiers.clone();
                        // The text index counts back from the last entry: with four texts (range
                        // 3), end column 7 and firstRow 6, the index is 3 − (7 − 6) = 2.
                        int range = oldRow.length - 1;
                        if (nameToken.firstRow == nameToken.lastRow) {
                            String newRange = SheetUtils.quoteTableChars(oldRow[range - (cellRange.getEndCol() - nameToken.firstRow)]);
                            String oldRange;
                            // A single-column reference keeps its column in specifiers[0] when specifiers[1]
                            // is empty, and in specifiers[1] otherwise.
                            if (nameToken.specifiers[1].equals("")) {
                                oldRange = nameToken.specifiers[0];
                                nameToken.specifiers[0] = newRange;
                            } else {
                                oldRange = nameToken.specifiers[1];
                                nameToken.specifiers[1] = newRange;
                            }
                            String oldPattern = SheetUtils.escapeRegex(oldRange);
                            nameToken.formula = nameToken.formula.replaceAll(oldPattern, newRange);
                        } else {
                            String oldRowS = oldRow[range - (cellRange.getEndCol() - nameToken.firstRow)];
                            String oldRowE = oldRow[range - (cellRange.getEndCol() - nameToken.lastRow)];
                            String newRowS = SheetUtils.quoteTableChars(oldRowS);
                            String newRowE = SheetUtils.quoteTableChars(oldRowE);
                            // For a two-column reference, specifiers[1] holds either the end
                            // column alone or the whole "[start]:[end]" pair; in the second case
                            // the inner names are cut out, so "[Qty]:[Cost]" gives j 5, start
                            // "Qty" (characters 1 to 3) and end "Cost" (characters 7 to 10).
                            int j = nameToken.specifiers[1].indexOf(":");
                            String oR0;
                            String oR1;
                            if (j == -1) {
                                oR0 = nameToken.specifiers[0];
                                oR1 = nameToken.specifiers[1];
                                nameToken.specifiers[0] = newRowS;
                                nameToken.specifiers[1] = newRowE;
                            } else {
                                oR0 = nameToken.specifiers[1].substring(1, j - 1);
                                oR1 = nameToken.specifiers[1].substring(j + 2, nameToken.specifiers[1].length() - 1);
                                nameToken.specifiers[1] = '[' + newRowS + "]:[" + newRowE + ']';
                            }
                            // The old names are escaped so replaceAll matches them as literal
                            // text.
                            String pattern0 = SheetUtils.escapeRegex(oR0);
                            String pattern1 = SheetUtils.escapeRegex(oR1);
                            // The start name is replaced only left of the first ':' and the end
                            // name only right of it, so neither replacement touches the other
                            // side; a formula without ':' keeps its text while its specifiers are
                            // updated.
                            if (nameToken.formula.indexOf(":") != -1) {
                                String strL = nameToken.formula.substring(0, nameToken.formula.indexOf(":"));
                                String strR = nameToken.formula.substring(nameToken.formula.indexOf(":"));
                                String newL = strL.replaceAll(pattern0, newRowS);
                                String newR = strR.replaceAll(pattern1, newRowE);
                                nameToken.formula = newL + newR;
                            }
                        }
                    }
                    if (!((NamedFuncToken) tokens[i]).formula.equals(nameToken.formula)) {
                        changed = true;
                    }
                    tokens[i] = nameToken;
                }
                if (changed) {
                    if (undo != null) {
                        undo.add(new CellRangeUndo(filterSheet, r, c, r, c));
                    }
                    byterec.setCellValue(r, c, rec);
                    RecalcController.setCellContent(byterec, r, c, rec);
                }
                continue;
            }
            if (undo != null) {
                undo.add(new CellRangeUndo(filterSheet, r, c, r, c));
            }
            // Falls back to the filter's sheet when the record carries no sheet of its own.
            RecalcController.setCellContent(rec.sheet != null ? rec.sheet : filterSheet, r, c, rec);
        }
    }

    /**
     * Replaces oldName with the filter's current name in every table reference of every formula
     * pointing into the filter range, and sets the reference's name index from that name in the
     * filter's view. Each referencing cell is recorded for undo before change and its value
     * cloned; cells with tokens are stored and re-registered, the rest only re-registered.
     */
    public static void replaceNameInFormulas(AutoFilter srcFiter, String oldName, CompoundEdit undo) {
        CellRange cellRange = srcFiter.getRange();
        int firstRow = cellRange.getStartRow();
        int firstCol = cellRange.getStartCol();
        int lastRow = cellRange.getEndRow();
        int lastCol = cellRange.getEndCol();
        String name = srcFiter.getText();
        SheetModel2 filterSheet = srcFiter.getView();
        SpreadsheetView srcView = filterSheet.getSheet();
        AppContext2 ctx = srcView.getAppContext();
        Vector refs = new Vector();
        refs.addAll(CellRefs.findRangeRefs(ctx, srcView.getName(), filterSheet.getIndex(), firstRow, firstCol, lastRow, lastCol));
        for (int row2 = refs.size() - 1; row2 >= 0; --row2) {
            CellRef cr = (CellRef) refs.get(row2);
            int r = cr.row;
            int c = cr.col;
            SheetModel2 byterec = ctx.getDocumentManager().findBinder(cr.sheetName, true).getView().getSheetByIndex(cr.sheetId);
            Object cell = byterec.getCellValue(r, c);
            if (!(cell instanceof SheetStorage)) continue;
            if (undo != null) {
                undo.add(new CellRangeUndo(filterSheet, r, c, r, c));
            }
            CellValue rec = (CellValue) ((CellValue) ((CellValue) cell).clone()).clone();
            FormulaToken[] tokens = rec.getItems();
            if (tokens != null) {
                // Both names go through escapeRegex before being used as the replaceAll pattern
                // and replacement.
                oldName = SheetUtils.escapeRegex(oldName);
                name = SheetUtils.escapeRegex(name);
                for (int i = 0; i < tokens.length; ++i) {
                    if (!(tokens[i] instanceof NamedFuncToken)) continue;
                    NamedFuncToken nameToken = (NamedFuncToken) tokens[i];
                    String nameFormula = nameToken.formula;
                    // Table references whose formula does not contain the old name are left
                    // untouched.
                    if (nameFormula.indexOf(oldName) == -1) continue;
                    nameToken.formula = nameFormula.replaceAll(oldName, name);
                    nameToken.nameIndex = (short) srcView.indexOfName(name);
                    tokens[i] = nameToken;
                }
                byterec.setCellValue(r, c, rec);
                RecalcController.setCellContent(byterec, r, c, rec);
                continue;
            }
            RecalcController.setCellContent(rec.sheet != null ? rec.sheet : filterSheet, r, c, rec);
        }
    }

    /**
     * Moves the references of every formula pointing into changedRange using adjustOnShift with
     * the source and target ranges, writes the tokens back and registers each cell. Old and new
     * tokens are gathered as triples ending in FALSE and, when undo is given, wrapped in one
     * PasteUndoRedo.
     */
    public static void recordCellMove(SheetModel2 model, CellRange sourceRange, CellRange targetRange, CellRange changedRange, boolean isCurrentSheet, CompoundEdit undo) {
        Vector oldSel = new Vector();
        Vector newSel = new Vector();
        int sLeft = changedRange.getLeft();
        int sTop = changedRange.getTop();
        int sRight = changedRange.getRight();
        int sBottom = changedRange.getBottom();
        String sheetName = model.getSheet().getName();
        int sIdx = model.getIndex();
        AppContext2 ctx = model.getSheet().getAppContext();
        Vector refs = CellRefs.findReferences(ctx, sheetName, sIdx, sLeft, sTop, sRight, sBottom, true);
        int refCount = refs.size();
        for (int i = 0; i < refCount; ++i) {
            CellRef rref = (CellRef) refs.get(i);
            int lrow = rref.row;
            int lcol = rref.col;
            int tableRow = rref.sheetId;
            String refSheetName = rref.sheetName;
            SpreadsheetView view = ctx.getDocumentManager().findBinder(refSheetName, true).getView();
            SheetModel2 targetSheet = view.getSheetByIndex(tableRow);
            Object current = targetSheet.getCellValue(lrow, lcol);
            if (!(current instanceof SheetStorage)) continue;
            SheetStorage storage = (SheetStorage) current;
            // Here the cell's own payload is carried over to the rebuilt per-cell storage every
            // time, unlike applyPasteRanges where it depends on fillSource.
            if (storage.getSize() == 1) {
                CellArea area = targetSheet.getAreas()[storage.getCount()];
                current = CellDrawing.buildSelection(area.getFormat(), lcol - area.getRow(), lrow - area.getColumn(), targetSheet, lrow, lcol, true);
                ((SheetStorage) current).setPayload(storage.getPayload());
                storage = (SheetStorage) current;
            }
            // The new tokens come from the per-cell storage when the cell shares an area formula,
            // and from the stored object otherwise.
            FormulaToken[] newTokens = ((SheetStorage) CellDrawing.adjustOnShift(current, view, sourceRange, targetRange, changedRange, isCurrentSheet)).getItems();
            FormulaToken[] oldTokens = storage.getItems();
            // Cells tied to a multi-cell range update every formula cell in it between two
            // recalcAt calls, as in diffPasteRanges.
            if (storage.getSize() == 2) {
                CellRange arrayRange = RangeHelper.getObjectRange(targetSheet, storage.getCount());
                int aLeft = arrayRange.getLeft();
                int aTop = arrayRange.getTop();
                int aRight = arrayRange.getRight();
                int aBottom = arrayRange.getBottom();
                FormulaRecalc.recalcAt(targetSheet, aLeft, aTop, storage, false);
                for (int r = aLeft; r <= aRight; ++r) {
                    for (int c = aTop; c <= aBottom; ++c) {
                        Object cell = targetSheet.getCellValue(r, c);
                        if (!(cell instanceof SheetStorage)) continue;
                        ((SheetStorage) cell).setItems(newTokens);
                    }
                }
                FormulaRecalc.recalcAt(targetSheet, aLeft, aTop, storage, true);
            } else {
                targetSheet.setCellValue(lrow, lcol, null);
                storage.setItems(newTokens);
                targetSheet.setCellValue(lrow, lcol, storage);
            }
            RecalcController.setCellContent(targetSheet, lrow, lcol, storage);
            oldSel.add(rref);
            oldSel.add(oldTokens);
            oldSel.add(Boolean.FALSE);
            newSel.add(rref.clone());
            newSel.add(newTokens);
            newSel.add(Boolean.FALSE);
        }
        Vector[] oldAndNew = new Vector[]{oldSel, newSel};
        if (undo != null) {
            // The same pair of vectors fills both halves of the four-vector form, giving one undo
            // record for the whole shift.
            undo.add(new PasteUndoRedo(ctx, new Vector[]{oldAndNew[0], oldAndNew[1], oldAndNew[0], oldAndNew[1]}));
        }
    }

    /**
     * Maps a name index from the source view to the destination view using the name's parts:
     * sheets, book, name and formula text. A missing name becomes an empty name and formula, and a
     * name with empty sheet and book parts is qualified with the source's alt name and file name.
     * The destination index then gets the offsets through setCells; without parts, the old index
     * comes back and nothing is set.
     */
    private int copyStyleIndex(SpreadsheetView sourceView, SpreadsheetView dstView, int oldIndex, int offsetCol, int offsetRow, int newCol, int newRow) {
        String[] formular = sourceView.getNameParts(oldIndex);
        if (formular != null) {
            String sheets = formular[0];
            String book = formular[1];
            String name = formular[2];
            String formular2 = formular[3];
            if (name == null) {
                name = "";
                formular2 = "";
            }
            if (name != "" && sheets == "" && book == "") {
                sheets = sourceView.getAltName();
                book = sourceView.getDocument().getFileName();
            }
            oldIndex = dstView.resolveNameOf(sheets, book, name, formular2);
            dstView.setCells(oldIndex, offsetCol, offsetRow, newCol, newRow);
        }
        return oldIndex;
    }

    /**
     * For each sheet pair and range index, rewrites clipboard-item formulas, then formulas
     * pointing at the uncovered destination, then formulas pointing at the source, recording undo
     * for them. srcRanges and dstRanges are indexed together and dstSheets alongside srcSheets, so
     * each pair must be equally long. Nothing happens when srcRanges or srcSheets is null.
     */
    private void applyPasteRecords(SheetModel2[] srcSheets, SheetModel2[] dstSheets, CellRange[] srcRanges, CellRange[] dstRanges, CompoundEdit undo, boolean singleTransaction) {
        if (srcRanges != null && srcSheets != null) {
            for (int sheetIdx = 0; sheetIdx < srcSheets.length; ++sheetIdx) {
                // Captured before any rewriting for this sheet pair, so the undo range reflects
                // the used extent before the paste.
                int oldLastRow = dstSheets[sheetIdx].getMaxRow();
                int oldLastCol = dstSheets[sheetIdx].getMaxColumn();
                for (int i = 0; i < dstRanges.length; ++i) {
                    SpreadsheetView srcView = srcSheets[sheetIdx].getSheet();
                    SpreadsheetView dstView = dstSheets[sheetIdx].getSheet();
                    // A source range of width 1048576 and height 16384 is handled by the two
                    // whole-view update calls, and the method returns at once, skipping every
                    // remaining range and sheet.
                    if (srcRanges[i].getWidth() == 1048576 && srcRanges[i].getHeight() == 16384) {
                        CellDrawing.updateAllReferences(srcView, dstView, srcSheets, dstSheets, false);
                        CellDrawing.updateOtherSheets(srcView, dstView, srcSheets, dstSheets, false);
                        return;
                    }
                    // The clipboard-item edit, if any, goes into undo before the cell edits of the
                    // same range.
                    ActionList ref = updateReferences(dstSheets[sheetIdx].getSheet().getAppContext(), srcSheets[sheetIdx], srcRanges[i], dstSheets[sheetIdx], dstRanges[i]);
                    boolean diff = ref != null;
                    if (diff && undo != null) {
                        undo.add(ref);
                    }
                    AppContext2 ctx = srcSheets[sheetIdx].getSheet().getAppContext();
                    // diffPasteRanges runs before applyPasteRanges, so formulas pointing into the
                    // uncovered destination are moved first and formulas pointing at the source
                    // are copied after.
                    Vector[] oldAndNew = diffPasteRanges(ctx, srcSheets[sheetIdx], dstSheets[sheetIdx], srcRanges[i], dstRanges[i]);
                    Vector[] undoAndRedo = applyPasteRanges(ctx, srcSheets[sheetIdx], dstSheets[sheetIdx], srcRanges[i], dstRanges[i], singleTransaction);
                    if (undo != null) {
                        int ir2 = dstRanges[i].getRight();
                        // The undo range's right and bottom are clamped to the extent captured
                        // before the paste: a destination right of 50 with an old last row of 20
                        // ends at 20, and on an empty sheet (-1) it collapses to the destination's
                        // left.
                        if (ir2 > oldLastRow) {
                            ir2 = oldLastRow == -1 ? dstRanges[i].getLeft() : oldLastRow;
                        }
                        int ic2 = dstRanges[i].getBottom();
                        if (ic2 > oldLastCol) {
                            ic2 = oldLastCol == -1 ? dstRanges[i].getTop() : oldLastCol;
                        }
                        undo.add(new ObjectRangeAction(dstSheets[sheetIdx], dstRanges[i].getLeft(), dstRanges[i].getTop(), ir2, ic2, true));
                        // The four vectors are the old and new tokens of the destination pass
                        // followed by those of the source pass.
                        undo.add(new PasteUndoRedo(ctx, new Vector[]{oldAndNew[0], oldAndNew[1], undoAndRedo[0], undoAndRedo[1]}));
                    }
                    // When clipboard items changed, the destination view is marked dirty, and the
                    // source view too if its name differs; otherwise, outside single transactions,
                    // the range adjustment runs instead.
                    if (diff) {
                        RecalcController.dirty(dstSheets[sheetIdx].getSheet());
                        if (dstSheets[sheetIdx].getSheet().getName() != srcSheets[sheetIdx].getSheet().getName()) {
                            RecalcController.dirty(srcSheets[sheetIdx].getSheet());
                        }
                    } else if (!singleTransaction) {
                        RecalcController.applyFormulaAdjustRange(dstView, srcSheets[sheetIdx], srcRanges[i], dstSheets[sheetIdx], dstRanges[i]);
                    }
                }
            }
            return;
        }
    }

    /**
     * Returns the event type stored by the latest applyStyle call.
     */
    public int getMode() {
        return this.mode;
    }

    /**
     * Central event handler: stores the event type, then switches on it. Most branches act only in
     * the after phase (isBefore false); the move and copy group and type 26 use both phases and
     * keep state in fields between them. Branches index the event's sheet and range arrays at 0
     * and assume those entries are present.
     */
    @Override
    public void applyStyle(CalcEvent event, CompoundEdit undo) {
        this.mode = event.getType();
        SheetModel2[] srcSheets = event.getSourceSheets();
        CellRange[] srcRanges = event.getSourceRanges();
        SheetModel2[] dstSheets = event.getTargetSheets();
        CellRange[] dstRanges = event.getTargetRanges();
        switch (this.mode) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 101:
            case 102: {
                boolean fillisMove = false;
                boolean diffSheet = false;
                // Flags by type: 4 and 5 set neither; 2, 3, 101 and 102 set diffSheet; 8 and 9 set
                // fillisMove; 6 and 7 set both.
                if (this.mode == 4 || this.mode == 5) {
                    fillisMove = false;
                    diffSheet = false;
                } else if (this.mode == 2 || this.mode == 101 || this.mode == 102 || this.mode == 3) {
                    fillisMove = false;
                    diffSheet = true;
                } else if (this.mode == 8 || this.mode == 9) {
                    fillisMove = true;
                    diffSheet = false;
                } else if (this.mode == 6 || this.mode == 7) {
                    fillisMove = true;
                    diffSheet = true;
                }
                // isMove holds for 2, 4, 6, 8, 101 and 102, so 3, 5, 7 and 9 are the non-move
                // variants of their groups.
                boolean isMove = this.mode == 4 || this.mode == 2 || this.mode == 101 || this.mode == 102 || this.mode == 8 || this.mode == 6;
                // Before phase: builds the fill task, range copier, view action and border
                // command, and adds to undo in this order the view action (when not ready), the
                // border command, the fill task and the copier command. The fields set here are
                // needed by the after phase.
                if (event.isBefore()) {
                    AutoFillTask autoFill = new AutoFillTask(this.sheet, srcSheets, srcRanges);
                    this.rangeCopier = new RangeShifter(this.sheet, srcSheets, srcRanges);
                    this.pasteResult = this.rangeCopier.createView(this.sheet);
                    if (undo != null && !CalcFactory.create(srcSheets[0].getSheet(), null).isReady()) {
                        undo.add(this.pasteResult);
                    }
                    this.pasteSession = new BorderRangeCommand(this.sheet, this.sheet.getTargetsOf(srcSheets), srcRanges, fillisMove, isMove, diffSheet, this.rangeCopier);
                    if (undo != null) {
                        undo.add(this.pasteSession.buildCommand());
                    }
                    // fillisMove selects the backward fill task and the two-sided copier command;
                    // lastResult can be reused because each command is added to undo before it is
                    // replaced.
                    this.lastResult = fillisMove ? autoFill.createFillTaskBackward(isMove, diffSheet) : autoFill.createFillTaskForward(isMove, diffSheet);
                    if (undo != null) {
                        undo.add(this.lastResult);
                    }
                    this.lastResult = fillisMove ? this.rangeCopier.createCommandBoth(isMove, diffSheet) : this.rangeCopier.createCommand(isMove, diffSheet);
                    if (undo != null) {
                        undo.add(this.lastResult);
                    }
                } else {
                    // After phase: the border command is committed and then added to undo,
                    // followed by the shift command, a context holder for the same sources, and
                    // the view action again when the calculator is not ready.
                    this.pasteSession.commitChanges();
                    if (undo != null) {
                        undo.add(this.pasteSession);
                    }
                    this.lastResult = this.rangeCopier.buildShiftCommand(fillisMove, isMove, diffSheet);
                    if (undo != null) {
                        undo.add(this.lastResult);
                    }
                    this.lastResult = new WorkbookContextHolder(this.sheet.getAppContext(), this.sheet.getName(), this.sheet.getTargetsOf(srcSheets), srcRanges, fillisMove, isMove, diffSheet);
                    if (undo != null) {
                        undo.add(this.lastResult);
                        if (!CalcFactory.create(srcSheets[0].getSheet(), null).isReady()) {
                            undo.add(this.pasteResult);
                        }
                    }
                }
                return;
            }
            // The first source range's start cell is read before the phase check, so both phases
            // need at least one source range. Merging is attempted only after an edit that began
            // on a single empty cell; hasBorder is reset, then the horizontal pass runs before the
            // vertical one.
            case 26: {
                int row = srcRanges[0].getStartRow();
                int col = srcRanges[0].getStartCol();
                if (event.isBefore()) {
                    this.pendingMerge = false;
                    if (srcRanges.length == 1 && srcRanges[0].getWidth() == 1 && srcRanges[0].getHeight() == 1 && srcSheets[0].getCellValue(row, col) == null) {
                        this.pendingMerge = true;
                    }
                } else if (this.pendingMerge) {
                    this.hasBorder = false;
                    this.mergeHorizontalBorders(srcSheets[0], row, col, undo);
                    this.mergeVerticalBorders(srcSheets[0], row, col, undo);
                }
                return;
            }
            // Type 29 after phase: does nothing when the argument is Boolean true; a target range
            // of width 1048576 and height 16384 makes each source sheet copy from the matching
            // target sheet when both arrays are equally long; otherwise table and name tokens in
            // the target's used range are converted.
            case 29: {
                if (!event.isBefore()) {
                    Object obj = event.getArgument();
                    if (obj instanceof Boolean && (Boolean) obj) {
                        return;
                    }
                    if (dstRanges[0].getWidth() == 1048576 && dstRanges[0].getHeight() == 16384) {
                        if (srcSheets.length == dstSheets.length) {
                            for (int k = 0; k < srcSheets.length; ++k) {
                                srcSheets[k].copyFrom(dstSheets[k]);
                            }
                        }
                        return;
                    }
                    int dr1 = dstRanges[0].getStartRow();
                    int dc1 = dstRanges[0].getStartCol();
                    int maxRow = dstSheets[0].getMaxRow();
                    int maxCol = dstSheets[0].getMaxColumn();
                    int dr2;
                    int dc2;
                    // A maxRow of -1 means the target sheet is empty, so only the start cell is
                    // visited; otherwise the range is clamped to the used extent.
                    if (maxRow == -1) {
                        dr2 = dr1;
                        dc2 = dc1;
                    } else {
                        dr2 = Math.min(dstRanges[0].getEndRow(), maxRow);
                        dc2 = Math.min(dstRanges[0].getEndCol(), maxCol);
                    }
                    SpreadsheetView srcView = srcSheets[0].getSheet();
                    SpreadsheetView gDstView = dstSheets[0].getSheet();
                    for (int r = dr1; r <= dr2; ++r) {
                        for (int c = dc1; c <= dc2; ++c) {
                            Object obj2 = dstSheets[0].getCellValue(r, c);
                            if (!(obj2 instanceof SheetStorage)) continue;
                            FormulaToken[] tokens = ((SheetStorage) obj2).getItems();
                            for (int i = 0; tokens != null && i < tokens.length; ++i) {
                                if (tokens[i].getType() == 23) {
                                    NamedFuncToken nameToken = (NamedFuncToken) tokens[i];
                                    // Table references become plain tokens: one cell to an
                                    // AreaToken, several cells to a RectObject, with every boolean
                                    // flag set true.
                                    if (nameToken.firstCol == nameToken.lastCol && nameToken.firstRow == nameToken.lastRow) {
                                        tokens[i] = new AreaToken(nameToken.firstCol, nameToken.firstRow, true, true);
                                    } else {
                                        tokens[i] = new RectObject(nameToken.firstCol, nameToken.firstRow, nameToken.lastCol, nameToken.lastRow, true, true, true, true);
                                    }
                                } else if (tokens[i].getType() == 107) {
                                    NameToken nameToken = (NameToken) tokens[i];
                                    short index = (short) nameToken.nameIndex;
                                    // When the views differ, a name token gets the index of the
                                    // same name in the target view, and the whole storage is
                                    // passed to updateFormulaRefs once per such token.
                                    if (srcView != gDstView) {
                                        nameToken.nameIndex = (short) gDstView.indexOfName(srcView.getNameAt(index));
                                        this.updateFormulaRefs(srcSheets[0], dstSheets[0], (SheetStorage) obj2, true, false);
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                // Type 29 before phase: when the views differ and any formula in the source's used
                // range holds a type 107 name token, a PrintNames is constructed for the target
                // view if its property 3 is null, and the handler returns at the first such token.
                SpreadsheetView dstView = dstSheets[0].getSheet();
                if (dstView != srcSheets[0].getSheet()) {
                    int firstRow = srcRanges[0].getStartRow();
                    int firstCol = srcRanges[0].getStartCol();
                    int maxRow = srcSheets[0].getMaxRow();
                    int maxCol = srcSheets[0].getMaxColumn();
                    int endRow;
                    int endCol;
                    if (maxRow == -1) {
                        endRow = firstRow;
                        endCol = firstCol;
                    } else {
                        endRow = Math.min(srcRanges[0].getEndRow(), maxRow);
                        endCol = Math.min(srcRanges[0].getEndCol(), maxCol);
                    }
                    for (int i = firstRow; i <= endRow; ++i) {
                        for (int j = firstCol; j <= endCol; ++j) {
                            Object object = srcSheets[0].getCellValue(i, j);
                            if (!(object instanceof SheetStorage)) continue;
                            FormulaToken[] tokens = ((SheetStorage) object).getItems();
                            for (int k = 0; tokens != null && k < tokens.length; ++k) {
                                if (tokens[k].getType() == 107) {
                                    if (dstView.getProperty(3) == null) {
                                        new PrintNames(dstView);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            }
            case 31:
                // Type 31 after phase: dirty is cleared, every range pair is refilled, and picture
                // cells get size commands if anything was found. fillRange receives the target
                // sheets and ranges as its source parameters and the source ones as its
                // destination.
                if (!event.isBefore()) {
                    this.dirty = false;
                    Object argument = event.getArgument();
                    for (int i = 0; i < srcRanges.length; ++i) {
                        if (dstRanges != null && dstSheets != null) {
                            SpreadsheetView view = dstSheets[i].getSheet();
                            SpreadsheetView view2 = srcSheets[i].getSheet();
                            // A target range of width 1048576 and height 16384 is handled only
                            // when undo is given: an int[4] argument with a non-zero first element
                            // refills it; otherwise references across the views are updated,
                            // unless the target view's names contain a type 23 token, in which
                            // case the range is refilled and the handler returns at once, skipping
                            // later ranges and addChartTargets.
                            if (dstRanges[i].getWidth() == 1048576 && dstRanges[i].getHeight() == 16384) {
                                if (undo != null) {
                                    if (argument != null && argument instanceof int[] && Array.getLength(argument) == 4 && Array.getInt(argument, 0) != 0) {
                                        this.fillRange(dstSheets[i], dstRanges[i], srcSheets[i], srcRanges[i], event.getArgument());
                                    } else {
                                        if (view != view2) {
                                            PrintNames names = PrintNames.find(view);
                                            if (names != null && names.getAllNames().size() != 0) {
                                                Vector excelNames = names.getAllNames();
                                                boolean containCellsName = false;
                                                search:
                                                for (int j = 0; j < excelNames.size(); ++j) {
                                                    if (excelNames.get(j) != null) {
                                                        FormulaToken[] tokens = ((SheetClipboard) excelNames.get(j)).getStorage().getItems();
                                                        for (int k = 0; k < tokens.length; ++k) {
                                                            if (tokens[k].getType() == 23) {
                                                                containCellsName = true;
                                                                break search;
                                                            }
                                                        }
                                                    }
                                                }
                                                if (containCellsName) {
                                                    this.fillRange(dstSheets[i], dstRanges[i], srcSheets[i], srcRanges[i], event.getArgument());
                                                    return;
                                                }
                                            }
                                        }
                                        CellDrawing.updateAllReferences(view, view2, dstSheets, srcSheets, true);
                                    }
                                }
                            } else if (argument == null || !(argument instanceof String) || !"TrackOperate".equals(argument)) {
                                // Other ranges are refilled unless the argument is the string
                                // "TrackOperate".
                                this.fillRange(dstSheets[i], dstRanges[i], srcSheets[i], srcRanges[i], event.getArgument());
                            }
                        }
                    }
                    if (this.dirty) {
                        this.addChartTargets(srcSheets, srcRanges, undo);
                    }
                    return;
                }
                return;
            case 32:
            case 60:
                // Type 60 proceeds only on an unprotected target sheet, with the argument "m" or
                // "R", and with range arrays of equal length when both exist; type 32 has no such
                // guards.
                if (this.mode == 60) {
                    if (dstSheets[0].getSheet().isProtected()) {
                        return;
                    }
                    Object argument = event.getArgument();
                    if (!(argument instanceof String) || argument instanceof String && !((String) argument).equals("m") && !((String) argument).equals("R")) {
                        return;
                    }
                    if (dstRanges != null && srcRanges != null && dstRanges.length != srcRanges.length) {
                        return;
                    }
                }
                if (!event.isBefore()) {
                    // The event's target sheets and ranges are passed as the method's sources and
                    // its sources as destinations, with singleTransaction false so the range
                    // adjustment runs when no clipboard item changed.
                    this.applyPasteRecords(dstSheets, srcSheets, dstRanges, srcRanges, undo, false);
                }
                return;
            case 41:
                // Type 41 after phase: with an int[] argument, its first two elements give a
                // one-cell origin range; formulas pointing into each source range are moved onto
                // that same range, then formulas pointing at the origin cell are copied to the
                // source range, and both results go into one PasteUndoRedo.
                if (!event.isBefore()) {
                    for (int i = 0; i < srcRanges.length; ++i) {
                        Object argument = event.getArgument();
                        AppContext2 ctx = srcSheets[i].getSheet().getAppContext();
                        if (argument != null && argument instanceof int[]) {
                            int[] origin = (int[]) argument;
                            CellRange originRange = new CellRange(origin[0], origin[1], origin[0], origin[1]);
                            Vector[] oldAndNew = diffPasteRanges(ctx, srcSheets[i], srcSheets[i], srcRanges[i], srcRanges[i]);
                            Vector[] undoAndRedo = applyPasteRanges(ctx, srcSheets[i], srcSheets[i], originRange, srcRanges[i], false);
                            if (undo != null) {
                                undo.add(new PasteUndoRedo(ctx, new Vector[]{oldAndNew[0], oldAndNew[1], undoAndRedo[0], undoAndRedo[1]}));
                            }
                        }
                    }
                    return;
                }
                return;
            case 45:
                // Type 45 after phase with one target range: on the source sheet, each column
                // right of the target up to the source range's end column, in the target's last
                // row, may receive a table-referencing formula copied from a rotated column of the
                // target block. This happens only when the table found at the target has a saved
                // range exactly equal to the target and the cell there is area-backed storage.
                if (dstRanges != null && !event.isBefore() && dstRanges.length == 1) {
                    int rr = dstRanges[0].getStartRow();
                    int rc = dstRanges[0].getStartCol();
                    int rm = dstRanges[0].getEndRow();
                    int rcm = dstRanges[0].getEndCol();
                    int rg = -1;
                    int[] groupFlag = new int[rcm - rc + 1];
                    for (int pasteCol = rcm + 1; pasteCol <= srcRanges[0].getEndCol(); ++pasteCol) {
                        TableStyleManager manager = (TableStyleManager) srcSheets[0].getSheet().getProperty(10);
                        AutoFilter filter = null;
                        if (manager != null) {
                            filter = manager.findCellAt(srcSheets[0], rr, rc, rm, rcm);
                        }
                        if ((filter != null ? filter.getRange() : null) != null && filter.getSavedRange() != null) {
                            Object obj = srcSheets[0].getCellValue(rm, pasteCol);
                            if (obj instanceof SheetStorage) {
                                this.dirty = true;
                                if (((SheetStorage) obj).getSize() == 1 && rr == filter.getSavedRange().getStartRow() && rm == filter.getSavedRange().getEndRow() && rc == filter.getSavedRange().getStartCol() && rcm == filter.getSavedRange().getEndCol()) {
                                    // h is the 1-based repeat group of pasteCol and dstCol its
                                    // position in the group; with target columns 2 to 4 (width 3),
                                    // column 5 gives h 1, dstCol 1 and oriR 0, column 7 gives h 1
                                    // and oriR 2, and column 8 gives h 2 and oriR 0.
                                    int h = (pasteCol - rcm) % (rcm - rc + 1) == 0 ? (pasteCol - rcm) / (rcm - rc + 1) : (pasteCol - rcm) / (rcm - rc + 1) + 1;
                                    boolean hFlag = rg != h;
                                    int dstCol = (pasteCol - rcm) % (rcm - rc + 1);
                                    int oriR = dstCol == 0 ? rcm - rc : dstCol - 1;
                                    // groupFlag is rebuilt only when the group changes; rg
                                    // remembers the last group handled.
                                    if (hFlag) {
                                        rg = h;
                                        for (int f = 0; f < rcm - rc + 1; ++f) {
                                            groupFlag[f] = f + 1;
                                        }
                                        // rotate the column order once per completed group
                                        int temp = groupFlag[rcm - rc];
                                        // Each pass moves every entry one place toward the front
                                        // and the first entry to the end: [1, 2, 3] becomes [2, 3,
                                        // 1] for group 1 and [3, 1, 2] for group 2. With that,
                                        // column 5 copies from column 2 + 2 − 1 = 3, column 7 from
                                        // column 2 and column 8 from column 4.
                                        for (int t = 0; t < h; ++t) {
                                            for (int tmp = rcm - rc - 1; tmp >= 0; --tmp) {
                                                int temp1 = groupFlag[tmp];
                                                groupFlag[tmp] = temp;
                                                temp = temp1;
                                            }
                                            groupFlag[rcm - rc] = temp;
                                        }
                                    }
                                    // The chosen cell is copied only if it is formula storage with
                                    // at least one type 23 token; the same store repeats for each
                                    // such token.
                                    Object o = srcSheets[0].getCellValue(rm, rc + groupFlag[oriR] - 1);
                                    if (o instanceof SheetStorage) {
                                        SheetStorage svc2 = (SheetStorage) o;
                                        FormulaToken[] byteValue2 = svc2.getItems();
                                        for (int i = 0; i < byteValue2.length; ++i) {
                                            if (byteValue2[i].type == 23) {
                                                srcSheets[0].setCellValue(rm, pasteCol, svc2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (this.dirty) {
                        this.addChartTargets(srcSheets, srcRanges, undo);
                    }
                    return;
                }
                return;
            case 46:
                // Type 46 after phase: a Boolean true argument replaces table references to the
                // first source range through copyFormats, and the argument "InsertList" runs the
                // paste record pass with sources and targets swapped and singleTransaction true.
                if (!event.isBefore()) {
                    if (event.getArgument() instanceof Boolean && (Boolean) event.getArgument()) {
                        this.copyFormats(srcSheets[0].getSheet().getAppContext(), srcSheets[0], srcRanges[0], undo);
                    }
                    if (event.getArgument() instanceof String && event.getArgument() == "InsertList") {
                        this.applyPasteRecords(dstSheets, srcSheets, dstRanges, srcRanges, undo, true);
                    }
                }
                return;
            case 54:
                // Type 54 after phase: copies missing defined names used by the given storage,
                // with the target sheet as source and the source sheet as target, resolving
                // indexes in the source-parameter view (fromTarget false) and qualifying
                // same-sheet addresses (qualifySheet true).
                if (!event.isBefore() && event.getArgument() instanceof SheetStorage) {
                    SheetStorage storage = (SheetStorage) event.getArgument();
                    this.updateFormulaRefs(dstSheets[0], srcSheets[0], storage, false, true);
                }
                return;
            case 80:
                // Type 80 after phase: with an Object[] argument, references across the views are
                // updated, and the flag passed is whether its first element, an Integer, differs
                // from 2.
                if (!event.isBefore()) {
                    SpreadsheetView dstView = dstSheets[0].getSheet();
                    SpreadsheetView srcView = srcSheets[0].getSheet();
                    Object object = event.getArgument();
                    if (object != null && object instanceof Object[]) {
                        CellDrawing.updateAllReferences(dstView, srcView, dstSheets, srcSheets, ((Integer) ((Object[]) object)[0]).intValue() != 2);
                    }
                }
                return;
            // Every other event type is ignored.
            default:
                return;
        }
    }

    /**
     * For the first sheet and first range only, adds a RowColSizeCommand to undo for each cell
     * whose value is a CellValue carrying a PictureObject payload. Nothing is added without an
     * undo edit, or when either array is null or empty or the first range is null.
     */
    private void addChartTargets(SheetModel2[] srcSheets, CellRange[] dstRanges, CompoundEdit undo) {
        if (srcSheets != null && (srcSheets == null || srcSheets.length >= 1)) {
            SheetModel2 copySheet = srcSheets[0];
            if (dstRanges != null && (dstRanges == null || dstRanges.length >= 1)) {
                CellRange dstRange = dstRanges[0];
                if (dstRange == null) {
                    return;
                }
                int firstCol = dstRange.getStartCol();
                int lastCol = dstRange.getEndCol();
                int firstRow = dstRange.getStartRow();
                int lastRow = dstRange.getEndRow();
                // whole rows or columns: clamp to the used area of the sheet
                if (lastRow - firstRow >= 10000) {
                    lastRow = Math.min(lastRow, copySheet.getMaxRow());
                    if (firstRow > lastRow || lastRow - firstRow >= 1048575) {
                        return;
                    }
                }
                if (lastCol - firstCol >= 1000) {
                    lastCol = Math.min(lastCol, copySheet.getMaxColumn());
                    if (firstCol > lastCol || lastCol - firstCol >= 16383) {
                        return;
                    }
                }
                for (int rowSrc = firstRow; rowSrc <= lastRow; ++rowSrc) {
                    for (int colSrc = firstCol; colSrc <= lastCol; ++colSrc) {
                        Object cell = copySheet.getCellValue(rowSrc, colSrc);
                        if (undo != null && cell instanceof CellValue && ((CellValue) cell).getPayload() instanceof PictureObject) {
                            undo.add(new RowColSizeCommand(copySheet, rowSrc, colSrc));
                        }
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Checks whether the first three non-empty cells met, scanning from the bottom-right corner
     * leftward and upward, are all Numbers; fewer than three non-empty cells are judged on those
     * alone, and an empty block gives true.
     */
    private boolean isNumericBlock(RectObject rect, SheetModel2 model) {
        boolean isNumB = true;
        int i = 0;
        for (int rowN = rect.lastRow; rowN >= rect.firstRow; --rowN) {
            for (int colN = rect.lastCol; colN >= rect.firstCol; --colN) {
                Object obj = model.getCellValue(rowN, colN);
                if (obj != null) {
                    if (i < 3) {
                        if (!(obj instanceof Number)) {
                            isNumB = false;
                        }
                        ++i;
                    }
                    // break leaves only the column loop, but i stays at 3, so later cells are read
                    // without being checked.
                    if (i == 3) break;
                }
            }
        }
        return isNumB;
    }

    /**
     * Collects up to four non-empty cells scanning from the bottom-right, and returns true only
     * when each neighbouring pair is formula storage with equal content after area-backed storage
     * is expanded at its own row and column. With fewer than two values the comparison loop does
     * not run and the result is true.
     */
    private boolean isUniformBlock(RectObject rect, SheetModel2 model) {
        boolean isUniform = true;
        ArrayList values = new ArrayList();
        for (int rowN = rect.lastRow; rowN >= rect.firstRow; --rowN) {
            for (int colN = rect.lastCol; colN >= rect.firstCol; --colN) {
                Object obj = model.getCellValue(rowN, colN);
                if (obj != null) {
                    if (values.size() < 4) {
                        values.add(obj);
                    }
                    if (values.size() == 4) break;
                }
            }
        }
        for (int i = 0; i < values.size() - 1; ++i) {
            if (!(values.get(i) instanceof SheetStorage)) {
                return false;
            }
            CellValue currRec = (CellValue) values.get(i);
            CellValue nextRec = (CellValue) values.get(i + 1);
            if (currRec.getSize() == 1) {
                currRec = (CellValue) CellDrawing.createShiftedSelection(currRec, model, currRec.row, currRec.column);
            }
            if (nextRec.getSize() == 1) {
                nextRec = (CellValue) CellDrawing.createShiftedSelection(nextRec, model, nextRec.row, nextRec.column);
            }
            if (!currRec.equals(nextRec)) {
                return false;
            }
        }
        return isUniform;
    }

    /**
     * Extends range formulas next to a numeric cell so they cover it. The downward pass visits
     * formula cells below in the same column; each must hold a range one column wide, at least
     * three rows tall, ending on the row just above row, with a relative first row and no number
     * above it. Numbers in the range's bottom cells decide whether to extend; extending sets the
     * range's last row to row, records undo and stores the record. A second pass does the same
     * rightward along the row.
     */
    public void mergeHorizontalBorders(SheetModel2 model, int row, int col, CompoundEdit undo) {
        if (!CellDrawing.isNumericValue(model.getCellValue(row, col))) {
            return;
        }
        int rowFrom = model.nextRow(row + 1);
        int colFrom = model.nextCol(row, col + 1);
        boolean haveTwo = false;
        // Only rows from 3 on are considered; nextRow skips to the next used row, and the pass
        // stops at the first cell that does not fit.
        while (row >= 3 && rowFrom > row) {
            boolean needMerge = false;
            int numericCnt = 0;
            Object obj = model.getCellValue(rowFrom, col);
            if (obj == null) {
                rowFrom = model.nextRow(rowFrom + 1);
                continue;
            }
            if (!(obj instanceof CellValue)) break;
            // The value is cloned, and area-backed storage is expanded for this cell, before its
            // range token is read.
            CellValue currRecord = (CellValue) ((CellValue) obj).clone();
            if (currRecord.getSize() != 0) {
                if (currRecord.getSize() != 1) break;
                currRecord = (CellValue) CellDrawing.createShiftedSelection(currRecord, model, rowFrom, col);
            }
            FormulaToken[] tokens = currRecord.getItems();
            if (tokens.length == 3) {
                if (!CellDrawing.isSpecialRecord(tokens[2].getType()) || tokens[1].getType() != 4) break;
                // haveTwo stays set for later cells, and for the column pass, once any three-token
                // record has been met.
                haveTwo = true;
            }
            if (!haveTwo && tokens.length != 2 || !CellDrawing.isSpecialRecord(tokens[1].getType()) || tokens[0].getType() != 4) break;
            RectObject rect = haveTwo ? (RectObject) tokens[1] : (RectObject) tokens[0];
            if (rect.lastRow - rect.firstRow + 1 < 3 || rect.lastRow + 1 != row || rect.firstCol != rect.lastCol || rect.firstCol != col || !rect.firstRowRelative || CellDrawing.isNumericValue(model.getCellValue(rect.firstRow - 1, col))) break;
            // Counts numbers upward from the range's last row and decides once three cells are
            // counted: three numbers extend; two need one more number in the next one or two cells
            // above within the range; one needs both of the next two to be numbers; none stops.
            // With range rows 5 to 9 all numeric, rows 9, 8 and 7 give three and the range grows
            // to end at row.
            for (int paramRect = rect.lastRow; paramRect >= rect.firstRow; --paramRect) {
                if (CellDrawing.isNumericValue(model.getCellValue(paramRect, col))) {
                    ++numericCnt;
                }
                if (paramRect == rect.lastRow - 2) {
                    if (numericCnt == 0) {
                        this.hasBorder = false;
                        break;
                    }
                    if (numericCnt == 1) {
                        needMerge = paramRect - 2 >= rect.firstRow && CellDrawing.isNumericValue(model.getCellValue(paramRect - 1, col)) && CellDrawing.isNumericValue(model.getCellValue(paramRect - 2, col));
                        break;
                    }
                    if (numericCnt == 2) {
                        needMerge = paramRect - 1 >= rect.firstRow && CellDrawing.isNumericValue(model.getCellValue(paramRect - 1, col))
                                || paramRect - 2 >= rect.firstRow && (CellDrawing.isNumericValue(model.getCellValue(paramRect - 1, col)) || CellDrawing.isNumericValue(model.getCellValue(paramRect - 2, col)));
                        break;
                    }
                    if (numericCnt == 3) {
                        needMerge = true;
                        break;
                    }
                }
            }
            if (!needMerge) break;
            this.hasBorder = needMerge;
            if (undo != null) {
                undo.add(new CellRangeUndo(model, rowFrom, col, rowFrom, col));
            }
            // The range token is edited and the record holding it is stored at rowFrom.
            rect.lastRow = row;
            model.setCellValue(rowFrom, col, currRecord);
            rowFrom = model.nextRow(rowFrom + 1);
        }
        // Column pass: the same rules along the row for cells to the right, from column 3 on;
        // being the last step, any mismatch here ends the method.
        while (col >= 3 && colFrom > col) {
            boolean needMerge = false;
            int numericCnt = 0;
            Object obj = model.getCellValue(row, colFrom);
            if (obj == null) {
                colFrom = model.nextCol(row, colFrom + 1);
                continue;
            }
            if (!(obj instanceof CellValue)) {
                return;
            }
            CellValue currRecord = (CellValue) ((CellValue) obj).clone();
            if (currRecord.getSize() != 0) {
                if (currRecord.getSize() != 1) {
                    return;
                }
                currRecord = (CellValue) CellDrawing.createShiftedSelection(currRecord, model, row, colFrom);
            }
            FormulaToken[] tokens = currRecord.getItems();
            if (tokens.length == 3) {
                if (!CellDrawing.isSpecialRecord(tokens[2].getType()) || tokens[1].getType() != 4) {
                    return;
                }
                haveTwo = true;
            }
            if (!haveTwo && tokens.length != 2 || !CellDrawing.isSpecialRecord(tokens[1].getType()) || tokens[0].getType() != 4) {
                return;
            }
            RectObject rect = haveTwo ? (RectObject) tokens[1] : (RectObject) tokens[0];
            if (rect.lastCol - rect.firstCol + 1 < 3 || rect.lastCol + 1 != col || rect.firstRow != rect.lastRow || rect.firstRow != row || !rect.firstColRelative) {
                return;
            }
            if (CellDrawing.isNumericValue(model.getCellValue(row, rect.firstCol - 1))) break;
            for (int paramRect = rect.lastCol; paramRect >= rect.firstCol; --paramRect) {
                if (CellDrawing.isNumericValue(model.getCellValue(row, paramRect))) {
                    ++numericCnt;
                }
                if (paramRect == rect.lastCol - 2) {
                    if (numericCnt == 0) {
                        needMerge = false;
                        break;
                    }
                    if (numericCnt == 1) {
                        needMerge = paramRect - 2 >= rect.firstCol && CellDrawing.isNumericValue(model.getCellValue(row, paramRect - 1)) && CellDrawing.isNumericValue(model.getCellValue(row, paramRect - 2));
                        break;
                    }
                    if (numericCnt == 2) {
                        needMerge = paramRect - 1 >= rect.firstCol && CellDrawing.isNumericValue(model.getCellValue(row, paramRect - 1))
                                || paramRect - 2 >= rect.firstCol && (CellDrawing.isNumericValue(model.getCellValue(row, paramRect - 1)) || CellDrawing.isNumericValue(model.getCellValue(row, paramRect - 2)));
                        break;
                    }
                    if (numericCnt == 3) {
                        needMerge = true;
                        break;
                    }
                }
            }
            if (!needMerge) {
                return;
            }
            this.hasBorder = needMerge;
            if (undo != null) {
                undo.add(new CellRangeUndo(model, row, colFrom, row, colFrom));
            }
            rect.lastCol = (short) col;
            model.setCellValue(row, colFrom, currRecord);
            colFrom = model.nextCol(row, colFrom + 1);
        }
    }

    /**
     * Like mergeHorizontalBorders, but judged by matching formulas instead of numbers: a range at
     * least four cells long ending right before the edited cell is extended when its bottom cells
     * hold the same formula pattern, allowing at most one missing or differing cell among those
     * checked. The downward pass needs row 5 or more and the rightward pass column 5 or more.
     */
    public void mergeVerticalBorders(SheetModel2 model, int row, int col, CompoundEdit undo) {
        if (!(model.getCellValue(row, col) instanceof SheetStorage)) {
            return;
        }
        int rowFrom = model.nextRow(row + 1);
        int colFrom = model.nextCol(row, col + 1);
        boolean haveTwo = false;
        CellValue rightCellA = null;
        CellValue rightCellB = null;
        while (row >= 5 && rowFrom > row) {
            int currentRowIndex = 0;
            boolean isFormulaA = false;
            Object obj = model.getCellValue(rowFrom, col);
            if (obj == null) {
                rowFrom = model.nextRow(rowFrom + 1);
                continue;
            }
            if (!(obj instanceof CellValue)) break;
            CellValue currRecord = (CellValue) ((CellValue) obj).clone();
            if (currRecord.getSize() != 0) {
                if (currRecord.getSize() != 1) break;
                currRecord = (CellValue) CellDrawing.createShiftedSelection(currRecord, model, rowFrom, col);
            }
            FormulaToken[] tokens = currRecord.getItems();
            if (tokens.length == 3) {
                if (!CellDrawing.isSpecialRecord(tokens[2].getType()) || tokens[1].getType() != 4) break;
                haveTwo = true;
            }
            if (!haveTwo && tokens.length != 2 || !CellDrawing.isSpecialRecord(tokens[1].getType()) || tokens[0].getType() != 4) break;
            RectObject rect = haveTwo ? (RectObject) tokens[1] : (RectObject) tokens[0];
            // Unlike the numeric pass, the span must be at least 3 (four cells), and the cell
            // above the range must not be formula storage at all.
            if (rect.lastRow - rect.firstRow < 3 || rect.lastRow + 1 != row || rect.firstCol != rect.lastCol || rect.firstCol != col || !rect.firstRowRelative || model.getCellValue(rect.firstRow - 1, col) instanceof SheetStorage) break;
            // rightCellA is the range's last cell and rightCellB the one above it; each missing
            // formula adds one to currentRowIndex. Both variables keep values from earlier cells
            // when the current ones are missing.
            Object bottomValue = model.getCellValue(rect.lastRow, rect.lastCol);
            if (bottomValue instanceof CellValue) {
                rightCellA = (CellValue) bottomValue;
            } else {
                ++currentRowIndex;
            }
            bottomValue = model.getCellValue(rect.lastRow - 1, rect.lastCol);
            if (bottomValue instanceof CellValue) {
                rightCellB = (CellValue) bottomValue;
            } else {
                ++currentRowIndex;
            }
            // Two misses stop the pass at once; a range of exactly four cells also stops when
            // either bottom cell is missing or the two differ.
            if (currentRowIndex > 1 || (currentRowIndex == 1 || !CellDrawing.isSameFormula(rightCellA, rightCellB, model, true)) && rect.lastRow - rect.firstRow == 3) break;
            if (currentRowIndex == 0 && CellDrawing.isSameFormula(rightCellA, rightCellB, model, true)) {
                isFormulaA = true;
            }
            // Checks up to three more cells above; each must match rightCellA once a match with it
            // has been seen, or otherwise rightCellB, and a second miss ends the loop and the
            // pass.
            for (int d = rect.lastRow - 2; d >= rect.lastRow - 4 && currentRowIndex <= 1; --d) {
                bottomValue = model.getCellValue(d, col);
                if (!(bottomValue instanceof CellValue)) {
                    ++currentRowIndex;
                } else {
                    CellValue bottomCell = (CellValue) bottomValue;
                    if (isFormulaA) {
                        if (!CellDrawing.isSameFormula(rightCellA, bottomCell, model, true)) {
                            ++currentRowIndex;
                        }
                    } else if (rightCellA != null && CellDrawing.isSameFormula(rightCellA, bottomCell, model, true)) {
                        isFormulaA = true;
                    } else if (rightCellB != null && !CellDrawing.isSameFormula(rightCellB, bottomCell, model, true)) {
                        ++currentRowIndex;
                    }
                }
            }
            if (currentRowIndex > 1) break;
            // Extending here reports a border every time, as the numeric pass does when it
            // extends.
            this.hasBorder = true;
            if (undo != null) {
                undo.add(new CellRangeUndo(model, rowFrom, col, rowFrom, col));
            }
            rect.lastRow = row;
            model.setCellValue(rowFrom, col, currRecord);
            rowFrom = model.nextRow(rowFrom + 1);
        }
        // Rightward pass: the same checks along the row, but four more cells are examined (lastCol
        // − 2 down to lastCol − 5), and any mismatch ends the method.
        while (col >= 5 && colFrom > col) {
            int paramCol2 = 0;
            boolean isFormulaA = false;
            Object obj = model.getCellValue(row, colFrom);
            if (obj == null) {
                colFrom = model.nextCol(row, colFrom + 1);
                continue;
            }
            if (!(obj instanceof CellValue)) {
                return;
            }
            CellValue currRecord = (CellValue) ((CellValue) obj).clone();
            if (currRecord.getSize() != 0) {
                if (currRecord.getSize() != 1) {
                    return;
                }
                currRecord = (CellValue) CellDrawing.createShiftedSelection(currRecord, model, row, colFrom);
            }
            FormulaToken[] tokens = currRecord.getItems();
            if (tokens.length == 3) {
                if (!CellDrawing.isSpecialRecord(tokens[2].getType()) || tokens[1].getType() != 4) {
                    return;
                }
                haveTwo = true;
            }
            if (!haveTwo && tokens.length != 2 || !CellDrawing.isSpecialRecord(tokens[1].getType()) || tokens[0].getType() != 4) break;
            RectObject rect = haveTwo ? (RectObject) tokens[1] : (RectObject) tokens[0];
            if (rect.lastCol - rect.firstCol < 3 || rect.lastCol + 1 != col || rect.firstRow != rect.lastRow || rect.firstRow != row || !rect.firstColRelative) {
                return;
            }
            if (model.getCellValue(row, rect.firstCol - 1) instanceof SheetStorage) break;
            Object bottomValue = model.getCellValue(rect.lastRow, rect.lastCol);
            if (bottomValue instanceof CellValue) {
                rightCellA = (CellValue) bottomValue;
            } else {
                ++paramCol2;
            }
            bottomValue = model.getCellValue(rect.lastRow, rect.lastCol - 1);
            if (bottomValue instanceof CellValue) {
                rightCellB = (CellValue) bottomValue;
            } else {
                ++paramCol2;
            }
            if (paramCol2 > 1 || (paramCol2 == 1 || !CellDrawing.isSameFormula(rightCellA, rightCellB, model, false)) && rect.lastCol - rect.firstCol == 3) break;
            if (paramCol2 == 0 && CellDrawing.isSameFormula(rightCellA, rightCellB, model, false)) {
                isFormulaA = true;
            }
            for (int d = rect.lastCol - 2; d >= rect.lastCol - 5; --d) {
                if (paramCol2 > 1) {
                    return;
                }
                bottomValue = model.getCellValue(row, d);
                if (!(bottomValue instanceof CellValue)) {
                    ++paramCol2;
                } else {
                    CellValue bottomCell = (CellValue) bottomValue;
                    if (isFormulaA) {
                        if (!CellDrawing.isSameFormula(rightCellA, bottomCell, model, false)) {
                            ++paramCol2;
                        }
                    } else if (CellDrawing.isSameFormula(rightCellA, bottomCell, model, false)) {
                        isFormulaA = true;
                    } else if (!CellDrawing.isSameFormula(rightCellB, bottomCell, model, false)) {
                        ++paramCol2;
                    }
                }
            }
            if (paramCol2 > 1) {
                return;
            }
            this.hasBorder = true;
            if (undo != null) {
                undo.add(new CellRangeUndo(model, row, colFrom, row, colFrom));
            }
            rect.lastCol = (short) col;
            model.setCellValue(row, colFrom, currRecord);
            colFrom = model.nextCol(row, colFrom + 1);
        }
    }

    /**
     * Supplies no value for any event.
     */
    @Override
    public Object fetchValue(CalcEvent event, boolean wantRelativeRef) {
        return null;
    }

    @Override
    public void markFlags(int[] sheeltIndex, boolean[][] hasAutoDate) {
    }

    @Override
    public void dispose() {
    }

    /**
     * Reports the fixed layout mode 40.
     */
    @Override
    public int getLayoutMode() {
        return 40;
    }

    /**
     * Returns the flag left by the latest merge passes.
     */
    public boolean getHasBorder() {
        return this.hasBorder;
    }
}
