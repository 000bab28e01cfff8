package app.doc.util;

/**
 * Numeric functions of the document: whole parts of lengths, and border styles as seen from the
 * opposite side.
 * <p>
 * Border styles are numbered as the compound line styles are listed: 0 single, 1 dot, 2 dashed
 * small, 3 dash, 4 dot dash, 5 dash dot dot, 6 double, 7 triple, 8 thin-thick small, 9 thick-thin
 * small, 10 thick-between-thin small, 11 thin-thick, 12 thick-thin, 13 thick-between-thin,
 * 14 thin-thick large, 15 thick-thin large, 16 thick-between-thin large, 17 wave, 18 double wave,
 * 19 dash dot stroked, 20 3D emboss, 21 3D engrave, 22 thick-thin large, 23 thin-thick large.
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

	/**
	 * The border style drawn on the opposite side (bottom and right of a shadowed or mirrored
	 * border): thin-thick and thick-thin swap, and so do emboss and engrave. Symmetric styles,
	 * and styles beyond the compound line styles (art borders), are returned as given.
	 *
	 * @param style the border style.
	 * @return the mirrored style.
	 */
	public static int mirror(int style) {
		switch (style) {
			case 8:
				return 9;
			case 9:
				return 8;
			case 11:
				return 12;
			case 12:
				return 11;
			case 14:
				return 15;
			case 15:
				return 14;
			case 20:
				return 21;
			case 21:
				return 20;
			case 22:
				return 23;
			case 23:
				return 22;
			default:
				return style;
		}
	}
}
