package app.doc.model;

/**
 * Finds the elements of one kind (paragraphs, headers, footers, footnotes ...) of a text document
 * by index or by offset, and keeps them right as the text changes. The default methods are the
 * names the document calls these by.
 */
public interface AreaDirector {
    TextRun getElementAt(int index);

    int getElementIndex(long position);

    int getElementCount();

    /** The element that holds position. */
    TextRun getElement(long position);

    /** The elements from the one at position to the one at position + range. */
    TextRun[] getElements(long position, long range);

    void mergeSpans(long position, long length);

    void onRangeChanged(long position, long length);

    void onPositionChanged(long position);

}
