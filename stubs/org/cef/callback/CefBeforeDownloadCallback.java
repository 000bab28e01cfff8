package org.cef.callback;

/**
 * Stands in for org.cef.callback.CefBeforeDownloadCallback of JCEF (the Chromium Embedded
 * Framework for Java), which this build does not carry: what the engine hands to Java code.
 */
public interface CefBeforeDownloadCallback {

	void Continue(String path, boolean showDialog);
}
