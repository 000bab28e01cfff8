/*
 * Wraps a form-field collection so macro code can insert text, check-box and drop-down fields into
 * a text range and look fields up by position or name. Each lookup reads the current field list
 * from the collection. Each entry passes through createFormField, which picks the wrapper class
 * from the entry's internal type code (131 text input, 132 check box, 133 drop-down). Wrappers are
 * built fresh on every call, so two calls never return the same instance.
 */
package application.workbooks.workbook.documents.document;

import application.IApplication;
import application.OfficeBaseImpl;
import application.workbooks.workbook.documents.document.formfield.CheckBox;
import application.workbooks.workbook.documents.document.formfield.DropDown;
import application.workbooks.workbook.documents.document.formfield.FormField;
import application.workbooks.workbook.documents.document.formfield.TextInput;

import app.macro.support.CodedException;
import app.api.objects.FormFieldCollection;
import app.api.objects.FormFieldData;

/**
 * 表单域的集和
 */
public class FormFields extends OfficeBaseImpl {
	private FormFieldCollection mFormFields;

	public FormFields(IApplication app, Object parent,
			FormFieldCollection ff) {
		super(app, parent);
		this.mFormFields = ff;
	}

	/**
	 * @param Range
	 *            区域
	 * @param type
	 *            插入表单域的类型，类型如下： 
	 *            70 文本型表单域
	 *            71 选择框型表单域
	 *            83 列表框型表单域
	 * @return 返回插入的表单域，类型无效时返回null
	 */
	public FormField insertField(TextRange Range, int type) {
		writeDebugLog("FormFields::insertField(" + Range + "," + type
				+ ")");
		if (Range == null) {
			throw new CodedException("参数不能为空: " + Range);
		}
		// Translates the public type code into the internal one. For example, 71 becomes 132,
		// which createFormField later turns back into a CheckBox. Any other code leaves -1, and
		// nothing is added to the collection.
		int fieldType;
		switch (type) {
		case 70:
			fieldType = 131;
			break;
		case 71:
			fieldType = 132;
			break;
		case 83:
			fieldType = 133;
			break;
		default:
			fieldType = -1;
			break;
		}
		if (fieldType != -1)
			return createFormField(mFormFields.addField(Range.getMTextRange(), fieldType));
		else
			return null;
	}

	/**
	 * 获取Document对象中所有的FormField对象
	 * 
	 * @return 返回所有的FormField组成的数组
	 */
	public FormField[] getAllFormFields() {
		writeDebugLog("FormFields::getAllFormFields");
		FormFieldData[] ffs = mFormFields.getFields();
		// A null field list yields an empty array rather than null. Entries with an unrecognised
		// type become null elements, so callers should check each element.
		int n = ffs == null ? 0 : ffs.length;
		FormField[] fields = new FormField[n];
		for (int i = 0; i < n; i++)
			fields[i] = createFormField(ffs[i]);
		return fields;
	}

	/**
	 * 获取表单域的个数
	 * 
	 * @return 返回表单域的个数
	 */
	public int getCount() {
		writeDebugLog("FormFields::getCount");
		return mFormFields.getCount();
	}

	/**
	 * 获取特定的FormField对象
	 * @param index 从0开始的索引
	 */
	public FormField getFormField(int index) {
		writeDebugLog("FormFields::getFormField(" + index + ")");
		FormFieldData[] ffs = mFormFields.getFields();
		// The index is zero-based, unlike Frames.item. Negative or too-large indexes return null
		// instead of throwing.
		if (ffs != null &&  index>=0 && index<ffs.length) {
			return createFormField(ffs[index]);
		}
		return null;
	}

	public FormField getFormField(String name) {
		writeDebugLog("FormFields::getFormField(" + name + ")");
		FormFieldData[] ffs = mFormFields.getFields();
		if (ffs != null && name!=null) {
			// Returns the first field whose name matches exactly, case included. A null name never
			// matches.
			for (int i = 0; i < ffs.length; i++) {
				if (name.equals(ffs[i].getName()))
					return createFormField(ffs[i]);
			}
		}
		return null;
	}

	private FormField createFormField(FormFieldData data) {
		// Returns null for a null entry and for any type other than 131, 132 or 133.
		if (data != null) {
			int field = data.getType();
			if (field == 131) {
				return new TextInput(getApplication(), getParent(), data);
			} else if (field == 132) {
				return new CheckBox(getApplication(), getParent(), data);
			} else if (field == 133) {
				return new DropDown(getApplication(), getParent(), data);
			}
		}
		return null;
	}
}
