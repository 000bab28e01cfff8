package app.sheet.input;

import java.awt.Component;
import java.awt.Container;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Fixed Tab order among the options controls: decimal box, thousands box, reset button, then the
 * target range editor or, when there is none, the scroll pane's vertical scroll bar.
 */
class DialogFocusPolicy extends LayoutFocusTraversalPolicy {

	private static final long serialVersionUID = 1L;

	final DialogHost owner;

	DialogFocusPolicy(DialogHost host) {

		super();
		this.owner = host;
	}

	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
		// Each rule applies only when optionsPanel exists. Any other component falls back to
		// layout order.
		if ((owner.optionsPanel != null) && (aComponent == owner.optionsPanel.decimalBox)) {
			return owner.optionsPanel.thousandsBox;
		}
		if ((owner.optionsPanel != null) && (aComponent == owner.optionsPanel.thousandsBox)) {
			return owner.optionsPanel.resetButton;
		}
		if ((owner.optionsPanel != null) && (aComponent == owner.optionsPanel.resetButton)) {
			if (owner.optionsPanel.targetRange != null) {
				return owner.optionsPanel.targetRange.editor;
			}
			return owner.optionsPanel.scrollPane.getVerticalScrollBar();
		}
		return super.getComponentAfter(focusCycleRoot, aComponent);
	}

	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {

		// getComponentBefore is the exact reverse of getComponentAfter, so Shift+Tab walks back
		// along the same chain.
		if ((owner.optionsPanel != null) && (owner.optionsPanel.targetRange != null)
				&& (aComponent == owner.optionsPanel.targetRange.editor)) {
			return owner.optionsPanel.resetButton;
		}
		if ((owner.optionsPanel != null) && (owner.optionsPanel.targetRange == null)
				&& (aComponent == owner.optionsPanel.scrollPane.getVerticalScrollBar())) {
			return owner.optionsPanel.resetButton;
		}
		if ((owner.optionsPanel != null) && (aComponent == owner.optionsPanel.resetButton)) {
			return owner.optionsPanel.thousandsBox;
		}
		if ((owner.optionsPanel != null) && (aComponent == owner.optionsPanel.thousandsBox)) {
			return owner.optionsPanel.decimalBox;
		}
		return super.getComponentBefore(focusCycleRoot, aComponent);
	}

}
