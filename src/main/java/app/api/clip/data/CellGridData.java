package app.api.clip.data;

import emo.doors.Document2;

/**
 * Cells copied from a sheet as the clipboard carries them: a grid of a number of columns (width)
 * and rows (height) that can be written back to the cells of a document. CellGrid is the
 * implementation.
 */
public interface CellGridData {

    /** The number of columns of the grid. */
    int getWidth();

    /** The number of rows of the grid. */
    int getHeight();

    /** Whether any cell of the grid is visible. */
    boolean isVisibleFlag();

    /** Whether any cell of the grid is active. */
    boolean isActive();

    /** Writes the cells of the grid to the document's cells. */
    void applyToCells(Document2 binder);
}
