package com.teamdev.jxbrowser.browser.callback;

import java.nio.file.Path;

/**
 * Stands in for com.teamdev.jxbrowser.browser.callback.OpenFileCallback of JxBrowser (a commercial
 * Chromium engine for Java), which this build does not carry: the handler of a page's request for
 * a file to upload.
 */
public interface OpenFileCallback {

	interface Params {
	}

	interface Action {
		void open(Path file);

		void cancel();
	}

	void on(Params params, Action action);
}
