/*
 * Creates a Workbook2 from a Comment2, a CellRange, a path and a new-file flag, or opens one from
 * a source object.
 */
package app.sheet.api;

import emo.interfaces.ss.ma.CellRange;

public interface WorkbookFactory {
    Object getOwner();

    Workbook2 createWorkbook(Comment2 comment, CellRange range, String path, boolean isNew);

    int workbookCount();

    Workbook2 openWorkbook(Object source);
}
