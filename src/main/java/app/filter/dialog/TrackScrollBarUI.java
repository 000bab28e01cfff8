/*
 * Scroll bar look that fills the track with a flat color, draws the thumb through UI2019 using its
 * pressed, dragging, rollover and orientation state, and takes both arrow buttons from
 * EArrowButton.
 */
package app.filter.dialog;

import emo.ebeans.EArrowButton;
import emo.ebeans.EScrollBarUI;
import emo.ebeans.RUIConstants;
import emo.ebeans.UI2019;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;

class TrackScrollBarUI extends EScrollBarUI {

    final ScrollBarWithUI owner;
    TrackScrollBarUI(ScrollBarWithUI owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        g.setColor(RUIConstants.SS_SCROLL_TRACK_BACK_COLOR);
        g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // An empty thumb rectangle or a disabled bar draws no thumb, so the enabled flag passed to
        // thumb below is always true.
        if (thumbBounds.isEmpty() || !this.scrollbar.isEnabled()) {
            return;
        }
        int w = thumbBounds.width;
        int h = thumbBounds.height;
        UI2019.get(g, true).thumb(thumbBounds.x,thumbBounds.y,w,h, this.scrollbar.isEnabled(), isPressed||isDragging, isRollover, this.scrollbar.getOrientation() == JScrollBar.HORIZONTAL);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        // Both ends request the same kind of button and differ only in the orientation Swing
        // passes in.
        return EArrowButton.getButton(orientation, true);
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return EArrowButton.getButton(orientation, true);
    }

}
