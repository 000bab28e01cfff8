package app.doc.model;

/**
 * A page's first offset in a text document, registered with the document while the page is laid
 * out (addPageOffset, removePageOffset).
 */
public interface PageOffset {
}
