package emo.ebeans;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Button that shows an arrow: of a spinner, a combo box, a scroll bar, or a page step. The low
 * two bits of the type give the direction (0 down, 1 up, 2 right, 3 left); type bit 0x10 makes
 * a small (spinner) arrow and bit 0x20000 shifts it by a pixel when not pressed; the other bits
 * are the owner's.
 */
public class EArrowButton extends EButton {

	/** The owner the button belongs to (a ribbon, a spinner), where it has one. */
	protected Object owner;

	public EArrowButton(int type) {
		super(type);
		setFocusable(false);
		setRolloverEnabled(true);
		setMargin(new java.awt.Insets(0, 0, 0, 0));
	}

	public EArrowButton(int type, Object owner) {
		this(type);
		this.owner = owner;
	}

	/**
	 * An arrow button for a scroll bar.
	 * @param orientation the direction as SwingConstants (NORTH, SOUTH, EAST, WEST)
	 * @param flat without a border or face of its own
	 */
	public static JButton getButton(int orientation, boolean flat) {
		EArrowButton b = new EArrowButton(0);
		b.setDirection(orientation);
		if (flat) {
			b.setBorderPainted(false);
			b.setContentAreaFilled(false);
		}
		return b;
	}

	/**
	 * Whether the mouse is over the button.
	 */
	public boolean isRollover() {
		return getModel().isRollover();
	}

	/**
	 * Points the arrow the given way.
	 * @param orientation the direction as SwingConstants (NORTH, SOUTH, EAST, WEST)
	 */
	public void setDirection(int orientation) {
		int dir = orientation == SwingConstants.NORTH ? 1 : orientation == SwingConstants.EAST ? 2
				: orientation == SwingConstants.WEST ? 3 : 0;
		type = (type & ~3) | dir;
		repaint();
	}

	/**
	 * The direction: 0 down, 1 up, 2 right, 3 left.
	 */
	public int getDirection() {
		return type & 3;
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		int s = UIConstants.DPIAdjust((type & 0x10) != 0 ? 10 : 16);
		return new Dimension(s, s);
	}

	public void paint(Graphics g) {
		super.paint(g);
		int w = getWidth(), h = getHeight();
		int size = Math.max(2, Math.min(w, h) / ((type & 0x10) != 0 ? 3 : 4));
		boolean pressed = getModel().isPressed() && getModel().isArmed();
		int shift = (type & 0x20000) != 0 && !pressed ? 1 : 0;
		Color c = !isEnabled() ? UIConstants.C2019_DISABLED_INNER_FONT
				: getModel().isRollover() ? UIConstants.C2022_ARROW_ROLLOVER : UIConstants.C2019_TPLIST_ARROW;
		g.setColor(c != null ? c : isEnabled() ? Color.DARK_GRAY : Color.GRAY);
		int dir = getDirection();
		if (dir < 2) {
			EBeanUtilities.drawArrow(g, (h - size) / 2 - shift, (w - 1) / 2, size, dir, null);
		} else {
			EBeanUtilities.drawArrow(g, (w - size) / 2 - shift, (h - 1) / 2, size, dir, null);
		}
	}
}
