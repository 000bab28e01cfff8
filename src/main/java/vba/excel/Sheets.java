/*
 * A sheets collection for macros, built on Worksheets, with two modes. With only a SheetCollection
 * it defers to the inherited lookup. The second constructor pins a fixed MWorksheet array, which
 * item and fillAcrossSheets use instead. Most public methods log and then forward through invoke
 * to an Impl method, which usually delegates to the superclass; getCount and item call their Impl
 * directly. Printing, selecting and deleting act on the inherited mSheets collection and its
 * active sheet, and every attempt to set visibility is refused with a MacroRunException.
 */
package vba.excel;

import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.SheetCollection;
import emo.system.AppContext2;

import vba.office.MacroRunException;

public class Sheets extends Worksheets{
	private static final short clsid = 2181;
	/**
	 * Null when the first constructor is used; when set, item looks sheets up only in this array
	 * and fillAcrossSheets receives it.
	 */
	private MWorksheet[] mWorksheets;
	private AppContext2 mainControl = ((Application) getApplication()).getMainControl();
	public Sheets(Object application, Object parent, SheetCollection sheetColl, boolean isVisual) {
		super(application, parent, sheetColl, isVisual);
	}
	public Sheets(Object application, Object parent, SheetCollection sheetColl, MWorksheet[] sheets, boolean isVisual) {
		super(application, parent, sheetColl, isVisual);
		this.mWorksheets = sheets;
	}
	
	public int getCount(){
		// Calls getCountImpl directly rather than through invoke; the value boxed by
		// Integer.valueOf is unboxed again on return.
		return Integer.valueOf(getCountImpl());
	}
	
	public int getCountImpl(){
		writeLog("Sheets::getCount");
		return super.getCountImpl();
	}
	public HPageBreaks getHPageBreaks(){
		return (HPageBreaks)invoke(this, "getHPageBreaksImpl", null, null);
	}
	public HPageBreaks getHPageBreaksImpl(){
		writeLog("Sheets::getHPageBreaks");
		return super.getHPageBreaks();
	}
	public Object getVisible(){
		return invoke(this, "getVisibleImpl", null, null);
	}
	public Object getVisibleImpl(){
		writeLog("Sheets::getVisible");
		return super.getVisible();
	}
	public void setVisible(Object visible){
		invoke(this, "setVisibleImpl", new Class[]{Object.class}, new Object[]{visible});
	}
	public void setVisibleImpl(Object visible){
		writeLog("Sheets::setVisible(" + visible + ")");
		// Always throws after logging, whatever value is passed, while getVisible still reports
		// the inherited value.
		throw new MacroRunException("集成文件中必须至少包含一个可见的工作表");
	}
	public VPageBreaks getVPageBreaks(){
		return (VPageBreaks)invoke(this, "getVPageBreaksImpl", null, null);
	}
	public VPageBreaks getVPageBreaksImpl(){
		writeLog("Sheets::getVPageBreaks");
		return super.getVPageBreaks();
	}
	/**
	 * Unlike most methods here, add has no Impl step: it logs and calls the superclass directly.
	 */
	public Object add(Object then, Object count, Object type, Object template){
		writeLog("Sheets::add(" + then + "," + count + "," + type + "," + template + ")");
		return super.add(then, count, type, template);
	}

	public void delete(){
		invoke(this, "deleteImpl", null, null);
	}
	
	public void deleteImpl(){
		writeLog("Sheets::delete");
		// Deletion goes to deleteSheets on the active sheet of the inherited mSheets; the fixed
		// mWorksheets array plays no part in it.
		mSheets.getActiveSheet().deleteSheets();
	}
	
	public void fillAcrossSheets(Range sourceRange, int type){
		invoke(this, "fillAcrossSheetsImpl", new Class[]{Range.class, int.class}, new Object[]{sourceRange, type});
	}
	
	public void fillAcrossSheetsImpl(Range sourceRange, int type){
		writeLog("Sheets::fillAcrossSheets(" + sourceRange + "," + type + ")");
		
		// Passes the fixed array, which is null after the first constructor, to the inherited
		// three-argument overload.
		fillAcrossSheets(mWorksheets, sourceRange, type);
	}
	
	public Object item(Object indexOrName){
		return itemImpl(indexOrName);
	}
	
	public Object itemImpl(Object indexOrName){
		writeLog("Sheets::item(" + indexOrName + ")");
		// no argument: the active sheet
		if(indexOrName == null)
			return getActiveSheet();
		
		// a fixed set of sheets is only looked up by its 1-based index
		if(mWorksheets != null){
			if(indexOrName instanceof Number){
				// Numbers are 1-based and truncated by intValue: 2 and 2.7 both pick
				// mWorksheets[1], while 0 or a value past the length falls through to null, as do
				// names.
				int index = ((Number)indexOrName).intValue() - 1;
				if(index >= 0 && index < mWorksheets.length)
					return createWorksheet(mWorksheets[index]);
			}
			return null;
		}
		// Without a fixed array, both names and indexes go to the inherited getItem.
		return getItem(indexOrName);
	}
	
	
	/**
	 * Fills the ninth argument with an empty string so that both overloads reach the same
	 * nine-parameter printOutImpl.
	 */
	public void printOut(Object from, Object to, Object copies, Object preview, Object activePrinter, Object printToFile, Object collate, Object printToFileName){
		invoke(this, "printOutImpl", new Class[]{Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class}, 
				new Object[]{from, to, copies, preview, activePrinter, printToFile, collate, printToFileName, ""});
	}
	
	public void printOut(Object from, Object to, Object copies, Object preview, Object activePrinter, Object printToFile, Object collate, Object printToFileName, Object ignorePrintAreas){
		invoke(this, "printOutImpl", new Class[]{Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class}, 
				new Object[]{from, to, copies, preview, activePrinter, printToFile, collate, printToFileName, ignorePrintAreas});
	}
	
	public void printOutImpl(Object from, Object to, Object copies, Object preview, Object activePrinter, Object printToFile, Object collate, Object printToFileName, Object ignorePrintAreas){
		writeLog("Sheets::printOut(" + from + "," + to + "," + copies + "," + preview + "," + activePrinter + "," + printToFile + "," + collate + "," + printToFileName + "," + ignorePrintAreas + ")");
		
		// Without a fixed array, every sheet is selected first so the workbook prints them all;
		// ignorePrintAreas is only logged and is not passed to printOut1.
		if(mWorksheets == null)
			select(null);
		((Workbook)getParent()).printOut1(from, to, copies, preview, activePrinter, printToFile, collate, printToFileName);
	}
	
	public void printPreview(Object toPrinter){
		invoke(this, "printPreviewImpl", new Class[]{Object.class}, new Object[]{toPrinter});
	}
	public void printPreviewImpl(Object toPrinter){
		writeLog("Sheets::printPreview(" + toPrinter + ")");
		// toPrinter is only logged; the preview is always requested with null.
		super.printPreview(null);
	}

	public void select(Object replace){
		invoke(this, "selectImpl", new Class[]{Object.class}, new Object[]{replace});
	}
	
	public void selectImpl(Object replace){
		writeLog("Sheets::select(" + replace + ")");
		int sheetCount = mSheets.getSheetCount();
		// Builds the indexes 0 to count-1, for example {0,1,2} for three sheets, so the whole
		// collection is refreshed whatever mWorksheets holds.
		int[] sheetIndexs = new int[sheetCount];
		for(int i = 0; i < sheetCount; i ++)
			sheetIndexs[i] = i;
		
		// A non-zero Integer for replace also makes the first sheet active; null, zero or any
		// other type leaves the active sheet as it is.
		if(replace instanceof Integer && ((Integer)replace).intValue() != 0)
			mSheets.getActiveSheet().setActiveIndex(sheetIndexs[0]);
		mSheets.getActiveSheet().refreshCellsWithFlags(sheetIndexs, 1048576L);
	}
	
	@Override
	public void setWorksheets(boolean visible){		
		// Forwards unchanged to Worksheets.
		super.setWorksheets(visible);
	}
}
