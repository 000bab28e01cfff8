package app.attrs;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

/**
 * A change of the children of one branch element made by an edit: at row (offset rows below the
 * element's base row) the elements oldItems were replaced by newItems. A text event carries it so
 * that the root stores can shift the rows after the change by the difference in count.
 */
public class AttrChange {
    private final DocumentModel document;
    private final RowSpanElement element;
    private final int row;
    private final int offset;
    private final TextRun[] oldItems;
    private final TextRun[] newItems;

    public AttrChange(DocumentModel document, RowSpanElement element, int row, int offset,
                      TextRun[] oldItems, TextRun[] newItems) {
        this.document = document;
        this.element = element;
        this.row = row;
        this.offset = offset;
        this.oldItems = oldItems == null ? new TextRun[0] : oldItems;
        this.newItems = newItems == null ? new TextRun[0] : newItems;
    }

    public DocumentModel getDocument() {
        return this.document;
    }

    /** The branch element whose children changed. */
    public RowSpanElement getElement() {
        return this.element;
    }

    /** The row of the store where the change was made. */
    public int getRow() {
        return this.row;
    }

    /** How many rows the changed row lies below the element's base row. */
    public int getOffset() {
        return this.offset;
    }

    /** The elements taken out; empty when the change only inserted. */
    public TextRun[] getOldItems() {
        return this.oldItems;
    }

    /** The elements put in; empty when the change only removed. */
    public TextRun[] getNewItems() {
        return this.newItems;
    }
}
