package org.cef.network;

/**
 * Stands in for org.cef.network.CefWebPluginInfo of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: a plugin of the engine.
 */
public interface CefWebPluginInfo {

	String getName();

	String getPath();

	String getVersion();

	String getDescription();
}
