/*
 * Forwards binder change notifications for one Document to a DocumentListener, turning close and
 * open types into listener.close and listener.open with a fresh DocumentEvent. Document events are
 * off during each call, so any binder change the listener triggers returns early at the
 * isEnableEvents check. binderChanged always returns true.
 */
package vba.word;

import app.binder.event.BinderEvent;
import app.binder.event.BinderListener;

import vba.office.AbstractApplication;
import vba.word.event.DocumentEvent;
import vba.word.event.DocumentListener;

class DocumentBinderAdapter implements BinderListener {

	final Document document;

	private final DocumentListener listener;
	
	DocumentBinderAdapter(Document document, DocumentListener listener) {

		this.document = document;
		this.listener = listener;
	}

	@Override
	public boolean binderChanged(BinderEvent event) {

		document.writeLog("Document::binderChanged(" + event.getType() + ")");
		
		int type = event.getType();
		if (!document.isEnableEvents()) {
			return true;
		}

		// 4: before the binder closes, 256: after the binder opens
		if (type == 4) {
			// The document is activated before close is delivered, with the beforeCloseBinder
			// property set. The finally restores both the property and events even if the listener
			// throws.
			document.setEnableEvents(false);
			((AbstractApplication) document.getApplication()).getMainControl().putProperty("beforeCloseBinder", true);
			try {
				document.activate();
				DocumentEvent de = new DocumentEvent(document);
				listener.close(de);
			}
			finally {
				((AbstractApplication) document.getApplication()).getMainControl().putProperty("beforeCloseBinder", null);
				document.setEnableEvents(true);
			}
			
		} else if (type == 256) {
			document.setEnableEvents(false);
			DocumentEvent de = new DocumentEvent(document);
			listener.open(de);
			document.setEnableEvents(true);
			
		}
		return true;
	}

}
