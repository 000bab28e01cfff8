/*
 * Passes Swing ancestor events to the shared dispatcher with the macro document; each of the three
 * callbacks looks up the handler method that bears its own name, so added, removed and moved reach
 * separate handler methods.
 */
package emo.macro.model;

import app.desktop.Disposable2;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class MacroAncestorListener implements AncestorListener, Disposable2 {
	private MacroDocument macro;
	private BeanHolder handler;

	public MacroAncestorListener(MacroDocument macro, BeanHolder handler) {
		this.macro = macro;
		this.handler = handler;
	}

	@Override
	public void ancestorAdded(final AncestorEvent event) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("ancestorAdded"), event);
	}

	@Override
	public void ancestorRemoved(final AncestorEvent event) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("ancestorRemoved"), event);
	}

	@Override
	public void ancestorMoved(final AncestorEvent event) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("ancestorMoved"), event);
	}

	@Override
	public void dispose() {
		// Detach first; a later event would call findMethod on null.
		macro = null;
		handler = null;
	}
}
