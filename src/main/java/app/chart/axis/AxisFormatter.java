package app.chart.axis;

import emo.doors.DoorData;
import game.commonkit.CommonKit;

/**
 * The format of one trend line of a series: its line format (as StyleAttributes reads it) and its
 * trend values, read from the trend line record (kind 0xD0000) whose key holds the series in the
 * high 16 bits and the trend line in the low ones. The trend type (-170) counts as the trend line
 * panel lists the types: 0 linear, 1 logarithmic, 2 polynomial (order -167), 3 power,
 * 4 exponential, 5 moving average (period -168). The forecast runs forward (141) and backward (143)
 * of the data; the intercept (142) applies where flag 4 of -172 is set, and the flags
 * 0x10 and 0x20 show the equation and R squared. The values are loaded when it is made.
 */
public class AxisFormatter extends StyleAttributes {

	/** The kind of chart record a trend line is read from. */
	public static final int TRENDLINE_RECORD = 851968;

	/**
	 * @param key the trend line's key: its series in the high 16 bits, the line in the low ones
	 * @param seriesIndex the series, as the callers have it; the key already holds it
	 */
	public AxisFormatter(DoorData data, int index, int key, int seriesIndex) {
		super(data, index, key, TRENDLINE_RECORD);
		loadFromModel();
		loadTrendline();
	}

	/** Reads the trend values of the record into the settings; an unset value keeps its default. */
	private void loadTrendline() {
		// The trend line panel reads the type as the chart kind and sets it back there.
		chartKind = readInt(-170, 0);
		degreeValue = readInt(-167, 2);
		periodValue = readInt(-168, 2);
		forwardValue = readDouble(141);
		backwardValue = readDouble(143);
		interceptValueValue = readDouble(142);
		int flags = readInt(-172, 0);
		interceptChecked = (flags & 4) != 0;
		formulaShown = (flags & 0x10) != 0;
		rSquaredShown = (flags & 0x20) != 0;
	}

	private int readInt(int key, int unset) {
		int value = CommonKit.read(data, index, recordKind, section, key);
		return value == CommonKit.NONE ? unset : value;
	}

	private double readDouble(int key) {
		double value = CommonKit.getDoubleAttr(data, index, recordKind, section, key);
		return Double.isNaN(value) ? 0 : value;
	}

	/** Sets the trend type (numbered as in the class comment) and writes it to the record. */
	public void setTrendType(int type) {
		chartKind = type;
		CommonKit.setSubValue(data, index, recordKind, section, -170, type);
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	/** Sets how far the forecast runs forward (in periods) and writes it to the record. */
	public void setPeriod(double periods) {
		forwardValue = periods;
		CommonKit.setDoubleAttr(data, index, recordKind, section, 141, periods);
		CommonKit.setModified(data, index, true);
		refreshList();
	}
}
