/*
 * Replays or reverts a tracked move recorded in a RevisionInfo by shifting the change records held
 * by the view's TrackChanges entry, which is looked up with key 19. The revision type selects
 * between two cases: a range move that shifts a block of records, and a whole-sheet move that
 * shifts fixed row and column counts. redo clears the revision's attribute slot and clears its
 * highlight. undo restores the slot and swaps the roles of the two ranges and sheet indexes. undo
 * re-highlights the change only when it is still highlighted.
 */
package app.sheet.edit2;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.RevisionInfo;
import emo.interfaces.spreadsheet.SpreadsheetView;
import sheet.edit.Command;

public class MoveAction extends Command
{
    private SpreadsheetView sheet;

    /**
     * Supplies the move's type, its sheet indexes, its source and target ranges, and the attribute
     * index.
     */
    private RevisionInfo context;

    public MoveAction(SpreadsheetView sheet, RevisionInfo object)
    {
        this.sheet = sheet;
        this.context = object;
    }

    @Override
    public boolean redo()
    {
        // If the base command refuses, nothing is shifted and false is returned.
        if (!super.redo())
        {
            return false;
        }
        TrackChanges item = (TrackChanges) sheet.findEntry(19);
        // The static copyMode flag is shared by every instance; it stays true only while records
        // are shifted and is reset below.
        TrackChanges.copyMode = true;
        // Clears the revision's attribute slot; undo puts the context back into the same slot.
        sheet.setAttr(0, 20, context.getIndex(), null);
        String str = context.getType();
        // The first type string selects a move of a cell block.
        if (str.equals("\u79fb\u52a8\u8303\u56f4"))
        {
            int srow = context.getSheetIndex();
            int scol = context.getTargetSheetIndex();
            CellRange rb = context.getSourceRange();
            CellRange dest = context.getTargetRange();
            int b = rb.getStartRow();
            int c = rb.getStartColumn();
            int d = rb.getEndRow();
            int e = rb.getEndColumn();
            // Block size comes from the source range; source rows 2 to 5 give rows = 4.
            int rows = d - b + 1;
            int cols = e - c + 1;
            int trow = dest.getStartRow();
            int tcol = dest.getStartColumn();
            // A target sheet index of -1, or one equal to the source index, means the move stayed
            // on one sheet.
            if (scol == -1 || srow == scol)
            {
                item.shiftRecords(trow, tcol, rows, cols, b, c);
            }
            else
            {
                item.shiftRecordsAcrossSheets(srow, scol, trow, tcol, rows, cols, b, c);
            }
        }
        else if (str.equals("\u79fb\u52a8\u7535\u5b50\u8868\u683c\u6587\u6863"))
        {
            int rows = context.getSheetIndex();
            // The second type string moves the records of one sheet onto itself, starting at 0,0
            // and covering 1048576 rows by 16384 columns.
            item.shiftRecordsAcrossSheets(rows, rows, 0, 0, 1048576, 16384, 0, 0);
        }
        TrackChanges.copyMode = false;
        TrackChanges.clearHighlight(sheet, context);
        item.refreshHighlights();
        return true;
    }

    @Override
    public boolean undo()
    {
        if (!super.undo())
        {
            return false;
        }
        TrackChanges item = (TrackChanges) sheet.findEntry(19);

        sheet.setAttr(0, 20, context.getIndex(), context);
        String str = context.getType();

        if (str.equals("\u79fb\u52a8\u8303\u56f4"))
        {
            int srow = context.getSheetIndex();
            int scol = context.getTargetSheetIndex();
            CellRange rb = context.getSourceRange();
            CellRange dest = context.getTargetRange();
            // undo measures the target range and uses the source's start as the destination,
            // reversing redo.
            int b = dest.getStartRow();
            int c = dest.getStartColumn();
            int d = dest.getEndRow();
            int e = dest.getEndColumn();
            int rows = d - b + 1;
            int cols = e - c + 1;
            int trow = rb.getStartRow();
            int tcol = rb.getStartColumn();

            if (scol == -1 || srow == scol)
            {
                item.shiftRecords(trow, tcol, rows, cols, b, c);
            }
            else
            {
                // Sheet indexes are passed in the opposite order from redo.
                item.shiftRecordsAcrossSheets(scol, srow, trow, tcol, rows, cols, b, c);
            }
        }
        else if (str.equals("\u79fb\u52a8\u7535\u5b50\u8868\u683c\u6587\u6863"))
        {
            // undo reads the target sheet index, where redo read the source index.
            int rows = context.getTargetSheetIndex();
            item.shiftRecordsAcrossSheets(rows, rows, 0, 0, 1048576, 16384, 0, 0);
        }
        if (TrackChanges.isHighlighted(context, sheet))
        {
            item.highlightChange(context);
        }
        return true;
    }

    @Override
    public void dispose()
    {
        // Drops the revision; redo or undo after dispose would fail on the null context.
        context = null;
    }
}
