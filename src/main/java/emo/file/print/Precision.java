package emo.file.print;

import game.commonkit.DlgUtility;
import emo.system.AppContext2;

/**
 * Double wrappers over DlgUtility; each value is narrowed to float or int first, so precision
 * beyond float is lost.
 */
public class Precision {

	/**
	 * The int cast truncates toward zero, so 2.9 is converted as 2.
	 */
	public static double intToDevice(double v) {
		return (double) DlgUtility.toPixels(DlgUtility.pixelToPoint((int)v));
	}

	public static double toDeviceHeight(double v) {
		return (double) DlgUtility.fromCentimeters((float)v);
	}

	public static double toDeviceWidth(double v) {
		return (double)DlgUtility.toPixels((float)v);
	}

	public static double roundToDevice(double v) {
		return (double)DlgUtility.roundToDevice((float)v, 0);
	}

	/** Rounded to two decimals, so 25.4 stays 25.4. */
	public static double roundValue(double v) {
		return (double)DlgUtility.roundUnit((float)v);
	}

	public static double toUnits(AppContext2 appContext, double v) {
		return (double)DlgUtility.pointsToDisplay(appContext, (float)v);
	}

	private static double toPoints(AppContext2 appContext, double v) {
		return (double)DlgUtility.toPoints(appContext, (float)v);
	}

	public static double toPixelsFromPoints(AppContext2 appContext, double v) {
		return toPoints(appContext, v) * (double)DlgUtility.POINT_TO_PIXEL;
	}

	/**
	 * Reverses toPixelsFromPoints by dividing by POINT_TO_PIXEL before converting to units.
	 */
	public static double toPointsFromPixels(AppContext2 appContext, double v) {
		return toUnits(appContext, v / (double)DlgUtility.POINT_TO_PIXEL);
	}

	public static double toAreaUnits(double v) {
		return (double)DlgUtility.toPixels((float)v);
	}

	public static double intToUnits(double v) {
		return (double)DlgUtility.pixelToPoint((int)v);
	}

	public static String formatUnitName(int unit) {
		return DlgUtility.getUnitName(unit);
	}

	/** The largest whole value not above v. */
	public static double floorValue(double v) {
		return Math.floor(v);
	}

	/** Page units (points) in screen pixels. */
	public static double toPixels(double v) {
		return v * (double)DlgUtility.POINT_TO_PIXEL;
	}

	/** Page units (points) in inches: 72 points to the inch. */
	public static double toInch(double v) {
		return v / 72.0;
	}

	/** Inches in page units (points); the reverse of toInch. */
	public static double fromInch(double v) {
		return v * 72.0;
	}

	/** Page units (points) in centimetres. */
	public static double toCentimeters(double v) {
		return v * 2.54 / 72.0;
	}

	/** A length in centimetres (a margin, a paper side) in page units (points). */
	public static double convertLength(double v) {
		return v * 72.0 / 2.54;
	}
}
