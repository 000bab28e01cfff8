package application.workbooks.workbook.documents.document.formfield;

import application.IApplication;

import app.api.objects.FormFieldData;

/**
 * A check box form field (kind 132).
 */
public class CheckBox extends FormField {

	public CheckBox(IApplication app, Object parent, FormFieldData data) {
		super(app, parent, data);
	}
}
