package emo.ebeans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsDevice;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Hands out the windows that popups (lists, tips, menus, galleries) show their contents in, and
 * takes them back for reuse. Flag 0x400 asks for a window that can take the focus.
 */
public class EDefaultPopupFactory {

	/** Hidden popups kept for reuse, at most MAX_POOLED. */
	private static final ArrayList<WindowPopup> pool = new ArrayList<WindowPopup>();
	private static final int MAX_POOLED = 4;

	private EDefaultPopupFactory() {
	}

	/**
	 * Returns a popup that holds contents, sized to it and placed at x, y (screen), in a window
	 * owned by the window of invoker; a recycled popup of that owner is used where one is kept.
	 */
	public static EPopup getPopup(final Component contents, final Component invoker, int x, int y, int flags) {
		Window owner = invoker instanceof Window ? (Window) invoker
				: invoker == null ? null : SwingUtilities.getWindowAncestor(invoker);
		WindowPopup popup = null;
		for (int i = pool.size() - 1; i >= 0; i--) {
			if (pool.get(i).getOwner() == owner) {
				popup = pool.remove(i);
				break;
			}
		}
		if (popup == null) {
			popup = new WindowPopup(owner, flags);
		}
		popup.setFocusableWindowState((flags & 0x400) != 0);
		Container c = popup.getContainer();
		c.removeAll();
		if (contents != null) {
			c.add(contents);
		}
		popup.pack();
		popup.setLocation(x, y);
		return popup;
	}

	/**
	 * Hides popup and takes contents out of it; with reuse the window is kept for the next
	 * getPopup, else it is disposed. A null popup (never shown) is ignored.
	 */
	public static void recyclePopup(final EPopup popup, final Component contents, boolean reuse) {
		if (popup == null) {
			return;
		}
		Container c = popup.getContainer();
		if (contents != null && c != null && contents.getParent() == c) {
			c.remove(contents);
		}
		if (popup instanceof Window) {
			Window w = (Window) popup;
			w.setVisible(false);
			if (reuse && popup.getClass() == WindowPopup.class && pool.size() < MAX_POOLED) {
				pool.add((WindowPopup) popup);
			} else {
				w.dispose();
			}
		}
	}

	/**
	 * A popup backed by a window owned by the given window; mode is stored but never read here.
	 */
	public static class WindowPopup extends JWindow implements EPopup {
		private int mode;

		public WindowPopup(final Window owner, final int mode) {
			super(owner);
			this.mode = mode;
		}

		/**
		 * The invoker is ignored, and x and y are used as they stand.
		 */
		@Override
		public void show(final Component invoker, int x, int y) {
			setLocation(x, y);
			setVisible(true);
			repaint();
		}

		@Override
		public Container getContainer() {
			return getContentPane();
		}

		/**
		 * A popup that is not opaque shows only what its contents paint: its background is clear
		 * where the screen can show per-pixel translucent windows.
		 */
		public void setOpaque(boolean opaque) {
			if (getContentPane() instanceof JComponent) {
				((JComponent) getContentPane()).setOpaque(opaque);
			}
			GraphicsDevice gd = getGraphicsConfiguration().getDevice();
			if (opaque) {
				setBackground(null);
			} else if (gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
				setBackground(new Color(0, 0, 0, 0));
			}
		}
	}
}
