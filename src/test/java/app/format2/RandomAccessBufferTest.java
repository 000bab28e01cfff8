/*
 * Checks RandomAccessBuffer, which reads and writes records at one shared position. Some calls use
 * low-byte-first order and others high-byte-first, and a writable buffer grows while a read-only
 * one does not.
 */
package app.format2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** The growable record buffer that the binary readers and writers share one position in. */
class RandomAccessBufferTest {

	@Test
	void writtenRecordsReadBackInTheirByteOrders() throws IOException {
		RandomAccessBuffer b = new RandomAccessBuffer("rw");
		// writeLengthPrefix and readCount are low byte first, while writeShort and readLength are
		// high byte first. The skipBytes call steps over the three zeros.
		b.writeLengthPrefix(0x12345678);
		b.writeLongValue(-2L);
		b.writeZeros(3);
		b.writeShort(0x0102);
		b.seekTo(0);
		assertEquals(0x12345678, b.readCount(), "low byte first");
		assertEquals(-2L, b.readLongValue());
		b.skipBytes(3);
		assertEquals(0x0102, b.readLength(), "high byte first");
	}

	@Test
	void aWritableBufferGrowsByWholeStepsAndAReadOnlyOneDoesNot() throws IOException {
		RandomAccessBuffer b = new RandomAccessBuffer("rw");
		// An int written at 4094 crosses 4096, so the buffer has to grow. Its valid length then
		// ends at 4098.
		b.seekTo(4094);
		b.writeInt(7);
		b.seekTo(4094);
		// writeInt stores 7 high byte first as 00 00 00 07, and readCount reads low byte first to
		// get 0x07000000, so shifting right by 24 gives 7.
		assertEquals(7, b.readCount() >>> 24);
		assertEquals(4098, b.toByteArray().length, "the valid length runs to the furthest byte written");
		RandomAccessBuffer ro = new RandomAccessBuffer(new byte[4], "r", 4);
		ro.seekTo(2);
		// The read-only buffer has 4 bytes, so a 4-byte write at position 2 overruns it and
		// throws.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> ro.writeInt(1));
	}
}
