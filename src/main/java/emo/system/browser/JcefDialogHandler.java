/*
 * Answers CEF file-dialog requests for a JcefBrowser. Open and open-multiple modes hand the CEF
 * callback and filter index to a JcefUploadTask, which runs on a new named thread and shows the
 * chooser. Every mode returns false at once.
 */
package emo.system.browser;

import java.util.Vector;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefFileDialogCallback;
import org.cef.handler.CefDialogHandler;

/**
 * JCef框架操作文件上传监听
 *
 */
class JcefDialogHandler implements CefDialogHandler {

	/**
	 * Owning browser window. JcefUploadTask reads its frame or dialog to parent the file chooser.
	 */
	final JcefBrowser browser;
	
	JcefDialogHandler(JcefBrowser browser) {
		this.browser = browser;
	}

	@Override
	public boolean onFileDialog(CefBrowser browser, FileDialogMode mode, String title, String defaultFilePath, Vector acceptFilters, int selectedAcceptFilter, CefFileDialogCallback callback) {
		if (mode == FileDialogMode.FILE_DIALOG_OPEN || mode == FileDialogMode.FILE_DIALOG_OPEN_MULTIPLE) {// 上传文件的单个或多个
			Thread th = new Thread(new JcefUploadTask(this, callback, selectedAcceptFilter));
			th.setName("jcefUploadThread");
			th.start();//不用main线程使用多线程
			return false;
		}
		return false;
	}
	
}
