package emo.ebeans.data;

import java.io.IOException;

/**
 * Writes values into a byte buffer and reads them back, as settings and requests between
 * processes travel: each value is a type tag (a short) and its data, big-endian, at dataOffset,
 * the buffer growing as it fills. The tags below 64 are the plain values (null, strings, boxed
 * numbers, arrays of them); other objects go through writeSpecialObject, which writes a tag of
 * its own, and come back through readSpecialObject.
 * <p>
 * A table of settings is an array of entries of a fixed step (searchData, setData): the key
 * first, the value last.
 */
public abstract class AbstractConfig {

	private static final int NULL = 0;
	private static final int STRING = 1;
	private static final int INTEGER = 2;
	private static final int LONG = 3;
	private static final int BOOLEAN = 4;
	private static final int DOUBLE = 5;
	private static final int FLOAT = 6;
	private static final int SHORT = 7;
	private static final int CHARACTER = 8;
	private static final int BYTE = 9;
	private static final int BYTES = 10;
	private static final int INTS = 11;
	private static final int OBJECTS = 12;

	/** The data, read or written at dataOffset. */
	protected byte[] buffer;
	/** Where the next value is read or written. */
	protected int dataOffset;

	/**
	 * Makes room for n more bytes at dataOffset.
	 */
	private void ensure(int n) {
		byte[] buf = buffer;
		if (buf == null) {
			buffer = new byte[Math.max(4096, n)];
		} else if (dataOffset + n > buf.length) {
			byte[] grown = new byte[Math.max(dataOffset + n + 4096, buf.length * 2)];
			System.arraycopy(buf, 0, grown, 0, dataOffset);
			buffer = grown;
		}
	}

	/** Writes the low 16 bits of the value. */
	protected void writeShort(int v) {
		ensure(2);
		buffer[dataOffset++] = (byte) (v >> 8);
		buffer[dataOffset++] = (byte) v;
	}

	protected short readShort() throws IOException {
		if (buffer == null || dataOffset + 2 > buffer.length) {
			throw new IOException("end of data at " + dataOffset);
		}
		int hi = buffer[dataOffset++] & 0xff;
		int lo = buffer[dataOffset++] & 0xff;
		return (short) (hi << 8 | lo);
	}

	private void putInt(int v) {
		writeShort(v >> 16);
		writeShort(v);
	}

	private int getInt() throws IOException {
		return (readShort() << 16) | (char) readShort();
	}

	private void putLong(long v) {
		putInt((int) (v >> 32));
		putInt((int) v);
	}

	private long getLong() throws IOException {
		return ((long) getInt() << 32) | (getInt() & 0xffffffffL);
	}

	/**
	 * Writes the value, its tag first.
	 */
	public void writeData(Object value) throws IOException {
		if (value == null) {
			writeShort(NULL);
		} else if (value instanceof String) {
			String s = (String) value;
			writeShort(STRING);
			putInt(s.length());
			for (int i = 0; i < s.length(); i++) {
				writeShort(s.charAt(i));
			}
		} else if (value instanceof Integer) {
			writeShort(INTEGER);
			putInt((Integer) value);
		} else if (value instanceof Long) {
			writeShort(LONG);
			putLong((Long) value);
		} else if (value instanceof Boolean) {
			writeShort(BOOLEAN);
			writeShort((Boolean) value ? 1 : 0);
		} else if (value instanceof Double) {
			writeShort(DOUBLE);
			putLong(Double.doubleToLongBits((Double) value));
		} else if (value instanceof Float) {
			writeShort(FLOAT);
			putInt(Float.floatToIntBits((Float) value));
		} else if (value instanceof Short) {
			writeShort(SHORT);
			writeShort((Short) value);
		} else if (value instanceof Character) {
			writeShort(CHARACTER);
			writeShort((Character) value);
		} else if (value instanceof Byte) {
			writeShort(BYTE);
			writeShort((Byte) value);
		} else if (value instanceof byte[]) {
			byte[] b = (byte[]) value;
			writeShort(BYTES);
			putInt(b.length);
			ensure(b.length);
			System.arraycopy(b, 0, buffer, dataOffset, b.length);
			dataOffset += b.length;
		} else if (value instanceof int[]) {
			int[] a = (int[]) value;
			writeShort(INTS);
			putInt(a.length);
			for (int v : a) {
				putInt(v);
			}
		} else if (value instanceof Object[]) {
			Object[] a = (Object[]) value;
			writeShort(OBJECTS);
			putInt(a.length);
			for (Object o : a) {
				writeData(o);
			}
		} else {
			writeSpecialObject(value);
		}
	}

	/**
	 * Reads the next value (see writeData).
	 */
	public Object readData() throws IOException {
		int type = readShort();
		switch (type) {
		case NULL:
			return null;
		case STRING: {
			int n = getInt();
			char[] c = new char[n];
			for (int i = 0; i < n; i++) {
				c[i] = (char) readShort();
			}
			return new String(c);
		}
		case INTEGER:
			return getInt();
		case LONG:
			return getLong();
		case BOOLEAN:
			return readShort() != 0;
		case DOUBLE:
			return Double.longBitsToDouble(getLong());
		case FLOAT:
			return Float.intBitsToFloat(getInt());
		case SHORT:
			return readShort();
		case CHARACTER:
			return (char) readShort();
		case BYTE:
			return (byte) readShort();
		case BYTES: {
			int n = getInt();
			if (n < 0 || dataOffset + n > buffer.length) {
				throw new IOException("bad length " + n + " at " + dataOffset);
			}
			byte[] b = new byte[n];
			System.arraycopy(buffer, dataOffset, b, 0, n);
			dataOffset += n;
			return b;
		}
		case INTS: {
			int n = getInt();
			int[] a = new int[n];
			for (int i = 0; i < n; i++) {
				a[i] = getInt();
			}
			return a;
		}
		case OBJECTS: {
			int n = getInt();
			Object[] a = new Object[n];
			for (int i = 0; i < n; i++) {
				a[i] = readData();
			}
			return a;
		}
		default:
			return readSpecialObject(type);
		}
	}

	/**
	 * Writes an object that is no plain value: its own tag (64 or more), then its data. The base
	 * writes none and refuses it.
	 */
	protected void writeSpecialObject(Object value) throws IOException {
		throw new IOException("no encoding for " + value.getClass().getName());
	}

	/**
	 * Reads the data of an object whose tag (64 or more) writeSpecialObject wrote. The base
	 * knows none.
	 */
	protected Object readSpecialObject(int type) throws IOException {
		throw new IOException("unknown type " + type + " at " + (dataOffset - 2));
	}

	// ------------------------------------------------------------------ tables

	/**
	 * The index of the entry whose key (its first slot) equals the key, or -1.
	 * @param data the entries, step slots each
	 * @param start where the first entry begins
	 */
	public static int searchData(Object[] data, int start, Object key, int step) {
		if (data == null) {
			return -1;
		}
		for (int i = start; i + step <= data.length; i += step) {
			Object k = data[i];
			if (k == key || k != null && k.equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets the value (the last slot) of the entry of the key in a table: a new entry is added at
	 * the end, a null value removes the entry.
	 * @return the new table (null where it is left empty), or Object.class where nothing changed
	 */
	public static Object setData(Object[] data, int start, Object value, Object key, int step) {
		int at = searchData(data, start, key, step);
		if (at >= 0) {
			Object old = data[at + step - 1];
			if (old == value || old != null && old.equals(value)) {
				return Object.class;
			}
			if (value == null) {
				if (data.length - step <= start) {
					return null;
				}
				Object[] out = new Object[data.length - step];
				System.arraycopy(data, 0, out, 0, at);
				System.arraycopy(data, at + step, out, at, data.length - at - step);
				return out;
			}
			Object[] out = data.clone();
			out[at + step - 1] = value;
			return out;
		}
		if (value == null) {
			return Object.class;
		}
		int n = data == null ? start : data.length;
		Object[] out = new Object[n + step];
		if (data != null) {
			System.arraycopy(data, 0, out, 0, n);
		}
		out[n] = key;
		out[n + step - 1] = value;
		return out;
	}
}
