package app.attrs;

import app.border2.TableHelper;
import app.doc.model.DocumentModel;
import app.doc.model.RootStore;
import app.doc.model.TextRun;
import emo.doors.DoorData;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches of the elements of a text document. The paragraphs of an area stand in the root row of
 * the area, in the order of the text; a paragraph spans a run of line rows of the area's table.
 * Column 0 of a line row holds the range of the line, the columns after it the runs of
 * characters of the line, in order.
 */
public final class Searcher {

    private Searcher() {
    }

    // ---- searches of a row of elements ----

    /**
     * The index of the element of columns first up to last of row of store whose range holds
     * offset; when none does, the nearest column of the range.
     */
    public static long binarySearch(DocumentModel doc, DoorData store, int row, int first, int last, long offset) {
        int lo = first;
        int hi = last - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            TextRun r = (TextRun) store.getValueAt(row, mid);
            if (r == null) {
                hi = mid - 1;
                continue;
            }
            if (offset < r.getStartPosition(doc)) {
                hi = mid - 1;
            } else if (offset >= r.getEndPosition(doc)) {
                lo = mid + 1;
            } else {
                return mid;
            }
        }
        return Math.max(first, Math.min(lo, last - 1));
    }

    public static int findIndex(DocumentModel doc, DoorData store, int row, int first, int last, long offset) {
        return (int) binarySearch(doc, store, row, first, last, offset);
    }

    /** The index of the element of row of store whose range holds offset. */
    public static int findIndexOf(DocumentModel doc, DoorData store, int row, long offset) {
        return (int) binarySearch(doc, store, row, 0, CellHelper.getValueCount(store, row), offset);
    }

    /** The offset the line in row of store starts at. */
    public static long getOffsetOf(DocumentModel doc, DoorData store, int row) {
        TextRun line = (TextRun) store.getValueAt(row, 0);
        return line == null ? -1 : line.getStartPosition(doc);
    }

    /** The offset the line in row of store starts at. */
    public static long getStartPos(DocumentModel doc, DoorData store, int row, int rows) {
        return getOffsetOf(doc, store, row);
    }

    /** The offset the last of rows lines from row of store ends at. */
    public static long getEndPos(DocumentModel doc, DoorData store, int row, int rows) {
        TextRun line = (TextRun) store.getValueAt(row + Math.max(rows, 1) - 1, 0);
        return line == null ? -1 : line.getEndPosition(doc);
    }

    // ---- the areas ----

    public static long getAreaStart(DocumentModel doc, long pos) {
        return doc.getRootStore(pos).getStartOffset(doc, pos);
    }

    public static long getAreaEnd(DocumentModel doc, long pos) {
        return doc.getRootStore(pos).getEndOffset(doc, pos);
    }

    /** The length of the range that may be taken out: all of it when its area allows, else none. */
    public static long getRemovableLength(DocumentModel doc, long pos, long length) {
        return doc.getRootStore(pos).canEdit(pos, pos + length) ? length : 0;
    }

    /**
     * Whether the text around a removed range now joins two tables: one ends just before pos and
     * another begins at pos + length. TableHelper.mergeAfterRemove then merges them (it reads the
     * table before the gap without a null check).
     */
    public static boolean needsMerge(DocumentModel doc, long pos, long length) {
        if (pos <= 0L || pos + length >= doc.getAreaEnd(pos)) {
            return false;
        }
        return TableHelper.isTableEnd(pos - 1L, doc) && TableHelper.isTableStart(pos + length, doc);
    }

    // ---- paragraphs and lines ----

    /** The paragraph that holds pos. */
    public static TextRun getParagraphElement(DocumentModel doc, long pos) {
        return BitMaskUtil.getElementAt(doc, pos);
    }

    /** The index of the paragraph that holds pos. */
    public static int findStartIndex(DocumentModel doc, long pos) {
        return BitMaskUtil.getIndex(doc, pos);
    }

    /** The paragraphs that hold some of the range from start to end, in order. */
    public static TextRun[] getParagraphs(DocumentModel doc, long start, long end) {
        RootStore store = doc.getRootStore(start);
        int first = BitMaskUtil.getIndex(doc, start);
        int last = BitMaskUtil.getIndex(doc, end > start ? end - 1 : start);
        List<TextRun> list = new ArrayList<TextRun>();
        for (int i = Math.max(first, 0); i <= last; i++) {
            TextRun p = store.getRowAt(start, i);
            if (p != null) {
                list.add(p);
            }
        }
        return list.toArray(new TextRun[list.size()]);
    }

    /** The range element of the line that holds pos. */
    public static TextRun getRowElement(DocumentModel doc, long pos) {
        int row = BitMaskUtil.getRowIndex(doc, pos);
        if (row < 0) {
            return null;
        }
        return (TextRun) doc.getRootStore(pos).getTable(pos).getValueAt(row, 0);
    }

    /** Whether run is a paragraph (an element that spans line rows). */
    public static boolean isSpanRun(DocumentModel doc, TextRun run) {
        return run instanceof RowSpanElement;
    }

    /** Whether run holds other elements: a paragraph, a cell or a table. */
    public static boolean isContainer(DocumentModel doc, TextRun run) {
        return run instanceof RowSpanElement;
    }

    // ---- runs of characters ----

    /** The run of characters that holds pos. */
    public static TextRun getLeafElement(DocumentModel doc, long pos) {
        int row = BitMaskUtil.getRowIndex(doc, pos);
        if (row < 0) {
            return null;
        }
        DoorData table = doc.getRootStore(pos).getTable(pos);
        TextRun line = (TextRun) table.getValueAt(row, 0);
        long at = line.getStartPosition(doc);
        int count = CellHelper.getValueCount(table, row);
        TextRun last = null;
        for (int c = 1; c < count; c++) {
            TextRun leaf = (TextRun) table.getValueAt(row, c);
            if (leaf == null) {
                continue;
            }
            long len = leaf.getSpanLength(doc);
            if (pos < at + len) {
                return leaf;
            }
            at += len;
            last = leaf;
        }
        return last;
    }

    /** The runs of characters of the lines from start to end (the whole lines that hold the range). */
    public static TextRun[] getRuns(DocumentModel doc, long start, long end) {
        List<TextRun> list = new ArrayList<TextRun>();
        if (end <= start) {
            end = start + 1;
        }
        DoorData table = doc.getRootStore(start).getTable(start);
        int firstRow = BitMaskUtil.getRowIndex(doc, start);
        int lastRow = BitMaskUtil.getRowIndex(doc, end - 1);
        if (firstRow < 0 || lastRow < 0) {
            return new TextRun[0];
        }
        for (int row = firstRow; row <= lastRow; row++) {
            TextRun line = (TextRun) table.getValueAt(row, 0);
            if (line == null) {
                continue;
            }
            long at = line.getStartPosition(doc);
            int count = CellHelper.getValueCount(table, row);
            for (int c = 1; c < count; c++) {
                TextRun leaf = (TextRun) table.getValueAt(row, c);
                if (leaf == null) {
                    continue;
                }
                long len = leaf.getSpanLength(doc);
                if (at < end && at + len > start) {
                    list.add(leaf);
                }
                at += len;
            }
        }
        return list.toArray(new TextRun[list.size()]);
    }

    /** The runs of characters of paragraph. */
    public static TextRun[] getRuns(DocumentModel doc, TextRun paragraph) {
        long start = paragraph.getStartPosition(doc);
        long end = paragraph.getEndPosition(doc);
        return getRuns(doc, start, end);
    }

    /** The run of characters that holds start (the range from start to end lies in one run or begins in it). */
    public static TextRun findRun(DocumentModel doc, long start, long end) {
        return getLeafElement(doc, start);
    }

    public static TextRun getRunAt(DocumentModel doc, long start, long end) {
        return getLeafElement(doc, start);
    }

    public static TextRun findContainingRun(DocumentModel doc, long start, long end) {
        return getLeafElement(doc, start);
    }

    // ---- characters ----

    /** The length characters from pos, across the runs that hold them. */
    public static DecodedText getText(DocumentModel doc, long pos, long length) {
        char[] chars = new char[(int) Math.max(0, length)];
        int n = fillChars(doc, pos, chars);
        DecodedText text = new DecodedText(chars, 0, n);
        text.baseOffset = pos;
        return text;
    }

    /** The character at pos, or 0 where there is none. */
    public static char getCharAt(DocumentModel doc, long pos) {
        char[] one = new char[1];
        return fillChars(doc, pos, one) == 1 ? one[0] : 0;
    }

    /** Copies the characters from pos into chars; the number copied. */
    private static int fillChars(DocumentModel doc, long pos, char[] chars) {
        int filled = 0;
        long end = pos + chars.length;
        while (filled < chars.length) {
            int row = BitMaskUtil.getRowIndex(doc, pos + filled);
            if (row < 0) {
                break;
            }
            DoorData table = doc.getRootStore(pos).getTable(pos);
            TextRun line = (TextRun) table.getValueAt(row, 0);
            if (line == null || line.getEndPosition(doc) <= pos + filled) {
                break;
            }
            long at = line.getStartPosition(doc);
            int count = CellHelper.getValueCount(table, row);
            int before = filled;
            for (int c = 1; c < count && filled < chars.length; c++) {
                TextRun leaf = (TextRun) table.getValueAt(row, c);
                if (leaf == null) {
                    continue;
                }
                long len = leaf.getSpanLength(doc);
                long from = Math.max(at, pos + filled);
                long to = Math.min(at + len, end);
                if (from < to) {
                    char[] text = leaf instanceof TextLeaf ? ((TextLeaf) leaf).getChars() : null;
                    for (long p = from; p < to; p++) {
                        int i = (int) (p - at);
                        chars[filled++] = text != null && i < text.length ? text[i] : '\uFFFC';
                    }
                }
                at += len;
            }
            if (filled == before) {
                break;
            }
        }
        return filled;
    }
}
