/*
 * Keeps a whole data stream in a byte array, optionally loaded from a file at construction and
 * written back by flushStream. Three counters govern it: capacity is the array size, position is
 * the cursor shared by all reads and writes, and length is the high-water mark of position that
 * decides how many bytes toByteArray and flushStream emit. Write methods grow the array in
 * 4096-byte steps only when the mode was exactly "rw". Some methods use little-endian byte order
 * and others big-endian, so reads must be paired with the writer of the same order.
 */
package app.format2;

import app.core.io.DataStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 随机访问数据流缓存器
 */
public class RandomAccessBuffer implements DataStream {

	private byte[] buffer;

	/** 缓存的大小 */
	private int capacity;

	/** 有效流的长度 */
	private int length;

	/** 当前的定位位置 */
	private int position;

	/** 是否可写 */
	private boolean writable;

	public File file;
	public RandomAccessFile accessFile;
	private long capacityOverride;

	private char[] charBuf;
	private byte[] byteBuf;

	/**
	 * 创建随机存储缓存器
	 * 
	 * @param buffer
	 *            缓存数据
	 * @param mode
	 *            读写模式
	 * @param length
	 * @throws IOException
	 */
	public RandomAccessBuffer(byte[] buffer, String mode, int length) throws IOException {
		this.buffer = buffer;
		// Only the exact string "rw" makes the buffer writable and therefore growable; length
		// starts at the full array size.
		writable = mode.equals("rw");
		capacity = buffer.length;
		this.length = capacity;
	}

	/**
	 * 创建随机存储缓存器，默认初始化4096个字节
	 * 
	 * @param mode
	 *            读写模式
	 */
	public RandomAccessBuffer(String mode) {
		writable = mode.equals("rw");
		buffer = new byte[4096];
		capacity = 4096;
		length = capacity;
	}

	/**
	 * 创建随机存储缓存器，默认初始化4096个字节
	 * 
	 * @param name
	 *            文件名称
	 * @param mode
	 *            读写模式
	 * @throws IOException
	 */
	public RandomAccessBuffer(String name, String mode) throws IOException {
		this(name, mode, 4096);
	}

	/**
	 * 创建随机存储缓存器，默认初始化4096个字节
	 * 
	 * @param file
	 *            文件
	 * @param mode
	 *            读写模式
	 * @throws IOException
	 */
	public RandomAccessBuffer(File file, String mode) throws IOException {
		this(file == null ? null : file.getAbsolutePath(), mode);
	}

	/**
	 * 创建随机存储缓存器
	 * 
	 * @param file
	 *            文件
	 * @param mode
	 *            读写模式
	 * @param length
	 * @throws IOException
	 */
	public RandomAccessBuffer(File file, String mode, int length) throws IOException {
		this(file == null ? null : file.getAbsolutePath(), mode, length);
	}

	/**
	 * 创建随机存储缓存器
	 * 
	 * @param name
	 *            文件名称
	 * @param mode
	 *            读写模式
	 *            "r"为只读方式；"rw"为可读可写模式
	 * @param length
	 *            初始化时候的缓存大小，只有在文件为空且为写模式的时候，length才有效。
	 * @throws IOException
	 */
	public RandomAccessBuffer(String name, String mode, int length) throws IOException {

		// 文件
		if (name != null) {
			this.file = new File(name);
		}

		writable = mode.equals("rw");

		// The whole file is read into memory here; for an empty file, write mode allocates the
		// requested length while read mode allocates no array at all.
		accessFile = new RandomAccessFile(name, mode);

		capacity = (int) accessFile.length();
		this.length = capacity;

		if (capacity == 0) {
			if (writable) {
				capacity = length;
				buffer = new byte[this.capacity];
			}
		} else {
			buffer = new byte[this.capacity];
			accessFile.read(buffer);
		}
	}

	/**
	 * 创建只读随机存储缓存器
	 * 
	 * @param file
	 *            文件
	 * @param length
	 * @throws IOException
	 */
	public RandomAccessBuffer(File file, int length) throws IOException {

		// A null file leaves every field at its default and opens nothing.
		if (file == null) {
			return;
		}

		accessFile = new RandomAccessFile(file, "r");

		// Capacity comes from the length argument, not the file size, so only the first length
		// bytes are loaded.
		capacity = length;
		this.length = capacity;
		buffer = new byte[length];
		accessFile.read(buffer);
	}

	/**
	 * 如果缓存的最大值不足temp字节，则进行扩充
	 * 
	 * @param temp
	 */
	private final void ensureCapacity(int temp) {

		// Length is brought up to the position before the coming write, so the bytes of this write
		// are counted only at the next update (seekTo, flushBuffer, toByteArray and so on).
		length = length > position ? length : position;

		if (writable && position + temp > capacity) {

			// Growth is rounded to whole 4096-byte blocks: capacity 4096, position 4000, temp 200
			// gives (104 / 4096) + 1 = 1 block, so capacity becomes 8192.
			temp = (position + temp - capacity) / 4096 + 1;

			temp *= 4096;

			byte[] b = new byte[capacity + temp];

			System.arraycopy(buffer, 0, b, 0, capacity);

			buffer = b;

			capacity += temp;
		}
	}

	public void flushBuffer() {
		length = length > position ? length : position;
	}

	public final void writeBoolean(boolean v) throws IOException {
		ensureCapacity(1);
		buffer[position++] = (byte) (v ? 1 : 0);
	}

	public final void writeFlag(boolean v) throws IOException {
		// Writes the flag as two bytes: 1 or 0, then a zero byte.
		ensureCapacity(2);
		buffer[position++] = (byte) (v ? 1 : 0);
		buffer[position++] = 0;
		;
	}

	public final void writeByte(int v) throws IOException {
		ensureCapacity(1);
		buffer[position++] = (byte) v;
	}

	public final void writeMark(int v) throws IOException {
		// Little-endian 16 bits: 0x1234 is written as 0x34 0x12, whereas writeShort writes 0x12
		// 0x34.
		ensureCapacity(2);
		buffer[position++] = (byte) v;
		buffer[position++] = (byte) (v >>> 8);
	}

	/**
	 * 写成低位在前
	 */
	public final void writeShort2(int v) throws IOException {
		writeMark(v);
	}

	public final void writeShort(int v) throws IOException {
		ensureCapacity(2);
		buffer[position++] = (byte) (v >>> 8);
		buffer[position++] = (byte) v;
	}

	// 低位在前写int
	public final void writeLengthPrefix(int v) throws IOException {
		// Little-endian 32 bits, the counterpart of readCount; writeInt below is big-endian.
		ensureCapacity(4);
		buffer[position++] = (byte) v;
		buffer[position++] = (byte) (v >>> 8);
		buffer[position++] = (byte) (v >>> 16);
		buffer[position++] = (byte) (v >>> 24);
	}

	public final void writeInt(int v) throws IOException {
		ensureCapacity(4);
		buffer[position++] = (byte) (v >>> 24);
		buffer[position++] = (byte) (v >>> 16);
		buffer[position++] = (byte) (v >>> 8);
		buffer[position++] = (byte) v;
	}

	public final void writeLongValue(long v) throws IOException {
		// Little-endian 64 bits, read back by readLongValue; writeLong below is big-endian.
		ensureCapacity(8);
		buffer[position++] = (byte) v;
		buffer[position++] = (byte) (v >>> 8);
		buffer[position++] = (byte) (v >>> 16);
		buffer[position++] = (byte) (v >>> 24);
		buffer[position++] = (byte) (v >>> 32);
		buffer[position++] = (byte) (v >>> 40);
		buffer[position++] = (byte) (v >>> 48);
		buffer[position++] = (byte) (v >>> 56);
	}

	public final void writeLong(long v) throws IOException {
		ensureCapacity(8);
		buffer[position++] = (byte) (v >>> 56);
		buffer[position++] = (byte) (v >>> 48);
		buffer[position++] = (byte) (v >>> 40);
		buffer[position++] = (byte) (v >>> 32);
		buffer[position++] = (byte) (v >>> 24);
		buffer[position++] = (byte) (v >>> 16);
		buffer[position++] = (byte) (v >>> 8);
		buffer[position++] = (byte) (v);
	}

	public final void writeUtf(String s) throws IOException {
		// Each char is written as two bytes, low byte first, with no length prefix or terminator;
		// "A" becomes 0x41 0x00, and null writes nothing.
		if (s == null) {
			return;
		}
		int len = s.length();
		ensureCapacity(len * 2);
		char ch;
		for (int i = 0; i < len; i++) {
			ch = s.charAt(i);
			buffer[position++] = (byte) ch;
			buffer[position++] = (byte) (ch >>> 8);
		}
	}

	public final void writeChars(char[] cs) throws IOException {
		if (cs == null || cs.length == 0) {
			return;
		}
		char ch;
		int len = cs.length;
		ensureCapacity(len * 2);
		for (int i = 0; i < len; i++) {
			ch = cs[i];
			buffer[position++] = (byte) ch;
			buffer[position++] = (byte) (ch >>> 8);
		}
	}

	@Override
	public void writeString(String s) throws IOException {
		char ch;
		int len = s.length();
		// Keeps only the low byte of each char, so a char such as 0x4E2D is stored as 0x2D.
		ensureCapacity(len);
		for (int i = 0; i < len; i++) {
			ch = s.charAt(i);
			buffer[position++] = (byte) ch;
		}
	}

	public final void writeByteArray(byte[] bs) throws IOException {
		writeBytes(bs, 0, bs.length);
	}

	public final void writeBytes(byte[] b, int offset, int size) throws IOException {
		if (size > 0) {
			ensureCapacity(size);
			System.arraycopy(b, offset, buffer, position, size);
			position += size;
		}
	}

	public void reserve(int len) {
		ensureCapacity(len);
	}

	// 只在缓存空间足够时写入，不扩充缓存
	public final void writeBytesIfRoom(byte[] b, int offset, int size) throws IOException {
		// Unlike writeBytes, this never grows the array: a write that would not fit in
		// buffer.length is dropped entirely.
		if (size > 0 && buffer.length >= position + size) {
			System.arraycopy(b, offset, buffer, position, size);
			position += size;
		}
	}

	public final void writeZeros(int n) throws IOException {
		ensureCapacity(n);
		for (int i = 0; i < n; ++i) {
			buffer[position++] = 0;
		}
	}

	public final int readBytes(byte[] b, int offset, int size) throws IOException {

		// Clamps the request to capacity rather than length, and returns how many bytes were
		// actually copied.
		if ((position + size) > capacity) {
			size = capacity - position;
		}
		System.arraycopy(buffer, position, b, offset, size);
		position += size;
		return size;
	}

	public final byte readByte() throws IOException {
		return buffer[position++];
	}

	public final int readUnsignedShort() throws IOException {
		// Java evaluates operands left to right, so the first byte read is the low byte
		// (little-endian); readLength below reads the high byte first.
		return ((buffer[position++] & 0xff) << 0) + ((buffer[position++] & 0xff) << 8);
	}

	public final short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public int readLength() throws IOException {
		return ((buffer[position++] & 0xff) << 8) + ((buffer[position++] & 0xff) << 0);
	}

	public short readChar() throws IOException {
		return (short) readLength();
	}

	public final char readCharValue() throws IOException {
		return (char) readUnsignedShort();
	}

	/**
	 * 读取字符串，length为1时按双字节字符读取，否则按单字节读取
	 */
	public final String readString(int len, int length) throws IOException {
		// A non-positive count returns null; the count is clamped to what remains before capacity,
		// in whole two-byte chars when length is 1.
		if (len <= 0) {
			return null;
		}
		if (length == 1) {
			if ((position + 2 * len) > capacity) {
				len = (capacity - position) / 2;
			}
			charBuf = new char[len];
			for (int i = 0; i < len; i++) {
				charBuf[i] = readCharValue();
			}
			return String.valueOf(charBuf);
		}

		if ((position + len) > capacity) {
			len = capacity - position;
		}
		byteBuf = new byte[len];

		for (int i = 0; i < len; i++) {
			byteBuf[i] = readByte();
			if (byteBuf[i] == 0) {
				// In single-byte mode every zero byte becomes the value 44 before ISO-8859-1
				// decoding.
				byteBuf[i] = 44;
			}
		}
		return new String(byteBuf, "8859_1");
	}

	public char[] readChars(char[] cs, int len, int length) throws IOException {
		// The two-byte branch fills the charBuf array that the last two-byte readString allocated,
		// so that call must come first and len must fit its size; the other branch decodes with
		// the platform default charset.
		if (length == 1) {
			if ((position + 2 * len) > capacity) {
				len = (capacity - position) / 2;
			}
			for (int i = 0; i < len; i++) {
				charBuf[i] = readCharValue();
			}
			return charBuf;
		}

		if ((position + len) > capacity) {
			len = capacity - position;
		}
		byte[] b = new byte[len];
		readBytes(b, 0, b.length);
		return new String(b).toCharArray();
	}

	public long readLong() throws IOException {
		// Reads four little-endian bytes as unsigned, so 0xFF 0xFF 0xFF 0xFF gives 4294967295
		// rather than -1.
		return (long) (this.readCount()) & 0xFFFFFFFFL;
	}

	public final int readCount() throws IOException {
		return ((buffer[position++] & 0xff) << 0) + ((buffer[position++] & 0xff) << 8) + ((buffer[position++] & 0xff) << 16) + ((buffer[position++] & 0xff) << 24);
	}

	public final long readLongValue() throws IOException {
		// The first four bytes form the low word and the next four the high word.
		return ((this.readCount() & 0xFFFFFFFFL) << 0) + ((this.readCount() & 0xFFFFFFFFL) << 32);
	}

	public final double readDouble() throws IOException {
		return Double.longBitsToDouble(readLongValue());
	}

	public final void skipBytes(int num) throws IOException {
		if (num <= 0) {
			return;
		}
		this.seekTo(position + num);
	}

	@Override
	public void skipTo(int pos) throws IOException {
		seekTo(pos);
	}

	/**
	 * Length is raised both before and after the move, so a backward seek keeps the high-water
	 * mark and a forward seek past it extends length; no capacity check is made here.
	 */
	public void seekTo(int pos) throws IOException {

		// 计算有效的长度
		length = position > length ? position : length;

		position = pos;

		// 计算有效的长度
		length = position > length ? position : length;
	}

	// 只移动位置，不写入值
	@Override
	public void writeBooleanAt(int offset, boolean b) throws IOException {
		this.seekTo(offset);
	}

	/**
	 * Returns the cursor position, not a count of remaining bytes.
	 */
	public int available() {
		return position;
	}

	public final void writeLongAt(long count) throws IOException {

		// A count of 0 replaces the array with a fresh 4096-byte one and resets length to 0; a
		// negative count, or one equal to capacity, changes nothing.
		if (capacity == count || count <= 0) {

			if (count == 0) {
				buffer = new byte[4096];
				capacity = 4096;
				length = 0;
			}
			return;
		}
		byte[] b = new byte[(int) count];

		System.arraycopy(buffer, 0, b, 0, capacity);
		buffer = b;
		capacity = (int) count;
	}

	public void flushStream() {

		// 计算有效的长度
		length = length > position ? length : position;

		// 把数据写入到硬盘中
		if (accessFile != null) {
			if (writable) {
				try {
					accessFile.seek(0);
					accessFile.write(buffer, 0, this.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				accessFile.close();
				accessFile = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void closeStream() {
		flushStream();
	}

	public int readInt() throws IOException {
		// Returns one byte as an unsigned value in 0..255.
		return 255 & readByte();
	}

	/**
	 * 返回当前已经写的流数据长度，也就是[0, length)区间内的数据元素个数
	 */
	public int readVarInt() throws IOException  {
		// 计算有效的长度
		length = length > position ? length : position;
		return length;
	}

	@Override
	public void setPosition(int position) {
		// Calls accumulate: setPosition(10) then setPosition(5) makes getPosition return 15; while
		// the sum is 0, getPosition falls back to the valid length.
		capacityOverride += position;
	}

	public int getPosition() throws IOException  {
		if (capacityOverride == 0) {
			return readVarInt();
		} else {
			return (int) capacityOverride;
		}
	}

	public void writeRaw(byte[] b, int len, int off) throws IOException {
	}

	public void copyTo(DataStream out, int length) throws IOException {
		// Clamps to capacity and advances the position past the bytes handed to out.
		if ((position + length) > capacity) {
			length = (int) (capacity - position);
		}
		out.writeBytes(buffer, position, length);
		position+=length;
	}

	/**
	 * 指定位置写一个字节。
	 * 
	 * @param pos
	 *            位置
	 * @param b
	 *            值
	 */
	public void writeByteAt(int pos, byte b) throws IOException {

		if (pos > capacity || pos < 0) {
			throw new IOException();
		}
		// Neither the position nor length changes.
		buffer[pos] = b;
	}

	@Override
	public void writeIntAt(int offset, int value) throws IOException {
		// Writes the low 16 bits, low byte first; writeShortAt below writes a full 32-bit
		// little-endian value, so 0x11223344 becomes 0x44 0x33 0x22 0x11.
		this.writeByteAt(offset, (byte) value);
		this.writeByteAt(offset + 1, (byte) (value >>> 8));
	}

	@Override
	public void writeShortAt(int offset, int value) throws IOException {
		this.writeIntAt(offset, value);
		this.writeIntAt(offset + 2, value >>> 16);
	}

	// 返回有效长度内的数据
	public byte[] toByteArray() {
		length = length > position ? length : position;
		// When capacity equals length the internal array itself is returned, so changes by the
		// caller show up in this buffer.
		if (capacity != length) {
			byte[] temp = new byte[length];
			System.arraycopy(buffer, 0, temp, 0, length);
			return temp;
		} else {
			return buffer;
		}
	}

	@Override
	public File getFile() {
		// Null when the buffer was built from an array, from a mode alone, or through the
		// File-and-length constructor.
		return file;
	}

}
