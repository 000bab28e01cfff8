package app.clip.paste;

import game.commonkit.ChartUtils;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.commands.ActionCommand;
import app.dispatch.Handler2;
import app.doc.action.ActionHandler3;
import app.doc.layout.DocumentHelper2;
import app.contentcontrol.ContentControls;
import app.doc.model.CellRef;
import app.doc.model.DocElement;
import app.doc.model.DocumentModel;
import app.attrs.AttributeSet2;
import app.attrs.ChangeEvent2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.ClipSession;
import app.editor.input.clip.ClipHelper;
import app.editor.input.EditGuard;
import app.editor.input.TableTextEditor;
import app.format2.CellStyle2;
import app.layout.pagestate.TextFlowEditor;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.link.CommentManager;
import app.sheet.paste.CellBlock;
import app.sheet.edit3.AutoSumHelper;
import app.sheet.edit3.TableTextConverter;
import app.sheet.edit4.RangeEditor;
import app.sheet.style.StyleUtil;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.attrs.BitMaskUtil;
import app.style2.WpDocument;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;

import java.util.ArrayList;
import java.util.Vector;

public abstract class CachedLayoutEngine {
    /**
     * Shared by all instances. Values 1 to 5 pick fillCopy, fillRows, fillColumns, fillGrow or
     * fillExtended; any non-zero value also forces the cell-by-cell path in fillInternal.
     */
    static int mode = 0;
    ClipItem clipItem;
    /**
     * One list per source row, holding that row's source column indices as Integer.
     */
    ArrayList groups;
    /**
     * Stays -1 until set; loops bounded by it then run zero times.
     */
    int rowCount = -1;
    /**
     * Set after the first confirmed edit, so checkPermission asks only once.
     */
    private boolean busy;
    
    abstract void bindItem(ClipItem item);
    
    abstract boolean canReverse();
    
    /**
     * May return null for a row; getCount then falls back to row 0.
     */
    abstract ArrayList getLevelList(int n);
    
    abstract int getValueAt(final int index);
    
    /**
     * Merge regions relative to the pasted block; null means there are no merges.
     */
    abstract Vector getDoorList();
    
    abstract float getStep(final int row);
    
    abstract CellStyle2 getCellAt(final int row, final int column);
    
    public abstract ShapeNode fillRange(final CellRef cellRef, final long[] ranges, final DocumentModel documentModel, final TextEditor textEditor);
    
    abstract ShapeNode fillRangeInner(final CellRef cellRef, final long[] ranges, final DocumentModel documentModel, final TextEditor textEditor, final boolean force);
    
    /**
     * Pastes into every selected range. rowCount is used throughout as the number of source
     * rows: it bounds the isRowHidden loops and the number of rows fillRun inserts.
     */
    void fillFromSelection(boolean locate, final long[] ranges, final DocumentModel documentModel, final TextEditor textEditor, final ClipItem item) {
        // This local copy counts only visible rows; the field keeps the full count.
        int visibleRows = this.rowCount;
        final Handler2 assistant = item.getAssistant();
        if (assistant instanceof SheetDocument) {
            final SheetDocument sheetDocument = (SheetDocument) assistant;
            for (int i = 0; i < this.rowCount; ++i) {
                if (sheetDocument.isRowHidden(i)) {
                    --visibleRows;
                }
            }
        }
        // A prompt appears above 512 visible rows, and any answer other than 0 cancels. For
        // example, 600 rows with 100 hidden gives 500, so no prompt is shown.
        if (visibleRows > 512) {
            final int answer = MessageBox.show("w20493");
            if (answer != 0) {
                return;
            }
        }
        if (textEditor.hasMultiSelection()) {
            final long endOffset = documentModel.getAreaEnd(ranges[0]);
            // Pairs are filled from last to first, so text inserted for a later range cannot shift
            // the offsets of the ranges not yet filled.
            for (int j = ranges.length - 2; j >= 0; j -= 2) {
                CellRef cellRef = null;
                if (locate) {
                    long offset = ranges[j + 1];
                    // The end is clamped to one before the end offset of the element at the first
                    // range, so positionAt gets a position inside it.
                    if (offset >= endOffset) {
                        offset = endOffset - 1L;
                    }
                    cellRef = textEditor.getCaret().positionAt(offset);
                }
                // Ranges the guard refuses are skipped without a message.
                if (EditGuard.canEditRange(textEditor, new long[] { 1L, -1L, ranges[j], ranges[j + 1] }, 1)) {
                    this.dispatchFill(cellRef, documentModel, textEditor, new long[] { ranges[j], ranges[j + 1] });
                }
            }
            // After all ranges are filled, the session selection is dropped and the offset is
            // reset to the first range start.
            ClipSession.INSTANCE.setRanges(null);
            ClipSession.INSTANCE.setOffset(ranges[0]);
        }
        else {
            CellRef cellRef = null;
            if (locate) {
                final long endOffset = documentModel.getAreaEnd(ranges[1]);
                long offset = ranges[1];
                if (offset >= endOffset) {
                    offset = endOffset - 1L;
                }
                cellRef = textEditor.getCaret().positionAt(offset);
            }
            if (EditGuard.canEditRange(textEditor, new long[] { 1L, -1L, ranges[0], ranges[1] }, 1)) {
                this.dispatchFill(cellRef, documentModel, textEditor, ranges);
            }
        }
    }
    
    /**
     * beginFill always runs, even when the mode matches no branch.
     */
    void dispatchFill(final CellRef cellRef, final DocumentModel documentModel, final TextEditor textEditor, final long[] ranges) {
        ClipSession.INSTANCE.beginFill();
        if (getMode() == 1) {
            this.fillCopy(cellRef, ranges, documentModel, textEditor);
        }
        else if (getMode() == 2) {
            this.fillRows(cellRef, ranges, documentModel, textEditor);
        }
        else if (getMode() == 3) {
            this.fillColumns(cellRef, ranges, documentModel, textEditor);
        }
        else if (getMode() == 4) {
            this.fillGrow(cellRef, ranges, documentModel, textEditor);
        }
        else if (getMode() == 5) {
            this.fillExtended(cellRef, ranges, documentModel, textEditor);
        }
    }
    
    void fillRows(final CellRef cellRef, final long[] ranges, final DocumentModel documentModel, final TextEditor textEditor) {
    }
    
    /**
     * For a table of a type other than 0 or 4, the content is filled as text and then converted
     * back into a table, using tab as the separator. The confirmation is asked once per session
     * through hasWarned. A non-zero answer leaves the document unchanged.
     */
    void fillColumns(final CellRef cellRef, final long[] ranges, final DocumentModel documentModel, final TextEditor textEditor) {
        final long kind = BitMaskUtil.getTypeBits(ranges[0]);
        final AttrStyleManager attrStyleManager = (AttrStyleManager) documentModel.getEditor();
        boolean hasTable = false;
        final DocElement element = documentModel.getElementAt(ranges[0]);
        if (attrStyleManager.getTableAttr(element) != null) {
            hasTable = true;
        }
        if (kind == 5764607523034234880L) {
            final int tableType = attrStyleManager.getTableType(documentModel.getParagraphElement(ranges[0]));
            if (tableType != 0 && tableType != 4) {
                if (ClipSession.INSTANCE.hasWarned || MessageBox.show("q21140") == 0) {
                    // Tracking is off only during the fill; the conversion runs under the caller's
                    // tracking state.
                    final boolean tracking = documentModel.isTrackChanges();
                    documentModel.setTrackChanges(false);
                    final ShapeNode filled = this.fillInternal(cellRef, ranges, documentModel, textEditor, false);
                    documentModel.setTrackChanges(tracking);
                    TableTextConverter.convertTableAt(textEditor, filled.getStart(), '\t', true, true);
                    ClipSession.INSTANCE.hasWarned = true;
                }
                return;
            }
        }
        else if (hasTable) {
            final int tableType = attrStyleManager.getTableType(element);
            if (tableType != 0 && tableType != 4) {
                if (ClipSession.INSTANCE.hasWarned || MessageBox.show("q21140") == 0) {
                    final boolean tracking = documentModel.isTrackChanges();
                    documentModel.setTrackChanges(false);
                    final CellAttr cellAttr = attrStyleManager.getCellAttr(element);
                    // The marker keeps the original position while conversion shifts offsets. It
                    // is removed after reading so markers do not pile up.
                    final int marker = documentModel.getLayoutCache().insert(ranges[0], true);
                    final ShapeNode filled = this.fillInternal(cellRef, ranges, documentModel, textEditor, hasTable);
                    documentModel.setTrackChanges(tracking);
                    TableTextConverter.insertTableOrConvert(textEditor, filled.getStart(), '\t', true, true, tableType, cellAttr, false);
                    final long offset = ((WpDocument) documentModel).getLayoutCache().getPosition(marker);
                    documentModel.getLayoutCache().removeMark(marker);
                    ClipSession.INSTANCE.setOffset(offset);
                    ClipSession.INSTANCE.hasWarned = true;
                }
                return;
            }
        }
        this.fillInternal(cellRef, ranges, documentModel, textEditor, hasTable);
    }
    
    /**
     * Suspends the document during the fill and always resumes it. An abort restores the selection
     * and returns null.
     */
    public ShapeNode fillWithGuard(final CellRef cellRef, final long[] ranges, final DocumentModel documentModel, final TextEditor textEditor) {
        DocumentHelper2.suspendAll(documentModel);
        ShapeNode filled = null;
        try {
            filled = this.fillInternal(cellRef, ranges, documentModel, textEditor, false);
        }
        catch (PasteAbortException ex) {
            PasteHelper.restoreSelection(textEditor, documentModel);
        }
        finally {
            DocumentHelper2.setSuspended(documentModel, false);
        }
        return filled;
    }
    
    /**
     * Fills cell by cell when the editor is editing a table, when mode is not 0, or when the paste
     * kind is 1. Otherwise it tries to join the paste to a neighbouring table.
     */
    private ShapeNode fillInternal(final CellRef cellRef, final long[] ranges, final DocumentModel documentModel, final TextEditor textEditor, final boolean hasTable) {
        if (textEditor instanceof TableTextEditor && ((TableTextEditor) textEditor).getTableState().isEditing()
                || getMode() != 0 || ClipSession.INSTANCE.getPasteType() == 1) {
            final ShapeNode table = TableHelper.getTableForRanges(documentModel, ranges);
            final ArrayList cells = new ArrayList<>();
            if (table != null) {
                // Pairs are walked from last to first and each batch is inserted at index 0, so
                // the cell list ends up in document order.
                for (int i = ranges.length - 2; i >= 0; i -= 2) {
                    long end = ranges[i + 1];
                    // A collapsed pair is widened by one so getCells returns the cell under the
                    // caret.
                    if (end == ranges[i]) {
                        end = ranges[i] + 1L;
                    }
                    cells.addAll(0, PasteHelper.getCells(ranges[i], end, table, documentModel));
                }
            }
            final int size = cells.size();
            ShapeNode filled = null;
            for (int j = 0; j < size; ++j) {
                final PageLayout cell = (PageLayout) cells.get(j);
                if (!cell.isFull()) {
                    long start;
                    long end;
                    // Only one cell with one range replaces the exact selection. Otherwise each
                    // uncovered cell is prepared and receives the content at its own start.
                    if (size == 1 && ranges.length == 2) {
                        start = ranges[0];
                        end = ranges[1];
                    }
                    else {
                        cell.prepare();
                        start = end = cell.getStart();
                    }
                    filled = this.fillRangeInner(cellRef, new long[] { start, end }, documentModel, textEditor, true);
                }
            }
            // Runs of adjacent cells become one range. For example, if B follows A and C does not
            // follow B, the ranges are [A.start, B.end, C.start, C.end]. The anchor goes to the
            // end of the last range.
            if (size > 1) {
                final ArrayList<Long> bounds = new ArrayList<>();
                PageLayout previous = (PageLayout) cells.get(0);
                long start = previous.getStart();
                long end = previous.getEnd();
                for (int k = 1; k < size; ++k) {
                    final PageLayout current = (PageLayout) cells.get(k);
                    if (current == previous.getNext()) {
                        end = current.getEnd();
                    }
                    else {
                        bounds.add(Long.valueOf(start));
                        bounds.add(Long.valueOf(end));
                        start = current.getStart();
                        end = current.getEnd();
                    }
                    previous = current;
                }
                bounds.add(Long.valueOf(start));
                bounds.add(Long.valueOf(end));
                final Long[] boxed = bounds.toArray(new Long[bounds.size()]);
                final long[] merged = new long[boxed.length];
                for (int l = 0; l < boxed.length; ++l) {
                    merged[l] = boxed[l];
                }
                ClipSession.INSTANCE.setRanges(merged);
                ClipSession.INSTANCE.setAnchor(merged[merged.length - 1]);
                return filled;
            }
            // With no table cells found, the whole range is filled once; the last filled node is
            // returned.
            if (size == 0) {
                filled = this.fillRangeInner(cellRef, ranges, documentModel, textEditor, true);
            }
            return filled;
        }
        return this.fillWithSpan(cellRef, ranges, documentModel, textEditor, this.getCount(0), hasTable);
    }
    
    /**
     * Joins the pasted rows to a visible table directly before the range or, failing that,
     * directly after it. Otherwise it falls back to a normal fill. Returns null when
     * checkPermission finds the table locked.
     */
    private ShapeNode fillWithSpan(final CellRef cellRef, final long[] ranges, final DocumentModel documentModel, final TextEditor textEditor, final int count, final boolean hasTable) {
        boolean after = false;
        boolean blocked = false;
        ShapeNode table = TableHelper.findTableContaining(documentModel, ranges[0] - 1L);
        if (table == null || table.isHidden()) {
            table = TableHelper.findTableContaining(documentModel, ranges[1] + 1L);
            blocked = documentModel.getEditor().getElementType(documentModel.getElementAt(ranges[1])) == -48;
            after = true;
        }
        boolean join = false;
        final ShapeNode current = TableHelper.findTableContaining(documentModel, ranges[0]);
        // Joining needs a different visible table that is not blocked, with table option neither 0
        // nor 1. If the neighbour sits directly inside the current table, it joins only when the
        // target is not already a table. With a current table, it joins only when the neighbour
        // ends inside the same cell as the range start. With no current table, it always joins.
        if (current != table && table != null && !table.isHidden() && !blocked && ClipHelper.getPasteMode() != 1 && ClipHelper.getPasteMode() != 0) {
            if (!after && table.getParentNode() == current) {
                join = !hasTable;
            }
            else if (current != null) {
                final PageLayout cell = current.getCellAtOffset(ranges[0], documentModel);
                final PageLayout nextCell = current.getCellAtOffset(table.getEnd() + 1L, documentModel);
                if (nextCell != null && nextCell == cell) {
                    join = true;
                }
            }
            else {
                join = true;
            }
        }
        if (join) {
            long offset = ranges[0] - 1L;
            if (after) {
                offset = ranges[1] + 1L;
            }
            final ContainerNode row = table.getRowAtOffset(offset, documentModel);
            // Option 2 inverts the width test. For example, with count 3 and a 4-entry row (3
            // content cells), it joins unless the option is 2.
            if ((row.getEntryCount() - 1 == count && ClipHelper.getPasteMode() != 2) || (row.getEntryCount() - 1 != count && ClipHelper.getPasteMode() == 2)) {
                if (!this.checkPermission(ranges, textEditor, table)) {
                    return null;
                }
                final boolean adjusted = this.prepareFill(ranges, textEditor, documentModel, EditorHelper.isRestrictedMode(documentModel.getEditMode()));
                this.fillRun(table, documentModel, textEditor, row.getIndex(), count, after);
                if (BorderResolver.cellStyleMode && this.clipItem.getAssistant() instanceof SheetDocument) {
                    final SheetDocument sheetDocument = (SheetDocument) this.clipItem.getAssistant();
                    // Sized by rowCount; each entry records whether that source row was hidden.
                    final boolean[] hiddenRows = new boolean[this.rowCount];
                    final SheetModel2 sheetModel = TableHelper.getSheetModel(documentModel, table.getModelIndex());
                    final int firstRow = row.getIndex() + 1;
                    for (int i = 0; i < this.rowCount; ++i) {
                        hiddenRows[i] = sheetDocument.isRowHidden(i);
                        final int size = sheetDocument.getRowSize(this.getValueAt(i + firstRow));
                        RangeEditor.setRowAttribute(sheetModel, i + firstRow, 16269, 0);
                        // Heights are stored as points times 1000, truncated; for example 12.5
                        // points becomes 12500.
                        RangeEditor.setRowAttribute(sheetModel, i + firstRow, 16260, (int) (TableHelper.toLayoutUnits(size) * 1000.0f));
                    }
                    TableHelper.refresh(table);
                    if (hiddenRows != null) {
                        // Rows are hidden only after refresh, using the flags captured above.
                        for (int j = hiddenRows.length - 1; j >= 0; --j) {
                            if (hiddenRows[j]) {
                                final ContainerNode hiddenRow = table.getRowAt(j + firstRow);
                                RangeEditor.hideRows(documentModel, table, hiddenRow, hiddenRow);
                            }
                        }
                    }
                }
                // The adjusted character next to the table is removed. In the after case it lies
                // before the table, so the session offset moves back by one.
                if (adjusted) {
                    if (after) {
                        documentModel.removeText(table.getStart() - 1L, 1L);
                        ClipSession.INSTANCE.setOffset(ClipSession.INSTANCE.getOffset() - 1L);
                    }
                    else {
                        documentModel.removeText(table.getEnd(), 1L);
                    }
                }
                return table;
            }
        }
        return this.fillRangeInner(cellRef, ranges, documentModel, textEditor, true);
    }
    
    /**
     * Inserts the source rows into a table at the caret, or pastes as ordinary content when the
     * table layout does not allow row insertion. A start position reported by the comment manager
     * shows a message and pastes nothing.
     */
    void fillCopy(final CellRef cellRef, final long[] ranges, final DocumentModel documentModel, final TextEditor textEditor) {
        if (documentModel.hasHandler(1) && ((CommentManager) documentModel.getHandler(1)).contains(ranges[0])) {
            MessageBox.show("w10682");
            return;
        }
        ShapeNode table = TableHelper.getTableForRanges(documentModel, ranges);
        boolean inTable = true;
        // When the caret is outside every table, this steps back one position into the table
        // before it, changing the caller's array. The rows then go after that row.
        if (table == null && ranges[0] == ranges[1]) {
            ranges[0] -= 1L;
            table = TableHelper.findTableContaining(documentModel, ranges[0]);
            inTable = false;
        }
        // The table must be non-null here.
        ContainerNode row = table.getRowAtOffset(ranges[0], documentModel);
        final int index = row.getIndex();
        int rowIndex = index;
        boolean before = inTable;
        // Inside a table past the first row, rows go after the previous row, which places them
        // above the caret row. For example, a caret in row 3 inserts after row 2.
        if (index > 0 && inTable) {
            final ContainerNode previous = table.getRowAt(index - 1);
            if (previous != null) {
                before = false;
                row = previous;
                --rowIndex;
            }
        }
        final int count = this.getCount(0);
        // Outside restricted mode, row insertion needs layout type 2, a matching cell count and
        // canReverse; otherwise the content is pasted at an insert offset. Restricted mode always
        // inserts rows.
        if (!EditorHelper.isRestrictedMode(documentModel.getEditMode()) && (table.getLayoutState().getLayoutType() != 2 || row.getEntryCount() - 1 != count || !this.canReverse())) {
            final int[] root = this.clipItem.getRoots()[0][0];
            final SheetModel2 sheetModel = this.clipItem.getDataBinder().getActiveSheet().getSheetByIndex(root[2]);
            // For example, bounds 2..5 give 4 columns.
            final int columns = root[6] - root[4] + 1;
            float width = 0.0f;
            for (int i = 0; i < columns; ++i) {
                width += RangeEditor.getColumnWidth(sheetModel, i);
            }
            if (0 != 0 && table.getRowCount() > 500 && columns == table.getColumnCount() - 1 && table.getWidth() == width) {
                this.fillRun(table, documentModel, textEditor, rowIndex, count, before);
                return;
            }
            long offset;
            if (inTable) {
                offset = RangeEditor.getInsertOffset(textEditor, documentModel, ranges[0], true);
            }
            else {
                // Outside a table this offset is the original caret, undoing the step back.
                offset = ranges[0] + 1L;
            }
            this.fillRangeInner(cellRef, new long[] { offset, offset }, documentModel, textEditor, false);
            return;
        }
        this.fillRun(table, documentModel, textEditor, rowIndex, count, before);
    }
    
    /**
     * A locked table shows a message and returns false. The first call asks for confirmation and
     * then sets busy; a refusal throws PasteAbortException, which fillWithGuard and fillSafe
     * catch. Only setBusy clears busy, so later calls skip the question.
     */
    private boolean checkPermission(final long[] ranges, final TextEditor textEditor, final ShapeNode table) {
        if (table.getLayoutState().isLocked()) {
            MessageBox.show("w11070");
            return false;
        }
        if (!this.isBusy()) {
            if (!AutoSumHelper.confirmSheetFlag(false, textEditor, ranges[0])) {
                throw new PasteAbortException();
            }
            this.setBusy(true);
        }
        return true;
    }
    
    public void fillSafe(final ShapeNode node, final DocumentModel documentModel, final TextEditor textEditor, final int rowIndex, final int columns, final boolean before) {
        try {
            this.fillRun(node, documentModel, textEditor, rowIndex, columns, before);
        }
        catch (PasteAbortException ex) {
            PasteHelper.restoreSelection(textEditor, documentModel);
        }
    }
    
    /**
     * Same steps as fillRun, except that cells are inserted with insertCells instead of whole
     * rows.
     */
    public void applyFillDoors(final TextEditor textEditor, final DocumentModel documentModel, final ShapeNode node, final int startRow, final int rowIndex, final int rows, final boolean before) {
        final int firstRow = before ? rowIndex : (rowIndex + 1);
        RangeEditor.insertCells(documentModel, node, startRow, rowIndex, rows, false);
        boolean restoreTracking = false;
        if (documentModel.isTrackChanges() && !EditorHelper.isTrackedAt(documentModel, node.getStart())) {
            restoreTracking = true;
        }
        RangeEditor.updateTable(documentModel, node);
        final Vector doorList = this.getDoorList();
        if (doorList != null) {
            final int size = doorList.size();
            for (int i = 0; i < size; ++i) {
                final CellRange range = (CellRange) doorList.get(i);
                int mergeStart = range.getStartRow() + firstRow;
                final int mergeEnd = range.getEndRow() + firstRow;
                if (mergeStart != mergeEnd) {
                    final int startColumn = range.getStartColumn();
                    int column = -1;
                    for (int j = mergeStart; j <= mergeEnd; ++j) {
                        final int index = this.getLevelList(j - firstRow).indexOf(startColumn);
                        final int cellColumn = node.getRowAt(j).getChild(index).getRange().getStartColumn();
                        if (column == -1) {
                            column = cellColumn;
                        }
                        else if (column != cellColumn) {
                            if (mergeStart + 1 < j) {
                                RangeEditor.mergeCells(textEditor, documentModel, node, mergeStart, column, j - 1, column, false, false);
                            }
                            mergeStart = j;
                            column = cellColumn;
                        }
                    }
                    if (mergeStart < mergeEnd) {
                        RangeEditor.mergeCells(textEditor, documentModel, node, mergeStart, column, mergeEnd, column, false, false);
                    }
                }
            }
        }
        documentModel.setTrackChanges(false);
        this.copyBlock(documentModel, textEditor, node, firstRow, 0, this.rowCount, PasteHelper.getSourceColumnCount(this), 1, true, null);
        documentModel.setTrackChanges(restoreTracking);
        final ContainerNode nextRow = node.getRowAt(firstRow + this.rowCount);
        if (nextRow != null) {
            ClipSession.INSTANCE.setOffset(nextRow.getStart());
        }
        else {
            ClipSession.INSTANCE.setOffset(node.getEnd());
        }
    }
    
    /**
     * Inserts rowCount rows at rowIndex, after it unless before is set. Each new row is then
     * resized to its source cell count. For example, with cellCount 4, a count of 6 inserts 2
     * columns at 4, and a count of 3 deletes cell 3.
     */
    void fillRun(final ShapeNode node, final DocumentModel documentModel, final TextEditor textEditor, final int rowIndex, final int columns, final boolean before) {
        // For example, rowIndex 4 gives firstRow 4 with before set and 5 without.
        final int firstRow = before ? rowIndex : (rowIndex + 1);
        RangeEditor.insertRows(textEditor, node, rowIndex, this.rowCount, before);
        final int cellCount = node.getRowAt(firstRow).getEntryCount() - 1;
        boolean restoreTracking = false;
        // After copying, tracking is set to this flag, not to its former value. It ends on only
        // when it was on and the table start was not already tracked.
        if (documentModel.isTrackChanges() && !EditorHelper.isTrackedAt(documentModel, node.getStart())) {
            restoreTracking = true;
        }
        for (int i = 0; i < this.rowCount; ++i) {
            final int row = firstRow + i;
            final int diff = this.getCount(i) - cellCount;
            if (diff > 0) {
                RangeEditor.insertColumns(documentModel, node, row, cellCount, diff, true);
            }
            else if (diff < 0) {
                RangeEditor.deleteCells(documentModel, node, new int[][] { { row, cellCount + diff, cellCount - 1 } });
            }
            RangeEditor.setRowHeight(documentModel, node.getModelIndex(), row, this.getStep(i));
        }
        RangeEditor.updateTable(documentModel, node);
        final Vector doorList = this.getDoorList();
        if (doorList != null) {
            final int size = doorList.size();
            // Each merge region with more than one row is split where its start column maps to a
            // different table column. A run is merged only if it covers at least two rows. For
            // example, relative rows 0..3 at firstRow 5: if rows 5..7 map to column 2 and row 8 to
            // column 3, only 5..7 are merged.
            for (int j = 0; j < size; ++j) {
                final CellRange range = (CellRange) doorList.get(j);
                int mergeStart = range.getStartRow() + firstRow;
                final int mergeEnd = range.getEndRow() + firstRow;
                if (mergeStart != mergeEnd) {
                    final int startColumn = range.getStartColumn();
                    int column = -1;
                    for (int k = mergeStart; k <= mergeEnd; ++k) {
                        final int index = this.getLevelList(k - firstRow).indexOf(startColumn);
                        final int cellColumn = node.getRowAt(k).getChild(index).getRange().getStartColumn();
                        if (column == -1) {
                            column = cellColumn;
                        }
                        else if (column != cellColumn) {
                            if (mergeStart + 1 < k) {
                                RangeEditor.mergeCells(textEditor, documentModel, node, mergeStart, column, k - 1, column, false, false);
                            }
                            mergeStart = k;
                            column = cellColumn;
                        }
                    }
                    if (mergeStart < mergeEnd) {
                        RangeEditor.mergeCells(textEditor, documentModel, node, mergeStart, column, mergeEnd, column, false, false);
                    }
                }
            }
        }
        documentModel.setTrackChanges(false);
        this.copyBlock(documentModel, textEditor, node, firstRow, 0, this.rowCount, PasteHelper.getSourceColumnCount(this), 1, true, null);
        documentModel.setTrackChanges(restoreTracking);
        // The offset moves to the start of the row after the pasted block, or to the table end
        // when the block reaches the end of the table.
        final ContainerNode nextRow = node.getRowAt(firstRow + this.rowCount);
        if (nextRow != null) {
            ClipSession.INSTANCE.setOffset(nextRow.getStart());
        }
        else {
            ClipSession.INSTANCE.setOffset(node.getEnd());
        }
    }
    
    /**
     * Returns 1 for a TableCell source with exactly one cell, and Integer.MAX_VALUE otherwise;
     * fillGrow caps the value at rowCount.
     */
    private int getAssistantCount() {
        if (this.clipItem != null) {
            final Handler2 assistant = this.clipItem.getAssistant();
            if (assistant instanceof TableCell) {
                final ArrayList cells = ((TableCell) assistant).getCells();
                if (cells != null && cells.size() > 0 && cells.size() == 1) {
                    return 1;
                }
            }
        }
        return Integer.MAX_VALUE;
    }
    
    /**
     * Pastes from the cell under ranges[0] and grows the table to fit. It does nothing when the
     * range is not in a table.
     */
    void fillGrow(final CellRef cellRef, final long[] ranges, final DocumentModel documentModel, final TextEditor textEditor) {
        final ShapeNode table = TableHelper.getTableForRanges(documentModel, ranges);
        if (table == null) {
            return;
        }
        final float tableWidth = table.getWidth();
        int rows = this.getAssistantCount();
        // Rows are capped at rowCount; a one-cell source gives one row. Hidden rows of a
        // CellBlock source, from source type 0, reduce the count further.
        if (rows > this.rowCount || rows == 0) {
            rows = this.rowCount;
        }
        PageLayout startCell = table.getCellAtOffset(ranges[0], documentModel);
        final int startRow = startCell.getRange().getStartRow();
        final int startColumn = startCell.getColumnIndex();
        CellBlock assistant = null;
        if (this.clipItem.getSourceApplicationType() == 0 && this.clipItem.getAssistant() instanceof CellBlock) {
            assistant = (CellBlock) this.clipItem.getAssistant();
        }
        if (assistant != null) {
            for (int i = 0; i < this.rowCount; ++i) {
                if (assistant.isRowHidden(i)) {
                    --rows;
                }
            }
        }
        boolean unchanged = true;
        final int lastRow = table.getRowCount() - 1;
        // For example, startRow 3 and 4 rows need last row 6. A 5-row table (last row 4) gets 2
        // rows after row 4, with tracking off.
        final int neededLastRow = rows + startRow - 1;
        final boolean addRows = neededLastRow > lastRow;
        if (addRows) {
            if (!this.checkPermission(ranges, textEditor, table)) {
                return;
            }
            unchanged = false;
            final boolean tracking = documentModel.isTrackChanges();
            documentModel.setTrackChanges(unchanged);
            RangeEditor.insertRows(textEditor, table, lastRow, neededLastRow - lastRow, false);
            documentModel.setTrackChanges(tracking);
        }
        boolean columnsAdded = false;
        // In view type 14, every row is widened by the largest shortfall so the table stays
        // rectangular, and widths are then rescaled to the old width. Otherwise each short row is
        // widened on its own.
        final boolean uniform = textEditor.getViewType() == 14;
        final int[] targetRows = new int[rows];
        // Once a hidden source column is seen this flag stays set, and no later row is widened.
        boolean hiddenColumn = false;
        if (uniform) {
            int extraColumns = -1;
            int lastColumn = -1;
            for (int j = 0; j < rows; ++j) {
                final int count = this.getCount(j);
                if (assistant != null) {
                    for (int k = 0; k < count; ++k) {
                        if (assistant.isColumnHidden(k)) {
                            hiddenColumn = true;
                            break;
                        }
                    }
                }
                // The last content column is the cell count minus 2. For example, 5 cells give 3;
                // with startColumn 2 and count 4, the needed column is 5, so 2 columns are added.
                lastColumn = table.getRowAt(j + startRow).getEntryCount() - 1 - 1;
                targetRows[j] = j + startRow;
                final int neededLastColumn = count + startColumn - 1;
                if (neededLastColumn > lastColumn && !hiddenColumn) {
                    if (!this.checkPermission(ranges, textEditor, table)) {
                        return;
                    }
                    unchanged = false;
                    columnsAdded = true;
                    extraColumns = ((extraColumns < neededLastColumn - lastColumn) ? (neededLastColumn - lastColumn) : extraColumns);
                }
            }
            if (lastColumn != -1 && extraColumns != -1) {
                for (int l = 0; l < table.getRowCount(); ++l) {
                    RangeEditor.insertColumns(documentModel, table, l, table.getRowAt(l).getEntryCount() - 1 - 1 + 1, extraColumns, true);
                }
            }
        }
        else {
            for (int m = 0; m < rows; ++m) {
                final int count = this.getCount(m);
                if (assistant != null) {
                    for (int k = 0; k < count; ++k) {
                        if (assistant.isColumnHidden(k)) {
                            hiddenColumn = true;
                            break;
                        }
                    }
                }
                final int lastColumn = table.getRowAt(m + startRow).getEntryCount() - 1 - 1;
                final int neededLastColumn = count + startColumn - 1;
                if (neededLastColumn > lastColumn && !hiddenColumn) {
                    if (!this.checkPermission(ranges, textEditor, table)) {
                        return;
                    }
                    unchanged = false;
                    columnsAdded = true;
                    RangeEditor.insertColumns(documentModel, table, m + startRow, lastColumn + 1, neededLastColumn - lastColumn, true);
                }
            }
        }
        if (columnsAdded) {
            if (uniform) {
                TableHelper.adjustWidths(null, tableWidth, RangeEditor.getColumnWidths(table), table);
            }
            final TextFlowEditor flowEditor = CursorFinder.findCursor(table, textEditor);
            if (flowEditor != null) {
                TableHelper.fitWidth(table, flowEditor.getTextWidth());
            }
        }
        if (uniform) {
            this.clearRangeStyle(table, documentModel, ranges);
        }
        RangeEditor.updateTable(documentModel, table);
        final int sourceColumns = PasteHelper.getSourceColumnCount(this);
        boolean restoreTracking = false;
        if (!unchanged) {
            if (documentModel.isTrackChanges() && !EditorHelper.isTrackedAt(documentModel, table.getStart())) {
                restoreTracking = true;
            }
            documentModel.setTrackChanges(false);
        }
        final int sourceRows = this.rowCount;
        final int count = sourceColumns;
        // Row 0 holds hidden source rows and row 1 hidden source columns, sized to the larger
        // count. Everything stays false without a CellBlock source.
        final boolean[][] hidden = new boolean[2][Math.max(sourceRows, count)];
        if (assistant != null) {
            for (int n = 0; n < sourceRows; ++n) {
                hidden[0][n] = assistant.isRowHidden(n);
            }
            for (int n = 0; n < count; ++n) {
                hidden[1][n] = assistant.isColumnHidden(n);
            }
        }
        this.copyGroups(documentModel, textEditor, table, startRow, startColumn, rows, sourceColumns, 1, hidden);
        if (addRows) {
            PasteHelper.finishGrow(table);
        }
        if (!unchanged) {
            documentModel.setTrackChanges(restoreTracking);
        }
        // The start cell may be covered by a merge after the paste, so it is fetched again by row
        // and column.
        if (startCell.isFull()) {
            startCell = table.getCellAt(startRow, startColumn);
        }
        if (uniform) {
            long[] selection;
            if (targetRows.length > 0) {
                selection = new long[targetRows.length * 2];
                for (int n = 0; n < targetRows.length; ++n) {
                    if (targetRows[n] == -1) {
                        targetRows[n] = startRow + n;
                    }
                    final ContainerNode row = table.getRowAt(targetRows[n]);
                    selection[n * 2] = row.getChild(startColumn).getStart();
                    // When a row is shorter than the pasted width, the selection ends at the row's
                    // last cell.
                    PageLayout lastCell = row.getChild(startColumn + sourceColumns - 1);
                    if (lastCell == null) {
                        lastCell = row.getChild(row.getEntryCount() - 1);
                    }
                    selection[n * 2 + 1] = lastCell.getEnd();
                }
            }
            else {
                selection = new long[] { startCell.getStart(), startCell.getEnd() };
            }
            ClipSession.INSTANCE.setRanges(selection);
            final ISolidObject solidObject = textEditor.getHost().getSolidObject();
            if (solidObject != null) {
                StyleUtil.updateSolidObject(solidObject, table, table.getLayoutState().getAnchor(), false);
                solidObject.setWantDoLayout();
            }
        }
        else {
            ClipSession.INSTANCE.setRanges(new long[] { startCell.getStart(), startCell.getEnd() });
        }
        ClipSession.INSTANCE.setAnchor(startCell.getEnd());
        // Content controls are looked up one position before the range.
        final long[] shifted = { ranges[0] - 1L, ranges[1] - 1L };
        final Object[] controls = ContentControls.findControls(documentModel, table, shifted, false, false);
        if (controls != null) {
            final ArrayList list = ContentControls.collectControls(documentModel, table, (Boolean) controls[1], (Integer) controls[0], false);
            ContentControls.applyControls(textEditor, table, (Boolean) controls[1], list, false);
            ContentControls.updateControls(textEditor, table, false, ContentControls.getControlWidths(documentModel, table, false, lastRow), table.getLayoutInfo(), false);
            ContentControls.updateControlRange(documentModel, shifted[0], 1L, 0);
        }
    }
    
    /**
     * Re-applies the source's merged regions at the target, shifted by the offset between the
     * target start cell and the first source cell. For example, origin (2,1), merge (2,1)-(3,2)
     * and start (5,0) give (5,0)-(6,1).
     */
    public void clearRangeStyle(final ShapeNode table, final DocumentModel documentModel, final long[] ranges) {
        final PageLayout startCell = table.getCellAtOffset(ranges[0], documentModel);
        final int startRow = startCell.getRange().getStartRow();
        final int startColumn = startCell.getColumnIndex();
        final Handler2 assistant = this.clipItem.getAssistant();
        final ArrayList<int[]> list = new ArrayList<int[]>();
        PageLayout firstCell = null;
        if (assistant instanceof TableCell) {
            final ArrayList cells = ((TableCell) assistant).getCells();
            firstCell = cells == null ? null : (PageLayout) cells.get(0);
            final int size = cells == null ? 0 : cells.size();
            for (int i = 0; i < size; ++i) {
                final int[] bounds = new int[4];
                final PageLayout cell = (PageLayout) cells.get(i);
                if (cell.isVisible() && cell.isLocked()) {
                    final CellRange range = cell.getRange();
                    bounds[0] = range.getStartRow();
                    bounds[1] = range.getStartColumn();
                    bounds[2] = range.getEndRow();
                    bounds[3] = range.getEndColumn();
                    list.add(bounds);
                }
            }
        }
        int originRow = 0;
        int originColumn = 0;
        if (firstCell != null) {
            originRow = firstCell.getRange().getStartRow();
            originColumn = firstCell.getRange().getStartColumn();
        }
        if (list != null) {
            for (int j = 0; j < list.size(); ++j) {
                final int[] bounds = list.get(j);
                // Only regions that fit entirely inside the table are merged; any other region is
                // skipped.
                if (bounds[0] + startRow - originRow < table.getRowCount() && bounds[2] + startRow - originRow < table.getRowCount() && bounds[1] + startColumn - originColumn < table.getColumnCount() - 1 && bounds[3] + startColumn - originColumn < table.getColumnCount() - 1) {
                    final long[] offsets = new long[4];
                    offsets[0] = table.getCellAt(bounds[0] + startRow - originRow, bounds[1] + startColumn - originColumn).getStart();
                    offsets[1] = table.getCellAt(bounds[0] + startRow - originRow, bounds[3] + startColumn - originColumn).getEnd();
                    offsets[2] = table.getCellAt(bounds[2] + startRow - originRow, bounds[1] + startColumn - originColumn).getStart();
                    offsets[3] = table.getCellAt(bounds[2] + startRow - originRow, bounds[3] + startColumn - originColumn).getEnd();
                    StyleUtil.mergeRange(table, documentModel, offsets);
                }
            }
        }
    }
    
    /**
     * Fills a range that may run into or out of a table, and passes the part outside the table to
     * prepareFill. It does nothing when two different tables share a parent or when no table is
     * found.
     */
    void fillExtended(final CellRef cellRef, final long[] ranges, final DocumentModel documentModel, final TextEditor textEditor) {
        final long[] copy = ranges.clone();
        final int length = copy.length;
        long startOffset = copy[0];
        // The end is one before the last range end, so getCellAt returns the last selected cell
        // and not the one after it.
        long endOffset = copy[length - 1] - 1L;
        final ShapeNode startTable = TableHelper.findTableContaining(documentModel, startOffset);
        final ShapeNode rangeTable = TableHelper.getTableForRanges(documentModel, copy);
        final long[] outside = new long[2];
        ShapeNode table;
        if (startTable != null && rangeTable == null) {
            table = startTable;
            endOffset = table.getEnd() - 1L;
            outside[0] = endOffset + 1L;
            outside[1] = copy[length - 1];
        }
        else if (startTable == null && rangeTable != null) {
            table = rangeTable;
            startOffset = table.getStart();
            outside[0] = copy[0];
            outside[1] = startOffset;
        }
        else if (rangeTable != startTable) {
            if (rangeTable.getParentNode() == startTable.getParentNode()) {
                return;
            }
            table = rangeTable;
        }
        else {
            table = startTable;
        }
        if (table == null) {
            return;
        }
        final PageLayout startCell = table.getCellAtOffset(startOffset, documentModel);
        final PageLayout endCell = table.getCellAtOffset(endOffset, documentModel);
        final int startRow = startCell.getRange().getStartRow();
        startCell.getColumnIndex();
        // For example, start row 2 and end row 5 give 4 rows.
        final int rowCount = endCell.getRange().getStartRow() - startRow + 1;
        int maxColumns = 0;
        final int[] startColumns = new int[length / 2];
        final ArrayList[] cellLists = new ArrayList[length / 2];
        for (int i = 0; i < length; i += 2) {
            final ArrayList cells = PasteHelper.getCells(copy[i], copy[i + 1], table, documentModel);
            int filled = 0;
            final int size = cells.size();
            // Trailing covered cells do not count toward the width. For example, [a, b, covered]
            // counts 2, and [a, b, covered, d] counts 4.
            for (int j = 0; j < size; ++j) {
                if (((PageLayout) cells.get(j)).isFull()) {
                    maxColumns = Math.max(j, maxColumns);
                    filled = 0;
                }
                else {
                    filled = j + 1;
                }
            }
            startColumns[i / 2] = ((PageLayout) cells.get(0)).getColumnIndex();
            maxColumns = Math.max(filled, maxColumns);
            cellLists[i / 2] = cells;
        }
        this.prepareFill(outside, textEditor, documentModel, false);
        this.fillBlocks(documentModel, textEditor, table, startRow, startColumns, rowCount, maxColumns, 0, true, null);
        final long[] selection = new long[length];
        int index = 0;
        for (final ArrayList cells : cellLists) {
            if (index + 1 > length) {
                break;
            }
            selection[index] = ((PageLayout) cells.get(0)).getStart();
            selection[index + 1] = ((PageLayout) cells.get(cells.size() - 1)).getEnd();
            index += 2;
        }
        ClipSession.INSTANCE.setRanges(selection);
        ClipSession.INSTANCE.setAnchor(selection[selection.length - 1]);
    }
    
    /**
     * Writes the source block into the table, one range block per start column. Both undo
     * snapshots are taken before any change and are added around the loop.
     */
    void fillBlocks(final DocumentModel documentModel, final TextEditor textEditor, final ShapeNode table, final int startRow, final int[] startColumns, int rowCount, int colCount, final int countMode, final boolean useCell, final boolean[] hidden) {
        final ChangeEvent2 snapshot = new ChangeEvent2(documentModel, table.getStart(), table.getEnd() - table.getStart(), 1, 0);
        if (documentModel.isRecording()) {
            final ChangeEvent2 startSnapshot = new ChangeEvent2(documentModel, table.getStart(), table.getEnd() - table.getStart(), 1, 0);
            documentModel.fireCommand(new ActionCommand(table, startSnapshot, 9, 0));
        }
        final SheetModel2 sheetModel = (SheetModel2) table.getSheetModel();
        int levelCount = 0;
        // Count mode 0 uses the cells of source row 0, mode 1 the source column count, and any
        // other value 0.
        if (countMode == 0) {
            levelCount = this.getCount(0);
        }
        else if (countMode == 1) {
            levelCount = PasteHelper.getSourceColumnCount(this);
        }
        final int[] roots = this.clipItem.getRoots()[0][0].clone();
        boolean changed = false;
        int block = 0;
        final boolean spanRows = startColumns.length < rowCount && colCount == 1;
        SheetDocument assistant = null;
        if (this.clipItem.getSourceApplicationType() == 0) {
            assistant = (SheetDocument) this.clipItem.getAssistant();
        }
        int hiddenRows = 0;
        // Hidden columns raise colCount, but the loop stays capped by this bound, which is
        // computed first. For example, 3 source columns with one hidden stop after column 2.
        int maxColumns = PasteHelper.getSourceColumnCount(this);
        int maxRows = this.rowCount;
        if (maxColumns < colCount) {
            maxColumns = colCount;
        }
        if (maxRows < rowCount) {
            maxRows = rowCount;
        }
        // A hidden source row is skipped and rowCount grows, so the visible rows still fill
        // rowCount targets. hiddenRows moves later targets up.
        for (int row = 0; row < maxRows && row < rowCount; ++row) {
            int hiddenColumns = 0;
            if (assistant == null || !assistant.isRowHidden(row)) {
                int column = 0;
                while (true) {
                    if (column >= maxColumns || column >= colCount) {
                        // a single column spread over several rows skips the rows its cell spans
                        if (spanRows) {
                            row += table.getCellAt(startRow + row, startColumns[block]).getRange().getRowCount() - 1;
                        }
                        else {
                            ++block;
                        }
                        break;
                    }
                    if (assistant != null && assistant.isColumnHidden(column)) {
                        ++colCount;
                        ++hiddenColumns;
                    }
                    else {
                        final int targetRow = startRow + row - hiddenRows;
                        final int targetColumn = startColumns[block] + column - hiddenColumns;
                        PageLayout cell;
                        if (useCell) {
                            cell = table.getCellAt(targetRow, targetColumn);
                        }
                        else {
                            cell = table.getCellAt(targetRow, targetColumn);
                        }
                        // A missing or covered cell ends the current row.
                        if (cell == null || cell.isFull()) {
                            break;
                        }
                        // rowCount must be positive here, since row % rowCount throws
                        // ArithmeticException on 0.
                        int sourceRow = PasteHelper.mapRow(this.clipItem, row, this.rowCount);
                        final int sourceColumn = PasteHelper.mapColumn(this.clipItem, row % this.rowCount, column, levelCount, this.rowCount, this);
                        // The mapped row is treated as the n-th visible source row. For example,
                        // with rows 0 and 2 hidden, visible index 1 becomes row 3.
                        if (hidden != null) {
                            assistant = (SheetDocument) this.clipItem.getAssistant();
                            int visible = 0;
                            final int length = hidden.length;
                            for (int k = 0; k < length; ++k) {
                                if (!assistant.isRowHidden(k)) {
                                    if (visible == sourceRow) {
                                        sourceRow = k;
                                        break;
                                    }
                                    ++visible;
                                }
                            }
                        }
                        // A negative source column means no source cell, so the target cell is
                        // only prepared.
                        if (sourceColumn >= 0 ? this.canFill(sourceRow, sourceColumn) : false) {
                            Object[] state = null;
                            roots[3] = sourceRow;
                            roots[4] = sourceColumn;
                            // Set before applying, so it is true only when a cell that already had
                            // content was overwritten; only then is layout refreshed.
                            changed |= cell.hasContent();
                            // A continued cell takes the content in its continuation, after a
                            // newline inserted before its last character. The style copy is
                            // skipped for it.
                            if (cell.isContinued()) {
                                final PageLayout next = cell.getNext();
                                if (!BorderResolver.cellStyleMode) {
                                    ClipSession.saveState(documentModel, next.getStart());
                                }
                                documentModel.insertString(next.getEnd() - 1L, String.valueOf('\n'), new AttributeSet2());
                                this.applyCell(textEditor, next, roots, sheetModel);
                                ++column;
                                continue;
                            }
                            // Without cellStyleMode, the cell's state is saved and then restored
                            // over the new content's span. With it, a fixed attribute is set on
                            // the cell's first character instead.
                            if (!BorderResolver.cellStyleMode) {
                                state = ClipSession.saveState(documentModel, cell.getStart());
                            }
                            else {
                                final short[] values = new short[3];
                                values[0] = -313;
                                final AttributeSet2 attributes = new AttributeSet2(values);
                                documentModel.applyAttributes(cell.getStart(), 1L, attributes);
                            }
                            cell.prepare();
                            this.applyCell(textEditor, cell, roots, sheetModel);
                            if (!BorderResolver.cellStyleMode) {
                                ClipSession.restoreState(documentModel, cell.getStart(), cell.getEnd() - cell.getStart(), state);
                            }
                        }
                        else {
                            cell.prepare();
                        }
                        if (sourceColumn >= 0 && BorderResolver.cellStyleMode) {
                            this.copyCellStyle(documentModel, sourceRow, sourceColumn, sheetModel, targetRow, cell.getRange().getStartColumn(), cell, table);
                        }
                    }
                    ++column;
                }
            }
            else {
                ++rowCount;
                ++hiddenRows;
            }
        }
        if (documentModel.isRecording()) {
            documentModel.fireCommand(new ActionCommand(table, snapshot, 9, 1));
        }
        if (changed && (rowCount > 0 || colCount > 0)) {
            RangeEditor.refreshLayout(table);
        }
    }
    
    /**
     * Like fillBlocks, but for one rectangle from startColumn. Hidden rows and columns are skipped
     * only for a sheet source with no hidden array, and they do not extend rowCount. For example,
     * 4 rows with one hidden paste 3.
     */
    void copyBlock(final DocumentModel documentModel, final TextEditor textEditor, final ShapeNode node, final int startRow, final int startColumn, final int rowCount, final int colCount, final int countMode, final boolean useCell, final boolean[] hidden) {
        final ChangeEvent2 snapshot = new ChangeEvent2(documentModel, node.getStart(), node.getEnd() - node.getStart(), 1, 0);
        if (documentModel.isRecording()) {
            final ChangeEvent2 startSnapshot = new ChangeEvent2(documentModel, node.getStart(), node.getEnd() - node.getStart(), 1, 0);
            documentModel.fireCommand(new ActionCommand(node, startSnapshot, 9, 0));
        }
        final SheetModel2 sheetModel = (SheetModel2) node.getSheetModel();
        int levelCount = 0;
        if (countMode == 0) {
            levelCount = this.getCount(0);
        }
        else if (countMode == 1) {
            levelCount = PasteHelper.getSourceColumnCount(this);
        }
        final int[] roots = this.clipItem.getRoots()[0][0].clone();
        SheetDocument assistant = null;
        if (this.clipItem.getSourceApplicationType() == 0 && this.clipItem.getAssistant() instanceof SheetDocument) {
            assistant = (SheetDocument) this.clipItem.getAssistant();
        }
        boolean changed = false;
        int hiddenRows = 0;
        final boolean skipHidden = assistant != null && hidden == null;
        for (int row = 0; row < rowCount; ++row) {
            int hiddenColumns = 0;
            if (!skipHidden || !assistant.isRowHidden(row)) {
                for (int column = 0; column < colCount; ++column) {
                    if (skipHidden && assistant.isColumnHidden(column)) {
                        ++hiddenColumns;
                    }
                    else {
                        final int targetRow = startRow + row - hiddenRows;
                        final int targetColumn = startColumn + column - hiddenColumns;
                        PageLayout cell;
                        if (useCell) {
                            cell = node.getCellAt(targetRow, targetColumn);
                        }
                        else {
                            cell = node.getCellAt(targetRow, targetColumn);
                        }
                        if (cell == null || cell.isFull()) {
                            break;
                        }
                        int sourceRow = PasteHelper.mapRow(this.clipItem, row, this.rowCount);
                        final int sourceColumn = PasteHelper.mapColumn(this.clipItem, row % this.rowCount, column, levelCount, this.rowCount, this);
                        if (hidden != null) {
                            assistant = (SheetDocument) this.clipItem.getAssistant();
                            int visible = 0;
                            final int length = hidden.length;
                            for (int k = 0; k < length; ++k) {
                                if (!assistant.isRowHidden(k)) {
                                    if (visible == sourceRow) {
                                        sourceRow = k;
                                        break;
                                    }
                                    ++visible;
                                }
                            }
                        }
                        if (sourceColumn >= 0 ? this.canFill(sourceRow, sourceColumn) : false) {
                            Object[] state = null;
                            roots[3] = sourceRow;
                            roots[4] = sourceColumn;
                            changed |= cell.hasContent();
                            if (cell.isContinued()) {
                                final PageLayout next = cell.getNext();
                                if (!BorderResolver.cellStyleMode) {
                                    ClipSession.saveState(documentModel, next.getStart());
                                }
                                documentModel.insertString(next.getEnd() - 1L, String.valueOf('\n'), new AttributeSet2());
                                this.applyCell(textEditor, next, roots, sheetModel);
                                continue;
                            }
                            if (!BorderResolver.cellStyleMode) {
                                state = ClipSession.saveState(documentModel, cell.getStart());
                            }
                            else {
                                final short[] values = new short[3];
                                values[0] = -313;
                                final AttributeSet2 attributes = new AttributeSet2(values);
                                documentModel.applyAttributes(cell.getStart(), 1L, attributes);
                            }
                            cell.prepare();
                            this.applyCell(textEditor, cell, roots, sheetModel);
                            if (!BorderResolver.cellStyleMode) {
                                ClipSession.restoreState(documentModel, cell.getStart(), cell.getEnd() - cell.getStart(), state);
                            }
                        }
                        else {
                            cell.prepare();
                        }
                        if (sourceColumn >= 0 && BorderResolver.cellStyleMode) {
                            this.copyCellStyle(documentModel, sourceRow, sourceColumn, sheetModel, targetRow, cell.getRange().getStartColumn(), cell, node);
                        }
                    }
                }
            }
            else {
                ++hiddenRows;
            }
        }
        if (documentModel.isRecording()) {
            documentModel.fireCommand(new ActionCommand(node, snapshot, 9, 1));
        }
        if (changed && (rowCount > 0 || colCount > 0)) {
            RangeEditor.refreshLayout(node);
        }
    }
    
    /**
     * Pastes each source row's group of column indices into consecutive target columns. hidden[0]
     * must cover groups.size() and hidden[1] the columns.
     */
    void copyGroups(final DocumentModel documentModel, final TextEditor textEditor, final ShapeNode node, final int startRow, final int startColumn, final int rowCount, final int colCount, final int countMode, final boolean[][] hidden) {
        final ChangeEvent2 snapshot = new ChangeEvent2(documentModel, node.getStart(), node.getEnd() - node.getStart(), 1, 0);
        if (documentModel.isRecording()) {
            final ChangeEvent2 startSnapshot = new ChangeEvent2(documentModel, node.getStart(), node.getEnd() - node.getStart(), 1, 0);
            documentModel.fireCommand(new ActionCommand(node, startSnapshot, 9, 0));
        }
        final SheetModel2 sheetModel = (SheetModel2) node.getSheetModel();
        final int[] roots = this.clipItem.getRoots()[0][0].clone();
        boolean changed = false;
        int hiddenRows = 0;
        for (int row = 0; row < this.groups.size(); ++row) {
            int hiddenColumns = 0;
            if (!hidden[0][row]) {
                final ArrayList group = (ArrayList) this.groups.get(row);
                for (int column = 0; column < group.size(); ++column) {
                    final int sourceRow = row;
                    final int sourceColumn = (Integer) group.get(column);
                    final int[] span = this.getSpan(sourceRow, sourceColumn);
                    // a spanning cell stays as long as one of its columns is visible
                    boolean visibleSpan = false;
                    if (span[0] != span[1]) {
                        for (int k = span[0]; k <= span[1]; ++k) {
                            visibleSpan |= !hidden[1][k];
                        }
                    }
                    if (!visibleSpan && hidden[1][column]) {
                        ++hiddenColumns;
                    }
                    else {
                        final int targetRow = startRow + row - hiddenRows;
                        final int targetColumn = startColumn + column - hiddenColumns;
                        final PageLayout cell = node.getCellAt(targetRow, targetColumn);
                        if (cell != null) {
                            if (this.canFill(sourceRow, sourceColumn)) {
                                Object[] state = null;
                                roots[3] = sourceRow;
                                roots[4] = sourceColumn;
                                changed |= cell.hasContent();
                                if (cell.isContinued()) {
                                    final PageLayout next = cell.getNext();
                                    if (!BorderResolver.cellStyleMode) {
                                        ClipSession.saveState(documentModel, next.getStart());
                                    }
                                    documentModel.insertString(next.getEnd() - 1L, String.valueOf('\n'), new AttributeSet2());
                                    this.applyCell(textEditor, next, roots, sheetModel);
                                    // A continued cell skips the style copy.
                                    continue;
                                }
                                if (!BorderResolver.cellStyleMode) {
                                    state = ClipSession.saveState(documentModel, cell.getStart());
                                }
                                else {
                                    final short[] values = new short[3];
                                    values[0] = -313;
                                    final AttributeSet2 attributes = new AttributeSet2(values);
                                    documentModel.applyAttributes(cell.getStart(), 1L, attributes);
                                }
                                cell.prepare();
                                this.applyCell(textEditor, cell, roots, sheetModel);
                                if (!BorderResolver.cellStyleMode) {
                                    ClipSession.restoreState(documentModel, cell.getStart(), cell.getEnd() - cell.getStart(), state);
                                }
                            }
                            else {
                                cell.prepare();
                            }
                            if (sourceColumn >= 0 && BorderResolver.cellStyleMode) {
                                this.copyCellStyle(documentModel, sourceRow, sourceColumn, sheetModel, targetRow, cell.getRange().getStartColumn(), cell, node);
                            }
                        }
                    }
                }
            }
            else {
                ++hiddenRows;
            }
        }
        if (documentModel.isRecording()) {
            documentModel.fireCommand(new ActionCommand(node, snapshot, 9, 1));
        }
        if (changed && (rowCount > 0 || colCount > 0)) {
            RangeEditor.refreshLayout(node);
        }
    }
    
    abstract boolean canFill(final int row, final int column);
    
    abstract int[] getSpan(final int row, final int column);
    
    abstract void applyCell(final TextEditor textEditor, final PageLayout cell, final int[] roots, final SheetModel2 sheetModel);
    
    /**
     * Copies alignment, vertical alignment, wrap and rotation, plus the indents unless the app
     * property "Copy From SS OR Excel" is set. Nothing is copied when either style is missing.
     */
    void copyCellStyle(final DocumentModel documentModel, final int sourceRow, final int sourceColumn, final SheetModel2 sheetModel, final int row, final int column, final PageLayout cell, final ShapeNode table) {
        final CellStyle2 target = TableHelper.getCellStyle(documentModel, sheetModel.getIndex(), row, column);
        final CellStyle2 cellAt = this.getCellAt(sourceRow, sourceColumn);
        if (cellAt != null && target != null) {
            target.alignment = cellAt.alignment;
            target.verticalAlignment = cellAt.verticalAlignment;
            target.wrapText = cellAt.wrapText;
            target.rotation = cellAt.rotation;
            if (documentModel.getAppContext().getAttribute("Copy From SS OR Excel") == null) {
                target.leftIndent = cellAt.leftIndent;
                target.rightIndent = cellAt.rightIndent;
            }
            RangeEditor.applyCellStyle(documentModel, sheetModel.getIndex(), row, column, target);
        }
    }
    
    /**
     * Returns true when one character next to a table must be removed after the fill; fillWithSpan
     * removes it. Nothing happens in restricted mode, without an editor, or when the frame's
     * table-merge option is off.
     */
    boolean prepareFill(final long[] ranges, final TextEditor textEditor, final DocumentModel documentModel, final boolean restricted) {
        boolean adjusted = false;
        if (!restricted && textEditor != null && textEditor.getFrame().getOptions().isTableMergeEnabled()) {
            // The condition reduces to a single collapsed pair, which is a caret.
            if (ranges.length == 2 && (ranges.length != 2 || ranges[0] == ranges[1])) {
                if (TableHelper.findTableContaining(documentModel, ranges[0]) == null) {
                    final ShapeNode next = TableHelper.findTableContaining(documentModel, ranges[0] + 1L);
                    final Handler2 assistant = this.clipItem.getAssistant();
                    int kind = -1;
                    if (assistant instanceof TableCell) {
                        kind = ((TableCell) assistant).getKind();
                    }
                    // The caret has no table at it but may have one directly after. With a source
                    // of kind 2 that alone is enough; otherwise there must also be no table
                    // directly before.
                    if (kind == 2 && !restricted) {
                        if (next != null) {
                            adjusted = true;
                        }
                    }
                    else {
                        final ShapeNode previous = TableHelper.findTableContaining(documentModel, ranges[0] - 1L);
                        if (next != null && previous == null) {
                            adjusted = true;
                        }
                    }
                }
            }
            else {
                final ActionHandler3 actionHandler = textEditor.getActionHandler();
                // The layout is the pair count in slot 0, slot 1 left at 0, then the pairs. For
                // example, {10, 20} becomes {1, 0, 10, 20}.
                final long[] selection = new long[ranges.length + 2];
                selection[0] = ranges.length / 2;
                System.arraycopy(ranges, 0, selection, 2, ranges.length);
                if (ranges.length == 2) {
                    final WpDocument wpDocument = (WpDocument) documentModel;
                    final long end = selection[3];
                    // A single range is clipped to the table end. If it ends exactly at a table
                    // start it is pulled back one position, and the extra character is reported
                    // through the result.
                    final long tableEnd = wpDocument.getTableAt(end).getTableEnd(wpDocument, end);
                    if (end > tableEnd) {
                        selection[3] = tableEnd;
                    }
                    else {
                        final ShapeNode table = TableHelper.findTableContaining(documentModel, end);
                        if (table != null && table.getStart() == end) {
                            selection[3] -= 1L;
                            adjusted = true;
                        }
                    }
                    // Clipping can leave nothing to select; the method then returns without
                    // selecting.
                    if (selection[2] >= selection[3]) {
                        return adjusted;
                    }
                }
                if (ClipSession.INSTANCE.getPasteType() != 3) {
                    final AppContext2 context = documentModel.getAppContext();
                    // In run mode 1 with an active chart view, the method returns false without
                    // selecting anything.
                    if (context.getRunMode() == 1 && ChartUtils.findActiveView(context) != null && textEditor != null) {
                        return false;
                    }
                    actionHandler.selectRanges(textEditor, selection, false);
                }
            }
        }
        return adjusted;
    }
    
    /**
     * Number of cells in source row n, falling back to row 0 when that row has no level list.
     */
    int getCount(final int n) {
        if (this.getLevelList(n) == null) {
            return this.getLevelList(0).size();
        }
        return this.getLevelList(n).size();
    }
    
    static int getMode() {
        return CachedLayoutEngine.mode;
    }
    
    public boolean isBusy() {
        return this.busy;
    }
    
    public void setBusy(final boolean busy) {
        this.busy = busy;
    }
}
