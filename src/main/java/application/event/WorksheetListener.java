package application.event;

import java.util.EventListener;

/**
 * Hears the changes of a worksheet; the event's type tells which, and a listener may cancel an
 * event that comes before an operation.
 */
public interface WorksheetListener extends EventListener {

	void sheetChanged(WorksheetEvent event);
}
