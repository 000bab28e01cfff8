/*
 * Passes each hierarchy change event to the shared dispatcher with the macro document and the
 * handler method named hierarchyChanged.
 */
package emo.macro.model;

import app.desktop.Disposable2;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

class MacroHierarchyListener implements HierarchyListener, Disposable2 {
	private MacroDocument macro;
	private BeanHolder handler;

	public MacroHierarchyListener(MacroDocument macro, BeanHolder handler) {
		this.macro = macro;
		this.handler = handler;
	}

	@Override
	public void hierarchyChanged(final HierarchyEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("hierarchyChanged"), e);
	}

	@Override
	public void dispose() {
		// Detach first; a later event would call findMethod on null.
		macro = null;
		handler = null;
	}
}
