/*
 * A TimerTask that runs on the timer thread. While the SnapGuide singleton exists and is active,
 * it passes a DeferredRefreshRunnable to SwingUtilities.invokeLater, so the repaint happens on the
 * Swing event thread.
 */
package app.shape.edit;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class SnapTimerTask extends TimerTask {
	
	final SnapGuide refresher;
	protected SnapTimerTask(SnapGuide refresher) {
		this.refresher = refresher;
	}

	@Override
	public void run() {
		SnapGuide snap = SnapGuide.getInstance();
		if(snap != null && snap.active)
		{
			SwingUtilities.invokeLater(new DeferredRefreshRunnable(this));
		}
	}
}
