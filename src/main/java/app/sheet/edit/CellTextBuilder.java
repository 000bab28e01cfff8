package app.sheet.edit;

import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.model.DocumentModel;
import app.style2.WpDocument;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.ArrayList;

/**
 * Rich text of sheet cells: the runs (text leaves) of a cell and the cell element (a
 * RowSpanElement) that holds them. A cell's rich text is one paragraph row of the sheet's text
 * store: column 0 holds the paragraph's range, columns 1 onward one leaf per run, and the element
 * spanning the row is listed in row 23 of the store.
 */
public final class CellTextBuilder {

    /** Attribute type of the cell element. */
    private static final int ELEMENT_ATTR = 268435468;

    /** Attribute type of the paragraph range. */
    private static final int PARAGRAPH_ATTR = 268435469;

    /** Attribute type of a text run. */
    private static final int RUN_ATTR = 268435470;

    /** Rows below this one are the text store's own tables; cell paragraphs start here. */
    private static final int FIRST_TEXT_ROW = 251;

    /** The sub type of a cell's rich text element. */
    private static final short CELL_TEXT = 350;

    private CellTextBuilder() {
    }

    /**
     * A run of text in the default character format of doc's attribute table, kept in sheet's text
     * store.
     */
    public static TextLeaf createLeaf(Document2 doc, SheetModel2 sheet, String text) {
        DoorData data = sheet.getDoorData();
        int level = doc.getAttrTable().addAttrs(new short[0], RUN_ATTR);
        return new TextLeaf(level, text, data);
    }

    /**
     * The rich text element of a cell made of runs, written as a new paragraph row of sheet's text
     * store. The last run gets the paragraph mark (13) that ends it: a trailing line feed becomes
     * one, else one is appended.
     */
    public static RowSpanElement createElement(SheetModel2 sheet, TextLeaf[] runs) {
        DoorData data = sheet.getDoorData();
        AttrTable table = data.getBinder().getAttrTable();
        DocumentModel doc = new WpDocument(data, -1);
        TextLeaf last = runs[runs.length - 1];
        char[] chars = last.getChars();
        int count = chars == null ? 0 : chars.length;
        if (count > 0 && chars[count - 1] == 10) {
            chars[count - 1] = 13;
        } else if (count == 0 || chars[count - 1] != 13) {
            char[] ended = new char[count + 1];
            if (count > 0) {
                System.arraycopy(chars, 0, ended, 0, count);
            }
            ended[count] = 13;
            last.setText(ended);
        }
        long length = 0;
        for (int i = 0; i < runs.length; i++) {
            length += runs[i].charCount();
        }
        int row = Math.max(data.getRowCount(), FIRST_TEXT_ROW);
        data.setAt(row, 0, new FtRangeAttr(table.addAttrs(new short[0], PARAGRAPH_ATTR), 0L, length, doc));
        for (int i = runs.length - 1; i >= 0; i--) {
            data.setAt(row, i + 1, runs[i]);
        }
        RowSpanElement element = new RowSpanElement(data, row, row + 1,
                table.addAttrs(new short[0], ELEMENT_ATTR), CELL_TEXT);
        element.attachToOwnSheet(null);
        return element;
    }

    /** The rich text element of a cell holding text as one run in the default character format. */
    public static RowSpanElement createText(SheetModel2 sheet, String text) {
        return createElement(sheet, new TextLeaf[] {createLeaf(sheet.getDoorData().getBinder(), sheet, text)});
    }

    /**
     * Replaces the characters from start up to end of a cell's rich text with text. The runs keep
     * their formats: the new text goes into the run that holds start (the run before, when start
     * ends it), and the characters up to end are taken out of the runs that hold them. The range
     * of each paragraph row follows the change of its length.
     */
    public static void replaceText(SheetModel sheet, RowSpanElement cell, long start, long end, String text) {
        replaceText(cell.getSheet() != null ? cell.getSheet() : sheet.getDoorData(), cell, start, end, text);
    }

    /**
     * Drops the first character of a cell's rich text, the apostrophe that marked the input as
     * text.
     */
    public static void stripQuote(SheetModel2 sheet, RowSpanElement cell) {
        replaceText(cell.getSheet() != null ? cell.getSheet() : sheet.getDoorData(), cell, 0, 1, "");
    }

    /** Replaces the characters from start up to end of the rich text of cell, whose runs stand in data. */
    private static void replaceText(DoorData data, RowSpanElement cell, long start, long end, String text) {
        ArrayList runs = collectRuns(data, cell);
        Object lastRun = runs.isEmpty() ? null : runs.get(runs.size() - 1);
        char[] add = text == null ? new char[0] : text.toCharArray();
        boolean inserted = false;
        long offset = 0;
        long shift = 0;
        int endRow = cell.getEndRow(null);
        for (int row = cell.getStartRow(null); row < endRow; row++) {
            long rowDelta = 0;
            int cols = data.getRowLength(row);
            for (int col = 1; col < cols; col++) {
                Object value = data.getValueAt(row, col);
                if (!(value instanceof TextLeaf)) {
                    continue;
                }
                TextLeaf run = (TextLeaf) value;
                int count = run.charCount();
                long runEnd = offset + count;
                int from = (int) (Math.max(start, offset) - offset);
                int to = (int) (Math.min(end, runEnd) - offset);
                boolean holdsStart = !inserted && start >= offset
                        && (start < runEnd || start == runEnd && (run == lastRun || start == end));
                if (holdsStart) {
                    run.replaceChars(from, Math.max(0, to - from), add, 0, add.length);
                    inserted = true;
                } else if (to > from) {
                    run.removeChars(from, to - from);
                }
                rowDelta += run.charCount() - count;
                offset = runEnd;
            }
            Object range = data.getValueAt(row, 0);
            if (range instanceof FtRangeAttr) {
                ((FtRangeAttr) range).shift(shift);
                ((FtRangeAttr) range).extendEnd(rowDelta);
            }
            shift += rowDelta;
        }
    }

    /** The text colour of each run of a cell's rich text, in order; null for a run that sets none. */
    public static ArrayList getColors(SheetModel2 sheet, RowSpanElement cell) {
        DoorData data = cell.getSheet() != null ? cell.getSheet() : sheet.getDoorData();
        ArrayList runs = collectRuns(data, cell);
        CellFormat format = new CellFormat(new WpDocument(data, -1));
        ArrayList colors = new ArrayList(runs.size());
        for (int i = 0; i < runs.size(); i++) {
            colors.add(format.getColor303(((TextLeaf) runs.get(i)).getAttrRef()));
        }
        return colors;
    }

    /** The text leaves of the rows of cell in data, in order. */
    private static ArrayList collectRuns(DoorData data, RowSpanElement cell) {
        ArrayList runs = new ArrayList();
        int end = cell.getEndRow(null);
        for (int row = cell.getStartRow(null); row < end; row++) {
            int count = data.getRowLength(row);
            for (int col = 1; col < count; col++) {
                Object run = data.getValueAt(row, col);
                if (run instanceof TextLeaf) {
                    runs.add(run);
                }
            }
        }
        return runs;
    }

    /**
     * The runs of a cell's rich text, in order, as the attribute references that the cell formats
     * read (font, size, colour of each run).
     */
    public static ArrayList collectRefs(SheetModel2 sheet, RowSpanElement cell) {
        ArrayList runs = collectRuns(cell.getSheet() != null ? cell.getSheet() : sheet.getDoorData(), cell);
        ArrayList refs = new ArrayList(runs.size());
        for (int i = 0; i < runs.size(); i++) {
            refs.add(((TextLeaf) runs.get(i)).getAttrRef());
        }
        return refs;
    }
}
