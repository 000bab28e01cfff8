/*
 * Paints a white callout with a green outline and a triangular pointer whose tip sits at (arrowX,
 * arrowY). The pointer is on the top edge when arrowDirection is 0 and on the bottom edge
 * otherwise. setArrow must set the tip and direction before painting. Each paint also builds a
 * full-size copy of the outline and passes it to shapeTarget.setShape.
 */
package app.sheet.view;

import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import app.ui3.StatusBarMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.GeneralPath;

public class CalloutPanel extends EPanel {

	EMenuItem menuItem;
	Insets insets;
	int arrowX;
	int arrowY;
	int arrowDirection;
	ChartPopup shapeTarget;
	final QuickAnalysisBar owner;	

	public CalloutPanel(QuickAnalysisBar owner, ChartPopup shapeTarget, int w, int h) {
		super();
		this.owner = owner;
		setFocusable(false); 		
		setPreferredSize(new Dimension(w, h));
		
		this.shapeTarget = shapeTarget;
		
		insets = getInsets();
		insets.right = StatusBarMetrics.STATUS_BAR_5;
		insets.top = StatusBarMetrics.STATUS_BAR_4;
		insets.left = StatusBarMetrics.STATUS_BAR_5;
		insets.bottom = StatusBarMetrics.STATUS_BAR_4;
	}
	
	/**
	 * Reads three entries in order: tip x, tip y, then direction.
	 */
	public void setArrow(int[] arrow) {
		arrowX = arrow[0];
		arrowY = arrow[1];
		arrowDirection = arrow[2];
	}

	/**
	 * Returns a new hand cursor on each call, whatever setCursor was given.
	 */
	public Cursor getCursor() {
		return new Cursor(Cursor.HAND_CURSOR);
	}

	protected void paintComponent(Graphics g) {		
		Graphics2D g2 = (Graphics2D) g;
		
		int width = getWidth();
		int height = getHeight();
		
		GeneralPath shp = new GeneralPath();
		GeneralPath shp1 = new GeneralPath();
		
		// One DPI-scaled pixel that pulls the painted outline in on the right, on the bottom and
		// at the tip; shp1 keeps the exact width, height and tip.
		int offset = UIConstants.DPIAdjust(1);
		
		// 0: 箭头在上边, 否则箭头在下边
		if (arrowDirection == 0) {
			// The body runs from y = STATUS_BAR_4 to height - STATUS_BAR_4, leaving the top band
			// for the pointer, whose base spans arrowX - STATUS_BAR_4 to arrowX + STATUS_BAR_4
			// (narrowed by the offset in the painted shape).
			shp.moveTo(0, StatusBarMetrics.STATUS_BAR_4);
			shp.lineTo(arrowX - StatusBarMetrics.STATUS_BAR_4 + offset, StatusBarMetrics.STATUS_BAR_4);
			shp.lineTo(arrowX, arrowY + offset);
			shp.lineTo(arrowX + StatusBarMetrics.STATUS_BAR_4 - offset, StatusBarMetrics.STATUS_BAR_4);
			shp.lineTo(width - offset, StatusBarMetrics.STATUS_BAR_4);
			shp.lineTo(width - offset, height-StatusBarMetrics.STATUS_BAR_4 - offset);
			shp.lineTo(0, height-StatusBarMetrics.STATUS_BAR_4 - offset);
			
			shp1.moveTo(0, StatusBarMetrics.STATUS_BAR_4);
			shp1.lineTo(arrowX - StatusBarMetrics.STATUS_BAR_4, StatusBarMetrics.STATUS_BAR_4);
			shp1.lineTo(arrowX, arrowY);
			shp1.lineTo(arrowX + StatusBarMetrics.STATUS_BAR_4, StatusBarMetrics.STATUS_BAR_4);
			shp1.lineTo(width, StatusBarMetrics.STATUS_BAR_4);
			shp1.lineTo(width, height-StatusBarMetrics.STATUS_BAR_4);
			shp1.lineTo(0, height-StatusBarMetrics.STATUS_BAR_4);
		}
		else {
			// Here the base lies on the body's bottom edge and the tip at arrowY, in the band
			// below the body.
			shp.moveTo(0, StatusBarMetrics.STATUS_BAR_4);
			shp.lineTo(width - offset, StatusBarMetrics.STATUS_BAR_4);
			shp.lineTo(width - offset, height - StatusBarMetrics.STATUS_BAR_4 - offset);
			shp.lineTo(arrowX + StatusBarMetrics.STATUS_BAR_4, height - StatusBarMetrics.STATUS_BAR_4 - offset);
			shp.lineTo(arrowX, arrowY - offset);
			shp.lineTo(arrowX - StatusBarMetrics.STATUS_BAR_4, height - StatusBarMetrics.STATUS_BAR_4 - offset);
			shp.lineTo(0, height - StatusBarMetrics.STATUS_BAR_4 - offset);
			
			shp1.moveTo(0, StatusBarMetrics.STATUS_BAR_4);
			shp1.lineTo(width, StatusBarMetrics.STATUS_BAR_4);
			shp1.lineTo(width, height - StatusBarMetrics.STATUS_BAR_4);
			shp1.lineTo(arrowX + StatusBarMetrics.STATUS_BAR_4, height - StatusBarMetrics.STATUS_BAR_4);
			shp1.lineTo(arrowX, arrowY);
			shp1.lineTo(arrowX - StatusBarMetrics.STATUS_BAR_4, height - StatusBarMetrics.STATUS_BAR_4);
			shp1.lineTo(0, height - StatusBarMetrics.STATUS_BAR_4);
		}
		shp.closePath();
		shp1.closePath();
		
		g2.setColor(Color.white);
		g2.fill(shp);
		
		g2.setStroke(new BasicStroke(1.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setColor(new Color(33, 115, 70));
		g2.draw(shp);
		
		// Hands over shp1 rather than the painted shp, so the receiver gets the outline without
		// the one-pixel inset.
		shapeTarget.setShape(shp1);		
	}

	protected void release() {
		menuItem = null;
		insets = null;
	}

}
