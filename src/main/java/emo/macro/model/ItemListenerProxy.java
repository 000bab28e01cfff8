/*
 * Forwards each item event to the target's handler named itemStateChanged, passing target, model,
 * that handler and the event to EventDispatcher.
 */
package emo.macro.model;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import app.desktop.Disposable2;

class ItemListenerProxy implements ItemListener, Disposable2 {

	private MacroDocument model;
	private BeanHolder target;

	public ItemListenerProxy(MacroDocument model, BeanHolder target) {
		super();
		this.model = model;
		this.target = target;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		EventDispatcher.dispatch(this.target, this.model, this.target.findMethod("itemStateChanged"), e);
	}

	@Override
	public void dispose() {
		// Drops both references; an item event arriving after this would fail on the null target.
		this.model = null;
		this.target = null;
	}

}
