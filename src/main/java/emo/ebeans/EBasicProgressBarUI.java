package emo.ebeans;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * The kit's progress bar look (EProgressBar installs it): the basic one, with the length of its
 * cells and the gap between them open to the dialogs that show the bar.
 */
public class EBasicProgressBarUI extends BasicProgressBarUI {

	public static ComponentUI createUI(JComponent c) {
		return new EBasicProgressBarUI();
	}

	/** Sets the length of one cell of the bar, in pixels. */
	@Override
	public void setCellLength(int cellLen) {
		super.setCellLength(cellLen);
	}

	/** Sets the gap between two cells of the bar, in pixels. */
	@Override
	public void setCellSpacing(int cellSpace) {
		super.setCellSpacing(cellSpace);
	}
}
