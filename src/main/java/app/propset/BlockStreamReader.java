/*
 * Reads one stream of a compound file held by the owner ChartData as a sequential, seekable byte
 * source. The constructor chooses the path by size. Streams under 4096 bytes are gathered whole
 * from 64-byte mini sectors into the buffer. Larger ones are paged through a 4096-byte window that
 * fillBuffer loads from 512-byte sectors. The typed readers, seekTo, readBytes, copyTo and
 * writeRaw share the window state bufferPos, bufferLimit, baseOffset and sectorIndex. fillBuffer
 * adds to bufferLimit, so a caller resets it to 0 before a refill.
 */
package app.propset;

import app.core.io.DataStream;
import app.format2.BufferedRandomAccessFile;
import app.format2.ImportException;
import app.format2.RandomAccessBuffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BlockStreamReader implements DataStream {
	/**
	 * Sector numbers of this stream in order, built from owner.miniFat for small streams and from
	 * owner.fat for large ones.
	 */
	private int[] sectorChain;
	/**
	 * Holds the whole stream when small; otherwise a window of up to eight sectors whose first
	 * byte sits at stream offset baseOffset.
	 */
	private byte[] buffer;
	/**
	 * Next byte to read in buffer. It may exceed bufferLimit after a seek outside the window,
	 * which tells the readers to refill while keeping this in-sector offset.
	 */
	private int bufferPos;
	private int bufferLimit;
	private short sectorSize;
	private short bufferSize;
	private short miniSectorSize;
	private boolean isLarge;
	/**
	 * Number of 512-byte sectors, set only on the large path.
	 */
	private int sectorCount;
	/**
	 * Next stream sector that fillBuffer loads.
	 */
	private int sectorIndex;
	private int baseOffset;
	/**
	 * Total stream size in bytes; it bounds seeks and sizes the final partial sector.
	 */
	private int length;
	private ChartData owner;
	private StringBuffer stringBuffer = new StringBuffer();

	/**
	 * Below 4096 bytes, 64-byte mini sectors are used and the whole stream is loaded now: 100
	 * bytes needs (100+63)/64 = 2 of them. Larger sizes use 512-byte sectors and load only the
	 * first window: 5000 bytes needs (5000+511)/512 = 10. A negative start or size is rejected
	 * with ImportException.
	 */
	public BlockStreamReader(int startSector, int size, ChartData owner) throws IOException, ImportException {
		this.owner = owner;
		if (startSector < 0 || size < 0)
			throw new ImportException("Error File", 0);
		length = size;
		sectorSize = 512;
		miniSectorSize = 64;
		if (size < 4096) {
			bufferLimit = size;
			int sectorCount = ((size + miniSectorSize) - 1) / miniSectorSize;
			sectorChain = ChartData.buildSectorChain(sectorCount, this.owner.miniFat, startSector);
			buffer = new byte[size];
			loadMiniSectors(sectorCount);
		} else {
			isLarge = true;
			bufferSize = 4096;
			sectorCount = (size + 512 - 1) / sectorSize;
			sectorChain = ChartData.buildSectorChain(sectorCount, this.owner.fat, startSector);
			buffer = new byte[4096];
			fillBuffer();
		}
	}

	/**
	 * Returns the next buffered byte. When the window is exactly used up, a large stream refills
	 * from sectorIndex and restarts at bufferPos 0. When bufferPos lies past the limit after a
	 * seek, the refill keeps bufferPos, so reading resumes inside the loaded sector. At the end of
	 * a large stream it returns 0. A small stream, already fully buffered, throws IOException
	 * instead.
	 */
	@Override
	public byte readByte() throws IOException {
		int index = bufferLimit - bufferPos;
		if (index >= 1)
			return buffer[bufferPos++];
		if (index == 0) {
			if (isLarge) {
				bufferLimit = 0;
				fillBuffer();
				bufferPos = 0;
				if (bufferLimit > 0)
					return buffer[bufferPos++];
				else
					return 0;
			} else {
				throw new IOException("\u6570\u7ec4\u8d8a\u754c");
			}
		}
		if (isLarge) {
			bufferLimit = 0;
			fillBuffer();
			if (bufferLimit > 0)
				return buffer[bufferPos++];
			else
				return 0;
		} else {
			throw new IOException("\u6570\u7ec4\u8d8a\u754c");
		}
	}

	/**
	 * Unsigned byte value, 0 to 255.
	 */
	@Override
	public int readInt() throws IOException {
		return readByte() & 0xff;
	}

	/**
	 * Little-endian: bytes 0x34 then 0x12 give 0x1234. Both bytes are taken straight from the
	 * buffer when available, otherwise one at a time so a refill can fall between them.
	 */
	@Override
	public short readShort() throws IOException {
		if (bufferLimit - bufferPos >= 2)
			return (short) ((buffer[bufferPos++] & 0xff) + ((buffer[bufferPos++] & 0xff) << 8));
		else
			return (short) (readInt() + (readInt() << 8));
	}

	@Override
	public int readUnsignedShort() throws IOException {
		return readShort() & 0xffff;
	}

	/**
	 * Big-endian, unlike readShort: bytes 0x12 then 0x34 give 0x1234.
	 */
	@Override
	public short readChar() throws IOException {
		return (short) ((readInt() << 8) + readInt());
	}

	/**
	 * Same big-endian order as readChar, zero-extended to 0..65535.
	 */
	@Override
	public int readLength() throws IOException {
		return readChar() & 0xffff;
	}

	/**
	 * 32-bit little-endian value from two unsigned 16-bit halves, low half first.
	 */
	@Override
	public int readCount() throws IOException {
		return readUnsignedShort() + (readUnsignedShort() << 16);
	}

	/**
	 * Zero-extends the 32-bit value, so 0xFFFFFFFF becomes 4294967295 rather than -1.
	 */
	@Override
	public long readLong() throws IOException {
		return (long) readCount() & 0xffffffffL;
	}

	/**
	 * 64-bit little-endian value. The low half comes first and is zero-extended by readLong, so
	 * adding it never disturbs the high half.
	 */
	@Override
	public long readLongValue() throws IOException {
		return readLong() + (readLong() << 32);
	}

	@Override
	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLongValue());
	}

	/**
	 * One UTF-16 code unit in little-endian order.
	 */
	@Override
	public char readCharValue() throws IOException {
		return (char) readUnsignedShort();
	}

	/**
	 * Type 1 reads length UTF-16LE code units after clearing the shared stringBuffer. They are
	 * decoded straight from the buffer when all 2*length bytes are present, otherwise through
	 * readCharValue, which can refill. Any other type reads length bytes as ISO-8859-1, one char
	 * per byte. A length of 0 or less returns "" without reading.
	 */
	@Override
	public String readString(int length, int type) throws IOException {
		if (length > 0) {
			if (type == 1) {
				stringBuffer.setLength(0);
				if (bufferPos + length * 2 > bufferLimit) {
					for (; length > 0; length--)
						stringBuffer.append(readCharValue());

				} else {
					for (; length > 0; length--)
						stringBuffer.append((char) (0xffff & (short) ((buffer[bufferPos++] & 0xff) + ((buffer[bufferPos++] & 0xff) << 8))));

				}
				return stringBuffer.toString();
			}
			byte b[] = new byte[length];
			readBytes(b, 0, length);
			return new String(b, "8859_1");
		} else {
			return "";
		}
	}

	@Override
	public char[] readChars(char buffer[], int length, int type) throws IOException {
		if (buffer.length < length)
			buffer = new char[length];
		if (type == 1) {
			for (int i = 0; i < length; i++)
				buffer[i] = readCharValue();

		} else {
			for (int i = 0; i < length; i++)
				buffer[i] = (char) readByte();

		}
		return buffer;
	}

	/**
	 * Seeks n bytes past the absolute position baseOffset+bufferPos; zero or negative n does
	 * nothing.
	 */
	@Override
	public void skipBytes(int n) throws IOException {
		if (n > 0)
			seekTo(baseOffset + bufferPos + n);
	}

	@Override
	public void skipTo(int offset) throws IOException {
		seekTo(offset);
	}

	/**
	 * A small stream only moves bufferPos and ignores offsets outside 0..length. For a large
	 * stream, offsets at or below 0 rewind to the start. Offsets at or past length park at the end
	 * with an empty window, so the next fill returns 0. A target inside the loaded window just
	 * moves bufferPos. Otherwise sectorIndex points at the containing sector and bufferPos is left
	 * past the empty window. Offset 5000 gives sectorIndex 9, baseOffset 4608 and bufferPos 392,
	 * and the next read loads sector 9 onward.
	 */
	@Override
	public void seekTo(int offset) throws IOException {
		if (!isLarge) {
			if (offset >= 0 && offset <= length) {
				bufferPos = offset;
				bufferLimit = length;
			}
		} else if (offset <= 0) {
			sectorIndex = 0;
			baseOffset = 0;
			bufferPos = 0;
			bufferLimit = 0;
		} else if (offset >= length) {
			sectorIndex = sectorCount;
			baseOffset = length;
			bufferPos = 0;
			bufferLimit = 0;
		} else if (offset >= baseOffset && offset < baseOffset + bufferLimit) {
			bufferPos = offset - baseOffset;
		} else {
			sectorIndex = offset / sectorSize;
			baseOffset = sectorIndex * sectorSize;
			bufferLimit = 0;
			bufferPos = offset % sectorSize;
		}
	}

	/**
	 * Throws IndexOutOfBoundsException unless length is positive and offset..offset+length lies
	 * inside b. The request is served from the window when possible. Otherwise the remainder is
	 * copied and, on a large stream, the rest is fetched by refilling and recursing. It returns
	 * the copied count early after a short final window or on a small stream. It returns 0 when a
	 * refill finds no more sectors.
	 */
	@Override
	public int readBytes(byte b[], int offset, int length) throws IOException {
		if (offset < 0 || offset >= b.length)
			throw new IndexOutOfBoundsException();
		if (length <= 0 || length > b.length)
			throw new IndexOutOfBoundsException();
		if (offset + length > b.length)
			throw new IndexOutOfBoundsException();
		int index = bufferLimit - bufferPos;
		if (index >= length) {
			System.arraycopy(buffer, bufferPos, b, offset, length);
			bufferPos += length;
			return length;
		}
		if (index > 0) {
			System.arraycopy(buffer, bufferPos, b, offset, index);
			if (bufferLimit < bufferSize) {
				bufferLimit = 0;
				return index;
			}
			bufferLimit = 0;
			if (isLarge) {
				int len = fillBuffer();
				if (len == 0)
					return 0;
				bufferPos = 0;
				return index + readBytes(b, offset + index, length - index);
			}
			return index;
		}
		if (index == 0) {
			if (isLarge) {
				int len = fillBuffer();
				if (len == 0)
					return 0;
				bufferPos = 0;
				return readBytes(b, offset, length);
			}
			return 0;
		}
		if (isLarge) {
			int len = fillBuffer();
			if (len == 0)
				return 0;
			return readBytes(b, offset, length);
		}
		return 0;
	}

	// mini sectors are stored 8 per big sector inside the root entry's sectors
	private void loadMiniSectors(int count) throws IOException {
		int offset = 0;
		// Stops quietly on a short chain, a negative entry or a mini sector beyond rootSectors,
		// leaving the rest of the buffer zero.
		for (int i = 0; i < count; i++) {
			if (i >= sectorChain.length || sectorChain[i] < 0 || sectorChain[i] / 8 >= owner.rootSectors.length)
				break;
			// The extra sectorSize skips the 512-byte file header: mini sector 10 with
			// rootSectors[1] = 3 lies at 3*512 + 512 + 2*64 = 2176.
			int index = owner.rootSectors[sectorChain[i] / 8] * sectorSize + sectorSize + (sectorChain[i] % 8) * miniSectorSize;
			if (index < 0)
				break;
			owner.stream.seekTo(index);
			// The last mini sector may be partial, so only the bytes still missing up to length
			// are read.
			if (i == count - 1) {
				owner.stream.readBytes(buffer, offset, length - offset);
				break;
			}
			owner.stream.readBytes(buffer, offset, miniSectorSize);
			offset += miniSectorSize;
		}

	}

	// reads up to 8 sectors into the buffer, merging runs of consecutive sectors into one read
	private int fillBuffer() throws IOException {
		// baseOffset is fixed to the first sector loaded, which maps window positions back to
		// stream offsets.
		baseOffset = sectorIndex * sectorSize;
		int offset = 0;
		int sectors = 0;
		int i = sectorIndex;
		do {
			if (i >= sectorCount)
				break;
			// On the final sector, everything from sectorIndex to the stream end is read in one
			// piece starting at chain[sectorIndex]. This covers a pending contiguous run plus the
			// partial last sector: size 1300 with chain 5,6,7 reads 1300 bytes from 512+5*512.
			if (i == sectorCount - 1) {
				owner.stream.seekTo((sectorSize + sectorChain[sectorIndex] * sectorSize));
				int len = length - sectorIndex * sectorSize;
				owner.stream.readBytes(buffer, offset, len);
				bufferLimit += len;
				sectorIndex = ++i;
				break;
			}
			boolean isContinuous = sectorChain[i + 1] == sectorChain[i] + 1;
			// Eight contiguous sectors fill the window with a single 4096-byte read.
			if (isContinuous) {
				i++;
				++sectors;
				if (sectors < 8)
					continue;
				owner.stream.seekTo((sectorSize + sectorChain[sectorIndex] * sectorSize));
				int len = (i - sectorIndex) * sectorSize;
				owner.stream.readBytes(buffer, offset, len);
				bufferLimit = bufferSize;
				sectorIndex = i;
				break;
			}
			// A break in the chain closes the run. Sectors sectorIndex..i-1 are read from
			// chain[sectorIndex] into buffer at offset, after earlier runs, and the walk continues
			// from the next sector.
			i++;
			++sectors;
			int index = sectorSize + sectorChain[sectorIndex] * sectorSize;
			if (index < 0)
				break;
			owner.stream.seekTo(index);
			int len = (i - sectorIndex) * sectorSize;
			owner.stream.readBytes(buffer, offset, len);
			offset += len;
			sectorIndex = i;
			if (sectors == 8) {
				bufferLimit = bufferSize;
				break;
			}
			bufferLimit += len;
		} while (true);
		// Returns 0 once sectorIndex has reached sectorCount, which the readers treat as end of
		// stream.
		return bufferLimit;
	}

    /**
     * Returns the total stream size without consuming bytes.
     */
    @Override
    public int readVarInt() throws IOException {
        return length;
    }

	/**
	 * Current absolute read position, not a remaining count.
	 */
	@Override
    public int available() {
		return baseOffset + bufferPos;
	}

	/**
	 * Nulls the buffer and chain, so the reader cannot serve further reads.
	 */
	@Override
	public void flushStream() {
		buffer = null;
		sectorChain = null;
		if (stringBuffer != null) {
			stringBuffer.setLength(0);
			stringBuffer = null;
		}
	}

	@Override
	public void closeStream() {
		flushStream();
	}

	/**
	 * Copies length bytes from the current position into targetStream, refilling an exhausted
	 * window first on a large stream. Requests under 4096 go through writeBytes window by window
	 * and throw IOException if the stream ends early. Larger ones write whole windows, either to a
	 * RandomAccessBuffer after reserving room, or to the file under a BufferedRandomAccessFile,
	 * then the tail from the current window. A small source returns after its first chunk.
	 */
	@Override
	public void copyTo(DataStream targetStream, int length) throws IOException {
		if (length <= 0)
			return;
		int mark = bufferLimit - bufferPos;
		if (mark <= 0) {
			if (isLarge) {
				bufferLimit = 0;
				fillBuffer();
				// A position past the limit, left by seekTo, is kept as the in-sector offset; an
				// exactly used-up window restarts at 0.
				bufferPos = mark == 0 ? 0 : bufferPos;
				mark = bufferLimit - bufferPos;
				if (mark <= 0)
					throw new IOException();
			} else {
				return;
			}
		}
		if (length < 4096) {
			do {
				if (length <= mark) {
					if (length > 0) {
						targetStream.writeBytes(buffer, bufferPos, length);
						bufferPos += length;
					}
					return;
				}
				targetStream.writeBytes(buffer, bufferPos, mark);
				bufferPos += mark;
				if (!isLarge)
					return;
				bufferLimit = 0;
				fillBuffer();
				bufferPos = 0;
				length -= mark;
				mark = bufferLimit;
			} while (bufferLimit > 0);
			if (length > 0)
				throw new IOException();
		} else if (targetStream instanceof RandomAccessBuffer) {
			RandomAccessBuffer targetRandom = (RandomAccessBuffer) targetStream;
			targetRandom.reserve(length);
			do {
				if (length <= 0 || length < mark)
					break;
				targetRandom.writeBytesIfRoom(buffer, bufferPos, mark);
				bufferPos += mark;
				if (!isLarge)
					return;
				bufferLimit = 0;
				fillBuffer();
				bufferPos = 0;
				length -= mark;
				mark = bufferLimit;
			} while (bufferLimit > 0);
			if (bufferLimit <= 0 && length > 0)
				throw new IOException();
			if (length > 0) {
				targetRandom.writeBytesIfRoom(buffer, bufferPos, length);
				bufferPos += length;
			}
		} else {
			// Any other target is cast to BufferedRandomAccessFile. Its pending bytes are flushed
			// before writing straight to its RandomAccessFile, so earlier data lands first.
			BufferedRandomAccessFile target = (BufferedRandomAccessFile) targetStream;
			target.flushBuffer();
			RandomAccessFile file = target.randomAccessFile;
			do {
				if (length <= 0 || length < mark)
					break;
				file.write(buffer, bufferPos, mark);
				bufferPos += mark;
				if (!isLarge)
					return;
				bufferLimit = 0;
				fillBuffer();
				bufferPos = 0;
				length -= mark;
				mark = bufferLimit;
			} while (bufferLimit > 0);
			if (bufferLimit <= 0 && length > 0)
				throw new IOException();
			// Resyncs the wrapper's position and length from the file, so the tail written through
			// it follows the directly written bytes.
			target.bufferStart = file.getFilePointer();
			target.fileLength = file.length();
			if (length > 0) {
				target.writeBytes(buffer, bufferPos, length);
				bufferPos += length;
			}
		}
	}

    @Override
    public void writeBytes(byte[] source, int offset, int length) throws IOException {

    }

    @Override
    public void writeMark(int length) throws IOException {

    }

    @Override
    public void writeBoolean(boolean value) throws IOException {

    }

    @Override
    public void writeFlag(boolean value) throws IOException {

    }

    @Override
    public void writeByte(int value) throws IOException {

    }

    @Override
    public void writeShort(int value) throws IOException {

    }

    @Override
    public void writeInt(int value) throws IOException {

    }

    @Override
    public void writeLengthPrefix(int unsignedShort) throws IOException {

    }

    @Override
    public void writeLong(long value) throws IOException {

    }

    @Override
    public void writeLongValue(long value) throws IOException {

    }

    @Override
    public void writeString(String s) throws IOException {

    }

    @Override
    public void writeChars(char[] chars) throws IOException {

    }

    @Override
    public void flushBuffer() throws IOException {

    }

    @Override
    public void writeUtf(String value) throws IOException {

    }

    @Override
    public void writeByteArray(byte[] values) throws IOException {

    }

    @Override
    public void writeBooleanAt(int offset, boolean value) throws IOException {

    }

    @Override
    public void writeByteAt(int offset, byte value) throws IOException {

    }

    @Override
    public void writeIntAt(int offset, int value) throws IOException {

    }

    @Override
    public void writeShortAt(int offset, int value) throws IOException {

    }

	@Override
	public byte[] toByteArray() {
		return null;
	}

    @Override
    public void writeLongAt(long value) throws IOException {

    }

    @Override
    public void setPosition(int position) {

    }

	@Override
    public int getPosition() throws IOException {
		return 0;
	}

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public void writeZeros(int size) throws IOException {

    }

	/**
	 * Returns the chain array itself, not a copy; it is null after flushStream.
	 */
	public int[] getSectorChain(){
		return sectorChain;
	}

	/**
	 * Reads count bytes from this stream into array starting at offset, with the same refill and
	 * window-by-window steps as copyTo and 4096 as the switch between the two loops.
	 */
	@Override
	public void writeRaw(byte[] array, int count, int offset) throws IOException {
		if (count > 0){
			int mark = bufferLimit - bufferPos;
			if (mark <= 0) {
				if (isLarge){
					bufferLimit = 0;
					fillBuffer();
					bufferPos = mark == 0 ? 0 : bufferPos;
					mark = bufferLimit - bufferPos;
					if (mark <= 0)
						throw new IOException();
				}else{
					return;
				}
			}
			if (count >= 4096){
				do {
					if (count <= 0 || count < mark)
						break;
					System.arraycopy(buffer, bufferPos, array, offset, mark);
					offset += mark;
					bufferPos += mark;
					if (!isLarge)
						return;
					bufferLimit = 0;
					fillBuffer();
					bufferPos = 0;
					count -= mark;
					mark = bufferLimit;
				} while (bufferLimit > 0);
				if (bufferLimit <= 0 && count > 0)
					throw new IOException();
				if (count > 0){
					System.arraycopy(buffer, bufferPos, array, offset, count);
					offset = offset + count;
					bufferPos += count;
				}
			}else{
				do {
					if (count <= mark) {
						if (count > 0) {
							System.arraycopy(buffer, bufferPos, array, offset, count);
							offset = offset + count;
							bufferPos += count;
						}
						return;
					}
					System.arraycopy(buffer, bufferPos, array, offset, mark);
					offset += mark;
					bufferPos += mark;
					if (!isLarge)
						return;
					bufferLimit = 0;
					fillBuffer();
					bufferPos = 0;
					count -= mark;
					mark = bufferLimit;
				} while (bufferLimit > 0);
				if (count > 0)
					throw new IOException();
			}
		}
	}
}
