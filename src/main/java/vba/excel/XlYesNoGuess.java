package vba.excel;

/**
 * Whether the first row of a sorted range holds headers: yes, no, or let the sort decide.
 */
public interface XlYesNoGuess {
	public static final int xlGuess = 0;
	public static final int xlYes = 1;
	public static final int xlNo = 2;
}
