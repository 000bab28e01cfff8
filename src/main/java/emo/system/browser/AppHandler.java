/*
 * Passes launch arguments to the CEF app handler and adds extra Chromium switches before CEF
 * parses its command line.
 */
package emo.system.browser;

import org.cef.callback.CefCommandLine;
import org.cef.handler.CefAppHandlerAdapter;

/**
 * app handler
 */

class AppHandler extends CefAppHandlerAdapter {

	public AppHandler(String[] args) {
		super(args);
	}

	@Override
	public void onBeforeCommandLineProcessing(String processType, CefCommandLine commandLine) {
		super.onBeforeCommandLineProcessing(processType, commandLine);
		// CEF gives an empty process type for the main browser process, so these switches are
		// added only there and not for renderer or helper processes.
		if(processType.isEmpty()) {
			commandLine.appendSwitchWithValue("persist-session-cookies", "true");
			commandLine.appendSwitch("--disable-web-security");
			commandLine.appendSwitch("--allow-file-access-from-files");
			commandLine.appendSwitch("--enable-file-cookies");
			commandLine.appendSwitchWithValue("--disable-features", "SameSiteByDefaultCookies,CookiesWithoutSameSiteMustBeSecure,SameSiteDefaultChecksMethodRigorously");
		}
	}
}
