/*
 * Callback taking a single Object; SpreadsheetView extends it and keeps instances through
 * addUpdatable and setUpdater.
 */
package emo.interfaces.spreadsheet;

public abstract interface Updatable {
	public abstract void update(Object paramObject);
}
