package org.cef.callback;

/**
 * Stands in for org.cef.callback.CefContextMenuParams of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: what the engine hands to Java code.
 */
public interface CefContextMenuParams {
}
