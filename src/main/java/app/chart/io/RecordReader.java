package app.chart.io;

import emo.system.AppContext2;

import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;

/**
 * Reads the values of a stored record from a byte buffer, big-endian as a DataOutputStream writes
 * them: the chart text nodes, their styles and attribute lists read themselves through it. A
 * string is an unsigned short byte count and its modified UTF-8 bytes. Reading past the end of the
 * buffer throws an EOFException.
 */
public class RecordReader {

	protected final AppContext2 context;
	private byte[] buffer = new byte[0];
	private int start;
	private int position;
	private int end;

	public RecordReader(AppContext2 context) {
		this.context = context;
	}

	public RecordReader(AppContext2 context, byte[] data, int offset, int length) {
		this(context);
		setInput(data, offset, length);
	}

	/** Reads length bytes of data from offset on. */
	public void setInput(byte[] data, int offset, int length) {
		this.buffer = data == null ? new byte[0] : data;
		this.start = offset;
		this.position = offset;
		this.end = Math.min(this.buffer.length, offset + length);
	}

	public void setBuffer(byte[] data, int offset, int length) {
		setInput(data, offset, length);
	}

	public byte[] getBuffer() {
		return buffer;
	}

	/** The end of the data in the buffer. */
	public long getLength() {
		return end;
	}

	/** The position of the next value to read. */
	public int getPosition() {
		return position;
	}

	/** The bytes that are left to read. */
	public int available() {
		return end - position;
	}

	/** Lets go of the data. */
	public void reset() {
		buffer = new byte[0];
		start = position = end = 0;
	}

	public AppContext2 getContext() {
		return context;
	}

	private int next() throws IOException {
		if (position >= end) {
			throw new EOFException("record ends at " + (end - start));
		}
		return buffer[position++] & 0xFF;
	}

	public byte readByte() throws IOException {
		return (byte)next();
	}

	public boolean readBoolean() throws IOException {
		return next() != 0;
	}

	public short readShort() throws IOException {
		return (short)((next() << 8) | next());
	}

	public int readUnsigned() throws IOException {
		return readShort() & 0xFFFF;
	}

	public char readChar() throws IOException {
		return (char)readUnsigned();
	}

	public int readInt() throws IOException {
		return (next() << 24) | (next() << 16) | (next() << 8) | next();
	}

	public long readLong() throws IOException {
		return ((long)readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	public String readString() throws IOException {
		int length = readUnsigned();
		if (available() < length) {
			throw new EOFException("string of " + length + " bytes");
		}
		char[] chars = new char[length];
		int count = 0;
		int stop = position + length;
		while (position < stop) {
			int c = buffer[position++] & 0xFF;
			if (c < 0x80) {
				chars[count++] = (char)c;
			} else if ((c & 0xE0) == 0xC0 && position < stop) {
				chars[count++] = (char)(((c & 0x1F) << 6) | (buffer[position++] & 0x3F));
			} else if ((c & 0xF0) == 0xE0 && position + 1 < stop) {
				chars[count++] = (char)(((c & 0x0F) << 12) | ((buffer[position++] & 0x3F) << 6) | (buffer[position++] & 0x3F));
			} else {
				throw new UTFDataFormatException("bad byte at " + (position - 1 - start));
			}
		}
		return new String(chars, 0, count);
	}
}
