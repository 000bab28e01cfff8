/*
 * Draws a vertical divider line centred in a fixed-size panel that belongs to the send-document
 * dialog.
 */
package app.document.upstream;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

public class VerticalSeparator extends EPanel{
	int width;
	int height;
	final SendDocumentDialog owner;
	public VerticalSeparator(SendDocumentDialog owner, int width, int height){
		super("", width, height);
		this.owner = owner;
		this.width = width;
		this.height = height;
	}
	
	public void paint(Graphics g){
		g.setColor(UIConstants.MENU_BORDER_COLOR);
		// The line is centred at width/2 and inset three scaled pixels at each end.
		g.drawLine(width/2, UIConstants.DPIAdjust(3), width/2, height - UIConstants.DPIAdjust(3));
		super.paint(g);
	}
}
