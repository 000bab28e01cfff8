/*
 * Handles CEF download events. Each download start goes to a DownloadTask on its own named thread,
 * with the CEF callback and the suggested name. An update for an item that is not in progress, not
 * cancelled and not complete cancels that item through its callback.
 */
package emo.system.browser;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefBeforeDownloadCallback;
import org.cef.callback.CefDownloadItem;
import org.cef.callback.CefDownloadItemCallback;
import org.cef.handler.CefDownloadHandler;

/**
 * JCef框架操作文件下载监听
 *
 */
class JcefDownloadHandler implements CefDownloadHandler {

	final JcefBrowser browser;
	
	JcefDownloadHandler(JcefBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onBeforeDownload(CefBrowser browser,
			CefDownloadItem downloadItem, String suggestedName,
			CefBeforeDownloadCallback callback) {
		// 点击下载后就会触发该方法
		Thread th = new Thread(new DownloadTask(this, browser, callback, suggestedName));
		th.setName("jcefDownloadThread");
		th.start();//不用main线程使用多线程
	}

	@Override
	public void onDownloadUpdated(CefBrowser browser,
			CefDownloadItem downloadItem, CefDownloadItemCallback callback) {
		// Every other update state leaves the download alone.
		if (!downloadItem.isInProgress() && !downloadItem.isCanceled()
				&& !downloadItem.isComplete()) {
			callback.cancel();// 下载既未进行也未完成或取消时强制取消下载
		}
	}
	
}
