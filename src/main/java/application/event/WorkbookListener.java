package application.event;

import java.util.EventListener;

/**
 * Hears the changes of a workbook, such as a worksheet (type 6) or a document (type 7) that it
 * gains.
 */
public interface WorkbookListener extends EventListener {

	void bookChanged(WorkbookEvent event);
}
