package emo.ebeans;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * The screens of the display: their bounds, the screen a point or window is on, and the
 * insets (task bars) of each. The screens are read once, and again on refresh.
 */
public class ScreenUtil {

	private static GraphicsConfiguration[] screens;

	private static GraphicsConfiguration[] screens() {
		if (screens == null) {
			refresh();
		}
		return screens;
	}

	/**
	 * Reads the screens again (after the display changed).
	 */
	public static void refresh() {
		if (GraphicsEnvironment.isHeadless()) {
			screens = new GraphicsConfiguration[0];
			return;
		}
		GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		screens = new GraphicsConfiguration[devices.length];
		for (int i = 0; i < devices.length; i++) {
			screens[i] = devices[i].getDefaultConfiguration();
		}
	}

	public static int getScreenCount() {
		return Math.max(1, screens().length);
	}

	/**
	 * The bounds of the screen (0 the first); the first for an index out of range.
	 */
	public static Rectangle getBounds(int screen) {
		GraphicsConfiguration[] s = screens();
		if (s.length == 0) {
			return new Rectangle(0, 0, 1024, 768);
		}
		return s[screen >= 0 && screen < s.length ? screen : 0].getBounds();
	}

	/**
	 * The bounds of all screens together.
	 */
	public static Rectangle getAllScreenBounds() {
		Rectangle r = null;
		for (int i = 0; i < getScreenCount(); i++) {
			r = r == null ? getBounds(i) : r.union(getBounds(i));
		}
		return r;
	}

	/**
	 * The screen the point is on (the nearest when it is on none).
	 */
	public static int getScreen(int x, int y) {
		int best = 0;
		long bestDist = Long.MAX_VALUE;
		for (int i = 0; i < getScreenCount(); i++) {
			Rectangle r = getBounds(i);
			if (r.contains(x, y)) {
				return i;
			}
			long dx = Math.max(0, Math.max(r.x - x, x - (r.x + r.width)));
			long dy = Math.max(0, Math.max(r.y - y, y - (r.y + r.height)));
			if (dx * dx + dy * dy < bestDist) {
				bestDist = dx * dx + dy * dy;
				best = i;
			}
		}
		return best;
	}

	/**
	 * The screen the window's centre is on.
	 */
	public static int getScreen(Window w) {
		if (w == null) {
			return 0;
		}
		Rectangle b = w.getBounds();
		return getScreen(b.x + b.width / 2, b.y + b.height / 2);
	}

	/**
	 * The insets of the screen (task bars).
	 * @param w a window (or a component) on it, used for the configuration when the screen list has none
	 */
	public static Insets getScreenInsets(int screen, Component w) {
		GraphicsConfiguration[] s = screens();
		GraphicsConfiguration gc = screen >= 0 && screen < s.length ? s[screen] : w != null ? w.getGraphicsConfiguration() : null;
		return gc == null ? new Insets(0, 0, 0, 0) : Toolkit.getDefaultToolkit().getScreenInsets(gc);
	}
}
