/*
 * Passes focus gained and lost events to the shared dispatcher with the macro document and the
 * handler method named after the callback that fired.
 */
package emo.macro.model;

import app.desktop.Disposable2;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class MacroFocusListener implements FocusListener, Disposable2 {
	private MacroDocument macro;
	private BeanHolder handler;

	public MacroFocusListener(MacroDocument macro, BeanHolder handler) {
		this.macro = macro;
		this.handler = handler;
	}

	@Override
	public void focusGained(final FocusEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("focusGained"), e);
	}

	@Override
	public void focusLost(final FocusEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("focusLost"), e);
	}

	@Override
	public void dispose() {
		// Detach first; a later event would call findMethod on null.
		macro = null;
		handler = null;
	}
}
