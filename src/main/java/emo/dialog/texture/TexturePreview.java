/*
 * Draws a selectable preview cell: a window-coloured background, a highlight drawn through UI2019
 * when the cell is selected, and the image centred in the cell. When disabled, the cell is filled
 * with the component background and no image is drawn.
 */
package emo.dialog.texture;

import app.color.picker.FrameEdge;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

public class TexturePreview extends FrameEdge {
	private Image image;

	@Override
	public void setImage(Image image) {
		this.image = image;
		repaint();
	}
	
	public void setEnabled(boolean value){
		// Repaints only when the state actually changes.
		if(enabled!=value){
			this.enabled = value;
			repaint();
		}
	}

	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		g2.setColor(UIConstants.WINDOW_BACKCOLOR);
		g2.fill(new Rectangle(0, 0, size.width, size.height));

		if (enabled) {
			if (isSelected()) {
				UI2019 ui = UI2019.get(g, true);
				ui.dot(0, 0, size.width, size.height - 1, (int) UIConstants.DPIAdjust(6f), UIConstants.C2019_SELECTED);
				ui.rect(1f, 1f, size.width - 2, size.height - 3, UIConstants.DPIAdjust(6f), 0, Color.WHITE,0f);
			}
			if (image != null) {
				// Centring uses the height minus 3, so a 40×40 image in a 60×50 cell is drawn at
				// (10, 3).
				int y = (size.height - 3 - image.getHeight(this)) / 2;
				int x = (size.width - image.getWidth(this)) / 2;
				g2.drawImage(image, x, y, this);
			}
		} else {
			g2.setPaint(getBackground());
			g2.fill(new Rectangle(0, 0, size.width, size.height));
		}
	}
}
