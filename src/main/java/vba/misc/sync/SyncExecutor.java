/*
 * Runs a task to completion while the caller waits, without freezing the AWT event dispatch
 * thread. On that thread, exec starts this object as a worker for the task and keeps pumping
 * events through reflected private methods until endWait is set or the worker stops. run calls end
 * after the task. Off that thread, exec runs the task directly, or with a null task waits on this
 * object's monitor until end is called. end posts an event so a blocked pump call returns.
 */
package vba.misc.sync;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

public class SyncExecutor extends Thread {
	private static Method pumpOneEventMethod, eventQueueMethod;
	private Thread dispatchThread;
	private Runnable target;
	private byte endWait;
	
	public final void exec(Runnable target) {
		try {
			this.target = target;
			if (EventQueue.isDispatchThread()) {
				dispatchThread = Thread.currentThread();
				if (target != null) {
					start();
				}
				// With a null target no worker exists, so only end can stop the loop.
				while (endWait == 0 && (target == null || !isInterrupted() && isAlive())) {
					synchronized (SyncExecutor.class) {
						// 通过反射取得事件分发线程的事件泵方法
						if (pumpOneEventMethod == null) {
							Class threadClass = dispatchThread.getClass();
							pumpOneEventMethod = threadClass.getDeclaredMethod("pumpOneEventForFilters", int.class);
							pumpOneEventMethod.setAccessible(true);
							eventQueueMethod = threadClass.getDeclaredMethod("getEventQueue");
							eventQueueMethod.setAccessible(true);
						}
					}
					if (endWait == 0)
						pumpOneEventMethod.invoke(dispatchThread, -1);
				}
			} else {
				if (target != null)
					target.run();
				else
					synchronized (this) {
						if (endWait == 0)
							wait();
					}
			}
			endWait = -1;
		} catch (Throwable e) {
		}
	}
	
	public final void end() {
		if (dispatchThread == null) {
			synchronized (this) {
				endWait = 1;
				notifyAll();
			}
			return;
		}
		endWait |= 1;
		EventQueue queue = null;
		synchronized (SyncExecutor.class) {
			if (eventQueueMethod != null) {
				try {
					queue = (EventQueue) eventQueueMethod.invoke(dispatchThread);
				} catch (Throwable e) {
				}
			}
		}
		if (queue != null) {
			// After exec returns, endWait is -1, and -1 | 1 stays -1, so a late end posts nothing;
			// only the value 1 is positive.
			if (endWait > 0)
				queue.postEvent(new ActionEvent(this, 1001, null));
		}
	}
	
	@Override
	public void run() {
		if (target != null)
			try {
				target.run();
			} catch (Throwable e) {
			}
		end();
	}
}
