package application.workbooks.workbook.documents.document.formfield;

import application.IApplication;

import app.api.objects.FormFieldData;

/**
 * A text input form field (kind 131).
 */
public class TextInput extends FormField {

	public TextInput(IApplication app, Object parent, FormFieldData data) {
		super(app, parent, data);
	}
}
