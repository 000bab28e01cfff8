package application.workbooks.workbook.documents.document.formfield;

import application.IApplication;
import application.OfficeBaseImpl;

import app.api.objects.FormFieldData;

/**
 * One form field of a document, over the field data of the text model. FormFields builds the
 * subclass that fits the field's kind: TextInput (131), CheckBox (132) or DropDown (133).
 */
public class FormField extends OfficeBaseImpl {

	/** The field this object stands for. */
	protected FormFieldData mFormField;

	public FormField(IApplication app, Object parent, FormFieldData data) {
		super(app, parent);
		this.mFormField = data;
	}
}
