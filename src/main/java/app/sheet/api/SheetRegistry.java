/*
 * Keeps Sheet objects that can be read by int id or by title, with a count.
 */
package app.sheet.api;

public interface SheetRegistry {
    Object getOwner();

    int sheetCount();

    Sheet getSheetById(int id);

    Sheet getSheetByTitle(String title);
}
