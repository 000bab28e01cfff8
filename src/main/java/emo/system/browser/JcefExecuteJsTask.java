/*
 * Runnable that runs a script in the CEF browser held by a JcefBrowser, with the source URL and
 * starting line captured at construction, so the call can be queued on another thread.
 */
package emo.system.browser;

/**
 * Jcef框架执行JS线程
 *
 */
class JcefExecuteJsTask implements Runnable {

	final JcefBrowser browser;
	
	private final String script;
	private final String url;
	private final int line;
	
	JcefExecuteJsTask(JcefBrowser browser, String script, String url,
			int line) {
		this.browser = browser;
		this.script = script;
		this.url = url;
		this.line = line;
	}

	@Override
	public void run() {
		browser.browser.executeJavaScript(script, url, line);
	}

}
