package app.api.office;

import java.io.IOException;

import app.api.errors.ApiException;
import emo.doors.Binder;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppContext2;

/**
 * The open documents of the program: made new, from templates or from bytes, found, listed,
 * saved to bytes and closed. ConfigStore holds them.
 */
public interface WorkbookManager {

	/** A new document of the type (0 sheet, 1 text, 2 presentation) from the default template. */
	Binder newFromTemplate(int baseType);

	/** A new document from the template file. */
	Binder openTemplate(String file);

	/** A new document of kind from the template file. */
	Binder openTemplateAs(String file, int kind);

	/** A new document of the type from the compatible default template. */
	Binder newFromMsTemplate(int type);

	Binder newNamed(String scheme, int flag);

	void closeAll();

	/** The document held in body, under fileName. */
	Binder openBytes(byte[] body, String fileName) throws IOException;

	Binder getActive();

	String getActiveName();

	Binder[] getAll();

	int getCount();

	/** The open document of the path (or of the name, where pathOnly is false). */
	Binder find(String p, boolean pathOnly);

	byte[] toBytes(Workbook2 workbook) throws IOException;

	/** The document saved in form m (0 its own). */
	byte[] export(Workbook2 workbook, int m) throws IOException;

	void setLocked(boolean lock);

	Binder open(String path, int saveState, int count) throws ApiException, IOException;

	int importBytes(byte[] body, int assign, String fileName) throws IOException;

	byte[] convert(byte[] body, int fileType, int m) throws IOException;

	void closeWindows() throws ApiException, IOException;

	/** The application context the documents belong to. */
	AppContext2 getApp();
}
