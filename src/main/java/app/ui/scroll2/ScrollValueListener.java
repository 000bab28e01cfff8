/*
 * ScrollPaneUI registers this listener in three modes. Mode 0, on the horizontal bar model, copies
 * its value into the view x. Mode 1, on the vertical model, moves the view y through
 * updateVerticalPosition. Mode 2, on the viewport, resynchronizes the bars. After a bar move the
 * shape view's bounds are updated and all shapes are refreshed.
 */
package app.ui.scroll2;

import app.doc.util.TextEditor;
import app.barcode.OleObjectEditor;
import app.barcode.ShapeEditor;
import g.a9.a.menu.ScrollViewport;

import java.awt.Component;
import java.awt.Point;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ScrollValueListener implements ChangeListener {

    final ScrollPaneUI ui;

    /**
     * -1 makes stateChanged do nothing; the constructor always overwrites it.
     */
    int mode = -1;

    public ScrollValueListener(ScrollPaneUI ui, int mode) {
        this.ui = ui;
        this.mode = mode;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (mode == -1) {
            return;
        }
        if (mode == 0) {
            ScrollViewport vp = ui.scrollPane.getViewport();
            if (vp != null) {

                // The source must be a BoundedRangeModel, as it is on a bar model.
                BoundedRangeModel brm = (BoundedRangeModel) e.getSource();
                Point viewPosition = vp.getViewLocation();
                viewPosition.x = brm.getValue();
                vp.setViewPosition(viewPosition);
            }

            Component hotView = ui.getViewComponent();
            if (hotView != null) {
                ShapeEditor se = (ShapeEditor) ((TextEditor) hotView).getShapeEditor();
                OleObjectEditor eo = (OleObjectEditor) se.getView();
                eo.updateViewBounds();
                eo.refreshAllShapes();
            }
        } else if (mode == 1) {
            ui.updateVerticalPosition(e);

            Component hotView = ui.getViewComponent();
            if (hotView != null) {
                ShapeEditor se = (ShapeEditor) ((TextEditor) hotView).getShapeEditor();
                OleObjectEditor eo = (OleObjectEditor) se.getView();
                eo.updateViewBounds();
                eo.refreshAllShapes();
            }
		} else if (mode == 2) {
			ui.syncScrollBars();
		}
	}
}
