/*
 * Runnable that captures an image, two rendering flags, a set of solid objects and a bounding
 * rectangle, and hands them to a MagnifierPanel. The work is done only when run is called, so the
 * caller decides on which thread and at what time the panel receives the update.
 */
package app.transition;

import app.player.ui.MagnifierPanel;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

class TransitionStarter implements Runnable {
    final PageRenderer view;
    private final MagnifierPanel drawer;
    private final BufferedImage image;
    private final boolean highQuality;
    private final boolean transparent;
    private final ISolidObject[] objects;
    private final Rectangle bounds;

    TransitionStarter(PageRenderer view, MagnifierPanel drawer, BufferedImage image, boolean highQuality, boolean transparent, ISolidObject[] objects, Rectangle bounds) {
        this.view = view;
        this.drawer = drawer;
        this.image = image;
        this.highQuality = highQuality;
        this.transparent = transparent;
        this.objects = objects;
        this.bounds = bounds;
    }

    @Override
    public void run() {
        // All captured values are passed through in constructor order, with nothing changed
        // between construction and this call.
        drawer.updateImage(this.image, this.highQuality, this.transparent, this.objects, this.bounds);
    }
}
