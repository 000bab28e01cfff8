package emo.dialog.texture;

import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * The slim scroll bar the fill and picture panels use as a slider: no arrow buttons, a thin line
 * for the track across the middle of the bar and a narrow rounded thumb that shows whether the
 * mouse is over it or dragging it. Clicking the track and the keys scroll as in any scroll bar.
 */
public class ScrollBarUI2 extends BasicScrollBarUI {

	protected void installDefaults() {
		super.installDefaults();
		// the thickness of the bar: its height when horizontal, its width when vertical
		scrollBarWidth = UIConstants.DPIAdjust(16);
		minimumThumbSize = new Dimension(UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(8));
		scrollbar.setOpaque(false);
	}

	protected JButton createDecreaseButton(int orientation) {
		return createHiddenButton();
	}

	protected JButton createIncreaseButton(int orientation) {
		return createHiddenButton();
	}

	/**
	 * A button of no size in place of each arrow, so the track takes the whole bar.
	 */
	private static JButton createHiddenButton() {
		JButton button = new JButton();
		Dimension zero = new Dimension(0, 0);
		button.setPreferredSize(zero);
		button.setMinimumSize(zero);
		button.setMaximumSize(zero);
		button.setFocusable(false);
		button.setBorder(null);
		return button;
	}

	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		int line = UIConstants.DPIAdjust(2);
		g.setColor(lineColor(c));
		if (scrollbar.getOrientation() == JScrollBar.HORIZONTAL) {
			int y = trackBounds.y + (trackBounds.height - line) / 2;
			g.fillRect(trackBounds.x, y, trackBounds.width, line);
		} else {
			int x = trackBounds.x + (trackBounds.width - line) / 2;
			g.fillRect(x, trackBounds.y, line, trackBounds.height);
		}
	}

	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		if (thumbBounds.isEmpty()) {
			return;
		}
		boolean horizontal = scrollbar.getOrientation() == JScrollBar.HORIZONTAL;
		// the thumb keeps its length along the track and takes half the thickness across it
		int x = thumbBounds.x, y = thumbBounds.y, w = thumbBounds.width, h = thumbBounds.height;
		if (horizontal) {
			y += h / 4;
			h -= h / 2;
		} else {
			x += w / 4;
			w -= w / 2;
		}
		int r = UIConstants.DPIAdjust(4);
		boolean enabled = scrollbar.isEnabled();
		Color fill;
		if (!enabled) {
			fill = c.getBackground();
		} else if (isDragging) {
			fill = UIConstants.C2019_RADIO_PRESSED != null ? UIConstants.C2019_RADIO_PRESSED : Color.lightGray;
		} else if (isThumbRollover()) {
			fill = UIConstants.C2019_THUMB_ROLLOVER != null ? UIConstants.C2019_THUMB_ROLLOVER : Color.lightGray;
		} else {
			fill = Color.white;
		}
		UI2019 ui = UI2019.get(g, true);
		ui.rect(x, y, w, h, r, 0, fill, 0);
		ui.rect(x, y, w, h, r, 0, lineColor(c), UIConstants.DPIAdjust(1.0F));
		ui.dispose();
	}

	private Color lineColor(JComponent c) {
		if (!c.isEnabled() || UIConstants.C2019_GENERAL_BORDER == null) {
			return Color.gray;
		}
		return UIConstants.C2019_GENERAL_BORDER;
	}
}
