/*
 * Passes input method text and caret position changes to the shared dispatcher with the macro
 * document and the handler method named after the callback that fired.
 */
package emo.macro.model;

import app.desktop.Disposable2;

import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;

class MacroInputMethodListener implements InputMethodListener, Disposable2 {
	private MacroDocument macro;
	private BeanHolder handler;

	public MacroInputMethodListener(MacroDocument macro, BeanHolder handler) {
		this.macro = macro;
		this.handler = handler;
	}

	@Override
	public void inputMethodTextChanged(final InputMethodEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("inputMethodTextChanged"), e);
	}

	@Override
	public void caretPositionChanged(final InputMethodEvent e) {
		EventDispatcher.dispatch(handler, macro, handler.findMethod("caretPositionChanged"), e);
	}

	@Override
	public void dispose() {
		// Detach first; a later event would call findMethod on null.
		macro = null;
		handler = null;
	}

}
