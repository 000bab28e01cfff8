/*
 * Tests how ZipUtils packs epoch milliseconds into the four-byte DOS date/time field, and how it
 * writes numbers as little-endian byte arrays.
 */
package app.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** Packing ZIP header fields: DOS timestamps and little-endian numbers. */
class ZipUtilsTest {

	private static long time(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the milliseconds and every other field before set(), so the instant is
		// exact in the local time zone.
		c.clear();
		c.set(y, mo, d, h, mi, s);
		return c.getTimeInMillis();
	}

	@Test
	void dosTimePacksDateAndTime() {
		// 2000-01-02 03:04:06 is 0x28221883 (seconds are stored halved)
		assertArrayEquals(new byte[] { (byte) 0x83, 0x18, 0x22, 0x28 },
				ZipUtils.toDosTime(time(2000, Calendar.JANUARY, 2, 3, 4, 6)));
	}

	@Test
	void yearsBefore1980UseTheFixedDefault() {
		byte[] a = ZipUtils.toDosTime(time(1970, Calendar.JANUARY, 2, 3, 4, 6));
		assertArrayEquals(new byte[] { 0x00, 0x21, 0x00, 0x00 }, a);
		// The returned array is changed here, and the next call must still return a default that
		// starts with 0.
		a[0] = 9;
		assertEquals(0, ZipUtils.toDosTime(0L)[0], "default is handed out as a copy");
	}

	@Test
	void littleEndianFields() {
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12 }, ZipUtils.longToLeBytes(0x1234_5678L));
		assertArrayEquals(new byte[] { 0x50, 0x4B, 0x03, 0x04 }, ZipUtils.longToLeBytes(ZipUtils.localHeaderSignature));
		// intToLeBytes keeps only the low two bytes, so the 0xAB of 0xAB1234 is dropped.
		assertArrayEquals(new byte[] { 0x34, 0x12 }, ZipUtils.intToLeBytes(0xAB1234));
	}
}
