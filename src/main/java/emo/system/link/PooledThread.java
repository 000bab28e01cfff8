/*
 * A reusable worker for a ThreadPool that runs its clipboard task, then pops further tasks from
 * the pool itself. When none remain it suspends until start() resumes it. The pool uses isIdle,
 * reserve and stopIfIdle, which combine the state field with the JVM thread state, to pick and
 * drop threads.
 */
package emo.system.link;

public class PooledThread extends Thread {
	ClipApplyTask task;
	ThreadPool pool;
	// 0 idle, 1 reserved, 2 killed
	int state = 0;
	int index;
	final IClipBoard board;

	public PooledThread(IClipBoard board, ThreadPool pool, int index) {
		this.board = board;
		this.pool = pool;
		this.index = index;
	}

	public void setTask(ClipApplyTask task) {
		this.task = task;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void start() {
		if (state == 2) {
			return;
		}
		Thread.State state = getState();
		// A thread may be started only once, so a thread already in RUNNABLE is resumed instead.
		if (state == Thread.State.NEW) {
			super.start();
		} else if (state == Thread.State.RUNNABLE) {
			resume();
		}
	}

	public void kill() {
		state = 2;
	}

	@Override
	public void run() {
		while (true) {
			task.run();
			task.clear();
			task = null;

			while (task == null) {
				task = pool.manageTasks(ThreadPool.MODE_POP, (ClipApplyTask) null);
				if (task == null) {
					state = 0;
					// When resumed after setTask, task is no longer null, so the inner loop exits
					// and runs that task.
					suspend();
				}
			}
		}

	}

	@SuppressWarnings("deprecation")
	public boolean stopIfIdle() {
		Thread.State tstate = getState();
		if (state == 2 || !(tstate == Thread.State.NEW || tstate == Thread.State.RUNNABLE)) {
			if (isAlive()) {
				stop();
				if (task != null && task.clipItem != null) {
					task.clipItem.setDelayLoadFlavor(task.flavor, 1);
					task.clipItem.setForceStopThread(task.flavor, 1);
				}
			}
			return true;
		}

		state = 0;
		return false;

	}

	@SuppressWarnings("deprecation")
	public boolean isIdle() {
		Thread.State tstate = getState();
		if ((tstate == Thread.State.NEW || tstate == Thread.State.RUNNABLE) && state == 0) {
			return true;
		}
		return false;

	}

	public void reserve() {
		if (state == 0)
			state = 1;
	}

	public void recycle() {
		pool = null;
		if (task != null) {
			task.clear();
			task = null;
		}
	}

}
