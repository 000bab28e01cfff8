/*
 * Walks the active sheet row by row to find cells whose text is not blank. When it passes the last
 * cell it wraps to the top. The constructor works out the sheet's last cell, finds the first hit
 * from the active cell and records that hit as the start position. The walk begins at the sheet's
 * start cell instead when the static skipInitial flag was left set by an earlier wrap. advance()
 * resumes from the column after the current hit. Reaching the start position again marks the
 * cursor exhausted, which ends a full loop. A wrap can show a message box, and a nonzero answer
 * stops the walk.
 */
package app.sheet.view;

import app.attrs.RowSpanElement;
import app.hyperlink.dialog.WrappedObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;
import game.commonkit.SheetUtils;

public class CellTextCursor {
    private SheetView host;
    /**
     * Shared across instances: set when the user accepts the wrap-around prompt, and consumed by
     * the next constructor so that cursor starts from the sheet's start cell rather than the
     * active cell.
     */
    private static boolean skipInitial = false;
    private boolean done;
    private SheetModel2 sheet;
    private int row;
    private int col;
    private boolean exhausted;
    private int startRow;
    private int startCol;
    private int lastRow;
    private int lastCol;
    protected boolean stopped;
    public static boolean errorShown;

    public CellTextCursor(SheetView host) {
        this.host = host;
        this.sheet = host.getSheet().getActiveSheet();
        // Last cell of the sheet is the final row and its last column minus 1; both stay -1 for a
        // sheet with no rows, which findNext treats as empty.
        this.lastRow = this.sheet.getRowCount() - 1;
        this.lastCol = -1;
        if (this.lastRow == -1) {
            this.lastCol = -1;
        } else {
            this.lastCol = this.sheet.getLastColumnInRow(this.lastRow) - 1;
        }
        // Provisional start just past the last cell, so the first scan can only stop early on that
        // position; the real start becomes the first hit found below.
        this.startRow = this.lastRow;
        this.startCol = this.lastCol + 1;
        int curRow = this.sheet.getActiveRow();
        int curCol = this.sheet.getActiveColumn();
        if (skipInitial) {
            skipInitial = false;
            int[] pos = this.sheet.getStartCell();
            curRow = pos == null ? 0 : pos[0];
            curCol = pos == null ? 0 : pos[1];
        }
        int[] found = this.findNext(this.sheet, curRow, curCol);
        this.row = found[0];
        this.startRow = found[0];
        this.col = found[1];
        this.startCol = found[1];
    }

    /**
     * Returns {row, col} of the next non-blank text cell at or after the given position, wrapping
     * to the top once the end is passed, or {-1, -1} with exhausted set.
     */
    private int[] findNext(SheetModel2 model, int row, int col) {
        int[] pos = new int[]{-1, -1};
        if (this.lastRow <= -1 && this.lastCol <= -1) {
            this.exhausted = true;
            return pos;
        }
        int[] result;
        // Position past the last cell: recurse from (-1, -1), which takes the scan branch from the
        // top; in quiet mode the wrap prompt is skipped on this path.
        if (row > this.lastRow || row == this.lastRow && col > this.lastCol) {
            result = this.findNext(model, -1, -1);
            if (!this.exhausted && !this.host.isQuietMode()) {
                // A nonzero answer ends the walk and sets stopped; a zero answer sets skipInitial
                // so the next cursor starts from the start cell.
                if (MessageBox.show("q50439") != 0) {
                    errorShown = true;
                    this.exhausted = true;
                    this.stopped = true;
                    skipInitial = false;
                } else {
                    errorShown = false;
                    skipInitial = true;
                }
            }
        } else {
            result = this.scanRows(model, row, col, this.lastRow);
            // Nothing between here and the end, so rescan from the top row through the current
            // row.
            if (result[0] == -1 || result[1] == -1) {
                result = this.scanRows(model, 0, 0, row);
                if (!this.exhausted) {
                    if (MessageBox.show("q50439") != 0) {
                        errorShown = true;
                        this.exhausted = true;
                        this.stopped = true;
                        skipInitial = false;
                    } else {
                        errorShown = false;
                        skipInitial = true;
                    }
                }
            }
        }
        // Any miss, including reaching the start position, leaves the cursor exhausted and clears
        // the pending skipInitial.
        if (result[0] == -1 || result[1] == -1) {
            this.exhausted = true;
            skipInitial = false;
        }
        return result;
    }

    /**
     * Scans rows fromRow..toRow, starting at fromCol in the first row, and stops at the first
     * String, RowSpanElement or WrappedObject whose text is not blank. Reaching startRow/startCol
     * marks the cursor exhausted and returns {-1, -1}, which keeps a full loop from running
     * forever.
     */
    private int[] scanRows(SheetModel2 model, int fromRow, int fromCol, int toRow) {
        int[] pos = new int[]{-1, -1};
        int maxCol = 0;
        int minCol = 0;
        Object value = null;
        boolean found = false;
        for (int r = fromRow; r <= toRow; ++r) {
            minCol = model.getColumnStart(r) - 1;
            maxCol = model.getLastColumnInRow(r) - 1;
            // A requested column before the row's start is moved to one before that start; e.g.
            // getColumnStart 5 gives minCol 4 and a first column of 3.
            if (fromCol < minCol) {
                fromCol = minCol - 1;
            }
            for (int c = fromCol; c <= maxCol; ++c) {
                if (r == this.startRow && c == this.startCol) {
                    this.exhausted = true;
                    return pos;
                }
                value = model.getCellValue(r, c);
                if (!(value instanceof String) && !(value instanceof RowSpanElement) && !(value instanceof WrappedObject)) continue;
                String text = "";
                if (value instanceof String) {
                    text = (String)value;
                } else if (value instanceof RowSpanElement) {
                    text = SheetUtils.getTrimmedText((RowSpanElement)value);
                } else if (value instanceof WrappedObject) {
                    text = value.toString();
                }
                // Whitespace-only text counts as empty and is skipped.
                if (!(text.trim().length() >= 1)) continue;
                pos[0] = r;
                pos[1] = c;
                found = true;
                break;
            }
            if (found) {
                return pos;
            }
            // Later rows start at column -1, raised by the check above when the row's own start is
            // later.
            fromCol = -1;
        }
        return pos;
    }

    /**
     * Reads the current cell with the same three value kinds that scanRows accepts; any other
     * value type gives null.
     */
    public String getText() {
        String text = null;
        Object value = this.sheet.getCellValue(this.row, this.col);
        if (value instanceof String) {
            text = (String)value;
        } else if (value instanceof RowSpanElement) {
            text = SheetUtils.getTrimmedText((RowSpanElement)value);
        } else if (value instanceof WrappedObject) {
            text = value.toString();
        }
        return text;
    }

    /**
     * Searches from the column after the current hit. The result is true in every case, so callers
     * must check isExhausted() to know whether row and col are valid.
     */
    public boolean advance() {
        int[] pos = this.findNext(this.sheet, this.row, this.col + 1);
        this.row = pos[0];
        this.col = pos[1];
        return true;
    }

    public boolean isExhausted() {
        return this.exhausted;
    }

    public void setExhausted(boolean exhausted) {
        this.exhausted = exhausted;
    }

    public int getRow() {
        return this.row;
    }

    public int getCol() {
        return this.col;
    }

    public boolean isDone() {
        return this.done;
    }
}
