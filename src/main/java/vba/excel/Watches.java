/*
 * Presents a CellRangeList of watched ranges as a VBA collection. Added and looked-up entries come
 * back as fresh Watch objects around the CellRangeRef the list returns, so two lookups of the same
 * entry give distinct wrappers.
 */
package vba.excel;

import app.sheet.selection2.CellRangeList;
import app.sheet.selection2.CellRangeRef;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Watches extends OfficeBaseImpl {

	private static final short clsid = 2218;
	private CellRangeList mWatches;


	public Watches(Object vbaHandler, Object ownerk, CellRangeList mWatches) {
		super(vbaHandler, ownerk);
		this.mWatches = mWatches;
	}

	public int getCount() {
		return ((Integer) invoke(this, "getCountImpl", null, null));
	}

	public int getCountImpl() {
		writeLog("Watches::getCount");
		return mWatches.size();
	}

	public Watch add(Object given) {
		return (Watch) invoke(this, "addImpl", new Class[] { Object.class }, new Object[] { given });
	}


	public Watch addImpl(Object given)
	{
		writeLog("Watches::add("+given+")");
		if (given instanceof Range) {
			CellRangeRef wc = mWatches.add(((Range)given).getMRange());
			// Only a Range argument is accepted. Any other type, or a null result from the list's
			// add, ends in MacroRunException.
			if (wc != null)
				return new Watch(getApplication(), getParent(), wc);
		}
		throw new MacroRunException("对象错误");
	}

	public void delete()
	{
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl()
	{
		writeLog("Watches::delete");
		mWatches.clear();
	}


	public Watch item(Object item) {
		return (Watch) invoke(this, "itemImpl", new Class[] { Object.class }, new Object[] { item });
	}

	public Watch itemImpl(Object item) {
		writeLog("Watches::item(" + item + ")");
		CellRangeRef cr = null;
		// An Integer is handed to the list unchanged, with no 1-based adjustment here. A Range is
		// matched by its underlying range. Any other type leaves cr null and throws.
		if (item instanceof Integer)
			cr = mWatches.get(item);
		else if (item instanceof Range){
			cr = mWatches.get(((Range)item).getMRange());
		}
		
		if (cr != null)
			return new Watch(getApplication(), getParent(), cr);
		throw new MacroRunException("对象错误");
	}
}
