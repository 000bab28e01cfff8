/*
 * Polls the owning PlayerPanel's video player every 100 ms on the SwingWorker's background thread,
 * setting the progress bar to position over duration (5000 of 10000 gives 0.5) and repainting it.
 * The loop ends once the panel's videoPlayer is null. When progress is exactly 1 or -1 and the
 * media item is not auto-start, the panel is marked inactive and its display is reset.
 */
package emo.commonkit.mediaplayer;

import java.util.Iterator;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * 对进度条进行更新
 * @see javax.swing.SwingWorker
 */
class ProgressWorker2 extends SwingWorker {

    final ProgressThread2 owner;

    ProgressWorker2(ProgressThread2 owner) {
        this.owner = owner;
    }

    protected String doInBackground() throws Exception {
        while (owner.owner.videoPlayer != null) {
            long length = owner.owner.videoPlayer.getDuration();
            // Update the progress bar
            float progress = owner.owner.videoPlayer.getPosition() / (float) length;
            owner.owner.progressBar.setProgress(progress);
            owner.owner.progressBar.repaint();
            if ((progress == 1f || progress == -1f)
                    && owner.owner.mediaItem != null && !owner.owner.mediaItem.isAutoStart()) {
                owner.owner.active = false;
                owner.owner.resetDisplay();
            }
            Thread.sleep(100);
        }
        return null;
    }

    protected void process(List list) {
        for (Iterator i = list.iterator(); i.hasNext();) {
            int j = ((Integer) i.next()).intValue();
            owner.owner.progressBar.setProgress(j);
            owner.owner.progressBar.repaint();
        }
    }

}
