/*
 * Keeps the edited value in a text field instead of the inherited field: setValue writes the
 * value's text, with null as an empty string, and getValue returns the field's current text.
 */
package app.macro.props;

import emo.ebeans.ETextField;

class TextFieldEditorHandler extends EditorHandler {

	final CellEditor2 cellEditor;
	private final ETextField textField;

	TextFieldEditorHandler(CellEditor2 cellEditor, CellEditor2 cellEditor1, ETextField textField1) {
		super(cellEditor);
		this.cellEditor = cellEditor1;
		textField = textField1;
	}

	public void setValue(Object obj) {
		textField.setText(obj != null ? obj.toString() : "");
	}

	public Object getValue() {
		return textField.getText();
	}
}
