/*
 * Delegate for an ArrowButtonComponent that shows an inner LimitedTextField next to an arrow
 * button. installUI adds both children to a container with no layout manager and registers this
 * object as their listener. paint draws a white rounded field with a shaded arrow segment and then
 * sets both children's bounds itself, so they are placed only when painted. uninstallUI removes
 * the listeners and children and clears the references. Of the listener methods, only focusGained
 * acts.
 */
package app.search.result;

import app.dialog.tabs.LimitedTextField;
import emo.ebeans.EArrowButton;
import emo.ebeans.EBorder;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

class ComboFieldUI extends ComponentUI
		implements FocusListener, KeyListener, MouseListener, ActionListener {
	/**
	 * Set by installUI, read by focusGained, and set to null by uninstallUI.
	 */
	private ArrowButtonComponent combo;

	@Override
	public void installUI(JComponent c) {
		combo = (ArrowButtonComponent) c;
		combo.setEnabled(combo.isEnabled());

		combo.setOpaque(false);

		LimitedTextField txt = combo.inner;
		txt.setOpaque(false);
		combo.setBorder(EBorder.TEXT_BORDER);
		// With no layout manager, the children get their bounds only from paint.
		combo.setLayout(null);
		combo.add(txt);

		combo.add(combo.arrowButton);

		txt.addKeyListener(this);

		combo.arrowButton.addMouseListener(this);
		combo.arrowButton.addActionListener(this);
		txt.addFocusListener(this);
	}

	@Override
	public void uninstallUI(JComponent c) {
		ArrowButtonComponent combo = (ArrowButtonComponent) c;

		combo.arrowButton.removeMouseListener(this);
		combo.arrowButton.removeActionListener(this);

		combo.inner.removeKeyListener(this);

		// inner's focus listener is removed after removeAll but before the inner reference is
		// dropped, because the call needs that reference.
		combo.removeAll();
		combo.arrowButton = null;
		combo.inner.removeFocusListener(this);
		combo.inner = null;
		this.combo = null;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		int margin = UIConstants.DPIAdjust(2);
		ArrowButtonComponent combo = (ArrowButtonComponent) c;
		UI2019 ui = UI2019.get(g, true);
		int w = c.getWidth();
		int h = c.getHeight();
		boolean enabled = c.isEnabled();
		EArrowButton button = combo.arrowButton;
		ButtonModel model = button.getModel();
		boolean isRollover = model.isRollover();
		boolean isPushedOrFocused = (button.isEnabled() && button.isDefaultButton()) || button.hasFocus();
		boolean isArmed = model.isPressed() && model.isArmed();
		// The arrow segment uses C2019_GENERAL_BORDER when default-or-focused and armed, the
		// normal border colour on rollover, and light grey 0xe6e6e6 otherwise.
		Color arrowBackground = isPushedOrFocused ? (isArmed ? UIConstants.C2019_GENERAL_BORDER : (isRollover ? UIConstants.C2019_BUTTON_NORMAL_BORDER : new Color(0xe6e6e6))) : (isRollover ? UIConstants.C2019_BUTTON_NORMAL_BORDER : new Color(0xe6e6e6));
		int aw = UIConstants.DPIAdjust(18);
		int cr = UIConstants.DPIAdjust(8);
		// The field is a rounded rectangle one pixel down and 2 scaled pixels shorter, white when
		// enabled and panel-coloured when disabled. The 18-pixel arrow segment is painted over its
		// right end with corner flag 9.
		ui.rect(0, 1, w, h - margin, cr, 0, enabled ? Color.white : UIConstants.C2019_PANEL, 0);
		ui.rect(w - aw, 1, aw, h - margin, cr, 9, arrowBackground, 0);
		
		// Bounds are reset on every paint. For example, at scale 1 a 200x26 combo places the text
		// field at 2,2 with size 158x24 and the arrow at 182,1 with size 18x24.
		h = h - 2;
		combo.inner.setBounds(margin, margin, w - aw - UIConstants.DPIAdjust(24), h);
		combo.arrowButton.setBounds(w - aw, 1, aw, h);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {

	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Registered only on the inner field, it asks that same field to grab focus.
		combo.inner.grabFocus();
	}

	@Override
	public void focusLost(FocusEvent e) {

	}

}
