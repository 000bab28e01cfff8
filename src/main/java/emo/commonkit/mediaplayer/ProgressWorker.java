/*
 * Polls the FrameListener's engine every 100 ms while its running flag is set, moving the progress
 * bar and the elapsed-time label. It ends playback once progress reaches 1, clearing running
 * before calling onPlaybackEnded so that the loop stops.
 */
package emo.commonkit.mediaplayer;

import java.util.List;

import javax.swing.SwingWorker;

class ProgressWorker extends SwingWorker {

	final ProgressThread progressThread;
	
	ProgressWorker(ProgressThread pt) {
		this.progressThread = pt;
	}

	@Override
	protected String doInBackground() throws Exception {

		while (this.progressThread.controlPanel.running) {

			long total = this.progressThread.controlPanel.engine.getTotalTime();
			long time = this.progressThread.controlPanel.engine.getCurrentTime();

			float progress = 0;
			if (total != 0) {
				// Progress is the fraction played. For example, 30000 of 120000 gives 0.25, and
				// the label is formatted from 30 whole seconds. With a total of 0, progress stays
				// 0 and the label is left as it was.
				progress = time / (float) total;
				this.progressThread.controlPanel.timeLabel
						.setText(this.progressThread.controlPanel
								.formatTime((int) (time / 1000)));
				this.progressThread.controlPanel.timeLabel.repaint();
			}
			
			this.progressThread.controlPanel.progressBar.setProgress(progress);
			this.progressThread.controlPanel.progressBar.repaint();

			// Skipped while the user is seeking, so dragging to the end does not end playback.
			if (progress == 1 && !this.progressThread.controlPanel.userSeeking) {
				this.progressThread.controlPanel.running = false;
				this.progressThread.controlPanel.onPlaybackEnded();
			}

			// sleep 100ms
			Thread.sleep(100);
		}

		return null;
	}

	@Override
	protected void process(List chunks) {
		for (Integer intg : (List<Integer>) chunks) {
			int i = intg.intValue();

			FrameListener frameListener = this.progressThread.controlPanel;

			frameListener.progressBar.setProgress(i);
			frameListener.progressBar.repaint();
		}
	}

};
