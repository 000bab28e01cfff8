package app.doc.model;

import app.attrs.RowSpanElement;
import app.geom.render.LayoutNode;
import emo.doors.DoorData;
import emo.system.link.ClipItem;

/**
 * The root of one area of a text document (the main text, or the headers and footers ...): the
 * stores that hold its rows of elements, its paragraphs, and the checks and notices of the edits
 * made in it. The default methods are the names the document calls these by.
 */
public interface RootStore {
    /** The store that holds the rows of the area at offset. */
    DoorData getTable(long offset);

    int getFirstRow(long offset);

    int getLastRow(long offset);

    DoorData getTableOf(long offset);

    int getRootType(long offset);

    int getRowLimit(long offset);

    int getRowIndex(long offset);

    int getEndRow(long offset);

    int getStartRow(long offset);

    void initialize();

    void applyChange(TextEvent event, RowSpanElement element);

    TextRun getCell(int row, int column);

    /** The number of paragraphs in the area at offset. */
    int getSpanCount(long offset);

    /** The index of the paragraph that holds offset. */
    int getSpanIndex(long offset);

    /** The paragraph at index order of the area at offset. */
    RowSpanElement getRowAt(long offset, int order);

    int getRowCount(long offset);

    int getRowSpan(long offset);

    long getStartOffset(DocumentModel host, long offset);

    long getEndOffset(DocumentModel host, long offset);

    boolean isEventAllowed(long offset, long propertyType, TextEvent event, short code);

    /** The root element of the area at offset. */
    TextRun getRun(long offset);

    boolean isEditable();

    void onRunRemoved(TextRun node);

    void onRangeChanged(long offset, long limit);

    void onCopy(long offset, ClipItem item);

    void onPaste(long offset, ClipItem item);

    boolean canEdit(long from, long to);

    /** Replaces the text from offset to limit with text. */
    void insertText(long offset, long limit, String text, CellRef attr);

    String filterText(long offset, String text, CellRef attr);

    void onDelete(long from, long to);

    void dispose();

    /** The layout nodes an edit of the area touches, node among them. */
    LayoutNode[] getLayoutNodes(TextEvent event, LayoutNode node);

    default void prepareRemove(long offset, long length) {
        onDelete(offset, offset + length);
    }

}
