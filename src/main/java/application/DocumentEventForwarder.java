/*
 * Relays document changes to one application listener. The application translates each document
 * event type; when the translation is not -1, the change is re-sent as an application event
 * carrying the main control, the workbook and the source.
 */
package application;

import application.event.ApplicationEvent;
import application.event.ApplicationListener;
import application.event.DocumentEvent;
import application.event.DocumentListener;

class DocumentEventForwarder implements DocumentListener {

	final Application2 application;

	private final ApplicationListener listener;

	DocumentEventForwarder(Application2 application,
			ApplicationListener listener) {
		this.application = application;
		this.listener = listener;
	}

	@Override
	public void documentChanged(final DocumentEvent e) {
		application.writeDebugLog("Application2::documentChanged("
				+ e.getType() + ")");

		int type = application.translateDocumentID(e.getType());
		application.writeDebugLog("Application2::documentChanged()::type=" + type);
		// A result of -1 means the document type has no application counterpart, so nothing is
		// sent. Unlike the worksheet relay, a cancel set by the listener is not copied back onto
		// the document event.
		if (type != -1) {
			ApplicationEvent ae = null;
			ae = new ApplicationEvent(type, application.mainControl, e
					.getWorkbook(), e.getSource());

			listener.statusChanged(ae);
		}
	}

}
