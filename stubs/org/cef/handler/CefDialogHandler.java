package org.cef.handler;

import java.util.Vector;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefFileDialogCallback;

/**
 * Stands in for org.cef.handler.CefDialogHandler of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: the handler of a page's file dialogs.
 */
public interface CefDialogHandler {

	enum FileDialogMode {
		FILE_DIALOG_OPEN, FILE_DIALOG_OPEN_MULTIPLE, FILE_DIALOG_OPEN_FOLDER, FILE_DIALOG_SAVE
	}

	boolean onFileDialog(CefBrowser browser, FileDialogMode mode, String title, String defaultFilePath,
			Vector acceptFilters, int selectedAcceptFilter, CefFileDialogCallback callback);
}
