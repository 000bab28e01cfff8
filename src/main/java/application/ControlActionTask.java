/*
 * Runnable that passes a code and a tag to the main control's action manager and stores its return
 * value in the application's shared result field.
 */
package application;

class ControlActionTask implements Runnable {

	ControlActionTask(Application2 application, int code, int tag) {
		this.application = application;
		code_ = code;
		tag_ = tag;
	}

	final Application2 application;
	private final int code_;
	private final int tag_;
	public void run() {
		application.writeDebugLog("Application2::run");
		application.result = application.mainControl.getActionManager().perform2(code_, tag_);
	}
	
}
