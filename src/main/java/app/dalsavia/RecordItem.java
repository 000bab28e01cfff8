package app.dalsavia;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;

import java.io.IOException;

/**
 * Writes an item to a RecordStream. beginCell, beginChild, beginColumn and beginRow each return a
 * RecordItem for the nested level. writeStart, endObject and finishObject also write to the
 * stream.
 */
public interface RecordItem {
    void endObject(RecordStream stream) throws IOException;

    void finishObject(RecordStream stream) throws IOException;

    int getColumnCount();

    DoorData getStyle(Document2 document);

    DoorData getStyleAt(Document2 document, int i);

    void writeIndex(RecordStream stream, int i) throws IOException;

    void writeStart(RecordStream stream) throws IOException;

    RecordItem beginCell(RecordStream stream, SheetModel2 sheet, int rowIndex, int colIndex) throws IOException;

    RecordItem beginChild(RecordStream stream) throws IOException;

    RecordItem beginColumn(RecordStream stream, SheetModel2 sheet, int colIndex) throws IOException;

    RecordItem beginRow(RecordStream stream, SheetModel2 sheet, int rowIndex, int rowType) throws IOException;

    int getRowCount();

    int getSize();
}
