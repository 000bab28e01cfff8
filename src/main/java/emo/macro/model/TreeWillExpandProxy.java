/*
 * Relays the tree notifications sent before a path expands or collapses to the target's handlers
 * named treeWillCollapse and treeWillExpand, dispatching each with the model and event through
 * EventDispatcher.
 */
package emo.macro.model;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import app.desktop.Disposable2;

class TreeWillExpandProxy implements TreeWillExpandListener, Disposable2 {

	private MacroDocument model;
	private BeanHolder target;

	public TreeWillExpandProxy(MacroDocument model, BeanHolder target) {
		super();
		this.model = model;
		this.target = target;
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent event) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("treeWillCollapse"),
				event
			);
	}

	@Override
	public void treeWillExpand(TreeExpansionEvent event) {
		EventDispatcher.dispatch(
				this.target,
				this.model,
				this.target.findMethod("treeWillExpand"),
				event
			);
	}

	@Override
	public void dispose() {
		// Clears both references; a later will-expand or will-collapse call would hit a null
		// target.
		this.model = null;
		this.target = null;
	}

}
