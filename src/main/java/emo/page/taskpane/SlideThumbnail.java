/*
 * Renders one slide layout as a fixed-size thumbnail: the first paint draws the slide through a
 * renderer shared with other thumbnails into an offscreen image, later paints reuse it, and a
 * version change while the slide state is 0 to 3 discards the cache. When disabled it paints a
 * lazily built greyed, half-transparent copy instead. release drops the slide, renderer and
 * images.
 */
package emo.page.taskpane;

import app.slide.layout.SheetModel;
import app.slide.page.binder.BinderImpl;
import emo.commonkit.image.ImageUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class SlideThumbnail extends JComponent {
    private BufferedImage image;
    private BufferedImage grayImage;
    private BinderImpl renderer;
    private SheetModel slide;
    private int width;
    private int height;
    /**
     * Last slide version drawn; starts at 0, so a slide already past version 0 is redrawn once on
     * its first comparison.
     */
    private int lastVersion;

    public SlideThumbnail(BinderImpl slideRenderer, SheetModel slide, int width, int height) {
        setLayout(null);
        this.renderer = slideRenderer;
        this.slide = slide;
        this.width = width;
        this.height = height;
    }

    @Override
    public void paint(Graphics g) {
        setBackground(isEnabled() ? Color.black : Color.LIGHT_GRAY);

        super.paint(g);
        if (slide.getInfo() == null) {
            return;
        }
        int ver = slide.getInfo().getVersion();
        int state = slide.getInfo().getState();
        // Cached images are dropped only when the version moved and the state is 0 to 3; otherwise
        // the old image is kept even if stale.
        if (lastVersion != ver && state >= 0 && state < 4) {
            clearImages();
            lastVersion = ver;
        }
        if (image == null) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

            Graphics2D osGraphics = (Graphics2D)image.getGraphics();
            // The shared renderer is reconfigured for this slide and size before painting and
            // preview mode is switched back off afterwards, so other thumbnails and users of the
            // renderer start from a known state.
            renderer.setSize(width, height);
            renderer.setContentObject(slide);
            renderer.setPreview(true);
            osGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            osGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            osGraphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            renderer.paint(osGraphics, 0.0f, 0.0f, width, height, 0.0f, -1, 1.0f, 1.0f, false, ver, false);
            osGraphics.dispose();

            osGraphics = null;
            renderer.setPreview(false);
        }

        if (!isEnabled()) {
            if (grayImage == null) {
                // The grey copy is derived from the cached colour image and kept until the next
                // clearImages.
                BufferedImage transbaseImage = ImageUtils.adjustImage(image, null, 0.0, 0.0, 0.0, 0.0, 1, 0.0, 1.0, null, 0);
                grayImage = ImageUtils.applyAlpha(transbaseImage, 0.5f);
            }
            if (grayImage == null) {
                return;
            }
        }

        Graphics2D osGraphics = (Graphics2D)g;
        RenderingHints oldHints = osGraphics.getRenderingHints();
        osGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        int drawWidth = getWidth(), drawHeight = getHeight();
        // The image is never stretched: it is drawn at most at its own size, cropped to the
        // component when the component is smaller.
        osGraphics.drawImage(isEnabled() ? image : grayImage, 0, 0, (drawWidth < width) ? drawWidth : width,
                (drawHeight < height) ? drawHeight : height, null);

        osGraphics.setRenderingHints(oldHints);
    }

    private void clearImages() {
        if (image != null) {
            image.flush();
        }
        image = null;
        if (grayImage != null) {
            grayImage.flush();
        }
        grayImage = null;
    }

    public void release() {
        slide = null;
        renderer = null;
        clearImages();
    }
}
