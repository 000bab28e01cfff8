package dialog.secrecy;

import java.util.Calendar;

/**
 * A day of the calendar (the month counted from 0, as in java.util.Calendar). Its code is
 * "yyyyMMdd"; its text, as documents show it, "yyyy\u5e74M\u6708d\u65e5".
 */
public class CalendarDate implements Comparable<CalendarDate> {

	private final int year;
	private final int month;
	private final int day;

	public CalendarDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** Today. */
	public static CalendarDate today() {
		Calendar c = Calendar.getInstance();
		return new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** The date as "yyyyMMdd". */
	public String getCode() {
		return String.format("%04d%02d%02d", year, month + 1, day);
	}

	/** The date of a code that getCode made, or null. */
	public static CalendarDate fromCode(String code) {
		if (code == null || !code.matches("\\d{8}")) {
			return null;
		}
		return new CalendarDate(Integer.parseInt(code.substring(0, 4)), Integer.parseInt(code.substring(4, 6)) - 1,
				Integer.parseInt(code.substring(6, 8)));
	}

	/** The date as documents show it. */
	public String getText() {
		return year + "\u5e74" + (month + 1) + "\u6708" + day + "\u65e5";
	}

	/** The date of a text that getText made (or "yyyy-M-d", "yyyy/M/d", "yyyy.M.d"), or null. */
	public static CalendarDate parse(String text) {
		if (text == null) {
			return null;
		}
		String[] parts = text.trim().split("[\u5e74\u6708\u65e5\\-/.]");
		if (parts.length < 3) {
			return fromCode(text.trim());
		}
		try {
			return new CalendarDate(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) - 1,
					Integer.parseInt(parts[2].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Calendar toCalendar() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day);
		return c;
	}

	@Override
	public int compareTo(CalendarDate o) {
		return getCode().compareTo(o.getCode());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CalendarDate && ((CalendarDate) o).getCode().equals(getCode());
	}

	@Override
	public int hashCode() {
		return getCode().hashCode();
	}

	@Override
	public String toString() {
		return getText();
	}
}
