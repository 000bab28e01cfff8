/*
 * Paints a toggle button as an optional icon beside wrapped text, with a 2-pixel bar along the
 * bottom edge marking the pressed, selected or rollover state. For theme indexes 0 to 2 the bar
 * colour comes from per-theme arrays; for any other index it comes from a single fallback colour.
 * changeText wraps the text into at most as many lines as fit below the icon height. The icon and
 * the text block are each centred vertically and together horizontally.
 */
package app.template.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalToggleButtonUI;

public class RibbonToggleButtonUI extends MetalToggleButtonUI{
    final RibbonToggleButton owner;
	private int iconFlag = 0;
    private EDialog dialog;
	public RibbonToggleButtonUI(RibbonToggleButton owner, EDialog dialog, int iconFlag)
	{
		super();
        this.owner = owner;
        this.dialog = dialog;
		this.iconFlag = iconFlag;
	}

    @Override
    public void paint(Graphics g, JComponent c)
	{
		EToggleButton wb = (EToggleButton)c;
		String text = wb.getText();
    	// An empty string is treated like no text, so no wrapping is done for it.
    	text = (text != null && text.length() == 0) ? null : text;
    	Icon icon = wb.getIcon();
    	
    	// Always false, so the icon width is never taken from the wrap width.
    	boolean opaque = 0 != 0;
    	ButtonModel model = wb.getModel();
		
		// packed margins: low 4 bits horizontal, next 4 bits vertical
		int textMarginLeft = 0;
    	int textMarginRight = (textMarginLeft & 15);
    	int textMarginTop = ((textMarginLeft >> 4) & 15);

		int btnWidth = wb.getWidth();
		int btnHeight = wb.getHeight();
		int thinBtnHeight = btnHeight;
		int iconWidth = 0;
		int iconHeight = 0;
		int textWidth = 0;		
		
		g.setFont(c.getFont());
		
		int iconTextSpace = 0;
		int textSpace = 0;
		
		int idx = owner.target.getThemeIndex();
		
       	// Pressed takes precedence over selected, and selected over rollover; only one bar is
       	// drawn.
       	if (model.isPressed()) {

            g.setColor((idx >= 0 && idx <= 2) ? Theme.pressedColors[idx] : Theme.pressedColor);
            g.fillRect(0, btnHeight - UIConstants.DPIAdjust(2), btnWidth, UIConstants.DPIAdjust(2));

        } else if (model.isSelected()) {

            g.setColor((idx >= 0 && idx <= 2) ? Theme.selectedColors[idx] : Theme.selectedColor);
            g.fillRect(0, btnHeight - UIConstants.DPIAdjust(2), btnWidth, UIConstants.DPIAdjust(2));

        } else if (wb.isRollover()) {

            g.setColor((idx >= 0 && idx <= 2) ? Theme.rolloverColors[idx] : Theme.rolloverColor);
            g.fillRect(0, btnHeight - UIConstants.DPIAdjust(2), btnWidth, UIConstants.DPIAdjust(2));

        }

        if (icon != null) {
            iconWidth = icon.getIconWidth();
            // The icon is laid out 3 pixels shorter than its own height.
            iconHeight = icon.getIconHeight() - 3;
            if (text != null) {
                iconTextSpace = 1;
            }
        }

        Font font = g.getFont();
        int lineCount = 0;
        Object painttext[] = null;
        int lineHeight = 0;
        if (text != null) {
            lineHeight = EBeanUtilities.getFontHeight(font, 0) + 1;
            textWidth = btnWidth - (opaque ? iconWidth + textSpace : 0);
            if (textWidth == 0) textWidth = 1;
            
            int maxLines = (btnHeight - (opaque ? 0 : iconHeight + iconTextSpace)) / lineHeight;
            if (maxLines <= 0){
			if(icon == null && thinBtnHeight >= lineHeight){
                maxLines = 1;
                btnHeight = thinBtnHeight;
				textMarginTop = 0;
			}
			}

            // Wrap width goes in the high 16 bits and the line limit in the low bits: 80 pixels
            // and 2 lines pack to 80 << 16 | 2 = 5242882.
            painttext = (Object[]) EBeanUtilities.changeText(text.toCharArray(), font, text.length(), textWidth << 16 | maxLines, 0);
	
            lineCount = painttext.length;
            // Trailing null entries are unused line slots and are dropped from the count.
            while(lineCount > 0 && painttext[lineCount - 1] == null) {
                --lineCount;
            }
            if (lineCount == 1) {
                // A single line is measured again so horizontal centring uses its real width
                // rather than the full button width.
                textWidth = EBeanUtilities.getTextWidth(painttext[0], font, 0, 768);
            }
        }

		int tmpTxtH = lineCount * lineHeight;
		int iconY = textMarginTop + (btnHeight - iconHeight) / 2;
		int textY = textMarginTop + (btnHeight - tmpTxtH) / 2;
		// Example: a 100-pixel button with one 40-pixel line and no icon gives iconX = textX =
		// (100 - 40) / 2 = 30.
		int iconX = textMarginRight + (btnWidth - textWidth - iconWidth - textSpace) / 2;
		int textX = iconX + iconWidth + textSpace;

        if (icon != null) {
            paintIcon(g, wb, new Rectangle(iconX, iconY, iconWidth, iconHeight));
        }
        if (  text != null) {
            if (!model.isEnabled()) {
                g.setColor(getDisabledTextColor());
            }
            int y = textY;
            for(int line = 0; line < lineCount; ++line){
                char[] chars = (char[]) painttext[line];
                int x = textX;
           		// Each line is drawn in black, one line height below the last.
           		g.setColor(Color.black);
                EBeanUtilities.paintText(g, chars, x, y, font, 768);
                y += lineHeight;
            }
        }
	}
}
