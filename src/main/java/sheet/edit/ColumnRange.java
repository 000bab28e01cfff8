/*
 * Stands for whole columns, given by a start column and a column count with no row position, and
 * may carry a grid of cell values. The values either come in through the three-argument
 * constructor or are read by load from a DoorData, using its rangeStart and rangeEnd bounds. Each
 * non-null value that load reads is copied with DoorsUtil.copyValue. getType returns 10 to tell it
 * apart from CellRange, and clear drops the grid after the base clear.
 */
package sheet.edit;

import emo.doors.DoorData;
import emo.doors.DoorsUtil;

/**
 * 继承自 SheetRange 类，用来标识一个选定的单列区域(从这一列最上到最下)
 */
public class ColumnRange extends SheetRange {
    // 这其实列位置
	// 列选定表示从这列最上端到最下端，故没有行位置
    int startColumn;
    // 连续选定的总列数
    int columnCount;
    
    // 原始数据行列
    Object[][] cells;
    
    /**
     * Keeps the caller's array itself rather than a copy, so later changes by the caller show
     * through getCells.
     */
    public ColumnRange(int startColumn, int columnCount, Object[][] cells){
    	this.startColumn = startColumn;
    	this.columnCount = columnCount;
    	this.cells = cells;
    }
    
	public ColumnRange(DoorData dd, int startColumn, int columnCount, boolean needLoad){
    	this.startColumn = startColumn;
    	this.columnCount = columnCount;
    	
    	if(needLoad)
    		load(dd);
	}
	
	@Override
	public Object[][] getCells() {
		return cells;
	}
    
	protected void load(DoorData dd) {
		int rEnd = dd.rangeStart(0, dd.getWidth());
		int cEnd = dd.rangeEnd(this.startColumn, this.startColumn + columnCount - 1);
		// If either bound is zero the grid falls back to one row holding only the start column, so
		// the array below is one by one.
		if(cEnd == 0 || rEnd == 0) {
			cEnd = 1;
			rEnd = this.startColumn + 1;
		}
		this.cells = new Object[cEnd][rEnd - this.startColumn];
		for(int row = 0; row < cEnd; row++) {
			for(int col = this.startColumn; col < rEnd; col++) {
				Object val = dd.getValue(row, col);
				if(val != null) {
					// Rows are stored from index zero while columns are shifted by startColumn, so
					// sheet cell (row, startColumn) lands in cells[row][0].
					this.cells[row][col - this.startColumn] = DoorsUtil.copyValue(val);
				} else {
					this.cells[row][col - this.startColumn] = null;
				}
			}
		}
	}

	/**
	 *
	 * @return 列范围的类型值
	 */
	@Override
	public int getType() {
		return 10;
	}

	@Override
	public int getStartColumn() {
		return this.startColumn;
	}

	@Override
	public int getColumnCount() {
		return this.columnCount;
	}
	
    /**
     *
     * @return 本范围的描述字符串
     */
    @Override
    public String toString() {
        // Unlike CellRange, the text carries no cell contents and ends with a newline.
        return "Columns[" +
            startColumn + "," +
            columnCount + "]" +
            "\n";
    }

	@Override
	void clear() {
		super.clear();
		cells = null;
	}
}
