package application.beans;

import emo.ebeans.EPopup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JWindow;

/**
 * A popup backed by a window owned by the given window; mode is stored but never read here.
 */
public class EDefaultPopupFactory$WindowPopup extends JWindow implements EPopup {
	private int mode;

	public EDefaultPopupFactory$WindowPopup(final Window owner, final int mode) {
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
}
