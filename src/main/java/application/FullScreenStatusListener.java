/*
 * Watches application events for a full screen view. When type 3860 arrives, it removes the
 * screen's registered application listener and leaves full screen mode if that mode is showing.
 */
package application;

import application.event.ApplicationEvent;
import application.event.ApplicationListener;

class FullScreenStatusListener implements ApplicationListener {

		final FullScreen screen;
		
		FullScreenStatusListener(FullScreen screen) {
			this.screen = screen;
		}

		@Override
		public void statusChanged(ApplicationEvent e) {
			((Application2) screen.iapp).writeDebugLog("FullScreen::statusChanged("+e+")");
			int type = e.getType();
			((Application2) screen.iapp).writeDebugLog("FullScreen::statusChanged()::eventType="+type);
			if (type == 3860) {
				if (screen.applicationListener != null) {
					screen.iapp.removeApplicationListener(screen.applicationListener);
					// Clearing the field makes a repeated 3860 skip the removal, because the null
					// check above fails.
					screen.applicationListener = null;
				}
				// Hiding is asked for only while full screen is actually on.
				if (screen.isFullScreen()) {
					screen.setFullScreenVisible(false);
				}
			}
			((Application2) screen.iapp).writeDebugLog("FullScreen::statusChanged()::end.");
		}
	}
