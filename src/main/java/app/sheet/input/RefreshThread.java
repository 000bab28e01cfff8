/*
 * Thread whose run sets the dialog host's progress to 20 and then 40 and clears its waiting state,
 * which the finally block repeats even on failure.
 */
package app.sheet.input;

class RefreshThread extends Thread {

	int offsetX;
	int offsetY;

	final DialogHost owner;

	RefreshThread(DialogHost host) {

		super();
		this.owner = host;
	}

	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	public void run() {

		try {
			owner.host.progress.setValue(20);
			owner.host.progress.setValue(40);
			owner.host.setWaiting(false);
		} 
		finally {
			owner.host.setWaiting(false);
		}
	}

}
