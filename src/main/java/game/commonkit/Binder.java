package game.commonkit;

/**
 * Number helpers of the dialogs: rounding to a number of decimal places.
 */
public final class Binder {

	private Binder() {
	}

	/** value rounded half up to digits decimal places. */
	public static double round(double value, double digits) {
		double scale = Math.pow(10, digits);
		return Math.round(value * scale) / scale;
	}

	/** a / b. */
	public static double divide(double a, double b) {
		return a / b;
	}
}
