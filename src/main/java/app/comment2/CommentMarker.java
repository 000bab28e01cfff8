/*
 * Shows one square list cell with either a scaled thumbnail or a placeholder banner, and a rounded
 * highlight when selected. The constructor scales the supplied image to the list image size and
 * registers the marker as its own mouse and key listener. A click selects the marker through
 * CommentManager, passes the selection to the owning dialog's action 0, and queues a task that
 * returns focus to the dialog's canvas editor. Delete or Backspace swaps the picture back to the
 * banner.
 */
package app.comment2;

import emo.ebeans.ELabel;

import emo.commonkit.image.ImageScaler;

import app.jalsalio.style.JalsaLioTextBuilder;

import ui.layout.metrics.s.ListMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class CommentMarker extends ELabel implements MouseListener, KeyListener {
	/**
	 * False means thumbnailImage holds the banner, which is painted at the smaller placeholder
	 * bounds and makes clicks inside it trigger action 7.
	 */
	boolean hasImage;
	Image thumbnailImage;
	JalsaLioTextDialog gallery;
	boolean selected = false;
	/**
	 * Position of this marker's entry in the dialog's items list; callers must keep it current
	 * through setIndex when entries move.
	 */
	int index;

	public CommentMarker(JalsaLioTextDialog image_dialog,
			BufferedImage imageThumbnail, int indx) {
		hasImage = imageThumbnail != null;
		gallery = image_dialog;
		thumbnailImage = imageThumbnail != null ? ImageScaler.scaleImage(
				imageThumbnail, ListMetrics.imageSize,
				ListMetrics.imageSize) : JalsaLioTextBuilder.banner;
		index = indx;
		setupComponent();
	}

	/**
	 * Changes only the colour paintComponent uses; CommentManager's selection is untouched.
	 */
	public void setSelected(boolean b) {
		selected = b;
		repaint();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int i) {
		index = i;
	}

	private void setupComponent() {
		// Setting both preferred and current size means getBounds already reports a full cell
		// before any layout pass.
		setPreferredSize(new Dimension(ListMetrics.cellSize, ListMetrics.cellSize));
		setSize(ListMetrics.cellSize, ListMetrics.cellSize);
		setOpaque(true);
		addMouseListener(this);
		addKeyListener(this);
	}

	/**
	 * mouseClicked dereferences gallery, so a released marker must not receive clicks.
	 */
	public void release() {
		gallery = null;
		thumbnailImage = null;
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		Color paintColor = null;

		// Selected cells get the orange fill and others white; the image well is then filled gray,
		// so a smaller placeholder sits on a gray frame.
		paintColor = selected ? JalsaLioTextBuilder.orangeHighlight : Color.white;
		Color oldColor = g2.getColor();
		g2.setColor(paintColor);
		g2.drawRoundRect(0, 0, ListMetrics.cellSize, ListMetrics.cellSize, 8,
				8);
		g2.fillRoundRect(0, 0, ListMetrics.cellSize, ListMetrics.cellSize, 8,
				8);
		
		g2.setColor(JalsaLioTextBuilder.grayBorder);
		g2.fillRect(ListMetrics.imageOffset, ListMetrics.imageOffset, ListMetrics.imageSize, ListMetrics.imageSize);

		// A real thumbnail fills the imageOffset/imageSize well it was scaled to, while the banner
		// uses the placeholder offset and size.
		if (!hasImage) {
			g2.drawImage(thumbnailImage, ListMetrics.placeholderOffset,
					ListMetrics.placeholderOffset, ListMetrics.placeholderSize, ListMetrics.placeholderSize, this);
		} else
			g2.drawImage(thumbnailImage, ListMetrics.imageOffset,
					ListMetrics.imageOffset, ListMetrics.imageSize,
					ListMetrics.imageSize, this);

		g2.setColor(oldColor);
	}

	public void mouseClicked(MouseEvent e) {
		Point p = e.getPoint();
		// Selection is updated first so action 0 receives the new CommentManager.selectedItems.
		CommentManager.selectMarker(gallery.canvasEditor, this);
		gallery.invokeWithArgs(0, CommentManager.selectedItems);

		// The click point is in this marker's coordinates, so it is tested directly against the
		// placeholder rectangle.
		if (!hasImage) {
			if (new Rectangle(ListMetrics.placeholderOffset,
					ListMetrics.placeholderOffset,
					ListMetrics.placeholderSize,
					ListMetrics.placeholderSize).contains(p)) {
				gallery.invokeWithArgs(7, gallery.items.get(index));
			}
		}
		repaint();
		// Focus moves only after the current event has finished dispatching.
		SwingUtilities.invokeLater(new ThumbnailFocusTask(this));
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	};

	public void mouseReleased(MouseEvent e) {
	};

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Only the picture shown here reverts to the banner; the dialog's items list is not changed.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_DELETE
				|| e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			hasImage = false;
			thumbnailImage = JalsaLioTextBuilder.banner;
			repaint();
		}
	}

}
