/*
 * Holds NamedRange entries; addName takes the name, the area text, an int scope and a size.
 */
package app.sheet.api;

public interface NamedRangeMap {
    Object getOwner();

    NamedRange addName(String name, String area, int scope, int size);

    int nameCount();

    NamedRange getNameAt(int index);

    NamedRange getNameByName(String name);
}
