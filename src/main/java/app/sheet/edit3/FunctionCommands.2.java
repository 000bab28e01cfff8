package app.sheet.edit3;

import app.border2.BorderResolver;
import app.border2.TableFinder;
import app.command.DocumentGuard;
import app.contentcontrol.ContentControl;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.doc.layout.DocumentHelper2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.layout.command.RangeStyleBuilder;
import app.layout.page.ContainerNode;
import app.layout.page.ShapeNode;
import app.model.document.DocumentModel;
import app.sheet.edit4.RangeEditor;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;
import java.util.ArrayList;

public class FunctionCommands implements RangeStyleBuilder {

    public void insertLine(TextEditor textEditor, long pos) {
        if (!isEnabled(textEditor, 1023)) {
            return;
        }

        if (!DocumentViewUtils.isPositionVisible(pos, textEditor)) {
            return;
        }

        textEditor.stopInput();
        DocumentModel doc = textEditor.getDocument();

        ShapeNode aTable = textEditor.getSelectionInfo().getActiveTable();
        if (aTable == null) {
            aTable = TableFinder.getTableAt(pos, doc);
        }

        if (aTable == null) {
            return;
        }
        if (aTable.getTableAttributes().isProtected()) {
            MessageBox.showWarning("w11070");
            return;
        }
        textEditor.beginEdit();
        ContainerNode dRow = aTable.getRowAt(pos, doc);
        int rowIndex = dRow.getRowIndex();
        long end = aTable.getEndOffset();
        long start = dRow.getStartOffset();

        int styleIndex = EditorHelper.getStyleIndex(pos);
        ArrayList imeMarks = null;

        // Input in progress blocks the insert when the table end cannot be modified, unless the
        // style index is 5.
        if (textEditor instanceof DocumentPane && ((DocumentPane) textEditor).isImeActive() && styleIndex != 5
                && !DocumentGuard.canModify((DocumentPane) textEditor, end - 1L, end)) {
            return;
        }

        ArrayList bmkList = null;
        if (EditorHelper.isGroupG(textEditor.getComponentType())
                && DocumentHelper2.hasMarks(0, doc)) {
            bmkList = ((MarkManager) doc.getMarkManager(0)).getMarksAt(start);
        }

        AppContext2 context = textEditor.getAppContext();
        ArrayList listControls = ContentControls.getRowControls(doc, aTable, false, rowIndex);
        boolean bExp = DocumentViewUtils.isFeatureEnabled(context);

        // A cell-level content control spanning several rows around the position blocks the insertion
        SdtController fld = ContentControls.getFormStore(doc);
        // The controls are scanned across the whole table, but only those containing pos and
        // spanning two different rows matter.
        if (fld != null && aTable != null) {
            ContentControl[] controls = fld.getControlsIn(aTable.getStartOffset(), aTable.getEndOffset(), false);

            if (controls != null) {
                for (int i = 0; i < controls.length; i++) {
                    ContentControl cc = controls[i];
                    if (cc != null) {
                        long st = cc.getSizeAttr(doc);
                        long end1 = cc.getPosAttr(doc);
                        ContainerNode dr1 = aTable.getRowAt(st, doc);
                        ContainerNode dr2 = aTable.getRowAt(end1, doc);
                        if (dr1 != null && dr2 != null && dr1 != dr2 && cc.isCellControl()
                                && st < pos && end1 > pos && !bExp) {
                            return;
                        }
                    }
                }
            }
        }

        // The mark makes the row start follow the edit below, so its new offset can be read back
        // once the cells have changed.
        final int markIndex1 = doc.getMarkTable().addMark(start, true);
        ContainerNode prevRow = aTable.getRowAt(pos - 1L, doc);
        RangeEditor.deleteCellsAlt(textEditor, doc, new long[]{prevRow.getStartOffset(), prevRow.getEndOffset()}, false, false);

        // Read the tracked position before the mark is removed. Every later step that repositions
        // bookmarks or controls uses this value.
        final long lineStartMark1 = doc.getMarkTable().getMarkPosition(markIndex1);
        doc.getMarkTable().removeMark(markIndex1);
        // IME
        if (imeMarks != null) {
            // Entries 0 and 1 are mark indexes and entries 2 and 3 are the offsets those marks
            // held before the edit. For example, with an old range of 10..14 (length 4) that now
            // spans 7, mark 0 is set to 10 + 7 - 4 = 13.
            long oldLen = (Long) imeMarks.get(3) - (Long) imeMarks.get(2);
            long newLen = doc.getMarkTable().getMarkPosition((Integer) imeMarks.get(1)) - doc.getMarkTable().getMarkPosition((Integer) imeMarks.get(0));

            if (newLen > oldLen) {
                doc.getMarkTable().setMarkPosition((Integer) imeMarks.get(0), (Long) imeMarks.get(2) + newLen - oldLen);
            }
        }

        // bookmark
        if (bmkList != null) {
            for (int k = 0; k < bmkList.size(); k++) {
                ShapeElement bmk = (ShapeElement) bmkList.get(k);
                // A collapsed bookmark, where start equals end, gets its start moved as well, so
                // it stays collapsed at the new position instead of turning into a span.
                if (bmk.readStart(doc) == bmk.readEnd(doc)) {
                    bmk.setStart(lineStartMark1, doc);
                }
                bmk.setEnd(lineStartMark1, doc);
            }
        }

        ContentControls.insertControlsAt(textEditor, aTable, false, listControls, rowIndex + 1, false);
        // Control ranges are shifted from the tracked line start, not from the stale offset taken
        // before the edit.
        ContentControls.updateControlRange(doc, lineStartMark1, 1L, 0);

        long lineStart = aTable.getRow(rowIndex).getStartOffset();

        AutoSumHelper.deselectNonDataObjects(textEditor, false);

        textEditor.endEdit();
        // Adjusting is switched on only around the move, so the caret jump is treated as part of
        // this edit.
        textEditor.getCaret().setAdjusting(true);
        textEditor.getCaret().moveTo(lineStart, false);
        textEditor.getCaret().setAdjusting(false);
        textEditor.addUndoEdit("插入行");
        // Status is fired after endEdit and after the undo record, so listeners see the finished
        // table.
        fireStatusChange(textEditor, 15);
    }

    @Override
    public void insertLineRelative(TextEditor textEditor, int lineCount, boolean before) {
        if (!isEnabled(textEditor, 1023)) {
            return;
        }

        if (!DocumentViewUtils.isPositionVisible(textEditor.getCaretPosition(), textEditor)) {
            return;
        }

        DocumentModel doc = textEditor.getDocument();
        int mode = EditorHelper.getCellAlignment(doc);
        if (mode == 3 || mode == 4) {
            textEditor.getMainControl().showMessage("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
            return;
        }

        textEditor.stopInput();
        // Entry 0 holds the number of runs, and start/end pairs follow from entry 2. Entry 2 *
        // count + 1 is therefore the end of the last run: with 1 run that is entry 3, and with 3
        // runs it is entry 7.
        long[] selectRuns = textEditor.getSelectionRuns();
        int cellCount = (int) selectRuns[0];

        ShapeNode aTable;
        boolean bSelectRows = false;

        int mType = textEditor.getSelectionInfo().getSelectType();
        if (mType == 29) {
            // whole rows selected: take the selected table up to its end
            aTable = BorderResolver.getPendingStarts()[0];
            selectRuns[3] = aTable.getEndOffset();
            bSelectRows = true;
        } else {

            if (selectRuns[2] == selectRuns[3]) {
                aTable = TableFinder.getTableAt(selectRuns[2], doc);
            } else {
                aTable = BorderResolver.findOwnerItem(doc, selectRuns);
            }
        }

        if (aTable == null) {
            return;
        }
        if (aTable.getTableAttributes().isProtected()) {
            MessageBox.showWarning("w11070");
            return;
        }
        textEditor.beginEdit();
        final boolean bEntryRow = (mType == 3);
        long start = selectRuns[2];
        // Subtract one so the offset falls inside the last selected cell rather than on the
        // boundary after it. When start equals end, the selection is a caret.
        long end = selectRuns[2] == selectRuns[3] ? selectRuns[2] : selectRuns[2 * cellCount + 1] - 1;
        // A selection of type 3 always starts from row 0.
        int startLevel = bEntryRow ? 0 : aTable.getRowAt(start, doc).getRowIndex();
        int endLevel;
        ContainerNode toLevel;
        if (!bSelectRows && !bEntryRow) {
            toLevel = aTable.getRowAt(end, doc);
            endLevel = toLevel.getRowIndex();
        } else {
            // For whole-row and type-3 selections, the target is the table's last row.
            endLevel = aTable.getRowCount() - 1;
            toLevel = aTable.getRow(endLevel);
        }

        end = aTable.getEndOffset();
        // Insert above the first selected row, or below the last one, where the table end is the
        // insertion point when that row closes the table.
        long lineStart = before ? aTable.getRow(startLevel).getStartOffset()
                : ((toLevel.getEndOffset() == end) ? end : toLevel.getEndOffset());
        int styleIndex = EditorHelper.getStyleIndex(start);

        DocumentGuard guard = null;
        ArrayList imeMarks = null;

        if (textEditor instanceof DocumentPane) {
            DocumentPane control = (DocumentPane) textEditor;

            if (control.isImeActive() && styleIndex != 5) {
                if (!DocumentGuard.canModify(control, end - 1, end)) {
                    return;
                }
                guard = control.getImeHandler();

                if (!before) {
                    // Only an insert below can grow the guarded range at the table end. Its two
                    // current offsets are appended as entries 2 and 3, so growth can be measured
                    // after the edit.
                    imeMarks = guard.getRangeMarks(end, true);

                    if (imeMarks != null) {
                        imeMarks.add(Long.valueOf(doc.getMarkTable().getMarkPosition(((Integer) imeMarks.get(0)).intValue())));
                        imeMarks.add(Long.valueOf(doc.getMarkTable().getMarkPosition(((Integer) imeMarks.get(1)).intValue())));
                    }
                }
            }
        }

        ArrayList bmkList = null;
        if (EditorHelper.isGroupG(textEditor.getComponentType())
                && DocumentHelper2.hasMarks(0, doc)) {
            MarkManager bmkMgr = (MarkManager) doc.getMarkManager(0);
            bmkList = bmkMgr.getMarksAt(lineStart);
            // Marks lying exactly at the insertion point are also moved, but only when inserting
            // below.
            ShapeElement[] marks = bmkMgr.getMarksIn(lineStart, lineStart);
            if (marks != null && !before) {
                for (int i = 0; i < marks.length; i++) {
                    bmkList.add(marks[i]);
                }
            }
        }

        // The mark lets the insertion point be tracked through insertLines, which shifts offsets.
        final int markIndex1 = doc.getMarkTable().addMark(lineStart, true);

        // Controls are collected from the reference row before insertLines, because afterwards the
        // row indexes have changed.
        ArrayList listControls = ContentControls.getRowControls(doc, aTable, before, before ? startLevel : endLevel);

        RangeEditor.insertLines(textEditor, aTable, (before ? startLevel : endLevel), lineCount, before);
        final long lineStartMark1 = doc.getMarkTable().getMarkPosition(markIndex1);
        doc.getMarkTable().removeMark(markIndex1);

        // IME
        if (imeMarks != null) {
            long oldLen = (Long) imeMarks.get(3) - (Long) imeMarks.get(2);
            long newLen = doc.getMarkTable().getMarkPosition((Integer) imeMarks.get(1)) - doc.getMarkTable().getMarkPosition((Integer) imeMarks.get(0));

            if (newLen > oldLen) {
                doc.getMarkTable().setMarkPosition((Integer) imeMarks.get(0), (Long) imeMarks.get(2) + newLen - oldLen);
            }
        }

        // bookmark
        if (bmkList != null) {
            for (int k = 0; k < bmkList.size(); k++) {
                ShapeElement bmk = (ShapeElement) bmkList.get(k);
                if (bmk.readStart(doc) == bmk.readEnd(doc)) {
                    bmk.setStart(lineStartMark1, doc);
                }
                bmk.setEnd(lineStartMark1, doc);
            }
        }

        // keep the guarded range's end mark at the end of the grown table
        if (guard != null && !before) {
            ArrayList imeList = guard.getRangeList();

            if (imeList.size() > 0) {
                ShapeNode ta = TableFinder.getTableAt(doc.getMarkTable().getMarkPosition((Integer) imeList.get(0)), doc);
                if (ta != null && ta.equals(aTable)) {
                    int idx = (Integer) imeList.get(1);
                    long tablePos = doc.getMarkTable().getMarkPosition(idx);
                    // Re-read the end, because the table has grown and the value from before the
                    // edit is stale.
                    end = aTable.getEndOffset();
                    // The mark only ever moves forward, so a guarded end already at or past the
                    // table end stays where it is.
                    if (tablePos < end) {
                        doc.getMarkTable().setMarkPosition(idx, end);
                    }
                }
            }
        }

        // Inserting below puts the first new row at endLevel + 1. Inserting above puts it at
        // startLevel, pushing the old rows down.
        int lineLevel = before ? startLevel : endLevel + 1;

        lineStart = aTable.getRow(lineLevel).getStartOffset();
        // The last new row is lineCount - 1 rows after the first. For example, 2 rows inserted
        // below row 4 occupy rows 5..6.
        long lineEnd = aTable.getRow(before ? (startLevel + lineCount - 1) : (endLevel + lineCount)).getEndOffset();
        ContentControls.insertControlsAt(textEditor, aTable, before, listControls, lineLevel, false);
        ContentControls.updateControlRange(doc, lineStartMark1, 1L, 0);

        AutoSumHelper.deselectNonDataObjects(textEditor, false);

        textEditor.endEdit();
        textEditor.getCaret().setAdjusting(true);
        textEditor.getCaret().moveTo(lineStart, false);
        textEditor.getCaret().setAdjusting(false);
        // The new rows are left selected as one range.
        textEditor.getCaret().setSelectionRanges(new long[]{lineStart, lineEnd}, 0);
        textEditor.addUndoEdit(before ? "在上方插入行" : "在下方插入行");
        fireStatusChange(textEditor, 15);
    }

    public void insertLineBesideInTable(TextEditor textEditor, ShapeNode aTable, int lineCount, boolean isBefore) {
        if (!isEnabled(textEditor, 1023)) {
            return;
        }

        if (!DocumentViewUtils.isPositionVisible(textEditor.getCaretPosition(), textEditor)) {
            return;
        }

        DocumentModel doc = textEditor.getDocument();
        int mode = EditorHelper.getCellAlignment(doc);
        if (mode == 3 || mode == 4) {
            textEditor.getMainControl().showMessage("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
            return;
        }

        textEditor.stopInput();
        final long[] selectRuns = textEditor.getSelectionRuns();
        if (aTable == null) {
            return;
        }
        if (aTable.getTableAttributes().isProtected()) {
            MessageBox.showWarning("w11070");
            return;
        }
        textEditor.beginEdit();
        // the row holding the table's last content position
        long start = aTable.getEndOffset() - 2L;
        int rowLevel = aTable.getRowAt(start, doc).getRowIndex();
        // The selected row is found the same way as in the other commands, by taking the last
        // run's end minus one.
        ContainerNode selRow = aTable.getRowAt(selectRuns[2] == selectRuns[3] ? selectRuns[2] : selectRuns[2 * (int) selectRuns[0] + 1] - 1L, doc);
        long end = aTable.getEndOffset();
        // This can hold only when the last row is row 0, that is, in a single-row table.
        boolean atFirstRow = isBefore && aTable.getRow(0).containsOffset(start);
        long lineStart = end;
        if (atFirstRow) {
            lineStart = aTable.getRow(0).getStartOffset();
        } else if (!isBefore && selRow != null) {
            // An insert below uses the selected row's end, while the rows themselves are added
            // next to rowLevel.
            lineStart = (selRow.getEndOffset() == end) ? end : selRow.getEndOffset();
        }
        int styleIndex = EditorHelper.getStyleIndex(start);

        DocumentGuard guard = null;
        ArrayList imeMarks = null;

        if (textEditor instanceof DocumentPane) {
            DocumentPane control = (DocumentPane) textEditor;

            if (control.isImeActive() && styleIndex != 5) {
                if (!DocumentGuard.canModify(control, end - 1, end)) {
                    return;
                }
                guard = control.getImeHandler();

                if (!isBefore) {
                    imeMarks = guard.getRangeMarks(end, true);
                    if (imeMarks != null) {
                        imeMarks.add(Long.valueOf(doc.getMarkTable().getMarkPosition(((Integer) imeMarks.get(0)).intValue())));
                        imeMarks.add(Long.valueOf(doc.getMarkTable().getMarkPosition(((Integer) imeMarks.get(1)).intValue())));
                    }
                }
            }
        }

        ArrayList bmkList = null;
        // Bookmarks are collected only when inserting below, or above a single-row table.
        if ((!isBefore || atFirstRow)
                && EditorHelper.isGroupG(textEditor.getComponentType())
                && DocumentHelper2.hasMarks(0, doc)) {
            MarkManager bmkMgr = (MarkManager) doc.getMarkManager(0);
            bmkList = bmkMgr.getMarksAt(lineStart);
            ShapeElement[] marks = bmkMgr.getMarksIn(lineStart, lineStart);
            if (marks != null && !isBefore) {
                for (int i = 0; i < marks.length; i++) {
                    bmkList.add(marks[i]);
                }
            }
        }

        final int markIndex1 = doc.getMarkTable().addMark(lineStart, true);

        ArrayList listControls = ContentControls.getRowControls(doc, aTable, isBefore, rowLevel);

        RangeEditor.insertLines(textEditor, aTable, rowLevel, lineCount, isBefore);
        final long lineStartMark1 = doc.getMarkTable().getMarkPosition(markIndex1);
        doc.getMarkTable().removeMark(markIndex1);

        // IME
        if (imeMarks != null) {
            long oldLen = (Long) imeMarks.get(3) - (Long) imeMarks.get(2);
            long newLen = doc.getMarkTable().getMarkPosition((Integer) imeMarks.get(1)) - doc.getMarkTable().getMarkPosition((Integer) imeMarks.get(0));

            if (newLen > oldLen) {
                doc.getMarkTable().setMarkPosition((Integer) imeMarks.get(0), (Long) imeMarks.get(2) + newLen - oldLen);
            }
        }

        // bookmark
        if (bmkList != null) {
            for (int k = 0; k < bmkList.size(); k++) {
                ShapeElement bmk = (ShapeElement) bmkList.get(k);
                if (bmk.readStart(doc) == bmk.readEnd(doc)) {
                    bmk.setStart(lineStartMark1, doc);
                }
                bmk.setEnd(lineStartMark1, doc);
            }
        }

        // keep the guarded range's end mark at the end of the grown table
        if (guard != null && !isBefore) {
            ArrayList imeList = guard.getRangeList();

            if (imeList.size() > 0) {
                ShapeNode ta = TableFinder.getTableAt(doc.getMarkTable().getMarkPosition((Integer) imeList.get(0)), doc);
                if (ta != null && ta.equals(aTable)) {
                    int idx = (Integer) imeList.get(1);
                    long tablePos = doc.getMarkTable().getMarkPosition(idx);
                    long tableEnd = aTable.getEndOffset();
                    if (tablePos < tableEnd) {
                        doc.getMarkTable().setMarkPosition(idx, tableEnd);
                    }
                }
            }
        }

        // Controls go to the first inserted row: rowLevel when inserting above, rowLevel + 1 when
        // inserting below.
        ContentControls.insertControlsAt(textEditor, aTable, isBefore, listControls, isBefore ? rowLevel : rowLevel + 1, false);
        ContentControls.updateControlRange(doc, lineStartMark1, 1L, 0);

        // Unlike the other commands, this one leaves the caret and selection as they are.
        textEditor.endEdit();
        textEditor.addUndoEdit(isBefore ? "在上方插入行" : "在下方插入行");
        fireStatusChange(textEditor, 15);
    }

    @Override
    public void insertLinesForSelection(TextEditor textEditor, boolean before) {
        if (!isEnabled(textEditor, 1023)) {
            return;
        }

        if (!DocumentViewUtils.isPositionVisible(textEditor.getCaretPosition(), textEditor)) {
            return;
        }

        textEditor.stopInput();
        long[] selectRuns = textEditor.getSelectionRuns();
        int cellCount = (int) selectRuns[0];
        boolean bSelectRows = false;
        boolean bExp = DocumentViewUtils.isFeatureEnabled(textEditor.getAppContext());
        DocumentModel doc = textEditor.getDocument();

        ShapeNode aTable;
        int mType = textEditor.getSelectionInfo().getSelectType();
        if (mType == 29) {
            // whole rows selected: take the selected table up to its end
            aTable = BorderResolver.getPendingStarts()[0];
            selectRuns[3] = aTable.getEndOffset();
            bSelectRows = true;
        } else if (selectRuns[2] == selectRuns[3]) {
            aTable = TableFinder.getTableAt(selectRuns[2], doc);
        } else {
            aTable = BorderResolver.findOwnerItem(doc, selectRuns);
        }

        if (aTable == null) {
            return;
        }
        if (aTable.getTableAttributes().isProtected()) {
            MessageBox.showWarning("w11070");
            return;
        }
        textEditor.beginEdit();
        final boolean bEntryRow = (mType == 3);
        long start = selectRuns[2];
        // This takes the last run's end minus one, so the offset stays inside the last selected
        // cell.
        long end = selectRuns[2] == selectRuns[3] ? selectRuns[2] : selectRuns[2 * cellCount + 1] - 1;
        int startLevel = bEntryRow ? 0 : aTable.getRowAt(start, doc).getRowIndex();
        int endLevel;
        ContainerNode toLevel;
        if (!bSelectRows && !bEntryRow) {
            toLevel = aTable.getRowAt(end, doc);
            endLevel = toLevel.getRowIndex();
        } else {
            endLevel = aTable.getRowCount() - 1;
            toLevel = aTable.getRow(endLevel);
        }

        end = aTable.getEndOffset();
        long lineStart = before ? aTable.getRow(startLevel).getStartOffset()
                : ((toLevel.getEndOffset() == end) ? end : toLevel.getEndOffset());
        // A whole-row selection derives its row range from the run offsets. Any other selection
        // asks the editor for the selected rows.
        long[] rowRange = bSelectRows
                ? BorderResolver.getRowRange(selectRuns[2], selectRuns[3], aTable)
                : BorderResolver.getSelectedRowRange(textEditor);
        int styleIndex = EditorHelper.getStyleIndex(start);

        DocumentGuard guard = null;
        ArrayList imeMarks = null;

        if (textEditor instanceof DocumentPane) {
            DocumentPane control = (DocumentPane) textEditor;

            if (control.isImeActive() && styleIndex != 5) {
                if (!DocumentGuard.canModify(control, end - 1, end)) {
                    return;
                }
                guard = control.getImeHandler();

                if (!before) {
                    imeMarks = guard.getRangeMarks(end, true);
                    if (imeMarks != null) {
                        imeMarks.add(Long.valueOf(doc.getMarkTable().getMarkPosition(((Integer) imeMarks.get(0)).intValue())));
                        imeMarks.add(Long.valueOf(doc.getMarkTable().getMarkPosition(((Integer) imeMarks.get(1)).intValue())));
                    }
                }
            }
        }

        ArrayList bmkList = null;
        if (EditorHelper.isGroupG(textEditor.getComponentType())
                && DocumentHelper2.hasMarks(0, doc)) {
            MarkManager bmkMgr = (MarkManager) doc.getMarkManager(0);
            bmkList = bmkMgr.getMarksAt(lineStart);
            ShapeElement[] marks = bmkMgr.getMarksIn(lineStart, lineStart);
            if (marks != null && !before) {
                for (int i = 0; i < marks.length; i++) {
                    bmkList.add(marks[i]);
                }
            }
        }

        final int markIndex1 = doc.getMarkTable().addMark(lineStart, true);

        // a single selected shape loses its selection before the rows are inserted
        IShapeMediator mediator = textEditor.getShapeMediator();
        if (mediator != null) {
            ISolidObject[] selectedObjects = mediator.getSelectedObjects();
            if (selectedObjects != null && selectedObjects.length == 1) {
                // Deselection is applied only when exactly one object is selected.
                selectedObjects[0].setSelected(mediator.getView(), false);
            }
        }

        ArrayList listControls = ContentControls.getRowControls(doc, aTable, before, before ? startLevel : endLevel);
        ContainerNode startRow = aTable.getRowAt(start, doc);
        // A guarded row blocks the insert unless the feature flag is on. The check runs after the
        // tracking mark has been added.
        if (startRow != null && SelectionGuard.isGuarded(textEditor, startRow.getStartOffset(), startRow.getEndOffset(), false) && !bExp) {
            return;
        }

        // As many rows are inserted as are selected, either above or below the selection.
        RangeEditor.insertRowsAt(textEditor, doc, rowRange, before, bEntryRow);
        final long lineStartMark1 = doc.getMarkTable().getMarkPosition(markIndex1);
        doc.getMarkTable().removeMark(markIndex1);

        // IME
        if (imeMarks != null) {
            long oldLen = (Long) imeMarks.get(3) - (Long) imeMarks.get(2);
            long newLen = doc.getMarkTable().getMarkPosition((Integer) imeMarks.get(1)) - doc.getMarkTable().getMarkPosition((Integer) imeMarks.get(0));

            if (newLen > oldLen) {
                doc.getMarkTable().setMarkPosition((Integer) imeMarks.get(0), (Long) imeMarks.get(2) + newLen - oldLen);
            }
        }

        // bookmark
        if (bmkList != null) {
            for (int k = 0; k < bmkList.size(); k++) {
                ShapeElement bmk = (ShapeElement) bmkList.get(k);
                if (bmk.readStart(doc) == bmk.readEnd(doc)) {
                    bmk.setStart(lineStartMark1, doc);
                }
                bmk.setEnd(lineStartMark1, doc);
            }
        }

        // keep the guarded range's end mark at the end of the grown table
        if (guard != null && !before) {
            ArrayList imeList = guard.getRangeList();

            if (imeList.size() > 0) {
                ShapeNode ta = TableFinder.getTableAt(doc.getMarkTable().getMarkPosition((Integer) imeList.get(0)), doc);
                if (ta != null && ta.equals(aTable)) {
                    int idx = (Integer) imeList.get(1);
                    long tablePos = doc.getMarkTable().getMarkPosition(idx);
                    end = aTable.getEndOffset();
                    if (tablePos < end) {
                        doc.getMarkTable().setMarkPosition(idx, end);
                    }
                }
            }
        }

        ContentControls.insertControlsAt(textEditor, aTable, before, listControls,
                before ? startLevel : endLevel + (endLevel - startLevel + 1), false);
        // Unlike the other commands, this one shifts controls from the start of the row range
        // rather than from the tracked mark.
        ContentControls.updateControlRange(doc, rowRange[0], 1L, 0);
        lineStart = before ? aTable.getRow(startLevel).getStartOffset() : aTable.getRow(endLevel + 1).getStartOffset();
        // Inserting above selects the new rows up to endLevel. Inserting below selects up to the
        // last inserted row, using the same arithmetic as the control index.
        long lineEnd = before ? aTable.getRow(endLevel).getEndOffset()
                : aTable.getRow(endLevel + (endLevel - startLevel + 1)).getEndOffset();

        AutoSumHelper.deselectNonDataObjects(textEditor, false);

        textEditor.endEdit();
        textEditor.getCaret().setAdjusting(true);
        textEditor.getCaret().moveTo(lineStart, false);
        textEditor.getCaret().setAdjusting(false);
        textEditor.getCaret().setSelectionRanges(new long[]{lineStart, lineEnd}, 0);
        textEditor.addUndoEdit(before ? "在上方插入行" : "在下方插入行");
        fireStatusChange(textEditor, 15);
    }
}
