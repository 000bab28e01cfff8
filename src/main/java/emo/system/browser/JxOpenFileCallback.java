/*
 * Answers JxBrowser's single-file open request with a modal AWT load dialog, parented to the
 * browser's frame or, when no frame is set, its dialog. The picked path is opened, or the request
 * is cancelled when nothing is picked.
 */
package emo.system.browser;

import com.teamdev.jxbrowser.browser.callback.OpenFileCallback;

import java.awt.FileDialog;
import java.nio.file.Paths;

/**
 * JxBrowser框架上传文件监听
 *
 */
class JxOpenFileCallback implements OpenFileCallback {
	
	final JxBrowser browser;
	
	JxOpenFileCallback(JxBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void on(Params params, com.teamdev.jxbrowser.browser.callback.OpenFileCallback.Action action) {
		FileDialog fd;
		if (browser.frame != null) {
			fd = new FileDialog(browser.frame, "上传", FileDialog.LOAD);
		} else {
			fd = new FileDialog(browser.dialog, "上传", FileDialog.LOAD);
		}
		fd.setVisible(true);
		if (fd.getFile() != null) {
			action.open(Paths.get(fd.getDirectory() + fd.getFile()));
		} else {
			action.cancel();
		}
	}

}
