/*
 * Collection of the combo-box controls on one worksheet, indexed one-based from script. The sheet
 * is captured only when the parent is a Worksheet. item then fetches the sheet's combo-box
 * components and wraps the chosen one in a DropDown whose parent is this collection.
 */
package vba.excel;

import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.ss.ma.MWorksheet;

import app.sheet.selection2.WorksheetImpl;

import java.util.Vector;

import vba.office.OfficeBaseImpl;

public class DropDowns extends OfficeBaseImpl {
	private static final short clsid = 2243;
	MWorksheet mSheet;

	public DropDowns(Object app, Object parent) {
		super(app, parent);
		if (parent instanceof Worksheet) {
			mSheet = ((Worksheet) parent).getMWorksheet();
		}
	}

	public DropDown add(double l, double t, double w, double h,
			Object SourceItemPos) {
		return null;
	}

	public Object item(Object index) {
		writeLog("DropDowns::item(" + index + ")");
		Vector components = null;
		if (mSheet != null) {
			// 6 selects the combo box components of the sheet
			components = ((WorksheetImpl) mSheet)
					.getValidationsAt(6);
		}
		if (index instanceof Integer && components != null) {
			// Index 1 maps to element 0; an index outside the vector throws from Vector.get.
			MacroComponentContainer obj = (MacroComponentContainer) components.get(((Integer) index).intValue() - 1);
			if (obj != null) {
				return new DropDown(getApplication(), this, obj);
			}
		}
		return null;
	}
}
