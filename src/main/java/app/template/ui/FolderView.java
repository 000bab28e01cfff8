/*
 * Folder browsing operations that FileList calls on its panel.
 */
package app.template.ui;

public interface FolderView {
	void openPath(String path);

	void refresh();

	void notifyChanged();

	void updateUI();

	String getCurrentPath();
}
