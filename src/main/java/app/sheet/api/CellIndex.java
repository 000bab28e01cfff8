/*
 * Gives Cell2 handles by position or by name, with a count that bounds the position lookup.
 */
package app.sheet.api;

public interface CellIndex {
    Object getOwner();

    int indexCount();

    Cell2 getIndexAt(int index);

    Cell2 getIndexByName(String name);
}
