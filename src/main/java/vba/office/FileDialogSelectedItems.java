/*
 * Reports how many files a dialog has selected and returns one chosen path, for an AWT FileDialog,
 * an OpenFileDialog or a FileSaveDialog. The public getCount and item methods pass the Impl method
 * name, its parameter types and boxed arguments to the inherited invoke, then cast the result. The
 * Impl methods branch on the dialog's runtime type.
 */
package vba.office;

import app.filedialog.OpenFileDialog;
import app.savedialog.FileSaveDialog;

import java.awt.Dialog;
import java.io.File;

public class FileDialogSelectedItems extends OfficeBaseImpl {
	private static final short clsid=10026;
	private Dialog dialog;
	public FileDialogSelectedItems(Object app,Object paret,Dialog dialog) {
		super(app,paret);
		this.dialog=dialog;
	}
	
	public int getCount() {
		return (Integer)invoke(this,"getCountImpl",null,null);
	}
	
	/**
	 * A save dialog counts as 1 when it has a selected file and 0 otherwise. A dialog of any other
	 * type yields 0.
	 */
	public int getCountImpl() {//正在执行的方法+impl
		writeLog("FileDialogSelectedItems::getCount");
	    int count = 0;
		if (dialog instanceof java.awt.FileDialog) {
			File[] files = ((java.awt.FileDialog) dialog).getFiles();
			return files != null ? files.length : 0;
		} else if (dialog instanceof OpenFileDialog) {
			File[] files = ((OpenFileDialog) dialog).getSelectedFiles();
			return files != null ? files.length : 0;
		}else if (dialog instanceof FileSaveDialog) {
			File file = ((FileSaveDialog) dialog).getSelectedFile();
			return file!=null ? 1 : 0;
		}
		return count;
	}
	
	public String item(int Index) {
		return (String)invoke(this, "itemImpl", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(Index)});
	}
	
	public String itemImpl(int Index)  {
		writeLog("FileDialogSelectedItems::item("+Index+")");
		if(dialog instanceof java.awt.FileDialog) {
			File[] files = ((java.awt.FileDialog) dialog).getFiles();
			// For the AWT dialog an out-of-range index is clamped to the last file: with 3 files,
			// Index 0 or 7 becomes 3 and the third path is returned. An empty array makes Index 0,
			// so this branch returns nothing.
			if(files!=null && (Index<1 || Index>files.length)) Index=files.length;
			((java.awt.FileDialog) dialog).dispose();
			if (null!=files && Index > 0 && Index <= files.length) {
				return files[Index-1].getAbsolutePath();
			}
		}
		if(dialog instanceof OpenFileDialog) {
			OpenFileDialog openFileDialog=(OpenFileDialog)dialog;
			File[] files = openFileDialog.getSelectedFiles();
			openFileDialog.dispose();
			if (null!=files && Index > 0 && Index <= files.length) {
				return files[Index-1].getAbsolutePath();
			}
		}
		if(dialog instanceof FileSaveDialog) {
			FileSaveDialog fileSaveDialog=(FileSaveDialog)dialog;
			File file = fileSaveDialog.getSelectedFile();
			fileSaveDialog.dispose();
			if(null!=file) {
				return file.getAbsolutePath();
			}
		}
		// Reached when no branch returned a path: an unsupported dialog type, no selection, or an
		// open-dialog index outside 1..length.
		throw new  MacroRunException("无效参数");
	}
}
