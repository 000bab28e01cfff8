/*
 * Passes container events, a child component added or removed, to the shared dispatcher with the
 * macro document and the handler method named after the callback that fired.
 */
package emo.macro.model;

import app.desktop.Disposable2;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

class MacroContainerListener implements ContainerListener, Disposable2 {
	private MacroDocument macro;
	private BeanHolder handler;

	public MacroContainerListener(MacroDocument macro, BeanHolder handler) {
		this.macro = macro;
		this.handler = handler;
	}

	@Override
	public void componentAdded(final ContainerEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("componentAdded"), e);
	}

	@Override
	public void componentRemoved(final ContainerEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("componentRemoved"), e);
	}

	@Override
	public void dispose() {
		// Detach first; a later event would call findMethod on null.
		macro = null;
		handler = null;
	}

}
