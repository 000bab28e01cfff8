package app.sheet.input;

import emo.system.AppContext2;
import app.props.CellAddress;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import game.commonkit.SheetUtils;
import app.datasource.dialog2.TextFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFileChooser;

/**
 * The data side of the text import and of "text to columns": the lines to split (a text file, or
 * the cells of one selected column), and the writing of the split values into the target sheet.
 * For a column source, readRow is its first row, readCol its last row and readSheet its column.
 */
public class SheetDataHandler {

    /** The column types of a split: 3 leaves the column out, 1 keeps it as text. */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SKIP = 3;

    /** The book written into (null until a file import binds one). */
    public SpreadsheetView context;

    /** For a column source: its first row, its last row and its column. */
    public int readRow;
    public int readCol;
    public int readSheet;

    /** Set when the source text must be read again before the next preview. */
    public boolean forceRefresh;

    private SheetModel2 sheet;
    private Vector ranges;
    private final int mode;

    private String fullText = "";
    private Long[] lineOffsets = new Long[0];
    private String[] cachedValues;
    private String sourcePath = "";
    private String charset;
    private byte[] data;

    private int targetRow;
    private int targetCol;
    private char decimalSeparator = '.';
    private char thousandsSeparator = ',';
    private boolean trimValues;
    private char separatorChar;

    /** A handler for a text file import (mode 0), with no book yet. */
    public SheetDataHandler(int mode) {
        this.mode = mode;
    }

    /** A handler that splits the selected column of the book's active sheet in place. */
    public SheetDataHandler(SpreadsheetView view) {
        this.mode = 1;
        bind(view, view.getActiveSheet());
    }

    /** A handler over given ranges of a sheet. */
    public SheetDataHandler(SpreadsheetView view, SheetModel2 sheet, Vector ranges) {
        this.mode = 1;
        this.context = view;
        this.sheet = sheet;
        this.ranges = ranges;
    }

    /** Writes into the given sheet of the given book, from its selection on. */
    public void bind(SpreadsheetView view, SheetModel2 sheet) {
        this.context = view;
        this.sheet = sheet;
        this.ranges = sheet != null && sheet.getSelectedRanges() != null
                ? new Vector(Arrays.asList(sheet.getSelectedRanges())) : null;
        CellAddress first = firstRange();
        targetRow = first != null ? first.getStartRow() : 0;
        targetCol = first != null ? first.getStartColumn() : 0;
    }

    public SpreadsheetView getContext() {
        return context;
    }

    /** Binds a file import to the workbook in front: it writes into that book's active sheet. */
    public void openSheetFile(AppContext2 app) {
        SpreadsheetView book = app.getWorkbook();
        if (book != null) {
            bind(book, book.getActiveSheet());
        }
    }

    // ---------------------------------------------------------------- the source

    /** Reads a text file in the given encoding; false (with a message) when it can't be read. */
    public boolean loadTextContent(String path, String encoding) {
        try {
            File file = new File(path);
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int n = 0;
                while (n < bytes.length) {
                    int r = in.read(bytes, n, bytes.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
            } finally {
                in.close();
            }
            String text = new String(bytes, Charset.forName(encoding));
            if (text.length() > 0 && text.charAt(0) == '\ufeff') {
                text = text.substring(1);
            }
            data = bytes;
            charset = encoding;
            sourcePath = path;
            setText(text.replace("\r\n", "\n").replace('\r', '\n'));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            MessageBox.show("w10130");
            return false;
        }
    }

    /** The bytes of the file read, as they were. */
    public byte[] getData() {
        return data;
    }

    public String getCharset() {
        return charset;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /** Asks for a text file and reads it in the platform encoding; false when none is read. */
    public boolean importFromFile() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        return loadTextContent(chooser.getSelectedFile().getPath(), Charset.defaultCharset().name());
    }

    /** The source lines, joined by line breaks. */
    public String getFullText() {
        return fullText;
    }

    /** Where each source line starts in the full text. */
    public Long[] getLineOffsets() {
        return lineOffsets;
    }

    /** The texts of the source cells last read by {@link #loadCellValues}. */
    public String[] getCachedValues() {
        return cachedValues;
    }

    /** Takes the texts of rows fromRow..toRow of a column of the sheet as the source lines. */
    public void loadTextBuffer(int fromRow, int toRow, int col) {
        StringBuilder text = new StringBuilder();
        for (int row = fromRow; row <= toRow; row++) {
            if (row > fromRow) {
                text.append('\n');
            }
            text.append(cellText(row, col).replace('\n', ' '));
        }
        setText(text.toString());
    }

    /** Reads the texts of rows fromRow..toRow of a column of the sheet into the cache. */
    public void loadCellValues(int fromRow, int toRow, int col) {
        cachedValues = new String[Math.max(0, toRow - fromRow + 1)];
        for (int i = 0; i < cachedValues.length; i++) {
            cachedValues[i] = cellText(fromRow + i, col);
        }
    }

    private void setText(String text) {
        fullText = text;
        ArrayList offsets = new ArrayList();
        offsets.add(Long.valueOf(0));
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
            offsets.add(Long.valueOf(i + 1));
        }
        lineOffsets = (Long[]) offsets.toArray(new Long[offsets.size()]);
    }

    private String line(int index) {
        if (index < 0 || index >= lineOffsets.length) {
            return null;
        }
        int start = lineOffsets[index].intValue();
        int end = index + 1 < lineOffsets.length ? lineOffsets[index + 1].intValue() - 1 : fullText.length();
        return fullText.substring(start, Math.max(start, end));
    }

    // ---------------------------------------------------------------- the selected column

    /** 0 for a file import (no source selection), 1 for a sheet column. */
    public int getImportMode() {
        return mode == 0 ? 0 : 1;
    }

    /** Whether the selection is one column wide; says so when not. */
    public boolean checkSingleColumn() {
        CellAddress r = firstRange();
        if (r == null || ranges.size() != 1 || r.getStartColumn() != r.getEndColumn()) {
            MessageBox.show("w20009");
            return false;
        }
        return true;
    }

    /** Whether the selected cells hold no value. */
    public boolean isRangeEmpty() {
        CellAddress r = firstRange();
        return r == null || isBlankRegion(r.getStartRow(), r.getStartColumn(), Math.min(r.getEndRow(), sheet.getRowCount()),
                r.getEndColumn());
    }

    public int findFirstRow() {
        CellAddress r = firstRange();
        return r == null ? 0 : r.getStartRow();
    }

    public int findFirstColumn() {
        CellAddress r = firstRange();
        return r == null ? 0 : r.getStartColumn();
    }

    public int getEndRow() {
        CellAddress r = firstRange();
        return r == null ? 0 : Math.min(r.getEndRow(), sheet.getRowCount());
    }

    public int getEndCol() {
        CellAddress r = firstRange();
        return r == null ? 0 : r.getEndColumn();
    }

    /** The last row from firstRow to endRow whose cell in the column holds a value (firstRow when none does). */
    public int findLastRow(int firstRow, int endRow, int col) {
        for (int row = endRow; row > firstRow; row--) {
            if (cellText(row, col).length() > 0) {
                return row;
            }
        }
        return firstRow;
    }

    // ---------------------------------------------------------------- the target

    public int getTargetRow() {
        return targetRow;
    }

    public int getTargetCol() {
        return targetCol;
    }

    /** A cell address as the dialog shows it ("$B$3"). */
    public String formatCellAddress(int row, int col) {
        return "$" + SheetUtils.getColumnName(col) + "$" + (row + 1);
    }

    /**
     * Takes the given address as the target unless it falls inside the source column rows
     * startRow..endRow of column col (it says so then, and answers false).
     */
    public boolean checkCellNotInRange(CellAddress target, int startRow, int col, int endRow) {
        if (target == null) {
            return false;
        }
        int row = target.getStartRow();
        int column = target.getStartColumn();
        if (column == col && row > startRow && row <= endRow) {
            MessageBox.show("w20009");
            return false;
        }
        targetRow = row;
        targetCol = column;
        return true;
    }

    /** Whether the cells may be written; says so when the sheet is protected. */
    public boolean canEditRange(int row, int col, int lastRow, int lastCol) {
        if (sheet != null && sheet.isShapeSelected()) {
            MessageBox.show("w10013");
            return false;
        }
        return true;
    }

    /** Asks the user to go on after a warning; true when they agree. */
    public boolean isWarningAccepted(String key) {
        return MessageBox.prompt(key) == 0;
    }

    /** Whether no cell of the range holds a value. */
    public boolean isBlankRegion(int row, int col, int lastRow, int lastCol) {
        for (int r = row; r <= lastRow; r++) {
            for (int c = col; c <= lastCol; c++) {
                if (sheet.getCellValue(r, c, false) != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether a drawing object stands on a cell of the range. */
    public boolean hasEmbeddedObjects(int row, int col, int lastRow, int lastCol) {
        for (int r = row; r <= lastRow; r++) {
            for (int c = col; c <= lastCol; c++) {
                if (sheet.getShapeAt(r, c) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearCellRange(int row, int col, int lastRow, int lastCol) {
        for (int r = row; r <= lastRow; r++) {
            for (int c = col; c <= lastCol; c++) {
                sheet.setCellValue(r, c, null);
            }
        }
    }

    // ---------------------------------------------------------------- splitting

    public void setDecimalSeparator(char c) {
        decimalSeparator = c;
    }

    public void setThousandsSeparator(char c) {
        thousandsSeparator = c;
    }

    /** Whether the fields of a fixed width split lose their surrounding spaces. */
    public void setTrimValues(boolean trim) {
        trimValues = trim;
    }

    /** The delimiter chosen as "other". */
    public void setSeparatorChar(char c) {
        separatorChar = c;
    }

    /**
     * Splits rowCount source lines, from line startLine on, into columns and writes them from
     * (targetRow, targetCol): by the delimiters flags marks (flags[5]: a run of delimiters counts
     * as one; quotes per separatorMode) or, without byDelimiter, at the breakMarks (1 after a
     * character ends a column). A column of type 3 is left out, one of type 1 stays text, the
     * others become numbers where they read as numbers. For a column source the lines are those
     * of the column rows readRow on.
     */
    public void splitTextColumns(boolean byDelimiter, int rowCount, int columnCount, int[] columnTypes, int targetRow,
            int targetCol, int[] breakMarks, int startLine, boolean offsetMode, boolean[] flags, int separatorMode,
            TextWrapper settings) {
        if (sheet == null && context != null) {
            sheet = context.getActiveSheet();
        }
        if (!offsetMode && mode != 0) {
            loadTextBuffer(readRow, readCol, readSheet);
            startLine = 0;
        }
        for (int i = 0; i < rowCount; i++) {
            String text = line(startLine + i);
            if (text == null) {
                break;
            }
            String[] fields = byDelimiter ? splitDelimited(text, flags, separatorMode) : splitFixed(text, breakMarks);
            int col = targetCol;
            for (int f = 0; f < fields.length && (columnCount <= 0 || f < columnCount); f++) {
                int type = columnTypes != null && f < columnTypes.length ? columnTypes[f] : 0;
                if (type == TYPE_SKIP) {
                    continue;
                }
                String value = trimValues ? fields[f].trim() : fields[f];
                sheet.setCellValue(targetRow + i, col++, value.length() == 0 ? null : convert(value, type));
            }
        }
    }

    private String[] splitDelimited(String text, boolean[] flags, int separatorMode) {
        ArrayList out = new ArrayList();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        boolean prevDelimiter = false;
        boolean merge = flags != null && flags.length > 5 && flags[5];
        for (int x = 0; x < text.length(); x++) {
            char ch = text.charAt(x);
            if (TextFileUtils.isQuoteChar(separatorMode, ch) && (inQuotes || field.length() == 0)) {
                inQuotes = !inQuotes;
                continue;
            }
            if (!inQuotes && flags != null && TextFileUtils.isDelimiter(flags, ch, separatorChar)) {
                if (!(prevDelimiter && merge)) {
                    out.add(field.toString());
                    field.setLength(0);
                }
                prevDelimiter = true;
                continue;
            }
            prevDelimiter = false;
            field.append(ch);
        }
        out.add(field.toString());
        return (String[]) out.toArray(new String[out.size()]);
    }

    private static String[] splitFixed(String text, int[] breakMarks) {
        ArrayList out = new ArrayList();
        int start = 0;
        for (int i = 0; breakMarks != null && i < breakMarks.length && i < text.length(); i++) {
            if (breakMarks[i] == 1) {
                out.add(text.substring(start, i + 1));
                start = i + 1;
            }
        }
        out.add(start < text.length() ? text.substring(start) : "");
        return (String[]) out.toArray(new String[out.size()]);
    }

    /** A field as the value written: text for type 1 and for what reads as no number, else the number. */
    private Object convert(String value, int type) {
        if (type == TYPE_TEXT) {
            return value;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == thousandsSeparator) {
                continue;
            }
            digits.append(ch == decimalSeparator ? '.' : ch);
        }
        try {
            return Double.valueOf(digits.toString().trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }

    // ---------------------------------------------------------------- helpers

    private CellAddress firstRange() {
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        emo.doors.CellRange r = (emo.doors.CellRange) ranges.get(0);
        return new CellAddress(0, 0, r.getStartRow(), Math.max(r.getEndRow(), r.getStartRow()), r.getStartColumn(),
                Math.max(r.getEndColumn(), r.getStartColumn()), "", "");
    }

    private String cellText(int row, int col) {
        Object value = sheet.getCellValue(row, col, false);
        return value == null ? "" : SheetUtils.toDisplayString(sheet.getSpreadsheetView(), value, sheet.getCellStyle(row, col));
    }
}
