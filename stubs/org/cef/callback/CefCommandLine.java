package org.cef.callback;

/**
 * Stands in for org.cef.callback.CefCommandLine of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: what the engine hands to Java code.
 */
public interface CefCommandLine {

	void appendSwitch(String name);

	void appendSwitchWithValue(String name, String value);
}
