/*
 * Runs on the event thread after AppInitTask and calls the applet's doSomethingElse.
 */
package application.applet;

class PostInitTask implements Runnable {
	final AppInitTask owner;

	PostInitTask(final AppInitTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.applet.doSomethingElse();
	}
}
