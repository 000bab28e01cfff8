package app.dalsavia;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;

import java.io.IOException;

/**
 * Writes an item to a RecordStream and reads it back. readFrom, readRange, readRangeAt and
 * readCellRange each return the item read; writeTo, readIndexed, readTail and readEnd write to the
 * stream.
 */
public interface RecordItem {
    void readTail(RecordStream stream) throws IOException;

    void readEnd(RecordStream stream) throws IOException;

    int getCount();

    DoorData lookupStyle(Document2 document);

    DoorData lookupStyleAt(Document2 document, int i);

    void readIndexed(RecordStream stream, int i) throws IOException;

    void writeTo(RecordStream stream) throws IOException;

    RecordItem readRange(RecordStream stream, SheetModel2 sheet, int rowIndex, int colIndex) throws IOException;

    RecordItem readFrom(RecordStream stream) throws IOException;

    RecordItem readCellRange(RecordStream stream, SheetModel2 sheet, int colIndex) throws IOException;

    RecordItem readRangeAt(RecordStream stream, SheetModel2 sheet, int rowIndex, int rowType) throws IOException;

    int getType();

    int getFlags();
}
