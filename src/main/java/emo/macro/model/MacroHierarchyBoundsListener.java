/*
 * Passes AWT ancestor moved and resized events to the shared dispatcher with the macro document
 * and the handler method named after the callback; ancestorMoved is the same name the Swing
 * ancestor listener looks up.
 */
package emo.macro.model;

import app.desktop.Disposable2;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

class MacroHierarchyBoundsListener implements HierarchyBoundsListener, Disposable2 {
	private MacroDocument macro;
	private BeanHolder handler;

	public MacroHierarchyBoundsListener(MacroDocument macro, BeanHolder handler) {
		this.macro = macro;
		this.handler = handler;
	}

	@Override
	public void ancestorMoved(final HierarchyEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("ancestorMoved"), e);
	}

	@Override
	public void ancestorResized(final HierarchyEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("ancestorResized"), e);
	}

	@Override
	public void dispose() {
		macro = null;
		handler = null;
	}

}
