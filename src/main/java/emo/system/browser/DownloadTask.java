/*
 * Decides where a CEF download is saved and resumes it through the before-download callback. When
 * the browser's current URL contains template or yomoer, the file goes straight to the temp
 * directory under its given name. Otherwise a save dialog, owned by the browser's frame or else
 * its dialog, asks the user.
 */
package emo.system.browser;

import game.commonkit.DocumentFileKit;

import java.awt.FileDialog;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefBeforeDownloadCallback;

class DownloadTask implements Runnable {

	final JcefDownloadHandler handler;
	private final CefBrowser browser;
	private final CefBeforeDownloadCallback callback;
	private final String fileName;

	DownloadTask(JcefDownloadHandler handler, CefBrowser browser, CefBeforeDownloadCallback callback, String fileName) {
		this.handler = handler;
		this.browser = browser;
		this.callback = callback;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		String url = browser.getURL();
		if (url != null && (url.indexOf("template") != -1 || url.indexOf("yomoer") != -1))
			callback.Continue(DocumentFileKit.getTempDir() + fileName, false);
		else {
			FileDialog fd;
			
			if (handler.browser.frame != null)
				fd = new FileDialog(handler.browser.frame, "下载", FileDialog.SAVE);
			else
				fd = new FileDialog(handler.browser.dialog, "下载", FileDialog.SAVE);
			fd.setVisible(true);
			// Cancelling the dialog leaves Continue uncalled, so CEF is given no path.
			if (fd.getDirectory() == null || fd.getFile() == null)
				return;
			String path = fd.getDirectory() + fd.getFile();
			callback.Continue(path, false);
		}

	}
	
}
