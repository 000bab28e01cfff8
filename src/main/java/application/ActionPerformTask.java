/*
 * Runnable that performs one action code on an Application2 and stores the returned value in the
 * application's shared result field.
 */
package application;

class ActionPerformTask implements Runnable {

	ActionPerformTask(Application2 application, int actionCode) {
		this.application = application;
		actionCode_ = actionCode;
	}

	final Application2 application;
	private final int actionCode_;
	public void run() {
		application.writeDebugLog("Application2::run");
		application.result = application.actionPerformed2(actionCode_);
	}
	
}
