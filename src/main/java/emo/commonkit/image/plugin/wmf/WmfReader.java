package emo.commonkit.image.plugin.wmf;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the records of a metafile held in memory: little-endian values from a position that can
 * be moved back and forth.
 */
public class WmfReader {

    private final byte[] data;

    private int pos;

    /**
     * @param data the bytes of the metafile, read from offset 0
     */
    public WmfReader(byte[] data) {
        this.data = data;
    }

    /** The offset of the next byte to read. */
    public int position() {
        return pos;
    }

    /** Moves to the offset; an offset outside the data fails. */
    public void seek(int offset) throws IOException {
        if (offset < 0 || offset > data.length) {
            throw new EOFException("Offset " + offset + " outside " + data.length + " bytes");
        }
        pos = offset;
    }

    /** Passes over count bytes. */
    public void skip(int count) throws IOException {
        seek(pos + count);
    }

    private void require(int count) throws EOFException {
        if (count < 0 || pos + count > data.length) {
            throw new EOFException("Need " + count + " bytes at " + pos + " of " + data.length);
        }
    }

    public byte readByte() throws IOException {
        require(1);
        return data[pos++];
    }

    public short readShort() throws IOException {
        require(2);
        int v = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8;
        pos += 2;
        return (short) v;
    }

    public int readUnsignedShort() throws IOException {
        return readShort() & 0xffff;
    }

    public int readInt() throws IOException {
        require(4);
        int v = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16
                | (data[pos + 3] & 0xff) << 24;
        pos += 4;
        return v;
    }

    /** Reads exactly len bytes into b from off. */
    public void readFully(byte[] b, int off, int len) throws IOException {
        require(len);
        System.arraycopy(data, pos, b, off, len);
        pos += len;
    }
}
