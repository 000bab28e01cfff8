/*
 * Returns Cell2 handles for a row by key, by index or by label.
 */
package app.sheet.api;

public interface Row2 {
    Object getOwner();

    Cell2 getRowByKey(String name);

    int rowCount();

    Cell2 getRowByIndex(int index);

    Cell2 getRowByLabel(String label);
}
