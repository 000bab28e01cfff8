/*
 * Text field that requests focus and repaints on every mouse press before normal mouse handling,
 * keeping a reference to its FilterMenu.
 */
package app.filter.menu;

import emo.ebeans.ETextField;

import java.awt.event.MouseEvent;

public class FocusTextField extends ETextField {
	final FilterMenu owner;

	public FocusTextField(FilterMenu owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			this.requestFocusInWindow();
			this.repaint();
		}
		super.processMouseEvent(e);
	}
}
