/*
 * Wraps one sort definition, held in the ActionTarget2 passed in, for a parent that is either a
 * Range or a Worksheet. Getters and setters go through invoke to Impl methods that translate
 * between macro values and the settings object's flags and range. apply runs the sort on the
 * parent. The SortFields collection is created on first request and then kept, and it shares the
 * same settings object, so keys added through it feed what apply sorts.
 */
package vba.excel;

import emo.doors.CellRange;
import emo.interfaces.ss.ma.ActionTarget2;

import app.sheet.selection2.CellSelection;
import app.sheet.selection2.WorksheetImpl;

import java.util.Vector;

import vba.office.OfficeBaseImpl;

public class Sort extends OfficeBaseImpl {
	private static final short clsid = 2190;

	/**
	 * Kept as given so that applyImpl and getRngImpl can branch on whether the sort belongs to a
	 * Range or a Worksheet.
	 */
	Object parent = null;
	ActionTarget2 sortSettings = null;
	SortFields sortFields = null;

	public Sort(Object application, Object parent, ActionTarget2 sortSettings) {
		super(application, parent);
		this.sortSettings = sortSettings;
		this.parent = parent;
	}
	public void apply(){
		invoke(this, "applyImpl", null, null);
	}
	public void applyImpl(){
		writeLog("Sort::apply");
		// A Range parent sorts through its own range object, and a Worksheet parent gets a
		// selection built around the settings' single range d(); any other parent does nothing.
		if (parent instanceof Range)
			((Range) parent).getMRange().ab(sortSettings);
		else if (parent instanceof Worksheet) {
			Vector<CellRange> cellRangeV = new Vector<CellRange>();
			cellRangeV.add(sortSettings.d());
			CellSelection cellSelection = new CellSelection((WorksheetImpl)((Worksheet)parent).getMWorksheet(), cellRangeV);
			cellSelection.ab(sortSettings);
		}
	}
	public void setRange(Range range){
		invoke(this, "setRangeImpl",  new Class[]{Range.class}, new Object[]{range});
	}
	public void setRangeImpl(Range range){
		writeLog("Sort::setRange(" + range + ")");
		// Only the first CellRange from bu() is stored, so extra areas of a multi-area range are
		// dropped.
		sortSettings.c((CellRange) ((Range) range).getMRange().bu().get(0));
	}
	public int getHeader(){
		return (Integer)invoke(this, "getHeaderImpl",  null, null);
	}
	public int getHeaderImpl(){
		writeLog("Sort::getHeader");
		// The header is a plain flag: l() true maps to xlYes and false to xlNo.
		if (sortSettings.l())
			return XlYesNoGuess.xlYes;
		else
			return XlYesNoGuess.xlNo;
	}
	public void setHeader(int header){
		invoke(this, "setHeaderImpl",  new Class[]{int.class}, new Object[]{header});
	}
	public void setHeaderImpl(int header){
		writeLog("Sort::setHeader(" + header + ")");
		// Only xlYes turns the header on; every other value clears it.
		if (XlYesNoGuess.xlYes == header)
			sortSettings.k(true);
		else
			sortSettings.k(false);
	}
	public boolean getMatchCase(){
		return (Boolean)invoke(this, "getMatchCaseImpl",  null, null);
	}
	public boolean getMatchCaseImpl(){
		writeLog("Sort::getMatchCase");
		return sortSettings.f();
	}
	public void setMatchCase(boolean matchCase){
		invoke(this, "setMatchCaseImpl",  new Class[]{boolean.class}, new Object[]{matchCase});
	}
	public void setMatchCaseImpl(boolean matchCase){
		writeLog("Sort::setMatchCase(" + matchCase + ")");
		sortSettings.e(matchCase);
	}
	public int getOrientation(){
		return (Integer)invoke(this, "getOrientationImpl",  null, null);
	}
	public int getOrientationImpl(){
		writeLog("Sort::getOrientation");
		// h() true reads as 2 and false as 1; setOrientationImpl is the inverse, where 2 sets the
		// flag and any other number clears it.
		if (sortSettings.h())
			return 2;
		else
			return 1;
	}
	public void setOrientation(int orientation){
		invoke(this, "setOrientationImpl",  new Class[]{int.class}, new Object[]{orientation});
	}
	public void setOrientationImpl(int orientation){
		writeLog("Sort::setOrientation(" + orientation + ")");
		if (orientation == 2)
			sortSettings.g(true);
		else
			sortSettings.g(false);
	}
	public Range getRng(){
		return (Range)invoke(this, "getRngImpl", null, null);
	}
	public Range getRngImpl(){
		writeLog("Sort::getRng");
		Worksheet sheet = null;
		// The sheet comes from the Range's parent or from the Worksheet itself; for any other
		// parent the result is null.
		if (parent instanceof Range)
			sheet = (Worksheet) ((Range) parent).getParent();
		else if (parent instanceof Worksheet)
			sheet = (Worksheet) parent;
		
		if(sheet != null){
			WorksheetImpl ws = (WorksheetImpl) sheet.getMWorksheet();
			Vector<CellRange> cellRangeV = new Vector<CellRange>();
			// The returned Range covers the settings' range d(), taken from the settings object
			// rather than from the parent object.
			cellRangeV.add(sortSettings.d());
			CellSelection cellSelection = new CellSelection(ws, cellRangeV);
			return new Range(getApplication(), sheet, cellSelection);
		}
		return null;
	}
	public SortFields getSortFields(){
		return (SortFields)invoke(this, "getSortFieldsImpl",  null, null);
	}
	public SortFields getSortFieldsImpl(){
		writeLog("Sort::getSortFields");
		// Created once and cached, so fields added through one getSortFields call are seen by the
		// next, all sharing this object's settings.
		if (sortFields == null)
			sortFields = new SortFields(getApplication(), getParent(), sortSettings);
		return sortFields;
	}
	public int getSortMethod(){
		return (Integer)invoke(this, "getSortMethodImpl", null, null);
	}
	public int getSortMethodImpl(){
		writeLog("Sort::getSortMethod");
		// j() true reads as 2 and false as 1; setSortMethodImpl writes true only for 2.
		if (sortSettings.j()) {
			return 2;
		} else {
			return 1;
		}
	}
	public void setSortMethod(int sortMethod){
		invoke(this, "setSortMethodImpl", new Class[] { int.class },
				new Object[] { sortMethod });
	}
	public void setSortMethodImpl(int sortMethod){
		writeLog("Sort::setSortMethod(" + sortMethod + ")");
		if (sortMethod == 2)
			sortSettings.i(true);
		else
			sortSettings.i(false);
	}

}
