/*
 * Opens a resizable Swing frame that hosts the Chromium developer tools of a given CEF browser,
 * optionally inspecting at a point. Disposing the frame also closes that devtools browser.
 */
package vba.jsapi;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.JFrame;

import org.cef.browser.CefBrowser;

public class DevToolsDialog extends JFrame {
	private final CefBrowser devTools_;

	public DevToolsDialog(String title, CefBrowser contentBrowser) {
		this(title, contentBrowser, null);
	}

	public DevToolsDialog(String title, CefBrowser contentBrowser, Point inspectAt) {
		super(title);
		setLayout(new BorderLayout());
		setSize(800, 600);
		// Shifts the frame 20 pixels right and down from its current location.
		setLocation(getLocation().x + 20, getLocation().y + 20);
		devTools_ = contentBrowser.getDevTools(inspectAt);
		add(devTools_.getUIComponent());
	}

	@Override
	public void dispose() {
		// Force-closes the devtools browser before the frame's own disposal.
		devTools_.close(true);
		super.dispose();
	}
}
