/*
 * Static helpers that set, clear and test one bit in byte, short, int and long values, plus int
 * variants that work on a whole mask. Each setter returns the changed value and leaves its
 * argument as it was.
 */
package game.commonkit;

public final class BitUtil {

	private BitUtil() {
	}

	public static byte setByteBit(byte source, int bit, boolean v) {
		if (v) {
			// Setting bit 3 of 0x01 gives 0x09; bit 7 gives a byte mask of -128 (0x80), which
			// still ORs into the sign bit once cast back.
			return (byte) (source | (byte) (1 << bit));
		} else {
			// Clearing ANDs with the inverted mask: clearing bit 0 of 0x09 gives 0x08.
			return (byte) (source & ~((byte) (1 << bit)));
		}
	}

	public static boolean getByteBit(byte target, int bit) {
		// The byte is sign-extended to int before the shift, so for bit indexes 0 to 7 the low bit
		// after shifting is the stored bit.
		if (((byte) (target >>> bit) & 1) == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static short setShortBit(short source, int bit, boolean v) {
		if (v) {
			return (short) (source | (short) (1 << bit));
		} else {
			return (short) (source & ~((short) (1 << bit)));
		}
	}

	public static boolean getShortBit(short target, int bit) {
		if (((short) (target >>> bit) & 1) == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static int setIntBit(int source, int bit, boolean v) {
		if (v) {
			return source | (1 << bit);
		} else {
			return source & ~(1 << bit);
		}
	}

	public static boolean getIntBit(int target, int bit) {
		if (((int) (target >>> bit) & 1) == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static long setLongBit(long source, int bit, boolean v) {
		if (v) {
			// The 1L literal keeps the shift in 64-bit arithmetic, so bits 32 to 63 can be
			// reached; an int shift count would wrap modulo 32.
			return source | (1L << bit);
		} else {
			return source & ~(1L << bit);
		}
	}

	public static boolean getLongBit(long target, int bit) {
		if (((long) (target >>> bit) & 1) == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static int setMask(int source, boolean v, int mask) {
		if (v) {
			return source | mask;
		} else {
			return source & ~mask;
		}
	}

	public static boolean hasMask(int target, int mask) {
		// True when any bit of the mask is set, not only when all of them are: hasMask(0b0100,
		// 0b0110) is true.
		if ((target & mask) != 0) {
			return true;
		} else {
			return false;
		}
	}
}
