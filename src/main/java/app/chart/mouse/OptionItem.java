package app.chart.mouse;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JWindow;

/**
 * The drop-down of a chart menu item of style 3: a window holding the item's options, shown beside
 * the item while the mouse is over it. It keeps track of whether the mouse is inside the window, so
 * that leaving the item for the window does not close it; leaving the window does.
 */
public class OptionItem extends MouseAdapter {

	private final JWindow popupWindow;
	private boolean mouseOver;

	/**
	 * @param owner the window of the menu that holds the item
	 * @param content the options shown in the drop-down
	 */
	public OptionItem(Window owner, Component content) {
		popupWindow = new JWindow(owner);
		popupWindow.getContentPane().add(content);
		popupWindow.pack();
		popupWindow.addMouseListener(this);
		content.addMouseListener(this);
	}

	public JWindow getPopupWindow() {
		return popupWindow;
	}

	/** Whether the mouse is over the drop-down. */
	public boolean isMouseOver() {
		return mouseOver;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		mouseOver = true;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Moving between the window and its content leaves the point inside the window.
		if (!popupWindow.getBounds().contains(e.getLocationOnScreen())) {
			mouseOver = false;
			popupWindow.setVisible(false);
		}
	}
}
