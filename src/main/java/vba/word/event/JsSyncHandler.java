package vba.word.event;

import vba.jsapi.JavaScriptResponseHandle;

/**
 * <p>
 * <code>JsSyncHandler</code> 等待 JS 返回结果
 * </p>
 */
public class JsSyncHandler implements Runnable {

	private JavaScriptResponseHandle jsResponseHandle;

	/**
	 * 创建 <code>JsSyncHandler</code> 实例
	 * 
	 * @param jsResponseHandle
	 */
	public JsSyncHandler(JavaScriptResponseHandle jsResponseHandle) {
		this.jsResponseHandle = jsResponseHandle;
	}

	/**
	 * <p>
	 * 每 50 毫秒检查一次，直到取得 JS 的返回结果
	 * </p>
	 */
	@Override
	public void run() {
		// This loop spins until a response arrives and has no timeout, so a script that never
		// answers blocks this thread for good.
		while (jsResponseHandle.getResponse() == null) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt is printed and swallowed, so the loop keeps waiting and the
				// thread's interrupt status is not kept.
				e.printStackTrace();
			}
		}
	}
}
