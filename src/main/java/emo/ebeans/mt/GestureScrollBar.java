package emo.ebeans.mt;

import javax.swing.JScrollBar;

/**
 * A scroll bar of a {@link GestureScrollPane}; it keeps the pane it belongs to.
 */
public class GestureScrollBar extends JScrollBar {

	private static final long serialVersionUID = 1L;

	/** The pane whose view the bar scrolls. */
	protected final GestureScrollPane pane;

	public GestureScrollBar(GestureScrollPane pane, int orientation) {
		super(orientation);
		this.pane = pane;
	}
}
