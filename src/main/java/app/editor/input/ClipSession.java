package app.editor.input;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.text.core.edit.ActionHandler;

import emo.system.link.ClipItem;

/**
 * The state of the paste or drop running in the text editors: the ranges it selects, the offset
 * it has reached and the anchor of its selection, the kind of paste, and the answers the user gave
 * while it runs. One session is shared by every editor.
 */
public final class ClipSession {

    /** The session shared by every editor. */
    public static final ClipSession INSTANCE = new ClipSession();

    /** Whether the user was already asked, during this fill, to overwrite cells with content. */
    public boolean hasWarned;

    /** Whether the user confirmed the drop running now. */
    public boolean dropConfirmed;

    /** Start and end offsets in pairs of the ranges the paste selects, or null. */
    private long[] ranges;

    /** The offset the paste has reached. */
    private long offset;

    /** The offset the selection of the paste is anchored at. */
    private long anchor;

    /** The type of the paste running now. */
    private int pasteType;

    private ClipSession() {
    }

    /**
     * Marks on the entries of a run, one bit per entry index in a flags value, telling which
     * entries a paste has already handled.
     */
    public static final class Marks {

        private Marks() {
        }

        /** @return whether the bit of the entry at index is set in flags */
        public static boolean isMarked(int flags, int index) {
            return (flags & (1 << index)) != 0;
        }

        /** @return flags with the bit of the entry at index set */
        public static int mark(int flags, int index) {
            return flags | (1 << index);
        }
    }

    /**
     * Cleans the text of a clip for insertion into a document: 0x02 and carriage returns become
     * spaces, 0x05, 0x06 and 0x08 are dropped, the other line-break controls (0x0A to 0x0C, 0x0E,
     * 0x0F) become paragraph marks; all other characters are kept. A paragraph mark is removed
     * from the end where it is the only one in the text.
     *
     * @param text
     *            the text of the clip
     * @return the cleaned text
     */
    public static CharSequence sanitizeText(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case (char) 0x0002:
                case (char) 0x000D:
                    sb.append(' ');
                    break;
                case (char) 0x0005:
                case (char) 0x0006:
                case (char) 0x0008:
                    break;
                case (char) 0x000A:
                case (char) 0x000B:
                case (char) 0x000C:
                case (char) 0x000E:
                case (char) 0x000F:
                    sb.append('\r');
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        int index = sb.indexOf("\r");
        if (index >= 0 && index == sb.length() - 1) {
            sb.deleteCharAt(index);
        }
        return sb;
    }

    /**
     * Starts a fill of table cells: the user is asked again before cells with content are
     * overwritten.
     */
    public void beginFill() {
        hasWarned = false;
    }

    /**
     * @param ranges
     *            start and end offsets in pairs of the ranges the paste selects, or null for none
     */
    public void setRanges(long[] ranges) {
        this.ranges = ranges;
    }

    /** @return the offset the paste has reached */
    public long getOffset() {
        return offset;
    }

    /** @param offset the offset the paste has reached */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /** @param anchor the offset the selection of the paste is anchored at */
    public void setAnchor(long anchor) {
        this.anchor = anchor;
    }

    /** @return the type of the paste running now */
    public int getPasteType() {
        return pasteType;
    }

    /** @param pasteType the type of the paste that follows */
    public void setPasteType(int pasteType) {
        this.pasteType = pasteType;
    }

    /**
     * Pastes a clip item into ranges of an editor's document through the editor's action
     * handler: a range that is not empty is replaced, a collapsed one is inserted at.
     *
     * @param editor
     *            the editor
     * @param item
     *            the clip item
     * @param ranges
     *            start and end offsets in pairs, or null for the editor's selection
     * @return whether the item was handed to the editor to paste
     */
    public boolean paste(TextEditor editor, ClipItem item, long[] ranges) {
        ActionHandler handler = editor.getActionHandler();
        if (item == null || handler == null) {
            return false;
        }
        long[] sels;
        if (ranges == null) {
            sels = editor.getSelectionData();
        } else {
            // the handler takes the count of ranges first, the offsets from index 2 on
            int count = ranges.length / 2;
            sels = new long[2 + count * 2];
            sels[0] = count;
            System.arraycopy(ranges, 0, sels, 2, count * 2);
        }
        handler.pasteItemIntoRanges(editor, item, sels);
        return true;
    }

    /**
     * Keeps the attributes at the given offset, so that they can be laid over text put there
     * afterwards.
     *
     * @param doc
     *            the document
     * @param pos
     *            the offset
     * @return the attributes of the character and of the paragraph at pos, in this order
     */
    public static Object[] saveState(DocumentModel doc, long pos) {
        TextRun paragraph = doc.getParagraphElement(pos);
        return new Object[] { doc.getAttributesAt(pos), paragraph == null ? null : paragraph.asCursor() };
    }

    /**
     * Lays attributes kept by {@link #saveState} over a range.
     *
     * @param doc
     *            the document
     * @param pos
     *            the start of the range
     * @param length
     *            the length of the range
     * @param state
     *            what saveState handed back; nothing is done for null
     */
    public static void restoreState(DocumentModel doc, long pos, long length, Object[] state) {
        if (state == null || length <= 0) {
            return;
        }
        if (state[1] != null) {
            doc.setParagraphAttributes(pos, length, (CellRef) state[1]);
        }
        if (state[0] != null) {
            doc.applyAttributes(pos, length, (CellRef) state[0]);
        }
    }
}
