/*
 * A preview panel that draws FontDialog's current font through the owner's paintValue, at a
 * DPI-scaled preferred size of 150 by 120.
 */
package app.font.chooser;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

class FontPreview extends EPanel {
	   final FontDialog owner;
	   FontPreview(FontDialog owner) {
	    this.owner = owner;
	   }
	
	  public Dimension getPreferredSize() {
	    return new Dimension(UIConstants.DPIAdjust(150), UIConstants.DPIAdjust(120));
	  }
	
	  public void paintComponent( Graphics g) {
	   super.paintComponent(g);
	   // The box is one pixel smaller than the panel so the drawing stays inside its bounds.
	   owner.paintValue( g, new Rectangle(0, 0, getWidth() - 1, getHeight() - 1) );
	  }
	 }
