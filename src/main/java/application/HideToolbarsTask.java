/*
 * Runnable that asks the application to hide its currently showing toolbars.
 */
package application;

class  HideToolbarsTask implements Runnable {

	HideToolbarsTask(Application2 application) {
		this.application = application;
	}

	final Application2 application;
	public void run() {
		application.hideShowingToolbars2();
	}
}
