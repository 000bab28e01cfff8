/*
 * Integer codes identifying application and document events, held as constants on an interface so
 * importing classes can compare event ids against them. Most codes fall into a low block from -1
 * to 22 or a high block starting at 3845. EVENT_UNKNOWN (-100) and FULL_SCREEN_CHANGED (-10) sit
 * outside both blocks. The values are not contiguous, so checks should name each constant rather
 * than test numeric ranges.
 */
package vba.office.constants;

public interface EventType {
	public static final int EVENT_UNKNOWN = -100;
	public static final int BEFORE_EXIT = -1;
	public static final int AFTER_OPEN_WORKBOOK = 0; // after open workbook
	public static final int BEFORE_CLOSE_WORKBOOK = 1; // before close
	public static final int AFTER_NEW_WORKBOOK = 2;
	public static final int SPREADSHEET_ACTIVATED = 3;
	/**
	 * The ACTIVED names are aliases with the same value as the ACTIVATED names, so a switch may
	 * use only one of each pair as a case label; listing both is a duplicate-label compile error.
	 */
	public static final int SPREADSHEET_ACTIVED = SPREADSHEET_ACTIVATED;
	public static final int WORDPROCESSOR_ACTIVATED = 4;
	public static final int WORDPROCESSOR_ACTIVED = WORDPROCESSOR_ACTIVATED;
	public static final int PRESENTATION_ACTIVATED = 5;
	public static final int PRESENTATION_ACTIVED = PRESENTATION_ACTIVATED;
	public static final int BEFORE_PRINT_WORKBOOK = 6;
	public static final int BEFORE_SAVE_WORKBOOK = 7;
	public static final int WORKBOOK_ACTIVATE = 8;
	public static final int WORKBOOK_DEACTIVATE = 9;
	public static final int SPREADSHEET_DEACTIVATED = 10;
	public static final int WORDPROCESSOR_DEACTIVATED = 11;
	public static final int PRESENTATION_DEACTIVATED = 12;
	public static final int AFTER_PRINT_WORKBOOK = 13;
	public static final int RECOVER_SAVE = 14;
	public static final int AFTER_WINDOW_HIDE_UNHIDE = 15;

	public static final int WORKSHSEET_SELECTION_CHANGE = 16;
	public static final int WORKSHSEET_VALUE_CHANGED = 17;
	public static final int WORKSHSEET_BEFORE_DOUBLE_CLICK = 18;
	public static final int WORKSHSEET_BEFORE_RIGHT_CLICK = 19;
	public static final int DOCUMENT_BEFORE_DOUBLE_CLICK = 20;
	public static final int DOCUMENT_BEFORE_RIGHT_CLICK = 21;
	public static final int VIEW_MODE_CHANGED = 22;

	public static final int WORD_STATUS_CHANGE = 3845;
	public static final int BEFORE_PASTE = 3846;
	public static final int BEFORE_PRINT_PRINTDIALOG = 3848;
	public static final int AFTER_COPY = 3849;
	public static final int BEFORE_COPY = 3856;
	public static final int AFTER_INSERT_PAGE = 3857;
	public static final int BEFORE_OPEN_WORKBOOK = 3858;
	public static final int AFTER_SAVE_WORKBOOK = 3859;
	public static final int FULL_SCREEN_CANCELED = 3860;
    /**
     * Negative even though it sits among the high-block codes, so code that assumes every
     * full-screen event is 3860 or above misses this one.
     */
    public static final int FULL_SCREEN_CHANGED = -10;
    public static final int ZOOM_CHANGE_START = 3861;
    public static final int ZOOM_CHANGE_END = 3862;

	public static final int WINDOW_SELECTION_CHANGE = 3876;

	public static final int AFTER_CLOSE_BINDER = 3879;
	
	public static final int STATUS_FRAME_SWITCH = 3888;
	public static final int CONTENT_CHANGE = 3889;
}
