package app.sheet.edit3;

import app.api.model.caret.Caret;
import app.api.model.core.DocumentModel;
import app.api.table.edit.RangeStyleBuilder;
import app.sheet.edit4.TableCell;
import app.api.table.model.TableRow;
import app.api.table.model.TextTable;
import app.editor.util.PositionUtil;
import app.editor.view.EditorView;
import app.editor.view.ViewTypes;
import app.field.core.FieldUtil;
import app.field.nav.FieldNavigator;
import app.sheet.table.actions.TableActionUtil;
import app.text.table.TableSelection;
import app.text.table.TableState;
import app.text.table.TableUtil;
import app.view.caret.TableCaret;
import game.commonkit.ObjectNames;
import game.commonkit.ReferenceUtil;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.FormulaBar;
import emo.system.MainControl;
import emo.system.link.ClipItem;

import javax.swing.JComponent;

/**
 * Supplies the formula bar text, the paste state and the selection type for tables inside text
 * documents, and turns caret moves into table-aware selections.
 */
public class FunctionCommands implements RangeStyleBuilder {

    @Override
    public void updateFormulaBar(EditorView view, long position) {
        if (!view.isActive()) {
            return;
        }
        int viewType = view.getViewType();
        if (viewType == 14 && view.getSelectedObject() == null) {
            return;
        }
        MainControl control = view.getMainControl();
        if (control == null) {
            return;
        }
        FormulaBar formulaBar = control.formulaBar;
        if (formulaBar != null && ((JComponent) formulaBar).isVisible()
                && (viewType == 0 || viewType == 2 || viewType == 1 || viewType == 12 || ViewTypes.isTextView(viewType))) {
            // This is 1 when getEditState() returns 0 and 0 otherwise, so every "editingInactive
            // == 0" test below runs only while the edit state is nonzero.
            int editingInactive = control.getEditState() == 0 ? 1 : 0;
            DocumentModel document = view.getDocument();
            if (TableUtil.hasTables(document)) {
                TextTable table = TableUtil.getTableAt(position, document);
                if (table != null) {
                    TableCell cell = table.getCellAt(position, document);
                    if (cell != null && !cell.isMergedCell()) {
                        CellRange range = cell.getRange();
                        // Only the cell's first column and its row feed the name, so a range that
                        // spans columns is named by its leftmost cell.
                        String cellName = ReferenceUtil.getCellName(0, 0, range.getFirstColumn(), range.getRow(), 1, 1, false, false);
                        if (editingInactive == 0) {
                            formulaBar.setNameText(cellName);
                        }
                        String formula = null;
                        if (cell.getCellFormat().isFormula()) {
                            CellData data = (CellData) cell.getContent();
                            formula = TableUtil.getFormulaEngine(document, table.getId()).getFormulaText(data, 0, 0);
                            formulaBar.setFormulaText(formula);
                        } else if (editingInactive == 0) {
                            formulaBar.setFormulaText("");
                        }
                        // The null and visibility checks repeat the outer test; the edit copies
                        // and the "last" copies are written together so that both hold the same
                        // cell name and formula.
                        if (editingInactive != 0 && formulaBar != null && ((JComponent) formulaBar).isVisible()
                                && PositionUtil.getStoryType(position) == 5764607523034234880L) {
                            formulaBar.setEditNameText(cellName);
                            // The formula stays null for a cell that does not hold a formula, so
                            // the edit and last formula texts keep their earlier values in that
                            // case.
                            if (formula != null) {
                                formulaBar.setEditFormulaText(formula);
                            }
                            formulaBar.setLastNameText(cellName);
                            if (formula != null) {
                                formulaBar.setLastFormulaText(formula);
                            }
                        }
                        // The flag lets a later call on a position outside any table clear the
                        // name and formula that this branch put into the bar.
                        TableState.formulaShown = true;
                        return;
                    }
                }
            }
            // clear what was shown for a table cell once the caret has left it
            if (TableState.formulaShown && editingInactive == 0) {
                formulaBar.setNameText("");
                formulaBar.setFormulaText("");
                TableState.formulaShown = false;
            }
            // Outside a table cell with the edit state at 0, a selected object's name replaces the
            // cell name and the formula text is emptied. Nothing changes when no object is
            // selected.
            if (editingInactive != 0 && PositionUtil.getStoryType(position) == 5764607523034234880L) {
                if (view.getSelectedObject() == null) {
                    return;
                }
                String objectName = ObjectNames.getName(view.getSelectedObject().getSolidObject());
                formulaBar.setLastNameText(objectName);
                formulaBar.setNameText(objectName);
                formulaBar.setFormulaText("");
            }
        }
    }

    /**
     * Every early exit returns 24: a non-document view, a document without tables, or an empty
     * clipboard.
     */
    @Override
    public int getPasteState(EditorView view) {
        if (!ViewTypes.isDocumentView(view.getDocumentType())) {
            return 24;
        }
        if (!TableUtil.hasTables(view.getDocument())) {
            return 24;
        }
        ClipItem clip = view.getMainControl().getClipboard().getClip(view.getMainControl());
        if (clip == null) {
            return 24;
        }
        long[] ranges;
        // In table caret mode, the plain selection start and end are used as a single pair when
        // the caret reports no ranges.
        if (view.isTableCaretMode()) {
            ranges = ((TableCaret) view.getCaret()).getSelectedRanges();
            if (ranges == null) {
                ranges = new long[]{view.getSelectionStart(), view.getSelectionEnd()};
            }
        } else {
            ranges = TableSelection.getSelectionRanges(view);
        }
        // The selection is passed as a flat array of start/end pairs.
        return TableActionUtil.getPasteState(view, clip, -2, -2, -1, -1, ranges);
    }

    /**
     * Returns a code for the shape of the selection. The value is -1 when the document holds no
     * tables or the position lies outside a table, and 17 when the selection leaves a single
     * table.
     */
    @Override
    public int getSelectionType(EditorView view, long[] ranges, boolean ignoreState) {
        // A stored selection type of 3 wins unless ignoreState is set, so the result can be
        // computed afresh.
        if (!ignoreState && view.getSelectionState() != null && view.getSelectionState().getSelectionType() == 3) {
            return 3;
        }
        DocumentModel document = view.getDocument();
        if (!TableUtil.hasTables(document)) {
            return -1;
        }
        TextTable table = null;
        // An empty selection is classified by the single cell that contains it.
        if (ranges[0] == ranges[1]) {
            TextTable cellTable = TableUtil.getTableAt(ranges[0], document);
            if (cellTable == null) {
                return -1;
            }
            return TableActionUtil.getSelectionType(cellTable.getCellAt(ranges[0], document));
        }
        // A two-element array is one continuous span that must first be placed against table
        // boundaries; longer arrays are already split per row.
        if (ranges.length == 2) {
            TextTable[] startTables = TableSelection.getStartTables();
            TextTable[] endTables = TableSelection.getEndTables();
            // TableSelection.getStartTables() and getEndTables() may still be unset. The one-slot
            // arrays made here are used only for this call and are not stored back, unlike in
            // extendSelection.
            if (startTables == null) {
                startTables = new TextTable[1];
                endTables = new TextTable[1];
            }
            // The end passed is ranges[1] - 1, so locate sees the last selected position rather
            // than the exclusive end.
            switch (TableSelection.locate(document, null, startTables, endTables, ranges[0], ranges[1] - 1L)) {
                case 0:
                    {
                        TextTable cellTable = TableUtil.getTableAt(ranges[0], document);
                        if (cellTable == null) {
                            return -1;
                        }
                        TableCell cell = cellTable.getCellAt(ranges[0], document);
                        // A span that runs past its starting cell counts as a cell-block
                        // selection. In a view whose document type is 14, a span that covers
                        // exactly one cell counts as a single cell instead.
                        if (!cell.contains(ranges[1]) && (view.getDocumentType() != 14 || cell.getEnd() != ranges[1] || cell.getStart() != ranges[0])) {
                            if (cell.isMergedCell()) {
                                // A merged cell records type 10 in the selection state as well as
                                // returning it.
                                view.getSelectionState().setSelectionType(10);
                                return 10;
                            }
                            if (cellTable.getRowCount() == 1) {
                                if (cellTable.getColumnCount() == 2) {
                                    return 4;
                                }
                                return 3;
                            }
                            return 8;
                        }
                        return TableActionUtil.getSelectionType(cell);
                    }
                case 1:
                    {
                        if (endTables[0].getParent() == null) {
                            // Ending exactly at the end of a top-level table gives -1; any other
                            // end gives 17.
                            return endTables[0].getEnd() == ranges[1] ? -1 : 17;
                        }
                        TextTable outerTable = (TextTable) endTables[0].getParent();
                        TableCell cell = outerTable.getCellAt(ranges[1] - 1L, document);
                        if (cell.getStart() == ranges[0] && cell.getEnd() == ranges[1]) {
                            return TableSelection.isWholeTableSelected(view, ranges, outerTable) ? 3 : 8;
                        }
                        return TableActionUtil.getSelectionType(cell);
                    }
                case 2:
                    {
                        if (startTables[0].getParent() == null) {
                            return startTables[0].getStart() == ranges[0] ? -1 : 17;
                        }
                        TextTable outerTable = (TextTable) startTables[0].getParent();
                        TableCell cell = outerTable.getCellAt(ranges[0], document);
                        if (cell.getStart() == ranges[0] && cell.getEnd() == ranges[1]) {
                            return TableSelection.isWholeTableSelected(view, ranges, outerTable) ? 3 : 8;
                        }
                        return TableActionUtil.getSelectionType(cell);
                    }
                case 3:
                    if (startTables[0].getParent() == null) {
                        return 17;
                    }
                    return TableActionUtil.getSelectionType(((TextTable) startTables[0].getParent()).getCellAt(ranges[0], document));
                case 4:
                    table = startTables[0];
                    break;
                default:
                    break;
            }
            // The single span is cut into one start/end pair per table row, so the checks below
            // read each row's pair.
            ranges = TableSelection.toRowRanges(ranges[0], ranges[1], table);
        } else {
            if (!TableSelection.inSameTable(document, ranges[0], ranges[ranges.length - 1])) {
                return 17;
            }
            table = TableSelection.getCommonTable(document, ranges[0], ranges[ranges.length - 1]);
            if (table == null) {
                return 17;
            }
        }
        long first = ranges[0];
        long last = ranges[ranges.length - 1];
        // Each row contributes two entries, so six entries give three rows.
        int rangeCount = ranges.length / 2;
        // The last entry is an exclusive end, so the last selected cell is found at last - 1.
        TableCell lastCell = table.getCellAt(last - 1L, document);
        // A one-position selection that ends in a merged cell is type 10.
        if (lastCell.isMergedCell() && last == first + 1L) {
            return 10;
        }
        // A selection that stops inside its last cell is classified by that cell alone.
        if (lastCell.getEnd() != last) {
            return TableActionUtil.getSelectionType(lastCell);
        }
        int selectionMode = view.getMainControl().selectionMode;
        if (table.getStart() == first) {
            long tableEnd = table.getEnd();
            // Selection modes 1 and 3 need the row ends to match exactly. Other modes also accept
            // an end one position short, as the loop below and the tableEnd - 1 test do.
            if (selectionMode != 1 && selectionMode != 3) {
                if (tableEnd == last) {
                    return 4;
                }
                // For example, a table ending at 120 and a selection ending at 119 still count as
                // the whole table, provided no row ends more than one position past its pair's
                // end.
                if (tableEnd - 1L == last) {
                    int wholeRows = 1;
                    for (int k = 0; k < rangeCount; k++) {
                        if (table.getRowAt(ranges[2 * k], document).getEnd() > ranges[2 * k + 1] + 1L) {
                            wholeRows = 0;
                            break;
                        }
                    }
                    if (wholeRows != 0) {
                        return 4;
                    }
                }
            } else if (tableEnd == last) {
                for (int k = 0; k < rangeCount; k++) {
                    TableRow row = table.getRowAt(ranges[2 * k], document);
                    if (row.getStart() != ranges[2 * k] || row.getEnd() != ranges[2 * k + 1]) {
                        break;
                    }
                    if (k == rangeCount - 1) {
                        return 4;
                    }
                }
            } else if (tableEnd == last + 1L) {
                for (int k = 0; k < rangeCount; k++) {
                    TableRow row = table.getRowAt(ranges[2 * k], document);
                    if (row.getStart() != ranges[2 * k] || row.getEnd() != ranges[2 * k + 1] + 1L) {
                        break;
                    }
                    if (k == rangeCount - 1) {
                        return 4;
                    }
                }
            }
        }
        // Returns 2 only when every pair starts at its row's start and ends at its row's end, with
        // the same one-short allowance as above outside modes 1 and 3.
        for (int k = 0; k < rangeCount; k++) {
            TableRow row = table.getRowAt(ranges[2 * k], document);
            if (selectionMode != 1 && selectionMode != 3) {
                if (row.getStart() != ranges[2 * k] || row.getEnd() != ranges[2 * k + 1] && row.getEnd() != ranges[2 * k + 1] + 1L) {
                    break;
                }
                if (k == rangeCount - 1) {
                    return 2;
                }
            } else {
                if (row.getStart() != ranges[2 * k] || row.getEnd() != ranges[2 * k + 1]) {
                    break;
                }
                if (k == rangeCount - 1) {
                    return 2;
                }
            }
        }
        // The irregular check must stay before the whole-table check, so that a non-rectangular
        // block is reported as 10 rather than 3.
        if (!TableSelection.isRegular(table, ranges)) {
            return 10;
        }
        if (TableSelection.isWholeTableSelected(view, ranges, table)) {
            return 3;
        }
        // A selection whose first position lies inside its last cell covers just that one cell.
        if (lastCell.contains(first)) {
            return 8;
        }
        return 9;
    }

    /**
     * Returns false when the move is not handled here: the two ends lie in different stories, or
     * the placement case is unknown. Otherwise it places the caret and returns true.
     */
    @Override
    public boolean extendSelection(long anchor, long target, boolean exclusiveEnd, EditorView view, int command, int selectMode, int keyCode, boolean extend) {
        if (PositionUtil.getStoryType(anchor) != PositionUtil.getStoryType(target)) {
            return false;
        }
        Caret caret = view.getCaret();
        // An empty move with command -1 just sets the dot and builds no selection.
        if (anchor == (exclusiveEnd ? target - 1L : target) && command == -1) {
            caret.setDot(anchor);
            return true;
        }
        // An anchor of -1 means none is set yet, so the current dot becomes the anchor before the
        // selection is extended.
        if (view.getSelectionState().getAnchor() == -1L) {
            view.getSelectionState().setAnchor(caret.getDot());
        }
        // These shared one-slot arrays are created once and then reused by every later call.
        if (TableSelection.startTables == null) {
            TableSelection.startTables = new TextTable[1];
            TableSelection.endTables = new TextTable[1];
        }
        DocumentModel document = view.getDocument();
        // backward is 1 when the target lies before the anchor, or equals it while the end is
        // exclusive. With anchor and target both at 10 and exclusiveEnd set, it is 1.
        int backward = anchor <= target && (anchor != target || !exclusiveEnd) ? 0 : 1;
        switch (TableSelection.locate(document, null, TableSelection.startTables, TableSelection.endTables, anchor, exclusiveEnd ? target - 1L : target)) {
            case 0:
                {
                    TableSelection.startTables[0] = TableUtil.getTableAt(anchor, document);
                    if (TableSelection.startTables[0] == null) {
                        return false;
                    }
                    TableCell cell = TableSelection.startTables[0].getCellAt(anchor, document);
                    if (anchor != target && command != 26) {
                        // With an exclusive end that lands on the cell end, stepping back one
                        // position keeps the selection inside the cell.
                        if (exclusiveEnd && cell.getEnd() == target && command == -1) {
                            target -= 1L;
                        }
                        if (extend) {
                            // The anchor is placed while adjusting is on, and the dot moves only
                            // after adjusting is switched off. Keep that order in every branch
                            // below.
                            caret.setAdjusting(true);
                            caret.setDot(view.getSelectionState().getAnchor());
                            caret.setAdjusting(false);
                            caret.moveDot(target);
                        } else {
                            caret.setAdjusting(true);
                            caret.placeDot(view.getSelectionState().getAnchor());
                            caret.setAdjusting(false);
                            caret.dragDot(target);
                        }
                        return true;
                    }
                    // An empty move, or command 26, selects the whole cell that holds the anchor.
                    caret.select(new long[]{cell.getStart(), cell.getEnd()}, backward);
                    return true;
                }
            case 1:
                if (backward == 0) {
                    if (extend) {
                        caret.setAdjusting(true);
                        caret.setDot(view.getSelectionState().getAnchor());
                        caret.setAdjusting(false);
                        // Moving forward snaps the dot to the end of the target row; moving
                        // backward snaps it to the row start.
                        caret.moveDotToBoundary(TableSelection.endTables[0].getRowAt(exclusiveEnd ? target - 1L : target, document).getEnd(), true);
                    } else {
                        caret.setAdjusting(true);
                        caret.placeDot(view.getSelectionState().getAnchor());
                        caret.setAdjusting(false);
                        // locate may leave this slot empty, so the table is looked up at the
                        // target before its row is read.
                        if (TableSelection.endTables[0] == null) {
                            TableSelection.endTables[0] = TableUtil.getTableAt(exclusiveEnd ? target - 1L : target, document);
                        }
                        caret.dragDotToBoundary(TableSelection.endTables[0].getRowAt(exclusiveEnd ? target - 1L : target, document).getEnd(), true);
                    }
                } else if (extend) {
                    caret.setAdjusting(true);
                    caret.setDot(view.getSelectionState().getAnchor());
                    caret.setAdjusting(false);
                    caret.moveDotToBoundary(TableSelection.endTables[0].getRowAt(exclusiveEnd ? target - 1L : target, document).getStart(), false);
                } else {
                    caret.setAdjusting(true);
                    caret.placeDot(view.getSelectionState().getAnchor());
                    caret.setAdjusting(false);
                    if (TableSelection.endTables[0] == null) {
                        TableSelection.endTables[0] = TableUtil.getTableAt(exclusiveEnd ? target - 1L : target, document);
                    }
                    caret.dragDotToBoundary(TableSelection.endTables[0].getRowAt(exclusiveEnd ? target - 1L : target, document).getStart(), false);
                }
                return true;
            case 2:
                // In mode 4 the selection runs from the table edge that faces away from the
                // target, which is the end when moving backward and the start otherwise.
                if (selectMode == 4) {
                    // A nested table resets the cell selection mode to 0 before the caret moves.
                    if (TableUtil.getTableAt(anchor, document).getParent() != null) {
                        view.getEditorContext().getCellSelection().setMode((byte) 0);
                    }
                    long tableBoundary = anchor > target ? TableSelection.startTables[0].getEnd() : TableSelection.startTables[0].getStart();
                    caret.setAdjusting(true);
                    caret.placeDot(tableBoundary);
                    caret.setAdjusting(false);
                    caret.dragDot(target);
                    return true;
                }
                if ((selectMode == 1 || selectMode == 5) && TableUtil.getTableAt(anchor, document).getParent() != null) {
                    view.getEditorContext().getCellSelection().setMode((byte) 0);
                }
                if (!view.getSelectionState().hasAnchor()) {
                    view.getSelectionState().setAnchor(caret.getDot());
                }
                if (backward == 0) {
                    // Leaving the anchor's cell in the outer table at its exclusive end steps back
                    // one position so that the cell itself is not taken in.
                    if (exclusiveEnd && TableSelection.startTables[0].getParent() != null
                            && ((TextTable) TableSelection.startTables[0].getParent()).getCellAt(anchor, document).getEnd() == target) {
                        target -= 1L;
                    }
                    if (extend) {
                        caret.setAdjusting(true);
                        caret.setDotToBoundary(TableSelection.startTables[0].getRowAt(anchor, document).getStart(), false);
                        caret.setAdjusting(false);
                        caret.moveDot(target);
                    } else {
                        caret.setAdjusting(true);
                        caret.placeDotToBoundary(TableSelection.startTables[0].getRowAt(anchor, document).getStart(), false);
                        caret.setAdjusting(false);
                        // A forward drag that ends inside a field is pushed out to the field's
                        // end, and a backward drag is pulled back to the field's start, so that a
                        // field is never cut.
                        if (FieldNavigator.isInField(document, target)) {
                            target = FieldUtil.toFieldEnd(document, target);
                        }
                        caret.dragDot(target);
                    }
                } else {
                    if (exclusiveEnd && TableSelection.startTables[0].getStart() == target) {
                        target -= 1L;
                    }
                    if (extend) {
                        caret.setAdjusting(true);
                        caret.setDotToBoundary(TableSelection.startTables[0].getRowAt(anchor, document).getEnd(), true);
                        caret.setAdjusting(false);
                        caret.moveDot(target);
                    } else {
                        caret.setAdjusting(true);
                        caret.placeDotToBoundary(TableSelection.startTables[0].getRowAt(anchor, document).getEnd(), true);
                        caret.setAdjusting(false);
                        if (backward == 1 && FieldNavigator.isInField(document, target)) {
                            target = FieldNavigator.toFieldStart(document, target);
                        }
                        caret.dragDot(target);
                    }
                }
                return true;
            case 3:
                if (selectMode != 4 && selectMode != 5) {
                    if (selectMode == 1 && TableUtil.getTableAt(anchor, document).getParent() != null) {
                        view.getEditorContext().getCellSelection().setMode((byte) 0);
                    }
                } else {
                    // Only a top-level table gets the row-snapped selection in modes 4 and 5; a
                    // nested table drops back to mode 0 and the row handling below.
                    if (TableUtil.getTableAt(anchor, document).getParent() == null) {
                        int direction;
                        long start;
                        long end;
                        if (anchor > target) {
                            direction = 3;
                            start = TableSelection.endTables[0].getRowAt(target, document).getStart();
                            end = TableSelection.startTables[0].getEnd();
                        } else {
                            direction = 0;
                            start = TableSelection.startTables[0].getStart();
                            end = TableSelection.endTables[0].getRowAt(target, document).getEnd();
                        }
                        caret.select(new long[]{start, end}, direction);
                        return true;
                    }
                    view.getEditorContext().getCellSelection().setMode((byte) 0);
                }
                if (!view.getSelectionState().hasAnchor()) {
                    view.getSelectionState().setAnchor(caret.getDot());
                }
                if (backward == 0) {
                    if (extend) {
                        caret.setAdjusting(true);
                        caret.setDotToBoundary(TableSelection.startTables[0].getRowAt(anchor, document).getStart(), false);
                        caret.setAdjusting(false);
                        caret.moveDotToBoundary(TableSelection.endTables[0].getRowAt(exclusiveEnd ? target - 1L : target, document).getEnd(), true);
                    } else {
                        caret.setAdjusting(true);
                        caret.placeDotToBoundary(TableSelection.startTables[0].getRowAt(anchor, document).getStart(), false);
                        caret.setAdjusting(false);
                        caret.dragDotToBoundary(TableSelection.endTables[0].getRowAt(exclusiveEnd ? target - 1L : target, document).getEnd(), true);
                    }
                } else if (extend) {
                    caret.setAdjusting(true);
                    caret.setDotToBoundary(TableSelection.startTables[0].getRowAt(anchor, document).getEnd(), true);
                    caret.setAdjusting(false);
                    caret.moveDotToBoundary(TableSelection.endTables[0].getRowAt(exclusiveEnd ? target - 1L : target, document).getStart(), false);
                } else {
                    caret.setAdjusting(true);
                    caret.placeDotToBoundary(TableSelection.startTables[0].getRowAt(anchor, document).getEnd(), true);
                    caret.setAdjusting(false);
                    caret.dragDotToBoundary(TableSelection.endTables[0].getRowAt(exclusiveEnd ? target - 1L : target, document).getStart(), false);
                }
                return true;
            case 4:
                {
                    // From here on the target is inclusive.
                    if (exclusiveEnd) {
                        target -= 1L;
                    }
                    TableCell cellBeforeTarget = TableSelection.startTables[0].getCellAt(target - 1L, document);
                    // Key code 39 is the right arrow in java.awt.event.KeyEvent. Only a
                    // right-arrow move that lands after a merged cell widens the block to the row
                    // end below.
                    int mergedToRight = cellBeforeTarget != null && cellBeforeTarget.isMergedCell() && keyCode == 39 ? 1 : 0;
                    // A left-arrow step (key code 37) made from a cell whose previous cell lies in
                    // another row selects only the anchor cell rather than wrapping into the row
                    // above.
                    if (selectMode == -1 && keyCode == 37) {
                        TableCell anchorCell = TableSelection.startTables[0].getCellAt(anchor, document);
                        TableCell previousCell = anchorCell.getPrevious();
                        if ((anchorCell != null && previousCell != null && previousCell.getRange().getRow() != anchorCell.getRange().getRow() ? 1 : 0) != 0
                                && (anchor == target + 1L || command == 26)) {
                            caret.select(new long[]{anchorCell.getStart(), anchorCell.getEnd()}, backward);
                            return true;
                        }
                    }
                    // Mode 5 selects the whole table while the target stays inside the anchor's
                    // table, mode 1 selects whole rows, and mode 4 selects whole columns. Leaving
                    // the table falls back to mode 0 and the cell block below.
                    if (selectMode == 5) {
                        if (TableUtil.getTableAt(anchor, document).contains(target)) {
                            caret.select(new long[]{TableSelection.startTables[0].getStart(), TableSelection.startTables[0].getEnd()}, 0);
                            return true;
                        }
                        view.getEditorContext().getCellSelection().setMode((byte) 0);
                    } else if (selectMode == 1) {
                        if (TableUtil.getTableAt(anchor, document).contains(target)) {
                            int direction;
                            long start;
                            long end;
                            if (anchor > target) {
                                direction = 2;
                                start = TableSelection.startTables[0].getRowAt(target, document).getStart();
                                end = TableSelection.startTables[0].getRowAt(anchor, document).getEnd();
                            } else {
                                direction = 0;
                                start = TableSelection.startTables[0].getRowAt(anchor, document).getStart();
                                end = TableSelection.startTables[0].getRowAt(target, document).getEnd();
                            }
                            caret.select(new long[]{start, end}, direction);
                            return true;
                        }
                        view.getEditorContext().getCellSelection().setMode((byte) 0);
                    } else if (selectMode == 4) {
                        if (TableUtil.getTableAt(anchor, document).contains(target)) {
                            TableCell anchorCell = TableSelection.startTables[0].getCellAt(anchor, document);
                            TableCell targetCell = TableSelection.startTables[0].getCellAt(target, document);
                            if (anchorCell.getRange().getFirstColumn() <= targetCell.getRange().getFirstColumn()) {
                                TableSelection.direction = 0;
                            } else {
                                TableSelection.direction = 1;
                            }
                            int min = Math.min(anchorCell.getRange().getFirstColumn(), targetCell.getRange().getFirstColumn());
                            int max = Math.max(anchorCell.getRange().getLastColumn(), targetCell.getRange().getLastColumn());
                            // The column selection holds one start/end pair per table row.
                            long[] columnRanges = new long[TableSelection.startTables[0].getRowCount() * 2];
                            TableSelection.fillColumnRanges(view, TableSelection.startTables[0], min, max, columnRanges);
                            caret.select(columnRanges, backward);
                            return true;
                        }
                        view.getEditorContext().getCellSelection().setMode((byte) 0);
                    }
                    TableCell targetCell = TableSelection.startTables[0].getCellAt(target, document);
                    TableCell anchorCell = TableSelection.startTables[0].getCellAt(anchor, document);
                    boolean targetMerged = targetCell.isMergedCell();
                    int targetFirstColumn = targetCell.getRange().getFirstColumn();
                    int targetLastColumn = targetCell.getRange().getLastColumn();
                    int anchorFirstColumn = anchorCell.getRange().getFirstColumn();
                    int anchorLastColumn = anchorCell.getRange().getLastColumn();
                    // Directions 0 and 1 count rows from the anchor's row down to the target's;
                    // the other directions count them from the target's row.
                    int direction = TableSelection.getDirection(backward, targetFirstColumn, anchorFirstColumn);
                    int minColumn = targetFirstColumn < anchorFirstColumn ? targetFirstColumn : anchorFirstColumn;
                    int maxColumn = targetLastColumn < anchorLastColumn ? anchorLastColumn : targetLastColumn;
                    int rowIndex;
                    int lastRowIndex;
                    if (direction != 0 && direction != 1) {
                        rowIndex = targetCell.getParent().getIndex();
                        lastRowIndex = anchorCell.getParent().getIndex();
                    } else {
                        rowIndex = anchorCell.getParent().getIndex();
                        lastRowIndex = targetCell.getParent().getIndex();
                    }
                    // For example, rows 2 to 4 give 3 rows and a six-entry range array.
                    int rowCount = lastRowIndex - rowIndex + 1;
                    // one start/end pair per row of the rectangular cell block
                    long[] blockRanges = new long[rowCount * 2];
                    for (int k = 0; k < rowCount; k++) {
                        TableRow row = TableSelection.startTables[0].getRow(rowIndex);
                        int rowFirstColumn = row.getRange().getFirstColumn();
                        int rowLastColumn = row.getRange().getLastColumn();
                        // Each pair starts at the block's first column, clamped to the columns
                        // this row actually has.
                        blockRanges[2 * k] = rowFirstColumn > minColumn ? TableSelection.startTables[0].getCell(rowIndex, rowFirstColumn).getStart()
                                : TableSelection.startTables[0].getCell(rowIndex, rowLastColumn < minColumn ? rowLastColumn : minColumn).getStart();
                        int column = rowFirstColumn < maxColumn ? maxColumn : rowFirstColumn;
                        TableCell endCell = rowLastColumn >= maxColumn && mergedToRight == 0 ? TableSelection.startTables[0].getCell(rowIndex, column) : TableSelection.startTables[0].getCell(rowIndex, rowLastColumn);
                        // A merged target cell extends every pair to the end of its row.
                        blockRanges[2 * k + 1] = targetMerged ? row.getEnd() : endCell.getEnd();
                        if (!targetMerged && endCell != null) {
                            // maxColumn only grows, so a wide cell met in one row widens the block
                            // for every row that follows.
                            maxColumn = Math.max(endCell.getRange().getLastColumn(), maxColumn);
                        }
                        rowIndex++;
                    }
                    // The per-row pairs are merged before selection; the merged array is what the
                    // caret receives.
                    long[] mergedRanges = TableSelection.mergeRanges(blockRanges);
                    TableSelection.direction = (byte) direction;
                    // A first block selection fixes the anchor, so that further moves grow from
                    // the same cell.
                    if (!view.getSelectionState().hasAnchor()) {
                        view.getSelectionState().setAnchor(caret.getDot());
                        view.getSelectionState().setAnchorFixed(true);
                    }
                    // A TableCaret receives the ranges directly; its final flag is true for
                    // directions other than 1 and 3.
                    if (caret instanceof TableCaret) {
                        ((TableCaret) caret).selectRanges(mergedRanges, direction, extend, direction != 1 && direction != 3);
                    } else if (extend) {
                        caret.selectAndMove(mergedRanges, direction);
                    } else {
                        caret.select(mergedRanges, direction);
                    }
                    return true;
                }
            default:
                return false;
        }
    }
}
