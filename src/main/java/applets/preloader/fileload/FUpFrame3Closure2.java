/*
 * Timer action that shows overall progress as the percentage of overUploadCount out of totalCount,
 * and moves the current row's bar to FUpload.rate. It stops the timer once the bar reaches
 * FUpload.toalSize or the pass has finished.
 */
package applets.preloader.fileload;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FUpFrame3Closure2 extends AbstractAction {
    private final FUpFrame3 owner;
    FUpFrame3Closure2(FUpFrame3 owner) { this.owner = owner; }
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Example: 3 of 4 files done gives 75. A totalCount of 0 yields NaN or infinity, which the
        // int cast turns into 0 or Integer.MAX_VALUE.
        int count = (int) (((double) owner.overUploadCount / (double) owner.totalCount) * 100);
        owner.progressbar.setValue(count);
        // While FUpload.toalSize is 0, only the overall bar is updated and the timer keeps
        // running.
        if (FUpload.toalSize == 0) {
            return;
        }
        if (owner.currentJpr.getValue() < FUpload.toalSize) {
            owner.currentJpr.setValue(FUpload.rate);
            System.out.println("当前的进度---------------------------------:" + FUpload.rate);
            if (owner.isDownFinish) {
                owner.timer.stop();
            }
        } else {
            owner.currentJpr.setValue(owner.currentJpr.getMaximum());
            owner.timer.stop();
        }
    }
}
