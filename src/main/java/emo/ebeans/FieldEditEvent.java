package emo.ebeans;

import app.doc.util.ActionContext;
import app.doc.util.EditEvent;

import javax.swing.text.JTextComponent;

/**
 * Sent to the edit listeners of a text field of the kit when its caret or its text changes. The
 * source is the field; the selection is read from it when asked, so it is always the current one.
 */
public class FieldEditEvent extends EditEvent {

	public FieldEditEvent(JTextComponent field) {
		super(field);
	}

	/** The field the event comes from. */
	public JTextComponent getField() {
		return (JTextComponent) getSource();
	}

	@Override
	public long getStartIndex() {
		return getField().getSelectionStart();
	}

	@Override
	public long getEndIndex() {
		return getField().getSelectionEnd();
	}

	/** The caret's position in the field. */
	@Override
	public long getOffset() {
		return getField().getCaretPosition();
	}

	/** A field is no document view: the event comes from the field alone (getSource). */
	@Override
	public ActionContext getView() {
		return getSource() instanceof ActionContext ? (ActionContext) getSource() : null;
	}
}
