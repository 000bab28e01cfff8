/*
 * Looks up Cell2 handles by page and area, by position or by name.
 */
package app.sheet.api;

public interface CellMap {
    Object getOwner();

    Cell2 findCell(String page, String area);

    int cellCount();

    Cell2 getCellAt(int index);

    Cell2 getCellByName(String name);
}
