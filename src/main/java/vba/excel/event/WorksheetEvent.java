/*
 * Carries one worksheet event whose source must be a Worksheet, together with an int type, a
 * payload value and a cancel flag. The payload is turned into an address string, and from that
 * into a Range and its first hyperlink, so getRange and getHyperlink both depend on getAddress.
 */
package vba.excel.event;

import emo.interfaces.ss.ma.CellRange;

import java.util.EventObject;

import vba.excel.Application;
import vba.excel.Hyperlink;
import vba.excel.Hyperlinks;
import vba.excel.Range;
import vba.excel.Workbook;
import vba.excel.Worksheet;

/**
 * 工作表事件对象
 */
// 类：工作表事件
public class WorksheetEvent extends EventObject {

	private int type;
	
	/**
	 * getAddress understands two kinds of payload, an emo.doors.CellRange or a String. Any other
	 * value makes the address, range and hyperlink all null.
	 */
	private Object value;
	
	private boolean cancel;
	
	public WorksheetEvent(Object source,Object value, int type) {
		super(source);
		this.type = type;
		this.value = value;
	}

	public Application getApplication() {
		Worksheet sheet = getWorksheet();
		if(sheet!=null){
			return (Application) sheet.getApplication();
		}
			return null;
	}
	
	/**
	 * Casts the source to Worksheet and then its parent to Workbook, so a source of any other type
	 * throws ClassCastException.
	 */
	public Workbook getWorkbook() {
		return (Workbook) ((Worksheet) getSource()).getParent();
	}
	
	public Worksheet getWorksheet() {
		return (Worksheet) getSource();
	}
	
	/**
	 * 获取事件最新操作地址
	 * @return 地址字符串
	 */
	public String getAddress() {
		// Copies the start row, left column, end row and right column into an equivalent worksheet
		// CellRange. When the application option isFullAddress is set, it returns the formatted
		// address built with the flags shown; otherwise it returns the plain address.
		if(value!=null&&value instanceof emo.doors.CellRange){
			emo.doors.CellRange rg = (emo.doors.CellRange) value;
			int row  =  rg.getStartRow();
			int  col  =  rg.getLeft();
			int  endRow  =  rg.getEndRow();
			int  endCol  =  rg.getRight();
			CellRange  rg2  =this.getWorksheet().getMWorksheet().getRange(row,col,endRow,endCol);
			int index = 0;
			String addr="";
			
			if(this.getApplication().getMainControl().getOptions().isFullAddress()){
				addr = rg2.getFormattedAddress(true, true, 1, false, null);
			}else{
				addr = rg2.getAddress();
			}
			return addr;
		}
		if(value instanceof String){
			return (String) value;
		}
		return null;
	}
	
	/**
	 * Resolves the address from getAddress on the source sheet, and gives null when that address
	 * is null.
	 */
	public Range getRange() {
		String str = getAddress();
		if(str!= null)
			return getWorksheet().getRange(str, null);
		return  null;
	}
	
	public Hyperlink getHyperlink(){
		Range r = getRange();
		if(r == null)
			return null;
		
		Hyperlinks hls = r.getHyperlinks();
		if(hls.getCount() > 0){
			return hls.item(1);
		}
		return null;
	}
	
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isCancel() {
		return this.cancel;
	}

	public int getType(){
		return this.type;
	}
}
