package application.workbooks.workbook.documents.document.formfield;

import application.IApplication;

import app.api.objects.FormFieldData;

/**
 * A drop-down form field (kind 133).
 */
public class DropDown extends FormField {

	public DropDown(IApplication app, Object parent, FormFieldData data) {
		super(app, parent, data);
	}
}
