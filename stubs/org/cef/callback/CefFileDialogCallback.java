package org.cef.callback;

import java.util.Vector;

/**
 * Stands in for org.cef.callback.CefFileDialogCallback of JCEF (the Chromium Embedded Framework
 * for Java), which this build does not carry: what the engine hands to Java code.
 */
public interface CefFileDialogCallback {

	void Continue(int selectedFilter, Vector<String> paths);

	void Cancel();
}
