/*
 * Passes each adjustment event to the shared dispatcher with the macro document and the handler
 * method named adjustmentValueChanged.
 */
package emo.macro.model;

import app.desktop.Disposable2;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class MacroAdjustmentListener implements AdjustmentListener, Disposable2 {
	private MacroDocument macro;
	private BeanHolder handler;

	public MacroAdjustmentListener(MacroDocument macro, BeanHolder handler) {
		this.macro = macro;
		this.handler = handler;
	}

	@Override
	public void adjustmentValueChanged(final AdjustmentEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("adjustmentValueChanged"), e);
	}

	@Override
	public void dispose() {
		// Detach from the source first; a later event would call findMethod on null.
		macro = null;
		handler = null;
	}

}
