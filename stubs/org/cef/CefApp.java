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

	/**
	 * The product whose plug-ins the engine serves (0 spreadsheet, 1 text, 2 presentation); the
	 * engine sets it when it starts, and with none it stays -1.
	 */
	public static int productType = -1;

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

	/** Starts the engine's channel to plug-in processes; there is no engine here. */
	public static void initRpcServer() {
	}

	/**
	 * Hands an application event to the plug-in scripts that listen for it; with no engine no
	 * script listens.
	 */
	public static void callback(short clsid, int productType, String eventName, Object app, Object sync) {
	}

	/** The identifier of the page whose script is calling into Java; -1 with no engine. */
	public static int getBrowserID() {
		return -1;
	}

	/**
	 * Runs a script in one frame of a page, both named by the engine's identifiers; with no engine
	 * there is no page to run it in.
	 */
	public static void executeJsCode(int browserId, int frameId, String code, String url, int line) {
	}

	/** Ends the re-entrant call that the page's script started; there is no engine here. */
	public static void endReEnter(int browserId) {
	}

	public CefClient createClient() {
		throw new IllegalStateException("no browser engine in this build");
	}

	public void dispose() {
	}
}
