/*
 * List model of a dialog's icons that skips null entries; a null array gives an empty list, and
 * asIcon casts an element back.
 */
package emo.file.ole;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;

class ImageListModel extends DefaultListModel {
	final ChangeIconDialog owner;

	public ImageListModel(final ChangeIconDialog dialog, ImageIcon[] arrIcon) {
		this.owner = dialog;
		if (arrIcon == null)
			return;
		for (int i = 0, max = arrIcon.length; i < max; i++) {
			if (arrIcon[i] == null)
				continue;
			addElement(arrIcon[i]);
		}
	}

	public ImageIcon asIcon(Object o) {
		return (ImageIcon) o;
	}
}
