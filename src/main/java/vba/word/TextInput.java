/*
 * Adapts a text form field to macro calls through the FormField base and its mFormField data,
 * using the same invoke-to-Impl pattern. A text field's format is stored as an index into one of
 * several pattern tables, and the field type decides the table: type 0 uses thirdFormatItems,
 * types 2 and 3 use JAPANESE_PATTERNS, type 4 uses AMPM_TIME_PATTERNS, and types 1 and 5 use
 * NUMBER_FORMATS. getFormat turns the stored index into a string, and EditType turns a string back
 * into an index.
 */
package vba.word;

import app.api.objects.FormFieldData;
import app.datetime.DateFormatPatterns;
import app.field.dialog.FieldTables;

public class TextInput extends FormField {
	private static final short clsid = 236;

	public TextInput(Application mApplication, Object mParent, FormFieldData mFormFieldImpl) {
		super(mApplication, mParent, mFormFieldImpl);
	}

	/**
	 * 设置文本框中的默认文本
	 * 
	 * @param defaultText String 类型，适用于文本表单域
	 */
	public void setDefault(final String defaultText) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = String.class;
		Object[] args = new Object[1];
		args[0] = defaultText;
		invoke(TextInput.this, "setDefaultImpl", parameterTypes, args);
	}

	public void setDefaultImpl(final String defaultText) {
		writeLog("TextInput::setDefault" + "(" + defaultText + ")");
		// The default text is kept in the field's format string, so getDefault reads back this
		// same value.
		mFormField.setFormatString(defaultText);
	}

	/**
	 * 如果指定的窗体域是文本框，则返回文本框中默认的文本 （使用 DefaultTextBox 属性设置）,返回 String 类型。
	 */
	public String getDefault() {
		return (String) invoke(TextInput.this, "getDefaultImpl", null, null);
	}

	public String getDefaultImpl() {
		writeLog("TextInput::getDefault");
		return mFormField.getFormatString();
	}

	/**
	 * 返回指定文本框文本格式例如，格式可以是 uppercase ，该格式设置文本格式为大写。
	 * 
	 * @return String 类型，对应于 TextBox 类中的 Format
	 */
	public String getFormat() {
		return (String) invoke(TextInput.this, "getFormatImpl", null, null);
	}

	public String getFormatImpl() {
		writeLog("TextInput::getFormat");
		// The stored index is used directly as an array index. It must be in range for
		// thirdFormatItems, which is read first, and also for the table of the field's type, or an
		// ArrayIndexOutOfBoundsException follows.
		int pos = mFormField.getFormatIndex();
		String res = FieldTables.thirdFormatItems[pos];
		// Field types outside 0–5 match no case and keep the thirdFormatItems entry.
		switch (mFormField.getFieldType()) {
		case 0:
			res = FieldTables.thirdFormatItems[pos];
			break;
		case 2:
		case 3:
			res = DateFormatPatterns.JAPANESE_PATTERNS[pos];
			break;
		case 4:
			res = DateFormatPatterns.AMPM_TIME_PATTERNS[pos];
			break;
		case 5:
		case 1:
			res = FieldTables.NUMBER_FORMATS[pos];
			break;
		}
		return res;
	}

	/**
	 * 返回 WdTextFormFieldType 类型 可取的值有：0-5
	 * 
	 * 返回指定文本框的类型例如，一个文本框的 Type 属性可能是 WdTheme。
	 * 
	 * @return 对应于 TextBox 类中的 Type
	 */
	public int getTextType() {
		return ((Integer) invoke(TextInput.this, "getTextTypeImpl", null, null)).intValue();
	}

	public int getTextTypeImpl() {
		writeLog("TextInput::getTextType");
		int res = 0;
		// Types 0–5 pass through unchanged; any other stored type reports 0.
		switch (mFormField.getFieldType()) {
		case 0:
			res = 0;
			break;
		case 1:
			res = 1;
			break;
		case 2:
			res = 2;
			break;
		case 3:
			res = 3;
			break;
		case 4:
			res = 4;
			break;
		case 5:
			res = 5;
			break;
		}
		return res;
	}

	/**
	 * 当指定文本框的内容使用其 Format 属性进行了验证时，返回 True TextBox 对象的其他部分属性不在文档中实现，因此不在此实现。
	 * 
	 * @return Boolean 类型，可取的值有：-1，0
	 */
	public boolean isValid() {
		return ((Boolean) invoke(TextInput.this, "isValidImpl", null, null)).booleanValue();
	}

	public boolean isValidImpl() {
		writeLog("TextInput::isValid");
		// Validity here is whether the field data is still in the document.
		return mFormField.isInDocument();
	}

	/**
	 * 设置 文本框的宽度（以字符为单位），设置 width 属性实际上是设置文本框的 MaxLength 属性。
	 * 
	 * @param width Long 类型
	 */
	public void setWidth(int width) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(width);
		invoke(TextInput.this, "setWidthImpl", parameterTypes, args);
	}

	public void setWidthImpl(int width) {
		writeLog("TextInput::setWidth" + "(" + width + ")");
		// Width is stored as the field's maximum length.
		mFormField.setMaxLength(width);
	}

	/**
	 * 返回文本框的宽度（以字符为单位），该方法返回窗体域的 MaxLength 属性。
	 * 
	 * @return Long 类型
	 */
	public int getWidth() {
		return ((Integer) invoke(TextInput.this, "getWidthImpl", null, null)).intValue();
	}

	public int getWidthImpl() {
		writeLog("TextInput::getWidth");
		return mFormField.getMaxLength();
	}

	/**
	 * 从窗体域中清除结果
	 */
	public void clear() {
		invoke(TextInput.this, "clearImpl", null, null);
	}

	public void clearImpl() {
		writeLog("TextInput::clear");
		// Clearing passes null as the new result.
		mFormField.setResult(null);
	}

	/**
	 * 指定编辑窗体域的类型
	 * 
	 * @param type WdTextFormFieldType 类型, 可取的值有：0-5
	 * @param defaultText 字符串类型
	 * @param format 字符串类型
	 * @param enabled 布尔类型，表示该窗体域是启用( 1234) 还是禁用 (Visible 属性 )
	 */
	public void EditType(int type, final String defaultText, final String format, Boolean enabled) {
		Class[] parameterTypes = new Class[4];
		parameterTypes[0] = int.class;
		parameterTypes[1] = String.class;
		parameterTypes[2] = String.class;
		parameterTypes[3] = Boolean.class;
		Object[] args = new Object[4];
		args[0] = Integer.valueOf(type);
		args[1] = defaultText;
		args[2] = format;
		args[3] = enabled;
		invoke(TextInput.this, "EditTypeImpl", parameterTypes, args);
	}

	public void EditTypeImpl(int type, final String defaultText, final String format, Boolean enabled) {
		writeLog("TextInput::EditType" + "(" + type + "," + defaultText + "," + format + "," + enabled + ")");
		// t copies type for 0–5 and is 0 otherwise. It only chooses the format table;
		// updateTextField receives the original type.
		int t = 0;
		switch (type) {
		case 0:
			t = 0;
			break;
		case 1:
			t = 1;
			break;
		case 2:
			t = 2;
			break;
		case 3:
			t = 3;
			break;
		case 4:
			t = 4;
			break;
		case 5:
			t = 5;
			break;
		}

		// 可选
		int fmt = -1;
		if (format != null) {
			String[] formats = FieldTables.thirdFormatItems;
			switch (t) {
			case 0:
				formats = FieldTables.thirdFormatItems;
				break;
			case 2:
			case 3:
				formats = DateFormatPatterns.JAPANESE_PATTERNS;
				break;
			case 4:
				formats = DateFormatPatterns.AMPM_TIME_PATTERNS;
				break;
			case 5:
			case 1:
				formats = FieldTables.NUMBER_FORMATS;
				break;
			}
			// A linear, case-sensitive search that keeps the first exact match; a format equal to
			// the entry at index 2 gives fmt 2.
			for (int i = 0; i < formats.length; i++) {
				if (formats[i].equals(format)) {
					fmt = i;
					break;
				}
			}
		}

		mFormField.updateTextField(type, defaultText, fmt, enabled);
	}
}
