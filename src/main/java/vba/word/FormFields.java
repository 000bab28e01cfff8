/*
 * Wraps a FormFieldCollection so scripts can create, count and look up form fields and switch
 * field shading. add and item translate between the script type codes 70, 71 and 83 and the
 * collection's kind codes 131, 132 and 133. Each FormFieldData is wrapped in the TextInput,
 * CheckBox or DropDown that matches its kind.
 */
package vba.word;

import app.api.objects.FormFieldCollection;
import app.api.objects.FormFieldData;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class FormFields extends OfficeBaseImpl
{
	private static final short clsid = 0x55;
	private FormFieldCollection fields;

	public FormFields(Application application, Object parent, FormFieldCollection field)
	{
		super(application, parent);
		this.fields = field;
	}

	public FormField add(Range range, int type)
	{
		writeLog("FormFields::Add(" + range + "," + type + ")");
		int i1 = type;
        FormFieldData field;
		// Maps 70 to kind 131, 71 to 132 and 83 to 133; any other type adds nothing and returns
		// null.
		switch(i1)
		{
        case 70: // 'F'
            field = fields.addField(range.getMRange(), 131);
            return new TextInput((Application)getApplication(), getParent(),field);
		case 71: // 'G'
            field = fields.addField(range.getMRange(), 132);
            return new CheckBox((Application)getApplication(), getParent(), field);

		case 83: // 'S'
            field = fields.addField(range.getMRange(), 133);
            return new DropDown((Application)getApplication(), getParent(),field);
		}
		return null;
	}

	public int getCount()
	{
		writeLog("FormFields::getCount");
		return fields.getCount();
	}

	public FormField item(Object index)
	{
		writeLog("FormFields::item(" + index + ")");
        FormFieldData field = null;
		if(index instanceof Number)
		{
			// Numeric indexes are one-based, so the value is truncated to int and then lowered by
			// one: item(2) and item(2.7) both read position 1.
			int i2 = ((Number)index).intValue();
			i2--;
            field = fields.getField(i2);
			// A numeric index with no field throws MacroRunException carrying the zero-based
			// index. An unknown name, or an index of any other type, returns null below.
			if(field == null)
				throw new MacroRunException(i2 + "\u53c2\u6570\u8d8a\u754c: ");
		}
		else
		if(index instanceof String)
            field = fields.getFieldByName((String)index);

		if(field == null)
			return null;
		switch(field.getType())
		{
		case 131: // '\203'
			// Fields returned here get this collection as their parent, whereas add passes this
			// collection's own parent.
			return new TextInput((Application)getApplication(), this,field);

		case 132: // '\204'
			return new CheckBox((Application)getApplication(), this,field);

		case 133: // '\205'
			return new DropDown((Application)getApplication(), this,field);
		}
		return null;
	}

	public void setShaded(boolean value)
	{
		writeLog("FormFields::setShaded(" + value + ")");
		// Shading is stored as the collection's highlight flag, which isShaded reads back.
		fields.setHighlightEnabled(value);
	}

	public boolean isShaded()
	{
		writeLog("FormFields::isShaded");
		return fields.isHighlightEnabled();
	}
}
