package org.cef.handler;

import org.cef.callback.CefCommandLine;

/**
 * Stands in for org.cef.handler.CefAppHandlerAdapter of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: the handler of the engine's start, with the switches it
 * adds.
 */
public abstract class CefAppHandlerAdapter implements CefAppHandler {

	private final String[] args;

	public CefAppHandlerAdapter(String[] args) {
		this.args = args;
	}

	@Override
	public void onBeforeCommandLineProcessing(String processType, CefCommandLine commandLine) {
		for (int i = 0; args != null && i < args.length; i++) {
			commandLine.appendSwitch(args[i]);
		}
	}
}
