/*
 * Implements SelectionHost over one table node, turning row and column coordinates into document
 * offset ranges and routing selection, sorting, insertion, deletion, formatting and cell text
 * edits through the editor, its caret and helpers such as RangeEditor and AutoSumHelper. Most
 * mutating methods first return early when the table's layout state is locked. They then wrap
 * their work in beginUpdate and endUpdate, so editing stops and layout is suspended before the
 * change and the view is refreshed after it. Coordinates are clamped by clampRange or
 * clampRangeBounded and expanded into arrays of start/end offset pairs, one pair per value of the
 * first coordinate, which RangeEditor and the caret consume. Operations that create or move cells
 * return a SelectionRange built from this host and a fresh duplicate for the nested node.
 */
package app.sheet.ops;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import engine.text.model.CellRangeModel;
import engine.doc.table.Selection2;
import engine.text.model.SelectionHost;
import app.api.table.SortSettings;
import app.api.table.TableSearch;
import app.attrs.AttributeSet2;
import app.doc.attrs.AttributeStore;
import app.attrs.BitMaskUtil;
import app.attrs.DecodedText;
import app.doc.util.OffsetKind;
import app.doc.util.TextEditor;
import app.editor.find.TableFinder;
import app.editor.input.CaretPainter;
import app.editor.input.EditGuard;
import app.editor.input.PageEditor;
import app.editor.input.SectionUpdater;
import app.editor.input.SelectionUtil;
import app.editor.pages.flow.PageFlow;
import app.style2.AttrStyleManager;
import app.editor.style.BreakUtil;
import app.doc.model.DocumentModel;
import app.layout.doc.model.ParagraphAttributes;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.align.BorderApplier;
import app.sheet.edit3.AutoSumHelper;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.TableObject;
import app.attributes.RangeAttributes;
import app.attributes.RangePaster;
import app.commands.ActionCommand;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.tables.core.TableLayoutHelper;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds the editor, its document and one table node. Every query and command below reads that node
 * directly, and the node is only assigned in the constructor, so a host serves a single table.
 */
public class SheetSelection implements SelectionHost {
    private TextEditor app;
    /**
     * Cached once in the constructor, while many methods call app.getDocument() afresh; offsets
     * taken through one are used against the other, for example in insertRows and insertCells.
     */
    private DocumentModel document;
    /**
     * The table node every method reads. sortRange, sortByKey and applyStyle cast it to
     * TableObject, so those calls need it to be one.
     */
    private ShapeNode sheet;
    /**
     * Last Selection2 handed out or accepted; getSelection, selectRange, setSelection and
     * setRangeSelection each overwrite it.
     */
    private Selection2 selection;

    @Override
    public SelectionHost duplicate() {
        ShapeNode nested = (ShapeNode) sheet.getNested();
        if (nested == null) {
            return null;
        }
        return new SheetSelection(this.app, nested);
    }

    @Override
    public CellRangeModel selectRow(int rowIndex) {
        ContainerNode row = sheet.getRowAt(rowIndex);
        if (row != null) {
            int startColumn = 0;
            int endColumn = row.getEntryCount() - 1;
            return new SelectionRange(this, this.duplicate(), rowIndex, startColumn, rowIndex, endColumn);
        }
        return null;
    }

    @Override
    public CellRangeModel selectColumnRange(int startRow, int endRow, int column) {
        if (sheet.getCellAt(startRow, column) != null && sheet.getCellAt(endRow, column) != null) {
            return new SelectionRange(this, this.duplicate(), 0, column, sheet.getColumnCount() - 1, column);
        }
        return null;
    }

    @Override
    public CellRangeModel selectPreviousRow(int rowIndex) {
        int previous = rowIndex - 1;
        ContainerNode row = sheet.getRowAt(previous);
        if (row != null) {
            int startColumn = 0;
            int endColumn = row.getEntryCount() - 1;
            return new SelectionRange(this, this.duplicate(), previous, startColumn, previous, endColumn);
        }
        return null;
    }

    @Override
    public CellRangeModel selectNextRow(int rowIndex) {
        int next = rowIndex + 1;
        ContainerNode row = sheet.getRowAt(next);
        if (row != null) {
            int startColumn = 0;
            int endColumn = row.getEntryCount() - 1;
            return new SelectionRange(this, this.duplicate(), next, startColumn, next, endColumn);
        }
        return null;
    }

    @Override
    public CellRangeModel selectPreviousColumn(int startRow, int endRow, int column) {
        int previous = column - 1;
        if (sheet.getCellAt(startRow, previous) != null && sheet.getCellAt(endRow, previous) != null) {
            return new SelectionRange(this, this.duplicate(), 0, previous, sheet.getColumnCount() - 1, previous);
        }
        return null;
    }

    @Override
    public CellRangeModel selectNextColumn(int startRow, int endRow, int column) {
        int next = column + 1;
        if (sheet.getCellAt(startRow, next) != null && sheet.getCellAt(endRow, next) != null) {
            return new SelectionRange(this, this.duplicate(), 0, next, sheet.getColumnCount() - 1, next);
        }
        return null;
    }

    @Override
    public int getRowEnd(int rowIndex) {
        ContainerNode row = sheet.getRowAt(rowIndex);
        int count = row.getEntryCount();
        PageLayout lastCell = row.getChild(count - 1);
        if (lastCell != null && lastCell.isLocked()) {
            return count - 1;
        }
        return count;
    }

    public SheetSelection(TextEditor editor, ShapeNode sheet) {
        this.app = editor;
        this.sheet = sheet;
        this.document = editor.getDocument();
    }

    /**
     * The parent host is accepted but not stored; the result is the same as the two-argument
     * constructor.
     */
    public SheetSelection(TextEditor editor, SelectionHost parent, ShapeNode sheet) {
        this(editor, sheet);
    }

    @Override
    public int getTableRowCount() {
        return this.sheet.getRowsSize();
    }

    @Override
    public int getLastRowIndex() {
        return this.sheet.getRowCount() - 1;
    }

    /**
     * Checks editability with the value 1023, ends in-cell editing and suspends layout. Any
     * exception is logged and swallowed, and checkEditable's result is discarded, so callers
     * continue either way; insertCells calls checkEditable itself when it needs the answer.
     */
    private void beginUpdate() {
        try {
            this.app.getActionHandler().checkEditable(this.app, 1023);
            this.app.stopEditing();
            this.app.disableLayout();
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    /**
     * Refreshes the view through the action handler with the value 15; failures are only logged.
     * Some callers, such as selectCells and selectActiveCell, build their ranges inside the pair
     * and move the caret after it.
     */
    private void endUpdate() {
        try {
            this.app.getActionHandler().updateView(this.app, 15);
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    /**
     * Reads the lock flag that toggleLocked writes; most commands below return early (void, null,
     * 0 or false) when it is set.
     */
    private boolean isReadOnly() {
        return this.sheet.getLayoutState().isLocked();
    }

    /**
     * Clamps the first and third values into 0..getColumnCount()-1 and the second and fourth into
     * 0..getRowCount()-1, returning them in argument order. With 4 columns and 6 rows, (-2, 9, 7,
     * 3) becomes (0, 5, 3, 3). The order within each pair is not checked, so a start can still
     * exceed its end.
     */
    private int[] clampRange(int startColumn, int startRow, int endColumn, int endRow) {
        int totalColumns = this.sheet.getColumnCount();
        int totalRows = this.sheet.getRowCount();
        int[] bounds = new int[4];
        if (startColumn < 0) {
            startColumn = 0;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        if (endColumn < 0) {
            endColumn = 0;
        }
        if (endRow < 0) {
            endRow = 0;
        }
        if (startColumn > totalColumns - 1) {
            startColumn = totalColumns - 1;
        }
        if (startRow > totalRows - 1) {
            startRow = totalRows - 1;
        }
        if (endColumn > totalColumns - 1) {
            endColumn = totalColumns - 1;
        }
        if (endRow > totalRows - 1) {
            endRow = totalRows - 1;
        }
        bounds[0] = startColumn;
        bounds[1] = startRow;
        bounds[2] = endColumn;
        bounds[3] = endRow;
        return bounds;
    }

    // Like clampRange, but keeps the last index of the second dimension out of reach.
    private int[] clampRangeBounded(int startColumn, int startRow, int endColumn, int endRow) {
        int totalColumns = this.sheet.getColumnCount();
        // totalRows is one less than getRowCount, so the second value tops out at getRowCount()-2.
        // The fourth is lowered only when it exceeds totalRows, and then to totalRows - 1: with
        // getRowCount() of 5, a fourth value of 4 stays 4 while 9 becomes 3. Applying it twice
        // leaves already clamped values unchanged.
        int totalRows = this.sheet.getRowCount() - 1;
        int[] bounds = new int[4];
        if (startColumn < 0) {
            startColumn = 0;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        if (endColumn < 0) {
            endColumn = 0;
        }
        if (endRow < 0) {
            endRow = 0;
        }
        if (startColumn > totalColumns - 1) {
            startColumn = totalColumns - 1;
        }
        if (startRow > totalRows - 1) {
            startRow = totalRows - 1;
        }
        if (endColumn > totalColumns - 1) {
            endColumn = totalColumns - 1;
        }
        if (endRow > totalRows) {
            endRow = totalRows - 1;
        }
        bounds[0] = startColumn;
        bounds[1] = startRow;
        bounds[2] = endColumn;
        bounds[3] = endRow;
        return bounds;
    }

    @Override
    public void selectCell() {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        long[] ranges = new long[]{this.sheet.getStart(), this.sheet.getEnd()};
        this.app.getCaret().moveCaret(this.sheet.getStart());
        this.app.getCaret().moveToSelection(ranges, 0);
        this.endUpdate();
    }

    @Override
    public void applyStyle(boolean ascending) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        int cellIndex = AutoSumHelper.getCellIndex(this.app);
        RangePaster.sortByColumn(this.app, (TableObject) this.sheet, cellIndex, ascending, this.app.getSelections());
        this.endUpdate();
    }

    @Override
    public void sortRange(boolean ascending, int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        // The range is clamped and selected before sorting, so the editor's selection matches the
        // sorted block.
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        this.selectCells(bounds[0], bounds[1], bounds[2], bounds[3]);
        // Builds a one-key description: one-element arrays for direction, key type and key order
        // (the last two zero), no header, case-insensitive.
        RangeAttributes attributes = new RangeAttributes();
        TableObject table = (TableObject) this.sheet;
        SheetModel2 model = TableHelper.getModel(table.getWorkbook(), table.getIndex());
        attributes.setAscending(new boolean[]{ascending});
        attributes.setKeyTypes(new int[1]);
        attributes.setKeyOrders(new int[1]);
        // The key comes from BorderApplier for the position one past the first clamped value, at
        // the second clamped value, read against the table's sheet model.
        attributes.setKey(0, BorderApplier.getAttributesFor(table, bounds[0] + 1, bounds[1], model));
        attributes.setHasHeader(false);
        attributes.setCaseSensitive(false);
        // The row fields receive the first and third clamped values and the column fields the
        // second and fourth, matching how those values feed getCellAt's first and second arguments
        // in selectCells.
        attributes.startRow = bounds[0];
        attributes.endRow = bounds[2];
        attributes.startColumn = bounds[1];
        attributes.endColumn = bounds[3];
        RangePaster paster = new RangePaster();
        paster.sort(this.app, table, attributes, this.app.getSelections());
        this.endUpdate();
    }

    @Override
    public void sortByKey(SortSettings settings, int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        this.app.stopEditing();
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        this.selectCells(bounds[0], bounds[1], bounds[2], bounds[3]);
        RangeAttributes attributes = (RangeAttributes) settings;
        attributes.startRow = bounds[0];
        attributes.endRow = bounds[2];
        attributes.startColumn = bounds[1];
        attributes.endColumn = bounds[3];
        attributes.setHasHeader(false);
        TableObject table = (TableObject) this.sheet;
        RangePaster paster = new RangePaster();
        paster.sort(this.app, table, attributes, this.app.getSelections());
        // The edit is named with a fixed label before the view refresh.
        this.app.setEditName("\u6392\u5e8f");
        this.endUpdate();
    }

    @Override
    public void applyFormula(int row, int col, String formula) {
        if (this.isReadOnly()) {
            return;
        }
        // The frame is marked dirty right after the lock check, so even a call that then returns
        // early at the column test counts as a change.
        this.app.frame.dirtyFlag = true;
        ShapeNode table = this.getModel();
        // A column equal to getColumnCount() is one past the last column and is ignored.
        if (col == table.getColumnCount()) {
            return;
        }
        SheetModel2 model = (SheetModel2) table.getDataModel();
        // Any exception from creating or applying the result is swallowed without logging. Only a
        // SheetStorage result is applied to the model and then written into the cell.
        try {
            Object formulaResult = model.createFormulaResult(formula);
            TableHelper.prepare(this.document, table);
            if (formulaResult instanceof SheetStorage) {
                SheetStorage storage = (SheetStorage) formulaResult;
                model.applyFormulaResult(storage, row, col);
                if (formulaResult != null) {
                    setFormulaResult(storage, row, col);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void setFormulaResult(SheetStorage storage, int row, int col) {
        // Writes the formula between disableLayout and resumeLayout. The document's running flag
        // is cleared for the write and restored only if it was set beforehand.
        this.app.disableLayout();
        this.app.stopEditing();
        boolean wasRunning = false;
        if (this.document.isRunning()) {
            wasRunning = true;
            this.document.setRunning(false);
        }
        RangeEditor.setFormula(this.app, this.sheet, row, col, storage, this.document.getKind(this.app.getCaretPosition()));
        if (wasRunning) {
            this.document.setRunning(true);
        }
        PageLayout cell = this.sheet.getCellAt(row, col);
        // When BorderResolver has a pending state, an ActionCommand with code 3 is fired if the
        // document has a pending edit. The cell's style dirty mark is cleared, the cell is
        // recalculated and the pending state is reset; the cell is dereferenced here, so it must
        // exist.
        if (BorderResolver.isPending()) {
            if (this.document.hasPendingEdit()) {
                ActionCommand command = new ActionCommand(this.sheet, cell, 3);
                this.document.fireCommand(command);
            }
            cell.getTextStyle().setDirty(false);
            RangeEditor.recalculate(this.sheet, cell);
            BorderResolver.setPending(false);
        }
        // Caret bounds are updated and the view refreshed before layout resumes, then the view
        // scrolls to the cell's span from the caret's dot.
        this.app.getCaret().updateCaretBounds();
        this.app.refresh();
        this.app.resumeLayout();
        SelectionUtil.scrollToRange(false, this.app, this.app.getCaret().getDot(), cell.getStart(), cell.getEnd(), true, false);
        this.app.setEditName("\u516c\u5f0f");
    }

    @Override
    public void applyAlignment(int alignment) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        switch (alignment) {
            case 0: {
                AutoSumHelper.alignCells(this.app, this.sheet, (byte) 3, (byte) 0);
                break;
            }
            case 1: {
                AutoSumHelper.alignCells(this.app, this.sheet, (byte) 1, (byte) 0);
                break;
            }
            case 2: {
                AutoSumHelper.alignCells(this.app, this.sheet, (byte) 2, (byte) 0);
                break;
            }
            case 3: {
                AutoSumHelper.alignCells(this.app, this.sheet, (byte) 3, (byte) 1);
                break;
            }
            case 4: {
                AutoSumHelper.alignCells(this.app, this.sheet, (byte) 1, (byte) 1);
                break;
            }
            case 5: {
                AutoSumHelper.alignCells(this.app, this.sheet, (byte) 2, (byte) 1);
                break;
            }
            case 6: {
                AutoSumHelper.alignCells(this.app, this.sheet, (byte) 3, (byte) 2);
                break;
            }
            case 7: {
                AutoSumHelper.alignCells(this.app, this.sheet, (byte) 1, (byte) 2);
                break;
            }
            case 8: {
                AutoSumHelper.alignCells(this.app, this.sheet, (byte) 2, (byte) 2);
                break;
            }
            default:
                break;
        }
        this.endUpdate();
    }

    // Combines the paragraph alignment (low bits) with the cell's vertical alignment.
    @Override
    public int getSelectionState() {
        long cursor = this.app.getCaretPosition();
        PageLayout cell = this.sheet.getCellAtOffset(cursor, this.document);
        // -1 means no cell of this table is under the caret; a paragraph alignment of 4 also
        // yields -1.
        if (cell == null) {
            return -1;
        }
        AttrStyleManager style = (AttrStyleManager) document.getStyleManager();
        int verticalAlignment = cell.getTextStyle().getVerticalAlignment();
        int alignment = style.getParagraphAlignment(document.getKindAt(cursor));
        if (alignment == 4) {
            return -1;
        }
        // Paragraph alignment 1 or 2 gives 1 or 2, and any other value gives 0. Vertical alignment
        // 1 adds 3 and 2 adds 6, because state is at most 2 here and the OR acts as an addition:
        // (1 | 4) - 1 = 4 and (1 | 8) - 2 = 7. The result matches applyAlignment's case numbers.
        int state = 0;
        if (alignment == 1) {
            state |= 1;
        } else if (alignment == 2) {
            state |= 2;
        }
        if (verticalAlignment == 1) {
            state = (state | 4) - 1;
        } else if (verticalAlignment == 2) {
            state = (state | 8) - 2;
        }
        return state;
    }

    @Override
    public int getSheetIndex() {
        return this.sheet.getIndex();
    }

    @Override
    public ShapeNode getModel() {
        return this.sheet;
    }

    @Override
    public String getName() {
        return sheet.getLayoutState().getName();
    }

    @Override
    public void setName(String name) {
        sheet.getLayoutState().setName(name);
    }

    @Override
    public long getStartPosition() {
        return sheet.getStart();
    }

    @Override
    public long getEndPosition() {
        return sheet.getEnd();
    }

    @Override
    public Selection2 getSelection() {
        selection = new CellPropertyAdapter(app, sheet);
        return selection;
    }

    @Override
    public Selection2 selectRange(int startColumn, int startRow, int endColumn, int endRow) {
        if (startColumn == 0 && startRow == 0) {
            if (endColumn == this.sheet.getColumnCount() - 1 && endRow == this.sheet.getRowCount() - 1) {
                Selection2 selectionObj = this.getSelection();
                return selectionObj;
            }
        }
        this.selection = new CellPropertyAdapter(this.app, this.sheet, startColumn, startRow, endColumn, endRow);
        return this.selection;
    }

    @Override
    public void setSelection(Selection2 newSelection) {
        this.selection = newSelection;
        CellPropertyAdapter adapter = (CellPropertyAdapter) newSelection;
        adapter.applyChanges();
    }

    @Override
    public void setRangeSelection(int startColumn, int startRow, int endColumn, int endRow, Selection2 selObj) {
        if (this.isReadOnly()) {
            return;
        }
        this.selection = selObj;
        CellPropertyAdapter adapter = (CellPropertyAdapter) selObj;
        adapter.applyChanges();
        this.beginUpdate();
        RangeEditor.relayout(this.sheet);
        this.endUpdate();
    }

    @Override
    public void applyToIndexes(int[] indices) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        BorderApplier.applyIndexes(this.app, this.sheet, indices, false);
        this.endUpdate();
    }

    public void selectCells(int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        // For each value i of the first coordinate, one pair is built from the start of the cell
        // at (i, second) to the end of the cell at (i, fourth). Clamped bounds (1, 0, 3, 2) give 6
        // entries covering indices 1, 2 and 3. Each such cell must exist, since getCellAt's result
        // is used without a null test.
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        this.beginUpdate();
        long[] ranges = new long[(bounds[2] - bounds[0] + 1) * 2];
        for (int i = 0; i <= bounds[2] - bounds[0]; ++i) {
            ranges[2 * i] = this.sheet.getCellAt(bounds[0] + i, bounds[1]).getStart();
            ranges[2 * i + 1] = this.sheet.getCellAt(bounds[0] + i, bounds[3]).getEnd();
        }
        this.endUpdate();
        ((CaretPainter) this.app.getCaret()).moveCaret(ranges[0], true, false, false, false);
        this.app.getCaret().moveToSelection(ranges, 0);
    }

    @Override
    public void selectGroup() {
        if (this.isReadOnly()) {
            return;
        }
        // Selects the row that contains the caret with selectRanges; nothing happens when the
        // caret is not inside a row of this table.
        long cursor = this.app.getCaretPosition();
        ContainerNode group = this.sheet.getRowAtOffset(cursor, this.app.getDocument());
        if (group != null) {
            this.beginUpdate();
            long[] ranges = new long[]{group.getStart(), group.getEnd()};
            this.endUpdate();
            this.app.getCaret().moveCaret(group.getStart());
            this.app.getCaret().selectRanges(ranges);
        }
    }

    @Override
    public void selectSpan(int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        // Selects one contiguous range from the start of the row at the first clamped value to the
        // end of the row at the third; the second and fourth values only take part in clamping.
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        ContainerNode firstRow = this.sheet.getRowAt(bounds[0]);
        ContainerNode lastRow = this.sheet.getRowAt(bounds[2]);
        if (firstRow != null && lastRow != null) {
            this.beginUpdate();
            long[] ranges = new long[]{firstRow.getStart(), lastRow.getEnd()};
            this.app.getCaret().moveCaret(firstRow.getStart());
            this.app.getCaret().moveToSelection(ranges, 0);
            this.endUpdate();
        }
    }

    @Override
    public void selectCurrentRow() {
        if (this.isReadOnly()) {
            return;
        }
        // Takes the start column of the caret's cell and passes it as the second and fourth
        // values, with 0 and getRowsSize()-1 as the first and third. This yields one pair per
        // index of the first coordinate at that column; selectCells then clamps the first
        // coordinate against the column count.
        long cursor = this.app.getCaretPosition();
        PageLayout cell = this.sheet.getCellAtOffset(cursor, this.app.getDocument());
        if (cell != null) {
            int rowCount = this.sheet.getRowsSize();
            int column = cell.getRange().getStartColumn();
            this.selectCells(0, column, rowCount - 1, column);
        }
    }

    @Override
    public void selectArea(int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        // Clamping here and again inside selectCells gives the same bounds, since a second pass
        // leaves clamped values unchanged.
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        this.selectCells(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    @Override
    public void selectActiveCell() {
        if (this.isReadOnly()) {
            return;
        }
        // Selects the span of the cell under the caret; nothing happens when the caret is outside
        // this table's cells.
        long cursor = this.app.getCaretPosition();
        PageLayout cell = this.sheet.getCellAtOffset(cursor, this.app.getDocument());
        if (cell != null) {
            this.beginUpdate();
            long[] ranges = new long[]{cell.getStart(), cell.getEnd()};
            this.endUpdate();
            this.app.getCaret().moveCaret(cell.getStart());
            this.app.getCaret().moveToSelection(ranges, 0);
        }
    }

    @Override
    public void selectRegion(int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        this.selectCells(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    @Override
    public CellRangeModel insertRows(boolean before) {
        if (this.isReadOnly()) {
            return null;
        }
        // Element 0 of the editor's selection array is read as the pair count and pairs are read
        // from index 2, so element 2*count+1 is the end of the last pair.
        long[] selected = this.app.getSelections();
        int count = (int) selected[0];
        if (this.sheet != null) {
            this.beginUpdate();
            long first = selected[2];
            // For a collapsed selection the last offset is the start itself; otherwise one is
            // subtracted from the last end so the lookup falls on that pair's final position.
            long last = selected[2] == selected[3] ? selected[2] : selected[2 * count + 1] - 1L;
            // Row positions are read before the insertion, which changes the table.
            int firstRow = this.sheet.getRowAtOffset(first, this.app.getDocument()).getPosition();
            int lastRow = this.sheet.getRowAtOffset(last, this.app.getDocument()).getPosition();
            RangeEditor.insertRows(this.app.getDocument(), BorderResolver.getSelectionRanges(this.app), before);
            // Before: the new rows take the old indices firstRow..lastRow. After: they follow
            // lastRow, so with firstRow 2 and lastRow 3 the new rows are 4 and 5, and the
            // selection ends at the end of row 3 + 2.
            long selectionStart = before ? this.sheet.getRowAt(firstRow).getStart() : this.sheet.getRowAt(lastRow + 1).getStart();
            long selectionEnd = before ? this.sheet.getRowAt(lastRow).getEnd() : this.sheet.getRowAt(lastRow + (lastRow - firstRow + 1)).getEnd();
            this.endUpdate();
            this.app.getCaret().moveToSelection(new long[]{selectionStart, selectionEnd}, 0);
            // The returned range is read back from the cells at the new selection's start and at
            // its end minus one.
            PageLayout[] cells = {this.sheet.getCellAtOffset(selectionStart, this.document), this.sheet.getCellAtOffset(selectionEnd - 1L, this.document)};
            return new SelectionRange(this, this.duplicate(), cells[0].getRow().getPosition(), cells[0].getColumnIndex(), cells[1].getRow().getPosition(), cells[1].getColumnIndex());
        }
        return null;
    }

    @Override
    public CellRangeModel insertRowsAt(boolean insertBefore, int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return null;
        }
        // Builds the offset pairs from the clamped bounds instead of the live selection, inserts
        // rows there, then selects the inserted block.
        int[] clampedRows = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        this.beginUpdate();
        app.stopEditing();
        long[] ranges = new long[(clampedRows[2] - clampedRows[0] + 1) * 2];
        for (int i = 0; i <= clampedRows[2] - clampedRows[0]; ++i) {
            ranges[2 * i] = this.sheet.getCellAt(clampedRows[0] + i, clampedRows[1]).getStart();
            ranges[2 * i + 1] = this.sheet.getCellAt(clampedRows[0] + i, clampedRows[3]).getEnd();
        }
        RangeEditor.insertRows(document, ranges, insertBefore);
        int firstRow;
        int lastRow;
        // Before: the inserted rows reuse indices b0..b2. After: they start at b2 + 1 and end at
        // 2*b2 - b0 + 1, the same count; with b0 2 and b2 4 that is rows 5 to 7.
        if (insertBefore) {
            firstRow = clampedRows[0];
            lastRow = clampedRows[2];
        } else {
            firstRow = clampedRows[2] + 1;
            lastRow = 2 * clampedRows[2] - clampedRows[0] + 1;
        }
        long selectionStart = this.sheet.getRowAt(firstRow).getStart();
        long selectionEnd = this.sheet.getRowAt(lastRow).getEnd();
        this.app.setEditName("\u63d2\u5165\u884c");
        this.endUpdate();
        this.app.getCaret().moveCaret(selectionStart);
        this.app.getCaret().moveToSelection(new long[]{selectionStart, selectionEnd}, 0);
        PageLayout[] cells = {this.sheet.getCellAtOffset(selectionStart, this.document), this.sheet.getCellAtOffset(selectionEnd - 1L, this.document)};
        return new SelectionRange(this, this.duplicate(), cells[0].getRow().getPosition(), cells[0].getColumnIndex(), cells[1].getRow().getPosition(), cells[1].getColumnIndex());
    }

    @Override
    public CellRangeModel insertColumns(boolean before) {
        if (this.isReadOnly()) {
            return null;
        }
        // Requires AutoSumHelper.canInsertColumns and a cell under the caret.
        if (!AutoSumHelper.canInsertColumns(this.app)) {
            return null;
        }
        PageLayout cell = this.sheet.getCellAtOffset(this.app.getCaretPosition(), this.app.getDocument());
        if (cell == null) {
            return null;
        }
        // The column index and getRowsSize are read before the insert. Afterwards the cells at
        // that same index in rows 0..rowCount-1 are selected, one pair per row.
        int columnPosition = cell.getRange().getFirstColumn();
        int rowCount = this.sheet.getRowsSize();
        this.beginUpdate();
        this.app.disableLayout();
        long[] ranges = BorderResolver.getSelectionRanges(this.app);
        RangeEditor.insertColumns(this.app, this.app.getDocument(), ranges, before);
        long[] columnRanges = new long[rowCount * 2];
        for (int i = 0; i < rowCount; i++) {
            columnRanges[2 * i] = this.sheet.getCellAt(i, columnPosition).getStart();
            columnRanges[2 * i + 1] = this.sheet.getCellAt(i, columnPosition).getEnd();
        }
        this.endUpdate();
        this.app.getCaret().moveToSelection(columnRanges, 0);
        int length = columnRanges.length;
        PageLayout[] cells = {this.sheet.getCellAtOffset(columnRanges[0], this.document), this.sheet.getCellAtOffset(columnRanges[length - 1] - 1L, this.document)};
        return new SelectionRange(this, this.duplicate(), cells[0].getRow().getPosition(), cells[0].getColumnIndex(), cells[1].getRow().getPosition(), cells[1].getColumnIndex());
    }

    @Override
    public CellRangeModel insertColumnsAt(boolean before, int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return null;
        }
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        this.beginUpdate();
        this.app.stopEditing();
        this.app.disableLayout();
        long[] ranges = new long[(bounds[2] - bounds[0] + 1) * 2];
        for (int i = 0; i <= bounds[2] - bounds[0]; ++i) {
            ranges[2 * i] = this.sheet.getCellAt(bounds[0] + i, bounds[1]).getStart();
            ranges[2 * i + 1] = this.sheet.getCellAt(bounds[0] + i, bounds[3]).getEnd();
        }
        // Unlike insertColumns, the selection is the offset array RangeEditor.insertColumns
        // returns. That array needs at least one pair, since its first and last entries are read.
        long[] inserted = RangeEditor.insertColumns(this.app, this.document, ranges, before);
        this.app.setEditName("\u63d2\u5165\u5217");
        this.endUpdate();
        this.app.getCaret().moveToSelection(inserted, 0);
        int length = inserted.length;
        PageLayout[] cells = {this.sheet.getCellAtOffset(inserted[0], this.document), this.sheet.getCellAtOffset(inserted[length - 1] - 1L, this.document)};
        return new SelectionRange(this, this.duplicate(), cells[0].getRow().getPosition(), cells[0].getColumnIndex(), cells[1].getRow().getPosition(), cells[1].getColumnIndex());
    }

    @Override
    public CellRangeModel insertByType(int type) {
        if (this.isReadOnly()) {
            return null;
        }
        if (!AutoSumHelper.canInsert(this.app)) {
            return null;
        }
        // Type 0 and type 1 insert cells with true and false, and types 2 and 3 insert rows and
        // columns before. Any other type returns null without changes.
        switch (type) {
            case 0: {
                this.beginUpdate();
                // Type 0 also suspends layout beside beginUpdate and resumes it before endUpdate.
                this.app.disableLayout();
                long[] ranges = BorderResolver.getSelectionRanges(this.app);
                long[] inserted = RangeEditor.insertCells(this.app, this.app.getDocument(), ranges, true);
                this.app.resumeLayout();
                this.endUpdate();
                this.app.getCaret().moveToSelection(inserted, 0);
                PageLayout[] cells = {this.sheet.getCellAtOffset(inserted[0], this.document), this.sheet.getCellAtOffset(inserted[inserted.length - 1] - 1L, this.document)};
                return new SelectionRange(this, this.duplicate(), cells[0].getRow().getPosition(), cells[0].getColumnIndex(), cells[1].getRow().getPosition(), cells[1].getColumnIndex());
            }
            case 1: {
                this.beginUpdate();
                long[] ranges = BorderResolver.getSelectionRanges(this.app);
                long[] inserted = RangeEditor.insertCells(this.app, this.app.getDocument(), ranges, false);
                this.app.resumeLayout();
                this.app.getCaret().moveToSelection(inserted, 0);
                PageLayout[] cells = {this.sheet.getCellAtOffset(inserted[0], this.document), this.sheet.getCellAtOffset(inserted[inserted.length - 1] - 1L, this.document)};
                return new SelectionRange(this, this.duplicate(), cells[0].getRow().getPosition(), cells[0].getColumnIndex(), cells[1].getRow().getPosition(), cells[1].getColumnIndex());
            }
            case 2:
                return this.insertRows(true);
            case 3:
                return this.insertColumns(true);
            default:
                return null;
        }
    }

    @Override
    public CellRangeModel insertByTypeAt(int type, int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return null;
        }
        // Unlike the other coordinate methods, this one clamps with clampRange, so the second
        // value may reach the last row index. Cases 2 and 3 pass the clamped values on, where
        // clampRangeBounded clamps them again.
        int[] bounds = this.clampRange(startColumn, startRow, endColumn, endRow);
        switch (type) {
            case 0: {
                this.beginUpdate();
                this.app.disableLayout();
                long[] ranges = new long[(bounds[2] - bounds[0] + 1) * 2];
                for (int i = 0; i <= bounds[2] - bounds[0]; ++i) {
                    ranges[2 * i] = this.sheet.getCellAt(bounds[0] + i, bounds[1]).getStart();
                    ranges[2 * i + 1] = this.sheet.getCellAt(bounds[0] + i, bounds[3]).getEnd();
                }
                long[] inserted = RangeEditor.insertCells(this.app, this.document, ranges, true);
                this.app.getCaret().moveToSelection(inserted, 0);
                this.endUpdate();
                PageLayout[] cells = {this.sheet.getCellAtOffset(inserted[0], this.document), this.sheet.getCellAtOffset(inserted[inserted.length - 1] - 1L, this.document)};
                return new SelectionRange(this, this.duplicate(), cells[0].getRow().getPosition(), cells[0].getColumnIndex(), cells[1].getRow().getPosition(), cells[1].getColumnIndex());
            }
            case 1: {
                long[] ranges = new long[(bounds[2] - bounds[0] + 1) * 2];
                for (int i = 0; i <= bounds[2] - bounds[0]; ++i) {
                    ranges[2 * i] = this.sheet.getCellAt(bounds[0] + i, bounds[1]).getStart();
                    ranges[2 * i + 1] = this.sheet.getCellAt(bounds[0] + i, bounds[3]).getEnd();
                }
                // Case 1 repeats insertCells' checks. A locked table shows a message and returns
                // null, and so does an EditGuard refusal or a busy CursorFinder. checkInsert
                // answers 1 to insert rows instead of cells, or 2 to refuse with a message.
                if (this.sheet.getLayoutState().isLocked()) {
                    MessageBox.show("w11070");
                    return null;
                }
                if (!EditGuard.canEdit(this.app.getCaretPosition(), this.app)) {
                    return null;
                }
                int shiftDown = 0;
                int check = AutoSumHelper.checkInsert(this.app, this.sheet, ranges);
                if (check == 1) {
                    shiftDown = 1;
                } else if (check == 2) {
                    MessageBox.show("w10069");
                    return null;
                }
                if (CursorFinder.isBusy(this.app)) {
                    return null;
                }
                this.app.disableLayout();
                this.app.stopEditing();
                Object pending = null;
                long[] inserted;
                if (shiftDown != 0) {
                    // For rows, the columns run from the first cell's start column to the end
                    // column of the cell at the first pair's last position (its start when the
                    // pair is empty). The rows end at the row holding the last offset minus one,
                    // or at the first row when there is a single pair.
                    PageLayout firstCell = this.sheet.getCellAtOffset(ranges[0], this.app.getDocument());
                    int firstColumn = firstCell.getRange().getStartColumn();
                    int lastColumn = this.sheet.getCellAtOffset(ranges[0] == ranges[1] ? ranges[0] : ranges[1] - 1L, this.app.getDocument()).getRange().getEndColumn();
                    int row = firstCell.getRow().getPosition();
                    int lastRow;
                    if (ranges.length == 2) {
                        lastRow = row;
                    } else {
                        lastRow = this.sheet.getRowAtOffset(ranges[ranges.length - 1] - 1L, this.app.getDocument()).getPosition();
                    }
                    // Rows are inserted before the range, then one pair per row from firstColumn
                    // to lastColumn is rebuilt; rows 3 to 4 give an array of 4 entries.
                    RangeEditor.insertRows(this.app.getDocument(), ranges, true);
                    inserted = new long[(lastRow - row + 1) * 2];
                    int index = 0;
                    while (row <= lastRow) {
                        inserted[index] = this.sheet.getCellAt(row, firstColumn).getStart();
                        inserted[index + 1] = this.sheet.getCellAt(row, lastColumn).getEnd();
                        row++;
                        index += 2;
                    }
                } else {
                    // For cells, they are inserted with false and the column widths from
                    // TableLayoutHelper are reapplied to the table.
                    inserted = RangeEditor.insertCells(this.app, this.app.getDocument(), ranges, false);
                    RangeEditor.applyColumnWidths(this.sheet, TableLayoutHelper.of(this.sheet, this.app).getWidths());
                }
                AutoSumHelper.setPendingInsert(this.app, false);
                this.beginUpdate();
                if (inserted != null) {
                    // Spanning mode is on only for the caret move to the first inserted offset and
                    // off again before the ranges are marked.
                    this.app.getCaret().setSpanning(true);
                    this.app.getCaret().moveCaret(inserted[0], false);
                    this.app.getCaret().setSpanning(false);
                    this.app.getCaret().markRanges(inserted);
                }
                this.endUpdate();
                this.app.getDocument().refreshLayout();
                if (inserted == null) {
                    return null;
                }
                PageLayout[] cells = {this.sheet.getCellAtOffset(inserted[0], this.document), this.sheet.getCellAtOffset(inserted[inserted.length - 1] - 1L, this.document)};
                return new SelectionRange(this, this.duplicate(), cells[0].getRow().getPosition(), cells[0].getColumnIndex(), cells[1].getRow().getPosition(), cells[1].getColumnIndex());
            }
            case 2:
                return this.insertRowsAt(true, bounds[0], bounds[1], bounds[2], bounds[3]);
            case 3:
                return this.insertColumnsAt(true, bounds[0], bounds[1], bounds[2], bounds[3]);
            default:
                return null;
        }
    }

    @Override
    public CellRangeModel insertCells(int type, int startColumn, int startRow, int endColumn, int endRow) {
        // This method gates on checkEditable's result rather than the lock flag, then checks the
        // lock separately and shows a message.
        if (!this.app.getActionHandler().checkEditable(this.app, 1023)) {
            return null;
        }
        DocumentModel model = this.app.getDocument();
        int[] bounds = this.clampRange(startColumn, startRow, endColumn, endRow);
        long[] ranges = new long[(bounds[2] - bounds[0] + 1) * 2];
        for (int i = 0; i <= bounds[2] - bounds[0]; ++i) {
            ranges[2 * i] = this.sheet.getCellAt(bounds[0] + i, bounds[1]).getStart();
            ranges[2 * i + 1] = this.sheet.getCellAt(bounds[0] + i, bounds[3]).getEnd();
        }
        ShapeNode table = this.sheet;
        if (table.getLayoutState().isLocked()) {
            MessageBox.show("w11070");
            return null;
        }
        long cursor = this.app.getCaretPosition();
        if (!EditGuard.canEdit(cursor, this.app)) {
            return null;
        }
        int shiftDown = 0;
        if (type == 0) {
            // A row may hold at most 64 cells.
            if (ranges[0] != ranges[1]) {
                // Pairs are walked from the end: i points at a pair's end and i - 1 at its start.
                // A row of 60 entries with a pair over columns 2..5 gives 60 + 3 = 63 and passes;
                // columns 2..6 give 64 and are refused. For a collapsed selection, only a row
                // already holding exactly 64 entries is refused.
                for (int i = ranges.length - 1; i >= 0; i -= 2) {
                    int firstColumn = table.getCellAtOffset(ranges[i - 1], model).getColumnIndex();
                    int lastColumn = table.getCellAtOffset(ranges[i] - 1L, model).getColumnIndex();
                    if (table.getRowAtOffset(ranges[i - 1], model).getEntryCount() + (lastColumn - firstColumn) >= 64) {
                        MessageBox.show("w10306");
                        return null;
                    }
                }
            } else if (table.getRowAtOffset(this.app.getCaret().getDot(), model).getEntryCount() == 64) {
                MessageBox.show("w10306");
                return null;
            }
        } else {
            // For other types, checkInsert's answer 1 switches to inserting rows and 2 refuses
            // with a message.
            int check = AutoSumHelper.checkInsert(this.app, table, ranges);
            if (check == 1) {
                shiftDown = 1;
            } else if (check == 2) {
                MessageBox.show("w10069");
                return null;
            }
        }
        if (CursorFinder.isBusy(this.app)) {
            return null;
        }
        this.app.disableLayout();
        this.app.stopEditing();
        Object pending = null;
        long[] inserted;
        if (shiftDown != 0) {
            PageLayout firstCell = table.getCellAtOffset(ranges[0], model);
            int firstColumn = firstCell.getRange().getStartColumn();
            int lastColumn = table.getCellAtOffset(ranges[0] == ranges[1] ? ranges[0] : ranges[1] - 1L, model).getRange().getEndColumn();
            int row = firstCell.getRow().getPosition();
            int lastRow;
            if (ranges.length == 2) {
                lastRow = row;
            } else {
                lastRow = table.getRowAtOffset(ranges[ranges.length - 1] - 1L, model).getPosition();
            }
            ArrayList list = null;
            // In page view, unless OffsetKind reports 5 for the caret, the insertion is dropped
            // when PageFlow cannot reflow the final position of the row at lastRow.
            int kind = OffsetKind.of(cursor);
            if (this.app instanceof PageEditor && ((PageEditor) this.app).isPageView() && kind != 5) {
                long rowEnd = table.getRowAt(lastRow).getEnd();
                if (!PageFlow.canReflow((PageEditor) this.app, rowEnd - 1L, rowEnd)) {
                    return null;
                }
                PageFlow flow = ((PageEditor) this.app).getPageFlow();
                // When the caret lies in the row at index getColumnCount()-1, findBreak's list
                // gets two more entries: the cached positions for its first two integer entries,
                // taken before the insert.
                if (table.getRowAt(table.getColumnCount() - 1).contains(cursor)) {
                    list = flow.findBreak(rowEnd, true);
                    if (list != null) {
                        list.add(Long.valueOf(model.getLayoutCache().getPosition(((Integer) list.get(0)).intValue())));
                        list.add(Long.valueOf(model.getLayoutCache().getPosition(((Integer) list.get(1)).intValue())));
                    }
                }
            }
            RangeEditor.insertRows(model, ranges, true);
            // After the insert, growth is the new distance between the two cached positions minus
            // the old one. From 100..140 to 100..150, growth is 10 and the first entry is set to
            // oldStart + 10 = 110; shrinking or equal spans leave the cache alone.
            if (list != null) {
                long oldStart = (Long) list.get(2);
                long oldEnd = (Long) list.get(3);
                long start = model.getLayoutCache().getPosition((Integer) list.get(0));
                long growth = model.getLayoutCache().getPosition((Integer) list.get(1)) - start - (oldEnd - oldStart);
                if (growth > 0L) {
                    model.getLayoutCache().update((Integer) list.get(0), oldStart + growth);
                }
            }
            inserted = new long[(lastRow - row + 1) * 2];
            int index = 0;
            while (row <= lastRow) {
                inserted[index] = table.getCellAt(row, firstColumn).getStart();
                inserted[index + 1] = table.getCellAt(row, lastColumn).getEnd();
                row++;
                index += 2;
            }
        } else {
            // Type 0 always reaches this branch and passes false. Type 1 passes true and other
            // types pass false, once checkInsert has not asked for rows.
            inserted = RangeEditor.insertCells(this.app, model, ranges, type == 1);
            RangeEditor.applyColumnWidths(table, TableLayoutHelper.of(table, this.app).getWidths());
        }
        // The pending-insert flag is cleared and layout refreshed and resumed before the caret
        // moves; the edit name is set even when nothing was inserted.
        AutoSumHelper.setPendingInsert(this.app, false);
        this.app.getDocument().refreshLayout();
        this.app.resumeLayout();
        if (inserted != null) {
            this.app.getCaret().moveToSelection(inserted, 0);
        }
        this.app.setEditName("\u63d2\u5165\u5355\u5143\u683c");
        this.endUpdate();
        if (inserted == null) {
            return null;
        }
        // The corners are the row position and column index at the first offset and at the last
        // offset minus one.
        return new SelectionRange(this, this.duplicate(), this.sheet.getRowAtOffset(inserted[0], model).getPosition(), this.sheet.getCellAtOffset(inserted[0], model).getColumnIndex(),
                this.sheet.getRowAtOffset(inserted[inserted.length - 1] - 1L, model).getPosition(), this.sheet.getCellAtOffset(inserted[inserted.length - 1] - 1L, model).getColumnIndex());
    }

    @Override
    public void insertText(int row, int col, int offset, String text) {
        if (this.isReadOnly()) {
            return;
        }
        // Row and col go into the first two clamp slots, so clampRangeBounded limits row by the
        // column count and col by the row count.
        int[] bounds = this.clampRangeBounded(row, col, 0, 0);
        PageLayout cell = this.sheet.getCellAt(bounds[0], bounds[1]);
        long start = cell.getStart();
        long end = cell.getEnd();
        // The offset is kept inside the cell: with start 10 and end 15, an offset of 7 becomes 4
        // and a negative one becomes 0, so text never lands at or past the cell's final position.
        if (end - start <= offset) {
            offset = (int) (end - start) - 1;
        }
        if (offset < 0) {
            offset = 0;
        }
        this.beginUpdate();
        this.document.insertString(start + offset, text, this.app.getInputAttributes());
        this.endUpdate();
    }

    @Override
    public void deleteRows() {
        if (this.isReadOnly()) {
            return;
        }
        // Requires AutoSumHelper.canCopy and a non-null selection. The start of the row holding
        // the first selected offset is read before deleting, and the caret goes to that offset
        // afterwards.
        if (!AutoSumHelper.canCopy(app)) {
            return;
        }
        long[] ranges = BorderResolver.getSelectionRanges(this.app);
        if (ranges != null) {
            this.beginUpdate();
            long start = this.sheet.getRowAtOffset(ranges[0], this.app.getDocument()).getStart();
            RangeEditor.deleteRows(this.app.getDocument(), ranges);
            this.endUpdate();
            this.app.getCaret().moveCaret(start);
        }
    }

    @Override
    public void deleteRowRange(int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        this.beginUpdate();
        app.stopEditing();
        // Pairs come from the clamped bounds; after deleting, the caret goes to the first pair's
        // old start offset.
        long[] ranges = new long[(bounds[2] - bounds[0] + 1) * 2];
        for (int i = 0; i <= bounds[2] - bounds[0]; ++i) {
            PageLayout startCell = this.sheet.getCellAt(bounds[0] + i, bounds[1]);
            PageLayout endCell = this.sheet.getCellAt(bounds[0] + i, bounds[3]);
            ranges[2 * i] = startCell.getStart();
            ranges[2 * i + 1] = endCell.getEnd();
        }
        RangeEditor.deleteRows(this.document, ranges);
        app.setEditName("\u5220\u9664\u884c");
        this.endUpdate();
        this.app.getCaret().moveCaret(ranges[0]);
    }

    @Override
    public void deleteColumns() {
        if (this.isReadOnly()) {
            return;
        }
        // Gated on AutoSumHelper.canPaste.
        if (!AutoSumHelper.canPaste(this.app)) {
            return;
        }
        long cursor = this.app.getCaretPosition();
        this.beginUpdate();
        this.app.disableLayout();
        // The caret's column is read before deleting. Afterwards the caret goes to row 0 one
        // column to the left, or to column 0: deleting at column 3 lands in column 2, and at
        // column 0 it stays in column 0.
        int column = this.sheet.getCellAtOffset(cursor, this.app.getDocument()).getColumnIndex();
        RangeEditor.deleteColumns(this.app, this.app.getDocument(), BorderResolver.getSelectionRanges(this.app));
        long start = this.sheet.getCellAt(0, column > 0 ? column - 1 : 0).getStart();
        this.app.resumeLayout();
        this.endUpdate();
        this.app.getCaret().moveCaret(start);
    }

    @Override
    public void deleteColumnRange(int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        this.app.stopEditing();
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        long[] ranges = new long[(bounds[2] - bounds[0] + 1) * 2];
        for (int i = 0; i <= bounds[2] - bounds[0]; ++i) {
            PageLayout startCell = this.sheet.getCellAt(bounds[0] + i, bounds[1]);
            PageLayout endCell = this.sheet.getCellAt(bounds[0] + i, bounds[3]);
            ranges[2 * i] = startCell.getStart();
            ranges[2 * i + 1] = endCell.getEnd();
        }
        this.beginUpdate();
        // The first cell is fetched before deleting and its start read after, so the caret follows
        // that node's current start rather than a saved offset.
        PageLayout firstCell = this.sheet.getCellAt(bounds[0], bounds[1]);
        RangeEditor.deleteColumns(this.app, this.document, ranges);
        this.app.setEditName("\u5220\u9664\u5217");
        this.endUpdate();
        this.app.getCaret().moveCaret(firstCell.getStart());
    }

    @Override
    public void deleteByType(int type) {
        if (this.isReadOnly()) {
            return;
        }
        // canClear gates every type. Types 0 and 1 delete cells with true and false and restore
        // the caret to its offset from before the delete; 2 and 3 delegate to deleteRows and
        // deleteColumns, which run their own checks.
        if (!AutoSumHelper.canClear(app)) {
            return;
        }
        long cursor;
        switch (type) {
            case 0: {
                this.beginUpdate();
                cursor = this.app.getCaretPosition();
                RangeEditor.deleteCells(this.app.getDocument(), BorderResolver.getSelectionRanges(this.app), true);
                this.endUpdate();
                this.app.getCaret().moveCaret(cursor);
                break;
            }
            case 3: {
                this.deleteColumns();
                break;
            }
            case 1: {
                this.beginUpdate();
                cursor = this.app.getCaretPosition();
                RangeEditor.deleteCells(this.app.getDocument(), BorderResolver.getSelectionRanges(this.app), false);
                this.endUpdate();
                this.app.getCaret().moveCaret(cursor);
                break;
            }
            case 2: {
                this.deleteRows();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void formatTableProperty(int type, int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        this.app.stopEditing();
        // Uses the same type numbers as deleteByType but is driven by coordinates.
        switch (type) {
            case 0: {
                this.beginUpdate();
                long[] ranges = new long[(bounds[2] - bounds[0] + 1) * 2];
                // Case 0 uses the clamped bounds only when they name a single cell, and the
                // editor's current selection otherwise; case 1 always uses the bounds.
                if (bounds[0] == bounds[2] && bounds[1] == bounds[3]) {
                    for (int i = 0; i <= bounds[2] - bounds[0]; ++i) {
                        PageLayout startCell = this.sheet.getCellAt(bounds[0] + i, bounds[1]);
                        PageLayout endCell = this.sheet.getCellAt(bounds[0] + i, bounds[3]);
                        ranges[2 * i] = startCell.getStart();
                        ranges[2 * i + 1] = endCell.getEnd();
                    }
                } else {
                    ranges = BorderResolver.getSelectionRanges(this.app);
                }
                // The first cell is fetched before deleting so the caret can go to its start
                // afterwards.
                PageLayout firstCell = this.sheet.getCellAt(bounds[0], bounds[1]);
                this.beginUpdate();
                RangeEditor.deleteCells(this.document, ranges, true);
                this.endUpdate();
                this.app.getCaret().moveCaret(firstCell.getStart());
                this.endUpdate();
                break;
            }
            case 1: {
                this.beginUpdate();
                long[] ranges = new long[(bounds[2] - bounds[0] + 1) * 2];
                for (int i = 0; i <= bounds[2] - bounds[0]; ++i) {
                    PageLayout startCell = this.sheet.getCellAt(bounds[0] + i, bounds[1]);
                    PageLayout endCell = this.sheet.getCellAt(bounds[0] + i, bounds[3]);
                    ranges[2 * i] = startCell.getStart();
                    ranges[2 * i + 1] = endCell.getEnd();
                }
                PageLayout firstCell = this.sheet.getCellAt(bounds[0], bounds[1]);
                this.beginUpdate();
                RangeEditor.deleteCells(this.document, ranges, false);
                this.endUpdate();
                this.app.getCaret().moveCaret(firstCell.getStart());
                this.endUpdate();
                break;
            }
            case 2: {
                this.deleteRowRange(bounds[0], bounds[1], bounds[2], bounds[3]);
                break;
            }
            case 3: {
                this.deleteColumnRange(bounds[0], bounds[1], bounds[2], bounds[3]);
                break;
            }
            default:
                break;
        }
        // This label is set for every type, replacing the one deleteRowRange or deleteColumnRange
        // set.
        this.app.setEditName("\u8868\u683c\u5c5e\u6027");
    }

    @Override
    public int applyTableProperty(int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return 0;
        }
        // Returns 0 when locked or after merging, and -1 when canMergeRange refuses the range;
        // after the merge only the top-left coordinate is passed to selectRegion.
        long[] ranges = this.getRangeArray(startColumn, startRow, endColumn, endRow);
        if (!AutoSumHelper.canMergeRange(this.app, ranges)) {
            return -1;
        }
        this.beginUpdate();
        this.app.stopEditing();
        AutoSumHelper.createRangeShape(this.app, ranges);
        this.app.setEditName("\u8868\u683c\u5c5e\u6027");
        this.endUpdate();
        this.selectRegion(startColumn, startRow, startColumn, startRow);
        return 0;
    }

    @Override
    public void setSelectionArray(long[] ranges) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        // Merges the given pairs when AutoSumHelper allows it and selects the resulting cell's
        // span; a refused merge still runs the update pair but changes nothing.
        if (AutoSumHelper.canMergeRange(this.app, ranges)) {
            PageLayout merged = AutoSumHelper.createRangeShape(this.app, ranges);
            this.app.getCaret().setSpanning(true);
            this.app.getCaret().moveCaret(merged.getStart(), false);
            this.app.getCaret().setSpanning(false);
            this.app.getCaret().markRanges(new long[]{merged.getStart(), merged.getEnd()});
        }
        this.endUpdate();
    }

    @Override
    public long[] getRangeArray(int startColumn, int startRow, int endColumn, int endRow) {
        // Builds pairs the same way as selectCells, without the lock check or any caret change;
        // applyTableProperty uses it to feed canMergeRange.
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        long[] ranges = new long[(bounds[2] - bounds[0] + 1) * 2];
        for (int i = 0; i <= bounds[2] - bounds[0]; ++i) {
            PageLayout startCell = this.sheet.getCellAt(bounds[0] + i, bounds[1]);
            PageLayout endCell = this.sheet.getCellAt(bounds[0] + i, bounds[3]);
            ranges[2 * i] = startCell.getStart();
            ranges[2 * i + 1] = endCell.getEnd();
        }
        return ranges;
    }

    @Override
    public boolean isSelectionValid(long[] ranges) {
        return AutoSumHelper.canMergeRange(this.app, ranges);
    }

    @Override
    public void fillRegion(boolean mergeFirst, int rows, int columns, int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        // rowSpan counts values of the first coordinate and columnSpan values of the second.
        int rowSpan = bounds[2] - bounds[0] + 1;
        int columnSpan = bounds[3] - bounds[1] + 1;
        // rows and rowSpan must divide one another: rowSpan 2 allows rows 4 but not 3, and rowSpan
        // 6 refuses rows 4.
        if (rows > rowSpan && rows % rowSpan != 0 || rowSpan > rows && rowSpan % rows != 0) {
            MessageBox.showFormattedWarning(this.app.frame.getOwner(), "w10281", String.valueOf(rowSpan), "");
            return;
        }
        long[] ranges = new long[(bounds[2] - bounds[0] + 1) * 2];
        for (int i = 0; i <= bounds[2] - bounds[0]; ++i) {
            PageLayout startCell = this.sheet.getCellAt(bounds[0] + i, bounds[1]);
            PageLayout endCell = this.sheet.getCellAt(bounds[0] + i, bounds[3]);
            ranges[2 * i] = startCell.getStart();
            ranges[2 * i + 1] = endCell.getEnd();
        }
        // measureOffset sets the column limit. Without mergeFirst, columns times columnSpan may
        // not exceed it, so 3 columns over a span of 2 need a limit of 6; with mergeFirst only
        // columns is compared.
        int limit = AutoSumHelper.measureOffset(this.app, ranges);
        if (!mergeFirst) {
            if (columns * columnSpan > limit) {
                MessageBox.showMessage(this.app.frame.getOwner(), "w11117");
                return;
            }
        } else if (columns > limit) {
            MessageBox.showMessage(this.app.frame.getOwner(), "w11117");
            return;
        }
        // splitCells receives no range, so the range is scrolled to and selected before it is
        // called.
        SelectionUtil.scrollTo(this.app, ranges[0], true);
        this.app.getCaret().moveToSelection(ranges, 0);
        this.app.getCommandRouter().splitCells(this.app, rows, columns, mergeFirst);
    }

    @Override
    public void setAlignment(int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        // Passes the clamped top-left cell's start and a flag that is true when the raw
        // startColumn is non-zero; the other corner is not used.
        RangeEditor.alignAt(this.app, this.document, this.sheet.getCellAt(bounds[0], bounds[1]).getStart(), startColumn != 0);
        this.endUpdate();
    }

    @Override
    public void setBorderStyle(int style) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        // Styles 0 to 2 set the layout mode and relayout, 3 and 4 show or hide borders, and other
        // values do nothing inside the update pair.
        switch (style) {
            case 0:
            case 1:
            case 2: {
                RangeEditor.setLayoutMode(this.sheet, style, true);
                RangeEditor.relayout(this.sheet);
                break;
            }
            case 3: {
                AutoSumHelper.showBorders(this.app, this.sheet);
                break;
            }
            case 4: {
                AutoSumHelper.hideBorders(this.app, this.sheet);
                break;
            }
            default:
                break;
        }
        this.endUpdate();
    }

    @Override
    public void setBorderVisible(boolean visible, int startColumn, int startRow, int endColumn, int endRow) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        int[] bounds = this.clampRangeBounded(startColumn, startRow, endColumn, endRow);
        // The range is selected first, since the border helpers receive no coordinates; the
        // table's borders are then updated.
        this.selectCells(bounds[0], bounds[1], bounds[2], bounds[3]);
        if (visible) {
            AutoSumHelper.showBorders(this.app, this.sheet);
        } else {
            AutoSumHelper.hideBorders(this.app, this.sheet);
        }
        RangeEditor.updateBorders(this.sheet);
        this.endUpdate();
    }

    @Override
    public void toggleHeaderRow(boolean enabled) {
        if (this.isReadOnly()) {
            return;
        }
        // The selection ranges must be non-null, since ranges[0] is read.
        boolean tableSelected = CursorFinder.isTableSelected(this.app);
        long[] ranges = BorderResolver.getSelectionRanges(this.app);
        boolean canToggle = AutoSumHelper.canToggleHeader(this.app, tableSelected, this.sheet, ranges[0]);
        boolean hasHeader = AutoSumHelper.hasHeaderRow(this.app, this.sheet);
        // Acts only when the toggle is allowed at the first selected offset and the header state
        // differs from the request; action 215 and its tool state are then set to match.
        if (canToggle && hasHeader != enabled) {
            this.beginUpdate();
            RangeEditor.toggleHeader(this.app.getDocument(), this.sheet, ranges);
            this.app.getActions().setActionSelected(215, enabled);
            this.app.frame.getToolState().setToolSelected(215, enabled);
            this.endUpdate();
        }
    }

    @Override
    public long getCellStart(int row, int col) {
        return this.sheet.getCellAt(row, col).getStart();
    }

    @Override
    public long getCellEnd(int row, int col) {
        return this.sheet.getCellAt(row, col).getEnd();
    }

    public long mapStart(long offset) {
        // Snaps an offset to the start of the cell containing it, and returns the offset unchanged
        // when no cell of this table contains it.
        PageLayout result = this.sheet.getCellAtOffset(offset, this.app.getDocument());
        if (result != null) {
            return result.getStart();
        }
        return offset;
    }

    public long mapEnd(long offset) {
        // Snaps an offset to the end of the cell containing it, with the same fallback as
        // mapStart.
        PageLayout result = this.sheet.getCellAtOffset(offset, this.app.getDocument());
        if (result != null) {
            return result.getEnd();
        }
        return offset;
    }

    @Override
    public String getText(int row, int col) {
        // Row and col are clamped as in insertText. The read covers the cell minus its final
        // position, so a span of 1 reads nothing, and a null decode gives an empty string.
        int[] bounds = this.clampRangeBounded(row, col, 0, 0);
        PageLayout cell = this.sheet.getCellAt(bounds[0], bounds[1]);
        long start = cell.getStart();
        long end = cell.getEnd();
        DecodedText text = BitMaskUtil.getText(this.document, start, end - start - 1L);
        return text != null ? text.toString() : "";
    }

    @Override
    public void setText(int row, int col, String text) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        // Passes row and col as both corners, though only the first two slots are read.
        int[] bounds = this.clampRangeBounded(row, col, row, col);
        PageLayout cell = this.sheet.getCellAt(bounds[0], bounds[1]);
        long start = cell.getStart();
        long end = cell.getEnd();
        // Everything but the cell's final position is removed when there is more than one
        // position; the new text then goes at the start with the editor's input attributes.
        if (end - start > 1L) {
            this.document.removeText(start, end - start - 1L);
        }
        this.document.insertString(start, text, this.app.getInputAttributes());
        this.endUpdate();
    }

    @Override
    public void clearText(int row, int col) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        int[] bounds = this.clampRangeBounded(row, col, 0, 0);
        PageLayout cell = this.sheet.getCellAt(bounds[0], bounds[1]);
        long start = cell.getStart();
        long end = cell.getEnd();
        // Same removal as setText, with nothing inserted.
        if (end - start > 1L) {
            this.document.removeText(start, end - start - 1L);
        }
        this.endUpdate();
    }

    @Override
    public boolean setNameIfValid(String name) {
        // Returns false only when the table is locked; otherwise the name is stored with no
        // further check.
        if (this.isReadOnly()) {
            return false;
        }
        this.sheet.getLayoutState().setName(name);
        return true;
    }

    @Override
    public Point getCellPoint() {
        // The Point's x holds the start row and y the start column of the caret's cell; the caret
        // must lie in a cell of this table, since the result is not null-checked.
        PageLayout cell = this.sheet.getCellAtOffset(this.app.getCaretPosition(), this.document);
        return new Point(cell.getRange().getStartRow(), cell.getRange().getStartColumn());
    }

    @Override
    public String getCellText() {
        // Reads the caret's cell the same way getText reads a cell by coordinates.
        PageLayout cell = this.sheet.getCellAtOffset(this.app.getCaretPosition(), this.document);
        long start = cell.getStart();
        long end = cell.getEnd();
        DecodedText text = BitMaskUtil.getText(this.document, start, end - start - 1L);
        return text != null ? text.toString() : "";
    }

    @Override
    public void replaceText(String text) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        // Replaces the caret cell's content using the same remove-then-insert steps as setText.
        PageLayout cell = this.sheet.getCellAtOffset(this.app.getCaretPosition(), this.document);
        long start = cell.getStart();
        long end = cell.getEnd();
        if (end - start > 1L) {
            this.document.removeText(start, end - start - 1L);
        }
        this.document.insertString(start, text, this.app.getInputAttributes());
        this.endUpdate();
    }

    @Override
    public void applyOptions(int type, String text, String[] items) {
        if (this.isReadOnly()) {
            return;
        }
        this.beginUpdate();
        // The arguments are packed into a Vector in a fixed order, type at 0, items at 1 and text
        // at 2, for BorderApplier.applyOptions.
        Vector vector = new Vector<>();
        vector.add(0, Integer.valueOf(type));
        vector.add(1, items);
        vector.add(2, text);
        BorderApplier.applyOptions(this.app, this.sheet, vector);
        this.endUpdate();
    }

    @Override
    public void resizeTable(int width, int height) {
        if (this.isReadOnly()) {
            return;
        }
        // Delegates without beginUpdate or endUpdate.
        AutoSumHelper.resize(this.app, this.sheet, width, height);
    }

    @Override
    public TextEditor getEditor() {
        return this.app;
    }

    @Override
    public PageLayout getCellNode(int row, int col) {
        return this.sheet.getCellAt(row, col);
    }

    public CellRangeModel createRange(int startRow, int startColumn, int endRow, int endColumn) {
        PageLayout first = this.sheet.getCellAt(startRow, startColumn);
        PageLayout last = this.sheet.getCellAt(endRow, endColumn);
        if (first != null && last != null) {
            // Uses the row position and column index of the two cells themselves; getMergedRange
            // widens to their full areas instead.
            return new SelectionRange(this, this.duplicate(), first.getRow().getPosition(), first.getColumnIndex(), last.getRow().getPosition(), last.getColumnIndex());
        }
        return null;
    }

    @Override
    public CellRangeModel getMergedRange(int startRow, int startColumn, int endRow, int endColumn) {
        PageLayout first = this.sheet.getCellAt(startRow, startColumn);
        PageLayout last = this.sheet.getCellAt(endRow, endColumn);
        if (first != null && last != null) {
            CellRange firstArea = first.getRange();
            CellRange lastArea = last.getRange();
            // A top-left area starting at row 1, left 0 and a bottom-right area ending at row 4,
            // right 5 yield a range from (1, 0) to (4, 5), whatever corners were passed.
            return new SelectionRange(this, this.duplicate(), firstArea.getStartRow(), firstArea.getLeft(), lastArea.getEndRow(), lastArea.getRight());
        }
        return null;
    }

    @Override
    public CellRangeModel getSpanRange(int startRow, int startColumn, int endRow, int endColumn) {
        // Returns the same result as getMergedRange.
        return this.getMergedRange(startRow, startColumn, endRow, endColumn);
    }

    // True when the cells between the corners line up into a plain rectangle.
    @Override
    public boolean isRectangular(int startRow, int startColumn, int endRow, int endColumn) {
        PageLayout topLeft = this.sheet.getCellAt(startRow, startColumn);
        if (topLeft == null) {
            return false;
        }
        CellRange topLeftArea = topLeft.getRange();
        PageLayout topRight = this.sheet.getCellAt(startRow, endColumn);
        if (topRight == null) {
            return false;
        }
        CellRange topRightArea = topRight.getRange();
        // The top-left area must not reach below the top-right one.
        if (topLeftArea.getEndRow() > topRightArea.getEndRow()) {
            return false;
        }
        // Each later row must match the top-left area's left edge and the top-right area's right
        // edge, and its left and right cells must end on the same row; a single-row range skips
        // the loop and only the top checks apply.
        for (int row = startRow + 1; row <= endRow; row++) {
            PageLayout left = this.sheet.getCellAt(row, startColumn);
            if (left == null) {
                return false;
            }
            CellRange leftArea = left.getRange();
            PageLayout right = this.sheet.getCellAt(row, endColumn);
            if (right == null) {
                return false;
            }
            CellRange rightArea = right.getRange();
            if (topLeftArea.getLeft() != leftArea.getLeft() || topLeftArea.getStartRow() != topRightArea.getStartRow()
                    || topRightArea.getRight() != rightArea.getRight() || leftArea.getEndRow() != rightArea.getEndRow()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSimpleRow(int rowIndex) {
        ContainerNode row = this.sheet.getRowAt(rowIndex);
        if (row == null) {
            return false;
        }
        // Checks entries 0 to count-2, leaving the last entry unchecked, so a row with one entry
        // counts as simple. Any entry that is not plain or spans more than one row gives false,
        // and so does a missing row.
        int last = row.getEntryCount() - 1;
        for (int i = 0; i < last; i++) {
            PageLayout cell = row.getChild(i);
            if (!cell.isPlain()) {
                return false;
            }
            if (cell.getRange().getRowCount() > 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSimpleColumn(int column) {
        int count = this.sheet.getColumnCount();
        // Walks indices 0 to getColumnCount()-1 as getCellAt's first argument; a missing, locked
        // or multi-column cell at any of them gives false.
        for (int i = 0; i < count; i++) {
            PageLayout cell = this.sheet.getCellAt(i, column);
            if (cell == null) {
                return false;
            }
            if (cell.isLocked()) {
                return false;
            }
            if (cell.getRange().getColumnCount() > 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public CellRange getSelectedArea() {
        long[] ranges = BorderResolver.getSelectionRanges(this.app);
        long start = ranges[0];
        // The last end is reduced by one only when it lies past the first start, so a collapsed
        // selection looks up the same offset twice.
        long end = ranges[ranges.length - 1];
        if (end > start) {
            end -= 1L;
        }
        CellRange area = new CellRange();
        PageLayout first = this.sheet.getCellAtOffset(start, this.document);
        if (first == null) {
            return null;
        }
        PageLayout last = this.sheet.getCellAtOffset(end, this.document);
        if (last == null) {
            return null;
        }
        // Returns null when either offset lies outside this table's cells. The bounds use the
        // first cell's first row and column and the last cell's last row and column, so merged
        // cells widen the area.
        area.setBounds(first.getRange().getFirstRow(), first.getRange().getFirstColumn(), last.getRange().getLastRow(), last.getRange().getLastColumn());
        return area;
    }

    @Override
    public int countUnlockedCells(int column) {
        int count = this.sheet.getColumnCount();
        int unlocked = 0;
        // Walks indices 0 to getColumnCount()-1 through getRowAt and counts children at the given
        // index that exist and are not locked; each row must exist.
        for (int i = 0; i < count; i++) {
            PageLayout cell = this.sheet.getRowAt(i).getChild(column);
            if (cell != null && !cell.isLocked()) {
                unlocked++;
            }
        }
        return unlocked;
    }

    // Either applies default attributes after the table or surrounds it with page breaks.
    @Override
    public void insertBreak(boolean after) {
        this.beginUpdate();
        ShapeNode table = this.sheet;
        // For a nested table, the outermost table at this one's start is used instead, so the work
        // applies around the top-level table.
        if (table.getNested() != null) {
            table = TableHelper.findTopTable(this.sheet.getStart(), this.document);
        }
        long start = table.getStart();
        long end = table.getEnd();
        long pageStart = SelectionUtil.getPageStart(this.app, start);
        // When after is true, default attributes are written onto the single position at the
        // table's end.
        if (after) {
            AttributeStore store = this.document.getStyleManager();
            AttributeSet2 attributes = new AttributeSet2();
            store.fillDefaults(attributes, false);
            this.document.applyAttributes(end, 1L, attributes);
        } else {
            // The end is handled before the start so that an insertion at the start does not shift
            // the end offset already read. Each side is skipped when a form-feed character is
            // already there, and the start side also when the table begins its page.
            if (this.document.getText(end, 1L).charAt(0) != '\f') {
                insertBreakAt(end, this.app.getLayout().getParagraphAttributes(end));
            }
            if (pageStart != start && this.document.getText(start - 1L, 1L).charAt(0) != '\f') {
                insertBreakAt(start, this.app.getLayout().getParagraphAttributes(start));
            }
            // Only the section holding the end is flagged as changed for SectionUpdater, and the
            // table is marked modified.
            int sectionCount = this.document.getSectionCount();
            int section = this.document.getSectionIndex(end);
            boolean[] changed = new boolean[sectionCount];
            changed[section] = true;
            SectionUpdater.update(this.app, 4, null, changed, null);
            this.sheet.getLayoutState().setModified(true);
        }
        this.endUpdate();
    }

    private void insertBreakAt(long offset, ParagraphAttributes attributes) {
        // Inserts the marker only when BreakUtil reports no break flags at the offset.
        if (BreakUtil.getBreakFlags(offset) == 0L) {
            this.document.insertMarker(offset, attributes, 3, 1);
        }
    }

    @Override
    public TableSearch createFinder() {
        // The finder gets the table's span as two offsets read now.
        return new TableFinder(this.app, getStartPosition(), getEndPosition());
    }

    @Override
    public void toggleLocked(boolean locked) {
        this.sheet.getLayoutState().setLocked(locked);
    }

    @Override
    public void setRowsBreakable(boolean breakable) {
        this.sheet.getLayoutState().setKeepTogether(!breakable);
    }

    @Override
    public boolean isRowsBreakable() {
        return !this.sheet.getLayoutState().isKeepTogether();
    }

    @Override
    public void setWrapped(boolean wrapped) {
        this.sheet.getLayoutState().setWrapText(wrapped);
    }

    @Override
    public boolean isWrapped() {
        return this.sheet.getLayoutState().isWrapText();
    }

    @Override
    public boolean isAutoFit() {
        return this.sheet.getLayoutState().isAutoFit();
    }
}
