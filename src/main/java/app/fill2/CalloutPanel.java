/*
 * Draws the pointer strip under a toggle button: a horizontal border line at calloutHeight broken
 * by a triangular notch whose tip sits at the anchor point. The owner sets the anchor before
 * painting, and doLayout always resizes the strip to match the reference panel.
 */
package app.fill2;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;

// 呼出子面板
public class CalloutPanel extends EPanel {
	
	 //箭头
    private int anchorX ;
    private int anchorY ;
    // 控件
    private EPanel reference ;
	
	public CalloutPanel(EPanel reference) {
		this.setFocusable(false) ;
		this.reference = reference ;
	}
	
	@Override
	public void doLayout() {
		setSize(reference.getWidth(), reference.getHeight()) ;
	}

	/**
	 * Expects at least two entries: x first, then y.
	 */
	public void setAnchor(int[] oners) {
		anchorX = oners[0];
		anchorY = oners[1];
	}
	
	@Override
	public Cursor getCursor() {
		return new Cursor(Cursor.HAND_CURSOR) ;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
        //绘制边框
        g2.setColor(UIConstants.MENU_BORDER_COLOR);
        // With anchor (20, 0) the path runs along y = calloutHeight to 20 − arrowHalfWidth, rises
        // to (20, 0), drops back at 20 + arrowHalfWidth and continues to the last pixel column.
        g2.drawLine(0, SizeConstants.calloutHeight, anchorX - SizeConstants.arrowHalfWidth, SizeConstants.calloutHeight);
        g2.drawLine(anchorX - SizeConstants.arrowHalfWidth, SizeConstants.calloutHeight, anchorX, anchorY);
        g2.drawLine(anchorX, anchorY, anchorX + SizeConstants.arrowHalfWidth, SizeConstants.calloutHeight);
        g2.drawLine(anchorX + SizeConstants.arrowHalfWidth, SizeConstants.calloutHeight, getWidth() - 1, SizeConstants.calloutHeight);
    }
}
