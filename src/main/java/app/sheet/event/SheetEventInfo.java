package app.sheet.event;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.Workbook2;

/**
 * One event of a workbook as its SheetEventListeners get it: its type, the workbook and the sheet
 * it concerns (null for the workbook as a whole).
 */
public class SheetEventInfo {
	private final Workbook2 book;
	private final SheetModel2 sheet;
	private final int type;

	public SheetEventInfo(Workbook2 book, SheetModel2 sheet, int type) {
		this.book = book;
		this.sheet = sheet;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public Workbook2 getBook() {
		return book;
	}

	public SheetModel2 getSheet() {
		return sheet;
	}
}
