package app.filter.rule;

import formula.eval.FunctionRegistry;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

/**
 * Date serial numbers for the dynamic date filters (tomorrow, this week, last month, next
 * quarter, year to date ...) of the auto filter and the pivot field filter.
 * <p>
 * Every range is returned as {start, end}: the serial number of its first day and that of the
 * day after its last one, so a value v lies in the range when start &lt;= v &lt; end (the rules
 * built from it use operator 4 on the start and operator 5 on the end). An offset of 0 takes the
 * period holding today, 1 the next one and -1 the last one. The date1904 flag selects the 1904
 * date system, where serial 0 is 1 January 1904, instead of the 1900 one.
 */
public final class DateRanges {

    private DateRanges() {
    }

    /**
     * Year, month, day, hour, minute and second of a date serial number; the fraction of the
     * serial is the time of day.
     */
    public static int[] toDateParts(double value, boolean date1904) {
        int days = (int) Math.floor(value);
        int[] date;
        if (date1904) {
            LocalDate day = LocalDate.of(1904, 1, 1).plusDays(days);
            date = new int[] { day.getYear(), day.getMonthValue(), day.getDayOfMonth() };
        } else {
            date = FunctionRegistry.toDateParts(days);
        }
        int seconds = (int) Math.round((value - days) * 86400.0);
        if (seconds >= 86400) {
            seconds = 86399;
        }
        return new int[] { date[0], date[1], date[2], seconds / 3600, seconds / 60 % 60, seconds % 60 };
    }

    /** The day offset days from today. */
    public static int[] dayRange(int offset, boolean date1904) {
        LocalDate start = LocalDate.now().plusDays(offset);
        return toRange(start, start.plusDays(1), date1904);
    }

    /** The week (Sunday to Saturday) offset weeks from the one holding today. */
    public static int[] weekRange(int offset, boolean date1904) {
        LocalDate start = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).plusWeeks(offset);
        return toRange(start, start.plusWeeks(1), date1904);
    }

    /**
     * The month offset months from the given month (1 to 12) of this year; -1 takes the month
     * holding today.
     */
    public static int[] monthRange(int month, int offset, boolean date1904) {
        LocalDate today = LocalDate.now();
        LocalDate start = today.withDayOfMonth(1);
        if (month >= 1 && month <= 12) {
            start = start.withMonth(month);
        }
        start = start.plusMonths(offset);
        return toRange(start, start.plusMonths(1), date1904);
    }

    /**
     * The quarter offset quarters from the given quarter (0 to 3) of this year; -1 takes the
     * quarter holding today.
     */
    public static int[] quarterRange(int quarter, int offset, boolean date1904) {
        LocalDate today = LocalDate.now();
        int first = quarter >= 0 && quarter <= 3 ? quarter : (today.getMonthValue() - 1) / 3;
        LocalDate start = LocalDate.of(today.getYear(), first * 3 + 1, 1).plusMonths(3L * offset);
        return toRange(start, start.plusMonths(3), date1904);
    }

    /** The year offset years from this one. */
    public static int[] yearRange(int offset, boolean date1904) {
        LocalDate start = LocalDate.of(LocalDate.now().getYear() + offset, 1, 1);
        return toRange(start, start.plusYears(1), date1904);
    }

    /** From the first of January of this year up to and with today. */
    public static int[] yearToDateRange(boolean date1904) {
        LocalDate today = LocalDate.now();
        return toRange(LocalDate.of(today.getYear(), 1, 1), today.plusDays(1), date1904);
    }

    /** The serial numbers of two dates. */
    private static int[] toRange(LocalDate start, LocalDate end, boolean date1904) {
        return new int[] { toSerial(start, date1904), toSerial(end, date1904) };
    }

    /**
     * The serial number of a date; in the 1900 system the days before March 1900 count from
     * 31 December 1899, since the system also counts a 29 February 1900.
     */
    private static int toSerial(LocalDate date, boolean date1904) {
        if (date1904) {
            return (int) ChronoUnit.DAYS.between(LocalDate.of(1904, 1, 1), date);
        }
        LocalDate base = date.isBefore(LocalDate.of(1900, 3, 1)) ? LocalDate.of(1899, 12, 31) : LocalDate.of(1899, 12, 30);
        return (int) ChronoUnit.DAYS.between(base, date);
    }
}
