package app.dalsavia;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The byte store under a record stream: big-endian primitive and UTF reads and writes, a read
 * position and a write position, and raw access for stores that sit on a file. A store held in
 * memory refuses the file-only operations with an IOException.
 */
interface StreamBackend {

    boolean readBoolean() throws IOException;

    byte readByte() throws IOException;

    short readShort() throws IOException;

    int readUnsignedShort() throws IOException;

    char readChar() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    String readUTF() throws IOException;

    /** Reads up to len bytes into bytes at off; -1 when nothing remains. */
    int read(byte[] bytes, int off, int len) throws IOException;

    int read(byte[] bytes) throws IOException;

    int readRange(byte[] bytes, int off, int len) throws IOException;

    void readFully(byte[] bytes) throws IOException;

    byte readByteValue() throws IOException;

    int readIntValue() throws IOException;

    void skipBytes(int count) throws IOException;

    void skipTo(long target) throws IOException;

    void writeBoolean(boolean b) throws IOException;

    /** Writes one byte at the write position and moves it on. */
    void writeByte(byte value) throws IOException;

    /** Writes the low eight bits of v. */
    void writeByte(int v) throws IOException;

    void writeShort(int v) throws IOException;

    void writeChar(int v) throws IOException;

    void writeInt(int v) throws IOException;

    void writeLong(long v) throws IOException;

    void writeUTF(String str) throws IOException;

    void write(byte[] bytes, int off, int len) throws IOException;

    void writeRaw(byte[] bytes, int off, int len) throws IOException;

    void writeRawByte(byte value) throws IOException;

    /** Writes value at the given offset; neither position moves. */
    void writeIntAt(int value, long at) throws IOException;

    void writeLongAt(long value, long at) throws IOException;

    /** Makes room for count more bytes after the write position. */
    void ensureRoom(int count) throws IOException;

    /** Grows the store to at least capacity bytes. */
    void ensureCapacity(long capacity) throws IOException;

    long getCapacity() throws IOException;

    /** Moves the read position. */
    void seek(long newPosition) throws IOException;

    /** Moves the write position. */
    void setPosition(long newPosition) throws IOException;

    long getPosition() throws IOException;

    /** The bytes written so far. */
    long getSize() throws IOException;

    long getLength();

    void setLength(long length) throws IOException;

    long getTotal() throws IOException;

    void flush() throws IOException;

    void close() throws IOException;

    byte[] toByteArray();

    /** Rewinds both positions. */
    void reset();

    /** Readies the store for writing from the start. */
    void prepareWrite();

    /** Takes len bytes of data from off as the store's content. */
    void setData(byte[] data, int off, int len);

    boolean isEnded();

    void releaseBuffer();

    /** The file under the store, or null for a store held in memory. */
    RandomAccessFile getFile();

    /** Adds a listener told (with a null event) as reading passes each block of the store. */
    void addListener(ActionListener al);
}
