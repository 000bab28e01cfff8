/*
 * Borderless, transparent toggle button with no focus painting, drawn by RibbonToggleButtonUI; it
 * keeps the AppContext2 as target, and that UI reads the theme index from it.
 */
package app.template.ui;

import emo.ebeans.EDialog;
import emo.ebeans.EToggleButton;
import emo.system.AppContext2;

import app.filebrowser.AppStyles;

import javax.swing.Icon;
import javax.swing.border.Border;

public class RibbonToggleButton extends EToggleButton {

	int iconFlag = 0;	
	AppContext2 target;
    final CloudDocHomePanel parent;

	public RibbonToggleButton(CloudDocHomePanel ribbon, String text,
                              Icon icon,boolean selected, EDialog eDialog, AppContext2 source)
	{
		super(text,icon,selected);
        this.parent = ribbon;
		target = source;
			this.setFocusFlag(true);
			this.setFocusPainted(false);
			this.setOpaque(false);
			// 1 tells the UI the button has an icon, 0 that it has none.
			this.iconFlag = getIcon() == null ? 0 : 1;
			this.setUI(new RibbonToggleButtonUI(this, eDialog, iconFlag));
			setForeground(AppStyles.foregroundColor);
	}
	
	@Override
	public Border getBorder()
	{
		return null;
	}

	
}
