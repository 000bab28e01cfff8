package app.sheet.event;

import java.util.EventListener;

/**
 * A listener of a workbook's events (activate 1, deactivate 2, close 4, print 8, before save 16,
 * new sheet 32, after save 512), registered with Workbook2.addSheetEventListener.
 */
public interface SheetEventListener extends EventListener {

	/**
	 * @return false to cancel the operation the event announces
	 */
	boolean handleEvent(SheetEventInfo info);
}
