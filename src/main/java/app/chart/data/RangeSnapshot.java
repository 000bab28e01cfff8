/*
 * Captures a sheet name, sheet id, object index and a deep copy of series reference attributes, so
 * later code reads the copies rather than the caller's array. Both constructors set the three
 * locators before calling cloneRanges, which reads them to find the sheet view and document object
 * that every clone uses.
 */
package app.chart.data;

import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.attr.SeriesRefAttr;

class RangeSnapshot {
	final WorkbookContext context;
	String sheetName;
	int sheetId, index;
	SeriesRefAttr[] ranges;

	RangeSnapshot(WorkbookContext context, String sheetName, int sheetId, int index, SeriesRefAttr[] ranges) {
		this.context = context;
		this.sheetName = sheetName;
		this.sheetId = sheetId;
		this.index = index;
		cloneRanges(ranges);
	}

	RangeSnapshot(WorkbookContext context, ChartObject o, SeriesRefAttr[] ranges) {
		this.context = context;
		this.sheetName = o.getShape().getBinder().getTitle();
		this.sheetId = o.getShape().duplicate().size();
		this.index = o.getObjectPointer();
		cloneRanges(ranges);
	}

	SeriesRefAttr[] getRanges() {
		return ranges;
	}

	void cloneRanges(SeriesRefAttr[] ranges) {
		if (ranges == null) {
			this.ranges = null;
			return;
		}

		int fromIndex = index;
		int toIndex = index;

		int len = ranges.length;
		this.ranges = new SeriesRefAttr[len];

		SpreadsheetView v = context.book.getSheets().getSheet(sheetName).getView();
		// If the sheet has no view, the method returns with an array of the right length that
		// holds only nulls.
		if (v == null)
			return;

		DoorData doorData = v.getDocument().getObject(sheetId);

		for (int i = 0; i < len; i++) {
			this.ranges[i] = ranges[i] == null ? null : (SeriesRefAttr) ranges[i].clone(
					doorData, fromIndex, doorData, toIndex,
					268435456);
		}
	}

}
