/*
 * Buffers a RandomAccessFile behind one byte window: bufferStart is the file offset of buffer[0],
 * bufferPos the cursor and bufferLimit the count of valid bytes. Writers fill the window and call
 * flushBuffer when a value will not fit. flushBuffer writes the valid bytes through the
 * FileChannel and restarts the window at the file pointer. Readers call refill, which moves the
 * window to the cursor and reads up to bufferSize bytes. writeBooleanAt does the repositioning.
 * Window arrays of three sizes are shared through static pools, taken in open and handed back when
 * the stream closes.
 */
package app.format2;

import app.core.io.DataStream;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class BufferedRandomAccessFile implements DataStream {

	private File file;
	/**
	 * Taken from the pool for bufferSize in open and handed back on flushStream or closeStream
	 * without being cleared, so only bytes below bufferLimit count.
	 */
	protected byte buffer[];
	/**
	 * Only 512, 1024 or 4096 after construction, and this value also picks the pool.
	 */
	private int bufferSize; // 缓冲区大小 512,1024,4096
	/**
	 * Writes move it past the written value; after a seek back it can sit below bufferLimit.
	 */
	private int bufferPos; // 缓冲区内的当前位置
	/**
	 * File offset of buffer[0]; bufferStart + bufferPos is the absolute stream position that
	 * available reports.
	 */
	public long bufferStart;
	/**
	 * Bytes loaded by refill or the furthest byte written, and exactly what flushBuffer writes.
	 */
	private int bufferLimit; // 缓冲区上限取值范围[0,bufferSize]
	public RandomAccessFile randomAccessFile; // 随机访问类
	public FileChannel channel; // 文件通道
	/**
	 * Set only by the exact mode "rw"; while false flushBuffer writes nothing, which copyTo and
	 * writeRaw rely on to reposition without writing the window back.
	 */
	private boolean writable;
	/**
	 * Re-read on open, each flushBuffer and writeLongAt; bytes still in the window are not
	 * counted, hence the maximum taken in readVarInt.
	 */
	public long fileLength;
	/**
	 * Scratch arrays replaced on each readString call and dropped when the stream closes.
	 */
	private char[] charBuffer;
	private byte[] stringBytes;
	/**
	 * Running total from setPosition; while nonzero it replaces the computed length in
	 * getPosition.
	 */
	private long pendingLength;
	/**
	 * Most arrays kept per pool; arrays returned to a full pool are simply dropped.
	 */
	private final static int POOL_CAPACITY = 5;
	/**
	 * Created lazily in open; each holds arrays of one size and is locked on the list itself when
	 * used.
	 */
	private static ArrayList pool4096;
	private static ArrayList pool1024;
	private static ArrayList pool512;

	/**
	 * Picks the window size from the current file length: a 3000-byte file gives 1024, and a
	 * missing file counts as length 0 and gives 512.
	 */
	public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException, IOException {
		long t = (file != null && file.exists()) ? file.length() : 0;
		int size = 4096;
		if (t >= 4 * 1024) {
			size = 4096;
		} else if (t >= 1024) {
			size = 1024;
		} else {
			size = 512;
		}
		open(file, mode, size);
	}

	/**
	 * Rounds the requested size down to a pooled size: 2000 becomes 1024, 100 becomes 512, 10000
	 * becomes 4096.
	 */
	public BufferedRandomAccessFile(File file, String mode, int size) throws FileNotFoundException, IOException {
		// 调整缓冲区大小
		if (size >= 4 * 1024) {
			size = 4096;
		} else if (size >= 1024) {
			size = 1024;
		} else {
			size = 512;
		}
		open(file, mode, size);
	}

	/**
	 * Opens the file, takes an array from the pool for this size or allocates one when it is
	 * empty, and starts with an empty window at offset 0.
	 */
	private void open(File file, String mode, int size) throws IOException {
		this.file = file;
		this.randomAccessFile = new RandomAccessFile(file, mode);
		this.channel = randomAccessFile.getChannel();

		ArrayList pool;
		if (size == 512) {
			if (pool512 == null) {
				pool512 = new ArrayList(POOL_CAPACITY);
			}
			pool = pool512;
		} else if (size == 1024) {
			if (pool1024 == null) {
				pool1024 = new ArrayList(POOL_CAPACITY);
			}
			pool = pool1024;
		} else {
			if (pool4096 == null) {
				pool4096 = new ArrayList(POOL_CAPACITY);
			}
			pool = pool4096;
		}
		// Pools are static and shared by all instances, so the last element is removed under the
		// pool's lock.
		synchronized (pool) {
			int poolSize = pool.size();
			if (poolSize > 0) {
				buffer = (byte[]) pool.remove(poolSize - 1);
			} else {
				buffer = new byte[size];
			}
		}
		this.bufferSize = size;
		this.randomAccessFile.seek(0);
		writable = mode.equals("rw");
		fileLength = randomAccessFile.length();
	}

	/**
	 * Single-byte writers flush only when the window is completely full, then raise bufferLimit if
	 * the cursor passed it.
	 */
	@Override
	public final void writeBoolean(boolean v) throws IOException {
		if (bufferPos >= bufferSize)
			flushBuffer();
		buffer[bufferPos++] = (byte) (v ? 1 : 0);
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	/**
	 * Two bytes, the value as 1 or 0 then a zero byte; flushing first when fewer than two bytes
	 * remain keeps both in one window.
	 */
	@Override
	public final void writeFlag(boolean v) throws IOException {
		if (bufferPos + 2 > bufferSize) {
			flushBuffer();
		}
		buffer[bufferPos++] = (byte) (v ? 1 : 0);
		buffer[bufferPos++] = 0;
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	@Override
	public final void writeByte(int b) throws IOException {
		if (bufferPos >= bufferSize)
			flushBuffer();
		buffer[bufferPos++] = (byte) b;
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	/**
	 * Two bytes low byte first; writeShort stores the same value high byte first, so 0x1234 is 34
	 * 12 here and 12 34 there.
	 */
	@Override
	public final void writeMark(int v) throws IOException {
		if (bufferPos + 2 > bufferSize) {
			flushBuffer();
		}
		buffer[bufferPos++] = (byte) (v >>> 0);
		buffer[bufferPos++] = (byte) (v >>> 8);
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	public final void writeShort3(int v) throws IOException {
		writeMark(v);
	}

	@Override
	public final void writeShort(int v) throws IOException {
		if (bufferPos + 2 > bufferSize) {
			flushBuffer(); // 缓冲区剩余空间不足,将缓冲区写入磁盘文件
		}
		buffer[bufferPos++] = (byte) (v >>> 8);
		buffer[bufferPos++] = (byte) (v >>> 0);
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	/**
	 * Four bytes low byte first; writeInt writes the same width high byte first.
	 */
	@Override
	public final void writeLengthPrefix(int v) throws IOException {
		if (bufferPos + 4 > bufferSize)
			flushBuffer(); // 缓冲区剩余空间不足,将缓冲区写入磁盘文件
		buffer[bufferPos++] = (byte) (v >>> 0);
		buffer[bufferPos++] = (byte) (v >>> 8);
		buffer[bufferPos++] = (byte) (v >>> 16);
		buffer[bufferPos++] = (byte) (v >>> 24);
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	@Override
	public final void writeInt(int v) throws IOException {
		if (bufferPos + 4 > bufferSize)
			flushBuffer(); // 缓冲区剩余空间不足,将缓冲区写入磁盘文件
		buffer[bufferPos++] = (byte) (v >>> 24);
		buffer[bufferPos++] = (byte) (v >>> 16);
		buffer[bufferPos++] = (byte) (v >>> 8);
		buffer[bufferPos++] = (byte) (v >>> 0);
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	/**
	 * Eight bytes low byte first, the layout readLongValue reads back; writeLong uses the reverse
	 * order.
	 */
	@Override
	public final void writeLongValue(long v) throws IOException {
		if (bufferPos + 8 > bufferSize)
			flushBuffer();
		buffer[bufferPos++] = (byte) (v >>> 0);
		buffer[bufferPos++] = (byte) (v >>> 8);
		buffer[bufferPos++] = (byte) (v >>> 16);
		buffer[bufferPos++] = (byte) (v >>> 24);
		buffer[bufferPos++] = (byte) (v >>> 32);
		buffer[bufferPos++] = (byte) (v >>> 40);
		buffer[bufferPos++] = (byte) (v >>> 48);
		buffer[bufferPos++] = (byte) (v >>> 56);
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	@Override
	public final void writeLong(long v) throws IOException {
		if (bufferPos + 8 > bufferSize)
			flushBuffer();
		buffer[bufferPos++] = (byte) (v >>> 56);
		buffer[bufferPos++] = (byte) (v >>> 48);
		buffer[bufferPos++] = (byte) (v >>> 40);
		buffer[bufferPos++] = (byte) (v >>> 32);
		buffer[bufferPos++] = (byte) (v >>> 24);
		buffer[bufferPos++] = (byte) (v >>> 16);
		buffer[bufferPos++] = (byte) (v >>> 8);
		buffer[bufferPos++] = (byte) (v >>> 0);
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	/**
	 * Each char becomes two bytes, low byte first, with no length or terminator; null writes
	 * nothing. If the whole string fits strictly below bufferSize the loop skips per-char checks,
	 * otherwise each char flushes first when two bytes do not fit. Example: bufferPos 500 in a
	 * 512-byte window, 5 chars need 510 and take the fast path, 6 chars need 512 and go char by
	 * char.
	 */
	@Override
	public final void writeUtf(String str) throws IOException {
		if (str == null) {
			return;
		}
		char c;
		int len = str.length();
		if (bufferPos + 2 * len < bufferSize) {
			for (int i = 0; i < len; i++) {
				c = str.charAt(i);
				buffer[bufferPos++] = (byte) (c >>> 0);
				buffer[bufferPos++] = (byte) (c >>> 8);
			}
		} else {
			for (int i = 0; i < len; i++) {
				c = str.charAt(i);
				if (bufferPos + 2 > bufferSize)
					flushBuffer(); // 缓冲区剩余空间不足,将缓冲区写入磁盘文件
				buffer[bufferPos++] = (byte) (c >>> 0);
				buffer[bufferPos++] = (byte) (c >>> 8);
				if (bufferPos > bufferLimit)
					bufferLimit = bufferPos;
			}
			return;
		}
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	/**
	 * Same layout and paths as writeUtf; null or empty arrays write nothing.
	 */
	@Override
	public final void writeChars(char[] chars) throws IOException {
		if (chars == null || chars.length == 0)
			return;
		char ch;
		int len = chars.length;
		if (bufferPos + 2 * len < bufferSize) {
			for (int i = 0; i < len; i++) {
				ch = chars[i];
				buffer[bufferPos++] = (byte) (ch >>> 0);
				buffer[bufferPos++] = (byte) (ch >>> 8);
			}
		} else {
			for (int i = 0; i < len; i++) {
				ch = chars[i];
				if (bufferPos + 2 > bufferSize)
					flushBuffer(); // 缓冲区剩余空间不足,将缓冲区写入磁盘文件
				buffer[bufferPos++] = (byte) (ch >>> 0);
				buffer[bufferPos++] = (byte) (ch >>> 8);
				if (bufferPos > bufferLimit)
					bufferLimit = bufferPos;
			}
			return;
		}
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	/**
	 * One byte per char, keeping only its low 8 bits; str must not be null because its length is
	 * read first.
	 */
	@Override
	public void writeString(String str) throws IOException {
		int len = str.length();
		if (bufferPos + len < bufferSize) {
			for (int i = 0; i < len; i++) {
				buffer[bufferPos++] = (byte) str.charAt(i);
			}
		} else {
			for (int i = 0; i < len; i++) {
				if (bufferPos >= bufferSize)
					flushBuffer();
				buffer[bufferPos++] = (byte) str.charAt(i);
				if (bufferPos > bufferLimit)
					bufferLimit = bufferPos;
			}
			return;
		}

		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	@Override
	public final void writeByteArray(byte[] v) throws IOException {
		writeBytes(v, 0, v.length);
	}

	/**
	 * Fills whatever room is left, marks the window full so flushBuffer writes all of it, and
	 * repeats; the tail smaller than the room stays buffered. Example: bufferPos 500 of 512 and
	 * len 20 copies 12, flushes, then copies 8, leaving bufferPos 8. A len exactly equal to the
	 * room also flushes.
	 */
	@Override
	public final void writeBytes(byte[] b, int off, int len) throws IOException {
		int n2;
		n2 = bufferSize - bufferPos;
		while (len >= n2) {
			System.arraycopy(b, off, buffer, bufferPos, n2);
			len = len - n2;
			off = off + n2;
			bufferPos = bufferSize;
			bufferLimit = bufferSize;
			flushBuffer();
			n2 = bufferSize - bufferPos;
		}
		if (len != 0) {
			System.arraycopy(b, off, buffer, bufferPos, len);
			bufferPos = bufferPos + len;
			if (bufferPos > bufferLimit)
				bufferLimit = bufferPos;
		}
	}

	/**
	 * Same fast and per-byte paths as writeString; zero or negative len writes nothing.
	 */
	@Override
	public final void writeZeros(int len) throws IOException {
		if (bufferPos + len < bufferSize) {
			for (int i = 0; i < len; i++) {
				buffer[bufferPos++] = (byte) 0;
			}
		} else {
			for (int i = 0; i < len; i++) {
				if (bufferPos >= bufferSize)
					flushBuffer();
				buffer[bufferPos++] = (byte) 0;
				if (bufferPos > bufferLimit)
					bufferLimit = bufferPos;
			}
			return;
		}
		if (bufferPos > bufferLimit)
			bufferLimit = bufferPos;
	}

	/**
	 * Serves the request from the window when it holds all len bytes; otherwise copies what is
	 * there, refills, and keeps copying window-sized pieces until the rest is counted.
	 */
	@Override
	public final int readBytes(byte[] b, int off, int len) throws IOException {
		if (bufferPos >= bufferLimit)
			refill();
		int pos = bufferPos + len;
		if (pos <= bufferLimit) { // 缓冲区中有足够数据
			System.arraycopy(buffer, bufferPos, b, off, len);
			bufferPos = pos;
			return len; // 返回字节数组实际长度
		}

		int actlen = bufferLimit - bufferPos; // 缓冲区可读数据长度
		int remain = len - actlen; // 缓冲区剩余未读取数据长度
		System.arraycopy(buffer, bufferPos, b, off, actlen);
		bufferPos += actlen;
		off = off + actlen;
		// refill advances bufferStart by the consumed bytes, so the next window begins right after
		// them.
		refill();
		while (remain > 0) {
			if (remain < bufferSize) { // 剩余字节数小于缓冲区大小
				System.arraycopy(buffer, bufferPos, b, off, remain);
				actlen += remain;
				bufferPos += remain;
				break;
			} else { // 剩余字节数大于缓冲区大小,将缓冲区的字节复制到b
				System.arraycopy(buffer, bufferPos, b, off, bufferSize);
				actlen += bufferSize;
				off += bufferSize;
				remain = len - actlen; // 剩余未读取数据长度
				bufferPos += bufferSize;
				refill();
			}
		}
		return actlen;
	}

	/**
	 * Refills only when the cursor reaches bufferLimit; at end of file refill leaves bufferLimit
	 * 0.
	 */
	@Override
	public final byte readByte() throws IOException {
		if (bufferPos >= bufferLimit) {
			refill(); // 缓冲区可读数据长度为0或者小于请求长度
		}
		return buffer[bufferPos++];
	}

	/**
	 * Two bytes low byte first, 0..65535. A value straddling the window end survives the refill
	 * because the new window starts at the cursor: bufferPos 511 of 512 re-reads that byte as
	 * index 0.
	 */
	@Override
	public final int readUnsignedShort() throws IOException {
		if (bufferPos + 2 > bufferLimit) {
			refill(); // 缓冲区可读数据长度为小于请求长度
		}
		int v = 0;
		v += ((buffer[bufferPos++] & 0xff) << 0);
		v += ((buffer[bufferPos++] & 0xff) << 8);
		return v;
	}

	/**
	 * Signed view of readUnsignedShort: FF FF gives -1.
	 */
	@Override
	public final short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	/**
	 * Two bytes high byte first, the order writeShort produces.
	 */
	@Override
	public int readLength() throws IOException {
		if (bufferPos + 2 > bufferLimit) {
			refill(); // 缓冲区可读数据长度为小于请求长度
		}
		int v = 0;
		v += ((buffer[bufferPos++] & 0xff) << 8);
		v += ((buffer[bufferPos++] & 0xff) << 0);
		return v;
	}

	/**
	 * Signed view of readLength.
	 */
	@Override
	public short readChar() throws IOException {
		return (short) readLength();
	}

	/**
	 * Char from two low-byte-first bytes, the layout writeUtf and writeChars produce.
	 */
	@Override
	public final char readCharValue() throws IOException {
		return (char) readUnsignedShort();
	}

	/**
	 * len zero or below returns null. Type 1 reads len chars of two bytes each; if they are not
	 * all in the window it refills, and when the run still exceeds the new window it reads per
	 * char via readCharValue so further refills happen. Other types read len bytes as ISO-8859-1
	 * and turn each zero byte into 0x2c, so 61 00 62 gives "a,b".
	 */
	@Override
	public final String readString(int len, int type) throws IOException {
		if (len <= 0) {
			return null;
		}
		if (type == 1) {
			charBuffer = new char[len];
			if (bufferPos + 2 * len > bufferLimit) {
				refill();
				if (2 * len > bufferLimit) {
					for (int i = 0; i < len; i++)
						charBuffer[i] = readCharValue();
				} else {
					for (int i = 0; i < len; i++)
						charBuffer[i] = (char) (((buffer[bufferPos++] & 0xff) << 0) + ((buffer[bufferPos++] & 0xff) << 8));
				}
			} else {
				for (int i = 0; i < len; i++)
					charBuffer[i] = (char) (((buffer[bufferPos++] & 0xff) << 0) + ((buffer[bufferPos++] & 0xff) << 8));
			}
			return String.valueOf(charBuffer);
		}
		stringBytes = new byte[len];
		for (int i = 0; i < len; i++) {
			stringBytes[i] = readByte();
			if (stringBytes[i] == 0) {
				stringBytes[i] = 0x2c; // 0 替换为逗号
			}
		}
		return new String(stringBytes, "8859_1");
	}

	/**
	 * Same two layouts as readString but returns an array; non-1 types decode with the platform
	 * default charset instead of ISO-8859-1.
	 */
	@Override
	public char[] readChars(char[] chars, int len, int type) throws IOException {
		if (type == 1) {
			char[] cs = new char[len];
			if (bufferPos + 2 * len > bufferLimit) {
				refill();
				if (2 * len > bufferLimit) {
					for (int i = 0; i < len; i++)
						cs[i] = readCharValue();
				} else {
					for (int i = 0; i < len; i++)
						cs[i] = (char) (((buffer[bufferPos++] & 0xff) << 0) + ((buffer[bufferPos++] & 0xff) << 8));
				}
			} else {
				for (int i = 0; i < len; i++)
					cs[i] = (char) (((buffer[bufferPos++] & 0xff) << 0) + ((buffer[bufferPos++] & 0xff) << 8));
			}
			return cs;
		}
		byte b[] = new byte[len];
		readBytes(b, 0, b.length);
		return new String(b).toCharArray();
	}

	/**
	 * Four low-byte-first bytes as an unsigned value: FF FF FF FF gives 4294967295, not -1.
	 */
	@Override
	public long readLong() throws IOException {
		return this.readCount() & 0xffffffffL;
	}

	/**
	 * Four bytes low byte first, refilling first when fewer than four remain in the window.
	 */
	@Override
	public final int readCount() throws IOException {
		if (bufferPos + 4 > bufferLimit) {
			refill(); // 缓冲区可读数据长度为小于请求长度
		}
		int v = 0;
		v += ((buffer[bufferPos++] & 0xff) << 0);
		v += ((buffer[bufferPos++] & 0xff) << 8);
		v += ((buffer[bufferPos++] & 0xff) << 16);
		v += ((buffer[bufferPos++] & 0xff) << 24);
		return v;
	}

	/**
	 * Low 32 bits come first, then the high 32, matching writeLongValue.
	 */
	@Override
	public final long readLongValue() throws IOException {
		long v = 0;
		v += ((readCount() & 0xffffffffL) << 0);
		v += ((readCount() & 0xffffffffL) << 32);
		return v;
	}

	@Override
	public final double readDouble() throws IOException {
		return Double.longBitsToDouble(readLongValue());
	}

	/**
	 * Moves len bytes forward from the absolute cursor through writeBooleanAt with now false, so
	 * leaving the window flushes first.
	 */
	@Override
	public final void skipBytes(int len) throws IOException {
		if (len <= 0) {
			return;
		}

		writeBooleanAt((int) (bufferStart + bufferPos + len), false);
	}

	@Override
	public void skipTo(int pos) throws IOException {
		seekTo(pos);
	}

	/**
	 * Absolute positioning with now false, so pending writes are flushed before the window moves.
	 */
	@Override
	public void seekTo(int pos) throws IOException {
		writeBooleanAt(pos, false);
	}

	/**
	 * Moves to absolute offset newPos. A target in [bufferStart, bufferStart + bufferLimit] only
	 * moves the cursor; any other target first refills (now true) or flushes (now false) and then
	 * starts an empty window at newPos. Example: bufferStart 1000, bufferLimit 300: newPos 1200
	 * sets bufferPos 200, while 900 or 1400 reset the window.
	 */
	@Override
	public void writeBooleanAt(int newPos, boolean now) throws IOException {
		if (newPos < bufferStart) { // 新位置小于缓冲区的开始位置
			if (now) {
				refill();
			} else {
				flushBuffer(); // 如果缓冲区数据修改了,将缓冲区的数据写入到当前文件位置
			}
			bufferStart = newPos; // 新的写入位置
			bufferLimit = 0;
			bufferPos = 0; // 缓冲区位置
		} else if (newPos <= bufferStart + bufferLimit) { // 新位置在缓冲区中
			bufferPos = newPos - (int) bufferStart; // 新位置在缓冲区中的偏移量
		} else {
			if (now) {
				refill();
			} else {
				flushBuffer(); // 如果缓冲区数据修改了,将缓冲区的数据写入到当前文件位置
			}
			// Past the end of file, writeZeros is called for the gap, with bufferStart moved to
			// fileLength first so the zero run starts at the old end.
			if (newPos > fileLength) {
				if (newPos > (bufferStart + bufferPos)) {
					bufferStart = fileLength;
					writeZeros(newPos - ((int) bufferStart + bufferPos));
				}
			}

			randomAccessFile.seek(newPos); // 将文件位置设置到磁盘下一个可读或可写字节位置
			bufferStart = newPos; // 新的写入位置
			bufferLimit = 0;
			bufferPos = 0; // 缓冲区位置
		}
	}

	/**
	 * Absolute cursor position cast to int, not a count of remaining bytes.
	 */
	@Override
	public int available() {
		return (int) (bufferStart + bufferPos);
	}

	/**
	 * bufferStart advances by bufferPos and up to bufferSize bytes are read there; bufferStart 0
	 * with bufferPos 300 puts the next window at 300. A -1 from read at end of file becomes an
	 * empty window.
	 */
	private void refill() throws IOException {
		bufferStart += bufferPos;
		randomAccessFile.seek(bufferStart); // 将文件位置设置到磁盘下一个可读或可写字节位置
		bufferLimit = randomAccessFile.read(buffer, 0, bufferSize); // bufferSize为缓冲区中可读取的长度
		if (bufferLimit < 0)
			bufferLimit = 0;
		bufferPos = 0;
	}

	/**
	 * Writes bytes 0..bufferLimit at bufferStart through the channel, which shares its position
	 * with randomAccessFile, so the new bufferStart lands right after them. When nothing is
	 * written the window restarts at the old bufferStart with the cursor at 0. fileLength is
	 * re-read either way.
	 */
	@Override
	public void flushBuffer() throws IOException {
		randomAccessFile.seek(bufferStart); // 将文件位置设置到磁盘下一个可读或可写字节位置
		if (bufferLimit > 0 && writable) {
			java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(buffer, 0, bufferLimit);
			channel.write(buf);
		}
		bufferLimit = 0;
		bufferStart = randomAccessFile.getFilePointer(); // 下一次写入到磁盘的位置
		bufferPos = 0; // 缓冲区位置
		fileLength = randomAccessFile.length();
	}

	/**
	 * Sets the file length to offset and clips the window to it: bufferStart 1000, bufferLimit
	 * 200, offset 1100 gives bufferLimit 100 and caps bufferPos at 100.
	 */
	@Override
	public final void writeLongAt(long offset) throws IOException {

		if (bufferStart + bufferLimit > offset) {
			bufferLimit = (int) (offset - bufferStart);
			if (bufferPos > bufferLimit)
				bufferPos = bufferLimit;
		}

		randomAccessFile.setLength(offset);
		fileLength = offset;

	}

	/**
	 * Closes while keeping the file: writes the window, forces channel data and metadata, syncs
	 * and closes, swallowing any exception, then pools the array if the pool has room.
	 */
	@Override
	public void flushStream() {
		try {
			if (randomAccessFile != null) {
				if (writable) {
					flushBuffer();
				}
				channel.force(true);
				FileDescriptor fd = randomAccessFile.getFD();
				fd.sync();
				randomAccessFile.close();
				randomAccessFile = null;
			}
		} catch (Exception e) {
		}
		channel = null;
		bufferStart = 0;
		bufferLimit = 0;
		stringBytes = null;
		charBuffer = null;
		if (buffer != null) {
			ArrayList pool = bufferSize == 512 ? pool512 : bufferSize == 1024 ? pool1024 : bufferSize == 4096 ? pool4096
					: null;
			if (pool != null) {
				synchronized (pool) {
					if (pool.size() < POOL_CAPACITY) {
						pool.add(buffer);
					}
				}
			}
			buffer = null;
		}
	}

	/**
	 * Closes without flushing the window, pools the array if there is room and deletes the file on
	 * disk.
	 */
	@Override
	public void closeStream() {
		try {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			} else {
				stringBytes = null;
				charBuffer = null;
			}
		} catch (Exception e) {
		}

		if (buffer != null) {
			ArrayList pool = bufferSize == 512 ? pool512 : bufferSize == 1024 ? pool1024 : bufferSize == 4096 ? pool4096
					: null;
			if (pool != null) {
				synchronized (pool) {
					if (pool.size() < POOL_CAPACITY) {
						pool.add(buffer);
					}
				}
			}
			buffer = null;
		}

		randomAccessFile = null;
		channel = null;
		if (file != null) {
			file.delete();
		}
		file = null;
		bufferStart = 0;
		bufferLimit = 0;
	}

	/**
	 * One byte, unsigned, 0..255.
	 */
	@Override
	public int readInt() throws IOException {
		return readByte() & 0xff;
	}

	/**
	 * Logical length: the larger of fileLength and the window end, since window bytes may not be
	 * in the file yet. fileLength 800, bufferStart 512, bufferLimit 400 gives 912.
	 */
	@Override
	public int readVarInt() throws IOException {
		long len = bufferStart + bufferLimit;
		return (int) (fileLength > len ? fileLength : len);
	}

	/**
	 * Adds to pendingLength; calls of 10 and then 5 leave 15.
	 */
	@Override
	public void setPosition(int size) {
		pendingLength += size;
	}

	@Override
	public int getPosition() throws IOException {
		return (pendingLength == 0) ? readVarInt() : (int) pendingLength;
	}

	/**
	 * Copies size bytes from the cursor to dest window by window; writable is cleared meanwhile so
	 * repositioning writes nothing back, and restored before returning.
	 */
	@Override
	public void copyTo(DataStream dest, int size) throws IOException {
		boolean old = writable;
		this.writable = false;
		int bufn = bufferLimit - bufferPos; // 可读数据长度
		if (bufn <= 0) {
			refill();
			bufn = bufferLimit - bufferPos;
		}

		if (size >= 4 * 1024) {
			// At 4096 bytes or more, a RandomAccessBuffer dest gets reserve(size) before the
			// chunks go to writeBytesIfRoom.
			if (dest instanceof RandomAccessBuffer) {
				RandomAccessBuffer buf = (RandomAccessBuffer) dest;
				buf.reserve(size);
				// Each pass sends the unread part of the window; writeBooleanAt then moves the
				// cursor to bufferLimit, which is inside the window and needs no I/O, and refill
				// loads the next window right after it.
				while (size > 0 && size >= bufn) {
					buf.writeBytesIfRoom(buffer, bufferPos, bufn);
					size -= bufn;
					writeBooleanAt((int) bufferStart + bufferPos + bufn, true);
					refill();
					bufferPos = 0;
					bufn = bufferLimit;
				}
				if (size > 0) {
					buf.writeBytesIfRoom(buffer, bufferPos, size);
					bufferPos += size;
				}
			} else {
				// Any other dest must be a BufferedRandomAccessFile: its window is flushed, chunks
				// go straight to its file, and its bufferStart and fileLength are then set from
				// that file so its later buffered writes follow them.
				BufferedRandomAccessFile buf = (BufferedRandomAccessFile) dest;
				buf.flushBuffer();
				RandomAccessFile tmp = buf.randomAccessFile;
				while (size > 0 && size >= bufn) {
					tmp.write(buffer, bufferPos, bufn);
					size -= bufn;
					writeBooleanAt((int) bufferStart + bufferPos + bufn, true);
					refill();
					bufferPos = 0;
					bufn = bufferLimit;
				}
				buf.bufferStart = tmp.getFilePointer();
				buf.fileLength = tmp.length();
				if (size > 0) {
					buf.writeBytes(buffer, bufferPos, size);
					bufferPos += size;
				}
			}
			this.writable = old;
			return;
		}

		// Below 4096 bytes the chunks go through dest.writeBytes.
		while (size >= bufn && size > 0) {
			dest.writeBytes(buffer, bufferPos, bufn);
			size -= bufn;
			writeBooleanAt((int) bufferStart + bufferPos + bufn, true);
			refill();
			bufferPos = 0;
			bufn = bufferLimit;
		}
		if (size > 0) {
			dest.writeBytes(buffer, bufferPos, size);
			bufferPos += size;
		}
		this.writable = old;
	}

	/**
	 * Reads size bytes from the cursor into bs from off, with the same chunk loop and writable
	 * handling as copyTo; both size branches take identical steps.
	 */
	@Override
	public void writeRaw(byte[] bs, int size, int off) throws IOException {
		boolean old = writable;
		this.writable = false;
		int bufn = bufferLimit - bufferPos;
		if (bufn <= 0) {
			refill();
			bufn = bufferLimit - bufferPos;
		}
		if (size >= 4 * 1024) {
			while (size > 0 && size >= bufn) {
				System.arraycopy(buffer, bufferPos, bs, off, bufn);
				off += bufn;
				size -= bufn;
				writeBooleanAt((int) bufferStart + bufferPos + bufn, true);
				refill();
				bufferPos = 0;
				bufn = bufferLimit;
			}
			if (size > 0) {
				System.arraycopy(buffer, bufferPos, bs, off, size);
				off += size;
				bufferPos += size;
			}
			this.writable = old;
			return;
		}

		while (size >= bufn && size > 0) {
			System.arraycopy(buffer, bufferPos, bs, off, bufn);
			off += bufn;
			size -= bufn;
			writeBooleanAt((int) bufferStart + bufferPos + bufn, true);
			refill();
			bufferPos = 0;
			bufn = bufferLimit;
		}
		if (size > 0) {
			System.arraycopy(buffer, bufferPos, bs, off, size);
			off += size;
			bufferPos += size;
		}
		this.writable = old;
	}

	/**
	 * Patches a byte at or before the absolute cursor; a later off throws IOException. Inside the
	 * window the buffer changes and goes out with the next flush, earlier offsets are written to
	 * the file directly.
	 */
	@Override
	public void writeByteAt(int off, byte b) throws IOException {
		if (off > (bufferStart + bufferPos)) {
			throw new java.io.IOException();
		}
		if (off >= bufferStart) {
			buffer[off - (int) bufferStart] = b;
		} else {
			randomAccessFile.seek(off);
			randomAccessFile.write(b);
		}
	}

	/**
	 * Two bytes at off, low byte first.
	 */
	@Override
	public void writeIntAt(int off, int v) throws IOException {
		writeByteAt(off, (byte) v);
		writeByteAt(off + 1, (byte) (v >>> 8));
	}

	/**
	 * Four bytes low byte first via two writeIntAt calls: 0x11223344 becomes 44 33 22 11.
	 */
	@Override
	public void writeShortAt(int off, int v) throws IOException {
		writeIntAt(off, v);
		writeIntAt(off + 2, v >>> 16);
	}

	/**
	 * Opens another path with an empty window at offset 0, keeping the current array and
	 * bufferSize; the window is not flushed before the old handle closes.
	 */
	public void reopen(String path, String mode) throws IOException {
		file = new File(path);
		if (randomAccessFile != null) {
			randomAccessFile.close();
		}
		randomAccessFile = new RandomAccessFile(file, mode);
		channel = randomAccessFile.getChannel();
		this.randomAccessFile.seek(0);
		writable = "rw".equals(mode);
		bufferStart = 0;
		bufferLimit = 0;// 使读取的缓存记录为空
		bufferPos = 0;
		fileLength = randomAccessFile.length();
	}

	/**
	 * Always null; contents live only in the file.
	 */
	@Override
	public byte[] toByteArray() {
		return null;
	}

	@Override
	public File getFile() {
		return file;
	}

	/**
	 * Empties all three pools; arrays held by open streams are untouched and may be pooled again
	 * when those streams close.
	 */
	public static void clearPools() {
		if (pool512 != null) {
			synchronized (pool512) {
				pool512.clear();
			}
		}
		if (pool1024 != null) {
			synchronized (pool1024) {
				pool1024.clear();
			}
		}
		if (pool4096 != null) {
			synchronized (pool4096) {
				pool4096.clear();
			}
		}
	}
}
