/*
 * Builds a Flash player inside a FlashPlayerPanel when run. It gives the panel a border layout,
 * creates a JFlashPlayer with no options, loads the panel's source, adds the player in the center
 * and starts playback, then marks the panel as playing, not paused and not finished.
 */
package emo.commonkit.mediaplayer;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.JFlashPlayer;

import emo.ebeans.UIConstants;

import java.awt.BorderLayout;

import javax.swing.Timer;

class FlashPlayerSetup implements Runnable {
	final FlashPlayerPanel panel;

	FlashPlayerSetup(FlashPlayerPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		this.panel.setLayout(new BorderLayout());
		this.panel.flashPlayer = new JFlashPlayer(new NSOption[0]);
		this.panel.flashPlayer.load(this.panel.source);
		this.panel.add(this.panel.flashPlayer, "Center");
		this.panel.flashPlayer.play();
		this.panel.playing = true;
		this.panel.paused = false;
		this.panel.finished = false;
		this.panel.flashPlayer.revalidate();
		// When UIConstants.OS is 1, a one-second Swing timer is started with the panel as its
		// action listener.
		if (UIConstants.OS == 1) {
			this.panel.timer = new Timer(1000, this.panel);
			this.panel.timer.start();
		}
	}
}
