/*
 * Looks up Sheet objects by name and path, by index or by name.
 */
package app.sheet.api;

public interface SheetMap {
    Object getOwner();

    Sheet findSheet(String name, String path);

    int sheetCount();

    Sheet getSheetAt(int index);

    Sheet getSheetByName(String name);
}
