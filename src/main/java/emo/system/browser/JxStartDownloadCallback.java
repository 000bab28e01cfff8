/*
 * Decides where a JxBrowser download is written. With askLocation true, the file goes straight
 * into DocumentFileKit's temp directory under its suggested name, with no prompt. With it false, a
 * modal AWT save dialog parented to the frame, or else the dialog, picks the path, and a dismissed
 * dialog cancels the download.
 */
package emo.system.browser;

import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.download.DownloadTarget;

import game.commonkit.DocumentFileKit;

import java.awt.FileDialog;
import java.nio.file.Paths;

/**
 * JxBrowser框架下载文件回调监听类
 *
 */
class JxStartDownloadCallback implements StartDownloadCallback {
	
	final JxBrowser browser;
	
	private final boolean askLocation;
	
	JxStartDownloadCallback(JxBrowser browser, boolean askLocation) {
		this.browser = browser;
		this.askLocation = askLocation;
	}

	@Override
	public void on(Params params, Action action) {
		DownloadTarget downloadTarget = params.download().target();
		if (askLocation) {
			// The path is plain string concatenation, so a temp dir "/tmp/" and the name "a.pdf"
			// give "/tmp/a.pdf"; no separator is added.
			action.download(Paths.get(DocumentFileKit.getTempDir() + downloadTarget.suggestedFileName()));
		} else {
			FileDialog fd;
			if (browser.frame != null) {
				fd = new FileDialog(browser.frame, "下载", FileDialog.SAVE);
			} else {
				fd = new FileDialog(browser.dialog, "下载", FileDialog.SAVE);
			}
			downloadTarget.suggestedFileName();
			fd.setVisible(true);
			String fileDirctory = fd.getDirectory();
			String fileFilename = fd.getFile();
			if (fileFilename != null) {
				action.download(Paths.get(fileDirctory + fileFilename));
			} else {
				action.cancel();
			}
		}
	}

}
