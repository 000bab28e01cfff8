package vba.misc.sync;

/**
 * A piece of work for an executor: running it runs exec.
 */
public abstract class Work implements Runnable {

	/**
	 * Does the work.
	 */
	public abstract void exec();

	@Override
	public final void run() {
		exec();
	}
}
