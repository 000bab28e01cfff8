package org.milato;

/**
 * The elements open while a document is parsed, outermost first, as a handler sees them.
 */
public interface ElementPath {

    /** The number of open elements. */
    int size();

    /** The open element at that depth (0 is the root), or null beyond the path. */
    Element getElement(int depth);

    /** The element that has just started or ended. */
    Element getCurrent();

    /** The path of the current element, such as "/HTML/BODY/P". */
    String getPath();
}
