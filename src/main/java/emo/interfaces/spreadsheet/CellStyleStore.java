package emo.interfaces.spreadsheet;

import app.format2.FormatSettings;
import emo.system.AppContext2;

/**
 * Holder of a cell format that the format dialogs read from and write back to.
 */
public interface CellStyleStore {
	/**
	 * Returns the format settings current for the given context.
	 */
	FormatSettings getStyle(AppContext2 context);

	/**
	 * Applies the given format settings in the given context.
	 */
	void setStyle(AppContext2 context, FormatSettings settings);

	/**
	 * Removes the given format settings from this store.
	 */
	void removeStyle(FormatSettings settings);
}
