/*
 * Passes each hyperlink update to the shared dispatcher with the macro document and the handler
 * method named hyperlinkUpdate.
 */
package emo.macro.model;

import app.desktop.Disposable2;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class MacroHyperlinkListener implements HyperlinkListener, Disposable2 {
	private MacroDocument macro;
	private BeanHolder handler;

	public MacroHyperlinkListener(MacroDocument macro, BeanHolder handler) {
		this.macro = macro;
		this.handler = handler;
	}

	@Override
	public void hyperlinkUpdate(final HyperlinkEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("hyperlinkUpdate"), e);
	}

	@Override
	public void dispose() {
		// Detach first; a later event would call findMethod on null.
		macro = null;
		handler = null;
	}

}
