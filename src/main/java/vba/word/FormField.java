/*
 * Wraps one FormFieldData for scripts, mapping each property onto a call on that data object and
 * logging most calls. getType turns the data's own kind code (131, 132, 133) into the
 * script-facing code (70, 71, 83). getCheckBox, getDropDown and getTextInput test that code to
 * decide whether to return this object as the subtype. Help text and status text are both backed
 * by the tooltip, so writing one replaces the other. cut, delete and the macro setters pass
 * through invoke to their Impl methods.
 */
package vba.word;

import app.api.objects.FormFieldData;

import vba.office.OfficeBaseImpl;

public class FormField extends OfficeBaseImpl
{
	private static final short clsid = 0x54;
	/**
	 * The wrapped data; every property reads or writes it directly, so this object keeps no field
	 * state of its own.
	 */
	protected FormFieldData mFormField;

	public FormField(Application application, Object parent, FormFieldData mField)
	{
		super(application, parent);
		this.mFormField = mField;
	}

	public void setCalculateOnExit(boolean value)
	{
		writeLog("FormField::setCalculateOnExit(" + value + ")");
		// The calculate-on-exit flag is stored in the data's hidden flag, and isCalculateOnExit
		// reads that same flag back.
		mFormField.setHidden(value);
	}

	public boolean isCalculateOnExit()
	{
		writeLog("FormField::isCalculateOnExit");
		return mFormField.isHidden();
	}

	public CheckBox getCheckBox()
	{
		writeLog("FormField::getCheckBox");
		// 71 is the code getType gives data of kind 132. In that case this object is returned cast
		// to CheckBox; otherwise the result is a new CheckBox wrapping null data.
		if(getType() == 71)
			return (CheckBox)this;
		else
			return new CheckBox((Application)getApplication(), getParent(),null);
	}

	public void copy()
	{
		writeLog("FormField::copy");
		mFormField.flagRange();
	}

	public void cut()
	{
		invoke(this, "cutImpl", null, null);
	}

	public void cutImpl()
	{
		writeLog("FormField::cut");
		mFormField.markRange();
	}

	public void delete()
	{
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl()
	{
		writeLog("FormField::delete");
		mFormField.clearRange();
	}

	public DropDown getDropDown()
	{
		writeLog("FormField::getDropDown");
		// 83 is the code getType gives data of kind 133; any other kind returns null.
		if(getType() == 83)
			return (DropDown)this;
		else
			return null;
	}

    /**
     *设置启用标志
     */
	public void setEnabled(boolean enabled)
	{
		writeLog("FormField::setEnabled(" + enabled + ")");
		// The enabled value is written straight into the data's locked flag, and isEnabled reads
		// the same flag back.
		mFormField.setLocked(enabled);
	}

    public boolean isEnabled()
	{
		writeLog("FormField::isEnabled");
		return mFormField.isLocked();
	}

	public String getEntryMacro()
	{
		writeLog("FormField::getEntryMacro");
		return "";
	}

	public void setEntryMacro(String value)
	{
		invoke(this, "setEntryMacroImpl", new Class[] { String.class},
			new Object[] {value});
	}

	public void setEntryMacroImpl(String value)
	{
		writeLog("FormField::setEntryMacro(" + value + ")");
	}

	public String getExitMacro()
	{
		writeLog("FormField::getExitMacro");
		return "";
	}

	public void setExitMacro(String value)
	{
		invoke(this, "setExitMacroImpl", new Class[] { String.class},
			new Object[] {value});
	}

	public void setExitMacroImpl(String value)
	{
		writeLog("FormField::setExitMacro(" + value + ")");
	}

	public String getHelpText()
	{
		writeLog("FormField::getHelpText");
		// Reads the tooltip, the same string that getStatusText returns.
		return mFormField.getTooltip();
	}

	public void setHelpText(String value)
	{
		writeLog("FormField::setHelpText(" + value + ")");
		mFormField.setTooltip(value);
	}

	public String getName()
	{
		writeLog("FormField::getName");
		return mFormField.getName();
	}

	public void setName(String name)
	{
		writeLog("FormField::setName(" + name + ")");
		mFormField.setName(name);
	}

	public FormField next()
	{
		FormFieldData field =  mFormField.getNext();
		// Wraps the next data as a plain FormField whatever its kind, unlike previous, which picks
		// the subtype.
		return new FormField((Application)getApplication(), getParent(),field);
	}

	public void setOwnHelp(boolean flag)
	{
		writeLog("FormField::setOwnHelp(" + flag + ")");
		// Only false has an effect, clearing the tooltip to an empty string; true leaves the
		// current text unchanged.
		if(!flag)
			mFormField.setTooltip("");
	}

	public boolean isOwnHelp()
	{
		writeLog("FormField::isOwnHelp");
		String s = mFormField.getTooltip();
		// Own help counts as set when the tooltip is neither null nor empty, so it becomes true
		// after any non-empty setHelpText or setStatusText.
		if(s != null && !"".equals(s))
			return true;
		else
			return false;
	}

	public void setOwnStatus(boolean flag)
	{
		writeLog("FormField::setOwnStatus(" + flag + ")");
	}

	public boolean isOwnStatus()
	{
		writeLog("FormField::isOwnStatus");
		return false;
	}

	public FormField previous()
	{
		FormFieldData field = mFormField.getPrevious();
		FormField f = null;
		// Chooses the wrapper from the data kind: 131 gives TextInput, 132 CheckBox and 133
		// DropDown. Any other kind leaves f null, and null is returned.
		switch(field.getType())
		{
		case 131: // '\203'
			f = new TextInput((Application)getApplication(), getParent(),field);
			break;

		case 132: // '\204'
			f = new CheckBox((Application)getApplication(), getParent(),field);
			break;

		case 133: // '\205'
			f = new DropDown((Application)getApplication(), getParent(),field);
			break;
		}
		return f;
	}

	public Range getRange()
	{
		writeLog("FormField::getRange");
		Range r = new Range((Application)getApplication(), getParent(),mFormField.getRange());
		return r;
	}

	public String getResult()
	{
		writeLog("FormField::getResult");
		return mFormField.getResult();
	}

	public void setResult(String value)
	{
		writeLog("FormField::setResult");
		mFormField.setResult(value);
	}

	public void select()
	{
		writeLog("FormField::select");
		mFormField.select();
	}

	public String getStatusText()
	{
		writeLog("FormField::getStatusText");
		return mFormField.getTooltip();
	}

	public void setStatusText(String value)
	{
		writeLog("FormField::setStatusText(" + value + ")");
		// Writes the same tooltip as setHelpText, so whichever of the two is called last wins.
		mFormField.setTooltip(value);
	}

	public TextInput getTextInput()
	{
		writeLog("FormField::getTextInput");
		if(getType() == 70)
			return (TextInput)this;
		else
			return null;
	}

	public int getType()
	{
		writeLog("FormField::getType");
		int type2 = -1;
		// Kinds 131, 133 and 132 become 70, 83 and 71; any other kind keeps -1. For example, data
		// added by FormFields.add with type 83 has kind 133, so this returns 83 and getDropDown
		// returns this object.
		switch (mFormField.getType()) {
		case 131: // '\203'
			type2 = 70;
			break;

		case 133: // '\205'
			type2 = 83;
			break;

		case 132: // '\204'
			type2 = 71;
			break;
		}
		return type2;
	}
}
