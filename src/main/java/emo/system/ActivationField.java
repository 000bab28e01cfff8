/*
 * Text field that enables the owning dialog's ok button whenever its text model reports an update
 * and the text is non-empty, and disables it otherwise. registerListener must be called after
 * construction to attach it; insert, remove and attribute events are ignored.
 */
package emo.system;

import emo.ebeans.ETextField;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

class ActivationField extends ETextField implements TextEventListener {
	final ActivationDialog dialog;

	public ActivationField(ActivationDialog dialog, String initialString,
			int columns) {
		super(initialString, columns);
		this.dialog = dialog;
	}

	@Override
	public void textUpdated(TextEvent event) {
		if (this.getText() != null && !this.getText().equals("")) {
			dialog.ok.setEnabled(true);
		} else {
			dialog.ok.setEnabled(false);
		}
	}

	@Override
	public void textInserted(TextEvent event) {

	}

	@Override
	public void textRemoved(TextEvent event) {

	}

	@Override
	public void attributeChanged(TextEvent event) {

	}
	
	public void registerListener() {
		getTextModel().addTextEventListener(this);
		
	}

}
