package chrriis.dj.nativeswing.swtimpl.components;

import chrriis.dj.nativeswing.NSOption;

import javax.swing.JPanel;

/**
 * Stands in for chrriis.dj.nativeswing.swtimpl.components.JFlashPlayer of DJ Native Swing, which
 * this build does not carry: a native Flash player component. Without the native player it shows an
 * empty panel and plays nothing.
 */
public class JFlashPlayer extends JPanel {

	public JFlashPlayer(NSOption... options) {
	}

	/** Takes the movie to play; with no native player there is nothing to load it into. */
	public void load(String resourcePath) {
	}

	/** Starts the movie; with no native player nothing plays. */
	public void play() {
	}

	/** Pauses the movie; with no native player nothing plays. */
	public void pause() {
	}

	/** Stops the movie; with no native player nothing plays. */
	public void stop() {
	}
}
