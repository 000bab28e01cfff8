/*
 * Defers rendering a page thumbnail until the icon is first painted. A paint with no image queues
 * the icon with its MenuItemFactory, and later paints draw the image once it is set.
 * ThumbnailLoaderThread and ThumbnailRenderTask read and reset the package fields, fill the image
 * and then call releaseResources.
 */
package app.editor.input;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

import app.doc.model.DocumentModel;

class LazyPageIcon extends ImageIcon {
	final MenuItemFactory loader;

	Component component;

	DocumentModel page;

	int pageNumber;

	boolean loading;

	public LazyPageIcon(MenuItemFactory loader, DocumentModel page, int pageNumber) {
		this.loader = loader;
		this.pageNumber = pageNumber;
		this.loading = false;
		this.page = page;
	}  

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Image i = getImage();

		if (i != null) {
			if (getImageObserver() == null)
				g.drawImage(i, x, y, c);
			else
				g.drawImage(i, x, y, getImageObserver());
		} else if (!loading) { 
			this.component = c;
	        loading = true; 
			loader.enqueue(this); 
		}  
	} 

	public void releaseResources() {
		component = null;
		page = null;
	}  

	@Override
	public int getIconWidth() {
		return MenuItemFactory.itemWidth;
	}

	@Override
	public int getIconHeight() {
		return MenuItemFactory.itemHeight;
	}
}
