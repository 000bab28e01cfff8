package app.sheet.edit4;

/**
 * A deferred task: canRun tells whether it may run now, run performs it and reports whether it
 * is done, and release drops the objects it holds once it is no longer needed.
 */
abstract class AbstractTask {

	public abstract boolean run();

	public abstract boolean canRun();

	public abstract void release();
}
