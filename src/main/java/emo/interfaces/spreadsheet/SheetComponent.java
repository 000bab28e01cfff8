package emo.interfaces.spreadsheet;

import javax.swing.JComponent;

/**
 * A sheet embedded in another document and edited in place: its editor, the sheet model, the rows
 * and columns it shows, and its content size.
 */
public interface SheetComponent {
	JComponent getEditor();
	SheetModel2 getSheetModel();
	void setRowCount(int i);
	void setColumnCount(int i);
	int getRowCount();
	int getColumnCount();
	float getOffsetX();
	float getOffsetY();
	void repaint2();
	void setSolidObject(Object o);
	Object getSolidObject();
	Object getData();
	void setSheetIndex(int i);
	void setRowHeight(int i);
	Object endEdit(JComponent jComponent);
	boolean isResized();
	Object getOwner();
	void setSheetId(int i);
	void setRangeEnd(int i);
	Object getContentWidth(boolean b);
	Object getContentHeight(boolean b);
	SheetModel2 getCell();
	void setCell(SheetModel2 sheetModel2);
	void copySheets(SpreadsheetView spreadsheetView0, int[] i1);
}
