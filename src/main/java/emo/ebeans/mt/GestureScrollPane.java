package emo.ebeans.mt;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The scroll pane of the widget kit; its subclasses give it {@link GestureScrollBar}s with their
 * own look. Its mode bits are set by the dialogs that host it.
 */
public class GestureScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	/** Mode bits of the pane, set by its host. */
	public int mode;

	public GestureScrollPane() {
		super();
	}

	public GestureScrollPane(Component view) {
		super(view);
	}

	public GestureScrollPane(int vsbPolicy, int hsbPolicy) {
		super(vsbPolicy, hsbPolicy);
	}

	public GestureScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}
}
