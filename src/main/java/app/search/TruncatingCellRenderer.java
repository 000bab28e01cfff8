/*
 * Renders cell text as a label that cuts over-long text with a trailing ellipsis and paints its
 * own selection highlight. getTableCellRendererComponent stores the text and state and measures
 * the text width, and paint then uses these values to truncate and draw.
 */
package app.search;

import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 截断过长文本的单元格渲染器
 */
class TruncatingCellRenderer extends ELabel implements TableCellRenderer {
    /**
     * Whether the cell has focus
     */
    protected boolean focused;

    private boolean selected;

    /**
     * The width of the cell text
     */
    private int textWidth;

    /**
     * The text contained in the cell
     */
    private String text;

    /**
     * Creates the renderer with the window colours and font
     */
    public TruncatingCellRenderer() {
        setOpaque(true);
        setForeground(UIConstants.WINDOW_FONTCOLOR);
        setBackground(UIConstants.WINDOW_BACKCOLOR);
        setBorder(null);
        setFont(FontCache.getFamilyFont("Dialog", Font.PLAIN, UIConstants.DPIAdjust(12)));
    }


    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        selected = isSelected;
        focused = hasFocus;
        text = (value == null) ? "" : value.toString();
        // Measured with UIConstants.FONT, the same font that paint and truncateText use for their
        // metrics.
        textWidth = EBeanUtilities.getTextWidth(text, UIConstants.FONT, 0, 0);
        return this;
    }

    /**
     * Paint the cell text, highlighted when selected
     */
    public void paint(Graphics g) {
        super.paintComponent(g);
        int height = getHeight();
        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        int ascent = fm.getAscent();
        // Centers a DPI-adjusted 16-pixel line box vertically and places the baseline one ascent
        // below its top.
        int y = (height - UIConstants.DPIAdjust(16)) / 2 + ascent;

        Graphics2D g2 = (Graphics2D) g;

        g2.setColor(UIConstants.WINDOW_BACKCOLOR);
        g2.fillRect(0, 0, getWidth(), getHeight());

        g2.setColor(getForeground());
        // The truncated text replaces the stored text, so any later paint starts from the
        // shortened string.
        text = truncateText(text);
        AttributedCharacterIterator iterator = new AttributedString(text).getIterator();
        g2.drawString(iterator, UIConstants.DPIAdjust(1), y);
        // When selected, the cell is filled with the selection colour and the same text is redrawn
        // in white over it.
        if (selected) {
            g2.setColor(UIConstants.C2022_SELECTED);
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setColor(Color.WHITE);
            g2.drawString(iterator, UIConstants.DPIAdjust(1), y);
        }

    }


    public String truncateText(String text) {
        int len = text.length();
        // Text narrower than the cell width minus 10 adjusted pixels is returned unchanged.
        // Otherwise each pass lowers len by one and keeps the first len-3 characters of the
        // current text plus "...". For example, "abcdefgh" becomes "abcd..." and then "abc...",
        // until it fits or len drops below 3.
        if (textWidth > getWidth() - UIConstants.DPIAdjust(10)) {
            while (EBeanUtilities.getTextWidth(text, UIConstants.FONT, 0, 0) > getWidth() - UIConstants.DPIAdjust(10)) {
                len--;
                if (len < 3)
                    break;
                text = text.substring(0, len - 3);
                text = text.concat("...");
            }
            return text;
        } else
            return text;
    }


    public int getTextWidth() {
        return textWidth;
    }
}
