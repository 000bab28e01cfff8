package app.attrs;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.RootStore;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.style2.TextEditUtil;
import emo.doors.DoorData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers over the offsets of a text document and over its elements. An offset keeps the area it
 * lies in (0 the main text, 1 and 2 the notes, 3 and 4 the headers and footers, 5 the text boxes)
 * in its top four bits; the text-box area keeps the index of the box in bits 32 to 59. The
 * document keeps the paragraphs of an area in the root row of the area, and the lines of a
 * paragraph in the rows it spans: column 0 of a line row holds the range of the line, the other
 * columns its runs of characters.
 */
public class BitMaskUtil {

    /** The area bits of an offset. */
    public static final long AREA_MASK = 0xF000000000000000L;
    /** The offset bits below the area. */
    public static final long OFFSET_MASK = 0x0FFFFFFFFFFFFFFFL;
    /** The bits that keep the index of a text box. */
    public static final long INDEX_MASK = 0x0FFFFFFF00000000L;
    /** The table type of the attributes of paragraphs and lines. */
    private static final int PARAGRAPH_TYPE = 268435469;

    private static final List<WeakReference<TextDocument>>[] DOCUMENTS = newRegistry();

    protected BitMaskUtil() {
    }

    @SuppressWarnings("unchecked")
    private static List<WeakReference<TextDocument>>[] newRegistry() {
        return new List[32];
    }

    // ---- areas of offsets ----

    public static long getTypeBits(long pos) {
        return pos & AREA_MASK;
    }

    /** The index of the area pos lies in. */
    public static int sectionIndex(long pos) {
        return (int) (pos >>> 60);
    }

    /** The last offset the area of start can hold. */
    public static long computeLimit(long start) {
        return (start & AREA_MASK) | OFFSET_MASK;
    }

    /** An offset of the given area (its area bits) made of a text-box index and an offset in it. */
    public static long encodeHandle(int index, int offset, long area) {
        return (area & AREA_MASK) | (((long) index << 32) & INDEX_MASK) | (offset & 0xFFFFFFFFL);
    }

    // ---- the documents ----

    /** Keeps doc among the documents of its type. */
    public static synchronized void register(int docType, TextDocument doc) {
        int t = Math.max(0, Math.min(docType, DOCUMENTS.length - 1));
        if (DOCUMENTS[t] == null) {
            DOCUMENTS[t] = new ArrayList<WeakReference<TextDocument>>();
        }
        for (WeakReference<TextDocument> ref : DOCUMENTS[t]) {
            if (ref.get() == doc) {
                return;
            }
        }
        DOCUMENTS[t].add(new WeakReference<TextDocument>(doc));
    }

    /** The documents of type docType that stand. */
    public static synchronized List<TextDocument> getDocuments(int docType) {
        List<TextDocument> list = new ArrayList<TextDocument>();
        int t = Math.max(0, Math.min(docType, DOCUMENTS.length - 1));
        if (DOCUMENTS[t] != null) {
            for (WeakReference<TextDocument> ref : DOCUMENTS[t]) {
                TextDocument doc = ref.get();
                if (doc != null) {
                    list.add(doc);
                }
            }
        }
        return list;
    }

    // ---- text ----

    /** The characters of length from pos. */
    public static DecodedText getText(DocumentModel doc, long pos, long length) {
        return doc.getText(pos, length);
    }

    /** The count characters of chars from start; without the trailing paragraph mark when trim is set. */
    public static String extractText(int start, int count, boolean trim, char[] chars) {
        int end = Math.min(chars.length, start + count);
        if (trim) {
            while (end > start && (chars[end - 1] == '\r' || chars[end - 1] == '\n')) {
                end--;
            }
        }
        return new String(chars, start, Math.max(0, end - start));
    }

    /** The text of a title made fit for a file name: characters no file name may hold become '_'. */
    public static String toFileName(String title) {
        if (title == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(title.length());
        for (int i = 0; i < title.length(); i++) {
            char c = title.charAt(i);
            sb.append("\\/:*?\"<>|".indexOf(c) >= 0 || c < ' ' ? '_' : c);
        }
        return sb.toString();
    }

    // ---- paragraphs of the areas ----

    /** The paragraph that holds pos, from the root of its area. */
    public static TextRun getElementAt(DocumentModel doc, long pos) {
        TextRun root = doc.getRootStore(pos).getRun(pos);
        return root == null ? null : root.getSpanAt(doc, pos);
    }

    /** The index of the paragraph that holds pos, in the root of its area. */
    public static int getIndex(DocumentModel doc, long pos) {
        TextRun root = doc.getRootStore(pos).getRun(pos);
        return root == null ? -1 : (int) root.findIndexAt(doc, pos);
    }

    /** The index of node among the paragraphs of the area it starts in, or -1. */
    public static int indexOf(DocumentModel doc, TextRun node) {
        long pos = node.getStartOffset(doc);
        RootStore store = doc.getRootStore(pos);
        int count = store.getRowCount(pos);
        for (int i = 0; i < count; i++) {
            if (store.getRowAt(pos, i) == node) {
                return i;
            }
        }
        return -1;
    }

    /** The root row of the area of offset, which holds its paragraphs. */
    public static int rowOf(DocumentModel doc, long offset) {
        return doc.getRootStore(offset).getRootType(offset);
    }

    /** The index of the paragraph at offset in its root row. */
    public static int columnOf(DocumentModel doc, int firstRow, long offset) {
        return getIndex(doc, offset);
    }

    /**
     * Moves the line rows of the paragraphs of root row row from column col on by delta rows (after
     * lines were put in or taken out before them); includeFirst moves the paragraph at col as well.
     */
    public static void shiftRows(DocumentModel doc, int row, int col, int delta, boolean includeFirst) {
        DoorData table = doc.getDocument();
        int count = CellHelper.getValueCount(table, row);
        for (int c = includeFirst ? col : col + 1; c < count; c++) {
            Object value = table.getValueAt(row, c);
            if (value instanceof RowSpanElement) {
                RowSpanElement e = (RowSpanElement) value;
                int start = e.getStartRow(doc);
                int end = e.getEndRow(doc);
                e.setBounds(start + delta, -1, end - 1 + delta, -1);
            }
        }
    }

    /** The line row (of the rows of its paragraph) whose range holds pos, or -1. */
    public static int getRowIndex(DocumentModel doc, long pos) {
        TextRun p = getElementAt(doc, pos);
        if (!(p instanceof RowSpanElement)) {
            return -1;
        }
        RowSpanElement para = (RowSpanElement) p;
        DoorData table = doc.getRootStore(pos).getTable(pos);
        int lo = para.getStartRow(doc);
        int hi = para.getEndRow(doc) - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            TextRun line = (TextRun) table.getValueAt(mid, 0);
            if (line == null) {
                return -1;
            }
            if (pos < line.getStartPosition(doc)) {
                hi = mid - 1;
            } else if (pos >= line.getEndPosition(doc)) {
                lo = mid + 1;
            } else {
                return mid;
            }
        }
        return Math.max(para.getStartRow(doc), Math.min(lo, para.getEndRow(doc) - 1));
    }

    /** The first line row of the area of arPos. */
    public static int getLineStart(DocumentModel doc, long arPos) {
        return doc.getRootStore(arPos).getStartRow(arPos);
    }

    public static int getLineFirstIndex(DocumentModel doc, long arPos) {
        return doc.getRootStore(arPos).getFirstRow(arPos);
    }

    public static long getParagraphStart(TextEditor editor, long pos) {
        return editor.getDocument().getParagraphStart(pos);
    }

    public static long getParagraphEnd(TextEditor editor, long pos) {
        return editor.getDocument().getParagraphEnd(pos);
    }

    /** Whether two paragraphs have the same attributes. */
    public static boolean sameParagraphStyle(TextRun a, TextRun b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.getCachedAttr() == b.getCachedAttr() && Arrays.equals(a.getAttrs(), b.getAttrs());
    }

    // ---- new elements ----

    public static TextRun createRun(DocumentModel doc, CellRef attrs, char[] chars) {
        return TextEditUtil.createTextRun(doc, attrs, chars);
    }

    /** The runs of texts from pos, with the attributes of the same index of attrs. */
    public static TextRun[] buildRuns(DocumentModel doc, long pos, String[] texts, CellRef[] attrs) {
        TextRun[] runs = new TextRun[texts.length];
        for (int k = 0; k < texts.length; k++) {
            CellRef a = attrs != null && k < attrs.length ? attrs[k] : null;
            runs[k] = TextEditUtil.createTextRun(doc, a, texts[k].toCharArray());
        }
        return runs;
    }

    /** The run of the text an insertion event inserts, with the attributes of attrs. */
    public static TextRun[] buildRun(ChangeEvent2 event, String text, CellRef attrs) {
        return new TextRun[] {TextEditUtil.createTextRun(event.getDocument(), attrs, text.toCharArray())};
    }

    public static TextRun createParagraph(DocumentModel doc, CellRef attrs, long start, long end) {
        return TextEditUtil.insertStyledRange(doc, attrs, start, end);
    }

    /** A paragraph of the lines in rows startRow up to endRow of the document's table. */
    public static TextRun createRun(DocumentModel doc, CellRef attrs, int startRow, int endRow) {
        return new RowSpanElement(doc.getDocument(), startRow, endRow, paragraphAttrIndex(doc, attrs), (short) 10000);
    }

    /** A paragraph element of the given kind in store, with no rows yet. */
    public static TextRun createElement(DocumentModel doc, DoorData store, int kind) {
        return new RowSpanElement(store, -1, -1, paragraphAttrIndex(doc, null), (short) kind);
    }

    /** The index in the attribute table of the paragraph attributes attrs (none: the defaults). */
    private static int paragraphAttrIndex(DocumentModel doc, CellRef attrs) {
        CellFormat fmt = doc.getEditor();
        short[] a = attrs == null ? null : attrs.getRawAttributes(doc);
        return fmt.register(a == null ? new short[0] : a, PARAGRAPH_TYPE);
    }

    // ---- ranges kept as triples (start, length, value) in int arrays ----

    /** The index of the triple whose range holds pos: the last triple that starts at or before it. */
    public static int findRange(int[] data, int pos) {
        int lo = 0;
        int hi = data.length / 3 - 1;
        int found = 0;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (data[mid * 3] <= pos) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return found;
    }

    /** The index of the triple a range starting at start goes in before: the triples before it start earlier. */
    public static int findIndex(int[] data, int start) {
        int n = data.length / 3;
        int lo = 0;
        int hi = n;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (data[mid * 3] < start) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    /** data with the count values from index replaced by add. */
    public static int[] replaceRange(int index, int count, int[] add, int[] data) {
        int addLen = add == null ? 0 : add.length;
        int[] result = new int[data.length - count + addLen];
        System.arraycopy(data, 0, result, 0, index);
        if (addLen > 0) {
            System.arraycopy(add, 0, result, index, addLen);
        }
        System.arraycopy(data, index + count, result, index + addLen, data.length - index - count);
        return result;
    }
}
