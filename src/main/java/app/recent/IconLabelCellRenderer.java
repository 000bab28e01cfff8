/*
 * Draws a table cell as a label with text and an optional per-row icon.
 * getTableCellRendererComponent stores the row's text, selection, focus and measured text width on
 * this shared instance, and paint then draws from those stored values. When the row is selected,
 * paint adds a highlight and white text, and when it has focus it adds a dotted border sized to
 * the trimmed text. fitText and getContentWidth use the cached textWidth, so they reflect the row
 * prepared last.
 */
package app.recent;

import emo.doors.Document2;
import emo.ebeans.ColorFilter;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class IconLabelCellRenderer extends ELabel implements TableCellRenderer {
	Document2 document;
	protected boolean focused;
	
	private boolean selected;
	private int textWidth;
	private int iconWidth = UIConstants.DPIAdjust(16);
	private int iconHeight = UIConstants.DPIAdjust(16);
	private Icon icon;
	private String text;
	
	public IconLabelCellRenderer(Document2 document) {
		super();
		this.document = document;
		setForeground(UIConstants.WINDOW_FONTCOLOR);
		setBackground(UIConstants.WINDOW_BACKCOLOR);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		text = (String)value;
		setForeground(Color.BLACK);
		setText(text);
		setFont(UIConstants.FONT);
		
		// column 3 of the model decides which icon is shown, if any
		icon = table.getModel().getValueAt(row, 3) == null ? 
				null : ImageLoader.getIcon(IconResolver.find(document, (String)table.getModel().getValueAt(row, 3)) == null ? 641 : 642);
		
		
		this.selected = isSelected;
		this.focused = hasFocus;
		// This cached width is what fitText and getContentWidth read later.
		textWidth = EBeanUtilities.getTextWidth(text, UIConstants.FONT, 0, 0);
		return this;
	}
	
	@Override
	public void paint(Graphics g) {
		// The label's background and text come from paintComponent, and the drawing below goes on
		// top of them.
		super.paintComponent(g);
		int h = getHeight();
		int textHeight = getFontMetrics(UIConstants.FONT).getAscent();
		
		// Baseline equals the icon band's top offset plus the font ascent, e.g. h 20, iconHeight
		// 16, ascent 12 gives y = 2 + 12 = 14.
		int y = (h - iconHeight) / 2 + textHeight;
		
		Graphics2D f2 = (Graphics2D)g;
		
		f2.setColor(getForeground());
		
		
		if(icon != null) {
			this.icon.paintIcon(this, g, 0, 0);
		}
		if(selected) {
			// A null icon or filter result simply skips the filtered icon.
			Icon tmpIcon = ColorFilter.getIcon(icon, 1);
			if(tmpIcon != null) {
				tmpIcon.paintIcon(this, g, 0, 0);
			}
				f2.setColor(UIConstants.C2019_SELECTED);
				// The highlight covers only the trimmed text plus 6 scaled pixels, not the whole
				// cell width.
				int textWidth = EBeanUtilities.getTextWidth(text.trim(), UIConstants.FONT, 0, 0) + UIConstants.DPIAdjust(6);
				f2.fillRect(0, 0, textWidth, getHeight());
				f2.setColor(Color.WHITE);
				f2.drawString(text, 0, y);
		}
		if(focused) {
			f2.setColor(selected ? UIConstants.SELECTED_FONTCOLOR : Color.BLACK);
	    	f2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.f, new float[]{1f, 2f}, 1));
	    	// Height minus one keeps the bottom edge of the dotted border inside the component.
	    	f2.drawRect(0, 0, EBeanUtilities.getTextWidth(text.trim(), UIConstants.FONT, 0, 0) + UIConstants.DPIAdjust(6), getHeight() - 1);
		}
		
	}
	
	
	public String fitText(String txt){
		int maxSize = txt.length();
		// Trimming runs only when text, icon and 4 scaled pixels overflow the cell; each pass cuts
		// one more character and appends an ellipsis, e.g. "abcdef" becomes "ab...", then "a...",
		// then "...".
		if(textWidth + iconWidth + UIConstants.DPIAdjust(4) > getWidth()) {
			while(EBeanUtilities.getTextWidth(txt, UIConstants.FONT, 0, 0) > getWidth()) {
				// Stopping below 3 keeps substring's end index from going negative.
				if(--maxSize < 3)
					break;
				txt = txt.substring(0, maxSize - 3).concat("...");
			}
		}
		return txt;
	}
	
	public int getContentWidth() {
		return textWidth + iconWidth + UIConstants.DPIAdjust(4);
	}
	
}
