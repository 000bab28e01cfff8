package app.api.frame;

/**
 * The list of recently opened files (app.control.HistoryList).
 */
public interface TypeHandler {

	void addFile(String path);
	int getFileCount();
	String getFile(int index);
	String[] getFiles(boolean flag);
	void removeFile(String path);
	void openFile(String path);
	int getMaxFiles();
	void setMaxFiles(int max);
	void clear();
}
