/*
 * Texture chooser button that tracks a selected dash-pattern index: selections from its panel
 * update the index, redraw a black dash preview and forward the action, while setIndex accepts
 * only 0 to 7.
 */
package app.align;

import app.color.picker.NavigableItem;

import emo.dialog.texture.TextureChooser;
import emo.dialog.texture.TexturePaintFactory;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

public class TexturePatternButton extends TextureChooser {

	private NavigableItem pattern;

	private int index;

	public TexturePatternButton() {
		super(IconFactory.createTextureIcons());
		// The chooser panel must be a NavigableItem, and it starts by selecting index 0, the
		// field's default.
		pattern = (NavigableItem) super.getChooserPanel();

		pattern.select(index);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		index = pattern.getSelectedIndex();
		preview.setImage(createPreviewImage());
		notifyAction(e);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int newIndex) {
		// out-of-range values mean no pattern
		if (newIndex < 0 || newIndex > 7) {
			newIndex = -1;
		}

		// A value of 9, for example, becomes -1, and the selection is pushed to the panel only
		// when the index changes.
		if (index != newIndex) {
			index = newIndex;
			pattern.select(index);
		}
	}

	@Override
	protected Image createPreviewImage() {
		BufferedImage image = null;
		if (preview.isPreviewEnabled()) {
			image = TexturePaintFactory.dashImage(index, Color.black, false);
		} else {
			image = TexturePaintFactory.dashImage(index, Color.black, false);
		}
		return image;
	}

}
