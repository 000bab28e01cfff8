/*
 * Declares loading, saving and file operations on Document2 documents. Reading comes in two
 * overload families: readPages returns Object arrays and loadFile returns a Document2, and each
 * overload adds trailing boolean flags. Each family has a byte-array form, decodeBytes or
 * decodeBytesRange, that also takes a String. Copy, move, compare and byte reading declare
 * IOException, while extraction, collection, deleting, saving and writeObject declare no checked
 * exception and report through their return values.
 */
package app.core.io;

import emo.doors.Document2;
import emo.doors.DoorData;
import emo.system.AppContext2;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public interface FileAccess {

	/**
	 * Base of its family: readPagesWithFlag, readPagesWithOptions and readPagesFull take the same
	 * file and two ints, plus one, two and three booleans.
	 */
	public abstract Object[] readPages(File file, int arg0, int arg1) throws Exception;

	public abstract Object[] readPagesWithFlag(File file, int arg0, int arg1, boolean arg2) throws Exception;

	public abstract Object[] readPagesWithOptions(File file, int arg0, int arg1, boolean arg2, boolean arg3) throws Exception;

	public abstract Object[] readPagesFull(File file, int arg0, int arg1, boolean arg2, boolean arg3, boolean arg4) throws Exception;

	public abstract Object[] decodeBytes(byte[] arg0, String arg1, int arg2, int arg3) throws Exception;

	/**
	 * loadFileWithFlag and loadFileFull add one and two booleans to these four leading arguments.
	 * loadFileRange has exactly this signature under another name.
	 */
	public abstract Document2 loadFile(File arg0, int arg1, int arg2, int arg3) throws Exception;

	public abstract Document2 loadFileWithFlag(File arg0, int arg1, int arg2, int arg3, boolean arg4) throws Exception;

	public abstract Document2 loadFileFull(File arg0, int arg1, int arg2, int arg3, boolean arg4, boolean arg5) throws Exception;

	public abstract Document2 loadFileRange(File arg0, int arg1, int arg2, int arg3) throws Exception;

	public abstract Document2 decodeBytesRange(byte[] arg0, String arg1, int arg2, int arg3, int arg4) throws Exception;

	public abstract Object[] extractPages(Document2 arg0, File arg1, boolean arg2, boolean arg3);

	public abstract Vector collectEntries(Document2 arg0, File file, int index, int style);

	public abstract Vector collectEntriesFlag(Document2 source, File dest, int mode, int arg3, boolean flag);

	/**
	 * Returns a boolean and declares no checked exception, so failure can only surface as false or
	 * as an unchecked exception.
	 */
	public abstract boolean writeObject(Object object, File target, int flag);

	/**
	 * Unlike the other file operations here it returns an int rather than a boolean, and it takes
	 * three path strings.
	 */
	public abstract int compareFiles(String path1, String path2, String path3, int arg0, int arg1) throws IOException;

	public abstract boolean copyFile(Document2 arg0, String arg1, String arg2) throws IOException;

	public abstract boolean moveFile(Document2 arg0, String path, String arg2, int arg3) throws IOException;

	public abstract boolean moveFileFlag(Document2 arg0, String arg1, String arg2, int arg3, boolean arg4) throws IOException;

	public abstract byte[] readFileBytes(Document2 arg0, String arg1, String arg2) throws IOException;

	public abstract boolean deleteFile(Document2 arg0, File file);

	public abstract boolean saveWithStyle(Object object, File file, DoorData arg2);

	public abstract boolean saveToFileByType(Document2 document, File file);

	public abstract void flushAll();

	public abstract void closeAll();

	/**
	 * Ends a load that ran outside the readPages and loadFile families: loading is switched off
	 * and the pre-open state goes back to idle.
	 */
	public abstract void finishLoading();

	public abstract void initFromItem(AppContext2 arg0);

}
