package emo.ebeans;

import javax.swing.JProgressBar;

/**
 * A horizontal progress bar from min to max in the kit's look (EBasicProgressBarUI).
 */
public class EProgressBar extends JProgressBar {

	public EProgressBar(int min, int max) {
		super(HORIZONTAL, min, max);
	}

	@Override
	public void updateUI() {
		setUI(new EBasicProgressBarUI());
	}
}
