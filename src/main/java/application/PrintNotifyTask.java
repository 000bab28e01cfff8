/*
 * Runnable that turns a DocEvent into an ApplicationEvent for one listener: it looks up the
 * workbook for the event's node and calls statusChanged with event code 13.
 */
package application;

import application.event.ApplicationEvent;
import application.event.ApplicationListener;
import application.workbooks.Workbook;

import app.browser.event.DocEvent;

class PrintNotifyTask implements Runnable {

	PrintNotifyTask(WorkbookBinderListener owner, DocEvent src, ApplicationListener l) {
		this.owner = owner;
		this.src = src;
		this.l = l;
	}
	
	final WorkbookBinderListener owner;
	private final DocEvent src;
	private final ApplicationListener l;
	public void run() {
		owner.application.writeDebugLog("Application2::afterPrintWorkbook(" + src + ")");
		// The lookup happens when the task runs, not when it is built, so it uses the workbooks
		// that exist at run time.
		Workbook workbook = owner.application.getWorkbooks().getWorkbook(src.getNode());
		ApplicationEvent event = new ApplicationEvent(owner.application.mainControl, workbook, 13);
		l.statusChanged(event);
	}
	
}
