/*
 * Timer task that, when it fires on the timer thread, queues an InvokeTask on the Swing event
 * queue, so the owning panel's search runs on the event dispatch thread.
 */
package app.search.result;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

class DelayedInvokeTask extends TimerTask {

    final SearchPanel owner;

    private final String key;

    DelayedInvokeTask(SearchPanel panel, String key) {
        owner = panel;
        this.key = key;
    }

    @Override
	public void run() {
        try {
            SwingUtilities.invokeLater(new InvokeTask(this, key));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
