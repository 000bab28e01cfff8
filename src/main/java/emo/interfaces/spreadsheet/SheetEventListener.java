package emo.interfaces.spreadsheet;

import java.util.EventListener;

/**
 * Told of the changes of a sheet or of the sheets of a workbook view.
 */
public interface SheetEventListener extends EventListener {

	void onEvent(SheetEvent event);
}
