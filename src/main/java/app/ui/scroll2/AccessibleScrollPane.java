/*
 * Accessible context of a DocumentPanel that reports the scroll-pane role and listens to the
 * panel's viewport. When that viewport changes and the panel has an accessible context, it fires a
 * visible-data property change on that context. The listener sits on one viewport at a time:
 * switchViewport moves it to the panel's current viewport, and removeViewport detaches it.
 */
package app.ui.scroll2;

import g.a9.a.menu.ScrollViewport;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AccessibleScrollPane extends JComponent.AccessibleJComponent implements ChangeListener {

	public void switchViewport() {
		viewport.removeChangeListener(this);
		viewport = scrollPane.getViewport();
		viewport.addChangeListener(this);
	}

	// accessible context fields that are specific to scroll pane
	protected ScrollViewport viewport;

	final DocumentPanel scrollPane;

	public AccessibleScrollPane(DocumentPanel jsp) {
		// Qualified superclass call that makes the panel the enclosing instance of this inner
		// accessible class.
		jsp.super();
		scrollPane = jsp;
		if (viewport == null) {
			viewport = scrollPane.getViewport();
		}
		viewport.addChangeListener(this);
	}

	@Override
	public AccessibleRole getAccessibleRole() {
		return AccessibleRole.SCROLL_PANE;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		Object o = scrollPane.getAccessibleContext();
		if (o != null) {
			AccessibleContext ac = (AccessibleContext) o;
			ac.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, Boolean.FALSE, Boolean.TRUE);
		}
	}

	public void removeViewport() {
		if (viewport != null) {
			viewport.removeChangeListener(this);
			viewport = null;
		}
	}
}
