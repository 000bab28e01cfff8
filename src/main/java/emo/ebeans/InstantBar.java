package emo.ebeans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A small tool bar that pops up by the selection (or a context menu) in its own window and
 * fades in: setAlpha sets how opaque it paints (0 to 255; below 0 fully).
 */
public class InstantBar extends EPanel implements EPopup {

	/** The kind of bar (the owner's code for it). */
	protected int type;
	protected Object invoker;
	public int alpha = -1;
	/**
	 * The margins the bar keeps around its items; a subclass widens one side to make room (for an
	 * arrow, or a strip of items it places itself).
	 */
	protected Insets insets = new Insets(2, 2, 2, 2);
	/** The separators painted over the items: four shorts each, x, y, width and height; null for none. */
	protected short[] separatorInfo;
	private JWindow window;

	public InstantBar(int type, int flags) {
		super(OPAQUE);
		this.type = type;
		mode |= flags;
	}

	/**
	 * A bar that belongs to a menu or context menu.
	 */
	public InstantBar(Object invoker, int type) {
		this(type, 0);
		this.invoker = invoker;
	}

	/**
	 * The menu or component the bar belongs to.
	 */
	public Object getInvoker() {
		return invoker;
	}

	/**
	 * Shows the bar dx, dy away from where the mouse event happened, on its component.
	 */
	public void show(MouseEvent e, int dx, int dy) {
		show(e.getComponent(), e.getX() + dx, e.getY() + dy);
	}

	/**
	 * Shows the bar at x, y of the component.
	 */
	public void show(Component c, int x, int y) {
		if (invoker == null) {
			invoker = c;
		}
		Window owner = SwingUtilities.getWindowAncestor(c);
		if (window == null || window.getOwner() != owner) {
			close();
			window = new JWindow(owner);
			window.setFocusableWindowState(false);
			window.getContentPane().add(this);
		}
		Point p = new Point(x, y);
		SwingUtilities.convertPointToScreen(p, c);
		window.pack();
		window.setLocation(p);
		window.setVisible(true);
	}

	/**
	 * Adds the components of the array (the items MenuItemData.getComponents made of menu data)
	 * in order; a null array adds nothing and entries that are no component are skipped.
	 */
	public void add(Object[] items) {
		if (items == null) {
			return;
		}
		for (Object o : items) {
			if (o instanceof Component) {
				add((Component) o);
			}
		}
	}

	/**
	 * The bar itself holds its contents.
	 */
	public Container getContainer() {
		return this;
	}

	/**
	 * Hides the bar.
	 */
	public void close() {
		if (window != null) {
			window.setVisible(false);
			window.dispose();
			window = null;
		}
	}

	/**
	 * Lets go of the bar for good: closes its window. A subclass that holds more (a tool tip, a
	 * popup) releases it in its own dispose and calls this one.
	 */
	public void dispose() {
		close();
	}

	/**
	 * How opaque the bar paints: 0 (clear) to 255; below 0 fully opaque.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		repaint();
	}

	public Insets getInsets() {
		if (insets == null) {
			return super.getInsets();
		}
		return new Insets(insets.top, insets.left, insets.bottom, insets.right);
	}

	/**
	 * Paints the separators of separatorInfo: a line down the left edge of each one's area.
	 */
	protected void paintLast(Graphics g) {
		super.paintLast(g);
		short[] info = separatorInfo;
		if (info == null) {
			return;
		}
		g.setColor(UIConstants.MENU_SEPARATOR != null ? UIConstants.MENU_SEPARATOR : java.awt.Color.LIGHT_GRAY);
		for (int i = 0; i + 3 < info.length; i += 4) {
			g.drawLine(info[i], info[i + 1], info[i], info[i + 1] + info[i + 3] - 1);
		}
	}

	public void paint(Graphics g) {
		if (alpha >= 0 && alpha < 255) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, alpha / 255f));
			super.paint(g2);
			g2.dispose();
		} else {
			super.paint(g);
		}
	}
}
