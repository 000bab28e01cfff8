/*
 * Wraps one column of an AutoFilter table by 1-based index, mapping it to start column + index - 1
 * for range lookup, deletion, header naming and total functions. Each call rereads the filter
 * range. An index past the column count yields null, false, 0 or no action, depending on the
 * method. The total-function methods translate between a caller-side numbering and the number
 * stored in the total cell's formula.
 */
package app.sheet.selection2;

import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NumberToken;
import app.sheet.subtotal.AutoFilter;
import app.value.CellValue;

import java.util.Vector;

public class RowCursor {
	private AutoFilter controller;
	private int index;
	public RowCursor(AutoFilter controller, int index) {
		this.controller = controller;
		this.index = index;
	}
	
	public emo.interfaces.ss.ma.MRange getRange() {
		emo.doors.CellRange r = controller.getRange();
		if(index > r.getColumnCount()) {
			return null;
		}
		// Index 1 is the first table column, so with start column 3, index 2 maps to column 4. The
		// span runs from the table's start row to its end row.
		int m = r.getStartColumn() + index - 1;
		emo.interfaces.spreadsheet.SheetModel2 ws = controller.getView();
		WorksheetImpl wsm = (WorksheetImpl)ws.getBookModel().getRowStore().getCellById(ws.getIndex());
		Vector vt = new Vector();
		vt.add(new emo.doors.CellRange(r.getStartRow(), m, r.getEndRow(), m));
		return new CellSelection(wsm, vt);
	}
	
	public boolean delete() {						
		emo.doors.CellRange r = controller.getRange();
		if(index > r.getColumnCount()) {
			return false;
		}
		int m = r.getStartColumn() + index - 1;	
		if(controller.applyEdit(4, r.getStartRow(), m, r.getEndRow(), m, null)) {
			return true;
		}		
		return false;
	}
	
	public int getIndex() {
		return index;
	}
	
	public boolean setName(String v) {		
		if(controller.isTitleRow()) {
			emo.interfaces.spreadsheet.SheetModel2 model = controller.getView();
			emo.doors.CellRange r = controller.getRange();
			int x = r.getStartRow();
			int y = r.getStartColumn();
			int s = r.getEndColumn();
			// Header cells are scanned from the left. At the first one that is empty or differs
			// from v ignoring case, v is written into this cursor's header cell and the scan
			// stops. If every header cell already equals v, nothing is written, yet true is still
			// returned.
			for(int i = y;i <= s;i++) {
				Object ov = model.getCellValue(x, i);
				if(ov == null || !v.equalsIgnoreCase(ov.toString())) {
					model.setCellValue(x, y + index - 1, v);
					break;
				}
			}
			return true;
		}
		return false;
	}
	
	public String getName() {
		return controller.getTitleText(index);
	}
	
	public emo.interfaces.ss.ma.MRange getDataRange() {
		emo.doors.CellRange r = controller.getRange();
		if(index > r.getColumnCount()) {
			return null;
		}
		// Spans the same rows as getRange, from the table's start row to its end row in this
		// column.
		int m = r.getStartColumn() + index - 1;
		emo.interfaces.spreadsheet.SheetModel2 ws = controller.getView();
		WorksheetImpl wsm = (WorksheetImpl)ws.getBookModel().getRowStore().getCellById(ws.getIndex());
		Vector vt = new Vector();
		vt.add(new emo.doors.CellRange(r.getStartRow(), m, r.getEndRow(), m));
		return new CellSelection(wsm, vt);
	}
	
	public emo.interfaces.ss.ma.MRange getTotal() {
		// Only when the filter reports a total row; the total cell is the table's last row in this
		// column.
		if(controller.getVertical()) {
			emo.doors.CellRange r = controller.getRange();
			if(index > r.getColumnCount()) {
				return null;
			}
			int z = r.getEndRow();
			int m = r.getStartColumn() + index - 1;
			emo.interfaces.spreadsheet.SheetModel2 ws = controller.getView();
			WorksheetImpl wsm = (WorksheetImpl)ws.getBookModel().getRowStore().getCellById(ws.getIndex());
			Vector vt = new Vector();
			vt.add(new emo.doors.CellRange(z, m, z, m));
			return new CellSelection(wsm, vt);
		}
		return null;
	}
	
	public void setTotalFunction(int align) {						
		emo.doors.CellRange r = controller.getRange();
		if(index > r.getColumnCount()) {
			return;
		}		
		int v = 0;
		// Caller codes map to stored codes as 1→6, 2→1, 3→2, 4→3, 5→5, 6→4, 7→7, 8→8 and 0→0. Code
		// 9 and any other value change nothing.
		switch(align) {
		case 1: v = 6;break;
		case 2: v = 1;break;
		case 3: v = 2;break;
		case 4: v = 3;break;
		case 5: v = 5;break;
		case 6: v = 4;break;
		case 7: v = 7;break;
		case 8: v = 8;break;
		case 9: return;
		case 0: v = 0;break;
		default:return;
		}		
		controller.updateSubtotalFormula(r.getStartColumn() + index - 1, v);		
	}
	
	public int getTotalFunction() {
		emo.doors.CellRange r = controller.getRange();
		if(index > r.getColumnCount()) {
			return 0;
		}
		if(controller.getVertical()) {			
			// The formula in the total cell is recognized only if it has exactly three tokens, the
			// last with code 469 and the first a NumberToken. Any other shape gives 0.
			Object ov = controller.getView().getCellValue(r.getEndRow(), r.getStartColumn() + index - 1);
			if(ov instanceof CellValue) {
				FormulaToken[] tokens = ((CellValue)ov).getItems();
				if(tokens == null) {
					return 0;
				}
				if(tokens.length < 3) {
					return 0;
				}
				if(tokens.length == 3 && tokens[2].getCode()==469) {
					if(tokens[0] instanceof NumberToken) {
						// The stored number is normalized first, then mapped back by the inverse
						// of setTotalFunction's table. For example, stored 9 normalizes to 6,
						// which returns 1.
						int v = normalizeFunction(((NumberToken)tokens[0]).value);
						switch(v) {
						case 0: return 0;
						case 1: return 2;
						case 2: return 3;
						case 3: return 4;
						case 4: return 6;
						case 5: return 5;
						case 6: return 1;
						case 7: return 7;
						case 8: return 8;
						case 9: return 0;
						}
					}
				}
				return 0;
			}			
		}
		return 0;				
	}
	
	/**
	 * Values above 99 lose 100, so 109 and 9 both normalize to 6. Then 2 and 3 swap, 9 becomes 6,
	 * 10 becomes 8, and every other value passes through unchanged.
	 */
	private int normalizeFunction(long inputValue) {
		if(inputValue > 99)
			inputValue -= 100;
		int value = 0;
		switch((int)inputValue) {
		case 2: value = 3;break;
		case 3: value = 2;break;
		case 9: value = 6;break;
		case 10:value = 8;break;
		default:value = (int)inputValue;
		}
		return value;
	}
}
