package app.export.model;

import emo.system.AppContext2;

/**
 * What asks the user before sheet changes are written back to a database table: the application
 * the confirmation dialog opens over, the table written to, and the write done once the user
 * confirms.
 */
public interface ExportDialogOwner {

	/** The application whose window the confirmation dialog belongs to. */
	AppContext2 getContext();

	/** The name of the database table the changes go to. */
	String getTableName();

	/** Writes the deleted, inserted and updated rows to the table. */
	void confirmUpdate();
}
