/*
 * Relays the three key callbacks to a BeanHolder target. Each callback looks up the handler whose
 * name matches its own and dispatches it through EventDispatcher with the shared model and the
 * event.
 */
package emo.macro.model;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import app.desktop.Disposable2;

class KeyListenerProxy implements KeyListener, Disposable2 {

	private MacroDocument model;
	private BeanHolder target;

	public KeyListenerProxy(MacroDocument model, BeanHolder target) {
		super();
		this.model = model;
		this.target = target;
	}

	/**
	 * keyTyped, keyPressed and keyReleased differ only in the name passed to findMethod.
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("keyTyped"),
				e
			);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("keyPressed"),
				e
			);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("keyReleased"),
				e
			);
	}

	@Override
	public void dispose() {
		// Clearing model and target releases them; no key event may reach this proxy afterwards,
		// since target is then null.
		this.model = null;
		this.target = null;
	}

}
