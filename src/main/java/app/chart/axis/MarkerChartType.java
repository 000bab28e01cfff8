package app.chart.axis;

import emo.doors.DoorData;

/**
 * The format of one item of a chart that is not a whole series: a data point, a legend entry or a
 * category. It reads and writes the same format attributes as a series (StyleAttributes), from
 * the record of the item: the record kind (0xA0000 a series, 0x50000 a category row, 0xD0000 a
 * point of a series) with the item's key (for a point, its series in the high 16 bits and the
 * point in the low ones). The values are loaded when it is made.
 */
public class MarkerChartType extends StyleAttributes {

	public MarkerChartType(DoorData data, int index, int item, int recordKind) {
		super(data, index, item, recordKind);
		loadFromModel();
	}
}
