package app.text.table;

/**
 * Fixed calendar and formula tables shared by the formula code.
 */
public interface DrawSurface {

    /**
     * Days of each month, January first, for a common year; February's leap day is added by the
     * caller (the day-number functions test the year themselves).
     */
    static final int[] daysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
}
