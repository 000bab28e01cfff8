/*
 * A gesture scroll bar whose look is always replaced by ThumbScrollBarUI, each time updateUI runs.
 */
package app.filebrowser;

import emo.ebeans.mt.GestureScrollBar;
import emo.ebeans.mt.GestureScrollPane;

public class FileScrollBar extends GestureScrollBar {
	public FileScrollBar(GestureScrollPane paramGestureScrollPane, int paramInt) {
		super(paramGestureScrollPane, paramInt);
	}

	public void updateUI() {
		setUI(new ThumbScrollBarUI(this));
	}
}
