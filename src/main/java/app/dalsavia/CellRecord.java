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
     * spanRows and spanCols come from setSpan; beginRow overwrites spanCols from the stream.
     */
    protected int spanRows;
    protected int spanCols;

    protected int xfIndex;
    protected int row;
    protected int col;
    protected CellData cell;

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
        this.xfIndex = xfIndex;
        this.row = row;
        this.col = col;
        this.cell = cell;
    }

    public void bind(Document2 document2) {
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
        this.xfIndex = xfIndex;
        this.row = row;
        this.col = col;
        this.cell = cell;
    }

    @Override
    public void writeStart(RecordStream recordStream) throws IOException {
        writeIndex(recordStream, -1);
    }

    /**
     * Writes style index, row and column as ints, then the cell. Version -1 takes the unversioned
     * codec path. readFromAt must read the same fields in the same order with the same version.
     */
    @Override
    public void writeIndex(RecordStream recordStream, int version) throws IOException {
        recordStream.writeInt(xfIndex);
        recordStream.writeInt(row);
        recordStream.writeInt(col);
        if (version == -1) {
            DocObjectCodec.instance.save(cell, recordStream, this);
        } else {
            DocObjectCodec.instance.saveObject(cell, recordStream, this, version);
        }
    }

    @Override
    public RecordItem beginChild(RecordStream recordStream) throws IOException {
        return readFromAt(recordStream, -1);
    }

    /**
     * Mirror of writeIndex; version -1 selects the unversioned read.
     */
    public RecordItem readFromAt(RecordStream recordStream, int version) throws IOException {
        xfIndex = recordStream.readInt();
        row = recordStream.readInt();
        col = recordStream.readInt();

        if (version == -1) {
            cell = (CellData) DocObjectCodec.instance.read(recordStream, this);
        } else {
            cell = (CellData) DocObjectCodec.instance.readObject(recordStream, this, version);
        }
        return this;
    }

    /**
     * Row and column in the stream are 1-based. They are stored as read, and only the cell lookup
     * uses 0-based indices.
     */
    @Override
    public RecordItem beginColumn(RecordStream recordStream, SheetModel2 sheetModel2, int xfIndex) throws IOException {
        this.xfIndex = xfIndex;
        row = recordStream.readInt();
        col = recordStream.readInt();

        cell = sheetModel2.getCellObject(row - 1, col - 1);
        return this;
    }

    @Override
    public void endObject(RecordStream recordStream) throws IOException {
        recordStream.writeInt(col);
    }

    /**
     * Reads only the column, pairing with endObject, which writes only the column. Row is stored
     * 0-based here, unlike in beginColumn.
     */
    @Override
    public RecordItem beginCell(RecordStream recordStream, SheetModel2 sheetModel2, int xfIndex, int rowNumber) throws IOException {
        this.xfIndex = xfIndex;
        row = rowNumber - 1;
        col = recordStream.readInt();

        cell = sheetModel2.getCellObject(rowNumber - 1, col - 1);
        return this;
    }

    /**
     * Reads the column and then the span, the order finishObject writes them.
     */
    @Override
    public RecordItem beginRow(RecordStream recordStream, SheetModel2 sheetModel2, int xfIndex, int row) throws IOException {
        this.xfIndex = xfIndex;
        this.row = row;
        col = recordStream.readInt();
        spanCols = recordStream.readInt();

        cell = sheetModel2.getCellObject(this.row - 1, spanCols - 1);
        return this;
    }

    @Override
    public void finishObject(RecordStream recordStream) throws IOException {
        recordStream.writeInt(col);
        recordStream.writeInt(spanCols);
    }

    public void setSpan(int spanRows, int spanCols) {
        this.spanRows = spanRows;
        this.spanCols = spanCols;
    }

    @Override
    public DoorData getStyle(Document2 document2) {
        return getStyleAt(document2, -1);
    }

    /**
     * sheetIndex -1 means the active sheet. Returns null for a null document or a missing sheet
     * view.
     */
    @Override
    public DoorData getStyleAt(Document2 document2, int sheetIndex) {
        if (document2 == null) {
            return null;
        }
        SpreadsheetView sheetView = null;
        if (sheetIndex == -1) {
            sheetView = document2.getActiveSheet();
        } else {
            sheetView = (SpreadsheetView) document2.getSheetList().get(sheetIndex);
        }
        return sheetView != null ? sheetView.getDoorData(xfIndex) : null;
    }

    @Override
    public int getSize() {
        return xfIndex;
    }

    @Override
    public int getRowCount() {
        return row;
    }

    @Override
    public int getColumnCount() {
        return col;
    }
}
