/*
 * Relays worksheet changes to an application listener. The sheet event type is translated, and the
 * workbook, source and cell address are passed along.
 */
package application;

import application.event.ApplicationEvent;
import application.event.ApplicationListener;
import application.event.WorksheetEvent;
import application.event.WorksheetListener;

class WorksheetEventForwarder implements WorksheetListener {

	final Application2 application;

	private final ApplicationListener listener;

	WorksheetEventForwarder(Application2 application, ApplicationListener listener) {
		this.application = application;
		this.listener = listener;
	}

	@Override
	public void sheetChanged(WorksheetEvent e) {
		application.writeDebugLog("Application2::sheetChanged("
				+ e.getType() + ")");
		int type = application.translateWorksheetID(e.getType());
		if (type != -1) {
			ApplicationEvent ae = new ApplicationEvent(type,
					application.mainControl, e.getWorkbook(), e
							.getSource(), e.getAddress());
			listener.statusChanged(ae);
			// Copying the listener's cancel back onto the worksheet event lets the listener veto
			// the sheet change. A -1 translation skips both the notification and this copy.
			e.setCancel(ae.isCancel());
		}
	}

}
