package com.teamdev.jxbrowser.download;

/**
 * Stands in for com.teamdev.jxbrowser.download.Download of JxBrowser (a commercial Chromium engine
 * for Java), which this build does not carry: a download of an engine page.
 */
public interface Download {

	DownloadTarget target();
}
