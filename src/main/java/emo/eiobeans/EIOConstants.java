package emo.eiobeans;

import java.awt.Font;

import emo.ebeans.UIConstants;

/**
 * Constants shared by the form controls of this package.
 */
public final class EIOConstants {

	/**
	 * Default font of a form control (the group box title, the list box items): the kit's
	 * font once it is set up, else a plain 12 point dialog font.
	 */
	public static final Font FONT = UIConstants.FONT != null ? UIConstants.FONT
			: new Font(Font.DIALOG, Font.PLAIN, 12);

	private EIOConstants() {
	}
}
