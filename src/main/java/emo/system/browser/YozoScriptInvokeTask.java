/*
 * Runnable that hands one string argument to YozoScriptObject.invoke1, so the call can run on
 * another thread.
 */
package emo.system.browser;

/**
 * JS调用提交线程
 *
 */
class YozoScriptInvokeTask implements Runnable {
	
	final YozoScriptObject scriptObject;
	
	private final String arg;
	
	YozoScriptInvokeTask(YozoScriptObject scriptObject, String arg) {
		this.scriptObject = scriptObject;
		this.arg = arg;
	}

	@Override
	public void run() {
		scriptObject.invoke1(arg);
	}

}
