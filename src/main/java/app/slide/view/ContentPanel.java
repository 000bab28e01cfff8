/*
 * Null-layout panel that stretches the most recently added component over its whole area on each
 * layout pass; clearContent stops that stretching without removing the component.
 */
package app.slide.view;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class ContentPanel extends JPanel {
	private Component content;
	final SplitPane owner;

	public ContentPanel(SplitPane owner) {
		super((LayoutManager)null);
		this.owner = owner;
	}

	@Override
	public void doLayout() {
		if (this.content != null) {
			this.content.setBounds(0, 0, this.getWidth(), this.getHeight());
		}

	}

	@Override
	public Component add(Component component) {
		// Only the last added component is tracked, so earlier children stay in the panel but are
		// no longer sized.
		this.content = component;
		return super.add(component);
	}

	public void clearContent() {
		this.content = null;
	}
}
