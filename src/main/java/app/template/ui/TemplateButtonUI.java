/*
 * Paints a header button as its icon at the left edge followed by white text, without the default
 * button background. The text is wrapped by the shared text helper to the width left after the
 * icon and a 10-pixel scaled gap, and the icon and the text block are each centred vertically in
 * the button.
 */
package app.template.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import app.filebrowser.AppStyles;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class TemplateButtonUI extends BasicButtonUI {
    int style;
    @Override
    public void paint(Graphics g, JComponent c) {
        EButton b = (EButton)c;
        ButtonModel model = b.getModel();
        String text = b.getText();
        Icon icon = b.getIcon();
        boolean singlelineFlag = true;

        g.setColor(Color.WHITE);
        Font oldFont = g.getFont();

        int lineCount = 0;
        Object[] lines = null;
        int lineHeight = 0;

        int x = 0;
        int y = 0;
        int xOffset = 0;
        int yOffset = 0;
        int totalw = 0;
        int width = b.getWidth();
        int height = b.getHeight();
		int totalHeight = height;
        int textWidth = 0;
        int textHeight = 0;
        int iconWidth = 0;
        int iconHeight = 0;
        int xText = 0;
        int yText = 0;

        g.setFont(c.getFont());
        char[] t = null;

        int gap = 0;

        int gaps = UIConstants.DPIAdjust(10);
        if(icon != null){
            iconWidth = icon.getIconWidth();
            // Three pixels are trimmed from the icon height used for placement and painting.
            iconHeight = (icon.getIconHeight() - 3);

            if (text != null)
                gap = 1;
        }

        if (text != null) {

            lineHeight = EBeanUtilities.getFontHeight(oldFont, 0) + 1;

            totalw = width;

            // singlelineFlag is always true here, so the text width is the button width minus icon
            // and gap; a result of 0 becomes 1.
            textWidth = (totalw - (singlelineFlag?iconWidth+gaps:0));
            if (textWidth==0) textWidth = 1;

            // The allowed line count is the height divided by line height; for example height 30
            // and line height 17 allow one line.
            int t2 = (height - (singlelineFlag?0:iconHeight+gap))/lineHeight;

            if (t2<=0 && icon==null && totalHeight>=lineHeight){
                t2 = 1;
                height = totalHeight;
                yOffset = 0;
            }
            // Width and maximum line count are packed into one int for changeText, with the width
            // in the high 16 bits.
            int textParam = textWidth << 16 | t2;

            lines = (Object[]) EBeanUtilities.changeText((t = text.toCharArray()), oldFont, text.length(), textParam , 0);

            // Trailing null entries in the returned array are dropped from the line count.
            for (lineCount=lines.length;lineCount>0;lineCount--)
            {
                if (lines[lineCount-1]!=null) break;
            }

            if (lineCount==1){
                textWidth = EBeanUtilities.getTextWidth(lines[0], oldFont, 0, 768);
            }
        }

        textHeight = lineCount * lineHeight;

        y = yOffset + (height - iconHeight)/2;
        yText = yOffset + (height - textHeight)/2;
        x = xOffset;
        xText = x + iconWidth + gaps;

        // Paint the icon
        if(icon != null) {
            paintIcon(g, b, new Rectangle(x, y, iconWidth, iconHeight));
        }

        // Text
        if (text != null) {

            y = yText;

            model.isEnabled();

            int paint_width, paint_y, paint_x;
            for(int i = 0; i < lineCount; i++) {

                t = (char[]) lines[i];
                paint_x = xText;

                // centre each line only when several lines are laid out
                if (lineCount!=1 && !singlelineFlag) {

                    paint_width = EBeanUtilities.getTextWidth(t, oldFont, 0, 768);

                    if (!singlelineFlag) {
                        paint_x += textWidth - paint_width >> 1;
                    }
                }

                paint_y = y;

                // Lines are painted in AppStyles.buttonFont, while wrapping and line height were
                // measured with the font the graphics held on entry.
                oldFont = AppStyles.buttonFont;

                g.setColor(Color.WHITE); 

                EBeanUtilities.paintText(g, t, paint_x, paint_y, oldFont, 768);
                y += lineHeight;

            }
        }
    }
}
