/*
 * Paints an EToggleButton in one pass. It computes the content box from the packed insets, wraps
 * the text into lines, and places icon and text side by side or stacked. Both are shifted one
 * pixel each for selected and for pressed. When the button is not opaque and has no changeIcons, a
 * rounded background is drawn for the current state; the text follows with one mnemonic underline,
 * then the focus outline, and the icon is painted last so it sits on top.
 */
package emo.ebeans;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalToggleButtonUI;

/**
 * 按钮的背景、标签和图标的绘制 
 */
public class ToggleUI extends MetalToggleButtonUI{
	
	protected ToggleUI(){
	}	
	/**
	 * 绘制按钮的背景、标签和图标
	 * @param g 绘图设备
	 * @param c 绘制按钮的组件
	 */
	public void paint(Graphics g, JComponent c) {
		// The cast means this UI only works for EToggleButton.
		EToggleButton b = (EToggleButton) c;
		String text = b.getText();
		// Empty text is treated as no text, so no lines are laid out.
		if(text != null && text.length() == 0){
			text = null;
		}
		boolean align = b.toggleAlignment;
		
		ButtonModel m = b.getModel();
		short f = b.insets;
		// x and y keep the full size for backgrounds; e.g. the default 0x3434 on 60x30 gives l=4,
		// t=3 and a content area of 52x24.
		int l = f & 15, t=(f >> 4) & 15, w = b.getWidth(), h = b.getHeight(), x = w, y = h;
		if(f != 0){
			w =  w - l -((f >> 8) & 15);
			h =  h - t -((f >> 12) & 15);
		}
		int width = 0, height = 0, iconW = 0, iconH = 0, textW = 0, textH = 0, tX = 0, tY = 0, iX = 0, iY = 0, lineNum = 0;
        Object[] label = null;
        g.setFont(c.getFont());
		int iconGap = 0;
		//图标和文本之间的间隔
		int space = 0;
		Icon icon = b.getIcon();
		if(icon != null){
			iconW = icon.getIconWidth();
			iconH = icon.getIconHeight();
			if(text != null){
				space = b.toggleGap;
				// With both icon and text the gap is at least 1 pixel.
				if(space == 0){
					space = 1;
				}
				if(align){//image and label is left-right alignment
					iconGap = space;
				}
			}
		}
		Font f2 = g.getFont();
		if(text != null){
			//get font height
			height = EBeanUtilities.getFontHeight(f2, 0) + 1;
			//get the width of rectangle 
			width = w - (align ? iconW + iconGap : 0);
			// Zero width is raised to 1 so wrapping still gets a positive width.
			if(width == 0)width = 1;
			// Stacked layout reserves the icon height and gap before counting lines that fit.
			lineNum = (h - (align ? 0 : iconH + space)) / height;
			// With no icon, if the padded height holds no line but the full height does, one line
			// is drawn using the full height.
			if(lineNum <= 0 && icon == null && y >= height){
				lineNum = 1;
				h = y;
				t = 0;
			}
			// Width and line limit are packed into one int; the result holds char[] lines, with
			// trailing null lines removed below.
			label = (Object[])EBeanUtilities.changeText(text.toCharArray(), f2, text.length(), (width << 16) | lineNum, 0);
			//行数
			lineNum = label.length;
			//最后一行是空白，去掉
			while(lineNum > 0 && label[lineNum - 1] == null){
				lineNum--;
			}
			// A single line is measured so it can be centred exactly; several lines keep the wrap
			// width.
			if(lineNum == 1){
				width = EBeanUtilities.getTextWidth(label[0], f2, 0, 768);
			}
			textW = width;
			textH = lineNum * height;
		}
		if(align){
			iY = t + (h - iconH) / 2;
			tY = t + (h - textH) / 2;
			if(b.isOpen()){
	    		iX = 22;
			}else{
				// Icon plus gap plus text are centred as one block, e.g. w=52, textW=30, iconW=16,
				// gap 1 gives iX = l + 2.
				iX = l + (w - textW - iconW - iconGap) / 2;
			}
			tX = iX + iconW + (b.isOpen() ? 8 : space);
		}else {
			// Stacked: icon above text, both centred horizontally and the pair centred vertically.
			iX = l + (w - iconW) / 2;
			iY = t + (h - textH - iconH - space) / 2;
			tX = l + (w - textW) / 2;
			tY = iY + iconH + space;
		}
		
		// Skipped when changeIcons is set, since those icons already show the state.
		if(b.changeIcons == null && (m.isSelected() || (m.isArmed() && m.isPressed()) )){
			int offset = 0;
			if(m.isSelected()) offset ++;
			if(m.isArmed() && m.isPressed() ) offset ++;
			if(offset > 0){
				iX += offset;
				iY += offset;
				tX += offset;
				tY += offset;
			}
		}
		if (b.isOpaque()) {
			// paint background
			g.setColor(c.getBackground());
			g.fillRect(0, 0, x, y);
		}else if(b.changeIcons == null){
			// 0 means rollover while enabled and 8 selected; armed and pressed adds 4; -1 draws no
			// background.
			int state = -1;
			if(b.isRollover && b.isEnabled()){
				state = 0;
			}else if(m.isSelected()){
				state = 8;
			}
			if(m.isPressed() && m.isArmed()){
				state = (state < 0) ? 4 : (state | 4);
			}
			if(state >= 0){
				// Open mode uses the full height as the corner radius, giving a pill shape.
				if(b.isOpen()){
					UI2019 ui = UI2019.get(g, true);
					if(b.isRollover && !m.isSelected()){
						ui.rect(0, 0, x, y, y, 0, UIConstants.C2022_TOGGLE_ROLLOVER, 0);
						ui.rect(0, 0, x, y, y, 0, UIConstants.C2022_TOGGLE_ROLLOVER, UIConstants.DPIAdjust(1.0F));
					}else if(m.isSelected()){
						ui.rect(0, 0, x, y, y, 0, UIConstants.C2019_BUTTON_D_PRESSED, 0);
					}else{
						ui.rect(0, 0, x, y, y, 0, UIConstants.C2019_PANEL, 0);
					}
				}else{
					// A disabled button gets no background here.
					if(b.isEnabled()){
						if(text != null){
							UI2019 ui = UI2019.get(g, true);
							if(b.isRollover && !m.isSelected()){
								ui.rect(0, 0, x, y, UIConstants.DPIAdjust(8), 0, UIConstants.C2019_BUTTON_D_PRESSED, UIConstants.DPIAdjust(1.0F));
							}else if(m.isSelected()){
								ui.rect(0, 0, x, y, UIConstants.DPIAdjust(8), 0, UIConstants.C2022_TOGGLE_ROLLOVER, 0);
								ui.rect(0, 0, x, y, UIConstants.DPIAdjust(8), 0, UIConstants.C2019_BUTTON_D_PRESSED, UIConstants.DPIAdjust(1.0F));
							}else{
								ui.rect(0, 0, x, y, UIConstants.DPIAdjust(8), 0, UIConstants.C2019_PANEL, 0);
							}
						}else{
							UI2019 ui = UI2019.get(g, true);
							ui.rect(0, 0, x, y, UIConstants.DPIAdjust(8), 0, (m.isSelected() || m.isPressed()) ? UIConstants.C2019_BUTTON_ROLLOVER : (b.isRollover() ? UIConstants.C2019_SPINNER_ROLLOVER : UIConstants.C2019_PANEL), 0);
							ui.rect(0, 0, x, y, UIConstants.DPIAdjust(8), 0, (m.isSelected() || m.isPressed()) ? UIConstants.C2019_BUTTON_D_NORMAL : UIConstants.C2019_PANEL, UIConstants.DPIAdjust(1.0F));
						}
					}
				}
			}
		}
		
		
		Rectangle textRect = null;
		Rectangle iconRect = null;
		if(icon != null){
			iconRect = new Rectangle(iX, iY, iconW, iconH);
		}
		if(text != null){
			textRect = new Rectangle(tX, tY, textW, textH);
			if(m.isEnabled()){
				if(b.isOpen()){
					g.setColor(m.isSelected() ? UIConstants.SELECTED_FONTCOLOR : UIConstants.WINDOW_FONTCOLOR);
				}else{
					g.setColor(b.getForeground());
				}
			}else{
				g.setColor(getDisabledTextColor());
			}
			// mnemonic is reset to 0 once underlined, so only the first line with a match is
			// marked.
			int mnemonic = (char)m.getMnemonic();
			int ty = tY;
			for(int i = 0; i < lineNum; i ++){
				char[] str = (char[])label[i];
				int tx = tX;
				if(lineNum != 1 && !align){
					width = EBeanUtilities.getTextWidth(str, f2, 0, 768);
					if(!align){
						tx += (textW - width) >> 1;
					}
				}
				int u = 768;
				if(mnemonic > 0){
					int len = str.length;
					//索引位置
					int index = -1;
					char key = Character.toUpperCase((char) mnemonic);
					// Finds the first uppercase match, then the first lowercase match; the
					// lowercase one wins when it comes later, e.g. "Sass" with s gives index 2.
					for (int j = 0; j < len; j++) {
						if (str[j] == key) {
							index = j;
							break;
						}
					}
					char lowerKey = Character.toLowerCase((char) mnemonic);
					if (lowerKey != key) {
						for (int j = 0; j < len; j++) {
							if (str[j] == lowerKey) {
								if (index < 0 || (index >= 0 && index < j)) {
									index = j;
								}
								break;
							}
						}
					}
					if (index != -1) {
						// 0x20 turns on the underline and bits 16 and up carry its position.
						u |= 0x20|(index << 16);
						mnemonic = 0;
					}
				}
				EBeanUtilities.paintText(g, str, tx, ty, f2, u);
				ty += height;
			}
		}
		
		
		// Paint the Focus
		if (b.hasFocus()) {
			// Icon-only buttons show focus as a white fill with an outline, and only when not
			// selected.
			if(text == null){
				if(!b.isSelected()){
					UI2019 ui = UI2019.get(g, true);
					ui.rect(0, 0, x, y, UIConstants.DPIAdjust(8.0F), 0, Color.white, 0);
					ui.rect(0, 0, x, y, UIConstants.DPIAdjust(8.0F), 0, UIConstants.C2019_BUTTON_D_NORMAL, UIConstants.DPIAdjust(1.0F));
				}
			}else{
				paintFocus(g, b, null, textRect, iconRect);
			}
		}
		//能够显示图标
		if(icon != null){
			paintIcon(g, b, iconRect);
		}
	}

    protected void paintFocus(Graphics g, AbstractButton b,
            Rectangle tempR, Rectangle tempT, Rectangle tempI){
    	UI2019 ui = UI2019.get(g, true);
		// The given rectangles are ignored; the outline follows the whole button, with the full
		// height as radius in open mode.
		ui.rect(0, 0, b.getWidth(), b.getHeight(), ((EToggleButton)b).isOpen() ? b.getHeight() : UIConstants.DPIAdjust(8.0F), 0,  UIConstants.C2019_SELECTED, UIConstants.DPIAdjust(1.0F));
	}
}
