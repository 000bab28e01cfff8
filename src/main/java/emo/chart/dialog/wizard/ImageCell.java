package emo.chart.dialog.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * One swatch of a texture row: its image drawn two pixels in from the edge, with a frame around it
 * while it is highlighted.
 */
public class ImageCell extends JComponent {

	/** The gap between the edge of the cell and its image. */
	private static final int INSET = 2;

	private Image image;
	private boolean highlighted;

	public ImageCell(Image image) {
		this.image = image;
		setOpaque(false);
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	/** The size of the image area, inside the inset. */
	public Dimension getCellSize() {
		if (image == null) {
			return new Dimension(Math.max(0, getWidth() - 2 * INSET - 1), Math.max(0, getHeight() - 2 * INSET - 1));
		}
		return new Dimension(image.getWidth(null), image.getHeight(null));
	}

	@Override
	public Dimension getPreferredSize() {
		if (image == null) {
			return super.getPreferredSize();
		}
		Dimension size = getCellSize();
		return new Dimension(size.width + 2 * INSET + 1, size.height + 2 * INSET + 1);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (image != null) {
			g.drawImage(image, INSET, INSET, null);
		}
		if (highlighted) {
			Dimension size = getCellSize();
			g.setColor(Color.black);
			g.drawRect(INSET - 1, INSET - 1, size.width + 1, size.height + 1);
		}
	}

	/** Drops the image, once the cell is no longer shown. */
	public void release() {
		image = null;
	}
}
