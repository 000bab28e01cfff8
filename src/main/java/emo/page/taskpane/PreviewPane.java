/*
 * Shows a thumbnail of a SheetModel rendered through a BinderImpl, and repaints the attached list
 * on every pane event from the document model. The first paint renders the model into an image
 * that is kept. Later paints only scale that image into the component, and while disabled they use
 * a half-transparent copy that is also kept. dispose detaches the pane from its parent and
 * releases the images and references.
 */
package emo.page.taskpane;

import emo.commonkit.image.ImageUtils;
import emo.ebeans.taskpane.ETPList;

import app.docprops.TemplateThumbnail;
import app.imagecache.DocumentModel;
import app.presentation.model.event.AnimationPaneListener;
import app.slide.page.binder.BinderImpl;
import app.slide.layout.SheetModel;
import app.view.layout.event.DropEvent;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;


public final class PreviewPane extends JComponent implements AnimationPaneListener {

	public BinderImpl renderer;
	private SheetModel style;
	private int maxWidth;
	private int maxHeight;
	private ETPList list;
	private BufferedImage renderedImage;
	private BufferedImage disabledImage;

	/**
	 * Registers with the document model as its pane listener; the setSize call here only records
	 * the maximum draw size.
	 */
	public PreviewPane(ETPList list, BinderImpl renderer, SheetModel style, DocumentModel model, int maxWidth, int maxHeight) {
		this.setLayout(null);
		this.setSize(maxWidth, maxHeight);

		this.renderer = renderer;
		this.style = style;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.list = list;

		model.addPaneListener(this);
	}

	@Override
	public void paint(Graphics g) {
		this.setBackground(Color.LIGHT_GRAY);
		super.paint(g);
		// The render size is the large thumbnail size plus 2 each way, independent of the
		// component size, and the image is kept until dispose, so later changes to the style are
		// not re-rendered.
		if (renderedImage == null) {
			int w = TemplateThumbnail.largeWidth + 2;
			int h = TemplateThumbnail.largeHeight + 2;
			renderedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = (Graphics2D) renderedImage.getGraphics();
			renderer.setContentObject(style);
			renderer.setContentSize(w, h);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			renderer.paint(g2, 0, 0, renderedImage.getWidth(), renderedImage.getHeight(), 0, -1, 1f, 1f, false, 1, false);
			g2.dispose();
			g2 = null;
		}
		if (!isEnabled()) {
			// If the faded copy cannot be made, a disabled pane paints only its background.
			if (disabledImage == null) {
				disabledImage = ImageUtils.applyAlpha(ImageUtils.adjustImage(renderedImage, null, 0, 0, 0, 0, 1, 0, 1, null, 0), 0.5f);
			}
			if (disabledImage == null) {
				return;
			}
		}

		Graphics2D g2 = (Graphics2D) g;
		RenderingHints oldHints = g2.getRenderingHints();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		int w = getWidth();
		int h = getHeight();
		// Draws at the component size capped by the limits; for example, a 300 by 200 component
		// with limits 240 by 180 draws at 240 by 180. The old hints are restored afterwards.
		g2.drawImage(isEnabled() ? renderedImage : disabledImage, 0, 0, (w < maxWidth ? w : maxWidth), (h < maxHeight ? h : maxHeight), null);
		g2.setRenderingHints(oldHints);
	}

	/**
	 * Overrides Component.setSize without calling super, so it changes only the draw limits and
	 * never the component's bounds.
	 */
	@Override
	public void setSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public void onSelectionChanged(DropEvent e) {
		if (list != null) {
			list.repaint();
		}
	}

	public void onItemChanged(DropEvent e) {
		if (list != null) {
			list.repaint();
		}
	}

	public void onStateChanged(DropEvent e) {
		if (list != null) {
			list.repaint();
		}
	}

	@Override
	public void onDrop(DropEvent e) {
		if (list != null) {
			list.repaint();
		}
	}

	public void dispose() {
		style = null;
		list = null;
		Container parent = getParent();
		if (parent != null) {
			parent.remove(this);
		}
		renderer = null;
		if (renderedImage != null) {
			renderedImage.flush();
		}
		renderedImage = null;
		if (disabledImage != null) {
			disabledImage.flush();
		}
		disabledImage = null;
	}

}
