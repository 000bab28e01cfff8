/*
 * Runnable that binds the full screen's cancel action to control 1426 on the active product's
 * command bar, using the text from translateID(253) as the label.
 */
package application;

import application.commandbars.CommandBar;
import application.commandbars.CommandBarControl;
import application.util.Utilities;

class FullScreenToolbarUpdateTask implements Runnable {

	final FullScreen screen;
	
	FullScreenToolbarUpdateTask(FullScreen screen) {
		this.screen = screen;
	}

	/**
	 * 为当前产品的命令栏控件设置取消全屏动作
	 */
	@Override
	public void run() {
		((Application2) screen.iapp).writeDebugLog("FullScreen::Thread.run()::start.");
		CommandBar bar = null;
		int type = screen.iapp.getActiveProductType();
		// Type 0 uses the "cell" bar and type 2 the "slide text" bar. Type 1, or any other value,
		// leaves bar null, so nothing changes.
		if (type == 0) {
			bar = screen.iapp.getCommandBars().getCommandBar(
					"cell");
		} else if (type == 1) {
		} else if (type == 2) {
			bar = screen.iapp.getCommandBars().getCommandBar(
					"slide text");
		}
		if (bar != null) {
			CommandBarControl control = bar.findControl(1426);
			// A bar that lacks control 1426 is skipped quietly.
			if (control != null) {
				control.setAction(Utilities
						.translateID(253),
						screen.cancelScreenAction);
			}
		}
		((Application2) screen.iapp).writeDebugLog("FullScreen::Thread.run()::end.");
	}

}
