package game.commonkit;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JOptionPane;

import emo.ebeans.ESpinner;
import emo.system.AppContext2;

/**
 * Units of the dialogs: lengths are kept in points and shown in a unit, 0 centimetres, 1
 * millimetres, 2 inches, 3 points, 4 pixels, 5 characters, 6 lines; and the checks of the values
 * typed into spinners.
 */
public final class DlgUtility {

	private DlgUtility() {
	}

	public static final int CM = 0, MM = 1, INCH = 2, POINT = 3, PIXEL = 4, CHAR = 5, LINE = 6;

	/** The names of the units, by unit. */
	public static final String[] unitNames = {"\u5398\u7c73", "\u6beb\u7c73", "\u82f1\u5bf8", "\u78c5", "\u50cf\u7d20",
			"\u5b57\u7b26", "\u884c"};

	/** Dots per inch of the screen. */
	public static final int screenResolution = GraphicsEnvironment.isHeadless() ? 96
			: Toolkit.getDefaultToolkit().getScreenResolution();
	/** Pixels in a point on the screen. */
	public static final float POINT_TO_PIXEL = screenResolution / 72f;
	/** Points in a centimetre. */
	public static final float metricScale = 72f / 2.54f;
	/** Points in a character (of the default 10.5 point text). */
	public static final float charFactor = 10.5f;
	/** Points as percent of a character: charFactor points make 100. */
	public static final float percentFactor = 100f / charFactor;
	/** Points in a point (for the unit tables). */
	public static final float pointScale = 1f;

	/** The tab of the borders dialog that was shown last. */
	public static int lastBorderTab;

	/** The unit lengths show in: CM unless set. */
	private static int unitType = CM;

	/** Points in one of the unit. */
	private static float pointsPer(int unit) {
		switch (unit) {
			case CM:
				return metricScale;
			case MM:
				return metricScale / 10f;
			case INCH:
				return 72f;
			case PIXEL:
				return 1f / POINT_TO_PIXEL;
			case CHAR:
				return charFactor;
			case LINE:
				return charFactor * 1.2f;
			default:
				return 1f;
		}
	}

	public static int getUnitType() {
		return unitType;
	}

	public static void setUnitType(int unit) {
		unitType = unit;
	}

	/** Points as a length of the unit. */
	public static float toUnit(float points, int unit) {
		return points / pointsPer(unit);
	}

	/** A length of the unit as points. */
	public static float fromUnit(float value, int unit) {
		return value * pointsPer(unit);
	}

	/** The units a unit spinner offers, by index: point, inch, centimetre, millimetre, pica. */
	public static final String[] spinnerUnits = {"\u78c5", "\u82f1\u5bf8", "\u5398\u7c73", "\u6beb\u7c73",
			"\u5341\u4e8c\u70b9\u6d3b\u5b57"};

	/** Points in one of each spinner unit, by the index of {@link #spinnerUnits}. */
	private static final float[] SPINNER_UNIT_POINTS = {1f, 72f, metricScale, metricScale / 10f, 12f};

	/** Points as a length of the spinner unit (an index of {@link #spinnerUnits}). */
	public static float toSpinnerUnit(float points, int unit) {
		return points / SPINNER_UNIT_POINTS[unit];
	}

	/** A length in one spinner unit as a length in another (indices of {@link #spinnerUnits}). */
	public static float convertSpinnerUnit(float value, int fromUnit, int toUnit) {
		return value * SPINNER_UNIT_POINTS[fromUnit] / SPINNER_UNIT_POINTS[toUnit];
	}

	/** Points as a length of the unit, rounded for showing (two decimals). */
	public static float toDisplayUnit(float points, int unit) {
		return round(toUnit(points, unit), 2);
	}

	/**
	 * @param round whether to round for showing
	 */
	public static float convertToUnit(int unit, float points, boolean round) {
		return round ? toDisplayUnit(points, unit) : toUnit(points, unit);
	}

	/**
	 * @param toPoints true: value is in the unit and points come back; false: the other way
	 */
	public static float convertLength(int unit, float value, boolean toPoints) {
		return toPoints ? fromUnit(value, unit) : toUnit(value, unit);
	}

	/**
	 * A limit in points shown in the unit: the upper one rounded down, the lower one up, so
	 * that a value within the shown range stays within the real one.
	 */
	public static float toDisplayLimit(int unit, float points, boolean upper) {
		float v = toUnit(points, unit) * 100f;
		return (float) (upper ? Math.floor(v) : Math.ceil(v)) / 100f;
	}

	public static float pixelToPoint(float pixels) {
		return pixels / POINT_TO_PIXEL;
	}

	/** The value rounded to the digits after the point. */
	public static float round(float value, int digits) {
		double f = Math.pow(10, digits);
		return (float) (Math.round(value * f) / f);
	}

	/** A value in hundredths rounded to whole ones. */
	public static int roundInt(int hundredths) {
		return Math.round(hundredths / 100f) * 100;
	}

	/** The digits after the point spinners of the current unit show. */
	public static byte getNumberFormat() {
		return (byte) (unitType == POINT || unitType == PIXEL || unitType == CHAR || unitType == LINE ? 1 : 2);
	}

	public static String getSpinnerFormat() {
		return getNumberFormat() == 1 ? "0.0" : "0.00";
	}

	public static String getUnitName(int unit) {
		return unit >= 0 && unit < unitNames.length ? unitNames[unit] : unitNames[POINT];
	}

	public static String getUnitText(int unit) {
		return " " + getUnitName(unit);
	}

	public static String getDefaultUnitName() {
		return getUnitName(unitType);
	}

	public static String getDefaultUnitString() {
		return getUnitText(unitType);
	}

	public static String getPixelUnitLabel() {
		return unitNames[PIXEL];
	}

	public static String getMetricUnitLabel() {
		return unitNames[CM];
	}

	/** The units a length spinner offers: those of lengths, and characters with chars. */
	public static String[] getUnits(int chars) {
		int n = chars != 0 ? CHAR + 1 : PIXEL + 1;
		String[] s = new String[n];
		System.arraycopy(unitNames, 0, s, 0, n);
		return s;
	}

	/** The units of a spinner in characters: characters, then the lengths. */
	public static String[] getCharUnits() {
		return new String[] {unitNames[CHAR], unitNames[CM], unitNames[MM], unitNames[INCH], unitNames[POINT]};
	}

	/** The text of a range: "min \u548c max". */
	public static String formatRange(int min, int max) {
		return min + " \u548c " + max;
	}

	/** The text with full-width digits, point and minus made half-width, and trimmed. */
	public static String normalizeInput(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(text.length());
		for (char c : text.trim().toCharArray()) {
			if (c >= '\uff10' && c <= '\uff19') {
				c = (char) (c - '\uff10' + '0');
			} else if (c == '\uff0e') {
				c = '.';
			} else if (c == '\uff0d') {
				c = '-';
			}
			b.append(c);
		}
		return b.toString();
	}

	/** The number at the start of the text (its unit after it is dropped), NaN for none. */
	public static float trimNumber(String text) {
		String t = normalizeInput(text);
		int i = 0;
		while (i < t.length() && (Character.isDigit(t.charAt(i)) || t.charAt(i) == '.' || t.charAt(i) == '-' && i == 0)) {
			i++;
		}
		try {
			return Float.parseFloat(t.substring(0, i));
		} catch (NumberFormatException e) {
			return Float.NaN;
		}
	}

	public static boolean isSameColor(Color a, Color b) {
		return a == null ? b == null : b != null && a.getRGB() == b.getRGB();
	}

	/** Whether the value has any bit of the mask. */
	public static boolean isBitSet(long value, int mask) {
		return (value & mask) != 0;
	}

	/** Sorts the names, backwards with descending. */
	public static void sortNames(Vector names, boolean descending) {
		Collections.sort(names, (a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
		if (descending) {
			Collections.reverse(names);
		}
	}

	/**
	 * Checks the spinner's value against min..max (given as max, min). An empty field passes when
	 * allowEmpty holds; the caller then keeps its former value.
	 * @return 0 when the value may be taken, 1 when it is above max, 2 when below min, 3 when the
	 *         field is empty and may not be
	 */
	public static int checkRange(float max, float min, ESpinner spinner, boolean allowEmpty) {
		String text = spinner.getEditor().getText();
		if (text == null || text.trim().length() == 0) {
			return allowEmpty ? 0 : 3;
		}
		double v = spinner.getValue();
		if (v > max) {
			return 1;
		}
		return v < min ? 2 : 0;
	}

	/**
	 * Checks a spinner whose value the caller writes only when one is given: as checkRange for a
	 * value out of min..max (1 above, 2 below) or an empty field that may not be (3); -1 when the
	 * field holds a value within the range, which the caller then takes, and 0 when it is empty
	 * and may be, so that the caller keeps its former value.
	 */
	public static int checkSpinner(float max, float min, ESpinner spinner, boolean allowEmpty) {
		int code = checkRange(max, min, spinner, allowEmpty);
		if (code != 0) {
			return code;
		}
		String text = spinner.getEditor().getText();
		return text == null || text.trim().length() == 0 ? 0 : -1;
	}

	/**
	 * Tells that the value must lie within min..max (given as max, min; unitText after each bound,
	 * null for none), whatever checkRange's code (1 above, 2 below, 3 empty) was, and with focus
	 * puts the focus back into the spinner with its text selected.
	 */
	public static void showRangeError(Object dialog, float max, float min, ESpinner spinner, String unitText, int code, boolean focus) {
		String u = unitText != null ? unitText : "";
		String msg = "\u8bf7\u8f93\u5165 " + trim(min) + u + " \u548c " + trim(max) + u
				+ " \u4e4b\u95f4\u7684\u6570\u503c\u3002";
		JOptionPane.showMessageDialog(dialog instanceof Component ? (Component) dialog : spinner, msg);
		if (focus && spinner != null) {
			spinner.requestFocus();
			spinner.selectAll();
		}
	}

	public static String trim(float v) {
		return v == (long) v ? String.valueOf((long) v) : String.valueOf(round(v, 2));
	}

	// ----------------------------------------------------------------- more names of the callers

	/** Pixels in a centimetre on the screen. */
	public static final float CM_TO_PIXEL = metricScale * POINT_TO_PIXEL;

	/** The value rounded to the digits the dialogs show (two). */
	public static float roundUnit(float value) {
		return round(value, 2);
	}

	/** Points as a length of the unit the lengths show in. */
	public static float pointsToDisplay(AppContext2 context, float points) {
		return toUnit(points, unitType);
	}

	public static float toPoints(float value) {
		return fromUnit(value, unitType);
	}

	public static float toPoints(AppContext2 context, float value) {
		return fromUnit(value, unitType);
	}

	/** Centimetres as points. */
	public static float fromCentimeters(float cm) {
		return cm * metricScale;
	}

	/** Centimetres as a length of the unit the lengths show in. */
	public static float cmToUnit(AppContext2 context, float cm) {
		return toUnit(cm * metricScale, unitType);
	}

	/** A length of the unit as pixels on the screen. */
	public static float toPixels(int unit, float value) {
		return fromUnit(value, unit) * POINT_TO_PIXEL;
	}

	/** Points as pixels on the screen. */
	public static float toPixels(float points) {
		return points * POINT_TO_PIXEL;
	}

	/** A font size in points as whole pixels. */
	public static int fontSizeToPixels(int size) {
		return Math.round(size * POINT_TO_PIXEL);
	}

	public static int roundPixels(float pixels) {
		return Math.round(pixels);
	}

	/** Inches (a paper size, a margin) as points, like toDeviceHeight for centimetres, rounded to the digits. */
	public static float roundToDevice(float inches, int digits) {
		return round(fromUnit(inches, INCH), digits);
	}

	/** Characters (of the default text) as points, and back. */
	public static float fromCharUnits(float chars) {
		return chars * charFactor;
	}

	public static float pointsToChars(float points) {
		return points / charFactor;
	}

	/** Lines (of the default text) as points, and points as lines. */
	public static float linesToPoints(float lines) {
		return fromUnit(lines, LINE);
	}

	public static float toLines(float points) {
		return toUnit(points, LINE);
	}

	public static float toLines(int points) {
		return toUnit((float) points, LINE);
	}

	public static String pointUnit() {
		return unitNames[POINT];
	}

	public static String charUnit() {
		return unitNames[CHAR];
	}

	public static String lineUnit() {
		return unitNames[LINE];
	}

	public static String percentUnit() {
		return "%";
	}

	/** The unit of multiples (line spacing in lines). */
	public static String timesUnit() {
		return "\u500d";
	}

	public static int getLengthUnit(AppContext2 context) {
		return unitType;
	}

	/** Sorts the names (descending when descending holds). */
	public static void sort(String[] names, boolean descending) {
		Arrays.sort(names, descending ? Collections.reverseOrder() : null);
	}

	/** The text, cut with "..." where it is wider than width in the metrics. */
	public static String fitText(String text, FontMetrics fm, int width) {
		if (text == null || fm.stringWidth(text) <= width) {
			return text;
		}
		String dots = "...";
		int end = text.length();
		while (end > 0 && fm.stringWidth(text.substring(0, end)) + fm.stringWidth(dots) > width) {
			end--;
		}
		return text.substring(0, end) + dots;
	}

	/** The message that a value must lie within the range. */
	public static String rangeMessage(float min, float max, String name) {
		return (name != null ? name + ": " : "") + "\u8bf7\u8f93\u5165 " + trim(min) + " \u548c " + trim(max)
				+ " \u4e4b\u95f4\u7684\u6570\u503c\u3002";
	}

	/**
	 * Whether the spinner's value lies outside min..max (given as max, min); when it does and
	 * show holds, says so.
	 */
	public static boolean checkOutOfRange(Object dialog, float max, float min, ESpinner spinner, String name, boolean show) {
		double v = spinner.getValue();
		boolean out = v < min || v > max;
		if (out && show) {
			showRangeError(dialog, max, min, spinner, getUnitName(unitType), v > max ? 1 : 2, true);
		}
		return out;
	}

	/** As checkOutOfRange (digits: the digits the spinner shows). */
	public static boolean hasInvalidValue(Object dialog, int max, int min, ESpinner spinner, byte digits, boolean show) {
		double v = spinner.getValue();
		boolean out = v < min || v > max;
		if (out && show) {
			showRangeError(dialog, max, min, spinner, getUnitName(unitType), v > max ? 1 : 2, true);
		}
		return out;
	}
	/** Stored lengths count this many units in an inch (96, the layout pixel). */
	public static final float MAGNIFICATION = 96f;

	/**
	 * The index of the entry of sizes that matches value: the equal one (type 0), the nearest
	 * not below it (type above 0) or not above it (type below 0); -1 where there is none.
	 */
	public static int findNearestIndex(float value, float[] sizes, int type) {
		int found = -1;
		float best = Float.MAX_VALUE;
		for (int i = 0; i < sizes.length; i++) {
			float diff = sizes[i] - value;
			if (type == 0 ? Math.abs(diff) > 0.001f : type > 0 ? diff < -0.001f : diff > 0.001f) {
				continue;
			}
			if (Math.abs(diff) < best) {
				best = Math.abs(diff);
				found = i;
			}
		}
		return found;
	}
}
