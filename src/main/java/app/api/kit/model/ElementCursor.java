package app.api.kit.model;

import java.util.Enumeration;

/**
 * A cursor over a fixed list of elements (the solid objects of a sheet,
 * app.doc.layout.SolidObjectEnumeration): walked forward as an Enumeration and back with
 * previous, read by index, and moved onto a given element.
 */
public interface ElementCursor extends Enumeration {

    /** Moves the cursor onto the element, found by identity; an element not listed leaves it where it is. */
    void moveTo(Object element);

    /** Whether previous has an element to give back. */
    boolean hasPrevious();

    /** Steps back and gives the element there. */
    Object previous();

    /** The element at the cursor. */
    Object current();

    /** The number of elements listed. */
    int size();

    /** The element at index. */
    Object get(int index);
}
