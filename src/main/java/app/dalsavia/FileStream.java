package app.dalsavia;

import emo.system.ErrorLog;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * 文件记录流
 * <p>
 * A record store on a file. Writes gather in the buffer (position bytes, due at file offset
 * offset) and go to the file on flush or when the buffer is full; reads go through a separate
 * 8 KB read block, and listeners are told each time a block is read from the file. Reading past
 * the end sets ended and gives -1.
 */
class FileStream extends DataStream {

    private final RandomAccessFile file;

    private final byte[] readBlock = new byte[8192];

    /** File offset of readBlock[0]. */
    private long readStart;

    /** Bytes held in readBlock. */
    private int readCount;

    /** Next byte of readBlock to read. */
    private int readIndex;

    /**
     * Opens the file in the RandomAccessFile mode given ("r" or "rw").
     */
    protected FileStream(File path, String mode) throws FileNotFoundException {
        this.file = new RandomAccessFile(path, mode);
        this.buffer = ByteBuffer.allocate(8192);
        this.bufferLength = (int) path.length();
    }

    /**
     * Fills the read block from the read position; false at the end of the file.
     */
    private boolean fillBlock() throws IOException {
        flush();
        this.readStart += this.readIndex;
        this.readIndex = 0;
        this.readCount = 0;
        this.file.seek(this.readStart);
        int n = this.file.read(this.readBlock, 0, this.readBlock.length);
        if (n <= 0) {
            this.ended = true;
            return false;
        }
        this.readCount = n;
        fireListeners();
        return true;
    }

    /** Drops the read block, keeping the read position. */
    private void dropBlock() {
        this.readStart += this.readIndex;
        this.readIndex = 0;
        this.readCount = 0;
    }

    private void grow(long end) {
        if (end > this.bufferLength) {
            this.bufferLength = (int) end;
        }
    }

    @Override
    public byte readByte() throws IOException {
        if (this.readIndex >= this.readCount && !fillBlock()) {
            return -1;
        }
        this.flags = this.readBlock[this.readIndex++];
        return this.flags;
    }

    @Override
    public long readLong() throws IOException {
        long high = readInt() & 0xFFFFFFFFL;
        long low = readInt() & 0xFFFFFFFFL;
        return (high << 32) + low;
    }

    /**
     * Copies as many bytes as remain, up to len; -1 when nothing remains.
     */
    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        int done = 0;
        while (done < len) {
            if (this.readIndex >= this.readCount && !fillBlock()) {
                break;
            }
            int count = Math.min(len - done, this.readCount - this.readIndex);
            System.arraycopy(this.readBlock, this.readIndex, bytes, off + done, count);
            this.readIndex += count;
            done += count;
        }
        return done == 0 && len > 0 ? -1 : done;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    /**
     * One read straight from the file at the read position; may give fewer than len bytes.
     */
    @Override
    public int readRange(byte[] bytes, int off, int len) throws IOException {
        flush();
        dropBlock();
        this.file.seek(this.readStart);
        int n = this.file.read(bytes, off, len);
        if (n > 0) {
            this.readStart += n;
        } else {
            this.ended = true;
        }
        return n;
    }

    /**
     * Fills the whole array or throws EOFException.
     */
    @Override
    public void readFully(byte[] bytes) throws IOException {
        if (read(bytes, 0, bytes.length) < bytes.length && bytes.length > 0) {
            throw new EOFException();
        }
    }

    /** Reads one byte straight from the file; EOFException at the end. */
    @Override
    public byte readByteValue() throws IOException {
        flush();
        dropBlock();
        this.file.seek(this.readStart);
        byte value = this.file.readByte();
        this.readStart++;
        return value;
    }

    /** Reads a big-endian int straight from the file; EOFException at the end. */
    @Override
    public int readIntValue() throws IOException {
        flush();
        dropBlock();
        this.file.seek(this.readStart);
        int value = this.file.readInt();
        this.readStart += 4;
        return value;
    }

    @Override
    public void skipBytes(int count) throws IOException {
        if (count > 0) {
            seek(getPosition() + count);
        }
    }

    /**
     * Moves the read position forward to target; EOFException when the file ends before it.
     */
    @Override
    public void skipTo(long target) throws IOException {
        long position = getPosition();
        if (target <= position) {
            return;
        }
        if (target > getSize()) {
            seek(getSize());
            throw new EOFException();
        }
        seek(target);
    }

    @Override
    public void writeByte(byte value) throws IOException {
        ensureRoom(1);
        this.buffer.put(this.position++, value);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        if (len <= 0) {
            return;
        }
        if (len >= this.buffer.capacity()) {
            writeRaw(bytes, off, len);
            return;
        }
        ensureRoom(len);
        this.buffer.position(this.position);
        this.buffer.put(bytes, off, len);
        this.buffer.position(0);
        this.position += len;
    }

    /** Writes straight to the file at the write position, past the buffer. */
    @Override
    public void writeRaw(byte[] bytes, int off, int len) throws IOException {
        flush();
        this.file.seek(this.offset);
        this.file.write(bytes, off, len);
        this.offset += len;
        grow(this.offset);
        dropBlock();
    }

    @Override
    public void writeRawByte(byte value) throws IOException {
        flush();
        this.file.seek(this.offset);
        this.file.write(value);
        this.offset++;
        grow(this.offset);
        dropBlock();
    }

    @Override
    public void writeIntAt(int value, long at) throws IOException {
        flush();
        this.file.seek(at);
        this.file.writeInt(value);
        grow(at + 4);
        dropBlock();
    }

    @Override
    public void writeLongAt(long value, long at) throws IOException {
        flush();
        this.file.seek(at);
        this.file.writeLong(value);
        grow(at + 8);
        dropBlock();
    }

    /**
     * Sends the buffer to the file when count more bytes would not fit, and makes the buffer
     * larger when count alone exceeds it.
     */
    @Override
    public void ensureRoom(int count) throws IOException {
        if (this.buffer == null) {
            this.buffer = ByteBuffer.allocate(Math.max(8192, count));
        }
        if (this.position + count > this.buffer.capacity()) {
            flush();
            if (count > this.buffer.capacity()) {
                this.buffer = ByteBuffer.allocate(count);
            }
        }
    }

    /** Lengthens the file to at least capacity bytes. */
    @Override
    public void ensureCapacity(long capacity) throws IOException {
        flush();
        if (capacity > this.file.length()) {
            this.file.setLength(capacity);
            grow(capacity);
        }
    }

    @Override
    public long getCapacity() throws IOException {
        return this.buffer != null ? this.buffer.capacity() : Integer.MAX_VALUE;
    }

    /** Moves the read position. */
    @Override
    public void seek(long newPosition) throws IOException {
        if (newPosition < 0) {
            throw new IllegalArgumentException();
        }
        if (newPosition >= this.readStart && newPosition <= this.readStart + this.readCount) {
            this.readIndex = (int) (newPosition - this.readStart);
        } else {
            this.readStart = newPosition;
            this.readIndex = 0;
            this.readCount = 0;
        }
        this.ended = false;
    }

    /** Moves the write position; what the buffer holds goes to the file first. */
    @Override
    public void setPosition(long newPosition) throws IOException {
        if (newPosition < 0) {
            throw new IllegalArgumentException();
        }
        flush();
        this.offset = newPosition;
    }

    /** The read position. */
    @Override
    public long getPosition() throws IOException {
        return this.readStart + this.readIndex;
    }

    /** The file's length, with what the buffer still holds. */
    @Override
    public long getSize() throws IOException {
        return Math.max(this.file.length(), this.offset + this.position);
    }

    @Override
    public void setLength(long length) throws IOException {
        flush();
        this.file.setLength(length);
        this.bufferLength = (int) length;
        if (this.offset > length) {
            this.offset = length;
        }
        dropBlock();
    }

    /** The write position: where the next byte written goes. */
    @Override
    public long getTotal() throws IOException {
        return this.offset + this.position;
    }

    /** Writes what the buffer holds at the write position and empties the buffer. */
    @Override
    public void flush() throws IOException {
        if (this.position > 0 && this.buffer != null) {
            this.file.seek(this.offset);
            this.file.write(this.buffer.array(), 0, this.position);
            this.offset += this.position;
            this.position = 0;
            grow(this.offset);
            dropBlock();
        }
    }

    /**
     * Rewinds both positions; what the buffer holds goes to the file first.
     */
    @Override
    public void reset() {
        try {
            flush();
        } catch (IOException e) {
            ErrorLog.log(e);
        }
        super.reset();
        this.readStart = 0;
        this.readIndex = 0;
        this.readCount = 0;
        this.ended = false;
    }

    /**
     * Sends what the buffer holds to the file, then readies the buffer for writing from the start
     * of the file.
     */
    @Override
    public void prepareWrite() {
        try {
            flush();
        } catch (IOException e) {
            ErrorLog.log(e);
        }
        super.prepareWrite();
    }

    /**
     * Sends what the buffer holds to the file before the buffer goes.
     */
    @Override
    public void releaseBuffer() {
        try {
            flush();
        } catch (IOException e) {
            ErrorLog.log(e);
        }
        super.releaseBuffer();
    }

    /**
     * The whole file, with what the buffer still holds; empty when the file cannot be read.
     */
    @Override
    public byte[] toByteArray() {
        try {
            flush();
            byte[] bytes = new byte[(int) this.file.length()];
            this.file.seek(0);
            this.file.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            ErrorLog.log(e);
            return new byte[0];
        }
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            this.file.close();
        }
    }

    @Override
    public RandomAccessFile getFile() {
        return this.file;
    }
}
