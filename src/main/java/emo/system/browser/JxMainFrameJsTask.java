/*
 * Runnable that runs a script in the JxBrowser main frame if one exists. When mainFrame returns an
 * empty Optional, the script is not run and nothing reports it.
 */
package emo.system.browser;

import com.teamdev.jxbrowser.frame.Frame;

import java.util.Optional;

/**
 * Jx框架执行JS线程
 *
 */
class JxMainFrameJsTask implements Runnable {

	final JxBrowser browser;
	
	private final String script;
	
	JxMainFrameJsTask(JxBrowser browser, String script) {
		this.browser = browser;
		this.script = script;
	}

	@Override
	public void run() {
		Optional<? extends Frame> opFrame = browser.browser.mainFrame();
		String s = this.script;
		opFrame.ifPresent(frame -> frame.executeJavaScript(s));
	}

}
