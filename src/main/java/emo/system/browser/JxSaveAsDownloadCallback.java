/*
 * Lets the user choose where a JxBrowser download is saved. A modal AWT save dialog, parented to
 * the browser frame and prefilled with the download's suggested file name, starts the download at
 * the chosen path, or cancels it when dismissed.
 */
package emo.system.browser;

import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.download.DownloadTarget;

import java.awt.FileDialog;
import java.nio.file.Paths;

/**
 * JxBrowser框架另存为文件
 *
 */
class JxSaveAsDownloadCallback implements StartDownloadCallback {
	
	final JxBrowser browser;
	
	JxSaveAsDownloadCallback(JxBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void on(Params params, Action action) {
		DownloadTarget downloadTarget = params.download().target();
		FileDialog fd = new FileDialog(browser.frame, "下载", FileDialog.SAVE);
		String suggestedFileName = downloadTarget.suggestedFileName();
		fd.setFile(suggestedFileName);
		fd.setVisible(true);
		if (fd.getFile() != null) {
			action.download(Paths.get(fd.getDirectory() + fd.getFile()));
		} else {
			action.cancel();
		}
	}

}
