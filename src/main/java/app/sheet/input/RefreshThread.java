package app.sheet.input;

/**
 * Moves the progress bar forward and clears the waiting state. The finally block clears it even if
 * a progress update throws.
 */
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
			owner.appContext.progress.setValue(20);
			owner.appContext.progress.setValue(40);
			owner.appContext.setWaiting(false);
		} 
		finally {
			owner.appContext.setWaiting(false);
		}
	}

}
