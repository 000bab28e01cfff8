/*
 * Renders the first and last slides of a view into images sized to the panel's page bounds at its
 * current scale, storing them under the names held in the cache's signature entries 0 and 1. The
 * cache's state bits decide which of the two pages are drawn, and each bit is set before its page
 * is drawn. Images go into ImageCache with nativeCache, or are saved as PNG files in the cache
 * directory otherwise. Any exception ends the run silently.
 */
package app.doc.field;

import app.imagecache.DocumentModel;
import app.imagecache.ImageCache;
import app.imagecache.SlideUtils;
import app.slide.layout.PresentationSlide;
import app.slide.view.SlideView;

import emo.commonkit.image.ImageSaver;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

class ThumbnailTask implements Runnable {

    /**
     * The cache's state, nativeCache, thumbnails and directory are read and written directly
     * through package access.
     */
    final ThumbnailCache cache;
    private final DocumentModel view;

    ThumbnailTask(ThumbnailCache cache, DocumentModel view) {
        this.cache = cache;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            Object renderer = null;
            SlideView panel = view.getViewport().getViewPanel();
            double scale = panel.getViewScale();
            Rectangle coder2 = panel.getPageLayout().getBounds();
            int imageWidth  = coder2.width;
            int imageHeight = coder2.height;
            // An empty page size ends the task with no state bits changed.
            if (imageWidth == 0 || imageHeight == 0) return;
            if ((cache.state & 1) == 0)
                if ((renderer = view.getSlide(0)) != null) {
                    // Setting the bit before drawing makes a task started meanwhile skip this
                    // page; if rendering then throws, the bit stays set until prepareDialog clears
                    // it on a miss.
                    cache.state |= 1;
                    // Type 6 is BufferedImage.TYPE_4BYTE_ABGR, used with nativeCache, and 2 is
                    // TYPE_INT_ARGB.
                    BufferedImage target = new BufferedImage(imageWidth, imageHeight, cache.nativeCache ? 6 : 2);
                    SlideUtils.renderSlide((PresentationSlide) renderer, target, scale);
                    if (cache.nativeCache)
                        ImageCache.getInstance().putImageCached((String) cache.thumbnails.get(Integer.valueOf(0)), target, false, true, false);
                    else ImageSaver.saveToFileName(target, cache.directory + cache.thumbnails.get(Integer.valueOf(0)) + ".png");
                    target.flush();
                    renderer = null;
                }

            // The last slide is handled the same way under bit 1 and signature entry 1.
            if ((cache.state & 2) == 0)
                if ((renderer = view.getSlide(Math.max(view.getSlideCount(), view.getSlideCount()) - 1)) != null) {
                    cache.state |= 2;
                    BufferedImage target = new BufferedImage(imageWidth, imageHeight, cache.nativeCache ? 6 : 2);
                    SlideUtils.renderSlide((PresentationSlide)renderer, target, scale);
                    if (cache.nativeCache)
                        ImageCache.getInstance().putImageCached((String) cache.thumbnails.get(Integer.valueOf(1)), target, false, true, false);
                    else ImageSaver.saveToFileName(target, cache.directory + cache.thumbnails.get(Integer.valueOf(1)) + ".png");
                    target.flush();
                    renderer = null;
                }
        } catch (Exception e) {}
    }
}
