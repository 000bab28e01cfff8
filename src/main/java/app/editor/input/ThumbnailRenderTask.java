/*
 * Runs on the event thread to paint one page into a prepared image. It builds a StyleItem page
 * view at display mode 2 with zero page spacing, sized 16 pixels wider than the thumbnail, and
 * paints it from the origin. It then installs the image on the icon and repaints the icon's
 * component if that component is still attached. Afterwards it releases the icon's references and
 * disposes the temporary page view.
 */
package app.editor.input;

import java.awt.Graphics;
import java.awt.Image;

import app.text.layout3.TextFrame;
import app.comment.StyleItem;

class ThumbnailRenderTask implements Runnable {
	final ThumbnailLoaderThread owner;
	private final LazyPageIcon icon;
	private final Graphics graphics;
	private final Image image;

	ThumbnailRenderTask(ThumbnailLoaderThread owner, LazyPageIcon icon, Graphics graphics, Image image) { 
		this.owner = owner;
		this.icon = icon;
		this.graphics = graphics; 
		this.image = image;
	}

	@Override
	public void run() {

		StyleItem textPage = new StyleItem(owner.view.app, icon.page, icon.pageNumber, false);
		((TextFrame) textPage.getPageView().getRootLayout().getFrame()).setDisplayMode((short) 2);
		((TextFrame) textPage.getPageView().getRootLayout().getFrame()).setPageSpacing((short) 0);
		textPage.setBounds(0, 0, MenuItemFactory.itemWidth + 16, MenuItemFactory.itemHeight);
		textPage.scrollTo(0, 0);
		textPage.paint(graphics);	
		// The image is set after painting, so LazyPageIcon.paintIcon draws it from here on instead
		// of queuing again.
		icon.setImage(image);

		if (icon.component != null && icon.component.getParent() != null)
			icon.component.repaint();
		
		icon.releaseResources();
		textPage.dispose();
	}
}
