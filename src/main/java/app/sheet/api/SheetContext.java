/*
 * Exposes the active and first Sheet, sheet and page counts, print area and titles as CellIndex,
 * and the selection as a CellRange.
 */
package app.sheet.api;

import emo.interfaces.ss.ma.CellRange;

public interface SheetContext {
    Object getOwner();

    CellIndex getPrintArea();

    CellIndex getPrintTitles();

    int getPageCount();

    Sheet getActiveSheet();

    int getSheetCount();

    Sheet getFirstSheet();

    Cell2 getCellSet();

    CellRange getSelectionRange();
}
