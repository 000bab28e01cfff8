/*
 * Panel that paints a vertical divider in the menu-border colour at half the width given to its
 * constructor, inset by a DPI-scaled margin top and bottom, before the superclass paints.
 */
package app.document.upstream;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

public class ColumnsPanel extends EPanel{
	int panelWidth;
	int panelHeight;
	final UpstreamDocDialog owner;
	
	public ColumnsPanel(UpstreamDocDialog column, int width, int height){
		super("",width,height);
		owner = column;
		panelWidth = width;
		panelHeight = height;
	}
	
	@Override
	public void paint(Graphics g){
		// 中间画一条竖向分隔线
		g.setColor(UIConstants.MENU_BORDER_COLOR);
		g.drawLine(panelWidth/2, UIConstants.DPIAdjust(3), panelWidth/2, panelHeight - UIConstants.DPIAdjust(3));
		super.paint(g);
	}
}
