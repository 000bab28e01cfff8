/*
 * Runnable that refreshes a shape view: if the view is non-null it must be an OleHost, whose view
 * bounds are updated before all its shapes are refreshed.
 */
package app.ui.refresh;

import app.shape.ole.OleHost;

import emo.interfaces.graphics.ShapeView;

class RefreshTask implements Runnable {

    final ZoomController owner ;

    private final ShapeView view;

    RefreshTask(ZoomController zoomController, ShapeView view) {
        this.owner = zoomController;
        this.view = view;
    }

    @Override
    public void run() {
        if (view != null) {
            ((OleHost) view).updateViewBounds();
            ((OleHost) view).refreshAllShapes();
        }
    }
}
