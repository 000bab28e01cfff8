/*
 * Passes each change event to the shared dispatcher with the macro document and the handler method
 * named stateChanged.
 */
package emo.macro.model;

import app.desktop.Disposable2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class MacroChangeListener implements ChangeListener, Disposable2 {
	private MacroDocument macro;
	private BeanHolder handler;

	public MacroChangeListener(MacroDocument macro, BeanHolder handler) {
		this.macro = macro;
		this.handler = handler;
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("stateChanged"), e);
	}

	@Override
	public void dispose() {
		// Detach from the source first; a later event would call findMethod on null.
		macro = null;
		handler = null;
	}

}
