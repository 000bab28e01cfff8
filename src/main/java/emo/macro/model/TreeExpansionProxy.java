/*
 * Relays tree expand and collapse notifications, which Swing sends after the path has changed, to
 * the target's handlers named treeExpanded and treeCollapsed through EventDispatcher with the
 * shared model.
 */
package emo.macro.model;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import app.desktop.Disposable2;

class TreeExpansionProxy implements TreeExpansionListener, Disposable2 {

	private MacroDocument model;
	private BeanHolder target;

	public TreeExpansionProxy(MacroDocument model, BeanHolder target) {
		super();
		this.model = model;
		this.target = target;
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("treeExpanded"),
				event
			);
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("treeCollapsed"),
				event
			);
	}

	@Override
	public void dispose() {
		// Drops both references; an expansion event after this would fail on the null target.
		this.model = null;
		this.target = null;
	}

}
