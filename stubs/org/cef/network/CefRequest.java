package org.cef.network;

/**
 * Stands in for org.cef.network.CefRequest of JCEF (the Chromium Embedded Framework for Java),
 * which this build does not carry: a page's request; here only how a load was started.
 */
public abstract class CefRequest {

	public enum TransitionType {
		TT_LINK, TT_EXPLICIT, TT_AUTO_SUBFRAME, TT_MANUAL_SUBFRAME, TT_FORM_SUBMIT, TT_RELOAD
	}
}
