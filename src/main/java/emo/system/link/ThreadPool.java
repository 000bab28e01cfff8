/*
 * Runs clipboard apply tasks on up to poolSize lazily created PooledThreads, keeping pending tasks
 * on a bounded stack. submit pushes a task and hands it to a free thread, and a worker that
 * finishes pops the next task itself. The mode constants share values: MODE_POP equals
 * MODE_ACQUIRE and MODE_PUSH equals MODE_RELEASE.
 */
package emo.system.link;

import java.util.Stack;

public class ThreadPool {
	PooledThread[] threads;
	Stack tasks;
	final static int MODE_ACQUIRE = 0;
	final static int MODE_RELEASE = 1;
	final static int MODE_POP = 0;
	final static int MODE_PUSH = 1;
	int poolSize;
	int maxTasks;
	final IClipBoard board;

	ThreadPool(IClipBoard board, int poolSize, int maxTasks) {
		this.board = board;
		this.poolSize = poolSize;
		this.maxTasks = maxTasks;
		tasks = new Stack();
		threads = new PooledThread[poolSize];
	}

	public synchronized boolean submit(ClipApplyTask task) {

		manageTasks(MODE_PUSH, task);
		// The pool lock is held across push and pop, so the popped task is the one just pushed.
		// With no free thread, submit returns false and the task waits for a worker.
		return dispatchTask();
	}

	public void release() {
		int size = 0;

		if (tasks != null)
			size = tasks.size();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				ClipApplyTask task = (ClipApplyTask) tasks.get(i);
				task.clear();
			}
			tasks.clear();
			tasks = null;
		}

		if (threads != null) {
			for (int i = 0; i < poolSize; i++) {
				if (threads[i] != null) {
					// Killing first makes every thread's stopIfIdle return true, so clearThreads
					// stops and drops all of them.
					threads[i].kill();
				}
			}
			clearThreads();
			threads = null;
		}
	}

	public synchronized void clearThreads() {
		for (int i = 0; i < poolSize; i++) {
			manageThread(MODE_RELEASE, Integer.valueOf(i));
		}

		System.gc();
	}

	private boolean dispatchTask() {
		PooledThread thread = manageThread(MODE_ACQUIRE, null);

		if (thread != null) {
			thread.setTask(manageTasks(MODE_POP, null));
			thread.start();
			return true;
		}
		return false;
	}

	// MODE_RELEASE stops and drops the thread at the given index; any other mode hands out a free thread
	private synchronized PooledThread manageThread(int mode, Object value) {
		PooledThread selected = null;
		int size = 0;
		switch (mode) {
		case MODE_RELEASE:
			size = ((Integer) value).intValue();
			if (size >= 0 && size < poolSize) {
				PooledThread released = threads[size];
				if (released != null && released.stopIfIdle()) {
					released.recycle();
					threads[size] = null;
				}
			}
			break;
		default:
			for (int i = 0; i < poolSize; i++) {
				PooledThread thread = threads[i];
				if (thread == null) {
					// An empty slot gets a new thread; otherwise the first idle one is taken.
					// Reserving it keeps isIdle from offering it again before it starts.
					selected = new PooledThread(board, this, i);
					selected.reserve();
					threads[i] = selected;
					return selected;
				} else if (thread.isIdle()) {
					thread.reserve();
					return thread;
				}
			}
		}

		return selected;
	}

	// MODE_PUSH stores a task, dropping the newest one when full; any other mode pops the next task
	protected synchronized ClipApplyTask manageTasks(int mode, ClipApplyTask task) {
		int size = 0;

		switch (mode) {
		case MODE_PUSH:
			size = tasks.size();
			// With maxTasks 2 and stack [a, b], pushing c clears b and leaves [a, c].
			if (size >= maxTasks) {
				ClipApplyTask old = (ClipApplyTask) tasks.remove(size - 1);
				old.clear();
			}
			tasks.push(task);
			return task;
		default:
			if (tasks.size() > 0)
				return (ClipApplyTask) tasks.pop();
		}

		return null;
	}

}
