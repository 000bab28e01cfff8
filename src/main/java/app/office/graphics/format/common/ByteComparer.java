package app.office.graphics.format.common;

/**
 * Comparisons of byte runs, as used to match the signature at the head of a picture file.
 */
public final class ByteComparer {

	private ByteComparer() {
	}

	/**
	 * Whether <code>length</code> bytes of <code>a</code> from <code>aOffset</code> equal those of
	 * <code>b</code> from <code>bOffset</code>. A run that reaches past the end of either array
	 * does not match.
	 */
	public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
		if (a == null || b == null || aOffset < 0 || bOffset < 0 || length < 0
				|| aOffset + length > a.length || bOffset + length > b.length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (a[aOffset + i] != b[bOffset + i]) {
				return false;
			}
		}
		return true;
	}
}
