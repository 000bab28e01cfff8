/*
 * Callback with a single method that receives the path of a file to open.
 */
package application;

public interface  OpenFileHandler{

	public void openFile(String path);
}
