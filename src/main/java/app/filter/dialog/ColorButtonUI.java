/*
 * Paints EButton components, picking the look from bit flags in the button's type field. Bits
 * 0x30000000 hand painting to BasicButtonUI. Otherwise, unless UIConstants.disableEIOLAF is set, a
 * background is drawn first: a flat 2019-style rounded rectangle, or a panel with a separator, or,
 * with bit 0x40000000, a classic framed button with white highlights, an optional two-pixel
 * rollover or default border, and corner pixels. A low byte of 64 reserves a drop-down strip on
 * the right. The content is then laid out with EBeanUtilities.layoutCompoundLabel and shifted one
 * pixel while pressed; an arrow is drawn when there is no icon, then the icon, the text and, in
 * the classic look only, a focus border.
 */
package app.filter.dialog;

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
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Holds no state of its own; paint casts the component to EButton, so this delegate only suits
 * EButton components such as ToggleIconButton, whose updateUI installs it.
 */
class ColorButtonUI extends BasicButtonUI{

	@Override
	public void paint(Graphics g, JComponent c) {
		EButton b = (EButton) c;
		int type = b.type;
		// Either bit 0x10000000 or bit 0x20000000 hands the whole painting to BasicButtonUI and
		// skips every custom step below.
		if ((type & 0x30000000) != 0){
			super.paint(g, c);
			return;
		}else {
			ButtonModel model = b.getModel();
			String text = b.getText();
			int width = c.getWidth();
			if(text == null){
				width = c.getWidth();
			}else if(text == ""){
				width = c.getWidth();
			}
			//绘制背景
			if(!UIConstants.disableEIOLAF){
				int height = c.getHeight();
				// With bit 0x40000000 clear the flat 2019 look is used; with it set, the classic
				// framed look further down is used.
				if ((type & 0x40000000) == 0) {
					UI2019 ui2019 = UI2019.get(g, true);
					// Bit 0x400 paints a flat panel-coloured area with only a one-pixel vertical
					// line, inset one pixel from the right edge and running from 4 px below the
					// top to 4 px above the bottom (DPI-adjusted).
					if ((type & 0x400)!=0){
						g.setColor(UIConstants.C2019_PANEL);
						g.fillRect(0,0,width,height);
						
						float right = width - UIConstants.DPIAdjust(1.0F);
						float upHeight = UIConstants.DPIAdjust(4.0F);
						ui2019.poly(new float[] {right, upHeight, right, height - upHeight },
								UIConstants.C2019_BUTTON_NORMAL_BORDER, UIConstants.DPIAdjust(1.0F));
					}else{
						// Rollover highlighting is suppressed when bit 0x2000 or bit 0x1000 is
						// set; the classic branch uses the same rule.
						boolean isRoller = model.isRollover() && ((type & 0x2000)==0 && (type&0x1000)==0);
						// The corner radius is 0 only for a wide text button: text centred
						// vertically, width at least twice the height, and non-empty text. For
						// example, 100x30 with text gives square corners, while 40x30 gives
						// DPIAdjust(8).
						int roundRect = ((b.getVerticalTextPosition() == JButton.CENTER) && (width >= height*2) && (text!=null) && (text.length()>0))?0:UIConstants.DPIAdjust(8);
						Color fc=null;
						fc = isRoller ? UIConstants.C2019_BUTTON_ROLLOVER : UIConstants.C2019_BUTTON_NORMAL;
						// The fill is drawn first and then the border over it, using the same
						// rectangle and radius, so the one-pixel outline stays on top.
						ui2019.rect(0.0F, 0.0F, width, height, roundRect, 0, fc, 0.0F);
						fc = isRoller ? UIConstants.C2019_BUTTON_ROLLOVER_BORDER : UIConstants.C2019_BUTTON_NORMAL_BORDER;
						ui2019.rect(0.0F, 0.0F, width, height, roundRect, 0, fc, UIConstants.DPIAdjust(1.0F));
					}
				}else{
					// Forces both sizes to an odd number no larger than the original: width 80
					// gives 79|1 = 79, and width 81 gives 80|1 = 81.
					width = (width - 1) | 1;
					height = (height - 1) |1;
					Color fc = null;
					// fc is the two-pixel border colour. Rollover (unless bit 0x2000 or 0x1000 is
					// set) takes precedence over default-or-focused, and null means no coloured
					// border is drawn.
					if (model.isRollover() && (type & 0x2000)==0 && (type&0x1000)==0) {
						fc = UIConstants.BUTTON_ROLLOVER_BORDER_COLOR;
					} else if ((c.isEnabled() && b.isDefaultButton()) || c.hasFocus()) {
						fc = UIConstants.BUTTON_DEFAULT_BORDER_COLOR;
					}
					
					// A coloured border without bit 0x400 widens the inset to 3 px so the inner
					// areas start inside it; for example, width 79 with the wider inset gives an
					// inner width of 79 - 6 = 73.
					boolean shadow = (fc != null)&&((type & 0x400) == 0);
					int shadowWidth = shadow ? 3 : 1;
					int samllWidth = width - 1, samllHeight = height - 1;
					
					int fullBHeight = height-2*shadowWidth;
					int fullInside = width-2*shadowWidth;
					
					if ((type & 0x40000000)!=0) {
						g.setColor(c.getBackground());
						g.fillRect(0, 0, width, height);
					}else{
						if (model.isPressed() && model.isArmed()) {
							EBeanUtilities.drawHorizontalGradient((Graphics2D)g, shadowWidth, shadowWidth, fullInside, fullBHeight, fullBHeight/2+1, 
									UIConstants.TOOLBAR_GRADIENT_COLOR_4, UIConstants.TOOLBAR_GRADIENT_COLOR_3, UIConstants.TOOLBAR_GRADIENT_COLOR_2, UIConstants.TOOLBAR_GRADIENT_COLOR_1);
						}else{
							EBeanUtilities.drawHorizontalGradient((Graphics2D)g, shadowWidth, shadowWidth, fullInside, fullBHeight, fullBHeight/2, 
									UIConstants.TOOLBAR_GRADIENT_COLOR_1, UIConstants.TOOLBAR_GRADIENT_COLOR_2, UIConstants.TOOLBAR_GRADIENT_COLOR_3, UIConstants.TOOLBAR_GRADIENT_COLOR_4);
						}
					}
					// 低字节为64时右侧带下拉区
					if ((byte) type == 64){
						// The divider sits DPIAdjust(15) px from the right edge, the same width
						// that is reserved for the drop-down when the content is laid out below.
						g.setColor(Color.gray);
						g.drawLine(width - UIConstants.DPIAdjust(15), 2 + shadowWidth, width - UIConstants.DPIAdjust(15), height - shadowWidth - 1);
						if (model.isEnabled()){
							int hmd=width - UIConstants.DPIAdjust(14);
							// The enabled drop-down strip, 14 px wide minus the inset, gets the
							// reversed toolbar gradient with bit 0x2000 or the menu rollover
							// gradient with bit 0x100; with neither bit it is left as is.
							if ((type & 0x2000) != 0){
								EBeanUtilities.drawHorizontalGradient((Graphics2D)g, hmd, shadowWidth, UIConstants.DPIAdjust(14) - shadowWidth, fullBHeight, fullBHeight/2+1, 
										UIConstants.TOOLBAR_GRADIENT_COLOR_4, UIConstants.TOOLBAR_GRADIENT_COLOR_3, UIConstants.TOOLBAR_GRADIENT_COLOR_2, UIConstants.TOOLBAR_GRADIENT_COLOR_1);
							}else if ((type & 0x100) != 0){
								EBeanUtilities.drawHorizontalGradient((Graphics2D)g, hmd, shadowWidth, UIConstants.DPIAdjust(14) - shadowWidth, fullBHeight, fullBHeight/2+1,
										UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_1, UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_2, UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_3, UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_4);
							}
						}
					}
					// White highlight lines are drawn just inside the inset: both sides from y = 3
					// to height - 3, and along the top edge.
					g.setColor(Color.white);
					g.drawLine(shadowWidth, 3, shadowWidth, height-3);
					g.drawLine(samllWidth - shadowWidth, 3, samllWidth - shadowWidth,  height-3);
					g.drawLine(shadowWidth+1, shadowWidth+1, samllWidth - shadowWidth,  shadowWidth+1);
					if (fc != null) {
						g.setColor(fc);
						// Bit 0x400 limits the coloured border to the bottom two rows; otherwise
						// the top, left and right sides are also two pixels thick.
						if ((type & 0x400) == 0){
							g.drawLine(1, 1, samllWidth - 1, 1);
							g.drawLine(1, 2, samllWidth - 1, 2);
							g.drawLine(1, 1, 1, samllHeight-1);
							g.drawLine(2, 1, 2, samllHeight-1);
							g.drawLine(samllWidth-1, 1, samllWidth-1, samllHeight-1);
							g.drawLine(samllWidth-2, 1, samllWidth-2, samllHeight-1);
						}
						g.drawLine(1, samllHeight-1, samllWidth - 1,  samllHeight-1);
						g.drawLine(1, samllHeight-2, samllWidth - 1,  samllHeight-2);
						// Dotted focus marks are a pixel every 2 px along a rectangle inset 2 px,
						// and they are drawn only together with a coloured border.
						if(b.isFocusPainted() && b.hasFocus()){
							g.setColor(UIConstants.TABBEDPANE_SELECTED_BORDER_COLOR);
							for (int i = 2; i < width - 2; i += 2) {
								g.drawLine(i, 2, i, 2);
								g.drawLine(i, height - 3, i, height - 3);
							}
							for (int i = 2; i < height - 2; i += 2) {
								g.drawLine(2, i, 2, i);
								g.drawLine(width - 3, i, width - 3, i);
							}
						}
					}
					// The outer one-pixel frame stops 3 px short of each corner; the dark and
					// bright pixels below fill those gaps so the corners look rounded.
					g.setColor(UIConstants.TABBEDPANE_SELECTED_BORDER_COLOR);
					g.drawLine(0, 3, 0, samllHeight-3);
					g.drawLine(samllWidth, 3, samllWidth, samllHeight-3);
					g.drawLine(3, 0, samllWidth-3, 0);
					g.drawLine(3, samllHeight, samllWidth-3, samllHeight);

					g.setColor(UIConstants.BUTTON_CORNER_DRAK_COLOR);
					g.drawLine(0, 2, 0, 2);
					g.drawLine(2, 0, 2, 0);
					g.drawLine(0, samllHeight-2, 0, samllHeight-2);
					g.drawLine(2, samllHeight, 2, samllHeight);
					g.drawLine(samllWidth, 2, samllWidth, 2);
					g.drawLine(samllWidth-2, 0, samllWidth-2, 0);
					g.drawLine(samllWidth, samllHeight-2, samllWidth, samllHeight-2);
					g.drawLine(samllWidth-2, samllHeight, samllWidth-2, samllHeight);

					g.setColor(UIConstants.BUTTON_CORNER_BRIGHT_COLOR);
					g.drawLine(0, 1, 0, 1);
					g.drawLine(0, samllHeight-1, 0, samllHeight-1);
					g.drawLine(samllWidth, 1, samllWidth, 1);
					g.drawLine(samllWidth, samllHeight-1, samllWidth, samllHeight-1);

					g.drawLine(1, 0, 1, 1);
					g.drawLine(1, samllHeight-1, 1, samllHeight);
					g.drawLine(samllWidth-1, 0, samllWidth-1, 1);
					g.drawLine(samllWidth-1, samllHeight-1, samllWidth-1, samllHeight);
				}
			}

			// For a drop-down button the layout call receives DPIAdjust(15) shifted into the upper
			// 16 bits; otherwise it receives 0.
			int icombox = 0;
			if ((byte) type == 64){
				icombox = UIConstants.DPIAdjust(15) << 16;
			}
			Icon icon = b.getIcon();
			// r0 ends up with the icon bounds used by paintIcon, and r1 with the text origin used
			// by paintText.
			Rectangle r1 = new Rectangle(0,0,0,0), r0 = (Rectangle)r1.clone();
			Object text1 = EBeanUtilities.layoutCompoundLabel(b, b.getFont(), text, icon, b.getVerticalAlignment(), b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(), icombox, null, r0, r1, b.getIconTextGap());
			int clear = 0;
			// 按下时内容右下偏移一个像素
			if (model.isArmed() && model.isPressed() && ((type & 0x10) == 0)) {
				r1.x++;
				r1.y++;
				r0.x++;
				r0.y++;
				// clear carries the same one-pixel press offset to the classic-look arrow below.
				clear = 1;
			}

			// Buttons without an icon get an arrow near the right edge instead.
			if(icon == null)
			{
				if (!UIConstants.disableEIOLAF){
					int dropX = width - UIConstants.DPIAdjust(8);
					if (model.isEnabled()){
						// In the 2019 look an enabled button shows the arrow only when its text is
						// null, "" or "[]"; any other text only sets the colour.
						if (text == null || text == "" || text == "[]"){
							g.setColor(UIConstants.C2019_TPLIST_ARROW);
							EBeanUtilities.drawArrow(g, UIConstants.DPIAdjust(10), dropX, UIConstants.DPIAdjust(6), 0, UIConstants.C2019_TPLIST_ARROW);
						}else {
							g.setColor(Color.BLUE);
						}
					} else {
						// A disabled button draws the arrow in the disabled font colour, with size
						// arguments that differ from the enabled case.
						g.setColor(UIConstants.C2019_DISABLED_INNER_FONT);
						EBeanUtilities.drawArrow(g, UIConstants.DPIAdjust(10000), dropX, UIConstants.DPIAdjust(3), 0, UIConstants.C2019_DISABLED_INNER_FONT);
					}
				}else{
					if (model.isEnabled()){
						g.setColor(b.getForeground());
					}else{
						g.setColor(Color.gray);
					}
					// The classic look draws the arrow 8 px from the right edge, shifted by clear
					// while pressed, in the foreground colour or in gray.
					EBeanUtilities.drawArrow(g, 9+clear, width-8+clear, UIConstants.DPIAdjust(3), 0, null);
				}
			}
			if (icon != null) {
				paintIcon(g, c, r0);
			}

			if (text1 != null) {
				if (model.isEnabled()) {
					// A foreground that is the Color.white instance, as ToggleIconButton returns
					// for default, focused or whiteText buttons, is drawn in C2019_BUTTON_D_NORMAL
					// instead.
					if(b.getForeground() != Color.white){
						g.setColor(b.getForeground());
					}else{
						g.setColor(UIConstants.C2019_BUTTON_D_NORMAL);
					}
				}
				int st = 0;
				// The mnemonic is packed into the upper 16 bits of the style word passed to
				// paintText; the lower bits stay 0.
				st |= model.getMnemonic()<<16;
				EBeanUtilities.paintText(g, null, r1.x, r1.y, b, st);
			}
			// Only the classic look draws the selection focus border, inset 3 px on each side.
			if (UIConstants.disableEIOLAF){
				if (b.isFocusPainted() && b.hasFocus()){
					EBorder.SELECT_BORDER.paintBorder(null, g, 3, 3, b.getWidth()-6, b.getHeight()-6);
				}
			}
		}
	}

}
