/*
 * Queued by DelayedInvokeTask; calls search with the stored key and false on that task's owning
 * panel.
 */
package app.search.result;

class InvokeTask implements Runnable {

    final DelayedInvokeTask owner;

    private final String key;

    InvokeTask(DelayedInvokeTask task, String key) {
        owner = task;
        this.key = key;
    }

    @Override
	public void run() {
        owner.owner.search(key, false);
    }
}
