/*
 * Exports the active sheet of a spreadsheet view as plain text. exportTo writes one line per row,
 * ending in CR LF, with the cells of a row joined by single spaces. appendCell turns one cell into
 * text, using either its display text or its value formatted by type. It stores that text per cell
 * object in writtenCells, so a cell object met again is written from the store. The store lasts
 * for one export and flushSession drops it.
 */
package app.export.biff;

import app.chart.data.ChartObject;
import app.attrs.RowSpanElement;
import app.drawing.reader.ObjectLayouter;
import app.core.io.Exporter;
import app.numfmt.FormatHelper;

import game.commonkit.DocumentFileKit;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class CellTextWriter implements Exporter {
    private AppContext2 context;
    private final char cellSeparator = ' ';
    private final String lineSeparator = "\r\n";
    /**
     * Text already written, keyed by cell object; exportTo creates a new one each time it runs.
     */
    private Hashtable writtenCells;
    private byte[] bytes;

    public CellTextWriter(AppContext2 appContext2, File file) {
        this.context = appContext2;
    }

    public void writeChunk(AppContext2 appContext2, int index) throws Exception {
    }

    public int getFormatId() {
        return 39;
    }

    @Override
    public byte[] getExportBytes() {
        return this.bytes;
    }

    @Override
    public boolean exportTo(Object obj, File file, String str) {
        // With more than one sheet the user is asked first, and an answer of 2 cancels; either way
        // only the active sheet is written.
        if (((SpreadsheetView) obj).getSheets().size() > 1 && MessageBox.prompt("w20045") == 2) {
            return false;
        }
        SheetModel2 sheet = ((SpreadsheetView) obj).getActiveSheet();
        if (sheet == null) {
            return false;
        }
        try {
            // The answer is read before anything is written; a nonzero answer sends the
            // document-changed notice after a successful write.
            boolean notify = MessageBox.showMessage("c51922", file.getName(), "") != 0;
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            // Truncating to zero keeps bytes of a longer earlier file from trailing the new text.
            randomAccessFile.setLength(0);
            boolean valueOnly = sheet.isValueOnly();
            StringBuffer stringBuffer = new StringBuffer();
            this.writtenCells = new Hashtable();
            int rowCount = sheet.getRowCount();
            int row = 0;
            // leading empty rows are written as blank lines
            while (row < rowCount && sheet.getLastColumnInRow(row) <= 0) {
                stringBuffer.append("\r\n");
                // getBytes uses the platform default charset, so non-ASCII text is encoded
                // according to the running system.
                randomAccessFile.write(stringBuffer.toString().getBytes());
                stringBuffer.setLength(0);
                row++;
            }
            int next = row;
            int firstColumn = sheet.getColumnCount();
            // the left-most used column of the remaining rows
            while (next < rowCount) {
                // Each row's first column minus one counts as its left-most used column, and the
                // smallest value becomes the start column; e.g. with 10 columns and rows starting
                // at 4 and 3, min(10,3)=3, then min(3,2)=2. A result of 0 or less ends the scan,
                // since no column lies further left.
                int min = Math.min(firstColumn, sheet.getFirstColumn(next) - 1);
                if (min <= 0) {
                    firstColumn = 0;
                    break;
                }
                next++;
                firstColumn = min;
            }
            int startColumn = firstColumn;
            for (int current = row; current < rowCount; current++) {
                int lastColumn = sheet.getLastColumnInRow(current);
                if (startColumn < lastColumn) {
                    for (int col = startColumn; col < lastColumn; col++) {
                        appendCell(current, col, sheet, stringBuffer, valueOnly);
                    }
                    if (stringBuffer.length() > 0) {
                        // Each appended cell ends in a separator, so the last one is removed to
                        // leave no trailing space.
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                }
                stringBuffer.append("\r\n");
                randomAccessFile.write(stringBuffer.toString().getBytes());
                stringBuffer.setLength(0);
            }
            randomAccessFile.close();
            if (notify) {
                DocumentFileKit.notifyDocumentChanged(this.context);
            }
            return true;
        } catch (Exception e2) {
            ObjectLayouter.logException(e2);
            return false;
        }
    }

    /**
     * Appends one cell's text plus a space. Empty positions give only the space, and a cell
     * holding a chart object appends nothing at all.
     */
    void appendCell(int row, int col, SheetModel2 model, StringBuffer buffer, boolean valueOnly) {
        CellData cellAt = model.getCellObject(row, col);
        if (cellAt == null) {
            buffer.append(' ');
            return;
        }
        model.loadColumn(col);
        String cachedValue = (String) this.writtenCells.get(cellAt);
        // A cell object already written in this export is taken from the store without being
        // formatted again.
        if (cachedValue != null) {
            buffer.append(cachedValue);
            buffer.append(' ');
            return;
        }
        Object content = cellAt.getContent();
        if (content instanceof SheetStorage) {
            SheetStorage storage = (SheetStorage) content;
            // In value-only mode the sheet's display text for the position is used and stored;
            // otherwise the stored value is unwrapped and handled by type below.
            if (valueOnly) {
                appendAndCache(cellAt, buffer, model.getDisplayText(storage, row, col));
                buffer.append(' ');
                return;
            }
            content = storage.getValue();
        }
        if (content != null) {
            String str = "";
            // Numbers go through the position's number format, so the file holds formatted text;
            // null content writes only the separator and is not stored.
            if (content instanceof Number) {
                str = FormatHelper.format(model, row, col).getText();
            } else if (content instanceof String) {
                str = content.toString();
            } else if (content instanceof ChartObject) {
                return;
            } else {
                if (content instanceof RowSpanElement) {
                    str = SheetUtils.getTrimmedText((RowSpanElement) content);
                } else {
                    str = content.toString();
                }
            }
            appendAndCache(cellAt, buffer, str);
        }
        buffer.append(' ');
    }

    private void appendAndCache(CellData cell, StringBuffer buffer, String text) {
        buffer.append(text);
        this.writtenCells.put(cell, text);
    }

    @Override
    public void flushSession() {
        // Drops the per-cell store; the next exportTo makes a new one.
        if (this.writtenCells != null) {
            this.writtenCells.clear();
            this.writtenCells = null;
        }
    }

    @Override
    public void startExport() {
    }

    @Override
    public void finishExport() {
    }
}
