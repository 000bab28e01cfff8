package app.sheet.edit5;

import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.shape.draw.TextFormatUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;

/**
 * Text elements of the presentation's documents (slides, notes, outline) and the attributes they
 * carry.
 */
public final class AttrApplier {

    /** Attribute type of a paragraph element. */
    private static final int ELEMENT_ATTR = 268435468;

    /** Attribute type of a paragraph range. */
    private static final int PARAGRAPH_ATTR = 268435469;

    /** Attribute type of a text run. */
    private static final int RUN_ATTR = 268435470;

    /** Rows below this one are the store's own tables; text rows start here. */
    private static final int FIRST_TEXT_ROW = 251;

    private AttrApplier() {
    }

    /**
     * A paragraph element of the given kind holding text as one run in the default formats,
     * written as a new row of doc's store and listed with the document's elements (its link
     * index is {@link RowSpanElement#getLinkRef()}).
     */
    public static RowSpanElement createNoteField(int kind, DocumentModel doc, char[] text) {
        DoorData data = doc.getDocument();
        AttrTable table = doc.getAttrTable();
        int row = Math.max(data.getRowCount(), FIRST_TEXT_ROW);
        data.setAt(row, 0, new FtRangeAttr(table.addAttrs(new short[0], PARAGRAPH_ATTR), 0L, text.length, doc));
        data.setAt(row, 1, new TextLeaf(table.addAttrs(new short[0], RUN_ATTR), text, doc));
        RowSpanElement element = new RowSpanElement(data, row, row + 1,
                table.addAttrs(new short[0], ELEMENT_ATTR), (short) kind);
        element.attachToOwnSheet(doc);
        return element;
    }

    /**
     * The group of doc that holds run: the paragraph element spanning the outline rows of one
     * slide, which is the node of doc at the run's start offset.
     */
    public static RowSpanElement findGroup(DocumentModel doc, TextRun run) {
        return (RowSpanElement) doc.getNodeAt(run.getStart(doc));
    }

    /**
     * The outline text offsets that the slides first to last take in doc: the start of slide
     * first's title paragraph and the end (exclusive) of slide last's last paragraph.
     */
    public static long[] getSlideRange(DocumentModel doc, int first, int last) {
        long[] range = new long[2];
        TextFormatUtils.getOutlineRange(doc, first, range);
        if (last != first) {
            long[] end = new long[2];
            TextFormatUtils.getOutlineRange(doc, last, end);
            range[1] = end[1];
        }
        return range;
    }
}
