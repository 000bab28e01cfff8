/*
 * Keeps the chosen dates in the order given; a null array gives an empty set, and getDate answers
 * null for an index outside the list instead of throwing.
 */
package dialog.secrecy;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The dates chosen in a date field.
 */
public class DateSet {

	private final ArrayList<CalendarDate> dates = new ArrayList<CalendarDate>();

	public DateSet() {
	}

	public DateSet(CalendarDate[] dates) {
		if (dates != null) {
			this.dates.addAll(Arrays.asList(dates));
		}
	}

	public CalendarDate getDate(int i) {
		return i >= 0 && i < dates.size() ? dates.get(i) : null;
	}

	public int size() {
		return dates.size();
	}

	public CalendarDate[] toArray() {
		return dates.toArray(new CalendarDate[dates.size()]);
	}
}
