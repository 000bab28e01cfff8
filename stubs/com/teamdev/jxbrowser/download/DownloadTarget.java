package com.teamdev.jxbrowser.download;

/**
 * Stands in for com.teamdev.jxbrowser.download.DownloadTarget of JxBrowser (a commercial Chromium
 * engine for Java), which this build does not carry: where a download of an engine page goes.
 */
public interface DownloadTarget {

	String suggestedFileName();
}
