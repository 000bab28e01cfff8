/*
 * Relays vetoable property changes to the target's handler named vetoableChange, dispatching it
 * with the model and the event through EventDispatcher.
 */
package emo.macro.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import app.desktop.Disposable2;

class VetoableChangeProxy implements VetoableChangeListener, Disposable2 {

	private MacroDocument model;
	private BeanHolder target;

	public VetoableChangeProxy(MacroDocument model, BeanHolder target) {
		super();
		this.model = model;
		this.target = target;
	}

	/**
	 * The throws clause mirrors VetoableChangeListener, whose callers treat a
	 * PropertyVetoException as rejecting the proposed change.
	 */
	@Override
	public void vetoableChange(PropertyChangeEvent e)
			throws PropertyVetoException {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("vetoableChange"),
				e
			);
	}

	@Override
	public void dispose() {
		this.model = null;
		this.target = null;
	}

}
