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

	public static double scaleValue(double value, double digits) {
		return round(value, digits);
	}

	/** a / b. */
	public static double divide(double a, double b) {
		return a / b;
	}
}
