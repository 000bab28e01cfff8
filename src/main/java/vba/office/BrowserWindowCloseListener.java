/*
 * When the window holding a CEF browser starts closing, this listener closes that browser; the
 * application reference is only stored.
 */
package vba.office;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.cef.browser.CefBrowser;

class BrowserWindowCloseListener extends WindowAdapter {
	final AbstractApplication app;
	private final CefBrowser browser;


	BrowserWindowCloseListener(AbstractApplication iapp, CefBrowser cefBrowser) {
		app = iapp;
		browser = cefBrowser;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Passing true asks CEF to force the close instead of waiting on the page's unload
		// handling.
		browser.close(true);
	}
}
