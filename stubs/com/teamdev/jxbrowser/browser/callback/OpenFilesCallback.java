package com.teamdev.jxbrowser.browser.callback;

import java.nio.file.Path;

/**
 * Stands in for com.teamdev.jxbrowser.browser.callback.OpenFilesCallback of JxBrowser (a
 * commercial Chromium engine for Java), which this build does not carry: the handler of a page's
 * request for files to upload.
 */
public interface OpenFilesCallback {

	interface Params {
	}

	interface Action {
		void open(Path[] files);

		void cancel();
	}

	void on(Params params, Action action);
}
