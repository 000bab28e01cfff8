/*
 * Layout that fills the container with its first child, inset on every side by the frame's border
 * width when bordered with nonzero padding.
 */
package emo.system;

import java.awt.BorderLayout;
import java.awt.Container;

class PaddedBorderLayout extends BorderLayout {

	private DocumentFrame panel;
	
	PaddedBorderLayout(DocumentFrame parent)
	{ this.panel = parent; }

	public void layoutContainer(Container container)
	{
		int x = 0, y=0;
		int width = container.getWidth(), height = container.getHeight();
		DocumentFrame f = this.panel;
		//borderwidth<=0,表示不校正。
		int pw = f.context.bordered && f.getPadWidth()!=0
			?f.getBorderWidth() :0;
		if (pw>0){
			x = y = pw;
			// Width 400 with border 3 gives x=3 and width 394.
			width -= pw<<1;
			height -= pw<<1;
		}
		try
		{
			container.getComponent(0).setBounds(x, y, width, height);
		}
		catch(Throwable ex) { }
	}
}
