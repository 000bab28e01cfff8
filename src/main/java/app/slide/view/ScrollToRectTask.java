/*
 * Scrolls the owner so that a rectangle becomes visible, padding the rectangle first.
 */
package app.slide.view;

import emo.ebeans.UIConstants;

import java.awt.Rectangle;

class ScrollToRectTask implements Runnable {
	Rectangle rect;
	final SlideSorterPanel2 owner;
	
    ScrollToRectTask(SlideSorterPanel2 owner, Rectangle rect) {
		this.owner = owner;
		this.rect = rect;
    }

    @Override
    public void run() {
		// Grows the rectangle in place by 10 above and 20 below at 100% DPI, e.g. y 100 and height
		// 50 become y 90 and height 80.
		this.rect.setBounds(this.rect.x, this.rect.y - UIConstants.DPIAdjust(10), this.rect.width, this.rect.height + UIConstants.DPIAdjust(30));
		this.owner.scrollRectToVisible(this.rect);
    }
}
