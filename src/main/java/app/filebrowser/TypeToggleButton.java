/*
 * A borderless, transparent toggle button with no focus outline, used for the file-type choices in
 * OpenFileDialog and painted by ToggleButtonPainter; getBorder always returns null, so no border
 * is drawn around it.
 */
package app.filebrowser;

import emo.ebeans.EToggleButton;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.border.Border;

class TypeToggleButton extends EToggleButton {
	final OpenFileDialog owner;
	public TypeToggleButton(OpenFileDialog dialog, String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		this.owner = dialog;
		setFocusFlag(true);
		setFocusPainted(false);// 不显示获得焦点的边框
		setOpaque(false);
		this.setUI(new ToggleButtonPainter(this, null));
		setFont(AppStyles.toggleFont);
		setForeground(Color.black);
	}
	@Override
	public Border getBorder() {
		return null;
	}

}
