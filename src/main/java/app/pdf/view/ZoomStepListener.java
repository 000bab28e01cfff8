/*
 * Acts on a tick of PageView's shared timer by applying the accumulated zoomStep once. It moves
 * the current zoom up or down by that step, clamped to ZoomController's limits, and applies it
 * through the owner. It then stops and clears the timer so the next wheel zoom starts fresh, and
 * updates the navigator.
 */
package app.pdf.view;

import app.zoom.ZoomController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomStepListener implements ActionListener {
        
        private PageView view;
        private boolean forward;
        final PageView owner;

    public ZoomStepListener(PageView owner, PageView view, boolean forward) {
        this.owner = owner;
        this.view = view;
        this.forward = forward;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == PageView.animationTimer) {
            float newZoomLevel;
            float oldZoom = view.getZoom();
            if (forward) {
                // For example, zoom 1.0 with a zoomStep of 0.3 going forward gives 1.3, unless
                // that exceeds maxZoom.
                newZoomLevel = oldZoom + PageView.zoomStep > ZoomController.maxZoom ? ZoomController.maxZoom : oldZoom + PageView.zoomStep;
            } else {
                newZoomLevel = oldZoom - PageView.zoomStep < ZoomController.minZoom ? ZoomController.minZoom : oldZoom - PageView.zoomStep;
            }
            owner.applyZoom(newZoomLevel);
            view = null;
            PageView.animationTimer.stop();
            PageView.animationTimer = null;
            owner.stopNavigation();
        }
    }
}
