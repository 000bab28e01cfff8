/*
 * Refreshes the viewport's current and next canvas rulers from its canvas-size model, skipping any
 * that are missing or hidden; nothing happens when the host has no document.
 */
package app.slide.view;

import app.imagecache.DocumentModel;
import app.ruler.RulerComponent;
import app.ruler.RulerModel;

class RepaintRunnable implements Runnable {
    final SlideView host;

    RepaintRunnable(SlideView docPanel) {
        this.host = docPanel;
    }

    @Override
    public void run() {
        DocumentModel doc = this.host.getModel3();
        if (doc != null) {
            RulerComponent hRuler = doc.getViewport().getCurrentCanvas();
            RulerComponent vRuler = doc.getViewport().getNextCanvas();
            RulerModel model = doc.getViewport().getCanvasSize();
            if ((hRuler != null) && (hRuler.isVisible())) {
                hRuler.updateModel(model);
            }
            if ((vRuler != null) && (vRuler.isVisible())) {
                vRuler.updateModel(model);
            }
        }
    }
}
