package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.frame.Frame;

import java.util.Optional;

/**
 * Stands in for com.teamdev.jxbrowser.browser.Browser of JxBrowser (a commercial Chromium engine
 * for Java), which this build does not carry: a page of the engine; none can be made without it.
 */
public interface Browser {

	/** Puts the callback that handles the kind of request. */
	<C> void set(Class<C> type, C callback);

	Optional<Frame> mainFrame();

	String url();

	Engine engine();

	void close();
}
