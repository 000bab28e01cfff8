/*
 * Runs on the Swing event thread, posted by SnapTimerTask. If the SnapGuide singleton exists, it
 * clears its animating flag and repaints it.
 */
package app.shape.edit;

class DeferredRefreshRunnable implements Runnable
{
	final SnapTimerTask obj;

	DeferredRefreshRunnable(SnapTimerTask snaptimertask)
	{
		obj = snaptimertask;
	}

	@Override
	public void run()
	{
		if(SnapGuide.getInstance() != null)
		{
			SnapGuide.getInstance().animating = false;
			SnapGuide.getInstance().paint();
		}
	}
}
