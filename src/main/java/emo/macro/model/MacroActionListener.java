/*
 * Passes each action event to the shared dispatcher with the macro document and the handler method
 * named actionPerformed.
 */
package emo.macro.model;

import app.desktop.Disposable2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MacroActionListener implements ActionListener, Disposable2 {
	private MacroDocument macro;
	private BeanHolder handler;

	public MacroActionListener(MacroDocument macro, BeanHolder handler) {
		this.macro = macro;
		this.handler = handler;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("actionPerformed"), e);
	}

	@Override
	public void dispose() {
		// Detach from the source first; a later event would call findMethod on null.
		macro = null;
		handler = null;
	}

}
