/*
 * Drains the pending icon queue on a background thread, preparing an empty ARGB image for each
 * icon and handing the page drawing to the event thread through ThumbnailRenderTask.
 */
package app.editor.input;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class ThumbnailLoaderThread extends Thread {
	/**
	 * Read under the ThumbnailLoaderThread.class lock; it must be assigned before the thread
	 * starts.
	 */
	ArrayList pendingIcons;
	final MenuItemFactory view;

	public ThumbnailLoaderThread(MenuItemFactory view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		while (true) {
			LazyPageIcon img = null;

			synchronized (ThumbnailLoaderThread.class) {
				int last = pendingIcons.size();
				// The loop ends on an empty queue, or when the dequeued icon's page has no owner
				// view; that icon stays unrendered.
				if (last == 0)
					break;
				img = (LazyPageIcon) pendingIcons.get(0);
				pendingIcons.remove(0);
				if (img.page.getOwnerView() == null)
					break;
			}
			// An icon whose component is gone or detached has loading cleared, so a later paint
			// can queue it again.
			if (img.component == null || img.component.getParent() == null) {
				img.loading = false;
				continue;
			}
			final Image image = new BufferedImage(MenuItemFactory.itemWidth, MenuItemFactory.itemHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics graphics = image.getGraphics();

			graphics.setClip(0, 0, MenuItemFactory.itemWidth, MenuItemFactory.itemHeight);

			SwingUtilities.invokeLater(new ThumbnailRenderTask(this, img, graphics, image));
		}

		// Clears the factory's worker reference whichever way the loop ended.
		view.worker = null;
	}
}
