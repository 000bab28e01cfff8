/*
 * Keeps the calling thread, meant to be the AWT event dispatch thread, pumping its own events
 * inside waitEvent until eventEnd clears the volatile flag. The thread, its queue and its pump
 * methods are found by reflection on the first call and cached in static fields shared by all
 * instances, while each instance has its own flag. eventEnd posts an event so a blocked pump call
 * returns and the loop rechecks the flag.
 */
package vba.misc.sync;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

public class SwingSyncExecutor {
	volatile boolean lock = true;
	static Thread dispathThread;
	static Method pumpOneEventMethod;
	static Method eventQueueMethod;
	static EventQueue eq;
	public void waitEvent() {
		try {
			if (eq == null) {
				dispathThread = Thread.currentThread();
				pumpOneEventMethod = dispathThread.getClass().getDeclaredMethod("pumpOneEventForFilters", int.class);
				pumpOneEventMethod.setAccessible(true);
				eventQueueMethod = dispathThread.getClass().getDeclaredMethod("getEventQueue");
				eventQueueMethod.setAccessible(true);
				eq = (EventQueue) eventQueueMethod.invoke(dispathThread);
			}
			while(lock) {
				pumpOneEventMethod.invoke(dispathThread, -1);
			}
		} catch (Throwable e) {
		}
	}
	
	public void eventEnd() {
		lock = false;
		if (eq != null) {
			ActionEvent event = new ActionEvent("", 1001, null);
			eq.postEvent(event);
		}
	}
}
