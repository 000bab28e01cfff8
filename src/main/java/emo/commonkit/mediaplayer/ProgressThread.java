/*
 * Creates a ProgressWorker for its FrameListener and starts it with execute. The polling then runs
 * on the worker's background thread, so this thread ends right away.
 */
package emo.commonkit.mediaplayer;

class ProgressThread extends Thread {
	final FrameListener controlPanel;

	ProgressThread(FrameListener panel) {
		this.controlPanel = panel;
	}

	@Override
	public void run() {

		try {
			ProgressWorker pw = new ProgressWorker(this);
			pw.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
};
