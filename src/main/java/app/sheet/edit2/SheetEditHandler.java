/*
 * Keeps the custom records of a workbook document in step with sheet edits, and checks edits that
 * would touch cells those records point at. Each record's first element is an int array whose
 * index 3 holds a sheet index, index 4 a column and index 5 a row. applyStyle shifts those
 * coordinates on column, row and cell-shift events, adds a RecordChange or move command to the
 * compound edit when one is given, and clears cell-held objects on undo. fetchValue handles events
 * through a switch on the same ids, cancelling or warning through message boxes when a range holds
 * a record or a special object. The view passed to the constructor is the shared state, and
 * records are read either from its document or from each model's binder.
 */
package app.sheet.edit2;

import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.doors.WorkbookDocument;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.ActionInfo;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellGrid;
import emo.spreadsheet.SheetActionListener;
import emo.spreadsheet.SheetOps;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.chart.data.ChartObject;
import app.media.MediaInserter;
import app.media.MediaObject;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.sheet.edit2.RecordChange;
import app.sheet.view.RangeMoveCommand;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.util.Vector;

public class SheetEditHandler extends SheetEventAdapter implements SheetActionListener{
	
	/**
	 * View this handler registers with; it supplies the document's records and is compared with
	 * each event's destination sheet to tell same-view edits apart.
	 */
	private SpreadsheetView view;
	
	public SheetEditHandler(SpreadsheetView sv){
		// Registration happens before the field is set, so the view already holds the handler once
		// construction ends.
		sv.addEntry(this);
		view = sv;
	}
	
	@Override
	public void onSheetAction(ActionInfo info, CompoundEdit compoundEdit) {
		// Action type 3 clears every sheet in the action over rows 0..1048575 and columns
		// 0..16383; clearCellRange clamps the rows to the model's row count, so only existing rows
		// are scanned.
		if (info.getType() == 3) {
			SheetModel2[] sheet = info.getCells();
			for (int i = sheet.length - 1; i >= 0; i--) {
				clearCellRange(sheet[i], 0, 0, 1048575, 16383);
			}
			return;
		}
	}
	
	/**
	 * 根据编辑事件调整记录中的单元格位置
	 */
	@Override
	public void applyStyle(CalcEvent e,CompoundEdit compoundEdit) {
		int id = e.getId();
		boolean undo = e.isUndo();
		SheetModel2[] sheet = e.getSheets();
		CellRange[] range = e.getRanges();
		// For ids 3, 5, 7 and 9 the undo pass removes cell objects in the ranges and the forward
		// pass shifts records back, while ids 2, 4, 6 and 8 shift records forward and do nothing
		// on undo.
		switch (id) {
		case 2:
			if (!undo) {
				insertColumns(sheet, range, compoundEdit);
			}
			break;
		case 3:
			if (undo) {
				clearCells(sheet,range);
			}else{
				deleteColumns(sheet, range, compoundEdit);
			}
			break;
		case 4:
			if (!undo) {
				insertRows(sheet, range, compoundEdit);
			}
			break;
		case 5:
			if (undo) {
				clearCells(sheet,range);
			}else{
				deleteRows(sheet, range, compoundEdit);
			}
			break;
		case 6:
			if (!undo) {
				moveCellsHorizontal(sheet, range,compoundEdit);
			}			
			break;
		case 7:
			if (undo) {
				clearCells(sheet,range);
			}else{
				moveCellsHorizontalBack(sheet, range,compoundEdit);
			}			
			break;
		case 8:
			if (!undo) {
				moveCellsVertical(sheet, range,compoundEdit);
			}
			break;
		case 9:
			if (undo) {
				clearCells(sheet,range);
			}else{
				moveCellsVerticalBack(sheet,range,compoundEdit);
			}
			break;
		case 20:
		case 22:
		case 25:
		case 26:
		case 27:
		case 28:
			// These ids never move records; only on undo are cell-held objects in the ranges
			// removed.
			if (undo) {
				clearCells(sheet, range);
			}
			break;
		case 29:
		case 30:
			// Passing null makes anyCellMatches read the records from this view's document.
			if (anyCellMatches(sheet, range,null)) {
				SpreadsheetView sv = e.getDestSheets()[0].getSheet();
				// A new handler is created only when the destination is this same view and
				// findEntry finds nothing for 25, the value getLayoutMode returns.
				if (sv == this.view && sv.findEntry(25) == null) {
					// 构造时会注册到视图
					new SheetEditHandler(sv);
				}
			}
			break;
		case 31:
			break;
		case 32:
			// Undo of a paste changes nothing here; only the forward pass queues move commands
			// through pasteCells.
			if (undo) {
				break;
			}
			else {
				pasteCells(sheet, range, e.getDestSheets(), e.getDestRanges(), undo, compoundEdit);
			}
			break;
		case 52:
			if (!undo) {
				// The data must be a Vector of int arrays in the layout remapCells decodes; any
				// other payload is ignored.
				Object value = e.getData();
				if (value instanceof Vector) {
					remapCells((Vector) value);
				}
			}
			break;
		}
	}
	
	/**
	 * Walks every sheet and every range from the end backward, applying each range's start column
	 * and column count to that sheet's records.
	 */
	private void insertColumns(SheetModel2 sheet[], CellRange[] range,CompoundEdit compoundEdit) {
		for (int i = sheet.length - 1; i >= 0; i--) {
			SheetModel2 model = sheet[i];
			for (int j = range.length - 1; j >= 0; j--) {
				CellRange cellRange = range[j];
				insertColumnsInSheet(model, cellRange.getStartColumn(), cellRange.getColumnCount(), compoundEdit);
			}
		}
	}

	private void insertColumnsInSheet(SheetModel2 model, int cs, int width,CompoundEdit compoundEdit) {
		// Records come from the model's binder cast to WorkbookDocument; a null array means there
		// is nothing to shift.
		final Object[][] v = ((WorkbookDocument) model.getBinder()).customRecords;
		if (v == null) {
			return;
		}
		int sheetIndex = model.getIndex();
		for (int i = v.length; i-- > 0;) {
			int[] f = (int[]) v[i][0];
			//提供工作表和列的限制
			if (f[3] == sheetIndex && f[4] >= cs) {
				// A RecordChange holding the record array is added for each record that moves, so
				// the compound edit can restore it; with a null compound edit the shift is not
				// recorded.
				if (compoundEdit != null){
					compoundEdit.addEdit(new RecordChange(this.view, v));
				}
				f[4] += width;
			}
		}
	}

	private void deleteColumns(SheetModel2 sheet[], CellRange[] range,CompoundEdit compoundEdit) {
		for (int i = sheet.length - 1; i >= 0; i--) {
			SheetModel2 model = sheet[i];
			for (int j = range.length - 1; j >= 0; j--) {
				CellRange cellRange = range[j];
				deleteColumnsInSheet(model, cellRange.getStartColumn(), cellRange.getColumnCount(), compoundEdit);
			}
		}
	}

	private void deleteColumnsInSheet(SheetModel2 model, int cs, int width,CompoundEdit compoundEdit) {
		final Object[][] v = ((WorkbookDocument) model.getBinder()).customRecords;
		if (v == null) {
			return;
		}
		int sheetIndex = model.getIndex();
		for (int i = v.length; i-- > 0;) {
			int[] f = (int[]) v[i][0];
			// Only records at or past cs + width - 1 move left. Example: deleting 2 columns from
			// column 5 gives a bound of 6, so a record at 9 becomes 7 and one at 5 is left
			// unchanged.
			if (f[3] == sheetIndex && f[4] >= cs + width - 1) {
				if (compoundEdit != null){
					compoundEdit.addEdit(new RecordChange(this.view, v));
				}
				f[4] -= width;
			}
		}
	}

	private void insertRows(SheetModel2 sheet[], CellRange[] range,CompoundEdit compoundEdit) {
		for (int i = sheet.length - 1; i >= 0; i--) {
			SheetModel2 model = sheet[i];
			for (int j = range.length - 1; j >= 0; j--) {
				CellRange cellRange = range[j];
				// Same walk as insertColumns, but over each range's start row and row count.
				insertRowsInSheet(model, cellRange.getStartRow(), cellRange.getRowCount(), compoundEdit);
			}
		}
	}

	private void insertRowsInSheet(SheetModel2 model, int rs, int height,CompoundEdit compoundEdit) {
		final Object[][] v = ((WorkbookDocument) model.getBinder()).customRecords;
		if (v == null) {
			return;
		}
		int sheetIndex = model.getIndex();
		for (int i = v.length; i-- > 0;) {
			int[] f = (int[]) v[i][0];
			// Rows use index 5: inserting 2 rows at row 10 sends a record at row 10 to row 12.
			if (f[3] == sheetIndex && f[5] >= rs) {
				if (compoundEdit != null){
					compoundEdit.addEdit(new RecordChange(this.view, v));
				}
				f[5] += height;
			}
		}
	}

	private void deleteRows(SheetModel2 sheet[], CellRange[] range,CompoundEdit compoundEdit) {
		for (int i = sheet.length - 1; i >= 0; i--) {
			SheetModel2 model = sheet[i];
			for (int j = range.length - 1; j >= 0; j--) {
				CellRange cellRange = range[j];
				deleteRowsInSheet(model, cellRange.getStartRow(), cellRange.getRowCount(), compoundEdit);
			}
		}
	}

	private void deleteRowsInSheet(SheetModel2 model, int rs, int height,CompoundEdit compoundEdit) {
		final Object[][] v = ((WorkbookDocument) model.getBinder()).customRecords;
		if (v == null) {
			return;
		}
		int sheetIndex = model.getIndex();
		for (int i = v.length; i-- > 0;) {
			int[] f = (int[]) v[i][0];
			// Row counterpart of the column delete: deleting 4 rows from row 3 gives a bound of 6,
			// so a record at row 6 moves to row 2 and one at row 4 stays.
			if (f[3] == sheetIndex && f[5] >= rs + height - 1) {
				if (compoundEdit != null){
					compoundEdit.addEdit(new RecordChange(this.view, v));
				}
				f[5] -= height;
			}
		}
	}

	/**
	 * 平移列
	 */
	private void moveCellsHorizontal(SheetModel2 sheet[], CellRange[] range,CompoundEdit compoundEdit) {
		for (int i = sheet.length - 1; i >= 0; i--) {
			SheetModel2 model = sheet[i];
			for (int j = range.length - 1; j >= 0; j--) {
				CellRange cellRange = range[j];
				moveCellsHorizontalInSheet(model, cellRange.getStartColumn(), cellRange.getStartRow(),cellRange.getColumnCount(), cellRange.getRowCount(),compoundEdit);
			}
		}
	}

	/**
	 * 平移列
	 */
	private void moveCellsHorizontalInSheet(SheetModel2 model, int cs, int rs,
			int width, int height,CompoundEdit compoundEdit) {
		final Object[][] v = ((WorkbookDocument) model.getBinder()).customRecords;
		if (v == null) {
			return;
		}
		int sheetIndex = model.getIndex();
		for (int i = v.length; i-- > 0;) {
			// A record moves right only when its row lies within rs..rs + height - 1 and its
			// column is at or past cs; for a range at column 2, row 5, 3 wide and 2 high, a record
			// at column 4, row 6 goes to column 7, while one on row 7 stays.
			int[] f = (int[]) v[i][0];
			// 先行后列
			if (f[3] == sheetIndex && f[5] >= rs && f[5] <= rs + height - 1
					&& f[4] >= cs) {
				if (compoundEdit != null){
					compoundEdit.addEdit(new RecordChange(this.view, v));
				}
				// 列递增
				f[4] += width;
			}
		}
	}

	private void moveCellsHorizontalBack(SheetModel2 sheet[], CellRange[] range,CompoundEdit compoundEdit) {
		for (int i = sheet.length - 1; i >= 0; i--) {
			SheetModel2 model = sheet[i];
			for (int j = range.length - 1; j >= 0; j--) {
				CellRange cellRange = range[j];
				moveCellsHorizontalBackInSheet(model, cellRange.getStartColumn(), cellRange.getStartRow(), cellRange.getColumnCount(), cellRange.getRowCount(),compoundEdit);
			}
		}
	}

	private void moveCellsHorizontalBackInSheet(SheetModel2 model, int cs, int rs,
			int width, int height,CompoundEdit compoundEdit) {
		final Object[][] v = ((WorkbookDocument) model.getBinder()).customRecords;
		if (v == null) {
			return;
		}
		int sheetIndex = model.getIndex();
		for (int i = v.length; i-- > 0;) {
			// Uses the same row band as the right shift, but the column must be at or past cs +
			// width - 1, the range's last column.
			int[] f = (int[]) v[i][0];
			// 先行后列
			if (f[3] == sheetIndex && f[5] >= rs && f[5] <= rs + height - 1
					&& f[4] >= cs + width - 1) {
				if (compoundEdit != null){
					compoundEdit.addEdit(new RecordChange(this.view, v));
				}
				// 列递减
				f[4] -= width;
			}
		}
	}

	private void moveCellsVertical(SheetModel2 sheet[], CellRange[] range,CompoundEdit compoundEdit) {
		for (int i = sheet.length - 1; i >= 0; i--) {
			SheetModel2 model = sheet[i];
			for (int j = range.length - 1; j >= 0; j--) {
				CellRange cellRange = range[j];
				moveCellsVerticalInSheet(model, cellRange.getStartColumn(), cellRange.getStartRow(), cellRange.getColumnCount(), cellRange.getRowCount(),compoundEdit);
			}
		}
	}

	private void moveCellsVerticalInSheet(SheetModel2 model, int cs, int rs,
			int width, int height,CompoundEdit compoundEdit) {
		final Object[][] v = ((WorkbookDocument) model.getBinder()).customRecords;
		if (v == null) {
			return;
		}
		int sheetIndex = model.getIndex();
		for (int i = v.length; i-- > 0;) {
			int[] f = (int[]) v[i][0];
			// Vertical shifts swap the roles: the column must lie within cs..cs + width - 1 and
			// the row at or past rs, then the row grows by height.
			if (f[3] == sheetIndex && f[4] >= cs && f[4] <= cs + width - 1
					&& f[5] >= rs) {
				if (compoundEdit != null){
					compoundEdit.addEdit(new RecordChange(this.view, v));
				}
				// 行增
				f[5] += height;
			}
		}
	}

	private void moveCellsVerticalBack(SheetModel2 sheet[], CellRange[] range,CompoundEdit compoundEdit) {
		for (int i = sheet.length - 1; i >= 0; i--) {
			SheetModel2 model = sheet[i];
			for (int j = range.length - 1; j >= 0; j--) {
				CellRange cellRange = range[j];
				moveCellsVerticalBackInSheet(model, cellRange.getStartColumn(), cellRange.getStartRow(),cellRange.getColumnCount(), cellRange.getRowCount(),compoundEdit);
			}
		}
	}

	private void moveCellsVerticalBackInSheet(SheetModel2 model, int cs, int rs,
			int width, int height,CompoundEdit compoundEdit) {
		final Object[][] v = ((WorkbookDocument) model.getBinder()).customRecords;
		if (v == null) {
			return;
		}
		int sheetIndex = model.getIndex();
		for (int i = v.length; i-- > 0;) {
			int[] f = (int[]) v[i][0];
			// The upward shift needs the row at or past rs + height - 1 and subtracts height from
			// it.
			if (f[3] == sheetIndex && f[4] >= cs && f[4] <= cs + width - 1
					&& f[5] >= rs + height - 1) {
				if (compoundEdit != null){
					compoundEdit.addEdit(new RecordChange(this.view, v));
				}
				// 行减
				f[5] -= height;
			}
		}
	}
	
	/**
	 * 处理清除单元格范围。
	 */
	private void clearCells(SheetModel2 sheet[], CellRange range[]) {
		// Null arrays are tolerated here, and null entries inside the range array are skipped.
		if((sheet == null)||(range == null)){
			return;
		}
		for(int i = range.length ; i-- > 0 ; ){
		    CellRange ran = range[i];
		    if(ran == null){
		        continue;
		    }
		    // Coordinates go row first, matching clearRange's parameter order, unlike the
		    // column-first order used by the record shifts.
		    clearRange(sheet, ran.getFirstRow(), ran.getFirstColumn(), ran.getLastRow(), ran.getLastColumn());		    
		}
	}

	private void clearRange(SheetModel2[] selectedSheets, int startRow, int startColumn, int endRow, 
		     int endColumn) {
	   for(int i = 0; i < selectedSheets.length; i++){     
           if(selectedSheets[i] != null)
               clearCellRange(selectedSheets[i], startRow, startColumn, endRow, endColumn);
       }
	}
	
	private void clearCellRange(SheetModel2 model, int startRow, int startColumn, 
	   		int endRow, int endColumn) {

		// A start row at or past the model's row count returns at once, and the end row is clamped
		// to the last existing row.
		int rp = model.getRowCount();
        if(startRow >= rp)
            return;
        if(endRow >= rp){
            endRow = rp - 1;
        }
        
        CellGrid grid = model.getCellTable();
        for(int i = startRow; i <= endRow; i++){
            int ce = Math.min(grid.getColumnsInRow(i + 1) - 1, endColumn);
            for(int j = startColumn; j <= ce; j++){
                Object cell = grid.getValue(i, j);
                // Every value, null or not, is handed to removeCellObject, which acts by type.
                this.removeCellObject(model, i, j, cell);
            }
        }
	}
	
	/** 
     * 删除单元格中存放的支持数据点等对象。
     */
    public void removeCellObject(SheetModel2 model, int row, int column, Object od) {
        // Only three object kinds are acted on; null and any other value are left alone.
        if (od == null){
            return;
        }else if (od instanceof DataSeries) {
            // A data series is removed from the object manager, its cell emptied, formula data
            // refreshed and the sheet marked dirty.
            model.getSheet().getAppContext().getObjectManager().removeObject(model.getBinder(), od);
            //清除计算关系
            model.setCellObject(row, column, null);
            SheetFormulaUtil.getInstance(model.getSheet().getAppContext()).update();
            SheetOps.markDirty();
            return;
        }else if (od instanceof MediaObject) {            
            // Media objects are removed through MediaInserter, and picture objects get fireChange
            // with 24 and the parent's index; neither branch empties the cell.
            MediaInserter.removeMedia(od);
        }
        else if (od instanceof PictureObject) {
            ((PictureObject)od).fireChange(model.getParent(), 24, model.getParent().getIndex());
        }
    }
    
    /**
     * 处理粘贴
     */
    private void pasteCells(SheetModel2 baseModel[], CellRange[] baseCellRanges,
    		SheetModel2[] destModel, CellRange[] destCellRanges, boolean undo,CompoundEdit compoundEdit) {
		// Source and destination arrays are paired by index, so destModel must be at least as long
		// as baseModel and destCellRanges at least as long as baseCellRanges.
		for (int i = baseModel.length - 1; i >= 0; i--) {
			SheetModel2 base = baseModel[i];
			SheetModel2 dest = destModel[i];
			for (int k = baseCellRanges.length - 1; k >= 0; k--) {
				pasteCell(base, baseCellRanges[k], dest, destCellRanges[k],
						undo, compoundEdit);
			}
		}
	}

	private void pasteCell(SheetModel2 base, CellRange baseCellRange,
			SheetModel2 dest, CellRange destRange, boolean undo,
			CompoundEdit compoundEdit) {
		// Nothing is queued when the destination document has no records.
		if (dest.getBinder().getCustomRecords() == null) {
			return;
		}
		SpreadsheetView sv = dest.getSheet();
		int sheetIndex = dest.getIndex();
		int stCorse = destRange.getStartColumn();
        int stRow = destRange.getStartRow();
        int endCorse = destRange.getEndColumn();
        int endRow = destRange.getEndRow();
        
        // Only pastes into this handler's own view build a RangeMoveCommand from the destination
        // rectangle plus the source sheet index and top-left cell, and it is queued only when a
        // compound edit is present.
        if(sv == this.view){
	        //添加undo
	        ActionList ua  = RangeMoveCommand.create(sv, sheetIndex, stRow, stCorse, endRow, endCorse,
	        		base.getIndex(),baseCellRange.getStartRow() , baseCellRange.getStartColumn());
	        if(compoundEdit != null){
	        	compoundEdit.addEdit(ua);
	        }
        }
	}
	
	/**
	 * 按向量中的位置映射更新记录中的单元格位置
	 */
	private void remapCells(Vector vector) {
		// Records come from this view's document rather than an event sheet, so every record is
		// checked against each move.
		Object[][] v = ((WorkbookDocument) this.view.getDocument()).customRecords;
		if (v == null || v.length == 0) {
			return;
		}
		for (int i = vector.size(); i-- > 0;) {
			int[] move = (int[]) vector.get(i);
			int key = move[0];
			// 高位为列，低12位为行
			int newCol = (move[1] & ~0xfff) >> 12;
			int newRow = move[1] & 0xfff;
			int oldCol = (move[2] & ~0xfff) >> 12;
			int oldRow = move[2] & 0xfff;
			for (int j = v.length; j-- > 0;) {
				int[] f = (int[]) v[j][0];
				// A record is remapped only when its key at index 2 and its current column and row
				// all match the old position.
				if (f[2] == key && f[4] == oldCol && f[5] == oldRow) {
					f[4] = newCol;
					f[5] = newRow;
				}
			}
		}
	}
	
	/**
	 * 填充范围：如果源区域或目标单元格中有支持数据点，则给出相应的提示
	 */
	@Override
	public void fillRange(SheetModel2 model, CellRange[] range, int destSC, int destSR, int common, Object attributeSet) {
		// Only status-bar warnings are given; the fill itself is neither blocked nor altered here.
		Object[][] v = model.getBinder().getCustomRecords();
		if (v == null) {
			return;
		}
		AppContext2 gr = model.getSheet().getAppContext();
		for(int i = range.length - 1; i >= 0; i--){
			CellRange crange = range[i];
			// Message 136 is shown at most once, for the first source range found holding a
			// record; 123 is checked separately for the single destination cell.
			if(hasObjectInRange(model, crange.getStartColumn(), crange.getStartRow(), crange.getEndColumn(), crange.getEndRow(), v)){
				gr.getStatusBar().showMessage(136, 4);
				break;
			}
		}		
		if(hasObjectInRange(model, destSC, destSR, destSC, destSR, v)){
			gr.getStatusBar().showMessage(123, 4);
		}
	}
	
	@Override
	public int getLayoutMode() {
		// applyStyle looks up an entry by this same value before creating another handler.
		return 25;
	}
	
	/**
	 * 此类中不做处理
	 */
	@Override
	public void markFlags(int[] control, boolean[][] selectionPass) {
	}
	
	@Override
	public void dispose() {
	}
	
	/**
	 * 这个方法用来获得事件回避操作的值
	 */
	@Override
	public Object fetchValue(CalcEvent e, boolean checkonly) {
		// Returns null to let the event proceed, false to cancel it, or a message key naming the
		// reason; v may be null, and the cases that do not check it rely on the helpers reloading
		// it.
		Object[][] v = ((WorkbookDocument) this.view.getDocument()).customRecords;
		int id = e.getId();
		SheetModel2[] sheet = e.getSheets();
		if (sheet == null) {
			return null;
		}
		CellRange[] range = e.getRanges();
		switch (id) {
		case 3:
		case 5:
		case 7:
		case 9:
		case 20:
		case 22:
		case 26:
		case 27:
		case 28:
			if (v == null) {
				return null;
			}
			// The user is asked only when a range holds a record, and any answer other than 0
			// cancels.
			if (this.anyCellMatches(sheet, range,v) && MessageBox.show("q50438") != 0) {
				return false;
			}
			break;
		case 30:
			if (this.anyCellMatches(sheet, range,v)) {
				SheetModel2[] destSheets = e.getDestSheets();
				// Recorded cells are refused when the first destination sheet belongs to another
				// view; a null destination array lets them through.
				if (destSheets != null && this.view != destSheets[0].getSheet()) {
					return false;
				}
			}
			break;
		case 32:
			if (v == null) {
				return null;
			}
			break;
		case 41:
		case 45:
		case 46:
		case 60:
		case 62:
			if (v == null) {
				return null;
			}
			if (this.anyCellMatches(sheet, range,v)) {
				// The box appears only when checkonly is set, but the key is returned either way.
				if (checkonly) {
					MessageBox.show("w10505");
				}
				return "w10505";
			}
			break;
		case 70:
		case 76:
			// Checks the cells' own objects rather than records, so it runs even when there are no
			// records; without checkonly this case returns null.
			if (hasSpecialInRanges(sheet,range )) {
				if (checkonly) {
					return MessageBox.show("w20121") == 0 ? null : "w20121";
				}
			}
			break;
		case 80:
			if (v == null) {
				return null;
			}
			// Any record on any listed sheet triggers it, whatever its cell position.
			if (this.matchesCellSheet(sheet, v)) {
				if (checkonly) {
					MessageBox.show("w10078");
				}
				return "w10078";
			}
			break;
		}
		return null;
	}
	
	/**
	 * Stops at the first sheet with a hit; a null v is replaced with this view's records.
	 */
	private boolean anyCellMatches(SheetModel2[] sheet, CellRange[] range,Object[][] v) {
		if(v == null){
			v = ((WorkbookDocument) this.view.getDocument()).customRecords;
		}
		if (v == null) {
			return false;
		}
		for (int i = sheet.length - 1; i >= 0; i--) {
			SheetModel2 model = sheet[i];
			if (cellMatchesAny(model, range, v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null v is reloaded from the model's binder here, not from the view.
	 */
	private boolean cellMatchesAny(SheetModel2 model, CellRange[] range,Object[][] v) {
		if(v == null){
			v = ((WorkbookDocument) model.getBinder()).customRecords;
		}
		if (v == null) {
			return false;
		}
		for (int i = range.length - 1; i >= 0; i--) {
			CellRange cellRange = range[i];
			if (hasObjectInRange(model, cellRange.getStartColumn(),cellRange.getStartRow(),cellRange.getEndColumn(),cellRange.getEndRow(), v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断指定范围内是否有支持数据点，或者被支持数据点所在的合并单元格相交
	 */
	public boolean hasObjectInRange(SheetModel2 model, int cs, int rs, int ce,
			int re, Object[][] v) {
		if(v == null){
			v = ((WorkbookDocument) model.getBinder()).customRecords;
			if(v == null){
				return false;
			}
		}
		int sheetIndex = model.getIndex();
		for (int i = v.length; i-- > 0;) {
			int[] f = (int[]) v[i][0];
			// Records on other sheets are skipped.
			if (f[3] != sheetIndex) {
				continue;
			}
			int cs2 = f[4];
			int rs2 = f[5];
			if (cs2 >= cs && cs2 <= ce && rs2 >= rs && rs2 <= re) {
				return true;
			}
			// A record outside the rectangle still counts when the range the model reports at its
			// cell intersects the rectangle; getRangeAt takes column then row.
			CellRange range = model.getRangeAt(cs2, rs2);
			if (range != null	&& range.intersects(cs, rs, ce, re)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean matchesCellSheet(SheetModel2 sheet[], Object[][] v) {
		if(v == null){
			v = ((WorkbookDocument) view.getDocument()).customRecords;
			if(v == null){
				return false;
			}
		}
		for (int i = v.length ; i-- > 0 ; ) {
			int[] r = (int[])v[i][0];
			for (int j = sheet.length ; j-- > 0 ; ) {
				// Only sheet indices are compared; record columns and rows are ignored.
				if (r[3] == sheet[j].getIndex()) {
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean hasSpecialInRanges(SheetModel2 sheet[], CellRange[] range) {
		for (int i = sheet.length - 1; i >= 0; i--) {
			if (hasSpecialInRange(sheet[i], range)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean hasSpecialInRange(SheetModel2 model, CellRange[] range) {
		for (int i = range.length - 1; i >= 0; i--) {
			CellRange cellRange = range[i];
			if (hasSpecialCell(model, cellRange.getStartColumn(), cellRange.getStartRow(),cellRange.getEndColumn(), cellRange.getEndRow())) {
				return true;
			}
		}
		return false;
	}
	
	private boolean hasSpecialCell(SheetModel2 model, int cs, int rs, int ce,int re) {
		// Scans every cell of the rectangle, columns outer and rows inner, so cost grows with its
		// area; getCellObject takes column first.
		for (int i = cs; i <= ce; i++) {
			for (int j = rs; j <= re; j++) {
				CellData cell = model.getCellObject(i, j);
				if (cell != null && cell.getObject() != null) {
					Object obj = cell.getObject();
					// Data series, charts and pictures count as special; other cell objects do
					// not.
					if ((obj instanceof DataSeries) || (obj instanceof ChartObject) 
							|| (obj instanceof PictureObject)){
						return true;
					}
				}
			}
		}
		return false;
	}
}
