/*
 * Runnable that fires an application event of type -10 for the active workbook through the full
 * screen's application, logging before and after the fire.
 */
package application;

import application.event.ApplicationEvent;

class FullScreenEventFireTask implements Runnable {
	
	final FullScreen screen;
	
	FullScreenEventFireTask(FullScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		// This constructor takes the type last, while the forwarders use overloads that take the
		// type first. The casts below assume screen.iapp is an Application2.
		ApplicationEvent event = new ApplicationEvent(screen.iapp
				.getMainControl(), screen.iapp.getWorkbooks()
				.getActiveWorkbook(),
				-10);
		((Application2) screen.iapp).writeDebugLog("FullScreen::fireEvent(e)::start.");
		((Application2) screen.iapp).fireEvent(event);
		((Application2) screen.iapp).writeDebugLog("FullScreen::fireEvent(e)::end.");
	}

}
