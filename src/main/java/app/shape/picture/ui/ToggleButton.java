/*
 * Toggle button that installs a new ToggleButtonUI on each updateUI and carries two flags for it.
 * Active makes the UI draw an arrow before a bold label, and divider adds a light vertical line
 * before the label. The setters do not repaint.
 */
package app.shape.picture.ui;

import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;

import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class ToggleButton extends EToggleButton{
	
	private boolean active;
	private boolean divider;
	
	public ToggleButton() {
		super();
	}
	
	public ToggleButton(Icon icon, String tip) {
		super(icon, tip);
	}
	
	public ToggleButton(String text, Icon icon, boolean flat) {
		super(text, icon, flat);
    }

	@Override
	public void updateUI() {
        setUI(new ToggleButtonUI());
        setOpaque(false);
               setFont(UIConstants.FONT);
    }

    /**
     * Returning false means no key binding is ever handled by this button.
     */
    @Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        return false;
    }
	
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean getActive() {
		return active;
	}
	
	public void setDivider(boolean divider) {
		this.divider = divider;
	}
	
	public boolean getDivider() {
		return divider;
	}

}
