package org.cef.callback;

/**
 * Stands in for org.cef.callback.CefJSDialogCallback of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: the answer to a page script's dialog.
 */
public interface CefJSDialogCallback {
}
