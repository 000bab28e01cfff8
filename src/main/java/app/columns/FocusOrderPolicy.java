package app.columns;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Tab order of the columns dialog: the dialog's focusOrder list, front to back, wrapping round
 * at both ends. Controls that cannot take the focus now (hidden or disabled, such as the width
 * spinners of columns the layout does not have) are passed over.
 */
class FocusOrderPolicy extends FocusTraversalPolicy {

	final ColumnDialog dialog;

	FocusOrderPolicy(ColumnDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
		return step(aComponent, 1);
	}

	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
		return step(aComponent, -1);
	}

	@Override
	public Component getFirstComponent(Container focusCycleRoot) {
		Component[] order = dialog.focusOrder;
		if (order != null) {
			for (int i = 0; i < order.length; i++) {
				if (accepts(order[i])) {
					return order[i];
				}
			}
		}
		return null;
	}

	@Override
	public Component getLastComponent(Container focusCycleRoot) {
		Component[] order = dialog.focusOrder;
		if (order != null) {
			for (int i = order.length - 1; i >= 0; i--) {
				if (accepts(order[i])) {
					return order[i];
				}
			}
		}
		return null;
	}

	@Override
	public Component getDefaultComponent(Container focusCycleRoot) {
		return getFirstComponent(focusCycleRoot);
	}

	/**
	 * The next (direction 1) or previous (direction -1) control of the list that can take the
	 * focus; for a component that is not in the list, the first control.
	 */
	private Component step(Component from, int direction) {
		Component[] order = dialog.focusOrder;
		if (order == null || order.length == 0) {
			return null;
		}
		int index = indexOf(order, from);
		if (index < 0) {
			return getFirstComponent(null);
		}
		int n = order.length;
		for (int k = 1; k < n; k++) {
			Component c = order[((index + direction * k) % n + n) % n];
			if (accepts(c)) {
				return c;
			}
		}
		return from;
	}

	/**
	 * The place of the component in the list; a spinner's editor stands there for the spinner's
	 * inner parts, so a component inside a listed one counts as that one.
	 */
	private static int indexOf(Component[] order, Component c) {
		for (Component p = c; p != null; p = p.getParent()) {
			for (int i = 0; i < order.length; i++) {
				if (order[i] == p) {
					return i;
				}
			}
		}
		return -1;
	}

	private static boolean accepts(Component c) {
		return c != null && c.isVisible() && c.isEnabled() && c.isFocusable() && c.isDisplayable();
	}
}
