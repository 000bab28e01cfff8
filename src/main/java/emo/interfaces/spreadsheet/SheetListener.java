package emo.interfaces.spreadsheet;


/**
 * Told of actions on a region of a sheet (cells inserted, deleted, moved); answers how it handled
 * them.
 */
public interface SheetListener extends java.util.EventListener {
	int onSheetAction(ChangeRegionEvent changeRegionEvent);
}
