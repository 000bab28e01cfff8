/*
 * Text area that always reports a hand cursor, whatever cursor is set on it, and carries a busy
 * flag and its owning DocumentListPanel.
 */
package emo.net;

import emo.ebeans.ETextArea;

import java.awt.Cursor;

class HandCursorTextArea extends ETextArea {
	
	boolean busy;
	final DocumentListPanel parent;
	
	HandCursorTextArea(DocumentListPanel parent) {
		super();
		this.parent = parent;
	}

	public void setBusy( boolean b ) {
		busy = b;
	}
	
	public boolean isBusy() {
		return busy;
	}
	
	@Override
	public Cursor getCursor() {
		return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}

	
}
