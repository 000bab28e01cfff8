/*
 * Holds a rectangular block of sheet cells, given by a start row, a start column and row and
 * column counts, and can snapshot their values from a DoorData when the constructor asks it to
 * load. load sizes the snapshot from bounds returned by the data's rangeStart. It fills the
 * snapshot with DoorsUtil.copyValue copies of each non-null value and leaves empty cells null.
 * contentsText and toString render the position and the snapshot as text, and clear drops the
 * snapshot after the base clear.
 */
package sheet.edit;

import emo.doors.DoorData;
import emo.doors.DoorsUtil;

/**
 * CellRange 继承自 SheetRange 类，用来表示工作表中
 * 的一组单元格
 */
public class CellRange extends SheetRange {
    // 其实行位置也就是要选定的第一个单元格所在行
    int startRow;
    // 行数
    int rowCount;
    // 其实列位置
    int startColumn;
    // 列数
    int columnCount;
    // 原始数据行列
    Object[][] cells;
    

	/**
	 * The position and counts are stored before load runs because load reads them to work out its
	 * bounds; with needLoad false, cells stays null until load is called.
	 */
	public CellRange(DoorData dd, int startRow, int startColumn, int rowCount, int columnCount, boolean needLoad) {
		super();
		this.startRow = startRow;
		this.rowCount = rowCount;
		this.startColumn = startColumn;
		this.columnCount = columnCount;
		
		// 装入数据
		if(needLoad)
			load(dd);
	}

	@Override
	public Object[][] getCells() {
		return cells;
	}
	
	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}
	
	protected void load(DoorData dd) {
		int colEnd = dd.rangeStart(this.startRow, this.startRow + rowCount - 1);
		int rowEnd = dd.rangeStart(this.startColumn, this.startColumn + columnCount - 1);
		// When either bound comes back as zero the snapshot falls back to a single cell at the
		// start position, so for start row 3 and start column 5 the array below becomes one by
		// one.
		if(rowEnd == 0 || colEnd == 0) {
			rowEnd = this.startRow + 1;
			colEnd = this.startColumn + 1;
		}
		this.cells = new Object[rowEnd - this.startRow][colEnd - this.startColumn];
		for(int row = this.startRow; row < rowEnd; row++) {
			for(int col = this.startColumn; col < colEnd; col++) {
				// Array indices are offsets from the start position, so sheet cell (startRow,
				// startColumn) lands in cells[0][0].
				Object val = dd.getValue(row, col);
				if(val != null) {
					this.cells[row - this.startRow][col - this.startColumn] = DoorsUtil.copyValue(val);
				} else {
					this.cells[row - this.startRow][col - this.startColumn] = null;
				}
			}
		}
	}


	@Override
	public int getStartRow() {
		return this.startRow;
	}


	@Override
	public int getStartColumn() {
		return this.startColumn;
	}
	

    /**
     * 
     * @return 单元格范围的类型值
     */
    @Override
    public int getType() {
    	// Type code that tells a cell block apart from the other SheetRange kinds; ColumnRange
    	// returns 10.
    	return 20;
    }
        
    /**
     * 获得本范围内容字符串
     */
    public String contentsText(){
    	String text = "";
    	
    	// With no snapshot the text is "NULL " rather than empty.
    	if(cells == null)
    		return text + "NULL" + " ";
    	
    	// 从后到前
        for(int r = cells.length - 1; r >= 0; r--) {
            // Rows and columns are walked in reverse, so a two by two block a,b / c,d renders as
            // "dcba "; the width is taken from the first row.
            for(int c = cells[0].length - 1; c >= 0; c--) {
                text += "" + cells[r][c];
            }
        }
       
        return text + " ";
    }
    
    @Override
    public String toString() {
        return "Cells[" + 
            startRow + "," +
            startColumn + "," +
            rowCount + "," + 
            columnCount + "]" +
            "contents:" + 
            contentsText();
    }

	@Override
	void clear() {
		super.clear();
		cells = null;
	}
}
