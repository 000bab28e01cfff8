/*
 * Logs the full-screen setup run and looks up a command bar by application type. Type 0 looks up
 * "cell" and type 2 "slide text"; type 1 and any other type look up nothing.
 */
package vba.office;

class FullScreenSetupTask implements Runnable {
	final FullScreen screen;

	FullScreenSetupTask(FullScreen fullScreen) {
		screen = fullScreen;
	}

	@Override
	public void run() {
		screen.iapp.writeLog("FullScreen::run");
		Object control = null;
		int appType = screen.iapp.getAppType();
		if (appType == 0) {
			Object object = screen.iapp.getCommandBars().getItem("cell");
		} else if (appType != 1) {
			if (appType == 2) {
				Object object = screen.iapp.getCommandBars().getItem("slide text");

			}
		}
	}
}
