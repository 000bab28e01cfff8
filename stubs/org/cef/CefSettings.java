package org.cef;

/**
 * Stands in for org.cef.CefSettings of JCEF (the Chromium Embedded Framework for Java), which this
 * build does not carry: the settings the engine would start with.
 */
public class CefSettings {

	public boolean windowless_rendering_enabled = true;
	public int remote_debugging_port;
}
