/*
 * Overrides Swing's layout focus order inside the dialog so that Tab moves from b2 to b3 to
 * resetButton and then on to targetRange's editor, or to the format pane's vertical scroll bar
 * when there is no targetRange. Shift+Tab walks the same chain backwards. Every rule reads the
 * owner's current formatPanel at call time. Any component outside that chain, and any call while
 * formatPanel is null, gets the inherited layout order.
 */
package app.sheet.input;

import java.awt.Component;
import java.awt.Container;

import javax.swing.LayoutFocusTraversalPolicy;

class DialogFocusPolicy extends LayoutFocusTraversalPolicy {

	private static final long serialVersionUID = 1L;

	final DialogHost owner;

	DialogFocusPolicy(DialogHost host) {

		super();
		this.owner = host;
	}

	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
		// Each rule applies only when formatPanel exists. Any other component falls back to
		// layout order.
		if ((owner.formatPanel != null) && (aComponent == owner.formatPanel.b2)) {
			return owner.formatPanel.b3;
		}
		if ((owner.formatPanel != null) && (aComponent == owner.formatPanel.b3)) {
			return owner.formatPanel.resetButton;
		}
		if ((owner.formatPanel != null) && (aComponent == owner.formatPanel.resetButton)) {
			// targetRange is checked on every call, so the successor of resetButton follows
			// whether a range editor exists at that moment.
			if (owner.formatPanel.targetRange != null) {
				return owner.formatPanel.targetRange.editor;
			}
			return owner.formatPanel.pane.getVerticalScrollBar();
		}
		return super.getComponentAfter(focusCycleRoot, aComponent);
	}

	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {

		if ((owner.formatPanel != null) && (owner.formatPanel.targetRange != null)
				&& (aComponent == owner.formatPanel.targetRange.editor)) {
			return owner.formatPanel.resetButton;
		}
		if ((owner.formatPanel != null) && (owner.formatPanel.targetRange == null)
				&& (aComponent == owner.formatPanel.pane.getVerticalScrollBar())) {
			return owner.formatPanel.resetButton;
		}
		if ((owner.formatPanel != null) && (aComponent == owner.formatPanel.resetButton)) {
			return owner.formatPanel.b3;
		}
		if ((owner.formatPanel != null) && (aComponent == owner.formatPanel.b3)) {
			return owner.formatPanel.b2;
		}
		return super.getComponentBefore(focusCycleRoot, aComponent);
	}

}
