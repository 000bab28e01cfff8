/*
 * Relays wheel rotation to the target's handler named mouseWheelMoved, passing target, model,
 * handler and the MouseWheelEvent to EventDispatcher.
 */
package emo.macro.model;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import app.desktop.Disposable2;

class MouseWheelProxy implements MouseWheelListener, Disposable2 {

	private MacroDocument model;
	private BeanHolder target;

	public MouseWheelProxy(MacroDocument model, BeanHolder target) {
		super();
		this.model = model;
		this.target = target;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("mouseWheelMoved"),
				e
			);
	}

	@Override
	public void dispose() {
		// Clears both references; a wheel event after this would hit a null target.
		this.model = null;
		this.target = null;
	}

}
