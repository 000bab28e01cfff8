/*
 * Copies the shared FUpload.rate into the owner's current progress bar while the bar is below
 * FUpload.toalSize; once it reaches that total, the bar is filled and owner.timer stops.
 */
package applets.preloader.fileload;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FUpFrame2Closure2 extends AbstractAction {
    private final FUpFrame2 owner;
    FUpFrame2Closure2(FUpFrame2 owner) { this.owner = owner; }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (owner.currentJpr.getValue() < FUpload.toalSize) {
            owner.currentJpr.setValue(FUpload.rate);
        } else {
            owner.currentJpr.setValue(owner.currentJpr.getMaximum());
            owner.timer.stop();
        }
    }
}
