/*
 * Holds one 128-byte directory entry of a compound file and the content it points to. readEntry
 * decodes the entry from chartData.stream, and writeEntry writes the same fields back in the same
 * order. writePadding emits an empty filler entry. load records where the content lives and, for
 * streams under 4096 bytes, reads it now through BlockStreamReader. writeContent later copies the
 * content out padded to 64 or 512 bytes, so it relies on load having run. release closes the
 * streams the entry holds.
 */
package app.propset;

import app.core.io.DataStream;
import app.format2.ImportException;
import app.format2.BufferedRandomAccessFile;
import game.commonkit.DocumentFileKit;
import emo.system.AppConfig;

import java.io.File;
import java.io.IOException;

public class EmbeddedEntry {
	public String name;
	private int nameSize;
	/**
	 * A new entry defaults to type 2, color flag 1, and left, right and child links of -1.
	 */
	private byte type = 2;
	private byte colorFlag = 1;
	public int leftSibling = -1;
	public int rightSibling = -1;
	public int child = -1;
	private byte[] clsid = new byte[16];
	private int stateBits;
	public int startSector = -2;
	public int streamSize;
	private int sizeHigh;
	private int createTime;
	private int modifyTime;
	private int blockOffset;
	public DataStream contentStream;
	/**
	 * Set by load when the content is held in data or located through sectorOffset.
	 */
	private boolean inMemory;
	private File file;
	private byte[] data;
	/**
	 * File byte offset that writeContent seeks to for content of 4096 bytes or more.
	 */
	private int sectorOffset;
	private DataStream backingStream;

	public EmbeddedEntry() {
	}

	/**
	 * Requires name to be set. nameSize counts the UTF-16 bytes plus a 2-byte terminator, so
	 * "Data" gives 10. Other names are followed by zero bytes from name.length()*2 up to 64. "Root
	 * Entry" is followed by 12 zeros, the AppConfig title cut to 32 characters, and zeros for the
	 * rest. The 16 bytes after stateBits are zeros, so createTime and modifyTime are not written.
	 */
	public void writeEntry(DataStream out) throws IOException {
		nameSize = name.length() * 2 + 2;
		if (!name.equals("Root Entry")) {
			out.writeUtf(name);
			for (int k = name.length() * 2; k < 64; k++)
				out.writeByte(0);

		} else {
			String title = AppConfig.get(7);
			out.writeUtf(name);
			out.writeZeros(12);
			if (title.length() > 32)
				title = title.substring(0, 32);
			out.writeString(title);
			out.writeZeros(32 - title.length());
		}
		out.writeMark(nameSize);
		out.writeByte(type);
		out.writeByte(colorFlag);
		out.writeLengthPrefix(leftSibling);
		out.writeLengthPrefix(rightSibling);
		out.writeLengthPrefix(child);
		out.writeByteArray(clsid);
		out.writeLengthPrefix(stateBits);
		out.writeZeros(16);
		out.writeLengthPrefix(startSector);
		out.writeLengthPrefix(streamSize);
		out.writeLengthPrefix(sizeHigh);
	}

	/**
	 * Writes a 128-byte filler entry: 68 zeros, then twelve 0xFF bytes over the left, right and
	 * child fields at bytes 68..79 so each reads as -1, then 48 zeros.
	 */
	public void writePadding(DataStream out) throws IOException {
		out.writeZeros(68);
		for (int i = 0; i < 12; i++)
			out.writeByte(-1);

		out.writeZeros(48);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = (byte) type;
	}

	public int getType() {
		return type;
	}

	public void setLeftSibling(int leftSibling) {
		this.leftSibling = leftSibling;
	}

	public void setRightSibling(int rightSibling) {
		this.rightSibling = rightSibling;
	}

	public void setChild(int child) {
		this.child = child;
	}

	public void setClsid(byte[] clsid) {
		this.clsid = clsid;
	}

	public byte[] getClsid() {
		return clsid;
	}

	public void setStartSector(int startSector) {
		this.startSector = startSector;
	}

	public int getStartSector() {
		return startSector;
	}

	public void setSize(int size) {
		streamSize = size;
	}

	public int getSize() {
		return streamSize;
	}

	public void setCreateTime(int time) {
		createTime = time;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setContentStream(DataStream stream) {
		contentStream = stream;
	}

	public DataStream getContentStream() {
		return contentStream;
	}

	public void setModifyTime(int time) {
		modifyTime = time;
	}

	public int getModifyTime() {
		return modifyTime;
	}

	public void setBlockOffset(int offset) {
		blockOffset = offset;
	}

	public int getBlockOffset() {
		return blockOffset;
	}

	public void readEntry(int entryOffset, ChartData chartData, boolean isExcel) throws IOException, ImportException {
		char label[] = new char[32];
		byte buffer[] = new byte[128];
		chartData.stream.seekTo(entryOffset);
		chartData.stream.readBytes(buffer, 0, 128);
		int charCount;
		// The 64-byte name area holds 32 UTF-16LE chars; charCount ends at 32.
		for (charCount = 0; charCount < 32; charCount++)
			label[charCount] = bytesToChar(buffer[charCount * 2], buffer[charCount * 2 + 1]);

		nameSize = bytesToShort(buffer[64], buffer[65]);
		// no stored name length: derive it from the trailing zero characters
		if (nameSize == 0)
			if (isExcel) {
				// With isExcel set, the size is forced to 22, a 10-char name.
				nameSize = 22;
			} else {
				int trailing = 0;
				while (charCount > 0 && label[charCount - 1] == 0) {
					trailing++;
					charCount--;
				}
				// "Data" leaves 28 trailing zero chars, giving (32-28+1)*2 = 10; an all-zero label
				// gives 2, an empty name.
				nameSize = (32 - trailing + 1) * 2;
			}
		// invalid name length: if the entry looks shifted by one byte, read it again one byte earlier
		if (nameSize <= 0 || nameSize > 64) {
			// Rereads from entryOffset-1 only when bytes 63..64 give a size within 1..64, the
			// first label char is above 0x7F, and bytes 0 and 79 are zero. Otherwise the links are
			// cleared and the entry is left as a leaf.
			boolean targetLooks = buffer[79] != 0 || buffer[0] != 0 || label[0] <= '\177' || bytesToShort(buffer[63], buffer[64]) <= 0 || bytesToShort(buffer[63], buffer[64]) > 64;
			if (!targetLooks) {
				chartData.stream.seekTo(entryOffset - 1);
				chartData.stream.readBytes(buffer, 0, 128);
				for (int k = 0; k < 32; k++)
					label[k] = bytesToChar(buffer[k * 2], buffer[k * 2 + 1]);

				nameSize = bytesToShort(buffer[64], buffer[65]);
			} else {
				leftSibling = -1;
				rightSibling = -1;
				child = -1;
				return;
			}
		}
		// Sizes still outside 2..64 after a reread are rejected the same way.
		if (nameSize < 2 || nameSize > 64) {
			leftSibling = -1;
			rightSibling = -1;
			child = -1;
			return;
		}
		// Drops the terminator: nameSize 10 gives 4 chars.
		name = new String(label, 0, nameSize / 2 - 1);
		type = buffer[66];
		colorFlag = buffer[67];
		leftSibling = bytesToInt(buffer[68], buffer[69], buffer[70], buffer[71]);
		rightSibling = bytesToInt(buffer[72], buffer[73], buffer[74], buffer[75]);
		child = bytesToInt(buffer[76], buffer[77], buffer[78], buffer[79]);
		int offset = 80;
		for (int i = 0; i < 16; i++) {
			clsid[i] = buffer[offset];
			offset++;
		}

		// Bytes 100..115 are skipped, so createTime and modifyTime keep their current values.
		stateBits = bytesToInt(buffer[96], buffer[97], buffer[98], buffer[99]);
		startSector = bytesToInt(buffer[116], buffer[117], buffer[118], buffer[119]);
		streamSize = bytesToInt(buffer[120], buffer[121], buffer[122], buffer[123]);
	}

	private char bytesToChar(byte low, byte high) {
		return (char) ((low & 0xff) + ((high & 0xff) << 8));
	}

	/**
	 * Little-endian: bytes 01 00 00 00 give 1.
	 */
	private int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
		return (b0 & 0xff) + ((b1 & 0xff) << 8) + ((b2 & 0xff) << 16) + ((b3 & 0xff) << 24);
	}

	private short bytesToShort(byte low, byte high) {
		return (short) ((low & 0xff) + ((high & 0xff) << 8));
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Closes contentStream and backingStream if set, then drops the data, name and clsid.
	 */
	public void release() {
		name = null;
		clsid = null;
		if (contentStream != null) {
			contentStream.closeStream();
			contentStream = null;
		}
		if (backingStream != null) {
			backingStream.closeStream();
			backingStream = null;
		}
		data = null;
		file = null;
	}

	protected boolean isInMemory() {
		return inMemory;
	}

	/**
	 * Uses chartData.stream as the source only when there is no file. With lazy set it stops there
	 * and returns false. Content under 4096 bytes is read fully into data. Larger content must fit
	 * inside chartData.fat from startSector, else ImportException is thrown.
	 */
	protected boolean load(ChartData chartData, int startSector, int size, boolean lazy) throws IOException, ImportException {
		streamSize = size;
		file = chartData.file;
		if (file == null)
			backingStream = chartData.stream;
		this.startSector = startSector;
		if (lazy)
			return false;
		if (size < 4096) {
			BlockStreamReader stream = new BlockStreamReader(startSector, size, chartData);
			data = new byte[size];
			stream.readBytes(data, 0, size);
			stream.flushStream();
			stream = null;
			inMemory = true;
		} else {
			int sectorCount = (size + 512 - 1) / 512;
			if (startSector < 0 || chartData.fat == null || startSector > chartData.fat.length - sectorCount)
				throw new ImportException("Error File", 0);
			// Marked in memory, with sectorOffset set to fat[startSector]*512, only for a single
			// sector, or when fat[start+count-1] is negative and fat[start+count-2] minus
			// fat[start] equals count-2. 5000 bytes gives 10 sectors and a required difference of
			// 8.
			if (sectorCount <= 1 || chartData.fat[startSector + sectorCount - 1] < 0 && chartData.fat[(startSector + sectorCount) - 2] - chartData.fat[startSector] == sectorCount - 2) {
				inMemory = true;
				sectorOffset = chartData.fat[startSector] * 512;
			}
		}
		return inMemory;
	}

	/**
	 * Large content is re-read at sectorOffset from a new BufferedRandomAccessFile on file, or
	 * from backingStream, and nothing is written when both are absent.
	 */
	protected void writeContent(DataStream out, boolean writeMode) throws IOException {
		if (streamSize >= 4096) {
			DataStream in;
			if (file == null) {
				if (backingStream == null)
					return;
				in = backingStream;
			} else {
				in = new BufferedRandomAccessFile(file, "r");
			}
			in.seekTo(sectorOffset);
			DocumentFileKit.copyBytesChunk(in, out, streamSize);
			in.flushStream();
			// Pads to 512: 5000 bytes gets 120 zeros.
			int padding = streamSize % 512;
			if (padding != 0)
				out.writeZeros(512 - padding);
		} else {
			out.writeBytes(data, 0, streamSize);
			// Small content from data is padded to 64: 100 bytes gets 28 zeros.
			int padding = streamSize % 64;
			if (padding != 0)
				out.writeZeros(64 - padding);
		}
	}

}
