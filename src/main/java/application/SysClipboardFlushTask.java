/*
 * Runnable that reads the system clipboard's contents while the NoSysClip flag is set on the app
 * context, then puts null under that same key.
 */
package application;

import emo.system.AppContext2;
import emo.system.link.IClipBoard;

class SysClipboardFlushTask implements Runnable {

	private final AppContext2 system;

	SysClipboardFlushTask(AppContext2 system) {
		this.system = system;
	}

	/** 在设置 NoSysClip 标志期间读取系统剪贴板内容 */
	@Override
	public void run() {
		system.setFlag("NoSysClip", true);
		system.prepareClipboard();
		// sysClipboard is a static field and may be null; in that case no contents are read, but
		// the key is still reset below.
		if (IClipBoard.sysClipboard != null) {
			system.prepareClipboard();
			IClipBoard.sysClipboard.getContents(null);
		}
		system.putKey("NoSysClip", null);
	}

}
