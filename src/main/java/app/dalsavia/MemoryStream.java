/*
 * Implements DataStream over a growable heap ByteBuffer instead of a file. Reads use the
 * ByteBuffer's own position and stop at bufferLength. Writes use the separate position field and
 * grow the buffer, mostly in 8192-byte steps; getPosition reports the read position and getSize
 * the write position. toByteArray returns everything up to the larger of position and
 * markPosition. Methods that only make sense on a file throw IOException.
 */
package app.dalsavia;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * 记录流
 */
class MemoryStream extends DataStream {

    /**
     * Read threshold for readByte: it starts at 8192 and rises by 8192 each time it is crossed, so
     * listeners fire about once per 8 KB read.
     */
    private int chunkSize = 8 * 1024; // 8KB
    /**
     * 创建记录流
     */
    protected MemoryStream() {
        super();
        // 1KB = 1024 字节
        buffer = ByteBuffer.allocate(8 * 1024);
        resetBuffer();
        bufferLength = buffer.capacity();
    }

    /**
     * 创建记录流
     */
    protected MemoryStream(byte[] bytes) {
        super();
        // put leaves the buffer at its end, so resetBuffer rewinds it and reads start at byte 0;
        // position also becomes 0, so getSize reports 0 until something is written.
        buffer = ByteBuffer.allocate(bytes.length);
        buffer.put(bytes);
        resetBuffer();
        bufferLength = bytes.length;
    }


    private void resetBuffer() {
        buffer.position(0);
        offset = 0;
        position = 0;
        markPosition = 0;
    }

    public void throwEndOfFile() throws IOException {
        throw new EOFException();
    }

    @Override
    public void writeByte(byte value) throws IOException {
        // The absolute put leaves the read position alone. Growth happens as soon as position
        // reaches capacity, so the next byte always fits: the 8192nd byte of a fresh stream
        // triggers a new 16384-byte buffer holding the old bytes.
        buffer.put(position, value);
        position++;
        if (position == buffer.capacity()) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(buffer.capacity() + 8192);
            byteBuffer.put(buffer.array());
            buffer = byteBuffer;
            bufferLength = buffer.capacity();
        }
    }

    @Override
    public void flush() throws IOException {
    }

    @Override
    public long getPosition() throws IOException {
        return buffer.position();
    }


    @Override
    public long getSize() throws IOException {
        return position;
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        // Clips the request to what is left before bufferLength: with bufferLength 10, read
        // position 8 and len 5, count is 2; nothing left returns -1.
        int count = len + buffer.position() > bufferLength ? bufferLength - buffer.position() : len;
        if (count <= 0) {
            return -1;
        } else {
            this.buffer.get(bytes, off, count);
            return count;
        }
    }

    @Override
    public byte readByte() throws IOException {
        // 读取位置越过阈值时回调监听器，并把阈值后移 8192
        if (this.buffer.position() >= this.chunkSize) {
            fireListeners();
            this.chunkSize += 8192;
        }

        // The byte is also kept in flags. Reading past the buffer's limit throws ByteBuffer's
        // BufferUnderflowException rather than EOFException.
        flags = this.buffer.get();
        return flags;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return this.read(bytes, 0, bytes.length);
    }

    @Override
    public void readFully(byte[] bytes) throws IOException {
        throw new IOException("not file stream, don't call this method");
    }

    @Override
    public int readRange(byte[] bytes, int off, int len) throws IOException {
        return this.read(bytes, off, len);
    }

    @Override
    public void skipBytes(int count) throws IOException {
        throw new IOException("not file stream, don't call this method");
    }

    @Override
    public byte readByteValue() throws IOException {
        throw new IOException("not file stream, don't call this method");
    }

    @Override
    public void skipTo(long target) throws IOException {
        throw new IOException("not file stream, don't call this method");
    }

    @Override
    public int readIntValue() throws IOException {
        throw new IOException("not file stream, don't call this method");
    }

    @Override
    public void seek(long newPosition) throws IOException {
        if (newPosition < 0) {
            throw new IllegalArgumentException();
        }

        // Moves only the read position; ByteBuffer rejects a value beyond its limit with
        // IllegalArgumentException.
        this.buffer.position((int) newPosition);
        ended = false;
    }

    @Override
    public void setLength(long length) throws IOException {
        throw new IOException("not file stream, don't call this method");
    }

    @Override
    public void setPosition(long newPosition) throws IOException {
        if (newPosition < 0) {
            throw new IllegalArgumentException();
        } else {
            // When moving back from a farther point, markPosition keeps the highest write position
            // reached, so toByteArray still includes bytes past the new position: write 100 bytes,
            // setPosition(4), write an int, and the result is still 100 bytes long.
            if (position > newPosition && position > markPosition) {
                markPosition = position;
            }
            this.position = (int) newPosition;
        }

    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        // The test uses >=, so a write that would exactly fill the buffer also grows it; the new
        // buffer copies only the first position bytes.
        if (len + position >= buffer.capacity()) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(position + len + 8192);
            byteBuffer.put(buffer.array(), 0, position);
            buffer = byteBuffer;
            bufferLength = buffer.capacity();
        }
        // Setting the ByteBuffer's position here means every write also moves the read position to
        // just past the written bytes.
        buffer.position(position);
        buffer.put(bytes, off, len);
        position += len;
    }

    @Override
    public void writeRaw(byte[] bytes, int off, int len) throws IOException {
        throw new IOException("not file stream, don't call this method");
    }

    @Override
    public void ensureCapacity(long capacity) throws IOException {
        // Grows to exactly the requested size and never shrinks.
        if (capacity > buffer.capacity()) {
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) capacity);
            position = position > capacity ? (int) capacity : position;
            byteBuffer.put(buffer.array(), 0, position);
            buffer = byteBuffer;
            bufferLength = buffer.capacity();
        }
    }

    @Override
    public long getCapacity() throws IOException {
        return buffer != null ? buffer.capacity() : Integer.MAX_VALUE;
    }

    @Override
    public void ensureRoom(int count) throws IOException {
        if (position + count >= buffer.capacity()) {
            // Grows by the current position: capacity 8192, position 8000 and count 500 give a
            // 16192-byte buffer.
            int capacity = buffer.capacity() + position;
            ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
            byteBuffer.put(buffer.array(), 0, position);
            buffer = byteBuffer;
            bufferLength = buffer.capacity();
        }
    }

    @Override
    public void writeIntAt(int value, long at) throws IOException {
        // Writes big-endian at an absolute index without moving either position; all four bytes
        // must lie within getLength() or EOFException is thrown.
        if (at + 4 <= this.getLength()) {
            int index = (int) at;
            buffer.put(index++, (byte) ((value >>> 24) & 0xFF));
            buffer.put(index++, (byte) ((value >>> 16) & 0xFF));
            buffer.put(index++, (byte) ((value >>> 8) & 0xFF));
            buffer.put(index++, (byte) ((value >>> 0) & 0xFF));
        } else {
            throw new EOFException();
        }
    }

    @Override
    public void writeLongAt(long value, long at) throws IOException {
        if (at + 8 <= this.getLength()) {
            int i = (int) at;
            buffer.put(i++, (byte) ((value >>> 56) & 0xFF));
            buffer.put(i++, (byte) ((value >>> 48) & 0xFF));
            buffer.put(i++, (byte) ((value >>> 40) & 0xFF));
            buffer.put(i++, (byte) ((value >>> 32) & 0xFF));
            buffer.put(i++, (byte) ((value >>> 24) & 0xFF));
            buffer.put(i++, (byte) ((value >>> 16) & 0xFF));
            buffer.put(i++, (byte) ((value >>> 8) & 0xFF));
            buffer.put(i++, (byte) ((value >>> 0) & 0xFF));
        } else {
            throw new EOFException();
        }
    }

    @Override
    public void writeRawByte(byte value) throws IOException {
        throw new IOException("not file stream, don't call this method");
    }

    @Override
    public RandomAccessFile getFile() {
        return null;
    }

    @Override
    public void setData(byte[] bytes, int off, int len) {
        super.setData(bytes, off, len);
    }

    @Override
    public long readLong() throws IOException {
        throw new IOException("not file stream, don't call this method");
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public long getTotal() throws IOException {
        throw new IOException("not file stream, don't call this method");
    }

    @Override
    public byte[] toByteArray() {
        // When the length is 0 or reaches capacity, the backing array itself is returned, so later
        // writes show through it; otherwise a copy is made and the read position is left at len.
        int len = (int) Math.max(position, markPosition);
        if (len == 0 || len >= buffer.capacity()) {
            return buffer.array();
        }
        byte[] arr = ByteBuffer.allocate(len).array();
        buffer.position(0);
        buffer.get(arr, 0, len);
        return arr;
    }
}
