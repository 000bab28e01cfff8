/*
 * Scroll bar that installs a fresh CustomScrollBarUI on every updateUI, ignoring the
 * look-and-feel.
 */
package app.dropdown;

import javax.swing.JScrollBar;

class CustomScrollBar extends JScrollBar {
	
	CustomScrollBar(int orientation) {
		super(orientation);
	}

	public void updateUI() {
		this.setUI(new CustomScrollBarUI());
	}
}
