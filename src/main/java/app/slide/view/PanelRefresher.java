/*
 * Runnable that pushes the viewport's canvas-size model to the current and next ruler components
 * of the owner's document, skipping any ruler that is null or hidden; it does nothing when the
 * owner has no document.
 */
package app.slide.view;

import app.imagecache.DocumentModel;
import app.ruler.RulerComponent;
import app.ruler.RulerModel;

class PanelRefresher implements Runnable {
    final SheetPageView owner;

    PanelRefresher(SheetPageView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DocumentModel document = owner.getModel4();
        if (document != null) {

            RulerComponent ordinary = document.getViewport().getCurrentCanvas();
            RulerComponent horizontal = document.getViewport().getNextCanvas();
            // Both rulers receive the same model instance, read once per run.
            RulerModel model = document.getViewport().getCanvasSize();
            if (ordinary != null && ordinary.isVisible()) {
                ordinary.updateModel(model);
            }
            if (horizontal != null && horizontal.isVisible()) {
                horizontal.updateModel(model);
            }
        }
    }
}
