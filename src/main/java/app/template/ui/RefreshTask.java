/*
 * Runs openSelected on a worker thread, then issues command 8192.
 */
package app.template.ui;

class RefreshTask implements Runnable {
	final FileList list;

	RefreshTask(FileList list2) {
		list = list2;
	}

	@Override
	public void run() {
		list.openSelected();

		list.controller.executeCommand(8192, null);
	}
}
