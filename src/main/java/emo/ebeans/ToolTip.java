package emo.ebeans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The tool tip of the kit: one tip (TOOL_TIP) in its own window, shown by startTip near the
 * component it is for and closed by close. The text may hold several lines ('\n'); "title\0help"
 * shows the help under the title.
 */
public class ToolTip extends JComponent implements MouseListener, MouseMotionListener {

	/** The one tip the kit shows. */
	public static final ToolTip TOOL_TIP = new ToolTip(null);

	/** Mode of startTip: show the tip under the mouse rather than at x, y. */
	public static final int AT_MOUSE = -3;

	private static JWindow window;

	private String[] lines = new String[0];
	/** The component the tip is for, or null. */
	protected Object owner;

	public ToolTip(Object owner) {
		this.owner = owner;
		setFont(UIConstants.FONT);
	}

	/**
	 * Shows the tip of the component (its tool tip text when tip is null) under the mouse.
	 */
	public static void startTip(JComponent comp, Object tip) {
		startTip(comp, tip, AT_MOUSE, 0, 0);
	}

	/**
	 * Shows the tip for the component.
	 * @param tip the text; null takes the component's tool tip text
	 * @param mode AT_MOUSE for under the mouse, else at x, y of the component
	 */
	public static void startTip(JComponent comp, Object tip, int mode, int x, int y) {
		String text = tip != null ? tip.toString() : comp != null ? comp.getToolTipText() : null;
		if (comp == null || text == null || text.length() == 0 || !comp.isShowing()) {
			close();
			return;
		}
		TOOL_TIP.owner = comp;
		TOOL_TIP.lines = text.replace('\0', '\n').split("\n");
		Point p;
		if (mode == AT_MOUSE) {
			p = comp.getMousePosition();
			if (p == null) {
				p = new Point(0, comp.getHeight());
			} else {
				p.y += UIConstants.DPIAdjust(20);
			}
		} else {
			p = new Point(x, y);
		}
		SwingUtilities.convertPointToScreen(p, comp);
		Window owner = SwingUtilities.getWindowAncestor(comp);
		if (window == null || window.getOwner() != owner) {
			if (window != null) {
				window.dispose();
			}
			window = new JWindow(owner);
			window.setFocusableWindowState(false);
			window.getContentPane().add(TOOL_TIP);
		}
		Dimension d = TOOL_TIP.getPreferredSize();
		Rectangle screen = ScreenUtil.getBounds(ScreenUtil.getScreen(p.x, p.y));
		p.x = Math.max(screen.x, Math.min(p.x, screen.x + screen.width - d.width));
		if (p.y + d.height > screen.y + screen.height) {
			p.y -= d.height + UIConstants.DPIAdjust(24);
		}
		window.setBounds(p.x, p.y, d.width, d.height);
		window.setVisible(true);
		TOOL_TIP.repaint();
	}

	/**
	 * The window the kit's tip shows in, or null before a tip was first shown.
	 */
	public static JWindow getWindow() {
		return window;
	}

	/**
	 * Hides the tip.
	 */
	public static void close() {
		if (window != null) {
			window.setVisible(false);
		}
		TOOL_TIP.owner = null;
	}

	/**
	 * A mouse event while a tip may show: leaving or pressing closes the tip; moving over a menu
	 * item shows its tip.
	 */
	public static void processMouse(Object event, EMenuItem item) {
		int id = event instanceof MouseEvent ? ((MouseEvent) event).getID() : 0;
		if (id == MouseEvent.MOUSE_EXITED || id == MouseEvent.MOUSE_PRESSED || item == null) {
			close();
		} else if (TOOL_TIP.owner != item && item.getToolTipText() != null) {
			startTip(item, null);
		}
	}

	/**
	 * The mouse entered a component that has a tip: shows its tool tip text under the mouse.
	 */
	public void mouseEntered(MouseEvent e) {
		Object src = e.getSource();
		if (src instanceof JComponent && owner != src) {
			startTip((JComponent) src, null);
		}
	}

	/**
	 * The mouse left the component: its tip closes.
	 */
	public void mouseExited(MouseEvent e) {
		close();
	}

	/**
	 * A press closes the tip.
	 */
	public void mousePressed(MouseEvent e) {
		close();
	}

	/**
	 * A click closes the tip, as the press did.
	 */
	public void mouseClicked(MouseEvent e) {
		close();
	}

	/**
	 * A release closes the tip, as the press did.
	 */
	public void mouseReleased(MouseEvent e) {
		close();
	}

	/**
	 * The tip of the component the mouse moves over follows the mouse.
	 */
	public void mouseMoved(MouseEvent e) {
		Object src = e.getSource();
		if (src instanceof JComponent && owner == src && window != null && window.isVisible()) {
			startTip((JComponent) src, null);
		}
	}

	/**
	 * Dragging closes the tip.
	 */
	public void mouseDragged(MouseEvent e) {
		close();
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		int w = 0;
		for (String l : lines) {
			w = Math.max(w, fm.stringWidth(l));
		}
		int pad = UIConstants.DPIAdjust(4);
		return new Dimension(w + 2 * pad, lines.length * fm.getHeight() + 2 * pad);
	}

	protected void paintComponent(Graphics g) {
		Color bg = UIConstants.TOOLTIP_BACKCOLOR != null ? UIConstants.TOOLTIP_BACKCOLOR : new Color(0xffffe1);
		g.setColor(bg);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(UIConstants.C2019_TOOLTIP_BORDER != null ? UIConstants.C2019_TOOLTIP_BORDER : Color.GRAY);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(UIConstants.TOOLTIP_FONTCOLOR != null ? UIConstants.TOOLTIP_FONTCOLOR : Color.BLACK);
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		int pad = UIConstants.DPIAdjust(4);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], pad, pad + i * fm.getHeight() + fm.getAscent());
		}
	}
}
