/*
 * Paints an EButton in a look chosen by bits of its type field and by the
 * UIConstants.disableEIOLAF flag. Types with a bit of 0x30000000 set go straight to BasicButtonUI.
 * Other types first get a background: either a 2019-style panel or rounded fill drawn through
 * UI2019, or an older look built from lines, gradients and single corner pixels. A shared second
 * half then lays out the icon and text, draws the arrow for low byte 64, and paints the icon and
 * text. Without the EIOLAF look, it finishes with the select border when focused.
 */
package app.search.result;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicButtonUI;

public class CloseButtonUi extends BasicButtonUI
{

	
	@Override
	public void paint(Graphics g, final JComponent c)
	{
		EButton b = (EButton) c;
		int type = b.type;
		// With these bits set, none of the custom background, arrow or text code below runs.
		if((type&0x30000000)!=0){
			super.paint(g, c);
			return;
		}
		
		ButtonModel model = b.getModel();
		String text = b.getText();
		int w = c.getWidth();
		// When disableEIOLAF is set, no background is painted here, and only the content part
		// after this block is drawn.
		if(!UIConstants.disableEIOLAF){
			int h = c.getHeight();
			// Bit 0x40000000 clear selects the 2019 look; when it is set, the pixel-drawn look in
			// the else branch is used.
			if((type&0x40000000)==0){
				UI2019 ui = UI2019.get(g, true);
				// Bit 0x400 paints a flat panel fill with a one-pixel vertical divider at the
				// right edge, inset 4 scaled pixels from the top and bottom.
				if((type&0x400)!=0){
					g.setColor(UIConstants.C2019_PANEL);
					g.fillRect(0, 0, w, h);
					// 画右侧边框分割
					float x = w -UIConstants.DPIAdjust(1.0F);
					float hairLineMargin=UIConstants.DPIAdjust(4.0F);
					ui.poly(new float[]{x, hairLineMargin, x,h-hairLineMargin}, UIConstants.C2019_BUTTON_NORMAL_BORDER, UIConstants.DPIAdjust(1.0F));
				}else{
					// The arc equals the height, giving a pill shape, only for centred, non-empty
					// text on a button at least twice as wide as it is high. For example, 80x24
					// with text gives arc 24; otherwise the arc is a scaled 8.
					int arc = b.getVerticalTextPosition() == SwingConstants.CENTER && w >= h * 2 && text != null
							&& text.length() > 0 ? h : UIConstants.DPIAdjust(8);
				
					// Rollover counts as hover only when bits 0x2000 and 0x1000 are both clear.
					boolean isHovered = model.isRollover() && (type&0x2000)==0 && (type&0x1000)==0;
					boolean isPushedOrFocused = (b.isEnabled() && b.isDefaultButton())
							|| b.hasFocus();
					boolean isArmed = (type & 0x40000000) == 0 && model.isPressed() && model.isArmed();
					// The pressed colour needs default-or-focus plus pressed and armed. Otherwise
					// hover uses the normal border colour and idle uses light grey 0xe6e6e6.
					ui.rect(0, 0, w, h, arc, 0, isPushedOrFocused ? (isArmed ? UIConstants.C2019_BUTTONITEM_PRESSED : (isHovered ? UIConstants.C2019_BUTTON_NORMAL_BORDER : new Color(0xe6e6e6))) : (isHovered ? UIConstants.C2019_BUTTON_NORMAL_BORDER : new Color(0xe6e6e6)), 0);
				
					if (!isPushedOrFocused)
					{
						Color borderColor = isHovered ? UIConstants.C2019_BUTTON_ROLLOVER_BORDER : UIConstants.C2019_BUTTON_NORMAL_BORDER;
					}
				}



			}else{
			Color edgeColor = null;
			// This forces both sizes odd: 24 becomes 23, and 25 stays 25.
			w = (w - 1) | 1;
			h = (h - 1) | 1;
			// Hover wins over default or focus. With neither, edgeColor stays null and no edge
			// lines are drawn.
			if(model.isRollover() && (type&0x2000)==0 && (type&0x1000)==0 ){
				edgeColor = UIConstants.BUTTON_ROLLOVER_BORDER_COLOR;
			}
			else if((b.isEnabled() && b.isDefaultButton()) || b.hasFocus()){
				edgeColor = UIConstants.BUTTON_DEFAULT_BORDER_COLOR;
			}
			// The inner area is inset 3 pixels when a full edge will be drawn and 1 otherwise. Bit
			// 0x400 keeps it at 1 because the top and side edges are skipped below. For example, w
			// 23 with inset 3 gives an inner width of 17.
			int innerBorder = edgeColor != null && (type&0x400)==0 ? 3 : 1;
			int right = w - 1;
			int bottom = h - 1;
			int innerHeight = h - innerBorder * 2;
			int innerWidth = w - innerBorder*2;
			// Bit 0x40000000 fills with the component background instead of a gradient.
			if((type&0x40000000)!=0){
				g.setColor(b.getBackground());
				g.fillRect(0, 0, w, h);
			}else{
				// Pressed and armed reverses the four colour stops and moves the split point down
				// one pixel.
				if(model.isPressed() && model.isArmed() ){
					EBeanUtilities.drawHorizontalGradient(
							(Graphics2D)g, innerBorder, innerBorder, innerWidth, innerHeight, 
							innerHeight/2 + 1,
							UIConstants.TOOLBAR_GRADIENT_COLOR_4,
							UIConstants.TOOLBAR_GRADIENT_COLOR_3,UIConstants.TOOLBAR_GRADIENT_COLOR_2,UIConstants.TOOLBAR_GRADIENT_COLOR_1);
					
				}else{
					EBeanUtilities.drawHorizontalGradient(
							(Graphics2D)g, innerBorder, innerBorder, innerWidth, innerHeight, 
							innerHeight/2,
							UIConstants.TOOLBAR_GRADIENT_COLOR_1,
							UIConstants.TOOLBAR_GRADIENT_COLOR_2,UIConstants.TOOLBAR_GRADIENT_COLOR_3,UIConstants.TOOLBAR_GRADIENT_COLOR_4);
					
				}
			}
			
			// A low byte of exactly 64 adds an arrow area at the right: a grey separator 15 scaled
			// pixels from the edge. When enabled, the last 14 scaled pixels get the pressed
			// gradient for bit 0x2000 or the rollover gradient for bit 0x100.
			if((byte)type == 64){
				g.setColor(Color.gray);
				int xStart = w-UIConstants.DPIAdjust(15);
				g.drawLine(xStart,innerBorder+2, xStart,bottom-innerBorder);
				if(model.isEnabled()){
					xStart = w-UIConstants.DPIAdjust(14);
					if((type & 0x2000)!=0){
						EBeanUtilities.drawHorizontalGradient(
								(Graphics2D)g, xStart, 
								innerBorder, UIConstants.DPIAdjust(14)-innerBorder, innerHeight, 
								innerHeight/2 + 1,
								UIConstants.TOOLBAR_GRADIENT_COLOR_4,
								UIConstants.TOOLBAR_GRADIENT_COLOR_3,UIConstants.TOOLBAR_GRADIENT_COLOR_2,UIConstants.TOOLBAR_GRADIENT_COLOR_1);
					}else if((type & 0x100)!=0){
						EBeanUtilities.drawHorizontalGradient(
								(Graphics2D)g, xStart, 
								innerBorder, UIConstants.DPIAdjust(14)-innerBorder, innerHeight, 
								innerHeight/2 + 1,
								UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_1,
								UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_2,UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_3,UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_4);
					}
				}
			}
			// White highlight lines along the inner left, right and top edges.
			g.setColor(Color.white);
			g.drawLine(innerBorder, 3, innerBorder, h - 3);
			g.drawLine(right - innerBorder, 3, right - innerBorder, h - 3);
			g.drawLine(innerBorder + 1, innerBorder + 1, right - innerBorder, innerBorder + 1);
			if (edgeColor != null) {
				g.setColor(edgeColor);
				// Without bit 0x400, the edge is two pixels thick on the top, left and right; the
				// two bottom lines are drawn in either case.
				if((type&0x400)==0){
					g.drawLine(1, 1, right - 1, 1);
					g.drawLine(1, 2, right - 1, 2);
					g.drawLine(1, 1, 1, bottom - 1);
					g.drawLine(2, 1, 2, bottom - 1);
					g.drawLine(right - 1, 1, right - 1, bottom - 1);
					g.drawLine(right - 2, 1, right - 2, bottom - 1);

				}
				g.drawLine(1, bottom - 1, right - 1, bottom - 1);
				g.drawLine(1, bottom - 2, right - 1, bottom - 2);
				// Dotted focus ring: one pixel at every second position around the rectangle inset
				// by 2.
				if (b.isFocusPainted() && b.hasFocus()){
					g.setColor(UIConstants.TABBEDPANE_SELECTED_BORDER_COLOR);
					for (int i = 2; i < w - 2; i += 2) {
						g.drawLine(i, 2, i, 2);
						g.drawLine(i, h - 3, i, h - 3);
					}
					for (int i = 2; i < h - 2; i += 2) {
						g.drawLine(2, i, 2, i);
						g.drawLine(right - 2, i, right - 2, i);
					}
				}
			}
			// The outer border stops 3 pixels short of each corner, leaving room for the corner
			// pixels drawn next.
			g.setColor(UIConstants.TABBEDPANE_SELECTED_BORDER_COLOR);
			
			g.drawLine(0, 3, 0, bottom - 3);
			g.drawLine(right, 3, right, bottom - 3);
			g.drawLine(3, 0, right - 3, 0);
			g.drawLine(3, bottom, right -3, bottom);
			
			// Corners are shaped pixel by pixel: dark points two pixels in along both edges, then
			// bright points and two-pixel ticks next to each corner.
			g.setColor(UIConstants.BUTTON_CORNER_DRAK_COLOR);
			g.drawLine(0, 2, 0, 2);
			g.drawLine(2, 0, 2, 0);
			g.drawLine(0, bottom - 2, 0, bottom - 2);
			g.drawLine(2, bottom, 2, bottom);
			g.drawLine(right, 2, right, 2);
			g.drawLine(right - 2, 0, right - 2, 0);
			g.drawLine(right, bottom - 2, right, bottom - 2);
			g.drawLine(right - 2, bottom, right - 2, bottom);
			
			g.setColor(UIConstants.BUTTON_CORNER_BRIGHT_COLOR);
			g.drawLine(0,1,0,1);
			g.drawLine(0,bottom-1,0,bottom-1);
			g.drawLine(right,1,right,1);
			g.drawLine(right,bottom-1,right,bottom-1);

			g.drawLine(1,0,1,1);
			g.drawLine(1,bottom-1,1,bottom);
			g.drawLine(right-1,0,right-1,1);
			g.drawLine(right-1,bottom-1,right-1,bottom);
			}

		}
		// Starts at 0. For low byte 64, the scaled 15 that matches the arrow area is packed into
		// its upper 16 bits before it is passed to layoutCompoundLabel.
		int hAlign = 0;
		
		if((byte)type == 64){
			hAlign |= UIConstants.DPIAdjust(15)<<16;
		}
		Icon icon = b.getIcon();
		// Both rectangles start empty and are filled in by layoutCompoundLabel, whose non-null
		// result is what lets text be painted below.
		Rectangle textRect = new Rectangle(0, 0, 0, 0), iconRect = (Rectangle)textRect.clone();

		Object clipped = EBeanUtilities.layoutCompoundLabel(
				b, b.getFont(), text, icon, b.getVerticalAlignment(), b.getHorizontalAlignment(),
				b.getVerticalTextPosition(), b.getHorizontalTextPosition(), hAlign, null, iconRect,
				textRect, b.getIconTextGap());
		int shift = 0;
		// While pressed and armed, icon and text move one pixel right and down unless bit 0x10 is
		// set. shift carries the same nudge to the arrow in the disableEIOLAF branch.
		if (model.isArmed() && model.isPressed() 
				&& (type & 0x10) == 0) {
			textRect.x += 1;
			textRect.y += 1;
			iconRect.x += 1;
			iconRect.y += 1;
			shift = 1;
		}
		if((byte)type == 64){
			if(!UIConstants.disableEIOLAF){
				// The arrow sits 16 scaled pixels from the right; the light-grey extra colour is
				// passed only when enabled.
				int xStart = w - UIConstants.DPIAdjust(16);
				if (model.isEnabled())
				{
					g.setColor(b.getForeground());
					EBeanUtilities.drawArrow(g, UIConstants.DPIAdjust(9), xStart, UIConstants.DPIAdjust(4), 0, Color.lightGray);
				}
				else
				{
					g.setColor(Color.gray);
					EBeanUtilities.drawArrow(g, UIConstants.DPIAdjust(9), xStart, UIConstants.DPIAdjust(3), 0, null);
				}
			}else{
				g.setColor(model.isEnabled() ? b.getForeground() : Color.gray);
				// Unscaled placement: arrow size 9 at x = w - 8, both plus shift, so a pressed
				// 60-wide button draws it at x 53.
				EBeanUtilities.drawArrow(g, 9+shift, w - 8+shift, UIConstants.DPIAdjust(3), 0, null);
			}
		}
		if (icon != null) {
			paintIcon(g, c, iconRect);
		}
		
		if (clipped != null) {
			if (model.isEnabled())
				g.setColor(b.getForeground());
			int yOff = 0;
			// The mnemonic is packed into the upper 16 bits of the offset handed to paintText.
			int textHOff = model.getMnemonic() << 16;
			EBeanUtilities.paintText(g, null, textRect.x, textRect.y, b, textHOff);
		}
		
		// Only the disableEIOLAF look draws EBorder.SELECT_BORDER, inset 3 pixels on each side,
		// around a focused button.
		if (UIConstants.disableEIOLAF && b.isFocusPainted() && b.hasFocus()) {
			EBorder.SELECT_BORDER.paintBorder(null, g, 3, 3, b.getWidth() - 6, b.getHeight() - 6);
		}
	}

}
