/*
 * Blocks the running thread, polling every millisecond, until target.isOleRunning() returns false.
 */
package emo.file.ole;

class OleWaitThread implements Runnable {
	private OleObject target;
	final OleObject owner;
	OleWaitThread(OleObject owner, OleObject target) {
		this.owner = owner;
		this.target = target;
	}
	public void run() {
		while ((this.target.isOleRunning()))
			try {
				Thread.sleep(1L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
	}
}
