/*
 * Runnable that defers a script to JxBrowser.executeJavaScript1, with the script, source URL and
 * line captured at construction, so the call can run on another thread.
 */
package emo.system.browser;

/**
 * Jx框架执行JS线程
 *
 */
class JxExecuteJsTask implements Runnable {

	final JxBrowser browser;
	
	private final String script;
	private final String url;
	private final int line;
	
	JxExecuteJsTask(JxBrowser browser, String script, String url, int line) {
		this.browser = browser;
		this.script = script;
		this.url = url;
		this.line = line;
	}

	@Override
	public void run() {
		browser.executeJavaScript1(script, url, line);
	}

}
