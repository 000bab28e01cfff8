package emo.interfaces.spreadsheet;


/**
 * Told of actions on a region of a sheet (cells inserted, deleted, moved).
 */
public interface SheetListener extends java.util.EventListener {
	void onSheetAction(ChangeRegionEvent changeRegionEvent);
}
