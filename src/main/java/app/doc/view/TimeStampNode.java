package app.doc.view;

/**
 * The limits of restricted editing in a text editor: in each of the areas it bounds (the main
 * text, the headers and the footers) the caret may stand at or before its limit only.
 */
public interface TimeStampNode {

    /** The last offset the caret may take in the main text (area 0). */
    long getFirstLimit();

    /** The last offset the caret may take in the headers (area 3). */
    long getSecondLimit();

    /** The last offset the caret may take in the footers (area 4). */
    long getThirdLimit();
}
