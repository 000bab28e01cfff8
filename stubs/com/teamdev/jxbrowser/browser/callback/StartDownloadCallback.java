package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.download.Download;

import java.nio.file.Path;

/**
 * Stands in for com.teamdev.jxbrowser.browser.callback.StartDownloadCallback of JxBrowser (a
 * commercial Chromium engine for Java), which this build does not carry: the handler of a page's
 * downloads.
 */
public interface StartDownloadCallback {

	interface Params {
		Download download();
	}

	interface Action {
		void download(Path target);

		void cancel();
	}

	void on(Params params, Action action);
}
