/*
 * Looks through the pending events for the first invocation event whose exception is caused by a
 * script target error, reports that error against the macro document, then clears the queue. A
 * report also flags whichever run or debug session is active as failed.
 */
package emo.macro.model;

import bsh.TargetError;

import app.macro.util.StringUtils2;

import java.awt.event.InvocationEvent;

class ErrorCheckTask implements Runnable {
	private final MacroDocument bean;

	ErrorCheckTask(final MacroDocument bean) {
		this.bean = bean;
	}

	@Override
	public void run() {
		boolean f = false;
		final Object[] objects = StringUtils2.getPendingEvents();
		if (objects != null && objects.length > 0) {
			for (int i = 0; i < objects.length; i++) {
				final InvocationEvent e = (InvocationEvent) objects[i];
				if (e == null || e.getException() == null)
					continue;
				final Throwable t = e.getException().getCause();
				if (t == null || !(t instanceof TargetError))
					continue;
				final TargetError te = (TargetError) t;
				final String msg = te.getTarget().toString();
				if (msg == null || msg.equals(""))
					continue;
				final String str = "Error >" + msg + " [" + te.getErrorLineNumber() + ":0]";
				EventDispatcher.reportError(te.getErrorLineNumber(), str, bean);
				f = true;
				break;
			}
			StringUtils2.clearPendingEvents();
		}
		if (f && EventDispatcher.runActive) {
			EventDispatcher.runFailed = true;
		}
		if (f && EventDispatcher.debugActive) {
			EventDispatcher.debugFailed = true;
		}
	}
}
