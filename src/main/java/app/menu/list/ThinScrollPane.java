/*
 * Scroll pane that gives both of its scroll bars ThinScrollBarUI.
 */
package app.menu.list;

import java.awt.Component;

import javax.swing.JScrollPane;

public class ThinScrollPane extends JScrollPane {

	public ThinScrollPane(Component component) {
		// Swing constants 22 and 30 mean a vertical bar that is always shown and a horizontal bar
		// shown as needed.
		super(component, 22, 30);
		getHorizontalScrollBar().setUI(new ThinScrollBarUI(this));
		getVerticalScrollBar().setUI(new ThinScrollBarUI(this));
	}

	public ThinScrollPane() {
		// 20 makes the vertical bar appear only as needed.
		super(null, 20, 30);
		getHorizontalScrollBar().setUI(new ThinScrollBarUI(this));
		getVerticalScrollBar().setUI(new ThinScrollBarUI(this));
	}
}
