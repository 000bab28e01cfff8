/*
 * A borderless, non-opaque toggle button whose painting is done by CellStyle. It filters mouse
 * events before passing them to the standard toggle handling. The pressed flag tracks whether the
 * pointer is over the button: it is set on a qualifying enter, cleared on exit, and clears armed
 * and repaints only when it changes.
 */
package app.align;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EDialog;
import emo.ebeans.EShortcut;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class ToolToggleButton extends EToggleButton {
    protected Object pressedEffect[];
    protected boolean pressed;
    protected boolean lockedState;
    boolean hasBorder;
    int stateCode;
    protected EButtonGroup buttonGroup;
    short groupIndex;
    protected boolean armed;

	public ToolToggleButton(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
	}

	@Override
	public void updateUI() {
		// A new CellStyle bound to this button is installed on every UI update. Non-opacity leaves
		// background painting to CellStyle.
		setUI(new CellStyle(this));
		setOpaque(false);
		setFont(UIConstants.FONT);
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		// Events already taken by shortcut handling stop here and never reach the superclass.
		if(EShortcut.isConsumed(this, e, 1)){
			return;
		}
		int eid = e.getID();
		if(eid == MouseEvent.MOUSE_PRESSED){
			// Alt-presses are ignored unless the button sits in an EDialog
			if((e.getModifiers() & InputEvent.ALT_MASK) != 0){
				if(!(SwingUtilities.getWindowAncestor(this) instanceof EDialog)){
					return;
				}
			}
		}else if(eid == MouseEvent.MOUSE_EXITED || (eid == MouseEvent.MOUSE_ENTERED && (e.getModifiers() == 0 || model.isPressed()))){
			boolean b = eid == MouseEvent.MOUSE_ENTERED;
			if(b != pressed){
				pressed = b;
				armed = false;
				repaint();
			}
		}
		// Every event that is not filtered out above still reaches the standard handling.
		super.processMouseEvent(e);
	}

	@Override
	public Border getBorder() {
		// Always null, so no border is ever drawn around the button.
		return null;
	}
}
