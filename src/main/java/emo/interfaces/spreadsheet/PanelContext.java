package emo.interfaces.spreadsheet;

import java.util.EventObject;

/**
 * What a sheet hands its {@link FilterListener}s before an edit: the sheet (the source), its book,
 * the kind of edit (one bit: 1, 2, 4 ... 128) and, for some kinds, the object the edit is about
 * (a range, say).
 */
public class PanelContext extends EventObject {

	private final SpreadsheetView book;

	private final Object data;

	private final int type;

	public PanelContext(SheetModel2 sheet, SpreadsheetView book, Object data, int type) {
		super(sheet);
		this.book = book;
		this.data = data;
		this.type = type;
	}

	public SpreadsheetView getBook() {
		return book;
	}

	/** The object the edit is about, or null for the kinds that carry none. */
	public Object getData() {
		return data;
	}

	public int getType() {
		return type;
	}
}
