/*
 * Relays bound-property changes to the target's handler named propertyChange, handing target,
 * model, handler and the event to EventDispatcher.
 */
package emo.macro.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import app.desktop.Disposable2;

class PropertyChangeProxy implements PropertyChangeListener, Disposable2 {

	private MacroDocument model;
	private BeanHolder target;

	public PropertyChangeProxy(MacroDocument model, BeanHolder target) {
		super();
		this.model = model;
		this.target = target;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("propertyChange"),
				e
			);
	}

	@Override
	public void dispose() {
		// Releases model and target; any change notification after disposal would dereference a
		// null target.
		this.model = null;
		this.target = null;
	}

}
