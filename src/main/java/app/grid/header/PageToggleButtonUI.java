/*
 * Paints a PageToggleButton itself instead of using the Metal look: it unpacks the button's
 * insets, centres the icon (or pins it at x 22 when the button is open and laid out horizontally),
 * nudges it for selected and pressed states, draws a rounded state background, then the icon, then
 * a focus outline. The state background is drawn only when the button is not opaque and has no
 * changeIcons.
 */
package app.grid.header;

import emo.ebeans.RUIConstants;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalToggleButtonUI;

class PageToggleButtonUI extends MetalToggleButtonUI {

	public void paint(Graphics g,JComponent c) {
		PageToggleButton b=(PageToggleButton)c;
		boolean horizontal=b.toggleAlignment;
		ButtonModel model = b.getModel();
		// read the packed insets.
		short ins=b.insets;
		// The insets are four 4-bit fields in one short: left in bits 0-3, top 4-7, right 8-11,
		// bottom 12-15; for example 0x2143 gives left 3, top 4, right 1, bottom 2.
		int inlft = ins & 0x0F;
	    	int intop = (ins >> 4) & 0x0F;
		int targetWidth=b.getWidth();
		int targetHeight=b.getHeight();
		int w=targetWidth;
		int h=targetHeight;
		if (ins!=0)
		{
		    targetWidth -= (inlft + ((ins >> 8) & 0x0F));
		    targetHeight -= (intop + ((ins >> 12) & 0x0F));
		}

        	g.setFont(c.getFont());
		int x = 0;
		int y = 0;
        	int ew = 0;	// the icon area width.
        	int eh = 0;	// the icon area height.
        	int sw = 0;	// the string area width;
        	int sh = 0;	// the string area height;
		// get icon size.
        	Icon eicon=b.getIcon();
        	if (eicon!=null)
        	{
            	ew=eicon.getIconWidth();
            	eh=eicon.getIconHeight();
        	}

        	if(horizontal)
        	{
            	y = intop + ((targetHeight - eh)/2);
				if(b.isOpen())
				{
			    	x=22;
				}
				else
				{
			    	// With no insets, a 30 pixel wide target and a 16 pixel icon, x is (30-16)/2 =
			    	// 7; sw is still 0 at this point.
			    	x = inlft + ((targetWidth-ew-sw))/2;
				}
            	
        	}
        	else
        	{
            		x = inlft + ((targetWidth-ew))/2;
            		y = intop + ((targetHeight-eh-sh))/2;
				
        	}
        	
        	// Shift the icon by one pixel for each of the selected and pressed states.
        	if (b.changeIcons==null && (model.isSelected() || (model.isArmed() && model.isPressed())))
        	{
            		int ad = 0;
				if (model.isSelected()) {ad += 1;}
				if (model.isArmed() && model.isPressed()) {ad += 1;}
				if (ad>0)
		   		{
				       	x += ad;
				       	y += ad;
				}
			}
            		
		if(c.isOpaque()) {
			g.setColor(c.getBackground());
			g.fillRect(0, 0, w, h);
		}
		else if(b.changeIcons==null)
		{
			// ui stays -1 unless the button is enabled and rolled over (0), selected (8) or
			// pressed while armed (4 added); only whether it is non-negative decides if a
			// background is drawn.
			int ui=-1;
			if(b.isRollover&&b.isEnabled())
			{
				ui=0;
			}
			else if(model.isSelected())
			{
				ui=8;
			}
			if(model.isPressed()&&model.isArmed())
			{
				ui=(ui<0)?4:ui|4;
			}
			if(ui>=0)
			{
				if(b.isOpen())
				{
					UI2019 u=UI2019.get(g, true);
					if(b.isRollover && !model.isSelected())
					{
						u.rect(0.0F, 0.0F, w, h, h, 0, RUIConstants.PG_PAGEBUTTON_ROLLOVER_COLOR, 0.0F);
						u.rect(0.0F, 0.0F, w, h, h, 0, RUIConstants.PG_PAGEBUTTON_ROLLOVER_COLOR, UIConstants.DPIAdjust(1.0F));
					}
					else
					{
						if(model.isSelected())
						{
							u.rect(0.0F, 0.0F, w, h, h, 0, RUIConstants.PG_PAGEBUTTON_PRESSED_COLOR, 0.0F);
						}
						else
						{
							u.rect(0.0F, 0.0F, w, h, h, 0, UIConstants.C2019_PANEL, 0.0F);
						}
					}
				}
				else if(b.isEnabled())
				{
					// Outside open mode a pressed but unselected button also gets the pressed
					// colour.
					Color c1=(model.isSelected() || model.isPressed()) ? RUIConstants.PG_PAGEBUTTON_PRESSED_COLOR : RUIConstants.PG_PAGEBUTTON_ROLLOVER_COLOR;
					UI2019 u=UI2019.get(g, true);
					u.rect(0.0F, 0.0F, w, h, UIConstants.DPIAdjust(8), 0, c1, 0.0F);
				}
			}
		}

		if(eicon!=null)
		{
		    	Rectangle icrect = new Rectangle(x, y, ew, eh);
		    	paintIcon(g, b, icrect);
		}

		c = null;
		if(b.hasFocus()&&!b.isSelected())
		{
			UI2019 u=UI2019.get(g, true);
			u.rect(0.0F, 0.0F, w, h, UIConstants.DPIAdjust(8.0F), 0, UIConstants.C2019_BUTTON_ROLLOVER_BORDER, UIConstants.DPIAdjust(1.0F));
		}

	}
	
}
