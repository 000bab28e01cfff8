package org.cef.handler;

import org.cef.callback.CefCommandLine;

/**
 * Stands in for org.cef.handler.CefAppHandler of JCEF (the Chromium Embedded Framework for Java),
 * which this build does not carry: the handler of the engine's start.
 */
public interface CefAppHandler {

	void onBeforeCommandLineProcessing(String processType, CefCommandLine commandLine);
}
