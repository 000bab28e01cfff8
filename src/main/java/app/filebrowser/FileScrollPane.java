/*
 * A gesture scroll pane whose vertical (1) and horizontal (0) scroll bars are both FileScrollBar
 * instances, so each uses the thin thumb look.
 */
package app.filebrowser;

import emo.ebeans.mt.GestureScrollPane;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JScrollBar;

public class FileScrollPane extends GestureScrollPane {
	public FileScrollPane(Component paramComponent) {
		super(paramComponent);
	}

	public FileScrollPane() {
		super(20, 31);
	}

	public FileScrollPane(Component paramComponent, int paramInt1, int paramInt2) {
		super(paramComponent, paramInt1, paramInt2);
	}

	public JScrollBar createVerticalScrollBar() {
		return new FileScrollBar(this, 1);
	}

	public JScrollBar createHorizontalScrollBar() {
		return new FileScrollBar(this, 0);
	}

	/**
	 * Left empty so the pane paints no background of its own. Its children are still painted.
	 */
	public void paintComponent(Graphics paramGraphics) {
	}
}
