/*
 * Encodes and decodes big-endian primitives and length-prefixed modified UTF-8 strings, with every
 * single-byte read supplied by the subclass's readByte. prepareWrite allocates buffer when it is
 * null and rewinds both cursors. setData copies incoming bytes into a buffer that must already
 * exist, and close or releaseBuffer drop the buffer again. ActionListeners are kept in a Vector
 * created on first use, and fireListeners notifies them in insertion order.
 */
package app.dalsavia;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Big-endian primitive reads and writes over a subclass byte source. Multi-byte writes call
 * ensureRoom, then store with absolute put at this.position. The ByteBuffer's own position is
 * left alone, so this.position is the write cursor.
 */
abstract class DataStream implements StreamBackend {

    /**
     * Scratch copies of the bytes consumed by the multi-byte readers; they still hold those values
     * after each call returns.
     */
    int byte1;

    int byte2;

    int byte3;

    int byte4;

    byte flags;

    /**
     * Capacity is 8192 when prepareWrite allocates it, or the length passed to the last setData
     * call that had to grow it.
     */
    ByteBuffer buffer;
    /**
     * Created by the first addListener and set back to null by close.
     */
    private Vector listeners;

    long offset;

    int position;

    long page;

    boolean ended;

    /**
     * Byte count of the data last copied in by setData; writes leave it unchanged.
     */
    int bufferLength;

    int markPosition;

    @Override
    public boolean readBoolean() throws IOException {
        // Any nonzero byte reads as true, not only 1.
        this.byte1 = readByte();
        return this.byte1 != 0;
    }

    @Override
    public int readInt() throws IOException {
        this.byte1 = readByte();
        this.byte2 = readByte();
        this.byte3 = readByte();
        this.byte4 = readByte();
        // Only byte1 is left unmasked, so its sign lands in bit 31; the others are masked to drop
        // sign extension. Bytes FF FF FF FE give 0xFF000000 + 0xFF0000 + 0xFF00 + 0xFE = -2.
        return (this.byte1 << 24) + ((this.byte2 & 255) << 16) + ((this.byte3 & 255) << 8) + (this.byte4 & 255);
    }

    @Override
    public abstract byte readByte() throws IOException;

    @Override
    public short readShort() throws IOException {
        this.byte1 = readByte();
        this.byte2 = readByte();
        // Bytes 0x80 0x01: -128 << 8 is -32768, plus 1 gives -32767, and the short cast keeps that
        // sign.
        return (short) ((this.byte1 << 8) + (this.byte2 & 255));
    }

    @Override
    public int readUnsignedShort() throws IOException {
        // Both bytes are masked, so the result ranges from 0 to 65535; bytes FF FE give 65534,
        // which readUTF treats as the extended-length marker.
        this.byte1 = readByte() & 255;
        this.byte2 = readByte() & 255;
        return (this.byte1 << 8) + (this.byte2 << 0);
    }

    @Override
    public char readChar() throws IOException {
        this.byte1 = readByte();
        this.byte2 = readByte();
        // The high byte is not masked, but the char cast keeps only the low 16 bits, so bytes C3
        // A9 still give 0xC3A9.
        return (char) ((this.byte1 << 8) + (this.byte2 & 255));
    }

    @Override
    public final void writeBoolean(boolean b) throws IOException {
        writeByte(b ? (byte) 1 : (byte) 0);
    }

    @Override
    public final void writeByte(int v) throws IOException {
        // Keeps only the low 8 bits, so 300 is written as 44, then hands off to the byte overload.
        writeByte((byte) ((v >>> 0) & 255));
    }

    @Override
    public final void writeShort(int v) throws IOException {
        // Room for both bytes is requested once, before the cursor moves; the high byte is stored
        // first.
        ensureRoom(2);
        ByteBuffer byteBuffer = this.buffer;
        int i = this.position;
        this.position = i + 1;
        byteBuffer.put(i, (byte) ((v >>> 8) & 255));
        ByteBuffer byteBuffer2 = this.buffer;
        int i2 = this.position;
        this.position = i2 + 1;
        byteBuffer2.put(i2, (byte) ((v >>> 0) & 255));
    }

    @Override
    public final void writeChar(int v) throws IOException {
        // Same byte layout as writeShort: high byte, then low byte.
        ensureRoom(2);
        ByteBuffer byteBuffer = this.buffer;
        int i = this.position;
        this.position = i + 1;
        byteBuffer.put(i, (byte) ((v >>> 8) & 255));
        ByteBuffer byteBuffer2 = this.buffer;
        int i2 = this.position;
        this.position = i2 + 1;
        byteBuffer2.put(i2, (byte) ((v >>> 0) & 255));
    }

    @Override
    public void writeInt(int v) throws IOException {
        // 0x12345678 is stored as 12 34 56 78 from this.position onward, leaving the cursor four
        // bytes further on.
        ensureRoom(4);
        ByteBuffer byteBuffer = this.buffer;
        int i = this.position;
        this.position = i + 1;
        byteBuffer.put(i, (byte) ((v >>> 24) & 255));
        ByteBuffer byteBuffer2 = this.buffer;
        int i2 = this.position;
        this.position = i2 + 1;
        byteBuffer2.put(i2, (byte) ((v >>> 16) & 255));
        ByteBuffer byteBuffer3 = this.buffer;
        int i3 = this.position;
        this.position = i3 + 1;
        byteBuffer3.put(i3, (byte) ((v >>> 8) & 255));
        ByteBuffer byteBuffer4 = this.buffer;
        int i4 = this.position;
        this.position = i4 + 1;
        byteBuffer4.put(i4, (byte) ((v >>> 0) & 255));
    }

    @Override
    public final void writeLong(long v) throws IOException {
        // Eight bytes, most significant first; -1 becomes eight FF bytes.
        ensureRoom(8);
        ByteBuffer byteBuffer = this.buffer;
        int i = this.position;
        this.position = i + 1;
        byteBuffer.put(i, (byte) ((v >>> 56) & 255));
        ByteBuffer byteBuffer2 = this.buffer;
        int i2 = this.position;
        this.position = i2 + 1;
        byteBuffer2.put(i2, (byte) ((v >>> 48) & 255));
        ByteBuffer byteBuffer3 = this.buffer;
        int i3 = this.position;
        this.position = i3 + 1;
        byteBuffer3.put(i3, (byte) ((v >>> 40) & 255));
        ByteBuffer byteBuffer4 = this.buffer;
        int i4 = this.position;
        this.position = i4 + 1;
        byteBuffer4.put(i4, (byte) ((v >>> 32) & 255));
        ByteBuffer byteBuffer5 = this.buffer;
        int i5 = this.position;
        this.position = i5 + 1;
        byteBuffer5.put(i5, (byte) ((v >>> 24) & 255));
        ByteBuffer byteBuffer6 = this.buffer;
        int i6 = this.position;
        this.position = i6 + 1;
        byteBuffer6.put(i6, (byte) ((v >>> 16) & 255));
        ByteBuffer byteBuffer7 = this.buffer;
        int i7 = this.position;
        this.position = i7 + 1;
        byteBuffer7.put(i7, (byte) ((v >>> 8) & 255));
        ByteBuffer byteBuffer8 = this.buffer;
        int i8 = this.position;
        this.position = i8 + 1;
        byteBuffer8.put(i8, (byte) ((v >>> 0) & 255));
    }

    @Override
    public String readUTF() throws IOException {
        int i;
        // The header counts encoded bytes, not characters.
        int utflen = readUnsignedShort();
        // 65535 marks a null string
        if (utflen == 65535) {
            return null;
        }
        // 65534 and above: the real length follows as an int
        if (utflen >= 65534) {
            utflen = readInt();
            // A negative extended length is handled like the null marker.
            if (utflen < 0) {
                return null;
            }
        }
        // Capacity is capped so that a huge declared length does not pre-size the builder to match
        // it.
        StringBuffer sb = new StringBuffer(Math.min(utflen, 65534));
        int i2 = 0;
        while (true) {
            // count is the number of encoded bytes consumed so far; the string is complete when it
            // reaches utflen.
            int count = i2;
            if (count >= utflen) {
                return new String(sb);
            }
            int c = readByte() & 255;
            // The lead byte's high nibble picks the sequence length: 0-7 means one byte, 12-13
            // two, 14 three. A continuation byte in lead position (8-11) or 15 makes the whole
            // result null.
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    i = count + 1;
                    sb.append((char) c);
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                default:
                    return null;
                case 12:
                case 13:
                    i = count + 2;
                    // A sequence that would run past utflen yields null. Example: C3 A9 gives (3
                    // << 6) | 41 = 233, 'é'.
                    if (i <= utflen) {
                        byte byte2 = readByte();
                        if ((byte2 & 192) == 128) {
                            sb.append((char) (((c & 31) << 6) | (byte2 & 63)));
                            break;
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                case 14:
                    i = count + 3;
                    if (i <= utflen) {
                        byte byte2 = readByte();
                        byte byte3 = readByte();
                        // Both trailing bytes must match 10xxxxxx. Example: E4 B8 AD gives (4 <<
                        // 12) | (0x38 << 6) | 0x2D = 0x4E2D.
                        if (!((byte2 & 192) == 128) || !((byte3 & 192) == 128)) {
                            return null;
                        }
                        sb.append((char) (((c & 15) << 12) | ((byte2 & 63) << 6) | ((byte3 & 63) << 0)));
                        break;
                    } else {
                        return null;
                    }
            }
            i2 = i;
        }
    }

    @Override
    public void writeUTF(String str) throws IOException {
        int c;
        // A null string is written as the bare header 0xFFFF, which readUTF maps back to null.
        if (str == null) {
            int utflen = 65535;
            writeByte((byte) ((utflen >>> 8) & 255));
            writeByte((byte) ((utflen >>> 0) & 255));
            return;
        }
        int strlen = str.length();
        char[] chars = new char[strlen];
        str.getChars(0, strlen, chars, 0);
        int utflen2 = 0;
        for (int i = 0; i < strlen; i++) {
            char c2 = chars[i];
            // The first pass sizes the output: chars 1-127 take one byte, 0 and 128-2047 take two,
            // and anything above 2047 takes three. Example: "aé中" counts 1 + 2 + 3 = 6.
            if (c2 < 1 || c2 > 127) {
                utflen2 = c2 > 2047 ? utflen2 + 3 : utflen2 + 2;
            } else {
                utflen2++;
            }
        }
        // Lengths up to 65533 fit the short header; 65534 and 65535 are reserved as markers, so
        // longer strings use 0xFFFE followed by an int.
        if (utflen2 < 65534) {
            writeByte((byte) ((utflen2 >>> 8) & 255));
            writeByte((byte) ((utflen2 >>> 0) & 255));
        } else if (utflen2 >= 65534) {
            // long strings: marker 0xFFFE followed by the length as an int
            writeByte((byte) -1);
            writeByte((byte) -2);
            writeInt(utflen2);
        }
        for (int i2 = 0; i2 < strlen; i2++) {
            char c3 = chars[i2];
            // Char 0 takes the two-byte path and is written as C0 80, so no zero byte is emitted
            // for it; 'é' (233) becomes C3 A9.
            if (c3 < 1 || c3 > 127) {
                if (c3 > 2047) {
                    writeByte((byte) (224 | ((c3 >> 12) & 15)));
                    writeByte((byte) (128 | ((c3 >> 6) & 63)));
                    c = 128 | ((c3 >> 0) & 63);
                } else {
                    writeByte((byte) (192 | ((c3 >> 6) & 31)));
                    c = 128 | ((c3 >> 0) & 63);
                }
            } else {
                c = c3;
            }
            // Every branch ends here by writing its last or only byte.
            writeByte((byte) c);
        }
    }

    @Override
    public void close() throws IOException {
        // Pending bytes are flushed only when the cursor has moved past 0.
        if (this.position > 0) {
            flush();
        }
        this.buffer = null;
        if (this.listeners != null) {
            this.listeners.clear();
            this.listeners = null;
        }
    }

    @Override
    public byte[] toByteArray() {
        // Returns the ByteBuffer's backing array itself, whose length is the buffer capacity (8192
        // after a fresh prepareWrite), not the count of bytes written.
        return this.buffer.array();
    }

    @Override
    public long getLength() {
        // Reports the length from the last setData call; writes do not change it.
        return (long) this.bufferLength;
    }

    @Override
    public void reset() {
        // Rewinds both cursors and zeroes page and offset; buffer contents and bufferLength stay
        // as they were.
        this.buffer.position(0);
        this.position = 0;
        this.page = 0;
        this.offset = 0;
    }

    @Override
    public void prepareWrite() {
        // An existing buffer is reused at its current capacity, which may exceed 8192 after
        // setData.
        if (this.buffer == null) {
            this.buffer = ByteBuffer.allocate(8192);
        }
        this.buffer.position(0);
        this.position = 0;
        this.offset = 0;
    }

    @Override
    public void setData(byte[] data, int off, int le) {
        // buffer must be non-null here, for example after prepareWrite, and it is replaced only
        // when too small. The ByteBuffer position is rewound after the copy so reads start at the
        // first byte, while this.position is left as it was.
        if (this.buffer.capacity() < le) {
            this.buffer = ByteBuffer.allocate(le);
        }
        this.buffer.position(0);
        this.buffer.put(data, off, le);
        this.buffer.position(0);
        this.bufferLength = le;
    }

    @Override
    public boolean isEnded() {
        return this.ended;
    }

    @Override
    public void releaseBuffer() {
        this.buffer = null;
    }

    @Override
    public void addListener(ActionListener al) {
        // The same listener added twice is notified twice.
        if (this.listeners == null) {
            this.listeners = new Vector();
        }
        this.listeners.add(al);
    }

    protected void fireListeners() {
        // A null list counts as empty. Each listener gets a null event, so its actionPerformed
        // must not use the argument.
        int size = this.listeners == null ? 0 : this.listeners.size();
        for (int i = 0; i < size; i++) {
            ((ActionListener) this.listeners.get(i)).actionPerformed(null);
        }
    }
}
