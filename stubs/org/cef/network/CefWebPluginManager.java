package org.cef.network;

import org.cef.callback.CefWebPluginInfoVisitor;

/**
 * Stands in for org.cef.network.CefWebPluginManager of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: the engine's plugin list; there is none without the
 * engine.
 */
public abstract class CefWebPluginManager {

	/** The list of the engine; null, as the engine did not start. */
	public static CefWebPluginManager getGlobalManager() {
		return null;
	}

	public abstract void visitPlugins(CefWebPluginInfoVisitor visitor);
}
