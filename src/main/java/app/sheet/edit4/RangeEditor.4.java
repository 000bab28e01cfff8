package app.sheet.edit4;

import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.ParagraphRun;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.clip.paste.BaseRangeOps;
import app.clip.paste.ClipPaster;
import app.commands.ActionCommand;
import app.commands.PropertyChangeAction;
import app.contentcontrol.ContentControl;
import app.contentcontrol.ContentControls;
import app.contentcontrol.FlagAction;
import app.contentcontrol.SdtController;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.AppOptions;
import app.editor.input.FormatController;
import app.editor.input.SelectionUtil;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.layout.DocumentHelper2;
import app.review.CommentManagerRef;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.ui.shape.Mark;
import app.ui.shape.MarkManager;
import doc.api.text.model.DocumentModel;
import doc.api.text.model.LayoutNodeRef;
import doc.api.text.model.TextRun;
import doc.api.text.view.LayoutNode;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import java.util.ArrayList;

public class RangeEditor {


    public static void cutRange(TextEditor textEditor, ShapeNode cv) {
        long oldStart = cv.getStartOffset();
        long oldEnd = cv.getEndOffset();
        DocumentModel doc = cv.getDocument();

        if (textEditor == null) {
            textEditor = EditorHelper.getActiveEditor(((WpDocument) doc).getEditorHost());
        }

        // the clip saved at the start offset is put back once the range is removed
        ClipItem clip = ((FormatController) textEditor.getController())
                .saveClipAt(doc, oldStart, null);

        doc.remove(oldStart, oldEnd - oldStart);
        if (clip != null) {
            doc.insertClip(oldStart, clip);
        }
    }


    public static void deleteRange(ShapeNode cv) {
        long oldStart = cv.getStartOffset();
        long oldEnd = cv.getEndOffset();
        deleteText(cv.getDocument(), oldStart, oldEnd - oldStart);
    }


    public static ShapeNode moveSegment(TextEditor textEditor, ShapeNode oldRb, long insertPos, boolean appendToExisting) {
        DocumentModel doc = textEditor.getDocument();

        TextRun targetRun = doc.getParagraphElement(insertPos);
        if (targetRun == null) return oldRb;

        long oldStart = oldRb.getStartOffset();
        long oldEnd = oldRb.getEndOffset();

        // Dropping onto the segment's own start, or onto a run that ends where the segment ends,
        // is treated as no move and returns the segment unchanged.
        boolean isEmpty = (insertPos == oldStart)
                || (targetRun.getEndOffset(doc) == oldEnd);
        if (isEmpty) return oldRb;

        // A target that lies inside the segment's own table is refused.
        if (TableHelper.getTableAt(insertPos, doc) != null
                && TableHelper.isInsideTable(oldRb, insertPos, doc)) {
            return oldRb;
        }

        boolean hasComments = doc.hasHandler(1);
        if (hasComments) {
            CommentManagerRef cm = (CommentManagerRef) doc.getHandler(1);
            // A target at the start or end of a comment is refused with a message. moveSegmentFull
            // refuses the same case without a message.
            if (cm.containsStart(insertPos) || cm.containsEnd(insertPos)) {
                MessageBox.showMessage("w10682");
                return oldRb;
            }
        }

        if (TableHelper.getTableAt(insertPos, doc) != null) {
            targetRun = doc.getCharacterElement(insertPos);
        } else {
            targetRun = doc.getParagraphElement(insertPos);
        }

        long insertionPass = targetRun.getEndOffset(doc);

        // In append mode, the run end is refused as well if a comment starts or ends there.
        if (appendToExisting) {
            boolean targetIsEmpty = hasComments && (((CommentManagerRef) doc.getHandler(1)).containsStart(insertionPass)
                    || ((CommentManagerRef) doc.getHandler(1)).containsEnd(insertionPass));
            if (targetIsEmpty) return oldRb;
        }

        int lastIndex = oldRb.getLastRowIndex();
        int firstIndex = oldRb.getFirstRowIndex();
        int rowCount = lastIndex - firstIndex + 1;

        // rowRanges[0] holds the row count, start/end pairs of the rows follow
        long[] rowRanges = new long[(rowCount + 1) * 2];
        rowRanges[0] = rowCount;
        rowRanges[1] = 0;

        for (int i = 0; i < rowCount; i++) {
            ContainerNode row = oldRb.getRow(firstIndex + i);
            rowRanges[2 * (i + 1)] = row.getStartOffset();
            rowRanges[2 * (i + 1) + 1] = row.getEndOffset();
        }

        ClipItem clip = ClipPaster.copyRanges(rowRanges, doc, null);

        cutRange(textEditor, oldRb);

        BaseRangeOps handler = ClipPaster.createPaster(clip);
        ShapeNode result;

        if (appendToExisting) {
            result = handler.paste(targetRun.getContainer(), new long[]{insertionPass, insertionPass}, doc, null);
        } else {
            result = handler.paste(targetRun.getContainer(), new long[]{insertPos, insertPos}, doc, null);
        }
        return result;
    }


    public static ShapeNode moveSegmentWithFlags(TextEditor textEditor, ShapeNode oldRb, long insertPos, boolean forceStandalone, boolean sameRangeNoop) {
        return moveSegmentFull(textEditor, oldRb, insertPos, forceStandalone, sameRangeNoop, false);
    }


    public static ShapeNode moveSegmentFull(TextEditor textEditor, ShapeNode oldRb, long insertPos, boolean forceStandalone, boolean sameRangeNoop, boolean nativeLink) {
        DocumentModel doc = textEditor.getDocument();

        TextRun targetRun = doc.getCharacterElement(insertPos);
        if (targetRun == null) return oldRb;

        long oldEnd = oldRb.getEndOffset();
        boolean insideTable = TableHelper.getTableAt(oldEnd, doc) != null;
        LayoutNode cursor = CursorFinder.find(oldRb, textEditor);
        // An element type of 66 disables the same-position shortcut, so the move still takes
        // place.
        boolean isToc = (cursor != null) && (cursor.getElement() != null) && (cursor.getElement().getType() == 66);
        if (sameRangeNoop && !nativeLink) {
            long oldStart = oldRb.getStartOffset();
            boolean isEmpty = insertPos == oldStart
                    || (targetRun.getEndOffset(doc) == oldEnd && !insideTable);
            if (isEmpty && !isToc) return oldRb;
        }

        if (TableHelper.getTableAt(insertPos, doc) != null
                && TableHelper.isInsideTable(oldRb, insertPos, doc)) {
            return oldRb;
        }

        boolean hasComments = doc.hasHandler(1);
        if (hasComments) {
            CommentManagerRef cm = (CommentManagerRef) doc.getHandler(1);
            if (cm.containsStart(insertPos) || cm.containsEnd(insertPos)) {
                return oldRb;
            }
        }

        if (TableHelper.getTableAt(insertPos, doc) != null) {
            targetRun = doc.getCharacterElement(insertPos);
        } else {
            targetRun = doc.getParagraphElement(insertPos);
        }

        long insertionPass = targetRun.getEndOffset(doc);

        if (forceStandalone) {
            boolean targetIsEmpty = hasComments && (((CommentManagerRef) doc.getHandler(1)).containsStart(insertionPass)
                    || ((CommentManagerRef) doc.getHandler(1)).containsEnd(insertionPass));
            if (targetIsEmpty) return oldRb;
        }

        int lastIndex = oldRb.getLastRowIndex();
        int firstIndex = oldRb.getFirstRowIndex();
        int rowCount = lastIndex - firstIndex + 1;

        long[] rowRanges = new long[(rowCount + 1) * 2];
        rowRanges[0] = rowCount;
        rowRanges[1] = 0;

        for (int i = 0; i < rowCount; i++) {
            ContainerNode row = oldRb.getRow(firstIndex + i);
            rowRanges[2 * (i + 1)] = row.getStartOffset();
            rowRanges[2 * (i + 1) + 1] = row.getEndOffset();
        }

        ClipItem clip = ClipPaster.copyRanges(rowRanges, doc, null);

        // With nativeLink the source is left in place and only a copy is pasted.
        if (!nativeLink) {
            cutRange(textEditor, oldRb);
        }

        BaseRangeOps handler = ClipPaster.createPaster(clip);
        ShapeNode result;

        if (forceStandalone) {
            long runEndPos = targetRun.getEndOffset(doc);
            result = handler.paste(targetRun.getContainer(), new long[]{runEndPos, runEndPos}, doc, null);
        } else {
            result = handler.paste(targetRun.getContainer(), new long[]{insertPos, insertPos}, doc, textEditor);
        }
        return result;
    }


    private static ShapeNode moveSegmentInternal(TextEditor textEditor, ShapeNode oldRb, long insertPos, boolean forceStandalone) {
        DocumentModel doc = textEditor.getDocument();

        TextRun targetRun = doc.getParagraphElement(insertPos);
        if (targetRun == null) return oldRb;

        long oldStart = oldRb.getStartOffset();
        long oldEnd = oldRb.getEndOffset();

        boolean isEmpty = (insertPos == oldStart)
                || (targetRun.getEndOffset(doc) == oldEnd);
        if (isEmpty) return oldRb;

        int lastIndex = oldRb.getLastRowIndex();
        int firstIndex = oldRb.getFirstRowIndex();
        int rowCount = lastIndex - firstIndex + 1;

        long[] rowRanges = new long[(rowCount + 1) * 2];
        rowRanges[0] = rowCount;
        rowRanges[1] = 0;

        for (int i = 0; i < rowCount; i++) {
            ContainerNode row = oldRb.getRow(firstIndex + i);
            rowRanges[2 * (i + 1)] = row.getStartOffset();
            rowRanges[2 * (i + 1) + 1] = row.getEndOffset();
        }

        ClipItem clip = ClipPaster.copyRanges(rowRanges, doc, null);

        boolean insideTable = TableHelper.getTableAt(insertPos, doc) != null;
        if (insideTable) {
            targetRun = doc.getCharacterElement(insertPos);
        } else {
            targetRun = doc.getParagraphElement(insertPos);
        }

        boolean needResetStyle = false;
        ShapeNode prevAbstract = (ShapeNode) oldRb.getParent();
        int[] needStyleIndex = oldRb.getAttributes().getStyleIndexes();
        // the parent table must start inside the offset range [0x1000000000000000, 0x2000000000000000)
        if (prevAbstract != null && insertPos == prevAbstract.getEndOffset()
                && prevAbstract.getStartOffset() >= 0x1000000000000000L
                && prevAbstract.getStartOffset() < 0x2000000000000000L) {
            int[] prevIndex = prevAbstract.getAttributes().getStyleIndexes();
            if (needStyleIndex[0] != prevIndex[0]) {
                needResetStyle = true;
                prevAbstract.getAttributes().setLocked(true);
            }
        }

        // The rows are copied into a clip before the cut, because the cut removes the text that
        // the ranges point to.
        cutRange(textEditor, oldRb);

        long runEndPos = targetRun.getEndOffset(doc);

        BaseRangeOps handler = ClipPaster.createPaster(clip);
        handler.setMoveMode(true);

        ShapeNode result;

        // Inside a table, or when forced, the rows are pasted as a table at the end of the run.
        // Otherwise they are pasted as rows.
        if (insideTable) {
            result = handler.paste(targetRun.getContainer(), new long[]{runEndPos, runEndPos}, doc, textEditor);
        } else {
            if (forceStandalone) {
                result = handler.paste(targetRun.getContainer(), new long[]{runEndPos, runEndPos}, doc, textEditor);
            } else {
                result = handler.pasteAsRows(targetRun.getContainer(), new long[]{runEndPos, runEndPos}, doc, textEditor);
            }
        }

        if (needResetStyle && result != null) {
            prevAbstract.getAttributes().setLocked(false);
            result.getAttributes().setStyleIndexes(needStyleIndex);
        }
        return result;
    }


    public static ShapeNode moveSegmentSimple(TextEditor textEditor, ShapeNode oldRb, long insertPos) {
        return moveSegmentInternal(textEditor, oldRb, insertPos, false);
    }


    public static ShapeNode moveSegmentQuiet(TextEditor textEditor, ShapeNode oldRb, long insertPos) {
        DocumentModel doc = textEditor.getDocument();
        // Input is disabled during the move and the previous state is restored in finally, even on
        // failure.
        boolean oldInputEnabled = doc.isInputEnabled();
        try {
            if (oldInputEnabled) doc.setInputEnabled(false);
            return moveSegmentInternal(textEditor, oldRb, insertPos, true);
        } finally {
            doc.setInputEnabled(oldInputEnabled);
        }
    }


    public static long delBottomRightRow(TextEditor textEditor, DocumentModel doc, ShapeNode cv, long cursorPos, boolean needCleanSdt, boolean keepCursorOnNext) {
        try {
            doc.beginCompoundEdit();
            ContainerNode row = cv.getRowAt(cursorPos, doc);
            long start = row.getStartOffset();
            int index = row.getIndex();
            // With keepCursorOnNext the split starts at the row after the cursor, and if there is
            // no such row the method returns -1. Splitting at row 0 also returns -1, because
            // nothing would remain above it.
            if (keepCursorOnNext) {
                index++;
                // This early return happens inside the try block, so the compound edit is still
                // ended by the finally block.
                if (index > cv.getLastRowIndex()) return -1;
            }
            if (index == 0) return -1;

            row = cv.getRow(index);

            LayoutNodeRef oldInfos = saveRowState(doc, row.getStartOffset(), row.getEndOffset() - row.getStartOffset(), 1);
            LayoutNodeRef restInfos = null;
            if (doc.isUndoRecording()) {
                restInfos = saveRowState(doc, row.getStartOffset(), row.getEndOffset() - row.getStartOffset(), 2);
                doc.addEdit(new ActionCommand(
                        cv, restInfos, 9, 0)
                );
            }
            TableHelper.clearLayout(cv);
            applyRowSplits(doc, cv, index, oldInfos, restInfos);
            if (doc.isUndoRecording()) {
                doc.addEdit(new ActionCommand(
                        cv, oldInfos, 9, 1)
                );
            }
            restoreRowState(doc, cv, oldInfos);

            AppOptions.setBatchMode(true);
            // If another table directly follows, the new rows go after that table's end, otherwise
            // after this table's end.
            ShapeNode settingBottomRightRow = TableHelper.findTable(cv.getEndOffset(), doc);
            long pos;
            if (settingBottomRightRow != null) {
                pos = settingBottomRightRow.getEndOffset();
            } else {
                pos = cv.getEndOffset();
            }
            insertRowsFromRange(textEditor, doc, pos, cv, index, cv.getLastRowIndex(), needCleanSdt);
            AppOptions.setBatchMode(false);
            return start;
        } finally {
            doc.endCompoundEdit();
        }
    }


    public static ShapeNode deleteRowAndShift(TextEditor textEditor, DocumentModel doc, ShapeNode cv, long cursorPos, boolean needCleanSdt, boolean fixTableMark) {
        ContainerNode row = cv.getRowAt(cursorPos, doc);
        int rowIndex = row.getIndex();
        int colIndex = row.getCellAt(doc, cursorPos).getColumn().getIndex();

        // The first row cannot be split off, so the table is returned unchanged.
        if (rowIndex == 0) {
            return cv;
        }
        deleteRowCore(doc, cv, true, rowIndex, colIndex);
        // a temporary paragraph mark is inserted and removed again afterwards
        boolean addMark = false;
        AppOptions.setBatchMode(true);
        ShapeNode settingBottomRightRow = TableHelper.findTable(cv.getEndOffset(), doc);
        long pos;
        if (cv.getParent() == null && settingBottomRightRow != null) {
            pos = cv.getEndOffset();
            doc.insertText(pos, String.valueOf('\n'),
                    null, null, 1);
            addMark = true;
        } else {
            pos = cv.getEndOffset();
        }
        ShapeNode upRightRow = insertRowsFromRange(textEditor, doc, pos, cv, rowIndex, cv.getLastRowIndex(), needCleanSdt);
        AppOptions.setBatchMode(false);
        ObjectStyle upAs = upRightRow.getAttributes();
        ObjectStyle downAs = cv.getAttributes();
        // Grid columns are copied back only for tables that are not auto-fit.
        if (!upAs.isAutoFit()) {
            upAs.setGridColumns(upRightRow.getGridColumns());
            downAs.setGridColumns(cv.getGridColumns());
        }
        if (addMark) {
            doc.remove(upRightRow.getEndOffset(), 1);
        }
        if (fixTableMark) {
            return upRightRow;
        }
        return cv;
    }


    public static long shiftRowRange(TextEditor textEditor, DocumentModel doc, ShapeNode cv, long pos, boolean up, boolean wholeRow) {
        ContainerNode row = cv.getRowAt(pos, doc);
        long oldRowStart = row.getStartOffset();
        int trackIsWholeRow = row.getIndex();
        int oldFlagCol = row.getCellAt(doc, pos).getColumn().getIndex();
        int oldJc = cv.getAttributes().getAlignment();
        // Alignments are snapshotted before deleteRowCore changes the table, because the copy-back
        // below indexes them by the original row positions.
        int[][] jc = new int[cv.getRowCount()][cv.getColumnCount()];
        int rowCount = cv.getRowCount();
        int colCount = cv.getColumnCount();
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                jc[i][j] = cv.getCell(i, j) != null ? cv.getCell(i, j).getAttributes().getAlignment() : 0;
            }
        }
        int[] oldLastRowAttrs = cv.getAttributes().getStyleIndexes();

        // Moving the first row as a whole row splits nothing. A line break is inserted at the
        // table start instead.
        if (wholeRow && trackIsWholeRow == 0) {
            return insertLineBreak(textEditor, doc, cv);
        } else if (!wholeRow && (oldFlagCol == 0 || oldFlagCol == cv.getLastColumnIndex())) {
            return pos;
        }
        deleteRowCore(doc, cv, wholeRow, trackIsWholeRow, oldFlagCol);

        boolean addMark = false;
        AppOptions.setBatchMode(true);
        ShapeNode settingBottomRightRow = TableHelper.findTable(cv.getEndOffset(), doc);
        long updateOffset;
        // For a top-level table that has another table right after it, a temporary paragraph mark
        // keeps the two apart while rows are inserted. The mark is removed again at the end.
        if (cv.getParent() == null && settingBottomRightRow != null) {
            updateOffset = cv.getEndOffset();
            doc.insertText(updateOffset, String.valueOf('\n'),
                    null, null, 1);
            addMark = true;
        } else {
            updateOffset = cv.getEndOffset();
        }
        long h = -1;
        long t = -1;
        int align = 0;

        long oldStart = cv.getStartOffset();
        long oldEnd = cv.getEndOffset();
        SdtController sdtController = ContentControls.getController(doc);
        if (rowCount > 1) {
            ContentControl sdt1 = sdtController == null ? null : sdtController.findControl(pos, false);
            if (sdt1 != null) {
                h = sdt1.getStartOffset(doc);
                t = sdt1.getEndOffset(doc);
                align = sdt1.getIndex();
            }
        }

        ShapeNode upRightRow;
        if (wholeRow) {
            ArrayList l2 = null;
            if (EditorHelper.isTextDocument(doc.getDocumentKind()) && DocumentHelper2.isEnabled(0, doc)) {
                l2 = ((MarkManager) doc.getHandler(0)).getMarksAt(updateOffset);
            }
            // The update offset is tracked through the row insertion so that marks sitting at the
            // old offset can be moved to where that offset ends up afterwards.
            int shape = doc.getPositionTracker().track(updateOffset, true);
            upRightRow = insertRowsFromRange(textEditor, doc, updateOffset, cv, trackIsWholeRow, cv.getLastRowIndex(), up);
            long newOffset = doc.getPositionTracker().getPosition(shape);
            doc.getPositionTracker().release(shape);
            if (l2 != null) {
                for (int i = 0; i < l2.size(); i++) {
                    Mark mark = (Mark) l2.get(i);
                    // A collapsed mark, whose start equals its end, has its start moved too so
                    // that it stays collapsed. Other marks only have their end extended.
                    if (mark.getStart(doc) == mark.getEnd(doc)) {
                        mark.setStart(newOffset, doc);
                    }
                    mark.setEnd(newOffset, doc);
                }
            }
        } else {
            upRightRow = insertRowsFromCells(textEditor, doc, updateOffset, cv, oldFlagCol, up);
        }

        // a content control that spanned the whole table now ends with the new table
        if (rowCount > 1 && h == oldStart && t == oldEnd - 2) {
            int endIndex = doc.getParagraphIndex(upRightRow.getEndOffset() - 2, true);
            sdtController.swapControlEnds(align, endIndex);
            if (doc.isUndoRecording()) {
                doc.addEdit(new FlagAction(sdtController, endIndex, align));
            }
        }
        AppOptions.setBatchMode(false);
        ObjectStyle upAs = upRightRow.getAttributes();
        ObjectStyle downAs = cv.getAttributes();
        Object[][] colorAf = (Object[][]) TableHelper.getStyleSheet(doc, cv.getStyleIndex())
                .getAttributeStore().getValue(203, 35);
        // Cell alignments captured before the split are copied back onto the new table only when
        // the style sheet value is present and the first style index lies between 1 and 105. A
        // whole-row move takes each cell's old alignment by row offset, and a column move uses the
        // table alignment.
        if (colorAf != null && oldLastRowAttrs[0] <= 105 && oldLastRowAttrs[0] > 0) {
            for (int i = 0; i < upRightRow.getRowCount(); i++) {
                ContainerNode createRow = upRightRow.getRow(i);
                for (int j = 0; j < createRow.getCellCount(); j++) {
                    if (upRightRow.getCell(i, j) != null) {
                        if (wholeRow) {
                            upRightRow.getCell(i, j).getAttributes().setAlignment(jc[trackIsWholeRow + i][j]);
                        } else {
                            upRightRow.getCell(i, j).getAttributes().setAlignment(oldJc);
                        }
                    }
                }
            }
        }

        if (!upAs.isAutoFit() && (cv.getAttributes().getPreferredWidth() != 0)) {
            upAs.setGridColumns(upRightRow.getGridColumns());
            downAs.setGridColumns(cv.getGridColumns());
        }

        if (addMark) {
            doc.remove(upRightRow.getEndOffset(), 1);
        }
        return oldRowStart;
    }


    /**
     * removeRow chooses a row split at row, and false chooses a column split at col. The whole
     * change sits in one compound edit, which is closed even if an exception is thrown.
     */
    private static void deleteRowCore(DocumentModel doc, ShapeNode cv, boolean removeRow, int row, int col) {
        try {
            doc.beginCompoundEdit();
            ContainerNode rowCn = cv.getRow(row);
            // Two snapshots of the row are taken. Kind 1 is always taken and applied after the
            // split, and kind 2 is taken only while undo is recording. Undo edits are added before
            // and after the split so that both states can be replayed.
            LayoutNodeRef oldInfos = saveRowState(doc, rowCn.getStartOffset(), rowCn.getEndOffset() - rowCn.getStartOffset(), 1);
            LayoutNodeRef restInfos = null;
            if (doc.isUndoRecording()) {
                restInfos = saveRowState(doc, rowCn.getStartOffset(), rowCn.getEndOffset() - rowCn.getStartOffset(), 2);
                doc.addEdit(new ActionCommand(
                        cv, restInfos, 9, 0)
                );
            }
            TableHelper.clearLayout(cv);
            if (removeRow) {
                applyRowSplits(doc, cv, row, oldInfos, restInfos);
            } else {
                applyColumnSplits(doc, cv, col, oldInfos, restInfos);
            }

            if (doc.isUndoRecording()) {
                doc.addEdit(new ActionCommand(
                        cv, oldInfos, 9, 1)
                );
            }
            restoreRowState(doc, cv, oldInfos);
        } finally {
            doc.endCompoundEdit();
        }
    }


    private static long insertLineBreak(TextEditor textEditor, DocumentModel doc, ShapeNode cv) {
        long start = cv.getStartOffset();
        ShapeNode parent = (ShapeNode) cv.getParent();
        TextRun run;
        if (parent == null) {
            run = TextEditUtil.findParagraph(doc, start);
        } else {
            run = (ParagraphRun) parent.getCellAt(start, doc).getContent();
        }

        boolean isAtRowEnd = start == run.getEndOffset(doc);
        ShapeNode prev = TableHelper.getTableAt(start - 1, doc);
        if (prev == null && cv != null) {
            isAtRowEnd = true;
        }
        // A line break is placed by one of three paths: plain insertion at the table start,
        // insertion right after an adjacent table, or a split one character before the start when
        // neither applies and the preceding character cannot be copied.
        boolean isSubSdt = !isAtRowEnd && prev != null && prev.getEndOffset() == cv.getStartOffset();
        boolean canCanCopy = !isAtRowEnd && canCopyCell(doc, (FtRangeAttr) doc.getCharacterElement(start - 1), null);

        boolean needSplitField = !isAtRowEnd && !isSubSdt && !canCanCopy;

        String text = String.valueOf('\n');
        short[] values = new short[3];
        values[0] = -9;
        AttributeSet2 as = new AttributeSet2(values);
        if (textEditor == null) {
            textEditor = EditorHelper.getActiveEditor(((WpDocument) doc).getEditorHost());
        }

        boolean isFlagInclusive =
                SelectionUtil.isAfterMarker(textEditor, start);

        if (cv.getParent() == null && !needSplitField) {
            // When the caret sits after a marker, the break goes one character earlier, before the
            // marker.
            doc.insertText(!isFlagInclusive ? start : start - 1,
                    text,
                    null, null, 1);
            ((WpDocument) doc).setCharacterAttributes(start, 1, as);
            return start;
        }
        long pos = needSplitField ? start - 1 : start;
        doc.insertString(pos, text, null);
        ((WpDocument) doc).setCharacterAttributes(needSplitField ? pos + 1 : pos, 1, as);
        return needSplitField ? pos + 1 : pos;
    }


    public static long shiftRowRangeAt(TextEditor textEditor, DocumentModel doc, long pos, boolean up) {
        return shiftRangeAt(textEditor, doc, pos, up, true);
    }


    public static long shiftRangeAt(TextEditor textEditor, DocumentModel doc, long pos, boolean up, boolean wholeRow) {
        ShapeNode table = TableHelper.getTableAt(pos, doc);
        ShapeNode foundTable = TableHelper.findTable(pos, doc);
        // If the selection extends past the end of the table at pos, the table found by findTable
        // is used instead.
        return shiftRowRange(textEditor, doc, table.getEndOffset() < textEditor.getSelectionEnd() ? foundTable : table, pos, up, wholeRow);
    }


    private static ShapeNode insertRowsFromRange(TextEditor textEditor, DocumentModel doc, long updateOffset, ShapeNode cv, int index, int end, boolean addNewLine) {
        // The flat array begins with the row count and a zero, then one start/end pair per row
        // from index to end inclusive. For index 2 and end 4 that is 3 rows, length 6, and an
        // 8-slot array {3, 0, s2, e2, s3, e3, s4, e4}.
        int length = (end - index + 1) * 2;
        long[] drs = new long[length + 2];
        drs[0] = (end - index + 1);
        drs[1] = 0;
        for (int i = 0, len = length / 2; i < len; i++) {
            ContainerNode row = cv.getRow(index + i);
            drs[2 * (i + 1)] = row.getStartOffset();
            drs[2 * (i + 1) + 1] = row.getEndOffset();
        }
        // The height handed on is the smallest height among the copied rows, not the height of the
        // first row.
        float targetHeight = cv.getRow(index).getHeight();
        for (int i = index + 1; i <= end; i++) {
            targetHeight = Math.min(cv.getRow(i).getHeight(), targetHeight);
        }
        return insertParagraphAt(textEditor, doc, updateOffset, cv, addNewLine, drs, targetHeight, index, end);
    }


    /**
     * Each row contributes the span from the given column's cell to the row end. A row with no
     * cell at that column contributes only its last character.
     */
    private static ShapeNode insertRowsFromCells(TextEditor textEditor, DocumentModel doc, long updateOffset, ShapeNode cv, int colIndex, boolean addNewLine) {
        int rows = cv.getLastRowIndex() - cv.getFirstRowIndex() + 1;
        long[] drs = new long[(rows + 1) * 2];
        drs[0] = rows;
        drs[1] = 0;
        for (int i = 0; i < rows; i++) {
            PageLayout cell = cv.getCellNode(i, colIndex);
            drs[2 * (i + 1)] = (cell != null
                    ? cell.getStartOffset()
                    : cv.getRow(i).getEndOffset() - 1);
            drs[2 * (i + 1) + 1] =
                    cv.getRow(i).getEndOffset();
        }
        return insertRowsCore(textEditor, doc, updateOffset, cv, addNewLine, drs, 0.0f, rows);
    }


    private static ShapeNode insertRowsCore(TextEditor textEditor, DocumentModel doc, long updateOffset, ShapeNode cv, boolean addNewLine, long[] drs, float sub, int rows) {
        int n = (TableHelper.getTableAt(updateOffset, doc)) != null ? 1 : 0;
        // When a new line is requested, a marker is inserted and styled first, and the insertion
        // point moves one past it so that the pasted table follows the marker.
        if (addNewLine) {
            doc.insertMarker(updateOffset, "\r",
                    null, false);
            short[] values = new short[3];
            values[0] = -9;
            AttributeSet2 as = new AttributeSet2(values);
            ((WpDocument) doc).setCharacterAttributes(updateOffset, 1, as);
            updateOffset++;
        }
        boolean inputEnabled = doc.isInputEnabled();
        // Input is turned off only if it was on, and the captured state is restored at the end, so
        // a caller that had already turned it off keeps it off.
        if (inputEnabled) doc.setInputEnabled(false);
        ClipItem item = ClipPaster.copyRanges(drs, doc, null);
        // The insertion offset is tracked across the deletion of the source ranges, because
        // removing text before it shifts it. The tracker is released once the new position has
        // been read.
        int tracker = doc.getPositionTracker().track(updateOffset, false);
        long[] realRange = new long[rows * 2];
        // Only the start/end pairs after the two header slots are passed to deleteRanges. With 3
        // rows that is 6 values copied from index 2.
        System.arraycopy(drs, 2, realRange, 0, rows * 2);
        deleteRanges(textEditor, doc, realRange);
        updateOffset = doc.getPositionTracker().getPosition(tracker);
        doc.getPositionTracker().release(tracker);

        // Inside a table the character element is used as the paste anchor, and elsewhere the
        // paragraph element is used. The paste goes at the end of that run.
        TextRun run = n != 0 ? doc.getCharacterElement(updateOffset) : doc.getParagraphElement(updateOffset);
        long runPos = run.getEndOffset(doc);
        ShapeNode cvs = ClipPaster.createPaster(item).paste(run
                        .getContainer(),
                new long[]{runPos, runPos}, doc,
                null
        );
        ObjectStyle as0 = cvs.getAttributes();
        // With a fixed width, the table width grows by sub, and the old width and height are
        // recorded as undo edits before the change. Otherwise the width type is written back
        // unchanged and only the width value grows by sub.
        if (as0.hasFixedWidth()) {
            float orginWidth = cvs.getTableWidth();
            float orginHeight = cv.getTableHeight();
            if (doc.isUndoRecording()) {
                doc.addEdit(new PropertyChangeAction(
                        cvs, orginWidth, 16295)
                );
                doc.addEdit(new PropertyChangeAction(
                        cvs, orginHeight, 16296)
                );
            }
            cvs.setTableWidth(orginWidth + sub);
        } else {
            int flag = as0.getWidthType();
            float h = as0.getWidth();
            as0.setWidthType(flag);
            as0.setWidth(h + sub);
        }
        TableHelper.updateColumns(cvs, cvs.getGridColumns());
        removeEmptyColumns(doc, cvs);
        doc.setInputEnabled(inputEnabled);
        return cvs;
    }

}
