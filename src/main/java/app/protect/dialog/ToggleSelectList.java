/*
 * Extends the selection list so that checking row 0 also checks row 1, and unchecking row 1 also
 * unchecks row 0. Checking row 0 therefore always brings row 1 with it. The rule runs after a left
 * mouse press and after the space key, each time after the base class has handled the event.
 */
package app.protect.dialog;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import ui.controls.SelectionListBase;

class ToggleSelectList extends SelectionListBase {
	private static final long serialVersionUID = 1L;
	final ProtectWorkbookDialog2 owner;

	public ToggleSelectList(ProtectWorkbookDialog2 owner, int w, int h) {
		super(w, h);
		this.owner = owner;
	}

	@Override
	public void processMouseEvent(MouseEvent me) {
		super.processMouseEvent(me);
		if (me.getID() == MouseEvent.MOUSE_PRESSED
				&& SwingUtilities.isLeftMouseButton(me)) {
			int index = super.getSelectedIndex();
			if (index == 0 && super.isSelected(0)) {
				super.setSelected(true, 1);
			}
			
			if (index == 1 && !super.isSelected(1)) {
				super.setSelected(false, 0);
			}
		}
	}

	@Override
	public void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
		// Only key presses on an enabled list apply the rule.
		if (e.getID() == KeyEvent.KEY_PRESSED && isEnabled()) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_SPACE:
				int index = super.getSelectedIndex();
				if (index == 0 && super.isSelected(0)) {
					super.setSelected(true, 1);
				}
				if (index == 1 && !super.isSelected(1)) {
					super.setSelected(false, 0);
				}
				break;
			}
		}
	}
}
