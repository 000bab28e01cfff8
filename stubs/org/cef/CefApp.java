package org.cef;

import org.cef.handler.CefAppHandler;

/**
 * Stands in for org.cef.CefApp of JCEF (the Chromium Embedded Framework for Java), which this
 * build does not carry: no engine is present, so the state stays NONE and getting the instance
 * fails.
 */
public class CefApp {

	public enum CefAppState {
		NONE, NEW, INITIALIZING, INITIALIZED, SHUTTING_DOWN, TERMINATED
	}

	private CefApp() {
	}

	public static CefAppState getState() {
		return CefAppState.NONE;
	}

	/** Loads the native engine; there is none here. */
	public static boolean startup(String[] args) {
		return false;
	}

	public static void addAppHandler(CefAppHandler handler) {
	}

	public static CefApp getInstance() {
		throw new IllegalStateException("no browser engine in this build");
	}

	public static CefApp getInstance(CefSettings settings) {
		return getInstance();
	}

	public static CefApp getInstance(String[] args, CefSettings settings) {
		return getInstance();
	}

	public CefClient createClient() {
		throw new IllegalStateException("no browser engine in this build");
	}

	public void dispose() {
	}
}
