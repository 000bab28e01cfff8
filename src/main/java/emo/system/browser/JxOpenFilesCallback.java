/*
 * Answers JxBrowser's multi-file open request with the same modal AWT load dialog used for single
 * files, parented to the frame or else the dialog.
 */
package emo.system.browser;

import com.teamdev.jxbrowser.browser.callback.OpenFilesCallback;

import java.awt.FileDialog;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * JxBrowser框架上传多个文件监听
 *
 */
class JxOpenFilesCallback implements OpenFilesCallback {
	
	final JxBrowser browser;
	
	JxOpenFilesCallback(JxBrowser browser) {		
		this.browser = browser;
	}

	@Override
	public void on(Params params,
			com.teamdev.jxbrowser.browser.callback.OpenFilesCallback.Action action) {
		FileDialog fd;
		if (browser.frame != null) {
			fd = new FileDialog(browser.frame, "上传", FileDialog.LOAD);
		} else {
			fd = new FileDialog(browser.dialog, "上传", FileDialog.LOAD);
		}
		fd.setVisible(true);
		if (fd.getFile() != null) {
			String filePath = fd.getDirectory() + fd.getFile();
			// The dialog yields one file, so the array holds exactly one path. A dismissed dialog
			// cancels instead.
			Path paths[] = new Path[1];
			paths[0] = Paths.get(filePath);
			action.open(paths);
		} else {
			action.cancel();
		}
	}
	
}
