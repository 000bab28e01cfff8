package app.doc.util;

/**
 * Numeric functions of the document: whole parts of lengths.
 */
public final class MathUtil {

	private MathUtil() {
	}

	/**
	 * The largest whole number not above the value; floor(v + 0.5F) rounds v half up.
	 *
	 * @param value the value.
	 * @return the whole part toward negative infinity.
	 */
	public static int floor(float value) {
		return (int) Math.floor(value);
	}
}
