package app.strings2;

// UI labels for units, series, data points and text placeholders.
public interface ChartLabelStrings {

/**
 * This has the same text as ObjectFormatStrings.POINT_UNIT, but the two are separate constants.
 */
public static final String POINT_UNIT = "磅"; // points (unit)
public static final String SERIES = "系列";
public static final String DATA_POINT = "点";
public static final String VALUE = "值:";
public static final String PERCENT = "%";
public static final String CLICK_TO_ADD_TEXT = "单击并添加文字";

} // END Interface - ChartLabelStrings
