/*
 * Serves a CEF file-chooser request with a modal AWT load dialog, parented to the browser's frame
 * or, when there is none, its dialog. The chosen file and the filter index that CEF supplied are
 * passed to the CEF callback.
 */
package emo.system.browser;

import java.awt.FileDialog;
import java.util.Vector;

import org.cef.callback.CefFileDialogCallback;

/**
 * 文件上传线程
 *
 */
class JcefUploadTask implements Runnable {

	final JcefDialogHandler handler;
	
	private final CefFileDialogCallback callback;
	private final int selectedAcceptFilter;
	
	JcefUploadTask(JcefDialogHandler handler, CefFileDialogCallback callback, int selectedAcceptFilter) {
		this.handler = handler;
		this.callback = callback;
		this.selectedAcceptFilter = selectedAcceptFilter;
	}

	@Override
	public void run() {
		FileDialog fd;
		if (handler.browser.frame != null) {
			fd = new FileDialog(handler.browser.frame, "上传", FileDialog.LOAD);
		} else {
			fd = new FileDialog(handler.browser.dialog, "上传", FileDialog.LOAD);
		}
		fd.setVisible(true);
		// A dismissed chooser gives a null directory or file, and the task returns without calling
		// the callback.
		if (fd.getDirectory() == null || fd.getFile() == null) {
			return;
		}
		String filePath = fd.getDirectory() + fd.getFile();
		Vector<String> filesVector = new Vector<String>();
		// One path is sent even for open-multiple requests, because this FileDialog yields a
		// single file.
		filesVector.add(filePath);
		callback.Continue(selectedAcceptFilter, filesVector);
	}

}
