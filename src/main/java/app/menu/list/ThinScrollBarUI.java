/*
 * Scroll bar look for ThinScrollPane: a flat track, the ribbon-style thumb, and arrow buttons
 * taken from EArrowButton.
 */
package app.menu.list;

import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EScrollBarUI;
import emo.ebeans.RUIConstants;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;

class ThinScrollBarUI extends EScrollBarUI {

	final ThinScrollPane owner;

	ThinScrollBarUI(ThinScrollPane thinScrollPane) {
		super();
		owner = thinScrollPane;
	}

	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		// The whole track is filled with one colour; nothing else is drawn on it.
		g.setColor(RUIConstants.SS_SCROLL_TRACK_BACK_COLOR);
		g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		// An empty or disabled thumb is not drawn.
		if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
			return;
		}

		// JScrollBar orientation is 0 for horizontal and 1 for vertical, so the mask passes 0 or
		// 1, together with the rollover and drag state.
		EBeanUtilities.drawScrollBarThumb4Ribbon((Graphics2D) g, thumbBounds, scrollbar.getOrientation() & 1, isRollover, isDragging);
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
			// Both buttons come from the same factory call; only the orientation differs.
			return EArrowButton.getButton(orientation, true);
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
			return EArrowButton.getButton(orientation, true);
	}
}
