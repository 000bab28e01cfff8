/*
 * Represents one spreadsheet cell as an index, a row, a column and a CellData value, and moves it
 * to and from a RecordStream. Full records go through writeTo/readIndexed and readFrom/readFromAt,
 * which write or read the three ints and then hand the value to DocObjectCodec. Compact records
 * store only the column (readTail/readRange) or the column plus endColumn (readEnd/readRangeAt).
 * In the compact forms the caller supplies the index and row, and the value is fetched from the
 * SheetModel2 instead of the stream. lookupStyle resolves the stored index to DoorData on a sheet.
 */
package app.dalsavia;

import java.io.IOException;

import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

/**
 * 单元格数据
 */
class CellRecord implements RecordItem {

    /**
     * endRow and endColumn come from setSpan; readRangeAt overwrites endColumn from the stream.
     */
    protected int endRow;
    protected int endColumn;

    /**
     * Holds the constructor's xfIndex, not a sheet position; it is written first, returned by
     * getFlags and used as the key for getDoorData in lookupStyleAt.
     */
    protected int sheetIndex;
    protected int startRow;
    protected int startColumn;
    protected CellData value;

    /**
     * 创建一个空的单元格数据对象
     */
    protected CellRecord() {
    }

    /**
     * 以指定数据构造一个单元格数据对象
     *
     * @param xfIndex 单元格样式索引
     * @param row     所在单元格的行号
     * @param col     所在单元格的列号
     * @param cell    单元格数据
     */
    protected CellRecord(int xfIndex, int row, int col, CellData cell) {
        this.sheetIndex = xfIndex;
        this.startRow = row;
        this.startColumn = col;
        this.value = cell;
    }

    public void setDocument(Document2 document2) {
        // empty
    }

    /**
     * 设置单元格数据
     *
     * @param xfIndex 单元格样式索引
     * @param row     所在单元格的行号
     * @param col     所在单元格的列号
     * @param cell    单元格数据
     */
    public void setFields(int xfIndex, int row, int col, CellData cell) {
        this.sheetIndex = xfIndex;
        this.startRow = row;
        this.startColumn = col;
        this.value = cell;
    }

    @Override
    public void writeTo(RecordStream recordStream) throws IOException {
        // Version -1 makes readIndexed use the codec's unversioned save.
        readIndexed(recordStream, -1);
    }

    @Override
    public void readIndexed(RecordStream recordStream, int version) throws IOException {
        // The field order here must match readFromAt exactly, since the reader assigns the ints by
        // position in the stream.
        recordStream.writeInt(sheetIndex);
        recordStream.writeInt(startRow);
        recordStream.writeInt(startColumn);
        if (version == -1) {
            DocObjectCodec.instance.save(value, recordStream, this);
        } else {
            DocObjectCodec.instance.saveObject(value, recordStream, this, version);
        }
    }

    @Override
    public RecordItem readFrom(RecordStream recordStream) throws IOException {
        return readFromAt(recordStream, -1);
    }

    /**
     * Mirror of readIndexed; version -1 selects the unversioned read.
     */
    public RecordItem readFromAt(RecordStream recordStream, int version) throws IOException {
        sheetIndex = recordStream.readInt();
        startRow = recordStream.readInt();
        startColumn = recordStream.readInt();

        if (version == -1) {
            value = (CellData) DocObjectCodec.instance.read(recordStream, this);
        } else {
            value = (CellData) DocObjectCodec.instance.readObject(recordStream, this, version);
        }
        return this;
    }

    @Override
    public RecordItem readCellRange(RecordStream recordStream, SheetModel2 sheetModel2, int xfIndex) throws IOException {
        // Only row and column come from the stream and they are 1-based there, so a stored row 3,
        // column 2 fetches getCellObject(2, 1).
        this.sheetIndex = xfIndex;
        startRow = recordStream.readInt();
        startColumn = recordStream.readInt();

        value = sheetModel2.getCellObject(startRow - 1, startColumn - 1);
        return this;
    }

    @Override
    public void readTail(RecordStream recordStream) throws IOException {
        // Writes the column alone, so whoever reads it back must pass the row and index to
        // readRange.
        recordStream.writeInt(startColumn);
    }

    /**
     * Reads only the column, pairing with readTail, which writes only the column. Row is stored
     * 0-based here, unlike in readCellRange.
     */
    @Override
    public RecordItem readRange(RecordStream recordStream, SheetModel2 sheetModel2, int xfIndex, int rowNumber) throws IOException {
        this.sheetIndex = xfIndex;
        startRow = rowNumber - 1;
        startColumn = recordStream.readInt();

        // For rowNumber 5 and a stored column 3, startRow becomes 4 and the cell is read from (4,
        // 2).
        value = sheetModel2.getCellObject(rowNumber - 1, startColumn - 1);
        return this;
    }

    /**
     * Reads the column and then the span, the order readEnd writes them.
     */
    @Override
    public RecordItem readRangeAt(RecordStream recordStream, SheetModel2 sheetModel2, int xfIndex, int row) throws IOException {
        this.sheetIndex = xfIndex;
        this.startRow = row;
        startColumn = recordStream.readInt();
        endColumn = recordStream.readInt();

        value = sheetModel2.getCellObject(this.startRow - 1, endColumn - 1);
        return this;
    }

    @Override
    public void readEnd(RecordStream recordStream) throws IOException {
        // endRow is never written; endColumn is whatever setSpan or readRangeAt last set.
        recordStream.writeInt(startColumn);
        recordStream.writeInt(endColumn);
    }

    public void setSpan(int spanRows, int spanCols) {
        this.endRow = spanRows;
        this.endColumn = spanCols;
    }

    @Override
    public DoorData lookupStyle(Document2 document2) {
        return lookupStyleAt(document2, -1);
    }

    @Override
    public DoorData lookupStyleAt(Document2 document2, int sheetIndex) {
        if (document2 == null) {
            return null;
        }
        SpreadsheetView sheetView = null;
        if (sheetIndex == -1) {
            sheetView = document2.getActiveSheet();
        } else {
            // The parameter picks the sheet, while the field this.sheetIndex picks the DoorData
            // inside that sheet.
            sheetView = (SpreadsheetView) document2.getSheetList().get(sheetIndex);
        }
        return sheetView != null ? sheetView.getDoorData(this.sheetIndex) : null;
    }

    @Override
    public int getFlags() {
        // getFlags, getType and getCount return the three int fields in the order they are written
        // to the stream.
        return sheetIndex;
    }

    @Override
    public int getType() {
        return startRow;
    }

    @Override
    public int getCount() {
        return startColumn;
    }
}
