package app.editor.layout;

/**
 * A document laid out in pages that can be printed or exported page by page: the page layout the
 * editor shows, or one made apart for printing.
 */
public interface PageSet {
    /** The number of pages laid out so far. */
    int getStoreCount();
}
