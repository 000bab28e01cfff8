package app.sheet.edit4;

import app.format2.CellStyle;
import app.format2.CellStyle2;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.model.text.core.CellRef;
import app.model.text.core.DocumentModel;
import app.model.text.core.TextEvent;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.CellMoveAction;
import app.commands.CellRefAction;
import app.sheet.edit4.commands.PropertyChangeAction;
import app.commands.ShiftCellsCommand;
import app.commands.StateApplyAction;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.doc.layout.DocumentHelper2;
import app.list.format.CellFormatter;
import app.list.format.ListNumbering;
import app.style2.ViewRefresher;
import emo.doors.CellRange;
import java.util.ArrayList;

public class RangeEditor {

    public static void setPagePosition(TextEditor editor, ShapeNode shape, float x, float y) {
        DocumentModel doc = editor.getDocument();

        int pageAlign = BorderResolver.getPageIndex(doc, editor.getCaretPosition());
        // Page indexes 1 to 3 count as mirrored. This flag flips the horizontal and the vertical
        // anchor chosen further down.
        boolean isMirrored = pageAlign > 0 && pageAlign < 4;
        
        ObjectStyle os = shape.getObjectStyle();
        

        // The shape is grouped and its rows laid out before the linked attribute is applied, so
        // that the layout reflects the grouped state.
        if (!shape.isGrouped()) {
            os.setGrouped(true);
            TableHelper.layoutTableRows(shape);
        }
        
        CellFormat cellFormat = doc.getCellFormat();
        // The undo entry is built before the attributes change, so it captures the linked flag the
        // style had before this call.
        if (doc.isRecordingUndo()) {
            FtRangeAttr attr0 = (FtRangeAttr) shape.getAttributes();
            boolean flag0 = cellFormat.isLinked(attr0.getStyleIndex());
            doc.addUndo(new StateApplyAction(doc, shape, (FtRangeAttr) shape.getAttributes(), flag0, true));
        }
        
        AttributeSet2 attrs = new AttributeSet2();
        cellFormat.setLinked(attrs, true);
        FtRangeAttr attr = (FtRangeAttr) shape.getAttributes();
        attr.applyAttributes(attrs, doc.getStyleContext());

        long tableStart = shape.getStartOffset();
        long tableEnd = shape.getEndOffset();
        // Repaints from the shape start for its full length. For example, offsets 100 to 140
        // refresh 40 units starting at 100.
        ViewRefresher.refreshRange(doc, tableStart, tableEnd - tableStart);

        // Wrapping is forced off both on the object style and in the cell format. This keeps the
        // two in agreement.
        if (shape.getObjectStyle().getWrapMode() != 0) {
            shape.getObjectStyle().setWrapMode(0);
            
            AttributeSet2 attrs1 = new AttributeSet2();
            cellFormat.setWrapMode(attrs1, 0);
            
            if (doc.isRecordingUndo()) {
                int id = cellFormat.getFormatId(attr.getStyleIndex());
                // An undo entry is added only when the style has a nonzero format id. Id 0 has
                // nothing to restore.
                if (id != 0) {
                    doc.addUndo(new ShiftCellsCommand(doc, shape, id, 0));
                }
            }
            
            attr.setStyle(cellFormat.evaluate(attr, null, attrs1), doc);
            // The cached format results must be dropped after the style changes, or later lookups
            // may return the old wrap mode.
            cellFormat.clearCache();
        }

        // Alignment type -1 lets the absolute x set below take effect. The old type is recorded
        // first so undo can bring it back.
        if (shape.getHorAlignType() != -1) {
            if (doc.isRecordingUndo() && shape.getHorAlignType() != -1) {
                doc.addUndo(new PropertyChangeAction(shape, Byte.valueOf(shape.getHorAlignType()), 16297));
            }
            shape.setHorAlignType((byte)-1);
        }

        if (doc.isRecordingUndo() && shape.getAngle() != x) {
            doc.addUndo(new PropertyChangeAction(shape, Float.valueOf(shape.getAngle()), 16295));
        }
        shape.setPageX(x);

        // Mirrored pages anchor horizontally to 2 and other pages to 1. The vertical anchor below
        // uses the opposite pairing.
        if (isMirrored) {
            if (shape.getHorAlignTo() != 2) {
                if (doc.isRecordingUndo() && shape.getHorAlignTo() != 2) {
                    doc.addUndo(new PropertyChangeAction(shape, Byte.valueOf(shape.getHorAlignTo()), 16298));
                }
                shape.setHorAlignTo((byte)2);
            }
        } else {
            if (shape.getHorAlignTo() != 1) {
                if (doc.isRecordingUndo() && shape.getHorAlignTo() != 1) {
                    doc.addUndo(new PropertyChangeAction(shape, Byte.valueOf(shape.getHorAlignTo()), 16298));
                }
                shape.setHorAlignTo((byte)1);
            }
        }

        if (shape.getVerAlignType() != -1) {
            if (doc.isRecordingUndo() && shape.getVerAlignType() != -1) {
                doc.addUndo(new PropertyChangeAction(shape, Byte.valueOf(shape.getVerAlignType()), 16299));
            }
            shape.setVerAlignType((byte)-1);
        }

        if (doc.isRecordingUndo() && shape.getPageY() != y) {
            doc.addUndo(new PropertyChangeAction(shape, Float.valueOf(shape.getScaleX()), 16296));
        }
        shape.setPageY(y);

        if (isMirrored) {
            if (shape.getVerAlignTo() != 1) {
                if (doc.isRecordingUndo() && shape.getVerAlignTo() != 1) {
                    doc.addUndo(new PropertyChangeAction(shape, Byte.valueOf(shape.getVerAlignTo()), 16300));
                }
                shape.setVerAlignTo((byte)1);
            }
        } else {
            if (shape.getVerAlignTo() != 2) {
                if (doc.isRecordingUndo() && shape.getVerAlignTo() != 2) {
                    doc.addUndo(new PropertyChangeAction(shape, Byte.valueOf(shape.getVerAlignTo()), 16300));
                }
                shape.setVerAlignTo((byte)2);
            }
        }

        // Every undo entry in this block is added only when the current value differs from the
        // value the placement expects: 0 for the top and bottom levels, and 12 for the left and
        // right levels.
        os.setOffset(0.0f);
        if (doc.isRecordingUndo() && shape.getLevelUp() != 0.0f) {
            doc.addUndo(new PropertyChangeAction(shape, Float.valueOf(shape.getLevelUp()), 16307));
        }
        if (doc.isRecordingUndo() && shape.getLevelDown() != 0.0f) {
            doc.addUndo(new PropertyChangeAction(shape, Float.valueOf(shape.getLevelDown()), 16308));
        }
        if (doc.isRecordingUndo() && shape.getLevelLeft() != 12.0f) {
            doc.addUndo(new PropertyChangeAction(shape, Float.valueOf(shape.getLevelLeft()), 16309));
        }
        if (doc.isRecordingUndo() && shape.getLevelRight() != 12.0f) {
            doc.addUndo(new PropertyChangeAction(shape, Float.valueOf(shape.getLevelRight()), 16310));
        }

        if (doc.isRecordingUndo() && shape.getWrapTextType() != 0) {
            doc.addUndo(new PropertyChangeAction(shape, Byte.valueOf(shape.getWrapTextType()), 16306));
        }
        // Each setter here runs even when the value is already 0. Only the undo entry depends on
        // the comparison.
        shape.setWrapTextType((byte)0);
        
        if (doc.isRecordingUndo() && shape.getLayoutType() != 0) {
            doc.addUndo(new PropertyChangeAction(shape, Byte.valueOf(shape.getLayoutType()), 16305));
        }
        shape.setLayoutType((byte)0);
        
        if (doc.isRecordingUndo() && shape.getCoordinateState() != 0) {
            doc.addUndo(new PropertyChangeAction(shape, Byte.valueOf(shape.getCoordinateState()), 100005));
        }
        shape.setCoordinateState((byte)0);
    }
    
    /**
     * Reverses the grouped state that setPagePosition creates. It unlinks the style, clears the
     * wrap mode and then applies the vertical offset.
     */
    public static void setLayoutOffset(DocumentModel doc, ShapeNode shape, float y) {
        ObjectStyle os = shape.getObjectStyle();        
        if (os.isGrouped()) {
            os.setGrouped(false);
            if (doc.isRecordingUndo()) {
                doc.addUndo(new StateApplyAction(doc, shape, (FtRangeAttr) shape.getAttributes(), true, false));
            }
            AttributeSet2 attrs = new AttributeSet2();
            doc.getCellFormat().setLinked(attrs, false);
            ((FtRangeAttr) shape.getAttributes()).applyAttributes(attrs, doc.getStyleContext());
        }
        os.setWrapMode(0);
        os.setOffset(y);
    }

    /**
     * Clears the wrap mode whatever the spacing direction. Only horizontal spacing also ungroups
     * and unlinks the shape.
     */
    public static void setSpacing(DocumentModel doc, ShapeNode shape, boolean isXSpacing, float space) {
        int wrapMode = shape.getObjectStyle().getWrapMode();
        ObjectStyle os = shape.getObjectStyle();
        if (wrapMode != 0) {
            os.setWrapMode(0);
        }

        if (isXSpacing && shape.isGrouped()) {
            os.setGrouped(false);
            AttributeSet2 attrs = new AttributeSet2();
            doc.getCellFormat().setLinked(attrs, false);
            FtRangeAttr attr = (FtRangeAttr) shape.getAttributes();
            attr.applyAttributes(attrs, doc.getStyleContext());
        }
        
        os.setOffset(space);
    }

    /**
     * Drops the last cell of each row from its selected range, then passes the ranges on
     * to relayoutRanges.
     */
    public static void trimRanges(DocumentModel doc, ShapeNode tableBlock, int[][] ranges) {
        // Each range row holds {row, first cell, last cell}. A range ending on the row's last cell
        // gives that cell up only when it covers more than one cell. For example, with 5 cells,
        // {r,1,4} becomes {r,1,3}, while {r,4,4} stays as it is.
        if (doc.isRecordingUndo()) {
            doc.addUndo(new CellRefAction(tableBlock));
        }

        int len = ranges.length;
        
        for (int i = 0; i < len; i++) {
            int lastColIdx = tableBlock.getRow(ranges[i][0]).getCellCount() - 1;
            
            if (lastColIdx == ranges[i][2] && ranges[i][2] > ranges[i][1]) {
                ranges[i][2] = lastColIdx - 1;
            } 
        }
        
        relayoutRanges(doc, tableBlock, ranges);
    }
    
    public static void relayoutRanges(DocumentModel doc,
                                      ShapeNode tableBlock,       
                                      int[][] ranges) {
        if (doc.isRecordingUndo()) {
            doc.addUndo(new CellRefAction(tableBlock));
        }
        
        int len = ranges.length;
        // The ranges must be non-empty and ordered by row. The first and the last entry bound the
        // text span that is edited.
        ContainerNode firstLine = tableBlock.getRow(ranges[0][0]);
        ContainerNode nextLine = tableBlock.getRow(ranges[len - 1][0]);

        long tableBlock_A = firstLine.getStartOffset();
        long tableBlock_B = nextLine.getEndOffset();

        // save the heights of the rows after the span so they can be restored afterwards
        int[] tmpLevel = getSpanEdgeBounds(tableBlock, ranges);
        boolean ltmp = canMoveSpan(tableBlock, ranges, tmpLevel);

        float[] rowHeights = null;
        if(ltmp) {
            // Counts the rows after the span. For example, with getRotation() at 10 and
            // tmpLevel[1] at 5, the heights of rows 6 to 9 are saved, which is 4 values.
            int ntmp = tableBlock.getRotation() - 1 - tmpLevel[1];
            if (ntmp > 0) {
                rowHeights = new float[ntmp];
                for (int j = 0; j < ntmp; j++) {
                    rowHeights[j] = tableBlock.getRowHeight(tmpLevel[1] +1 + j);
                }
            }
        }

        // The formatter is unpaused only while it gathers the selection, and then set back to its
        // old pause state. It stays suspended through the edit and is resumed in the finally
        // block.
        CellFormatter formatter = DocumentHelper2.hasPlugin(6, doc)
                ? (CellFormatter) doc.getPlugin(6) : null;
        ArrayList index_list = null;
        long[] bounds = null;
        if (formatter != null) {
            boolean isPaused = formatter.isPaused();
            formatter.setPaused(false);
            formatter.gatherSelection(tableBlock, ranges);
            formatter.setPaused(isPaused);

            index_list = formatter.getIndexList();
            formatter.suspend();
            bounds = new long[]{tableBlock_A};
            ListNumbering.queueListUpdate(doc, formatter, bounds, index_list, true, true);
        }

        // Runs before beginEdit, so its changes are not part of the grouped edit below.
        deleteRanges(doc, tableBlock, ranges);

        try {
            doc.beginEdit();
            {
                // selA gathers the affected selections. selB exists only while undo is recorded
                // and feeds the opening undo entry.
                TextEvent selA = newRangeAt(doc, tableBlock_A, tableBlock_B - tableBlock_A, 2);
                TextEvent selB = null;

                if (doc.isRecordingUndo()) {
                    selB = newRangeAt(doc, tableBlock_A, tableBlock_B - tableBlock_A, 1);
                    doc.addUndo(new ActionCommand(tableBlock, selB, 9, 0));
                }

                int[][] srcRanges = new int[len][3];
                boolean[][] levels = computeWrapFlags(tableBlock, ranges, srcRanges);
                // Left null, so shiftCellsLeft keeps the existing cell heights.
                float[] heights = null;

                adjustLeadingCells(doc, tableBlock, ranges, levels, selA, selB);

                // The cell bounds are taken before the cells shift, so they still point at the
                // text of the cells to delete.
                long[][] ltmpRng = toCellBounds(tableBlock, ranges, levels);
                shiftCellsLeft(doc, tableBlock, ranges, srcRanges, heights);
                boolean isEmpty = deleteCellRanges(doc, tableBlock, ranges, srcRanges, ltmpRng, levels, true, selA, selB);
                compactEmptyLines(doc, tableBlock, selA, selB, true);

                boolean hasHiddenCells = collapseShortRows(doc, tableBlock, tableBlock.getFirstRowIndex(), tableBlock.getLevel7(), selA, selB);

                if (doc.isRecordingUndo()) {                  
                    doc.addUndo(new ActionCommand(tableBlock, selA, 9, 1));
                }

                // restore the saved row heights, counting back from the last row
                if (ltmp && rowHeights != null) {
                    int len1 = rowHeights.length;
                    int rows = tableBlock.getRotation() - 1;
                    int save_type = tmpLevel[0];
                    // Heights are restored only when the saved count matches the rows from
                    // tmpLevel[0] to the last row. They are written backwards. For example, with
                    // rows at 9, tmpLevel[0] at 6 and 4 heights, rows 9, 8, 7 and 6 get the
                    // heights saved at indexes 3, 2, 1 and 0.
                    if (len1 == (rows - save_type + 1) && rows >= save_type) {
                        for (int j = 0; j < len1; j++) {
                            if(rows - j >= save_type && j <= rows) {
                                tableBlock.setRowHeight(rows - j, rowHeights[len1 - 1 - j]);
                            }
                        }
                    }
                }

                rebuildMerges(doc, tableBlock);
                TableHelper.layoutTableRows(tableBlock);

                // An emptied table or hidden cells need a full structure refresh. Otherwise only
                // the cells in selA are updated.
                if (isEmpty || hasHiddenCells) {
                    refreshStructure(tableBlock);
                } else {
                    applyCellUpdate(doc, tableBlock, selA);
                }
            }
        } finally {
            // The edit is closed and the formatter resumed even when a step above throws.
            doc.endEdit();
            if (formatter != null) {
                formatter.resume();
            }
        }
        // The second list update runs after the edit is closed, with the index list gathered
        // before the delete.
        if (index_list != null && formatter != null) {
            ListNumbering.queueListUpdate(doc, formatter, bounds, index_list, false, true);
            formatter.restoreIndexList(index_list, false, bounds, true);
        }
    }
    
    protected static void relayoutRowsDirect(DocumentModel doc,
                                             ShapeNode tableBlock,
                                             int[][] ranges,
                                             boolean isOp) {
        
        int len = ranges.length;
        for (int i = 0; i < len; i++) {
            // Negative start cells are clamped to 0 for both paths, so that relayoutRanges also
            // sees the clamped values.
            if (ranges[i][1] < 0) {
                ranges[i][1] = 0;
            }
        }
        
        // Without isOp the call goes through the full relayout. The direct path below skips
        // splitting merged cells, shifting, row-height restore and row collapsing.
        if (!isOp) {
            relayoutRanges(doc, tableBlock, ranges);
            return;
        }
        
        ContainerNode firstLine = tableBlock.getRow(ranges[0][0]);
        ContainerNode nextLine = tableBlock.getRow(ranges[len - 1][0]);

        long tableBlock_A = firstLine.getStartOffset();
        long tableBlock_B = nextLine.getEndOffset();

        CellFormatter formatter = DocumentHelper2.hasPlugin(6, doc)
                ? (CellFormatter) doc.getPlugin(6) : null;
        ArrayList index_list = null;
        long[] bounds = null;
        if (formatter != null) {
            boolean isPaused = formatter.isPaused();
            formatter.setPaused(false);
            formatter.gatherSelection(tableBlock, ranges);
            formatter.setPaused(isPaused);

            index_list = formatter.getIndexList();
            formatter.suspend();
            bounds = new long[]{tableBlock_A};
            ListNumbering.queueListUpdate(doc, formatter, bounds, index_list, true, true);
        }

        deleteRanges(doc, tableBlock, ranges);

        try {
            doc.beginEdit();

            TextEvent selA = newRangeAt(doc, tableBlock_A, tableBlock_B - tableBlock_A, 2);
            TextEvent selB = null;

            if (doc.isRecordingUndo()) {
                selB = newRangeAt(doc, tableBlock_A, tableBlock_B - tableBlock_A, 1);
                doc.addUndo(new ActionCommand(tableBlock, selB, 9, 0));
            }
            int[][] srcRanges = new int[len][3];
            boolean[][] levels = computeWrapFlags(tableBlock, ranges, srcRanges);
            long[][] ltmpRng = toCellBounds(tableBlock, ranges, levels);

            deleteCellRanges(doc, tableBlock, ranges, srcRanges, ltmpRng, levels, false, selA, selB);

            compactEmptyLines(doc, tableBlock, selA, selB, true);

            if (doc.isRecordingUndo()) {
                doc.addUndo(new ActionCommand(tableBlock, selA, 9, 1));
            }

            rebuildMerges(doc, tableBlock);
            // Keeps the table at its current height instead of laying out its rows again.
            TableHelper.adjustHeight(tableBlock, tableBlock.getHeight());
            applyCellUpdate(doc, tableBlock, selA);

        } finally {
            doc.endEdit();
            if (formatter != null) {
                formatter.resume();
            }
        }
    }

    /**
     * Fills srcIntervals with each range's row and its covered column span, and returns per row
     * whether the range covers the whole row and whether its width matches the previous range.
     */
    public static boolean[][] computeWrapFlags(ShapeNode tableBlock,
            int[][] ranges, int[][] srcIntervals) {
        int len = ranges.length;

        boolean[][] intervalLevels = new boolean[ranges.length][2];
        final int startRow = ranges[0][0];

        int lastStart = -1,
        lastEnd = -1;
        for (int i = 0; i < len; i++) {
            int fromRowIdx = ranges[i][0];
            ContainerNode fromRow = tableBlock.getRow(fromRowIdx);
            int numCols = fromRow.getCellCount();

            // Ranges that lie entirely outside the row are skipped. Their srcIntervals entry keeps
            // zeros and their flags stay false.
            if (ranges[i][2] < 0 || ranges[i][1] > (numCols - 1)) {
                continue;
            }

            int fromColIdx = Math.max(0, ranges[i][1]);
            int toColIdx = Math.min(numCols - 1, ranges[i][2]);

            if (fromColIdx < 0 || toColIdx < 0) {
                int[][] arrayRef = srcIntervals;
                int from_x1 = -1;
                int from_x2 = -1;
                arrayRef[i][0] = fromRowIdx;
                srcIntervals[i][1] = from_x1;
                srcIntervals[i][2] = from_x2;

                intervalLevels[i][0] = false;
                intervalLevels[i][1] = true;

                lastStart = from_x1;
                lastEnd = from_x2;

                continue;
            }

            // Cell indexes are converted to sheet columns through the merged ranges. A merged
            // first or last cell therefore widens the span to its full width.
            int startColIdx = fromRow.getCell(fromColIdx).getRange().getStartColumn();
            int endColIdx = fromRow.getCell(toColIdx).getRange().getEndColumn();

            int[][] arrayRef2 = srcIntervals;
            arrayRef2[i][0] = fromRowIdx;
            srcIntervals[i][1] = startColIdx;
            srcIntervals[i][2] = endColIdx;

            int numCells = tableBlock.getRow(fromRowIdx).getCellCount();
            // Flag 0 marks a range that covers the whole row: it starts at the first cell and ends
            // at the last or second-to-last cell.
            intervalLevels[i][0] = (fromColIdx == 0)
                    && (toColIdx == (numCells - 2) || toColIdx == (numCells - 1));

            // Flag 1 holds when the width in columns equals the previous kept range's width. For
            // example, 2..4 after 1..3 keeps it true. The first range keeps the flag only when it
            // starts at row 0.
            intervalLevels[i][1] = true;
            if (lastEnd >= 0) {
                if ((endColIdx - startColIdx) != (lastEnd - lastStart)) {
                    intervalLevels[i][1] = false;
                }
            }

            lastStart = startColIdx;
            lastEnd = endColIdx;

            if (i == 0 && fromRowIdx != 0) {
                intervalLevels[i][1] = false;
            }
        }

        return intervalLevels;
    }

    /**
     * Splits the merged cells that reach into the rows of the ranges and into the row right
     * below the last range.
     */
    private static void adjustLeadingCells(DocumentModel doc,
                                           ShapeNode tableBlock,
                                           int[][] ranges, boolean[][] intervalLevels,
                                           TextEvent selA,
                                           TextEvent selB) {
        final int len = ranges.length;
 
        for (int i = 0; i < len; i++) {
            if (intervalLevels[i][1]) {
                continue;
            }

            int rowIdx = ranges[i][0];
            if (rowIdx == 0) {
                continue;
            }

            // The first range is scanned from its own first cell. Later ranges are scanned from
            // the cell after their last cell.
            int firstColIdx = (i == 0 ? ranges[i][1] : ranges[i][2] + 1);
            ContainerNode rowBlock = tableBlock.getRow(rowIdx);

            // from firstColIdx to the end.
            for (int j = firstColIdx; j < rowBlock.getCellCount(); j++) {
                PageLayout cellBlock = rowBlock.getCell(j);
                if (cellBlock == null || !cellBlock.isMerged()) {
                    continue;
                }

                splitCell(doc, tableBlock, cellBlock, rowIdx, selA, selB);
            }
        }

        // There is no row below the last range when it is the final row.
        if (ranges[len - 1][0] >= (tableBlock.getRowCount() - 1)) {
            return;
        }

        // fetch the last range.
        int fillRowIdx = ranges[len - 1][0], fillColIdx = ranges[len - 1][1];
        // A start cell of -1 is taken as the first cell of the row.
        if (fillColIdx == -1)
            fillColIdx = 0;
        int startColIdx = tableBlock.getRow(fillRowIdx).getCell(fillColIdx).getRange().getStartColumn();

        // only the row right below the last range is processed.
        fillRowIdx++;
        ContainerNode row = tableBlock.getRow(fillRowIdx);
        // When no cell starts at that column, the whole row is scanned.
        int idx = indexOfCellAt(row, startColIdx);
        if (idx == -1) {
            idx = 0;
        }

        for (int i = idx; i < row.getCellCount(); i++) {
            PageLayout cellBlock = row.getCell(i);
            // Only cells that are both spanned and merged are split.
            if (cellBlock == null || (!cellBlock.isSpanned())) {
                continue;
            }
            if (!cellBlock.isMerged()) {
                continue;
            }
            splitCell(doc, tableBlock, cellBlock, fillRowIdx, selA, selB);
        }
    }

    /**
     * Splits the merged range holding cellBlock into the rows above rowIdx and the rows from
     * rowIdx on, the lower part going to cellBlock.
     */
    private static void splitCell(DocumentModel doc, ShapeNode shape, PageLayout cellBlock, int rowIdx,
                                  TextEvent selA, TextEvent selB) {

        PageLayout super_block = cellBlock.getMasterCell();
        CellRange rng = super_block.getRange();
        int x1 = rng.getStartRow(), y1 = rng.getStartColumn(), x2 = rng.getEndRow(), y2 = rng.getEndColumn();

        // style of the cell at (x1, y1).
        CellStyle2 cellStyle = TableHelper.getStyleCopy(doc, shape.getSheetIndex(), x1, y1);
        // The styles are read before the range changes, because applyCellStyle moves the style to
        // the new start cells.
        CellStyle cellStyle0 = super_block.getCellAttributes().getStyle();
        CellStyle prop0 = (CellStyle)cellStyle0.clone();

        RowSpanElement element = (RowSpanElement)
                TableHelper.getCellValue(TableHelper.getSheetAt(doc, shape.getSheetIndex()), x1, y1);
        CellRef[] ranges = getRangeDataArray(doc, shape, element);
        CellRef ref0 = ranges[0];
        CellRef ref2 = ranges[1];

        // Splits only when rowIdx lies inside the span. For example, rows 2 to 5 have a span of 4,
        // and rowIdx 4 gives 2, which is less than 4. That yields rows 2 to 3 for the master cell
        // and rows 4 to 5 for cellBlock.
        if (rowIdx - rng.getStartRow() < rng.getRowSpan()) {
            // segment the range to two parts by row @rowIdx.
            CellRange rng1 = new CellRange(x1, y1, rowIdx - 1, y2);
            CellRange rng2 = new CellRange(rowIdx, y1, x2, y2);

            // update the cell: super block.
            if (doc.isRecordingUndo()) {
                doc.addUndo(new CellMoveAction(shape,
                        super_block.getContainer().getIndex(),
                        super_block.getIndex(),
                        super_block.getRange().clone(), 1));
            }

            super_block.setRange(rng1);

            // relocate and apply the cellstyle when splitting.
            applyCellStyle(doc, shape.getSheetIndex(), rng1.getStartRow(), rng1.getStartColumn(), cellStyle);
            super_block.getCellAttributes().applyStyle(cellStyle0);

            long cellStart = cellBlock.getStartOffset();
            if (doc.isRecordingUndo()) {
                // The undo entry is added before the blank is inserted, so undo removes the
                // one-unit blank at the same offset.
                doc.addUndo(new CellCommand(doc, cellStart, 1L, 0));
            }
            doc.insertBlank(cellStart, 1L, true);

            // The inserted blank gives cellBlock its own element, built from the first two
            // references of the original range.
            RowSpanElement element2 = createFormulaCell(TableHelper.getDoorsAt(shape.getSheetIndex(), doc), doc, cellStart, ref0, ref2);
            cellBlock.setElement(element2);

            // update the cell block: rng2
            if (doc.isRecordingUndo()) {
                doc.addUndo(new CellMoveAction(shape,
                        cellBlock.getContainer().getIndex(),
                        cellBlock.getIndex(),
                        cellBlock.getRange().clone(), 1));
            }

            cellBlock.setRange(rng2);

            // relocate and apply the cellstyle when splitting.
            applyCellStyle(doc, shape.getSheetIndex(), rng2.getStartRow(), rng2.getStartColumn(), cellStyle);
            cellBlock.getCellAttributes().setStyle(prop0);
            cellBlock.getCellAttributes().setHeight(cellBlock.getHeight());
            
            // One selection is added for every row of the original span at its first column.
            if (selA != null) {
                for (int i = x1; i <= x2; i++) {
                    PageLayout l = shape.getCellAt(i, y1);
                    selA.add(newTableSelection(shape, l, selB));
                }
            }
            
        }
    }

    /**
     * Moves the cells after each range left by the width of the removed columns.
     */
    public static void shiftCellsLeft(DocumentModel doc,
            ShapeNode tableBlock,
            int[][] ranges, int[][] srcRanges, float[] heights) {
        int len = ranges.length;

        for (int i = 0; i < len; i++) {
            // for rows.

            int rowIdx = srcRanges[i][0];
            // Ranges with a negative first or last cell are left in place.
            if (ranges[i][1] < 0 || ranges[i][2] < 0) {
                continue;
            }

            int fromColIdx = ranges[i][2] + 1;
            ContainerNode rowBlock = tableBlock.getRow(rowIdx);

            // n is the width of the removed columns. For example, columns 2 to 4 give n = 3, so a
            // cell at column 5 moves to column 2.
            int n = srcRanges[i][2] - srcRanges[i][1] + 1;

            for (int j = fromColIdx; j < rowBlock.getCellCount(); j++) {

                PageLayout cellBlock = rowBlock.getCell(j);

                CellRange range = cellBlock.getRange();

                if (heights != null) {
                    // heights is indexed like cumulative offsets. The difference between the two
                    // moved positions gives the cell's new height.
                    cellBlock.getCellAttributes().setHeight(heights[range.getEndIndex() + 1 - n]-heights[range.getStartIndex() - n]);
                }
                // update cell block: super block.
                CellRange rng = new CellRange(range.getStartRow(),
                        range.getStartColumn() - n,
                        range.getEndRow(),
                        range.getEndColumn() - n);

                // The undo entry keeps a clone of the old range, because setRange replaces it.
                if (doc.isRecordingUndo()) {
                    doc.addUndo(new CellMoveAction(tableBlock,
                            cellBlock.getContainer().getIndex(),
                            cellBlock.getIndex(),
                            cellBlock.getRange().clone(), 1));
                }

                cellBlock.setRange(rng);
            } // end of moving cells in a row.
        } // end of processing rows.
    }

    /**
     * Moves the cells of later rows up by the number of fully selected rows before them.
     */
    private static void shiftCellsRight(DocumentModel doc,
            ShapeNode tableBlock,
            int[][] ranges, boolean[][] intervalLevels) {
        int len = ranges.length;
        int numRows = 0;
        for (int i = 0; i < len; i++) {
            numRows += intervalLevels[i][0] ? 1 : 0;
        }
        // Rows move up only when some ranges, but not all, cover a full row. Each row moves by the
        // number of full-row ranges before it. For example, full flags {true, false} move the
        // second range's row up by 1.
        if (numRows > 0 && numRows != len) {
            for (int i = 1 ; i < len; i++ ) {
                if (intervalLevels[i][0]) {
                    continue;
                }
                int offset = 0;
                for (int j = 0; j < i; j++) {
                    offset += intervalLevels[j][0] ? 1 : 0;
                }
                if (offset <= 0) {
                    continue;
                }
                int rowIdx = ranges[i][0];
                ContainerNode rowBlock = tableBlock.getRow(rowIdx);
                int numCols1 = rowBlock.getCellCount();
                for (int j = 0; j < numCols1; j++) {
                    PageLayout cellBlock = rowBlock.getCell(j);

                    CellRange range = cellBlock.getRange();
                        // update cell block: super block.
                    CellRange rng = new CellRange(range.getStartRow() - offset,
                                range.getStartColumn(),
                                range.getEndRow() - offset,
                                range.getEndColumn());

                    if (doc.isRecordingUndo()) {
                        doc.addUndo(new CellMoveAction(tableBlock,
                                cellBlock.getContainer().getIndex(),
                                cellBlock.getIndex(),
                                cellBlock.getRange().clone(), 1));
                    }
                    cellBlock.setRange(rng);
                } 
            }
        }
        
        // Every row after the last range moves up by the total number of full rows. This is
        // skipped when there are none or when no row follows.
        int start_row = ranges[len - 1][0] + 1;

        int numRows1 = tableBlock.getFlipCount();
        if (numRows <= 0 || start_row >= numRows1) {
            return;
        }
        for (int j = start_row; j < numRows1; j++) {
            ContainerNode rowBlock = tableBlock.getRow(j);
            int numCols1 = rowBlock.getCellCount();
            for (int k = 0; k < numCols1; k++) {
                PageLayout cellBlock = rowBlock.getCell(k);

                CellRange range = cellBlock.getRange();
                    // update cell block: super block.
                CellRange rng = new CellRange(range.getStartRow() - numRows,
                            range.getStartColumn(),
                            range.getEndRow() - numRows,
                            range.getEndColumn());

                if (doc.isRecordingUndo()) {
                    doc.addUndo(new CellMoveAction(tableBlock,
                            cellBlock.getContainer().getIndex(),
                            cellBlock.getIndex(),
                            cellBlock.getRange().clone(), 1));
                }
                cellBlock.setRange(rng);
            }
        }
    }
    

    
}
