/*
 * Edits one sort key, stored as a row of the int table returned by sortSettings.b() and chosen by
 * the index field, together with a slice of the flat option array from o(). The row's slots hold
 * five things: slot 0 is the key column as an offset from d().q(), slot 1 is the sortOn value,
 * slot 2 an order code, slot 3 an icon code and slot 4 the priority. Setters read the table,
 * change one slot and, for most slots, hand the table back through a(). Deleting removes the field
 * only from its owning SortFields list.
 */
package vba.excel;

import emo.doors.CellRange;
import emo.interfaces.ss.ma.ActionTarget2;

import app.sheet.selection2.CellSelection;
import app.sheet.selection2.WorksheetImpl;

import java.util.Vector;

import vba.office.OfficeBaseImpl;

public class SortField extends OfficeBaseImpl {
	private static final short clsid = 2191;

	ActionTarget2 sortSettings = null;
	SortFields sortFields = null;
	/**
	 * Selects this field's row in b() and its block of three entries in o().
	 */
	int index = 0;

	public SortField(Object application, Object parent, int index,
			SortFields sortFields, ActionTarget2 sortSettings) {
		super(application, parent);
		this.sortSettings = sortSettings;
		this.sortFields = sortFields;
	}
	public void delete(){
		invoke(this, "deleteImpl", null, null);
	}
	public void deleteImpl(){
		writeLog("SortField::delete");
		sortFields.remove(this);
	}
	public void modifyKey(Range key){
		invoke(this, "modifyKeyImpl",  new Class[]{Range.class}, new Object[]{key});
	}
	public void modifyKeyImpl(Range key){
		writeLog("SortField::modifyKey(" + key + ")");
		// getColumn is 1-based, so it is reduced to 0-based before the offset is taken: key column
		// 5 with q() at 2 stores 4 - 2 = 2.
		int col = key.getColumn() - 1;
		int start = sortSettings.d().q();
		sortSettings.b()[index][0] = col - start;
	}
	public Range getKey(){
		return (Range)invoke(this, "getKeyImpl", null, null);
	}
	public Range getKeyImpl(){
		writeLog("SortField::getKey");
		Worksheet sheet = null;
		// Only a Worksheet parent yields a key range; any other parent returns null.
		if (getParent() instanceof Worksheet){
			sheet = ((Worksheet) getParent());
		}
		if(sheet != null){
			CellRange cellRange = sortSettings.d();
			int start = sortSettings.d().q();

			// Reverses modifyKey: q() at 2 plus a stored offset of 2 gives 0-based column 4, and
			// the new CellRange spans that single column between the sort range's p() and r()
			// bounds.
			int col = start + sortSettings.b()[index][0];
			Vector<CellRange> cellRangeV = new Vector<CellRange>();
			cellRangeV.add(new CellRange(cellRange.p(), col, cellRange.r(), col));
			WorksheetImpl ws = (WorksheetImpl) sheet.getMWorksheet();
			CellSelection cellSelection = new CellSelection(ws, cellRangeV);
			return new Range(getApplication(), getParent(), cellSelection);
		}
		return null;
	}
	public void setIcon(Icon icon){
		invoke(this, "setIconImpl",  new Class[]{Icon.class}, new Object[]{icon});
	}
	public void setIconImpl(Icon icon){
		writeLog("SortField::setIcon(" + icon + ")");
		// The icon's index is converted by IconCriterion before it is stored in slot 3.
		sortSettings.b()[index][3] = IconCriterion.transIconToEIO(icon.getIndex());
	}
	public Object getCustomOrder(){
		return invoke(this, "getCustomOrderImpl", null, null);
	}
	public Object getCustomOrderImpl(){
		writeLog("SortField::getCustomOrder");
		// A slot 2 value of 2 reads as 1, and any other code reads as 2.
		return sortSettings.b()[index][2] == 2 ? 1 : 2;
	}
	public void setCustomOrder(Object customOrder){
		invoke(this, "setCustomOrderImpl", new Class[]{Object.class}, new Object[]{customOrder});
	}
	public void setCustomOrderImpl(Object customOrder){
		writeLog("SortField::setCustomOrder(" + customOrder + ")");	
		// Only an Integer is stored: 1 writes code 2 and any other integer writes 3, while other
		// types leave the row unchanged.
		if (customOrder instanceof Integer) {
			int order = ((Integer)customOrder).intValue();
			int[][] r = sortSettings.b();
			r[index][2] = order == 1 ? 2 : 3;
			sortSettings.a(r);
		}
	}
	public int getDataOption(){
		return (Integer)invoke(this, "getDataOptionImpl", null, null);
	}
	public int getDataOptionImpl(){
		writeLog("SortField::getDataOption");
		boolean lowCase = false;
		Object[] sortOpt = sortSettings.o();
		if(sortOpt != null){
			// o() holds three entries per field, so for index 1 the enabling flag is entry 3 and
			// the case value is entry 4; a null array, a null flag or a false flag gives 0.
			if(sortOpt[3 * index] != null){
				if((Boolean)sortOpt[3 * index])
					lowCase = (Boolean)sortOpt[3 * index + 1];
			}
		}
		return lowCase ? 1 : 0;
	}
	public void setDataOption(int option){
		invoke(this, "setDataOptionImpl", new Class[]{int.class}, new Object[]{option});
	}
	public void setDataOptionImpl(int option){
		writeLog("SortField::setDataOption(" + option + ")");
		Object[] sortOpt = sortSettings.o();
		// The value is written only when the field's flag is already true, and the array is then
		// handed back through p() in every case, even when null.
		if(sortOpt != null){
			if(sortOpt[3 * index] != null){
				if((Boolean)sortOpt[3 * index])
					sortOpt[3 * index + 1] = option == 1 ? true : false;
			}
		}
		sortSettings.p(sortOpt);
	}
	public int getOrder(){
		return (Integer)invoke(this, "getOrderImpl",  null, null);
	}
	public int getOrderImpl(){
		writeLog("SortField::getOrder");
		// A stored 0 reads as ascending and any other code reads as descending.
		return (sortSettings.b()[index][2] == 0) ? XlSortOrder.xlAscending : XlSortOrder.xlDescending;
	}
	public void setOrder(int order){
		invoke(this, "setOrderImpl",  new Class[]{int.class}, new Object[]{order});
	}
	public void setOrderImpl(int order){
		writeLog("SortField::setOrder(" + order + ")");
		int[][] r = sortSettings.b();
		// An order of 0 stores code 1 and any other value stores code 2.
		r[index][2] = order == 0 ? 1 : 2;
		sortSettings.a(r);
	}
	public int getPriority(){
		return (Integer)invoke(this, "getPriorityImpl", null, null);
	}
	public int getPriorityImpl(){
		writeLog("SortField::getPriority");
		// The priority is returned and stored as a raw number in slot 4, with no range check.
		return sortSettings.b()[index][4];
	}
	public void setPriority(int priority){
		invoke(this, "setPriorityImpl", new Class[]{int.class}, new Object[]{priority});
	}
	public void setPriorityImpl(int priority){
		writeLog("SortField::setPriority(" + priority + ")");
		int[][] r = sortSettings.b();
		r[index][4] = priority;
		sortSettings.a(r);
	}
	public int getSortOn(){
		return (Integer)invoke(this, "getSortOnImpl", null, null);
	}
	public int getSortOnImpl(){
		writeLog("SortField::getSortOn");
		// sortOn is kept unconverted in slot 1.
		return sortSettings.b()[index][1];
	}
	public void setSortOn(int sortOn){
		invoke(this, "setSortOnImpl",  new Class[]{int.class}, new Object[]{sortOn});
	}
	public void setSortOnImpl(int sortOn){
		writeLog("SortField::setSortOn(" + sortOn + ")");
		int[][] r = sortSettings.b();
		r[index][1] = sortOn;
		sortSettings.a(r);
	}
	public Object getSortOnValue(){
		return invoke(this, "getSortOnValueImpl",  null, null);
	}
	public Object getSortOnValueImpl(){
		writeLog("SortField::getSortOnValue");
		// not supported, always null
		return null;
	}

}
