package org.cef.callback;

/**
 * Stands in for org.cef.callback.CefQueryCallback of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: what the engine hands to Java code.
 */
public interface CefQueryCallback {

	void success(String response);

	void failure(int code, String message);
}
