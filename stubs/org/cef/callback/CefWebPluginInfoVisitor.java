package org.cef.callback;

import org.cef.network.CefWebPluginInfo;

/**
 * Stands in for org.cef.callback.CefWebPluginInfoVisitor of JCEF (the Chromium Embedded Framework
 * for Java), which this build does not carry: what the engine hands to Java code.
 */
public interface CefWebPluginInfoVisitor {

	boolean visit(CefWebPluginInfo info, int count, int total);
}
