/*
 * Loads a JCEF plugin page and blocks the caller until it is initialised, and it also lazily
 * creates the shared CefApp. load queues a PluginLoadThread on the Swing event thread and then
 * polls isInitializing, which only initEnd clears. After that it returns the context field.
 * destroy force-closes the context's browser.
 */
package vba.jsapi;

import emo.system.ErrorLog;
import emo.system.AppPaths;
import emo.system.browser.JcefBrowser;

import java.io.File;

import javax.swing.SwingUtilities;

import org.cef.CefApp;

public class JCefHandler implements IJCefHandler
{
	static CefApp cefApp;
	static boolean useOSR = false;
	static boolean isTransparent = false;
	/**
	 * Set true by load and set false only by initEnd. load keeps polling it until it becomes
	 * false.
	 */
	boolean isInitializing = false;
	public JsPluginManager.PluginContext context;

	private static CefApp initCefEngine()
	{
		// Turns off-screen rendering off before the browser engine is initialised.
		JcefBrowser.setUseOSR(false);
		CefApp app = JcefBrowser.initialize();
		return app;
	}

	public void initEnd()
	{
		isInitializing = false;
	}

	@Override
	public JsPluginManager.PluginContext load(String cls, String homePath)
	{
		// Makes sure the path ends with a slash, so "plugins/demo" becomes the URL
		// "plugins/demo/index.html".
		if(!homePath.endsWith("/"))
			homePath += "/";
		String url = homePath + "index.html";
		PluginLoadThread runn = new PluginLoadThread(this, cefApp, cls, url);
		isInitializing = true;
		SwingUtilities.invokeLater(runn);
		// Wait until the loading thread signals the end of initialization.
		while(isInitializing)
		{
			try
			{
				Thread.sleep(20);
			}
			catch(InterruptedException minored)
			{
				minored.printStackTrace();
			}
		}
		// load itself does not assign context, so this returns whatever was stored in it before
		// initEnd cleared the flag.
		return context;
	}

	@Override
	public boolean destroy(JsPluginManager.PluginContext pi)
	{
		try
		{
			// Closes with force true. Any Throwable is logged and makes the method return false.
			pi.getBrowser().close(true);
		}
		catch(Throwable t)
		{
			ErrorLog.log(t);
			return false;
		}
		return true;
	}


	/**
	 * Creates the engine at most once, and only when jcef.dll or libjcef.so exists in the Lib/jcef
	 * folder under AppPaths.getPath(7). Otherwise it returns null, and the check runs again on the
	 * next call.
	 */
	public static CefApp getCefApp()
	{
		if(cefApp == null)
		{
			String sep = File.separator;
			String target = AppPaths.getPath(7) + sep + "Lib"
					+ sep + "jcef" + sep;

			if((new File(target + "jcef.dll")).exists()
					|| (new File(target + "libjcef.so")).exists())
			{
				cefApp = JCefHandler.initCefEngine();
				CefApp.initRpcServer();
			}
		}
		return cefApp;
	}

}
