package org.cef.callback;

import org.cef.misc.BoolRef;
import org.cef.network.CefCookie;

/**
 * Stands in for org.cef.callback.CefCookieVisitor of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: what the engine hands to Java code.
 */
public interface CefCookieVisitor {

	boolean visit(CefCookie cookie, int count, int total, BoolRef delete);
}
