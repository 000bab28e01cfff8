/*
 * Undoable command for inserting, deleting or rewriting a block of cells, built from RangeData
 * taken before and after the edit. redo runs applyRanges from oldRange to newRange, and undo runs
 * it with the two swapped, so undoing an insertion performs the matching deletion and the reverse.
 * Both wrap the work in setUpdatesEnabled(false) and restore the previous flag in a finally block.
 * The constructor also copies the sheet's area list, and release disposes both ranges after
 * detaching any pictures they hold.
 */
package app.sheet.border2;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.data.CellArrays;
import app.format2.PictureObject;
import app.task.ColumnRange;
import app.task.RangeData;
import app.task.RowRange;
import sheet.edit.Command;

import java.util.Vector;

public class RangeEditAction extends Command {
	
    private RangeData oldRange; //操作前的区域数据
    
    private RangeData newRange; //操作后的区域数据
    
    private boolean inverse; //插入或删除单元格时的移动方向
    
    private SheetModel2 sheet;
    
    private SpreadsheetView undoManager;
    
    private Vector savedItems = new Vector(); //构造时保存的列表
    
    /**
     * oldRange为null且newRange不为null时为插入操作；oldRange不为null且newRange为null时为删除操作；
     * 二者都不为null时为单元格内容的更改。
     * @param newRange
     * @param oldRange
     * @param inverse
     */
    public RangeEditAction(RangeData newRange, RangeData oldRange, boolean inverse) {
    	this.newRange = newRange;
    	this.oldRange = oldRange;
        this.inverse = inverse;
        // At least one range must be non-null; the sheet comes from oldRange when present,
        // otherwise from newRange.
        sheet = oldRange != null ? oldRange.getSheet() : newRange.getSheet();
        this.undoManager = sheet.getSheet();
        saveSnapshot();
    }
    
    public void saveSnapshot() {
    	Vector snapArea = sheet.getAreaList();
    	if (snapArea != null) {
    		// Only the elements are copied into savedItems, not the objects they refer to; each
    		// call appends, so a second call duplicates entries.
    		savedItems.addAll(snapArea);
    	}
    }
    
    public void restoreSnapshot() {
    	Vector snapArea = sheet.getAreaList();
    	// getAreaList must return a list here; after release savedItems is null and the list is
    	// just emptied.
    	snapArea.removeAllElements();
    	if (savedItems != null) {
    		snapArea.addAll(savedItems);
    	}
    }

    @Override
    public boolean redo() {
    	if (!super.redo()) {
    		return false;
    	}
    	boolean triggerEvent = undoManager.getDocument().isUpdatesEnabled();
    	undoManager.getDocument().setUpdatesEnabled(false);
        try {
			applyRanges(oldRange, newRange, inverse);
			// Only redo fires a sheet-changed event, and only when the edited sheet is not the
			// active one.
			if (!sheet.equals(undoManager.getActiveSheet())) {
				undoManager.fireSheetChanged(0, undoManager.getActiveSheetIndex());
			}
		} finally {
			undoManager.getDocument().setUpdatesEnabled(triggerEvent);
		}
		return true;
    }
    
    @Override
    public boolean undo() {
    	if (!super.undo()) {
    		return false;
    	}
    	boolean triggerEvent = undoManager.getDocument().isUpdatesEnabled();
        undoManager.getDocument().setUpdatesEnabled(false);
        try {
        	applyRanges(newRange, oldRange, inverse);
		} finally {
			undoManager.getDocument().setUpdatesEnabled(triggerEvent);
		}
		return true;
    }
    
    private void applyRanges(RangeData oldRange, RangeData newRange, boolean inverse) {
        if (newRange == null) {
            // The locals cross the axes: col and colCount come from the start row and row count,
            // row and rowCount from the start column and column count. Example: start row 4, 3
            // rows, start column 2 and 1 column give CellRange(4, 2, 6, 2).
            int col = oldRange.getStartRow();
            int row = oldRange.getStartColumn();
            int colCount = oldRange.getRowCount();
            int rowCount = oldRange.getColumnCount();
    		SheetModel2 sheetArray[] = {this.sheet};
    		CellRange rangeArray[] = {new CellRange(col, row, col + colCount - 1, row + rowCount - 1)};
            // Each deletion is bracketed by fireActionOnCellsPrompt before and fireActionOnCells
            // after, both with the same code; unknown types do nothing.
            switch (oldRange.getType()) {
            case 10:
        		this.sheet.getSheet().fireActionOnCellsPrompt(sheetArray, rangeArray, 93,true,null);
                // Type 10 deletes rowCount columns starting at row, that is, the start column and
                // column count.
                this.sheet.deleteColumns(row, rowCount);
        		this.sheet.getSheet().fireActionOnCells(sheetArray, rangeArray, 93,null);
                break;
            case 20:
            	// inverse chooses whether the remaining cells shift horizontally or vertically.
            	if(inverse)
            	{
            		this.sheet.getSheet().fireActionOnCellsPrompt(sheetArray, rangeArray, 95,true,null);
                    this.sheet.deleteCellsShiftHorizontal(col, row, colCount, rowCount);
            		this.sheet.getSheet().fireActionOnCells(sheetArray, rangeArray, 95,null);
            	}
            	else
            	{
            		this.sheet.getSheet().fireActionOnCellsPrompt(sheetArray, rangeArray, 97,true,null);
                    this.sheet.deleteCellsShiftVertical(col, row, colCount, rowCount);
            		this.sheet.getSheet().fireActionOnCells(sheetArray, rangeArray, 97,null);
            	}
            	
                break;
            case 30:
            case 50:
        		this.sheet.getSheet().fireActionOnCellsPrompt(sheetArray, rangeArray, 91,true,null);
                // Types 30 and 50 delete colCount rows starting at col.
                this.sheet.deleteRows(col, colCount);
        		this.sheet.getSheet().fireActionOnCells(sheetArray, rangeArray, 91,null);
                break;
            default:
            }
        }
        else if (oldRange == null) {
            int col = newRange.getStartRow();
            int row = newRange.getStartColumn();
            int colCount = newRange.getRowCount();
            int rowCount = newRange.getColumnCount();
            int type = newRange.getType();
    		SheetModel2 sheetArray[] = {this.sheet};
    		CellRange rangeArray[] = {new CellRange(col, row, col + colCount - 1, row + rowCount - 1)};
            switch (type) {
            case 10:
            	this.sheet.getSheet().fireActionOnCellsPrompt(sheetArray, rangeArray, 92,true,null);
                this.sheet.insertColumns(row, rowCount);
                this.sheet.getSheet().fireActionOnCells(sheetArray, rangeArray, 92,null);
                //复制当前对象内容到指定单元
                copyCells(newRange, newRange);
                break;
            case 20:
                if(inverse)
                { 
                	this.sheet.getSheet().fireActionOnCellsPrompt(sheetArray, rangeArray, 94,true,null);
                	this.sheet.insertCellsShiftHorizontal(col, row, colCount, rowCount,-1);
                	this.sheet.getSheet().fireActionOnCells(sheetArray, rangeArray, 94,null);
                }
                else
                {
                	this.sheet.getSheet().fireActionOnCellsPrompt(sheetArray, rangeArray, 96,true,null);
                	this.sheet.insertCellsShiftVertical(col, row, colCount, rowCount);
                	this.sheet.getSheet().fireActionOnCells(sheetArray, rangeArray, 96,null);
                }
                //复制当前对象内容到指定单元
                copyCells(newRange, newRange);
                break;
            case 30:
            case 50:
            	this.sheet.getSheet().fireActionOnCellsPrompt(sheetArray, rangeArray, 90,true,null);
                this.sheet.insertRows(col, colCount);
                this.sheet.getSheet().fireActionOnCells(sheetArray, rangeArray, 90,null);
                //复制当前对象内容到指定单元
                copyCells(newRange, newRange);
                break;
            default:
            }
        }
        else {
        	// With both ranges present, the cells held by newRange are written at the position
        	// described by oldRange; undo swaps the roles.
        	copyCells(oldRange, newRange);
        }
    }
    
    /**
     * 将区域数据中的单元格复制到工作表
     * @param source
     * @param target
     */
    private void copyCells(RangeData source, RangeData target) {
    	
    	if(source == null || target == null)
    	{
    		return;
    	}
    	// Sheet, position, type and extents come from source, while cell data and line cells come
    	// from target; this local sheet may differ from the field.
    	SheetModel2 sheet = source.getSheet();
    	int col = source.getStartRow();
    	int row = source.getStartColumn();
    	int type = source.getType();
        CellData[][] datas = target.getCells();
        CellArrays.prepare(source.getCells());
        
        switch (type) {
        case 10:
        	// A row range keeps per-column line cells, written with row -1; entries past the saved
        	// length up to the column count are cleared from the end backwards.
        	CellData[] cells = ((RowRange)target).getLineCells();
            if (cells != null) {
                int datalen = cells.length;
                for (int i = 0; i < datalen; i++) {
                    sheet.setCellObject(-1, row + i, cells[i]);
                }
                //删除多余的数据
                for (int i = ((RowRange)target).getColumnCount() - 1; i >= datalen; i--) {
                    sheet.setCellObject(-1, row + i, null);
                }
            }
            break;
        case 30:
        	cells = ((ColumnRange)target).getLineCells();
            if (cells != null) {
                int datalen = cells.length;
                for (int i = 0; i < datalen; i++) {
                	// A line cell is rewritten only when the stored object differs by reference.
                	if(sheet.getCellObject(col + i, -1)!=cells[i]) {
                		sheet.setCellObject(col + i, -1, cells[i]);
                	}
                }
                //删除多余的数据
                int end=Math.min(col + ((ColumnRange)target).getRowCount() - 1, sheet.getRowCount() - 1);
                for (int i = end; i >= col + datalen; i--) {
                    sheet.setCellObject(i, -1, null);
                }
            }
            break;
        case 50:
        	// Type 50 moves the origin back by one row and column and, below, replaces the source
        	// extents with fixed counts.
        	col=col-1;
        	row=row-1;
        	break;
        default:
        }
       
        
        int undoCol;
        int undoRow;
        if(type == 50)
        {
        	
        	undoCol = 1048577;
        	undoRow = 16385;
        }
        else
        {
        	// Other types take their extents from the source: undoCol counts rows and undoRow
        	// counts columns.
        	undoCol = source.getRowCount();
        	undoRow = source.getColumnCount();
        }
        
        if (datas != null) {
            int datalen = datas.length;
            if (datalen == 0) {
                //没有数据时清空区域内已有的单元格
                int rstart = source.getStartColumn();
                int rend = rstart + source.getColumnCount() - 1;
                int cstart = sheet.getUsedRowCount(rstart, rend) - 1;
                for (int cj = cstart; cj >= 0; cj--) {
                    for (int ri = rend; ri >= rstart; ri--) {
                        if (sheet.getCellObject(cj, ri) != null) {
                            sheet.setCellObject(cj, ri, null);
                        }
                    }
                }
                return;
            }
            for (int i = 0; i < undoCol; i++) {
                for (int j=0; j < undoRow; j++) {
                    // Every position in the undoCol by undoRow block is visited: saved cells are
                    // written, and a position past the saved arrays or holding null is cleared if
                    // occupied. Example: undoCol 3 with two saved rows clears the third row of the
                    // block.
                    if (i < datalen && datas[i] != null && j < datas[i].length) {
                        if (datas[i][j] != null) {
                            Object objs=datas[i][j].getObject();
                            if(objs instanceof SheetStorage){
                            	((SheetStorage)objs).setSheetKey(sheet.getSheetKey());
                            }
                            sheet.setCellObject(i + col, j + row, datas[i][j]);
                        }
                        else if (sheet.getCellObject(i + col, j + row) != null) {
                            sheet.setCellObject(i + col, j + row, null);
                        }
                    }
                    else if (sheet.getCellObject(i + col, j + row) != null) {
                        sheet.setCellObject(i + col, j + row, null);
                    }
                }
            }
        }
    }
    
    @Override
    public void release() {
        super.release();
        if(savedItems != null) {
        	savedItems.clear();
        	savedItems = null;
        }
        if (oldRange != null) {
        	// Ranges are emptied before sheet is set to null, because clearCells reads the sheet
        	// field to detach pictures.
        	clearCells(oldRange);
        	oldRange.dispose();
        	oldRange = null;
        }
        if (newRange != null) {
        	clearCells(newRange);
        	newRange.dispose();
        	newRange = null;
        }
        sheet = null;
    }
    
    private void clearCells(RangeData range) {
    	if (range == null) {
    		return;
    	}
    	CellData[][] datas = range.getCells();
    	int len = datas != null ? datas.length : 0;
    	for (int i = 0; i < len; i++) {
    		if (datas[i] != null) {
    			int colen = datas[i].length;
    			for (int j = 0; j < colen; j++) {
    				if (datas[i][j] != null) {
    					// Picture objects are detached from the sheet's view before their
    					// reference is dropped.
    					if (datas[i][j].getObject() instanceof PictureObject) {
    						((PictureObject)(datas[i][j].getObject())).detach(sheet.getSheet(), 24,sheet.getSheet().getId());
    					}
    					// The slot is nulled in the array returned by getCells, so no cell data is
    					// left reachable through it.
    					datas[i][j] = null;
    				}
    			}
    		}
    	}
    }
    
    
}
