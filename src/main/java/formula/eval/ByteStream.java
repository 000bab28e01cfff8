package formula.eval;

import emo.system.AppContext2;

// Incremental big-endian byte writer/reader.
public final class ByteStream {
    private int position;
    private byte[] buffer;

    // Grows the array by 30% or to the requested size, whichever is larger
    private static byte[] ensureCapacity(final byte[] array, final int n) {
        final int length = array.length;
        if (n <= length) {
            return array;
        }
        // For example, a length of 100 and a request for 101 gives 130.
        final int n2 = (int)(length * 0.3) + length;
        final byte[] array2 = new byte[(n > n2) ? n : n2];
        System.arraycopy(array, 0, array2, 0, length);
        return array2;
    }

    // Write a 16-bit short to buffer
    void writeShort(final int n, final int position, final byte[] buffer) {
        this.position = position;
        this.buffer = buffer;
        this.buffer = ensureCapacity(this.buffer, this.position + 2);
        this.buffer[this.position] = (byte)(n >> 8);
        ++this.position;
        this.buffer[this.position] = (byte)n;
        ++this.position;
    }

    // Write a single byte
    void writeByte(final int n, final int position, final byte[] buffer) {
        this.position = position;
        this.buffer = buffer;
        this.buffer = ensureCapacity(this.buffer, this.position + 1);
        this.buffer[this.position] = (byte)n;
        ++this.position;
    }

    // Read a single unsigned byte, return as int
    int readUnsignedByte(final int n, final byte[] array) {
        this.position = n + 1;
        return array[n] & 0xFF;
    }

    // Read a 16-bit short from buffer
    int readShort(final int n, final byte[] array) {
        this.position = n + 2;
        // The char cast makes the result unsigned, 0 to 65535.
        return (char)(array[n] << 8) | (array[n + 1] & 0xFF);
    }

    // Read a double from buffer (big-endian, 8 bytes)
    double readDouble(final int n, final byte[] array) {
        return Double.longBitsToDouble(this.readLong(n, array));
    }

    // Write a 32-bit int to buffer (big-endian)
    void writeInt(final int n, final int position, final byte[] buffer) {
        this.position = position;
        this.buffer = buffer;
        this.buffer = ensureCapacity(this.buffer, this.position + 4);
        for (int i = 3; i >= 0; --i) {
            this.buffer[this.position] = (byte)(n >> 8 * i);
            ++this.position;
        }
    }

    // Read a 64-bit long from buffer (big-endian)
    long readLong(final int n, final byte[] array) {
        this.position = n + 8;
        // The upper half may sign-extend, but the shift by 32 discards those bits.
        final long n2 = array[n] << 24 | (array[n + 1] & 0xFF) << 16 | (array[n + 2] & 0xFF) << 8 | (array[n + 3] & 0xFF);
        return (n2 << 32 | ((array[n + 4] << 24 | (array[n + 5] & 0xFF) << 16 | (array[n + 6] & 0xFF) << 8 | (array[n + 7] & 0xFF)) & 0xFFFFFFFFL));
    }

    // Read a string stored as a 16-bit length followed by its encoded bytes
    String readString(final AppContext2 appContext2, final int n, final byte[] array) {
        this.position = n;
        final int short1 = this.readShort(this.position, array);
        this.position += short1;
        return StringEncoder.decode(appContext2.getDocumentManager().getEncoding(), array, this.position - short1, short1);
    }

    byte[] getBuffer() {
        return this.buffer;
    }

    int getPosition() {
        return this.position;
    }
}
