/*
 * Draws a toggle button for one item group in the chooser by hand, placing its icon and text and
 * adding a menu-block background when hovered, selected or pressed. A mouse press activates the
 * group at once, skipping normal toggle handling: it deselects the previous group button, records
 * this one as the chooser's currentButton and focusedComponent, and rebuilds the displayed items.
 * Key releases clear the hover frame of the chooser's pendingThumb and forward every key except
 * Enter to the chooser's key handling.
 */
package app.comment2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EShortcut;
import emo.ebeans.EToggleButton;
import emo.ebeans.PaintGraphics;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

class GroupButton extends EToggleButton {

	int index;

	int getIndex() {
		return index;
	}

	GroupButton(JalsaLioChooser h, String t, Icon ic, int idx) {
		super();
		owner = h;
		this.setText(t);
		this.setIcon(ic);
		index = idx;
	}

	final JalsaLioChooser owner;

	/**
	 * These flags track hover separately from the button model; pressing is true while the pointer
	 * is over the button.
	 */
	protected boolean armed;
	protected boolean pressing;

	/**
	 * Only KEY_RELEASED is acted on and super is never called, so pressed and typed keys get no
	 * standard toggle button handling.
	 */
	@Override
	protected void processKeyEvent(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_RELEASED) {
			if (owner.pendingThumb != null) {
				owner.pendingThumb.pressing = false;
				owner.pendingThumb.repaint();
			}
			if (e.getKeyCode() != KeyEvent.VK_ENTER)
			    owner.self.processKey(e, -1);
		}
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {

		if (EShortcut.isConsumed(this, e, 1)) {
			return;
		}

		boolean press_state;
		int id = e.getID();

		if (id == MouseEvent.MOUSE_PRESSED) {
			// Bit 8 is InputEvent.ALT_MASK, which equals BUTTON2_MASK; such presses are dropped
			// unless the button sits in an EDialog.
			if (((e.getModifiers()) & 8) != 0) {
				Window window = SwingUtilities.getWindowAncestor(this);
				if (window instanceof EDialog) {
					;
				} else {
					return;
				}
			}
			// Returning before super means the toggle model never sees the press; selection comes
			// from activate alone.
			this.activate();
			return;
		} else if (id == MouseEvent.MOUSE_EXITED || 
				(id == MouseEvent.MOUSE_ENTERED && (e.getModifiers() == 0 || model.isPressed()))) {
			press_state = (id == MouseEvent.MOUSE_ENTERED);

			if (press_state != pressing) {
				pressing = press_state;
				armed = false;
				repaint();
			}
		}
		super.processMouseEvent(e);
	}

	public Border getBorder() {
		return null;
	}

	protected void paintComponent(Graphics g) {
		// An empty label is treated as no text, so nothing is drawn for it.
		String text = getText();
		if (text != null && text.length() == 0)
			text = null;
		Insets insets = getInsets();
		int x, y;
		int h;
		int iconX, iconY;
		int textX, textY;
		int h1 = 0, h2 = 0, w1 = 0, w2 = 0, oy = 0, ox = 0;
		int offset = 1;
		int dx = 5;
		g.setFont(getFont());
		x = 0 + insets.left;
		y = 0 + insets.top;
		h = getHeight() - insets.top - insets.bottom;

		int pw = 0;
		int pa = 0;
		int ph = 0;

		Font font = g.getFont();

		Icon ic = getIcon();
		// The icon is used before the later null check, so every GroupButton needs a non-null
		// ImageIcon.
		pw = ic.getIconWidth();
		pa = ic.getIconHeight();
		ph = EBeanUtilities.getFontHeight(font, 0) + 1;

		// Icon and text start 5 pixels apart and are centred vertically. Example: height 24, no
		// insets and a 16 pixel icon gives iconY = (24 - 16) / 2 = 4.
		iconX = x + dx;
		textX = iconX + pw + dx;
		iconX += ox;
		iconY = y + ((h - pa) / 2) + oy;
		textY = y + ((h - ph) / 2);

		// Selection and an armed press each shift the content one pixel down and right, so a
		// selected button being pressed moves by 2.
		if (model.isSelected()
				|| (model.isArmed() && model.isPressed())) {
			int tmp = 0;
			if (model.isSelected()) {
				tmp += offset;
			}
			if (model.isArmed() && model.isPressed()) {
				tmp += offset;
			}
			if (tmp > 0) {
				iconX += tmp;
				iconY += tmp;
				textX += tmp;
				textY += tmp;
			}
		}

		// state is 0 when hovered or 8 when selected, with 4 or-ed in while pressed; only whether
		// it is non-negative matters below.
		int state = -1;
		if (pressing && isEnabled()) {
			state = 0;
		} else if (model.isSelected()) {
			state = 8;
		}

		if (model.isPressed()) {
			state = state < 0 ? 4 : state
					| 4;
		}

		if (state >= 0) {
			final int l = 0;
			final int t = 1;
			final int r = getWidth() - 1;
			final int b = getHeight() - 1;
			// A null PaintGraphics skips the background; the block is drawn one pixel down, at t =
			// 1.
			final PaintGraphics pg = PaintGraphics.get(r, b);
			if (pg != null) {

				pg.paintMenuBlock(0, 0, r, b, 1);

				pg.paintBorder(0, 0, r, b, 3, 0);
				pg.paint(g, l, t);

			}
		}
		

		if (ic != null) {
			g.drawImage(((ImageIcon) ic).getImage(), iconX, iconY, pw, pa, null);
		}

		if (text != null) {
			EBeanUtilities.paintText(g, text.toCharArray(), textX, textY, font,
					768);

		}

	}

	/**
	 * Sets this group of items as the ones currently showing in the panel.
	 */
	void activate() {
		// The previous button is deselected first so only one group button shows as selected.
		if (owner.currentButton != null) {
			owner.currentButton.setSelected(false);
			owner.currentButton.repaint();
		}
		setSelected(true);
		owner.currentButton = this;
		owner.focusedComponent = owner.currentButton;
		repaint();
		// Runs after currentButton is updated, so the rebuild sees this group as current.
		owner.buildDefaultGroup();
	}
}
