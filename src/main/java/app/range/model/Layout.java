package app.range.model;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.Container;

/**
 * The filter behind a range's drop-down buttons: it opens the drop-down of the clicked button,
 * applies the condition picked in it and collects the values a column offers to filter by.
 */
public interface Layout
{
	/**
	 * Opens the drop-down of the button at column icol and row irow of src, a RangeLayout.
	 */
	void onItemClick(Object src, int icol, int irow);

	/**
	 * Filters the rows from start to end by the condition of the given type and value and
	 * shows the result in the view.
	 */
	void applyFilterToView(AppContext2 appContext, Container container, int end, int start,
			int type, int condition, Object value, boolean topDown);

	/**
	 * The values column data of the filter range offers, starting at firstLine: fill colours,
	 * font colours and icons.
	 */
	Object[] collectFilterValues(int firstLine, int data, SheetModel2 smodel);
}
