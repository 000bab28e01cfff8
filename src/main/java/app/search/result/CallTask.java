/*
 * When run, calls SearchPanel.search on the owning panel with the stored key and false.
 */
package app.search.result;

class CallTask implements Runnable {

    final SearchPanel owner;

    private final String key;

    CallTask(SearchPanel panel, String key) {
        owner = panel;
        this.key = key;
    }

    @Override
	public void run() {
        owner.search(key, false);
    }
}
