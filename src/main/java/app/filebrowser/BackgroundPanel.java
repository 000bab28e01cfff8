/*
 * Paints one image scaled to the panel's width and to its height, but never to less than a
 * DPI-adjusted 768 pixels tall. On a shorter panel the bottom of the image is therefore cut off
 * rather than squashed.
 */
package app.filebrowser;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Graphics;
import java.awt.Image;

class BackgroundPanel extends EPanel {
	Image image;
	final NewFilePanel owner;

	public BackgroundPanel(NewFilePanel paramNewFilePanel, Image paramImage) {
		owner = paramNewFilePanel;
		image = paramImage;
	}

	public void paintComponent(Graphics paramGraphics) {
		int i = getHeight() < UIConstants.DPIAdjust(768) ? UIConstants.DPIAdjust(768) : getHeight();
		paramGraphics.drawImage(image, 0, 0, getWidth(), i, this);
	}
}
