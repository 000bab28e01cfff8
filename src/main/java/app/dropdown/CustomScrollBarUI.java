/*
 * Scroll bar UI drawn through the UI2019 painter: a bordered track, a thumb that reflects drag and
 * rollover state, and EArrowButton arrows at both ends.
 */
package app.dropdown;

import emo.ebeans.EArrowButton;
import emo.ebeans.EScrollBarUI;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import app.ui3.ToolbarDirections;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;

class CustomScrollBarUI extends EScrollBarUI {
	/**
	 * 绘制滚动槽
	 */
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		// Draws over the whole component rather than over trackBounds.
		UI2019.get(g, true).rect(0, 0, c.getWidth(), c.getHeight(), ToolbarDirections.trackBorderWidth, 0, UIConstants.C2019_GENERAL_BORDER, 0);
	}
	
	/**
	 * 绘制滚动滑块
	 */
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		if (thumbBounds.isEmpty() || !this.scrollbar.isEnabled()) {
			return;
		}
		// JScrollBar.VERTICAL is 1, so the last argument is true for horizontal bars.
		UI2019.get(g, true).thumb(thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height, this.scrollbar.isEnabled(), this.isDragging, this.isRollover, this.scrollbar.getOrientation() != 1);
	}
	
	/**
	 * 创建减少方向的箭头按钮
	 */
	protected JButton createDecreaseButton(int orientation) {
		// Both buttons come from the same factory; only the orientation Swing passes in tells them
		// apart.
		return EArrowButton.getButton(orientation, true);
	}
	
	/**
	 * 创建增加方向的箭头按钮
	 */
	protected JButton createIncreaseButton(int orientation) {
		return EArrowButton.getButton(orientation, true);
	}
	
}
