/*
 * Presents one AutoFilter table as a list object: its ranges, header and total rows, title, name,
 * lock state and size. Rows are reached through ColumnCursor and columns through RowCursor, both
 * by 1-based index checked against the table's current range. Ranges come back as CellSelection
 * objects over the WorksheetImpl found by the sheet's index in the book's row store.
 */
package app.sheet.selection2;

import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;

import java.util.Vector;

/**
 * 筛选视图
 */
public class SelectionView {
	private AutoFilter view;
	private emo.interfaces.spreadsheet.SheetModel2 sheet;
	public SelectionView(AutoFilter filter) {
		this.view = filter;
		sheet = filter.getView();
	}	
	
	public boolean isActive() {		
		AutoFilter afc = view;				
		int r = sheet.getActiveRow();
		int c = sheet.getActiveColumn();
		// Active means the sheet's active cell lies inside this table's range.
		return afc.containsRange(r, c, r, c);
	}
	
	public emo.interfaces.ss.ma.MGrid getGrid() {		
		// Gives the filter range as an MGrid, or null when the table has none.
		emo.interfaces.spreadsheet.SheetGrid grid = view.getFilterRange();
		if(grid == null)
			return null;		
		return (emo.interfaces.ss.ma.MGrid)grid;
	}
	
	public void setTitle(String string) {
		view.setText(string);
	}
	
	public String getTitle() {
		return view.getText();
	}	
	
	public emo.interfaces.ss.ma.MRange getTableRange() {
		WorksheetImpl wsm = (WorksheetImpl)sheet.getBookModel().getRowStore().getCellById(sheet.getIndex());
		emo.doors.CellRange r = view.getRange();
		Vector vt = new Vector();
		vt.add(r);
		return new CellSelection(wsm, vt);
	}
	
	public void delete() {
		emo.doors.CellRange r = view.getRange();
		// The bounds are read before removeCell so the area the table covered can still be
		// repainted once it has left the manager.
		int col = r.getStartRow();
		int row = r.getStartColumn();
		int right = r.getEndRow();
		int bottom = r.getEndColumn();
		TableStyleManager asc = view.getCache();
		asc.removeCell(view);
		sheet.getSheet().repaint(sheet, col, row, right, bottom, null);
	}
	
	public boolean isFiltered() {
		return sheet.isFilterMode();
	}
	
	public emo.interfaces.ss.ma.MRange getHeaderRowRange() {
		if(view.isTitleRow()) {
			WorksheetImpl wsm = (WorksheetImpl)sheet.getBookModel().getRowStore().getCellById(sheet.getIndex());
			emo.doors.CellRange r = view.getRange();
			int col = r.getStartRow();
			// The header is the table's first row across all of its columns.
			emo.doors.CellRange r1 = new emo.doors.CellRange(col, r.getStartColumn(), col, r.getEndColumn());
			Vector vt = new Vector();
			vt.add(r1);
			return new CellSelection(wsm, vt);
		}
		return null;
	}
	
	public boolean setName(String name) {
		AutoFilter sc = view;		
		return sc.renameList(name);
	}
	
	public String getName() {
		return view.getName();
	}
	
	public emo.interfaces.ss.ma.MRange getRange() {
		WorksheetImpl wsm = (WorksheetImpl)sheet.getBookModel().getRowStore().getCellById(sheet.getIndex());
		emo.doors.CellRange r = view.getRange();
		Vector vt = new Vector();
		vt.add(r);
		return new CellSelection(wsm, vt);
	}
	
	public emo.interfaces.ss.ma.MRange resize(int width, int height) {
		emo.doors.CellRange r = view.getRange();
		int col = r.getStartRow();
		int row = r.getStartColumn();
		int right = r.getEndRow();
		int bottom = r.getEndColumn();
		// width is added to the range's end row and height to its end column. A range ending at
		// row 20, column 5 resized by (2, 1) ends at row 22, column 6.
		right +=width;
		bottom +=height;
		// Refused only when the new end lies at or before the start in both directions; otherwise
		// resizeList decides.
		if(col >= right && row >= bottom) {
			return null;
		}
		if(view.resizeList(col, row, right, bottom)) {
			return getRange();
		}
		return null;
	}
	
	public boolean resize(emo.interfaces.ss.ma.MRange range) {
		int col = range.getStartRow();
		int row = range.getStartColumn();
		int right = range.getEndRow();
		int bottom = range.getEndColumn();
		emo.doors.CellRange r = view.getRange();
		// The new range must keep the table's top-left cell, so only its end may move.
		if(r.getStartRow() == col && r.getStartColumn() == row) {
			return view.resizeList(col, row, right, bottom);
		}
		return false;
	}
	
	public void setLocked(boolean lock) {
		view.setLocked(lock, null);
	}
	
	public boolean isFilterVisible() {
		return view.isFilterShown();
	}
	
	public void setShowHeaderRow(boolean state) {
		view.toggleTitleRow(state, true);
		
	}
	
	public boolean isShowHeaderRow() {		
		return view.isTitleRow();
	}
	
	public void setShowTotalRow(boolean state) {
		view.toggleSubtotal(state, true);
	}
	
	public boolean isShowTotalRow() {		
		return view.getVertical();
	}

	public emo.interfaces.ss.ma.MRange getTotalRowRange() {
		if(view.getVertical()) {
			emo.doors.CellRange r = view.getRange();
			// The total row is the table's last row, spanning its columns.
			int col = r.getEndRow();
			int row = r.getStartColumn();
			int bottom = r.getEndColumn();
			WorksheetImpl wsm = (WorksheetImpl)sheet.getBookModel().getRowStore().getCellById(sheet.getIndex());
			Vector vt = new Vector();
			vt.add(new emo.doors.CellRange(col, row, col, bottom));
			return new CellSelection(wsm, vt);
		}
		return null;
	}	
	
	public void refresh() {
		view.refresh();
	}

	public ColumnCursor insertRow(int index) {
		emo.doors.CellRange r = view.getRange();
		// Valid indices run from 1 to the row count. The same header offset as ColumnCursor
		// applies, and the returned cursor keeps the given index.
		if(index > 0 && index <= r.getRowCount()) {
			int z = r.getStartRow() + (view.isTitleRow() ? index : index - 1);
			if(view.applyEdit(2, z, r.getStartColumn(), z, r.getEndColumn(), null)) {
				return new ColumnCursor(view, index);
			}
			return null;
		}
		return null;
	}
	
	public int getRowCount() {
		return view.getRange().getRowCount();
	}
	
	public ColumnCursor getRow(int index) {
		emo.doors.CellRange r = view.getRange();
		if(index > 0 && index <= r.getRowCount()) {
			return new ColumnCursor(view ,index);
		}
		return null;
	}
	
	public RowCursor insertColumn(int index) {
		emo.doors.CellRange r = view.getRange();
		if(index > 0 && index <= r.getColumnCount()) {
			// Column index 1 maps to the start column. On success, a RowCursor with the same index
			// is returned.
			int m = r.getStartColumn() + index - 1;
			if(view.applyEdit(0, r.getStartRow(), m, r.getEndRow(), m, null)) {
				return new RowCursor(view,index);
			}
			return null;
		}
		return null;
	}
	
	public int getColumnCount() {
		return view.getRange().getColumnCount();
	}

	public RowCursor getColumn(int index) {
		emo.doors.CellRange r = view.getRange();
		if(index > 0 && index <= r.getColumnCount()) {
			return new RowCursor(view,index);
		}
		return null;
	}

	public RowCursor getColumn(String column) {
		if(!view.isTitleRow()) {
			// Without a header row, columns are named by the prefix 列 plus a number, so "列3" gives
			// column 3. A non-numeric suffix or a missing prefix gives null.
			if(column.startsWith("列")) {
				String index = column.substring(column.indexOf("列") + 1);
				try {
					int z = Integer.parseInt(index);
					return getColumn(z);
				} catch (Exception e) {					
					return null;
				}
			}
			return null;
		}
		//根据字段名取
		emo.doors.CellRange r = view.getRange();
		int col = r.getStartRow();
		int row = r.getStartColumn();
		int bottom = r.getEndColumn();
		// Header cells are matched with equals, so only a cell value equal to the given String
		// matches. The match position becomes a 1-based index, so a hit two columns right of the
		// start gives index 3.
		for(int i = row;i <= bottom;i++) {
			Object ov = sheet.getCellValue(col, i);
			if(column.equals(ov)) {
				return new RowCursor(view, i - row + 1);
			}
		}
		return null;
	}
}
