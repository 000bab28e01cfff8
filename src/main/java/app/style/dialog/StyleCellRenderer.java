/*
 * Renders combo-box list entries as a bold underlined "a" sample followed by the entry text.
 * Entries whose text starts with "(" get no sample. getListCellRendererComponent stores the
 * selection flag, the string and the list font, which paint reads afterwards. Selected cells get a
 * rounded highlight.
 */
package app.style.dialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class StyleCellRenderer extends BasicComboBoxRenderer {

	private boolean selected;
    
    private boolean focused;
    
    private String text;
    
    private Font font;

	public StyleCellRenderer() {
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		selected = isSelected;
		focused = (list != null) ? list.getSelectedIndex() == index
				: cellHasFocus;
		text = (String)value;
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		font = list.getFont();
		setFont(list.getFont());
		if (value instanceof Icon) {
			setIcon((Icon) value);
		}
		return this;
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
        UI2019 ui = UI2019.get(g2d, true);
		if (selected) {
            ui.rect(1, 1, getWidth() - 2, getHeight() - 2, UIConstants.DPIAdjust(8), 0, UIConstants.C2019_SELECTED, 0);
		}
		int h = getHeight();
		FontMetrics fm = getFontMetrics(g2d.getFont());
        // The sample's width is measured in the graphics' current font before the bold font is
        // set. The same width positions the text even when the sample is skipped, so all entries
        // line up.
        Rectangle2D r = fm.getStringBounds("a", g2d);
        if (text == null) {
            return;
        }
        if(!text.startsWith("(")) {
            g2d.setColor(Color.black);
            g2d.setFont(new Font("Dialog", Font.BOLD, UIConstants.DPIAdjust(11)));
            int x = UIConstants.DPIAdjust(10);
            int y = h - UIConstants.DPIAdjust(5);
            g2d.drawString("a", x, y);
            // The underline sits at three quarters of the height and starts at x = 10 without DPI
            // scaling.
            g2d.fillRect(10, h * 3 / 4, (int)r.getWidth(), 1);
        }
		
        g2d.setColor(getForeground());
		g2d.setFont(font);
        // Text starts 10 scaled pixels past the sample: with a 7-pixel "a" at unscaled DPI, x =
        // 27.
        int x = UIConstants.DPIAdjust(10) + (int)r.getWidth() + UIConstants.DPIAdjust(10);
        int y = h / 2 - UIConstants.DPIAdjust(7);
        EBeanUtilities.paintText(g2d, text, x, y, UIConstants.FONT, 0);
	}

}
