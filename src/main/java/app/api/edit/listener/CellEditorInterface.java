package app.api.edit.listener;

import app.doc.util.EditEvent;

/**
 * Told when the caret or the text of an edit field moves or changes: a dialog adds itself to its
 * text fields (addEditListener) to enable its buttons, check its input or follow the selection.
 */
public interface CellEditorInterface extends java.util.EventListener {

	/** The caret or the text of the field the event comes from has changed. */
	void caretUpdate(EditEvent e);
}
