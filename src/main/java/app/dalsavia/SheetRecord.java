package app.dalsavia;

import java.io.IOException;

/**
 * 文档参数记录
 * <p>
 * A keyed value stored in a record stream: the record type (7 for the document's own settings),
 * the key and the value. The stream form is the type and the key as ints, then the value through
 * DocObjectCodec.
 */
class SheetRecord {

    int type;

    int id;

    Object value;

    /**
     * Reads type, key and value; returns this record.
     */
    public SheetRecord readFrom(RecordStream stream) throws IOException {
        type = stream.readInt();
        id = stream.readInt();
        value = DocObjectCodec.instance.read(stream, null);
        return this;
    }

    /**
     * Reads type, key and value, the value in the stored form of the given version.
     */
    public SheetRecord readFromAt(RecordStream stream, int version) throws IOException {
        type = stream.readInt();
        id = stream.readInt();
        value = DocObjectCodec.instance.readObject(stream, null, version);
        return this;
    }
}
