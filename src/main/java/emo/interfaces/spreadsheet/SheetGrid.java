/*
 * Declares only the grid's contract, with no code of its own. Its getter and setter pairs (frozen
 * row and column, hidden rows and columns, row heights, column widths, valid rows, conditions,
 * merges) are stored by the implementing class. A value written through one method is seen by
 * another only where that class links them.
 */
package emo.interfaces.spreadsheet;

import app.filter.dialog.ConditionState;
import app.format2.CellRange3;
import app.range.model.FilterCondition;
import emo.doors.CellArea;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.ss.ma.ConditionInfo;

/**
 * The grid of an auto filter or frozen panes: the rows and columns it spans, the frozen and hidden
 * ones, their sizes, and the filter conditions and colours.
 */
public interface SheetGrid {
	int getFrozenRow();
	int getFrozenColumn();
	int getHiddenRows();
	ConditionState getFilter();
	int getHiddenColumns();
	void setSize(int i0, int i1);
	void setFilter(ConditionState conditionState);
	void setCondition(int i0, FilterCondition filterCondition1);
	int getStartColumn();
	int[] getRowHeights();
	/**
	 * Returns an emo.doors.CellRange, the type imported above, not a row number, while setStartRow
	 * takes an int.
	 */
	CellRange getStartRow();
	int getRowSize(int i);
	int getEndColumn();
	Object getEndRow();
	/**
	 * Redeclared here, so a caller holding only a SheetGrid can copy it; the copy comes back typed
	 * Object and needs a cast to SheetGrid.
	 */
	Object clone();
	void setEndRow(int i);
	int[] getValidRows();
	int getConditionState();
	boolean getFilterCount(int i);
	void setValidRows(int[] i);
	int getFirstRow();
	int getFirstField();
	void setFrozenColumn(int i);
	void setStartRow(int i);
	void setStartColumn(int i);
	void setEndColumn(int i);
	int[] getFilteredColumns();
	int[] getColumnWidths();
	void setConditionState(ConditionState conditionState);
	void setFillColors(Object o);
	Object getFontColors();
	void setFontColors(Object o);
	ConditionState getState();
	void setRowHeights(int[] i);
	/**
	 * Replaces the whole condition array, where setCondition sets one FilterCondition at an index;
	 * getColumns reads the array back as FilterCondition[].
	 */
	void setConditions(FilterCondition[] filterCondition);
	int[] getValidColumns();
	Object getLastRow();
	Object getShownRows();
	int getFirstColumn();
	Object getEndIndex();
	int getStartIndex();
	int getFieldType(int i);
	int getColorMode(int i);
	int[] getColumnFlags();
	Object getFilterState();
	void setMerge(int i0, ConditionInfo conditionInfo1);
	int getColumnSize(int i);
	void setSpan(int i0, int i1);
	int getCriteriaType(int i);
	int getCriteriaKind(int i);
	Object getHiddenFlags();
	boolean isCleared();
	void setColumnWidths(int[] values);
	void setFormat(CellArea area);
	String getLabel(boolean absolute);
	void setFrozenRow(int row);
	void setHiddenRows(int column);
	void setHiddenColumns(int column);
	void setHiddenRowList(int[] rows);
	int[] getHiddenRowList();
	void setSelectedRowList(int[] rows);
	int[] getSelectedRowList();
	void setMerges(ConditionInfo[] conditions);
	FilterCondition[] getColumns();
	FilterCondition getSheetAt(int index);
	CellRange3 toRange();
	boolean isProtected();
	int indexOfCell(DoorData data);
	void setCell(SheetModel2 model);
	int lastIndexOfCell(DoorData data);
	boolean isRowVisible(int row);
	boolean isDirty();
}
