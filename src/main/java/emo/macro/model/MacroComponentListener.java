/*
 * Passes component resize, move, show and hide events to the shared dispatcher with the macro
 * document. Each callback looks up the handler method by its own name on every event rather than
 * holding on to it.
 */
package emo.macro.model;

import app.desktop.Disposable2;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class MacroComponentListener implements ComponentListener, Disposable2 {
	private MacroDocument macro;
	private BeanHolder handler;

	public MacroComponentListener(MacroDocument macro, BeanHolder handler) {
		this.macro = macro;
		this.handler = handler;
	}

	@Override
	public void componentResized(final ComponentEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("componentResized"), e);
	}

	@Override
	public void componentMoved(final ComponentEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("componentMoved"), e);
	}

	@Override
	public void componentShown(final ComponentEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("componentShown"), e);
	}

	@Override
	public void componentHidden(final ComponentEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("componentHidden"), e);
	}

	@Override
	public void dispose() {
		// Detach from the source first; an event after this would call findMethod on null.
		macro = null;
		handler = null;
	}

}
