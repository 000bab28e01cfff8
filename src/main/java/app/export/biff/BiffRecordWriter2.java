package app.export.biff;

import app.core.io.DataStream;

import java.io.IOException;

/**
 * Writes the formula cell records of a BIFF8 worksheet for FormulaEncoder: FORMULA (6), BOOLERR
 * (517), STRING (519), ARRAY (545) and TABLE (566). Every record is a 2-byte type and a 2-byte
 * length followed by its data, little-endian, like the records BiffRecordWriter writes. A record
 * whose data passes 8224 bytes goes on in CONTINUE records.
 */
public class BiffRecordWriter2 {
    /** The most data bytes one record may hold. */
    private static final int MAX_DATA = 8224;

    private static final int CONTINUE = 0x003C;

    private DataStream out;

    public BiffRecordWriter2(DataStream out) {
        this.out = out;
    }

    /**
     * FORMULA record: row, column, xf index, the 8-byte cached value, the option flags, 4 unused
     * bytes, then the token length and the tokens.
     */
    public void writeRecord6(int row, int col, int xf, byte[] value, int flags, byte[] tokens) throws IOException {
        writeRecord6Pair(row, col, xf, value, flags, tokens, null);
    }

    /**
     * FORMULA record whose tokens are followed by extra data (the constant arrays the tokens
     * refer to), in the same record.
     */
    public void writeRecord6Pair(int row, int col, int xf, byte[] value, int flags, byte[] tokens, byte[] extra)
            throws IOException {
        int tokenLength = tokens == null ? 0 : tokens.length;
        byte[] data = new byte[22 + tokenLength + (extra == null ? 0 : extra.length)];
        int pos = putShort(data, 0, row);
        pos = putShort(data, pos, col);
        pos = putShort(data, pos, xf);
        // The cached value always takes 8 bytes; a shorter array leaves the rest zero.
        if (value != null) {
            System.arraycopy(value, 0, data, pos, Math.min(8, value.length));
        }
        pos += 8;
        pos = putShort(data, pos, flags);
        pos += 4;
        pos = putShort(data, pos, tokenLength);
        pos = putBytes(data, pos, tokens);
        putBytes(data, pos, extra);
        writeRecord(0x0006, data);
    }

    /** BOOLERR record holding a boolean: the value byte is 1 or 0 and the error flag 0. */
    public void writeRecord517Flag(int row, int col, int xf, Boolean value) throws IOException {
        writeBoolErr(row, col, xf, value != null && value.booleanValue() ? 1 : 0, 0);
    }

    /** BOOLERR record holding an error: the value byte is the error code and the error flag 1. */
    public void writeRecord517Value(int row, int col, int xf, int errorCode) throws IOException {
        writeBoolErr(row, col, xf, errorCode, 1);
    }

    private void writeBoolErr(int row, int col, int xf, int value, int isError) throws IOException {
        out.writeMark(0x0205);
        out.writeMark(8);
        out.writeMark(row);
        out.writeMark(col);
        out.writeMark(xf);
        out.writeByte(value);
        out.writeByte(isError);
    }

    /**
     * STRING record with the cached text of the formula written just before it: the character
     * count, then a flag byte, 1 when the characters take two bytes each, else 0, and the
     * characters. A text too long for one record goes on in CONTINUE records, each beginning with
     * the flag byte again.
     */
    public void writeStringRecord519(String value, int wide) throws IOException {
        boolean twoBytes = wide != 0;
        int charSize = twoBytes ? 2 : 1;
        int length = value.length();
        // Count and flag take 3 bytes of the first record.
        int fitting = Math.min(length, (MAX_DATA - 3) / charSize);
        out.writeMark(0x0207);
        out.writeMark(3 + fitting * charSize);
        out.writeMark(length);
        out.writeByte(twoBytes ? 1 : 0);
        writeChars(value.substring(0, fitting), twoBytes);
        int done = fitting;
        while (done < length) {
            fitting = Math.min(length - done, (MAX_DATA - 1) / charSize);
            out.writeMark(CONTINUE);
            out.writeMark(1 + fitting * charSize);
            out.writeByte(twoBytes ? 1 : 0);
            writeChars(value.substring(done, done + fitting), twoBytes);
            done += fitting;
        }
    }

    private void writeChars(String text, boolean twoBytes) throws IOException {
        if (twoBytes) {
            out.writeUtf(text);
        } else {
            out.writeString(text);
        }
    }

    /**
     * ARRAY record for an array formula over firstRow..lastRow, firstCol..lastCol: the range
     * (rows in 2 bytes, columns in 1), the option flags, 4 unused bytes, then the token length and
     * the tokens.
     */
    public void writeRecord545(int firstRow, int lastRow, int firstCol, int lastCol, int flags, byte[] tokens)
            throws IOException {
        writeRecord545Pair(firstRow, lastRow, firstCol, lastCol, flags, tokens, null);
    }

    /** ARRAY record whose tokens are followed by the constant arrays they refer to. */
    public void writeRecord545Pair(int firstRow, int lastRow, int firstCol, int lastCol, int flags, byte[] tokens,
            byte[] extra) throws IOException {
        int tokenLength = tokens == null ? 0 : tokens.length;
        byte[] data = new byte[14 + tokenLength + (extra == null ? 0 : extra.length)];
        int pos = putShort(data, 0, firstRow);
        pos = putShort(data, pos, lastRow);
        data[pos++] = (byte) firstCol;
        data[pos++] = (byte) lastCol;
        pos = putShort(data, pos, flags);
        pos += 4;
        pos = putShort(data, pos, tokenLength);
        pos = putBytes(data, pos, tokens);
        putBytes(data, pos, extra);
        writeRecord(0x0221, data);
    }

    /**
     * TABLE record of a data table over firstRow..lastRow, firstCol..lastCol: the range (rows in
     * 2 bytes, columns in 1), the option flags, then the row and column of the first input cell
     * and of the second.
     */
    public void writeRecord566(int firstRow, int lastRow, int firstCol, int lastCol, int flags, int inputRow1,
            int inputCol1, int inputRow2, int inputCol2) throws IOException {
        out.writeMark(0x0236);
        out.writeMark(16);
        out.writeMark(firstRow);
        out.writeMark(lastRow);
        out.writeByte(firstCol);
        out.writeByte(lastCol);
        out.writeMark(flags);
        out.writeMark(inputRow1);
        out.writeMark(inputCol1);
        out.writeMark(inputRow2);
        out.writeMark(inputCol2);
    }

    /** Writes the record, moving the data past the first 8224 bytes into CONTINUE records. */
    private void writeRecord(int type, byte[] data) throws IOException {
        int size = Math.min(data.length, MAX_DATA);
        out.writeMark(type);
        out.writeMark(size);
        out.writeBytes(data, 0, size);
        int done = size;
        while (done < data.length) {
            size = Math.min(data.length - done, MAX_DATA);
            out.writeMark(CONTINUE);
            out.writeMark(size);
            out.writeBytes(data, done, size);
            done += size;
        }
    }

    private static int putShort(byte[] data, int pos, int value) {
        data[pos] = (byte) value;
        data[pos + 1] = (byte) (value >>> 8);
        return pos + 2;
    }

    private static int putBytes(byte[] data, int pos, byte[] bytes) {
        if (bytes == null) {
            return pos;
        }
        System.arraycopy(bytes, 0, data, pos, bytes.length);
        return pos + bytes.length;
    }
}
