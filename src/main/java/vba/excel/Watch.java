/*
 * Wraps one watched cell range reference for VBA. getSource turns the reference's current range
 * into a Range on the worksheet that range names, and delete removes the reference itself.
 */
package vba.excel;

import emo.interfaces.ss.ma.CellRange;

import app.sheet.selection2.CellRangeRef;

import vba.office.OfficeBaseImpl;

public class Watch extends OfficeBaseImpl {

	private static final short clsid = 2217;
	private CellRangeRef mWatch;


	public Watch(Object vbaHandler, Object ownerk, CellRangeRef mWatch) {
		super(vbaHandler, ownerk);
		this.mWatch = mWatch;
	}

	public Object getSource()
	{
		return (Object) invoke(this, "getSourceImpl", null, null);
	}

	public Object getSourceImpl()
	{
		writeLog("Watch::getSource");
		
		CellRange cellRange = mWatch.getRange2();
		// When getRange2 yields no range, getSource returns null instead of throwing.
		if (cellRange != null) {
			Worksheet worksheet = ((Application) getApplication()).getWorksheets().getWorksheet(cellRange.getSheet());
			return new Range(getApplication(), worksheet, cellRange);
		}
		
		return null;
	}
	
	public void delete()
	{
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl()
	{
		writeLog("Watch::delete");
		mWatch.remove();
	}
}
