/*
 * Table cell renderer built on a text field: for each cell it records the column width, measures
 * the value's text, shortens it with an ellipsis when it is too wide, shows it after a leading
 * space and picks selected or normal colours. ellipsize depends on textWidth and columnWidth from
 * the most recent render call, so it must follow getTableCellRendererComponent.
 */
package cert.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class TruncatingCellRenderer extends ETextField implements TableCellRenderer {
    private Icon icon;
    private String text;
    private int textWidth;
    private int columnWidth;
    private boolean selected;
    protected boolean hasFocus;
    public TruncatingCellRenderer(ActionTarget owner) {
        super();
        setOpaque(true);
        setForeground(UIConstants.MENU_FONTCOLOR);
        setBackground(UIConstants.WINDOW_BACKCOLOR);
        setBorder(null);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        selected = isSelected;
        this.hasFocus = hasFocus;
        TableColumn c = table.getColumnModel().getColumn(column);
        columnWidth = c.getWidth();
        text = value.toString();
        icon = null;

        textWidth = EBeanUtilities.getTextWidth(text, UIConstants.FONT, 0, 0);
        text = ellipsize(text);
        setText(" " + text);
        setFont(UIConstants.FONT);

        if (isSelected) {
            setForeground(Color.white);
            setBackground(UIConstants.C2019_SELECTED);
        } else {
            setForeground(UIConstants.MENU_FONTCOLOR);
            setBackground(UIConstants.WINDOW_BACKCOLOR);
        }

        return this;
    }

    /**
     * 文字超出列宽时，逐字截短并以“...”结尾
     */
    public String ellipsize(String str) {
        String s = str;
        int i = str.length();
        // Text must fit a DPI-scaled 6-pixel allowance inside the column width minus 10; each loop
        // pass keeps i characters, i-3 of text plus "...": "abcdefgh" becomes "abcd..." then
        // "abc...", and the loop also stops once i falls below 3.
        if (textWidth + UIConstants.DPIAdjust(6) > columnWidth - UIConstants.DPIAdjust(10)) {
            while (EBeanUtilities.getTextWidth(s, UIConstants.FONT, 0, 0) + UIConstants.DPIAdjust(6) > columnWidth - UIConstants.DPIAdjust(10) && --i >= 3) {
                s = s.substring(0, i - 3);
                s = s.concat("...");
            }
            return s;
        }

        return s;
    }

    public int getContentWidth() {
        int currentWidth = textWidth + icon.getIconWidth() + UIConstants.DPIAdjust(5);
        return currentWidth;
    }

}
