/*
 * Relays all five mouse button and crossing callbacks to a BeanHolder target. Each callback looks
 * up the handler bearing its own name and passes target, model, handler and event to
 * EventDispatcher.
 */
package emo.macro.model;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import app.desktop.Disposable2;

class MouseListenerProxy implements MouseListener, Disposable2 {

	private MacroDocument model;
	private BeanHolder target;

	public MouseListenerProxy(MacroDocument model, BeanHolder target) {
		super();
		this.model = model;
		this.target = target;
	}

	/**
	 * findMethod is called on every event; the five callbacks differ only in the name passed to
	 * it.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("mouseClicked"),
				e
			);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("mousePressed"),
				e
			);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("mouseReleased"),
				e
			);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("mouseEntered"),
				e
			);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("mouseExited"),
				e
			);
	}

	@Override
	public void dispose() {
		// Nulls both references so the proxy holds neither after disposal; any mouse event
		// arriving later would dereference a null target.
		this.model = null;
		this.target = null;
	}

}
