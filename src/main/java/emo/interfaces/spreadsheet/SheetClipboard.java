package emo.interfaces.spreadsheet;

import emo.doors.CellRange;

/**
 * A named item of a workbook or what was copied from it: its name and text, the ranges it refers
 * to, and the formats it carries.
 */
public interface SheetClipboard {
	int getSize();
	String getName();
	String getHtml();
	SheetStorage getStorage();
	int getSheetId();
	String getText();
	void setSize(int i);
	CellRange[] getCopyFormats(Object o);
	byte[] getBytes2();
	Object getSheetIndex();
	CellRange getReference();
	void setPasteText(SpreadsheetView spreadsheetView0, String s1);
	Object getIndex();
	Object getScope();
	Object getValue();
	Object getId();
	String getPasteText(SpreadsheetView spreadsheetView);
	void setRefersTo(SpreadsheetView spreadsheetView0, String s1);
	boolean isEmpty();
	void setText(String s);
	String getFormat();
	void setFormat(String s);
	boolean equalsData(String s0, String s1);

	/** Sets the sheet the name belongs to and the name itself. */
	void equalsData(int sheetIndex, String name);
	Object getContent();
	Object getOwner();
	boolean isValid(SheetModel2 sheetModel2);
	boolean isCopyable(SheetModel2 sheetModel2);
	Object getArea();
	void setFormula(SpreadsheetView spreadsheetView0, String s1);
	Object getExpression();

	Object getData();

	void pasteData(SpreadsheetView view, Object value);

	void setBytes(byte[] bytes);

	void appendBytes(byte[] bytes);

	/**
	 * Returns whether the given text matches this Defined Name.
	 */
	boolean isFormatSupported(String text);

	SheetModel2 copyCell(SheetModel2 sheet);

	/**
	 * Tests whether this name covers exactly the requested range.
	 */
	boolean copyRange(SheetModel2 sheet, int row, int col, int lastRow, int lastCol);

	/**
	 * Resolves the referenced ranges against the given sheet.
	 */
	CellRange[] getRanges(SheetModel2 sheet);

	boolean sameAs(SheetClipboard other);

	/** The index of the sheet the item refers to, in the workbook of the view; -1 when none. */
	int countItems(SpreadsheetView view);

	/** Drops the cached range data, so the next read resolves the references again. */
	void clear();

	/** The key names are listed in: the text regardless of case. */
	default String getSortKey() {
		String text = getText();
		return text == null ? "" : text.toUpperCase();
	}
}
