/*
 * Creates, deletes and renames macro folders and files on disk, below the path held by a tree
 * node. A parent node of type 260 holds a MacroFolder whose path is used; any other parent must
 * hold the path string itself. New items come back wrapped as MacroFolder or MacroFormWindow, and
 * a failed creation returns null instead of throwing.
 */
package app.macro.run;

import emo.macro.model.MacroTreeNode;
import emo.system.AppContext2;

import app.macro.ide.core.MacroFileTypes;
import app.macro.ide.core.MacroFileUtil;
import app.dalsavia.AppState;
import app.office.color.BitFlags;

import java.io.File;

public class MacroFileManager implements FileOperations {
	private AppContext2 app;
	public MacroFileManager(AppContext2 app) {
		this.app = app;
	}
	public  MacroFolder createFolder(MacroTreeNode parent, String name) {
		String path = "";
		if (parent.getType() == 260) {
			path = ((MacroFolder) parent.getUserObject()).getPath();
		} else {
			path = (String) parent.getUserObject();
		}
		path += File.separator + name;
		boolean success = false;
		File folder = new File(path);
		// An existing folder is not reused: success stays false and null is returned.
		if (!folder.exists()) {
			success = folder.mkdirs();
		}
		if (success) {
			return new MacroFolder(path);
		}
		return null;
	}

	public  MacroFormWindow createFile(MacroTreeNode parent, String name, int type) {
		String path = "";
		if (parent.getType() == 260) {
			path = ((MacroFolder) parent.getUserObject()).getPath();
		} else {
			path = (String) parent.getUserObject();
		}
		// The macro file extension is appended to the name and the file is written empty. A write
		// failure returns null.
		path += File.separator + name + MacroFileTypes.getExtension();
		try {
			MacroFileUtil.writeFile(path, "");
		} catch (Exception ex) {
			return null;
		}
		return new MacroFormWindow(app, path, type);
	}
	
	public  void deleteFile(String path) {
		BitFlags.deleteRecursively(new File(path));
	}
	
	public  void deleteNode(MacroFormWindow mfw) {
		// The form window is put in state 2 before its file is removed.
		mfw.setState(2);
		BitFlags.deleteRecursively(new File(mfw.getPath()));
	}
	
	public  void deleteFileByPath(String path) {
		BitFlags.deleteRecursively(new File(path));
	}
	
	public  boolean renameFile(String oldName, Object userObject,
			String newName) {
		File ifile = new File(oldName);
		if (ifile == null || !ifile.exists()) {
			return false;
		}
		if (userObject != null && userObject instanceof MacroFormWindow) {
			// For a form window, the old path is reduced to the bare file name without its
			// extension, so Mod.ext becomes Mod, and the window performs the rename.
			String nameRef = oldName.substring(oldName
					.lastIndexOf(File.separator) + 1);
			if (nameRef.lastIndexOf(".") >= 0) {
				nameRef = nameRef.substring(0, nameRef.lastIndexOf("."));
			}
			return ((MacroFormWindow) userObject)
					.rename(nameRef, newName);
		} else {
			// Otherwise the target is the old directory, then the new name, then the old
			// extension: Old.txt renamed to New gives New.txt in the same directory. The old file
			// is deleted and true returned only when copyFile returns false.
			StringBuffer sb = new StringBuffer();
			sb.append(oldName.substring(0, oldName
					.lastIndexOf(File.separator)+1));
			sb.append(newName);
			sb.append(oldName.substring(oldName.lastIndexOf(".")));
			File ofile = new File(sb.toString());
			if (AppState.copyFile(ifile, ofile, 0, -1L)) {
				return false;
			}
			BitFlags.deleteRecursively(new File(ifile.getAbsolutePath()));
			return true;
		}
	}
}
