package application.event;

import java.util.EventListener;

/**
 * Hears the changes of a document of a workbook; the event's type tells which.
 */
public interface DocumentListener extends EventListener {

	void documentChanged(DocumentEvent event);
}
