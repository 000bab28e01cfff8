package app.chart.axis;

import emo.doors.DoorData;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import chart.render.ChartColors;

/**
 * Draws the items of a line width list (ColorComboBox2) as sample lines in the colour of the box.
 * Each item is an Object array of two decimal strings: the line width code and the line style.
 */
class ColorListRenderer extends JLabel implements ListCellRenderer, Icon {

    private Border selectedBorder = BorderFactory.createLineBorder(Color.black, 3);
    private Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    /** The document whose lines the list offers. */
    private final DoorData document;
    private final ColorComboBox2 comboBox;
    private int lineWidth = 1;
    private int lineStyle = 1;

    ColorListRenderer(DoorData document, ColorComboBox2 comboBox) {
        this.document = document;
        this.comboBox = comboBox;
        setOpaque(true);
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color color = comboBox.color;
        // White or no colour is drawn black so the sample stays visible on the white cell.
        int rgb = (color == null || color.getRGB() == Color.WHITE.getRGB()) ? 0 : color.getRGB() & 0xFFFFFF;
        int mid = y + getIconHeight() / 2;
        ChartColors.drawLine(g, x + UIConstants.DPIAdjust(3), mid, x + getIconWidth() - UIConstants.DPIAdjust(4), mid,
                1f, 1f, rgb, lineStyle, lineWidth, 0);
    }

    public int getIconWidth() {
        return UIConstants.DPIAdjust(78);
    }

    public int getIconHeight() {
        return UIConstants.DPIAdjust(14);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object[] content = (Object[]) value;
        if (content == null) {
            return this;
        }
        lineWidth = Integer.parseInt((String) content[0]);
        lineStyle = Integer.parseInt((String) content[1]);
        setIcon(this);
        setBorder(cellHasFocus ? selectedBorder : emptyBorder);
        setBackground(isSelected || cellHasFocus ? UIConstants.C2022_SELECTED : Color.white);
        return this;
    }
}
