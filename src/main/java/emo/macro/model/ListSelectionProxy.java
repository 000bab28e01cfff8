/*
 * Relays list selection changes to the target's handler named valueChanged, dispatching it with
 * the model and the event through EventDispatcher.
 */
package emo.macro.model;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import app.desktop.Disposable2;

class ListSelectionProxy implements ListSelectionListener, Disposable2 {

	private MacroDocument model;
	private BeanHolder target;

	public ListSelectionProxy(MacroDocument model, BeanHolder target) {
		super();
		this.model = model;
		this.target = target;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("valueChanged"),
				e
			);
	}

	@Override
	public void dispose() {
		// Releases both references; a valueChanged call after this would hit a null target.
		this.model = null;
		this.target = null;
	}

}
