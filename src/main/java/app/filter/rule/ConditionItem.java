/*
 * Holds one filter item as an int value plus two boolean flags and mirrors it to a row of a
 * SheetModel2 store, where slot 0 holds the row's own handle, slot 1 the value and slots 2 and 3
 * the flags. The loading constructor reads such a row, save writes it back or creates a new one,
 * and release frees it; a handle of 0 means the item has no row yet.
 */
package app.filter.rule;

import emo.interfaces.spreadsheet.EditState;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

public class ConditionItem implements ObjectMediatorHub
{
	int value;
	/**
	 * Store row handle; 0 means no row exists, so the next save creates one.
	 */
	int handle;
	boolean flagA;
	boolean flagB;
	
	ConditionItem(int value)
	{
		this.value = value;
	}	
	
	/**
	 * With keepHandle false the handle stays 0, so a later save writes a new row even though the
	 * fields were read from this one. Null slots leave the defaults of 0 and false.
	 */
	ConditionItem(int handle, SheetModel2 sms, boolean keepHandle, int value)
	{
		if(keepHandle)this.handle = handle;
		Object[] attrs = sms.getRow(handle);
		if(attrs[1] != null)
		{
			this.value = (Integer)attrs[1];
			// A stored value of -1 is replaced in both the row and the field by the value
			// argument; for example, row value -1 with argument 5 leaves 5 in both.
			if(this.value == -1)
			{
				sms.setIntField(handle, 1, value) ;
				this.value = value;
			}
		}
		if(attrs[2] != null) this.flagA = (Boolean)attrs[2] ;
		if(attrs[3] != null) this.flagB = (Boolean)attrs[3] ;
	}
	
	public boolean isFlagA() {
		return flagA;
	}

	public void setFlagA(boolean flagA) {
		this.flagA = flagA;
	}

	public boolean isFlagB() {
		return flagB;
	}

	public void setFlagB(boolean flagB) {
		this.flagB = flagB;
	}

	/** flagA marks an item hidden from the pivot table. */
	public boolean isHidden() {
		return flagA;
	}

	/** flagB marks an item collapsed: its inner items are not shown. */
	public boolean isCollapsed() {
		return flagB;
	}

	@Override
	public int getValue()
	{
		return value;
	}
	
	void setValue(int value)
	{
		this.value = value;
	}	

	public int save(SheetModel2 sms, boolean saveAsNew)
	{
		// Dropping the handle sends the fields to a fresh row instead of overwriting the old one.
		if(saveAsNew) handle = 0;
		if(handle != 0)
		{
			sms.setIntField(handle, 1, value);
			sms.setBooleanField(handle, 2, flagA);
			sms.setBooleanField(handle, 3, flagB);
		}
		else
		{
			// A new record gets slot 0 as 0 at first, then slot 0 is overwritten with the handle
			// indexOfAll returns, so each record holds its own handle.
			handle = sms.indexOfAll(new Object[] { handle, 
					value, flagA, flagB });
			sms.setIntField(handle, 0, handle);
		}
		return handle;
	}

	public ConditionItem copy() {
		// The copy gets the value and flags but no handle, so saving it creates a separate row.
		ConditionItem item = new ConditionItem(value);
		item.flagA = flagA;
		item.flagB = flagB;
		return item;
	}	

	@Override
	public Object invoke(int index, Object attr) {		
		return null;
	}

	@Override
	public void setCallback(CallbackHandler callback) {
	}

	@Override
	public void runCommand(int cmd) {
	}

	@Override
	public boolean refresh(boolean fromNative) {
		return false;
	}

	@Override
	public EditState[][] getEntries() {
		return null;
	}

	@Override
	public void attach(AppContext2 ctx) {
	}

	public void flush(SheetModel2 sms)
	{
	}

	public void release(SheetModel2 sms) {
		// Only a positive handle owns a row; resetting it to 0 makes a second release do nothing
		// and lets a later save create a new row.
		if(handle > 0)
		{
			sms.releaseStoreId(handle);
			handle = 0;
		}
	}	
}
