package app.macro.run;

import emo.macro.model.MacroTreeNode;

/**
 * The file operations of the macro library: folders and macro files made, deleted and renamed
 * under the path of a tree node.
 */
public interface FileOperations {

	/**
	 * @return the new folder, or null when it stands already or could not be made
	 */
	MacroFolder createFolder(MacroTreeNode parent, String name);

	/**
	 * @param type the kind of macro file
	 * @return the window of the new file, or null when it could not be written
	 */
	MacroFormWindow createFile(MacroTreeNode parent, String name, int type);

	void deleteFile(String path);

	void deleteNode(MacroFormWindow window);

	void deleteFileByPath(String path);

	/**
	 * @param userObject the tree node's object: a form window renames itself, any other file is
	 *        renamed on disk
	 * @return true when the file was renamed
	 */
	boolean renameFile(String oldName, Object userObject, String newName);
}
