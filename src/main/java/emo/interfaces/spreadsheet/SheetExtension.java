package emo.interfaces.spreadsheet;

import emo.eiobeans.com.MacroComponentContainer;

/**
 * The form controls placed on a sheet: their kinds, positions and items, and adding one to the
 * sheet.
 */
public interface SheetExtension {
	int[] getPosition(int i);
	Object getComponentsOfType(int i);
	Object o();
	void addComponent(SheetModel2 sheetModel20, int i1, int i2, MacroComponentContainer macroComponentContainer3);
	Object getAllOptionButtons();
	Object getObjectInfo(int i);
	Object getItems(int i);
}
