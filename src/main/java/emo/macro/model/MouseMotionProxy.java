/*
 * Relays drag and move events to the target's handlers named mouseDragged and mouseMoved,
 * dispatching each with the shared model and the event through EventDispatcher.
 */
package emo.macro.model;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import app.desktop.Disposable2;

class MouseMotionProxy implements MouseMotionListener, Disposable2 {

	private MacroDocument model;
	private BeanHolder target;

	public MouseMotionProxy(MacroDocument model, BeanHolder target) {
		super();
		this.model = model;
		this.target = target;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("mouseDragged"),
				e
			);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("mouseMoved"),
				e
			);
	}

	@Override
	public void dispose() {
		// After these assignments any motion event would fail on the null target, so no such event
		// may arrive once the proxy is disposed.
		this.model = null;
		this.target = null;
	}

}
