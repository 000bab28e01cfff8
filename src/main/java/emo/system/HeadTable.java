package emo.system;

import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A task pane floating in a window of its own over the main frame: a title bar that moves the
 * window when dragged, the toolbar of the pane's pages down the left, and the page shown beside
 * it.
 */
class HeadTable extends DockedTaskPanel {

	/** The title bar: the name of the page shown. */
	JLabel titleBar;
	private ToolbarPanel headerToolbar;
	private final JWindow window;
	/** Where the title bar was pressed, on the screen, and the window's place then. */
	private Point pressPoint;
	private Point pressLocation;

	HeadTable(NavigationPanel host, int id, int x, int y, int width, int height) {
		this(host, new JWindow(SwingUtilities.getWindowAncestor(host)), id, x, y, width, height);
	}

	private HeadTable(NavigationPanel host, JWindow window, int id, int x, int y, int width, int height) {
		super(host, (JComponent) window.getContentPane(), 1);
		this.window = window;
		window.setBounds(x, y, width, height);
		window.setVisible(true);
		requestShow(id, null, 0, 0);
	}

	@Override
	protected void setup() {
		titleBar = new JLabel();
		titleBar.setFont(UIConstants.FONT);
		titleBar.setOpaque(true);
		titleBar.setBackground(PaintGraphics.tabBack);
		add(titleBar);
		headerToolbar = new ToolbarPanel(host, this, selectedIndex);
		add(headerToolbar);
	}

	/** The toolbar of the pane's pages. */
	public ToolbarPanel getHeaderToolbar() {
		return headerToolbar;
	}

	@Override
	public void doLayout() {
		int width = getWidth();
		int height = getHeight();
		int top = titleBar.isVisible() ? normalTabSize : 0;
		int close = UIConstants.DPIAdjust(16);
		titleBar.setText(titleDisplay);
		titleBar.setBounds(smallGap, 0, width - close - 2 * smallGap, top);
		closeButton.setBounds(width - close - borderWidth, (top - close) / 2, close, close);
		headerToolbar.setBounds(0, top, leftInset, height - top);
		layoutContent(0, top, width, height - top);
	}

	/** Pressing the title bar and dragging moves the window. */
	@Override
	protected void handleMouse(MouseEvent e, int state) {
		Point p = e.getLocationOnScreen();
		if (state < 0) {
			pressPoint = e.getY() < titleBar.getHeight() ? p : null;
			pressLocation = window.getLocation();
		} else if (pressPoint != null) {
			window.setLocation(pressLocation.x + p.x - pressPoint.x, pressLocation.y + p.y - pressPoint.y);
		}
	}

	@Override
	protected void clearPanel(int mode) {
		super.clearPanel(mode);
		if (mode > 0) {
			window.dispose();
		}
	}
}
