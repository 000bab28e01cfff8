/*
 * Paints theme toggle buttons with a background that reflects pressed, selected and rollover
 * state, then an icon and wrapped text in one of two arrangements chosen by style. Styles 0, 1 and
 * 4 take their colours from the owner's app type, style 3 uses fixed lock colours, and any other
 * style gets no background fill. Styles 1 and 4 stack the icon above centred text, and every other
 * style puts the icon at a style-specific left offset with the text to its right.
 */
package app.template.ui;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalToggleButtonUI;

public class ThemeToggleButtonUI extends MetalToggleButtonUI {
    final ThemeToggleButton owner;
    private int style = 0;
    private EDialog dialog;

    private int iconWidth = 0;
    public ThemeToggleButtonUI(ThemeToggleButton t, EDialog dialog, int style) {
        owner = t;
        this.dialog = dialog;
        this.style = style;
        // Style 0 records the width of a stock icon, so buttons without an icon still reserve that
        // space and their text lines up with buttons that have one.
        if(style == 0){
            Icon mAction = ImageLoader.getIcon(8213);
            if(mAction != null){
                iconWidth = mAction.getIconWidth();
            }
        }
    }
    @Override
    public void paint(Graphics g, JComponent c) {
        EToggleButton b = (EToggleButton)c;
        String text = b.getText();
        if (text!=null)
        {
            // An empty label is treated as no text, so no lines are wrapped or painted.
            if (text.length()==0) text = null;
        }

        Icon icon = b.getIcon();
        boolean singlelineFlag = false;

        ButtonModel model = b.getModel();
        int insets = 0;
        // left comes from the low 4 bits of insets and top from the next 4; with insets at 0 both
        // start at 0.
        int left = insets & 0xf;
        int top = insets >> 4 & 0xf;
        int j = b.getWidth();
        int k = b.getHeight();
        int fullHeight = k;
        int textWidth = 0;
        int textHeight;
        int width = 0;
        int height = 0;
        int x = 0;
        int y = 0;
        int unit = 0;
        int xText = 0;
        int yText = 0;

        g.setFont(c.getFont());

        int gap = 0;
        int type = owner.frame.getAppType();
        if (style==0 ||
            style==1 ||
            style==4)
        {
            // Pressed takes priority over selected, and style 4 never shows a selected fill;
            // embedded contexts use a fixed light grey for rollover instead of the theme colour.
            if(model.isPressed()) {
                g.setColor(type >=0  && type <= 2 ? Theme.pressedColors[type] : Theme.pressedColor);
                g.fillRect(0, 0, j, k);
            }
            else if(model.isSelected() && style != 4){
                g.setColor(type >=0  && type <= 2 ? Theme.selectedColors[type] : Theme.selectedColor);
                g.fillRect(0, 0, j, k);
            }
            else if(b.isRollover()){
                if(owner.frame.embedContainer != null || owner.frame.embedLevel > 0){
                    g.setColor(ColorUtil.getColor(240, 240, 240));
                    g.fillRect(0, 0, j, k);
                }else{
                    g.setColor(type >=0  && type <= 2 ? Theme.rolloverColors[type] : Theme.rolloverColor);
                    g.fillRect(0, 0, j, k);
                }
            }
        }
        else if (style==3)
        {
            // For style 3, selected is checked before pressed, so a selected lock button keeps its
            // selected colour while pressed.
            if (model.isSelected()){
                g.setColor(Theme.lockSelectedColor);
                g.fillRect(0, 0, j, k);
            }
            else if (model.isPressed()) {
                g.setColor(Theme.lockPressedColor);
                g.fillRect(0, 0, j, k);
            }
            else if (b.isRollover()) {
                g.setColor(Theme.lockRolloverColor);
                g.fillRect(0, 0, j, k);
            }

        }

        if(icon != null){
            width = icon.getIconWidth();
            height = icon.getIconHeight();

            if (text != null)
                gap = 1;
        }else if(style == 0){
            width = iconWidth;
        }
        
        Font f = g.getFont();
        int lineCount = 0;
        Object[] lines = null;
        int lineHeight = 0;
        if (text != null) {
            
            lineHeight = EBeanUtilities.getFontHeight(f, 0) + 1;

            int totalw = j;
            int totalh = k;

            textWidth = (totalw - (singlelineFlag?width+unit:0));
            if (textWidth==0) textWidth = 1;

            int t2 = (totalh - (singlelineFlag?0:height+gap))/lineHeight;

            if (t2<=0 && fullHeight>=lineHeight){
                t2 = 1;
                k = fullHeight;
                top = 0;
            }
            int textParam = textWidth << 16 | t2;

            lines = (Object[]) EBeanUtilities.changeText((text.toCharArray()), f, text.length(), textParam, 0);

            for (lineCount=lines.length;lineCount>0;lineCount--)
            {
                if (lines[lineCount-1]!=null) break;
            }

            if (lineCount==1){
                textWidth = EBeanUtilities.getTextWidth(lines[0], f, 0, 768);
            }
        }

        textHeight = lineCount * lineHeight;
        int jx = 0;
        if(style != 1 && style != 4) {
            // icon on the left, text beside it
            y = top + (k - height)/2;
            yText = top + (k - textHeight)/2;
            // Left offsets are 4 scaled pixels for style 3, 30 for style 0 and 20 otherwise; the
            // text then sits 10 past the icon for style 3, 8 for style 0 and directly after it for
            // other styles.
            if(style == 3){
                jx = UIConstants.DPIAdjust(4);
            }else if(style == 0){
                jx = UIConstants.DPIAdjust(30);
            }else{
                jx = UIConstants.DPIAdjust(20);
            }
            x = left + jx;

            int textGap = 0;
            if(style == 3){
                textGap = UIConstants.DPIAdjust(10);
            }else if(style == 0){
                textGap = UIConstants.DPIAdjust(8);
            }
            xText = x + width + (style != 3 && style != 0 ? 0 : left + textGap);

            // Paint the icon
           if(icon != null){
                paintIcon(g, b, new Rectangle(x, y, width, height));
            }

            // Text
            if (text != null) {

                // Disabled buttons use the disabled text colour, style 3 its own foreground, and
                // others white.
                if (!model.isEnabled()) {
                    g.setColor(getDisabledTextColor());
                } else if (style == 3) {
                    g.setColor(b.getForeground());
                } else {
                    g.setColor(Color.WHITE);
                }

                y = yText + 1;
                for(int n = 0; n < lineCount; n++) {
                    EBeanUtilities.paintText(g, (char[]) lines[n], xText, y, f, 768);
                    y += lineHeight;
                }
            }
        }else{
            // icon on top, text centred below it
            y = top + (k - height - lineHeight - (style == 1 ? UIConstants.DPIAdjust(20) : 0)) / 2;
            yText = y + height + (style == 1 ? UIConstants.DPIAdjust(18) : UIConstants.DPIAdjust(5));
            x = left + (j - width)/2;
            // Text is centred using textWidth, which holds the measured width only when the text
            // fits on one line and otherwise the whole button width.
            xText = left + (j - textWidth)/2;

            // Paint the icon
            if(icon != null){
                paintIcon(g, b, new Rectangle(x, y, width, height));
            }

            // Text
            if (text != null) {

                if (!model.isEnabled()) {
                    g.setColor(getDisabledTextColor());
                }

                y = yText;
                for(int n = 0; n < lineCount; n++) {
                    char[] t = (char[]) lines[n];
                    // Text is white unless the context is embedded, where a mid grey is used.
                    if (owner.frame.embedContainer == null && owner.frame.embedLevel <= 0) {
                        g.setColor(Color.WHITE);
                    } else {
                        g.setColor(ColorUtil.getColor(100, 100, 100));
                    }
                    EBeanUtilities.paintText(g, t, xText, y, f, 768);
                    y += lineHeight;
                }
            }
        }
    }
}
