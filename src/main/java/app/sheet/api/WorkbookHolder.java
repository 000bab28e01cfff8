/*
 * Gives access to its owner and the Workbook2 it holds.
 */
package app.sheet.api;

public interface WorkbookHolder {
    Object getOwner();

    Workbook2 getWorkbook();
}
